/*
 * A size-bounded, string-keyed map that drops the least recently accessed entry once it grows past
 * its capacity, which defaults to 1000.
 */
package com.norbelix.mobile.lbs.location.offline;

import java.util.LinkedHashMap;
import java.util.Map;

public class LruCache extends LinkedHashMap<String, Object>{
	private final int capacity;
	private static final long serialVersionUID = 1222263379768558815L;

	public LruCache() {
		this(1000);
	}

    public LruCache(int capacity) {
        // The true flag orders entries by access; with capacity 2, putting A and B, reading A,
        // then putting C evicts B.
        super(capacity, 0.75f, true);
        this.capacity = capacity;
    }

    @Override
    protected synchronized boolean removeEldestEntry(Map.Entry<String, Object> eldest) {
        return size() > capacity; 
    }

    public synchronized Object get(Object key){
    	return super.get(key);
    }
    
    public synchronized Object put(String key, Object obj){
    	return super.put(key, obj);
    }
    
}
