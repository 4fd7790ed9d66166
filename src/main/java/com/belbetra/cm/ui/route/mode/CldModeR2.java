/*
 * Implements the bus route planning screen. It keeps a start and a destination position, shows
 * them on two buttons, and lists the saved bus route history from the database. From these it
 * starts either a bus or a walking route calculation. onInit must run initData first, because
 * setStarted and setDestination read mReources for their placeholder text. The points come from
 * CldRouteCacheUtil, the current location, POI selection, history rows or common addresses.
 * Calculation results come back as numbered messages handled by HMIOnMessageListener. mHisList is
 * shared by the list adapter and the click listeners, and isCanClick blocks button clicks while a
 * chosen POI is still being applied.
 */
package com.belbetra.cm.ui.route.mode;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.mode.CldModeA6;
import com.belbetra.cm.ui.navi.util.CldLocationUtil;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.ui.search.util.CldSelectPoiUtil;
import com.belbetra.cm.ui.search.util.PoiSelectedBean;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.route.CldBusRouteUtil;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldRouteCacheUtil;
import com.belbetra.cm.util.route.CldRouteHistoryDB;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.route.CldWalkRouteUtil;
import com.belbetra.cm.util.setting.CldComAddressUtil;
import com.belbetra.db.utils.CldDbUtils;
import com.belbetra.mapapi.favorites.FavoritePoiInfo;
import com.belbetra.nv.route.CldBusLine;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.setting.CldSetting;

import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 公交路线规划页
 *
 */
public class CldModeR2 extends BaseHFModeFragment {

	/**
	 * Widget IDs given to bindControl and matched in HMIONCtrlClickListener's switch, so each
	 * value must stay distinct.
	 */
	private final int WIDGET_ID_BTN_LEFT = 1;

	private final int WIDGET_ID_BTN_RIGHT = 2;

	private final int WIDGET_ID_BTN_DRIVE = 3;

	private final int WIDGET_ID_BTN_BUS = 4;

	private final int WIDGET_ID_BTN_WALK = 5;

	private final int WIDGET_ID_BTN_ORIGIN = 6;

	private final int WIDGET_ID_BTN_DESTINATION = 7;

	private final int WIDGET_ID_BTN_SWAP = 8;
	/**
	 * A null value means that point is not chosen; change these through setStarted and
	 * setDestination so the button text stays in step.
	 */
	private HPRoutePlanAPI.HPRPPosition mStarted, mDestination;
	private Resources mReources;
	private HMIONCtrlClickListener mClickListener = new HMIONCtrlClickListener();
	/**
	 * Backs the history rows of the list; history record i is shown in group i + LIST_TOP_COUNT.
	 */
	private List<CldBusRouteUtil.BusHistoryBean> mHisList = new ArrayList<CldBusRouteUtil.BusHistoryBean>();
	/**
	 * Set to 1 when the origin button opens POI selection and 3 for the destination;
	 * OnPoiSelectedListner reads it to decide which point to replace.
	 */
	private int pointSelectType;
	/**
	 * Cleared while a selected POI is being applied and set again once it is applied or planning
	 * is scheduled; HMIONCtrlClickListener ignores clicks while it is false.
	 */
	private boolean isCanClick = true;
	private HFExpandableListWidget mListWidget;
	private ListAdapter mListAdapter;
	/**
	 * Number of fixed rows shown above the history rows.
	 */
	private final int LIST_TOP_COUNT = 2;

	@Override
	protected boolean onInit() {
		// Must come before initPointData, whose setStarted and setDestination calls build
		// placeholder text from mReources.
		initData();
		initLayers();
		initControls();
		CldUiRouteUtil.changeStatusBarDrawable(getCurrentMode(), 1);
		initPointData();
		CldUiRouteUtil.isPlanedEmpty(this);
		CldSetting.put("lalcaltype", 1);
		return super.onInit();
	}

	@Override
	protected boolean onReEnter() {
		// The list is only reloaded when the layout provided a "ListBus" widget; history is read
		// again from the database on each re-entry.
		if (mListWidget != null) {
			refreshHistoryData();
		}
		return super.onReEnter();
	}

