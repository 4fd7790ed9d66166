/*
 * Groups a province's own map bean with its city beans, plus selection and size state. clone is
 * shallow, so a copy shares self and the same city list with the original.
 */
package com.belbetra.cm.misc.wifisync;

import java.util.ArrayList;
import java.util.List;

/**
 * 车机地图数据类
 */
public class CldCarMapProvince implements Cloneable{
		public CldCarMapBean self;
		public List<CldCarMapBean> city = new ArrayList<CldCarMapBean>();
		public boolean isSelect;
		public boolean downloaded;
		public int dlSize; // 已下载大小
		public int phoneSize; // 手机已安装大小
		
		@Override
		protected CldCarMapProvince clone() {
			CldCarMapProvince param = null;
			try {
				param = (CldCarMapProvince)super.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			return param;
		}
}
