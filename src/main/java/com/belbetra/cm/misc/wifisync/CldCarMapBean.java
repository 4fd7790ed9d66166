/*
 * Models one car map download task as a stored row keyed by key, with columns named by the
 * DOWNLOAD_*, NAME and PARENTNAME constants. The status field holds a status code, the sizes and
 * file index track progress, and time marks creation. Instances are plain mutable data filled
 * through setters. clone gives an independent copy because every field is a primitive or an
 * immutable String.
 */
package com.belbetra.cm.misc.wifisync;

import com.belbetra.db.annotation.Column;
import com.belbetra.db.annotation.Id;

/**
 * 车机地图数据类
 */
public class CldCarMapBean implements Cloneable{
	
	/** 车机数据下载状态 */
	public static final int MAPDLTASK_STATUS_NODOWNLOAD = 0x0000;
	/**
	 * Each status code sets one distinct bit (0x0010 is 16, 0x0400 is 1024) and NODOWNLOAD is
	 * zero, so a status can be checked by equality or by a bitwise AND with the code.
	 */
	public static final int MAPDLTASK_STATUS_WAIT = 0x0001;
	public static final int MAPDLTASK_STATUS_PAUSE = 0x0002;
	public static final int MAPDLTASK_STATUS_DOWNLOADING = 0x0004;
	public static final int MAPDLTASK_STATUS_DLFAIL = 0x0008;
	public static final int MAPDLTASK_STATUS_COMPLETE = 0x0010;
	public static final int MAPDLTASK_STATUS_UNZIPING = 0x0400;
	public static final int MAPDLTASK_STATUS_UNZIP_FAIL = 0x0800;
	
	public static final String DOWNLOAD_KEY = "key";
	public static final String DOWNLOAD_VERSION = "version";
	public static final String DOWNLOAD_NO = "no";
	public static final String DOWNLOAD_PARENTNO = "parentno";
	public static final String DOWNLOAD_PATH = "path";
	public static final String DOWNLOAD_PATH1 = "path1";
	public static final String DOWNLOAD_PATH2 = "path2";
	public static final String DOWNLOAD_PATH3 = "path3";
	public static final String DOWNLOAD_URL = "url";
	public static final String DOWNLOAD_ISSHARE = "isShare";
	public static final String DOWNLOAD_DOWNLOADFILEINDEX = "downloadFileIndex";
	public static final String DOWNLOAD_STATUS = "status";
	public static final String DOWNLOAD_ZIPSIZE = "zipSize";
	public static final String DOWNLOAD_SIZE = "size";
	public static final String DOWNLOAD_VERSIONDESC = "versiondesc";
	public static final String DOWNLOAD_EXTENDSTR1 = "extentStr1";
	public static final String DOWNLOAD_EXTENDSTR2 = "extentStr2";
	public static final String DOWNLOAD_EXTENDSTR3 = "extentStr3";
	public static final String DOWNLOAD_TIME = "time";
	public static final String NAME = "name";
	public static final String PARENTNAME = "parentName";
	public static final String DOWNLOAD_DOWNSIZE = "downSize";
	public static final String DOWNLOAD_FILENUM = "filenum";
	public static final String DOWNLOAD_FILESNAME = "filesName";

	/** Chosen in the car map manage list (CarMapManageAdapter); not stored. */
	public boolean isSelect = false;

