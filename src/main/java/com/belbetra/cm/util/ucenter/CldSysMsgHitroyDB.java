/*
 * Stores system messages in a local database table and reads them back as CldSysMessage objects,
 * either for the device or for a signed-in user account. saveMsgHitory and updateMsgReadStatus
 * build CldSysMsgHitory rows with three derived values: the id is messageId plus kuid, downTime is
 * download time plus messageId, and receiveobject is device when kuid is 0 and user otherwise. The
 * paging queries rebuild that same downTime sum from the caller's last message to continue a page.
 * The four history reads parse the stored JSON through CldBllKMessage and copy the row status back
 * as the read mark. Database errors are printed and leave an empty or partial result.
 */
package com.belbetra.cm.util.ucenter;

import com.belbetra.db.annotation.Column;
import com.belbetra.db.annotation.Id;
import com.belbetra.db.annotation.NoAutoIncrement;
import com.belbetra.db.sqlite.Selector;
import com.belbetra.db.sqlite.WhereBuilder;
import com.belbetra.db.utils.CldDbUtils;
import com.belbetra.db.utils.DbException;
import com.belbetra.log.CldLog;
import com.belbetra.ols.api.CldKAccountAPI;
import com.belbetra.ols.bll.CldBllKMessage;
import com.belbetra.ols.sap.bean.CldSapKMParm.CldSysMessage;

import java.util.ArrayList;
import java.util.List;

public class CldSysMsgHitroyDB {

    /**
     * Values of the isup column: 0 until the read state has been reported, 1 after.
     */
    private static final int MSG_HAS_NOT_UP_TO_SERVER = 0;
    private static final int MSG_HAS_UP_TO_SERVER = 1;
    /**
     * Read-mark value stored in status. saveMsgHitory treats only this value as read, and the
     * unread count matches every other value.
     */
    private static final int MSG_READMARK_READ = 3;
    /**
     * Values of receiveobject. The save methods in this class write user rows with a nonzero kuid
     * and device rows with kuid 0.
     */
    private static final int RECEIVE_USER_MSG_TYPE = 1;
    private static final int RECEIVE_DEVICE_MSG_TYPE = 2;


    /**
     * 获取设备消息历史记录,只获取最近的一页
     */
    public static List<CldSysMessage> getDeviceMsgHistory(int size) {

        List<CldSysMessage> lst = new ArrayList<CldSysMessage>();
        try {
            // Selects only device rows, ordered on downTime and capped at size rows.
            List<CldSysMsgHitory> lstDb = CldDbUtils.getDbInstance().findAll(
                    Selector.from(CldSysMsgHitory.class).where("receiveobject", "=", RECEIVE_DEVICE_MSG_TYPE)
                            .orderBy("downTime", true).limit(size));
            if (null != lstDb) {
                for (int i = 0; i < lstDb.size(); i++) {
                    // Rows whose JSON does not convert to a message are skipped, so the result can
                    // be shorter than size.
                    CldSysMessage msg = CldBllKMessage.getInstance().convertMsg(lstDb.get(i).getStrJson());
                    if (null != msg) {
                        // The stored status becomes the message's read mark, so marks written by
                        // updateMsgReadStatus show up on reload.
                        msg.setReadMark(lstDb.get(i).getStatus());
                        lst.add(msg);
                    }
                }
            }
        } catch (DbException e) {
            // The failure is only printed; the caller gets whatever was collected before it,
            // normally an empty list.
            e.printStackTrace();
        }
        CldLog.d("sysMsgDB", "init_Devicesize:" + lst.size());
        return lst;
    }

