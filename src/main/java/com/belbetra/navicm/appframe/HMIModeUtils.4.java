package com.belbetra.navicm.appframe;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cld.navi.mainframe.R;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.mapmgr.CldModeD1;
import com.belbetra.cm.misc.CldLocator;
import com.belbetra.cm.online.api.CldKtmcUtil;
import com.belbetra.kclan.download.CldDownloader;
import com.belbetra.navicm.activity.CM_Mode_T2;
import com.belbetra.navicm.entity.CldEventDetailBean;
import com.belbetra.navicm.entity.InitializationBeansKey;
import com.belbetra.navicm.util.CldDialog;
import hmi.mapctrls.HPMapAPI;
import hmi.mapctrls.HPMapProjection;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPSysEnv;
import hmi.packages.HPTMCAPI;
import hmi.packages.HPVoiceAPI;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;

public class HMIModeUtils {
    public static InitializationBeansKey initializationBeansKey = new InitializationBeansKey();
    //最后一次点击时间
    private static long lastClickTime = 0L;

    public static String alterCityName(String strCity) {
        String strNull = "";
        String strCityName = "";
        boolean singleCityName = true;
        String[] alterNames = {"地区", "特别行政区", "自治区", "壮族自治区", "回族自治区", "维吾尔自治区"};
        // Null and names shorter than 3 characters come back unchanged, so a two-character name
        // such as "北京" keeps its 京.
        if (strCity == null || strCity.length() < 3) {
            return strCity;
        }
        for (int i = 0; i < alterNames.length; i++) {
            if (strCity.endsWith(alterNames[i])) {
                // Later entries override earlier ones because each replacement starts from the
                // original name, so longer suffixes are listed after the shorter ones they
                // contain. For example, "广西壮族自治区" first matches "自治区" and gives "广西壮族", then
                // matches "壮族自治区" and ends as "广西".
                strCityName = strCity.replace(alterNames[i], strNull);
                singleCityName = false;
            }
        }
        if (singleCityName) {
            Pattern pattern = Pattern.compile("[市省区县]$");
            Matcher matcher = pattern.matcher(strCity);
            StringBuffer sbr = new StringBuffer();//用于存放修改后的结果
            // The search starts at the last character, so at most one trailing 市, 省, 区 or 县 is
            // removed. For example, "广州市" becomes "广州".
            if (matcher.find(strCity.length() - 1)) {
                matcher.appendReplacement(sbr, "");
            }
            matcher.appendTail(sbr);

            strCity = sbr.toString();
        } else {
            strCity = strCityName;
        }

        return strCity;
    }

    public static String getPinYinHeadChar(String str) {

        String convert = "";
        // A null str throws NullPointerException. Each Chinese character becomes the first letter
        // of its first listed reading, so polyphonic characters always take that reading. Other
        // characters are copied unchanged.
        for (int j = 0; j < str.length(); j++) {
            char word = str.charAt(j);
            HanyuPinyinOutputFormat spellFormat = new HanyuPinyinOutputFormat();
            String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray(word, spellFormat);
            if (pinyinArray != null) {
                convert += pinyinArray[0].charAt(0);
            } else {
                convert += word;
            }
        }
        return convert;
    }

