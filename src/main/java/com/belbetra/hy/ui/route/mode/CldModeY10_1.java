/*
 * Shows the truck route-settings screen and stores its choices when the user leaves. onInit reads
 * the launch intent, inflates the scroll layout into "Mode_Layer", then binds the toggles and the
 * weight field to the views inside it. The toggles cover avoiding congestion, ignoring
 * restrictions, the highway preference and the enterprise route. Leaving by the back button or the
 * hardware back key first checks that the weight is non-zero. It then saves the preferences and
 * returns to the previous mode. When launched with type "1", it compares the current values
 * against snapshots taken at construction and may send message 2020 to the previous mode.
 * HMIOnMessageListener reacts to numbered route-calculation messages, and tapping the enterprise
 * route may return early and send 2020 itself.
 */
package com.belbetra.hy.ui.route.mode;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.view.CustomButton;
import com.belbetra.cm.ui.view.CustomTextView;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.guide.CldGuideCommentUtils;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldRouteCacheUtil;
import com.belbetra.cm.util.route.CldRoutePreUtil;
import com.belbetra.hy.ui.truck.mode.CldModeY1_M;
import com.belbetra.hy.ui.truck.mode.CldModeY2_M;
import com.belbetra.hy.util.guide.EnterPriseGuideUploader;
import com.belbetra.hy.util.route.EditInputUtil;
import com.belbetra.hy.util.truck.CldTruckLibUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.utils.CldNumber;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

/**
 * 设置
 */
public class CldModeY10_1 extends BaseHFModeFragment implements CldProgress.CldProgressListener {
    /**
     * Containers that receive the grey overlay images added by enableAshes while the enterprise
     * route is on.
     */
    private RelativeLayout hide1_lay;
    private RelativeLayout hide2_lay;
    private RelativeLayout highway_lay;
    private RelativeLayout lesshighway_lay;
    private ScrollView childitem;
    private LayoutInflater layoutInflater = null;
    private CustomButton enterpriseRouteButton;
    private CustomButton avoidBusyButton;
    private CustomButton firstHighwayButton;
    private CustomButton lessHighwayButton;
    private CustomButton ignoreLimitButton;
    private EditText realweight_editetext;
    private RelativeLayout realWeightLay;
    private ImageView hide1;
    private ImageView hide2;
    private RelativeLayout mLayoutWeightRoute;
    private RelativeLayout mLayoutLWH;
    private ImageView back_imgbtn;
    private CustomTextView tvWeightRoute;
    private CustomTextView tvLWH;

