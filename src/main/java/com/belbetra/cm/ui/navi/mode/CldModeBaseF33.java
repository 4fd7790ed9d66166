/*
 * Base for a settings panel mode, laid out from F33.lay, where the user picks the voice report
 * style, day/night rendering and map angle view, or opens mode A4. The panel closes itself after a
 * period with no clicks. onInit builds data, layers and controls, reads the route preferences,
 * slides the list layer into view and arms an 8000 ms close timer through mF33Handler. Every click
 * goes through OnBtnClickListener, which rearms the timer and lets onClickPrimary claim the
 * widget; otherwise it writes the setting, refreshes the related buttons with updateView and logs
 * a statistics event. closeMode, reached from buttons or the timer, returns to the previous mode,
 * restores map rendering and then calls the subclass's onCloseMode.
 */
package com.belbetra.cm.ui.navi.mode;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.widget.Button;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFCheckBoxWidget;
import cnv.hf.widgets.HFDrawableWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFSwitchWidget;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.listener.ICldMessageCallBack;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldNavigatorManager;
import com.belbetra.cm.util.route.CldRoutePreUtil;
import com.belbetra.cm.util.search.CldNRPoiSearchUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.CldMapController;
import com.belbetra.nv.setting.CldMapSetting;
import com.belbetra.nv.setting.CldNvSetting;

import hmi.mapctrls.HPMapAPI;
import hmi.packages.HPGLRenderer;

