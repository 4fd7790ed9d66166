// Stands in for the Baidu map SDK 2.x's BMapManager (com.baidu.mapapi). The search stand-in
// (search.MKSearch) needs no Baidu key, engine or network, so there is nothing to set up: it never
// reports a network or permission state.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	public BMapManager(Context context) {
	}

	public boolean init(String key, MKGeneralListener listener) {
		return true;
	}

	public boolean start() {
		return true;
	}

	public boolean stop() {
		return true;
	}

	public void destroy() {
	}
}
