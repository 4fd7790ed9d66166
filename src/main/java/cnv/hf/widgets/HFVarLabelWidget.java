/*
 * Keeps a label sized to its content: any bound given to it is copied into the widget's own bound
 * with width and height forced to WRAP_CONTENT, and setXY only moves it. The measured size getters
 * read the TextView's last measurement and, when none is positive yet, measure it on demand
 * against the layout params of its parent layer.
 */
package cnv.hf.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

public class HFVarLabelWidget extends HFLabelWidget{
	public HFVarLabelWidget(Context context, Object hf) {
		super(context, hf);
	}

	@Override
	public void setBound(HFWidgetBound relative_bound) {
		if(relative_bound != null) {
			HFWidgetBound hiBound = getBound();
			if(hiBound != null) {
				hiBound.setBound(relative_bound);
				hiBound.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
				hiBound.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			
			super.setBound(hiBound);
		}
	}
	
	public void setXY(int x, int y) {
		setBound(new HFWidgetBound(x,
				y,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}
	
	/**
	 * Returns 0 when there is no view, or when measure() declines and no measurement has been made
	 * yet.
	 */
	public int getMeasureWidth() {
		int width = 0;
		TextView textView = (TextView)getObject();
		if(textView != null) {
			width = textView.getMeasuredWidth();
			if(width <= 0 && measure()) {
				width = textView.getMeasuredWidth();
			}
		}
		return width;
	}
	
	public int getMeasureHeight() {
		int height = 0;
		TextView textView = (TextView)getObject();
		if(textView != null) {
			height = textView.getMeasuredHeight();
			if(height <= 0 && measure()) {
				height = textView.getMeasuredHeight();
			}
		}
		return height;
	}
	
	/**
	 * Returns false, and measures nothing, when the text is empty, the parent is not an
	 * HFLayerWidget, or that parent has no layout params.
	 */
	private boolean measure() {
		TextView textView = (TextView)getObject();
		if(textView == null || TextUtils.isEmpty(textView.getText())) return false;
		ViewParent parent = textView.getParent();
		if(parent == null || !(parent instanceof HFLayerWidget)) return false;
		AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) ((HFLayerWidget)parent).getLayoutParams();
		if(params == null) return false;
		textView.measure(toMeasureSpec(params.width), toMeasureSpec(params.height));
		return true;
	}
	
	/**
	 * A size of 0 or more caps the result, so a width of 300 becomes AT_MOST 300; negative sizes
	 * such as WRAP_CONTENT leave the dimension unbounded.
	 */
	private static int toMeasureSpec(int size) {
		return size >= 0 ? View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.AT_MOST)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
	}
	
}
