/*
 * Turns share links and app intent strings into share-type codes, position beans, POI search beans
 * and route-call objects, mostly by finding query keys such as "k=", "daddr=" or "q=" with plain
 * substring searches. getShareType sorts a link into a numeric type, and the matching parser then
 * pulls out its fields; Postion2Point later maps a parsed bean's coordinate type (0 to 4) to an
 * internal point through CldCoordUtil. Enterprise link fields live in static state:
 * parseEnterpriseHTTPLocation writes them and getEnterpriseHTTPLocation reads them back, so the
 * parse must run first. Geo links with "q=" are rewritten into CldNaviCtx's app intent data, and
 * one case starts an asynchronous geocode whose callback dispatches the rewritten intent later.
 */
package com.belbetra.cm.util.share;

import android.text.TextUtils;

import cnv.hf.widgets.HFModeFragment;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.frame.StdCall;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.gson.Gson;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.model.GeoInfo;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.app.api.CldGeoCodeOption;
import com.belbetra.mapapi.search.app.api.CldOnGetGeoCoderResultListener;
import com.belbetra.mapapi.search.app.model.CldGeoCodeResult;
import com.belbetra.mapapi.search.app.model.CldReverseGeoCodeResult;
import com.belbetra.mapapi.search.exception.IllegalSearchArgumentException;
import com.belbetra.mapapi.search.geocode.CldGeoCoder;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldCoordUtil;
import com.belbetra.ols.env.config.CldDalKConfig;
import com.belbetra.utils.CldNumber;

import hmi.packages.HPDefine;
import hmi.packages.HPLocAPI;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Has only static members, so the fields below are shared by every caller in the process and keep
 * their values between calls.
 */
public class CldShareParse {
    /**
     * Enterprise share fields are set only by parseEnterpriseHTTPLocation and read by
     * getEnterpriseHTTPLocation; a key missing from a later link leaves the earlier value in
     * place.
     */
    private static String mobileNumber;
    private static String code;
    private static String motorcadeName;
    private static String companyName;
    private static String lockId;

    /**
     * One geocoder shared by all calls; parseSpecialGeoData sets a new result listener on it each
     * time its "+" branch runs.
     */
    private static CldGeoCoder cldGeoCoder = CldGeoCoder.newInstance();


    /**
     * Reads the single character after "logo=", so "x?logo=3,c=2" gives 3, while "logo=12" gives
     * only 1; returns 0 for null or when the key is absent.
     */
    public static int getStartType(String intent) {
        int type = 0;
        if (intent != null && intent.contains("logo=")) {
            intent = intent.substring(intent.indexOf("logo=") + 5).trim();
            intent = intent.substring(0, 1);
            // After the one-character cut, this only matters when that character is itself the
            // comma, which leaves an empty string for CldNumber.parseInt.
            if (intent.contains(",")) {
                intent = intent.substring(0, intent.indexOf(",")).trim();
            }
            type = CldNumber.parseInt(intent);
        }
        return type;
    }

    /**
     * Takes the text after the first "c=" up to the next "&", for example "...&c=2&n=x" gives 2; a
     * missing key gives 1, and 0 is also turned into 1.
     */
    public static int getPlanType(String intent) {
        int type = 1;
        if (intent != null && intent.contains("c=")) {
            intent = intent.substring(intent.indexOf("c=") + 2).trim();
            if (intent.contains("&")) {
                intent = intent.substring(0, intent.indexOf("&")).trim();
            }
            type = CldNumber.parseInt(intent);
            if (type == 0) {
                // 0->默认路线
                type = 1;
            }
        }
        return type;
    }


    /**
     * Turns WGS84 degrees into milliarcseconds by multiplying by 3,600,000, for example 116.5
     * becomes 419,400,000, then lets the engine convert the point in place and returns it as {X,
     * Y, Z}.
     */
    public static long[] covertWGS84(double y, double x, double z) {
        HPLocAPI.HPLocGpsData gpsPostion = new HPLocAPI.HPLocGpsData();
        long[] coord = new long[3];
        gpsPostion.X = (int) (x * 3600.0 * 1000.0);
        gpsPostion.Y = (int) (y * 3600.0 * 1000.0);
        // A zero or negative altitude is stored as 0, and a positive one is truncated to whole
        // units.
        gpsPostion.Z = (z > 0) ? (int) z : 0;
        gpsPostion.OriginX = (int) (x * 3600.0 * 1000.0);
        gpsPostion.OriginY = (int) (y * 3600.0 * 1000.0);
        gpsPostion.OriginZ = (z > 0) ? (int) z : 0;
        // The converter writes its result back into gpsPostion, which is why X, Y and Z are read
        // from the same object afterwards.
        CldNvBaseEnv.getHpSysEnv().getCommonAPI().convertWGS84Coords(gpsPostion);
        coord[0] = gpsPostion.X;
        coord[1] = gpsPostion.Y;
        coord[2] = gpsPostion.Z;
        return coord;

    }

