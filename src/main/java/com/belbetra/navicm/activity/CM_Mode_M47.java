/*
 * Drives the wireless hotspot screen, showing either the "open" layers or the "unopened" layers
 * depending on whether WifiApOp reports enabled and connected. A tap on a switch calls
 * `openOrCloseWifiApOp`, which shows a progress layer and starts a worker thread. The worker posts
 * a start message, calls `WifiApOp.enable`, polls for up to 15 seconds, then posts an end message.
 * `HMIOnMessageListener` handles those message codes, starting or stopping the animation and
 * redrawing through `enableWifiApOp_update`. All layer and widget fields are filled by
 * `initControls`, so they must be found before any redraw, resume or click handling touches them.
 */
package com.belbetra.navicm.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.widget.TextView;

import cnv.hf.widgets.HFAnimationWidget;
import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFCheckBoxWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.wifiap.WifiApOp;

public class CM_Mode_M47 extends BaseHFModeFragment{
	
	/**
	 * Ids assigned through `initControl` or `setId`; `onClick` dispatches on them, and the three
	 * website labels (5 to 7) share one branch.
	 */
	private final static int WIDGET_ID_BTN_BACK = 1;
	private final static int WIDGET_ID_BTN_WIFIAPOP_SWITCH = 2;
	private final static int WIDGET_ID_BTN_WIFIAPOP_SWITCH_1 = 3;
	private final static int WIDGET_ID_BTN_WIFIAPOP_SWITCH_2 = 4;	
	private final static int WIDGET_ID_LBL_WEB1 = 5;
	private final static int WIDGET_ID_LBL_WEB2 = 6;
	private final static int WIDGET_ID_LBL_WEB3 = 7;
	private final static int WIDGET_ID_LBL_SET = 8;
	private final static String carelandShopUrl = "http://shop.navistore.example";
	/**
	 * Static, so it is shared by every instance of this screen. `updateAnimation` sets it true
	 * while the animation runs and false once it stops, but only when the animation widget exists.
	 */
	private static boolean openWifiApOping = false; //正在开启或关闭

	private HFLayerWidget layWirelessUnopen1 = null;
	private HFLayerWidget layWirelessUnopen2 = null;
	private HFLayerWidget layWirelessUnopen = null;
	private HFLayerWidget layWirelessOpen = null;
	private HFLayerWidget layWirelessOpen1 = null;
	private HFCheckBoxWidget cbWifiApOpSwitch = null;
	private HFCheckBoxWidget cbWifiApOpSwitch1 = null;
	private HFCheckBoxWidget cbWifiApOpSwitch2 = null;

	private HFAnimationWidget open_wifiapop_Animation = null;
	HMIOnCtrlClickListener listener = null;

	HFLabelWidget lblHotfailure = null;
	HFLabelWidget lblOpenHot = null;
	HFLabelWidget lblSetOn = null;// 立即设置
	HFLabelWidget lblWebsite = null;
	HFLabelWidget lblWebsite1 = null;
	HFLabelWidget lblWebsite2 = null;// 底部网址
	
	@Override
	protected String getModeName() {
		return "M47.lay";
	}

	@Override
	protected boolean onInit() {
		initControls();
		// Runs after `initControls` has drawn the screen, so an enabled but unconnected hotspot
		// already shows the waiting text when the connect attempt begins.
		if(WifiApOp.isEnable() && !WifiApOp.isConnected()){
			WifiApOp.connect();
		}
		return true;
		
	}	
	
