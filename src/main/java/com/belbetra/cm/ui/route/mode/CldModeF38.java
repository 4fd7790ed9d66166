/*
 * Shows a dialog listing the cities in CldRouteCacheUtil.mMissCityIds, each with its map package
 * size, and offers either to recalculate the route online or to close. onInit first builds the
 * display strings from the map info, then binds the widgets and adapts the list and its
 * surrounding widgets to between 1 and 6 rows. Closing the dialog, or pressing Back, clears the
 * shared mMissCityIds.
 */
package com.belbetra.cm.ui.route.mode;

import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.mapmgr.util.CldMapmgrUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldRouteCacheUtil;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.mapmgr.CnvMapInfo;
import com.belbetra.nv.env.CldNvBaseEnv;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.ArrayList;
import java.util.List;

public class CldModeF38 extends BaseHFModeFragment implements CldProgress.CldProgressListener {
    private final int WIDGET_ID_BTN_AGAIN = 1; // 关闭 按钮
    private final int WIDGET_ID_LBL_DOWN = 2; // 下载 标签
    private final int WIDGET_ID_IMG_BGSETUP = 3; // 背景 图片
    private final int WIDGET_ID_BTN_INTERNET = 4; // 立即上网 按钮
    private final int WIDGET_ID_IMG_ASHES = 5; // 关闭 按钮
    private Resources resources;

    private HFExpandableListWidget lstCity;

    private HMIOnCtrlClickListener mClickListener = new HMIOnCtrlClickListener();

    /**
     * Limits on the number of rows used to size the list; the real entry count is clamped into
     * this range.
     */
    private static final int mMinSize = 1;
    private static final int mMaxSize = 6;
    /**
     * Replaced in initDatas by the number of city strings actually built.
     */
    private int mSize = mMaxSize;
    private int[] mCityIds = null;
    private List<String> mCityList = new ArrayList<>();

    @Override
    protected boolean onInit() {
        // initDatas must run before initControls, because the adapter and the list height depend
        // on mSize and mCityList.
        initDatas();
        initControls();
        return super.onInit();
    }

