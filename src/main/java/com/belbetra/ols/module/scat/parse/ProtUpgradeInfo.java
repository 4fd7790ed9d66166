/*
 * Carries a parsed upgrade reply as public nested fields (a current version and an offered upgrade
 * version) and copies them into a CldUpgradeInfo bean. protParse copies only when upgrade and both
 * nested objects are present. If any of them is null, nothing is written and the bean keeps
 * whatever values it already had.
 */
package com.belbetra.ols.module.scat.parse;

import com.belbetra.ols.module.scat.bean.CldUpgradeInfo;
import com.belbetra.olsbase.parse.ProtBase;

public class ProtUpgradeInfo extends ProtBase{

	public ProtUpgrade upgrade;

	public static class ProtUpgrade  {

		public ProtCurVersion cur_version;
		public ProtUpgradeVersion upgrade_version;
	}
	
	public static class ProtCurVersion {

		public int version;
		public long expiredtime;
	}
	
	public static class ProtUpgradeVersion {

		public int version;
		public long filesize;
		public long publishtime;
		public int upgradeflag;	
		public long expiredtime;
		public int zipflag;
		public String filepath;
		public int downloadtype;
		public String mark;//升级描述信息，String
		
	}
	
	/**
	 * The copy is all-or-nothing: a reply with cur_version but no upgrade_version copies neither
	 * part. Filesize and the timestamps pass through as longs without any conversion.
	 */
	public void protParse(CldUpgradeInfo upgradeInfo) {
		if (upgrade != null && upgrade.cur_version != null
				&& upgrade.upgrade_version != null) {
			upgradeInfo.setCurVersionNum(upgrade.cur_version.version);
			upgradeInfo.setCurVersionExpiredtime(upgrade.cur_version.expiredtime);
			upgradeInfo.setUpgradeVersionNum(upgrade.upgrade_version.version);
			upgradeInfo.setUpgradeVersionPublishtime(upgrade.upgrade_version.publishtime);
			upgradeInfo.setFilesize(upgrade.upgrade_version.filesize);
			// upgradeflag is what feeds the upgrade flag.
			upgradeInfo.setUpgradeFlag(upgrade.upgrade_version.upgradeflag);
			upgradeInfo.setUpgradeVersionExpiredtime(upgrade.upgrade_version.expiredtime);
			upgradeInfo.setDownloadtype(upgrade.upgrade_version.downloadtype);
			upgradeInfo.setZipflag(upgrade.upgrade_version.zipflag);
			upgradeInfo.setFilepath(upgrade.upgrade_version.filepath);
			upgradeInfo.setMark(upgrade.upgrade_version.mark);
		}

	}

}
