package com.belbetra.navicm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cld.navi.mainframe.R;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetEvent;
import com.belbetra.kclan.ktmc.CldEventInfo;
import com.belbetra.navicm.appframe.HMIGroupsCoupons;
import com.belbetra.navicm.appframe.HMIMapSurround;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.HMIRouteUtils;
import com.belbetra.navicm.appframe.HMISearchUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.entity.CldEventDetailBean;
import com.belbetra.navicm.hotspot.HotSpot;
import com.belbetra.navicm.kclan.ktmc.KClanKTMCHelper;
import com.belbetra.navicm.util.CldAKeyCall;
import com.belbetra.navicm.util.CldCustomDialogUtil;
import com.belbetra.navicm.util.CldMyNewsgroup;
import com.belbetra.navicm.util.CldMyRouteNews;
import hmi.mapctrls.HPMapEvent;
import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPVoiceAPI;
import java.util.HashMap;
import java.util.List;

public class CM_Mode_B1 extends BaseHFModeFragment implements HMIModeUtils.OnAlertSelectId {

	private HMIModeUtils.HMIGlobalVars hmiGvp = null;
	// 当前选择事件
	private CldEventInfo currentCldEventInfor = null;

	// 卫星
	private HFImageWidget imgFunction = null;
	private HFLabelWidget lblStarNum = null;

	// 缓存地图
	private HFLayerWidget layOfflineMaps = null;
	/**
	 * Stays -1 unless changed; only the value 2 changes the route-success path.
	 */
	private int operateType = -1;
	// 地图 widget
	private HFMapWidget mMapWidget = null;
	private boolean isCilckBack;
	// 地图移动是否得到正确的地址
	private boolean isGetAear = false;
	private boolean isGettingShareInfos;
	/**
	 * Set only when a parent district id > 0 with a non-empty name is found.
	 */
	private int currentDistrictId = 0;
	private String currentDistrictName = "";
	
	// 一键通 相关变量
	CldAKeyCall   cldAKeyCall = null;
    
     protected class OnJumpListener implements HPMapEvent.HPOnJumpInterface {
		
		@Override
		public boolean OnJump(HPDefine.HPPoint point) {
			// 地图跳转到正确位置才调用
			HMIModeUtils.updateMap();
			return false;
		}
	}

     protected class OnToucnListener implements HPMapEvent.HPOnToucnInterface {
		
		@Override
		public boolean OnTouch(HFWidgetEvent.HFWidgetEventArgument eventArgument) {
			// Only subtype 2 refreshes the map; other touch subtypes are ignored.
			if (eventArgument.getEventSubtype() == 2) {
				// 触摸地图更新
				HMIModeUtils.updateMap();
			}
			return false;
		}
	}
     
 	/**
 	 * 地图平移结束事件，地图停止移动时会调用此函数
 	 */
 	public class HMIOnPanningStopInterface implements HPMapEvent.HPOnPanningStopInterface {

 		@Override
 		public int OnPanningStop() {
 			Log.i("B1", "OnPanningStop");
 			// Cleared here and on key up. 10022 reads this flag to tell moving from stopped.
 			istranslate = false;
 			System.out.println("HMIOnPanningStopInterfaceHMIOnPanningStopInterface--");
 			System.out.println("HMIOnPanningStopInterfaceHMIOnPanningStopInterface--");
 			// Posting 10022 with the flag cleared triggers the name refresh for the new map
 			// centre.
 			HFModesManager.sendMessage(null, 10022, 0, null);
 			return 0;
 		}

 	}
 	
	public class HMIOnPanningStartInterface implements HPMapEvent.HPOnPanningStartInterface{

		@Override
		public boolean OnPanningStart(){
			Log.i("B1", "OnPanningStart");
			System.out.println("HMIOnPanningStartInterfaceHMIOnPanningStartInterface--");
			System.out.println("HMIOnPanningStartInterfaceHMIOnPanningStartInterface--");
			istranslate = true;
			// Any earlier area result no longer matches the map once it moves. 10042 sets this
			// back.
			isGetAear = false;
			return false;
		}
	}
	
	public interface HPOnGestureEventInterface {
		public int OnGestureEvent(HPDefine.HPPoint sceneCoord,int XBias, int YBias);
	}

	public class HmiOnKeyDownInterface  implements HPMapEvent.HPOnKeyDownInterface {
		@Override
		public int OnKeyDown(HFWidgetEvent.HFWidgetEventArgument eventArgument) {
			System.out.println("OnKeyDownOnKeyDown");
			return 0;
		}
	}
	
   public class HmiOnKeyUpInterface  implements HPMapEvent.HPOnKeyUpInterface {
		

