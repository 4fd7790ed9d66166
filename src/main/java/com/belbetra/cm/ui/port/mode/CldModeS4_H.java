/*
 * Shows a district picker built from CldSearchUtils.getProvinceList(). The first row is a header
 * for the current district, the second is another fixed header, and each row after that shows two
 * districts. onInit orders the list, copies it into HMILstAdapter and gives lstCity a group-type
 * mapping that matches the adapter's group count. The header district comes from a stored city
 * choice, from the locator, or from an async point lookup that redraws the list when it finishes.
 * Tapping a district button opens CldModeS5_H or CldModeS6_H with the district's extras. Tapping
 * the header row passes the header district to the selected-district listener in CldPoiSearchUtil.
 */
package com.belbetra.cm.ui.port.mode;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.mapapi.search.poi.CldPositonInfos;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.setting.CldSetting;

import hmi.packages.HPDefine;
import hmi.packages.HPPOISearchAPI;

import java.util.ArrayList;
import java.util.List;

public class CldModeS4_H extends BaseHFModeFragment {

    /**
     * Ids 1 to 3 are given to the back button and to each row's two buttons, and
     * HMIOnCtrlClickListener switches on them, so they must stay distinct.
     */
    private final int WIDGET_ID_BTN_RETURN = 1;
    private final int WIDGET_ID_LIST_LEFT1 = 2;
    private final int WIDGET_ID_LIST_RIGHT = 3;
    /**
     * This stays null if the layout has no "lstCity" widget, and every use of it in this class
     * checks for that.
     */
    private HFExpandableListWidget lstCity = null;
    private HMILstAdapter mAdapter = null;
    /**
     * Filled once by getListdata and then copied into the adapter; each list row shows two
     * consecutive entries from it.
     */
    private List<Object> districts_new = new ArrayList<Object>();
    private ArrayList<HPPOISearchAPI.HPPSDistrictInfo> districts;
    /**
     * The district shown in header row 0, which reads "正在获取" while this is null. Only
     * setCurrentLocation and the async lookup assign it, and only the lookup also sets Name.
     */
    private HPPOISearchAPI.HPPSDistrictInfo mCurrentHPPSDistrictInfo = null;
    private String name;

    /**
     * Order matters here. initControls must run before setSearchHistoryList and setAdapter because
     * both need lstCity, and getListdata must fill districts_new before addAll copies it.
     * setCurrentLocation runs before the adapter exists; when it falls back to an async lookup,
     * the callback redraws the header itself.
     */
    @Override
    protected boolean onInit() {
        sysEnv = CldNvBaseEnv.getHpSysEnv();
        districts = CldSearchUtils.getProvinceList();
        initControls();
        setCurrentLocation();
        // 设置list列表数据
        getListdata();
        mAdapter = new HMILstAdapter();
        mAdapter.getList().addAll(districts_new);
        setSearchHistoryList(districts_new);
        if (lstCity != null) {
            lstCity.setAdapter(mAdapter);
            lstCity.expandGroup(-1);
        }
        return super.onInit();
    }

    /**
     * Builds the group-type mapping for lstCity: types 0 and 1 for the two header groups and type
     * 2 for each two-item row. The row count is size/2 rounded up, so 5 districts give 3 rows and
     * the array [0,1,2,2,2]. Its length must equal HMILstAdapter.getGroupCount or the types and
     * rows fall out of step.
     */
    private void setSearchHistoryList(List<Object> list) {
        int listgroup = 0;
        if (list.size() > 0) {
            if (list.size() % 2 == 0) {
                listgroup = list.size() / 2;
            } else {
                listgroup = list.size() / 2 + 1;
            }
        }
        // 前两组为固定的表头
        listgroup += 2;
        int[] groupIndexs = new int[listgroup];
        groupIndexs[0] = 0;
        groupIndexs[1] = 1;
        for (int i = 2; i < listgroup; i++) {
            groupIndexs[i] = 2;
        }
        if (lstCity != null) {
            lstCity.setGroupIndexsMapping(groupIndexs);
        }
    }

