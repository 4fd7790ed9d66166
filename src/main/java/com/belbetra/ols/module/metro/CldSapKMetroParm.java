/*
 * Holds metro map download settings and the row shapes used to store metro cities and their map
 * images. CldMetroFile builds full download addresses from a base prefix and a list of file names.
 * CldMetroCityDataBase and CldMetroMapPNGDataDB map their fields to named columns through the
 * annotations.
 */
package com.belbetra.ols.module.metro;

import android.text.TextUtils;

import com.belbetra.db.annotation.Column;
import com.belbetra.db.annotation.Id;
import com.belbetra.db.annotation.NoAutoIncrement;

import java.util.ArrayList;
import java.util.List;

public class CldSapKMetroParm {
	public static class CldMetroFile{
		private String dlUrl = "";
		
		private List<String> lstOfFileName = new ArrayList<String>();
		
		/**
		 * Stays null until set, so readers of getCheckNum must handle null.
		 */
		private long[] checkNum = null;

		public String getDlUrl() {
			return dlUrl;
		}

		public void setDlUrl(String dlUrl) {
			this.dlUrl = dlUrl;
		}
		
		/**
		 * Builds a fresh list by plain concatenation with no separator added: prefix "maps/" and
		 * name "a.png" give "maps/a.png". Empty names are skipped. An empty prefix or a null name
		 * list yields an empty list.
		 */
		public List<String> getLstUrl() {
			List<String> lstUrl = new ArrayList<String>();
			if(lstOfFileName == null || TextUtils.isEmpty(dlUrl)){
				return lstUrl;
			}
			for(int i=0; i<lstOfFileName.size(); i++){
				if(!TextUtils.isEmpty(lstOfFileName.get(i))){
					String temp = dlUrl + lstOfFileName.get(i);
					lstUrl.add(temp);
				}
			}
			return lstUrl;
		}

		public List<String> getLstOfFileName() {
			return lstOfFileName;
		}

		public void setLstOfFileName(List<String> lstOfFileName) {
			this.lstOfFileName = lstOfFileName;
		}

		public long[] getCheckNum() {
			return checkNum;
		}

		public void setCheckNum(long[] checkNum) {
			this.checkNum = checkNum;
		}
		
	}
	
	
	public static class CldMetroSupportCity{
		public String cityName;
		
		public int cityId;
	}
	
	
	public static class CldMetroCityDataBase{
		
		@Id
		@NoAutoIncrement
		@Column(column = "id")
		public int cityId;
		
		@Column(column = "cityName")
		public String cityName;
		
		@Column(column = "isUpdated")
		public boolean isUpdated;
		
		@Column(column = "height")
		public int height;
		
		@Column(column = "width")
		public int width;
		
		@Column(column = "webVer")
		public int webVer;
		
		@Column(column = "locVer")
		public int locVer;
		
		@Column(column = "imgCount")
		public int imgCount;
		
		@Column(column = "locImgCount")
		public int locImgCount;
		
		@Column(column = "sortWeight")
		public int sortWeight;
		
		@Column(column = "imgNameJson")
		public String imgNameJson;
		
		public List<String> lstOfImgName;
	}
	
	
	public static class CldMetroMapPNGDataDB{
		/**
		 * Keyed by a String id, unlike the city row's int key.
		 */
		@Id
		@NoAutoIncrement
		@Column(column = "id")
		public String id;
		
		@Column(column = "name")
		public String name;
		
		@Column(column = "pngData")
		public byte[] pngData;
		
		@Column(column = "checkNum")
		public long checkNum;
		
		@Column(column = "cityId")
		public int cityId;
	}
}
