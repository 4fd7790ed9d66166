/*
 * Search screen that lets the user type a keyword or pick one from the stored search history,
 * checks it, runs the search on a worker thread through SearchResult and native calls, and then
 * opens the SearchResult screen with the number of results. The chosen district is held in the
 * static retID. It is set first from getDistrictID, can be changed through the SearchCityChange
 * screen, and is passed to every search and to the result screen. The history list is built from
 * SeachHistoryTable rows into CityItem templates and is rebuilt on every edit of the input box,
 * filtered and highlighted by SearchTextHighLight. The static iSearchStatus gates the search
 * button, which only acts while it is 0; onResume and onStop put it back to 0. initFieldAndMethod
 * must run in onCreate before init makes its district lookups.
 */
package com.cynolor.search;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cld.navi.mainframe.CMActivity;
import cld.navi.mainframe.MainActivity;
import cld.navi.mainframe.R;

import com.cynolor.listview.CldListViewAdapter;
import com.cynolor.listview.CldListViewDataSet;
import com.cynolor.listview.CldListViewItem;
import com.cynolor.sql.DatabaseAssist;
import com.cynolor.utils.CommonHelper;
import com.cynolor.utils.ShareMethod;

public class SearchMain extends CMActivity {

    /**
     * Request code for the city picker; onActivityResult handles only this code.
     */
    private static final int       ACTIVITY_RESULT_CODE_CHANGECITY_FEEDBACK = 1001;

    /**
     * Static, so it outlives this activity: init() asks getDistrictID for the district only while
     * this is true, and setFirstLocation sets it back to true to force that lookup again.
     */
    private static boolean         firstLocation                            = true;
    /**
     * District id shared with the native calls, the city picker and the result screen; being
     * static, a recreated activity keeps the last chosen district once firstLocation is false.
     */
    public static int              retID;
    private static String          currentCity;
    private CldListViewAdapter     listAdapter;
    private CldListViewDataSet     listItems;
    private String                 keyWord                                  = null;
    private static String          ERR_INPUT_NULL                           = "输入不能为空";
    private static String          ERR_INPUT_LENGTH                         = "关键字在2到8字符内";
    private Button                 btnSearchExec;
    private Button                 btnClear;
    private Button                 btnCurrentCity;
    private TextView               tvNoHistory;
    private EditText               edtSearch;
    private ExpandableListView     listView;
    private CldListViewItem.CldListViewItemElement itemChild                = null;
    private String                 showCity                                 = null;
    /**
     * Search state: 0 idle, 1 while the button handler reads the input, 2 once a valid keyword
     * starts a search, 3 after afterSearch opened the results; the search button acts only at 0.
     */
    private static int             iSearchStatus                            = 0;
    /**
     * Set to 1 by onStop and to 0 by onResume, and read by other code through getIsStop.
     */
    private static int             iSearchStop                              = 0;

    /**
     * Blocks a second history tap while a search from a tap is under way; the failure paths and
     * onStop clear it.
     */
    private boolean                isClickedItem                            = false;
    private String                 strSearch;
    private int                    POICount;
    /**
     * Set to the latest created instance at the end of onCreate.
     */
    public static SearchMain       searchMain                               = null;
    private Button                 btnReturn;
    /**
     * Zero or nonzero decides which code the return button passes to setIsFromSearch; it is also
     * forwarded to the result screen.
     */
    private int                    mode;
    private int                    mPoiType;
    private int                    mPoiIndex;

