/*
 * Shows the user's location screen: a province list that expands, one province at a time, into its
 * districts, and a current-city button that locating can refresh. initData fills provinceLst and
 * initControls then copies it into HMILstAdapter, so onInit must run them in that order. A group
 * tap loads that province's children into the adapter's map the first time and toggles the single
 * expanded key and expandFlag. A child tap either stores a district name through CldKAccountUtil
 * and returns to L1 or L1_h, or opens CldModeL131 for a deeper level. Locating runs on two Timer
 * threads that share curLocatName and report to the UI through mHandler messages 101 and 102.
 */
package com.belbetra.cm.ui.ucenter.mode;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.ui.ucenter.util.CldUcenterUiUtils;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.mapapi.search.poi.CldPositonInfos;
import com.belbetra.nv.location.CldLocator;

import hmi.packages.HPDefine;
import hmi.packages.HPPOISearchAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 位置信息<br>
 */
public class CldModeL13 extends BaseHFModeFragment {
    /**
     * Widget IDs passed to bindControl; HMIOnCtrlClickListener switches on them, so each must stay
     * distinct.
     */
    private final int BTN_ID_RETURN = 1;
    private final int BTN_ID_CUR_CITY = 2;
    private final int IMG_ID_LOCAT_ANIM = 3;
    private final int IMG_ID_LOCAT = 4;
    private final int LBL_ID_AREA = 5;
    private final int LBL_ID_CHOOSE = 6;
    /**
     * Spinning image shown while locating; startLocatAnim and stopLocatAnim swap its visibility
     * with imgToLocat.
     */
    private HFImageWidget imgShowLocate;
    private HFImageListWidget imgToLocat;
    private HMIOnCtrlClickListener listener;
    private HFExpandableListWidget mListWidgetProvince = null;
    private HMILstAdapter mAdapter = null;
    /**
     * Groups in display order. Both click listeners index this list and the adapter's copy of it
     * by group position, so the two must keep the same order.
     */
    private ArrayList<HPPOISearchAPI.HPPSDistrictInfo> provinceLst = new ArrayList<HPPOISearchAPI.HPPSDistrictInfo>();
    /**
     * Text for the city button. initCurAddr, the check timer thread and the locate callback write
     * it, and mHandler reads it when a message arrives.
     */
    private String curLocatName = "";
    private RotateAnimation animToLocate;

    @Override
    protected boolean onInit() {

        // initData must fill provinceLst before initControls copies it into the adapter.
        initData();
        initControls();
        return super.onInit();
    }

