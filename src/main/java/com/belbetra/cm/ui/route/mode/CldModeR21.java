/*
 * Shows a city's metro map, drawing tiled PNG data in an OpenGL surface placed on the map layer.
 * On init the screen binds its layers and controls, reads the city id, name and a select-city flag
 * from the launching intent, and asks CldKMetroAPI for that city's map. The API callback either
 * starts an update request or stores the tiles, grid size and city in CldSetting, falling back to
 * earlier tiles on empty data or an error code. Either way it posts a message to mHandler, which
 * builds the map view. The tile list, grid size and two one-time flags are static, shared by every
 * instance in the process.
 */
package com.belbetra.cm.ui.route.mode;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.ui.base.BaseHFModeActivity;
import com.belbetra.cm.ui.route.util.CldSubWayUtil;
import com.belbetra.cm.ui.route.util.HVScrollView;
import com.belbetra.cm.ui.route.view.SubWayGLSurfaceView;
import com.belbetra.cm.ui.route.view.SubWayLocate;
import com.belbetra.cm.ui.route.view.SubWayRender;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.log.CldLog;
import com.belbetra.ols.module.metro.CldKMetroAPI;
import com.belbetra.ols.module.metro.bean.CldMetroMapPNGDataDB;
import com.belbetra.ols.module.metro.bean.CldMetroSupportCity;
import com.belbetra.setting.CldSetting;

import java.util.ArrayList;
import java.util.List;

public class CldModeR21 extends BaseHFModeActivity {
    private final String TAG = "CldModeR21";