		@Override
		public int OnKeyUp(HFWidgetEvent.HFWidgetEventArgument arg0) {
			System.out.println("OnKeyUpOnKeyUpOnKeyUpOnKeyUp");
			istranslate = false;
			HFModesManager.sendMessage(null, 10022, 0, null);
			return 0;
		}
	}

   protected String districtName;
	   
  	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

  		@Override
  		public void OnHandleMessage(Context context, Message msg) {
  			Context mCtx = CM_Mode_B1.this.getContext();   		
  			HFModeWidget modeWidget = HFModesManager.getCurrentMode();
  			String modeName = null;
  			if( null != modeWidget) {
  				modeName = modeWidget.getName();
  			} 		
  			// 这些消息只在B1为当前界面时处理
  			switch (msg.what) {
  			// This first switch only filters: 10042, 10045, 10080 and 10081 are dropped unless
  			// there is a context and the current mode is named "B1". A progress dialog left open
  			// is closed on the way out, so a late reply for another screen cannot leave it
  			// showing.
  			case 10042:
  			case 10045:
  			case 10080:
  			case 10081:
  				if( (null == mCtx) || (TextUtils.isEmpty(modeName) || !modeName.equals("B1"))){
  					if( HFModesManager.isShowingProgress()) {
  						HFModesManager.closeProgress();					
  					}
  					return;				
  				}
  				break;
  			}
  			// The second switch does the handling. 10042 and 10045 reach it only after passing the
  			// filter above.
  			switch (msg.what) {
  			case 1030:
  				HMIModeUtils.displaySatelliteInfo(imgFunction,

  						lblStarNum);
  				HMIGroupsCoupons groupsCoupons = HMIGroupsCoupons.getInstatnce();
  				groupsCoupons.getDestinationVoiceData();
  				break;
  			case 502:
  				cancelRouteNavi();
  				break;
  			case 10022:
  				System.out.println("HMIMessageId.MSG_ID_MOVE--istranslate"+istranslate);
  				// While panning, RC mode gets 50015 at once. Once movement has stopped, the name
  				// is refreshed and 50013 follows after 3 s.
  				if (istranslate) {
  					if (KClanKTMCHelper.isRcMode()) {
  						handler.sendEmptyMessageDelayed(50015, 0L);
  					}
  				} else {
  					updateDistrictOrPoiName(2, 
  							null, null, -1);
  					if (KClanKTMCHelper.isRcMode()) {
  						handler.sendEmptyMessageDelayed(50013, 3000L);
  					}
  				}
  				if (hmiGvp.position == -1) {
  					// Removing before posting keeps at most one 50012 pending. Each move pushes it
  					// 15 s further out.
  					handler.removeMessages(50012);
  					handler.sendEmptyMessageDelayed(50012, 15000L);
  				}
  				break;
  				
  			case 10023:
  				istranslate = false;
  				updateDistrictOrPoiName(2, 
  						null, null, -1);
  				break;
  			case 9999: // 点击地图 获取热点
  				Log.i("B1", "OnHandleMessage, MSG_ID_CLICK_HOTSPOT");
  				List<HotSpot> list = (List<HotSpot>) msg.obj;
  				// A null or empty hotspot list falls back to the district name.
  				if (null != list && list.size() != 0) {
  					showHotSpot(list, true);
  				}else{
  					updateDistrictOrPoiName(2, null, null, -1);
  					setArrowHeight();
  				}
  				break;
  			case 10042:
  				// 更新行政区划成功
  				isGetAear = true;
  				System.out.println("更新成功更新成功更新成功更新成功");
  				System.out
  						.println("MSG_ID_UPDATE_DISTINFO--msg.obj--" + msg.obj);
  				
  				// msg.obj carries the district id as an Integer. A null obj leaves the name
  				// unchanged.
  				if (msg.obj != null) {
  					String areaStr = HMIModeUtils
  							.cnv_hmi_GetAdaptiveDistrictName(sysEnv,
  									(Integer) msg.obj, false);
  					areaStr = NaviAppUtil.getPoiName(areaStr);
  					System.out.println("MSG_ID_UPDATE_DISTINFO areaStr"
  							+ areaStr);
  					updateDistrictOrPoiName(0, 
  							areaStr, null, -1);
  					// The offline-map layer is considered only while the title layer is hidden. It
  					// needs a parent district id > 0 and a non-empty name, otherwise it is hidden.
  					if (!layTitle.getVisible()) {
  						int districtIds = (int) HMISearchUtils
  								.getParentDistrictID(NaviAppCtx.getHPSysEnv(), (Integer) msg.obj);
  						String districtNames = HMIModeUtils.getDistrictName(
  								NaviAppCtx.getHPSysEnv(), districtIds);
  						if (districtIds > 0
  								&& !TextUtils.isEmpty(districtNames)) {
  							currentDistrictId = districtIds;
  							currentDistrictName = districtNames;
  							isDisplayOfflineMap();
  						} else {
  							layOfflineMaps.setVisible(false);
  						}
  						
  					}
  				}
  				break;

  			case 203: {
  				Toast.makeText(getContext(),
  						"当前帐号已从其他手机登录!",
  						Toast.LENGTH_LONG).show();
  				Intent intent = new Intent();
  				intent.putExtra("modeName", "B1");
  				intent.setClass(getActivity(), CM_Mode_M23.class);
  				HFModesManager.createMode(intent);
  				break;
  			}
  			// ---------收藏操作-----------//
  			// 收藏成功
  			case 10045: {
  				Toast.makeText(getActivity(), "已收藏", Toast.LENGTH_SHORT)
  						.show();
  			}
  				break;
  			// 已达到最大收藏个数
  			case 10046: {
  				Toast.makeText(getActivity(), "已达最多收藏个数", Toast.LENGTH_SHORT)
  						.show();
  			}
  				break;
  				
  			case 10010: {
  				if( HMIModeUtils.is_cld_akeycall ) {
  					// A successful plan restarts the one-key-call retry budget.
  					CldAKeyCall.cld_akeycall_auto_replan_count = 0;
  				}
  				// Unless the from-mode action or operateType is 2, success opens A3 with B1
  				// recorded as the origin. Otherwise the voice plays and the app returns to A1.
  				if (HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE != 2
  						&& operateType != 2) {
  					hmiGvp.fromModeName = "B1";
  					Intent intent = new Intent();
  					intent.setClass(getActivity(), CM_Mode_A3.class);
  					HFModesManager.createMode(intent);
  					break;
  				}
  				HPVoiceAPI voiceAPI = sysEnv.getVoiceAPI();
  				voiceAPI.playGD();
  				HFModesManager.returnToMode("A1", 0);
  			} 
  				break;
  			case 10012: {
  				int routePlanResult = (Integer) msg.obj;
  				// 一键通路径规划失败
  				if( HMIModeUtils.is_cld_akeycall ) {
  					// Each one-key-call planning failure adds one to the shared counter. Failures
  					// 1 and 2 clear both planned flags and send 10090 to replan. On failure 3 the
  					// count is 3 > 2, so the counter and flag are reset, the progress is closed
  					// and a toast is shown. That allows two automatic retries.
  					CldAKeyCall.cld_akeycall_auto_replan_count++;
  					if( CldAKeyCall.cld_akeycall_auto_replan_count > 2 ) {
  						CldAKeyCall.cld_akeycall_auto_replan_count = 0;
  						HMIModeUtils.is_cld_akeycall = false; // 自动复位一键通标志
  						Toast.makeText(context, "路径规划失败", Toast.LENGTH_SHORT).show();
  						// 关闭等待进度条
  						HFModesManager.closeProgress();
  					}
  					else {
  						HMIRouteUtils.isOnlinePlaned = false;
  	  					HMIRouteUtils.isOfflinePlaned = false;
  	  					HFModesManager.getCurrentMode().sendMessage(10090, Integer.valueOf(0));
  					}
  					break;
  				}
  				// A pending back click absorbs exactly one plan failure without the failure
  				// handling below.
  				if (isCilckBack){
  					isCilckBack = false;
  					break;
  				}
  				HMIRouteUtils.onRoutePlanFailed(CM_Mode_B1.this, routePlanResult);
  			}
  				break;
  				
  			case 1027:
  			case 10000:
	
  				mMapWidget.update(true);
  				break;
  			case 10029: {
  				mMapWidget.update(true);
  				break;
  			}
  			
				// 获取事件详情信息成功回调
			case 10080: {
				System.out.println("获取路况成功获取路况成功");
				if (HFModesManager.isShowingProgress()) {
					HFModesManager.closeProgress();
				}
				CldEventDetailBean bean = (CldEventDetailBean) msg.obj;
				// Relies on currentCldEventInfor having been set when the detail request was made.
				// Source 2 is shown in place; other sources open the detail view.
				if (currentCldEventInfor.Source == 2) {
					displayEvent(currentCldEventInfor, currentCldEventInfor.Source, bean);
				} else {
					HMIModeUtils.toDedatail(bean);
				}
				break;
			}
			case 10081:
				if (HFModesManager.isShowingProgress()) {
					HFModesManager.closeProgress();
				}
				Toast.makeText(getActivity(),
						getString(R.string.getroadEventFali), Toast.LENGTH_SHORT)
						.show();
				System.out.println("获取路况失败获取路况失败");
				break;
			case 10090:
				// 我的新闻组路径规划
				List<CldMyNewsgroup.RouteNewsinfo> mygroupsNews = CldMyRouteNews.GetWholeNewsList();
				// Only the first news entry is planned, and only when its end point has a
				// non-empty name. The start is the current navigation position.
				if (mygroupsNews !=null && mygroupsNews.size() >0) {
					HPRoutePlanAPI.HPRPPosition mstarted = HMIMapSurround.getCurrentNaviPosition();
					HPRoutePlanAPI.HPRPPosition mdestination = new HPRoutePlanAPI.HPRPPosition();
					CldMyNewsgroup.RouteNewsinfo routeNewsinfo = mygroupsNews.get(0);
					if ( routeNewsinfo.EndPoint_name != null &&  routeNewsinfo.EndPoint_name.length() >0) {
						mdestination.setName(routeNewsinfo.EndPoint_name);
						HPDefine.HPWPoint point = new HPDefine.HPWPoint();
						point.setX(routeNewsinfo.EndPoint_lx);
						point.setY(routeNewsinfo.EndPoint_ly);
						mdestination.setPoint(point);
						int mCondon = HMIMapSurround.getRoutePlanContion(routeNewsinfo.NavigationMode);
						HMIMapSurround.planRoute(CM_Mode_B1.this, sysEnv, mstarted, null, mdestination, mCondon);
					}
				}
				break;
			 case 10072: {
				System.out.print("------MSG_CLD_AKEYCALL_DIAL_BEGIN-----");
				// 一键通开始；
				break; 
			 }
			 case 10073:{	
				System.out.print("------MSG_CLD_AKEYCALL_DIAL_END-----");
				 // Without a network, 10075 shows the error, restarts the fetch timer and clears
				 // the one-key-call flag instead of starting the thread.
				 if( !NaviAppUtil.isNetConnected() ){
					 HFModesManager.sendMessage(null, 10075, 0, null); // 网络连接异常 
					 break;
				 }
				 cldAKeyCall.BeginAKeyCallThread(getContext(), CM_Mode_B1.this);
				 break;
			 }
			 case 10075: {
					// 网络连接异常
					Toast.makeText(getContext(), "网络连接异常", Toast.LENGTH_SHORT).show();	
					// 重启获取数据定时器 
					cldAKeyCall.StartRestartGetMsgTimer();
					HMIModeUtils.is_cld_akeycall = false;
					break;
			 }
			 case 10076: {
					CldCustomDialogUtil.showDialog(getContext(), 71, CM_Mode_B1.this);
					// 重启获取数据定时器 
					cldAKeyCall.StartRestartGetMsgTimer();
					HMIModeUtils.is_cld_akeycall = false;
					break;
			 }						
			 case 10077: {
					CldAKeyCall.sendAKeyCallCurData(getContext());
					CldCustomDialogUtil.showDialog(context, 70, CM_Mode_B1.this);
					break;
			 }
			 case 10079:
			 {
				 CldAKeyCall.sendAKeyCallCurData(getContext());
				 CldCustomDialogUtil.showDialog(context, 70, CM_Mode_B1.this);
				 NaviAppUtil.onUmengEvent("CMOK_MSG");
				 HashMap<String, String> versionMap = new HashMap<String, String>();
				 // The key is "RETRY" followed by the retry count, e.g. 3 gives "RETRY3".
				 String retryNumKey = "RETRY" + CldAKeyCall.getRetryFetchMsgNum();
				 versionMap.put("CMOK_RET_NUM", retryNumKey);
				 NaviAppUtil.onUmengEvent("CMOK_RET", versionMap);
				 break;
			 }
				// ---------------------分享-------------------//
			case 10100: {
			
				Bundle bundlea = (Bundle) msg.obj;
				String name = bundlea.getString("poiname");
				String address = bundlea.getString("districtname");
				// Replies missing a name or address, or arriving when no share request is pending,
				// are ignored. Clearing the flag and removing 10101 makes sure only the first
				// valid reply opens the dialog.
				if (name == null || address == null ||  !isGettingShareInfos) {
					break;
				}
				HFModesManager.closeProgress();
				isGettingShareInfos = false;
				handler.removeMessages(10101);
				CldCustomDialogUtil.showDialog(getContext(), 72, CM_Mode_B1.this);
			
	       		break;
			}

			default:
				break;
			}

		}
	}

	HFLayerWidget layTitle;
	private class MyURLSpan extends ClickableSpan {
		MyURLSpan(String url) {

		}

		@Override
		public void onClick(View widget) {		
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			// Link text is drawn in the theme colour without an underline.
			ds.setColor(getResources().getColor(R.color.c_3b8acc));
			ds.setUnderlineText(false);
		}

	}
	
	// 地图移动标记
	boolean istranslate = false;
}
