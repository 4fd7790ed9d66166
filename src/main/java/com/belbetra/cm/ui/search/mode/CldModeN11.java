/*
 * Builds the nearby-search page and sends the chosen category to a nearby POI search. The page is
 * a list: row 0 is a grid of hot categories, row 1 is an activity banner when activities exist for
 * the near page, and each remaining row is one category with its grid of child types. Tapping any
 * of these stores the name in searchKey and calls searchNear around mCurrentPoint. The result
 * arrives in onGetPoiSearchResult, which opens B4 for a single POI, B1 for several, or shows a
 * toast for none. onInit loads data, then views, then reads the point, and MyHandler applies the
 * highlighted prompt text and drives a 3000 ms auto-scroll loop for the pager.
 */
package com.belbetra.cm.ui.search.mode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFDynamicDrawable;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.kfriends.CldKfriendsReportApi;
import com.belbetra.cm.ui.popularize.util.CldActivityApi;
import com.belbetra.cm.ui.popularize.util.CldPopularizeUtil;
import com.belbetra.cm.ui.route.util.CldSearchBusLineUtil;
import com.belbetra.cm.ui.search.util.CldPoiNearSearch;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.ui.view.CldSearchGridView;
import com.belbetra.cm.ui.view.CustomTextView;
import com.belbetra.cm.ui.view.FlyBanner;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.app.api.CldOnPoiSearchResultListener;
import com.belbetra.mapapi.search.app.api.CldPoiNearSearchOption;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.mapapi.search.geocode.CldGeoCoder;
import com.belbetra.net.CldHttpClient;
import com.belbetra.ols.module.logo.CldBllKLogo;
import com.belbetra.ols.module.logo.CldKLogoAPI;
import com.belbetra.ols.module.search.parse.ProtCommon;
import com.belbetra.ols.module.search.parse.ProtSearch;

