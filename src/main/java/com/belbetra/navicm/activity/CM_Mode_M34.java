/*
 * Builds a screen for reporting a road event: the user picks an event type and a travel direction,
 * may type up to 25 characters, may take one photo, then submits. initControls binds button ids to
 * one shared click listener, looks up widgets by layout name, starts an asynchronous place-name
 * lookup, and preselects jam and forward. Clicks update the EvtReason and EvtDirection codes and
 * repaint buttons through toogleBtn and updateEventTypeIcons, and onResume repeats that repaint
 * from currentPresse and currentDirection. Submitting first checks the text against a bundled
 * sensitive-word asset, then fills a CldEventReportInfor with position data and the chosen codes,
 * hands it to CldKrcReportUtil and leaves the mode. A captured photo is shrunk, written back to
 * its file and shown rotated, and cleanUp deletes the files unless isSubmitted is set.
 */
package com.belbetra.navicm.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.CldLocator;
import com.belbetra.cm.online.api.CldKrcReportUtil;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.HMISearchUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.entity.ViewLoad;
import com.belbetra.navicm.notice.CldTipsNotifactionHelper;
import com.belbetra.navicm.util.CLDPhotoHelper;
import com.belbetra.navicm.util.CldBitmapsHelper;
import com.belbetra.navicm.util.CldFile;
import com.belbetra.navicm.util.InputMethodHelper;
import com.belbetra.navicm.util.MyTextWatcher;
import com.belbetra.navicm.util.RegexHelper;
import com.belbetra.ols.sap.bean.CldSapKPubParm;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Mode fragment for the M34 layout; every widget is found by its name in that layout, so the names
 * used in initControls must match it.
 */
@SuppressLint("ResourceAsColor")
/*****************************************************
 * 事件主动上报
 *****************************************************/
public class CM_Mode_M34 extends BaseHFModeFragment {
	/**
	 * Tag for every Log.d call in this class.
	 */
	private static final String TAG = "M34";
	/** 返回 */
	private static final int WIDGET_ID_BTN_M34_RETURN = 100;
	/** 拍照 */
	private static final int WIDGET_ID_BTN_M34_TAKE_PHOTO = 101;
	/** 删除照片 */
	private static final int WIDGET_ID_BTN_M34_DEL_PHOTO = 102;
	/** 事故 */
	private static final int WIDGET_ID_BTN_M34_ACCIDENT = 103;
	/** 拥堵 */
	private static final int WIDGET_ID_BTN_M34_JAM = 104;
	/** 检查 */
	private static final int WIDGET_ID_BTN_M34_CHECK = 105;
	/** 小心慢行 */
	private static final int WIDGET_ID_BTN_M34_CAREFUL = 106;
	/** 其它 */
	private static final int WIDGET_ID_BTN_M34_OTHER = 107;
	/** 逆行 */
	private static final int WIDGET_ID_BTN_M34_REVERSE = 108;
	/** 顺行 */
	private static final int WIDGET_ID_BTN_M34_FORWARD = 109;
	/** 提交 */
	private static final int WIDGET_ID_BTN_M34_SUBMIT = 110;
	//拍照
	private HFImageWidget imgTakePhoto;			// 拍照按钮上的“相机”图片
	/**
	 * The camera pair (btnTakePhoto, imgTakePhoto) and the delete pair (btnDelPhoto, imgDel) are
	 * always shown opposite each other by showTakePhotoControls.
	 */
	private HFButtonWidget btnTakePhoto;
	// 删除
	private HFImageWidget imgDel;
	private HFButtonWidget btnDelPhoto;
	// 事故 拥堵等类型
	private HFButtonWidget btnAccident;
	/**
	 * Bound to WIDGET_ID_BTN_M34_JAM in initControls, so clicking it sets EvtReason to 2.
	 */
	private HFButtonWidget btnCycleRacing;
	/**
	 * Bound to WIDGET_ID_BTN_M34_CHECK, so clicking it sets EvtReason to 1.
	 */
	private HFButtonWidget btnVisit;
	private HFButtonWidget btnCareful;
	private HFButtonWidget btnOther;
	// 逆行 顺行
	private HFButtonWidget btnReverse;
	/**
	 * This is the layout widget btnDirectiontravel, bound to WIDGET_ID_BTN_M34_FORWARD.
	 */
	private HFButtonWidget btnForward;
	
