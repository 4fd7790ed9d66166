/*
 * Watches an EditText to cap its length, veto newly entered text and drive an optional clear
 * button. beforeTextChanged records where an edit starts, and afterTextChanged pairs that with the
 * caret after the edit to find the inserted span. It trims any overflow, asks
 * OnTextChangeListener.isInputValid about what remains, then places the caret and calls
 * onTextChange. The clear icon shows only while the field has focus and text.
 */
package com.belbetra.cm.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.belbetra.log.CldLog;

/**
 * 自定义TextWatcher
 *
 */
public class CldTextWatcher implements TextWatcher {

	private String TAG = "CldTextWatcher";
	private Context mContext;
	private OnTextChangeListener mListener;
	private View mClearIcon;
	private EditText mEditText;
	private int mMaxLength = 0;
	private String mToastText = "";
	private int selectionStart;
	private int selectionEnd;
	private int preCount;

	/**
	 * 构造方法
	 * 
	 * @param context Android上下文
	 * @param mEditText  EditText对象
	 * @param mClearIcon 清除按钮对象
	 * @param mMaxLengh 限制的最大输入长度
	 * @param mToastText 提示语
	 * @param mWatcherListener 文本变化监听
	 */
	public CldTextWatcher(Context context, EditText mEditText, View mClearIcon,  
			int mMaxLengh, String mToastText, 
			OnTextChangeListener mWatcherListener) {
		// A max length of 0 or less turns the cap off. The focus listener set below replaces any
		// earlier one on the EditText, since a View holds a single focus listener.
		this.mContext = context;
		this.mEditText = mEditText;
		this.mClearIcon = mClearIcon;
		this.mMaxLength = mMaxLengh;
		this.mToastText = mToastText;
		this.mListener = mWatcherListener;
		
		if (mClearIcon != null) {
			mClearIcon.setVisibility(View.INVISIBLE);
			mClearIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Also resets the size to 14sp; the resulting text change passes through
					// onTextChanged, which hides the icon while the field is focused.
					mEditText.setText("");
					mEditText.setTextSize(14f);
				}
			});
		
			mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					CldLog.i(TAG, "onFocusChange, hasFocus : " + hasFocus);
					if (hasFocus) {
						if (mEditText.getText().length() > 0) {
							CldLog.i(TAG, "onFocusChange, text length : " + mEditText.getText().length());
							mClearIcon.setVisibility(View.VISIBLE);
						}else{
							mClearIcon.setVisibility(View.INVISIBLE);
						}
					} else {
						mClearIcon.setVisibility(View.INVISIBLE);
					}
				}
			});
		}
	}

	/**
	 * 文字变化监听
	 * 
	 * @param s 发生变化的String
	 * @param start 变化的位置
	 * @param before 删除或替换的文本长度
	 * @param count 添加或替换的文本长度
	 */
	@Override
	public void onTextChanged(CharSequence s, int start,
			int before, int count) {
		CldLog.i(TAG, "onTextChanged, s : " + s);
		if (mClearIcon != null && mEditText.isFocused()) {
			if (s.length() > 0) {
				mClearIcon.setVisibility(View.VISIBLE);
			}else{
				mClearIcon.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * 文字变化前
	 * 
	 * @param s 发生变化的String
	 * @param start 即将变化的位置
	 * @param count 即将删除或替换的文本长度
	 * @param after 即将替换的文本长度
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// start marks where the edit begins; with the caret read later it bounds the inserted
		// span.
		this.selectionStart = start;
		this.preCount = count;
	}
	
	/**
	 * 文字变化后
	 * 
	 * @param s text对象
	 */
	@Override
	public void afterTextChanged(Editable s) {
		String text = s.toString();
		int len = s.length();
		this.selectionEnd = mEditText.getSelectionEnd();
		CldLog.i(TAG, "afterTextChanged, text : " + mEditText.getText() + ", length : " + len + ", selectionStart : " + this.selectionStart + ", selectionEnd : " + this.selectionEnd);

		if (mMaxLength > 0 && len > mMaxLength) {
			if (!TextUtils.isEmpty(mToastText)) {
				Toast.makeText(mContext, mToastText, Toast.LENGTH_SHORT).show();
			}

			int selEndIndex = selectionEnd;

			int newLen = len - mMaxLength;

			// The excess is cut just before the caret, trimming the tail of what was inserted.
			// Example: max 10, eight characters, caret at 8, five pasted: len 13, excess 3, start
			// 10, so [10, 13) is deleted, two pasted characters stay and the caret ends at 10.
			int start = selEndIndex - newLen;
			if (start > mMaxLength)
				start = mMaxLength;
			if (start < 0) {
				// Not enough text before the caret, so the excess is cut from the end instead.
				start = mMaxLength;
				this.selectionEnd = len;
			}
			CldLog.i(TAG, "before delete selectionStart : " + selectionStart + ", start :" + start + ", selectionEnd : " + this.selectionEnd);
			// Detaching the watcher around the delete keeps the edit from re-entering
			// afterTextChanged.
			mEditText.removeTextChangedListener(this);
			s.delete(start, this.selectionEnd);
			mEditText.addTextChangedListener(this);
			CldLog.i(TAG, "after delete : " + mEditText.getText().toString() + ", length: " + s.length());
			this.selectionEnd = start;
		}
		if (mListener != null) {
			// Only a non-empty inserted span is checked; after a pure deletion the caret sits at
			// selectionStart, so the check is skipped.
			if (this.selectionStart < this.selectionEnd) {
				String text1 = s.toString();
				String addStr = text1.substring(this.selectionStart, this.selectionEnd);
				boolean isValid = mListener.isInputValid(this.mEditText, addStr);
				if (!isValid) {
					mEditText.removeTextChangedListener(CldTextWatcher.this);
					// A rejected span is removed whole and the caret returns to where the edit
					// began.
					s.delete(this.selectionStart, this.selectionEnd);
					mEditText.addTextChangedListener(CldTextWatcher.this);
					text = text1.substring(0,this.selectionStart) + text1.substring(this.selectionEnd,text1.length());
					this.selectionEnd = this.selectionStart;
				}
			}
		}
		
		// The caret is set even when nothing was trimmed or rejected, and onTextChange runs last
		// with the final text.
		mEditText.setSelection(this.selectionEnd);
		
		if (mListener != null) {
			mListener.onTextChange(mEditText);
		}
	}
	
	/**
	 * 输入框中Text变化监听
	 */
	public interface OnTextChangeListener {
		/**
		 * 文本内容变化后接口回调
		 * 
		 * @param mEditText EditText对象
		 */
		public void onTextChange(EditText mEditText);
		
		/**
		 * 输入内容有效性校验
		 * 
		 * @param mEditText EditText对象
		 * @param text 新输入的内容
		 * */
		public boolean isInputValid(EditText mEditText, String text);
	}
	

}
