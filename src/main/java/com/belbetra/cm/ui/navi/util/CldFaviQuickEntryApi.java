/*
 * Decides whether to show a go-home or go-to-company quick-entry marker at the car's position on
 * the map, draws that marker, and fills it with a route distance and time. update() runs the
 * checks: mode, first location fix, push day, the destination's time window, distance range and
 * user dismissal. It limits redraws to one a minute through isNeedRefresh, then draws the marker
 * and asks for an ETA; if a check fails it removes the marker instead. Clicks switch between a big
 * and a small form held in isClickShowBig. A single lock object guards every marker create, update
 * and remove.
 */
package com.belbetra.cm.ui.navi.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.util.CldDataFromat;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.route.CldRoutePreUtil;
import com.belbetra.cm.util.setting.CldComAddressUtil;
import com.belbetra.mapapi.map.Marker;
import com.belbetra.mapapi.map.MarkerOptions;
import com.belbetra.nv.map.overlay.Overlay;
import com.belbetra.nv.map.overlay.impl.CldCustomMarkManager;
import com.belbetra.nv.map.overlay.listener.IOverlayOnClickListener;
import com.belbetra.ols.module.route.CldKRouteApi;
import com.belbetra.ols.module.route.OlsRoutePlanParam;
import com.belbetra.olsbase.CldShapeCoords;
import com.belbetra.setting.CldSetting;
import com.belbetra.utils.CldNumber;