	/**
	 * One single-element array per event-type button; toogleBtn reads only index 0 and matches by
	 * id, so list order does not matter.
	 */
	private ArrayList<HFBaseWidget[]> btnReasonList;
	/**
	 * Holds btnReverse once and btnForward twice; each visit applies the same id test, so the
	 * painted result equals a single entry.
	 */
	private ArrayList<HFBaseWidget[]> btnDirectionList;
	
	private HFImageWidget imgBGPicture; // 背景
	private HFEditWidget edtContent; // 内容描述
	private HFLabelWidget lblNumberpages; // 字数显示
	private int EvtRewardNum; // 奖励积分
	/**
	 * Sent as iEventDirect; the reverse button sets 2 and the forward button sets 1.
	 */
	private int EvtDirection = 1;// 方向(1-顺行，2-逆行，可选)
	/**
	 * Sent as iEventType; clicks set 3 for accident, 2 for jam, 1 for check, 11 for careful and 5
	 * for other, and the default 2 matches the jam button preselected in initControls.
	 */
	private int EvtReason = 2; // 事件类型
	/**
	 * Only assigned here, so every report carries iEventSource 2.
	 */
	private int EvtSource = 2; // 事件来源
	/**
	 * Read from the edit box only at submit time, not while the user types.
	 */
	private String Content = ""; // 描述（可选）
	private String RoadDesc = "";// 位置/道路描述（可选）
	private String PhotoFileName = null;
	/**
	 * Never assigned in this class, but still passed to the report as voicePath and to deleteFile
	 * in cleanUp.
	 */
	private String VoiceFileName = null;
	/**
	 * Widget id of the selected event-type button, not the EvtReason code; kept so onResume can
	 * repaint the same selection.
	 */
	private int currentPresse=0;
	/**
	 * Widget id of the selected direction button; the initial 1 is replaced with the forward id in
	 * initControls.
	 */
	private int currentDirection=1;
	/**
	 * Request codes matched in onActivityResult; only the take-photo code is launched from this
	 * class.
	 */
	public static final int PHOTO_REQUEST_TAKEPHOTO = 2000;		// 拍照
	public static final int PHOTO_REQUEST_GALLERY = 2001; 		// 相册选取
	public static final int  PHOTO_REQUEST_CUT = 2002;				// 裁剪
	private HFLabelWidget lblPoiName;
	/**
	 * Bitmap from a gallery or crop result; cleanUp recycles it and sets it to null.
	 */
	private Bitmap picBitmap;
	/**
	 * Native view behind imgBGPicture; every photo preview is set on it.
	 */
	private ImageView imgView;
	/**
	 * Set just before reportEvent so that cleanUp keeps the photo file and the displayed bitmap
	 * once a report has been handed off.
	 */
	private boolean isSubmitted;

	@Override
	protected String getModeName() {
		// Layout file the base fragment loads; the widget names looked up in initControls must
		// exist in it.
		return "M34.lay";
	}

