/*
 * Shows a fixed list of point-of-interest categories and, when a row is tapped, opens a result
 * mode with the chosen category and the search origin. onInit reads the caller's intent (mode
 * name, place name and coordinates) into fields. It then calls initControls to wire the return
 * button and bind the list adapter. The adapter pairs categoryNameArrays and categoryIdArrays by
 * index, and its row click picks the next mode from the caller's mode name. The return button and
 * the hardware back key share the same exit logic, which also depends on that mode name.
 */
package com.belbetra.navicm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.base.BaseHFModeFragment;

import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPSysEnv;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.HashMap;

public class CM_Mode_N1_1 extends BaseHFModeFragment {

	/**
	 * Id bound to the "btnReturn" widget in initControls and matched in HMIOnCtrlClickListener's
	 * switch.
	 */
	private static final int WIDGET_ID_BTN_BACK = 1;
	private static final int WIDGET_ID_LBL_SEARCH = 2;

	private HPSysEnv sysEnv = null;
	private HFExpandableListWidget mLstCircum = null;
	
	private HMIModeUtils.HMIGlobalVars hmiGvp = null;
	HPPOISearchAPI pPOISearchApi = null;
	private HPMapView mMapView = null;

	/**
	 * Name of the last tapped category; the row click sets it, sends it as the categorySearch
	 * extra and uses it as the analytics event value.
	 */
	private String keyContent = "";
	/**
	 * Search origin taken from the caller's poiX and poiY extras, which default to 0 when absent;
	 * it is forwarded to the next mode and used for the offline map check.
	 */
	private HPDefine.HPWPoint oldPoint = null;
	private String oldName = "";
	/**
	 * Caller's "Mode" extra; the value "N14" changes both the row target and the back behaviour,
	 * and null or empty takes the other branch.
	 */
	private String modeName = null;

	/**
	 * Row labels; entry i must match categoryIdArrays[i], and this array's length sets the number
	 * of rows.
	 */
	private String[] categoryNameArrays = { "韩式餐馆" 
			,"日式餐馆" 
			,"西餐厅" 
			,"快餐店" 
			,"咖啡屋" 
			,"茶艺馆" 
			,"酒吧" 
			,"蛋糕房、面包屋" 
			,"冰淇淋、冷饮" 
			,"百货商场、大型超市" 
			,"电子、电器店" 
			,"大型家具、家装、建材市场" 
			,"摄影、照相馆" 
			,"影剧院" 
			,"KTV" 
			,"桑拿、洗浴" 
			,"公园" 
			,"观光景点" 
			,"度假村" 
			,"博物馆" 
			,"高尔夫球场" 
			,"体育场馆" 
			,"保龄球馆" 
			,"健身房" 
			,"滑雪场" 
			,"钓鱼场所" 
			,"高尔夫练习场" 
			,"医院" 
			,"诊所" 
			,"公安机关" 
			,"长途客运站" 
			,"地铁站" 
			,"公交站点" 
			,"机场" 
			,"火车站" 
			,"港口、码头" 
			,"高速公路服务区" 
			,"加气站" 
			,"充电站" 
			,"品牌汽车服务店" 
			,"汽车专卖店" 
			,"轮胎维修站" 
			,"违规拖吊保管场" 
			,"车辆管理机构" 
			,"车辆检测场" };

	/**
	 * Category ids sent as the categoryId extra; both arrays hold 45 entries, so every row
	 * position has an id.
	 */
	private long[] categoryIdArrays = { 1102L, 1103L, 1104L, 1105L, 1106L, 1107L,
			1108L, 1109L, 1110L, 1401L, 1404L, 1405L, 2402L, 1504L, 1302L, 1303L,
			1602L, 1601L, 1611L, 1506L, 1301L, 1304L, 1305L, 1306L, 1307L, 1308L,
			1309L, 1701L, 1702L, 1801L, 1903L, 1905L, 1919L, 1901L, 1902L, 1904L,
			1912L, 1931L, 1930L, 1925L, 1922L, 1934L, 1915L, 1916L, 1918L };

	@Override
	protected String getModeName() {
		// Layout resource loaded for this mode.
		return "N1_1.lay";
	}

	@Override
	protected boolean onInit() {
		sysEnv = NaviAppCtx.getHPSysEnv();
		hmiGvp = (HMIModeUtils.HMIGlobalVars) sysEnv.getHmiGvp();
		pPOISearchApi = sysEnv.getPOISearchAPI();
		mMapView = sysEnv.getMapView();

		// Created before the intent is read, so oldPoint is never null even when there is no
		// intent.
		oldPoint = new HPDefine.HPWPoint();	

		Intent intent = getIntent();
		if (intent != null) {
			modeName = intent.getStringExtra("Mode");
			oldName = intent
					.getStringExtra("poiContentSearch");
			oldPoint.setX(intent.getLongExtra("poiX",
					0));
			oldPoint.setY(intent.getLongExtra("poiY",
					0));
		}
		// An empty or missing place name is replaced by whatever NaviAppUtil.getPoiName returns
		// for it.
		if (TextUtils.isEmpty(oldName)) {
			oldName = NaviAppUtil.getPoiName(oldName);
		}

		// Runs after the fields are set, because the adapter's click handler reads modeName,
		// oldName and oldPoint.
		initControls();
		return true;
	}

