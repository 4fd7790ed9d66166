/*
 * Shows the user's share maps as an expandable list with up to two groups, "collected" and
 * "created", next to tab buttons for saved places and saved routes. initData reads both lists from
 * the local share map API and shows them at once. It then asks the server for images and
 * descriptions by map key; when they arrive it attaches them to the matching rows and rebuilds the
 * list. setListIndex maps each displayed group position to the list it comes from, and the adapter
 * and click listeners read that mapping. Buttons and handled messages switch to other modes, start
 * a favourites sync or return to the calling mode.
 */
package com.belbetra.cm.ui.sharemap.mode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFDynamicDrawable;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.favorites.mode.CldModeM4;
import com.belbetra.cm.ui.favorites.mode.CldModeM46;
import com.belbetra.cm.ui.favorites.mode.CldModeM461;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.sharemap.util.CldShareMapCollectionManager;
import com.belbetra.cm.ui.sharemap.util.CldShareMapUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.favorites.CldFavoritesUtil;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.favorites.FavoriteManager;
import com.belbetra.mapapi.favorites.FavoriteRouteManager;
import com.belbetra.net.CldHttpClient;
import com.belbetra.net.CldResponse;
import com.belbetra.net.volley.VolleyError;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.favorites.CldFavorites;
import com.belbetra.nv.favorites.CldFavoritesSync;
import com.belbetra.nv.favorites.OnSyncListener;
import com.belbetra.nv.favorites.SyncError;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.sharemap.CldKShareMapAPI;
import com.belbetra.ols.module.sharemap.bean.CldSMapImage;
import com.belbetra.ols.tools.model.CldErrCode;
import com.belbetra.setting.CldSetting;

import hmi.packages.HPCharactPoiAPI;
import hmi.packages.HPShareMapAPI;
import hmi.packages.HPSysEnv;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Uses the K13.lay layout. onInit must run initControls, initLayers and initData in that order.
 * initData writes to the no-collection layer set up by initLayers, and initData's setListIndex
 * only refreshes the list once initControls has bound it.
 */
public class CldModeK13 extends BaseHFModeFragment {
    
    /**
     * Widget ids that initControls binds to layout names and that HMIOnclickListener switches on;
     * each id must stay unique within this mode.
     */
    private final int            WIDGET_ID_BTN_LEFT       = 1;           //关闭
    
    private final int            WIDGET_ID_BTN_POINT      = 2;           //点按钮
    
    private final int            WIDGET_ID_BTN_LINE       = 3;           //线路按钮
    
    private final int            WIDGET_ID_BTN_MAP        = 4;           //地图按钮
    
    private final int            WIDGET_ID_BTN_SYNC       = 5;           //同步
    
    private final int            WIDGET_ID_BTN_CLOSE_TIP  = 6;           //关闭提示
    
    /**
     * CldSetting keys that store whether the collected group and the created group were last left
     * expanded; setListIndex reads them and the group click listener writes them.
     */
    private final String         SHAREMAPSHOW             = "sharemapshow";
    
    private final String         CREATEMAPSHOW            = "createmapshow";
    
    private HFExpandableListWidget mListWidget;                                   //地图列表
    
    /**
     * Number of groups shown, from 0 to 2; the adapter returns it as the group count.
     */
    private int                  mListItemNum;                            //地图分组个数
    
    /**
     * Maps a displayed group position to the list it shows: 0 means mShareMapList (collected), 1
     * means mCreateMapList (created). It is written only when at least one list is non-empty, so
     * readers must stay within mListItemNum.
     */
    private int                  mListIndex[];                            //地图类型
    
    private HPSysEnv             mSysEnv;
    
    private HPShareMapAPI        mShareMapAPI;
    
    private HFButtonWidget       mBtnPoint, mBtnLine, mBtnMap;
    
    private HFLayerWidget        mlayNoCollection, mlayPrompt;
    
    /**
     * Taken from the "isexistm4" intent extra and used by the point button together with existMode
     * to decide whether to return to M4 or create it.
     */
    private boolean              mHasM4;
    
