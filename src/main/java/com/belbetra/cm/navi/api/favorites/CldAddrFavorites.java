/*
 * Wraps the navigation engine's address book, fetched from NaviAppCtx on each call, with static
 * helpers to read, group, rename, delete and clear saved places and their groups. Most methods
 * first call search with a group index, -1 for the whole book or -2 for places with no group,
 * sometimes sort the result, and then read or write items by position, so a position only means
 * something against the latest search and sort. Places are found again by name through isSameName
 * over the whole book sorted with mode 0. Group membership is a short array on each item, and its
 * count is kept equal to the array length. Changes are persisted with save, and several methods
 * then start an address sync; getAddressDatas builds the display model on a worker thread, and the
 * deletion helpers map selections made on that model back to engine items.
 */
package com.belbetra.cm.navi.api.favorites;

import android.text.TextUtils;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.navi.ui.utils.CldSynchUtil;
import com.belbetra.cm.online.api.CldFavorites;
import com.belbetra.log.CldLog;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.entity.AddressDataBeans;
import com.belbetra.navicm.entity.GroupIndexData;
import com.belbetra.navicm.entity.HPAddressBookItemBean;
import com.belbetra.ols.api.CldKAccountAPI;
import com.belbetra.setting.CldSetting;

import hmi.packages.HPAddressBookAPI;
import hmi.packages.HPDefine;
import hmi.packages.HPSysEnv;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The outer class has only static methods and no fields, so it keeps no state of its own between
 * calls.
 */
public class CldAddrFavorites {

	/**
	 * 地址簿计数
	 * 
	 * @return
	 */
	public static int getAddressCount() {
		HPSysEnv hpsysenv = NaviAppCtx.getHPSysEnv();
		HPAddressBookAPI haddrbook_api = hpsysenv.getAddrBookAPI();
		// Group -1 with an empty keyword is used throughout as the whole book, so this count
		// covers every saved place.
		return haddrbook_api.search(-1, "", 0, null);
	}

	/**
	 * 根据组id获取该组的地址簿信息
	 * 
	 * @param groupid
	 *            组id
	 * @param sort
	 *            排序方式
	 * @param groupName
	 *            组名
	 * @return
	 */
	public static GroupIndexData getGroupData(int groupid, int sort, String groupName) {
		HPSysEnv hpsysenv = NaviAppCtx.getHPSysEnv();
		HPAddressBookAPI haddrbook_api = hpsysenv.getAddrBookAPI();
		// The caller's sort value is passed as the third search argument, and the returned count
		// bounds the getItem loop below.
		int count = haddrbook_api.search(groupid, "", sort, null);
		HPDefine.HPStringResult groupname = new HPDefine.HPStringResult();
		// The engine's group name is always read, but it is only used when the caller passes a
		// null or empty name.
		haddrbook_api.getGroupInfo(groupid, groupname, 31, null);
		GroupIndexData groupIndexData = new GroupIndexData();
		ArrayList<HPAddressBookItemBean> addressList = groupIndexData.getAddressList();
		if (TextUtils.isEmpty(groupName)) {
			groupIndexData.setGroupName(groupname.getArrayList());
		} else {
			groupIndexData.setGroupName(groupName);
		}
		// Each engine item is copied into a bean holding only its name and X/Y, so the returned
		// data stays fixed when the engine's list changes later.
		for (int i = 0; i < count; i++) {
			HPAddressBookAPI.HPAddressBookItem item = new HPAddressBookAPI.HPAddressBookItem();
			haddrbook_api.getItem(i, item);
			HPAddressBookItemBean addressBookItemBean = new HPAddressBookItemBean();
			addressBookItemBean.setAddressName(item.getName());
			addressBookItemBean.setAddressPointX(item.getPoint().getX());
			addressBookItemBean.setAddressPointY(item.getPoint().getY());
			addressList.add(addressBookItemBean);
		}
		return groupIndexData;
	}

	/**
	 * 为指点位置地点分组
	 * 
	 * @param position
	 *            被选中的地点
	 * @param poiName
	 *            poi名称
	 * @param mHPoint
	 *            坐标
	 * @param groupIndexs
	 *            分组
	 */
	public static void setGroup(int position, String poiName, HPDefine.HPWPoint mHPoint, short[] groupIndexs) {
		HPSysEnv hpsysenv = NaviAppCtx.getHPSysEnv();
		HPAddressBookAPI haddrbook_api = hpsysenv.getAddrBookAPI();
		// No search is run here, so position indexes whatever list the caller's last search and
		// sort produced, and that slot is overwritten with an item built only from name, point and
		// groups.
		HPAddressBookAPI.HPAddressBookItem targetAddressBook = new HPAddressBookAPI.HPAddressBookItem();// 新增
		targetAddressBook.setPoint(mHPoint);
		targetAddressBook.setName(poiName);// 点击位置的name
		// A null array means no groups, and the group count is kept equal to the array length,
		// which is 0 here.
		if (groupIndexs == null) {// 清除原来的所有组数
			targetAddressBook.setGroupIndex(null);// 设置新的组
			targetAddressBook.setB10GroupNum(0);// 设置新的组数
		} else {
			targetAddressBook.setGroupIndex(groupIndexs);// 设置新的组
			targetAddressBook.setB10GroupNum(groupIndexs.length);// 设置新的组数
		}
		haddrbook_api.setItem(position, targetAddressBook);
		haddrbook_api.save();
	}

