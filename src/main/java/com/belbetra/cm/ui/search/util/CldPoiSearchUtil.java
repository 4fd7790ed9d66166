/*
 * Static helpers for the POI search screens. They build the swipeable result-detail pages, adapt
 * history and suggestion data to the HF expandable list widget, and keep search and district
 * history in the local database. They also run reverse geocoding and POI detail lookups, and move
 * the map so results can be seen. Shared static state (the switched-city district, the selection
 * listeners and isfromB41) is read by later calls, so the matching setters must run before the
 * flows that consult them. Detail pagers hand taps to OnViewClickListener, which parses
 * "group;child" view tags, and several network callbacks hop to the UI thread before touching
 * views or creating modes.
 */
package com.belbetra.cm.ui.search.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.misc.statistics.CldStatisticUtils;
import com.belbetra.cm.ui.base.BaseHFModeActivity;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.util.CldLocationUtil;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.search.mode.CldModeN11;
import com.belbetra.cm.ui.search.mode.CldModeP1;
import com.belbetra.cm.ui.search.mode.CldModeS31;
import com.belbetra.cm.ui.search.mode.CldModeS8;
import com.belbetra.cm.ui.travel.util.CldModeG5Util;
import com.belbetra.cm.ui.view.CustomTextView;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.search.CldSearchResultUtil;
import com.belbetra.cm.util.share.CldShareUtil;
import com.belbetra.cm.util.speach.CldSpeachUtils;
import com.belbetra.db.sqlite.WhereBuilder;
import com.belbetra.db.utils.CldDbUtils;
import com.belbetra.db.utils.DbException;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.favorites.FavoritePoiInfo;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.model.LatLngBounds;
import com.belbetra.mapapi.model.SearchPattern;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.mapapi.search.app.api.CldBusLineSearchOption;
import com.belbetra.mapapi.search.app.api.CldOnGetGeoCoderResultListener;
import com.belbetra.mapapi.search.app.api.CldOnPoiDetailSearchResultListener;
import com.belbetra.mapapi.search.app.api.CldOnPoiSearchResultListener;
import com.belbetra.mapapi.search.app.api.CldPoiCitySearchOption;
import com.belbetra.mapapi.search.app.api.CldPoiDetailOption;
import com.belbetra.mapapi.search.app.api.CldReverseGeoCodeOption;
import com.belbetra.mapapi.search.app.model.CldGeoCodeResult;
import com.belbetra.mapapi.search.app.model.CldPoiDetailResult;
import com.belbetra.mapapi.search.app.model.CldProtSearch;
import com.belbetra.mapapi.search.app.model.CldReverseGeoCodeResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec.CldPoiInfo;
import com.belbetra.mapapi.search.busline.CldBuslineSearch;
import com.belbetra.mapapi.search.exception.IllegalSearchArgumentException;
import com.belbetra.mapapi.search.geocode.CldGeoCoder;
import com.belbetra.mapapi.search.geocode.ReverseGeoCodeResult;
import com.belbetra.mapapi.search.poi.CldPositonInfos;
import com.belbetra.mapapi.search.poi.CldPositonInfos.PositionInfor;
import com.belbetra.mapapi.search.poi.CldPositonInfos.PositionListener;
import com.belbetra.mapapi.search.poi.CldPositonInfos.PositionType;
import com.belbetra.nv.datastruct.CldBaseGlobalvas;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldCoordUtil;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.ols.module.search.parse.ProtCommon;
import com.belbetra.ols.module.search.parse.ProtSearch;
import com.belbetra.ols.module.search.parse.ProtSpec;
import com.belbetra.typecode.CldTypeCode;
import com.belbetra.utils.CldGBK2Alpha;
import com.belbetra.utils.CldNumber;

