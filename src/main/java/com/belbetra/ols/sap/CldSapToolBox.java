package com.belbetra.ols.sap;

import com.belbetra.ols.env.config.CldDalKConfig;
import com.belbetra.ols.module.pub.CldKCommonAPI;

/** 工具箱页面 of the older layer. */
public class CldSapToolBox {

	/** The page of a tool (e.g. "driving") on the web site, with who is asking. */
	public static String getToolBoxURL(String tool, int type, String version) {
		return CldKCommonAPI.getInstance().getToolBoxURL(
				CldDalKConfig.getNaviSvrWS() + "toolbox/" + tool + ".php?type=" + type + "&ver=" + version);
	}
}
