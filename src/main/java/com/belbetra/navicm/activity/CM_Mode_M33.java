/*
 * Shows the user's saved favourite routes in an expandable list and turns a chosen route into
 * either a route-plan screen or an immediate route calculation. onInit reads the system
 * environment and route-plan API, builds the widgets through initControls and fills the adapter
 * from CldRouteFavorites; onReEnter and a sync-success message refill it. Clicking a row loads the
 * route into the shared route-plan API through displayRoutePlan and opens CM_Mode_M1, while the
 * row's button loads it and starts a calculation whose result arrives as a message. The sync label
 * and image are re-registered with CldSynchUtil at several points so sync status is drawn on this
 * screen's widgets.
 */
package com.belbetra.navicm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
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

import com.belbetra.cm.navi.api.favorites.CldRouteFavorites;
import com.belbetra.cm.navi.ui.utils.CldRouteUtil;
import com.belbetra.cm.navi.ui.utils.CldSynchUtil;
import com.belbetra.cm.online.api.CldFavorites;
import com.belbetra.navicm.appframe.HMIMapSurround;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.HMIRouteUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.base.BaseHFModeFragment;

import hmi.packages.HPItineraryAPI;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPSysEnv;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.ArrayList;
import java.util.List;

public class CM_Mode_M33 extends BaseHFModeFragment {

	private HPSysEnv sysEnv = null;

	/**
	 * Fetched in onInit and fetched again by updateDateList; displayRoutePlan and the row button
	 * both write the chosen route into it.
	 */
	private HPRoutePlanAPI hPRoutePlanAPI;

	private HFExpandableListWidget mLstCircum = null;

	private HFLabelWidget lblcloudd = null;

	private HFImageWidget imgCloud = null;

	/**
	 * Its fromModeName is set to "M33" before CM_Mode_M1 opens and cleared again in onReEnter.
	 */
	HMIModeUtils.HMIGlobalVars hmi_gvp = null;

	/**
	 * Stays null when the layout has no lstCollect_Route widget; onInit checks for that before
	 * filling it.
	 */
	private HMIMenusAdapter mAdaptr;
	
	/**
	 * Set by a row button just before calcRoute, then forwarded to CldModeA3 when the
	 * calculation-finished message arrives.
	 */
	String routeName = "";

	/**
	 * These ids are given to initControl and matched in HMIOnCtrlClickListener; id 2 is also
	 * looked up when message 10057 arrives.
	 */
	private static final int WIDGET_ID_BTN_BACK = 1;
	private static final int WIDGET_ID_BTN_SYNCHRONIZATION = 2;
	private static final int WIDGET_ID_BTN_EDITOR = 3;

	@Override
	protected boolean onInit() {
		sysEnv = NaviAppCtx.getHPSysEnv();
		hPRoutePlanAPI = sysEnv.getRoutePlanAPI();

		hmi_gvp = (HMIModeUtils.HMIGlobalVars) sysEnv.getHmiGvp();

		initControls();

		List<HPItineraryAPI.HPItineraryItem> routeList = CldRouteFavorites.getRouteList();
		if (mAdaptr != null) {
			mAdaptr.getList().addAll(routeList);
			mLstCircum.notifyDataChanged();
			mLstCircum.expandGroup(-1);
		}

		return true;
	}

	@Override
	protected String getModeName() {
		return "M33.lay";
	}

	private boolean initControls() {

		// One listener serves all three buttons and tells them apart by widget id.
		HMIOnCtrlClickListener measz = new HMIOnCtrlClickListener();
		HMIModeUtils.initControl(WIDGET_ID_BTN_BACK, this, "btnReturn", measz, true, true);
		HMIModeUtils.initControl(WIDGET_ID_BTN_SYNCHRONIZATION, this, "btnBottom_t", measz, true, true);
		HMIModeUtils.initControl(WIDGET_ID_BTN_EDITOR, this, "btnEditor", measz, true, true);
		mLstCircum = (HFExpandableListWidget) HMIModeUtils.findWidgetByName(this, "lstCollect_Route");
		if (mLstCircum != null) {
			mAdaptr = new HMIMenusAdapter();
			mLstCircum.setAdapter(mAdaptr);
			mLstCircum.setOnGroupClickListener(new HMIListGroupClickListener());
		}
		lblcloudd = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblBottom_");
		imgCloud = (HFImageWidget) HMIModeUtils.findWidgetByName(this, "imgBottom");
		// Registering these widgets lets CldSynchUtil show sync progress and state on this screen.
		CldSynchUtil.getInstance().setSynchTvw(lblcloudd);
		CldSynchUtil.getInstance().setSynchImg(imgCloud);
		// Route-calculation and sync results reach this mode as messages handled by
		// HMIOnMessageListener.
		this.setOnMessageListener(new HMIOnMessageListener());
		return true;
	}

