/*
 * Response model for the map version query, with the top-level t value, nested groups for map,
 * camera, patch, close and symbol data, and a list of per-district versions. protParse flattens
 * these into a CldVersionInfo, one group at a time.
 */
package com.belbetra.ols.module.pub.parse;

import com.belbetra.ols.module.pub.bean.CldVersionInfo;

import java.util.List;

public class ProtGetMapVersion {

	public ProtSymbol symbol;
	public List<ProtDistrictVersion> dictver;
	public ProtMap map;
	public ProtCamera camera;
	public ProtPatch patch;
	public ProtClose close;
	public String t;

	public static class ProtSymbol {

		public String	ver;
		public String	md5;
	}

	public static class ProtDistrictVersion {

		public int	id;
		public String	ver;
	}

	public static class ProtCamera {

		public String	map;
		public String	sp;
	}

	public static class ProtMap {

		public String	ver;
		public String	onlinever;
		public String	isbn;
		public String	check;
		public String	product;
		public String	publish;
		public String	hadver;
	}

	public static class ProtClose {

		public String	map;
		public String	sp;
	}

	public static class ProtPatch {

		public String	map;
		public String	sp;
	}

	/**
	 * The target must be non-null because t is set unconditionally. A missing group leaves its
	 * target fields untouched, but a null field inside a present group overwrites the target with
	 * null; district versions are appended, so parsing twice into the same object doubles them.
	 */
	public void protParse(CldVersionInfo cldVersionInfo) {

		cldVersionInfo.setT(t);

		if(map!=null){
			cldVersionInfo.setVer(map.ver);
			cldVersionInfo.setOnlinever(map.onlinever);
			cldVersionInfo.setIsbn(map.isbn);
			cldVersionInfo.setCheck(map.check);
			cldVersionInfo.setProduct(map.product);
			cldVersionInfo.setPublish(map.publish);
			cldVersionInfo.setHadver(map.hadver);
		}

		if (camera != null) {
			cldVersionInfo.setCameraMap(camera.map);
			cldVersionInfo.setCameraSp(camera.sp);
		}

		if (patch != null) {
			cldVersionInfo.setPatchMap(patch.map);
			cldVersionInfo.setPatchSp(patch.sp);
		}

		if (close != null) {
			cldVersionInfo.setCloseMap(close.map);
			cldVersionInfo.setCloseSp(close.sp);
		}

		if(symbol!=null){
			cldVersionInfo.setSymbolVer(symbol.ver);
			cldVersionInfo.setSymbolMd5(symbol.md5);
		}
		
		if(dictver!=null){
			cldVersionInfo.setDistrictVersions(dictver);
		}

	}

}
