/*
 * Lets the user choose which point-of-interest types the map draws, as a flat list of checkable
 * types plus one button that selects or clears them all. onInit takes the map view from the shared
 * system environment and builds the widgets. The list adapter and the click handlers all read and
 * write each type's on/off state directly on the map view, with mPOICount as the row count.
 * bSelectAll is shared by the row handler and the select-all task, and it sets the button caption.
 * onClose copies the map's current displayable list back into the shared InterestsBean.
 */
package com.belbetra.navicm.activity;

import android.os.AsyncTask;
import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFCheckBoxWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.entity.InitializationBeansKey;
import com.belbetra.navicm.entity.InterestsBean;

import hmi.facades.HWPicresAPI;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPSysEnv;

/** 
 * 	类名称：CM_Mode_M6.java
 * 	类描述：兴趣点显示设置模式
 */
public class CM_Mode_M6 extends BaseHFModeFragment{

	private HPSysEnv sysEnv = null;
	private HPMapView mapView = null;
	

	/**
	 * Row count for the list, the loop bound and array size; set once in initControls from the
	 * map's displayable type count.
	 */
	private HFExpandableListWidget mLstCircum = null;
	private int mPOICount = 0;
	/**
	 * True when every type is shown; the button then reads 取消全选 and the next press turns every
	 * type off.
	 */
	private boolean bSelectAll = true;
	private InitializationBeansKey initializationBeansKey = null;

	/**
	 * 初始化页面数据、控件
	 */
	@Override
	protected boolean onInit() {
		this.sysEnv = NaviAppCtx.getHPSysEnv();
		mapView = this.sysEnv.getMapView();
		initializationBeansKey = HMIModeUtils.initializationBeansKey;
		initControls();
		
		return true;
		
	}
	
	/**
	 * Passed to HMIModeUtils.initControl and matched again in HMIOnCtrlClickListener.onClick.
	 */
	private static final int WIDGET_ID_BTN_BACK = 1;	//返回按钮
	private static final int WIDGET_ID_BTN_GENERATIONS = 2;//全选、不选按钮
	
	/**
	 * 初始化控件
	 */
	private boolean initControls() {
		HMIOnCtrlClickListener onCtrlClickListener = new HMIOnCtrlClickListener();
		HMIModeUtils.initControl(WIDGET_ID_BTN_BACK,this, "btnReturn",onCtrlClickListener,true, true);
		HMIModeUtils.initControl(WIDGET_ID_BTN_GENERATIONS,this, "btnFuture_Generations",onCtrlClickListener,true, true);
		
		HFButtonWidget generations = (HFButtonWidget)HMIModeUtils.findWidgetById(this, WIDGET_ID_BTN_GENERATIONS);
		//获取当前设置的兴趣点类型数目
		mPOICount = mapView.getDisPoiTypeCount();
		InterestsBean interestsBean = initializationBeansKey.getInterestsBean();
		int count = interestsBean.getHobbyInterests().length;
		// If the stored bean's length differs from the map's type count, the bean is reset to
		// mPOICount zeros. For example, a map with 5 types and a bean holding 3 gets five zeros,
		// so the scan below sets bSelectAll to false and the button reads 全选.
		if(count != mPOICount){
			int nHobbyInterests [] = new int[mPOICount];
			for(int i = 0; i < nHobbyInterests.length; i++){
				nHobbyInterests[i] = 0;
			}
			
			HPDefine.HPLong hnId = new HPDefine.HPLong();
			int[] pnPoiTypeList = new int[mPOICount];
			
			hnId.setData(300);
			// The list and hnId as they stand after this call are what get stored as the count and
			// pushed back with setDisPoiTypeList.
			mapView.getTypeCodeFromDisplayableList(pnPoiTypeList, hnId, null);
			interestsBean.setHobbyInterests(nHobbyInterests);
			interestsBean.setHobbyCount(hnId.getData());
			mapView.setDisPoiTypeList(pnPoiTypeList, hnId.getData());
			initializationBeansKey.setInterestsBean(interestsBean);
		}
		
		bSelectAll = true;
		
		// Any entry of zero or less counts as not selected; with zero types the loop never runs,
		// so bSelectAll stays true.
		int[] HobbyInterests = interestsBean.getHobbyInterests();
		for (int i = 0; i < HobbyInterests.length; i++) {
			if ( HobbyInterests[i] <= 0 ) {
				bSelectAll = false;
				break;
			}
		}
		
		if ( generations != null ) {
			if( bSelectAll ){
				generations.setText("取消全选");
			}
			else {
				generations.setText("全选");
			}
		}
		// Widget IDs are looked up before the adapter is attached so that the button caption is
		// already right when the list is first drawn.
		mLstCircum = (HFExpandableListWidget)HMIModeUtils.findWidgetByName(this, "lstInterest_Point_Set");
		if ( mLstCircum != null ) {
			mLstCircum.setAdapter(new HMIMenusAdapter());
			mLstCircum.setOnGroupClickListener(new HMIListGroupClickListener());
		}
		
		return true;
	}

