/*
 * Keeps the user's saved common addresses, held in OffenUsedManager slots 0 to 4, and lets the
 * user pick new ones. getComAddressList always keeps the first two slots and any later slot with a
 * display name, and the other readers build on that filtered list. clickComAdress and
 * clickAddAdress open the POI picker through CldSelectPoiUtil, and its callback passes the chosen
 * item to SaveCommonAdress. That method checks the entry with isExist. It then asks to overwrite
 * it, asks for a new name through notifyaddress, or writes it straight into a slot. After a save,
 * message 2246 goes to the current mode.
 */
package com.belbetra.cm.util.setting;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.ui.kfriends.CldKfriendsReportApi;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.ui.search.util.CldSelectPoiUtil;
import com.belbetra.cm.ui.search.util.PoiSelectedBean;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.control.CldEditDialog;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.mapapi.favorites.FavoritePoiInfo;
import com.belbetra.mapapi.favorites.OffenUsedManager;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.nv.favorites.CldCloudDestination;
import com.belbetra.nv.favorites.CldFavoriteUtil;
import com.belbetra.setting.CldSetting;

import hmi.packages.HPDefine;
import hmi.packages.HPHistoryPositionAPI;
import hmi.packages.HPRoutePlanAPI;

import java.util.ArrayList;
import java.util.List;

public class CldComAddressUtil {

    /**
     * 获取常用地址列表
     *
     * @return
     */
    public static List<FavoritePoiInfo> getComAddressList() {
        // The result only keeps slots 0 and 1 and named later slots, so list positions can differ
        // from slot numbers; getAddressKList gives the matching slot numbers.
        List<FavoritePoiInfo> hOffenUsedItems = new ArrayList<>();
        List<FavoritePoiInfo> mUsedItems = OffenUsedManager.getInstance().getAllOffenUsedInfos(5);
        // 公司家
        for (int i = 0; i < mUsedItems.size(); i++) {
            FavoritePoiInfo offenUsed = mUsedItems.get(i);
            if ((offenUsed.displayName != null && !TextUtils.isEmpty(offenUsed.displayName)) || i == 0
                    || i == 1) {
                hOffenUsedItems.add(offenUsed);
            }
        }
        return hOffenUsedItems;
    }

    /**
     * Returns the slot numbers of the entries that getComAddressList keeps, in the same order. For
     * example, with slot 2 unnamed and slot 3 named, the result is [0, 1, 3].
     */
    public static List<Integer> getAddressKList() {
        List<Integer> addressk = new ArrayList<Integer>();
        List<FavoritePoiInfo> mUsedItems = OffenUsedManager.getInstance().getAllOffenUsedInfos(5);
        // 公司家
        for (int i = 0; i < mUsedItems.size(); i++) {
            FavoritePoiInfo offenUsed = mUsedItems.get(i);
            if ((offenUsed.displayName != null && !TextUtils.isEmpty(offenUsed.displayName)) || i == 0
                    || i == 1) {
                addressk.add(i);
            }
        }
        return addressk;
    }

    /**
     * The index is a position in the filtered list, not a slot number.
     */
    public static HPRoutePlanAPI.HPRPPosition getHPRPPositionByIndex(int index) {
        List<FavoritePoiInfo> hOffenUsedItems = new ArrayList<FavoritePoiInfo>();
        hOffenUsedItems.addAll(getComAddressList());
        HPRoutePlanAPI.HPRPPosition hxRPPosition = new HPRoutePlanAPI.HPRPPosition();
        // An out-of-range index or an entry without a name or location gives a position with no
        // name or point set.
        if (hOffenUsedItems.size() <= index)
            return hxRPPosition;
        FavoritePoiInfo offenUsed = hOffenUsedItems.get(index);
        if (offenUsed == null || CldRouteUtil.isEmpty(offenUsed.displayName)
                || offenUsed.location == null) {
            return hxRPPosition;
        }
        hxRPPosition.uiName = offenUsed.displayName;
        HPDefine.HPWPoint pt = new HPDefine.HPWPoint();
        if (hOffenUsedItems.get(index) != null) {
            // Casting to long drops the fractional part of each coordinate.
            pt.x = (long) offenUsed.location.longitude;
            pt.y = (long) offenUsed.location.latitude;
        }
        hxRPPosition.setPoint(pt);
        return hxRPPosition;
    }

