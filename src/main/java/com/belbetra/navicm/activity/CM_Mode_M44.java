/*
 * Drives the layout "M44.lay" with three buttons: back, a Bluetooth GPS entry and a Wi-Fi entry.
 * onInit wires the buttons and sets two status images from CldPioneerBlueGPS and WifiApOp, and
 * onResume and message 10112 refresh them. When online, the Bluetooth button runs a background
 * check against the CldUserCenter service switch, stores the outcome in preferences and posts
 * GpsBlueCanUse or GpsBlueCannotUse to handler, which opens CM_Mode_M45 or shows a toast. When
 * offline, the stored outcome decides instead. The back button and onClose drop queued results and
 * set handler to null, which the check thread tests before posting.
 */
package com.belbetra.navicm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.kclan.uc.CldUserCenter;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.appframe.NaviApplication;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.cldbluegps.CldPioneerBlueGPS;
import com.belbetra.navicm.util.PreferencesHelper;
import com.belbetra.wifiap.WifiApOp;

import hmi.packages.HPSysEnv;

import java.util.HashMap;

/**
 * 车机人互动.互动连接.
 */
public class CM_Mode_M44 extends BaseHFModeFragment {
    /** 自身控件：返回 */
    private final static int                WIDGET_ID_BTN_BACK       = 0;
    
    /** 自身控件：蓝牙 */
    private final static int                WIDGET_ID_BTN_EXTEND     = 1;
    
    /** 自身控件：WIFI */
    private final static int                WIDGET_ID_BTN_EXTEND_2   = 2;
    
    /** 开通蓝牙车载GPS服务 */
    private final static int                GpsBlueCanUse            = 3000;
    
    /** 蓝牙车载GPS服务不可用 */
    private final static int                GpsBlueCannotUse         = 3001;
    
    /** 保存蓝牙GPS服务是否可用 */
    public static PreferencesHelper         preferencesHelper        = null;

    private HPSysEnv sysEnv = null;
    private HFImageWidget imgExtend1 = null;
    private HFImageWidget imgExtend2 = null;
    /**
     * Must be assigned before initControls runs, because initControls reads its status to pick the
     * first image.
     */
    private CldPioneerBlueGPS cldBlueGps = null;
    
    /**
     * Null before onInit and after back or onClose; the check thread posts only while it is
     * non-null.
     */
    private Handler                         handler                  = null;
    
    @Override
    protected String getModeName() {
        return "M44.lay";
    }

