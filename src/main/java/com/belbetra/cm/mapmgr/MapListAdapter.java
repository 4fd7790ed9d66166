/*
 * Supplies an expandable list widget with map-region rows: group headers come from a list of
 * category titles, and each header's children come from the list at the same index in a parallel
 * list of CnvMapInfo records. Both lists are kept as the references passed to the constructor, so
 * the caller's later edits appear on the next render. Header rendering only sets text, size and
 * color. Child rendering finds its labels and status image by widget name, writes the region name
 * with its size, and uses the record's Status code to pick which status widget is visible, asking
 * CnvMapMgrJni for the region's map status when Status is 1.
 */
package com.belbetra.cm.mapmgr;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;

import com.belbetra.mapmgr.CnvMapInfo;
import com.belbetra.mapmgr.CnvMapMgrJni;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.util.CldOffLineMapHelper;

import java.util.ArrayList;
import java.util.List;

public class MapListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget{
	
	/**
	 * Header titles; entry i labels the children stored in categoryChilds at index i. The
	 * constructor replaces these empty lists with its arguments.
	 */
	private List<String> category = new ArrayList<String>();
	private List<List<CnvMapInfo>> categoryChilds = new ArrayList<List<CnvMapInfo>>();
	private Context mContext;
	
	public MapListAdapter(Context context,List<String> groups,List<List<CnvMapInfo>> child) {
		super();
		mContext = context;
		category = groups;
		categoryChilds = child;
	}
	/**
	 * 分组数量
	 */
	@Override
	public int getGroupCount() {
		return category.size() == 0 ? 0 : category.size();
	}

	/**
	 * 	显示分组控件
	 */
	@SuppressLint("ResourceAsColor") @Override
	public View getGroupData(int groupPosition, View groupView) {
		HFLabelWidget lblRecommended=(HFLabelWidget)HMIModeUtils.findWidgetByName((HFLayerWidget)groupView, "lblRecommended");
		if(null!=lblRecommended)
		{
			lblRecommended.setText(category.get(groupPosition));
			((TextView)lblRecommended.getObject()).setTextSize(14);
			// A heading equal to one of three fixed titles gets letter_color_gray; every other
			// heading gets letter_color.
			if("推荐".equals(category.get(groupPosition)) || "省级行政区".equals(category.get(groupPosition))||
					"全国".equals(category.get(groupPosition)))
			{
				((TextView)lblRecommended.getObject()).setTextColor(mContext.getResources().getColor(R.color.letter_color_gray));
			}
			else
			{
				((TextView)lblRecommended.getObject()).setTextColor(mContext.getResources().getColor(R.color.letter_color));
			}
		}
		return groupView;
	}

	/**
	 * 子项数量
	 */
	@Override
	public int getChildCount(int groupPosition) {
		// An empty outer list returns 0 without indexing it; otherwise groupPosition must be a
		// valid index into categoryChilds.
		return categoryChilds.size() == 0 ? 0 : categoryChilds.get(groupPosition).size() ;
	}