    /**
     * 根据保存的值设置地图中心设置
     *
     * @param pobjMode
     * @param pMapView
     * @param in_pHPSysEnv
     */
    public static void setMapcenterControl(final HFModeWidget pobjMode,
                                           HPMapView pMapView, HPSysEnv in_pHPSysEnv) {

        // Runs before any value of initializationBeansKey is read below.
        set3DOrNon3DValue();

        HPTMCAPI pTmcApi = in_pHPSysEnv.getTMCAPI();
        HPTMCAPI.HPTMCUserSettings out_pUserSettings = new HPTMCAPI.HPTMCUserSettings();
        pTmcApi.getUserSettings(out_pUserSettings);
        CldKtmcUtil.getInstance().setRcMode(initializationBeansKey.getRcmode());

        HPMapAPI.HPMapUserSettings userSetting = new HPMapAPI.HPMapUserSettings();
        // The current settings are read first so that setUserSettings keeps every field except the
        // dynamic road name.
        pMapView.getUserSettings(userSetting);
        userSetting.setDynamicRoadName(initializationBeansKey
                .isDynamicRoadNameValue());
        pMapView.setUserSettings(userSetting);


        if (initializationBeansKey.isIs3DViewValue()) {
            pMapView.setViewMode(2);
            // Widget state is changed only on the mode named "A1", and only when both widgets are
            // found. They are disabled in 3D view and enabled otherwise.
            if (pobjMode != null && "A1".equals(pobjMode.getName())) {
                HFImageWidget img_dh = (HFImageWidget) findWidgetByName(pobjMode, "imgDH");
                HFButtonWidget btnFuck = (HFButtonWidget) findWidgetByName(pobjMode, "btnFuck");
                if (img_dh != null && btnFuck != null) {
                    setWidgetDrawable(img_dh, 40852);
                    img_dh.setEnabled(false);
                    btnFuck.setEnabled(false);
                }
            }
        } else {
            pMapView.setViewMode(initializationBeansKey.getCurrentViewMode());
            if (pobjMode != null && "A1".equals(pobjMode.getName())) {
                HFImageWidget img_dh = (HFImageWidget) findWidgetByName(pobjMode, "imgDH");
                HFButtonWidget btnFuck = (HFButtonWidget) findWidgetByName(pobjMode, "btnFuck");
                if (img_dh != null && btnFuck != null) {
                    setWidgetDrawable(img_dh, 40840);
                    img_dh.setEnabled(true);
                    btnFuck.setEnabled(true);
                }
            }
        }

        // (0,0) means no saved center, so the map center is restored only when either coordinate
        // is positive.
        if (initializationBeansKey.getmLastPointX() > 0
                || initializationBeansKey.getmLastPointY() > 0) {
            HPDefine.HPWPoint centerPt = new HPDefine.HPWPoint();
            centerPt.setX(initializationBeansKey.getmLastPointX());
            centerPt.setY(initializationBeansKey.getmLastPointY());
            pMapView.setCenter(0, centerPt); // 设置主视点

            updateMap();
        }
        // 各项语音设置
        // 设置主动引导播报条件
        HPGuidanceAPI.HPGDVoiceSettings pVoiceSetting = new HPGuidanceAPI.HPGDVoiceSettings();

        HPGuidanceAPI pGuidanceApi = in_pHPSysEnv.getGuidanceAPI();
        pGuidanceApi.getVoiceSettings(pVoiceSetting);
        pVoiceSetting.setStraight(initializationBeansKey.isStraightValue());
        pVoiceSetting.setCamera(initializationBeansKey.isCameraValue());
        pVoiceSetting.setSafety(initializationBeansKey.isCameraValue());
        pVoiceSetting.setGpsStatus(initializationBeansKey.isGpsStatusValue());
        pVoiceSetting.setTmc(initializationBeansKey.isTmcValue());
        pVoiceSetting.setHighWay(initializationBeansKey.isHighWayValue());
        pVoiceSetting.setHighWay(initializationBeansKey.getHighWayRateValue());
        pVoiceSetting.setExpressWay(initializationBeansKey
                .getExpressWayRateValue());
        pVoiceSetting.setNormalWay(initializationBeansKey.getNormalRateValue());
        pVoiceSetting.setStraight(initializationBeansKey.isStraightValue());
        pVoiceSetting.setLongDistHint(2);
        pVoiceSetting.setFerry(true);
        pVoiceSetting.setBridge(true);
        pVoiceSetting.setSafety(true);
        pGuidanceApi.setVoiceSettings(pVoiceSetting);

        // 设置播报语言库
        HPVoiceAPI pVoiceApi = in_pHPSysEnv.getVoiceAPI();
        // A value matching none of these leaves the current dialect unchanged. A null value throws
        // NullPointerException.
        if (initializationBeansKey.getUseLanguageValue().equals("普通话")) {
            pVoiceApi.setDialect(0);
        } else if (initializationBeansKey.getUseLanguageValue().equals("广东话")) {
            pVoiceApi.setDialect(3);
        } else if (initializationBeansKey.getUseLanguageValue().equals("四川话")) {
            pVoiceApi.setDialect(1);
        } else if (initializationBeansKey.getUseLanguageValue().equals("台湾话")) {
            pVoiceApi.setDialect(2);
        }

        System.out.println("");
    }

