/*
 * Builds the request URLs of the logo server from a common map of api version, charset, format,
 * app type and product version, without the key argument that the K友 requests pass. ProtLogo is
 * the reply of get_logo.php.
 */
package com.belbetra.ols.module.logo;

import com.belbetra.ols.env.base.CldOlsEnv;
import com.belbetra.ols.env.config.CldDalKConfig;
import com.belbetra.ols.tools.parse.CldKBaseParse;
import com.belbetra.olsbase.CldKReturn;
import com.belbetra.olsbase.CldOlsNetUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Requests of the logo server: the start-up picture and tips, and the activity list. */
public class CldSapKLogo {
	private static final int APIVER = 1;
	private static final int RSCHARSET = 1;
	private static final int RSFORMAT = 1;

	/**
	 * A fresh map on each call, so the screen size and utc never carry over to another request.
	 */
	private static Map<String, Object> getPubMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("apiver", APIVER);
		map.put("rscharset", RSCHARSET);
		map.put("rsformat", RSFORMAT);
		map.put("apptype", CldOlsEnv.getInstance().getApptype());
		map.put("prover", CldOlsEnv.getInstance().getProver());
		return map;
	}

	public static CldKReturn getLogoUrl(int screenX, int screenY) {
		Map<String, Object> map = getPubMap();
		map.put("screen_x", screenX);
		map.put("screen_y", screenY);
		return CldOlsNetUtils.getGetParms(map, CldDalKConfig.getNaviSvrLogo() + "get_logo.php");
	}

	/** @param utc 上次获取的服务器时间 */
	public static CldKReturn getActivityList(long utc) {
		Map<String, Object> map = getPubMap();
		map.put("utc", utc);
		return CldOlsNetUtils.getGetParms(map, CldDalKConfig.getNaviSvrLogo() + "get_activity_list.php");
	}

	/** 启动图和提示图 versions and files (rooturl + file). */
	public static class ProtLogo extends CldKBaseParse.ProtBase {
		public ProtData data;

		public static class ProtData {
			public long logo_prover;
			/**
			 * Empty-string defaults keep rooturl + file free of "null" when the reply leaves a
			 * field out; tips_url has no default and may stay null.
			 */
			public String logo_url = "";
			/** 启动图停留秒数 */
			public int stay_time;
			/** 1: 不可跳过 */
			public int pic_model;
			/** 点击启动图打开的网页 */
			public String url = "";
			public String title = "";
			public long tips_prover;
			public List<String> tips_url;
			public String rooturl = "";
		}
	}
}
