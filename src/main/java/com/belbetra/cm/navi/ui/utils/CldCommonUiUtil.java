/*
 * Shows or hides a shared frosting layer named "layFrosting", either alone or together with a
 * second layer found by id. It records the last change in two public static flags. Every method
 * casts the given mode to BaseHFModeFragment to fetch the frost layer, so any other HFModeWidget
 * type throws ClassCastException. A flag changes only when the needed layers are found. If a
 * lookup fails, nothing is toggled and the flag keeps its old value.
 */
package com.belbetra.cm.navi.ui.utils;

import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeWidget;

import com.belbetra.navicm.base.BaseHFModeFragment;

/**
 * 各种图层显示，或隐藏
 */
public class CldCommonUiUtil {

    /**
     * The two flags are independent. isShowFrost follows showFrost and hideFrost, while
     * isShowFrostLayer follows the paired-layer methods. Hiding the frost through hideFrost leaves
     * isShowFrostLayer true, even though the same layer is now hidden.
     */
    public static boolean isShowFrost = false;
    public static boolean isShowFrostLayer = false;

    public static boolean isShowFrost() {
        return isShowFrost;
    }

    public static boolean isShowFrostLayer() {
        return isShowFrostLayer;
    }

    /**
     * 显示磨砂层和需要显示的layer
     *
     * @param pobjMode
     * @param layId
     */
    public static void showFrostLayer(HFModeWidget pobjMode, int layId) {
        // 磨砂层
        HFLayerWidget pLayer = ((BaseHFModeFragment) pobjMode).getLayer("layFrosting");
        // 根据layId查找了layer
        HFLayerWidget dlgLayName = pobjMode.findLayerById(layId);
        // Both layers must resolve. If either is null, neither is shown, so the frost never
        // appears without its dialog layer.
        if (pLayer != null && dlgLayName != null) {
            pLayer.setVisible(true);
            dlgLayName.setVisible(true);
            isShowFrostLayer = true;
        }
    }

    /**
     * 隐藏磨砂层和需要隐藏的layer
     *
     * @param pobjMode
     * @param layId
     */
    public static void hideFrostLayer(HFModeWidget pobjMode, int layId) { // 磨砂层
        HFLayerWidget pLayer = ((BaseHFModeFragment) pobjMode).getLayer("layFrosting");
        // 根据layId查找了layer
        HFLayerWidget dlgLayName = pobjMode.findLayerById(layId);
        // The same both-or-nothing rule applies when hiding, so an unknown layId leaves the frost
        // visible and the flag set.
        if (pLayer != null && dlgLayName != null) {
            pLayer.setVisible(false);
            dlgLayName.setVisible(false);
            isShowFrostLayer = false;
        }
    }

    /**
     * 显示磨砂层
     *
     * @param pobjMode
     */
    public static void showFrost(HFModeWidget pobjMode) {
        // 磨砂层
        HFLayerWidget pLayer = ((BaseHFModeFragment) pobjMode).getLayer("layFrosting");
        // Only the frost layer is toggled here, and only isShowFrost is updated.
        if (pLayer != null) {
            pLayer.setVisible(true);
            isShowFrost = true;
        }
    }

    /**
     * 隐藏磨砂层
     *
     * @param pobjMode
     */
    public static void hideFrost(HFModeWidget pobjMode) {
        // 磨砂层
        HFLayerWidget pLayer = ((BaseHFModeFragment) pobjMode).getLayer("layFrosting");
        if (pLayer != null) {
            pLayer.setVisible(false);
            isShowFrost = false;
        }
    }

}
