/*
 * Wire-level request and response shapes for the scat module. ProtEventReport packs an event
 * report into one binary buffer: a 68-byte header of four-byte and two-byte fields, then the two
 * description strings and optional photo and voice bytes. ProtUpgradeInfo holds a parsed upgrade
 * response and copies it into CldSapKScatParm.CldUpgradeInfo through protParse. ProtKbean and the
 * nested ProtOnlineJvVersion are single-field response holders extending CldKBaseParse.ProtBase.
 */
package com.belbetra.ols.module.scat;

import com.belbetra.ols.tools.parse.CldKBaseParse;
import com.belbetra.utils.CldSerializer;

import java.io.ByteArrayOutputStream;

public class CldSapKScatParse {
	
	/** 事件上报请求 */
	public static class ProtEventReport {
		/**Kuid*/
		public long lKuid;
		/**应用类别*/
		public int lAppType;
		
		/**UTC时间*/
		public long lUtcTime;
		
		/**行政区域*/
		public int lRegionCode;
		/**X*/
		public int lX;
		/**Y*/
		public int lY;
		/**Z高*/
		public int lZ;
		/**瞬时速度*/
		public int lSpeed;
		/**平均速度*/
		public int lSpeedAvg;
		/**基站ID*/
		public long lCellId;
		/**路网ID*/
		public long lRoadUid;
		/**方向*/
		public short iDirection;
		/**事件方向*/
		public short iEventDirect;
		/**事件类型*/
		public short iEventType;
		/**事件来源*/
		public short iEventSource;
		/**事件描述大小*/
		public int lSizeOfEventContent;
		/**路况描述大小*/
		public int lSizeOfRoadDescribe;
		/**图片大小*/
		public int lSizeOfPhoto;
		/**语音大小*/
		public int lSzieOfVoice;
		/**事件描述*/
		public String sEventContent;
		/**路况描述*/
		public String sRoadDescribe;
		/**图片*/
		public byte[] sPhotoData;
		/**语音*/
		public byte[] sVoiceData;
		
