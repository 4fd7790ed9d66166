/*
 * Parses shared location text into position beans: geo: URIs, http: or navione: route links, and
 * query strings carrying k=, n= and z= parameters. Each parser finds a key with indexOf and cuts
 * its value at the next delimiter. getShareType returns a numeric kind for an input, and each
 * parser handles one syntax. Parsers fill CldPositionBean or CldPOIQRBean through setters and
 * reuse getStartType, getPlanType and getUrlDecodeString for shared parameters. Numbers go through
 * CldShareUtil, so bad numeric text becomes 0, while structural errors in the geo and route
 * parsers are caught and the whole result becomes null.
 */
package com.belbetra.cm.share;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * All members are static and the class keeps no state between calls.
 */
public class CldShareParse {

    /**
     * 获取起点的类型（logo 参数），缺省为 0
     */
    public static int getStartType(String strTmp) {
        int nStartType = 0;
        // A null input keeps the default start type 0.
        if (strTmp == null)
            return 0;

        if (strTmp.contains("logo=")) {
            strTmp = strTmp.substring(strTmp.indexOf("logo=") + 5).trim();
            // Only the first character after logo= is kept, so for "logo=2,c=1" the result is 2
            // and for "logo=12" it is 1; text that does not parse yields 0.
            strTmp =  strTmp.substring(0, 1);
            if (strTmp.contains(","))
                strTmp = strTmp.substring(0, strTmp.indexOf(",")).trim();
            nStartType = CldShareUtil.parseInt(strTmp);
        }
        return nStartType;
    }
        
    /**
     * @param strTmp 用户分享的uri
     * @return
     *  算路方式 c，不带或为 0 时返回 1
     * 
     */
    public static int getPlanType(String strTmp) {
        int nPlanType = 1;
        if (strTmp != null) {
            if (strTmp.contains("c=")) {
                // The value runs from just after the first c= to the next & or the end, e.g.
                // "z=5&c=3&n=x" gives "3".
                strTmp = strTmp.substring(strTmp.indexOf("c=") + 2).trim();
                if (strTmp.contains("&")) 
                    strTmp = strTmp.substring(0, strTmp.indexOf("&")).trim();
                // Zero and unparsable text both parse to 0, so both keep the default 1; c=abc
                // yields 1, c=2 yields 2.
                if (CldShareUtil.parseInt(strTmp) != 0)
                    nPlanType = CldShareUtil.parseInt(strTmp);
            }
        }
        return nPlanType;
    }
    
    public static int getShareType(String data) {
        String datatemp = data.trim();
        int pos = -1;
        if (datatemp.startsWith("geo:")) {
            if (datatemp.contains("q=")) {
                pos = 7;
            } else {
                pos = 1;
            }
        } else if (datatemp.contains("www.kldlk.com/?f=k") || datatemp.contains("www.kldlk.com/?k=")) {
            pos = 2;
        } else if (datatemp.contains("www.kldlk.com/?f=v") || datatemp.contains("careland.com.cn/zbyz.php?s=")) {
            pos = 3;
        } else if (datatemp.contains("www.kldlk.com/?f=s") ) {
            pos = 4;
        } else if (datatemp.contains("www.kldlk.com/?f=d") ) {
            pos = 5;
        } else if (datatemp.contains("cldqr://") ) {
            pos = 6;
        }
        return pos;
    }
    
