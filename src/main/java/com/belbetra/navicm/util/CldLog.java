package com.belbetra.navicm.util;

/**
 * The older log calls of the navicm classes, over the main program's log.
 */
public class CldLog extends com.belbetra.log.CldLog {

	public static void Logd(String tag, String text) {
		d(tag, text);
	}

	/** Writes text to the file at path filename, after the tag when there is one. */
	public static void Logd(String filename, String tag, String text, boolean bAddTime) {
		logToFile(filename, tag == null ? text : "[" + tag + "]" + text, bAddTime);
	}
}