    private HPCharactPoiAPI      mPoiAPI;
    
    /**
     * Both lists are cleared and refilled by every initData call, so rows never accumulate across
     * reloads.
     */
    private List<CldShareMap>    mCreateMapList           = new ArrayList<CldShareMap>();     //创建的地图
    private List<CldShareMap>    mShareMapList            = new ArrayList<CldShareMap>();     //收藏的地图
                                                                     
    /**
     * Mode to go back to from the close button and the back key; when empty, navigation falls back
     * to mode "M". It is also passed on to the modes this screen opens.
     */
    private String               returnModeName;
    
    /**
     * Pairs a local share map item with its server details. image stays null until the server
     * result has a record whose mid equals mapItem.ulKey.
     */
    public class CldShareMap{                                               //自定义的地图item
        public HPShareMapAPI.HPShareMapItem mapItem;                                        
        public CldSMapImage   image;
    }
    
    
    /**
     * Registered with the favourites sync singleton in onInit. On completion it hides the progress
     * dialog and lets CldFavoritesUtil report the sync result.
     */
    OnSyncListener mOnSyncListener = new OnSyncListener() {
        public void onSync(SyncError error) {
            CldProgress.cancelProgress();
            CldFavoritesUtil.syncPromty(error);
        }
    };
    
    /**
     * Reads the return mode and the M4 flag from the starting intent, if there is one, before the
     * controls are built.
     */
    @Override
    protected boolean onInit() {
        Intent intent = getIntent();
        if (intent != null) {
            returnModeName = intent.getStringExtra("return_mode_name");
            mHasM4 = intent.getBooleanExtra("isexistm4", false);
        }
        initControls();
        initLayers();
        initData();
        setOnMessageListener(new HMIOnMessageListener());
        // The sync listener is set on a shared singleton, so whichever mode registers last
        // receives the completion callback.
        CldFavoritesSync.getInstance().setOnSyncListener(mOnSyncListener);
        return super.onInit();
    }
    
    /**
     * Binds the buttons and the list to their layout names and puts the current item counts into
     * the tab button labels. The map tab is pre-selected because this screen is the map tab.
     */
    @Override
    protected boolean initControls() {
        setListener(new HMIOnclickListener());
        bindControl(WIDGET_ID_BTN_LEFT, "btnLeft");
        bindControl(WIDGET_ID_BTN_POINT, "btnPoint");
        bindControl(WIDGET_ID_BTN_LINE, "btnRoute");
        bindControl(WIDGET_ID_BTN_SYNC, "btnSynchro");
        bindControl(WIDGET_ID_BTN_MAP, "btnMap");
        bindControl(WIDGET_ID_BTN_CLOSE_TIP, "btnClose");
        mBtnPoint = getButton(WIDGET_ID_BTN_POINT);
        mBtnLine = getButton(WIDGET_ID_BTN_LINE);
        mBtnMap = getButton(WIDGET_ID_BTN_MAP);
        mBtnMap.setSelected(true);
        mBtnPoint.setText("地点(" + FavoriteManager.getInstance().getAllFavPoisCount() + ")");
        mBtnLine.setText("路线(" + FavoriteRouteManager.getInstance().getRouteCount() + ")");
        mBtnMap.setText("地图("+CldShareMapCollectionManager.getInstance().getAllMapNum()+")");
        // The adapter and listeners are attached only when the layout contains an expandable list
        // named lstList1.
        HFBaseWidget baseWidget = findWidgetByName("lstList1");
        mListWidget = (HFExpandableListWidget) baseWidget;
        if (mListWidget != null) {
            mListWidget.setAdapter(new HMIAdapter());
            mListWidget.setOnGroupClickListener(new HMIListViewItemOnClickListener());
            mListWidget.setOnChildClickListener(new HMIOnChildClickListener());
            }
        return false;
    }
    
