package com.belbetra.navicm.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import cld.navi.mainframe.R;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFSlideMenu;
import com.belbetra.kclan.ktmc.CldEventInfo;
import com.belbetra.mapmgr.CnvMapMgr;
import com.belbetra.navicm.appframe.HMIFavoritesUtils;
import com.belbetra.navicm.appframe.HMIMapSurround;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.HMIRouteUtils;
import com.belbetra.navicm.appframe.NaviAppBL;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.bll.CldBllUtil;
import com.belbetra.navicm.broadcast.CldCloudShareReceiver;
import com.belbetra.navicm.entity.InitializationBeansKey;
import com.belbetra.navicm.kclan.ktmc.KClanKTMCHelper;
import com.belbetra.navicm.kclan.ku.KClanKUHelper;
import com.belbetra.navicm.kclan.uc.HMILoginContext;
import com.belbetra.navicm.kclan.uc.KClanUCHelper;
import com.belbetra.navicm.util.CldDialog;
import com.belbetra.navicm.util.KLDTMCWidgetHelp;
import com.belbetra.navicm.util.SmartBarUtils;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPLocAPI;
import hmi.packages.HPSysEnv;
import hmi.packages.HPVoiceAPI;
import java.util.HashMap;
import java.util.Map;
import java.util.Observer;

/**
 * Fragment for the "A1.lay" map mode. Most UI changes arrive as message codes on the handler
 * below.
 */
public class CM_Mode_A1 extends BaseHFModeFragment implements HMIModeUtils.OnAlertSelectId, Observer{
    /**
     * Set in onInit to the latest instance. Handler cases 10125 and 10126 use it.
     */
    public static CM_Mode_A1 mode_A1;  
    private boolean isHideCenterCtrls = true;//是否隐藏中间控件
    /**定位点是否与地图中心点相同*/    
    public static boolean isSamePosition = true;
    /**侧滑菜单*/
    public static HFSlideMenu mSlideMenu = null;
    public static Map<String, String> modeMap = new HashMap<String, String>();
    
    public HPLocAPI locator = null;
    private HFImageWidget imgFunction = null;
    private HFLabelWidget lblStarNum = null;
    private HFLabelWidget lblCloudShare = null;
    private int NewsType = 0;
    private boolean isFirstFlag = true;
    private boolean isFirstUpdate = true;// 第一次更新--- 提示信息-成功或者失败
    private KLDTMCWidgetHelp kldtmcWidgetHelp = null;//实况路况控件
    private Resources resources = null;
    protected String districtName = null;//记录道路及行政区名称信息
    protected String poiName = null;
    private boolean isGettingShareInfos;  //判断当前云分享是否正在获取信息
    
    
    private class CloudShareUrlSpan extends ClickableSpan {  //云分享消息的可点击文字
        @Override
        public void onClick(View widget) {
        }

