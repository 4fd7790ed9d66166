/*
 * Shows a list of nearby-search categories around a point handed over by the previous screen. Two
 * tabs decide which rows the list holds. onInit reads the point and name from the intent, then
 * initControls wires the buttons, attaches the adapter and asks the POI search API for the
 * category count. The isCheck field is shared by the click listener, the tab styling and the
 * adapter. Tapping a row opens another mode with the point and name as extras. A background search
 * can post message 10006, which opens the results mode.
 */
package com.belbetra.navicm.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFDynamicDrawable;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.HMISearchUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.entity.InitializationBeansKey;
import com.belbetra.ols.api.CldKConfigAPI;

import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPSysEnv;

import java.util.HashMap;

/**
 * POI 附近
 */

@SuppressLint("ResourceAsColor")
public class CM_Mode_N14 extends BaseHFModeFragment {
	// 关闭按钮
	private static final int WIDGET_ID_BTN_BACK = 1;
	// 加载附近POI
	private static final int WIDGET_ID_LBL_SEARCH = 2;
	// logo周边
	private static final int WIDGET_ID_BTN_NAVIGATION_NEAR = 3;
	// 主题周边
	private static final int WIDGET_ID_BTN_BROWSER_NEAR = 4;

	/**
	 * Shared environment that supplies hmiGvp and the POI search API; HMISearchRunnable also reads
	 * it from its worker thread.
	 */
	private HPSysEnv sysEnv = null;

	private HFExpandableListWidget mLstCircum = null;
	private HMIModeUtils.HMIGlobalVars hmiGvp = null;

	private Button btnLogoAround;

	private Button btnNavigation;

	/**
	 * Category count from searchTypeCodeByLevel(0, "", 0); getGroupCount adds the fixed rows of
	 * the current tab to it.
	 */
	private int TypeCodeNum = 0;

	/**
	 * One highlight drawable shared by both tab buttons; clickButtons sets it on one button and
	 * clears it from the other.
	 */
	Drawable bitmap;
	HPPOISearchAPI pPOISearchApi = null;

	private HPMapView mMapView = null;

	/**
	 * Label of the last tapped row; read by the 10006 message handler and sent as the analytics
	 * event parameter.
	 */
	private String keyContent = "";

	private HFMapWidget mMapWidget = null;

	private String oldName = "";

	private String lastAction = "";

	/**
	 * Point from the previous screen, forwarded as pointX/pointY or poiX/poiY depending on the
	 * target mode.
	 */
	private HPDefine.HPWPoint oldPoint = null;

	/**
	 * Tab state: 0 shows the logo tab rows, any other value the theme tab rows.
	 */
	private int isCheck = 0; // 默认显示为Logo周边状态

	private InitializationBeansKey initializationBeansKey = null;

	private HMIMenusAdapter adapter = null;

	private ListView listView = null;

	HFButtonWidget btn_long;
	HFButtonWidget btn_navigation;
	
	@Override
	protected String getModeName() {
		return "N14.lay";
	}

	@Override
	protected boolean onInit() {
		// initControls runs last because the adapter and listeners it creates read the fields
		// filled here.
		initializationBeansKey = HMIModeUtils.initializationBeansKey;
		sysEnv = NaviAppCtx.getHPSysEnv();
		hmiGvp = (HMIModeUtils.HMIGlobalVars) sysEnv.getHmiGvp();
		pPOISearchApi = sysEnv.getPOISearchAPI();
		mMapWidget = getMapWidget();
		// Allocated before the intent is read, so it stays at (0, 0) when there is no intent and
		// missing extras also fall back to 0.
		oldPoint = new HPDefine.HPWPoint();// 上个界面点击打点接收点击屏幕point

		if (mMapWidget != null) {
			mMapView = mMapWidget.getMapView();
			mMapView.setCursorMode(1);// 设置浏览地图图标
		}

		// 获取从上个界面传递过来的点击的点
		Intent intent = getIntent();
		if (intent != null) {
			lastAction = intent.getStringExtra("lastAction");
			// getStringExtra yields null when the extra is absent, and that null is forwarded to
			// later modes as is.
			oldName = intent.getStringExtra("poiName");
			oldPoint.setX(intent.getLongExtra("pointX", 0));
			oldPoint.setY(intent.getLongExtra("pointY", 0));
		}
		initControls();
		return true;
	}

