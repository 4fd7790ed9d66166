/*
 * Answers location lookups from an offline store and writes fresh results back to it. The
 * constructor gives the updater and the reader the same store, and each call opens that store with
 * the context first. close sets the store to null, so every later call does nothing.
 */
package com.norbelix.mobile.lbs.location.offline;

import android.content.Context;
import android.os.SystemClock;

import com.norbelix.mobile.lbs.location.OfflineLocation;
import com.norbelix.mobile.lbs.location.QHLocation;

import java.util.List;

public class OfflineLocationManager extends OfflineLocation {
	private Context context;
	private LocationUpdater updater;
	private LocationReader reader;
	private LocationStore store;
	/**
	 * Static, so the 25-second write throttle is shared by all instances.
	 */
	private static long lastUpdateTime = 0;
	
	public OfflineLocationManager(Context context) {
		this.context = context;
		this.updater = new LocationUpdater();
		this.reader = new LocationReader();
		this.store = new LocationStore();
		updater.store = store;
		reader.store = store;
	}
	
	public synchronized void close() {
		if(store != null){
			store.close();
			store = null;
		}
	}

	public synchronized void setSotrePath(String path) {
		if(store != null) {
			store.setPath(path);
		}
	}

	public synchronized boolean getLocation(List<String> ssids, List<String> cells,
			QHLocation location, boolean requestAddress) {
		if(store != null) {
			try {
				store.open(context);
				boolean find = reader.read(ssids, cells, location, requestAddress);
				// Only a hit changes the location's type, to 6.
				if (find) location.setType(6);
				return find;
			} catch (Exception ex) {
				ex.printStackTrace();
				store.close();
			}
		}
		return false;
	}

	public synchronized void update(List<String> ssids, List<String> cells,
			QHLocation location) {
		if (store != null && null != location) {
			long nowTime = SystemClock.elapsedRealtime();
			// only write to the offline store at most once every 25 seconds
			if(nowTime - lastUpdateTime < 25000){
			    return;
			}
			// The timestamp is recorded before writing, so a failed write still blocks further
			// writes for 25 seconds.
			lastUpdateTime = nowTime;
			try {
				store.open(context);
				store.database.beginTransaction();
				updater.write(ssids, cells, location);
				store.database.setTransactionSuccessful();
				store.database.endTransaction();
			} catch (Exception ex) {
				ex.printStackTrace();
				try {
					store.database.endTransaction();
				} catch (Exception ex2) {
					ex2.printStackTrace();
				};
				store.close();
			}
		}
	}
}
