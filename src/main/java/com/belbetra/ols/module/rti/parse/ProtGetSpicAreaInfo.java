/*
 * Json reply that holds the description strings of one area.
 */
package com.belbetra.ols.module.rti.parse;

import java.util.List;

/** 图块区域的路况描述 */
public class ProtGetSpicAreaInfo {
	public int errorCode = -1;
	public String errorMessage;
	public List<String> data;
}