    /**
     * 从小到大排序
     */
    public static List<String> dataRank(List<String> str) {
        String array_element = "";

        List<String> dataList = new ArrayList<String>();
        // Sorts the caller's list in place by its integer value before building the result.
        Collections.sort(str, new Comparator<String>() {
            public int compare(String arg0, String arg1) {
                int num0 = NaviAppUtil.parseInt(arg0);
                int num1 = NaviAppUtil.parseInt(arg1);
                return num0 > num1 ? 1 : (num0 < num1 ? -1 : 0);
            }
        });

        // Each output entry is the sorted value minus its index. For example, ["5","3","9"] sorts
        // to 3,5,9 and yields ["3","4","7"].
        for (int i = 0; i < str.size(); i++) {
            array_element = str.get(i);
            String newstr = (NaviAppUtil.parseInt(array_element) - i) + "";
            dataList.add(newstr);
        }
        return dataList;
    }

    /**
     * 根据坐标信息获取城市名字，某些点坐标无法获取districtId
     */
    public static Object[] getCityByPoint(HPDefine.HPWPoint in_pt, HMICoreRecall.CLDGetCity cldGetCity_, boolean isCache) {
        HPSysEnv hpSysEnv = NaviAppCtx.getHPSysEnv();
        Object[] dpiArr = new Object[2];

        long districtID = 0;
        String districtName = "";
        HPDefine.HPLongResult lpDistrictID = new HPDefine.HPLongResult();
        // District info is looked up only when the first element returned by getDistrictIDByCoord
        // is 0 or less.
        if (HMISearchUtils.getDistrictIDByCoord(in_pt, lpDistrictID,
                -1, cldGetCity_, isCache)[0] <= 0) {
            HPPOISearchAPI.HPPSDistrictInfo in_DistrictInfo = new HPPOISearchAPI.HPPSDistrictInfo();
            HPPOISearchAPI pPoiSearch = hpSysEnv.getPOISearchAPI();
            int result = pPoiSearch.getDistrictInfo(lpDistrictID.getData(),
                    in_DistrictInfo, null);
            if (result == 0) {
                System.out.println("lpDistrictID.getID()111--" + in_DistrictInfo.getID());

                System.out.println("districtInfo.getParentID()111--" + in_DistrictInfo.getParentID());

                // The returned id is the parent of the district found, not the district itself.
                districtID = (int) in_DistrictInfo.getParentID();
                districtName = getNaviIDRecordName(in_DistrictInfo);
                System.out.println("districtName111--" + districtName);
                System.out.println("lpDistrictID.getData()--" + lpDistrictID.getData());
                System.out.println("lpDistrictID.getID()--" + in_DistrictInfo.getID());
                System.out.println("parentId--" + districtID);
            }
            System.out.println("districtName--" + districtName);
        }

        // Result is [Integer id, String name]. It is [0, ""] when no lookup ran or the lookup
        // failed.
        dpiArr[0] = (int) districtID;
        dpiArr[1] = districtName;
        return dpiArr;
    }

    /**
     * 截取字符串，取前3个字符，后面...
     *
     * @param in_value
     */
    public static String getAbbreviation(String in_value) {
        String out_value = "";
        // Null and strings of 3 characters or fewer give an empty string, not the input. For
        // example, "abcdef" gives "abc...".
        if (in_value != null && in_value.length() > 3) {
            out_value = in_value.substring(0, 3) + "...";
        }
        return out_value;
    }

