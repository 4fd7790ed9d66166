/*
 * Handles shared UI work for the route-planning screens. It builds header views and emoticon text
 * spans, checks whether the start and destination labels are filled in, and switches between
 * route, result and home modes through HFModesManager. Every public jumpHomePage entry funnels
 * into a private overload, which writes start, destination and via point into CldRouteCacheUtil's
 * static fields and records the current mode's name in mModeName before creating the target mode;
 * dealClickBack later returns to that name. The header from addViewToLayer and the items from
 * addItemToLayout both post message 2040 to the current mode with a common-address index. The
 * failure helpers close the progress opened by showCalStartToast before reporting, and
 * showCalFailToast reads the static isLastLimit flag.
 */
package com.belbetra.cm.ui.route.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFDynamicDrawable;
import cnv.hf.widgets.HFImageListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.navi.util.CldLocationUtil;
import com.belbetra.cm.ui.navi.util.CldNRPreUtil;
import com.belbetra.cm.ui.route.mode.CldModeF38;
import com.belbetra.cm.util.CenterImageSpan;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.callnavi.CldCallNaviUtil;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.route.CldBusRouteUtil;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldRouteCacheUtil;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.route.CldWalkRouteUtil;
import com.belbetra.cm.util.setting.CldComAddressUtil;
import com.belbetra.db.utils.CldDbUtils;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.favorites.FavoritePoiInfo;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.mapapi.search.busline.OptionPath;
import com.belbetra.mapapi.search.busline.TransferPlan;
import com.belbetra.mapapi.search.busline.TransferSegment;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.route.CldBusLine;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.setting.CldNvSetting;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.setting.CldSetting;