    /**
     * One listener serves the city, search, clear and return buttons, dispatched by view id; the
     * edit box also registers it, but its id matches no case.
     */
    View.OnClickListener           mOnClickListener                         = new View.OnClickListener() {

                                                                                @Override
                                                                                public void onClick(View v) {
                                                                                    switch (v.getId()) {
                                                                                    case R.id.btn_search_currentcity: {

                                                                                        // Opens the city picker with the current name and
                                                                                        // id; the answer comes back in onActivityResult
                                                                                        // under ACTIVITY_RESULT_CODE_CHANGECITY_FEEDBACK.
                                                                                        Intent intent = new Intent(SearchMain.this, SearchCityChange.class);
                                                                                        intent.putExtra("city", currentCity);
                                                                                        intent.putExtra("retID", retID);
                                                                                        startActivityForResult(intent, ACTIVITY_RESULT_CODE_CHANGECITY_FEEDBACK);

                                                                                        break;
                                                                                    }
                                                                                    case R.id.btn_search_exec: {
                                                                                        // A second press while a search is running or after
                                                                                        // results opened is ignored until onResume or onStop
                                                                                        // puts the status back to 0.
                                                                                        if (iSearchStatus == 0) {

                                                                                            iSearchStatus = 1;

                                                                                            // strSearch copies the keyword here so the worker
                                                                                            // thread can hand it to afterSearch.
                                                                                            keyWord = edtSearch.getText().toString();
                                                                                            strSearch = keyWord;
                                                                                            // Empty input shows the error on the box and returns
                                                                                            // the status to 0 so the button works again.
                                                                                            if (keyWord == null || keyWord.equals("")) {
                                                                                                iSearchStatus = 0;
                                                                                                btnClear.setVisibility(View.INVISIBLE);
                                                                                                edtSearch.setError(ERR_INPUT_NULL);
                                                                                            } else if (keyWord.length() < 2 || keyWord.length() > 19) {
                                                                                                // Input shorter than 2 or longer than 19 characters
                                                                                                // is refused the same way; for example, a
                                                                                                // 1-character keyword stops here with the status
                                                                                                // back at 0.
                                                                                                iSearchStatus = 0;
                                                                                                btnClear.setVisibility(View.INVISIBLE);
                                                                                                edtSearch.setError(ERR_INPUT_LENGTH);
                                                                                            } else {
                                                                                                iSearchStatus = 2;

                                                                                                if (keyWord.length() > 1 && keyWord.length() < 20) {
                                                                                                    // The keyword goes to the native command parser
                                                                                                    // first: a return of 0 closes this screen without a
                                                                                                    // search, and any other value continues to the
                                                                                                    // normal search.
                                                                                                    if (0 == ParserCommandLine(keyWord)) {
                                                                                                        finish();
                                                                                                        break;
                                                                                                    }
                                                                                                    // A return of 1 from IsInNoMapDataZone for the
                                                                                                    // district stops the search with a toast and resets
                                                                                                    // the status so the button can be pressed again.
                                                                                                    if (1 == IsInNoMapDataZone(retID)) {
                                                                                                        iSearchStatus = 0;
                                                                                                        Toast.makeText(SearchMain.this, "未下载该省地图", Toast.LENGTH_SHORT).show();
                                                                                                        break;
                                                                                                    }
                                                                                                    // The progress dialog is shown before the thread
                                                                                                    // starts, and the thread closes it as its last step.
                                                                                                    MainActivity.mMainActivity.showProcessdialog(SearchMain.this, "搜索", "正在搜索,请稍候...");
                                                                                                    // Worker order: close any cross search, start the
                                                                                                    // search with the keyword, the district and 0, read
                                                                                                    // the POI count, then open the results through
                                                                                                    // afterSearch.
                                                                                                    Thread t = new Thread(new Runnable() {

                                                                                                        @Override
                                                                                                        public void run() {
                                                                                                            SearchResult.closeCrossSearch();
                                                                                                            SearchResult.initSearch(keyWord, retID, 0);
                                                                                                            System.out.println("str is " + keyWord);
                                                                                                            // POICount is written on the worker thread and
                                                                                                            // passed straight to afterSearch.
                                                                                                            POICount = SearchResult.getPOICount();
                                                                                                            afterSearch(POICount, strSearch);
                                                                                                            MainActivity.mMainActivity.closeProcessdialog();
                                                                                                        }
                                                                                                    });
                                                                                                    t.start();
                                                                                                }

                                                                                            }
                                                                                        }
                                                                                        break;
                                                                                    }
                                                                                    // Clearing the box triggers afterTextChanged, which
                                                                                    // refills the list with the whole history and hides
                                                                                    // this button.
                                                                                    case R.id.btn_search_clear: {
                                                                                        edtSearch.setText("");
                                                                                        break;
                                                                                    }

                                                                                    // Tells native code how the screen was left, 4 when
                                                                                    // mode is nonzero and 3 otherwise, then closes the
                                                                                    // screen.
                                                                                    case R.id.btn_return: {
                                                                                        if (mode != 0) {
                                                                                            setIsFromSearch(4);
                                                                                        } else {
                                                                                            setIsFromSearch(3);
                                                                                        }
                                                                                        finish();
                                                                                        break;
                                                                                    }
                                                                                    }
                                                                                }

                                                                            };

