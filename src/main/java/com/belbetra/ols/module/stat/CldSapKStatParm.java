/*
 * Request body for a freight data upload, turned into JSON by Gson, which includes the protected
 * busid and utctime fields.
 */
package com.belbetra.ols.module.stat;

import com.belbetra.ols.env.device.CldKDeviceAPI;
import com.google.gson.Gson;

/**
 * 统计类参数
 */
public class CldSapKStatParm {
	/**
	 * 货运数据上报请求
	 */
	public static class CldHYUpData {
		protected int busid = 210001;
		/**
		 * Read once when the object is built, so a reused instance keeps its first server time.
		 */
		protected long utctime = CldKDeviceAPI.getSvrTime();
		public String mobile;
		public String license;
		public float height;
		public float wide;
		public float weight;
		public int start_x;
		public int start_y;
		public int end_x;
		public int end_y;
		public String packname;
		public String toJson(){
			Gson gson = new Gson();			
			return gson.toJson(this);
		}
		
	}

}