	/**
	 * Primary key of the row, so two tasks with the same key map to one stored record.
	 */
	@Column(column=DOWNLOAD_KEY)
	@Id
	private String key;
	@Column(column=DOWNLOAD_VERSION)
	private String version;	    
	@Column(column=DOWNLOAD_NO)
	private String no;			
	@Column(column=DOWNLOAD_PARENTNO)
	private String parentno;	
	@Column(column=DOWNLOAD_PATH)
	private String path;		
	@Column(column=DOWNLOAD_PATH1)
	private String path1;		
	@Column(column=DOWNLOAD_PATH2)
	private String path2;   	
	@Column(column=DOWNLOAD_PATH3)
	private String path3;		
	@Column(column=DOWNLOAD_URL)
	private String url;			
	@Column(column=DOWNLOAD_ISSHARE)
	private boolean isShare = false;		
	@Column(column=DOWNLOAD_DOWNLOADFILEINDEX)
	private int downloadFileIndex;
	/**
	 * Holds a status code; setStatus stores any int without checking it against the
	 * MAPDLTASK_STATUS_* values.
	 */
	@Column(column=DOWNLOAD_STATUS)	
	private int status;			
	/**
	 * zipSize and size are int, so they top out at 2147483647, while downSize is a long.
	 */
	@Column(column=DOWNLOAD_ZIPSIZE)
	private int zipSize;		
	@Column(column=DOWNLOAD_SIZE)
	private int size;			
	@Column(column=DOWNLOAD_VERSIONDESC)
	private String versiondesc;	
	/**
	 * Set from System.currentTimeMillis when the object is constructed, so a fresh bean carries
	 * its creation instant in epoch milliseconds until setTime replaces it.
	 */
	@Column(column=DOWNLOAD_TIME)
	private long time = System.currentTimeMillis();
	@Column(column=DOWNLOAD_EXTENDSTR1)
	private String extentStr1;	
	@Column(column=DOWNLOAD_EXTENDSTR2)
	private String extentStr2;
	@Column(column=DOWNLOAD_EXTENDSTR3)
	private String extentStr3;
	/**
	 * filenum and filesName are stored as given; this class does not keep them consistent with
	 * each other.
	 */
	@Column(column=DOWNLOAD_FILENUM)
	private int filenum;
	@Column(column=DOWNLOAD_FILESNAME)
	private String filesName;
	/** 子任务都完成后的名字 */
	@Column(column=NAME)
	private String name;		
	/** 父任务的名字 */
	@Column(column=PARENTNAME)
	private String parentName;	
	@Column(column=DOWNLOAD_DOWNSIZE)
	private long downSize;
	
	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public String getParentno() {
		return parentno;
	}

	public void setParentno(String parentno) {
		this.parentno = parentno;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPath1() {
		return path1;
	}

	public void setPath1(String path1) {
		this.path1 = path1;
	}

	public String getPath3() {
		return path3;
	}

	public void setPath3(String path3) {
		this.path3 = path3;
	}

	public String getPath2() {
		return path2;
	}

	public void setPath2(String path2) {
		this.path2 = path2;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isShare() {
		return isShare;
	}

	public void setShare(boolean isShare) {
		this.isShare = isShare;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getZipSize() {
		return zipSize;
	}

	public void setZipSize(int zipSize) {
		this.zipSize = zipSize;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public String getVersiondesc() {
		return versiondesc;
	}

	public void setVersiondesc(String versiondesc) {
		this.versiondesc = versiondesc;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getParentName() {
		return parentName;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	public long getDownSize() {
		return downSize;
	}

	public void setDownSize(long downSize) {
		this.downSize = downSize;
	}

	public int getFilenum() {
		return filenum;
	}

	public void setFilenum(int filenum) {
		this.filenum = filenum;
	}

	public String getFilesName() {
		return filesName;
	}

	public void setFilesName(String filesName) {
		this.filesName = filesName;
	}

	public int getDownloadFileIndex() {
		return downloadFileIndex;
	}

	public void setDownloadFileIndex(int downloadFileIndex) {
		this.downloadFileIndex = downloadFileIndex;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	@Override
	public String toString()
	{
		// Leaves out path1, path2, path3, the extension strings and isSelect, so log output shows
		// only the fields listed here.
		return "CldCarMapBean{" + "key='" + key + '\'' + ", version='" + version + '\'' + ", no='" + no + '\'' + ", name='" +
				name + '\'' + ", parentno='" + parentno + '\'' + ", parentName='" + parentName + '\'' + ", path='" + path +
				'\'' + ", url='" + url + '\'' + ", isShare=" + isShare + ", downloadFileIndex=" + downloadFileIndex +
				", status=" + status + ", zipSize=" + zipSize + ", size=" + size + ", downSize=" + downSize +
				", versiondesc='" + versiondesc + '\'' + ", time=" + time + ", filenum=" + filenum + ", filesName='" +
				filesName + '\'' + '}';
	}

	/**
	 * Copies fields with Object.clone. Because the class implements Cloneable, super.clone does
	 * not throw here; the catch only satisfies the checked exception and would leave param null if
	 * it ever ran.
	 */
	@Override
	protected CldCarMapBean clone() {
		CldCarMapBean param = null;
		try {
			param = (CldCarMapBean)super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return param;
	}
}
