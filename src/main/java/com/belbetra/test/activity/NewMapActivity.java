/*
 * Builds a screen in code with a GL map view and three buttons. Zoom in and zoom out act on the
 * shared map control and then redraw this activity's view. The top button opens another instance
 * of the same activity, so instances can stack. The static NewMapView and the global map-update
 * listener are pointed at whichever instance was resumed last.
 */
package com.belbetra.test.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;

import hmi.mapctrls.HPGlobalVars;
import hmi.packages.HPAppEnv;
import hmi.packages.HPGLRenderer;
import hmi.packages.HPMapWarperFactory;
import hmi.packages.HPMapWarperGL;

public class NewMapActivity extends Activity {

	private static int counter = 1; //counts activity instances
	/**
	 * Points to the map view of the most recently created or resumed instance; onResume sets it
	 * again when an earlier instance comes back to the front.
	 */
	public static HPMapWarperGL NewMapView = null;
	public HPMapWarperGL mNewMapView;

	private AbsoluteLayout absLayout = null;
	private Button mButton;
	private Button mZoomOut;
	private Button mZoomIn;
	private AbsoluteLayout.LayoutParams layoutParam;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		absLayout = new AbsoluteLayout(this);

		mNewMapView = (HPMapWarperGL) HPMapWarperFactory.getInstance(this);
		NewMapView = mNewMapView;

		mButton = new Button(this);

		mZoomOut = new Button(this);
		mZoomOut.setText("ZoomOut");

		// Map updates are enabled before the view is added to the layout.
		HPGLRenderer.setMapUpdateEnable(true);
		
		mZoomOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HPAppEnv.getSysEnv().getGlobalVars().getMapControl().zoomOut();
				mNewMapView.update(true);
			}
		});

		// Fixed 200x100 buttons placed at x 0: zoom out at y 300 and zoom in at y 600, both on top
		// of the map.
		mZoomOut.setLayoutParams(new AbsoluteLayout.LayoutParams(200, 100, 0, 300));

		mZoomIn = new Button(this);
		mZoomIn.setText("ZoonIn");

		mZoomIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HPAppEnv.getSysEnv().getGlobalVars().getMapControl().zoomIn();
				mNewMapView.update(true);
			}
		});
		mZoomIn.setLayoutParams(new AbsoluteLayout.LayoutParams(200, 100, 0, 600));

		// The label shows the counter value at creation, which is incremented afterwards, so the
		// first instance is labeled 1.
		mButton.setText("NewMapActivity" + counter);
		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				Intent intent = new Intent();
				intent.setClass(NewMapActivity.this, NewMapActivity.class);
				NewMapActivity.this.startActivity(intent);

			}
		});
		
		// The map fills a fixed 720x1280 area at the origin and is added before the buttons, so
		// the buttons are drawn over it.
		layoutParam = new AbsoluteLayout.LayoutParams(720, 1280, 0, 0);
		mNewMapView.setLayoutParams(layoutParam);
		absLayout.addView(mNewMapView);
		absLayout.addView(mButton);
		absLayout.addView(mZoomOut);
		absLayout.addView(mZoomIn);
		setContentView(absLayout);

		counter++;
	}

	/**
	 * Sets this instance as the main map view again and registers a new update listener, so
	 * refresh requests redraw the view in front rather than one from a stacked instance.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// 设置主控
		NewMapView = mNewMapView;
		// 设置地图刷新监听
		HPAppEnv.getSysEnv().getGlobalVars().setMapViewUpdateListener(new HPGlobalVars.HPMapViewUpdateInterface() {
			@Override
			public void OnUpdate(boolean isUpdateMap) {
				mNewMapView.update(true);
			}
		});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
