/*
 * Drives the "B3" map point-selection screen. It steps through a list of search results, either
 * from the local POI search or from a network list passed in the intent, or, when there is no
 * list, reads the map center. It shows a name and district for that point. The chosen point can
 * become a name handed back to M2, a route start, a destination, a via point, or a position handed
 * to M1. onInit wires the map view, the map-event listener that posts to handler, the buttons and
 * the labels, then fills the display. Choosing either plans a route at once when the point already
 * has a name, or starts an asynchronous ViewLoad lookup. That lookup reports back to handler with
 * message 50000 on success or 50001 on failure.
 */
package com.belbetra.navicm.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.CldLocator;
import com.belbetra.cm.navi.api.CldRoute;
import com.belbetra.cm.navi.ui.utils.CldRouteUtil;
import com.belbetra.cm.navi.ui.utils.UserOpRoute;
import com.belbetra.log.CldLog;
import com.belbetra.navicm.appframe.HMIMapSurround;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.HMISearchUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.entity.InitializationBeansKey;
import com.belbetra.navicm.entity.ViewLoad;
import com.belbetra.navicm.listener.CldMapEventListener;
import com.belbetra.navicm.util.CldCustomDialogUtil;
import com.belbetra.navicm.util.CldDialog;
import com.belbetra.navicm.util.search.net.PoiEntity;

import hmi.mapctrls.HPGlobalVars;
import hmi.mapctrls.HPMapEvent;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPSysEnv;
import hmi.packages.HPVoiceAPI;

import java.util.ArrayList;

/**
 * 功能：选点模式
 */
public class CldModeB3 extends BaseHFModeFragment implements HMIModeUtils.OnAlertSelectId {

    /**
     * Shared HMI globals. position, currentPoiName, currentRPPosition and fromModeName are read
     * and written here and read again by the modes this screen returns to. position is negative
     * when there is no list. Otherwise position / 1000 picks the source (5 means netPoiList) and
     * position % 1000 is the index.
     */
    private HMIModeUtils.HMIGlobalVars hmiGvp = null;
    private HPSysEnv mSysEnv = null;
    private HPGlobalVars hp_gvp;
    HPRoutePlanAPI routePlanAPI;

    private HFMapWidget mMapWidget = null;
    private HPMapView mMapView = null;

    /**
     * Set true when getDistrictStr gets a non-positive code or when message 10047 arrives. Set
     * false when getDistrictStr gets a positive code.
     */
    private boolean isGetAear = false;

    /**
     * Holds the map center read with getCenter mode 2, copied in onStop.
     */
    private HPDefine.HPWPoint mCurrentPonit = new HPDefine.HPWPoint();

    //--------------------------------------------------------------
    private InitializationBeansKey initializationBeansKey = null;
    private Resources resources = null;

    /**
     * Ids registered with HMIModeUtils.initControl in initControls and matched in
     * HMIOnCtrlClickListener.onClick, so each must stay distinct.
     */
    private final static int WIDGET_ID_BTN_RETURN = 1;
    private final static int WIDGET_ID_BTN_AFTER = 2;
    private final static int WIDGET_ID_BTN_BEFORE = 3;
    private final static int WIDGET_ID_BTN_CHOOSE = 4;
    private final static int WIDGET_ID_BTN_RE = 5;

    /**
     * Length of the active result list, 0 when there is none. Valid indexes are 0 to lstMaxNum -
     * 1, and getCurrentPOI returns nothing outside that range.
     */
    private int lstMaxNum = 0;
    private HPPOISearchAPI pPOISearchApi;

    /**
     * Read from the intent only for local search results. When non-empty, displayLstInfor shows it
     * before the POI name, joined with "-".
     */
    public String crossRoadsName = "";

    private ViewLoad viewLoad = null;
    private ArrayList<PoiEntity> netPoiList;//联网搜索的POI数据集合
    HFLayerWidget layLocation;
    HFLabelWidget lblAddressd;
    HFLabelWidget lblAddresss1;
    HFLabelWidget lblAddresss2;

    /**
     * Written by selectPoiProcess and onDialogItemClick before a request, and read again when the
     * asynchronous 50000 reply with arg1 2 arrives. It must not change between the request and the
     * reply, or the reply plans the wrong kind of route.
     */
    private int operateType = -1; //路线计算操作类型 0 设为起点， 1 设为目的地， 2 设为途径点

