package com.belbetra.navicm.activity;

import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import cld.navi.mainframe.R;
import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import com.belbetra.kclan.ktmc.CldKtmc;
import com.belbetra.mapmgr.CnvMapMgr;
import com.belbetra.navicm.appframe.HMICoreRecall;
import com.belbetra.navicm.appframe.HMIMapSurround;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.HMIRouteUtils;
import com.belbetra.navicm.appframe.HMISearchUtils;
import com.belbetra.navicm.appframe.NaviAppBL;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.entity.InitializationBeansKey;
import com.belbetra.navicm.kclan.ktmc.KClanKTMCHelper;
import com.belbetra.navicm.kclan.ku.KClanKUHelper;
import com.belbetra.navicm.share.CldUMengShare;
import com.belbetra.navicm.util.CldOffLineMapHelper;
import com.belbetra.navicm.util.KLDTMCWidgetHelp;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPSysEnv;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

public class CM_Mode_A1 extends BaseHFModeFragment implements
        HMIModeUtils.OnAlertSelectId, Observer
{
    public static  boolean isDisplayOffline=true;
    public static  boolean isCheckOfflineUpdate=true;
    private HPSysEnv mSysEnv = null;
    private HPRoutePlanAPI routePlanAPI = null;
    private HPMapView mMapView = null;
    private InitializationBeansKey initializationBeansKey = null;
       
    private HFLayerWidget layOfflineMaps = null;
    private boolean isFirstUpdate = true;
    private boolean isHasRoute = false;
    private KLDTMCWidgetHelp kldtmcWidgetHelp = null;
    
    private Timer tmcTime = null;
    
    /**
     * A span that recolors its text and drops the underline, so the matched phrases stand out
     * inside the label.
     */
    private class MyURLSpan extends ClickableSpan {
		MyURLSpan(String url) {			
		}
		@Override
		public void onClick(View widget) {			
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			// Uses the enclosing fragment's resources, so it needs the fragment to be attached
			// when the text is drawn.
			ds.setColor(getResources().getColor(R.color.c_3b8acc));
			ds.setUnderlineText(false);
		}
	}
    private void showCTMCWidget(boolean isVisible) {
        // Does nothing unless a route is planned, the feature is supported, and the helper exists.
        if(HMIMapSurround.isPlanedRoute(mSysEnv) && NaviAppCtx.isSupportRcKuser()) {
            if(kldtmcWidgetHelp != null) {
                kldtmcWidgetHelp.showCTMCWidget(getCurrentCTMCWidgetType(), isVisible);
                kldtmcWidgetHelp.setTMCWidgetVisible(isVisible);
                kldtmcWidgetHelp.setTMCSwitchVisible(isVisible);    
            }
        }
    }
    private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
    private void shareLocation(String locationName, String value,Bitmap bitMap) {
		new CldUMengShare(getActivity(),mController, locationName, HMIModeUtils.getCurrentKcode(this),value,bitMap);
	}
    
    private HPDefine.HPWPoint getCurrentCenterPoint()
    {

        // Returns a new point on each call, so callers may keep or change it.
        HPDefine.HPWPoint wCenter = new HPDefine.HPWPoint();
        mMapView.getCenter(0, wCenter);
        return wCenter;
    }
    
    /**
     * Sets the TMC button image from rcmode and network state, then starts the one-second TMC
     * polling task if it is not already running.
     */
    private void startGetRCTask(long delay) {
        final CldKtmc mktmc = CldKtmc.getInstance();
        HFBaseWidget tmcitem = HMIModeUtils.findWidgetById(this, 64);
        HMIModeUtils.setWidgetDrawable(tmcitem, !initializationBeansKey.getRcmode() ? 44770 
                : NaviAppUtil.isNetConnected() ? 44780 
                        : 44800);  
        // The timer is created only when none exists, so repeated calls never stack tasks. The
        // drawable above is still refreshed on every call.
        if(tmcTime == null) {
            tmcTime = new Timer();
            // java.util.Timer runs the task on its own background thread at a fixed 1000 ms period
            // after the given delay. UI changes are therefore posted as messages, never made here.
            tmcTime.schedule(new TimerTask() {
                @Override
                public void run() {
                    boolean isLocationValid = NaviAppUtil.isGpsValid();
                    boolean isPlanedRoute = HMIMapSurround.isPlanedRoute(mSysEnv);               
                    if (isLocationValid && !isPlanedRoute && initializationBeansKey.isTGValue()) {
						// The static flag makes the roam broadcast start and stop exactly once per
						// state change, not on every tick.
						if (!KClanKTMCHelper.isRoamBroadcastTaskRun) {
							KClanKTMCHelper.isRoamBroadcastTaskRun = true;
							KClanKTMCHelper.getInstance(getApplication()).startRoamBroadcastTask();
						}
					} else {
						if (KClanKTMCHelper.isRoamBroadcastTaskRun) {
						   KClanKTMCHelper.isRoamBroadcastTaskRun = false;
						   KClanKTMCHelper.getInstance(getApplication()).stopRoamBroadcastTask();
				        }
					}
                    if(initializationBeansKey.getRcmode()) {
                        boolean isNetConnected = NaviAppUtil.isNetConnected();                       
                        // While isFirstUpdate holds, a tick only sends 10014 and skips all the
                        // counters.
                        if(isFirstUpdate) {
                            sendEmptyMessage(10014);
                        } else if(!isNetConnected) {
                            if(KClanKTMCHelper.isTMCNetNormal) {
                                sendEmptyMessage(10015);
                            }
                            KClanKTMCHelper.updateTMCfailTimeCount++;
                            // The task ticks once a second, so this fires after 3 minutes of
                            // failure (count 180) and then every 30 minutes (1800, 3600, ...).
                            // Resetting lTmcUpdataCount to 1 restarts the periodic refresh phase.
                            if(KClanKTMCHelper.updateTMCfailTimeCount == 3 * 60 || KClanKTMCHelper.updateTMCfailTimeCount % 1800 == 0) {
                                KClanKTMCHelper.lTmcUpdataCount = 1;
                                sendEmptyMessage(10017);
                            }
                        } else { // 网络正常
                            // Runs only on the first connected tick after a network loss. It
                            // resets every counter and success flag, then forces a full refresh,
                            // plus the route refresh when a route is planned.
                            if(isNetConnected && !KClanKTMCHelper.isTMCNetNormal) {
                                KClanKTMCHelper.isTMCNetNormal = true;
                                sendEmptyMessage(10016);
                                mktmc.update(2, 1, 0);
                                if(isPlanedRoute) {
                                    mktmc.update(1, 1, 1);
                                }
                                KClanKTMCHelper.lTmcUpdataCount = 1;
                                KClanKTMCHelper.updateTMCfailTimeCount = 1;
                                KClanKTMCHelper.isUpdateTMCTitleSuccess = true;
                                KClanKTMCHelper.isUpdateTMCRoadSuccess = true;
                            }
                            if(isPlanedRoute) {
                                if(!isHasRoute) {
                                    // Switching between route and no-route resets the failure
                                    // counter, so the backoff starts again from the short
                                    // interval.
                                    isHasRoute = true;
                                    KClanKTMCHelper.updateTMCfailTimeCount = 1;
                                }
                                if(!KClanKTMCHelper.isUpdateTMCRoadSuccess) {
                                    KClanKTMCHelper.updateTMCfailTimeCount++;
                                    if(KClanKTMCHelper.updateTMCfailTimeCount == 3 * 60 || KClanKTMCHelper.updateTMCfailTimeCount % 1800 == 0) {
                                        KClanKTMCHelper.lTmcUpdataCount = 1;
                                        sendEmptyMessage(10017);
                                    }
                                    // Retry backoff in one-second ticks. Up to count 3600 (one
                                    // hour) the interval is 60, so a retry happens every minute.
                                    // After that it is 180, every 3 minutes. For example, count
                                    // 3780 gives 3780 % 180 == 0, so a retry happens.
                                    KClanKTMCHelper.updateTMCfailTimeIntervel = 
                                            KClanKTMCHelper.updateTMCfailTimeCount <= 60 * 60 ? 60 : 3 * 60;
                                    if(KClanKTMCHelper.updateTMCfailTimeCount % KClanKTMCHelper.updateTMCfailTimeIntervel == 0) {
                                        mktmc.update(1, 1, 0);
                                    }
                                } else if (KClanKTMCHelper.isUpdateTMCRoadSuccess && KClanKTMCHelper.lTmcUpdataCount % (5 * 60) == 0) {
									mktmc.update(1, 1, 0);
								}
                                if(KClanKTMCHelper.lTmcUpdataCount % 30 == 0) {
									mktmc.update(2, 1, 1);
									KClanKUHelper.getInstance(getApplication()).getRoadKFellows(routePlanAPI);
                                }                                
                            } else {
                                if(isHasRoute) {
                                   isHasRoute = false;
                                   KClanKTMCHelper.updateTMCfailTimeCount = 1;
                                }
                                if(!KClanKTMCHelper.isUpdateTMCTitleSuccess) {
                                    KClanKTMCHelper.updateTMCfailTimeCount++;
                                    if(KClanKTMCHelper.updateTMCfailTimeCount == 3 * 60 || KClanKTMCHelper.updateTMCfailTimeCount % 1800 == 0) {
                                        KClanKTMCHelper.lTmcUpdataCount = 1;
                                        sendEmptyMessage(10017);
                                    }
                                    KClanKTMCHelper.updateTMCfailTimeIntervel = 
                                            KClanKTMCHelper.updateTMCfailTimeCount <= 60 * 60 ? 60 : 3 * 60;
                                    if(KClanKTMCHelper.updateTMCfailTimeCount % KClanKTMCHelper.updateTMCfailTimeIntervel == 0) {
                                        mktmc.update(2, 1, 1);
                                    }
                                } else if (KClanKTMCHelper.lTmcUpdataCount % 30 == 0) {
                                   mktmc.update(2, 1, 1);
                                }                                
                            }
                            // This counts only connected ticks after the first update, so the
                            // modulo schedules above pause while offline.
                            KClanKTMCHelper.lTmcUpdataCount++;
                        }                        
                    } else {
                        // This branch runs when rcmode is off. Only a planned route is refreshed,
                        // each time offUpdateTMCfailTimeCount reaches a multiple of
                        // offUpdateTMCTimeIntervel and the network is up.
                        if(isPlanedRoute) {
                            KClanKTMCHelper.offUpdateTMCfailTimeCount++;
                            if(NaviAppUtil.isNetConnected() && KClanKTMCHelper.offUpdateTMCfailTimeCount % 
                                    KClanKTMCHelper.offUpdateTMCTimeIntervel == 0) {
                                mktmc.update(1, 1, 0);
                            }
                        }
                    }  
                }

                
            }, delay, 1000);
        }
    }
    
    private void stopGetRCTask() {
        if(tmcTime != null) {
            tmcTime.purge();
            tmcTime.cancel();
            // A cancelled Timer cannot be scheduled again. Clearing the field lets startGetRCTask
            // build a fresh one.
            tmcTime = null;
        }        
    }

    
   
    @Override
    public void onPause() {
        KClanKTMCHelper.isBroadOffTmcinfo = false;
        NaviAppBL.isCheckGpsEnabled = false;
        // 10018 is removed only in whole view. 10037 is always removed.
        if(HMIMapSurround.isWholeView) {        
            handler.removeMessages(10018);        
        }     
        handler.removeMessages(10037);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Unregisters from the helper and stops polling before the fragment is torn down, so
        // neither calls back into a destroyed fragment.
        if(kldtmcWidgetHelp != null) {
            kldtmcWidgetHelp.recycleWidget();
            kldtmcWidgetHelp.deleteObserver(this);
        }
        stopGetRCTask();   
        // Detaches this fragment's handler from the shared helper.
        KClanKTMCHelper.getInstance(getApplication()).setUpdateHandler(null);
        super.onDestroy();
    }
    @Override
    public void update(Observable observable, Object data) {
        // Called by the TMC helper when its state changes, to redraw the no-route switch.
        drawNoRouteSwitchStatus();
    }
    
    
    private void isDisplayOfflineMap(){
        boolean isPlanRoute = HMIMapSurround.isPlanedRoute(mSysEnv);
        HFLayerWidget layServiceToast = this.findLayerById(75);
        // The offline layer is shown only when no route is planned and layer 75 exists and is
        // hidden. Otherwise it is hidden.
        if(!isPlanRoute && layServiceToast!=null &&!(layServiceToast.getVisible())){
            boolean isMapUpdate = NaviAppCtx.hasNewMapVer();
            int downResult= CnvMapMgr.getInstance().getMapStatusByNo(currentParentId+"");
            System.out.println("isDisplayOfflineMap--downResult"+downResult);
            // A map status of 0 shows the download prompt (label 68), but only once a parent
            // district is known. Status 1 to 3 shows the update prompt (69) only if a new map
            // version exists.
            if(downResult== 0 && isDisplayOffline){
                if(!TextUtils.isEmpty(currentParentDistrictName)&&currentParentId>0){
                    layOfflineMaps.setVisible(true);
                    HMIModeUtils.findWidgetById(this,69).setVisible(false);
                    // 显示文字
                	HFLabelWidget offlineLoad = (HFLabelWidget) HMIModeUtils.findWidgetById(this, 68);
                    HMIModeUtils.findWidgetById(this,68).setVisible(true);
                    offlineLoad.setVisible(true);
                }else{
                    layOfflineMaps.setVisible(false);
                }
             

            }else if((downResult==1 ||downResult==2 
                 || downResult==3)&& isMapUpdate &&isCheckOfflineUpdate){
                layOfflineMaps.setVisible(true);
                HMIModeUtils.findWidgetById(this,68).setVisible(false);
                HMIModeUtils.findWidgetById(this,69).setVisible(true);
            }
        }else{
            layOfflineMaps.setVisible(false);
        }
    }

   
    private void loadMap() {
		CldOffLineMapHelper.enterOfflinemap(getContext(), 1);
    }

    private void handleTMCWidget() {
        initializationBeansKey = HMIModeUtils.initializationBeansKey;
        drawNoRouteSwitchStatus();
        // The helper is created once per planned route with the route's total distance. Its
        // observer registration is undone in onDestroy.
        if(HMIMapSurround.isPlanedRoute(sysEnv)) {
            if(kldtmcWidgetHelp == null) {
                if(NaviAppCtx.isSupportRcKuser()) {
                    kldtmcWidgetHelp = new KLDTMCWidgetHelp(this);
                    kldtmcWidgetHelp.initCTMCWidget(HMIRouteUtils.getRouteTotalDis(sysEnv));                    
                    kldtmcWidgetHelp.showCTMCWidget(getCurrentCTMCWidgetType(), true);                   
                    kldtmcWidgetHelp.addObserver(this);
                    kldtmcWidgetHelp.updateWidget();
                }
            } else {
                kldtmcWidgetHelp.showCTMCWidget(getCurrentCTMCWidgetType(), true); 
                kldtmcWidgetHelp.updateWidget();
            }
        }     
        // Without a route, the helper is released and cleared, so the next route gets a new one
        // with its own distance.
        if(!HMIMapSurround.isPlanedRoute(sysEnv) && kldtmcWidgetHelp != null) {
            kldtmcWidgetHelp.cancelCTMCWidget();
            kldtmcWidgetHelp.recycleWidget();
            kldtmcWidgetHelp = null;
        }
    }

    /**
     * 控制更新是否显示. 是否有更新/下载任务/正在更新.
     */
    public void updateImgUpdateTipsControl() {
        // This only ever turns the tip on. It stays visible once shown, or while any map download
        // task exists.
        HMIModeUtils.setWidgetVisible(this, 65, HMIModeUtils.findWidgetById(this, 65).getVisible()
                        || CnvMapMgr.getInstance().getMapDLTaskCount() > 0);
    }

    
    private HPDefine.HPWPoint mCurrentPoint = new HPDefine.HPWPoint();
    
    private String currentParentDistrictName = "";  //当前区域父类名称
    private int currentParentId = 0;                //当前区域父类Id
    /**
     * 根据当前位置更新离线地图的显示
     */
    private void upDateOffLineDisplay() {
        synchronized (this) {
            HPDefine.HPWPoint wCenter = new HPDefine.HPWPoint();           
            mSysEnv.getMapView().getCenter(0, wCenter);
            // 中心点移动超过10000时才重新获取行政区
            if (CM_Mode_A1.isDisplayOffline && (Math.abs(mCurrentPoint.getX() - wCenter.getX()) > 10000
                    || Math.abs(mCurrentPoint.getY() - wCenter.getY()) > 10000)) {
                // 先移除前面循环数据不准确的消息
                handler.removeMessages(10108);
                handler.removeMessages(10109);
                mCurrentPoint.setX(wCenter.getX());
                mCurrentPoint.setY(wCenter.getY());
                HMISearchUtils.getDistrictIDByCoord(wCenter, null, 
                        2, new HMICoreRecall.CLDGetCity() {
                    @Override
                    public void playCityRoadevent(int districtID, String strId) {
                        System.out.println("upDateOffLineDisplay--lDistrictID"+districtID+"tag--"+strId);
                        // The tag must equal the 2 passed to getDistrictIDByCoord below. Results
                        // for any other request are ignored.
                        if (districtID > 0 && strId.equals(String.valueOf(2))) {
                            HPPOISearchAPI.HPPSDistrictInfo districtInfo = new HPPOISearchAPI.HPPSDistrictInfo();
                            HPPOISearchAPI mpOiSearchAPI = NaviAppCtx.getHPSysEnv().getPOISearchAPI();
                            if (mpOiSearchAPI.getDistrictInfo(districtID, districtInfo, null) == 0) {
                                int levelFlag = districtInfo.getLevelFlag();
                                HMIModeUtils.cnv_hmi_GetAdaptiveDistrictName(sysEnv, districtID, false);  
                                System.out.println("levelFlaglevelFlag"+levelFlag);
                                // For a level 3 or level 2 district, the parent district is the
                                // one used. The fields change only when the parent id is positive
                                // and its name is non-empty.
                                if (levelFlag == 3) {
                                    // 如果当前位置时县级那么根据当前位置获取对应市的parentId
                                    long parentId = HMISearchUtils.getParentDistrictID(NaviAppCtx.getHPSysEnv(), districtID);                                   
                                    String districNname = HMIModeUtils.getDistrictName(
                                            NaviAppCtx.getHPSysEnv(), (int) parentId);    
                                    if (mpOiSearchAPI.getDistrictInfo((int) parentId, districtInfo,
                                             null) == 0) {
                                        int levelFlag_ = districtInfo.getLevelFlag();
                                        System.out.println("levelFlaglevelFlagaaa"+levelFlag_);
                                        if(parentId>0 && !TextUtils.isEmpty(districNname)	){
                                        	currentParentId=(int) parentId;
	                               			currentParentDistrictName = districNname;
                                            handler.sendEmptyMessage(10108);
                                            System.out.println("upDateOffLineDisplay--parentId"+parentId+"districNname--"+districNname);

                                        }
	                                   
                                       
                                    } else {
                                        handler.sendEmptyMessage(10109);
                                    
                                    }                                  
                                } else if (levelFlag == 2) {
                                	long parentId = HMISearchUtils.getParentDistrictID(NaviAppCtx.getHPSysEnv(), districtID);
                                    String districNname = HMIModeUtils.getDistrictName(
                                            NaviAppCtx.getHPSysEnv(), (int) parentId);                                    
                                    if (mpOiSearchAPI.getDistrictInfo((int) parentId, districtInfo,
                                             null) == 0) {
                                        districtInfo.getLevelFlag();    
                                       	if(parentId>0 && !TextUtils.isEmpty(districNname)	){
                                           	currentParentId=(int) parentId;
                                            currentParentDistrictName = districNname;
                                            System.out.println("initDistrict333  parentId"+parentId);
                                            System.out.println("initDistrict333  districNname"+districNname);

                                            handler.sendEmptyMessage(10108);
                                       	}                                      
                                    } else {
                                        handler.sendEmptyMessage(10109);
                                          
                                    }                                  
                                }
                            }
                        }
                    }
                }, false);
            }
        }
    }
    
    
    
    /**
     * 显示离线地图提示内容
     */
    private void displayOfflineContext() {
        // 显示文字
        HFLabelWidget offlineLoad = (HFLabelWidget) findWidgetById(68);
       
        if (offlineLoad != null) {
        	offlineLoad.setText("未下载当前区域离线地图，下载后可节约流量，点击下载。(正在使用在线地图，需消耗相应的流量)");
        	String text = (String) offlineLoad.getText();
    		String matchText1 = "下载后可节约流量，";
    		String matchText2 = "(正在使用在线地图，需消耗相应的流量)";
    		// Both substrings are cut from the literal set just above. If that text changes so
    		// either one is missing, indexOf returns -1 and setSpan throws.
    		int start1 = text.indexOf(matchText1);
    		int start2 = text.indexOf(matchText2);
    		SpannableString sp = new SpannableString(text);
    		MyURLSpan span1 = new MyURLSpan(matchText1);
    		MyURLSpan span2 = new MyURLSpan(matchText2);
    		sp.setSpan(span1, start1, start1 + matchText1.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    		sp.setSpan(span2, start2, start2 + matchText2.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    		((TextView) offlineLoad.getObject()).setText(sp);
    		((TextView) offlineLoad.getObject()).setMovementMethod(LinkMovementMethod.getInstance());
        
        }
        
    }

    
}