    /**
     * Handles taps on history rows: the row's text becomes the keyword and is searched like on the
     * button path, but without the length checks or the command parser.
     */
    CldListViewItem.OnCldListItemClickListener mOnListItemClickListener = new CldListViewItem.OnCldListItemClickListener() {

                                                                            @Override
                                                                            public void OnClick(int argType, CldListViewItem.CldListViewItemArg args, Object launcher) {
                                                                                super.OnClick(argType, args, launcher);
                                                                                commitTrans();
                                                                                CldListViewItem.CldListViewItemArg child = getChild(args);
                                                                                getParent(args);
                                                                                Log.e("onclick", "argType=" + argType);
                        
                                                                                // Only argType 1 with a non-null child from getChild
                                                                                // starts a search; every other case does nothing.
                                                                                switch (argType) {
                                                                                case 1: {
                        
                                                                                    if (child != null) {
                                                                                        if (isClickedItem) {
                                                                                            return;
                                                                                        }
                                                                                        isClickedItem = true;
                                                                                        // The keyword is the text of the row layout's child
                                                                                        // at index 1; if there is none, the guard is cleared
                                                                                        // and nothing happens.
                                                                                        RelativeLayout rl = (RelativeLayout)child.getView();
                                                                                        TextView tv = (TextView)rl.getChildAt(1);
                                                                                        if(tv == null){
                                                                                            isClickedItem = false;
                                                                                            break;
                                                                                        }
                                                                                        keyWord = tv.getText().toString();

                                                                                        // Same district check as the button path; the guard
                                                                                        // is released so another row can be tapped.
                                                                                        if (1 == IsInNoMapDataZone(retID)) {
                                                                                            Toast.makeText(SearchMain.this, "未下载该省地图", Toast.LENGTH_SHORT).show();
                                                                                            isClickedItem = false;
                                                                                            break;
                                                                                        }
                                                                                        MainActivity.mMainActivity.showProcessdialog(SearchMain.this, "搜索", "正在搜索,请稍候...");
                                                                                        Thread t = new Thread(new Runnable() {

                                                                                            @Override
                                                                                            public void run() {
                                                                                                SearchResult.closeCrossSearch();
                                                                                                SearchResult.initSearch(keyWord, retID, 0);
                                                                                                Log.e("SearchMain", "DistrictID is " + retID);
                                                                                                POICount = SearchResult.getPOICount();
                                                                                                Log.e("SearchMain", "count is " + POICount);
                                                                                                // strSearch is set inside the thread here, so it
                                                                                                // holds the tapped keyword when afterSearch reads
                                                                                                // it.
                                                                                                strSearch = keyWord;
                                                                                                afterSearch(POICount, strSearch);
                                                                                                MainActivity.mMainActivity.closeProcessdialog();
                                                                                            }
                                                                                        });
                                                                                        t.start();

                                                                                    }
                                                                                    break;
                                                                                }
                                                                                }
                                                                            }

                                                                        };

