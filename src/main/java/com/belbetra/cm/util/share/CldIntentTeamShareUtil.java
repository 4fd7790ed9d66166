/*
 * Handles a team share link. It parses the team id, name and target coordinates from the
 * "&"-separated pairs, makes sure the user is logged in, and then joins that team. If the user is
 * already in a different team, showDialog asks before switching, unless the "Switch_OnlineTeam"
 * setting is true. switchHeart sends a share heartbeat carrying CldShareUtil.scode when one is set
 * and joins only if that call returns 0; without a code it joins directly. Parsed values live in
 * public static fields, so each joinShare call overwrites the previous link's data and later
 * callbacks read whatever is current.
 */
package com.belbetra.cm.util.share;

import android.content.Intent;
import android.text.TextUtils;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.wifisync.CldPndAppUpgradeUtil;
import com.belbetra.cm.ui.travel.mode.CldModeG11;
import com.belbetra.cm.ui.travel.util.CldModeG5Util;
import com.belbetra.cm.ui.travel.util.CldTravelUtil;
import com.belbetra.cm.ui.travel.util.CldUiTravel;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.route.CldRoutePreUtil;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.team.CldKTeamAPI;
import com.belbetra.ols.module.team.bean.CldKJoinTeamParm;
import com.belbetra.ols.module.team.bean.CldKSendShareHeartParm;
import com.belbetra.ols.module.team.bean.CldKTeamInfo;
import com.belbetra.ols.tools.model.ICldResultListener;
import com.belbetra.setting.CldSetting;
import com.belbetra.utils.CldNumber;

