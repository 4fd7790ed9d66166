/*
 * Keeps a fused message list, stored in CldDalKMiMessage, that holds device messages and the
 * logged-in user's messages, and pages through it for callers via ICldMiMessageHistoryListener.
 * initMessageHistroy builds the list from the local store and, when the user id is positive,
 * replaces the cached user messages with the latest server list. downMessageHistory and
 * upMessageHistory then return slices around a given message id, and downMessageHistory fetches
 * more from the server and prepends it when the cache runs short. Server calls use
 * CldSapKMiMessage request builders and CldHttpClient GETs, each parsed into a CldKReturn and
 * passed through CldOlsErrManager and errCodeFix. When a request is sent, listeners are called
 * from its HTTP callback; otherwise they are called directly before the method returns.
 */
package com.belbetra.ols.module.mimessage;

import android.text.TextUtils;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.net.CldHttpClient;
import com.belbetra.net.CldResponse.ICldResponse;
import com.belbetra.net.volley.VolleyError;
import com.belbetra.ols.env.decoup.CldKDecoupAPI;
import com.belbetra.ols.module.mimessage.CldKMiMessageAPI.ICldMiMessageHistoryListener;
import com.belbetra.ols.module.mimessage.bean.CldKMessageEnity;
import com.belbetra.ols.module.mimessage.parse.ProtMiMessgaeResult;
import com.belbetra.ols.tools.model.ICldResultListener;
import com.belbetra.olsbase.CldKReturn;
import com.belbetra.olsbase.CldOlsErrManager;
import com.belbetra.olsbase.CldSapParser;
import com.belbetra.olsbase.parse.ProtBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Holds no message state beyond the singleton; the paging methods look message ids up in the fused
 * list that initMessageHistroy or an earlier downMessageHistory call stored in CldDalKMiMessage.
 */
public class CldBllKMiMessage {

    private static CldBllKMiMessage instance;

    /**
     * Creates the one instance lazily; the second null check inside the class lock stops two
     * threads that both saw null from each building an instance.
     */
    public static CldBllKMiMessage getInstance() {
        if (instance == null) {
            synchronized (CldBllKMiMessage.class) {
                if (instance == null) {
                    instance = new CldBllKMiMessage();
                }
            }
        }
        return instance;
    }

    private CldBllKMiMessage() {

    }

