/*
 * Records per-account delivery group membership in a local table and links the delivery, message
 * and warning modules to login and logout. Join, unjoin and status lookup all build the row key
 * from the logged-in account's kuid and the group id. onLoginSuccess initialises the delivery API
 * with callbacks that post UI messages and, for authType 0, start message receiving and refresh
 * counts; onLoginOut shuts those modules down.
 */
package com.belbetra.cm.util.hy;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.navi.util.CldKclanUtil;
import com.belbetra.cm.ui.navi.util.CldTmsCorpWarningUtil;
import com.belbetra.cm.util.ucenter.CldKMessageUtil;
import com.belbetra.db.annotation.Column;
import com.belbetra.db.annotation.Id;
import com.belbetra.db.annotation.NoAutoIncrement;
import com.belbetra.db.sqlite.Selector;
import com.belbetra.db.utils.CldDbUtils;
import com.belbetra.db.utils.DbException;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.delivery.CldKDeliveryAPI;
import com.belbetra.ols.module.message.CldKMessageAPI;
import com.belbetra.ols.tools.model.ICldResultListener;

import java.util.List;

public class CldDeliUtil {
    public static class CldDeliGroupDB {
        /**
         * For example kuid 5 and group 7 give 5 << 32 = 21474836480, plus 7, so id is 21474836487.
         */
        @Column(column = "id")
        @Id
        @NoAutoIncrement
        public long id; // long userId leftshift 32bit + long groupid
        @Column(column = "kuid")
        public long kuid;
        @Column(column = "status")
        public int status; // 1-join,2-unjoin
    }

    public static void onJoinGroupSuccess(long groupId) {
        long userid = CldKAccountAPI.getInstance().getKuid();
        // Does nothing when no account is logged in (kuid 0 or below) or groupId is not positive,
        // so no row is written for them.
        if (userid > 0 && groupId > 0) {
            CldDeliGroupDB groupDB = new CldDeliGroupDB();
            // Same key as onUnJoinGroupSuccess and getJoinStatusFromCach, so all three address one
            // row per user and group.
            groupDB.id = (userid << 32) + groupId;
            groupDB.kuid = userid;
            groupDB.status = 1;
            CldDbUtils.save(groupDB);

        }
    }

    public static void onUnJoinGroupSuccess(long groupId) {
        long userid = CldKAccountAPI.getInstance().getKuid();
        if (userid > 0 && groupId > 0) {
            CldDeliGroupDB groupDB = new CldDeliGroupDB();
            groupDB.id = (userid << 32) + groupId;
            groupDB.kuid = userid;
            groupDB.status = 2;
            CldDbUtils.save(groupDB);
        }
    }

    /**
     * Returns 0 when no account is logged in, no row matches, or the query throws; otherwise it
     * returns the stored status, 1 or 2. Unlike the writers, it does not reject a groupId of 0 or
     * below.
     */
    public static int getJoinStatusFromCach(long groupId) {
        long userid = CldKAccountAPI.getInstance().getKuid();
        if (userid <= 0) {
            return 0;
        }
        int ret = 0;
        long groupDBId = (userid << 32) + groupId;
        try {
            List<CldDeliGroupDB> group = CldDbUtils.getDbInstance().findAll(
                    Selector.from(CldDeliGroupDB.class).where("id", "=", groupDBId));
            if (group != null && group.size() > 0) {
                CldDeliGroupDB groupDB = group.get(0);
                if (groupDB != null) {
                    ret = groupDB.status;
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * Passed unchanged as the type list of the unread-count request in onLoginSuccess.
     */
    private static String msgtype = "1,99";
    public static void onLoginSuccess() {
        // Runs the warning helper's logout reset before init, the same call that onLoginOut makes.
        CldTmsCorpWarningUtil.onLoginOut(); 
        // The first three callbacks only post UI mode messages; onLoginAuth acts only when
        // authType is 0.
        CldKDeliveryAPI.getInstance().init(new CldKDeliveryAPI.ICldDeliInitListener() { 
            @Override
            public void onUpdateUnreadTaskCount() {
                //刷新未读信息
                HFModesManager.sendMessage(null, 2150,
                        null, null);
            }

            @Override
            public void onUpdateUnfinishTaskCount() {
                //刷新未完成信息
                HFModesManager.sendMessage(null, 2152,
                        null, null);
            }
            
            @Override
            public void onDisplayEnterResult(boolean needEnter, boolean success) {
                //控制入口的显隐
                HFModesManager.sendMessage(null, 2151,
                        null, null);
            }

            @Override
            public void onLoginAuth(int authType) {
                if(authType == 0){
                    //注册完之后也需要更新消息，通知界面列表刷新
                    CldKMessageUtil.getInstance().startRecMsg();
                    // The update message is sent only when the request reports errcode 0; other
                    // results are dropped without notice.
                    CldKMessageAPI.getInstance().requestUnreadCount(msgtype, new ICldResultListener() {
                        @Override
                        public void onGetResult(int errcode) {
                            if (errcode == 0) {
                                CldKMessageUtil.getInstance().sendRecNewUpdateMessage();
                            }
                        }
                    });
                    CldKclanUtil.tryToUpdateCorpWarning();
                }
            }
        });
    }

    /**
     * Undoes onLoginSuccess: leaves the delivery module, resets the warnings and stops the message
     * receiving started in onLoginAuth.
     */
    public static void onLoginOut() {
        CldKDeliveryAPI.getInstance().onLoginOut();
        CldTmsCorpWarningUtil.onLoginOut();
        CldKMessageUtil.getInstance().stopRecMsg();
    }
}
