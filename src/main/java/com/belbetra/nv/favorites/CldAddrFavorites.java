/*
 * Wraps the navigation engine's address book for the favorites screens: it reads groups and their
 * entries into bean objects, adds, renames, regroups and deletes saved places, and answers
 * duplicate-name checks. Every method fetches the address book API from the shared system
 * environment and works on its current result set. That result set comes from a search by group
 * index (-1 for the whole book, defaultGroup for ungrouped entries), followed by a sort, and the
 * code then treats getItem and setItem indices as positions in it. Because each later search
 * replaces that result, methods run search and sort again before every lookup. Changes are
 * persisted with save(), and several methods then request an address sync.
 */
package com.belbetra.nv.favorites;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.ols.api.CldKAccountAPI;
import com.belbetra.setting.CldSetting;

import hmi.packages.HPAddressBookAPI;
import hmi.packages.HPAddressBookAPI.HPAddressBookItem;
import hmi.packages.HPDefine;
import hmi.packages.HPDefine.HPStringResult;
import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPSysEnv;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class CldAddrFavorites {

    /**
     * Group id for entries that belong to no group. It is passed to search like a real group
     * index, is listed last by getGroupListHaveData and gets a fixed label in getAddressDatas. It
     * must stay outside 0..getGroupCount()-1 and differ from the -1 used for whole-book searches.
     */
    public static final int defaultGroup = -2;

    /**
     * Fallback text that getSynchTime returns when no sync time is stored for the logged-in
     * account.
     */
    private static String synchInfor = "同步收藏，云端备份，永不丢失";

    /**
     * 地址本个数
     */
    public static int getAddressCount() {
        // Searching with -1 and an empty keyword yields the whole-book count. It also replaces the
        // current result set, so any caller that reads items afterwards must search again.
        HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
        HPAddressBookAPI addrBookApi = sysEnv.getAddrBookAPI();
        return addrBookApi.search(-1, "", 0, null);
    }

    // 命中收藏地址的图标
    public static int hitMyFavoriteAddressIconTest(short xpos, short ypos, int iMaxCount) {
        HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
        HPAddressBookAPI addrBookApi = sysEnv.getAddrBookAPI();

        // -1 means no icon was hit. It is also the result when the API is null.
        int nReturnIndex = -1;
        if (addrBookApi != null) {
            int nDrewCount, iIndex = 0;
            HPDefine.HPLPoint PixelPoint = new HPDefine.HPLPoint();
            PixelPoint.setX(xpos);
            PixelPoint.setY(ypos);
            // hittest writes into caller-supplied arrays, so every slot gets a fresh object before
            // the call, and iMaxCount is passed as their capacity. With iMaxCount 0 both arrays
            // are empty.
            HPDefine.HPLongResult[] pDrewIndices = new HPDefine.HPLongResult[iMaxCount];
            HPDefine.HPLRect[] pRects = new HPDefine.HPLRect[iMaxCount];
            for (iIndex = 0; iIndex < iMaxCount; iIndex++) {
                pRects[iIndex] = new HPDefine.HPLRect();
                pDrewIndices[iIndex] = new HPDefine.HPLongResult();
            }
            nDrewCount = addrBookApi.hittest(PixelPoint, pDrewIndices, pRects, iMaxCount);
            // Only the first reported index is used. When several icons overlap the pixel, the
            // others are ignored.
            if (nDrewCount > 0) {
                nReturnIndex = pDrewIndices[0].getData();
            }
        }
        return nReturnIndex;
    }

    /**
     * Builds a GroupIndexData for one group. It counts the group's entries with a group search,
     * then sorts with sort(0, false) so that positions 0..childCount-1 match the group listing
     * used elsewhere. The search must run before the sort, and both must run before the reads. The
     * stored group name is used unless groupName is non-empty.
     */
    public static GroupIndexData getGroupData(int groupPositon, String groupName) {
        HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
        HPAddressBookAPI addrBookApi = sysEnv.getAddrBookAPI();
        int childCount = addrBookApi.search(groupPositon, "", 0, null);
        addrBookApi.sort(0, false);
        HPDefine.HPStringResult addressBookGroupDstBuf = new HPDefine.HPStringResult();
        addrBookApi.getGroupInfo(groupPositon, addressBookGroupDstBuf, 31, null);
        GroupIndexData groupIndexData = new GroupIndexData();
        ArrayList<HPAddressBookItemBean> list = groupIndexData.getAddressList();
        if (TextUtils.isEmpty(groupName)) {
            groupIndexData.setGroupName(addressBookGroupDstBuf.getArrayList());
        } else {
            groupIndexData.setGroupName(groupName);
        }

        for (int j = 0; j < childCount; j++) {
            HPAddressBookItem addressbookItem = new HPAddressBookItem();
            addrBookApi.getItem(j, addressbookItem);

            HPAddressBookItemBean addressBookItemBean = new HPAddressBookItemBean();
            addressBookItemBean.setAddressName(addressbookItem.getName());
            if (!TextUtils.isEmpty(addressbookItem.getName())) {
                // Removes the first "[=...]" segment from the item's name. For "Mall[=2]East",
                // start is 4 and end is 7, so the result is "Mall" + "East" = "MallEast".
                if (addressbookItem.getName().contains("[=") && addressbookItem.getName().contains("]")) {
                    int start = addressbookItem.getName().indexOf("[=");
                    int end = addressbookItem.getName().indexOf("]");
                    if (start >= 0 && end >= 0) {
                        String uiName = addressbookItem.getName().substring(0, start) + addressbookItem.getName().substring(end + 1);
                        addressbookItem.setName(uiName);
                    }
                }
            }

            // Coordinates are copied unchanged. The original (user) name and the district are set
            // only when non-empty, so otherwise the bean keeps its own defaults.
            addressBookItemBean.setAddressPointX(addressbookItem.getPoint().getX());
            addressBookItemBean.setAddressPointY(addressbookItem.getPoint().getY());
            if (!TextUtils.isEmpty(addressbookItem.getUserName())) {
                addressBookItemBean.setAddressOriginalName(addressbookItem.getUserName());
            }
            if (!TextUtils.isEmpty(addressbookItem.getAddress())) {
                addressBookItemBean.setAddressDistrict(addressbookItem.getAddress());
            }

            list.add(addressBookItemBean);
        }
        return groupIndexData;

    }

    // 移动到新的分组
    public static void setGroup(int groupPositon, String poiName, String originalName, String address, HPWPoint mHPoint,
            short[] groupIndexs) {
        // Overwrites the entry at groupPositon with a new item built from the arguments. A null
        // groupIndexs writes an ungrouped entry with group count 0; otherwise the count equals the
        // array length. The position refers to whatever search ran last, so the caller must have
        // run the matching search. The item is saved, but no sync is requested.
        HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
        HPAddressBookAPI addrBookApi = sysEnv.getAddrBookAPI();
        HPAddressBookItem targetAddressBook = new HPAddressBookItem();
        targetAddressBook.setPoint(mHPoint);
        targetAddressBook.setName(poiName);
        targetAddressBook.setAddress(address);
        if (!TextUtils.isEmpty(originalName)) {
            targetAddressBook.setUserName(originalName);
        }
        if (groupIndexs == null) {
            targetAddressBook.setGroupIndex(null);
            targetAddressBook.setB10GroupNum(0);
        } else {
            targetAddressBook.setGroupIndex(groupIndexs);
            targetAddressBook.setB10GroupNum(groupIndexs.length);
        }
        addrBookApi.setItem(groupPositon, targetAddressBook);
        addrBookApi.save();
    }

    /**
     * Returns the group ids of the entry whose name matches poiName in the whole sorted book. The
     * result is null for an ungrouped entry, which is the case getGroupLstsByPoi guards against.
     */
    public static short[] getGroupsByPoi(String poiName) {
        HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
        HPAddressBookAPI addrBookApi = sysEnv.getAddrBookAPI();
        addrBookApi.search(-1, "", 0, null);
        addrBookApi.sort(0, true);
        // isSameName runs against the whole-book result built just above, and its return value is
        // used directly as the getItem position.
        int cansame = addrBookApi.isSameName(poiName, -1);
        HPAddressBookAPI.HPAddressBookItem out_pAddressBook_ = new HPAddressBookAPI.HPAddressBookItem();
        addrBookApi.getItem(cansame, out_pAddressBook_);
        return out_pAddressBook_.getGroupIndex();
    }

    // 获取地址所在的分组
    public static List<Short> getGroupLstsByPoi(String poiName) {
        // Does the same lookup as getGroupsByPoi but boxes the ids into a list, so an ungrouped
        // entry yields an empty list instead of null.
        List<Short> groupLst = new ArrayList<Short>();

        HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
        HPAddressBookAPI addrBookApi = sysEnv.getAddrBookAPI();
        addrBookApi.search(-1, "", 0, null);
        addrBookApi.sort(0, true);
        int cansame = addrBookApi.isSameName(poiName, -1);
        HPAddressBookAPI.HPAddressBookItem out_pAddressBook_ = new HPAddressBookAPI.HPAddressBookItem();
        addrBookApi.getItem(cansame, out_pAddressBook_);

        short[] groups = out_pAddressBook_.getGroupIndex();
        // 未分组的地址没有分组索引
        if (groups != null) {
            for (int i = 0; i < groups.length; i++) {
                groupLst.add(groups[i]);
            }
        }
        return groupLst;
    }

    // 地址重命名
    public static void renameAddress(String oldAddressName, String newAddressNmae) {
        // Finds the entry by its current name in the whole sorted book, changes only its name and
        // writes it back at the same position. It then saves and requests an address sync. All
        // other fields come from the item read back, so they stay unchanged.
        HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
        HPAddressBookAPI addrBookApi = sysEnv.getAddrBookAPI();
        addrBookApi.search(-1, "", 0, null);
        addrBookApi.sort(0, true);
        int cansame = addrBookApi.isSameName(oldAddressName, -1);
        HPAddressBookAPI.HPAddressBookItem out_pAddressBook = new HPAddressBookAPI.HPAddressBookItem();
        addrBookApi.getItem(cansame, out_pAddressBook);

        out_pAddressBook.setName(newAddressNmae);

        addrBookApi.setItem(cansame, out_pAddressBook);

        addrBookApi.save();
        CldFavoritesSync.getInstance().autoSync(CldFavorites.SynchType.SYNCH_ADDRESS);
    }

    public static boolean isExsitAddressName(String addressName) {
        HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
        HPAddressBookAPI addrBookApi = sysEnv.getAddrBookAPI();
        // The name goes through getFavoriteMaxLength first, the same normalization isExsitAddress
        // applies, so both sides are compared in that form. A result of 0 or more means a match.
        String maxLengthChangeName = CldFavoriteUtil.getFavoriteMaxLength(addressName);
        int cansame = addrBookApi.isSameName(maxLengthChangeName, -1);
        return cansame >= 0;
    }

    public static void renameGroup(int groupIndex, String groupName) {
        HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
        HPAddressBookAPI addrBookApi = sysEnv.getAddrBookAPI();
        // Renames the group in place by index, then saves and syncs. Entries refer to groups by
        // index in their group id arrays, so their membership is untouched.
        addrBookApi.renameGroup(groupIndex, groupName);
        addrBookApi.save();
        CldFavoritesSync.getInstance().autoSync(CldFavorites.SynchType.SYNCH_ADDRESS);
    }

    /**
     * Adds a new, ungrouped entry. When originalName is empty, the user name falls back to
     * poiName. Only a return of 0 from add counts as success; for any other value nothing is saved
     * or synced and false is returned.
     */
    public static boolean addAddress(HPWPoint wPoint, String poiName, String originalName, String address) {
        boolean isSuccedAdded = false;
        HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
        HPAddressBookAPI addrBookApi = sysEnv.getAddrBookAPI();
        HPAddressBookItem addressBookItem = new HPAddressBookItem();
        addressBookItem.setPoint(wPoint);
        addressBookItem.setName(poiName);
        if (TextUtils.isEmpty(originalName)) {
            addressBookItem.setUserName(poiName);
        } else {
            addressBookItem.setUserName(originalName);
        }

        addressBookItem.setAddress(address);
        addressBookItem.setGroupIndex(null);
        addressBookItem.setB10GroupNum(0);
        int ret = addrBookApi.add(addressBookItem);
        if (ret == 0) {
            isSuccedAdded = true;
            addrBookApi.save();
            CldFavoritesSync.getInstance().autoSync(CldFavorites.SynchType.SYNCH_ADDRESS);
            int toatle = addrBookApi.search(-1, "", 0, null);
            addrBookApi.sort(0, true);
            if (toatle > 0) {
                HPAddressBookAPI.HPAddressBookItem mHPAddressBookItem = new HPAddressBookAPI.HPAddressBookItem();
                addrBookApi.getItem(toatle - 1, mHPAddressBookItem);
            }

        }
        return isSuccedAdded;
    }

    /**
     * 删除分组
     *
     * @param groupPositon
     */
    public static void deleteGroup(int groupPositon) {
        HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
        HPAddressBookAPI addrBookApi = sysEnv.getAddrBookAPI();
        addrBookApi.deleteGroup(groupPositon);
    }

    /**
     * Loads every non-empty group with its entries on a new background thread. The result goes to
     * the callback on that same thread, so the callback has to switch to the main thread itself
     * before it touches views.
     */
    public static void getAddressDatas(final OnFavoritesClick onFavoritesClick) {

        new Thread(new Runnable() {

            @Override
            public void run() {
                HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
                HPAddressBookAPI addrBookApi = sysEnv.getAddrBookAPI();
                AddressDataBeans addressDate = new AddressDataBeans();

                // The group list is computed first. The map is then filled with one GroupIndexData
                // per listed group, keyed by the same Integer taken from the list.
                ArrayList<Integer> groupList = getGroupListHaveData();
                Map<Integer, GroupIndexData> addressMap = new HashMap<Integer, GroupIndexData>();

                addressDate.setGroupList(groupList);
                addressDate.setAddressMap(addressMap);

                for (int i = 0; i < groupList.size(); i++) {
                    int groupPositon = groupList.get(i).intValue();
                    // The count is re-checked per group because the list came from earlier
                    // searches. A group that is empty by now is left out of the map.
                    int childCount = addrBookApi.search(groupPositon, "", 0, null);
                    if (childCount > 0) {
                        HPStringResult groupName = new HPStringResult();
                        addrBookApi.getGroupInfo(groupPositon, groupName, 31, null);
                        addrBookApi.sort(0, false);
                        GroupIndexData groupIndexData = new GroupIndexData();

                        // The ungrouped set gets a fixed label instead of the name returned by
                        // getGroupInfo.
                        if (groupPositon == CldAddrFavorites.defaultGroup) {
                            groupIndexData.setGroupName("未分组地点");
                        } else {
                            groupIndexData.setGroupName(groupName.getArrayList());
                        }

                        ArrayList<HPAddressBookItemBean> list = groupIndexData.getAddressList();
                        addressMap.put(groupList.get(i), groupIndexData);
                        for (int j = 0; j < childCount; j++) {
                            HPAddressBookItem addressbookItem = new HPAddressBookItem();
                            addrBookApi.getItem(j, addressbookItem);

                            HPAddressBookItemBean addressBookItemBean = new HPAddressBookItemBean();

                            // Strips the first "[=...]" segment from the name before the bean is
                            // filled. For example, "Park[=1]" has start 4 and end 7 and becomes
                            // "Park".
                            if (!TextUtils.isEmpty(addressbookItem.getName())) {
                                if (addressbookItem.getName().contains("[=") && addressbookItem.getName().contains("]")) {
                                    int start = addressbookItem.getName().indexOf("[=");
                                    int end = addressbookItem.getName().indexOf("]");
                                    if (start >= 0 && end >= 0) {
                                        String uiName = addressbookItem.getName().substring(0, start) + addressbookItem.getName().substring(end + 1);
                                        addressbookItem.setName(uiName);
                                    }
                                }
                            }
                            addressBookItemBean.setAddressName(addressbookItem.getName());
                            addressBookItemBean.setAddressDistrict(addressbookItem.getAddress());
                            addressBookItemBean.setAddressPointX(addressbookItem.getPoint().getX());
                            addressBookItemBean.setAddressPointY(addressbookItem.getPoint().getY());

                            // The user name gets the same stripping and is copied only when
                            // non-empty.
                            if (!TextUtils.isEmpty(addressbookItem.getUserName())) {
                                if (addressbookItem.getUserName().contains("[=") && addressbookItem.getUserName().contains("]")) {
                                    int start = addressbookItem.getUserName().indexOf("[=");
                                    int end = addressbookItem.getUserName().indexOf("]");
                                    if (start >= 0 && end >= 0) {
                                        String uiName = addressbookItem.getUserName().substring(0, start) + addressbookItem.getUserName().substring(end + 1);
                                        addressbookItem.setUserName(uiName);
                                    }
                                }
                                addressBookItemBean.setAddressOriginalName(addressbookItem.getUserName());
                            }
                            list.add(addressBookItemBean);

                        }
                    }

                }
                // The callback is optional. With null, the loaded data is dropped.
                if (onFavoritesClick != null) {
                    onFavoritesClick.onFavorites(addressDate);
                }

            }
        }).start();

    }

    /**
     * 获取所有有数据的分组
     */
    public static ArrayList<Integer> getGroupListHaveData() {
        // Returns the user group indices 0..getGroupCount()-1 that have entries, in ascending
        // order, then defaultGroup last if the ungrouped set is non-empty. Every check runs a
        // search, so the book's current result is left on the ungrouped search when this returns.
        ArrayList<Integer> groupList = new ArrayList<>();
        HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
        HPAddressBookAPI addrBookApi = sysEnv.getAddrBookAPI();

        int collectGroups = addrBookApi.getGroupCount();
        CldLog.p("获取到的显示的组");
        for (int i = 0; i < collectGroups; i++) {
            int childCount = addrBookApi.search(i, "", 0, null);
            if (childCount > 0) {
                groupList.add(i);
                CldLog.p("获取到的显示的组  i =" + i);
            }
        }

        int childCount = addrBookApi.search(CldAddrFavorites.defaultGroup, "", 0, null);
        if (childCount > 0) {
            groupList.add(CldAddrFavorites.defaultGroup);
            CldLog.p("获取到的显示的组 defaultGroup =" + CldAddrFavorites.defaultGroup);
        }
        return groupList;
    }

    public static String getSynchTime(Context mCtx) {
        // The setting key is the login name followed by "synchTime", so each account keeps its own
        // value. With nothing stored, the default text comes back; a stored empty or null value
        // yields "".
        String synchTime = "";
        String key = CldKAccountAPI.getInstance().getLoginName();

        String synchTime_ = CldSetting.getString(key + "synchTime", synchInfor);
        if (synchTime_ != null && synchTime_.length() > 0) {
            synchTime = synchTime_;
        }
        return synchTime;
    }

    /**
     * 判断是否有含地址的分组
     */
    public static boolean isGroupedAddress() {
        // Returns true as soon as one user group 0..count-1 has an entry. Ungrouped entries under
        // defaultGroup are not counted.
        HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
        HPAddressBookAPI addrBookApi = sysEnv.getAddrBookAPI();
        boolean isGroup = false;

        int collectGroups = addrBookApi.getGroupCount();
        for (int i = 0; i < collectGroups; i++) {
            int childCount = addrBookApi.search(i, "", 0, null);
            if (childCount > 0) {
                isGroup = true;
                break;
            }
        }
        return isGroup;
    }

    /**
     * Empties every user group and then the ungrouped set. For each one it takes the entry count
     * and deletes position 0 that many times, which empties the set as long as each delete moves
     * the next entry into position 0. One save() persists everything, and the sync is requested
     * only when isSynch is true. The groups themselves are kept.
     */
    public static void cleanAddressPoi(boolean isSynch) {
        HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
        HPAddressBookAPI addrBookApi = sysEnv.getAddrBookAPI();

        int collectGroups = addrBookApi.getGroupCount();
        for (int i = 0; i < collectGroups; i++) {
            int childCount = addrBookApi.search(i, "", 0, null);
            for (int j = 0; j < childCount; j++) {
                addrBookApi.delete(0);
            }
        }

        int childCount = addrBookApi.search(defaultGroup, "", 0, null);
        for (int j = 0; j < childCount; j++) {
            addrBookApi.delete(0);
        }

        addrBookApi.save();
        if (isSynch) {
            CldFavoritesSync.getInstance().autoSync(CldFavorites.SynchType.SYNCH_ADDRESS);
        }
    }

    /**
     * 清空地址
     */
    public static void cleanAddress() {

        // Clears all entries with a sync request first, then removes every group except the first
        // two.
        cleanAddressPoi(true);

        clearGroupNames();

    }

    /**
     * 清空组名
     */
    private static void clearGroupNames() {
        HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
        HPAddressBookAPI addrBookApi = sysEnv.getAddrBookAPI();

        // Keeps groups 0 and 1 and deletes index 2 once for each group above them. With 5 groups
        // the loop runs for i = 2, 3, 4, so index 2 is deleted three times, leaving two groups if
        // each delete shifts the higher groups down.
        int collectGroups = addrBookApi.getGroupCount();
        for (int i = 2; i < collectGroups; i++) {
            addrBookApi.deleteGroup(2);
        }
        addrBookApi.save();
    }

    /**
     * Identifies one selected entry by its group id and its position in that group's listing as
     * produced by search and sort(0, false). Both fields default to 0.
     */
    public static class AddressToDelete {

        int group = 0;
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

    /**
     * 整理要删除的数据
     *
     * @param selectList
     */
    private static Map<Integer, List<Integer>> formalAddressToDeleted(List<AddressToDelete> selectList) {
        // Collects the selection into a map from group id to child positions. A repeated (group,
        // child) pair is added only once, which dataRank needs because its offsets assume distinct
        // positions. Example: (0,3),(1,2),(0,3),(0,1) becomes {0:[3,1], 1:[2]}.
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

        }
        return mapSelect;
    }

    public static void deleteAddressSelected(List<AddressToDelete> selectList) {
        // Deletes the selected entries group by group. dataRank first converts the positions so
        // that deleting them in ascending order still hits the intended entries after earlier ones
        // in the same group are gone.
        Map<Integer, List<Integer>> mapSelect = formalAddressToDeleted(selectList);
        Iterator<Entry<Integer, List<Integer>>> mIterator = mapSelect.entrySet().iterator();
        HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
        HPAddressBookAPI addrBookApi = sysEnv.getAddrBookAPI();

        while (mIterator.hasNext()) {
            Entry<Integer, List<Integer>> entry = mIterator.next();

            Integer groupIndex = entry.getKey();
            List<Integer> list = entry.getValue();

            List<Integer> rankList = CldAddrFavorites.dataRank(list);

            for (int i = 0; i < rankList.size(); i++) {
                // Search and sort run again on every pass because deletePoiFromGroup searches the
                // whole book, which replaces the group's result set. The rank-adjusted position is
                // then read from the fresh, now shorter listing.
                addrBookApi.search(groupIndex, "", 0, null);
                addrBookApi.sort(0, false);
                HPAddressBookAPI.HPAddressBookItem targetAddressBook = new HPAddressBookAPI.HPAddressBookItem();
                int itemSelect = rankList.get(i);
                addrBookApi.getItem(itemSelect, targetAddressBook);

                CldAddrFavorites.deletePoiFromGroup(targetAddressBook, groupIndex);

            }

        }
    }

    /**
     * Applies the same selection to the in-memory data: for each group, the rank-adjusted
     * positions are removed from its address list in ascending order. Example: selected [5,2,7]
     * becomes [2,4,5], and removing indices 2, 4 and 5 in turn removes the original items 2, 5 and
     * 7. Every selected group must be a key of addressMap.
     */
    public static Map<Integer, GroupIndexData> deleteAddressList(List<Integer> groupList, Map<Integer, GroupIndexData> addressMap, List<AddressToDelete> selectList) {

        Map<Integer, List<Integer>> mapSelect = formalAddressToDeleted(selectList);
        Iterator<Entry<Integer, List<Integer>>> mIterator = mapSelect.entrySet().iterator();

        while (mIterator.hasNext()) {
            Entry<Integer, List<Integer>> entry = mIterator.next();

            Integer groupIndex = entry.getKey();
            List<Integer> list = entry.getValue();

            List<Integer> rankList = CldAddrFavorites.dataRank(list);

            GroupIndexData groupIndexData = addressMap.get(groupIndex);

            for (int j = 0; j < rankList.size(); j++) {
                // Positions at or past the end of the list are skipped.
                if (groupIndexData.getAddressList().size() > rankList.get(j)) {
                    // intValue() makes this List.remove(int), which removes by position. Passing
                    // the Integer would call remove(Object), which removes by value.
                    groupIndexData.getAddressList().remove(rankList.get(j).intValue());

                }

            }
            GroupIndexData data = addressMap.get(groupIndex);

        }
        groupList.clear();
        // groupList is rebuilt from the book, not from the map, so it shows a group's removal only
        // once the entries are gone from the book. The caller's selectList is then emptied, and
        // the same map instance is returned.
        groupList.addAll(getGroupListHaveData());

        selectList.clear();

        return addressMap;
    }

    /**
     * 将数据处理为相减的结果
     *
     * @param list
     */
    public static List<Integer> dataRank(List<Integer> list) {
        // Sorts the given list in place, ascending, and returns a new list in which each value is
        // reduced by its sorted index. This turns original positions into the positions to delete
        // one after another. Example: [5,2,7] sorts to [2,5,7] and yields [2-0, 5-1, 7-2] =
        // [2,4,5]. Values must be distinct for the offsets to be correct.
        ArrayList<Integer> dataList = new ArrayList<Integer>();
        Collections.sort(list, new Comparator<Integer>() {
            @Override
            public int compare(Integer b1, Integer b2) {
                int num1 = b1;
                int num2 = b2;
                // Returns 1, -1 or 0 by direct comparison, which cannot overflow the way
                // subtracting the two ints could.
                return (num1 > num2) ? 1 : ((num1 < num2) ? -1 : 0);
            }
        });

        for (int i = 0; i < list.size(); i++) {
            Integer array_element = list.get(i);// 得到数组元素
            Integer newstr = array_element - i;
            dataList.add(newstr);
        }
        return dataList;
    }

    /**
     * Removes one entry from one group. The entry is found again by name in the whole sorted book
     * because the caller's item came from a group listing. With no groups, it is deleted only when
     * groupID is defaultGroup. With exactly one group, the entry is deleted outright. Otherwise it
     * is rewritten without groupID in its group list. Changes are saved, but no sync is requested.
     */
    public static void deletePoiFromGroup(HPAddressBookAPI.HPAddressBookItem targetAddressBook, int groupID) {
        String poiName = targetAddressBook.getName();
        // An empty user name is written as "" rather than null in the rewritten item.
        String originalName = "";
        if (!TextUtils.isEmpty(targetAddressBook.getUserName())) {
            originalName = targetAddressBook.getUserName();
        }
        HPDefine.HPWPoint mHPoint = targetAddressBook.getPoint();
        HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
        HPAddressBookAPI addrBookApi = sysEnv.getAddrBookAPI();
        addrBookApi.search(-1, "", 0, null);
        addrBookApi.sort(0, true);
        int cansame = addrBookApi.isSameName(poiName, -1);
        HPAddressBookAPI.HPAddressBookItem out_pAddressBook_ = new HPAddressBookAPI.HPAddressBookItem();
        addrBookApi.getItem(cansame, out_pAddressBook_);

        short[] groupindexs_ = out_pAddressBook_.getGroupIndex();
        if (groupindexs_ == null || groupindexs_.length <= 0) {
            if (groupID == defaultGroup) {
                addrBookApi.delete(cansame);
                addrBookApi.save();
            }
            return;
        }

        if (groupindexs_.length == 1) {
            addrBookApi.delete(cansame);
        } else {
            // The new array is one shorter. For example, groups [0,3,4] with groupID 3 give [0,4].
            // The break stops once that many ids are copied, so writes stay inside the array.
            short[] groupindexsNew = new short[groupindexs_.length - 1];// 去掉要删除的分组
            int mCount = 0;
            for (int j = 0; j < groupindexs_.length; j++) {
                if (groupID == groupindexs_[j]) {
                    continue;
                }
                groupindexsNew[mCount] = groupindexs_[j];
                mCount++;
                if (mCount >= groupindexs_.length - 1) {
                    break;
                }
            }
            // The fresh item carries over the point, both names and the district, so only the
            // group list and its count change.
            HPAddressBookAPI.HPAddressBookItem targetAddressBook_ = new HPAddressBookAPI.HPAddressBookItem();
            targetAddressBook_.setPoint(mHPoint);
            targetAddressBook_.setName(poiName);
            targetAddressBook_.setUserName(originalName);
            targetAddressBook_.setAddress(targetAddressBook.getAddress());
            targetAddressBook_.setGroupIndex(groupindexsNew);
            targetAddressBook_.setB10GroupNum(groupindexsNew.length);

            addrBookApi.setItem(cansame, targetAddressBook_);
        }

        addrBookApi.save();
    }

    /**
     * 地址数据库初始化
     */
    public static void addressInit() {
        // Resets the book. It empties every user group and the ungrouped set by deleting position
        // 0 count times, removes all groups from index 2 upward, saves once and requests a sync.
        // collectGroups is read once, before any deletion, and reused for both loops.
        HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
        HPAddressBookAPI addrBookApi = sysEnv.getAddrBookAPI();

        int collectGroups = addrBookApi.getGroupCount();
        for (int i = 0; i < collectGroups; i++) {
            int childCount = addrBookApi.search(i, "", 0, null);
            for (int j = 0; j < childCount; j++) {
                addrBookApi.delete(0);
            }
        }

        int childCount = addrBookApi.search(CldAddrFavorites.defaultGroup, "", 0, null);
        for (int j = 0; j < childCount; j++) {
            addrBookApi.delete(0);
        }

        for (int i = 2; i < collectGroups; i++) {
            addrBookApi.deleteGroup(2);
        }

        addrBookApi.save();

        CldFavoritesSync.getInstance().autoSync(CldFavorites.SynchType.SYNCH_ADDRESS);
    }

    // 获取地址在分组中的第几个
    public static int getGroupChild(int group, HPAddressBookItem targetAddressBook) {

        // -1 is returned when no entry in the group matches.
        int rank = -1;
        HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
        HPAddressBookAPI addrBookApi = sysEnv.getAddrBookAPI();
        // Uses the same search and sort(0, false) as the group listings, so the returned rank is a
        // position in that listing. A match needs an equal, non-null name and exactly equal
        // coordinates.
        int count = addrBookApi.search(group, "", 0, null);
        addrBookApi.sort(0, false);

        for (int j = 0; j < count; j++) {
            HPAddressBookItem targetAddressBook_ = new HPAddressBookItem();
            addrBookApi.getItem(j, targetAddressBook_);

            if (targetAddressBook_.getName() != null && targetAddressBook_.getName().equals(targetAddressBook.getName()) &&
                    targetAddressBook_.getPoint().getX() == targetAddressBook.getPoint().getX() &&
                    targetAddressBook_.getPoint().getY() == targetAddressBook.getPoint().getY()) {
                rank = j;
                break;
            }
        }
        return rank;
    }

    /**
     * Returns the position of the entry named poiName in the whole book sorted with sort(0, true).
     * This is the position setItem expects after that same search, and group() uses it that way.
     */
    public static int getAddressPosition(String poiName) {
        HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
        HPAddressBookAPI addrBookApi = sysEnv.getAddrBookAPI();
        addrBookApi.search(-1, "", 0, null);
        addrBookApi.sort(0, true);
        return addrBookApi.isSameName(poiName, -1);
    }

    /**
     * Toggles the entry's membership in group groupPositon, with a limit of five groups.
     * selectedList holds the entry's current group ids and is changed in place: the id is removed
     * if present, or otherwise added unless five or more are already selected, in which case a
     * toast is shown. The entry is then rewritten with the resulting ids, minus defaultGroup, and
     * saved.
     */
    public static void group(int groupPositon, List<Short> selectedList,
            HPAddressBookAPI.HPAddressBookItem targetAddressBook, Context mCtx) {
        HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
        HPAddressBookAPI addrBookApi = sysEnv.getAddrBookAPI();

        boolean isOver = false;

        // The cast makes contains look for a Short, which matches the list's element type; an int
        // would be boxed to Integer and never match.
        if (selectedList.contains((short) groupPositon)) {
            // Short.valueOf forces remove(Object). A bare (short) value would widen to int and
            // select remove(int), which removes by position.
            selectedList.remove(Short.valueOf((short) groupPositon));
        } else {
            if (selectedList.size() >= 5) {
                Toast.makeText(mCtx, "最多只能添加到5个分组", 100).show();
                // isOver is set only when the list already held more than five ids. With exactly
                // five, the toast is shown and the list stays unchanged.
                if (selectedList.size() > 5) {
                    isOver = true;
                }
            } else {
                selectedList.add((short) groupPositon);
            }
        }

        short[] groupindexsNew = null;

        if (!isOver) {
            if (selectedList.size() > 0) {
                // defaultGroup is never written as a group id. If it was the only selection, the
                // list ends up empty and the entry is written as ungrouped below.
                if (selectedList.contains((short) CldAddrFavorites.defaultGroup)) {
                    selectedList.remove(Short.valueOf((short) CldAddrFavorites.defaultGroup));
                }
                groupindexsNew = new short[selectedList.size()];
                for (int i = 0; i < selectedList.size(); i++) {
                    groupindexsNew[i] = selectedList.get(i).shortValue();
                }
            }
        } else {

            // With more than five ids, copying stops after the first five.
            int mCount = 0;
            if (selectedList.size() > 5) {
                if (selectedList.contains((short) CldAddrFavorites.defaultGroup)) {
                    selectedList.remove(Short.valueOf((short) CldAddrFavorites.defaultGroup));
                }
                groupindexsNew = new short[selectedList.size()];
                for (int i = 0; i < selectedList.size(); i++) {
                    groupindexsNew[i] = selectedList.get(i).shortValue();
                    mCount++;
                    if (mCount == 5) {
                        break;
                    }

                }
            }

            // isOver is reset here, so the entry is rewritten after both branches.
            isOver = false;
        }

        if (!isOver) {
            HPAddressBookItem targetAddressBook_ = new HPAddressBookItem();
            targetAddressBook_.setPoint(targetAddressBook.getPoint());
            targetAddressBook_.setName(targetAddressBook.getName());
            targetAddressBook_.setAddress(targetAddressBook.getAddress());
            targetAddressBook_.setUserName(targetAddressBook.getUserName());

            // An empty selection stores the entry as ungrouped, with group count 0.
            if (selectedList.size() == 0) {
                targetAddressBook_.setGroupIndex(null);
                targetAddressBook_.setB10GroupNum(0);
            } else {
                targetAddressBook_.setGroupIndex(groupindexsNew);
                targetAddressBook_.setB10GroupNum(groupindexsNew.length);
            }

            // The target is found again by name in the whole sorted book because setItem needs a
            // position in that result.
            int positon = CldAddrFavorites.getAddressPosition(targetAddressBook.getName());
            addrBookApi.setItem(positon, targetAddressBook_);

        }

        addrBookApi.save();

    }

    /**
     * The code treats valid user group indices as 0..count-1 and handles defaultGroup separately.
     */
    public static int getAddressGroups() {
        HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
        HPAddressBookAPI addrBookApi = sysEnv.getAddrBookAPI();
        return addrBookApi.getGroupCount();
    }

    public static List<HPDefine.HPStringResult> getAddressGroupsData() {
        // Returns one name result per group index 0..count-1, in index order, so a list position
        // equals a group index.
        List<HPDefine.HPStringResult> groupList = new ArrayList<HPDefine.HPStringResult>();
        HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
        HPAddressBookAPI addrBookApi = sysEnv.getAddrBookAPI();

        int groups = addrBookApi.getGroupCount();
        for (int i = 0; i < groups; i++) {
            HPDefine.HPStringResult groupName = new HPDefine.HPStringResult();
            addrBookApi.getGroupInfo(i, groupName, 31, null);
            groupList.add(groupName);
        }

        return groupList;
    }

    public static String getGroupName(int groupIndex) {
        HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
        HPAddressBookAPI addrBookApi = sysEnv.getAddrBookAPI();
        String groupNameStr = "";
        // Reads the stored name of the group at groupIndex through the same getGroupInfo call the
        // listings use.
        HPDefine.HPStringResult groupName = new HPDefine.HPStringResult();
        addrBookApi.getGroupInfo(groupIndex, groupName, 31, null);
        groupNameStr = groupName.getArrayList();
        return groupNameStr;
    }

    public static boolean isExsitGroup(String groupName) {
        boolean isExsit = false;
        HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
        HPAddressBookAPI addrBookApi = sysEnv.getAddrBookAPI();
        // A non-negative return from isSameGroupName means a group with this name already exists.
        int isSame = addrBookApi.isSameGroupName(groupName);
        if (isSame >= 0) {
            isExsit = true;
        }
        return isExsit;
    }

    public static boolean createGroup(String groupName) {
        boolean isSucced = false;
        HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
        HPAddressBookAPI addrBookApi = sysEnv.getAddrBookAPI();
        // Saves whether or not the add succeeded. Only a result of 0 counts as success.
        int result = addrBookApi.addGroup(groupName, null);
        addrBookApi.save();
        if (result == 0) {
            isSucced = true;
        }
        return isSucced;
    }

    // 添加地点到最新的分组
    public static int addToLastGroup(String poiName) {

        // Holds the return value of setItem, not a position.
        int cansame = -1;

        HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
        HPAddressBookAPI addrBookApi = sysEnv.getAddrBookAPI();
        addrBookApi.search(-1, "", 0, null);
        addrBookApi.sort(0, true);
        int position = addrBookApi.isSameName(poiName, -1);
        HPAddressBookAPI.HPAddressBookItem out_pAddressBook = new HPAddressBookAPI.HPAddressBookItem();
        addrBookApi.getItem(position, out_pAddressBook);

        short[] groupindexs_ = out_pAddressBook.getGroupIndex();
        // An ungrouped entry has a null group list. It is treated as empty, so the new array has
        // length 1.
        if (groupindexs_ == null) {
            groupindexs_ = new short[0];
        }
        HPAddressBookAPI.HPAddressBookItem targetAddressBook;
        short[] groupindexsNew;
        groupindexsNew = new short[groupindexs_.length + 1];
        for (int i = 0; i < groupindexs_.length; i++) {
            groupindexsNew[i] = groupindexs_[i];
        }

        // The appended id is getGroupCount() - 1, the highest group index. For example, with 4
        // groups an entry in [0,2] becomes [0,2,3].
        groupindexsNew[groupindexs_.length] = (short) (addrBookApi.getGroupCount() - 1);
        targetAddressBook = new HPAddressBookAPI.HPAddressBookItem();
        targetAddressBook.setPoint(out_pAddressBook.getPoint());
        targetAddressBook.setName(out_pAddressBook.getName());
        targetAddressBook.setUserName(out_pAddressBook.getUserName());
        targetAddressBook.setAddress(out_pAddressBook.getAddress());
        targetAddressBook.setGroupIndex(groupindexsNew);
        targetAddressBook.setB10GroupNum(groupindexsNew.length);
        // Rewritten at the same whole-book position it was read from, then saved and synced.
        cansame = addrBookApi.setItem(position, targetAddressBook);
        addrBookApi.save();

        CldFavoritesSync.getInstance().autoSync(CldFavorites.SynchType.SYNCH_ADDRESS);
        return cansame;
    }

    /**
     * Deletes each selected group. Every entry in the group first has that group id removed from
     * its list, and then the group itself is deleted. Null input does nothing, and the list is
     * cleared when done.
     */
    public static void deleteGroupSelectedList(List<Integer> selectedList) {
        if(selectedList!=null){
            HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
            HPAddressBookAPI addrBookApi = sysEnv.getAddrBookAPI();
            for (int i = 0; i < selectedList.size(); i++) {
                // All items of the group are copied out first because the inner loop runs
                // whole-book searches, which replace the group's result set.
                int count = addrBookApi.search(selectedList.get(i), "", 0, null);
                addrBookApi.sort(0, true);
                List<HPAddressBookAPI.HPAddressBookItem> groupItems = new ArrayList<HPAddressBookAPI.HPAddressBookItem>();
                for (int j = 0; j < count; j++) {
                    HPAddressBookAPI.HPAddressBookItem groupItem = new HPAddressBookAPI.HPAddressBookItem();
                    addrBookApi.getItem(j, groupItem);
                    groupItems.add(groupItem);
                }

                for (int j = 0; j < count; j++) {
                    HPAddressBookAPI.HPAddressBookItem targetAddressBook = groupItems.get(j);

                    addrBookApi.search(-1, "", 0, null);
                    addrBookApi.sort(0, true);
                    addrBookApi.isSamePosition(targetAddressBook.getPoint(), -1);
                    // Each entry is found again by name in the whole sorted book to get the
                    // position setItem needs.
                    int positon = addrBookApi.isSameName(targetAddressBook.getName(), -1);
                    HPAddressBookAPI.HPAddressBookItem out_pAddressBook = new HPAddressBookAPI.HPAddressBookItem();
                    addrBookApi.getItem(positon, out_pAddressBook);

                    short[] groupindexs = out_pAddressBook.getGroupIndex();
                    if (groupindexs != null && groupindexs.length > 0) {
                        short[] groupindexsNew = null;
                        // An entry whose only group is this one is kept but becomes ungrouped
                        // (null list, count 0). deletePoiFromGroup, by contrast, deletes such an
                        // entry.
                        if (groupindexs.length == 1) {
                            groupindexsNew = null;
                        } else {

                            groupindexsNew = new short[groupindexs.length - 1];// 去掉要删除的分组
                            int mCount = 0;
                            for (int k = 0; k < groupindexs.length; k++) {
                                // The comparison unboxes the Integer, so the short id is matched
                                // numerically. The id must occur in the list, as it does for
                                // entries read from that group's search, because the new array has
                                // exactly one slot fewer.
                                if (groupindexs[k] == selectedList.get(i)) {
                                    continue;
                                }
                                groupindexsNew[mCount] = groupindexs[k];
                                mCount++;
                            }
                        }

                        HPAddressBookAPI.HPAddressBookItem targetAddressBook_ = new HPAddressBookAPI.HPAddressBookItem();
                        targetAddressBook_.setPoint(targetAddressBook.getPoint());
                        targetAddressBook_.setName(targetAddressBook.getName());
                        targetAddressBook_.setAddress(targetAddressBook.getAddress());
                        targetAddressBook_.setUserName(targetAddressBook.getUserName());
                        if (groupindexsNew == null) {
                            targetAddressBook_.setGroupIndex(null);
                            targetAddressBook_.setB10GroupNum(0);
                        } else {
                            targetAddressBook_.setGroupIndex(groupindexsNew);
                            targetAddressBook_.setB10GroupNum(groupindexsNew.length);
                        }

                        addrBookApi.setItem(positon, targetAddressBook_);

                        addrBookApi.save();
                    }
                }
                // The group is deleted only after all its entries have been rewritten and saved.
                addrBookApi.deleteGroup(selectedList.get(i));
            }
            selectedList.clear();
        }

    }

    /**
     * Deleting the entry at this whole-book position removes it from every group at once, since
     * groups are stored as id lists on the entry. The position must come from a whole-book search
     * such as getAddressPosition. The change is saved and synced.
     */
    public static void deletePoiFromAllGroups(int poiPosition) {
        HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
        HPAddressBookAPI addrBookApi = sysEnv.getAddrBookAPI();
        addrBookApi.delete(poiPosition);

        addrBookApi.save();

        CldFavoritesSync.getInstance().autoSync(CldFavorites.SynchType.SYNCH_ADDRESS);

    }

    /**
     * 判断有没有收藏地址
     *
     * @return -1 代表有相同的名称 -2 代表没有相同的名称 >= 0 代表名称相同且坐标相近，值为所在分组
     */
    public static int isExsitAddress(String inName, String inUserName,int inPoix,int inPoiy) {
        // Scans user groups 0..groups-1, then the ungrouped set when i == groups. An entry is a
        // hit when its user name (or its name, if the user name is empty) equals the normalized
        // input user name (or the input name, if that is empty), and both coordinates are near.
        // The first hit returns the loop index, so a hit in the ungrouped set returns groups, not
        // defaultGroup. A name match without nearness sets -1 but scanning continues; with no
        // match at all the result stays -2.
        int exsitIndex = -2;

        String changeName = CldFavoriteUtil.getFavoriteMaxLength(inName);
        String changeUserName = CldFavoriteUtil.getFavoriteMaxLength(inUserName);

        HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
        HPAddressBookAPI addrBookApi = sysEnv.getAddrBookAPI();
        int groups = addrBookApi.getGroupCount();

        for (int i = 0; i < groups + 1; i++) {
            int childCount;
            if (i == groups) {
                childCount = addrBookApi.search(CldAddrFavorites.defaultGroup, "", 0, null);

            } else {
                childCount = addrBookApi.search(i, "", 0, null);
            }

            for (int j = 0; j < childCount; j++) {
                HPAddressBookAPI.HPAddressBookItem addressbookItem = new HPAddressBookAPI.HPAddressBookItem();
                addrBookApi.getItem(j, addressbookItem);

                String typeA = addressbookItem.getUserName();
                String typeB = addressbookItem.getName();
                typeA = CldFavoriteUtil.getFavoriteMaxLength(typeA);
                typeB = CldFavoriteUtil.getFavoriteMaxLength(typeB);

                int outPoix = (int) addressbookItem.getPoint().getX();
                int outPoiy = (int) addressbookItem.getPoint().getY();
                boolean isNear = false;
                // Nearness is a box test in raw coordinate units. Input x 1000 and stored x 1400
                // differ by 400 and pass; 1501 would not.
                if (Math.abs(inPoix - outPoix) <= 500 && Math.abs(inPoiy - outPoiy) <= 500) {
                    isNear = true;
                }

                // The stored user name is present, so it is compared with the input user name when
                // given, otherwise with the input name.
                if (!TextUtils.isEmpty(typeA)) {
                    if (!TextUtils.isEmpty(changeUserName)) {
                        if (typeA.equals(changeUserName) && isNear) {
                            exsitIndex = i;
                            return exsitIndex;
                        }

                        // A matching name without a near user-name match marks -1, which a later
                        // near hit can still override.
                        if (!TextUtils.isEmpty(typeB) && typeB.equals(changeName)) {
                            exsitIndex = -1;
                        }

                    } else if (!TextUtils.isEmpty(changeName)) {
                        if (typeA.equals(changeName)) {
                            if (isNear) {
                                exsitIndex = i;
                                return exsitIndex;
                            }

                            if (changeName.equals(typeB)) {
                                exsitIndex = -1;
                            }

                        } else if (!TextUtils.isEmpty(typeB) && typeB.equals(changeName)) {
                            exsitIndex = -1;
                        }
                    }

                } else if (!TextUtils.isEmpty(typeB)) {

                    // With no stored user name, the stored name is compared instead, again
                    // preferring the input user name.
                    if (!TextUtils.isEmpty(changeUserName)) {
                        if (typeB.equals(changeUserName)) {

                            if (isNear) {
                                exsitIndex = i;
                                return exsitIndex;
                            }

                            if (typeB.equals(changeName)) {
                                exsitIndex = -1;
                            }

                        } else if (typeB.equals(changeName)) {
                            exsitIndex = -1;
                        }

                    } else if (!TextUtils.isEmpty(changeName)) {
                        if (typeB.equals(changeName)) {

                            if (isNear) {
                                exsitIndex = i;
                                return exsitIndex;
                            }
                            // The name matches but the entry is far away, so the result is -1,
                            // kept unless a later entry matches nearby.
                            exsitIndex = -1;
                        }
                    }

                }

            }
        }

        return exsitIndex;
    }

    public static HPAddressBookItem getAddressItemByPhysicalPosition(int index) {
        HPAddressBookAPI.HPAddressBookItem out_pAddressBook = new HPAddressBookAPI.HPAddressBookItem();
        HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
        HPAddressBookAPI addrBookApi = sysEnv.getAddrBookAPI();
        // Reads by position in the whole sorted book. When index is not below the count, the blank
        // item created above is returned unchanged.
        int sum = addrBookApi.search(-1, "", 0, null);
        addrBookApi.sort(0, true);
        CldLog.p("getAddressItemByPhysicalPosition sum=" + sum + "---index=" + index);
        if (sum > index) {
            addrBookApi.getItem(index, out_pAddressBook);
        }
        return out_pAddressBook;
    }

}
