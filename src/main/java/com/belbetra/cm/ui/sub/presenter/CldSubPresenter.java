/*
 * Navigates to the subscription and area modes, and adds or removes a block subscription. Each
 * jump method builds an Intent for a mode class and starts it with HFModesManager.createMode.
 * jumpToT7 and jumpToT9 hand their bean over through static fields on CldTmcSubUtil instead of
 * Intent extras. jumpToT8 passes the city and spic ids in a Bundle. addOrDel asks the
 * CldBlockSubApi singleton whether the item exists, deletes it if so and otherwise saves it,
 * showing a toast for every outcome.
 */
package com.belbetra.cm.ui.sub.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.sub.CldModeT41;
import com.belbetra.cm.ui.sub.CldModeT7;
import com.belbetra.cm.ui.sub.CldModeT8;
import com.belbetra.cm.ui.sub.util.CldSubItemBean;
import com.belbetra.cm.ui.sub.util.CldSubTranObjectUtil;
import com.belbetra.cm.ui.sub.util.CldTmcSubUtil;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.nv.sub.CldBlockSubApi;
import com.belbetra.ols.module.rti.bean.CldSpicAreaBean;
import com.belbetra.ols.module.rti.bean.CldSpicAreaPicBean;

import hmi.packages.HPSubscribeAPI;

public class CldSubPresenter {

    public static class EnterType {
        public static final int DIAGRAM = 1;
        public static final int SUB = 2;
    }

    /**
     * Load states for an item. CldT5Presenter declares its own LoadType with the same values,
     * which hides this one inside that subclass.
     */
    public static class LoadType {
        public static final int NONE = 1; // 无用
        public static final int LOADING = 2; // 加载中
        public static final int DONE = 3; // 加载完成
        public static final int NET_ERROR = 4; // 网络异常
        public static final int INVALID = 5; // 图标失效
    }

    /**
     * Converts the area bean with spicAreaToSubItem and delegates to the other overload. A null
     * bean returns without navigating.
     */
    public void jumpToT7(CldSpicAreaBean areabean) {
        if (null == areabean) {
            return;
        }
        jumpToT7(CldSubTranObjectUtil.spicAreaToSubItem(areabean));
    }

    public void jumpToT7(CldSubItemBean mCldSubItemBean) {
        if (null == mCldSubItemBean) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(HFModesManager.getContext(), CldModeT7.class);
        // The bean is stored before createMode, so the static field is already filled when the new
        // mode is created. Each call overwrites the previous bean.
        CldTmcSubUtil.mCldSubItemBean = mCldSubItemBean;
        HFModesManager.createMode(intent);
    }

    /**
     * Opens CldModeT41 and passes the picture bean through a static field on CldTmcSubUtil.
     */
    public void jumpToT9(CldSpicAreaPicBean mCldSpicAreaPicBean) {
        if (null == mCldSpicAreaPicBean) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(HFModesManager.getContext(), CldModeT41.class);
        CldTmcSubUtil.mCldSpicAreaPicBean = mCldSpicAreaPicBean;
        HFModesManager.createMode(intent);
    }

    /**
     * The network check runs first, so an offline call shows the toast even when the arguments are
     * invalid. After that, a negative id or an empty name returns silently. Zero ids pass the
     * check.
     */
    public void jumpToT8(int cityId, String cityName,
            int spicId) {
        if (!CldPhoneNet.isNetConnected()) {
            ToastDialog.showToast(HFModesManager.getContext(),
                    HFModesManager.getContext().getResources()
                            .getString(R.string.common_network_abnormal));
            return;
        }
        if (cityId < 0 || spicId < 0 || TextUtils.isEmpty(cityName)) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(HFModesManager.getContext(), CldModeT8.class);
        Bundle bundle = new Bundle();
        bundle.putInt("cityId", cityId);
        bundle.putString("cityName", cityName);
        bundle.putInt("spicId", spicId);
        intent.putExtras(bundle);
        HFModesManager.createMode(intent);
    }

    /**
     * spicAreaToSSItem returns null for a null bean, and that null is passed on unchanged to the
     * item overload.
     */
    public boolean addOrDel(CldSpicAreaBean spicBean) {
        HPSubscribeAPI.HPSSBItem item = CldSubTranObjectUtil.spicAreaToSSItem(spicBean);
        return addOrDel(item);
    }

    /**
     * Toggles the subscription and returns true only when the delete or save succeeded. Example:
     * if the item is present and deleteItem returns false, the "取消失败" toast shows and the method
     * returns false. Reaching the maximum also returns false.
     */
    public boolean addOrDel(HPSubscribeAPI.HPSSBItem item) {
        boolean isT = false;
        if (CldBlockSubApi.getInstance().hasItem(item)) {
            if (CldBlockSubApi.getInstance().deleteItem(item)) {
                isT = true;
                ToastDialog.showToast("取消成功");
            } else {
                ToastDialog.showToast("取消失败");
            }

        } else
            if (CldBlockSubApi.getInstance().isAddMax()) {
                ToastDialog.showToast("已达到最大数量");
            } else if (CldBlockSubApi.getInstance().saveItem(item)) {
                isT = true;
                ToastDialog.showToast("订阅成功");
            } else {
                ToastDialog.showToast("订阅失败");
            }
        return isT;
    }

}