	@Override
	protected boolean onInit() {
		// Controls are wired before the base class finishes its own init.
		initControls();
		return super.onInit();
	}
	private void initControls() {
		// One listener instance serves every button and dispatches on the widget id.
		HMIOnCtrlClickListener listener = new HMIOnCtrlClickListener();
		// Each call pairs a numeric id with a layout widget name; onClick switches on these ids,
		// so an id and its name must stay paired.
		HMIModeUtils.initControl(WIDGET_ID_BTN_M34_RETURN, this, "btnReturn", listener, true, true);
		HMIModeUtils.initControl(WIDGET_ID_BTN_M34_TAKE_PHOTO, this, "btnTakePhoto", listener, true, true);
		HMIModeUtils.initControl(WIDGET_ID_BTN_M34_DEL_PHOTO, this, "btnOperation", listener, true, true);
		HMIModeUtils.initControl(WIDGET_ID_BTN_M34_ACCIDENT, this, "btnAccident", listener, true, true);
		HMIModeUtils.initControl(WIDGET_ID_BTN_M34_JAM, this, "btnCycleRacing", listener, true, true);
		HMIModeUtils.initControl(WIDGET_ID_BTN_M34_CHECK, this, "btnVisit", listener, true, true);
		HMIModeUtils.initControl(WIDGET_ID_BTN_M34_CAREFUL, this, "btnCareful", listener, true, true);
		HMIModeUtils.initControl(WIDGET_ID_BTN_M34_OTHER, this, "btnOther", listener, true, true);
		HMIModeUtils.initControl(WIDGET_ID_BTN_M34_REVERSE, this, "btnReverse", listener, true, true);
		HMIModeUtils.initControl(WIDGET_ID_BTN_M34_FORWARD, this, "btnDirectiontravel", listener, true, true);
		HMIModeUtils.initControl(WIDGET_ID_BTN_M34_SUBMIT, this, "btnSubmit", listener, true, true);
		
		lblPoiName = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblPlacebackground");
		// Looks up the map center point asynchronously; the result reaches handler with what 50012
		// on success or 50013 on failure, and handler acts only on 50012.
		ViewLoad mViewLoad = new ViewLoad(HMISearchUtils.getCenterWPoint(sysEnv),false, null, -1, -1);
		mViewLoad.setMsgWhatSucced(50012);
		mViewLoad.setMsgWhatFail(50013);
		mViewLoad.setHandler(handler);
		mViewLoad.showAsyn();
		
		imgBGPicture = (HFImageWidget) HMIModeUtils.findWidgetByName(this,
				"imgBGPicture");
		
		// FIT_XY stretches every preview to fill the widget regardless of its aspect ratio.
		imgView = (ImageView) imgBGPicture.getObject();
		imgView.setScaleType(ImageView.ScaleType.FIT_XY);
		btnTakePhoto=(HFButtonWidget)HMIModeUtils.findWidgetByName(this,"btnTakePhoto");
		btnDelPhoto=(HFButtonWidget)HMIModeUtils.findWidgetByName(this,"btnOperation");
		imgTakePhoto=(HFImageWidget)HMIModeUtils.findWidgetByName(this,"imgTakePhoto");
		imgDel=(HFImageWidget)HMIModeUtils.findWidgetByName(this,"imgoperation");
		
		btnAccident=(HFButtonWidget)HMIModeUtils.findWidgetByName(this,"btnAccident");
		btnCycleRacing=(HFButtonWidget)HMIModeUtils.findWidgetByName(this,"btnCycleRacing");
		btnVisit=(HFButtonWidget)HMIModeUtils.findWidgetByName(this,"btnVisit");
		btnCareful=(HFButtonWidget)HMIModeUtils.findWidgetByName(this,"btnCareful");
		btnOther=(HFButtonWidget)HMIModeUtils.findWidgetByName(this,"btnOther");
		
		btnReverse=(HFButtonWidget)HMIModeUtils.findWidgetByName(this,"btnReverse");
		btnForward=(HFButtonWidget)HMIModeUtils.findWidgetByName(this,"btnDirectiontravel");
		
		lblNumberpages = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblNumberpages");
		lblNumberpages.setVisible(true);
		// Starts at 0/25 to match the empty edit box and the 25-character limit given to
		// MyTextWatcher.
		lblNumberpages.setText("0/25");
		
		HFButtonWidget btnDelete = (HFButtonWidget) HMIModeUtils.findWidgetByName(
				this, "btnDelete");
		btnDelete.setVisible(true);
		
		edtContent = (HFEditWidget) HMIModeUtils.findWidgetByName(this, "edtBGEdit");
		EditText edt = (EditText) edtContent.getObject();
		edt.setSingleLine(false);
		edt.setInputType(InputType.TYPE_CLASS_TEXT);
		edt.setFocusable(true);
		
		// The watcher gets the delete button's view, the limit 25 and the message toasted when the
		// limit is reached; isInputValid accepts every input, so only the watcher's own limit
		// restricts typing.
		edt.addTextChangedListener(new MyTextWatcher(getContext(), edt,btnDelete.getObject(), 25, "已达最多字数",
				new MyTextWatcher.OnTextChangeListener() {
					@Override
					public void onTextChange(EditText edt) {
						// After seven characters are typed the label reads "7/25".
						String numpage = edt.getText().length() + "/" + 25;
						lblNumberpages.setText(numpage);
					}

					@Override
					public boolean isInputValid(EditText mEdtText,
							String newInput) {

						return true;
					}
				}));
		edtContent.setCursorResource(R.drawable.input_cursor);
		
		btnReasonList=new ArrayList<HFBaseWidget[]>();
		HFBaseWidget[] btnReason0=new HFBaseWidget[]{btnAccident};
		btnReasonList.add(btnReason0);
		HFBaseWidget[] btnReason2=new HFBaseWidget[]{btnCycleRacing};
		btnReasonList.add(btnReason2);
		HFBaseWidget[] btnReason1=new HFBaseWidget[]{btnVisit};
		btnReasonList.add(btnReason1);
		HFBaseWidget[] btnReason3=new HFBaseWidget[]{btnCareful};
		btnReasonList.add(btnReason3);
		HFBaseWidget[] btnReason4=new HFBaseWidget[]{btnOther};
		btnReasonList.add(btnReason4);
		
		
		btnDirectionList=new ArrayList<HFBaseWidget[]>();
		HFBaseWidget[] btnDirection2=new HFBaseWidget[]{btnReverse};
		btnDirectionList.add(btnDirection2);
		HFBaseWidget[] btnDirection1=new HFBaseWidget[]{btnForward};
		btnDirectionList.add(btnDirection1);
		HFBaseWidget[] btnDirection0=new HFBaseWidget[]{btnForward};
		btnDirectionList.add(btnDirection0);
		
		
		// Starts with the camera pair visible and the delete pair hidden.
		showTakePhotoControls(true);
		// Preselects jam, matching EvtReason 2, and forward, matching EvtDirection 1; toogleBtn
		// runs once per group because each call repaints only one list.
		currentPresse = WIDGET_ID_BTN_M34_JAM;
		currentDirection=WIDGET_ID_BTN_M34_FORWARD;
		toogleBtn(currentPresse);
		updateEventTypeIcons(currentPresse);
		toogleBtn(currentDirection);

	}
	
