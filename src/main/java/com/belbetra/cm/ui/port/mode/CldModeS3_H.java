/*
 * Shows a list of points of interest taken from the list shared in CldShareUtil and lets the user
 * pick one. The first entry of that list is the centre for nearby searches. These searches load
 * further pages when the user pulls up the list footer, up to five pages of twenty. A search
 * callback stores its page in mCurResult and posts a message to a main-looper handler. The handler
 * appends the points, decides whether more pages remain and refreshes the footer, list and prompt.
 * A pick is handed to speech handling or shared as a point, depending on an intent flag; the back
 * key and both title buttons return with no pick.
 */
package com.belbetra.cm.ui.port.mode;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.util.CldGuideUtils;
import com.belbetra.cm.ui.search.util.CldPoiNearSearch;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.share.CldShareUtil;
import com.belbetra.cm.util.speach.CldSpeachUtils;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.mapapi.search.app.api.CldOnPoiSearchResultListener;
import com.belbetra.mapapi.search.app.api.CldPoiNearSearchOption;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.ols.module.search.parse.ProtCommon;
import com.belbetra.ols.module.search.parse.ProtSearch;

import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.ArrayList;
import java.util.List;

public class CldModeS3_H extends BaseHFModeFragment {
	private final String TAG = "CldModeS3_H";
	
	/**
	 * Intent extra read in initIntent. A value of 0 titles the screen as a point pick, 1 as a
	 * start point and 2 as an end point. Any other value leaves the layout's own title text.
	 */
	public static final String KEY_SELECT_TYPE = "key_choose_type";

	
	/**
	 * What-code of the message posted by each search callback; it is the only code the handler
	 * acts on.
	 */
	private final int MSG_ID_HANDLER_UPDATELIST = 0xff;
	
	private int mSelectType;
	
	/**
	 * Ids given to the two title buttons in bindControl; HMIOnCtrlClickListener switches on them.
	 */
	private static final int WIDGET_ID_BTN_LEFT	= 1;
	private static final int WIDGET_ID_BTN_RIGHT = 2;
	private static final int WIDGET_ID_BTN_SEARCH = 3;
	private static final int WIDGET_ID_BTN_CHOOSE = 4;

	private HFExpandableListWidget mListWidget;
	
	/**
	 * Latest page returned by the search callback, or null when the request failed. It is written
	 * by the callback and read by the handler, so it only ever holds the page being processed.
	 */
	private CldSearchResult mCurResult;
	
	private HMIOnCtrlClickListener mClickListener = new HMIOnCtrlClickListener();

	/**
	 * Rows shown by the adapter. initIntent replaces this with the shared list object itself, so
	 * pages appended by the handler also grow CldShareUtil.cldShareSearchResult.
	 */
	private List<CldSearchSpec.CldPoiInfo> cldSearchResult = new ArrayList<CldSearchSpec.CldPoiInfo>();
	/**
	 * First shared result; its coordinates centre every nearby search. While it is null,
	 * getMorePoiResult sends nothing.
	 */
	private CldSearchSpec.CldPoiInfo mLocPoiSpec;
	private CldSearchSpec.CldPoiInfo curPoiInfo;
	/**
	 * Last page number requested. It starts at 1 because the shared list stands for the first
	 * page, so the first pull asks for page 2. onRefresh stops raising it at MAX_INDEX, and the
	 * handler lowers it again after a failed request.
	 */
	private int mSearchIndex = 1;
	
	//语音选点用
	public static final String KEY_IS_SPEACH_RESULT = "key_choose_isspeach";
	/**
	 * When true, no further pages are loaded, and a pick or cancel is reported through
	 * CldSpeachUtils instead of being shared.
	 */
	private boolean isSpeachResultChoose = false;
	
	private HFLayerWidget layPrompt;
	
	private HFLabelWidget lblTitle2;
	
	
	//更多结果--begin--
	//是否已经无更多数据
	private boolean isNoMoreResult = false;
	private HFLabelWidget lblPull;
	private HFLabelWidget lblPull_NoMore;
	private HFImageWidget imgPull;
	private RotateAnimation mArrowAnim;
	private RotateAnimation mLoadingAnim;

	private int COUNT_PAGE = 20; // 每页的结果
	/**
	 * Page cap: at COUNT_PAGE rows per page, loading ends after page 5, about 100 rows.
	 */
	private final int MAX_INDEX = 5;
	private int RADIUS_SEACH = 100;
	//更多结果--end--
	
