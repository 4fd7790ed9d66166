package com.belbetra.navicm.kclan.api;

import android.app.Application;

import com.belbetra.navicm.bll.CldKMessage;
import com.belbetra.navicm.sap.bean.CldSapKMParm;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton facade over CldKMessage that reports results through a single CldKMessageListener. The
 * send, receive and read-status calls each start a new thread. The history calls run on the
 * caller's thread.
 */
public class CldKMessageAPI {

    private static CldKMessageAPI cldKMessageAPI;

    private CldKMessageListener listener;

    public static CldKMessageAPI getInstance() {
        // The instance is created on the first call; later calls return the same instance.
        if ( cldKMessageAPI == null ) {
            cldKMessageAPI = new CldKMessageAPI();
        }
        return cldKMessageAPI;
    }

    private CldKMessageAPI() {

    }

    /**
     * 初始化数据
     * 
     * @param application
     */
    public void initData(Application application) {
        CldKMessage.getInstance().initData(application);
    }

    /**
     * 设置监听器
     * 
     * @param cldKMessageListener
     * @return 0：成功 -1：失败
     */
    public int setCldKMessageListener(CldKMessageListener cldKMessageListener) {
        // Only the first listener is kept. Later calls return -1 and leave it unchanged, and
        // nothing here clears it.
        if ( listener == null ) {
            listener = cldKMessageListener;
            return 0;
        }
        return -1;
    }

    /**
     * 发送poi分享信息
     * 
     * @param poi 分享的poi点
     * @param targetType 目标类型
     */
    public void sendSharePoiMsg( final CldSapKMParm.SharePoiParm poi, final int targetType) {
        // Each call starts its own thread, so onSendPoiResult runs on that worker thread, not the
        // caller's. Results from concurrent calls may arrive in any order.
        new Thread( new Runnable() {

            @Override
            public void run() {
                int result = CldKMessage.getInstance().sendSharePoiMsg( poi, targetType);
                // With no listener set, the result is dropped.
                if ( listener != null ) {
                    listener.onSendPoiResult( result);
                }
            }
        } ).start();
    }

    /**
     * 发送路线分享信息
     * 
     * @param route 分享的路线信息
     * @param targetType 目标类型
     */
    public void sendShareRouteMsg( final CldSapKMParm.ShareRouteParm route, final int targetType) {
        // Threading is the same as for the POI send: onSendRouteResult arrives on a worker thread.
        new Thread( new Runnable() {

            @Override
            public void run() {
                int result = CldKMessage.getInstance().sendShareRouteMsg( route, targetType);
                if ( listener != null ) {
                    listener.onSendRouteResult( result);
                }
            }
        } ).start();
    }

    /**
     * 发送一键呼叫消息
     * 
     * @param userid 移动设备用户的LBS身份唯一标识（现用uuid）
     * @param longitude 一键呼叫请求发起方的当前经度（在车机获取的经度）
     * @param latitude 一键呼叫请求发起方的当前纬度（在车机获取的纬度）
     * @param proxyid 车主用户的LBS身份唯一标识（现用uuid）
     * @param prover 手机的集团身份的唯一标识
     */
    public void requestAKeyCallMsg( final String userid, final double longitude, final double latitude, final String proxyid,
            final String prover) {
        // onRequestAKeyResult is delivered on a worker thread.
        new Thread( new Runnable() {

            @Override
            public void run() {
                int result = CldKMessage.getInstance().requestAKeyCallMsg( userid, longitude, latitude, proxyid, prover);
                if ( listener != null ) {
                    listener.onRequestAKeyResult( result);
                }
            }
        } ).start();
    }

    /**
     * 接收实时消息
     * 
     * @param prover 手机的集团身份唯一标识
     * @param kuid 用户kuid
     * @param regionCode 区域编码
     * @param x 横坐标
     * @param y 纵坐标
     */
    public void recShareMsg( final String prover, final int kuid, final String regionCode, final String x,
            final String y) {
        new Thread( new Runnable() {

            @Override
            public void run() {
                // CldKMessage fills this list, and the listener receives it together with the
                // result code.
                List<CldSapKMParm> destList = new ArrayList<CldSapKMParm>();
                int result = CldKMessage.getInstance().recShareMsg( prover, destList, kuid, regionCode, x, y );
                if ( listener != null ) {
                    listener.onRecMsgResult( result, destList);
                }
            }
        } ).start();
    }