import hmi.packages.HPDefine;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class CldIntentTeamShareUtil {

    /**
     * Raw link from the latest joinShare call that had network.
     */
    public static String mUrlFormat;
    public static String mName;
    /**
     * Team id parsed from the "itemid" pair; 0 until a link sets it, and kept from an earlier link
     * if a new one lacks the key.
     */
    public static int mTeamId = 0;
    /**
     * Coordinates from the "tox" and "toy" pairs; read nowhere in this class.
     */
    public static int mtox = 0;
    public static int mtoy = 0;
    public static CldKTeamInfo teamInfo;

    public static void joinShare(String url) {
        // Without network the method returns before parsing, so the static fields keep the
        // previous link's values.
        if (!CldModeUtils.checkNet()) {
            ToastDialog.showToast(HFModesManager.getContext(), "网络不给力，请检查网络连接");
            return;
        }
        mUrlFormat = url;
        // Only "&" is split on, so the part before "?" stays attached to the first pair;
        // "x?itemid=7&name=a" gives "x?itemid=7", which still matches "itemid" and yields 7.
        String str[] = url.split("&");

        for (int i = 0; i < str.length; i++) {
            // Keys are matched with contains rather than equality, and only the segment after the
            // first "=" is used.
            if (str[i].contains("name")) {
                String name[] = str[i].split("=");
                if (name.length > 1) {
                    try {
                        // Form-style UTF-8 decoding turns "+" into a space and decodes %-escapes;
                        // a malformed escape throws IllegalArgumentException, which is caught so
                        // mName keeps its old value.
                        mName = URLDecoder.decode(name[1], "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (str[i].contains("tox")) {
                String toX[] = str[i].split("=");
                if (toX.length > 1) {
                    mtox = CldNumber.parseInt(toX[1]);
                }
            }
            if (str[i].contains("toy")) {
                String toY[] = str[i].split("=");
                if (toY.length > 1) {
                    mtoy = CldNumber.parseInt(toY[1]);
                }
            }
            if (str[i].contains("itemid")) {
                String itemid[] = str[i].split("=");
                if (itemid.length > 1) {
                    mTeamId = CldNumber.parseInt(itemid[1]);
                }
            }
        }

        // When logged out, the login mode opens and the join continues only after a login that
        // returns error 0.
        if (!CldKAccountAPI.getInstance().isLogined()) {
            CldKAccountUtil.getInstance().turnLoginMode(new CldKAccountUtil.ICldLoginModeListener() {

                @Override
                public void onReturnResult() {
                    // Leaving the login mode without a result just pops it, and nothing is joined.
                    HFModesManager.returnMode();
                }

                @Override
                public void onLoginResult(int error) {
                    // The login mode is popped first in both the success and failure branches.
                    HFModesManager.returnMode();
                    if (error == 0) {
                        if (CldKTeamAPI.getInstance().getMyJoinedTeam() != null
                                && mTeamId != CldKTeamAPI.getInstance().getMyJoinedTeam().tid)
                            showDialog();
                        else {
                            switchHeart();
                        }
                    }
                    else {
                        ToastDialog.showToast(HFModesManager.getContext(), "登录失败");
                    }

                }
            });
        } else {
            // Confirmation is needed only when a joined team exists and its tid differs from the
            // link's; with no team or the same tid, switchHeart runs directly.
            if (CldKTeamAPI.getInstance().getMyJoinedTeam() != null
                    && mTeamId != CldKTeamAPI.getInstance().getMyJoinedTeam().tid)
                showDialog();
            else {
                switchHeart();
            }
        }
    }

    private static void switchHeart() {
        // Cleared on every call, whether or not a share code is present.
        CldTravelUtil.scode = null;
        if (!TextUtils.isEmpty(CldShareUtil.scode)) {
            CldKSendShareHeartParm shareHeart = new CldKSendShareHeartParm();
            // Without a joined team, tid is left unset on the request.
            if (CldKTeamAPI.getInstance().getMyJoinedTeam() != null)
                shareHeart.tid = CldKTeamAPI.getInstance().getMyJoinedTeam().tid;
            shareHeart.kuid = (int) CldKAccountAPI.getInstance().getKuid();
            shareHeart.status = 2;
            // Falls back to the map centre when there is no location fix.
            HPDefine.HPWPoint request = CldLocator.getLocationPosition();
            if (request == null) {
                request = new HPDefine.HPWPoint();
                request.x = CldMapApi.getNMapCenter().x;
                request.y = CldMapApi.getNMapCenter().y;
            }
            shareHeart.reportx = (int) request.x;
            shareHeart.reporty = (int) request.y;
            // Seconds since the epoch.
            shareHeart.reporttime = System.currentTimeMillis() / 1000;
            shareHeart.scode = CldShareUtil.scode;
            shareHeart.prefer = CldRoutePreUtil.getPreference();
            // 服务码只用一次，用完清空
            CldShareUtil.scode = null;
            CldKTeamAPI.getInstance().sendShareHeart(shareHeart, new ICldResultListener() {

                @Override
                public void onGetResult(int arg0) {
                    CldLog.i("clp", "F81--共享心跳返回码--" + arg0);
                    // Joins only on result 0; any other code stops here with nothing but the log
                    // line.
                    if (arg0 == 0) {
                        joinTeam();
                    }

                }
            });
        } else {
            joinTeam();
        }
    }

    /** 加入车队 */
    public static void joinTeam() {
        // Uses mTeamId from the most recently parsed link.
        CldKJoinTeamParm param = new CldKJoinTeamParm();
        param.tid = mTeamId;
        String alias = "";
        // The nickname prefers the account alias and falls back to the user name when the alias is
        // empty.
        if (!TextUtils.isEmpty(CldKAccountAPI.getInstance().getUserInfoDetail().getUserAlias()))
            alias = CldKAccountAPI.getInstance().getUserInfoDetail().getUserAlias();
        else
            alias = CldKAccountUtil.getInstance().getUserName();
        param.nickname = alias;

        CldTravelUtil.getInstance().joinTraTeam(param, new CldTravelUtil.ITraJoinTeamListener() {
            @Override
            public void onJoinTeam(int resultCode, int tid, String teamName, final int usrState) {
                // The progress indicator is cancelled for every result code.
                CldProgress.cancelProgress();
                // Codes 0 and 1014 both activate the team, and only a 0 from setTeamActive resets
                // the G5 count to -1 and opens G5.
                if (resultCode == 0 || resultCode == 1014) {
                    CldKTeamAPI.getInstance().setTeamActive(mTeamId, true, new ICldResultListener() {

                        @Override
                        public void onGetResult(int arg0) {
                            if (arg0 == 0) {
                                CldModeG5Util.getInstance().count = -1;
                                CldUiTravel.getInstance().jumpToG5(false);
                            }
                        }
                    });
                } else if (resultCode == 1020) {
                    // Code 1020 opens CldModeG11 with type 1 instead of joining.
                    final Intent intent = new Intent(HFModesManager.getContext(), CldModeG11.class);
                    intent.putExtra("type", 1);
                    HFModesManager.createMode(intent);
                } else {
                    // All other codes go to dealErrorMsg and are traced to login.log.
                    CldUiTravel.getInstance().dealErrorMsg(resultCode);
                    CldPndAppUpgradeUtil.trace("login.log", "login");
                }
            }
        });

    }

    /**
     * 切换车队提示框
     */
    public static void showDialog() {
        // When this flag is true, the switch happens with no prompt.
        boolean isDialogFlag = CldSetting.getBoolean("Switch_OnlineTeam", false);
        if (!isDialogFlag) {
            CldPromptDialog.createPromptDialog(HFModesManager.getContext(), null,
                    "当前已有车队正在共享，该操作会停止当前共享，是否继续？", "继续", "取消", new CldPromptDialog.PromptDialogListener() {

                        @Override
                        public void onSure() {
                            // The dialog's checkbox state is saved, so confirming with it checked
                            // makes later calls skip the dialog.
                            if (CldPromptDialog.hasCheck()) {
                                CldSetting.put("Switch_OnlineTeam", true);
                            } else {
                                CldSetting.put("Switch_OnlineTeam", false);
                            }
                            switchHeart();
                        }

                        @Override
                        public void onCancel() {

                        }
                    }, true);
        } else {
            switchHeart();
        }
    }

}
