/*
 * Adapts the shared SlideBar to the brand list's letter index. It turns SlideBar's touch callback
 * into two effects: it shows or hides an optional large text view with the touched letter, and it
 * tells an optional listener which letter was pressed. Both the text view and the listener can be
 * set at any time and are checked for null on each callback.
 */
package com.belbetra.cm.ui.feedback.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.belbetra.cm.ui.view.SlideBar;

import java.util.List;

/**
 * Letter index of the brand list; the touched letter is also shown in a large text view.
 */
public class SideBar extends SlideBar {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private TextView mTextDialog;
    private OnTouchingLetterChangedListener mListener;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registered in the constructor, so each SideBar handles its own touches without any
        // further setup call.
        setOnTouchLetterChangeListenner(new OnTouchLetterChangeListenner() {
            @Override
            public void onTouchLetterChange(boolean isTouchDown, String s, int index) {
                if (mTextDialog != null) {
                    mTextDialog.setText(s);
                    // The text view shows the letter only while the finger is down and is hidden
                    // again when the touch ends.
                    mTextDialog.setVisibility(isTouchDown ? View.VISIBLE : View.INVISIBLE);
                }
                // The listener hears only touch-down callbacks, so lifting the finger moves
                // nothing in the list.
                if (isTouchDown && mListener != null) {
                    mListener.onTouchingLetterChanged(s);
                }
            }
        });
    }

    public void setTextView(TextView textDialog) {
        mTextDialog = textDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        mListener = listener;
    }

    public void setIndexText(List<String> letters) {
        // The list is turned into the array SlideBar expects, and a null list is passed on as
        // null.
        setLetters(letters == null ? null : letters.toArray(new String[letters.size()]));
    }
}
