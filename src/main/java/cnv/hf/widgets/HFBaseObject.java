package cnv.hf.widgets;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import cnv.hf.widgets.HFWidgetStorage.HFObjectStorage;

/**
 * Root of the HF widgets: the Android view that shows the widget (made by setHolder), and the id,
 * name, type and bound read from the widget's storage. The bound is in mode coordinates; the view
 * is placed relative to the layer that holds it.
 */
public class HFBaseObject {

	private View mObject = null;
	private int mId;
	private String mName = "";
	private int mType;
	private int mRadius;
	private HFWidgetBound mBound = null;
	private HFLayerWidget mLayout = null;

	public HFBaseObject(Context context, Object params) {
		setHolder(context, params);
		if (params instanceof HFObjectStorage) {
			HFObjectStorage storage = (HFObjectStorage) params;
			mId = storage.getId();
			mName = storage.getName();
			mType = storage.getType();
			mRadius = storage.getRadius();
			if (storage.getBound() != null) {
				mBound = new HFWidgetBound();
				mBound.setBound(storage.getBound());
			}
		}
	}

	/** Makes the view of the widget; each kind of widget sets its own. */
	protected void setHolder(Context context, Object params) {
	}

	public View getObject() {
		return mObject;
	}

	public void setObject(View object) {
		mObject = object;
	}

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		mId = id;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public int getType() {
		return mType;
	}

	/** Corner radius of the widget's drawables, 0 for square corners. */
	public int getRadius() {
		return mRadius;
	}

	public void setLayout(HFLayerWidget layout) {
		mLayout = layout;
	}

	public HFWidgetBound getBound() {
		return mBound;
	}

	/**
	 * Keeps the bound and moves the view to it, relative to the layer that holds the widget. A
	 * null bound is ignored.
	 */
	public void setBound(HFWidgetBound bound) {
		if (bound == null)
			return;
		if (mBound == null)
			mBound = new HFWidgetBound();
		if (mBound != bound)
			mBound.setBound(bound);

		if (mObject == null)
			return;
		ViewGroup.LayoutParams params = mObject.getLayoutParams();
		if (params instanceof AbsoluteLayout.LayoutParams) {
			int left = mBound.getLeft();
			int top = mBound.getTop();
			if (mLayout != null && mLayout.getBound() != null) {
				left -= mLayout.getBound().getLeft();
				top -= mLayout.getBound().getTop();
			}
			mObject.setLayoutParams(new AbsoluteLayout.LayoutParams(
					mBound.getWidth(), mBound.getHeight(), left, top));
		}
	}
}
