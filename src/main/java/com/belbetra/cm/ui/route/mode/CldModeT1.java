/*
 * Shows a two-page screen. The first page lists traffic events on the current route, and each row
 * has a button that asks the route layer to avoid that event. The second page lists fellow users
 * on the route with their speed, distance and an address found by reverse geocoding. The pager
 * adapter builds each page when it is instantiated and loads data into arrEvnetInfos or kFellows,
 * and the list adapters then read those fields by row index. Avoid results come back through route
 * callbacks that post messages to HMIOnMessageListener, while geocode callbacks write addresses
 * into kFellows through setName and refresh mLstKyou.
 */
package com.belbetra.cm.ui.route.mode;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFViewPagerWidget;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.util.CldKclanUtil;
import com.belbetra.cm.util.CldDataFromat;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.route.CldAvoidBean;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.kclan.ktmc.CldEventDesc;
import com.belbetra.kclan.ktmc.CldEventInfo;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.mapapi.search.app.api.CldOnGetGeoCoderResultListener;
import com.belbetra.mapapi.search.app.api.CldReverseGeoCodeOption;
import com.belbetra.mapapi.search.app.model.CldGeoCodeResult;
import com.belbetra.mapapi.search.app.model.CldReverseGeoCodeResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.mapapi.search.exception.IllegalSearchArgumentException;
import com.belbetra.mapapi.search.geocode.CldGeoCoder;
import com.belbetra.mapapi.search.poi.CldPositonInfos;
import com.belbetra.nv.kclan.CldKNvTmc;
import com.belbetra.nv.kclan.CldKNvUser;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.ols.module.position.bean.CldKFellow;

