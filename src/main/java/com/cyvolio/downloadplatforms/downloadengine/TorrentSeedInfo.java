/*
 * Holds the details of one file listed in a torrent seed file: its name, path, size and index.
 * Constructors or setters fill it, and the getters read it back.
 */
package com.cyvolio.downloadplatforms.downloadengine;

/**
 * TorrentSeedInfo 对应于回调函数onSeedFileItemFound中获取的关于torrent的信息
 */

public class TorrentSeedInfo {
    private String fileName;                //文件名
    private String filePath;        //文件路径
    private long fileSize;            //文件大小
    private int fileIndex;            //文件索引

    /**
     * The int size is widened to the long fileSize field, so it stores the same value as the long
     * overload.
     */
    public TorrentSeedInfo(String mFileName, String mFilePath, int mFileSize, int mFileIndex) {
        fileName = mFileName;
        filePath = mFilePath;
        fileSize = mFileSize;
        fileIndex = mFileIndex;
    }

    /**
     * Only the name and path are set here, so fileSize and fileIndex keep their Java defaults of
     * 0.
     */
    public TorrentSeedInfo(String mFileName, String mFilePath) {
        fileName = mFileName;
        filePath = mFilePath;
    }

    public TorrentSeedInfo(String mFileName, String mFilePath, long mFileSize, int mFileIndex) {
        fileName = mFileName;
        filePath = mFilePath;
        fileSize = mFileSize;
        fileIndex = mFileIndex;
    }
    
    /**
     * Every field keeps its default: the strings are null and the numbers are 0.
     */
    public TorrentSeedInfo() {
    }

    public int getFileIndex() {
        return fileIndex;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileIndex(int mFileIndex) {
        fileIndex = mFileIndex;
    }

    public void setFileName(String mFileName) {
        fileName = mFileName;
    }

    public void setFilePath(String mFilePath) {
        filePath = mFilePath;
    }

    public void setFileSize(long mFileSize) {
        fileSize = mFileSize;
    }

}
