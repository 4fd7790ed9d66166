/*
 * Queues guide prompts per key and releases them one at a time in priority order. getInstance maps
 * each key to its own manager with its own MessageQueue. addMessage drops an id that is already
 * current or queued, enqueues the message and calls sendNextMsg. sendNextMsg dequeues only when
 * nothing is current and the manager is not paused, then send hands the message to HFModesManager
 * at once or after its delay through the Handler. The receiver reports back through received and
 * then finishedMsg or cancelMsg, which clear currentMsg and release the next message.
 */
package com.belbetra.cm.util.guide;

import android.os.Handler;
import android.os.Message;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.log.CldLog;

import java.util.HashMap;
import java.util.Map;

public class CldGuideMessageManager {
    /**
     * Type values are stored on each message and only read by isContainTypeMsg; queueing and
     * sending do not branch on them.
     */
    public final static int TYPE_NORMAL = 0; //正常
    public final static int TYPE_AUTO_DISMISS = 1;//自动消失
    public final static int TYPE_HANDE_DISMISS = 2;//手动消失
    /**
     * Static registry shared by all instances, created on the first getInstance call.
     */
    private static Map<String, CldGuideMessageManager> managers = null;
    private boolean isPause = false;
    private final static int MSG_SEND_DELAY = 1;
    private Handler mHandler;
    /**
     * A larger value is dequeued first, so A1_SETTING (21) goes ahead of A_GUIDE_PAGE (10); equal
     * values such as A_LAND_GUIDE and A_POI_SHARE (both 8) keep the order they were added.
     */
    public class MESSAGE_PRIORITY{
        public final static int A_GUIDE_PAGE = 10;   //A-->新手引导页
        public final static int A_KEY_CALL = 9;
        public final static int A_LAND_GUIDE = 8;
        public final static int A_POI_SHARE = 8;
        public final static int A_SEE_TMC = 6;
        public final static int A_VOICE = 7;
        public final static int A_MAIN_POPUP = 5; // 主界面popup提示框
        public final static int A_TOP_ACTIVITY = 4; //专题活动
        public final static int A_TOP_OFF_MAP = 3; // A 离图，离开图面之后引导说明
        public final static int A1_SETTING = 21;
        public final static int A1_TRIFFIC = 20; //A1 路况按钮指引说明
        public final static int M_CAR_SERVICE = 22;//车主服务
        public final static int M_EDOG = 23;//E狗
        public final static int G5_TALKIE = 24;//G5对讲机
        public final static int G16_GUIDE = 25;//G16引导页
    }
  
    private MessageQueue msgQueue = new MessageQueue();
    /**
     * The one message handed out and not yet finished; while it is non-null sendNextMsg does
     * nothing, so at most one message is outstanding.
     */
    private MessageQueue.Message currentMsg;

    private CldGuideMessageManager() {
        if(mHandler == null){
            // Handler(Callback) binds to the Looper of the constructing thread, so getInstance
            // must first run for a key on a thread that has one.
            mHandler = new Handler(new Handler.Callback() {
                
                @Override
                public synchronized boolean handleMessage(Message msg) {
                    // While paused, a delayed message that still arrives is dropped here; its
                    // state stays STATE_SENDING, so pause(false) sends it again.
                    if( isPause )
                        return false;
                    switch (msg.what) {
                        case MSG_SEND_DELAY:
                            currentMsg = (MessageQueue.Message) msg.obj;
                            currentMsg.state = MessageQueue.Message.STATE_SENDED;
                            HFModesManager.sendMessage(null, currentMsg.id, currentMsg.obj, null);
                            break;
                    }
                    return false;
                }
            });
        }
    }
    
    /**
     * The same key returns the same instance until remove or clear drops it from the map.
     */
    public static CldGuideMessageManager getInstance(String key){
        if( managers == null )
            managers = new HashMap<String, CldGuideMessageManager>();
        
        CldGuideMessageManager manager = managers.get(key);
        if( manager == null ){
            manager = new CldGuideMessageManager();
            managers.put(key, manager);
        }
        return manager;
    }
    
    /**
     * On resume, a current message that was not yet received is sent again, whether it was pending
     * or already sent; a received one waits for finishedMsg, and with no current message the queue
     * advances.
     */
    public void pause(boolean isPause) {
        if( this.isPause == isPause )
            return;
        this.isPause = isPause;
        if ( isPause ){
            mHandler.removeMessages(MSG_SEND_DELAY);
            
        }
        else{
            if(currentMsg != null){
                if( currentMsg.state != MessageQueue.Message.STATE_RECEIVED )
                    send(currentMsg);
            }else{
                sendNextMsg();
            }
        }
    }
    /**
     * 已收到消息的处理者
     */
    public void received( int msgID ){
        // Only the current message can be marked; STATE_RECEIVED stops pause(false) from sending
        // it a second time.
        if (currentMsg != null && currentMsg.id == msgID){
            currentMsg.state = MessageQueue.Message.STATE_RECEIVED;
            CldLog.d("Guide", "received msg id = "  + msgID);
        }
    }

