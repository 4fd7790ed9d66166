/*
 * Feeds an expandable list widget with download-task rows grouped under category titles, with each
 * group's children held in allDowndloadChildList at the same index. Child rendering depends on the
 * group title. Rows under the downloading title show a name and, depending on Status, either
 * progress with speed and remaining time or a status text. Rows under the completed title show a
 * name plus a finished or update marker, and any other title gets no content. For the downloading
 * group, progress and status are read from taskList by child position, speed comes from the
 * service's mCurSpeed, and m_fLastPercent carries the last shown percentage between render calls.
 */
package com.belbetra.cm.mapmgr;

import android.view.View;
import android.widget.TextView;

import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFProgressWidget;

import com.belbetra.mapmgr.CnvMapDLTaskInfo;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.service.CldOffLineMapDownLoadService;
import com.belbetra.navicm.util.CldOffLineMapHelper;

import java.util.List;

public class MapManageAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
	
	private List<List<CnvMapDLTaskInfo>> allDowndloadChildList;
	private List<String> catecoryName;
	private List<CnvMapDLTaskInfo> pauseList;
	private List<CnvMapDLTaskInfo> downdloadingList;
	private List<CnvMapDLTaskInfo> completeList;
	private List<CnvMapDLTaskInfo> updateList;
	private List<CnvMapDLTaskInfo> waitingList;//等待下载
	private List<CnvMapDLTaskInfo> dlhasnewList;//联网更新
	private List<CnvMapDLTaskInfo> taskList;
	private CldOffLineMapDownLoadService downLoadService;
	/**
	 * m_fLastPercent keeps the percentage of the most recently rendered status-4 row across calls.
	 * Each rendered row overwrites mapSize or naviSize with its Size, according to its Type.
	 */
	private float m_fLastPercent = 0,naviSize = 0,mapSize = 0;
	
	public MapManageAdapter(List<List<CnvMapDLTaskInfo>> allDowndloadChildList,
			List<String> catecoryName,List<CnvMapDLTaskInfo> taskList,CldOffLineMapDownLoadService downLoadService,float m_fLastPercent) {
        super();
		this.allDowndloadChildList = allDowndloadChildList;
		this.catecoryName = catecoryName;
		this.taskList = taskList;
		this.downLoadService = downLoadService;
		// The caller supplies the starting percentage; the first status-4 row rendered is compared
		// against it.
		this.m_fLastPercent = m_fLastPercent;
	}

	@Override
	public int getGroupCount() {
		return catecoryName.size() == 0 ? 0 : catecoryName.size();
	}

	@Override
	public View getGroupData(int groupPosition, View groupView) {
		HFLabelWidget lblNowSpeed=(HFLabelWidget)HMIModeUtils.findWidgetByName((HFLayerWidget)groupView, "lblNowSpeed");
		if(null!=lblNowSpeed)
		{
			lblNowSpeed.setEnabled(false);
			((TextView)lblNowSpeed.getObject()).setTextSize(14);
			lblNowSpeed.setText(catecoryName.get(groupPosition));
		}
		return groupView;
	}

	@Override
	public int getChildCount(int groupPosition) {
		// An empty outer list returns 0 without indexing it; otherwise groupPosition must index
		// into allDowndloadChildList.
		return allDowndloadChildList.size() == 0 ? 0 : allDowndloadChildList.get(groupPosition).size() ;
	}

	@Override
	public View getChildData(int groupPosition, int childPosition,
			View childView) {
		HFLayerWidget layerWidget = (HFLayerWidget)childView;
		
		//正在下载
		HFLabelWidget lblIsDownloading = (HFLabelWidget)HMIModeUtils.findWidgetByName(layerWidget, "lblIsDownloading1");
		//暂停下载 
		HFLabelWidget lblSuspended = (HFLabelWidget)HMIModeUtils.findWidgetByName(layerWidget, "lblSuspended1");
		//更新地图
		HFLabelWidget lblUpdata = (HFLabelWidget)HMIModeUtils.findWidgetByName(layerWidget, "lblUpdata1");
		//剩余时间
		HFLabelWidget lblTime = (HFLabelWidget)HMIModeUtils.findWidgetByName(layerWidget, "lblTime");
		//省份
		HFLabelWidget lblProvinces = (HFLabelWidget)HMIModeUtils.findWidgetByName(layerWidget, "lblProvinces");
		//大小
		HFLabelWidget lblBasis = (HFLabelWidget)HMIModeUtils.findWidgetByName(layerWidget, "lblBasis");
		//下载速度
		HFLabelWidget lblSpeed = (HFLabelWidget)HMIModeUtils.findWidgetByName(layerWidget, "lblSpeed");
		//当前进度
		HFLabelWidget lblNowSpeed = (HFLabelWidget)HMIModeUtils.findWidgetByName(layerWidget, "lblNowSpeed1");
		//进度条
		HFProgressWidget pgbDigitalBar = (HFProgressWidget)HMIModeUtils.findWidgetByName(layerWidget, "pgbDigitalBar");
		//图片
		HFImageWidget imgSpeed = (HFImageWidget)HMIModeUtils.findWidgetByName(layerWidget, "imgSpeed");
		
		try {
			// A row with any widget missing comes back unchanged, before any text is set.
			if(null == lblIsDownloading || null == lblSuspended || null == lblUpdata || null == lblTime || null == lblProvinces || null == lblBasis
					|| null == lblSpeed || null == lblNowSpeed || null == pgbDigitalBar || null == imgSpeed)
				return childView;
			
			// Only the two literal group titles are handled; rows of any other group keep their
			// layout as it was.
			if("正在下载".equals(catecoryName.get(groupPosition)))
			{		
				CnvMapDLTaskInfo taskInfo = allDowndloadChildList.get(groupPosition).get(childPosition);
				
				// Type 1 records its Size in mapSize; any other Type records it in naviSize.
				if(1 == taskInfo.Type)
				{
					mapSize = taskInfo.Size;
				}
				else
				{
					naviSize = taskInfo.Size;
				}
				// The name text takes one of three forms. The entry named "全国" passes Size to
				// kbEXChangeMBOrGB. A DistNo other than "0" and "0n" wraps byteEXChangeMBOrGB's
				// result in literal parentheses. "0" or "0n" use
				// byteEXChangeMBOrGBWithParentheses.
				if (CldOffLineMapDownLoadService.getMapInfo(taskInfo.DistNo).DistName.equals("全国")) {
					lblProvinces.setText(CldOffLineMapDownLoadService.getMapInfo(taskInfo.DistNo).DistName + 
						    CldOffLineMapHelper.kbEXChangeMBOrGB(taskInfo.Size)
						    );
				}
				else if (!taskInfo.DistNo.equals("0") && !taskInfo.DistNo.equals("0n")) {
					lblProvinces.setText(CldOffLineMapDownLoadService.getMapInfo(taskInfo.DistNo).DistName + 
	                    "(" + CldOffLineMapHelper.byteEXChangeMBOrGB(taskInfo.Size) + ")"
	                    );					
				}else {
					lblProvinces.setText(CldOffLineMapDownLoadService.getMapInfo(taskInfo.DistNo).DistName + 
						    CldOffLineMapHelper.byteEXChangeMBOrGBWithParentheses(taskInfo.Size)
						    );
				}
				// From here taskInfo is the taskList entry at childPosition, not the group entry,
				// so progress and status rely on taskList having the same order as this group's
				// children.
				taskInfo = taskList.get(childPosition);
				
				float m_Persent;
				// Percent is DownSize*100/Size, or 0 when Size is 0, capped at 99.9. DownSize 512
				// of Size 1024 gives 50.0, while a complete 1024 of 1024 shows 99.9.
				if (taskInfo.Size != 0) {
					m_Persent = (taskInfo.DownSize * 100.0f) / taskInfo.Size;			
				} else {
					m_Persent = 0;
				}	
				m_Persent = m_Persent > 99.9 ? (float)99.9 : m_Persent;
				
			    // Status 4 is the only case that shows the progress bar, speed and time widgets.
			    // It hides lblProvinces and repeats the name text in lblBasis instead.
			    if(4==taskInfo.Status)
			    {
			    	if (CldOffLineMapDownLoadService.getMapInfo(taskInfo.DistNo).DistName.equals("全国")) {
						lblBasis.setText(CldOffLineMapDownLoadService.getMapInfo(taskInfo.DistNo).DistName + 
							    CldOffLineMapHelper.kbEXChangeMBOrGB(taskInfo.Size)
							    );	
					}
					else if (!taskInfo.DistNo.equals("0") && !taskInfo.DistNo.equals("0n")) {
						lblBasis.setText(CldOffLineMapDownLoadService.getMapInfo(taskInfo.DistNo).DistName + 
	                        "(" + CldOffLineMapHelper.byteEXChangeMBOrGB(taskInfo.Size) + ")"
	                        );	
					}else {
						lblBasis.setText(CldOffLineMapDownLoadService.getMapInfo(taskInfo.DistNo).DistName + 
							    CldOffLineMapHelper.byteEXChangeMBOrGBWithParentheses(taskInfo.Size)
							    );						
					}
			        lblNowSpeed.setVisible(true);
					lblTime.setVisible(true);
					lblBasis.setVisible(true);
					lblSpeed.setVisible(true);
					pgbDigitalBar.setVisible(true);
					lblIsDownloading.setVisible(false);
					lblSuspended.setVisible(false);
					lblUpdata.setVisible(false);
					lblProvinces.setVisible(false);
					lblNowSpeed.setText("正在下载"+CldOffLineMapHelper.formatPressent(m_Persent));
					HMIModeUtils.setWidgetDrawable(imgSpeed, 48060);
					// The cast drops the fraction, so 99.9 sets the bar to 99.
					pgbDigitalBar.setProgress((int)m_Persent);
					
					if(null!=downLoadService)
					{
						long speed = 0;
						speed = downLoadService.mCurSpeed;
						// A reported speed under 1024 is replaced by 20480 when the percentage
						// changed since the last status-4 render. For example, mCurSpeed 500 with
						// the percent moving from 40.0 to 41.2 shows 20480 and a computed time. If
						// the percent did not change, the low speed stays and the time shows the
						// placeholder text.
						if(speed < 1024)
						{
							if(m_fLastPercent != m_Persent) {
								speed = 1024 * 20;
							}
						}
						lblSpeed.setText(CldOffLineMapHelper.byteEXChangeKb(speed));
						if(speed < 1024)
						{							
							lblTime.setText("剩余时间：--:--:--");
						}
						else
						{	
							if (CldOffLineMapDownLoadService.getMapInfo(taskInfo.DistNo).DistName.equals("全国")) {
								// Remaining time is (Size-DownSize)/speed, with the remainder
								// first multiplied by 1024 for "全国", whose size is also formatted
								// with the kb helper. For example, Size 10485760, DownSize 5242880
								// and speed 20480 give 256 for longToString.
								lblTime.setText(CldOffLineMapHelper.longToString((taskInfo.Size-taskInfo.DownSize)*1024/speed));								    
							}
							else {
								lblTime.setText(CldOffLineMapHelper.longToString((taskInfo.Size-taskInfo.DownSize)/speed));
							}				
						}
					}
					// This field is shared by every row, so with several status-4 rows each one
					// compares against the previous row's percentage.
					m_fLastPercent = m_Persent;
			    }
				else if(1 == taskInfo.Status)
				{
					// Statuses 1 and 2 both show lblSuspended with the percentage appended; they
					// differ in text and in drawable, 48060 versus 48070.
					lblIsDownloading.setVisible(false);
					lblSuspended.setVisible(true);
					lblUpdata.setVisible(false);
					pgbDigitalBar.setVisible(false);
					lblNowSpeed.setVisible(false);
					lblTime.setVisible(false);
					lblBasis.setVisible(false);
					lblSpeed.setVisible(false);
					lblProvinces.setVisible(true);
					HMIModeUtils.setWidgetDrawable(imgSpeed, 48060);
					lblSuspended.setText("等待下载"+CldOffLineMapHelper.formatPressent(m_Persent));
				}
				else if(2 == taskInfo.Status)
				{
					lblIsDownloading.setVisible(false);
					lblSuspended.setVisible(true);
					lblUpdata.setVisible(false);
					pgbDigitalBar.setVisible(false);
					lblNowSpeed.setVisible(false);
					lblTime.setVisible(false);
					lblBasis.setVisible(false);
					lblSpeed.setVisible(false);
					lblProvinces.setVisible(true);
					HMIModeUtils.setWidgetDrawable(imgSpeed, 48070);
					lblSuspended.setText("暂停下载"+CldOffLineMapHelper.formatPressent(m_Persent));
				}
				else if(64 == taskInfo.Status ||
						32 == taskInfo.Status)
				{
					// Statuses 32 and 64 show the update label with drawable 48080, the same as in
					// the completed group.
					lblIsDownloading.setVisible(false);
					lblSuspended.setVisible(false);
					lblUpdata.setVisible(true);
					pgbDigitalBar.setVisible(false);
					lblNowSpeed.setVisible(false);
					lblTime.setVisible(false);
					lblBasis.setVisible(false);
					lblSpeed.setVisible(false);
					lblProvinces.setVisible(true);
					HMIModeUtils.setWidgetDrawable(imgSpeed, 48080);
				}
				else if(8 == taskInfo.Status)
				{
					// Status 8 reuses lblSuspended for fixed failure text. Any status not listed
					// leaves visibility unchanged.
					lblIsDownloading.setVisible(false);
					lblSuspended.setVisible(true);
					lblUpdata.setVisible(false);
					pgbDigitalBar.setVisible(false);
					lblNowSpeed.setVisible(false);
					lblTime.setVisible(false);
					lblBasis.setVisible(false);
					lblSpeed.setVisible(false);
					lblProvinces.setVisible(true);
					lblSuspended.setText("下载失败");
					HMIModeUtils.setWidgetDrawable(imgSpeed, 48070);
				}
			}
			else if("下载完成".equals(catecoryName.get(groupPosition)))
			{
				// Completed rows use only the group list entry; taskList and the percentage are
				// not consulted.
				CnvMapDLTaskInfo taskInfo = allDowndloadChildList.get(groupPosition).get(childPosition);
				if(1 == taskInfo.Type)
				{
					mapSize = taskInfo.Size;
				}
				else
				{
					naviSize = taskInfo.Size;
				}
				if (CldOffLineMapDownLoadService.getMapInfo(taskInfo.DistNo).DistName.equals("全国")) {
					lblProvinces.setText(CldOffLineMapDownLoadService.getMapInfo(taskInfo.DistNo).DistName + 
						    CldOffLineMapHelper.kbEXChangeMBOrGB(taskInfo.Size)
						    );	
				}
				else if (!taskInfo.DistNo.equals("0") && !taskInfo.DistNo.equals("0n")) {
					lblProvinces.setText(CldOffLineMapDownLoadService.getMapInfo(taskInfo.DistNo).DistName + 
	                    "(" + CldOffLineMapHelper.byteEXChangeMBOrGB(taskInfo.Size) + ")"
	                    );	
				}else {
					lblProvinces.setText(CldOffLineMapDownLoadService.getMapInfo(taskInfo.DistNo).DistName + 
						    CldOffLineMapHelper.byteEXChangeMBOrGBWithParentheses(taskInfo.Size)
						    );						
				}
				// Status 16 shows a fixed finished text with drawable 48090. Statuses other than
				// 16, 32 and 64 set nothing beyond the name.
				if(16 == taskInfo.Status)
				{
					lblIsDownloading.setVisible(false);
					lblSuspended.setVisible(true);
					lblUpdata.setVisible(false);
					pgbDigitalBar.setVisible(false);
					lblNowSpeed.setVisible(false);
					lblTime.setVisible(false);
					lblBasis.setVisible(false);
					lblSpeed.setVisible(false);
					lblProvinces.setVisible(true);
					HMIModeUtils.setWidgetDrawable(imgSpeed, 48090);
					lblSuspended.setText("已下载");
				}
				else if(64 == taskInfo.Status ||
						32 == taskInfo.Status)
				{
					lblIsDownloading.setVisible(false);
					lblSuspended.setVisible(false);
					lblUpdata.setVisible(true);
					pgbDigitalBar.setVisible(false);
					lblNowSpeed.setVisible(false);
					lblTime.setVisible(false);
					lblBasis.setVisible(false);
					lblSpeed.setVisible(false);
					lblProvinces.setVisible(true);
					HMIModeUtils.setWidgetDrawable(imgSpeed, 48080);
				}
			}
		} catch (Exception fe) {
			// Any exception thrown in the block, for example an out-of-range index into taskList,
			// returns the row in whatever partly updated state it had reached.
			return childView;
		}
			return childView;
	}
}
