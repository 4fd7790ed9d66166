/*
 * A map control overlay that inflates the map_control layout and routes the layer, locate,
 * traffic, zoom, friend and report buttons through one onClick dispatcher. Zoom buttons run a 500
 * ms one-level scale animation; at its end the scale text and the enabled state of both zoom
 * buttons are refreshed. While attached, the view is registered as a scale draw listener, so
 * CldMapSurround pushes new scale text into draw(). hideWithAnimation and showWithAnimation slide
 * the button columns out and back and flip isOut, which limits onClick to the locate button. The
 * optional listener is told after each action.
 */
package com.belbetra.cm.ui.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.navi.mode.CldModeF1;
import com.belbetra.cm.ui.navi.mode.CldModeF1_H;
import com.belbetra.cm.ui.navi.util.CldKclanUtil;
import com.belbetra.cm.ui.sub.CldModeT9;
import com.belbetra.cm.ui.travel.util.CldUiTravel;
import com.belbetra.cm.util.CldMapSurround;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.nv.anim.CldMapAnimation;
import com.belbetra.nv.anim.CldMapScaleAnimation;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.CldMapController;
import com.belbetra.nv.setting.CldKclanSetting;
import com.belbetra.ols.module.team.CldKTeamAPI;

public class MapControlView extends RelativeLayout implements View.OnClickListener, CldMapSurround.IScaleDrawListener {

    /**
     * Optional callback; each action method calls it after doing its own work, and a null listener
     * just skips the notification.
     */
    private MapControlViewListener listener;

    private ImageButton btnLayer;
    private CustomButton btnLocation;
    private ImageButton btnTmc;
    private ImageButton btnZoomIn;
    private ImageButton btnZoomOut;
    private CustomTextView tvScale;
    private ImageView imgScale;
    private ImageView imgLogo;

    protected ImageButton mImgBtnFriend;
    protected ImageButton mBtnReport;

    private View lineFriend;
    private View lineReport;

    private ViewGroup layoutBtn;

    /**
     * Zoom button column; init and refreshZoomVisible set its visibility from
     * CldModeUtils.isShowZoomButton(), and the slide animations move it only when that is true.
     */
    private LinearLayout mLayoutZoom;
    // 动画是否完成，用于解决地图快速放大或缩小的问题
    private boolean isAnimationFinished = true;

    /**
     * init runs from the constructors before any caller can set this, so it is still false there
     * and the friend/report buttons start GONE until setFriendReportBtnVisible(true).
     */
    private boolean showFriendReportButton = false; //是否显示好友/反馈按钮

    /**
     * True after hideWithAnimation, false after showWithAnimation; each of those returns early if
     * the state already matches, and onClick ignores all but the locate button while this is true.
     */
    private boolean isOut = false;

    private String modeName = null;
    // 是否从CldModeA进入，影响图层页是否显示切换开关
    public boolean isFromModeA = true;

    /**
     * Both constructors call init, so XML-inflated and code-created instances build the same
     * children.
     */
    public MapControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MapControlView(Context context) {
        super(context);
        init();
    }

    public void setMapControlViewListener(MapControlViewListener l) {
        this.listener = l;
    }

    /**
     * The flag is always stored, but the views are changed only once init has found them; the two
     * buttons and their divider lines switch together, and GONE lets the remaining buttons close
     * the gap.
     */
    public void setFriendReportBtnVisible(boolean show) {
        showFriendReportButton = show;
        if (mImgBtnFriend != null && mBtnReport != null) {
            if (show) {
                mImgBtnFriend.setVisibility(View.VISIBLE);
                mBtnReport.setVisibility(View.VISIBLE);
                lineFriend.setVisibility(VISIBLE);
                lineReport.setVisibility(VISIBLE);
            } else {
                mImgBtnFriend.setVisibility(View.GONE);
                mBtnReport.setVisibility(View.GONE);
                lineFriend.setVisibility(GONE);
                lineReport.setVisibility(GONE);
            }
        }
    }


