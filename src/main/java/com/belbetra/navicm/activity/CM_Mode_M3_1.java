/*
 * Provides a settings screen, laid out by "M3_1.lay", whose list offers four actions: clearing the
 * map cache, clearing history tables, restoring default settings and formatting app data. Tapping
 * a group opens a confirmation dialog numbered 9 to 12, and onDialogItemClick runs the matching
 * action when button 0 is chosen. Restore and format run displaySystemInit on a worker thread with
 * flag 0 or 1; it resets settings, deletes parameter files and posts MSG_DEFAULT_INITIATION. Cache
 * clearing posts MSG_RECOVERY_MAP so the message listener re-measures the cache files and redraws
 * the size label. Static cache sizes and the context are shared by onInit, the message handler and
 * the adapter.
 */
package com.belbetra.navicm.activity;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.navi.ui.utils.CldFavoritesUtil;
import com.belbetra.cm.navi.ui.utils.CldSynchUtil;
import com.belbetra.cm.online.api.CldUserCenterUtil;
import com.belbetra.cm.util.CldSysSetting;
import com.belbetra.navicm.appframe.HMIGroupsCoupons;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.cldbluegps.CldPioneerBlueGPS;
import com.belbetra.navicm.databases.CMDataBaseQuery;
import com.belbetra.navicm.entity.InitializationBeansKey;
import com.belbetra.navicm.entity.SystemDataDeal;
import com.belbetra.navicm.kyun.CldNewsApi;
import com.belbetra.navicm.util.CldBitmapsHelper;
import com.belbetra.navicm.util.CldCustomDialogUtil;
import com.belbetra.navicm.util.CldMyRouteNews;
import com.belbetra.ols.api.CldKAccountAPI;
import com.belbetra.ols.api.CldKServiceAPI;
import com.belbetra.setting.CldSetting;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMInfoAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

import hmi.mapctrls.HPMapView;
import hmi.packages.HPCommonAPI;
import hmi.packages.HPOffenUsedAPI;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPSysEnv;

import java.io.File;
import java.util.ArrayList;

public class CM_Mode_M3_1   extends BaseHFModeFragment {
	
    /**
     * Static so that the static getMapCacheSize can show its toast; onInit assigns it before the
     * first size measurement.
     */
    private static Context mContext = null;
    private static final int WIDGET_ID_BTN_BACK = 1;
    // 默认初始化完成
    private static final int MSG_DEFAULT_INITIATION = 10025;
    // 地图缓存已清空
    private static final int MSG_RECOVERY_MAP = 10026;
    
    /**
     * Expandable list named "lstEmptyrEcovery" in the layout; it holds the four action groups.
     */
    private HFExpandableListWidget mLstCircum = null;
    private HPRoutePlanAPI pRpApi;
    private static final String DESCRIPTOR = "com.umeng.share";
    private HPSysEnv mSysEnv = null;
    private UMSocialService mController = null;
    private InitializationBeansKey initializationBeansKey = null;

    /**
     * The two map cache files whose combined byte size appears in the first list item.
     */
    private static final String BUFCDTPATH = NaviAppCtx.getAppPath() + "/" + "NaviDBuf.CDT";
    private static final String BUFCDXPATH = NaviAppCtx.getAppPath() + "/" + "NaviDBuf.CDX";
    /**
     * Byte counts kept as int and formatted into mapCacheSize; recomputed in onInit and on every
     * MSG_RECOVERY_MAP.
     */
    private static int naviDBufCDTSize,naviDBufCDXSize;
    private static String mapCacheSize;
    private String systemDataFilePath = "";
    /**
     * Read from CldSetting on each list tap so that displaySystemInit can write it back after
     * CldSetting.clear() wipes the settings.
     */
    private String districtName = null;
    private HPMapView mapView;
    
    @Override
	protected String getModeName() {
		return "M3_1.lay";
	}
    
