/*
 * Handles the collect and uncollect tap for a POI on a fixed set of pages, and includes helpers
 * that clear files and open a rename page. Each collectProcess variant first calls poiIsCollected.
 * That call reloads and sorts the address book, looks up the POI name, and returns a three-slot
 * Object array: name found, stored point equal, and the list index. From that result the caller
 * either removes the entry, shows confirmation dialog 29 or 30, or adds the POI to the default
 * group. It then updates the page's collect icon (and label in one variant) and shows a toast. H3
 * and H4 compare against the point passed in, while the other pages compare against the map center
 * for the given mode.
 */
package com.belbetra.cm.navi.ui.utils;

import android.content.Intent;
import android.widget.Toast;

import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModeFragment;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.navi.api.favorites.CldAddrFavorites;
import com.belbetra.cm.online.api.CldFavorites;
import com.belbetra.navicm.activity.CM_Mode_H3;
import com.belbetra.navicm.activity.CM_Mode_H4;
import com.belbetra.navicm.activity.CM_Mode_M15;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.util.CldCustomDialogUtil;

import hmi.packages.HPAddressBookAPI;
import hmi.packages.HPDefine;
import hmi.packages.HPSysEnv;

import java.io.File;

/**
 * @Description: 类功能描述： 收藏点处理
 */