    private HFLayerWidget layMap, layPoi, layPopUp;
    private HFExpandableListWidget mListWidget;
    private ImageView mPopUpImg;
    private final int WIDGET_ID_LAYER_MAP = 1; //视图层-地图层
    private final int WIDGET_ID_LAYER_POPUP = 2; //视图层-气泡查询层
    private final int WIDGET_ID_LAYER_ROUTE = 3; //视图层-路线视图层
    private final int WIDGET_ID_LAYER_POI = 4; //视图层- 站点详情层
    private final int WIDGET_ID_LBL_NAME = 5;//标题
    private final int WIDGET_ID_BTN_RIGHT = 6;//关闭
    private final int WIDGET_ID_LBL_POINAME = 7;//站点名
    private final int WIDGET_ID_LBL_POIAREA = 8;//线路名
    private final int WIDGET_ID_BTN_POIDETAILS = 9;//计算路线
    private final int WIDGET_ID_BTN_LEFT = 10; //返回
    private final int WIDGET_ID_BTN_CITY = 11;
    private final int WIDGET_ID_BTN_POSITIONING = 12;
    /**
     * The last tile list that initMetroMap received with data. Being static, a later instance can
     * fall back to it in loadLastMetroMap; it is null until the first successful load in the
     * process.
     */
    private static List<CldMetroMapPNGDataDB> listPng;
    private HMIONCtrlClickListener mClickListener = new HMIONCtrlClickListener();
    private int districtId;
    private String districtName;
    private List<CldMetroSupportCity> metroSupportCityList;
    /**
     * The tiles that the next setMetroMap draws. It starts empty in onInit, so if no callback
     * fills it, no surface view is added.
     */
    private List<CldMetroMapPNGDataDB> mListPng;
    /**
     * Grid size handed to SubWayRender. The defaults are 2 rows by 3 columns, overwritten by each
     * successful result or by the values stored in CldSetting.
     */
    public static int row = 2;
    public static int column = 3;
    private CldSubWayUtil mCldSubWayUtil;
    /**
     * Tags passed to getNewAddCity. Only the addCity path may show the added-cities toast;
     * updateCity just refreshes addCityMetroMap.
     */
    private final String addCity = "addCity", updateCity = "updateCity";
    private boolean selectCtiy;
    private boolean isUpdateMetroMap = false;
    private boolean isVisibility;//是否显示浮层
    private View mView;
    private View mViewCover;
    /**
     * Static, so the loading dialog in the non-selecting branch of hasCach appears at most once
     * per process.
     */
    private static boolean initCity;//首次加载是否缓
    private RelativeLayout mRelative;
    private HVScrollView mScroolView;
    private SubWayGLSurfaceView surfaceView;
    private String addCityMetroMap;
    /**
     * Static, so the added-cities toast appears at most once per process.
     */
    private static boolean isHintNewCity;//是否已提示新增加地铁图
    private final int cityId = 10000;
    public static final int MESSAGE_GET_FILE = 17;//是否拿到最新数据
    public static final int MESSAGE_GET_SCHEME = 18; //是否拿到上次数据
    public static final int MESSAGE_GET_CITYLIST = 19;//是否拿到城市列表数据
    public static final int MESSAGE_UPDATE_CITYLIST = 20; //是否更新数据
    /**
     * Created on the thread that builds the activity, so setMetroMap and the title update run on
     * that thread even if a CldKMetroAPI result arrives elsewhere.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_GET_FILE:
                    //地铁图更新
                    setMetroMap(addCity);
                    break;
                case MESSAGE_GET_SCHEME:
                    getLabel("lblTitle").setText(CldSetting.getString("districtName"));
                    break;
                // Sent when updateMetroMap's callback finishes, whatever the error code, so this
                // toast also appears when the update failed and the last map was reloaded.
                case MESSAGE_UPDATE_CITYLIST:
                    CldModeUtils.showToast("已更新地铁图");
                    getNewAddCity(updateCity);
                    setMetroMap(updateCity);
                    break;
                case MESSAGE_GET_CITYLIST:
                    break;
            }
        }

    };

    @Override
    protected boolean onInit() {
        CldLog.i("CldModeR21", "onInit");
        // Layers and controls must be bound first, because hasCach sets the title label and starts
        // requests whose results are drawn into layMap.
        initLayers();
        initControls();
        mCldSubWayUtil = new CldSubWayUtil();
        mListPng = new ArrayList<CldMetroMapPNGDataDB>();
        // Runs after mListPng is created, since the callbacks it triggers assign that field.
        hasCach();
        return super.onInit();
    }

    /**
     * 判断数据和缓存
     */
    private void hasCach() {
        Intent intent = getIntent();
        if (intent != null) {
            // Defaults to 0 when the extra is missing; the non-selecting branch then replaces it
            // with the stored id.
            districtId = intent.getIntExtra("cityId", 0);
            districtName = intent.getStringExtra("cityName");
            if (TextUtils.isEmpty(districtName)) {
                getLabel("lblTitle").setText(CldSetting.getString("districtName"));
            } else {
                getLabel("lblTitle").setText(districtName);

            }
            selectCtiy = intent.getBooleanExtra("selectCtiy", false);
            CldLog.i("=hascach=" + districtId);
            if (selectCtiy) {
                initMetroMap(districtId, districtName);
                // Reads the flag set by the initMetroMap callback. If that callback has not run
                // yet, the default false applies and the new-city check runs.
                if (!isUpdateMetroMap) {
                    getNewAddCity(addCity);
                }
                CldSetting.put("item", -1);
            } else {
                if (!initCity) {
                    showProgress(getResources().getString(R.string.loading));
                    initCity = true;
                }
                // For id 0 or 10, the id saved by the last successful load is used instead.
                if (districtId == 10 || districtId == 0) {
                    districtId = CldSetting.getInt("districtId");
                }
                if (TextUtils.isEmpty(districtName)) {
                    districtName = CldSetting.getString("districtName");
                }

                initMetroMap(districtId, districtName);
            }
        }
        // A city without cached data gets a loading dialog unless the user arrived by selecting a
        // city. The dialog is closed in setMetroMap when tiles exist, or in the callback's failure
        // and empty-data branches.
        if (districtId != 0 && CldKMetroAPI.getInstance().hasCach(districtId) == false) {
            CldLog.i("CldModeR21", "hascach=" + selectCtiy);
            if (!selectCtiy) {
                showProgress(getResources().getString(R.string.loading));
            }
        }
    }