    /**
     * 根据分享链接的内容判断分享类型，无法识别时返回0
     */
    public static int getShareType(String intent) {
        // The branches are tested in order and the first match wins, so a link that has both
        // "f=je" and the share domain is typed 22, never 2.
        int iType = 0;
        // The untrimmed text is kept because parseSpecialGeoData works on the raw intent.
        String rawIntent = intent;
        intent = intent.trim();

        // A geo link with no "q=" is type 1 and is later read by parseGEOLocation; with "q=" the
        // result comes from parseSpecialGeoData, which may also rewrite the app intent data.
        if (intent.startsWith("geo:")) {
            iType = 1;
            if (intent.contains("q=")) {
                // 带q=的geo链接需进一步解析
                iType = parseSpecialGeoData(rawIntent);
            }
        } else if (intent.contains("f=je")) {
            // Enterprise links; parseEnterpriseHTTPLocation tests for the same "f=je" marker.
            iType = 22;
        } else if (intent.contains("www.share.example/") && (intent.contains("?f=k") || intent.contains("?k="))) {
            // kcode分享处理
            iType = 2;
        } else if (intent.contains("www.share.example/?f=v") || intent.contains("vendor.example/zbyz.php?s=")) {
            iType = 3;
        } else if (intent.contains("www.share.example/?f=s")) {
            iType = 4;
        } else if (intent.contains("www.share.example/?f=web") || intent.contains("cldh5")) {
            // "cldh5" anywhere in the text is enough, whatever the host.
            iType = 12;
        } else if (intent.contains("www.share.example/") && intent.contains("?f=d")) {
            iType = 5;
        } else if (intent.contains("www.share.example/") && intent.contains("?f=td")) {
            iType = 13;
        } else if (intent.contains("cldqr://f=l") ||
                intent.contains("f=cldqr")) {
            iType = 6;
        } else if (intent.contains("www.subway.com")) {
            iType = 8;
        } else if (intent.contains("test.vendor.example/ksu")) {
            iType = 9;
        } else if (intent.contains("mapsite.example")) {
            iType = 10;
        } else if (intent.contains("carelandbt")) {
            iType = 11;
        } else if (intent.contains("cldqr://f=u")) {
            iType = 23;
        } else if (intent.equals("navione://stdcall=push")) {
            iType = 24;
        } else if ((intent.contains("navione:") || intent.contains("navihy:")) && CldNvBaseEnv.getProjectType() == 2) {
            iType = 20;
        } else if (intent.contains(CldDalKConfig.getShareNaviH5Head())
                && (intent.contains("tp=1") || intent.contains("tp=0") || intent.contains("tp=3"))) {//H5分享链接
            // "tp=1" is tested before "tp=0", so a link that holds both goes down the tp=1 path.
            if (intent.contains("tp=1")) {
                // The QR-scan flag is cleared here, so it affects only the one classification that
                // reads it; the tp=3 branch leaves it set.
                if (CldIntentShare.isQRScanIntent) {
                    CldIntentShare.isQRScanIntent = false;
                    iType = 25;//全真ui+语音包规划路线
                } else {
                    iType = 28;//全真ui+语音包发起导航
                }
            } else if (intent.contains("tp=0")) {
                if (CldIntentShare.isQRScanIntent) {
                    CldIntentShare.isQRScanIntent = false;
                    iType = 26;//经典ui+语音包规划路线
                } else {
                    iType = 29;//经典ui+语音包发起导航
                }
            } else if (intent.contains("tp=3")) {
                iType = 27;//H5ui+语音包
            }
        } else if (intent.contains(CldDalKConfig.getShareNaviH5Head().replace("http:", "navione:"))) {//navione:形式的H5分享链接
            // The navione: form of the H5 link ignores the QR flag: with tp=1, "source=1" gives
            // 28, "source=0" gives 29, and anything else, like any link without tp=1, gives 27.
            if (intent.contains("tp=1")) {
                if (intent.contains("source=1")) {
                    iType = 28;//全真ui+语音包发起导航
                } else if (intent.contains("source=0")) {
                    iType = 29;//经典ui+语音包发起导航
                } else {
                    iType = 27;//H5ui+语音包
                }
            } else {
                iType = 27;//H5ui+语音包
            }
        } else if (intent.contains(CldDalKConfig.getNaviSvrKC())) {
            // Links that hold the configured K-code server address are typed 30.
            iType = 30;
        }
        // 0 means no rule matched.
        return iType;
    }

