package com.belbetra.navicm.entity;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import cld.navi.mainframe.R;

import com.belbetra.navicm.appframe.NaviAppCtx;

/**
 * Marks words of a label in the theme colour without an underline. The label's own click
 * listener handles the tap.
 */
public class MyURLSpan extends ClickableSpan {

	public MyURLSpan(String url) {
	}

	@Override
	public void onClick(View widget) {
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
		ds.setColor(NaviAppCtx.getAppContext().getResources().getColor(R.color.c_3b8acc));
		ds.setUnderlineText(false);
	}
}
