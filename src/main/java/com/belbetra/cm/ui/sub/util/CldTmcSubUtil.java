/*
 * Static helpers and shared static state for the traffic-picture subscription screens. Callers
 * cache the selected city, the current subscription item, the area picture and the city area list
 * here, and unInit clears all of them and recycles the item's bitmap. The other helpers are
 * standalone: they decode pictures, filter area lists, check whether an area is subscribed, format
 * times relative to today, build subscription names, and turn error codes into toast messages.
 */
package com.belbetra.cm.ui.sub.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.wifisync.CldPndAppUpgradeUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.sub.CldBlockSubApi;
import com.belbetra.ols.module.rti.bean.CldSpicAreaBean;
import com.belbetra.ols.module.rti.bean.CldSpicAreaPicBean;
import com.belbetra.ols.module.rti.bean.CldSpicDistBean;
import com.belbetra.ols.tools.model.CldErrCode;

import hmi.packages.HPSubscribeAPI;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CldTmcSubUtil {
	/**广播中，选中并刷新的城市*/
	public static CldSpicDistBean mSelectCityToRefresh;
	/**
	 * Cached subscription item; unInit recycles its bitmap before dropping the reference.
	 */
	public static CldSubItemBean mCldSubItemBean;
	public static boolean isSubChange;
	public static CldSpicAreaPicBean mCldSpicAreaPicBean;
	/**
	 * Reached only through the getter and setter below; unInit sets it to null.
	 */
	private static List<CldSpicAreaBean> mCitySpicList;
	
	public static List<CldSpicAreaBean> getmCitySpicList() {
		return mCitySpicList;
	}

	public static void setmCitySpicList(List<CldSpicAreaBean> temp) {
		mCitySpicList = temp;
	}
	
	/**
	 * 图片数据转化为图片
	 * @param data
	 * @param opts
	 * @return
	 */
	public static Bitmap getPicFromBytes(byte[] data, BitmapFactory.Options opts) {  
        // Returns null when data is null. A null opts decodes with the default options instead of
        // passing null on.
        if (data != null) {  
            if (opts != null) {  
                return BitmapFactory.decodeByteArray(data, 0, data.length, opts);  
            }  
            return BitmapFactory.decodeByteArray(data, 0, data.length);  
        }  
        return null;  
    }

	public static List<CldSpicAreaBean> filterCityAreaBean(List<CldSpicAreaBean> list) {
		if(list==null){
			return null;
		}
		// Walks backwards so that removing index i does not shift the elements still to be
		// visited. The list is changed in place and the same instance is returned, with every
		// areaType 0 entry removed.
		for (int i = list.size()-1; i >=0;  i--) {
			CldSpicAreaBean bean = list.get(i);
			if(bean.areaType == 0) {//行政区
				list.remove(i);
			}
		}
		return list;
	}
	
	/**释放缓存的订阅数据*/
	public static void unInit() {
		mSelectCityToRefresh=null;
		if(mCldSubItemBean!=null){
			// Only an unrecycled bitmap is recycled; recycling frees its pixels, so the bitmap
			// must not be drawn afterwards.
			if(mCldSubItemBean.mBitMap!=null && !mCldSubItemBean.mBitMap.isRecycled()){
				mCldSubItemBean.mBitMap.recycle();
			}
			mCldSubItemBean=null;
		}
		if(mCldSpicAreaPicBean!=null){
			mCldSpicAreaPicBean=null;
		}
		mCitySpicList=null;
	}
	
	/**是否已经订阅*/
	public static boolean hasSubItem(CldSpicAreaBean cldSpicAreaBean) {
		if(cldSpicAreaBean==null){
			return false;
		}
		// Converts the area bean to a subscribe API item so the lookup compares it in the same
		// form that subscriptions are stored in.
		HPSubscribeAPI.HPSSBItem mSSBItem=CldSubTranObjectUtil.spicAreaToSSItem(cldSpicAreaBean);
		return CldBlockSubApi.getInstance().hasItem(mSSBItem);
	}

	/**
	 * 取得时间
	 * @return HH：mm或yyyy-MM-dd
	 */
	public static String formatSubTime(long time) {
		// A negative time returns 00:00 without formatting.
		if (time < 0) {
			return "00:00";
		}
		// A time on the current calendar day shows as clock time, for example 14:05. Any other day
		// shows as year-month-day.
		if (isToday(time)) {//判断是否是当天
			SimpleDateFormat format=new SimpleDateFormat("HH:mm");
			return format.format(new Date(time));
		}else {
			SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd");
			return format.format(new Date(time));
		}
	}
	
	/**
	 * 取得当前时间 HH：mm或yyyy-MM-dd
	 */
	public static String formatSubTime() {
		long time= System.currentTimeMillis();
		if (isToday(time)) {//判断是否是当天
			SimpleDateFormat format=new SimpleDateFormat("HH:mm");
			return format.format(new Date(time));
		}else {
			SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd");
			return format.format(new Date(time));
		}
	}
	/**
	 * 取得城市订阅的名字
	 * @param item
	 * @param isCityName 是否带市名
	 * @return
	 */
	public static String getCitySubName(CldSubItemBean item,boolean isCityName){
		if(item==null){
			return "";
		}
		// Both the city name looked up from lCityID and uiName must be non-empty, otherwise the
		// result is empty. With isCityName the city name is prefixed with no separator.
		String cName=CldModeUtils.getCityNameById(item.lCityID);
		String cTitle=item.uiName;
		if(!TextUtils.isEmpty(cName)&&!TextUtils.isEmpty(cTitle)){
			if(isCityName){
				cTitle=cName+cTitle;
			}
		}else {
			cTitle="";
		}
		return cTitle;
	}
	
	/** The same for a time in ms written as text; text that is not a number is not today. */
	public static boolean isToday(String time) {
		try {
			// The null check runs before parsing. Whitespace is trimmed, so " 1500 " parses as
			// 1500.
			return time != null && isToday(Long.parseLong(time.trim()));
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**当前时间和传入的时间，是否是当天*/
	public static boolean isToday(long time) {
		Date d1=new Date(System.currentTimeMillis());
		Date d2=new Date(time);
		// Compares local year, month and day fields in the default time zone, so two times one
		// minute apart across midnight are not the same day.
		if ((d1.getYear()==d2.getYear()) && (d1.getMonth()==d2.getMonth())&& (d1.getDate()==d2.getDate())) {
			return true;
		}
		return false;	
	}
	
	/**
	 * 错误码处理，按错误码提示对应信息
	 * 
	 * @param result 错误码
	 */
	public static void dealErrorMsg(int result) {
		// Zero means success and shows nothing. Code 10100 and any unlisted code keep the generic
		// message.
		if (result == 0) {
			return;
		} else {
			String msg = "数据加载失败，请稍后再试！";
			switch (result) {
			
			case 10002:
				msg = "网络不给力，请检查网络连接";
				break;
				
			case 10003:
				msg="小凯开小差了，请稍后再试";
				break;
				
			case 20001://多终端登录，被迫下线
			    msg = "您的帐号已在其它终端上登录，您被迫下线。继续操作请重新登录";
			    CldPndAppUpgradeUtil.trace("login.log","您被迫下线1");
				break;
				
			case 10100:
				break;
			
			default:
				break;
			}
			
			
			// In E mode the numeric code is appended. For example, 10002 shows the network message
			// followed by .错误码:10002.
			if(CldNvBaseEnv.isEMode()){//开发者模式，提示code码
				msg = msg + ".错误码:" + result;
			}
			ToastDialog.showToast(HFModesManager.getContext(), msg);
		}
	}
	
	/**
	 * 错误码处理，按错误码提示对应信息
	 * 
	 * @param errCode 错误码
	 */
	public static void dealErrorMsg(CldErrCode errCode) {
		if (errCode == null)
			return;
		// The trace is written after delegating, even when the code is 0 and no toast is shown.
		dealErrorMsg(errCode.errCode);
		CldPndAppUpgradeUtil.trace("login.log", "dealErrorMsg处理看路况的错误码提示");
	}
	
}
