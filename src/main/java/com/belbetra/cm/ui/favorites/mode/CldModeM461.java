/*
 * Shows the saved favorite routes as a list screen, with tab buttons that switch to saved places
 * or shared maps, an edit button and a cloud-sync button. On init it reads the return target from
 * the intent, binds widgets, registers a sync listener and loads routes from FavoriteRouteManager
 * in pages of 20 into mList, which the list adapter renders. Tapping a row converts the route's
 * start, destination and pass points into route-plan positions and starts planning. Planning and
 * sync results arrive as numbered messages in HMIOnMessageListener, and re-entering the screen
 * reloads the list and the tab counts.
 */
package com.belbetra.cm.ui.favorites.mode;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.sharemap.mode.CldModeK13;
import com.belbetra.cm.ui.sharemap.util.CldShareMapCollectionManager;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.favorites.CldFavoritesUtil;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldRouteCacheUtil;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.favorites.FavoriteManager;
import com.belbetra.mapapi.favorites.FavoriteRouteInfo;
import com.belbetra.mapapi.favorites.FavoriteRouteManager;
import com.belbetra.mapapi.model.CoordinatePoint;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.favorites.CldFavorites;
import com.belbetra.nv.favorites.CldFavoritesSync;
import com.belbetra.nv.favorites.OnSyncListener;
import com.belbetra.nv.favorites.SyncError;
import com.belbetra.nv.route.CldRoute;

import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.ArrayList;
import java.util.List;

public class CldModeM461 extends BaseHFModeFragment {

    private final int WIDGET_ID_BTN_LEFT = 1;
    // 路线列表Id
    private final int WIDGET_ID_LINELIST = 2;
    private final int WIDGET_ID_LAYLIST = 3;
    
    private final int WIDGET_BTN_POINT = 4;
    
    private final int WIDGET_ID_BUTEDITLINE = 5;
    
    private final int WIDGET_ID_BTNLINE = 6;
    
    private final int WIDGET_ID_BTN_CLOUD = 7;

    private final int WIDGET_ID_BTN_MAP = 8;
    
    private final int WIDGET_ID_BTN_CLOSE_TIP = 9;
    
    private HFExpandableListWidget listpointCircum;
    
    /**
     * One shared click handler for every bound button; it dispatches on the widget id.
     */
    private HMIONCtrlClickListener mClickListener = new HMIONCtrlClickListener();
    
    private HMListEditAdapter listEditAdapter;
    
    /**
     * Rows shown by the list; pages are appended here and it is emptied only when the whole list
     * is reloaded.
     */
    private List<FavoriteRouteInfo> mList = new ArrayList<FavoriteRouteInfo>();

    /**
     * Full route list fetched from the manager while a load is running; it is set back to null
     * afterwards, so the next load fetches a fresh copy.
     */
    private List<FavoriteRouteInfo> routeList; 
    
    /**
     * The page currently being copied from routeList into mList.
     */
    private List<FavoriteRouteInfo> curlist;
    
    /**
     * Mode to return to on back or the left button; when empty, "M" is used instead.
     */
    private String returnModeName;
    
    private HFLayerWidget mlayPrompt;
    
    private HFButtonWidget btnMap;
    
    /**
     * Start offset of the next page to load; it is advanced by mPageCount after each full page.
     */
    private int Index = 0;

    /**
     * Page size; a page of exactly this many items means more may follow.
     */
    private int mPageCount = 20;
    
    private HFButtonWidget btnLine;
    
    private HFButtonWidget btnPoint;
    /**
     * Passed on to the place, edit and map modes so they know whether an M4 mode already exists.
     */
    private boolean mHasM4 = false;

    @Override
    protected boolean onInit() {
       Intent intent = getIntent();
        if (intent != null) {
            returnModeName = intent.getStringExtra("return_mode_name");
            mHasM4 = intent.getBooleanExtra("isexistm4", false);
        }
        // The message listener and sync listener are set before the first load, so results that
        // arrive during loading are still handled.
        this.setOnMessageListener(new HMIOnMessageListener());
        initLayerS();
        initControls();
        CldFavoritesSync.getInstance().setOnSyncListener(mOnSyncListener);
        getRoutelist(Index);
        return super.onInit();
    }
    
    
    /**
     * Copies routeList[index, index + mPageCount) into curlist and hands it to resfeshList, which
     * calls back here for the next page; the two methods recurse until a short page is seen or
     * index reaches the list size.
     */
    private void getRoutelist(int index){
        if (routeList == null) {
            routeList = FavoriteRouteManager.getInstance().getRouteList();
        }
        if (routeList == null) {
            return;
        }
        
        int size = routeList.size();
        //加载完毕，不再继续加载
        if (index>= size) {
            return;
        }
        curlist = new ArrayList<FavoriteRouteInfo>();
        if (size >0) {
            for (int i = index; i < index + mPageCount && i < size ; i++) {
                curlist.add(routeList.get(i));
            }
        }
        // Passes the Index field rather than the parameter; the field already holds the start
        // offset of this page.
        resfeshList(curlist,Index);
    }
    