	/**
	 * true shows the camera pair and hides the delete pair; false does the opposite.
	 */
	private void showTakePhotoControls(boolean isTakePhoto){
		btnTakePhoto.setVisible(isTakePhoto);
		imgTakePhoto.setVisible(isTakePhoto);
		btnDelPhoto.setVisible(!isTakePhoto);
		imgDel.setVisible(!isTakePhoto);
		
	}
	
	/**
	 * Picks the direction list for the reverse and forward ids and the reason list for any other
	 * id, then gives the matching button its click drawable and blue text and every other button
	 * in that list its default drawable. toogleBtn(104) walks btnReasonList, highlights
	 * btnCycleRacing and resets the other four; an id found in neither list leaves every reason
	 * button in its default look.
	 */
	private void toogleBtn(int id){
		List<HFBaseWidget[]> btnWidgetList;
		if(WIDGET_ID_BTN_M34_REVERSE==id ||WIDGET_ID_BTN_M34_FORWARD==id){
			btnWidgetList=btnDirectionList;
		}else{
			btnWidgetList=btnReasonList;
		}
		
		
		
		
		for (HFBaseWidget[] btn : btnWidgetList) {
			HFButtonWidget btnWidget=(HFButtonWidget)btn[0];
			if (id==btnWidget.getId()){
				Drawable resource=btnWidget.getClickDrawable().getBitmap();
				((Button) btnWidget.getObject()).setBackgroundDrawable(resource);
				((Button) btnWidget.getObject()).setTextColor(Color.rgb(0x00, 0x8a, 0xff));
			}else{
				Drawable resource=btnWidget.getDefaultDrawable().getBitmap();
				((Button) btnWidget.getObject()).setBackgroundDrawable(resource);
				((Button) btnWidget.getObject())
						.setTextColor(R.color.white);
			}
		}
	}
    /*
	 * 根据选中的事件类型切换各类型图标
	 */
	public void updateEventTypeIcons(int id) {
		// In each case one image gets the drawable id one above its base and the other four keep
		// their base ids; JAM sets imgCycleRacing to 41821 rather than 41820. An id with no case,
		// such as a direction id, changes nothing.
		HFImageWidget image_cs=getImage("imgCycleRacing");
		HFImageWidget image_sai=getImage("imgAccident");
		HFImageWidget image_l=getImage("imgVisit");
		HFImageWidget image_c=getImage("imgCareful");
		HFImageWidget image_q=getImage("imgOther");
		switch (id) {
		case WIDGET_ID_BTN_M34_JAM:
			HMIModeUtils.setWidgetDrawable(image_cs, 41821);
			HMIModeUtils.setWidgetDrawable(image_sai, 41810);
			HMIModeUtils.setWidgetDrawable(image_l, 41830);
			HMIModeUtils.setWidgetDrawable(image_c, 41840);
			HMIModeUtils.setWidgetDrawable(image_q, 41850);
			break;
		case WIDGET_ID_BTN_M34_ACCIDENT:
			HMIModeUtils.setWidgetDrawable(image_cs, 41820);
			HMIModeUtils.setWidgetDrawable(image_sai, 41811);
			HMIModeUtils.setWidgetDrawable(image_l,  41830);			
			HMIModeUtils.setWidgetDrawable(image_c, 41840);	
			HMIModeUtils.setWidgetDrawable(image_q, 41850);	
			break;
		case WIDGET_ID_BTN_M34_CAREFUL:
			HMIModeUtils.setWidgetDrawable(image_cs, 41820);
			HMIModeUtils.setWidgetDrawable(image_sai, 41810);
			HMIModeUtils.setWidgetDrawable(image_l,  41830);			
			HMIModeUtils.setWidgetDrawable(image_c, 41841);	
			HMIModeUtils.setWidgetDrawable(image_q, 41850);	
			break;
		case WIDGET_ID_BTN_M34_CHECK:
			HMIModeUtils.setWidgetDrawable(image_cs, 41820);
			HMIModeUtils.setWidgetDrawable(image_sai, 41810);
			HMIModeUtils.setWidgetDrawable(image_l, 41831);
			HMIModeUtils.setWidgetDrawable(image_c, 41840);
			HMIModeUtils.setWidgetDrawable(image_q, 41850);
			break;
		case WIDGET_ID_BTN_M34_OTHER:
			HMIModeUtils.setWidgetDrawable(image_cs, 41820);
			HMIModeUtils.setWidgetDrawable(image_sai, 41810);
			HMIModeUtils.setWidgetDrawable(image_l,  41830);			
			HMIModeUtils.setWidgetDrawable(image_c, 41840);	
			HMIModeUtils.setWidgetDrawable(image_q, 41851);	
			break;
		}
	}
	
