package com.belbetra.ols.module.pub.parse;

import com.belbetra.olsbase.parse.ProtBaseSpec;

/** FF激活码 reply: errorcode 1 is success; the code is data followed by key. */
public class ProtFFActiveCode extends ProtBaseSpec {
	public String key;
	public String data;
}
