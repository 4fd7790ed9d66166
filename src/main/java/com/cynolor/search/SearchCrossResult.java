/*
 * Lists the entries SearchResult.getCrossName returns for one cross road and hands a chosen entry
 * to ParentActivity. onCreate reads the road position, title, mode, search text, district and
 * caller class from the saved bundle or the intent, then fills one two-element row per entry.
 * Tapping a row sends its position on either through SearchResult setters (mode not 0) or through
 * MainActivity's static fields (mode 0). Tapping its arrow opens a popup whose buttons set a POI
 * subtype before starting ParentActivity, or share the location. The static index holds the road
 * at first and then the last row picked by arrow, while crossIndex keeps the road for saved state.
 */
package com.cynolor.search;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cld.navi.mainframe.CMActivity;
import cld.navi.mainframe.MainActivity;
import cld.navi.mainframe.ParentActivity;
import cld.navi.mainframe.R;

import com.cynolor.listview.CldListViewAdapter;
import com.cynolor.listview.CldListViewDataSet;
import com.cynolor.listview.CldListViewItem;
import com.cynolor.listview.CldPopupWindowWithArrow;
import com.cynolor.utils.CommonHelper;

public class SearchCrossResult extends CMActivity {
        private CldListViewAdapter listAdapter;
        private CldListViewDataSet listItems;
        private ExpandableListView listView;
        private Button btnReturn;
        /**
         * Caller's class name from the intent; here it is only kept and carried through saved
         * state.
         */
        private String preActivityClass;
        private CldListViewItem.CldListViewItemElement itemChild = null;
        /**
         * One popup, built in init around mMenuView, is reused for every arrow tap.
         */
        private CldPopupWindowWithArrow mCldPopupWindowWithArrow = null;
        /**
         * 0 routes a row tap through MainActivity's fields; any other value routes it through
         * SearchResult and also sets each row's arrow drawable to 0.
         */
        private int mode;
        private String searchStr;
        private int DistrictID;
        private TextView txvTitle;
        /**
         * Static, so shared by every instance in the process; onCreate overwrites both, and an
         * arrow tap overwrites index with the picked row.
         */
        public static String title;
        public static int index;

        /**
         * Inflated once; its buttons get new listeners on every arrow tap, each replacing the one
         * set before.
         */
        private View mMenuView;
        // The cross road this screen was opened for, kept apart from index for saving state.
        private int crossIndex;

        @Override
        protected void onCreate(Bundle savedInstanceState) {

                // requestWindowFeature must come before setContentView; here both also run before
                // super.onCreate.
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                getWindow().setFlags(
                                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                WindowManager.LayoutParams.FLAG_FULLSCREEN);
                setContentView(R.layout.search_cross_result);
                super.onCreate(savedInstanceState);
                // init runs before the extras are read, so the views and the empty data set exist
                // even when onCreate returns early below.
                init();
                
                if (savedInstanceState != null) {

                        // Defaults match the intent branch: -1 for no road, 0 for mode and
                        // district, null for the strings.
                        index = savedInstanceState.getInt("index", -1);
                        title = savedInstanceState.getString("title");
                        mode = savedInstanceState.getInt("mode", 0);
                        DistrictID = savedInstanceState.getInt("DistrictID", 0);
                        searchStr = savedInstanceState.getString("searchStr");
                        preActivityClass = savedInstanceState
                                        .getString("preActivityClass");
                        // Reruns the search from the saved text and district so getCrossCount and
                        // getCrossName below read results built from them.
                        SearchResult.initSearch(searchStr, DistrictID, 1);
                } else {

                        Intent i = getIntent();

                        // With no intent the instance fields stay 0 or null, while the static
                        // index and title keep whatever an earlier instance left in them.
                        if (i != null) {

                                index = i.getIntExtra("index", -1);
                                title = i.getStringExtra("title");
                                mode = i.getIntExtra("mode", 0);
                                DistrictID = i.getIntExtra("DistrictID", 0);
                                searchStr = i.getStringExtra("searchStr");
                                preActivityClass = i
                                                .getStringExtra("preActivityClass");

                        }
                }
                
                // Copied before any arrow tap can change index, so saved state always names the
                // road this screen was opened for.
                crossIndex = index;
                // With no road or no title nothing is listed: no title text, no adapter and no
                // click listener are set.
                if(index == -1 || title == null) {
                    return;
                }
                // The count depends on the road position, but each row's text is read by row
                // position alone, e.g. a road with count 3 lists getCrossName(0), getCrossName(1)
                // and getCrossName(2).
                int num = SearchResult.getCrossCount(index);
                String cross;
                txvTitle.setText(title);
                for ( int j = 0; j < num; j++) {
                        cross = SearchResult.getCrossName(j);
                        listItems
                                        .add(CreateCrossItem(new CrossItem(
                                                        j, cross)));
                        // listItems.get(j) is the row just added, because rows are appended in j
                        // order starting from an empty data set.
                        if( mode != 0){
                            listItems.get(j).getElement(1).setDrawable(0);
                        }
                }
                listItems.setChoiceMode(2);
                listAdapter = new CldListViewAdapter(listView, listItems);
                listAdapter
                                .setItemClickListener(mOnListItemClickListener);
                listView.setAdapter(listAdapter);
        }
        
