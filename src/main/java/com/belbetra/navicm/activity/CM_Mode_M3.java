/*
 * Runs a settings menu screen built as an eight-row expandable list with no child rows. Rows are
 * filled from the shared InitializationBeansKey settings object. Row 0 is a switch for the
 * calculation-path flag, and row 1 shows the current route preference coloured by that flag.
 * Tapping a row opens another mode screen. onReEnter refreshes row 1 after returning from a
 * sub-screen, onClose saves the settings to the system data file and reloads them, and a message
 * handler recentres the map after initialization.
 */
package com.belbetra.navicm.activity;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFCheckBoxWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.navicm.appframe.HMIMapSurround;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.entity.InitializationBeansKey;
import com.belbetra.navicm.entity.SystemDataDeal;

import hmi.mapctrls.HPMapView;

public class CM_Mode_M3 extends BaseHFModeFragment implements HMIModeUtils.OnAlertSelectId  {
    public static final String DESCRIPTOR = "com.umeng.share";
    private static final int WIDGET_ID_BTN_BACK = 1;
    private HFExpandableListWidget mLstCircum = null;
    private InitializationBeansKey initializationBeansKey;
    private String systemDataFilePath = "";
    private HPMapView mapView = null;
    @Override
    protected String getModeName() {
        return "M3.lay";
    }
    protected boolean onInit() {  
    	mapView = sysEnv.getMapView();
    	// This is a reference to the same object HMIModeUtils holds, so toggles made here change
    	// the shared settings directly.
    	initializationBeansKey = HMIModeUtils.initializationBeansKey;
    	// A null or empty path makes onClose skip saving.
    	systemDataFilePath = NaviAppCtx.getSystemDataFilePath();
        initControls();
        return true;
    }
    
    private boolean initControls() {
        HMIOnCtrlClickListener btnClickListener = new HMIOnCtrlClickListener();
        
        HMIModeUtils.initControl(WIDGET_ID_BTN_BACK, this, "btnReturn", btnClickListener, true, true);    
        
        //获取控件List
        mLstCircum = (HFExpandableListWidget) HMIModeUtils.findWidgetByName(this, "ListFeaturelist");
        if(mLstCircum != null){
        	mLstCircum.setAdapter(new HMIMenusAdapter());
        	mLstCircum.setOnGroupClickListener(new HMIListGroupClickListener());
        }
        
        setOnMessageListener(new HMIOnMessageListener());

        return true;
    }
   
    protected boolean onReEnter() {
    	initializationBeansKey = HMIModeUtils.initializationBeansKey;
    	if(mLstCircum != null){
    		// Group 1 is the route row. Its label is rebuilt from the stored getSelectRoadWayValue
    		// because a sub-screen may have changed it.
    		HFLayerWidget ly = (HFLayerWidget) mLstCircum.getGroup(1);
    		if(ly != null){
    			HFLabelWidget lblSystem_Recommended = (HFLabelWidget) HMIModeUtils.findWidgetByName(ly, "lblSystem_Recommended");
    			if (lblSystem_Recommended != null) {
    				String selectRoadWay = HMIMapSurround.getSelectedConditionTxt(this, initializationBeansKey.getSelectRoadWayValue());
    				if(!lblSystem_Recommended.getText().toString().equals(selectRoadWay))
    					lblSystem_Recommended.setText(selectRoadWay);
    			}
    			
    		}
    		mLstCircum.notifyDataChanged();
    	}
    	return super.onReEnter();
    }
    
    @Override
  	protected boolean onClose() {
    	// Writes the settings, then reads them back. If the read returns null, the current object
    	// is kept.
    	if(systemDataFilePath != null && systemDataFilePath.length() > 0){
			SystemDataDeal.writerObject(systemDataFilePath);
			
			InitializationBeansKey o =  SystemDataDeal.getLocalObject(systemDataFilePath);
			if(o != null){
				initializationBeansKey = o;
			}
		}
  		return super.onClose();
  	}
    
