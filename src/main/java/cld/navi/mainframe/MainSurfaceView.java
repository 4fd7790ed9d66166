/*
 * Holds a frame of pixels that other code fills and shows on a SurfaceView, and also serves as the
 * soft keyboard's text target. changeScreenOrientation allocates the RGB_565 bitmap, setPixels or
 * copyFromBuffer fill it, and doDraw posts it through the surface holder. Typed text collects in
 * finaStr, with its weighted length in inputCount, and the MyBaseInputConnection this view creates
 * keeps both up to date. initGL builds an EGL context on an off-screen pbuffer sized by the last
 * changeScreenOrientation call, so that call must come first; deinitGL releases what initGL made.
 */
package cld.navi.mainframe;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import java.nio.Buffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

public class MainSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	public Bitmap mDrawBitmap = null;
	public String finaStr = "";
	/**
	 * Weighted length of finaStr: characters accepted by HWActivity.isChinese count 2 and all
	 * others count 1, and the input connection adjusts it on every edit.
	 */
	public int inputCount = 0;
	private int mDrawWidth = 0;
	private int mDrawHeight = 0;
	private int mDrawStride = 0;
	private InputMethodManager mInputMethodManager = null;
	private ResultReceiver mResultReceiver = null;
	private MyBaseInputConnection mMyBaseInputConnection = null;
	private boolean statusActive = false;

	private EGL10 mEGL = null;
	private EGLDisplay mEGLDisplay = null;
	private EGLConfig mEGLConfig = null;
	private EGLContext mEGLContext = null;
	private EGLSurface mEGLSurface = null;
	private EGLSurface mEGLPbufSurface = null;
	private SurfaceHolder mHolder = null;
	private GL10 mGL = null;

	/************************************************************************/
	/* Public Method.                                                       */
	/************************************************************************/

	public MainSurfaceView(Context context) {
		super(context);
		this.setId(10000);
		this.setFocusableInTouchMode(true);
		mResultReceiver = new ResultReceiver(new Handler() {
			@Override
			public void handleMessage(Message msg) {
			}
		});
		mInputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

		mHolder = getHolder();
		mHolder.addCallback(this);
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
	}

	/**
	 * Returns the shortest suffix of finaStr whose weight reaches len, walking backward from the
	 * end. For "ab中" and len 3, '中' adds 2, then 'b' adds 1, the loop stops at i=0 and "b中" is
	 * returned. A weight-2 character can overshoot by one, so "a中" with len 1 returns "中". If len
	 * is 0, finaStr is empty or len exceeds the total weight, the whole string is returned.
	 */
	public String getInputString(int len) {
		String s;
		char[] ch = finaStr.toCharArray();
		int i;
		int countLen = ch.length;
		int count = 0;
		if (len == 0 || countLen <= 0) {
			s = finaStr;
		} else {
			for (i = countLen - 1; i >= 0 && count < len; i--) {
				if (HWActivity.isChinese(ch[i])) {
					count += 2;
				} else {
					count++;
				}
			}
			if (i < 0)
				s = finaStr;
			else
				s = finaStr.substring(i + 1, finaStr.length());
		}
		return s;
	}

	public void setInputString(String strInput) {
		finaStr = strInput;
		inputCount = HWActivity.getlentgh(strInput);
	}

	public int isKeyBoardActive() {
		InputMethodManager mInputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		int iret = 0;
		if (mInputMethodManager != null) {
			iret = mInputMethodManager.isActive() ? 1 : 0;
		}

		return iret;
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		outAttrs.actionId = EditorInfo.IME_ACTION_SEARCH;
		outAttrs.actionLabel = "search";
		mMyBaseInputConnection = new MyBaseInputConnection(this, false);
		return mMyBaseInputConnection;
	}

	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		// Back presses go to the main activity before the keyboard can consume them, and are then
		// still passed on to the default handling.
		if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				MainActivity.mMainActivity.sendKeyBoardBackPressMsg();
			}
		}

		return super.dispatchKeyEventPreIme(event);
	}

	public void setStatus(int status) {
		statusActive = status == 0 ? false : true;
	}

	public void showInput() {
		if (mInputMethodManager != null) {
			// This call toggles, so calling it while the keyboard is shown hides it rather than
			// showing it again.
			mInputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public void changeScreenOrientation(int width, int height) {
		mDrawWidth = width;
		mDrawHeight = height;
		// Rows are packed with no padding, so the stride equals the width in pixels.
		mDrawStride = mDrawWidth;

		mDrawBitmap = Bitmap.createBitmap(mDrawWidth, mDrawHeight, Bitmap.Config.RGB_565);
	}

	/**
	 * Reads width*height ints row by row from the start of the array, so 480x800 needs 384000
	 * entries. The return value is always 0.
	 */
	public int setPixels(int[] pixels) {
		mDrawBitmap.setPixels(pixels, 0, mDrawStride, 0, 0, mDrawWidth, mDrawHeight);
		return 0;
	}

	public int copyFromBuffer(Buffer buffer) {
		mDrawBitmap.copyPixelsFromBuffer(buffer);
		// copyPixelsFromBuffer advances the position by the bytes it reads, 2 per pixel for
		// RGB_565. Rewinding here lets the caller refill the same buffer and pass it in again.
		buffer.position(0);
		return 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		System.out.println("onDraw---------------->");
		canvas.drawBitmap(mDrawBitmap, 0, 0, null);
	}

	public void doDraw() {
		if (null != mDrawBitmap) {
			// lockCanvas returns null when the surface is not ready, and that frame is then
			// dropped.
			Canvas c = mHolder.lockCanvas();
			if (null != c) {
				c.drawBitmap(mDrawBitmap, 0, 0, null);
				mHolder.unlockCanvasAndPost(c);
			}
		}
	}

	long times = 1;

	public void initGL() {
		mEGL = (EGL10) EGLContext.getEGL();

		mEGLDisplay = mEGL.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

		int[] version = new int[2];

		mEGL.eglInitialize(mEGLDisplay, version);

		EGLConfig[] configs = new EGLConfig[1];
		int[] num_config = new int[1];

		// Asks for a 16-bit RGB 565 colour buffer plus a 16-bit depth buffer. Only the first
		// matching config is used.
		int[] config_values = {
			EGL10.EGL_RED_SIZE, 5,
			EGL10.EGL_GREEN_SIZE, 6,
			EGL10.EGL_BLUE_SIZE, 5,
			EGL10.EGL_DEPTH_SIZE, 16,
			EGL10.EGL_NONE
		};

		mEGL.eglChooseConfig(mEGLDisplay, config_values, configs, 1, num_config);

		mEGLConfig = configs[0];

		mEGLContext = mEGL.eglCreateContext(mEGLDisplay, mEGLConfig, EGL10.EGL_NO_CONTEXT, null);

		// Off-screen pbuffer surface of the drawing size
		int[] surattr = {
				EGL10.EGL_WIDTH, mDrawWidth,
				EGL10.EGL_HEIGHT, mDrawHeight,
				EGL10.EGL_NONE, EGL10.EGL_NONE
		};

		mEGLPbufSurface = mEGL.eglCreatePbufferSurface(mEGLDisplay, mEGLConfig, surattr);

		// Binds the context to the pbuffer on the calling thread, so GL calls made through mGL
		// must come from that same thread.
		mEGL.eglMakeCurrent(mEGLDisplay, mEGLPbufSurface, mEGLPbufSurface, mEGLContext);

		mGL = (GL10) mEGLContext.getGL();

		MainActivity.mMainActivity.bSupportGL = 1;
	}

	public void deinitGL() {
		if (mEGLPbufSurface != null) {
			// Release the used resources

			mEGL.eglMakeCurrent(mEGLDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);

			// The context was unbound just before, so the surface is no longer current when it is
			// destroyed.
			mEGL.eglDestroySurface(mEGLDisplay, mEGLPbufSurface);

			mEGLPbufSurface = null;
		}

		if (mEGLContext != null) {
			mEGL.eglDestroyContext(mEGLDisplay, mEGLContext);

			mEGLContext = null;
		}

		if (mEGLDisplay != null) {
			mEGL.eglTerminate(mEGLDisplay);

			mEGLDisplay = null;
		}

		mGL = null;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		System.out.println("surfaceChanged---------------->");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		System.out.println("surfaceCreated---------------->");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		System.out.println("surfaceDestroyed---------------->");
	}
}