        /**
         * Looks up the list, return button and title view, and builds the popup once; must run
         * after setContentView so findViewById can find the views.
         */
        private void init() {
                listView = (ExpandableListView) findViewById(R.id.lsv_search_cross_result);
                listItems = new CldListViewDataSet();
                mMenuView = LayoutInflater.from(this).inflate(
                                R.layout.search_pop_menu, null);
                // The two drawables are the popup's arrow images for pointing up and pointing
                // down.
                mCldPopupWindowWithArrow = new CldPopupWindowWithArrow(this,
                                mMenuView, R.drawable.quickcontact_arrow_up,
                                R.drawable.quickcontact_arrow_down);
                btnReturn = (Button) findViewById(R.id.btn_return);
                btnReturn
                                .setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            SearchCrossResult.this.finish();
                                        }
                                });
                txvTitle = (TextView) findViewById(R.id.txv_search_cross_result);
        }

        /**
         * Row template with two elements: the text at position 0 and the arrow button at position
         * 1, each with its view id and action and type codes.
         */
        class CrossItem {
                int layoutId = R.layout.search_cross_result_item;
                int elementCount = 2;
                int uuid;
                int text = 0;
                int textId = R.id.txv_cross_result_item;
                int textAction = 1;
                int textType = 2;
                int arrow = 1;
                int arrowId = R.id.btn_arrow_cross_result_item;
                int arrowAction = 5;
                int arrowType = 5;
                String textContent;

                public CrossItem(int uuid, String textContent) {
                        this.uuid = uuid;
                        this.textContent = textContent;
                }

        }

        /**
         * Builds a two-element row: element 0 is the text view with action 1, type 2 and the entry
         * name; element 1 is the arrow button with action 5 and type 5 and no text. itemChild is
         * reused as scratch and ends pointing at the arrow element.
         */
        private CldListViewItem CreateCrossItem(CrossItem ci) {
                final CldListViewItem templateItem = new CldListViewItem(
                                ci.layoutId, ci.elementCount);
                itemChild = templateItem.getElement(ci.text);
                itemChild.setId(ci.textId);
                itemChild.setAction(ci.textAction);
                itemChild.setType(ci.textType);
                itemChild.setText(ci.textContent);
                itemChild.setListener(null);
                itemChild = templateItem.getElement(ci.arrow);
                itemChild.setId(ci.arrowId);
                itemChild.setAction(ci.arrowAction);
                itemChild.setType(ci.arrowType);
                return templateItem;
        }

        @Override
        protected void onResume() {
                super.onResume();
                MainActivity.mMainActivity
                                .setMediaPlayState(1);

        }

        /**
         * Shared by all rows; child and the four listener fields live on this one listener object,
         * so each tap overwrites them.
         */
        CldListViewItem.OnCldListItemClickListener mOnListItemClickListener = new CldListViewItem.OnCldListItemClickListener() {
            View.OnClickListener btnDetailsListener;
            View.OnClickListener btnStoreListener;
            View.OnClickListener btnLinearListener;
            View.OnClickListener btnNaviListener;
            CldListViewItem.CldListViewItemArg child;
           
                @Override
                public void OnClick(final int argType,
                                final CldListViewItem.CldListViewItemArg args, Object launcher) {
                        super.OnClick(argType, args, launcher);
                        commitTrans();
                        child = getChild(args);
                        final CldListViewItem.CldListViewItemArg parent = getParent(args);
                        Log.e("onclick", "argType=" + argType);
                        // Case 1 acts on the tapped child's position; case 2 needs both parent and
                        // child and checks the child's element id for the arrow button.
                        switch (argType) {

                                case 1:
                                   
                                        if (child != null) {
                                            // The two branches differ in where the position is
                                            // stored and in the flag passed to setIsFromSearch (2
                                            // here, 1 below).
                                            if( mode != 0 ){
                                                MainActivity
                                                                .mMainActivity
                                                                .exitOtherActivity();
                                                SearchResult.SetPoiType(1);
                                                SearchResult.Setindex(child.getIndex());
                                                SearchMain.setIsFromSearch(2);
                                                Intent it = new Intent(
                                                                SearchCrossResult.this,
                                                                ParentActivity.class);
                                                // REORDER_TO_FRONT brings an existing ParentActivity
                                                // forward rather than creating a new one.
                                                it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                                SearchCrossResult.this.startActivity(it);
                                          }else{
                                                // Subtype 0 marks a plain row tap; the popup buttons
                                                // below use 1 to 4 with the same POI type.
                                                MainActivity.mSearchIndex = child
                                                                .getIndex();
                                                MainActivity.mPoiType = 1;
                                                MainActivity.mPoiSubType = 0;
                                                SearchMain.setIsFromSearch(1);
                                                Intent it = new Intent(
                                                                SearchCrossResult.this,
                                                                ParentActivity.class);
                                                it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                                SearchCrossResult.this.startActivity(it);
                                            }
                                        }
                                        break;
                                case 2:
                                        // Runs for every case-2 event, even when parent or child
                                        // is null or the element is not the arrow.
                                        SearchMain.setIsFromSearch(1);
                                        if (parent != null && child != null) {
                                                // From here on index holds the tapped row;
                                                // onSaveInstanceState stores crossIndex instead.
                                                index = parent.getIndex();
                                                CldListViewItem.CldListViewItemElement TempBtnEle = (CldListViewItem.CldListViewItemElement) child
                                                                .getData();
                                                // The id compared here is the one CreateCrossItem
                                                // gave element 1, so only arrow taps open the popup.
                                                if (TempBtnEle.getId() == R.id.btn_arrow_cross_result_item) {
                                                  // Anchored to the tapped arrow view on its right
                                                  // side, with -3 passed as the last argument.
                                                  mCldPopupWindowWithArrow.show(
                                                                child.getView(), CldPopupWindowWithArrow.ARROW_POSITION_RIGHT, -3);
                                                
                                                final LinearLayout ll = (LinearLayout) mMenuView;
                                                if(ll != null){
                                                    Button btnDetails = (Button)ll.findViewById(R.id.search_pop_details);
                                                    Button btnStore = (Button)ll.findViewById(R.id.search_pop_set);
                                                    Button btnShare = (Button)ll.findViewById(R.id.search_pop_share);
                                                    Button btnLinear = (Button)ll.findViewById(R.id.search_pop_surround);
                                                    Button btnNavi = (Button)ll.findViewById(R.id.search_pop_directions);
                                                   
                                                    // Each popup listener reads index when clicked, not
                                                    // when created, so it always acts on the row of the
                                                    // latest arrow tap.
                                                    btnDetailsListener = new View.OnClickListener() {
                                                
                                                        @Override
                                                        public void onClick(View v) {
                                                            mCldPopupWindowWithArrow.close();
                                                            // Details uses subtype 1; store, surround and
                                                            // directions below follow the same steps with
                                                            // subtypes 2, 3 and 4, each closing the popup first.
                                                            MainActivity.mSearchIndex = index;
                                                            MainActivity.mPoiType = 1;
                                                            MainActivity.mPoiSubType = 1;
                                                            Intent i = new Intent(
                                                                    SearchCrossResult.this,
                                                                    ParentActivity.class);
                                                            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                                            SearchCrossResult.this
                                                                    .startActivity(i);
                                                        }
                                                    };
                                                    btnDetails.setOnClickListener(btnDetailsListener);
                                                    
                                                    btnStoreListener = new View.OnClickListener() {

                                                        @Override
                                                        public void onClick(View v) {
                                                            mCldPopupWindowWithArrow.close();
                                                            MainActivity.mSearchIndex = index;
                                                            MainActivity.mPoiType = 1;
                                                            MainActivity.mPoiSubType = 2;
                                                            Intent i = new Intent(
                                                                    SearchCrossResult.this,
                                                                    ParentActivity.class);
                                                            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                                            SearchCrossResult.this
                                                                    .startActivity(i);
                                                        }
                                                    };
                                                    btnStore.setOnClickListener(btnStoreListener);
                                                    btnLinearListener = new View.OnClickListener() {
                                                
                                                        @Override
                                                        public void onClick(View v) {
                                                            mCldPopupWindowWithArrow.close();
                                                            MainActivity.mSearchIndex = index;
                                                            MainActivity.mPoiType = 1;
                                                            MainActivity.mPoiSubType = 3;
                                                            Intent i = new Intent(
                                                                    SearchCrossResult.this,
                                                                    ParentActivity.class);
                                                            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                                            SearchCrossResult.this
                                                                    .startActivity(i);
                                                            
                                                        }
                                                    };
                                                    btnLinear.setOnClickListener(btnLinearListener);

                                                    btnNaviListener = new View.OnClickListener() {

                                                        @Override
                                                        public void onClick(View v) {
                                                            mCldPopupWindowWithArrow.close();
                                                            MainActivity.mSearchIndex = index;
                                                            MainActivity.mPoiType = 1;
                                                            MainActivity.mPoiSubType = 4;
                                                            Intent i = new Intent(
                                                                    SearchCrossResult.this,
                                                                    ParentActivity.class);
                                                            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                                            SearchCrossResult.this.startActivity(i); 
                                                        }
                                                       
                                                    };
                                                    
                                                    btnNavi.setOnClickListener(btnNaviListener);
                                                    // Share is the one popup button that does not start
                                                    // ParentActivity.
                                                    btnShare.setOnClickListener(new View.OnClickListener() {
                                                        
                                                        @Override
                                                        public void onClick(View v) {
                                                            mCldPopupWindowWithArrow.close();
                                                            // POIParam is an inner class of SearchResult, so it
                                                            // is created through the shared
                                                            // SearchResult.mSearchResult instance.
                                                            SearchResult.POIParam poiParam = SearchResult.mSearchResult.new POIParam();
                                                            SearchResult.sharePOI(1, index, poiParam);//req poidetail
                                                            //share the poi location
                                                            SearchResult.mSearchResult.sharelocation(poiParam.poiName, poiParam.kcode, poiParam.bmpPath);
                                                            
                                                        }
                                                    });
                                                }
                                                }
                                        }

                                        break;

                                default:
                                        break;
                        }

                }
        };
        
        @Override
        protected void onSaveInstanceState(Bundle outState) {
        
            // Keys match those read in onCreate. The "index" key holds the cross road, not a
            // row picked through the arrow.
            super.onSaveInstanceState(outState);
            outState.putInt("index", crossIndex);
            outState.putInt("mode", mode);
            // title is static, so the value saved is whatever the latest onCreate in the process
            // set.
            outState.putString("title", title);
            outState.putInt("DistrictID", DistrictID);
            outState.putString("searchStr", searchStr);
            outState.putString("preActivityClass", preActivityClass);
        
        }
        @Override
        public void finish() {
           
            super.finish();
           
        }
        @Override
        protected void onStop(){
            // Checked before super.onStop; when the app has left the foreground, the main
            // activity's background action runs.
            if(!CommonHelper.isAppOnForeground(this)) {         
                MainActivity.mMainActivity.appOnBackgroundAction();
             }
            super.onStop();
        }
}