    @Override
    protected boolean initControls() {
        listener = new HMIOnCtrlClickListener();
        mListWidgetProvince = (HFExpandableListWidget) CldModeUtils
                .findWidgetByName(this, "ListSearch");
        ((ExpandableListView) CldModeUtils.findWidgetByName(this, "ListSearch").getObject())
                .setBackgroundDrawable(HFModesManager.getDrawable(43710));
        mListWidgetProvince.setOnChildClickListener(new OnListChildClickGroupInterface());
        mListWidgetProvince.setOnGroupClickListener(new HMIPlaceListGroupClickListener());

        bindControl(BTN_ID_RETURN, "btnLeft", listener);
        bindControl(BTN_ID_CUR_CITY, "btnCity", listener);
        bindControl(LBL_ID_AREA, "lblArea", null);
        getLabel(LBL_ID_AREA).setText("你的位置");
        bindControl(LBL_ID_CHOOSE, "lblChoose", null);
        getLabel(LBL_ID_CHOOSE).setText("切换城市");
        bindControl(IMG_ID_LOCAT_ANIM, "imgIsAccessTo", listener);
        bindControl(IMG_ID_LOCAT, "imgPositioning");

        getImage("imgRoundBg").setImageDrawable(null);
        CldModeUtils.setCornerListItem(0, (ImageView) getImage("imgRoundBg").getObject(), false);
        ((Button) getButton("btnCity").getObject()).setBackgroundDrawable(HFModesManager
                .getDrawable(43740));

        mAdapter = new HMILstAdapter();
        // Replaces any groups with the ordered province list; if initData found nothing, the list
        // shows no groups.
        mAdapter.getGroupList().clear();
        mAdapter.getGroupList().addAll(provinceLst);
        mListWidgetProvince.setAdapter(mAdapter);
        mListWidgetProvince.notifyDataChanged();
        mListWidgetProvince.expandGroup(-1);

        LinearInterpolator lir = new LinearInterpolator();
        // Makes one full turn around the image centre every 650 ms. Integer.MAX_VALUE repeats keep
        // it spinning until stopLocatAnim clears it, and the linear interpolator keeps the speed
        // constant across turns.
        animToLocate = new RotateAnimation(0, 359f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animToLocate.setInterpolator(lir);
        animToLocate.setDuration(650);
        animToLocate.setRepeatCount(Integer.MAX_VALUE);
        animToLocate.setFillAfter(true);

        imgShowLocate = getImage(IMG_ID_LOCAT_ANIM);
        imgToLocat = getImageList(IMG_ID_LOCAT);

        // Runs after both locate images are bound, so startLocatAnim can find them.
        initCurAddr();

        return true;
    }

    /**
     * Hides the static locate image and starts the spinner; the null checks cover a layout that
     * lacks either widget.
     */
    private void startLocatAnim() {
        if (imgToLocat != null) {
            imgToLocat.setVisible(false);
        }

        if (imgShowLocate != null) {
            imgShowLocate.setVisible(true);
            imgShowLocate.setImageDrawable(HFModesManager.getDrawable(41760));
            ((ImageView) imgShowLocate.getObject()).startAnimation(animToLocate);
        }
    }

    /**
     * Reverses startLocatAnim; clearAnimation ends the otherwise endless rotation.
     */
    private void stopLocatAnim() {
        if (imgToLocat != null) {
            imgToLocat.setVisible(true);
        }

        if (imgShowLocate != null) {
            imgShowLocate.setVisible(false);
            ((ImageView) imgShowLocate.getObject()).clearAnimation();
        }
    }

    /**
     * Builds provinceLst in two passes over the same source list. The first pass keeps entries
     * with IDs 10000, 20000, 30000 and 40000 in source order; the second keeps every other entry
     * in source order. Null entries are skipped. Example: source [A(110000), B(10000), C(20000)]
     * becomes [B, C, A].
     */
    private void initData() {
        List cityLst = CldSearchUtils.getProvinceList();
        // A null or empty source leaves provinceLst empty, so the list is blank.
        if (cityLst == null || cityLst.size() <= 0) {
            CldLog.e("L13", "provinceLst failed");
            return;
        }

        // Municipalities first, then the remaining provinces
        for (int i = 0; i < cityLst.size(); i++) {
            HPPOISearchAPI.HPPSDistrictInfo data = (HPPOISearchAPI.HPPSDistrictInfo) cityLst.get(i);
            if (data != null) {
                int dID = (int) data.ID;
                if (dID == 10000 || dID == 20000 || dID == 30000 || dID == 40000) {
                    provinceLst.add(data);
                }
            }
        }

        for (int i = 0; i < cityLst.size(); i++) {
            HPPOISearchAPI.HPPSDistrictInfo data = (HPPOISearchAPI.HPPSDistrictInfo) cityLst.get(i);
            if (data != null) {
                int dID = (int) data.ID;
                if (dID != 10000 && dID != 20000 && dID != 30000 && dID != 40000) {
                    provinceLst.add(data);
                }
            }
        }

    }

    /**
     * Runs at start-up and on each tap of the city button or either locate image. With a valid fix
     * it shows the in-progress text, starts the spinner and schedules both timers; otherwise it
     * shows the failure text and starts nothing.
     */
    private void initCurAddr() {
        if (CldLocator.isLocationValid()) {
            CldLog.d("L13", "Location valid");
            // The check timer compares curLocatName with this exact string, leading spaces
            // included, to tell that no result arrived.
            curLocatName = "    正在定位";
            getButton(BTN_ID_CUR_CITY).setText(curLocatName);
            startLocatAnim();
            toLocate();
        } else {
            CldLog.e("L13", "Location Invalid");
            curLocatName = "    无法获取当前位置";
            getButton(BTN_ID_CUR_CITY).setText(curLocatName);
        }
    }

    /**
     * Ignores empty names so the button keeps its previous text.
     */
    private void setCurAddr(String city) {
        if (!TextUtils.isEmpty(city)) {
            getButton(BTN_ID_CUR_CITY).setText(city);
        }
    }

    @Override
    protected String getModeName() {
        return "S7.lay";
    }

    @Override
    protected boolean initLayers() {
        return false;
    }

    /**
     * Return leaves the mode; the city button and both locate images all restart locating.
     */
    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget widget) {
            int id = widget.getId();
            switch (id) {
                case BTN_ID_RETURN:
                    HFModesManager.returnMode();
                    break;

                case BTN_ID_CUR_CITY:
                case IMG_ID_LOCAT_ANIM:
                case IMG_ID_LOCAT:
                    initCurAddr();
                    break;

            }
        }
    }

    /**
     * 列表二级点击回调
     */
    private class OnListChildClickGroupInterface implements HFExpandableListWidget.HFOnListChildClickInterface {

        /**
         * Child 0 of each group is the province itself, prepended by the group click listener, so
         * picking it stores the bare province name. Other children open CldModeL131 when they have
         * sub-districts, or else store the province name plus the child name. Both storing paths
         * call returnL1, and its callback returns to L1_h in truck mode or L1 otherwise.
         */
        @Override
        public void OnClick(HFBaseWidget widget, HFLayerWidget layerWidget, int groupPosition,
                int childPosition) {

            HMILstAdapter apt = mAdapter;
            // The map is keyed by the group position as a string. The key exists here because
            // getChildCount shows children only for positions already loaded.
            HPPOISearchAPI.HPPSDistrictInfo infor = apt.getChildMapList().get(String.valueOf(groupPosition))
                    .get(childPosition);

            // Takes the province name from provinceLst, which matches the adapter's group order.
            final String pName = provinceLst.get(groupPosition).Name;
            if (childPosition == 0) {
                CldKAccountUtil.getInstance().setDistName(pName);
                setCurAddr(pName);
                CldUcenterUiUtils.returnL1(new CldUcenterUiUtils.ICldTurnDistListener() {
                    @Override
                    public void onGetResult() {
                        if (CldModeUtils.isTruckCarMode()) {
                            HFModesManager.returnToMode("L1_h");
                        } else {
                            HFModesManager.returnToMode("L1");
                        }
                    }
                });
                return;
            }

            // Looks up this district's own children; a non-empty list means there is another level
            // to choose from.
            ArrayList<HPPOISearchAPI.HPPSDistrictInfo> lst = CldSearchUtils.getChildrenList((int) infor.ID);
            final String areaName = infor.Name;
            if (lst.size() > 0) {
                Intent intent = new Intent();
                intent.setClass(getContext(), CldModeL131.class);
                intent.putExtra("districtId", (int) infor.ID);
                intent.putExtra("districtName", areaName);
                intent.putExtra("pName", pName);
                HFModesManager.createMode(intent);
            } else {
                // Joins with no separator: province P and leaf district D store PD.
                String Name = pName + areaName;
                CldKAccountUtil.getInstance().setDistName(Name);
                setCurAddr(Name);
                CldUcenterUiUtils.returnL1(new CldUcenterUiUtils.ICldTurnDistListener() {
                    @Override
                    public void onGetResult() {
                        if (CldModeUtils.isTruckCarMode()) {
                            HFModesManager.returnToMode("L1_h");
                        } else {
                            HFModesManager.returnToMode("L1");
                        }
                    }
                });
            }

        }
    }

    /**
     * Group rows come from groupList. Child rows come from childMapList, keyed by group position
     * string, but only for positions that are also in expandList. expandList holds at most one
     * key, so at most one group shows children.
     */
    private class HMILstAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
        private ArrayList<HPPOISearchAPI.HPPSDistrictInfo> groupList = new ArrayList<HPPOISearchAPI.HPPSDistrictInfo>();
        private HashMap<String, ArrayList<HPPOISearchAPI.HPPSDistrictInfo>> childMapList = new HashMap<String, ArrayList<HPPOISearchAPI.HPPSDistrictInfo>>();
        private ArrayList<String> expandList = new ArrayList<String>();

        public ArrayList<HPPOISearchAPI.HPPSDistrictInfo> getGroupList() {
            return groupList;
        }

        public HashMap<String, ArrayList<HPPOISearchAPI.HPPSDistrictInfo>> getChildMapList() {
            return childMapList;
        }

        public ArrayList<String> getExpandList() {
            return expandList;
        }

        @Override
        public int getGroupCount() {
            return groupList.size();
        }

        @Override
        public View getGroupData(int position, View view) {

            HFLayerWidget layGroup = (HFLayerWidget) view;
            HFLabelWidget lblAreaName1 = (HFLabelWidget) CldModeUtils.findWidgetByName(layGroup,
                    "lblAreaName1");
            HFImageWidget imgAll = (HFImageWidget) CldModeUtils.findWidgetByName(layGroup, "imgAll");

            HPPOISearchAPI.HPPSDistrictInfo data = groupList.get(position);
            lblAreaName1.setText(data.Name);

            // expandFlag names the open group and picks the arrow drawable; -1 matches no row.
            if (expandFlag == position) {
                CldModeUtils.setWidgetDrawable(imgAll, 44510);
            } else {
                CldModeUtils.setWidgetDrawable(imgAll, 44500);
            }

            return view;
        }

        @Override
        public int getChildCount(int position) {
            // Needs both checks: a group loaded earlier and then collapsed keeps its map entry but
            // must show no children.
            if (expandList.contains(String.valueOf(position))
                    && childMapList.containsKey(String.valueOf(position))) {
                return childMapList.get(String.valueOf(position)).size();
            }
            return 0;
        }

        @Override
        public View getChildData(int groupPosition, int childPosition, View view) {
            HFLayerWidget layChild = (HFLayerWidget) view;
            HFButtonWidget btnAreaName2 = (HFButtonWidget) CldModeUtils.findWidgetByName(layChild,
                    "btnAreaName2");
            HFImageListWidget imgAll = (HFImageListWidget) CldModeUtils.findWidgetByName(layChild,
                    "imgAll1");

            if (imgAll != null) {
                imgAll.setVisible(false);
            }

            if (childMapList.containsKey(String.valueOf(groupPosition))) {
                HPPOISearchAPI.HPPSDistrictInfo info = childMapList.get(String.valueOf(groupPosition)).get(
                        childPosition);
                // Row 0 is the group's own entry, so it reads as an all-area choice: 全市 for the
                // four IDs that initData puts first, 全区 for 853000 and 852000, and 全省 for the
                // rest.
                if (childPosition == 0) {
                    int id = (int) info.ID;
                    if (id == 10000 || id == 20000 || id == 30000 || id == 40000) {
                        btnAreaName2.setText("  全市");
                    } else {
                        if (id == 853000 || id == 852000) {
                            btnAreaName2.setText("  全区");
                        } else {
                            btnAreaName2.setText("  全省");
                        }
                    }
                } else {
                    btnAreaName2.setText("  " + info.Name);
                }

            }
            return view;
        }
    }

    /**
     * 列表一级点击回调
     */
    protected class HMIPlaceListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {

        /**
         * Loads a province's children on its first tap and prepends the province as child 0.
         * Tapping the open group empties expandList and sets expandFlag to -1; tapping any other
         * group makes it the only entry. Example: group 2 is open and 5 is tapped, giving
         * expandList [5] and expandFlag 5; tapping 5 again gives an empty list and -1.
         */
        @Override
        public void OnClick(HFBaseWidget widget, HFLayerWidget layerWidget, int position) {

            HMILstAdapter apt = mAdapter;
            if (!apt.getChildMapList().containsKey(String.valueOf(position))) {

                HPPOISearchAPI.HPPSDistrictInfo item = apt.getGroupList().get(position);
                ArrayList<HPPOISearchAPI.HPPSDistrictInfo> lst = CldSearchUtils.getChildrenList((int) item.ID);
                // Index 0 must be the province: getChildData labels it as the whole area, and the
                // child click listener treats childPosition 0 as the province.
                lst.add(0, item);
                apt.getChildMapList().put(String.valueOf(position), lst);

            }

            if (apt.getExpandList().contains(String.valueOf(position))) {
                expandFlag = -1;
                apt.getExpandList().remove(String.valueOf(position));
                apt.getExpandList().clear();
            } else {
                expandFlag = position;
                apt.getExpandList().clear();
                apt.getExpandList().add(String.valueOf(position));
            }
            ((ExpandableListView) mListWidgetProvince.getObject())
                    .smoothScrollToPosition(position);
            // notifyDataChanged makes the list query getChildCount and getGroupData again, so the
            // new expandList and expandFlag take effect.
            mListWidgetProvince.expandGroup(-1);
            mListWidgetProvince.notifyDataChanged();
        }
    }

    /**
     * Position of the open group for the arrow drawable, or -1 when none; only the group click
     * listener sets it.
     */
    private int expandFlag = -1;

    /**
     * Bound to the looper of the thread that constructs this fragment, so the timer threads post
     * here instead of touching widgets. Message 101 shows curLocatName and stops the locate timer
     * and the spinner. Message 102 shows the text and a toast but leaves the locate timer alone.
     * Neither does anything once the fragment has no activity.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    if (getActivity() == null) {
                        return;
                    }
                    getButton(BTN_ID_CUR_CITY).setText(curLocatName);
                    stopLocatTimer();
                    stopLocatAnim();
                    break;
                case 102:
                    if (getActivity() == null) {
                        return;
                    }
                    getButton(BTN_ID_CUR_CITY).setText(curLocatName);
                    stopLocatAnim();
                    Toast.makeText(getActivity(), R.string.kaccount_locate_failed,
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        };
    };

    private Timer checkTimer = null;

    private void stopCheckTimer() {
        if (checkTimer != null) {
            checkTimer.cancel();
            checkTimer = null;
        }
    }

    private Timer locatTimer = null;

    private void stopLocatTimer() {
        if (locatTimer != null) {
            locatTimer.cancel();
            locatTimer = null;
        }
    }

    /**
     * Each call cancels any pending timer and starts a new one. The check timer fires once after
     * 5000 ms, and the locate timer fires once after 2000 ms.
     */
    private void toLocate() {
        // Cancelling first means repeated taps restart both countdowns instead of stacking timers.
        stopCheckTimer();
        if (checkTimer == null) {
            checkTimer = new Timer("cld-l13-loc-timer");
            checkTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    CldLog.d("L13", curLocatName);
                    // If the text still shows locating after 5000 ms, no district result arrived,
                    // so this switches to the failure text and sends 102. Any other text means a
                    // result already set it, and 101 only refreshes the button.
                    if ("    正在定位".equals(curLocatName)) {
                        curLocatName = "    无法获取当前位置";
                        CldLog.d("L13", curLocatName);
                        mHandler.sendEmptyMessage(102);
                    } else {
                        mHandler.sendEmptyMessage(101);
                    }
                }
            }, 5000);
        } else {
            stopCheckTimer();
        }


        stopLocatTimer();
        if (locatTimer == null) {
            locatTimer = new Timer("cld-l13-loc-timer");
            locatTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the timer thread; the district lookup answers through the listener
                    // below.
                    final HPDefine.HPWPoint poit = CldLocator.getLocationPosition();
                    CldPoiSearchUtil.getPoiInforByPoint(CldPositonInfos.PositionType.POSITION_DISTRICT, poit,
                            getContext(), false, new CldPositonInfos.PositionListener() {

                                @Override
                                public void onPositionCallBack(CldPositonInfos.PositionInfor position,
                                        boolean isSuccess) {
                                    // Stops here if the fragment was detached during the lookup.
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    if (isSuccess) {
                                        int districtId = position.districtId;
                                        CldLog.d("L13", districtId + "");
                                        // Drops non-positive IDs, which leaves the check timer to
                                        // report failure when its 5000 ms run out.
                                        if (districtId <= 0) {
                                            return;
                                        }
                                        // A result exists, so the 5000 ms check is no longer
                                        // needed.
                                        stopCheckTimer();
                                        // The four leading spaces match the padding of the other
                                        // button texts. The padded name is also stored as the
                                        // account's district name.
                                        String name = "    "
                                                + CldSearchUtils.getDistrictFullName(
                                                        districtId, false);
                                        curLocatName = name;
                                        CldKAccountUtil.getInstance().setDistName(name);
                                        mHandler.sendEmptyMessage(101);
                                    }
                                }
                            }, false, false);
                }
            }, 2000);
        } else {
            stopLocatTimer();
        }
    }
}
