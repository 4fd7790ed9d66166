/*
 * Drives the main map screen. It wires a sticky-note prompt layer and its two buttons, and centers
 * the map on a POI delivered by message 2294. It also stacks the waybill and brief buttons under
 * the road button and caches the widget groups used for enter and exit animations. Sticky notes
 * come from the shared TMS message cache and are shown on resume and on re-entry; both prompt
 * buttons hide the layer and clear that cache. resetLayout drops the animation cache and reruns
 * the stacking, so both follow the new layout.
 */
package com.belbetra.hy.ui.navi.mode;

import android.content.Context;
import android.os.Message;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFImageListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.ui.navi.mode.CldModeLibA;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldWaterManager;
import com.belbetra.cm.util.api.CldAnimInOutApi;
import com.belbetra.cm.util.hy.CldDeliTmsMessageUtil;
import com.belbetra.cm.util.hy.CldTmsMessageManager;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.cm.util.ucenter.CldKMessageUtil;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.map.CldMapApi;

import hmi.packages.HPRoutePlanAPI;

import java.util.ArrayList;
import java.util.List;

public class CldModeAH extends CldModeLibA {

    /**
     * Label that showMsgStickyNote passes to the message utility to display the first cached note.
     */
    private HFLabelWidget lblPrompt1;

    /**
     * Used only as a lookup id in refreshMiddlePos to find the waybill button.
     */
    private final int WIDGET_ID_BTN_WAYBILL = 100;

    private final int WIDGET_ID_BTN_CLOSE3 = 101;

    private final int WIDGET_ID_BTN_PROMPT1 = 102;

    private final int WIDGET_ID_LAYER_PROMPT1 = 103;

    @Override
    protected boolean initControls() {
        super.initControls();
        // btnHS is bound under id 9 with no click listener; it also belongs to animation group 1
        // in getAnimList.
        bindControl(9, "btnHS", null, false, false);
        bindControl(WIDGET_ID_BTN_CLOSE3, "btnClose3", mClickListener);
        bindControl(WIDGET_ID_BTN_PROMPT1, "btnPrompt1", mClickListener);
        lblPrompt1 = (HFLabelWidget) CldModeUtils.findWidgetByName(this, "lblPrompt1");
        // Registered under id 103 so the click handler and the sticky-note code can reach it
        // through getLayer(WIDGET_ID_LAYER_PROMPT1).
        bindLayer(WIDGET_ID_LAYER_PROMPT1, "layPrompt1", false);
        return false;
    }

    @Override
    public boolean onHanderPrimaryMsg(Context context, Message msg) {
        // msg.obj must hold the goal CldPoiInfo; its x and y become the water marker position and
        // the new map center.
        if (msg.what == 2294) {

            CldSearchSpec.CldPoiInfo goalPoi = (CldSearchSpec.CldPoiInfo) msg.obj;
            HPRoutePlanAPI.HPRPPosition goalPos = new HPRoutePlanAPI.HPRPPosition();
            goalPos.getPoint().x = goalPoi.getX();
            goalPos.getPoint().y = goalPoi.getY();
            goalPos.setPoint(goalPos.getPoint());

            CldWaterManager.setWaterPos(goalPos.getPoint(), null);
            CldWaterManager.setVisible(true);
            mMapView.setCursorMode(1);
            CldMapApi.setMapCenter(goalPos.getPoint());
            // updateLayerVisable gets case 3 with the POI, then onUpdate redraws; the handler
            // returns false for every message.
            updateLayerVisable(3, goalPoi, null);
            onUpdate();
        }
        return false;
    }

    @Override
    protected boolean onReEnter() {
        CldLog.i("modeA", "onReEnter");
        refreshMiddlePos();
        // Hiding happens before showMsgStickyNote, which can make the layer visible again if a
        // matching note is cached.
        if (!CldKAccountUtil.getInstance().isLogined()) {
            getLayer(WIDGET_ID_LAYER_PROMPT1).setVisible(false);
        }
        showMsgStickyNote();
        return super.onReEnter();
    }

