/*
 * Shows the user's saved favourite places as a one-level expandable list, with tab buttons that
 * show the place, route and shared-map counts and open the screens for those kinds. onInit binds
 * the widgets, then adjusts the layers, then starts a background load into groupInfos. groupInfos
 * is the one list that the adapter, the row click handler and the reload all share. Button clicks
 * go through HMIONCtrlClickListener, and posted messages go through HMIOnMessageListener. Cloud
 * sync shows a progress dialog, and the dialog is dismissed by mOnSyncListener when
 * CldFavoritesSync reports back. Back and the left button return to the mode named by the caller,
 * or to "M" when none was given.
 */
package com.belbetra.cm.ui.favorites.mode;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.search.mode.CldModeP1;
import com.belbetra.cm.ui.sharemap.mode.CldModeK13;
import com.belbetra.cm.ui.sharemap.util.CldShareMapCollectionManager;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.favorites.CldFavoritesUtil;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.favorites.FavoriteManager;
import com.belbetra.mapapi.favorites.FavoritePoiInfo;
import com.belbetra.mapapi.favorites.FavoriteRouteManager;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.favorites.CldFavorites;
import com.belbetra.nv.favorites.CldFavoritesSync;
import com.belbetra.nv.favorites.OnSyncListener;
import com.belbetra.nv.favorites.SyncError;

import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏夹
 *
 */
public class CldModeM4 extends BaseHFModeFragment implements CldProgress.CldProgressListener {
    /**
     * Widget ids passed to bindControl and matched again in the onClick switch, so each bound id
     * must stay unique within this mode.
     */
    private final int WIDGET_ID_BTN_LEFT = 1;
    private final int WIDGET_ID_EDIT_LOCATION = 2;
    private final int WIDGET_ID_BTN_POINT = 3;
    private final int WIDGET_ID_LAYER_CATEGORY = 4;
    private final int WIDGET_ID_EDIT_GROUP = 5;
    private final int WODGET_ID_LAYLIST = 6;
    private final int WODGET_ID_LIST_POINT = 7;
    private final int WIDGET_ID_BTNLINE = 8;
    private final int WIDGET_ID_BTNCLOUD = 9;
    private final int WIDGET_ID_BTN_MAP = 10;
    private final int WIDGET_ID_BTN_CLOSE_TIP = 11;

    /**
     * Each tab label is rebuilt as text plus a live count in initControls, onReEnter and on the
     * favourites-changed message, so all three places must be kept in step.
     */
    private HFButtonWidget btnMap;  //我的地图
    private HFButtonWidget btnPoint;  // 地点按钮
    private HFButtonWidget btnline;   //路线按钮
    /**
     * Assigned only in initLayers when the collection tip is shown; the close-tip handler and
     * MyHandler both read its height to undo the list shift.
     */
    private HFWidgetBound mPromptBound;
    private HFExpandableListWidget listpointCircum;
    private HFLayerWidget mlayPrompt;
    private HFLayerWidget mlayList;
    /**
     * Read from the "return_mode_name" extra and forwarded to the route, map and sub screens; when
     * it is empty, navigation back falls back to mode "M".
     */
    private String returnModeName;

    private HMIONCtrlClickListener mClickListener = new HMIONCtrlClickListener();
    private HMListPointAdapter listPointAdapter;
    /**
     * Set to 1 on the first route-button click and never reset in this class.
     */
    private int curLay = 0;

    @Override
    protected boolean onInit() {
        // 获取入参
        Intent intent = getIntent();
        // A mode created without an intent leaves returnModeName null, and TextUtils.isEmpty later
        // treats that null like an empty name.
        if (intent != null) {
            returnModeName = intent.getStringExtra("return_mode_name");
        }
        // initControls must run before initLayers because initLayers reads the bound of
        // listpointCircum, which initControls looks up.
        initControls();
        initLayers();
        // 获取所有收藏的地点
        getCollectiondata();
        setOnMessageListener(new HMIOnMessageListener());
        // Registers this mode's listener on the shared sync singleton, and that listener is what
        // closes the "syncing" progress after either sync path.
        CldFavoritesSync.getInstance().setOnSyncListener(mOnSyncListener);
        return super.onInit();
    }