    /**
     * Rebuilds both lists from HPShareMapAPI, shows them right away through setListIndex, and asks
     * the server for details keyed by each map's ulKey.
     */
    private void initData() {
        mSysEnv = CldNvBaseEnv.getHpSysEnv();
        mShareMapAPI = mSysEnv.getShareMapAPI();
        mCreateMapList.clear();
        mShareMapList.clear();
        int createNum = mShareMapAPI.getCount();
        int collectNum = mShareMapAPI.getCollectCount();
        int allNum = createNum+collectNum;
        // The empty-state layer is shown only when there are no created and no collected maps.
        if (allNum > 0) {
            mlayNoCollection.setVisible(false);
        } else {
            mlayNoCollection.setVisible(true);
        }
        // Holds every key, created maps first and then collected ones. With 2 created and 1
        // collected it becomes [created#1, created#0, collected#0], because both loops read from
        // the highest API index down.
        int[] ulKeyArray = new int[allNum];
        CldShareMapUtil.trace("创建的地图个数"+createNum);
        int index = 0;
        // Each list ends up in the reverse of the API's index order, and the adapter shows rows in
        // list order.
        for (int i = createNum-1; i >= 0; i--) {
            HPShareMapAPI.HPShareMapItem mapItem = new HPShareMapAPI.HPShareMapItem();
            mShareMapAPI.getItem(i, mapItem);
            CldShareMap cldMap = new CldShareMap();
            cldMap.mapItem = mapItem;
            mCreateMapList.add(cldMap);
            ulKeyArray[index++] = mapItem.ulKey;
            
        }
        CldShareMapUtil.trace("收藏的地图个数"+collectNum);
        for (int i = collectNum-1; i >= 0; i--) {
            HPShareMapAPI.HPShareMapItem mapItem = new HPShareMapAPI.HPShareMapItem();
            mShareMapAPI.getCollectItem(i, mapItem);
            CldShareMap cldMap = new CldShareMap();
            cldMap.mapItem = mapItem;
            mShareMapList.add(cldMap);
            ulKeyArray[index++] = mapItem.ulKey;
        }
        // The callback fills in images after the lists were shown. The list is drawn twice: once
        // at the end of this method and again when the result arrives.
        CldKShareMapAPI.getInstance().getShareMapList(ulKeyArray,new CldKShareMapAPI.ICldSMapListListener() {
            
            @Override
            public void onGetResult(CldErrCode errCode, List<CldSMapImage> cldSMapImageList) {
                if (cldSMapImageList == null) {
                    CldShareMapUtil.trace("获取图片和详情列表为空");
                }
                // Each returned record is matched by mid against the created list first and then
                // the collected list. The first match gets the image, and records that match
                // neither list are dropped.
                if(errCode.errCode == 0 && cldSMapImageList != null){
                    CldShareMapUtil.trace("获取图片和详情列表成功");
                    for (int i = 0; i < cldSMapImageList.size(); i++) {
                        boolean isCreate = false;
                        for (int j = 0; j < mCreateMapList.size(); j++) {
                            if ( mCreateMapList.get(j).mapItem.ulKey== cldSMapImageList.get(i).mid) {
                                isCreate = true;
                                mCreateMapList.get(j).image = cldSMapImageList.get(i);
                                break;
                            }
                        }
                        if (!isCreate) {
                            for (int j = 0; j < mShareMapList.size(); j++) {
                                if (mShareMapList.get(j).mapItem.ulKey== cldSMapImageList.get(i).mid) {
                                    mShareMapList.get(j).image = cldSMapImageList.get(i);
                                    break;
                                }
                            }
                        }
                    }
                }else{
                    CldShareMapUtil.trace("获取图片和详情列表失败："+errCode.errCode);
                }
                // Runs on success and on failure, so the list is rebuilt either way, with images
                // attached only on success.
                setListIndex();
            }
        });
        setListIndex();
    }
    
