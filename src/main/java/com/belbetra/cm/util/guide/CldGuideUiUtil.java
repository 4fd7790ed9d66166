/*
 * Queues the main screen's guide prompts on a CldGuideMessageManager and decides, when a prompt
 * arrives, whether its one-time guide should be shown. checkAGuide runs its checks through CldTask
 * with no delay and adds up to three messages, each delayed by 1000 ms: 2227 when the voice guide
 * has not been shown, 2228 when a main-popup activity exists, and 2263 carrying an activity title.
 * The receiving screen calls readyShowAVoice or readyShowATmc, which acknowledge the message and
 * then either finish it or record the guide as shown.
 */
package com.belbetra.cm.util.guide;

import android.os.Message;
import android.text.TextUtils;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.popularize.util.CldActivityApi;
import com.belbetra.cm.util.guide.GuideSharePreUtils.GuideType;
import com.belbetra.ols.module.logo.CldBllKLogo;
import com.belbetra.ols.module.logo.CldKLogoAPI;
import com.belbetra.utils.CldTask;

import java.util.List;

public class CldGuideUiUtil {
    
    
    public static void checkAGuide(final CldGuideMessageManager guideManager){  
        CldTask.schedule(new Runnable() {
            public void run() {
                if(!GuideSharePreUtils.hasGuide(GuideType.A_VOICE)){
                    guideManager.addMessage(2227,  CldGuideMessageManager.MESSAGE_PRIORITY.A_VOICE,CldGuideMessageManager.TYPE_AUTO_DISMISS, 1000,null);
                }
                if(CldActivityApi.getInstance().hasFilterActivity(CldKLogoAPI.CldActivityPage.MAIN_POPUP))
                    guideManager.addMessage(2228, CldGuideMessageManager.MESSAGE_PRIORITY.A_MAIN_POPUP, CldGuideMessageManager.TYPE_HANDE_DISMISS, 1000,null);
                if(CldActivityApi.getInstance().hasFilterActivity(CldKLogoAPI.CldActivityPage.MAINPAGE)){
                    // Only the first filtered activity is used; when its title is empty, neither
                    // the statistics event nor message 2263 is sent.
                    List<CldBllKLogo.CldWebActivity> lst = CldActivityApi.getInstance().getFilterActivity(CldKLogoAPI.CldActivityPage.MAINPAGE);
                    String title = CldActivityApi.getInstance().getTitleByPage(lst.get(0), CldKLogoAPI.CldActivityPage.MAINPAGE);
                    if(!TextUtils.isEmpty(title)){
                        CldNvStatistics.onEventActivity("eActivity_Browse", lst.get(0));
                        guideManager.addMessage(2263, CldGuideMessageManager.MESSAGE_PRIORITY.A_TOP_ACTIVITY, CldGuideMessageManager.TYPE_HANDE_DISMISS, 1000, title);
                    }
                }
            }
        }, 0L);
    }
    
    public static boolean readyShowAVoice( Message msg,String key ){
        // Without a context nothing is acknowledged or finished, so the message stays current.
        if(HFModesManager.getContext() == null)
            return false;
        CldGuideMessageManager.getInstance(key).received(msg.what);
        // Finishing 2227 here releases the next queued prompt, and the caller shows nothing.
        if(GuideSharePreUtils.hasGuide(GuideType.A_VOICE)){
            CldGuideMessageManager.getInstance(key).finishedMsg(2227);
            return false;
        }
        // The guide is recorded before it is displayed, so a later call finishes the message
        // instead of showing the guide again.
        GuideSharePreUtils.setGuide(GuideType.A_VOICE, true);
        return true;
        
    }
    
    /**
     * Same flow as readyShowAVoice for the traffic guide, finishing message 2229.
     */
    public static boolean readyShowATmc(Message msg,String key){
        if(HFModesManager.getContext() == null)
            return false;
        CldGuideMessageManager.getInstance(key).received(msg.what);
        if( GuideSharePreUtils.hasGuide(GuideType.A_SEE_TMC)){
            CldGuideMessageManager.getInstance(key).finishedMsg(2229);
            return false;
        }
        GuideSharePreUtils.setGuide(GuideType.A_SEE_TMC, true);
        return true;
    }
    
}
