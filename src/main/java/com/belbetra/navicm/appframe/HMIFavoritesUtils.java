/*
 * Manages the favourites address book and the saved routes held by the HPSysEnv engine APIs, along
 * with cloud sync and per-user data directories. The code treats the last addressBookApi.search as
 * the result set that later getItem, sort, delete and setItem positions refer to, so each mutator
 * searches and sorts again before it touches an item by index. Methods that change favourites save
 * the book and then call autoSynchProcess, which goes on through synchProcess, dealSynch and
 * synchronousing only when isAutomaticSynch allows it. Per-user values (first-sync flag, CRC pair,
 * sync time) sit in CldSetting under keys prefixed by the user name. switchCollectDataDir and
 * collectDateInit point the engine at a per-user directory and reload its stores.
 */
package com.belbetra.navicm.appframe;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModeFragment;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.kclan.uc.CldSession;
import com.belbetra.kclan.uc.CldUserCenter;
import com.belbetra.navicm.activity.CM_Mode_H3;
import com.belbetra.navicm.activity.CM_Mode_H4;
import com.belbetra.navicm.activity.CM_Mode_M15;
import com.belbetra.navicm.activity.CM_Mode_M23;
import com.belbetra.navicm.entity.AddressDateBeans;
import com.belbetra.navicm.entity.GroupIndexData;
import com.belbetra.navicm.entity.HPAddressBookItemBean;
import com.belbetra.navicm.entity.InitializationBeansKey;
import com.belbetra.navicm.entity.SystemDataDeal;
import com.belbetra.navicm.extended.Hotline_ap;
import com.belbetra.navicm.kclan.uc.KClanUCHelper;
import com.belbetra.navicm.util.CldCustomDialogUtil;
import com.belbetra.ols.api.CldKAccountAPI;
import com.belbetra.setting.CldSetting;
import com.belbetra.wifiap.ProtocalData;