	/**
	 * 获取地点所在的组id
	 * 
	 * @param addressName
	 *            地点名称
	 * @return
	 */
	public static short[] getGroupsByPoi(String addressName) {
		// 获取目标所加入的分组list
		HPSysEnv hpsysenv = NaviAppCtx.getHPSysEnv();
		HPAddressBookAPI haddrbook_api = hpsysenv.getAddrBookAPI();
		// The lookup order is search over the whole book, then sort with mode 0, then isSameName,
		// so the index refers to that sorted list; the rename, position and delete helpers use the
		// same sequence.
		haddrbook_api.search(-1, "", 0, null);
		haddrbook_api.sort(0, true);
		int index = haddrbook_api.isSameName(addressName, -1);
		HPAddressBookAPI.HPAddressBookItem targetAddressBook = new HPAddressBookAPI.HPAddressBookItem();
		haddrbook_api.getItem(index, targetAddressBook);
		// The array may be null for a place with no groups; getGroupLstsByPoi turns that case into
		// an empty list.
		return targetAddressBook.getGroupIndex();
	}

	/**
	 * 根据地点名获取其所在组的组id集合
	 * 
	 * @param addressName
	 *            地址名
	 * @return
	 */
	public static List<Short> getGroupLstsByPoi(String addressName) {
		// Uses the same lookup as getGroupsByPoi but returns a boxed list, which is empty rather
		// than null when the place has no groups; for example, groups {0, 3} give [0, 3].
		List<Short> list = new ArrayList<Short>();
		HPSysEnv hpsysenv = NaviAppCtx.getHPSysEnv();
		HPAddressBookAPI haddrbook_api = hpsysenv.getAddrBookAPI();
		haddrbook_api.search(-1, "", 0, null);
		haddrbook_api.sort(0, true);
		int index = haddrbook_api.isSameName(addressName, -1);
		HPAddressBookAPI.HPAddressBookItem targetAddressBook = new HPAddressBookAPI.HPAddressBookItem();
		haddrbook_api.getItem(index, targetAddressBook);
		short groups[] = targetAddressBook.getGroupIndex();
		// 未分组的地点没有组id
		if (groups == null) {
			return list;
		}
		for (int i = 0; i < groups.length; i++) {
			list.add(groups[i]);
		}
		return list;
	}

	/**
	 * 重命名地址簿名称
	 * 
	 * @param oldAdressName
	 *            旧地址
	 * @param adressName
	 *            新地址
	 */
	public static void renameAddress(String oldAdressName, String adressName) {
		HPSysEnv hpsysenv = NaviAppCtx.getHPSysEnv();
		HPAddressBookAPI haddrbook_api = hpsysenv.getAddrBookAPI();
		haddrbook_api.search(-1, "", 0, null);
		haddrbook_api.sort(0, true);
		// The item is found by its old name and rewritten at the same index, then saved and
		// synced.
		int index = haddrbook_api.isSameName(oldAdressName, -1);
		HPAddressBookAPI.HPAddressBookItem out_pAddressBook = new HPAddressBookAPI.HPAddressBookItem();
		haddrbook_api.getItem(index, out_pAddressBook);
		out_pAddressBook.setName(adressName);
		haddrbook_api.setItem(index, out_pAddressBook);
		haddrbook_api.save();
		CldSynchUtil.getInstance().autoSync(CldFavorites.SynchType.SYNCH_ADDRESS);
	}

	/**
	 * 地址簿中是否存在重命名的名称
	 * 
	 * @param poiName
	 *            地址名
	 * @return
	 */
	public static boolean isExsitAddressName(String poiName) {
		HPSysEnv hpsysenv = NaviAppCtx.getHPSysEnv();
		HPAddressBookAPI haddrbook_api = hpsysenv.getAddrBookAPI();
		// A negative index from isSameName means no match; any index from 0 up counts as existing.
		int index = haddrbook_api.isSameName(poiName, -1);
		return index >= 0 ? true : false;
	}

	/**
	 * 对分组重命名
	 * 
	 * @param id
	 * @param name
	 */
	public static void renameGroup(int id, String name) {
		HPSysEnv hpsysenv = NaviAppCtx.getHPSysEnv();
		HPAddressBookAPI haddrbook_api = hpsysenv.getAddrBookAPI();
		// The rename is saved and synced at once, unlike deleteGroup below.
		haddrbook_api.renameGroup(id, name);
		haddrbook_api.save();
		CldSynchUtil.getInstance().autoSync(CldFavorites.SynchType.SYNCH_ADDRESS);
	}
	
	/**
	 * 将poi添加到无分组地址簿中
	 * 
	 * @param point
	 * @param poiName
	 * @return
	 */
	public static boolean addPoiToDefaultGroup(HPDefine.HPWPoint point, String poiName) {
		HPSysEnv hpsysenv = NaviAppCtx.getHPSysEnv();
		HPAddressBookAPI haddrbook_api = hpsysenv.getAddrBookAPI();
		boolean isSuccedAdded = false;
		// The new place gets no group array and a zero count, which marks it as ungrouped.
		HPAddressBookAPI.HPAddressBookItem targetAddressBook = new HPAddressBookAPI.HPAddressBookItem();// 新增
		targetAddressBook.setPoint(point);
		targetAddressBook.setName(poiName);// 点击位置的name
		targetAddressBook.setGroupIndex(null);
		targetAddressBook.setB10GroupNum(0);
		int ret = haddrbook_api.add(targetAddressBook);
		// Only a return of 0 from add counts as success; save and the address sync run only in
		// that case, and false is returned otherwise.
		if (ret == 0) {
			isSuccedAdded = true;
			haddrbook_api.save();
			CldSynchUtil.getInstance().autoSync(CldFavorites.SynchType.SYNCH_ADDRESS);
			int totalcount = haddrbook_api.search(-1, "", 0, null);
			haddrbook_api.sort(0, true);
			if (totalcount > 0) {
				HPAddressBookAPI.HPAddressBookItem mHPAddressBookItem = new HPAddressBookAPI.HPAddressBookItem();
				haddrbook_api.getItem(totalcount - 1, mHPAddressBookItem);
			}
		}
		return isSuccedAdded;
	}