	/**
	 * 关闭页面
	 */
	@Override
	protected boolean onClose() {
		// Reads the map's current displayable type list, then stores that same list and its count
		// in the bean and re-applies it to the map.
		HPDefine.HPLong lId = new HPDefine.HPLong();
		InterestsBean interestsBean = initializationBeansKey.getInterestsBean();
		int[] pnPoiTypeList = new int[mPOICount];
		lId.setData(300);
		// 用于获取当前设置的需要显示的兴趣点类型
		mapView.getTypeCodeFromDisplayableList(pnPoiTypeList, lId, null);
		// 存放当前显示的兴趣点类型及数目
		interestsBean.setHobbyInterests(pnPoiTypeList);
		interestsBean.setHobbyCount(lId.getData());
		// 用于设置当前需要显示的兴趣点类型
		mapView.setDisPoiTypeList(pnPoiTypeList, lId.getData());
		//直接将当前兴趣点列表信息存放到数据集合中
		initializationBeansKey.setInterestsBean(interestsBean);
			
		
		return true;
	}
	
	

	protected class HMIListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {
		public void OnClick(HFBaseWidget sender, HFLayerWidget view, int nGroupIndex) {
			boolean flag = true;
			// 获取当前类型被按下时的状态
			HPDefine.HPBooleanResult hpbooleanresult = new HPDefine.HPBooleanResult();
			HPPOISearchAPI.HPPSTypeInfo typeInfo = new HPPOISearchAPI.HPPSTypeInfo();
			// The state is read before it is inverted, so one click flips only this row.
			mapView.getDisPoiTypeItem(nGroupIndex, typeInfo, hpbooleanresult);
			mapView.setDisPoiType(nGroupIndex, !hpbooleanresult.getData());
			
			// Rescans every type after the toggle: one hidden type clears bSelectAll; otherwise
			// flag stays true and bSelectAll is set.
			for(int i = 0; i < mPOICount; i++){
				hpbooleanresult = new HPDefine.HPBooleanResult();
				typeInfo = new HPPOISearchAPI.HPPSTypeInfo();
				mapView.getDisPoiTypeItem(i, typeInfo, hpbooleanresult);
				//如果获取某个兴趣点，分类标记为false,则表示不是所有的兴趣点都已经显示
				if(!hpbooleanresult.getData()){
					flag = false;
					bSelectAll = false;
					break;
				}
			}
			
			//如果所有分类标记为真时，则所有兴趣点都已经显示
			if(flag){
				bSelectAll = true;
			}
			
			HFButtonWidget generations = (HFButtonWidget)HMIModeUtils.findWidgetById(CM_Mode_M6.this, WIDGET_ID_BTN_GENERATIONS);
			if ( generations != null ) {
				if( bSelectAll ){
					generations.setText("取消全选");
				}
				else {
					generations.setText("全选");
				}
			}
			
			// Redraws the rows so that each checkbox picks up the new map state through
			// getGroupData.
			mLstCircum.notifyDataChanged();
			
		}
	}

	private class HMIMenusAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
		
		public int getGroupCount() {
			return mPOICount;
		}

