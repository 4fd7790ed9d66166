/*
 * Gives callers one entry point to the configuration held by CldBllKConfig. Domains, switches, web
 * URLs, rates and Bluetooth settings are read by int keys from the nested constant classes and
 * forwarded unchanged. Two validators sit on top: a phone-number check whose regular expression
 * comes from the domain table, and an e-mail check with a fixed expression. The only state kept
 * here is the Baidu-data flag and the svrCount bound used when logging the domain table.
 */
package com.belbetra.ols.api;

import android.text.TextUtils;

import com.belbetra.log.CldLog;
import com.belbetra.ols.bll.CldBllKConfig;
import com.belbetra.ols.sap.parse.CldKConfigParse;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CldKConfigAPI {
    private static CldKConfigAPI cldKConfigAPI=null;
    /**是否使用百度数据 */
    private boolean isUseBaiduData = true;
    
    /** 目前服务器条数 */
    private int svrCount = 23;
    
    private CldKConfigAPI(){      
    }

    /**
     * Created on first use and returned for every later call.
     */
    public static CldKConfigAPI getInstance() {
        if(cldKConfigAPI==null){
            cldKConfigAPI = new CldKConfigAPI();
        }        
        return cldKConfigAPI;
    }
    
    /**
     * 初始化默认配置表
     */
    public void initDefConfig(){
        CldBllKConfig.getInstance().initDefConfig();
    }
    
    /***
     * 获取服务器地址
     * @param configType
     *            {@link ConfigDomainType}
     * @return 服务器域名/ip
     */
    public String getSvrDomain(int configType) {
        return CldBllKConfig.getInstance().getSvrDomain(configType);
    }

    /***
     * 获取开关状态
     * @param configType
     *            {@link ConfigSwitchType}
     * @return 开关值
     */
    public int getSvrSwitch(int configType) {
        return CldBllKConfig.getInstance().getSvrSwitch(configType);
    }

    /***
     * 获取网页URL
     * @param configType
     *            {@link ConfigWebUrlType}
     */
    public String getWebUrl(int configType){
        return CldBllKConfig.getInstance().getWebUrl(configType);
    }

    /***
     * 获取上传/文件速度
     * @param configType
     *            {@link ConfigRateType}
     * @return 配置文件速度
     */
    public int getSvrRate(int configType) {
        return CldBllKConfig.getInstance().getSvrRate(configType);
    }
    /***
     * 获取蓝牙配置
     * 
     * @param terminalType 终端类型
     * @return 蓝牙配置列表
     */
    public List<CldKConfigParse.ProtConfig.ProtConfigItem.ProtItem.CldBlueToothItem> getBlueToothConfigLst(int terminalType) {
        return CldBllKConfig.getInstance().getBlueToothConfigLst(terminalType);
    }
    /**
     * 功能：是否白名单用户
     * @param kuid
     * @return
     */
    public boolean isInWhiteList(long kuid) {
        return CldBllKConfig.getInstance().isInWhiteList(kuid);
    }
    /***
     * 判断手机号是否合法
     * @param str
     * @return
     */
    public boolean isPhoneNum(String str) {
        // Null and empty strings return false before any configuration is read.
        if (TextUtils.isEmpty(str))
            return false;
        // The phone pattern is the string stored under the REG_EXPRESS domain key, and it is
        // compiled again on every call. matches() must cover the whole input, so a number with
        // surrounding spaces is rejected.
        Pattern p = Pattern.compile(CldBllKConfig.getInstance().getSvrDomain(
                CldKConfigAPI.ConfigDomainType.REG_EXPRESS));
        Matcher m = p.matcher(str);
        return m.matches();
    }
    /***
     * 邮箱是否合法
     * @param str
     * @return
     */
    public boolean isEmail(String str){
        // Same null and empty shortcut as isPhoneNum.
        if(TextUtils.isEmpty(str))
            return false;
        String reg ="^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        Pattern p = Pattern.compile(reg);
        Matcher m = p.matcher(str);
        return m.matches();
    }
    public void writeSvrAdress(){
        // Walks keys 0 to svrCount - 1, which is 0 to 22 with the default of 23. Each non-empty
        // entry is logged as index:value at error level under the tag ols, and blank entries are
        // skipped.
        for (int i = 0; i < svrCount; i++) {
            String temp = getSvrDomain(i);
            if(!TextUtils.isEmpty(temp)){
            CldLog.e("ols", i+":"+temp);
            }
        }
    }

    /**
     * The flag is only stored and logged here; no method of this class besides its getter reads
     * it.
     */
    public void setUseBaiduData(boolean isUseBaiduData) {
        this.isUseBaiduData = isUseBaiduData;
        CldLog.d("ols_config","use baiduData"+isUseBaiduData);
    }

    public boolean isUseBaiduData() {
        return isUseBaiduData;
    }
    

  /**
    * 网页URL类型
    */
    public static class ConfigWebUrlType {
       /**
        * Keys for getWebUrl, numbered 0 to 14 in a row; the trailing comments name each page.
        */
       public static final int CONFIG_URL_KB2KBEAN=0;//佳币兑换
       public static final int CONFIG_URL_KBEANDETAIL=1;//佳币明细
       public static final int CONFIG_URL_KBEANREMARK=2;//充值备注
       public static final int CONFIG_URL_KBEANHELP=3;//佳币充值常见问题
       public static final int CONFIG_URL_KBRECHARGE=4;//佳币充值界面
       public static final int CONFIG_URL_KBHELP=5;//帮助
       public static final int CONFIG_URL_PAYMONTHLY=6;//开通包月
       public static final int CONFIG_URL_TEAMBUY=7;//团购列表
       public static final int CONFIG_URL_COUPON=8;//优惠券列表
       public static final int CONFIG_URL_HOTEL=9;//酒店列表
       public static final int CONFIG_URL_APPLIST=10;//应用列表
       public static final int CONFIG_URL_GETACTIVITYCODE=11;//活动码
       public static final int CONFIG_URL_EMAILREGISTER=12;//邮箱注册
       public static final int CONFIG_URL_PIONEER=13;//开拓者
       public static final int CONFIG_URL_HUD=14;//hud
    } 
    
    public static class ConfigRateType {
        /** 实时行驶上传速度 */
        public static final int CONFIG_RATE_RECORD=0;
        /** 上传位置速度 */
        public static final int CONFIG_RATE_UPPOS=1;
        /** 目的地同步速度 */
        public static final int CONFIG_RATE_DESTSYNC=2;
    }
    
    public static class ConfigTimeOutType {
        /** 连接超时时间 */
        public static final int CONFIG_TIMEOUT_CONNECT=0;
        /** 请求超时时间 */
        public static final int CONFIG_TIMEOUT_REQUEST=1;
        /** 响应超时时间 */
        public static final int CONFIG_TIMEOUT_RESPONSE=2;
    }
    
    /**
     * Keys for getSvrSwitch, which returns an int switch value rather than a boolean.
     */
    public static class ConfigSwitchType {
        /** 是否支持百度搜索 */
        public static final int CONFIG_SWITCH_BAIDUSEARCH=0;
        /** 是否支持百度定位 */
        public static final int CONFIG_SWITCH_BAIDULOCATE=1;
        /** 是否支持搜雷  */
        public static final int CONFIG_SWITCH_SHOULEI=2;
        /** 友盟统计  */
        public static final int CONFIG_SWITCH_YOUMENGTOTAL=3;
        /** 友盟分享  */
        public static final int CONFIG_SWITCH_YOUMENGSHARE=4;
        /** 一键呼叫  */
        public static final int CONFIG_SWITCH_ONEKEYCALL=5;
        /** 开拓者 */
        public static final int CONFIG_SWITCH_PIONEER=6;
        /** 团购*/
        public static final int CONFIG_SWITCH_GROUPBUY=7;
        /** 优惠券*/
        public static final int CONFIG_SWITCH_COUPON=8;
        /** 酒店*/
        public static final int CONFIG_SWITCH_ORDERHOTEL=9;
        /** 工程模式*/
        public static final int CONFIG_SWITCH_PROJECTMODE=10;
        /***HUD开关*/
        public static final int CONFIG_SWITCH_HUD=11;
        /*** 智行-尼基 开关 */
        public static final int CONFIG_SWITCH_ZXNJ=12;
        /*** 4S开关*/
        public static final int CONFIG_SWITCH_DRIVESERVICE=13;
        /*** 汽车保值业务开关*/
        public static final int CONFIG_SWITCH_CAREVALATE=14;
        /*** 汽车保险业务开关*/
        public static final int CONFIG_SWITCH_AUTOINSURANCE=15;
        /*** 违章业务开关*/
        public static final int CONFIG_SWITCH_VIOLATION=16;
        /*** 百度搜索数据开关*/
        public static final int CONFIG_SWITCH_BAIDU_SEARCH_DATA=17;
        /*** 定位开关 */
        public static final int CONFIG_SWITCH_LOC = 18;
    }
    
    /**
     * Keys for getSvrDomain, numbered 0 to 23. Not every entry is a server address: the carrier
     * SMS-number entries 4 to 6, the phone entry 11 and REG_EXPRESS at 12 share the same table.
     * isPhoneNum compiles the REG_EXPRESS string as a regular expression.
     */
    public static class ConfigDomainType {

        /** 公共服务器接口 */
        public static final int NAVI_SVR_PUB = 0;
        /** 帐号服务器接口 */
        public static final int NAVI_SVR_KACCOUNT = 1;
        /** 短信服务器接口 */
        public static final int NAVI_SVR_MSG = 2;
        /** 百度帐号服务器接口 */
        public static final int NAVI_SVR_BD = 3;
        /** 中国移动 */
        public static final int NAVI_SMS_NUM_CMCC = 4;
        /** 中国电信 */
        public static final int NAVI_SMS_NUM_CTCC = 5;
        /** 中国联通 */
        public static final int NAVI_SMS_NUM_CUCC = 6;
        /** 在线导航服务器接口 */
        public static final int NAVI_SVR_ONLINENAVI = 7;
        /** 网站 */
        public static final int NAVI_SVR_WEBSITE = 8;
        /** 快捷呼叫 */
        public static final int NAVI_SVR_PPTCALL = 9;
        /** 上传位置服务器 */
        public static final int NAVI_SVR_POS = 10;
        /***HDSC电话*/
        public static final int PHONE_HDSC=11;
        /** 手机号码正则表达式 */
        public static final int REG_EXPRESS = 12;
        /** AC服务器接口 */
        public static final int NAVI_SVR_AC = 13;
        /** KC服务器接口 */
        public static final int NAVI_SVR_KC = 14;
        /** 实时交通服务器接口 */
        public static final int NAVI_SVR_RTI = 15;
        /** 地铁服务器接口 */
        public static final int NAVI_SVR_SUBWAY = 16;
        /** 租车服务器接口 */
        public static final int NAVI_SVR_KZU = 17;
        /** 统计上报服务器 */
        public static final int NAVI_SVR_KSTAT = 18;
        /** 搜索服务器接口 */
        public static final int NAVI_SVR_KSEARCH = 19;
        /** 天气服务器接口 */
        public static final int NAVI_SVR_KWEATHER = 20;
        /** Logo服务器接口 */
        public static final int NAVI_SVR_KLOGO = 21;
        /** 反馈服务器 */
        public static final int NAVI_SVR_KFEEDBACK = 22;
        /** 群组服务器接口 */
        public static final int NAVI_SVR_KHYGROUP = 23;
    }
    
}
