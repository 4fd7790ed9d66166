/*
 * Turns Wi-Fi hotspot callbacks from WifiApOp into Handler messages and sends a destination POI to
 * the connected device. init() registers a listener whose callbacks only post to the static
 * handler. The actual work runs in handleMessage: forwarding the status change to HFModesManager,
 * closing the progress dialog, and optionally showing a toast. sendConnectedMessage stores the
 * toast flag in static state that the later "sent" message reads, so the most recent send decides
 * whether the toast appears. No callbacks reach this class until init() has run.
 */
package com.belbetra.cm.util.more;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.wifiap.ProtocalData;
import com.belbetra.wifiap.WifiApOp;
import com.belbetra.wifiap.WifiApOpListener;

public class CldHotLink {
    private static final int         MSG_WIFIAPOP_CONNSTATUSCHANGE = 2183;
    private static final int         MSG_WIFIAPOP_NAVIDATASENDED = 2193;
    /**
     * Lazily created singleton; getInstance is not synchronized.
     */
    private static CldHotLink        hotlink;
    /**
     * Set by every sendConnectedMessage call and read only when the sent-confirmation message is
     * handled, so a second send before that message overwrites the first one's choice.
     */
    private static boolean           mIsShowToast_CallBack = false;
    
    public static CldHotLink getInstance() {
        if (null == hotlink) {
            hotlink = new CldHotLink();
        }
        return hotlink;
    }
    
    public void init() {
        OnApStatusChangeListener listener = new OnApStatusChangeListener();
        
        WifiApOp.setListener(listener);
    }
    
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            //WifiApOpListener
            case MSG_WIFIAPOP_CONNSTATUSCHANGE:
                HFModesManager.sendMessage(null, MSG_WIFIAPOP_CONNSTATUSCHANGE,0, null);
                break;

            case MSG_WIFIAPOP_NAVIDATASENDED:
                CldProgress.cancelProgress();
                if (mIsShowToast_CallBack) {
                    Toast.makeText(HFModesManager.getCurrentContext(), "发送成功", Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
            }
        }
    };
    
    private static class OnApStatusChangeListener implements
            WifiApOpListener {

        @Override
        public void onConnStatusChange(boolean b) {
            // Posted with a 100 ms delay, and the boolean is not carried in the message; only a
            // connect (true) also logs a statistics event.
            handler.sendEmptyMessageDelayed(MSG_WIFIAPOP_CONNSTATUSCHANGE, 100);
            if(b){
                CldNvStatistics.onEvent("eMore_MULTI_CONECT", "eMore_MULTI_CONECT_HOT_SPOT");
            }
        }

        @Override
        public void onNaviDataSended() {
            handler.sendEmptyMessage(MSG_WIFIAPOP_NAVIDATASENDED);
        }

    }
    
    public void sendConnectedMessage(ProtocalData.ApPoiInfo destPoi, Context context,boolean isShowToast) {
        mIsShowToast_CallBack = isShowToast;
        // The progress dialog opens only when navigate() accepts the POI, and only the
        // sent-confirmation message closes it; its cancel callback does nothing.
        if(WifiApOp.navigate(destPoi)){
            CldProgress.showProgress("正在发送...", new CldProgress.CldProgressListener() {
                
                @Override
                public void onCancel() {
                }
            });
        }else{
            Toast.makeText(context, "发送失败，请稍后再试", Toast.LENGTH_SHORT).show();
        }
    }
    
    public void sendConnectedMessage(ProtocalData.ApPoiInfo destPoi, Context context) {
        // Defaults to showing the success toast.
        sendConnectedMessage(destPoi, context, true);
    }
    
}
