/*
 * Static helpers for the vehicle authorization screens. They turn an expiry timestamp into a
 * remaining-time label, format and parse times with one "yyyy-MM-dd HH:mm:ss" pattern, route a
 * query click to the application or list mode, and check or clean user text. setAccreditInfoUtil
 * chains timeStamp2Date, stringTurnDate and getDatePoor, then parses the text getDatePoor builds
 * back into numbers. It stores its intermediate strings and its result in static fields that every
 * call shares. accreditQueryCar reads the KEY_ACCREDITQUERYCAR setting to choose the next mode.
 */
package com.belbetra.hy.ui.accredit.mode;

import android.content.Context;
import android.text.TextUtils;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.ucenter.mode.CldModeL2;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.more.CldMoreUtil;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.env.device.CldKDeviceAPI;
import com.belbetra.setting.CldSetting;
import com.belbetra.utils.CldNumber;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class AccreditQueryCarUtil {
    //车辆授权显示时间状态码
    public static final String KEY_ACCREDITQUERYCAR = "KEY_ACCREDITQUERYCAR";
    public static final String IS_NEWACCREDIT = "is_new_accredit";
    //车辆授权时间转化成时间格式
    private static final String KEY_ACCREDITQUERYCAR_DATE = "yyyy-MM-dd HH:mm:ss";
    //剩余期限档位
    public static final String KEY_ACCREDITQUERYCAR_DATE_ONE = "1";
    /**
     * Band labels returned by setAccreditInfoUtil: "2" for 1 or 2 whole days left, "6" for 3 to 6,
     * "10" for 7 or more, and "0" when nothing is left.
     */
    public static final String KEY_ACCREDITQUERYCAR_DATE_TWO = "2";
    public static final String KEY_ACCREDITQUERYCAR_DATE_SIX = "6";
    public static final String KEY_ACCREDITQUERYCAR_DATE_TEN = "10";
    public static final String KEY_ACCREDITQUERYCAR_DATE_ZERO = "0";
    /**
     * 定义车辆授权状态和授权标识
     */
    public static final String KEY_ACCREDIT_STATE = "KEY_ACCREDIT_STATE";
    public static final String KEY_ACCREDIT_ALTER_STATE = "KEY_ACCREDIT_ALTER_STATE";
    public static final String KEY_ACCREDIT_ALTER_MARK = "KEY_ACCREDIT_ALTER_MARK";
    /**查询车辆授权查询结果 code*/
    public static final int KEY_ACCREDIT_QUERY_GETRESULT_0 = 0;//正常访问
    public static final int KEY_ACCREDIT_QUERY_GETRESULT_1002 = 1002;
    public static final int KEY_ACCREDIT_QUERY_GETRESULT_1070 = 1070;
   //时和分
    public static final String KEY_ACCREDITQUERYCAR_DATE_HOUR = "小时";
    /**
     * Suffixes appended to the count when less than one day remains, so 5 hours gives "5小时" and 25
     * minutes gives "25分钟".
     */
    public static final String KEY_ACCREDITQUERYCAR_DATE_MINUTE = "分钟";
    private static Context context;
    /**
     * Holds the latest setAccreditInfoUtil result; each call overwrites it and then returns it.
     */
    private static String hourValuestr;
    /**
     * timeDate and currentDateTime keep the expiry time and the server time of the latest
     * setAccreditInfoUtil call as formatted text.
     */
    private static String timeDate;
    private static String getTimeHour;
    private static String getAccreditHour;
    private static String currentDateTime;
    private static String currentDate;
    private static long timeCompareValue;
    /**
     * Assigned from CldKAccountUtil.getInstance() on each accreditQueryCar call, before the login
     * check.
     */
    private static CldKAccountUtil cldKAccountUtil;
  /**
     * 计算车辆授权剩余期限：
     * 不足一天时返回小时数或分钟数，没有剩余返回 0，
     * 否则按剩余天数返回 2，6，10
     */
    public static String setAccreditInfoUtil(long timeStamp) {
        //车辆授权到期时间，秒转毫秒
        long time = timeStamp * 1000l;
        // Formatting to text and parsing back through stringTurnDate drops milliseconds, so the
        // difference is taken in whole seconds.
        timeDate = timeStamp2Date(String.valueOf(time), KEY_ACCREDITQUERYCAR_DATE);
        //当前服务器时间，秒转毫秒
        long currentTime = CldKDeviceAPI.getSvrTime() * 1000l;
        //当前具体时间
        currentDateTime = timeStamp2Date(String.valueOf(currentTime), KEY_ACCREDITQUERYCAR_DATE);
        // getDatePoor(expiry, now) gives text such as "3天5小时20分钟". The next lines cut it at the 天,
        // 小时 and 分钟 markers to recover 3, 5 and 20. The minute cut starts at indexOf("小时") + 2
        // because that marker is two characters long.
        String showTime = getDatePoor(stringTurnDate(timeDate), stringTurnDate(currentDateTime));
        String day = showTime.substring(0, showTime.indexOf("天"));
        long getDayValue = CldNumber.parseInt(day);
        String hour = showTime.substring(showTime.indexOf("天") + 1, showTime.indexOf("小时"));
        long getHourValue = CldNumber.parseInt(hour);
        String minute = showTime.substring(showTime.indexOf("小时") + 2, showTime.indexOf("分钟"));
        long getMinuteValue = CldNumber.parseInt(minute);
        CldLog.i("dev", "==getHFM==" + getDayValue + "天" + getHourValue + "小时" + getMinuteValue + "分钟" + "==timeDate==" + timeDate + "current==" + currentDateTime);
        // Once a full day remains, only the day count matters. With 3 days 5 hours left, day is 3,
        // so the 3-to-6 band returns "6". One or two days return "2", and seven or more return
        // "10".
        if(getDayValue>0){
            if(getDayValue>=1&&getDayValue<=2L){
                hourValuestr = KEY_ACCREDITQUERYCAR_DATE_TWO;
            }
            if(getDayValue>2L&&getDayValue<=6L){
                hourValuestr = KEY_ACCREDITQUERYCAR_DATE_SIX;
            }
            if(getDayValue>6L){
                hourValuestr = KEY_ACCREDITQUERYCAR_DATE_TEN;
            }
        }else{
            //天数小于一天，比较小时 分钟
            if (getHourValue <= 0) {
                if (getMinuteValue != 0) {
                    hourValuestr = String.valueOf(getMinuteValue)+KEY_ACCREDITQUERYCAR_DATE_MINUTE;
                } else {
                    hourValuestr = KEY_ACCREDITQUERYCAR_DATE_ZERO;
                }
            } else {
                hourValuestr = String.valueOf(getHourValue)+KEY_ACCREDITQUERYCAR_DATE_HOUR;
            }
            // After expiry the difference is negative, and Java division truncates toward zero. A
            // lapse of 90 minutes gives day 0, hour -1 and minute -30. When those parse as
            // negative numbers, this check returns "0" instead of a negative minute label.
            if(getHourValue<=0&&getMinuteValue<=0){
                //没有剩余时间
                hourValuestr = KEY_ACCREDITQUERYCAR_DATE_ZERO;
            }
        }
        return hourValuestr;
    }


    /**
     * 返回两个时间的时间差，格式如：0天0小时4分钟
     */
    public static String getDatePoor(Date first, Date second) {
        // Unit sizes in milliseconds. Each part divides the remainder left by the larger unit, and
        // seconds are dropped. For example, 270,000 ms (4 min 30 s) yields "0天0小时4分钟". If the
        // first date is earlier than the second, the parts come out negative.
        long nd = 1000 * 24 * 60 * 60;
        long nh = 1000 * 60 * 60;
        long nm = 1000 * 60;
        //获得两个时间的毫秒时间差异
        long diff = first.getTime() - second.getTime();
        //计算差多少天
        long day = diff / nd;
        //计算差多少小时
        long hour = diff % nd / nh;
        //计算差多少分钟
        long min = diff % nd % nh / nm;
        return day + "天" + hour + "小时" + min + "分钟";
    }

    /**
     * 将毫秒时间转化成Date
     */
    public static Date timeTransDate(long time) {
        Date date = new Date(time);
        CldLog.i("dev", "===timeTransDate==" + date);
        return date;
    }



    /**
     * 毫秒时间戳按格式转化成时间字符串
     */
    public static String timeStamp2Date(String millis, String format) {
        // millis is in milliseconds. Null, empty or the text "null" returns an
        // empty string; other non-numeric text throws NumberFormatException.
        if (millis == null || TextUtils.isEmpty(millis) || millis.equals("null")) {
            return "";
        } else {
            // A null or empty format falls back to the same pattern as KEY_ACCREDITQUERYCAR_DATE.
            if (format == null || TextUtils.isEmpty(format)) format = "yyyy-MM-dd HH:mm:ss";
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
            // Each call builds its own SimpleDateFormat and formats in the default time zone and
            // locale. The text is parsed with Long.valueOf, so it must be a whole number of
            // milliseconds.
            return simpleDateFormat.format(new Date(Long.valueOf(millis + "")));
        }
    }

    /**
     * 读取时间的小时
     */
    public static String getHour(Date nowtoDate) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(KEY_ACCREDITQUERYCAR_DATE);
        // In "yyyy-MM-dd HH:mm:ss" text the hour occupies characters 11 and 12, so the result is
        // always two digits, such as "09".
        return simpleDateFormat.format(nowtoDate).substring(11, 13);
    }

    /**
     * 读取时间的分钟
     */
    public static String getMinute(Date nowtoDate) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(KEY_ACCREDITQUERYCAR_DATE);
        // The minutes occupy characters 14 and 15 of the formatted text, giving two digits, such
        // as "05".
        return simpleDateFormat.format(nowtoDate).substring(14, 16);
    }

    /**
     * 获取当前时间
     */
    public static Date getNow() {
        return new Date();
    }

    /**
     * Date转String
     */
    public static String dateTurnString(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat(KEY_ACCREDITQUERYCAR_DATE);
        return sdf.format(date);
    }

    /**
     * String转Date
     */
    public static Date stringTurnDate(String string) {
        SimpleDateFormat sdf = new SimpleDateFormat(KEY_ACCREDITQUERYCAR_DATE);
        // Returns null, after printing the stack trace, when the text does not match the pattern.
        // That includes the empty string timeStamp2Date returns for missing input.
        Date date = null;
        try {
            date = sdf.parse(string);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 点击查询并且跳转到查询列表条件
     */
    public static void accreditQueryCar(Context context) {
        // The network is checked before login, so an offline user sees only the network toast and
        // no mode opens.
        cldKAccountUtil = CldKAccountUtil.getInstance();
        boolean isNetConnected = CldNaviUtil.isNetConnected();
        if (!isNetConnected) {
            CldModeUtils.showToast(R.string.common_network_abnormal);
            return;
        }
        boolean isLogin = cldKAccountUtil.isLogined();
        if (isLogin) {
            // The KEY_ACCREDITQUERYCAR setting chooses the target: false opens the application
            // mode CldModeY3, and true opens the list mode CldModeY5.
            if (!CldSetting.getBoolean(KEY_ACCREDITQUERYCAR)) {
                //M车辆授权申请
                HFModesManager.createMode(CldModeY3.class);
            } else {
                // Only this logged-in path writes skipAccredit to settings; the post-login path
                // below opens CldModeY5 without writing it.
                CldSetting.put("skipAccredit", true);
                //Y5，车辆授权列表
                HFModesManager.createMode(CldModeY5.class);
            }
        } else {
            // When not logged in, it shows the prompt, opens the login mode CldModeL2, and
            // registers a listener through clickUserCenter to resume the flow afterwards.
            CldModeUtils.showToast(context.getResources().getString(R.string.accredit_login_prompt_name));
            HFModesManager.createMode(CldModeL2.class);
            CldMoreUtil.clickUserCenter(new CldKAccountUtil.ICldLoginModeListener() {
                @Override
                public void onLoginResult(int code) {
                    // Only code 0 continues: it returns to mode "M" first, then repeats the
                    // setting check with an explicit default of false. Any other code leaves the
                    // login mode as it is.
                    if (code == KEY_ACCREDIT_QUERY_GETRESULT_0) {//登录成功
                        HFModesManager.returnToMode("M");
                        if (!CldSetting.getBoolean(KEY_ACCREDITQUERYCAR, false)) {
                            HFModesManager.createMode(CldModeY3.class);
                        } else {
                            HFModesManager.createMode(CldModeY5.class);
                        }
                    }
                }


                @Override
                public void onReturnResult() {
                    // Backing out of login returns to mode "M" without opening any authorization
                    // mode.
                    HFModesManager.returnToMode("M");
                }
            });
        }

    }

    /**
     * 检测字符类型
     */       
    public static String detectionCharacterUtils(String string){
    	// Starts as "yes", the result when no pattern matches. "[0-9]*" must match the whole
    	// string, so "123" and even the empty string give "number". The other two patterns match
    	// exactly one character, so "a" gives "letter", "ab" stays "yes", and one character in
    	// U+4E00 to U+9FA5 gives "hz".
    	String dataType = "yes";
    	Pattern p = Pattern.compile("[0-9]*");
        Matcher m= p.matcher(string);
    	if(m.matches()){
    		dataType = "number";
    	}
        m=Pattern.compile("[a-zA-Z]").matcher(string);
    	if(m.matches()){
    		dataType = "letter";
    	}
        m=Pattern.compile("[\u4e00-\u9fa5]").matcher(string);
    	if(m.matches()){
    		dataType = "hz";
    	}
    	return dataType;
    }      
    /**
     * 验证手机号码
     */
    public static boolean isMobileNO(String mobileNO) {
        if (TextUtils.isEmpty(mobileNO)) {
            return false;
        }
        // Exactly 11 digits: 1, then 3 to 9, then nine more. Null or empty gives false.
        return mobileNO.matches("[1][3-9]\\d{9}");
    }



    /**
     * 过滤字符串
     */
    public static String stringFilter(String input) throws PatternSyntaxException {
        // 清除掉所有特殊字符
        String regEx = "[/\\:*?<>|\"\n\t]"; //要过滤掉的字符
        // Removes slash, colon, asterisk, question mark, angle brackets, pipe, double quote,
        // newline and tab. In the regex the backslash only escapes the colon, so backslashes are
        // kept. For example, "a/b:c?" becomes "abc".
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(input);
        return m.replaceAll("");
    }
}
