/*
 * Mutable data holders for sync file lists. Their toString methods produce comma-joined text, and
 * SyncCommand puts the outer one into command payloads.
 */
package com.belbetra.cm.misc.wifisync.util;

public class SyncFileList {
	public int type, fileNum, totalSize;
	public String description, version;
	public SyncFile[] files;

	public static class SyncFile {
		public String fileName;
		public int fileSize;
	}

	public static class ReqFile {
		public String fileName;
		public int offset, length;
		public String version;

		@Override
		public String toString() {
			return fileName + "," + offset + "," + length + "," + version;
		}
	}
	
	public static class ApkFileInfo {
		public String ver;
		public int status, downSize;

		@Override
		public String toString() {
			return ver + ","
					+  downSize + "," + status;

		}
	}

	
	public static class MapFileInfo {
		public String no, ver,parentno ;
		public int  downSize,totalSize,status;
		public boolean isCanPush ;//传送指令是否可以推送
		@Override
		public String toString() {
			// Only no, ver, downSize and status are written; parentno, totalSize and isCanPush are
			// not.
			return no + "," + ver + ","
					+  downSize + "," + status;

		}
	}
	public static class DistrictInfo{
		public String no,ver;
		public int size,fileNum;
		public SyncFile [] files;
	}
	public static class ProjectDataInfo{
		public String ver ;
		public int downSize,status;
		@Override
		public String toString() {
			return ver + ","
					+  downSize + "," + status;

		}
	}
	
	@Override
	public String toString() {
		// A header of five fields, then a name and size pair per file. For example, type 1 with
		// two files gives "1,2,desc,30,v,a,10,b,20", and a null files array leaves just the
		// header.
		String retStr = type + "," + fileNum + "," + description + "," + totalSize + "," + version;
		if (files != null) {
			for (SyncFile appInfo : files) {
				retStr += "," + appInfo.fileName + "," + appInfo.fileSize;
			}
		}
		return retStr;
	}
}
