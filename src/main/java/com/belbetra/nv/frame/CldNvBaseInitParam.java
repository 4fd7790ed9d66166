/*
 * Settings for CldNvBaseManager.init; the app fields are copied into the online-service
 * parameters, and unset fields keep these defaults.
 */
package com.belbetra.nv.frame;

import android.content.Context;

/**
 * CldNvBaseManager初始化参数
 */
public class CldNvBaseInitParam {
    public Context context;
    // 导航资源根目录
    public String naviPath;
    // 渠道号
    public int cid = 1;
    // 引擎初始化进度监听
    public ICldProgressListener listener;
    // 在线服务初始化回调
    public ICldOlsInitCallBack olsInitListener;
    // 授权码
    public String authCode;
    public int apptype = 1;
    public String appname = "";
    public int appid = 9;
    public int bussinessid = 1;
}
