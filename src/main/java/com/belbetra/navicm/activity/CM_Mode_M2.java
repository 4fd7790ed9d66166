/*
 * Keeps two saved destinations, home in slot 0 and company in slot 1 of the frequently used places
 * API, and plans routes to them. Tapping an unset row opens CM_Mode_S2 with a category bundle and
 * sets CurrentCategory and ACTION_CURRENT_FROMMODE to 35. When the user comes back, onReEnter runs
 * setListContent, which writes the map point and the current POI name into the matching slot and
 * saves it. Tapping a set row runs routePlanType and then CldRouteUtil.calcRoute, and the result
 * comes back as a handler message that opens CldModeA3 or reports the failure. operateType carries
 * the chosen slot from row taps into the dialog callbacks.
 */
package com.belbetra.navicm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.navi.ui.utils.CldRouteUtil;
import com.belbetra.navicm.appframe.HMIMapSurround;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.HMIRouteUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.entity.InitializationBeansKey;
import com.belbetra.navicm.util.CldCustomDialogUtil;

import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPOffenUsedAPI;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPSysEnv;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

public class CM_Mode_M2 extends BaseHFModeFragment implements HMIModeUtils.OnAlertSelectId {
	private HPSysEnv sysEnv = null;
	/**
	 * Global variables shared with other modes; currentPoiName, fromModeName and inputString pass
	 * between this mode and CM_Mode_S2.
	 */
	private HMIModeUtils.HMIGlobalVars hmiGvp = null;
	/**
	 * Set only when a map widget exists; its center gives the route start and the point saved into
	 * a slot.
	 */
	private HPMapView mMapView = null; // 地图
	private HFMapWidget  mMapWidget = null;
	private HPRoutePlanAPI rpApi;
	private HPOffenUsedAPI hpOffenUsedAPI;// 常用地点（添加自定义位置点）
	private HFExpandableListWidget mLstCircum = null; 
	private HPPOISearchAPI pPOISearchApi;// POI搜索
	/**
	 * Rebuilt on each setListContent pass before it is filled and stored.
	 */
	private HPOffenUsedAPI.HPOffenUsedItem in_pOffenUsed;
	/**
	 * Id given to the return button in initControls and matched in HMIOnCtrlClickListener.
	 */
	private final int WIDGET_ID_BTN_BACK = 1;
	/**
	 * Static, so the category picked before CM_Mode_S2 opens can still be read when this mode is
	 * re-entered; it is cleared in initControls and after a slot is stored.
	 */
	public static String CurrentCategory = "";
	/**
	 * -1 until a row or its button is tapped, then 0 for home or 1 for company; routePlanType and
	 * the delete and edit branches read it.
	 */
	private int operateType = -1;
	/**
	 * Copied in onInit; isCalculationPathValue decides whether a route is calculated at once or a
	 * dialog is shown first.
	 */
	private InitializationBeansKey initializationBeansKey = null;
	
	@Override
	protected String getModeName() {
		return "M2.lay";

	}

	@Override
	protected boolean onInit() {
		//添加监听函数
		initializationBeansKey = HMIModeUtils.initializationBeansKey;
		initControls();
		return true;
	}

	
	private boolean initControls() {
		HMIOnCtrlClickListener controClickListener = new HMIOnCtrlClickListener();
		// Registers the return button under WIDGET_ID_BTN_BACK, so its clicks reach
		// HMIOnCtrlClickListener.
		HMIModeUtils.initControl(WIDGET_ID_BTN_BACK, this, "btnReturn", controClickListener,true, true);
		sysEnv = NaviAppCtx.getHPSysEnv();
		hpOffenUsedAPI = sysEnv.getOffenUsedAPI();
		mMapWidget = getMapWidget();		
		pPOISearchApi = sysEnv.getPOISearchAPI();
		// Clears any category left by an earlier instance, so it cannot select a slot in
		// setListContent.
		CurrentCategory = "";
		if (mMapWidget != null) {
			mMapView = mMapWidget.getMapView();
            mMapView.setCursorMode(1);
			
		}
		rpApi = sysEnv.getRoutePlanAPI();
		hmiGvp = (HMIModeUtils.HMIGlobalVars) sysEnv.getHmiGvp();

		// The adapter builds the two rows, and the group click listener handles taps on them.
		mLstCircum = (HFExpandableListWidget) HMIModeUtils.findWidgetByName(this, "lstbox");
		if (mLstCircum != null) {
				mLstCircum.setAdapter(new HMIMenusAdapter());
				mLstCircum.setOnGroupClickListener(new HMIListGroupClickListener());
		}
		setOnMessageListener(new HMIOnMessageListener());
		return true;
	}
	
