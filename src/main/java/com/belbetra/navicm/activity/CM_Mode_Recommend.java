/*
 * Shows recommend_layout as a box sized to four fifths of the screen in each direction, placed
 * inside a wrapping LinearLayout that centres it horizontally.
 */
package com.belbetra.navicm.activity;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cld.navi.mainframe.R;

import com.belbetra.cm.ui.base.BaseActivity;

import java.util.zip.Inflater;

public class CM_Mode_Recommend extends BaseActivity {
	Inflater inflater = null;
	LinearLayout liner = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater factory = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the layout's root size settings are dropped and the size
		// is set explicitly below.
		View view = factory.inflate(R.layout.recommend_layout, null);
		
		DisplayMetrics dm = new DisplayMetrics();
		dm = getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
	
		// Width and height are each four fifths of the screen; on a 1080x1920 screen the box is
		// 864 by 1536 pixels.
		view.setLayoutParams(new ViewGroup.LayoutParams(screenWidth * 4 / 5, screenHeight * 4/5));
		liner = new LinearLayout(this);
		
		liner.setGravity(Gravity.CENTER_HORIZONTAL);
		liner.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		liner.addView(view);
		setContentView(liner);
	}
}
