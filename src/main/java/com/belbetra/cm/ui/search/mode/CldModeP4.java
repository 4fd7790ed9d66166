/*
 * Shows the detail screen of one point of interest, with extra rows for hotel booking, group deals
 * and coupons. onInit sets default stay dates, binds the toolbar, reads the launching intent and
 * asks CldHotelDetailUtil for the detail. The answer arrives as message 2171 or 2172 in
 * HMIOnMessageListener, which may start a rate-source request whose callbacks post 2167 to 2170 to
 * the instance handler. Every data or toggle change ends in updateHotelDetail, which rebuilds an
 * expandable list. getGroupIndexMap turns each flat row into a row kind, using the shared state
 * sources, rooms, cur_source_pos, the group and coupon lists and three expanded flags. Calendar
 * results return through onActivityResult, which clears the room cache and requests sources again.
 */
package com.belbetra.cm.ui.search.mode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFBaseWidget.HFOnWidgetClickInterface;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFDynamicDrawable;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFExpandableListWidget.HFExpandableAdapterWidget;
import cnv.hf.widgets.HFImageListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFViewPagerWidget;
import cnv.hf.widgets.HFViewPagerWidget.HFViewPagerAdapterWidget;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.claim.util.CldUiClaimUtil;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.search.util.CldPoiNearSearch;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldProgress.CldProgressListener;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.cm.util.more.CldMoreUtil;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.search.CldHotelDetailUtil;
import com.belbetra.cm.util.search.CldSearchResultUtil;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.favorites.FavoriteManager;
import com.belbetra.mapapi.favorites.FavoritePoiInfo;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.app.api.CldOnPoiSearchResultListener;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec.CldPoiInfo;
import com.belbetra.net.CldHttpClient;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.ols.module.bd.CldKBDevelopAPI;
import com.belbetra.ols.module.bd.CldKBDevelopAPI.IGetRatePlan;
import com.belbetra.ols.module.bd.CldKBDevelopAPI.IGetRateSourceList;
import com.belbetra.ols.module.bd.CldSapKBDevelopParm.CldDataSource;
import com.belbetra.ols.module.bd.CldSapKBDevelopParm.CldNearBean;
import com.belbetra.ols.module.bd.CldSapKBDevelopParm.CldNearCoupon;
import com.belbetra.ols.module.bd.CldSapKBDevelopParm.HotelRoom;

import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPWidgetEvent.HPWidgetEventArgument;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Poi详情
 * 
 */
public class CldModeP4 extends BaseHFModeFragment implements CldOnPoiSearchResultListener{

	/**
	 * Ids handed to bindControl or setId and matched in HMIOnCtrlClickListener.onClick. List rows
	 * get their ids at bind time, so each value has to stay distinct within this screen or two
	 * buttons would share one click branch.
	 */
	private final int WIDGET_ID_BTN_LEFT = 1; // 左上角返回按钮
	private final int WIGET_ID_BTN_RIGHT = 2; // 右上角返回按钮
	private final int WIDGET_ID_BTN_CATEGORY_0 = 3; // 分类详情入口
	private final int WIDGET_ID_BTN_CATEGORY_1 = 4; // 分类详情入口
	private final int WIDGET_ID_BTN_CATEGORY_2 = 5; // 分类详情入口
	private final int WIDGET_ID_BTN_CATEGORY_3 = 6; // 分类详情入口
	private final int WIDGET_ID_BTN_CATEGORY_MORE = 7; // 分类详情入口
	private final int WIDGET_ID_BTN_GOHERE = 8; // 去这里
	private final int WIDGET_ID_BTN_SHARE = 9; // 分享按钮
	private final int WIDGET_ID_BTN_COLLECTION = 10; // 收藏按钮
	private final int WIDGET_ID_BTN_CALEND_IN = 11; // 入住日历
	private final int WIDGET_ID_BTN_CALEND_OUT = 12; // 离店日历
	private final int WIDGET_ID_BTN_HOTEL_CALL = 13; // 一键电话
	private final int WIDGET_ID_BTN_HOTEL_GROUPPIC = 14; // 团购图片
	private final int WIDGET_ID_BTN_ERROR = 15; // 纠错
	private final int WIDGET_ID_BTN_NEW = 16; // 添加新的POI
	private final int WIDGET_ID_BTN_NAVI = 17; // 导航按钮
	private final int WIDGET_ID_BTN_MAP = 18; // 返回至地图
	/**
	 * The three "more" ids flip isGroupExpanded, isRoomExpanded and isCouponExpanded. Those flags
	 * change the row counts returned by getGroupLen, getRoomsLen and getCouponLen.
	 */
	private final int WIDGET_ID_BTN_AN1 = 19; // 团购更多
	private final int WIDGET_ID_BTN_SHARE2 = 20; // 分享
	private final int WIDGET_ID_BTN_COLLECTION2 = 21; // 收藏
	private final int WIDGET_ID_BTN_CLAIM = 22; // 认领
	private final int WIDGET_ID_BTN_AN2 = 23; // 房间信息更多
	private final int WIDGET_ID_BTN_AN3 = 24; // 优惠券更多