    /**
     * 地点列表刷新使用
     */
    private List<FavoritePoiInfo> groupInfos = new ArrayList<FavoritePoiInfo>();

    /**
     * Binds every clickable widget to the single shared listener and wires the list adapter and
     * row click. It returns false as the result of this hook.
     */
    @Override
    protected boolean initControls() {
        bindControl(WIDGET_ID_BTN_LEFT, "btnLeft", mClickListener, true, true);
        bindControl(WIDGET_ID_EDIT_LOCATION, "btnEditLocation", mClickListener, true, true);
        bindControl(WIDGET_ID_BTN_MAP, "btnMap", mClickListener, true, true);
        bindControl(WIDGET_ID_BTNCLOUD, "btnCloud", mClickListener, true, true);
        listpointCircum = (HFExpandableListWidget) findWidgetByName("ListPoint");
        bindControl(WIDGET_ID_BTN_POINT, "btnPoint", mClickListener, true, true);
        bindControl(WIDGET_ID_BTNLINE, "btnLine", mClickListener, true, true);
        bindControl(WIDGET_ID_BTN_CLOSE_TIP, "btnClose", mClickListener, true, true);
        btnPoint = getButton(WIDGET_ID_BTN_POINT);
        btnline = getButton(WIDGET_ID_BTNLINE);
        btnMap = getButton(WIDGET_ID_BTN_MAP);
        // The place tab starts selected and bold, since this mode always opens on the place list.
        btnline.setSelected(false);
        btnPoint.setSelected(true);
        CldRouteUtil.setBold(getButton(WIDGET_ID_BTN_POINT), true);

        listPointAdapter = new HMListPointAdapter();
        listpointCircum.setAdapter(listPointAdapter);
        btnPoint.setText("地点(" + FavoriteManager.getInstance().getAllFavPoisCount() + ")");
        btnline.setText("路线(" + FavoriteRouteManager.getInstance().getRouteCount() + ")");
        btnMap.setText("地图(" + CldShareMapCollectionManager.getInstance().getAllMapNum() + ")");
        // A group click copies the tapped favourite's location, display name and address into a
        // search POI and opens CldModeP1 with searchType 3, PoiType 4 and the from-collection
        // flag. The index maps straight into groupInfos because each group is one favourite.
        listpointCircum.setOnGroupClickListener(new HFExpandableListWidget.HFOnListGroupClickInterface() {

            @Override
            public void OnClick(HFBaseWidget hfBaseWidget, HFLayerWidget hfLayerWidget, int index) {
                FavoritePoiInfo poiInfo = groupInfos.get(index);
                Intent intent = new Intent();
                intent.putExtra("searchType", 3);
                intent.setClass(getContext(), CldModeP1.class);

                CldSearchSpec.CldPoiInfo info = new CldSearchSpec.CldPoiInfo();
                info.location = poiInfo.location;
                info.name = poiInfo.displayName;
                info.address = poiInfo.address;
                intent.putExtra("poiInfo", info);
                intent.putExtra("PoiType", 4);
                intent.putExtra("isFromCollection", true);
                HFModesManager.createMode(intent);

            }
        });
        return false;
    }

    /**
     * Rebuilds the group index mapping with one entry per favourite, every entry zero, then asks
     * the widget to redraw. For example, three favourites give {0,0,0}. Call it after groupInfos
     * changes so the mapping length matches getGroupCount.
     */
    private void refreshHistoryList() {
        int count = groupInfos.size();
        int[] groupShowIndexMap = new int[count];
        // The loop starts at index 1, and Java already zero-fills a new int array, so every slot
        // ends up 0 whichever way it is filled.
        for (int i = 1; i <= count - 1; i++) {
            groupShowIndexMap[i] = 0;
        }
        listpointCircum.setGroupIndexsMapping(groupShowIndexMap);
        listpointCircum.notifyDataChanged();

    }

