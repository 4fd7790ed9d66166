/*
 * Shows the POI results shared in CldShareUtil.cldShareSearchResult as a pick list, and loads more
 * nearby results when the user pulls up the list footer. onInit reads the shared list and the
 * intent extras, finds and binds the widgets, then attaches the adapter and the listeners. Each
 * pull calls onRefresh, which raises the page index and calls getMorePoiResult. The search
 * callback stores the reply in mCurResult and posts a message. The main-looper handler then
 * appends the POIs, updates the no-more flag and footer, and redraws. Picking a row returns to the
 * previous mode and hands the POI either to the speech result or to a POI share. The back key and
 * both title buttons also return, and they report a null speech choice when in speech mode.
 */
package com.belbetra.cm.ui.search.mode;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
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
import hmi.packages.HPMathAPI;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Mode fragment drawn from the "S3.lay" layout; getModeName ties it to that layout.
 */
public class CldModeS3_H extends BaseHFModeFragment {

	private final String TAG = "CldModeS3_H";
	/**
	 * Message id that the search callback posts and the handler switches on.
	 */
	private final int MSG_ID_HANDLER_UPDATELIST = 0xFF;

	private RotateAnimation mArrowAnim; // 加载更多的滚动动画
	private RotateAnimation mLoadingAnim; // 刷新框转的动画
	private HFExpandableListWidget mListWidget;
	private HMIOnCtrlClickListener mClickListener = new HMIOnCtrlClickListener();

	/**
	 * Replaced in initIntent by the shared list object itself, so pages appended later also grow
	 * CldShareUtil.cldShareSearchResult.
	 */
	private List<CldSearchSpec.CldPoiInfo> cldSearchResult = new ArrayList<>();
	public static final String KEY_IS_SPEACH_RESULT = "key_choose_isspeach";
	public static final String KEY_SELECT_TYPE = "key_choose_type";
	/**
	 * The shared list counts as page 1, so the first pull requests page 2. With MAX_INDEX 5, the
	 * pages requested are 2 to 5.
	 */
	private int mSearchIndex = 1;
	/**
	 * 0, 1 or 2 picks the title text in initControls; any other value keeps the layout's title.
	 */
	private int mSelectType;
	private HFLabelWidget lblTitle2;
	private boolean isSpeachResultChoose = false;
	/**
	 * Drives the footer: when true, the "no more" label shows, the pull labels hide, and pulling
	 * stops requesting.
	 */
	private boolean isNoMoreResult = false;
	/**
	 * Written by the search callback and read once by the handler.
	 */
	private CldSearchResult mCurResult;
	private static final int WIDGET_ID_BTN_LEFT = 1;
	private static final int WIDGET_ID_BTN_RIGHT = 2;
	private static final int WIDGET_ID_BTN_SEARCH = 3;
	private static final int WIDGET_ID_BTN_CHOOSE = 4;

	/**
	 * Page capacity for each nearby search; the handler also uses it to detect the last page.
	 */
	private int COUNT_PAGE = 20;
	private final int MAX_INDEX = 5;
	private int RADIUS_SEACH = 100;
	private HFImageWidget imgPull;
	/**
	 * First entry of the shared list; it is the centre of every nearby search, and when it is null
	 * no further page is requested.
	 */
	private CldSearchSpec.CldPoiInfo mLocPoiSpec;
	private HFLabelWidget lblPull;
	/**
	 * Holds the last in-range row the user tapped.
	 */
	private CldSearchSpec.CldPoiInfo curPoiInfo;
	private HFLabelWidget lblPull_NoMore;
	private HFLayerWidget layPrompt;
	private int COLOR_BG_LIST = Color.parseColor("#272f37");

	@Override
	protected String getModeName() {
		return "S3.lay";
	}

	@Override
	protected boolean onInit() {
		CldLog.p("CldModeS3_H---onInit");
		// initIntent must run first because initControls reads mSelectType for the title, and
		// initDatas needs the list widget that initControls finds.
		initIntent();
		initControls();
		initDatas();
		return super.onInit();
	}

	@Override
	protected boolean onReEnter() {
		CldLog.p("CldModeS3_H---onReEnter");
		return super.onReEnter();
	}

	@Override
	public void onResume() {
		CldLog.p("CldModeS3_H---onResume");
		super.onResume();
	}

