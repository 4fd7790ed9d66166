/*
 * Shows the "M18.lay" list of saved routes for multi-select deletion. The adapter's list is filled
 * from CldRouteFavorites.getRouteList on init and on re-entry. Tapping a row toggles its position
 * in selectList, which drives the row checkbox and the delete button's enabled state and "删除(n)"
 * label. The empty and delete buttons open dialogs with ids 4 and 5. onDialogItemClick, with
 * choice 0, clears the store or deletes the selected positions, then reloads the list. If no
 * routes remain it opens M17 with fromMode "M18". Destroying the screen starts an automatic route
 * sync.
 */
package com.belbetra.navicm.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFCheckBoxWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.navi.api.favorites.CldRouteFavorites;
import com.belbetra.cm.navi.ui.utils.CldSynchUtil;
import com.belbetra.cm.online.api.CldFavorites;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.util.CldCustomDialogUtil;

import hmi.packages.HPItineraryAPI;
import hmi.packages.HPSysEnv;

import java.util.ArrayList;
import java.util.List;

/**
 * 线路收藏夹列表
 *
 */
public class CM_Mode_M18 extends BaseHFModeFragment implements HMIModeUtils.OnAlertSelectId {
    /**
     * Ids that match initControl registrations, the onClick switch and findWidgetById lookups.
     */
    private static final int WIDGET_ID_BTN_BACK = 1;
    private static final int WIDGET_ID_BTN_COMPLEMENT = 2;
    private static final int WIDGET_ID_BTN_DELETE = 3;
    private static final int WIDGET_ID_BTN_EMPTY = 4;
    private HPSysEnv sysEnv = null;
    // ----------------- 列表控件 ---------------------
    // 线路记忆列表
    private HFExpandableListWidget mLstCircum = null;
    // 线路记忆列表适配器
    private HMIMenusAdapter mAdaptr = null;
    // 全局变量
    HMIModeUtils.HMIGlobalVars hmi_gvp = null;

    //选中删除
    private List<Integer> selectList = new ArrayList<Integer>();

    @Override
    protected String getModeName() {
        return "M18.lay";
    }

    @Override
    protected boolean onInit() {
        sysEnv = NaviAppCtx.getHPSysEnv();
        // The cast assumes getHmiGvp returns an HMIGlobalVars.
        hmi_gvp = (HMIModeUtils.HMIGlobalVars) sysEnv.getHmiGvp();
        initControls();
        return true;
    }

    /**
     * 初始化控件,为控件添加监听事件
     *
     * @return
     */
    private boolean initControls() {
        HMIOnCtrlClickListener ctrlCickListener = new HMIOnCtrlClickListener();
        // 开启
        HMIModeUtils.initControl(WIDGET_ID_BTN_COMPLEMENT, this, "btnON",
                ctrlCickListener, true, true);
        HMIModeUtils.initControl(WIDGET_ID_BTN_EMPTY, this, "btnEmpty",
                ctrlCickListener, true, true);
        HMIModeUtils.initControl(WIDGET_ID_BTN_DELETE, this, "btnDelete",
                ctrlCickListener, true, true);

        // Starts disabled with "删除(0)" because nothing is selected yet. selectedGroup and
        // onDialogItemClick keep it in step with selectList afterwards.
        HFButtonWidget delete_btn = (HFButtonWidget) HMIModeUtils.findWidgetById(this, WIDGET_ID_BTN_DELETE);
        if (delete_btn != null) {
            delete_btn.setEnabled(false);
            delete_btn.setText("删除(0)");
        }


        // The adapter and group listener are created only if the layout has this list. Otherwise
        // the fill below is skipped too.
        mLstCircum = (HFExpandableListWidget) HMIModeUtils
                .findWidgetByName(this, "lstCollect_Route");

        if (mLstCircum != null) {
            mAdaptr = new HMIMenusAdapter();
            mLstCircum.setAdapter(mAdaptr);
            mLstCircum
                    .setOnGroupClickListener(new HMIListGroupClickListener());
        }

        List<HPItineraryAPI.HPItineraryItem> listRoute = CldRouteFavorites.getRouteList();

        if (mAdaptr != null) {
            // Appends to the adapter's own list, then notifies the widget so it rebuilds the rows
            // through getGroupData.
            mAdaptr.getList().addAll(listRoute);
            mLstCircum.notifyDataChanged();
            mLstCircum.expandGroup(-1);
        }

        return true;
    }

