/*
 * Holds a file list's header fields and per-file names and sizes, and flattens them, plus single
 * file-range requests, into comma-separated text.
 */
package com.belbetra.wifisync;

public class SyncFileList {
	public int type;
	public int fileNum;
	public String description;
	public int totalSize;
	public SyncFile[] files;
	public String version;
	
	public static class ReqFile{
		public int offset;
		public int length;
		public String fileName;
		public String version;
		
		public String toString(){
			// A request for "a.txt" at offset 0, length 100 and version "v1" gives
			// "a.txt,0,100,v1".
			String content = fileName + "," + offset + "," + length + "," + version;
			return content;
		}
	}
	
	public static class SyncFile{
		public String fileName;
		public int fileSize;
	}
	
	public String toString(){
		String content = type + "," +fileNum + "," + description + "," + totalSize + "," + version;
		// With null files the text stops after version; otherwise each file appends its name and
		// size in array order.
		if(files!=null){
			for(SyncFile f: files){
				content += ("," + f.fileName + "," + f.fileSize);
			}
		}
		return content;
	}
}
