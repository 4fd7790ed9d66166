/*
 * Supplies the data a K-clan library asks for through its callback interface: network state, app
 * paths, device and version details, and SMS sending. The constructor registers two broadcast
 * receivers whose PendingIntents go with every SMS part that sendSMS sends, and unInit unregisters
 * them. The sent receiver shows a toast with the result, and the delivered receiver only logs.
 * Version and project strings come straight from the native util class.
 */
package com.belbetra.cm.online.api;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;
import android.util.Log;
import android.widget.Toast;

import com.belbetra.apputils.jni.CldAppUtilJni;
import com.belbetra.device.CldPhoneManager;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.kclan.env.CldDeviceInfo;
import com.belbetra.kclan.env.CldNetworkInfo;
import com.belbetra.kclan.env.ICldKclanCallBack;
import com.belbetra.log.CldLog;
import com.belbetra.navicm.appframe.NaviAppCtx;

import java.util.List;

public class CldKclanCallBack implements ICldKclanCallBack {
    public static final String SMS_SENT_ACTION = "SMS_SENT_ACTION";
    public static final String SMS_DELIVERED_ACTION = "SMS_DELIVERED_ACTION";
    private Context mContext;
    private PendingIntent sentPI;
    private PendingIntent deliverPI;
    private BroadcastReceiver sendReceiver;
    private BroadcastReceiver deliverReceiver;
    /**
     * The same object is returned on every call to getDeviceInfo, with its fields overwritten each
     * time.
     */
    private CldDeviceInfo deviceInfo;
    
    public CldKclanCallBack(Context context) {
        this.mContext = context;
        deviceInfo = new CldDeviceInfo();
        init();
    }
    
    @Override
    public CldNetworkInfo getNetworkInfo() {
        // Status is 1 when connected and 0 otherwise; the network type and provider are passed on
        // as returned.
        int Status = 0;
        int NetType = CldPhoneNet.getNetworkType();
        int Provider = CldPhoneManager.getServiceProvider();
        if (CldPhoneNet.isNetConnected()) {
            Status = 1;
        }
        CldNetworkInfo networkInfo = new CldNetworkInfo(Status, NetType, Provider);
        networkInfo.setProxy(CldPhoneNet.getProxy());
        return networkInfo;
    }
    
    @Override
    public String getExecutPath() {
        return NaviAppCtx.getAppPath();
    }
    
    @Override
    public String getLog4crcDir() {
        // The log directory is the same app path that getExecutPath returns.
        return NaviAppCtx.getAppPath();
    }
    
    @Override
    public int sendSMS(String PhoneNumber,String SMSText) {
        Log.d("ICldKclanCallBack", "sendSMS, PhoneNumber : " + PhoneNumber + ", SMSText: " + SMSText);
        SmsManager smsManager = SmsManager.getDefault();  
        // Long text is split into several messages, each with the same sent and delivered intents,
        // so the receivers fire once per part. The return is 0 right away, before any send result
        // is known.
        List<String> divideContents = smsManager.divideMessage(SMSText);  
        for (String text : divideContents) {  
             smsManager.sendTextMessage(PhoneNumber, null, text, sentPI, deliverPI);  
        }  
        return 0;
    }
    
    @Override
    public CldDeviceInfo getDeviceInfo() {
        deviceInfo.ScreenWidth = CldPhoneManager.getScreenWidth();
        deviceInfo.ScreenHeight = CldPhoneManager.getScreenHeight();
        deviceInfo.strIMEI = CldPhoneManager.getImei();
        deviceInfo.strWifiMac = CldPhoneNet.getMacAddress();
        deviceInfo.strBlueToothAddr = CldPhoneNet.getBluetoothAddress();
        deviceInfo.strModel = CldPhoneManager.getPhoneModel();
        deviceInfo.strOSVer = CldPhoneManager.getOSVersion();
        // The release field gets the same OS version string as strOSVer.
        deviceInfo.strOSRelease = CldPhoneManager.getOSVersion();
        deviceInfo.strUIMCode = CldPhoneManager.getSimSerialNumber();
        deviceInfo.strPhoneNumber = CldPhoneManager.getPhoneNumber();
        deviceInfo.UIMType = CldPhoneManager.getServiceProvider();
        CldLog.i("ICldKclanCallBack", "getDeviceInfo()" + deviceInfo.toString());
        return deviceInfo;
    }
    
    @Override
    public String getMapVersion() {
        return CldAppUtilJni.getMapVersion();
    }
    
    
    @Override
    public int getChannelNo() {
        return CldAppUtilJni.getChannelNo();
    }
    
    @Override
    public int getIntVersion() {
        return CldAppUtilJni.getIntVersion();
    }
    
    @Override
    public String getExtVersion() {
        return CldAppUtilJni.getVersion();
    }
    
    @Override
    public String getProjectInfo() {
        return CldAppUtilJni.getProjectInfo();
    }
    
    /**
     * Called by the constructor. Both PendingIntents use request code 0 and no flags; their
     * different actions keep them distinct.
     */
    public void init() {
        Intent sent = new Intent(SMS_SENT_ACTION);  
        sentPI = PendingIntent.getBroadcast(mContext, 0, sent,  0);  
        sendReceiver = new BroadcastReceiver() {
           @Override
            public void onReceive(Context _context, Intent _intent) {  
               // A successful send shows a success toast and stops the broadcast from reaching
               // lower-priority receivers; the four listed errors show a failure toast, and any
               // other code is ignored.
               switch (getResultCode()) {  
                   case Activity.RESULT_OK:  
                       Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();   
                       abortBroadcast();  // 中断该intent的广播
                       break;  
                   case SmsManager.RESULT_ERROR_GENERIC_FAILURE:  
                   case SmsManager.RESULT_ERROR_RADIO_OFF:  
                   case SmsManager.RESULT_ERROR_NULL_PDU:  
                   case SmsManager.RESULT_ERROR_NO_SERVICE:  
                       Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();  
                       Log.d("ICldKclanCallBack", "RESULT_ERROR_NO_SERVICE");
                       break;  
                   default:  
                       break;  
               }  
           }
       };
       IntentFilter filter = new IntentFilter(SMS_SENT_ACTION);  
       // The highest priority puts this receiver first for this action when the broadcast is
       // ordered.
       filter.setPriority(Integer.MAX_VALUE);
       mContext.registerReceiver(sendReceiver, filter);
       
       // 注册短信送达回调
       Intent deliver = new Intent(SMS_DELIVERED_ACTION);  
       deliverPI = PendingIntent.getBroadcast(mContext, 0, deliver, 0);  
       deliverReceiver = new BroadcastReceiver() {
           @Override
            public void onReceive(Context context, Intent intent) {  
               switch (getResultCode()) {  
                  case Activity.RESULT_OK:  
                      Log.d("ICldKclanCallBack", "收信人已经成功接收");  
                      break;  
                  case Activity.RESULT_CANCELED:  
                      Log.d("ICldKclanCallBack", "RESULT_CANCELED"); 
                      break;  
                  default:  
                      break;  
               }  
           }
        };
           IntentFilter filter1 = new IntentFilter(SMS_DELIVERED_ACTION);  
           filter1.setPriority(Integer.MAX_VALUE);
           mContext.registerReceiver(deliverReceiver, filter1);
           
    }
    
    /**
     * The null checks cover receivers that were never created, and the fields stay set after
     * unregistering.
     */
    public void unInit() {
        if (sendReceiver != null) {
            mContext.unregisterReceiver(sendReceiver);
        }
        if (deliverReceiver != null){
            mContext.unregisterReceiver(deliverReceiver);
        }
    }
}