	private boolean initControls() {
		listener = new HMIOnCtrlClickListener();
		HMIModeUtils.initControl(WIDGET_ID_BTN_BACK, this, "btnReturn", listener, true, true);

		// Layers must be found first, because the labels and check boxes below are looked up
		// inside particular layers rather than across the whole mode.
		layWirelessUnopen1 = findLayerByName("layWirelessUnopen1");
		layWirelessUnopen2 = findLayerByName("layWirelessUnopen2");
		layWirelessUnopen = findLayerByName("layWirelessUnopen");		
		layWirelessOpen = findLayerByName("layWirelessOpen");
		layWirelessOpen1 = findLayerByName("layWirelessOpen1");

		lblHotfailure = (HFLabelWidget) HMIModeUtils.findWidgetByName(layWirelessUnopen2, "lblHotfailure");
		lblOpenHot = (HFLabelWidget) HMIModeUtils.findWidgetByName(layWirelessUnopen2, "lblOpenHot");
		lblSetOn = (HFLabelWidget) HMIModeUtils.findWidgetByName(layWirelessUnopen2, "lblSetOn");	
		lblWebsite = (HFLabelWidget) HMIModeUtils.findWidgetByName(layWirelessUnopen1, "lblWebsite");
		lblWebsite1 = (HFLabelWidget) HMIModeUtils.findWidgetByName(layWirelessUnopen2, "lblWebsite1");	
		lblWebsite2 = (HFLabelWidget) HMIModeUtils.findWidgetByName(layWirelessOpen1, "lblWebsite2");	

		cbWifiApOpSwitch = (HFCheckBoxWidget) HMIModeUtils.findWidgetByName(layWirelessUnopen1, "cbOn_Special_Tips_");
		cbWifiApOpSwitch1 = (HFCheckBoxWidget) HMIModeUtils.findWidgetByName(layWirelessUnopen2, "CheckBox1");	
		cbWifiApOpSwitch2 = (HFCheckBoxWidget) HMIModeUtils.findWidgetByName(layWirelessOpen1, "CheckBox2");	
	
		lblSetOn = (HFLabelWidget) HMIModeUtils.findWidgetByName(layWirelessUnopen2, "lblSetOn");
		open_wifiapop_Animation = (HFAnimationWidget) HMIModeUtils.findWidgetByName(layWirelessUnopen2, "Animation1");
		
		// These calls assume every label and check box was found. Ids can be set after the
		// listener because `onClick` reads the id only when a click arrives.
		lblWebsite.setOnClickListener(listener);
		lblWebsite1.setOnClickListener(listener);
		lblWebsite2.setOnClickListener(listener);
		lblWebsite.setId(WIDGET_ID_LBL_WEB1);
		lblWebsite1.setId(WIDGET_ID_LBL_WEB2);
		lblWebsite2.setId(WIDGET_ID_LBL_WEB3);
	
		cbWifiApOpSwitch.setOnClickListener(listener);
		cbWifiApOpSwitch1.setOnClickListener(listener);
		cbWifiApOpSwitch2.setOnClickListener(listener);
		cbWifiApOpSwitch.setId(WIDGET_ID_BTN_WIFIAPOP_SWITCH);
		cbWifiApOpSwitch1.setId(WIDGET_ID_BTN_WIFIAPOP_SWITCH_1);
		cbWifiApOpSwitch2.setId(WIDGET_ID_BTN_WIFIAPOP_SWITCH_2);
		lblSetOn.setOnClickListener(listener);
		lblSetOn.setId(WIDGET_ID_LBL_SET);

		// Sets the first layer visibility and check states from the current WifiApOp state, before
		// the message listener is registered.
		enableWifiApOp_update(); // 界面更新
		
		setOnMessageListener(new HMIOnMessageListener());

		return true;
	}	
	
	/**
	 * 控制WifiApop开启或关闭时动画的显示
	 * 
	 * @param doing
	 *            true开启 false关闭
	 */
	private void updateAnimation(boolean doing) {
		if (open_wifiapop_Animation != null) {
			if (doing) {
				open_wifiapop_Animation.start();
				open_wifiapop_Animation.setVisible(true);
				openWifiApOping = true;
			} else {
				open_wifiapop_Animation.stop();
				open_wifiapop_Animation.setVisible(false);
				openWifiApOping = false;
			}
		}
	}	
	