    /**
     * Builds the fused list from the local cache or, when logged in and the server answers, the
     * latest server user messages. It caches that list and reports its first count entries.
     */
    public void initMessageHistroy(int count, final ICldMiMessageHistoryListener listener) {
        // The user id drives every branch below: a positive value loads the user's cached messages
        // and queries the server, while zero or less uses device messages only and never sends a
        // request.
        long kuid = CldKDecoupAPI.getInstance().getKuid();

        final List<CldKMessageEnity> lstOfFuseMsg = new ArrayList<CldKMessageEnity>();

        List<CldKMessageEnity> localMessages = new ArrayList<CldKMessageEnity>();

        // 判断登录状态
        if (kuid > 0) {
            localMessages.addAll(CldDalKMiMessage.getInstance().getUserMessageLst(kuid));
        } else {
            localMessages.addAll(CldDalKMiMessage.getInstance().getDeviceMessageLst());
        }

        if (localMessages.size() > 0) {
            lstOfFuseMsg.addAll(localMessages);
        }

        // 未登录不进行读取服务器操作
        if (kuid <= 0) {
            // Logged out: the device messages become the fused list, and the first count entries
            // are reported with code 0 before this method returns.
            CldDalKMiMessage.getInstance().setLstOfFuseMessage(lstOfFuseMsg);
            if (listener != null) {
                listener.onGetMessageHistory(0,
                        CldDalKMiMessage.getInstance().subFuseMessageLst(0, count));
            }
            return;
        }

        // 获取服务器用户消息列表
        getSerUserMessage(new ICldMiMessageHistoryListener() {

            // Runs from the HTTP callback, or at once with code 10001 when there is no network, so
            // the local list captured above serves as the fallback in both cases.
            @Override
            public void onGetMessageHistory(int result, List<CldKMessageEnity> serUserMsgList) {

                // 获取服务器信息失败或为空时 直接使用本地缓存
                if (result != 0 || serUserMsgList == null || serUserMsgList.size() <= 0) {
                    // On a failed request or an empty list the local cache is used alone. If that
                    // cache is empty, the listener gets the result code with a null list.
                    if (lstOfFuseMsg == null || lstOfFuseMsg.size() <= 0) {
                        if (listener != null) {
                            listener.onGetMessageHistory(result, null);
                        }
                        return;
                    }
                    CldDalKMiMessage.getInstance().setLstOfFuseMessage(lstOfFuseMsg);
                    if (listener != null) {
                        listener.onGetMessageHistory(result,
                                CldDalKMiMessage.getInstance().subFuseMessageLst(0, count));
                    }
                    return;
                }

                // Must run before the delete below, because it reads the user's cached messages to
                // copy their read marks onto the server entries; after the delete there is nothing
                // to copy from, and the saved list would lose the local read marks.
                syncUserMessageReadMark(serUserMsgList);

                // 删除当前用户的本地消息
                CldDalKMiMessage.getInstance().deleteAllUserMsgByKuid(kuid);

                // 缓存用户信息
                CldDalKMiMessage.getInstance().saveUserMessageLst(kuid, serUserMsgList);

                // The server's list takes the place of the cached user messages, as in the store.
                lstOfFuseMsg.clear();
                lstOfFuseMsg.addAll(serUserMsgList);

                // 时间排序
                CldKMiMsgDownloadTimeComparator comparator = new CldKMiMsgDownloadTimeComparator();
                // The comparator sorts by download time, newest first, so index 0 of the fused
                // list becomes the most recent message.
                Collections.sort(lstOfFuseMsg, comparator);

                CldDalKMiMessage.getInstance().setLstOfFuseMessage(lstOfFuseMsg);

                if (listener != null) {
                    listener.onGetMessageHistory(0,
                            CldDalKMiMessage.getInstance().subFuseMessageLst(0, count));
                }
            }
        });

    }

    /**
     * Copies each cached read mark onto the server message with the same non-empty id, so the
     * server list saved next keeps the local read marks. The cache is looked up with the current
     * user id from CldKDecoupAPI, and only the server entries are changed, in place. Matching
     * compares every server entry with every cached entry.
     */
    private void syncUserMessageReadMark(List<CldKMessageEnity> serUserMsgList) {

        List<CldKMessageEnity> userMessageLst = CldDalKMiMessage.getInstance().getUserMessageLst(
                CldKDecoupAPI.getInstance().getKuid());

        // If either list is empty there is nothing to match, and the server list stays as it
        // arrived.
        if (serUserMsgList == null || serUserMsgList.size() <= 0
                || userMessageLst == null || userMessageLst.size() <= 0) {
            return;
        }

        // 同步服务器和本地缓存的读取状态
        for (int i = 0; i < serUserMsgList.size(); i++) {
            CldKMessageEnity serMsg = serUserMsgList.get(i);
            if (serMsg == null) {
                continue;
            }
            for (int j = 0; j < userMessageLst.size(); j++) {
                CldKMessageEnity locMsg = userMessageLst.get(j);
                // Entries match by message id; a server message with an empty or null id never
                // matches, so equals is never called on a null id.
                if (TextUtils.isEmpty(serMsg.getMessageId())
                        || !serMsg.getMessageId().equals(locMsg.getMessageId())) {
                    continue;
                }
                // A mark is copied only when it differs, and then the inner scan stops; an equal
                // mark lets the scan continue over the rest of the cache.
                if (locMsg.getReadmark() != serMsg.getReadmark()) {
                    serMsg.setReadmark(locMsg.getReadmark());
                    break;
                }
            }
        }

        return;
    }