    @Override
    protected void onResume() {
        Log.e("SearchMain", "onResume");
        super.onResume();
        // Returning to the screen, for example from the results, re-enables the search button and
        // clears the stop flag.
        iSearchStatus = 0;
        iSearchStop = 0;
        // Reads the name for retID again so the label follows any change made while the screen was
        // away.
        currentCity = getDistrictName(retID);
        if (currentCity != null) {
            setShowCity(currentCity);
        }
        MainActivity.mMainActivity.setMediaPlayState(1);
        DatabaseAssist dba = new DatabaseAssist(this);
        // The "no history" label shows only when the history table has no rows.
        if (dba.getCount("SeachHistoryTable") < 1) {
            tvNoHistory.setVisibility(View.VISIBLE);
        } else {
            tvNoHistory.setVisibility(View.INVISIBLE);
        }
        dba.closeDatabase();
        System.out.println("SearchMain onResume");
    }

    /**
     * Builds one list row from a CityItem: element ci.imv (0) gets the image id, action and type,
     * and element ci.text (1) gets the text, with styled text taking priority over plain text;
     * both element listeners are set to null.
     */
    private CldListViewItem CreateCityItem(CityItem ci) {
        CldListViewItem templateItem = new CldListViewItem(ci.layoutId, ci.elementCount);
        itemChild = templateItem.getElement(ci.imv);
        itemChild.setId(ci.imvId);
        itemChild.setAction(ci.imvAction);
        itemChild.setType(ci.imvType);
        itemChild.setListener(null);
        itemChild = templateItem.getElement(ci.text);
        itemChild.setId(ci.textId);
        itemChild.setAction(ci.textAction);
        itemChild.setType(ci.textType);
        if (ci.spannableText != null) {
            itemChild.setText(ci.spannableText);
        } else {
            itemChild.setText(ci.textContent);
        }
        itemChild.setListener(null);
        return templateItem;
    }