    /**
     * Appends one page to mList; a full page advances Index and loads the next page recursively
     * before the list is cleared and the view refreshed, so refreshHistoryList runs once per page
     * as each level unwinds.
     */
    private void resfeshList(List<FavoriteRouteInfo> mHomeRouteDatas,
            int index) {
        if (null != mHomeRouteDatas) {
            mList.addAll(mHomeRouteDatas);
            if (mHomeRouteDatas.size() == mPageCount) {
                Index = index + mPageCount;
                getRoutelist(Index);
            } else {
                // A short page ends the load, so the working lists are released here.
                try {
                    curlist.clear();
                    routeList.clear();
                    routeList = null;
                    curlist = null;
                } catch (Exception e) {
                }
            }
            // Runs at every recursion level; the try absorbs the exception thrown when an inner
            // level has already set routeList to null.
            try {
                routeList.clear();
                routeList = null;
            } catch (Exception e) {
            }
            // With no saved routes this screen is closed and the M46 mode is opened with isAdress
            // false.
            if (FavoriteRouteManager.getInstance().getRouteCount() == 0) {

            	 finish();
                Intent intent = new Intent();
                intent.putExtra("isAdress", false);
                intent.setClass(getContext(), CldModeM46.class);
                HFModesManager.createMode(intent, 0);
            }
            refreshHistoryList();
        }
    }
    
    /**
     * Rebuilds the group-to-index mapping with one zero entry per row (new int arrays are
     * zero-filled) and tells the list widget to redraw from the adapter.
     */
    private void refreshHistoryList() {
        int[] indexs = new int[mList.size()];
        for (int i = 0; i < mList.size() - 1; i++) {
            indexs[i] = 0;
        }
        listpointCircum.setGroupIndexsMapping(indexs);
        listpointCircum.notifyDataChanged();
        ((ExpandableListView) listpointCircum.getObject()).setPadding(0, 0, 0, CldModeUtils.getScaleY(30));
        // 重要的一步，不设置的话，最后一个item显示不全
        ((ExpandableListView) listpointCircum.getObject()).setClipToPadding(false);
    }

    
    /**
     * Binds the list layer and shows the collection tip only once: if the manager's flag is set it
     * is cleared and the prompt stays visible; otherwise the prompt is hidden.
     */
    private void initLayerS() {
        CldModeUtils.initLayer(WIDGET_ID_LAYLIST, this, "layList");        
        mlayPrompt = getLayer("layPrompt");
        if (CldShareMapCollectionManager.getInstance().isShowCollectionTis()) {
            CldShareMapCollectionManager.getInstance().setShowCollectionTips(false);
        } else {
            mlayPrompt.setVisible(false);
        }
    }

    /**
     * Applies the same one-time tip rule as initLayerS to the prompt layer.
     */
    @Override
    protected boolean initLayers() {
        mlayPrompt = getLayer("layPrompt");        
        if (CldShareMapCollectionManager.getInstance().isShowCollectionTis()) {
            CldShareMapCollectionManager.getInstance().setShowCollectionTips(false);
        } else {
            mlayPrompt.setVisible(false);
        }
        return false;
    }
    
    
    
    
    