    /**
     * A city already switched to in CldPoiSearchUtil takes priority and records isLocation=false.
     * Otherwise a valid location supplies the locator's district id and records isLocation=true. A
     * locator id of zero or less starts the async lookup instead. With no valid location nothing
     * is set and the header keeps showing the waiting text.
     */
    private void setCurrentLocation() {
        if (CldPoiSearchUtil.isSwitchedCity()) {
            int cityid = CldPoiSearchUtil.gethDistrictId();
            // A stored id of zero or less leaves the header district null, but isLocation is still
            // written as false.
            if (cityid > 0) {
                mCurrentHPPSDistrictInfo = new HPPOISearchAPI.HPPSDistrictInfo();
                mCurrentHPPSDistrictInfo.ID = cityid;
            }
            CldSetting.put("isLocation",false);
        } else {
            if (CldLocator.isLocationValid()) {
                HPDefine.HPWPoint hpwPoint = CldLocator.getLocationPosition();
                int cityid = CldLocator.getLocationDistrictID();
                if (cityid <= 0) {
                    getLocation(hpwPoint);
                } else {
                    mCurrentHPPSDistrictInfo = new HPPOISearchAPI.HPPSDistrictInfo();
                    mCurrentHPPSDistrictInfo.ID = cityid;
                    CldSetting.put("isLocation",true);
                }
            }
        }
    }