    /**
     * Picks the conversion by the bean's type: 0 WGS84, 1 GCJ through a LatLng, 2 Baidu, 3 values
     * already in internal units, 4 K-code; any other type returns null.
     */
    public static HPDefine.HPWPoint Postion2Point(CldPositionBean cldPositionBean) {
        if (cldPositionBean == null) {
            return null;
        }
        HPDefine.HPWPoint hpWPointObj = null;
        CldNvBaseEnv.getHpSysEnv();
        switch (cldPositionBean.getType()) {
            case 0: // wgs84
                hpWPointObj = new HPDefine.HPWPoint();
                hpWPointObj = CldCoordUtil.wgs84ToCLD(cldPositionBean.getY(), cldPositionBean.getX(), cldPositionBean.getZ());
                break;
            case 1: // google
                LatLng latLng = new LatLng();
                latLng.longitude = cldPositionBean.getX();
                latLng.latitude = cldPositionBean.getY();
                hpWPointObj = CldCoordUtil.gcjToCLD(latLng);
                break;
            case 2: // baidu
                hpWPointObj = CldCoordUtil.baiduToCLD(cldPositionBean.getY(), cldPositionBean.getX());
                break;
            case 3: // careland
                hpWPointObj = new HPDefine.HPWPoint();
                // The long cast drops any fraction, so an x of 123.9 becomes 123.
                hpWPointObj.x = (long) (cldPositionBean.getX());
                hpWPointObj.y = (long) (cldPositionBean.getY());
                break;
            case 4: // kcode
                hpWPointObj = CldCoordUtil.kcodeToCLD(cldPositionBean.getkCode());
                break;
        }
        return hpWPointObj;
    }

    /**
     * 解析k码分享链接：k=后为k码，可带z=及n=（名称，截至p=之前）
     */
    public static CldPositionBean parseCldLocationShare(String intent) {
        // Example "...?k=ABC&z=12&n=Home&p=1": the K-code runs from "k=" to the next "&" ("ABC"),
        // z is looked up after that ("12"), and the name runs from "n=" to just before "p="
        // ("Home", URL-decoded); with no "k=" the result is null.
        intent = intent.trim();
        CldPositionBean cldPoint = new CldPositionBean();
        int start = 0;
        final String key = "k=";
        start = intent.indexOf(key, start);
        if (-1 == start) {
            return null;
        }
        start += key.length();
        // With no "&" the K-code runs to the end, and end stays -1, so the "z=" and "n=" searches
        // below start from index 0.
        int end = intent.indexOf("&", start);
        if (-1 != end) {
            String encode = intent.substring(start, end);
            cldPoint.setkCode(encode);
        } else {
            String encode = intent.substring(start);
            cldPoint.setkCode(encode);
        }
        cldPoint.setType(4);
        final String Z = "z=";
        start = intent.indexOf(Z,end);
        if (-1 != start) {
            start += Z.length();
            end = intent.indexOf("&", start);
            // z is set only when a non-empty value is followed by "&"; a trailing "z=12" is
            // ignored.
            if (-1 != end && start < end) {
                String z = intent.substring(start, end);
                cldPoint.setZ(CldNumber.parseInt(z));
            }
        }

        final String NAME = "n=";
        start = intent.indexOf(NAME,end);
        if (-1 != start) {
            start += NAME.length();
            end = intent.length();
            // indexOf result 0 is treated the same as a missing "p=", so the name then runs to the
            // end of the string.
            int endP = intent.contains("p=") ? intent.indexOf("p=") : 0;
            // Subtracting one drops the separator just before "p=", for example the "&" in
            // "n=Home&p=1".
            end = endP < end&&endP!=0 ? endP - 1 : end;
            if (start < end) {
                String name = intent.substring(start, end);
                name = getUrlDecodeString(name);
                cldPoint.setName(name);
            }
        }

        return cldPoint;
    }

    /**
     * Builds a new map from the static enterprise fields and skips any that are null or empty, so
     * before any parse it returns an empty map; the keys match those written by
     * parseEnterpriseHTTPLocation.
     */
    public static HashMap<String, String> getEnterpriseHTTPLocation() {
        Map<String, String> params = new HashMap<String, String>();
        if (!TextUtils.isEmpty(mobileNumber)) {
            params.put("mobileNumber", mobileNumber);
        }
        if (!TextUtils.isEmpty(code)) {
            params.put("code", code);
        }
        if (!TextUtils.isEmpty(motorcadeName)) {
            params.put("motorcadeName", motorcadeName);
        }
        if (!TextUtils.isEmpty(companyName)) {
            params.put("companyName", companyName);
        }
        if (!TextUtils.isEmpty(lockId)) {
            params.put("lockId", lockId);
        }
        return (HashMap<String, String>) params;
    }

