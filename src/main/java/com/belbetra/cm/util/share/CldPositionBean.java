package com.belbetra.cm.util.share;

import hmi.packages.HPDefine;

/**
 * A position taken from a share link or QR code. type tells how x/y are given: 0 WGS84, 1 Google,
 * 2 Baidu, 3 native coordinates, 4 K code (kCode); CldShareParse.Postion2Point converts it.
 */
public class CldPositionBean {

    private double x;
    private double y;
    private int z;
    private int type;
    /** Empty when not given: CldIntentShare reads the lengths of both. */
    private String kCode = "";
    private String name = "";
    private HPDefine.HPWPoint point;
    private int logo;
    private int c;

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public int getZ() {
        return z;
    }

    public void setZ(int z) {
        this.z = z;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getkCode() {
        return kCode;
    }

    public void setkCode(String kCode) {
        this.kCode = kCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The position in native coordinates, once resolved. */
    public HPDefine.HPWPoint getPoint() {
        return point;
    }

    public void setPoint(HPDefine.HPWPoint point) {
        this.point = point;
    }

    /** Start type of the link (see CldShareParse.getStartType). */
    public int getLogo() {
        return logo;
    }

    public void setLogo(int logo) {
        this.logo = logo;
    }

    /** Plan type of the link (see CldShareParse.getPlanType). */
    public int getC() {
        return c;
    }

    public void setC(int c) {
        this.c = c;
    }
}