import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CldFaviQuickEntryApi {
    private final String TAG = "CldFaviQuickEntryApi";
    /**
     * Eagerly created single instance; the private constructor keeps all state here.
     */
    private static CldFaviQuickEntryApi mApi = new CldFaviQuickEntryApi();
    private static final String COMMON_HOME_PUSH_SET_DAY = "common_home_push_set_day";
    private static final String COMMON_HOME_PUSH_SET_TIME = "common_home_push_set_time";
    private static final String COMMON_COMPANY_PUSH_SET_DAY = "common_company_push_set_day";
    private static final String COMMON_COMPANY_PUSH_SET_TIME = "common_company_push_set_time";
    /**
     * Default home window in start-end HH:mm form, read by isPushTime with both ends excluded.
     */
    private static final String HOME_TIME = "17:29-20:31";
    private static final String COMPARNY_TIME = "06:29-9:31";
    /**
     * Time of the last draw or clear, compared by isNeedRefresh against a 60 000 ms gap.
     */
    private long mLastUpdateTime = 0;
    /**
     * True while a marker has been drawn and not cleared; it turns on the one-minute throttle.
     */
    private boolean mPreIsShow = false;
    /**
     * Chooses the marker's big form, which has text and a close button, or its small icon-only
     * form.
     */
    private boolean isClickShowBig = true; 
    private Marker marker;
    /**
     * Set by closeMarker when a user dismisses the home marker; nothing in this class resets it,
     * so home stays hidden for the life of this instance.
     */
    private boolean home_cancel = false;
    private boolean company_cancel = false;

    public static CldFaviQuickEntryApi getInstance() {
        return mApi;
    }
    private CldFaviQuickEntryApi() {
        
    }
    /**
     * Home takes priority: when both home and company pass their checks, checkShowHome is true and
     * the home marker is drawn. Each call recomputes every check from settings and the clock, so
     * this is meant to be called repeatedly.
     */
    public void update() {
        boolean is_favi_control_go_home_com = CldSetting.getBoolean("m2_is_go_home_company", true);
        boolean isTruckMode = CldModeUtils.isTruckCarMode();
        boolean isExecuteShowFavi_dester = is_favi_control_go_home_com && (!isTruckMode);
        if(isExecuteShowFavi_dester && commonCheck() && (checkShowHome()||checkShowWork())) {
            boolean isShowHome = checkShowHome();
            // When the marker is already shown and less than a minute has passed, both the redraw
            // and the ETA request are skipped.
            if(!isNeedRefresh()) {
                return ;
            }
            drawOverLayToMap(isShowHome);
            //请求eta
            checkUpdateDisAndTime(isShowHome);
        } else {
            clear();
          
        }
    }
    /**
     * Returns true and forwards the first overlay whose bundle carries the quick_marker key, which
     * drawOverLayToMap sets to 100. Any overlay without that key reads as the default -1 and is
     * ignored, and a null or unmatched list returns false.
     */
    public boolean isClickQuickMaker(ArrayList<Overlay> marks) {
        if(marks == null) {
            return false;
        }
        List<Overlay> overlays = new ArrayList<Overlay>();
        for (int i = 0; i < marks.size(); i++) {
            Overlay c_mark = marks.get(i);
            int className = c_mark.getBundle().getInt("quick_marker", -1);
            if(className != -1) {
                overlays.add(c_mark);
            }
        }
        if(overlays.size() > 0) {
            HFModesManager.sendMessage(null, 2070, overlays.get(0), null);
            return true;
        } else {
            return false;
        }
        
    }
    public boolean isHomeShow() {
        // Uses the same rules as update's home branch, so closeMarker can tell which marker the
        // user is closing.
        return checkShowHome()&&commonCheck();
    
    }
    //满足显示回家or去公司条件
    private boolean commonCheck() {
        if(!isShowMode()) {
            faviLog("clp", "!isShowMode()");
            return false;
        }
        if(!CldNaviCtx.isFirstLocSuccess()) {
            faviLog("clp", "!CldNaviCtx.isFirstLocSuccess()");
            return false;
        }
       
        // The home push-day setting decides the day for company markers as well.
        int[] seks = getHomePushDay();
        if(!isPushDay(seks)) {
            faviLog("clp", "!isPushDay");
            return false;
        }
        
        return true;
    }
    
    private boolean checkShowWork() {
        // Index 1 of the common addresses is the company; checkShowHome and checkUpdateDisAndTime
        // use index 0 for home.
        HPRoutePlanAPI.HPRPPosition mPosition = CldComAddressUtil.getHPRPPositionByIndex(1);
        if(mPosition==null||mPosition.getPoint()==null) {
            faviLog("clp", "mPosition.getPoint()==null");
            return false;
        }

        String mTiems = geCompanyPushTime();
        if(!isPushTime(mTiems)) {
            faviLog("clp", "!isPushTime");
            return false;
        } 
        HPDefine.HPWPoint point = mPosition.getPoint();
        if(!isPushDistace(point)) {
            faviLog("clp", "!isPushDistace");
            return false;
        }
        // Reads company_cancel despite the local variable's name.
        boolean isHomeUserCancel =  isComCancelByUser();
        if(isHomeUserCancel) {
            faviLog("clp", "isCancelByUser");
            return false;
        }
        return true;
    
    }
    
    
    private boolean checkShowHome() {
        HPRoutePlanAPI.HPRPPosition mPosition = CldComAddressUtil.getHPRPPositionByIndex(0);
        if(mPosition==null||mPosition.getPoint()==null) {
            faviLog("clp", "mPosition.getPoint()==null");
            return false;
        }
       
        String mTiems = getHomePushTime();
        if(!isPushTime(mTiems)) {
            faviLog("clp", "!isPushTime");
            return false;
        } 
        
        HPDefine.HPWPoint point = mPosition.getPoint();
        if(!isPushDistace(point)) {
            faviLog("clp", "!isPushDistace");
            return false;
        }
        boolean isHomeUserCancel =  isCancelByUser();
        if(isHomeUserCancel) {
            faviLog("clp", "isCancelByUser");
            return false;
        }
        return true;
    
    }
    
    public void clear() {
        // Only acts when a marker exists. Resetting mPreIsShow makes the next update redraw at
        // once instead of waiting out the minute.
        synchronized (object) {
            if(marker!=null) {
                faviLog("clp", "clear");
                mPreIsShow = false;
                mLastUpdateTime = System.currentTimeMillis();
                CldCustomMarkManager.getInstatnce().removeCustom(marker);
                marker= null;
            }
        }
        
    }
    
    private boolean isCancelByUser(){
        return home_cancel;
    }
    private boolean isComCancelByUser() {
        return company_cancel;
    }
    
    /**
     * Dismissal is remembered only on a push day; on other days the marker is just removed. The
     * flag is chosen by isHomeShow at close time, so if home fails its checks the company flag is
     * set.
     */
    public void closeMarker() {
        int[] seks = getHomePushDay();
        if(isPushDay(seks)) { //仅推送日记录关闭状态
            if (isHomeShow()) {
                home_cancel = true;
            } else {
                company_cancel = true;
            }
        }        
        clear();
    }
    /**
     * Shrinks the marker once to its small form and redraws it; it does nothing when already
     * small.
     */
    public void cancelShowBig() {
        if(isClickShowBig) {
            isClickShowBig = false;
            drawOverLayToMap(checkShowHome());
        }
    }
    /**
     * First call after a clear returns true. While shown, for example with a last update at t, a
     * call at t+30 s returns false, and one at t+61 s returns true and restarts the timer from
     * now.
     */
    private boolean isNeedRefresh() {
        if(mPreIsShow) {
            long currentTime = System.currentTimeMillis();
            if((currentTime - mLastUpdateTime)<60*1000) {
                faviLog("clp", "less than one minutes" + (currentTime - mLastUpdateTime));
                return false;
            }
            faviLog("clp", "max than one minutes");
        }
        faviLog("clp", "drawOverLayToMap update");
        mPreIsShow = true;
        mLastUpdateTime = System.currentTimeMillis();
        return true;
    
    }
    /**
     * Lock shared by clear and drawOverLayToMap, because ETA callbacks and clicks can also redraw.
     */
    private Object object = new Object();
    private void drawOverLayToMap(boolean isHome) {
        synchronized (object) {
            faviLog("clp", "drawOverLayToMap");
            // Builds a new marker only when none exists or it has no image. Otherwise only the
            // image data is replaced in the else branch, which keeps position, listener and
            // bundle.
            if(marker == null|| marker.getImageDesc()==null) {
                marker = new Marker();
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.yOffset(-CldModeUtils.getScaleY(16));
                markerOptions.getImageDesc().setImageData(createMarkerView(isHome));
                // The position is taken once at creation, so later redraws do not move the marker
                // with the car.
                marker.setPosition(CldModeUtils.getCarPosition().getPoint());
                marker.setImageDesc(markerOptions.getImageDesc());
                marker.setInitImage(markerOptions.getImageDesc());
                marker.setAlignType(512);
                marker.setzIndex(markerOptions.getZIndex());
                marker.setxScreenOffset(markerOptions.getXOffset());
                marker.setyScreenOffset(markerOptions.getYOffset());
                marker.setRotate(markerOptions.getRotate());
                marker.setAlpha(markerOptions.getAlpha());
                Bundle bundle = markerOptions.getExtraInfo();
                if (null != bundle) {
                    // Tag that isClickQuickMaker uses to pick out this marker among clicked
                    // overlays.
                    bundle.putInt("quick_marker", 100);
                    marker.setBundle(bundle);
                }
                Object imageData = marker.getImageDesc().getImageData();
                // A fixed resource id is set unless the image data is an Integer, Bitmap or
                // BitmapDrawable.
                if (imageData instanceof Integer || imageData instanceof Bitmap
                        || imageData instanceof BitmapDrawable) {
                    } else {
                        marker.setImageNdzResouceId(1494000);
                    }
                    
                    marker.setOnClickListener(new IOverlayOnClickListener() {
                        @Override
                        public boolean onClick(Overlay overlay, int widgetId) {
                            // In small form any click expands the marker and redraws; in big form
                            // only the close widget or the listed content widgets act. The
                            // listener returns true in every case.
                            if(!isClickShowBig ) {
                                if(checkShowHome()) {
                                    CldNvStatistics.onEvent("eVertical_Event", "eA1Click_GoHome");//"A1_Click_回家";
                                } else {
                                    CldNvStatistics.onEvent("eVertical_Event", "eA1Click_GoCompany");
                                }
                                isClickShowBig = true;
                                drawOverLayToMap(checkShowHome());
                            } else {
                                if(widgetId == R.id.close_marker) {
                                    if(checkShowHome()) {
                                        CldNvStatistics.onEvent("eVertical_Event", "eA1Click_GoHome_Close");
                                    } else {
                                        CldNvStatistics.onEvent("eVertical_Event", "eA1Click_GoCompany_Close");
                                    }
                                    closeMarker();
                                } else if(widgetId == R.id.limit_name||widgetId == R.id.limit_adress||widgetId == R.id.home_or_com_marker||widgetId == R.id.favi_img||widgetId == R.id.home_or_com_lin||widgetId == R.id.no_time_and_dis) {
                                    if(checkShowHome()) {
                                        CldNvStatistics.onEvent("eVertical_Event", "eA1Click_GoHome_Cal");
                                    } else {
                                        CldNvStatistics.onEvent("eVertical_Event", "eA1Click_GoCompany_Cal");
                                    }
                                    // Sends the same message id as isClickQuickMaker, but with no
                                    // overlay.
                                    HFModesManager.sendMessage(null, 2070,null , null);
                                }
                            }
                            return true;
                        }
                    });
                    CldCustomMarkManager.getInstatnce().addOverlayCustom(marker);
                } else {
                    marker.getImageDesc().setImageData(createMarkerView(isHome));
                    marker.setImageDesc(marker.getImageDesc());
                }
        }
        
    }
    /**
     * Last ETA time and distance from checkUpdateDisAndTime. A value of zero or less means
     * unknown, and createMarkerView then shows only the destination label.
     */
    private int mTime = 0; 
    private int mDis = 0; 

    /**
     * Inflates a fresh view on every call, so text and visibility always follow the current
     * isClickShowBig, mTime and mDis. Big form shows the large icon, labels and close button;
     * small form shows only the small icon.
     */
    private View createMarkerView(boolean isHome) {
        View marker = LayoutInflater.from(HFModesManager.getContext()).inflate(R.layout.a_home_or_com_marker, null);
        ImageView favi_img = (ImageView) marker.findViewById(R.id.favi_img);
        ImageView favi_img_smaller = (ImageView) marker.findViewById(R.id.favi_img_smaller);
        if(isClickShowBig) {
            HFModesManager.setDrawable(favi_img, isHome?15040:15050);
            marker.findViewById(R.id.home_or_com_lin).setVisibility(View.VISIBLE);
            marker.findViewById(R.id.no_time_and_dis).setVisibility(View.VISIBLE);
            marker.findViewById(R.id.close_marker).setVisibility(View.VISIBLE);
            favi_img.setVisibility(View.VISIBLE);
            favi_img_smaller.setVisibility(View.GONE);
            String homeOrCom = isHome?"回家":"去公司";
            TextView textView = (TextView) marker.findViewById(R.id.limit_name);
            TextView no_tim_dis = (TextView) marker.findViewById(R.id.no_time_and_dis);
            TextView adress = (TextView) marker.findViewById(R.id.limit_adress);
            ImageView close_marker = (ImageView) marker.findViewById(R.id.close_marker);
            HFModesManager.setDrawable(close_marker, 15010);
            boolean no_time_dis = mTime<=0||mDis<=0;
            if(!no_time_dis) {
                // Example: with mTime and mDis both positive, the name line gets the destination
                // label plus the formatted time, and the address line gets the formatted full
                // distance.
                textView.setText(homeOrCom+"约 "+CldDataFromat.formatTime_1(mTime) );
                adress.setText("全程"+CldDataFromat.formateDis(mDis));
                textView.setVisibility(View.VISIBLE);
                adress.setVisibility(View.VISIBLE);
                no_tim_dis.setVisibility(View.GONE);
            } else {
                no_tim_dis.setText(homeOrCom );
                textView.setVisibility(View.GONE);
                adress.setVisibility(View.GONE);
                no_tim_dis.setVisibility(View.VISIBLE);
            }
        } else {
            HFModesManager.setDrawable(favi_img_smaller, isHome?15020:15060);
            marker.findViewById(R.id.home_or_com_lin).setVisibility(View.GONE);
            marker.findViewById(R.id.no_time_and_dis).setVisibility(View.GONE);
            marker.findViewById(R.id.close_marker).setVisibility(View.GONE);
            favi_img_smaller.setVisibility(View.VISIBLE);
            favi_img.setVisibility(View.GONE);
        }
        return marker;
    }
    
    /**
     * True only when the current mode is "A"; any other mode hides the marker.
     */
    private boolean isShowMode() {
        boolean isShowHomeOrCom=false;
        boolean isOnStandardMode = CldModeUtils.isCurrentMode("A");
        if (isOnStandardMode) {
            return true;
        }
        return isShowHomeOrCom;
    }
    /**
     * The index is the weekday from getWeekOfDate, where 0 is Sunday. Days past the array's end
     * count as off; for example, "1,1" enables only Sunday and Monday.
     */
    private boolean isPushDay(int[] seks) {
        int day = getWeekOfDate();
        if(day<seks.length) {
            return seks[day]==1;
        } else {
            return false;
        }
    }
    
    private int getWeekOfDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
    
        // Calendar numbers Sunday as 1 through Saturday as 7, so this gives 0 to 6. The default
        // "0,1,1,1,1,1,0" therefore enables Monday to Friday.
        int dayWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (dayWeek < 0) {
            dayWeek = 0;
        }
        return dayWeek;
    }
    /**
     * 返回回家推送日历
     */
    private int[] getHomePushDay() {
        String mDay = CldSetting.getString(COMMON_HOME_PUSH_SET_DAY, "0,1,1,1,1,1,0");
        int[] seks = StringtoInt(mDay);
        // An empty setting gives null from StringtoInt and falls back to the same weekday default.
        return seks!=null?seks:new int[]{0,1,1,1,1,1,0};
    }
    
    /**
     * Splits on commas and parses each part. For example, "0,1,1" gives {0,1,1}; an empty or null
     * string returns null.
     */
    private int[] StringtoInt(String s) {
        if (TextUtils.isEmpty(s)) {
            return null;
        }
        int[] seks = null;
        String[] sts = s.split(",");
        seks = new int[sts.length];
        for (int i = 0; i < sts.length; i++) {
            seks[i] = Integer.parseInt(sts[i]);
        }
        return seks;
    }
    /**
     * Compares only hour and minute, and both ends are excluded. With "17:29-20:31", 17:29 and
     * 20:31 are out, while 17:30 through 20:30 are in. A ParseException is printed and gives
     * false.
     */
    private boolean isPushTime(String mTiems) {
        String[] sts = mTiems.split("-");
        boolean isPush = false;
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        try {
            Date d1 = sdf.parse(sts[0]);
            Date d2 = sdf.parse(sts[1]);
            Date date = new Date();
            int hours = date.getHours();
            int minutes = date.getMinutes();
            // Builds the current time without zero padding, for example "7:5", and parses it with
            // the same pattern as the bounds.
            String sourceTime = hours + ":" + minutes;
            Date c = sdf.parse(sourceTime);
    
            if (c.after(d1) && c.before(d2)) {
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return isPush;
    }
    private String getHomePushTime() {
        return CldSetting.getString(COMMON_HOME_PUSH_SET_TIME, HOME_TIME);
    }
    private String geCompanyPushTime() {
        return CldSetting.getString(COMMON_COMPANY_PUSH_SET_TIME, COMPARNY_TIME);
    }
    
    private boolean isPushDistace(HPDefine.HPWPoint pt) {
        float dis = CldModeUtils.getDistance(pt.x, pt.y);
        // The inclusive range is 2000 to 200000 in the units that getDistance returns; too near or
        // too far hides the marker.
        boolean isChoiceDistance = dis >= 2000.0F && dis<=200000.0F;
        if(!isChoiceDistance) {
            faviLog("clp", "dis="+dis);
            return false;
        }
        return true;
    }
    /**
     * Requests distance and time from the car's position to home (index 0) or company (index 1),
     * using the user's avoid-busy and plan-mode preferences. The result arrives in a callback.
     */
    private void checkUpdateDisAndTime(boolean isHome) {
        HPRoutePlanAPI.HPRPPosition mPosition = CldComAddressUtil.getHPRPPositionByIndex(isHome?0:1);
        HPRoutePlanAPI.HPRPPosition mCarPositon = CldModeUtils.getCarPosition();
        OlsRoutePlanParam param = new OlsRoutePlanParam();
        CldShapeCoords mStart = new CldShapeCoords();
        mStart.setX(mCarPositon.getPoint().x);
        mStart.setY(mCarPositon.getPoint().y);
        param.mStarted = mStart;
        CldShapeCoords mEnd = new CldShapeCoords();
        mEnd.setX(mPosition.getPoint().x);
        mEnd.setY(mPosition.getPoint().y);
        param.mDes = mEnd;
        param.isAvoidBusy = CldRoutePreUtil.getAvoidBusy();
        param.mPlanMode = CldRoutePreUtil.getPreference();
        CldKRouteApi.getInstance().getETADisAndTime(param, new CldKRouteApi.ICldGetTimeAndDisListener() {
            
            @Override
            public void onGetResult(int errorCode, String dis, String time) {
                if (errorCode == 0) {
                    if (TextUtils.isEmpty(dis) || TextUtils.isEmpty(time)) {
                        //这个if里面没有数据哦
                    } else {
                        mTime = CldNumber.parseInt(time);
                        mDis = CldNumber.parseInt(dis);
                        // Home or company is recomputed when the result arrives, so the label can
                        // differ from the destination the ETA was requested for.
                        drawOverLayToMap(checkShowHome());
                    }
                    faviLog("clp", "favi eta mtime="+mTime+";dis="+mDis);
                } else {
                    faviLog("clp", "favi eta errorcode="+errorCode);
                }
                
            }
        });
    }
    private void faviLog(String TAG,String msg) {
        
    }
}