    /**
     * 检查是否拥用更多的数据，和已经填用了哪些字段
     *
     * @param index
     * @return
     */
    public static boolean checkHasDataByIndex(int index) {
        List<FavoritePoiInfo> hOffenUsedItems = getComAddressList();
        // True only when the entry at that filtered position has a non-empty name and a location.
        if (hOffenUsedItems.size() <= index)
            return false;
        FavoritePoiInfo offenUsed = hOffenUsedItems.get(index);
        if (!CldRouteUtil.isEmpty(offenUsed.displayName) && offenUsed.location != null)
            return true;
        else
            return false;
    }

    /**
     * 功能：点击常用地址
     *
     * @param pDesiPos[in] 0公司1家
     * @return
     */
    public static void clickComAdress(int pDesiPos,ClickComAdressListener clickComAdressListener) {

        OnPoiSelectedListner clickListner = null;
        int kData = -1;
        // Slot 0 opens the picker with mode 5 and slot 1 with mode 6; any other value passes -1.
        if (pDesiPos == 0) {
            kData = 5;
        } else if (pDesiPos == 1) {
            kData = 6;
        }

        // The same listener goes to both the picker and CldPoiSearchUtil, so the result is saved
        // into slot pDesiPos whichever path reports it.
        clickListner = new OnPoiSelectedListner(pDesiPos,clickComAdressListener);
        final Context context = HFModesManager.getCurrentContext();
        CldSelectPoiUtil.getInstance().getAdressPoiSelected(context, kData, clickListner, null);
        CldPoiSearchUtil.setmPoiSelectedListner(clickListner);

    }

    /**
     * 添加常用地址显示指示层进行点击时的事件监听实现
     */
    static class OnPoiSelectedListner implements CldPoiSearchUtil.PoiSelectedListner {

        private ClickComAdressListener mClickListenr;
        private int mindex = 0;

        public OnPoiSelectedListner(int index,ClickComAdressListener clickComAdressListener) {
            this.mindex = index;
            this.mClickListenr = clickComAdressListener;
        }

        /**
         * onSuccess is called even when no item was chosen, and in that case nothing is saved.
         */
        @Override
        public void onPoiselected(PoiSelectedBean item) {
            if (item != null) {
                SaveCommonAdress(mindex, item);
            }
            mClickListenr.onSuccess();
        }
    }

    /**
     * 功能：选点添加常用地址，完成后返回主界面
     *
     * @param context
     */
    public static void clickAddAdress(final Context context) {

        // Both lists are read before the picker opens, so the callback works from the slots that
        // existed at that time.
        final List<Integer> mUsedItems = getAddressKList();
        final List<FavoritePoiInfo> hOffenUsedItems = getComAddressList();
        CldSelectPoiUtil.getInstance().getAdressPoiSelected(context, 4,
                new CldPoiSearchUtil.PoiSelectedListner() {
                    @Override
                    public void onPoiselected(PoiSelectedBean item) {
                        // Chooses the first free slot among 2 to 4. Slot numbers are ascending, so
                        // lastData is the highest slot in use.
                        final int iPoiCount = hOffenUsedItems.size();
                        int pFlag = iPoiCount;
                        if (iPoiCount > 2) {
                            int lastData = mUsedItems.get(iPoiCount - 1);
                            switch (iPoiCount) {
                                case 3: {
                                    // With three entries, only one of slots 2 to 4 is in use. If
                                    // that is slot 2, slot 3 is free; otherwise slot 2 is free.
                                    if (lastData == 2) {
                                        pFlag = 3;
                                    } else {
                                        pFlag = 2;
                                    }
                                    break;
                                }
                                case 4: {
                                    int prev2Data = mUsedItems.get(iPoiCount - 2);
                                    // With four entries, two of slots 2 to 4 are in use: {2,3}
                                    // leaves 4 free, {2,4} leaves 3 free, and {3,4} leaves 2 free.
                                    if ((lastData == 2 && prev2Data == 3) || (prev2Data == 2 && lastData == 3)) {
                                        pFlag = 4;
                                    } else if ((lastData == 2 && prev2Data == 4) || (prev2Data == 2 && lastData == 4)) {
                                        pFlag = 3;
                                    } else {
                                        pFlag = 2;
                                    }
                                    break;
                                }
                                // Five or more entries mean every slot is used, so the callback
                                // returns without saving or changing screen.
                                default:
                                    return;
                            }
                        } else if (iPoiCount == 2) {
                            pFlag = 2;
                        }
                        if (item != null) {
                            SaveCommonAdress(pFlag, item);
                        }
                        //跳空模式
                        if (CldModeUtils.isPortraitScreen()) {
                            // In portrait, the stored lalcaltype value picks the mode class and
                            // tag: 2 gives class R3 with tag R2, 1 gives class R2 with tag R3, and
                            // anything else gives R1.
                            int pageIndex = CldSetting.getInt("lalcaltype", 0);
                            Intent intent = new Intent();
                            String tag = "R1";
                            if (pageIndex == 2) {
                                intent.setClass(HFModesManager.getContext(), CldNaviCtx.getClass("R3"));
                                tag = "R2";
                            } else if (pageIndex == 1) {
                                intent.setClass(HFModesManager.getContext(), CldNaviCtx.getClass("R2"));
                                tag = "R3";
                            } else {
                                intent.setClass(HFModesManager.getContext(), CldNaviCtx.getClass("R1"));
                            }
                            HFModesManager.createMode(intent, 0, tag);
                        } else {
                            // In landscape, mode R5 is always created.
                            HFModesManager.createMode(CldNaviCtx.getClass("R5"));
                        }
                    }
                }, null);
    }

