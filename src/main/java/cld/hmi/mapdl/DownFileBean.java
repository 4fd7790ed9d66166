/*
 * Carries the progress figures of one file download as plain fields with getters and setters. The
 * constants form two groups of integer codes, 0 to 2 and 10000 to 10002, but nothing in the class
 * ties downtype to them.
 */
package cld.hmi.mapdl;

public class DownFileBean {
    public static final int COUNTRY = 0;
    public static final int BITAREA = 1;
    public static final int PROVINCE = 2;
    /**
     * The DATA_ codes start at 10000 and so never collide with the 0–2 area codes.
     */
    public static final int DATA_RES = 10000;
    public static final int DATA_COMM = 10001;
    public static final int DATA_UPDATE = 10002;


    /**
     * percentage is stored as set and not derived from ulDownloadSize and ulTotalSize, so callers
     * must keep the three in step.
     */
    private long percentage;        //下载百分比
    private long ulTotalSize;        //下载文件总大小
    private long ulDownloadSize;    //已经下载文件大小
    private long downtype;            //下载类型
    private long ulCurRate;            //当前的下载速率
    private String szFileName;        //文件名
    private long ulFileSize;


    public long getPercentage() {
        return percentage;
    }

    public void setPercentage(long percentage) {
        this.percentage = percentage;
    }

    public long getDowntype() {
        return downtype;
    }

    public void setDowntype(long downtype) {
        this.downtype = downtype;
    }

    public long getUlTotalSize() {
        return ulTotalSize;
    }

    public void setUlTotalSize(long ulTotalSize) {
        this.ulTotalSize = ulTotalSize;
    }

    public long getUlDownloadSize() {
        return ulDownloadSize;
    }

    public void setUlDownloadSize(long ulDownloadSize) {
        this.ulDownloadSize = ulDownloadSize;
    }

    public long getUlCurRate() {
        return ulCurRate;
    }

    public void setUlCurRate(long ulCurRate) {
        this.ulCurRate = ulCurRate;
    }

    public String getSzFileName() {
        return szFileName;
    }

    public void setSzFileName(String szFileName) {
        this.szFileName = szFileName;
    }

    public long getUlFileSize() {
        return ulFileSize;
    }

    public void setUlFileSize(long ulFileSize) {
        this.ulFileSize = ulFileSize;
    }
}