    /**
     * Returns messages ahead of the given one, at lower fused-list indexes. When at least count
     * are cached it slices them directly. Otherwise it collects device messages chosen by the
     * anchor's download time and, when logged in, adds user messages from the server, sorting them
     * newest first when the server returns a list. It then prepends this batch with
     * addToFuseLstHead and reports only the batch. The server request is anchored on the first
     * cached user message at or after the given index, or uses the latest list when none is
     * cached.
     */
    public void downMessageHistory(final String messageId, final int count,
            final ICldMiMessageHistoryListener listener) {

        final long kuid = CldKDecoupAPI.getInstance().getKuid();

        final int pos = CldDalKMiMessage.getInstance().getIndexByMessageId(messageId);

        CldKMessageEnity firstMessage = CldDalKMiMessage.getInstance().getFuseMessageByIndex(pos);

        // An id that is not in the fused list, or an index with no entry, ends the call with code
        // -1 and a null list.
        if (pos < 0 || firstMessage == null) {
            if (listener != null) {
                listener.onGetMessageHistory(-1, null);
            }
            return;
        }

        // 缓存中已经满足数据
        if (pos >= count) {
            // The index equals the number of entries ahead of the message, so pos >= count means
            // the cache covers the request; for pos 10 and count 4 the call is
            // subFuseMessageLst(6, 10).
            listener.onGetMessageHistory(0,
                    CldDalKMiMessage.getInstance().subFuseMessageLst(pos - count, pos));
            return;
        }

        // 按该消息的下载时间获取设备消息
        List<CldKMessageEnity> lstOfDeviceMsg = CldDalKMiMessage.getInstance()
                .getDeviceMessageLst(firstMessage.getDownloadtime());

        final List<CldKMessageEnity> lstOfNewFuseMsg = new ArrayList<CldKMessageEnity>();

        // Device messages go in first, so they are still prepended and reported when the server
        // part fails.
        lstOfNewFuseMsg.addAll(lstOfDeviceMsg);

        String messageIndex = null;

        // 第一条消息为设备消息
        if (firstMessage.getKuid() == 0) {

            List<CldKMessageEnity> lstOfFuseMessage = CldDalKMiMessage.getInstance().getLstOfFuseMessage();

            // 向后查询第一条用户消息
            for (int i = pos + 1; i < lstOfFuseMessage.size(); ++i) {
                // The server request is anchored on a user message, so for a device anchor this
                // scan moves to higher indexes for the first entry with a non-zero user id,
                // skipping null entries.
                CldKMessageEnity message = lstOfFuseMessage.get(i);
                if (message == null || message.getKuid() == 0) {
                    continue;
                }
                messageIndex = message.getMessageId();
                break;
            }

            // 缓存中没有用户信息
            if (TextUtils.isEmpty(messageIndex)) {
                // 用户是登录状态，向服务器获取
                if (kuid > 0) {
                    // No user message is cached, so the latest server list is requested instead of
                    // one anchored on an id.
                    getSerUserMessage(new ICldMiMessageHistoryListener() {

                        @Override
                        public void onGetMessageHistory(int result, List<CldKMessageEnity> messages) {
                            // On failure, including 10001 without network, the device batch is
                            // still prepended and reported, together with the failing code.
                            if (result != 0) {
                                CldDalKMiMessage.getInstance().addToFuseLstHead(lstOfNewFuseMsg);
                                if (listener != null) {
                                    listener.onGetMessageHistory(result, lstOfNewFuseMsg);
                                }
                                return;
                            }
                            // A non-null server list is merged, saved under this user and sorted
                            // with the device batch; a null list with code 0 leaves the device
                            // batch unsorted and reports it as it is.
                            if (messages != null && messages.size() >= 0) {
                                lstOfNewFuseMsg.addAll(messages);
                                // 缓存用户信息
                                CldDalKMiMessage.getInstance().saveUserMessageLst(kuid, messages);

                                // 时间排序
                                CldKMiMsgDownloadTimeComparator comparator = new CldKMiMsgDownloadTimeComparator();
                                Collections.sort(lstOfNewFuseMsg, comparator);
                            }

                            CldDalKMiMessage.getInstance().addToFuseLstHead(lstOfNewFuseMsg);

                            if (listener != null) {
                                listener.onGetMessageHistory(0, lstOfNewFuseMsg);
                            }
                            return;
                        }
                    });
                    return;
                }

                // 用户是未登录状态，不做服务器请求
                CldDalKMiMessage.getInstance().addToFuseLstHead(lstOfNewFuseMsg);

                if (listener != null) {
                    listener.onGetMessageHistory(0, lstOfNewFuseMsg);
                }
                return;
            }

            // 用户状态请求服务器
            if (kuid > 0) {
                // Handled the same way as the latest-list path above, except that
                // getNewMessageHistory builds the request from the first cached user message id.
                downSerUserMessage(messageIndex, new ICldMiMessageHistoryListener() {

                    @Override
                    public void onGetMessageHistory(int result, List<CldKMessageEnity> messages) {
                        if (result != 0) {
                            CldDalKMiMessage.getInstance().addToFuseLstHead(lstOfNewFuseMsg);
                            if (listener != null) {
                                listener.onGetMessageHistory(result, lstOfNewFuseMsg);
                            }
                            return;
                        }
                        if (messages != null && messages.size() >= 0) {
                            lstOfNewFuseMsg.addAll(messages);

                            // 缓存用户信息
                            CldDalKMiMessage.getInstance().saveUserMessageLst(kuid, messages);

                            // 时间排序
                            CldKMiMsgDownloadTimeComparator comparator = new CldKMiMsgDownloadTimeComparator();
                            Collections.sort(lstOfNewFuseMsg, comparator);
                        }

                        CldDalKMiMessage.getInstance().addToFuseLstHead(lstOfNewFuseMsg);

                        if (listener != null) {
                            listener.onGetMessageHistory(0, lstOfNewFuseMsg);
                        }
                        return;
                    }
                });
                return;
            }

            // 用户未登录不请求服务器
            CldDalKMiMessage.getInstance().addToFuseLstHead(lstOfNewFuseMsg);

            if (listener != null) {
                listener.onGetMessageHistory(0, lstOfNewFuseMsg);
            }
            return;
        }

        // 第一条消息就为用户消息
        if (kuid > 0) {
            // The anchor is already a user message, so its own id builds the request; the three
            // server branches differ only in which request they send.
            downSerUserMessage(messageId, new ICldMiMessageHistoryListener() {

                @Override
                public void onGetMessageHistory(int result, List<CldKMessageEnity> messages) {
                    if (result != 0) {
                        CldDalKMiMessage.getInstance().addToFuseLstHead(lstOfNewFuseMsg);
                        if (listener != null) {
                            listener.onGetMessageHistory(result, lstOfNewFuseMsg);
                        }
                        return;
                    }
                    if (messages != null && messages.size() >= 0) {
                        lstOfNewFuseMsg.addAll(messages);

                        // 缓存用户信息
                        CldDalKMiMessage.getInstance().saveUserMessageLst(kuid, messages);

                        // 时间排序
                        CldKMiMsgDownloadTimeComparator comparator = new CldKMiMsgDownloadTimeComparator();
                        Collections.sort(lstOfNewFuseMsg, comparator);
                    }

                    CldDalKMiMessage.getInstance().addToFuseLstHead(lstOfNewFuseMsg);

                    if (listener != null) {
                        listener.onGetMessageHistory(0, lstOfNewFuseMsg);
                    }
                    return;
                }
            });
            return;
        }

        // Logged out with a user-message anchor: only the device batch is prepended and reported,
        // with code 0.
        CldDalKMiMessage.getInstance().addToFuseLstHead(lstOfNewFuseMsg);

        if (listener != null) {
            listener.onGetMessageHistory(0, lstOfNewFuseMsg);
        }
    }

