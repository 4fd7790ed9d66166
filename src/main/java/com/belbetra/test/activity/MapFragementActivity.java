/*
 * Hosts a map fragment in the repalceView container and swaps it on each button press. onCreate
 * adds the first fragment, and each click replaces the container's content with a newly created
 * instance.
 */
package com.belbetra.test.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.belbetra.nv.test.R;

public class MapFragementActivity extends FragmentActivity {
	private MapFragment mapf = new MapFragment();
	/**
	 * Starts false, so the first click shows a new MapFragment and the second shows MapFragment1,
	 * alternating after that.
	 */
	private boolean isFirst =false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapf);
		
		Button bt=(Button) findViewById(R.id.btn);
		bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isFirst){
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					MapFragment1 map1 = new MapFragment1();
					ft.replace(R.id.repalceView, map1);
					ft.commit();
				}else{
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					MapFragment map1 = new MapFragment();
					ft.replace(R.id.repalceView, map1);
					ft.commit();
				}
				isFirst=!isFirst;
				
			}
		});
		
		// Adds the initial fragment once; later swaps use replace, so the container holds one
		// fragment at a time.
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(R.id.repalceView, mapf);
		ft.commit();
	}

}
