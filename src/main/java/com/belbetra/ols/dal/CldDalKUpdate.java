/*
 * Holds one shared version info object and one upgrade info object behind a lazily created
 * singleton. Both start as default-constructed objects and are never null unless a setter passes
 * null. Getters return the held instance itself, so changes made through it are visible to every
 * caller.
 */
package com.belbetra.ols.dal;

import com.belbetra.ols.sap.bean.CldSapKUpdateParm;

/**
 * 升级对外接口类 
 *
 */
public class CldDalKUpdate {
	private static  CldDalKUpdate cldDalKUpdate;
	private CldSapKUpdateParm.CldVersionInfo cldVersionInfo = new CldSapKUpdateParm.CldVersionInfo();
	private CldSapKUpdateParm.CldUpgradeInfo cldUpgradeInfo = new CldSapKUpdateParm.CldUpgradeInfo();
	
	public static CldDalKUpdate getInstance() {
		if (cldDalKUpdate == null) {
			cldDalKUpdate = new CldDalKUpdate();
		}
		return cldDalKUpdate;
	}
	private CldDalKUpdate() {
		
	}
	
	public CldSapKUpdateParm.CldVersionInfo getCldVersionInfo() {
		return cldVersionInfo;
	}
	public void setCldVersionInfo(CldSapKUpdateParm.CldVersionInfo cldVersionInfo) {
		this.cldVersionInfo = cldVersionInfo;
	}
	public CldSapKUpdateParm.CldUpgradeInfo getCldUpgradeInfo() {
		return cldUpgradeInfo;
	}
	public void setCldUpgradeInfo(CldSapKUpdateParm.CldUpgradeInfo cldUpgradeInfo) {
		this.cldUpgradeInfo = cldUpgradeInfo;
	}
}