public abstract class CldModeBaseF33 extends BaseHFModeFragment implements
        ICldMessageCallBack {
	/**
	 * Taken from the runtime class, so log lines carry the concrete subclass name rather than this
	 * base class.
	 */
	protected String TAG = this.getClass().getSimpleName();
	
	/** 控件id */
	protected final int WIDGET_ID_LAY_SET = 1;
	protected final int WIDGET_ID_LAY_MORE = 2;
	protected final int WIDGET_ID_COMPLETE = 3;
	protected final int WIDGET_ID_IMG_ASHE = 4;
	protected final int WIDGET_ID_BTN_MORE_COM = 5;
	protected final int WIDGET_ID_BTN_TO_AVOID = 6;
	protected final int WIDGET_ID_BTN_LESS = 7;
	protected final int WIDGET_ID_BTN_AVOID_HIGH = 8;
	protected final int WIDGET_ID_BTN_NORTH_2D = 9;
	protected final int WIDGET_ID_BTN_TURN_2D = 10;
	protected final int WIDGET_ID_BTN_TURN_3D = 11;
	protected final int WIDGET_ID_CONCISE = 12;
	protected final int WIDGET_ID_CONCISE1 = 13;
	protected final int WIDGET_ID_SAFETY = 14;
	protected final int WIDGET_ID_SAFETY1 = 15;
	protected final int WIDGET_ID_SILENCE = 16;
	protected final int WIDGET_ID_DAY = 17;
	protected final int WIDGET_ID_NIGHT = 18;
	protected final int WIDGET_ID_AUTO = 19;
	protected final int WIDGET_ID_HUD = 20;
	/**
	 * The click listener's switch matches widget.getId() against these constants, so the values
	 * must stay distinct; ids 1 and 2 are bound to layers, not buttons.
	 */
	protected final int WIDGET_ID_BTN_LIST_MORE = 21;
	
	protected boolean isLimitOn = false;
	protected boolean isSilence = false;//是否静音
	protected boolean isAvoidBusy = false;//是否避开拥堵
	/**
	 * Overwritten in onInit from CldRoutePreUtil.getPreference(); the initial 1 holds only until
	 * then.
	 */
	protected int routePreference = 1;

	protected HFExpandableListWidget setLst;
	protected HFCheckBoxWidget checkBox1;
	protected HFCheckBoxWidget checkBox3;
	/**
	 * btnAvoid, btnPriority and btn3d are selected by updateView case 0 for map angle views 0, 1
	 * and 2 respectively.
	 */
	protected HFButtonWidget btnAvoid;
	protected HFButtonWidget btnPriority;
	protected HFButtonWidget btn3d;
	/** 自动 */
	protected HFButtonWidget btnAutomatic;
	/** 日间 */
	protected HFButtonWidget btnDay;
	/** 夜间 */
	protected HFButtonWidget btnNight;
	/** 简明 */
	protected HFButtonWidget btnSwitch;
	/**
	 * Copy of btnSwitch that updateView shows, disabled, in its place while voice is muted.
	 */
	protected HFButtonWidget btnSwitch1;
	/** 详细 */
	protected HFButtonWidget btnProportional;
	/**
	 * Copy of btnProportional that updateView shows, disabled, in its place while voice is muted.
	 */
	protected HFButtonWidget btnProportional1;
	protected HFButtonWidget btnHud;
	protected HFButtonWidget btnComplete;
	protected HFButtonWidget btnComplete1;
	/** 静音 */
	protected HFCheckBoxWidget btnSilence;

	/** 检索更多按钮 */
	protected HFButtonWidget btn_list_more;
	/** 避开拥堵 */
	protected HFButtonWidget btn_to_avoid;
	/** 绕一绕 */
	protected HFButtonWidget btn_less;
	/** 躲开高速 */
	protected HFButtonWidget btn_avoid_high;

	public CldModeBaseF33() {
	}

	@Override
	protected boolean onInit() {
		// The abstract initData runs before initLayers binds the layers, and initControls runs
		// after both.
		initData();
		initLayers();
		initControls();

		isAvoidBusy = CldRoutePreUtil.getAvoidBusy();
		routePreference = CldRoutePreUtil.getPreference();

		HFLayerWidget layList = getLayer("layList");
		// Slides the list layer up from one layer-height below its resting place to 0 over 500 ms;
		// a 600-pixel-high layer, for example, starts 600 pixels down.
		layList.startTranslateAnimation(0f,
				0f, layList.getBound().getHeight(), 0f, 500, null, null);

		// Arms the idle timer as soon as the panel opens, so it closes after 8000 ms even if
		// nothing is touched.
		resetSendMessage();

		return super.onInit();
	}
	
	protected abstract void initData();
	
	@Override
	protected String getModeName() {
		return "F33.lay"; 
	}

	@Override
	protected boolean initLayers() {
		// layList is bound through CldModeUtils and layMore directly; the 更多 button later swaps
		// visibility between these two layers.
		CldModeUtils.initLayer(WIDGET_ID_LAY_SET, this, "layList");
		bindLayer(WIDGET_ID_LAY_MORE, "layMore", false);
		return false;
	}

	protected OnBtnClickListener mClickListener = new OnBtnClickListener();

	/**
	 * The only message what that mF33Handler acts on; it is used to arm, rearm and cancel the idle
	 * close.
	 */
	private final static int FINISH_MODE = 1;
	protected HFSwitchWidget.HFOnWidgetCheckedChangeInterface temListener;

	public class OnBtnClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		OnBtnClickListener() {
		}

		@Override
		public void onClick(HFBaseWidget widget) {
			// Every click restarts the 8000 ms countdown before it is handled, including clicks
			// that close the mode, where closeMode then cancels it.
			resetSendMessage();
			// A true return from onClickPrimary means the widget was handled there, and the switch
			// below is skipped.
			if (onClickPrimary(widget)) {
				return;
			}
			switch (widget.getId()) {
			case WIDGET_ID_COMPLETE:// 完成
			case WIDGET_ID_IMG_ASHE:// 关闭
			case WIDGET_ID_BTN_MORE_COM:// 关闭
				closeMode();
				break;
			case WIDGET_ID_BTN_LIST_MORE:// 更多
				HFLayerWidget layList = getLayer("layList");
				HFLayerWidget layMore = getLayer(WIDGET_ID_LAY_MORE);

				if (layList != null) {
					layList.setVisible(false);
				}
				if (layMore != null) {
					layMore.setVisible(true);
				}

				// In landscape only, the complete button's text becomes 关闭 once the more layer is
				// showing.
				if (!CldModeUtils.isPortraitScreen()) {
					btnComplete.setText("关闭");
				}

				CldModeBaseF33.this.onEvent("eNavi_WaySearch_Event",
						"eNavi_WS_More");
				break;
			case WIDGET_ID_CONCISE:// 简明
				// While muted, neither the play mode nor the buttons change, but the statistics
				// event is still sent; the 详细 case below works the same way.
				if (!isSilence) {
					CldNvSetting.setNaviVoicePlayMod(0);
					updateView(1);
				}

				CldModeBaseF33.this.onEvent("eNavi_ReportMode_Event",
						"eNavi_Report_M_Concise");
				break;

			case WIDGET_ID_SAFETY:// 详细
				if (!isSilence) {
					CldNvSetting.setNaviVoicePlayMod(1);
					updateView(1);
				}

				CldModeBaseF33.this.onEvent("eNavi_ReportMode_Event",
						"eNavi_Report_M_Detail");
				break;
			// 昼夜间模式
			case WIDGET_ID_DAY:// 日间模式
				// Day pairs render mode 1 with day/night mode 2, night pairs 2 with 1, and auto
				// stores 0 after CldModeUtils.checkDayNight(true); updateView(2) reads the
				// day/night mode back to select the matching button.
				CldMapSetting.setMapRenderMode(1);
				CldNvSetting.setNaviDayNightMode(2);
				updateView(2);
				CldModeBaseF33.this.onEvent("eNavi_Event",
						"eNavi_MapRenderModeValue");
				break;
			case WIDGET_ID_NIGHT:// 夜间模式
				CldMapSetting.setMapRenderMode(2);
				CldNvSetting.setNaviDayNightMode(1);
				updateView(2);
				CldModeBaseF33.this.onEvent("eNavi_Event",
						"eNavi_MapRenderModeValue");
				break;
			case WIDGET_ID_AUTO://自动
				CldModeUtils.checkDayNight(true);
				CldNvSetting.setNaviDayNightMode(0);
				updateView(2);
				CldModeBaseF33.this.onEvent("eNavi_Event",
						"eNavi_MapRenderModeValue");
				break;
				
			case WIDGET_ID_BTN_NORTH_2D:// 二维北向
				CldModeBaseF33.this.adjustMapAngleView(0);
				CldModeBaseF33.this.onEvent("eNavi_MapMode_Event",
						"eNavi_Map_M_Nor2D");
				break;
			case WIDGET_ID_BTN_TURN_2D:// 二维车向
				CldModeBaseF33.this.adjustMapAngleView(1);
				CldModeBaseF33.this.onEvent("eNavi_MapMode_Event",
						"eNavi_Map_M_2D");
				break;
			case WIDGET_ID_BTN_TURN_3D:// 三维车向
				CldModeBaseF33.this.adjustMapAngleView(2);
				CldModeBaseF33.this.onEvent("eNavi_MapMode_Event",
						"eNavi_Map_M_3D");
				break;
			case WIDGET_ID_HUD:// hud
				// The orientation is read and saved in CldModeBaseA4.enterOritation before
				// createMode runs.
				CldModeBaseA4.enterOritation = HFModesManager.getOrientation();
				HFModesManager.createMode(CldNaviCtx.getClass("A4"));
				CldModeBaseF33.this.onEvent("eNavi_Event",
						"eNavi_FullScreenValue");
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Applies the angle view to both the map and the navigator and reselects the angle buttons. It
	 * then re-enables GL rendering and map updates, syncs whether the current mode contains the
	 * map view and forces a redraw.
	 */
	private void adjustMapAngleView(int mapAngleView) {
		CldMapApi.setMapAngleView(mapAngleView);
		CldNavigatorManager.setNavigatorAngleView(mapAngleView);
		updateView(0);
		HPGLRenderer.setMapGLRenderer(true);
		HPGLRenderer.setMapUpdateEnable(true);
		HPMapAPI.setContainMapView(HFModesManager.getCurrentMode()
				.isModeContainMapView());
		CldMapController.getInstatnce().updateMap(true);
	}

	/**
	 * An empty or null value logs the event under its key alone; otherwise key and value are
	 * logged together.
	 */
	protected void onEvent(String key, String value) {
		if (TextUtils.isEmpty(value)) {
			CldNvStatistics.onEvent(key);
		} else {
			CldNvStatistics.onEvent(key, value);
		}
	}

	/**
	 * The panel is closed first, then previous near-route data is cleared before the search for
	 * type starts.
	 */
	protected void searchNearOverLay(int type) {
		closeMode();
		CldNRPoiSearchUtil.clearNearRouteData();
		CldNRPoiSearchUtil.searchNearRoute(type, true);
	}

	/** 0：地图视角，1：播报模式，2：昼夜模式 */
	protected void updateView(int what) {
		// Values other than 0, 1 and 2 match no case and change nothing.
		switch (what) {
		case 1:
			// When muted, the selectable pair is hidden and the disabled pair is shown, with
			// disabled drawables and text colours chosen by play mode. The button of the active
			// mode (0 concise, 1 detailed) gets #ffffff text and the other gets #CCCCCC.
			if (CldNvSetting.isMute()) {
				isSilence = true;
				btnSilence.setChecked(true);

				CldModeUtils.setWidgetVisible(false, btnSwitch,
						btnProportional);
				CldModeUtils.setWidgetVisible(true, btnSwitch1,
						btnProportional1);

				btnSwitch1.setEnabled(false);
				btnProportional1.setEnabled(false);

				int roadPlay = CldNvSetting.getNaviVoicePlayMod();
				switch (roadPlay) {
				case 0:
					// 简明
					HFDrawableWidget simpleDrable = new HFDrawableWidget();
					simpleDrable.setBitmap(HFModesManager
							.getDrawable(52451));
					simpleDrable.setEffect(HFDrawableWidget.HFDrawableEffect.eDrawableEffect_Bitmap);
					btnSwitch1.setDisableDrawable(simpleDrable);

					// 详细
					HFDrawableWidget intellectDrable = new HFDrawableWidget();
					intellectDrable.setBitmap(HFModesManager
							.getDrawable(52460));
					intellectDrable.setEffect(HFDrawableWidget.HFDrawableEffect.eDrawableEffect_Bitmap);
					btnProportional1.setDisableDrawable(intellectDrable);

					((Button) btnSwitch1.getObject()).setTextColor(Color
							.parseColor("#ffffff"));
					((Button) btnProportional1.getObject()).setTextColor(Color
							.parseColor("#CCCCCC"));

					break;

				case 1:
					// 简明
					HFDrawableWidget intellectDrable1 = new HFDrawableWidget();
					intellectDrable1.setBitmap(HFModesManager
							.getDrawable(52450));
					intellectDrable1.setEffect(HFDrawableWidget.HFDrawableEffect.eDrawableEffect_Bitmap);
					btnSwitch1.setDisableDrawable(intellectDrable1);

					// 详细
					HFDrawableWidget simpleDrable1 = new HFDrawableWidget();
					simpleDrable1
							.setBitmap(HFModesManager
									.getDrawable(52461));
					simpleDrable1.setEffect(HFDrawableWidget.HFDrawableEffect.eDrawableEffect_Bitmap);
					btnProportional1.setDisableDrawable(simpleDrable1);

					((Button) btnSwitch1.getObject()).setTextColor(Color
							.parseColor("#CCCCCC"));
					((Button) btnProportional1.getObject()).setTextColor(Color
							.parseColor("#ffffff"));
					break;
				}
			} else {
				isSilence = false;
				btnSilence.setChecked(false);

				CldModeUtils.setWidgetVisible(true, btnSwitch, btnProportional);
				CldModeUtils.setWidgetVisible(false, btnSwitch1,
						btnProportional1);

				// The selected state of the visible pair reflects play mode 0 or 1; any other
				// value leaves the selection untouched.
				int roadPlay = CldNvSetting.getNaviVoicePlayMod();

				switch (roadPlay) {
				case 0:
					btnSwitch.setSelected(true);
					btnProportional.setSelected(false);
					break;
				case 1:
					btnSwitch.setSelected(false);
					btnProportional.setSelected(true);
					break;
				default:
					break;
				}
			}

			break;
		case 0:
			// Each angle button is null-checked, so one that a subclass never assigns is skipped.
			int mode = CldMapApi.getMapAngleView();
			if (null != btnAvoid) {
				btnAvoid.setSelected(mode == 0);
			}
			if (null != btnPriority) {
				btnPriority.setSelected(mode == 1);
			}
			if (null != btn3d) {
				btn3d.setSelected(mode == 2);
			}
			break;
		case 2:
			// Day/night mode 2 selects day, 1 night and 0 automatic, matching the values written
			// by the click handler; the map is then redrawn.
			int mapRenderMode = CldNvSetting.getNaviDayNightMode();
			btnDay.setSelected(mapRenderMode == 2);
			btnNight.setSelected(mapRenderMode == 1);
			btnAutomatic.setSelected(mapRenderMode == 0);
			CldMapController.getInstatnce().updateMap(true);
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cancels any pending idle close so it does not fire while the fragment is paused.
		mF33Handler.removeMessages(FINISH_MODE);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		return super.onCreateAnimation(transit, enter, nextAnim);
	}

	/** 重置消息发送 */
	protected void resetSendMessage() {
		// Removing first keeps at most one FINISH_MODE pending, so each call pushes the close 4000
		// * 2 = 8000 ms from now.
		mF33Handler.removeMessages(FINISH_MODE);
		mF33Handler.sendEmptyMessageDelayed(FINISH_MODE, 4000 * 2);
	}

	/**
	 * Created with the no-argument constructor, so it uses the Looper of the thread that
	 * constructs the fragment, and closeMode runs there.
	 */
	Handler mF33Handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == FINISH_MODE) {
				closeMode();
			}
			super.handleMessage(msg);
		}
	};

	private void closeMode() {
		CldLog.i(TAG, "closeMode");
		// Cancelling here means a FINISH_MODE still queued cannot run closeMode a second time.
		mF33Handler.removeMessages(FINISH_MODE);
		// returnMode has to run before getCurrentMode below, so that the map-view flag comes from
		// the mode being returned to.
		HFModesManager.returnMode();
		HPGLRenderer.setMapGLRenderer(true);
		HPGLRenderer.setMapUpdateEnable(true);
		HPMapAPI.setContainMapView(HFModesManager.getCurrentMode()
				.isModeContainMapView());
		CldMapController.getInstatnce().updateMap(true);

		// The subclass hook runs last, after the map state has been restored.
		onCloseMode();
	}
	
	/**
	 * Called at the end of every closeMode, whether a button or the timer triggered it.
	 */
	protected abstract void onCloseMode();
}
