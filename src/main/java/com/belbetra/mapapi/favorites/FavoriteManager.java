/*
 * Maps the favourites feature onto the engine address book. Places are read through
 * HPAddressBookAPI search results and changed through CldAddrFavorites helpers, and groups are
 * addressed by their index. Reads depend on call order: search sets the result set, sort
 * optionally reorders it, and getItem then reads by index within it. toFavPoi and toItem convert
 * between engine items and FavoritePoiInfo, keeping engine x/y integers in the location's
 * longitude and latitude.
 */
package com.belbetra.mapapi.favorites;

import android.text.TextUtils;

import com.belbetra.mapapi.model.LatLng;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.favorites.CldAddrFavorites;

import hmi.packages.HPAddressBookAPI;
import hmi.packages.HPDefine;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏夹：地点与分组，保存在引擎的地址簿中
 */
public class FavoriteManager {
    /** 分组数上限 */
    private static final int MAX_GROUP_COUNT = 20;
    /** 一个地点最多所在的分组数 */
    private static final int MAX_GROUPS_OF_POI = 5;

    private static FavoriteManager mInstance;

    private FavoriteManager() {
    }

    public static synchronized FavoriteManager getInstance() {
        if (mInstance == null) {
            mInstance = new FavoriteManager();
        }
        return mInstance;
    }

    private HPAddressBookAPI getAddrBookApi() {
        return CldNvBaseEnv.getHpSysEnv().getAddrBookAPI();
    }

    public int getAllFavPoisCount() {
        return CldAddrFavorites.getAddressCount();
    }

    public List<FavoritePoiInfo> getAllFavPois() {
        HPAddressBookAPI api = getAddrBookApi();
        // Group -1 with an empty key covers all places, and the return value is the count. sort
        // must run before getItem so that indexes follow the sorted order.
        int count = api.search(-1, "", 0, null);
        api.sort(0, true);
        List<FavoritePoiInfo> infos = new ArrayList<FavoritePoiInfo>();
        for (int i = 0; i < count; i++) {
            HPAddressBookAPI.HPAddressBookItem item = new HPAddressBookAPI.HPAddressBookItem();
            api.getItem(i, item);
            infos.add(toFavPoi(item));
        }
        return infos;
    }

    /**
     * 地图上屏幕坐标(x, y)处的收藏点
     */
    public List<FavoritePoiInfo> getFavPoi(short x, short y, int maxCount) {
        List<FavoritePoiInfo> infos = new ArrayList<FavoritePoiInfo>();
        // Only the single index from the hit test is used, so the list holds at most one entry
        // whatever maxCount is.
        int index = CldAddrFavorites.hitMyFavoriteAddressIconTest(x, y, maxCount);
        if (index >= 0) {
            infos.add(toFavPoi(CldAddrFavorites.getAddressItemByPhysicalPosition(index)));
        }
        return infos;
    }

    /**
     * 名称相同且位置相近的地点是否已收藏
     */
    public boolean isExist(FavoritePoiInfo info) {
        if (info == null || info.location == null) {
            return false;
        }
        // Coordinates are cut to int before the comparison, so a longitude of 123456.9 is passed
        // as 123456.
        return CldAddrFavorites.isExsitAddress(info.displayName, info.name, (int) info.location.longitude,
                (int) info.location.latitude) >= 0;
    }

    /**
     * 显示名称是否已被使用
     */
    public boolean isExist(String displayName) {
        // 名称在全部地点中查找
        getAddrBookApi().search(-1, "", 0, null);
        return CldAddrFavorites.isExsitAddressName(displayName);
    }

    /**
     * @return 1 收藏成功，0 失败
     */
    public int add(FavoritePoiInfo info) {
        HPAddressBookAPI.HPAddressBookItem item = toItem(info);
        return CldAddrFavorites.addAddress(item.getPoint(), item.getName(), item.getUserName(), item.getAddress()) ? 1 : 0;
    }

    /**
     * 从所有分组中删除该名称的地点
     */
    public boolean deleteFavPois(String displayName) {
        int position = CldAddrFavorites.getAddressPosition(displayName);
        if (position < 0) {
            return false;
        }
        CldAddrFavorites.deletePoiFromAllGroups(position);
        return true;
    }

    /**
     * @return -1 新名称已被使用，0 没有该地点，1 重命名成功
     */
    public int renameFavPoi(String oldName, String newName) {
        // The new name is checked first, so a name already in use gives -1 even when oldName does
        // not exist.
        if (isExist(newName)) {
            return -1;
        }
        if (CldAddrFavorites.getAddressPosition(oldName) < 0) {
            return 0;
        }
        CldAddrFavorites.renameAddress(oldName, newName);
        return 1;
    }

    public int getGroupCount() {
        return CldAddrFavorites.getAddressGroups();
    }

    /**
     * @return -1 名称已存在，0 分组数已满或创建失败，1 创建成功
     */
    public int createGroup(String groupName) {
        if (CldAddrFavorites.isExsitGroup(groupName)) {
            return -1;
        }
        // A duplicate name is reported before a full list: with 20 groups and an existing name the
        // result is -1, not 0.
        if (getGroupCount() >= MAX_GROUP_COUNT) {
            return 0;
        }
        return CldAddrFavorites.createGroup(groupName) ? 1 : 0;
    }

    /**
     * @return -1 名称已存在，0 没有该分组，1 重命名成功
     */
    public int renameGroup(int groupId, String groupName) {
        if (CldAddrFavorites.isExsitGroup(groupName)) {
            return -1;
        }
        // Valid ids run from 0 to getGroupCount()-1. As in createGroup, the name check takes
        // precedence over an out-of-range id.
        if (groupId < 0 || groupId >= getGroupCount()) {
            return 0;
        }
        CldAddrFavorites.renameGroup(groupId, groupName);
        return 1;
    }