    @Override
    protected boolean onInit() {
	    	// mContext must be set before getMapCacheSize runs, because a missing cache file shows
	    	// a toast with this context.
	    	mContext = getActivity();
	    	mSysEnv = NaviAppCtx.getHPSysEnv();
	    	pRpApi = mSysEnv.getRoutePlanAPI();
	    	mapView=sysEnv.getMapView();
	    	mController = UMServiceFactory.getUMSocialService(DESCRIPTOR, RequestType.SOCIAL);
	    	// Measured at start so the adapter's first label already has a size to show.
	    	naviDBufCDTSize = getMapCacheSize(new File(BUFCDTPATH));
	    	naviDBufCDXSize = getMapCacheSize(new File(BUFCDXPATH));
	        mapCacheSize = NaviAppUtil.bytesToString(naviDBufCDTSize + naviDBufCDXSize);
	    	systemDataFilePath = NaviAppCtx.getSystemDataFilePath();
	    	initializationBeansKey = HMIModeUtils.initializationBeansKey;
	        initControls();
	        return true;
    }
    
    /**
     * Binds the back button to widget id 1, attaches the adapter and group listener only when the
     * list widget is found, then registers the message listener; it always returns true.
     */
    private boolean initControls() {
        
        HMIOnCtrlClickListener listener = new HMIOnCtrlClickListener();
        HMIModeUtils.initControl(WIDGET_ID_BTN_BACK, this, "btnReturn", listener, true, true);
        
        mLstCircum = (HFExpandableListWidget) HMIModeUtils.findWidgetByName(this, "lstEmptyrEcovery");
        if(mLstCircum != null){
        	mLstCircum.setAdapter(new HMIMenusAdapter());
        	mLstCircum.setOnGroupClickListener(new HMIListGroupClickListener());
        }
        setOnMessageListener(new HMIOnMessageListener());
        return true;
    }


    /**
     * Recursively sums byte lengths: a file contributes its length cast to int, and a directory
     * contributes the sum of its entries. A missing path adds 0 and shows an error toast. Example:
     * a 3,000,000-byte CDT and a 500,000-byte CDX give 3,500,000, which bytesToString formats.
     */
    public static int getMapCacheSize(File f){
		int size = 0;
		if (f.exists()) {
			if (f.isDirectory()) {
				File flist[] = f.listFiles();
				for (File file : flist) {
					size = size + getMapCacheSize(file);
				}
			} else {
				size = (int) f.length();
			}
		} else {
			Toast.makeText(mContext, "错误：未找到NaviDBuf.CDT或NaviDBuf.CDX文件！",
					android.widget.Toast.LENGTH_SHORT).show();
		}
		return size;
    }
    