    @Override
    protected String getModeName() {
        return "F38.lay";
    }

    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget widget) {
            switch (widget.getId()) {
                case WIDGET_ID_IMG_ASHES:
                case WIDGET_ID_BTN_AGAIN: {
                    // Clears the shared city ids before returning to the previous mode.
                    CldRouteCacheUtil.mMissCityIds = null;
                    HFModesManager.returnMode();
                }
                break;
                case WIDGET_ID_BTN_INTERNET:
                    // Retries only when a saved start point exists and the network is connected.
                    // It returns from this mode first, then recalculates the route with all of the
                    // saved parameters.
                    if (CldDriveRouteUtil.mLStarted != null && CldPhoneNet.isNetConnected()) {
                        HFModesManager.returnMode();
                        CldDriveRouteUtil.calRoute(CldDriveRouteUtil.mLStarted, CldDriveRouteUtil.mLDestination,
                                CldDriveRouteUtil.mLPassList, CldDriveRouteUtil.mLAvoidList,
                                CldDriveRouteUtil.mLPlanMode, CldDriveRouteUtil.mLPlanNetMode,
                                CldDriveRouteUtil.isLRecoverLastRoute, CldDriveRouteUtil.isLSinglePlan);
                    } else {
                        // Otherwise shows the network-abnormal toast, but only when HFModesManager
                        // has a context to read the string from.
                        if (HFModesManager.getContext() != null) {
                            Toast.makeText(
                                    CldNvBaseEnv.getAppContext(),
                                    HFModesManager.getContext().getResources()
                                            .getString(R.string.common_network_abnormal), Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected boolean initControls() {
        // The list widget is found by its layout name and gets its rows from ListAdapter.
        lstCity = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, ("lstDown"));
        lstCity.setAdapter(new ListAdapter());
        bindControl(WIDGET_ID_BTN_AGAIN, "btnAgain", mClickListener);
        bindControl(WIDGET_ID_LBL_DOWN, "lblDownload", mClickListener);
        bindControl(WIDGET_ID_IMG_BGSETUP, "imgBGSetUp", mClickListener);
        bindControl(WIDGET_ID_BTN_INTERNET, "btnInternet", mClickListener);
        bindControl(WIDGET_ID_IMG_ASHES, "imgAshes", mClickListener);

        HFWidgetBound lbound = lstCity.getBound();
        // Example: a list bound 600 tall with 2 rows and a scaled row height of 100 gives
        // listHeight 200 and margin 400. The two moveWidgetY calls then apply +400 and -400 to the
        // list, label and image, with their flag pairs swapped.
        int listHeight = getListLength() * CldModeUtils.getScaleY(100);
        int margin = lbound.getHeight() - listHeight;
        CldModeUtils.moveWidgetY(margin, true, false, lstCity, getLabel(WIDGET_ID_LBL_DOWN),
                getImage(WIDGET_ID_IMG_BGSETUP));
        CldModeUtils.moveWidgetY(-margin, false, true, lstCity, getLabel(WIDGET_ID_LBL_DOWN),
                getImage(WIDGET_ID_IMG_BGSETUP));

        return true;
    }

    @Override
    protected boolean initLayers() {
        return false;
    }

    private void initDatas() {
        resources = this.getResources();
        mCityIds = CldRouteCacheUtil.mMissCityIds;
        mSize = mCityIds.length;
        for (int i = 0; i < mCityIds.length; i++) {
            CnvMapInfo mapinfo = CldMapmgrUtil.getMapInfo(mCityIds[i] + "");
            // Skips ids that have no map info or whose name is empty, so mCityList can be shorter
            // than mCityIds.
            if (mapinfo != null && !"".equals(mapinfo.DistName)) {
                mCityList.add(mapinfo.DistName + getMapSize(mapinfo));
            }
        }
        // The final count comes from the built strings, not from the ids.
        mSize = mCityList.size();
    }

    private int getListLength() {
        // Clamps into [1, 6]: 0 becomes 1, 9 becomes 6, and 3 stays 3.
        int result = mSize;
        if (result <= mMinSize) {
            result = mMinSize;
        } else if (result >= mMaxSize) {
            result = mMaxSize;
        }
        return result;
    }

    private String getMapSize(CnvMapInfo mapinfo) {
        String result;
        // The name matched by this literal has its size formatted by kbEXChangeMBOrGB; every other
        // map uses byteToMBOrGBWithParentheses.
        if ("\u5168\u56fd".equals(mapinfo.DistName)) {// 全国地图
            result = CldMapmgrUtil.kbEXChangeMBOrGB(mapinfo.NPakSize);
        } else {
            result = CldMapmgrUtil.byteToMBOrGBWithParentheses(mapinfo.NPakSize);
        }
        return result;
    }

    @Override
    public void onCancel() {
    }

    private class ListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

        @Override
        public int getGroupCount() {
            return mSize;
        }

        @Override
        public View getGroupData(int groupPosition, View view) {
            CldLog.i("getGroupData=" + groupPosition);
            // Each row view is a layer; its lblCity label gets the string at the same position in
            // mCityList, and only when map info exists for the id at that position.
            HFLayerWidget conv = (HFLayerWidget) view;
            if (conv != null) {
                String code = mCityIds[groupPosition] + "";
                CnvMapInfo mapinfo = CldMapmgrUtil.getMapInfo(code);
                if (mapinfo != null) {
                    HFLabelWidget lblCity = (HFLabelWidget) conv.findWidgetByName("lblCity");
                    lblCity.setText(mCityList.get(groupPosition));
                }
            }
            return view;
        }

        @Override
        public int getChildCount(int groupPosition) {
            // Rows have no children, so the list stays flat.
            return 0;
        }

        @Override
        public View getChildData(int groupPosition, int childPosition, View view) {
            return null;
        }
    }

    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
        // 按键事件（抬起）
        if (event.eventType == HPWidgetEventType.eWidgetEventType_Key && event.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
            if (event.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
                if (CldRouteCacheUtil.mMissCityIds != null) {
                    CldRouteCacheUtil.mMissCityIds = null;
                }
            }
        }
        return super.onMessageProc(event);
    }
}
