/*
 * Facade over the logo and web-activity logic. Logo URL requests go to CldBllKLogo, the current
 * list of valid web activities is read from it, and a page's entry title comes from the activity
 * configuration in CldDalKConfig. getActEnterTitle combines both sources and returns a title only
 * when at least one activity is valid and a configuration exists.
 */
package com.belbetra.ols.api;

import com.belbetra.log.CldLog;
import com.belbetra.ols.bll.CldBllKLogo;
import com.belbetra.ols.dal.CldDalKConfig;
import com.belbetra.ols.sap.parse.CldKPubParse;

import java.util.List;

public class CldKLogoAPI {
    private static CldKLogoAPI cldKLogoAPI;
    
    private CldKLogoAPI() {
	}
	
	public static CldKLogoAPI getInstance() {
        if (cldKLogoAPI == null) {
        	cldKLogoAPI = new CldKLogoAPI();
        }
        return cldKLogoAPI;
    }

    public void init() {
    }
    
    public void uninit() {
    	CldBllKLogo.getInstance().uninit();
    }
    
	public enum CldActivityPage {

		/** 0||主界面 */
		MAINPAGE,
		
		/** 1||更多界面 */
		MOREPAGE,
		
		/** 2||驾后界面 */
		DRIVEOVERPAGE;
		
		/**
		 * Maps a page to the numeric code used to look up its entry title: MAINPAGE 10001,
		 * MOREPAGE 10002, DRIVEOVERPAGE 10003. page must be non-null, because switching on a null
		 * enum throws NullPointerException.
		 */
		public static int value(CldActivityPage page) {
	        switch (page) {
            case MAINPAGE:
                return 10001;

            case MOREPAGE:
                return 10002;

            case DRIVEOVERPAGE:
                return 10003;

            default:
                return 10001;
	        }
	    }
	}
	
	public interface ICldLogoPathListener {
		
		/**
		 * 返回活动图片下载地址
		 * 
		 * @param path String 活动图片的路径
		 * 				<br> names  List<String> 活动提示语句
		 */
		public void onGetResult(String path,  List<String> names);
		
		/**下载提示语成功后，更新显示活动图标及提示语*/
		public void onDownLoadTipesSuccess();

	}
	
	public void getLogoUrl(int length,int width,final ICldLogoPathListener listener){
		CldBllKLogo.getInstance().getLogoUrl(length, width, listener);
	}
	
	public boolean hasWebActivity(){
		
		List<CldBllKLogo.CldWebActivity> lstOfActivities = CldBllKLogo.getInstance().getValidActLst();
		
		if(lstOfActivities == null || lstOfActivities.size() <= 0){
			CldLog.d("ols", "no activities!");
			return false;
		}
		
		return true;
	}
	
	public List<CldBllKLogo.CldWebActivity> getWebActivities(){
		
		return CldBllKLogo.getInstance().getValidActLst();
	}
	
	public String getActEnterTitle(CldActivityPage page){
		
		CldKPubParse.CldActConfig actConfg = CldDalKConfig.getInstance().getActConfig();
		
		if(hasWebActivity() && actConfg != null){
			
			return actConfg.getEnterTitle(CldActivityPage.value(page));
			
		}
		
		return null;
	}
	
}