import hmi.packages.HPAddressBookAPI;
import hmi.packages.HPCustomCameraAPI;
import hmi.packages.HPDefine;
import hmi.packages.HPHistoryPositionAPI;
import hmi.packages.HPHistoryTrackAPI;
import hmi.packages.HPOffenUsedAPI;
import hmi.packages.HPParamsAPI;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPSysEnv;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HMIFavoritesUtils {

	/** 当前同步状态 ：1全量同步中，2自动同步中，0同步结束 */
	public static int synchingFlag = 0;
	
	public static String lastUserName = "";
	
	/**
	 * 当前账号是否第一次同步
	 */
	public static boolean isFirstSynch(String userName_) {
		// Uses the logged-in user's name when the argument is empty, then reads the key
		// "<name>isFirstSynch" with a default of false. For example, "u1" reads "u1isFirstSynch".
		// A null name, an empty name or the literal text "null" skips the read and returns false.
		boolean synchStatus = false;
		String keyStr = null;
		if(TextUtils.isEmpty(userName_)){
			keyStr = KClanUCHelper.getInstance(HFModesManager.getCurrentMode().getApplication()).loginContext.userName;
		}else{
			keyStr = userName_;
		}
		if(keyStr != null && !keyStr.equals("null")  && keyStr.length() > 0){
			synchStatus = CldSetting.getBoolean(keyStr+"isFirstSynch",false);
		}
		return synchStatus;
	}
	
	/**
	 * 设置当前账号是否第一次同步
	 * @param isFirst 是否第一次同步
	 */
	public static void setFirstSynch(boolean isFirst,String userName_) {
		// Resolves the user name the same way as isFirstSynch and writes to the same key. When no
		// usable name is found, nothing is stored.
		String mUserName = null;
		if(TextUtils.isEmpty(userName_)){
			mUserName = KClanUCHelper.getInstance(HFModesManager.getCurrentMode().getApplication()).loginContext.userName;
		}else{
			mUserName = userName_;
		}
		if(mUserName != null && !mUserName.equals("null")  && mUserName.length() > 0){
			CldSetting.put(mUserName+"isFirstSynch", isFirst);
		}
	}

	/**
	 * 获取存在收藏内容的收藏夹index
	 * @return
	 */
	public static ArrayList<String> getDisplayGroups() {
		// Returns the indexes, as strings, of the groups that hold at least one item, followed by
		// the ungrouped set. For example, with groups 0 to 3 where only 1 and 3 hold items, plus
		// some ungrouped points, the result is ["1","3","-2"]. An empty book gives an empty list.
		ArrayList<String> groupList = new ArrayList<String>();
		
		HPSysEnv sysEnv = NaviAppCtx.getHPSysEnv();
		HPAddressBookAPI addressBookApi = sysEnv.getAddrBookAPI();
		
		int groups = addressBookApi.getGroupCount();
		for(int i=0; i< groups; i++){
			// A search with an empty keyword returns the number of items in group i, and the code
			// uses that count as the emptiness test.
			int childCount = addressBookApi.search(i, "", 0, null);
			if(childCount > 0){
				groupList.add(String.valueOf(i));
			}
		}
		
		//未分组地点
		int childCount = addressBookApi.search(-2, "", 0, null);
		if(childCount>0){
			groupList.add(String.valueOf(-2));
		}
		
		return groupList;
	}

	/**
	 * 根据类型获取收藏总数
	 * collectType  0 默认收藏点，1 收藏的路线
	 * @return
	 */
	public static int getCollectedCount(int colletType) {

		// Type 0 counts the whole address book through the -1 scope that this class uses for
		// book-wide operations. Any other value counts saved routes, not only 1.
		HPSysEnv sysEnv = NaviAppCtx.getHPSysEnv();
		int count = 0;
		if(colletType == 0){
			HPAddressBookAPI addressBookApi = sysEnv.getAddrBookAPI();
			count = addressBookApi.search(-1, "", 0, null);
		}else{
			HPRoutePlanAPI hPRoutePlanAPI = sysEnv.getRoutePlanAPI();
			count = hPRoutePlanAPI.rsGetCount();
		}
		
		return count;
	}

	
	

	/**
	 * 获取收藏夹及收藏点中所有的信息
	 * @param countFlag  2:收藏夹中收藏点、1：未分组收藏点
	 */
	public static void getAllAdrressDate(int countFlag) {
		
		// Builds an AddressDateBeans on a new thread and hands it to the current mode by message,
		// so the work stays off the caller's thread. countFlag 1 loads only the ungrouped set;
		// every other value walks each group from getDisplayGroups. Both branches set the group
		// list from getDisplayGroups, which matches the 1 and 2 results of isGroup.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				//获取所有数据
				HPSysEnv sysEnv = NaviAppCtx.getHPSysEnv();
				HPAddressBookAPI addressBookApi = sysEnv.getAddrBookAPI();
				AddressDateBeans addressDate = new AddressDateBeans();
				ArrayList<String> groupList_ = HMIFavoritesUtils.getDisplayGroups();		
				Map<String,GroupIndexData> addressMap_ = new HashMap<String, GroupIndexData>();
				addressDate.setGroupList(groupList_);
				addressDate.setAddressMap(addressMap_);
				
				if(countFlag == 1){
					//未分组地址
					int count = addressBookApi.search(-2, "", 0, null);
					addressBookApi.sort(2, true);
					
					GroupIndexData groupIndexData = new GroupIndexData();
					ArrayList<HPAddressBookItemBean> addressList = groupIndexData.getAddressList();
					for(int i=0; i<count; i++){
						HPAddressBookAPI.HPAddressBookItem addressbookItem = new HPAddressBookAPI.HPAddressBookItem();
						addressBookApi.getItem(i, addressbookItem);
						HPAddressBookItemBean addressBookItemBean = new HPAddressBookItemBean();
						addressBookItemBean.setAddressName(addressbookItem.getName());
						addressBookItemBean.setAddressPointX(addressbookItem.getPoint().getX());
						addressBookItemBean.setAddressPointY(addressbookItem.getPoint().getY());
						addressList.add(addressBookItemBean);
						System.out.println("");
					}
					addressMap_.put(String.valueOf(-2), groupIndexData);
				}else{
				// The map is keyed by the same strings as groupList_, so a consumer can look up
				// each listed group's data by its list entry.
				for(int i=0; i< groupList_.size(); i++){
					int groupPositon = NaviAppUtil.parseInt(groupList_.get(i)); 
					int count = addressBookApi.search(groupPositon, "", 0, null);
					if(count > 0){
						HPDefine.HPStringResult groupname = new HPDefine.HPStringResult();
						addressBookApi.getGroupInfo(groupPositon, groupname, 31, null);
						// Numbered groups are sorted by key 2 and the ungrouped set by key 0, so
						// the index j in the loop below follows that order.
						if(groupPositon != -2){
							addressBookApi.sort(2, true);
						}else{
							addressBookApi.sort(0, true);
						}
						
						GroupIndexData groupIndexData = new GroupIndexData();
						// The ungrouped set gets a fixed label instead of the name returned by
						// getGroupInfo.
						if(groupPositon == -2){
							groupIndexData.setGroupName("未分组地点");
						}else{
							groupIndexData.setGroupName(groupname.getArrayList());
						}
						ArrayList<HPAddressBookItemBean> addressList = groupIndexData.getAddressList();
						addressMap_.put(groupList_.get(i), groupIndexData);
						for(int j=0; j<count; j++){
							HPAddressBookAPI.HPAddressBookItem addressbookItem = new HPAddressBookAPI.HPAddressBookItem();
							addressBookApi.getItem(j, addressbookItem);
							HPAddressBookItemBean addressBookItemBean = new HPAddressBookItemBean();
							addressBookItemBean.setAddressName(addressbookItem.getName());
							addressBookItemBean.setAddressPointX(addressbookItem.getPoint().getX());
							addressBookItemBean.setAddressPointY(addressbookItem.getPoint().getY());
							addressList.add(addressBookItemBean);
						}
						
						
					}
				}
				}
				
				// Only modes M13 and M14 receive the data, each with its own message id. In any
				// other mode the built result is not delivered.
				HFModeWidget mode = HFModesManager.getCurrentMode();
				//向M13或M14广播获取到的数据
				if(mode .getName() != null && mode.getName().equals("M13")){
					HFModesManager.sendMessage(null, 10040, addressDate, null);
				}else if(mode .getName() != null && mode.getName().equals("M14")){
					HFModesManager.sendMessage(null, 10041, addressDate, null);
				}
				
			}
		}).start();
	}

	


	/**
	 * 判断收藏点分组情况
	 * @return 2：收藏夹中有收藏点，1：仅有未分组收藏点，0：无收藏点
	 */
	public static int isGroup() {

		// Returns 2 as soon as any numbered group holds an item, without checking further.
		// Otherwise it returns 1 if the ungrouped set has items, and 0 when the book is empty. For
		// example, empty groups 0 to 2 with three ungrouped points give 1.
		HPSysEnv sysEnv = NaviAppCtx.getHPSysEnv();
		HPAddressBookAPI addressBookApi = sysEnv .getAddrBookAPI();
		
		int countFlag_ = 0;
		int collectGroups = addressBookApi.getGroupCount();
		for(int i=0; i< collectGroups; i++){
			int count = addressBookApi.search(i, "", 0, null);
			if(count > 0){
				countFlag_ = 2;
				return countFlag_;
			}
		}
		
		int count = addressBookApi.search(-2, "", 0, null);
		if(count > 0){
			countFlag_ = 1;
		}
		
		return countFlag_;
	}



	/** 
	 * 更新收藏点
	 * @param resultSamePoi	收藏点索引
	 * @param isUpdate	是否修改坐标
	 * @param mHPoint	待写入的收藏点坐标
	 * @param poiName	待写入的收藏点名称
	 */
	public static void collectOrUpdatePoi(HFModeFragment pobjMode, int resultSamePoi,
			boolean isUpdate, HPDefine.HPWPoint mHPoint, String poiName) {
		
		// resultSamePoi must be an index into the whole-book search sorted by key 0, which is what
		// poiIsCollected returns in values[2]. The item is read first, while that result set is
		// still current, to capture its group indexes. When isUpdate is false the item is deleted;
		// when it is true, the point is rewritten in each group that holds it. Both paths end by
		// saving and requesting an automatic address sync.
		HPSysEnv sysEnv = NaviAppCtx.getHPSysEnv();
		HPAddressBookAPI addressBookApi = sysEnv .getAddrBookAPI();
		
		HPAddressBookAPI.HPAddressBookItem out_pAddressBook_ = new HPAddressBookAPI.HPAddressBookItem();
		addressBookApi.getItem(resultSamePoi, out_pAddressBook_);
		short[] groupindexs_ = out_pAddressBook_.getGroupIndex();
		if(!isUpdate){//默认收藏点
			// Re-runs the book-wide search and sort so that resultSamePoi still refers to the same
			// item when it is deleted.
			addressBookApi.search(-1, "", 0, null);
			addressBookApi.sort(0, true);
			addressBookApi.delete(resultSamePoi);
		}else{	//更改坐标
			
			// Each group the item belongs to is searched separately, and items are matched by
			// name, because the item's position differs from one group's result set to another.
			for(int i=0; i< groupindexs_.length; i++){
				int groupSize = addressBookApi.search(groupindexs_[i], "", 0, null);
				addressBookApi.sort(0, true);
				for(int j=0; j< groupSize; j++){
					HPAddressBookAPI.HPAddressBookItem out_pAddressBook = new HPAddressBookAPI.HPAddressBookItem();
					addressBookApi.getItem(j, out_pAddressBook);
					if(out_pAddressBook.getName() != null && out_pAddressBook.getName().equals(poiName)){
						if(isUpdate){
							out_pAddressBook.setPoint(mHPoint);
							addressBookApi.setItem(j, out_pAddressBook);
						}
					}
				}
			}
			
		}
		
		// Restores the book-wide search before saving.
		addressBookApi.search(-1, "", 0, null);
		addressBookApi.save();
		autoSynchProcess(1);
		
	}
	

	/**
	 * 从分组中删除收藏点
	 * @param poi
	 * @param mHPoint
	 * @param groupID
	 */
	public static void deletePoiFromGroup(HFModeFragment pobjMode, String poi,
			HPDefine.HPWPoint mHPoint, int groupID) {
		
		// Finds the point by name across the whole book, with the same search and sort as
		// poiIsCollected. If the point belongs to several groups, it is rewritten without groupID.
		// If it belongs to exactly one group, it is deleted. If it belongs to none, it is deleted
		// only when groupID is -2.
		HPSysEnv sysEnv = NaviAppCtx.getHPSysEnv();
		HPAddressBookAPI addressBookApi = sysEnv.getAddrBookAPI();
		
		//>>>>>>>>获取要删除的收藏下坐标的组集合
		addressBookApi.search(-1, "", 0, null);
		addressBookApi.sort(0, true);
		int samename = addressBookApi.isSameName(poi, -1);
		HPAddressBookAPI.HPAddressBookItem out_pAddressBook_ = new HPAddressBookAPI.HPAddressBookItem();
		addressBookApi.getItem(samename, out_pAddressBook_);
		short[] groupindexs_ = out_pAddressBook_.getGroupIndex();
		
		if(groupindexs_!=null && groupindexs_.length > 0){

			if(groupindexs_.length != 1){
				short[] groupindexsNew = new short[groupindexs_.length-1]; 
				// Copies the group indexes other than groupID into an array one shorter. For
				// example, groups [0,3,5] with groupID 3 give [0,5]. The loop stops once the new
				// array is full.
				for(int j=0, k=0; j < groupindexs_.length; j++){
					if(groupID != groupindexs_[j]){
						groupindexsNew[k++] = groupindexs_[j];
						if(k >= groupindexs_.length-1){
							break;
						}
					}
				}
				
				
				// A fresh item carrying only point, name, group indexes and group count replaces
				// the existing entry at index samename.
				HPAddressBookAPI.HPAddressBookItem targetAddressBook_ = new HPAddressBookAPI.HPAddressBookItem();
				targetAddressBook_.setPoint(mHPoint);
				targetAddressBook_.setName(poi);
				targetAddressBook_.setGroupIndex(groupindexsNew);
				targetAddressBook_.setB10GroupNum(groupindexsNew.length);
				addressBookApi.setItem(samename, targetAddressBook_);
			}else{
				addressBookApi.delete(samename);
				autoSynchProcess(1);
			}
			addressBookApi.save();
			autoSynchProcess(1);
		}else{// 未分组地点从收藏夹中删除
			if(groupID == -2){
				addressBookApi.delete(samename);
				addressBookApi.save();
				autoSynchProcess(1);
			}
		}

	}

	/**
	 * 从未分组中删除收藏点
	 * @param selectedList
	 * @param isSort
	 */
	public static void deletePoiFromNoGroup(List<String> selectedList, boolean isSort) {

		// selectedList holds positions within the ungrouped set. isSort must select the same sort
		// key (2 or 0) that ordered the list when the user picked the positions, otherwise the
		// deletes hit other items. This method saves the book but does not request a sync.
		HPSysEnv sysEnv = NaviAppCtx.getHPSysEnv();;
		HPAddressBookAPI addressBookApi = sysEnv .getAddrBookAPI();
		
		// dataRank sorts selectedList in place, so the caller's list is reordered as a side
		// effect.
		List<String> dataRank = HMIModeUtils.dataRank(selectedList);
		addressBookApi.search(-2, "", 0, null);
		if(isSort){
			addressBookApi.sort(2, true);
		}else{
			addressBookApi.sort(0, true);
		}
		
		for(int i=0; i< dataRank.size(); i++){
			addressBookApi.delete(NaviAppUtil.parseInt(dataRank.get(i)));
		}
		
		addressBookApi.save();
		dataRank.clear();
	}
	

	/**
	 * 清空存在收藏点的组
	 * @param isCleanGroup
	 */
	public static void cleanPoiFromGroup(HFModeFragment pobjMode, boolean isCleanGroup) {
		
		// Empties every numbered group and the ungrouped set, and when isCleanGroup is true also
		// removes the groups themselves from index 2 upward. groups is read once at the start, so
		// with 5 groups deleteGroup(2) runs three times and groups 0 and 1 remain.
		HPSysEnv sysEnv = NaviAppCtx.getHPSysEnv();
		HPAddressBookAPI addressBookApi = sysEnv .getAddrBookAPI();
		
		int groups = addressBookApi.getGroupCount();
		for(int i=0; i< groups; i++){
			int count = addressBookApi.search(i, "", 0, null);
			for(int j=0; j< count; j++){
				// Deleting index 0 count times empties the current result set, because each delete
				// moves the remaining items down by one.
				addressBookApi.delete(0);
			}
		}
		autoSynchProcess(1);
		
		int noGroupCount = addressBookApi.search(-2, "", 0, null);
		for(int i=0; i< noGroupCount; i++){
			addressBookApi.delete(0);
		}
		
		if(isCleanGroup){
			for(int i=2; i<groups; i++){
				addressBookApi.deleteGroup(2);
			}
		}
		
		addressBookApi.save();
		
		autoSynchProcess(1);
		
	}
	

	/** 
	 * 将选中的索引升序排列，并按已删除的个数修正为逐个删除时的索引
	 * @param selectedList
	 * @return
	 */
	public static List<String> dataRank(List<String> selectedList) {
		// Converts positions chosen in a list into the indexes to use when deleting them one at a
		// time, since each earlier delete shifts later items down. For example, ["5","2","7"]
		// sorts to [2,5,7] and becomes ["2","4","5"]. Duplicate entries are kept, so each one
		// still produces a delete index.
		List<String> dataList = new ArrayList<String>();
		Collections.sort(selectedList, new Comparator<String>() {
			@Override
			public int compare(String b1, String b2) {
				int num1 = NaviAppUtil.parseInt(b1);
				int num2 = NaviAppUtil.parseInt(b2);
				// Compares by integer value so that "10" sorts after "9", which plain string order
				// would not do.
				return num1 > num2 ? 1 : (num1 < num2 ? -1 : 0);
			}
		});

		for (int i = 0; i < selectedList.size(); i++) {
			String array_element = selectedList.get(i);
			String newstr = NaviAppUtil.parseInt(array_element) - i + "";
			dataList.add(newstr);
		}
		return dataList;
	}
	

	/**
	 * 全量同步/自动同步应用启动后调用的方法
	 * @param cateGory  0收藏地址，1收藏路线，2收藏地址和路线
	 */
	public static void loadDateCollectedAndSynch(int cateGory, boolean isAutoSynching) {
		// Re-initialises the chosen store and passes category + 1 to dealSynch. For example,
		// category 2 re-initialises both stores and calls dealSynch(3). Any other category does
		// nothing.
		System.out.println("loadDateCollectedAndSynch--cateGory" + cateGory);
		HPSysEnv sysEnv = NaviAppCtx.getHPSysEnv();
		HPAddressBookAPI addressBookApi = sysEnv .getAddrBookAPI();
		HPRoutePlanAPI hPRoutePlanAPI = sysEnv.getRoutePlanAPI();
		switch (cateGory) {
		case 0: // 收藏地址
			addressBookApi.reInit();
			dealSynch(1, isAutoSynching);
			break;
			
		case 1: // 收藏路线
			hPRoutePlanAPI.rsReInit();
			dealSynch(2, isAutoSynching);
			break;

		case 2: // 收藏地址和路线
			addressBookApi.reInit();
			hPRoutePlanAPI.rsReInit();
			dealSynch(3, isAutoSynching);
			break;
			
		default:
			break;
		}
	}
	

	/**
	 * Reports a CMYUN_SYNC event with the type, then starts kcloudSync. The progress dialog is
	 * shown only for a manual sync by a logged-in user, and only if no dialog is already showing.
	 * A non-zero result closes the dialog and resets synchingFlag. A zero result leaves the dialog
	 * open; completeSynchPrompty is the method here that closes it afterwards.
	 */
	public static void synchronousing(int dateTpte, boolean isAutoSynching) {
		
		HashMap<String, String> evtParam = new HashMap<String,String>();
		evtParam.put("CMYUN_SYNC_TYPE", dateTpte+"");
		NaviAppUtil.onUmengEvent("CMYUN_SYNC",evtParam);
		
		if (!HFModesManager.isShowingProgress() && isLogin() && !isAutoSynching) {
			HFModesManager.showProgress("正在同步");
		}

		int result = CldUserCenter.getInstance().kcloudSync(dateTpte);
		if(result == 0){
			if(isAutoSynching){
				synchingFlag = 2;
			}else{
				synchingFlag = 1;
			}
		}else{
			if (HFModesManager.isShowingProgress()) {
				HFModesManager.closeProgress();
			}
			synchingFlag = 0;
		}
		
	}
	

	/**
	 * Does nothing when no user is logged in, so the type reaches synchronousing only for a
	 * logged-in user.
	 */
	public static void dealSynch(int dateType, boolean isAutoSynching) {
		System.out.println("dealSynch--dateType: "+ dateType +", isAutoSynching: "+isAutoSynching);
		boolean isLogin = isLogin();
		if(isLogin){
			synchronousing(dateType, isAutoSynching);
		}	
	}
	

	/**
	 * Opens CM_Mode_M23 and passes the current mode's name under "mode". synchProcess calls this
	 * when a manual sync is requested while logged out.
	 */
	public static void turnActivity() {
		HFModeWidget mode = HFModesManager.getCurrentMode();
		String modeName = HFModesManager.getCurrentMode().getName();
		Intent intent = new Intent();
		intent.putExtra("mode", modeName);
		intent.setClass(mode.getContext(), CM_Mode_M23.class);
		HFModesManager.createMode(intent);
	}

	/**
	 * Returns false when there is no current mode, without asking KClanUCHelper.
	 */
	public static boolean isLogin() {
		HFModeWidget mode = HFModesManager.getCurrentMode();
		boolean isLogin = false;
		if(mode!=null){
			isLogin = KClanUCHelper.getInstance(mode.getApplication()).isUserLogined();
		}
		return isLogin;
	}

	/**
	 * Builds "<addressCRC>-<routeCRC>" from the two kcloudGetDataCRC calls and compares it with
	 * the string stored by setDataCollectedStatus. It returns true only when a stored value exists
	 * and differs. For example, a stored "12-34" against a current "12-35" gives true. With no
	 * stored value, or no usable user name, it returns false.
	 */
	public static boolean getDateCollectedIsChange() {
		boolean isChange = false;
		HFModesManager.getCurrentMode();
		
		String userName = KClanUCHelper.getInstance(HFModesManager.getCurrentMode().getApplication()).loginContext.userName;
		if(userName != null && !userName.equals("null")  && userName.length() > 0){
			
			String docuSize = CldSetting.getString(userName + "docuSize", "");
			
			long docuAddressSize = CldUserCenter.getInstance().kcloudGetDataCRC(1);
			long docuRouteSize = CldUserCenter.getInstance().kcloudGetDataCRC(2);
					
			String currentDocuSize = docuAddressSize +"-"+ docuRouteSize;
			
			System.out.println("getDateCollectedIsChange--userName" + userName);
			
			System.out.println("getDateCollectedIsChange--docuSize" + docuSize);
			
			System.out.println("getDateCollectedIsChange--docuAddressSize" + docuAddressSize);
			System.out.println("getDateCollectedIsChange--docuRouteSize" + docuRouteSize);
			System.out.println("getDateCollectedIsChange--docuAddressSize-docuRouteSize" + docuAddressSize+ "-" +docuRouteSize);
			
			if(!TextUtils.isEmpty(docuSize)){
				if(!docuSize.equals(currentDocuSize)){
					isChange = true;
				}
			}
		}
		
		System.out.println("getDateCollectedIsChangegetDateCollectedIsChange--isChange--"+isChange);
		return isChange;
	}

	/**
	 * 保存当前账号同步地址和路线状态
	 * @param userName 当前登录用户名
	 */
	public static void setDataCollectedStatus(String userName) {
		// Stores the current CRC pair under "<userName>docuSize" as the baseline that
		// getDateCollectedIsChange compares against. A null name, an empty name or the literal
		// text "null" stores nothing.
		HFModesManager.getCurrentMode();
		
		boolean islogin = !isLogin();
		System.out.println("setDataCollectedStatus--islogin" + islogin);
		System.out.println("setDataCollectedStatus--userName" + userName);
		if(userName != null && !userName.equals("null")  && userName.length() > 0){
			long docuAddressSize = CldUserCenter.getInstance().kcloudGetDataCRC(1);
			long docuRouteSize = CldUserCenter.getInstance().kcloudGetDataCRC(2);
			System.out.println("setDateCollectedStatus--docuAddressSize" + docuAddressSize);
			System.out.println("setDateCollectedStatus--docuRouteSize" + docuRouteSize);
			System.out.println("setDateCollectedStatus--docuAddressSize-docuRouteSize" + docuAddressSize+ "-" +docuRouteSize);
			CldSetting.put(userName + "docuSize", docuAddressSize+"-"+docuRouteSize);
		}
	}
	

	/**
	 * Returns true only when a user is logged in, the CRC pair has changed since it was stored,
	 * and isFirstSynch returns true for the current user. synchProcess and automaticSynchAutoLogin
	 * use this result to choose a prompt instead of syncing directly.
	 */
	public static boolean isDisplaySynch() {
		boolean isDisplay = false;
		
		boolean islogin = isLogin();
		System.out.println("isDisplaySynch islogin--"+islogin);
		if(isLogin()){
			if(getDateCollectedIsChange() && isFirstSynch(null)){
				isDisplay = true;
			}
		}
		
		return isDisplay;
	}

	/**
	 * 删除收藏的路线
	 */
	public static void cleanrouteCollected(HFModeFragment pobjMode) {
		
		// Removes every saved route by deleting index 0 routeCount times, because each delete
		// moves the remaining routes down. It then requests an automatic route sync with type 2.
		HPSysEnv sysEnv = NaviAppCtx.getHPSysEnv();
		HPRoutePlanAPI hPRoutePlanAPI =  sysEnv.getRoutePlanAPI();
		
		int routeCount = hPRoutePlanAPI.rsGetCount();
		for(int i=0; i<routeCount; i++){
			hPRoutePlanAPI.rsDelete(0);
		}
		
		autoSynchProcess(2);
		
	}
	

	/**
	 * 获取同步时间
	 */
	public static String getSynchTime() {
		// Returns the text stored under "<userName>synchTime", with the synchInfor string resource
		// as the default. setSynchImg compares the result with that default to tell whether a time
		// was ever recorded. The result is an empty string only when the stored value is empty.
		String synchTime = "";
		HFModeWidget mode = HFModesManager.getCurrentMode();
		String userName = KClanUCHelper.getInstance(HFModesManager.getCurrentMode().getApplication()).loginContext.userName;
		String defaultInfor = mode.getApplication().getResources().getString(R.string.synchInfor);
		String synchTime_ = CldSetting.getString(userName + "synchTime", defaultInfor);
		if(synchTime_ != null &&  synchTime_.length() > 0){
			synchTime = synchTime_;
		}
		
		System.out.println("getSynchTime---userName---"+userName);
		System.out.println("getSynchTime---synchTime_---"+synchTime_);
		
		return synchTime;
	}
	

	/**
	 * 设置同步时间
	 */
	public static void setSynchTime() {
		// Stores the current local time, formatted yyyy-MM-dd HH:mm:ss after a fixed prefix, under
		// the user's key. A null or empty user name stores nothing.
		HFModesManager.getCurrentMode();
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");    		
		String timeStr = sDateFormat.format(new java.util.Date());
		timeStr = "上次同步时间："+timeStr;
		String userName = KClanUCHelper.getInstance(HFModesManager.getCurrentMode().getApplication()).loginContext.userName;
		
		System.out.println("setSynchTimesetSynchTime---userName---"+userName);
		System.out.println("setSynchTimesetSynchTime---timeStr---"+timeStr);
		
		if(userName != null && userName.length() > 0){
			CldSetting.put(userName + "synchTime", timeStr);
		}
	}
	/**
	 * 删除地址或者路线文档
	 * @param documentType  0: 删除地址文档, 1：删除路线文档 ,2：两个都删
	 */
	public static void deleteAddressOrRouteDocument(int documentType) {
		// Types 0 and 1 handle the address file and the route file, and type 2 handles both. Each
		// file is deleted and then recreated empty through CreateDocument, so afterwards it exists
		// with no content. Other types do nothing.
		File fileAddress = new File(NaviAppCtx.getAppParamFilePath(),"AddrParams.cld");
		File fileRoute = new File(NaviAppCtx.getAppParamFilePath(),"RPRouteSchemeParams.cld");
		
		switch (documentType) {
		case 0:
			if(fileAddress.exists()){
            	fileAddress.delete();
            }
			
			CreateDocument("AddrParams.cld");
			break;
		case 1:
			if(fileRoute.exists()){
            	fileRoute.delete();
            }
			CreateDocument("RPRouteSchemeParams.cld");
			break;
		case 2:
			if(fileAddress.exists()){
            	fileAddress.delete();
            }
			if(fileRoute.exists()){
            	fileRoute.delete();
            }
			CreateDocument("AddrParams.cld");
			CreateDocument("RPRouteSchemeParams.cld");
			break;

		default:
			break;
		}
	}
	

	/**
	 * Creates the parameter directory if needed, then creates the named empty file if it is
	 * missing. Any exception is caught and ignored, so a failure leaves the file absent without
	 * any signal to the caller.
	 */
	public static void CreateDocument(String docuName) {
		File file = new File(NaviAppCtx.getAppParamFilePath());
		if (!file.exists()) {
			try {
				// 按照指定的路径创建文件夹
				file.mkdirs();
			} catch (Exception e) {

			}
		}

		File dir = new File(NaviAppCtx.getAppParamFilePath()+"/"+docuName);
		if (!dir.exists()) {
			try {
				// 在指定的文件夹中创建文件
				dir.createNewFile();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Maps a mode name and an action type to a message id and sends syncResult to the current
	 * mode. Only the eight listed names send anything. For M3_2, M24 and A1, an actionType other
	 * than 0 or 1 leaves msgId at 0, and that value is still sent.
	 */
	public static void synchSuccedOrFailUpdate(String modeName, int actionType, int syncResult) {
		int msgId = 0;
		// The emptiness check comes first, so the equals calls that follow never run on a null
		// name.
		if(!TextUtils.isEmpty(modeName)
				&&(modeName != null && modeName.equals("M19") 
				|| modeName.equals("M13") 
				|| modeName.equals("M33")
				|| modeName.equals("M16")
				|| modeName.equals("M17")
				|| modeName.equals("M3_2")
				|| modeName.equals("M24")
				|| modeName.equals("A1"))){
		
			if(modeName.equals("M19")){
				if(actionType == 0){//全量同步
					msgId = 10057;
				}else if(actionType == 1){//自动同步
					msgId = 10066;
				}else{
					msgId = 10074;
				}
			}else if(modeName.equals("M13")){
				if(actionType == 0){
					msgId = 10059;
				}else if(actionType == 1){
					msgId = 10068;
				}else{
					msgId = 10075;
				}
			}else if(modeName.equals("M33")){
				if(actionType == 0){
					msgId = 10062;
				}else if(actionType == 1){
					msgId = 10071;
				}else{
					msgId = 10078;
				}
			}else if(modeName.equals("M16")){
				if(actionType == 0){
					msgId = 10060;
				}else if(actionType == 1){
					msgId = 10069;
				}else{
					msgId = 10076;
				}
			}else if(modeName.equals("M17")){
				if(actionType == 0){
					msgId = 10061;
				}else if(actionType == 1){
					msgId = 10070;
				}else{
					msgId = 10077;
				}
			}else if(modeName.equals("M3_2")){
				System.out.println("synchSuccedOrFailUpdatesynchSuccedOrFailUpdate");
				if(actionType == 0){
					msgId = 10064;
				}else if(actionType == 1){
					msgId = 10073;
				}
			}else if(modeName.equals("M24")){
				if(actionType == 0){
					msgId = 10058;
				}else if(actionType == 1){
					msgId = 10067;
				}
			}else if(modeName.equals("A1")){
				if(actionType == 0){
					msgId = 10056;
				}else if(actionType == 1){
					msgId = 10065;
				}
			}
			
			HFModesManager.getCurrentMode().sendMessage(msgId, syncResult);
		}
	}

	/**
	 * Changes the image only when the stored sync time differs from the default text, that is,
	 * once setSynchTime has stored a time for this user. Otherwise the widget is left as it is.
	 */
	public static void setSynchImg(HFImageWidget syschImg) {
		
		//若该用户已同步过
		String synchTime = getSynchTime();
		if(synchTime != null && synchTime.length() > 0){
			if(!synchTime.equals(NaviAppUtil.getString(R.string.synchInfor))){
				HMIModeUtils.setWidgetDrawable(syschImg, 45141);
			}
		}
	}	
	

	/**
	 * 判断收藏点是否收藏过
	 * 
	 * @param currentMode 当前地图模式
	 * @param poiname	判断收藏点名称
	 * 
	 * @return values[0] 同名，values[1]同坐标，values[2]同名在组中的索引
	 */
	public static Object[] poiIsCollected(int currentMode ,String poiname) {
		
		// Compares against the map centre for currentMode. The name is looked up in the whole-book
		// search sorted by key 0, so values[2] is an index into that order, or negative when the
		// name is not found. values[0] and values[1] are Booleans and values[2] is an Integer.
		// Callers delete or update by that index without searching again.
		System.out.println("poiIsCollected--poiname--" + poiname);
		
		Object[] values = new Object[3];
		
		HPSysEnv sysEnv = NaviAppCtx.getHPSysEnv();
		HPDefine.HPWPoint currentPoint = new HPDefine.HPWPoint();
		sysEnv.getMapView().getCenter(currentMode, currentPoint);
		HPAddressBookAPI addressBookApi = sysEnv .getAddrBookAPI();

		addressBookApi.search(-1, "", 0, null);
		addressBookApi.sort(0, true);
		int resultSameName = addressBookApi.isSameName(poiname, -1);
		
		values[2] = resultSameName;
		
		System.out.println("poiIsCollected ---poiname---" + poiname);
		System.out.println("poiIsCollected ---resultSameName---" + resultSameName);
		if (resultSameName >= 0) {
			values[0] = true;
			HPAddressBookAPI.HPAddressBookItem out_pAddressBook_ = new HPAddressBookAPI.HPAddressBookItem();
			addressBookApi.getItem(resultSameName, out_pAddressBook_);
			HPDefine.HPWPoint collectPoint = out_pAddressBook_
					.getPoint();
			// Both coordinates must match exactly; any difference counts as a different point,
			// even with the same name.
			if (collectPoint.getX() == currentPoint.getX()
					&& collectPoint.getY() == currentPoint.getY()) {
				values[1] = true;
			}else {
				values[1] = false;
			}
		} else {
			values[0] = false;
			values[1] = false;
		}

		System.out.println("poiIsCollected ---values[0]---" + values[0]);
		System.out.println("poiIsCollected ---values[1]---" + values[1]);

		return values;
	}

	/**
	 * 判断收藏点是否收藏过
	 * 
	 * @param currentPoint 收藏点坐标
	 * @param poiname 判断收藏点名称
	 * 
	 * @return values[0] 同名，values[1]同坐标，values[2]同名在组中的索引
	 */
	public static Object[] poiIsCollected(HPDefine.HPWPoint currentPoint ,String poiname) {
		
		// Same lookup as the map-centre overload, except that the point to compare is supplied by
		// the caller. collectProcess uses this overload for H3 and H4.
		System.out.println("poiIsCollected--poiname--" + poiname);
		
		Object[] values = new Object[3];
		
		HPSysEnv sysEnv = NaviAppCtx.getHPSysEnv();
		HPAddressBookAPI addressBookApi = sysEnv .getAddrBookAPI();

		addressBookApi.search(-1, "", 0, null);
		addressBookApi.sort(0, true);
		int resultSameName = addressBookApi.isSameName(poiname, -1);
		
		values[2] = resultSameName;
		
		System.out.println("poiIsCollected ---poiname---" + poiname);
		System.out.println("poiIsCollected ---resultSameName---" + resultSameName);
		if (resultSameName >= 0) {
			values[0] = true;
			HPAddressBookAPI.HPAddressBookItem out_pAddressBook_ = new HPAddressBookAPI.HPAddressBookItem();
			addressBookApi.getItem(resultSameName, out_pAddressBook_);
			HPDefine.HPWPoint collectPoint = out_pAddressBook_
					.getPoint();
			if (collectPoint.getX() == currentPoint.getX()
					&& collectPoint.getY() == currentPoint.getY()) {
				values[1] = true;
			}else {
				values[1] = false;
			}
		} else {
			values[0] = false;
			values[1] = false;
		}

		System.out.println("poiIsCollected ---values[0]---" + values[0]);
		System.out.println("poiIsCollected ---values[1]---" + values[1]);

		return values;
	}
	
	/** 添加收藏点
	 * @param mHPoint 收藏点坐标
	 * @param poiName 收藏点名称
	 * 
	 * @return true成功添加，false添加失败
	 */
	public static boolean addPoiCollected(HPDefine.HPWPoint mHPoint, String poiName) {
		
		// Adds the point as a new item, saving only when add returns 0. Any other return gives
		// false, and collectProcess reports any false as the favourites limit being reached.
		HPSysEnv sysEnv = NaviAppCtx.getHPSysEnv();
		HPAddressBookAPI addressBookApi = sysEnv .getAddrBookAPI();
		
		boolean isSuccedAdded = false;
		HPAddressBookAPI.HPAddressBookItem addressBookItem = new HPAddressBookAPI.HPAddressBookItem();
		addressBookItem.setPoint(mHPoint);
		addressBookItem.setName(poiName);
		// A null group index with a group count of 0 makes the new point an ungrouped item.
		addressBookItem.setGroupIndex(null);
		addressBookItem.setB10GroupNum(0);
        int ret = addressBookApi.add(addressBookItem);
        if(ret == 0){
        	isSuccedAdded = true;
        	addressBookApi.save();
        	int addressItemNum = addressBookApi.search(-1, "", 0, null);
            addressBookApi.sort(0, true);
            if(addressItemNum > 0){
            	HPAddressBookAPI.HPAddressBookItem mHPAddressBookItem = new HPAddressBookAPI.HPAddressBookItem();
	            addressBookApi.getItem(addressItemNum-1, mHPAddressBookItem);
	            mHPAddressBookItem.getKey();
            }
        }
		
		return isSuccedAdded;
	}
	
	/**
     * 全量同步的方法类 
     * @param isAutoSynching 当前是否为自动同步true, 全量同步
     * @param dateType 同步地址、路线类型 
     */
	public static void synchProcess(boolean isAutoSynching, int dateType){
		// Requires a current mode with a non-empty name. An automatic sync runs only if
		// isAutomaticSynch allows it. A manual sync stops when isPromptNoNet returns true, shows a
		// dialog when isDisplaySynch is true, opens the login mode when no user is logged in, and
		// otherwise shows progress and syncs. The dialog call casts the mode to OnAlertSelectId,
		// so a mode that does not implement it throws ClassCastException.
		HFModeWidget pobjMode = HFModesManager.getCurrentMode();
		if(pobjMode != null && !TextUtils.isEmpty(pobjMode.getName())){
			if(isAutoSynching){//自动同步
				
				if(isAutomaticSynch()){
					dealSynch(dateType, isAutoSynching);
				}
			}else{//手动同步
				if(!HMIModeUtils.isPromptNoNet()){
					if(isDisplaySynch()){
						//提示当前同步账号的数据混淆
						CldCustomDialogUtil.showDialog(pobjMode.getCurrentMode().getContext(), 26, (HMIModeUtils.OnAlertSelectId) pobjMode);
					}else{
						boolean isLogin = isLogin();
						System.out.println("dealSynch--isLogin--" + isLogin);
						if(!isLogin){
							HMIFavoritesUtils.turnActivity();
						}else{
							// Showing progress here means synchronousing finds it already showing
							// and does not open a second dialog.
							if (!HFModesManager.isShowingProgress() && isLogin) {
								HFModesManager.showProgress("正在同步");
							}
							dealSynch(dateType, isAutoSynching);
						}
					}
				}
			}
			
		}
	}
	
	/**
	 * 收藏点处理方法类
	 * @param pobjMode 当前图层
	 * @param wPoint 当前收藏点坐标
	 * @param poiName 当前收藏点名称
	 * @param currentMode 当前地图模式
	 */
	public static void collectProcess(HFModeFragment pobjMode, HPDefine.HPWPoint wPoint, String poiName, int currentMode){
		
		//1.M22,B2,B1及CM中S6，H3，H4图层
		if(pobjMode != null && pobjMode.getName() != null 
				&& (pobjMode.getName().equals("M22") 
						|| pobjMode.getName().equals("B2") 
						|| pobjMode.getName().equals("B1") 
						|| pobjMode.getName().equals("S6") 
						|| pobjMode.getName().equals("H3") 
						|| pobjMode.getName().equals("H4")) ){
			

			// Acts only in modes M22, B2, B1, S6, H3 and H4. A point with the same name and the
			// same coordinates shows a dialog in M22, B1 and B2, and is removed from favourites in
			// S6, H3 and H4. The same name at a different point shows another dialog. A new name
			// is added and, in S6, H3 and H4, the label and image are updated. A failed add shows
			// the limit toast.
			HFLabelWidget collectLbl = null;
			HFImageWidget imgCollection = null;

			Object[] values = null;
			
			// H3 and H4 compare against the supplied wPoint; the other modes compare against the
			// map centre.
			if((!pobjMode.getName().equals("H3")) && (!pobjMode.getName().equals("H4"))){
				values = HMIFavoritesUtils.poiIsCollected(currentMode, poiName);
			}else{
				values = HMIFavoritesUtils.poiIsCollected(wPoint, poiName);
			}	
			
			// poiIsCollected fills all three slots on every path, so these unboxing casts always
			// find a value.
			boolean isSanmeName = (Boolean) values[0];
			boolean isSamePoint = (Boolean) values[1];
			int pointPosition = (Integer) values[2];
			
			final int position = (Integer) values[2];
			
			System.out.println("dealFavorites--isSanmeName--" + isSanmeName);
			System.out.println("dealFavorites--isSanmePoint--" + isSamePoint);
			System.out.println("dealFavorites--position--" + position);
			
			// Only S6, H3 and H4 look up the label and image. For M22, B1 and B2 both stay null,
			// which is why each widget update below is limited to those three modes.
			if(pobjMode.getName().equals("S6")){
				collectLbl = (HFLabelWidget) HMIModeUtils.findWidgetByName(pobjMode, "lblCollection");
				imgCollection = (HFImageWidget) HMIModeUtils.findWidgetByName(pobjMode, "imgCollection");
			} else if (pobjMode.getName().equals("H3")){
				collectLbl = (HFLabelWidget) HMIModeUtils.findWidgetByName(((CM_Mode_H3)pobjMode).collectionLayer, "lblCollection");
				imgCollection = (HFImageWidget) HMIModeUtils.findWidgetByName(((CM_Mode_H3)pobjMode).collectionLayer, "imgCollection");
			}else if (pobjMode.getName().equals("H4")){
				collectLbl = (HFLabelWidget) HMIModeUtils.findWidgetByName(((CM_Mode_H4)pobjMode).collectionLayer, "lblCollection");
				imgCollection = (HFImageWidget) HMIModeUtils.findWidgetByName(((CM_Mode_H4)pobjMode).collectionLayer, "imgCollection");
			}
			
			if(isSanmeName){ //若是收藏过
				if(isSamePoint){ // 同名同坐标的判断
					if(pobjMode.getName().equals("M22") 
							|| pobjMode.getName().equals("B1") 
							|| pobjMode.getName().equals("B2")){
						//弹出已经收藏过提示框
						CldCustomDialogUtil.showDialog(pobjMode.getCurrentMode().getContext(), 29, (HMIModeUtils.OnAlertSelectId) pobjMode);
					}
					// 收藏过，且状态图标异常
					else if(pobjMode.getName().equals("S6") || pobjMode.getName().equals("H3") || pobjMode.getName().equals("H4")){
						HPSysEnv sysEnv = NaviAppCtx.getHPSysEnv();;
						HPAddressBookAPI addressBookApi = sysEnv.getAddrBookAPI();
						
						// No search has run since poiIsCollected, so pointPosition still refers to
						// the matched item in the whole-book sorted order.
						addressBookApi.delete(pointPosition);
						addressBookApi.save();
						
						autoSynchProcess(1);
						
						if(collectLbl != null && imgCollection != null){
							collectLbl.setText("收藏");
							HMIModeUtils.setWidgetDrawable(imgCollection, 46350);
							Toast.makeText(pobjMode.getCurrentMode().getContext(), "已取消收藏", 500).show();
						}
					}
				} else { // 同名不同坐标提示
					// 弹出不同坐标提示框
					CldCustomDialogUtil.showDialog(pobjMode.getCurrentMode().getContext(), 30, (HMIModeUtils.OnAlertSelectId) pobjMode);
				}
			}else{ // 未收藏
				boolean isSuccedAdd = addPoiCollected(wPoint, poiName);
				// 提示是否达到最大限制数
				if(isSuccedAdd){
					Toast.makeText(pobjMode.getCurrentMode().getContext(), "已收藏", 0).show();
					if(pobjMode.getName().equals("S6") || pobjMode.getName().equals("H3") || pobjMode.getName().equals("H4")){
						collectLbl.setText("已收藏");
						HMIModeUtils.setWidgetDrawable(imgCollection, 46351);
					}
				
					autoSynchProcess(1);
				}else{
					if(pobjMode.getName().equals("S6") || pobjMode.getName().equals("H3") || pobjMode.getName().equals("H4")){
						collectLbl.setText("收藏");
					}
					Toast.makeText(pobjMode.getCurrentMode().getContext(), "已达最多收藏个数", 0).show();
				}
			}

		}
	}
	
	/**
	 * 重命名收藏点
	 */
	public static void renamePoiCollected(String poiName, HFModeFragment pobjMode, HPDefine.HPWPoint wPoint) {
		// Only launches CM_Mode_M15, passing the name, the originating mode's name and the
		// coordinates as extras. No address-book change happens in this method.
		Intent intent = new Intent(HFModesManager.getCurrentMode().getContext(), CM_Mode_M15.class);
		intent.putExtra("poiName", poiName);
		intent.putExtra("fromMode", pobjMode.getName());
		intent.putExtra("pointX", wPoint.getX());
		intent.putExtra("pointY", wPoint.getY());
		HFModesManager.createMode(intent);
	}
	
	/**
	 * 静默同步处理方法类
	 * @param dateType同步的类型
	 */
	public static void autoSynchProcess(int dateType){
		
		// synchProcess checks isAutomaticSynch again in its automatic branch, so a sync needs both
		// checks to pass.
		boolean isAto = isAutomaticSynch();
		if(isAto){
			synchProcess(true, dateType);
		}
	}
	
	/**
	 * 根据当前登陆状态切换收藏数据目录
	 * @param isReload 是否重新加载数据
	 */
	public static void switchCollectDataDir(boolean isReload){
		// Picks "<userParamPath>/<kuid>" when a user is logged in and "<userParamPath>/0"
		// otherwise. For example, user 42 uses ".../42". The first time a user logs in after a
		// device session (last user id 0), the new directory is created and the device files are
		// moved into it. The engine path is then reset, the last user id is recorded, the stores
		// are optionally reloaded and the system data is written.
		CldSession session = new CldSession();
		session.UserID = CldKAccountAPI.getInstance().getKuid_login();
		long userId = session.UserID;
		
		InitializationBeansKey initializationBeansKey = HMIModeUtils.initializationBeansKey;
		
		boolean isDevice = false; 
		String docuName = null;

		if(isLogin()){
			docuName = String.valueOf(userId);
		}else{
			docuName = "0";
			isDevice = true;
		}
		
		String addressPath = NaviAppCtx.getUserParamFilePath()+"/"+ docuName;
		String defaultFilePath = NaviAppCtx.getUserParamFilePath()+"/"+ "0";
		System.out.println("addressPathaddressPath--"+addressPath);
		
		System.out.println("switchAddressFileswitchAddressFile11111");
		HPSysEnv sysEnv = NaviAppCtx.getHPSysEnv();
		
		HPParamsAPI mHPParamsAPI = sysEnv.getParamsAPI();
		
		HPAddressBookAPI addressBookApi = sysEnv.getAddrBookAPI();
		HPRoutePlanAPI hPRoutePlanAPI = sysEnv.getRoutePlanAPI();
		HPOffenUsedAPI hpOffenUsedAPI = sysEnv.getOffenUsedAPI();
		HPCustomCameraAPI mHPCustomCameraAPI = sysEnv.getCustomCameraAPI();
		HPHistoryPositionAPI mHPHistoryPositionAPI = sysEnv.getHistoryPositionAPI();
		HPHistoryTrackAPI mHPHistoryTrackAPI = sysEnv.getHistoryTrackAPI();
		
		if (!isDevice){ // 创建用户对应的数据目录
			// A last user id of 0 means the previous data belonged to the device directory, so
			// only in this case is that data moved into a newly created user directory.
			if(initializationBeansKey.getLastUserId() == 0){
				
				// 1.创建 确定目录
				File oldFile = new File(defaultFilePath);
				File newFile = new File(addressPath);
				// 2.检测目录是否存在,如果不存在创建
				if (!oldFile.exists()) {
					oldFile.mkdirs();
				}
				if (!newFile.exists()) {
					newFile.mkdirs();
					
					//拷贝默认地址和路线
					try {
						// The move runs only when the directory was just created. copyDirectiory
						// deletes the copied files from "0", so the device directory is emptied of
						// files.
						if(newFile.exists()){
							copyDirectiory(defaultFilePath, addressPath);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}else{
				// 1.创建 确定目录
				File oldFile = new File(defaultFilePath);
				File newFile = new File(addressPath);
				// 2.检测目录是否存在,如果不存在创建
				if (!oldFile.exists()) {
					oldFile.mkdirs();
				}
				// 3.检测目录是否存在,如果不存在创建
				if (!newFile.exists()) {
					newFile.mkdirs();
				}
			}
		}else{
			// 1.创建 确定目录
			File oldFile = new File(defaultFilePath);
			// 2.检测目录是否存在,如果不存在创建
			if (!oldFile.exists()) {
				oldFile.mkdirs();
			}
		}
		
		// When no user is logged in, the device directory "0" is used and the last user id is set
		// back to 0, so favourites made while logged out persist there.
		System.out.println("重新加载 lastUserName--"+initializationBeansKey.getLastUserId());
		if(isDevice){
			mHPParamsAPI.resetPath(defaultFilePath);//未登录时收藏的数据需保存
			initializationBeansKey.setLastUserId(0L);
		}else{
			mHPParamsAPI.resetPath(addressPath);
			initializationBeansKey.setLastUserId(userId);
		}
		
		// After resetPath, each store reloads from the new directory only when isReload is true.
		if(isReload){
			System.out.println("重新加载");
			addressBookApi.reload();
			hPRoutePlanAPI.rsReload();
			hpOffenUsedAPI.reload();
			mHPCustomCameraAPI.reload();
			mHPHistoryPositionAPI.reload();
			mHPHistoryTrackAPI.reload();
		}
		
		// Runs after setLastUserId, so the system data is written with the user id just set.
		SystemDataDeal.writerObject(NaviAppCtx.getSystemDataFilePath());
	}
	

	/**
	 * 收藏初始化申请数据库路径
	 */
	public static void collectDateInit(){
		// Reopens the directory of the last user recorded by switchCollectDataDir, creating it if
		// it is missing. resetPath and the reloads run only when the directory exists, so if
		// mkdirs fails the engine keeps its current path.
		HPSysEnv sysEnv = NaviAppCtx.getHPSysEnv();
		HPParamsAPI mHPParamsAPI = sysEnv.getParamsAPI();
		HPAddressBookAPI addressBookApi = sysEnv.getAddrBookAPI();
		HPRoutePlanAPI hPRoutePlanAPI = sysEnv.getRoutePlanAPI();
		HPOffenUsedAPI hpOffenUsedAPI = sysEnv.getOffenUsedAPI();
		HPCustomCameraAPI mHPCustomCameraAPI = sysEnv.getCustomCameraAPI();
		HPHistoryPositionAPI mHPHistoryPositionAPI = sysEnv.getHistoryPositionAPI();
		HPHistoryTrackAPI mHPHistoryTrackAPI = sysEnv.getHistoryTrackAPI();
		
		InitializationBeansKey initializationBeansKey = HMIModeUtils.initializationBeansKey;
		long lastUserId = initializationBeansKey.getLastUserId();
		
		String currentDir = NaviAppCtx.getUserParamFilePath()+"/"+ lastUserId;
		
		System.out.println("collectDateInit--lastUserId"+lastUserId);
		
		File targetFile = new File(currentDir);
		
		if(targetFile.exists()){
			
			mHPParamsAPI.resetPath(currentDir);
			addressBookApi.reload();
			hPRoutePlanAPI.rsReload();
			hpOffenUsedAPI.reload();
			mHPCustomCameraAPI.reload();
			mHPHistoryPositionAPI.reload();
			mHPHistoryTrackAPI.reload();
			
		}else{ // 未创建文件夹
			
			targetFile.mkdirs();
			
			if(targetFile.exists()){
				mHPParamsAPI.resetPath(currentDir);
				addressBookApi.reload();
				hPRoutePlanAPI.rsReload();
				hpOffenUsedAPI.reload();
				mHPCustomCameraAPI.reload();
				mHPHistoryPositionAPI.reload();
				mHPHistoryTrackAPI.reload();
			}
		}
	}
	
	/**
	 * Copies in 5 KB chunks until read returns -1, then flushes. FileOutputStream truncates an
	 * existing target. Both streams are closed in the finally block whether or not the copy
	 * succeeds.
	 */
	public static void copyFile(File sourceFile, File targetFile)
			throws IOException {
		BufferedInputStream inBuff = null;
		BufferedOutputStream outBuff = null;
		try {
			// 新建文件输入流并对它进行缓冲
			inBuff = new BufferedInputStream(new FileInputStream(sourceFile));
			// 新建文件输出流并对它进行缓冲
			outBuff = new BufferedOutputStream(new FileOutputStream(targetFile));
			// 缓冲数组
			byte[] b = new byte[1024 * 5];
			int len;
			while ((len = inBuff.read(b)) != -1) {
				outBuff.write(b, 0, len);
			}
			// 刷新此缓冲的输出流
			outBuff.flush();
		} finally {
			// 关闭流
			if (inBuff != null)
				inBuff.close();
			if (outBuff != null)
				outBuff.close();
		}
	}

	/**
	 * @param sourceDir源目录
	 * @param targetDir目标目录，
	 * @throws IOException
	 */
	public static void copyDirectiory(String sourceDir, String targetDir)
			throws IOException {
		// Copies only the regular files at the top level of sourceDir, not subdirectories, into
		// targetDir, and then deletes those source files, so the files are moved. If any copy
		// throws, the method exits before the delete loop and no source file is removed.
		File[] file = new File(sourceDir).listFiles();
		for (int i = 0; i < file.length; i++) {
			if (file[i].isFile()) {
				// 源文件
				File sourceFile = file[i];
				// 目标文件
				File targetFile = new File(new File(targetDir).getAbsolutePath()
						+ File.separator + file[i].getName());
				copyFile(sourceFile, targetFile);
			}
		}
		
		//删除源目录中的文件
		for (int i = 0; i < file.length; i++) {
			if (file[i].isFile()) {
				// 源文件
				file[i].delete();
			}
		}
	}
	

	/**
	 * 复制目录下的所有文件（systemsetting.cld除外）
	 * @param srcDir 原地址
	 * @param dstDir 目标目录（子目录）
	 */
	public static void copyDirectoryDocument(File srcDir, File dstDir)
	{
		// Returns silently for a null or missing source or a null target. Entries whose names end
		// in systemsetting.cld are skipped. An IOException on one file is printed and the loop
		// moves on, so the remaining files are still copied.
		if(srcDir == null || (!srcDir.exists()) || dstDir == null)
		{
			return;
		}
		File[] arrSubFiles = srcDir.listFiles();
		for(int i = 0; i < arrSubFiles.length; i++)
		{
			if(arrSubFiles[i].getName().endsWith("systemsetting.cld")){
				continue;
			}
			// 源文件
			File sourceFile = arrSubFiles[i];
			// 目标文件
			File targetFile = new File(dstDir.getAbsolutePath()
							+ File.separator + sourceFile.getName());
			try
			{
				copyFile(sourceFile, targetFile);
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 通过wifi发送收藏点
	 * @param kCode 收藏点kCode
	 * @param poiName 收藏点名称
	 * @param address 收藏点地址
	 */
	public static void sendDataToDevice(String kCode, String poiName, String address) {
		// The address is set only when it is non-empty, and selType is fixed at 1. Nothing is sent
		// when HFModesManager has no context.
		ProtocalData.ApPoiInfo poi = new ProtocalData.ApPoiInfo();
		poi.name = poiName;
		poi.kcode = kCode;
		if (!TextUtils.isEmpty(address)) {
			poi.addr = address;
		}
		poi.selType = 1;
		if (HFModesManager.getContext() != null) {
			Hotline_ap.getInstance().sendConnectedMessage(poi, HFModesManager.getContext());
		}
	}
	
	/**
	 * 判断是否自动同步
	 * @return
	 */
	public static boolean isAutomaticSynch() {
		// Returns true only when the network is connected, automatic sync is on, a user is logged
		// in, and, when wifi-only sync is set, wifi is connected. For example, auto sync on a
		// mobile network with wifi-only set returns false.
		boolean isSynch = true;
		if (HMIModeUtils.isNetworkConnected() && HMIModeUtils.initializationBeansKey.isAutomaticSynch() && isLogin()) {
			System.out.println("自动同步");
			if (HMIModeUtils.initializationBeansKey.isSingleWifiSynch()) {// 若开启仅wifi自动同步
				if (!HMIModeUtils.isWifiConnected()) {// 当前网络为非wifi下提示
					isSynch = false;
				}
			}
		}else{
			isSynch = false;
		}
		
		return isSynch;
	}

	/**
	 * 启动程序自动登录       自动同步事件
	 */
	public static void automaticSynchAutoLogin() {
		
		// When automatic sync is allowed and isDisplaySynch is true, it sends the broadcast
		// "sendadress_broadcasereceiver" instead of syncing. Otherwise it syncs type 3 (addresses
		// and routes) as an automatic sync.
		if(isAutomaticSynch()){
			//1.自动登录已打开判断同步账号配置
			if (isDisplaySynch()) {
				Intent intent = new Intent("sendadress_broadcasereceiver");
				HFModesManager.getContext().sendBroadcast(intent);
			} else {
				// 没有提示且能进行同步
				dealSynch(3, true);
			}
		}
	}

	/**
	 * 同步完成后的提示
	 * @param isSuccess 是否同步成功
	 * @param codeResult 同步结果码
	 */
	public static void completeSynchPrompty(boolean isSuccess, int codeResult) {
		// 进度条关闭，同步后提示
		if (HFModesManager.isShowingProgress()) {
			// Closes the progress dialog that synchronousing or synchProcess left open for a
			// successful start.
			HFModesManager.closeProgress();
		}

		// No toast is shown without a context. Result code -254 does not show the failure toast;
		// it starts the manual synchProcess path again with type -1.
		Context mCtx = HFModesManager.getContext();
		if (mCtx != null) {
			if (isSuccess) {
				Toast.makeText(mCtx, "同步成功", Toast.LENGTH_SHORT).show();
			} else {
				if (codeResult == -254) {// 同名新增时
					synchProcess(false, -1);
				} else {
					Toast.makeText(mCtx, mCtx.getString(R.string.synchFail), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

}
