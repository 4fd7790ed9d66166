/*
 * Settings screen for clearing map caches and history and for restoring defaults or the
 * initial-install state, shown as a five-row expandable list with no children. onInit measures the
 * two map buffer files into a static size string, then initControls wires the back button, the
 * adapter, the row click listener and a message listener. Each row click opens a confirmation
 * dialog whose onSure runs the action, on the UI thread, on a CldTask worker, or in MyAsyncTask.
 * After a cache clear, message 2157 makes the listener set the label to "0KB" and redraw the list.
 * districtName and isfirstLogin are read at click time so the reset code can write them back after
 * CldSetting.clear().
 */
package com.belbetra.cm.ui.more.mode;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.listener.CldMapUpdateListener;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.util.CldKclanUtil;
import com.belbetra.cm.ui.navi.util.CldLocationUtil;
import com.belbetra.cm.ui.popularize.util.CldWebActivityCacheUtil;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.search.util.SearchHistoryBean;
import com.belbetra.cm.ui.sub.util.CldDiagramCityApi;
import com.belbetra.cm.util.CldDataFromat;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldNavigatorManager;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.cm.CldCallBackUtil;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.guide.CldGuideMessageManager;
import com.belbetra.cm.util.guide.GuideSharePreUtils;
import com.belbetra.cm.util.more.CldBitmapUtil;
import com.belbetra.cm.util.more.CldMoreUtil;
import com.belbetra.cm.util.search.CldDNPoiSearchUtil;
import com.belbetra.cm.util.search.CldNRPoiSearchUtil;
import com.belbetra.cm.util.search.CldSearchResultUtil;
import com.belbetra.cm.util.setting.CldSysSetting;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.cm.util.ucenter.CldKMessageUtil;
import com.belbetra.db.utils.CldDbUtils;
import com.belbetra.hy.ui.truck.mode.CldModeY1_M;
import com.belbetra.hy.util.truck.CldTruckLibUtil;
import com.belbetra.log.CldLog;
import com.belbetra.net.CldHttpClient;
import com.belbetra.net.wifi.CldWifiUtil;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.favorites.CldCloudDestination;
import com.belbetra.nv.favorites.CldFavoritesSync;
import com.belbetra.nv.mapmgr.CldMapOnlineCheck;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.setting.CldFavorSetting;
import com.belbetra.nv.setting.CldMapSetting;
import com.belbetra.nv.setting.CldNvSetting;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.logo.CldBllKLogo;
import com.belbetra.ols.module.logo.CldKLogoAPI;
import com.belbetra.setting.CldSetting;
import com.belbetra.utils.CldTask;

import hmi.packages.HPCommonAPI;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.io.File;
import java.util.ArrayList;

/**
* 类描述:恢复安装模式
*/

public class CldModeM26 extends BaseHFModeFragment {

	/**
	 * Label text for the first row, read by HMISetAdapter.getGroupData; set in onInit from the
	 * buffer file sizes and replaced by "0KB" when message 2157 arrives.
	 */
	private static String mapCacheSize;
	/**
	 * Id passed to bindControl for "btnLeft" and compared in HMIOnCtrlClickListener to recognise
	 * the back button.
	 */
	private final int WIDGET_ID_BTN_BACK = 1;
	private HFExpandableListWidget mListSetUp;
    // adapter
    private HMISetAdapter            hmisetAdapter;
    
    /**
     * Byte sizes of the two buffer files, recomputed in onInit and on message 2157.
     */
    private static int 					naviDBufCDTSize;							
    private static int					naviDBufCDXSize;  
    
    /**
     * Both paths are built once, when the class loads, from CldNaviCtx.getAppPath().
     */
    private static final String BUFCDTPATH = CldNaviCtx.getAppPath() + "/NaviDBuf.CDT";  //缓存必须删除的文件类型
    private static final String BUFCDXPATH = CldNaviCtx.getAppPath() + "/NaviDBuf.CDX";  //缓存必须删除的文件类型
    /**
     * Static so the dialog callbacks and MyAsyncTask can show toasts; set to the current activity
     * in onInit.
     */
    private static Context mContext = null;
    /**
     * Refreshed from CldSetting on every row click and written back by displaySystemInit after the
     * settings store is cleared.
     */
    private boolean isfirstLogin =true;
    /**
     * Refreshed from CldSetting on every row click and written back after CldSetting.clear() by
     * both reset paths, so the chosen region survives a reset.
     */
    private String districtName = null;
    