    /**
     * 响应按钮事件
     *
     */
    class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        public void onClick(HFBaseWidget sender) {
            switch (sender.getId()) {
            case WIDGET_ID_BTN_BACK:
                HFModesManager.returnMode();
                break;
            default:
                break;
            }
        }
    }
    
    /**
     * 菜单栏点击响应
     *
     */
    protected class HMIListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface{
		@Override
		public void OnClick(HFBaseWidget parent, HFLayerWidget sender, int index) {
			// Row 1 opens its screen only while the calculation-path flag is on. Rows 2 to 7
			// always open their screens. Row 0 and any other index do nothing here, because row 0
			// is handled by its own checkbox.
			if(index == 1){
				if(initializationBeansKey != null){
					boolean flag = initializationBeansKey.isCalculationPathValue();
					if(flag){
						HFModesManager.createMode(CM_Mode_M20.class, 0);
					}
				}
			}else if(index == 2){
				HFModesManager.createMode(CM_Mode_M3_2.class, 0);
			}else if(index == 3){
				HFModesManager.createMode(CM_Mode_M2.class, 0);
			}else if(index == 4){
				HFModesManager.createMode(CM_Mode_M4.class, 0);
			}else if(index == 5){
				HFModesManager.createMode(CM_Mode_M7.class, 0);
			}else if(index == 6){
				HFModesManager.createMode(CM_Mode_M37.class, 0);
			}else if(index == 7){
				HFModesManager.createMode(CM_Mode_M3_1.class, 0);
			}
		}
    }
    
    /**
     * 属性设置
     *
     */
    private class HMIMenusAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

		@Override
		public int getGroupCount() {
			// Fixed at eight rows, indexes 0 to 7, matching the indexes used by
			// HMIListGroupClickListener.
			return 8;
		}

		@Override
		public View getGroupData(int groupPosition, View convertView) {
			HFLayerWidget ly = (HFLayerWidget) convertView;
			if(groupPosition == 0){
				final HFCheckBoxWidget rdCalculated_Path_Switch = (HFCheckBoxWidget)HMIModeUtils.findWidgetByName(ly, "cbOn_Special_Tips_");
				if(initializationBeansKey != null){
					final boolean flag = initializationBeansKey.isCalculationPathValue();
					if(rdCalculated_Path_Switch != null){
						rdCalculated_Path_Switch.setChecked(flag);
						// The click listener is attached again each time row 0 is drawn. It reads
						// the flag at click time rather than using the captured one, so repeated
						// taps keep toggling. For example, a flag of true becomes false, the box
						// is unchecked, and notifyDataChanged redraws row 1 in the off colour.
						rdCalculated_Path_Switch.setOnClickListener(new View.OnClickListener() {	
							@Override
							public void onClick(View v) {
								boolean flag = initializationBeansKey.isCalculationPathValue();
								if(rdCalculated_Path_Switch != null){
									rdCalculated_Path_Switch.setChecked(!flag);
								}
								initializationBeansKey.setCalculationPathValue(!flag ? true : false);
								mLstCircum.notifyDataChanged();
							}
						});
					}
				}
			}else if(groupPosition == 1){
				HFLabelWidget lblDefault_Routing = (HFLabelWidget)HMIModeUtils.findWidgetByName(ly, "lblDefault_Routing");
				HFLabelWidget lblSystem_Recommended = (HFLabelWidget)HMIModeUtils.findWidgetByName(ly, "lblSystem_Recommended");
				HFImageWidget imgSystem_Recommended_ = (HFImageWidget)HMIModeUtils.findWidgetByName(ly, "imgSystem_Recommended_");
				if(lblSystem_Recommended != null && lblDefault_Routing != null){
					// Unlike onReEnter, this takes the route from HMIMapSurround's current
					// selection rather than from the stored settings value.
					int eConditon= HMIMapSurround.getCurrentSelectRouteWays();
					String selectRoadWay =HMIMapSurround.getSelectedConditionTxt(CM_Mode_M3.this, eConditon);
					boolean flag = initializationBeansKey.isCalculationPathValue();
					if(!lblSystem_Recommended.getText().toString().equals(selectRoadWay))
						lblSystem_Recommended.setText(selectRoadWay);
					// When the flag is on, the row gets the "on" icon and colour; when it is off,
					// it gets the "off" icon and colour. This keeps row 1 in step with the switch
					// in row 0.
					if(flag){
						HMIModeUtils.setWidgetDrawable(imgSystem_Recommended_, 0xabc2);
						((TextView)lblDefault_Routing.getObject()).setTextColor(getResources().getColor(R.color.selectway_on_color));
						((TextView)lblSystem_Recommended.getObject()).setTextColor(getResources().getColor(R.color.selectway_on_color));
					}else{
						HMIModeUtils.setWidgetDrawable(imgSystem_Recommended_, 0xabc4);
						((TextView)lblDefault_Routing.getObject()).setTextColor(getResources().getColor(R.color.selectway_off_color));
						((TextView)lblSystem_Recommended.getObject()).setTextColor(getResources().getColor(R.color.selectway_off_color));
					}
				}
			}else if(groupPosition == 3){
				// When online support is on, row 3 is made neither clickable nor focusable.
				if(NaviAppCtx.isSupportOnline()){
					convertView.setClickable(false);
					convertView.setFocusable(false);
				}
			}
			return convertView;
		}

		@Override
		public int getChildCount(int groupPosition) {
			// No group has children, so getChildData is not expected to supply views and returns
			// null.
			return 0;
		}

		@Override
		public View getChildData(int groupPosition, int childPosition,
				View convertView) {
			return null;
		}
    	
    }
    
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface{
        public void OnHandleMessage(Context context, Message msg) {
            switch (msg.what) {
            // On the initialization message, this shows a toast, resets the map-centre control and
            // redraws the list so the rows pick up the initialized values.
            case 10025:    //初始化成功
                Toast.makeText(getActivity(), "初始化成功", Toast.LENGTH_SHORT).show();
                HMIModeUtils.setMapcenterControl(CM_Mode_M3.this, mapView, sysEnv);
            	mLstCircum.notifyDataChanged();
                break;
                
            default:
                break;
            }
        }
    }
}