	/*
	 * 按WifiApop状态更新界面
	 */
	public void enableWifiApOp_update() {

		// Only "enabled and connected" shows the open layers with switch 2 checked. Any other
		// state shows the unopened layers: for example, enabled but not connected gives the
		// waiting text with the first switch checked, and disabled gives the unavailable text with
		// it unchecked.
		if (WifiApOp.isEnable() && WifiApOp.isConnected()) {
			layWirelessOpen.setVisible(true);
			layWirelessOpen1.setVisible(true);
			layWirelessUnopen1.setVisible(false);
			layWirelessUnopen2.setVisible(false);	
			layWirelessUnopen.setVisible(false);				
			

			HFLabelWidget lblWireless2 = (HFLabelWidget) HMIModeUtils.findWidgetByName(layWirelessOpen, "lblWireless2");
			lblWireless2.setText("无线热联已连接");
			TextView tv = (TextView) lblWireless2.getObject();
			tv.setTextColor(Color.WHITE);

			if (cbWifiApOpSwitch2 != null) {
				cbWifiApOpSwitch2.setChecked(true);

			}
		} else {
			layWirelessOpen.setVisible(false);
			layWirelessOpen1.setVisible(false);
			layWirelessUnopen1.setVisible(true);
			layWirelessUnopen2.setVisible(false);	
			layWirelessUnopen.setVisible(true);
			
			// Looked up across the whole mode, unlike `lblWireless2`, which is searched only
			// inside `layWirelessOpen`.
			HFLabelWidget lblWireless1 = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblWireless1");
			lblWireless1.setText(WifiApOp.isEnable() ? "正在等待连接..." : "无线热联未建立,暂不可用");
			TextView tv = (TextView) lblWireless1.getObject();
			tv.setTextColor(Color.WHITE);
			
			if (cbWifiApOpSwitch != null) {
				cbWifiApOpSwitch.setChecked(WifiApOp.isEnable());
			}
		}
		// Switch 1 is re-enabled on every redraw because `openOrCloseWifiApOp` disables it for the
		// duration of an operation.
		cbWifiApOpSwitch1.setEnabled(true);		
	}
	
	@Override
	protected boolean onUpdate() {
		return super.onUpdate();
	}

	private void openOrCloseWifiApOp(final boolean isEnable) {
		// Progress view: only the unopened layers are shown, with the "in progress" label visible
		// and the failure and set-now labels hidden.
		layWirelessOpen.setVisible(false);
		layWirelessOpen1.setVisible(false);
		layWirelessUnopen1.setVisible(false);
		layWirelessUnopen2.setVisible(true);	
		layWirelessUnopen.setVisible(true);		
		lblHotfailure.setVisible(false);
		lblOpenHot.setVisible(true);
		lblSetOn.setVisible(false);
		lblHotfailure.setVisible(false);
		HFLabelWidget lblOpenHot = (HFLabelWidget) HMIModeUtils.findWidgetByName(layWirelessUnopen2,"lblOpenHot");
		lblOpenHot.setText(isEnable?"正在开启热点...":"正在关闭热点...");		
		// Switch 1 shows the state opposite to the target and stays disabled until the 10125
		// failure branch or a redraw enables it again.
		cbWifiApOpSwitch1.setChecked(!isEnable); 
		cbWifiApOpSwitch1.setEnabled(false);
		
		
		// The worker thread, and with it every progress message, runs only when the animation
		// widget was found.
		if (open_wifiapop_Animation != null) {
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					if (isEnable) { // 开启无线热联
						// 10124 is posted before enabling so the listener starts the animation.
						// Afterwards 10125 makes it stop the animation and check the result.
						HFModesManager.sendMessage(null, 10124, 0, null);
						WifiApOp.enable(true);
						// 最多等待15秒
						int i = 0;
						while (i < 15) {
							if (WifiApOp.isEnable()) {
								break;
							}
							try {
								Thread.sleep(1000);
								i++;
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}

						NaviAppUtil.onUmengEvent("CMAP_OPEN"); // 开启热点
						// 开启Hotspot之连接到wifiAPOP
						WifiApOp.connect(); 
						HFModesManager.sendMessage(null, 10125, 0, null);
					} else { // 关闭无线热联
						// The close path mirrors the open path: 10149 starts the animation, the
						// loop waits up to 15 seconds for `isEnable` to turn false, and 10150
						// stops the animation and redraws.
						HFModesManager.sendMessage(null, 10149, 0, null);
						WifiApOp.enable(false);
						int i = 0;
						while (i < 15) {
							if (!WifiApOp.isEnable()) {
								break;
							}
							try {
								Thread.sleep(1000);
								i++;
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						HFModesManager.sendMessage(null, 10150, 0, null);
						NaviAppUtil.onUmengEvent("CMAP_CLOSE"); // 关闭热点
					}
				}
			});
			thread.start();
		}
	}