	@Override
	protected void changeOrientation(int orientation) {
		CldLog.p("CldModeS3_H---changeOrientation");
		super.changeOrientation(orientation);
        // After a rotation, the widgets are found and bound again only while the fragment is
        // attached. mSearchIndex and isNoMoreResult keep their values across this rebuild.
        if (isAdded()) {
            onInit();
            onResume();
        }
	}

	@Override
	protected boolean initLayers() {
		return false;
	}


	private void initIntent() {
		// Same reference as the static shared list, not a copy.
		cldSearchResult = CldShareUtil.cldShareSearchResult;
		if (cldSearchResult != null && cldSearchResult.size() > 0) {
			mLocPoiSpec = CldShareUtil.cldShareSearchResult.get(0);
		}
		Intent mIntent = getIntent();
		if (mIntent != null) {
			isSpeachResultChoose = mIntent.getBooleanExtra(
					KEY_IS_SPEACH_RESULT, false);

			// A missing extra gives 0, which the title shows as a plain pick.
			mSelectType = mIntent.getIntExtra(KEY_SELECT_TYPE, 0);
		}
	}
	

	@Override
	protected boolean initControls() {
		mListWidget = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this,
				"ListLocation");
		bindControl(WIDGET_ID_BTN_LEFT, "btnLeft", mClickListener);
		bindControl(WIDGET_ID_BTN_RIGHT, "btnRight", mClickListener);
		CldModeUtils.setHBGlineBackColor(this, "layBGPopBox2");
		lblTitle2 = getLabel("lblTitle2");
		if (mSelectType == 0) {
			lblTitle2.setText("选点");
		} else if (mSelectType == 1) {
			lblTitle2.setText("起点");
		} else if (mSelectType == 2) {
			lblTitle2.setText("终点");
		}
		layPrompt = getLayer("layPrompt");
		Interpolator interpolator = new LinearInterpolator();
		// The footer arrow turns half a turn counterclockwise in 650 ms and stays turned
		// (fillAfter). onBegin and onFinish replay it.
		mArrowAnim = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mArrowAnim.setInterpolator(interpolator);
		mArrowAnim.setDuration(650);
		mArrowAnim.setFillAfter(true);

		// The loading spinner makes one 0–359° turn in 650 ms; it sets no repeat and no
		// fill-after.
		mLoadingAnim = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mLoadingAnim.setInterpolator(interpolator);
		mLoadingAnim.setDuration(650);

