/*
 * Holds what is known about one downloadable map district: id, name, sizes, a preview image code,
 * a details text and three out_pl values, all through plain getters and setters.
 * DownDetailsActivity sets the id and then hands the bean to the native GetDistInfo before reading
 * details, sizes and the image code from it. Numeric sizes and their string forms are separate
 * fields that no setter keeps in sync.
 */
package cld.hmi.mapdl;

public class DownInfoBean {
    private long lDistID; // 地图id
    private String szDistName; // 地图名字
    private long ulDistSize; // 地图大小
    private long ulRimSize; // 周边地图大小
    /**
     * DownDetailsActivity turns this code into the asset name "map_<code>.jpg" only when it passes
     * CheckStr and is at most 10 characters long.
     */
    private String mapimg; // 地图底图
    private String details;// 地图详情
    private long mapszie;


    /**
     * Setting a numeric size does not update these strings, and setting a string does not parse it
     * back.
     */
    private String ulDistSizeStr; // 地图大小Str
    private String ulRimSizeStr; // 周边地图大小Str

    private char cCharacter;
    private char cRes1; // 保留字
    private char cRes2; // 保留字
    private char cRes3; // 保留字


    /**
     * The out_pl values start at 0 explicitly, which matches the default a long field would get
     * anyway.
     */
    private long out_plHave = 0;
    private long out_plDistID = 0;
    private long out_plFlag = 0;

    public long getOut_plHave() {
        return out_plHave;
    }

    public void setOut_plHave(long out_plHave) {
        this.out_plHave = out_plHave;
    }

    public long getOut_plDistID() {
        return out_plDistID;
    }

    public void setOut_plDistID(long out_plDistID) {
        this.out_plDistID = out_plDistID;
    }

    public long getOut_plFlag() {
        return out_plFlag;
    }

    public void setOut_plFlag(long out_plFlag) {
        this.out_plFlag = out_plFlag;
    }

    public long getMapszie() {
        return mapszie;
    }

    public void setMapszie(long mapszie) {
        this.mapszie = mapszie;
    }

    public String getUlDistSizeStr() {
        return ulDistSizeStr;
    }

    public void setUlDistSizeStr(String ulDistSizeStr) {
        this.ulDistSizeStr = ulDistSizeStr;
    }

    public String getUlRimSizeStr() {
        return ulRimSizeStr;
    }

    public void setUlRimSizeStr(String ulRimSizeStr) {
        this.ulRimSizeStr = ulRimSizeStr;
    }

    public String getMapimg() {
        return mapimg;
    }

    public void setMapimg(String mapimg) {
        this.mapimg = mapimg;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public long getlDistID() {
        return lDistID;
    }

    public void setlDistID(long lDistID) {
        this.lDistID = lDistID;
    }

    public String getSzDistName() {
        return szDistName;
    }

    public void setSzDistName(String szDistName) {
        this.szDistName = szDistName;
    }

    public long getUlDistSize() {
        return ulDistSize;
    }

    public void setUlDistSize(long ulDistSize) {
        this.ulDistSize = ulDistSize;
    }

    public long getUlRimSize() {
        return ulRimSize;
    }

    public void setUlRimSize(long ulRimSize) {
        this.ulRimSize = ulRimSize;
    }

    public char getcCharacter() {
        return cCharacter;
    }

    public void setcCharacter(char cCharacter) {
        this.cCharacter = cCharacter;
    }

    public char getcRes1() {
        return cRes1;
    }

    public void setcRes1(char cRes1) {
        this.cRes1 = cRes1;
    }

    public char getcRes2() {
        return cRes2;
    }

    public void setcRes2(char cRes2) {
        this.cRes2 = cRes2;
    }

    public char getcRes3() {
        return cRes3;
    }

    public void setcRes3(char cRes3) {
        this.cRes3 = cRes3;
    }

}
