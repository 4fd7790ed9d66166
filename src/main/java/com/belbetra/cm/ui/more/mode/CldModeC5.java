/*
 * Screen mode for the wireless hotspot controlled through WifiApOp and CldWifiUtil, shown as a
 * five-group expandable list with no child rows. onInit binds the back button, the list and a
 * message listener, then installs HMIAdapter, whose groups 0, 2 and 4 show connection state, the
 * on/off checkbox and a shop button. Tapping the checkbox runs switchWifiApOp, which toggles the
 * hotspot on a background task and polls until the state changes. It sends numbered messages
 * before and after; HMIOnMessageListener refreshes the list on the numbers it handles. Resume and
 * close also post a refresh through MyHandler.
 */
package com.belbetra.cm.ui.more.mode;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFCheckBoxWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.more.CldMoreUtil;
import com.belbetra.cm.util.share.CldShareUtil;
import com.belbetra.log.CldLog;
import com.belbetra.net.wifi.CldWifiUtil;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.utils.CldTask;
import com.belbetra.wifiap.WifiApOp;

import java.lang.ref.WeakReference;

/**
 * 车联热点
 */

public class CldModeC5 extends BaseHFModeFragment {


    /**
     * Only message code dealMsg acts on; it triggers refreshSwitchStatus.
     */
    private final int           MSG_ID_HANDLER_REFRESH_LISTVIEW = 0xdd;
    
    /**
     * Widget ids switched on in HMIOnCtrlClickListener.onClick; they must stay distinct.
     */
    private final int           WIDGET_ID_BTN_BACK              = 1;
    private final int           WIDGET_ID_BTN_GOBUY             = 2;
    private final int           WIDGET_ID_BTN_CHECK             = 3;
     
    private static final String carelandShopUrl                 = "http://shop.example";
    /**
     * Created in initControls; setOpenLay and setOpenMarketLay attach it to widgets, so the
     * adapter must render after initControls.
     */
    private HMIOnCtrlClickListener mListener;
    private HFExpandableListWidget lstWireless                  = null;
    /**
     * Assigned only when group 2 is rendered, so it is null before the first render.
     */
    private HFCheckBoxWidget    cbWifiApOpSwitch                = null;
    /**
     * Drives both the group mapping size and getGroupCount; getGroupData must have a case for
     * every index below it.
     */
    private int                 COUNT_LIST                      = 5;
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that constructs this
     * fragment.
     */
    private MyHandler           mWifiPopHandler                 = new MyHandler(this);
    
	@Override
    protected boolean onInit() {
        // Order matters: initDatas installs the adapter, which uses mListener set by initControls.
        initParams();
        initControls();
        initDatas();
        return true;
    }

	@Override
    protected String getModeName() {
	    return "C5.lay";
	}
	
	@Override
	protected boolean initLayers() {
		return false;
	}
	