    @Override
    protected void onPause() {
        super.onPause();
        setVisible(true);
        Log.e("SearchMain", "onPause");
        // When the app is no longer in the foreground, MainActivity is told so it can run its
        // background handling.
        if (!CommonHelper.isAppOnForeground(this)) {
            MainActivity.mMainActivity.appOnBackgroundAction();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping resets the search status and the tap guard, and sets iSearchStop to 1 for
        // getIsStop callers.
        iSearchStatus = 0;
        iSearchStop = 1;
        isClickedItem = false;
        setVisible(true);
        Log.e("SearchMain", "onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("SearchMain", "onDestroy");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("SearchMain", "onCreate");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.search);
        // A saved state restores the district, keyword, mode and POI values, with the saved id
        // overriding the static retID. Otherwise mode, POI type and POI index come from the intent
        // extras "mode", "poitype" and "test", defaulting to 0, -1 and -1.
        if (savedInstanceState != null) {
            retID = savedInstanceState.getInt("id");
            keyWord = savedInstanceState.getString("keyWord");
            mode = savedInstanceState.getInt("mode");
            mPoiType = savedInstanceState.getInt("poiType", mPoiType);
            mPoiIndex = savedInstanceState.getInt("poiIndex", mPoiIndex);
        } else {
            mode = getIntent().getIntExtra("mode", 0);
            mPoiType = getIntent().getIntExtra("poitype", -1);
            mPoiIndex = getIntent().getIntExtra("test", -1);
        }
        // initFieldAndMethod runs before init(), whose native getDistrictID and getDistrictName
        // calls come after it.
        initFieldAndMethod();
        System.out.println("SearchMain onCreate");
        init();
        searchMain = this;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e("SearchMain", "onNewIntent");
    }

    /**
     * Wires the buttons and the input box, fetches the district on the first launch, and fills the
     * list with the full search history.
     */
    private void init() {
        btnCurrentCity = (Button)findViewById(R.id.btn_search_currentcity);// 当前城市
        btnCurrentCity.setOnClickListener(mOnClickListener);
        tvNoHistory = (TextView)findViewById(R.id.tv_no_history);
        if (firstLocation) {
            retID = getDistrictID();
            firstLocation = false;
        }
        currentCity = getDistrictName(retID);
        if (currentCity != null) {
            setShowCity(currentCity);
        }
        btnSearchExec = (Button)findViewById(R.id.btn_search_exec);// 搜索
        btnClear = (Button)findViewById(R.id.btn_search_clear);// 清除
        btnClear.setVisibility(View.INVISIBLE);
        btnClear.setOnClickListener(mOnClickListener);
        edtSearch = (EditText)findViewById(R.id.edt_search);// 输入框
        edtSearch.setOnClickListener(mOnClickListener);
        // Each text change rebuilds the list from the history table.
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int i = 0;
                CityItem citys;
                // The list is cleared first so entries never pile up across edits, and any error
                // on the box is removed.
                listItems.clear();
                edtSearch.setError(null, null);
                DatabaseAssist db = new DatabaseAssist(SearchMain.this);
                // Non-empty text shows the rows the query matches for that text, each with the
                // match highlighted, and makes the clear button visible.
                if (s.length() > 0) {
                    btnClear.setVisibility(View.VISIBLE);
                    Cursor cursor = db.query("SeachHistoryTable", s.toString());
                    // Walks backward with moveToPrevious until before the first row, so rows are
                    // listed in reverse of the cursor's order from wherever query left it; an
                    // empty cursor at position -1 skips the loop.
                    while (!cursor.isBeforeFirst()) {
                        String name = cursor.getString(cursor.getColumnIndex("name"));
                        // Highlights using the typed text, colour 0xfffeb300, style 0 (normal) and
                        // scale 1.0 (no horizontal stretch).
                        SpannableStringBuilder ssb = SearchTextHighLight.highLightString(name, s.toString(), 0xfffeb300, 0, 1.0f);
                        citys = new CityItem(i++, ssb);
                        listItems.add(CreateCityItem(citys));
                        cursor.moveToPrevious();
                    }
                    cursor.close();
                } else {
                    // Empty text hides the clear button and lists the full history without
                    // highlighting; rows with a null name are skipped.
                    if (s.toString().equals("") || s.toString() == null) {
                        btnClear.setVisibility(View.INVISIBLE);
                        Cursor cursor = db.query("SeachHistoryTable", "");
                        while (!cursor.isBeforeFirst()) {
                            String name = cursor.getString(cursor.getColumnIndex("name"));
                            if (name != null) {
                                citys = new CityItem(i++, name);
                                listItems.add(CreateCityItem(citys));
                            }
                            cursor.moveToPrevious();
                        }
                        cursor.close();
                    }
                }
                db.closeDatabase();
                listAdapter.notifyDataSetChanged();
            }
        });
        btnSearchExec.setOnClickListener(mOnClickListener);

        btnReturn = (Button)findViewById(R.id.btn_return);
        btnReturn.setOnClickListener(mOnClickListener);

