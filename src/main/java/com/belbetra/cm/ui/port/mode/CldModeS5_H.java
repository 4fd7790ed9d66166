/*
 * Lists the children of one district, two per row, and lets the user choose one. onInit reads the
 * districtId, districtName and optional shortName extras, loads getChildrenList for that id into
 * the adapter, and titles the screen with the district's short name or the passed name. Tapping
 * the first entry, or any entry with no children, stores it in CldPoiSearchUtil as the switched
 * city and notifies the selected-district listener. Tapping an entry that has children opens
 * CldModeS6_H with the same three extras.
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
import com.belbetra.nv.env.CldNvBaseEnv;

import hmi.packages.HPPOISearchAPI;

import java.util.ArrayList;
import java.util.List;

public class CldModeS5_H extends BaseHFModeFragment {

    /**
     * Ids 1 to 3 are given to the back button and the row buttons, and HMIOnCtrlClickListener
     * switches on them.
     */
    private final int WIDGET_ID_BTN_RETURN = 1;
    private final int WIDGET_ID_LIST_LEFT1 = 2;
    private final int WIDGET_ID_LIST_RIGHT = 3;
    private HFExpandableListWidget lstCity = null;
    private HMILstAdapter mAdapter = null;
    private String districtName = "";
    private int districtId = 0;
    private HFLabelWidget lblTitle1;
    private String shortName = "";
    /**
     * Children of districtId, copied into the adapter in onInit.
     */
    private ArrayList<HPPOISearchAPI.HPPSDistrictInfo> list = null;


    /**
     * districtId defaults to 0 when the extra is missing. The child list goes through addAll, so
     * it must not be null. lstCity is used without a null check, so the layout must contain
     * "lstCity".
     */
    @Override
    protected boolean onInit() {
        sysEnv = CldNvBaseEnv.getHpSysEnv();
        Intent intent = getIntent();
        districtId = intent.getIntExtra("districtId", 0);
        districtName = intent.getStringExtra("districtName");
        shortName = intent.getStringExtra("shortName");
        list = (CldSearchUtils.getChildrenList(districtId));
        HPPOISearchAPI.HPPSDistrictInfo info = new HPPOISearchAPI.HPPSDistrictInfo();
        info.Name = districtName;
        info.ID = districtId;
        if (!TextUtils.isEmpty(shortName)){
            info.pShortName = shortName;
        }
        initControls();
        mAdapter = new HMILstAdapter();
        mAdapter.getList().addAll(list);
        lstCity.setAdapter(mAdapter);
        getDistrictName();
        lstCity.expandGroup(-1);
        return super.onInit();
    }

    /**
     * Looks up the label on each call, prefers getDistrictShortName, and falls back to the
     * districtName extra when that is empty.
     */
    private void getDistrictName() {
        // 目前界面名称。
        lblTitle1 = getLabel("lblTitle1");
        String cityName = CldSearchUtils.getDistrictShortName(districtId);
        if (TextUtils.isEmpty(cityName)) {
            lblTitle1.setText(districtName);
        } else {
            lblTitle1.setText("" + cityName);
        }
    }

    /**
     * Redraws the rows each time this mode is entered again, for example after a mode it opened
     * returns.
     */
    @Override
    protected boolean onReEnter() {
        lstCity.notifyDataChanged();
        lstCity.expandGroup(-1);
        return super.onReEnter();
    }

    HMIOnCtrlClickListener mClickListener = null;

    /**
     * The same listener serves the common land controls and the back button, so
     * onCommClickLandHandler sees every click first.
     */
    @Override
    protected boolean initControls() {
        CldModeUtils.setHBGlineBackColor(this, "layBGPopBox2");
        mClickListener = new HMIOnCtrlClickListener();
        CldModeUtils.initCommonLandControls(getCurrentMode(), mClickListener);
        lstCity = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this,
                "lstCity");
        lstCity.setOnGroupClickListener(new HMIPlaceListGroupClickListener());
        // 设置左上角的返回按钮
        CldModeUtils.initControl(WIDGET_ID_BTN_RETURN, this, "btnLeft",
                mClickListener, true, true);
        getDistrictName();
        return true;
    }

    @Override
    protected boolean onUpdate() {
        return super.onUpdate();
    }

    /**
     * There are no header groups here, so row k shows children 2k and 2k+1.
     */
    private class HMILstAdapter implements
            HFExpandableListWidget.HFExpandableAdapterWidget {

        List<Object> list = new ArrayList<Object>();

        public List<Object> getList() {
            return list;
        }

        /**
         * Row count is size/2 rounded up: 5 children give 3 rows, and none gives 0.
         */
        @Override
        public int getGroupCount() {
            if (list.size() > 0) {
                if (list.size() % 2 == 0) {
                    return list.size() / 2;
                } else {
                    return list.size() / 2 + 1;
                }
            } else {
                return 0;
            }
        }

        @Override
        public int getChildCount(int groupPosition) {

            return 0;
        }

        @Override
        public View getGroupData(int pos, View widget) {
            HFLayerWidget app = (HFLayerWidget) widget;
            HFButtonWidget btnLeft1 = (HFButtonWidget) CldModeUtils
                    .findWidgetByName(app, "btnLeft1");
            HFButtonWidget btnRight = (HFButtonWidget) CldModeUtils
                    .findWidgetByName(app, "btnRight");
            HFImageWidget imgAn2 = (HFImageWidget) CldModeUtils
                    .findWidgetByName(app, "imgAn2");
            btnLeft1.setId(WIDGET_ID_LIST_LEFT1);
            btnRight.setId(WIDGET_ID_LIST_RIGHT);
            btnLeft1.setOnClickListener(mClickListener);
            btnRight.setOnClickListener(mClickListener);
            // For row 1 the tags are 2 and 3, and the left button shows list.get(2).
            int index = pos * 2;
            btnLeft1.setTag(index++);
            btnRight.setTag(index);
            HPPOISearchAPI.HPPSDistrictInfo leftDistrictInfo = (HPPOISearchAPI.HPPSDistrictInfo) list
                    .get(index - 1);
            // The right slot is hidden only on the last row of an odd list. With 5 items, row 2
            // gives (2+1)*2 = 6, which is not below 5, so only item 4 shows.
            if (((pos + 1) * 2 < list.size()) || list.size() % 2 == 0) {
                btnRight.setVisible(true);
                imgAn2.setVisible(true);
                HPPOISearchAPI.HPPSDistrictInfo rightDistrictInfo = (HPPOISearchAPI.HPPSDistrictInfo) list
                        .get(index);
                btnLeft1.setText(leftDistrictInfo.Name);
                btnRight.setText(rightDistrictInfo.Name);
            } else {
                btnRight.setVisible(false);
                imgAn2.setVisible(false);
                btnLeft1.setText(leftDistrictInfo.Name);
            }
            return widget;
        }

        @Override
        public View getChildData(int groupPosition, int index, View widget) {

            return widget;
        }
    }

    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget widget) {
            if (CldModeUtils.onCommClickLandHandler(CldModeS5_H.this,
                    widget.getId(), CldNvBaseEnv.getHpSysEnv(), getResources(),
                    getApplication())) {
                return;
            }
            int itemId = widget.getId();
            switch (itemId) {
                case WIDGET_ID_LIST_RIGHT:
                case WIDGET_ID_LIST_LEFT1: {
                    // The tag is the adapter-list index set in getGroupData.
                    int i = (int) (widget.getTag());
                    HPPOISearchAPI.HPPSDistrictInfo districtInfo = (HPPOISearchAPI.HPPSDistrictInfo) mAdapter
                            .getList().get(i);
                    // Index 0 is chosen at once without a child lookup. Any other entry is chosen
                    // only when getChildrenList returns null or empty; otherwise the user goes one
                    // level deeper.
                    if (i == 0) {
                        CldPoiSearchUtil.sethDistrictId((int) districtInfo.ID);
                        CldPoiSearchUtil.setHdistrictName(districtInfo.Name);
                        CldPoiSearchUtil.sethShortName(districtInfo.pShortName);
                        CldPoiSearchUtil.setSwitchedCity(true);
                        if (CldPoiSearchUtil.getPoiSelectedDistrictListner() != null) {
                            CldPoiSearchUtil.getPoiSelectedDistrictListner()
                                            .onPoiselected(districtInfo);
                        }
                    } else {
                        int districtId = (int) districtInfo.ID;
                        ArrayList<HPPOISearchAPI.HPPSDistrictInfo> childlist = CldSearchUtils
                                .getChildrenList(districtId);
                        if (childlist == null || childlist.size() <= 0) {
                            CldPoiSearchUtil.sethDistrictId((int) districtInfo.ID);
                            CldPoiSearchUtil.setHdistrictName(districtInfo.Name);
                            CldPoiSearchUtil.sethShortName(districtInfo.pShortName);
                            CldPoiSearchUtil.setSwitchedCity(true);
                            if (CldPoiSearchUtil.getPoiSelectedDistrictListner() != null) {
                                CldPoiSearchUtil.getPoiSelectedDistrictListner()
                                        .onPoiselected(districtInfo);
                            }
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), CldModeS6_H.class);
                            intent.putExtra("districtId", districtId);
                            intent.putExtra("districtName",
                                    districtInfo.Name);
                            if (!TextUtils.isEmpty(districtInfo.pShortName)){
                                intent.putExtra("shortName",districtInfo.pShortName);
                            }
                            HFModesManager.createMode(intent, 0);
                        }
                    }
                    break;
                }
                case WIDGET_ID_BTN_RETURN: {
                    HFModesManager.returnMode();
                    break;
                }
            }
        }
    }

    /**
     * The body is empty, so choices are made only through the row buttons' click listener.
     */
    protected class HMIPlaceListGroupClickListener implements
            HFExpandableListWidget.HFOnListGroupClickInterface {

        @Override
        public void OnClick(HFBaseWidget widget, HFLayerWidget itemWidget,
                            int groupPos) {
        }
    }

    @Override
    protected boolean initLayers() {
        return false;
    }

    @Override
    protected String getModeName() {
        return "S421.lay";
    }

}