	/**
	 * Copies the saved route at groupIndex into the route-plan API and selects its stored
	 * condition, returning that condition; for an index past the end nothing is set and 0 is
	 * returned, e.g. a list of 2 items with groupIndex 2.
	 */
	private int displayRoutePlan(int groupIndex) {
		byte count = 0;
		if (mAdaptr.getList().size() > groupIndex) {
			HPItineraryAPI.HPItineraryItem route = mAdaptr.getList().get(groupIndex);
			HPItineraryAPI.HPItineraryPosition StartedPos = route.gettStart();
			HPItineraryAPI.HPItineraryPosition destionpos = route.gettDest();
			HPItineraryAPI.HPItineraryPosition[] hPRPRouteSchemePos = route.getPtPass();

			// A point counts as set only if x or y is positive: (0,0) is skipped and the API keeps
			// its previous start, while (0,5) is applied.
			if (StartedPos != null && StartedPos.gettWPoint() != null
					&& (StartedPos.gettWPoint().getX() > 0 || StartedPos.gettWPoint().getY() > 0)) {
				hPRoutePlanAPI.setStarted(StartedPos.gettWPoint(), NaviAppUtil.getPoiName(StartedPos.getUiName()));
			}

			if (destionpos != null && destionpos.gettWPoint() != null
					&& (destionpos.gettWPoint().getX() > 0 || destionpos.gettWPoint().getY() > 0)) {
				hPRoutePlanAPI.setDestination(destionpos.gettWPoint(), NaviAppUtil.getPoiName(destionpos.getUiName()));
			}

			hPRoutePlanAPI.clearParams(8);
			// Only the first entry of the pass array is ever added; later pass points are ignored.
			if (hPRPRouteSchemePos != null && hPRPRouteSchemePos.length > 0 && hPRPRouteSchemePos[0] != null
					&& (hPRPRouteSchemePos[0].gettWPoint().getX() > 0 || hPRPRouteSchemePos[0].gettWPoint().getY() > 0)) {
				hPRoutePlanAPI.addPassed(hPRPRouteSchemePos[0].gettWPoint(), hPRPRouteSchemePos[0].getUiName());
			}
			
			// The condition stored with the favourite is selected so the plan uses it.
			count = route.geteCondition();
			hPRoutePlanAPI.select(count);
		}
		return count;
	}

	@Override
	protected boolean onReEnter() {
		// Rebuilds the list from CldRouteFavorites so changes made while another mode was on top
		// appear.
		updateDateList();
		CldSynchUtil.getInstance().setSynchTvw(lblcloudd);
		CldSynchUtil.getInstance().setSynchImg(imgCloud);
		
		// Clears the marker the group click leaves, once the user is back on this screen.
		if (!TextUtils.isEmpty(hmi_gvp.fromModeName) && hmi_gvp.fromModeName.equals("M33")) {
			hmi_gvp.fromModeName = "";
		}
		return super.onReEnter();
	}

	@Override
	protected boolean onClose() {
		return super.onClose();
	}

	/**
	 * Flat adapter over the favourite routes: each route is a group and no group has children.
	 */
	private class HMIMenusAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
		private List<HPItineraryAPI.HPItineraryItem> list = new ArrayList<HPItineraryAPI.HPItineraryItem>();

		public List<HPItineraryAPI.HPItineraryItem> getList() {
			return list;
		}

		@Override
		public int getGroupCount() {
			return list.size();
		}

		@Override
		public int getChildCount(int groupIndex) {
			return 0;
		}

