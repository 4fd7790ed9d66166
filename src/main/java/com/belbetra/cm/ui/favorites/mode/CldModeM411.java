/*
 * Lets the user manage saved favorites: open one for editing, rename, delete, and sync on exit.
 * getCollectiondata loads favorites grouped in the background, keeps the groups in groupInfos,
 * flattens every point with its group id into cldgroupInfos, then refreshes the list. The adapter
 * shows one header built from the first group and lists all flattened points under it, with each
 * row's edit and delete buttons wired to a MyOnClick. An edit click stores the point's name in
 * curadressname, which a later message 2285 uses as the old name in the rename dialog. Successful
 * deletes and renames reload the data, and leaving by the back key or left button first starts an
 * address sync.
 */
package com.belbetra.cm.ui.favorites.mode;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.control.CldEditDialog;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.favorites.FavoriteGroupInfo;
import com.belbetra.mapapi.favorites.FavoriteManager;
import com.belbetra.mapapi.favorites.FavoritePoiInfo;
import com.belbetra.nv.favorites.CldFavorites;
import com.belbetra.nv.favorites.CldFavoritesSync;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏点编辑 
 */
public class CldModeM411 extends BaseHFModeFragment{
	 
	private HMIONCtrlClickListener mClickListener = new HMIONCtrlClickListener(); 
	private final static int WIDGET_ID_BTN_LEFT = 1;
	private final static int WIDGET_ID_LISTEDIT = 2;
	private final static int WIDGET_ID_LIST_POINT = 3;
	private final static int WIDGET_ID_BUTCOMPLETE=4;
	private HMListEditAdapter listEditAdapter;
	private HFExpandableListWidget listpointCircum;
	/**
	 * Set by the edit button and read when message 2285 arrives, so it holds the name from the
	 * most recent edit click, or empty if there was none.
	 */
	private String curadressname="";//点击编辑时候显示的当前地址
	private List<FavoriteGroupInfo> groupInfos= new ArrayList<FavoriteGroupInfo>();
	/**
	 * Every point of every group in group order, each paired with its group id so a delete can
	 * name the right group.
	 */
	private List<CldFavoritePoiInfo> cldgroupInfos=new ArrayList<CldFavoritePoiInfo>();
	/**
	 * Pairs a point with the id of the group it was loaded from.
	 */
	class CldFavoritePoiInfo{
		public FavoritePoiInfo poiInfo;
		public long groudid;
	}
	@Override
	protected boolean onInit() {
		// initLayerS and initControls run before getCollectiondata, because its callback refreshes
		// listpointCircum.
		initLayerS();
		initControls();
		getCollectiondata();
		setOnMessageListener(new HMIOnMessageListener());
		return super.onInit();
	}
	
	@Override
	protected String getModeName() {
		return "M411.lay";
	}

	@Override
	protected boolean initLayers() {
		return false;
	}

