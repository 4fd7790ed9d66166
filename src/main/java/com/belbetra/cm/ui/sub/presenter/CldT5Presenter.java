/*
 * Presents the T5 subscription list. It copies the block subscriptions held by CldBlockSubApi into
 * CldSubItemBean objects and detects changes by comparing list sizes. It opens CldModeT6 for a
 * city, putting that city's area list in a static field on CldTmcSubUtil. The CldT5View given to
 * the constructor receives block lists from getMoreBlock.
 */
package com.belbetra.cm.ui.sub.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.sub.CldModeT6;
import com.belbetra.cm.ui.sub.util.CldSubItemBean;
import com.belbetra.cm.ui.sub.util.CldTmcSubUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.sub.CldBlockSubApi;
import com.belbetra.ols.module.rti.bean.CldSpicAreaBean;

import hmi.packages.HPSubscribeAPI;

import java.util.ArrayList;
import java.util.List;

public class CldT5Presenter extends CldSubPresenter {

    /**
     * Hides CldSubPresenter.LoadType with the same values, so LoadType inside this class resolves
     * here.
     */
    public static class LoadType {
        public static final int NONE = 1; // 无用
        public static final int LOADING = 2; // 加载中
        public static final int DONE = 3; // 加载完成
        public static final int NET_ERROR = 4; // 网络异常
        public static final int INVALID = 5; // 图标失效
    }

    /**
     * Set once in the constructor and used by getMoreBlock without a null check.
     */
    private CldT5View mCldT5View;

    private Context mContext;

    public CldT5Presenter(Context context, CldT5View cldPoView) {
        mCldT5View = cldPoView;
        mContext = context;
    }

    /**
     * Ignores num and always hands the view a null list.
     */
    public void getMoreBlock(int num) {
        mCldT5View.getBlockList(null);

    }

    // 获取订阅列表
    public List<CldSubItemBean> getSubList() {
        // Never returns null: a null or empty API result gives an empty list. Each item's fields
        // are copied one by one, and its loadType starts as NONE.
        List<HPSubscribeAPI.HPSSBItem> list = CldBlockSubApi.getInstance().getBlockSubList();
        List<CldSubItemBean> items = new ArrayList<CldSubItemBean>();
        if (null == list || 0 == list.size()) {
            return items;
        }

        for (HPSubscribeAPI.HPSSBItem hpssbItem : list) {
            CldSubItemBean bean = new CldSubItemBean();
            bean.iType = hpssbItem.iType;
            bean.lCityID = hpssbItem.lCityID;
            bean.lDistrictID = hpssbItem.lDistrictID;
            bean.lID = hpssbItem.lID;
            bean.uiName = hpssbItem.uiName;
            bean.wPoint = hpssbItem.wPoint;
            bean.loadType = LoadType.NONE;
            items.add(bean);
        }
        return items;
    }

    // 订阅数据发生变化
    public boolean checkDataChanged(List<CldSubItemBean> mList) {
        // getSubList never returns null, so only a null mList returns false early. Only the sizes
        // are compared. For example, two lists of 3 items with different contents give false.
        List<CldSubItemBean> mLastList = getSubList();
        if (mList == null || mLastList == null) {
            return false;
        } else if (mList.size() != mLastList.size()) {
            CldLog.i("elog", "mList.size() != mLastList.size()");
            return true;
        } else {
            CldLog.i("elog", "sub sync checked size equal");
        }

        return false;
    }

    /**
     * The area list is stored statically before createMode. The city id, enter type and city name
     * go into the Bundle under the keys "cityId", "enterType" and "cityName".
     */
    public void jumpToT6(List<CldSpicAreaBean> slist, int mCityId,
            String mCityName, int EnterType) {
        CldTmcSubUtil.setmCitySpicList(slist);

        Intent mapIntent = new Intent();
        mapIntent.setClass(HFModesManager.getContext(), CldModeT6.class);

        Bundle bundle = new Bundle();
        bundle.putInt("cityId", mCityId);
        bundle.putInt("enterType", EnterType);
        bundle.putString("cityName", mCityName);
        mapIntent.putExtras(bundle);

        HFModesManager.createMode(mapIntent);
    }
}
