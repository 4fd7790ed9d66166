package com.belbetra.cm.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModesManager;

public class CustomTextView extends TextView {
	
	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}
	
	public CustomTextView(Context context) {
		super(context);
		init(null);
	}
	
	public CustomTextView(Context context, int textSize) {
		super(context);
		setSize(textSize);
	}
	
	private void init(AttributeSet attrs) {
		int s = 30;
		if (attrs != null) {
			TypedArray ta = getContext().obtainStyledAttributes(attrs,
					R.styleable.FixLinerLayout, 0, 0);

			// Reads the attribute at index 4 of FixLinerLayout. 30 is used when it is absent or
			// when there are no attrs.
			s = ta.getInteger(4, 30);
			ta.recycle();
		}
		setSize(s);
	}
	
	private void setSize(int s) {
		float fscale = HFModesManager.getMinScale();
		// The unit is pixels, so the size is pre-scaled; for example, 30 at scale 1.5 gives 45 px.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, fscale * s);
	}
	
	/**
	 * An int argument selects this overload rather than TextView.setTextSize(float).
	 */
	public void setTextSize(int textSize){
		setSize(textSize);
	}
	
	/**
	 * Sets the text size in the given unit, without scaling.
	 */
	public void setTextSize(int textSize, int unit){
		// The arguments are (size, unit), the reverse order of TextView.setTextSize(unit, size).
		super.setTextSize(unit, textSize);
	}
}
