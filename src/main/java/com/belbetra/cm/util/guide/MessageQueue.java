/*
 * Priority queue of guide messages backed by a LinkedList that is re-sorted, highest priority
 * first, on every enqueue. Because Collections.sort is stable, messages of equal priority leave in
 * the order they were added. Message holds the id, priority, type, delay, payload and a delivery
 * state that CldGuideMessageManager advances: 0 when created, STATE_SENDING while delayed,
 * STATE_SENDED once handed out, and STATE_RECEIVED after acknowledgement.
 */
package com.belbetra.cm.util.guide;

import com.belbetra.log.CldLog;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

/**
 * 存放消息的队列, 有优先级
 */
class MessageQueue {
    private LinkedList<Message> msgQueue = new LinkedList<Message>();
    // 添加消息，优先级的高的消息，放在队列头上
    public void enqueue( Message m ){
        msgQueue.add( m);
        // For example, adding A (5), then B (5), then C (7) yields C, A, B.
        Collections.sort(msgQueue, new MsgComparator());
    }
    /**
     * Puts m in front without sorting, so the next dequeue returns it whatever its priority.
     */
    void addHead( Message m ){
        msgQueue.add(0, m);
    }
    // 如果队列为空会返回空
    public Message dequeue(){
        if( msgQueue.size() > 0)
            return msgQueue.remove(0);
        return null;
    }
    // 有队列中的消息是否包含同样的标识
    public boolean isContain( int id1 ){
        for(Message m : msgQueue){
            if( m.id == id1 )
                return true;
        }
        return false;
    }
    public boolean isContainType(int type){
        for(Message m : msgQueue){
            if( m.type == type )
                return true;
        }
        return false;
    }
    public int remove(int msgID1){
        
        // Matches are flagged first and removed from the end backwards so earlier indices stay
        // valid; every entry with the id is removed, and the result is always 0.
        boolean[] removeFlags = new boolean[msgQueue.size()];
        for (int i = 0; i < msgQueue.size(); i++) {
            CldLog.d("Guide", "id = "  + msgQueue.get(i).id + " " +(msgID1 == msgQueue.get(i).id));
            if (msgID1 == msgQueue.get(i).id 
                    ){ 
                removeFlags[i] = true;
            }
        }
        for(int i = removeFlags.length - 1; i >= 0; i--){
            if( removeFlags[i] )
                msgQueue.remove(i);
        }
        return 0;
    }
    public void clear(){
        msgQueue.clear();
    }
    public boolean isEmpty(){
        return msgQueue.isEmpty();
    }
    final static class Message {
        final static int STATE_SENDING = 1;
        final static int STATE_SENDED = 2;
        final static int STATE_RECEIVED = 3;
        int id;
        int priority;  
        int type;
        int state;
        int delay;
        Object obj;
  
        public Message() {
        }

        public Message(int id, int priority, int type,int delay, Object obj) {
            this.id = id;
            this.priority = priority;
            this.type = type;
            this.delay = delay;
            this.obj = obj;
            this.state = 0;
        }
        
        @Override
        public String toString() {
            return "{ id = " + id + ", priority = " + priority + ", type = " + type + ", delay = " + delay + ", obj = " + obj + "}";
        }
    }
    
    static class MsgComparator implements Comparator<Message>{

        @Override
        public int compare(Message lhs, Message rhs) {
            // A negative result for the higher priority places it earlier, giving descending
            // order.
            if( lhs.priority > rhs.priority )
                return -1;
            else if( lhs.priority < rhs.priority )
                return 1;
            return 0;
        }
        
    }
    
}