    /**
     * Launch source from the intent's "from" extra, default 1; value 2 hides the company row and
     * skips restoring the enterprise toggle, and 1 versus other values picks the statistics label
     * for the restriction toggle.
     */
    private int from = 1;
    /**
     * Only the value "1" makes backHandle compare settings and ask the previous mode to
     * recalculate.
     */
    private String type = null;
    /**
     * Field initializers run when the instance is created, before onInit, so these snapshots hold
     * the stored truck and route values from before any edit on this screen; backHandle compares
     * against them.
     */
    private String lastHeight = CldTruckLibUtil.getTruckHeight();
    private String lastWidth = CldTruckLibUtil.getTruckWidth();
    private String lastWeight = CldTruckLibUtil.getTruckWeight();
    private String lastLength = CldTruckLibUtil.getTruckLength();
    private int lastAxlesNum = CldTruckLibUtil.getTruckCarAxles();
    private int lastCarModel = CldTruckLibUtil.getTruckCarModel();
    private boolean isIgnoreLimit = CldRoutePreUtil.getLiMitDrive();
    private boolean isAvoidBusy = CldRoutePreUtil.getAvoidBusy();
    private boolean isInitEnterprise = CldRoutePreUtil.getEnterpriseRoute(); //初始进入保存的值
    private int lastWeightPlanRoute = CldRoutePreUtil.getWeightPlanRoute();
    /**
     * Dispatches messages posted to this mode by their what code; unknown codes are ignored.
     */
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context context, Message msg) {
            switch (msg.what) {
                case 2299:
                    Toast.makeText(HFModesManager.getContext(), "请输入具体参数", Toast.LENGTH_SHORT).show();
                    break;
                // Route result: stores the frame's passed points in the route cache, closes the
                // progress dialog, opens the mode registered as "A2" and bumps the comment
                // counter.
                case 2022:
                    // A detached fragment has no activity, so the whole step, including cancelling
                    // the progress, is skipped.
                    if (getActivity() == null) {
                        return;
                    }
                    if (CldDriveRouteUtil.getFramePassed() == null) {
                        CldRouteCacheUtil.mPassed = null;
                    } else {
                        CldRouteCacheUtil.mPassed = CldDriveRouteUtil.getFramePassed();
                    }
                    CldProgress.cancelProgress();
                    HFModesManager.createMode(CldNaviCtx.getClass("A2"));
                    CldGuideCommentUtils.addRecodeTimes();
                    break;
                // Codes 2023 and 2021 just hand the message or this fragment to the route toast
                // helpers.
                case 2023:
                    CldUiRouteUtil.showCalFailToast(getContext(), msg);
                    break;
                case 2021:
                    CldUiRouteUtil.showCalStartToast(CldModeY10_1.this);
                    break;
                // Only an Integer payload is used; it goes through the same 3/1/2 mapping as the
                // initial weight-route text.
                case 2366:
                    if (msg.obj instanceof Integer) {
                        updateWeightRouteText((Integer) msg.obj);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shared click handler; checkboxes and their surrounding rows map to the same action, so
     * tapping either toggles the same option.
     */
    private View.OnClickListener commonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_imgbtn:
                    // Same gate as the hardware back key: an empty or zero weight keeps the user
                    // here with a prompt.
                    if (iscanBack()) {
                        backHandle();
                    } else {
                        CldInputMethodHelper.hideSoftInput(getActivity());
                        CldModeUtils.showToast("请输入具体参数");
                    }
                    break;
                case R.id.layout_route:
                    // The weight is saved before opening the sub-screen so it is not lost; an
                    // invalid weight blocks navigation.
                    if (saveTruckParam()) {
                        Intent intent = new Intent(getContext(), CldModeY2_M.class);
                        intent.putExtra("mode_type", 3);
                        HFModesManager.createMode(intent);
                    }
                    break;
                case R.id.layout_lwh:
                    if (saveTruckParam()) {
                        Intent intent = new Intent(getContext(), CldModeY1_M.class);
                        intent.putExtra("KEY_Y1_TRUCKPARAM_HASSET", true);
                        HFModesManager.createMode(intent);
                    }
                    break;
                case R.id.rl_guihua_weight:
                    // Tapping anywhere on the weight row opens the soft keyboard on the edit field
                    // inside it.
                    View editView = realWeightLay.findViewById(R.id.realweight_editetext);
                    EditInputUtil.showSoftInput(editView);
                    break;
                case R.id.first_highway_checkbox:
                    updateChoose(2);
                    break;
                case R.id.highway_lay:
                    updateChoose(2);
                    break;
                case R.id.lesshighway_checkbox:
                    updateChoose(16);
                    break;
                case R.id.lesshighway_lay:
                    updateChoose(16);
                    break;
                case R.id.enterproseRoute_checkbox:
                    enterpriseButtonHandle();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Route preference read in initControls; backHandle compares it with the value it has just
     * saved to detect a change.
     */
    private int routePlanMode = 0;

    @Override
    protected boolean onInit() {
        // The intent is read before initControls because from decides visibility and the
        // enterprise restore there.
        Intent intent = getIntent();
        if (intent != null) {
            from = intent.getIntExtra("from", 1);
            type = intent.getStringExtra("type");
        }
        initDatas();
        // initLayers must run before initControls, which looks up every view inside childitem.
        initLayers();
        initControls();
        refreshDatas();
        return super.onInit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume keeps the keyboard hidden and pans instead of resizing when it does appear.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    protected boolean initControls() {
        setOnMessageListener(new HMIOnMessageListener());
        RelativeLayout compay_lay = (RelativeLayout)childitem.findViewById(R.id.commpany_lay);
        // The company (enterprise route) row shows only for a waybill route not launched with from
        // 2.
        if (CldDriveRouteUtil.isWayBillRoute && from != 2) {
            compay_lay.setVisibility(View.VISIBLE);
        } else {
            compay_lay.setVisibility(View.GONE);
        }
        hide1_lay = (RelativeLayout)childitem.findViewById(R.id.hide1_lay);
        hide2_lay = (RelativeLayout)childitem.findViewById(R.id.hide2_lay);
        back_imgbtn = (ImageView)childitem.findViewById(R.id.back_imgbtn);
        changeButtonSize((RelativeLayout)childitem.findViewById(R.id.title_layout), back_imgbtn);
        highway_lay = (RelativeLayout)childitem.findViewById(R.id.highway_lay);
        lesshighway_lay = (RelativeLayout)childitem.findViewById(R.id.lesshighway_lay);
        avoidBusyButton = (CustomButton)childitem.findViewById(R.id.avoidbusy_checkbox);
        firstHighwayButton = (CustomButton)childitem.findViewById(R.id.first_highway_checkbox);
        lessHighwayButton = (CustomButton)childitem.findViewById(R.id.lesshighway_checkbox);
        ignoreLimitButton = (CustomButton)childitem.findViewById(R.id.limitdrive_chechbox);
        realweight_editetext = (EditText)childitem.findViewById(R.id.realweight_editetext);
        enterpriseRouteButton = (CustomButton)childitem.findViewById(R.id.enterproseRoute_checkbox);
        realWeightLay = (RelativeLayout)childitem.findViewById(R.id.rl_guihua_weight);

        mLayoutWeightRoute = (RelativeLayout)childitem.findViewById(R.id.layout_route);
        mLayoutWeightRoute.setOnClickListener(commonListener);
        mLayoutLWH = (RelativeLayout)childitem.findViewById(R.id.layout_lwh);
        mLayoutLWH.setOnClickListener(commonListener);
        tvWeightRoute = (CustomTextView)childitem.findViewById(R.id.tv_route);
        tvLWH = (CustomTextView)childitem.findViewById(R.id.tv_lwh);

        // Stored value 2 selects first-highway and 16 selects less-highway; any other value, such
        // as 1, hits the default branch and changes nothing. The matching statistics event is also
        // sent here.
        routePlanMode = CldRoutePreUtil.getPreference();
        updateChoose(routePlanMode);
        back_imgbtn.setOnClickListener(commonListener);
        // The weight text is attached to EditInputUtil's text listener after the stored weight is
        // filled in.
        realweight_editetext.setText(CldTruckLibUtil.getTruckWeight());
        EditInputUtil.setTextChangedListener(realweight_editetext);
        firstHighwayButton.setOnClickListener(commonListener);
        lessHighwayButton.setOnClickListener(commonListener);
        highway_lay.setOnClickListener(commonListener);
        lesshighway_lay.setOnClickListener(commonListener);
        realWeightLay.setOnClickListener(commonListener);
        avoidBusyButton.setSelected(CldRoutePreUtil.getAvoidBusy());
        ignoreLimitButton.setSelected(CldRoutePreUtil.getLiMitDrive());
        // This toggle only flips its own selection and logs a statistic; the value is persisted in
        // backHandle.
        ignoreLimitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.isSelected()) {
                    v.setSelected(false);
                    if (from == 1) {
                        CldNvStatistics.onEvent("eNavi_Limit", "eNavi_Limit_Result_NoSet");
                    } else {
                        CldNvStatistics.onEvent("eNavi_Limit", "eNavi_Limit_Parm_NoSet");
                    }
                } else {
                    v.setSelected(true);
                    if (from == 1) {
                        CldNvStatistics.onEvent("eNavi_Limit", "eNavi_Limit_Result_Set");
                    } else {
                        CldNvStatistics.onEvent("eNavi_Limit", "eNavi_Limit_Parm_Set");
                    }
                }
            }
        });
        // Flips selection and the static isAvoidBusy flag. Without a network connection both end
        // up false, so the option cannot be turned on offline, though the "on" statistic has
        // already been sent.
        avoidBusyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.isSelected()) {
                    v.setSelected(false);
                    CldTruckLibUtil.isAvoidBusy = false;
                } else {
                    v.setSelected(true);
                    CldTruckLibUtil.isAvoidBusy = true;
                    CldLog.d("Statistics", "onEvent");
                    CldNvStatistics.onEvent("eRouteCondition_Event", "eRouteCondtion_AvoidTmcValue");
                }
                if (!CldNaviUtil.isNetConnected()) {
                    avoidBusyButton.setSelected(false);
                    CldTruckLibUtil.isAvoidBusy = false;
                }
            }
        });
        enterpriseRouteButton.setOnClickListener(commonListener);
        // Restores the enterprise state under the same condition as the company row, plus the
        // stored preference, and greys out the other controls.
        if (CldDriveRouteUtil.isWayBillRoute && CldRoutePreUtil.getEnterpriseRoute() && from != 2) {
            enterpriseRouteButton.setSelected(true);
            enableEnterpriseRoute(true);
        }
        initWidgets();
        return true;
    }

    private void initWidgets() {
        // Uses the construction-time snapshots, so the texts start from the stored values.
        updateWeightRouteText(lastWeightPlanRoute);
        updateTruckLWHText(lastLength, lastWidth, lastHeight);
    }

    /**
     * Maps 3, 1 and 2 to their labels; any other value leaves the text unchanged. The null check
     * covers a call before initControls has found the view.
     */
    private void updateWeightRouteText(int type) {
        if (tvWeightRoute != null) {
            switch (type) {
                case 3:
                    tvWeightRoute.setText("回避限重");
                    break;
                case 1:
                    tvWeightRoute.setText("不回避限重,也不提醒");
                    break;
                case 2:
                    tvWeightRoute.setText("不回避限重,仅提醒");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Adds only the non-empty parts. For example, length "9.6", width "" and height "4" give
     * "长度:9.6米  高度:4米  " with its trailing spaces; all three empty clear the text.
     */
    private void updateTruckLWHText(String length, String width, String height) {
        if (tvLWH != null) {
            StringBuilder s = new StringBuilder();
            if (!TextUtils.isEmpty(length)) {
                s.append("长度:").append(length).append("米  ");
            }
            if (!TextUtils.isEmpty(width)) {
                s.append("宽度:").append(width).append("米  ");
            }
            if (!TextUtils.isEmpty(height)) {
                s.append("高度:").append(height).append("米  ");
            }
            tvLWH.setText(s.toString());
        }
    }

    @Override
    protected boolean onReEnter() {
        String length = CldTruckLibUtil.getTruckLength();
        String width = CldTruckLibUtil.getTruckWidth();
        String height = CldTruckLibUtil.getTruckHeight();
        updateTruckLWHText(length, width, height);
        if (realweight_editetext != null) {
            realweight_editetext.setText(CldTruckLibUtil.getTruckWeight());
        }
        return false;
    }

    /**
     * Enabling creates two new "hide" images. One spans from the avoidCongestion row to the bottom
     * of lesshighway_lay, and the other covers layout_prefrences2. Disabling removes the images
     * last stored in hide1 and hide2.
     */
    private void enableAshes(boolean isEnable) {
        if (isEnable) {
            hide1 = new ImageView(getActivity());
            hide2 = new ImageView(getActivity());
            hide1.setBackgroundDrawable(getResources().getDrawable(R.drawable.hide));
            hide2.setBackgroundDrawable(getResources().getDrawable(R.drawable.hide));
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_TOP, R.id.avoidCongestion);
            lp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.lesshighway_lay);
            hide1_lay.addView(hide1, lp);
            RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp2.addRule(RelativeLayout.ALIGN_TOP, R.id.layout_prefrences2);
            lp2.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.layout_prefrences2);
            lp2.addRule(RelativeLayout.ALIGN_LEFT, R.id.layout_prefrences2);
            lp2.addRule(RelativeLayout.ALIGN_RIGHT, R.id.layout_prefrences2);
            hide2_lay.addView(hide2, lp2);
        } else {
            hide1_lay.removeView(hide1);
            hide2_lay.removeView(hide2);
        }
        childitem.invalidate();
    }

    /**
     * Greys out and disables every route option and the weight input while the enterprise route is
     * on, and reports status 1 (on) or 0 (off) to the uploader.
     */
    private void enableEnterpriseRoute(boolean isEnable) {
        if (isEnable) {
            enableAshes(true);
            avoidBusyButton.setEnabled(false);
            ignoreLimitButton.setEnabled(false);
            firstHighwayButton.setEnabled(false);
            lessHighwayButton.setEnabled(false);
            highway_lay.setEnabled(false);
            lesshighway_lay.setEnabled(false);
            realweight_editetext.setEnabled(false);
            realWeightLay.setEnabled(false);
            EnterPriseGuideUploader.uploadGuideStaus(1);
        } else {
            enableAshes(false);
            hide2_lay.removeView(hide2);
            avoidBusyButton.setEnabled(true);
            ignoreLimitButton.setEnabled(true);
            firstHighwayButton.setEnabled(true);
            lessHighwayButton.setEnabled(true);
            highway_lay.setEnabled(true);
            lesshighway_lay.setEnabled(true);
            realweight_editetext.setEnabled(true);
            realWeightLay.setEnabled(true);
            EnterPriseGuideUploader.uploadGuideStaus(0);
        }
    }

    @Override
    protected boolean initLayers() {
        layoutInflater = LayoutInflater.from(getContext());
        // Inflated without a parent and then added to the mode layer filling it at position 0,0.
        childitem = (ScrollView)layoutInflater.inflate(R.layout.presetting, null);
        getLayer("Mode_Layer").addView(childitem, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT,
                0, 0));
        return true;
    }

    /**
     * Sets the title bar height and the back button size from the scaled value 100. It then pads
     * the button so a 48-unit icon, scaled by the smaller screen factor, sits centred.
     */
    private void changeButtonSize(RelativeLayout viewParent, ImageView imageView) {
        if (viewParent == null || imageView == null) {
            return;
        }
        int par = CldModeUtils.getScaleY(100);
        // The cast requires the title layout to sit inside a LinearLayout.
        LinearLayout.LayoutParams paramsParent = (LinearLayout.LayoutParams)viewParent.getLayoutParams();
        paramsParent.height = par;
        viewParent.setLayoutParams(paramsParent);
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = CldModeUtils.getScaleX(100);
        params.height = par;
        imageView.setLayoutParams(params);
        float icon = 48.0f;
        HFModeWidget mode = getCurrentMode();
        float scaleX = mode.getXScaleFactor();
        float scaleY = mode.getYScaleFactor();
        if (scaleX > scaleY) {
            icon *= scaleY;
        } else {
            icon *= scaleX;
        }
        // For example, width 150, height 120 and icon 57.6 give horizontal padding round(46.2)=46
        // and vertical padding round(31.2)=31.
        int leftright = Math.round((params.width - icon) / 2.0f);
        int topbottom = Math.round((params.height - icon) / 2.0f);
        imageView.setPadding(leftright, topbottom, leftright, topbottom);
    }

    /**
     * The two highway choices exclude each other. Selecting one clears the other, and tapping a
     * selected one clears it, leaving neither, which backHandle saves as preference 1.
     */
    private void updateChoose(int i) {
        switch (i) {
            case 2:
                if (firstHighwayButton.isSelected()) {
                    firstHighwayButton.setSelected(false);
                    CldNvStatistics.onEvent("eRouteCondition_Event", "eRouteCondtion_SuggesttedValue");
                } else {
                    firstHighwayButton.setSelected(true);
                    lessHighwayButton.setSelected(false);
                    CldNvStatistics.onEvent("eRouteCondition_Event", "eRouteCondtion_LeastTollValue");
                }
                break;
            case 16:
                if (lessHighwayButton.isSelected()) {
                    lessHighwayButton.setSelected(false);
                    CldNvStatistics.onEvent("eRouteCondition_Event", "eRouteCondtion_SuggesttedValue");
                } else {
                    lessHighwayButton.setSelected(true);
                    firstHighwayButton.setSelected(false);
                    CldNvStatistics.onEvent("eRouteCondition_Event", "eRouteCondtion_HighWayValue");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Rejects a trimmed weight that is empty or parses to 0, for example "  0 ". Otherwise it
     * hides the keyboard and stores the parsed weight; callers proceed only on true.
     */
    private boolean saveTruckParam() {
        String vw = realweight_editetext.getText().toString().trim();
        float vWeight = CldNumber.parseFloat(vw);
        if (TextUtils.isEmpty(vw) || vWeight == 0) {
            CldModeUtils.showToast("请输入具体参数");
            return false;
        }
        CldInputMethodHelper.hideSoftInput(getActivity());
        CldTruckLibUtil.saveTruckWeight(CldNumber.parseFloat(vw));
        return true;
    }

    /**
     * Returns true only when the untrimmed text is non-empty and parses to a non-zero double.
     */
    private boolean iscanBack() {
        String vw = realweight_editetext.getText().toString();
        if (!TextUtils.isEmpty(vw)) {
            double vWeight = CldNumber.parseDouble(vw);
            return (vWeight != 0);
        }
        return false;
    }

    /**
     * The progress-dialog cancel callback aborts the route plan in progress.
     */
    @Override
    public void onCancel() {
        CldDriveRouteUtil.cancleRoutePlan();
    }

    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
        // Only the back key's key-up is consumed; the key-down and all other events return false.
        if (event.eventType == HPWidgetEventType.eWidgetEventType_Key) {
            // 返回键抬起
            if (event.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
                    if (iscanBack()) {
                        backHandle();
                    } else {
                        CldInputMethodHelper.hideSoftInput(getActivity());
                        CldModeUtils.showToast("请输入具体参数");
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 返回时的处理
     */
    private void backHandle() {
        // 保存设置
        CldRoutePreUtil.setAvoidBusy(avoidBusyButton.isSelected());
        // Preference codes saved: 2 first-highway, 16 less-highway, 1 when neither is selected.
        CldRoutePreUtil.setLimitDrive(ignoreLimitButton.isSelected());
        if (firstHighwayButton.isSelected()) {
            CldRoutePreUtil.setPreference(2);
        } else if (lessHighwayButton.isSelected()) {
            CldRoutePreUtil.setPreference(16);
        } else {
            CldRoutePreUtil.setPreference(1);
        }
        // The result is not checked here; callers reach backHandle only after iscanBack accepts
        // the weight.
        saveTruckParam();
        // Returning first makes getCurrentMode below refer to the previous mode, which receives
        // the 2020 messages.
        HFModesManager.returnMode();

        if (type != null && type.equals("1")) {
            boolean isChanged = false; // 参数发生了变动
            // The weight is compared as raw text against the stored string snapshot, so any
            // textual difference counts as a change.
            String weight = realweight_editetext.getText().toString();
            String width = CldTruckLibUtil.getTruckWidth();
            String height = CldTruckLibUtil.getTruckHeight();
            String length = CldTruckLibUtil.getTruckLength();
            int planRoute = CldRoutePreUtil.getWeightPlanRoute();
            int nAxlesNum = CldTruckLibUtil.getTruckCarAxles();
            int carModel = CldTruckLibUtil.getTruckCarModel();
            if ((isAvoidBusy != avoidBusyButton.isSelected())
                    || (isIgnoreLimit != ignoreLimitButton.isSelected()) 
                    || routePlanMode != CldRoutePreUtil.getPreference()
                    || !lastWeight.equals(weight) || !lastHeight.equals(height)
                    || !lastLength.equals(length) || !lastWidth.equals(width) 
                    || lastWeightPlanRoute != planRoute || lastAxlesNum != nAxlesNum
                    || lastCarModel != carModel) {
                isChanged = true;
            }
            // With the enterprise toggle unchanged and other values changed, plain 2020 is sent.
            // When the toggle itself changed, 2020 with argument 1 is sent. With no change,
            // nothing is sent.
            if ((enterpriseRouteButton.isSelected() == isInitEnterprise) && isChanged) {
                // 路线参数改变，重新算路
                HFModesManager.getCurrentMode().sendEmptyMessage(2020);
            } else if (enterpriseRouteButton.isSelected() != isInitEnterprise) {
                // 企业路线设置改变
                HFModesManager.getCurrentMode().sendMessage(2020, 1);
            }
        }
    }

    /**
     * 企业路线按钮处理
     */
    private void enterpriseButtonHandle() {
        // Turning the enterprise route off needs confirmation, while turning it on applies at
        // once. Both persist the setting immediately rather than waiting for backHandle.
        if (enterpriseRouteButton.isSelected()) {
            // 开启状态，提示弹框
            CldPromptDialog.createPromptDialog(getActivity(), -1, R.string.enterprise_route_affirm,
                    R.string.prompt_dialog_sure, R.string.prompt_dialog_cancel, new CldPromptDialog.PromptDialogListener() {

                        @Override
                        public void onSure() {
                            enterpriseRouteButton.setSelected(false);
                            CldRoutePreUtil.setEnterpriseRoute(false);
                            enableEnterpriseRoute(false);
                            Toast.makeText(getActivity(), "重新规划路线...", Toast.LENGTH_SHORT).show();
                            // Leaves and requests recalculation directly, without running
                            // backHandle, so the other toggles and weight edited here are not
                            // saved on this path.
                            HFModesManager.returnMode();
                            HFModesManager.getCurrentMode().sendEmptyMessage(2020);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
        } else {
            // 关闭状态，打开
            enterpriseRouteButton.setSelected(true);
            CldRoutePreUtil.setEnterpriseRoute(true);
            enableEnterpriseRoute(true);
        }
    }

    @Override
    protected String getModeName() {
        // Layout name this mode is registered under.
        return "Y10.lay";
    }

    /**
     * Empty hooks called from onInit, around the view setup.
     */
    private void initDatas() {
    }

    private void refreshDatas() {
    }

}
