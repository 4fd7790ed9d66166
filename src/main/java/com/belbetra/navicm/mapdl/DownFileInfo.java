/*
 * Plain holder for a download's save path, seed file path and index.
 */
package com.belbetra.navicm.mapdl;

/**
 * 下载文件的信息
 * 
 * 
 */
public class DownFileInfo {
	public DownFileInfo() {}
	public String mSaveAsPath;
	public String mSeedFilePath;
	public int mIndex;
}