    /**
     * 获取设备消息历史记录向上或向下查询
     *
     * @param isDownOrUp true为向下查询 false为向上查询
     */
    public static List<CldSysMessage> getDeviceMsgHistoryDownOrUp(long lastid, long lasttime, int size,
                                                                  boolean isDownOrUp) {
        List<CldSysMessage> lst = new ArrayList<CldSysMessage>();
        // true selects rows with a larger downTime key, false a smaller one.
        String strDownOrUp = "";
        if (isDownOrUp) {
            strDownOrUp = ">";
        } else {
            strDownOrUp = "<";
        }
        // Rebuilds the downTime key that saveMsgHitory wrote for the reference message: lasttime
        // 1000 and lastid 7 give 1007. The strict > or < keeps that message itself out of the
        // page.
        long queryDownTime = lasttime + lastid;
        try {
            List<CldSysMsgHitory> lstDb = CldDbUtils.getDbInstance().findAll(
                    Selector.from(CldSysMsgHitory.class).where("receiveobject", "=", RECEIVE_DEVICE_MSG_TYPE)
                            .and(WhereBuilder.b("downTime", strDownOrUp, queryDownTime))
                            .orderBy("downTime", true).limit(size));
            if (null != lstDb) {
                for (int i = 0; i < lstDb.size(); i++) {
                    CldSysMessage msg = CldBllKMessage.getInstance().convertMsg(lstDb.get(i).getStrJson());
                    if (null != msg) {
                        msg.setReadMark(lstDb.get(i).getStatus());
                        lst.add(msg);
                    }
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        CldLog.d("sysMsgDB", "device msg:" + strDownOrUp + "size:" + lst.size());
        return lst;
    }

    /**
     * 根据kuid获取消息历史数据,只获取最近的一页
     */
    public static List<CldSysMessage> getUserMsgHitory(long kuid, int size) {

        List<CldSysMessage> lst = new ArrayList<CldSysMessage>();

        // kuid 0 is refused with an empty list; device rows are stored under kuid 0 and would
        // otherwise match.
        if (0 == kuid) {
            CldLog.e("sysMsgDB", "You get userMsg but kuid is 0!");
            return lst;
        }

        try {

            // Filters on kuid alone. This class saves a nonzero kuid only together with the user
            // receiver type.
            List<CldSysMsgHitory> lstDb = CldDbUtils.getDbInstance().findAll(
                    Selector.from(CldSysMsgHitory.class).where("kuid", "=", kuid)
                            .orderBy("downTime", true).limit(size));
            if (null != lstDb) {
                for (int i = 0; i < lstDb.size(); i++) {
                    CldSysMessage msg = CldBllKMessage.getInstance().convertMsg(lstDb.get(i).getStrJson());
                    if (null != msg) {
                        msg.setReadMark(lstDb.get(i).getStatus());
                        lst.add(msg);
                    }
                }
            }
        } catch (DbException e) {

            e.printStackTrace();

        }
        CldLog.d("sysMsgDB", "init_Userkuid:" + kuid + "size:" + lst.size());
        return lst;
    }

    /**
     * 获取消息历史记录向上或向下查询
     *
     * @param isDownOrUp true为向下查询 false为向上查询
     */
    public static List<CldSysMessage> getUserMsgHistoryDownOrUp(long kuid, long lastid, long lasttime, int size,
                                                                boolean isDownOrUp) {
        List<CldSysMessage> lst = new ArrayList<CldSysMessage>();
        String strDownOrUp = "";
        if (isDownOrUp) {
            strDownOrUp = ">";
        } else {
            strDownOrUp = "<";
        }
        // Same key as the device variant. Unlike getUserMsgHitory, kuid 0 is not refused, so a
        // call with 0 pages through device rows.
        long queryDownTime = lasttime + lastid;

        try {

            List<CldSysMsgHitory> lstDb = CldDbUtils.getDbInstance().findAll(
                    Selector.from(CldSysMsgHitory.class).where("kuid", "=", kuid)
                            .and(WhereBuilder.b("downTime", strDownOrUp, queryDownTime))
                            .orderBy("downTime", true).limit(size));

            if (null != lstDb) {
                for (int i = 0; i < lstDb.size(); i++) {
                    CldSysMessage msg = CldBllKMessage.getInstance().convertMsg(lstDb.get(i).getStrJson());
                    if (null != msg) {
                        msg.setReadMark(lstDb.get(i).getStatus());
                        lst.add(msg);
                    }
                }
            }

        } catch (DbException e) {

            e.printStackTrace();
        }
        CldLog.d("sysMsgDB", "user msg:kuid:" + kuid + strDownOrUp + "size:" + lst.size());
        return lst;
    }

    /**
     * 存储消息历史记录
     *
     * @param lstMsg 要存储的消息历史记录 kuid 消息归属的用户账号
     */
    public static void saveMsgHitory(List<CldSysMessage> lstMsg, long kuid) {
        // A null list is only logged; null entries inside the list are skipped, so the logged size
        // counts saved rows only.
        if (null != lstMsg) {
            List<CldSysMsgHitory> lst = new ArrayList<CldSysMsgHitory>();
            for (int i = 0; i < lstMsg.size(); i++) {
                CldSysMsgHitory temp = new CldSysMsgHitory();
                CldSysMessage tempMsg = lstMsg.get(i);
                if (null != tempMsg) {
                    // Primary key is messageId plus kuid, e.g. message 500 saved for kuid 20 gets
                    // id 520. The id column has no auto-increment, so this value is the one
                    // written.
                    temp.setId(tempMsg.getMessageId() + kuid);
                    if (0 == kuid) {
                        temp.setReceiveobject(RECEIVE_DEVICE_MSG_TYPE);
                    } else {
                        temp.setReceiveobject(RECEIVE_USER_MSG_TYPE);
                    }
                    temp.setKuid(kuid);
                    // Only a read mark of 3 is saved as already reported. Such rows never match
                    // getReadMsg, which wants isup 0.
                    if (tempMsg.getReadMark() != MSG_READMARK_READ) {
                        temp.setIsup(MSG_HAS_NOT_UP_TO_SERVER);
                    } else {
                        temp.setIsup(MSG_HAS_UP_TO_SERVER);
                    }
                    temp.setMsgtype(tempMsg.getMsgType());
                    // For example, downloadTime 1000 and messageId 7 store 1007, the value the
                    // paging queries compare against.
                    temp.setDownTime(tempMsg.getDownloadTime() + tempMsg.getMessageId());
                    temp.setStatus(tempMsg.getReadMark());
                    temp.setStrJson(tempMsg.getStrJson());
                    lst.add(temp);
                }
            }
            CldDbUtils.saveAll(lst);
            CldLog.d("sysMsgDB", "savekuid:" + kuid + "size:" + lst.size());
        } else {
            CldLog.e("sysMsgDB", "The MsgList to Save is null!");
        }
    }

    /**
     * 删除某个用户的消息历史记录
     *
     * @param kuid 要删除记录对应的用户账号
     */
    public static void deleteMsgHitroy(long kuid) {
        // kuid 0 is ignored, and the receiveobject filter keeps device rows out of the delete.
        if (kuid != 0) {
            try {
                CldDbUtils.getDbInstance().delete(CldSysMsgHitory.class,
                        WhereBuilder.b("kuid", "=", kuid).and("receiveobject", "=", RECEIVE_USER_MSG_TYPE));
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Rewrites whole rows for the current account with status forced to read, using the same id,
     * receiver and downTime encoding as saveMsgHitory. isUp tells whether the read state has
     * already been reported. A null or empty list returns before the database is touched.
     */
    public static void updateMsgReadStatus(List<CldSysMessage> clickLst, boolean isUp) {
        if (null == clickLst || clickLst.size() == 0) {
            return;
        }
        // Rows are keyed by the current account rather than a parameter. A message saved for kuid
        // 20 (id 520) but updated while kuid is 0 gets id 500, which is a different row.
        long kuid = CldKAccountAPI.getInstance().getKuid();

        List<CldSysMsgHitory> lst = new ArrayList<CldSysMsgHitory>();
        for (int i = 0; i < clickLst.size(); i++) {
            CldSysMsgHitory temp = new CldSysMsgHitory();
            CldSysMessage tempMsg = clickLst.get(i);
            if (null != tempMsg) {
                temp.setId(tempMsg.getMessageId() + kuid);
                temp.setReceiveobject(0 == kuid ? RECEIVE_DEVICE_MSG_TYPE : RECEIVE_USER_MSG_TYPE);
                temp.setKuid(kuid);
                // isUp false leaves the row for getReadMsg, which selects status read with isup 0.
                if (isUp) {
                    temp.setIsup(MSG_HAS_UP_TO_SERVER);
                } else {
                    temp.setIsup(MSG_HAS_NOT_UP_TO_SERVER);
                }
                temp.setMsgtype(tempMsg.getMsgType());
                temp.setDownTime(tempMsg.getDownloadTime() + tempMsg.getMessageId());
                temp.setStatus(MSG_READMARK_READ);
                temp.setStrJson(tempMsg.getStrJson());

                lst.add(temp);
            }
        }

        CldDbUtils.saveAll(lst);
        CldLog.d("sysMsgDB", "updateStatuskuid:" + kuid + "size:" + lst.size());
    }

    /**
     * Returns read messages whose read state has not been reported (status 3, isup 0) for every
     * account and the device, since kuid is not filtered. The read mark is not copied onto the
     * results. The list is empty when nothing matches or the query fails.
     */
    public static List<CldSysMessage> getReadMsg() {
        List<CldSysMessage> locSysMsgLst = new ArrayList<CldSysMessage>();
        try {
            List<CldSysMsgHitory> lstDb = CldDbUtils.getDbInstance().findAll(
                    Selector.from(CldSysMsgHitory.class).where("status", "=", MSG_READMARK_READ)
                            .and(WhereBuilder.b("isup", "=", MSG_HAS_NOT_UP_TO_SERVER)));
            if (null != lstDb) {
                for (int i = 0; i < lstDb.size(); i++) {
                    CldSysMessage msg = CldBllKMessage.getInstance().convertMsg(lstDb.get(i).getStrJson());
                    if (null != msg) {
                        locSysMsgLst.add(msg);
                    }
                }
                return locSysMsgLst;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return locSysMsgLst;
    }

    /**
     * Counts rows for kuid whose status is anything but 3 by loading them and taking the list
     * size. Returns 0 on failure. With kuid 0 it counts device rows.
     */
    public static int getUnReadMsgCount(long kuid) {
        int i = 0;
        try {
            List<CldSysMsgHitory> lstDb = CldDbUtils.getDbInstance().findAll(
                    Selector.from(CldSysMsgHitory.class).where("status", "!=", MSG_READMARK_READ)
                            .and(WhereBuilder.b("kuid", "=", kuid)));
            if (lstDb != null) {
                i = lstDb.size();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return i;
    }


    /**
     * Instance method reading the separate special-message table by msgtype. Returns null when the
     * query fails or yields null. Otherwise it returns a list with one entry for each row that
     * covertSysMsg maps.
     */
    public List<CldSysMessage> getSpecialMsg(int msgType) {
        List<CldSysMessage> lstSpecialMsg = null;
        try {
            List<CldSpecialMsgHitory> lstDb = CldDbUtils.getDbInstance().findAll(
                    Selector.from(CldSpecialMsgHitory.class).where("msgtype", "=", msgType));
            if (null != lstDb) {
                lstSpecialMsg = new ArrayList<>();
                for (int i = 0; i < lstDb.size(); i++) {
                    CldSysMessage msg = covertSysMsg(lstDb.get(i));
                    if (null != msg) {
                        lstSpecialMsg.add(msg);
                    }
                }
                return lstSpecialMsg;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        return lstSpecialMsg;
    }

    /**
     * Maps only the three CldSpecialMsgType values, each to a new CldSysMessage that takes no
     * fields from the row. Any other type, or a null row, gives null, and getSpecialMsg drops
     * those.
     */
    public CldSysMessage covertSysMsg(CldSpecialMsgHitory spMsg) {
        CldSysMessage message = null;
        if (null != spMsg) {
            switch (spMsg.getMsgtype()) {
                case CldSpecialMsgType.TYPE_OFFLINE_DOWN:
                    message = new CldSysMessage();

                    break;
                case CldSpecialMsgType.TYPE_OFFLINE_UPDATE:
                    message = new CldSysMessage();
                    break;
                case CldSpecialMsgType.TYPE_ZXNJ_OPEN:
                    message = new CldSysMessage();
                    break;

                default:
                    break;
            }

        }
        return message;
    }

    /**
     * 系统消息历史表
     */

    public static class CldSysMsgHitory {

        /**
         * Set by callers to messageId plus kuid, not generated by the database.
         */
        @Column(column = "id")
        @Id
        @NoAutoIncrement
        private long id;
        @Column(column = "kuid")
        private long kuid;

        /**
         * Download time plus messageId; the key the paging queries order on and compare with.
         */
        @Column(column = "downTime")
        private long downTime;
        /**
         * Raw message JSON, parsed again by CldBllKMessage on every read.
         */
        @Column(column = "strJson")
        private String strJson;
        /**
         * Read mark copied from the message; 3 means read.
         */
        @Column(column = "status")
        private int status;
        /**
         * 1 for user rows, 2 for device rows.
         */
        @Column(column = "receiveobject")
        private int receiveobject;
        /**
         * 1 once the read state is reported, 0 before.
         */
        @Column(column = "isup")
        private int isup;
        @Column(column = "msgtype")
        private int msgtype;

        public long getDownTime() {
            return downTime;
        }

        public void setDownTime(long downTime) {
            this.downTime = downTime;
        }

        public String getStrJson() {
            return strJson;
        }

        public void setStrJson(String strJson) {
            this.strJson = strJson;
        }

        public long getKuid() {
            return kuid;
        }

        public void setKuid(long kuid) {
            this.kuid = kuid;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getReceiveobject() {
            return receiveobject;
        }

        public void setReceiveobject(int receiveobject) {
            this.receiveobject = receiveobject;
        }

        public int getIsup() {
            return isup;
        }

        public void setIsup(int isup) {
            this.isup = isup;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public int getMsgtype() {
            return msgtype;
        }

        public void setMsgtype(int msgtype) {
            this.msgtype = msgtype;
        }
    }

    /**
     * 特殊消息历史表
     */

    public static class CldSpecialMsgHitory {

        @Column(column = "id")
        @Id
        private long id;
        @Column(column = "downTime")
        private long downTime;
        @Column(column = "strJson")
        private String strJson;
        @Column(column = "status")
        private int status;
        @Column(column = "msgtype")
        private int msgtype;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public long getDownTime() {
            return downTime;
        }

        public void setDownTime(long downTime) {
            this.downTime = downTime;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getMsgtype() {
            return msgtype;
        }

        public void setMsgtype(int msgtype) {
            this.msgtype = msgtype;
        }

        public String getStrJson() {
            return strJson;
        }

        public void setStrJson(String strJson) {
            this.strJson = strJson;
        }
    }


    /**
     * msgtype values that covertSysMsg turns into messages.
     */
    public static class CldSpecialMsgType {

        public static final int TYPE_OFFLINE_DOWN = 100;
        public static final int TYPE_OFFLINE_UPDATE = 101;
        public static final int TYPE_ZXNJ_OPEN = 102;

    }

    public static class CldSpecialMsgId {

        public static final int ID_OFFLINE_DOWN = Integer.MAX_VALUE - 1;
        public static final int ID_OFFLINE_UPDATE = Integer.MAX_VALUE - 2;
        public static final int ID_ZXNJ_OPEN = Integer.MAX_VALUE - 3;

    }
}