    /**
     * 常用地址数据保存调用
     */

    public static void SaveCommonAdress(final int index, PoiSelectedBean item) {
        final FavoritePoiInfo in_pOffenUsed = new FavoritePoiInfo();
        // The name is cut by getFavoriteMaxLength before it is stored, and name and displayName
        // get the same value.
        if (item.getPoiName() != null && item.getPoiName().length() > 0) {
            in_pOffenUsed.displayName = CldFavoriteUtil.getFavoriteMaxLength(item.getPoiName());
            in_pOffenUsed.name = CldFavoriteUtil.getFavoriteMaxLength(item.getPoiName());
        }
        // A location and address are only set when both coordinates are positive.
        if (item != null && item.getPoiX() > 0 && item.getPoiY() > 0) {
            LatLng location = new LatLng();
            location.longitude = item.getPoiX();
            location.latitude = item.getPoiY();
            in_pOffenUsed.location = location;
            in_pOffenUsed.address = item.getDistrictName();
        }
        // A result of 0 or more leads to an overwrite prompt, -2 to a rename dialog, and any other
        // value to a direct write into the slot.
        final int ret = OffenUsedManager.getInstance().isExist(in_pOffenUsed);
        if (ret >= 0) {
            final String notename = HFModesManager.getContext().getString(R.string.alreadly_address);
            String str = HFModesManager.getContext().getString(R.string.countie_tips);
            String ok = HFModesManager.getContext().getString(R.string.countie);
            String cancle = HFModesManager.getContext().getString(R.string.cancel);
            CldPromptDialog.createPromptDialog(HFModesManager.getContext(), notename, str, ok, cancle,
                    new CldPromptDialog.PromptDialogListener() {

                        @Override
                        public void onSure() {
                            // The matching stored entry is deleted before the new entry is written
                            // into index.
                            OffenUsedManager.getInstance().delete(in_pOffenUsed);
                            OffenUsedManager.getInstance().modify(index, in_pOffenUsed);
                            CldModeUtils.showToast("设置成功");
                            // A report task is sent only for slots 0 and 1, with 2008 and 2017.
                            if (index == 0) {
                                CldKfriendsReportApi.getInstance().reportTask(2008);
                            } else if (index == 1) {
                                CldKfriendsReportApi.getInstance().reportTask(2017);
                            }

                            HFModesManager.getCurrentMode().sendMessage(2246, null);

                        }

                        @Override
                        public void onCancel() {
                        }
                    });
        } else if (ret == -2) {
            // This overload is given the target slot, so a rename stays in that slot instead of
            // being added.
            notifyaddress(in_pOffenUsed, "该名称已存在", index);
        } else {
            OffenUsedManager.getInstance().modify(index, in_pOffenUsed);
            HFModesManager.getCurrentMode().sendMessage(2246, null);
            CldModeUtils.showToast("设置成功");
            if (index == 0) {
                CldKfriendsReportApi.getInstance().reportTask(2008);
            } else if (index == 1) {
                CldKfriendsReportApi.getInstance().reportTask(2017);
            }
        }

    }

