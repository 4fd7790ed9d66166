/*
 * Sorts one batch of downloaded messages into per-kind lists held by a lazily created singleton,
 * then acts on that batch. handleTmsMsg first empties the lists, parses only messagetype 99 and
 * 101 messages through CldDeliTmsMessageUtil.parseTmsMessage, puts fence updates from 101 messages
 * into lstOfEFMsg and files 99 messages by inner type into task, dispatch, group, status and
 * common lists plus two static notification caches. It then calls handAllMsgDeal to save new
 * tasks, refresh fences and reconcile cancelled tasks, and picks a voice prompt and follow-up
 * action from the first recognised kind in the batch. The lists stay readable through the getters
 * until the next batch clears them.
 */
package com.belbetra.cm.util.hy;

import android.text.TextUtils;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.navi.util.CldTmsCorpWarningUtil;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.speach.CldSpeachUtils;
import com.belbetra.cm.util.ucenter.CldKMessageUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.ols.module.delivery.CldKDeliveryAPI;
import com.belbetra.ols.module.delivery.bean.MtqDeliTask;
import com.belbetra.ols.module.message.bean.CldKMessage;
import com.belbetra.ols.tools.model.ICldResultListener;

import java.util.ArrayList;
import java.util.List;

public class CldTmsMessageManager {

    private static CldTmsMessageManager instance;
    private String msgPlayVoiceContent = "收到系统消息，请注意查看";
    private String wayBillMsgPlayVoiceContent = "收到运货单,请注意查看";
    /**
     * Set only when a batch's first recognised kind is a new task, so other batches leave the
     * previous count in place for getWayBillCount.
     */
    private int messageSize;
    private List<CldTmsMsgSubEnity> lstOfDispatch = new ArrayList<CldTmsMsgSubEnity>(); // 派车消息
    private List<CldTmsMsgSubEnity> lstOfJoinGroupMsg = new ArrayList<CldTmsMsgSubEnity>(); // 进组消息
    private List<CldTmsMsgSubEnity> lstOfNewTaskMsg = new ArrayList<CldTmsMsgSubEnity>(); // 新任务
    private List<CldTmsMsgSubEnity> lstUpdateStatus = new ArrayList<CldTmsMsgSubEnity>(); // 更新任务状态
    private List<CldTmsMsgSubEnity> lstCancelStatus = new ArrayList<CldTmsMsgSubEnity>(); // 取消任务状态
    private List<CldTmsMsgSubEnity> lstOfUnjoinGroup = new ArrayList<CldTmsMsgSubEnity>(); // 退组任务
    private List<CldTmsMsgSubEnity> lstOfCommonTmsMsg = new ArrayList<>();
    /**
     * Kick-out command from the current batch, read by the type 4 branch.
     */
    private CldDeliTmsMessageUtil.CldTmsKickOutComd kickO;
    // 更新电子围栏消息
    private List<CldDeliTmsMessageUtil.CldTmsElectFenceUpdateComd> lstOfEFMsg = new ArrayList<CldDeliTmsMessageUtil.CldTmsElectFenceUpdateComd>();
    /**
     * Static, but allocated in the private constructor, so the static getters return null until
     * getInstance has run once.
     */
    private static List<CldTmsMsgSubEnity> lstNotificationCache; //通知栏缓存
    private static List<CldTmsMsgSubEnity> lstStickyNoteCache; //粘性通知栏缓存

    private CldTmsMessageManager() {
        lstNotificationCache = new ArrayList<CldTmsMsgSubEnity>();
        lstStickyNoteCache = new ArrayList<>();
    }

    public static CldTmsMessageManager getInstance() {
        if (instance == null) {
            instance = new CldTmsMessageManager();
        }
        return instance;
    }

    public static List<CldTmsMsgSubEnity> getLstNotificationCache() {
        return lstNotificationCache;
    }

    /**
     * Replaces the shared cache; handleTmsMsg then clears and fills the replacement, and a null
     * list makes it skip both steps.
     */
    public static void setLstNotificationCache(List<CldTmsMsgSubEnity> lstNotificationCache) {
        CldTmsMessageManager.lstNotificationCache = lstNotificationCache;
    }

    public static List<CldTmsMsgSubEnity> getLstStickyNoteCache() {
        return lstStickyNoteCache;
    }