    /**
     * 删除分组，其中的地点留在其他分组或变为未分组
     */
    public boolean deleteGroup(int groupId) {
        if (groupId < 0 || groupId >= getGroupCount()) {
            return false;
        }
        CldAddrFavorites.deleteGroup(groupId);
        // Unlike the other edits in this class, deleting a group saves the address book
        // explicitly.
        getAddrBookApi().save();
        return true;
    }

    /**
     * 所有分组（不含地点），groupId为分组序号
     */
    public List<FavoriteGroupInfo> getAllGroups() {
        HPAddressBookAPI api = getAddrBookApi();
        List<FavoriteGroupInfo> groups = new ArrayList<FavoriteGroupInfo>();
        int count = api.getGroupCount();
        for (int i = 0; i < count; i++) {
            FavoriteGroupInfo group = new FavoriteGroupInfo();
            group.groupId = i;
            group.groupName = CldAddrFavorites.getGroupName(i);
            // Each group's count comes from its own search, so after the loop the engine's result
            // set belongs to the last group.
            group.childCount = api.search(i, "", 0, null);
            groups.add(group);
        }
        return groups;
    }

    /**
     * 有地点的分组及其地点，未分组的地点在最后
     */
    public List<FavoriteGroupInfo> getAllFavPoisByGroup() {
        HPAddressBookAPI api = getAddrBookApi();
        List<FavoriteGroupInfo> groups = new ArrayList<FavoriteGroupInfo>();
        // Only groups that hold places are listed, and the default group gets a fixed label
        // instead of a stored name.
        for (Integer groupIndex : CldAddrFavorites.getGroupListHaveData()) {
            int groupId = groupIndex.intValue();
            FavoriteGroupInfo group = new FavoriteGroupInfo();
            group.groupId = groupId;
            group.groupName = groupId == CldAddrFavorites.defaultGroup ? "未分组地点" : CldAddrFavorites.getGroupName(groupId);
            int count = api.search(groupId, "", 0, null);
            // The second argument is false here, where getAllFavPois passes true.
            api.sort(0, false);
            for (int j = 0; j < count; j++) {
                HPAddressBookAPI.HPAddressBookItem item = new HPAddressBookAPI.HPAddressBookItem();
                api.getItem(j, item);
                group.infos.add(toFavPoi(item));
            }
            group.childCount = group.infos.size();
            groups.add(group);
        }
        return groups;
    }

    public boolean deleteFavPoiFromGroup(FavoritePoiInfo info, int groupId) {
        // Membership is checked by displayName only; the item given to deletePoiFromGroup is
        // rebuilt from info by toItem.
        if (info == null || CldAddrFavorites.getAddressPosition(info.displayName) < 0) {
            return false;
        }
        CldAddrFavorites.deletePoiFromGroup(toItem(info), groupId);
        return true;
    }

    /**
     * 地点所在的分组序号
     */
    public List<Short> getGroupIdsContainFavPoi(String displayName) {
        if (CldAddrFavorites.getAddressPosition(displayName) < 0) {
            // Returns a new empty list when the place is not saved, so callers get no null in that
            // case.
            return new ArrayList<Short>();
        }
        return CldAddrFavorites.getGroupLstsByPoi(displayName);
    }

    /**
     * 切换地点在分组groupId中的归属，selectedList为地点当前所在的分组，随之更新
     *
     * @return -1 地点已在5个分组中，否则为地点的位置
     */
    public int addFavPoi2Group(int groupId, List<Short> selectedList, FavoritePoiInfo info) {
        // The cast to short makes contains box a Short; an Integer would never equal the Short
        // elements. A group already in the list can always be toggled: with [0,1,2,3,4], groupId 2
        // is accepted while groupId 7 returns -1.
        if (!selectedList.contains((short) groupId) && selectedList.size() >= MAX_GROUPS_OF_POI) {
            return -1;
        }
        CldAddrFavorites.group(groupId, selectedList, toItem(info), CldNvBaseEnv.getAppContext());
        // The position is looked up after grouping, so it reflects the address book after the
        // change.
        return CldAddrFavorites.getAddressPosition(info.displayName);
    }

    private static FavoritePoiInfo toFavPoi(HPAddressBookAPI.HPAddressBookItem item) {
        FavoritePoiInfo info = new FavoritePoiInfo();
        info.displayName = item.getName();
        // An empty user name falls back to the item name, and a null address becomes an empty
        // string.
        info.name = TextUtils.isEmpty(item.getUserName()) ? item.getName() : item.getUserName();
        info.address = item.getAddress() == null ? "" : item.getAddress();
        // LatLng receives Y first, so latitude holds the engine Y and longitude the engine X,
        // matching what toItem writes back.
        info.location = new LatLng(item.getPoint().getY(), item.getPoint().getX());
        return info;
    }

    private static HPAddressBookAPI.HPAddressBookItem toItem(FavoritePoiInfo info) {
        HPAddressBookAPI.HPAddressBookItem item = new HPAddressBookAPI.HPAddressBookItem();
        item.setName(info.displayName);
        item.setUserName(info.name);
        item.setAddress(info.address);
        HPDefine.HPWPoint point = new HPDefine.HPWPoint();
        if (info.location != null) {
            // The long cast drops fractions. With no location, the point keeps HPWPoint's initial
            // values.
            point.x = (long) info.location.longitude;
            point.y = (long) info.location.latitude;
        }
        item.setPoint(point);
        return item;
    }
}