    /**
     * Returns the count messages after the given one, at higher fused-list indexes, from the cache
     * only, without any server request. For pos 3 and count 5 the call is subFuseMessageLst(4, 9).
     * Only -1 is treated as not found here, and the slice is built only when a listener is
     * present.
     */
    public void upMessageHistory(String messageId, int count, final ICldMiMessageHistoryListener listener) {
        int pos = CldDalKMiMessage.getInstance().getIndexByMessageId(messageId);

        if (pos == -1) {
            if (listener != null) {
                listener.onGetMessageHistory(-1, null);
            }
            return;
        }

        if (listener != null) {
            List<CldKMessageEnity> subMessageLst = CldDalKMiMessage.getInstance().subFuseMessageLst(pos + 1,
                    pos + 1 + count);
            listener.onGetMessageHistory(0, subMessageLst);
        }
    }

    /**
     * Deletes one message. A message with a positive user id is deleted on the server first and
     * removed locally only when the server reports 0. A device message is removed locally at once
     * with code 0. An id missing from the store gives -1.
     */
    public void deleteMessage(final String messageId, final ICldResultListener listener) {

        final CldKMessageEnity messageHistory = CldDalKMiMessage.getInstance()
                .getMessageHistory(messageId);

        if (messageHistory == null) {
            if (listener != null) {
                listener.onGetResult(-1);
            }
            return;
        }

        // 请求服务器删除
        if (messageHistory.getKuid() > 0) {
            deleteSerMessage(messageId, new ICldResultListener() {

                @Override
                public void onGetResult(int result) {
                    // A failed server delete is passed on, and the local store is left as it was.
                    if (result != 0) {
                        if (listener != null) {
                            listener.onGetResult(result);
                        }
                        return;
                    }
                    CldDalKMiMessage.getInstance().deleteMessageById(messageId);
                    if (listener != null) {
                        listener.onGetResult(result);
                    }
                    return;
                }
            });
            return;
        }

        // 本地数据删除
        CldDalKMiMessage.getInstance().deleteMessageById(messageId);
        if (listener != null) {
            listener.onGetResult(0);
        }
    }