    /**
     * 获取新增加的地铁图
     */
    public String getNewAddCity(String cityFrom) {
        // Only the last entry's name is kept. With cities A and B, addCityMetroMap ends as B's
        // name; an empty list resets it to "".
        List<CldMetroSupportCity> addCityList = CldKMetroAPI.getInstance().getNewAddCity();
        if (addCityList.size() > 0 && addCityList != null) {
            int size = addCityList.size();
            for (int i = 0; i < size; i++) {
                addCityMetroMap = addCityList.get(i).cityName;
            }
        } else {
            addCityMetroMap = "";
        }
        // Only the addCity path can toast. The first time a non-empty list is seen, the stored
        // isNewAddCity flag is just set. On a later call the toast shows once per process: three
        // cities give "已增加3个城市地铁图", while one city gives its own name.
        if (addCityList != null && addCityList.size() > 0 && cityFrom.equals(addCity)) {
            if (!CldSetting.getBoolean("isNewAddCity")) {
                CldSetting.put("isNewAddCity", true);
            } else if (!isHintNewCity) {
                if (addCityList.size() > 1) {
                    CldModeUtils.showToast("已增加" + addCityList.size() + "个城市地铁图");
                } else if (!TextUtils.isEmpty(addCityMetroMap)) {
                    CldModeUtils.showToast("已增加" + addCityMetroMap + "市地铁图");

                }
                isHintNewCity = true;
            }
        }
        return addCityMetroMap;
    }