		@Override
		public View getGroupData(final int groupIndex, View listItem) {
			HFLayerWidget layer = (HFLayerWidget) listItem;
			final HPItineraryAPI.HPItineraryItem route = list.get(groupIndex);
			final String name = route.getUiName();
			final HPItineraryAPI.HPItineraryPosition[] hPRPRouteSchemePos = route.getPtPass();
			if (layer != null) {
				HFLabelWidget lblAddress = (HFLabelWidget) HMIModeUtils.findWidgetByName(layer, "lblAddress");
				HFButtonWidget btnbtnCollection_Site_t = (HFButtonWidget) HMIModeUtils.findWidgetByName(layer,
						"btnbtnCollection_Site_t");

				// An empty or null name leaves the label text unchanged; otherwise the name is
				// shown on at most two lines, cut with an ellipsis at the end.
				if (name != null && name.length() > 0 && lblAddress != null) {

					((TextView) lblAddress.getObject()).setMaxLines(2);
					((TextView) lblAddress.getObject()).setEllipsize(TextUtils.TruncateAt.valueOf("END"));
					lblAddress.setText(name);
				}
				// The index is captured so the click handler loads the route this row was bound
				// to.
				final int currentPosition = groupIndex;
				if (btnbtnCollection_Site_t != null) {
					btnbtnCollection_Site_t.setOnClickListener(new HFBaseWidget.HFOnWidgetClickInterface() {

						@Override
						public void onClick(HFBaseWidget widget) {

							// Start and destination are read back from the API after loading, so a
							// saved point skipped as unset is replaced by whatever the API already
							// held.
							displayRoutePlan(currentPosition);
							HPRoutePlanAPI.HPRPPosition started = new HPRoutePlanAPI.HPRPPosition();
							hPRoutePlanAPI.getStarted(started);
							HPRoutePlanAPI.HPRPPosition destination = new HPRoutePlanAPI.HPRPPosition();
							hPRoutePlanAPI.getDestination(destination);
							// Remains null unless the first pass point has a positive coordinate,
							// in which case the route is calculated without a via point.
							HPRoutePlanAPI.HPRPPosition pass = null;
							if (hPRPRouteSchemePos != null && hPRPRouteSchemePos.length > 0 && hPRPRouteSchemePos[0] != null) {
								HPItineraryAPI.HPItineraryPosition passSchmePos = hPRPRouteSchemePos[0];
								if (passSchmePos != null && passSchmePos.gettWPoint() != null && (passSchmePos.gettWPoint().getX() > 0 || passSchmePos
										.gettWPoint().getY() > 0)) {
									pass = new HPRoutePlanAPI.HPRPPosition();
									pass.setName(NaviAppUtil.getPoiName(passSchmePos.getUiName()));
									pass.setPoint(passSchmePos.gettWPoint());
								}
							}
							int condition = route.geteCondition();
							// Recorded so the completion message can pass the favourite's name on
							// to CldModeA3.
							routeName = name;
							CldRouteUtil.calcRoute(CM_Mode_M33.this, started, pass, destination, condition, 3);
						}
					});
				}
			}

			return listItem;
		}

