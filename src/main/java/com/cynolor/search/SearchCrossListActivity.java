/*
 * Lists the cross roads of the current search and opens a SearchCrossResult screen for the one
 * picked. onCreate takes mode, road count, search text, district and an index from the saved
 * bundle or the launching intent. It builds one row per road from SearchResult.getCrossRoad and
 * binds the rows to the expandable list through CldListViewAdapter. A row tap sends the road
 * position, its shown text and the search values to SearchCrossResult and records them in the
 * static CrossRoad fields. When the index is not -1, the list hides its window and goes straight
 * to that road's result screen, and onStop shows the window again.
 */
package com.cynolor.search;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cld.navi.mainframe.CMActivity;
import cld.navi.mainframe.MainActivity;
import cld.navi.mainframe.R;

import com.cynolor.listview.CldListViewAdapter;
import com.cynolor.listview.CldListViewDataSet;
import com.cynolor.listview.CldListViewItem;
import com.cynolor.utils.CommonHelper;

public class SearchCrossListActivity extends CMActivity{
    /**
     * Forwarded unchanged to SearchCrossResult on a row tap; nothing in this class branches on it.
     */
    private int mode;
    /**
     * Number of rows built and the number shown in the title; a missing extra gives 0, so an empty
     * list titled with 0.
     */
    private int crossCount;
    /**
     * Search text and district are forwarded on each row tap and, after a restore, rerun
     * SearchResult.initSearch with the literal 1.
     */
    private String searchStr;
    private int DistrictID;
    private ExpandableListView lsvSearchCross;
    private CldListViewAdapter listCrossAdapter;
    private CldListViewDataSet listCrossItems;
    /**
     * Scratch reference overwritten by each CreateSearchCrossItem call, so it only ever holds the
     * last row's text element.
     */
    private CldListViewItem.CldListViewItemElement itemChild = null;
    /**
     * Road to reopen on creation, -1 for none; it is assigned only from the intent or the saved
     * bundle and never by a row tap, so onSaveInstanceState stores the value received at creation.
     */
    private int index;
    /**
     * Set on every row tap. Being static, they outlive this activity instance within the process,
     * so they hold the last road opened from this list.
     */
    public static String CrossRoadName;
    public static int CrossRoadIndex;
    
        private TextView TV_Title = null;
        private Button btnReturn = null;