	@Override
	protected boolean initControls() {
		setOnMessageListener(new HMIOnMessageListener());
		bindControl(WIDGET_ID_BTN_LEFT, "btnLeft", mClickListener);
		bindControl(WIDGET_ID_BTN_RIGHT, "btnRight", mClickListener);
		bindControl(WIDGET_ID_BTN_DRIVE, "btnDrive", mClickListener);
		bindControl(WIDGET_ID_BTN_BUS, "btnBus", mClickListener);
		bindControl(WIDGET_ID_BTN_WALK, "btnWalk", mClickListener);
		bindControl(WIDGET_ID_BTN_ORIGIN, "btnOrigin", mClickListener);
		bindControl(WIDGET_ID_BTN_DESTINATION, "btnDestination", mClickListener);
		bindControl(WIDGET_ID_BTN_SWAP, "btnSwap", mClickListener);

		CldRouteUtil.setLineNum(getButton(WIDGET_ID_BTN_ORIGIN), 1);
		CldRouteUtil.setLineNum(getButton(WIDGET_ID_BTN_DESTINATION), 1);
		return true;
	}

	@Override
	protected boolean initLayers() {
		mListWidget = (HFExpandableListWidget) CldModeUtils.findWidgetByName(
				this, "ListBus");
		mListAdapter = new ListAdapter();
		if (mListWidget != null) {
			mListWidget.setAdapter(mListAdapter);
			mListWidget.setOnItemLongClick(new OnItemLongClickListener());
			mListWidget.setOnGroupClickListener(new OnListGroupClickInterface());
		}
		// Runs even without a list widget, so mHisList is still filled for the click listeners.
		refreshHistoryData();
		return false;
	}

	private void initData() {
		mReources = getActivity().getResources();
	}

	private void initPointData() {
		// A start cached by CldRouteCacheUtil takes priority; otherwise the current location
		// becomes the start only if no destination is cached and a first location fix has
		// succeeded.
		if (CldRouteCacheUtil.mStarted != null) {
			mStarted = CldRouteCacheUtil.mStarted;
			setStarted(mStarted);
		} else {
			if (CldRouteCacheUtil.mDestination == null
					&& CldNaviCtx.isFirstLocSuccess())
				setStarted(CldModeUtils.getLocPosition());
		}
		if (CldRouteCacheUtil.mDestination != null) {
			mDestination = CldRouteCacheUtil.mDestination;
			setDestination(mDestination);
		}
		updateStatus();
		// The "selectRoute" extra makes the screen plan at once. It plans a walking route when
		// CldBusRouteUtil.isBusRouteToWalk allows it; otherwise it goes through normalPlan.
		if (null != getIntent().getExtras()
				&& getIntent().getExtras().getBoolean("selectRoute", false)) {
			// Unlike normalPlan, this walking branch checks isPlanedEmpty only on the walk side.
			if (CldBusRouteUtil
					.isBusRouteToWalk(sysEnv, mStarted, mDestination)) {
				updateStatus();
				if (!CldUiRouteUtil.isPlanedEmpty(this)) {
					CldWalkRouteUtil.calWalkRoute(mStarted, mDestination);
				}
			} else {
				normalPlan();
			}
		}
	}

	private void refreshHistoryData() {
		if (mHisList == null) {
			mHisList = new ArrayList<CldBusRouteUtil.BusHistoryBean>();
		}
		// Contents are replaced rather than appended, so repeated calls never duplicate records.
		if (mHisList.size() > 0)
			mHisList.clear();
		mHisList.addAll(CldRouteHistoryDB.getBusHistoryList());
		// One group per history record plus the two top rows and one footer. For example, 3
		// records give 6 groups and the mapping {0, 1, 2, 2, 2, 2}.
		int groupNum = mHisList.size() + LIST_TOP_COUNT + 1;
		// 设置分组与view类型的映射：顶部两项，其后为历史记录及底部清空项
		int[] mapping = new int[groupNum];
		mapping[0] = 0;
		mapping[1] = 1;
		// The loop runs to size inclusive, so it fills indexes 2 through size + 2 and gives the
		// footer view type 2 as well.
		for (int i = 0; i <= mHisList.size(); i++) {
			mapping[i + LIST_TOP_COUNT] = 2;
		}
		// The mapping length must match ListAdapter.getGroupCount, which uses the same formula.
		if (mListWidget != null) {
			mListWidget.setGroupIndexsMapping(mapping);
			mListWidget.notifyDataChanged();
		}

	}

	private void exchangeStartAndDestination() {
		// The old start is kept here because setStarted overwrites mStarted before setDestination
		// needs it.
		HPRoutePlanAPI.HPRPPosition startPoint = mStarted;
		setStarted(mDestination);
		setDestination(startPoint);
		updateStatus();
	}