        // 改变文本的样式
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(getResources().getColor(R.color.c_3b8acc));
            ds.setUnderlineText(true); // true:添加下划线
        }
    }
    
    
    /**
     * The no-argument Handler binds to the Looper of the thread that creates the fragment. It is
     * handed to the traffic and fellow helpers in onInit, so they post these codes here.
     */
    private Handler handler = new Handler(){//处理消息Handler
        public void handleMessage(Message msg) {
           switch (msg.what) 
           {
              case 0:  //实况路况气泡中的车队信息
                  if (kldtmcWidgetHelp != null) {
                      kldtmcWidgetHelp.updateKFellows(KClanKUHelper.getkFellows());
                  }
                  break;
                  
              case 50://刷新实况路况开关状态
                  if (kldtmcWidgetHelp != null) {
                      kldtmcWidgetHelp.drawSwitchWgtStatus(KLDTMCWidgetHelp.KTMCWgtSwhStatus.STATUSUPD);
                  }
                  break;
                  
              case 10019://隐藏功能性控件
                  isHideCenterCtrls = true;
                  concealShowedLayer(0);
                  HMIModeUtils.setLayerVisible(CM_Mode_A1.this, 7, false);
                  // This drops any other queued hide requests so they do not fire again.
                  handler.removeMessages(10019);
                  break;
                  
              case 10032:
                  if (KClanKTMCHelper.isDrawTMCIcon) {//播报路线上的路况事件
                      if (KClanKTMCHelper.isOFFFIrstToastRC) {
                          KClanKTMCHelper.offUpdateTMCfailTimeCount = 0;
                          KClanKTMCHelper.isOFFFIrstToastRC = false;
                          KClanKTMCHelper.offUpdateTMCTimeIntervel = 900;
                      }
                      if(KClanKTMCHelper.getRouteEventNum() > 0 ){
                          // Only the first route event is announced. The count check above guards
                          // the [0] access.
                          CldEventInfo cldEventInfo = KClanKTMCHelper.getRouteEventInfos()[0];
                          String voiceContent = HMIRouteUtils.getOffRcVoiceContent(cldEventInfo.eventDesc.EventDesc, cldEventInfo.Distance);
                          if(!TextUtils.isEmpty(voiceContent)){
                              int length = voiceContent.length();
                              // Replacing one char with one char keeps the length constant, so the
                              // length taken before the loop stays a valid end index. For example,
                              // "前方1公里" becomes "前方一公里". The loop ends once no "1" is left.
                              while (voiceContent.indexOf("1")!= -1) {
                                  int index = voiceContent.indexOf("1");
                                 voiceContent = voiceContent.substring(0, index) + "一" + voiceContent.substring(index+1, length);
                              }
                              HMIModeUtils.voicePlay(new String[] { voiceContent }, 1,12);
                          }
                      }
                  }
                  break;
                  
              case 10029://更新实况路况相关信息
                  // The whole update is skipped unless real-time traffic mode is on and the
                  // network is connected.
                  if (initializationBeansKey.getRcmode() && NaviAppUtil.isNetConnected()) {
                      drawNoRouteSwitchStatus();
                      if (HMIMapSurround.isPlanedRoute(sysEnv) && kldtmcWidgetHelp != null) {
                          // The start point is captured only once. Later updates keep the first
                          // captured position.
                          if (gtRCstartPoint == null) {
                              gtRCstartPoint = locator.getCurrentPosition().getPosition();
                          }
                          kldtmcWidgetHelp.showCTMCWidget(getCurrentCTMCWidgetType(), true);
                          kldtmcWidgetHelp.updateWidget();
                      }
                      // On the first update, the failure branches and the success branch all break
                      // out of the switch, so mMapWidget.update below runs only on later updates.
                      if (isFirstUpdate) {//获取实况路况数据，提示信息
                          isFirstUpdate = false;
                          String content;
                          if (HMIMapSurround.isPlanedRoute(sysEnv)) {
                              if (KClanKTMCHelper.isUpdateTMCRoadSuccess) {
                                  content = resources.getString(R.string.ctmc_init_ctmc_success);
                              } else {
                                  content = resources.getString(R.string.ctmc_noupdate_ctmc_failed_checknet);
                                  Toast.makeText(getContext(), content, Toast.LENGTH_SHORT).show();
                                  break;
                              }
                          } else {
                              if (KClanKTMCHelper.isUpdateTMCTitleSuccess) {
                                  content = resources.getString(R.string.ctmc_init_ctmc_success);
                              } else {
                                  content = resources.getString(R.string.ctmc_noupdate_ctmc_failed_checknet);
                                  Toast.makeText(getContext(), content, Toast.LENGTH_SHORT).show();
                                  break;
                              }
                          }
                          // The counters are set to 1 only after the first successful update.
                          KClanKTMCHelper.lTmcUpdataCount = 1;
                          KClanKTMCHelper.updateTMCfailTimeCount = 1;//正常情况    
                          Toast.makeText(getContext(), content, Toast.LENGTH_SHORT).show();
                          break;
                      } else {
                          // && binds tighter than ||, so this reads as (planned and road data ok)
                          // or (no route and title data ok), and then also requires the toast
                          // flag. Clearing that flag makes the success toast and voice play once
                          // per time the flag is set.
                          if ((HMIMapSurround.isPlanedRoute(sysEnv) && KClanKTMCHelper.isUpdateTMCRoadSuccess || !HMIMapSurround.isPlanedRoute(sysEnv)
                                  && KClanKTMCHelper.isUpdateTMCTitleSuccess) && KClanKTMCHelper.isToastUpdateTMCSuccess) {
                              KClanKTMCHelper.isToastUpdateTMCSuccess = false;
                              String content = resources.getString(R.string.ctmc_init_ctmc_success);
                              Toast.makeText(getContext(), content, Toast.LENGTH_SHORT).show();
                              HMIModeUtils.voicePlay(new String[] { content }, 1, 0);
                          }
                      }
                      mMapWidget.update(true);
                  }
                  break;
                  
              case 10030://没拿到实况路况数据的提示信息
                  // This only toasts once, on the first update with a planned route, when the
                  // title fetch failed. That break skips drawNoRouteSwitchStatus.
                  if (HMIMapSurround.isPlanedRoute(sysEnv) && isFirstUpdate) {
                      if (!KClanKTMCHelper.isUpdateTMCTitleSuccess) {
                          isFirstUpdate = false;
                          KClanKTMCHelper.lTmcUpdataCount = 1;
                          KClanKTMCHelper.updateTMCfailTimeCount = 1;//正常情况 
                          String content = resources.getString(R.string.ctmc_noupdate_ctmc_failed_checknet);
                          Toast.makeText(getContext(), content, Toast.LENGTH_SHORT).show();
                          break;
                      }
                  }
                  drawNoRouteSwitchStatus();
                  break;
                  
              case 10037://隐藏地图上的控件及图层，根据是否规划路线设置路况控件的显示
                  isShowControls = false;
                  concealShowedLayer(0);
                  for (int layerId : willHidedLayers) {
                      HMIModeUtils.setLayerVisible(CM_Mode_A1.this, layerId, false);
                  }
                  HMIModeUtils.setLayerVisible(CM_Mode_A1.this, 49, true);
                  HMIModeUtils.hideHWService(CM_Mode_A1.this);
                  boolean isDispJv = sysEnv.getMapView().isDisplayJV();
                  showCTMCWidget(!isDispJv && HMIMapSurround.isPlanedRoute(sysEnv));
                  //隐藏点路况，实况路况
                  HMIModeUtils.setWidgetVisible(CM_Mode_A1.this, 71, false);
                  HMIModeUtils.setWidgetVisible(CM_Mode_A1.this, 72, false);
                  break;
                 
              case 10101:
              	// If no district or POI name has arrived, or only the generic map-point name has,
              	// this ends the wait: it closes the progress, clears the busy flag and shows a
              	// timeout toast.
              	if (districtName == null || poiName == null || poiName.equals("地图上的点")) {
              		HFModesManager.closeProgress();
              		isGettingShareInfos = false;
          			Toast.makeText(NaviAppCtx.getCurrentContext(), NaviAppUtil.getString(R.string.timeout), Toast.LENGTH_SHORT).show();
              	}
              	break;
              case 10018:
              	//取消全览，恢复之前的视图模式并刷新地图
              	HMIMapSurround.isWholeView = false;
  				// The view mode is saved before cancelWholeRoute and restored after it, so
  				// whatever cancelling does to the view mode is undone.
  				int tempViewMode = mMapView.getViewMode();
                  mMapWidget.cancelWholeRoute();
                  mMapView.setViewMode(tempViewMode);
  				mMapView.setCursorMode(0);
  				mMapWidget.update(true);
  				handler.removeMessages(10018);
  				break;
  		
              case 10028://GPS信息更新，每隔1秒循环执行
            	  updateGPSInfo();
            	  // The message reschedules itself every 1000 ms, so GPS updates continue as long
            	  // as 10028 stays in the queue.
            	  handler.sendEmptyMessageDelayed(10028, 1000);
               	break;
              // For NewsType 7 or 8, sySNum is kept and passed on so the latest-message hint can
              // still show. Otherwise all three counters are reset.
              case 10126://隐藏推送滚动消息，NewsType为7或8时显示最新消息提示，否则清空推送标记和推送消息
                  HMIModeUtils.setLayerVisible(mode_A1, 75, false);
                  if (NewsType == 7 || NewsType == 8){
                      //显示最新消息提示
                      CldCloudShareReceiver.cloudNum = 0;
                      CldCloudShareReceiver.aKeyNum = 0;
                      getCloudShareText = "";
                      isShowCloudShare(CldCloudShareReceiver.cloudNum, CldCloudShareReceiver.aKeyNum, CldCloudShareReceiver.sySNum);
                  } else {
                      //清除显示推送消息标记
                      CldCloudShareReceiver.cloudNum = 0;
                      CldCloudShareReceiver.aKeyNum = 0;
                      CldCloudShareReceiver.sySNum = 0;
                      getCloudShareText = "";
                  }
                  break;
                  
              case 10125://显示推送滚动消息
                  if (!HMIMapSurround.isPlanedRoute(mSysEnv)){
                      HMIModeUtils.setLayerVisible(mode_A1, 75, true);
                  }
                  if (!TextUtils.isEmpty(getCloudShareText)) { //系统消息及云分享消息
                      String cloudShareContent;
                      // The system-message prefix is used only when there are system messages and
                      // no cloud share messages. Any cloud share message switches to the cloud
                      // share prefix.
                      if (CldCloudShareReceiver.sySNum>0 &&  CldCloudShareReceiver.cloudNum == 0) {
                          cloudShareContent = "系统消息:" + getCloudShareText;
                      } else {
                          cloudShareContent = "远航云分享:" + getCloudShareText;
                      }
                      SpannableString ss = new SpannableString(cloudShareContent);
                      CloudShareUrlSpan csus = new CloudShareUrlSpan();
                      // The index of the message text equals the prefix length, so the span covers
                      // only the message and not the prefix. For example, with "系统消息:" (5 chars)
                      // and text "abc", the span runs from 5 to 8.
                      int lengthCloud = cloudShareContent.indexOf(getCloudShareText);
                      ss.setSpan(csus, lengthCloud, lengthCloud + getCloudShareText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                      if (lblCloudShare != null) {
                          ((TextView) lblCloudShare.getObject()).setText(ss);
                      }
                  }
                  // The counters are reset after the text is shown. sySNum survives only for
                  // NewsType 7 or 8.
                  if (NewsType == 7 || NewsType == 8){
                      //显示最新消息提示
                      CldCloudShareReceiver.cloudNum = 0;
                      CldCloudShareReceiver.aKeyNum = 0;
                      getCloudShareText = "";
                  } else {
                      //清除显示推送消息标记
                      CldCloudShareReceiver.cloudNum = 0;
                      CldCloudShareReceiver.aKeyNum = 0;
                      CldCloudShareReceiver.sySNum = 0;
                      getCloudShareText = "";
                  }
                  break;
              case 10135:
                  String locKCode = NaviAppBL.getLocationKCode();
                  if(locKCode != null){
                      mMapView.setCenterByKCode(0, locKCode);
                      mMapWidget.update(true);
                  }
                  break;
              case 10136:
                  NaviAppBL.reportLocStatus();
                  break;
              case 10138:
                  //触发隐藏点路况缩放等级提示控件
                  HMIModeUtils.setLayerVisible(CM_Mode_A1.this, 32, false);
                  break;         
              case 10139:
                  HPVoiceAPI voiceAPI = sysEnv.getVoiceAPI();
                  voiceAPI.playGD();
                  break;
              case 10102://显示重新算路进度
                  HFModesManager.showProgress(getResources().getString(R.string.route_replaning));
                  break;
              case 10105:
                  HFModesManager.closeProgress();
                  break;
              // 10108 falls through to 10109 and shares its body. The refresh runs only while the
              // fragment has a context and A1 is the current mode.
              case 10108:
              case 10109://刷新离线地图显示，10109时重置当前上级行政区信息
                  Context mCtx = getContext();
                  HFModeWidget mode = HFModesManager.getCurrentMode();
                  if (mCtx != null && mode != null && "A1".equals(mode.getName())) {
                      isDisplayOfflineMap();
                      if (msg.what == 10109) {
                          currentParentId = 0;
                          currentParentDistrictName = "";
                      }
                  }
                  break;
              default:
                  break;
           }
        }
    };
       
    /** 当前上级行政区名称及ID */
	private String currentParentDistrictName = "";
	private int currentParentId = 0;
	private boolean isShowControls = true;//是否显示地图上的控件
    private int[] willHidedLayers = null;
    private InitializationBeansKey initializationBeansKey = null;
    private HPDefine.HPWPoint gtRCstartPoint = null;//开启实况路况时定位的点
    private HPSysEnv mSysEnv = null;
    private HPVoiceAPI voiceAPI = null;
    private HFMapWidget mMapWidget = null;
    private HPMapView mMapView = null;
    private HPDefine.HPWPoint mCurrentPoint = new HPDefine.HPWPoint();
    private String getCloudShareText = "";
    
	@Override
    protected String getModeName() {
        return "A1.lay";
    }
	
    @Override
    protected boolean onInit() {
    	mode_A1= this;
    	// Keeps the screen on while this window is shown.
    	getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	HMIModeUtils.application = getApplication();//全局变量赋值
    	//------------------地图初始化工作
        initMapView();//初始化地图
        initWidgtVisible();//初始化控件可见性
        initControls();
        // isFirstFlag is an instance field, so the map-center control is set once per instance.
        if(isFirstFlag){//只在首次初始化时设置
            HMIModeUtils.setMapcenterControl(this, mMapView, sysEnv);// 设置地图中心点信息显示控件        	
            isFirstFlag = false;
        }
        
        //------------------地图显示中心点初始化
        NaviAppBL.initMapLoction();    
        // The center moves to the location KCode after 1000 ms. If that KCode is null, the center
        // is left unchanged.
        handler.sendEmptyMessageDelayed(10135, 1000);//地图启动后，调用到地图中心点
        // The location is reported 60 * 1000 = 60000 ms after start.
        handler.sendEmptyMessageDelayed(10136, 60*1000);//地图启动1分钟后，上报自己的位置
        HMIFavoritesUtils.synchingFlag = 0;   
                  
        //------------------获取侧滑菜单
        mSlideMenu = this.getSlideMenu();
	    if(mSlideMenu != null){
	        	mSlideMenu.setMenu(CM_Mode_Menu.class, 1);
		}	
	    ((HMIModeUtils.HMIGlobalVars)mSysEnv.getHmiGvp()).position = -1;
	    HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE = 1; 
	    
	    //------------------获取屏幕尺寸
	    DisplayMetrics dm = new DisplayMetrics();
	    this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm); 
	    
	    //------------------续上次导航
	    modeMap.clear();
	    isShowContinueNavigationLastTimeTips();
	    CldBllUtil.getInstance().initData(getApplication());
        
	    //------------------自动登录
	    KClanUCHelper userApi = KClanUCHelper.getInstance(getApplication());
        userApi.autoLogin();
        
        //------------------实况路况定时任务
        startGetRCTask(6 * 1000);//进入导航地图6s后开始实况路况定时拉取    
        SmartBarUtils.hide(getActivity().getWindow().getDecorView());
        
        //------------------检测开启定时播报
        startOclockPlayTask();
        
        //------------------获取MapView的中心点坐标
        HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
        mSysEnv.getMapView().getCenter(0, wPoint);
        HPDefine.HPWPoint locationPoint = NaviAppUtil.getLocationPosition();
        // The coordinates must match exactly. A null location always goes to the district lookup.
        if (locationPoint != null && locationPoint.getX() == wPoint.getX() && locationPoint.getY() == wPoint.getY()) {
            mCurrentPoint.setX(wPoint.getX());
            mCurrentPoint.setY(wPoint.getY());
             isSamePosition = true;
         } else {
            // 获取城市名
             initDistrict();
             isSamePosition = false;
        }
            
        int num = CnvMapMgr.getInstance().getLoadMapNum();
        if (num > 0) {//提示有新地图
            CldDialog.showToast(getContext(), R.string.offlinemap_has_new_map);
        }
        
        //------------------初始化kcloud事件
        //驾乘提醒
        KClanKTMCHelper.getInstance(getApplication()).setUpdateHandler(handler);
        KClanKUHelper.getInstance(getApplication()).setHandler(handler);
        //是否登录
        if (HMIFavoritesUtils.isLogin()) { 
            HMILoginContext loginContext = KClanUCHelper.getInstance(getApplication()).getLoginContext();    
            String userName = loginContext.userName;
            HMIFavoritesUtils.setDataCollectedStatus(userName);
        } 
        //版本号
        int versisonCode = -1;
        Context mCtx = NaviAppCtx.getAppContext();
        try {
            PackageInfo pi = mCtx.getPackageManager().getPackageInfo(mCtx.getPackageName(), 0);
            versisonCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Defaults apply only when all three flags are false. Setting any one of them keeps the
        // user's choice.
        if(!(initializationBeansKey.isNotFirstClickKcloud()||initializationBeansKey.isAutomaticSynch()||initializationBeansKey.isSingleWifiSynch())){//三个属性都未设置时，默认开启自动同步及仅WiFi同步
            initializationBeansKey.setAutomaticSynch(true);
        	initializationBeansKey.setSingleWifiSynch(true);
        }
        // A version change, including a first run with no stored code, resets both flags and
        // stores the new code.
        if(initializationBeansKey.getVersionCode()!=versisonCode){//第一次登陆此版本时，更新属性值
            initializationBeansKey.setVersionCode(versisonCode);//保存当前版本号
            initializationBeansKey.setNotFirstClickKcloud(false);
            initializationBeansKey.setNotDisplayNearNewPic(false);
        }
        HMIModeUtils.displaySatelliteInfo(imgFunction,lblStarNum);//显示GPS信号
        return true;
    }
    
    
    @Override
    protected boolean onUpdate(){
    	// 不在全览状态时恢复正常光标模式
	    if (!HMIMapSurround.isWholeView) {
	        mMapView.setCursorMode(0);
	    }
	    changeUI();
	    HMIModeUtils.autoChangeUI(mSysEnv, this);//处理自动导航状态
	    HMIMapSurround.drawGuideInfo(mSysEnv, this);// 导航信息显示--转向信息（剩余时间、距离）
	    HMIMapSurround.drawRoadName(mSysEnv, this);// 实时路名显示-- 绘制当前道路信息
	    HMIMapSurround.drawCameraAndSafety(mSysEnv, this);// 绘制电子眼及安全提示
	    setInertiaNavigationTips();//设置惯性导航提示
	    updateMap();
	    upDateOffLineDisplay();	//更新离线地图显示
	    return true;
    }
}