    /**
     * 刷新缩放按钮的显示及路况按钮状态
     */
    public void refreshZoomVisible() {
        // INVISIBLE rather than GONE keeps the zoom column's space, so nearby views do not shift;
        // the traffic button's selected state is re-read from the setting in the same pass.
        if (mLayoutZoom != null) {
            if (CldModeUtils.isShowZoomButton()) {
                mLayoutZoom.setVisibility(VISIBLE);
            } else {
                mLayoutZoom.setVisibility(View.INVISIBLE);
            }
        }
        btnTmc.setSelected(CldKclanSetting.isViewTmcOpen());
    }

    /**
     * Scale text is derived from the current zoom level, so calling this after any zoom change
     * keeps the label in step with the map.
     */
    public void refreshScaleText() {
        String scaleText = CldMapSurround.getScaleText(CldMapApi.getZoomLevel());
        tvScale.setText(scaleText);
    }

    private void init() {
        // With a null root the inflated root's XML layout params are not applied; addView then
        // attaches it with default params, and it must be attached before the findViewById calls
        // on this view below.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.map_control, null);
        addView(view);
        // 地图控制
        btnLayer = (ImageButton) view.findViewById(R.id.iv_search_detail_layer);
        btnLocation = (CustomButton) view.findViewById(R.id.iv_search_detail_self);
        btnTmc = (ImageButton) view.findViewById(R.id.iv_search_detail_road);
        btnZoomIn = (ImageButton) view.findViewById(R.id.iv_search_detail_in);
        btnZoomOut = (ImageButton) view.findViewById(R.id.iv_search_detail_out);
        tvScale = (CustomTextView) view.findViewById(R.id.tv_search_detail_scale);
        imgLogo = (ImageView) view.findViewById(R.id.img_logo);
        imgScale = (ImageView) view.findViewById(R.id.iv_search_detail_scale);

        // Looked up through this view rather than the inflated root, which works only because the
        // root was already added as a child.
        mImgBtnFriend = (ImageButton) findViewById(R.id.imgbtn_friend);
        // Needs mImgBtnFriend set first, so this call must stay after the lookup above.
        refreshFriendsImg();

        mBtnReport = (ImageButton) findViewById(R.id.imgbtn_report);
        mLayoutZoom = (LinearLayout) findViewById(R.id.layout_zoom);
        layoutBtn = (ViewGroup) findViewById(R.id.layout_btn);
        lineFriend = findViewById(R.id.line_friend);
        lineReport = findViewById(R.id.line_report);
        if (showFriendReportButton) {
            mImgBtnFriend.setVisibility(View.VISIBLE);
            mBtnReport.setVisibility(View.VISIBLE);
            lineFriend.setVisibility(VISIBLE);
            lineReport.setVisibility(VISIBLE);
        } else {
            mImgBtnFriend.setVisibility(View.GONE);
            mBtnReport.setVisibility(View.GONE);
            lineFriend.setVisibility(GONE);
            lineReport.setVisibility(GONE);
        }
        // All seven buttons share this listener; onClick tells them apart by view id.
        mImgBtnFriend.setOnClickListener(this);
        mBtnReport.setOnClickListener(this);
        btnLayer.setOnClickListener(this);
        btnLocation.setOnClickListener(this);
        btnTmc.setOnClickListener(this);
        btnZoomIn.setOnClickListener(this);
        btnZoomOut.setOnClickListener(this);
        if (CldModeUtils.isShowZoomButton()) {
            mLayoutZoom.setVisibility(VISIBLE);
        } else {
            mLayoutZoom.setVisibility(View.INVISIBLE);
        }
        btnTmc.setSelected(CldKclanSetting.isViewTmcOpen());
        // 设置比例尺文本
        String scaleText = CldMapSurround.getScaleText(CldMapApi.getZoomLevel());
        tvScale.setText(scaleText);
        // Initial enabled states: at the minimum scale zoom-out is disabled, at the maximum
        // zoom-in is disabled.
        btnZoomOut.setEnabled(!CldMapApi.isMinScal());
        btnZoomIn.setEnabled(!CldMapApi.isMaxScal());

        // Records the name of the mode showing when the view was built; a null current mode leaves
        // it null.
        HFModeWidget mode = HFModesManager.getCurrentMode();
        if (mode != null) {
            modeName = mode.getName();
        }

    }