    protected class HMIListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface{
		@Override
		public void OnClick(HFBaseWidget parent, HFLayerWidget sender,
				int groupIndx) {
			// Repeated quick taps are ignored, so one tap opens one dialog.
			if( !CldBitmapsHelper.isFastDoubleClick()){
				districtName = CldSetting.getString("districtName");
				// Group index maps to dialog id: 0→9 map cache, 1→10 history, 2→11 restore
				// defaults, 3→12 format; onDialogItemClick uses the same ids.
				if (groupIndx == 0 ) {
					CldCustomDialogUtil.showDialog(getActivity(), 9, CM_Mode_M3_1.this);
				}else if (groupIndx == 1) {
					CldCustomDialogUtil.showDialog(getActivity(), 10, CM_Mode_M3_1.this);
				}else if (groupIndx == 2) {
					CldCustomDialogUtil.showDialog(getActivity(), 11, CM_Mode_M3_1.this);
				}else if (groupIndx == 3) {
					CldCustomDialogUtil.showDialog(getActivity(), 12, CM_Mode_M3_1.this);
				}
			}
		}
    }
    /**
     * 恢复app默认数据
     */
    private void defaultInit(){
    	// Runs the restore with flag 0 off the UI thread; the result returns through
    	// sendEmptyMessage.
    	new Thread(new Runnable() {
			@Override
			public void run() {
				displaySystemInit(0);
			}
		}).start();
    }
    /**
     * 格式化app数据
     */
    private synchronized void defaultInitClearData(){
		// Starts the format with flag 1; two runs cannot overlap because displaySystemInit is
		// synchronized on this instance.
		new Thread(new Runnable() {
			@Override
			public void run() {
				displaySystemInit(1);
			}
		}).start();
    }
    @Override
    public void onDialogItemClick(int whichDialog, int whichButton) {
    	// Only button 0 triggers an action; any other button closes the dialog with no effect.
    	switch (whichButton) {
		case 0:
			// Clearing the cache calls setOnlineParams(1, null) and then posts MSG_RECOVERY_MAP so
			// the label is re-measured. The toast appears at once, without waiting for the
			// handler.
			if (whichDialog == 9) {
				HPCommonAPI commonapi = NaviAppCtx.getHPSysEnv().getCommonAPI();
				commonapi.setOnlineParams(1, null);
				sendMessage(MSG_RECOVERY_MAP, commonapi);
				Toast.makeText(getActivity(), "操作成功", Toast.LENGTH_SHORT).show();
			}else if (whichDialog == 10) {
				cleanUpHistory();
				Toast.makeText(getActivity(), "操作成功", Toast.LENGTH_SHORT).show();
			}else if (whichDialog == 11) {
				defaultInit();
				Toast.makeText(getActivity(), "操作成功", Toast.LENGTH_SHORT).show();
			}else if (whichDialog == 12) {
				// The format thread starts first, while the steps below run at the same time on
				// this thread: revoking share logins, clearing the cache as in dialog 9, deleting
				// route messages, setting the GPS status to 0 and resetting the news API.
				defaultInitClearData();
				//关闭所有的connect
				SocialToolDeauthorize();
				HPCommonAPI commonapi = NaviAppCtx.getHPSysEnv().getCommonAPI();
				commonapi.setOnlineParams(1, null);
				sendMessage(MSG_RECOVERY_MAP, commonapi);
				CldMyRouteNews.DeleteMyRouteMsg();
				CldPioneerBlueGPS.getInstance().SetPioneerBlueGPSStauts(0);
				CldNewsApi.getinstance().reset();
				Toast.makeText(getActivity(), "操作成功", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
    }
    
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
		@Override
        public void OnHandleMessage(Context context, Message msg) {
            // MSG_DEFAULT_INITIATION recenters the map after a restore. MSG_RECOVERY_MAP repeats
            // the onInit size measurement so the redrawn first item shows the new cache size.
            switch (msg.what) {
            case MSG_DEFAULT_INITIATION:
            	HMIModeUtils.setMapcenterControl(CM_Mode_M3_1.this, mapView, sysEnv);
            	mLstCircum.notifyDataChanged();
                break;
            case MSG_RECOVERY_MAP:
        	    naviDBufCDTSize = getMapCacheSize(new File(BUFCDTPATH));
    	    	naviDBufCDXSize = getMapCacheSize(new File(BUFCDXPATH));
    	        mapCacheSize = NaviAppUtil.bytesToString(naviDBufCDTSize + naviDBufCDXSize);
            	mLstCircum.notifyDataChanged();
            	break;
            default:
                break;
            }
        }
    }
    
    class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget sender) {
            switch (sender.getId()) {
            case WIDGET_ID_BTN_BACK:// 返回
                HFModesManager.returnMode();
                break;
            default:
                break;
            }
        }
    }
    
    /**
     * 删除指定目录下的文件和子目录（保留设置文件和user目录），目录不存在时直接返回
     * @param filePath 目录
     * @param whichFlag 0：子目录中保留地址和路线方案参数文件
     */

