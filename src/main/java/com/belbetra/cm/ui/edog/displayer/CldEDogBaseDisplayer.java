/*
 * Binds the common widgets and layers of an EDog screen to ids and then refreshes them from state
 * held by CldEDogInterDisplayer. initControl and initLayer register ids against named layout
 * elements, and every later lookup goes through those ids. initAfter hooks lane drawing onto the
 * lane image's post-draw callback. updateData copies camera, region-speed, TMC text, lane, time,
 * distance and speed state into the widgets, and updateVisible shows or hides the lane and prompt
 * layers. showTmcContent and the prompt-visibility rule share mTmcContent, which the marquee
 * callback clears once the text has scrolled through.
 */
package com.belbetra.cm.ui.edog.displayer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.edog.util.CldEDogCommonID.CldEDogCtrlId;
import com.belbetra.cm.ui.edog.util.CldEDogCommonID.CldEDogLayerId;
import com.belbetra.cm.ui.edog.util.CldEDogUtil;
import com.belbetra.cm.ui.edog.util.CldEdogTmcApi;
import com.belbetra.cm.ui.edog.util.CldMarTextView;
import com.belbetra.cm.ui.edog.util.CldRoamLineDrawer;
import com.belbetra.cm.util.CldModeUtils;

/**
 * Subclasses inherit the whole bind, refresh and visibility cycle and can override isShowLane and
 * isShowTmcPrompt to change when layers appear.
 */
public abstract class CldEDogBaseDisplayer extends CldEDogInterDisplayer {

    public CldEDogBaseDisplayer(BaseHFModeFragment mode) {
        super(mode);
    }


    /**
     * Spacing of 3 design units, scaled to the screen height through CldModeUtils.getScaleY.
     */
    protected final int SPACE = CldModeUtils.getScaleY(3);

    @Override
    public void initControl() {
        // Each call maps a control id to a widget name in the pobjMode layout; only the setup
        // buttons and the time, speed, distance and lane widgets receive the click listener.
        CldModeUtils.initControl(CldEDogCtrlId.COMMON_IMG_SATELITE, pobjMode, "imgSatellite", null);
        CldModeUtils.initControl(CldEDogCtrlId.COMMON_LBL_SATENUM, pobjMode, "lblStarNum", null);
        CldModeUtils.initControl(CldEDogCtrlId.COMMON_BTN_SETUP, pobjMode, "btnSetUpThe", listener);
        CldModeUtils.initControl(CldEDogCtrlId.COMMON_IMG_ELEC, pobjMode, "imgElectronic", null);
        CldModeUtils.initControl(CldEDogCtrlId.COMMON_BTM_SETUP, pobjMode, "btnSetUpThe", listener);
        CldModeUtils.initControl(CldEDogCtrlId.COMMON_LBL_TIME, pobjMode, "lblTime", listener);
        CldModeUtils.initControl(CldEDogCtrlId.COMMON_LBL_SPEED, pobjMode, "lblSpeed", listener);
        CldModeUtils.initControl(CldEDogCtrlId.COMMON_LBL_DIS, pobjMode, "lblDistance", listener);
        CldModeUtils.initControl(CldEDogCtrlId.COMMON_IMG_LANE_INFO, pobjMode, "imgLane_Information", listener);
        CldModeUtils.initControl(CldEDogCtrlId.COMMON_TMC_LBL_PROMPT, pobjMode, "lblPrompt", null);
        CldModeUtils.initControl(CldEDogCtrlId.COMMON_IMG_SPEED, pobjMode, "imgSpeed", null);
        CldModeUtils.initControl(CldEDogCtrlId.COMMON_LBL_KM, pobjMode, "lblKM", null);
        CldModeUtils.initControl(CldEDogCtrlId.COMMON_LBL_ON, pobjMode, "lblOn", null);
        CldModeUtils.initControl(CldEDogCtrlId.COMMON_LBL_UPDER, pobjMode, "lblUnder", null);
        CldModeUtils.initControl(CldEDogCtrlId.COMMON_IMG_SPEED_REGIN, pobjMode, "imgSpeed1", null);
    }