    /**
     * Handles only "f=je" links and otherwise returns an empty map; besides filling the map, each
     * value found is also stored in the matching static field.
     */
    public static HashMap<String, String> parseEnterpriseHTTPLocation(String intent) {
        Map<String, String> data = new HashMap<String, String>();
        intent = intent.trim();
        if (intent.contains("f=je")) {
            data.put("f", "f=je");
            int start = 0;

            // Keys are searched in the fixed order pn, vc, en, gn, lockid, and each hit cuts
            // intent down to the text after it, so a key is found only if it comes after the
            // earlier ones; "...f=je&pn=138&vc=42&en=A&gn=B&lockid=7" yields all five.
            final String MOBILE_NUMBER = "pn=";
            start = intent.indexOf(MOBILE_NUMBER);
            if (-1 != start) {
                start += MOBILE_NUMBER.length();
                intent = intent.substring(start);
                // The phone number and the code are used as they stand, while company, fleet and
                // lock values are URL-decoded.
                mobileNumber = intent.substring(0, intent.indexOf('&')).trim();
                data.put("mobileNumber", mobileNumber);
            }

            final String CODE = "vc=";
            start = intent.indexOf(CODE);
            if (-1 != start) {
                start += CODE.length();
                intent = intent.substring(start);
                // As with "pn=", the value ends at the first "&" after the key.
                code = intent.substring(0, intent.indexOf('&')).trim();
                data.put("code", code);
            }

            final String COMPANY_NAME = "en=";
            start = intent.indexOf(COMPANY_NAME);
            if (-1 != start) {
                start += COMPANY_NAME.length();
                intent = intent.substring(start);
                companyName = intent.substring(0, intent.indexOf('&')).trim();
                companyName = getUrlDecodeString(companyName);
                data.put("companyName", companyName);

            }

            final String MOTORCADE_NAME = "gn=";
            start = intent.indexOf(MOTORCADE_NAME);
            if (-1 != start) {
                start += MOTORCADE_NAME.length();
                intent = intent.substring(start);
                motorcadeName = intent.substring(0, intent.indexOf('&')).trim();
                motorcadeName = getUrlDecodeString(motorcadeName);
                data.put("motorcadeName", motorcadeName);

            }

            final String lockid = "lockid=";
            start = intent.indexOf(lockid);
            if (-1 != start) {
                start += lockid.length();
                intent = intent.substring(start);
                // lockid is read as the last key: its value runs to the end of the remaining text,
                // not to an "&".
                lockId = intent.substring(0, intent.length()).trim();
                lockId = getUrlDecodeString(lockId);
                data.put("lockId", lockId);

            }

        }
        return (HashMap<String, String>) data;
    }

    /**
     * 解析POI搜索分享：n=后为POI名称，z=后为行政区编码
     */
    public static CldPOIQRBean parseCldSearchPOIShare(String intent) {
        // Example "...?f=s&n=Cafe&z=110105" gives the name "Cafe" and the district code "110105";
        // null is returned when "n=" or a later "z=" is missing.
        intent = intent.trim();
        CldPOIQRBean poiBean = new CldPOIQRBean();
        int start = intent.indexOf("n=", 0);
        if (start != -1) {
            start += 2;
            int end = intent.indexOf("&", start);
            // The name is set only when an "&" follows it; otherwise end is -1 and the "z=" search
            // starts from index 0.
            if (-1 != end) {
                poiBean.setSearchPOIname(getUrlDecodeString(intent.substring(start, end)));
            }
            int zStart = intent.indexOf("z=", end);
            if (-1 != zStart) {
                zStart += 2;
                int length = intent.length();
                if (zStart < length) {
                    poiBean.setDistrictCode(intent.substring(zStart, length));
                }
                // The bean is returned even when "z=" is the last text and no district code was
                // set.
                return poiBean;
            }
        }
        return null;
    }

