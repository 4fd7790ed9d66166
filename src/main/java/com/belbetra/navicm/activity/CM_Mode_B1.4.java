package com.belbetra.navicm.activity;
import android.content.Intent;
import android.database.Cursor;

import cld.navi.mainframe.R;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModesManager;
import com.belbetra.navicm.appframe.HMIMapSurround;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.appframe.NaviApplication;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.databases.CMDataBaseQuery;
import com.belbetra.navicm.hotspot.HotSpot;
import com.belbetra.navicm.hotspot.HotSpotHelper;
import com.belbetra.navicm.util.CldCustomDialogUtil;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import hmi.mapctrls.HPGlobalVars;
import hmi.mapctrls.HPMapView;
import hmi.maptasks.HPMapTaskQueue;
import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPSysEnv;
import hmi.packages.HPVector2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Map point-selection mode "B1". Its layout depends on the source mode and on whether a route is
 * currently planned.
 */
public class CM_Mode_B1 extends BaseHFModeFragment implements HMIModeUtils.OnAlertSelectId {

    private HFImageWidget imgBrowseIcon, imgSurrounding, imgline;
    private HFButtonWidget btnTrue;// 确定按钮
    private HFLabelWidget title_top_lbl;// 地图选点文本标题
    private HFLabelWidget lblSurrounding;// 周边搜索

    // 引用
    private HPGlobalVars hp_gvp;
    private HMIModeUtils.HMIGlobalVars hmiGvp = null;

    // 导航记录
    private ArrayList<HPRoutePlanAPI.HPRPPosition> navigationHistorys = new ArrayList<HPRoutePlanAPI.HPRPPosition>();
    private HFLabelWidget lblStarNum = null;

    // 路口名称
    public String crossRoadsName = "";
    private HPSysEnv mSysEnv = null;
    // 地图
    private HFMapWidget mMapWidget = null;
    private HPMapView mMapView = null;

    private boolean isHotClick = false;

    // 记录中心点坐标
    private HPDefine.HPWPoint mNearPoint = new HPDefine.HPWPoint();
    private HPDefine.HPWPoint mCurrentPonit = new HPDefine.HPWPoint();
    private int currentPosition = -2;

    HFLayerWidget layTitle;
    HFLayerWidget layBbottom_;
    HFLayerWidget layBbottom;
    HFLayerWidget layRoadConstruction;
    HFLayerWidget laywz;
    HFLayerWidget layqh;
    HFLayerWidget layjsz;
    HFLayerWidget layjsz11;
    HFLayerWidget layjsz111;
    HPRoutePlanAPI routePlanAPI;