    public synchronized void addMessage(int msgID,Object bundle){
        // Defaults to A_MAIN_POPUP priority, TYPE_NORMAL and no delay.
        addMessage(msgID, MESSAGE_PRIORITY.A_MAIN_POPUP, TYPE_NORMAL, 0, bundle);
    }
    /**
     * 添加消息到消息队列
     */
    public synchronized void addMessage( int msgID ,int priority, Object bundle,int type){
        // In this overload the payload comes before the type.
        addMessage(msgID, priority, type, 0, bundle);
    }
    
    public synchronized void addMessage( int msgID ,int priority, int type, Object bundle){
        addMessage(msgID, priority, 0, 0, bundle);
    }
    
    /**
     * 添加消息到消息队列
     * 
     * @param delay 消息延时多少毫秒发送
     */
    public synchronized void addMessage( int msgID, int priority, int type, int delay, Object bundle){
        // An id is rejected while it is current or queued; once finished or cancelled it can be
        // added again.
        if( isContainMsg(msgID) ){
            CldLog.i("Guide", "the msg " + msgID + " is already contained !");
            return;
        }
        MessageQueue.Message m = new MessageQueue.Message(msgID, priority,type, delay, bundle);
        CldLog.i("Guide", "add msg = " + m.toString() );
        msgQueue.enqueue(m);
        // If another message is current, the new one waits in the queue until finishedMsg or
        // cancelMsg releases it.
        sendNextMsg();
    }

    /**
     * 获取当前的消息id
     * @return -1没有消息
     */
    public synchronized int getCurrentMSGId(){
        return currentMsg == null ? -1:currentMsg.id;
    }
    
    /**
     * 通知消息处理完成
     * 
     * @param msgID 消息ID
     */
    public synchronized void finishedMsg( int msgID ){
        // With nothing current the call only advances the queue; an id that is not the current one
        // is ignored.
        if (currentMsg == null){
            sendNextMsg();
            return;
        }
        if( msgID == currentMsg.id ){
            currentMsg = null;
            sendNextMsg();
        }
    }
    
    /**
     * 删除消息
     */
    public synchronized void cancelMsg(int msgID){
        // Removing the pending delayed send stops a cancelled message from reaching HFModesManager
        // later; a queued id is removed from the queue instead.
        if ( currentMsg != null && msgID == currentMsg.id){
            mHandler.removeMessages(MSG_SEND_DELAY);
            currentMsg = null;
            sendNextMsg();
        }else{
            msgQueue.remove(msgID);
        }
    }
    
    /**
     * 清理所有消息
     */
    public synchronized void clearMsg() {
        // Does not call sendNextMsg, so the manager stays idle until the next addMessage or
        // finishedMsg.
        mHandler.removeMessages(MSG_SEND_DELAY);
        if (currentMsg != null) {
            currentMsg = null;
        }
        msgQueue.clear();
    }
    
    public static void clear(){
        if( managers == null )
            return;
       // Empties every manager before dropping the map, so pending delayed sends cannot fire
       // afterwards.
       for(CldGuideMessageManager m : managers.values() ){
           m.clearMsg();
       }
       managers.clear();
    }
    
    public static void remove(String key){
        if( managers == null )
            return;
        // Only forgets the key; that manager's queue and any pending delayed send are left as they
        // are.
        managers.remove(key);
    }
    
    private void sendNextMsg(){
        // For example, adding 2227 (priority 7) and 2228 (priority 5) while idle sends 2227 at
        // once and keeps 2228 queued until 2227 is finished.
        if ( currentMsg == null && !isPause) {
            currentMsg = msgQueue.dequeue();
            CldLog.d("Guide", "currentMsg = " + currentMsg);
            if( currentMsg != null)
                send(currentMsg);
        }
    }
    
    private void send(MessageQueue.Message m){
        CldLog.d("Guide", "send Msg = " + m);
        // A delayed message, such as the 1000 ms ones from checkAGuide, stays STATE_SENDING until
        // the Handler delivers it.
        if (m.delay > 0) {
            Message msg = mHandler.obtainMessage(MSG_SEND_DELAY);
            msg.obj = m;
            m.state = MessageQueue.Message.STATE_SENDING;
            mHandler.sendMessageDelayed(msg, m.delay);
        } else {
            m.state = MessageQueue.Message.STATE_SENDED;
            HFModesManager.sendMessage(null, m.id, m.obj, null);
        }
    }
    
    public boolean isContainMsg(int msgid){
        if( currentMsg != null && currentMsg.id == msgid )
            return true;
        return msgQueue.isContain(msgid);
    }
    public boolean isContainTypeMsg(int type){
        if( currentMsg != null && currentMsg.type == type )
            return true;
        return msgQueue.isContainType(type);
    }
    
}