    /**
     * 获取GPS数据
     */
    public static Object[] getGPSdate() {
        Object[] objct = new Object[4];
        CldLocator.GPSInfo gpsInfo = CldLocator.getGpsInfo();
        if (gpsInfo != null) {
            String Satellites = String.format("卫星颗数：%d", gpsInfo.iSatNum);
            objct[0] = Satellites;

            String Time = String.format("时间：%02d:%02d:%02d",
                    gpsInfo.time.getHour(), gpsInfo.time.getMinute(),
                    gpsInfo.time.getSecond());
            objct[1] = Time;

            String Speed = String.format("速度：%.1f公里/小时", gpsInfo.dSpeed);
            objct[2] = Speed;

            // Integer arithmetic rounds the strength down to steps of 10 above the base value used
            // when there is no fix. For example, 50 gives 300/100=3, then 30, then 41420. 17 gives
            // 41400, 16 gives 41390, and 100 gives 41450.
            int Strength = gpsInfo.iSigStrn * 6 / 100 * 10 + 41390;
            objct[3] = Strength;

        } else {
            objct[0] = "卫星颗数：" + 0;
            objct[1] = "时间: --:--";
            objct[2] = "速度: 0.0公里/小时";
            objct[3] = 41390;
        }
        return objct;
    }

    /**
     * 获取小车图标
     */
    public static Bitmap getIconBitmap(int id) {
        Bitmap iconBitmap = null;
        Drawable mdrable = HFModesManager.getDrawable(id);
        if (mdrable != null) {
            // Only BitmapDrawable resources work here; any other drawable type throws
            // ClassCastException.
            Bitmap temp = ((BitmapDrawable) mdrable).getBitmap();
            int w = temp.getWidth();
            int h = temp.getHeight();
            Matrix matrix = new Matrix();
            // The icon is scaled to 8% of the screen width relative to its own width. For example,
            // a screen 800 wide and an icon 50 wide give 16 * 0.08 = 1.28.
            float s = (float) (HFModesManager.getScreenWidth() / w * 0.08);
            matrix.postScale(s, s);
            iconBitmap = Bitmap.createBitmap(temp, 0, 0, w, h, matrix, true);
        }
        return iconBitmap;
    }

    /**
     * 获取POI名称
     */
    public static String getRoadName(int code, String strPoiName,
                                     boolean NamePOIBack) {
        String name = "";
        HPSysEnv in_pHPSysEnv = NaviAppCtx.getHPSysEnv();
        // Climbs at most three levels, prepending each ancestor so names read from top level down.
        // For example, county, city, province gives "省市县". It stops early at a parent id of 0.
        for (int i = 0; i < 3; i++) {
            String districtname;
            districtname = getDistrictName(in_pHPSysEnv, code);
            long parentId = HMISearchUtils.getParentDistrictID(in_pHPSysEnv, code);
            name = districtname + name;
            if (parentId == 0) {
                break;
            } else {
                code = (int) parentId;
            }
        }
        // With NamePOIBack, the POI name comes first and the district path follows in parentheses.
        if (NamePOIBack) {
            name = strPoiName + String.format("(%s)", name);
        } else {
            name = name + strPoiName;
        }
        return name;
    }


    /**
     * @param j      typeid
     * @param isicon true 返回空对象 false 返回事件名称
     */
    public static Object getEventType(int j, boolean isicon) {
        String content = "";
        // With isicon true, a fresh plain Object is returned. Otherwise the event name is
        // returned, which is empty for unlisted codes.
        Object icon = new Object();
        switch (j) {

            case 2:
                if (!isicon) {
                    content = "塞车";
                }
                break;
            case 3:
                if (!isicon) {
                    content = "车祸";
                }
                break;
            case 4:
                if (!isicon) {
                    content = "障碍";
                }
                break;
            case 5:
                if (!isicon) {
                    content = "其他";
                }
                break;
            case 6:
                if (!isicon) {
                    content = "悬赏";
                }
                break;
            case 7:
                if (!isicon) {
                    content = "施工";
                }
                break;
            case 8:
                if (!isicon) {
                    content = "封闭";
                }
                break;
            case 11:
                if (!isicon) {
                    content = "小心";
                }
                break;
            case 1:
                if (!isicon) {
                    content = "临检";
                }
                break;
            case 12:
                if (!isicon) {
                    content = "查车";
                }
                break;
            case 0:
                if (!isicon) {
                    content = "未知";
                }
                break;
            default:
                break;
        }
        if (!isicon) {
            icon = content;
        }
        return icon;
    }

