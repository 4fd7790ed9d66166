package cld.hmi.mapdl;

/**
 * Plain holder with public fields. Unset fields stay null or 0.
 */
public class DownFileInfo {

    public int mIndex;	// 地图在dist中的索引
    public String downloadUrl; // 下载地址
    public String mSeedFilePath;  // seed文件路径
    public String mSaveAsPath; // 保存路径
}