		@Override
		public View getChildData(int groupIndex, int childIndex, View listItem) {
			return null;
		}
	}

	/**
	 * Selecting a row opens the route-plan screen with this route loaded instead of calculating at
	 * once.
	 */
	protected class HMIListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {

		@Override
		public void OnClick(HFBaseWidget parent, HFLayerWidget sender, int groupPosition) {
			int condition = displayRoutePlan(groupPosition);
			Intent intent = new Intent();
			intent.setClass(CM_Mode_M33.this.getActivity(), CM_Mode_M1.class);
			// A condition of 0 is left out of the intent rather than sent.
			if (condition > 0) {
				intent.putExtra("condition", condition);
			}
			hmi_gvp.fromModeName = "M33";
			HFModesManager.createMode(intent, 0);
		}
	}

	/**
	 * Fetches the API again, then replaces the adapter contents with the current favourites and
	 * redraws the list.
	 */
	public void updateDateList() {
		hPRoutePlanAPI = sysEnv.getRoutePlanAPI();
		mAdaptr.getList().clear();
		mAdaptr.getList().addAll(CldRouteFavorites.getRouteList());
		mLstCircum.notifyDataChanged();
		mLstCircum.expandGroup(-1);

	}

	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {

		// key event: back key (4) released (subtype 2)
		if (event.getEventType() == HPWidgetEventType.eWidgetEventType_Key) {
			HPWidgetEvent.HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
			if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK
					&& event.getEventSubtype() == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
				// With no progress dialog, back leaves the mode; during a route calculation it
				// cancels the calculation instead, and in any other progress case false is
				// returned so the event is handled elsewhere.
				if (!HFModesManager.isShowingProgress()) {
					HFModesManager.returnMode();
					return true;
				} else if (HMIMapSurround.isPlaningRoute()) {
					HPRoutePlanAPI pRpApi = sysEnv.getRoutePlanAPI();
					pRpApi.cancelRouteCalc();
					return true;
				}
			}
		}
		return false;
	}

	class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget sender) {

			switch (sender.getId()) {
			case WIDGET_ID_BTN_BACK: {
				HFModesManager.returnMode();

			}
				break;
			case WIDGET_ID_BTN_SYNCHRONIZATION: {
				// The sync result comes back as message 10054 or 10055.
				CldSynchUtil.getInstance().manualSync( CldFavorites.SynchType.SYNCH_ROUTE);
			}
				break;
			case WIDGET_ID_BTN_EDITOR: {
				Intent intent = new Intent();
				// The editor button opens CM_Mode_M18.
				intent.setClass(CM_Mode_M33.this.getActivity(), CM_Mode_M18.class);
				HFModesManager.createMode(intent, 0);
			}
				break;
			default:
				break;
			}
		}
	}

	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

		@Override
		public void OnHandleMessage(Context context, Message msg) {
			// Case 10057 simulates a press on the sync button, so the login-then-sync path goes
			// back through HMIOnCtrlClickListener and manualSync.
			switch (msg.what) {
			// route calculation finished
			case 10015: {
				// The progress dialog is closed before the next mode opens so it does not stay on
				// top.
				if (HFModesManager.isShowingProgress()) {
					HFModesManager.closeProgress();
				}
				Intent intent = new Intent();
				intent.setClass(CM_Mode_M33.this.getActivity(), CldModeA3.class);
				if(routeName != null && routeName.length()>0){
					intent.putExtra("routeName", routeName);
				}
				CldSynchUtil.getInstance().setSynchTvw(lblcloudd);
				CldSynchUtil.getInstance().setSynchImg(imgCloud);
				HFModesManager.createMode(intent);
			}
				break;
			// route calculation failed
			case 10017: {
				if (HFModesManager.isShowingProgress()) {
					HFModesManager.closeProgress();
				}
				// msg.obj must be a non-null Integer here; anything else throws on the cast or
				// unboxing.
				int result = (Integer) msg.obj;
				HMIRouteUtils.onRoutePlanFailed(CM_Mode_M33.this, result);
			}
				break;

			// synchronization succeeded
			case 10054:
				Toast.makeText(HFModesManager.getCurrentContext(), "同步成功", Toast.LENGTH_SHORT).show();
				// The list is rebuilt so the newly synced routes appear, and the sync widgets are
				// registered again.
				updateDateList();
				CldSynchUtil.getInstance().setSynchTvw(lblcloudd);
				CldSynchUtil.getInstance().setSynchImg(imgCloud);
				break;
			// synchronization failed
			case 10055:
				Toast.makeText(HFModesManager.getCurrentContext(),
						HFModesManager.getCurrentContext().getString(R.string.synchFail), Toast.LENGTH_SHORT).show();
				break;
			// logging in before synchronization
			case 10056:
				Toast.makeText(HFModesManager.getCurrentContext(),
						HFModesManager.getCurrentContext().getString(R.string.synchLogining), Toast.LENGTH_SHORT).show();
				break;
			// logged in: start synchronization
			case 10057:
				((Button) HMIModeUtils.findWidgetById(CM_Mode_M33.this, WIDGET_ID_BTN_SYNCHRONIZATION).getObject())
						.performClick();
				break;
			default:
				break;
			}
		}
	}
}
