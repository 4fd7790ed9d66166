/*
 * Shows a district and its child districts as a two-column list and records the one the user
 * picks. onInit reads the district from the launching intent, fetches its children, puts the
 * district itself at index 0, builds the widgets through initControls and hands the combined list
 * to an adapter that lays out two entries per row. Each row button carries the list index it shows
 * as its tag. The click listener reads that tag back, stores the chosen district's ID, name and
 * short name in CldPoiSearchUtil, and calls the registered district listener if there is one.
 */
package com.belbetra.cm.ui.search.mode;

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

public class CldModeS6_H extends BaseHFModeFragment {

    /**
     * Every row's left and right buttons share IDs 2 and 3, so the click listener uses the
     * button's tag, not its ID, to tell rows apart.
     */
    private final int WIDGET_ID_BTN_RETURN = 1;
    private final int WIDGET_ID_LIST_LEFT1 = 2;
    private final int WIDGET_ID_LIST_RIGHT = 3;
    private HFExpandableListWidget lstCity = null;

    private HMILstAdapter mAdapter = null;
    @Override
    protected String getModeName() {
        return "S421.lay";
    }
    private String districtName = "";
    private String shortName = "";
    private int districtId = 0;
    /**
     * Entries shown in the list: index 0 is the district itself, and the rest are its children
     * from CldSearchUtils.
     */
    private ArrayList<HPPOISearchAPI.HPPSDistrictInfo> list = null;
    @Override
    protected boolean onInit() {
        sysEnv = CldNvBaseEnv.getHpSysEnv();
        Intent intent = getIntent();
        // A missing extra yields ID 0 and null names; a null or empty short name is simply not set
        // on the first entry.
        districtId = intent.getIntExtra("districtId",0);
        districtName = intent.getStringExtra("districtName");
        shortName = intent.getStringExtra("shortName");
        list =CldSearchUtils.getChildrenList(districtId);
        // The district itself goes first, followed by its children
        HPPOISearchAPI.HPPSDistrictInfo mHPPSDistrictInfo = new HPPOISearchAPI.HPPSDistrictInfo();
        mHPPSDistrictInfo.setName(districtName);
        mHPPSDistrictInfo.setID(districtId);
        if(!TextUtils.isEmpty(shortName)){
            mHPPSDistrictInfo.setShortName(shortName);
        }
        list.add(0, mHPPSDistrictInfo);
        // Must run before the adapter is attached: it assigns lstCity and creates mClickListener,
        // which the adapter binds to each row's buttons, and it reads districtId, which is set
        // above.
        initControls();
        mAdapter = new HMILstAdapter();
        mAdapter.getList().addAll(list);
        lstCity.setAdapter(mAdapter);
        lstCity.expandGroup(-1);

        return super.onInit();
    }

    @Override
    protected boolean onReEnter() {
        // Asks the list to redraw its rows when the mode is shown again.
        lstCity.notifyDataChanged();
        lstCity.expandGroup(-1);
        return super.onReEnter();
    }

    @Override
    protected boolean initControls() {
        CldModeUtils.setHBGlineBackColor(this,"layBGPopBox2");
        mClickListener = new HMIOnCtrlClickListener();
        CldModeUtils.initCommonLandControls(getCurrentMode(), mClickListener);
        lstCity = (HFExpandableListWidget)CldModeUtils.findWidgetByName(this,"lstCity");
        lstCity.setOnGroupClickListener(new HMIPlaceListGroupClickListener());
        CldModeUtils.initControl(WIDGET_ID_BTN_RETURN, this, "btnLeft",mClickListener,true,true);
        HFLabelWidget lblTitle = getLabel("lblTitle1");
        // The title prefers the short name looked up by ID and falls back to the intent's district
        // name when that lookup is empty.
        String disName = CldSearchUtils.getDistrictShortName(districtId);
        if(TextUtils.isEmpty(disName)){
            lblTitle.setText(districtName);
        }else{
            lblTitle.setText(""+disName);
        }

        return true;
    }

    @Override
    protected boolean onUpdate() {
        return super.onUpdate();
    }

