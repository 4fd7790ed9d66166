/*
 * Keeps congestion subscription items in an HPSubscribeAPI store behind a single shared instance,
 * and offers listing, lookup by position or by lID and lCityID, add, and delete. The store handle
 * is fetched on first use and kept. deleteItem and saveItem call save on the store, then autoSync.
 * When a user is logged in, autoSync pushes to the cloud on a new thread. init and unInit register
 * and remove one engine listener, and syncFinish passes completion to the listener given to
 * setSubSyncListener.
 */
package com.belbetra.nv.sub;

import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.frame.CldEngine;
import com.belbetra.ols.env.decoup.CldKDecoupAPI;

import hmi.packages.HPDefine;
import hmi.packages.HPSubscribeAPI;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: CldBlockSubApi
 * @Description: 拥塞订阅接口
 **/
public class CldBlockSubApi {

    /**
     * Created eagerly; the constructor is private, so getInstance always returns this one object.
     */
    private static CldBlockSubApi mSubApi = new CldBlockSubApi();
    /**
     * Static and shared; null means no listener is registered, so calling init repeatedly
     * registers only once.
     */
    private static CldSubEngineMsgListener mEngineMsgListener = null;
    private HPSubscribeAPI mApi;
    private ICldSubSyncListener mListener;
    private final String TAG = "CldBlockSubApi";
    /**
     * Limit checked by isAddMax; getBlockSubList caps its reads with the literal 20 instead.
     */
    private final int MAX_NUM = 20;

    private CldBlockSubApi() {

    }

    public static CldBlockSubApi getInstance() {
        return mSubApi;
    }

    public void init() {
        if (mEngineMsgListener == null) {
            mEngineMsgListener = new CldSubEngineMsgListener();
            CldEngine.getInstance().registEngineListener(mEngineMsgListener);
        }
    }

    public void unInit() {
        if (mEngineMsgListener == null) {
            return;
        }
        CldEngine.getInstance().removeEngineListener(mEngineMsgListener);
        mEngineMsgListener = null;
    }

    public void setSubSyncListener(ICldSubSyncListener listener) {
        mListener = listener;
    }


    /**
     * 查询拥塞订阅数据
     */
    public List<HPSubscribeAPI.HPSSBItem> getBlockSubList() {
        List<HPSubscribeAPI.HPSSBItem> items = new ArrayList<HPSubscribeAPI.HPSSBItem>();
        HPSubscribeAPI hpSubscribeAPI = getApi();
        // Reads at most 20 positions, even if the store reports more.
        int num = getBlockCount() <= 20 ? getBlockCount() : 20;
        // Walks from the last position down, so the returned list is in reverse store order, and a
        // delete at i can only move positions above i, which were already visited.
        for (int i = num - 1; i >= 0; --i) {
            HPSubscribeAPI.HPSSBItem item = new HPSubscribeAPI.HPSSBItem();
            // An item is kept only if getItem returns 0 and it has a positive city id and a
            // non-zero type. Otherwise it is deleted from the store, and each such delete triggers
            // its own autoSync without a save.
            if (hpSubscribeAPI.getItem(i, item) == 0 && item.lCityID > 0 && item.iType != 0) {
                items.add(item);
            } else {
                hpSubscribeAPI.delete(i);
                autoSync();
            }
        }
        return items;
    }

    private HPSubscribeAPI getApi() {
        if (mApi == null) {
            mApi = CldNvBaseEnv.getHpSysEnv().getSubscribeAPI();
        }
        return mApi;
    }

    /**
     * 拥塞订阅数量
     */
    public int getBlockCount() {
        return getApi().getCount();
    }

    /**
     * 删除某条拥塞订阅数据
     */
    public boolean deleteItem(int blockSubPosition) {
        HPSubscribeAPI hpSubscribeAPI = getApi();
        // A result of 0 means success; save and autoSync run whether or not the delete succeeded.
        int result = hpSubscribeAPI.delete(blockSubPosition);
        hpSubscribeAPI.save();
        autoSync();
        if (result == 0) {
            return true;
        }
        return false;
    }