	/**
	 * 控件初始化
	 */
	private boolean initControls() {
		// One listener serves all three buttons and dispatches on the widget id; the search label
		// gets no listener.
		HMIOnCtrlClickListener listener = new HMIOnCtrlClickListener();
		// 左上角关闭按钮
		HMIModeUtils.initControl(WIDGET_ID_BTN_BACK, this, "btnReturn",
				listener, true, true);
		// 加载附近POI
		HMIModeUtils.initControl(WIDGET_ID_LBL_SEARCH, this, "lblCircumSearch",
				null, true, true);
		// logo周边
		HMIModeUtils.initControl(WIDGET_ID_BTN_NAVIGATION_NEAR, this,
				"btnLogoAround", listener, true, true);
		// 主题周边
		HMIModeUtils.initControl(WIDGET_ID_BTN_BROWSER_NEAR, this,
				"btnNavigation", listener, true, true);
		btn_long = getButton("btnLogoAround");
		btnLogoAround = (Button) btn_long.getObject();
		btn_navigation = getButton("btnNavigation");
		btnNavigation = (Button) btn_navigation.getObject();

		if (btnLogoAround != null && btnNavigation != null) {
			// The drawable and the first tab styling are only applied when both button views
			// resolved, so clickButtons never runs on a null button.
			bitmap = new HFDynamicDrawable(btn_long, 42900, false, null);
			clickButtons(isCheck);
		}

		mLstCircum = (HFExpandableListWidget) HMIModeUtils.findWidgetByName(
				this, "lstCircum");
		listView = (ExpandableListView) mLstCircum.getObject();
		if (mLstCircum != null) {
			adapter = new HMIMenusAdapter();
			mLstCircum.setAdapter(adapter);
		}

		HPPOISearchAPI pPOISearchApi = sysEnv.getPOISearchAPI();
		setOnMessageListener(new HMIOnMessageListener());
		// The count is read after the adapter is attached, so later calls to getGroupCount use
		// this value.
		TypeCodeNum = pPOISearchApi.searchTypeCodeByLevel(0, "", 0);
		return true;
	}

	/**
	 * 附近发送搜索
	 */
	protected void searchNearByPoi(String keyWords) {
		// 开启线程搜索
		Thread thread = new Thread(new HMISearchRunnable(keyWords));
		// Runs the search off the UI thread; the result returns through message 10006, which
		// HMIOnMessageListener handles.
		thread.start();
	}

	@Override
	protected boolean onReEnter() {
		// Reapplies the tab style and refreshes the list so the rows match isCheck when this mode
		// is shown again.
		if (btnLogoAround != null && btnNavigation != null) {
			clickButtons(isCheck);
		}
		mLstCircum.notifyDataChanged();
		return super.onReEnter();
	}

	/**
	 * logo周边 和 主题周边切换
	 * 
	 * @param whichButton
	 *            (0:设置logo周边背景；1:设置主题周边背景)
	 */
	private void clickButtons(int whichButton) {
		// Only 0 highlights the logo tab; every other value highlights the theme tab.
		if (whichButton == 0) {
			btnLogoAround.setBackgroundDrawable(bitmap);
			btnLogoAround.setTextColor(getResources().getColor(R.color.white));
			btnNavigation.setBackgroundDrawable(null);
			btnNavigation.setFocusable(false);
			btnNavigation.setTextColor(getResources().getColor(R.color.hotel_text_normal));
			
		} else {
			btnLogoAround.setFocusable(false);
			btnLogoAround.setBackgroundDrawable(null);
			btnLogoAround.setTextColor(getResources().getColor(R.color.hotel_text_normal));
			btnNavigation.setBackgroundDrawable(bitmap);
			btnNavigation.setFocusable(true);
			btnNavigation.setTextColor(getResources().getColor(R.color.white));
		}
	}