    /**
     * 获取特定信息类型的最后消息的历史躅跡
     * 
     * @param messagetype 消息类型
     */
    public void recLastestMsgHistory( final String messagetype) {
        // Runs synchronously: the CldKMessage call and the callback both happen on the caller's
        // thread before this method returns.
        List<CldSapKMParm> destList = new ArrayList<CldSapKMParm>();
        int result = CldKMessage.getInstance().recLastestMsgHistory( messagetype, destList);
        int maxlength = 0;
        // maxlength is read only after a zero result; otherwise the listener receives 0.
        if ( result == 0 ) {
            maxlength = CldKMessage.getInstance().getMaxlength();
        }
        if ( listener != null ) {
            listener.onRecLastestMsgHistoryResult( result, maxlength, destList, messagetype); 
        }
    }

    /**
     * 封装了接收新的历史足迹，包括下拉、拉取最新消息
     * 
     * @param messagetype 消息类型
     * @param offset 消息偏移量（每次都重新获取消息，该值为0，获取历史消息时重新计算）
     * @param length 数据总长度
     * @param msgid 当前所拥有的最大消息id
     * @param msgtime 当前所拥有的最大消息时间戳
     */
    public void recNewMsgHistory( final String messagetype, final int offset, final int length, final long msgid,
            final long msgtime) {
        // Synchronous, like recLastestMsgHistory; the callback fires on the caller's thread.
        List<CldSapKMParm> destList = new ArrayList<CldSapKMParm>();
        int result = CldKMessage.getInstance().recNewMsgHistory( messagetype, offset, length, msgid, msgtime, destList);
        if ( listener != null ) {
            listener.onRecNewMsgHistoryResult( result, destList);
        }
    }

    /**
     * 封装了接收旧的历史足，包括上拉、拉取历史消息
     * 
     * @param messagetype 消息类型
     * @param offset 拉取的偏移量，这个偏移量是以当前所有的最小消息id为基础的。
     * @param length 数据总长度
     * @param minMessageId 当前所拥有的最小消息id
     * @param minMessageTime 当前所拥有的最小消息时间
     */
    public void recOldMsgHistory( final String messagetype, final int offset, final int length, final int minMessageId,
            final long minMessageTime) {
        // Synchronous; CldKMessage fills destList, which is then passed to
        // onRecOldMsgHistoryResult.
        List<CldSapKMParm> destList = new ArrayList<CldSapKMParm>();
        int result = CldKMessage.getInstance().recOldMsgHistory( messagetype, offset, length, minMessageId, minMessageTime,
                destList);
        if ( listener != null ) {
            listener.onRecOldMsgHistoryResult( result, destList);
        }
    }

    /**
     * 修改消息已读状态的
     * 
     * @param msgids 已读状态的消息id集合
     */
    public void upMsgReadStatus( final List<String> msgids) {
        // Runs on its own thread with no callback, so the outcome is never reported.
        new Thread( new Runnable() {

            @Override
            public void run() {
                CldKMessage.getInstance().upMsgReadStatus( msgids);
            }
        } ).start();
    }

    /**
     * 发送、拉取信息（推送、点对点（一键呼叫））监听器
     * 
     */
    public interface CldKMessageListener {

        /**
         * 推送、点对点消息回调
         * 
         * @param destList 收到的消息
         * @param result : 0:无推送消息 1:有推送前两次分享的消息
         */
        public void onRecMsgResult( int result, List<CldSapKMParm> destList);

        /**
         * 发送poi分享消息结果回调
         * 
         * @param result : 0:成功 1:用户未登录 2：服务器正繁忙 3:请求参数错误 4:服务器超時 5:网络问题 6:其他问题
         */
        public void onSendPoiResult( int result);

        /**
         * 发送路线分享信息结果回调
         * 
         * @param result 0:成功 1:用户未登录 2：服务器正繁忙 3:请求参数错误 4:服务器超時 5:网络问题 6:其他问题
         */
        public void onSendRouteResult( int result);

        /**
         * 一键呼叫结果回调
         * 
         * @param result 0 : 成功(成功发送) 1 : 网络或服务器异常 2 : 服务繁忙 3 : 用户未登陆
         */
        public void onRequestAKeyResult( int result);

        /**
         * 获取指定消息类型的最新不在删除状态的消息的历史足迹结果回调
         * 
         * @param result 0表示发送成功
         * @param maxlength 消息总数
         * @param destList 消息的数据list
         * @param messagetype 消息类型
         */
        public void onRecLastestMsgHistoryResult( int result, int maxlength, List<CldSapKMParm> destList,
                String messagetype);

        /**
         * 下拉刷新结果回调，拉取新消息
         * 
         * @param result 0表示发送成功
         * @param destList
         */
        public void onRecNewMsgHistoryResult( int result, List<CldSapKMParm> destList);

        /**
         * 上拉获取老的信息回调
         * 
         * @param result 0表示发送成功
         * @param destList
         */
        public void onRecOldMsgHistoryResult( int result, List<CldSapKMParm> destList);

    }

}
