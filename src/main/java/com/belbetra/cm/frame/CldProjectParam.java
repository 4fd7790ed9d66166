/*
 * Plain holder of per-project start-up values; CldNaviManager copies the auth code, app id, type,
 * name and business id from it into the engine start-up parameters.
 */
package com.belbetra.cm.frame;

import com.belbetra.thirdpartlogin.CldThirdSupportBase;

public class CldProjectParam {
	public CldThirdSupportBase.CldThirdSupportParam thirdSupParm;
	
    /**
     * 导航中心路径
     */
    public String naviDir = null;
    
    /**
     * 授权码
     */
    public String authCode = null;
    
    /**
     * 应用Id
     */
    public int appid = 0;
    
    /**
     * 应用类型
     */
    public int apptype = 0;
    
    /**
     *  应用名 
     */
    public String appname = "";
    
    /** 
     * 业务id,用户鉴权
     */
    public int bussinessid = 0;
    /**
     * 合作项目用来区分合作渠道
     */
    public int projectType = 0;
    public String statKey = "";
    /**小米sdkId*/
    public String  mipushId = "";
    /**小米sdkkey*/
    public String mipishKey = "";
}