    /**
     * 
     * @param data 用户分享的位置，格式为：“geo:<latitude>,<longitude>[,<Name>]?logo=&c=&z=&type=”
     * type=wgs84|baidu|careland|kcode
     * type=careland 时坐标顺序为 x,y；type=kcode 时第一个值为 kcode
     * 坐标类型：0=wgs84, 1=google, 2=baidu, 3=careland, 4=kcode
     */
    public static CldPositionBean parseGEOLocation(String data) {
        CldPositionBean pos = null;
        String geo = data.trim();
        if (geo != null && geo.startsWith("geo:") && geo.contains(",")) {
            pos = new CldPositionBean();
            try {
                String strTmp = null;
                // The coordinate part lies between the first ':' and the first '?', or runs to the
                // end; "geo:39.9,116.3,Home?z=12" gives "39.9,116.3,Home".
                if (geo.contains("?")) {
                    strTmp = geo.substring(geo.indexOf(':') + 1, geo.indexOf('?'));
                } else {
                    strTmp = geo.substring(geo.indexOf(':') + 1, geo.length());
                }
                String latAndLng[] = strTmp.split(",");
                // The type markers are tested with contains, so they can appear anywhere in the
                // string.
                if (geo.contains("type=kcode")) {
                    pos.setkCode(latAndLng[0].trim());
                    pos.setType(4);
                } else {
                    // For careland the first value is x; otherwise the values are
                    // latitude,longitude, so "39.9,116.3" yields x 116.3 and y 39.9.
                    if (geo.contains("type=careland")) {
                        pos.setX(CldShareUtil.stringToDouble(latAndLng[0].trim()));
                        pos.setY(CldShareUtil.stringToDouble(latAndLng[1].trim()));
                    } else {
                        pos.setX(CldShareUtil.stringToDouble(latAndLng[1].trim()));
                        pos.setY(CldShareUtil.stringToDouble(latAndLng[0].trim()));
                    }
                    // An optional third element is the place name, URL-decoded.
                    if (latAndLng.length > 2) {
                        pos.setName(getUrlDecodeString(latAndLng[2].trim()));
                    }

                }
                // From here geo is cut to the text after z=, so the type, logo and c lookups below
                // search only that tail; without z= they search the whole string.
                if (geo.contains("z=")) {
                    geo = geo.substring(geo.indexOf("z=") + 2).trim();
                    if (geo.contains(","))
                        pos.setZ(CldShareUtil.parseInt(geo.substring(0, geo.indexOf(",")).trim()));
                    else
                        pos.setZ(CldShareUtil.parseInt(geo));
                }
                // Only wgs84, baidu and careland change the type; any other value, such as kcode,
                // leaves the type set earlier, which is 4 for kcode.
                if (geo.contains("type=")) {
                    strTmp = geo.substring(geo.indexOf("type=") + 5).trim();
                    if (strTmp.contains(",")) 
                        strTmp = strTmp.substring(0, strTmp.indexOf(",")).trim();
                    if (strTmp.equalsIgnoreCase("wgs84"))
                        pos.setType(0);
                    else if (strTmp.equalsIgnoreCase("baidu"))
                        pos.setType(2);
                    else if (strTmp.equalsIgnoreCase("careland"))
                        pos.setType(3);
                }
                pos.setLogo(getStartType(geo));
                pos.setC(getPlanType(geo));
            } catch (Exception e) {
                pos = null;
            }
        }
        return pos;
    }


    
    /**
     * 解析全路线信息（saddr=、daddr=、p=、n=、type=）
     * pos[0] is start, pos[1] is dest, pos[2] is passby
     */
    public static CldPositionBean[] parseHTTPLocation(String data) {
        CldPositionBean pos[] = null;
        String strRoute = data.trim();
        try {
            // Inputs without the http: or navione: prefix or without daddr= leave pos null.
            if ((strRoute.startsWith("http:") || strRoute.startsWith("navione:")) && strRoute.contains("daddr=")) {
                // All three beans are created up front, so the array never holds null entries even
                // when saddr= or p= are absent.
                pos = new CldPositionBean[3];
                pos[0] = new CldPositionBean();
                pos[1] = new CldPositionBean();
                pos[2] = new CldPositionBean();
                String strTmp = null;
                if (strRoute.contains("saddr=")) {
                    // strRoute is consumed from the front as fields are read, so later lookups see
                    // only the text after saddr=.
                    strRoute = strRoute.substring(strRoute.indexOf("saddr=") + 6);
                    if (strRoute.contains("type=kcode")) {
                        strTmp = strRoute.substring(0, strRoute.indexOf('&')).trim();
                        pos[0].setkCode(strTmp);
                        pos[0].setType(4);
                    } else {
                        // Start coordinates are latitude,longitude: "saddr=31.2,121.5&..." gives y
                        // 31.2 and x 121.5, the second value ending at the next &.
                        strTmp = strRoute.substring(0, strRoute.indexOf(',')).trim();
                        pos[0].setY(CldShareUtil.stringToDouble(strTmp));
                        strRoute = strRoute.substring(strRoute.indexOf(',') + 1);
                        strTmp = strRoute.substring(0, strRoute.indexOf('&')).trim();
                        pos[0].setX(CldShareUtil.stringToDouble(strTmp));
                        if (strRoute.contains("type=careland")) {
                            pos[0].setType(3);
                        } else {
                            if (strRoute.contains("type=baidu")) {
                                pos[0].setType(2);
                            } else if (strRoute.contains("type=google")) {
                                pos[0].setType(1);
                            } else if (strRoute.contains("type=wgs84")) {
                                pos[0].setType(0);
                            }
                            // 超出范围的起点坐标视为无效
                            if (pos[0].getX() < 70 || pos[0].getX() > 140 || pos[0].getY() < 5
                                    || pos[0].getY() > 75) {
                                // Both axes are zeroed together even when only one of them is out
                                // of range.
                                pos[0].setX(0);
                                pos[0].setY(0);
                            }
                        }
                    }
                }
                // get passby
                if (!strRoute.contains("type=kcode") && !strRoute.contains("type=careland") && strRoute.contains("p=")) {
                    int posstart = 0;
                    posstart = strRoute.indexOf("p=", posstart);
                    int posend = -1;
                    if (posstart != -1) {
                        posstart += 2;
                        // The p= value is used only when an & follows it, and only its first point
                        // before ';' is kept; "p=30.1,120.2;31,121&" gives y 30.1 and x 120.2.
                        if (-1 != (posend = strRoute.indexOf("&", posstart)))
                            if (posstart != posend) {
                                String temp = strRoute.substring(posstart, posend);
                                if (temp.contains(";")) {
                                    temp = temp.substring(0, temp.indexOf(";"));
                                }
                                String strPass = temp.substring(0, temp.indexOf(',')).trim();
                                pos[2].setY(CldShareUtil.stringToDouble(strPass));
                                strPass = temp.substring(temp.indexOf(',') + 1, temp.length()).trim();
                                pos[2].setX(CldShareUtil.stringToDouble(strPass));
                            }
                    }
                }
                // From here strRoute holds only the text after daddr=.
                strRoute = strRoute.substring(strRoute.indexOf("daddr=") + 6);
                if (strRoute.contains("type=kcode")) {
                    strTmp = strRoute.substring(0, strRoute.indexOf('&')).trim();
                    pos[1].setkCode(strTmp);
                    pos[1].setType(4);
                    int posstart = 0;
                    posstart = strRoute.indexOf("n=", posstart);
                    int posend = -1;
                    // The destination name is decoded only when an & follows the n= value.
                    if (posstart != -1) {
                        posstart += 2;
                        if (-1 != (posend = strRoute.indexOf("&", posstart)))
                            if (posstart != posend)
                                pos[1].setName(getUrlDecodeString(strRoute.substring(posstart, posend)));
                    }
                    // middle
                    posstart = strRoute.indexOf("p=", posstart);
                    // The p= search starts where n= was found; when n= is absent posstart is -1,
                    // which indexOf treats as 0.
                    if (posstart != -1) {
                        posstart += 2;
                        if (-1 != (posend = strRoute.indexOf("&", posstart)))
                            if (posstart != posend) {
                                String temp = strRoute.substring(posstart, posend);
                                if (temp.contains(";")) {
                                    temp = temp.substring(0, temp.indexOf(";"));
                                }
                                // A kcode pass-by point is stored as text with type 4.
                                pos[2].setkCode(temp);
                                pos[2].setType(4);
                            }
                    }
                } else {
                    // Destination coordinates use the same latitude,longitude order as the start.
                    strTmp = strRoute.substring(0, strRoute.indexOf(',')).trim();
                    pos[1].setY(CldShareUtil.stringToDouble(strTmp));
                    strRoute = strRoute.substring(strRoute.indexOf(',') + 1);
                    strTmp = strRoute.substring(0, strRoute.indexOf('&')).trim();
                    pos[1].setX(CldShareUtil.stringToDouble(strTmp));
                }

                // Careland routes give x first, so the values stored above are swapped:
                // "daddr=121.5,31.2&" first stores y 121.5 and x 31.2, then becomes x 121.5 and y
                // 31.2.
                if (strRoute.contains("type=careland")) {
                    double dTmp = pos[0].getX();
                    pos[0].setX(pos[0].getY());
                    pos[0].setY(dTmp);
                    dTmp = pos[1].getX();
                    pos[1].setX(pos[1].getY());
                    pos[1].setY(dTmp);
                    int posstart = 0;
                    posstart = strRoute.indexOf("n=", posstart);
                    int posend = -1;
                    if (posstart != -1) {
                        posstart += 2;
                        if (-1 != (posend = strRoute.indexOf("&", posstart)))
                            if (posstart != posend)
                                pos[1].setName(getUrlDecodeString(strRoute.substring(posstart, posend)));
                    }
                    // middle
                    posstart = strRoute.indexOf("p=", posstart);
                    if (posstart != -1) {
                        posstart += 2;
                        if (-1 != (posend = strRoute.indexOf("&", posstart)))
                            if (posstart != posend) {
                                String temp = strRoute.substring(posstart, posend);
                                if (temp.contains(";")) {
                                    temp = temp.substring(0, temp.indexOf(";"));
                                }
                                // The careland pass-by point is read directly in x,y order and
                                // needs no swap.
                                String strPass = temp.substring(0, temp.indexOf(',')).trim();
                                pos[2].setX(CldShareUtil.stringToDouble(strPass));
                                strPass = temp.substring(temp.indexOf(',') + 1, temp.length()).trim();
                                pos[2].setY(CldShareUtil.stringToDouble(strPass));
                                pos[2].setType(3);
                            }
                    }
                }
                // The destination type is the text after type= up to the next &; only wgs84, baidu
                // and careland change it.
                if (strRoute.contains("type=")) {
                    strRoute = strRoute.substring(strRoute.indexOf("type=") + 5);
                    strTmp = strRoute.substring(0, strRoute.indexOf('&')).trim();
                    if (strTmp.equalsIgnoreCase("wgs84"))
                        pos[1].setType(0);
                    else if (strTmp.equalsIgnoreCase("baidu"))
                        pos[1].setType(2);
                    else if (strTmp.equalsIgnoreCase("careland"))
                        pos[1].setType(3);
                }
                // The pass-by point is given in the destination's coordinate type.
                pos[2].setType(pos[1].getType());
            }
        }// end try
        catch (Exception e) {
            // Any exception drops all three partially filled beans and returns null.
            pos = null;
        }
        return pos;
    }
        
    
    /**
     *  ?f=k&k=<kcode>&z=<level>&n=<POI Name>
     *  ?k=<kcode>&z=<level>&n=<POI Name>
     *  
     * @param data
     * @return
     */
    public static CldPositionBean parseCldLocationShare(String data) {
        CldPositionBean pos = null;
        String cldLocationShare = data.trim();
        int posstart = 0;
        // The kcode is taken from the first k= anywhere, so "?f=k&k=ABC&z=12&n=Home" gives kcode
        // ABC, zoom 12 and name Home.
        posstart = cldLocationShare.indexOf("k=", posstart);
        int posend = -1;
        if (-1 == posstart) {
            pos = null;
        } else {
            pos = new CldPositionBean();
            
            posstart += 2;
            // The kcode runs to the next & or, when k= is the last parameter, to the end.
            if (-1 != (posend = cldLocationShare.indexOf("&", posstart)))
                pos.setkCode(cldLocationShare.substring(posstart, posend));
            else
                pos.setkCode(cldLocationShare.substring(posstart));
            
            pos.setType(4);
            
            // The z= search starts at posend; when the kcode ran to the end, posend is -1 and the
            // search starts from 0.
            posstart = cldLocationShare.indexOf("z=", posend);
            if (-1 != posstart) {
                posstart += 2;
                // The zoom is set only when an & follows its value, so a trailing z= is ignored.
                if (-1 != (posend = cldLocationShare.indexOf("&", posstart)))
                    if (posstart < posend) {
                        pos.setZ(CldShareUtil.parseInt(cldLocationShare.substring(posstart, posend)));
                    }
            }
            
            // The name runs to the end of the string, so n= must be the last parameter;
            // "n=My%20Place" decodes to "My Place".
            posstart = cldLocationShare.indexOf("n=", posend);
            if (-1 != posstart) {
                posstart += 2;
                posend = cldLocationShare.length();
                if (posstart < posend) 
                    pos.setName(getUrlDecodeString(cldLocationShare.substring(posstart, posend)));
            }
        }
        return pos;
        
    }
    /**
     *  ?f=s&n=<POI Name>&z=<行政区编码>
     * 
     * @param poiQRdata
     * @return
     */
    public static CldPOIQRBean parseCldSearchPOIShare(String poiQRdata) {
        CldPOIQRBean cldPOIQR = null;
        String poiQRdataShare = poiQRdata.trim();
        // The bean is created up front but replaced with null unless both n= and z= are found.
        cldPOIQR = new CldPOIQRBean();
        int posstart = 0;
        posstart = poiQRdataShare.indexOf("n=", posstart);
        int posend = -1;
        if (-1 != posstart) {
            posstart += 2;
            // The name is set only when an & follows it; otherwise posend stays -1 and the z=
            // search starts from 0.
            if (-1 != (posend = poiQRdataShare.indexOf("&", posstart)))
                cldPOIQR.setSearchPOIname(getUrlDecodeString(poiQRdataShare.substring(posstart, posend)));
            posstart = poiQRdataShare.indexOf("z=", posend);
            if (-1 != posstart) {
                posstart += 2;
                // The district code runs to the end of the string, so "?f=s&n=Cafe&z=123456" gives
                // name Cafe and code "123456".
                posend = poiQRdataShare.length();
                if (posstart < posend)
                    cldPOIQR.setDistrictCode(poiQRdataShare.substring(posstart, posend));
            } else {
                cldPOIQR = null;
            }
        } else {
            cldPOIQR = null;
        }
        return cldPOIQR;

    }


    /**
     * @param poiUrl   QR 扫描的URL地址
     * @return  q= 之后的内容，没有时返回空串
     */
    public static String parsePoiUrl(String poiUrl) {
        
        String res = "";
        if (poiUrl != null) {
            // Everything after the first q= is returned, including later parameters:
            // "geo:0,0?q=park&z=3" gives "park&z=3".
            int index = poiUrl.indexOf("q=");
            if (index != -1) {
                res = poiUrl.substring(index + 2);
            }
        }
        return res;
        
    }
    
    /**
     * Null or empty input returns an empty string; otherwise + becomes a space and %XX escapes are
     * read as UTF-8. An IllegalArgumentException from a malformed escape passes to the caller.
     */
    static String getUrlDecodeString(String urlEncodeStr) {
        String decodeStr = "";
        try {
            if (!TextUtils.isEmpty(urlEncodeStr))
                decodeStr = URLDecoder.decode(urlEncodeStr, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return decodeStr;
    }



}