    /**
     * 删除它
     */
    public boolean deleteItem(HPSubscribeAPI.HPSSBItem item) {
        if (item == null) {
            return false;
        }
        HPSubscribeAPI hpSubscribeAPI = getApi();
        int result = -1;
        // Finds the position by matching lID and lCityID. If no match is found (-1), the store is
        // not touched and false is returned.
        int index = getIndexByItem(item);
        if (index < 0 || index >= getBlockCount()) {
            return false;
        }
        result = hpSubscribeAPI.delete(index);
        hpSubscribeAPI.save();
        autoSync();
        if (result == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 查询第position个item数据
     */
    public HPSubscribeAPI.HPSSBItem getItemByIndex(int position) {
        int count = getBlockCount();
        HPSubscribeAPI.HPSSBItem item = null;
        // Out-of-range positions, including any position on an empty store, give null.
        if (position >= 0 && position < count) {
            item = new HPSubscribeAPI.HPSSBItem();
            getApi().getItem(position, item);
        }
        return item;
    }

    /**
     * 查询是否存在item，即查询item所在index
     */
    public int getIndexByItem(HPSubscribeAPI.HPSSBItem item) {
        if (item == null) {
            return -1;
        }
        HPSubscribeAPI hpSubscribeAPI = getApi();
        int count = getBlockCount();
        // Linear scan where the first item with equal lID and lCityID wins, and positions whose
        // getItem fails are skipped.
        for (int i = 0; i < count; ++i) {
            HPSubscribeAPI.HPSSBItem bItem = new HPSubscribeAPI.HPSSBItem();
            if (hpSubscribeAPI.getItem(i, bItem) == 0) {
                if (bItem.lID == item.lID && bItem.lCityID == item.lCityID) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * 添加拥塞订阅数据
     */
    public boolean saveItem(HPSubscribeAPI.HPSSBItem item) {
        // Rejects the item before touching the store when 20 or more items already exist; for
        // example, a count of 20 gives false.
        if (item == null || isAddMax()) {
            return false;
        }

        HPSubscribeAPI hpSubscribeAPI = getApi();
        int result = hpSubscribeAPI.add(item);
        hpSubscribeAPI.save();
        autoSync();
        if (result == 0) {
            return true;
        } else {
            return false;
        }
    }

    //是否超过最大限制
    public boolean isAddMax() {
        if (getInstance().getBlockCount() >= MAX_NUM) {
            return true;
        }
        return false;
    }

    /**
     * 是否已存在该拥塞订阅数据
     */
    public boolean hasItem(HPSubscribeAPI.HPSSBItem item) {
        if (item == null) {
            return false;
        }
        HPSubscribeAPI hpSubscribeAPI = getApi();
        int count = getBlockCount();
        // Uses the same match rule as getIndexByItem, so it equals getIndexByItem(item) >= 0.
        for (int i = 0; i < count; ++i) {
            HPSubscribeAPI.HPSSBItem bItem = new HPSubscribeAPI.HPSSBItem();
            if (hpSubscribeAPI.getItem(i, bItem) == 0) {
                if (bItem.lID == item.lID && bItem.lCityID == item.lCityID) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 数据格式转换
     */
    public HPSubscribeAPI.HPSSBItem tranToItem(int type, int cityId, int districtId, String name, HPDefine.HPWPoint wPoint) {
        HPSubscribeAPI.HPSSBItem item = new HPSubscribeAPI.HPSSBItem();
        item.iType = (short) type;
        item.lCityID = cityId;
        item.lDistrictID = districtId;
        // With lID fixed at 0, this item matches stored items in lookups only if they also have
        // lID 0 and the same city.
        item.lID = 0;
        item.uiName = name;
        item.wPoint = wPoint;
        return item;
    }

    /**
     * 自动上传，线程中
     */
    public void autoSync() {
        // No sync happens when the decoupling API is absent or no one is logged in. Each call
        // starts its own thread, and the updateKCloud result is only logged.
        if (CldKDecoupAPI.getInstance() != null && CldKDecoupAPI.getInstance().isLogined()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    CldLog.i("elog", "autoSync=" + CldNvBaseEnv.getHpSysEnv().getCommonAPI()
                            .updateKCloud(2048));
                }
            }).start();
        }
    }

    public void syncFinish() {
        // Does nothing until setSubSyncListener has supplied a listener.
        if (mListener != null) {
            mListener.syncSucess();
        }
    }
}
