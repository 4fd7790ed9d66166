package com.belbetra.ols.api;

import com.belbetra.ols.dal.CldDalKSubway;

import java.util.ArrayList;
import java.util.List;

/** The older layer's subway types. */
public class CldKSubwayAPI {

	/** 地铁文件: where the files are and their names. */
	public static class CldMetroFile {
		private String dlUrl = "";
		private List<String> fileName = new ArrayList<String>();

		public void setDlUrl(String dlUrl) {
			this.dlUrl = dlUrl;
		}

		public List<String> getFileName() {
			return fileName;
		}

		public void setFileName(List<String> fileName) {
			this.fileName = fileName;
		}

		/** The download address of each file. */
		public List<String> getLstUrl() {
			List<String> lst = new ArrayList<String>();
			for (String name : fileName) {
				lst.add(dlUrl + name);
			}
			return lst;
		}
	}

	public interface ICldSubVerListener {
		/** @param versions city, line, line stop, stop and picture versions */
		void onGetFileVersion(int errCode, long[] versions);
	}

	public interface ICldSubUrlListener {
		void onGetFileUrl(int errCode, int type, CldMetroFile metroFile);
	}

	public interface ICldInitMetroMapListener {
		void onInitResult(int errCode, List<CldDalKSubway.CldMetroPNGDB> lstPng);
	}
}
