/*
 * Process-wide cache of location results, keyed by a cell and wifi key string. An entry counts as
 * a hit only if it is under 30 minutes old and its '#'-separated nearby list still largely
 * matches. The cache holds at most 100 entries and drops the least recently used one. Every method
 * locks the instance, and Const.bUseCache turns both get and add into no-ops.
 */
package com.belbetra.locationex;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * 定位结果缓存。以基站/热点组成的key保存结果,附近热点与保存时大体相同才命中。
 */
public class Cache {
	private static final int MAX_SIZE = 100;
	/** 缓存有效期 */
	private static final long EXPIRED_MS = 30 * 60 * 1000;

	private static Cache instance;

	/**
	 * The access-order flag makes get() move an entry to the tail. The 101st insert then evicts
	 * the entry used longest ago.
	 */
	private Map<String, Entry> mEntries = new LinkedHashMap<String, Entry>(16, 0.75f, true) {
		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Entry> eldest) {
			return size() > MAX_SIZE;
		}
	};

	private static class Entry {
		LocationInfo info;
		Set<String> nearBys;
		long time;
	}

	private Cache() {
	}

	public static synchronized Cache getInstance() {
		if (instance == null) {
			instance = new Cache();
		}
		return instance;
	}

	public synchronized LocationInfo get(String key, StringBuilder nearBy) {
		if (!Const.bUseCache || key == null) {
			return null;
		}
		Entry entry = mEntries.get(key);
		if (entry == null) {
			return null;
		}
		// Expired entries are removed when they are read; nothing purges them in the background.
		if (System.currentTimeMillis() - entry.time > EXPIRED_MS) {
			mEntries.remove(key);
			return null;
		}
		// A key match with a changed neighbourhood returns null but keeps the entry.
		if (!similar(entry.nearBys, toSet(nearBy))) {
			return null;
		}
		return entry.info;
	}

	public synchronized void add(String key, LocationInfo info, StringBuilder nearBy) {
		if (!Const.bUseCache || key == null || info == null) {
			return;
		}
		Entry entry = new Entry();
		entry.info = info;
		entry.nearBys = toSet(nearBy);
		entry.time = System.currentTimeMillis();
		mEntries.put(key, entry);
	}

	public synchronized void resetCache() {
		mEntries.clear();
	}

	/**
	 * An empty or null builder gives an empty set; "a#b#a" gives {a, b}.
	 */
	private static Set<String> toSet(StringBuilder nearBy) {
		Set<String> set = new HashSet<String>();
		if (nearBy != null && nearBy.length() > 0) {
			set.addAll(Arrays.asList(nearBy.toString().split("#")));
		}
		return set;
	}

	/** 至少一半的附近基站/热点相同 */
	private static boolean similar(Set<String> saved, Set<String> now) {
		if (saved.isEmpty() && now.isEmpty()) {
			return true;
		}
		int same = 0;
		for (String s : now) {
			if (saved.contains(s)) {
				same++;
			}
		}
		// For example, with saved {a,b,c,d} and now {a,b,x}, same = 2 and 4 >= max(4,3), so it
		// matches. A saved set that is empty against a non-empty now gives 0 >= n, so it never
		// matches.
		return same * 2 >= Math.max(saved.size(), now.size());
	}
}