    /**
     * The text after "param=" is parsed as StdCall JSON, and the string coordinates and sizes in
     * its param are then turned into numbers; any exception on the way, such as a missing param or
     * end coordinate, makes the result null.
     */
    public static StdCall parseHYLocation(String intent) {
        if (CldRouteUtil.isEmpty(intent)) {
            return null;
        }
        int start = intent.indexOf("param=");
        String content = intent.substring(start + 6);
        try {
            Gson gs = new Gson();
            StdCall stdCall = new StdCall();
            stdCall = gs.fromJson(content, StdCall.class);
            StdCallParam cldSchemeParam = null;
            if (stdCall != null) {
                cldSchemeParam = stdCall.param;
                // End coordinates are required and parsed with Double.parseDouble, so a missing or
                // malformed value goes to the catch block.
                cldSchemeParam.endlat = Double.parseDouble(cldSchemeParam.etlat);
                cldSchemeParam.endlon = Double.parseDouble(cldSchemeParam.etlon);

                LatLng latLng = new LatLng();
                latLng.latitude = cldSchemeParam.endlat;
                latLng.longitude = cldSchemeParam.endlon;
                // The input is treated as GCJ; after conversion, endlat holds the point's y and
                // endlon its x, so these fields end up in internal units, not degrees.
                HPDefine.HPWPoint hpWPoint = CldCoordUtil.gcjToCLD(latLng);
                cldSchemeParam.endlat = hpWPoint.y;
                cldSchemeParam.endlon = hpWPoint.x;

                if (!CldRouteUtil.isEmpty(cldSchemeParam.etname)) {
                    // The one-argument URLDecoder.decode uses the platform default charset, unlike
                    // getUrlDecodeString, which uses UTF-8.
                    cldSchemeParam.etname = URLDecoder.decode(cldSchemeParam.etname);
                }
                if (!CldRouteUtil.isEmpty(cldSchemeParam.stname)) {
                    cldSchemeParam.stname = URLDecoder.decode(cldSchemeParam.stname);
                }

                // The start point is optional; if either start coordinate is empty, both start
                // fields are left at 0 and no conversion is done.
                if (CldRouteUtil.isEmpty(cldSchemeParam.stlat) || CldRouteUtil.isEmpty(cldSchemeParam.stlon)) {
                    cldSchemeParam.startlat = 0;
                    cldSchemeParam.startlon = 0;
                } else {
                    cldSchemeParam.startlat = Double.parseDouble(cldSchemeParam.stlat);
                    cldSchemeParam.startlon = Double.parseDouble(cldSchemeParam.stlon);
                    latLng.latitude = cldSchemeParam.startlat;
                    latLng.longitude = cldSchemeParam.startlon;
                    hpWPoint = CldCoordUtil.gcjToCLD(latLng);

                    cldSchemeParam.startlat = hpWPoint.y;
                    cldSchemeParam.startlon = hpWPoint.x;
                }
                // Each vehicle size defaults to 0 when empty; height, length and weight use
                // Float.parseFloat, so bad text goes to the catch block, while width goes through
                // CldNumber.parseFloat.
                if (CldRouteUtil.isEmpty(cldSchemeParam.height)) {
                    cldSchemeParam.s_height = 0;
                } else {
                    cldSchemeParam.s_height = Float.parseFloat(cldSchemeParam.height);
                }
                if (CldRouteUtil.isEmpty(cldSchemeParam.length)) {
                    cldSchemeParam.s_length = 0;
                } else {
                    cldSchemeParam.s_length = Float.parseFloat(cldSchemeParam.length);
                }
                if (CldRouteUtil.isEmpty(cldSchemeParam.weight)) {
                    cldSchemeParam.s_weight = 0;
                } else {
                    cldSchemeParam.s_weight = Float.parseFloat(cldSchemeParam.weight);
                }
                if (CldRouteUtil.isEmpty(cldSchemeParam.width)) {
                    cldSchemeParam.s_width = 0;
                } else {
                    cldSchemeParam.s_width = CldNumber.parseFloat(cldSchemeParam.width);
                }
            }
            return stdCall;

        } catch (Exception e) {
            return null;
        }
    }


