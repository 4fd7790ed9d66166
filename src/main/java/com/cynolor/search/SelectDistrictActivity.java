/*
 * Second level of the area picker: lists the children of the city ID given by the launching Intent
 * and returns or searches on the chosen one. It creates a SelectCity instance, mslectcity, to
 * reach its native lookups, item builders and nested types, so the rows come from the same native
 * calls as on the province screen, with row 0 standing for the whole city. As in SelectCity, a
 * fromSearchResult extra other than -1 switches the click listener from returning city name and
 * retID with RESULT_OK to running a SearchThread and finishing with result code 2.
 */
package com.cynolor.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cld.navi.mainframe.MainActivity;
import cld.navi.mainframe.R;

import com.cynolor.listview.CldListViewAdapter;
import com.cynolor.listview.CldListViewDataSet;
import com.cynolor.listview.CldListViewItem;
import com.cynolor.utils.CommonHelper;

import java.util.ArrayList;

public class SelectDistrictActivity extends Activity{
	
	private TextView tvTitle;
	private Button btnReturn;
	private int retID;
	private int ID;
	// only used to reach the native district lookups and item builders
	public  static SelectCity mslectcity=null;
	
	private ExpandableListView listView;
	private CldListViewDataSet listItems;
	private CldListViewAdapter listAdapter;
	private CldListViewItem.CldListViewItemElement itemChild = null;
	
	private String city;
	private ArrayList<SelectCity.District> districts;
	private int index;
	private String searchStr;
	private int fromSearchResult;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_city);
		// A fresh instance replaces the static on each onCreate; it is not started as a screen
		// here, only used as the receiver for native calls and inner-class construction.
		mslectcity=new SelectCity();
		
          Intent i = this.getIntent();  
          if (i != null)
          {
                  city = i.getStringExtra("city");
                  // -1 if missing; passed straight to the native child count.
                  ID = i.getIntExtra("ID", -1);
                  Log.e("ID 传值", "ID is "+ID);
                  searchStr = i.getStringExtra("searchStr");
                  fromSearchResult =i.getIntExtra("fromSearchResult", -1);
                  init();
          }
	}
	
	private void init()
	{
		tvTitle = (TextView)findViewById(R.id.txv_select_city);
		if (city != null)
		{
			tvTitle.setText(city);
		}
		
		btnReturn = (Button)findViewById(R.id.btn_return);
		btnReturn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		listView = (ExpandableListView)findViewById(R.id.lsv_select_city);
		listItems = new CldListViewDataSet();
		listItems.setChoiceMode(CldListViewDataSet.CldListViewChoice.CCSingle);
		
		// Same native count as on the province screen, now for this city's ID.
		int num = mslectcity.getProvinceChildNum(ID);
		Log.e("num", "num is "+num);
		
		districts = new ArrayList<SelectCity.District>();
		
		// first entry stands for the whole city
		listItems.add(mslectcity.CreateCityType2Item(
                mslectcity.new ChangeCityType2Item(0, "全市")));

		// Every child row uses the one-element type-2 template, so unlike the province list there
		// is no change-city button; row k+1 is backed by districts.get(k).
		for (int i = 0; i < num; i++)
		{
			SelectCity.District dt = mslectcity.new District();
			mslectcity.getProvinceChildInfo(i, dt);
			districts.add(dt);
			listItems.add(mslectcity.CreateCityType2Item(
                    mslectcity.new ChangeCityType2Item(i+1, mslectcity.getProvinceChildName(i))));
		}
		
		listAdapter = new CldListViewAdapter(listView, listItems); 
		if(fromSearchResult != -1)
		{
			listAdapter.setItemClickListener(mfromResultListItemClickListener);
		}
		else
		{
			listAdapter.setItemClickListener(mOnListItemClickListener);
		}
		listView.setAdapter(listAdapter);
	}	

	CldListViewItem.OnCldListItemClickListener mOnListItemClickListener
    = new CldListViewItem.OnCldListItemClickListener() {
    	
    @Override
    public void OnClick(int argType, CldListViewItem.CldListViewItemArg args, Object launcher) {             
            super.OnClick(argType, args, launcher);
            commitTrans();
            CldListViewItem.CldListViewItemArg child = getChild(args);
            getParent(args);           
            Log.e("onclick", "argType="+argType);

            switch (argType)
            {
				case 1:
					{
						
						if (child != null)
						{
							
							Intent i = new Intent();
							RelativeLayout rl = (RelativeLayout) child.getView();
							TextView tv = (TextView) rl.getChildAt(0);
							if(tv != null)
							{
								i.putExtra("city", tv.getText().toString());
							}
							// The row label put above is overwritten by the city title for row 0;
							// retID is the city's own ID for row 0 and the district's ID
							// otherwise, so row 3 returns districts.get(2).ID.
							if (child.getIndex() == 0)
							{
								i.putExtra("city", city);
								retID = ID;
							}
							else
							{
								retID = districts.get(child.getIndex()-1).ID;
							}
							i.putExtra("retID", retID);
							System.out.println("retID = "+retID);
							
							// SelectCity's onActivityResult for request 1000 reads these two
							// extras.
							setResult(Activity.RESULT_OK,i);
			                finish();	
						}
					}
					break; 
				default:
					{
						break;
					}
            }
    }                
};

