/*
 * Asks the POI search API for the nearest place name at a map point and reports the outcome to a
 * caller-supplied Handler as a Message. showAsyn schedules a fail message ten seconds ahead and
 * starts the lookup tagged with a request counter. On a matching callback it cancels the pending
 * fail message and posts a success message carrying the name. The counter is static, so a newer
 * request from any instance causes older callbacks to be dropped. setHandler must be called before
 * showAsyn, and both message codes default to -1.
 */
package com.belbetra.navicm.entity;

import android.os.Handler;
import android.os.Message;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.navicm.appframe.NaviAppCtx;

import hmi.packages.HPDefine;
import hmi.packages.HPPOISearchAPI;

public class ViewLoad {

    /**
     * Shared by all instances. In asynchronous mode it runs from 1 to 100: at 100, showAsyn resets
     * it to 0 and then increments it to 1.
     */
    public static int curAsynTag = 0;
    /**
     * When true, showAsyn uses tag 0 and the callback accepts any tag.
     */
    public boolean isSynch = false;

    private HPDefine.HPWPoint wPoint = null;
    private String poiName = "";
    private boolean isShowProgress = false;

    private Handler handler = null;
    private String prompt = "";

    private int getType = 0;

    //收到丢弃异步数据可通过isDelay进行调试
    private boolean isDelay = false;

    /**
     * These become Message.what. removeMessages(msgWhatFail) clears every pending message with
     * that code on the handler, including messages posted by other instances that share it.
     */
    private int msgWhatSucced = -1;
    private int msgWhatFail = -1;
    
	private int mConditon;

    public ViewLoad() {
    };

    public ViewLoad(HPDefine.HPWPoint wPoint, boolean isShowProgress, String prompt, int getType, int condition) {
        this.wPoint = wPoint;
        this.isShowProgress = isShowProgress;
        this.prompt = prompt;
        this.getType = getType;
        this.mConditon = condition;
    }

    
    public void showAsyn() {

        if (curAsynTag == 100) {
            curAsynTag = 0;
        }
        
    	if(isSynch)
    	{
    		curAsynTag = 0;
    	}else   	
    	{
	        //自增标记，回调时只处理与当前标记相同的请求
	        curAsynTag++;
    	} 

        HPPOISearchAPI pPOISearchApi = NaviAppCtx.getHPSysEnv()
                .getPOISearchAPI();

        // The progress indicator is shown only if none is already visible; nothing in this class
        // hides it.
        if (isShowProgress) {
        	if(!HFModesManager.isShowingProgress()){
        		HFModesManager.showProgress(prompt);
        	}
        }
System.out.println("showAsynshowAsynshowAsyn showAsyn--");
        // 10秒后检查数据
        Message msg00 = setMessage("", msgWhatFail, getType, mConditon);
        // Posted before the request, so a lookup that never answers still yields a fail message
        // after 10000 ms; a handler that was never set makes this throw NullPointerException.
        handler.sendMessageDelayed(msg00, 10000);
        
        // curAsynTag is passed as the last argument, and the callback compares its ulParam with
        // the counter's value at the moment it runs.
        int result = pPOISearchApi.asyncGetNearestName(wPoint, 200,
                new HPPOISearchAPI.HPPSGetNearestInfoInterface() {
                    @Override
                    public void OnGetNearestInfo(int lRet, int ulParam,
                            String out_puiName, int lDistrictID) {
                        System.out.println("poi获取到回调");
                        
                        try {
                            // Waits 200 ms before checking the tag, and 1000 ms more when isDelay
                            // is set, blocking whichever thread delivers the callback.
                            Thread.sleep(200);
                            
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        
                        // Example: requests tagged 4 and then 5 are in flight. When the callback
                        // for 4 arrives the counter is 5, so that callback is dropped unless
                        // isSynch is true.
                        if (curAsynTag == ulParam || isSynch) {

                            if (ViewLoad.this.isDelay) {
                                try {
                                    Thread.sleep(1000);
                                    
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                            }
                            Message msg = setMessage(out_puiName,
                                    ViewLoad.this.msgWhatSucced,
                                    ViewLoad.this.getType,mConditon);
                            // Removing the pending fail message first keeps the ten-second timeout
                            // from following a success; if that message was already delivered, the
                            // success message is still sent afterward.
                            ViewLoad.this.handler.removeMessages(ViewLoad.this.msgWhatFail);
                            ViewLoad.this.handler.sendMessage(msg);
                        }
                    }
                }, curAsynTag);

        // A negative return counts as an immediate failure: the delayed fail message is replaced
        // by one sent now.
        if (result < 0) {
        	
            Message msg = setMessage("", msgWhatFail, getType, mConditon);
            
            handler.removeMessages(msgWhatFail);
            handler.sendMessage(msg);
        }
    }

    public HPDefine.HPWPoint getwPoint() {
        return wPoint;
    }

    public void setwPoint(HPDefine.HPWPoint wPoint) {
        this.wPoint = wPoint;
    }

    public String getPoiName() {
        return poiName;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public int getGetType() {
        return getType;
    }

    public void setGetType(int getType) {
        this.getType = getType;
    }

    public boolean isDelay() {
        return isDelay;
    }

    public void setDelay(boolean isDelay) {
        this.isDelay = isDelay;
    }

    public int getMsgWhatSucced() {
        return msgWhatSucced;
    }

    public void setMsgWhatSucced(int msgWhatSucced) {
        this.msgWhatSucced = msgWhatSucced;
    }

    public int getMsgWhatFail() {
        return msgWhatFail;
    }

    public void setMsgWhatFail(int msgWhatFail) {
        this.msgWhatFail = msgWhatFail;
    }

    public boolean isSynch() {
        return isSynch;
    }

    public void setSynch(boolean isSynch) {
        this.isSynch = isSynch;
    }

    /**
     * what carries the success or fail code, arg1 the get type, arg2 the condition and obj the
     * name, which is empty for failures.
     */
    private Message setMessage(String poiname, int what, int getType,int condition) {
        Message msg = new Message();
        msg.what = what;
        msg.arg1 = getType;
        msg.obj = poiname;
        msg.arg2 = condition;
        return msg;
    }
}
