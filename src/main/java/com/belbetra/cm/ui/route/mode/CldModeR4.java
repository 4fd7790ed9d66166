/*
 * Shows the route destination shortcuts: point on map, home, company, common places, history and
 * K-friends. Home and company come from the first two frequently-used entries. A stored entry
 * starts route planning, and an empty one opens a place picker whose listener saves the choice
 * into that slot. The click handler records the slot in operateType, which the picker listener and
 * the rename dialog read later. Route-calculation messages and the back key drive the progress
 * dialog and mode changes.
 */
package com.belbetra.cm.ui.route.mode;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.favorites.mode.CldModeM4A;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.ui.search.util.PoiSelectedBean;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.ToastDialog;
import com.belbetra.cm.util.callnavi.CldCallNaviUtil;
import com.belbetra.cm.util.control.CldEditDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.setting.CldComAddressUtil;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.favorites.FavoritePoiInfo;
import com.belbetra.mapapi.favorites.OffenUsedManager;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.nv.env.CldNvBaseEnv;

import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.List;

/**
 *绘制路线界面4
 */


public class CldModeR4 extends BaseHFModeFragment implements
        CldProgress.CldProgressListener {
	/**
	 * Resources of the hosting activity, set in initData and passed to the shared landscape click
	 * handler.
	 */
	private Resources mReources;
	private HFButtonWidget btnHome;
	private HFButtonWidget btnCompany;
	private HFLabelWidget lblHome;
	private HFLabelWidget lblSet;
	private HFLabelWidget lblCompany;
	private HFLabelWidget lblSet1;
	private HFButtonWidget btnKFriends;
	private HFButtonWidget btnCommonPlace;
    /**
     * Entries taken from frequently-used slots 0 and 1; an empty displayName means the slot is
     * unset.
     */
    private FavoritePoiInfo home_pOffenUsed;
    private FavoritePoiInfo commpany_OffenUsed;
    /**
     * "0" for home or "1" for company, set by the click handler before the picker opens and parsed
     * as a slot index by the picker listener and rename dialog; null until one of those buttons is
     * clicked.
     */
    private String operateType;
	/**
	 * Local widget ids bound in initControls and matched in the click switch.
	 */
	private final int WIDGET_ID_BTN_POINT = 1;
	private final int WIDGET_ID_BTN_HOME = 2;
	private final int WIDGET_ID_BTN_COMPANY = 3;
	private final int WIDGET_ID_BTN_COMMONPLACE = 4;
	private final int WIDGET_ID_BTN_HISTORY = 5;
	private final int WIDGET_ID_BTN_KFRIENDS = 6;
	private HMIONCtrlClickListener mClickListener = null;
	/**
	 * Upper limit on entries requested from the frequently-used store.
	 */
	private int maxCount = 5;

	@Override
	protected String getModeName() {
		return "R4.lay";
	}

	@Override
	protected boolean onInit() {
		// initLayers must run before initControls because it creates mClickListener, which every
		// bindControl call receives.
		initData();
		initLayers();
		initControls();
		setOnMessageListener(new HMIOnMessageListener());
		return super.onInit();
	}

	@Override
	protected boolean initControls() {
		// Common landscape controls are bound first; onClick offers every click to their shared
		// handler before its own switch.
		CldModeUtils.initCommonLandControls(getCurrentMode(), mClickListener);
		bindControl(WIDGET_ID_BTN_POINT, "btnPoint", mClickListener);
		bindControl(WIDGET_ID_BTN_HOME, "btnHome", mClickListener);
		bindControl(WIDGET_ID_BTN_COMPANY, "btnCompany", mClickListener);
		bindControl(WIDGET_ID_BTN_COMMONPLACE, "btnCommonPlace", mClickListener);
		bindControl(WIDGET_ID_BTN_HISTORY, "btnHistory", mClickListener);
		bindControl(WIDGET_ID_BTN_KFRIENDS, "btnKFriends", mClickListener);
		btnHome = getButton(WIDGET_ID_BTN_HOME);
		btnCompany = getButton(WIDGET_ID_BTN_COMPANY);
		lblHome = getLabel("lblHome");
		lblSet = getLabel("lblSet");
		lblCompany = getLabel("lblCompany");
		lblSet1 = getLabel("lblSet1");
		btnKFriends = getButton("btnKFriends");
		btnCommonPlace = getButton("btnCommonPlace");
		sysEnv = CldNvBaseEnv.getHpSysEnv();
		// Fills the home and company buttons once controls are bound.
		initHome();
		return true;
	}

	/**
	 * Refreshes the K-friends and common-place counts, then reloads home and company and toggles
	 * each button between its label and the hint labels.
	 */
	private void initHome() {
		btnKFriends.setText("K友指路(" + CldComAddressUtil.initData() + ")");
		btnCommonPlace.setText("常用地点(" + CldComAddressUtil.getadressdata() + ")");
		// Fresh empty entries stand in when the store returns nothing, so the empty-name checks
		// below show the hint labels.
		home_pOffenUsed = new FavoritePoiInfo();
        commpany_OffenUsed = new FavoritePoiInfo();
		List<FavoritePoiInfo> offenusedinfos = OffenUsedManager.getInstance().getAllOffenUsedInfos(maxCount);
			// Each pass reads the same positions 0 and 1, so the loop gives the same result as one
			// read; an empty list leaves the placeholders.
			for (int i = 0; i < offenusedinfos.size(); i++) {
				home_pOffenUsed = offenusedinfos.get(0);
				commpany_OffenUsed = offenusedinfos.get(1);
			}
		// For example, a home entry with an empty name shows lblHome and lblSet and clears the
		// button text.
		if (TextUtils.isEmpty(home_pOffenUsed.displayName)) {
			lblHome.setVisible(true);
			lblSet.setVisible(true);
			btnHome.setText("");
		} else {
			btnHome.setText("回家");
			lblHome.setVisible(false);
			lblSet.setVisible(false);
		}
		if (TextUtils.isEmpty(commpany_OffenUsed.displayName)) {
			lblCompany.setVisible(true);
			lblSet1.setVisible(true);
			btnCompany.setText("");
		} else {
			btnCompany.setText("去公司");
			lblCompany.setVisible(false);
			lblSet1.setVisible(false);
		}
	}

	@Override
	protected boolean initLayers() {
		mClickListener = new HMIONCtrlClickListener();
		// Returns false after creating the listener.
		return false;
	}

	private void initData() {
		mReources = getActivity().getResources();
	}

	/**
	 * Writes only slots 0 and 1; any other index just redraws the buttons.
	 */
	private void setOfftenUse(FavoritePoiInfo mHPOffenUsedItem,int exsitIndex,int index) {
		if(index == 0 || index == 1){
 			OffenUsedManager.getInstance().modify(index, mHPOffenUsedItem);
		}
		initHome();
	}
	

	protected class HMIONCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget widget) {
			// Ids handled by the shared landscape handler end here.
			if (CldModeUtils.onCommClickLandHandler(CldModeR4.this,
					widget.getId(), CldNvBaseEnv.getHpSysEnv(),
					mReources, getApplication())) {
				return;
			}
			// Clears any earlier picker listener; only the home and company cases register a new
			// one.
			CldPoiSearchUtil.setmPoiSelectedListner(null);
		    // Emptiness comes from the entries cached by the last initHome.
		    boolean isHomeEmpty = true;
        	if(home_pOffenUsed != null && !TextUtils.isEmpty(home_pOffenUsed.displayName)){
        		isHomeEmpty = false;
        	} 
        	 boolean isCompanyEmpty = true;
         	if(commpany_OffenUsed != null && !TextUtils.isEmpty(commpany_OffenUsed.displayName)){
         		isCompanyEmpty = false;
         	} 
		switch (widget.getId()) {
		case WIDGET_ID_BTN_POINT:// 点一下
			HFModesManager.createMode(CldModeM4A.class);
			break;
		case WIDGET_ID_BTN_HOME:
			operateType = "0";
			if(isHomeEmpty){
    	    	// Registers the picker listener with code 5, or 6 for company, then pushes
    	    	// CldModeF34 with a FromMode extra naming the slot.
    	    	CldModeUtils.getPointFromS1H(getContext(),5,new OnPoiSelectedListner());
	            Intent intent = new Intent();
	            intent.putExtra("FromMode", "Home");
	            HFModesManager.addMode(intent,CldModeF34.class);
			}else{
			 HPRoutePlanAPI.HPRPPosition mDesPosition = new HPRoutePlanAPI.HPRPPosition();
             HPDefine.HPWPoint point = new HPDefine.HPWPoint();
             // Longitude becomes X and latitude Y, cast to long, which drops the fraction (116.9
             // becomes 116).
             point.setX((long)home_pOffenUsed.location.longitude);
             point.setY((long)home_pOffenUsed.location.latitude);
             mDesPosition.setPoint(point);
             mDesPosition.setName(home_pOffenUsed.displayName);
             CldDriveRouteUtil.calRoute(mDesPosition);		
             // Records an address-type destination for route statistics.
             CldNvStatistics.mRoute.EndPOIType = 0;
 			 CldNvStatistics.mRoute.EndSelType = CldNvStatistics.POISELTYPE_ADDRESS;
			}
			break;
		case WIDGET_ID_BTN_COMPANY:
			operateType = "1";
			if(isCompanyEmpty){
	    	      CldModeUtils.getPointFromS1H(getContext(),6,new OnPoiSelectedListner());
				  Intent intent = new Intent();
				  intent.putExtra("FromMode", "Company");
				  HFModesManager.addMode(intent,CldModeF34.class);	
			}else{
		     HPRoutePlanAPI.HPRPPosition mDesPosition = new HPRoutePlanAPI.HPRPPosition();
			 HPDefine.HPWPoint point = new HPDefine.HPWPoint();
			 point.setX((long)commpany_OffenUsed.location.longitude);
			 point.setY((long)commpany_OffenUsed.location.latitude);
			 mDesPosition.setPoint(point);
			 mDesPosition.setPoint(point);
			 mDesPosition.setName(commpany_OffenUsed.displayName);
			 CldDriveRouteUtil.calRoute(mDesPosition);
			 CldNvStatistics.mRoute.EndPOIType = 0;
			 CldNvStatistics.mRoute.EndSelType = CldNvStatistics.POISELTYPE_ADDRESS;			
		   }
			break;
		case WIDGET_ID_BTN_COMMONPLACE://常用地点  :
			Intent intent = new Intent();
			// Here FromMode is a boolean true, unlike the string value used for home and company.
			intent.putExtra("FromMode", true);
			intent.setClass(getContext(), CldModeR51B.class);
			HFModesManager.createMode(intent, 0);
			break;
		case WIDGET_ID_BTN_HISTORY://历史记录
			Intent mintent = new Intent();
			mintent.putExtra("FromMode", true);
			mintent.setClass(getContext(), CldModeR51.class);
			HFModesManager.createMode(mintent, 0);
			break;
		case WIDGET_ID_BTN_KFRIENDS:// k友指路
			HFModesManager.createMode(CldModeR51A.class);
			break;
		}
	  }
  }

   /**
    * Opens an edit dialog prefilled with the current name and a limit of 14. Confirming a changed
    * name writes the entry into slot operateType, shows a toast when modify returns 1, and redraws
    * the buttons. An unchanged name does nothing.
    */
   private void notifyaddress(final FavoritePoiInfo out_pOffenUsed,final String title) {
	        String hitString = "请输入地点名";
			CldEditDialog.createEditDialog(getContext(),
					CldEditDialog.DialogType.CommonAddress,
					title, getString(R.string.save),
					getString(R.string.cancel), out_pOffenUsed.displayName,
					hitString, 14, new CldEditDialog.EditDialogListener() {

				@Override
				public void onCancel() {
				}

				@Override
				public void onSure(String input, int recode) {
					if(!out_pOffenUsed.displayName.equals(input)){
					out_pOffenUsed.displayName = input;
					int result = OffenUsedManager.getInstance().modify(Integer.parseInt(operateType), out_pOffenUsed);
					// For the name-clash dialog title, the picker listener is also cleared.
					if("该名称已存在".equals(title)){
		  				  CldPoiSearchUtil.setmPoiSelectedListner(null);
					  }
                       if(result == 1){
                    	   ToastDialog.showToast(getContext(), "保存成功");
                       }
					 initHome();
					}
				}
			});
		}

	protected class OnPoiSelectedListner implements CldPoiSearchUtil.PoiSelectedListner{
        @Override
        public void onPoiselected(PoiSelectedBean poiInfo) {
            // Returns to R4 first so the dialogs and toasts below appear on this screen.
            HFModesManager.returnToMode("R4");
        	 if (poiInfo != null) {
           	  HPRoutePlanAPI.HPRPPosition mReturnRPPoint = new HPRoutePlanAPI.HPRPPosition();
	           HPDefine.HPWPoint mReturnPoint = new HPDefine.HPWPoint();
	           mReturnPoint.setX(poiInfo.getPoiX());
 	           mReturnPoint.setY(poiInfo.getPoiY());
	           mReturnRPPoint.setName(poiInfo.getPoiName());
	           mReturnRPPoint.setPoint(mReturnPoint);
	       	   final FavoritePoiInfo in_pOffenUsed = new FavoritePoiInfo();
	           // Name fields are set only for a non-empty name, and location only when both
	           // coordinates are positive; otherwise the fields keep their defaults.
	           if (poiInfo.getPoiName() != null && poiInfo.getPoiName().length() > 0){
	        	   in_pOffenUsed.displayName = poiInfo.getPoiName();
	        	   in_pOffenUsed.name = poiInfo.getPoiName();
			       in_pOffenUsed.address = poiInfo.getDistrictName();
			   }
			   if (poiInfo != null && poiInfo.getPoiX() > 0 && poiInfo.getPoiY() > 0){
			    	   LatLng latLng = new LatLng();
			    	   latLng.longitude = poiInfo.getPoiX();
			    	   latLng.latitude = poiInfo.getPoiY();
			    	   in_pOffenUsed.location = latLng;
			   }
			// A result of 0 or more prompts to replace the existing entry, -2 opens the rename
			// dialog, and any other value is stored straight into the slot.
			int index = OffenUsedManager.getInstance().isExsit(in_pOffenUsed);
			try {
				final int setIndex = Integer.parseInt(operateType);
				if(index>=0){//地址已存在
					CldPromptDialog.createPromptDialog(getContext(),
							getString(R.string.alreadly_address),
							getString(R.string.countie_tips),
							getString(R.string.countie),
							getString(R.string.cancel),
							new CldPromptDialog.PromptDialogListener() {
								@Override
								public void onSure() {
									// The matching entry is deleted before the selected place is
									// written into slot setIndex.
									OffenUsedManager.getInstance().delete(in_pOffenUsed);//先删除原地址,再重新设置
									OffenUsedManager.getInstance().modify(setIndex, in_pOffenUsed);
									ToastDialog.showToast(getContext(), "设置成功!");
								}

								@Override
								public void onCancel() {
								}
							});
				} else if (index == -2) { // 名称已存在
					notifyaddress(in_pOffenUsed, "该名称已存在");
				} else {
					setOfftenUse(in_pOffenUsed, -1, setIndex);
					ToastDialog.showToast(getContext(), "设置成功!");
				}
            	}
				catch(NumberFormatException ex){
					CldLog.e("NumberFormatException", "error!");
				}
            }
       }
    }
	
	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
		@Override
		public void OnHandleMessage(Context context, Message msg) {
			// 2011 shows the start toast, 2012 closes progress and enters navigation mode, 2013
			// shows the failure toast, 2166 closes progress and sets the call-navigation binding,
			// and 2164 only closes progress.
			switch (msg.what) {
			case 2011:
				CldUiRouteUtil.showCalStartToast(CldModeR4.this);
				break;
			case 2012:
				CldProgress.cancelProgress();
				CldModeUtils.enterNaviGationMode(2);
				break;
			case 2013:
				CldUiRouteUtil.showCalFailToast(getContext(), msg); // 计算失败提示
				break;
			case 2166:
				CldProgress.cancelProgress();
				CldCallNaviUtil.setCallNaviBindMobile();
				break;
			case 2164:
				CldProgress.cancelProgress();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Returning to this mode refreshes the counts and the home and company buttons, since other
	 * modes may have changed the stored entries.
	 */
	@Override
	protected boolean onReEnter() {
		btnKFriends.setText("K友指路(" + CldComAddressUtil.initData() + ")");
		btnCommonPlace.setText("常用地点(" + CldComAddressUtil.getadressdata() + ")");
		initHome();
		return super.onReEnter();
	}

	@Override
	protected boolean onMessageProc(
			HPWidgetEvent.HPWidgetEventArgument pHPWidgetEventArguments) {
		if (pHPWidgetEventArguments.getEventType() == HPWidgetEventType.eWidgetEventType_Key) {
			HPWidgetEvent.HPWidgetKeyArgument keyEvent = pHPWidgetEventArguments
					.getKeyEventArgs();
			// A back key press with the progress dialog shown cancels planning and consumes the
			// event. Without it, the screen returns to A0 and still returns false.
			if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK
					&& pHPWidgetEventArguments.getEventSubtype() == HPWidgetKeyEvent.eWidgetKeyEvent_Down) {
				if (CldProgress.isShowProgress()) {
					// 计算的时候,返回键事件
					CldDriveRouteUtil.cancleRoutePlan();
					CldProgress.cancelProgress();
					return true;
				}
				HFModesManager.returnToMode("A0");
			}
		}
		return false;
	}

	/**
	 * Progress listener callback: cancelling the progress dialog also cancels route planning.
	 */
	@Override
	public void onCancel() {
		CldDriveRouteUtil.cancleRoutePlan();
	}

}