	/**
	 * Handles framework messages by number. 2021 to 2023 follow the route request made by the
	 * navigation button, 2171 and 2172 answer getHotelDetail from initDatas, and 2175 answers
	 * getPoiGroupsAndCoupons.
	 */
	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface{
		@Override
		public void OnHandleMessage(Context ctx, Message msg){
			switch(msg.what){
			// Shows a progress toast whose cancel callback cancels the pending route plan, so
			// backing out of it stops the calculation.
			case 2021:
				CldUiRouteUtil.showCalStartToast(new CldProgressListener() {
					@Override
					public void onCancel() {
						// 取消算路
						CldDriveRouteUtil.cancleRoutePlan();
					}
				});
				break;
			// Search results are cleared before entering navigation mode 1, so later screens do
			// not see this search's data.
			case 2022: // 算路结束
				CldProgress.cancelProgress();
				CldSearchResultUtil.clearSearchResultData();
				
				// 跳转到导航
				CldModeUtils.enterNaviGationMode(1);
				break;
			case 2023:
				CldUiRouteUtil.showCalFailToast(getContext(),msg);
				break;
			// The detail is taken from the shared CldHotelDetailUtil.mHotelDetail rather than from
			// the message, and this screen's poiId is written into it.
			case 2171:
				CldProgress.cancelProgress();
				mPoiDetail = CldHotelDetailUtil.mHotelDetail;
				mPoiDetail.setId(poiId);
				// Only book value 1 starts the rate-source request. Its answer comes back to the
				// handler as 2169 or 2170 and uses the dates currently in selectedIn and
				// selectedOut.
				if(mPoiDetail!= null && mPoiDetail.getBook()== 1){
					getHotelRoomInfos(poiId, selectedIn, selectedOut,"",CheckType.GET_RATE_SOURCE);
				}
				
				// Groups and coupons are fetched only when the intent said the POI has either;
				// their answer is message 2175.
				if (ishasGroups || ishasBillbear) {
					CldHotelDetailUtil.getPoiGroupsAndCoupons(poiId);
				}
				// true is carried by the new adapter through to setHotelInfoLay.
				updateHotelDetail(true);
				break;
			// On failure the groups and coupons are still requested. inItNoDetail then builds a
			// minimal detail from CldModeUtils.poispec and cuts the header to one row.
			case 2172:
				CldProgress.cancelProgress();
				CldHotelDetailUtil.showToast("获取酒店详情失败");
				if (ishasGroups || ishasBillbear) {
					CldHotelDetailUtil.getPoiGroupsAndCoupons(poiId);
				}
				inItNoDetail();
				break;
			// Each list is replaced only when the util holds a non-null one, so a null result
			// keeps the earlier list. The coupon statistic is sent whenever coupons are present.
			case 2175:
				if(CldProgress.isShowProgress()){
					CldProgress.cancelProgress();
				}
				if (CldHotelDetailUtil.mGroups != null) {
					nearGroupslist = CldHotelDetailUtil.mGroups;
				}
				if (CldHotelDetailUtil.mCoupons != null) {
					CldNvStatistics.onEvent("ePoi_Detail", "ePoi_Detail_Discount");
					nearCouponslist = CldHotelDetailUtil.mCoupons;
				}
				updateHotelDetail(true);
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Routes clicks by widget id. Several branches first check isvislble, which the calendar
	 * buttons set. The first such click after a calendar was opened only clears the flag and does
	 * nothing else.
	 */
	protected class HMIOnCtrlClickListener implements HFOnWidgetClickInterface{
		@Override
		public void onClick(HFBaseWidget widget){
			switch(widget.getId()){
			case WIDGET_ID_BTN_LEFT:
				if (isvislble) {
					isvislble = false;
					return;
				}
				HFModesManager.returnMode();
				break;
			// Clears the more-fragment flag before jumping straight to mode "A", rather than
			// stepping back one mode.
			case WIGET_ID_BTN_RIGHT:
				if (isvislble) {
					isvislble = false;
					return;
				}
				CldMoreUtil.mIsShowMoreFragment = false;
				HFModesManager.returnToMode("A");
				break;
			// The intent's navigation point replaces the detail's coordinates only when both
			// values are non-zero. The doubles are truncated, so 1234.9 becomes 1234. This writes
			// into mPoiDetail, so later clicks and rebinds see the changed point.
			case WIDGET_ID_BTN_GOHERE:
				if (isvislble) {
					isvislble = false;
					return;
				}
				if (naviPoix != 0 && naviPoiy != 0) {
					mPoiDetail.setX((long) naviPoix);
					mPoiDetail.setY((long) naviPoiy);
				}
				CldHotelDetailUtil.goHotelPoi(mPoiDetail);
				if(CldNvStatistics.mbSearch){
					CldNvStatistics.onEvent("eGoHere_Event", "eGoHere_DetailValue");
					CldNvStatistics.POISearch(poiId, 13);
				}
				break;
			// Builds a route-plan target named after the POI. As with go-here, the intent point
			// wins only when both coordinates are non-zero; otherwise the detail's x and y are
			// used. Progress of calRoute comes back as messages 2021 to 2023.
			case WIDGET_ID_BTN_NAVI:
				if (isvislble) {
					isvislble = false;
					return;
				}
				String naviName = mPoiDetail.getName();
				HPRoutePlanAPI.HPRPPosition naviPosition = new HPRoutePlanAPI.HPRPPosition();
				naviPosition.uiName = naviName;
				HPDefine.HPWPoint naviPoint = new HPDefine.HPWPoint();
				if (naviPoix != 0 && naviPoiy != 0) {
					naviPoint.x = (long) naviPoix;
					naviPoint.y = (long) naviPoiy;
				} else {
					naviPoint.x = mPoiDetail.getX();
					naviPoint.y = mPoiDetail.getY();
				}
				naviPosition.setPoint(naviPoint);
				CldDriveRouteUtil.calRoute(naviPosition);
				if (CldNvStatistics.mbSearch) {
					CldNvStatistics.POISearch(poiId, 14);
				}
				break;
			// Feedback is built from the shared CldModeUtils.poispec, not from mPoiDetail.
			case WIDGET_ID_BTN_ERROR:
				CldFeedbackUtils.createFeedback_POIDetails(CldModeUtils.poispec);
				if(CldNvStatistics.mbSearch){
					CldNvStatistics.POISearch(poiId, 18);
				}
				break;
			// This button is the one shown instead of error feedback when poiId is "-1" (see
			// initDatas).
			case WIDGET_ID_BTN_NEW:
				CldFeedbackUtils.createFeedback_AddNew(CldModeUtils.poispec,"P4");
				break;
				
			// Both share buttons run this branch. The statistic is recorded only when
			// CldNvStatistics.mbSearch is set.
			case WIDGET_ID_BTN_SHARE2:
			case WIDGET_ID_BTN_SHARE:
				CldHotelDetailUtil.shareHotelDetail(mPoiDetail);
				if(CldNvStatistics.mbSearch){
					CldNvStatistics.onEvent( "eSearchPOI_Event", "eSearchPOI_ShareValue");
					CldNvStatistics.POISearch(poiId, 16);
				}
				break;
			// The icon and the button are passed in so collectHotelPoi can update them.
			case WIDGET_ID_BTN_COLLECTION2:
			case WIDGET_ID_BTN_COLLECTION:
				CldHotelDetailUtil.collectHotelPoi(mPoiDetail, imgCollection, btnCollection);
				break;
			// Records which calendar was opened and sets isvislble. It then starts
			// CalendarActivity with request code CALENDAR_TYPE_IN and the current check-in date;
			// the chosen date comes back in onActivityResult.
			case WIDGET_ID_BTN_CALEND_IN:
				calendarTag = 0;
				isvislble = true;
				Intent intentIn = new Intent(getContext(), CalendarActivity.class);
				intentIn.putExtra("calendar_type", CALENDAR_TYPE_IN);
				intentIn.putExtra("selected_date", selectedIn);
				intentIn.putExtra("calendarTag", calendarTag);
				startActivityForResult(intentIn, CALENDAR_TYPE_IN);
				getActivity().overridePendingTransition(R.anim.calendar_push_up_in, R.anim.calendar_push_down_out);
				break;
			case WIDGET_ID_BTN_CALEND_OUT:
				calendarTag = 1;
				isvislble = true;
				Intent intentOut = new Intent(getContext(), CalendarActivity.class);
				intentOut.putExtra("calendar_type", CALENDAR_TYPE_OUT);
				intentOut.putExtra("selected_date", selectedOut);
				// The check-in label's current text is sent as "in_date". That label is bound by
				// setHotelInfoLay, which also gives this button its id.
				intentOut.putExtra("in_date", lblDetails_Page_Datein.getText().toString());
				intentOut.putExtra("calendarTag", calendarTag);
				startActivityForResult(intentOut, CALENDAR_TYPE_OUT);
				getActivity().overridePendingTransition(R.anim.calendar_push_up_in, R.anim.calendar_push_down_out);
				break;
			// Phones the detail's number. setHotelLocLay hides the call button when the detail has
			// no tel.
			case WIDGET_ID_BTN_HOTEL_CALL:
				if (isvislble) {
					isvislble = false;
					return;
				}
				CldHotelDetailUtil.takeCallPhone(mPoiDetail);
				if (CldNvStatistics.mbSearch) {
					CldNvStatistics.onEvent("eSearchPOI_Event", "eSearchPOI_TelValue");
				}
				break;
			// The four category buttons search near the POI using their shown text.
			// setHotelMoreLay may have replaced that text with entries from getNearHotType.
			case WIDGET_ID_BTN_CATEGORY_0:
			case WIDGET_ID_BTN_CATEGORY_1:
			case WIDGET_ID_BTN_CATEGORY_2:
			case WIDGET_ID_BTN_CATEGORY_3:
				String buttonSearch = ((HFButtonWidget) widget).getText().toString();
				CldHotelDetailUtil.searchHotelNear(mPoiDetail, buttonSearch, 0);
				if(CldNvStatistics.mbSearch){
					CldNvStatistics.POISearch(poiId, 15);
				}
				break;
			case WIDGET_ID_BTN_CATEGORY_MORE:
				CldHotelDetailUtil.createHotelMore(mPoiDetail);
				if(CldNvStatistics.mbSearch){
					CldNvStatistics.POISearch(poiId, 15);
				}
				break;
			// Each toggle flips one expanded flag and rebuilds with false. The new row count takes
			// effect because getListSize and getGroupIndexMap read the flags.
			case WIDGET_ID_BTN_AN1:
				isGroupExpanded = !isGroupExpanded;
				updateHotelDetail(false);
				break;
			case WIDGET_ID_BTN_AN2:
				isRoomExpanded = !isRoomExpanded;
				updateHotelDetail(false);
				break;
			case WIDGET_ID_BTN_AN3:
				isCouponExpanded = !isCouponExpanded;
				updateHotelDetail(false);
				break;
			case WIDGET_ID_BTN_CLAIM:
				CldUiClaimUtil.onClaimBtnClick(mPoiDetail, true, "P4");
				break;
			// Opens the full-screen image pager via setHotelGroupImg, unless this is the click
			// swallowed after a calendar.
			case WIDGET_ID_BTN_HOTEL_GROUPPIC:
				if (isvislble) {
					isvislble = false;
					return;
				}
				setHotelGroupImg();
				break;
			// When the screen was not opened from the map, a CldModeB4 mode is created with
			// searchType 4 and isDetail true. When it was, the user simply returns to the previous
			// mode.
			case WIDGET_ID_BTN_MAP:
				if (isvislble) {
					isvislble = false;
					return;
				}
				if (!isFromMap) {
					Intent intent = new Intent();
					intent.setClass(getContext(),CldModeB4.class);
					intent.putExtra("searchType",4);
					intent.putExtra("isDetail",true);
					HFModesManager.createMode(intent);
				} else {
					HFModesManager.returnMode();
				}
				if (CldNvStatistics.mbSearch) {
					CldNvStatistics.POISearch(poiId, 12);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Log prefix joined to most CldLog messages in this class.
	 */
	private String TAG = "CldModeP4---";
	/**
	 * Created in the instance initializer near the end of the class. The network callbacks in
	 * getHotelRoomInfos post 2167 to 2170 to it, so the list work runs on the thread whose looper
	 * the handler was built on.
	 */
	private Handler handler;
	/**
	 * Holds only the rooms of the source at cur_source_pos. It is emptied when that source is
	 * collapsed or another one is chosen.
	 */
	private List<HotelRoom> rooms = new ArrayList<HotelRoom>();
	/**
	 * Rate sources in server order. getGroupIndexMap and cur_source_pos both index this unsorted
	 * list.
	 */
	private List<CldDataSource> sources = new ArrayList<CldDataSource>();
	/**
	 * Room lists keyed by the first room's fromName, paired with the time each list was stored.
	 * Message 2167 fills them, getRoomsFromCache reads them, and clearRoomsCache empties them when
	 * dates change.
	 */
	private Map<String, List<HotelRoom>> cacheRooms = new HashMap<String, List<HotelRoom>>();
	private Map<String, Long> cacheTimes = new HashMap<String, Long>();

	/** 酒店详情页LastData组 */
	private final int LIST_COUNT_END = 1;
	/**
	 * Header rows that getGroupIndexMap maps straight to kinds 0 to 3. inItNoDetail lowers it to
	 * 1, so only the location row stays.
	 */
	private int LIST_COUNT_HEAD = 4; // 头部数据
	/**
	 * Header plus the single closing row. It is computed once here, so any change to
	 * LIST_COUNT_HEAD must recompute it, as inItNoDetail does.
	 */
	private int LIST_COUNT = LIST_COUNT_HEAD + LIST_COUNT_END;

	/**
	 * Passed as the key to createSearchResult when near-search results arrive.
	 */
	private String seatchKey = "";

	private HFImageWidget btnGroupPhoto;
	private HFLabelWidget lblName;
	private HFLabelWidget lblArea;
	private HFLabelWidget lblK;
	private HFImageListWidget imgCollection;
	private HFButtonWidget btnCollection;
	private HFImageWidget imgFrosting;

	private Intent intent;

	/**
	 * Read from the intent extra "hasGroups". Together with ishasBillbear it decides whether
	 * groups and coupons are requested.
	 */
	private boolean ishasGroups;

	/**
	 * Set after a date change triggers a new source request.
	 */
	public boolean updateForCalendar; 
	protected boolean setLayoutWidthHeight;
	/**
	 * Starts empty. An empty id skips the detail request, and "-1" swaps the error-feedback button
	 * for the add-new one.
	 */
	private String poiId = "";

	private HFExpandableListWidget mDetaillistview;

	private HMIOnCtrlClickListener mOnclicklistener;

	/** 酒店信息组数据 */
	private CldNearBean mPoiDetail;

	/**
	 * 团购列表.
	 */
	private List<CldNearCoupon> nearGroupslist = new ArrayList<CldNearCoupon>();

	/**
	 * 优惠券列表.
	 */
	private List<CldNearCoupon> nearCouponslist = new ArrayList<CldNearCoupon>();

	/** 判断团购是否完全展开 */
	private boolean isGroupExpanded = false;

	/** 判断优惠券是否完全展开 */
	private boolean isCouponExpanded = false;

	/** 判断房间信息更多是否完全展开 */
	private boolean isRoomExpanded = false;

	/** 日历已打开标记 */
	private boolean isvislble = false;

	/**
	 * From the intent extra "isFrom"; decides whether the map button returns or opens a new map
	 * mode.
	 */
	private boolean isFromMap = false;

	/** 二级界面标识 */
	public final static int CALENDAR_TYPE_IN = 100;
	/**
	 * Request codes that are also the values of the "calendar_type" extra. onActivityResult reads
	 * the extra back to learn which date changed.
	 */
	public final static int CALENDAR_TYPE_OUT = 102;

	/** 从哪个地方发起时间选择 */
	private int calendarTag = -1; // -1未发起，0入住，1离店

	/**
	 * Date strings made by CldHotelDetailUtil.getDate. onActivityResult orders them with
	 * String.compareTo.
	 */
	private String selectedIn; // 已选入住日期

	private String selectedOut; // 已选离店日期

	/**
	 * 24 * 3600 * 1000 = 86,400,000 ms; the product fits an int before it is widened to long.
	 */
	private final static long ONE_DAY = 24 * 3600 * 1000;

	/**
	 * Static, so it is taken once when the class is initialised. Every later screen in the same
	 * process reuses it instead of reading the clock again.
	 */
	private final static long TODAY = System.currentTimeMillis();

	private final static long TOMORROR = System.currentTimeMillis() + ONE_DAY;

	private PagerAdapter pagerAdapter;

	private HFLayerWidget layImg;

	private HFViewPagerWidget PageControl;

	/**
	 * Navigation point from the intent. Zero means not supplied, and both values must be non-zero
	 * to be used.
	 */
	private double naviPoix = 0;

	private double naviPoiy = 0;

	/**
	 * Passed to drawingIsCarLogo as longs to build the text shown before the k-code.
	 */
	private double poix = 0;

	private double poiY = 0;

	/**
	 * Chooses the toolbar state through updatePoiModeToolbar.
	 */
	private int poiType = 0;

	private HFLabelWidget lblDetails_Page_Type;

	private HFLabelWidget lblDetails_Page_Score;

	private HFLabelWidget lblDetails_Page_noScore;

	private HFLabelWidget lblDetails_Page_Since;
	private HFLabelWidget lblDetails_Page_Yuan;

	private HFLabelWidget lblDetails_Page_ImageCount;

	private HFLabelWidget lblDetails_Page_ImageCount_1;

	private HFButtonWidget lblDetails_Page_Datein;

	private HFButtonWidget lblDetails_Page_Dateout;

	/**
	 * Lets the multi-line name relayout in setHotelLocLay run once per screen. That branch moves
	 * the name's top down each time it runs, so repeating it would push the label further on every
	 * rebind.
	 */
	private boolean ischangepading = true;

	private String mMinPrice = "0";

	private HFLayerWidget mLayerToolBar;

	/**
	 * Order matters. initControls creates mOnclicklistener and finds imgCollection and
	 * btnCollection, which initDatas then passes on, and the default dates must exist before any
	 * rate request uses them.
	 */
	@Override
	protected boolean onInit() { 
		initCalendar();
		initControls();
		initDatas();
		return super.onInit();
	}
	
	/**
	 * Defaults to a stay from TODAY to TOMORROR, both taken when the class was initialised.
	 */
	public void initCalendar() {
		selectedIn = CldHotelDetailUtil.getDate(TODAY);
		selectedOut = CldHotelDetailUtil.getDate(TOMORROR);
	}

	/**
	 * Reads the launch extras; missing numeric extras default to 0 and missing flags to false.
	 */
	private void initDatas() {
		intent = getIntent();
		if (intent != null) {
			poiId = getIntent().getStringExtra("poiId");
			ishasGroups = getIntent().getBooleanExtra("hasGroups", false);
			ishasBillbear = getIntent().getBooleanExtra("hasBillbear", false);
			isFromMap = getIntent().getBooleanExtra("isFrom", false);
			naviPoix = getIntent().getDoubleExtra("naviPoix", 0);
			naviPoiy = getIntent().getDoubleExtra("naviPoiy", 0);
			poix = getIntent().getDoubleExtra("poiX", 0);
			poiY = getIntent().getDoubleExtra("poiY", 0);
			poiType = getIntent().getIntExtra("PoiType", 0);
			CldPoiInfo poiInfo = (CldPoiInfo) getIntent().getExtras().get("poiInfo");
		}
		// A poiId of "-1" shows the add-new button and hides error feedback. Any other id,
		// including an empty one, does the reverse.
		if(!TextUtils.isEmpty(poiId) && poiId.equals("-1")){
			CldModeUtils.initControl(WIDGET_ID_BTN_ERROR, this, "btnAnError", mOnclicklistener, false, true);
			CldModeUtils.initControl(WIDGET_ID_BTN_NEW, this, "btnNew", mOnclicklistener, true, true);
		}else{
			CldModeUtils.initControl(WIDGET_ID_BTN_ERROR, this, "btnAnError", mOnclicklistener, true, true);
			CldModeUtils.initControl(WIDGET_ID_BTN_NEW, this, "btnNew", mOnclicklistener, false, true);
		}
		CldModeUtils.updatePoiModeToolbar(poiType, imgCollection,btnCollection);
		// Only a non-empty id requests the detail, which later arrives as message 2171 or 2172.
		if (!TextUtils.isEmpty(poiId)) {
			CldHotelDetailUtil.getHotelDetail(poiId);
		}
	}

	/**
	 * Binds the toolbar buttons and hides the image layer. It also attaches the pager adapter and
	 * registers both the near-search and message listeners.
	 */
	@Override
	protected boolean initControls(){
		sysEnv = CldNvBaseEnv.getHpSysEnv(); 
		// The listener is created inside the first bindControl call. Every later binding and every
		// list row reuses this one instance.
		bindControl(WIDGET_ID_BTN_LEFT, "btnLeft", mOnclicklistener = new HMIOnCtrlClickListener());
		bindControl(WIGET_ID_BTN_RIGHT, "btnRight", mOnclicklistener);
		bindControl(WIDGET_ID_BTN_SHARE, "btnShare",mOnclicklistener);
		bindControl(WIDGET_ID_BTN_COLLECTION, "btnCollection",mOnclicklistener);
		bindControl(WIDGET_ID_BTN_CLAIM,"btnClaim",mOnclicklistener);
		bindControl(WIDGET_ID_BTN_COLLECTION2, "btnCollection2",mOnclicklistener);
		bindControl(WIDGET_ID_BTN_SHARE2, "btnShare2", mOnclicklistener);

		btnCollection = getButton(WIDGET_ID_BTN_COLLECTION);

		layImg = getLayer("layImg");
		mLayerToolBar = getLayer("layToolbar");
		
		PageControl = (HFViewPagerWidget) layImg.findWidgetByName("PageControl");
		
		imgFrosting = (HFImageWidget) layImg.findWidgetByName("imgFrosting");
		imgCollection = (HFImageListWidget) findWidgetByName("imgCollection");
		
		mDetaillistview = (HFExpandableListWidget) findWidgetByName("lstDetail");
		
		lblDetails_Page_ImageCount = (HFLabelWidget) layImg.findWidgetByName("lblNum");
		lblDetails_Page_ImageCount_1 = (HFLabelWidget) layImg.findWidgetByName("lblNum1");
		// The image layer stays hidden until setHotelGroupImg shows it.
		layImg.setVisible(false);
		pagerAdapter  = new PagerAdapter();
		PageControl.setAdapter(pagerAdapter);
		PageControl.notifyDataChanged();
		// Near-search results for this screen arrive through onGetPoiSearchResult.
		CldPoiNearSearch.getInstance().setPoiSearchListner(this);

		
		setOnMessageListener(new HMIOnMessageListener());

		// Tapping the frosted backdrop hides the image viewer again.
		imgFrosting.setOnClickListener(new HFBaseWidget.HFOnWidgetClickInterface() {

			@Override
			public void onClick(HFBaseWidget widget) {
				layImg.setVisible(false);
			}
		});
		
		// Posted so it runs after layout, when the toolbar's height is known. The list gets that
		// much bottom padding so its last row is not covered by the toolbar.
		mDetaillistview.getObject().post(new Runnable() {
			
			@Override
			public void run() {
				mDetaillistview.getObject().setPadding(0, 0, 0, mLayerToolBar.getBound().getHeight());
			}
		});
		return true;
	}

	/**
	 * 向列表中新增详情数据
	 * 
	 * @param updateForNetBack 传给列表适配器的刷新标记
	 */
	public void updateHotelDetail(boolean updateForNetBack) {
		// 酒店详情页面
		if (mDetaillistview != null) {
			// Builds the per-row kind array for the list. With four header rows and no sources,
			// rooms, groups or coupons, getListSize gives 5 and the mapping is {0, 1, 2, 3, 13}.
			int mLen = getListSize();
			int indexs[] = new int[mLen];
			for (int i = 0; i < mLen; i++) {
				int[] indexa = getGroupIndexMap(i);
				CldLog.i(TAG, "==updateHotelDetail==" + indexs[i] + "==indexs[0]==" + indexa[0] + "==mLen==" + mLen);
				indexs[i] = indexa[0];
			}

			mDetaillistview.setGroupIndexsMapping(indexs);
			// A fresh adapter is made every time, carrying the update flag through to
			// setHotelInfoLay.
			HFDetaillistAdapter adapter = new HFDetaillistAdapter(updateForNetBack); // 新建一个adapter
			mDetaillistview.setAdapter(adapter);
			mDetaillistview.notifyDataChanged();
		}
		// The pager is refreshed only when the detail has images.
		if (mPoiDetail != null && mPoiDetail.getDetailsImages() != null && mPoiDetail.getDetailsImages().length > 0) {
			PageControl.notifyDataChanged();
		}
		// Looks up whether the POI is a favourite. The coordinates are cast to int, and the LatLng
		// is built with y as the first argument.
		final String poiName = mPoiDetail == null ? "" : mPoiDetail.getName();
		final int poiX = mPoiDetail == null ? 0 : (int) mPoiDetail.getX();
		final int poiY = mPoiDetail == null ? 0 : (int) mPoiDetail.getY();
		final FavoritePoiInfo info = new FavoritePoiInfo();
		info.displayName = poiName;
		info.name = poiName;
		info.location = new LatLng(poiY, poiX);
		info.address = mPoiDetail.getAddr();
		// The lookup runs in the background, and onPostExecute updates the collection icon and
		// button text on the UI thread.
		new AsyncTask<FavoritePoiInfo, Integer, Boolean>() {
			@Override
			protected Boolean doInBackground(FavoritePoiInfo... params) {
				return params == null || params.length < 1 ? false : FavoriteManager.getInstance().isExist(params[0]);
			}
			@Override
			protected void onPostExecute(Boolean isExist) {
				super.onPostExecute(isExist);
				// Two drawables for the saved and unsaved states. The chosen one is used for all
				// four states of the image list.
				HFDynamicDrawable drawSelect = new HFDynamicDrawable(imgCollection, 43070, false, null);
				HFDynamicDrawable drawNormal = new HFDynamicDrawable(imgCollection, 43060, false, null);
				if (isExist) {
					imgCollection.resetStateListDrawable(drawSelect, drawSelect, drawSelect, drawSelect);
					((Button)btnCollection.getObject()).setTextColor(getContext().getResources().getColor(R.color.waiting_status_text_color));
					btnCollection.setText("已收藏");
				} else {
					imgCollection.resetStateListDrawable(drawNormal, drawNormal, drawNormal, drawNormal);
					((Button)btnCollection.getObject()).setTextColor(getContext().getResources().getColor(R.color.black));
					btnCollection.setText("收藏");
				}
			}
		}.execute(info);
	}

	/**
	 * Registers again on return to this mode, so near-search results are delivered to this screen
	 * again.
	 */
	@Override
	protected boolean onReEnter(){
		CldPoiNearSearch.getInstance().setPoiSearchListner(this);
		return super.onReEnter();
	}
	private boolean ishasBillbear;

	/**
	 * Returns "0" unless arg1 is -1. In that case it takes the smallest room price by String
	 * order, so "120" beats "95". rooms must not be empty then, since Collections.min throws on an
	 * empty list.
	 */
	private String getMinPrice(int arg1) {
		String minrice = "0";
		if (arg1 == -1){
			List<String> l = new ArrayList<String>();
			for(int i = 0;i < rooms.size();i++){
				l.add(rooms.get(i).getPrice());
			}
			minrice = Collections.min(l);
		}
		return minrice;
	}

	/**
	 * Description:设置酒店基础信息
	 * 
	 * @param lay
	 */
	private void setHotelLocLay(HFLayerWidget lay) {
		// Fills the first row: name, stars, tag and price, address, k-code, and the route, map,
		// navigation and call buttons.
		if (lay == null) {
			return;
		}
		// Rating, tag and price come from the launching intent, not from mPoiDetail.
		float rating = getIntent().getFloatExtra("rating", 0);
		String tag = getIntent().getStringExtra("tag");
		String pric = getIntent().getStringExtra("price");
		HFImageWidget imgStar1 = (HFImageWidget) lay.findWidgetByName("imgStar1");
		HFImageWidget imgStar2 = (HFImageWidget) lay.findWidgetByName("imgStar2");
		HFImageWidget imgStar3 = (HFImageWidget) lay.findWidgetByName("imgStar3");
		HFImageWidget imgStar4 = (HFImageWidget) lay.findWidgetByName("imgStar4");
		HFImageWidget imgStar5 = (HFImageWidget) lay.findWidgetByName("imgStar5");
		HFLabelWidget lblStar = (HFLabelWidget) lay.findWidgetByName("lblStar");
		HFLabelWidget lblStayPrice1 = (HFLabelWidget) lay.findWidgetByName("lblStayPrice1");
		HFLabelWidget lblStayPrice = (HFLabelWidget) lay.findWidgetByName("lblStayPrice");
		// With a detail, the lblName1 label is used and the star and price widgets are shown.
		// Without one, the plain lblName label is used and they are hidden.
		if (mPoiDetail != null) {
			lblName = (HFLabelWidget) lay.findWidgetByName("lblName1");
			lay.findWidgetByName("lblName").setVisible(false);
			imgStar1.setVisible(true);
			imgStar2.setVisible(true);
			imgStar3.setVisible(true);
			imgStar4.setVisible(true);
			imgStar5.setVisible(true);
			lblStar.setVisible(true);
			lblStayPrice.setVisible(true);
			lblStayPrice1.setVisible(true);
			if (imgStar1 != null && imgStar2 != null && imgStar3 != null && imgStar4 != null && imgStar5 != null
					&& lblStar != null && lblStayPrice1 != null && lblStayPrice != null) {
				if (TextUtils.isEmpty(tag)) {
					lblStar.setVisible(false);
				} else {
					lblStar.setText(tag);
				}
				// An empty or "0" price hides both price labels. Otherwise "299" becomes "299元",
				// with characters 0 to 3 red and the unit grey.
				if (TextUtils.isEmpty(pric) || "0".equals(pric)) {
					lblStayPrice.setVisible(false);
					lblStayPrice1.setVisible(false);
				} else {
					lblStayPrice.setText("住宿:");
					SpannableStringBuilder builder = new SpannableStringBuilder(pric + "元");
					ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
					ForegroundColorSpan greySpan = new ForegroundColorSpan(getResources().getColor(R.color.six_757575));
					builder.setSpan(redSpan, 0, pric.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					builder.setSpan(greySpan, pric.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					lblStayPrice1.setText(builder);
				}
				// The rating is split into whole stars and a tenths digit. 3.5 gives score 35,
				// bances 3 and smalls 5, so stars one to three get 45060, star four gets 45070 and
				// star five keeps 45050. Whole parts above 5 match no case, and all five keep
				// 45050.
				int score = (int) (rating * 10);
				int smalls = score % 10;
				int bances = score / 10;
				// 酒店星级
				HFModesManager.setDrawable(imgStar1, 45050);
				HFModesManager.setDrawable(imgStar2, 45050);
				HFModesManager.setDrawable(imgStar3, 45050);
				HFModesManager.setDrawable(imgStar4, 45050);
				HFModesManager.setDrawable(imgStar5, 45050);
				switch (bances) {
				case 0:
					if(smalls > 0){
						HFModesManager.setDrawable(imgStar1, 45070);
					}
					break;
				case 1:
					HFModesManager.setDrawable(imgStar1, 45060);
					if(smalls > 0){ 
						HFModesManager.setDrawable(imgStar2, 45070);
					}
					break;
				case 2:
					HFModesManager.setDrawable(imgStar1, 45060);
					HFModesManager.setDrawable(imgStar2, 45060);
					if(smalls > 0){
						HFModesManager.setDrawable(imgStar3, 45070);
					}
					break;
				case 3:
					HFModesManager.setDrawable(imgStar1, 45060);
					HFModesManager.setDrawable(imgStar2, 45060);
					HFModesManager.setDrawable(imgStar3, 45060);
					if(smalls > 0){
						HFModesManager.setDrawable(imgStar4, 45070);
					}
					break;
				case 4:
					HFModesManager.setDrawable(imgStar1, 45060);
					HFModesManager.setDrawable(imgStar2, 45060);
					HFModesManager.setDrawable(imgStar3, 45060);
					HFModesManager.setDrawable(imgStar4, 45060);
					if(smalls > 0){
						HFModesManager.setDrawable(imgStar5, 45070);
					}
					break;
				case 5:
					HFModesManager.setDrawable(imgStar1, 45060);
					HFModesManager.setDrawable(imgStar2, 45060);
					HFModesManager.setDrawable(imgStar3, 45060);
					HFModesManager.setDrawable(imgStar4, 45060);
					HFModesManager.setDrawable(imgStar5, 45060);
					break;
				default:
					break;
				}
			}
		}
		else {
			// Fallback layout used when no detail exists.
			lblName = (HFLabelWidget) lay.findWidgetByName("lblName");
			lay.findWidgetByName("lblName1").setVisible(false);
			imgStar1.setVisible(false);
			imgStar2.setVisible(false);
			imgStar3.setVisible(false);
			imgStar4.setVisible(false);
			imgStar5.setVisible(false);
			lblStar.setVisible(false);
			lblStayPrice.setVisible(false);
			lblStayPrice1.setVisible(false);
		}
		lblArea = (HFLabelWidget) lay.findWidgetByName("lblPoiName");
		lblK = (HFLabelWidget) lay.findWidgetByName("lblPoiArea");
		HFButtonWidget btnCall = null;
		HFButtonWidget btnGoHere = (HFButtonWidget) CldModeUtils.findWidgetByName(lay, "btnGoHere");
		HFButtonWidget btnRoute = (HFButtonWidget) CldModeUtils.findWidgetByName(lay, "btnRoute");
		HFImageListWidget imgRoute = (HFImageListWidget) CldModeUtils.findWidgetByName(lay, "imgRoute");
		HFImageWidget imgSLine1 = (HFImageWidget) CldModeUtils.findWidgetByName(lay, "imgSLine1");
		HFImageListWidget imgGoHere = (HFImageListWidget) CldModeUtils.findWidgetByName(lay, "imgGoHere");
		HFImageListWidget imgCall = (HFImageListWidget) CldModeUtils.findWidgetByName(lay, "imgCall");
		
		// btnRoute receives WIDGET_ID_BTN_GOHERE and btnGoHere receives WIDGET_ID_BTN_NAVI, so
		// each runs the click branch of that id.
		CldModeUtils.initLayControl(WIDGET_ID_BTN_GOHERE, lay, "btnRoute", mOnclicklistener);
		HFBaseWidget map =  CldModeUtils.initLayControl(WIDGET_ID_BTN_MAP,lay,"btnMap",mOnclicklistener); //地图
		CldModeUtils.initLayControl(WIDGET_ID_BTN_NAVI, lay, "btnGoHere", mOnclicklistener);
		btnCall = (HFButtonWidget) CldModeUtils.findWidgetByName(lay, "btnCall");
		btnCall.setId(WIDGET_ID_BTN_HOTEL_CALL);
		btnCall.setOnClickListener(mOnclicklistener);

		// If the name fits the label width at scaled text size 34, it is left-aligned. Otherwise,
		// the first time only, setMultiLines wraps it and is given the widgets below it, and the
		// name's top moves down by a scaled 10.
		if (mPoiDetail != null && lblName != null && lblArea != null && lblK != null) {
			int nameWidth = CldModeUtils.getStringWidth(getContext(), mPoiDetail.getName(), CldModeUtils.getScaleX(34), 0);
			if (nameWidth < lblName.getBound().getWidth()) {
				((TextView) lblName.getObject()).setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			} else if(ischangepading){
				HFBaseWidget[] widgets1 = { imgStar1, imgStar2, imgStar3, imgStar4, imgStar5, lblStar, lblStayPrice,
						lblStayPrice1, lay.findWidgetByName("imgGroup1"), lblArea, lblK, btnGoHere, btnRoute, btnCall,
						imgRoute, imgGoHere, imgCall ,map,imgSLine1 };
				CldModeUtils.measureView(lay);
				HFModesManager.setMultiLines(lblName, mPoiDetail.getName(), widgets1);
				int poiHight = lblName.getBound().getTop();
				HFWidgetBound poiBound = lblName.getBound();
				poiBound.setTop(poiHight + CldModeUtils.getScaleY(10));
				lblName.setBound(poiBound);
				lblName.setTag(true);
				ischangepading = false;
			} 
			lblName.setText(mPoiDetail.getName());

			lblArea.setText(mPoiDetail.getAddr());

			// The address is wrapped with setMultiLines too, passing the widgets that sit below
			// it.
			HFBaseWidget[] widgets1 = { lblK, btnGoHere, btnRoute, btnCall, imgRoute, imgGoHere, imgCall };
			CldModeUtils.measureView(lay);
			HFModesManager.setMultiLines(lblArea, mPoiDetail.getAddr(), widgets1);

			// Without a phone number the call button is hidden; otherwise it is labelled.
			if (!TextUtils.isEmpty(mPoiDetail.getTel())) {
				btnCall.setText("电话");
			} else {
				btnCall.setVisible(false);
			}
			// A nine-character k-code is split into groups of three with a prefix, so "123456789"
			// becomes "k码：123 456 789". Codes of other lengths are shown unformatted.
			String kCode = CldHotelDetailUtil.cld2Kcode(mPoiDetail);
			String strCarLogo = ""; 
			// The car-logo text is built only after the first location fix; before that it stays
			// empty.
			if (!CldNaviCtx.isFirstLocSuccess()){
				strCarLogo = "";
			} else{
				strCarLogo =  CldModeUtils.drawingIsCarLogo((long)poix, (long)poiY, false);
			}
			if (!TextUtils.isEmpty(kCode) && kCode.length() == 9) {
				kCode = "k码：" + kCode.subSequence(0, 3) + " " + kCode.subSequence(3, 6) + " " + kCode.subSequence(6, 9);
			}
			// When both parts exist they are joined by three spaces, with the car-logo text first.
			if(!TextUtils.isEmpty(kCode) && !TextUtils.isEmpty(strCarLogo)){
				String kCodeWord = strCarLogo + "   " + kCode;
				lblK.setText(kCodeWord);
			}else{
				lblK.setText(kCode);
			}
			
		}
	}

	/**
	 * Shifts the top of every non-null widget by top pixels; a negative value moves them up.
	 */
	private void changeTop(int top, HFBaseWidget... widgets) {
		for (HFBaseWidget bottomwidget : widgets) {
			if (bottomwidget != null) {
				HFWidgetBound newBound2 = bottomwidget.getBound();
				newBound2.setTop(newBound2.getTop() + top);
				bottomwidget.setBound(newBound2);
			}
		}
	}

	/**
	 * Description:酒店简介
	 * 
	 * @param lay
	 */
	private void setHotelInfoLay(HFLayerWidget lay, boolean updateForNetBack) {
		// Binds the summary row: type, grade, starting price, first image and the two date
		// buttons.
		if (lay == null) {
			return;
		}
		lblDetails_Page_Type = (HFLabelWidget) lay.findWidgetByName("lblAddress");
		lblDetails_Page_Score = (HFLabelWidget) lay.findWidgetByName("lblScore");
		lblDetails_Page_noScore = (HFLabelWidget) lay.findWidgetByName("lblNone");
		if (lblDetails_Page_Type != null) {
			if (mPoiDetail != null) {
				lblDetails_Page_Type.setText(mPoiDetail.getType());
			}
		}
		// A formatted grade of "0" counts as no score. That shows the no-score label and hides the
		// score label.
		boolean hasGrade = false;
		String grade = CldHotelDetailUtil.formatGrade(mPoiDetail);
		if (grade.equals("0")) {
			hasGrade = false;
		} else {
			hasGrade = true;
		}
		
		//如果后台返回没有评分,显示暂无评分
		if(lblDetails_Page_noScore != null){
			lblDetails_Page_noScore.setVisible(!hasGrade);
		}
		if (lblDetails_Page_Score != null) {
			lblDetails_Page_Score.setVisible(hasGrade);
			lblDetails_Page_Score.setText(grade + "分");
		}
		lblDetails_Page_Since = (HFLabelWidget) CldModeUtils.findWidgetByName(lay, "lblSince");
		lblDetails_Page_Yuan = (HFLabelWidget) lay.findWidgetByName("lblYuan");
		if(lblDetails_Page_Since != null){
			lblDetails_Page_Since.setVisible(false);
		}
		// A detail price of "0" shows as no price. Otherwise "199" becomes "199元起" of length 5,
		// and the span from 3 to 5 greys "元起".
		if (lblDetails_Page_Yuan != null && lblDetails_Page_Since != null && mPoiDetail!= null) {
			String price = mPoiDetail.getPrice()+"元起";
			if ("0".equals(mPoiDetail.getPrice())) {
				lblDetails_Page_Since.setVisible(false);
				lblDetails_Page_Yuan.setText("暂无价格");
			} else {
				SpannableString spannableString2 = new SpannableString(price);
				ForegroundColorSpan spanColor = new ForegroundColorSpan(Color.GRAY);
				spannableString2.setSpan(spanColor, price.length()-2, price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				lblDetails_Page_Yuan.setText(spannableString2);	
				
			}
		}
		// The first detail image is loaded into the thumbnail with loading and fallback drawables.
		// Tapping it opens the image viewer.
		btnGroupPhoto = (HFImageWidget) lay.findWidgetByName("imgview");
		// 团购图片响应事件
		if (btnGroupPhoto != null && mPoiDetail != null) {
			((ImageView) btnGroupPhoto.getObject()).setScaleType(ScaleType.FIT_XY);
			if (mPoiDetail.getDetailsImages() != null && mPoiDetail.getDetailsImages().length > 0)
				CldHttpClient.loadImageView(mPoiDetail.getDetailsImages()[0],(ImageView) btnGroupPhoto.getObject(),R.drawable.load_img,R.drawable.no_icon);

			btnGroupPhoto.setId(WIDGET_ID_BTN_HOTEL_GROUPPIC);
			btnGroupPhoto.setOnClickListener(mOnclicklistener);
		}else{
			Bitmap bit = BitmapFactory.decodeResource(this.getResources(), R.drawable.load_img);
            BitmapDrawable pic = new BitmapDrawable(bit); 
            btnGroupPhoto.setImageDrawable(pic);
		}
		
		HFLabelWidget lblStay = (HFLabelWidget) lay.findWidgetByName("lblStay"); 
		HFLabelWidget lblDeparture = (HFLabelWidget) lay.findWidgetByName("lblDeparture");
		lblStay.setText("入住时间");
		lblDeparture.setText("退房时间");
		
		// 入住时间
		lblDetails_Page_Datein = (HFButtonWidget) lay.findWidgetByName("btnDate1");
		// Book value 0 disables the date button. Value 1 shows the formatted selected date,
		// filling in TODAY when none is set. Other values leave the layout's text, and the id and
		// listener are set in every case.
		if(lblDetails_Page_Datein != null && mPoiDetail!= null){
			if (mPoiDetail.getBook() == 0) {
				lblDetails_Page_Datein.setEnabled(false);
			} else if (mPoiDetail.getBook() == 1) {
				if (selectedIn == null) {
					selectedIn = CldHotelDetailUtil.getDate(TODAY);
					lblDetails_Page_Datein.setText(CldHotelDetailUtil.formatTime(selectedIn));
				} else {
					lblDetails_Page_Datein.setText(CldHotelDetailUtil.formatTime(selectedIn));
				}
			}
			lblDetails_Page_Datein.setId(WIDGET_ID_BTN_CALEND_IN);
			lblDetails_Page_Datein.setOnClickListener(mOnclicklistener);
		}

		// 离店时间
		lblDetails_Page_Dateout = (HFButtonWidget) lay.findWidgetByName("btnDate2"); 
		// Same rules for check-out, which defaults to TOMORROR.
		if(lblDetails_Page_Dateout != null && mPoiDetail!= null){
			if (mPoiDetail.getBook() == 0) {
				lblDetails_Page_Dateout.setEnabled(false);
			} else if (mPoiDetail.getBook() == 1) {
				if (selectedOut == null) {
					selectedOut = CldHotelDetailUtil.getDate(TOMORROR);
					lblDetails_Page_Dateout.setText(CldHotelDetailUtil.formatTime(selectedOut));
				} else {
					lblDetails_Page_Dateout.setText(CldHotelDetailUtil.formatTime(selectedOut));
				}
			}
			lblDetails_Page_Dateout.setId(WIDGET_ID_BTN_CALEND_OUT);
			lblDetails_Page_Dateout.setOnClickListener(mOnclicklistener);
		}
	}

	/**
	 * Description: 设置价格列表信息
	 * 
	 * @param lay
	 * @param position
	 */
	private void setHotelSourcesLay(HFLayerWidget lay, final int position) {
		// Binds one rate-source row (kind 4): price or no-price text, logo or source name, and the
		// expand arrow.
		if (lay == null) {
			return;
		}
		final HFImageWidget imgWeb = (HFImageWidget) lay.findWidgetByName("imgWeb"); 
		final HFImageWidget imgAll = (HFImageWidget) lay.findWidgetByName("imgAll"); 
		final HFLabelWidget lblYuan = (HFLabelWidget) lay.findWidgetByName("lblYuan1");
		final HFLabelWidget lblSince = (HFLabelWidget) lay.findWidgetByName("lblSince1");
		final HFLabelWidget lblWeb = (HFLabelWidget) lay.findWidgetByName("lblWeb"); 

		// Rows whose index falls outside sources are left as they were.
		if (sources.isEmpty()) {
			return;
		}
		if (position < 0 || position >= sources.size()) {
			return;
		}
		final CldDataSource srcModel = sources.get(position);
		CldLog.p(TAG + "setHotelSourcesLay--cur_pos--" + cur_source_pos + "\nsourcep_pos--" + position);
		if (lblYuan != null && lblSince != null && srcModel != null) {
			if (!"0".equals(srcModel.getPrice())) {
				lblSince.setText("元起");
				lblSince.setVisible(true);
				lblYuan.setText("￥" + srcModel.getPrice());
			} else {
				lblSince.setVisible(false);
				lblYuan.setText("暂无价格");
			}
		}
		if(imgWeb != null && srcModel != null){
			if(!TextUtils.isEmpty(srcModel.getLogoImg())){
				imgWeb.setVisible(true);
				lblWeb.setVisible(false);
				CldHttpClient.loadImageView(srcModel.getLogoImg(),(ImageView) imgWeb.getObject(),R.drawable.load_img,R.drawable.no_icon);
			}else{
				imgWeb.setVisible(false);
				lblWeb.setVisible(true);
				lblWeb.setText(srcModel.getSrcName());
			}
		}
		// The arrow gets 44510 only for the current source while it has rooms loaded; every other
		// case gets 44500.
		if(cur_source_pos == position){
			CldModeUtils.setWidgetDrawable(imgAll, 44510);
			if(rooms.size() == 0){
				CldModeUtils.setWidgetDrawable(imgAll, 44500);
			}
		}else{
			CldModeUtils.setWidgetDrawable(imgAll, 44500);
		}
		// Tapping another source collapses rooms, makes it current and loads its rooms from cache
		// or network. Tapping the current source closes its rooms if they are shown, or loads them
		// if rooms is empty.
		lay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				CldDataSource source = sources.get(position);
				int srcId = source.getSrcId();
				String fromName = source.getSrcName();
				if (cur_source_pos != position) {
					isRoomExpanded = false;
					rooms.clear();
					cur_source_pos = position;
					getRoomsFromCache(srcId, fromName);
				} else {
					isRoomExpanded = false;
					if (rooms.size() > 0) {
						rooms.clear();
					} else {
						getRoomsFromCache(srcId, fromName);
					}
				}
				CldLog.p(TAG + "setHotelSourcesLay--room.size()--" + rooms.size());
				// When rooms come from the network, the list is rebuilt now without them and again
				// when message 2167 arrives.
				updateHotelDetail(false);
			}
		});
	}

	/**
	 * Description:设置价格列表详细信息
	 * 
	 * @param lay
	 * @param position
	 */
	private void setHotelRoomsLay(HFLayerWidget lay, final int position) {
		// Binds one room row (kind 5) under the current source.
		if (lay == null) {
			return;
		}
		HFLabelWidget lblRoom = (HFLabelWidget) lay.findWidgetByName("lblRoom");
		HFLabelWidget lblPrice = (HFLabelWidget) lay.findWidgetByName("lblPrice");
		HFImageWidget imgCashBack = (HFImageWidget) lay.findWidgetByName("imgCashBack");
		HFButtonWidget btnBooking = (HFButtonWidget) lay.findWidgetByName("btnBooking");
		HFLabelWidget lblCashBack = (HFLabelWidget) lay.findWidgetByName("lblCashBack");
		HFImageWidget imgMiddleLine = (HFImageWidget) lay.findWidgetByName("imgMiddleLine");
		HFImageWidget imgBottomLine = (HFImageWidget) lay.findWidgetByName("imgBottomLine");

		if (rooms.isEmpty()) {
			return;
		}
		if (position < 0 || position >= rooms.size()) {
			return;
		}
		final HotelRoom room = rooms.get(position);
		CldLog.p(TAG + "setHotelRoomsLay--roomsize" + rooms.size());
		CldLog.p(TAG + "setHotelRoomsLay--" + position);
		CldLog.p(TAG + "setHotelRoomsLay--" + room.getTypeName());
		if (lblRoom != null) {
			// Spaces are removed from the type name before formatting.
			String formatTypeName = CldHotelDetailUtil.formatString(room.getTypeName().replaceAll(" ", ""));
			lblRoom.setText(formatTypeName);
		}
		if (lblPrice != null) {
			lblPrice.setText("￥" + room.getPrice());
		}
		if (lblCashBack != null) {
			lblCashBack.setText("返现￥" + room.getRebate());
		}
		// The last room shows the bottom divider and the others the middle one.
		if (imgMiddleLine != null && imgBottomLine != null) {
			if (position == rooms.size() - 1) {
				imgBottomLine.setVisible(true);
				imgMiddleLine.setVisible(false);
			} else {
				imgBottomLine.setVisible(false);
				imgMiddleLine.setVisible(true);
			}
		}
		if (btnBooking == null) {
			return;
		}

		Button btn = (Button) btnBooking.getObject();
		// Only status 1 is bookable. Any other status disables the button and labels it as sold
		// out.
		boolean canBooking = (room.getStatus() == 1);
		if (canBooking) {
			btn.setText("预订");
			btn.setEnabled(true);
			btn.setSelected(false);
		} else {
			btn.setEnabled(false);
			btn.setText("订完");
		}

		btnBooking.setOnClickListener(new HFOnWidgetClickInterface() {

			@Override
			public void onClick(HFBaseWidget widget) {
				// A null or empty URL does nothing. Otherwise the trimmed URL opens in the web
				// mode, titled with the room's source and the POI name.
				String url = room.getBookUrl();
				if (url != null && !url.equals("")) {
					url = url.trim();
					CldModeUtils.enterCldModeWebBrowse(getContext(), url, room.getFromName() + "——" + mPoiDetail.getName());
				}
			}
		});
	}

	/**
	 * Description:设置更多信息
	 * 
	 * @param lay
	 */
	private void setHotelMoreLay(HFLayerWidget lay) {
		// Binds the closing row (kind 13): four category buttons and a "more" button.
		if (lay == null) {
			return;
		}
		/* 周边分类控制 */
		List<String> seachList = CldPoiSearchUtil.getNearHotType(2);
		// Each category button gets its id and the shared listener as it is found.
		final HFButtonWidget btnFood = (HFButtonWidget) CldModeUtils.initLayControl(WIDGET_ID_BTN_CATEGORY_0, lay, "btnFood", mOnclicklistener); 
		// 周边搜索
		
		final HFButtonWidget btnHotel = (HFButtonWidget) CldModeUtils.initLayControl(WIDGET_ID_BTN_CATEGORY_1, lay, "btnHotel", mOnclicklistener); 
		// 周边搜索
		
		final HFButtonWidget btnGas = (HFButtonWidget) CldModeUtils.initLayControl(WIDGET_ID_BTN_CATEGORY_2, lay, "btnGas", mOnclicklistener); 
		// 周边搜索
		
		final HFButtonWidget btnPark = (HFButtonWidget) CldModeUtils.initLayControl(WIDGET_ID_BTN_CATEGORY_3, lay, "btnPark", mOnclicklistener); 
		// 周边搜索
		

		if (seachList != null && seachList.size() > 0) {
			// Those of indexes 0 to 3 that the list holds are read whenever it is non-empty.
			// Empty or missing entries keep the layout's default text.
			if(btnFood != null){
				if(!"".equals(seachList.get(0))){
					btnFood.setText(seachList.get(0));
				}
			}
			if(btnHotel != null && seachList.size() > 1){
				if(!"".equals(seachList.get(1))){
					btnHotel.setText(seachList.get(1)); 
				}
			}
			if(btnGas != null && seachList.size() > 2){
				if(!"".equals(seachList.get(2))){
					btnGas.setText(seachList.get(2));
				}
			}
			if(btnPark != null && seachList.size() > 3){
				if(!"".equals(seachList.get(3))){
					btnPark.setText(seachList.get(3));
				}
			}
		}
		// The more button leads to createHotelMore through the click listener.
		CldModeUtils.initLayControl(WIDGET_ID_BTN_CATEGORY_MORE, lay, "btnMore", mOnclicklistener); 
		// 更多
		
	}

	/**
	 * Chooses which request getHotelRoomInfos sends.
	 */
	public enum CheckType{
		GET_RATE_PLAN,
		GET_RATE_SOURCE,
	}

	/**
	 * Description: 获取房间信息
	 * 
	 * @param checkIn
	 * @param checkOut
	 */
	private void getHotelRoomInfos(String poiID, String checkIn, String checkOut,String srcId,CheckType checkType){
		// With no network only a toast is shown, so this call posts none of the messages 2167 to
		// 2170.
		if (CldModeUtils.isPromptNoNet()) {
			CldHotelDetailUtil.showToast(R.string.common_network_abnormal);
			return;
		}
		// The answer replaces sources. A non-empty result posts 2169, an empty one posts 2170, and
		// a null list posts nothing. Removing the pending message first keeps at most one of each
		// queued.
		if (checkType.equals(CheckType.GET_RATE_SOURCE)) {
			CldLog.p(TAG + "getHotelSourceInfos--" + poiID);
			CldKBDevelopAPI.getInstance().getRateSourceList(poiID, checkIn, checkOut, new IGetRateSourceList() {
				@Override
				public void onGetResult(int arg0, List<CldDataSource> sourcelist) {
					if (sourcelist != null && sources != null) {
						sources.clear();
						sources.addAll(sourcelist);
						if (sources != null && sources.size() > 0) {
							CldLog.p(TAG + "sources--" + sources.size());
							handler.removeMessages(2169);
							handler.sendEmptyMessage(2169);
						} else {
							handler.removeMessages(2170);
							handler.sendEmptyMessage(2170);
						}
					}
				}
			});
		}
		// The answer replaces rooms. A non-empty result posts 2167, and an empty or null one posts
		// 2168.
		if (checkType.equals(CheckType.GET_RATE_PLAN)) {
			CldLog.p(TAG + "getHotelRoomInfos--" + poiID);
			CldKBDevelopAPI.getInstance().getRatePlan(poiID, checkIn, checkOut,srcId, new IGetRatePlan() {
				@Override
				public void onGetResult(int arg0, List<HotelRoom> arg1) {
					if (arg1 != null && rooms != null) {
						rooms.clear();
						rooms.addAll(arg1);
						if (rooms != null && rooms.size() > 0) {
							CldLog.p(TAG + "rooms--" + rooms.size());
							handler.removeMessages(2167);
							handler.sendEmptyMessage(2167);
						} else {
							handler.removeMessages(2168);
							handler.sendEmptyMessage(2168);
						}
					} else {
						handler.removeMessages(2168);
						handler.sendEmptyMessage(2168);
					}
				}
			});
		}
	}
	/**
	 * Index into sources of the source whose rooms are shown. It starts at 0 and is set by message
	 * 2169 and by taps on source rows.
	 */
	private int cur_source_pos;

	
	/**
	 * Description: 设置周边团购信息
	 * 
	 * 
	 * @param lay
	 */
	private void setPoiGroups(HFLayerWidget lay, int position) {
		// Binds one group-deal row (kind 8) from nearGroupslist.
		if (lay == null) {
			return;
		}
		CldLog.p(TAG + "---curpostion" + position);
		final HFImageWidget imgFood = (HFImageWidget) lay.findWidgetByName("imgCareland"); 
		final HFLabelWidget lblFrom = (HFLabelWidget) lay.findWidgetByName("lblFrom"); 
		final HFLabelWidget lblName = (HFLabelWidget) lay.findWidgetByName("lblGroupName"); 
		final HFLabelWidget lblPath = (HFLabelWidget) lay.findWidgetByName("lblGroupArea"); 
		final HFLabelWidget lblGroup = (HFLabelWidget) lay.findWidgetByName("lblGroupYuan"); 
		final HFLabelWidget lblGroup1 = (HFLabelWidget) lay.findWidgetByName("lblOriginal"); 

		CldNearCoupon info = null;
		// An index outside the list leaves the row unbound and without a click listener.
		int infoSize = nearGroupslist == null ? 0 : nearGroupslist.size();
		if (position > -1 && position < infoSize) {
			info = nearGroupslist.get(position);
		}
		if (info == null) {
			return;
		}
		if (info != null && imgFood != null && lblFrom != null && lblName != null && lblPath != null
				&& lblGroup != null) {
			((ImageView) imgFood.getObject()).setScaleType(ScaleType.FIT_XY);
			if (info.getWapimg_url() != null && info.getWapimg_url().length > 0 && !TextUtils.isEmpty(info.getWapimg_url()[0]))
				CldHttpClient.loadImageView(info.getWapimg_url()[0], (ImageView) imgFood.getObject(),R.drawable.load_img,R.drawable.no_icon);
			
			lblFrom.setText(info.getSrc());

			// The price is cut at the decimal point, so "59.9" shows as "59元"; an empty price
			// leaves the label text.
			String price = info.getPrice();
			if(!TextUtils.isEmpty(price)){
				if(price.indexOf(".") == -1){
					lblGroup.setText(price + "元");
				}else{
					lblGroup.setText(price.substring(0,price.indexOf(".")) + "元");
				}
			}
			
			lblGroup1.setText("￥"+info.getValue()); 
			// The name comes from the first shop when that shop has one. Only when there are no
			// shops does the title fill the name, and the title is also shown below as two-line
			// text ellipsized at the end.
			if(info.getShops().size()>0){
				if(info.getShops().get(0) !=null && !TextUtils.isEmpty(((CldNearBean) info.getShops().get(0)).getName())){
					lblName.setText(((CldNearBean) info.getShops().get(0)).getName()); //名字从shops 中取， 没有取title
				}
			}else{
				if(!TextUtils.isEmpty(info.getTitle())){
					lblName.setText(info.getTitle());
				}
			}
			((TextView) lblPath.getObject()).setLines(2);  //设置最大行数
			((TextView) lblPath.getObject()).setEllipsize(TextUtils.TruncateAt.END);

			if(!TextUtils.isEmpty(info.getTitle())){
				lblPath.setText(info.getTitle());
			}

		}
		// Tapping the row opens the deal's wap address in the web mode, titled with its source.
		final String wapLoc = info.getWapLoc();
		final String src = info.getSrc();
		if (info != null) {
			lay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					CldModeUtils.enterCldModeWebBrowse(getContext(), wapLoc, src);
				}
			});
		}
	}
	
	/**
	 * Description: 周边优惠券
	 * 
	 * @param lay
	 */
	private void setPoiCoupons(HFLayerWidget lay, int position) {
		// Binds one coupon row (kind 11) from nearCouponslist.
		if (lay == null) {
			return;
		}
		CldLog.p(TAG + "setPoiCoupons---curpostion" + position);
		final HFImageWidget imgCareland = (HFImageWidget) lay.findWidgetByName("imgDiscount"); 
		final HFLabelWidget lblFrom = (HFLabelWidget) lay.findWidgetByName("lblFrom1"); 
		final HFLabelWidget lblName = (HFLabelWidget) lay.findWidgetByName("lblDiscount"); 
		CldNearCoupon info = null;
		int mLen = nearCouponslist == null ? 0 : nearCouponslist.size();
		if (position > -1 && position < mLen) {
			info = nearCouponslist.get(position);
		}
		if (info == null) {
			return;
		}
		if (info != null && imgCareland != null && lblFrom != null && lblName != null) {
			((ImageView) imgCareland.getObject()).setScaleType(ScaleType.FIT_XY);
			// Without an image URL, the fixed drawable 45030 is shown.
			if (info.getWapimg_url() != null && info.getWapimg_url().length > 0 && !TextUtils.isEmpty(info.getWapimg_url()[0])){
				String tagpre = (String) ((ImageView) imgCareland.getObject()).getTag();
				CldLog.i(TAG, "tag--"  + tagpre + "--wapimgurl--" + info.getWapimg_url()[0]);
				CldHttpClient.loadImageView(info.getWapimg_url()[0], (ImageView) imgCareland.getObject(),R.drawable.load_img,R.drawable.no_icon);
			}else{
				HFModesManager.setDrawable(((ImageView) imgCareland.getObject()), 45030); 
			}
			lblName.setText(info.getTitle());
			lblFrom.setText(info.getSrc());

		}
		// Tapping logs a coupon-click statistic and opens the coupon's wap address.
		final String wapLoc = info.getWapLoc();
		final String src = info.getSrc();
		if (info != null) {
			lay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					CldNvStatistics.onEvent("ePoi_Detail", "ePoi_Detail_Click_Discount");
					CldModeUtils.enterCldModeWebBrowse(getContext(), wapLoc, src);
				}
			});
		}
	}
	/**
	 * Description:团购标题控制
	 * 
	 * @param lay
	 */
	private void setPoiGroupsTitle(HFLayerWidget lay) {
		// Shows the group count in the title and collapses the layer when there are no groups.
		if (lay == null) {
			return;
		}
		int mlen = nearGroupslist == null ? 0 : nearGroupslist.size();
		HFLabelWidget lblGroup = (HFLabelWidget) lay.findWidgetByName("lblGroup"); 
		if (lblGroup != null) {
			lblGroup.setText("团购信息(" + mlen + ")");
		}
		if (mlen == 0) {
			CldFeedbackUtils.setListLayerHeight(1, lay);
		}
	}
	/**
	 * Description:团购通过更多界面来展开控制
	 * 
	 * @param lay
	 */
	private void setPoiGroupsMore(HFLayerWidget lay) {
		// Binds the group "more" row (kind 9). With no groups the layer is collapsed. Otherwise
		// the button reads "收起" when expanded, or shows the total count when collapsed.
		CldLog.i(TAG, "setPoiGroupsMore=" + lay);
		if (lay == null) {
			return;
		}
		int mlen = nearGroupslist == null ? 0 : nearGroupslist.size();
		if (mlen == 0) {
			// 控制没有详情控件
			CldFeedbackUtils.setListLayerHeight(1, lay);
		}
		HFButtonWidget btnAn = (HFButtonWidget) lay.findWidgetByName("btnAn1");
		HFImageWidget imgAn = (HFImageWidget) lay.findWidgetByName("imgAn1");
		if (btnAn != null) {
			btnAn.setId(WIDGET_ID_BTN_AN1);
			btnAn.setOnClickListener(mOnclicklistener);
		}
		if (isGroupExpanded) {
			if (btnAn != null && imgAn != null) {
				btnAn.setText("收起");
				HFModesManager.setDrawable(imgAn, 44510);
			}
		} else {
			if (btnAn != null && imgAn != null) {
				btnAn.setText("全部" + mlen + "条团购");
				HFModesManager.setDrawable(imgAn, 44500);
			}
		}
	}
	/**
	 * Description:优惠券通过更多界面来展开控制
	 * 
	 * @param lay
	 */
	private void setPoiCouponsMore(HFLayerWidget lay) {
		// Same as the group "more" row, for coupons (kind 12) and isCouponExpanded.
		CldLog.i(TAG, "setPoiCouponsMore=" + lay);
		if (lay == null) {
			return;
		}

		int mlen = nearCouponslist == null ? 0 : nearCouponslist.size();

		if (mlen == 0) {
			// 控制没有详情控件
			CldFeedbackUtils.setListLayerHeight(1, lay);
		}
		HFButtonWidget btnAn = (HFButtonWidget) lay.findWidgetByName("btnAn3"); 
		HFImageWidget imgAn = (HFImageWidget) lay.findWidgetByName("imgAn3"); 
		if (btnAn != null) {
			btnAn.setId(WIDGET_ID_BTN_AN3);
			btnAn.setOnClickListener(mOnclicklistener);
		}
		if (isCouponExpanded) {
			if (btnAn != null && imgAn != null) {
				btnAn.setText("收起");
				HFModesManager.setDrawable(imgAn, 44510);
			}
		} else {
			if (btnAn != null && imgAn != null) {
				btnAn.setText("全部" + mlen + "条优惠");
				HFModesManager.setDrawable(imgAn, 44500);
			}
		}
		
	}
	/**
	 * Description:房间信息也通过更多界面来展开控制
	 * 
	 * @param lay
	 */
	private void setPoiRoomsMore(HFLayerWidget lay) {
		// Same for the room "more" row (kind 6); its label shows the real room total, not the row
		// count.
		CldLog.i(TAG, "setPoiRoomsMore=" + lay);
		if (lay == null) {
			return;
		}
		int mlen = rooms == null ? 0 : rooms.size();
		if (mlen == 0) {
			CldFeedbackUtils.setListLayerHeight(1, lay);
		}
		HFButtonWidget btnAn = (HFButtonWidget) lay.findWidgetByName("btnAn2");
		HFImageWidget imgAn = (HFImageWidget) lay.findWidgetByName("imgAn2");
		if (btnAn != null) {
			btnAn.setId(WIDGET_ID_BTN_AN2);
			btnAn.setOnClickListener(mOnclicklistener);
		}
		if (isRoomExpanded) {
			if (btnAn != null && imgAn != null) {
				btnAn.setText("收起");
				HFModesManager.setDrawable(imgAn, 44510);
			}
		} else {
			if (btnAn != null && imgAn != null) {
				btnAn.setText("全部" + mlen + "条预订消息");
				HFModesManager.setDrawable(imgAn, 44500);
			}
		}

	}

	/**
	 * Description:团购大图的显示
	 */
	private void setHotelGroupImg() {

		// Shows the detail images full screen. With none, a toast is shown and the layer stays
		// hidden.
		String[] imgUrl = mPoiDetail == null ? null : mPoiDetail.getDetailsImages(); 
		if (imgUrl == null || imgUrl.length <= 0) {
			CldHotelDetailUtil.showToast("无可查看图片");
			return;
		} else {
			PageControl.notifyDataChanged();
		}
		// The page counter is 1-based: selecting page index 2 of 5 shows "3" and "/5".
		PageControl.getViewPager().setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				/**
				 * 页面控制器
				 */
				int vp = arg0 + 1;
				int vpLenth = mPoiDetail.getDetailsImages().length;
				if (lblDetails_Page_ImageCount != null && lblDetails_Page_ImageCount_1 != null) {
					lblDetails_Page_ImageCount.setText("" + vp);
					lblDetails_Page_ImageCount_1.setText("/" + vpLenth);
				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		if (layImg != null) {
			if (lblDetails_Page_ImageCount != null&& lblDetails_Page_ImageCount_1 != null) {
				layImg.setVisible(true);
				lblDetails_Page_ImageCount.setVisible(true);
				lblDetails_Page_ImageCount_1.setVisible(true);
				// An empty counter starts at "1"; otherwise the earlier value is kept.
				if ("".equals(lblDetails_Page_ImageCount.getText().toString())) {
					lblDetails_Page_ImageCount.setText("1");
				}
				lblDetails_Page_ImageCount_1.setText( "/" + mPoiDetail.getDetailsImages().length);
			}
		}
	}

	/**
	 * 没有详情数据封装
	 */
	public void inItNoDetail() {
		// 酒店封装
		mPoiDetail = new CldNearBean();
		// The bean is replaced first. When poispec is null the method returns before the header is
		// cut or the list rebuilt.
		if (CldModeUtils.poispec == null) {
			return;
		}
		if (!TextUtils.isEmpty(CldModeUtils.poispec.name)) {
			mPoiDetail.setName(CldModeUtils.poispec.name);
		}
		if (!TextUtils.isEmpty(CldModeUtils.poispec.address)) {
			mPoiDetail.setAddr(CldModeUtils.poispec.address);
		}
		// "" plus a number is never empty, so both coordinates are copied whenever poispec exists.
		if (!TextUtils.isEmpty("" + CldModeUtils.poispec.getX())) {
			mPoiDetail.setX(CldModeUtils.poispec.getX());
		}
		if (!TextUtils.isEmpty("" + CldModeUtils.poispec.getY())) {
			mPoiDetail.setY(CldModeUtils.poispec.getY());
		}
		// Only the location row stays in the header and the closing row remains, so the list has 2
		// rows plus any sources, rooms, groups and coupons.
		LIST_COUNT_HEAD = 1;
		LIST_COUNT = LIST_COUNT_HEAD + LIST_COUNT_END;
		updateHotelDetail(true);
	}

	/**
	 * Group-only adapter: every row is a group with no children. Each view is cast to
	 * HFLayerWidget and filled by the binder chosen from getGroupIndexMap.
	 */
	private class HFDetaillistAdapter implements HFExpandableAdapterWidget {
		private boolean mIsUpdata = true;
		
		public HFDetaillistAdapter(boolean isUpdata) {
			mIsUpdata = isUpdata;
		}
		@Override
		public int getGroupCount() {
			CldLog.p(TAG + "getGroupData****" + getListSize());
			return getListSize();
		}

		@Override
		public View getGroupData(int groupPosition, View convertView) {
			HFLayerWidget lay = (HFLayerWidget) convertView;
			lay.setClickable(true);

			// index[0] is the row kind and index[1] the position within that kind's list. Kinds 1,
			// 3, 7 and 10 bind nothing here.
			int[] index = getGroupIndexMap(groupPosition);
			int index_p = index[0];
			int index_c = index[1];
			CldLog.p(TAG + "getGroupData---groupIndex---" + groupPosition + "--index_p--" + index_p
					+ "--index_c-" + index_c);
			if(index_p == 0){
				setHotelLocLay(lay);
			}else{
				if(index_p == 1){
				}else{
					if(index_p == 2){
						setHotelInfoLay(lay,mIsUpdata); 
					}else{
						if(index_p == 3){
						}else{
							if(index_p == 4){
								//初始化房源信息
								setHotelSourcesLay(lay, index_c);
							}else{
								if(index_p == 5){
									//初始化房价信息
									setHotelRoomsLay(lay, index_c);
								}else{
									if(index_p == 6){
										setPoiRoomsMore(lay);
									}else{
										if(index_p == 7){
										}else{
											if(index_p == 8){
												//初始化团购详情内容
												setPoiGroups(lay, index_c);
											}else{
												if(index_p == 9){
													//初始化团购更多
													setPoiGroupsMore(lay);
												}else{
													if(index_p == 10){
													}else{
														if(index_p == 11){
															//初始化内容
															setPoiCoupons(lay, index_c);
														}else{
															if(index_p == 12){
																//初始化优惠劵信息更多
																setPoiCouponsMore(lay);
															}else{
																if(index_p == 13){
																	//初始化周边信息
																	setHotelMoreLay(lay);
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
			return lay;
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
	 * One page per detail image, and zero pages when there are none.
	 */
	class PagerAdapter implements HFViewPagerAdapterWidget {
		@Override
		public int getCount() {
			if (mPoiDetail != null && mPoiDetail.getDetailsImages() != null && mPoiDetail.getDetailsImages().length>0)
			{
				return mPoiDetail.getDetailsImages().length;
			}
			else
			{
				return 0;
			}
		
		}
		@Override
		public Object instantiateItem(View parent, int position) {
			// Loads the image at this position into the page's imgPage1 widget.
			HFLayerWidget view = (HFLayerWidget) parent;
			HFImageWidget imageView = (HFImageWidget) view.findWidgetByName("imgPage1");
			if (mPoiDetail != null && mPoiDetail.getDetailsImages()!= null  && mPoiDetail.getDetailsImages().length>0)
			{
				CldHttpClient.loadImageView(mPoiDetail.getDetailsImages()[position],(ImageView)imageView.getObject(),R.drawable.load_img,R.drawable.no_icon);
			}
			
			return view;
		}
		
	}
	@Override
	protected String getModeName() {
		// Layout resource name for this mode.
		return "P4.lay";
	}

	@Override
	protected boolean initLayers() {
		return false;
	}

	@Override
	protected boolean onMessageProc(HPWidgetEventArgument argument) {
		// On back-key release it closes the image viewer if shown, otherwise cancels a showing
		// progress dialog, otherwise returns to the previous mode. The event is consumed in all
		// three cases.
		if(argument.eventType == HPWidgetEventType.eWidgetEventType_Key
				 &&argument.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK
				 && argument.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up ){
			if(layImg.getVisibility() == View.VISIBLE){
				layImg.setVisible(false);
				 lblDetails_Page_ImageCount.setVisible(false);
				 lblDetails_Page_ImageCount_1.setVisible(false);
			}else{
				if (CldProgress.isShowProgress()) {
					CldProgress.cancelProgress();
				} else {
					HFModesManager.returnMode();
				}
			}
			return true;
		}
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 101 is acted on; calendar_type defaults to check-in when missing.
		if (resultCode == 101) {
			int calendarType = data.getIntExtra("calendar_type", CALENDAR_TYPE_IN);
			if (calendarType == CALENDAR_TYPE_IN) {
				/* 更新页面相关信息 */
				selectedIn = data.getStringExtra("selecteddate");
			} else if (calendarType == CALENDAR_TYPE_OUT) {
				/* 更新页面相关信息 */
				selectedOut = data.getStringExtra("selecteddate");
			}
			// A missing date stops the update.
			if (selectedIn == null || selectedOut == null) {
				return;
			}
			// Dates are ordered by String.compareTo. When check-in is the same as or after
			// check-out, check-out becomes the day after check-in.
			if (selectedIn.compareTo(selectedOut) >= 0) {
				selectedOut = CldHotelDetailUtil.getNextDate(selectedIn);
			}
			// For bookable hotels the cache is cleared, since room lists for the old dates no
			// longer apply. Sources are then requested again for the new dates.
			if(mPoiDetail.getBook() == 1){
				clearRoomsCache();
				getHotelRoomInfos(poiId, selectedIn, selectedOut,"",CheckType.GET_RATE_SOURCE);
				updateForCalendar = true;
			}
		}
	}

	/**
	 * Orders sources by ascending numeric price, so "88" sorts before "120". A price that
	 * Float.valueOf cannot parse throws.
	 */
	public class SourceComparator implements Comparator {

		@Override
		public int compare(Object arg0, Object arg1) {
			Float price1 = Float.valueOf(((CldDataSource) arg0).getPrice());
			Float price2 = Float.valueOf(((CldDataSource) arg1).getPrice());
			return price1.compareTo(price2);
		}
	}
	
	{   
		// Instance initializer: a handler is made for each screen as it is constructed, on the
		// constructing thread's looper.
		handler = new Handler() 
		{
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Sorts a copy, so sources keeps server order. The cheapest source's index in that
				// unsorted list becomes cur_source_pos; prices 300, 150 and 200 give index 1.
				case 2169:
					CldProgress.cancelProgress();
					List<CldDataSource> sourceList = new ArrayList<CldDataSource>();
					Iterator<CldDataSource> iterator = sources.iterator();
					while (iterator.hasNext()) {
						CldDataSource source = iterator.next();
						sourceList.add(source);
					}
					if (sourceList.size() > 0) {
						if (sourceList.size() > 1) {
							Collections.sort(sourceList, new SourceComparator());
						}
						// The cheapest source is selected at its row in sources and its rooms are
						// requested. rooms is
						// cleared now, so the room rows stay empty until 2167 arrives.
						CldDataSource source = sourceList.get(0);
						cur_source_pos = sources.indexOf(source);
						if (rooms != null) {
							rooms.clear();
						}
						getHotelRoomInfos(poiId, selectedIn, selectedOut,""+source.getSrcId(),CheckType.GET_RATE_PLAN);
					}
					// No break: control falls into the 2167 case, which finds rooms empty, caches
					// nothing and rebuilds the list a second time.
					updateHotelDetail(false);
					// 继续执行房间信息的处理
				case 2167:
					// Stores a copy of rooms under the first room's fromName with the current
					// time, so a later tap on the same source can reuse it.
					CldProgress.cancelProgress();
					if (rooms != null && rooms.size() > 0) {
						long now = System.currentTimeMillis();
						String fromName = rooms.get(0).getFromName();
						List<HotelRoom> cahces = new ArrayList<HotelRoom>();
						Iterator<HotelRoom> iter = rooms.iterator();
						while (iter.hasNext()) {
							HotelRoom room = iter.next();
							cahces.add(room);
						}
						cacheRooms.put(fromName, cahces);
						cacheTimes.put(fromName, now);
					}
					updateHotelDetail(false);
					break;
				// Room and source failures show a toast and still rebuild the list.
				case 2168:
					CldProgress.cancelProgress();
					CldHotelDetailUtil.showToast("未获取到酒店房间信息");
					updateHotelDetail(false);
					break;
				case 2170:
					CldProgress.cancelProgress();
					CldHotelDetailUtil.showToast("未获取到酒店资源信息");
					updateHotelDetail(false);
					break;
				default:
					break;
				}
			}
		};
	}
	/**
	 * Counts non-overlapping occurrences of ch in str: ("aaaa", "aa") gives 2.
	 */
	public int ContainStr(String str,String ch){
		if(str.indexOf(ch)==-1){
			return 0;
		}
		int conut = 0;
		
		while(str.indexOf(ch)!=-1){
			conut++;
			str=str.substring(str.indexOf(ch)+ch.length());
		}
		return conut;
	}

	public void getRoomsFromCache(int srcId, String fromName) {
		CldLog.p(TAG + "getRoomsFromCache--srcId--" + srcId + "fromName--" + fromName);
		// A source with no stored time keeps mills at 0.
		long mills = 0L;
		if (cacheTimes.containsKey(fromName)) {
			mills = (long) cacheTimes.get(fromName);
		}
		// Cached rooms are used only when the key exists and isCacheOutTime accepts the stored
		// time; otherwise the rooms are requested from the network. Cached rooms are appended, so
		// callers clear rooms first.
		if (cacheRooms.containsKey(fromName) && CldHotelDetailUtil.isCacheOutTime(mills)) {
			rooms.addAll((ArrayList<HotelRoom>) cacheRooms.get(fromName));
		} else {
			getHotelRoomInfos(poiId, selectedIn, selectedOut, ""+srcId,CheckType.GET_RATE_PLAN); 
		}
	}

	/**
	 * Empties both maps together so the times and lists stay paired.
	 */
	public void clearRoomsCache() {
		if (cacheTimes != null) {
			cacheTimes.clear();
		}
		if (cacheRooms != null) {
			cacheRooms.clear();
		}
	}
	@Override
	public void onGetPoiSearchResult(int errCode, CldSearchResult result) {
		// Near-search answer. A zero error code with at least one POI opens the results screen,
		// zero results give a toast, and any error shows the network toast.
		CldProgress.cancelProgress();
		if (errCode == 0 && result != null) {
			List<CldPoiInfo> pois = result.pois;
			if (pois.size() > 0) {
				CldHotelDetailUtil.createSearchResult(getContext(), seatchKey, pois);
			} else {
				CldHotelDetailUtil.showToast("没有搜索到结果");
			}
		} else {
			Toast.makeText(getContext(), getResources().getString(R.string.common_network_abnormal), Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * 酒店详情条目映射
	 * 0 距离, 1 图片, 2 详情, 3 特色, 4 房源, 5 房间, 6 房间更多,
	 * 7 团购标题, 8 团购, 9 团购更多, 10 优惠券标题, 11 优惠券, 12 优惠券更多, 13 周边更多
	 */
	private int[] getGroupIndexMap(int groupPosition) {
	// Maps a flat list position to {row kind, index in its list}. Rows run: header, then sources
	// with the current source's room rows right after it, then the group block, the coupon block
	// and the closing row.
	int[] map = { 0, 0 };
	// 酒店房源数据
	int mHLen = getRoomsLen();
	// 团购信息
	int mGLen = getGroupLen();
	// 优惠券数据
	int mCLen = getCouponLen();
	int mLen = getListSize();
	CldLog.i("酒店详情条目映射", "条目总数--" + mLen);

	int hotel_source_len = sources.size();
	int hotel_room_len = mHLen;
	int group_len = mGLen;
	int coupon_len = mCLen;
	int map_len = LIST_COUNT_HEAD;
	// Take four header rows, three sources, cur_source_pos 0 and two rooms. Position 4 is source
	// 0, positions 5 and 6 are rooms 0 and 1, and positions 7 and 8 are sources 1 and 2.
	if (groupPosition >= map_len) {
		if (groupPosition < map_len + hotel_source_len + hotel_room_len) {
			// 当前房源下的房间信息
			if (cur_source_pos + map_len < groupPosition
					&& groupPosition <= cur_source_pos + map_len + hotel_room_len) {
				// With more than five rooms collapsed, getRoomsLen gives 6, so the first five rows
				// are rooms and the sixth is the "more" row. With five or fewer collapsed, the
				// last row is a room too.
				if (groupPosition != cur_source_pos + map_len + hotel_room_len
						|| (!isRoomExpanded && hotel_room_len <= 5)) {
					int rooms_gindex = groupPosition - (cur_source_pos + map_len) - 1;
					map[0] = 5;
					map[1] = rooms_gindex;
				} else {
					map[0] = 6;
					map[1] = 0;
				}
			} else if (groupPosition > cur_source_pos + map_len) {
				if (cur_source_pos + map_len + hotel_room_len > groupPosition) {
					map[0] = 4;
					map[1] = 0;
				} else {
					int rooms_gindex = groupPosition - (cur_source_pos + map_len + hotel_room_len);
					map[0] = 4;
					map[1] = rooms_gindex;
				}
			} else {
				// Sources at or before the current one map straight from their offset after the
				// header.
				int sources_gindex = groupPosition - map_len; 
				map[0] = 4;
				map[1] = sources_gindex;
			}
			// 此为最后一个详情项目
		} else if (groupPosition == mLen - LIST_COUNT_END) {
			// The last position is the closing row, kind 13.
			map[0] = 13;
			map[1] = 0;
			// 团购信息
		} else if (nearGroupslist.size() > 0
				&& ((nearGroupslist.size() == 1 && groupPosition < map_len + hotel_source_len 
						+ hotel_room_len + 2) || 
						(nearGroupslist.size() > 1 && !isGroupExpanded && groupPosition < map_len
				+ hotel_source_len + hotel_room_len + 3) || (nearGroupslist.size() > 1 && isGroupExpanded && groupPosition 
						< nearGroupslist.size() + map_len + hotel_source_len + hotel_room_len + 2))) {
			// The group block has getGroupLen rows: the title, then one item when collapsed or all
			// items when expanded, then the "more" row when there are two or more groups.
			CldLog.i("酒店详情条目映射", "团购条目--");
			if (groupPosition == map_len + hotel_source_len + hotel_room_len) {
				CldLog.i("酒店详情条目映射", "团购条目--7");
				map[0] = 7;
				map[1] = 0;
			} else if ((!isGroupExpanded && groupPosition == map_len + hotel_source_len + hotel_room_len + 1) 
					|| (isGroupExpanded && groupPosition 
							<= nearGroupslist.size() + map_len + hotel_source_len + hotel_room_len)) {
				CldLog.i("酒店详情条目映射", "团购条目--8");
				map[0] = 8;
				map[1] = groupPosition - (map_len + hotel_source_len + hotel_room_len + 1);
			} else {
				CldLog.i("酒店详情条目映射", "团购条目--9");
				map[0] = 9;
				map[1] = 0;
			}
			// 优惠卷
		} else if (groupPosition <= map_len + hotel_source_len + hotel_room_len + group_len + coupon_len) {

			// Coupon block: the title, then up to three items when collapsed. The last position is
			// the "more" row, unless there are at most three coupons and the list is collapsed,
			// when it is the last item. Five coupons collapsed give the title, items 0 to 2, then
			// "more".
			if (groupPosition == map_len + hotel_source_len + hotel_room_len + group_len) {
				map[0] = 10;
				map[1] = 0;

				// 优惠卷内容
			} else if (groupPosition < map_len + hotel_source_len + hotel_room_len + group_len + coupon_len - 1) {
				int coupon_gindex = groupPosition - (map_len + hotel_source_len + hotel_room_len + group_len + 1);
				map[0] = 11;
				map[1] = coupon_gindex;
				// 优惠卷更多
			} else if (groupPosition == map_len + hotel_source_len + hotel_room_len + group_len + coupon_len - 1) {
				if (!isCouponExpanded && coupon_len <= 4) {
					int coupon_gindex = groupPosition - (map_len + hotel_source_len + hotel_room_len + group_len + 1);
					map[0] = 11;
					map[1] = coupon_gindex;
				} else {
					map[0] = 12;
					map[1] = 0;
				}
			}

		}
	} else {
		// 头部条目直接对应其序号
		map[0] = groupPosition;
		// Header rows map to the kind equal to their position.
		map[1] = 0;
	}

	return map;
}
	
	/**
	 * 返回周边信息，房间信息列表条目数
	 * 
	 * @return
	 */
	private int getListSize() {
		// 酒店房源信息
		int mSLen = sources.size();
		// 酒店房间数据
		int mHLen = getRoomsLen();
		// 团购信息
		int mGLen = getGroupLen();
		// 优惠券数据
		int mCLen = getCouponLen();

		int totle = 0;
		CldLog.i("酒店详情条目映射", "nearGroupslist.size()--" + nearGroupslist.size());
		// Total rows are sources + room rows + group rows + coupon rows + header + closing row.
		// Three sources, two rooms, no deals and a header of 4 give 10.
		totle = mSLen + mHLen + mGLen + mCLen + LIST_COUNT;
		return totle;
	}

	/**
	 * 房间信息长度
	 * 
	 * @return
	 */
	private int getRoomsLen() {
		// Up to five rooms need no extra row. More than five take 6 rows when collapsed (five
		// rooms and "more") and size + 1 when expanded.
		int mHLen = rooms.size();
		if (rooms != null && rooms.size() > 0) {
			// 房间小于五个不需要更多
			if (rooms.size() <= 5) {
				mHLen = rooms.size();
			} else {
				// 房间大于五个，没点更多
				if (!isRoomExpanded) {
					mHLen = 6;
					// 判断点了更多
				} else {
					mHLen = rooms.size() + 1;
				}
			}
		}
		return mHLen;
	}

	/**
	 * 优惠券条目数
	 * 
	 * @return
	 */
	private int getCouponLen() {
		// No coupons give 0 rows, and one to three give size + 1 (title and items). More than
		// three give 5 collapsed (title, three items, "more") or size + 2 expanded.
		int mCLen = 0;
		if(nearCouponslist.size() == 0){
			mCLen = 0;
		}else if(nearCouponslist.size()<=3){
			mCLen = nearCouponslist.size() + 1;
		}else{
			if (!isCouponExpanded) {
				mCLen = 5;
			} else {
				mCLen = nearCouponslist.size() + 2;
			}
		}
		
		return mCLen;
	}

	/**
	 * 团购信息条目数
	 * 
	 * @return
	 */
	private int getGroupLen() {
		// No groups give 0 rows, and one group gives 2 (title and item). More give 3 collapsed
		// (title, one item, "more") or size + 2 expanded.
		int mGLen = 3;
		if(nearGroupslist.size() == 0){
			mGLen = 0;
		}else if (nearGroupslist.size() == 1) {
			mGLen = 2;
		} else {
			if (!isGroupExpanded) {
				mGLen = 3;
			} else {
				mGLen = 2 + nearGroupslist.size();
			}
		}
		return mGLen;
	}
}
