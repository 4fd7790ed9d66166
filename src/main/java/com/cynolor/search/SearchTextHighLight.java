/*
 * Builds a styled copy of a string in which the first occurrence of the input text gets colour,
 * horizontal-scale and style spans, or returns null when the input text is absent.
 */
package com.cynolor.search;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ScaleXSpan;
import android.text.style.StyleSpan;

public class SearchTextHighLight {
	public static SpannableStringBuilder highLightString(String strSource, String strInput, 
			int SpannableColor, int SpannableFont, float SpannbleScale) {
		SpannableStringBuilder style = null;
		int iStart = strSource.indexOf(strInput);

		if(iStart == -1){
			return style;
		}
		
		// For example, source "abcabc" with input "bc" gives iStart 1 and iEnd 3; only this first
		// match is styled.
		int iEnd = iStart + strInput.length();
		
		style=new SpannableStringBuilder(strSource);  
		//设置高亮部分的颜色  
		style.setSpan(new ForegroundColorSpan(SpannableColor), iStart,iEnd,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		style.setSpan(new ScaleXSpan(SpannbleScale), iStart,iEnd,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		style.setSpan(new StyleSpan(SpannableFont), iStart,iEnd,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		return style;
	}
}
