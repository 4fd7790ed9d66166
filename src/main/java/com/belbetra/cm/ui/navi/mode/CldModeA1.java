/*
 * Team travel version of the base A1 mode. It keeps travel overlay visibility in step on init and
 * resume, checks team messages on resume, and draws the team destination and member overlays from
 * framework messages. It also supplies its own guide presenter, traffic light and traffic tip
 * helpers to the base class.
 */
package com.belbetra.cm.ui.navi.mode;

import android.content.Context;
import android.os.Message;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.navi.displayer.CldCmGuidePresenter;
import com.belbetra.cm.ui.navi.displayer.CldGuidePresenter;
import com.belbetra.cm.ui.navi.util.CldCMTrafficLight;
import com.belbetra.cm.ui.navi.util.CldTrafficLight;
import com.belbetra.cm.ui.navi.util.CldTrafficTipUtil;
import com.belbetra.cm.ui.travel.util.CldModeG5Util;
import com.belbetra.cm.ui.travel.util.CldTravelMsgUtil;
import com.belbetra.cm.ui.travel.util.CldTravelOverlayUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.log.CldLog;
import com.belbetra.ols.module.team.bean.CldKJoinTeam;

import java.util.List;

public class CldModeA1 extends CldModeBaseA1
{

    @Override
    protected boolean onInit() {
        super.onInit();
        CldTravelOverlayUtil.updateTravelOverlayVisible(getCurrentMode());
        return true;
    }

    @Override
    public void onResume() {
        CldTravelOverlayUtil.updateTravelOverlayVisible(getCurrentMode());
        CldModeG5Util.getInstance().checkTeamMsg();
        super.onResume();
    }

    @Override
    protected boolean initControls() {
        super.initControls();
        return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean onHanderPrimaryMsg(Context ctx, Message msg) {
        switch (msg.what) {
            // When a team destination arrives and the last travel route applies, team navigation
            // starts and message 2026 is broadcast. A null obj does nothing.
            case 2340:
                if (msg.obj != null) {
                    CldTravelOverlayUtil
                            .drawTeamDest((CldKJoinTeam) msg.obj);
                    if (CldTravelMsgUtil.isLastTravelRoute()) {
                        CldModeG5Util.getInstance().startKTeamNavi();
                        HFModesManager.sendMessage(null, 2026, null, null);
                    }
                }
                break;
            case 2320://显示团队成员
                List mMembers = (List) msg.obj;
                // A null list is logged and is still passed to drawTeamMembers.
                if (msg.obj == null) {
                    CldLog.i("ModeA1", "车队成员更新--null");
                } else {
                    CldLog.i("ModeA1", "车队成员更新--" + mMembers.size());
                }
                CldTravelOverlayUtil.drawTeamMembers(mMembers);
                break;
            case 2321:
                // Message 2321 passes msg.obj on without a null check, whereas 2339 checks for
                // null before drawing.
                CldTravelOverlayUtil.drawTeamDest((CldKJoinTeam) msg.obj);
                break;
            case 2339:
                CldKJoinTeam team = (CldKJoinTeam)msg.obj;
                if (team!=null) {
                    CldTravelOverlayUtil.drawTeamDest(team);
                }
                break;
            case 2318://地图点击
                // Map clicks on member overlays are handled only in portrait and only when a
                // non-null list is given.
                if (CldModeUtils.isPortraitScreen()) {
                    if (msg.obj != null) {
                        CldModeG5Util.getInstance().dealClickMemberOverlays(getCurrentMode(), (List)msg.obj);
                    }
                }
                break;
            default:
                break;
        }
        // Every id, handled or not, returns false.
        return false;
    }

    @Override
    public boolean onClickPrimary(HFBaseWidget widget) {
        return false;
    }

    @Override
    protected CldGuidePresenter getGuidePresenter() {
        return new CldCmGuidePresenter();
    }

    @Override
    protected CldTrafficLight getTrafficLight(HFModeWidget rootView) {
        return new CldCMTrafficLight(this);
    }

    @Override
    protected CldTrafficTipUtil getTrafficTipUtil() {
        // The click listener inherited from the base class is passed so that traffic tips can bind
        // their widgets to it.
        return new CldTrafficTipUtil(this, mClickListener);
    }

    @Override
    public void msgGoAbsort() {
    }

}