    /**
     * Receives messages posted by CldMapEventListener and by ViewLoad (the latter gets this
     * handler in getPoiInfor). msg.obj is cast to String for every message, so senders must put a
     * String or null there.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 只在当前界面为 B3 时处理
            HFModeWidget mode = HFModesManager.getCurrentMode();
            if (mode == null || TextUtils.isEmpty(mode.getName()) || !mode.getName().equals("B3")) {
                return;
            }
            String poiName = (String) msg.obj;
            HMIModeUtils.getCurrentModeCenterPoint(2);
            poiName = NaviAppUtil.getPoiName(poiName);
            switch (msg.what) {
                // arg1 1 sets istranslate and arg1 0 clears it; any other value leaves it
                // unchanged. While istranslate is true, selectPoiProcess ignores the choose
                // button.
                case 291:
                    if (msg.arg1 == 1) {
                        istranslate = true;
                    }
                    if (msg.arg1 == 0) {
                        istranslate = false;
                    }
                    break;
                case 10115:
                    // Closes the progress only when the reply carries no name or the generic point
                    // label, since only then does no later step close it.
                    if (poiName == null || poiName.equals("地图上的点")) {
                        HFModesManager.closeProgress();
                    }
                    break;
                case 50000:// 获取成功
                    // arg1 is compared with the same values getPoiInfor passes as its type: 0 for
                    // a name returned to M2, 2 for route planning, 3 for a silent label update.
                    switch (msg.arg1) {
                        case 0:
                            if (HFModesManager.isShowingProgress()) {
                                HFModesManager.closeProgress();
                            }
                            hmiGvp.currentPoiName = poiName;
                            HFModesManager.returnToMode("M2");
                            break;
                        case 2:
                            int mCondition;
                            // A positive arg2 is used as the route condition. Otherwise the
                            // currently selected route way is used. For example, getPoiInfor(null,
                            // 2, -1) for a via point leads here to the fallback.
                            if (msg.arg2 > 0) {
                                mCondition = msg.arg2;
                            } else {
                                mCondition = HMIMapSurround.getCurrentSelectRouteWays();
                            }
                            System.out.println("msg.arg2---" + msg.arg2);
                            System.out.println("poiName ---" + poiName + "-----mCondition---" + mCondition);
                            planRoute(operateType, poiName, mCondition);
                            break;
                        case 3:
                            System.out.println("获取成功成功--updateDistrictOrPoiName  poiName--" + poiName);
                            updateDistrictOrPoiName(1, null, poiName, -1);
                            break;
                        default:
                            break;
                    }
                    break;
                case 50001:// 获取失败
                    CldLog.i("获取失败---");
                    // Bumps the shared async tag and drops any queued success message, so a 50000
                    // reply already in the queue is not handled after the failure.
                    ViewLoad.curAsynTag++;
                    handler.removeMessages(50000);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected String getModeName() {
        return "B3.lay";
    }

    @Override
    protected boolean onInit() {
        mSysEnv = NaviAppCtx.getHPSysEnv();
        hmiGvp = (HMIModeUtils.HMIGlobalVars) mSysEnv.getHmiGvp();
        hp_gvp = mSysEnv.getGlobalVars();
        initializationBeansKey = HMIModeUtils.initializationBeansKey;
        resources = getContext().getResources();
        initMapView();
        initControls();
        initLayersId();
        setDisplayData();
        return true;
    }

    /**
     * Fetches the route API and, when a map widget exists, puts its view into cursor mode 1. It
     * then starts a CldMapEventListener that posts its events to handler.
     */
    private boolean initMapView() {

        mMapWidget = getMapWidget();
        routePlanAPI = mSysEnv.getRoutePlanAPI();
        if (mMapWidget != null) {
            mMapView = mMapWidget.getMapView();
            mMapView.setCursorMode(1);
        }
        //地图事件
        initializationBeansKey = HMIModeUtils.initializationBeansKey;
        CldMapEventListener mapEventListener = new CldMapEventListener(this, handler);
        mapEventListener.startListener();
        return true;
    }

    protected void initControls() {

        // Messages from the mode framework go to HMIOnMessageListener and clicks go to
        // HMIOnCtrlClickListener; common controls are registered first.
        setOnMessageListener(new HMIOnMessageListener()); // 界面UI控制接口
        HMIOnCtrlClickListener listener = new HMIOnCtrlClickListener();
        HMIModeUtils.initCommonControls(this, listener);
        //------------------------------------------------------------------------
        HMIModeUtils.initControl(WIDGET_ID_BTN_RETURN, this, "btnReturn", listener, true, true);
        HMIModeUtils.initControl(WIDGET_ID_BTN_CHOOSE, this, "btnChoose", listener, true, true);
        HMIModeUtils.initControl(WIDGET_ID_BTN_AFTER, this, "btnAfter", listener, true, true);
        HMIModeUtils.initControl(WIDGET_ID_BTN_BEFORE, this, "btnBefore", listener, true, true);
        HMIModeUtils.initControl(WIDGET_ID_BTN_RE, this, "btnRe", listener, true, true);
        layLocation = getLayer("layLocation");
        lblAddressd = getLabel("lblAddressd");
        lblAddresss1 = getLabel("lblAddresss1");
        lblAddresss2 = getLabel("lblAddresss2");
    }

