/*
 * Watches one EditText and keeps a clear icon visible only while the field is focused and
 * non-empty. It trims text beyond a maximum length near the cursor, drops newly inserted text that
 * the listener rejects, and then tells the listener about the final text. beforeTextChanged
 * records where the edit began, and afterTextChanged pairs that with the cursor to find the
 * inserted range. The constructor does not register the watcher, so the caller must add it to the
 * same EditText, because afterTextChanged removes and re-adds itself there.
 */
package com.belbetra.navicm.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Monitor text change base on EditText
 *
 */
public class MyTextWatcher implements TextWatcher {
	
	private Context mContext;
    private EditText mEditText;
    private String TAG = "MyTextWatcher";
    private View mClearIcon;
    /**
     * Zero or less turns the length limit off.
     */
    private int mMaxLength = 0;
    private String mToastText = "";
	private OnTextChangeListener mListener;
	private int preCount, selectionStart, selectionEnd;

    public MyTextWatcher(Context context, EditText editText, View clearIcon,
    		int maxLength, String toastText, OnTextChangeListener listener) {
    	this.mContext = context;
        this.mEditText = editText;
        this.mClearIcon = clearIcon;
        this.mMaxLength = maxLength;
        this.mToastText = toastText;
        this.mListener = listener;
        
        // The focus listener replaces any focus listener already set on the EditText.
        if (mClearIcon != null) {    
	        mClearIcon.setVisibility(View.INVISIBLE);
	        mClearIcon.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                mEditText.setText("");
	                mEditText.setTextSize(14);
	            }
	        });
	        
	        mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					Log.i(TAG, "onFocusChange, hasFocus : " + hasFocus);
					if(hasFocus) {
						if(mEditText.getText().length() > 0) {
							Log.i(TAG, "onFocusChange, text length : " + mEditText.getText().length());
							mClearIcon.setVisibility(View.VISIBLE);
						} else
							mClearIcon.setVisibility(View.INVISIBLE);
					} else {
						mClearIcon.setVisibility(View.INVISIBLE);
					}
				}
			});
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Log.i(TAG, "onTextChanged, s : " + s);
    	// The focus test keeps the icon hidden for changes made while the field is unfocused.
    	if (mClearIcon != null && mEditText.isFocused()) {
            if (s.length() > 0) {
                mClearIcon.setVisibility(View.VISIBLE);
            } else {
                mClearIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    	selectionStart = start;
    	preCount = count;
    }

    @Override
    public void afterTextChanged(Editable s) {
		int currentCount = s.length();
		
		
		selectionEnd = mEditText.getSelectionEnd();
		
		Log.i(TAG, "afterTextChanged, text : " + mEditText.getText() + ", length : " + s.length() 
    			+ ", selectionStart : " + selectionStart + ", selectionEnd : " + selectionEnd);
    	
		if (mMaxLength > 0 && currentCount > mMaxLength) {
	
			if(!TextUtils.isEmpty(mToastText)) 
				Toast.makeText(mContext, mToastText, Toast.LENGTH_SHORT).show();
			// Cuts the overflow just before the cursor: with max 10, 12 chars after typing and the
			// cursor at 8, start is 6 and [6, 8) is deleted.
			int start =  selectionEnd - (currentCount - mMaxLength);
			if (start > mMaxLength) {
				start = mMaxLength;
			}
			// When the cursor is too close to the start, the overflow is trimmed from the end.
			if (start < 0) {
				start = mMaxLength;
				selectionEnd = currentCount;
			}
			
			Log.i(TAG, "before delete selectionStart : " + selectionStart 
					+ ", start :" + start + ", selectionEnd : " + selectionEnd);
			
			// Detaching first stops the delete from re-entering afterTextChanged.
			mEditText.removeTextChangedListener(this);
			s.delete(start, selectionEnd);
			mEditText.addTextChangedListener(this);
			
			Log.i(TAG, "after delete : " + mEditText.getText().toString() 
					+ ", length: " + s.length());
			selectionEnd = start;
		}

		// Only runs when the edit inserted text; a pure deletion leaves the cursor at the edit
		// start, so the range is empty.
		if (mListener != null && selectionStart < selectionEnd) {
			String str = s.toString();
			boolean isValid = mListener.isInputValid(mEditText, str.substring(selectionStart, selectionEnd));
			if (!isValid) {
				
				mEditText.removeTextChangedListener(this);
				s.delete(selectionStart, selectionEnd);
				mEditText.addTextChangedListener(this);
				
				String last = str.substring(0, selectionStart) 
	        			+ str.substring(selectionEnd, str.length());
				selectionEnd = selectionStart;
			}
		}

		mEditText.setSelection(selectionEnd);
		
		if (mListener != null) {
			// Called after every change, including trimmed or rejected ones, with the text as it
			// finally stands.
			mListener.onTextChange(mEditText);
		}

    }
    
    /**
     * isInputValid gets only the newly inserted substring; returning false removes it.
     */
    public interface OnTextChangeListener {
    	public void onTextChange(EditText editText);
    	public boolean isInputValid(EditText editText, String input);
    }

}