    @Override
    public void onResume() {
        CldLog.i("modeA", "onResume");
        refreshMiddlePos();
        showMsgStickyNote();
        super.onResume();
    }

    /**
     * Places the brief button, and the waybill button when it is visible, directly below btnRoad,
     * and vertically centers each icon on its button.
     */
    private void refreshMiddlePos() {
        HFButtonWidget btnReilian = getButton("btnRoad");
        HFButtonWidget btnWaybill = getButton(WIDGET_ID_BTN_WAYBILL);
        HFImageListWidget imgWaybill = getImageList("imgWaybill");
        HFButtonWidget btnBrief = getButton(24);
        HFImageListWidget imgBrief = getImageList("imgBrief");
        // Only the three buttons are checked, so imgWaybill and imgBrief must exist in the layout.
        if (btnBrief == null || btnReilian == null || btnWaybill == null)
            return;
        boolean show = btnWaybill.getVisible();
        HFWidgetBound reilianBound = btnReilian.getBound();
        // For example, if btnRoad has top 100 and height 60, the first stacked button starts at
        // 160.
        int nextTop = reilianBound.getTop() + reilianBound.getHeight();
        if (show) {
            btnWaybill.setVisible(true);
            HFWidgetBound waybillBound = btnWaybill.getBound();
            waybillBound.setTop(nextTop);
            btnBrief.setBound(waybillBound);
            // Integer division centers the icon and rounds down: a 60-high button with a 45-high
            // icon gives a margin of 7, so the icon top becomes nextTop + 7.
            int imgMargin = (btnWaybill.getBound().getHeight() - imgWaybill.getBound().getHeight()) / 2;
            HFWidgetBound imgWaybillBound = imgWaybill.getBound();
            imgWaybillBound.setTop(nextTop + imgMargin);
            imgWaybill.setBound(imgWaybillBound);
            // nextTop moves down by the waybill height, so the brief button lands below it; with a
            // 60-high waybill, 160 becomes 220.
            nextTop += btnWaybill.getBound().getHeight();
        } else {
            btnBrief.setVisible(false);
        }
        btnBrief.setVisible(true);
        HFWidgetBound briefBound = btnBrief.getBound();
        briefBound.setTop(nextTop);
        btnBrief.setBound(briefBound);

        // The brief icon is centered on the brief button with the same rounded-down margin.
        int imgTop = (briefBound.getHeight() - imgBrief.getBound().getHeight()) / 2;
        HFWidgetBound imgBound = imgBrief.getBound();
        imgBound.setTop(nextTop + imgTop);
        imgBrief.setBound(imgBound);
    }

    @Override
    protected void updateHSBubble() {

    }

    @Override
    public boolean onClickPrimary(HFBaseWidget widget) {
        int widgetId = widget.getId();
        switch (widgetId) {
            case WIDGET_ID_BTN_CLOSE3:
                getLayer(WIDGET_ID_LAYER_PROMPT1).setVisible(false);
                // Closing discards the cached notes without parsing them.
                CldTmsMessageManager.getInstance().clearStickyNoteCacheMessage();
                break;
            case WIDGET_ID_BTN_PROMPT1:
                getLayer(WIDGET_ID_LAYER_PROMPT1).setVisible(false);
                List<CldTmsMessageManager.CldTmsMsgSubEnity> msgList = CldTmsMessageManager.getInstance()
                        .stickyNoteCacheMessage();
                // The notes are copied into an Object list for parseMsgData along with their
                // count; parsing runs only when an account is logged in, but the cache is cleared
                // either way.
                List<Object> objList = new ArrayList<Object>();
                objList.addAll(msgList);
                if (CldKAccountUtil.getInstance().isLogined()) {
                    CldKMessageUtil.getInstance().parseMsgData(objList, getActivity(), msgList.size());
                }
                CldTmsMessageManager.getInstance().clearStickyNoteCacheMessage();
                break;

            default:
                break;
        }
        return false;
    }

