/*
 * Shows the bus transfer plans for the current start and destination as a list, and lets the user
 * switch to drive or walk routing or change the departure-time and plan-mode conditions. onInit
 * runs initLayers, initControls and initData in that order. The title labels and drop-down layers
 * those steps prepare are then driven by dealLayerClick and updataTitleDrawable. Button clicks
 * change the pending isStartNow and plan_mode fields, and checkCal starts a new bus calculation
 * only when they differ from the plan held by CldBusLine. Calculation results come back as
 * numbered messages to HMIOnMessageListener, which refreshes the shared plan list, opens another
 * mode or shows a toast.
 */
package com.belbetra.cm.ui.route.mode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.misc.statistics.CldStatisticUtils;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.mode.CldModeA3;
import com.belbetra.cm.ui.navi.mode.CldModeA6;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.view.CustomTextView;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.route.CldBusRouteUtil;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldRouteCacheUtil;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.route.CldWalkRouteUtil;
import com.belbetra.mapapi.search.busline.TransferPlan;
import com.belbetra.nv.route.CldBusLine;
import com.belbetra.nv.route.CldRoute;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.ArrayList;
import java.util.List;

public class CldModeS62 extends BaseHFModeFragment implements CldProgress.CldProgressListener {

	/**
	 * Widget ids bound to layout names in initControls and initLayers; HMIONCtrlClickListener
	 * switches on the same values, so an id and its case must stay in step.
	 */
	private final int WIDGET_ID_BTN_LEFT = 1;
	private final int WIDGET_ID_BTN_RIGHT = 2;
	private final int WIDGET_ID_LIST_DETAILS = 3;
	private final int WIDGET_ID_BTN_DIRVE = 4;
	private final int WIDGET_ID_BTN_WALK = 5;
	private final int WIDGET_ID_BTN_TIME = 6;
	private final int WIDGET_ID_BTN_SUBWAY = 7;
	private final int WIDGET_ID_LAY_LIST = 8;
	private final int WIDGET_ID_IMG_ASHES = 9;
	private final int WIDGET_ID_BTN_TIME_NOW = 10;
	private final int WIDGET_ID_BTN_TIME_ALL = 11;
    private final int WIDGET_ID_BTN_ROUTE_CLD = 12;
    private final int WIDGET_ID_BTN_ROUTE_LESSTIME = 13;
    private final int WIDGET_ID_BTN_ROUTE_LESS_CHANGE = 14;
    private final int WIDGET_ID_BTN_ROUTE_NOSUBWAY = 15;
    private final int WIDGET_ID_BTN_ROUTE_SUBWAY = 16;
    private final int WIDGET_ID_LBL_MINUTES = 17;
    private final int WIDGET_ID_LBL_ROUTE= 18;
    private final int WIDGET_ID_LAY_PROMPT= 19;

	/**
	 * One listener instance handles every bound button and the gray mask image.
	 */
	private HMIONCtrlClickListener mClickListener = new HMIONCtrlClickListener();
	private ListView mListView;
	/**
	 * Shared by reference with mS62Adapter, so refreshData refills this same list in place instead
	 * of building a new adapter.
	 */
	private List<TransferPlan> mBusLineList = new ArrayList<TransferPlan>();
	private HFLayerWidget mListLayer;
	private ModeS62Adapter mS62Adapter;
	private HFImageWidget mAshesImage;
	private HFLayerWidget mTimeLayer;
	private HFLayerWidget mRouteLayer;
	/**
	 * Last state applied by dealLayerClick: 0 before any click, 1 time layer open, 2 plan layer
	 * open, 3 closed by the mask, 4 closed after a condition was picked.
	 */
	private int showLayerType = 0;
	/**
	 * Pending departure choice, seeded from CldBusLine in initData; it can differ from the current
	 * plan until checkCal recalculates.
	 */
	private boolean isStartNow;
	/**
	 * Pending plan mode; the plan buttons set it to 1, 3, 4, 2 or 6.
	 */
	private int plan_mode;