	/**
	 *  显示子列表
	 */
	@Override
	public View getChildData(int groupPosition, int childPosition,View childView) {
		HFLayerWidget layerWidget=(HFLayerWidget)childView;
		HFLabelWidget lblProvinces=(HFLabelWidget)HMIModeUtils.findWidgetByName(layerWidget, "lblProvinces1");
		HFLabelWidget lblSuspended=(HFLabelWidget)HMIModeUtils.findWidgetByName(layerWidget, "lblSuspended");
		HFLabelWidget lblIsDownloading=(HFLabelWidget)HMIModeUtils.findWidgetByName(layerWidget, "lblIsDownloading");
		HFLabelWidget lblUpdata=(HFLabelWidget)HMIModeUtils.findWidgetByName(layerWidget, "lblUpdata");
		HFImageWidget imgSeepd=(HFImageWidget)HMIModeUtils.findWidgetByName(layerWidget, "imgSeepd");	
		CnvMapInfo cnvMapInfo = null;
		
		
		// If any of the five named widgets is missing from the row layout, the view is returned
		// untouched rather than half filled in.
		if(null==lblProvinces || null==lblSuspended || null==lblIsDownloading || null==lblUpdata || null==imgSeepd)
			return childView;
		
		((TextView)lblProvinces.getObject()).setPadding((int)mContext.getResources().getDimension(R.dimen.offlinemap_baner_letter_padding_left),0,0,0);
		
		//如果第一次接受不到定位信息的话，显示为正在等待定位
		if (TextUtils.isEmpty(categoryChilds.get(groupPosition).get(childPosition).DistNo)) {
			// A record whose DistNo is null or empty gets placeholder text, with all four status
			// widgets hidden, and skips the status logic below.
			lblProvinces.setText("正在等待定位...");
			imgSeepd.setVisible(false);
			lblUpdata.setVisible(false);
			lblSuspended.setVisible(false);
			lblIsDownloading.setVisible(false);
			return childView;
		}
		else if( (categoryChilds.get(groupPosition).size() - 1)>= childPosition)
		{
			cnvMapInfo = categoryChilds.get(groupPosition).get(childPosition);
			
			// The sum of DistSize and NPakSize goes to kbEXChangeMBOrGB for DistNo "-1" and to
			// byteEXChangeMBOrGBWithParentheses for every other region.
			if (cnvMapInfo.DistNo.equals("-1")) {				
				lblProvinces.setText(cnvMapInfo.DistName + CldOffLineMapHelper.kbEXChangeMBOrGB(cnvMapInfo.DistSize
						+ cnvMapInfo.NPakSize));
			}else {
				lblProvinces.setText(cnvMapInfo.DistName + CldOffLineMapHelper.byteEXChangeMBOrGBWithParentheses(cnvMapInfo.DistSize
						+ cnvMapInfo.NPakSize));
			}
			// Status 1 shows only the image. Its drawable is 48050 when the native status for
			// DistNo is below 1 and 48052 otherwise, so a returned 0 selects 48050.
			if(1==cnvMapInfo.Status)
			{
				
				if(1 > CnvMapMgrJni.getInstance().getMapStatusByNo(cnvMapInfo.DistNo))
				{
					imgSeepd.setVisible(true);
					lblUpdata.setVisible(false);
					lblSuspended.setVisible(false);
					lblIsDownloading.setVisible(false);
					HMIModeUtils.setWidgetDrawable(imgSeepd, 48050);
				}
				else
				{
					imgSeepd.setVisible(true);
					lblUpdata.setVisible(false);
					lblSuspended.setVisible(false);
					lblIsDownloading.setVisible(false);
					HMIModeUtils.setWidgetDrawable(imgSeepd, 48052);
				}
				
			}
			else if(128==cnvMapInfo.Status || 256==cnvMapInfo.Status)
			{
				// Status 128 or 256 shows only the update label.
				lblUpdata.setVisible(true);
				lblSuspended.setVisible(false);
				lblIsDownloading.setVisible(false);
				imgSeepd.setVisible(false);
			}
			else if(32==cnvMapInfo.Status || 64==cnvMapInfo.Status)
			{
				// Statuses 32, 64, 2, 8 and 16 all reuse lblSuspended and differ only in its text;
				// status 4 alone uses lblIsDownloading.
				lblUpdata.setVisible(false);
				lblSuspended.setVisible(true);
				imgSeepd.setVisible(false);
				lblIsDownloading.setVisible(false);
				lblSuspended.setText("已下载");
			}
			else if(4==cnvMapInfo.Status)
			{
				lblUpdata.setVisible(false);
				lblSuspended.setVisible(false);
				imgSeepd.setVisible(false);
				lblIsDownloading.setVisible(true);
				lblIsDownloading.setText("正在下载");
			}
			else if(2==cnvMapInfo.Status)
			{
				lblUpdata.setVisible(false);
				lblSuspended.setVisible(true);
				imgSeepd.setVisible(false);
				lblIsDownloading.setVisible(false);
				lblSuspended.setText("等待下载");
			}
			else if(8==cnvMapInfo.Status)
			{
				lblUpdata.setVisible(false);
				lblSuspended.setVisible(true);
				imgSeepd.setVisible(false);
				lblIsDownloading.setVisible(false);
				lblSuspended.setText("暂停下载");
			}
			else if(16==cnvMapInfo.Status)
			{
				lblUpdata.setVisible(false);
				lblSuspended.setVisible(true);
				imgSeepd.setVisible(false);
				lblIsDownloading.setVisible(false);
				lblSuspended.setText("下载失败");
			}
		}
		// A Status outside the listed codes leaves every widget's visibility as the row view
		// already had it.
		return childView;
	}

	

}
