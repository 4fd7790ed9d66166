package com.belbetra.multidex;

import android.content.Context;

/** Loads secondary dex files; the host runs from one class path, so there is nothing to load. */
public class MultiDex {

	public static void install(Context context) {
	}
}