    /**
     * The callback may arrive off the UI thread, so the update is posted with runOnUiThread, and
     * it is dropped when the fragment has no activity. The isSucess flag is not read; a districtId
     * of zero or less is the only result that is ignored.
     */
    private void getLocation(final HPDefine.HPWPoint hpwPoint) {
        CldPoiSearchUtil.getPoiInforByPoint(CldPositonInfos.PositionType.POSITION_DISTRICT,
                hpwPoint, getContext(), false, new CldPositonInfos.PositionListener() {
                    @Override
                    public void onPositionCallBack(
                            final CldPositonInfos.PositionInfor mPositionInfor, boolean isSucess) {
                        if (getActivity() == null) {
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (mPositionInfor.districtId <= 0) {
                                    return;
                                }
                                mCurrentHPPSDistrictInfo = new HPPOISearchAPI.HPPSDistrictInfo();
                                // ID and Name are elements 0 and 1 of
                                // getSingleDistrict(districtId, 2), which is called once per
                                // field.
                                mCurrentHPPSDistrictInfo.ID = (Integer) (CldSearchUtils
                                        .getSingleDistrict(
                                                mPositionInfor.districtId, 2)[0]);
                                mCurrentHPPSDistrictInfo.Name = (String) (CldSearchUtils
                                        .getSingleDistrict(
                                                mPositionInfor.districtId, 2)[1]);
                                if (lstCity != null) {
                                    // The adapter reads mCurrentHPPSDistrictInfo only when it
                                    // redraws, so the header changes only after this notify.
                                    lstCity.notifyDataChanged();
                                    lstCity.expandGroup(-1);
                                }
                            }
                        });
                    }
                }, false, false);
    }

    @Override
    protected boolean onReEnter() {

        return super.onReEnter();
    }

    HMIOnCtrlClickListener mClickListener = null;

    /**
     * The one click listener serves both the common land controls and the back button, so onClick
     * offers every id to onCommClickLandHandler first. The group click listener on lstCity handles
     * taps on header row 0.
     */
    @Override
    protected boolean initControls() {
        CldModeUtils.setHBGlineBackColor(this, "layBGPopBox2");
        mClickListener = new HMIOnCtrlClickListener();
        CldModeUtils.initCommonLandControls(getCurrentMode(), mClickListener);
        lstCity = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this,
                "lstCity");
        if (lstCity != null) {
            lstCity.setOnGroupClickListener(new HMIPlaceListGroupClickListener());
        }
        // 设置左上角的返回按钮
        CldModeUtils.initControl(WIDGET_ID_BTN_RETURN, this, "btnLeft",
                mClickListener, true, true);
        return true;
    }

    @Override
    protected boolean onUpdate() {
        return super.onUpdate();
    }

    /**
     * Two passes put ids 10000, 20000, 30000 and 40000 first and all other districts after them,
     * with each group keeping its original order. For example, ids [110000, 10000, 320000, 20000]
     * become [10000, 20000, 110000, 320000]. Null entries are skipped, and a null or empty source
     * leaves the list empty, so the list shows only the two headers.
     */
    private void getListdata() {
        if (districts != null && districts.size() > 0) {
            int ZHIXIASHI_ID = 10000;
            int XIANGGANG_ID = 20000;
            int AOMEN_ID = 30000;
            int TAIWAN_ID = 40000;
            for (int i = 0; i < districts.size(); i++) {
                HPPOISearchAPI.HPPSDistrictInfo hpDistrictInfo = districts.get(i);
                if (hpDistrictInfo != null) {
                    if ((int) hpDistrictInfo.ID == ZHIXIASHI_ID
                            || (int) hpDistrictInfo.ID == XIANGGANG_ID
                            || (int) hpDistrictInfo.ID == AOMEN_ID
                            || (int) hpDistrictInfo.ID == TAIWAN_ID) {
                        districts_new.add(hpDistrictInfo);
                    }
                }
            }
            for (int i = 0; i < districts.size(); i++) {
                HPPOISearchAPI.HPPSDistrictInfo hpDistrictInfo = districts.get(i);
                if (hpDistrictInfo != null) {
                    if ((int) hpDistrictInfo.ID != ZHIXIASHI_ID
                            && (int) hpDistrictInfo.ID != XIANGGANG_ID
                            && (int) hpDistrictInfo.ID != AOMEN_ID
                            && (int) hpDistrictInfo.ID != TAIWAN_ID) {
                        districts_new.add(hpDistrictInfo);
                    }
                }
            }
        }
    }

    /**
     * The adapter keeps its own list. Group 0 is the current-district header, group 1 is a second
     * fixed header, and group k of 2 or more shows items 2(k-2) and 2(k-2)+1. No group has
     * children.
     */
    private class HMILstAdapter implements
            HFExpandableListWidget.HFExpandableAdapterWidget {

        List<Object> list = new ArrayList<Object>();

        public List<Object> getList() {
            return list;
        }

        /**
         * Two headers plus size/2 rounded up: 5 items give 2+3 = 5 groups, 4 items give 4, and an
         * empty list gives 2.
         */
        @Override
        public int getGroupCount() {
            if (list.size() > 0) {
                if (list.size() % 2 == 0) {
                    return list.size() / 2 + 2;
                } else {
                    return list.size() / 2 + 3;
                }
            } else {
                return 2;
            }
        }

        @Override
        public int getChildCount(int groupPosition) {

            return 0;
        }

        /**
         * Header group 1 is returned unchanged; only group 0 and the district rows are filled in.
         */
        @Override
        public View getGroupData(int index, View widget) {
            HFLayerWidget app = (HFLayerWidget) widget;
            if (index < 2) {
                if (index == 0) {// 当前城市
                    HFLabelWidget lblTitle = (HFLabelWidget) CldModeUtils
                            .findWidgetByName(app, "lblCity");
                    if (mCurrentHPPSDistrictInfo == null) {
                        lblTitle.setText("正在获取");
                    } else {
                        int cityId = (int) mCurrentHPPSDistrictInfo.ID;
                        // If the district came from the locator and is not one of the four ids,
                        // the label joins the level-1 and level-2 names from getSingleDistrict. In
                        // every other case getDistrictFullName supplies the text. An empty result
                        // falls back to the waiting text.
                        if(CldSetting.getBoolean("isLocation")){
                            if (cityId == 10000 || cityId == 20000 || cityId == 30000
                                    || cityId == 40000) {
                                name = CldModeS4_H.this.getSelectName(cityId);
                            } else {
                                name = (String) CldSearchUtils.getSingleDistrict(cityId,
                                        1)[1]
                                        + (String) CldSearchUtils.getSingleDistrict(cityId,
                                        2)[1];
                            }
                        }else{
                            name = CldModeS4_H.this.getSelectName(cityId);
                        }
                        if (!TextUtils.isEmpty(name)) {
                            lblTitle.setText("当前已选：" + name);
                        } else {
                            lblTitle.setText("正在获取");
                        }
                    }
                }
            } else {

                HFButtonWidget btnLeft1 = (HFButtonWidget) CldModeUtils
                        .findWidgetByName(app, "btnLeft1");
                HFButtonWidget btnRight = (HFButtonWidget) CldModeUtils
                        .findWidgetByName(app, "btnRight");
                HFImageWidget imgAn2 = (HFImageWidget) CldModeUtils
                        .findWidgetByName(app, "imgAn2");
                // Fixed ids let the shared listener recognise the row buttons, and the tags carry
                // the adapter-list index of the district each button shows.
                btnLeft1.setId(WIDGET_ID_LIST_LEFT1);
                btnRight.setId(WIDGET_ID_LIST_RIGHT);
                btnLeft1.setOnClickListener(mClickListener);
                btnRight.setOnClickListener(mClickListener);
                // For group 3, pos starts at 2, so the left tag is 2, the right tag is 3, and the
                // left button reads list.get(2).
                int pos = (index - 2) * 2;
                btnLeft1.setTag(pos++);
                btnRight.setTag(pos);
                HPPOISearchAPI.HPPSDistrictInfo leftDistrictInfo = (HPPOISearchAPI.HPPSDistrictInfo) list
                        .get(pos - 1);
                // The right button is shown except on the last row of an odd-length list. With 5
                // items, group 4 gives (4-1)*2 = 6, which is not below 5, and 5 is odd, so only
                // item 4 appears, on the left.
                if (((index - 1) * 2 < list.size()) || list.size() % 2 == 0) {
                    btnRight.setVisible(true);
                    imgAn2.setVisible(true);
                    HPPOISearchAPI.HPPSDistrictInfo rightDistrictInfo = (HPPOISearchAPI.HPPSDistrictInfo) list
                            .get(pos);
                    btnLeft1.setText(leftDistrictInfo.Name);
                    btnRight.setText(rightDistrictInfo.Name);
                } else {
                    btnRight.setVisible(false);
                    imgAn2.setVisible(false);
                    btnLeft1.setText(leftDistrictInfo.Name);
                }
            }
            return widget;
        }

        @Override
        public View getChildData(int groupPosition, int index, View widget) {

            return widget;
        }
    }

    /**
     * Returns "" for ids of zero or less, which makes the header fall back to the waiting text.
     */
    private String getSelectName(int cityId) {
        if (cityId <= 0) {
            return "";
        }
        return CldSearchUtils.getDistrictFullName(cityId, false);
    }

    /**
     * Each click goes to onCommClickLandHandler first, and a true result means the click is
     * already handled.
     */
    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget widget) {
            if (CldModeUtils.onCommClickLandHandler(CldModeS4_H.this,
                    widget.getId(), CldNvBaseEnv.getHpSysEnv(), getResources(),
                    getApplication())) {
                return;
            }
            int itemId = widget.getId();
            switch (itemId) {

                case WIDGET_ID_LIST_RIGHT:
                case WIDGET_ID_LIST_LEFT1: {
                    // The tag is the adapter-list index set in getGroupData.
                    int mIndex = (int) (widget.getTag());
                    HPPOISearchAPI.HPPSDistrictInfo districtInfo = (HPPOISearchAPI.HPPSDistrictInfo) mAdapter
                            .getList().get(mIndex);
                    int districtPcode = (int) districtInfo.ID;
                    Intent intent = new Intent();
                    // Ids 10000, 20000, 30000, 40000, 853000 and 852000 open CldModeS6_H, and
                    // every other district opens CldModeS5_H. Both get districtId and
                    // districtName, plus shortName when it is non-empty, which are the extras
                    // CldModeS5_H reads.
                    if (districtPcode == 10000 || districtPcode == 20000
                            || districtPcode == 30000 || districtPcode == 40000
                            || districtPcode == 853000 || districtPcode == 852000) {
                        intent.setClass(getActivity(), CldModeS6_H.class);
                    } else {
                        intent.setClass(getActivity(), CldModeS5_H.class);
                    }
                    intent.putExtra("districtId", (int) districtInfo.ID);
                    intent.putExtra("districtName", districtInfo.Name);
                    if (!TextUtils.isEmpty(districtInfo.pShortName)){
                        intent.putExtra("shortName",districtInfo.pShortName);
                    }
                    HFModesManager.createMode(intent, 0);
                    break;
                }
                case WIDGET_ID_BTN_RETURN: {
                    HFModesManager.returnMode();
                    break;
                }
            }

        }
    }

    @Override
    protected boolean initLayers() {
        return false;
    }

    @Override
    protected String getModeName() {
        return "S42.lay";
    }

    /**
     * Only header group 0 reacts. A header district without a Name (set from a stored or locator
     * id) goes to the selected-district listener without being saved. One with a Name (from the
     * async lookup) is first stored in CldPoiSearchUtil as the switched city with its id, name and
     * short name.
     */
    protected class HMIPlaceListGroupClickListener implements
            HFExpandableListWidget.HFOnListGroupClickInterface {

        @Override
        public void OnClick(HFBaseWidget widget, HFLayerWidget itemWidget,
                            int groupPos) {
            if (groupPos == 0) {// 当前城市

                if (mCurrentHPPSDistrictInfo == null) {
                    return;
                } else {
                    if (mCurrentHPPSDistrictInfo.Name == null) {
                        if (CldPoiSearchUtil.getPoiSelectedDistrictListner() != null) {
                            CldPoiSearchUtil
                                    .getPoiSelectedDistrictListner()
                                    .onPoiselected(mCurrentHPPSDistrictInfo);
                        }
                    } else {
                        CldPoiSearchUtil.setSwitchedCity(true);
                        CldPoiSearchUtil
                                .sethDistrictId((int) mCurrentHPPSDistrictInfo.ID);
                        CldPoiSearchUtil
                                .setHdistrictName(mCurrentHPPSDistrictInfo.Name);
                        CldPoiSearchUtil
                                .sethShortName(mCurrentHPPSDistrictInfo.pShortName);
                        if (CldPoiSearchUtil.getPoiSelectedDistrictListner() != null) {
                            CldPoiSearchUtil
                                    .getPoiSelectedDistrictListner()
                                    .onPoiselected(mCurrentHPPSDistrictInfo);
                        }
                    }
                }

            }

        }
    }

}