	private boolean initControls() {
		HMIOnCtrlClickListener listener = new HMIOnCtrlClickListener();
		HMIModeUtils.initControl(WIDGET_ID_BTN_BACK, this, "btnReturn",
				listener, true, true);

		// If the layout has no list with this name, no adapter is set.
		mLstCircum = (HFExpandableListWidget) HMIModeUtils.findWidgetByName(
				this, "lstMoreClassification");
		if (mLstCircum != null) {
			mLstCircum.setAdapter(new HMIMenusAdapter());
		}
		setOnMessageListener(new HMIOnMessageListener());

		return true;
		
	}

	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

		@Override
		public void OnHandleMessage(Context cxt, Message msg) {
			int what = msg.what;
		}
	}

	@Override
	protected boolean onReEnter() {
		// Refreshes the rows each time the mode is shown again.
		mLstCircum.notifyDataChanged();
		return super.onReEnter();
	}

	private class HMIMenusAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

		@Override
		public int getGroupCount() {
			return categoryNameArrays.length;
		}

		@Override
		public int getChildCount(int groupPosition) {
			// No category has children, so every row is a flat group.
			return 0;
		}

		@Override
		public View getGroupData(final int position, View view) {
			HFLayerWidget layer = (HFLayerWidget) view;
			HFImageWidget imgPoiIcon = (HFImageWidget) HMIModeUtils
					.findWidgetByName(layer, "imgMoreClassification");
			HFLabelWidget lblPoiName = (HFLabelWidget) HMIModeUtils
					.findWidgetByName(layer, "lblMoreClassification2");
			if (lblPoiName != null) {
				lblPoiName.setText(categoryNameArrays[position]);
			}
			if (imgPoiIcon != null) {
				// Icon ids are spaced 10 apart from a fixed base, so row 3 uses the base plus 30.
				int imgID = 0xa79e + position * 10;
				HMIModeUtils.setWidgetDrawable(imgPoiIcon, imgID);
			}

			// A new listener is attached each time the row is bound, capturing this row's
			// position.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = null;
					// A caller of "N14" leads to CM_Mode_N141; any other caller leads to
					// CM_Mode_N13, which also gets a modeName extra of "N1_1".
					if (!TextUtils.isEmpty(modeName)
							&& modeName.equals("N14")) {
						intent = new Intent(getActivity(), CM_Mode_N141.class);
						// The position is stored in the shared global vars object as well as being
						// sent as an extra.
						hmiGvp.position = position;
						keyContent = categoryNameArrays[position];
						intent.putExtra(
								"categorySearch",
								keyContent);
						intent.putExtra(
								"poiContentSearch",
								oldName);
						intent.putExtra("poiX",
								oldPoint.getX());
						intent.putExtra("poiY",
								oldPoint.getY());
						intent.putExtra("position",
								hmiGvp.position);
						intent.putExtra("categoryId",
								categoryIdArrays[position]);
						System.out.println("tag----点击后获得类型位置====="+position);


					} else {
						hmiGvp.position = position;
						keyContent = categoryNameArrays[position];
						intent = new Intent(getActivity(), CM_Mode_N13.class);
						intent.putExtra(
								"categorySearch",
								keyContent);
						intent.putExtra(
								"poiContentSearch",
								oldName);
						intent.putExtra("poiX",
								oldPoint.getX());
						intent.putExtra("poiY",
								oldPoint.getY());
						intent.putExtra("position",
								hmiGvp.position);
						intent.putExtra("modeName",
								"N1_1");
						intent.putExtra("categoryId",
								categoryIdArrays[position]);

					}

					// The next mode opens only if the network is connected or offline map data
					// exists at oldPoint; otherwise a no-network prompt is shown. The event below
					// is logged in both cases.
					boolean isNetCollect = HMIModeUtils.isNetworkConnected();
					boolean isExistPoi = NaviAppCtx
							.isOfflineMapExist(oldPoint, null);
					if (!isNetCollect && !isExistPoi) {
						HMIModeUtils.isPromptNoNet();
					} else {
						HFModesManager.createMode(intent);
					}
					// Logs the tapped category name as an analytics event.
					HashMap<String, String> evtParam = new HashMap<String, String>();
					evtParam.put("CMSER_CICRE_TYPE", keyContent);
					NaviAppUtil.onUmengEvent("CMSER_CICRE", evtParam);
				}
			});
			return view;
		}

		@Override
		public View getChildData(int groupPosition, int childPosition,
				View view) {
			// Not used for content, since getChildCount returns 0 for every group.
			return null;
		}

	}

	class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget widget) {
			switch (widget.getId()) {
			case WIDGET_ID_BTN_BACK: {
				// A caller of "N14" finishes this fragment before returning; any other caller only
				// calls returnMode.
				if (!TextUtils.isEmpty(modeName)
						&& modeName.equals("N14")) {
					finish();
					HFModesManager.returnMode();
				} else {
					HFModesManager.returnMode();
				}

			}
				break;

			default:
				break;
			}

		}

	}

	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
		// event type 1: key event; key code 4: return key; subtype 2: key up
		if (event.getEventType() == HPWidgetEventType.eWidgetEventType_Key) {
			HPWidgetEvent.HPWidgetKeyArgument args = event.getKeyEventArgs();
			int keyCode = args.getKeyCode();
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getEventSubtype() == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {

				if (!TextUtils.isEmpty(modeName)
						&& modeName.equals("N14")) {
					finish();
					HFModesManager.returnMode();
				} else {
					HFModesManager.returnMode();
				}
			}
		}
		// Returns true for every event, whether or not it was the back key.
		return true;

	}
}