import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CldUiRouteUtil {
	
	public static boolean isUseParam = true;
	//是否是最后一次限行
	public static boolean isLastLimit = false;
	
	/**
	 * Name of the mode that was current when jumpHomePage or jumpHomePageOfType last ran;
	 * dealClickBack returns to it, falling back to "A" or "A0".
	 */
	public static String mModeName = "";
	
	public static float textSize = 0.0F;
	
	public static boolean isUseParam() {
		return isUseParam;
	}

	public static void setUseParam(boolean isUseParam) {
		CldUiRouteUtil.isUseParam = isUseParam;
	}
	
	public static boolean isLastLimit() {
		return isLastLimit;
	}

	/**
	 * When true, showCalFailToast toasts the formatted error instead of calling the limit-drive
	 * listener for project type 2 routing errors.
	 */
	public static void setLastLimit(boolean isLastLimit) {
		CldUiRouteUtil.isLastLimit = isLastLimit;
	}

	public static TransferSegment mCldChangeSegment ;
	
	public static TransferSegment getmCldChangeSegment() {
		return mCldChangeSegment;
	}

	public static void setmCldChangeSegment(TransferSegment mCldChangeSegment) {
		CldUiRouteUtil.mCldChangeSegment = mCldChangeSegment;
	}
	

	public static void addSelectLineItem(Context context,final FixGridLayout viewGroup){
		CldBusRouteUtil.getSelectBusLine();
	}
	
	/**
	 * 改变三态的公交路线按钮
	 * @param obj
	 */
	public static void setSelectBusListTriState(Object obj){
		// Uses the bus line currently selected in CldBusRouteUtil as the plan argument.
		setBusListTriState(CldBusRouteUtil.getSelectBusLine(),obj);
	}
	
	/**
	 * 改变三态的公交路线按钮
	 */
	public static void setBusListTriState(TransferPlan busPath, Object obj){
		// Only TextView and HFLabelWidget targets get the fixed text; a null or any other object
		// is left untouched.
		if(obj != null) {
			if(obj instanceof TextView) {
				((TextView)obj).setText("畅通");
			}else if(obj instanceof HFLabelWidget) {
				((HFLabelWidget)obj).setText("畅通");
			}
		}
	}
	
	public static void addRouteInfoItem(Context context, TextView viewGroup, List<TransferSegment> routeSegments){
	    List<Object> faceDrawable = new ArrayList<Object>();
	    Set<String> facSet = CldNaviCtx.getFaceMap().keySet();
	    List<String> facNameList = new ArrayList<String>();	
	    // Face names come from the face map's key set in its iteration order. The loop reads
	    // positions 0, 1 and 2, so the map needs at least three keys once there is a second
	    // segment or a segment of type 1 or 2.
	    facNameList.addAll(facSet);
  		StringBuilder rtStringBuilder = new StringBuilder();
			for(int index=0;index<routeSegments.size();index++){
				// The separator face goes between segments, never before the first: three segments
				// get it twice.
				if(index==0){
				}else{
					rtStringBuilder.append(" "+facNameList.get(2)+" ");
				}
	    		TransferSegment segment = routeSegments.get(index);
				// Type 1 segments get the first face name and type 2 the second; other types get
				// no prefix before the path names.
				if(segment.type==1){
					rtStringBuilder.append(facNameList.get(0)+" ");
				}else if(segment.type==2){
					rtStringBuilder.append(facNameList.get(1)+" ");
				}
				
				rtStringBuilder.append(CldBusRouteUtil.getPathNames(segment).trim());
			}
		// The built text still holds the face keys as text; formatSpanString swaps each for an
		// image scaled to this value.
		int dp10=CldModeUtils.getScaleTextSize(30);
		viewGroup.setText(CldUiRouteUtil.formatSpanString(CldNaviCtx.getAppContext(),rtStringBuilder.toString(),dp10));
	}
	
    /**
     * Matches the shortest run of non-space characters between two colons, colons included.
     */
    private static final Pattern EMOTION_URL = Pattern.compile("\\:(\\S+?)\\:");
    public static CharSequence formatSpanString(final Context mCtx,String value, int textSize) {
		String txt = value;
		// A string that both starts and ends with a colon gets a trailing space before spans are
		// set.
		if (txt.startsWith(":") && txt.endsWith(":")) {
			txt += " ";
		}
		SpannableString spannableString =SpannableString.valueOf(txt);
		Matcher matcher = EMOTION_URL.matcher(spannableString);
		while (matcher.find()) {
			// group(0) is the whole match with its colons, and is used as the face-map key, so the
			// map's keys must include the colons.
			String key = matcher.group(0);
			int start = matcher.start();
			int end = matcher.end();
			// Matches of 40 characters or more, and keys absent from the face map, stay as plain
			// text.
			if (end - start < 40 && CldNaviCtx.getFaceMap().containsKey(key)) {
				// 通过上面匹配得到的字符串来生成图片资源id
				Resources res = mCtx.getResources();
				// 通过Resources对象获取图片并生成Bitmap对象
				Bitmap bitMap = BitmapFactory.decodeResource(res,
						CldNaviCtx.getFaceMap().get(key));
				// A resource that fails to decode leaves that key as text.
				if (bitMap != null) {
                    // 按文字大小缩放图片
                    float h = textSize;
                    float bitHeight = bitMap.getHeight();
                    float hBb = bitMap.getWidth();
                    // Width and height are scaled separately to textSize, so the image comes out
                    // square: a 60 by 40 bitmap with textSize 30 scales by 0.5 and 0.75 to 30 by
                    // 30.
                    float scaleH = h / bitHeight;
                    float scaleB = h / hBb;

                    Matrix matrix = new Matrix();
                    matrix.postScale(scaleB, scaleH);
                    Bitmap newBit = Bitmap.createBitmap(bitMap, 0, 0, (int)hBb, (int)bitHeight, matrix, true);

					CenterImageSpan span = new CenterImageSpan(mCtx,newBit,2);
					// The span covers exactly the matched key, so the image is drawn in place of
					// the colon text.
					spannableString.setSpan(span, start, end,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
		return spannableString;
	}
	
	/**
	 * 检测routePlan的起点和终点是否已经设置
	 * @param viewMod	调用此方法Mode的Object
	 * @param checkPass	是否检查途经点
	 * @param allowEmptyPass	途经点为空时是否视为已设置
	 * */ 
	public static boolean isPlanedEmpty(HFModeWidget viewMod,boolean checkPass,boolean allowEmptyPass){
		// Returns false without touching any button when the mode, its context or either looked-up
		// button is missing, so callers cannot tell that case from a complete plan.
		if(viewMod!=null&&viewMod.getContext()!=null){
			HFButtonWidget btnLeft = (HFButtonWidget)CldModeUtils.findWidgetByName(viewMod, "btnRight");
			HFButtonWidget btnOriginPoint = (HFButtonWidget)CldModeUtils.findWidgetByName(viewMod, "btnOrigin");
			if(btnOriginPoint!=null&&btnLeft!=null){
				String chOriginName = btnOriginPoint.getText().toString();
				// An empty origin label, or one still showing the start hint, counts as not set:
				// the button found under "btnRight" is disabled and true is returned.
				if(!TextUtils.isEmpty(chOriginName)&&!chOriginName.equals(viewMod.getContext().getResources().getString(R.string.mode_m1_label_tips_started))){
					String chDestName = ((HFButtonWidget)CldModeUtils.findWidgetByName(viewMod, "btnDestination")).getText().toString();
					// The same test applies to the destination label against the destination hint.
					if(!TextUtils.isEmpty(chDestName)&&!chDestName.equals(viewMod.getContext().getResources().getString(R.string.mode_m1_label_tips_destination))){
						// With checkPass, an empty via label or one showing the via hint still
						// enables the button, and the result comes from allowEmptyPass: false
						// gives true (plan empty), true gives false.
						if(checkPass){
							String chPassName = ((HFButtonWidget)CldModeUtils.findWidgetByName(viewMod, "btnThrough")).getText().toString();
							if(TextUtils.isEmpty(chPassName)||chPassName.equals(viewMod.getContext().getResources().getString(R.string.mode_m1_label_tips_passed))){
								btnLeft.setEnabled(true);
								return !allowEmptyPass;
							}
						}
						// Reached when the via check is off or the via label holds a real name.
						btnLeft.setEnabled(true);
						return false;
					}
					btnLeft.setEnabled(false);
					return true;
				}
				btnLeft.setEnabled(false);
				return true;
			}
		}
		return false;
	}
	/**
	 * Same start and destination test without the via check or the null guards; the mode and the
	 * three named buttons must all exist.
	 */
	public static boolean isPlanedEmpty(HFModeWidget viewMod){
		HFButtonWidget btnLeft = (HFButtonWidget)CldModeUtils.findWidgetByName(viewMod, "btnRight");
		String chOriginName = ((HFButtonWidget)CldModeUtils.findWidgetByName(viewMod, "btnOrigin")).getText().toString();
		if(!TextUtils.isEmpty(chOriginName)&&!chOriginName.equals(viewMod.getContext().getResources().getString(R.string.mode_m1_label_tips_started))){
			String chDestName = ((HFButtonWidget)CldModeUtils.findWidgetByName(viewMod, "btnDestination")).getText().toString();
			if(!TextUtils.isEmpty(chDestName)&&!chDestName.equals(viewMod.getContext().getResources().getString(R.string.mode_m1_label_tips_destination))){
				btnLeft.setEnabled(true);
				return false;
			}
			btnLeft.setEnabled(false);
			return true;
		}
		btnLeft.setEnabled(false);
		return true;
	}
	/**
	 * 改变结果列表为地图界面
	 * @param TYPE  0:驾车结果 1：公交结果 2：步行结果
	 */
	public static void changeResultMode(HFModeWidget viewMod,int TYPE){
		Intent intent = new Intent();
		// Only TYPE 0, 1 and 2 set a target class; any other value hands createMode an intent
		// without one.
		if(TYPE == 0){
			intent.setClass(viewMod.getContext(), CldNaviCtx.getClass("A2"));
			CldModeUtils.isTruckCarMode();
		}else if(TYPE == 1){
			// With no bus lines loaded, the toast is shown and no mode is created.
			if(CldBusRouteUtil.getAllBusLine().size()==0){
				ToastDialog.showToast(viewMod.getContext(),
						viewMod.getContext().getResources().getString(R.string.routeplan_no_line));
				return;
			}
			intent.setClass(viewMod.getContext(), CldNaviCtx.getClass("S62"));
		}else if(TYPE == 2){
			intent.setClass(viewMod.getContext(), CldNaviCtx.getClass("A6"));
		}
		HFModesManager.createMode(intent,0);
	}
	/**
	 * 改变行程规划为某页面
	 * @param TYPE  0:驾车 1：公交 2：步行
	 */
	public static void changeRoutePlanMode(HFModeWidget viewMod,int TYPE){
		Intent intent = new Intent();
		// Starts as "R3", but every branch overwrites it, and an unknown TYPE ends with an empty
		// string and no target class.
		String orientation = "R3";
		if(TYPE == 0){
			// Driving picks R1 in portrait and R5 otherwise; the chosen name is also the third
			// createMode argument.
			if(CldModeUtils.isPortraitScreen()){
				intent.setClass(viewMod.getContext(), CldNaviCtx.getClass("R1"));
				orientation = "R1";
			}else{
				intent.setClass(viewMod.getContext(), CldNaviCtx.getClass("R5"));
				orientation = "R5";
			}
			
		}else if(TYPE == 1){
			intent.setClass(viewMod.getContext(), CldNaviCtx.getClass("R2"));
			orientation = "R2";
		}else if(TYPE == 2){
			intent.setClass(viewMod.getContext(), CldNaviCtx.getClass("R3"));
			orientation = "R3";
		}else{
			orientation = "";
		}
		HFModesManager.createMode(intent,0,orientation);
	}
	/**
	 * 改变按钮的背景
	 * @param viewMod
	 * @param TYPE 	0:驾车 1：公交 2：步行
	 */
	public static void changeStatusBarDrawable(HFModeWidget viewMod,int TYPE){
		HFButtonWidget btnDrive = (HFButtonWidget)CldModeUtils.findWidgetByName(viewMod, "btnDrive");
		HFButtonWidget btnBus = (HFButtonWidget)CldModeUtils.findWidgetByName(viewMod, "btnBus");
		HFButtonWidget btnWalk = (HFButtonWidget)CldModeUtils.findWidgetByName(viewMod, "btnWalk");
		// Only the button for TYPE is marked selected; the other two keep whatever state they had.
		switch (TYPE) {
		case 0:
			if(btnDrive!=null){
				btnDrive.setSelected(true);
			}
			break;
		case 1:
			if(btnBus!=null){
				btnBus.setSelected(true);
			}
			break;
		case 2:
			if(btnWalk!=null){
				btnWalk.setSelected(true);
			}
			break;
		default:
			break;
		}
	}
	public static void refreshImgAndText(Resources res, HFButtonWidget widget,HFImageListWidget imgListWidget, HPRoutePlanAPI.HPRPPosition hPRPPosition,  int viaVisibleState) {
		HFDynamicDrawable leftImgDrawable;
		// viaVisibleState 3 picks its own left image; all other values share one.
		if (viaVisibleState == 3) {
			leftImgDrawable=new HFDynamicDrawable(imgListWidget,
							0xab9a, false, null);
		} else {
			leftImgDrawable=new HFDynamicDrawable(imgListWidget,
					0xab90, false, null);
		}
		HFDynamicDrawable rightthroughImgDrawable=new HFDynamicDrawable(imgListWidget,
				0xab91, false, null);
		HFDynamicDrawable rightImgDrawable=new HFDynamicDrawable(imgListWidget,
				0xab86, false, null);
		// An invalid position turns the text gray and shows the left image. A valid one turns it
		// black and shows one of two right images, chosen by whether uiName equals the fixed label
		// 我的位置.
		if(!CldRouteUtil.checkPointIsValid(hPRPPosition)){
			((TextView) widget.getObject()).setTextColor(res.getColor(R.color.route_color_gray));
			// The same drawable is passed in all four argument slots.
			imgListWidget.resetStateListDrawable(leftImgDrawable,leftImgDrawable,leftImgDrawable,leftImgDrawable);
		}else{
			((TextView) widget.getObject()).setTextColor(res.getColor(R.color.route_color_black));
			if("我的位置".equals(hPRPPosition.uiName)) {
				imgListWidget.resetStateListDrawable(rightImgDrawable,rightImgDrawable,rightImgDrawable,rightImgDrawable);
			}else {
				imgListWidget.resetStateListDrawable(rightthroughImgDrawable,rightthroughImgDrawable,rightthroughImgDrawable,rightthroughImgDrawable);
			}
		}
	}
	/**
	 * 添加常用地址到布局
	 * @param textWidth
	 * @param layout
	 * @return 添加的item总宽度
	 */
	public static int addItemToLayout(int textWidth, LinearLayout layout){
		List<FavoritePoiInfo> m_tip = CldComAddressUtil.getComAddressList();
		int textWidthMax = textWidth;
		// The fixed entries in addViewToLayer post 2040 with 0 and 1, and this loop continues the
		// address numbering from index 2.
		int startPosition = 2;
		int item_width_min=CldModeUtils.dip2px(34);
		int viewWidthSum = 0; //view的总宽度
		int length7 = 7;
		int textSize =28;
		// Fewer than three common addresses add nothing and return 0.
		for (int i = startPosition; i < m_tip.size(); i++) {
			View addview = LayoutInflater.from(HFModesManager.getContext()).inflate(R.layout.r1_listview_header_item, null);
			TextView moreTextView = (TextView) addview.findViewById(R.id.go_home_text1);
			ImageView m_img = (ImageView) addview.findViewById(R.id.go_home_img);
			// The id is i+1 and the click handler subtracts 1, so message 2040 carries the list
			// index i.
			addview.setId(i+1);
			addview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HFModesManager.getCurrentMode().sendMessage(2040, v.getId()-1);
                }
            });
			String name = m_tip.get(i).displayName;
			if (!CldRouteUtil.isEmpty(name)) {
				// Names longer than 6 characters become their first 6 plus "...", 9 characters in
				// all; a null or empty name becomes "".
				if(name.length()>6) {
					name=name.subSequence(0, 6)+"...";
				}
			} else {
				name = "";
			}
			moreTextView.setText(name);
			int lenProp = length7;
			// Text width is 28 per character, capped at 7 characters, then scaled: a truncated
			// 9-character name counts as 7, giving 196 before getScaleX.
			int btnWidth = (name.length() <= lenProp) ? name.length() : lenProp;
			textWidth = (textSize*btnWidth);
			textWidth = CldModeUtils.getScaleX(textWidth);
			m_img.setImageDrawable(HFModesManager.getDrawable(44110));
			int item_img_width = CldModeUtils.dip2px(28);
			// Each item counts the 28dp image plus the larger of the scaled text width and 34dp,
			// so very short names still reserve 34dp.
			textWidthMax = textWidth>item_width_min?textWidth:item_width_min;
			viewWidthSum += item_img_width+textWidthMax; //item内部的图片和文字总宽度
			layout.addView(addview);
		}
		// addViewToLayer compares this sum with getAvailableWidth to decide which add button
		// shows.
		return viewWidthSum;
	}
	/**
	 * 根据mode实体得出可用宽度
	 * @param mView
	 * @return
	 */
	public static int getAvailableWidth(HFLayerWidget mView, boolean isHasCall){
		// Each margin is the scaled design value or 34dp, whichever is larger.
		int zuojian = CldModeUtils.getScaleX(84)>CldModeUtils.dip2px(34)?CldModeUtils.getScaleX(84):CldModeUtils.dip2px(34);
		int youjian = CldModeUtils.getScaleX(56)>CldModeUtils.dip2px(34)?CldModeUtils.getScaleX(56):CldModeUtils.dip2px(34);
		int windowWidth = 0;
		// For project type 1 with a call entry, the result is width minus 140dp, minus zuojian and
		// youjian, then both again at return: with width 1080, 140dp as 420, zuojian 126 and
		// youjian 102, that is 1080-420-126-102-126-102 = 204. Without a call entry, 112dp
		// replaces 140dp plus zuojian.
		if(CldNvBaseEnv.getProjectType()==1){
			windowWidth = isHasCall ? mView.getBound().getWidth()-CldModeUtils.dip2px(140)-zuojian:
				mView.getBound().getWidth()-CldModeUtils.dip2px(112);
			windowWidth = windowWidth - youjian;
		}else{
			// Other project types subtract 84dp, then both margins once at return.
			windowWidth = mView.getBound().getWidth()-CldModeUtils.dip2px(84);
		}
		return windowWidth - zuojian - youjian;
	}
	/**
	 * 把几个layout添加到m1上，并根据contentView得出layout布局，显示，事件
	 */
	public static View addViewToLayer(final Context mContext, final HFLayerWidget layerWidget, boolean hasCall){
		View rootView = null;
		rootView = LayoutInflater.from(mContext).inflate(R.layout.r1_listview_header, null);
		final LinearLayout addLayout = (LinearLayout) rootView.findViewById(R.id.head_add_layout);
		final LinearLayout addLayout2 = (LinearLayout) rootView.findViewById(R.id.head_add_layout2);
		LinearLayout goHomeLayout =(LinearLayout) rootView.findViewById(R.id.head__home_layout);
		LinearLayout callBook =(LinearLayout) rootView.findViewById(R.id.head_keycall_layout);
		LinearLayout goCompanyLayout =(LinearLayout) rootView.findViewById(R.id.head_company_layout);
		// The one-key call entry is shown only when hasCall is true, matching the larger width
		// getAvailableWidth takes off in that case.
		callBook.setVisibility(hasCall?View.VISIBLE:View.GONE);
		ImageView homeImg = (ImageView) rootView.findViewById(R.id.phone_call);
		homeImg.setImageDrawable(HFModesManager.getDrawable(0xabc2));
		ImageView goHomeImg = (ImageView) rootView.findViewById(R.id.go_home_img);
		goHomeImg.setImageDrawable(HFModesManager.getDrawable(0xabcc));
		ImageView goHomeImg1 = (ImageView) rootView.findViewById(R.id.go_company_img);
		goHomeImg1.setImageDrawable(HFModesManager.getDrawable(0xabd6));
		rootView.setBackgroundDrawable(CldNvBaseEnv.getAppContext().getResources().getDrawable(R.drawable.activity_white_with_bottom_c_s_p_n));
		addLayout2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CldComAddressUtil.clickAddAdress(mContext);
			}
		});
		addLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CldComAddressUtil.clickAddAdress(mContext);
			}
		});
		goHomeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Home posts 2040 with 0 and company with 1, the same message the extra address
				// items post with their list index.
				HFModesManager.getCurrentMode().sendMessage(2040, 0);
			}
		});
		goCompanyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HFModesManager.getCurrentMode().sendMessage(2040, 1);
			}
		});
		callBook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any open progress is cancelled before quick call navigation starts and the
				// statistics event is logged.
				CldProgress.cancelProgress();
				CldCallNaviUtil.createQuickCallNavi(true);
				CldNvStatistics.onEvent("eAllAKey_Event", "eAllAKey_R1Value");
			}
		});
		// The home and company shortcuts stay visible only for project type 1.
		if(CldNvBaseEnv.getProjectType()!=1){
			goHomeLayout.setVisibility(View.GONE);
			goCompanyLayout.setVisibility(View.GONE);
		}
		
		int viewWidthSum = 0; //view的总宽度
        
		LinearLayout layout = (LinearLayout)rootView.findViewById(R.id.common_adress_layout);
		int screenWidth = 0;
		screenWidth = getAvailableWidth(layerWidget,hasCall);

        // The extra address items are added first so that their total width can be checked against
        // the available width.
        viewWidthSum = addItemToLayout(0,layout);
        List<FavoritePoiInfo> m_tip = CldComAddressUtil.getComAddressList();
        int comAddressCount = m_tip.size();
		// On overflow, addLayout shows only with fewer than 5 addresses and addLayout2 is hidden.
		// Otherwise the last call leaves addLayout hidden, and addLayout2 keeps its inflated
		// visibility.
		if(viewWidthSum > screenWidth){
			addLayout.setVisibility(comAddressCount>=5?View.GONE:View.VISIBLE);
			addLayout2.setVisibility(View.GONE);
		}else {
			addLayout.setVisibility(comAddressCount>=5?View.GONE:View.VISIBLE);
			addLayout.setVisibility(View.GONE);
	    }
		return rootView;
	}

	public static void jumpHomePage(
			HPRoutePlanAPI.HPRPPosition mStarted,HPRoutePlanAPI.HPRPPosition mDestination){
		// Plans without selecting a route: selectRoute is false here, while the other public
		// entries pass true.
		jumpHomePage(mStarted, mDestination, null, false, false);
	}

	/**
	 * 显示R1选中驾车路线
	 * @param mDestination
	 */
	public static void jumpHomePageToPlan(HPRoutePlanAPI.HPRPPosition mDestination){
		jumpHomePageToPlan(mDestination,false);
	}
	
	/**
	 * 显示R1选中驾车路线
	 * @param mDestination
	 * @param isNearBy
	 */
	public static void jumpHomePageToPlan(HPRoutePlanAPI.HPRPPosition mDestination,boolean isNearBy){
		// Without isNearBy, the car position is used only after the first location fix, with null
		// otherwise. With isNearBy, nothing happens unless checkCanUseLoc passes.
		if(!isNearBy){
			jumpHomePage(CldNaviCtx.isFirstLocSuccess() ? CldModeUtils.getCarPosition() : null, mDestination, null, false, true);
		}else {
			if(CldLocationUtil.checkCanUseLoc()){
				jumpHomePage( CldModeUtils.getCarPosition(), mDestination, null, false, true);
			}
		}
	}

	/**
	 * 开始实车导航
	 * @param m_Destination
	 */
	public static void jumpHomePageToNavi(HPRoutePlanAPI.HPRPPosition m_Destination){
		// isNavi is true, so in portrait the target is R1 whatever the lalcaltype setting holds.
		jumpHomePage(CldNaviCtx.isFirstLocSuccess() ? CldModeUtils.getCarPosition() : null, m_Destination, null, true, true);
	}
	
	/**
	 * 开始实车导航
	 * @param m_Destination
	 * @param isNearBy
	 */
	public static void jumpHomePageToNavi(HPRoutePlanAPI.HPRPPosition m_Destination,boolean isNearBy){
		// Does nothing when location cannot be used; isNearBy becomes the exitNaviToA extra.
		if(CldLocationUtil.checkCanUseLoc()){
			jumpHomePage(CldModeUtils.getCarPosition(), m_Destination, null, true, true,isNearBy);
		}
	}
	
	public static void jumpHomePageToNavi(HPRoutePlanAPI.HPRPPosition m_Destination,boolean isNearBy,boolean isLocTo){
		// Without isLocTo this behaves like the one-argument form plus isNearBy; with it, the car
		// position is used only after checkCanUseLoc passes.
		if(!isLocTo){
			jumpHomePage(CldNaviCtx.isFirstLocSuccess() ? CldModeUtils.getCarPosition() : null, m_Destination, null, true, true,isNearBy);
		}else {
			if(CldLocationUtil.checkCanUseLoc()){
				jumpHomePage(CldModeUtils.getCarPosition(), m_Destination, null, true, true,isNearBy);
			}
		}
	}
	
	public static void jumpHomePageToPlan(HPRoutePlanAPI.HPRPPosition mStarted,
			HPRoutePlanAPI.HPRPPosition mDestination){
		jumpHomePage(mStarted, mDestination, null, false, true);
	}
	
	public static void jumpHomePageToNavi(HPRoutePlanAPI.HPRPPosition mStarted,
			HPRoutePlanAPI.HPRPPosition mDestination){
		jumpHomePage(mStarted, mDestination, null, true, true);
	}
	
	/**
	 * The explicit-start variants pass their start unchanged; of mPassList, only the first via
	 * point is kept.
	 */
	public static void jumpHomePageToPlan(HPRoutePlanAPI.HPRPPosition mStarted,
			HPRoutePlanAPI.HPRPPosition mDestination, ArrayList<HPRoutePlanAPI.HPRPPosition> mPassList){
		jumpHomePage(mStarted, mDestination, mPassList, false, true);
	}
	
	public static void jumpHomePageToNavi(HPRoutePlanAPI.HPRPPosition mStarted,
			HPRoutePlanAPI.HPRPPosition mDestination, ArrayList<HPRoutePlanAPI.HPRPPosition> mPassList){
		
		jumpHomePage(mStarted, mDestination, mPassList, true, true);
	}
	
	private static void jumpHomePage(HPRoutePlanAPI.HPRPPosition mStarted,
			HPRoutePlanAPI.HPRPPosition mDestination, ArrayList<HPRoutePlanAPI.HPRPPosition> mPassList, boolean isNavi,
			boolean naviOrRoute){
		// The shorter overload sends exitNaviToA as false.
		jumpHomePage(mStarted,mDestination,mPassList,isNavi,naviOrRoute,false);
	}

	private static void jumpHomePage(HPRoutePlanAPI.HPRPPosition mStarted,
	                                 HPRoutePlanAPI.HPRPPosition mDestination, ArrayList<HPRoutePlanAPI.HPRPPosition> mPassList, boolean isNavi,
	                                 boolean naviOrRoute,boolean isRecommendNearBy){
		CldLog.i("clp", " jumpHomePageToPlan mStarted is null ="+(mStarted==null)+";mDestination is null="+(mDestination==null)+";mPassList is null="+(mPassList==null));
		if(mStarted!=null){
			CldLog.i("clp", "mStarted.x="+mStarted.getPoint().x+";mStarted.y="+mStarted.getPoint().y);
		}
        if(mDestination!=null){
        	CldLog.i("clp", "mDestination.x="+mDestination.getPoint().x+";mDestination.y="+mDestination.getPoint().y);
        }
        if(mPassList!=null&&mPassList.size()>0){
        	CldLog.i("clp", "mDestination.x="+mPassList.get(0).getPoint().x+";mDestination.y="+mPassList.get(0).getPoint().y);
        }
		// Positions travel through CldRouteCacheUtil's static fields; the intent carries only
		// flags.
		CldRouteCacheUtil.mStarted = mStarted;
		CldRouteCacheUtil.mDestination = mDestination;
		// The first via point is stored only when both coordinates are positive. A non-empty list
		// with an invalid first point leaves the previous mPassed in place, while a null or empty
		// list clears it.
		if(mPassList!=null&&mPassList.size()>0){
			HPRoutePlanAPI.HPRPPosition hprpPosition = mPassList.get(0);
			if(hprpPosition.getPoint().x>0&&hprpPosition.getPoint().y>0){
				CldRouteCacheUtil.mPassed = hprpPosition;
			}
		}else{
			CldRouteCacheUtil.mPassed = null;
		}
		// Records where dealClickBack should return; with no current mode, it falls back to "A" in
		// portrait and "A0" otherwise.
		HFModeWidget mode = HFModesManager.getCurrentMode();
		if(mode!=null){
		    mModeName = mode.getName();
		}else {
		    mModeName = (CldModeUtils.isPortraitScreen()) ? "A" : "A0";
		}
		Intent intent = new Intent();
		intent.putExtra("selectRoute", naviOrRoute);
		intent.putExtra("isNavi", isNavi);
		intent.putExtra("isShowHelp", false);
		intent.putExtra("exitNaviToA", isRecommendNearBy);
		// Portrait navigation goes to R1. Portrait planning on project type 1 follows lalcaltype:
		// 0 or 2 goes to R1, 1 to R2, and any other value sets no class. Landscape targets R5 in
		// every case.
		if (CldModeUtils.isPortraitScreen()) {
			if (isNavi) {
				intent.setClass(HFModesManager.getContext(), CldNaviCtx.getClass("R1"));
			}else {
				if (CldNvBaseEnv.getProjectType() == 1) {
					int lalType = CldSetting.getInt("lalcaltype", 0);
					if (lalType == 0||lalType == 2) {
						intent.setClass(HFModesManager.getContext(), CldNaviCtx.getClass("R1"));
					}else if (lalType == 1){
						intent.setClass(HFModesManager.getContext(), CldNaviCtx.getClass("R2"));
					}
			    }else {
			    	intent.setClass(HFModesManager.getContext(), CldNaviCtx.getClass("R1"));
			    }
			}
		}else {
			intent.setClass(HFModesManager.getContext(), CldNaviCtx.getClass("R5"));
		}
		HFModesManager.createMode(intent);
	}
	/**
	 * 按类型跳转行程规划页面
	 */
	public static void jumpHomePageOfType(HPRoutePlanAPI.HPRPPosition mStarted,
			HPRoutePlanAPI.HPRPPosition mDestination, ArrayList<HPRoutePlanAPI.HPRPPosition> mPassList,int classType){
		// Caches positions like jumpHomePage, but first gives an unnamed valid via point the name
		// 地图上的点.
		CldRouteCacheUtil.mStarted = mStarted;
		CldRouteCacheUtil.mDestination = mDestination;
		if(mPassList!=null&&mPassList.size()>0){
			HPRoutePlanAPI.HPRPPosition hprpPosition = mPassList.get(0);
			if(hprpPosition.getPoint().x>0&&hprpPosition.getPoint().y>0){
				if(TextUtils.isEmpty(hprpPosition.uiName)){
					hprpPosition.uiName = "地图上的点";
				}
				CldRouteCacheUtil.mPassed = hprpPosition;
			}
		}else{
			CldRouteCacheUtil.mPassed = null;
		}
		HFModeWidget mode = HFModesManager.getCurrentMode();
		if(mode!=null){
			mModeName = mode.getName();
		}else {
			mModeName = (CldModeUtils.isPortraitScreen()) ? "A" : "A0";
		}
		// selectRoute is fixed at true and isNavi at false, and exitNaviToA is not set.
		Intent intent = new Intent();
		intent.putExtra("selectRoute", true);
		intent.putExtra("isNavi", false);
		intent.putExtra("isShowHelp", false);
						
		// For project type 1 in portrait, classType 1 goes to R2, 2 to R3 and any other value to
		// R1. In landscape no target class is set, unlike jumpHomePage, which uses R5.
		if (CldModeUtils.isPortraitScreen()) {
			if (CldNvBaseEnv.getProjectType() == 1) {
				if (classType == 1) {
					intent.setClass(HFModesManager.getContext(), CldNaviCtx.getClass("R2"));
				}else if (classType == 2) {
					intent.setClass(HFModesManager.getContext(), CldNaviCtx.getClass("R3"));
				}else {
					intent.setClass(HFModesManager.getContext(), CldNaviCtx.getClass("R1"));
				}
			}else {
				intent.setClass(HFModesManager.getContext(), CldNaviCtx.getClass("R1"));
			}
		}
		HFModesManager.createMode(intent);
	}
	/**
	 * 处理返回
	 */
	public static void dealClickBack(){
		// Falls back to "A" or "A0" when no name was recorded or the recorded mode is already
		// current, so the return does not aim at the mode now shown.
		if(CldRouteUtil.isEmpty(mModeName)){
			mModeName = (CldModeUtils.isPortraitScreen()) ? "A" : "A0";
		}
		if(CldModeUtils.isCurrentMode(mModeName)){
			mModeName = (CldModeUtils.isPortraitScreen()) ? "A" : "A0";
		}
		HFModesManager.returnToMode(mModeName);
		
	}
	/**
	 * 由poiInfo得到Point
	 * @param poiInfo
	 * @return
	 */
	public static HPDefine.HPWPoint getPointByPoiSpec(CldSearchSpec.CldPoiInfo poiInfo){
		// Copies only the coordinates; poiInfo must be non-null.
		HPDefine.HPWPoint point = new HPDefine.HPWPoint();
		point.x=poiInfo.getX();
		point.y=poiInfo.getY();
		return point;
	}
	
	/**
	 * 显示算路地图提示
	 */
	public static void showCalStartToast(CldProgress.CldProgressListener listener){
		// With no listener, the one-argument showProgress is used.
		if(listener==null){
			CldProgress.showProgress(CldNaviUtil.getString(R.string.mode_on_routing_plan));
		}else{
			CldProgress.showProgress(CldNaviUtil.getString(R.string.mode_on_routing_plan), listener);
		}
	}
	/**
	 * 显示算路失败提示
	 */
	public static void showCalFailToast(Context mContext,Message msg){
		// The progress from showCalStartToast is closed first, whatever the message holds; a
		// message object that is neither an Integer nor an int array gets nothing more.
		CldProgress.cancelProgress();
		if(msg.obj instanceof Integer){
			int errorCode = (Integer)msg.obj;
			// For project type 2 errors that isHyCalRouteError recognises, nothing is shown if no
			// limit-drive listener is registered. Otherwise the listener runs, unless isLastLimit
			// is set, in which case the formatted error is toasted.
			if(CldDriveRouteUtil.isHyCalRouteError(errorCode)&&CldNvBaseEnv.getProjectType()==2){
				if(CldDriveRouteUtil.getLimitDriveListener()!=null){
					if(!isLastLimit()){
						CldDriveRouteUtil.getLimitDriveListener().onLimitDrive();
                    }else{
                        //弹出toast提示
                        Toast.makeText(mContext, CldRouteUtil.formateError(errorCode), Toast.LENGTH_LONG).show();
                    }
                }
            }else{
                Toast.makeText(mContext, CldRouteUtil.formateError(errorCode), Toast.LENGTH_LONG).show();
            }
        }else if(msg.obj instanceof int[]){
            // An int array lists city ids whose offline data is missing. In portrait they are
            // stored in CldRouteCacheUtil.mMissCityIds and CldModeF38 is added; landscape only
            // shows a toast.
            if (CldModeUtils.isPortraitScreen()) {
            	//离线数据缺失
                CldRouteCacheUtil.mMissCityIds=(int[])msg.obj;
                HFModesManager.addMode(CldModeF38.class);
            } else {
                Toast.makeText(mContext, "路径规划失败", Toast.LENGTH_LONG).show();
            }
        }
	}
	
	public static void showBusFailToast(Context mContext,Message msg){
		CldProgress.cancelProgress();
		// The text depends only on connectivity: the network-abnormal string when offline, the
		// no-line string otherwise.
		if(!CldPhoneNet.isNetConnected()){
			ToastDialog.showToast(mContext, mContext.getResources().getString(R.string.common_network_abnormal));
		}else{
			ToastDialog.showToast(mContext, mContext.getResources().getString(R.string.routeplan_no_line));
		}
	}

	public static void showWalkFailToast(Context mContext,Message msg){
		CldProgress.cancelProgress();
		// Closes the progress, then shows a fixed no-route text.
		ToastDialog.showToast(mContext, "未查询到合适的路线");
	}
	
	/**
	 * 清除数据
	 */
	public static void clearAllData(){
		// Clears only the bus and drive route data; calUnInit does the same and more.
		CldBusLine.getInstance().clearRoute();
		CldRoute.clearRoute();
	}
	
	/**
	 * 重置导航
	 */
	public static void calUnInit(){
		CldBusLine.getInstance().clearRoute();
		CldRoute.clearRoute();
		// Also deletes the bus, walk and TypeDetailBean history rows, then resets the day-night
		// and voice-play modes to 0.
		CldDbUtils.deleteAll(CldBusRouteUtil.BusHistoryBean.class);
		CldDbUtils.deleteAll(CldWalkRouteUtil.WalkHistoryBean.class);
		CldDbUtils.deleteAll(CldNRPreUtil.TypeDetailBean.class);
		CldNvSetting.setNaviDayNightMode(0);
		CldNvSetting.setNaviVoicePlayMod(0);
	}
	/**
	 * 根据首末班车时间 得到“首班XX:XX  末班XX:XX”这样的格式
	 * @param option
	 * @return
	 */
	public static String getBusTime(OptionPath option){
		int startTimeHour = 0, startTimeMin = 0, endTimeHour = 0, endTimeMin = 0;
		// A missing start or end time prints as 00:00; a start of 6:05 and an end of 22:30 give
		// "首班06:05 末班22:30".
		if(null!=option.startTime)
		{
			startTimeHour = option.startTime.getHours();
			startTimeMin = option.startTime.getMinutes();
		}
		if(null!= option.endTime)
		{
			endTimeHour = option.endTime.getHours();
	        endTimeMin = option.endTime.getMinutes(); 			
		}

		
		StringBuilder returnText = new StringBuilder();
		String startTime = "首班" + String.format("%02d:%02d", startTimeHour,startTimeMin);
		String endTime = "末班" + String.format("%02d:%02d", endTimeHour,endTimeMin);
		returnText.append(startTime).append(" ").append(endTime);
		return returnText.toString();
	}

	/**
	 * Bus list operation codes; although OPERATION is a non-static inner class, its compile-time
	 * constants can be read as OPERATION.LISTROUTE without an instance.
	 */
	public class OPERATION{
		public static final int LISTROUTE = 1;   //公交列表
		public static final int LISTNAVI = 2;    //公交模拟列表
	}
}