    //世界坐标转屏幕坐标
    public static HPDefine.HPPoint convertWorld2Srceen(long x, long y) {
        HPSysEnv pHPSysEnv = NaviAppCtx.getHPSysEnv();
        HPMapProjection pMapProjession = pHPSysEnv.getGlobalVars()
                .getMapProjection();
        HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
        HPDefine.HPPoint sPoint = new HPDefine.HPPoint();
        wPoint.setX(x);
        wPoint.setY(y);
        int iRet = pMapProjession.worldToWin(wPoint, sPoint);
        // Any nonzero result from the projection yields null, so callers must check for null.
        if (iRet != 0) {
            sPoint = null;
        }
        return sPoint;
    }

    //世界坐标转窗口坐标
    public static HPDefine.HPPoint worldToWin(long x, long y) {
        HPSysEnv pHPSysEnv = NaviAppCtx.getHPSysEnv();
        HPMapProjection pMapProjession = pHPSysEnv.getGlobalVars()
                .getMapProjection();
        HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
        HPDefine.HPPoint sPoint = new HPDefine.HPPoint();
        wPoint.setX(x);
        wPoint.setY(y);
        int iRet = pMapProjession.worldToWin(wPoint, sPoint);
        if (iRet != 0) {
            sPoint = null;
        }
        return sPoint;
    }

    //屏幕坐标转世界坐标
    public static HPDefine.HPWPoint winToWorld(long x, long y) {
        HPSysEnv pHPSysEnv = NaviAppCtx.getHPSysEnv();
        HPMapProjection pMapProjession = pHPSysEnv.getGlobalVars()
                .getMapProjection();
        HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
        HPDefine.HPPoint sPoint = new HPDefine.HPPoint();
        // Coordinates are truncated to short, so values outside -32768..32767 wrap. For example,
        // 40000 becomes -25536.
        sPoint.setX((short) x);
        sPoint.setY((short) y);
        int iRet = pMapProjession.winToWorld(sPoint, wPoint);
        if (iRet != 0) {
            wPoint = null;
        }
        return wPoint;
    }

    //屏幕矩形包含的两个世界坐标点
    public static HPDefine.HPWPoint[] getWinWorldRect(long ltx, long lty, long rbx,
                                                     long rby) {
        // The minimums start at 4294967295, so any converted corner lowers them. If all four
        // corners fail to convert, the result is min 4294967295 and max 0.
        long m_iMinPixelX = 0xFFFFFFFFL;
        long m_iMinPixelY = 0xFFFFFFFFL;
        long m_iMaxPixelX = 0;
        long m_iMaxPixelY = 0;

        HPDefine.HPWPoint[] wPoint = new HPDefine.HPWPoint[2];
        HPDefine.HPWPoint[] realPoint = new HPDefine.HPWPoint[4];
        wPoint[0] = new HPDefine.HPWPoint();
        wPoint[1] = new HPDefine.HPWPoint();
        // All four corners are converted and reduced to a bounding box, so the result covers the
        // screen rectangle even when its corners do not map to an axis-aligned world rectangle.
        realPoint[0] = winToWorld(ltx, lty); //左上
        realPoint[1] = winToWorld(ltx, rby); //左下
        realPoint[2] = winToWorld(rbx, lty); //右上
        realPoint[3] = winToWorld(rbx, rby); //右下
        for (int i = 0; i < 4; i++) {
            if (realPoint[i] != null) {
                m_iMinPixelX = Math.min(realPoint[i].getX(), m_iMinPixelX);
                m_iMinPixelY = Math.min(realPoint[i].getY(), m_iMinPixelY);
                m_iMaxPixelX = Math.max(realPoint[i].getX(), m_iMaxPixelX);
                m_iMaxPixelY = Math.max(realPoint[i].getY(), m_iMaxPixelY);
            }
        }

        wPoint[0].setX(m_iMinPixelX);
        wPoint[0].setY(m_iMinPixelY);
        wPoint[1].setX(m_iMaxPixelX);
        wPoint[1].setY(m_iMaxPixelY);
        return wPoint;
    }

    /**
     * 获取当前时间
     */

    public static int[] getCurrentTime() {
        // Returns [hour 0-23, minute] in the device's default time zone.
        int[] time = new int[2];
        long mCurrectTime = System.currentTimeMillis();
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(mCurrectTime);
        int mHour = mCalendar.get(Calendar.HOUR_OF_DAY);
        int mMinuts = mCalendar.get(Calendar.MINUTE);
        time[0] = mHour;
        time[1] = mMinuts;
        return time;
    }