    @Override
    protected boolean initLayers() {
        return false;
    }
    // Shows the districts two per row
    private class HMILstAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget{
        List<Object> list =  new ArrayList<Object>();
        public List<Object> getList(){
            return list;
        }
        @Override
        public int getGroupCount() {
            // Rows are the entry count divided by two, rounded up: 5 entries give 3 rows, 4 give
            // 2, and an empty list gives 0.
            return list.size() > 0 ? (list.size()%2 == 0? list.size()/2 :list.size()/2+1): 0;
        }
        @Override
        public View getGroupData(int groupIndex, View listItem) {
            HFLayerWidget layer = (HFLayerWidget)listItem;
            HFButtonWidget btnLeft1 = (HFButtonWidget)CldModeUtils.findWidgetByName(layer, "btnLeft1");
            HFButtonWidget btnRight = (HFButtonWidget)CldModeUtils.findWidgetByName(layer, "btnRight");
            HFImageWidget imgAn2 = (HFImageWidget)CldModeUtils.findWidgetByName(layer, "imgAn2");
            btnLeft1.setId(WIDGET_ID_LIST_LEFT1);
            btnRight.setId(WIDGET_ID_LIST_RIGHT);
            btnLeft1.setOnClickListener(mClickListener);
            btnRight.setOnClickListener(mClickListener);

            // Tags hold the list indices this row shows (row 2 holds 4 and 5), which the click
            // listener uses to find the district.
            btnLeft1.setTag(groupIndex*2);
            btnRight.setTag(groupIndex*2+1);
            HPPOISearchAPI.HPPSDistrictInfo mLeftHPPSDistrictInfo = (HPPOISearchAPI.HPPSDistrictInfo) list.get(groupIndex*2);

            // True only for the last row of an odd-sized list. With 5 entries, row 2 gives (2+1)*2
            // = 6 >= 5, so index 4 is shown alone on the left and the right button and imgAn2 are
            // hidden. Even-sized lists always fill both columns.
            if((groupIndex + 1) * 2 >= list.size() && list.size()%2 != 0){
                btnRight.setVisible(false);
                imgAn2.setVisible(false);
                btnLeft1.setText(mLeftHPPSDistrictInfo.getName());
            }else {
                btnRight.setVisible(true);
                btnRight.setVisible(true);
                imgAn2.setVisible(true);
                HPPOISearchAPI.HPPSDistrictInfo mRightHPPSDistrictInfo = (HPPOISearchAPI.HPPSDistrictInfo) list.get(groupIndex*2+1);
                // Row 0's left entry is the district itself, so it gets a fixed label instead of
                // its name: IDs 853000 and 852000 get one label and all others get the other. A
                // one-entry list never reaches this, and its row shows the name in the branch
                // above.
                if(groupIndex == 0){
                    int id = (int) mLeftHPPSDistrictInfo.getID();
                    if((id == 853000)||(id == 852000) ){
                        btnLeft1.setText("全区");
                    } else {
                        btnLeft1.setText("全市");
                    }
                } else {
                    btnLeft1.setText(mLeftHPPSDistrictInfo.getName());
                }
                btnRight.setText(mRightHPPSDistrictInfo.getName());
            }
            return listItem;
        }

        @Override
        public int getChildCount(int groupIndex) {
            return 0;
        }
        @Override
        public View getChildData(int groupIndex, int childIndex, View listItem) {
            return listItem;
        }
    }
    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget sender) {
            // Shared landscape controls are handled first; when that handler returns true the
            // click is consumed and the switch is skipped.
            if(CldModeUtils.onCommClickLandHandler(CldModeS6_H.this, sender.getId(), CldNvBaseEnv.getHpSysEnv(), CldModeS6_H.this.getResources(), CldModeS6_H.this.getApplication())) {
                return;
            }
            switch (sender.getId()) {

                case WIDGET_ID_BTN_RETURN: {
                    HFModesManager.returnMode();
                }
                break;

                // The empty left-button case falls through into the right-button case, so both
                // columns share one selection path keyed by the tag.
                case WIDGET_ID_LIST_LEFT1: {
                }
                case WIDGET_ID_LIST_RIGHT: {
                    int index = (Integer)sender.getTag();
                    HPPOISearchAPI.HPPSDistrictInfo mHPPSDistrictInfo = (HPPOISearchAPI.HPPSDistrictInfo)mAdapter.getList().get(index);
                    CldPoiSearchUtil.sethDistrictId((int)mHPPSDistrictInfo.getID());
                    CldPoiSearchUtil.setHdistrictName(mHPPSDistrictInfo.getName());
                    CldPoiSearchUtil.sethShortName( mHPPSDistrictInfo.getShortName());

                    // Flags the city switch, then notifies the listener only if one is registered;
                    // the selection is stored either way.
                    CldPoiSearchUtil.setSwitchedCity(true);
                    if(CldPoiSearchUtil.getPoiSelectedDistrictListner() != null){
                        CldPoiSearchUtil.getPoiSelectedDistrictListner().onPoiselected(mHPPSDistrictInfo);
                    }

                }
                break;
                default:
                    break;
            }
        }
    }
    protected class HMIPlaceListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {
        /**
         * Group clicks do nothing; selection happens through the row buttons.
         */
        @Override
        public void OnClick(HFBaseWidget parent, HFLayerWidget sender, int groupPosition) {
        }

    }

    /**
     * Null until initControls creates it.
     */
    HMIOnCtrlClickListener mClickListener = null;

}
