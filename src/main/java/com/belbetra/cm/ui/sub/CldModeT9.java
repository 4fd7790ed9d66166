/*
 * Shows a report panel that slides up from the bottom of the screen. Each icon on the panel either
 * sends an event report built from the current location, or opens another mode through an Intent.
 * onInit fixes the order of setup: the inflater is stored first, then initLayers inflates the
 * layout and fills every view field, and only then does initControls attach listeners to those
 * views. layMode is set in initControls and read later by the layout callback and by resetLayout,
 * which both size it to the screen height minus the status bar. Message 2256 and the close and
 * background taps all leave through HFModesManager.returnMode().
 */
package com.belbetra.cm.ui.sub;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.claim.mode.CldModeS_5;
import com.belbetra.cm.ui.feedback.mode.CldModeE9;
import com.belbetra.cm.ui.feedback.mode.CldModeE91;
import com.belbetra.cm.ui.navi.util.CldReportUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.CldDriveAchievement;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.module.scat.bean.CldEventReportInfor;

import hmi.packages.HPGLRenderer;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPLocAPI;

public class CldModeT9 extends BaseHFModeFragment implements View.OnClickListener {
    private RelativeLayout mLayoutBg;
    private LinearLayout mLayoutMain;
    private ImageButton mBtnClose;
    private ImageView mImgjam;
    private ImageView mImgaccident;
    private ImageView mImgpolice;
    private ImageView mImgwork;
    private ImageView mImgwaterlogging;
    private ImageView mImgclosed;
    private ImageView mImgwrong;
    private ImageView mImgnew;
    private ImageView mImgfeedback;
    private TextView mTvjam;
    private TextView mTvaccident;
    private TextView mTvpolice;
    private TextView mTvwork;
    private TextView mTvwaterlogging;
    private TextView mTvclosed;
    private TextView mTvwrong;
    private TextView mTvnew;
    private TextView mTvfeedback;
    private RelativeLayout mLayoutbaocuo;
    private RelativeLayout mLayoutfankui;
    private RelativeLayout mLayoutclosed;
    private RelativeLayout mLayoutpolice;
    private RelativeLayout mLayoutwaterlogging;
    private RelativeLayout mLayoutwork;
    private RelativeLayout mLayoutaccident;
    private RelativeLayout mLayoutxinzeng;
    private RelativeLayout mLayoutjam;
    private View mView;
    private LayoutInflater mInflater;
    private HFLayerWidget layMode;

    @Override
    protected boolean onInit() {
        // initLayers reads this field, so it must be set before initLayers is called.
        mInflater = getActivity().getLayoutInflater();
        initLayers();
        initControls();
        return super.onInit();
    }

