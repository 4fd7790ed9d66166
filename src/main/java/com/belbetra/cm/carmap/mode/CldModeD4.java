/*
 * Lists car-head-unit offline map regions by province with their districts, filters them as the
 * user types, and queues their downloads through a bound download service. On init the layers and
 * controls are set up, a broadcast receiver is registered, and the service is bound. Only once the
 * service connects does the list adapter exist and the region index get fetched. The static groups
 * and childs lists are parallel: entry i of groups owns the child list at index i of childs, and
 * every filter or reorder step keeps them aligned. A dim timer lowers screen brightness after a
 * minute without touches, and any touch, click or dialog touch restores it.
 */
package com.belbetra.cm.carmap.mode;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.misc.hud.misc.CldJvDownloadUtil;
import com.belbetra.cm.misc.wifisync.CldCarMapBean;
import com.belbetra.cm.misc.wifisync.CldPndCarMapDlService;
import com.belbetra.cm.misc.wifisync.CldPndCarMapDownloadMgr;
import com.belbetra.cm.misc.wifisync.CldPndDataDLUtil;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.mapmgr.util.CldDownloadStatusUtil;
import com.belbetra.cm.ui.mapmgr.util.CldMapmgrUtil;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.db.utils.CldDbUtils;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.device.CldPhoneStorage;
import com.belbetra.location.CldLocationManager;
import com.belbetra.log.CldLog;
import com.belbetra.mapmgr.CnvMapInfo;
import com.belbetra.mapmgr.CnvMapMgr;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.utils.CldGBK2Alpha;
import com.belbetra.utils.CldNumber;
import com.belbetra.utils.CldPackage;
import com.belbetra.utils.CldTask;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 离线数据管理-车机离线地图管理
 * 
 */
public class CldModeD4 extends BaseHFModeFragment{
	
	private final String TAG="CldModeD4";
	
	/**
	 * Integer ids that bindControl ties to the layout widget names; the click listener switches on
	 * these ids, so each must be unique within the mode.
	 */
	private final int WIDGET_ID_BTN_BACK = 1;
	private final int WIDGET_ID_BTN_MAP = 2;
	private final int WIDGET_ID_BTN_LIST = 3;
	private final int WIDGET_ID_LIST_CITILIST = 4;
	private final int WIDGET_ID_LBL_NORESULT = 5;
    private final int WIDGET_ID_LAYER_LIST = 6;
    private final int WIDGET_ID_LAYER_AREANAME = 7;
    private final int WIDGET_ID_LAYER_AREANAME1 = 8;
    private final int WIDGET_ID_EDT_SEARCH = 9;
    private final int WIDGET_ID_BTN_RETRY = 10;
    
    
	/**
	 * The only message `what` used by the text-change handler, so that removeMessages can cancel a
	 * pending filter before a newer one is queued.
	 */
	private final int MSG_ID_FILTER = 0;
	//KEY  No-Version  VALUE 第一级数据，省市List
    private static List<CnvMapInfo> groups = new ArrayList<CnvMapInfo>();
    //KEY  No-Version  VALUE 对应In_No的子数据，区县List
    private static List<List<CnvMapInfo>> childs = new ArrayList<List<CnvMapInfo>>();
    /**
     * Inflated inside list_lay by initLayers; it stays null until then, and updateMapList skips
     * work while it is null.
     */
    private ExpandableListView cityListView;
    private CarDownloadCityListAdapter adapter;
    private HFEditWidget editWidget;
    private HFLayerWidget list_lay;
    private HFLayerWidget layerSearch;
    private HFLayerWidget layLoading;
    private HFLayerWidget layNoNetwork;
    private HFImageWidget imgLoading;
    private Resources resources;
	private String returnModeName;
	/**
	 * Set only in onServiceConnected and null before that. onInit, the retry button and
	 * downloadMDMAPLST depend on it, and addMapDLTask and downloadCountry call it without
	 * checking.
	 */
	private CldPndCarMapDlService downLoadService = null;
	private ServiceConnection serviceConnection;
	/**
	 * Passed through to the adapter when the service connects; the no-argument constructor leaves
	 * it null.
	 */
	private ICarDownClickListener mCarDownClickListener;
	
    public CldModeD4() {
        super();
    }

    /**
     * Keeps the click callback so that onServiceConnected can later hand it to
     * CarDownloadCityListAdapter.
     */
    public CldModeD4(ICarDownClickListener mCarDownClickListener){
        super();
        this.mCarDownClickListener = mCarDownClickListener;
    }
	
	/**
	 * Order matters: initLayers creates the layers that updateLayer and downloadMDMAPLST toggle,
	 * initControls loads imgLoading for the loading animation, and initData binds the service. If
	 * downLoadService is still null here, the region index request is made later from
	 * onServiceConnected instead.
	 */
	@Override
	protected boolean onInit() {
		
        initLayers();
        
        initControls();
        
        initData();
        
        if(downLoadService!=null){
        	downloadMDMAPLST(CldPndCarMapDownloadMgr.getInstance().mCarMapVersion);
        }
		
		return super.onInit();
	}
	
    /**
     * Undoes initData in reverse: it unregisters myReceiver, restarts location updates that
     * initData stopped, and unbinds the service connection created there.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getContext().unregisterReceiver(myReceiver);
        CldLocationManager.getInstance().startLocation();
        getApplication().unbindService(serviceConnection);
    }

    /**
     * Keep-screen-on is set in onResume and cleared here. stopSleepTask cancels the pending dim
     * message and hands brightness back to the system value.
     */
    @Override
    public void onPause() { 
    	CldInputMethodHelper.hideSoftInput((Activity)getContext());
        super.onPause();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        stopSleepTask();
    }
    
    /**
     * Registers the click and message listeners before binding widgets, so every bound id reports
     * through HMIOnCtrlClickListener. The list tab starts selected and bold, and the search box is
     * looked up by its bound id for later filtering.
     */
    @Override
    protected boolean initControls() {
    	
    	setListener(new HMIOnCtrlClickListener());
    	setOnMessageListener(new HMIOnMessageListener());
        bindControl(WIDGET_ID_BTN_BACK, "btnLeft");
        bindControl(WIDGET_ID_BTN_MAP, "btnMap");
        bindControl(WIDGET_ID_BTN_LIST, "btnList");
        bindControl(WIDGET_ID_BTN_RETRY, "btnRetry");
        getButton(WIDGET_ID_BTN_RETRY).setText("点击重试");
        bindControl(WIDGET_ID_LIST_CITILIST, "lstRegionalSearch",null,false,true);
        bindControl(WIDGET_ID_LBL_NORESULT, "lblNoResult",null,true,true);
        bindControl(WIDGET_ID_EDT_SEARCH, "edtSearch");
        getButton(WIDGET_ID_BTN_LIST).setSelected(true);
        CldRouteUtil.setBold(getButton(WIDGET_ID_BTN_LIST), true);
        // editWidget gets its clear icon and text listener only in onServiceConnected, because
        // filtering needs the adapter that is created there.
        editWidget = (HFEditWidget) CldModeUtils.findWidgetById(this, WIDGET_ID_EDT_SEARCH);
        
        imgLoading = getImage("imgLoading");
        
        return true;
    }
    
