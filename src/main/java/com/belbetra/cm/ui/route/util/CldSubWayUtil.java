/*
 * Serves the subway map screens from one lazily created shared instance. That instance holds a
 * reusable pair of start and end marker views, the current district and the column count for map
 * tiles. getListPngInfo looks up the district of the current location in a callback and sets
 * lineNum there; addImageToLayout then uses lineNum to lay the decoded map pieces out in rows. The
 * add*PointToGroup methods pin the marker views onto a WebView or RelativeLayout with the pin's
 * bottom centre at the given point, and recycleImg frees their bitmaps. changeSubWayCity stores a
 * static listener and opens mode S41 so a city can be chosen.
 */
package com.belbetra.cm.ui.route.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.route.mode.CldModeS41;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.mapapi.search.poi.CldPositonInfos;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.ols.module.bus.bean.CldChangeSegment;
import com.belbetra.ols.module.metro.bean.CldMetroMapPNGDataDB;
import com.belbetra.ols.module.metro.bean.CldMetroSupportCity;

import hmi.packages.HPDefine;
import hmi.packages.HPSysEnv;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class CldSubWayUtil {
	
	/**
	 * Public and static; getInstance creates it on first use.
	 */
	public static CldSubWayUtil mCldSubWayUtil;
	
	private ZoomButtonsController zoom_controll;
	
	private int districtId;
	private String districtName;
	
	private String startName = "";
	private String endName = "";
	
	/**
	 * Views whose bitmaps recycleImg releases together with the two marker views.
	 */
	private List<ImageView> mShakingList = new ArrayList<ImageView>();
	
	/**
	 * Number of tiles per row in addImageToLayout. getListPngInfo sets it to 3 for district 10000
	 * and 5 for district 440300; any other district keeps the previous value, starting at 3.
	 */
	private int lineNum = 3;
	
	private ImageView mStartImg;
	
	private ImageView mEndImg;
	
	/**
	 * Static, so the listener is shared by every caller; changeSubWayCity sets it before the city
	 * mode opens, and it stays until it is replaced.
	 */
	private static SubWayCitySelectListner mSubWayCitySelectListner;
	
	/**
	 * The start and end marker views are built once and reused. The add*PointToGroup methods
	 * remove them before adding them, so each marker appears at most once per container, and give
	 * them their pictures again, as recycleImg may have recycled the ones they held.
	 */
	public CldSubWayUtil() {
		mStartImg = new ImageView(HFModesManager.getContext());
		mStartImg.setImageDrawable(HFModesManager
				.getDrawable(10660));
		mEndImg = new ImageView(HFModesManager.getContext());
		mEndImg.setImageDrawable(HFModesManager
				.getDrawable(10700));

	}
	
	/**
	 * Returns before the district is known. districtId, districtName and lineNum change only when
	 * the position callback runs, so tiles laid out before then use the old lineNum.
	 */
	public void getListPngInfo(final HPSysEnv env,final OnGetInfoListener listener) {
		HPDefine.HPWPoint loc = CldModeUtils.getLocPosition().getPoint();
		CldPositonInfos cldpoition = new CldPositonInfos(CldPositonInfos.PositionType.POSITION_DISTRICT, loc,
				false, new CldPositonInfos.PositionListener() {
					
					@Override
					public void onPositionCallBack(CldPositonInfos.PositionInfor arg0, boolean arg1) {
						CldPositonInfos.PositionInfor mPosInfo = arg0;
						// From the returned array, index 0 is read as the district id and index 1
						// as its name; getLocationDistrictIDByName reads index 2 as the city name.
						Object[] objs = CldSearchUtils.getSingleDistrict(mPosInfo.districtId, 2);
						districtId = (Integer) objs[0];
						districtName = (String) objs[1];
						if (districtId == 10000) {
							lineNum = 3;
						}
						else if (districtId == 440300) {
							lineNum = 5;
						}
						CldLog.i("districtId="+districtId+";districtName="+districtName);
					}
				});
		cldpoition.getPositionInfos(false, false);
	}
	
	public void addNearStop(WebView v,int x,int y){
		TextView nearStop = new TextView(HFModesManager.getContext());
		nearStop.setBackgroundDrawable(HFModesManager
				.getDrawable(48710));
		nearStop.setText("离我最近");
		nearStop.setTextColor(Color.parseColor("#FFFFFF"));
		nearStop.setGravity(Gravity.CENTER);
		nearStop.setPadding(10, 10, 10, 20);
		CldModeUtils.measureView(nearStop);
		// The 200x90 label sits 100 to the left of x and 100 above y. For example, at (300, 400)
		// it covers 200 to 400 across and 300 to 390 down, so it appears above the point.
		AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(200,90,x-100,y-100);
		nearStop.setLayoutParams(layoutParams);
		v.addView(nearStop);
	}
	
	/**
	 * Tiles fill rows of lineNum, placed by their own bitmap size, so all tiles are expected to be
	 * the same size. With lineNum 3 and 256x256 tiles, position 4 lands at left 256 and top 256. A
	 * null entry is skipped but still uses up its slot, which leaves a gap.
	 */
	public void addImageToLayout(RelativeLayout melative,List<CldMetroMapPNGDataDB> imgDatas,View.OnTouchListener lister){
		Bitmap bitmap;
		for (int position = 0; position < imgDatas.size(); position++) {
			byte[] pngData = imgDatas.get(position).pngData;
			if (pngData == null) {
				continue;
			}
			bitmap = BitmapFactory.decodeByteArray(pngData, 0, pngData.length);
			ImageView img = new ImageView(HFModesManager.getContext());
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			img.setImageBitmap(bitmap);
			// tiles are laid out in a grid of lineNum columns
			RelativeLayout.LayoutParams mLp = new RelativeLayout.LayoutParams(width, height);
			mLp.leftMargin = width * (position % lineNum);
			mLp.topMargin = (height) * (position / lineNum);
			CldLog.i("position="+position+";mLp.x="+ width * (position % lineNum)
                    +";mLp.y="+ height * (position / lineNum)+"=melative="+melative);
			// View ids equal the list position plus one, so they start at 1.
			img.setId(position+1);
			img.setLayoutParams(mLp);
			img.setOnTouchListener(lister);
			melative.addView(img);
		}
	}
	
	/**
	 * Sizes the pin at 20x32 dp and anchors its bottom centre at (x, y). For example, with 20x32
	 * px at (200, 300), the pin spans 190 to 210 across and 268 to 300 down.
	 */
	public void addStartPointToGroup(WebView melative,int x, int y){
		melative.removeView(mStartImg);
		mStartImg.setImageDrawable(HFModesManager.getDrawable(10660));
		int width = CldModeUtils.dip2px(20);
		int height =  CldModeUtils.dip2px(32);
		AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(width, height, x-width/2, y-height);
		mStartImg.setLayoutParams(layoutParams);
		melative.addView(mStartImg);
	}
	
	public void addEndPointToGroup(WebView melative,int x, int y){
		melative.removeView(mEndImg);
		mEndImg.setImageDrawable(HFModesManager.getDrawable(10700));
		int width = CldModeUtils.dip2px(20);
		int height =  CldModeUtils.dip2px(32);
		AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(width, height, x-width/2, y-height);
		mEndImg.setLayoutParams(layoutParams);
		melative.addView(mEndImg);
	}
	
	public static CldSubWayUtil getInstance(){
		if (mCldSubWayUtil == null) {
			mCldSubWayUtil =  new CldSubWayUtil();
		}
		return mCldSubWayUtil;
	}
	
	/**
	 * Returns false for any district.
	 */
	public boolean checkDistrictIsSupport(int districtID){
		return false;
	}
	
	public static SubWayCitySelectListner getmSubWayCitySelectListner() {
		return mSubWayCitySelectListner;
	}

	public static void setmSubWayCitySelectListner(
			SubWayCitySelectListner mSubWayCitySelectListner) {
		CldSubWayUtil.mSubWayCitySelectListner = mSubWayCitySelectListner;
	}

	public interface OnGetInfoListener{
		public void onListPngAndLocInfo(String districtName,int districtId,int lineNum,int locInfo,List<CldMetroMapPNGDataDB> imgDatas);
	}
	
	public String getStartName() {
		return startName;
	}

	public void setStartName(String startName) {
		this.startName = startName;
	}

	public String getEndName() {
		return endName;
	}

	public void setEndName(String endName) {
		this.endName = endName;
	}
	
	public void addShakingToRoute(WebView melative,List<CldChangeSegment> segmentList,int startX){
	}
	
	/**
	 * Recycles the bitmaps of the shared start and end views and of the shaking views. Those views
	 * must not be drawn again until they are given new images; the add*PointToGroup methods give
	 * the start and end views theirs.
	 */
	public void recycleImg(){
		releaseImageViewResouce(mEndImg);
		releaseImageViewResouce(mStartImg);
		for (int i = 0; i < mShakingList.size(); i++) {
			releaseImageViewResouce(mShakingList.get(i));
		}
	}
	
	/**
	 * Recycles the bitmap only when the drawable is a BitmapDrawable whose bitmap is not already
	 * recycled, so a second call on the same view does nothing. The view keeps the recycled
	 * drawable until it is given a new one.
	 */
	public void releaseImageViewResouce(ImageView imageView) {  
        if (imageView == null)  
            return;  
        Drawable drawable = imageView.getDrawable();
        if (drawable != null && drawable instanceof BitmapDrawable) {  
            BitmapDrawable bmpDrawable = (BitmapDrawable) drawable;  
            Bitmap bitmap = bmpDrawable.getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {  
                bitmap.recycle();
            }  
        }  
       } 
	 
	/**
	 * Opens mode S41 without animation; the listener is stored before the mode opens, so a city
	 * can be reported back to it.
	 */
	public void changeSubWayCity(SubWayCitySelectListner listener,Context context){
		CldSubWayUtil.setmSubWayCitySelectListner(listener);
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.setClass(context, CldModeS41.class);
		HFModesManager.createMode(intent, -1, 0);
	}
	
	public interface SubWayCitySelectListner{
		public void onCityselected(CldMetroSupportCity cityInfo);
	}
	
	/**
	 * Uses reflection to replace WebView's private mZoomButtonsController field with a new
	 * controller whose zoom controls are hidden. If the field is missing, cannot be set, or the
	 * view is not a WebView, the exception is printed and nothing changes.
	 */
	public static void setZoomControlGone(final View view) {
		Field field;
		try {
			field = WebView.class.getDeclaredField("mZoomButtonsController");
			field.setAccessible(true);
			ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(
					view);
			mZoomButtonsController.getZoomControls().setVisibility(
					View.GONE);
			try {
				field.set(view, mZoomButtonsController);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works like the WebView version, but the size is scaled from 40x64 with getScaleX and
	 * getScaleY, and the position is set through margins: leftMargin = x - width/2 and topMargin =
	 * y - height.
	 */
	public void addStartPointToGroup(RelativeLayout melative,int x, int y){
		melative.removeView(mStartImg);
		mStartImg.setImageDrawable(HFModesManager.getDrawable(10660));
		int width = CldModeUtils.getScaleX(40);
		int height =  CldModeUtils.getScaleY(64);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
		layoutParams.leftMargin = x-width/2;
		layoutParams.topMargin = y-height;
		mStartImg.setLayoutParams(layoutParams);
		melative.addView(mStartImg);
	}
	
	public void addEndPointToGroup(RelativeLayout melative,int x, int y){
		melative.removeView(mEndImg);
		mEndImg.setImageDrawable(HFModesManager.getDrawable(10700));
		int width = CldModeUtils.getScaleX(40);
		int height =  CldModeUtils.getScaleY(64);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
		layoutParams.leftMargin = x-width/2;
		layoutParams.topMargin = y-height;
		mEndImg.setLayoutParams(layoutParams);
		melative.addView(mEndImg);
	}
	
	/**
	 * Returns the city name found for the locator's district at index 2 of the lookup array, not
	 * an id.
	 */
	public static String getLocationDistrictIDByName(){
		int districtID = CldLocator.getLocationDistrictID();
		String cityName = (String) CldSearchUtils.getSingleDistrict(districtID, 2)[2];
		CldLog.i("currentDistrictID:"+districtID+"=="+"cityName=="+cityName);
		return cityName;
	}
}