    public void deleteDirectoryDocument(File filePath, int whichFlag) {
		// allDirList serves as a breadth-first queue: subdirectories found while scanning are
		// appended, so later entries lie deeper in the tree.
		ArrayList<File> allDirList = new ArrayList<File>();
		if (filePath == null || !filePath.exists()) {
			return;
		}

		File[] arrSubFiles = filePath.listFiles();
		for (int i = 0; i < arrSubFiles.length; i++) {
			if (arrSubFiles[i].isDirectory()) {
				// Top-level directories whose name ends in "user" are never queued, so they and
				// everything in them are kept.
				if (!TextUtils.isEmpty(arrSubFiles[i].getName()) && arrSubFiles[i].getName().length() > 0
						&& !arrSubFiles[i].getName().endsWith("user")) {
					allDirList.add(arrSubFiles[i]);
				}
			} else {
				// At the top level these three files are kept whatever whichFlag is.
				if (arrSubFiles[i].getName().endsWith("systemsetting.cld")
						|| arrSubFiles[i].getName().endsWith("AddrParams.cld")
						|| arrSubFiles[i].getName().endsWith("RPRouteSchemeParams.cld")) {
					continue;
				} else {
					arrSubFiles[i].delete();
				}
			}
		}

		// The loop re-reads size() on each pass, so directories appended during the scan are
		// processed too.
		for (int x = 0; x < allDirList.size(); x++) {
			File tempDir = allDirList.get(x);
			String[] files = tempDir.list();
			File[] tempArrFiles = new File[files.length];
			
			for (int i = 0; i < files.length; i++) {
				File file = new File(tempDir, files[i]);
				tempArrFiles[i] = file;
			}

			for (int i = 0; i < tempArrFiles.length; i++) {
				if (tempArrFiles[i].isDirectory()) {
					allDirList.add(tempArrFiles[i]);
				} else {
					// Inside subdirectories systemsetting.cld is always kept, while the address
					// and route-scheme files are kept only when whichFlag is 0. Example: with flag
					// 1, sub/AddrParams.cld is deleted; with flag 0 it stays.
					if (tempArrFiles[i].getName().endsWith("systemsetting.cld")) {
						continue;
					}

					if (whichFlag == 0) {
						if (tempArrFiles[i].getName().endsWith("AddrParams.cld")
								|| tempArrFiles[i].getName().endsWith("RPRouteSchemeParams.cld")) {
							continue;
						} else {
							tempArrFiles[i].delete();
						}
					} else {
						tempArrFiles[i].delete();
					}
				}
			}
		}

		// Deleting from the end removes the deepest directories before their parents.
		// File.delete() fails on a directory that is not empty, so any directory still holding a
		// kept file remains.
		for (int j = allDirList.size() - 1; j >= 0; j--) {
			allDirList.get(j).delete();
		}
	}