        // Initial list: the same backward walk over the full history as in afterTextChanged, with
        // uuids counting from 0.
        CityItem citys = null;
        int i = 0;
        DatabaseAssist db = new DatabaseAssist(this);
        Cursor cursor = db.query("SeachHistoryTable", "");
        listView = (ExpandableListView)findViewById(R.id.lsv_search);
        listItems = new CldListViewDataSet();
        while (!cursor.isBeforeFirst()) {
            String name = cursor.getString(cursor.getColumnIndex("name"));
            if (name != null) {
                citys = new CityItem(i++, name);
                listItems.add(CreateCityItem(citys));
            }
            cursor.moveToPrevious();
        }
        cursor.close();
        db.closeDatabase();
        listItems.setChoiceMode(2);
        // The adapter shows listItems in the expandable list and routes row taps to
        // mOnListItemClickListener.
        listAdapter = new CldListViewAdapter(listView, listItems);
        listAdapter.setItemClickListener(mOnListItemClickListener);
        listView.setAdapter(listAdapter);
    }

    /**
     * Called on the worker thread after a search. It records the keyword in
     * MainActivity.mSearchName, opens SearchResult with the keyword, city name, count, district
     * and mode, and sets the status to 3 so the search button stays idle until onResume or onStop.
     */
    void afterSearch(int count, String str) {
        Log.e("SearchMain", "count is " + count);
        MainActivity.mSearchName = str;
        Intent i = new Intent(this, SearchResult.class);
        i.putExtra("Search", str);
        i.putExtra("currentCity", currentCity);
        i.putExtra("PlaceCount", count);
        i.putExtra("retID", retID);
        i.putExtra("mode", mode);
        // REORDER_TO_FRONT brings a SearchResult already in the task to the front instead of
        // stacking a new one.
        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(i);
        MainActivity.mSearchName = str;
        iSearchStatus = 3;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the city picker's request is handled, and its result code is not checked; without
        // data the previous city and id stay and the label is just redrawn.
        switch (requestCode) {
        case ACTIVITY_RESULT_CODE_CHANGECITY_FEEDBACK:
            if (data != null) {
                currentCity = data.getStringExtra("city");
                // A missing retID extra gives 0.
                retID = data.getIntExtra("retID", 0);

            }
            if (currentCity != null) {
                setShowCity(currentCity);
            }
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private static native int ParserCommandLine(String strCmdLine);

    public static native int getDistrictID();

    public static native String getDistrictName(int districtID);

    /**
     * Label text is the name passed through ShareMethod.alterCityName, cut to 3 characters plus
     * "..." when longer than 4; for example, "ABCDE" becomes "ABC...", while a 4-character name
     * shows whole.
     */
    private void setShowCity(String strCity) {
        strCity = ShareMethod.alterCityName(strCity);
        int iLength = strCity.length();
        if (iLength > 4) {
            showCity = strCity.substring(0, 3) + "...";
        } else {
            showCity = strCity;
        }

        btnCurrentCity.setText(showCity);
    }

    /**
     * Makes the next init() fetch the district from getDistrictID again instead of keeping retID.
     */
    public static void setFirstLocation() {
        firstLocation = true;
        System.out.println("setFirstLocation");
    }

    /**
     * The keys match those onCreate reads back from a saved Bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("id", retID);
        outState.putString("keyWord", keyWord);
        outState.putInt("mode", mode);
        outState.putInt("poiType", mPoiType);
        outState.putInt("poiIndex", mPoiIndex);

    }

    /**
     * Template values for one history row, read by CreateCityItem; uuid is the row's index from
     * the building loop, and each constructor sets only one of textContent and spannableText.
     */
    class CityItem {
        public CityItem(int id, String name) {
            uuid = id;
            textContent = name;
        }

        public CityItem(int id, SpannableStringBuilder name) {
            uuid = id;
            spannableText = name;
        }

        int                      uuid;
        String                   textContent;
        SpannableStringBuilder   spannableText;
        /**
         * Layout with 2 elements: index 0 (imv) is the image element and index 1 (text) is the
         * text element.
         */
        int                      layoutId     = R.layout.search_item;
        int                      elementCount = 2;
        int                      imv          = 0;
        int                      imvId        = R.id.imv_item;
        int                      imvAction    = 1;
        int                      imvType      = 1;
        int                      imvTypeCode;
        int                      text         = 1;
        int                      textId       = R.id.txv_item;
        int                      textAction   = 1;
        int                      textType     = 2;

    }

    @Override
    public void finish() {
        // Every way of closing this screen resets MainActivity.mSearchIndex to -1.
        MainActivity.mSearchIndex = -1;
        Log.e("SearchMain", "finish");
        super.finish();
    }

    public void printout(String str) {
        Toast.makeText(this, str, Toast.LENGTH_LONG).show();
    }

    public static native int IsInNoMapDataZone(long unDistrictID);

    public static native void setIsFromSearch(int isFromSearch);

    /**
     * Returns 1 after onStop and 0 after onResume.
     */
    public static int getIsStop() {
        return iSearchStop;
    }

    public native int initFieldAndMethod();

}
