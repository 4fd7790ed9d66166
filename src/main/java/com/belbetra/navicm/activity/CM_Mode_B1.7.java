package com.belbetra.navicm.activity;

import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import cld.navi.mainframe.R;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFWidgetBound;
import com.belbetra.navicm.appframe.HMIMapSurround;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.entity.CldEventBean;
import com.belbetra.navicm.entity.InitializationBeansKey;
import com.belbetra.navicm.entity.ViewLoad;
import com.belbetra.navicm.util.CldCustomDialogUtil;
import com.belbetra.navicm.util.CldOffLineMapHelper;
import hmi.mapctrls.HPMapAPI;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPSysEnv;
import java.util.regex.Pattern;

/**
 * Map-point detail screen. getPoiInfor and updateDistrictOrPoiName keep the labels, the bottom
 * panels, the route-planning entry and the map scale in step with the map centre.
 */
public class CM_Mode_B1 extends BaseHFModeFragment implements HMIModeUtils.OnAlertSelectId {

    private HMIModeUtils.HMIGlobalVars hmiGvp = null;
    private CldEventBean currentCldEventBean = null;
    private int operateType = -1;
    private HPSysEnv mSysEnv = null;
    private HFMapWidget mMapWidget = null;
    private HPMapView mMapView = null;
    private ViewLoad viewLoad = null;
    private boolean isGetAear = false;
    private boolean isHotClick = false;
    private InitializationBeansKey initializationBeansKey = null;
    private int scaleIndex = -1;
    private int scale3DIndex = -1;
    private int currentScaleIndex = -1;
    private int currentScale3DIndex = -1;
    int laywzTop = 0;
    int layqhTop = 0;

    private HFLabelWidget title_top_lbl;
    private HFLabelWidget title_bottom_lbl;
    private HFLabelWidget area_bottom_lbl;

    HFImageWidget imgZoomIn;
    HFImageWidget imgZoomOut;
    HFLayerWidget layBbottom;
    HFLayerWidget layBbottom_;
    HFLayerWidget layRoadConstruction;
    HFLayerWidget layjsz;
    HFLayerWidget layjsz11;
    HFLayerWidget layjsz111;
    HFLayerWidget layqh;
    HFLayerWidget laywz;
    HFButtonWidget zoomIn;
    HFButtonWidget zoomOut;

    private class MyURLSpan extends ClickableSpan {

        MyURLSpan(String url) {

        }

        @Override
        public void onClick(View widget) {
        }

        /**
         * Draws the offline-map hint keywords in the theme colour with no underline. A click does
         * nothing.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(getResources().getColor(R.color.c_3b8acc));
            ds.setUnderlineText(false);
        }
    }

    /**
     * 查询poi地址信息
     *
     * @param wPoint_
     * @param type  0：收藏点  1：查询poi详情  2: 计算路径 3.更新
     * @param mConditon 路径偏好(type值为2时需要传递的参数 ) 默认为-1
     */
    private void getPoiInfor(HPDefine.HPWPoint wPoint_, int type, int mConditon) {

        // A null point means "use the current map centre", so callers can pass null after the user
        // pans.
        HPDefine.HPWPoint wPoint = wPoint_ ;
        if (wPoint_ == null) {
            wPoint = new HPDefine.HPWPoint();
            mMapView.getCenter(2, wPoint);
        }

        boolean isExistPoi = NaviAppCtx.isOfflineMapExist(wPoint, null);
        HMIModeUtils.switchToOfflineOrOnLine(isExistPoi);

        boolean isShowProgress = true;

        System.out.println("测试poi名称11");
        /** 增加提示加载信息 */
        String progressInfor = "";
        switch (type) {
            case 0:
                progressInfor = "正在收藏...";
                break;
            case 1:
                progressInfor = "正在获取详情,请稍候...";
                break;
            case 2:
                if(operateType == 2){
                    progressInfor = "路径重新计算中...";
                }else{
                    progressInfor = "正在计算路径...";
                }
                isShowProgress = true;
                break;
            case 3:
                isShowProgress = false;
                break;
        }

        // Drops any pending success or failure message from an earlier lookup, so an old reply
        // cannot land after this request. Both codes are reused by every ViewLoad created here.
        handler.removeMessages(50000);
        handler.removeMessages(50001);
        viewLoad = new ViewLoad(wPoint, isShowProgress, progressInfor, type, mConditon);
        // Favourite (0) and detail (1) lookups are delayed. Route (2) and silent refresh (3) start
        // at once.
        if (type == 0 || type == 1) {
            viewLoad.setDelay(true);
        }
        viewLoad.setMsgWhatSucced(50000);
        viewLoad.setMsgWhatFail(50001);
        viewLoad.setHandler(handler);
        viewLoad.showAsyn();
    }