import hmi.mapctrls.HPMapControl;
import hmi.mapctrls.HPMapProjection;
import hmi.packages.HPCommonAPI;
import hmi.packages.HPDefine;
import hmi.packages.HPDefine.HPLRect;
import hmi.packages.HPDefine.HPPoint;
import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPSysEnv;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CldPoiSearchUtil {
	private static HPCommonAPI hApi = null;
	private static HPSysEnv sysEnv = null;
	private static PoiSelectedListner mPoiSelectedListner = null;
	/**
	 * Listener for route-point selection, fired by seleteRouteLocation. Unlike
	 * mSwitchDistrictListner, it stays registered after it fires.
	 */
	private static PoiSelectedListner mPoiSelectedRoute = null;
	private static PoiSelectedDistrictListner mPoiSelectedDistrictListner = null;
	/**
	 * One-shot listener. switchDistrict calls it once and then sets it back to null.
	 */
	private static SwitchDistrictListner mSwitchDistrictListner = null;
	/**
	 * selectedPoi resets this to null after each delivery to the selection listener. It is typed
	 * Object, so callers cast it back themselves.
	 */
	public static Object selectOldObject = null;
	/**
	 * When true, getSearchCityIdAndName answers at once from hDistrictId and hdistrictName and
	 * does not reverse geocode the current position.
	 */
	private static boolean isSwitchedCity = false;
    /**
     * These three h-prefixed values describe the switched-to city. They keep their initial values
     * until the matching setters replace them.
     */
    private static int hDistrictId = 440300;
    private static String hShortName = "深圳市";
    private static String hdistrictName = "深圳市";
    private static int type = -1;
    private static int routetype =1;
    /**
     * Page size for city POI searches in poiSearch and, through getPagecapacity, for bus line
     * searches in searchTransit.
     */
    private static int PAGECAPACITY = 10;
    private static final int TXT_SIZE = 24;
    /**
     * A public district pair that is separate from the h-prefixed switched-city fields read by
     * getSearchCityIdAndName.
     */
    public static int districtId = 440300;
    public static String districtName = "深圳市";
    /**
     * Row count from the last history load that returned a non-null list. getSearchHistoryNum
     * returns it, so it stays 0 or stale until one of the getHistoryList variants has run.
     */
    private static int mNumHistory;
    private static String roadName = "";
    public static Object getSelectOldObject() {
		return selectOldObject;
	}

	public static void setSelectOldObject(Object selectOldObject) {
		CldPoiSearchUtil.selectOldObject = selectOldObject;
	}

	
	/**
	 * 
	 * @return the mSwitchDistrictListner
	 */
	public static SwitchDistrictListner getmSwitchDistrictListner() {
		return mSwitchDistrictListner;
	}

	/**
	 * 
	 * @param mSwitchDistrictListner
	 *            the mSwitchDistrictListner to set
	 */
	public static void setmSwitchDistrictListner(SwitchDistrictListner mSwitchDistrictListner) {
		CldPoiSearchUtil.mSwitchDistrictListner = mSwitchDistrictListner;
	}

	/**
	 * 
	 * @return the isSwitchedCity
	 */
	public static boolean isSwitchedCity() {
		return isSwitchedCity;
	}

	/**
	 * 
	 * @param isSwitchedCity
	 *            the isSwitchedCity to set
	 */
	public static void setSwitchedCity(boolean isSwitchedCity) {
		CldPoiSearchUtil.isSwitchedCity = isSwitchedCity;
	}

	/**
	 * 
	 * @return the hDistrictId
	 */
	public static int gethDistrictId() {
		return hDistrictId;
	}

	/**
	 * 
	 * @param hDistrictId
	 *            the hDistrictId to set
	 */
	public static void sethDistrictId(int hDistrictId) {
		CldPoiSearchUtil.hDistrictId = hDistrictId;
	}

	/**
	 * 
	 * @return the hShortName
	 */
	public static String gethShortName() {
		return hShortName;
	}

	/**
	 * 
	 * @param hShortName
	 *            the hShortName to set
	 */
	public static void sethShortName(String hShortName) {
		CldPoiSearchUtil.hShortName = hShortName;
	}

	/**
	 * 
	 * @return the hdistrictName
	 */
	public static String getHdistrictName() {
		return hdistrictName;
	}

	/**
	 * 
	 * @param hdistrictName
	 *            the hdistrictName to set
	 */
	public static void setHdistrictName(String hdistrictName) {
		CldPoiSearchUtil.hdistrictName = hdistrictName;
	}
	/**
	 * 
	 * @return the type
	 */
	public static int getType() {
		return type;
	}

	public static int getRoutetype() {
		return routetype;
	}

	public static void setRoutetype(int routetype) {
		CldPoiSearchUtil.routetype = routetype;
	}

	/**
	 * 
	 * @param type
	 *            the type to set
	 */
	public static void setType(int type) {
		CldPoiSearchUtil.type = type;
	}
	public static int getPagecapacity() {
		return PAGECAPACITY;
	}
	/**
	 * Receives the raw reverse geocode result from getPoiInforByPointOnLongPress, or null when the
	 * geocoder rejects the request arguments.
	 */
	public interface OnLongPressResultListner {
		public void OnLongPressResult(CldReverseGeoCodeResult mResult);
	}

	public interface OnUpdateActivity {
		public void onUpdate(Object poiName, int groupPosition, int childPosition, int stackLen);
	}

	/**
	 * Used for two separate registrations: the general selection listener that selectedPoi fires,
	 * and the route listener that seleteRouteLocation fires.
	 */
	public interface PoiSelectedListner {
		void onPoiselected(PoiSelectedBean object);
	}

	public static PoiSelectedListner getPoiSelectedRoute() {
		return mPoiSelectedRoute;
	}

	public static void setPoiSelectedRoute(PoiSelectedListner mPoiSelectedRoute) {
		CldPoiSearchUtil.mPoiSelectedRoute = mPoiSelectedRoute;
	}

	public interface PoiSelectedDistrictListner {
		void onPoiselected(HPPOISearchAPI.HPPSDistrictInfo object);
	}

	
	public static PoiSelectedDistrictListner getPoiSelectedDistrictListner() {
		return mPoiSelectedDistrictListner;
	}


	public static void setPoiSelectedDistrictListner(PoiSelectedDistrictListner mPoiSelectedDistrictListner) {
		CldPoiSearchUtil.mPoiSelectedDistrictListner = mPoiSelectedDistrictListner;
	}


	public static PoiSelectedListner getmPoiSelectedListner() {
		return mPoiSelectedListner;
	}

	public static void setmPoiSelectedListner(PoiSelectedListner mPoiSelectedListner) {
		CldPoiSearchUtil.mPoiSelectedListner = mPoiSelectedListner;
	}

	
	/**
	 * Returns every saved history row. As a side effect it refreshes the count behind
	 * getSearchHistoryNum.
	 */
	public static List<SearchHistoryBean> getSearchHistoryLst() {
		return CldPoiSearchUtil.getHistoryList();
	}

	/**
	 * With isAll false, at most the first 20 rows of the saveTime-ordered list come back. With
	 * true, all rows are returned.
	 */
	public static List<SearchHistoryBean> getSearchHistoryLst(boolean isAll) {
		return CldPoiSearchUtil.getHistoryList(isAll);
	}

	public static int getSearchHistoryNum(){
		return mNumHistory;
	}
	/**
	 * 
	 * @param str
	 *            搜索内容
	 * @param listviewitem
	 *            列表数据，每一行是一个搜索记录对象
	 */
	public static boolean isContains(String str, String listviewitem) {
		// Returns true when listviewitem occurs inside str, not the other way round. When
		// listviewitem is not Chinese, both strings are first converted with gbk2kp and
		// lower-cased, and the test runs on the converted forms. A null argument is not guarded.
		String dstStr1 = str;
		String dstStr2 = listviewitem;
		if (!CldModeUtils.isChinese(listviewitem)) {
			dstStr2 = CldGBK2Alpha.gbk2kp(listviewitem).toLowerCase();
			dstStr1 = CldGBK2Alpha.gbk2kp(str).toLowerCase();
		}
		if (dstStr1.indexOf(dstStr2) != -1) {
			return true;
		}
		return false;
	}

	/**
	 * 填充子项详情滑块
	 */
	public static void addSearchChildLsv(HFLayerWidget layerWidget, List<Object> poiList, Context context, int groupPosition,
			int groupIndex, int currentIndex, OnUpdateActivity onUpdateActivity, FavoritePoiInfo favoritePoiInfo) {
		// Builds a looping pager of detail pages for child POIs. Here the dot row is always
		// hidden, unlike in addSearchDetailLsv. With more than one item the pages are ordered as
		// [last, 0 .. size-1, first], so swiping past either end reaches a copy of the item at the
		// opposite end; three items give five pages.
		CldLog.i("clp", "addSearchChildLsv");
		RelativeLayout detailView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.search_detail_view, null);
		CldModeUtils.formatViewSize(detailView);
		LinearLayout pointLayout = (LinearLayout) detailView.findViewById(R.id.point_liner);
		pointLayout.setVisibility(View.INVISIBLE);
		layerWidget.removeAllViews();
		layerWidget.addView(detailView);
		ArrayList<View> pageViews = new ArrayList<View>();
		pageViews.clear();
		int size = poiList.size();
		// 首尾各多加一页，用于循环滑动
		if (size > 1) {
			pageViews.add(getChildItemView(layerWidget, poiList, context, groupPosition, size - 1, onUpdateActivity, favoritePoiInfo));
		}
		for (int index = 0; index < size; index++) {
			pageViews.add(getChildItemView(layerWidget, poiList, context, groupPosition, index, onUpdateActivity, favoritePoiInfo));
		}
		if (size > 1) {
			pageViews.add(getChildItemView(layerWidget, poiList, context, groupPosition, 0, onUpdateActivity, favoritePoiInfo));
		}
		ViewPager viewPager = (ViewPager) detailView.findViewById(R.id.viewPager);
		ViewPageAdapter adapter = new ViewPageAdapter(context, pageViews);
		PageViewChangeListener pageListener = new PageViewChangeListener();
		// A negative groupIndex leaves the listener's own group index at its default.
		if (groupIndex >= 0) {
			pageListener.setGroupIndex(groupIndex);
		}
		pageListener.setDisplayPoiInfo(poiList);
		pageListener.setmCtx(context);
		pageListener.setPoi_liner(pointLayout);
		pageListener.setmOnUpdateActivity(onUpdateActivity);
		// The listener gets its data, context, dot row and pager before setAdapter, and
		// setCurrentItem runs last, so the listener is fully configured when the pager moves to
		// its start page.
		viewPager.setOnPageChangeListener(pageListener);
		pageListener.setViewPager(viewPager);
		viewPager.setAdapter(adapter);
		// getViewPageIndex maps the data index onto the padded pages; for example, item 2 of 3
		// goes to page 3.
		viewPager.setCurrentItem(getViewPageIndex(currentIndex, poiList));
	}

	private static View getChildItemView(HFLayerWidget layerWidget, List<Object> poiList, Context context, int groupPosition,
			int index, OnUpdateActivity onUpdateActivity, FavoritePoiInfo favoritePoiInfo) {
		// Inflates one detail page for poiList[index]. The tablet layout is used when isTable
		// reports a large screen. Both layouts are searched for the same view ids, and the calls
		// on those views would fail with a null pointer if an id were missing.
		CldLog.i("滑块布局", "CldPoiSearchUtil--getChildItemView--displayPoiInfo--" + poiList.size());
		LayoutInflater inflater = LayoutInflater.from(context);
		View itemView;
		if (isTable(context)) {
			itemView = inflater.inflate(R.layout.search_detail_item_table, null);
		} else {
			itemView = inflater.inflate(R.layout.search_detail_item, null);
		}
		CldModeUtils.formatViewSize(itemView);
		RelativeLayout topLayout = (RelativeLayout) itemView.findViewById(R.id.poi_top_relay);
		// The tag format is "group;child" with child set to -1. OnViewClickListener.onClick splits
		// it on ';' and uses the group part as the index into displayPoiInfo.
		topLayout.setTag(index + ";-1");
		OnViewClickListener clickListener = new OnViewClickListener(favoritePoiInfo);
		clickListener.setDisplayPoiInfo(poiList);
		clickListener.setCtx(context);
		topLayout.setOnClickListener(clickListener);
		CustomTextView nameView = (CustomTextView) itemView.findViewById(R.id.tvw_poiname);
		CustomTextView detailTextView = (CustomTextView) itemView.findViewById(R.id.tvw_detail);
		LinearLayout iconLayout = (LinearLayout) itemView.findViewById(R.id.list_item_icon_lay);
		HFModesManager.setDrawable((ImageView) itemView.findViewById(R.id.img_detail), 43030);
		LinearLayout detailLayout = (LinearLayout) itemView.findViewById(R.id.poi_detail_liner);
		LinearLayout districtLayout = (LinearLayout) itemView.findViewById(R.id.district_liner);
		setBottomMenu(index, -1, context, itemView, clickListener);
		CldLog.p("addSearchDetailLsv groupPosition=" + index);
		// The list must hold CldPoiInfo objects; any other element type fails this cast with a
		// ClassCastException.
		CldPoiInfo poiInfo = (CldPoiInfo) poiList.get(index);
		String name = poiInfo.name;
		String poiAddress = getPoiAddress(poiInfo);
		ProtSpec.DeepInfo deepInfo = poiInfo.deepInfo;
		boolean hasGroupBuy = deepInfo != null && deepInfo.has_group_buy;
		boolean hasBillbear = deepInfo != null && deepInfo.has_billbear;
		float rating = deepInfo != null ? deepInfo.rating : 0.0F;
		String price = deepInfo != null ? deepInfo.price : "";
		String tag = deepInfo != null ? deepInfo.tag : "";
		boolean bookButton = deepInfo != null && deepInfo.book_button;
		// The booking icon is shown only for hotel type codes (decimal text starting with 12)
		// whose deep info also enables the book button.
		boolean isBookable = isHotel(poiInfo.typeCode) && bookButton;
		String distance = "";
		View itemIconView = CldPoiDetail.getItemIconView(context, isBookable, hasGroupBuy,
				deepInfo != null ? poiInfo.deepInfo.source_logo : "", hasBillbear);
		iconLayout.removeAllViews();
		iconLayout.addView(itemIconView);
		int iconWidth = itemIconView.getMeasuredWidth();
		CldModeUtils.measureView(itemIconView);
		CldModeUtils.measureView(detailLayout);
		CldModeUtils.measureView(nameView);
		int screenWidth = HFModesManager.getScreenWidth();
		int detailWidth = detailLayout.getMeasuredWidth() + CldModeUtils.getScaleX(9) * 2;
		int nameWidth = CldModeUtils.getStringWidth(context, name, CldModeUtils.getScaleX(30), 0);
		// The name width is capped by the screen width minus the detail block (plus 9 scaled px on
		// each side), minus the icon block (plus 10 on each side), minus fixed gaps of 24 and 28
		// scaled px. A name that already fits keeps its own measured width at 30 scaled px.
		int maxNameWidth = screenWidth - detailWidth - (iconWidth + CldModeUtils.getScaleX(10) * 2) - CldModeUtils.getScaleX(24)
				- CldModeUtils.getScaleX(28);
		RelativeLayout.LayoutParams nameParams = (RelativeLayout.LayoutParams) nameView.getLayoutParams();
		if (maxNameWidth < nameWidth) {
			nameParams.width = maxNameWidth;
		} else {
			nameParams.width = nameWidth;
		}
		nameView.setLayoutParams(nameParams);
		// The deep-info row (distance, stars, tag, price) is used when any of rating, price or tag
		// is present. Otherwise a single line with distance and address is shown.
		boolean showDeepInfo = rating > 0.0F || !TextUtils.isEmpty(price) || !TextUtils.isEmpty(tag);
		int x = poiInfo.getX();
		int y = poiInfo.getY();
		int typeCode = poiInfo.typeCode;
		// The server-supplied distance is used when it is non-zero, the type code is not 19060100
		// and both coordinates are positive. Otherwise the distance is computed from x and y. In
		// both cases it stays empty until the first location fix has succeeded.
		if (poiInfo.distance != 0 && typeCode != 19060100 && x > 0 && y > 0) {
			if (CldNaviCtx.isFirstLocSuccess()) {
				distance = CldModeUtils.getDistanceByLoc(poiInfo.distance, false);
			}
		} else if (CldNaviCtx.isFirstLocSuccess()) {
			distance = CldSearchUtils.getDistance(x, y);
		}
		if (showDeepInfo) {
			if (!TextUtils.isEmpty(distance)) {
				if (!TextUtils.isEmpty(poiAddress)) {
					// Distance and address are joined with three spaces. Without an address, the
					// distance stands alone.
					poiAddress = distance + "   " + poiAddress;
				} else {
					poiAddress = distance;
				}
			}
			CustomTextView distanceView = new CustomTextView(context);
			districtLayout.addView(distanceView);
			distanceView.setText(poiAddress);
			LinearLayout.LayoutParams distanceParams = (LinearLayout.LayoutParams) distanceView.getLayoutParams();
			distanceParams.gravity = Gravity.CENTER;
			distanceParams.rightMargin = CldModeUtils.getScaleX(30);
			distanceView.setLayoutParams(distanceParams);
			distanceView.setText(distance);
			distanceView.setTextSize(24);
			distanceView.setTextColor(context.getResources().getColor(R.color.six_a0a0a0));
			// Five star images are drawn. A star gets 45060 when the rating reaches star+1, 45070
			// when the rating lies strictly between star and star+1, and 45050 otherwise. For a
			// rating of 3.5, stars 0 to 2 get 45060, star 3 gets 45070 and star 4 gets 45050. A
			// whole 3.0 gives three 45060 stars and two 45050 stars.
			if (rating > 0.0F) {
				// 五星评分
				for (int star = 0; star < 5; star++) {
					ImageView starView = new ImageView(context);
					districtLayout.addView(starView);
					LinearLayout.LayoutParams starParams = (LinearLayout.LayoutParams) starView.getLayoutParams();
					// The fifth star has a wider right margin (58 scaled px), which separates the
					// stars from the tag view added next.
					if (star < 4) {
						starParams.rightMargin = CldModeUtils.getScaleX(10);
					} else {
						starParams.rightMargin = CldModeUtils.getScaleX(58);
					}
					starParams.width = CldModeUtils.getScaleX(24);
					starParams.height = CldModeUtils.getScaleY(24);
					starParams.gravity = Gravity.CENTER;
					starView.setLayoutParams(starParams);
					if (star < rating && rating < star + 1) {
						HFModesManager.setDrawable(starView, 45070);
					} else if (rating >= star + 1) {
						HFModesManager.setDrawable(starView, 45060);
					} else {
						HFModesManager.setDrawable(starView, 45050);
					}
				}
			}
			CustomTextView tagView = new CustomTextView(context);
			districtLayout.addView(tagView);
			LinearLayout.LayoutParams tagParams = (LinearLayout.LayoutParams) tagView.getLayoutParams();
			tagParams.gravity = Gravity.CENTER;
			tagParams.rightMargin = CldModeUtils.getScaleX(52);
			tagView.setLayoutParams(tagParams);
			tagView.setSingleLine(true);
			tagView.setEllipsize(TextUtils.TruncateAt.END);
			tagView.setTextSize(24);
			tagView.setTextColor(context.getResources().getColor(R.color.six_a0a0a0));
			// An empty tag keeps its view in the row but sets it GONE, so it takes no space.
			if (TextUtils.isEmpty(tag)) {
				tagView.setVisibility(View.GONE);
			} else {
				tagView.setText(tag);
			}
			CustomTextView priceView = new CustomTextView(context);
			districtLayout.addView(priceView);
			LinearLayout.LayoutParams priceParams = (LinearLayout.LayoutParams) priceView.getLayoutParams();
			priceParams.gravity = Gravity.CENTER;
			priceView.setLayoutParams(priceParams);
			priceView.setTextColor(context.getResources().getColor(R.color.six_a0a0a0));
			if (!TextUtils.isEmpty(price)) {
				priceView.setVisibility(View.VISIBLE);
				priceView.setText(CldModeUtils.formateName(context, price));
			} else {
				priceView.setVisibility(View.GONE);
			}
		} else {
			if (!TextUtils.isEmpty(distance)) {
				if (!TextUtils.isEmpty(poiAddress)) {
					poiAddress = distance + "   " + poiAddress;
				} else {
					poiAddress = distance;
				}
			}
			CustomTextView addressView = new CustomTextView(context);
			districtLayout.addView(addressView);
			LinearLayout.LayoutParams addressParams = (LinearLayout.LayoutParams) addressView.getLayoutParams();
			addressParams.gravity = Gravity.CENTER;
			addressView.setLayoutParams(addressParams);
			addressView.setText(poiAddress);
			addressView.setSingleLine(true);
			addressView.setEllipsize(TextUtils.TruncateAt.END);
			addressView.setTextColor(context.getResources().getColor(R.color.six_a0a0a0));
			addressView.setTextSize(24);
		}
		nameView.setText(name);
		nameView.setTextColor(context.getResources().getColor(R.color.c_434343));
		// After the deep-info row is filled, the name is measured again and shortened by
		// getMaxNameStr. The budget is the layer width minus the detail block minus 50 scaled px,
		// and widths are measured at text size 15.
		CldModeUtils.measureView(nameView);
		((RelativeLayout.LayoutParams) nameView.getLayoutParams()).rightMargin = CldModeUtils.getScaleX(15);
		CldModeUtils.measureView(detailLayout);
		int detailMeasuredWidth = detailLayout.getMeasuredWidth();
		nameView.setText(getMaxNameStr(name, layerWidget.getBound().getWidth() - detailMeasuredWidth - CldModeUtils.getScaleX(50),
				15));
		return itemView;
	}

	/**
	 * 是否停车场POI（货车模式下不算）
	 */
	public static boolean isParkPoi(CldPoiInfo poiInfo) {
		// In truck mode every POI reports false here. Through this method, that also empties
		// getParkNum and getParkPrice and keeps getParkColor at its default grey.
		if (CldModeUtils.isTruckCarMode()) {
			return false;
		}
		if (poiInfo != null && poiInfo.deepInfo != null) {
			return "park".equals(poiInfo.deepInfo.deep_type);
		}
		return false;
	}

	/**
	 * 是否充电桩POI
	 */
	public static boolean isChargePoi(CldPoiInfo poiInfo) {
		if (poiInfo != null && poiInfo.deepInfo != null) {
			return "pile".equals(poiInfo.deepInfo.deep_type);
		}
		return false;
	}

	public static boolean canJumpToP5(CldPoiInfo poiInfo) {
		// Null safety comes from isParkPoi, which returns false for a null POI or missing deep
		// info before deepInfo is dereferenced here. Only park type codes 1 and 2 pass.
		if (!isParkPoi(poiInfo)) {
			return false;
		}
		ProtSpec.DeepInfo deepInfo = poiInfo.deepInfo;
		return deepInfo.park_type_code == 1 || deepInfo.park_type_code == 2;
	}

	/**
	 * 将非空号码以分号拼接
	 */
	public static String getPoiNumber(List<String> numbers) {
		// Null and empty entries are skipped and the trailing separator is cut off. So ["a", "",
		// "b"] gives "a;b", and a list holding only blanks gives "".
		String result = "";
		if (numbers != null && numbers.size() != 0) {
			String joined = "";
			for (String number : numbers) {
				if (!TextUtils.isEmpty(number)) {
					joined = joined + number + ";";
				}
			}
			if (!"".equals(joined)) {
				result = joined.substring(0, joined.length() - 1);
			}
		}
		return result;
	}

	/**
	 * 获取停车场车位显示文字
	 */
	public static String getParkNum(CldPoiInfo poiInfo, boolean withLabel) {
		boolean truckCarMode = CldModeUtils.isTruckCarMode();
		String parkNum = "";
		// Truck mode returns before any park check, so no count is shown in that mode.
		if (truckCarMode) {
			return "";
		}
		if (isParkPoi(poiInfo)) {
			ProtSpec.DeepInfo deepInfo = poiInfo.deepInfo;
			int left = deepInfo.park_left_num;
			int total = deepInfo.park_total;
			// For this one source name only the total is shown; a total of 80 gives "80", or
			// "车位:80" with the label. A total of 0 shows nothing.
			if ("喜泊客".equals(deepInfo.park_source_name)) {
				if (total > 0) {
					parkNum = "" + total;
					if (withLabel) {
						parkNum = "车位:" + parkNum;
					}
				}
			} else if (left >= 0 && total > 0) {
				parkNum = left + "/" + total;
				if (withLabel) {
					parkNum = "车位:" + parkNum;
				}
			} else if (left == -1 && total > 0) {
				parkNum = "车位:" + total;
			}
		}
		return parkNum;
	}

	public static int getParkColor(CldPoiInfo poiInfo){
    	// The colour stays the default grey unless a park POI has left >= 0 and total > 0. The
    	// tenths ratio uses integer division: left 4 of 10 gives 4 (green), 3 of 10 gives 3
    	// (amber), and 1 of 12 gives 0 (red).
    	int parkNumColor = Color.parseColor("#757575");
    	if (isParkPoi(poiInfo)) {
			int left = poiInfo.deepInfo.park_left_num;
			int total = poiInfo.deepInfo.park_total;
			if(left>=0&&total>0){
				int percent = (left*10/total);
				if(percent>=4){
					parkNumColor = Color.parseColor("#00c600");
				}else if(percent>=2&&percent<4){
					parkNumColor = Color.parseColor("#ffb74d");
				}else{
					parkNumColor = Color.parseColor("#e43939");
				}
			}			
		}
    	return parkNumColor;
    }

	/**
	 * 将文本中首次出现的关键字以指定颜色（可加粗）显示
	 */
	public static void showFormatTextView(TextView textView, String key, String text, int color, boolean bold) {
		// Only the first occurrence of key is styled. With an empty key, or a key not found, the
		// text is set plain. An empty text returns at once and leaves the view's current text in
		// place.
		if (TextUtils.isEmpty(text)) {
			return;
		}
		if (!TextUtils.isEmpty(key) && text.contains(key)) {
			int start = text.indexOf(key);
			int end = key.length() + start;
			SpannableStringBuilder builder = new SpannableStringBuilder(text);
			// Checks the range before setSpan, which throws IndexOutOfBoundsException on an
			// invalid range.
			if (start >= 0 && start < end && end <= text.length()) {
				// Text typed at either end of the span does not pick up the colour.
				builder.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				if (bold) {
					builder.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			textView.setText(builder);
			return;
		}
		textView.setText(text);
	}

	/**
	 * 获取停车场价格，非停车场返回空串
	 */
	public static String getParkPrice(CldPoiInfo poiInfo) {
		// Returns "" for anything that is not a park POI with both a price and a unit. For a park,
		// a price of "0" or a unit of 免费 keeps the default 免费. Otherwise the result is the price
		// followed directly by the unit.
		String parkPrice = "免费";
		if (poiInfo != null && poiInfo.deepInfo != null) {
			String price = poiInfo.deepInfo.price;
			String priceUnit = poiInfo.deepInfo.park_price_unit;
			if (isParkPoi(poiInfo) && !TextUtils.isEmpty(price) && !TextUtils.isEmpty(priceUnit)) {
				if (!"0".equals(price) && !"免费".equals(priceUnit)) {
					parkPrice = price + priceUnit;
				}
				return parkPrice;
			}
		}
		return "";
	}

	/**
	 * Appends one 16 by 16 scaled indicator dot, using s_point when selected and n_point
	 * otherwise. Dots are added in data order, not in padded page order.
	 */
	private static void addPointImg(LinearLayout pointLayout, Context context, boolean selected) {
		ImageView pointView = new ImageView(context);
		pointLayout.addView(pointView);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pointView.getLayoutParams();
		params.width = CldModeUtils.getScaleX(16);
		params.height = CldModeUtils.getScaleY(16);
		params.rightMargin = CldModeUtils.getScaleX(12);
		params.gravity = Gravity.TOP;
		pointView.setScaleType(ScaleType.FIT_XY);
		pointView.setLayoutParams(params);
		if (selected) {
			pointView.setImageDrawable(context.getResources().getDrawable(R.drawable.s_point));
		} else {
			pointView.setImageDrawable(context.getResources().getDrawable(R.drawable.n_point));
		}
	}

	/**
	 * 填充搜索结果详情滑块
	 */
	public static void addSearchDetailLsv(HFLayerWidget layerWidget, List<Object> poiList, Context context, int groupPosition,
			OnUpdateActivity onUpdateActivity, boolean isfromB41, int currentIndex, FavoritePoiInfo favoritePoiInfo) {
		CldLog.i("clp", "addSearchDetailLsv");
		// Wraps an out-of-range start index; for example, 7 with 5 items becomes 2. An empty list
		// skips the modulo, which avoids a division by zero.
		if (poiList.size() > 0) {
			currentIndex %= poiList.size();
		}
		// Stored in a static field because OnViewClickListener reads isfromB41 when a header is
		// tapped. The latest call sets it for every pager built afterwards.
		CldPoiSearchUtil.isfromB41 = isfromB41;
		RelativeLayout detailView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.search_detail_view, null);
		CldModeUtils.formatViewSize(detailView);
		LinearLayout pointLayout = (LinearLayout) detailView.findViewById(R.id.point_liner);
		// Dots are shown only when there is more than one item to page through.
		if (poiList.size() <= 1) {
			pointLayout.setVisibility(View.INVISIBLE);
		} else {
			pointLayout.setVisibility(View.VISIBLE);
		}
		layerWidget.removeAllViews();
		layerWidget.addView(detailView);
		ArrayList<View> pageViews = new ArrayList<View>();
		pageViews.clear();
		int size = poiList.size();
		// 首尾各多加一页，用于循环滑动
		if (size > 1) {
			pageViews.add(getGroupItemView(layerWidget, poiList, context, isfromB41, size - 1, favoritePoiInfo));
		}
		for (int index = 0; index < size; index++) {
			pageViews.add(getGroupItemView(layerWidget, poiList, context, isfromB41, index, favoritePoiInfo));
			// One dot per real item; the dot at the wrapped start index is drawn as selected.
			addPointImg(pointLayout, context, currentIndex == index);
		}
		if (size > 1) {
			pageViews.add(getGroupItemView(layerWidget, poiList, context, isfromB41, 0, favoritePoiInfo));
		}
		ViewPager viewPager = (ViewPager) detailView.findViewById(R.id.viewPager);
		ViewPageAdapter adapter = new ViewPageAdapter(context, pageViews);
		PageViewChangeListener pageListener = new PageViewChangeListener();
		pageListener.setDisplayPoiInfo(poiList);
		pageListener.setmCtx(context);
		pageListener.setPoi_liner(pointLayout);
		pageListener.setmOnUpdateActivity(onUpdateActivity);
		viewPager.setOnPageChangeListener(pageListener);
		pageListener.setViewPager(viewPager);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(getViewPageIndex(currentIndex, poiList));
	}

	/**
	 * 数据索引转为滑块页索引（多于一项时首尾各有一页附加页）
	 */
	public static int getViewPageIndex(int index, List<Object> poiList) {
		// With more than one item, page 0 is a copy of the last item, so data index i maps to page
		// i+1; for 4 items, index 0 goes to page 1 and index 3 to page 4. The last-index branch
		// gives size, the same value as 1+index. A list of one item or none has no padding and
		// maps to page 0.
		int size = poiList.size();
		int pageIndex = 1;
		if (size > 1) {
			if (index != 0) {
				pageIndex = index == poiList.size() - 1 ? poiList.size() : 1 + index;
			}
		} else {
			pageIndex = 0;
		}
		return pageIndex;
	}

	/**
	 * 滑块页索引转为数据索引
	 */
	public static int getDisplayIndex(int pageIndex, List<Object> poiList) {
		// The inverse of getViewPageIndex for padded pagers. Page 0 (the copy of the last item)
		// maps to size-1, page size+1 (the copy of the first) maps to 0, and every other page maps
		// to pageIndex-1. For 3 items, pages 0 to 4 map to 2, 0, 1, 2, 0. A null list or a single
		// item always gives 0.
		int index = 0;
		if (poiList != null && poiList.size() > 1) {
			if (pageIndex == 0) {
				pageIndex = poiList.size();
			} else if (pageIndex == poiList.size() + 1) {
				return index;
			}
			index = pageIndex - 1;
		}
		return index;
	}

	public static View getGroupItemView(HFLayerWidget layerWidget, List<Object> poiList, Context context, boolean isFromB41,
			int index, FavoritePoiInfo favoritePoiInfo) {
		// Builds one result page for poiList[index]. Unlike getChildItemView, it numbers the
		// names, shows park counts and parses charging availability. It uses the same tag scheme,
		// the same inflated ids and the same CldPoiInfo cast as getChildItemView.
		CldLog.i("滑块布局", "CldPoiSearchUtil--getGroupItemView--displayPoiInfo--" + poiList.size());
		LayoutInflater inflater = LayoutInflater.from(context);
		View itemView;
		if (isTable(context)) {
			itemView = inflater.inflate(R.layout.search_detail_item_table, null);
		} else {
			itemView = inflater.inflate(R.layout.search_detail_item, null);
		}
		CldModeUtils.formatViewSize(itemView);
		OnViewClickListener clickListener = new OnViewClickListener(favoritePoiInfo);
		clickListener.setDisplayPoiInfo(poiList);
		clickListener.setCtx(context);
		RelativeLayout topLayout = (RelativeLayout) itemView.findViewById(R.id.poi_top_relay);
		topLayout.setTag(index + ";-1");
		topLayout.setOnClickListener(clickListener);
		LinearLayout iconLayout = (LinearLayout) itemView.findViewById(R.id.list_item_icon_lay);
		CustomTextView nameView = (CustomTextView) itemView.findViewById(R.id.tvw_poiname);
		HFModesManager.setDrawable((ImageView) itemView.findViewById(R.id.img_detail), 43030);
		LinearLayout detailLayout = (LinearLayout) itemView.findViewById(R.id.poi_detail_liner);
		LinearLayout districtLayout = (LinearLayout) itemView.findViewById(R.id.district_liner);
		setBottomMenu(index, -1, context, itemView, clickListener);
		CldLog.p("addSearchDetailLsv index=" + index);
		CldPoiInfo poiInfo = (CldPoiInfo) poiList.get(index);
		String poiName = getPoiName(poiInfo);
		if (poiList.size() > 1) {
			// Names are numbered from 1 only when the pager has several items; index 0 becomes
			// "1.Name".
			poiName = (index + 1) + "." + poiName;
		}
		String poiAddress = getPoiAddress(poiInfo);
		ProtSpec.DeepInfo deepInfo = poiInfo.deepInfo;
		boolean isMaintenance = deepInfo != null && "maintenance".equals(deepInfo.deep_type) && CldPoiDetail.isShowSpePoi(poiInfo);
		boolean bookButton;
		float rating;
		boolean hasBillbear;
		boolean hasGroupBuy;
		String cdzIdle;
		String tag;
		if (deepInfo != null) {
			hasGroupBuy = deepInfo.has_group_buy;
			hasBillbear = deepInfo.has_billbear;
			rating = deepInfo.rating;
			tag = deepInfo.tag;
			cdzIdle = deepInfo.cdz_idle;
			bookButton = deepInfo.book_button;
		} else {
			tag = "";
			cdzIdle = "";
			bookButton = false;
			hasBillbear = false;
			hasGroupBuy = false;
			rating = 0.0F;
		}
		int x = poiInfo.getX();
		int y = poiInfo.getY();
		boolean isBookable = isHotel(poiInfo.typeCode) && bookButton;
		View itemIconView = CldPoiDetail.getItemIconView(context, isBookable, hasGroupBuy, deepInfo != null ? deepInfo.source_logo : "",
				hasBillbear);
		iconLayout.removeAllViews();
		iconLayout.addView(itemIconView);
		// Sizes the name view before the deep-info row is built. The name is measured and
		// shortened again near the end of the method.
		resetTVWidth(isMaintenance, isBookable, hasGroupBuy, detailLayout, iconLayout, nameView, poiName);
		// Park and charging POIs use the deep-info row even without a rating or a tag.
		boolean showDeepInfo = rating > 0.0F || !TextUtils.isEmpty(tag) || isParkPoi(poiInfo) || isChargePoi(poiInfo);
		// The distance text comes from CldModeUtils.getDistanceByLoc for x and y with short
		// formatting. The rows below add a view for it only when it is non-empty.
		String distance = CldModeUtils.getDistanceByLoc(x, y, false);
		if (showDeepInfo) {
			if (!TextUtils.isEmpty(distance)) {
				CustomTextView distanceView = new CustomTextView(context);
				districtLayout.addView(distanceView);
				LinearLayout.LayoutParams distanceParams = (LinearLayout.LayoutParams) distanceView.getLayoutParams();
				distanceParams.gravity = Gravity.CENTER;
				distanceParams.rightMargin = CldModeUtils.getScaleX(30);
				distanceView.setLayoutParams(distanceParams);
				distanceView.setText(distance);
				distanceView.setTextSize(24);
				distanceView.setTextColor(context.getResources().getColor(R.color.six_a0a0a0));
			}
			// The count is first checked without the label, so an empty count adds no view. The
			// labelled text is then shown with the first match of the free count coloured by
			// getParkColor; "车位:5/50" colours the 5 after the colon. When left is -1, the key "-1"
			// is not in the text and it stays plain.
			if (isParkPoi(poiInfo) && !TextUtils.isEmpty(getParkNum(poiInfo, false))) {
				CustomTextView parkView = new CustomTextView(context);
				districtLayout.addView(parkView);
				LinearLayout.LayoutParams parkParams = (LinearLayout.LayoutParams) parkView.getLayoutParams();
				parkParams.gravity = Gravity.CENTER;
				parkParams.rightMargin = CldModeUtils.getScaleX(30);
				if (!TextUtils.isEmpty(distance)) {
					// The extra left gap is added only when a distance view comes before it in the
					// row.
					parkParams.leftMargin = CldModeUtils.getScaleX(50);
				}
				parkView.setLayoutParams(parkParams);
				parkView.setTextSize(24);
				parkView.setTextColor(context.getResources().getColor(R.color.six_a0a0a0));
				String parkNum = getParkNum(poiInfo, true);
				showFormatTextView(parkView,
						poiInfo != null && poiInfo.deepInfo != null ? "" + poiInfo.deepInfo.park_left_num : "", parkNum,
						getParkColor(poiInfo), false);
			}
			// Uses the same star rule as getChildItemView, but here the last star's right margin
			// is 20 scaled px.
			if (rating > 0.0F) {
				// 五星评分
				for (int star = 0; star < 5; star++) {
					ImageView starView = new ImageView(context);
					districtLayout.addView(starView);
					LinearLayout.LayoutParams starParams = (LinearLayout.LayoutParams) starView.getLayoutParams();
					if (star < 4) {
						starParams.rightMargin = CldModeUtils.getScaleX(10);
					} else {
						starParams.rightMargin = CldModeUtils.getScaleX(20);
					}
					starParams.width = CldModeUtils.getScaleX(24);
					starParams.height = CldModeUtils.getScaleY(24);
					starParams.gravity = Gravity.CENTER;
					starView.setLayoutParams(starParams);
					if (star < rating && rating < star + 1) {
						HFModesManager.setDrawable(starView, 45070);
					} else if (rating >= star + 1) {
						HFModesManager.setDrawable(starView, 45060);
					} else {
						HFModesManager.setDrawable(starView, 45050);
					}
				}
			}
			CldLog.i("CldPoiSearchUtil", "充电滑块--cdz_idle--" + cdzIdle);
			// The charging row needs either the idle string or a tag. The idle string is read as
			// two comma-separated halves with the 快充 and 慢充 labels. Each half has its label and 个
			// removed and is split on '/'. A half that does not split into exactly two parts keeps
			// its stripped text, which later gets 个 appended.
			if (isChargePoi(poiInfo) && (!TextUtils.isEmpty(cdzIdle) || !TextUtils.isEmpty(tag))) {
				CustomTextView fastView = new CustomTextView(context);
				CustomTextView slowView = new CustomTextView(context);
				String slowText;
				String fastText;
				if (!TextUtils.isEmpty(cdzIdle)) {
					if (cdzIdle.contains(",")) {
						String[] parts = cdzIdle.split(",");
						if (parts[0] != null && parts[0].contains("快充")) {
							fastText = parts[0].replace("快充", "").replace("个", "");
							String[] counts = fastText.split("/");
							if (counts.length == 2) {
								// With two counts and a non-zero total, the idle digits are
								// coloured by their share of the total: at least 0.4 is green, at
								// least 0.2 uses the waiting colour, and anything lower is red.
								// The rest of the text is grey. For example, 3/10 gives 0.3, so
								// "3" gets the waiting colour. A total of 0 shows "0个".
								float idle = CldNumber.parseFloat(counts[0]);
								float total = CldNumber.parseFloat(counts[1]);
								if (total == 0.0F) {
									fastText = "0个";
								} else {
									SpannableStringBuilder builder = new SpannableStringBuilder(counts[0] + "/"
											+ counts[1] + "个");
									int length = ("" + (int) idle).length();
									double ratio = idle / total;
									if (ratio >= 0.4) {
										builder.setSpan(new ForegroundColorSpan(Color.GREEN), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
									} else if (ratio >= 0.2) {
										builder.setSpan(new ForegroundColorSpan(context.getResources()
												.getColor(R.color.waiting_status_text_color)), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
									} else {
										builder.setSpan(new ForegroundColorSpan(Color.RED), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
									}
									builder.setSpan(new ForegroundColorSpan(HFModesManager.getContext()
											.getResources().getColor(R.color.six_757575)), length, builder.length(),
											Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
									fastView.setText(builder);
									// Emptied so that the plain-text step below skips this view
									// and leaves the styled builder in place.
									fastText = "";
								}
							}
						} else {
							// A first half without the fast label shows 未知.
							fastText = "未知";
						}
						if (parts[1] != null && parts[1].contains("慢充")) {
							slowText = parts[1].replace("慢充", "").replace("个", "");
							String[] counts = slowText.split("/");
							if (counts.length == 2) {
								float idle = CldNumber.parseFloat(counts[0]);
								float total = CldNumber.parseFloat(counts[1]);
								if (total == 0.0F) {
									slowText = "0个";
								} else {
									SpannableStringBuilder builder = new SpannableStringBuilder(counts[0] + "/"
											+ counts[1] + "个");
									int length = ("" + (int) idle).length();
									double ratio = idle / total;
									if (ratio >= 0.4) {
										builder.setSpan(new ForegroundColorSpan(Color.GREEN), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
									} else if (ratio >= 0.2) {
										builder.setSpan(new ForegroundColorSpan(context.getResources()
												.getColor(R.color.waiting_status_text_color)), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
									} else {
										builder.setSpan(new ForegroundColorSpan(Color.RED), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
									}
									builder.setSpan(new ForegroundColorSpan(HFModesManager.getContext()
											.getResources().getColor(R.color.six_757575)), length, builder.length(),
											Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
									slowView.setText(builder);
									slowText = "";
								}
							}
						} else {
							slowText = "未知";
						}
					} else {
						slowText = "未知";
						fastText = "未知";
					}
				} else if (tag.contains(",")) {
					String[] parts = tag.split(",");
					if (parts[0] != null && parts[0].contains("快充")) {
						fastText = parts[0].replace("快充", "");
					} else {
						fastText = "未知";
					}
					slowText = parts[1] != null && parts[1].contains("慢充") ? parts[1].replace("慢充", "") : "未知";
				} else {
					slowText = "未知";
					fastText = "未知";
				}
				ImageView fastIcon = new ImageView(context);
				districtLayout.addView(fastIcon);
				LinearLayout.LayoutParams fastIconParams = (LinearLayout.LayoutParams) fastIcon.getLayoutParams();
				fastIconParams.rightMargin = CldModeUtils.getScaleX(6);
				fastIconParams.width = CldModeUtils.getScaleX(48);
				fastIconParams.height = CldModeUtils.getScaleY(48);
				fastIconParams.gravity = Gravity.CENTER;
				fastIcon.setLayoutParams(fastIconParams);
				HFModesManager.setDrawable(fastIcon, 45960);
				// Plain text gets 个 appended unless it already contains it; from the tag path,
				// "3/10" becomes "3/10个".
				if (!TextUtils.isEmpty(fastText)) {
					fastView.setTextColor(context.getResources().getColor(R.color.six_a0a0a0));
					if (!fastText.contains("个")) {
						fastView.setText(fastText + "个");
					} else {
						fastView.setText(fastText);
					}
				}
				districtLayout.addView(fastView);
				LinearLayout.LayoutParams fastParams = (LinearLayout.LayoutParams) fastView.getLayoutParams();
				fastParams.rightMargin = CldModeUtils.getScaleX(30);
				fastParams.gravity = Gravity.CENTER;
				fastView.setLayoutParams(fastParams);
				fastView.setTextSize(24);
				ImageView slowIcon = new ImageView(context);
				districtLayout.addView(slowIcon);
				LinearLayout.LayoutParams slowIconParams = (LinearLayout.LayoutParams) slowIcon.getLayoutParams();
				slowIconParams.rightMargin = CldModeUtils.getScaleX(6);
				slowIconParams.width = CldModeUtils.getScaleX(48);
				slowIconParams.height = CldModeUtils.getScaleY(48);
				slowIconParams.gravity = Gravity.CENTER;
				slowIcon.setLayoutParams(slowIconParams);
				HFModesManager.setDrawable(slowIcon, 45970);
				if (!TextUtils.isEmpty(slowText)) {
					slowView.setTextColor(context.getResources().getColor(R.color.six_a0a0a0));
					if (!slowText.contains("个")) {
						slowView.setText(slowText + "个");
					} else {
						slowView.setText(slowText);
					}
				}
				districtLayout.addView(slowView);
				LinearLayout.LayoutParams slowParams = (LinearLayout.LayoutParams) slowView.getLayoutParams();
				slowParams.rightMargin = CldModeUtils.getScaleX(30);
				slowParams.gravity = Gravity.CENTER;
				slowView.setLayoutParams(slowParams);
				slowView.setTextSize(24);
			}
			CustomTextView tagView = new CustomTextView(context);
			districtLayout.addView(tagView);
			LinearLayout.LayoutParams tagParams = (LinearLayout.LayoutParams) tagView.getLayoutParams();
			tagParams.gravity = Gravity.CENTER;
			tagParams.rightMargin = CldModeUtils.getScaleX(20);
			tagView.setLayoutParams(tagParams);
			tagView.setSingleLine(true);
			tagView.setEllipsize(TextUtils.TruncateAt.END);
			tagView.setTextSize(24);
			tagView.setTextColor(context.getResources().getColor(R.color.six_a0a0a0));
			// Charging POIs never show the tag in this view; for them the tag only feeds the
			// charging row above.
			if (!TextUtils.isEmpty(tag) && !isChargePoi(poiInfo)) {
				tagView.setText(tag);
			} else {
				tagView.setVisibility(View.GONE);
			}
		} else {
			CustomTextView addressView = new CustomTextView(context);
			districtLayout.addView(addressView);
			LinearLayout.LayoutParams addressParams = (LinearLayout.LayoutParams) addressView.getLayoutParams();
			addressParams.gravity = Gravity.CENTER;
			addressView.setLayoutParams(addressParams);
			// Distance and address are joined with three spaces. With no distance only the address
			// is shown, and with no address only the distance.
			if (!TextUtils.isEmpty(distance)) {
				if (!TextUtils.isEmpty(poiAddress)) {
					distance = distance + "   " + poiAddress;
				}
			} else {
				distance = poiAddress;
			}
			addressView.setText(distance);
			addressView.setSingleLine(true);
			addressView.setEllipsize(TextUtils.TruncateAt.END);
			addressView.setTextColor(context.getResources().getColor(R.color.six_a0a0a0));
			addressView.setTextSize(24);
		}
		nameView.setTextSize(30);
		nameView.setText(poiName);
		nameView.setTextColor(context.getResources().getColor(R.color.c_434343));
		CldModeUtils.measureView(nameView);
		((RelativeLayout.LayoutParams) nameView.getLayoutParams()).rightMargin = CldModeUtils.getScaleX(15);
		CldModeUtils.measureView(detailLayout);
		int detailMeasuredWidth = detailLayout.getMeasuredWidth();
		// The final shortening uses the same width budget and text size as getChildItemView.
		nameView.setText(getMaxNameStr(poiName, layerWidget.getBound().getWidth() - detailMeasuredWidth - CldModeUtils.getScaleX(50),
				15));
		return itemView;
	}

	/**
	 * Caps the name view width at the screen space left beside the detail and icon blocks, using
	 * the same gaps as getChildItemView. A shorter name is given its own measured width at 30
	 * scaled px.
	 */
	private static void resetTVWidth(boolean isMaintenance, boolean isBookable, boolean hasGroupBuy, LinearLayout detailLayout,
			LinearLayout iconLayout, TextView nameView, String name) {
		CldModeUtils.measureView(detailLayout);
		CldModeUtils.measureView(iconLayout);
		CldModeUtils.measureView(detailLayout);
		int screenWidth = HFModesManager.getScreenWidth();
		int detailWidth = detailLayout.getMeasuredWidth() + CldModeUtils.getScaleX(9) * 2;
		int nameWidth = CldModeUtils.getStringWidth(HFModesManager.getContext(), name, CldModeUtils.getScaleX(30), 0);
		int maxNameWidth = screenWidth - detailWidth - (iconLayout.getMeasuredWidth() + CldModeUtils.getScaleX(10) * 2)
				- CldModeUtils.getScaleX(24) - CldModeUtils.getScaleX(28);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) nameView.getLayoutParams();
		if (maxNameWidth < nameWidth) {
			params.width = maxNameWidth;
		} else {
			params.width = nameWidth;
		}
		nameView.setLayoutParams(params);
	}

	/**
	 * Wires the four action areas to the shared click listener and tags each with "group;child"
	 * for onClick to parse. If the inflated layout lacks any one of the four, none of them is
	 * wired and no icons are set.
	 */
	private static void setBottomMenu(int groupIndex, int childIndex, Context context, View itemView, OnViewClickListener clickListener) {
		LinearLayout ambitusLayout = (LinearLayout) itemView.findViewById(R.id.ambitus_liner);
		LinearLayout shareLayout = (LinearLayout) itemView.findViewById(R.id.share_liner);
		LinearLayout hereLayout = (LinearLayout) itemView.findViewById(R.id.here_liner);
		LinearLayout naviLayout = (LinearLayout) itemView.findViewById(R.id.navi_liner);
		if (ambitusLayout != null && shareLayout != null && hereLayout != null && naviLayout != null) {
			ambitusLayout.setOnClickListener(clickListener);
			shareLayout.setOnClickListener(clickListener);
			hereLayout.setOnClickListener(clickListener);
			naviLayout.setOnClickListener(clickListener);
			ambitusLayout.setTag(groupIndex + ";" + childIndex);
			shareLayout.setTag(groupIndex + ";" + childIndex);
			hereLayout.setTag(groupIndex + ";" + childIndex);
			naviLayout.setTag(groupIndex + ";" + childIndex);
			HFModesManager.setDrawable((ImageView) itemView.findViewById(R.id.img_share), 43040);
			HFModesManager.setDrawable((ImageView) itemView.findViewById(R.id.img_here), 48010);
			HFModesManager.setDrawable((ImageView) itemView.findViewById(R.id.img_ambitus), 43000);
			HFModesManager.setDrawable((ImageView) itemView.findViewById(R.id.img_navi), 48000);
		}
	}

	/**
	 * 名称超出最大宽度时截短并追加省略号
	 */
	public static String getMaxNameStr(String name, int maxWidth, int textSize) {
		// Widths are measured at textSize, and 20 scaled px are kept as a margin. A name that is
		// too wide loses two characters per step until it fits or is two characters long. Then, if
		// it is still longer than two, two more characters are dropped and "..." is appended. For
		// example, a 10-character name that fits at 6 ends as 4 characters plus "...". A name that
		// fits at the start is returned unchanged.
		int length = name.length();
		int contentWidth = CldModeUtils.getStringWidth(HFModesManager.getContext(), name, textSize, 0);
		if (contentWidth > maxWidth - CldModeUtils.getScaleX(20)) {
			int count = 0;
			while (count < length) {
				CldLog.p("maxWidth=" + maxWidth + "--contentWidth =" + contentWidth + "---poiName=" + name);
				if (contentWidth > maxWidth - CldModeUtils.getScaleX(20) && name.length() > 2) {
					name = name.substring(0, name.length() - 2);
					contentWidth = CldModeUtils.getStringWidth(HFModesManager.getContext(), name, textSize, 0);
					count++;
					continue;
				}
				if (name.length() > 2) {
					name = name.substring(0, name.length() - 2) + "...";
				}
				return name;
			}
		}
		return name;
	}

	/**
	 * 获取道路形状点及子POI坐标并缓存
	 */
	public static void getRoadAndChildPoiShapes(final int roadIndex, final Object paramsObject) {
		// Both caches are keyed by roadIndex as a string. A hit in either one skips the detail
		// request, so an index that is already cached is not fetched again here.
		if (CldSearchResultUtil.getRoadShapesList().containsKey(String.valueOf(roadIndex))) {
			return;
		}
		if (CldSearchResultUtil.getPoiChildsList().containsKey(String.valueOf(roadIndex))) {
			return;
		}
		// The detail lookup is asynchronous. Nothing is cached when it fails or returns no
		// poiInfo.
		CldPoiDetail.getInstance().getDetail(paramsObject, new CldOnPoiDetailSearchResultListener() {
			@Override
			public void onGetPoiDetailResult(int errCode, CldPoiDetailResult result) {
				CldLog.p("errCode " + errCode);
				if (errCode == 0 && result != null && result.poiInfo != null) {
					CldPoiInfo poiInfo = result.poiInfo;
					// The shapes are written back onto the caller's POI object, so later users of
					// that object see them without another request.
					if (paramsObject != null && paramsObject instanceof CldPoiInfo) {
						((CldPoiInfo) paramsObject).shapes = result.poiInfo.shapes;
					}
					List<List<HPDefine.HPLPoint>> roadShapes = new ArrayList<List<HPDefine.HPLPoint>>();
					ArrayList<LatLng> childLatLngs = new ArrayList<LatLng>();
					for (int i = 0; i < poiInfo.shapes.shapes.size(); i++) {
						List<LatLng> latLngs = poiInfo.shapes.shapes.get(i).latLngs;
						if (latLngs != null) {
							int size = latLngs.size();
							List<HPDefine.HPLPoint> roadPoints = new ArrayList<HPDefine.HPLPoint>();
							// 道路类型
							if (poiInfo.typeCode == 19060100) {
								// For the road type code, each shape becomes its own polyline.
								// Longitude goes to x and latitude to y, each truncated to long.
								for (int j = 0; j < size; j++) {
									HPDefine.HPLPoint point = new HPDefine.HPLPoint();
									point.x = (long) latLngs.get(j).longitude;
									point.y = (long) latLngs.get(j).latitude;
									roadPoints.add(point);
								}
								roadShapes.add(roadPoints);
							}
							// Other type codes add all their shape points to one flat child list,
							// but only when hasShapes is set.
							if (poiInfo.typeCode != 19060100 && poiInfo.hasShapes) {
								childLatLngs.addAll(latLngs);
							}
						}
					}
					if (roadShapes.size() > 0) {
						CldSearchResultUtil.getRoadShapesList().put(String.valueOf(roadIndex), roadShapes);
					}
					if (childLatLngs.size() > 0) {
						ArrayList<HPWPoint> childPoints = new ArrayList<HPWPoint>();
						for (LatLng latLng : childLatLngs) {
							HPWPoint point = new HPWPoint();
							point.x = (long) latLng.longitude;
							point.y = (long) latLng.latitude;
							childPoints.add(point);
						}
						CldSearchResultUtil.getPoiChildsList().put(String.valueOf(roadIndex), childPoints);
					}
					// Message 2088 is sent after every successful lookup, even when neither cache
					// gained an entry.
					HFModesManager.sendMessage(null, 2088, null, null);
				}
			}
		});
	}

	/**
	 * 保存区域选择记录，最多保留三条
	 */
	public static void addSearchDistrictHistory(HPPOISearchAPI.HPPSDistrictInfo districtInfo) {
		try {
			// Deleting rows with the same name first makes a repeated pick move to the newest
			// position. A database error here is only logged, and the method goes on.
			CldDbUtils.getDbInstance().delete(SearchCityBean.class, WhereBuilder.b("districtName", "=", districtInfo.Name));
		} catch (DbException e) {
			e.printStackTrace();
		}
		List<?> all = CldDbUtils.getAll(SearchCityBean.class, "saveTime", true);
		// Keeps the first two rows of the saveTime-ordered list and deletes the rest, so with the
		// new row saved at most three remain.
		if (all != null && all.size() >= 3) {
			for (int i = 2; i < all.size(); i++) {
				CldDbUtils.delete((SearchCityBean) all.get(i));
			}
		}
		SearchCityBean cityBean = new SearchCityBean();
		cityBean.setDistrictName(districtInfo.Name);
		cityBean.setDistrictId((int) districtInfo.ID);
		cityBean.setSaveTime(getCurrentTime());
		CldDbUtils.save(cityBean);
	}

	/**
	 * 获取区域选择记录
	 */
	public static List<HPPOISearchAPI.HPPSDistrictInfo> getSearchDistrictHistory() {
		// Converts up to three stored rows into district infos. As a side effect it deletes any
		// row beyond the third. A null query result gives an empty list.
		List<HPPOISearchAPI.HPPSDistrictInfo> districtList = new ArrayList<HPPOISearchAPI.HPPSDistrictInfo>();
		List<?> all = CldDbUtils.getAll(SearchCityBean.class, "saveTime", true);
		if (all != null) {
			CldLog.p("获取区域选择记录 list.size() = " + all.size());
		}
		if (all == null) {
			return districtList;
		}
		for (int i = 0; i < all.size(); i++) {
			SearchCityBean cityBean = (SearchCityBean) all.get(i);
			if (i >= 3) {
				CldDbUtils.delete(cityBean);
			} else {
				HPPOISearchAPI.HPPSDistrictInfo districtInfo = new HPPOISearchAPI.HPPSDistrictInfo();
				districtInfo.ID = cityBean.getDistrictId();
				districtInfo.Name = cityBean.getDistrictName();
				districtList.add(districtInfo);
			}
		}
		return districtList;
	}

	/**
	 * 通过经纬度反查POI信息
	 */
	public static void getPoiDetail(double longitude, double latitude, final ICldGetPoiDetailListener mListener) {
		// Reverse geocodes with filtering off and the full address on. The listener gets code 0
		// with the first POI, or -1 with null when the result is null or empty or the geocoder
		// rejects the arguments.
		CldReverseGeoCodeOption option = new CldReverseGeoCodeOption();
		option.location.longitude = longitude;
		option.location.latitude = latitude;
		option.isFilter = false;
		option.isFullAddress = true;
		try {
			CldGeoCoder geoCoder = CldGeoCoder.newInstance();
			geoCoder.setOnGetGeoCodeResultListener(new CldOnGetGeoCoderResultListener() {
				@Override
				public void onGetReverseGeoCodeResult(CldReverseGeoCodeResult result) {
					if (result != null && result.getPoiInfos().size() > 0) {
						CldPoiInfo poiInfo = (CldPoiInfo) result.getPoiInfos().get(0);
						mListener.onGetPoiDetail(0, poiInfo);
					} else {
						mListener.onGetPoiDetail(-1, null);
					}
				}

				@Override
				public void onGetGeoCodeResult(CldGeoCodeResult result) {
				}
			});
			geoCoder.reverseGeoCode(option);
		} catch (IllegalSearchArgumentException e) {
			e.printStackTrace();
			mListener.onGetPoiDetail(-1, null);
		}
	}

	/**
	 * Jumps an existing pager without animation and then tells the adapter its data changed. The
	 * bound check compares the data index with the padded page count. With no child view attached
	 * to the layer, nothing happens.
	 */
	public static void displayPageIndex(int index, HFLayerWidget layerWidget, List<Object> poiList) {
		CldLog.i("clp", "displayPageIndex");
		if (layerWidget.getChildCount() > 0) {
			ViewPager viewPager = (ViewPager) layerWidget.getChildAt(0).findViewById(R.id.viewPager);
			if (viewPager.getAdapter().getCount() - 1 >= index) {
				viewPager.setCurrentItem(getViewPageIndex(index, poiList), false);
				viewPager.getAdapter().notifyDataSetChanged();
			}
		}
	}

	// HMI特定的数据结构，自定义搜索结果适配器
	public static class HMIHistoryAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
		private List<Object> list = new ArrayList<Object>();
		/**
		 * When null, located rows show the text 路线 instead of a distance.
		 */
		private HPWPoint locationPosition = null;
		private String searchKey = "";// 搜索关键字
		private HFBaseWidget.HFOnWidgetClickInterface listener = null;
		/**
		 * Id given to the go-here button. The row position travels to the shared listener in that
		 * button's tag.
		 */
		private int goHereMsgId = 0;

		

		/**
		 * 
		 * @return the goHereMsgId
		 */
		public int getGoHereMsgId() {
			return goHereMsgId;
		}

		/**
		 * 
		 * @param goHereMsgId
		 *            the goHereMsgId to set
		 */
		public void setGoHereMsgId(int goHereMsgId) {
			this.goHereMsgId = goHereMsgId;
		}

		/**
		 * 
		 * @return the searchKey
		 */
		public String getSearchKey() {
			return searchKey;
		}

		/**
		 * 
		 * @param searchKey
		 *            the searchKey to set
		 */
		public void setSearchKey(String searchKey) {
			this.searchKey = searchKey;
		}

		/**
		 * 
		 * @return the listener
		 */
		public HFBaseWidget.HFOnWidgetClickInterface getListener() {
			return listener;
		}

		/**
		 * 
		 * @param listener
		 *            the listener to set
		 */
		public void setListener(HFBaseWidget.HFOnWidgetClickInterface listener) {
			this.listener = listener;
		}

		/**
		 * 
		 * @return the locationPosition
		 */
		public HPWPoint getLocationPosition() {
			return locationPosition;
		}

		/**
		 * 
		 * @param v
		 *            the locationPosition to set
		 */
		public void setLocationPosition(HPWPoint v) {
			this.locationPosition = v;
		}

		// 返回列表数据
		public List<Object> getList() {
			return list;
		}

		@Override
		public int getGroupCount() {
			// An empty list gives zero groups, so the trailing row appears only when there is
			// data.
			if (list.size() > 0) {
				return list.size() + 1;
			} else {
				return list.size();
			}
		}

		@Override
		public int getChildCount(int groupPosition) {
			// 父项下没有子项，子项在父项中布局
			return 0;
		}

		@Override
		public View getGroupData(int groupPosition, View mView) {
			HFLayerWidget mLayerWidget = (HFLayerWidget) mView;
			int count = getGroupCount();
			String poiName = "";// poi名称
			String distance = "";// 距离字符串
			String districtName = "";// 所属区域
			boolean isLocation = false;// 是否获取到位置信息
			// 只有一行数据时，背景设定
			if (count == 1) {
				mLayerWidget.setBackgroundDrawable(HFModesManager.getContext().getResources().getDrawable(R.drawable.all_circle_last_1));
			} else if (groupPosition < list.size()) {// 普通历史记录信息填充
				// Elements here must be SearchHistoryBean. A row counts as located only when both
				// of its coordinates are positive.
				SearchHistoryBean mSearchHistoryBean = (SearchHistoryBean) list.get(groupPosition);
				poiName = mSearchHistoryBean.getPoiName();
				districtName = mSearchHistoryBean.getDistrictName();
				if (mSearchHistoryBean.getPoiX() > 0 && mSearchHistoryBean.getPoiY() > 0) {
					isLocation = true;
					if (locationPosition != null) {
						// getDistance returns "" until the first location fix. After that it uses
						// getDistanceByLoc on the row's own point.
						distance = getDistance((int) locationPosition.x, (int) locationPosition.y, mSearchHistoryBean.getPoiX(), mSearchHistoryBean.getPoiY(), true);
					} else {
						distance = "路线";
					}
				}
				if (groupPosition == 0) {
					mLayerWidget.setBackgroundDrawable(HFModesManager.getContext().getResources().getDrawable(R.drawable.circle_top2));
				} else {
					mLayerWidget.setBackgroundDrawable(HFModesManager.getContext().getResources().getDrawable(R.drawable.mid));
				}
			} else {// 最后一行“上导航历史”
				mLayerWidget.setBackgroundDrawable(HFModesManager.getContext().getResources().getDrawable(R.drawable.bottom_last));
			}
			// 控件获取
			HFImageWidget imgHistory = (HFImageWidget) CldModeUtils.findWidgetByName(mLayerWidget, "imgHistory");
			HFLabelWidget lblHistory = (HFLabelWidget) CldModeUtils.findWidgetByName(mLayerWidget, "lblHistory");
			HFLabelWidget lblName = (HFLabelWidget) CldModeUtils.findWidgetByName(mLayerWidget, "lblName");
			HFLabelWidget lblArea = (HFLabelWidget) CldModeUtils.findWidgetByName(mLayerWidget, "lblArea");
			HFLabelWidget lblKM = (HFLabelWidget) CldModeUtils.findWidgetByName(mLayerWidget, "lblKM");
			HFLabelWidget lblNavigationHistory = (HFLabelWidget) CldModeUtils.findWidgetByName(mLayerWidget, "lblNavigationHistory");
			HFImageWidget imgPoiCollection = (HFImageWidget) CldModeUtils.findWidgetByName(mLayerWidget, "imgPoiCollection");
			HFButtonWidget btnPoiCollection = (HFButtonWidget) CldModeUtils.findWidgetByName(mLayerWidget, "btnPoiCollection");
			// 图标设定
			HFModesManager.setDrawable(imgHistory, 52210);
			// 历史纪录区域
			if (groupPosition == list.size()) {
				// On the trailing row every POI widget is hidden. lblNavigationHistory is optional
				// in the layout and is null-checked, while the other widgets are dereferenced
				// directly.
				if (lblNavigationHistory != null) {
					lblNavigationHistory.setVisible(true);
				}
				lblName.setVisible(false);// POI名称隐藏
				lblArea.setVisible(false);// POI区域隐藏
				imgHistory.setVisible(false);// 历史记录按钮隐藏
				lblHistory.setVisible(false);// 名称隐藏
				lblKM.setVisible(false);// KM数隐藏
				imgPoiCollection.setVisible(false);
				btnPoiCollection.setVisible(false);
			} else {
				if (lblNavigationHistory != null) {
					lblNavigationHistory.setVisible(false);
				}
				imgHistory.setVisible(true);// 历史记录按钮打开
				lblKM.setVisible(true);// KM数打开
				btnPoiCollection.setVisible(true);
				// Rows with a district use the two-label layout (name and area). Rows without one
				// show the name in lblHistory alone.
				if (TextUtils.isEmpty(districtName)) {
					lblName.setVisible(false);// POI名称关闭
					lblArea.setVisible(false);// POI区域关闭
					lblHistory.setVisible(true);// POI名称
				} else {
					lblName.setVisible(true);// POI名称开启
					lblArea.setVisible(true);// POI区域开启
					lblHistory.setVisible(false);// POI名称
				}
				// 判断是否定位
				if (isLocation) {
					btnPoiCollection.setVisible(true);
					imgPoiCollection.setVisible(true);
					HFModesManager.setDrawable(imgHistory, 44240);
					lblKM.setText(distance);
					// 立马出发按钮
					btnPoiCollection.setId(goHereMsgId);
					// The tag carries the row position, so the listener can look up the bean in
					// getList().
					btnPoiCollection.setTag(groupPosition);
					btnPoiCollection.setOnClickListener(listener);
				} else {
					imgPoiCollection.setVisible(false);
					btnPoiCollection.setVisible(false);
				}
				// 名称设定
				lblHistory.setText(poiName);
				lblName.setText(poiName);
				// 区域设定
				lblArea.setText(districtName);
				// KM设定
				lblKM.setText(distance);
			}
			return mView;
		}

		@Override
		public View getChildData(int groupPosition, int childPosition, View mView) {
			// 需要时，子项的item在父项内容中填充
			return mView;
		}
	}

	/**
	 * Adapter for the suggestion list. Each group is either a history bean or a CldPoiInfo,
	 * followed by a trailing row that shows the navigation-history label or a See More button,
	 * depending on isDisplayHistoryResult. childMap holds sub-POIs per group, laid out three to a
	 * child row, and a String entry in it acts as an expand-all row.
	 */
	public static class HMIAssociateAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
		private List<Object> list = new ArrayList<Object>();// 数据队列
		private Map<Integer, List<Object>> childMap = new HashMap<Integer, List<Object>>();// 列表子项的数据对象
		private boolean isDisplayHistoryResult = true;// 是否显示历史记录, 默认显示历史记录
		private boolean isDispalyAssociateResult = false;// 是否显示联想记录
		private HPWPoint locationPosition = null;
		private int childMsgId = 0;// 子项的事件消息号
		private int goHereMsgId = 0;// 立即出发的事件消息号
		private String searchKey = "";// 搜索关键字
		private HFBaseWidget.HFOnWidgetClickInterface listener = null;
		/**
		 * Must be set before an expand-all row is tapped, because the click handler calls
		 * notifyDataChanged and expandGroup on it.
		 */
		private HFExpandableListWidget mAssociateLstCircum=null;

		/**
		 * 
		 * @return the mAssociateLstCircum
		 */
		public HFExpandableListWidget getmAssociateLstCircum() {
			return mAssociateLstCircum;
		}

		/**
		 * 
		 * @param mAssociateLstCircum
		 *            the mAssociateLstCircum to set
		 */
		public void setmAssociateLstCircum(HFExpandableListWidget mAssociateLstCircum) {
			this.mAssociateLstCircum = mAssociateLstCircum;
		}

		/**
		 * 
		 * @return the locationPosition
		 */
		public HPWPoint getLocationPosition() {
			return locationPosition;
		}

		/**
		 * 
		 * @param locationPosition
		 *            the locationPosition to set
		 */
		public void setLocationPosition(HPWPoint locationPosition) {
			this.locationPosition = locationPosition;
		}

		/**
		 * 
		 * @return the searchKey
		 */
		public String getSearchKey() {
			return searchKey;
		}

		/**
		 * 
		 * @param searchKey
		 *            the searchKey to set
		 */
		public void setSearchKey(String searchKey) {
			this.searchKey = searchKey;
		}

		/**
		 * 
		 * @return the listener
		 */
		public HFBaseWidget.HFOnWidgetClickInterface getListener() {
			return listener;
		}

		/**
		 * 
		 * @param listener
		 *            the listener to set
		 */
		public void setListener(HFBaseWidget.HFOnWidgetClickInterface listener) {
			this.listener = listener;
		}

		// 子项事件消息设定
		public int getChildMsgId() {
			return childMsgId;
		}

		// 子项事件消息设定
		public void setChildMsgId(int childMsgId) {
			this.childMsgId = childMsgId;
		}

		/**
		 * 
		 * @return the goHereMsgId
		 */
		public int getGoHereMsgId() {
			return goHereMsgId;
		}

		/**
		 * 
		 * @param goHereMsgId
		 *            the goHereMsgId to set
		 */
		public void setGoHereMsgId(int goHereMsgId) {
			this.goHereMsgId = goHereMsgId;
		}

		/**
		 * 
		 * @return the isDisplayHistoryResult
		 */
		public boolean isDisplayHistoryResult() {
			return isDisplayHistoryResult;
		}

		/**
		 * 
		 * @param isDisplayHistoryResult
		 *            the isDisplayHistoryResult to set
		 */
		public void setDisplayHistoryResult(boolean isDisplayHistoryResult) {
			this.isDisplayHistoryResult = isDisplayHistoryResult;
		}

		/**
		 * 
		 * @return the isDispalyAssociateResult
		 */
		public boolean isDispalyAssociateResult() {
			return isDispalyAssociateResult;
		}

		/**
		 * 
		 * @param isDispalyAssociateResult
		 *            the isDispalyAssociateResult to set
		 */
		public void setDispalyAssociateResult(boolean isDispalyAssociateResult) {
			this.isDispalyAssociateResult = isDispalyAssociateResult;
		}

		/**
		 * 
		 * @return the map
		 */
		public Map<Integer, List<Object>> getChildMap() {
			return childMap;
		}

		/**
		 * 返回列表数据
		 * 
		 * @return
		 */
		public List<Object> getList() {
			return list;
		}

		
		@Override
		public int getGroupCount() {

			if (list.size() == 0)
				return 0;
			return list.size() + 1;
		}

		@Override
		public int getChildCount(int groupPosition) {
			// Children are grouped in rows of three: 7 children give 3 rows (two full rows and one
			// row with a single entry). A missing key or an empty list gives no rows.
			if (childMap.containsKey(groupPosition)) {
				List<Object> childList = childMap.get(groupPosition);
				if (childList.size() > 0) {
					// 每行显示三个子项
					return childList.size() % 3 == 0 ? childList.size() / 3 : childList.size() / 3 + 1;
				}
			}
			return 0;
		}

		@Override
		public View getGroupData(int groupPosition, View mView) {
			HFLayerWidget mLayerWidget = (HFLayerWidget) mView;
			HFImageWidget img = (HFImageWidget) CldModeUtils.findWidgetByName(mLayerWidget, "imgHistory1");
			HFLabelWidget lblHistory = (HFLabelWidget) CldModeUtils.findWidgetByName(mLayerWidget, "lblHistory1");
			HFImageWidget imgPoiCollection1 = (HFImageWidget) CldModeUtils.findWidgetByName(mLayerWidget, "imgPoiCollection1");
			HFLabelWidget lblName = (HFLabelWidget) CldModeUtils.findWidgetByName(mLayerWidget, "lblName1");
			HFLabelWidget lblArea = (HFLabelWidget) CldModeUtils.findWidgetByName(mLayerWidget, "lblArea1");
			HFLabelWidget lblNavigationHistory = (HFLabelWidget) CldModeUtils.findWidgetByName(mLayerWidget, "lblNavigationHistory1");
			HFLabelWidget lblKM = (HFLabelWidget) CldModeUtils.findWidgetByName(mLayerWidget, "lblKM1");
			HFButtonWidget btnPoiCollection = (HFButtonWidget) CldModeUtils.findWidgetByName(mLayerWidget, "btnPoiCollection1");
			HFButtonWidget btnSeeMore = (HFButtonWidget) CldModeUtils.findWidgetByName(mLayerWidget, "btnSeeMore");
			int count = getGroupCount();
			// Without an HF context, or in a layout lacking lblKM, the view is returned untouched.
			// The other widgets are assumed to be present.
			if (HFModesManager.getContext() == null) {
				return mView;
			}
			if (lblKM == null) {
				return mView;
			}
			lblNavigationHistory.setVisible(false);
			// The background depends on position: the single-row drawable when there is one group,
			// then first, last (the trailing row) and middle.
			if (count == 1) {
				mLayerWidget.setBackgroundDrawable(HFModesManager.getContext().getResources().getDrawable(R.drawable.all_circle_last_1));
			} else if (groupPosition == 0) {
				mLayerWidget.setBackgroundDrawable(HFModesManager.getContext().getResources().getDrawable(R.drawable.circle_top2));
			} else if (groupPosition == getGroupCount() - 1) {
				mLayerWidget.setBackgroundDrawable(HFModesManager.getContext().getResources().getDrawable(R.drawable.bottom_last));
			} else {
				mLayerWidget.setBackgroundDrawable(HFModesManager.getContext().getResources().getDrawable(R.drawable.mid));
			}
			// 历史推荐区域显示相关设定
			if (groupPosition == list.size()) {// 最后一行
				// The trailing row shows either the history label, or a See More button with id 1
				// wired to the shared listener.
				if (isDisplayHistoryResult) {
					lblNavigationHistory.setVisible(true);
					if (btnSeeMore != null)
						btnSeeMore.setVisibility(View.GONE);
				} else {
					if (btnSeeMore != null) {
						btnSeeMore.setVisibility(View.VISIBLE);
						btnSeeMore.setOnClickListener(listener);
						btnSeeMore.setId(1);
					}
					lblNavigationHistory.setVisible(false);
				}
				lblName.setVisible(false);
				lblArea.setVisible(false);
				img.setVisible(false);
				lblHistory.setVisible(false);
				lblKM.setVisible(false);
				imgPoiCollection1.setVisible(false);
				btnPoiCollection.setVisible(false);
				return mView;
			} else {
				if (btnSeeMore != null)
					btnSeeMore.setVisibility(View.GONE);
				img.setVisible(true);
				if (lblKM != null) {
					lblKM.setVisible(true);
				}
				btnPoiCollection.setVisible(true);
			}
			// The default distance text is 路线. It is replaced by a measured distance when a
			// location is set, or by "" when the item has no positive coordinates or is neither a
			// history bean nor a CldPoiInfo.
			Object item = list.get(groupPosition);
			String name = "";
			String areaName = "";
			String km = "路线";
			boolean isLocation = false;
			((ImageView) img.getObject()).setScaleType(ScaleType.FIT_XY);
			HFModesManager.setDrawable(img, 52210);
			if (item instanceof SearchHistoryBean) {// 历史记录
				SearchHistoryBean historyItem = (SearchHistoryBean) item;
				name = historyItem.getPoiName();
				areaName = historyItem.getDistrictName();
				if (historyItem.getPoiX() > 0 && historyItem.getPoiY() > 0) {
					isLocation = true;
					if (locationPosition != null) {
						km = getDistance((int) locationPosition.x, (int) locationPosition.y, historyItem.getPoiX(), historyItem.getPoiY(), true);
					}
				} else {
					km = "";
				}
			} else if (item instanceof CldPoiInfo) {// 搜索信息
				CldPoiInfo poiInfo = (CldPoiInfo) item;
				name = getPoiName(poiInfo);
				areaName = getPoiAddress(poiInfo);
				if (poiInfo.getX() > 0 && poiInfo.getY() > 0) {
					isLocation = true;
					HFModesManager.setDrawable(img, 44240);
					if (locationPosition != null) {
						km = getDistance((int) locationPosition.x, (int) locationPosition.y, poiInfo.getX(), poiInfo.getY(), true);
					}
				} else {
					km = "";
				}
			} else {
				km = "";
			}
			// 名称和区域的显示设定
			if (TextUtils.isEmpty(areaName)) {
				lblName.setVisible(false);
				lblArea.setVisible(false);
				lblHistory.setVisible(true);// POI名称
			} else {
				lblName.setVisible(true);
				lblArea.setVisible(true);
				lblHistory.setVisible(false);// POI名称
			}
			// 判断是否定位
			if (isLocation) {
				btnPoiCollection.setVisible(true);
				imgPoiCollection1.setVisible(true);
				HFModesManager.setDrawable(img, 44240);
				lblKM.setText(km);
				// 立马出发按钮
				btnPoiCollection.setId(goHereMsgId);
				btnPoiCollection.setTag(groupPosition);
				btnPoiCollection.setOnClickListener(listener);
			} else {
				imgPoiCollection1.setVisible(false);
				btnPoiCollection.setVisible(false);
			}
			// Both name labels get the same Spannable, built by CldModeUtils.formateName from
			// searchKey and the name, so the label that is visible shows it.
			Spannable spannable = CldModeUtils.formateName(HFModesManager.getContext().getResources().getColor(R.color.c_00C670), searchKey, name, true);
			((TextView) (lblName.getObject())).setText(spannable);
			((TextView) (lblHistory.getObject())).setText(spannable);
			lblArea.setText(areaName);
			lblKM.setText(km);
			return mView;
		}

		@Override
		public View getChildData(final int groupPosition, int childPosition, View mView) {
			HFLayerWidget mLayerWidget = (HFLayerWidget) mView;
			// 设定行背景
			if (groupPosition == getGroupCount() - 1) {
				if (childPosition == getChildCount(groupPosition) - 1) {
					mLayerWidget.setBackgroundDrawable(HFModesManager.getContext().getResources().getDrawable(R.drawable.bottom_last));
				} else {
					mLayerWidget.setBackgroundDrawable(HFModesManager.getContext().getResources().getDrawable(R.drawable.mid));
				}
			} else {
				mLayerWidget.setBackgroundDrawable(HFModesManager.getContext().getResources().getDrawable(R.drawable.mid));
			}
			HFImageWidget imgUnfold = (HFImageWidget) CldModeUtils.findWidgetByName(mLayerWidget, "imgUnfold");
			HFLabelWidget lblAll = (HFLabelWidget) CldModeUtils.findWidgetByName(mLayerWidget, "lblAll");
			HFButtonWidget exitButton1 = (HFButtonWidget) CldModeUtils.findWidgetByName(mLayerWidget, "btnExit1");
			HFButtonWidget exitButton2 = (HFButtonWidget) CldModeUtils.findWidgetByName(mLayerWidget, "btnExit2");
			HFButtonWidget exitButton3 = (HFButtonWidget) CldModeUtils.findWidgetByName(mLayerWidget, "btnExit3");
			if (HFModesManager.getContext() == null) {
				return mView;
			}
			// When any needed widget is missing, the view is returned unchanged instead of
			// failing.
			if (imgUnfold == null || lblAll == null) {
				return mView;
			}
			if (exitButton1 == null || exitButton2 == null || exitButton3 == null) {
				return mView;
			}
			// All three buttons start hidden with one line of text, and only the slots filled
			// below are made visible.
			imgUnfold.setVisible(false);
			lblAll.setVisible(false);
			exitButton1.setVisible(false);
			exitButton2.setVisible(false);
			exitButton3.setVisible(false);
			CldRouteUtil.setLineNum(exitButton1, 1);
			CldRouteUtil.setLineNum(exitButton2, 1);
			CldRouteUtil.setLineNum(exitButton3, 1);
			List<Object> cacheList = childMap.get(groupPosition);
			// This branch handles a partial last row; for 7 entries, row 2 covers index 6 only. A
			// String entry shows the expand-all label. Tapping that row replaces the group's
			// children with all of the POI's subPois and expands the list through
			// mAssociateLstCircum.
			if ((childPosition + 1) * 3 > cacheList.size()) {
				for (int i = childPosition * 3; i < cacheList.size(); i++) {
					if (cacheList.get(i) instanceof String) {// 最后一次填充
						imgUnfold.setVisible(true);
						lblAll.setVisible(true);
						lblAll.setText(cacheList.get(i).toString());
						TextView mLblAllTextView = (TextView) lblAll.getObject();
						mLblAllTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24 * HFModesManager.getMinScale());
						mLayerWidget.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								childMap.get(groupPosition).clear();
								if (list.get(groupPosition) instanceof CldPoiInfo) {
									CldPoiInfo poiSpec = (CldPoiInfo) list.get(groupPosition);
								
									childMap.get(groupPosition).addAll(poiSpec.subPois.pois);
									mAssociateLstCircum.notifyDataChanged();
									mAssociateLstCircum.expandGroup(-1);
								}

							}
						});
					} else if (cacheList.get(i) instanceof CldPoiInfo) {
						CldPoiInfo poiInfo = (CldPoiInfo) cacheList.get(i);
						// The slot is the index modulo 3; for example, index 7 goes to the second
						// button. The tag carries "group;index" for the listener.
						int id = i % 3;
						switch (id) {
						case 0:
							exitButton1.setText(poiInfo.name);
							exitButton1.setVisible(true);
							exitButton1.setId(childMsgId);
							exitButton1.setTag(groupPosition + ";" + i);
							exitButton1.setOnClickListener(listener);// 下级结果点击
							break;
						case 1:
							exitButton2.setText(poiInfo.name);
							exitButton2.setVisible(true);
							exitButton2.setId(childMsgId);
							exitButton2.setTag(groupPosition + ";" + i);
							exitButton2.setOnClickListener(listener);// 下级结果点击
							break;
						case 2:
							exitButton3.setText(poiInfo.name);
							exitButton3.setVisible(true);
							exitButton3.setId(childMsgId);
							exitButton3.setTag(groupPosition + ";" + i);
							exitButton3.setOnClickListener(listener);// 下级结果点击
							break;
						default:
							break;
						}
					}
				}
			} else {
				// A full row reads three consecutive entries starting at childPosition*3 and casts
				// each one to CldPoiInfo.
				exitButton1.setVisible(true);
				exitButton2.setVisible(true);
				exitButton3.setVisible(true);
				CldPoiInfo poiInfo1 = (CldPoiInfo) cacheList.get(childPosition * 3);
				CldPoiInfo poiInfo2 = (CldPoiInfo) cacheList.get(childPosition * 3 + 1);
				CldPoiInfo poiInfo3 = (CldPoiInfo) cacheList.get(childPosition * 3 + 2);
				exitButton1.setText(poiInfo1.name);
				exitButton2.setText(poiInfo2.name);
				exitButton3.setText(poiInfo3.name);
				exitButton1.setTag(groupPosition + ";" + (childPosition * 3));
				exitButton2.setTag(groupPosition + ";" + (childPosition * 3 + 1));
				exitButton3.setTag(groupPosition + ";" + (childPosition * 3 + 2));
				exitButton1.setId(childMsgId);
				exitButton2.setId(childMsgId);
				exitButton3.setId(childMsgId);
				exitButton1.setOnClickListener(listener);
				exitButton2.setOnClickListener(listener);
				exitButton3.setOnClickListener(listener);// 下级结果点击
			}
			// Ellipsize mode 2 and 24 px text scaled by the smallest screen scale apply to all
			// three buttons, whichever branch ran.
			exitButton1.setEllipsize(2);
			exitButton2.setEllipsize(2);
			exitButton3.setEllipsize(2);
			((TextView) exitButton1.getObject()).setTextSize(TypedValue.COMPLEX_UNIT_PX, 24 * HFModesManager.getMinScale());
			((TextView) exitButton2.getObject()).setTextSize(TypedValue.COMPLEX_UNIT_PX, 24 * HFModesManager.getMinScale());
			((TextView) exitButton3.getObject()).setTextSize(TypedValue.COMPLEX_UNIT_PX, 24 * HFModesManager.getMinScale());
			return mView;
		}
	}

	/**
	 * Click handler shared by the pager header and the four action areas. Each branch parses the
	 * view tag "group;child" and uses the group part as the index into displayPoiInfo, whose
	 * elements must be CldPoiInfo.
	 */
	static class OnViewClickListener implements OnClickListener {// 监听点击事件
		private OnUpdateActivity mOnUpdateActivity = null;
		private Context ctx = null;
		private List<Object> displayPoiInfo = new ArrayList<Object>();// 向下级页面传递的数据队列
		private int groupPosition = 0;// 主节点索引
		private int childPosition = 0;// 子项索引
		private FavoritePoiInfo favoritePoiInfo ;
		public OnViewClickListener(FavoritePoiInfo fav){
			this.favoritePoiInfo = fav;
		}
		/**
		 * 
		 * @return the mOnUpdateActivity
		 */
		public OnUpdateActivity getmOnUpdateActivity() {
			return mOnUpdateActivity;
		}

		/**
		 * 
		 * @param mOnUpdateActivity
		 *            the mOnUpdateActivity to set
		 */
		public void setmOnUpdateActivity(OnUpdateActivity mOnUpdateActivity) {
			this.mOnUpdateActivity = mOnUpdateActivity;
		}

		/**
		 * 
		 * @return the ctx
		 */
		public Context getCtx() {
			return ctx;
		}

		/**
		 * 
		 * @param ctx
		 *            the ctx to set
		 */
		public void setCtx(Context ctx) {
			this.ctx = ctx;
		}

		/**
		 * 
		 * @return the displayPoiInfo
		 */
		public List<Object> getDisplayPoiInfo() {
			return displayPoiInfo;
		}

		/**
		 * 
		 * @param displayPoiInfo
		 *            the displayPoiInfo to set
		 */
		public void setDisplayPoiInfo(List<Object> displayPoiInfo) {
			this.displayPoiInfo = displayPoiInfo;
		}

		@Override
		public void onClick(View v) {
			// Share builds a share from the POI. Statistics events are recorded only while
			// mbSearch is set, but the share source is set to 3 on every share tap.
			if (v.getId() == R.id.share_liner) {
				String[] tag = v.getTag().toString().split(";");
				groupPosition = CldNumber.parseInt(tag[0]);
				childPosition = CldNumber.parseInt(tag[1]);
				CldPoiInfo mCldPoiInfo = (CldPoiInfo) displayPoiInfo.get(groupPosition);
				long x = mCldPoiInfo.getX();
				long y = mCldPoiInfo.getY();
				
				CldShareUtil.createPoiShare(mCldPoiInfo);
			

				if (CldNvStatistics.mbSearch) {
					CldNvStatistics.onEvent("eSearchPOI_Event", "eSearchPOI_ShareValue");
					CldNvStatistics.onEvent("eB1Search_Event", "eA1Loaction_ShareValue");
					CldNvStatistics.POISearch(mCldPoiInfo.uid, 9);
				}
				CldStatisticUtils.setKUShareSource(3);

			} else if (v.getId() == R.id.navi_liner) {
				
				// Without a first location fix, the tap is handed to dealClickNoLoc and nothing
				// else runs.
				if (!CldNaviCtx.isFirstLocSuccess()) {
					CldLocationUtil.dealClickNoLoc();
					return;
				}
				String[] tag = v.getTag().toString().split(";");
				groupPosition = CldNumber.parseInt(tag[0]);
				childPosition = CldNumber.parseInt(tag[1]);
				CldPoiInfo mCldPoiInfo = (CldPoiInfo) displayPoiInfo.get(groupPosition);
				// 获得请选择目的地的坐标
				HPRoutePlanAPI.HPRPPosition mHPRPPosition = new HPRoutePlanAPI.HPRPPosition();
				mHPRPPosition.uiName = mCldPoiInfo.name;
				if (mCldPoiInfo.routingLatLngs.size() > 0) {
					double routingLatLngs_x = mCldPoiInfo.routingLatLngs.get(0).longitude;
					double routingLatLngs_y = mCldPoiInfo.routingLatLngs.get(0).latitude;
				}
				// The route end point comes from getNaviLocation, with its longitude and latitude
				// truncated to long.
				LatLng naviLatLng = CldModeUtils.getNaviLocation(mCldPoiInfo);
				HPWPoint endPoint = new HPWPoint();
				endPoint.x = (long) naviLatLng.longitude;
				endPoint.y = (long) naviLatLng.latitude;
				mHPRPPosition.setPoint(endPoint);
				CldDriveRouteUtil.calRoute(mHPRPPosition);
				if (CldNvStatistics.mbSearch) {
					CldNvStatistics.onEvent("eSearchPOI_Event", "eSearchPOI_NaviValue");
					CldNvStatistics.POISearch(mCldPoiInfo.uid, 11);
				}
				CldNvStatistics.mRoute.EndPOIType = mCldPoiInfo.typeCode;
				CldNvStatistics.mRoute.EndSelType = CldNvStatistics.POISELTYPE_SEARCH;

			} else if (v.getId() == R.id.here_liner) {
				
				if (!CldNaviCtx.isFirstLocSuccess()) {
					CldLocationUtil.dealClickNoLoc();
					return;
				}
				String[] tag = v.getTag().toString().split(";");
				groupPosition = CldNumber.parseInt(tag[0]);
				childPosition = CldNumber.parseInt(tag[1]);
				CldPoiInfo mCldPoiInfo = (CldPoiInfo) displayPoiInfo.get(groupPosition);
				// 获得请选择目的地的坐标
				HPRoutePlanAPI.HPRPPosition mHPRPPosition = new HPRoutePlanAPI.HPRPPosition();
				mHPRPPosition.uiName = mCldPoiInfo.name;
				LatLng naviLatLng = CldModeUtils.getNaviLocation(mCldPoiInfo);
				HPWPoint endPoint = new HPWPoint();
				endPoint.x = (long) naviLatLng.longitude;
				endPoint.y = (long) naviLatLng.latitude;
				mHPRPPosition.setPoint(endPoint);

				// Before the jump to route planning on the home page, the search markers are set
				// visible and the search result data is cleared.
				CldSearchResultUtil.setSearchMarkerShowVisible(true);
				CldSearchResultUtil.clearSearchResultData();
				CldUiRouteUtil.jumpHomePageToPlan(mHPRPPosition);
				CldNvStatistics.onEvent("eGoHere_Event", "eGoHere_MapValue");
				if (CldNvStatistics.mbSearch) {
					CldNvStatistics.onEvent("eSearchPOI_Event", "eSearchPOI_GoHereValue");
					CldNvStatistics.onEvent("eB1Search_Event", "eA1Loaction_GoHereValue");
					CldNvStatistics.POISearch(mCldPoiInfo.uid, 10);
				}
				CldNvStatistics.mRoute.EndPOIType = mCldPoiInfo.typeCode;
				CldNvStatistics.mRoute.EndSelType = CldNvStatistics.POISELTYPE_SEARCH;

			} else if (v.getId() == R.id.poi_top_relay) {
				String[] tag = v.getTag().toString().split(";");
				groupPosition = CldNumber.parseInt(tag[0]);
				childPosition = CldNumber.parseInt(tag[1]);
				CldPoiInfo poiInfo = (CldPoiInfo) displayPoiInfo.get(groupPosition);
				// When isfromB41 is set, no S1 mode exists and the current mode is not B1, the tap
				// returns to the previous mode. Otherwise, if a Y15 mode exists, it also returns.
				// In the remaining case the detail view opens, with isGoHere set when a B4 mode
				// exists.
				if (isfromB41 && !HFModesManager.existMode("S1") && !"B1".equals(HFModesManager.getCurrentMode().getName())) {
					HFModesManager.returnMode();
				} else {
					if (!HFModesManager.existMode("Y15")) {
						boolean isGoHere = HFModesManager.existMode("B4");
						CldPoiDetail.getPoiDetails(ctx, 0, 2, isGoHere, displayPoiInfo.get(groupPosition),favoritePoiInfo);
					}else{
						HFModesManager.returnMode();
					}
				}
				if (CldNvStatistics.mbSearch) {
					CldNvStatistics.onEvent("eSearchPOI_Event", "eSearchPOI_DetailValue");
					CldNvStatistics.onEvent("ePOIDetail_Event", "ePOIDetail_MapValue");
					CldNvStatistics.onEvent("eB1Search_Event", "eA1Loaction_DetailValue");
					CldNvStatistics.POISearch(poiInfo.uid, 7);
					CldNvStatistics.POISerachClass(false);
					// The first POI tap after a search also logs the time since the search result.
					if (CldStatisticUtils.isFirstClickPOI()) {
						Long time = CldStatisticUtils.getSearchResultTime();
						CldLog.i("CldStatistic", "click POI cost = " + time);
						CldNvStatistics.onEvent("eSearchResult_Time_Event", time.toString());
					}
				}
			} else if (v.getId() == R.id.ambitus_liner) {
				String[] tag = v.getTag().toString().split(";");
				groupPosition = CldNumber.parseInt(tag[0]);
				childPosition = CldNumber.parseInt(tag[1]);
				CldPoiInfo poiInfo = (CldPoiInfo) displayPoiInfo.get(groupPosition);
				long x = poiInfo.getX();
				long y = poiInfo.getY();
				// World coordinates are narrowed to int for jumpNear.
				jumpNear(poiInfo.name, (int) x, (int) y);
				if (CldNvStatistics.mbSearch) {
					CldNvStatistics.POISearch(poiInfo.uid, 8);
				}
			}

		}
	}

	/**
	 * Set by addSearchDetailLsv and read by OnViewClickListener when a header is tapped.
	 */
	private static boolean isfromB41 = false;

	/**
	 * Plain constants. getPoiType returns the values 1 and 2, which equal NORMAL and HOTEL.
	 */
	public class POITYPE {
		public static final int NORMAL = 1;
		public static final int HOTEL = 2;
		public static final int GROUP = 3;
	}

	/**
	 * When isGet is false, the id is 0 and the name is empty.
	 */
	public interface OnGetSearchCityListener {
		public void onGetCityIdAndName(boolean isGet, int districtId, String districtName);
	}

	/**
	 * poiInfo is null when the detail lookup fails or returns a POI whose x is not positive.
	 */
	public interface PoiCallBackListener {
		void onPoiCallBack(PositionInfor positionInfor, boolean isSuccess, CldPoiInfo poiInfo);
	}

	/**
	 * error is 0 together with the first POI, or -1 together with null.
	 */
	public interface ICldGetPoiDetailListener {
		void onGetPoiDetail(int error, CldPoiInfo poiInfo);
	}

	

	/**
	 * 定位中图标的旋转动画
	 */
	public static RotateAnimation loadAnimarion() {
		// The pivot is the view's own centre (relative 0.5, 0.5), so the icon spins in place
		// instead of orbiting.
		LinearInterpolator lir = new LinearInterpolator();
		RotateAnimation animation = new RotateAnimation(0f, 359f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(lir);// 不停顿
		animation.setDuration(650);// 设置动画持续时间
		animation.setRepeatCount(Integer.MAX_VALUE);// 动作重复的次数
		animation.setFillAfter(true);// 动画执行完后是否停在执行完的状态
		return animation;
	}

	/**
	 * @param isToastLoc
	 *            定位失败时为 true 提示打开GPS，否则弹出定位失败提示
	 */
	public static void location(boolean isToastLoc, Context ctx, HFModeWidget mode) {
		// First shows the locating label and the spinning icon. Then, with a valid fix, it
		// resolves a place name asynchronously through getLocation. Without a valid fix it stops
		// the spin and shows the failure state at once.
		HFLabelWidget lblLocation1 = (HFLabelWidget) CldModeUtils.findWidgetByName(mode, "lblLocation");// 位置显示
		HFImageWidget imgIsAccessTo = (HFImageWidget) CldModeUtils.findWidgetByName(mode, "imgIsAccessTo");// 定位过程中淡入淡出图标
		HFImageWidget imgLocation = (HFImageWidget) CldModeUtils.findWidgetByName(mode, "imgLocation");// 定位成功图标
		lblLocation1.setText(ctx.getResources().getString(R.string.getposition));
		imgLocation.setVisible(false);
		imgIsAccessTo.setVisible(true);
		((ImageView) imgIsAccessTo.getObject()).clearAnimation();
		((ImageView) imgIsAccessTo.getObject()).startAnimation(loadAnimarion());

		if (CldLocator.isLocationValid()) {// 定位成功，更新
			HPWPoint mHPWPoint = CldLocator.getLocationPosition();
			getLocation(mHPWPoint, mode);
		} else {
			lblLocation1.setText(ctx.getResources().getString(R.string.locationfail));
			imgLocation.setVisible(true);
			imgIsAccessTo.setVisible(false);
			((ImageView) imgIsAccessTo.getObject()).clearAnimation();
			if (!isToastLoc) {
				Toast.makeText(ctx, ctx.getResources().getString(R.string.getlocationfail), 2000).show();
			} else {
				CldModeUtils.promptOpenGpsSwitch();
			}

		}
	}

	/**
	 * Reverse geocodes the fix. A usable POI name shows "您在：" plus the name and 附近. Otherwise it
	 * asks for the nearest road within 200 and falls back to the district name, then to the
	 * failure text with a toast. If the geocode itself fails, no text is updated, because
	 * getPoiInforByPoint calls back only on success.
	 */
	private static void getLocation(final HPWPoint mHPWPoint, final HFModeWidget mode) {

		getPoiInforByPoint(PositionType.POSITION_ALL, mHPWPoint, HFModesManager.getContext(), false, new PositionListener() {
			@Override
			public void onPositionCallBack(final PositionInfor mPositionInfor, final boolean isSuccess) {
				final String poiName = mPositionInfor.poiName;
				if (poiIsLegel(poiName)) {// 如果定位有poi
					locatDisplay("您在：" + poiName + "附近", mode);// 显示定位的POI名称
					return;
				}
				final long hPorcessSearchEvent = CldSearchUtils.getRoadByPoint(mHPWPoint, 200,
				new HPPOISearchAPI.HPPSGetNearestInfoInterface() {

					@Override
					public void OnGetNearestInfo(int iErrType, int iBlockId, String sRoadName, int iDistance) {
						if (!TextUtils.isEmpty(sRoadName)) {
							locatDisplay("您在：" + sRoadName, mode);// 显示定位的道路名称
						} else if (poiIsLegel(mPositionInfor.districtName)) {
							locatDisplay("您在：" + mPositionInfor.districtName, mode);
						} else {
							Context ctx = HFModesManager.getContext();
							// The toast is raised from the UI thread, so an Activity context posts
							// it there with runOnUiThread. A context that is not an Activity gets
							// no toast, but the failure text is still sent.
							if(ctx==null)return;
							if (ctx instanceof Activity) {
								((Activity) ctx).runOnUiThread(new Runnable() {

									@Override
									public void run() {
										Toast.makeText(HFModesManager.getContext(), HFModesManager.getContext().getResources().getString(R.string.getlocationfail), 2000)
												.show();
									}
								});
							}
							locatDisplay(HFModesManager.getContext().getResources().getString(R.string.locationfail), mode); //显示无法定位
						   }
					      }
				      });
				// A non-zero return from getRoadByPoint makes the method show the district
				// fallback (or the failure text) right away. The road callback may still arrive
				// later and send its own text.
				if (hPorcessSearchEvent != 0) {
					if(poiIsLegel(mPositionInfor.districtName)){
						locatDisplay("您在：" + mPositionInfor.districtName, mode);
					}else{
						Context ctx = HFModesManager.getContext();
						if(ctx==null)return;
						if (ctx instanceof Activity) {
							((Activity) ctx).runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(HFModesManager.getContext(), HFModesManager.getContext().getResources().getString(R.string.getlocationfail), 2000)
											.show();
								}
							});
						}
						locatDisplay(HFModesManager.getContext().getResources().getString(R.string.locationfail), mode); //显示无法定位
					   }
				  }

			}
		}, true, false);

	}

	/**
	 * The text is delivered through message 2087 with the string as payload. Nothing is sent when
	 * there is no HF context.
	 */
	private static void locatDisplay(final String loc, HFModeWidget mode) {

		if (HFModesManager.getContext() == null)
			return;
		HFModesManager.sendMessage(null, 2087, loc, null);
	}

	/**
	 * 功能描述：判断poi是否合理<br>
	 * 
	 * @param poi
	 *            : POI串
	 * @return boolean : 是否合理的值
	 */
	public static boolean poiIsLegel(String poi) {

		// A name equal to the search_no_result string counts as unusable, as do null and empty
		// names.
		if (TextUtils.isEmpty(poi) || poi.equals(HFModesManager.getContext().getResources().getString(R.string.search_no_result))) {
			return false;
		}
		return true;
	}

	/**
	 * 方法说明：发起公交线路查询<br>
	 * 
	 * @return 无
	 */
	
	public static void searchTransit(LatLngBounds latLngBounds, int districtID, String districtName, CldBuslineSearch mCldBuslineSearch) {
		// Reuses the keyword from the shared CldPoiSearch option, so a POI search must have set
		// that option first. It searches page 0 around the current map centre within the given
		// bounds. A positive districtID is sent as the city; otherwise a non-empty name is sent;
		// otherwise no city is set.
		if (mCldBuslineSearch == null) {
			return;
		}
		CldBusLineSearchOption searchBuslineOption = new CldBusLineSearchOption();
		searchBuslineOption.keyword = CldPoiSearch.getInstance().getPoiSearchOption().keyword;
		searchBuslineOption.pageCapacity = getPagecapacity();
		searchBuslineOption.pageNum = 0;
		// 以地图中心为查询位置
		HPWPoint mNMapCenter = CldMapApi.getNMapCenter();
		searchBuslineOption.location.latitude = mNMapCenter.y;
		searchBuslineOption.location.longitude = mNMapCenter.x;
		searchBuslineOption.latLngBounds = latLngBounds;
		// 查询不到区域信息，则不传区域Id
		if (districtID > 0) {
			searchBuslineOption.city = "" + districtID;

		} else if (!TextUtils.isEmpty(districtName)) {
			searchBuslineOption.city = districtName;
		}
		mCldBuslineSearch.searchBusLine(searchBuslineOption);
	}

	/**
	 * 是否是导航
	 */
	public static boolean isNav(ProtSearch.SearchResult searchResult) {
		// True only for drive routing whose origin is the user's own location. A null route or a
		// null origin gives false. searchResult itself must not be null.
		ProtSearch.RoutingResult rr = searchResult.route;
		ProtSearch.RoutingLocation origin = rr == null ? null : rr.origin;
		return (rr != null && rr.type == ProtCommon.RoutingType.ROUTING_DRIVE && origin != null && origin.my_loc);
	}

	/**
	 * 是否是导航
	 */
	public static boolean isNav(CldProtSearch.CldRoutingResult mCldRoutingResult) {
		// The same test on the app-level routing result, and here a null result also gives false.
		CldProtSearch.CldRoutingLocation origin = mCldRoutingResult == null ? null : mCldRoutingResult.origin;
		return (mCldRoutingResult != null && mCldRoutingResult.type == ProtCommon.RoutingType.ROUTING_DRIVE && origin != null && origin.my_loc);
	}

	/**
	 * 功能描述：记录搜索历史并获取POI详情后进入详情页<br>
	 * 
	 * @param object
	 *            : 历史记录或搜索结果对象
	 */
	public static void getSingLePoi(Object object, final Context ctx, final int type) {
		getSingLePoi(object, ctx, type, false);
	}

	public static void getSingLePoi(Object object, final Context ctx, final int type, final boolean search_association) {
		// Shows a progress dialog, records the item in history when it has a name, then requests
		// its detail. The callback always cancels the progress first. On success it opens mode P1
		// under tag B1 with the fetched POI.
		showProgress("正在加载...");
		Object[] objs = getSearchItemInfor(object);
		final int poiX = (Integer) objs[0];
		final int poiY = (Integer) objs[1];
		final int navPoiX = (Integer) objs[5];
		final int navPoiY = (Integer) objs[6];
		final String districtName = (String) objs[2];
		final String poiName = (String) objs[3];
		final String poiId = (String) objs[4];
		HPWPoint poi = new HPWPoint();
		poi.x = poiX;
		poi.y = poiY;

		HPWPoint navPoi = new HPWPoint();
		navPoi.x = navPoiX;
		navPoi.y = navPoiY;
		// 历史记录增加
		if (!TextUtils.isEmpty(poiName)) {
			// History stores both the display point and the navigation point. For a CldPoiInfo,
			// the stored district is the POI's address.
			CldPoiSearchUtil.addSearchHistory(poiName, districtName, poiId, poi, navPoi, true);
		}
		CldPoiDetail.getInstance().getDetail(object, new CldOnPoiDetailSearchResultListener() {

			@Override
			public void onGetPoiDetailResult(int errCode, CldPoiDetailResult retInfo) {
				CldLog.p("errCode " + errCode);
				CldProgress.cancelProgress();
				if (ctx == null)
					return;
				// A failed request, or one without a poiInfo, opens nothing. ctx must be an
				// Activity for the cast below.
				if (errCode != 0 || retInfo == null || retInfo.poiInfo == null)
					return;
				final CldPoiInfo mCldPoiInfo = retInfo.poiInfo;
				// Overwrites the fetched name with the name taken from the list item.
				mCldPoiInfo.name = poiName;
				((Activity) ctx).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Intent intent = new Intent();
						intent.setClass(ctx, CldModeP1.class);
						intent.putExtra("poiInfo", mCldPoiInfo);
						intent.putExtra("initShowTab", true);
						intent.putExtra("isFromSearch", true);
						intent.putExtra("PoiType", 4);
						if (search_association)
							intent.putExtra("search_association", true);

						intent.putExtra("isDetail", true);
						HFModesManager.createMode(intent, 0, "B1");

					}
				});
			}
		});
	}

	/**
	 * 获取历史记录和poi结果的"公共"信息,顺序依次为：poiX,poiY,districtName,poiName,poiId,navX,navY
	 */
	private static Object[] getSearchItemInfor(Object object) {
		// For an object of any other type, every field stays 0 or "". The navigation point of a
		// CldPoiInfo is its first routing point truncated to int, or 0,0 when it has no routing
		// points.
		String districtName = "";
		String poiName = "";
		int poiX = 0;
		int poiY = 0;
		int navX = 0;
		int navY = 0;
		String poiId = "";
		if (object instanceof SearchHistoryBean) {// 历史记录
			SearchHistoryBean resultFavorite = (SearchHistoryBean) object;
			poiName = resultFavorite.getPoiName();
			poiX = resultFavorite.getPoiX();
			poiY = resultFavorite.getPoiY();
			navX = resultFavorite.getNavPoiX();
			navY = resultFavorite.getNavPoiY();
			districtName = resultFavorite.getDistrictName();
			poiId = resultFavorite.getPoiId();
		} else if (object instanceof CldPoiInfo) {// 搜索结果
			CldPoiInfo cldPoiInfo = (CldPoiInfo) object;
			poiName = cldPoiInfo.name;
			poiX = cldPoiInfo.getX();
			poiY = cldPoiInfo.getY();
			if (cldPoiInfo.routingLatLngs.size() > 0) {
				navX = (int) cldPoiInfo.routingLatLngs.get(0).longitude;
				navY = (int) cldPoiInfo.routingLatLngs.get(0).latitude;
			}
			districtName = cldPoiInfo.address;
			poiId = cldPoiInfo.uid;

		}

		Object[] objs = { poiX, poiY, districtName, poiName, poiId, navX, navY };
		return objs;
	}

	private static void showProgress(String string) {

		// The cancel callback is empty, so cancelling the dialog does not stop the detail request
		// started in getSingLePoi.
		CldProgress.showProgress(string, new CldProgress.CldProgressListener() {

			@Override
			public void onCancel() {
			}
		});
	}

	/**
	 * 判断POI是否位于指定屏幕区域之外（需要移动地图中心）
	 */
	public static boolean isMoveToMapCenter(final int screenLeftX, final int screenRightX, final int screenTopY, final int screenBottomY, long poiX, long poiY) {
		// Converts the world point to screen pixels and returns false only when it lies strictly
		// inside the rectangle. A point on an edge, or a failed conversion that returns null,
		// gives true.
		boolean flag = true;
		HPPoint mHPPoint = CldCoordUtil.world2Screen(poiX, poiY);
		if (mHPPoint != null) {
			CldLog.p("--mHPPoint.x=" + mHPPoint.x + "--mHPPoint.y=" + mHPPoint.y);
			flag = !(mHPPoint.x > screenLeftX && mHPPoint.x < screenRightX && mHPPoint.y > screenTopY && mHPPoint.y < screenBottomY);
			CldLog.p("返回flag =" + flag);
			if (flag) {
				CldLog.p("返回true");
			}
		}

		return flag;
	}

	/**
	 * 功能描述：关闭之前界面后回调<br>
	 * 
	 * @return 无
	 */
	public static void selectPoiCallBack() {
		// With a selection listener set, that listener is called with null, which also clears
		// selectOldObject. Otherwise the current mode is closed.
		if (getmPoiSelectedListner() != null) {
			CldPoiSearchUtil.selectedPoi(null);
		} else {
			HFModesManager.returnMode();// 返回到上一界面
		}
	}

	/**
	 * 功能描述：转义字符转换<br>
	 * 
	 * @param poiName
	 *            : 待转换字符串
	 * @return String:转换后字符串
	 */
	public static String decodeString(String poiName) {
		// "&amp;" is decoded after "&lt;", so a double-escaped "&amp;lt;" ends up as "&lt;", not
		// "<". Circled digits become "(1)" to "(10)", and square brackets are removed.
		return poiName.replaceAll("&lt;", "<").replaceAll("&gt", ">").replaceAll("&apos;", "'").replaceAll("&amp;", "&").replaceAll("&amp;", "''")
				.replaceAll("①", "(1)").replaceAll("②", "(2)").replaceAll("③", "(3)").replaceAll("④", "(4)").replaceAll("⑤", "(5)").replaceAll("⑥", "(6)")
				.replaceAll("⑦", "(7)").replaceAll("⑧", "(8)").replaceAll("⑨", "(9)").replaceAll("⑩", "(10)")
				.replaceAll("\\[", "").replaceAll("\\]", "");
	}

	/**
	 * 功能描述：按照周边检索<br>
	 * 
	 * @param poiName
	 *            : 查询关键字
	 * @param poiX
	 *            : 经度
	 * @param poiY
	 *            : 纬度
	 * @return 无
	 */
	public static void jumpNear(String poiName, int poiX, int poiY) {
		// Opens the nearby search mode N11 around the point, with the name as the query. The b4
		// extra is added when a B4 mode exists.
		Intent intent = new Intent();
		intent.setClass(HFModesManager.getContext(), CldModeN11.class);// 将目标调整为借口为N11的对象
		intent.putExtra("poiName", poiName);
		intent.putExtra("poiX", poiX);
		intent.putExtra("poiY", poiY);
		if (HFModesManager.existMode("B4")) {
			intent.putExtra("b4", true);
		}
		HFModesManager.createMode(intent, 0, "N11");
	}

	
	/**
	 * 功能描述：按照周边检索<br>
	 * 
	 * @param poiName
	 *            : 查询关键字
	 * @param poiX
	 *            : 经度
	 * @param poiY
	 *            : 纬度
	 * @return 无
	 */
	public static void jumpNear(String poiName, int poiX, int poiY,int level) {
		// Same as the three-argument jumpNear, plus a zoomlevel extra.
		Intent intent = new Intent();
		intent.setClass(HFModesManager.getContext(), CldModeN11.class);// 将目标调整为借口为N11的对象
		intent.putExtra("poiName", poiName);
		intent.putExtra("poiX", poiX);
		intent.putExtra("poiY", poiY);
		intent.putExtra("zoomlevel", level);
		if (HFModesManager.existMode("B4")) {
			intent.putExtra("b4", true);
		}
		HFModesManager.createMode(intent, 0, "N11");
	}

	/**
	 * 获取POI所在省市区名称<br>
	 * 
	 * @param poiInfo
	 *            : POI信息
	 * @return String:省市区拼接名称
	 */
	public static String getDistrictname(CldPoiInfo poiInfo) {
		// Province, city and district are joined with no separator. A null part appears as the
		// text "null", following Java string concatenation.
		if (poiInfo == null) {
			return "";
		}
		if (poiInfo.pcd == null) {
			return "";
		}

		return poiInfo.pcd.province + poiInfo.pcd.city + poiInfo.pcd.district;
	}

	/**
	 * 方法说明：将途经站字符串按[;]分割<br>
	 * 
	 * @param poiInfo
	 * @return String[] : 更新的数据信息
	 */
	public static String[] getPassBuslines(CldPoiInfo poiInfo) {
		// Returns null, not an empty array, for a null POI or an empty address. Otherwise it
		// returns the address split on ';'.
		if (poiInfo == null)
			return null;
		String tempAddress = poiInfo.address;
		if (TextUtils.isEmpty(tempAddress)) {
			return null;
		}
		return tempAddress.split(";");
	}

	/**
	 * 获取距离,并新增精确显示的参数
	 */
	public static String getDistance(int myX, int myY, int rx, int ry, boolean isShowMore) {

		
		// Empty until the first location fix. After that the text comes from getDistanceByLoc on
		// rx and ry, with isShowMore passed through.
		if (!CldNaviCtx.isFirstLocSuccess()) {

			return "";
		}
		return CldModeUtils.getDistanceByLoc(rx, ry, isShowMore);

	}

	/**
	 * 功能描述：对旧版本的历史记录做兼容处理，重新写入数据库<br>
	 * 
	 */

	public static void compatibleSearchHistory() {
		// Runs only when the project type is 2 and the app version code is below 7060, or the type
		// is 1 and the code is below 7056. Any other type returns at once. It copies every row
		// into a fresh bean, deletes the whole table and saves the copies back. A row with an
		// empty name ends the method inside the first loop, before anything is deleted, so the
		// table stays as it was.
		int version = CldNvBaseEnv.getAppVersionCode();
		int currentVersion = CldNvBaseEnv.getProjectType();// 获取导航版本类型
		if (currentVersion == 2) {
			if (version >= 7060) {
				return;
			}
		} else if (currentVersion == 1) {
			if (version >= 7056) {
				return;
			}
		} else {
			return;
		}
		List<?> list = CldDbUtils.getAll(SearchHistoryBean.class, "saveTime", true);// 查询数据库历史记录数据

		List<SearchHistoryBean> compatibleList = new ArrayList<SearchHistoryBean>();// 待保存的历史记录集合
		if (list != null) {

			for (int i = 0; i < list.size(); i++) {
				SearchHistoryBean item = (SearchHistoryBean) list.get(i);
				SearchHistoryBean tempItem = null;
				if (item != null) {
					if (TextUtils.isEmpty(item.getPoiName())) {
						return;
					}
					tempItem = new SearchHistoryBean();
					tempItem.setPoiX(item.getPoiX());
					tempItem.setPoiY(item.getPoiY());
					tempItem.setPoiId(item.getPoiId());
					tempItem.setPoiName(item.getPoiName());
					tempItem.setDistrictName(item.getDistrictName());
					tempItem.setSaveTime(item.getSaveTime());
					tempItem.setNavPoiX(item.getNavPoiX());
					tempItem.setNavPoiY(item.getNavPoiY());
					tempItem.setSaveTime(item.getSaveTime());
					compatibleList.add(tempItem);

				}

			}

			CldDbUtils.deleteAll(SearchHistoryBean.class); // 将数据库中历史记录全部删除

			for (int i = 0; i < compatibleList.size(); i++) {
				SearchHistoryBean item = compatibleList.get(i);
				if (item != null) {
					if (TextUtils.isEmpty(item.getPoiName())) {
						return;
					}
					CldDbUtils.save(item);
				}

			}

		}
	}

	public static String subBusLineName(String busLineName) {
		// Returns the text inside the last bracketed group: "1路(A-B)" gives "A-B", and "X(a)Y(b)"
		// gives "b". A null or empty name is returned as is. So is a name with no '(' before its
		// last ')'.
		if (TextUtils.isEmpty(busLineName)) {
			return busLineName;
		}
		int nameLen = busLineName.length();
		int ea = busLineName.lastIndexOf(")");
		int sa = busLineName.indexOf("(");
		if (ea <= sa) {// 没有额外的括号
			return busLineName;
		}
		String result = "";
		int ezero = 0;
		// Walks left from the last ')'. The first '(' reached with no ')' in between becomes the
		// start. If a ')' is met first, the scan stops at the next '(' and the start stays at the
		// first '(' in the string, so "1路(A(B)C)" gives "A(B)C".
		for (int i = ea - 1; i >= 0; i--) {
			char c = busLineName.charAt(i);
			if (ezero == 0) {
				if (c == '(') {
					sa = i;
					break;
				} else if (c == ')')
					ezero++;
			} else {
				if (c == '(') {
					break;
				} else if (c == ')')
					ezero++;
			}

		}
		if (ea + 1 > nameLen)
			return busLineName;
		result = busLineName.substring(sa + 1, ea);
		return result;
	}

	/**
	 * 方法说明：判断是否大屏<br>
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isTable(Context context) {
		// True for screens of size class large or bigger.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * Ordering test of two names against key, where true means name1 ranks first or ties. Names
	 * equal apart from case tie. A name containing the key beats one that does not. When both
	 * contain it, the earlier match wins, then the shorter name. When neither contains it, more
	 * shared key characters win, then the earlier first shared character, then the shorter name. A
	 * null name or an empty key returns true.
	 */
	private static boolean compare(String name1, String name2, String key) {
		boolean result;
		if (name1 == null || name2 == null || TextUtils.isEmpty(key)) {
			return true;
		}
		name1 = name1.toLowerCase();
		name2 = name2.toLowerCase();
		int ret = name1.toLowerCase().indexOf(key.toLowerCase(Locale.getDefault()));
		int ret1 = name2.toLowerCase().indexOf(key.toLowerCase(Locale.getDefault()));
		if (name1.equals(name2)) {
			return true;
		}
		if (-1 == ret && -1 != ret1 || -1 != ret && -1 == ret1) {
			return (ret == -1) ? false : true;
		} else if (-1 == ret && -1 == ret1) {
			ret = contains(name1.toLowerCase(Locale.getDefault()), key.toCharArray());
			ret1 = contains(name2.toLowerCase(Locale.getDefault()), key.toCharArray());
			if (ret == ret1) {
				ret = firstIndexOf(name1.toLowerCase(Locale.getDefault()), key.toCharArray());
				ret1 = firstIndexOf(name2.toLowerCase(Locale.getDefault()), key.toCharArray());
				result = ret == ret1 ? name1.length() - name2.length() <= 0 : ret - ret1 <= 0;
			} else {
				result = ret1 - ret <= 0;
			}
			return result;
		} else {
			result = ret == ret1 ? (name1.length() - name2.length() <= 0) : (ret - ret1 <= 0);
			return result;
		}
	}

	/**
	 * 返回key中任一字符在str中最早出现的位置，均未出现返回-1
	 */
	private static int firstIndexOf(String str, final char[] key) {
		// For example, str "hello" with key "ol" gives 2, the position of the 'l', which comes
		// before the 'o' at 4.
		int index = -1;
		for (int i = 0; i < key.length; i++) {
			int newIndex = str.indexOf(key[i]);
			if (-1 != newIndex && (-1 == index || newIndex < index)) {
				index = newIndex;
			}
		}
		return index;
	}

	/**
	 * 统计key中在str中出现过的字符个数
	 */
	private static int contains(String str, final char[] key) {
		// Counts positions in key, not distinct characters, so key "aa" against "a" gives 2.
		int n = 0;
		for (int i = 0; i < key.length; i++) {
			if (str.indexOf(key[i]) != -1)
				n++;
		}
		return n;
	}

	/**
	 * 方法说明：根据传入的两点经纬度，计算两点间距离（米）<br>
	 * 
	 * @param lat1
	 *            点1纬度
	 * @param lng1
	 *            点1经度
	 * @param lat2
	 *            点2纬度
	 * @param lng2
	 *            点2经度
	 * @return double 距离（米）
	 */
	public static double getDistance(double lat1, double lng1, double lat2, double lng2) {

		// Haversine formula on a sphere of radius 6378137 m. Math.round returns a long, and
		// dividing it by the int 10000 truncates, so the result is in whole metres.
		double EARTH_RADIUS = 6378137.0;

		double radLat1 = rad(lat1);

		double radLat2 = rad(lat2);

		double a = radLat1 - radLat2;

		double b = rad(lng1) - rad(lng2);

		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		s = s * EARTH_RADIUS;
		s = Math.round(s * 10000) / 10000;
		return s;

	}

	/**
	 * 角度转弧度
	 * 
	 * @param d
	 * @return
	 */
	private static double rad(double d) {
		return d * Math.PI / 180.0;
	}

	/**
	 * 
	 * 方法说明：获取地址<br>
	 * 
	 * @param poiInfo
	 * @return String
	 */
	public static String getPoiAddress(CldPoiInfo poiInfo) {
		// Outside E mode the address is returned as is. In E mode, a CldInfo POI whose uid parses
		// as an int keeps the plain address. A CldInfo uid that is not numeric, or is outside the
		// int range, gets the "3]" prefix. A POI that is not CldInfo gets "t]".
		if (poiInfo == null || TextUtils.isEmpty(poiInfo.address)) {
			return "";
		}
		if (!CldNvBaseEnv.isEMode()){
		    return poiInfo.address;
		}else{
			if(poiInfo.isCldInfo){
				try {
					Integer id = Integer.parseInt(poiInfo.uid);
					return poiInfo.address;
				} catch (NumberFormatException e) {
					return "3]"+poiInfo.address;
				}
			}else{
				return "t]"+poiInfo.address;
			}
		}
	}

	/**
	 * 
	 * 方法说明：获取名称<br>
	 * 
	 * @param poiInfo
	 * @return String
	 */
	public static String getPoiName(CldPoiInfo poiInfo) {
		// Status 1 and status 2 prefix the name with their bracketed markers. Any other status
		// returns the bare name.
		if (poiInfo == null) {
			return "";
		}
		if (poiInfo.status == 1) {
			return "(在建)" + poiInfo.name;
		} else if (poiInfo.status == 2) {
			return "(规划)" + poiInfo.name;
		} else {
			return poiInfo.name;
		}
	}

	/**
	 * 移动POI的中心
	 */

	public static void moveMapToPoiCenter(final boolean moveToCenter, final int newCenterX, final int newCenterY,final LatLng currentLatLng,final View view) {
		
		
		
		if(currentLatLng==null)return;
	
		final HFMapWidget mMapWidget=HFModesManager.getMapMode().getMapWidget();
		// The zoom level saved before zoom 2 is forced decides the later path. If it was already
		// 2, the scroll runs with no delay; otherwise it runs after 400 ms.
		final int zoomlevelBackup=CldMapApi.getZoomLevel();
		CldMapApi.setZoomLevel(2);
		mMapWidget.update(true);
		CldMapApi.setMapCursorMode(1);

			// With moveToCenter, the map is simply centred on the POI and newCenterX and
			// newCenterY are not used.
			if (moveToCenter) {
				HPWPoint mHPWPoint=new HPWPoint();
				mHPWPoint.x   = (int)currentLatLng.longitude;
				mHPWPoint.y  = (int)currentLatLng.latitude;
				CldMapApi.setBMapCenter(mHPWPoint);
			}else {
				view.postDelayed(new Runnable() {
					public void run() {
						boolean success = false;
						int halfScreenWidth = HFModesManager.getScreenWidth() / 2;
						int halfScreenHeight = HFModesManager.getScreenHeight() / 2;
						HPMapControl hfMapControl = mMapWidget.getMapControl();
						HPPoint hpPoint = new HPPoint();
						HPPoint point = CldCoordUtil.world2Screen((long) currentLatLng.longitude,(long) currentLatLng.latitude);
						
						if (point != null && point.x > 0 && point.y > 0&&zoomlevelBackup==2) {
							// The scroll target is the POI's screen point offset by half the
							// screen minus the wanted position. On a 1080x1920 screen, a POI at
							// (700,900) and a wanted position of (540,600) give (700,1260). Values
							// are narrowed to short.
							hpPoint.x = (short) (point.x - newCenterX + halfScreenWidth);
							hpPoint.y = (short) (point.y - newCenterY + halfScreenHeight);
							CldLog.v("CLDLOG", "point x:" + hpPoint.x + ",point y:" + hpPoint.y);

							hfMapControl.smoothScrollTo(hpPoint,100);
							success = true;
						}
						// This fallback runs when the POI is off screen, the projection returned
						// null or the zoom was not 2 beforehand. It centres on the POI and scrolls
						// to the screen size minus the wanted position.
						if (!success) {
							HPWPoint mHPWPoint=new HPWPoint();
							mHPWPoint.x   = (int)currentLatLng.longitude;
				            mHPWPoint.y  = (int)currentLatLng.latitude;
							CldMapApi.setBMapCenter(mHPWPoint);
							hpPoint.x = (short) (halfScreenWidth * 2 - newCenterX);
							hpPoint.y = (short) (halfScreenHeight * 2 - newCenterY);
							CldLog.v("CLDLOG", "point x:" + hpPoint.x + ",point y:" + hpPoint.y);
							hfMapControl.smoothScrollTo(hpPoint,100);
						}

					}
				}, zoomlevelBackup==2?0:400);
			}
	}

	/**
	 * Centres the map on one or more points. The target is pushed up when the anchor y is in the
	 * upper two thirds of the screen. The anchor is the view's top on screen, or currentY when
	 * that is positive.
	 */
	public static void moveMapToPoiCenter(int  currentY, final View view, final List<LatLng> pois,int delayMills) {
		if (view == null || pois == null) {
			return;
		}
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		if(currentY>0)
		location[1]=currentY;
		CldLog.v("CLDLOG", "currentY:" + location[1]);
		// Several points use zoomToSpan with the anchor y, and a single point forces zoom 2. For
		// the delay, a caller value of 0 becomes 100 ms when the zoom was already 2 and 500 ms
		// otherwise. A single point with a non-zero delay also becomes 500 ms when the zoom had to
		// change.
		boolean zoomLevelFlag = CldMapApi.getZoomLevel() == 2 ? true : false;
		if (pois.size() > 1) {
			CldModeG5Util.getInstance().zoomToSpan(pois, location[1]);
		} else {
			if (delayMills!=0&&zoomLevelFlag == false) {
				delayMills=500;
			}
			CldMapApi.setZoomLevel(2);
		}
		if(delayMills==0)delayMills=zoomLevelFlag == false ? 500 : 100;
		final int finalY = location[1];
		view.postDelayed(new Runnable() {
			public void run() {
				// The target is the middle of the points' bounding box, skipping null points, and
				// is truncated to int.
				int minX = 0;// 最小纬度
				int minY = 0;// 最小经度
				int maxX = 0;// 最大纬度
				int maxY = 0;// 最大经度
				int longitude=0;
				int latitude=0;
				int size = pois.size();
				for (int i = 0; i < size; i++) {
					LatLng point = pois.get(i);
					if (point == null) {
						continue;
					}
					if (point.latitude > maxX) {
						maxX = (int) point.latitude;
					}
					if (point.longitude > maxY) {
						maxY = (int) point.longitude;
					}
					if (minX == 0 || point.latitude < minX) {
						minX = (int) point.latitude;
					}
					if (minY == 0 || point.longitude < minY) {
						minY = (int) point.longitude;
					}
				}
				latitude=(minX + maxX) / 2;
				longitude=(minY + maxY) / 2;
				HPMapProjection mapProjection = CldNvBaseEnv.getHpSysEnv().getGlobalVars().getMapProjection();
				HPWPoint topoint = new HPWPoint();
				HPWPoint curpoint = CldMapApi.getBMapCenter();
				int dis=0;
				topoint.x = curpoint.x;
				topoint.y = curpoint.y - 10000;
				HPPoint pointTo = new HPPoint();
				HPPoint pointFrom = new HPPoint();
				// convert world point to HP point
				mapProjection.worldToWinByVsn(CldNvBaseEnv.getHpSysEnv().getDrawingMode(), curpoint, pointFrom);
				mapProjection.worldToWinByVsn(CldNvBaseEnv.getHpSysEnv().getDrawingMode(), topoint, pointTo);
				// dis is the number of vertical pixels that 10000 world units span at the current
				// projection, measured from the map centre.
				dis=Math.abs(pointTo.y-pointFrom.y);
				
				if (dis>0) {	
					HPLRect hpLRect= CldBaseGlobalvas.getInstance().screenRect;
					if (hpLRect != null) {
						int screenHeight=(int) (hpLRect.bottom - hpLRect.top);
						if(finalY<=screenHeight*2/3){//只有当高度小于2/3的时对坐标点进行上移
							if(pois.size()==1){
								// The anchor y is converted to world units using dis. One point
								// shifts by three quarters of it, kept an int by the compound
								// assignment; several points shift by a third. With a y of 600 and
								// dis of 200, one point shifts by 22500 and several by 10000.
								int diffy=finalY*10000/dis;
								diffy*=0.75;
								latitude-=diffy;
							}else{
								latitude-=finalY*10000/(dis*3);
							}
						}
						curpoint.x   = longitude;
			            curpoint.y  = latitude;
			            CldMapApi.setBMapCenter(curpoint);
			        }
				}
			}
		}, delayMills);
	}
	public static String getSubPoiName(String sParentName, String sName)
    {
        // Joins parent and child as "parent-child". If the parent is longer than two characters
        // and the child already contains its last two, the child is used alone: "ABCD" with "CD
        // Gate" gives "CD Gate", and with "Gate" gives "ABCD-Gate". When either part is empty the
        // child is used alone, and a null result becomes "".
        String sPoiName = "";
        if (!TextUtils.isEmpty(sParentName) && !TextUtils.isEmpty(sName)) {
        	sPoiName = sParentName + "-" + sName;
        	if (sParentName.length() > 2) {
        		String eParentName = sParentName.substring(sParentName.length() - 2, sParentName.length());
        		if (sName.contains(eParentName)) {
        			sPoiName = sName;
        		}
        	}
		} else {
			sPoiName = sName;
		}
        if (TextUtils.isEmpty(sPoiName)) {
        	sPoiName = "";
        }
        return sPoiName;
    }
	
	public interface SwitchDistrictListner{
		void onSwitchDistrict(HPPOISearchAPI.HPPSDistrictInfo mCldDistrictInfo);
	}
	
	
	
	public static void getDistrictInfor(final PoiSelectedDistrictListner mPoiSelectedDistrictListner){
		
		
		// Stores the listener in the shared field, replacing any earlier one, then opens mode S8
		// with isSearch set to false.
		CldPoiSearchUtil.mPoiSelectedDistrictListner = mPoiSelectedDistrictListner;
		 
		Intent intent = new Intent(HFModesManager.getCurrentContext(), CldModeS8.class);
		 intent.putExtra("isSearch", false);
		 HFModesManager.createMode(intent);
	   }
	
	public static void switchDistrict(HPPOISearchAPI.HPPSDistrictInfo mCldDistrictInfo){
		// One-shot delivery: the listener is cleared after it fires, so a second call without a
		// new registration does nothing.
		if(CldPoiSearchUtil.getmSwitchDistrictListner()!=null){
			CldPoiSearchUtil.getmSwitchDistrictListner().onSwitchDistrict(mCldDistrictInfo);
			CldPoiSearchUtil.setmSwitchDistrictListner(null);
		}
	}
	
	public static void seleteRouteLocation(PoiSelectedBean object) {
		
		// Unlike switchDistrict, this leaves the route listener registered. Null selections are
		// forwarded as well.
		if (CldPoiSearchUtil.getPoiSelectedRoute() != null) {
			if(object != null){
				CldLog.i("clp", "seleteRouteLocation x =" + object.getPoiX() + ";y=" + object.getPoiY()
						+ ";destAdrr=" + object.getDistrictName() + ";destName=" + object.getPoiName());
			}else{
				CldLog.i("clp", "selectedPoi ==null");
			}
			CldPoiSearchUtil.getPoiSelectedRoute().onPoiselected(object);
		}
		
	}
	/** 
	 * 方法说明：通过经纬度坐标获得地理位置信息<br>
	 * @param mOnLongPressResultListner
	 * @param locationPoint
	 */
	public static void getPoiInforByPointOnLongPress(final OnLongPressResultListner mOnLongPressResultListner ,HPWPoint locationPoint){
	    // 发起反地理编码请求(经纬度->地址信息)
		CldReverseGeoCodeOption mCldReverseGeoCodeOption = new CldReverseGeoCodeOption();
		// y goes to latitude and x to longitude. The listener gets the raw result whatever its
		// error code, or null when the geocoder rejects the arguments.
		mCldReverseGeoCodeOption.location.latitude=locationPoint.y;
		mCldReverseGeoCodeOption.location.longitude=locationPoint.x;
		CldGeoCoder reverseGeoCoder=	CldGeoCoder.newInstance();
		reverseGeoCoder.setOnGetGeoCodeResultListener(new CldOnGetGeoCoderResultListener() {
						@Override
				public void onGetReverseGeoCodeResult(CldReverseGeoCodeResult mCldReverseGeoCodeResult) {
					mOnLongPressResultListner.OnLongPressResult(mCldReverseGeoCodeResult);
					
		}
					
					
					@Override
					public void onGetGeoCodeResult(CldGeoCodeResult mCldGeoCodeResult) {
					}
		    });
		try {
			reverseGeoCoder.reverseGeoCode(mCldReverseGeoCodeOption);
		} catch (IllegalSearchArgumentException e) {
			e.printStackTrace();
			mOnLongPressResultListner.OnLongPressResult(null); 
		}
	}
	
	/**
     *
     * 功能描述：转换<br>
     *         CldPositonInfos.PositionInfor到CldPoiInfo
     */

    public static CldPoiInfo positionInfoToPoiSpec(CldPositonInfos.PositionInfor mPositionInfor) {
		
    	// Copies only the position, name, district name (stored as the address), type code and id.
    	// Every other CldPoiInfo field keeps its default.
    	CldPoiInfo mCldPoiInfo = new CldPoiInfo();
    	mCldPoiInfo.location.longitude=mPositionInfor.poiX;
    	mCldPoiInfo.location.latitude=mPositionInfor.poiY;
    	mCldPoiInfo.name=mPositionInfor.poiName;
    	mCldPoiInfo.address=mPositionInfor.districtName;
    	mCldPoiInfo.typeCode=mPositionInfor.typeCode;
    	mCldPoiInfo.uid=mPositionInfor.poiId;
    	return mCldPoiInfo;
	}

    public static ReverseGeoCodeResult positionInforToRGeoResult(CldPositonInfos.PositionInfor mPositionInfor) {
		
    	// Makes the same copy without the type code or id, and wraps it as the only POI of a
    	// result whose adCode is 0.
    	ReverseGeoCodeResult mReverseGeoCodeResult = new ReverseGeoCodeResult();
    	
    	CldPoiInfo mCldPoiInfo = new CldPoiInfo();
    	mCldPoiInfo.location.latitude=mPositionInfor.poiY;
    	mCldPoiInfo.location.longitude=mPositionInfor.poiX;
    	mCldPoiInfo.name=mPositionInfor.poiName;
    	mCldPoiInfo.address=mPositionInfor.districtName;
    	
    	mReverseGeoCodeResult.addPoiInfo(mCldPoiInfo);
    	mReverseGeoCodeResult.addressDetail.adCode=0;
    	
    	return mReverseGeoCodeResult;
	}
    
    public static void getPoiInforByPoint(PositionType positionType,HPWPoint point,Context ctx,boolean isShowLoding,final PositionListener positionListener,boolean isFullAddress,boolean isFilter){
     	// Returns without any call when the point or the listener is null. The listener fires only
     	// on success with at least one POI. An error code, an empty result or rejected arguments
     	// produce no callback, so callers that wait for it get nothing.
     	if(point==null||positionListener==null){
     		return;
     	}
     	
     	// 发起反地理编码请求(经纬度->地址信息)
		CldReverseGeoCodeOption mCldReverseGeoCodeOption = new CldReverseGeoCodeOption();
		mCldReverseGeoCodeOption.isFilter = isFilter;
		mCldReverseGeoCodeOption.isFullAddress = isFullAddress;
		// LatLng takes latitude first, so point.y is passed before point.x.
		mCldReverseGeoCodeOption.location = new LatLng(point.y,point.x);
		CldGeoCoder reverseGeoCoder =	CldGeoCoder.newInstance();
		try {
			reverseGeoCoder.setOnGetGeoCodeResultListener(new CldOnGetGeoCoderResultListener() {
							@Override
					public void onGetReverseGeoCodeResult(CldReverseGeoCodeResult mCldReverseGeoCodeResult) {
					    
						if ((positionListener != null) && (mCldReverseGeoCodeResult != null) && 0 == mCldReverseGeoCodeResult.errorCode) {
							if (mCldReverseGeoCodeResult.getPoiInfos()!=null&&mCldReverseGeoCodeResult.getPoiInfos().size()>0) {
                             
								final CldPoiInfo info = (CldPoiInfo) mCldReverseGeoCodeResult.getPoiInfos().get(0);
								PositionInfor positionInfor = new PositionInfor();
							    positionInfor.poiName = info.name;
							    positionInfor.districtName = info.address;
							    positionInfor.poiId = info.uid;
							    positionInfor.poiX = info.getX();
							    positionInfor.poiY = info.getY();
							    positionInfor.typeCode = info.typeCode;
							    
							    // districtId is filled only when the POI carries pcd; otherwise it
							    // keeps the default of PositionInfor.
							    if(info.pcd!=null){
							    	 positionInfor.districtId=info.pcd.adcode;
							    }
							
								positionListener.onPositionCallBack(positionInfor,true);	
								
						  }
		               }
					}
					@Override
					public void onGetGeoCodeResult(CldGeoCodeResult mCldGeoCodeResult) {
						
						
					}
					
				});
			reverseGeoCoder.reverseGeoCode(mCldReverseGeoCodeOption);
			} catch (IllegalSearchArgumentException e) {
				e.printStackTrace();
			}
			
			
    }
    
    public static void getPoiInforByPoint2(PositionType positionType,HPWPoint point,
    		final int poiId,final String poiName ,boolean isShowLoding,final PoiCallBackListener listener ,boolean isFullAddress,boolean isFilter){
        // Runs the position lookup through CldPositonInfos. It then moves to the UI thread of the
        // current mode's Activity before fetching details; for a fragment mode that is the host
        // activity, otherwise the mode itself cast to an Activity. When no Activity is found, the
        // listener is never called.
        PositionListener mPositionListener= new PositionListener() {
			
			@Override
			public void onPositionCallBack(final PositionInfor mPositionInfor,
					final boolean isSuccess) {
				HFModeWidget mHFModeWidget = HFModesManager.getCurrentMode();
				Activity ctx=null;
				if(mHFModeWidget instanceof BaseHFModeFragment){
					ctx = ((BaseHFModeFragment)mHFModeWidget).getActivity();
				}else{
					ctx = (BaseHFModeActivity) mHFModeWidget;
				}
				if(ctx==null){
					return ;
				}
				ctx.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						getDetail(isSuccess, mPositionInfor, poiId, poiName, listener);
					}
				});
			}
		};
		new CldPositonInfos(positionType,point,false,mPositionListener).getPositionInfos(isFullAddress,isFilter);
    }
    
    private static void getDetail(final boolean isSuccess,final PositionInfor mPositionInfor,int poiId,final String poiName,final PoiCallBackListener listener){
    	
		// On success it looks up the detail for poiId. The listener gets the detail POI only when
		// its x is positive, and null otherwise. A failed position lookup reports null at once,
		// with no detail request.
		if (isSuccess&&mPositionInfor!= null) {
			final int lastPOiId=poiId;
			CldPoiDetailOption option = new CldPoiDetailOption();
			option.poiId = lastPOiId + "";
			
			// Each request uses its own search instance, so its detail listener is not shared.
			final com.belbetra.mapapi.search.poi.CldPoiSearch detailSearch = com.belbetra.mapapi.search.poi.CldPoiSearch.newInstance();
			detailSearch
					.setOnPoiDetailSearchListner(
							new CldOnPoiDetailSearchResultListener() {

								@Override
								public void onGetPoiDetailResult(
										int errorno,
										CldPoiDetailResult mResult) {
									// The search instance is destroyed as soon as the answer
									// arrives, before the listener runs.
									detailSearch.destroy();
									
									if (errorno == 0 && mResult != null&&mResult.poiInfo!=null) {
										
											if(mResult.poiInfo.getX()>0){
												listener.onPoiCallBack(
                                                       mPositionInfor,
													   isSuccess, 
													   mResult.poiInfo);
											}else{
												listener.onPoiCallBack(
													mPositionInfor,
													isSuccess,
													null);	
											}
										
									} else {

										listener.onPoiCallBack(
												mPositionInfor,
												isSuccess,
												null);
									}
								}
							});
			
			detailSearch.searchPOIDetail(option);
		} else {
			listener.onPoiCallBack(
					mPositionInfor,
					isSuccess,null);
		}
		
		
		
    }
    	
   
    public static void getVoiceSearchResult(final Context ctx, final int x,
		    final int y, final String modeTag,final int poitype,final String condition) {
    	
    	// When speech is recognised, it returns to modeTag and opens S1 with the text, the search
    	// type, the condition as poiName and the point for a nearby search. Cancel and failure do
    	// nothing.
    	CldSpeachUtils.createSpeachMode(new CldSpeachUtils.SpeachListener() {

			@Override
			public void onSuccess(String voiceResult) {
				HFModesManager.returnToMode(modeTag);
				Intent intent = new Intent();
				intent.setClass(ctx, CldNaviCtx.getClass("S1"));	
				intent.putExtra("isVoice", true);
				intent.putExtra("searchContent", voiceResult);
				intent.putExtra("searchType", poitype);
				intent.putExtra("poiName", condition);
				intent.putExtra("poiX", x);//周边检索
				intent.putExtra("poiY", y);
				HFModesManager.createMode(intent);
			}

			@Override
			public void onCancel() {

			}

			@Override
			public void onFailed() {

			}
		});
	}
    
    public static void getVoiceDialogSearchResult(final Context ctx, final int x,
		    final int y, final String modeTag,final int poitype,final String condition){
    	
    	// Same as getVoiceSearchResult, but uses the speech dialog. A landscape screen opens S1_H,
    	// and the mode is created under tag S1 in both orientations.
    	CldSpeachUtils.createSpeachDialog(new CldSpeachUtils.SpeachListener() {

			@Override
			public void onSuccess(String voiceResult) {
				HFModesManager.returnToMode(modeTag);
				Intent intent = new Intent();
				if(CldModeUtils.isPortraitScreen()){
					intent.setClass(ctx, CldNaviCtx.getClass("S1"));
				}else{
					intent.setClass(ctx, CldNaviCtx.getClass("S1_H"));
				}
				intent.putExtra("isVoice", true);
				intent.putExtra("searchContent", voiceResult);
				intent.putExtra("searchType", poitype);
				intent.putExtra("poiName", condition);
				intent.putExtra("poiX", x);
				intent.putExtra("poiY", y);
				HFModesManager.createMode(intent,0,"S1");
			}

			@Override
			public void onCancel() {

			}

			@Override
			public void onFailed() {

			}
		});
    }
    
    public static int getNearHotTypeColor(int typecode) {
		CldLog.p("getNearHotTypeColor index=" + typecode);
        // The level-one text colour of the type code, narrowed to int.
        int ret=(int) CldTypeCode.getLevel1TextColor(typecode);
        CldLog.p("getNearHotTypeColor color=" + ret);
		return ret;
	}
    
    public static List<HPDefine.HPLongResult>  getCategoryIdList(String typeCode){
		// Splits the code name on commas and keeps only all-digit parts, so "10,abc,20" gives 10
		// and 20. An empty name gives an empty list.
		List<HPDefine.HPLongResult>  categoryIdList= new ArrayList<HPDefine.HPLongResult>();
		String typeName = CldTypeCode.getCodeName(typeCode);
		if (!TextUtils.isEmpty(typeName)) {
			String[] arr = typeName.split(",");

			for (int i = 0; i < arr.length; i++) {
				if(isNumeric(arr[i])){
					HPDefine.HPLongResult item = new HPDefine.HPLongResult();
		            item.setData(CldNumber.parseInt(arr[i]));
		            categoryIdList.add(item);
				}
			}
		} 
		return categoryIdList;
		
	}
    
    public static void getHSearchResult(Context ctx,String keyword,String districtName, int districtId){
    	
        // The district extras are added only with a non-empty name and a positive id. Otherwise
        // S31 opens without them.
        Intent intent = new Intent(ctx,CldModeS31.class);
        if(!TextUtils.isEmpty(districtName)&&districtId>0){
        	intent.putExtra("districtName", districtName);
    		intent.putExtra("districtId", districtId);
    		intent.putExtra("shortName", CldSearchUtils.getDistrictShortName(districtId));
        }
		HFModesManager.createMode(intent);
	}
    
    public static int getPoiType(int typecode){
    	// A string built from an int is never empty. "0" maps to 1, a code whose decimal text
    	// starts with "12" (such as 12010000) maps to 2, and every other code maps to 1. Negative
    	// codes start with '-' and so map to 1.
    	String type = typecode+"";
    	if(type.equals("")){
    		return  1;
    	}else if(type.equals("0")){
    		return 1;
    	}else if(type.length()>1&&type.substring(0, 2).equals("12")){
       		return 2;
       	}else{
       		return 1;
       	}
    }
    
    public static void poiSearch(final int currentPage,
    		final String key,final CldOnPoiSearchResultListener listener){
    	
    	// Resolves the city first, then builds the search on the main looper. Nothing is searched
    	// when the city is not found. A positive id is sent as the city together with its full
    	// name; otherwise the name is sent. The listener is set on the shared CldPoiSearch
    	// instance, so the most recent call's listener is the one that receives results.
    	getSearchCityIdAndName(new OnGetSearchCityListener() {
			
			@Override
			public void onGetCityIdAndName(final boolean isGet, final int districtId, final String districtName) {
				Handler mHandler = new Handler(Looper.getMainLooper());
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						if (isGet) {
							CldPoiCitySearchOption option = new CldPoiCitySearchOption();
							if(districtId>0){
								option.city = districtId+"";
								option.cityTX = CldSearchUtils.getDistrictFullName(districtId, false);
							}else{
								option.city = districtName;
							}
							option.keyword = key;
							option.pageCapacity = PAGECAPACITY;
							option.pageNum = currentPage;// 页码索引
							option.searchPattern = SearchPattern.SEARCH_ONLINE_TO_OFFLINE;
							option.searchFrom = ProtSearch.SearchFrom.FROM_VOICE;
							CldPoiSearch.getInstance().setPoiSearchListner(listener);
							CldPoiSearch.getInstance().searchJustPOI(option);

						}
					}
				});
			}
		});
    	
    }
    
    public static void getSearchCityIdAndName(final OnGetSearchCityListener listener){
    	
    	// A switched city is answered synchronously from the stored values. Otherwise the current
    	// location is used, or the current navigation point when the location is null, and a
    	// district reverse geocode runs. The answer is reduced through getSingleDistrict with
    	// argument 2, whose array holds the id and then the name. A failed geocode never reaches
    	// the listener.
    	if(CldPoiSearchUtil.isSwitchedCity()){
			listener.onGetCityIdAndName(true, CldPoiSearchUtil.gethDistrictId(), CldPoiSearchUtil.getHdistrictName());
		}else{
			HPWPoint point = CldLocator.getLocationPosition();
			if (point == null) {
				point = CldRoute.getCurNaviPos().getPoint();
			}
	        getPoiInforByPoint(PositionType.POSITION_DISTRICT, point, HFModesManager.getContext(),false,new PositionListener() {
				@Override
				public void onPositionCallBack(PositionInfor mPositionInfor, boolean isSuccess) {
					
					if(mPositionInfor.districtId>0){
						int districtId = (Integer)(CldSearchUtils.getSingleDistrict(mPositionInfor.districtId, 2)[0]);  
						String districtName = (String)(CldSearchUtils.getSingleDistrict(mPositionInfor.districtId, 2)[1]);
						if(listener!=null){
							listener.onGetCityIdAndName(true, districtId, districtName);
						}
					}else{
						if(listener!=null){
							listener.onGetCityIdAndName(false, 0, "");
						}
					}
					
				}
			},true,false);
		}
    	
    }
    
    /**
    * 说明：根据类型码判断是否是酒店
    * @param typeCode
    * @return true 是
    *        false 不是
    */ 
   public static boolean isHotel(int typeCode){
       // True when the code is positive and its decimal text starts with "12": 12010000 and 120
       // pass, 21200000 does not.
       if(typeCode>0&&(typeCode+"").startsWith("12")){
           return true;
       }
       return false;
   }
   
   public static List<String> getNearHotType(int typecode) {
		// Arrays.asList returns a fixed-size list, so callers cannot add to or remove from a
		// non-empty result. The empty fallback is an ordinary ArrayList.
		List<String> resultList = new ArrayList<String>();

		String typeCodeStr = CldTypeCode.getTypeName(typecode);
		if (!TextUtils.isEmpty(typeCodeStr)) {
			resultList = Arrays.asList(typeCodeStr.split(","));
		}

		return resultList;
	}
   
   public static List<String> getNearHot2Level(int typecode) {
       List<String> resultList = new ArrayList<String>();

       String typeCodeStr = CldTypeCode.getLevel2TypeName(typecode);
       if (!TextUtils.isEmpty(typeCodeStr)) {
           resultList = Arrays.asList(typeCodeStr.split(","));
       }

       return resultList;
   }

   public static boolean isNumeric(String str){ 
	   if(TextUtils.isEmpty(str)){
		   return false;
	   }
	   // Only ASCII digits qualify: "007" is true, while "-1", "1.5" and " 1" are false. Null and
	   // empty strings return false before the pattern is compiled.
	   Pattern pattern = Pattern.compile("[0-9]*"); 
	   Matcher isNum = pattern.matcher(str);
	   if( !isNum.matches() ){
		   return false; 
	   }
	   return true; 
	}
   
    public static void addSearchHistory(String poiName,
			String districtName, String poiId, HPWPoint poi,
			HPWPoint navPoi,boolean isPoiOnly) {

		// Trims the name, then deletes rows with the same name (and the same district when one is
		// given), so a repeat becomes a fresh entry. Before saving, it keeps the first 99
		// saveTime-ordered rows, so at most 100 remain. The delete runs even for an empty name,
		// which then returns without saving.
		if (!TextUtils.isEmpty(poiName)) {
			poiName = poiName.trim().toString();
		}
		List<SearchHistoryBean> searchHistoryLst = new ArrayList<SearchHistoryBean>();
		try {
			if(TextUtils.isEmpty(districtName)){
				 CldDbUtils.getDbInstance().delete(SearchHistoryBean.class, WhereBuilder.b("poiName", "=", poiName));
			}else{
				CldDbUtils.getDbInstance().delete(SearchHistoryBean.class, WhereBuilder.b("poiName", "=", poiName)
						.and("districtName", "=", districtName));
			}
			
		} catch (DbException e) {
			e.printStackTrace();

		}
		if (TextUtils.isEmpty(poiName)) {
			return;
		}
		searchHistoryLst = CldDbUtils.getAll(SearchHistoryBean.class, "saveTime", true);
		if (searchHistoryLst != null && searchHistoryLst.size() >= 100) {
			for (int i = 99; i < searchHistoryLst.size(); i++) {
				CldDbUtils.delete(searchHistoryLst.get(i));
			}
		}
		SearchHistoryBean searchHistoryBean = new SearchHistoryBean();
		if(isPoiOnly){//添加POI搜索
			searchHistoryBean.setPoiName(poiName);
			// An id that is not all digits is stored as "0".
			if(isNumeric(poiId)){
				searchHistoryBean.setPoiId(poiId);	
			}else{
				searchHistoryBean.setPoiId(String.valueOf(0));	
			}
		
			searchHistoryBean.setDistrictName(districtName);
			// poi must not be null on this path. navPoi may be null, which leaves the navigation
			// point unset.
			searchHistoryBean.setPoiX((int) poi.x);
			searchHistoryBean.setPoiY((int) poi.y);

			if (navPoi != null) {
				searchHistoryBean.setNavPoiX((int) navPoi.x);
				searchHistoryBean.setNavPoiY((int) navPoi.y);
			}

			searchHistoryBean.setSaveTime(getCurrentTime());
		}else{//添加只有poi名字的类型
			// Name-only entries carry no point, no id and no district.
			searchHistoryBean.setPoiName(poiName);
			searchHistoryBean.setSaveTime(getCurrentTime());
		}
		CldDbUtils.save(searchHistoryBean);
	}
   
   public static long getCurrentTime() {
		// Milliseconds since the epoch, used as saveTime for ordering history rows.
		Date date = new Date();
		return date.getTime();
	}
   
   private static List<SearchHistoryBean> getHistoryList(){
		// A null query gives an empty list and leaves mNumHistory unchanged.
		List<SearchHistoryBean> list = new ArrayList<SearchHistoryBean>();
		List<SearchHistoryBean> searchHistoryLst = new ArrayList<SearchHistoryBean>();
		searchHistoryLst = CldDbUtils.getAll(SearchHistoryBean.class, "saveTime", true);
    	if(searchHistoryLst==null){
    		return list;
    	}
    	mNumHistory = searchHistoryLst.size();
		return searchHistoryLst;
	}
	
	private static List<SearchHistoryBean> getHistoryList(boolean isAll){
		
		List<SearchHistoryBean> list = new ArrayList<SearchHistoryBean>();
		List<SearchHistoryBean> searchHistoryLst = new ArrayList<SearchHistoryBean>();
		// The count is taken from all rows before the list is capped at 20.
		searchHistoryLst = CldDbUtils.getAll(SearchHistoryBean.class, "saveTime", true);
		if(searchHistoryLst==null){
    		return list;
    	}
		mNumHistory = searchHistoryLst.size();
		if(isAll){
			return searchHistoryLst;
		}else{
			if(searchHistoryLst.size()>20){
             for(int i=0;i<20;i++){
                  list.add(searchHistoryLst.get(i));
             }
          return list;
	    } 
		return searchHistoryLst;	
	  }
	}
	
	public static void getMyLocation() {
		// Packs the current location position (name and point, with no district) as a selection
		// and delivers it through selectedPoi.
		HPWPoint locPoint = new HPWPoint();
		HPRoutePlanAPI.HPRPPosition routeInfo = CldModeUtils.getLocPosition();
		PoiSelectedBean object = new PoiSelectedBean();
		object.setPoiName(routeInfo.uiName);
		object.setDisplayName(routeInfo.uiName);
		object.setDistrictName("");
		locPoint = routeInfo.getPoint();
		object.setPoiX((int) locPoint.x);
		object.setPoiY((int) locPoint.y);
		CldPoiSearchUtil.selectedPoi(object);
	}
	
	public static void selectedPoi(PoiSelectedBean object) {
		// Nothing happens when no listener is registered. With one, the listener fires, null
		// included, and selectOldObject is reset.
		if (CldPoiSearchUtil.getmPoiSelectedListner() != null) {
			if(object != null){
				CldLog.i("clp", "selectedPoi x =" + object.getPoiX() + ";y=" + object.getPoiY()+ ";destAdrr=" + object.getDistrictName()
						   + ";destName=" + object.getPoiName());
			}else{
				CldLog.i("clp", "selectedPoi ==null");
			}
			CldPoiSearchUtil.getmPoiSelectedListner().onPoiselected(object);
			CldPoiSearchUtil.setSelectOldObject(null);
		}
   }
	
}