    /**
     * "geo:39.91760613968917, 116.44814494076517 ? name= 京通快速路与京承高速路之间点"
     */
    public static CldPositionBean parseGEOLocation(String intent) {
        // Example "geo:39.9,116.4,Name?z=12,type=baidu": the part between ':' and '?' is split on
        // commas into y 39.9, x 116.4 and the name, then z becomes 12 and the type becomes 2.
        intent = intent.trim();
        if (intent != null && intent.startsWith("geo:") && intent.contains(",")) {
            CldPositionBean cldPoint = new CldPositionBean();
            try {
                String content = null;

                if (intent.contains("?")) {
                    content = intent.substring(intent.indexOf(':') + 1, intent.indexOf('?'));
                } else {
                    content = intent.substring(intent.indexOf(':') + 1, intent.length());
                }
                final String delim = ",";
                String[] points = content.split(delim);
                // For K-code links the first item is the code and an optional second item is the
                // name.
                if (intent.contains("type=kcode")) {
                    cldPoint.setkCode(points[0].trim());
                    cldPoint.setType(4);
                    if (points.length > 1 && points[1] != null) {
                        cldPoint.setName(getUrlDecodeString(points[1].trim()));
                    }

                } else {
                    // Careland points are given x first; every other form is read latitude first,
                    // so the first item goes to Y.
                    if (intent.contains("type=careland")) {
                        cldPoint.setX(CldNumber.parseDouble(points[0].trim()));
                        cldPoint.setY(CldNumber.parseDouble(points[1].trim()));
                    } else {
                        cldPoint.setX(CldNumber.parseDouble(points[1].trim()));
                        cldPoint.setY(CldNumber.parseDouble(points[0].trim()));
                    }
                    if (points.length > 2) {
                        cldPoint.setName(getUrlDecodeString(points[2].trim()));
                    }
                }
                // 兼容z信息
                if (intent.contains("z=")) {
                    // intent is cut to the text after "z=", so the type, logo and c keys below are
                    // found only if they come after "z=".
                    intent = intent.substring(intent.indexOf("z=") + 2).trim();
                    if (intent.contains(",")) {
                        cldPoint.setZ(CldNumber.parseInt(intent.substring(0, intent.indexOf(",")).trim()));
                    } else {
                        intent = intent.trim();
                        cldPoint.setZ(CldNumber.parseInt(intent));
                    }
                }
                if (intent.contains("type=")) {
                    String type = intent.substring(intent.indexOf("type=") + 5).trim();
                    if (type.contains(",")) {
                        type = type.substring(0, type.indexOf(",")).trim();
                    }
                    if (type.equalsIgnoreCase("wgs84")) {
                        cldPoint.setType(0);
                    } else if (type.equalsIgnoreCase("baidu")) {
                        cldPoint.setType(2);
                    } else if (type.equalsIgnoreCase("careland")) {
                        cldPoint.setType(3);
                    }
                } else {
                    // With no type key, exactly two items means WGS84; any other count leaves the
                    // type unchanged.
                    if (2 == points.length) {// 只有2个则是wgs84的坐标
                        cldPoint.setType(0);
                    }
                }
                // Logo and plan type are read from intent, which may already have been shortened
                // by the z step.
                cldPoint.setLogo(getStartType(intent));
                cldPoint.setC(getPlanType(intent));
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return cldPoint;

        }
        return null;
    }

    /*
     * 解析路线链接：saddr为起点，daddr为终点，p为途经点，
     * type为坐标类型(wgs84、google、baidu、careland、kcode)，kcode时sn、dn为起终点名称
     */

    public static CldPositionBean[] parseHTTPLocation(String intent) {
        // Returns {start, destination, via}; start and via may be null, and null is returned when
        // the link is not http: or navione:, has no "daddr=", or fails to parse.
        intent = intent.trim();
        if ((intent.startsWith("http:") || intent.startsWith("navione:")) && intent.contains("daddr=")) {
            // With no type key the coordinates are taken as Google (1); the first type key found
            // in the if chain is used.
            int type = 1;

            if (intent.contains("type=wgs84")) {
                type = 0;
            } else if (intent.contains("type=google")) {
                type = 1;
            } else if (intent.contains("type=baidu")) {
                type = 2;
            } else if (intent.contains("type=careland")) {
                type = 3;
            } else if (intent.contains("type=kcode")) {
                type = 4;
            }

            String value = null;
            CldPositionBean sPoint = null, dPoint = null, pPoint = null;
            try {
                if (intent.contains("saddr=")) {
                    sPoint = new CldPositionBean();
                    value = intent.substring(intent.indexOf("saddr=") + 6);
                    if (type == 4) {
                        sPoint.setkCode(value.substring(0, value.indexOf('&')).trim());
                        sPoint.setType(4);

                        if (value.contains("sn=")) {
                            int start = value.indexOf("sn=", 0);
                            if (start != -1) {
                                start += 3;
                                int end = value.indexOf("&", start);
                                if (-1 != end && start != end) {
                                    sPoint.setName(getUrlDecodeString(value.substring(start, end)));
                                }
                            }
                        }
                    } else {
                        // Coordinates are given latitude first, up to the next "&", so
                        // "saddr=39.9,116.4&..." gives y 39.9 and x 116.4.
                        sPoint.setY(CldNumber.parseDouble(value.substring(0, value.indexOf(',')).trim()));
                        value = value.substring(value.indexOf(',') + 1);
                        sPoint.setX(CldNumber.parseDouble(value.substring(0, value.indexOf('&')).trim()));
                        sPoint.setType(type);

                        // 经纬度超出中国大致范围时直接置零
                        if (type != 3) {
                            // Outside longitude 70 to 140 or latitude 5 to 75 both values become
                            // 0; type 3 values skip this check.
                            if (sPoint.getX() < 70 || sPoint.getX() > 140 || sPoint.getY() < 5 || sPoint.getY() > 75) {
                                sPoint.setX(0);
                                sPoint.setY(0);
                            }
                        }
                    }
                    // 后续参数从起点之后继续查找
                    intent = value;
                }
                if (intent.contains("p=")) {
                    pPoint = null;
                    int start = intent.indexOf("p=", 0);
                    if (start != -1) {
                        start += 2;
                        int end = intent.indexOf("&", start);
                        // A via point is built only when its value is non-empty and followed by
                        // "&"; only the first point before any ';' is used, so "p=1.5,2.5;3,4&"
                        // gives y 1.5 and x 2.5.
                        if (-1 != end && start != end) {
                            pPoint = new CldPositionBean();
                            String pValue = null;
                            if (type == 4) {

                                pValue = intent.substring(start, end);
                                if (pValue.contains(";")) {
                                    pValue = pValue.substring(0, pValue.indexOf(";"));
                                }
                                pPoint.setkCode(pValue);
                                pPoint.setType(4);
                            } else {
                                pValue = intent.substring(start, end);
                                if (pValue.contains(";")) {
                                    pValue = pValue.substring(0, pValue.indexOf(";"));
                                }

                                pPoint.setY(CldNumber.parseDouble(pValue.substring(0, pValue.indexOf(',')).trim()));
                                pPoint.setX(CldNumber.parseDouble(pValue.substring(pValue.indexOf(',') + 1, pValue.length()).trim()));
                                pPoint.setType(type);

                            }
                        }
                    }
                }
                // value becomes the text after "daddr="; like the start, the destination needs a
                // following "&", otherwise the substring throws and the result is null.
                value = intent.substring(intent.indexOf("daddr=") + 6);
                dPoint = new CldPositionBean();
                dPoint.setType(type);
                if (type == 4) {

                    dPoint.setkCode(value.substring(0, value.indexOf('&')).trim());
                    dPoint.setType(4);

                    // The K-code destination name comes from "dn=" if present, otherwise from the
                    // first "n=" after the destination.
                    if (value.contains("dn=")) {
                        int start = value.indexOf("dn=", 0);
                        if (start != -1) {
                            start += 3;
                            int end = value.indexOf("&", start);
                            if (-1 != end && start != end) {
                                dPoint.setName(getUrlDecodeString(value.substring(start, end)));
                            }
                        }
                    } else {
                        int start = value.indexOf("n=", 0);
                        if (start != -1) {
                            start += 2;
                            int end = value.indexOf("&", start);
                            if (-1 != end && start != end) {
                                dPoint.setName(getUrlDecodeString(value.substring(start, end)));
                            }
                        }
                    }
                } else {
                    dPoint.setY(CldNumber.parseDouble(value.substring(0, value.indexOf(',')).trim()));
                    value = value.substring(value.indexOf(',') + 1);
                    dPoint.setX(CldNumber.parseDouble(value.substring(0, value.indexOf('&')).trim()));
                }

                // Careland points are written x first but were read into y first, so each point is
                // swapped: "daddr=100,200&" ends with x 100 and y 200.
                if (type == 3) {
                    // careland坐标按x,y顺序给出，交换回来
                    if (sPoint != null) {
                        double tmp = sPoint.getX();
                        sPoint.setX(sPoint.getY());
                        sPoint.setY(tmp);
                    }

                    if (pPoint != null) {
                        double tmp = pPoint.getX();
                        pPoint.setX(pPoint.getY());
                        pPoint.setY(tmp);
                    }
                    double tmp = dPoint.getX();
                    dPoint.setX(dPoint.getY());
                    dPoint.setY(tmp);
                    // 设置终点名称
                    int start = value.indexOf("n=", 0);
                    if (start != -1) {
                        start += 2;
                        int end = value.indexOf("&", start);
                        if (-1 != end && start != end) {
                            dPoint.setName(getUrlDecodeString(value.substring(start, end)));
                        }
                    }
                }

            } catch (Exception e) {
                return null;
            }
            return new CldPositionBean[]{sPoint, dPoint, pPoint};
        } else {
            return null;
        }
    }

    /**
     * Decodes as UTF-8 and returns "" for null, empty, or an unsupported charset; '+' becomes a
     * space, and a malformed %-escape throws IllegalArgumentException, which the callers' own
     * catch blocks then handle.
     */
    static String getUrlDecodeString(String target) {
        String ret = "";
        try {
            if (!TextUtils.isEmpty(target)) {
                ret = URLDecoder.decode(target, "utf-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 返回q=之后经URL解码的内容，没有时返回空串
     */
    public static String parsePoiUrl(String intent) {
        // Everything after the first "q=" is decoded, including any later parameters; null input
        // or no "q=" gives "".
        if (intent == null) {
            return "";
        }
        int start = intent.indexOf("q=");
        if (start != -1) {
            String q = intent.substring(start + 2);
            return getUrlDecodeString(q);
        }

        return "";
    }

    /**
     * 解析带q=参数的geo链接，返回分享类型
     */
    private static int parseSpecialGeoData(String intent) {
        // Rewrites a geo link that has "q=" into a plain geo link in CldNaviCtx and returns 1, or
        // returns 0 when nothing usable is found or a geocode was started, or 7 when there are no
        // coordinates and the name is plain.
        String content;
        if (intent.contains("?")) {
            content = intent.substring(intent.indexOf(':') + 1, intent.indexOf('?'));
        } else {
            content = intent.substring(intent.indexOf(':') + 1, intent.length());
        }
        final String delim = ",";
        String[] points = content.split(delim);

        double lat = 0, lon = 0;
        if (points != null && points.length > 1) {
            // lat holds the second number and lon the first; both must be positive for the
            // coordinate branch.
            lat = CldNumber.parseDouble(points[1].trim());
            lon = CldNumber.parseDouble(points[0].trim());
        }
        String realName = intent.substring(intent.indexOf("q=") + 2, intent.length());
        String type = "";
        if (lat > 0 && lon > 0) {
            // 有传递坐标，先判断坐标参照系
            if (lat < lon) {
                String nIntent = "geo:" + points[1] + "," + points[0] + "," + realName;
                nIntent += "?type=baidu";
                CldNaviCtx.setAppIntentData(nIntent);
                return 1;
            } else {
                // A name with a comma is replaced by the text inside its brackets, or by "" when
                // there are no brackets, and the link is typed Google.
                if (realName.contains(",")) {
                    // *?geo:28.37556789,114.03987220000003,(666()) ，目前只有中间带一对括号，取括号里的东西
                    if (realName.contains("(") && realName.contains(")")) {
                        realName = realName.substring(realName.indexOf('(') + 1, realName.indexOf(')'));
                    } else {
                        realName = "";
                    }
                    String nIntent = "geo:" + points[0] + "," + points[1] + "," + realName;
                    type = "?type=google";
                    nIntent += type;
                    CldNaviCtx.setAppIntentData(nIntent);
                    return 1;
                } else if (realName.contains("+")) {
                    // A "+"-joined name keeps only the part after the first "+", for example
                    // "Road+Shop" gives "Shop".
                    realName = realName.split("\\+")[1];
                    String nIntent = "geo:" + points[0] + "," + points[1] + "," + realName;
                    type = "?type=google";
                    nIntent += type;
                    CldNaviCtx.setAppIntentData(nIntent);
                    return 1;
                } else {
                    // *?geo:28.37556789,114.03987220000003,111112
                    type = "?type=wgs84";
                    // A plain name keeps the coordinates in their given order and is typed WGS84.
                    String nIntent = "geo:" + points[0] + "," + points[1] + "," + realName;
                    nIntent += type;
                    CldNaviCtx.setAppIntentData(nIntent);
                    return 1;
                }
            }
        } else {
            if (realName.contains(",")) { // POI名称里包含","的需要进一步取值
                // (666()) ，目前只有中间带一对括号，取括号里的东西
                if (realName.contains("(") && realName.contains(")")) {
                    // With no coordinates, the first '(' becomes a comma and the text is cut at
                    // ')', so "39.9,116.4(Place)" becomes "geo:39.9,116.4,Place?".
                    realName = realName.replaceFirst("\\(", ",");
                    String nIntent = "geo:" + realName.substring(0, realName.indexOf(')')) + "?";
                    CldNaviCtx.setAppIntentData(nIntent);
                    return 1;
                }
                return 0;

            } else if (realName.contains("+")) {
                // The part before the first "+" is geocoded as an address and the part after it
                // becomes the name; the method returns 0 at once, and the callback does the
                // dispatch later.
                String markName[] = realName.split("\\+");
                String name = markName[1];
                cldGeoCoder.setOnGetGeoCodeResultListener(new CldOnGetGeoCoderResultListener() {
                    @Override
                    public void onGetGeoCodeResult(CldGeoCodeResult result) {
                        // Only the first geocode result is used, and only when both its
                        // coordinates are positive; otherwise the callback does nothing.
                        if (result != null && result.getGeoInfos() != null && result.getGeoInfos().size() > 0) {
                            GeoInfo geoinfo = (GeoInfo) result.getGeoInfos().get(0);
                            if (geoinfo != null && geoinfo.location != null && geoinfo.location.longitude > 0 && geoinfo.location.latitude > 0) {
                                // Longitude is written first with type=careland, which matches
                                // parseGEOLocation reading Careland items x first.
                                String geo_data = "geo:" + geoinfo.location.longitude + ","+ geoinfo.location.latitude + "," + name + "?type=careland";
                                CldLog.d("geo_data:",geo_data);
                                CldNaviCtx.setAppIntentData(geo_data);
                                CldIntentShare.intentCall(CldNvBaseEnv.getHpSysEnv(), CldNaviCtx.getAppIntentData(), (HFModeFragment) HFModesManager.getCurrentMode());
                            }
                        }
                    }

                    @Override public void onGetReverseGeoCodeResult(CldReverseGeoCodeResult result) {
                    }
                });
                CldGeoCodeOption geoCodeOption = new CldGeoCodeOption();
                geoCodeOption.address = getUrlDecodeString(markName[0]);
                // No city is set, so the geocode is run on the address alone.
                geoCodeOption.city="";
                try {
                    cldGeoCoder.geocode(geoCodeOption);
                } catch ( IllegalSearchArgumentException e ) {
                    e.printStackTrace();
                }
                return 0;
            }
        }

        // 7 covers the case of no positive coordinates and a name with neither a comma nor a "+".
        return 7;
    }

    /**
     * Gson fills the fields by name from the "param" JSON, including the private strings;
     * parseHYLocation then computes the public numeric fields from them.
     */
    public static class StdCallParam {

        private String height;
        private String length;
        private String weight;
        private String width;

        /**
         * Parsed vehicle sizes, 0 when the matching string is empty.
         */
        public float s_height;
        public float s_length;
        public float s_weight;
        public float s_width;

        public String etname; // 目标点名称
        private String etlat; // 目标点纬度,此处应为原始坐标,需转成HPPoint坐标
        private String etlon; // 目标点经度

        public String stname; // 起点名称
        private String stlat; // 起点纬度
        private String stlon; // 起点经度

        /**
         * After parseHYLocation these hold converted internal coordinates: endlon is the point's x
         * and endlat its y.
         */
        public double endlon; // double 目标点经度
        public double endlat; // double 目标点纬度

        /**
         * Stay 0 when the link gives no start coordinates.
         */
        public double startlon; // double 起点经度 0.0
        public double startlat; // double 起点纬度 0.0
        public String no;

    }
}