    /**
     * Binds buttons to their ids, selects the route tab, attaches the adapter and click handler to
     * the list, and writes the counts of routes, places and maps into the three tab labels.
     */
    @Override
    protected boolean initControls() {
         bindControl(WIDGET_ID_BTN_LEFT, "btnLeft",
         mClickListener, true, true);
         bindControl(WIDGET_BTN_POINT, "btnPoint",
                 mClickListener, true, true); 
         bindControl(WIDGET_ID_BUTEDITLINE, "butEditLine", mClickListener,
        		 true, true);
         bindControl(WIDGET_ID_BTN_CLOUD, "btnCloud",
                 mClickListener, true, true);
         bindControl(WIDGET_ID_BTN_MAP, "btnMap",
                 mClickListener, true, true);
         // The route tab gets no click listener because this screen already is the route tab.
         bindControl(WIDGET_ID_BTNLINE, "btnLine",
                 null, true, true); 
         bindControl(WIDGET_ID_BTN_CLOSE_TIP, "btnClose",
                 mClickListener, true, true); 
         btnLine =getButton(WIDGET_ID_BTNLINE);
         btnPoint =getButton(WIDGET_BTN_POINT);
         btnMap = getButton(WIDGET_ID_BTN_MAP);
        btnLine.setSelected(true);
        CldRouteUtil.setBold(getButton(WIDGET_ID_BTNLINE),true);
         listEditAdapter = new HMListEditAdapter();
         
         listpointCircum = (HFExpandableListWidget) findWidgetByName("ListLine");
         listpointCircum.setAdapter(listEditAdapter);
         refreshHistoryList();
         listpointCircum.setOnGroupClickListener(new OnGroupclicklister());
         btnLine.setText("路线" + "(" + FavoriteRouteManager.getInstance().getRouteCount() + ")");
         btnPoint.setText("地点" + "(" + FavoriteManager.getInstance().getAllFavPoisCount() + ")");         
         btnMap.setText("地图" + "(" + CldShareMapCollectionManager.getInstance().getAllMapNum() + ")");        
        btnPoint.setSelected(false);
        btnLine.setSelected(true);
        return true;
    }
    
    
    /**
     * Starts route planning for the tapped row: start and destination become route-plan positions,
     * each pass point is appended in order, and the route type is forwarded.
     */
    private class OnGroupclicklister implements HFExpandableListWidget.HFOnListGroupClickInterface {

        @Override
        public void OnClick(HFBaseWidget hfBaseWidget,
                HFLayerWidget hfListItemWidget, int pos) {
            ArrayList<HPRoutePlanAPI.HPRPPosition> passpointList = new ArrayList<HPRoutePlanAPI.HPRPPosition>();
            HPRoutePlanAPI.HPRPPosition startPos = new HPRoutePlanAPI.HPRPPosition();
            HPRoutePlanAPI.HPRPPosition destPos = new HPRoutePlanAPI.HPRPPosition();

            CoordinatePoint start = mList.get(pos).start;
            HPDefine.HPWPoint startCenter = new HPDefine.HPWPoint();
            // Longitude and latitude are cast to long, so any fractional part is dropped.
            startCenter.x = (long)start.location.longitude;
            startCenter.y = (long)start.location.latitude;
            startPos.uiName = start.name;
            startPos.setPoint(startCenter);
            CoordinatePoint destination = mList.get(pos).destination;
            HPDefine.HPWPoint destCenter = new HPDefine.HPWPoint();
            destCenter.x = (long)destination.location.longitude;
            destCenter.y = (long)destination.location.latitude;
            destPos.uiName = destination.name;
            destPos.setPoint(destCenter);
            List<CoordinatePoint> pass = mList.get(pos).passPoints;
            if ( pass != null) {
                for (int i = 0; i < pass.size(); i++) {
                    HPRoutePlanAPI.HPRPPosition passpoint = new HPRoutePlanAPI.HPRPPosition();
                    HPDefine.HPWPoint passCenter = new HPDefine.HPWPoint();
                    passCenter.x = (long)pass.get(i).location.longitude;
                    passCenter.y = (long)pass.get(i).location.latitude;
                    passpoint.setPoint(passCenter);
                    passpoint.uiName = pass.get(i).name;
                    passpointList.add(passpoint);
                }
            }
            CldLog.i("StartPosition----" + startPos.uiName);
            // Only route types 1 and 2 are forwarded as they are; any other value is planned as
            // type 0.
            int type = 0;
            if (mList.get(pos).type == 1) {
                type = 1;
            } else if (mList.get(pos).type == 2) {
                type = 2;
            }
            CldUiRouteUtil.jumpHomePageOfType(startPos, destPos, passpointList, type);
            // Statistics are tagged after the jump, marking the start as picked from my places and
            // the end as picked from an address.
            CldNvStatistics.mRoute.StartPOIType = 0;
            CldNvStatistics.mRoute.StartSelType = CldNvStatistics.POISELTYPE_MYPLACE;
            CldNvStatistics.mRoute.EndPOIType = 0;
            CldNvStatistics.mRoute.EndSelType = CldNvStatistics.POISELTYPE_ADDRESS;
        }
    }