    /**
     * Revokes authorization only on the four share platforms that are currently authorized.
     */
    private void SocialToolDeauthorize(){
    	if(UMInfoAgent.isOauthed(getContext(), SHARE_MEDIA.SINA)){
    		deleteOauth(SHARE_MEDIA.SINA);	
    	}
    	if(UMInfoAgent.isOauthed(getContext(), SHARE_MEDIA.TENCENT)){
    		deleteOauth(SHARE_MEDIA.TENCENT);	
    	}
    	if(UMInfoAgent.isOauthed(getContext(), SHARE_MEDIA.RENREN)){
    		deleteOauth(SHARE_MEDIA.RENREN);	
    	}
    	if(UMInfoAgent.isOauthed(getContext(), SHARE_MEDIA.DOUBAN)){
    		deleteOauth(SHARE_MEDIA.DOUBAN);	
    	}
    }
    private void deleteOauth(SHARE_MEDIA mMedia){
    	//如果要取消授权，请采用此代码进行操作
    	mController.deleteOauth(mContext, mMedia, new SocializeListeners.SocializeClientListener(){
    		@Override
    		public void onStart() {
    		}
    		@Override
    		public void onComplete(int status, SocializeEntity entity) {
    		}
    });
    }
    /**
     *   还原数据到初始状态
     *   */
    private synchronized void displaySystemInit(int flag){
    	try {
    		// Clears the current route, then rewrites default system data and reads it back. If
    		// the read returns null, defaults are written again and the shared HMIModeUtils object
    		// is used instead.
    		pRpApi.clearRoute();
    		SystemDataDeal.SystemInitData(systemDataFilePath);
 	    	InitializationBeansKey localBeansKey = SystemDataDeal.getLocalObject(systemDataFilePath);
 	    	if(localBeansKey != null){
 	    		HMIModeUtils.initializationBeansKey = localBeansKey;
 	    		initializationBeansKey = HMIModeUtils.initializationBeansKey;
 	    	}else{
 	    		SystemDataDeal.SystemInitData(systemDataFilePath);
 	    		initializationBeansKey = HMIModeUtils.initializationBeansKey;
 	    	}
 	    	
 	    	// The device id is read before CldSetting.clear() and restored afterwards, so it
 	    	// survives the reset; appending "" turns it into a string.
 	    	String mDuid = CldKServiceAPI.getInstance().getDuid()+"";
 	    	CldSetting.clear();
 	    	CldSetting.put("duid", mDuid);
 	    	CldSetting.put("key_is_voucher", 0);
 	    	CldSetting.put("key_is_checked", false);
 	    	CldSetting.put("districtName", districtName); //记录用户选择的城市
 	    	CldSysSetting.setCloudDestDuration(86400L);//设置目的地数据收集时间
 	    	CldSysSetting.setAutoSyncKCloud(true);//收藏夹数据实时同步开启
 	    	CldSysSetting.setAutoSyncForWifi(true);//WiFi下自动同步开启
 	    	CldSysSetting.setFirstUseKCloud(true);//第一次提示默认为true
 	    	CldSysSetting.setAutoSyncCloudDestDuration(true);//设置目的地数据同步开启
    	
	    	// Formatting also logs the user out, overwrites frequently-used slots 0 and 1 with
	    	// empty items and saves them, clears history, and resets the favorites and sync state.
	    	if (flag == 1) { // flag=1 表示格式化数据
	    			//退出登录
	    			CldKAccountAPI.getInstance().getLoginName();
	    			CldUserCenterUtil.getInstance(getApplication()).loginOut();
	    			hmi.packages.HPOffenUsedAPI.HPOffenUsedItem offenUsedItem = new HPOffenUsedAPI.HPOffenUsedItem();
	    			HPOffenUsedAPI hpOffenUsedAPI = sysEnv.getOffenUsedAPI();
	    			hpOffenUsedAPI.setItem(0, offenUsedItem);
	    			hmi.packages.HPOffenUsedAPI.HPOffenUsedItem offenUsedItem2 = new HPOffenUsedAPI.HPOffenUsedItem();
	    			hpOffenUsedAPI.setItem(1, offenUsedItem2);
	    			hpOffenUsedAPI.save();
					//清除搜索记录
	    			cleanUpHistory();
	    			//数据还原并清空同步时间
	    			CldSynchUtil.getInstance().setSynchingFlag(0);
					CldFavoritesUtil.recoverFavorite();
					String defaultInfor = NaviAppCtx.getCurrentContext().getResources().getString(R.string.synchInfor);
					CldSetting.put("synchTime",defaultInfor);
					CldSynchUtil.getInstance().switchCollectDataDir(true); 
	    	}
 	    	HMIGroupsCoupons. getInstatnce().isGetCoupons =false;
 	    	/*删除本地存储的文件目录*/
			deleteDirectoryDocument(new File(NaviAppCtx.getAppParamFilePath()), flag);
			// Sets a fixed default district id and name, then applies the id to the system
			// environment.
			CM_Mode_S1.districtId = 440300;
			CM_Mode_S1.districtName = "深圳市";
			HMIModeUtils.setCurrentDistrictId(sysEnv, CM_Mode_S1.districtId);
 	    	// The map is recentred only when a bean key exists; otherwise no message is posted.
 	    	if(initializationBeansKey != null){
 	    		sendEmptyMessage(MSG_DEFAULT_INITIATION);
 	    	}
    	} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Shows four fixed groups with no children; only group 0 changes, with its label showing
     * mapCacheSize, and every group returns the view it was given.
     */
    private class HMIMenusAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget{

		public int getGroupCount() {
			return 4;
		}

		@Override
		public View getChildData(int groupIndx, int dataIndx, View view) {
			return null;
		}

		@Override
		public int getChildCount(int arg0) {
			return 0;
		}

		@Override
		public View getGroupData(int groupIndx, View view) {
			HFLayerWidget listItem = (HFLayerWidget)view;
			if(groupIndx == 0){
				HFLabelWidget hflabel = (HFLabelWidget) listItem.findWidgetByName("lblEmptyCache");
				if(hflabel != null){
					hflabel.setText("清空地图缓存（" + mapCacheSize + "）");
				}
			}
			return view;
		}

    }
    
    @Override
    protected boolean onClose() {
    	// On close, the system data is written to the file and read back, but only when a
    	// non-empty path is available.
    	String systemDataFilePath = NaviAppCtx.getSystemDataFilePath();
    	if (systemDataFilePath != null
    			&& systemDataFilePath.length() > 0) {
    		SystemDataDeal.writerObject(systemDataFilePath);
    		SystemDataDeal.getLocalObject(systemDataFilePath);
    	}
    	return super.onClose();
    }

    protected void cleanUpHistory() {
		// Empties the four history tables and closes the database; when no instance is returned,
		// nothing happens.
		CMDataBaseQuery db = CMDataBaseQuery.getInstance();
		if (db != null) {
			db.empty("NaviHistoryTable");
			db.empty("SeachHistoryTable");
			db.empty("CityHistoryTable");
			db.empty("RoutePlanHistoryTable");
			db.close();
		}
	}
}
