/*
 * Mutable holder for map version details, filled field by field by ProtGetMapVersion.protParse
 * from a parsed server response. Most string fields start as empty strings, while symbolVer,
 * symbolMd5, onlinever and the district list start null. District versions work differently from
 * the other fields: the setter appends to one internal list instead of replacing it, and the
 * getter hands back that same list.
 */
package com.belbetra.ols.module.pub.bean;

import com.belbetra.ols.module.pub.parse.ProtGetMapVersion.ProtDistrictVersion;

import java.util.ArrayList;
import java.util.List;

public class CldVersionInfo {
    /**
     * The empty-string defaults hold only until a setter runs; setters store whatever they get, so
     * protParse can leave a null here when the matching response field is missing.
     */
    private String t = "";
    private String ver = "";
    private String hadver = "";
    private String isbn = "";
    private String check = "";
    private String product = "";
    private String publish = "";
    private String cameraMap = "";
    private String cameraSp = "";
    private String patchMap = "";
    private String patchSp = "";
    private String closeMap = "";
    private String closeSp = "";
    private String symbolVer;
    private String symbolMd5;
    private String onlinever;
    /**
     * Stays null until setDistrictVersions is first called, even if that call passes null.
     */
    private List<ProtDistrictVersion> dictver;
    
    public String getT() {
        return t;
    }
    public void setT(String t) {
        this.t = t;
    }
    public String getVer() {
        return ver;
    }
    public void setVer(String ver) {
        this.ver = ver;
    }
    public String getHadver() {
        return hadver;
    }
    public void setHadver(String hadver) {
        this.hadver = hadver;
    }
    public String getIsbn() {
        return isbn;
    }
    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }
    public String getCheck() {
        return check;
    }
    public void setCheck(String check) {
        this.check = check;
    }
    public String getProduct() {
        return product;
    }
    public void setProduct(String product) {
        this.product = product;
    }
    public String getPublish() {
        return publish;
    }
    public void setPublish(String publish) {
        this.publish = publish;
    }
    public String getCameraMap() {
        return cameraMap;
    }
    public void setCameraMap(String cameraMap) {
        this.cameraMap = cameraMap;
    }
    public String getCameraSp() {
        return cameraSp;
    }
    public void setCameraSp(String cameraSp) {
        this.cameraSp = cameraSp;
    }
    public String getPatchMap() {
        return patchMap;
    }
    public void setPatchMap(String patchMap) {
        this.patchMap = patchMap;
    }
    public String getPatchSp() {
        return patchSp;
    }
    public void setPatchSp(String patchSp) {
        this.patchSp = patchSp;
    }
    public String getCloseMap() {
        return closeMap;
    }
    public void setCloseMap(String closeMap) {
        this.closeMap = closeMap;
    }
    public String getCloseSp() {
        return closeSp;
    }
    public void setCloseSp(String closeSp) {
        this.closeSp = closeSp;
    }
    public String getSymbolVer() {
        return symbolVer;
    }
    public void setSymbolVer(String symbolVer) {
        this.symbolVer = symbolVer;
    }
    public String getSymbolMd5() {
        return symbolMd5;
    }
    public void setSymbolMd5(String symbolMd5) {
        this.symbolMd5 = symbolMd5;
    }
    public String getOnlinever() {
        return onlinever;
    }
    public void setOnlinever(String onlinever) {
        this.onlinever = onlinever;
    }
    /**
     * Creates the list on the first call, then appends; nothing is cleared, so passing two entries
     * and then three leaves five, and duplicates are kept.
     */
    public void setDistrictVersions(List<ProtDistrictVersion> dvs) {
        if(dictver == null){
            dictver = new ArrayList<ProtDistrictVersion>();
        }
        if(dvs!=null){
            dictver.addAll(dvs);
        }
    }
    
    /**
     * Returns the internal list itself, not a copy, so changes made by a caller show up here; it
     * is null before any setDistrictVersions call.
     */
    public List<ProtDistrictVersion> getDistrictVersions(){
        return dictver;
    }
}