	private void setStarted(HPRoutePlanAPI.HPRPPosition started) {
		mStarted = started;
		HFButtonWidget btnOringin = getButton("btnOrigin");

		if (btnOringin != null) {
			// A null start shows the placeholder string resource instead of a name.
			String uiNameStart = null == mStarted ? mReources
					.getString(R.string.mode_m1_label_tips_started)
					: mStarted.uiName;
			btnOringin.setText(uiNameStart);
		}
	}

	private void setDestination(HPRoutePlanAPI.HPRPPosition destination) {
		mDestination = destination;
		HFButtonWidget btnDes = getButton(WIDGET_ID_BTN_DESTINATION);
		if (btnDes != null) {
			String uiNameDes = null == mDestination ? mReources
					.getString(R.string.mode_m1_label_tips_destination)
					: mDestination.uiName;
			btnDes.setText(uiNameDes);
		}

	}

	/**
	 * updateStatus runs first so the buttons match the current points even when planning stops
	 * early.
	 */
	private void normalPlan() {
		updateStatus();
		// Planning stops here when CldUiRouteUtil.isPlanedEmpty returns true.
		if (CldUiRouteUtil.isPlanedEmpty(this))
			return;
		// Results of either calculation arrive later as messages in HMIOnMessageListener.
		if (CldBusRouteUtil.isBusRouteToWalk(sysEnv, mStarted, mDestination))
			CldWalkRouteUtil.calWalkRoute(mStarted, mDestination);
		else
			CldBusRouteUtil.calBusRoute(mStarted, mDestination);
	}

