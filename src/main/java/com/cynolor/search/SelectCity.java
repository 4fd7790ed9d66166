/*
 * Shows a province's sub-areas in a single-choice list and turns the user's pick into either a
 * returned result or a nested district screen. onCreate reads the province name, province ID,
 * search text and a fromSearchResult flag from the launching Intent, then init fills the list from
 * the three native lookups: row 0 is a whole-province entry and row n+1 corresponds to districts
 * index n. The flag decides which click listener is installed: -1 (absent) gives the plain picker
 * that returns or records a choice, any other value gives the picker that runs a search on a
 * background thread and reports back through uiHandler. Replies from the nested district screen
 * arrive in onActivityResult, told apart by the two request codes.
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
import com.cynolor.sql.DatabaseAssist;
import com.cynolor.utils.CommonHelper;

import java.util.ArrayList;

public class SelectCity extends Activity{
	/**
	 * Request code used when the district screen is opened from the plain picker; its reply
	 * carries a city name and retID.
	 */
	private final static int ACTIVITY_RESULT_CODE_SELECTDISTRICT_FEEDBACK = 1000;
	/**
	 * Request code for the district screen opened in search mode; any reply to it just closes this
	 * screen with RESULT_FIRST_USER.
	 */
	private final static int ACTIVITY_RESULT_CODE_FROMONRESULT_SELECTDISTRICT_FEEDBACK = 2;
	private TextView tvTitle;
	private Button btnReturn;
	
	private ExpandableListView listView;
	private CldListViewDataSet listItems;
	private CldListViewAdapter listAdapter;
	/**
	 * Scratch reference reused by the two item builders while each element of a new row is
	 * configured.
	 */
	private CldListViewItem.CldListViewItemElement itemChild = null;
	
	private String province;
	/**
	 * Offset by one from the list rows: districts.get(k) backs row k+1, since row 0 is the
	 * whole-province entry.
	 */
	private ArrayList<District> districts;
	private int retID;
	private int ID;
	private int index;
	private String searchStr;
	private int fromSearchResult;
	
	/**
	 * Template for a one-element row: element 0 is a text element with action 1 and type 2,
	 * labelled with textContent.
	 */
	public class ChangeCityType2Item
	{
		int layoutId = R.layout.change_city_type2_item;
		int uuid;
		String textContent;
		
		int elementCount = 1;
		int text = 0;
		int textId = R.id.change_city_type2_item;
		int textAction = 1;
		int textType = 2;
		
		public ChangeCityType2Item(int uuid, String textContent)
		{
			super();
			this.uuid = uuid;
			this.textContent = textContent;
		}
	}
	
	/**
	 * Template for a two-element row: element 0 matches the type-2 text element, element 1 is the
	 * btn_change_city button with action 5 and type 5.
	 */
	public class ChangeCityType3Item
	{
		int layoutId = R.layout.change_city_type3_item;
		int uuid;
		String textContent;
		
		int elementCount = 2;
		int text = 0;
		int textId = R.id.change_city_type3_item;
		int textAction = 1;
		int textType = 2;
		
		int btn = 1;
		int btnId = R.id.btn_change_city;
		int btnAction = 5;
		int btnType = 5;
		
		public ChangeCityType3Item(int uuid, String textContent)
		{
			super();
			this.uuid = uuid;
			this.textContent = textContent;
		}
	}
	
	/**
	 * Builds an item with elementCount slots from the template's layout and configures slot
	 * ci.text, setting no per-element listener.
	 */
	public CldListViewItem CreateCityType2Item(ChangeCityType2Item ci)
        {
                CldListViewItem templateItem = null;
                templateItem = new CldListViewItem(ci.layoutId, ci.elementCount);
                itemChild =  templateItem.getElement(ci.text);
                itemChild.setId(ci.textId);
                itemChild.setAction(ci.textAction);
                itemChild.setType(ci.textType);
                itemChild.setText(ci.textContent);
                itemChild.setListener(null);
                return templateItem;
     }
	
	public CldListViewItem CreateCityType3Item(ChangeCityType3Item ci)
    {
            CldListViewItem templateItem = null;
            templateItem = new CldListViewItem(ci.layoutId, ci.elementCount);
            itemChild =  templateItem.getElement(ci.text);
            itemChild.setId(ci.textId);
            itemChild.setAction(ci.textAction);
            itemChild.setType(ci.textType);
            itemChild.setText(ci.textContent);
            itemChild.setListener(null);
          // Second slot gets the button settings and no text.
          itemChild =  templateItem.getElement(ci.btn);
            itemChild.setId(ci.btnId);
            itemChild.setAction(ci.btnAction);
            itemChild.setType(ci.btnType);
            itemChild.setListener(null);
            return templateItem;
       }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature has to be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_city);
		
		Intent i = this.getIntent();  
		// Without a launching Intent init never runs, so the list stays empty.
		if (i != null)
		{
			province = i.getStringExtra("province");
			ID=i.getIntExtra("ID", -1);
			Log.e("ID 传值", "ID is "+ID);
			searchStr = i.getStringExtra("searchStr");
			// A missing extra gives -1, which selects the plain picker listener in init; any other
			// value turns on search mode.
			fromSearchResult =i.getIntExtra("fromSearchResult", -1);
			System.out.println("SearchCitye fromSearchResult== "+fromSearchResult);
			System.out.println("SearchCitye searchStr== "+searchStr);
			init();
		}
	}
	
	
	private void init()
	{
		tvTitle = (TextView)findViewById(R.id.txv_select_city);
		if (province != null)
		{
			tvTitle.setText(province);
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
		
		// Native child count for the province ID; the loop below uses exactly that many indices, 0
		// to num-1.
		int num = getProvinceChildNum(ID);
		Log.e("num", "num is "+num);
		
		districts = new ArrayList<District>();
		
		// first entry stands for the whole province
		listItems.add(CreateCityType2Item(
                new ChangeCityType2Item(0, "全省")));
		
		// Example: with num = 3 the list gets rows 0..3, row 0 for the whole province and rows
		// 1..3 backed by districts 0..2, labelled by getProvinceChildName.
		for (int i = 0; i < num; i++)
		{
			District dt = new District();
			// The native call fills dt's fields in place.
			getProvinceChildInfo(i, dt);
			districts.add(dt);
			listItems.add(CreateCityType3Item(
                    new ChangeCityType3Item(i+1, getProvinceChildName(i))));
		}
		
		listAdapter = new CldListViewAdapter(listView, listItems);
		// Listener choice is fixed here for the life of the screen.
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
	
	@Override
	protected void onResume() {
		// Passes 1 to the main activity's media play state before the superclass resume.
		MainActivity.mMainActivity.setMediaPlayState(1);
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		// The background routine runs only when the whole app has left the foreground, not when
		// another of its screens takes over.
		if(!CommonHelper.isAppOnForeground(this))
		{
			MainActivity.mMainActivity.appOnBackgroundAction();
		}
		super.onStop();
	}
	
	/**
	 * Plain picker: row 0 returns the province straight to the caller; any other row opens
	 * SelectDistrictActivity with that district's name and ID and waits for its reply.
	 */
	CldListViewItem.OnCldListItemClickListener mOnListItemClickListener
        = new CldListViewItem.OnCldListItemClickListener() {
            	
            @Override
            public void OnClick(int argType, CldListViewItem.CldListViewItemArg args, Object launcher) {             
                    super.OnClick(argType, args, launcher);
                    commitTrans();
                    CldListViewItem.CldListViewItemArg child = getChild(args);
                    getParent(args);           
                    Log.e("onclick", "argType="+argType);

                    // Only argType 1 is handled; every other value is ignored.
                    switch (argType)
                    {
						case 1:
							{
								System.out.println("selectCity thread start123!=="+(child==null));
								if (child != null)
								{
									if (child.getIndex() == 0)
									{
										Intent i = new Intent();
										// The row's first child view supplies the city extra,
										// which requires the row layout to be a RelativeLayout
										// whose child 0 is a TextView.
										RelativeLayout rl = (RelativeLayout) child.getView();
										TextView tv = (TextView) rl.getChildAt(0);
										
										if(tv != null)
										{
											i.putExtra("city", tv.getText().toString());
										}
										
										// Inside the index-0 branch this test always holds, so the
										// province name and retID = ID go into the result.
										if (child.getIndex() == 0)
										{
											i.putExtra("province", province);
											retID = ID;
										}
										i.putExtra("retID", retID);
										System.out.println("retID = "+retID);
										
										setResult(Activity.RESULT_OK,i);
						                finish();	
									}
									else
									{									
										Intent intent = new Intent(
												SelectCity.this,
										SelectDistrictActivity.class);
										// Row index minus one maps back into districts; for
										// example row 2 opens districts.get(1).
										intent.putExtra("city", districts.get(child.getIndex()-1).Name);
										intent.putExtra("ID", districts.get(child.getIndex()-1).ID);		
										startActivityForResult(intent,ACTIVITY_RESULT_CODE_SELECTDISTRICT_FEEDBACK);						
									}
									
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
     * Search-mode picker: row 0 searches the whole province right here on a SearchThread while a
     * progress dialog shows; other rows pass the search text and flag on to SelectDistrictActivity
     * so the search runs there.
     */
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
						System.out.println("selectCity thread start!=="+(child==null));
						if (child != null)
						{
							if (child.getIndex() == 0)
							{
								// Shared static set to the province name before the search thread
								// starts.
								SearchResult.currentCity = province;
								MainActivity.mMainActivity.showProcessdialog(SelectCity.this, "搜索",
									"正在搜索,请稍候...");
								// The province's own ID is the search area; uiHandler closes the
								// dialog once the thread posts message 0.
								new SearchThread(uiHandler,ID).start();
								System.out.println("selectCity thread start!");
							}
							else
							{									
								Intent intent = new Intent(SelectCity.this, SelectDistrictActivity.class);
								intent.putExtra("city", districts.get(child.getIndex()-1).Name);
								intent.putExtra("ID", districts.get(child.getIndex()-1).ID);
								intent.putExtra("fromSearchResult", fromSearchResult);
								intent.putExtra("searchStr", searchStr);
								startActivityForResult(intent,ACTIVITY_RESULT_CODE_FROMONRESULT_SELECTDISTRICT_FEEDBACK);						
							}							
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
     * Holder filled field by field by getProvinceChildInfo; ID and Name feed the list and the next
     * screen's extras.
     */
    public class District
    {
    	int ID;
    	String Name;
    	short IsCity;
    	short Reserved;
    }
    
    /**
     * init calls this count first, then uses indices 0 to count-1 with the two lookups below,
     * which take no parent ID.
     */
    public native int getProvinceChildNum(int uiProviceName);
    
    public native int getProvinceChildInfo(int cityIndex,District dist);
    
    public native String getProvinceChildName(int cityIndex);
    
    /**
     * Runs SearchResult.initSearch for searchStr within districtId twice, with third argument 0
     * and then 1, off the UI thread, then posts message 0.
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
			// These counts are only logged here.
			int count = SearchResult.getPOICount();
			int crossCount = SearchResult.getCrossRoadCount();
			System.out.println("SearchThread SelectCity crossCount="+crossCount+",count="+count);
    		// uiHandler belongs to the UI thread, so message 0 is handled there rather than on
    		// this worker.
    		uiHandler.sendEmptyMessage(0);
    		super.run();
    	}
    }
    
    /**
     * Built with the no-argument constructor on the main thread, so it uses that thread's Looper;
     * message 0 closes the dialog and ends this screen with RESULT_FIRST_USER, distinct from the
     * RESULT_OK of plain picks.
     */
    private Handler uiHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			int msgId = msg.what;
			switch (msgId)
			{
				case 0:
					MainActivity.mMainActivity.closeProcessdialog();
					setResult(Activity.RESULT_FIRST_USER);
	                finish();
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Plain-picker reply: the chosen city and retID are written to CityHistoryTable through
		// SearchCityChange.mcitychange, this screen finishes and intentToSearchMain is called on
		// that instance with the same pair.
		switch(requestCode)
		{
			case ACTIVITY_RESULT_CODE_SELECTDISTRICT_FEEDBACK:
				// A null Intent, as when the district screen is left with its return button,
				// leaves this screen open.
				if (data != null)
				{
					String city = data.getStringExtra("city");
					// 0 if the district screen sent no retID.
					int retID = data.getIntExtra("retID", 0);
					DatabaseAssist db = new DatabaseAssist(SearchCityChange.mcitychange);
					db.insert("CityHistoryTable", city,retID);
					db.closeDatabase();
					finish();
					SearchCityChange.mcitychange.intentToSearchMain(city,retID);
				}
				break;
			case ACTIVITY_RESULT_CODE_FROMONRESULT_SELECTDISTRICT_FEEDBACK:
				// Any reply to the search-mode request, whatever its result code or data, closes
				// this screen with RESULT_FIRST_USER.
				setResult(Activity.RESULT_FIRST_USER);
	            finish();
				break;
			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