    /**
     * 便签处理，判断当前版本是否显示，相应显示
     * 
     */
    private void showMsgStickyNote() {
        // No sticky note is shown when the project type is 1.
        if (CldNvBaseEnv.getProjectType() == 1) {
            return;
        }
        
        List<CldTmsMessageManager.CldTmsMsgSubEnity> stickyMsgList = CldTmsMessageManager.getInstance()
                .stickyNoteCacheMessage();
        if (stickyMsgList != null && stickyMsgList.size() > 0) {
            // Only the first cached entry decides what is shown, and only if it is a
            // CldTmsMsgEnity.
            CldTmsMessageManager.CldTmsMsgSubEnity subEnity = stickyMsgList.get(0);
            if (!(subEnity instanceof CldDeliTmsMessageUtil.CldTmsMsgEnity)) {
                return;
            }
            // Types 1004, 1006, 1008, 1011 and 1012 show the layer with a count of 0, 1001 passes
            // the full cache size, and any other type leaves the layer unchanged.
            switch (subEnity.type) {
                case 1004:
                case 1006:
                case 1008:
                    getLayer(WIDGET_ID_LAYER_PROMPT1).setVisible(true);
                    CldKMessageUtil.getInstance().isShowMsgStickyNote(getActivity(), lblPrompt1, subEnity, 0);
                    break;
                case 1001:
                    getLayer(WIDGET_ID_LAYER_PROMPT1).setVisible(true);
                    CldKMessageUtil.getInstance().isShowMsgStickyNote(getActivity(), lblPrompt1, subEnity,
                            stickyMsgList.size());
                    break;
                case 1011:
                case 1012:
                    getLayer(WIDGET_ID_LAYER_PROMPT1).setVisible(true);
                    CldKMessageUtil.getInstance().isShowMsgStickyNote(getActivity(), lblPrompt1, subEnity, 0);
                    break;
                case 1010:
                    // Type 1010 hides the layer but still hands the note to the message utility.
                    getLayer(WIDGET_ID_LAYER_PROMPT1).setVisible(false);
                    CldKMessageUtil.getInstance().isShowMsgStickyNote(getActivity(), lblPrompt1, subEnity, 0);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected List<CldAnimInOutApi.CldAutoTranBean> getAnimList() {
        // The list is built once and reused until resetLayout sets it to null.
        if (mList != null) {
            return mList;
        } else {
            mList = new ArrayList<CldAnimInOutApi.CldAutoTranBean>();
            // Widgets go into four numbered groups (1 to 4) through calWidgetBean; group 4
            // includes the brief button and icon that refreshMiddlePos moves.
            mList.addAll(CldAnimInOutApi.getInstance().calWidgetBean(1, getButton("btnPostion"), getButton("btnPostion1"), getImageList("imgPostion"),
                    getButton("btnHS"), getImageList("imgHS")));
            mList.addAll(CldAnimInOutApi.getInstance().calWidgetBean(2, getImageList("imgVoice"), getImage("imgBGSearch"), getButton("btnVoice"),
                    getImageList("imgSearch"), getButton("edtSearch")));
            mList.addAll(CldAnimInOutApi.getInstance().calWidgetBean(3, getLayer("layToolbar"), getLayer("layMyLocation")));
            mList.addAll(CldAnimInOutApi.getInstance().calWidgetBean(4, getButton("btnFunction"), getButton("btnRoad"), getImageList("imgFunction"),
                    getButton("btnZoomIn"), getButton("btnZoomOut"), getImageList("imgZoomIn"), getImageList("imgRoad"),
                    getImageList("imgZoomOut"), getButton("btnBrief"), getImageList("imgBrief")));
            return mList;
        }
    }

    @Override
    protected void resetLayout() {
        super.resetLayout();
        hasResetLayout = true;
        if (mList != null) {
            mList.clear();
            // Dropping the cache makes the next getAnimList call rebuild the groups from the reset
            // widget positions.
            mList = null;
        }
        this.initControlsPos();
        updateLayerVisable(5, null, null);
        // Stacking runs last, so it is applied on top of the positions restored by
        // initControlsPos.
        refreshMiddlePos();
    }
}