    @Override
    protected boolean onInit() {
    	// The order matters: cldBlueGps is fetched before initControls, which dereferences it.
    	sysEnv = ((NaviApplication) getApplication()).getSysEnv();{
		cldBlueGps = CldPioneerBlueGPS.getInstance();
    	initControls();
    	} 
        // Created on the thread that runs onInit, so results posted from the check thread are
        // handled there and can create modes.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
            	switch (msg.what) {
                case GpsBlueCanUse:
                    Intent intent = new Intent();
                    intent.setClass(getContext(), CM_Mode_M45.class);
                    HFModesManager.createMode(intent);
                    break;
                case GpsBlueCannotUse:
                    Toast.makeText(getActivity(), "先锋导航基座服务已停用", Toast.LENGTH_SHORT).show();
                    break;
                }
            	super.handleMessage(msg);
            }
        };
        
        return true;
    }
    
    private boolean initControls() {
        HMIOnCtrlClickListener listener = new HMIOnCtrlClickListener();
        HMIModeUtils.initControl(WIDGET_ID_BTN_BACK, this, "btnReturn", listener, true, true);
        HMIModeUtils.initControl(WIDGET_ID_BTN_EXTEND, this, "btnExtend", listener, true, true);
        HMIModeUtils.initControl(WIDGET_ID_BTN_EXTEND_2, this, "btnExtend2", listener, true, true);
        
        imgExtend1 = (HFImageWidget) HMIModeUtils.findWidgetByName(this, "imgExtend1");
        imgExtend2 = (HFImageWidget) HMIModeUtils.findWidgetByName(this, "imgExtend2");
        if (imgExtend1 != null){
        	HMIModeUtils.setWidgetDrawable(imgExtend1, 
        			(cldBlueGps.GetioneerBlueGPSStauts() == 1) ? 41280 : 41290);
        }
        if (imgExtend2 != null) {
        	HMIModeUtils.setWidgetDrawable(imgExtend2, (WifiApOp.isConnected() ? 41330 : 41331));
        }
        
        setOnMessageListener(new HMIOnMessageListener());
        
        return true;
    }
    @Override
    public void onResume() {
        // The Bluetooth and Wi-Fi states can change while the mode is hidden, so both images are
        // recomputed on every resume.
        if (imgExtend1 != null) {
        	HMIModeUtils.setWidgetDrawable(imgExtend1, 
        			(cldBlueGps.GetioneerBlueGPSStauts() == 1) ? 41280 : 41290);
        }
        if (imgExtend2 != null) {
            HMIModeUtils.setWidgetDrawable(imgExtend2, (WifiApOp.isConnected() ? 41330 : 41331));
        }
        super.onResume();
    }
    @Override
    protected boolean onClose() {
        // Removing queued results keeps a check that finishes after closing from opening M45 or
        // showing a toast.
        if (handler != null) {
            handler.removeMessages(GpsBlueCanUse);
            handler.removeMessages(GpsBlueCannotUse);
            handler = null;
        }
        super.onClose();
        return false;
    }
    
    public static boolean CheckBlueGpsIsValid() {
        int Type = 17;// 蓝牙GPS服务开关类型
        int result = CldUserCenter.getInstance().getSvrSwitch(Type);
        // A switch result of 1 or -1 counts as valid; any other value, such as 0, counts as
        // stopped.
        if ((1 == result) || (-1 == result)) {
            return true;
        }
        return false;
    }
    public static void SaveBlueGpsIsValid(boolean valid) {
       
        Context ctx = NaviAppCtx.getAppContext();
        // Created lazily and kept in a static field, so SaveBlueGpsIsValid and GetBlueGpsIsValid
        // share one helper.
        if (preferencesHelper == null) {
            preferencesHelper = new PreferencesHelper(ctx);
        }
        if (valid) {
            preferencesHelper.put("BlueGpsIsValid", 1);
        } else {
            preferencesHelper.put("BlueGpsIsValid", 0);
        }
    }
    public static boolean GetBlueGpsIsValid() {
        Context ctx = NaviAppCtx.getAppContext();
        if (preferencesHelper == null) {
            preferencesHelper = new PreferencesHelper(ctx);
        }
        // The key defaults to 1, so a device that has never completed an online check is treated
        // as valid when offline.
        return (0 == preferencesHelper.getInt("BlueGpsIsValid", 1)) ? false : true;
    }

    class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        /**
         * One Intent is reused across clicks; setClass overwrites its target before each
         * createMode.
         */
        Intent intent = new Intent();
        
        @Override
        public void onClick(HFBaseWidget ctrl) {
	        // Stays null for the back button, so only the two extend buttons report a CMEX_FUN
	        // event.
	        String exType = null;
            switch (ctrl.getId()) {
                case WIDGET_ID_BTN_BACK:
                    if (handler != null) {
                        handler.removeMessages(GpsBlueCanUse);
                        handler.removeMessages(GpsBlueCannotUse);
                        handler = null;
                    }
                    HFModesManager.returnMode();
                    break;
                case WIDGET_ID_BTN_EXTEND: {
                	exType = "PIONEER";
                    // Clears any result still queued from an earlier click, so only the check
                    // started now can open a mode.
                    if (handler != null) {
                        handler.removeMessages(GpsBlueCanUse);
                        handler.removeMessages(GpsBlueCannotUse);
                    }
                    // 未联网的处理方式为：查询本地是否开通过车载GPS服务， 如果开通过，直接跳转；否则，提示用户需要联网进行验证
                    if (!NaviAppUtil.isNetConnected()) {
                        if (GetBlueGpsIsValid()) {
                            intent.setClass(getActivity(), CM_Mode_M45.class);
                            HFModesManager.createMode(intent);
                        } else {
                            Toast.makeText(getActivity(), "先锋导航基座服务为停用状态，请联网重新检查", Toast.LENGTH_SHORT).show();
                        }
                        // Returning here skips the event reporting below, so offline clicks on
                        // this button report no CMEX_FUN event.
                        return;
                    } else {
                        Thread checkThread = new Thread(new Runnable() {
                            @Override
                            public synchronized void run() {
                                // Runs the network query off the UI thread and saves its outcome
                                // before posting, so later offline clicks use the latest answer.
                                boolean blueGpsIsValid = CheckBlueGpsIsValid();
                                SaveBlueGpsIsValid(blueGpsIsValid);
                                // handler may have been cleared by back or onClose while the query
                                // was running, in which case the result is only saved.
                                if (handler != null) {
                                    if (blueGpsIsValid) {
                                        handler.sendEmptyMessage(GpsBlueCanUse);
                                    } else {
                                        handler.sendEmptyMessage(GpsBlueCannotUse);
                                    }
                                }
                            }
                        });
                        checkThread.start();
                    }
                    break;
                }
                    
                case WIDGET_ID_BTN_EXTEND_2:
               	 exType = "WIFIAP";
                    intent.setClass(getActivity(), CM_Mode_M47.class);
                    HFModesManager.createMode(intent);
                    break;
            }
            if(exType!=null){
				HashMap<String, String>	evtParam= new HashMap<String, String>();
	    		evtParam.put("CMEX_TYPE","" +exType); 		
	    		NaviAppUtil.onUmengEvent("CMEX_FUN", evtParam);
            }
        }
    }
    
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context context, Message mMessage) {
            switch (mMessage.what) {
                // Message 10112 redraws only the Wi-Fi image, choosing 41330 when WifiApOp reports
                // a connection and 41331 otherwise.
                case 10112:
                    HMIModeUtils.setWidgetDrawable(imgExtend2, (WifiApOp.isConnected() ? 41330 : 41331));
                    break;
            }
        }
    }
}