	@Override
	protected boolean initControls() {
	   bindControl(WIDGET_ID_BTN_LEFT,"btnLeft",mClickListener,true,true);
	   listpointCircum=(HFExpandableListWidget)findWidgetByName("ListEdit");	
	   listpointCircum.setAdapter(listEditAdapter=new HMListEditAdapter());
	   ((ExpandableListView)listpointCircum.getObject()).setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
		
		@Override
		public boolean onGroupClick(ExpandableListView arg0, View arg1, int arg2, long arg3) {
			// Returning true consumes header taps, so ExpandableListView does not collapse or
			// expand the group on click.
			return true;
		}
	});
	   return true;
	}
	  
	
	private void refreshHistoryList() {
		// Every entry is 0: Java zero-fills new arrays, and the loop over indexes 1 to length-2
		// also writes 0.
		int[] groupIndexMapping = new int[groupInfos.size()];
		for (int i = 1; i < groupIndexMapping.length - 1; i++) {
			groupIndexMapping[i] = 0;
		}
		listpointCircum.setGroupIndexsMapping(groupIndexMapping);
		listpointCircum.notifyDataChanged();// 集到的数据变时通知列表刷新
		listpointCircum.expandGroup(-1);
	}
	private void getCollectiondata(){
		new AsyncTask<Void, Integer, List<FavoriteGroupInfo>>() {
			@Override
			protected List<FavoriteGroupInfo> doInBackground(Void... arg0) {
				return FavoriteManager.getInstance().getAllFavPoisByGroup();
			}
			@Override
			protected void onPostExecute(List<FavoriteGroupInfo> result) {
				super.onPostExecute(result);
				// Precondition: result is non-null, since addAll is called on it without a check.
				groupInfos.clear();   
				groupInfos.addAll(result);
				cldgroupInfos.clear();
				// Example: group 5 with points p0, p1 and group -2 with q0 give [(p0,5), (p1,5),
				// (q0,-2)].
				for (int i = 0; i < groupInfos.size(); i++) {
					// childCount drives the index into infos, so infos must hold at least
					// childCount entries.
					for (int j = 0; j < groupInfos.get(i).childCount; j++) {
						 CldFavoritePoiInfo child=new CldFavoritePoiInfo();
                       child.groudid=groupInfos.get(i).groupId;
	                   child.poiInfo=groupInfos.get(i).infos.get(j);
	                   cldgroupInfos.add(child);
					}
				}
				refreshHistoryList();
			}
		}.execute();
	}
	
	
	/**
	 * 布局赋值
	 */
	private void initLayerS() {
		CldModeUtils.initLayer(WIDGET_ID_LIST_POINT, this, "layList");
		 
	}
	private class MyOnClick implements View.OnClickListener{

		
		private FavoritePoiInfo poiInfo;
		private int type;
		private int groupId;
		public MyOnClick(FavoritePoiInfo poiInfo,int type,int groupId){
			this.poiInfo= poiInfo;
			this.type=type;
			this.groupId=groupId;
		}
		@Override
		public void onClick(View arg0) {
			// Type 1 is edit; any other type asks to delete.
			if(type==1){
				if(poiInfo!=null){
					// Recorded for the rename dialog that message 2285 opens later.
					curadressname=poiInfo.displayName;
				}
				Intent intent=new Intent();
				Bundle bundle=new Bundle();
				bundle.putString("poiName",curadressname);
				bundle.putString("OriginalName", poiInfo.name);
				// poiX and poiY are truncated to int and are put only when a location exists;
				// otherwise CldModeF7 gets no coordinate keys.
				if (poiInfo.location != null) {
					bundle.putInt("poiX", (int) poiInfo.location.longitude);
					bundle.putInt("poiY", (int) poiInfo.location.latitude);  
				}  
				bundle.putString("address",poiInfo.address);
				intent.putExtra("PoiInfo",bundle);
				HFModesManager.addMode(intent, CldModeF7.class);
			}else{
				 CldPromptDialog.createPromptDialog(getContext(),"",
						 getString(R.string.sure_delete_adress),
							getString(R.string.delete),
							getString(R.string.cancel),new CldPromptDialog.PromptDialogListener() {
								@Override
								public void onSure() {
									// A point with an empty display name is not deleted, and a
									// failure toast is shown instead.
									if (!TextUtils.isEmpty(poiInfo.displayName))
										deleteAdress(poiInfo,groupId);
									else 
                                       ToastDialog.showToast(getContext(), "删除失败");									 
								}
								@Override
								public void onCancel() {
								}
							});		
			}
		}
	}
	
    /**
     * 删除收藏点
     */
	private void deleteAdress(FavoritePoiInfo info, int groupId) {
		// On success the whole list is reloaded, so the flattened rows and group counts match the
		// stored data.
		if(FavoriteManager.getInstance().deleteFavPoiFromGroup(info, groupId)){
			ToastDialog.showToast(getContext(), "删除成功！");
			getCollectiondata();
		}else{
			ToastDialog.showToast(getContext(), "删除失败！");
		}
	}
	
	
	//收藏点同步
    private void synch() {
    	// Starts an address sync; every exit path handled in this class calls it before returning.
    	CldFavoritesSync.getInstance().autoSync(CldFavorites.SynchType.SYNCH_ADDRESS);
    }
	
	private class HMListEditAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget{
		@Override
		public int getGroupCount() {
			CldLog.i("clp", "getGroupCount1111 =="+groupInfos.size());
			// There is at most one header. It appears only when at least one point exists, and all
			// points sit under group 0.
			if(cldgroupInfos!=null&&cldgroupInfos.size()>0){
				return 1;
			}
			return 0;
		}
		@Override
		public View getGroupData(int groupPosition, View groupView) {
			HFLayerWidget layer=(HFLayerWidget)groupView;
			HFLabelWidget lblParking=(HFLabelWidget)layer.findWidgetByName("lblParking");
		    // groupPosition is always 0 here, so the header text comes from the first group; group
		    // id -2 is labelled as ungrouped places.
		    if(groupInfos!=null&&groupInfos.size()>0){	
		    	FavoriteGroupInfo groupInfo=groupInfos.get(groupPosition);
		    	if(groupInfo.groupId==-2){
		    		lblParking.setText("未分组地点"+"("+groupInfo.childCount+")");
		    	}else{
		    		lblParking.setText(groupInfo.groupName+"("+groupInfo.childCount+")");
		    	}
		    }
			CldFeedbackUtils.setListLayerUnVisible(layer);
			return groupView;
		}
		@Override
		public int getChildCount(int groupPosition) {
			if(cldgroupInfos!=null&&cldgroupInfos.size()>0){
			return cldgroupInfos.size();
			}
			return 0;
		}
		@Override
		public View getChildData(final int groupPosition, final int childPosition,View childView) {
		 
			HFLayerWidget lay = (HFLayerWidget) childView;
			HFLabelWidget lblName = (HFLabelWidget) lay.findWidgetByName("lblName");
			HFLabelWidget lblNameAlt = ((HFLabelWidget) lay.findWidgetByName("lblName1"));
			HFButtonWidget  btnEdit=(HFButtonWidget) lay.findWidgetByName("btnEdit");
			HFButtonWidget  btnDelete=(HFButtonWidget) lay.findWidgetByName("btnDelete");
			HFLabelWidget lblSite = (HFLabelWidget) lay.findWidgetByName("lblSite");
			// childPosition indexes the flattened list directly, because there is only one group.
			FavoritePoiInfo poiInfo=cldgroupInfos.get(childPosition).poiInfo;
			if (lblNameAlt != null && lblSite != null && lblName != null && lblNameAlt != null) {
				if (TextUtils.isEmpty(poiInfo.address)) {
					lblNameAlt.setText(poiInfo.displayName);
					lblSite.setVisible(false);
					lblName.setVisible(false);
					lblNameAlt.setVisible(true);
				} else {
					lblName.setText(poiInfo.displayName);
					lblSite.setText(poiInfo.address);
					lblSite.setVisible(true);
					lblName.setVisible(true);
					lblNameAlt.setVisible(false);
				}
			}
			// Backgrounds by position: with 3 rows, row 0 gets circle_top, row 1 circle_midle and
			// row 2 circle_bottom.
			if (childPosition == getChildCount(groupPosition) - 1) {// 设置列表满足条件的上下圆角背景
				lay.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_bottom));
			} else if (childPosition == 0) {
				lay.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_top));
			} else {
				lay.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_midle));
			}
			// This runs after the position check, so a single row, which is both first and last,
			// ends up fully rounded instead of bottom-only.
			if (getChildCount(groupPosition) == 1) {
				lay.setBackgroundDrawable(getResources().getDrawable(R.drawable.all_circle));
			}
			if(btnDelete!=null){
				// Listeners are replaced each time a row is bound, so they refer to the point
				// currently shown; the group id is narrowed from long to int.
				btnDelete.setOnClickListener(new MyOnClick(poiInfo, 2,((int)cldgroupInfos.get(childPosition).groudid)));
			} 
			if (btnEdit!=null) {
				btnEdit.setOnClickListener(new MyOnClick(poiInfo, 1,((int)cldgroupInfos.get(childPosition).groudid)));
			} 
			return childView;
		}
		
	}
	
	protected class HMIONCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget widget) {
			switch (widget.getId()) {  
			// The left button and the complete button both sync before returning.
			case WIDGET_ID_BTN_LEFT:  
			case WIDGET_ID_BUTCOMPLETE:
				synch();
				HFModesManager.returnMode();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 改变收藏点名称消息监听
	 */
	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

		@Override
		public void OnHandleMessage(Context context, Message msg) {
			switch (msg.what) { 
			// Opens the rename dialog for the name stored by the last edit click.
			case 2285:// 修改收藏点名称
				notifyaddress(curadressname);
				break;
			default:
				break;
			}
		} 
	}
	
	
	/**
	 * 修改收藏点   改变收藏点名称消息监听  弹出名字设置
	 */
	private void notifyaddress(final String adr){
		 CldEditDialog.createEditDialog(getContext(), CldEditDialog.DialogType.Favorite, getString(R.string.rename_adress), 
		 getString(R.string.save),
		 getString(R.string.cancel),
		 adr, 
		 "请输入地点名", 14, 
		 new CldEditDialog.EditDialogListener() {
			 public void onCancel() { 
			 }
			 public void onSure(String str, int state){
				 // If the name is unchanged, the rename call is skipped.
				 if(!adr.equals(str)){
				  new AsyncTask<String, Void, Integer>() {
					@Override
					protected void onPostExecute(Integer result) {
						super.onPostExecute(result);
						// Results map to messages: -1 to already_adress, 0 to save_fail, and 1 to
						// save_sucess plus a reload; any other value shows nothing.
						if (result == -1){
							ToastDialog.showToast(getContext(), getString(R.string.already_adress));
						}else if(result==0){
							ToastDialog.showToast(getContext(), getString(R.string.save_fail));
						}else if (result==1){
							ToastDialog.showToast(getContext(),getString(R.string.save_sucess));
							getCollectiondata();
						}
					}
					@Override
					protected Integer doInBackground(String... arg0) {
						// arg0[0] is the old name and arg0[1] the new one, matching execute(adr,
						// str).
						return FavoriteManager.getInstance().renameFavPoi(arg0[0], arg0[1]);
					}
				}.execute(adr,str);  
				 }
			 }
		});
	 }
	/**
	 * 重写消息监听  处理返回键
	 */
	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument mes) {
		// Only the key-up of Back is handled, so the sync and return happen once per press, and
		// returning true consumes the event.
		if (mes.eventType == HPWidgetEventType.eWidgetEventType_Key 
				&& mes.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK
				&& mes.eventSubtype==HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
			synch();
			HFModesManager.returnMode();
			return true;
		}
		return super.onMessageProc(mes);
		
	} 
	@Override
	protected boolean onReEnter() {
		// The load is asynchronous, so refreshHistoryList first redraws with the current data, and
		// the callback redraws again when the reload finishes.
		getCollectiondata();  
		refreshHistoryList();
		return super.onReEnter();
	}
	
}