    /**
     * With no list (negative position), the location layer is hidden and lblAddressd shows the
     * no-result string instead of a POI name.
     */
    protected void initLayersId() {
        if (hmiGvp.position >= 0) {
            layLocation.setVisible(true);
        } else {
            layLocation.setVisible(false);
            lblAddressd.setText(NaviAppUtil.getString(R.string.search_no_result));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected boolean onClose() {
        // Detaches the panning listeners from the shared map event object so it no longer calls
        // back into this mode after it closes.
        HPMapEvent hPMapEvent = hp_gvp.getMapEvent();
        if (hPMapEvent != null) {
            hPMapEvent.setOnPanningStartListener(null);
            hPMapEvent.setOnPanningStopListener(null);
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        // Captures the center with getCenter mode 2 into mCurrentPonit before the fragment stops.
        HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
        mMapView.getCenter(2, wPoint);
        mCurrentPonit.setX(wPoint.getX());
        mCurrentPonit.setY(wPoint.getY());
        super.onStop();
    }

    /**
     * Picks the data source from hmiGvp.position. For example, 5003 reads netPoiList from the
     * intent and shows index 3. Position 2 takes lstMaxNum from the local search result count and
     * shows index 2. Position -1 names the map center through updateDistrictOrPoiName type 2.
     */
    private void setDisplayData() {
        Intent intent = getIntent();
        if (hmiGvp.position >= 0) {
            if (hmiGvp.position / 1000 == 5) {
                if (intent != null) {
                    netPoiList = intent.getParcelableArrayListExtra("netPoiList");
                }
                // An absent or empty network list leaves lstMaxNum at 0, so both navigation
                // buttons keep their initial state and no POI is shown.
                if (netPoiList != null && netPoiList.size() > 0) {
                    lstMaxNum = netPoiList.size();
                }
            } else {
                pPOISearchApi = mSysEnv.getPOISearchAPI();
                lstMaxNum = pPOISearchApi.getResultNum(1);
                crossRoadsName = intent.getStringExtra("crossRoadsName");
            }
            beforeAndAfterBtnStatus();
            displayLstInfor();
        } else {
            HPDefine.HPWPoint wPoint = HMIModeUtils.getCurrentModeCenterPoint(2);
            System.out.println("setDisplayData--wPoint_.getX()--" + wPoint.getX() + "---wPoint_.getY()--" + wPoint.getY());
            updateDistrictOrPoiName(2, null, null, -1);
        }
        HMIModeUtils.tryToUpdateKtmc(true);
    }

    //0 更新区域名称信息  1更新poi信息 2直接搜索poi信息
    private void updateDistrictOrPoiName(int type, String districtName, String poiName, int mConditon) {
        // The center point is fetched for every type but only used by type 2 to check offline map
        // coverage.
        HPDefine.HPWPoint wPoint = HMIModeUtils.getCurrentModeCenterPoint(2);
        switch (type) {
            case 0:
                lblAddresss2.setText(districtName);
                break;
            case 1:
                // Type 1 always writes lblAddresss1. It writes lblAddressd only when a result list
                // exists, because initLayersId put the no-result text there otherwise.
                lblAddresss1.setText(NaviAppUtil.getPoiName(poiName));
                if (hmiGvp.position >= 0) {
                    lblAddressd.setText(NaviAppUtil.getPoiName(poiName));
                }

                break;
            case 2:
                // When offline map data covers the center, a type-3 lookup runs without progress.
                // Its 50000 reply comes back through handler as updateDistrictOrPoiName type 1.
                // Without coverage the no-result string is shown at once.
                boolean isExistPoi = NaviAppCtx.isOfflineMapExist(wPoint, null);
                CldLog.i("获取poi信息是：isExistPoi" + isExistPoi);
                if (isExistPoi) {
                    getPoiInfor(null, 3, -1);
                } else {
                    updateDistrictOrPoiName(1, null, NaviAppUtil.getString(R.string.search_no_result), -1);
                }

                String district_ = "";
                Object[] objects = getDistrictStr(null, false);
                if ((Integer) (objects[0]) <= 0) {
                    district_ = (String) objects[1];
                }
                if (!TextUtils.isEmpty(district_) && !district_.equals(NaviAppUtil.getString(R.string.search_no_result))) {
                    updateDistrictOrPoiName(1, district_, null, -1);
                }
                break;
        }
    }

    /**
     * Returns {code, text}, where the code is ret[0] from getDistrictIDByCoord. A positive code
     * yields the adaptive district name for the looked-up id. Zero or below yields the no-result
     * string. A null point means the current center, read with mode 2.
     */
    private Object[] getDistrictStr(HPDefine.HPWPoint wPoint, boolean isCache) {
        Object[] objects = new Object[2];
        if (wPoint == null) {
            wPoint = HMIModeUtils.getCurrentModeCenterPoint(2);
        }
        HPDefine.HPLongResult lpDistrictID = new HPDefine.HPLongResult();
        int[] ret = HMISearchUtils.getDistrictIDByCoord(wPoint, lpDistrictID, 10047, null, isCache);
        String areastr;
        if (ret[0] <= 0) {
            isGetAear = true;
            objects[0] = ret[0];
            objects[1] = NaviAppUtil.getString(R.string.search_no_result);
        } else {
            isGetAear = false;
            objects[0] = ret[0];
            areastr = NaviAppUtil.getPoiName(HMIModeUtils.cnv_hmi_GetAdaptiveDistrictName(sysEnv, lpDistrictID.getData(), false));
            objects[1] = areastr;
        }
        return objects;
    }


    /**
     * Returns {HPPOI, district or address}, with both slots null when the index is outside 0 to
     * lstMaxNum - 1. For the network source, an HPPOI is built from the entity's coordinates and
     * name and the bubble is moved there. For the local source, the item is read from the POI
     * search API. Example: position 5002 with lstMaxNum 4 reads netPoiList.get(2).
     */
    private Object[] getCurrentPOI() {
        Object[] objectValue = new Object[2];
        int position;
        HPPOISearchAPI poiSearchApi = mSysEnv.getPOISearchAPI();
        position = hmiGvp.position % 1000;
        CldLog.p("TAG--getCurrentPOI-position" + position);
        if (hmiGvp.position / 1000 == 5) {
            position = hmiGvp.position % 1000;
            CldLog.p("TAG--联网搜索联网搜索 netPoiList.size()" + (netPoiList != null ? netPoiList.size() : 0));
            if (position >= 0 && netPoiList != null && position < lstMaxNum) {
                PoiEntity poiEntity = netPoiList.get(position);
                HPPOISearchAPI.HPPOI poi = new HPPOISearchAPI.HPPOI();
                poi.setX(poiEntity.getCldX());
                poi.setY(poiEntity.getCldY());
                poi.setName(poiEntity.getName());
                objectValue[0] = poi;
                objectValue[1] = poiEntity.getAdress();
                CldLog.p("TAG--poiEntity.getName()" + poiEntity.getName());
                HPDefine.HPWPoint bubblePoint = new HPDefine.HPWPoint();
                bubblePoint.setX(poiEntity.getCldX());
                bubblePoint.setY(poiEntity.getCldY());
                HMIModeUtils.setBubblePoint(bubblePoint);
            }
        } else {
            if (position >= 0 && position < lstMaxNum) {
                HPPOISearchAPI.HPPOI poi = new HPPOISearchAPI.HPPOI();
                HPPOISearchAPI.HPPOIDescription description = new HPPOISearchAPI.HPPOIDescription();
                poiSearchApi.getItem(position, poi, description);
                objectValue[0] = poi;
                objectValue[1] = description.getDistrictName();
            }

        }

        return objectValue;
    }

    /**
     * Shows the POI at the current index, then recenters the map on it. It returns without changes
     * when getCurrentPOI found nothing. Example: crossRoadsName "X" and POI name "Y" display as
     * "X-Y".
     */
    private void displayLstInfor() {

        HPDefine.HPWPoint mHPWPoint = new HPDefine.HPWPoint();
        int position = hmiGvp.position / 1000;
        CldLog.p("TAG--displayLstInfor-position" + position);
        Object[] objects = getCurrentPOI();
        CldLog.p("TAG--objects" + objects);
        HPPOISearchAPI.HPPOI poi = null;
        String poiName = "";
        String poiDistrict = "";
        if (objects == null || objects[0] == null) {
            return;
        } else {
            CldLog.p("TAG--objects  position" + position);
            poi = (HPPOISearchAPI.HPPOI) objects[0];
            poiName = poi.getName();
            poiDistrict = (String) objects[1];
            mHPWPoint.setX(poi.getX());
            mHPWPoint.setY(poi.getY());
            CldLog.p("TAG--poiName  " + poiName);
            CldLog.p("TAG--poi.getX()  " + poi.getX());
            CldLog.p("TAG--poi.getY()  " + poi.getY());
        }
        if ((crossRoadsName != null) && (crossRoadsName.length() > 0)) {
            poiName = crossRoadsName + "-" + poiName;
        }
        displayPoiInfor(poiName, poiDistrict, mHPWPoint);
        CldLog.p("TAG--displayLstInfor-mHPWPoint.getX()" + mHPWPoint.getX());
        // A point whose coordinates are both zero or below is treated as having no location, so
        // the map is left where it is.
        if (mHPWPoint.getX() > 0 || mHPWPoint.getY() > 0) {
            CldLog.p("TAG--displayLstInfor-mHPWPoint.getY()" + mHPWPoint.getY());
            mMapView.setCenter(1, mHPWPoint);
            mMapWidget.update(true);
        }
    }

    /**
     * 显示Poi信息
     *
     * @param poiName     设置poi的名字
     * @param poiDistrict
     */
    private void displayPoiInfor(String poiName, String poiDistrict, HPDefine.HPWPoint mHPWPoint) {

        // The name goes to the labels first. A district supplied with the POI is used directly; an
        // empty one triggers a district lookup at the POI's own point rather than at the map
        // center.
        updateDistrictOrPoiName(1, null, poiName, -1);
        if (TextUtils.isEmpty(poiDistrict)) {
            String district_ = "";
            Object[] objects_ = getDistrictStr(mHPWPoint, false);
            if ((Integer) (objects_[0]) <= 0) {
                district_ = (String) objects_[1];
            }
            if (!TextUtils.isEmpty(district_) && !district_.equals(NaviAppUtil.getString(R.string.search_no_result))) {
                updateDistrictOrPoiName(0, district_, null, -1);
            }
        } else {
            updateDistrictOrPoiName(0, poiDistrict, null, -1);
        }


    }

    @Override
    protected boolean onUpdate() {
        mMapWidget.update(true);
        mMapWidget.update(true);

        return true;
    }


    /**
     * Advances the index by one and updates the buttons. Example: lstMaxNum 3 and position 5001
     * become 5002; index 2 is the last, so "after" is disabled and a toast shows. The index stays
     * in range only because the "after" button is disabled at the last entry.
     */
    private void clickNext() {
        int i = hmiGvp.position / 1000;
        HFButtonWidget beforeBtn = (HFButtonWidget) HMIModeUtils.findWidgetById(this, WIDGET_ID_BTN_BEFORE);
        HFButtonWidget afterBtn = (HFButtonWidget) HMIModeUtils.findWidgetById(this, WIDGET_ID_BTN_AFTER);
        hmiGvp.position = hmiGvp.position + 1;
        int position = hmiGvp.position % 1000;
        if (position == (lstMaxNum - 1)) {
            beforeBtn.setEnabled(true);
            afterBtn.setEnabled(false);
            Toast toast = Toast.makeText(getActivity(), "已是最后一个", 100);
            toast.show();
        } else {
            beforeBtn.setEnabled(true);
            afterBtn.setEnabled(true);
        }
        displayLstInfor();
    }

    /**
     * Steps back only while the index is above 0, so position 5000 stays 5000. Reaching index 0
     * disables "before" and shows a toast.
     */
    private void clickLast() {
        int i = hmiGvp.position / 1000;
        HFButtonWidget beforeBtn = (HFButtonWidget) HMIModeUtils.findWidgetById(this, WIDGET_ID_BTN_BEFORE);
        HFButtonWidget afterBtn = (HFButtonWidget) HMIModeUtils.findWidgetById(this, WIDGET_ID_BTN_AFTER);
        if (hmiGvp.position % 1000 > 0) {
            hmiGvp.position = hmiGvp.position - 1;
        }
        if (hmiGvp.position % 1000 > 0) {
            beforeBtn.setEnabled(true);
            afterBtn.setEnabled(true);
        } else {
            Toast toast = Toast.makeText(getActivity(), "已是第一个", 100);
            toast.show();
            beforeBtn.setEnabled(false);
            afterBtn.setEnabled(true);
        }
        displayLstInfor();
    }

    private void getPoiInfor(HPDefine.HPWPoint wPoint_, int type, int mConditon) {
        HPDefine.HPWPoint wPoint;
        // The request point is the center read with mode 1.
        wPoint = HMIModeUtils.getCurrentModeCenterPoint(1);
        String progressInfor = "";
        boolean isShowProgress = true;
        // Type 0 shows a fetching message. Type 2 shows a recalculation message for a via point
        // (operateType 2) and a calculation message otherwise. Type 3 shows no progress at all.
        switch (type) {
            case 0:
                progressInfor = "正在获取数据...";
                break;
            case 2:
                if (operateType == 2) {
                    progressInfor = "路径重新计算中...";
                } else {
                    progressInfor = "正在计算路径...";
                }
                isShowProgress = true;
                break;
            case 3:
                isShowProgress = false;
                break;
        }
        // Queued replies from an earlier request are removed before a new one starts, so only the
        // newest request's reply is handled.
        handler.removeMessages(50000);
        handler.removeMessages(50001);
        viewLoad = new ViewLoad(wPoint, isShowProgress, progressInfor, type, mConditon);
        // Types 0 and 1 are marked delayed; types 2 and 3 are not.
        if (type == 0 || type == 1) {
            viewLoad.setDelay(true);
        }
        viewLoad.setMsgWhatSucced(50000);
        viewLoad.setMsgWhatFail(50001);
        viewLoad.setHandler(handler);
        viewLoad.showAsyn();
    }

    /**
     * Sets the navigation buttons from lstMaxNum and the current index. A count of 0 changes
     * nothing. A count of 1 disables both. Index 0 disables "before" and the last index disables
     * "after". Example: lstMaxNum 5 and index 2 enable both.
     */
    private void beforeAndAfterBtnStatus() {
        HFButtonWidget beforeBtn = (HFButtonWidget) HMIModeUtils.findWidgetById(this, WIDGET_ID_BTN_BEFORE);
        HFButtonWidget afterBtn = (HFButtonWidget) HMIModeUtils.findWidgetById(this, WIDGET_ID_BTN_AFTER);
        if (lstMaxNum > 0) {
            if (lstMaxNum == 1) {
                beforeBtn.setEnabled(false);
                afterBtn.setEnabled(false);
            } else {
                int position = hmiGvp.position % 1000;
                if (position == 0) {
                    beforeBtn.setEnabled(false);
                    afterBtn.setEnabled(true);
                } else if (position == lstMaxNum - 1) {
                    beforeBtn.setEnabled(true);
                    afterBtn.setEnabled(false);
                } else {
                    beforeBtn.setEnabled(true);
                    afterBtn.setEnabled(true);
                }
            }
        }
    }

    /**
     * The first switch only filters: for 10047 and 10052 arriving while B3 is not the current
     * mode, it closes any progress and stops. Every other code passes on to the second switch.
     */
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context context, Message msg) {
            Context mCtx = CldModeB3.this.getContext();
            HFModeWidget modeWidget = HFModesManager.getCurrentMode();
            String modeName = null;
            if (modeWidget != null) {
                modeName = modeWidget.getName();
            }
            switch (msg.what) {
                case 10047:
                case 10052:
                    // 不在当前界面时只关闭进度条
                    if (mCtx == null || TextUtils.isEmpty(modeName) || !modeName.equals("B3")) {
                        if (HFModesManager.isShowingProgress()) {
                            HFModesManager.closeProgress();
                        }
                        return;
                    }
            }

            switch (msg.what) {
                case 1027:
                    mMapWidget.update(true);
                    break;
                case 10000:
                    mMapWidget.update(true);
                    break;
                case 10015:
                    if (HFModesManager.isShowingProgress()) {
                        HFModesManager.closeProgress();
                    }

                    // After closing the progress, plays the voice prompt and returns to A1 with
                    // argument 0.
                    HPVoiceAPI voiceAPI = sysEnv.getVoiceAPI();
                    voiceAPI.playGD();
                    HFModesManager.returnToMode("A1", 0);

                    break;
                case 10017:
                    if (HFModesManager.isShowingProgress()) {
                        HFModesManager.closeProgress();
                    }
                    // Closes the progress before the toast so the failure message is not hidden
                    // behind it.
                    CldDialog.showToast(CldModeB3.this.getContext(), "路径规划失败");
                    break;
                case 10027:
                    // While the map is being moved, only the event update runs with false.
                    // Otherwise the center is looked up again and the update runs with true.
                    if (istranslate) {
                        HMIModeUtils.tryToUpdateKClanEvent(false);
                    } else {
                        updateDistrictOrPoiName(2, null, null, -1);
                        HMIModeUtils.tryToUpdateKClanEvent(true);
                    }
                    break;
                case 10028:
                    // Clears istranslate before naming the new center, so the choose button works
                    // again.
                    istranslate = false;
                    updateDistrictOrPoiName(2, null, null, -1);
                    break;
                case 10034:
                    mMapWidget.update(true);
                    break;
                case 10047:
                    isGetAear = true;
                    CldLog.i("更新成功");
                    // msg.obj carries the district id as an Integer. Its adaptive name is written
                    // to the district label.
                    if (msg.obj != null) {
                        String areaStr = HMIModeUtils.cnv_hmi_GetAdaptiveDistrictName(sysEnv, (Integer) msg.obj, false);
                        areaStr = NaviAppUtil.getPoiName(areaStr);
                        updateDistrictOrPoiName(0, areaStr, null, -1);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget sender) {
            // 通用控制 创建 处理
            if (HMIModeUtils.onCommClickHandler(CldModeB3.this, sender.getId(), mSysEnv, resources, getApplication())) {
                return;
            } else {
                HMIModeUtils.handleKClanDelayUpdate(sender.getId());
                switch (sender.getId()) {
                    case WIDGET_ID_BTN_RETURN:
                        // Clears any pending route position before leaving, so the previous mode
                        // sees none.
                        hmiGvp.currentRPPosition = null;
                        HFModesManager.returnMode();
                        break;
                    case WIDGET_ID_BTN_AFTER:
                        clickNext();
                        break;
                    case WIDGET_ID_BTN_BEFORE:
                        clickLast();
                        break;
                    case WIDGET_ID_BTN_CHOOSE:
                        selectPoiProcess();
                        break;
                    case WIDGET_ID_BTN_RE:

                        // Resets the list state (category, fromModeName, and position to -1)
                        // before returning to A1, so the next entry into B3 starts without a list.
                        CM_Mode_M2.CurrentCategory = "";
                        hmiGvp.fromModeName = "";
                        hmiGvp.position = -1;
                        HFModesManager.returnToMode("A1");
                        break;
                }
            }
        }
    }


    //-----------------------------------------------------------------------------------------------
    boolean istranslate = false;


    private void selectPoiProcess() {
        // 地图平移中不处理选择
        if (istranslate) {
            return;
        }
        int i = hmiGvp.position / 1000;
        // The action comes from the static ACTION_CURRENT_FROMMODE. Values other than 35 and 42 to
        // 45 do nothing.
        switch (HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE) {
            case 35:
                // When the center is named, the label text goes to currentPoiName and the screen
                // returns to M2. Otherwise a type-0 lookup runs, and its 50000 reply with arg1 0
                // sets currentPoiName and returns to M2.
                boolean haveName = currentPoiHaveName();
                if (haveName) {
                    hmiGvp.currentPoiName = lblAddresss1.getText().toString();
                    HFModesManager.returnToMode("M2");
                } else {
                    getPoiInfor(null, 0, -1);
                }
                break;
            case 42:
                operateType = 1;
                getPoiNameAndPlanRoute();
                break;
            case 43:
                // Both dialogs are answered the same way in onDialogItemClick: button 0 plans the
                // center as a via point.
                int count = routePlanAPI.getPassedCount();
                if (count > 0) {
                    // 有途径点 重新计算路径
                    CldCustomDialogUtil.showDialog(getActivity(), 15, this);
                } else {
                    CldCustomDialogUtil.showDialog(getActivity(), 16, this);
                }
                break;
            case 44:
                // When a route exists, dialog 31 lets the user set a new start (button 0) or call
                // reTurnToA (button 1). With no route, reTurnToA runs directly.
                boolean isRoutede = HMIMapSurround.isPlanedRoute(sysEnv);
                if (isRoutede) {
                    CldCustomDialogUtil.showDialog(getActivity(), 31, this);
                } else {
                    reTurnToA();
                }
                break;
            case 45:
                // Creates currentRPPosition on first use, then stores the center (mode 2) and the
                // lblAddresss1 text for M1 to read.
                HPDefine.HPWPoint wPoint = HMIModeUtils.getCurrentModeCenterPoint(2);
                String poiName = lblAddresss1.getText().toString();
                if (hmiGvp.currentRPPosition == null) {
                    hmiGvp.currentRPPosition = new HPRoutePlanAPI.HPRPPosition();
                }
                hmiGvp.currentRPPosition.setPoint(wPoint);
                hmiGvp.currentRPPosition.setName(poiName);
                HFModesManager.returnToMode("M1");
                break;
        }

    }

    private void reTurnToA() {

        // Reads the center with mode 2 and re-applies it with mode 0 after leaving cursor mode.
        // AGPS is disabled, the point becomes the route start, and the route is cleared and its
        // parameters saved before returning to A1.
        HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
        mMapView.getCenter(2, wPoint);
        mMapView.setCursorMode(0);
        mMapView.setCenter(0, wPoint);
        mMapWidget.update(true);
        CldLocator.enableAGps(false);
        routePlanAPI.setStarted(wPoint, null);
        routePlanAPI.clearRoute();
        routePlanAPI.saveParams();
        HFModesManager.returnToMode("A1");
    }

    /**
     * 1.获取选点模式中心点所在位置的名称
     * 2.获取计算路径的方式
     * 3.算路
     * operateType 路线计算操作类型 0 设为起点， 1 设为目的地， 2 设为途径点
     */
    private void getPoiNameAndPlanRoute() {
        // A via point (operateType 2) plans without checking the calculation-path setting. For a
        // start or destination, that setting decides between planning now and showing dialog 0 to
        // pick a condition. An unnamed point goes through getPoiInfor type 2, and handler resumes
        // planning when the reply arrives.
        boolean haveName = currentPoiHaveName();
        String poiName = lblAddresss1.getText().toString();
        int mCondition = HMIMapSurround.getCurrentSelectRouteWays();
        if (operateType == 2) {
            if (haveName) {
                planRoute(operateType, poiName, mCondition);
            } else {
                getPoiInfor(null, 2, -1);
            }
        } else {
            if (initializationBeansKey.isCalculationPathValue()) {
                if (haveName) {
                    planRoute(operateType, poiName, mCondition);
                } else {
                    getPoiInfor(null, 2, mCondition);
                }

            } else {
                switch (operateType) {
                    case 0: //设为起点
                    case 1://设为目的地
                        CldCustomDialogUtil.showDialog(getContext(), 0, this);
                        break;
                }
            }

        }

    }

    /**
     * 当前位置坐标是否有名字
     *
     * @return
     */
    private boolean currentPoiHaveName() {
        // True whenever offline map data covers the center. Otherwise it is true only when a
        // result list exists and lblAddresss1 holds non-empty text that is not the no-result
        // string.
        boolean haveName = false;
        boolean isExistPoi = NaviAppCtx.isOfflineMapExist(HMIModeUtils.getCurrentModeCenterPoint(2), null);
        if (isExistPoi) {
            haveName = true;
        } else {
            if (hmiGvp.position >= 0) {
                if (lblAddresss1.getText().toString() != null && lblAddresss1.getText().toString().length() > 0
                        && !NaviAppUtil.getString(R.string.search_no_result).equals(lblAddresss1.getText().toString())) {
                    haveName = true;
                } else {
                    haveName = false;
                }
            } else {
                haveName = false;
            }
        }
        return haveName;
    }

    @Override
    public void onDialogItemClick(int dialogType, int whichButton) {
        switch (dialogType) {
            case 0:
                // Button 4 plans nothing. Any other button is mapped to a route condition that
                // replaces the current selection.
                if (whichButton != 4) {
                    int mCondition = HMIMapSurround.getClickRoutePlanContion(whichButton);
                    boolean haveName = currentPoiHaveName();
                    // This branch takes the name from lblAddresss1, as getPoiNameAndPlanRoute
                    // does.
                    String poiName = lblAddresss1.getText().toString();
                    if (haveName) {
                        planRoute(operateType, poiName, mCondition);
                    } else {
                        getPoiInfor(null, 2, mCondition);
                    }
                }
                break;
            case 15:
            case 16:
                // operateType is set to 2 for either button, but only button 0 plans.
                operateType = 2;
                if (whichButton == 0) {
                    getPoiNameAndPlanRoute();
                }
                break;
            case 31:
                if (whichButton == 0) {
                    operateType = 0;
                    getPoiNameAndPlanRoute();
                } else if (whichButton == 1) {// 退出导航
                    reTurnToA();
                }
                break;
        }
        // The superclass always receives the dialog event after this mode's own handling.
        super.onDialogItemClick(dialogType, whichButton);
    }

    /**
     * 算路类型 0 设为起点， 1 设为目的地， 2 设为途径点
     *
     * @param type
     * @param content 地名
     */
    private void planRoute(int type, String content, int mCondition) {

        // A type other than 0, 1 or 2 plans nothing.
        switch (type) {
            case 0:
                setStarted(mCondition, content);
                break;
            case 1:
                setDestinationed(mCondition, content);
                break;
            case 2:
                setPassed(mCondition, content);
                break;
        }
    }

    /**
     * 设为起点
     *
     * @param condition
     * @param startName
     */
    private void setStarted(int condition, String startName) {
        HPRoutePlanAPI.HPRPPosition started = new HPRoutePlanAPI.HPRPPosition();
        HPRoutePlanAPI.HPRPPosition destinationed = new HPRoutePlanAPI.HPRPPosition();
        // With no planned route, reTurnToA makes the center the start and clears the route instead
        // of recalculating. Otherwise the center becomes the start, the stored destination is
        // kept, and the route is recalculated without a via point.
        if (!HMIMapSurround.isPlanedRoute(mSysEnv)) {
            reTurnToA(); //没有算过路径
        } else {
            HPDefine.HPWPoint sPoint = new HPDefine.HPWPoint();
            mMapView.getCenter(2, sPoint);
            started.setName(startName);
            started.setPoint(sPoint);
            HPRoutePlanAPI pRpApi = sysEnv.getRoutePlanAPI();
            pRpApi.getDestination(destinationed);
            UserOpRoute.getInstance().setUserOp(7);
            CldRouteUtil.calcRoute(this, started, null, destinationed, condition, 3);
        }

    }

    private void setPassed(int condition, String passName) {

        // Keeps the current start and destination from CldRoute and inserts the map center (mode
        // 2) as the via point, tagged as user operation 1.
        HPRoutePlanAPI.HPRPPosition passed = new HPRoutePlanAPI.HPRPPosition();
        HPDefine.HPWPoint pPoint = new HPDefine.HPWPoint();
        mMapView.getCenter(2, pPoint);
        passed.setName(passName);
        passed.setPoint(pPoint);
        UserOpRoute.getInstance().setUserOp(1);
        CldRouteUtil.calcRoute(this, CldRoute.getStart(), passed, CldRoute.getDestination(), condition, 3);
    }

    private void setDestinationed(int condition, String destinationName) {
        // The start is read with getCenter mode 0 and named with the my-location string. The
        // destination is read with mode 2 and carries the given name.
        HPRoutePlanAPI.HPRPPosition started = new HPRoutePlanAPI.HPRPPosition();
        HPRoutePlanAPI.HPRPPosition destinationed = new HPRoutePlanAPI.HPRPPosition();

        HPDefine.HPWPoint sPoint = new HPDefine.HPWPoint();
        mMapView.getCenter(0, sPoint);
        started.setPoint(sPoint);
        started.setName(NaviAppUtil.getString(R.string.mode_m1_label_lbl_mylocation));
        HPDefine.HPWPoint dPoint = new HPDefine.HPWPoint();
        mMapView.getCenter(2, dPoint);
        destinationed.setName(destinationName);
        destinationed.setPoint(dPoint);
        CldRouteUtil.calcRoute(this, started, null, destinationed, condition, 3);

    }

    /**
     * Callback shape for gesture events: it receives a point, a gesture code and a parameter, and
     * returns an int.
     */
    public interface HPOnGestureEventInterface {
        int OnGestureEvent(HPDefine.HPPoint point, int gesture, int param);
    }

}