    /**
     * 获取地铁图
     */
    private void setMetroMap(String cityFrom) {
        mView = LayoutInflater.from(getContext()).inflate(R.layout.r21_layout, null);
        mRelative = (RelativeLayout) mView.findViewById(R.id.rel_layout);
        mScroolView = (HVScrollView) mView.findViewById(R.id.web_layout);
        mScroolView.setVisibility(View.GONE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Screen size is written to the static SubWayLocate fields only while they are still 0, so
        // the first measured display size is kept for every later map.
        if (SubWayLocate.screenWidth == 0)
            SubWayLocate.screenWidth = displayMetrics.widthPixels;
        if (SubWayLocate.screenHeight == 0)
            SubWayLocate.screenHeight = displayMetrics.heightPixels;
        // With no tiles nothing is added and the dialog is left alone. With tiles the dialog
        // closes here.
        if (mListPng != null && mListPng.size() > 0) {
            CldProgress.cancelProgress();
            // The render gets this activity along with the tiles and the static grid size current
            // at this moment.
            SubWayRender render = new SubWayRender(mListPng, row, column, this);
            surfaceView = new SubWayGLSurfaceView(this, render);
            layMap.addView(surfaceView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // A white view stacked over the surface hides it until hideCoverView sets it GONE.
            // Each call with tiles adds a new surface and cover to layMap.
            mViewCover = new View(this);
            mViewCover.setBackgroundColor(Color.WHITE);
            layMap.addView(mViewCover, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        }


    }

    /**
     * init view layer
     */
    protected boolean initLayers() {
        bindLayer(WIDGET_ID_LAYER_MAP, "layMap1", true);
        bindLayer(WIDGET_ID_LAYER_POPUP, "layPopUp", false);
        bindLayer(WIDGET_ID_LAYER_POI, "layPOI", false);
        layMap = getLayer(WIDGET_ID_LAYER_MAP);
        layPopUp = getLayer(WIDGET_ID_LAYER_POPUP);
        layPoi = getLayer(WIDGET_ID_LAYER_POI);
        return true;
    }

    protected boolean initControls() {
        bindControl(WIDGET_ID_BTN_RIGHT, "btnRight", mClickListener);
        bindControl(WIDGET_ID_BTN_LEFT, "btnLeft", mClickListener);
        bindControl(WIDGET_ID_BTN_CITY, "btnCity", mClickListener);
        bindControl(WIDGET_ID_LBL_NAME, "lblName");
        bindControl(WIDGET_ID_LBL_POINAME, "lblPoiName");
        bindControl(WIDGET_ID_LBL_POIAREA, "lblPoiArea");
        bindControl(WIDGET_ID_BTN_POIDETAILS, "btnPoiDetails", mClickListener);
        bindControl(WIDGET_ID_BTN_CITY, "btnCity", mClickListener, true, true);
        bindControl(WIDGET_ID_BTN_POSITIONING, "btnPositioning", mClickListener, false, false);
        getButton("btnDesktop").setVisible(false);
        getImage("imgShadow").setVisible(true);

        return true;
    }

    @Override
    protected String getModeName() {
        return "R21.lay";
    }

    /**
     * 初始化地铁图
     */
    private void initMetroMap(final int districtId, final String districtName) {
        // The listener receives an error code, the tiles, the grid size and an isUpdate flag. A
        // true flag hands off to updateMetroMap, which shows its own dialog and later posts
        // MESSAGE_UPDATE_CITYLIST instead of MESSAGE_GET_FILE.
        CldKMetroAPI.getInstance().initMetroMap(districtId, new CldKMetroAPI.ICldMetroCityMapListener() {
            @Override
            public void onGetMetroMapResult(int errCode, List<CldMetroMapPNGDataDB> metroMapData, int column, int row, boolean isUpdate) {
                CldLog.i("CldModeR21", "-isUpdate-" + isUpdate + "-districtId-" + districtId + "-errCode-" + errCode);
                // Stored for hasCach, which skips the new-city check when an update was requested.
                isUpdateMetroMap = isUpdate;
                if (isUpdate) {
                    showProgress(getResources().getString(R.string.loading));
                    updateMetroMap(districtId);
                } else {
                    if (errCode == 0) {
                        if (metroMapData != null && metroMapData.size() > 0) {
                            // Success keeps the tiles both in the static fallback and in the field
                            // to draw. It also saves the city and grid size, so loadLastMetroMap
                            // and a later launch with id 0 can reuse them.
                            listPng = metroMapData;
                            CldModeR21.column = column;
                            CldModeR21.row = row;
                            mListPng = metroMapData;
                            CldSetting.put("districtId", districtId);
                            CldSetting.put("districtName", districtName);
                            CldSetting.put("column", column);
                            CldSetting.put("row", row);
                        } else {
                            CldProgress.cancelProgress();
                            loadLastMetroMap();
                        }
                    } else if (errCode == 10001) {
                        // Failure and empty-data branches cancel the progress here; with data it is
                        // cancelled in setMetroMap.
                        CldProgress.cancelProgress();
                        CldModeUtils.showToast(getString(R.string.common_network_abnormal));
                        loadLastMetroMap();
                    } else if (errCode == 10003) {
                        CldProgress.cancelProgress();
                        CldModeUtils.showToast(getString(R.string.subWay_NET_TIMEOUT));
                        loadLastMetroMap();
                    } else if (errCode == 10002) {
                        CldProgress.cancelProgress();
                        CldModeUtils.showToast(getString(R.string.subWay_NET_TIMEOUT));
                        loadLastMetroMap();
                    } else {
                        CldProgress.cancelProgress();
                        CldModeUtils.showToast(getString(R.string.subWay_NET_ERROR));
                        loadLastMetroMap();
                    }
                    // Posted for every non-update result, so setMetroMap runs with fresh tiles,
                    // with fallback tiles, or with nothing to draw.
                    mHandler.sendEmptyMessage(MESSAGE_GET_FILE);
                }
            }
        });

    }

    /**
     * 获取上次的地铁图
     */
    private void loadLastMetroMap() {
        // The title is reset to the stored city name, matching the stored grid and the reused
        // tiles.
        mHandler.sendEmptyMessage(MESSAGE_GET_SCHEME);
        // The grid size comes from CldSetting, while the tiles come from the static listPng. If
        // listPng is still null, setMetroMap draws nothing.
        int oldColumn = CldSetting.getInt("column");
        int oldRow = CldSetting.getInt("row");
        CldModeR21.column = oldColumn;
        CldModeR21.row = oldRow;
        mListPng = listPng;
    }

    /**
     * 更新地铁图
     */
    private void updateMetroMap(final int districtId) {
        CldKMetroAPI.getInstance().updateMetroMap(districtId, new CldKMetroAPI.ICldMetroCityMapListener() {
            @Override
            public void onGetMetroMapResult(int errCode, List<CldMetroMapPNGDataDB> metroMapData, int column, int row, boolean isUpdate) {
                CldLog.i("CldModeR21", "-isUpdate-" + "errCode" + errCode);
                if (errCode == 0) {
                    if (metroMapData != null && metroMapData.size() > 0) {
                        // Unlike initMetroMap, a successful update changes neither listPng nor the
                        // values in CldSetting, so a later fallback still uses the map stored
                        // before the update.
                        CldModeR21.column = column;
                        CldModeR21.row = row;
                        mListPng = metroMapData;
                    } else {
                        CldProgress.cancelProgress();
                        loadLastMetroMap();
                    }
                } else if (errCode == 10001) {
                    CldProgress.cancelProgress();
                    CldModeUtils.showToast(getString(R.string.common_network_abnormal));
                    loadLastMetroMap();
                } else if (errCode == 10003) {
                    CldProgress.cancelProgress();
                    CldModeUtils.showToast(getString(R.string.subWay_NET_TIMEOUT));
                    loadLastMetroMap();
                } else if (errCode == 10002) {
                    CldProgress.cancelProgress();
                    CldModeUtils.showToast(getString(R.string.subWay_NET_TIMEOUT));
                    loadLastMetroMap();
                } else {
                    CldProgress.cancelProgress();
                    CldModeUtils.showToast(getString(R.string.subWay_NET_ERROR));
                    loadLastMetroMap();
                }
                mHandler.sendEmptyMessage(MESSAGE_UPDATE_CITYLIST);
            }
        });
    }

    private void showProgress(String title) {
        // The cancel listener is empty, so cancelling the dialog triggers nothing here.
        CldProgress.showProgress(title, new CldProgress.CldProgressListener() {
            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Needs setMetroMap to have added a cover first; until then mViewCover is null.
     */
    public void hideCoverView() {
        CldLog.i("-hideCoverView-");
        mViewCover.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 监听事件
     */
    protected class HMIONCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget cldBaseWidget) {
            // Dispatches on the ids given in initControls. Labels and btnPositioning have no case
            // and fall to default.
            int widgetID = cldBaseWidget.getId();
            switch (widgetID) {

                case WIDGET_ID_BTN_POIDETAILS:
                    HFModesManager.createMode(CldNaviCtx.getClass("R22"));
                    break;

                case WIDGET_ID_BTN_LEFT:
                    HFModesManager.returnMode();
                    break;
                // Opens CldModeS41 without a transition and finishes this screen, so the next
                // visit builds a new instance instead of resuming this one.
                case WIDGET_ID_BTN_CITY:
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.setClass(CldModeR21.this, com.belbetra.cm.ui.route.mode.CldModeS41.class);
                    startActivity(intent);
                    finish();
                    break;
                case WIDGET_ID_BTN_RIGHT:
                    layPopUp.setVisible(false);
                    break;
                default:
                    break;
            }

        }

    }

    /**
     * 释放图片资源
     */
    @Override
    public void onDestroy() {
        CldLog.i("==map==destroy");
        // Image resources held by the util are released before the superclass teardown.
        mCldSubWayUtil.recycleImg();
        mCldSubWayUtil.releaseImageViewResouce(mPopUpImg);
        super.onDestroy();
    }
}