    /**
     * Works out the group count and the position-to-list mapping from which lists are non-empty,
     * gives the widget its group mapping, refreshes it and restores the saved expansion state.
     */
    private void setListIndex() {
        int listIndex[] = null;
        // With both lists non-empty, the collected group comes first at position 0 and the created
        // group second at position 1.
        if (mCreateMapList.size() > 0 && mShareMapList.size() > 0) {
            mListItemNum = 2;
            mListIndex = new int[] { 0, 1 };
            listIndex = new int[] { 0, 0 };
        } else if (mCreateMapList.size() > 0) {
            mListItemNum = 1;
            listIndex = new int[] { 0 };
            mListIndex = new int[] { 1 };
        } else if (mShareMapList.size() > 0) {
            mListItemNum = 1;
            listIndex = new int[] { 0 };
            mListIndex = new int[] { 0 };
        } else {
            mListItemNum = 0;
            listIndex = new int[] { 0 };
        }
        if (mListWidget != null) {
            mListWidget.setGroupIndexsMapping(listIndex);
            mListWidget.notifyDataChanged();
            // The collected group opens by default (setting default true) when it is first. The
            // second group, always the created one, opens only if its setting was saved as true
            // (default false).
            if (mListItemNum > 0) {
                if (mListIndex[0] == 0) {
                    boolean show = CldSetting.getBoolean(SHAREMAPSHOW, true);
                    if (show) {
                        mListWidget.expandGroup(0);
                    }
                }
                if (mListItemNum > 1) {
                    boolean show = CldSetting.getBoolean(CREATEMAPSHOW, false);
                    if (show) {
                        mListWidget.expandGroup(1);
                    }
                }
            }
        }
    }