	private int COLOR_BG_LIST = Color.parseColor("#272f37");
	
	/**
	 * The order matters. initIntent must set the list and select type before initControls writes
	 * the title. initDatas needs the list and footer widgets found by initControls.
	 */
	@Override
	protected boolean onInit() {
		CldLog.p(TAG+"---onInit");
		initIntent();
		initControls();
		initDatas();
		return super.onInit();
	}

	@Override
	protected boolean onReEnter() {
		CldLog.p(TAG+"---onReEnter");
		return super.onReEnter();
	}
	
	@Override
	public void onResume() {
		CldLog.p(TAG+"---onResume");
		super.onResume();
	}
	
	@Override
	protected void changeOrientation(int orientation) {
		CldLog.p(TAG+"---changeOrientation");
		super.changeOrientation(orientation);
		//重建
		if (isAdded()) {
			onInit();
			onResume();
		}
	}
	
	
	@Override
	protected String getModeName() {
		return "S3.lay";
	}

	@Override
	protected boolean initLayers() {
		return false;
	}

	/**
	 * Bound to the main looper so that widget updates requested by the search callback run on the
	 * UI thread.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper()) {
		
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
				case MSG_ID_HANDLER_UPDATELIST:
					CldProgress.cancelProgress();
					// A null result or a null points list is handled as a failed request.
					if(mCurResult!=null&&mCurResult.pois!=null){
						cldSearchResult.addAll(mCurResult.pois);
						int curPiosCount = mCurResult.pois.size();
						int allPoisCount = cldSearchResult.size();
						CldLog.p(TAG+"onGetPoiResult---"+curPiosCount+"---allResult:"+cldSearchResult.size());
						// A page shorter than COUNT_PAGE ends loading at once; for example, a page
						// of 12 rows.
						if(curPiosCount<COUNT_PAGE){//没有更多了
							isNoMoreResult = true;
						}else{
							// Worked example: the shared list has 20 rows and page 2 returns 20,
							// so allPoisCount is 40 and 99 < 40 is false, so more remain. After
							// page 5 the count is 100, and 99 < 100 ends loading.
							if(COUNT_PAGE*MAX_INDEX-1<allPoisCount){//没有更多了
								isNoMoreResult = true;
							}else{
								isNoMoreResult = false;
							}
						}
						//显示 更多
						CldModeUtils.setWidgetVisible(!isNoMoreResult, lblPull,imgPull);
						CldModeUtils.setWidgetVisible(isNoMoreResult,lblPull_NoMore);
						if(mListWidget!=null){
							mListWidget.setPullUpEnable(!isNoMoreResult);
							mListWidget.notifyDataChanged();
						}
						// The list may have been empty before this page, so the choice between
						// list and prompt is made again.
						switchListLay();
					}else{
						// A failed request: the user is told, and the next pull asks for the page
						// again.
						mSearchIndex--;
						ToastDialog.showToast(getContext(), R.string.common_network_abnormal);
					}
					break;
				default:
					break;
			}
			
		}
	};
	
	/**
	 * 初始化启动参数
	 */
	private void initIntent() {
		// If the shared list is null, cldSearchResult becomes null too and no centre point is set.
		cldSearchResult = CldShareUtil.cldShareSearchResult;
		if (cldSearchResult != null && cldSearchResult.size() > 0) {
			mLocPoiSpec = CldShareUtil.cldShareSearchResult.get(0);
		}
		//关于是否是语音结果
		Intent intent = getIntent();
		// Without an intent both values keep their defaults: not a speech pick, and select type 0.
		if(null != intent) {
			isSpeachResultChoose = intent.getBooleanExtra(KEY_IS_SPEACH_RESULT, false);
			mSelectType = intent.getIntExtra(KEY_SELECT_TYPE, 0);
		}
	}
	