    public static void setLstStickyNoteCache(List<CldTmsMsgSubEnity> lstStickyNoteCache) {
        CldTmsMessageManager.lstStickyNoteCache = lstStickyNoteCache;
    }

    public void setLstOfCommonTmsMsg(List<CldTmsMsgSubEnity> lstOfCommonTmsMsg) {
        this.lstOfCommonTmsMsg = lstOfCommonTmsMsg;
    }

    public List<CldTmsMsgSubEnity> getLstOfUnjoinGroup() {
        return lstOfUnjoinGroup;
    }

    public void setLstOfUnjoinGroup(List<CldTmsMsgSubEnity> lstOfUnjoinGroup) {
        this.lstOfUnjoinGroup = lstOfUnjoinGroup;
    }

    public void setLstUpdateStatus(List<CldTmsMsgSubEnity> lstUpdateStatus) {
        this.lstUpdateStatus = lstUpdateStatus;
    }

    public void setLstCancelStatus(List<CldTmsMsgSubEnity> lstCancelStatus) {
        this.lstCancelStatus = lstCancelStatus;
    }

    public List<CldTmsMsgSubEnity> getLstUpdateStatus() {
        return lstUpdateStatus;
    }

    public List<CldTmsMsgSubEnity> getLstCancelStatus() {
        return lstCancelStatus;
    }

    public List<CldTmsMsgSubEnity> getJoinGroupMsg() {
        return lstOfJoinGroupMsg;
    }

    public List<CldTmsMsgSubEnity> getDispatchMsg() {
        return lstOfDispatch;
    }

    public List<CldTmsMsgSubEnity> getTaskMsg() {
        return lstOfNewTaskMsg;
    }

    public List<CldTmsMsgSubEnity> getLstOfCommonTmsMsg() {
        return lstOfCommonTmsMsg;
    }

