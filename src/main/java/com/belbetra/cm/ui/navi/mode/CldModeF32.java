/*
 * Lets the user pick a road-event type and reports it at the current location. onInit turns map GL
 * rendering off; each of the six type buttons sets EvtReason and calls reportEvent, which fills a
 * CldEventReportInfor from GPS and road position, returns to the previous mode with rendering back
 * on, submits the report and records statistics from drive distance, remaining route distance and
 * average speed. The close buttons restore rendering and return without reporting.
 */
package com.belbetra.cm.ui.navi.mode;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.util.CldReportUtil;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.nv.guide.CldDriveAchievement;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.ols.module.scat.bean.CldEventReportInfor;

import hmi.packages.HPGLRenderer;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPLocAPI;

/**
 * 
 * 事件上报时，选择事件类型的界面
 */
public class CldModeF32 extends BaseHFModeFragment {

    private final int WIDGET_ID_CONGESTION = 1;// 交通拥堵
    private final int WIDGET_ID_ACCIDENT = 2;// 交通事故
    private final int WIDGET_ID_POLICE = 3;// 交警查岗
    private final int WIDGET_ID_ROAD_CLOSE = 4;// 道路关闭
    private final int WIDGET_ID_CONSTRUCT = 5;// 道路施工
    private final int WIDGET_ID_PLASH = 6;// 其他
    private final int WIDGET_ID_CLOSE = 7; //退出按钮
    private final int WIDGET_ID_ASHES = 8;//底部X按钮

    /**
     * Only EvtReason changes per click; direction 1, source 2, empty text and null photo/voice
     * paths are never reassigned here, so every report carries them.
     */
    private int EvtDirection = 1;// 方向，1
    private int EvtReason = 2;// 事件类型，2
    private int EvtSource = 2;// 事件来源，2
    private String Content = "";// 上报文字
    private String RoadDesc = "";// 道路描述
    private String PhotoFileName = null;// 图片
    private String VoiceFileName = null;// 语音
    @Override
	protected boolean onInit() {
        // Both ways out of this screen turn rendering back on before returnMode.
        HPGLRenderer.setMapGLRenderer(false);
        initLayers();
        initControls();
        return super.onInit();
	}

    @Override
    protected boolean initLayers() {
    	return false;
    }

	@Override
	protected boolean initControls() {
        HMIOnCtrlClickListener ctrl = new HMIOnCtrlClickListener();
        bindControl(WIDGET_ID_CONGESTION, "btnCongestion", ctrl);
        bindControl(WIDGET_ID_ACCIDENT, "btnAccident", ctrl);
        bindControl(WIDGET_ID_POLICE, "btnVisit", ctrl);
        bindControl(WIDGET_ID_ROAD_CLOSE, "btnARoad", ctrl);
        bindControl(WIDGET_ID_CONSTRUCT, "btnConstruction", ctrl);
        bindControl(WIDGET_ID_PLASH, "btnOther", ctrl);
        bindControl(WIDGET_ID_CLOSE, "btnClose", ctrl);
        bindControl(WIDGET_ID_ASHES, "imgAshes", ctrl);
		return false;
	}

    @Override
    public void onResume() {
        // Any progress indicator still showing when the screen resumes is dismissed.
        if (CldProgress.isShowProgress()) {
            CldProgress.cancelProgress();
        }
        super.onResume();
    }

    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget widget) {
            int id = widget.getId();
            switch (id) {
            case WIDGET_ID_CONGESTION://交通拥堵
                // Each button stores its own type code (2, 3, 1, 8, 7, 15) before the shared
                // report path.
                EvtReason = 2;
                reportEvent();
                break;
            case WIDGET_ID_ACCIDENT://交通事故
                EvtReason = 3;
                reportEvent();
                break;
            case WIDGET_ID_POLICE://交警查岗
                EvtReason = 1;
                reportEvent();
                break;
            case WIDGET_ID_ROAD_CLOSE://道路关闭
                EvtReason = 8;
                reportEvent();
                break;
            case WIDGET_ID_CONSTRUCT://道路施工
                EvtReason = 7;
                reportEvent();
                break;
            case WIDGET_ID_PLASH://其他
                EvtReason = 15;
                reportEvent();
                break;
            case WIDGET_ID_CLOSE://退出按钮
            case WIDGET_ID_ASHES://底部X按钮
                // Leaving this way sends no report.
                HPGLRenderer.setMapGLRenderer(true);
                HFModesManager.returnMode();
                break;
            default:
                break;
            }
		}
	}

    private void reportEvent() {
        CldLocator.GPSPosInfo gpsPosInfo = CldLocator.getGpsPosInfo();
        CldEventReportInfor infor = new CldEventReportInfor();
        // Coordinates, road, direction and speed are set only with a GPS fix; without one those
        // fields keep whatever CldEventReportInfor starts with.
        if (gpsPosInfo != null) {
            infor.lX = gpsPosInfo.x;
            infor.lY = gpsPosInfo.y;
            infor.lZ = gpsPosInfo.z;

            // Road id, cell and direction also need a current matched position.
            HPLocAPI.HPLocCurrentPosition pos = CldLocator.getCurrentPosition();
            if (pos != null) {
                infor.lRoadUid = pos.lUID;
                infor.lCellId = pos.lCellID;
                infor.iDirection = pos.b9Direction;
            }
            if (gpsPosInfo.gpsInfo != null) {
                // Speeds are scaled by 1000 and truncated; e.g. 12.3456 becomes 12345.
                infor.lSpeed = (int) (gpsPosInfo.gpsInfo.dSpeed * 1000.0);
                infor.lSpeedAvg = (int) (gpsPosInfo.gpsInfo.dAvgSpeed * 1000.0);
            }
        }
        
        // The int codes are narrowed to short for the report fields.
        infor.iEventDirect = (short) EvtDirection;
        infor.iEventType = (short) EvtReason;
        infor.iEventSource = (short) EvtSource;
        infor.sEventContent = Content;
        infor.sRoadDescribe = RoadDesc;
        infor.photoPath = PhotoFileName;
        infor.voicePath = VoiceFileName;
        infor.lRegionCode = CldLocator.getLocationDistrictID();

        // The screen is left before the report is submitted, so submission happens after
        // returnMode.
        HPGLRenderer.setMapGLRenderer(true);
        HFModesManager.returnMode();
        // 上报事件
        CldReportUtil.reportEvent(infor);
        int drivedistance = CldDriveAchievement.getInstance().getDriveDistance();
        // A distance of exactly 100 matches neither this check nor the >100 check below.
        if (drivedistance < 100) {
            CldNvStatistics.onEvent("eReport_Event", "eReport_NoMoveValue");
        }
        HPGuidanceAPI.HPGDInfo gdInfo = CldGuide.getGdInfo(false);
        // Counts reports made near the end of an active route, under 500 remaining after more than
        // 100 driven.
        if (gdInfo != null && (gdInfo.lRemDistance < 500) && (drivedistance > 100)) {
            CldNvStatistics.onEvent("eReport_Event", "eReport_NearByDestValue");
        }
        CldLocator.GPSInfo gpsInfo = CldLocator.getGpsInfo();
        // A missing GPS info falls into the else branch and is counted as the low-speed case.
        if (gpsInfo != null && gpsInfo.dAvgSpeed > 20) {
            CldNvStatistics.onEvent("eReport_Event", "eReport_More20Value");
        } else {
            CldNvStatistics.onEvent("eReport_Event", "eReport_Less20Value");
        }
    }

	@Override
	protected String getModeName() {
		return "F32.lay";
    }
}