	@Override
	protected boolean initControls() {
		mListWidget = (HFExpandableListWidget) CldModeUtils
				.findWidgetByName(this, "ListLocation");

		bindControl(WIDGET_ID_BTN_LEFT, "btnLeft", mClickListener);
		bindControl(WIDGET_ID_BTN_RIGHT, "btnRight", mClickListener);

		CldModeUtils.setHBGlineBackColor(this, "layBGPopBox2");
		
		lblTitle2 = getLabel("lblTitle2");
		if(mSelectType==0)
			lblTitle2.setText("选点");
		else if(mSelectType==1)
			lblTitle2.setText("起点");
		else if(mSelectType==2)
			lblTitle2.setText("终点");
		
		layPrompt = getLayer("layPrompt");
		
		LinearInterpolator li = new LinearInterpolator();
		// The arrow turns half a turn about its centre in 650 ms and stays turned (fillAfter). It
		// runs when a pull starts and again when the pull is finished.
		mArrowAnim = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mArrowAnim.setInterpolator(li);
		mArrowAnim.setDuration(650);
		mArrowAnim.setFillAfter(true);
		// The loading spinner makes one turn in 650 ms; no repeat count is set here.
		mLoadingAnim = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mLoadingAnim.setInterpolator(li);
		mLoadingAnim.setDuration(650);
		
		return true;
	}