import hmi.packages.HPDefine;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CldModeN11 extends BaseHFModeFragment implements View.OnClickListener,CldOnPoiSearchResultListener{
    /**滑动广告位*/
    DecoratorViewPager viewPager;
    /**
     * Holds one dot view per activity; the selected dot is the current pager index modulo the
     * activity count.
     */
    LinearLayout ll_dot;
    /**
     * Reassigned every time the adapter builds the banner row.
     */
    private FlyBanner bannerTop;
    /**
     * Message codes for myHandler; it has cases for codes 0, 1 and 2, and any other code falls
     * through to its default branch.
     */
    private static final int MSG_AUTO_SCROOL = 0;
    private static final int MSG_SHOW_SEARCHTEXT = 1;
    private static final int MSG_UPDATE_LISTVIEW = 2;
    private static final int MSG_UPDATE_TITLE = 3;
    private static final int MSG_UPDATE_TITLE1 = 4;
    private static final int MSG_UPDATE_TITLE2 = 5;
    private View mView;
    /**
     * Category names, one list row each; null until initData runs, and while null the list adapter
     * reports zero rows.
     */
    private List<String> shortTypes = null;
    /**
     * Names shown in the hot-category grid of row 0; the grid reads this list live on every bind.
     */
    private List<String> hotTypes = new  ArrayList<String>();
    private LayoutInflater mInflater;
    private ListView mListView;
    private TypeListViewAdapter mListViewAdapter;
    private N11PageAdapter mPageAdapter;
    private MyViewPagerChangeListener mViewPagerChangeListener; 
    /**
     * Static, so it is shared by all instances, and the handler writes the prompt into whichever
     * view the latest initLayers assigned.
     */
    private static CustomTextView mTvSearch;
    /**
     * Index-aligned with shortTypes: entry i holds the child types of category i.
     */
    private List<List<String>> mChildTypeList = new ArrayList<List<String>>();
    private ImageView mImg_back;
    private ImageView mImg_Speak;
    /**
     * True when activities exist for the near page; it adds the banner row at position 1 and
     * shifts category rows from offset 1 to offset 2.
     */
    private boolean mIsAction = false;
    /**
     * Set to true once a non-empty name other than the my-location label is seen, and never
     * cleared here; it is forwarded to B1.
     */
    private boolean nearby = false;
    /**
     * Centre of every search, taken from the intent or from the map centre.
     */
    private HPDefine.HPWPoint mCurrentPoint = new HPDefine.HPWPoint();
    private String poiName = "";
    /**
     * Last keyword sent by searchNear, forwarded to B1 when several results come back.
     */
    private String searchKey = "";
    /**
     * -1 means the intent gave no zoom level, which selects the "search near" prompt wording
     * instead of the "explore" wording.
     */
    private int mZoomLevel = -1;
    private List<String> mUrlImg = new ArrayList<String>();
    private CldGeoCoder cldGeoCoder = CldGeoCoder.newInstance();
    /**
     * Created with a weak reference to this fragment, so a pending delayed scroll message does not
     * keep it reachable through that reference.
     */
    private MyHandler myHandler = new MyHandler(this);
    /**
     * Activities for the near page, in the same order as mUrlImg, so a banner position indexes
     * both lists; addViewPagerToLay replaces it with a fresh copy.
     */
    List<CldBllKLogo.CldWebActivity> mList = null;
    /**
     * Stays -1 until a page is selected or auto-scrolled; getIndex returns it once it is zero or
     * more.
     */
    int mCurPage = -1;
    /**
     * Mode初始化回调
     * 对Layer资源进行初始化、本地数据的加载操作
     * @return 初始化结果
     */
    @Override
    protected boolean onInit() {
        // The near-search singleton holds one result listener, so it is pointed here on init and
        // again in onReEnter.
        CldPoiNearSearch.getInstance().setPoiSearchListner(this);
        mInflater = getActivity().getLayoutInflater();
        // initData must come first because the list adapter created in initLayers reads shortTypes
        // and mIsAction.
        initData();
        initLayers();  
        initControls();
        // Runs after initLayers because disPlaySearchPromty returns early while mTvSearch is still
        // null.
        getCurrentDistrict();
        return super.onInit();
    }

    /**
     * Reads the name, zoom level and coordinates from the intent, then formats the prompt. A zero
     * in either coordinate replaces both with the map centre, so poiX=0 and poiY=12345 still ends
     * up at the centre point.
     */
    private void getCurrentDistrict() {
        //读取poi点，未传入时取地图中心点
        Intent intent = getIntent();
        poiName = intent.getStringExtra("poiName");
        mZoomLevel = intent.getIntExtra("zoomlevel",-1);
        int x = intent.getIntExtra("poiX", 0);
        int y = intent.getIntExtra("poiY", 0);
        CldLog.p("N11  poiName ="+poiName+"--poiX="+x+"---poiY="+y);
        if(x == 0 || y == 0){
            HPDefine.HPWPoint point = CldModeUtils.getCenter(0);
            x = (int) point.x;
            y = (int) point.y;
        }
        mCurrentPoint.x = x;
        mCurrentPoint.y = y;
        disPlaySearchPromty();
    }
 
    /**
     * Picks one of four prompts. With a name and a zoom level it shows the explore text, which
     * gets a nearby suffix at zoom 6 or below. With a name and no zoom it shows the "search near
     * the name" text. Without a name it shows one of two fixed texts. The name variants go through
     * the handler so the name part can be highlighted.
     */
    private void disPlaySearchPromty(){
        if(mTvSearch == null){
            return ;
        }
        CldLog.d("ModeN11", "disPlaySearchPromty");
        CldLog.d("ModeN11", poiName);
        if(!TextUtils.isEmpty(poiName)){
            // The my-location label keeps nearby false, so B1 is not told the search is around a
            // named place.
            if (!poiName.equals("我的位置")) {
                nearby = true;
            }
            if(mZoomLevel > -1){
                CldLog.d("ModeN11", "mZoomLevel > -1");
                String searchPromty = "";
                if(mZoomLevel > 6){
                    searchPromty =   "探索 "+poiName ;
                }else{
                    searchPromty =  "探索 "+poiName +" 周边";
                }
                // getWidth returns the laid-out width, which stays 0 until the first layout pass
                // whatever measure produced.
                int w = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);  
                int h = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);  
                mTvSearch.measure(w, h);  
                int viewWidth= mTvSearch.getWidth();
                CldLog.d("ModeN11", "width"+viewWidth);
                if (viewWidth == 0) {
                    // Not laid out yet, so the prompt is formatted again after the first layout pass.
                    mTvSearch.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View v, int left, int top,
                                int right, int bottom, int oldLeft, int oldTop,
                                int oldRight, int oldBottom) {
                            v.removeOnLayoutChangeListener(this);
                            disPlaySearchPromty();
                        }
                    });
                    return;
                }
                // The count of trailing characters the handler strips: 0 when there is no suffix,
                // and 3 for the space plus two characters of the nearby suffix. For zoom 8 the
                // value is 0; for zoom 3 it is 3.
                int setpNum = mZoomLevel > 6?0:3;
                // The width passed to the formatter is 35 dip smaller than the view, and arg1
                // carries setpNum so the handler knows which wording was used.
                String spanString = CldModeUtils.formatString(mTvSearch, viewWidth-CldModeUtils.dip2px(35.0F), searchPromty, setpNum);
                Message msg = new Message();
                msg.what = MSG_SHOW_SEARCHTEXT;
                msg.obj = spanString;
                msg.arg1 = setpNum;
                myHandler.sendMessage(msg);
            }else{
                //	布局完成后按控件宽度格式化提示文字
                final String searchPromty = "在"+poiName+"附近搜索";
                int w = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);  
                int h = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);  
                mTvSearch.measure(w, h);  
                
                // The listener removes itself after its first call, so later layout passes do not
                // post the prompt again.
                View.OnLayoutChangeListener mListener = new View.OnLayoutChangeListener() {
                    
                    @Override
                    public void onLayoutChange(View v, int left, int top,
                            int right, int bottom, int oldLeft, int oldTop,
                            int oldRight, int oldBottom) {
                        int viewWidth= v.getWidth();
                        String spanString = CldModeUtils.formatString(mTvSearch, viewWidth, searchPromty, 4);
                        Message msg = new Message();
                        msg.what = MSG_SHOW_SEARCHTEXT;
                        msg.obj = spanString;
                        msg.arg1 = -1;
                        myHandler.sendMessage(msg);
                        mTvSearch.removeOnLayoutChangeListener(this);  
                    }
                };
                mTvSearch.addOnLayoutChangeListener(mListener);
            }
        }else{
            // With no name, the text is set directly and nothing is highlighted.
            if(mZoomLevel > -1){
                mTvSearch.setText("探索周边");
            }else{
                mTvSearch.setText("在附近搜索");
            }
        }
    }
  
    /**
     * Fetches the child list for each category index i, so mChildTypeList keeps the same order and
     * size as shortTypes. When activities exist, their icon URLs are collected in mList order so
     * the banner's click position maps to the matching activity.
     */
    private void initData(){
        shortTypes = CldPoiSearchUtil.getNearHotType(4);
        hotTypes = CldPoiSearchUtil.getNearHotType(1);
        for(int i=0;i<shortTypes.size();i++){
            List<String> childType = CldPoiSearchUtil.getNearHot2Level(i);
            mChildTypeList.add(childType);
        }
        mIsAction = CldActivityApi.getInstance().hasAllActivitys(CldKLogoAPI.CldActivityPage.NEAR_PAGE);
        if(mIsAction){
            mList = new ArrayList<CldBllKLogo.CldWebActivity>() ;
            mList.addAll(CldActivityApi.getInstance().getAllActivitys(CldKLogoAPI.CldActivityPage.NEAR_PAGE));
            if(mList != null){
                for(int i = 0;i<mList.size();i++){
                    mUrlImg.add(CldActivityApi.getInstance().getIconByPage(mList.get(i), CldKLogoAPI.CldActivityPage.NEAR_PAGE));
                }
            }
        }
    }
    
    @Override
    protected boolean initControls() {
        // Lets the mode receive external messages; code 1002 updates poiName and redraws the
        // prompt.
        setOnMessageListener(new HMIOnMessageListener());
        return false;
    }

    @Override
    protected boolean initLayers() {
        // The page is inflated directly into the named layer, so mView is that layer with the
        // layout attached.
        HFLayerWidget layerWidget = getLayer("Mode_Layer");
        mView   = 	mInflater.inflate(R.layout.n11_nearsearch_main, layerWidget);
        mListView = (ListView)mView.findViewById(R.id.list_type);
        mListViewAdapter = new TypeListViewAdapter();
        mListView.setAdapter(mListViewAdapter);
        
        mTvSearch = (CustomTextView) mView.findViewById(R.id.tv_search);
        mImg_back = (ImageView) mView.findViewById(R.id.img_back);
        mImg_Speak = (ImageView) mView.findViewById(R.id.img_speak);
        mTvSearch.setOnClickListener(this);
        mImg_back.setOnClickListener(this);
        mImg_Speak.setOnClickListener(this);
        
        return true;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.img_back:
            HFModesManager.returnMode();
            break;
        case R.id.img_speak:
            CldNvStatistics.onEvent("eAllSpeech_Event", "eAllSpeech_N1Value");
            CldPoiSearchUtil.getVoiceDialogSearchResult(getContext(),
                    (int) mCurrentPoint.x, (int) mCurrentPoint.y, "N11",
                    1, poiName);        
            break;
        case R.id.tv_search:
            Intent intent=new Intent();
            intent.setClass(getContext(),
                    CldNaviCtx.getClass("S1"));
            // searchType 1 is the same value this mode passes to its result modes below.
            intent.putExtra("searchType", 1);
            intent.putExtra("poiName", poiName);
            intent.putExtra("poiX", (int) mCurrentPoint.x);
            intent.putExtra("poiY", (int) mCurrentPoint.y);
            HFModesManager.createMode(intent, 0,
                    "S1");
            CldNvStatistics.onEvent("eSearch_Enter_Event", "eSearchEnter_NearBy");
            break;
        default:
            break;
        }
    }

    @Override
    protected String getModeName() {
        return "N11.lay";
    }

    @Override
    public void onGetPoiSearchResult(final int errorCode, CldSearchResult result) {
        CldProgress.cancelProgress();
        if(getActivity() == null){
            return;
        }
        final List list = result.pois;
        getActivity().runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                if (errorCode != 0) {
                    CldModeUtils.dealErrorMsg(errorCode);
                    return;
                }
                // The report is sent on every successful reply, before the result count is
                // checked.
                CldKfriendsReportApi.getInstance().reportTask(2015);
                if (list != null && list.size() > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("searchType", 1);
                    if (list.size() == 1) {
                        intent.setClass(getContext(),
                                CldModeB4.class);
                    } else if (list.size() > 1) {
                        intent.putExtra("nearby", nearby);
                        intent.putExtra("searchNearKey", searchKey);
                        intent.putExtra("x", mCurrentPoint.x);
                        intent.putExtra("y", mCurrentPoint.y);
                        CldLog.i("-searchKey-"+searchKey);
                        intent.setClass(getContext(), CldModeB1.class);
                    }
                    // The incoming intent's b4 flag picks the plain createMode call instead of the
                    // one given B1.
                    if (getIntent().getBooleanExtra("b4", false)) {
                        HFModesManager.createMode(intent);
                    } else {
                        HFModesManager.createMode(intent, 0,
                                "B1");
                    }
                }else{
                    Toast toast = Toast.makeText(getContext(), "没有搜索到结果", Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });
        
    }
    
    /**
     * Sets up the activity pager from a fresh copy of the near-page activities and fixes its
     * height at the scaled value 230. It starts at getIndex, resets the auto-scroll timer on
     * touch, starts the 3000 ms loop through dealMsg, then adds the dots. The adapter constructor
     * also creates mViewPagerChangeListener, so it must run before setOnPageChangeListener.
     */
    private void addViewPagerToLay(View view){
        viewPager = (DecoratorViewPager) view.findViewById(R.id.n11_viewpager);  
        ll_dot = (LinearLayout) view.findViewById(R.id.ll_dot);
        mList = new ArrayList<CldBllKLogo.CldWebActivity>() ;
        mList.addAll(CldActivityApi.getInstance().getAllActivitys(CldKLogoAPI.CldActivityPage.NEAR_PAGE));
        mPageAdapter = new N11PageAdapter(mList);
        viewPager.setAdapter(mPageAdapter);  
        ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CldModeUtils.getScaleY(230));
        } else {  
            layoutParams.width=ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = CldModeUtils.getScaleY(230);
        }
        viewPager.setLayoutParams(layoutParams);
        // 默认的“页卡”
        viewPager.setCurrentItem(getIndex());  
        viewPager.setNestedpParent(mListView);
        viewPager.setOnPageChangeListener(mViewPagerChangeListener);
        // Each touch restarts the 3000 ms delay so auto-scroll waits while the user is swiping;
        // returning false leaves the touch to the pager.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dealMsg();
				return false;
			}
		});
        dealMsg();
        setOvalLayout();
    }
    
    /**
     * Returns the last page reached when there is one, otherwise a start far from page 0. With 4
     * activities it returns 200, and 200 % 4 = 0, so the first activity shows and 200 pages remain
     * to the left.
     */
    private int getIndex(){
    	
    	if(mCurPage >= 0){
    		return mCurPage;
    	}
    	if(mList == null){
    		return 0;
    	}
    	if(mList!= null && mList.size()>0){
    		//起始位置设在中间，便于向左无限滑动
    		return 50*mList.size();
    	}else{
    		return 0;
    	}
    	
    }
	 
	/**
	 * 设置圆点
	 */
	public void setOvalLayout() {
		if(ll_dot == null){
			return;
		}
		List<CldBllKLogo.CldWebActivity> mList = CldActivityApi.getInstance().getAllActivitys(CldKLogoAPI.CldActivityPage.NEAR_PAGE);
		if(mList == null || mList.size() <= 1){
			return;
		}
		for (int i = 0; i < mList.size(); i++) {
		    ll_dot.addView(LayoutInflater.from(getContext()).inflate(R.layout.dot, null));
		    CldNvStatistics.onEventActivity("eActivity_Browse", mList.get(i));
		}
		// 选中当前页对应的圆点
		ll_dot.getChildAt(getIndex() % mList.size()).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.dot_selected);
	}
	/**
	 * Advances one page and records it in mCurPage, so getIndex keeps returning the live position.
	 */
	private void startAutoScrool(){
		int currentitem = viewPager.getCurrentItem();
		viewPager.setCurrentItem(currentitem + 1);
		mCurPage = currentitem + 1;
	}
	/**
	 * Removing first keeps at most one pending scroll message, and each call restarts the 3000 ms
	 * countdown.
	 */
	private void dealMsg(){
		myHandler.removeMessages(MSG_AUTO_SCROOL);
		myHandler.sendEmptyMessageDelayed(MSG_AUTO_SCROOL, 3000);
	}
    
    
	/**
	 * Keeps the dots and mCurPage in step with the pager, and restarts the auto-scroll delay on
	 * every scroll step.
	 */
	class MyViewPagerChangeListener implements ViewPager.OnPageChangeListener{
		 /**
         * This method will be invoked when the current page is scrolled,
         * either as part of a programmatically initiated smooth scroll or a user initiated touch scroll.
         * @param position   position index first page the left of the screen shows the page
         * @param positionOffset   scroll to next page, the mobile in the screen ratio of the percentage, this page has been rolling proportion,
                         second receiving page going to off, this page is leaving the proportion, the sum of the two is 1
         * @param positionOffsetPixels   the count of pixels this page actually moves in this scroll
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            CldLog.d("N11","onPageScrolled"+position);
            dealMsg();
        }

        /**
         * This method will be invoked when a new page becomes selected. Animation is not necessarily complete.
         * @param position  new select page Id
         */
        @Override
        public void onPageSelected(int position) {
            CldLog.d("N11","onPageSelected"+position);
            // getIndex still returns the previous page here because mCurPage is updated only
            // afterwards. That order lets the old dot be cleared: with mCurPage 200, 4 activities
            // and position 201, dot 0 becomes normal and dot 1 becomes selected.
            if(ll_dot != null && ll_dot.getChildAt(getIndex() % mList.size()) != null && ll_dot.getChildAt(position % mList.size()) != null){
                CldLog.d("N11","onPageSelected");
                ll_dot.getChildAt(getIndex()%mList.size()).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.dot_normal);
                ll_dot.getChildAt(position%mList.size()).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.dot_selected);
            }

            mCurPage = position;
        }

        /**
         * Called when the scroll state changes. Useful for discovering when the user begins dragging,
         * when the pager is automatically settling to the current page, or when it is fully stopped/idle. \
         * @param state
         *        <ul>
         *          <li>{@link ViewPager#SCROLL_STATE_IDLE}  View pager is nothing</li>
         *          <li>{@link ViewPager#SCROLL_STATE_DRAGGING}  View pager in the process of being dragged</li>
         *          <li>{@link ViewPager#SCROLL_STATE_SETTLING}  </li>
         *        </ul>
         */
        @Override
        public void onPageScrollStateChanged(int state) {
            CldLog.d("N11","onPageScrollStateChanged"+state);
        }
    }
    
    /**
     * Serves one image view per page, mapping a page position to an activity with modulo when
     * there is more than one.
     */
    class N11PageAdapter extends PagerAdapter{

        List<CldBllKLogo.CldWebActivity> mList;
        public N11PageAdapter(List<CldBllKLogo.CldWebActivity> list) {
            mViewPagerChangeListener = new MyViewPagerChangeListener();
            this.mList = list;
        }

        @Override
        public int getCount() {
            if(mList == null || mList.size() == 0){
                return 0;
            }else{
                if(mList.size() == 1){
                    return 1;
                }
                return Integer.MAX_VALUE;
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the image view itself, so it also serves as the key the pager
            // stores.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
        
        @Override
        public Object instantiateItem(ViewGroup container,int position) {
            CldLog.d("N11", "instantiateItem");
            ImageView imageView = new ImageView(getContext());
            final CldBllKLogo.CldWebActivity mCldWebActivity;
            if(mList.size()>1){
                mCldWebActivity = mList.get(position%mList.size());
            }else{
                mCldWebActivity = mList.get(position);
            }
            if(mCldWebActivity != null){
                CldHttpClient.loadImageView(CldActivityApi.getInstance().getIconByPage(mCldWebActivity, CldKLogoAPI.CldActivityPage.NEAR_PAGE),
                		imageView, getResources().getDrawable(R.drawable.load_img), new HFDynamicDrawable(null, 43680, false, null));
            }
            imageView.setPadding(CldModeUtils.getScaleX(10), 0, CldModeUtils.getScaleX(10), 0);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            container.addView(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    CldPopularizeUtil.enterActivity(mCldWebActivity, 6);
                }
            });
            return imageView;
        }
    }
    
    /**
     * For MSG_AUTO_SCROOL it advances the pager and posts the next message, forming a loop every
     * 3000 ms that only removeMessages stops. For MSG_SHOW_SEARCHTEXT it cuts the prompt down to
     * the name and highlights it in the c_00C670 colour. Zoom wording cuts 3 leading and arg1
     * trailing characters, so "探索 A 周边" gives substring(3, 4) = "A". The arg1 = -1 wording cuts 1
     * leading and 4 trailing characters, so "在A附近搜索" gives substring(1, 2) = "A".
     */
    class MyHandler extends Handler{
        WeakReference<CldModeN11> mActivity;
        public MyHandler(CldModeN11 activity){
            mActivity = new WeakReference<CldModeN11>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case MSG_AUTO_SCROOL:
                CldModeN11 mCldModeN11 = mActivity.get();
                if(mCldModeN11!= null){
                	CldLog.d("N11", "handler");
                    mCldModeN11.startAutoScrool();
                	mCldModeN11.dealMsg();
                }
                break;
            case MSG_SHOW_SEARCHTEXT:
                String text = (String)msg.obj;
                int setpNum;
                int stepIndex;
                if (msg.arg1 > -1) {
                    setpNum = msg.arg1;
                    stepIndex = 3;
                }else{
                    setpNum = 4;
                    stepIndex = 1;
                }
                // A text no longer than the characters to strip is skipped, and the prompt keeps
                // its previous content.
                if(!TextUtils.isEmpty(text) && text.length() > setpNum){
                    text = text.substring(stepIndex, text.length() - setpNum);
                    Spannable spannName = CldModeUtils.formateName(
                            HFModesManager.getContext().getResources().getColor(R.color.c_00C670), text,
                            (String) msg.obj, false);
                    mTvSearch.setText(spannName);
                }
                break;
            case MSG_UPDATE_LISTVIEW:
                mListViewAdapter.notifyDataSetChanged();
                break;
            default:
                break;
            }
        }
    }

    /**
     * Message 1002 carries a new place name in obj, and the prompt is rebuilt from it with the
     * current zoom level.
     */
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

        @Override
        public void OnHandleMessage(Context context, Message msg) {

            if (msg.what == 1002) {
               poiName = (String) msg.obj;
               disPlaySearchPromty();
            }
        }

    }
    
    @Override
    protected boolean onReEnter() {
        CldPoiNearSearch.getInstance().setPoiSearchListner(this);
        return super.onReEnter();
    }
    
    /**
     * Shows the progress dialog, then searches around mCurrentPoint with x as longitude and y as
     * latitude. Sorting is default, radius is -1, the page size comes from the search util, and
     * the search is marked as coming from a category. Every caller here passes page 0, and the
     * reply comes back through onGetPoiSearchResult.
     */
    private void searchNear(int pageNum, String key) {
        showProgress(getResources().getString(R.string.loading));
        CldPoiNearSearchOption option = new CldPoiNearSearchOption();
        option.location.longitude = mCurrentPoint.x;
        option.location.latitude = mCurrentPoint.y;
        option.sortType = ProtCommon.SortType.SORT_BY_DEFAULT;
        option.radius = -1;
        option.pageNum = pageNum;
        option.pageCapacity = CldPoiSearchUtil.getPagecapacity();
        option.keyword = key;
        option.searchFrom = ProtSearch.SearchFrom.FROM_CATEGORY;
        CldPoiNearSearch.getInstance().searchNearby(option);
    }
    
    /**
     * Lays out row 0 as the hot grid, row 1 as the banner when mIsAction is set, and the rest as
     * categories. With 5 categories and activities the count is 7, and position 2 maps to category
     * 0.
     */
    private class TypeListViewAdapter extends BaseAdapter{
        private final int HOTTYPE = 0;
        private final int ACTION = 1;
        private final int TYPE = 2;
        
        @Override
        public int getViewTypeCount() {
            return 3;
        }
        
        @Override
        public int getItemViewType(int position) {
            // The constants double as positions: row 0 is always the hot grid, and row 1 is the
            // banner only when mIsAction is set.
            if(position == HOTTYPE){
                return HOTTYPE;
            }else if(position == ACTION && mIsAction){
                return ACTION;
            }else{
                return TYPE;
            }
        }

        @Override
        public int getCount() {
            if(shortTypes != null){
                if(mIsAction){
                    return shortTypes.size()+2;
                }else{
                    return shortTypes.size()+1;
                }
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View retView = null;
            final int type = getItemViewType(position);
            if(type == HOTTYPE){
                // The hot-grid and banner rows are inflated again on every call instead of reusing
                // convertView; only category rows use a holder.
                retView = mInflater.inflate(R.layout.n11_nearsearch_hottype_item, null);
                CldSearchGridView cldGridView =  (CldSearchGridView) retView.findViewById(R.id.gridview_hottype);
                cldGridView.setAdapter(new HotTypeGridViewAdapter());
                cldGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        searchKey = hotTypes.get(position);
                        searchNear(0, searchKey);
                    }
                    
                });
            }else if(type == ACTION){
                retView = mInflater.inflate(R.layout.n11_nearsearch_banner_top, null);
                // The click position indexes mList, which lines up with mUrlImg because initData
                // built both in the same order.
                bannerTop = (FlyBanner) retView.findViewById(R.id.bannerTop);
                bannerTop.setImagesUrl(mUrlImg);
                bannerTop.setNestedpParent(mListView);
                bannerTop.setOnItemClickListener(new FlyBanner.OnItemClickListener() {
                    @Override
                    public void onItemClick(int pos) {
                        CldPopularizeUtil.enterActivity(mList.get(pos), 6);
                    }
                });
            }else{
                final TypeHolder holder;
                if (convertView == null) {
                    convertView = mInflater.inflate(
                            R.layout.n11_nearsearch_type_item, null);
                    holder = new TypeHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (TypeHolder) convertView.getTag();
                }
                // Removes the hot row and, when present, the banner row, turning the list position
                // into a shortTypes index.
                int newPosition;
                if(mIsAction){
                    newPosition = position-2;
                }else{
                    newPosition = position-1;
                }
                // layoutback is visible only on the first category row.
                if(newPosition == 0){
                    holder.layoutback.setVisibility(View.VISIBLE);
                }else{
                    holder.layoutback.setVisibility(View.GONE);
                }
                final String parentType = shortTypes.get(newPosition);
                final List<String> childType = mChildTypeList.get(newPosition);
                holder.tv_typetile.setText(parentType);
                int color = getColorByName(parentType);
                holder.type_line.setBackgroundColor(color);
                holder.tv_typetile.setTextColor(color);
                // A new grid adapter is built on every bind because a recycled row may now show a
                // different category.
                TypeGridViewAdapter adapter = new TypeGridViewAdapter(childType);
                holder.gridview_hottype.setAdapter(adapter);
                holder.gridview_hottype.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent,
                            View view, int position, long id) {
                        searchKey = childType.get(position);
                        searchNear(0, searchKey);
                    }
                    
                });
                // Tapping the category header searches the parent name itself instead of one of
                // its children.
                holder.mLayoutType.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        searchKey = parentType;
                        searchNear(0, searchKey);
                    }
                });
                retView = convertView;
            }
            return retView;
        }
        
        /**
         * Caches the row's views; the grid is cast to CldSearchGridView when found but stored as a
         * GridView.
         */
        class TypeHolder {
            public LinearLayout mLayoutType;
            public View type_line;
            public CustomTextView tv_typetile;
            public GridView gridview_hottype;
            public View layoutback;

            public TypeHolder(View row) {
                mLayoutType = (LinearLayout) row.findViewById(R.id.layout_neartype);
                type_line =  row.findViewById(R.id.type_line);
                tv_typetile =  (CustomTextView) row
                        .findViewById(R.id.tv_typetile);
                gridview_hottype = (CldSearchGridView) row
                        .findViewById(R.id.gridview_hottype);
                layoutback = row.findViewById(R.id.layoutback);
            }
        }
    }
    
   /**
    * Copies the child list at construction, so later changes to the source list do not reach a
    * grid already bound.
    */
   class TypeGridViewAdapter extends BaseAdapter{
       private List<String> listType = new ArrayList<String>();

       public TypeGridViewAdapter(List<String> childType){
           listType.addAll(childType);
       }
       
       @Override
       public int getCount() {
           return listType.size();
       }

       @Override
       public Object getItem(int position) {
           return null;
       }

       @Override
       public long getItemId(int position) {
           return 0;
       }

       @Override
       public View getView(int position, View convertView, ViewGroup parent) {
           final TypeItemHolder holder;
           if (convertView == null) {
               convertView = mInflater.inflate(
                       R.layout.n11_nearsearch_type_gridview_item, null);
               holder = new TypeItemHolder(convertView);
               convertView.setTag(holder);
           } else {
               holder = (TypeItemHolder) convertView.getTag();
           }
           String type = listType.get(position);
           holder.tv.setText(type);
           return convertView;
       }
       
       class TypeItemHolder {
           public CustomTextView tv;

           public TypeItemHolder(View row) {
               tv = (CustomTextView) row.findViewById(R.id.tv_type);
           }
       }
   }
    
    /**
     * Shows hotTypes with an icon chosen by exact name match against ten names; for any other name
     * this method sets no image.
     */
    class HotTypeGridViewAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return hotTypes.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final HotTypeItemHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.n11_nearsearch_hottype_gridview_item, null);
                holder = new HotTypeItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (HotTypeItemHolder) convertView.getTag();
            }
            String type = hotTypes.get(position);
            holder.tv.setText(type);
            if(type.equals("停车场")){
                holder.img.setImageResource(R.drawable.near_park_icon);
            }else if(type.equals("加油站")){
                holder.img.setImageResource(R.drawable.near_petrolstation_icon);
            }else if(type.equals("美食")){
                holder.img.setImageResource(R.drawable.near_cate_icon);
            }else if(type.equals("ATM")){
                holder.img.setImageResource(R.drawable.near_atm_icon);
            }else if(type.equals("景点")){
                holder.img.setImageResource(R.drawable.near_attractions_icon);
            }else if(type.equals("酒店")){
                holder.img.setImageResource(R.drawable.near_hotle_icon);
            }else if(type.equals("商场超市")){
                holder.img.setImageResource(R.drawable.near_market_icon);
            }else if(type.equals("汽车维修")){
                holder.img.setImageResource(R.drawable.near_maintain_icon);
            }else if(type.equals("充电站")){
                holder.img.setImageResource(R.drawable.near_chargingstation_icon);
            }else if(type.equals("4S店")){
                holder.img.setImageResource(R.drawable.nera_4s_icon);
            }
            return convertView;
        }
        
        class HotTypeItemHolder {
            public ImageView img;
            public CustomTextView tv;

            public HotTypeItemHolder(View row) {
                img = (ImageView) row.findViewById(R.id.img_hottype);
                tv = (CustomTextView) row.findViewById(R.id.tv_hottype);
            }
        }
        
    }
    
    /**
     * Returns the colour stored for the first matching category index; a null list or an unknown
     * name gives #DFDFE0. A name found at index 2 uses getNearHotTypeColor(2), converted to an int
     * colour.
     */
    private int getColorByName(String name){
        int defaultColor = Color.parseColor("#DFDFE0");
        if(shortTypes != null){
            for(int i=0;i<shortTypes.size();i++){
                String type = shortTypes.get(i);
                if(type.equals(name)){
                    long color = CldPoiSearchUtil.getNearHotTypeColor(i);
                    defaultColor = CldSearchBusLineUtil.getInstance()
                            .longToIntColor(color);
                    break;
                }
            }
        }
        return defaultColor;
    }

    /**
     * The cancel callback does nothing; the dialog is closed by cancelProgress in
     * onGetPoiSearchResult.
     */
    private void showProgress(String strHint) {
        CldProgress.showProgress(strHint, new CldProgress.CldProgressListener() {

            @Override
            public void onCancel() {
            }
        });
    }
}