		return true;
	}

	private void initDatas() {
		if (mListWidget != null) {
			mListWidget.setAdapter(new ListAdapter());
			mListWidget.setOnGroupClickListener(new HMIListGroupClickListener());
			// Only pull-up paging is used; pull-down refresh stays off.
			mListWidget.setPullUpEnable(true);
			mListWidget.setPullDownEnable(false);
			mListWidget.setOnFootorPullUpListener(new HMOnPullGestureListener());
			// The footer is cast to a layer so its pull label, arrow image and no-more label can
			// be looked up by name.
			View mView = mListWidget.getFootorView();
			if (mView != null) {
				HFLayerWidget mLayer = (HFLayerWidget) mView;
				mLayer.setBackgroundColor(COLOR_BG_LIST);
				lblPull = (HFLabelWidget) mLayer.findWidgetByName("lblPull1");
				imgPull = (HFImageWidget) mLayer.findWidgetByName("imgPull1");
				lblPull_NoMore = (HFLabelWidget) mLayer
						.findWidgetByName("lblPull2");
				mView.setVisibility(View.VISIBLE);
				if (lblPull_NoMore != null) {
					lblPull_NoMore.setText("没有更多结果啦");
				}
			}

			// A speech-result list is final: the footer shows "no more" at once, and pulling is
			// disabled.
			if (isSpeachResultChoose) {
				CldModeUtils.setWidgetVisible(false, lblPull, imgPull);
				CldModeUtils.setWidgetVisible(true, lblPull_NoMore);
				mListWidget.setPullUpEnable(false);
				isNoMoreResult = true;
			} else {
				CldModeUtils.setWidgetVisible(true, lblPull, imgPull);
				CldModeUtils.setWidgetVisible(false, lblPull_NoMore);
			}
			mListWidget.notifyDataChanged();
		}
		switchListLay();
	}

	/**
	 * Shows the list when it has entries, and the prompt layer when it is null or empty.
	 */
	private void switchListLay() {
		boolean mHasDate = false;
		if (cldSearchResult != null && cldSearchResult.size() != 0) {
			mHasDate = true;
		} else {
			mHasDate = false;
		}
		if (mListWidget != null) {
			mListWidget.setVisible(mHasDate);
		}
		layPrompt.setVisible(!mHasDate);
	}

	/**
	 * Distance in metres from the current location to the POI, computed by the math API. It
	 * returns 0 when sysEnv or the POI is null.
	 */
	private float getDistance(CldSearchSpec.CldPoiInfo mPoi) {

		float mDistance = 0;

		if (sysEnv != null && mPoi != null) {
			HPRoutePlanAPI.HPRPPosition locPoi = CldModeUtils.getLocPosition();
			HPMathAPI mMath = sysEnv.getMathAPI();
			mDistance = (float) mMath.getLengthByMeter((int) locPoi.getPoint()
					.getX(), (int) locPoi.getPoint().getY(), mPoi.getX(),
					mPoi.getY());
		}
		return mDistance;
	}


    /**
     * Flat list: one group per POI and no children. The row layer passed in is filled and returned
     * as the row view.
     */
    private class ListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

        public ListAdapter() {
            CldLog.p("CldModeS3_H---getGroupCount" + (cldSearchResult == null ? 0 : cldSearchResult.size()));
        }

        @Override
        public int getChildCount(int groupIndex) {
            return 0;
        }

        @Override
        public View getChildData(int groupIndex, int childIndex, View listItem) {
            return null;
        }

        @Override
        public int getGroupCount() {
            return cldSearchResult == null ? 0 : cldSearchResult.size();
        }

        @Override
        public View getGroupData(int groupIndex, View listItem) {
            CldLog.i(TAG, "groupIndex=" + groupIndex);
            HFLayerWidget mLayer = (HFLayerWidget) listItem;
            if (mLayer != null) {
                mLayer.setVisible(true);
                mLayer.setBackgroundColor(COLOR_BG_LIST);
                HFLabelWidget lblName = (HFLabelWidget) mLayer.findWidgetByName("lblName");
                HFLabelWidget lblArea = (HFLabelWidget) mLayer.findWidgetByName("lblArea");
                HFLabelWidget lblPrompt = (HFLabelWidget) mLayer.findWidgetByName("lblPrompt");
                HFLabelWidget lblDistense = (HFLabelWidget) mLayer.findWidgetByName("lblDistense");
                HFLabelWidget lblDirection = (HFLabelWidget) mLayer.findWidgetByName("lblDirection");
                HFImageWidget imgLocation1 = (HFImageWidget) mLayer.findWidgetByName("imgLocation1");
                // Rows outside the list range are returned with their labels left as they were.
                if (-1 < groupIndex && groupIndex < cldSearchResult.size()) {
                    CldModeUtils.setWidgetVisible(false, lblPrompt,
                            lblDirection);
                    CldModeUtils.setWidgetVisible(true, lblName, lblArea,
                            imgLocation1, lblDistense);
                    CldSearchSpec.CldPoiInfo poi = cldSearchResult.get(groupIndex);
                    // Numbered from 1, so index 0 shows as "1.<name>".
                    lblName.setText((groupIndex + 1) + "." + poi.name);
                    lblArea.setText(poi.address);
                    int distance = (int) getDistance(poi);
                    String dis = CldSearchUtils.getStrByMeterDis(distance, true);
                    lblDistense.setText(dis);
                    // A distance of 0 or less, for example when sysEnv is null, hides the distance
                    // label.
                    CldModeUtils.setWidgetVisible((distance > 0), lblDistense);
                    CldLog.p("GroupData---" + poi.name + "--" + dis);
                }
            }
            return listItem;
        }
    }

	private class HMIListGroupClickListener implements
			HFExpandableListWidget.HFOnListGroupClickInterface {

            @Override
            public void OnClick(HFBaseWidget widget, HFLayerWidget layer, int groupIndex) {
                // An out-of-range index leaves curPoiInfo at the previous tap.
                if (cldSearchResult.size() > groupIndex && groupIndex >= 0)
                    curPoiInfo = cldSearchResult.get(groupIndex);
                if (curPoiInfo != null) {
                    // The mode is popped first, then the chosen POI is passed to the speech flow
                    // with a success flag.
                    if (isSpeachResultChoose) {
                        HFModesManager.returnMode();
                        CldSpeachUtils.setSpeachChooseResult(curPoiInfo,
                                true);
                    } else {
                        // Outside speech mode, the name, address and coordinates of the chosen POI
                        // become a POI share.
                        HFModesManager.returnMode();
                        String poiName = curPoiInfo.name;
                        String districtName = curPoiInfo.address;
                        long poiX = curPoiInfo.getX();
                        long poiY = curPoiInfo.getY();
                    CldShareUtil.createPoiShare(poiName, districtName, poiX, poiY);
                    }
                }
            }
		}

	/**
	 * Footer pull gestures: onBegin and onFinish swap the hint text, and onRefresh requests the
	 * next page.
	 */
	private class HMOnPullGestureListener implements HFExpandableListWidget.OnPullGestureListener {

		@Override
		public void onTouchScroll(View view, int top) {

		}
		
		/**
		 * 刷新
		 */
		@Override
		public void onRefresh(View view) {
			CldLog.i(TAG, "onRefresh");
			if (getActivity() == null)
				return;
			// Ends the footer refresh at once, then shows the loading text and starts the spinner
			// until the handler updates the footer.
			if (imgPull != null && lblPull != null && mListWidget != null) {
				lblPull.setText(getResources().getString(R.string.load_end));
				imgPull.setImageDrawable(null);
				mListWidget.onFooterRefreshComplete();
				
				lblPull.setText(getResources().getString(R.string.loading));
				imgPull.setImageDrawable(HFModesManager
						.getDrawable(41760));
				((ImageView) imgPull.getObject())
						.startAnimation(mLoadingAnim);
			}
			CldModeUtils.setWidgetVisible(!isNoMoreResult, lblPull, imgPull);
			CldModeUtils.setWidgetVisible(isNoMoreResult, lblPull_NoMore);
			// The next page is requested only when the pull is not a quick repeat, more results
			// may exist, and the cap is not reached. With mSearchIndex 4, the pull requests page
			// 5; after that, 5 < 5 fails and no further pulls request anything.
			if (!CldShareUtil.isFastDoubleClick() && !isNoMoreResult && mSearchIndex < MAX_INDEX) {
				++mSearchIndex;
				CldLog.p("getMoreData---" + mSearchIndex);
				getMorePoiResult(mSearchIndex);
			}
		}

		/**
		 * 拉动切换状态(上拉刷新--》释放刷新)
		 */
		@Override
		public void onBegin(View view) {
			CldLog.i(TAG, "onBegin");
			// When no more results exist, the footer keeps its "no more" text and the arrow does
			// not turn.
			if (!isNoMoreResult && imgPull != null && lblPull != null) {
				((ImageView) imgPull.getObject()).startAnimation(mArrowAnim);
				lblPull.setText(getResources().getString(R.string.release_to_refresh));
			}
		}

		@Override
		public void onFlingStop(View view) {

		}

		/**
		 * 恢复文字
		 */
		@Override
		public void onFinish(View view) {
			CldLog.i(TAG, "onFinish");
			if (!isNoMoreResult && imgPull != null && lblPull != null) {
				((ImageView) imgPull.getObject()).startAnimation(mArrowAnim);
				lblPull.setText(getResources().getString(R.string.pullup_to_load));
			}
		}    	
    }

	protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget view) {
			// Only the left and right title buttons are bound in initControls; ids 3 and 4 do
			// nothing here.
			switch (view.getId()) {
			// No action for this id.
			case WIDGET_ID_BTN_SEARCH:
				break;
			case WIDGET_ID_BTN_CHOOSE:
				break;
			// Either title button closes this mode; in speech mode, it also reports that nothing
			// was chosen.
			case WIDGET_ID_BTN_LEFT:
			case WIDGET_ID_BTN_RIGHT:
				HFModesManager.returnMode();
				if (isSpeachResultChoose) {
					CldSpeachUtils.setSpeachChooseResult(null, false);
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
		// keyboard event: back key released
		if (event.getEventType() == HPWidgetEventType.eWidgetEventType_Key) {
			// Acts on the release of the back key, so the press itself is not consumed here.
			HPWidgetEvent.HPWidgetKeyArgument mWidgetKeyArgument = event.getKeyEventArgs();
			if (mWidgetKeyArgument.getKeyCode() == KeyEvent.KEYCODE_BACK
					&& event.getEventSubtype() == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
				HFModesManager.returnMode();
				if(isSpeachResultChoose)CldSpeachUtils.setSpeachChooseResult(null, false); 
				return true;
			}
		}
		return false;
	}

	/**
	 * Compass text for the direction from mPoint to pointto, from the math API; returns an empty
	 * string when sysEnv is null.
	 */
	private String getDirection(HPDefine.HPWPoint mPoint,HPDefine.HPWPoint pointto){
		String strDerection = "";
		if (sysEnv == null){
			return strDerection;
		}
		int derection = sysEnv.getMathAPI().getDirection(mPoint, pointto, (short) -1);
		strDerection = CldGuideUtils.getDirectionDescText(derection);
		return strDerection;
	}

	/**
	 * Bound to the main looper, so list and widget changes triggered by the search callback run on
	 * the UI thread.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ID_HANDLER_UPDATELIST:
				CldProgress.cancelProgress();
				// A failed request (no result, or null pois) leaves the list, the footer and the
				// no-more flag unchanged: the user is told, and the next pull asks for the page again.
				if (mCurResult != null && mCurResult.pois != null) {
					cldSearchResult.addAll(mCurResult.pois);
					// mCurSize is the size of this page; allSize is the total after appending.
					int mCurSize = mCurResult.pois.size();
					int allSize = cldSearchResult.size();
					CldLog.p("CldModeS3_HonGetPoiResult---" + mCurSize + "---allResult:" 
					+ cldSearchResult.size());
					
					// A short page ends paging. Otherwise paging ends once the total reaches
					// COUNT_PAGE × MAX_INDEX, which is 100 here. For example, a full page of 20
					// that brings the total to 80 keeps paging, while a page of 13 ends it.
					if (mCurSize < COUNT_PAGE) {
						isNoMoreResult = true;
					} else {
						if (COUNT_PAGE * MAX_INDEX  - 1 < allSize) {
							isNoMoreResult = true;
						} else {
							isNoMoreResult = false;
						}
					}
					CldModeUtils.setWidgetVisible(!isNoMoreResult, lblPull, imgPull);
					CldModeUtils.setWidgetVisible(isNoMoreResult, lblPull_NoMore);
					if (mListWidget != null) {
						// Pull-up stays enabled only while more pages may exist.
						mListWidget.setPullUpEnable(!isNoMoreResult);
						mListWidget.notifyDataChanged();
					}
					switchListLay();
				} else {
					// Steps the index back so that the next pull asks for the same page again.
					--mSearchIndex;
					ToastDialog.showToast(getContext(), R.string.common_network_abnormal);
				}
				break;
			default:
				break;
			}
		}
	};

	private void getMorePoiResult(int index) {
		if (mLocPoiSpec != null){
			// Nearby search around the first shared POI, sorted by default, within RADIUS_SEACH,
			// with an empty keyword, requesting page index with COUNT_PAGE entries.
			CldPoiNearSearchOption mPoiNearbySearchOption = new CldPoiNearSearchOption();
			mPoiNearbySearchOption.location.longitude = mLocPoiSpec.getX();
			mPoiNearbySearchOption.location.latitude = mLocPoiSpec.getY();
			mPoiNearbySearchOption.sortType = ProtCommon.SortType.SORT_BY_DEFAULT;
			mPoiNearbySearchOption.radius = RADIUS_SEACH;
			mPoiNearbySearchOption.pageNum = index;
			mPoiNearbySearchOption.pageCapacity = COUNT_PAGE;
			mPoiNearbySearchOption.keyword = "";
			mPoiNearbySearchOption.searchFrom = ProtSearch.SearchFrom.FROM_INPUT;
			// The singleton's listener is replaced on each request, so only this fragment's latest
			// callback receives the reply.
			CldPoiNearSearch.getInstance().setPoiSearchListner(
					new CldOnPoiSearchResultListener() {
						@Override
						public void onGetPoiSearchResult(int errorCode,
								CldSearchResult cldSearchResult) {
							// The callback only stores the result and posts to the main-looper
							// handler. The list and widgets are then changed on the UI thread.
							// Only the latest stored result is read when the message is handled.
							// A failed request is stored as no result.
							mCurResult = errorCode == 0 ? cldSearchResult : null;
							if (mHandler != null) {
								mHandler.sendEmptyMessage(MSG_ID_HANDLER_UPDATELIST);
							}
						}
					});
			// The reply comes back through the listener set just above.
			CldPoiNearSearch.getInstance().searchNearby(mPoiNearbySearchOption);
		}
	}

}