	/**
	 * 删除组
	 * 
	 * @param id
	 */
	public static void deleteGroup(int id) {
		HPSysEnv hpsysenv = NaviAppCtx.getHPSysEnv();
		HPAddressBookAPI haddrbook_api = hpsysenv.getAddrBookAPI();
		// Only the engine call is made here; unlike renameGroup, neither save nor a sync follows.
		haddrbook_api.deleteGroup(id);
	}

	/**
	 * 获取地址簿全部或分组数据
	 * 
	 * @param isGroup
	 *            是否以分组显示
	 */
	public static void getAddressDatas(final boolean isGroup) {
		// Each call starts a new thread for all engine reads, and the result reaches the UI only
		// through the mode message sent at the end.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HPSysEnv hpsysenv = NaviAppCtx.getHPSysEnv();
				HPAddressBookAPI haddrbook_api = hpsysenv.getAddrBookAPI();
				AddressDataBeans addressDate = new AddressDataBeans();
				// The list of non-empty groups is built and stored in both modes, though only
				// grouped mode iterates it.
				ArrayList<Integer> groupList = CldAddrFavorites.getGroupListHaveData();
				Map<Integer, GroupIndexData> addressMap = new HashMap<Integer, GroupIndexData>();
				// Flat mode builds a single entry keyed -2, filled from search(-2) sorted with
				// mode 2.
				if (!isGroup) {
					int count = haddrbook_api.search(-2, "", 0, null);
					haddrbook_api.sort(2, true);
					GroupIndexData groupIndexData = new GroupIndexData();
					ArrayList<HPAddressBookItemBean> addressList = groupIndexData.getAddressList();
					for (int i = 0; i < count; i++) {
						HPAddressBookAPI.HPAddressBookItem item = new HPAddressBookAPI.HPAddressBookItem();
						haddrbook_api.getItem(i, item);
						HPAddressBookItemBean addressBookItemBean = new HPAddressBookItemBean();
						addressBookItemBean.setAddressName(item.getName());
						addressBookItemBean.setAddressPointX(item.getPoint().getX());
						addressBookItemBean.setAddressPointY(item.getPoint().getY());
						addressList.add(addressBookItemBean);
					}
					addressMap.put(-2, groupIndexData);
				} else {
					// Grouped mode walks groups in the order getGroupListHaveData returns them and
					// re-runs search for each one, so getItem indexes that group's own items.
					for (int i = 0; i < groupList.size(); i++) {
						int groupPositon = groupList.get(i);
						int count = haddrbook_api.search(groupPositon, "", 0, null);
						if (count > 0) {
							HPDefine.HPStringResult groupname = new HPDefine.HPStringResult();
							haddrbook_api.getGroupInfo(groupPositon, groupname, 31, null);
							// deleteAddressSelected applies this same rule, mode 0 for -2 and mode
							// 2 for numbered groups, so a child position picked on screen maps to
							// the same engine item; changing one side alone would delete the wrong
							// places.
							if(groupPositon!=-2){
								haddrbook_api.sort(2, true);
							}else{
								haddrbook_api.sort(0, true);
							}
							GroupIndexData groupIndexData = new GroupIndexData();
							if (groupPositon == -2) {
								// Ungrouped places get a fixed label instead of an engine group
								// name.
								groupIndexData.setGroupName("未分组地点");
							} else {
								groupIndexData.setGroupName(groupname.getArrayList());
							}
							ArrayList<HPAddressBookItemBean> addressList = groupIndexData.getAddressList();
							// The map is keyed by group index, the same key AddressToDelete.group
							// carries back for deletion.
							addressMap.put(groupList.get(i), groupIndexData);
							for (int j = 0; j < count; j++) {
								HPAddressBookAPI.HPAddressBookItem item = new HPAddressBookAPI.HPAddressBookItem();
								haddrbook_api.getItem(j, item);
								HPAddressBookItemBean addressBookItemBean = new HPAddressBookItemBean();
								addressBookItemBean.setAddressName(item.getName());
								addressBookItemBean.setAddressPointX(item.getPoint().getX());
								addressBookItemBean.setAddressPointY(item.getPoint().getY());
								addressList.add(addressBookItemBean);
							}
						}
					}
				}
				addressDate.setGroupList(groupList);
				addressDate.setAddressMap(addressMap);
				HFModeWidget mode = HFModesManager.getCurrentMode();
				// The message is sent only when the current mode has a name; otherwise the built
				// data is dropped.
				if (mode.getName() != null) {
					HFModesManager.sendMessage(null, 10039, addressDate, null);
				}
			}
		}).start();
	}

	/**
	 * 获取有数据的组
	 * 
	 * @return
	 */
	public static ArrayList<Integer> getGroupListHaveData() {
		// Numbered groups are listed in index order, each only if its search returns at least one
		// place, and -2 is appended last. For example, with 4 groups where only 1 and 3 hold
		// places, plus some ungrouped places, the result is [1, 3, -2].
		ArrayList<Integer> list = new ArrayList<Integer>();
		HPSysEnv hpsysenv = NaviAppCtx.getHPSysEnv();
		HPAddressBookAPI haddrbook_api = hpsysenv.getAddrBookAPI();
		int collectGroups = haddrbook_api.getGroupCount();
		CldLog.p("获取到的显示的组");
		for (int i = 0; i < collectGroups; i++) {
			int count = haddrbook_api.search(i, "", 0, null);
			if (count > 0) {
				list.add(i);
				CldLog.p("获取到的显示的组  i =" + i);
			}
		}
		int count = haddrbook_api.search(-2, "", 0, null);
		if (count > 0) {
			list.add(-2);
			CldLog.p("获取到的显示的组  HMIModeUtils.defaultGroup =-2");
		}
		return list;
	}

	/**
	 * 获取同步时间信息
	 * 
	 * @return
	 */
	public static String getSynchTime() {
		// The time is read per account under the login name plus "synchTime", with the synchInfor
		// resource text as the default; a null or empty stored value comes back as an empty
		// string.
		String synchtime = "";
		HFModeWidget mode = HFModesManager.getCurrentMode();
		String userName = CldKAccountAPI.getInstance().getLoginName();
		String defaultInfor = mode.getApplication().getResources().getString(R.string.synchInfor);
		synchtime = CldSetting.getString(userName + "synchTime", defaultInfor);
		if (synchtime == null || synchtime.length() <= 0) {
			synchtime = "";
		}
		return synchtime;
	}

	/**
	 * 有无分组地址点
	 * 
	 * @return
	 */
	public static boolean isGroupedAddress() {
		boolean isGroup = false;
		HPSysEnv hpsysenv = NaviAppCtx.getHPSysEnv();
		HPAddressBookAPI haddrbook_api = hpsysenv.getAddrBookAPI();
		int collectGroups = haddrbook_api.getGroupCount();
		// Only numbered groups are checked, so places that sit only in -2 leave the result false;
		// the loop stops at the first non-empty group.
		for (int i = 0; i < collectGroups; i++) {
			int count = haddrbook_api.search(i, "", 0, null);
			if (count > 0) {
				isGroup = true;
				break;
			}
		}
		return isGroup;
	}

	/**
	 * 刷新同步状态
	 * 
	 * @param syschImg
	 */
	public static void setSynchImg(HFImageWidget syschImg) {
		String synchtime = getSynchTime();
		if (synchtime != null && synchtime.length() > 0) {
			// The icon changes only when the stored text is non-empty and differs from the
			// synchInfor default; otherwise the widget is left as it is.
			if (!synchtime.equals(NaviAppUtil.getString(R.string.synchInfor))) {
				HMIModeUtils.setWidgetDrawable(syschImg, 45141);
			}
		}
	}

	/**
	 * 清空地点
	 */
	public static void cleanAddressPoi(boolean isSynch) {
		HPSysEnv hpsysenv = NaviAppCtx.getHPSysEnv();
		HPAddressBookAPI haddrbook_api = hpsysenv.getAddrBookAPI();
		int collectGroups = haddrbook_api.getGroupCount();
		for (int i = 0; i < collectGroups; i++) {
			int count = haddrbook_api.search(i, "", 0, null);
			// delete(0) is called as many times as the search count, removing the first entry each
			// pass and relying on the rest moving up; for example, a group with 3 places takes
			// three calls.
			for (int j = 0; j < count; j++) {
				haddrbook_api.delete(0);
			}
		}
		// Places with no group are not reached through the numbered groups, so -2 is emptied
		// separately.
		int count = haddrbook_api.search(-2, "", 0, null);
		for (int j = 0; j < count; j++) {
			haddrbook_api.delete(0);
		}
		haddrbook_api.save();
		// With isSynch false the clear is saved locally but no address sync starts.
		if (isSynch) {
			CldSynchUtil.getInstance().autoSync(CldFavorites.SynchType.SYNCH_ADDRESS);
		}
	}

	/**
	 * 删除全部地址簿
	 */
	public static void cleanAddress() {
		// Places are removed and synced first, and group names are cleared and saved after that,
		// so the sync call comes before the groups are deleted.
		cleanAddressPoi(true);
		clearGroupNames();
	}

	/**
	 * 清空地址簿组名
	 */
	private static void clearGroupNames() {
		HPSysEnv hpsysenv = NaviAppCtx.getHPSysEnv();
		HPAddressBookAPI haddrbook_api = hpsysenv.getAddrBookAPI();
		int collectGroups = haddrbook_api.getGroupCount();
		// Groups 0 and 1 are kept, and index 2 is deleted collectGroups - 2 times, relying on
		// later groups moving down. For example, with 5 groups, three deletes at index 2 leave
		// groups 0 and 1.
		for (int i = 2; i < collectGroups; i++) {
			haddrbook_api.deleteGroup(2);
		}
		haddrbook_api.save();
	}

	/**
	 * 格式化地址簿删除数据
	 * 
	 * @param selectList
	 * @return
	 */
	private static Map<Integer, List<Integer>> formalAddressToDeleted(List<AddressToDelete> selectList) {
		// Groups the selections by group index and drops duplicate children. For example, (0,3),
		// (0,1), (0,3), (-2,2) give {0: [3, 1], -2: [2]}. Child order is kept as first seen, while
		// the HashMap's group order is unspecified.
		Map<Integer, List<Integer>> mapSelect = new HashMap<Integer, List<Integer>>();
		for (int i = 0; i < selectList.size(); i++) {
			AddressToDelete mAddressToDelete = selectList.get(i);
			int group = mAddressToDelete.getGroup();
			int child = mAddressToDelete.getChild();
			Integer group_ = new Integer(group);
			Integer child_ = new Integer(child);
			if (mapSelect.containsKey(group_)) {
				List<Integer> childList = mapSelect.get(group_);
				if (!childList.contains(child_)) {
					childList.add(child_);
				}
			} else {
				List<Integer> childList = new ArrayList<Integer>();
				childList.add(child_);
				mapSelect.put(group_, childList);
			}
			HPAddressBookAPI.HPAddressBookItem targetAddressBook = new HPAddressBookAPI.HPAddressBookItem();
			HPSysEnv hpsysenv = NaviAppCtx.getHPSysEnv();
			HPAddressBookAPI haddrbook_api = hpsysenv.getAddrBookAPI();
			haddrbook_api.getItem(child_, targetAddressBook);
		}
		return mapSelect;
	}

	/**
	 * 删除地址簿中被选中的地址点
	 * 
	 * @param isGroup
	 *            是否是分组显示
	 * @param selectList
	 */
	public static void deleteAddressSelected(boolean isGroup, List<AddressToDelete> selectList) {
		Map<Integer, List<Integer>> mapSelect = formalAddressToDeleted(selectList);
		Iterator<Map.Entry<Integer, List<Integer>>> mIterator = mapSelect.entrySet().iterator();
		HPSysEnv hpsysenv = NaviAppCtx.getHPSysEnv();
		HPAddressBookAPI haddrbook_api = hpsysenv.getAddrBookAPI();
		while (mIterator.hasNext()) {
			Map.Entry<Integer, List<Integer>> entry = mIterator.next();
			Integer groupIndex = entry.getKey();
			List<Integer> list = entry.getValue();
			// Each group is re-searched and sorted the same way getAddressDatas sorted it for
			// display, so each selected child index points at the item the user saw.
			haddrbook_api.search(groupIndex, "", 0, null);
			if (groupIndex != -2) {
				haddrbook_api.sort(2, true);
			} else {
				if (isGroup) {
					haddrbook_api.sort(0, true);
				} else {
					haddrbook_api.sort(2, true);
				}
			}
			// All items are read before any deletion, because deletePoiFromGroup runs its own
			// whole-book search and deletes, which would change what later child indices refer to.
			List<HPAddressBookAPI.HPAddressBookItem> bookItems = new ArrayList<HPAddressBookAPI.HPAddressBookItem>();
			for (int i = 0; i < list.size(); i++) {
				HPAddressBookAPI.HPAddressBookItem targetAddressBook = new HPAddressBookAPI.HPAddressBookItem();
				int itemSelect = list.get(i);
				haddrbook_api.getItem(itemSelect, targetAddressBook);
				bookItems.add(targetAddressBook);
			}
			for (HPAddressBookAPI.HPAddressBookItem targetAddressBook : bookItems) {
				// Items read back without a name are skipped.
				if (targetAddressBook.getName() != null) {
					deletePoiFromGroup(targetAddressBook, groupIndex);
				}
			}
		}
	}

	/**
	 * 从地址簿列表中删除被选择的地址点
	 * 
	 * @param groupList
	 *            组列表
	 * @param addressMap
	 *            地址Map
	 * @param selectList
	 *            从List中获取地址
	 * @return
	 */
	public static Map<Integer, GroupIndexData> deleteAddressList(List<Integer> groupList,
			Map<Integer, GroupIndexData> addressMap, List<AddressToDelete> selectList) {
		// Applies the same selections to the in-memory display map without touching the engine.
		Map<Integer, List<Integer>> mapSelect = formalAddressToDeleted(selectList);
		Iterator<Map.Entry<Integer, List<Integer>>> mIterator = mapSelect.entrySet().iterator();
		while (mIterator.hasNext()) {
			Map.Entry<Integer, List<Integer>> entry = mIterator.next();
			Integer groupIndex = entry.getKey();
			// dataRank turns the selected positions into positions that stay valid when the items
			// are removed one after another from the same list.
			List<Integer> list = dataRank(entry.getValue());
			// Every selected group key must be present in addressMap, because its data is used
			// without a check.
			GroupIndexData groupIndexData = addressMap.get(groupIndex);
			for (int j = 0; j < list.size(); j++) {
				// Indices beyond the current list size are skipped. Removal follows the positions
				// sorted and adjusted by dataRank.
				if (groupIndexData.getAddressList().size() > list.get(j)) {
					groupIndexData.getAddressList().remove(list.get(j).intValue());
				}
			}
			GroupIndexData data = addressMap.get(groupIndex);
		}
		// groupList is refilled from the engine, so groups already emptied there drop out;
		// selectList is cleared here, so deleteAddressSelected must receive the list before this
		// runs.
		groupList.clear();
		groupList.addAll(CldAddrFavorites.getGroupListHaveData());
		selectList.clear();
		return addressMap;
	}

	/**
	 * 地址簿排序
	 * 
	 * @param list
	 * @return
	 */
	public static List<Integer> dataRank(List<Integer> list) {
		// Sorts the caller's list in place in ascending order, then subtracts each element's rank,
		// because every earlier removal shifts later items left by one. For example, [5, 2, 7]
		// sorts to [2, 5, 7] and becomes [2, 4, 5], and removing index 2, then 4, then 5 removes
		// the original items 2, 5 and 7.
		ArrayList<Integer> dataList = new ArrayList<Integer>();
		// 按由小到大排序
		Collections.sort(list, new Comparator<Integer>() {
			@Override
			public int compare(Integer b1, Integer b2) {
				int num1 = b1;
				int num2 = b2;
				return num1 > num2 ? 1 : ((num1 < num2) ? -1 : 0);
			}
		});
		for (int i = 0; i < list.size(); i++) {
			Integer array_element = list.get(i);
			Integer newstr = array_element - i;
			dataList.add(newstr);
		}
		return dataList;
	}

	/**
	 * 从group删除地址
	 * 
	 * @param targetAddressBook
	 *            要删除的地址
	 * @param groupID
	 *            组id
	 */
	private static void deletePoiFromGroup(HPAddressBookAPI.HPAddressBookItem targetAddressBook, int groupID) {
		String poiName = targetAddressBook.getName();
		HPDefine.HPWPoint mHPoint = targetAddressBook.getPoint();
		// 地址簿更新
		HPSysEnv hpsysenv = NaviAppCtx.getHPSysEnv();
		HPAddressBookAPI haddrbook_api = hpsysenv.getAddrBookAPI();
		// The place is looked up again by name in the whole book sorted with mode 0, so the passed
		// item only supplies name and point, and samename indexes that whole-book list for delete
		// and setItem.
		haddrbook_api.search(-1, "", 0, null);
		haddrbook_api.sort(0, true);
		int samename = haddrbook_api.isSameName(poiName, -1);
		HPAddressBookAPI.HPAddressBookItem addressBookItem = new HPAddressBookAPI.HPAddressBookItem();
		haddrbook_api.getItem(samename, addressBookItem);
		short[] groupindexs_ = addressBookItem.getGroupIndex();
		if (groupindexs_ != null && groupindexs_.length > 0) {
			// A place in exactly one group is deleted outright, whatever groupID is.
			if (groupindexs_.length == 1) {// 地址只在一个组
				haddrbook_api.delete(samename);
			} else {// 地址分享给多个组
				int groupCount = 0;
				// The new array is one entry shorter; for example, groups {0, 3, 4} with groupID 3
				// give {0, 4}, and the break stops the copy once length - 1 entries are filled.
				short[] groupindexsNew = new short[groupindexs_.length - 1];
				for (int j = 0; j < groupindexs_.length; j++) {
					if (groupID == groupindexs_[j]) {
						// 相同的组不放进数组
						continue;
					} else {
						groupindexsNew[groupCount++] = groupindexs_[j];
					}
					if (groupCount >= groupindexs_.length - 1) {
						break;
					}
				}
				HPAddressBookAPI.HPAddressBookItem newAddressBook = new HPAddressBookAPI.HPAddressBookItem();
				newAddressBook.setPoint(mHPoint);
				newAddressBook.setName(poiName);
				newAddressBook.setGroupIndex(groupindexsNew);
				newAddressBook.setB10GroupNum(groupindexsNew.length);
				haddrbook_api.setItem(samename, newAddressBook);
			}
			haddrbook_api.save();
		} else if (groupID == -2) {// 从未分组中删除
			haddrbook_api.delete(samename);
			haddrbook_api.save();
		}
	}

	/**
	 * 地址簿初始化
	 */
	public static void addressInit() {
		HPSysEnv hpsysenv = NaviAppCtx.getHPSysEnv();
		HPAddressBookAPI haddrbook_api = hpsysenv.getAddrBookAPI();
		// Runs the same steps as cleanAddress, but with a single save and the sync last, after the
		// groups are removed.
		int collectGroups = haddrbook_api.getGroupCount();
		for (int i = 0; i < collectGroups; i++) {
			int count = haddrbook_api.search(i, "", 0, null);
			for (int j = 0; j < count; j++) {
				haddrbook_api.delete(0);
			}
		}
		int count = haddrbook_api.search(-2, "", 0, null);
		for (int j = 0; j < count; j++) {
			haddrbook_api.delete(0);
		}
		// As in clearGroupNames, groups 0 and 1 survive.
		for (int i = 2; i < collectGroups; i++) {
			haddrbook_api.deleteGroup(2);
		}
		haddrbook_api.save();
		CldSynchUtil.getInstance().autoSync(CldFavorites.SynchType.SYNCH_ADDRESS);
	}

	/**
	 * 获取组中孩子的名次
	 * 
	 * @param group
	 *            组
	 * @param targetAddressBook
	 * @return
	 */
	public static int getGroupChild(int group, HPAddressBookAPI.HPAddressBookItem targetAddressBook) {
		HPSysEnv hpsysenv = NaviAppCtx.getHPSysEnv();
		HPAddressBookAPI haddrbook_api = hpsysenv.getAddrBookAPI();
		// A match needs the same name and exactly equal X and Y; the result is the index in this
		// group's list sorted with mode 0, or -1 when nothing matches.
		int count = haddrbook_api.search(group, "", 0, null);
		haddrbook_api.sort(0, true);
		int rank = -1;
		for (int j = 0; j < count; j++) {
			HPAddressBookAPI.HPAddressBookItem candidateAddressBook = new HPAddressBookAPI.HPAddressBookItem();
			haddrbook_api.getItem(j, candidateAddressBook);
			if (candidateAddressBook.getName() != null && candidateAddressBook.getName().equals(targetAddressBook.getName())
					&& candidateAddressBook.getPoint().getX() == targetAddressBook.getPoint().getX()
					&& candidateAddressBook.getPoint().getY() == targetAddressBook.getPoint().getY()) {
				rank = j;
				break;
			}
		}
		return rank;
	}

	/**
	 * 根据名称获取当前地址在地址簿中的索引
	 * 
	 * @param addressName
	 *            地址名称
	 * @return
	 */
	public static int getAddressPosition(String addressName) {
		HPSysEnv hpsysenv = NaviAppCtx.getHPSysEnv();
		HPAddressBookAPI haddrbook_api = hpsysenv.getAddrBookAPI();
		// Returns an index into the whole book sorted with mode 0, which is the position group()
		// passes to setItem.
		haddrbook_api.search(-1, "", 0, null);
		haddrbook_api.sort(0, true);
		return haddrbook_api.isSameName(addressName, -1);
	}

	/**
	 * 组
	 * 
	 * @param groupPosition
	 * @param selectedList
	 * @param targetAddressBook
	 * @param mode
	 */
	public static void group(int groupPosition, List<Short> selectedList, HPAddressBookAPI.HPAddressBookItem targetAddressBook,
			HFModeWidget mode) {
		HPSysEnv hpsysenv = NaviAppCtx.getHPSysEnv();
		HPAddressBookAPI haddrbook_api = hpsysenv.getAddrBookAPI();
		boolean isOver = false;
		// groupPosition is toggled: if present it is removed, and if absent it is added unless the
		// list already has 5 or more entries, in which case a toast is shown and the list stays as
		// it is.
		if (selectedList.contains((short) groupPosition)) {
			selectedList.remove((Short) ((short) groupPosition));
		} else {
			if (selectedList.size() >= 5) {
				HFModesManager.getCurrentMode();
				Toast.makeText(mode.getContext(), "最多只能添加到5个分组", 100).show();
				// isOver is set only when the list already held more than 5 entries.
				if (selectedList.size() > 5) {
					isOver = true;
				}
			} else {
				selectedList.add((short) groupPosition);
			}
		}
		short[] groupindexsNew = null;
		if (!isOver) {
			if (selectedList.size() > 0) {
				// -2 marks ungrouped, so it is never written into the item's group array and is
				// also removed from the caller's list.
				if (selectedList.contains((short) -2)) {
					selectedList.remove((Short) ((short) -2));
				}
				groupindexsNew = new short[selectedList.size()];
				for (int i = 0; i < selectedList.size(); i++) {
					groupindexsNew[i] = selectedList.get(i);
				}
			}
		} else {
			int count = 0;
			if (selectedList.size() > 5) {
				if (selectedList.contains((short) -2)) {
					selectedList.remove((Short) ((short) -2));
				}
				groupindexsNew = new short[selectedList.size()];
				for (int i = 0; i < selectedList.size(); i++) {
					groupindexsNew[i] = selectedList.get(i);
					count++;
					if (count == 5) {
						break;
					}
				}
			}
			// isOver is cleared here, so the item is still written below in this case.
			isOver = false;
		}
		if (!isOver) {
			HPAddressBookAPI.HPAddressBookItem newAddressBook = new HPAddressBookAPI.HPAddressBookItem();
			newAddressBook.setPoint(targetAddressBook.getPoint());
			newAddressBook.setName(targetAddressBook.getName());
			// An empty selection stores null groups with count 0, which makes the place ungrouped.
			if (selectedList.size() == 0) {
				newAddressBook.setGroupIndex(null);
				newAddressBook.setB10GroupNum(0);
			} else {
				newAddressBook.setGroupIndex(groupindexsNew);
				newAddressBook.setB10GroupNum(groupindexsNew.length);
			}
			// The place is located again by name rather than by any position of the passed item,
			// and no address sync is started afterwards.
			int positon = getAddressPosition(targetAddressBook.getName());
			haddrbook_api.setItem(positon, newAddressBook);
		}
		haddrbook_api.save();
	}

	/**
	 * 获取地点保存分组数量
	 * 
	 * @return
	 */
	public static int getAddressGroups() {
		HPSysEnv hpsysenv = NaviAppCtx.getHPSysEnv();
		HPAddressBookAPI haddrbook_api = hpsysenv.getAddrBookAPI();
		return haddrbook_api.getGroupCount();
	}

	/**
	 * 获取地址簿中的所有分组名称
	 * @return
	 */
	public static List<HPDefine.HPStringResult> getAddressGroupsData() {
		List<HPDefine.HPStringResult> groupList = new ArrayList<HPDefine.HPStringResult>();
		HPSysEnv hpsysenv = NaviAppCtx.getHPSysEnv();
		HPAddressBookAPI haddrbook_api = hpsysenv.getAddrBookAPI();
		int collectGroups = haddrbook_api.getGroupCount();
		// Names are returned in group-index order, so list position i holds group i.
		for (int i = 0; i < collectGroups; i++) {
			HPDefine.HPStringResult groupName = new HPDefine.HPStringResult();
			haddrbook_api.getGroupInfo(i, groupName, 31, null);
			groupList.add(groupName);
		}
		return groupList;
	}

	/**
	 * 获取分组名称
	 * @param groupIndex
	 * @return
	 */
	public static String getGroupName(int groupIndex) {
		HPSysEnv hpsysenv = NaviAppCtx.getHPSysEnv();
		HPAddressBookAPI haddrbook_api = hpsysenv.getAddrBookAPI();
		HPDefine.HPStringResult groupName = new HPDefine.HPStringResult();
		haddrbook_api.getGroupInfo(groupIndex, groupName, 31, null);
		return groupName.getArrayList();
	}

	/**
	 * 根据组名查重该组是否存在
	 * 
	 * @param groupName
	 * @return
	 */
	public static boolean isExsitGroup(String groupName) {
		boolean isExsit = false;
		HPSysEnv hpsysenv = NaviAppCtx.getHPSysEnv();
		HPAddressBookAPI haddrbook_api = hpsysenv.getAddrBookAPI();
		// The group counts as existing when isSameGroupName returns 0 or more.
		int isSame = haddrbook_api.isSameGroupName(groupName);
		if (isSame >= 0) {
			isExsit = true;
		}
		return isExsit;
	}

	/**
	 * 创建组
	 * 
	 * @param groupName
	 * @return
	 */
	public static boolean createGroup(String groupName) {
		boolean isSucced = false;
		HPSysEnv hpsysenv = NaviAppCtx.getHPSysEnv();
		HPAddressBookAPI haddrbook_api = hpsysenv.getAddrBookAPI();
		int result = haddrbook_api.addGroup(groupName, null);
		// save runs whether or not addGroup succeeded, and only a return of 0 counts as success.
		haddrbook_api.save();
		if (result == 0) {
			isSucced = true;
		}
		return isSucced;
	}

	/**
	 * 将地址添加到最新创建的分组
	 * 
	 * @param addressName
	 *            地址
	 * @return
	 */
	public static int addToLastGroup(String addressName) {
		HPSysEnv hpsysenv = NaviAppCtx.getHPSysEnv();
		HPAddressBookAPI haddrbook_api = hpsysenv.getAddrBookAPI();
		haddrbook_api.search(-1, "", 0, null);
		haddrbook_api.sort(0, true);
		int position = haddrbook_api.isSameName(addressName, -1);
		HPAddressBookAPI.HPAddressBookItem out_pAddressBook = new HPAddressBookAPI.HPAddressBookItem();
		haddrbook_api.getItem(position, out_pAddressBook);
		short groupindexs_[] = out_pAddressBook.getGroupIndex();
		if (groupindexs_ == null) {
			groupindexs_ = new short[0];
		}
		int addNum = -1;
		int groupCount = 0;
		int groupNums = haddrbook_api.getGroupCount();
		// The array grows by one slot for the group at index groupNums - 1; for example, groups
		// {0, 2} in a book with 4 groups become {0, 2, 3}.
		short[] groupindexsNew = new short[groupindexs_.length + 1];
		for (int j = 0; j < groupindexs_.length; j++) {
			groupindexsNew[groupCount++] = groupindexs_[j];
		}
		// Appends the highest group index, groupCount - 1, so this assumes the newest group is
		// the last one. An item without groups gets that group as its only one.
		groupindexsNew[groupCount] = (short) (groupNums - 1);
		HPAddressBookAPI.HPAddressBookItem targetAddressBook = new HPAddressBookAPI.HPAddressBookItem();// 新增
		targetAddressBook.setPoint(out_pAddressBook.getPoint());
		targetAddressBook.setName(out_pAddressBook.getName());// 点击位置的name
		targetAddressBook.setGroupIndex(groupindexsNew);
		targetAddressBook.setB10GroupNum(groupindexsNew.length);
		// setItem's result is returned to the caller unchanged.
		addNum = haddrbook_api.setItem(position, targetAddressBook);
		haddrbook_api.save();
		CldSynchUtil.getInstance().autoSync(CldFavorites.SynchType.SYNCH_ADDRESS);
		return addNum;
	}

	/**
	 * 批量删除地址簿分组
	 * 
	 * @param selectedList
	 */
	public static void deleteGroupSelectedList(List<Integer> selectedList) {
		// A null list does nothing; otherwise each selected group is handled in list order, and
		// the list is cleared at the end.
		if (selectedList != null) {
			HPSysEnv hpsysenv = NaviAppCtx.getHPSysEnv();
			HPAddressBookAPI haddrbook_api = hpsysenv.getAddrBookAPI();
			for (int i = 0; i < selectedList.size(); i++) {
				int count = haddrbook_api.search(selectedList.get(i), "", 0, null);
				haddrbook_api.sort(0, true);
				// Items are copied out before the updates, because each update below runs a
				// whole-book search that replaces this group's result list.
				List<HPAddressBookAPI.HPAddressBookItem> groupItems = new ArrayList<HPAddressBookAPI.HPAddressBookItem>();
				for (int j = 0; j < count; j++) {
					HPAddressBookAPI.HPAddressBookItem groupItem = new HPAddressBookAPI.HPAddressBookItem();
					haddrbook_api.getItem(j, groupItem);
					groupItems.add(groupItem);
				}
				for (int j = 0; j < count; j++) {
					HPAddressBookAPI.HPAddressBookItem targetAddressBook = groupItems.get(j);
					haddrbook_api.search(-1, "", 0, null);
					haddrbook_api.sort(0, true);
					haddrbook_api.isSamePosition(targetAddressBook.getPoint(), -1);
					// The place is located in the whole book by name, and positon indexes that
					// list sorted with mode 0.
					int positon = haddrbook_api.isSameName(targetAddressBook.getName(), -1);
					HPAddressBookAPI.HPAddressBookItem out_pAddressBook = new HPAddressBookAPI.HPAddressBookItem();
					haddrbook_api.getItem(positon, out_pAddressBook);
					short groupindexs[] = out_pAddressBook.getGroupIndex();
					if (groupindexs != null && groupindexs.length > 0) {
						short[] groupindexsNew = null;
						// Unlike deletePoiFromGroup, a place whose only group is removed is kept
						// with no groups, so it becomes ungrouped.
						if (groupindexs.length == 1) {// 地址只在一个组
							groupindexsNew = null;
						} else {// 地址分享给多个组
							int groupCount = 0;
							groupindexsNew = new short[groupindexs.length - 1];
							for (int k = 0; k < groupindexs.length; k++) {
								// The Integer from selectedList is unboxed, so the comparison is
								// numeric.
								if (groupindexs[k] == selectedList.get(i)) {
									// 相同的组不放进数组
									continue;
								} else {
									groupindexsNew[groupCount++] = groupindexs[k];
								}
							}
						}
						// 地址簿更新
						HPAddressBookAPI.HPAddressBookItem newAddressBook = new HPAddressBookAPI.HPAddressBookItem();
						newAddressBook.setPoint(targetAddressBook.getPoint());
						newAddressBook.setName(targetAddressBook.getName());
						if (groupindexsNew == null) {
							newAddressBook.setGroupIndex(null);
							newAddressBook.setB10GroupNum(0);
						} else {
							newAddressBook.setGroupIndex(groupindexsNew);
							newAddressBook.setB10GroupNum(groupindexsNew.length);
						}
						haddrbook_api.setItem(positon, newAddressBook);
						haddrbook_api.save();
					}
				}
				// The group itself is deleted only after all its places have been detached from
				// it.
				haddrbook_api.deleteGroup(selectedList.get(i));
			}
			selectedList.clear();
		}
	}

	/**
	 * 从全部地址簿中删除地址
	 * 
	 * @param poiPosition
	 *            地址在地址簿中的位置
	 */
	public static void deletePoiFromAllGroups(int poiPosition) {
		HPSysEnv hpsysenv = NaviAppCtx.getHPSysEnv();
		HPAddressBookAPI haddrbook_api = hpsysenv.getAddrBookAPI();
		// poiPosition is used as given without a search here, so it must index the list from the
		// caller's last search and sort.
		haddrbook_api.delete(poiPosition);
		haddrbook_api.save();
		CldSynchUtil.getInstance().autoSync(CldFavorites.SynchType.SYNCH_ADDRESS);
	}

	//地址簿需删除的选中项
	static public class AddressToDelete {
		/**
		 * Group index as keyed in the display map, with -2 for ungrouped places.
		 */
		int group = 0;

		/**
		 * Position within that group's list, in the order getAddressDatas sorted it for display.
		 */
		int child = 0;

		public int getGroup() {
			return group;
		}

		public void setGroup(int group) {
			this.group = group;
		}

		public int getChild() {
			return child;
		}

		public void setChild(int child) {
			this.child = child;
		}
	}
}
