/*
 * Does the same work as MainSurfaceView on a plain View, without EGL. It keeps the same RGB_565
 * frame bitmap and keyboard text state, but the frame reaches the screen through onDraw when the
 * view is invalidated, not by posting to a surface holder. changeScreenOrientation must allocate
 * the bitmap before any fill or draw.
 */
package cld.navi.mainframe;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import java.nio.Buffer;

public class MainView extends View {
	public Bitmap mDrawBitmap = null;
	public String finaStr = "";
	public int inputCount = 0;
	private int mDrawWidth = 0;
	private int mDrawHeight = 0;
	private int mDrawStride = 0;
	private InputMethodManager mInputMethodManager = null;
	private ResultReceiver mResultReceiver = null;
	private MyBaseInputConnection mMyBaseInputConnection = null;
	private boolean statusActive = false;

	/************************************************************************/
	/* Public Method.                                                       */
	/************************************************************************/

	public MainView(Context context) {
		super(context);
		this.setId(10000);
		this.setFocusableInTouchMode(true);
		mResultReceiver = new ResultReceiver(new Handler() {
			@Override
			public void handleMessage(Message msg) {
			}
		});
		mInputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/**
	 * Returns the same weighted suffix as in MainSurfaceView. For "ab中" and len 2, '中' alone
	 * reaches 2, so "中" is returned. A len of 0 or an empty string returns finaStr unchanged.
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

	/**
	 * Looks the service up again on every call. Returns 1 if the framework reports it active,
	 * otherwise 0.
	 */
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
		// Reports Back to the main activity before the keyboard handles it, without consuming the
		// event.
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
			mInputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public void changeScreenOrientation(int width, int height) {
		mDrawWidth = width;
		mDrawHeight = height;
		// The stride equals the width because the int array holds one row after another with no
		// padding.
		mDrawStride = mDrawWidth;

		mDrawBitmap = Bitmap.createBitmap(mDrawWidth, mDrawHeight, Bitmap.Config.RGB_565);
	}

	public int setPixels(int[] pixels) {
		// Needs at least width*height ints. The return value is always 0.
		mDrawBitmap.setPixels(pixels, 0, mDrawStride, 0, 0, mDrawWidth, mDrawHeight);
		return 0;
	}

	public int copyFromBuffer(Buffer buffer) {
		// Raw copy at 2 bytes per pixel, so 480x800 needs 768000 bytes. The buffer's position is
		// left just past the data that was read.
		mDrawBitmap.copyPixelsFromBuffer(buffer);
		return 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Draws at the origin without scaling, using the bitmap that changeScreenOrientation
		// allocated.
		canvas.drawBitmap(mDrawBitmap, 0, 0, null);
	}

}