public class CldFavoritesUtil {
    /**
     * @param pobjMode
     * @param wPoint
     * @param poiName
     * @return void
     * @Description: 方法功能描述：点击收藏
     */
    public static void collectProcess(HFModeWidget pobjMode, HPDefine.HPWPoint wPoint, String poiName, int currentMode,
                                      HMIModeUtils.OnAlertSelectId mOnAlertSelectId) {
        // Only pages named M22, B2, B1, S6, H3 or H4 are handled. A null page, a null name or any
        // other page does nothing.
        if (pobjMode != null && pobjMode.getName() != null) {
            if (pobjMode.getName().equals("M22") || pobjMode.getName().equals("B2") || pobjMode.getName().equals("B1")
                    || pobjMode.getName().equals("S6") || pobjMode.getName().equals("H3")
                    || pobjMode.getName().equals("H4")) {
                // On H3 and H4 the stored point is compared with wPoint. On the other pages it is
                // compared with the map center for currentMode, although wPoint is still the point
                // that gets added.
                Object[] values;
                if (pobjMode.getName().equals("H3") || pobjMode.getName().equals("H4")) {
                    values = poiIsCollected(wPoint, poiName);
                } else {
                    values = poiIsCollected(currentMode, poiName);
                }
                // The unboxing depends on poiIsCollected filling all three slots: slots 0 and 1
                // are set on both of its branches, and slot 2 always holds the isSameName result.
                boolean isSanmeName = (Boolean) values[0];
                boolean isSamePoint = (Boolean) values[1];
                // 该poi在收藏列表中的位置，未收藏时小于0
                int position = (Integer) values[2];
                System.out.println("dealFavorites--isSanmeName--" + isSanmeName);
                System.out.println("dealFavorites--isSanmePoint--" + isSamePoint);
                System.out.println("dealFavorites--position--" + position);
                // The outcome depends on the lookup. If the name and point both match, S6, H3 and
                // H4 remove the entry, while M22, B1 and B2 show dialog 29. If the name matches
                // but the point differs, dialog 30 is shown. If the name is not found, the POI is
                // added. Dialog choices go to mOnAlertSelectId.
                HFLabelWidget collectLbl = null;
                HFImageWidget imgCollection = null;
                // Widgets are looked up only for S6, H3 and H4. For M22, B1 and B2, collectLbl and
                // imgCollection stay null, and those pages never reach code that touches them.
                if (pobjMode.getName().equals("S6")) {
                    collectLbl = (HFLabelWidget) HMIModeUtils.findWidgetByName(pobjMode, "lblCollection");
                    imgCollection = (HFImageWidget) HMIModeUtils.findWidgetByName(pobjMode, "imgCollection");
                } else if (pobjMode.getName().equals("H3")) {
                    // H3 and H4 keep the collect label and icon inside their collectionLayer, so
                    // the search is scoped to that layer rather than the whole page.
                    collectLbl = (HFLabelWidget) HMIModeUtils.findWidgetByName(((CM_Mode_H3) pobjMode).collectionLayer,
                            "lblCollection");
                    imgCollection = (HFImageWidget) HMIModeUtils.findWidgetByName(
                            ((CM_Mode_H3) pobjMode).collectionLayer, "imgCollection");
                } else if (pobjMode.getName().equals("H4")) {
                    collectLbl = (HFLabelWidget) HMIModeUtils.findWidgetByName(((CM_Mode_H4) pobjMode).collectionLayer,
                            "lblCollection");
                    imgCollection = (HFImageWidget) HMIModeUtils.findWidgetByName(
                            ((CM_Mode_H4) pobjMode).collectionLayer, "imgCollection");
                }
                // 如果名字相同
                if (isSanmeName) {
                    // 如果点相同
                    if (isSamePoint) {
                        // 非首页直接取消收藏，不弹框
                        if (!(pobjMode.getName().equals("M22") || pobjMode.getName().equals("B1") || pobjMode.getName()
                                .equals("B2"))) {
                            // Removal uses position from poiIsCollected, which is valid for the
                            // list order that call just produced.
                            if (pobjMode.getName().equals("S6") || pobjMode.getName().equals("H3")
                                    || pobjMode.getName().equals("H4")) {
                                // 调用CldAddrFavorites接口取消收藏
                                CldAddrFavorites.deletePoiFromAllGroups(position);
                                if (collectLbl != null && imgCollection != null) {
                                    collectLbl.setText("收藏");
                                    // The icon switches between drawable 46350 after a removal and
                                    // 46351 after a successful add.
                                    HMIModeUtils.setWidgetDrawable(imgCollection, 46350);
                                    Toast.makeText(pobjMode.getCurrentMode().getContext(), "已取消收藏", 500)
                                            .show();
                                }
                            }
                        } else {
                            // 如果是首页的，弹框
                            CldCustomDialogUtil.showDialog(pobjMode.getCurrentMode().getContext(),
                                    29, mOnAlertSelectId);
                        }

                    } else {
                        // 更换地点
                        CldCustomDialogUtil.showDialog(pobjMode.getCurrentMode().getContext(),
                                30, mOnAlertSelectId);
                    }
                } else {
                    // 调用CldAddrFavorites接口去添加收藏
                    boolean isSuccedAdd = CldAddrFavorites.addPoiToDefaultGroup(wPoint, poiName);
                    // A false result from addPoiToDefaultGroup is reported as the favorites limit
                    // being reached, and the label is set back to 收藏. In this variant the address
                    // sync runs only after a successful add.
                    if (isSuccedAdd) {
                        Toast.makeText(pobjMode.getCurrentMode().getContext(),
                                "已收藏", Toast.LENGTH_SHORT).show();
                        if (pobjMode.getName().equals("S6") || pobjMode.getName().equals("H3")
                                || pobjMode.getName().equals("H4")) {
                            collectLbl.setText("已收藏");
                            HMIModeUtils.setWidgetDrawable(imgCollection, 46351);
                        }
                        // 进行收藏地址同步
                        CldSynchUtil.getInstance().autoSync(CldFavorites.SynchType.SYNCH_ADDRESS);
                    } else {
                        if (pobjMode.getName().equals("S6") || pobjMode.getName().equals("H3")
                                || pobjMode.getName().equals("H4")) {
                            collectLbl.setText("收藏");
                        }
                        Toast.makeText(pobjMode.getCurrentMode().getContext(),
                                "已达最多收藏个数", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * @param pobjMode
     * @param wPoint
     * @param poiName
     * @return void
     * @Description: 方法功能描述：点击收藏
     */
    public static void collectProcess(HFModeWidget pobjMode, HPDefine.HPWPoint wPoint, String poiName, int currentMode) {
        // Unlike the overload above, this variant takes no callback. Dialogs 29 and 30 are given
        // the page itself cast to HMIModeUtils.OnAlertSelectId, so M22, B1 and B2 pages that reach
        // a dialog must implement that interface or a ClassCastException is thrown. Only the icon
        // is updated, never the label.
        if (pobjMode != null && pobjMode.getName() != null) {
            if (pobjMode.getName().equals("M22") || pobjMode.getName().equals("B2") || pobjMode.getName().equals("B1")
                    || pobjMode.getName().equals("S6") || pobjMode.getName().equals("H3")
                    || pobjMode.getName().equals("H4")) {
                Object[] values;
                if (pobjMode.getName().equals("H3") || pobjMode.getName().equals("H4")) {
                    values = poiIsCollected(wPoint, poiName);
                } else {
                    values = poiIsCollected(currentMode, poiName);
                }
                boolean isSanmeName = (Boolean) values[0];
                boolean isSamePoint = (Boolean) values[1];
                // A negative position means the name was not found. In that case only the add
                // branch runs.
                int position = (Integer) values[2];
                System.out.println("dealFavorites--isSanmeName--" + isSanmeName);
                System.out.println("dealFavorites--isSanmePoint--" + isSamePoint);
                System.out.println("dealFavorites--position--" + position);
                HFImageWidget imgCollection = null;
                if (pobjMode.getName().equals("S6")) {
                    imgCollection = (HFImageWidget) HMIModeUtils.findWidgetByName(pobjMode, "imgCollection");
                } else if (pobjMode.getName().equals("H3")) {
                    imgCollection = (HFImageWidget) HMIModeUtils.findWidgetByName(
                            ((CM_Mode_H3) pobjMode).collectionLayer, "imgCollection");
                } else if (pobjMode.getName().equals("H4")) {
                    imgCollection = (HFImageWidget) HMIModeUtils.findWidgetByName(
                            ((CM_Mode_H4) pobjMode).collectionLayer, "imgCollection");
                }

                // 如果名字相同
                if (isSanmeName) {
                    // 如果点相同
                    if (isSamePoint) {
                        // 非首页直接取消收藏，不弹框
                        if (!(pobjMode.getName().equals("M22") || pobjMode.getName().equals("B1") || pobjMode.getName()
                                .equals("B2"))) {
                            if (pobjMode.getName().equals("S6") || pobjMode.getName().equals("H3")
                                    || pobjMode.getName().equals("H4")) {
                                // The entry is deleted straight through the address book API, by
                                // the index isSameName returned against the list poiIsCollected
                                // just sorted. save() persists the deletion before the sync
                                // starts. In this variant the sync runs after a removal but not
                                // after an add.
                                HPSysEnv sysEnv = NaviAppCtx.getHPSysEnv();
                                HPAddressBookAPI addressBookApi = sysEnv.getAddrBookAPI();
                                addressBookApi.delete(position);
                                addressBookApi.save();

                                Toast.makeText(pobjMode.getCurrentMode().getContext(), "已取消收藏", Toast.LENGTH_SHORT)
                                        .show();

                                HMIModeUtils.setWidgetDrawable(imgCollection, 46350);

                                // 进行收藏地址同步
                                CldSynchUtil.getInstance().autoSync(CldFavorites.SynchType.SYNCH_ADDRESS);
                            }

                        } else {
                            // 如果是首页的，弹框
                            CldCustomDialogUtil.showDialog(pobjMode.getCurrentMode().getContext(),
                                    29, (HMIModeUtils.OnAlertSelectId) pobjMode);
                        }

                    } else {
                        // 更换地点
                        CldCustomDialogUtil.showDialog(pobjMode.getCurrentMode().getContext(),
                                30, (HMIModeUtils.OnAlertSelectId) pobjMode);
                    }
                } else {
                    // Adding follows the same rule as the first overload. A false result is
                    // reported as the favorites limit being reached.
                    boolean isSuccedAdd = CldAddrFavorites.addPoiToDefaultGroup(wPoint, poiName);
                    if (isSuccedAdd) {
                        Toast.makeText(pobjMode.getCurrentMode().getContext(),
                                "已收藏", Toast.LENGTH_SHORT).show();
                        if (pobjMode.getName().equals("S6") || pobjMode.getName().equals("H3")
                                || pobjMode.getName().equals("H4")) {
                            HMIModeUtils.setWidgetDrawable(imgCollection, 46351);
                        }
                    }
                    else {
                        Toast.makeText(pobjMode.getCurrentMode().getContext(),
                                "已达最多收藏个数", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * The result has three slots. Slot 0 is a Boolean that is true when the name is found. Slot 1
     * is a Boolean that is true only when the name is found and the stored point equals
     * currentPoint on both X and Y. Slot 2 is the Integer index from isSameName, which is negative
     * when the name is not found.
     */
    public static Object[] poiIsCollected(HPDefine.HPWPoint currentPoint, String poiname) {
        System.out.println("poiIsCollected--poiname--" + poiname);
        Object[] values = new Object[3];
        HPSysEnv sysEnv = NaviAppCtx.getHPSysEnv();

        HPAddressBookAPI addressBookApi = sysEnv.getAddrBookAPI();
        // The address book is reloaded and sorted before the name lookup, so the returned index
        // refers to this sorted order. Callers later delete by that index, so nothing may re-sort
        // the book in between.
        addressBookApi.search(-1, "", 0, null);
        addressBookApi.sort(0, true);
        int resultSameName = addressBookApi.isSameName(poiname, -1);
        values[2] = resultSameName;

        System.out.println("poiIsCollected ---poiname---" + poiname);
        System.out.println("poiIsCollected ---resultSameName---" + resultSameName);

        // For example, if isSameName returns 2, item 2 is read and its point compared, giving
        // [true, true or false, 2]. If it returns -1, the result is [false, false, -1] and no item
        // is read.
        if (resultSameName >= 0) {
            values[0] = true;

            HPAddressBookAPI.HPAddressBookItem out_pAddressBook_ = new HPAddressBookAPI.HPAddressBookItem();
            addressBookApi.getItem(resultSameName, out_pAddressBook_);
            HPDefine.HPWPoint collectPoint = out_pAddressBook_.getPoint();

            // The coordinates must match exactly. A favorite with the same name at any other
            // coordinates counts as a different place, which leads callers to dialog 30.
            if (collectPoint.getX() == currentPoint.getX() && collectPoint.getY() == currentPoint.getY()) {
                values[1] = true;
            } else {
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
     * Does the same as the point overload, except that the point to compare is the current map
     * center for the mode index currentMode.
     */
    public static Object[] poiIsCollected(int currentMode, String poiname) {
        System.out.println("poiIsCollected--poiname--" + poiname);
        Object[] values = new Object[3];
        HPSysEnv sysEnv = NaviAppCtx.getHPSysEnv();
        HPDefine.HPWPoint currentPoint = new HPDefine.HPWPoint();
        // getCenter fills currentPoint in place. The new HPWPoint only serves as the output
        // holder.
        sysEnv.getMapView().getCenter(currentMode, currentPoint);

        HPAddressBookAPI addressBookApi = sysEnv.getAddrBookAPI();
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
            HPDefine.HPWPoint collectPoint = out_pAddressBook_.getPoint();

            if (collectPoint.getX() == currentPoint.getX() && collectPoint.getY() == currentPoint.getY()) {
                values[1] = true;
            } else {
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
     * Clears the user parameter directory through deleteAllFile. That removes regular files at
     * every depth but keeps the directories themselves.
     */
    public static void recoverFavorite() {
        String acountDir = NaviAppCtx.getUserParamFilePath();
        deleteAllFile(acountDir);
    }

    /**
     * Recurses into each child. A path is deleted only when listFiles gives nothing, meaning a
     * regular file (listFiles returns null) or an empty directory. A directory that had children
     * is not deleted in the same call, even after its children are gone. For example, folder A
     * holding file f loses f but keeps A.
     */
    public static boolean deleteAllFullFolder(String folderFullPath) {
        boolean ret = false;
        // 定义当前文件
        File file = new File(folderFullPath);
        if (file.exists()) {// Exists
            File[] fileList = file.listFiles();
            // 遍历目录下所有的文件
            if (fileList != null && fileList.length > 0) {
                for (int i = 0; i < fileList.length; i++) {
                    String filePath = fileList[i].getPath();
                    deleteAllFullFolder(filePath);
                }
            } else {
                // 文件或空文件夹时直接删除
                file.delete();
            }
        }
        return ret;
    }

    /**
     * Walks directories recursively but deletes only regular files, so the folder tree survives
     * with its files removed.
     */
    public static boolean deleteAllFile(String folderFullPath) {
        boolean ret = false;
        // 定义当前文件
        File file = new File(folderFullPath);
        if (file.exists()) {// Exists
            // 判断是文件还是目录
            if (file.isDirectory()) {
                File[] fileList = file.listFiles();
                // 遍历目录下所有的文件
                for (int i = 0; i < fileList.length; i++) {
                    String filePath = fileList[i].getPath();
                    deleteAllFile(filePath);
                }
            }
            // Checked separately from isDirectory, so a path that is neither a file nor a
            // directory is left alone.
            if (file.isFile()) {
                file.delete();
            }
        }
        return ret;
    }


    /**
     * 重命名收藏点
     *
     * @param poiName  收藏地址名字
     * @param pobjMode 来源页面
     * @param wPoint   收藏点坐标
     */
    public static void renamePoiCollected(String poiName, HFModeFragment pobjMode, HPDefine.HPWPoint wPoint) {
        // The context comes from HFModesManager's current mode rather than from pobjMode. The
        // source page is passed only as its name.
        Intent intent = new Intent(HFModesManager.getCurrentMode().getContext(), CM_Mode_M15.class);
        intent.putExtra("poiName", poiName);
        intent.putExtra("fromMode", pobjMode.getName());
        // The point is passed as separate X and Y extras rather than as the HPWPoint object.
        intent.putExtra("pointX", wPoint.getX());
        intent.putExtra("pointY", wPoint.getY());
        HFModesManager.createMode(intent);
    }
}