		/**
		 * The passed view is filled in place and returned; if it is null, nothing is read and null
		 * is returned.
		 */
		public View getGroupData(int nIndex, View view) {
			
			HFLayerWidget layerWidget = (HFLayerWidget)view; 

			HPDefine.HPBooleanResult hpbooleanresult = new HPDefine.HPBooleanResult();
			HPPOISearchAPI.HPPSTypeInfo typeInfo = new HPPOISearchAPI.HPPSTypeInfo();
			if (layerWidget != null) {
				mapView.getDisPoiTypeItem(nIndex, typeInfo, hpbooleanresult);
				HFLabelWidget layerText = (HFLabelWidget)HMIModeUtils.findWidgetByName(layerWidget, "lblRestaurant");
				HFImageWidget imageWidget = (HFImageWidget)HMIModeUtils.findWidgetByName(layerWidget, "imgRestaurant");
				HFCheckBoxWidget checkBox = (HFCheckBoxWidget)HMIModeUtils.findWidgetByName(layerWidget, "cbComeOnone");
				
				if ( layerText != null ) {
					layerText.setText(typeInfo.getName());
				}
				if ( imageWidget != null ) {
					HWPicresAPI.HWPRInfo info = new HWPicresAPI.HWPRInfo();
					HWPicresAPI picresAPI = (HWPicresAPI)sysEnv.getPicresAPI();
					// The image is looked up by the type's ID as the resource code, with the other
					// fields set to fixed values.
					info.setCode((int)typeInfo.getID());
					info.setCatalog(1);
					info.setStatus1(0);
					info.setStatus2(0);
					info.setStatus3(0);
					HWPicresAPI.HWPRImage hwprImage = picresAPI.loadImageByResInfo(info);
					if (hwprImage != null) {
						imageWidget.setImageDrawable(hwprImage.getData());
					}					
				}
				if ( checkBox != null ) {
					checkBox.setChecked(hpbooleanresult.getData());
				}
					
			}
			
			
			return layerWidget;
		
		}
		
		/**
		 * Groups have no children, so the widget acts as a flat list where each group is one type.
		 */
		public int getChildCount(int nGroupIndex) {
		
			 return 0;
		}
		
		public View getChildData(int nGroupIndex, int nIndex, View view) {
			return null;
		}
		
	}	

	
	class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		
		public void onClick(HFBaseWidget widget) {

			int nSelID = widget.getId();
			switch (nSelID) {
		    //返回
			case WIDGET_ID_BTN_BACK:
				
				HFModesManager.returnMode();
				
				break;
			case WIDGET_ID_BTN_GENERATIONS:
			{
				
				UpdateListAsyncTask updateListAsyncTask = new UpdateListAsyncTask();
				// The task's real work runs in onPreExecute, so the toggle happens when execute is
				// called.
				updateListAsyncTask.execute("");
				
			}
			default:
				
				break;
			}
			
		}
		
	}
	private class UpdateListAsyncTask extends AsyncTask{
		
		@Override
		protected void onPreExecute() {
			System.out.println("onPreExecuteonPreExecute before");
			
			if( bSelectAll ){
				
				bSelectAll = false; 
				for( int i=0;  i<mPOICount; i++) {
				    mapView.setDisPoiType(i, bSelectAll);
				}
			}
			else {
				
				bSelectAll = true; 
				for(int i = 0; i < mPOICount; i++){
					mapView.setDisPoiType(i, bSelectAll);
				}
			}
			HFButtonWidget generations = (HFButtonWidget)HMIModeUtils.findWidgetById(CM_Mode_M6.this, WIDGET_ID_BTN_GENERATIONS);
			if ( generations != null ) {
				if( bSelectAll ){
					generations.setText("取消全选");
				}
				else {
					generations.setText("全选");
				}
			}
			//通知所有的数据发生改变
			mLstCircum.notifyDataChanged();
			System.out.println("onPreExecuteonPreExecute end");
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object... params) {
			
			return null;
		}
		
	}
	/**
	 * 获取当前布局名称
	 */
	@Override
	protected String getModeName() {
		
		// Layout name that this mode returns to the base fragment; the widgets looked up by name
		// in this class live inside it.
		return "M6.lay";
	
	}

}
