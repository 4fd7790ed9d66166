/*
 * Shows a popup menu over the map for searching points along the current route by category. onInit
 * reads a screen position from the Intent, binds the buttons and the two menu layers, moves the
 * popup to that position and shows one of the layers. Clicks close the popup, open the settings
 * mode, switch to the full menu, or hide the popup and start a route-side search. The search
 * result arrives as a message: it is saved, the map zooms to fit it, and the mode returns. The
 * isShowMore field decides which layer onInit, onResume, onReEnter and the click handler show.
 */
package com.belbetra.cm.ui.route.mode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFImageListWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.mode.CldModeF36;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.search.CldNRPoiSearchUtil;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.overlay.impl.MapMarker;

import hmi.mapctrls.HPMapAPI;
import hmi.packages.HPDefine;
import hmi.packages.HPGLRenderer;

import java.util.ArrayList;

public class CldModeF31 extends BaseHFModeFragment {
    /**
     * Both extras are read in onInit with a default of 0, and a 0 in either one leaves the layout
     * position unchanged.
     */
    public final static String FUNCTION_TOP = "top";    //所属控件y坐标
    public final static String FUNCTION_LEFT = "left";    //所属控件x坐标
    /**
     * Local ids passed to bindControl/bindLayer and matched in the click switch; each category has
     * one button on the short layer and a copy on the full layer (for example GAS and GAS1), and
     * both copies run the same search.
     */
    private final int WIDGET_ID_BTN_SHUT = 1;    // 按钮 关闭
    private final int WIDGET_ID_LAY_POP = 2;    // 周边功能
    private final int WIDGET_ID_LAY_POP_ALL = 3;    // 全局功能
    private final int WIDGET_ID_IMG_ASHE = 4;    // 图片 背景
    private final int WIDGET_ID_BTN_SET1 = 5;    // 按钮 设置
    private final int WIDGET_ID_BTN_GAS = 6;    // 按钮 加油站
    private final int WIDGET_ID_BTN_PARK = 7;    // 按钮 停车场
    private final int WIDGET_ID_BTN_TOILET = 8;    // 按钮 厕所
    private final int WIDGET_ID_BTN_FOOD = 9;    // 按钮 美食
    private final int WIDGET_ID_BTN_ATM = 10;    // 按钮 ATM
    private final int WIDGET_ID_BTN_MORE = 11;    // 按钮 更多
    private final int WIDGET_ID_BTN_GAS1 = 12;    // 按钮 加油站
    private final int WIDGET_ID_BTN_TOILET1 = 13;    // 按钮 厕所
    private final int WIDGET_ID_BTN_ATM1 = 14;    // 按钮 ATM
    private final int WIDGET_ID_BTN_PARK1 = 15;    // 按钮 停车场
    private final int WIDGET_ID_BTN_FOOD1 = 16;    // 按钮 美食
    private final int WIDGET_ID_BTN_HOTEL = 17;    // 按钮 酒店
    private final int WIDGET_ID_BTN_REPAIR = 18;    // 按钮 修理
    private final int WIDGET_ID_BTN_SCENIC = 19;    // 按钮 风景
    private final int WIDGET_ID_BTN_SET = 20;    // 按钮 设置
    /**
     * Static, so every instance shares these values, and each onInit overwrites them.
     */
    private static int top;
    private static int left;
    /**
     * True while the full layer layPopUp1 is showing; changeOrientation reruns onInit with the
     * current value, so the chosen layer survives rotation.
     */
    private boolean isShowMore = false;

    @Override
    protected boolean onInit() {
        top = getIntent().getIntExtra(FUNCTION_TOP, 0);
        left = getIntent().getIntExtra(FUNCTION_LEFT, 0);
        initControls();
        initLayers();
        setOnMessageListener(new HMIOnMessageListener());
        updateControlsPosition();
        // Must run after initLayers, because it looks the layers up by their bound ids.
        exchangeControlVisable(isShowMore);
        return super.onInit();
    }