    /**
     * Takes the whole batch at once: each per-kind list and the notification cache are emptied
     * before parsing, so nothing from the previous call survives in them.
     */
    public void handleTmsMsg(List<CldKMessage> messages) {
        CldLog.i("-handleTmsMsg-");
        if (null != lstOfCommonTmsMsg) {
            lstOfCommonTmsMsg.clear();
        }
        if (null != lstOfDispatch) {
            lstOfDispatch.clear();
        }
        if (null != lstOfNewTaskMsg) {
            lstOfNewTaskMsg.clear();
        }
        if (null != lstOfJoinGroupMsg) {
            lstOfJoinGroupMsg.clear();
        }
        if (null != lstUpdateStatus) {
            lstUpdateStatus.clear();
        }
        if (null != lstCancelStatus) {
            lstCancelStatus.clear();
        }
        if (null != lstOfUnjoinGroup) {
            lstOfUnjoinGroup.clear();
        }
        if (null != lstOfEFMsg) {
            lstOfEFMsg.clear();
        }
        kickO = null;
        if (null != lstNotificationCache) {
            lstNotificationCache.clear();
        }
        // The sticky cache is emptied only under isLstStickyNoteCache's rule, which runs before
        // this batch's entries are added, so the new entries are kept.
        if (null != lstStickyNoteCache) {
            //判断是否需要清空粘性通知栏缓存
            isLstStickyNoteCache(messages);
        }

        // The first recognised kind wins, because each case sets type only while it is still 0;
        // for a batch of 1006 then 1001 the result is 2, not 1.
        int type = 0; // 0表示走正常消息提示
        if (null != messages && messages.size() > 0) {
            for (int i = 0; i < messages.size(); i++) {
                CldKMessage message = messages.get(i);
                // Other message types are skipped entirely, so they reach neither the per-kind
                // lists nor the caches.
                if (null == message
                        || !(message.messagetype == 99
                        || message.messagetype == 101)) {
                    continue;
                }
                // Fence updates are collected only into lstOfEFMsg; they never enter the
                // notification caches and never change type.
                if (message.messagetype == 101) {
                    // 更新电子围栏消息
                    CldDeliTmsMessageUtil.CldTmsMsgEnity<?> tmp = CldDeliTmsMessageUtil.parseTmsMessage(message.content);
                    if (null != tmp) {
                        CldTmsMsgSubEnity entity = new CldTmsMsgSubEnity();
                        entity.type = tmp.type;
                        entity.downloadtime = message.downloadtime;
                        entity.data = tmp.data;
                        entity.strJson = message.strJson;
                        entity.messageid = message.messageid;

                        // Only inner type 1002 whose data is a CldTmsElectFenceUpdateComd is kept;
                        // other parsed 101 messages are dropped.
                        if (entity.type == 1002) {
                            // 判断tms类型
                            if (null != tmp && null != tmp.data
                                    && tmp.data instanceof CldDeliTmsMessageUtil.CldTmsElectFenceUpdateComd) {
                                CldDeliTmsMessageUtil.CldTmsElectFenceUpdateComd comd = (CldDeliTmsMessageUtil.CldTmsElectFenceUpdateComd) tmp.data;
                                if (null != comd) {
                                    if (null != lstOfEFMsg) {
                                        lstOfEFMsg.add(comd);

                                    }
                                }
                            }
                        }
                    }
                } else {
                    CldDeliTmsMessageUtil.CldTmsMsgEnity<?> tmp = CldDeliTmsMessageUtil.parseTmsMessage(message.content);
                    if (null != tmp) {
                        CldTmsMsgSubEnity entity = new CldTmsMsgSubEnity();
                        entity.type = tmp.type;
                        entity.downloadtime = message.downloadtime;
                        entity.data = tmp.data;
                        entity.strJson = message.strJson;
                        entity.messageid = message.messageid;
                        // Each parsed 99 message goes into both caches whatever its inner type,
                        // including types that reach the default branch.
                        if(null != lstStickyNoteCache){
                            lstStickyNoteCache.add(entity);
                        }
                        if(null != lstNotificationCache){
                            lstNotificationCache.add(entity);
                        }

                        // 判断tms类型
                        switch (entity.type) {
                            case 1001: {
                                // 新任务
                                if (null != lstOfNewTaskMsg) {
                                    lstOfNewTaskMsg.add(entity);
                                    if (type <= 0) {
                                        type = 1;
                                    }
                                }
                                break;
                            }
                            case 1006: {
                                // 车企派发(领取任务)
                                if (null != lstOfDispatch) {
                                    lstOfDispatch.add(entity);
                                    if (type <= 0) {
                                        type = 2;
                                    }
                                }
                                break;
                            }
                            case 1008: {
                                // 进组通知
                                if (null != lstOfJoinGroupMsg) {
                                    lstOfJoinGroupMsg.add(entity);
                                    if (type <= 0) {
                                        type = 3;
                                    }
                                }
                                break;
                            }
                            case 1011: {
                                // 更新任务状态
                                if (null != lstUpdateStatus) {
                                    lstUpdateStatus.add(entity);
                                    if (type <= 0) {
                                        type = 5;
                                    }
                                }
                                break;
                            }
                            case 1012: {
                                // 取消任务状态
                                if (null != lstCancelStatus) {
                                    lstCancelStatus.add(entity);
                                    if (type <= 0) {
                                        type = 6;
                                    }
                                }
                                break;
                            }
                            case 1010: {
                                // 退组通知
                                if (null != lstOfUnjoinGroup) {
                                    lstOfUnjoinGroup.add(entity);
                                    if (type <= 0) {
                                        type = 4;
                                    }
                                }
                                if (entity.data instanceof CldDeliTmsMessageUtil.CldTmsKickOutComd) {
                                    // kickO is reset at the start of each batch. It holds the
                                    // last kick-out command seen in this batch; within one batch
                                    // the last 1010 wins.
                                    kickO = (CldDeliTmsMessageUtil.CldTmsKickOutComd) entity.data;
                                }

                                break;
                            }
                            // Unlike the other cases, type becomes 7 even when lstOfCommonTmsMsg
                            // is null.
                            case 1004: {
                                //普通消息
                                if (null != lstOfCommonTmsMsg) {
                                    lstOfCommonTmsMsg.add(entity);
                                }

                                if (type <= 0) {
                                    type = 7;
                                }
                                break;
                            }
                            // Unknown inner types are cached but leave type unchanged, so a batch
                            // made only of them falls to type 0.
                            default:
                                break;
                        }
                    }
                }

            }

            //处理新任务、电子围栏、取消任务消息
            handAllMsgDeal();
            // handAllMsgDeal has already run for the whole batch. Type 0, meaning no recognised
            // kind, refreshes the message page without voice. This block is reached only when
            // messages is non-empty.
            switch (type) {
                case 0: {
                    CldKMessageUtil.getInstance().withMsgTypeInputPage();
                    break;
                }
                case 1: {
                    messageSize = lstOfNewTaskMsg.size();
                    CldLog.i("-messageSize-" + lstStickyNoteCache.size());
                    //语音播报新任务
                    if (messageSize != 0) {
                        if (!CldNvBaseEnv.getHpSysEnv().getVoiceAPI().isPlaying()) {
                            CldSpeachUtils.startPlayVoice(wayBillMsgPlayVoiceContent);
                        }
                    }
                    CldKMessageUtil.getInstance().withMsgTypeInputPage();
                    break;
                }
                case 2: {
                    startPlayVoice(msgPlayVoiceContent);
                    CldKMessageUtil.getInstance().withMsgTypeInputPage();
                    break;
                }
                case 3: {
                    startPlayVoice(msgPlayVoiceContent);
                    CldKMessageUtil.getInstance().withMsgTypeInputPage();
                    break;
                }
                case 4: {
                    startPlayVoice(msgPlayVoiceContent);
                    CldKMessageUtil.getInstance().withMsgTypeInputPage();
                    // Runs only when a 1010 entry carried CldTmsKickOutComd data. It shows the
                    // exit dialog, reports the corp id to the delivery API, sends 2150 and ends
                    // the corp warning session, in that order.
                    if(kickO != null){
                        showExit(kickO.groupName);
                        CldKDeliveryAPI.getInstance().afterKickOutCorp(kickO.corpId);
                        HFModesManager.sendMessage(null, 2150, null, null);
                        CldTmsCorpWarningUtil.onLoginOut();
                    }
                    break;
                }
                case 5: {
                    startPlayVoice(msgPlayVoiceContent);
                    CldKMessageUtil.getInstance().withMsgTypeInputPage();
                    break;
                }
                case 6: {
                    // With the fall-through, type 6 calls startPlayVoice and withMsgTypeInputPage
                    // here and again in case 7.
                    startPlayVoice(msgPlayVoiceContent);
                    CldKMessageUtil.getInstance().withMsgTypeInputPage();
                    // 继续执行 case 7
                }
                case 7: {
                    startPlayVoice(msgPlayVoiceContent);
                    CldKMessageUtil.getInstance().withMsgTypeInputPage();
                    break;
                }

                default:
                    break;
            }
        }
    }