    /** 判断当前位置是否含有位置名称*/
    private boolean currentPoiHaveName() {
        boolean haveName = false;
        // A label counts as named only when it is non-empty and not the "no result" placeholder
        // text.
        if (title_bottom_lbl.getText().toString() != null && title_bottom_lbl.getText().toString().length() > 0 &&
                (!NaviAppUtil.getString(R.string.search_no_result).equals(title_bottom_lbl.getText().toString()))) {
            haveName = true;
        }
        System.out.println("currentPoiHaveName--haveName--" + haveName);
        return haveName;
    }

    /**
     * 根据operateType值设置途经点，目的地，起点
     *
     */
    private void getPoiNameAndPlanRoute() {
        boolean haveName = currentPoiHaveName();
        String poiName = title_bottom_lbl.getText().toString();
        int mCondition = HMIMapSurround.getRoutePlanContion(initializationBeansKey.getSelectRoadWayValue());
        // For a recalculation (operateType 2), a known name plans straight away. Otherwise a
        // lookup of type 2 runs first, so the progress text reads as route calculation.
        if (operateType == 2) {
            //路径重新算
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
                // With path calculation turned off, only operateType 0 and 1 ask the user through
                // a dialog, with this fragment as the selection callback. Other values do nothing.
                switch (operateType) {
                    case 0:
                        CldCustomDialogUtil.showDialog(getContext(), 0, this);
                        break;
                    case 1:
                        CldCustomDialogUtil.showDialog(getContext(), 0, this);
                        break;
                    default:
                        break;
                }
            }
        }
    }



    /**
     * 更新地址信息
     *
     * @param type  0：显示地址   1：显示poi名称  2：强制更新poi和行政区划信息
     * @param districtName_ 行政区域名称
     * @param poiName_ poi名称
     * @param mConditon 路径偏好
     */