    @Override
    protected boolean initControls() {
        mListener = new HMIOnCtrlClickListener();
        bindControl(WIDGET_ID_BTN_BACK, "btnLeft", mListener);
        lstWireless = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "lstWireless");
        setOnMessageListener(new HMIOnMessageListener());
        return true;
    }
    
    private void initDatas() {
        // If the hotspot is already on but not linked, connect on entry so group 0 can show the
        // connected state.
        if(WifiApOp.isEnable() && !WifiApOp.isConnected()){
            WifiApOp.connect();
            CldLog.p("WifiApOp.connect()---true");
        }
        if (lstWireless != null) {
            // Identity mapping: with COUNT_LIST 5 it is {0,1,2,3,4}, so list group i uses layout
            // group i.
            int[] mapping = new int[COUNT_LIST];
            for (int i = 0; i < COUNT_LIST; i++) {
                mapping[i] = i;
            }
            lstWireless.setGroupIndexsMapping(mapping);
            lstWireless.setAdapter(new HMIAdapter());
            lstWireless.notifyDataChanged();
        }
    }
    
    private void initParams() {
        
    }
    
    /**
     * notifyDataChanged re-runs getGroupData, so setConnectLay and setOpenLay re-read WifiApOp
     * state.
     */
    private void refreshSwitchStatus() {
        if (lstWireless != null) {
            lstWireless.notifyDataChanged();
        }
        CldLog.p("C5refreshSwitchStatus");
        CldLog.p("isWifiApOpLinked---"+WifiApOp.isConnected());
    }
    
    private void dealMsg(Message msg) {
        if(msg.what == MSG_ID_HANDLER_REFRESH_LISTVIEW){
            refreshSwitchStatus();
        }
    }
    
    /** wifi开关 */
    private void switchWifiApOp() {
        // isEnable is the target state, the inverse of the current one. For example, if the
        // hotspot is off, isEnable is true. The checkbox is then set to unchecked, which is the
        // current state, and is left clickable. When turning off, it becomes unclickable until a
        // later render.
        final boolean isEnable = !WifiApOp.isEnable();
        if (cbWifiApOpSwitch != null) {
            cbWifiApOpSwitch.setChecked(!isEnable);
            cbWifiApOpSwitch.setVisible(true);
            ((CheckBox)cbWifiApOpSwitch.getObject()).setClickable(isEnable);
        }
        CldLog.p("switchWifiApOp---isEnable--" + isEnable);
        // Runs off the UI thread because polling can sleep up to 15 times 1000 ms. The closing
        // messages 2180 and 2182 are among those HMIOnMessageListener handles to refresh the list.
        CldTask.execute(new Runnable() {
            @Override
            public void run() {
                if (isEnable) {
                    CldMoreUtil.sendMoreMsg(2179);
                    
                    CldWifiUtil.enableAp(true);
                    // Polls once per second and stops as soon as the hotspot reports enabled.
                    // After 15 tries it gives up and continues.
                    for (int i = 0; i < 15; i++) {
                        if (WifiApOp.isEnable()) {
                            break;
                        }
                        CldTask.sleep(1000);
                    }
                    
                    // Reached whether or not the poll saw the hotspot come up.
                    WifiApOp.connect();
                    
                    CldMoreUtil.sendMoreMsg(2180);
                } else {
                    CldMoreUtil.sendMoreMsg(2181);
                    
                    CldWifiUtil.enableAp(false);
                    // Same polling as above, but waiting for the hotspot to report disabled.
                    for (int i = 0; i < 15; i++) {
                        if (!WifiApOp.isEnable()) {
                            break;
                        }
                        CldTask.sleep(1000);
                    }
                    
                    CldMoreUtil.sendMoreMsg(2182);
                }
            }
        });
    }
    
    
    // 设置 第1组布局
    private void setConnectLay(HFLayerWidget lay) {
        if (null == lay) {
            return;
        }
        // Looked up by name inside this group's layout; either widget may be absent, hence the
        // null checks.
        HFLabelWidget lstValueWifiOn = (HFLabelWidget) CldModeUtils.findWidgetByName(lay, "lblState");
        HFImageWidget imageWifiIcon = (HFImageWidget) CldModeUtils.findWidgetByName(lay, "imgWirelessI");
        
        lay.setBackgroundColor(Color.WHITE);
        
        boolean isConnected = WifiApOp.isConnected();
        if (lstValueWifiOn != null) {
            ((TextView) lstValueWifiOn.getObject()).setBackgroundColor(Color.WHITE);
            ((TextView) lstValueWifiOn.getObject()).setTextColor(Color.WHITE);
            // The drawable id and the label text are both chosen from the same isConnected
            // reading.
            CldModeUtils.setWidgetDrawable(lstValueWifiOn, isConnected ? 52050 : 52060);
            lstValueWifiOn.setText(isConnected ? getString(R.string.more_link_on) : getString(R.string.more_link_off));
        }
        if (imageWifiIcon != null) {
            imageWifiIcon.getObject().setBackgroundColor(Color.WHITE);
            imageWifiIcon.setEnabled(false);
            CldModeUtils.setWidgetDrawable(imageWifiIcon, isConnected ? 51940 : 51950);
        }
    }

    // 设置 第三组布局
    private void setOpenLay(HFLayerWidget lay) {
        if (null == lay) {
            return;
        }
        // Looked up on every render; the id and listener are reassigned so taps route to the
        // WIDGET_ID_BTN_CHECK case.
        cbWifiApOpSwitch = (HFCheckBoxWidget) CldModeUtils.findWidgetByName(lay, "CheckBox1");
        if (cbWifiApOpSwitch != null) {
            cbWifiApOpSwitch.setId(WIDGET_ID_BTN_CHECK);
            cbWifiApOpSwitch.setOnClickListener(mListener);
            // In both branches the checkbox shows checked whenever the hotspot reports enabled,
            // whether connected or not.
            if(WifiApOp.isEnable() && WifiApOp.isConnected()){
                cbWifiApOpSwitch.setChecked(true);
            }else{
                cbWifiApOpSwitch.setChecked(WifiApOp.isEnable());
            }
        }
    }

    // 设置 第五组布局
    private void setOpenMarketLay(HFLayerWidget lay) {
        if (null == lay) {
            return;
        }
        // Binds the layout's btnToast to the WIDGET_ID_BTN_GOBUY case of the click listener.
        CldModeUtils.initLayControl(WIDGET_ID_BTN_GOBUY, lay, "btnToast", mListener);
    }

    
    public class HMIAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
        public int getGroupCount() {
            return COUNT_LIST;
        }
        /**
         * convertView is expected to be an HFLayerWidget; a null view is returned as is. Groups 1
         * and 3 keep their layout unchanged.
         */
        public View getGroupData(int groupIndex, View convertView) {
            HFLayerWidget lay = (HFLayerWidget) convertView;
            if (lay == null) {
                return convertView;
            }
            lay.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            switch (groupIndex) {
                case 0:
                    setConnectLay(lay);
                    break;
                case 1: break;
                case 2:
                    setOpenLay(lay);
                    break;
                case 3: break;
                case 4:
                    setOpenMarketLay(lay);
                    break;

                default:
                    break;
            }
            return convertView;
        }
        
        public int getChildCount(int groupIndex) {
            return 0;
        }
        public View getChildData(int groupIndex, int childIndex, View convertView) {
            return null;
        }
    }
    
    @Override
    public void onResume() {
        CldLog.p("onResume---");
        // Posting the message defers the refresh to the handler's looper instead of running it
        // inline during resume.
        if (mWifiPopHandler != null) {
            mWifiPopHandler.sendEmptyMessage(MSG_ID_HANDLER_REFRESH_LISTVIEW);
        }
        super.onResume();
    }
    
    
    @Override
    protected boolean onClose() {
        // A refresh is posted before the base close runs; this method then returns false
        // regardless of super's result.
        if (mWifiPopHandler != null) {
            mWifiPopHandler.sendEmptyMessage(MSG_ID_HANDLER_REFRESH_LISTVIEW);
        }
        super.onClose();
        return false;
    }
    
    /**
     * Static, holding only a weak reference, so queued messages do not keep the fragment
     * reachable. A message arriving after the fragment is gone is dropped.
     */
    static class MyHandler extends Handler {
        private WeakReference<CldModeC5> mWeakRe;

        public MyHandler(CldModeC5 uiUser) {
            mWeakRe = new WeakReference<CldModeC5>(uiUser);
        }

        @Override
        public void handleMessage(Message msg) {
            CldModeC5 uiObj = mWeakRe.get();
            if (null != uiObj ) {
                uiObj.dealMsg(msg);
            }
        }
    }
    
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        public void OnHandleMessage(Context context, Message msg) {
            switch (msg.what) {
                case 2180:
                    refreshSwitchStatus();
                    break;
                // Also refreshes the list when 2183 arrives, logging it first.
                case 2183:
                    CldLog.p("WIFIAPOP_CONNECT---Open");
                    refreshSwitchStatus();
                    break;
                case 2182:
                    refreshSwitchStatus();
                    break;
                default:
                    break;
            }
        }
    }
    
    class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        public void onClick(HFBaseWidget hfWidget) {
            switch (hfWidget.getId()) {
                case WIDGET_ID_BTN_GOBUY:
                    // Without a network the user gets a toast and the web page is not opened.
                    if (!CldNaviUtil.isNetConnected()) {
                        Toast.makeText(getContext(), R.string.common_network_abnormal, Toast.LENGTH_LONG).show();
                        return;
                    }
                    CldModeUtils.enterCldModeWebBrowse(getContext(), carelandShopUrl, getString(R.string.more_cldmarket));
                    break;
                case WIDGET_ID_BTN_BACK:
                    HFModesManager.returnMode();
                    break;
                case WIDGET_ID_BTN_CHECK:
                    // Drops rapid repeat taps so the background toggle is not started twice in a
                    // row.
                    if (CldShareUtil.isFastDoubleClick()) {
                        return;
                    }
                    switchWifiApOp();
                    break;
                default:
                    break;
            }
        }
    }

}