    /**
     * Returns the count set by the last batch that resolved to type 1, or 0 if none has.
     */
    public int getWayBillCount() {

        return messageSize;
    }

    /**
     * 是否需要清空粘性通知栏缓存
     */
    private void isLstStickyNoteCache(List<CldKMessage> messages) {
        // Parses every message again, whatever its messagetype. One parsed entry with a type other
        // than 1010 clears the cache: [1010, 1001] clears it, while [1010] or an empty list keeps
        // the earlier entries.
        if (null != messages && messages.size() > 0) {
            for (int i = 0; i < messages.size(); i++) {
                CldKMessage message = messages.get(i);
                if (null == message) {
                    continue;
                }
                CldDeliTmsMessageUtil.CldTmsMsgEnity<?> tmp = CldDeliTmsMessageUtil.parseTmsMessage(message.content);
                if (null != tmp && tmp.type != 1010) {
                    lstStickyNoteCache.clear();
                }
            }
        }
    }

    /**
     * 通知栏消息
     */
    public List<CldTmsMsgSubEnity> notificationCacheMessage() {

        // Returns the shared static list itself, so a caller's reference changes when a later
        // batch clears and refills it.
        return lstNotificationCache;
    }

    /**
     * 粘性通知栏消息
     */
    public List<CldTmsMsgSubEnity> stickyNoteCacheMessage() {

        return lstStickyNoteCache;
    }

    /**
     * 清除通知栏消息
     */
    public void clearNotificationCacheMessage() {
        // Empties the shared list in place, which also empties any reference obtained from
        // notificationCacheMessage.
        lstNotificationCache.clear();
    }


    /**
     * 清除粘性通知栏消息
     */
    public void clearStickyNoteCacheMessage() {
        lstStickyNoteCache.clear();
    }