    /**
     * 获取全部地点收藏
     */
    private void getCollectiondata() {
        // The fetch runs off the UI thread, and onPostExecute swaps the results into groupInfos on
        // the UI thread, so the adapter never sees a list that is only half filled.
        new AsyncTask<Void, Integer, List<FavoritePoiInfo>>() {

            @Override
            protected List<FavoritePoiInfo> doInBackground(Void... params) {
                return FavoriteManager.getInstance().getAllFavPois();
            }

            @Override
            protected void onPostExecute(List<FavoritePoiInfo> groupDataList) {
                super.onPostExecute(groupDataList);
                // The list is cleared and redrawn before the new items are added, so the widget
                // stops drawing rows for entries that are being removed.
                groupInfos.clear();// 先清楚数据
                listpointCircum.notifyDataChanged();
                groupInfos.addAll(groupDataList);
                // When there are no saved places, the place list is skipped and CldModeM46 opens
                // with isAdress true, which is the address variant of that screen.
                if (groupInfos.size() == 0) {
                    Intent intent = new Intent();
                    intent.putExtra("isAdress", true);
                    intent.setClass(getContext(), CldModeM46.class);
                    HFModesManager.createMode(intent, 0);
                } else {
                    refreshHistoryList();
                    // expandGroup is given -1, and with no children per group the list shows only
                    // the favourite rows.
                    listpointCircum.expandGroup(-1);
                }
            }
        }.execute();
    }

