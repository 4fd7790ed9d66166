/*
 * Objects shaped like server response payloads, each with a protParse method that copies its
 * fields into the matching CldSapKCommonParm bean. The map version response is split into nested
 * blocks, and each block is copied only when present. Limit info arrives Base64-encoded and is
 * turned into text while being copied. ProtShareItem and ProtRtiCity only carry data and do no
 * conversion.
 */
package com.belbetra.ols.module.pub;

import android.util.Base64;

import com.belbetra.ols.tools.parse.CldKBaseParse;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class CldSapKCommonParse {
	public static class ProtMapVersion {
		
		public static class ProtMap {

			public String ver;
			public String onlinever;
			public String isbn;
			public String check;
			public String product;
			public String publish;
		}

		public static class ProtCamera {
			public String map;
			public String sp;
		}

		public static class ProtPatch {
			public String map;
			public String sp;
		}

		public static class ProtClose {
			public String map;
			public String sp;
		}
		
		public static class ProtSymbol {
			public String ver;
			public String md5;
		}

		public String t;
		public ProtMap map;
		public ProtCamera camera;
		public ProtPatch patch;
		public ProtClose close;
		public ProtSymbol symbol;

		/**
		 * Copies t unconditionally, then copies each block only if it is non-null, so absent
		 * blocks leave the bean's earlier values in place. A null info throws NullPointerException
		 * on the first call.
		 */
		public void protParse(CldSapKCommonParm.CldVersionInfo info) {
			info.setT(t);
			if (map != null) {
				info.setVer(map.ver);
				info.setOnlinever(map.onlinever);
				info.setIsbn(map.isbn);
				info.setCheck(map.check);
				info.setProduct(map.product);
				info.setPublish(map.publish);
			}
			if (camera != null) {
				info.setCameraMap(camera.map);
				info.setCameraSp(camera.sp);
			}
			if (patch != null) {
				info.setPatchMap(patch.map);
				info.setPatchSp(patch.sp);
			}
			if (close != null) {
				info.setCloseMap(close.map);
				info.setCloseSp(close.sp);
			}
			if (symbol != null) {
				info.setSymbolVer(symbol.ver);
				info.setSymbolMd5(symbol.md5);
			}
		}

	}
	
	public static class ProtRtiVersion {
		/** 更新时间yyyymmddhh24 */
		public String t = "";
		/** 版本名称 */
		public String ver = "";

		public void protParse(CldSapKCommonParm.CldKrtiVersion rti) {
			rti.setT(t);
			rti.setVer(ver);
		}

	}
	
	public static class ProtShareItem {

		public int errorcode;
		public String errormsg;
	}
	
	/**
	 * @Doc:pdu 城市编码
	 */
	public static class ProtRtiCity extends CldKBaseParse.ProtBase {

		private String[] data;

		public void setData(String[] data) {
			this.data = data;
		}

		public String[] getData() {
			return data;
		}
	}
	
	/**
	 * 限行信息协议解析
	 */
	public static class ProtLimitInfo {
		
		/**
		 * As a non-static inner class, each ProtData instance needs an enclosing ProtLimitInfo
		 * instance.
		 */
		public class ProtData {
			public int districtid;
			public int linkid;
			public int cellid;
			public long x;
			public long y;
			public String limitinfo;

			/**
			 * A null bean makes this return without any effect.
			 */
			public void protparse(CldSapKCommonParm.CldLimitInfo bean) {
				if(bean == null) return;
				bean.setDistrictid(districtid);
				bean.setCellid(cellid);
				bean.setLimitinfo(decryptBASE64(limitinfo));
				bean.setLinkid(linkid);
				bean.setX(x);
				bean.setY(y);
			}
			
			/**
			 * Decodes Base64, then reads the bytes in pairs, swapping each pair before decoding it
			 * as UTF-16, which Java reads big-endian when there is no byte-order mark. For
			 * example, bytes 0x41 0x00 become {0x00, 0x41}, giving "A". The payload is therefore
			 * little-endian UTF-16. An empty or odd-length result yields "".
			 */
			private String decryptBASE64(String key) {
				 String dstString="";
				 byte[] dstbuf = Base64.decode(key, Base64.DEFAULT);//解码
				 if(dstbuf != null && dstbuf.length > 0 && dstbuf.length%2==0) {
					 for(int i=0; i<dstbuf.length; i+=2) {
						 if(i+1 < dstbuf.length) {
							 byte[] tempByteBuf = new byte[]{dstbuf[i+1], dstbuf[i]};
							 try {
								 dstString += new String(tempByteBuf, "UTF-16");//解码
							 } catch (UnsupportedEncodingException e) {
								 e.printStackTrace();
							 }
						 }
					 }
				 }
				 
				 return dstString;
				}
		}
		

		public int errorcode;
		public List<ProtData> data;

	}
}