    @Override
    protected void changeOrientation(int curOrientation) {
        super.changeOrientation(curOrientation);
        // Reruns the whole setup and the entry animation so the new orientation's layout is bound,
        // repositioned and shown.
        onInit();
        onResume();
    }

    @Override
    public void onResume() {
        // Animates only the layer that is currently visible, so it scales in from 0 to 1.
        HFLayerWidget lay = null;
        if (isShowMore) {
            lay = getLayer(WIDGET_ID_LAY_POP_ALL);
        } else {
            lay = getLayer(WIDGET_ID_LAY_POP);
        }
        lay.startScaleAnimation(0, 1, 0, 1, lay.getBound().getWidth(), 0, 500, null, null);
        super.onResume();
    }

    @Override
    protected boolean onReEnter() {
        // Restores what the settings and search paths hid before leaving this mode: the close
        // button, the background image and the chosen layer; map rendering and updates are
        // switched back on.
        getButton(WIDGET_ID_BTN_SHUT).setVisible(true);
        getImage(WIDGET_ID_IMG_ASHE).setVisible(true);
        exchangeControlVisable(isShowMore);
        HPGLRenderer.setMapGLRenderer(true);
        HPGLRenderer.setMapUpdateEnable(true);
        return super.onReEnter();
    }

    @Override
    protected String getModeName() {
        return "F31.lay";
    }

    private void exchangeControlVisable(boolean isShowMore) {
        this.isShowMore = isShowMore;
        // The two layers are kept mutually exclusive: exactly one is visible after this call.
        if (isShowMore) {
            getLayer(WIDGET_ID_LAY_POP).setVisible(false);
            getLayer(WIDGET_ID_LAY_POP_ALL).setVisible(true);
        } else {
            getLayer(WIDGET_ID_LAY_POP).setVisible(true);
            getLayer(WIDGET_ID_LAY_POP_ALL).setVisible(false);
        }
    }

    /**
     * <desc> 更新按钮位置</desc>
     *
     */
    private void updateControlsPosition() {
        // Both coordinates must be non-zero. Example: the close button sits at left 900, top 40
        // and the extras give left 850, top 60, so the offset is (-50, +20). The close image list
        // and both popup layers then move by the same offset, which keeps the group's relative
        // layout.
        if (top != 0 && left != 0) {
            HFButtonWidget btnShut = getButton(WIDGET_ID_BTN_SHUT);
            HFWidgetBound boundBtnShut = btnShut.getBound();
            int offsetX = left - boundBtnShut.getLeft();
            int offsetY = top - boundBtnShut.getTop();
            boundBtnShut.setTop(boundBtnShut.getTop() + offsetY);
            boundBtnShut.setLeft(boundBtnShut.getLeft() + offsetX);
            btnShut.setBound(boundBtnShut);
            // These widgets are looked up by layout name, not by bound id.
            HFImageListWidget imgCloseList = getImageList("imgClose");
            HFWidgetBound boundImageList = imgCloseList.getBound();
            boundImageList.setTop(boundImageList.getTop() + offsetY);
            boundImageList.setLeft(boundImageList.getLeft() + offsetX);
            imgCloseList.setBound(boundImageList);

            HFLayerWidget lay = getLayer("layPopUp");
            HFWidgetBound boundLay = lay.getBound();
            boundLay.setTop(boundLay.getTop() + offsetY);
            boundLay.setLeft(boundLay.getLeft() + offsetX);
            lay.setBound(boundLay);
            HFLayerWidget lay1 = getLayer("layPopUp1");
            HFWidgetBound boundLay1 = lay1.getBound();
            boundLay1.setTop(boundLay1.getTop() + offsetY);
            boundLay1.setLeft(boundLay1.getLeft() + offsetX);
            lay1.setBound(boundLay1);

        }
    }