    /**
     * The dialog text is "您已退出" followed by the group name. Pressing the sure button sends 2151,
     * and cancel does nothing.
     */
    private void showExit(String title) {
        title = "您已退出" + title;
        CldPromptDialog.createPromptDialog(HFModesManager.getContext(), title, "", "",
                HFModesManager.getContext().getString(R.string.max_collection_tips_ok),
                new CldPromptDialog.PromptDialogListener() {

                    @Override
                    public void onSure() {
                        HFModesManager.sendMessage(null, 2151, null, null);
                    }

                    @Override
                    public void onCancel() {

                    }
                });

    }

    /**
     * When the voice API reports playback, the prompt is dropped rather than queued.
     */
    private void startPlayVoice(String tips) {
        if (!CldNvBaseEnv.getHpSysEnv().getVoiceAPI().isPlaying()) {
            CldSpeachUtils.startPlayVoice(tips);
        }
    }

    /**
     * Built in handleTmsMsg from the parsed type and data plus the message's downloadtime, strJson
     * and messageid; content is not filled there.
     */
    public static class CldTmsMsgSubEnity extends CldDeliTmsMessageUtil.CldTmsMsgEnity<Object> {
        public int type; // 消息类型
        public long downloadtime; // 下载时间
        public Object data; // 消息内容
        public String strJson;
        public String content;
        public long messageid;// 消息id
    }


    /**
     * 处理新任务、电子围栏、取消任务消息
     */
    public void handAllMsgDeal() {
        // 先处理所有的新任务消息
        if (lstOfNewTaskMsg != null && lstOfNewTaskMsg.size() > 0) {
            // Collects one MtqDeliTask per entry whose data is a CldTmsNewTaskComd; null entries
            // and other data types are skipped.
            List<MtqDeliTask> lstTask = new ArrayList<MtqDeliTask>();
            for (int i = 0; i < lstOfNewTaskMsg.size(); i++) {
                if (null == lstOfNewTaskMsg.get(i)) {
                    continue;
                }
                if (lstOfNewTaskMsg.get(i).data instanceof CldDeliTmsMessageUtil.CldTmsNewTaskComd) {
                    CldDeliTmsMessageUtil.CldTmsNewTaskComd body = (CldDeliTmsMessageUtil.CldTmsNewTaskComd) lstOfNewTaskMsg.get(i).data;

                    MtqDeliTask task = new MtqDeliTask();
                    // An empty corpId falls back to looking up the corp by corpName through the
                    // delivery API.
                    task.corpid = (!TextUtils.isEmpty(body.corpId)) ? body.corpId
                            : CldKDeliveryAPI.getInstance().getCorpIdByName(body.corpName);
                    task.taskid = body.taskId;
                    task.readstatus = 0;
                    lstTask.add(task);
                }
            }
            // Saves and sends 2150 only when at least one task was built, so a list holding only
            // non-task data sends nothing.
            if (lstTask.size() > 0) {
                // 保存新任务状态
                CldKDeliveryAPI.getInstance().saveNewTaskStatus(lstTask);
                HFModesManager.sendMessage(null, 2150, null, null);
            }
        }

        // 处理所有电子围栏消息
        if (lstOfEFMsg != null && lstOfEFMsg.size() > 0) {
            // Stops at the first corp whose update returns true: for [A, B] where A returns true,
            // B is not updated in this call. Entries with an empty corpId are skipped.
            boolean isChange = false;
            for (int i = 0; i < lstOfEFMsg.size(); i++) {
                CldDeliTmsMessageUtil.CldTmsElectFenceUpdateComd data = lstOfEFMsg.get(i);
                if (null == data || TextUtils.isEmpty(data.corpId)) {
                    continue;
                }
                isChange = CldElectfenceAPI.getInstance().onUpdateElectFence(data.corpId);
                if (isChange) {
                    break;
                }
            }
        }

        // 处理所有取消任务消息
        if (lstCancelStatus != null && lstCancelStatus.size() > 0) {
            // The request is asynchronous. Only errNo 0 clears the local task status and sends
            // 2150, and any other result leaves local state as it was.
            CldKDeliveryAPI.getInstance().requestTaskUnreadCount(new ICldResultListener() {
                @Override
                public void onGetResult(int errNo) {
                    if (errNo == 0) {
                        CldKDeliveryAPI.getInstance().clearLocTaskStatus();
                        HFModesManager.sendMessage(null, 2150, null, null);
                    }
                }
            });
        }
    }

}