    /*
     * out_pOffenUsed 常用地址 noteNames 重复保存时的提示信息
     */
    public static void notifyaddress(final FavoritePoiInfo out_pOffenUsed, String noteNames) {
        // Index -1 makes the rename dialog save with add instead of modify.
        notifyaddress(out_pOffenUsed, noteNames, -1);
    }

    private static void notifyaddress(final FavoritePoiInfo out_pOffenUsed, String noteNames, final int index) {
        // The edit field starts with the current displayName; the entry is only changed if the
        // user submits a different name.
        CldEditDialog.createEditDialog(HFModesManager.getContext(), CldEditDialog.DialogType.CommonAddress,
                noteNames, HFModesManager.getContext().getString(R.string.save),
                HFModesManager.getContext().getString(R.string.cancel), out_pOffenUsed.displayName, "请输入地点名", 14,
                new CldEditDialog.EditDialogListener() {

                    @Override
                    public void onSure(String key, int longth) {
                        if (out_pOffenUsed.displayName.equals(key)) {

                        } else {
                            out_pOffenUsed.displayName = key;
                            // A renamed entry goes into the slot chosen by the caller when one is
                            // given, else it is saved with add.
                            int ret;
                            if (index >= 0) {
                                ret = OffenUsedManager.getInstance().modify(index, out_pOffenUsed);
                            } else {
                                ret = OffenUsedManager.getInstance().add(out_pOffenUsed);
                            }
                            // A rename after a duplicate-name save clears the listener registered
                            // with CldPoiSearchUtil.
                            if ("该名称已存在".equals(noteNames)) {
                                CldPoiSearchUtil.setmPoiSelectedListner(null);
                            }
                            // The toast appears only when the store call returns 1.
                            if (ret == 1) {
                                ToastDialog.showToast(HFModesManager.getContext(), "设置成功");
                            }
                        }
                        // Message 2246 is sent whether or not the name changed.
                        HFModesManager.getCurrentMode().sendMessage(2246, null);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    public static boolean isHaveAdresss(FavoritePoiInfo adress) {
        List<FavoritePoiInfo> allAddress = getComAddressList();
        for (int i = 0; i < allAddress.size(); i++) {
            // Names are compared with exact equality against the filtered list, and a null name
            // never matches.
            if (allAddress.get(i).displayName != null && adress.displayName != null
                    && allAddress.get(i).displayName.equals(adress.displayName)) {
                return true;
            }

        }
        return false;

    }

    /**
     * 功能：判断名称是否是合法地址名
     *
     * @param nameBuf:[in]包含常用地址字串
     * @return
     */
    public static String isAdressValid(String nameBuf) {
        // Returns a duplicate-name message when a kept address already has nameBuf as its name,
        // otherwise the empty string.
        FavoritePoiInfo adress = new FavoritePoiInfo();
        adress.displayName = nameBuf;
        if (isHaveAdresss(adress)) {
            return "常用地点名重复";
        }
        return "";
    }

    public static int getadressdata() {
        List<FavoritePoiInfo> hOffenUsedItems = new ArrayList<FavoritePoiInfo>();
        List<FavoritePoiInfo> mUsedItems = OffenUsedManager.getInstance().getAllOffenUsedInfos(5);
        // Counts named entries from slot 2 onward; slots 0 and 1 are never counted.
        for (int i = 2; i < mUsedItems.size(); i++) {
            FavoritePoiInfo offenUsed = mUsedItems.get(i);
            if ((offenUsed.displayName != null && !TextUtils.isEmpty(offenUsed.displayName))) {
                hOffenUsedItems.add(offenUsed);
            }
        }
        return hOffenUsedItems.size();
    }

    public static int initData() {
        List<HPHistoryPositionAPI.HPHistoryPositionItem> pHistoryList = CldCloudDestination.getInstance()
                .getDesitinationHistoryList();
        List<HPHistoryPositionAPI.HPHistoryPositionItem> mlist;
        mlist = new ArrayList<HPHistoryPositionAPI.HPHistoryPositionItem>();
        // Counts the destination history items whose eSourceType is 3.
        for (int i = 0; i < pHistoryList.size(); i++) {
            if (pHistoryList.get(i).eSourceType == 3) {
                mlist.add(pHistoryList.get(i));
            }
        }
        return mlist.size();
    }

    /**
     * OnPoiSelectedListner calls onSuccess after each pick; no code here calls onFailed.
     */
    public interface ClickComAdressListener {
        void onSuccess();

        void onFailed();
    }
}