    @Override
	protected boolean onInit() {
        mContext = getActivity();
        // Sizes are measured before initControls so the first-row label already has a value when
        // the adapter first draws it.
        naviDBufCDTSize = getMapCacheSize(new File(BUFCDTPATH));
        naviDBufCDXSize = getMapCacheSize(new File(BUFCDXPATH));
        // The two sizes are added as ints, so a combined size above Integer.MAX_VALUE wraps.
        int naviDBufSize = naviDBufCDTSize + naviDBufCDXSize;
        mapCacheSize = CldDataFromat.bytesToString(naviDBufSize);
        initControls();
		return super.onInit();
	}
		
	@Override
    protected String getModeName() {
    	return "M26.lay";
	}

	/**
	 * 绑定控件侦听
	 */
	@Override
	protected boolean initControls() {
		// The back button and the hardware back key (onMessageProc) both end in
		// HFModesManager.returnMode().
		bindControl(WIDGET_ID_BTN_BACK, "btnLeft", new HMIOnCtrlClickListener());
		hmisetAdapter = new HMISetAdapter();
        // The list widget may be absent from the layout; clicks and redraws are then skipped
        // through the null checks here and in the message listener.
        mListSetUp = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListSetUp");
        if (mListSetUp != null) {
            mListSetUp.setAdapter(hmisetAdapter);
            mListSetUp.setOnGroupClickListener(new HMIListGroupClickListener());
        }
        setOnMessageListener(new HMIOnMessageListener());
		return true;
	}
	
	@Override
    protected boolean initLayers() {
        return false;
    }
	
	/**
	 * 获得缓存大小
	 * @param fileName
	 * @return
	 */
	public static int getMapCacheSize(File fileName) {
		int size = 0;
		File flist[];
		int filesize = 0;
		if (!fileName.exists()) {
			return 0;
		} else if (fileName.isDirectory()) {
			flist = fileName.listFiles();
			filesize = flist.length;
			for (int i = 0; i < filesize; i++) {
				size += getMapCacheSize(flist[i]);
			}
			return size;
		} else {
			return (int) fileName.length();
		}
	}
	
	/**
	 * 清除历史记录
	 */
	protected void cleanUpHistory() {
        //删除历史目的地
		CldUiRouteUtil.calUnInit();
		
		// 删除全部经由点
		CldRoute.clearRoute();
		
		//删除搜索历史
		CldDbUtils.deleteAll(SearchHistoryBean.class);
		
		//清除web活动
		CldDbUtils.deleteAll(CldBllKLogo.CldWebActivity.class);
		CldDbUtils.deleteAll(CldWebActivityCacheUtil.WebActivityDB.class);
		CldDbUtils.deleteAll(CldBllKLogo.CldWebTable.class);

		CldSearchResultUtil.clearSearchResultData();
        
		//清除云目的地
        CldCloudDestination.getInstance().recoverInitial();
        
	}
	
	/**
	 * 恢复初装
	 */
	private void defaultInit(){
		CldTask.execute(new Runnable() {
			@Override
			public void run() {
				displaySystemInit(0);
			}
		});
		
	}
	
	/**
	 * 恢复初装清除相关的数据
	 */
	private synchronized void defaultInitClearData(){
		displaySystemInit(1);
		cleanUpHistory();
	}
	
