/*
 * Plays an AnimationDrawable inside an ImageView, building it from the frames of an
 * HFAnimationStorage.
 */
package cnv.hf.widgets;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import cnv.hf.widgets.HFWidgetStorage.HFAnimationStorage;
import cnv.hf.widgets.HFWidgetStorage.HFImageFrameStorage;

/** An image that plays the frames of its storage, each for its duration. */
public class HFAnimationWidget extends HFBaseWidget {

	/**
	 * Set by the constructor even when params is not an HFAnimationStorage, in which case it holds
	 * no frames.
	 */
	private AnimationDrawable mFrames;

	public HFAnimationWidget(Context context, Object params) {
		super(context, params);
		initAnimationMembers(params);
	}

	@Override
	protected void setHolder(Context context, Object params) {
		setObject(new ImageView(context));
	}

	private void initAnimationMembers(Object params) {
		mFrames = new AnimationDrawable();
		if (params instanceof HFAnimationStorage) {
			HFAnimationStorage storage = (HFAnimationStorage) params;
			for (int i = 0; i < storage.getNumOfFrames(); i++) {
				HFImageFrameStorage frame = storage.getFrame(i);
				HFDrawableWidget drawable = convertDynamicDrawable(frame.getDrawable());
				// A frame whose drawable yields no bitmap is skipped, so the drawable can hold
				// fewer frames than getNumOfFrames reports.
				Drawable bitmap = (drawable != null) ? drawable.getBitmap() : null;
				if (bitmap != null)
					mFrames.addFrame(bitmap, frame.getDuration());
			}
			// A non-zero value plays the frames once and stops on the last one; zero loops them.
			mFrames.setOneShot(storage.getOneshot() != 0);
		}
		((ImageView) getObject()).setImageDrawable(mFrames);
	}

	/**
	 * Acts on the drawable that the ImageView shows; with no frames, nothing is seen.
	 */
	public void start() {
		mFrames.start();
	}

	public void stop() {
		mFrames.stop();
	}
}