    @Override
    public void initAfter() {
        // 道路绘制
        HFImageWidget laneImageWidget = (HFImageWidget) CldModeUtils.findWidgetById(pobjMode, CldEDogCtrlId.COMMON_IMG_LANE_INFO);

        // The drawer is only created when both the lane layer and the lane image exist, so later
        // drawing and updating do nothing on layouts without them.
        if (CldModeUtils.findLayerById(pobjMode, CldEDogLayerId.COMMON_LANE_INFO) != null && laneImageWidget != null) {
            mCldRoamLineDrawer = new CldRoamLineDrawer();
        }

        // The callback reads mCldRoamLineDrawer, mLaneNum and mType when it runs, so values
        // changed by updateData show up on the next redraw without re-registering.
        HFBaseWidget.HFOnWidgetDrawAfterInterface mImgRoadRouteListener = new HFBaseWidget.HFOnWidgetDrawAfterInterface() {

            @Override
            public boolean onDrawAfter(HFBaseWidget widget, Canvas canvas) {
                if (mCldRoamLineDrawer != null) {
                    mCldRoamLineDrawer.draw(canvas, mLaneNum, mType);
                }
                return false;
            }
        };

        // 显示车道线
        HFImageWidget drawViewImageWidget = (HFImageWidget) CldModeUtils.findWidgetById(pobjMode, CldEDogCtrlId.COMMON_IMG_LANE_INFO);
        if (drawViewImageWidget != null)
            drawViewImageWidget.setOnDrawAfterListener(mImgRoadRouteListener);
    }

    @Override
    public void initLayer() {
        CldModeUtils.initLayer(CldEDogLayerId.COMMON_LAYER_PROMPT, pobjMode, "layPrompt", true);
        CldModeUtils.initLayer(CldEDogLayerId.COMMON_LANE_INFO, pobjMode, "layLane_Information", true);
        CldModeUtils.initLayer(CldEDogLayerId.COMMON_LAYER_SPEED, pobjMode, "laySpeed", false);
    }

