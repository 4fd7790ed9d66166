/*
 * Lists fixed POI category labels for a map feedback form. Tapping a category stores it in the
 * CldFeedbackMgr singleton and returns to the previous mode. The cancel button returns without
 * storing anything, and imgAshes cancels progress before returning. A static helper splits a type
 * code's level-2 names into a list.
 */
package com.belbetra.cm.ui.feedback.mode;

import android.text.TextUtils;
import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.feedback.CldFeedbackMgr;
import com.belbetra.typecode.CldTypeCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CldModeF8 extends BaseHFModeFragment {

	private final int WIDGET_ID_BTN_CANCEL = 0x01;
	private final int WIDGET_ID_IMG_ASHES = 0x02;
	private HFExpandableListWidget mList = null;
	/**
	 * List order defines the group positions used by the adapter and by the click handler.
	 */
	private List<String> corrct_map_list = new ArrayList<String>();
	private HMIOnCtrlClickListener mListener = new HMIOnCtrlClickListener();
	private HMIListAdapter mAdapter = new HMIListAdapter();
	
	@Override	
	protected boolean onInit() {  
		// The list data is filled before the controls are set up, so the adapter already has its
		// groups when it is attached.
		initListData(); 
		this.initControls();	
		return super.onInit();
	}
	
	@Override
	protected boolean initControls() {
	    bindControl(WIDGET_ID_BTN_CANCEL, "btnCancel", mListener, true, true);
		bindControl(WIDGET_ID_IMG_ASHES, "imgAshes", mListener, true, true);
		// The expandable list is used as a flat list: the adapter supplies rows, and the
		// group-click listener handles selection.
		mList = (HFExpandableListWidget)CldModeUtils.findWidgetByName(this, "ListBox");
		mList.setAdapter(mAdapter);
        mList.setOnGroupClickListener(new HMIListGroupClickListener());
		return true;
	}
	
	/**
	 * 获得纠错的地图POI列表
	 */
	private void initListData() {
		// Fourteen labels in total, so valid group positions run from 0 to 13.
		corrct_map_list.add("餐饮");
		corrct_map_list.add("住宿");
		corrct_map_list.add("休闲娱乐");
		corrct_map_list.add("购物");		
		corrct_map_list.add("文化教育");
		corrct_map_list.add("旅游景点");
		corrct_map_list.add("医疗");
		corrct_map_list.add("政府机关");
		corrct_map_list.add("交通设施");
		corrct_map_list.add("汽车服务");
		corrct_map_list.add("金融");
		corrct_map_list.add("社区");
		corrct_map_list.add("企事业单位");
		corrct_map_list.add("其他");
	}
	
	protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget hfBaseWidget) {
			switch (hfBaseWidget.getId()) {
			case WIDGET_ID_BTN_CANCEL:					
				// Cancel leaves without setting a POI type result.
				HFModesManager.returnMode();
				break;
			case WIDGET_ID_IMG_ASHES: {
			    // Any progress indicator is cancelled before returnMode(4) is called.
			    CldProgress.cancelProgress();
			    HFModesManager.returnMode(4);	
			}				
				break;

			default:
				break;
			}
		}			
	}
	
	/**
	 * Supplies one group row per category and no child rows.
	 */
	protected class HMIListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget { 
		
		@Override
		public int getGroupCount() {
			return corrct_map_list.size();
		}
		
		@Override
		public int getChildCount(int groupPosition) {
			// Zero children means a group row never expands into sub-rows.
			return 0;
		}

		@Override
		public View getGroupData(int groupPosition, View groupView) {				
			// The reused group view is a layer whose lblName1 label receives the category text for
			// this position.
			HFLayerWidget layer = (HFLayerWidget)groupView;
			HFLabelWidget lblName = (HFLabelWidget)CldModeUtils.findWidgetByName(layer, "lblName1");
			HFImageWidget img = (HFImageWidget)CldModeUtils.findWidgetByName(layer, "imgMiddleLine1");
			if (lblName != null) {
				lblName.setText(corrct_map_list.get(groupPosition));
			}
			return groupView;
		}

		@Override
		public View getChildData(int groupPosition, int childPosition, View childView) {
			// Never needed, because getChildCount always returns 0.
			return null;
		}
	}

	private class HMIListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {
        @Override
        public void OnClick(HFBaseWidget widget, HFLayerWidget groupLayer, int groupPosition) {
            // Out-of-range positions are ignored and the mode stays open. With 14 entries, only 0
            // to 13 store a result.
            if (-1 < groupPosition && groupPosition < corrct_map_list.size()) {
                // The chosen label text itself is stored, then the mode returns.
                CldFeedbackMgr.getInstance().setPoiTypeResult(corrct_map_list.get(groupPosition));
                HFModesManager.returnMode();
            }
        }
    }
	
	@Override
	protected String getModeName() {
		return "F8.lay";
	}

	@Override
	protected boolean initLayers() {
		return false;
	}
	
	/**
	 * 获取附近热点的二级分类名
	 * @param typeCode
	 */
	public static List<String> getNearHot2Level(int typeCode) {
	    // An empty or null type-name string yields an empty ArrayList. Otherwise "A,B" becomes [A,
	    // B] through Arrays.asList, which gives a fixed-size list backed by the split array.
	    List<String> hotPoiTypes = new ArrayList<String>();
	    
	    String types = CldTypeCode.getLevel2TypeName(typeCode);
	    if (!TextUtils.isEmpty(types)) {
	        String[] typeData = types.split(",");
	        hotPoiTypes = Arrays.asList(typeData);
	    }
	    return hotPoiTypes;
	}
}