	private void initDatas() {
		if (mListWidget != null) {
			mListWidget.setAdapter(new ListAdapter());
			mListWidget.setOnGroupClickListener(new HMIListGroupClickListener());
			
			//上拉加载更多
			mListWidget.setPullUpEnable(true);
			mListWidget.setPullDownEnable(false);
			mListWidget.setOnFootorPullUpListener(new HMOnPullGestureListener());
			// The footer holds the pull hint label, its arrow image and the label shown once no
			// more results remain.
			View footorView = mListWidget.getFootorView();
	        if (null != footorView) {
	        	HFLayerWidget layFootor = (HFLayerWidget)footorView;
	        	layFootor.setBackgroundColor(COLOR_BG_LIST);
	        	lblPull = (HFLabelWidget)layFootor
	                    .findWidgetByName("lblPull1");
	            imgPull = (HFImageWidget)layFootor
	                    .findWidgetByName("imgPull1");
	            
	            lblPull_NoMore = (HFLabelWidget)layFootor
	                    .findWidgetByName("lblPull2");
	            
				footorView.setVisibility(View.VISIBLE);
				if (null != lblPull_NoMore) {
					lblPull_NoMore.setText("没有更多结果啦");
				}
	        }
			// Speech results are a fixed list, so pulling is switched off and the footer shows the
			// end label from the start.
			if(isSpeachResultChoose) {	//语音结果不加载更多
				CldModeUtils.setWidgetVisible(false, lblPull,imgPull);
				CldModeUtils.setWidgetVisible(true,lblPull_NoMore);
				mListWidget.setPullUpEnable(false);
				isNoMoreResult = true;
			}else{
				CldModeUtils.setWidgetVisible(true, lblPull,imgPull);
				CldModeUtils.setWidgetVisible(false,lblPull_NoMore);
			}
			
			mListWidget.notifyDataChanged();
		}
		// Uses layPrompt, so it must run after initControls.
		switchListLay();
	}

	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
		// 按键事件: 返回键按下
		if (event.eventType == HPWidgetEventType.eWidgetEventType_Key) {
			// Only the key-up of Back is handled. Key-down and other keys return false and are
			// left to other handlers.
			if ((event.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK)
					&& (event.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up)) {
				HFModesManager.returnMode();
				
				if(isSpeachResultChoose) {
					// Reports a null point with false to the speech side, the same as the title
					// buttons do.
					CldSpeachUtils.setSpeachChooseResult(null, false);
				}
				
				return true;
			}
		}
		return false;
	}

	protected class HMIOnCtrlClickListener implements
			HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget widget) {
			switch (widget.getId()) {
				case WIDGET_ID_BTN_LEFT:
				case WIDGET_ID_BTN_RIGHT:
					// Both title buttons act as cancel.
					HFModesManager.returnMode();
					if(isSpeachResultChoose) {
						CldSpeachUtils.setSpeachChooseResult(null, false);
					}
					break;
				default:
					break;
			}
		}
	}

	// 开始模式数据的处理
	private class ListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

		public ListAdapter() {
			CldLog.p(TAG+"---getGroupCount"+(cldSearchResult == null ? 0 : cldSearchResult.size()));
		}

		@Override
		public int getGroupCount() {
			
			
			// A null list is shown as empty.
			return cldSearchResult == null ? 0 : cldSearchResult.size();
		}

		@Override
		public View getGroupData(int groupPosition, View convertView) {
			CldLog.i(TAG, "groupIndex=" + groupPosition);
			View view = convertView;
			HFLayerWidget lay = (HFLayerWidget) view;
			if (null != lay) {
				lay.setVisible(true);
				lay.setBackgroundColor(COLOR_BG_LIST);
				HFLabelWidget lblName = (HFLabelWidget) lay
						.findWidgetByName("lblName");
				HFLabelWidget lblArea = (HFLabelWidget) lay
						.findWidgetByName("lblArea");
				HFLabelWidget lblPrompt = (HFLabelWidget) lay
						.findWidgetByName("lblPrompt");
				HFLabelWidget lblDistense = (HFLabelWidget) lay
						.findWidgetByName("lblDistense");
				HFLabelWidget lblDirection = (HFLabelWidget) lay
						.findWidgetByName("lblDirection");
				HFImageWidget imgLocation = (HFImageWidget) lay
						.findWidgetByName("imgLocation1");

				// The view for a position outside the list is returned as it came in.
				if (-1 < groupPosition
						&& groupPosition < cldSearchResult.size()) {
					CldModeUtils.setWidgetVisible(false, lblPrompt,
							lblDirection);
					CldModeUtils.setWidgetVisible(true, lblName, lblArea,
							imgLocation, lblDistense);
					CldSearchSpec.CldPoiInfo cldPOI = cldSearchResult
							.get(groupPosition);
					// Rows are numbered from 1; for example, position 0 with name "A" shows "1.A".
					lblName.setText("" + (groupPosition + 1) + "."
							+ cldPOI.name);
					lblArea.setText(cldPOI.address);
					int meterDis = (int) getDistance(cldPOI);
					String disStr = CldSearchUtils.getStrByMeterDis(meterDis, true);
					lblDistense.setText(disStr);
					// The distance is hidden at 0 or below. 0 is also what getDistance gives when
					// sysEnv or the point is missing.
					CldModeUtils.setWidgetVisible(meterDis > 0, lblDistense);
					
					CldLog.p("GroupData---"+cldPOI.name+"--"+disStr);
				}
			}
			return view;
		}

		@Override
		public int getChildCount(int groupPosition) {
			return 0;
		}

		@Override
		public View getChildData(int groupPosition, int childPosition, View convertView) {
			return null;
		}
	}
	
	/**
	 * Turns the direction between two points, from sysEnv's math API, into descriptive text. It
	 * returns an empty string when sysEnv is null.
	 */
	private String getDirection(HPDefine.HPWPoint locPoint,
			HPDefine.HPWPoint startPoint) {
		if (null != sysEnv) {
			return CldGuideUtils.getDirectionDescText(sysEnv.getMathAPI().getDirection(locPoint, startPoint,
					(short) -1));
		}
		return "";
	}

	/**
	 * 获取到我的位置的距离，单位：m
	 * 
	 * @param cldPOI
	 * @return
	 */
	private float getDistance(CldSearchSpec.CldPoiInfo cldPOI) {
		if(sysEnv == null  || cldPOI == null) return 0;
		// The current location's coordinates are cast to int before the distance in metres is
		// measured.
		HPRoutePlanAPI.HPRPPosition locPos = CldModeUtils.getLocPosition();
		
		return (float) sysEnv.getMathAPI().getLengthByMeter(
				(int) locPos.getPoint().x, (int) locPos.getPoint().y, cldPOI.getX(), cldPOI.getY());
	}
	
	private class HMIListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {

		@Override
		public void OnClick(HFBaseWidget widget, HFLayerWidget layer,
				int groupPosition) {
			// An out-of-range position leaves curPoiInfo as it was, so the earlier pick, if any,
			// is used.
			if (cldSearchResult.size() > groupPosition&&groupPosition>=0) {
				curPoiInfo = cldSearchResult.get(groupPosition);
			}
			if (curPoiInfo != null) {
				// In both branches the mode is returned before the point is handed on.
				if(isSpeachResultChoose) {
					HFModesManager.returnMode();
					CldSpeachUtils.setSpeachChooseResult(curPoiInfo , true);
				} else {
					HFModesManager.returnMode();
					CldShareUtil.createPoiShare(curPoiInfo.name, curPoiInfo.address,
						curPoiInfo.getX(), curPoiInfo.getY());
				}
			}
			
		}
		
	}
	
	/**
	 * Shows the list when it has rows, otherwise the prompt layer.
	 */
	private void switchListLay() {
		boolean listFlg = (cldSearchResult != null && cldSearchResult.size() != 0);
		
		if (mListWidget != null) {
			mListWidget.setVisible(listFlg);
		}
		layPrompt.setVisible(!listFlg);
	}
	
	private class HMOnPullGestureListener implements HFExpandableListWidget.OnPullGestureListener {
	    
		@Override
        public void onFlingStop(View view) {
	    }

        @Override
        public void onTouchScroll(View view, int totalHeight) {
	    }
        
        @Override
        public void onRefresh(View view) {
        	CldLog.i(TAG,"onRefresh");
        	// Pulls that arrive after the fragment has lost its activity are ignored, since the
        	// footer texts need resources.
        	if(getActivity()==null) return;
			if (imgPull != null && lblPull != null && mListWidget!=null) {
				lblPull.setText(getResources().getString(R.string.load_end));
				imgPull.setImageDrawable(null);
				// The footer refresh completes at once. The footer then shows the loading text and
				// spinner until the handler updates it.
				mListWidget.onFooterRefreshComplete();
				lblPull.setText(getResources().getString(R.string.loading));
				imgPull.setImageDrawable(HFModesManager.getDrawable(41760));
		        ((ImageView) imgPull.getObject()).startAnimation(mLoadingAnim);
			}
			CldModeUtils.setWidgetVisible(!isNoMoreResult, lblPull,imgPull);
			CldModeUtils.setWidgetVisible(isNoMoreResult,lblPull_NoMore);
			
			//按钮的连续提交过滤掉
			if(CldShareUtil.isFastDoubleClick()) return;
			
			if(isNoMoreResult) return;
			
			// No page beyond MAX_INDEX is requested.
			if(mSearchIndex<MAX_INDEX) {
				mSearchIndex++;
				CldLog.p("getMoreData---"+mSearchIndex);
				getMorePoiResult(mSearchIndex);
			}
        }

        @Override
        public void onFinish(View view) {
        	CldLog.i(TAG, "onFinish");
			if (isNoMoreResult)
				return;
        	if (imgPull != null && lblPull != null) {
		        ((ImageView) imgPull.getObject()).startAnimation(mArrowAnim);
				lblPull.setText(getResources().getString(R.string.pullup_to_load));
			}
        }

        @Override
        public void onBegin(View view) {
        	CldLog.i(TAG,"onBegin");
			if (isNoMoreResult)
				return;
        	if (imgPull != null && lblPull != null) {
		        ((ImageView) imgPull.getObject()).startAnimation(mArrowAnim);
				lblPull.setText(getResources().getString(R.string.release_to_refresh));
			}
        	
        }
    }
	
	/**
     *  发起周边搜索
     * @param pageNum
     */
    private void getMorePoiResult(int pageNum) {
    	// Without a centre point no search is made, so the handler is never triggered.
    	if(mLocPoiSpec==null) return;
    	CldPoiNearSearchOption poiNearSearchOption = new CldPoiNearSearchOption();
		// The centre's x goes to longitude and y to latitude. The search has an empty keyword and
		// default sort, uses RADIUS_SEACH as its radius and asks for COUNT_PAGE rows per page.
		poiNearSearchOption.location.longitude = mLocPoiSpec.getX();
		poiNearSearchOption.location.latitude = mLocPoiSpec.getY();
		poiNearSearchOption.sortType = ProtCommon.SortType.SORT_BY_DEFAULT;
		poiNearSearchOption.radius = RADIUS_SEACH;
		poiNearSearchOption.pageNum = pageNum;
		poiNearSearchOption.pageCapacity = COUNT_PAGE;
		poiNearSearchOption.keyword = "";
		poiNearSearchOption.searchFrom = ProtSearch.SearchFrom.FROM_INPUT;
		// A new listener is set on the shared search instance before each search.
		CldPoiNearSearch.getInstance().setPoiSearchListner(new CldOnPoiSearchResultListener() {
			
			@Override
			public void onGetPoiSearchResult(int errorCode, CldSearchResult searchResult) {
				// A failed request is stored as no result.
				mCurResult = errorCode == 0 ? searchResult : null;
				// The callback only stores the result and posts the message; all list and widget
				// changes happen in the handler.
				if(mHandler!=null){
					mHandler.sendEmptyMessage(MSG_ID_HANDLER_UPDATELIST);
				}				
			}
		});
		CldPoiNearSearch.getInstance().searchNearby(poiNearSearchOption);
    }

}