    /**
     * Moves each content layer up by the title bar height, fills list_lay with the expandable city
     * list, and then chooses which layer is visible. For example, a layer with top 80 and a title
     * bar 60 high ends at top 20.
     */
    @Override
    protected boolean initLayers() {
    	HFWidgetBound layTitleBar = getLayer("layTitlebar").getBound();
        bindLayer(WIDGET_ID_LAYER_LIST,"layRegionalSearch",true);
        layerSearch = getLayer("laySearch");
        HFWidgetBound layoutBound = layerSearch.getBound();
        // The bounds are changed in place, so each layer is shifted once per call.
        layoutBound.setTop(layoutBound.getTop() - layTitleBar.getHeight());
        
        layNoNetwork = getLayer("layNoNetwork");
        HFWidgetBound noNetworkBound = layNoNetwork.getBound();
        noNetworkBound.setTop(noNetworkBound.getTop() - layTitleBar.getHeight());
        
        layLoading = getLayer("layLoading");
        HFWidgetBound layLoadingBound = layLoading.getBound();
        layLoadingBound.setTop(layLoadingBound.getTop() - layTitleBar.getHeight());
        
        list_lay = getLayer(WIDGET_ID_LAYER_LIST);
        HFWidgetBound layListBound = list_lay.getBound();
        layListBound.setTop(layListBound.getTop() - layTitleBar.getHeight());
        
        ((Activity) getContext()).getLayoutInflater().inflate(R.layout.car_offlinemap_citylsit, list_lay);
        // The ExpandableListView comes from the inflated car_offlinemap_citylsit layout, not from
        // the widget framework, so it needs its own touch listener.
        cityListView = (ExpandableListView) list_lay.findViewById(R.id.expandablelistview);
        // Returning false lets the list still scroll and handle taps; the listener only restarts
        // the dim timer.
        cityListView.setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                startSleepTask();
                return false;
            }
        });
        // Runs before any data is loaded, so on the first open this shows the no-network layer
        // unless the manager already holds mMDMapListInfo.
        updateLayer();
        
        // Returns false where initControls returns true; onInit ignores both results.
        return false;
    }
    
    /**
     * Picks exactly one state from whether the manager holds mMDMapListInfo. With data, the list
     * and search layers show; without it, only the no-network layer does. Both branches hide the
     * loading layer, so a call also ends any loading view started by downloadMDMAPLST.
     */
    private void updateLayer(){
    	if(CldPndCarMapDownloadMgr.getInstance().mMDMapListInfo!=null){
    		//有数据
    		layNoNetwork.setVisible(false);
    		list_lay.setVisible(true);
    		layerSearch.setVisible(true);
    		layLoading.setVisible(false);
    	}else{
    		//无数据
    		layLoading.setVisible(false);
    		layNoNetwork.setVisible(true);
    		list_lay.setVisible(false);
    		layerSearch.setVisible(false);
    	}
    }
    /**
     * Stops location updates for the life of the mode (onDestroy restarts them), reads the return
     * mode name from the intent, registers for the manager's broadcast action, and binds the
     * download service. It then records the current window brightness as the level that
     * startSleepTask restores.
     */
    private void initData(){    	
        CldLocationManager.getInstance().stopLocation();
        resources = getResources();
        returnModeName = CldMapmgrUtil.getIntentExtra(getIntent());
        // The Runnable is run directly with run(), so its body executes synchronously on the
        // calling thread as a plain block.
        new Runnable(){

            @Override
            public void run() {
                IntentFilter inf = new IntentFilter();
                // Listens only for the action string exposed by CldPndCarMapDownloadMgr;
                // myReceiver then refreshes the list for selected flag values.
                inf.addAction(CldPndCarMapDownloadMgr.getInstance().Broadcast);
                getContext().registerReceiver(myReceiver, inf);

                serviceConnection = new ServiceConnection() {

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                        CldLog.d(TAG, "---onServiceDisconnected---");

                    }

                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        CldLog.d(TAG, "----onServiceConnected----");
                        // getSetvice() returns the service instance from the local binder; from
                        // here on downLoadService is non-null and download calls can reach the
                        // service.
                        downLoadService = ((CldPndCarMapDlService.LocalBinder)service).getSetvice();
                        if(downLoadService!=null){
                        	downloadMDMAPLST(CldPndCarMapDownloadMgr.getInstance().mCarMapVersion);
                        }
                        // The adapter receives the current static groups and childs lists.
                        // updateMapList then replaces those static fields and refilters, and the
                        // adapter gets the new lists through updateListView.
                        adapter = new CarDownloadCityListAdapter(getContext(), groups, childs, new CityItemListener(),cityListView,mCarDownClickListener);
                        // Needs the adapter created on the line above, since updateMapList does
                        // nothing while adapter is null.
                        updateMapList();
                        if (cityListView != null) {
                            cityListView.setAdapter(adapter);
                        }
                        // The text listener is attached only after the adapter exists, because
                        // each text change ends in filterData calling adapter.updateListView.
                        if (editWidget != null) {
                            editWidget.setClearDrawable(getContext().getResources().getDrawable(R.drawable.editdelete));
                            editWidget.setOnTextChangedListener(new textChanged());
                        }
                    }
                };
                Intent service = new Intent();
                
                // The service is found by this action string, limited to the app's own package
                // through setPackage, and created on demand with BIND_AUTO_CREATE.
                service.setAction("com.navi.mainframe.carmapdownload");
                service.setPackage(CldPackage.getPackageName());
                getApplication().bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);

            }}.run();
         // Reads the window's current screenBrightness. If no override is set this can be
         // negative, and startSleepTask then passes a negative value back, which the window treats
         // as system brightness.
         maxLight = getLightness();
        // A touch anywhere on the root view restarts the dim timer; returning false leaves the
        // touch to be handled normally.
        getRootView().setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                startSleepTask();
                return false;
            }
        });
    }

    /**
     * Builds or refreshes the download record for one map entry and then starts it according to
     * the network state. With isAll 1 a fresh bean is used; otherwise the manager's stored bean
     * for the number and version is reused. isAuto skips all prompts (used for batch province
     * downloads from a worker thread). backWhenDone returns to the previous mode when the record's
     * status is already 1 or more.
     */
    private void downloadTask(final CnvMapInfo mapInfo,final boolean backWhenDone, int isAll, final boolean isAuto) {

        final CldCarMapBean obj;
        // For isAll other than 1, the bean comes from getCarDownloadMapByNo and is used without a
        // null check.
        if (isAll == 1) {
            obj = new CldCarMapBean();
        } else {
            obj = CldPndCarMapDownloadMgr.getInstance().getCarDownloadMapByNo(mapInfo.DistNo, mapInfo.Version);
        }
        // The key is version plus "-" plus district number, and the manager's mCarMapVersion
        // replaces an empty entry version. For example, Version "A" with DistNo "12" gives key
        // "A-12", while an empty Version with mCarMapVersion "B" gives "B-12".
        if(!TextUtils.isEmpty(mapInfo.Version)){
        	obj.setVersion(mapInfo.Version);
            obj.setKey(mapInfo.Version+"-"+mapInfo.DistNo);	
        }else{
        	obj.setVersion(CldPndCarMapDownloadMgr.getInstance().mCarMapVersion);
            obj.setKey(CldPndCarMapDownloadMgr.getInstance().mCarMapVersion+"-"+mapInfo.DistNo);
        }
        obj.setNo(mapInfo.DistNo);
        obj.setName(mapInfo.DistName);
        obj.setZipSize((int) mapInfo.DistSize);
        obj.setSize((int) mapInfo.NPakSize);
        obj.setUrl(CldPndCarMapDownloadMgr.getInstance().getCarMapUrl(CldPndCarMapDownloadMgr.getInstance().mCarMapVersion,mapInfo.Version, mapInfo.DistNo));
        obj.setPath(CldPndCarMapDownloadMgr.getInstance().getDownloadPath(CldPndCarMapDownloadMgr.getInstance().mCarMapVersion,mapInfo.Version, mapInfo.DistNo));
        obj.setFilenum(1);
        obj.setFilesName(CldPndCarMapDownloadMgr.getInstance().getFileName(CldPndCarMapDownloadMgr.getInstance().mCarMapVersion,mapInfo.Version, mapInfo.DistNo));

        // Entry number "0" is stored as two files. Its sizes are the sums of the manager's
        // getBase2 and getBase3 entries, and Path1 and Path2 are both filled from the same
        // getDownloadPath call.
        if (mapInfo.DistNo.equals("0")) {
            obj.setFilenum(2);
            obj.setZipSize((int) CldPndCarMapDownloadMgr.getInstance().getBase2().DistSize
                    + (int) CldPndCarMapDownloadMgr.getInstance().getBase3().DistSize);
            obj.setSize((int) CldPndCarMapDownloadMgr.getInstance().getBase2().NPakSize
                    + (int) CldPndCarMapDownloadMgr.getInstance().getBase3().NPakSize);
            obj.setPath1(CldPndCarMapDownloadMgr.getInstance().getDownloadPath(CldPndCarMapDownloadMgr.getInstance().mCarMapVersion,mapInfo.Version, mapInfo.DistNo));
            obj.setPath2(CldPndCarMapDownloadMgr.getInstance().getDownloadPath(CldPndCarMapDownloadMgr.getInstance().mCarMapVersion,mapInfo.Version, mapInfo.DistNo));
        }

        // Only records with status below 1 are started; a status of 1 or more skips the download
        // and at most returns to the previous mode.
        if (obj.getStatus() < 1) {
        	if(CldPhoneNet.isNetConnected()){
        		//网络连接可用
                if (CldPhoneNet.isWifiConnected()) {
                    // Over Wi-Fi, an automatic request is queued at once, while a manual one first
                    // checks for conflicting downloads in detectOtherDLTask.
                    if (isAuto) {
                        addMapDLTask(obj);
                    } else {
                        detectOtherDLTask(obj);
                    }
                } else {
                    // On a non-Wi-Fi connection, an automatic request also goes straight to
                    // addMapDLTask; only a manual request shows the data-usage prompt before
                    // detectOtherDLTask.
                    if (isAuto) {
                        addMapDLTask(obj);
                    } else {
                        CldPromptDialog.createPromptDialog(getContext(), null, resources.getString(R.string.map_consumption_traffic_tips), resources.getString(R.string.continue_item),
                                resources.getString(R.string.cancel), new CldPromptDialog.PromptDialogListener() {
                                    @Override
                                    public void onSure() {
                                        detectOtherDLTask(obj);
                                    }
                                    @Override
                                    public void onCancel() {
                                    }
                                });
                    }
                }
        		
        	}else{
        		//网络连接不可用
        		mhandler.sendEmptyMessage(2);
        	}
            
        } else if (backWhenDone) {
            // Reached only when the record is already started or finished (status 1 or more) and
            // the caller asked to leave on completion.
            HFModesManager.returnMode();
        }
    }
    //处理省事件
    private void downloadProvince(final List<CnvMapInfo> mapList) {
                // Download type 0 or 3 lets province entries queue straight away; any other type
                // is first confirmed and stopped by the user through the prompt in the else
                // branch.
                if (CldDownloadStatusUtil.currentDownloadDataType == 0
                        || CldDownloadStatusUtil.currentDownloadDataType == 3) {
                    // The progress indicator stays up until the worker finishes queuing. While it
                    // shows, onMessageProc ignores the back key.
                    CldProgress.showProgress();
                    CldTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            CldLog.d("mapname", "" + mapList.size());
                            // The loop starts at index 1, so the entry at index 0 of the province
                            // list is not queued. Each entry goes through downloadTask with isAuto
                            // true, so no dialog is raised from this worker thread.
                            for (int i = 1; i < mapList.size(); i++) {
                                CnvMapInfo mapInfo = mapList.get(i);
                                CldLog.d("mapname", mapInfo.DistName);
                                downloadTask(mapInfo, false, 0, true);
                            }
                            // After queuing, the manager's task objects are cleared and the task
                            // list is read again. The short sleep precedes message 4, which
                            // refreshes the list on the handler's thread.
                            CldPndCarMapDownloadMgr.getInstance().clearTasksObject();
                            CldPndCarMapDownloadMgr.getInstance().getTaskList();
                            CldTask.sleep(100);
                            mhandler.sendEmptyMessage(4);
                            CldProgress.cancelProgress();
                        }
                    });
                } else {
                    String downMsg = getResources().getString(R.string.download_tips);
                    // Shown while another kind of download (type 1, 2 or another value) is
                    // running. Confirming stops that download by its type before the province
                    // entries are queued.
                    CldPromptDialog.createPromptDialog(getContext(), "", downMsg,
                            "继续下载", "以后再说",
                            new CldPromptDialog.PromptDialogListener() {
                                @Override
                                public void onSure() {
                                    CldPromptDialog.canclePromptDialog();
                                    // Type 3 cannot reach this branch, since the outer test
                                    // already let type 3 through, so only types 1 and 2 are
                                    // stopped here.
                                    if (CldDownloadStatusUtil.currentDownloadDataType == 1) {
                                        CldJvDownloadUtil.stopHudJvDownload();
                                    } else if (CldDownloadStatusUtil.currentDownloadDataType == 2) {
                                        CldPndDataDLUtil.stopPndDataDL();
                                    } else if (CldDownloadStatusUtil.currentDownloadDataType == 3) {
                                        CldMapmgrUtil.stopOffMapDownLoad(false);
                                    }
                                    CldProgress.showProgress();
                                    CldTask.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The same index-1 loop as above. This path ends with
                                            // clearTasksObject but sends no message 4, so the list
                                            // refresh relies on addMapDLTask's own filterData
                                            // calls.
                                            for (int i = 1; i < mapList.size(); i++) {
                                                CnvMapInfo mapInfo = mapList.get(i);
                                                downloadTask(mapInfo, false, 0, true);
                                            }
                                          CldTask.sleep(100);
                                          CldProgress.cancelProgress();
                                          CldPndCarMapDownloadMgr.getInstance().clearTasksObject();
                                        }
                                    });
                                }
                                @Override
                                public void onCancel() {

                                }
                            });
                }
    }
    
    /**
     * Asks for confirmation with the total size, then on a worker thread saves a record with
     * status 1 for every entry of the manager's countryList and starts them all through the
     * service. Afterwards the clicked entry's own record is updated and saved.
     */
    private void downloadCountry(final CnvMapInfo mapInfo) {
    	// The size text is NPakSize divided by 1048576 with two decimals plus "GB"; for example,
    	// NPakSize 2097152 is shown as "2.00GB".
    	CldPromptDialog.createPromptDialog(getContext(), resources
				.getString(R.string.start_download_whole_country), String
				.format(
						resources
								.getString(R.string.start_download_whole_country_msg),
						String
								.format("%.2f", mapInfo.NPakSize
										/ 1048576.0f)
								+ "GB"), resources.getString(R.string.sure),
				resources.getString(R.string.cancel),
				new CldPromptDialog.PromptDialogListener() {
					@Override
					public void onSure() {
						// countryList is read only after confirmation, so it reflects the
						// manager's state at that moment.
						final List<CnvMapInfo> countries = CldPndCarMapDownloadMgr.getInstance().countryList();
						// hasSize false shows the download_nofree prompt and queues nothing; the
						// countries != null test in the else branch additionally guards the
						// worker.
						if (!CldMapmgrUtil.hasSize(countries)) {
							CldPromptDialog.createPromptDialog(
									getContext(),
									resources
											.getString(R.string.download_nofree_title),
									resources
											.getString(R.string.download_nofree_msg),
									resources.getString(R.string.sure), null,
									null, promptDialogTouchListener);

						} else if (countries != null) {

                            // setOnkeyDown(false) is applied to the progress indicator before the
                            // worker starts, and cancelProgress at the end of the worker removes
                            // it.
                            CldProgress.showProgress();
							CldProgress.setOnkeyDown(false);

							CldTask.execute(new Runnable() {
								public void run() {
									List<CldCarMapBean> dbList = new ArrayList<CldCarMapBean>();

									// Each bean is built like the one in downloadTask, except that
									// status is preset to 1 and no network or conflict checks run
									// here.
									for(int i=0;i<countries.size();i++){
										CnvMapInfo obj = countries.get(i);
										CldCarMapBean bean = new CldCarMapBean();
										if(!TextUtils.isEmpty(obj.Version)){
											bean.setVersion(obj.Version);
											bean.setKey(obj.Version+"-"+obj.DistNo);	
										}else{
											bean.setVersion(CldPndCarMapDownloadMgr.getInstance().mCarMapVersion);
											bean.setKey(CldPndCarMapDownloadMgr.getInstance().mCarMapVersion+"-"+obj.DistNo);
										}
										
										bean.setNo(obj.DistNo);
										bean.setName(obj.DistName);
										bean.setZipSize((int) obj.DistSize);
										bean.setSize((int) obj.NPakSize);
										bean.setUrl(CldPndCarMapDownloadMgr.getInstance().getCarMapUrl(CldPndCarMapDownloadMgr.getInstance().mCarMapVersion,obj.Version, obj.DistNo));
										bean.setPath(CldPndCarMapDownloadMgr.getInstance().getDownloadPath(CldPndCarMapDownloadMgr.getInstance().mCarMapVersion,obj.Version, obj.DistNo));
										bean.setFilenum(1);
										bean.setFilesName(CldPndCarMapDownloadMgr.getInstance().getFileName(CldPndCarMapDownloadMgr.getInstance().mCarMapVersion,obj.Version, obj.DistNo));
										// Status 1 is the value addMapDLTask also uses for waiting
										// records.
										bean.setStatus(1);
										if (obj.DistNo.equals("0")) {
											bean.setFilenum(2);
											bean.setZipSize((int) CldPndCarMapDownloadMgr.getInstance().getBase2().DistSize+ (int) CldPndCarMapDownloadMgr.getInstance().getBase3().DistSize);
											bean.setSize((int) CldPndCarMapDownloadMgr.getInstance().getBase2().NPakSize+(int) CldPndCarMapDownloadMgr.getInstance().getBase3().NPakSize);
											bean.setPath1(CldPndCarMapDownloadMgr.getInstance().getDownloadPath(CldPndCarMapDownloadMgr.getInstance().mCarMapVersion,obj.Version, obj.DistNo));
											bean.setPath2(CldPndCarMapDownloadMgr.getInstance().getDownloadPath(CldPndCarMapDownloadMgr.getInstance().mCarMapVersion,obj.Version, obj.DistNo));
										}
										dbList.add(bean);
									}
									
									// All beans are saved in one saveAll call. Only the first goes
									// through addMapDLTask, and startAllCarMapDLTask then starts
									// the remaining ones from the service side.
									if (dbList.size() > 0) {
										CldDbUtils
												.saveAll(dbList);
										addMapDLTask(dbList.get(0));
									}
									// Called without a check on downLoadService, so this path
									// expects the service to have connected.
									downLoadService.startAllCarMapDLTask();
									
									// The clicked entry's own record is fetched by number and
									// version, given the same key rule, sizes and a single file,
									// and saved separately from the country list.
									CldCarMapBean obj1 = CldPndCarMapDownloadMgr.getInstance().getCarDownloadMapByNo(
											mapInfo.DistNo, mapInfo.Version);
									
									if(!TextUtils.isEmpty(mapInfo.Version)){
										obj1.setVersion(mapInfo.Version);
										obj1.setKey(mapInfo.Version+"-"+mapInfo.DistNo);	
									}else{
										obj1.setVersion(CldPndCarMapDownloadMgr.getInstance().mCarMapVersion);
										obj1.setKey(CldPndCarMapDownloadMgr.getInstance().mCarMapVersion+"-"+mapInfo.DistNo);
									}
									obj1.setNo(mapInfo.DistNo);
									obj1.setName(mapInfo.DistName);
									obj1.setZipSize((int) mapInfo.DistSize);
									obj1.setSize((int) mapInfo.NPakSize);
									obj1.setFilenum(1);												
									CldDbUtils.save(obj1);

									CldPndCarMapDownloadMgr.getInstance()
											.clearTasksObject();

									CldTask.sleep(100);
                                    CldProgress.cancelProgress();
								}
							});
							
						}

					}

					@Override
					public void onCancel() {

					}
				}, promptDialogTouchListener);	
    }

    /**
     * Decides whether a manual download may start. When download type 0 or 3 is active and the
     * bean's version differs from a non-empty mLastDownloadMapVersion, the user must confirm
     * stopping that version first. Other download types go to showOtherDLPrompt.
     */
    private void detectOtherDLTask(final CldCarMapBean bean) {
        if (CldDownloadStatusUtil.currentDownloadDataType == 0
                || CldDownloadStatusUtil.currentDownloadDataType == 3) {
            // An empty mLastDownloadMapVersion counts as no conflict, so the bean goes straight to
            // downloadMap.
            if (!bean.getVersion().equals(CldPndCarMapDownloadMgr.getInstance().mLastDownloadMapVersion) && !TextUtils.isEmpty(CldPndCarMapDownloadMgr.getInstance().mLastDownloadMapVersion)) {
                String downMsg = getResources().getString(R.string.download_tips);
                CldPromptDialog.createPromptDialog(getContext(), "", downMsg,
                        "继续下载", "以后再说",
                        new CldPromptDialog.PromptDialogListener() {
                            @Override
                            public void onSure() {
                                CldPromptDialog.canclePromptDialog();
                                CldPndCarMapDownloadMgr.getInstance().stopCarMapDownloadByVersion(CldPndCarMapDownloadMgr.getInstance().mLastDownloadMapVersion);
                                downloadMap(bean);
                            }
                            @Override
                            public void onCancel() {

                            }
                        });
                
            } else {
                downloadMap(bean);
            }
        } else {
            // Only types other than 0 and 3 reach showOtherDLPrompt.
            showOtherDLPrompt(CldDownloadStatusUtil.currentDownloadDataType, bean);
        }
    }

	    /**
	     * Confirming stops the other running download by type (1, 2 or 4) and then starts the car
	     * map download through downloadMap; cancelling does nothing.
	     */
	    private void showOtherDLPrompt(final int type, final CldCarMapBean info) {
	        String downMsg = getResources().getString(R.string.download_tips);
	        CldPromptDialog.createPromptDialog(getContext(), "", downMsg,
	                "继续下载", "以后再说",
	                new CldPromptDialog.PromptDialogListener() {
	                    @Override
	                    public void onSure() {
	                        CldPromptDialog.canclePromptDialog();
	                        // Types not listed here are not stopped, but downloadMap still runs
	                        // after confirmation.
	                        if (type == 1) {
	                            CldJvDownloadUtil
	                            .stopHudJvDownload();
	                        } else if (type == 2) {
	                            CldPndDataDLUtil.stopPndDataDL();
	                        } else if (type == 4) {
	                            CldMapmgrUtil.stopOffMapDownLoad(false);
	                        }
	                        downloadMap(info);
	                    }
	                    @Override
	                    public void onCancel() {

	                    }
	                });
	    }

    /**
     * Debounces typing: each change replaces any pending filter message with a new one that
     * carries the current text, so filterData runs once the text has been stable for 200 ms.
     */
    private class textChanged implements HFEditWidget.HFOnTextChangedInterface {

        @Override
        public void onTextChanged(HFEditWidget widget, Editable s) {
            Message msg = Message.obtain();
            msg.what = MSG_ID_FILTER;
            Bundle data = new Bundle();
            data.putString("edt_text", widget.getText().toString());
            msg.setData(data);
            // Removing the earlier MSG_ID_FILTER first means fast typing of "a", "ab", "abc"
            // within 200 ms filters only "abc".
            handler.removeMessages(MSG_ID_FILTER);
            handler.sendMessageDelayed(msg, 200);
            editWidget.setLoadingFinished();
        }

    }

    /**
     * Receives only MSG_ID_FILTER messages and runs filterData on this handler's thread with the
     * text stored under "edt_text".
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            filterData(msg.getData().get("edt_text").toString());
        };
    };
	
	
	/**
	 * Shared UI-side handler for work posted from timers and worker threads. MSG_CLOSE_LIGHT dims
	 * the screen, 2 shows the network-error toast, 3 redraws the layers after the index download
	 * wait, and 4 reloads the region list.
	 */
	private Handler mhandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// setLight with 1 sets screenBrightness to 1/255, about 0.0039, the dimmed level
			// reached 60 seconds after the last touch.
			if(msg.what == MSG_CLOSE_LIGHT){
				removeMessages(MSG_CLOSE_LIGHT);
				setLight(getActivity(), 1);
			}else if(msg.what == 2){
				Toast.makeText(getContext(), R.string.common_network_abnormal, Toast.LENGTH_SHORT).show();
			}else if(msg.what == 3){
				updateLayer();
			}else if(msg.what == 4){
				updateMapList();
			}
		}
	};
	
    /**
     * Every click first restores brightness and restarts the dim timer, then acts on the bound
     * widget id.
     */
    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget v) {
			startSleepTask();
			int id = v.getId();
			switch(id){
				case WIDGET_ID_BTN_BACK:{ //返回
					// With a stored return mode name, the back button returns to that mode and
					// sets isCanNotWifiDownload on the manager; otherwise it pops one mode.
					if (!TextUtils.isEmpty(returnModeName)) {
						HFModesManager.returnToMode(returnModeName);
						CldPndCarMapDownloadMgr.getInstance().isCanNotWifiDownload = true;
					} else {
						HFModesManager.returnMode();
					}
				}
				break;
				case WIDGET_ID_BTN_MAP:{ //地图
					HFModesManager.returnMode();
				}
				break;
				case WIDGET_ID_BTN_RETRY:{
					// Retry works only after the service is bound, and with no network it only
					// shows a toast.
					if(downLoadService!=null){
						if(CldPhoneNet.isNetConnected()){
							downloadMDMAPLST(CldPndCarMapDownloadMgr.getInstance().mCarMapVersion);
						}else{
							Toast.makeText(getContext(), "网络不给力，请检查网络连接", Toast.LENGTH_SHORT).show();
						}
			        }
					
				}
				break;
			}
			
		}
	}

    /**
     * Reloads the region index from the service's static getCityMapList, reapplies the current
     * search text, and refreshes the adapter. It does this only after both the list view and the
     * adapter exist. updateLayer runs in every case.
     */
    public void updateMapList() {
        if (cityListView != null && adapter != null) {
        	
        	// Element 0 holds the group list and element 1 the parallel child lists, and they
        	// replace the static fields shared by all instances.
        	Object[] objs = CldPndCarMapDlService.getCityMapList();
        	groups = (List<CnvMapInfo>)objs[0];
        	childs = (List<List<CnvMapInfo>>)objs[1];
        	// Reapplying the current text keeps the visible list filtered after data changes; with
        	// empty text filterData shows the full lists.
        	if (editWidget != null) {
                filterData(editWidget.getText().toString());
            }
        	
        	adapter.notifyDataSetChanged();
        }
        
        //设置图层
        updateLayer();
    }

    /**
     * Fetches the region index file for a car map version unless it is already on disk. The path
     * is the app path plus "/", the upper-cased version and "/MDMAPLST.CLD", so version "v1" gives
     * app path + "/V1/MDMAPLST.CLD".
     */
    private void downloadMDMAPLST(String carVersion){
    	StringBuilder builder = new StringBuilder(CldNvBaseEnv.getAppPath());
    	builder.append("/");
    	builder.append(carVersion.toUpperCase());
    	builder.append("/MDMAPLST.CLD");
        File file = new File(builder.toString());
        // An existing file ends the call without touching the layers, so updateLayer's earlier
        // choice stays on screen.
        if (file.exists()) {
        	CldPndCarMapDownloadMgr.getInstance().trace("file.exists");
        	return;
        }
    	
    	// With network, only the loading layer stays visible while the service downloads; without
    	// network, the list is reloaded from what is already available.
    	if(CldPhoneNet.isNetConnected()){
    		//网络连接可用  显示加载视图
    		layerSearch.setVisible(false);
    		layNoNetwork.setVisible(false);
    		list_lay.setVisible(false);
    		layLoading.setVisible(true);
    		
    		// Spins the loading image from 0 to 360 degrees every 2000 ms; a repeat count of -1 is
    		// ValueAnimator.INFINITE, so it keeps turning until the view goes away.
    		ObjectAnimator operatingAnim = ObjectAnimator.ofFloat((ImageView)imgLoading.getObject(), "rotation", 0.0f, 360.0f);

    		operatingAnim.setDuration(2000);
    		operatingAnim.setRepeatCount(-1);
    		operatingAnim.start();
    		
    		// downLoadService is used here without a null check; callers check it before calling.
    		downLoadService.downloadMDMAPLST(builder.toString());
    		
    		// After a fixed 30 seconds, message 3 runs updateLayer, which hides the loading layer
    		// whether or not the download finished.
    		CldTask.execute(new Runnable() {
				
				@Override
				public void run() {
					CldTask.sleep(1000*30);
					mhandler.sendEmptyMessage(3);
					
				}
			});
    		
    	}else{
    		//网络连接不可用
    		updateMapList();
    	}
    }
    
    
    /**
     * Builds a filtered pair of parallel lists from the static groups and childs and passes it to
     * the adapter. A group whose name matches is kept with its children. Otherwise each matching
     * child is listed as its own top-level entry with an empty child list. Non-Chinese input is
     * compared with the lowercase conversion of each name from CldGBK2Alpha.gbk2kp.
     */
    private void filterData(String filtString) {

        List<CnvMapInfo> filterDateList = new ArrayList<CnvMapInfo>();
        List<List<CnvMapInfo>> childList = new ArrayList<List<CnvMapInfo>>();
        boolean isFilt = true;

        boolean isSearchTmp = true;
        boolean isChinese = CldModeUtils.isChinese(filtString);
        // Empty text shows the full lists themselves, not copies, with both the filter and search
        // flags false.
        if (TextUtils.isEmpty(filtString)) {
            isFilt = false;
            isSearchTmp = false;
            filterDateList = groups;
            childList = childs;
        } else {
            filterDateList.clear();
            childList.clear();
            // Matching starts at index 1, so the group at index 0 is never included in search
            // results.
            for (int i = 1; i < groups.size(); i++) {
            	CnvMapInfo map = groups.get(i);
                String mapName = map.DistName;
                if (!isChinese) {
                    mapName = CldGBK2Alpha.gbk2kp(mapName).toLowerCase();
                }
                // Matching is a substring test, so the filter "ab" matches any converted name that
                // contains "ab".
                if (mapName.indexOf(filtString.toString().toLowerCase()) != -1) {

                    filterDateList.add(map);
                    // A matched group brings its whole child list; a group without children gets
                    // an empty list so the two lists stay index-aligned.
                    if (childs.get(i).size() > 0) {
                        childList.add(childs.get(i));
                    } else {
                        List<CnvMapInfo> list = new ArrayList<CnvMapInfo>();
                        childList.add(list);
                    }
                } else {
                    // Child scanning also starts at 1, so the first child of each group is skipped
                    // when searching.
                    for (int j = 1; j < childs.get(i).size(); j++) {
                    	CnvMapInfo child = childs.get(i).get(j);
                        String childName = child.DistName;
                        if (!isChinese) {
                            childName = CldGBK2Alpha.gbk2kp(childName).toLowerCase();
                        }
                        if (childName.indexOf(filtString.toString().toLowerCase()) != -1) {
                            // Each matching child becomes its own top-level row paired with an
                            // empty child list, which keeps the two lists the same length.
                            filterDateList.add(child);
                            List<CnvMapInfo> list = new ArrayList<CnvMapInfo>();
                            childList.add(list);
                        }
                    }
                }
            }
            // resetFiltCityListDatas reorders the matches into region groups; a null result would
            // keep the unsorted lists.
            Object[] objs = resetFiltCityListDatas(filtString, filterDateList, childList);

            if (objs != null) {
                filterDateList = (ArrayList<CnvMapInfo>) objs[0];
                childList = (ArrayList<List<CnvMapInfo>>) objs[1];
            }
            isSearchTmp = true;
        }
        final boolean isFilt_Tmp = isFilt;
        final boolean isSearchTmp_tmp = isSearchTmp;
        final List<CnvMapInfo> filterDateList_tmp = filterDateList;
        final List<List<CnvMapInfo>> childList_tmp = childList;

        // 搜索结果中香港、澳门移到末尾
        if (isFilt_Tmp) {
            // Entries whose names begin with the two listed prefixes are appended again at the end
            // and then removed at their old index, so filterDateList_tmp and childList_tmp move
            // together.
            for (int i = 0; i < filterDateList_tmp.size(); i++) {
                if (filterDateList_tmp.get(i).DistName.startsWith("香港") || filterDateList_tmp.get(i).DistName.startsWith("澳门")) {
                    filterDateList_tmp.add(filterDateList_tmp.get(i));
                    childList_tmp.add(childList_tmp.get(i));
                    filterDateList_tmp.remove(i);
                    childList_tmp.remove(i);
                }
            }
        }

        // filterData is also reached from worker threads through addMapDLTask, so the adapter
        // update is posted to the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                adapter.updateListView(isFilt_Tmp, isSearchTmp_tmp, filterDateList_tmp, childList_tmp);
            }
        });
        // The no-result label is shown exactly when the filtered list is empty.
        if (filterDateList.size() == 0) {
            CldModeUtils.setWidgetVisible(this, WIDGET_ID_LBL_NORESULT, true);
        } else {
            CldModeUtils.setWidgetVisible(this, WIDGET_ID_LBL_NORESULT, false);
        }
    }

    // 下载城市地图
    private void downloadMap(CldCarMapBean obj) {
        //一个城市的总大小
        long size = obj.getZipSize() + obj.getSize();
        // Number "-1" multiplies the summed size by 1024 before the free-space check.
        if (!TextUtils.isEmpty(obj.getNo()) && obj.getNo().equals("-1")) {
            size = size * 1024;//总大小*1024
        }
        // A failed free-space lookup leaves freeSize at 0, which skips the check and queues the
        // download anyway.
        String path = CldNvBaseEnv.getAppDownloadFilePath();
        long freeSize = 0L;
        try {
            freeSize = CldPhoneStorage.getInstance().getFreeSize(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (0L != freeSize) {
            // At least 200 MB (209715200 bytes) must remain free after the download. For example,
            // with freeSize 300000000 and size 100000000, 300000000 − 209715200 = 90284800, which
            // is below size, so the shortage prompt shows instead of queuing.
            if (freeSize - 200*1024*1024 < size) {
                CldPromptDialog.createPromptDialog(getContext(), resources.getString(R.string.download_nofree_title),
                        resources.getString(R.string.download_nofree_msg), resources.getString(R.string.sure), null, null);
            } else {
                addMapDLTask(obj);
            }
        } else {
            addMapDLTask(obj);
        }
    }

    /**
     * Puts a record into the manager's lists and starts it in the service. With nothing
     * downloading, the record becomes downloading (status 4) unless a paused or failed record
     * numbered "1" exists. In that case the new record waits (status 1) and the record numbered
     * "1" is restarted first. With something already downloading, the record waits.
     */
    private void addMapDLTask(final CldCarMapBean obj) {
        // The downloading list decides whether this record can start at once or must join the wait
        // list.
        if (CldPndCarMapDownloadMgr.getInstance().getmDownloadingList().size() <= 0) {
            boolean existNation = false;
            CldCarMapBean dbBean = null;
            List<CldCarMapBean> dbList = new ArrayList<CldCarMapBean>();
            dbList.addAll(CldPndCarMapDownloadMgr.getInstance().getmPauseList());
            dbList.addAll(CldPndCarMapDownloadMgr.getInstance().getmFailList());
            // Paused records are checked before failed ones, and the first record numbered "1"
            // found is the one restarted.
            for (CldCarMapBean bean : dbList) {
                if (bean.getNo().equals("1")) {
                    existNation = true;
                    dbBean = bean;
                    break;
                }
            }
            // When a record numbered "1" is paused or failed, the service is asked to start it;
            // the record passed in is then started below.
            if (existNation) {
                obj.setStatus(1);
                CldPndCarMapDownloadMgr.getInstance().getmWaitList().add(obj);
                downLoadService.startCarMapDLTask(dbBean, true);
            } else {
                // Status 4 pairs with the downloading list and status 1 with the wait list, in
                // every branch of this method.
                obj.setStatus(4);
                CldPndCarMapDownloadMgr.getInstance().getmDownloadingList().add(obj);
            }

        } else {
            obj.setStatus(1);
            CldPndCarMapDownloadMgr.getInstance().getmWaitList().add(obj);
        }
        // Called for the record in every branch, after it has been placed in the manager's lists.
        downLoadService.startCarMapDLTask(obj, true);
        if (editWidget != null) {
            // Refiltering with the current text lets the adapter redraw rows with their new
            // download state.
            filterData(editWidget.getText().toString());
        }
        // Message 2361 is sent to the modes manager with no target or payload after every queued
        // record.
        HFModesManager.sendMessage(null, 2361, null, null);
    }
    
    
    /**
     * Handles the adapter's row clicks. Number "-1" goes to the whole-list path in downloadCountry
     * after the network and conflicting-download checks; any other row goes to downloadTask as a
     * manual download.
     */
    class CityItemListener implements  CarDownloadCityListAdapter.ClickListener {
    	public void onClick(final CnvMapInfo obj){
    		startSleepTask();
            if (obj.DistNo.equals("-1")) {
                // If a country record already exists or every city is reported downloaded, the
                // click only returns to the previous mode.
                if (CldPndCarMapDownloadMgr.getInstance().mCountryMapBean != null || CldPndCarMapDownloadMgr.getInstance().isAllCityDownload()) {
                    HFModesManager.returnMode();
                    return;
                }
                // Network checks come before anything else; with no network, message 2 shows the
                // toast.
                if (CldPhoneNet.isNetConnected()) {
                    if (CldPhoneNet.isWifiConnected()) {
                                        // Download type 0 or 3 lets the country download proceed.
                                        // Types 1, 2 or 3 are stopped only after the user confirms
                                        // the prompt.
                                        if (CldDownloadStatusUtil.currentDownloadDataType == 0
                                                || CldDownloadStatusUtil.currentDownloadDataType == 3) {
                                            downloadCountry(obj);
                                        } else {
                                            String downMsg = getResources().getString(R.string.download_tips);
                                            CldPromptDialog.createPromptDialog(getContext(), "", downMsg,
                                                    "继续下载", "以后再说",
                                                    new CldPromptDialog.PromptDialogListener() {
                                                        @Override
                                                        public void onSure() {
                                                            CldPromptDialog.canclePromptDialog();
                                                            if (CldDownloadStatusUtil.currentDownloadDataType == 1) {
                                                                CldJvDownloadUtil
                                                                        .stopHudJvDownload();
                                                            } else if (CldDownloadStatusUtil.currentDownloadDataType == 2) {
                                                                CldPndDataDLUtil.stopPndDataDL();
                                                            } else if (CldDownloadStatusUtil.currentDownloadDataType == 3) {
                                                                CldMapmgrUtil.stopOffMapDownLoad(false);
                                                            }
                                                            downloadCountry(obj);
                                                        }

                                                        @Override
                                                        public void onCancel() {

                                                        }
                                                    });

                                        }
                    } else {
                        // On a non-Wi-Fi connection the data-usage prompt comes first; confirming
                        // then runs the same conflicting-download check as the Wi-Fi branch.
                        CldPromptDialog.createPromptDialog(getContext(), null, resources.getString(R.string.map_consumption_traffic_tips), resources.getString(R.string.continue_item),
                                resources.getString(R.string.cancel), new CldPromptDialog.PromptDialogListener() {
                                    @Override
                                    public void onSure() {
                                        if (CldDownloadStatusUtil.currentDownloadDataType == 0
                                                || CldDownloadStatusUtil.currentDownloadDataType == 3) {
                                            downloadCountry(obj);
                                        } else {
                                            String downMsg = getResources().getString(R.string.download_tips);
                                            CldPromptDialog.createPromptDialog(getContext(), "", downMsg,
                                                    "继续下载", "以后再说",
                                                    new CldPromptDialog.PromptDialogListener() {
                                                        @Override
                                                        public void onSure() {
                                                            CldPromptDialog.canclePromptDialog();
                                                            if (CldDownloadStatusUtil.currentDownloadDataType == 1) {
                                                                CldJvDownloadUtil
                                                                        .stopHudJvDownload();
                                                            } else if (CldDownloadStatusUtil.currentDownloadDataType == 2) {
                                                                CldPndDataDLUtil.stopPndDataDL();
                                                            } else if (CldDownloadStatusUtil.currentDownloadDataType == 3) {
                                                                CldMapmgrUtil.stopOffMapDownLoad(false);
                                                            }
                                                            downloadCountry(obj);
                                                        }

                                                        @Override
                                                        public void onCancel() {

                                                        }
                                                    });

                                        }
                                    }
                                    @Override
                                    public void onCancel() {
                                    }
                                });
                    }
                } else {
                    mhandler.sendEmptyMessage(2);
                }
            } else {

                // backWhenDone is true, so clicking a row whose record already has status 1 or
                // more returns to the previous mode.
                downloadTask(obj, true, 0, false);
            }
    	}
    	
    	/**
    	 * Queues a whole province after checks. backWhenDone only leaves the mode. A false hasSize
    	 * result shows the download_nofree prompt. No network gives the toast. Mobile data asks
    	 * for confirmation before downloadProvince.
    	 */
    	public void onClickProvince(final List<CnvMapInfo> mapList,boolean backWhenDone) {
            // This test comes first, so no size or network check runs when leaving.
            if (backWhenDone) {
                HFModesManager.returnMode();
                return;
            }
            // CldMapmgrUtil.hasSize decides from the list alone whether the province may be
            // queued.
            if (!CldMapmgrUtil.hasSize(mapList)) {

                CldPromptDialog.createPromptDialog(getContext(), resources.getString(R.string.download_nofree_title),
                        resources.getString(R.string.download_nofree_msg), resources.getString(R.string.sure), null, null,
                        promptDialogTouchListener);
            } else {

                if (CldPhoneNet.isNetConnected()) {
                	if(CldPhoneNet.isWifiConnected()){
                		downloadProvince(mapList);
                	}else{
                		CldPromptDialog.createPromptDialog(getContext(), null, resources.getString(R.string.map_consumption_traffic_tips), resources.getString(R.string.continue_item),
                				resources.getString(R.string.cancel), new CldPromptDialog.PromptDialogListener() {
                			@Override
                			public void onSure() {
                				downloadProvince(mapList);
                			}

                			@Override
                			public void onCancel() {
                			}
                		});                		
                		
                	}

                } else {
                    mhandler.sendEmptyMessage(2);
                }
            }
        }
        
        
    };
    
    
    /***
     * 重置城市列表数据
     */
    private Object[] resetFiltCityListDatas(String filterkey, List<CnvMapInfo> allCityList, List<List<CnvMapInfo>> allCityChildList) {

        // Reorders filtered results. The entries are first grouped by resetMapValueDatas, and a
        // non-empty result is returned at once. The later part ranks entries by where the filter
        // key first appears in each name, ascending.
        List<CnvMapInfo> filtAllCityList = new ArrayList<CnvMapInfo>();
        List<List<CnvMapInfo>> filtAllCityChildList = new ArrayList<List<CnvMapInfo>>();

        if (allCityList != null && allCityChildList != null) {

            // Both lists must be non-null for this grouping; otherwise the ranking part below runs
            // on empty lists.
            Object[] objs = resetMapValueDatas(allCityList, allCityChildList);

            filtAllCityList.addAll((ArrayList<CnvMapInfo>) objs[0]);
            filtAllCityChildList.addAll((ArrayList<List<CnvMapInfo>>) objs[1]);
            /***如果大区域排序后有数据，就直接返回***/
            if (filtAllCityList.size() > 0) {
                return new Object[] { filtAllCityList, filtAllCityChildList };
            }
        }

        // Keys are the position of the first match inside a name, and values are the entries, plus
        // their child lists, matched at that position.
        Map<Integer, List<CnvMapInfo>> valueList = new HashMap<Integer, List<CnvMapInfo>>();
        Map<Integer, List<List<CnvMapInfo>>> valueChildList = new HashMap<Integer, List<List<CnvMapInfo>>>();

        boolean isChinese = CldModeUtils.isChinese(filterkey);
        String paramStr = filterkey.toString().toLowerCase();

        int index_cur = 0;
        int size = filtAllCityList.size();

        for (; index_cur < size; index_cur++) {

            CnvMapInfo bean = filtAllCityList.get(index_cur);
            List<CnvMapInfo> childList = filtAllCityChildList.get(index_cur);
            String tempName = bean.DistName;

            if (!isChinese) {
                tempName = CldGBK2Alpha.gbk2kp(tempName).toLowerCase();
            }
            // For example, the key "b" in a converted name "abc" gives position 1, so the entry is
            // filed under key 1.
            int index_mapKey = tempName.indexOf(paramStr);

            CldLog.p("resetFilt---" + bean.DistName + "--index_cur--" + index_cur + "--index_mapKey--" + index_mapKey);

            // Entries without a match are left out of both maps.
            if (index_mapKey != -1) {

                if (valueList.containsKey(index_mapKey)) {
                    valueList.get(index_mapKey).add(bean);
                    valueChildList.get(index_mapKey).add(childList);
                } else {

                    List<CnvMapInfo> temp = new ArrayList<CnvMapInfo>();
                    temp.add(bean);
                    valueList.put(index_mapKey, temp);

                    List<List<CnvMapInfo>> temp2 = new ArrayList<List<CnvMapInfo>>();
                    temp2.add(childList);
                    valueChildList.put(index_mapKey, temp2);

                }
            }
        }

        filtAllCityList.clear();
        filtAllCityChildList.clear();

        Iterator<Integer> it = valueList.keySet().iterator();

        List<Integer> keyList = new ArrayList<Integer>();

        while (it.hasNext()) {
            keyList.add(it.next());
        }

        // The keys are sorted ascending by numeric value, so entries matched earlier in their name
        // come first.
        Collections.sort(keyList, new Comparator() {
            public int compare(Object o1, Object o2) {
                return CldNumber.parseInt("" + o1) - CldNumber.parseInt("" + o2);
            }
        });

        for (Integer key : keyList) {
            CldLog.p("resetFilt-----index_key--" + key);

            List<CnvMapInfo> list = valueList.get(key);
            List<List<CnvMapInfo>> list2 = valueChildList.get(key);

            // For each key, the lists taken from the maps are replaced by the result of
            // resetMapValueDatas on allCityList and allCityChildList.
            Object[] objs = resetMapValueDatas(allCityList, allCityChildList);

            if (objs != null) {

                list = (ArrayList<CnvMapInfo>) objs[0];
                list2 = (ArrayList<List<CnvMapInfo>>) objs[1];
            }

            filtAllCityList.addAll(list);
            filtAllCityChildList.addAll(list2);
        }
        return new Object[] { filtAllCityList, filtAllCityChildList };
    }

    /**
     * 重置地图数据到只显示为界别：直辖市-省-特殊
     */
    private Object[] resetMapValueDatas(List<CnvMapInfo> prList, List<List<CnvMapInfo>> citychildList) {

        // Splits entries into four buckets and joins them in this order: names with the four
        // prefixes tested first; entries with child maps other than the "全国" and "基础" prefixes;
        // all other entries; and names with the 香港, 澳门, 全国 or 基础 prefixes. Child lists move with
        // their entries and the order inside each bucket is kept. Null inputs count as empty.
        List<CnvMapInfo> filtList = new ArrayList<CnvMapInfo>();
        List<List<CnvMapInfo>> filtCityChildList = new ArrayList<List<CnvMapInfo>>();

        if (prList != null) {
            filtList.addAll(prList);
        }

        if (citychildList != null) {
            filtCityChildList.addAll(citychildList);
        }

        List<CnvMapInfo> temp_zx = new ArrayList<CnvMapInfo>();
        List<List<CnvMapInfo>> temp2_zx = new ArrayList<List<CnvMapInfo>>();

        List<CnvMapInfo> temp_ts = new ArrayList<CnvMapInfo>();
        List<List<CnvMapInfo>> temp2_ts = new ArrayList<List<CnvMapInfo>>();

        List<CnvMapInfo> temp_zd = new ArrayList<CnvMapInfo>();
        List<List<CnvMapInfo>> temp2_zd = new ArrayList<List<CnvMapInfo>>();

        List<CnvMapInfo> temp_qt = new ArrayList<CnvMapInfo>();
        List<List<CnvMapInfo>> temp2_qt = new ArrayList<List<CnvMapInfo>>();

        // filtCityChildList.get(index_p) assumes both inputs have the same length, as every caller
        // builds them.
        for (int index_p = 0, size = filtList.size(); index_p < size; index_p++) {
            CnvMapInfo bean = filtList.get(index_p);
            List<CnvMapInfo> childList = filtCityChildList.get(index_p);

            // The first matching test wins, so a name with one of these four prefixes never
            // reaches the child-count test.
            if (bean.DistName.startsWith("北京") || bean.DistName.startsWith("上海") || bean.DistName.startsWith("重庆") || bean.DistName.startsWith("天津")) {
                CldLog.p("resetMap---" + bean.DistName + "index_z" + index_p);
                temp_zx.add(bean);

                temp2_zx.add(childList);
                continue;
            } else if (CnvMapMgr.getInstance().getChildMapNum(bean.DistNo) > 0 && !bean.DistName.startsWith("全国")
                    && !bean.DistName.startsWith("基础")) {
                CldLog.p("resetMap---" + bean.DistName + "index_p" + index_p);
                temp_ts.add(bean);
                temp2_ts.add(childList);
                continue;
            } else if (bean.DistName.startsWith("香港") || bean.DistName.startsWith("澳门") || bean.DistName.startsWith("全国")
                    || bean.DistName.startsWith("基础")) {
                CldLog.p("resetMap---" + bean.DistName + "--index_t--" + index_p);
                temp_zd.add(bean);
                temp2_zd.add(childList);
                continue;
            }
            // Entries that match none of the three tests form the third bucket, placed before the
            // bucket with 香港 and the other listed prefixes.
            temp_qt.add(bean);
            temp2_qt.add(childList);
        }

        filtList.clear();
        filtCityChildList.clear();

        // The join order (first bucket, child-map bucket, other entries, listed-prefix bucket)
        // sets the final display order of search results.
        filtList.addAll(temp_zx);
        filtCityChildList.addAll(temp2_zx);

        filtList.addAll(temp_ts);
        filtCityChildList.addAll(temp2_ts);

        filtList.addAll(temp_qt);
        filtCityChildList.addAll(temp2_qt);

        filtList.addAll(temp_zd);
        filtCityChildList.addAll(temp2_zd);

        return new Object[] { filtList, filtCityChildList };
    }
    /**
	 * 广播接收
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Flags 100, 101, 102, 104, 106, 107 and 108 reload the list; any other flag,
			// including the default -1 for a missing extra, is ignored.
			int flag = intent.getIntExtra("flag", -1);
			switch (flag) {
			case 100:
			case 101:
			case 102:
			case 104:
			case 106:
			case 107:
			case 108:
				 updateMapList();
				break;
				
			}
		}
	};
    
    /**
     * Callback handed to CarDownloadCityListAdapter from the second constructor.
     */
    public interface ICarDownClickListener {
        void onClick();
    }

    /**
     * The last brightness level passed to setLight, on a 0 to 255 scale.
     */
    float currentLight;
    /**
     * Static, so a value read by one instance is shared by all. initData sets it from the window
     * brightness in the 0 to 1 range, or negative when no override is set.
     */
    public static float maxLight;
    /**
     * Delay before dimming, 60 × 1000 = 60000 ms.
     */
    public static final long DENYTIME = 60 * 1000;
    private final int MSG_CLOSE_LIGHT = 1;
    /**
     * Converts a 0 to 255 level to the window's 0 to 1 screenBrightness. For example, 255 gives
     * 1.0 and 127 about 0.498. A negative result tells the window to use the system brightness.
     */
    void setLight(Activity activity, int light) {
        currentLight = light;
        WindowManager.LayoutParams lp = activity.getWindow()
                .getAttributes();
        lp.screenBrightness = currentLight / 255.0f;
        activity.getWindow().setAttributes(lp);
    }

    /**
     * Reads the current override, which can be negative when the window follows the system
     * brightness.
     */
    float getLightness() {
        WindowManager.LayoutParams lp = getActivity().getWindow()
                .getAttributes();
        return lp.screenBrightness;
    }

    /**
     * Restores the recorded brightness and restarts the 60-second dim timer. maxLight 0.5 gives
     * (int)127.5 = 127, about 0.498 on screen. Removing the earlier message first keeps only one
     * dim pending.
     */
    void startSleepTask() {
        setLight(getActivity(), (int) (maxLight * 255));
        mhandler.removeMessages(MSG_CLOSE_LIGHT);
        mhandler.sendEmptyMessageDelayed(MSG_CLOSE_LIGHT, DENYTIME);
    }

    /**
     * Cancels the dim and sets brightness to −255/255 = −1.0, so the window goes back to the
     * system brightness.
     */
    void stopSleepTask() {

        mhandler.removeMessages(MSG_CLOSE_LIGHT);

        setLight(getActivity(), -255);
    }

    /**
     * Also cancels the dim timer and restores system brightness when the mode closes.
     */
    @Override
    protected boolean onClose() {

        stopSleepTask();

        return super.onClose();
    }

    /**
     * On a back key release, leaves the mode unless the progress indicator is showing, so that
     * batch queuing on a worker thread is not left half done. It always returns false.
     */
    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument widgetEvent) {

        if ((widgetEvent.eventType == HPWidgetEventType.eWidgetEventType_Key)
                && widgetEvent.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK 
                && widgetEvent.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
        	// While progress shows, the back key is ignored and the mode stays open.
        	if (CldProgress.isShowProgress()) {
				return false;

			}
        	HFModesManager.returnMode();
        }

        return false;
    }
    /**
     * Keeps the screen on while the mode is visible and starts the dim timer, so the page dims
     * after 60 seconds without touches instead of the device sleeping.
     */
    @Override
    public void onResume() {
        super.onResume();
        getActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        startSleepTask();
    }
    /**
     * Passed to prompt dialogs so that touching a dialog also restores brightness and restarts the
     * dim timer.
     */
    private CldPromptDialog.IPromptDialogTouchListener promptDialogTouchListener = new CldPromptDialog.IPromptDialogTouchListener() {

        @Override
        public void onTouch(MotionEvent event) {
            startSleepTask();
        }
    };
    
    /**
     * Names the layout file the mode framework loads; the widget and layer names bound in
     * initControls and initLayers must exist in it.
     */
    protected String getModeName() {
        return "D3.lay";
    }
    
    /**
     * Receives mode-framework messages; message 2362 restarts the dim timer and all others are
     * ignored.
     */
    private class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context context, Message msg) {

            switch (msg.what) {

            case 2362:
                startSleepTask();
                break;


            default:
                break;

            }
        }

    }
}