    @Override
    protected boolean initLayers() {
        bindLayer(WODGET_ID_LAYLIST, "layList", true);
        mlayList = getLayer("layList");
        mlayPrompt = getLayer("layPrompt");
        // The collection tip is shown only while the manager's flag is set, and the flag is
        // cleared right away so later entries skip the tip. Worked example: a prompt of height 80
        // over a list with top 200 and height 600 moves the list to top 280 with height 520, so
        // the bottom edge stays at 800.
        if (CldShareMapCollectionManager.getInstance().isShowCollectionTis()) {
            // 提示控件
            mPromptBound = mlayPrompt.getBound();
            // 收藏列表界面
            HFWidgetBound bound = listpointCircum.getBound();
            bound.setTop(bound.getTop() + mPromptBound.getHeight());
            bound.setHeight(bound.getHeight() - mPromptBound.getHeight());
            listpointCircum.setBound(bound);
            CldShareMapCollectionManager.getInstance().setShowCollectionTips(false);
        } else {
            mlayPrompt.setVisible(false);
        }
        return false;
    }

    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument eventArgs) {
        // While a route is being planned, Back only cancels
        // the plan and its progress and stays in this mode.
        if (eventArgs.eventType == HPWidgetEventType.eWidgetEventType_Key
                && eventArgs.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK
                && eventArgs.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
            // Back is matched only on key-up, so a single press is handled once and not on both
            // the down and up events.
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
            // Returning true consumes Back, so the base class never runs its own default back
            // handling.
            return true;
        }
        return super.onMessageProc(eventArgs);
    }

    @Override
    protected boolean onReEnter() {
        // Counts are re-read every time the mode is re-entered, because the child screens can add
        // or delete favourites.
        btnPoint.setText("地点(" + FavoriteManager.getInstance().getAllFavPoisCount() + ")");
        btnline.setText("路线(" + FavoriteRouteManager.getInstance().getRouteCount() + ")");
        btnMap.setText("地图(" + CldShareMapCollectionManager.getInstance().getAllMapNum() + ")");
        getCollectiondata();
        // This runs before the background load started just above has finished, so it maps the
        // list as it stood. onPostExecute then refreshes again once the new data is in.
        refreshHistoryList();
        return super.onReEnter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected class HMIONCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget widget) {
            // The shared common-click handler gets the first chance at every widget id, and a true
            // result skips this mode's own switch.
            if (CldModeUtils.onCommClickLandHandler(CldModeM4.this, widget.getId(), CldNvBaseEnv.getHpSysEnv(),
                    getActivity().getResources(), getApplication())) {
                return;
            }
            switch (widget.getId()) {
            case WIDGET_ID_BTN_LEFT:
                if (!TextUtils.isEmpty(returnModeName)) {
                    HFModesManager.returnToMode(returnModeName);
                } else {
                    HFModesManager.returnToMode("M");
                }
                break;
            case WIDGET_ID_EDIT_LOCATION:
                HFModesManager.createMode(CldModeM411.class);
                break;
            case WIDGET_ID_BTN_POINT:

                break;
            case WIDGET_ID_EDIT_GROUP:
                HFModesManager.createMode(CldModeM45.class);
                break;
            case WIDGET_ID_BTNLINE:

                if (curLay == 0) {
                    curLay = 1;
                }
                // If any saved routes exist, the route list CldModeM461 opens; otherwise
                // CldModeM46 opens with isAdress false, its route variant. Both carry the return
                // mode and the isexistm4 flag.
                if (FavoriteRouteManager.getInstance().getRouteList().size() > 0) {
                    Intent intent = new Intent();
                    intent.setClass(getContext(), CldModeM461.class);
                    intent.putExtra("return_mode_name", returnModeName);
                    intent.putExtra("isexistm4", true);
                    HFModesManager.createMode(intent);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("isAdress", false);
                    intent.setClass(getContext(), CldModeM46.class);
                    intent.putExtra("return_mode_name", returnModeName);
                    intent.putExtra("isexistm4", true);
                    HFModesManager.createMode(intent, 0);
                }

                break;
            case WIDGET_ID_BTNCLOUD:
                // The progress is shown before the login check. After a successful login (result
                // 0) the flow jumps back to M4, shows the progress again because the mode change
                // can hide it, and starts a manual sync of addresses, routes and shared maps.
                showProgress("正在同步");
                CldFavoritesUtil.sync(false, CldFavorites.SynchType.SYNCH_ADDRESS_AND_ROUTE_AND_SHAREMAP,
                        new CldKAccountUtil.ICldLoginModeListener() {
                            @Override
                            public void onLoginResult(int result) {
                                CldLog.d("bug", "sync return 1");
                                if (result == 0) {
                                    HFModesManager.returnToMode("M4");
                                    showProgress("正在同步");
                                    CldFavoritesSync.getInstance()
                                            .manualSync(CldFavorites.SynchType.SYNCH_ADDRESS_AND_ROUTE_AND_SHAREMAP);
                                }
                            }

                            @Override
                            public void onReturnResult() {
                                // Leaving the login flow without a result just pops back one mode.
                                HFModesManager.returnMode();
                            }
                        });
                break;
            case WIDGET_ID_BTN_CLOSE_TIP:// 关闭提示
                mlayPrompt.setVisible(false);
                // Reverses the shift made in initLayers: top goes back up by the prompt height and
                // the height grows by the same amount, so 280/520 becomes 200/600 again.
                HFWidgetBound bound = listpointCircum.getBound();
                bound.setTop(bound.getTop() - mPromptBound.getHeight());
                bound.setHeight(bound.getHeight() + mPromptBound.getHeight());
                listpointCircum.setBound(bound);
                break;
            case WIDGET_ID_BTN_MAP:
                Intent intent = new Intent();
                intent.setClass(getContext(), CldModeK13.class);
                intent.putExtra("return_mode_name", returnModeName);
                intent.putExtra("isexistm4", true);
                HFModesManager.createMode(intent);
                // Records a statistics event each time the shared-map collection is opened from
                // here.
                CldNvStatistics.onEvent("eShare_Map", "eShare_Map_Collection");
                break;
            default:
                break;
            }
        }
    }

    /**
     * 功能描述:
     * 收藏地点展示及侦听
     */
    private class HMListPointAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

        @Override
        public int getGroupCount() {
            // Each favourite is one group with zero children, so the list is really a flat list
            // drawn through the expandable widget.
            return groupInfos.size();
        }

        @Override
        public int getChildCount(int groupIndex) {
            return 0;
        }

        /**
         * Fills a recycled row layer from the favourite at groupIndex and returns the same view.
         * It assumes currentView is an HFLayerWidget that holds the named labels and buttons.
         */
        @Override
        public View getGroupData(int groupIndex, View currentView) {
            HFLayerWidget layerSearch = null;
            layerSearch = (HFLayerWidget) currentView;
            HFLabelWidget lblName = (HFLabelWidget) layerSearch.findWidgetByName("lblName");
            HFButtonWidget btnNavigation = (HFButtonWidget) layerSearch.findWidgetByName("btnNavigation");
            HFButtonWidget btnBGPoint = (HFButtonWidget) layerSearch.findWidgetByName("btnBGPoint");
            HFLabelWidget lblAddress = (HFLabelWidget) layerSearch.findWidgetByName("lblSite");
            HFLabelWidget lblName1 = (HFLabelWidget) layerSearch.findWidgetByName("lblName1");
            FavoritePoiInfo poiInfo = groupInfos.get(groupIndex);
            // 兴趣点名称
            String title = poiInfo.displayName;
            // 兴趣点地址
            String address = poiInfo.address;

            // Rows whose layout includes lblName1 use two layouts. With an address they show the
            // name label plus the address label; without one they show only lblName1 with the
            // title.
            if (lblName1 != null) {
                if (!"".equals(address) && !(TextUtils.isEmpty(address))) {
                    lblName1.setVisible(false);
                    lblName.setVisible(true);
                    lblAddress.setVisible(true);
                    lblAddress.setText(address);

                } else {
                    lblName1.setText(title);
                    lblName.setVisible(false);
                    lblAddress.setVisible(false);
                    lblName1.setVisible(true);

                }
            }
            // A missing display name is replaced by a fixed placeholder label, the same text
            // NavigationListner uses for an unnamed point.
            if (TextUtils.isEmpty(title)) {
                lblName.setText("地图上的点");
            } else {
                lblName.setText(title);

            }
            btnBGPoint.setVisible(false);
            // A fresh listener is bound on every fill, so a recycled row always navigates to the
            // favourite it is now showing and not to the one it showed before.
            btnNavigation.setOnClickListener(new NavigationListner(poiInfo));

            return currentView;
        }

        @Override
        public View getChildData(int groupIndex, int childIndex, View currentView) {
            return currentView;
        }
    }

    /**
     * Starts route planning from the home page to one captured favourite point.
     */
    private class NavigationListner implements View.OnClickListener {
        FavoritePoiInfo info = null;

        public NavigationListner(FavoritePoiInfo info) {
            super();
            this.info = info;

        }

        @Override
        public void onClick(View v) {
            HPRoutePlanAPI.HPRPPosition hpPosition = new HPRoutePlanAPI.HPRPPosition();
            if (info != null) {
                // The route name comes from info.name, while the list row shows displayName, so
                // the two can differ for the same favourite.
                if (!TextUtils.isEmpty(info.name)) {
                    hpPosition.uiName = info.name;
                } else {
                    hpPosition.uiName = "地图上的点";
                }
                HPDefine.HPWPoint hpwpoint = new HPDefine.HPWPoint();
                if (info.location != null) {
                    // The casts to long drop any fractional part: a longitude of 116.97 becomes
                    // 116. When location is null, the point keeps the values it was constructed
                    // with.
                    hpwpoint.x = (long) info.location.longitude;
                    hpwpoint.y = (long) info.location.latitude;
                }
                hpPosition.setPoint(hpwpoint);
                CldUiRouteUtil.jumpHomePageToPlan(hpPosition);
            }
        }
    }

    /**
     * HMI关联的消息函数注册
     */
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

        @Override
        public void OnHandleMessage(Context context, Message msg) {
            switch (msg.what) {

            case 2153:
                // 同步收藏，需要时先登录
                showProgress("正在同步");
                CldFavoritesUtil.sync(false, CldFavorites.SynchType.SYNCH_ADDRESS_AND_ROUTE,
                        new CldKAccountUtil.ICldLoginModeListener() {
                    @Override
                    public void onLoginResult(int result) {// 登录完成
                        if (result == 0) {
                            HFModesManager.returnToMode("M4");
                            showProgress("正在同步");
                            CldFavoritesUtil.sync(false, CldFavorites.SynchType.SYNCH_ADDRESS_AND_ROUTE, null);
                        }

                    }

                    @Override
                    public void onReturnResult() {
                        HFModesManager.returnMode();
                    }
                });
                break;
            // 开始计算路线通知
            case 2021:
                // Cancelling the calculating toast aborts the pending route plan.
                CldUiRouteUtil.showCalStartToast(new CldProgress.CldProgressListener() {

                    @Override
                    public void onCancel() {
                        CldDriveRouteUtil.cancleRoutePlan();
                    }
                });
                break;
            // 路线计算完成通知
            case 2022:// 关闭正在计算路线进度条
                // The calculating progress is closed before switching, and then the mode
                // registered under "A2" in CldNaviCtx is opened.
                CldProgress.cancelProgress();
                Class<?> targetMode = CldNaviCtx.getClass("A2");
                HFModesManager.createMode(targetMode);
                break;
            // 路线计算失败通知
            case 2023:
                CldUiRouteUtil.showCalFailToast(getContext(), msg);
                break;
            case 2249:// 收藏数据发生改变
                btnPoint.setText("地点(" + FavoriteManager.getInstance().getAllFavPoisCount() + ")");
                btnline.setText("路线(" + FavoriteRouteManager.getInstance().getRouteCount() + ")");
                btnMap.setText("地图(" + CldShareMapCollectionManager.getInstance().getAllMapNum() + ")");
                // Reloads the place list so it matches the updated counts; an empty result here
                // also redirects to CldModeM46.
                getCollectiondata();
                break;
            default:
                break;
            }
        }
    }

    /**
     * 显示进度条，提示用户
     */
    private void showProgress(String showText) {
        // The cancel callback is empty, so dismissing the dialog does not stop a running sync; the
        // progress is closed by mOnSyncListener.
        CldProgress.showProgress(showText, new CldProgress.CldProgressListener() {
            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Called by CldFavoritesSync when a sync ends, whether it succeeded or failed. It closes the
     * progress and hands the error to syncPromty to show the result.
     */
    OnSyncListener mOnSyncListener = new OnSyncListener() {
        @Override
        public void onSync(SyncError error) {
            CldProgress.cancelProgress();
            CldFavoritesUtil.syncPromty(error);
        }
    };

    @Override
    protected String getModeName() {
        // The layout resource this mode is built from; every widget and layer name used above must
        // exist in it.
        return "M4.lay";
    }

    @Override
    public void onCancel() {
        // The listener this mode declares for progress cancellation; it aborts route planning.
        CldDriveRouteUtil.cancleRoutePlan();
    }

    /**
     * 隐藏提示层并上移列表
     */
    Handler MyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only message 1 is acted on. It hides the prompt and raises the list layer's top by
            // the prompt height but leaves its height unchanged, unlike the close-tip button.
            if (msg.what == 1) {
                mlayPrompt.setVisible(false);
                HFWidgetBound bound = mlayList.getBound();
                bound.setTop(bound.getTop() - mPromptBound.getHeight());
                mlayList.setBound(bound);
            }
            super.handleMessage(msg);
        }
    };
}