    /**
     * The friends icon shows the online variant only when the team API reports a joined team; call
     * again after joining or leaving to update it.
     */
    public void refreshFriendsImg() {
        if (CldKTeamAPI.getInstance().getMyJoinedTeam() != null) {
            //加入组队
            mImgBtnFriend.setImageResource(R.drawable.home_friends_icon_online);
        } else {
            //未加入组队
            mImgBtnFriend.setImageResource(R.drawable.home_friends_icon);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by id; ids not matched below fall through with no effect.
        int id = v.getId();
        // 按钮收起时只响应定位按钮
        if (isOut) {
            // While the buttons are slid out, only the locate button gets past this check; every
            // other click returns here.
            if (id == R.id.iv_search_detail_self) {

            } else {
                return;
            }

        }

        if (id == R.id.iv_search_detail_out) {
            zoomOut();

        } else if (id == R.id.iv_search_detail_in) {
            zoomIn();

        } else if (id == R.id.iv_search_detail_road) {
            tmc();

        } else if (id == R.id.iv_search_detail_layer) {
            changeMapMode();

        } else if (id == R.id.iv_search_detail_self) {
            location();

        } else if (id == R.id.imgbtn_report) {
            // Report opens CldModeT9 as a new mode with the extra "type" set to 2, then logs a
            // statistics event.
            Intent intent = new Intent();
            intent.setClass(getContext(), CldModeT9.class);
            intent.putExtra("type", 2);
            HFModesManager.addMode(intent, CldModeT9.class);
            CldNvStatistics.onEvent("eVertical_Event", "eA1Click_Report");

        } else if (id == R.id.imgbtn_friend) {
            // Friend handling is delegated to CldUiTravel; only the statistics event is logged
            // here.
            CldUiTravel.getInstance().clickFriends();

            CldNvStatistics.onEvent("eGood_Friend", "eFriend_Click_Good_Friend");
        }
    }

    /**
     * 放大
     */
    private void zoomIn() {

        // Drops a second tap that arrives during the running 500 ms animation; onAnimationEnd
        // resets the flag, which stops rapid taps from stacking scale changes.
        if (!isAnimationFinished) {
            return;
        }
        isAnimationFinished = false;
        // The zoom-in statistics event is logged only outside landscape mode.
        if (!HFModesManager.isLandScapeMode()) {
            CldNvStatistics.onEvent("eVerticalFunction_Event", "eZoomIn_Value");
        }
        int scale = CldMapApi.getZoomLevel();
        int fromScal = scale;
        // Zooming in lowers the level number by one, e.g. level 5 animates to 4; zoomOut adds one
        // instead.
        int toScal = fromScal - 1;

        CldMapScaleAnimation scaleAnimation = new CldMapScaleAnimation(fromScal, toScal);
        scaleAnimation.mDuration = 500L;
        scaleAnimation.mListener = new CldMapAnimation.ICldMapAnimationListener() {

            @Override
            public void onAnimationStart(CldMapAnimation animation) {
            }

            @Override
            public void onAnimationRepeat(CldMapAnimation animation) {
            }

            @Override
            public void onAnimationEnd(CldMapAnimation animation) {
                // When the animation ends, the next zoom is allowed and the scale is redrawn;
                // reaching the maximum shows a toast and disables zoom-in, and zoom-out is always
                // re-enabled because the map just stepped away from the minimum.
                isAnimationFinished = true;
                CldMapSurround.drawScal();
                if (CldMapApi.isMaxScal()) {
                    String toastText = getContext().getResources().getString((R.string.hmimodeutils_toast_scale_max));
                    Toast.makeText(getContext(), toastText, Toast.LENGTH_SHORT).show();
                    btnZoomIn.setEnabled(false);
                } else {
                    btnZoomIn.setEnabled(true);
                }
                btnZoomOut.setEnabled(true);
                refreshScaleText();

                // 地图缩放后更新KClan事件
                CldKclanUtil.tryToUpdateKClanEvent();
                HFModesManager.sendMessage(null, 2002, null, null);
                HFModesManager.sendMessage(null, 2001, null, null);
            }
        };
        scaleAnimation.start(0);

        // The listener is called right after the animation starts, not after it ends, so the map
        // may not yet be at the new level.
        if (listener != null) {
            listener.zoomIn();
        }
    }

    /**
     * 缩小
     */
    private void zoomOut() {

        // Same guard as zoomIn, sharing one flag, so a zoom-in and a zoom-out cannot overlap.
        if (!isAnimationFinished) {
            return;
        }
        isAnimationFinished = false;
        if (!HFModesManager.isLandScapeMode()) {
            CldNvStatistics.onEvent("eVerticalFunction_Event", "eZoomOut_Value");
        }
        int scale = CldMapApi.getZoomLevel();
        int fromScal = scale;
        // For example level 5 animates to 6.
        int toScal = fromScal + 1;

        CldMapScaleAnimation scaleAnimation = new CldMapScaleAnimation(fromScal, toScal);
        scaleAnimation.mDuration = 500L;
        scaleAnimation.mListener = new CldMapAnimation.ICldMapAnimationListener() {

            @Override
            public void onAnimationStart(CldMapAnimation animation) {
            }

            @Override
            public void onAnimationRepeat(CldMapAnimation animation) {
            }

            @Override
            public void onAnimationEnd(CldMapAnimation animation) {
                // Mirror of zoomIn's end handling: at the minimum a toast shows and zoom-out is
                // disabled, and zoom-in is always re-enabled.
                isAnimationFinished = true;
                CldMapSurround.drawScal();
                if (CldMapApi.isMinScal()) {
                    String toastText = getContext().getResources().getString((R.string.hmimodeutils_toast_scale_min));
                    Toast.makeText(getContext(), toastText, Toast.LENGTH_SHORT).show();
                    btnZoomOut.setEnabled(false);
                } else {
                    btnZoomOut.setEnabled(true);
                }
                btnZoomIn.setEnabled(true);
                refreshScaleText();

                // 地图缩放后更新KClan事件
                CldKclanUtil.tryToUpdateKClanEvent();
                HFModesManager.sendMessage(null, 2002, null, null);
                HFModesManager.sendMessage(null, 2001, null, null);
            }
        };
        scaleAnimation.start(0);

        if (listener != null) {
            listener.zoomOut();
        }
    }

    /**
     * Locating is entirely up to the listener; without one, the button does nothing.
     */
    private void location() {
        if (listener != null) {
            listener.location();
        }
    }

    /**
     * Exposes the locate button so callers can change it directly.
     */
    public CustomButton getLocationBtn() {
        return btnLocation;
    }

    /**
     * Flips the traffic setting, makes the button's selected state match the new value, then
     * forces a map update so the traffic layer appears or disappears at once.
     */
    private void tmc() {
        // 显示实时交通
        HFModesManager.getCurrentMode();
        boolean viewTmcOpen = CldKclanSetting.isViewTmcOpen();
        CldKclanSetting.setViewTmcOpen(!viewTmcOpen);
        btnTmc.setSelected(!viewTmcOpen);
        CldMapController.getInstatnce().updateMap(true);

        CldNvStatistics.onEvent("eVerticalFunction_Event", "eRoadTraffic_Value");

        if (listener != null) {
            listener.tmc();
        }
    }

    /**
     * Opens the layer panel placed at this button's screen position; the extras depend on the
     * current mode's name, and the panel class depends on orientation.
     */
    private void changeMapMode() {

        HFModeWidget currentMode = HFModesManager.getCurrentMode();
        String modeName = currentMode == null ? null : currentMode.getName();
        int[] loc = new int[2];
        // loc[0] is the x and loc[1] the y of the button on screen, passed on as "left" and "top".
        btnLayer.getLocationOnScreen(loc);
        Intent intent = new Intent();
        // In modes B1, B4, B6, B51 and B52 the panel is asked to hide its buttons.
        if ("B1".equals(modeName) || "B4".equals(modeName) || "B6".equals(modeName)
                || "B51".equals(modeName) || "B52".equals(modeName)) {
            intent.putExtra("showButtons", false);
        }
        // The switch is hidden in B1, and in B8 when isFromModeA is false.
        if ("B1".equals(modeName) || ("B8".equals(modeName) && !isFromModeA)) {
            intent.putExtra("showSwitch", false);
        }
        if (CldModeUtils.isPortraitScreen()) {
            intent.putExtra("top", loc[1]);
            intent.putExtra("left", loc[0]);
            HFModesManager.addMode(intent, CldModeF1.class);
        } else {
            intent.putExtra("top", loc[1]);
            intent.putExtra("left", loc[0]);
            HFModesManager.addMode(intent, CldModeF1_H.class);
        }

        CldNvStatistics.onEvent("eVerticalFunction_Event", "eMapLay_Value");

        if (listener != null) {
            listener.changeMapMode();
        }
    }

    /**
     * Callbacks fired after each button's own handling; zoomIn and zoomOut fire as their
     * animations start.
     */
    public static interface MapControlViewListener {
        public void changeMapMode();

        public void location();

        public void tmc();

        public void zoomIn();

        public void zoomOut();
    }

    /**
     * Called by CldMapSurround whenever it redraws the scale; it sets the label and recomputes
     * both zoom buttons' enabled states from the current min/max scale.
     */
    @Override
    public void draw(String s) {
        tvScale.setText(s);
        btnZoomOut.setEnabled(!CldMapApi.isMinScal());
        btnZoomIn.setEnabled(!CldMapApi.isMaxScal());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        CldMapSurround.addScaleDrawListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        CldMapSurround.removeScaleDrawListener(this);
    }

    /**
     * 显示比例尺
     */
    public void showScale(boolean isShow) {

        // The scale text and image and the logo are mutually exclusive: showing the scale hides
        // the logo, and the reverse.
        tvScale.setVisibility(isShow ? View.VISIBLE : View.GONE);
        imgScale.setVisibility(isShow ? View.VISIBLE : View.GONE);
        imgLogo.setVisibility(isShow ? View.GONE : View.VISIBLE);
    }

    /**
     * Slides the button column, and the zoom column when shown, to the right by 2.2 times each
     * view's own width; fillAfter keeps them drawn off screen after the animation ends.
     */
    public void hideWithAnimation(int duration) {

        if (isOut) {
            return;
        }

        isOut = true;

        // One set is started on both layouts, so they move together with the same duration.
        AnimationSet set = new AnimationSet(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, (float) 2.2,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        translateAnimation.setDuration(duration);
        set.setFillAfter(true);
        set.addAnimation(translateAnimation);

        if (CldModeUtils.isShowZoomButton()) {
            mLayoutZoom.startAnimation(set);
        }
        layoutBtn.startAnimation(set);


    }

    /**
     * Reverse of hideWithAnimation: starts 2.2 widths to the right and returns to the original
     * position.
     */
    public void showWithAnimation(int duration) {

        if (!isOut) {
            return;
        }
        isOut = false;

        AnimationSet set = new AnimationSet(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, (float) 2.2,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        translateAnimation.setDuration(duration);
        set.setFillAfter(true);
        set.addAnimation(translateAnimation);

        if (CldModeUtils.isShowZoomButton()) {
            mLayoutZoom.startAnimation(set);
        }
        layoutBtn.startAnimation(set);
    }

    /**
     * Drops vertical centering, gives a 35 dp bottom margin and aligns the zoom column's bottom
     * with layout_self; addRule with 0 removes a rule.
     */
    public void setZoomLayoutToBottom() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLayoutZoom
                .getLayoutParams();
        if (layoutParams != null) {
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
            layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin,
                    layoutParams.rightMargin, CldModeUtils.dip2px((float) 35));
            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.layout_self);
            mLayoutZoom.setLayoutParams(layoutParams);
        }
    }

    /**
     * Undoes setZoomLayoutToBottom: clears both bottom alignments and the bottom margin, then
     * centres the zoom column vertically.
     */
    public void setZoomLayoutToCenter() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLayoutZoom
                .getLayoutParams();
        if (layoutParams != null) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin,
                    layoutParams.rightMargin, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
            mLayoutZoom.setLayoutParams(layoutParams);
        }
    }

}