	/**
	 * 点击按钮监听观察者类
	 */
	class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget v) {

			// Ids are the ones given to HMIModeUtils.initControl in initControls.
			switch (v.getId()) {
			case WIDGET_ID_BTN_BACK:
				HFModesManager.returnMode();
				break;// 返回上一界面
			case WIDGET_ID_BTN_NAVIGATION_NEAR:// logo周边
				// isCheck must change before notifyDataChanged so the adapter recounts and rebinds
				// the rows for the new tab.
				isCheck = 0;
				mLstCircum.notifyDataChanged();
				if (btnLogoAround != null && btnNavigation != null) {
					clickButtons(isCheck);
				}
				break;

			case WIDGET_ID_BTN_BROWSER_NEAR: // 主题周边背景
				isCheck = 1;
				mLstCircum.notifyDataChanged();
				listView.invalidateViews();// 告知listivew做刷新操作
				if (btnLogoAround != null && btnNavigation != null) {
					clickButtons(isCheck);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * List显示适配器
	 */
	private class HMIMenusAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
		// group 实例化
		@Override
		public int getGroupCount() {
			// With TypeCodeNum 10, tab 0 has 14 rows (0–2 fixed, 3–12 categories, 13 "more"), and
			// tab 1 has 11 rows (0–9 categories, 10 "more").
			if (isCheck == 0) {
				return TypeCodeNum + 4;
			} else {
				return TypeCodeNum + 1;
			}
		}

		// group数据填充
		@Override
		public View getGroupData(int groupPosition, View viewItem) {
			HFLayerWidget layWidget = (HFLayerWidget) viewItem;
			HFImageWidget imgPoiIcon = (HFImageWidget) HMIModeUtils
					.findWidgetByName(layWidget, "imgPoiIcon");
			HFLabelWidget lblPoiName = (HFLabelWidget) HMIModeUtils
					.findWidgetByName(layWidget, "lblPoiName");
			final HFImageWidget imgUpdate = (HFImageWidget) HMIModeUtils
					.findWidgetByName(layWidget, "imgUpdate");
			imgUpdate.setVisible(false);

			// A fresh object per bind, filled by getTypeInfoItem and captured by this row's click
			// listener, so a tap uses the name the row was drawn with.
			HPPOISearchAPI.HPPSTypeInfo typeInfo = new HPPOISearchAPI.HPPSTypeInfo();

			if (isCheck == 0) {
				if (groupPosition == 0) {// 团购
					lblPoiName.setText("团购");
					// Group 0 gives 47260 and group 1 gives 47270.
					int imgID = (groupPosition + 4726) * 10;
					HMIModeUtils.setWidgetDrawable(imgPoiIcon, imgID);
				} else if (groupPosition == 1) {// 优惠信息
					lblPoiName.setText("优惠");
					int imgID = (groupPosition + 4726) * 10;
					HMIModeUtils.setWidgetDrawable(imgPoiIcon, imgID);

				} else if (groupPosition == 2) {// 酒店预订
					lblPoiName.setText("酒店预订");
					int imgID = 47410;
					HMIModeUtils.setWidgetDrawable(imgPoiIcon, imgID);
					if (initializationBeansKey.isNotDisplayNearNewPic()) {
						imgUpdate.setVisible(false);
					}
					// Drawing the hotel row clears the new-point flag.
					if (initializationBeansKey.isDisplayNearNewPoint()) {
						initializationBeansKey.setDisplayNearNewPoint(false);
					}

				} else if (groupPosition > 2) {
					if (groupPosition == TypeCodeNum + 3) {// 更多分类
						lblPoiName.setText("更多分类");
						int imgID = 47400;
						HMIModeUtils.setWidgetDrawable(imgPoiIcon, imgID);
					} else {
						// Three fixed rows come first, so the category index is groupPosition − 3;
						// group 5 reads item 2.
						pPOISearchApi.getTypeInfoItem(1, 1, groupPosition - 3,
								typeInfo);
						lblPoiName.setText(typeInfo.getName());
						int imgID = 0;
						if (imgPoiIcon != null) {
							// An empty name leaves imgID at 0. Otherwise a category row gets
							// (groupPosition + 4725) × 10, so group 5 gives 47300.
							if (!TextUtils.isEmpty(typeInfo.getName())) {
								if (typeInfo.getName().equals("酒店、宾馆")) {
									imgID = 47370;
								} else {
									imgID = (groupPosition + 4726 - 1) * 10;
								}
							}
							HMIModeUtils.setWidgetDrawable(imgPoiIcon, imgID);
						}
					}
				}

				// Copied into a final local so the listener keeps this row's index.
				final int position = groupPosition;
				viewItem.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Each fixed row first prompts and stops when there is no network, then
						// stops with a coming-soon prompt when its server switch (15, 16 or 17) is
						// 0. Otherwise it sets the new-picture flag, hides the badge and opens its
						// mode with pointX, pointY and oldname.
						if (position == 0) {// 团购

							keyContent = "团购";
							if (HMIModeUtils.isPromptNoNet()) {
								return;
							}
							if (CldKConfigAPI.getInstance().getSvrSwitch(15) == 0) {
								HMIModeUtils.promptComingSoon();
								return;
							}
							initializationBeansKey.setNotDisplayNearNewPic(true);
							imgUpdate.setVisible(false);
							Intent intent = new Intent(getContext(),
									CM_Mode_N11.class);
							intent.putExtra("pointX", oldPoint.getX());
							intent.putExtra("pointY", oldPoint.getY());
							intent.putExtra("oldname", oldName);
							HFModesManager.createMode(intent);
						} else if (position == 1) {// 优惠信息

							keyContent = "优惠";
							 
							if (HMIModeUtils.isPromptNoNet()) {
								return;
							}
							if (CldKConfigAPI.getInstance().getSvrSwitch(16) == 0) {
								HMIModeUtils.promptComingSoon();
								return;
							}
							initializationBeansKey.setNotDisplayNearNewPic(true);
							imgUpdate.setVisible(false);
							Intent intent = new Intent(getContext(),
									CM_Mode_N12.class);
							intent.putExtra("pointX", oldPoint.getX());
							intent.putExtra("pointY", oldPoint.getY());
							intent.putExtra("oldname", oldName);
							HFModesManager.createMode(intent);

						} else if (position == 2) {// 酒店预订
 
							if (HMIModeUtils.isPromptNoNet()) {
								return;
							}
							if (CldKConfigAPI.getInstance().getSvrSwitch(17) == 0) {
								HMIModeUtils.promptComingSoon();
								return;
							}
							keyContent = "酒店预订";

							initializationBeansKey.setNotDisplayNearNewPic(true);
							imgUpdate.setVisible(false);
							Intent intent = new Intent(getContext(),
									CM_Mode_H1.class);
							intent.putExtra("pointX", oldPoint.getX());
							intent.putExtra("pointY", oldPoint.getY());
							intent.putExtra("oldname", oldName);
							HFModesManager.createMode(intent);

						} else {
							// The shared global gets the category index, not the row; row 5 stores
							// 2, and the "more" row stores TypeCodeNum.
							hmiGvp.position = position - 3;
							Intent intent = null;
							if (TypeCodeNum + 3 == position) {// 更多分类
								keyContent = "更多分类";
								intent = new Intent(getActivity(),
										CM_Mode_N1_1.class);
							} else {
								keyContent = typeInfo.getName();
								intent = new Intent(getActivity(),
										CM_Mode_N13.class);
							}

							intent.putExtra("categorySearch", keyContent);

							intent.putExtra("poiContentSearch", oldName);
							intent.putExtra("poiX", oldPoint.getX());
							intent.putExtra("poiY", oldPoint.getY());
							intent.putExtra("position", hmiGvp.position);// 当前位置
							boolean isNetCollect = HMIModeUtils
									.isNetworkConnected();
							boolean isExistPoi = NaviAppCtx.isOfflineMapExist(
									oldPoint, null);
							// The target opens only when the network is up or an offline map
							// covers oldPoint; otherwise isPromptNoNet is called for its prompt.
							if (!isNetCollect && !isExistPoi) {
								HMIModeUtils.isPromptNoNet();
							} else {
								HFModesManager.createMode(intent);
							}
						}
						// Reached only when no early return fired, so the event carries the tapped
						// row's label.
						HashMap<String, String> evtParam = new HashMap<String, String>();
						evtParam.put("CMSER_CICRE_TYPE", keyContent);
						NaviAppUtil.onUmengEvent("CMSER_CICRE",
								evtParam);
					}

				});
			} else {
				// This tab has no fixed rows, so groupPosition is the category index itself and
				// the row at TypeCodeNum is "more".
				if (groupPosition == TypeCodeNum) {// 更多分类
					pPOISearchApi.getTypeInfoItem(1, 1, groupPosition, typeInfo);
					lblPoiName.setText("更多分类");
					int imgID = 47400;
					HMIModeUtils.setWidgetDrawable(imgPoiIcon, imgID);
				} else {
					pPOISearchApi.getTypeInfoItem(1, 1, groupPosition, typeInfo);
					lblPoiName.setText(typeInfo.getName());
					if (imgPoiIcon != null) {
						int imgID;
						// Group 4 uses the count instead: with TypeCodeNum 10 it gets 47380, while
						// group 2 gets (2 + 4728) × 10 = 47300.
						if (4 == groupPosition) {
							imgID = (TypeCodeNum + 4728) * 10;
						} else {
							imgID = (groupPosition + 4728) * 10;
						}
						HMIModeUtils.setWidgetDrawable(imgPoiIcon, imgID);
					}
				}
 
				final int position = groupPosition;

				viewItem.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 判断网络是否连通
						Intent intent = new Intent();
						// The network and offline-map checks run before the target is chosen. Only
						// the "more" target also gets Mode=N14.
						boolean isNetCollect = HMIModeUtils
								.isNetworkConnected();
						boolean isExistPoi = NaviAppCtx.isOfflineMapExist(
								oldPoint, null);
						// Unlike the logo tab, the row index is stored without an offset.
						hmiGvp.position = position;
						if (TypeCodeNum == position) {// 如果是更多分类,跳界面
							intent = new Intent(getActivity(), CM_Mode_N1_1.class);
							keyContent = "更多分类";
							intent.putExtra("Mode", "N14");
							intent.putExtra("categorySearch", keyContent);
							intent.putExtra("poiContentSearch", oldName);
							intent.putExtra("poiX", oldPoint.getX());
							intent.putExtra("poiY", oldPoint.getY());
							intent.putExtra("position", hmiGvp.position);
						} else {
							keyContent = typeInfo.getName();
							intent = new Intent(getActivity(), CM_Mode_N141.class);
							intent.putExtra("categorySearch", keyContent);
							intent.putExtra("poiContentSearch", oldName);
							intent.putExtra("poiX", oldPoint.getX());
							intent.putExtra("poiY", oldPoint.getY());
							intent.putExtra("position", hmiGvp.position);
						}

						if (!isNetCollect && !isExistPoi) {
							HMIModeUtils.isPromptNoNet();
						} else {
							HFModesManager.createMode(intent);
						}
					}
				});
			}
			return viewItem;
		}

		@Override
		public int getChildCount(int groupPosition) {
			// Groups have no children, so rows never expand and getChildData is never asked for a
			// real view.
			return 0;
		}

		@Override
		public View getChildData(int groupPosition, int childPosition,
				View viewItem) {
			return null;
		}
	}

	/**
	 * 搜索主题和logo分类线程
	 */
	protected class HMISearchRunnable implements Runnable {
		/**
		 * The keyword is fixed when the runnable is built, so later changes to the fragment do not
		 * affect a running search.
		 */
		private String keyWords = "";

		public HMISearchRunnable(String keyWords) {
			this.keyWords = keyWords;
		}

		@Override
		public void run() {
			// Runs on the worker thread; the count is passed with code 10006 to sendMessage, which
			// hands it to the message listener.
			Integer numPOI = HMISearchUtils.searchAlongByPoi(sysEnv, this.keyWords);
			// 搜索完成，通知跳转到周边结果界面
			sendMessage(10006, numPOI);
		}
	}

	/**
	 *实现OnMessage接口的观察者基类
	 */
	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
		@Override
		public void OnHandleMessage(Context context, Message msg) {
			// 10006 opens the nearby results mode. categorySearch is only added when keyContent is
			// non-empty, and the count in the message is not read here.
			switch (msg.what) {
			case 10006: {
				Intent intent = new Intent(getActivity(), CM_Mode_N141.class);
				if (keyContent != null && keyContent.length() > 0) {
					intent.putExtra("categorySearch", keyContent);
				}
				HFModesManager.createMode(intent);
			}
				break;
			default:
				break;
			}
		}
	}

}