	@Override
	protected boolean onInit() {
		// The order matters: initData calls refreshTitle, which reads the labels bound in
		// initControls and the layers fetched in initLayers.
		initLayers();
		initControls();
		initData();
		CldUiRouteUtil.changeStatusBarDrawable(getCurrentMode(), 1);
		// When the bus route is judged walkable, the prompt layer is shown and a Handler on the
		// calling thread's looper hides it again after 3000 ms.
		if(CldBusRouteUtil.isBusRouteToWalk(sysEnv, CldBusRouteUtil.getStart(), CldBusRouteUtil.getDes())){
			CldModeUtils.setLayerVisible(getCurrentMode(), WIDGET_ID_LAY_PROMPT, true);
			Handler handler = new Handler();
			handler.postDelayed(new Runnable(){
				@Override
				public void run() {
					CldModeUtils.setLayerVisible(getCurrentMode(), WIDGET_ID_LAY_PROMPT, false);
				}
			}, 3000);
		}
		if (CldNvStatistics.mbSearch) {
			CldNvStatistics.onEvent("eVerticalSearch_RouteNaviEvent",
					"eVerticalSearch_RouteValue");
		}
		CldNvStatistics.onEvent("eGoRoute_Event", "eGoRoute_RouteValue");
		CldStatisticUtils.onRouteResult(2);
		return super.onInit();
	}