	@Override
	public void onResume() {
		// Redraws on resume unless the failure or set-now label is showing. In that failure view
		// it redraws only if the hotspot has since become enabled, so otherwise the failure view
		// stays in place.
		if (!lblHotfailure.getVisible() && !lblSetOn.getVisible()) {
			enableWifiApOp_update();

		} else if (WifiApOp.isEnable()) {
			enableWifiApOp_update();
		}
		super.onResume();
	}
	
	private void openUrl(String url){
		HMIModeUtils.enterWebBrowse(getContext(),url,
				"示例商城");
	}	
	
	@Override
	protected boolean onClose() {
		super.onClose();
		return false;
	}

	class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget sender) {
			switch (sender.getId()) {
			case WIDGET_ID_BTN_BACK:
				HFModesManager.returnMode();
				break;
			case WIDGET_ID_BTN_WIFIAPOP_SWITCH:
				// The switch in the unopened layer asks for the opposite of the current enable
				// state.
				openOrCloseWifiApOp(!WifiApOp.isEnable());
				break;	
			case WIDGET_ID_BTN_WIFIAPOP_SWITCH_1:
				// Switch 1 is unchecked at once, and it triggers a new attempt only while the
				// set-now label is visible, which happens after a failed open.
				cbWifiApOpSwitch1.setChecked(false);
				if (lblSetOn.getVisible()) {
					openOrCloseWifiApOp(!WifiApOp.isEnable());
				}
				break;				
			case WIDGET_ID_BTN_WIFIAPOP_SWITCH_2: 
				// Switch 2 sits in the open layer and always requests a close.
				openOrCloseWifiApOp(false);
				break;
			case WIDGET_ID_LBL_WEB1:
			case WIDGET_ID_LBL_WEB2:
			case WIDGET_ID_LBL_WEB3:
				// The store page opens only when `HMIModeUtils.isPromptNoNet()` returns false.
				if (!HMIModeUtils.isPromptNoNet()) {
					openUrl(carelandShopUrl);
				}
				break;
			case WIDGET_ID_LBL_SET:
				
				// The set-now label opens the tutorial mode `CM_Mode_M47_1` as a new mode.
				Intent intent=new Intent();
				intent.setClass(getContext(), CM_Mode_M47_1.class);
				HFModesManager.createMode(intent);
				break;

			default:
				break;
			}
		}

	}	
	
	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
		@Override
		public void OnHandleMessage(Context context, Message msg) {
			switch (msg.what) {
			// Arrives after an open attempt. On success the screen redraws to the open layers and
			// hides the progress labels. On failure it shows the failure and set-now labels and
			// re-enables switch 1 so the user can try again.
			case 10125:
				updateAnimation(false);
				boolean openWifiApResule = WifiApOp.isEnable();
				if (openWifiApResule) {
					enableWifiApOp_update();
					lblHotfailure.setVisible(false);
					lblOpenHot.setVisible(false);
					lblSetOn.setVisible(false);
					cbWifiApOpSwitch2.setChecked(true);
				} else {
					lblHotfailure.setVisible(true);
					lblOpenHot.setVisible(false);
					lblSetOn.setVisible(true);
					cbWifiApOpSwitch1.setChecked(false);
					cbWifiApOpSwitch1.setEnabled(true);
				}
				break;
			case 10126:
				// Only redraws from the current WifiApOp state, without touching the animation.
				enableWifiApOp_update();
				break ;	
			case 10124:
				updateAnimation(true);
				break;
			case 10149:
				updateAnimation(true);
				break;				
			case 10150:
				updateAnimation(false);
				enableWifiApOp_update();
				break;
			default:
				break;
			}
		}
	}	
}
