/*
 * Drives the auto-scrolling image pager on the CldModeC6 mode, reached through a weak reference so
 * the handler does not keep the mode alive. Every incoming message first removes any pending
 * MSG_UPDATE_IMAGE, so only messages that reschedule keep the rotation going: MSG_UPDATE_IMAGE
 * moves to the next page and posts itself again after MSG_DELAY, MSG_BREAK_SILENT restarts that
 * loop, and MSG_STOP_SILENT and MSG_PAGE_CHANGED leave it stopped. currentItem tracks the page
 * shown so manual paging and auto-advance stay in step.
 */
package com.belbetra.cm.ui.bluetooth.utils;

import android.os.Handler;
import android.os.Message;

import com.belbetra.cm.ui.bluetooth.mode.CldModeC6;
import com.belbetra.log.CldLog;

import java.lang.ref.WeakReference;

public class ImageHandler extends Handler {
	
	private int currentItem = 0;
	/**
	 * currentItem wraps to 0 when it reaches this value (3), so auto-advance cycles through pages
	 * 0, 1 and 2.
	 */
	private final int lastImage = 4 - 1;
	private WeakReference<CldModeC6> weakReference;
	
	// handler 消息
	/**
	 * 更新图片
	 */
	public static final int MSG_UPDATE_IMAGE  = 1;
	
	/**
	 * 停止滚动
	 */
	public static final int MSG_STOP_SILENT   = 2;
	
	/**
	 * 开始滚动
	 */
	public static final int MSG_BREAK_SILENT  = 3;
	
	/**
	 * 处理page翻页
	 */
	public static final int MSG_PAGE_CHANGED = 4;
	
	// 延时
	public static final long MSG_DELAY = 5000;
	
	// 使用弱引用避免Handler泄露  
    public ImageHandler(WeakReference<CldModeC6> wk) {  
        weakReference = wk;  
    }
    
    @Override  
    public void handleMessage(Message msg) {  
        super.handleMessage(msg);  
        CldLog.i("czy","receive message " + msg.what);
        final CldModeC6 c6 = weakReference.get();  
        // If the mode has been collected, the message is dropped and nothing is rescheduled, which
        // ends the loop.
        if (c6 == null) {  
            return;
        }  
          
        // The pending update is removed from the mode's handler on every message, so at most one
        // delayed update is ever queued; this is how MSG_STOP_SILENT stops scrolling.
        if (c6.imageHandler.hasMessages(MSG_UPDATE_IMAGE)) {  
            c6.imageHandler.removeMessages(MSG_UPDATE_IMAGE);  
        }  
        
        switch (msg.what) {  
        case MSG_UPDATE_IMAGE: 
        	currentItem++;  
        	// Example: from page 2, the increment gives 3, which equals lastImage, so the pager
        	// goes back to page 0.
        	if(currentItem == lastImage){
        		currentItem = 0;
        	}
        	c6.viewPager.setCurrentItem(currentItem);     	
        	// 准备下次播放  
        	c6.imageHandler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);  
            break;  
        case MSG_STOP_SILENT:  
            break;  
        case MSG_BREAK_SILENT:  
        	c6.imageHandler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY); 
            break;  
        case MSG_PAGE_CHANGED:  
        	// 记录当前的页号，避免播放的时候页面显示不正确。  
        	currentItem = msg.arg1;  
            c6.showPage(currentItem);
            break;  
        default:  
            break;  
        } 
    } 
}