    private void updateDistrictOrPoiName(int type, String districtName_, String poiName_, int mConditon) {


        HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
        mMapView.getCenter(2, wPoint);

        System.out.println("updateDistrictOrPoiName--wPoint.getX()--" + wPoint.getX() + "---wPoint.getY()--" + wPoint.getY());

        switch (type) {
            case 0:
                isGetAear = true;
                String areastr = districtName_;
                // Only the first visible panel, in this order, gets the district name.
                if (laywz.getVisible()) {    //位置面板
                    if (isGetAear) {
                        area_bottom_lbl.setText(NaviAppUtil.getPoiName(areastr));
                    } else {
                        area_bottom_lbl.setText(getString(R.string.getdatestring));
                    }
                } else if (layRoadConstruction.getVisible()) {
                    HFLabelWidget lbllName_ = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lbllName_"); //名称lable
                    if (isGetAear) {
                        lbllName_.setText(areastr);
                    } else {
                        lbllName_.setText(getString(R.string.getdatestring));
                    }
                } else if (layBbottom.getVisible()) {
                    HFLabelWidget lblPlace = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblPlace"); //名称
                    // districtName_ must not be null when either bottom panel is visible, because
                    // equals is called on it.
                    if (districtName_.equals(NaviAppUtil.getString(R.string.search_no_result))) {
                        if (TextUtils.isEmpty(lblPlace.getText().toString())) {
                            lblPlace.setText("");
                        }
                    } else {
                        // The flag makes the district get appended only once. For example, "Park"
                        // becomes "Park(District)" and stays that way on later calls. This file
                        // only ever sets it to true.
                        if (!setKDistrictName) {
                            if (!TextUtils.isEmpty(lblPlace.getText().toString())) {
                                lblPlace.setText(lblPlace.getText().toString() + "(" + districtName_ + ")");
                            } else {
                                lblPlace.setText(districtName_);
                            }
                            setKDistrictName = true;
                        }
                    }
                } else if (layBbottom_.getVisible()) {
                    HFLabelWidget lblRoad = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblRoad"); //名称
                    if (districtName_.equals(NaviAppUtil.getString(R.string.search_no_result))) {
                        if (TextUtils.isEmpty(lblRoad.getText().toString())) {
                            lblRoad.setText("");
                        }
                    } else {
                        if (currentCldEventBean == null) {
                            lblRoad.setText(districtName_);
                        }
                    }
                }
                break;
            //显示poi名称
            case 1:
                System.out.println("updateDistrictOrPoiName--poiName_-" + poiName_);

                // The titles are only written when none of the three bottom panels is showing.
                // Otherwise only the POI panel label is merged.
                if (!layRoadConstruction.getVisible() && !layBbottom.getVisible() && !layBbottom_.getVisible()) {
                    if (title_top_lbl.getVisible()) {
                        if (HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE == 30 && hmiGvp.position < 0){
                            title_top_lbl.setText(NaviAppUtil.getString(R.string.search_no_result));
                        } else {
                            title_top_lbl.setText(NaviAppUtil.getPoiName(poiName_));
                        }
                    }
                    title_bottom_lbl.setText(NaviAppUtil.getPoiName(poiName_));
                    //重建数据中来源为N13模式时,不显示功能按钮
                    Intent ictent = getIntent();
                    if (ictent != null) {
                        String fromMode = ictent.getStringExtra("fromMode");
                        // When the rebuilt data comes from the N13 mode, the function button (id
                        // 10) is hidden.
                        if (fromMode != null && fromMode.equals("N13")) {
                            HFButtonWidget btnBottomChoice = (HFButtonWidget) HMIModeUtils.findWidgetById(this, 10); // 功能按钮
                            if (btnBottomChoice != null) {
                                btnBottomChoice.setVisible(false);
                            }
                        }
                    }
                } else {
                    if (layBbottom.getVisible()) {// Poi
                        HFLabelWidget lblPlace = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblPlace"); //名称
                        if (TextUtils.isEmpty(poiName_) || poiName_.equals(NaviAppUtil.getString(R.string.search_no_result))) {
                            if (TextUtils.isEmpty(lblPlace.getText().toString()) || lblPlace.getText().toString().equals(NaviAppUtil.getString(R.string.search_no_result))) {
                                lblPlace.setText("");
                            }
                        } else {
                            if (TextUtils.isEmpty(lblPlace.getText().toString())) {
                                lblPlace.setText(poiName_);
                            } else {
                                // A leftover "no result" placeholder is swapped for the name. An
                                // existing district is wrapped instead, so "District" becomes
                                // "Name(District)".
                                if (lblPlace.getText().toString().contains(NaviAppUtil.getString(R.string.search_no_result))) {
                                    lblPlace.setText(lblPlace.getText().toString().replaceAll(NaviAppUtil.getString(R.string.search_no_result), poiName_));
                                } else {
                                    lblPlace.setText(poiName_ + "(" + lblPlace.getText().toString() + ")");
                                }
                            }
                        }
                    }
                }
                break;
            //强制更新poi和行政区划信息
            case 2:
                // Forced refresh: hide the bottom panels first, so that the name and district
                // updates below take the title path, not the panel path.
                if (layBbottom != null && layBbottom_ != null && layRoadConstruction != null) {
                    if (layBbottom.getVisible()) {
                        layBbottom.setVisible(false);
                    }
                    if (layBbottom_.getVisible()) {
                        layBbottom_.setVisible(false);
                    }
                    if (layRoadConstruction.getVisible()) {
                        layRoadConstruction.setVisible(false);
                    }
                }

                // position / 1000 is integer division, so every position from 6000 to 6999 (for
                // example 6123) passes this check.
                if (HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE == 37 && hmiGvp.position / 1000 == 6 && layjsz != null){
                    if (!layjsz.getVisible()) {
                        layjsz.setVisible(true);
                    }
                }

                //非热点点击时，在各面板的tag中记录其当前的可见状态
                if (!isHotClick) {
                    layjsz.setTag(layjsz.getVisible());
                    layjsz11.setTag(layjsz11.getVisible());
                    layjsz111.setTag(layjsz111.getVisible());
                }

                leaveHotSpotMode();
                boolean isExistPoi = NaviAppCtx.isOfflineMapExist(wPoint, null);
                System.out.println("获取poi信息是：isExistPoi" + isExistPoi);
                // With offline data, the name is fetched asynchronously without a progress dialog.
                // Without it, the name is cleared at once with "".
                if (isExistPoi) {
                    getPoiInfor(null, 3, -1);

                } else {
                    updateDistrictOrPoiName(1, null, "", -1);
                }

                // An empty title after the update also clears the district through case 0.
                if (TextUtils.isEmpty(title_bottom_lbl.getText().toString())) {
                    updateDistrictOrPoiName(0, "", null, -1);
                }
                String district_ = getDistrictStr(null, false);
                if (!TextUtils.isEmpty(district_) && !district_.equals(NaviAppUtil.getString(R.string.search_no_result))) {
                    updateDistrictOrPoiName(0, district_, null, -1);
                }
                // This runs last because the arrow position depends on the panel visibility
                // changed above.
                setArrowHeight();
                break;

        }

    }