	/**
	 * Clears the settings store and writes back a fixed set of defaults; the value argument is not
	 * read.
	 */
	private void displaySystemInit(int value) {
		try {
			// 删除全部经由点
			CldRoute.clearRoute();
			CldLog.i("M26恢复初装-----清除路线");
			
			// The duid is read before CldSetting.clear() so it can be stored again right after the
			// clear.
			String duid = ""
					+ CldKAccountAPI.getInstance().getDuid();
			CldLog.i("M26恢复初装-----获取duid");
			//清除用户各项设置
			CldSetting.clear();
			CldLog.i("M26恢复初装-----清除导航设置");
			CldSetting.put("duid", duid);
			CldLog.i("M26恢复初装-----恢复初装后重设duid");
			// 保存用户设置的默认地区
			CldSetting.put("districtName", districtName);
			CldLog.i("M26恢复初装-----重新保存用户设置地区");
			// 关闭热点
			CldWifiUtil.enableAp(false);
			CldLog.i("M26恢复初装-----设置无线热联开关到默认");
			//收藏夹设置
			CldFavorSetting.setCloudDestDuration(86400L);
			CldFavorSetting.setAutoSyncKCloud(true);
			CldLog.i("M26恢复初装-----设置收藏云同步开关到默认状态");
			CldFavorSetting.setAutoSyncForWifi(true);
			CldLog.i("M26恢复初装-----设置wifi下自动同步开关到默认状态");
			CldSysSetting.setFirstUseKCloud(true);
			CldLog.i("M26恢复初装-----恢复首次进入k云页面");
			CldSetting.put("w_is_checked", true);
			CldSetting.put("w_is_enter", true);
			CldLog.i("M26恢复初装-----重置特别提示页");
			CldSetting.put("version_code", CldNvBaseEnv.getAppVersionCode());
			CldLog.i("M26恢复初装-----恢复默认设置情况下，保存版本号。");
		    CldSetting.put("cld_ucenter_is_first_login", isfirstLogin);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	/**
	 * 删除子文件夹
	 * @param file  要清理的目录
	 * @param value 为0时保留AddrParams.cld和RPRouteSchemeParams.cld
	 */
	public  void  deleteDirectoryDocument(File file, int value) { 
		// ArrayList保存file对象  
		ArrayList<File> list = new ArrayList<File>();  

        if (file == null || !file.exists()) {  
            return;  
        }  

        //删除当前目录包括文件夹和文件  
        File[] files = file.listFiles();  
        for (int i = 0; i < files.length; i++) {
           if (files[i].isDirectory()) {
        	   deleteAllFile(files[i].getPath());
           } else {  
        	   if(!files[i].getName().endsWith("systemsetting.cld") && !files[i].getName().endsWith("AddrParams.cld") && !files[i].getName().endsWith("RPRouteSchemeParams.cld")){
        		   files[i].delete();  
        	   }
           }  
        }
         /* 
         * and all the directories in this directory than add all 
         * the files in those directories       
         */  
        for (int i = 0; i < list.size(); i++) {  
            String[] temp = list.get(i).list();  
            File[] temp1 = new File [temp.length];  
            for (int f = 0; f < temp.length; f++) {  
                temp1[f] = new File (temp[f]);  
            }  
            //删除子目录  
            int count = temp1.length;
            for (int j = 0; j < count; j++) {  
                if (temp1[j].isDirectory())  
                    list.add(temp1[j]);  
                else{
                	if(!files[j].getName().endsWith("systemsetting.cld")){
                		if(value == 0){
                			if(!files[j].getName().endsWith("AddrParams.cld") && !files[j].getName().endsWith("RPRouteSchemeParams.cld")){
                    			files[j].delete(); 
                    		}
                		}else
                			files[j].delete(); 
                	}
                }
            }  
        }  
      /* 
      * and than delete all directory 
      */  
      for (int i = list.size() - 1; i >= 0; i--) {  
           list.get(i).delete();  
      }  
  }  
	
	/**
	 * Deletes files depth first under path; directories themselves are not removed, so the
	 * directory tree stays in place.
	 */
	public static boolean deleteAllFile(String path) {
		boolean flag = false;
		File file = new File(path);
		if (!file.exists()) {
			return flag;
		}
		if (file.isDirectory()) {
			File[] tempList = file.listFiles();
			for (int i = 0; i < tempList.length; i++) {
				flag = deleteAllFile(tempList[i].getPath());
			}
		} 
		if (file.isFile()) {
			file.delete();
		}
		return flag;
	}
	
	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument hpEvent) {
		// 返回键
		if (hpEvent.eventType == HPWidgetEventType.eWidgetEventType_Key) {
			// Only the key-up of the back key is consumed, so the key-down does not also return
			// the mode.
			if (hpEvent.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK
					&& hpEvent.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
				HFModesManager.returnMode();
				return true;
			}
		}
		return super.onMessageProc(hpEvent);
	}

	@Override
	protected boolean onReEnter() {
		return super.onReEnter();
	}

	class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget widget) {
            int widgetId = widget.getId();
            if (widgetId == WIDGET_ID_BTN_BACK) {
                HFModesManager.returnMode();
            }
        }
    }
	
	/**
	 * 清空缓存基础数据的消息监听 
	 */
	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface{

		@Override
		public void OnHandleMessage(Context context, Message message) {
			// 2157 is the id sent by the map-cache row and by MyAsyncTask after the online map
			// buffer is cleared.
			if(message.what == 2157){
				naviDBufCDTSize = getMapCacheSize(new File(BUFCDTPATH));
				naviDBufCDXSize = getMapCacheSize(new File(BUFCDXPATH));
				// The label is forced to "0KB" instead of being built from the re-read sizes.
				mapCacheSize = "0KB";
				if(mListSetUp != null){
					// Redrawing makes the adapter call getGroupData again, which puts the new
					// mapCacheSize text on the first row.
					mListSetUp.notifyDataChanged();
				}
			}
		}
	}
	
	/** 
     * 点击list的项的监听 
     */
    protected class HMIListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface
    {
    	
        @Override
        public void OnClick(HFBaseWidget mListSetUp, HFLayerWidget item, int groupPosition)
        {
            // Repeated taps that come too quickly are ignored, so only one dialog opens.
            if (CldBitmapUtil.isFastDoubleClick())
            {
                return;
            }
            // Both values are captured before any reset runs, because the reset paths clear the
            // settings store and then write these fields back.
            districtName = CldSetting.getString("districtName");
            isfirstLogin = CldSetting.getBoolean("cld_ucenter_is_first_login");
            // The adapter reports five groups, so positions run from 0 to 4; positions 2 and 5 do
            // nothing.
            switch (groupPosition)
            {
                case 0:
                	CldPromptDialog.PromptDialogListener dialog = new CldPromptDialog.PromptDialogListener() {
						@Override
						public void onSure() {
							// Clears the online map buffer, then posts 2157 so the label shows
							// "0KB".
							HPCommonAPI hpCommon = CldNvBaseEnv.getHpSysEnv().getCommonAPI();
							//清除在线缓存
							CldMapOnlineCheck.setClearOnlineMapBuffer();
							hpCommon.setOnlineParams(1, null);
							//刷新地图界面信息
							sendMessage(2157,hpCommon);
							
							ToastDialog.showToast(mContext, getString(R.string.clear_suecess));
						}
						
						@Override
						public void onCancel() {
						}
					};
					CldPromptDialog.createPromptDialog(getContext(), getString(R.string.sure_clearmap),null, getString(R.string.clear), getString(R.string.cancel), dialog);
                    break;
                case 1:
                    CldPromptDialog.PromptDialogListener dialog1 = new CldPromptDialog.PromptDialogListener() {
					@Override
					public void onSure() {
						// Runs on the UI thread inside the dialog callback.
						cleanUpHistory();
						ToastDialog.showToast(mContext, getString(R.string.clear_record_suecess));
					}
					
					@Override
					public void onCancel() {
					}
				};
				CldPromptDialog.createPromptDialog(getContext(), getString(R.string.clear_record_title), getString(R.string.clear_search_record), getString(R.string.clear), getString(R.string.cancel), dialog1);
                    break;
                case 2:
                    break;
                case 3:
                    CldPromptDialog.PromptDialogListener dialog3 = new CldPromptDialog.PromptDialogListener() {
					@Override
					public void onSure() {
						// Returns before resetting anything if the fragment is no longer attached
						// to an activity.
						if (getActivity() == null) {
                            return;
                        }
						CldKclanUtil.uninit();
						CldMapSetting.resetParams();
	    			    CldNvSetting.resetParams();
	    			    CldNavigatorManager.resetNavigatorAngleView();
						// The map and navigation parameters are reset synchronously above; the
						// settings store is rewritten later on a worker, so the toast can appear
						// before that finishes.
						CldModeM26.this.defaultInit();
						ToastDialog.showToast(mContext, getString(R.string.recover_setting_sucess));
						// For project type 2, the Y1_M mode is opened with flags telling it the
						// call comes from this screen and that no truck parameters are set.
						if(CldNvBaseEnv.getProjectType() == 2){
							Intent intent_M26 = new Intent(getContext(), CldNaviCtx.getClass("Y1_M"));
							intent_M26.putExtra("isFromM26", true);
							intent_M26.putExtra("KEY_Y1_TRUCKPARAM_HASSET", false);
		    			    HFModesManager.createMode(intent_M26);
						}
					}
					
					@Override
					public void onCancel() {
					}
				};
                CldPromptDialog.createPromptDialog(getContext(), getString(R.string.sure_recover_setting), getString(R.string.recover_seting), getString(R.string.recover), getString(R.string.cancel), dialog3);
                break;
                case 4:
                	CldPromptDialog.PromptDialogListener dialog4 = new CldPromptDialog.PromptDialogListener() {
					@Override
					public void onSure() {
						// Runs on the thread-pool executor, so it may run alongside other
						// AsyncTasks.
						new MyAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
					
					@Override
					public void onCancel() {
					}
				};
				CldPromptDialog.createPromptDialog(getContext(), getString(R.string.sure_recover_init), getString(R.string.init_userdata), getString(R.string.recover), getString(R.string.cancel), dialog4);
                    break;
                case 5:
                    break;
                default:
                    break;
            }
        }
    }
    
 // 恢复初装
 	private class MyAsyncTask extends AsyncTask<Void, Integer, Boolean> {
 		
 		@Override
 		protected Boolean doInBackground(Void... result) {
 			// Start time, used at the end to log how long the reset took.
 			long utcInit = System.currentTimeMillis();
 			// 退出Kclan
 			CldKclanUtil.uninit();
 			CldLog.i("M26恢复初装-----重置KClan");
 			// 删除所存账户等相关信息(清空本地的帐号数据)
 			CldKAccountUtil.getInstance().uninit();
 			CldLog.i("M26恢复初装-----清除帐户相关数据");
 			// 清楚所有消息(清空消息中心的消息)
 			CldKMessageUtil.getInstance().uninit();
 			CldLog.i("M26恢复初装-----清除我的消息数据");

 			// 强制退出Logo模块
 			CldKLogoAPI.getInstance().uninit();
 			CldLog.i("M26恢复初装-----清除Logo模块数据");
 			//清除云目的地
 			CldCloudDestination.getInstance().recoverInitial();
 			CldLog.i("M26恢复初装-----重置云目的地");
 			// 重置地图设置
 			CldMapSetting.resetParams();
 			CldLog.i("M26恢复初装-----重置地图设置");
 			// 重置导航设置
 			CldNvSetting.resetParams();
 			CldLog.i("M26恢复初装-----重置导航设置");
 			// 退出社区图组
 			CldDiagramCityApi.getInstance().unInit();
 			// 清空内存与硬盘缓存
 			CldHttpClient.cleanDiskCache();
 			CldHttpClient.cleanLruCache();
 			//清空三维模型缓存数据
 			CldNavigatorManager.resetNavigatorAngleView();
			CldLog.i("M26恢复初装----恢复参数");
 			SocialToolDeauthorize();
 			//清楚在线地图
			HPCommonAPI hpCommon = CldNvBaseEnv.getHpSysEnv().getCommonAPI();
			//清除在线缓存
			CldMapOnlineCheck.setClearOnlineMapBuffer();
			hpCommon.setOnlineParams(1, null);
			CldLog.i("M26恢复初装-----清除地图缓存");
			//刷新地图界面信息
			sendMessage(2157,hpCommon);
 			
 			// 清除路线规划中的路线
 			CldRoute.clearRoute();
 			CldLog.i("M26恢复初装-----清除路线");
 			
 			// The duid is captured before CldSetting.clear() and stored again just after it, as in
 			// displaySystemInit.
 			String duid = ""
 					+ CldKAccountAPI.getInstance().getDuid();
 			CldLog.i("M26恢复初装-----获取duid");
 			
 			//清除所有向导记录
 			GuideSharePreUtils.clearGuide();
 			//清除用户各项设置
 			CldSetting.clear();
 			CldSetting.put("w_is_enter", false);
 			CldSetting.put("has_short_cut", true);
 			CldLog.i("M26恢复初装-----清除导航设置");
 			CldSetting.put("duid", duid);
 			CldLog.i("M26恢复初装-----恢复初装后重设duid");
 			// 保存用户设置的默认地区
 			CldSetting.put("districtName", districtName);
 			CldLog.i("M26恢复初装-----重新保存用户设置地区");
 			// 关闭热点
 			CldWifiUtil.enableAp(false);
 			CldLog.i("M26恢复初装-----设置无线热联开关到默认");
 			//收藏夹设置
 			CldFavorSetting.setCloudDestDuration(86400L);
 			CldFavorSetting.setAutoSyncKCloud(true);
 			CldLog.i("M26恢复初装-----设置收藏云同步开关到默认状态");
 			CldFavorSetting.setAutoSyncForWifi(true);
 			CldLog.i("M26恢复初装-----设置wifi下自动同步开关到默认状态");
 			CldSysSetting.setFirstUseKCloud(true);
			CldLog.i("M26恢复初装-----恢复首次进入k云页面");
 			CldSetting.put("w_is_checked", false);
 			CldSetting.put("w_is_enter", false);
 			CldSetting.put("w_notice", true);
 			CldLog.i("M26恢复初装-----重置特别提示页");
 			CldSetting.put("version_code", CldNvBaseEnv.getAppVersionCode());
 			CldLog.i("M26恢复初装-----恢复默认设置情况下，保存版本号。");
 			
 			//清除语音播报项设置
			CldGuideMessageManager.clear();
 			
 			// 保存版本号
 			CldSetting.put("version_code", 0);
 			CldLog.i("M26恢复初装-----恢复到初装，保存特别提示标识到默认状态");
 			
 			CldFavoritesSync.getInstance().setSynchingFlag(0);
 			//清楚收藏夹缓存数据
 			CldSetting.put("synchTime", CldNaviCtx.getAppContext().getResources().getString(R.string.synchInfor));
 			// Empties the files under the parameter directory before the favourites sync switches
 			// its collect data directory.
 			deleteAllFile(CldNaviCtx.getAppParamFilePath());
			CldFavoritesSync.getInstance().switchCollectDataDir();
			CldLog.i("M26恢复初装-----恢复到初装切换目录");
 			
 			// Uses the static context set in onInit to remove the two home-screen shortcuts by
 			// their string resource names.
 			CldMoreUtil.deleteShortCut(mContext,mContext.getString(R.string.native_tohome));//删除桌面回家的快捷键
 			CldMoreUtil.deleteShortCut(mContext,mContext.getString(R.string.native_tocommpany));//删除桌面回公司的快捷键
 			//清除历史目的地
 			cleanUpHistory();
 			//重置标识
			CldMapUpdateListener.misFirstLocation = false;
			CldLog.d("uninit", "uninit utc:"
					+ (System.currentTimeMillis() - utcInit));
			CldCallBackUtil.getInstance().unInit();
			// Truck parameters are cleared only for project type 2, matching the truck mode opened
			// in onPostExecute.
			if(CldNvBaseEnv.getProjectType() == 2){
				CldTruckLibUtil.clearTruckParam();
			}
 			return true;
 		}
 		
 		@Override
 		protected void onPostExecute(Boolean result) {
 			super.onPostExecute(result);
 			// Clears location and the near-route and destination search data on the UI thread once
 			// the background reset has returned.
 			CldLocationUtil.unInit();
 			CldNRPoiSearchUtil.clearNearRouteData();
 			CldLog.i("M26恢复初装-----清除搜索到的数据");
 			
 			CldDNPoiSearchUtil.clearDNData();
 			ToastDialog.showToast(mContext, "已恢复到初装状态");
			if(CldNvBaseEnv.getProjectType() == 2){
				Intent intent_M26 = new Intent(getContext(), CldModeY1_M.class);
				intent_M26.putExtra("isFromM26", true);
				intent_M26.putExtra("KEY_Y1_TRUCKPARAM_HASSET", false);
	 		    HFModesManager.createMode(intent_M26);
			}
 		}

	}
 	
	private void SocialToolDeauthorize(){
	}
	
    
    /**
     * 设置adapter
     */
	public class HMISetAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
		
		@Override
		public int getGroupCount() {
			return 5;
		}

		@Override
		public int getChildCount(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupData(int groupPosition, View view) {
			// The row view is assumed to be an HFLayerWidget containing a "lblMapCache" label;
			// other rows are returned as they are.
			HFLayerWidget item = (HFLayerWidget) view;
			if (groupPosition == 0) {
				HFLabelWidget lblMapCache = (HFLabelWidget) item.findWidgetByName("lblMapCache");
				if (lblMapCache != null) {
					lblMapCache.setText("清空地图缓存（" + mapCacheSize + "）");
				}
			}

			return view;
		} 

		@Override
		public View getChildData(int groupPosition, int childPosition, View view) {
			return null;
		}

	}

}
