/*
 * Shows the maps that can be sent to the connected car unit and sends one map, one group, every
 * map or a hand-picked set through CldPndUpgradeUtil. initData loads the device, upgrade record,
 * app info and ASN bean, and starts CldPndCarDataMgr.GroupMapInfo in the background when the
 * download task list is not empty. Message 2349 then reads getCanSendMapList into mGroups, mChilds
 * and mAllCityNum and posts MSG_ID_REFRESH_DATA, which hands the lists to the adapter and posts
 * MSG_ID_REFRESH_VIEW to set visibility and redraw. Multi-select state lives in three places that
 * must stay in step: the isChoose flag on each bean, mSetMapBean and mChooseNum.
 */
package com.belbetra.cm.ui.upgrade.mode;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFExpandableListWidget.HFOnListGroupClickInterface;
import cnv.hf.widgets.HFImageListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.carmap.mode.CldModeD3;
import com.belbetra.cm.misc.wifisync.CldCarASNBean;
import com.belbetra.cm.misc.wifisync.CldPndAppBean;
import com.belbetra.cm.misc.wifisync.CldPndAppUpgradeUtil;
import com.belbetra.cm.misc.wifisync.CldPndCarDataMgr;
import com.belbetra.cm.misc.wifisync.CldPndCarDataMgr.CnvMapbean;
import com.belbetra.cm.misc.wifisync.CldPndCarMapDownloadMgr;
import com.belbetra.cm.misc.wifisync.CldPndDataDLTask;
import com.belbetra.cm.misc.wifisync.CldPndDataSendTask;
import com.belbetra.cm.misc.wifisync.CldPndUpCommonBean;
import com.belbetra.cm.misc.wifisync.CldPndUpCommonBean.CldPndUpRecordBean;
import com.belbetra.cm.misc.wifisync.CldPndUpgradeUtil;
import com.belbetra.cm.misc.wifisync.CldPndUpgradeUtil.ICldCheckMapInfoListener;
import com.belbetra.cm.misc.wifisync.CldPndUpgradeUtil.ICldGetAsnListener;
import com.belbetra.cm.misc.wifisync.CldWifiSync;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.mapmgr.util.CldMapmgrUtil;
import com.belbetra.cm.ui.scan.util.BaseUIHandler;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldMenuDialog;
import com.belbetra.cm.util.control.CldMenuDialog.CldListItemClickListener;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldProgress.CldProgressListener;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.module.pub.bean.CldKpndUpdateInfo;
import com.belbetra.utils.CldTask;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 车机版升级本地发送
 *
 */
public class CldModeI6 extends BaseHFModeFragment{
	private final int WIDGET_ID_BTN_RETURN = 1;
	private final int WIDGET_ID_BTN_SENDALL = 2;
	private final int WIDGET_ID_BTN_GOTODOWNMAP = 3;
	private final int WIDGET_ID_BTN_CHOOSE    = 4;	//多选
	private final int WIDGET_ID_BTN_CANCEL    = 5;  //取消
	private final int WIDGET_ID_BTN_ALLCHOOSE = 6;	//全选
	/**
	 * Private message codes for UIHandler; 100 is a further code used by checkPndUpdateInfos and
	 * handled in the same switch.
	 */
	private final int MSG_ID_REFRESH_DATA = 1000;
	private final int MSG_ID_REFRESH_VIEW = 1001;
	private final int MSG_ID_SEND_MAP = 1002;
	/**
	 * Read by MSG_ID_SEND_MAP to choose between resending mMapBean with sendMap (0) and resending
	 * mListMapBean with sendMaps (1).
	 */
	private int mMapType = 0; //0单个地图1多个地图

	private HMIOnclickListener mListener = null;
	/**
	 * Parallel lists: mChilds.get(i) holds the child maps of mGroups.get(i), or null when that
	 * group row is itself a single sendable map.
	 */
	private List<CnvMapbean> mGroups = new ArrayList<CnvMapbean>();
	private List<List<CnvMapbean>> mChilds = new ArrayList<List<CnvMapbean>>();
	/**
	 * Set to null here, and no code in this class assigns it.
	 */
	private List<CldPndDataSendTask> mListSendTask = null;
	private HFExpandableListWidget mListView = null;
	HFButtonWidget mBtnGoMapDownload = null;
	HFButtonWidget mBtnSendAll = null;
	HFLabelWidget mLblNoData=null;
	HFLabelWidget mLblNoData1=null;
	HFLabelWidget mLblVersion=null;
	HFLabelWidget mLblMemory=null;
	HFLayerWidget mLayData = null;
	HFButtonWidget mBtnChoose = null;
    HFButtonWidget mBtnCancel = null;
    HFButtonWidget mBtnAllChoose = null;
    Button btn = null;
    HFImageWidget mImgSLine = null;
    /**
     * Created in onInit before initData runs, because initData may post MSG_ID_REFRESH_VIEW
     * straight away.
     */
    private UIHandler mHandler = null;
	/**
	 * Labels of the menu dialog opened last; itemClickListener looks up the tapped index in this
	 * array.
	 */
	private String[] mItem = null;
	private boolean mIsChoose = false;
	private CldPndUpCommonBean.CldPndDeviceEnity mDeviceBean =null;
	private CldPndUpRecordBean mDownbean =null;
	private CldPndAppBean mAppBean =null;
	private CldCarASNBean mASNBean =null;
	/**
	 * Map picked by the last row tap or single send; menuItemClick and MSG_ID_SEND_MAP send this
	 * bean.
	 */
	private CnvMapbean mMapBean =null;
    /**
     * Number of selected sendable maps, where a child map counts as one and a group without
     * children counts as one; compared with mAllCityNum to switch between select-all and invert.
     */
    private int mChooseNum = 0;
    private int mAllCityNum = 0;
    private List<CnvMapbean> mListMapBean = new ArrayList<CnvMapbean>();
    /**
     * Beans chosen in multi-select mode; being a set, adding an already chosen bean again leaves
     * it unchanged, and send-selected copies it in its iteration order.
     */
    private HashSet<CnvMapbean> mSetMapBean = new HashSet<CnvMapbean>();
    private HMIListViewAdapter mListViewAdapter = null;