import hmi.packages.HPDefine;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class CldModeT1 extends BaseHFModeFragment {
    /**
     * One click listener is shared by the header buttons and by the avoid-management button found
     * on the first page, so all of them are handled in HMIOnCtrlClickListener.onClick.
     */
    private HMIOnCtrlClickListener listener;
	/**
	 * These widget IDs are passed to bindControl or setId and are matched in the click switch; ID
	 * 7 has no bound control and is given at runtime to the button named btnAvoid1.
	 */
	private static final int WIDGET_ID_BTN_BACK = 1;
	private static final int WIDGET_ID_BTN_STROKEEVENTS = 2;
	private static final int WIDGET_ID_BTN_KFRIEND = 3;
	private static final int WIDGET_ID_PAGER = 4;
	private static final int WIDGET_ID_LAY_STROKEEVENTS = 5;
	private static final int WIDGET_ID_LAY_KYOU = 6;
	private static final int WIDGET_ID_BTN_AVOIDMANAGE = 7;
	private static final int WIDGET_ID_LBL_NO_KU = 8;
	private static final int WIDGET_ID_LBL_NO_EVENTS = 9;
	private static final int WIDGET_ID_LIST_KU = 10;
	private static final int WIDGET_ID_LIST_EVENT = 11;
	private static final int WIDGET_ID_LAY_PAGER = 12;
	/**
	 * Filled by getRoadEventInfo; HMIMenusAdapter indexes it by group position, so its length is
	 * the event row count.
	 */
	private CldEventInfo[] arrEvnetInfos = null;

	private HFViewPagerWidget viewPager;

	private HFButtonWidget eventBtn;
	private HFButtonWidget kyouBtn;
	/**
	 * Filled by getKFellowsInfo, read by HMIKFellowAdapter by group position, and updated in place
	 * by setName when geocode results arrive.
	 */
	private ArrayList<CldKFellow> kFellows;
	@Override
	protected boolean onInit() {
		// Layers are bound before controls, and the base initialization runs last.
		initLayers();
		initControls();
		return super.onInit();
	}

    @Override
    protected boolean initLayers() {
        bindLayer(WIDGET_ID_LAY_PAGER, "layPage", true);
        return false;
    }

	@Override
	protected boolean initControls() {
        listener = new HMIOnCtrlClickListener();
        setListener(listener);
		bindControl(WIDGET_ID_BTN_BACK, "btnLeft");

		bindControl(WIDGET_ID_BTN_STROKEEVENTS, "btnMap");
		bindControl(WIDGET_ID_BTN_KFRIEND, "btnList");
		// Both header buttons are cached so the page-change listener can switch their selected
		// state; the event button starts selected to match the first page.
		eventBtn = getButton(WIDGET_ID_BTN_STROKEEVENTS);
		kyouBtn = getButton(WIDGET_ID_BTN_KFRIEND);
		eventBtn.setSelected(true);
		setOnMessageListener(new HMIOnMessageListener());
		// 初始化PagerControl
		viewPager = (HFViewPagerWidget)CldModeUtils.initControl(WIDGET_ID_PAGER, this, "PageControl1", null);
		// The swipe listener is attached only when the wrapped ViewPager exists; without it,
		// swiping would not update which header button is selected.
		if (viewPager != null && viewPager.getViewPager() != null) {
			viewPager.getViewPager().setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					// Position 0 is the event page; any other position, which can only be 1 with
					// two pages, selects the fellow button.
					if (position == 0) {
						eventBtn.setSelected(true);
						kyouBtn.setSelected(false);
					}else {
						eventBtn.setSelected(false);
						kyouBtn.setSelected(true);
					}
				}
				
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}
				
				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
		}
		if (viewPager != null) {
			viewPager.setVisible(true);
			// The adapter creates both pages, and each page loads its own data at the moment it is
			// instantiated.
			PagerAdapter adapter = new PagerAdapter();
			viewPager.setAdapter(adapter);
		}
		return true;
	}

	private void getRoadEventInfo(final HFExpandableListWidget expandlistview, HFLabelWidget nullView) {
		// Replaces the whole event array with the heavy-route events; when it is null or empty,
		// the list is hidden and the empty label shown, otherwise the list is refreshed so the
		// adapter re-reads the new array.
		arrEvnetInfos = CldKNvTmc.getInstance().getBeHeavyRouteRcEvent();
		if (arrEvnetInfos != null && arrEvnetInfos.length != 0) {
			expandlistview.setVisible(true);
			nullView.setVisible(false);
			expandlistview.notifyDataChanged();
		} else {
			expandlistview.setVisible(false);
			nullView.setVisible(true);
		}
	}

	private void getKFellowsInfo(final HFExpandableListWidget expandlistview, HFLabelWidget nullView) {
		// Each fellow gets its own reverse-geocode request at its position; the list is refreshed
		// straight after the requests are issued, and again by setName as each result arrives.
		kFellows = (ArrayList<CldKFellow>) CldKNvUser.getInstance().getRouteKFellow();
		if (kFellows != null && kFellows.size() != 0) {
			expandlistview.setVisible(true);
			nullView.setVisible(false);
			for (int i = 0; i < kFellows.size(); i++) {
				final CldKFellow kFellow = kFellows.get(i);
				HPDefine.HPWPoint point = new HPDefine.HPWPoint();
				point.x = kFellow.getX();
				point.y = kFellow.getY();
				CldReverseGeoCodeOption reverseGeoCodeOption = new CldReverseGeoCodeOption();
				reverseGeoCodeOption.isFilter = false;
				reverseGeoCodeOption.isFullAddress = true;
				// LatLng takes y first and x second, so y is used as the latitude.
				reverseGeoCodeOption.location = new LatLng(point.y, point.x);

				try {
					CldGeoCoder geoCoder = CldGeoCoder.newInstance();
					geoCoder.setOnGetGeoCodeResultListener(new CldOnGetGeoCoderResultListener() {
						@Override
						public void onGetReverseGeoCodeResult(CldReverseGeoCodeResult mResult) {
							// Only a result with error code 0 and at least one POI is used, and
							// only its first POI; any other result leaves the fellow's address
							// unchanged.
							if (mResult != null && mResult.errorCode == 0) {
								if (mResult.getPoiInfos() != null && mResult.getPoiInfos().size() > 0) {
									CldSearchSpec.CldPoiInfo poiInfo = (CldSearchSpec.CldPoiInfo) mResult.getPoiInfos().get(0);
									CldPositonInfos.PositionInfor inforInfor = new CldPositonInfos.PositionInfor();
									inforInfor.poiName = poiInfo.name;
									inforInfor.districtName = poiInfo.address;
									inforInfor.poiId = poiInfo.uid;
									inforInfor.poiX = poiInfo.getX();
									inforInfor.poiY = poiInfo.getY();
									inforInfor.typeCode = poiInfo.typeCode;
									if (poiInfo.pcd != null) {
										inforInfor.districtId = poiInfo.pcd.adcode;
									}
									// The POI name is preferred; when it is empty, the district
									// full name from districtId is used instead, and districtId
									// keeps its default when pcd is null.
									if (!TextUtils.isEmpty(inforInfor.poiName)) {
										// The fellow's own coordinates are passed, not the POI's.
										// setName updates only a fellow whose X and Y equal them
										// exactly.
										setName(kFellow.getX(), kFellow.getY(), inforInfor.poiName);
									} else {
										String fullName = CldSearchUtils.getDistrictFullName(inforInfor.districtId,
												false);										
										setName(kFellow.getX(), kFellow.getY(), fullName);
									}
								}
							}
						}

						@Override
						public void onGetGeoCodeResult(CldGeoCodeResult result) {
						}
					});
					geoCoder.reverseGeoCode(reverseGeoCodeOption);
				} catch (IllegalSearchArgumentException e) {
					e.printStackTrace();
				}
			}
			expandlistview.notifyDataChanged();
		} else {
			// The views are switched only while the list is visible; when the list is already
			// hidden, the label is left as it is.
			if (expandlistview.getVisible()) {
				expandlistview.setVisible(false);
				nullView.setVisible(true);
			}
		}
	}

	class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget hfBaseWidget) {
			// Back returns to the previous mode, the two header buttons move the pager to page 0
			// or 1, and the avoid-management button opens CldModeT3 with a returnTo extra.
			switch (hfBaseWidget.getId()) {
			case WIDGET_ID_BTN_BACK:
				HFModesManager.returnMode();
				break;

			case WIDGET_ID_BTN_STROKEEVENTS:
				if (viewPager!=null) {
					viewPager.setCurrentItem(0);
				}
				break;

			case WIDGET_ID_BTN_KFRIEND:
				if (viewPager!=null) {
					viewPager.setCurrentItem(1);
				}
				break;
			case WIDGET_ID_BTN_AVOIDMANAGE:
				Intent intent = new Intent();
				intent.putExtra("returnTo", "A1");
				HFModesManager.addMode(intent, CldModeT3.class);
				break;
			}
		}
	}

	/**
	 * startTime is in seconds and is multiplied by 1000 for Date. A start on today's date in the
	 * default time zone shows only HH:mm, for example "08:05"; any other day shows the full
	 * yyyy-MM-dd HH:mm form. The fixed suffix is then appended, and null is returned when no time
	 * string was built.
	 */
	private String getReportTime(long startTime) {
		Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		SimpleDateFormat format_Date = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		SimpleDateFormat format_time = new SimpleDateFormat("HH:mm", Locale.CHINA);
		String timedate = "";// 开始时间的日期
		String timehour = "";// 开始时间的小时
		String dateTime = "";// 拼装开始时间
		String curDate = "";// 当前时间的日期
		String time = "";// 拼装显示的时间
		timedate = format_Date.format(new Date(startTime * 1000));
		curDate = format_Date.format(date);

		if (TextUtils.isEmpty(timedate) || TextUtils.isEmpty(timedate)) {
			dateTime = "";
		} 
		else {
			// Comparing the yyyy-MM-dd strings decides same day versus other day, so the exact
			// hour of the current time plays no part.
			if(timedate.equals(curDate)){
				timehour = format_time.format(new Date(startTime * 1000));
				time = timehour;
				dateTime = time;
			}else{
				dateTime = format.format(new Date(startTime * 1000));
				time = dateTime;
			}
		}
		if (!TextUtils.isEmpty(time)) {
			time = String.format("%s" + "报料", time);
		} else {
			return null;
		}
		return time;
	}

	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
		@Override
		public void OnHandleMessage(Context mContext, Message msg) {
			// Each case closes the progress dialog shown by the avoid button. 2158 is posted on
			// avoid success, so 2002 is sent and the screen returns to the previous mode; 2160 is
			// posted for error code -2 and 2159 for any other failure, and each of these only
			// shows a toast.
			switch (msg.what) {
			case 2158:
				CldLog.i("T1", "avoid succeed");
				CldProgress.cancelProgress();
				sendEmptyMessage(2002);
				HFModesManager.returnMode();
				break;

			case 2159:
				CldLog.i("T1", "avoid failed");
				Toast.makeText(getContext(), R.string.mode_t1_toast_avoid_failed, Toast.LENGTH_SHORT).show();
				CldProgress.cancelProgress();
				break;
			case 2160:
				CldLog.i("T1", "avoid limit");
				Toast.makeText(getContext(), R.string.mode_t1_toast_avoid_limit, Toast.LENGTH_SHORT).show();
				CldProgress.cancelProgress();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * PagerAdapter viewPager适配器
	 */
	class PagerAdapter implements HFViewPagerWidget.HFViewPagerAdapterWidget {

		@Override
		public int getCount() {
			// Page 0 holds the route events and page 1 holds the fellows.
			return 2;
		}

		@Override
		public Object instantiateItem(View view, int position) {
			// The page view is a layer, and its widgets are looked up by their layout names.
			HFLayerWidget layer = (HFLayerWidget) view;
			if (position == 0) {
				final HFExpandableListWidget lstStrokeEvents = (HFExpandableListWidget) CldModeUtils.findWidgetByName(layer, "lstStrokeEvents");
				final HFLabelWidget lblNoneHistory = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblNoneHistory");
				HFButtonWidget btnAvoid = (HFButtonWidget) CldModeUtils.findWidgetByName(layer, "btnAvoid1");
				HFImageWidget lineView = (HFImageWidget) CldModeUtils.findWidgetByName(layer,"imgLine1");
				lineView.setVisibility(View.GONE);
				int screenHeight = HFModesManager.getScreenHeight();
				int statusBarHeight = HFModesManager.getStatusBarHeight();
				// The event list is stretched to the bottom of the content area. For example, a
				// screen of 800 with a status bar of 40 and a list top of 120 gives a height of
				// 640.
				int contentHeight = screenHeight - statusBarHeight;
				if (lstStrokeEvents != null) {
	                lstStrokeEvents.setAdapter(new HMIMenusAdapter());
	                getRoadEventInfo(lstStrokeEvents, lblNoneHistory);
	                HFWidgetBound mBound = lstStrokeEvents.getBound();
	                if (mBound != null) {
	                    mBound.setHeight(contentHeight-mBound.getTop());
	                    lstStrokeEvents.setBound(mBound);
	                }
	            }
				// The button gets ID 7 so the shared listener opens avoid management. Its top is
				// set to contentHeight minus its height, and the list loses that height. With a
				// button height of 80, the top is 680 and the list height drops from 640 to 560.
				// The list must be stretched first, or the reduction would be lost.
				if (btnAvoid != null) {
					btnAvoid.setId(WIDGET_ID_BTN_AVOIDMANAGE);
					btnAvoid.setOnClickListener(listener);
					HFWidgetBound mBound = btnAvoid.getBound();
					if (mBound != null) {
						mBound.setTop(contentHeight-mBound.getHeight());
						btnAvoid.setBound(mBound);
					}
					HFWidgetBound lstBound = lstStrokeEvents.getBound();
					if (lstBound != null) {
						lstBound.setHeight(lstBound.getHeight()-mBound.getHeight());
						lstStrokeEvents.setBound(lstBound);
					}
				}
			}else if (position == 1) {
				// Kept in a field so that setName, called later from geocode callbacks, can
				// refresh this list.
				mLstKyou = (HFExpandableListWidget) CldModeUtils.findWidgetByName(layer, "lstKyou");
				HFLabelWidget lblNoneKyou = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblNoneKyou");
				// The adapter is set before data loading because getKFellowsInfo ends by notifying
				// the list.
				mLstKyou.setAdapter(new HMIKFellowAdapter());
				getKFellowsInfo(mLstKyou, lblNoneKyou);
			}
			return view;
		}

	}

    /**
     * Stays null until page 1 is instantiated; setName checks for null before refreshing.
     */
    HFExpandableListWidget mLstKyou;

	class HMIKFellowAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

		@Override
		public int getGroupCount() {
			CldLog.i("T1", "kFellows size = "+kFellows.size());
			return kFellows.size();
		}

		@Override
		public int getChildCount(int groupPosition) {
			// Rows have no children, and getChildData returns null to match.
			return 0;
		}

		@Override
		public View getGroupData(int groupPosition, View groupView) {
			HFLayerWidget itemView = (HFLayerWidget) groupView;
			HFImageWidget imgKyou = (HFImageWidget) CldModeUtils.findWidgetByName(itemView, "imgKyou");
			HFLabelWidget lblSpeed = (HFLabelWidget) CldModeUtils.findWidgetByName(itemView, "lblSpeed");
			HFLabelWidget lblName = (HFLabelWidget) CldModeUtils.findWidgetByName(itemView, "lblName");
			HFLabelWidget lblDistance = (HFLabelWidget) CldModeUtils.findWidgetByName(itemView, "lblDistance");
			HFLabelWidget lblNameOf = (HFLabelWidget) CldModeUtils.findWidgetByName(itemView, "lblNameOf");
			CldLog.i("clp", groupPosition+":lblNameOf="+lblNameOf.toString());

			// A row is filled only when all five of these widgets are found; otherwise the view is
			// returned as it is.
			if (imgKyou != null && lblSpeed != null && lblNameOf != null && lblDistance != null && lblName != null) {
				CldKFellow fellow = kFellows.get(groupPosition);
				int dis = fellow.getDis();
				long speed = fellow.getSpeed();
				CldModeUtils.setWidgetDrawable(imgKyou, CldKclanUtil.getKFellowIcon(fellow));
				lblName.setText(fellow.getKuName());
				lblSpeed.setText(getString(R.string.mode_t1_ku_list_speed, speed));
				// The labels are in meters. Below 10 the row shows a nearby text, below 1000 it
				// shows whole meters such as "850米", and above that it shows kilometers rounded
				// half-up to one decimal, so 1250 gives 1.25 and then "1.3公里".
				if (dis < 10) {
					lblDistance.setText("附近位置");
				} else {
					double distance = dis / 1000.0;
					BigDecimal b = new BigDecimal(distance);
					lblDistance.setText(dis < 1000 ? dis + "米" : b.setScale(1, BigDecimal.ROUND_HALF_UP) + "公里");
				}
				// The address is whatever setName last stored for this fellow, or the fellow's
				// original value when no geocode result has arrived.
				lblNameOf.setText(kFellows.get(groupPosition).getAdress());
			}
			return itemView;
		}

		@Override
		public View getChildData(int groupPosition, int childPosition, View childView) {
			return null;
		}

	}

	/**
	 * 请求路线数组数据适配器
	 * 
	 */
	private class HMIMenusAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

		@Override
		public int getGroupCount() {
			CldLog.i("T1", "arrEvnetInfos.length = "+arrEvnetInfos.length);
			return arrEvnetInfos.length;
		}

		@Override
		public int getChildCount(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupData(int groupPosition, View groupView) {
			// A null entry yields a null row view, and its button is not wired.
			final CldEventInfo cldEventInfo = arrEvnetInfos[groupPosition];
			if (cldEventInfo == null) {
				return null;
			}
			int source = cldEventInfo.Source;
			CldEventDesc eventDesc = cldEventInfo.eventDesc;
			HFLayerWidget itemView = (HFLayerWidget) groupView;
			HFImageWidget imgRoad = (HFImageWidget) CldModeUtils.findWidgetByName(itemView, "imgRoad");
			HFLabelWidget lblRoadOpenTO = (HFLabelWidget) CldModeUtils.findWidgetByName(itemView, "lblRoadOpenTO");
			HFLabelWidget lblRoadOpenTThree = (HFLabelWidget) CldModeUtils.findWidgetByName(itemView, "lblRoadOpenTThree");
			HFLabelWidget lblRoadOpenTT = (HFLabelWidget) CldModeUtils.findWidgetByName(itemView, "lblRoadOpenTT");
			HFLabelWidget lblDirection = (HFLabelWidget) CldModeUtils.findWidgetByName(itemView, "lblDirection");
			HFButtonWidget btnAvoid = (HFButtonWidget) CldModeUtils.findWidgetByName(itemView, "btnAvoid");
			int evnetInfoCount = arrEvnetInfos.length;

			if (imgRoad != null && lblRoadOpenTO != null && lblRoadOpenTT != null && lblRoadOpenTThree != null && imgRoad != null) {
				// Only events with source 0 get their report time appended in parentheses; when
				// getReportTime returns null, just the description is shown.
				if (source == 0) {// 报料需要显示时间，其他不需要
					long startTime = cldEventInfo.StartTime;
					String reportTime = getReportTime(startTime);
					if (!TextUtils.isEmpty(reportTime)) {
						lblRoadOpenTO.setText(eventDesc.EventDesc + "(" + reportTime+")");
					} else {
						lblRoadOpenTO.setText(eventDesc.EventDesc);
					}
				} else {
					lblRoadOpenTO.setText(eventDesc.EventDesc);
				}
				
				// A distance of zero or less leaves the label blank.
				lblRoadOpenTT.setText(cldEventInfo.Distance > 0 ? CldDataFromat.formateDis(cldEventInfo.Distance) : "");
				lblDirection.setText(CldKclanUtil.getRouteRcEventDesc(cldEventInfo));
				CldLog.d("T1", "DistDesc = "+cldEventInfo.eventDesc.DistDesc);
				CldLog.d("T1", "RoadDesc = "+cldEventInfo.eventDesc.RoadDesc);
				// The distance and road descriptions are joined with no separator.
				lblRoadOpenTThree.setText(cldEventInfo.eventDesc.DistDesc+cldEventInfo.eventDesc.RoadDesc);
				CldModeUtils.setWidgetDrawable(imgRoad, CldKclanUtil.getRcEventIcon(cldEventInfo, 2, true));
			} 
			
			// The click listener is set again each time the row is bound, and it captures this
			// row's event. The avoid request is asynchronous, so its outcome reaches the UI only
			// through the messages posted below.
			if (btnAvoid != null) {
				btnAvoid.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (cldEventInfo != null) {
							CldProgress.showProgress(R.string.mode_t1_avoid);
							final CldAvoidBean bean = CldDriveRouteUtil.createAvoidBeanByTmc(cldEventInfo);
							CldDriveRouteUtil.avoidRoadByTmc(bean, new CldRoute.IAvoidRoadListner() {
								@Override
								public void onAvoidSucess() {
									// 添加bean到avoidBeanLst中
									CldDriveRouteUtil.getAvoidBeanLst().add(0, bean);
									sendEmptyMessage(2158);
								}

								@Override
								public void onAvoidFail(int errorCode) {
									CldLog.d("T1", "error code = "+errorCode);
									// An error code of -2 is reported with its own message; every
									// other code shares the general failure message.
									if (errorCode == -2) {
										sendEmptyMessage(2160);
									} else {
										sendEmptyMessage(2159);
									}
								}
							});
						}
					}
				});
			}
			return itemView;
		}

		@Override
		public View getChildData(int groupPosition, int childPosition, View childView) {
			return null;
		}

	}

	class OnItemClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {

		@Override
		public void OnClick(HFBaseWidget widget, HFLayerWidget layer, int position) {
		}
	}

	@Override
	protected void resetLayout() {
		super.resetLayout();
		// After the base layout reset, the pager is told that its data changed.
		if (viewPager != null) {
			viewPager.notifyDataChanged();
		}
	}

	@Override
	protected String getModeName() {
		// Names the layout file that bindLayer and bindControl resolve widget names against.
		return "T1.lay";
	}
	/**
	 * Finds the first fellow whose X and Y equal the given values exactly and replaces its
	 * address; if two fellows share the same position, only the earlier one is updated, and if
	 * none match, nothing changes. The fellow list is then refreshed once page 1 exists.
	 */
	private void setName(int X, int Y, String mContent) {
        CldLog.i("clp", "x=" + X+";y="+Y+";mContent="+mContent);
        for (int i = 0; i < kFellows.size(); i++) {
        	CldKFellow kFellow = kFellows.get(i);
        	if (kFellow.getX() == X && kFellow.getY() == Y) {
        		kFellows.get(i).setAdress(mContent);
        		break;
        	}
        }

        if (mLstKyou != null) {
        	mLstKyou.notifyDataChanged();
        }
    }
}