        /**
         * Click handler for the screen's buttons; only the return button is matched, and it closes
         * this list.
         */
        View.OnClickListener mOnClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                
                        switch (v.getId()) {

                        
                                case R.id.btn_return:
                                
                                      SearchCrossListActivity.this.finish();
                                      		break;

                                default:
                                        break;
                        }
                }
        };


    /**
     * Turns a SearchCrossItem template into a one-element list row: element ci.text (0) gets the
     * text view id, action 1, type 2, the road name and no listener of its own, so taps go through
     * the adapter's item click listener.
     */
    private CldListViewItem CreateSearchCrossItem(SearchCrossItem ci){
        final CldListViewItem templateItem = new CldListViewItem(ci.layoutId, ci.elementCount);
        itemChild = templateItem.getElement(ci.text);
        itemChild.setId(ci.textId);
        itemChild.setAction(ci.textAction);
        itemChild.setType(ci.textType);
        itemChild.setText(ci.textContent);
        itemChild.setListener(null);
        return templateItem;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState){
        System.out.println("SearchCrossListActivity::onCreate");
        super.onCreate(savedInstanceState);
    
        // Full screen with no title bar; requestWindowFeature has to run before setContentView,
        // which the framework requires.
        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.search_cross_list);
        if(savedInstanceState != null){
            mode = savedInstanceState.getInt("mode");
            crossCount = savedInstanceState.getInt("crossCount");
            searchStr = savedInstanceState.getString("searchStr");
            DistrictID = savedInstanceState.getInt("DistrictID");
            index = savedInstanceState.getInt("index");
            // Rebuilds the search from the saved text and district before any row is read, so the
            // getCrossRoad calls below use results made from these values.
            SearchResult.initSearch(searchStr, DistrictID, 1);
        }else{
            Intent intent = this.getIntent();        
            if(intent != null){
                // Missing extras give 0 for mode, count and district, null for the search text and
                // -1 for index, meaning no road to reopen.
                mode = getIntent().getIntExtra("mode",0);
                crossCount = getIntent().getIntExtra("crossCount",0);
                searchStr = getIntent().getStringExtra("searchStr");
                DistrictID = getIntent().getIntExtra("DistrictID",0);
                index = getIntent().getIntExtra("index",-1);
            }
        }
        
         btnReturn = (Button) findViewById(R.id.btn_return);
         btnReturn.setOnClickListener(mOnClickListener);
         
        lsvSearchCross = (ExpandableListView) findViewById(R.id.lsv_search_cross);
        listCrossItems = new CldListViewDataSet();
        
        TV_Title = (TextView) findViewById(R.id.tv_search_result_cross_list);
        // The count is prefixed to a fixed label, e.g. crossCount 3 shows "3条道路".
        TV_Title.setText(crossCount+"条道路");

        System.out.println("SearchCrossListActivity crossCount=="+crossCount);
        System.out.println("SearchCrossListActivity searchStr=="+searchStr);
        System.out.println("SearchCrossListActivity DistrictID=="+DistrictID);
        String cross;
        // Row k is filled from getCrossRoad(k), so a row's position is also the road position that
        // the tap handler and the reopen step pass on as "index".
        for(int k=0;k<crossCount;k++){
            cross = SearchResult.getCrossRoad(k); 
            listCrossItems.add(CreateSearchCrossItem(new SearchCrossItem(k,cross)));
        }
        // Single choice mode lets the adapter keep one row selected at a time.
        listCrossItems.setChoiceMode(CldListViewDataSet.CldListViewChoice.CCSingle);     
        listCrossAdapter = new CldListViewAdapter(lsvSearchCross,listCrossItems);
        listCrossAdapter.setItemClickListener(mOnCrossItemClickListener);
        lsvSearchCross.setAdapter(listCrossAdapter);    
       
        // Restoring a previously opened cross road: reopen its result screen directly
        if (-1 != index) {
            // Hiding the window avoids showing this list while it forwards straight to the result
            // screen; onStop makes it visible again.
            setVisible(false);
            // The road to reopen is the index field; its name is read from SearchResult, which
            // fills row k from the same position.
            lsvSearchCross.setSelection(index);
            Intent intentListItem = new Intent(this, SearchCrossResult.class);
            intentListItem.putExtra("index", index);
            intentListItem.putExtra("title", SearchResult.getCrossRoad(index));
            // REORDER_TO_FRONT brings an existing SearchCrossResult in the task forward instead of
            // creating another one.
            intentListItem.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intentListItem);
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Each resume passes state 1 to the main activity's media play state, as SearchCrossResult
        // also does.
        MainActivity.mMainActivity.setMediaPlayState(1);
        System.out.println("SearchCrossListActivity onResume threadid = "+Thread.currentThread().getId());
        
    }
    
    
    /**
     * Row template: layout, element count, element position, view id and the action and type codes
     * CreateSearchCrossItem copies onto the row, plus the row's position and road name.
     */
    class SearchCrossItem{
        int layoutId = R.layout.search_cross_item;
        int elementCount = 1;
        int uuid;
        int text = 0;
        int textId = R.id.txv_cross_item;
        int textAction = 1;
        int textType = 2;
        String textContent;
        public SearchCrossItem(int uuid,String textContent){
            this.uuid = uuid;
            this.textContent = textContent;
        }
        
    }

    /**
     * Item click handler shared by all rows; only argType 1 with a child argument opens a result
     * screen.
     */
    CldListViewItem.OnCldListItemClickListener mOnCrossItemClickListener = new CldListViewItem.OnCldListItemClickListener(){
        @Override
        public void OnClick(int argType, CldListViewItem.CldListViewItemArg args, Object launcher) {
            super.OnClick(argType, args, launcher);
            commitTrans();
            // The child argument carries the tapped row's position and view.
            final CldListViewItem.CldListViewItemArg child = getChild(args);
            getParent(args);
            Log.e("onclick","argType="+argType);

            switch (argType) {      
                case 1:
                    if(child != null){                      
                        Intent i = new Intent(SearchCrossListActivity.this,SearchCrossResult.class);
                        i.putExtra("index", child.getIndex());
                        // Stored before startActivity so the last opened road can be found again.
                        SearchCrossListActivity.CrossRoadIndex = child.getIndex();    
                        // The row layout is expected to be a RelativeLayout whose first child is
                        // the road's TextView; the same text becomes both CrossRoadName and the
                        // result screen's title.
                        RelativeLayout rl = (RelativeLayout)child.getView();
                        TextView tv = (TextView)rl.getChildAt(0);
                        SearchCrossListActivity.CrossRoadName =tv.getText().toString();
                        if(tv != null){
                            i.putExtra("title", tv.getText().toString());
                        }
                        // These extras are the ones SearchCrossResult reads in its onCreate.
                        i.putExtra("mode", mode);
                        i.putExtra("searchStr", searchStr);
                        i.putExtra("DistrictID", DistrictID);
                        // SearchCrossResult keeps this class name and carries it through its saved
                        // state.
                        i.putExtra("preActivityClass", SearchCrossListActivity.class.getName());
                        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        SearchCrossListActivity.this.startActivity(i);
                    }
                    break;
                default:
                    break;
            }   
            
        }
    };
    @Override
    public void onActivityResult(int requestCode,
            int resultCode, Intent data) {

    }
    
    @Override
    public void onStop(){
        super.onStop();
        // Undoes setVisible(false) from onCreate, so the list is shown when the user comes back
        // from the result screen.
        setVisible(true);
    
        System.out.println("SearchCrossListActivity onStop");
         // When the app is no longer in the foreground after this stop, the main activity's
         // background action runs.
         if(!CommonHelper.isAppOnForeground(this)) {         
             MainActivity.mMainActivity.appOnBackgroundAction();
         }
        
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        
        // Stores the same five keys onCreate reads back, with index being the road received at
        // creation, not the last road tapped.
        outState.putInt("mode", mode);
        outState.putInt("index", index);
        outState.putInt("crossCount", crossCount);
        outState.putInt("DistrictID", DistrictID);
        outState.putString("searchStr", searchStr);
    }
    @Override
    public void finish() {
        System.out.println("SearchCrossListActivity finish");
        super.finish();
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Back goes on to normal handling only when SearchMain.getIsStop() returns 1, and only
            // after this thread blocks for 500 ms; otherwise false is returned without calling
            // super, so the back press does not reach this activity's own handling. Other keys
            // always go to super.
            if(SearchMain.getIsStop() == 1){
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }else{
                return false;
            }
        }
        return super.dispatchKeyEvent( event );
    }
}