	/**
	 * The sensitive-word check runs first; a hit toasts the word and returns without reporting or
	 * leaving the mode. If the asset cannot be opened, the IOException is only printed and
	 * submission goes on unchecked.
	 */
	private void reportEvent(){
		Content = edtContent.getText().toString();
		AssetManager am = getContext().getAssets();
		InputStream is = null;
		try {
			is = am.open("sensitiveword");
			String sensitiveword=RegexHelper.containSensitiveWord(is, Content);
			// TextUtils.isEmpty treats both null and "" as no sensitive word found.
			if (!TextUtils.isEmpty(sensitiveword)) {
				Toast.makeText(getContext(), "不能包含敏感词 : \n"+sensitiveword, Toast.LENGTH_SHORT)
						.show();
				return;
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
			if (null != is) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		CldLocator.GPSPosInfo mInfo = CldKrcReportUtil.getInstance(getContext())
				.getGpsPosInfo();
		
		CldSapKPubParm.CldEventReportInfor eventInfo = new CldSapKPubParm.CldEventReportInfor();
		
		// With no position info, fixed coordinates are sent and direction, road, cell and speed
		// keep the object's defaults.
		if(mInfo != null)
		{
			eventInfo.iDirection = mInfo.nDirection;
			eventInfo.lX = mInfo.x;
			eventInfo.lY = mInfo.y;
			eventInfo.lZ = mInfo.z;
			eventInfo.lRoadUid = mInfo.lRoadUId;
			eventInfo.lCellId = mInfo.lCellId;
			if(mInfo.gpsInfo != null){
				// Speeds are multiplied by 1000 and truncated, so 12.3456 becomes 12345.
				eventInfo.lSpeed = (int) (mInfo.gpsInfo.dSpeed * 1000);
				eventInfo.lSpeedAvg = (int) (mInfo.gpsInfo.dAvgSpeed * 1000);
			}
		}
		else
		{
			// Fixed coordinates, each scaled by 100, with z set to 0.
			eventInfo.lX = 4108172*100;
			eventInfo.lY = 813625*100;
			eventInfo.lZ = 0;
		}
		
		
		
		
		
		// The int codes are narrowed to short for the report object.
		eventInfo.iEventDirect = (short)EvtDirection;
		eventInfo.iEventType = (short)EvtReason;
		eventInfo.iEventSource = (short)EvtSource;
		eventInfo.sEventContent = Content;
		eventInfo.sRoadDescribe = RoadDesc;
		eventInfo.photoPath = PhotoFileName;
		eventInfo.voicePath = VoiceFileName;
		eventInfo.lRegionCode = CldLocator.getLocationDistrictID();
		Log.d(TAG, "PhotoFileName : " + eventInfo.photoPath);
		CldKrcReportUtil.getInstance(getApplication()).reportEvent(eventInfo, 60000);
		
		Toast.makeText(getContext(), "正在提交报料...", Toast.LENGTH_SHORT).show();

		// The Handler is created on the calling thread, so the notification with id 200 is cleared
		// two seconds later, after this mode has already returned.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				CldTipsNotifactionHelper.clearNotification(
						NaviAppCtx.getAppContext(), 200);
			}
		}, 2000);
		
		// The type code is always sent; the photo flag is added only when a photo path exists.
		HashMap<String, String> evtParam = new HashMap<String, String>();
		evtParam.put("CMRC_REPORT_TYPE", "" + EvtReason);
		if(!TextUtils.isEmpty(PhotoFileName)){
			evtParam.put("CMRC_REPORT_PHOTO", "TAKE_PHOTO");
		}
		NaviAppUtil.onUmengEvent("CMRC_REPORT", evtParam);
		// Leaves the mode right after the handoff, without waiting for any result of the report.
		HFModesManager.returnMode();
	}

	/*****************************************************
	 * 控件点击事件
	 *****************************************************/
	protected class HMIOnCtrlClickListener implements
			HFBaseWidget.HFOnWidgetClickInterface {

		/**
		 * Type buttons update currentPresse, EvtReason, the button look and the type icons;
		 * direction buttons update only currentDirection, EvtDirection and the button look.
		 */
		@Override
		public void onClick(HFBaseWidget sender) {
			int nWdgID = sender.getId();
			switch (nWdgID) {
			case WIDGET_ID_BTN_M34_RETURN: // 返回
				HFModesManager.returnMode();
				break;
			case WIDGET_ID_BTN_M34_TAKE_PHOTO:
				// Each tap makes a new timestamped path; the camera writes to this file URI and
				// onActivityResult reads the image back through PhotoFileName.
				PhotoFileName=getPhotoFileName();
				Uri fileUri = Uri.fromFile(new File(PhotoFileName));
				CLDPhotoHelper.takePhoto(getActivity(), fileUri, PHOTO_REQUEST_TAKEPHOTO);	
				break;
			case WIDGET_ID_BTN_M34_DEL_PHOTO:
				// cleanUp deletes the file through PhotoFileName, so the path is cleared only
				// afterwards; the drawable is cleared after its bitmap is recycled.
				cleanUp();
				
				imgBGPicture.setImageDrawable(null);
				PhotoFileName = null;
				showTakePhotoControls(true);
				break;
			case WIDGET_ID_BTN_M34_ACCIDENT:
				currentPresse = WIDGET_ID_BTN_M34_ACCIDENT;
				EvtReason = 3;
				toogleBtn(nWdgID);
				updateEventTypeIcons(WIDGET_ID_BTN_M34_ACCIDENT);
				break;
			case WIDGET_ID_BTN_M34_JAM:
				currentPresse = WIDGET_ID_BTN_M34_JAM;
				EvtReason = 2;
				toogleBtn(nWdgID);
				updateEventTypeIcons(WIDGET_ID_BTN_M34_JAM);
				break;
			case WIDGET_ID_BTN_M34_CHECK:
				currentPresse = WIDGET_ID_BTN_M34_CHECK;
				EvtReason = 1;
				toogleBtn(nWdgID);
				updateEventTypeIcons(WIDGET_ID_BTN_M34_CHECK);
				break;
			case WIDGET_ID_BTN_M34_CAREFUL:
				currentPresse = WIDGET_ID_BTN_M34_CAREFUL;
				EvtReason = 11;
				toogleBtn(nWdgID);
				updateEventTypeIcons(WIDGET_ID_BTN_M34_CAREFUL);
				break;
			case WIDGET_ID_BTN_M34_OTHER:
				currentPresse = WIDGET_ID_BTN_M34_OTHER;
				EvtReason = 5;
				toogleBtn(nWdgID);
				updateEventTypeIcons(WIDGET_ID_BTN_M34_OTHER);
				break;
			case WIDGET_ID_BTN_M34_REVERSE:
				currentDirection=WIDGET_ID_BTN_M34_REVERSE;
				EvtDirection=2;
				toogleBtn(nWdgID);
				break;
			case WIDGET_ID_BTN_M34_FORWARD:
				currentDirection=WIDGET_ID_BTN_M34_FORWARD;
				EvtDirection=1;
				toogleBtn(nWdgID);
				break;
			case WIDGET_ID_BTN_M34_SUBMIT:
				// Submission proceeds only when isFastDoubleClick returns true, and isSubmitted is
				// set before reportEvent.
				if (NaviAppUtil.isFastDoubleClick()) {
					isSubmitted=true;
					reportEvent();
				}
				break;
			}
		}
	}
	
	/**
	 * Builds <appPath>/cache/camera/IMG_yyyyMMdd_HHmmss.jpg and creates the folder if it is
	 * missing; two taps in the same second produce the same name.
	 */
	protected String getPhotoFileName() {
		String appPath= NaviAppCtx.getAppPath();
		// Adds the separator so that appPath and "cache/camera/" join into one valid path.
		if (!appPath.endsWith("/")) {
			appPath+= "/";
		}
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		String fileName = dateFormat.format(date)+".jpg";
		String camPath = appPath+"cache/camera/";
		File f=new File(camPath);
		if (!f.exists()) {
			f.mkdirs();
		}

		return camPath + fileName;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult");

		// On a result other than RESULT_OK only a take-photo request clears the path, so a
		// cancelled capture is neither reported nor later deleted.
		if (resultCode == Activity.RESULT_OK) {	
			switch (requestCode) {
			/*
			 * 相册
			 */
			case PHOTO_REQUEST_GALLERY:
				if (data != null) {
					Log.d(TAG, "相册选取返回, pic path : " + data.getData().toString());
					picBitmap=(Bitmap) data.getExtras().get("data");
					imgView.setImageBitmap(picBitmap);
					showTakePhotoControls(false);
					
				}
				break;
			/*
			 * 拍摄
			 */
			case PHOTO_REQUEST_TAKEPHOTO: {
				Log.d(TAG, "拍照返回");
				try {
					// For a landscape photo the view's width and height are swapped as decode
					// targets; a 4000x3000 photo shown in a 600x400 view gives w=400, h=600, so
					// the decode target is 200x300.
					CldBitmapsHelper.PicSize picSize=CldBitmapsHelper.getPicSize(PhotoFileName);
					Log.d(TAG, "pic w : "+picSize.width +", h : "+picSize.height);
					int w,h;
					if (picSize.width>picSize.height) {
						w = imgView.getHeight();
						h = imgView.getWidth();
						Log.d(TAG, "横向拍照，需旋转图片");
					}else{
						w = imgView.getWidth();
						h = imgView.getHeight();
					}
					Bitmap bmp = CldBitmapsHelper.decodeBitmapFromFile(PhotoFileName, w/2, h/2);
					
					if (bmp!=null) {
						// Replaces the camera's file with a recompressed copy, so the path sent at
						// submit points to the smaller image.
						Bitmap smallbitmap=CldBitmapsHelper.compressImage(bmp, 40);
						CldBitmapsHelper.saveBitmap2File(PhotoFileName, smallbitmap, 80);
						
						// The preview is always rotated by 90 degrees, whatever the photo's
						// orientation.
						Matrix matrix = new Matrix();
						matrix.reset();
						matrix.postRotate(90);
						Bitmap dbmp = Bitmap.createBitmap(bmp, 0, 0,
								bmp.getWidth(), bmp.getHeight(), matrix, true);

						imgView.setImageBitmap(dbmp);
						// bmp is recycled only after the rotated bitmap has been built from it.
						if (bmp != null && !bmp.isRecycled())
							bmp.recycle();
						Log.d(TAG, "成功加载拍照图片");
					}
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					Log.d(TAG, "oom");
				} catch (Exception e) {
					e.printStackTrace();
					Log.d(TAG, "Exception");
				}
				showTakePhotoControls(false);
			}
				break;
				/*
				 * 将裁剪之后的图片显示出来
				 */
				case PHOTO_REQUEST_CUT:
					if (data != null) {
						Log.d(TAG, "裁剪返回 ");
						Bundle extras = data.getExtras();
						if(extras!=null){
							// A crop result carries its bitmap in the "data" extra, kept in
							// picBitmap so that cleanUp can recycle it.
							picBitmap=extras.getParcelable("data"); 
							imgView.setImageBitmap(picBitmap);
							showTakePhotoControls(false);
						}
					}
					
					break;
			default:
				break;
			}
			// The base class sees the result only when it is RESULT_OK.
			super.onActivityResult(requestCode, resultCode, data);
		} else if (requestCode == PHOTO_REQUEST_TAKEPHOTO) {
			PhotoFileName = null;
		}
	}
	
	
	@Override
	public void onDestroy() {
		// Leaving without submitting deletes the photo and voice files before the base class tears
		// down.
		cleanUp();
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		// Repaints from the stored widget ids so the highlighted buttons match the current codes
		// when the mode returns.
		toogleBtn(currentPresse);
		updateEventTypeIcons(currentPresse);
		toogleBtn(currentDirection);
		super.onResume();
	}

	private void cleanUp() {
		// Setting picBitmap to null makes a second call skip it.
		if (picBitmap != null && !picBitmap.isRecycled()) {
			picBitmap.recycle();
			picBitmap = null;
		}
		
		if (!isSubmitted) {
			// ImageView.setImageBitmap installs a BitmapDrawable, which this cast relies on.
			Drawable drawable = imgView.getDrawable();
			if (drawable != null) {
				Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
				if (bmp != null && !bmp.isRecycled()) {
					bmp.recycle();
				}
			}
			CldFile.deleteFile(PhotoFileName);
			CldFile.deleteFile(VoiceFileName);
		}
		
	}
	
	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
		// A back-key release leaves the mode and consumes the event; every other event goes to the
		// base class.
		if (event.getEventType() == HPWidgetEventType.eWidgetEventType_Key) {
			HPWidgetEvent.HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
			if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {// 返回键
				if (event.getEventSubtype() == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
					Log.d(TAG, "input show : "+InputMethodHelper.isSoftInputShow(getActivity()));
					HFModesManager.returnMode();
					return true;
				}
			}
		}
		
		return super.onMessageProc(event);
	}
	/**
	 * msg.obj is read as a String; null or empty text is ignored before msg.what is checked, and
	 * only 50012 updates the place label.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String snapShootPath = (String) msg.obj;
			if (TextUtils.isEmpty(snapShootPath)) {
				return;
			}
			switch (msg.what) {
			case 50012:
				// 显示位置名称
				lblPoiName.setText(snapShootPath);
				break;
			default:
				break;
			}
		};
	};
}