    /**
     * Handles release of the back key. A visible progress dialog is taken to be a route
     * calculation, so the key cancels it and stays on this screen; otherwise it leaves the same
     * way the close button does.
     */
    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument arg) {
        // 返回键抬起
        if (arg.eventType == HPWidgetEventType.eWidgetEventType_Key) {
            // The check reacts only to the back key's release.
            if(arg.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK && arg.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up){
                if (CldProgress.isShowProgress()) {
                    CldDriveRouteUtil.cancleRoutePlan();
                    CldProgress.cancelProgress();
                    return true;
                }
                if(!TextUtils.isEmpty(returnModeName)){
                     HFModesManager.returnToMode(returnModeName);
                }else{
                    HFModesManager.returnToMode("M");
                }
                
                return true;
            }
        }
        return super.onMessageProc(arg);
    }
    
    /**
     * Handles mode messages by number: route calculation start, success and failure, a favourites
     * change, and a sync request.
     */
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context context, Message msg) {
            switch (msg.what) {
            // Shows the calculation-start toast; cancelling it stops the route plan.
            case 2021: {
                CldUiRouteUtil.showCalStartToast(new CldProgress.CldProgressListener() {

                    @Override
                    public void onCancel() {
                        //停止路线计算
                        CldDriveRouteUtil.cancleRoutePlan();
                    }
                });
                break;
            }
            // Closes the progress dialog and opens mode A2.
            case 2022: {
                CldProgress.cancelProgress();
                HFModesManager.createMode(CldNaviCtx.getClass("A2"));
                break;
            }
            case 2023: {
                CldUiRouteUtil.showCalFailToast(getContext(), msg);
                break;
            }
            // Refreshes the three tab counts and reloads the share map lists after favourites data
            // has changed.
            case 2249: {
                mBtnPoint.setText("地点(" + FavoriteManager.getInstance().getAllFavPoisCount() + ")");
                mBtnLine.setText("路线(" + FavoriteRouteManager.getInstance().getRouteCount() + ")");
                mBtnMap.setText("地图("+CldShareMapCollectionManager.getInstance().getAllMapNum()+")");
                initData();
                break;
            }
            // Same sync flow as the sync button. After a successful login (result 0) it jumps to
            // M4 and starts a second sync with no login listener.
            case 2153 :{
                CldProgress.showProgress("正在同步");
                CldFavoritesUtil.sync(false, CldFavorites.SynchType.SYNCH_ADDRESS_AND_ROUTE_AND_SHAREMAP, new CldKAccountUtil.ICldLoginModeListener() {
                    @Override
                    public void onLoginResult(int loginResult) {
                        if (loginResult == 0) {
                            HFModesManager.returnToMode("M4");
                            CldProgress.showProgress("正在同步");
                            CldFavoritesUtil.sync(false, CldFavorites.SynchType.SYNCH_ADDRESS_AND_ROUTE_AND_SHAREMAP, null);
                        }
                    }
                    @Override
                    public void onReturnResult() {
                        HFModesManager.returnMode();
                    }
                });
                break;
            }
            }
        }
    }
    
    /**
     * Coming back to this mode reloads the lists and tab labels, because maps may have been
     * created, collected or removed elsewhere.
     */
    @Override
    protected boolean onReEnter() {
        initData();
        mBtnMap.setSelected(true);
        mBtnPoint.setText("地点(" + FavoriteManager.getInstance().getAllFavPoisCount() + ")");
        mBtnLine.setText("路线(" + FavoriteRouteManager.getInstance().getRouteCount() + ")");
        mBtnMap.setText("地图("+CldShareMapCollectionManager.getInstance().getAllMapNum()+")");
        return super.onReEnter();
    }
    
    /**
     * Hides the edit layer and shows the collection prompt only while the manager's tips flag is
     * set. The flag is cleared on that first showing, so later entries hide the prompt at once.
     */
    @Override
    protected boolean initLayers() {
        HFLayerWidget layerWidget = getLayer("layEditLocation");
        layerWidget.setVisible(false);
        mlayNoCollection = getLayer("layNoCollection");
        mlayPrompt = getLayer("layPrompt");
        if (CldShareMapCollectionManager.getInstance().isShowCollectionTis()) {
            CldShareMapCollectionManager.getInstance().setShowCollectionTips(false);
        } else {
            mlayPrompt.setVisible(false);
        }
        return false;
    }
    
    @Override
    protected String getModeName() {
        return "K13.lay";
    }
    
    /**地图列表
     * */
    private class HMIAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
        /**
         * Feeds the expandable list from the two share map lists through mListIndex.
         */
        @Override
        public int getGroupCount() {
            return mListItemNum;
        }
        
        /**
         * Group positions mapped to 0 give the collected count; all other values give the created
         * count.
         */
        @Override
        public int getChildCount(int groupIndex) {
            if (mListIndex[groupIndex] == 0) {
                if (mShareMapList != null) {
                    return mShareMapList.size();
                }
            } else {
                if (mCreateMapList != null) {
                    return mCreateMapList.size();
                }
            }
            return 0;
        }

        /**
         * Sets the expand arrow image from the group's current expansion state, hides the "all"
         * button, and labels the header with the list's name and size.
         */
        @Override
        public View getGroupData(int index, View view) {
            HFLayerWidget layerWidget = (HFLayerWidget) view;
            HFLabelWidget itemtype = (HFLabelWidget) layerWidget.findWidgetByName("lblMapType");
            HFButtonWidget allButton = (HFButtonWidget) layerWidget.findWidgetByName("btnAll");
            HFImageWidget imgAll = (HFImageWidget) layerWidget.findWidgetByName("imgAll");
            if (mListWidget.isGroupExpanded(index)) {
                CldModeUtils.setWidgetDrawable(imgAll, 44510);
            } else {
                CldModeUtils.setWidgetDrawable(imgAll, 44500);
            }
            allButton.setVisible(false);
            switch (mListIndex[index]) {
            case 0:
                itemtype.setText("收藏的地图(" + mShareMapList.size() + ")");
                break;
            case 1:
                itemtype.setText("创建的地图(" + mCreateMapList.size() + ")");
                break;
            default:
                break;
            }
            return layerWidget;
        }

        /**
         * Fills one map row. Every widget it may hide or change is reset here, because row views
         * are handed back in for reuse.
         */
        @Override
        public View getChildData(int groupIndex, int childIndex, View view) {
            HFLayerWidget layerWidget = (HFLayerWidget) view;
            HFImageWidget imgPhoto = (HFImageWidget) layerWidget.findWidgetByName("imgPhoto");
            HFImageWidget imgPhoto1 = (HFImageWidget) layerWidget.findWidgetByName("imgPhoto1");
            HFImageWidget imgPlace = (HFImageWidget) layerWidget.findWidgetByName("imgPlace");
            HFImageWidget imgGiveALike = (HFImageWidget) layerWidget.findWidgetByName("imgGiveALike");
            HFLabelWidget lblName = (HFLabelWidget) layerWidget.findWidgetByName("lblName");
            HFLabelWidget lblDescribe = (HFLabelWidget) layerWidget.findWidgetByName("lblDescribe");
            HFLabelWidget lblPlace = (HFLabelWidget) layerWidget.findWidgetByName("lblPlace");
            HFLabelWidget lblGiveALike = (HFLabelWidget) layerWidget.findWidgetByName("lblGiveALike");
            HFButtonWidget btnType = (HFButtonWidget) layerWidget.findWidgetByName("btnType");
            // Clears the description first so a reused row does not keep the previous map's text
            // when this item has no server details yet.
            lblDescribe.setText("");
            TextView textview = (TextView) lblDescribe.getObject();
            textview.setMaxLines(2);
            textview.setEllipsize(TextUtils.TruncateAt.END);
            CldShareMap cldShareMap = new CldShareMap();
            if (mListIndex[groupIndex] == 1) {
                cldShareMap = mCreateMapList.get(childIndex);
            } else {
                cldShareMap = mShareMapList.get(childIndex);
            }
            lblName.setText(cldShareMap.mapItem.uiName);
            String cityName;
            // District id 0 is shown as nationwide; any other id is turned into a city name.
            if (cldShareMap.mapItem.lDistrictID == 0) {
                cityName = "全国";
            } else {
                cityName = CldModeUtils.getCityNameById(cldShareMap.mapItem.lDistrictID);
            }
            // Type label: iGroupIndex 1 gets the food label and every other value gets the travel
            // label.
            if (cldShareMap.mapItem.iGroupIndex == 1) {
                btnType.setText("美食");
            } else {
                btnType.setText("出游");
            }
            lblPlace.setText(cityName);
            //设置默认图片
            HFDynamicDrawable drawable = new HFDynamicDrawable(null, 80430, false, null);
            if (cldShareMap.mapItem.iGroupIndex == 2) {
                drawable = new HFDynamicDrawable(null, 80440, false, null);
            }
            //判断是否有效
            if (mListIndex[groupIndex] == 0 && !cldShareMap.mapItem.blPublic && cldShareMap.mapItem.ulAuthorID != CldKAccountAPI.getInstance().getKuid()) {
                drawable = new HFDynamicDrawable(null, 80630, false, null);
            }
            imgPhoto.setImageDrawable(drawable);
            ImageView imgView = (ImageView) imgPhoto.getObject();
            // An empty tag marks the row as having no pending image, so a late download for this
            // reused view is ignored.
            imgView.setTag("");
            
            if (cldShareMap.image != null) {
                lblDescribe.setText(cldShareMap.image.desc);
                lblGiveALike.setText(cldShareMap.image.like+"");

                // Only valid maps load the remote image; this condition is the exact negation of
                // the invalid test above.
                if (mListIndex[groupIndex] != 0 || cldShareMap.mapItem.blPublic || cldShareMap.mapItem.ulAuthorID == CldKAccountAPI.getInstance().getKuid()) {//地图有效
                    final String imageUrl = cldShareMap.image.image_url;
                    // The tag records which URL this view is waiting for. A later binding of the
                    // same view replaces it with a different string object.
                    imgView.setTag(imageUrl);
                    CldHttpClient.getImage(cldShareMap.image.image_url, new CldResponse.ICldResponse<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap response) {
                            ImageView imgView = (ImageView) imgPhoto.getObject();
                            // The reference check drops responses for a view that has been rebound
                            // since the request. It works because the tag holds the same String
                            // object that was captured in imageUrl.
                            if (imgView.getTag() != imageUrl) {
                                return;
                            }
                            int width = response.getWidth();
                            int height = response.getHeight();
                            // Builds a rounded copy. A black rounded rectangle is drawn on a
                            // transparent bitmap, then SRC_IN draws the photo only where that
                            // rectangle is opaque, which cuts the corners at a radius of 10
                            // pixels.
                            Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(out);
                            canvas.drawARGB(0, 0, 0, 0);
                            Paint paint1 = new Paint();
                            paint1.setAntiAlias(true);
                            paint1.setColor(Color.BLACK);
                            RectF rectF = new RectF(0, 0, width, height);
                            float roundPx = 10;//圆角半径
                            canvas.drawRoundRect(rectF, roundPx, roundPx, paint1);
                            paint1.setXfermode(new PorterDuffXfermode(
                                    PorterDuff.Mode.SRC_IN));
                            Rect rect = new Rect(0, 0, width, height);
                            canvas.drawBitmap(response, rect, rect, paint1);
                            imgView.setScaleType(ImageView.ScaleType.FIT_START);//居左靠上对齐
                            imgView.setImageBitmap(out);
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }

                        @Override
                        public void onGetReqKey(String reqKey) {

                        }
                    });
                }
            }

            lblName.setVisible(true);
            imgPhoto1.setVisible(false);
            // Invalid collected maps show the invalid notice and hide the type, like and place
            // widgets; valid rows make them visible again, since the view may have been invalid
            // before.
            if(mListIndex[groupIndex] == 0 && !cldShareMap.mapItem.blPublic && cldShareMap.mapItem.ulAuthorID != CldKAccountAPI.getInstance().getKuid()){
                btnType.setVisible(false);
                lblDescribe.setText("已失效，内容可能被隐藏或删除");
                lblGiveALike.setVisible(false);
                lblPlace.setVisible(false);
                imgGiveALike.setVisible(false);
                imgPlace.setVisible(false);
            }else{
                btnType.setVisible(true);
                lblGiveALike.setVisible(true);
                lblPlace.setVisible(true);
                imgGiveALike.setVisible(true);
                imgPlace.setVisible(true);
            }
            
            return layerWidget;
        }
    }
    
    /**
     * Saves the expansion state of the clicked group under its list's setting key and swaps the
     * arrow. It writes the opposite of the state seen at click time, so setListIndex restores the
     * group the way the user left it.
     */
    class HMIListViewItemOnClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {
        @Override
        public void OnClick(HFBaseWidget hfBaseWidget, HFLayerWidget layerWidget, int groupIndex) {
            HFImageWidget imgAll = (HFImageWidget) CldModeUtils.findWidgetByName(layerWidget, "imgAll");
            if (!mListWidget.isGroupExpanded(groupIndex)) {
                if (mListIndex[groupIndex] == 0) {
                    CldSetting.put(SHAREMAPSHOW, true);
                } else {
                    CldSetting.put(CREATEMAPSHOW, true);
                }
                CldModeUtils.setWidgetDrawable(imgAll, 44510);
            } else {
                if (mListIndex[groupIndex] == 0) {
                    CldSetting.put(SHAREMAPSHOW, false);
                } else {
                    CldSetting.put(CREATEMAPSHOW, false);
                }
                CldModeUtils.setWidgetDrawable(imgAll, 44500);
            }
        }
    }
    
    /**列表点击
     * */
    private class HMIOnChildClickListener implements HFExpandableListWidget.HFOnListChildClickInterface {
        /**
         * Opens the detail mode for the tapped map by key, passing true for created maps and false
         * for collected ones, with K13 as the source mode.
         */
        @Override
        public void OnClick(HFBaseWidget hfBaseWidget, HFLayerWidget hfLayerWidget, int group, int child) {
            CldShareMap cldMapItem = new CldShareMap();
            if (mListIndex[group] == 0) {
                cldMapItem = mShareMapList.get(child);
                CldShareMapUtil.enterMapDateail(cldMapItem.mapItem.ulKey, false, "K13");
            } else {
                cldMapItem = mCreateMapList.get(child);
                CldShareMapUtil.enterMapDateail(cldMapItem.mapItem.ulKey, true, "K13");
            }
        }
    }
 
    /**按钮控制
     * */
    private class HMIOnclickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        /**
         * Tab buttons move between places, routes and maps; the other buttons sync, close the
         * prompt or leave the screen.
         */
        @Override
        public void onClick(HFBaseWidget widget) {
            switch (widget.getId()) {
            case WIDGET_ID_BTN_POINT:
                // With saved places, it returns to an existing M4 or creates one. With none, it
                // closes this mode and opens M46 in address mode.
                if (FavoriteManager.getInstance().getAllFavPoisCount()>0) {//地点条数>0
                    if (HFModesManager.existMode("M4") || mHasM4) {
                        HFModesManager.returnToMode("M4");
                    }else{
                        Intent intent = new Intent();
                        intent.setClass(HFModesManager.getContext(), CldModeM4.class);
                        intent.putExtra("return_mode_name", returnModeName);
                        // 不存在，创建
                        HFModesManager.createMode(intent);
                    }
                } else {
                    finish();
                    Intent intent = new Intent();
                    intent.putExtra("isAdress", true);
                    intent.setClass(getContext(), CldModeM46.class);
                    intent.putExtra("return_mode_name", returnModeName);
                    HFModesManager.createMode(intent, 0);
                }
                break;
            case WIDGET_ID_BTN_LINE:
                // With saved routes, it opens M461 on top of this mode. With none, it closes this
                // mode and opens M46 in route mode; both paths pass on the M4 flag and return
                // mode.
                if (FavoriteRouteManager.getInstance().getRouteList().size() > 0) {//路线条数>0
                    Intent intent = new Intent();
                    intent.putExtra("isexistm4", mHasM4);
                    intent.setClass(getContext(), CldModeM461.class);
                    intent.putExtra("return_mode_name", returnModeName);
                    HFModesManager.createMode(intent);
                } else {//无路线
                    finish();
                    Intent intent = new Intent();
                    intent.putExtra("isAdress", false);
                    intent.putExtra("isexistm4", mHasM4);
                    intent.setClass(getContext(), CldModeM46.class);
                    intent.putExtra("return_mode_name", returnModeName);
                    HFModesManager.createMode(intent, 0);
                }
                break;
            case WIDGET_ID_BTN_MAP:
                break;
            // Starts a sync of places, routes and share maps. Login result 0 jumps to M4 and runs
            // a manual sync of the same scope; the return callback goes back one mode.
            case WIDGET_ID_BTN_SYNC:
                CldProgress.showProgress("正在同步");
                CldFavoritesUtil.sync(false, CldFavorites.SynchType.SYNCH_ADDRESS_AND_ROUTE_AND_SHAREMAP, new CldKAccountUtil.ICldLoginModeListener() {
                    @Override
                    public void onLoginResult(int loginResult) {
                        CldLog.d("bug", "sync return 1");
                        if (loginResult == 0) {
                            HFModesManager.returnToMode("M4");
                            CldProgress.showProgress("正在同步");
                            CldFavoritesSync.getInstance().manualSync(CldFavorites.SynchType.SYNCH_ADDRESS_AND_ROUTE_AND_SHAREMAP);
                        }
                    }
                    @Override
                    public void onReturnResult() {
                        HFModesManager.returnMode();
                    }
                });
                break;
            case WIDGET_ID_BTN_CLOSE_TIP:
                mlayPrompt.setVisible(false);
                break;
            // Same exit as the back key, without the progress check.
            case WIDGET_ID_BTN_LEFT:
                if(!TextUtils.isEmpty(returnModeName)){
                    HFModesManager.returnToMode(returnModeName);
                }else{
                    HFModesManager.returnToMode("M");
                }
                break;
            default:
                break;
            }
        }
    }
    
    /**
     * Hides the collection prompt when it receives message 1.
     */
    Handler MyHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            if(msg.what == 1){
                mlayPrompt.setVisible(false);
            }
            super.handleMessage(msg);
        };
    };


}