    /**
     * Sends the server delete for one message id and reports the parsed error code; with no
     * network connection it reports 10001 and sends nothing.
     */
    private void deleteSerMessage(String messageId, final ICldResultListener listener) {
        if (!CldPhoneNet.isNetConnected()) {
            if (listener != null) {
                listener.onGetResult(10001);
            }
            return;
        }

        final CldKReturn request = CldSapKMiMessage.deleteMessageHistory(messageId);
        final CldKReturn errRes = new CldKReturn();

        CldHttpClient.get(request.url, ProtBase.class, new ICldResponse<ProtBase>() {
            @Override
            public void onResponse(ProtBase ret) {
                // The response is parsed into errRes, whose errCode is the code reported;
                // handleErr and errCodeFix run before the listener so that session codes are acted
                // on first.
                CldSapParser.parseObject(ret, ProtBase.class, errRes);
                CldLog.d("ols", errRes.errCode + "_deletemsg");
                CldLog.d("ols", errRes.errMsg + "_deletemsg");
                CldOlsErrManager.handleErr(request, errRes);

                errCodeFix(errRes);

                if (listener != null) {
                    listener.onGetResult(errRes.errCode);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // A transport failure gets its code from handlerException; errCodeFix is not
                // applied on this path.
                CldOlsErrManager.handlerException(error, errRes);

                if (listener != null) {
                    listener.onGetResult(errRes.errCode);
                }
            }

            // The request key is not used.
            @Override
            public void onGetReqKey(String reqKey) {

            }
        });
    }

    /**
     * Orders messages by download time, descending: for times 5 and 9, compare returns 1, so the
     * message with 9 comes first. Elements are cast to CldKMessageEnity, so sorting a list of any
     * other type throws ClassCastException.
     */
    public static class CldKMiMsgDownloadTimeComparator implements Comparator<Object> {

        @Override
        public int compare(Object arg0, Object arg1) {
            CldKMessageEnity msg0 = (CldKMessageEnity) arg0;
            CldKMessageEnity msg1 = (CldKMessageEnity) arg1;
            if (msg0.getDownloadtime() < msg1.getDownloadtime()) {
                return 1;
            }
            if (msg0.getDownloadtime() == msg1.getDownloadtime()) {
                return 0;
            }
            return -1;
        }
    }

    /**
     * Fetches the latest user message list from the server. The response is parsed with the
     * current user id, and the parsed list is passed along with whatever errCode came back, so
     * callers must check the code as well as the list.
     */
    private void getSerUserMessage(final ICldMiMessageHistoryListener listener) {
        if (!CldPhoneNet.isNetConnected()) {
            if (listener != null) {
                listener.onGetMessageHistory(10001, null);
            }
            return;
        }

        final CldKReturn request = CldSapKMiMessage.getLastestMessageHistory();
        final CldKReturn errRes = new CldKReturn();

        CldHttpClient.get(request.url, ProtMiMessgaeResult.class,
                new ICldResponse<ProtMiMessgaeResult>() {
                    @Override
                    public void onResponse(ProtMiMessgaeResult ret) {
                        CldSapParser.parseObject(ret, ProtMiMessgaeResult.class, errRes);
                        CldLog.d("ols", errRes.errCode + "_getUsermsg");
                        CldLog.d("ols", errRes.errMsg + "_getUsermsg");
                        CldOlsErrManager.handleErr(request, errRes);

                        errCodeFix(errRes);

                        if (ret != null) {
                            long kuid = CldKDecoupAPI.getInstance().getKuid();
                            List<CldKMessageEnity> messages = ret.protParse(kuid);
                            if (listener != null) {
                                listener.onGetMessageHistory(errRes.errCode, messages);
                            }
                        } else {
                            if (listener != null) {
                                listener.onGetMessageHistory(errRes.errCode, null);
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        CldOlsErrManager.handlerException(error, errRes);

                        if (listener != null) {
                            listener.onGetMessageHistory(errRes.errCode, null);
                        }
                    }

                    @Override
                    public void onGetReqKey(String reqKey) {

                    }
                });
    }

    /**
     * Works like getSerUserMessage, but getNewMessageHistory builds the request from the given
     * message id; downMessageHistory uses it to anchor on a cached user message.
     */
    private void downSerUserMessage(String messageId, final ICldMiMessageHistoryListener listener) {
        if (!CldPhoneNet.isNetConnected()) {
            if (listener != null) {
                listener.onGetMessageHistory(10001, null);
            }
            return;
        }

        final CldKReturn request = CldSapKMiMessage.getNewMessageHistory(messageId);
        final CldKReturn errRes = new CldKReturn();

        CldHttpClient.get(request.url, ProtMiMessgaeResult.class,
                new ICldResponse<ProtMiMessgaeResult>() {
                    @Override
                    public void onResponse(ProtMiMessgaeResult ret) {
                        CldSapParser.parseObject(ret, ProtMiMessgaeResult.class, errRes);
                        CldLog.d("ols", errRes.errCode + "_downNewMsg");
                        CldLog.d("ols", errRes.errMsg + "_downNewMsg");
                        CldOlsErrManager.handleErr(request, errRes);

                        errCodeFix(errRes);

                        if (ret != null) {
                            long kuid = CldKDecoupAPI.getInstance().getKuid();
                            List<CldKMessageEnity> messages = ret.protParse(kuid);
                            if (listener != null) {
                                listener.onGetMessageHistory(errRes.errCode, messages);
                            }
                        } else {
                            if (listener != null) {
                                listener.onGetMessageHistory(errRes.errCode, null);
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        CldOlsErrManager.handlerException(error, errRes);

                        if (listener != null) {
                            listener.onGetMessageHistory(errRes.errCode, null);
                        }
                    }

                    @Override
                    public void onGetReqKey(String reqKey) {

                    }
                });
    }

    /**
     * Sends one message to the server under the message's own user id; with no network it reports
     * 10001 and sends nothing.
     */
    public void uploadMessage(final CldKMessageEnity msg, final ICldResultListener listener) {
        if (!CldPhoneNet.isNetConnected()) {
            if (listener != null) {
                listener.onGetResult(10001);
            }
            return;
        }

        final CldKReturn request = CldSapKMiMessage.uploadMessage(msg.getMessageId(), msg.getKuid());
        final CldKReturn errRes = new CldKReturn();

        CldHttpClient.get(request.url, ProtBase.class, new ICldResponse<ProtBase>() {
            @Override
            public void onResponse(ProtBase ret) {
                CldSapParser.parseObject(ret, ProtBase.class, errRes);
                CldLog.d("ols", errRes.errCode + "_uploadMsg");
                CldLog.d("ols", errRes.errMsg + "_uploadMsg");
                CldOlsErrManager.handleErr(request, errRes);

                errCodeFix(errRes);

                // 上传成功则本地缓存
                if (errRes.errCode == 0) {
                    // Only a successful upload is cached, wrapped in a one-element list saved
                    // under the message's user id.
                    List<CldKMessageEnity> messages = new ArrayList<CldKMessageEnity>();
                    messages.add(msg);

                    long kuid = msg.getKuid();
                    CldDalKMiMessage.getInstance().saveUserMessageLst(kuid, messages);
                }

                if (listener != null) {
                    listener.onGetResult(errRes.errCode);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                CldOlsErrManager.handlerException(error, errRes);

                if (listener != null) {
                    listener.onGetResult(errRes.errCode);
                }
            }

            @Override
            public void onGetReqKey(String reqKey) {

            }
        });
    }

    /**
     * Sets the read mark to 1 and saves the message. A message in the fused list is changed
     * through its fused entry; otherwise it is looked up in the store by id. An unknown id changes
     * nothing.
     */
    public void updateMessageStatus(String messageId) {
        int index = CldDalKMiMessage.getInstance().getIndexByMessageId(messageId);
        if (index < 0) {
            CldKMessageEnity messageById = CldDalKMiMessage.getInstance().getMessageById(messageId);
            if (messageById != null) {
                messageById.setReadmark(1);
                CldDalKMiMessage.getInstance().saveMessage(messageById);
            }
            return;
        }
        CldKMessageEnity message = CldDalKMiMessage.getInstance().getFuseMessageByIndex(index);
        if (message != null) {
            message.setReadmark(1);
            CldDalKMiMessage.getInstance().saveMessage(message);
        }
    }

    public int getTotalMessageCount() {
        long kuid = CldKDecoupAPI.getInstance().getKuid();
        int deviceMessageLstCount = CldDalKMiMessage.getInstance().getTotalMessageCount(0L);
        // Device messages are counted under user id 0, and a logged-in user's messages are added
        // to that; for example, 3 device and 5 user messages give 8, or 3 when logged out.
        deviceMessageLstCount += kuid > 0 ? CldDalKMiMessage.getInstance().getTotalMessageCount(kuid) : 0;
        return deviceMessageLstCount;
    }

    /**
     * Handles session error codes after a response has been parsed: 500 asks for a relogin, 501
     * may invalidate the session, and every other code is ignored.
     */
    public void errCodeFix(CldKReturn errRes) {
        switch (errRes.errCode) {
            case 500:
                CldKDecoupAPI.getInstance().sessionRelogin();
                break;
            case 501:
                // For 501, the session key is read from the response, and the session is
                // invalidated only when that key matches the current session and is non-empty, so
                // a reply with a different key leaves the current session in place.
                String ssoKey = CldKDecoupAPI.getInstance().parseSession(errRes);
                if (ssoKey.equals(CldKDecoupAPI.getInstance().getSession())) {
                    if (!TextUtils.isEmpty(ssoKey)) {
                        CldKDecoupAPI.getInstance().sessionInvalid(501, 0);
                    }
                }
                break;
            default:
                break;
        }
    }

}
