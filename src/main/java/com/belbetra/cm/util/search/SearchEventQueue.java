/*
 * FIFO queue of pending search requests, each SearchEvent carrying a type, centre point, keyword,
 * request count and radius; mutations and head reads lock on the list itself.
 */
package com.belbetra.cm.util.search;

import hmi.packages.HPDefine;

import java.util.LinkedList;

public class SearchEventQueue {

    public static class SearchEvent {
        public HPDefine.HPWPoint point;
        public String key;
        public int requestNum;
        public int type;
        public int radius;

        public SearchEvent() {
        }

        public SearchEvent(int type, HPDefine.HPWPoint point, String key,
                           int requestNum, int radius) {
            this.key = key;
            this.point = point;
            this.requestNum = requestNum;
            this.radius = radius;
            this.type = type;
        }

    }

    private final int MSG_DO_POSTFINISH = 1;

    private LinkedList<SearchEvent> searchQueue;

    public SearchEventQueue() {
        searchQueue = new LinkedList<SearchEvent>();
    }

    public void clearSearchEvent() {
        synchronized (searchQueue) {
            searchQueue.clear();
        }
    }

    public boolean isSearchEventEmpty() {
        return searchQueue.isEmpty();
    }

    /**
     * Removes the first element equal to search; SearchEvent keeps Object's equals, so only the
     * same instance matches.
     */
    public void removeSearchEvent(SearchEvent search) {
        synchronized (searchQueue) {
            if (searchQueue.contains(search)) {
                searchQueue.remove(search);
            }
        }
    }

    /**
     * Returns the head without removing it, or null when the queue is empty; the head stays queued
     * until removeSearchEvent is given the same object.
     */
    public SearchEvent popSearchEvent() {
        synchronized (searchQueue) {
            return searchQueue.peek();
        }
    }

    public void newSearchEvent(SearchEvent searchEvent) {
        synchronized (searchQueue) {
            searchQueue.offer(searchEvent);
        }
    }

}