	@Override
	protected boolean initControls() {
		// 设置消息监听
		setOnMessageListener(new HMIOnMessageListener());
		setListener(mClickListener);

		bindControl(WIDGET_ID_LBL_MINUTES, "lblMinutes");
		bindControl(WIDGET_ID_LBL_ROUTE, "lblRoute");
		bindControl(WIDGET_ID_BTN_LEFT, "btnLeft");
		bindControl(WIDGET_ID_BTN_RIGHT, "btnRight");
		bindControl(WIDGET_ID_BTN_DIRVE, "btnDrive");
		bindControl(WIDGET_ID_BTN_WALK, "btnWalk");
		bindControl(WIDGET_ID_BTN_TIME, "btnAll");
		bindControl(WIDGET_ID_BTN_SUBWAY, "btnAll1");

		bindControl(WIDGET_ID_BTN_TIME_NOW, "btnChoose");//出发时间
		bindControl(WIDGET_ID_BTN_TIME_ALL, "btnChoose1");//出发时间
		bindControl(WIDGET_ID_BTN_ROUTE_CLD, "btnChoose2");//方案选择
		bindControl(WIDGET_ID_BTN_ROUTE_LESSTIME, "btnChoose3");//方案选择
		bindControl(WIDGET_ID_BTN_ROUTE_LESS_CHANGE, "btnChoose4");//方案选择
		bindControl(WIDGET_ID_BTN_ROUTE_NOSUBWAY, "btnChoose5");//方案选择
		bindControl(WIDGET_ID_BTN_ROUTE_SUBWAY, "btnChoose6");//方案选择

		// The mask image gets the click listener so that tapping outside an open drop-down closes
		// it (dealLayerClick(3)).
		bindControl(WIDGET_ID_IMG_ASHES, "imgAshes", mClickListener, false, true);

		mAshesImage = getImage(WIDGET_ID_IMG_ASHES);
		return true;
	}

	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
		@Override
		public void OnHandleMessage(Context reference, Message msg) {
			switch (msg.what) {
			// Three calculation-start codes share one toast.
			case 2021:
			case 2028:
			case 2031: {
				CldUiRouteUtil.showCalStartToast(CldModeS62.this);
				break;
			}
			case 2022: {// 公交底部的计算驾车路线成功
				CldProgress.cancelProgress();
				// The bus route is cleared before the result mode switches to the driving result
				// (0).
				CldBusRouteUtil.clearBusRoute();
				CldUiRouteUtil.changeResultMode(getCurrentMode(), 0);
				break;
			}
			case 2032: {// 公交底部的计算步行路线成功
				CldProgress.cancelProgress();
				HFModesManager.createMode(CldModeA6.class);
				break;
			}
			case 2029://计算公交路线成功
				CldProgress.cancelProgress();
				// Reloads the plans from CldBusRouteUtil into the shared list after a bus
				// recalculation, such as one started by checkCal or the reverse-direction row.
				refreshData();
				break;
			case 2030:
				CldUiRouteUtil.showBusFailToast(getContext(), msg);
				break;
			case 2023: {// 公交底部的计算驾车路线失败
				CldUiRouteUtil.showCalFailToast(getContext(), msg);
				break;
			}
			case 2033://公交底部的计算步行路线失败
				CldUiRouteUtil.showWalkFailToast(getContext(), msg);
				break;
            default:
                break;
			}
		}
	}

	@Override
	protected boolean initLayers() {
        mRouteLayer = getLayer("layRoute");
		mTimeLayer = getLayer("layTime");

		// Both drop-downs start hidden, so the first updataTitleDrawable call draws both titles
		// gray.
		mTimeLayer.setVisible(false);
		mRouteLayer.setVisible(false);

		bindLayer(WIDGET_ID_LAY_LIST, "layList", false);
        bindLayer(WIDGET_ID_LAY_PROMPT, "layPrompt", false);
		return false;
	}

	@Override
	protected boolean onReEnter() {
		// Redraws the rows when returning to this mode, for example after the detail mode opened
		// from a row click.
		mS62Adapter.notifyDataSetChanged();
		return super.onReEnter();
	}

	@Override
	public void onResume() {
		CldStatisticUtils.statisticNaviInit();
		super.onResume();
	}
	private void initData() {
		mListLayer = getLayer("layList1");
		// Initial plans come from CldBusRouteUtil; later refills go through refreshData.
		mBusLineList.addAll(CldBusRouteUtil.getAllBusLine());
		mS62Adapter = new ModeS62Adapter(getContext(),mBusLineList);
		mListView = new ListView(getContext());
		mListView.setDividerHeight(0);
		mListView.setHeaderDividersEnabled(false);
		mListView.setFooterDividersEnabled(false);
		mListView.setVerticalFadingEdgeEnabled(false);
		mListView.setPadding(0, 0, 0, 20);
		// The cache color hint matches the background color so that rows drawn while scrolling
		// keep the same color.
		mListView.setCacheColorHint(Color.parseColor("#f0f0f0"));
		mListView.setAdapter(mS62Adapter);
		mListView.setBackgroundColor(Color.parseColor("#f0f0f0"));
		mListLayer.addView(mListView);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The last row sits at index size and has no plan, so this guard ignores clicks on
				// it; for example, with 3 plans positions 0 to 2 open CldModeA3 and position 3
				// does nothing here.
				if(mBusLineList.size()>position){
					CldBusRouteUtil.setSelectBusLine(mBusLineList.get(position));
					Intent intent = new Intent();
					intent.setClass(getContext(), CldModeA3.class);
					intent.putExtra("position", position);
					HFModesManager.createMode(intent);
				}
			}
		});
		// Snapshot of the current plan's conditions, later compared against the new choice in
		// checkCal.
		isStartNow = CldBusLine.getInstance().isStartNowPlan();
		plan_mode = CldBusLine.getInstance().getPlanMode();
		refreshTitle();
	}

	private void refreshData() {
		// Clear then refill keeps the adapter pointing at the same list object.
		mBusLineList.clear();
		mBusLineList.addAll(CldBusRouteUtil.getAllBusLine());
		mS62Adapter.notifyDataSetChanged();
	}

	private void refreshTitle() {
		HFLabelWidget lblMinutes = getLabel(WIDGET_ID_LBL_MINUTES);
		// The departure label shows the pending choice, which may not yet match the calculated
		// plan.
		if(isStartNow){
			lblMinutes.setText("现在出发");
		}else{
			lblMinutes.setText("不限时间");
		}
		HFLabelWidget lblRoute = getLabel(WIDGET_ID_LBL_ROUTE);
		lblRoute.setText(CldBusRouteUtil.getPlanModeName(plan_mode));
		updataTitleDrawable();
	}
	private class ModeS62Adapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;
		private List<TransferPlan> mList;
		/**
		 * Reassigned on every getView call, either to a new holder or to the one stored in the
		 * recycled view's tag.
		 */
		private ViewHolder holder = null;

		private ModeS62Adapter(Context context,List<TransferPlan> list ) {
			mInflater = LayoutInflater.from(context);
			mContext = context;
			mList=list;
		}

		// one extra row at the end for the reverse-direction entry
		@Override
		public int getCount() {
			// One extra row after the plans; with 3 plans the list shows 4 rows.
			return mList.size()+1;
		}

		@Override
		public Object getItem(int number) {
			return mList.get(number);
		}

		@Override
		public long getItemId(int number) {
			return number;
		}

		@Override
		public View getView(int number, View view, ViewGroup group) {
			// Reuses a recycled row only if it carries a holder tag; otherwise a new row is
			// inflated and tagged.
			if (view != null && view.getTag() != null) {
				holder = (ViewHolder) view.getTag();
			} else {
				holder = new ViewHolder();
				view = mInflater.inflate(R.layout.s62_listview_item, null);

				holder.route_info = (CustomTextView) view.findViewById(R.id.route_info);
				holder.see_opposite = (CustomTextView) view.findViewById(R.id.see_opposite);
				holder.route_time_no = (CustomTextView) view.findViewById(R.id.route_time_no);
				holder.history_list_first_item = (RelativeLayout) view.findViewById(R.id.history_list_first_item);
				holder.route_time_and_distance = (TextView) view
						.findViewById(R.id.route_time_and_distance);
				holder.image_recommend = (CustomTextView) view
						.findViewById(R.id.image_recommend);
				view.setTag(holder);
			}

			// The extra last row hides the plan content and shows only the reverse-direction
			// entry.
			if (number == mList.size()) {
				holder.history_list_first_item.setVisibility(View.GONE);
				holder.image_recommend.setVisibility(View.GONE);
				holder.see_opposite.setVisibility(View.VISIBLE);
			}else{
				holder.history_list_first_item.setVisibility(View.VISIBLE);
				holder.image_recommend.setVisibility(View.VISIBLE);
				holder.see_opposite.setVisibility(View.GONE);
				TransferPlan transferPlan = mList.get(number);
				holder.route_time_and_distance.setText(CldBusRouteUtil.getBusLineInfo(transferPlan));
				CldUiRouteUtil.addRouteInfoItem(mContext, holder.route_info, transferPlan.ridePlan);
				// The recommendation tag is shown only when the plan has a non-empty label.
				if (!CldRouteUtil.isEmpty(transferPlan.label)) {
					holder.image_recommend.setVisibility(View.VISIBLE);
					holder.image_recommend.setText(transferPlan.label);
				} else {
					holder.image_recommend.setVisibility(View.GONE);
				}
				holder.route_time_no.setVisibility(View.VISIBLE);
				// Operating-time codes: 1 shows the missed-last-bus warning, 2 hides the warning
				// line.
				switch (CldBusRouteUtil.isInOperateTime(mList.get(number))) {
					case 1:
						holder.route_time_no.setVisibility(View.VISIBLE);
						holder.route_time_no.setText("可能错过末班车");
						break;
					case 2:
						holder.route_time_no.setVisibility(View.GONE);
						break;
				}
			}
			// Attached on every row, but the view is visible only in the extra row; it
			// recalculates with start and destination swapped, and the result arrives as message
			// 2029 or 2030.
			holder.see_opposite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					CldBusRouteUtil.calBusRoute(CldBusLine.getInstance().getDestination(),CldBusLine.getInstance().getStart());
				}
			});

			return view;
		}

		private final class ViewHolder {
			private RelativeLayout history_list_first_item;
			private TextView route_time_and_distance;
			private CustomTextView route_info;
			private CustomTextView route_time_no;
			private CustomTextView image_recommend;
			private CustomTextView see_opposite;
		}
	}

	/**
	 * Back while a calculation is in progress cancels only that calculation and stays here;
	 * otherwise it leaves this mode, sets plan mode 1 and clears all routes. In both cases the key
	 * is consumed.
	 */
	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument evtArg) {
		// key down event
		if (evtArg.eventType == HPWidgetEventType.eWidgetEventType_Key
				&& evtArg.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Down) {
			// back key
			if (evtArg.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
				if(CldProgress.isShowProgress()){//算路过程中
					CldDriveRouteUtil.cancleRoutePlan();
					CldProgress.cancelProgress();
				}else{
					HFModesManager.returnMode();
					CldUiRouteUtil.changeRoutePlanMode(getCurrentMode(), 1);
					CldRouteUtil.clearAllRoute();
				}
				return true;
			}
        }
		return super.onMessageProc(evtArg);
	}

	@Override
	protected boolean onClose() {
		// Hides the layer through CldModeUtils before the base close runs.
		CldModeUtils.hideALayer();
		return super.onClose();
	}

	@Override
	protected String getModeName() {
		// Layout file this mode loads its widgets from.
		return "S62.lay";
	}
	protected class HMIONCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget hfBaseWidget) {
			switch (hfBaseWidget.getId()) {
				// Same steps as the back key when no calculation is running, though the order of
				// clearing and mode change differs.
				case WIDGET_ID_BTN_LEFT:
					HFModesManager.returnMode();
					CldRouteUtil.clearAllRoute();
					CldUiRouteUtil.changeRoutePlanMode(getCurrentMode(), 1);
					break;
				case WIDGET_ID_BTN_RIGHT:
					CldRouteUtil.clearAllAndReturn();
					break;
				case WIDGET_ID_BTN_DIRVE://公交底部的驾车按钮
					// Driving uses the bus start and destination plus cached passed points; the
					// result comes back as 2022 or 2023.
					CldDriveRouteUtil.calRoute(CldBusLine.getInstance().getStart(), CldBusLine.getInstance().getDestination(), CldRouteCacheUtil.getPassedList());
					break;
				case WIDGET_ID_BTN_WALK://公交底部的步行按钮
					// The walk check reads start and destination from CldRoute, while the
					// calculation below uses CldBusLine's; the result comes back as 2032 or 2033.
					if (CldWalkRouteUtil.isNoWalk(sysEnv, CldRoute.getStart(),
							CldRoute.getDestination())) {
						ToastDialog.showToast(getContext(), getContext()
								.getResources().getString(
										R.string.suggest_bus_notto_walk));
						return;
					}
					CldWalkRouteUtil.calWalkRoute(CldBusLine.getInstance().getStart(), CldBusLine.getInstance().getDestination());
					break;
				case WIDGET_ID_BTN_TIME:
					// Title taps: 1 toggles the time drop-down, 2 the plan drop-down, and the mask
					// (3) closes both.
					dealLayerClick(1);
					break;
				case WIDGET_ID_BTN_SUBWAY:
					dealLayerClick(2);
					break;
				case WIDGET_ID_IMG_ASHES:
					dealLayerClick(3);
					break;
				case WIDGET_ID_BTN_TIME_NOW:
					// Each condition button sets its pending field, closes the drop-downs and
					// refreshes the title through dealLayerClick(4), then lets checkCal decide
					// whether to recalculate.
					isStartNow=true;
					dealLayerClick(4);
					checkCal(isStartNow, plan_mode);
					break;
				case WIDGET_ID_BTN_TIME_ALL:
					isStartNow=false;
					dealLayerClick(4);
					checkCal(isStartNow, plan_mode);
					break;
				case WIDGET_ID_BTN_ROUTE_CLD:
					plan_mode=1;
					dealLayerClick(4);
					checkCal(isStartNow, plan_mode);
					break;
				case WIDGET_ID_BTN_ROUTE_LESSTIME:
					plan_mode=3;
					dealLayerClick(4);
					checkCal(isStartNow, plan_mode);
					break;
				case WIDGET_ID_BTN_ROUTE_LESS_CHANGE:
					plan_mode=4;
					dealLayerClick(4);
					checkCal(isStartNow, plan_mode);
					break;
				case WIDGET_ID_BTN_ROUTE_NOSUBWAY:
					plan_mode=2;
					dealLayerClick(4);
					checkCal(isStartNow, plan_mode);
					break;
				case WIDGET_ID_BTN_ROUTE_SUBWAY:
					plan_mode=6;
					dealLayerClick(4);
					checkCal(isStartNow, plan_mode);
					break;
			}
		}
	}

	/**
	 * Shows or hides the two drop-downs and the mask for the given index, marks the selected
	 * buttons from the pending fields, then records the index and recolors the titles.
	 */
	private void dealLayerClick(int index) {
		HFButtonWidget btnTime = getButton(WIDGET_ID_BTN_TIME_NOW);//出发时间
		HFButtonWidget btnTimeAll = getButton(WIDGET_ID_BTN_TIME_ALL);
		HFButtonWidget btnSubway = getButton(WIDGET_ID_BTN_ROUTE_CLD);//方案选择
		HFButtonWidget btnSubwaySb = getButton(WIDGET_ID_BTN_ROUTE_LESSTIME);
		HFButtonWidget btnSubwaySbSe = getButton(WIDGET_ID_BTN_ROUTE_LESS_CHANGE);
		HFButtonWidget btnSubwaySbSbSb = getButton(WIDGET_ID_BTN_ROUTE_NOSUBWAY);
		HFButtonWidget btnSubwaySbSbSbYes = getButton(WIDGET_ID_BTN_ROUTE_SUBWAY);

		if (index == 1) {//　出发时间
			// A second tap on the same title closes the drop-down; the recursive call already sets
			// showLayerType to 3, and the return keeps it from being overwritten. For example: tap
			// time (state 1), tap again (state 3), tap a third time (opens, state 1).
			if (showLayerType == index) {//再次点击同一按钮时收起
				dealLayerClick(3);
				return;
			}
			mRouteLayer.setVisible(false);
			mTimeLayer.setVisible(true);
			mAshesImage.setVisible(true);
			// Exactly one of the two time buttons is marked selected, matching isStartNow.
			btnTime.setSelected(isStartNow);
			btnTimeAll.setSelected(!isStartNow);
		} else if (index == 2) {//　方案选择
			if (showLayerType == index) {
				dealLayerClick(3);
				return;
			}
			mRouteLayer.setVisible(true);
			mAshesImage.setVisible(true);
			mTimeLayer.setVisible(false);
			// Each plan button is selected when plan_mode equals its own value.
			btnSubway.setSelected(plan_mode == 1);
			btnSubwaySb.setSelected(plan_mode == 3);
			btnSubwaySbSe.setSelected(plan_mode == 4);
			btnSubwaySbSbSb.setSelected(plan_mode == 2);
			btnSubwaySbSbSbYes.setSelected(plan_mode == 6);

		} else if (index == 3) {//　灰色蒙版
			mRouteLayer.setVisible(false);
			mTimeLayer.setVisible(false);
			mAshesImage.setVisible(false);
		} else if (index == 4) {// 条件选择时
            // refreshTitle already recolors the titles, but at this point the layers are still
            // visible; the updataTitleDrawable call at the end recolors them after they are
            // hidden.
            refreshTitle();
            mRouteLayer.setVisible(false);
			mTimeLayer.setVisible(false);
			mAshesImage.setVisible(false);
		}
		
		// Recorded after the layer changes, so the toggle check at the next call compares against
		// this index.
		showLayerType = index;
		updataTitleDrawable();
	}
	
	private void updataTitleDrawable() {
		// A title turns green, with the matching image drawable, while its drop-down is visible,
		// and gray while it is hidden.
		int green = Color.parseColor("#00be3a");
		int gray = Color.parseColor("#434343");

		HFLabelWidget label = getLabel(WIDGET_ID_LBL_MINUTES);
		HFImageWidget imgAll = getImage("imgAll");
		((TextView) label.getObject()).setTextColor(mTimeLayer.getVisible() ? green : gray);
		CldModeUtils.setWidgetDrawable(imgAll, mTimeLayer.getVisible() ? 44511 : 44500);

        HFLabelWidget label1 = getLabel(WIDGET_ID_LBL_ROUTE);
        HFImageWidget imgAll1 = getImage("imgAll1");
        ((TextView) label1.getObject()).setTextColor(mRouteLayer.getVisible() ? green : gray);
		CldModeUtils.setWidgetDrawable(imgAll1, mRouteLayer.getVisible() ? 44511 : 44500);
	}

	@Override
	public void onCancel() {
		CldDriveRouteUtil.cancleRoutePlan();
	}

	// recalculate only when the chosen conditions differ from the current plan
	private void checkCal(boolean isStartNow, int plan_mode) {
		// Example: the current plan is start-now with mode 1; picking mode 1 again makes no call,
		// while picking mode 3 calls calBusRoute with start-now and mode 3, and message 2029 then
		// refreshes the list.
		if(isStartNow!=CldBusLine.getInstance().isStartNowPlan()||plan_mode!=CldBusLine.getInstance().getPlanMode()){
			CldBusRouteUtil.calBusRoute(CldBusLine.getInstance().getStart(), CldBusLine.getInstance().getDestination(), isStartNow, plan_mode);
		}
	}
}
