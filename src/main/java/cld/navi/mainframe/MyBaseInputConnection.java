/*
 * Turns soft-keyboard input into edits of the target view's finaStr and inputCount, capping the
 * weighted length at 140 and telling the main activity after each change. Commits, delete keys and
 * digit keys are handled here and never reach the base class.
 */
package cld.navi.mainframe;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;

public class MyBaseInputConnection extends BaseInputConnection {
	private final int MAXINPUTNUM = 140;
	public static String tx = "";
	/**
	 * commitText sets this and finishComposingText clears it. A finish with no commit since the
	 * last one is reported as a back press.
	 */
	private int nComposingFlag = 0;
	MainSurfaceView view = null;

	/**
	 * Constructor.
	 * 
	 * @param targetView
	 *            The View which interacts with this input connection
	 * @param fullEditor
	 *            A flag set if the target view is a full editor, for instance
	 *            EditText. In this case, the input method won't use extract
	 *            mode.
	 * @see InputMethodManager#isFullscreenMode()
	 * @see View#onCreateInputConnection(EditorInfo)
	 */
	public MyBaseInputConnection(View targetView, boolean fullEditor) {
		super(targetView, fullEditor);
		// The target must be a MainSurfaceView, or this cast throws.
		view = (MainSurfaceView) targetView;
	}

	@Override
	public boolean commitText(CharSequence text, int newCursorPosition) {
		nComposingFlag = 1;
		tx = text.toString();
		char[] ch = tx.toCharArray();
		if (view.inputCount < MAXINPUTNUM) {
			int i;

			// Appends only the part that fits. With inputCount 139 and the text "a中", 'a' brings
			// the weight to 140, '中' would need 142, and so only "a" is added.
			for (i = 0; i < ch.length; i++) {
				if (HWActivity.isChinese(ch[i])) {
					if (view.inputCount + 2 > MAXINPUTNUM) {
						break;
					} else {
						view.inputCount += 2;
					}
				} else {
					if (view.inputCount + 1 > MAXINPUTNUM) {
						break;
					} else {
						view.inputCount++;
					}
				}
			}
			view.finaStr += tx.substring(0, i);
			MainActivity.mMainActivity.sendKeyBoardNewInputMsg();
			return true;
		} else {
			// At the cap the text is dropped, but the call still reports it as handled.
			return true;
		}
	}

	@Override
	public boolean performEditorAction(int editorAction) {
		return true;
	}

	@Override
	public boolean finishComposingText() {
		if (nComposingFlag == 0) {
			MainActivity.mMainActivity.sendKeyBoardBackPressMsg();
		}
		nComposingFlag = 0;
		return super.finishComposingText();
	}

	@Override
	public boolean sendKeyEvent(KeyEvent event) {
		char[] ch = view.finaStr.toCharArray();
		int keyCode = event.getKeyCode();
		int len = ch.length;
		if ((keyCode == KeyEvent.KEYCODE_DEL)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)
				&& (view.inputCount > 0)) {
			if (len > 0 && HWActivity.isChinese(ch[len - 1])) {
				view.inputCount -= 2;
			} else if (len > 0) {
				view.inputCount -= 1;
			}
			// Removes the last char and its weight, which is 2 when that char passes isChinese.
			view.finaStr = view.finaStr.substring(0,
					view.finaStr.length() - 1);
			MainActivity.mMainActivity.sendKeyBoardNewInputMsg();

		}
		if (event.getAction() == KeyEvent.ACTION_DOWN)
			if (keyCode <= KeyEvent.KEYCODE_9
					&& keyCode >= KeyEvent.KEYCODE_0) {
				if (view.inputCount < MAXINPUTNUM) {
					// keyCode - KEYCODE_0 is an int, so KEYCODE_7, for example, appends the text
					// "7" with weight 1.
					view.finaStr += (keyCode - KeyEvent.KEYCODE_0);
					view.inputCount += 1;
					MainActivity.mMainActivity.sendKeyBoardNewInputMsg();
				}

			}

		// Every key event is reported as handled, including events that changed nothing.
		return true;
	}
}