    /**
     * 判断是否数字
     *
     * @param str
     * @return
     */
    public static boolean isNumeric(String str) {
        // matches() needs the whole string to be digits. "123" gives true, "12a" gives false, and
        // "" also gives true. A null str throws.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    private void loadMap() {
        CldOffLineMapHelper.enterOfflinemap(getContext(), 1);
    }

    private void displayOfflineContext() {
        HFLabelWidget offlineLoad = (HFLabelWidget) findWidgetById(36);
        offlineLoad.setText("未下载当前区域离线地图，下载后可节约流量，点击下载。(正在使用在线地图，需消耗相应的流量)");
        final String str = (String) offlineLoad.getText();
        String keyword1 = "下载后可节约流量，";
        String keyword2 = "(正在使用在线地图，需消耗相应的流量)";
        // Both keywords must stay exact substrings of the text set above. Otherwise indexOf
        // returns -1 and setSpan throws.
        int start = str.indexOf(keyword1);
        int start1 = str.indexOf(keyword2);

        SpannableString sp = new SpannableString(str);

        MyURLSpan mySpan = new MyURLSpan(keyword1);

        MyURLSpan mySpan1 = new MyURLSpan(keyword2);

        // LinkMovementMethod, set below, is what lets these ClickableSpans receive taps.
        sp.setSpan(mySpan, start, start + keyword1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        sp.setSpan(mySpan1, start1, start1 + keyword2.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ((TextView) offlineLoad.getObject()).setText(sp);
        ((TextView) offlineLoad.getObject()).setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 地图缩放至最大或最小级别后 禁用相应的缩放按钮
     *
     */
    public void isMapMax() {
        final HPMapView pMapView = sysEnv.getMapView();
        // The highest scale index is the furthest zoom-out, so zoom-out is disabled there. Index 0
        // disables zoom-in.
        if (pMapView.getScaleIndex() == pMapView.getMaxScaleIndex()) {
            zoomOut.setEnabled(false); //缩小
            HMIModeUtils.setWidgetDrawable(imgZoomOut, 40632);
        } else {
            zoomOut.setEnabled(true); //缩小
            HMIModeUtils.setWidgetDrawable(imgZoomOut, 40630);
        }

        if (pMapView.getScaleIndex() == 0) {
            zoomIn.setEnabled(false); //放大
            HMIModeUtils.setWidgetDrawable(imgZoomIn, 40612);
        } else {
            zoomIn.setEnabled(true); //放大
            HMIModeUtils.setWidgetDrawable(imgZoomIn, 40610);
        }
    }

    private void keepScaleSize() {
        if (mSysEnv != null && mSysEnv.getMapView() != null) {
            int viewModeId = mSysEnv.getMapView().getViewMode();
            HPMapAPI.HPMapUserSettings userSettings = new HPMapAPI.HPMapUserSettings();
            mMapView.getUserSettings(userSettings);
            // On entry from mode 37 with a 6xxx position, the user's scale is saved and the
            // screen's own scale is applied. If none has been recorded yet, the screen uses 2.
            // setScaleSize undoes this on stop.
            if (HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE == 37 && hmiGvp.position/1000 == 6) {
                if (currentScale3DIndex < 0) {
                    currentScale3DIndex = 2;
                }
                if (currentScaleIndex < 0) {
                    currentScaleIndex = 2;
                }
                // The live map index is saved only for the active view mode (2 selects the 3D
                // index). The other mode keeps its stored value.
                if (viewModeId == 2) {
                    scale3DIndex = mMapView.getScaleIndex();
                    scaleIndex = initializationBeansKey.getScaleIndex();
                } else {
                    scaleIndex = mMapView.getScaleIndex();
                    scale3DIndex = initializationBeansKey.getScale3DIndex();
                }
                initializationBeansKey.setScale3DIndex(currentScale3DIndex);
                initializationBeansKey.setScaleIndex(currentScaleIndex);
                userSettings.setScaleIndexOf3D(currentScale3DIndex);
                userSettings.setScaleIndex(currentScaleIndex);
                mMapView.setUserSettings(userSettings);
                mMapWidget.update(true);
            }

        }
    }

    private void setScaleSize() {
        HPMapAPI.HPMapUserSettings userSettings = new HPMapAPI.HPMapUserSettings();
        mMapView.getUserSettings(userSettings);
        if (HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE == 37 && hmiGvp.position / 1000 == 6) {
            // The scale used on this screen is captured before the saved one is restored, so the
            // next keepScaleSize applies it again.
            currentScaleIndex = initializationBeansKey.getScaleIndex();
            currentScale3DIndex = initializationBeansKey.getScale3DIndex();
            // Only indices above 0 are restored. An unset -1, and also 0, leaves the setting as it
            // is.
            if (scale3DIndex > 0) {
                userSettings.setScaleIndexOf3D(scale3DIndex);
                initializationBeansKey.setScale3DIndex(scale3DIndex);
            }
            if (scaleIndex > 0) {
                userSettings.setScaleIndex(scaleIndex);
                initializationBeansKey.setScaleIndex(scaleIndex);
            }
            mMapView.setUserSettings(userSettings);
            mMapWidget.update(true);
        }
    }

    @Override
    public void onStop() {
        System.out.println("onStoponStop");
        // The user's scale is restored before the fragment finishes stopping.
        setScaleSize();
        super.onStop();
    }

    private void initHeight() {
        // These are the original panel tops that setArrowHeight uses. They must be read before its
        // first call, because until then both are 0.
        laywzTop = laywz.getBound().getTop();
        layqhTop = layqh.getBound().getTop();
    }

    private boolean setKDistrictName = false;

    private void setArrowHeight() {
        HFWidgetBound bound = new HFWidgetBound();
        HFWidgetBound bound1 = layqh.getBound();
        bound.setBound(bound1);
        // With a bottom panel visible, the arrow keeps its original top. Otherwise it sits 3
        // pixels above the other panel. For example, a top of 500 and a height of 40 give 457.
        if (layBbottom_.getVisible() || layBbottom.getVisible()) {
            bound.setTop(layqhTop);
        } else {
            bound.setTop(laywzTop - bound1.getHeight() - 3);
        }
        System.out.println("setArrowHeight--laywzTop" + laywzTop);
        System.out.println("setArrowHeight--layqhTop" + layqhTop);
        layqh.setBound(bound);
        layqh.invalidate();
    }
}
