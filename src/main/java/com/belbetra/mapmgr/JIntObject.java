/*
 * Integer out parameter for map manager native calls, built on the shared kclan type.
 */
package com.belbetra.mapmgr;

/**
 * 地图管理JNI的整型输出参数,与KCLAN的整型对象相同
 */
public class JIntObject extends com.belbetra.kclan.jtype.JIntObject {

	public JIntObject(int ival) {
		super(ival);
	}
}