    @Override
    protected boolean initControls() {
        setOnMessageListener(new HMIOnMessageListener());
        // This is the same layer that initLayers inflated into. It is kept in a field because the
        // layout callback and resetLayout resize it later.
        layMode = getLayer("Mode_Layer");
        // Tapping the dimmed background closes the mode, like the close button. The main panel
        // gets a listener too, but its id has no case in onClick. Its taps land in the default
        // branch and do nothing, so they are taken by the panel and never reach the background.
        mLayoutBg.setOnClickListener(this);
        mLayoutMain.setOnClickListener(this);
        mImgjam.setOnClickListener(this);
        mImgaccident.setOnClickListener(this);
        mImgpolice.setOnClickListener(this);
        mImgwork.setOnClickListener(this);
        mImgwaterlogging.setOnClickListener(this);
        mImgclosed.setOnClickListener(this);
        mImgwrong.setOnClickListener(this);
        mImgnew.setOnClickListener(this);
        mImgfeedback.setOnClickListener(this);
        mBtnClose.setOnClickListener(this);
        
        // The height can only be set once layout has run. This listener runs on the first global
        // layout and then removes itself, so the resize happens once. resetLayout handles later
        // changes.
        mTvfeedback.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                int statusHeight = CldModeUtils.getStatusBarHeight();
                AbsoluteLayout.LayoutParams laParams = (AbsoluteLayout.LayoutParams) layMode.getLayoutParams();
                // For example, a screen height of 1920 and a status bar of 60 give a layer 1860
                // high.
                laParams.height = HFModesManager.getScreenHeight() - statusHeight;
                layMode.setLayoutParams(laParams);
                // Before API 16 the removal method had the older name
                // removeGlobalOnLayoutListener. Calling removeOnGlobalLayoutListener on those
                // devices would fail.
                if (Build.VERSION.SDK_INT < 16) {
                    mTvfeedback.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    mTvfeedback.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

            }
        });
        
        return false;
    }

    @Override
    protected boolean initLayers() {
        HFLayerWidget layer = getLayer("Mode_Layer");
        // With a non-null root, inflate attaches the layout to the layer and returns the root
        // itself. So mView is the layer, and every findViewById below searches inside it.
        mView = mInflater.inflate(R.layout.t9_report_layout, layer);
        mLayoutBg = (RelativeLayout) mView.findViewById(R.id.layout_bg);
        mLayoutMain = (LinearLayout) mView.findViewById(R.id.layout_main);
        mLayoutbaocuo = (RelativeLayout) mView.findViewById(R.id.layout_wrong);
        mLayoutfankui = (RelativeLayout) mView.findViewById(R.id.layout_feedback);
        mLayoutclosed = (RelativeLayout) mView.findViewById(R.id.layout_closed);
        mLayoutpolice = (RelativeLayout) mView.findViewById(R.id.layout_police);
        mLayoutwaterlogging = (RelativeLayout) mView.findViewById(R.id.layout_waterlogging);
        mLayoutwork = (RelativeLayout) mView.findViewById(R.id.layout_work);
        mLayoutaccident = (RelativeLayout) mView.findViewById(R.id.layout_accident);
        mLayoutxinzeng = (RelativeLayout) mView.findViewById(R.id.layout_new);
        mLayoutjam = (RelativeLayout) mView.findViewById(R.id.layout_jam);
        mImgjam = (ImageView) mView.findViewById(R.id.img_jam);
        mImgaccident = (ImageView) mView.findViewById(R.id.img_accident);
        mImgpolice = (ImageView) mView.findViewById(R.id.img_police);
        mImgwork = (ImageView) mView.findViewById(R.id.img_work);
        mImgwaterlogging = (ImageView) mView.findViewById(R.id.img_waterlogging);
        mImgclosed = (ImageView) mView.findViewById(R.id.img_closed);
        mImgwrong = (ImageView) mView.findViewById(R.id.img_wrong);
        mImgnew = (ImageView) mView.findViewById(R.id.img_new);
        mImgfeedback = (ImageView) mView.findViewById(R.id.img_feedback);
        mTvjam = (TextView) mView.findViewById(R.id.tv_jam);
        mTvaccident = (TextView) mView.findViewById(R.id.tv_accident);
        mTvpolice = (TextView) mView.findViewById(R.id.tv_police);
        mTvwork = (TextView) mView.findViewById(R.id.tv_work);
        mTvwaterlogging = (TextView) mView.findViewById(R.id.tv_waterlogging);
        mTvclosed = (TextView) mView.findViewById(R.id.tv_closed);
        mTvwrong = (TextView) mView.findViewById(R.id.tv_wrong);
        mTvnew = (TextView) mView.findViewById(R.id.tv_new);
        mTvfeedback = (TextView) mView.findViewById(R.id.tv_feedback);
        mBtnClose = (ImageButton) mView.findViewById(R.id.btn_close);
        // The animation starts here, during inflation, so the panel is already moving before any
        // listeners are attached.
        setAnimate();
        return false;
    }

    /**
     * 开启动画
     */
    private void setAnimate() {
        // Starting translationY at the full display height places the panel just below the visible
        // area. It then slides to its laid-out position (0) over 300 ms and slows down as it
        // arrives.
        int height = getActivity().getWindowManager().getDefaultDisplay().getHeight();

        ObjectAnimator anim = ObjectAnimator.ofFloat(mLayoutMain, "translationY",
                new float[] { height, 0 });
        anim.setDuration(300);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.start();
    }

    @Override
    public void onClick(View v) {
        // A single Intent is created for every click. Only the three branches that open another
        // mode fill it in.
        Intent intent = new Intent();
        switch (v.getId()) {
        // The close button and the background share one branch, so both leave the mode the same
        // way.
        case R.id.btn_close:
        case R.id.layout_bg:
            HFModesManager.returnMode();
            break;
        case R.id.img_accident:
            // The value passed becomes event.iEventType in reportEvent, so each icon sends its own
            // fixed type id.
            reportEvent(3);
            break;
        case R.id.img_closed:
            reportEvent(8);
            break;
        case R.id.img_feedback:
            intent.setClass(getContext(), CldModeE91.class);
            // The "action" extra is set to true for both the feedback mode and the new-point mode.
            intent.putExtra("action", true);
            HFModesManager.createMode(intent);
            CldNvStatistics.onEvent("eReport_Event", "eReport_click_feedback");// 意见反馈
            break;
        case R.id.img_jam:
            reportEvent(2);
            break;
        case R.id.img_new:
            intent.setClass(getContext(), CldModeE9.class);
            intent.putExtra("action", true);
            HFModesManager.createMode(intent);
            CldNvStatistics.onEvent("eReport_Event", "eReport_click_new");// 建议添加新点
            break;
        case R.id.img_police:
            reportEvent(1);
            break;
        case R.id.img_waterlogging:
            reportEvent(15);
            break;
        case R.id.img_work:
            reportEvent(7);
            break;
        case R.id.img_wrong:
            intent.setClass(getContext(), CldModeS_5.class);
            // The error report opens CldModeS_5 with a "type" extra of 2, not the "action" flag
            // used by the other two modes.
            intent.putExtra("type", 2);
            HFModesManager.createMode(intent);
            CldNvStatistics.onEvent("eReport_Event", "eReport_click_point");// 报错反馈
            break;
        default:
            break;
        }
    }

    /**
     * 事件上报
     * 
     * @param faultId
     */
    private void reportEvent(int faultId) {
        // Only a non-test build that is in the environment's E mode is blocked; it shows a toast
        // and sends nothing. A test build can report in any mode.
        boolean isTestVersion = CldNaviUtil.isTestVerson();
        if (!isTestVersion && CldNvBaseEnv.isEMode()) {
            Toast.makeText(getContext(), "正式版工程模式不能报料", Toast.LENGTH_SHORT).show();
            return;
        }

        // All location fields are optional. With no GPS info the event keeps its default
        // coordinates, and the road, cell and speed values are only filled in when their own
        // sources are non-null.
        CldLocator.GPSPosInfo gpsPoseInfo = CldLocator.getGpsPosInfo();
        CldEventReportInfor event = new CldEventReportInfor();
        /**
         * 位置相关信息
         */
        if (gpsPoseInfo != null) {
            event.lX = gpsPoseInfo.x;
            event.lY = gpsPoseInfo.y;
            event.lZ = gpsPoseInfo.z;
            HPLocAPI.HPLocCurrentPosition curPos = CldLocator.getCurrentPosition();
            if (curPos != null) {
                event.lRoadUid = curPos.lUID;
                event.lCellId = curPos.lCellID;
                event.iDirection = curPos.b9Direction;
            }
            /**
             * GPS信息
             */
            if (gpsPoseInfo.gpsInfo != null) {
                // Speeds are scaled by 1000 and truncated to int, so 12.3456 becomes 12345.
                event.lSpeed = (int) (gpsPoseInfo.gpsInfo.dSpeed * 1000);
                event.lSpeedAvg = (int) (gpsPoseInfo.gpsInfo.dAvgSpeed * 1000);
            }
        }

        /**
         * 事件属性
         */
        event.iEventDirect = 1;
        // The event type is narrowed to short, so the ids used by onClick must fit in that range.
        event.iEventType = (short) faultId;
        event.iEventSource = 2;
        event.sEventContent = "";
        event.sRoadDescribe = "";
        event.photoPath = "";
        event.voicePath = "";
        event.lRegionCode = CldLocator.getLocationDistrictID();
        // The renderer call comes before the report is sent, so it runs on every report that
        // passes the test-build check above.
        HPGLRenderer.setMapGLRenderer(true);
        CldReportUtil.reportEvent(event);
        // The drive distance read here drives the two statistics below. A value below 100 counts
        // as not moving. The near-destination event needs more than 100, so a value of exactly 100
        // fires neither.
        int driveMileage = CldDriveAchievement.getInstance().getDriveDistance();
        /** 报料点零速百分之几值统计如下 **/
        if (driveMileage < 100) {
            CldNvStatistics.onEvent("eReport_Event", "eReport_NoMoveValue");
        }
        /** 报料点在目的地附近百分之几值统计如下 **/
        HPGuidanceAPI.HPGDInfo info = CldGuide.getGdInfo(false);
        // The near-destination event needs guidance info with less than 500 remaining. When
        // CldGuide returns null, the event is skipped.
        if (info != null && info.lRemDistance < 500 && driveMileage > 100) {
            CldNvStatistics.onEvent("eReport_Event", "eReport_NearByDestValue");
        }
        /** 报料点的平均速度大于或小于20km/h百分之几值分别统计如下： **/
        CldLocator.GPSInfo gpsInfo = CldLocator.getGpsInfo();
        // Exactly one of the two speed events is always sent. A null GPSInfo, or an average of
        // exactly 20.0, counts as the Less20 case.
        if (gpsInfo != null && gpsInfo.dAvgSpeed > 20.0) {
            CldNvStatistics.onEvent("eReport_Event", "eReport_More20Value");
        } else {
            CldNvStatistics.onEvent("eReport_Event", "eReport_Less20Value");
        }
    }

    /**
     * Message 2256 makes the mode return, the same as the close button. Any other message is
     * ignored.
     */
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context context, Message message) {
            int msgid = message.what;
            switch (msgid) {
            case 2256:
                HFModesManager.returnMode();
                break;
            default:
                break;
            }
        }

    }
    /**
     * This repeats the sizing from the one-shot layout callback, so later layout resets keep the
     * layer at screen height minus the status bar. It depends on layMode having been set by
     * initControls.
     */
    @Override
    protected void resetLayout() {
        super.resetLayout();
        int statusHeight = CldModeUtils.getStatusBarHeight();
        AbsoluteLayout.LayoutParams laParams = (AbsoluteLayout.LayoutParams) layMode.getLayoutParams();
        laParams.height = HFModesManager.getScreenHeight() - statusHeight;
        layMode.setLayoutParams(laParams);
    
    }
    @Override
    protected String getModeName() {
        // HFModesManager knows this mode by the name "T9.lay".
        return "T9.lay";
    }
}