    @Override
    protected void updateData() {
        HFLayerWidget pobjSpeedLayer = CldModeUtils.findLayerById(pobjMode, CldEDogLayerId.COMMON_LAYER_SPEED);
        HFImageWidget IDimg = (HFImageWidget) CldModeUtils.findWidgetById(pobjMode, CldEDogCtrlId.COMMON_IMG_ELEC);
        // Three cases are possible: a region camera shows the speed layer and hides the image,
        // another camera shows only the normal image, and no camera hides both; pobjSpeedLayer and
        // IDimg are used without null checks, so the layout must contain them.
        if (hasCamera) {
            if (isRegion) {
                drawRegionLimit();
                pobjSpeedLayer.setVisible(true);
                IDimg.setVisible(false);
            } else {
                CldModeUtils.setWidgetDrawable(IDimg, HFModesManager.getDrawable(normalElecId));
                pobjSpeedLayer.setVisible(false);
                IDimg.setVisible(true);
            }
        } else {
            pobjSpeedLayer.setVisible(false);
            IDimg.setVisible(false);
        }

        showTmcContent();

        // 道路车道线
        HFImageWidget laneImageWidget = (HFImageWidget) CldModeUtils.findWidgetById(pobjMode, CldEDogCtrlId.COMMON_IMG_LANE_INFO);
        HFLayerWidget laneLayerWidget = CldModeUtils.findLayerById(pobjMode, CldEDogLayerId.COMMON_LANE_INFO);
        if (laneLayerWidget != null && laneImageWidget != null
                && mCldRoamLineDrawer != null) {
            mCldRoamLineDrawer.update(laneImageWidget, laneLayerWidget, mLaneNum);
        }

        // 时间
        HFLabelWidget pobjTimeLabel = (HFLabelWidget) CldModeUtils.findWidgetById(pobjMode, CldEDogCtrlId.COMMON_LBL_TIME);
        if (pobjTimeLabel != null) {
            pobjTimeLabel.setText(getGoTime());
        }
        // 距离
        HFLabelWidget pobjDistanceLabel = (HFLabelWidget) CldModeUtils.findWidgetById(pobjMode, CldEDogCtrlId.COMMON_LBL_DIS);
        // minaf marks where the unit starts so the unit can be drawn smaller, e.g. "1.5公里" gives
        // minaf 3 and "800米" gives minaf 3.
        String dis = getGoDistance();
        int minaf = -1;
        if (dis.contains("公里")) {
            minaf = dis.indexOf("公里");
        } else if (dis.contains("米")) {
            minaf = dis.indexOf("米");
        }
        if (pobjDistanceLabel != null) {
            ((TextView) pobjDistanceLabel.getObject()).setTextSize(TypedValue.COMPLEX_UNIT_PX, CldModeUtils.getScaleTextSize( 38));
            // Only a unit found after the first character gets a span, so a bare number or a text
            // starting with a unit is set as plain text at size 38.
            if (minaf > 0) {
                SpannableStringBuilder ss;
                ss = new SpannableStringBuilder(dis);
                // The span runs from the unit to the end of the string, e.g. "1.5公里" keeps "1.5"
                // at 38 and draws "公里" at 30.
                ss.setSpan(new AbsoluteSizeSpan(CldModeUtils
                                .getScaleTextSize(30)), minaf,
                        dis.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((TextView) pobjDistanceLabel.getObject()).setText(ss);

            } else {
                pobjDistanceLabel.setText(dis);

            }
        }

        // 速度
        HFLabelWidget pobjSpeedLabel = (HFLabelWidget) CldModeUtils.findWidgetById(pobjMode, CldEDogCtrlId.COMMON_LBL_SPEED);
        HFLabelWidget pobjkmLabel = (HFLabelWidget) CldModeUtils.findWidgetById(pobjMode, CldEDogCtrlId.COMMON_LBL_KM);

        // The speed text and colours are only written when both the speed and the km label exist,
        // and both labels always get the same colour: red when speeding, green otherwise.
        if (pobjSpeedLabel != null && pobjkmLabel != null) {
            pobjSpeedLabel.setText(getCurSpeed());
            if (isSpeeding) {
                ((TextView) pobjSpeedLabel.getObject()).setTextColor(Color
                        .parseColor("#ff5858"));
                ((TextView) pobjkmLabel.getObject()).setTextColor(Color
                        .parseColor("#ff5858"));

            } else {
                ((TextView) pobjSpeedLabel.getObject()).setTextColor(Color
                        .parseColor("#00be3a"));
                ((TextView) pobjkmLabel.getObject()).setTextColor(Color
                        .parseColor("#00be3a"));
            }

        }
    }

    /**
     * Keeps at most one scrolling prompt view in the prompt layer and rebuilds it only when the
     * text changes, so a marquee in progress is not restarted on every update.
     */
    private void showTmcContent() {
        HFLayerWidget pobjTmcTipsLayer = CldModeUtils.findLayerById(pobjMode, CldEDogLayerId.COMMON_LAYER_PROMPT);
        HFLabelWidget pobjTmcTipsLabel = (HFLabelWidget) CldModeUtils.findWidgetById(pobjMode, CldEDogCtrlId.COMMON_TMC_LBL_PROMPT);
        // 内容未变时不重复添加提示视图
        int layerChildCount = pobjTmcTipsLayer.getChildCount();
        // With empty content the layer is cleared, which also removes a view whose marquee has
        // just finished.
        if (TextUtils.isEmpty(mTmcContent)) {
            pobjTmcTipsLayer.removeAllViews();
            return;
        }
        // layerChildCount is read before this removal, so with two children the layer is emptied
        // and getChildAt(0) below then returns null, fails the instanceof check and a new view is
        // added.
        if (layerChildCount > 1) {
            pobjTmcTipsLayer.removeAllViews();
        }
        if (layerChildCount != 0) {
            View subView = pobjTmcTipsLayer.getChildAt(0);
            // If the only child has the same text the method returns and the marquee keeps
            // running; if it has different text it is replaced; a non-TextView child is left in
            // place, and the next call sees two children and clears both.
            if (subView instanceof TextView) {
                String preContent = ((TextView) subView).getText().toString();
                if (mTmcContent.equals(preContent)) {
                    return;
                } else {
                    pobjTmcTipsLayer.removeAllViews();
                }
            }
        }

        CldMarTextView tv = new CldMarTextView(HFModesManager.getContext());
        tv.setBackgroundColor(Color.parseColor("#507fff"));
        tv.setTextColor(Color.parseColor("#ffffff"));
        ViewGroup.LayoutParams lp = ((TextView) pobjTmcTipsLabel.getObject())
                .getLayoutParams();
        // The new view takes its size from the prompt label's layout params, falling back to full
        // width by a scaled height of 60 when the label has none.
        lp = lp != null ? lp : new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, CldModeUtils.getScaleY(60));
        tv.setLayoutParams(lp);
        tv.setText(mTmcContent);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, CldModeUtils.getScaleTextSize( 30));
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setSingleLine();
        tv.startStopMarquee(true);
        tv.setOnMarqueeCompleteListener(new CldMarTextView.OnMarqueeCompleteListener() {

            @Override
            public void onMarqueeComplete() {
                // Clearing the content after one full scroll makes the next updateData remove the
                // view and makes isShowTmcPrompt hide COMMON_LAYER_PROMPT.
                mTmcContent = "";
            }
        });
        try {
            pobjTmcTipsLayer.addView(tv);

        } catch (Exception e) {
        }

    }

    private void drawRegionLimit() {
        // A negative limit or average skips the update, and the labels keep whatever they showed
        // before.
        if (limitSpeed < 0 || averSpeed < 0) {
            return;
        }
        HFLabelWidget label_on = (HFLabelWidget) CldModeUtils.findWidgetById(pobjMode, CldEDogCtrlId.COMMON_LBL_ON);
        HFLabelWidget label_under = (HFLabelWidget) CldModeUtils.findWidgetById(
                pobjMode, CldEDogCtrlId.COMMON_LBL_UPDER);
        HFImageWidget speedImg = (HFImageWidget) CldModeUtils.findWidgetById(pobjMode, CldEDogCtrlId.COMMON_IMG_SPEED_REGIN);
        label_on.setText(averSpeed + "");
        label_under.setText(limitSpeed + "");
        // One of two drawables is chosen by whether the average is strictly above the limit, e.g.
        // average 80 with limit 80 picks 0xd2c8.
        CldModeUtils.setWidgetDrawable(speedImg, averSpeed > limitSpeed ? 0xd2be : 0xd2c8);
    }


    /**
     * Shuts down EDog utilities and stops the shared TMC API instance before leaving the mode, so
     * no TMC updates arrive after the screen is gone.
     */
    public void onCloseEdog() {
        CldEDogUtil.unInit();
        CldEdogTmcApi.getInstance().stop();
        HFModesManager.returnMode();
    }

    @Override
    protected void updateVisible() {
        // 道路车道线是否显示
        CldModeUtils.setLayerVisible(pobjMode, CldEDogLayerId.COMMON_LANE_INFO, isShowLane());

        // tmc提示语
        CldModeUtils.setLayerVisible(pobjMode, CldEDogLayerId.COMMON_LAYER_PROMPT, isShowTmcPrompt());
    }

    /**
     * Lanes appear only in immerse mode and only when at least one lane is known.
     */
    protected boolean isShowLane() {
        return isImmerseMode && mLaneNum > 0;
    }

    protected boolean isShowTmcPrompt() {
        // The lane display takes priority: with mLaneNum 2 the prompt stays hidden even when text
        // is present, and otherwise it needs immerse mode and non-empty mTmcContent.
        return mLaneNum > 0 ? false : isImmerseMode && !TextUtils.isEmpty(mTmcContent);
    }
}