	/**
	 * Supplies one view per group. Group 0 holds a view built by CldUiRouteUtil.addViewToLayer,
	 * group 1 is returned untouched, groups 2 through size + 1 show history, and the last group is
	 * the clear-all footer.
	 */
	private class ListAdapter implements
			HFExpandableListWidget.HFExpandableAdapterWidget {

		@Override
		public int getGroupCount() {
			// top + history + foot
			return LIST_TOP_COUNT + mHisList.size() + 1;
		}

		/**
		 * No group has children, so the list never expands.
		 */
		@Override
		public int getChildCount(int groupIndex) {
			return 0;
		}

		@Override
		public View getGroupData(int groupIndex, View convertView) {
			// The passed view is reused and returned, so each branch must reset the visibility it
			// depends on.
			HFLayerWidget root = (HFLayerWidget) convertView;
			if (groupIndex == 0) {
				// 第一项先清空再添加顶部视图
				root.removeAllViews();
				root.setBackgroundDrawable(null);
				View view = CldUiRouteUtil.addViewToLayer(getContext(), root,
						false);
				root.addView(view);
			} else if (groupIndex > 1 && groupIndex < mHisList.size() + 2) {
				// The first history row uses corner style 1 and later rows use style 3.
				if (groupIndex == 2) {
					CldModeUtils.setCornerListItem(1, convertView, true);
				} else {
					CldModeUtils.setCornerListItem(3, convertView, true);
				}
				HFLabelWidget lblHistory = (HFLabelWidget) root
						.findWidgetByName("lblHistory");
				HFLabelWidget lblNaviHi = (HFLabelWidget) root
						.findWidgetByName("lblNavigationHistory");
				HFImageWidget imgHistory = (HFImageWidget) root
						.findWidgetByName("imgHistory");
				HFImageWidget imgDele = (HFImageWidget) root
						.findWidgetByName("imgRubbish");

				// History rows show the history label and icon and hide the footer's label and
				// trash icon; the footer does the opposite.
				CldModeUtils.setWidgetVisible(true, new HFBaseWidget[] {
						lblHistory, imgHistory });
				CldModeUtils.setWidgetVisible(false, new HFBaseWidget[] {
						lblNaviHi, imgDele });
				CldBusRouteUtil.BusHistoryBean his = mHisList.get(groupIndex
						- LIST_TOP_COUNT);

				String startandEnd = his.getStartname() + " - "
						+ his.getEndname();
				SpannableStringBuilder builder = new SpannableStringBuilder(
						startandEnd);
				ForegroundColorSpan colorSpan3 = new ForegroundColorSpan(
						Color.parseColor("#a0a0a0"));
				// The grey span covers the start name plus two characters. For "A - B", the start
				// "A" gives the range 0 to 3, which greys "A -" and leaves " B" in the default
				// color.
				builder.setSpan(colorSpan3, 0, his.getStartname().length() + 2,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				if (lblHistory != null) {
					((TextView) lblHistory.getObject()).setText(builder);
					CldRouteUtil.setLineNum(lblHistory, 2);
				}
			} else if (groupIndex == mHisList.size() + LIST_TOP_COUNT) {
				// With an empty history the footer is hidden, so the clear-all row cannot be seen.
				CldModeUtils.setCornerListItem(2, convertView, true);
				if (mHisList.size() == 0) {
					root.setVisible(false);
				} else {
					root.setVisible(true);
					HFLabelWidget lblHistory = (HFLabelWidget) root
							.findWidgetByName("lblHistory");
					HFLabelWidget lblNaviHi = (HFLabelWidget) root
							.findWidgetByName("lblNavigationHistory");
					HFImageWidget imgHistory = (HFImageWidget) root
							.findWidgetByName("imgHistory");
					HFImageWidget imgDele = (HFImageWidget) root
							.findWidgetByName("imgRubbish");

					CldModeUtils.setWidgetVisible(false, new HFBaseWidget[] {
							lblHistory, imgHistory });
					CldModeUtils.setWidgetVisible(true, new HFBaseWidget[] {
							lblNaviHi, imgDele });
				}
			}
			return convertView;
		}

		@Override
		public View getChildData(int groupIndex, int childIndex,
				View convertView) {
			return convertView;
		}

	}

	class OnListGroupClickInterface implements
			HFExpandableListWidget.HFOnListGroupClickInterface {
		@Override
		public void OnClick(HFBaseWidget widget, HFLayerWidget layer,
				int groupIndex) {
			// A history row restores both points from the record, using code 3 for the destination
			// and 1 for the start. Either point named "我的位置" needs a location fix; without one,
			// dealClickNoLoc is called and nothing changes.
			if (groupIndex > 1 && groupIndex < mHisList.size() + 2) {
				CldBusRouteUtil.BusHistoryBean hisBean = mHisList
						.get(groupIndex - 2);

				HPRoutePlanAPI.HPRPPosition destination = CldBusRouteUtil.getBusRoutePosition(3, hisBean);

				HPRoutePlanAPI.HPRPPosition started = CldBusRouteUtil.getBusRoutePosition(1, hisBean);

				if ("我的位置".equals(destination.uiName)
						&& !CldNaviCtx.isFirstLocSuccess()) {
					CldLocationUtil.dealClickNoLoc();
					return;
				}
				if ("我的位置".equals(started.uiName)
						&& !CldNaviCtx.isFirstLocSuccess()) {
					CldLocationUtil.dealClickNoLoc();
					return;
				}
				setDestination(destination);
				setStarted(started);
				normalPlan();
			} else if (groupIndex == mHisList.size() + 2) {
				// 清空历史记录
				CldPromptDialog.createPromptDialog(getContext(), null,
						"清空历史记录?", "立即清空", "取消",
						new CldPromptDialog.PromptDialogListener() {

							@Override
							public void onSure() {
								// Removes every BusHistoryBean record, then rebuilds the list,
								// which hides the footer again.
								CldDbUtils
										.deleteAll(CldBusRouteUtil.BusHistoryBean.class);
								refreshHistoryData();
							}

							@Override
							public void onCancel() {

							}
						});
			}
		}

	}

	// 长按删除历史记录
	class OnItemLongClickListener implements
			HFExpandableListWidget.HFOnItemLongClickListener {

		@Override
		public void onItemLongClick(View view, boolean isExpandView,
				int groupIndex, int childIndex) {
			final int position = groupIndex;
			// Only history rows react; the record is looked up in mHisList when the dialog is
			// confirmed, then deleted alone.
			if (position > 1 && position < (mHisList.size() + LIST_TOP_COUNT)) {
				CldPromptDialog.createPromptDialog(
						HFModesManager.getContext(), null, "确定要清空历史记录吗?",
						"确定", "取消", new CldPromptDialog.PromptDialogListener() {

							@Override
							public void onSure() {
								CldBusRouteUtil.BusHistoryBean his = mHisList
										.get(position - LIST_TOP_COUNT);
								CldDbUtils.delete(his);
								refreshHistoryData();
							}

							@Override
							public void onCancel() {
								
							}
						});
			}

		}
	}

	class OnPoiSelectedListner implements CldPoiSearchUtil.PoiSelectedListner {

		@Override
		public void onPoiselected(PoiSelectedBean poi) {
			// Clicks are blocked before returning to this mode so the half-applied selection
			// cannot be acted on.
			isCanClick = false;
			// A null POI still returns to this mode but leaves both points unchanged.
			HFModesManager.returnToMode("R2");
			if (poi == null) {
				isCanClick = true;
				return;
			}
			HPRoutePlanAPI.HPRPPosition position = new HPRoutePlanAPI.HPRPPosition();
			HPDefine.HPWPoint point = new HPDefine.HPWPoint();
			point.x = poi.getPoiX();
			point.y = poi.getPoiY();
			position.uiName = poi.getPoiName();
			position.setPoint(point);
			String lockposition = CldNaviUtil
					.getString(R.string.mode_m1_label_lbl_mylocation);
			if (pointSelectType == 1) {
				setStarted(position);
				// When the chosen point is the "my location" label and the other point has the
				// same name, the other point is cleared, so both ends are never the current
				// location.
				if (poi.getPoiName().equals(lockposition) && mDestination != null
						&& mDestination.uiName.equals(lockposition)) {
					setDestination(null);
				}
			} else if (pointSelectType == 3) {
				setDestination(position);
				if (poi.getPoiName().equals(lockposition) && mStarted != null
						&& mStarted.uiName.equals(lockposition)) {
					setStarted(null);
				}
			}
			CldUiRouteUtil.isPlanedEmpty(getCurrentMode());
			updateStatus();

			// Planning starts 500 ms later on a Handler bound to the current thread's looper.
			// Clicks stay blocked until then, and are re-enabled at once when a point is still
			// missing.
			if (mStarted != null && mDestination != null) {
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						isCanClick = true;
						normalPlan();
					}

				}, 500);
			} else {
				isCanClick = true;
			}

		}

	}

	/**
	 * Code 1 refreshes the origin widgets and code 3 the destination widgets, matching
	 * pointSelectType.
	 */
	private void updateStatus() {

		HFButtonWidget btnOringin = getButton(WIDGET_ID_BTN_ORIGIN);
		HFImageListWidget imgOrigin = getImageList("imgOrigin");
		CldUiRouteUtil.refreshImgAndText(mReources, btnOringin, imgOrigin,
				mStarted, 1);

	
		HFButtonWidget btnDestination = getButton(WIDGET_ID_BTN_DESTINATION);
		HFImageListWidget imgDestination = getImageList("imgDestination");
		CldUiRouteUtil.refreshImgAndText(mReources, btnDestination,
				imgDestination, mDestination, 3);

	}

	protected class HMIOnMessageListener implements
			HFModeActivity.HFOnMessageInterface {

		@Override
		public void OnHandleMessage(Context mContext, Message message) {
			switch (message.what) {
			// Both codes show the progress toast; cancelling it calls
			// CldDriveRouteUtil.cancleRoutePlan.
			case 2028:
			case 2031: {// 算路中，显示进度
				CldUiRouteUtil
						.showCalStartToast(new CldProgress.CldProgressListener() {

							@Override
							public void onCancel() {
								CldDriveRouteUtil.cancleRoutePlan();
							}
						});
				break;
			}
			// Closes the progress display and opens CldModeS62.
			case 2029: {
				CldProgress.cancelProgress();
				HFModesManager.createMode(CldModeS62.class);
				break;
			}
			case 2030: {// 公交路线算路失败，可改为步行时直接算步行路线
				// A walking route is tried only when CldBusRouteUtil.isBusRouteToWalk allows it;
				// the progress display is closed before it starts.
				if (CldBusRouteUtil.isBusRouteToWalk(sysEnv, mStarted,
						mDestination)) {
					CldProgress.cancelProgress();
					CldWalkRouteUtil.calWalkRoute(mStarted, mDestination);
					break;
				}
				CldUiRouteUtil.showBusFailToast(
						getContext(), message);
				break;
			}
			// Closes the progress display and opens CldModeA6 with "isSuge" set.
			case 2032: {
				CldProgress.cancelProgress();
				Intent intent = new Intent();
				intent.setClass(getContext(), CldModeA6.class);
				intent.putExtra("isSuge", true);
				HFModesManager.createMode(intent);
				break;
			}
			case 2033: {// 步行路线算路失败
				CldUiRouteUtil.showWalkFailToast(
						getContext(), message);
				break;
			}
			case 2040:

				// message.obj must be an Integer index into the common address list.
				int btnType = (Integer) message.obj;
				List<FavoritePoiInfo> comAddressList = CldComAddressUtil
						.getComAddressList();
				FavoritePoiInfo fp = comAddressList.get(btnType);
				// An address with a name and a location is routed at once from the current
				// location; otherwise clickComAdress is used to set it up, and this mode is
				// brought back on success.
				if (!CldRouteUtil.isEmpty(fp.displayName)
						&& fp.location != null) {
					if (!CldNaviCtx.isFirstLocSuccess()) {
						CldLocationUtil.dealClickNoLoc();
						return;
					}
					HPRoutePlanAPI.HPRPPosition destination = new HPRoutePlanAPI.HPRPPosition();
					destination.uiName = comAddressList.get(btnType).displayName;
					HPDefine.HPWPoint point = new HPDefine.HPWPoint();
					FavoritePoiInfo info = comAddressList.get(btnType);
					if (info != null) {
						// Longitude and latitude are cast to long, which drops any fractional
						// part.
						point.x = (long) info.location.longitude;
						point.y = (long) info.location.latitude;
					}
					destination.setPoint(point);
					setStarted(CldModeUtils.getLocPosition());
					setDestination(destination);
					normalPlan();
				} else {
					CldComAddressUtil.clickComAdress(btnType,
							new CldComAddressUtil.ClickComAdressListener() {

								@Override
								public void onSuccess() {
									HFModesManager.returnToMode("R2");
								}

								@Override
								public void onFailed() {
									
								}
							});
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument argument) {
		// 返回键
		if (argument.eventType == HPWidgetEventType.eWidgetEventType_Key && argument.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Down
				&& argument.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
			CldUiRouteUtil.dealClickBack();
			return true;
		}
		// The back key's down event runs the back action, and its up event is also reported as
		// handled without doing anything.
		return argument.eventType == HPWidgetEventType.eWidgetEventType_Key && argument.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up
				&& argument.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK;
	}

	@Override
	protected String getModeName() {
		return "R2.lay";
	}

	protected class HMIONCtrlClickListener implements
			HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget widget) {
			// Every button is ignored while CldBusLine reports planning in progress or a POI
			// selection is being applied.
			if (CldBusLine.getInstance().isPlanningRoute() || !isCanClick) {
				return;
			}
			switch (widget.getId()) {
			case WIDGET_ID_BTN_LEFT:
				CldUiRouteUtil.dealClickBack();
				break;
			case WIDGET_ID_BTN_RIGHT:
				normalPlan();
				break;
			case WIDGET_ID_BTN_DRIVE:
				// Points are saved to CldRouteCacheUtil before switching mode; initPointData reads
				// this cache when the route plan screen starts.
				CldRouteCacheUtil.saveStartAndDes(mStarted, mDestination);
				CldUiRouteUtil.changeRoutePlanMode(getCurrentMode(), 0);

				break;
			// This screen is already the bus mode, so nothing happens.
			case WIDGET_ID_BTN_BUS:
				break;
			case WIDGET_ID_BTN_WALK:
				CldRouteCacheUtil.saveStartAndDes(mStarted, mDestination);
				CldUiRouteUtil.changeRoutePlanMode(getCurrentMode(), 2);
				break;
			case WIDGET_ID_BTN_ORIGIN:
				// The current start name is passed to POI selection, or an empty string when there
				// is no start.
				pointSelectType = 1;
				String startName = "";
				if (mStarted != null) {
					startName = mStarted.uiName;
				}
				CldSelectPoiUtil.getInstance().getRoutePoiSelected(1, 1,
						new OnPoiSelectedListner(), startName);

				break;
			case WIDGET_ID_BTN_DESTINATION:
				pointSelectType = 3;
				// Unlike the origin button, this button also saves both points to the cache before
				// opening selection.
				CldRouteCacheUtil.saveStartAndDes(mStarted, mDestination);
				String desName = "";
				if (mDestination != null) {
					desName = mDestination.uiName;
				}
				CldSelectPoiUtil.getInstance().getRoutePoiSelected(3, 1,
						new OnPoiSelectedListner(), desName);
				break;
			case WIDGET_ID_BTN_SWAP:
				exchangeStartAndDestination();
				break;
			}
		}
	}

}