    public static boolean isNetworkConnected() {
        HFModeWidget modeWidget = HFModesManager.getCurrentMode();
        ConnectivityManager mConnectivityManager = null;
        NetworkInfo mNetworkInfo = null;
        // Returns false when there is no current mode or application, as well as when no network
        // is active.
        if (modeWidget != null && modeWidget.getApplication() != null) {
            mConnectivityManager = (ConnectivityManager) modeWidget.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
            mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * 点击间隔判断
     *
     * @return true 距上次记录的点击已超过1秒（并记录本次点击时间） false 间隔不足1秒
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // True only when more than 1000 ms have passed since the last recorded click. Only then is
        // the current time recorded, so rejected clicks do not push the window forward.
        if (0 < timeD && timeD > 1000) {
            lastClickTime = time;
            return true;
        } else {
            return false;
        }
    }

    /**
     * 语音播报
     */
    public static void voicePlay(String[] contetStr, int iNum, int iLevel) {
        HPSysEnv pHPSysEnv = NaviAppCtx.getHPSysEnv();
        HPVoiceAPI pVoiceApi = pHPSysEnv.getVoiceAPI();
        // contetStr must hold at least iNum entries. A negative iNum throws
        // NegativeArraySizeException.
        HPVoiceAPI.HPVoiceId[] pVoiceId = new HPVoiceAPI.HPVoiceId[iNum];
        for (int i = 0; i < pVoiceId.length; i++) {
            pVoiceId[i] = new HPVoiceAPI.HPVoiceId();
            pVoiceId[i].setUText(true);
            // 字符串
            pVoiceId[i].setText(contetStr[i]);
        }
        pVoiceApi.play(pVoiceId, iNum, iLevel);
    }

    /**
     * 进入事件详情
     *
     * @param cldEventDetailBean
     */
    public static void toDedatail(CldEventDetailBean cldEventDetailBean) {
        Intent selectIntent = new Intent();
        // Requires a current mode, otherwise getCurrentMode() returns null and this line throws
        // NullPointerException.
        selectIntent.setClass(HFModesManager.getCurrentMode().getContext(), CM_Mode_T2.class);
        selectIntent.putExtra("cldEventInfo", cldEventDetailBean);
        HFModesManager.createMode(selectIntent, 0);
        NaviAppUtil.onUmengEvent("CMRC_DETAIL");
    }

    /**
     * 语音播报交通事件
     */
    public static String startNaviVoicePlayStr() {
        String roadStr = "前方有交通事件，请注意安全驾驶";
        // Status 0 and any unlisted status fall back to the generic warning.
        switch (CldKtmcUtil.getInstance().getRouteStatus()) {
            case 1:
                roadStr = "前方车多缓行，请注意安全驾驶";
                break;
            case 2:
                roadStr = "前方车多拥堵，请注意安全驾驶";
                break;
            case 3:
                roadStr = "前方道路封闭，请绕道驾驶";
                break;
            case 4:
                roadStr = "前方道路畅通";
                break;
        }
        return roadStr;
    }

    /**
     * 退出应用
     */
    public static void exitApp() {
        // This catch covers only starting the thread; exceptions inside run() are not caught here.
        try {
            if (CldModeD1.downLoadService != null) {
                // Stopping downloads runs off the calling thread. Message 0 is sent only after the
                // downloader has stopped, so exit follows the shutdown.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // 退出程序强制停止地图升级
                        CldModeD1.downLoadService.stopAllMapDLTask(true);
                        CldModeD1.downLoadService.canelNotification();
                        CldDownloader.getInstance().stop();
                        mHandler.sendEmptyMessage(0);
                    }
                }).start();
            } else
                mHandler.sendEmptyMessage(0);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 提示该功能暂未开放“敬请期待”
     */
    public static void promptComingSoon() {

        // Needs a current mode for its context.
        CldDialog.showToast(HFModesManager.getCurrentMode().getContext(), R.string.common_coming_soon);

    }

}