		/**
		 * 获取以字节为单位显示的事件上报数据
		 */
		public byte[] getByteData(){
			// Stays null if any write throws, so a failure yields null rather than a partial
			// buffer; a null description string, or a nonzero size with a null data array, also
			// ends here.
			byte[] ret = null;
			ByteArrayOutputStream byteStream= new ByteArrayOutputStream();
			try {
				// This 4-byte scratch buffer is reused for every 32-bit field, and each arraycopy
				// overwrites all four bytes before the write; only the first four bytes of each
				// uintToBytes result are sent, whatever the width of the source field.
				byte[] res = new byte[4];
				System.arraycopy(CldSerializer.uintToBytes(lKuid), 0, res, 0, 4);
				byteStream.write(res);
				System.arraycopy(CldSerializer.uintToBytes(lRegionCode), 0, res, 0, 4);
				byteStream.write(res);
				System.arraycopy(CldSerializer.uintToBytes(lX), 0, res, 0, 4);
				byteStream.write(res);
				System.arraycopy(CldSerializer.uintToBytes(lY), 0, res, 0, 4);
				byteStream.write(res);
				System.arraycopy(CldSerializer.uintToBytes(lZ), 0, res, 0, 4);
				byteStream.write(res);
				System.arraycopy(CldSerializer.uintToBytes(lSpeed), 0, res, 0, 4);
				byteStream.write(res);
				System.arraycopy(CldSerializer.uintToBytes(lSpeedAvg), 0, res, 0, 4);
				byteStream.write(res);
				// Wire order differs from declaration order: lUtcTime follows lSpeedAvg, and
				// lAppType comes after lRoadUid, so the receiving side must follow this sequence.
				System.arraycopy(CldSerializer.uintToBytes(lUtcTime), 0, res, 0, 4);
				byteStream.write(res);
				System.arraycopy(CldSerializer.uintToBytes(lCellId), 0, res, 0, 4);
				byteStream.write(res);
				System.arraycopy(CldSerializer.uintToBytes(lRoadUid), 0, res, 0, 4);
				byteStream.write(res);
				System.arraycopy(CldSerializer.uintToBytes(lAppType), 0, res, 0, 4);
				byteStream.write(res);
				// The shorts go out two bytes each after eleven 4-byte fields: 11×4 + 4×2 = 52
				// bytes so far.
				byte[] res_i = new byte[2];
				System.arraycopy(CldSerializer.ushortToBytes(iDirection), 0, res_i, 0, 2);
				byteStream.write(res_i);
				System.arraycopy(CldSerializer.ushortToBytes(iEventDirect), 0, res_i, 0, 2);
				byteStream.write(res_i);
				System.arraycopy(CldSerializer.ushortToBytes(iEventType), 0, res_i, 0, 2);
				byteStream.write(res_i);
				System.arraycopy(CldSerializer.ushortToBytes(iEventSource), 0, res_i, 0, 2);
				byteStream.write(res_i);
				// Sizes are written as the caller set them; nothing here measures the strings or
				// arrays, so they must equal the byte lengths appended below. The header ends at
				// 68 bytes.
				System.arraycopy(CldSerializer.uintToBytes(lSizeOfEventContent), 0, res, 0, 4);
				byteStream.write(res);
				System.arraycopy(CldSerializer.uintToBytes(lSizeOfRoadDescribe), 0, res, 0, 4);
				byteStream.write(res);
				System.arraycopy(CldSerializer.uintToBytes(lSizeOfPhoto), 0, res, 0, 4);
				byteStream.write(res);
				System.arraycopy(CldSerializer.uintToBytes(lSzieOfVoice), 0, res, 0, 4);
				byteStream.write(res);
				// getBytes() uses the platform default charset, so the byte length of non-ASCII
				// text, and the matching size field, depend on that charset.
				byteStream.write(sEventContent.getBytes());
				byteStream.write(sRoadDescribe.getBytes());
				// A zero size skips the array, so sPhotoData may be null then; e.g. 68 header
				// bytes plus 10 + 6 bytes of text and no media gives 84 bytes.
				if(lSizeOfPhoto!=0)
				   byteStream.write(sPhotoData);
				if(lSzieOfVoice!=0)
				   byteStream.write(sVoiceData);
			   ret = byteStream.toByteArray();
			   byteStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ret;
		}
	}	
	/**
	 * 升级情况
	 */
	public static class ProtUpgradeInfo extends CldKBaseParse.ProtBase{
		/** 升级接口返回值 */
		public ProtUpgrade upgrade;
		/**
		 * 获取升级情况
		 * @param cldUpgradeInfo
		 */
		public void protParse(final CldSapKScatParm.CldUpgradeInfo cldUpgradeInfo) {
			// Copies only when upgrade and both version objects are non-null; otherwise the target
			// keeps its defaults, such as downloadtype -1.
			if (upgrade != null) {
				if (upgrade.cur_version != null && upgrade.upgrade_version != null) {
					cldUpgradeInfo.setCurVersionNum(upgrade.cur_version.version);
					cldUpgradeInfo.setCurVersionExpiredtime(upgrade.cur_version.expiredtime);
					cldUpgradeInfo.setUpgradeVersionNum(upgrade.upgrade_version.version);
					cldUpgradeInfo.setUpgradeVersionPublishtime(upgrade.upgrade_version.publishtime);					
					cldUpgradeInfo.setFilesize(upgrade.upgrade_version.filesize);
					cldUpgradeInfo.setUpgradeFlag(upgrade.upgrade_version.upgradeflag);				
					cldUpgradeInfo.setUpgradeVersionExpiredtime(upgrade.upgrade_version.expiredtime);
					cldUpgradeInfo.setDownloadtype(upgrade.upgrade_version.downloadtype);
					cldUpgradeInfo.setZipflag(upgrade.upgrade_version.zipflag);
					cldUpgradeInfo.setFilepath(upgrade.upgrade_version.filepath);
					cldUpgradeInfo.setMark(upgrade.upgrade_version.mark);
				}				
			}			
		}
		/**
		 * 升级接口返回值
		 */
		public static class ProtUpgrade {
			public ProtCurVersion cur_version;
			public ProtUpgradeVersion upgrade_version;
		}
		/**
		 * 当前版本
		 */
		public static class ProtCurVersion {
						/** 当前版本号，例如1345 */
			public int version;
						/** 当前版本的到期时间（UTC）0表示永久有效 */
			public long expiredtime;
		}
		/**
		 * 可升级版本
		 */
		public static class ProtUpgradeVersion {
								/** 可升级版本号 */
			public int version;
								/** 可升级版本发布时间（UTC） */
			public long publishtime;
				      			/** 文件大小，以字节为单位 */
		    public long filesize;
			 				/** 升级标识：0=无，1=可升级，2=低于最小要求版本 */
			public int upgradeflag;
							/** 可升级版本的到期时间（UTC）0表示永久有效 */
			public long expiredtime;
						 	/** 下载方式  0 直接二进制流方式下载；1-需要的拼写文件信息，需要通知jv下载 */
			public int downloadtype;
			public int zipflag;//1：zip文件；2:其他格式文件	
							/** 文件路径 */
			public String filepath;
								/**文件描述，文件MD5或说明*/
			public String mark;
		}
		/**
		 * onlineJvVersion
		 */
		public static class ProtOnlineJvVersion extends CldKBaseParse.ProtBase {
			/** OLS版本 */
			public String version;
		}
	}
	
	/**
	 * kbean
	 */
	public static class ProtKbean extends CldKBaseParse.ProtBase{
		/** kbeanid */
		public int kbeans;
	}
}
