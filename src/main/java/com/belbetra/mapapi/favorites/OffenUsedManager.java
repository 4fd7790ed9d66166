/*
 * Manages five fixed engine slots of frequently used places: slot 0 is home, slot 1 is work, and
 * slots 2 to 4 are general. A slot counts as set when its name is non-empty. Only the name and
 * coordinates are stored, so FavoritePoiInfo.id carries the slot index and name mirrors
 * displayName. Writes go through setItem followed by save.
 */
package com.belbetra.mapapi.favorites;

import android.text.TextUtils;

import com.belbetra.mapapi.model.LatLng;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldCoordUtil;

import hmi.packages.HPDefine;
import hmi.packages.HPOffenUsedAPI;

import java.util.ArrayList;
import java.util.List;

/**
 * 常用地点：引擎中的固定位置，0为家，1为公司，其后为普通常用地点。引擎只保存名称和坐标
 */
public class OffenUsedManager {
    /** 常用地点的位置数 */
    private static final int MAX_COUNT = 5;
    /** 第一个普通常用地点的位置 */
    private static final int FIRST_COMMON = 2;
    /** 点击命中的屏幕范围（像素） */
    private static final int HIT_RANGE = 30;

    private static OffenUsedManager mInstance;

    private OffenUsedManager() {
    }

    public static synchronized OffenUsedManager getInstance() {
        if (mInstance == null) {
            mInstance = new OffenUsedManager();
        }
        return mInstance;
    }

    private HPOffenUsedAPI getOffenUsedApi() {
        return CldNvBaseEnv.getHpSysEnv().getOffenUsedAPI();
    }

    private HPOffenUsedAPI.HPOffenUsedItem getItem(int index) {
        HPOffenUsedAPI.HPOffenUsedItem item = new HPOffenUsedAPI.HPOffenUsedItem();
        getOffenUsedApi().getItem(index, item);
        return item;
    }

    /**
     * 前maxCount个位置的常用地点，未设置的位置名称为空
     */
    public List<FavoritePoiInfo> getAllOffenUsedInfos(int maxCount) {
        List<FavoritePoiInfo> infos = new ArrayList<FavoritePoiInfo>();
        // Reads slots 0 to maxCount-1 as given, including unset slots, which come back with an
        // empty name.
        for (int i = 0; i < maxCount; i++) {
            infos.add(toInfo(i, getItem(i)));
        }
        return infos;
    }

    /**
     * 已设置的常用地点个数
     */
    public int getCount() {
        int count = 0;
        for (int i = 0; i < MAX_COUNT; i++) {
            if (!TextUtils.isEmpty(getItem(i).getName())) {
                count++;
            }
        }
        return count;
    }

    /**
     * @return 坐标相同的常用地点的位置；没有时，名称已被使用返回-2，否则返回-1
     */
    public int isExist(FavoritePoiInfo info) {
        int result = -1;
        for (int i = 0; i < MAX_COUNT; i++) {
            HPOffenUsedAPI.HPOffenUsedItem item = getItem(i);
            if (TextUtils.isEmpty(item.getName())) {
                continue;
            }
            // A coordinate match returns at once, while a name match is only remembered, so a
            // later coordinate match still wins: a name match at slot 1 and a coordinate match at
            // slot 3 give 3.
            if (info.location != null && item.getPoint().getX() == (long) info.location.longitude
                    && item.getPoint().getY() == (long) info.location.latitude) {
                return i;
            }
            if (item.getName().equals(info.displayName)) {
                result = -2;
            }
        }
        return result;
    }

    public int isExsit(FavoritePoiInfo info) {
        return isExist(info);
    }

    /**
     * 放入第一个空的普通常用地点位置
     *
     * @return 1 成功，0 没有空位置
     */
    public int add(FavoritePoiInfo info) {
        // Starts at FIRST_COMMON, so add never fills home or work; those slots are set only
        // through modify.
        for (int i = FIRST_COMMON; i < MAX_COUNT; i++) {
            if (TextUtils.isEmpty(getItem(i).getName())) {
                return modify(i, info);
            }
        }
        return 0;
    }

    /**
     * 设置指定位置的常用地点
     *
     * @return 1 成功，0 位置无效
     */
    public int modify(int index, FavoritePoiInfo info) {
        if (index < 0 || index >= MAX_COUNT) {
            return 0;
        }
        HPOffenUsedAPI.HPOffenUsedItem item = new HPOffenUsedAPI.HPOffenUsedItem();
        item.setName(info.displayName);
        // Without a location, the new item keeps its initial point.
        if (info.location != null) {
            item.getPoint().setX((long) info.location.longitude);
            item.getPoint().setY((long) info.location.latitude);
        }
        HPOffenUsedAPI api = getOffenUsedApi();
        // A nonzero setItem result means failure; the save and the id update happen only on
        // success.
        if (api.setItem(index, item) != 0) {
            return 0;
        }
        api.save();
        info.id = index;
        return 1;
    }

    /**
     * 清空与info坐标相同的常用地点
     *
     * @return 清空的位置，没有时为负数
     */
    public int delete(FavoritePoiInfo info) {
        int index = isExist(info);
        // Both -1 and -2 are returned as they are, so a match by name alone deletes nothing.
        if (index < 0) {
            return index;
        }
        HPOffenUsedAPI api = getOffenUsedApi();
        // A freshly built item is written over the slot, and the change is saved.
        api.setItem(index, new HPOffenUsedAPI.HPOffenUsedItem());
        api.save();
        return index;
    }

    /**
     * 地图上屏幕坐标(x, y)处的常用地点
     */
    public List<FavoritePoiInfo> getOffenUsed(short x, short y, int maxCount) {
        List<FavoritePoiInfo> infos = new ArrayList<FavoritePoiInfo>();
        // Stops once maxCount hits are collected, with slot order deciding which are kept.
        for (int i = 0; i < MAX_COUNT && infos.size() < maxCount; i++) {
            HPOffenUsedAPI.HPOffenUsedItem item = getItem(i);
            if (TextUtils.isEmpty(item.getName())) {
                continue;
            }
            HPDefine.HPPoint pt = CldCoordUtil.world2Screen(item.getPoint().getX(), item.getPoint().getY());
            // A point that world2Screen returns as (-1, -1) is skipped and never compared.
            if (pt.x == -1 && pt.y == -1) {
                continue;
            }
            // The hit area is a square reaching HIT_RANGE pixels on each side of the projected
            // point: a tap at (100, 100) hits a point at (125, 130).
            if (Math.abs(pt.x - x) <= HIT_RANGE && Math.abs(pt.y - y) <= HIT_RANGE) {
                infos.add(toInfo(i, item));
            }
        }
        return infos;
    }

    private static FavoritePoiInfo toInfo(int index, HPOffenUsedAPI.HPOffenUsedItem item) {
        FavoritePoiInfo info = new FavoritePoiInfo();
        info.id = index;
        info.displayName = item.getName() == null ? "" : item.getName();
        // Only the name is stored, so name repeats displayName.
        info.name = info.displayName;
        info.location = new LatLng(item.getPoint().getY(), item.getPoint().getX());
        return info;
    }
}