    private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share",
            RequestType.SOCIAL);

    // 团购参数
    private long teambuyX;
    private long teambuyY;
    private String teambuyPoiName;

    /**
     * 根据来源帧设置布局显示
     */
    private void displayLay() {
        // Starts as "" so a null intent still reaches the switch below. A missing extra gives
        // null, which is treated the same way.
        String fromMode = "";
        Intent intent = getIntent();
        if (intent != null) {
            fromMode = intent.getStringExtra("fromMode");
            if (fromMode != null && fromMode.length() > 0) {
                if (fromMode.equals("M22")) {
                    HFButtonWidget btnBottomChoice = (HFButtonWidget) HMIModeUtils.findWidgetById(this, 10);
                    if (layTitle != null && imgBrowseIcon != null && btnBottomChoice != null) {
                        layTitle.setVisible(false);
                        imgBrowseIcon.setVisible(false);
                        btnBottomChoice.setVisible(false);
                    }
                }
            }

            // The crossroads name is read only when a position is selected (position >= 0).
            // Otherwise the previous value is kept.
            if (hmiGvp.position >= 0) {
                crossRoadsName = intent.getStringExtra("crossRoadsName");
            }
        }

        // M22 skips the per-source layout. Its layout is set above and in onReEnter.
        if (fromMode == null || !fromMode.equals("M22")) {
            switch (HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE) {
                case 2:
                    isDisplayWiget(true, false, true, false, true, false, false, true);
                    break;
                case 4:
                case 5:
                    // Mode 5 copies the center in slot 0 into slot 1 and redraws before the layout
                    // is chosen.
                    if (HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE == 5) {
                        HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
                        mMapView.getCenter(0, wPoint);
                        mMapView.setCenter(1, wPoint);
                        mMapWidget.update(true);
                        System.out.println("displayLay wPoint.getX()--" + wPoint.getX() + "---wPoint.getY()--"
                                + wPoint.getY());
                    }
                    // Mode 4 shows the jsz layer only when more than one hotspot was clicked. A
                    // null or empty hotspot list leaves the layout unchanged.
                    if (HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE == 4) {
                        List<HotSpot> hotSpots = HotSpotHelper.getInstance(getApplication()).getClickHotspots();
                        if (hotSpots != null && hotSpots.size() > 0) {
                            if (hotSpots.size() > 1) {
                                isDisplayWiget(false, true, false, true, false, true, true, true);
                            } else {
                                isDisplayWiget(false, true, false, true, false, true, false, true);
                            }
                        }
                    } else {
                        isDisplayWiget(false, true, false, true, false, true, true, true);
                    }
                    break;
                case 6:
                case 7:
                case 18:
                case 22:
                case 26:
                case 28:
                case 38:
                    HFButtonWidget btnBottomChoice = (HFButtonWidget) HMIModeUtils.findWidgetById(this, 10);
                    if (imgBrowseIcon != null && btnBottomChoice != null) {
                        imgBrowseIcon.setVisible(false);
                        btnBottomChoice.setVisible(false);
                    }
                    break;
                case 30:
                case 40:
                    lblStarNum.setVisible(false);
                    if (hmiGvp.position >= 0) {
                        isDisplayWiget(true, false, true, false, true, false, false, false);
                    } else {

                        // A zero or negative coordinate means no last point, so the map stays
                        // where it is. Pending map tasks are cleared before the fast recenter.
                        if (hmiGvp.lastPoint.getX() > 0 && hmiGvp.lastPoint.getY() > 0) {
                            HPMapTaskQueue.clearMapTask();
                            hp_gvp.getMapView().SetCenterFast(1, hmiGvp.lastPoint);
                            mMapWidget.update(true);
                        }

                        isDisplayWiget(true, false, true, false, false, false, false, false);
                        HFButtonWidget qxLbl = (HFButtonWidget) HMIModeUtils.findWidgetById(this, 2);
                        if (qxLbl != null) {
                            qxLbl.setVisible(false);
                        }
                        if (title_top_lbl != null) {
                            title_top_lbl.setText("在地图上选择一个点");
                        }
                    }
                    break;
                case 34:
                    isDisplayWiget(true, true, true, false, true, false, false, true);
                    break;
                case 36:// 团购
                    // 获取参数
                    if (intent != null) {
                        // Missing extras leave both coordinates at -1 and the name at null.
                        teambuyX = intent.getLongExtra("x", -1);
                        teambuyY = intent.getLongExtra("y", -1);
                        teambuyPoiName = intent.getStringExtra("name");
                    }

                    HFButtonWidget btnBottomChoice_ = (HFButtonWidget) HMIModeUtils.findWidgetById(this, 10);
                    if (imgBrowseIcon != null && btnBottomChoice_ != null) {
                        imgBrowseIcon.setVisible(false);
                        btnBottomChoice_.setVisible(false);
                    }
                    break;
                case 37:
                    HFButtonWidget btnBottomChoice2 = (HFButtonWidget) HMIModeUtils.findWidgetById(this, 10);
                    if (btnBottomChoice2 != null && layjsz != null && imgBrowseIcon != null) {
                        btnBottomChoice2.setVisible(false);
                        imgBrowseIcon.setVisible(false);
                        layjsz.setVisible(false);
                    }

                    // Only mode 37 sets this flag. Re-entry from M22 clears it.
                    isHotClick = true;
                    break;
                case 39:
                    HFButtonWidget btnBottomChoice3 = (HFButtonWidget) HMIModeUtils.findWidgetById(this, 10);
                    if (imgBrowseIcon != null && btnBottomChoice3 != null) {
                        imgBrowseIcon.setVisible(false);
                        btnBottomChoice3.setVisible(false);
                    }

                    if (layqh != null) {
                        layqh.setVisible(false);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected boolean onReEnter() {

        // 确保当前帧是B1
        if (HFModesManager.getCurrentMode().getName() != null && !HFModesManager.getCurrentMode().getName().equals("B1")) {
            return false;
        }

        HMIMapSurround.cuurrentModeId = 1;

        // Unfinished tasks are cancelled only when position is exactly -1.
        if (hmiGvp.position == -1) {
            // 取消未完成的任务
            cancelTask();
        }

        // 更新缩放级别
        HMIModeUtils.updateZoomAndIn(this);

        // The near point is published only when either coordinate is positive. (0, 0) counts as
        // unset.
        if (mNearPoint != null && (mNearPoint.getX() > 0 || mNearPoint.getY() > 0)) {
            hmiGvp.nearPoint.setX(mNearPoint.getX());
            hmiGvp.nearPoint.setY(mNearPoint.getY());
        }

        mSysEnv = ((NaviApplication) getApplication()) != null ? ((NaviApplication) getApplication()).getSysEnv()
                : null;
        // 根据是否有路线，切换显示的布局
        // 有路线
        if (mSysEnv != null && HMIMapSurround.isPlanedRoute(mSysEnv)) {
            if (layjsz11 != null && layjsz11.getVisible()) {
                if (layjsz111 != null) {
                    layjsz111.setVisible(true);
                    layjsz11.setVisible(false);
                    layjsz.setVisible(true);
                }
            }
        } else {
            if (layjsz111 != null && layjsz111.getVisible()) {
                if (layjsz11 != null) {
                    layjsz111.setVisible(false);
                    layjsz11.setVisible(true);
                    layjsz.setVisible(true);
                }
            }
        }

        // Remove any pending 50012 message before posting, so repeated re-entry keeps a single
        // timer, due 15 * 1000 = 15000 ms later.
        if (hmiGvp.position == -1) {
            handler.removeMessages(50012);
            handler.sendEmptyMessageDelayed(50012, 15 * 1000);
        }

        mMapWidget.onResume();

        // fromModeName must be non-null here.
        if (hmiGvp.fromModeName.equals("M22")) {

            if (layTitle != null && layqh != null) {
                layTitle.setVisible(false);
                layqh.setVisible(false);
            }

            isHotClick = false;

            layjsz.setVisible(true);
            layjsz11.setVisible(false);
            layjsz111.setVisible(false);

            // 保存各布局的可见状态
            layjsz.setTag(layjsz.getVisible());
            layjsz11.setTag(layjsz11.getVisible());
            layjsz111.setTag(layjsz111.getVisible());

            // 隐藏
            layBbottom.setVisible(false);
            layBbottom_.setVisible(false);

            // 隐藏layRoadConstruction
            layRoadConstruction.setVisible(false);

            laywz.setVisible(true);
            HMIModeUtils.findWidgetByName(this, "imgBGMore").setVisible(true);
            HMIModeUtils.findWidgetByName(this, "imgMore").setVisible(true);
            HMIModeUtils.findWidgetById(this, 11).setVisible(true);
            HFImageWidget dhIcon = (HFImageWidget) HMIModeUtils.findWidgetById(this, 25);
            HMIModeUtils.setWidgetDrawable(dhIcon, 40860);

            HFButtonWidget btnBottomChoice = (HFButtonWidget) HMIModeUtils.findWidgetById(this, 10);
            if (imgBrowseIcon != null && btnBottomChoice != null) {
                imgBrowseIcon.setVisible(false);
                btnBottomChoice.setVisible(false);
            }

            // 加载底图数据
            getPoiInfor(null, 3, -1);

            // 加载地址描述
            getDistrictStr(null, false);

            // Reset both indices. On the next re-entry the else branch sees -2 and does not
            // restore a stale position.
            hmiGvp.position = -1;
            currentPosition = -2;
        } else {
            // 还原中心点位置
            if (mCurrentPonit != null && (mCurrentPonit.getX() > 0 || mCurrentPonit.getY() > 0)) {
                mMapView.setCenter(1, mCurrentPonit);
            }

            // 还原记录的位置索引
            if (currentPosition >= -1) {
                hmiGvp.position = currentPosition;
            }
        }

        // 隐藏中心控制布局
        HFLayerWidget layCenterControl = HMIModeUtils.findLayerById(this, 10018);
        if (layCenterControl != null && layCenterControl.getVisible()) {
            layCenterControl.setVisible(false);
            HFImageWidget imgFrosting = (HFImageWidget) HMIModeUtils.findWidgetById(this, 10013);
            if (imgFrosting != null) {
                imgFrosting.setVisible(false);
            }
        }

        // 隐藏功能布局
        HFLayerWidget layFunction = HMIModeUtils.findLayerById(this, 10022);
        if (layFunction != null) {
            layFunction.setVisible(false);
        }

        // 保持比例尺
        keepScaleSize();

        // 还原十字
        mMapView.setCursorMode(1);
        mMapWidget.update(true);
        System.out.println("aaaaaaaaaaaaaaaaaaaa");
        return false;
    }

    @Override
    public void onResume() {
        // Each flag is cleared once it has been handled, so message 10073 and the K-code dialog
        // fire only once, not on every resume.
        if (HMIModeUtils.is_cld_akeycall && HMIModeUtils.is_cld_akeycall_returnA1) {
            HFModesManager.sendMessage(null, 10073, 0, null);
            HMIModeUtils.is_cld_akeycall_returnA1 = false;

        }
        System.out.print(HMIModeUtils.is_cld_akeycall);
        System.out.print(HMIModeUtils.is_cld_akeycall_returnA1);

        if (HMIModeUtils.is_KcodeShare_show) {
            HMIModeUtils.is_KcodeShare_show = false;
            CldCustomDialogUtil.showDialog(getContext(), 70, this);
        }

        super.onResume();
    }

    /**
     * 查询导航记录
     *
     * @param starName
     */
    protected int searchnavigationHistorys(String starName) {
        // Returns the cursor row count. It can exceed the list size because rows with an empty
        // name are counted but not added. With no database or cursor it returns 0 and the list
        // stays empty.
        int count = 0;
        navigationHistorys.clear();

        CMDataBaseQuery dataBase = CMDataBaseQuery.getInstance();
        if (dataBase != null) {
            Cursor cursor = dataBase.query("NaviHistoryTable", starName);
            if (cursor != null) {
                try {
                    count = cursor.getCount();
                    cursor.moveToFirst();

                    while (!cursor.isAfterLast()) {
                        HPRoutePlanAPI.HPRPPosition hist = new HPRoutePlanAPI.HPRPPosition();
                        CharSequence name = cursor.getString(cursor.getColumnIndex("name"));

                        if (starName != "" && name != "") {
                            // Highlights starName inside the row name.
                            name = HMIModeUtils.buildHLString(name.toString(), starName, -85248, 0, 1.0f);
                        }

                        long naviX = cursor.getLong(cursor.getColumnIndex("naviX"));
                        long naviY = cursor.getLong(cursor.getColumnIndex("naviY"));

                        HPDefine.HPWPoint point = new HPDefine.HPWPoint();
                        point.setX(naviX);
                        point.setY(naviY);

                        hist.setName(name.toString());
                        hist.setPoint(point);

                        // Rows with an empty name are skipped.
                        if (!name.equals("")) {
                            navigationHistorys.add(hist);
                        }

                        cursor.moveToNext();
                    }
                } catch (Exception e) {

                }
                // 游标不用的时候，要把它关闭
                cursor.close();
            }

            dataBase.close();
        }

        return count;
    }

    /**
     * 取消路径规划
     */
    private void cancelRouteNavi() {
        // Clears and saves the route, drops the planned-route flag, then redraws.
        routePlanAPI.clearRoute();
        routePlanAPI.saveParams();
        HMIMapSurround.isPlanedRoute = false;
        mMapWidget.update(true);
    }

    /**
     * 友盟SSO授权回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A handler exists only for request codes registered for SSO. super is always called.
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Always returns false.
     */
    public boolean onPanEvent(HPVector2D downPoint, HPVector2D movePoint) {
        return false;
    }

    /**
     * 根据参数设置标题、导航、选点、周边、起终点、K码及地址布局的显示
     */
    private void isDisplayWiget(boolean topTitle, boolean navigation, boolean select, boolean surrounding,
                                boolean arrow, boolean kcode, boolean jsz, boolean details) {
        HFButtonWidget btnFuck = (HFButtonWidget) HMIModeUtils.findWidgetById(this, 20);
        HFButtonWidget btnBottomChoice = (HFButtonWidget) HMIModeUtils.findWidgetById(this, 10);
        HFButtonWidget functionBtn = (HFButtonWidget) HMIModeUtils.findWidgetById(this, 10017);
        HFImageWidget imgFuction = (HFImageWidget) HMIModeUtils.findWidgetById(this, 10016);
        HFButtonWidget surroundingBtn = (HFButtonWidget) HMIModeUtils.findWidgetById(this, 8);// 周边搜索按钮
        HFImageWidget bottomImg = (HFImageWidget) HMIModeUtils.findWidgetById(this, 9);
        HFImageWidget imgDH = (HFImageWidget) HMIModeUtils.findWidgetById(this, 25);// 导航图片按钮

        if (bottomImg != null && layTitle != null && imgDH != null && btnFuck != null && btnBottomChoice != null
                && btnTrue != null && layqh != null && functionBtn != null && imgFuction != null && imgline != null) {
            layTitle.setVisible(topTitle);// 地图选点顶部文本
            imgDH.setVisible(navigation);// 导航图标
            btnFuck.setVisible(navigation);
            btnBottomChoice.setVisible(select);
            btnTrue.setVisible(!select);// 选择按钮
            bottomImg.setEnabled(!select);
            imgline.setVisible(!select);
            if (surroundingBtn != null && imgBrowseIcon != null && imgSurrounding != null) {
                surroundingBtn.setEnabled(surrounding);// 周边搜索按钮
                imgSurrounding.setVisible(surrounding);
                imgBrowseIcon.setVisible(!surrounding);
                HMIModeUtils.setWidgetDrawable(imgBrowseIcon, 15630);
                lblSurrounding.setVisible(surrounding);
            }
            layqh.setVisible(arrow);// 起点终点途经点按钮
            functionBtn.setVisible(kcode);// K按钮
            imgFuction.setVisible(kcode);// K码分享的图片
            if (layjsz != null) {
                layjsz.setVisible(jsz);
            }
        }
    }

    /**
     * 设置起点终点或者经过点
     *
     * @param type
     * @param content
     * @param mCondition
     */
    private void planRoute(int type, String content, int mCondition) {
        // Type 0 sets the start, 1 the destination and 2 a pass point. Other types are ignored.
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

            default:
                break;
        }
    }

    /**
     * The start is the center in slot 0, named as my location. The destination is the center in
     * slot 2. There is no via point.
     */
    private void setDestinationed(int condition, String destinationName) {
        HPRoutePlanAPI.HPRPPosition started = new HPRoutePlanAPI.HPRPPosition();
        HPRoutePlanAPI.HPRPPosition destinationed = new HPRoutePlanAPI.HPRPPosition();
        HPDefine.HPWPoint sPoint = new HPDefine.HPWPoint();
        mMapView.getCenter(0, sPoint);
        started.setPoint(sPoint);
        started.setName(NaviAppUtil.getString(R.string.mode_m1_label_lbl_mylocation));
        HPDefine.HPWPoint dPoint = new HPDefine.HPWPoint();
        mMapView.getCenter(2, dPoint);
        destinationed.setName(destinationName);// 获取设置为终点的名称
        destinationed.setPoint(dPoint);
        HMIMapSurround.planRoute(this, mSysEnv, started, null, destinationed, condition);
    }

    private void setStarted(int condition, String startName) {
        HPRoutePlanAPI.HPRPPosition started = new HPRoutePlanAPI.HPRPPosition();
        HPRoutePlanAPI.HPRPPosition destinationed = new HPRoutePlanAPI.HPRPPosition();
        // Without a planned route this returns to A. Otherwise the center in slot 2 becomes the
        // start and the current destination is kept.
        if (!HMIMapSurround.isPlanedRoute(mSysEnv)) {
            reTurnToA();
        } else {
            HPDefine.HPWPoint sPoint = new HPDefine.HPWPoint();
            mMapView.getCenter(2, sPoint);
            started.setName(startName);
            started.setPoint(sPoint);
            HPRoutePlanAPI pRpApi = sysEnv.getRoutePlanAPI();
            pRpApi.getDestination(destinationed);
            HMIMapSurround.planRoute(this, mSysEnv, started, null, destinationed, condition);
        }
    }

    private void setPassed(int condition, String passName) {
        HPRoutePlanAPI.HPRPPosition passed = new HPRoutePlanAPI.HPRPPosition();
        HPDefine.HPWPoint pPoint = new HPDefine.HPWPoint();
        mMapView.getCenter(2, pPoint);
        passed.setName(passName);
        passed.setPoint(pPoint);
        // The pass point is added through the planRoute overload with a final argument of 2.
        HMIMapSurround.planRoute(this, mSysEnv, passed, condition, 2);
    }

}