	@Override
	protected boolean onInit() {
		// The toast runs first, and initData runs before initControls so that mDeviceBean is
		// already set when the version and memory labels are filled.
		showToast();
		mHandler=new UIHandler(this);
		initData();
		initControls();
		initLayers();
		// Clears the global refresh flag so onReEnter does not refetch the ASN list right after
		// this first load.
		CldPndUpgradeUtil.mIsNeedRefresh = false;
		return super.onInit();
	}

	@Override
	protected boolean initControls() {
		mListener = new HMIOnclickListener();
		setListener(mListener);
		setOnMessageListener(new HMIOnMessageListener());
		bindControl(WIDGET_ID_BTN_RETURN, "btnLeft");
		bindControl(WIDGET_ID_BTN_SENDALL,"btnAllSeed");
		bindControl(WIDGET_ID_BTN_GOTODOWNMAP,"btnManage");
		bindControl(WIDGET_ID_BTN_ALLCHOOSE,"btnAll");
		bindControl(WIDGET_ID_BTN_CANCEL,"btnCancel");
		bindControl(WIDGET_ID_BTN_CHOOSE,"btnBatch");
		mBtnAllChoose = getButton(WIDGET_ID_BTN_ALLCHOOSE);
        mBtnCancel = getButton(WIDGET_ID_BTN_CANCEL);
        mBtnChoose = getButton(WIDGET_ID_BTN_CHOOSE);
        mImgSLine = getImage("imgSLine");
        mListView = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "listList");
        mListViewAdapter = new HMIListViewAdapter();
        if(mListView !=null){
        	mListView.setAdapter(mListViewAdapter);
        	mListView.setOnGroupClickListener(new HMIListViewItemOnClickListener());
        	((ExpandableListView)mListView.getObject()).setOnGroupExpandListener(new OnGroupExpandListener(){
				@Override
				public void onGroupExpand(int groupPosition) {
					for (int i = 0; i < mGroups.size(); i++) {
						if (groupPosition != i) {
							mListView.collapseGroup(i);
						}
					}
				}
            });
        }
        mLblNoData=(HFLabelWidget) CldModeUtils.findWidgetByName(this, "lblNone");
        mLblNoData1=(HFLabelWidget) CldModeUtils.findWidgetByName(this, "lblNone1");
        mLblVersion=(HFLabelWidget) CldModeUtils.findWidgetByName(this, "lblVersion");
        mLblMemory=(HFLabelWidget)  CldModeUtils.findWidgetByName(this, "lblMemory");
        mLayData=getLayer("layData");
        // The data layer and send button start hidden; MSG_ID_REFRESH_VIEW shows them once groups
        // exist.
        mLayData.setVisible(false);
        mBtnSendAll=getButton("btnAllSeed");
        mBtnSendAll.setVisible(false);
        btn = (Button)mBtnSendAll.getObject();
        // Keeps the white text on the underlying Android Button; MSG_ID_REFRESH_VIEW sets it again
        // when the button is disabled.
        btn.setTextColor(getContext().getResources().getColor(R.color.white));
        mBtnGoMapDownload=getButton("btnManage");
        refreshChooseButton();
        if(mDeviceBean !=null){
        	mLblVersion.setText(mDeviceBean.getVerKey());
			DecimalFormat df = new DecimalFormat("##0.0");
			// Divides the free size by 1024 twice and keeps one decimal, e.g. a free size of
			// 3670016 gives "3.5"; the total adds used and free sizes the same way.
			String fress = df.format(mDeviceBean.getFreeSize()/1024.0F/1024.0F);
			String total = df.format((mDeviceBean.getUsedSize() + mDeviceBean.getFreeSize())/1024.0F/1024.0F);
			mLblMemory.setText("车机剩余空间 "+fress +"GB / 总 "+total+"GB");
        }
		return true;

	}

	/**
	 * Matches on the label text of the picked item: either send label sends mMapBean, set by the
	 * row click that opened the dialog, as a single map.
	 */
	private void menuItemClick(String[] items, int n, CldPndDataDLTask item) {
		if(items[n].equals("发送") || items[n].equals("继续发送")){
			mMapType = 0;
			CldPndUpgradeUtil.sendMap(mMapBean, mDownbean, mAppBean, mDeviceBean);
		}else if(items[n].equals("取消发送")){
		}
	}
	
	/**
	 * Besides toggling the buttons, the send button text acts as a mode flag, because the
	 * WIDGET_ID_BTN_SENDALL handler checks it for the send-all label.
	 */
	private void refreshChooseButton(){
		if(mIsChoose){
			mBtnChoose.setVisible(false);
            mBtnCancel.setVisible(true);
            mBtnAllChoose.setVisible(true);
            mImgSLine.setVisible(true);
            mBtnSendAll.setText("发送");
		}else{
			mBtnChoose.setVisible(true);
            mBtnCancel.setVisible(false);
            mBtnAllChoose.setVisible(false);
            mImgSLine.setVisible(false);
            mBtnSendAll.setText("全部发送");
		}
	}
	
	/**
	 * Resets every selection flag, the set and the counter together; it indexes mChilds by group
	 * position, so mChilds must be at least as long as mGroups.
	 */
	private void clearStatus(){
		mChooseNum = 0;
		mSetMapBean.clear();
		for(int i=0;i<mGroups.size();i++){
			List<CnvMapbean> listChild = mChilds.get(i);
			if(listChild!=null){
				for(int j=0;j<listChild.size();j++){
					listChild.get(j).isChoose = false;
				}
			}
			mGroups.get(i).isChoose = false; 
		}
	}
	
	/**
	 * Toggles between selecting and clearing every map. When mChooseNum already equals mAllCityNum
	 * it clears, otherwise it selects everything. Only flags that actually change move the
	 * counter, e.g. group A with 3 children (1 chosen) plus childless group B, with mChooseNum 1,
	 * gains 2 and 1 to reach 4.
	 */
	private void chooseAll() {
		if(mChooseNum == mAllCityNum){
			//反选,清空选中
			for(int i=0;i<mGroups.size();i++){
				List<CnvMapbean> listChild = mChilds.get(i);
				if(listChild!=null){
					for(int j=0;j<listChild.size();j++){
						if(listChild.get(j).isChoose){
							listChild.get(j).isChoose = false;
							mChooseNum--;
						}
					}
					mSetMapBean.removeAll(listChild);
				}else{
					mSetMapBean.remove(mGroups.get(i));
					if(mGroups.get(i).isChoose)
						mChooseNum--;
				}
				mGroups.get(i).isChoose = false;
			}
		}else{
			//全选
			for(int i=0;i<mGroups.size();i++){
				List<CnvMapbean> listChild = mChilds.get(i);
				if(listChild!=null){
					for(int j=0;j<listChild.size();j++){
						if(!listChild.get(j).isChoose){
							listChild.get(j).isChoose = true;
							mChooseNum++;
						}
					}
					mSetMapBean.addAll(listChild);
				}else{
					mSetMapBean.add(mGroups.get(i));
					if(!mGroups.get(i).isChoose)
						mChooseNum++;
				}
				mGroups.get(i).isChoose = true; 
			}
		}
		// Redraw goes through the handler so the select-all label and send button state are
		// recomputed from the new count.
		mHandler.sendEmptyMessage(MSG_ID_REFRESH_VIEW);
	}

	class UIHandler extends BaseUIHandler<CldModeI6> {
		protected UIHandler(CldModeI6 activity) {
			super(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Posted by checkPndUpdateInfos when the update is free; it reloads the record so
			// mDownbean reflects the new free state.
			case 100:
				CldProgress.cancelProgress();
				mDownbean = CldPndUpgradeUtil.findUpRecord(mDeviceBean.getDevNo()+","+mDeviceBean.getAppVer());
				break;
			case MSG_ID_REFRESH_DATA:
				// The adapter keeps these same list objects, so later isChoose changes show up
				// without another update call.
				mListViewAdapter.update(mGroups,mChilds);
				sendEmptyMessage(MSG_ID_REFRESH_VIEW);
				break;
			case MSG_ID_REFRESH_VIEW:
				if(mIsChoose){
					// In multi-select mode the send button stays visible but is enabled only while
					// at least one map is selected.
					if(mChooseNum>0){
						mBtnSendAll.setVisible(true);
						mBtnSendAll.setEnabled(true);
					}else{
						mBtnSendAll.setVisible(true);
						mBtnSendAll.setEnabled(false);
						btn.setTextColor(getContext().getResources().getColor(R.color.white));
					}
					// Once every selectable map is picked the label switches to invert, which
					// makes the next chooseAll call clear the selection.
					if (mChooseNum == mAllCityNum) {
					    mBtnAllChoose.setText("反选");
					} else {
					    mBtnAllChoose.setText("全选");
					}
				}else{
					mBtnSendAll.setVisible(true);
					mBtnSendAll.setEnabled(true);
				}
				// With no groups the empty-state labels and download button replace the list; the
				// shared send button is hidden as well.
				if(mGroups.size()>0){
					mLblNoData.setVisible(false);
					mLblNoData1.setVisible(false);
					mBtnGoMapDownload.setVisible(false);
					mListView.setVisible(true);
					mBtnSendAll.setVisible(true);
					mLayData.setVisible(true);
				}else{
					mLblNoData.setVisible(true);
					mLblNoData1.setVisible(true);
					mBtnGoMapDownload.setVisible(true);
					mListView.setVisible(false);
					mBtnSendAll.setVisible(false);
					mLayData.setVisible(false);
				}
				// The manage layer and group index mapping depend on mGroups, so both are
				// refreshed on every view update.
				initLayers();
				refreshHistoryList();
				break;
			case MSG_ID_SEND_MAP:
				CldProgress.cancelProgress();
				// Resends whatever the last send used, based on mMapType.
				if(mMapType == 0)
					CldPndUpgradeUtil.sendMap(mMapBean, mDownbean, mAppBean, mDeviceBean);
				else if(mMapType == 1)
					CldPndUpgradeUtil.sendMaps(mListMapBean, mDownbean, mAppBean, mDeviceBean);
				break;
			default:
				break;
			}
		}
	
	}
	
	private class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface{
		@Override
		public void OnHandleMessage(Context context, Message msg) {
			Intent newIntent = null;
			switch (msg.what) {
			// Pulls the sendable list built by the data manager; index 1 holds groups, 2 the
			// children and 3 the total selectable count. A null result keeps the old lists but
			// still refreshes the view.
			case 2349:
				Object[] objMapListArr= CldPndCarDataMgr.getCanSendMapList();
				if (objMapListArr != null) {
				    mGroups = (List<CnvMapbean>) objMapListArr[1];
				    mChilds = (List<List<CnvMapbean>>) objMapListArr[2];
				    mAllCityNum = (Integer) objMapListArr[3];
				}
				mHandler.sendEmptyMessage(MSG_ID_REFRESH_DATA);
				break;
			// Opens CldModeI7 with type 4, the same step onReEnter takes when the content status
			// check fails.
			case 2346:
				newIntent = new Intent();
				newIntent.putExtra("type", 4);
				HFModesManager.addMode(newIntent, CldModeI7.class);
				break;
			case 2350:
				CldPndCarDataMgr.requestCarMapinfo();//开始请求车机版地图信息
				break;
			default:
				break;
			}
		}
		
	}
	
	class HMIOnclickListener implements HFBaseWidget.HFOnWidgetClickInterface{

		@Override
		public void onClick(HFBaseWidget widget) {
			switch (widget.getId()) {
			case WIDGET_ID_BTN_RETURN:
				HFModesManager.returnMode();
				break;
				//发送全部或选中的地图
			case WIDGET_ID_BTN_SENDALL:
				// The button label decides the source: the send-all label flattens every group
				// (its children, or the group bean itself when it has none), any other label sends
				// the selected set.
				List<CnvMapbean> listBean = new ArrayList<CnvMapbean>();
				if(mBtnSendAll.getText().toString().equals("全部发送")){
					for(int i=0;i<mGroups.size();i++){
						List<CnvMapbean> listChild = mChilds.get(i);
						if(listChild!=null){
							listBean.addAll(listChild);
						}else{
							listBean.add(mGroups.get(i));
						}
					}
					// Kept so MSG_ID_SEND_MAP can resend this same list.
					mMapType = 1;
					mListMapBean = listBean;
				}else{
					listBean.addAll(mSetMapBean);
				}
		    	CldPndUpgradeUtil.sendMaps(listBean, mDownbean, mAppBean, mDeviceBean);
				break;
				//跳到车机版本地下载
			case WIDGET_ID_BTN_GOTODOWNMAP:
				CldCarASNBean asnBean = CldPndAppUpgradeUtil.getAsnBean(mDeviceBean.getDevNo());
				// If the locally cached ASN list already contains the current car map version in
				// upper case, the map download mode opens at once with "I8" as its return mode,
				// with no network call.
				if(asnBean!=null && !TextUtils.isEmpty(asnBean.getAsnList()) && asnBean.getAsnList().contains(CldPndCarMapDownloadMgr.getInstance().mCarMapVersion.toUpperCase())){//激活码包含当前车机地图版本
					final Intent intent = new Intent(HFModesManager.getContext(), CldModeD3.class);
					intent.putExtra("return_mode_name", "I8");
					HFModesManager.createMode(intent);
					return;
				}
				if(CldPhoneNet.isNetConnected()){
					CldProgress.showProgress(R.string.please_later);
					// Otherwise the ASN list is fetched online; results 0 or 1 whose list contains
					// the version open the same mode, and any other outcome falls through to the
					// purchase path.
					CldPndUpgradeUtil.getAsnList(mDeviceBean, mAppBean.getNowCompatibleData(), new ICldGetAsnListener() {
						@Override
						public void OnGetResult(int result, String resultMsg,String asnlist) {
							CldProgress.cancelProgress();
							boolean needOpenH5 = false;
							if((result==0||result==1) && !TextUtils.isEmpty(asnlist) && asnlist.contains(CldPndCarMapDownloadMgr.getInstance().mCarMapVersion.toUpperCase())){
								final Intent intent = new Intent(HFModesManager.getContext(), CldModeD3.class);
								intent.putExtra("return_mode_name", "I8");
								HFModesManager.createMode(intent);
							}else{
								needOpenH5 = true;
							}
							if(needOpenH5){
								// When mIsPay is set only a toast appears; otherwise a prompt
								// offers purchase, and confirming closes it and opens the pay page
								// for this device and app.
								if (CldPndUpgradeUtil.mIsPay) {
									Toast.makeText(HFModesManager.getContext(), "未获取到激活码，请稍后", Toast.LENGTH_LONG).show();
								} else {
									CldPromptDialog.createPromptDialog(
											HFModesManager.getContext(),
											"",
											"导航已过免费升级有效期\n请前往购买",
											"购买",
											"取消",
											new CldPromptDialog.PromptDialogListener() {
												@Override
												public void onSure() {
													CldPromptDialog.canclePromptDialog();
													CldPndUpgradeUtil.enterPayH5(mDeviceBean,mAppBean);
												}

												@Override
												public void onCancel() {

												}
											});
								}
							}
						}
					});
				}else{
					CldModeUtils.showToast("网络不给力，请检查网络连接");
				}
				break;
				//多选
			case WIDGET_ID_BTN_CHOOSE:
				// Entering multi-select hides per-row send buttons, so the list must be redrawn as
				// well as the toolbar.
				mIsChoose = true;
				refreshChooseButton();
				mHandler.sendEmptyMessage(MSG_ID_REFRESH_VIEW);
				mListView.notifyDataChanged();
				break;
				//取消多选
			case WIDGET_ID_BTN_CANCEL:
				mIsChoose = false;
				// Selection is cleared before the list redraws, so rows come back unselected.
				clearStatus();
				refreshChooseButton();
				mListView.notifyDataChanged();
				mHandler.sendEmptyMessage(MSG_ID_REFRESH_VIEW);
				break;
			   //全选
			case WIDGET_ID_BTN_ALLCHOOSE:
			    chooseAll();
			    break;
			default:
				break;
			}
		}
		
	}
	
	/**
	 * Swaps the group arrow when a group row is tapped; for the same expanded state it uses the
	 * opposite drawable from the one getGroupData picks.
	 */
	class HMIListViewItemOnClickListener implements HFOnListGroupClickInterface{

		@Override
		public void OnClick(HFBaseWidget widget, HFLayerWidget subWidget, int position) {
			HFImageWidget imgAll1 =  (HFImageWidget) CldModeUtils.findWidgetByName(subWidget, "imgAll1");
			if (mListView.isGroupExpanded(position)) {
				CldModeUtils.setWidgetDrawable(imgAll1, 44500);
			} else {
				CldModeUtils.setWidgetDrawable(imgAll1, 44510);
			}
		}
		
	}
	
	class HMIListViewAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget{
		
		private List<CnvMapbean> groups = new ArrayList<CnvMapbean>();
		private List<List<CnvMapbean>> childs = new ArrayList<List<CnvMapbean>>();
		/**
		 * Stores references, not copies, to the lists held by the fragment.
		 */
		public void update(List<CnvMapbean> mGroups, List<List<CnvMapbean>> mChilds) {
			groups = mGroups;
			childs = mChilds;
		}
		
		@Override
		public int getChildCount(int groupIndex) {
			// A group gets no child rows when its index is past the child list, such as the
			// trailing manage row, when its children are null, or when its DistNo is "0".
			if(groupIndex>=childs.size()){
				return 0;
			}
			if(childs.get(groupIndex)==null)
				return 0;
			if(groups.get(groupIndex).mapInfo.DistNo.equals("0"))
				return 0;
			return childs.get(groupIndex).size();
		}

		@Override
		public View getChildData(final int groupIndex, final int childIndex,View convertView) {
			final HFLayerWidget childWidget = (HFLayerWidget) convertView;
			final List<CnvMapbean> listChild = childs.get(groupIndex);
			final CnvMapbean mapBean = listChild.get(childIndex);
			final HFLabelWidget tv_provinces = (HFLabelWidget) CldModeUtils.findWidgetByName(childWidget, "lblProvinces1");
			final HFLabelWidget tv_prompt = (HFLabelWidget) CldModeUtils.findWidgetByName(childWidget, "lblPrompt1");
			final HFLabelWidget tv_name = (HFLabelWidget) CldModeUtils.findWidgetByName(childWidget, "lblNameTwo");
			final HFLabelWidget tv_car = (HFLabelWidget) CldModeUtils.findWidgetByName(childWidget, "lblCar1");
			final HFLabelWidget tv_pay = (HFLabelWidget) CldModeUtils.findWidgetByName(childWidget, "lblPay1");
			final HFButtonWidget btnSend = (HFButtonWidget) CldModeUtils.findWidgetByName(childWidget, "btnSend1");
			final HFButtonWidget btnContinue	= (HFButtonWidget) CldModeUtils.findWidgetByName(childWidget, "btnContinue1");
			final HFButtonWidget btnChoose = (HFButtonWidget) CldModeUtils.findWidgetByName(childWidget, "btnChoose1");
			final HFImageListWidget imgChoose = (HFImageListWidget) CldModeUtils.findWidgetByName(childWidget, "imgChoose1");
			tv_pay.setText("需付费");
			if(mIsChoose){
				btnChoose.setVisible(true);
				imgChoose.setVisible(true);
				btnSend.setVisible(false);
				btnContinue.setVisible(false);
				// Marking a child as selected turns the group on only when every sibling is
				// selected; unmarking always turns the group off.
				if(listChild.get(childIndex).isChoose){
					btnChoose.setSelected(true);
				}else{
					btnChoose.setSelected(false);
				}
				btnChoose.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!listChild.get(childIndex).isChoose){
							listChild.get(childIndex).isChoose = true;
							btnChoose.setSelected(true);
							mSetMapBean.add(listChild.get(childIndex));
							boolean isChoose = true;
							for(int i=0;i<listChild.size();i++){
								if(!listChild.get(i).isChoose){
									isChoose = false;
									break;
								}
							}
							mChooseNum++;
							mGroups.get(groupIndex).isChoose = isChoose;
						}else{
							listChild.get(childIndex).isChoose = false;
							btnChoose.setSelected(false);
							mSetMapBean.remove(listChild.get(childIndex));
							mGroups.get(groupIndex).isChoose = false;
							mChooseNum--;
						}
						mHandler.sendEmptyMessage(MSG_ID_REFRESH_VIEW);
					}
				});
			}else{
				btnChoose.setVisible(false);
				imgChoose.setVisible(false);
				btnSend.setVisible(true);
				btnContinue.setVisible(true);
			}
			
			// The pay tag is hidden when the ASN list contains this map's version in upper case or
			// the global paid flag is set; a missing or empty ASN list always shows it.
			if(mASNBean!=null && !TextUtils.isEmpty(mASNBean.getAsnList()) && (mASNBean.getAsnList().contains(mapBean.version.toUpperCase())||CldPndUpgradeUtil.mIsPay)){
			    tv_pay.setVisible(false);
			}else{
				tv_pay.setVisible(true);
			}
			final String cityName = mapBean.mapInfo.DistName;
			// Displayed size is DistSize plus NPakSize, formatted with parentheses by
			// CldMapmgrUtil.
			long checkmapsize = mapBean.mapInfo.DistSize + mapBean.mapInfo.NPakSize;
			boolean isNoData = false;  //true 已发送过
			if(mapBean.isSend){ //已发送
				isNoData = true;
			}else{
				isNoData = false;
			}
			String sizeStr = CldMapmgrUtil.byteToMBOrGBWithParentheses(checkmapsize);
			if(isNoData){	//继续发送
				if(btnContinue!=null){
					btnContinue.setVisible(true);
				}
				if(btnSend!=null){
					btnSend.setVisible(false);
				}
			}else{//发送
				if(btnContinue!=null){
					btnContinue.setVisible(false);
				}
				if(btnSend!=null){
					btnSend.setVisible(true);
				}
			}
			// Unsupported maps show the upgrade prompt in place of the name and lose both send
			// buttons.
			if(mapBean.isSurport){//车机是否兼容
				if(tv_name!=null){
					tv_name.setText(cityName+sizeStr);
					tv_name.setVisible(true);
					tv_car.setVisible(false);
					tv_prompt.setVisible(false);
					tv_provinces.setVisible(false);
				}
			}else{
				if(tv_provinces!=null){
					tv_provinces.setText(cityName+sizeStr);
					tv_prompt.setText("数据与车机版本不兼容，请升级车机版本");
					tv_car.setText("请升级车机版本");
					tv_car.setVisible(true);
					tv_name.setVisible(false);
					tv_prompt.setVisible(true);
					tv_provinces.setVisible(true);
					btnContinue.setVisible(false);
					btnSend.setVisible(false);
				}
			}
			 
			View.OnClickListener listener1 = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mMapBean = mapBean;
					mMapType = 0;
					CldPndUpgradeUtil.sendMap(mapBean, mDownbean, mAppBean, mDeviceBean);
				}
			};
			// Applied after the isSend and support checks, which may have shown a send button
			// again, so multi-select mode keeps them hidden.
			if(mIsChoose){
				btnSend.setVisible(false);
				btnContinue.setVisible(false);
			}
			btnSend.setOnClickListener(listener1);
			btnContinue.setOnClickListener(listener1);
			// A row tap opens the send menu only for supported maps, choosing the continue array
			// when the map was sent before; mMapBean is set first so menuItemClick sends this
			// bean.
			childWidget.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mMapBean = mapBean;
					if(mapBean.isSurport){
						if(mapBean.isSend){
							mItem = getResources().getStringArray(R.array.pnd_data_continue_send);
						}else{
							mItem = getResources().getStringArray(R.array.pnd_data_send);
						}
						CldMenuDialog
						.createMenuDialog(getContext(), mapBean.mapInfo.DistName,
								null, mItem, itemClickListener, true, true);
					}
				}
			});
			return convertView;
		}

		/**
		 * One extra row is added after the map groups to hold the manage button; an empty list
		 * yields no rows at all, not even that one.
		 */
		@Override
		public int getGroupCount() {
			if(groups!=null&&groups.size()!=0){
				return groups.size()+1;
			}else{
				return 0;
			}
		}

		@Override
		public View getGroupData(final int groupIndex,View convertView) {
			final HFLayerWidget groupWidget = (HFLayerWidget) convertView;
			// Index groups.size() is the extra manage row, handled in the else branch.
			if(groupIndex!=groups.size()){
				final HFLabelWidget tv_provinces = (HFLabelWidget) CldModeUtils.findWidgetByName(groupWidget, "lblProvinces");
				final HFLabelWidget tv_prompt = (HFLabelWidget) CldModeUtils.findWidgetByName(groupWidget, "lblPrompt");
				final HFLabelWidget tv_name = (HFLabelWidget) CldModeUtils.findWidgetByName(groupWidget, "lblNameOne");
				final HFLabelWidget tv_car = (HFLabelWidget) CldModeUtils.findWidgetByName(groupWidget, "lblCar");
				final HFLabelWidget tv_pay = (HFLabelWidget) CldModeUtils.findWidgetByName(groupWidget, "lblPay");
				final HFButtonWidget btnSend = (HFButtonWidget) CldModeUtils.findWidgetByName(groupWidget, "btnSend");
				final HFButtonWidget btnContinue = (HFButtonWidget) CldModeUtils.findWidgetByName(groupWidget, "btnContinue");
				final HFButtonWidget btnAll = (HFButtonWidget) CldModeUtils.findWidgetByName(groupWidget, "btnAll1");
				final HFImageWidget imgAll = (HFImageWidget) CldModeUtils.findWidgetByName(groupWidget, "imgAll1");
				final HFButtonWidget btnChoose = (HFButtonWidget) CldModeUtils.findWidgetByName(groupWidget, "btnChoose");
				final HFImageListWidget imgChoose = (HFImageListWidget) CldModeUtils.findWidgetByName(groupWidget, "imgChoose");
				tv_pay.setText("需付费");
				if(mIsChoose){
					btnChoose.setVisible(true);
					imgChoose.setVisible(true);
					btnSend.setVisible(false);
					btnContinue.setVisible(false);
					if(groups.get(groupIndex).isChoose){
						btnChoose.setSelected(true);
					}else{
						btnChoose.setSelected(false);
					}
					btnChoose.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Selecting a group selects all its children and counts only those not
							// already chosen; a childless group counts as one map. Deselecting
							// reverses this the same way.
							if(!groups.get(groupIndex).isChoose){
								groups.get(groupIndex).isChoose = true;
								btnChoose.setSelected(true);
								if(childs.get(groupIndex)!=null){
									mSetMapBean.addAll(childs.get(groupIndex));
									for(int i=0;i<childs.get(groupIndex).size();i++){
										if(!childs.get(groupIndex).get(i).isChoose){
											childs.get(groupIndex).get(i).isChoose = true;
											mChooseNum++;
										}
									}
								}else{
									mSetMapBean.add(groups.get(groupIndex));
									mChooseNum++;
								}
							}else{
								groups.get(groupIndex).isChoose = false;
								btnChoose.setSelected(false);
								if(childs.get(groupIndex)!=null){
									mSetMapBean.removeAll(childs.get(groupIndex));
									for(int i=0;i<childs.get(groupIndex).size();i++){
										if(childs.get(groupIndex).get(i).isChoose){
											childs.get(groupIndex).get(i).isChoose = false;
											mChooseNum--;
										}
									}
								}else{
									mSetMapBean.remove(groups.get(groupIndex));
									mChooseNum--;
								}
							}
							mHandler.sendEmptyMessage(MSG_ID_REFRESH_VIEW);
						}
					});
				}else{
					btnChoose.setVisible(false);
					imgChoose.setVisible(false);
					btnSend.setVisible(true);
					btnContinue.setVisible(true);
				}
				if(btnAll!=null)
					btnAll.setVisibility(View.GONE);
				long checkmapsize =0;
				final CnvMapbean mapbean = groups.get(groupIndex);
				final List<CnvMapbean> listChild=childs.get(groupIndex);
				// A group with children and a DistNo other than "0" acts as a folder: size is the
				// sum over its children, e.g. (100+10)+(200+20) gives 330, and the row itself is
				// not clickable so a tap only expands it.
				if(listChild!=null&&!mapbean.mapInfo.DistNo.equals("0")){
					if(tv_pay!=null)
						tv_pay.setVisible(false);
					if(imgAll!=null)
						imgAll.setVisible(true);
					for(int i=0;i<listChild.size();i++){
						checkmapsize = checkmapsize + listChild.get(i).mapInfo.DistSize + listChild.get(i).mapInfo.NPakSize;
					}
					if(btnContinue!=null)
						btnContinue.setVisible(false);
					groupWidget.setClickable(false);
				}else{
					// Otherwise the group row is a single map, with its own size, pay tag, send or
					// continue-send button and a tap menu like a child row.
					checkmapsize = checkmapsize + groups.get(groupIndex).mapInfo.DistSize + groups.get(groupIndex).mapInfo.NPakSize;
					if(imgAll!=null)
						imgAll.setVisible(false);
					if(mASNBean!=null && !TextUtils.isEmpty(mASNBean.getAsnList()) && (mASNBean.getAsnList().contains(mapbean.version.toUpperCase())||CldPndUpgradeUtil.mIsPay)){
					    if(tv_pay!=null)
					    	tv_pay.setVisible(false);
					}else{
						if(tv_pay!=null)
							tv_pay.setVisible(true);
					}
					boolean isNoData = false;  //true 已发送过
					if(mapbean.isSend){ //已发送
						isNoData = true;
					}else{
						isNoData = false;
					}
					if(isNoData){
						if(btnContinue!=null){
							btnContinue.setVisible(true);
							// A map that was sent before never shows the pay tag.
							tv_pay.setVisible(false);
						}
						if(btnSend!=null){
							btnSend.setVisible(false);
						}
					}else{
						if(btnContinue!=null){
							btnContinue.setVisible(false);
						}
						if(btnSend!=null){
							btnSend.setVisible(true);
						}
					}
					groupWidget.setClickable(true);
					groupWidget.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							mMapBean = mapbean;
							if(mapbean.isSurport){
								if(mapbean.isSend){
									mItem = getResources().getStringArray(R.array.pnd_data_continue_send);
								}else{
									mItem = getResources().getStringArray(R.array.pnd_data_send);
								}
								CldMenuDialog
								.createMenuDialog(getContext(), mapbean.mapInfo.DistName,
										null, mItem, itemClickListener, true, true);
							}
						}
					});
				}
				String sizeStr = CldMapmgrUtil.byteToMBOrGBWithParentheses(checkmapsize);
				if(mapbean.isSurport){//车机是否兼容 
					if(tv_provinces!=null)
						tv_provinces.setVisibility(View.GONE);
					if(tv_prompt!=null)
						tv_prompt.setVisibility(View.GONE);
					if(tv_name!=null){
						tv_name.setText(groups.get(groupIndex).mapInfo.DistName+sizeStr);
						//按名称文字宽度调整展开图标的位置
						if (imgAll != null) {
						    // Places the expand arrow just after the name text: scaled 40 plus the
						    // measured text width, plus 1 to make up for truncating the float
						    // width.
						    HFWidgetBound nwb = imgAll.getBound();
						    TextView tv = (TextView) tv_name.getObject();
						    float width = tv.getPaint().measureText(tv.getText().toString());
                            int tvwidth = (int) width + 1;
                            nwb.setLeft(CldModeUtils.getScaleX(40) + tvwidth);
						    imgAll.setBound(nwb);
						    CldLog.d("tvwidth", tvwidth + "");
						}
					}
					if(tv_car!=null)
						tv_car.setVisible(false);
					HFBaseWidget.HFOnWidgetClickInterface listener = new HFBaseWidget.HFOnWidgetClickInterface() {
						@Override
						public void onClick(HFBaseWidget widget) {
							// Send on a group row sends the single bean when there are no
							// children, otherwise the whole child list, recording the type and
							// list for MSG_ID_SEND_MAP.
							if(childs.get(groupIndex)==null){
								mMapBean = groups.get(groupIndex);
								mMapType = 0;
								CldPndUpgradeUtil.sendMap(mMapBean, mDownbean, mAppBean, mDeviceBean);
							}else{
								mMapType = 1;
								mListMapBean = childs.get(groupIndex);
								CldPndUpgradeUtil.sendMaps(childs.get(groupIndex), mDownbean, mAppBean, mDeviceBean);
							}
						}
					};
					if(btnSend!=null)
						btnSend.setOnClickListener(listener);
					if(btnContinue!=null)
						btnContinue.setOnClickListener(listener);
				}
				else{
					if(tv_provinces!=null){
						tv_provinces.setVisibility(View.VISIBLE);
						tv_provinces.setText(groups.get(groupIndex).mapInfo.DistName+sizeStr);
					}
					if(tv_prompt!=null){
						tv_prompt.setVisibility(View.VISIBLE);
						tv_prompt.setText("数据与车机版本不兼容，请升级车机版本");
					}
					if(tv_car!=null){
						tv_car.setVisible(true);
						tv_car.setText("请升级车机版本");
					}
					if(btnSend!=null)
						btnSend.setVisible(false);
				}
				if(imgAll!=null){
					// For the same expanded state this uses the opposite drawable from
					// HMIListViewItemOnClickListener.
					if (mListView.isGroupExpanded(groupIndex)) {
						CldModeUtils.setWidgetDrawable(imgAll, 44510);
					} else {
						CldModeUtils.setWidgetDrawable(imgAll, 44500);
					}
				}
				// Applied last, so multi-select mode hides the send buttons whatever the branches
				// above set.
				if(mIsChoose){
					btnSend.setVisible(false);
					btnContinue.setVisible(false);
				}
	        } else {
	            // The trailing row carries a manage button wired to WIDGET_ID_BTN_GOTODOWNMAP
	            // through mListener, so a tap runs the same handler as the page button.
	            if (mIsChoose) {//管理按钮在多选界面不可见
	                groupWidget.setVisible(false);
	            } else {
	                groupWidget.setVisible(true);
	                CldModeUtils.initLayControl(WIDGET_ID_BTN_GOTODOWNMAP, groupWidget, "btnManage1", mListener);
	            }
	        }
			return convertView;
		}
	}
	
	
	private void  refreshHistoryList(){
		int mapsize =mGroups.size();
		// Gives each map group the value 1 and the extra trailing row the value 2, e.g. three
		// groups give {1,1,1,2}, which matches the size+1 rows from getGroupCount.
		final int [] indexs=new int[mapsize+1];
		for(int i = 0; i <= mapsize - 1; i++) {
            indexs[i] = 1;
        }
        indexs[mapsize] = 2;
        mListView.setGroupIndexsMapping(indexs);
        mListView.notifyDataChanged();
        final ListView lv = (ListView) mListView.getObject();
        // Dismisses any progress dialog 1.5 seconds after the list is redrawn, on a background
        // task.
        CldTask.execute(new Runnable(){
            @Override
            public void run() {
               CldTask.sleep(1500L);
               CldProgress.cancelProgress();
            }
        });
	}
	
	/**
	 * Forwards the tapped index together with mItem, which the row click set before it opened the
	 * dialog.
	 */
	CldListItemClickListener itemClickListener = new CldListItemClickListener() {
		@Override
		public void onDialogItemClick(final int n) {
			menuItemClick(mItem, n, null);
		}
		@Override
		public void onBack(){
		}
	};
	
	/**
	 * Reloads groups and children on a background task and posts a refresh only when the manager
	 * returns data; mAllCityNum is left unchanged.
	 */
	private void getMapData(){
		CldTask.execute(new Runnable(){
			@Override
			public void run() {
				Object[] objMapListArr= CldPndCarDataMgr.getCanSendMapList();
				if(objMapListArr!=null){
					mGroups = (List<CnvMapbean>) objMapListArr[1];
					mChilds = (List<List<CnvMapbean>>) objMapListArr[2];
					mHandler.sendEmptyMessage(MSG_ID_REFRESH_DATA);
				}
			}
		});
	}

	@Override
	protected boolean onReEnter() {
		// When the content status check passes and a refresh is pending, the ASN list is fetched
		// again before reloading. Only results 0 or 1 clear the pending flag; other results and
		// the offline path reload with the flag still set.
		if(CldWifiSync.getContentStatus()){
			if(CldPndUpgradeUtil.mIsNeedRefresh){
				if(CldPhoneNet.isNetConnected()){
					CldProgress.showProgress(R.string.please_later);
					CldPndUpgradeUtil.getAsnList(mDeviceBean, mAppBean.getNowCompatibleData(), new ICldGetAsnListener() {
						@Override
						public void OnGetResult(int result, String resultMsg,String asnlist) {
							CldProgress.cancelProgress();
							if((result==0||result==1)){
								initData();
								CldPndUpgradeUtil.mIsNeedRefresh = false;
							}else{
								if (CldPndUpgradeUtil.mIsPay) {
									Toast.makeText(HFModesManager.getContext(), "未获取到激活码，请稍后", Toast.LENGTH_LONG).show();
								}
								initData();
							}
						}
					});
				}else{
					initData();
					CldModeUtils.showToast("网络不给力，请检查网络连接");
				}
			}else{
				initData();
			}
			
		}else{
			// When the content status check fails, CldModeI7 opens with type 4.
			Intent newIntent = new Intent();
			newIntent.putExtra("type", 4);
			HFModesManager.addMode(newIntent, CldModeI7.class);
		}
		// Every return to this mode drops multi-select and clears all selections, whatever branch
		// ran above.
		mIsChoose = false;
		clearStatus();
		refreshChooseButton();
		mHandler.sendEmptyMessage(MSG_ID_REFRESH_VIEW);
		// The ASN callbacks above may not have run yet, so the flag checked here can still be the
		// value from before this call.
		if(CldPndUpgradeUtil.mIsNeedRefresh){
			CldPndUpgradeUtil.checkPndUpInfo(mDeviceBean,null,new ICldGetAsnListener() {
				@Override
				public void OnGetResult(int result, String resultMsg,String asnlist) {
					
				}
			});
		}
		return super.onReEnter();
	}
	
	private void checkPndUpdateInfos() {
		// Shows a loading dialog, then asks for update info; results 0, -1 or 1 with data set the
		// record's free flag, and a free update posts message 100 and clears the refresh flag.
		CldProgress.showProgress(
		        CldNaviUtil.getString(R.string.common_loading),
		        new CldProgressListener() {
		    
		            @Override
		            public void onCancel() {
		                
		            }
		        });
		CldPndUpgradeUtil.checkPndUpInfo(mDeviceBean,new ICldCheckMapInfoListener() {
			@Override
			public void onGetResult(int result, String resultMsg,CldKpndUpdateInfo data) {
				if((result == 0||result == -1||result==1)&&data!=null){
					if(data.isfree==1){
						mDownbean.setFree(true);
						Message msg =mHandler.obtainMessage();
						msg.what=100;
						msg.obj=data;
						mHandler.sendMessage(msg);
						CldPndUpgradeUtil.mIsNeedRefresh = false;
					}else{
						mDownbean.setFree(false);
					}
				}
			}
		},null);
	}

	private void initData(){
		// Index 7 of the download manager's task list holds the downloaded maps; with none,
		// nothing can be sent and the empty view is shown at once.
		Object[] arrObj = CldPndCarMapDownloadMgr.getInstance().getTaskList();
		List downlist= new ArrayList();
		if(arrObj != null){
			downlist = (List) arrObj[7];
		}
        if (downlist.size() > 0) { // 请求车机地图信息
            CldProgress.showProgress(CldNaviUtil.getString(R.string.common_loading),
                new CldProgressListener() {

                    @Override
                    public void onCancel() {

                    }
                });
            CldTask.execute(new Runnable() {

                @Override
                public void run() {
                    // Builds the map groups in the background, then after 10 seconds dismisses the
                    // loading dialog only if it is still showing and I6 is still the current mode.
                    CldPndCarDataMgr.GroupMapInfo();
                    CldTask.sleep(10000L);//10秒后仍在本界面加载则取消进度框
                    HFModeWidget mode = HFModesManager.getCurrentMode();
                    if (CldProgress.isShowProgress() && mode.getName().equals("I6")) {
                        CldProgress.cancelProgress();
                    }
                }
            });
        } else { // 没有地图下载，当前车机没有可以发送的地图，直接提示
            mHandler.sendEmptyMessage(MSG_ID_REFRESH_VIEW);
        }
		// Device comes from the connected device first and the cached one as fallback, and is
		// looked up only once; later lines dereference it directly.
		if(mDeviceBean ==null){
			mDeviceBean = CldPndUpgradeUtil.getConnectedDevice();
			if(mDeviceBean ==null){
				mDeviceBean = CldPndUpgradeUtil.getCacheDevice();
			}
		}
		// Record and app info are keyed by device number and app version joined by a comma; a
		// missing record becomes a new bean marked not free.
		mDownbean =  CldPndUpgradeUtil.findUpRecord(mDeviceBean.getDevNo()+","+mDeviceBean.getAppVer());
		if(mDownbean ==null){
			mDownbean =new CldPndUpRecordBean();
			mDownbean.setFree(false);
		}
		if(mAppBean ==null){
			mAppBean = CldPndAppUpgradeUtil.getPndAppInfo(mDeviceBean.getDevNo()+","+mDeviceBean.getAppVer());
		}
		// Unlike mAppBean, the ASN bean is reread on every call so pay tags reflect the latest
		// activation codes.
		mASNBean = CldPndAppUpgradeUtil.getAsnBean(mDeviceBean.getDevNo());
	}
	
	@Override
	protected boolean initLayers() {
		// The manage layer shows only when there are no groups.
		if (mGroups.size() > 0) {
			HFLayerWidget layBg=getLayer("layManage");
			layBg.setVisible(false);
		} else {
			HFLayerWidget layBg=getLayer("layManage");
			layBg.setVisible(true);
		}
		return true;
	}
	
	/**
	 * 显示车机升级连接状态的toast
	 */
	private void showToast(){
		// The connect message takes priority and clears both flags, so a pending break message is
		// dropped; the break message clears only its own flag.
		if(CldWifiSync.getNeedToastConnect()){
			Toast.makeText(HFModesManager.getContext(), "车机升级连接成功", Toast.LENGTH_LONG).show();
			CldWifiSync.setNeedToastBreak(false);
			CldWifiSync.setNeedToastConnect(false);
		}else if(CldWifiSync.getNeedToastBreak()){
			Toast.makeText(HFModesManager.getContext(), "车机升级异常断开", Toast.LENGTH_LONG).show();
			CldWifiSync.setNeedToastBreak(false);
		}
	}

	@Override
	protected String getModeName() {
		// Layout file this mode is built from.
		return "I6.lay";
	}

}