	@Override
	protected boolean onReEnter() {
		// After a return from CM_Mode_S2, the picked location is stored first, and then the rows
		// are redrawn so the new name shows.
		setListContent();
		mLstCircum.notifyDataChanged();
		return super.onReEnter();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
    public void onDialogItemClick(int resId, int which) {
        // With resId 0, a which of 0 to 3 is mapped to a route condition; 4 or more does nothing.
        if (resId == 0) {
            // 计算路线页面
            if (which < 4) {
            	// Sets the start and the destination before they are read back, so the calculation
            	// uses the current slot and the map center.
            	routePlanType();
            	int routecondtion = HMIMapSurround.getClickRoutePlanContion(which);
            	HPRoutePlanAPI.HPRPPosition startPos = new HPRoutePlanAPI.HPRPPosition();
        		rpApi.getStarted(startPos);
            	HPRoutePlanAPI.HPRPPosition endPos = new HPRoutePlanAPI.HPRPPosition();
        		rpApi.getDestination(endPos);
            	CldRouteUtil.calcRoute(this, startPos, null, endPos, routecondtion, 3);
            }   	
        	}else 
         {
                  switch (which) {         
                      case 0:
                          // 删除	                    
	                    	HPOffenUsedAPI.HPOffenUsedItem in_pOffenUsed = new HPOffenUsedAPI.HPOffenUsedItem();	                    	
	                    	hpOffenUsedAPI.setItem(operateType, in_pOffenUsed);
	                    	hpOffenUsedAPI.save();
	                    	 mLstCircum.notifyDataChanged();
                          break;
                      case 1:
                          // 修改
	                    Intent intent = new Intent();
	                    Bundle bundler = new Bundle();
	                    // Edit rebuilds the same category bundle as the first-time setup, so on
	                    // return setListContent overwrites this slot.
	                    if(operateType == 0){                    	
	                    	bundler.putString("mode","M2");
	                        bundler.putString("category","回家");
	                        CurrentCategory = "回家";
	                        
	                    }else if(operateType == 1){
	                    	bundler.putString("mode","M2");
	                        bundler.putString("category","去公司");
	                        CurrentCategory = "去公司";
	                    }
	                    
	                     intent.putExtra("categorybundler", bundler);
	                     hmiGvp.currentPoiName = "";
	                     // 35 is the value setListContent checks for on re-entry.
	                     HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE = 35;
	                     intent.setClass(getActivity(), CM_Mode_S2.class);
	                     HFModesManager.createMode(intent);
	                     break;
                      case 2:
                          // 开始导航  
                      	Intent intent2 = new Intent();
                      	// Navigate does nothing when initializationBeansKey is null; when the
                      	// calculation flag is false it shows dialog 0 instead, and break leaves
                      	// the switch.
                      	if(initializationBeansKey != null){
                 			boolean isCalc = initializationBeansKey.isCalculationPathValue();             			
                 			if (!isCalc) {
                 				CldCustomDialogUtil.showDialog(getActivity(), 0, this);
                				break;
                 			}
	                      	routePlanType();
	                      	int condition = HMIMapSurround.getCurrentSelectRouteWays();	                      	
	                      	HPRoutePlanAPI.HPRPPosition startPos = new HPRoutePlanAPI.HPRPPosition();
	                  		rpApi.getStarted(startPos);
	                      	HPRoutePlanAPI.HPRPPosition endPos = new HPRoutePlanAPI.HPRPPosition();
	                  		rpApi.getDestination(endPos);
	                  		CldRouteUtil.calcRoute(this, startPos, null, endPos, condition, 3);
                      	}            	                      	
                          break;
                      default:
                          break;
                  }
          }
    }
	@Override
	protected boolean onClose() {
		// Saves the slot changes made in this mode when it closes.
		hpOffenUsedAPI.save();
		return super.onClose();
	}
	
    /**
     * Reads slot operateType (the item stays as constructed when operateType is neither 0 nor 1).
     * The destination is set when either coordinate is positive, so (0, 3000) is accepted. The
     * start comes from the map center and needs both coordinates positive, so a center of (0,
     * 3000) leaves the previous start in place.
     */
    private void routePlanType() {
        HPOffenUsedAPI.HPOffenUsedItem out_pOffenUsed = new HPOffenUsedAPI.HPOffenUsedItem();
        if(operateType == 1){
        	 hpOffenUsedAPI.getItem(operateType, out_pOffenUsed);
        }else if(operateType == 0){
        	 hpOffenUsedAPI.getItem(operateType, out_pOffenUsed);
        }
        if(out_pOffenUsed.getPoint().getX() >0 ||out_pOffenUsed.getPoint().getY()>0){

        	rpApi.setDestination(out_pOffenUsed.getPoint(), NaviAppUtil.getPoiName(out_pOffenUsed.getName()));

        }
        HPDefine.HPWPoint startwPoint = new HPDefine.HPWPoint();
      	// The center is read with mode argument 0, and the start is labeled with the my-location
      	// string resource.
      	mMapView.getCenter(0, startwPoint);
    	if(startwPoint.getX() > 0 && startwPoint.getY()>0){
			 rpApi.setStarted(startwPoint, NaviAppUtil.getString(R.string.mode_m1_label_lbl_mylocation));
			}
    }
    
	/**
	 * Acts only when ACTION_CURRENT_FROMMODE is 35 and currentPoiName is non-empty. Any other
	 * category value leaves both slots untouched, but the method still saves and clears the shared
	 * strings.
	 */
	private void setListContent() {
		if(HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE == 35 ){
			hmiGvp.fromModeName = "";
			in_pOffenUsed = new HPOffenUsedAPI.HPOffenUsedItem();
			HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
			// Reads the center with mode argument 2, unlike the 0 used in routePlanType.
			mMapView.getCenter(2, wPoint);
	    	if(hmiGvp.currentPoiName != null && hmiGvp.currentPoiName.length()>0){
	    			    		
	            	     String currentpoiname = NaviAppUtil.getPoiName(hmiGvp.currentPoiName);
	                    // The name is set only when getPoiName yields a non-empty string, and the
	                    // point only when both coordinates are positive; otherwise the new item
	                    // keeps its constructed values.
	                    if(currentpoiname != null && currentpoiname.length() > 0){
	                    	in_pOffenUsed.setName(currentpoiname);
	        	    	}
	                    if(wPoint != null){
	                    	if(wPoint.getX() > 0 &&wPoint.getY() > 0){
		                		in_pOffenUsed.getPoint().setX(wPoint.getX());
		                		in_pOffenUsed.getPoint().setY(wPoint.getY());
		                	
		            		}
	        	    	}
	                    // Clearing CurrentCategory after the write stops later re-entries from
	                    // writing the slot again.
	                    if(CurrentCategory.equals("回家")){
	        	    		hpOffenUsedAPI.setItem(0,in_pOffenUsed);
		        	    	hmiGvp.fromModeName = "";
		        	    	CurrentCategory ="";
	        	    	}else if(CurrentCategory.equals("去公司")){
	        	    		hpOffenUsedAPI.setItem(1,in_pOffenUsed);
		        	    	hmiGvp.fromModeName = "";
		        	    	CurrentCategory ="";
	        	    	}
	                  
	        			hpOffenUsedAPI.save();
	        			 mLstCircum.notifyDataChanged();
	        			 // Clearing currentPoiName makes the outer check fail on the next
	        			 // onReEnter, so one pick is stored only once.
	        			 hmiGvp.inputString ="";
	        			 hmiGvp.currentPoiName ="";
		        	}
			
		}
	}

	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument eArgs) {
		if (eArgs.getEventType() == HPWidgetEventType.eWidgetEventType_Key) {
	        HPWidgetEvent.HPWidgetKeyArgument kArgs = eArgs.getKeyEventArgs();
	        if (kArgs.getKeyCode() == KeyEvent.KEYCODE_BACK
	                && eArgs.getEventSubtype() == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {	        
	            if(!HFModesManager.isShowingProgress()){
	               	HFModesManager.returnMode();
	                    return true;
	            }else{// 取消计算路线
	                if(HMIMapSurround.isPlaningRoute()){
	                    HPRoutePlanAPI pRpApi = sysEnv.getRoutePlanAPI();
	                    pRpApi.cancelRouteCalc();
	                    return true;
	                }
	            
	            }

	        }
	    }
		return false;
	}
	
	
	/**
	 * Reacts only to the return button id; other senders are ignored.
	 */
	class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget sender) {
			switch (sender.getId()) {
	         case WIDGET_ID_BTN_BACK:
	             HFModesManager.returnMode();
	             break;
			}

		}
	}
	
	/**
	 * Row 0 is home and row 1 is company; other positions do nothing. An empty name opens
	 * CM_Mode_S2 for setup with fromModeName "M2"; otherwise the route is calculated or the dialog
	 * is shown.
	 */
	protected class HMIListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {
        @Override
        public void OnClick(HFBaseWidget parent, HFLayerWidget groupView, int groupPosition) {
        	 HPOffenUsedAPI.HPOffenUsedItem out_pOffenUsed = new HPOffenUsedAPI.HPOffenUsedItem();
        	switch(groupPosition){
        	case 0:
        		  hpOffenUsedAPI.getItem(0,out_pOffenUsed);
        		// 地点未设置时进入设置页面，否则直接计算路线
        		if (out_pOffenUsed.getName()==null||out_pOffenUsed.getName().toString().length()<=0) {
        			
        			Intent intent0 = new Intent(getActivity(), CM_Mode_S2.class);
    	    		Bundle bundler0 = new Bundle();
    	    		bundler0.putString("mode","M2");
    	    		bundler0.putString("category","回家");
    	    		intent0.putExtra("categorybundler", bundler0);
    	    		CurrentCategory = "回家";
    	    		hmiGvp.fromModeName = "M2";
    	    		hmiGvp.currentPoiName="";
    	    		HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE = 35;
    	    		HFModesManager.createMode(intent0);
        		}else{
        			// Must be set before routePlanType and before the dialog, because both the
        			// route setup and the dialog callback read it to pick the slot.
        			operateType = 0;
        			//是否可以直接计算路线
        			boolean isCalc = initializationBeansKey.isCalculationPathValue();             			
					if (!isCalc) {
        				CldCustomDialogUtil.showDialog(getActivity(), 0, CM_Mode_M2.this);
	    				break;	
        			}
					routePlanType();		        		
		    		int condition = HMIMapSurround.getCurrentSelectRouteWays();	                      	
		          	HPRoutePlanAPI.HPRPPosition startPos = new HPRoutePlanAPI.HPRPPosition();
		      		rpApi.getStarted(startPos);
		          	HPRoutePlanAPI.HPRPPosition endPos = new HPRoutePlanAPI.HPRPPosition();
		      		rpApi.getDestination(endPos);
		      		CldRouteUtil.calcRoute(CM_Mode_M2.this, startPos, null, endPos, condition, 3);
        		}
        	  break;
        	case 1:
        		  hpOffenUsedAPI.getItem(1,out_pOffenUsed);
        		// 地点未设置时进入设置页面，否则直接计算路线
        		if (out_pOffenUsed.getName()==null||out_pOffenUsed.getName().toString().length()<=0) {
        			Intent intent00 = new Intent(getActivity(), CM_Mode_S2.class);
    	    		Bundle bundler00 = new Bundle();
    	    		bundler00.putString("mode","M2");
    	    		bundler00.putString("category","去公司");    	    		
    	    		intent00.putExtra("categorybundler", bundler00);
    	    		hmiGvp.fromModeName = "M2";
    	    		CurrentCategory = "去公司";
    	    		hmiGvp.currentPoiName="";
    	    		HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE = 35;
    	    		HFModesManager.createMode(intent00);
        		}else{
        			operateType = 1;
        			//是否可以直接计算路线
        			boolean isCalc = initializationBeansKey.isCalculationPathValue();             			
					if (!isCalc) {
        				CldCustomDialogUtil.showDialog(getActivity(), 0, CM_Mode_M2.this);
	    				break;	
        			}
					routePlanType();		        		
		    		int condition = HMIMapSurround.getCurrentSelectRouteWays();	                      	
		          	HPRoutePlanAPI.HPRPPosition startPos = new HPRoutePlanAPI.HPRPPosition();
		      		rpApi.getStarted(startPos);
		          	HPRoutePlanAPI.HPRPPosition endPos = new HPRoutePlanAPI.HPRPPosition();
		      		rpApi.getDestination(endPos);
		      		CldRouteUtil.calcRoute(CM_Mode_M2.this, startPos, null, endPos, condition, 3);
        		}
				break;
        	}
        	
        }
    }
	
	/**
	 * Group 0 draws the home row and any other group draws the company row; each row reads its
	 * slot on every bind, so it reflects the latest save.
	 */
	private class HMIMenusAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
        @Override
        public int getGroupCount() {
            return 0;
        }

        @Override
        public View getGroupData(int groupPosition, View groupView) {
            HFLayerWidget layerWidget = (HFLayerWidget) groupView;
            
            HPOffenUsedAPI.HPOffenUsedItem out_pOffenUsed = new HPOffenUsedAPI.HPOffenUsedItem();
            
            if (groupPosition == 0) {
                HFButtonWidget btn = (HFButtonWidget) HMIModeUtils.findWidgetByName(layerWidget, "btno");
                if (btn != null) {
                	hpOffenUsedAPI.getItem(0,out_pOffenUsed);
                    HFLabelWidget lbl = (HFLabelWidget) HMIModeUtils.findWidgetByName(layerWidget, "lblhome");
                    HFLabelWidget lbl2 = (HFLabelWidget) HMIModeUtils.findWidgetByName(layerWidget, "lblNoneMake");
                    HFImageWidget lineimg = (HFImageWidget) HMIModeUtils.findWidgetByName(layerWidget, "imglines1");
                    if (lbl != null) {
                        lbl.setText("回家");
                    }
                    
                    // A set name is shown in parentheses, so "Office" becomes "(Office)", the
                    // lblNoneMake label is hidden, and the edit button and line image are shown.
                    if(out_pOffenUsed.getName()!=null && out_pOffenUsed.getName().length()>0){
                    	 HFLabelWidget lbl1 = (HFLabelWidget) HMIModeUtils.findWidgetByName(layerWidget, "lblAddress_1");
                    	 if(lbl1!= null && lbl2 != null){
                    		 lbl1.setText("("+out_pOffenUsed.getName()+")");
                    		 lbl2.setVisible(false);
                    	 }
                    	 
                    	 btn.setVisible(true);
                    	 if(lineimg != null){
                    	 lineimg.setVisible(true);
                    	 }
                    }else{
                    	 btn.setVisible(false);
                    	 if(lbl2 != null){
                    		 lbl2.setVisible(true);
                    	 }
                    	 if(lineimg != null){
                    		 lineimg.setVisible(false);
                    	 }
                    }
                    
                    // The listener keeps the item read at bind time and checks its name again. It
                    // sets operateType to 0 and opens dialog 7 with this fragment as the
                    // OnAlertSelectId listener, so the choice lands in onDialogItemClick.
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        	if (out_pOffenUsed.getName()!=null&&out_pOffenUsed.getName().toString().length()>0) {
                        		operateType = 0;
                        		CldCustomDialogUtil.showDialog(getActivity(), 7, CM_Mode_M2.this);
                    			
                    		}                
                        }
                    });
                }
            } else {
                // Same layout logic for the company row, using btnnoo, its own labels and slot 1.
                HFButtonWidget btnoo = (HFButtonWidget) HMIModeUtils.findWidgetByName(layerWidget, "btnnoo");
                if (btnoo != null) {
                    HFLabelWidget lbl_2 = (HFLabelWidget) HMIModeUtils.findWidgetByName(layerWidget, "lblgocom");
                    HFLabelWidget lbl3 = (HFLabelWidget) HMIModeUtils.findWidgetByName(layerWidget, "lblNoneMake_");
                    HFImageWidget lineimgIcom = (HFImageWidget) HMIModeUtils.findWidgetByName(layerWidget, "imglines2");
                    if (lbl_2 != null) {
                        lbl_2.setText("去公司");
                    }
                    
                    hpOffenUsedAPI.getItem(1,out_pOffenUsed);
                    if(out_pOffenUsed.getName()!=null && out_pOffenUsed.getName().length()>0){
                    	
                    	HFLabelWidget lbl2 = (HFLabelWidget) HMIModeUtils.findWidgetByName(layerWidget, "lblAddress");
                    	if(lbl2!= null && lbl3 != null){
                    		lbl2.setText("("+out_pOffenUsed.getName()+")");
                    		lbl3.setVisible(false);
                    	}
                    	if(lineimgIcom != null){
                    	lineimgIcom.setVisible(true);
                    	}
                    	btnoo.setVisible(true);
                    }else{
                    	btnoo.setVisible(false);
                    	if(lbl3 != null){
                    		lbl3.setVisible(true);
                    	}
                    	 if(lineimgIcom != null){
                    		 lineimgIcom.setVisible(false);
                    	 }
                    }
                    
                    // Sets operateType to 1 and opens dialog 8, so delete, edit and navigate in
                    // onDialogItemClick act on the company slot.
                    btnoo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        	if (out_pOffenUsed.getName()!=null&&out_pOffenUsed.getName().toString().length()>0) {
                        		operateType = 1;
                    			CldCustomDialogUtil.showDialog(getActivity(), 8, CM_Mode_M2.this);
                    		}                    		
                        }
                    });
                }
            }
            return groupView;
        }

        /**
         * No child rows, so each group is a single tappable row.
         */
        @Override
        public int getChildCount(int groupPosition) {
            return 0;
        }

        @Override
        public View getChildData(int groupPosition, int childPosition, View childView) {
        	return null;
        }

       
    }
	
	/**
	 * Handles only message codes 10015 and 10017; other codes are ignored. Both close any progress
	 * indicator first.
	 */
	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context context, Message msg) {
            switch (msg.what) {
                case 10015:// 出发

                	if(HFModesManager.isShowingProgress()){
	              		HFModesManager.closeProgress();
	              	}
					
					Intent it = new Intent();
					it.setClass(getActivity(), CldModeA3.class);
					// Opens CldModeA3 with the extra argument 0 once the route result arrives.
					HFModesManager.createMode(it, 0);    
                    break;
                case 10017:
                	if(HFModesManager.isShowingProgress()){
	              		HFModesManager.closeProgress();
	              	}
                	// msg.obj must hold an Integer; anything else throws ClassCastException. The
                	// code is passed to onRoutePlanFailed.
                	int res = (Integer)msg.obj;
                    HMIRouteUtils.onRoutePlanFailed(CM_Mode_M2.this, res);
                    break;
            }
        }
    };
}