    /**
     * Toggles a row position in or out of the selection. Boxing to Integer makes remove match by
     * value instead of by list position. For example, with selectList [2, 5], tapping row 5 leaves
     * [2] and the label becomes "删除(1)". An int argument would instead remove the element at
     * position 5.
     */
    private void selectedGroup(int index) {
        if (selectList.contains(new Integer(index))) {
            selectList.remove(new Integer(index));
        } else {
            selectList.add(new Integer(index));
        }
        HFButtonWidget delete_btn = (HFButtonWidget) HMIModeUtils.findWidgetById(this, WIDGET_ID_BTN_DELETE);
        if (delete_btn != null) {
            // Enabled only while at least one row is selected.
            if (selectList.size() > 0) {
                delete_btn.setEnabled(true);
            } else {
                delete_btn.setEnabled(false);
            }
            delete_btn.setText("删除(" + selectList.size() + ")");
        }
        // Redraws the rows so each checkbox reflects the new selection.
        if (mLstCircum != null)
            mLstCircum.notifyDataChanged();
    }

    /**
     * 控件监听函数
     *
     */
    class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget widget) {
            switch (widget.getId()) {
                // If routes exist, it returns to the previous mode. If none exist, it opens M17
                // with fromMode "M18"; M17's back then goes to M19.
                case WIDGET_ID_BTN_COMPLEMENT: {
                    int count = CldRouteFavorites.getRouteCount();
                    if (count > 0) {
                        HFModesManager.returnMode();
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), CM_Mode_M17.class);
                        intent.putExtra("fromMode", "M18");
                        HFModesManager.createMode(intent, 0);
                    }
                }
                break;
                case WIDGET_ID_BTN_EMPTY: {
                    // Dialog id 4 is the one onDialogItemClick treats as "clear all". Any other
                    // id, such as 5 here, is treated as "delete selected".
                    CldCustomDialogUtil.showDialog(
                            getActivity(),
                            4,
                            CM_Mode_M18.this);
                }
                break;
                case WIDGET_ID_BTN_DELETE: {
                    CldCustomDialogUtil.showDialog(
                            getActivity(),
                            5,
                            CM_Mode_M18.this);
                }
                break;
                default:
                    break;
            }

        }
    }

    @Override
    public void onDialogItemClick(int id, int which) {
        // Only choice 0 acts. Any other choice leaves the store and selection unchanged.
        switch (which) {
            case 0:
                if (id == 4) {
                    CldRouteFavorites.clearRoute(true);
                    // Local selection, rows and buttons are reset to match the emptied store
                    // before M17 is opened.
                    selectList.clear();
                    mAdaptr.getList().clear();
                    mLstCircum.notifyDataChanged();
                    mLstCircum.expandGroup(-1);
                    HFButtonWidget delete_btn = (HFButtonWidget) HMIModeUtils.findWidgetById(this, WIDGET_ID_BTN_DELETE);
                    if (delete_btn != null) {
                        delete_btn.setEnabled(false);
                        delete_btn.setText("删除(0)");
                    }
                    HFButtonWidget empty_btn = (HFButtonWidget) HMIModeUtils.findWidgetById(this, WIDGET_ID_BTN_EMPTY);
                    if (empty_btn != null) {
                        empty_btn.setEnabled(false);
                    }

                    Intent intent = new Intent();
                    intent.setClass(getActivity(), CM_Mode_M17.class);
                    intent.putExtra("fromMode", "M18");
                    HFModesManager.createMode(intent, 0);
                } else {
                    HFButtonWidget delete_btn = (HFButtonWidget) HMIModeUtils.findWidgetById(this, WIDGET_ID_BTN_DELETE);
                    HFButtonWidget empty_btn = (HFButtonWidget) HMIModeUtils.findWidgetById(this, WIDGET_ID_BTN_EMPTY);
                    // Passes the selected row positions in tap order, for example [5, 2]. They
                    // refer to the list as last loaded, so this must run before the reload below.
                    CldRouteFavorites.deleteRouteSeletedList(selectList);
                    selectList.clear();

                    // Rebuilt from the store instead of removing rows locally, so row positions
                    // again match the store's order.
                    mAdaptr.getList().clear();
                    List<HPItineraryAPI.HPItineraryItem> listRoute = CldRouteFavorites.getRouteList();
                    mAdaptr.getList().addAll(listRoute);
                    // Decides whether to stay on the list or, with nothing left, sync and open
                    // M17.
                    int count = CldRouteFavorites.getRouteCount();
                    if (count > 0) {
                        if (empty_btn != null) {
                            empty_btn.setEnabled(true);
                        }
                        mLstCircum.notifyDataChanged();
                        mLstCircum.expandGroup(-1);
                    } else {
                        if (empty_btn != null) {
                            empty_btn.setEnabled(false);
                        }
                        // Starts an automatic route sync after the last route is deleted, before
                        // leaving for M17.
                        CldSynchUtil.getInstance().autoSync(CldFavorites.SynchType.SYNCH_ROUTE);

                        Intent intent = new Intent();
                        intent.setClass(getActivity(), CM_Mode_M17.class);
                        intent.putExtra("fromMode", "M18");
                        HFModesManager.createMode(intent, 0);
                    }

                    // Reset in both branches because selectList was just cleared.
                    if (delete_btn != null) {
                        delete_btn.setEnabled(false);
                        delete_btn.setText("删除(0)");
                    }
                }
                break;
        }

    }

    @Override
    protected boolean onReEnter() {
        // Reloads on return and drops the selection, since positions may no longer match the
        // reloaded list.
        List<HPItineraryAPI.HPItineraryItem> listRoute = CldRouteFavorites.getRouteList();
        selectList.clear();
        if (mAdaptr != null) {
            mAdaptr.getList().clear();
            mAdaptr.getList().addAll(listRoute);
            mLstCircum.notifyDataChanged();
            mLstCircum.expandGroup(-1);
        }

        return super.onReEnter();
    }

    protected class HMIListGroupClickListener implements
            HFExpandableListWidget.HFOnListGroupClickInterface {
        @Override
        public void OnClick(HFBaseWidget e, HFLayerWidget layer, int groupPosition) {

            // Each group tap toggles that position and refreshes the delete button.
            selectedGroup(groupPosition);
        }
    }

    /** 线路记忆条目适配器 */
    private class HMIMenusAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
        /**
         * Owned by the adapter. The fragment fills and clears it through getList and then notifies
         * the widget.
         */
        private List<HPItineraryAPI.HPItineraryItem> list = new ArrayList<HPItineraryAPI.HPItineraryItem>();

        public List<HPItineraryAPI.HPItineraryItem> getList() {
            return list;
        }

        public int getGroupCount() {
            return list.size();
        }

        public int getChildCount(int groupPosition) {
            // No children, so every route shows as a flat group row.
            return 0;
        }

        /**
         * Binds one row. The passed view is cast to a layer and filled, then returned.
         */
        public View getGroupData(final int groupPosition, View view) {
            HFLayerWidget itemLayer = (HFLayerWidget) view;

            HPItineraryAPI.HPItineraryItem hPItineraryItem = list.get(groupPosition);
            String name = hPItineraryItem.getUiName();// 路线名称


            // Final copy captured by the button listener below. Each bind installs a new listener
            // for this row's position.
            final int currentPosition = groupPosition;
            if (itemLayer != null) {
                HFLabelWidget lblAddress = (HFLabelWidget) HMIModeUtils
                        .findWidgetByName(itemLayer, "lblAddress");
                HFCheckBoxWidget cbComeOnone = (HFCheckBoxWidget) HMIModeUtils
                        .findWidgetByName(itemLayer, "cbComeOnone");
                HFButtonWidget btnAddress = (HFButtonWidget) HMIModeUtils
                        .findWidgetByName(itemLayer, "btnAddress");

                // The label is set only for a non-null, non-empty name, capped at two lines with
                // an ellipsis at the end.
                if (name != null && name.length() > 0) {
                    if (lblAddress != null) {
                        ((TextView) lblAddress.getObject()).setMaxLines(2);
                        ((TextView) lblAddress.getObject())
                                .setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                        lblAddress.setText(name);
                    }
                }

                if (cbComeOnone != null) {
                    // The checkbox is driven by selectList, not by its own state, so it always
                    // shows the current selection after notifyDataChanged.
                    if (selectList.contains(new Integer(groupPosition))) {
                        cbComeOnone.setChecked(true);
                    } else {
                        cbComeOnone.setChecked(false);
                    }
                }

                if (btnAddress != null) {
                    btnAddress
                            .setOnClickListener(new HFBaseWidget.HFOnWidgetClickInterface() {
                                @Override
                                public void onClick(HFBaseWidget widget) {
                                    Intent intent = new Intent();
                                    intent.setClass(
                                            CM_Mode_M18.this
                                                    .getActivity(),
                                            CM_Mode_M15.class);
                                    // M15 receives the row position as "groupIndex" and "M18" as
                                    // its source mode.
                                    intent.putExtra("groupIndex",
                                            currentPosition);
                                    intent.putExtra("fromMode", "M18");

                                    HFModesManager
                                            .createMode(intent, 0);
                                }
                            });
                }

            }

            return view;
        }

        public View getChildData(int groupPosition, int childPosition,
                                 View view) {
            // Never called with children, since getChildCount returns 0.
            return null;
        }
    }

    @Override
    public void onDestroy() {
        // Starts the automatic route sync before the base teardown.
        CldSynchUtil.getInstance().autoSync(CldFavorites.SynchType.SYNCH_ROUTE);
        super.onDestroy();
    }

}