    private void closeMode() {
        // returnMode runs first, so getCurrentMode below is the mode now on top, and its map-view
        // flag is passed to the map API.
        HFModesManager.returnMode();
        HPGLRenderer.setMapGLRenderer(true);
        HPGLRenderer.setMapUpdateEnable(true);
        HPMapAPI.setContainMapView(HFModesManager.getCurrentMode().isModeContainMapView());
    }

    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget widget) {
            switch (widget.getId()) {
                case WIDGET_ID_BTN_SHUT:
                    closeMode();
                    break;
                case WIDGET_ID_BTN_SET1:
                case WIDGET_ID_BTN_SET:
                    // Hides this popup before pushing the settings mode on top; onReEnter shows it
                    // again on return.
                    getButton(WIDGET_ID_BTN_SHUT).setVisible(false);
                    getLayer(WIDGET_ID_LAY_POP).setVisible(false);
                    getLayer(WIDGET_ID_LAY_POP_ALL).setVisible(false);
                    getImage(WIDGET_ID_IMG_ASHE).setVisible(false);
                    HFModesManager.addMode(new Intent(), 0, 6, CldModeF36.class, true);
                    break;
                case WIDGET_ID_BTN_MORE:
                    // Switches to the full layer and records the click as a statistics event.
                    exchangeControlVisable(true);
                    onEvent("eNavi_WaySearch_Event", "eNavi_WS_More");
                    break;
                case WIDGET_ID_BTN_FOOD:
                case WIDGET_ID_BTN_FOOD1:
                    // Each category button on either layer starts a route-side search with its own
                    // type code and logs a matching event label.
                    searchNearRoute(1004);
                    onEvent("eNavi_WaySearch_Event", "eNavi_WS_Food");
                    break;
                case WIDGET_ID_BTN_TOILET:
                case WIDGET_ID_BTN_TOILET1:
                    searchNearRoute(1002);
                    onEvent("eNavi_WaySearch_Event", "eNavi_WS_Toilet");
                    break;
                case WIDGET_ID_BTN_PARK:
                case WIDGET_ID_BTN_PARK1:
                    searchNearRoute(1001);
                    onEvent("eNavi_WaySearch_Event", "eNavi_WS_Park");
                    break;
                case WIDGET_ID_BTN_ATM:
                case WIDGET_ID_BTN_ATM1:
                    searchNearRoute(1003);
                    onEvent("eNavi_WaySearch_Event", "eNavi_WS_ATM");
                    break;
                case WIDGET_ID_BTN_REPAIR:
                    searchNearRoute(1006);
                    onEvent("eNavi_WaySearch_Event", "eNavi_WS_Repair");
                    break;
                case WIDGET_ID_BTN_GAS1:
                case WIDGET_ID_BTN_GAS:
                    searchNearRoute(1000);
                    onEvent("eNavi_WaySearch_Event", "eNavi_WS_GAS");
                    break;
                case WIDGET_ID_BTN_HOTEL:
                    searchNearRoute(1005);
                    onEvent("eNavi_WaySearch_Event", "eNavi_WS_Hotel");
                    break;
                case WIDGET_ID_BTN_SCENIC:
                    searchNearRoute(1007);
                    onEvent("eNavi_WaySearch_Event", "eNavi_WS_Scenic");
                    break;
                // A click on the background image is absorbed and does nothing.
                case WIDGET_ID_IMG_ASHE:
                    break;
            }
        }
    }

    @Override
    protected boolean initControls() {
        // One listener instance serves the widgets bound here, and it dispatches on their ids in
        // its switch.
        HMIOnCtrlClickListener hmiOnCtrl = new HMIOnCtrlClickListener();
        setListener(hmiOnCtrl);
        bindControl(WIDGET_ID_BTN_SHUT, "btnClose");
        bindControl(WIDGET_ID_BTN_GAS, "btnGas");
        bindControl(WIDGET_ID_IMG_ASHE, "imgAshes");
        bindControl(WIDGET_ID_BTN_PARK, "btnPark");
        bindControl(WIDGET_ID_BTN_TOILET, "btnWC");
        bindControl(WIDGET_ID_BTN_REPAIR, "btnPit");
        bindControl(WIDGET_ID_BTN_ATM, "btnATM");
        bindControl(WIDGET_ID_BTN_FOOD, "btnFood");
        bindControl(WIDGET_ID_BTN_SET, "btnSet");
        bindControl(WIDGET_ID_BTN_SET1, "btnSet1");
        bindControl(WIDGET_ID_BTN_SCENIC, "btnScenic");
        bindControl(WIDGET_ID_BTN_MORE, "btnMore");
        bindControl(WIDGET_ID_BTN_HOTEL, "btnHotel");
        bindControl(WIDGET_ID_BTN_GAS1, "btnGas1");
        bindControl(WIDGET_ID_BTN_PARK1, "btnPark1");
        bindControl(WIDGET_ID_BTN_TOILET1, "btnWC1");
        bindControl(WIDGET_ID_BTN_ATM1, "btnATM1");
        bindControl(WIDGET_ID_BTN_FOOD1, "btnFood1");
        return false;
    }

    @Override
    protected boolean initLayers() {
        // layPopUp is the short menu and layPopUp1 is the full menu; exchangeControlVisable
        // toggles between them.
        bindLayer(WIDGET_ID_LAY_POP, "layPopUp", true);
        bindLayer(WIDGET_ID_LAY_POP_ALL, "layPopUp1", false);
        return false;
    }

    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

        @Override
        public void OnHandleMessage(Context context, Message msg) {
            Bundle bundle = null;
            // A success and a failure both cancel the progress indicator and close the mode, so
            // the popup leaves in either case.
            switch (msg.what) {
                case 2080:    //周边搜索
                    CldProgress.cancelProgress();
                    bundle = (Bundle) msg.obj;
                    // The results are stored before zooming, and the zoom happens before closeMode
                    // returns to the previous mode.
                    CldNRPoiSearchUtil.saveNRSearchResult(bundle);
                    zoomScal(bundle);
                    closeMode();
                    break;
                case 2081:    //周边搜索失败
                    CldProgress.cancelProgress();
                    closeMode();
                    break;
            }
        }
    }

    private void zoomScal(Bundle bundle) {
        if (bundle != null) {
            // An unchecked cast of the serializable stored under this key; a missing bundle, a
            // missing list or an empty list skips the zoom entirely.
            ArrayList<MapMarker> resluts = (ArrayList<MapMarker>) bundle.getSerializable("nr_searchResult_value");
            if (resluts != null && resluts.size() > 0) {
                ArrayList<HPDefine.HPWPoint> mPts = new ArrayList<>();
                for (int i = 0; i < resluts.size(); i++) {
                    HPDefine.HPWPoint pt = resluts.get(i).getPosition();
                    // Keeps only the points whose x and y are both positive. If every point is
                    // dropped, zoomProperScal is still called with an empty list.
                    if (pt != null && pt.x > 0 && pt.y > 0) {
                        mPts.add(pt);
                    }
                }
                // Fits the map to the points, using the map widget's current width and height.
                CldMapApi.zoomProperScal(mPts, getMapWidget().getObject().getWidth(), getMapWidget().getObject()
                        .getHeight(), true, 4);
            }
        }
    }

    protected void onEvent(String label, String event) {
        // A null or empty event uses the overload that takes only the label.
        if (TextUtils.isEmpty(event)) {
            CldNvStatistics.onEvent(label);
        } else {
            CldNvStatistics.onEvent(label, event);
        }
    }


    private void searchNearRoute(int searchType) {
        // Hides the whole popup, clears the previous route-side data, then starts the new search;
        // HMIOnMessageListener handles its outcome.
        getButton(WIDGET_ID_BTN_SHUT).setVisible(false);
        getLayer(WIDGET_ID_LAY_POP).setVisible(false);
        getLayer(WIDGET_ID_LAY_POP_ALL).setVisible(false);
        getImage(WIDGET_ID_IMG_ASHE).setVisible(false);
        CldNRPoiSearchUtil.clearNearRouteData();
        CldNRPoiSearchUtil.searchNearRoute(searchType, true);
    }
}
