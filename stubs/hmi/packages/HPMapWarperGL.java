// Stands in for the native navigation engine's Java binding (HPMapWarperGL, the OpenGL map
// surface); it draws nothing. There is no GL surface here, so the surface counts as created and
// sized once the view is laid out: the application's GL listener then hears onGLCreated and
// onGLChanged with the view's size, as a GL surface would tell it.
package hmi.packages;

import android.content.Context;

public class HPMapWarperGL extends HPMapWarperNR {
	private static HPMapWarperGL sInstance;

	private HPGLRenderer.HPOnGLCompletedInterface mGLListener;
	private boolean mGLCreated;

	public HPMapWarperGL(Context context) {
		super(context);
	}

	public static HPMapWarperGL getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new HPMapWarperGL(context.getApplicationContext());
		}
		return sInstance;
	}

	@Override
	public void setOnGLCompletedListener(HPGLRenderer.HPOnGLCompletedInterface listener) {
		super.setOnGLCompletedListener(listener);
		mGLListener = listener;
		surfaceReady(getWidth(), getHeight());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		surfaceReady(w, h);
	}

	private void surfaceReady(int width, int height) {
		if (mGLListener == null || width <= 0 || height <= 0) {
			return;
		}
		if (!mGLCreated) {
			mGLCreated = true;
			mGLListener.onGLCreated();
		}
		mGLListener.onGLChanged(width, height);
	}
}