CldListViewItem.OnCldListItemClickListener mfromResultListItemClickListener
    = new CldListViewItem.OnCldListItemClickListener() {
    	
    @Override
    public void OnClick(int argType, CldListViewItem.CldListViewItemArg args, Object launcher) {             
            super.OnClick(argType, args, launcher);
            commitTrans();
            CldListViewItem.CldListViewItemArg child = getChild(args);
            getParent(args);           
            Log.e("onclick", "argType="+argType);

            switch (argType)
            {
				case 1:
					{
						if (child != null)
						{
							RelativeLayout rl = (RelativeLayout) child.getView();
							TextView tv = (TextView) rl.getChildAt(0);
							if(tv != null)
							{
								SearchResult.currentCity = tv.getText().toString();
							}
							// The current city becomes the row label, or the city title for row 0,
							// before the search starts.
							if (child.getIndex() == 0)
							{
								SearchResult.currentCity = city;
							}
							MainActivity.mMainActivity.showProcessdialog(SelectDistrictActivity.this, "搜索",
								"正在搜索,请稍候...");
							// Search area is this city's ID for row 0, otherwise the picked
							// district's ID.
							new SearchThread(uiHandler, child.getIndex() == 0 ? ID : districts.get(child.getIndex()-1).ID).start();
						}
					}
					break; 
				default:
					{
						break;
					}
            }
    }                
};
	
	/**
	 * Same two initSearch calls as SelectCity's thread, without the count logging, followed by
	 * message 0.
	 */
	class SearchThread extends Thread
	{
		private Handler uiHandler = null;
		private int districtId = 0;
		public SearchThread(Handler uiHandler, int districtId)
		{
			this.uiHandler=uiHandler;
			this.districtId = districtId;
		}
		
		@Override
		public void run()
		{
				SearchResult.initSearch(searchStr,districtId,0);
				SearchResult.initSearch(searchStr,districtId,1);
				uiHandler.sendEmptyMessage(0);
			super.run();
		}
	}
	
	private Handler uiHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			int msgId = msg.what;
			switch (msgId)
			{
				case 0:
					MainActivity.mMainActivity.closeProcessdialog();
					// Result code 2 goes back to SelectCity, whose request-2 branch then finishes
					// it too with RESULT_FIRST_USER, closing both screens.
					setResult(2);
	                finish();
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
	}	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Here the media play state is set after super.onResume, the reverse of SelectCity's
		// order.
		MainActivity.mMainActivity.setMediaPlayState(1);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// The background routine runs only when the whole app has left the foreground, checked
		// after the superclass stop.
		if(!CommonHelper.isAppOnForeground(this))
		{
			MainActivity.mMainActivity.appOnBackgroundAction();
		}
	}
}