    /**
     * Flat adapter: every group has zero children, and the group count follows mList.
     */
    private class HMListEditAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
        @Override
        public int getChildCount(int paramInt) {
            return 0;
        }

        @Override
        public View getChildData(int paramInt1, int paramInt2,
                View paramView) {
            return null;
        }

        @Override
        public int getGroupCount() {
            Log.v("CLDLOG", "getGroupCount list size:"+mList.size());
            return mList.size();
        }

        /**
         * Fills a recycled row view for mList[paramInt]; when paramView is null nothing is filled
         * and null is returned.
         */
        @Override
        public View getGroupData(int paramInt, View paramView) {
            HFImageWidget routeTypeImg = null;
            HFLabelWidget lblSite = null;
            String temp = null;
            if (paramView != null) {
                // This local mList is the row layer and hides the field of the same name, so the
                // route data is read through CldModeM461.this.mList.
                HFLayerWidget mList = (HFLayerWidget) paramView;
                
                lblSite = ((HFLabelWidget) mList.findWidgetByName("lblSite"));
                routeTypeImg = ((HFImageWidget) mList.findWidgetByName("imgIcon"));
                
                lblSite.setVisible(true);
                HFWidgetBound imgRect = routeTypeImg.getBound();
                HFWidgetBound lblRect = lblSite.getBound();                
                // Moves the label so its top sits 6 units above the icon's top.
                lblRect.setTop(imgRect.getTop()-6);
                lblSite.setBound(lblRect);                
                temp = CldModeM461.this.mList.get(paramInt).routeName;
				// Hyphens in the route name become arrows, e.g. "Home-Work" is shown as
				// "Home→Work".
				if (temp.contains("-")) {
					temp = temp.replace("-", "→");
				}				

                lblSite.setText(temp);
                HFBaseWidget[] wgts = {};
                CldModeUtils.measureView(mList);
                // The view is measured first so that setMultiLines can wrap the text to the
                // label's real width.
                HFModesManager.setMultiLines(lblSite,temp, wgts);
                lblSite.setTag(true);                
				// Project type 2 always uses one icon; otherwise the icon depends on route type 1,
				// 2 or any other value.
				if (CldNvBaseEnv.getProjectType() == 2) {
					
					 CldModeUtils.setWidgetDrawable(routeTypeImg, 0x121ce);
				} else {
					if (CldModeM461.this.mList.get(paramInt).type == 1) {
					
						CldModeUtils.setWidgetDrawable(routeTypeImg, 0xb1bc);
					} else if (CldModeM461.this.mList.get(paramInt).type == 2) {
					
						CldModeUtils.setWidgetDrawable(routeTypeImg, 0xb1a8);
					} else {
					
						CldModeUtils.setWidgetDrawable(routeTypeImg, 0xb19e);
					}
				}
              

                // Rounded backgrounds by position: a single row is rounded all round, the first
                // row on top, the last row at the bottom, and rows in between use the middle
                // shape.
                if (CldModeM461.this.mList.size() == 1) 
                    mList.setBackgroundDrawable(getResources().getDrawable(R.drawable.all_circle));								
                else if (paramInt == 0)
                    mList.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_top));
                else if (paramInt == CldModeM461.this.mList.size() - 1)
                    mList.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_bottom));
                else
                    mList.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_midle));
                
            }
            return paramView;
        }
    }
    
    
    
    /**
     * Shows a progress dialog whose cancel action aborts route planning and closes the dialog, but
     * only while the dialog is still shown.
     */
    private void showProgress(String msg) {
        CldProgress.showProgress(msg, new CldProgress.CldProgressListener() {
            @Override
            public void onCancel() {
                if (CldProgress.isShowProgress()) {
                    CldDriveRouteUtil.cancleRoutePlan();
                    CldProgress.cancelProgress();
                }
            }
        });
    }
    
    /**
     * Handles numbered messages sent to this mode: a sync request that may need login, route
     * planning start, success and failure, and a list refresh.
     */
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

        @Override
        public void OnHandleMessage(Context context, Message message) {
      
            switch (message.what) {
                case 2153:
                    // Sync with a login listener; after a successful login it returns to this
                    // mode, shows progress and syncs again without a listener.
                    CldFavoritesUtil.sync(false, CldFavorites.SynchType.SYNCH_ADDRESS_AND_ROUTE_AND_SHAREMAP,new CldKAccountUtil.ICldLoginModeListener() {

                        @Override
                        public void onLoginResult(int nLoginResult) {
                            if (nLoginResult == 0) {
                                HFModesManager.returnToMode("M461");
                                showProgress("正在同步");
                                CldFavoritesUtil.sync(false, CldFavorites.SynchType.SYNCH_ADDRESS_AND_ROUTE_AND_SHAREMAP, null);
                            }
                        }

                        @Override
                        public void onReturnResult() { // 返回
                            // Leaving the login screen without logging in just goes back one mode.
                            HFModesManager.returnMode();

                        }
                        
                    });
                    break;
                case 2021:
                    // Planning started: a toast is shown whose cancel aborts the planning.
                    CldUiRouteUtil.showCalStartToast(new CldProgress.CldProgressListener() {
                        @Override
                        public void onCancel() {
                            CldDriveRouteUtil.cancleRoutePlan();
                        }
                    });
                    break;

                case 2022:  
                    // Planning succeeded: progress is closed, start, pass points and destination
                    // are cached, and the mode registered as "A2" is opened.
                    CldProgress.cancelProgress();
                    CldRouteCacheUtil.saveRouteData(CldRoute.getStart(), CldDriveRouteUtil.getFramePassed(),
                            CldRoute.getDestination());
                    
                    Intent intentSurveilRoutPlan = new Intent();
                    intentSurveilRoutPlan.setClass(context,
                            CldNaviCtx.getClass("A2"));
                    HFModesManager.createMode(intentSurveilRoutPlan);
                    break;

                case 2023:
                    CldUiRouteUtil.showCalFailToast(getContext(), message);
                    break;
                
                case 2249:
                    updataRefeshView();                    
                    break;

                default:
                    break;
            }
            
        }

       
        
    }
    
    /**
     * Returns to M46 when no routes are left; otherwise it empties mList, resets Index and loads
     * again from the first page, then updates the three tab counts.
     */
    private void updataRefeshView() {
        if (FavoriteRouteManager.getInstance().getRouteCount() == 0) {
            finish();
            Intent intent = new Intent();
            intent.putExtra("isAdress", false);
            intent.setClass(getContext(), CldModeM46.class);
            HFModesManager.createMode(intent, 0);
        } else {
            mList.clear();
            Index = 0;
            getRoutelist(0);
            btnLine.setText("路线" + "(" + FavoriteRouteManager.getInstance().getRouteCount() + ")");
            btnPoint.setText("地点" + "(" + FavoriteManager.getInstance().getAllFavPoisCount() + ")");         
            btnMap.setText("地图" + "(" + CldShareMapCollectionManager.getInstance().getAllMapNum() + ")");
        }
    }
    
    
    /**
     * Message 1 hides the collection tip prompt.
     */
    Handler MyHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    mlayPrompt.setVisible(false);
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    
    /**
     * Set on back-key down and checked on key up, so only a full press acts; it is cleared after
     * every back-key up.
     */
    private boolean isClickBackDown = false;
    
    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument arg) {
        if (arg.eventType == HPWidgetEventType.eWidgetEventType_Key
                && arg.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Down) {
            int keyCode = arg.getKeyEventArgs().keyCode;
            if (keyCode == KeyEvent.KEYCODE_BACK) {// 按后退键
                isClickBackDown = true;
                return true;
            }
        } else if (arg.eventType == HPWidgetEventType.eWidgetEventType_Key
                && arg.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
            int keyCode = arg.getKeyEventArgs().keyCode;
            if (keyCode == KeyEvent.KEYCODE_BACK) {// 按后退键
                if (isClickBackDown) {

                    // While a progress dialog is shown, back cancels planning and the dialog
                    // instead of leaving the screen.
                    if (CldProgress.isShowProgress()) {
                        CldDriveRouteUtil.cancleRoutePlan();
                        CldProgress.cancelProgress();
                        return true;
                    }

                    if (!TextUtils.isEmpty(returnModeName)) {
                        HFModesManager.returnToMode(returnModeName);
                    } else {
                        HFModesManager.returnToMode("M");
                    }
                }
                isClickBackDown = false;
                // Back-key up is always consumed, even without a matching down event.
                return true;
            }
        }
        return false;
    }
    
    
    protected class HMIONCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget hmwidget) {
            int id = hmwidget.getId();
            switch (id) {
                // Same return rule as the back key: the saved mode name, or "M" when it is empty.
                case WIDGET_ID_BTN_LEFT:
                    if (!TextUtils.isEmpty(returnModeName)) {
                        HFModesManager.returnToMode(returnModeName);
                    }else {
                        HFModesManager.returnToMode("M");
                    }
                    break;
                case WIDGET_BTN_POINT: {
                    // With saved places it returns to an existing M4 or creates one and passes the
                    // return data on; with none this screen closes and M46 opens with isAdress
                    // true.
                    if (FavoriteManager.getInstance().getAllFavPoisCount() > 0) {
                        if (HFModesManager.existMode("M4")
                                || mHasM4 == true) {
                            HFModesManager.returnToMode("M4");
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(HFModesManager.getContext(),
                                    CldModeM4.class);
                            intent.putExtra(
                                    "return_mode_name",
                                    returnModeName);
                            intent.putExtra("isexistm4", mHasM4);
                            HFModesManager.createMode(intent);

                        }
                    } else {
                        finish();
                        Intent intent = new Intent();
                        intent.putExtra("isAdress", true);
                        intent.setClass(getContext(), CldModeM46.class);
                        intent.putExtra(
                                "return_mode_name",
                                returnModeName);
                        intent.putExtra("isexistm4", mHasM4);
                        HFModesManager.createMode(intent, 0);
                    }
                }
                    break;

                case WIDGET_ID_BUTEDITLINE:
                    // Opens the route editor mode CldModeM462; the list is reloaded by onReEnter
                    // when it comes back.
                    Intent intent = new Intent();                    
                    intent.setClass(getContext(), CldModeM462.class);   
                    intent.putExtra("isexistm4", mHasM4);
                    HFModesManager.createMode(intent);
                    break;
                case WIDGET_ID_BTN_CLOSE_TIP:
                    mlayPrompt.setVisible(false);
                    break;
                case WIDGET_ID_BTN_MAP: {
                    Intent mapIntent = new Intent();
                    mapIntent.setClass(getContext(), CldModeK13.class);
                    mapIntent.putExtra("return_mode_name", returnModeName);
                    mapIntent.putExtra("isexistm4", mHasM4);
                    // Opens the shared-map collection mode and records a statistics event for it.
                    HFModesManager.createMode(mapIntent);
                    CldNvStatistics.onEvent("eShare_Map",
                            "eShare_Map_Collection");
                }
                    break;
                case WIDGET_ID_BTN_CLOUD:
                    // Progress is shown before the sync starts; it is closed in mOnSyncListener
                    // when the sync reports back.
                    showProgress("正在同步");
                    CldFavoritesUtil.sync(false, CldFavorites.SynchType.SYNCH_ADDRESS_AND_ROUTE_AND_SHAREMAP,new CldKAccountUtil.ICldLoginModeListener() {
                        @Override
                        public void onLoginResult(int nLoginResult) {
                            // After a successful login it returns to this mode and starts a manual
                            // sync of addresses, routes and shared maps.
                            if (nLoginResult == 0) {
                                HFModesManager.returnToMode("M461");
                                CldFavoritesSync.getInstance().manualSync(CldFavorites.SynchType.SYNCH_ADDRESS_AND_ROUTE_AND_SHAREMAP);                               
                            }
                        }
                        
                        @Override
                        public void onReturnResult() { // 返回
                            HFModesManager.returnMode();

                        }
                    });
                    break;

            }
            
        }
        
    }

    /**
     * Registered in onInit; it closes any progress dialog when a sync finishes and shows a prompt
     * for the returned error result.
     */
    OnSyncListener mOnSyncListener = new OnSyncListener() {

        @Override
        public void onSync(SyncError error) {
            CldProgress.cancelProgress();
            CldFavoritesUtil.syncPromty(error);
        }
        
    };
    
    /**
     * Reloads the list and tab counts each time this mode comes back to the front, so changes made
     * in the other modes are shown.
     */
    @Override
    protected boolean onReEnter() {
        updataRefeshView();
        return super.onReEnter();
    }
    
    @Override
    protected String getModeName() {
        // Name of the layout file that the base class loads for this mode.
        return "M461.lay";
    }


    
}
