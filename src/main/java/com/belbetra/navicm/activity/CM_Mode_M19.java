/*
 * Screen for the user's saved favorites. It shows a two-row list with the saved-place count and
 * the saved-route count, plus a back button and a sync button. The counts are cached in fields by
 * initControls and updateDateList, and both the list adapter and the row-click handler read those
 * fields. They must therefore be refreshed before the list is redrawn or a row is acted on. The
 * CldSynchUtil singleton is pointed at this screen's sync-time label and cloud image on init, on
 * re-entry and after a successful sync, so that its updates land on this screen. Sync results come
 * back as messages handled by HMIOnMessageListener.
 */
package com.belbetra.navicm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.navi.api.favorites.CldAddrFavorites;
import com.belbetra.cm.navi.api.favorites.CldRouteFavorites;
import com.belbetra.cm.navi.ui.utils.CldSynchUtil;
import com.belbetra.cm.online.api.CldFavorites;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.base.BaseHFModeFragment;

/**
 * 类描述：我收藏的页面
 * 
 */
public class CM_Mode_M19 extends BaseHFModeFragment implements
        HMIModeUtils.OnAlertSelectId {
    /**
     * These ids are matched in HMIOnCtrlClickListener's switch and used with findWidgetById, so
     * each must stay distinct.
     */
    private static final int WIDGET_ID_BTN_BACK = 1;// 返回按钮
    private static final int WIDGET_ID_IMG_CLOUD = 2;// 云图标
    private static final int WIDGET_ID_BTN_SYNCHRONOUS = 3;// 同步按钮

    private HFExpandableListWidget mLstCircum = null; // 列表
    private HFImageWidget imgCloud;// 云图标
    private HFLabelWidget lblcloudd = null; // 同步时间

    /**
     * Cached favorite counts. While they are still zero, both list rows lead to the empty-case
     * screens.
     */
    private int collectPoiAddress = 0;
    private int collectRoute = 0;

    @Override
    protected String getModeName() {
        return "M19.lay";
    }

    @Override
    protected boolean onInit() {
        // sysEnv is set before initControls runs, so anything built there can already use it.
        sysEnv = NaviAppCtx.getHPSysEnv();
        initControls();
        return true;
    }

    private boolean initControls() {
        // One listener instance serves all three controls and tells them apart by widget id.
        HMIOnCtrlClickListener onCtrlClickListener = new HMIOnCtrlClickListener();
        HMIModeUtils.initControl(WIDGET_ID_BTN_BACK, this, "btnReturn",
                onCtrlClickListener, true, true);

        HMIModeUtils.initControl(WIDGET_ID_IMG_CLOUD, this, "imgCloud",
                onCtrlClickListener, true, true);
        // The cloud image is fetched after initControl registers it so it can be handed to
        // CldSynchUtil below.
        imgCloud = (HFImageWidget) HMIModeUtils.findWidgetById(this,
                WIDGET_ID_IMG_CLOUD);
        HMIModeUtils.initControl(WIDGET_ID_BTN_SYNCHRONOUS, this,
                "btnSynchronous", onCtrlClickListener, true, true); // 同步

        // The counts are read before the adapter is attached, so the first getGroupData call
        // already shows current values.
        collectRoute = CldRouteFavorites.getRouteCount(); // 路线收藏个数
        collectPoiAddress = CldAddrFavorites.getAddressCount(); // 地点收藏个数
        mLstCircum = (HFExpandableListWidget) HMIModeUtils.findWidgetByName(
                this, "lstMy_Collection");
        // If the layout has no list widget, no adapter or click handler is installed, and
        // updateDateList also skips the list.
        if (mLstCircum != null) {
            mLstCircum.setAdapter(new HMIMenusAdapter());
            mLstCircum.setOnGroupClickListener(new HMIListGroupClickListener());
        }

        // 注册消息监听器
        setOnMessageListener(new HMIOnMessageListener());
        lblcloudd = (HFLabelWidget) HMIModeUtils.findWidgetByName(this,
                "lblcloudd");
        // CldSynchUtil keeps a single label and image, so setting them here sends its sync-time
        // and icon updates to this screen's widgets.
        CldSynchUtil.getInstance().setSynchTvw(lblcloudd); // 共用的同步时间
        CldSynchUtil.getInstance().setSynchImg(imgCloud); // 共用的同步图标
        return true;
    }

    @Override
    protected boolean onReEnter() {
        // The favorites may have been edited on another screen, so the counts are re-read before
        // the shared sync widgets are re-bound.
        updateDateList();
        CldSynchUtil.getInstance().setSynchTvw(lblcloudd); // 共用的同步时间
        CldSynchUtil.getInstance().setSynchImg(imgCloud); // 共用的同步图标
        return super.onReEnter();
    }

    /**
     * Re-reads both counts and writes them straight into the list rows at child index 0 (places)
     * and 1 (routes). For example, with 3 places the first row reads "收藏的地点(3)". Any row or label
     * that is not found is skipped.
     */
    public void updateDateList() {
        collectRoute = CldRouteFavorites.getRouteCount(); // 路线收藏个数
        collectPoiAddress = CldAddrFavorites.getAddressCount(); // 地点收藏个数
        if (mLstCircum != null) {
            HFLayerWidget layerCollection = (HFLayerWidget) mLstCircum
                    .getChildAt(0);
            if (layerCollection != null) {
                HFLabelWidget lbllocationCollection = (HFLabelWidget) HMIModeUtils
                        .findWidgetByName(layerCollection,
                                "lbllocation_Collection");
                if (lbllocationCollection != null) {
                    lbllocationCollection
                            .setText("收藏的地点(" + collectPoiAddress + ")");
                }
            }

            HFLayerWidget layerRoute = (HFLayerWidget) mLstCircum.getChildAt(1);
            if (layerRoute != null) {
                HFLabelWidget lbllocationRoute = (HFLabelWidget) HMIModeUtils
                        .findWidgetByName(layerRoute, "lblCollection_Route");
                if(lbllocationRoute!= null){
                	lbllocationRoute.setText("收藏的路线(" + collectRoute + ")");
                }
            }
            // Asks the list to refresh from the adapter, which re-formats the row labels from the
            // same cached counts.
            mLstCircum.notifyDataChanged();
        }

    }

    @Override
    public void onDialogItemClick(int dialogType, int itemId) {
        // Dialog selections are only passed through to the base class; this screen adds no
        // handling.
        super.onDialogItemClick(dialogType, itemId);
    }

    class HMIOnCtrlClickListener implements
            HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget sender) {
            // The cloud image is registered with this listener, but its id has no case here, so
            // clicking it does nothing.
            switch (sender.getId()) {
            case WIDGET_ID_BTN_BACK:
                HFModesManager.returnMode();
                break;
            case WIDGET_ID_BTN_SYNCHRONOUS:
                // Syncs all favorite types. The outcome is reported through the 10054/10055
                // messages handled below.
                CldSynchUtil.getInstance().manualSync(
                        CldFavorites.SynchType.SYNCH_ALL);
                break;
            default:
                break;
            }
        }
    }

    /**
     * 
     * 类描述：列表单击事件
     */
    protected class HMIListGroupClickListener implements
            HFExpandableListWidget.HFOnListGroupClickInterface {

        @Override
        public void OnClick(HFBaseWidget sender,
                HFLayerWidget selectedLayer, int selectedItemIndex) {
            Intent intent = new Intent();
            // Places row: with at least one saved place it opens CM_Mode_M13; with zero it opens
            // CM_Mode_M16, passing 0 to createMode.
            if (selectedItemIndex == 0) { // 收藏的地点
                if (collectPoiAddress > 0) {
                    intent.setClass(getActivity(), CM_Mode_M13.class);
                    HFModesManager.createMode(intent);
                } else { // 编辑地点
                    intent.setClass(getActivity(), CM_Mode_M16.class);
                    HFModesManager.createMode(intent, 0);
                }
            } else if (selectedItemIndex == 1) { // 收藏的路线
                // Routes row: a count of zero or less opens CM_Mode_M17, and any positive count
                // opens CM_Mode_M33. Both are created with 0.
                if (collectRoute <= 0) {
                    intent.setClass(getActivity(), CM_Mode_M17.class);
                } else {
                    intent.setClass(getActivity(), CM_Mode_M33.class);
                }
                HFModesManager.createMode(intent, 0);
            }
        }

    }

    protected class HMIOnMessageListener implements
            HFModeActivity.HFOnMessageInterface {
        // 消息处理的方法
        @Override
        public void OnHandleMessage(Context context, Message msg) {
            // These codes are handled while this screen is the message listener. Codes not listed
            // here are ignored.
            switch (msg.what) {

            case 10054: // 同步成功
                Toast.makeText(HFModesManager.getCurrentContext(), "同步成功",
                        Toast.LENGTH_SHORT).show();
                // After a successful sync the server may have changed the favorites, so the counts
                // and labels are refreshed before the sync widgets are re-bound.
                updateDateList();
                CldSynchUtil.getInstance().setSynchTvw(lblcloudd); // 共用的同步时间
                CldSynchUtil.getInstance().setSynchImg(imgCloud); // 共用的同步图标
                break;
            case 10055: // 同步失败
                Toast.makeText(
                        HFModesManager.getCurrentContext(),
                        HFModesManager.getCurrentContext().getString(
                                R.string.synchFail), Toast.LENGTH_SHORT).show();
                break;
            case 10056: // 正在登录
                Toast.makeText(
                        HFModesManager.getCurrentContext(),
                        HFModesManager.getCurrentContext().getString(
                                R.string.synchLogining), Toast.LENGTH_SHORT)
                        .show();
                break;
            case 10057: // 触发同步按钮
                // Gets the native Button behind the sync widget and clicks it programmatically, so
                // the sync button's own click handling runs without a user tap.
                Button btnSynch = (Button) HMIModeUtils.findWidgetById(
                        CM_Mode_M19.this, WIDGET_ID_BTN_SYNCHRONOUS).getObject();
                btnSynch.performClick();
                break;
            default:
                break;
            }
        }
    }

    private class HMIMenusAdapter implements
            HFExpandableListWidget.HFExpandableAdapterWidget { // 加载我收藏数据

        @Override
        public int getGroupCount() {
            // The list always has exactly two rows, places at index 0 and routes at index 1,
            // matching the indexes used by the click handler and updateDateList.
            return 2;
        }

        @Override
        public View getGroupData(int groupPosition, View selectedItem) {
            HFLayerWidget selectedLayer;

            // The passed view is reused as the row. If it is null, no label is set and null is
            // returned.
            selectedLayer = (HFLayerWidget) selectedItem;
            // Any position other than 0 is treated as the routes row.
            if (groupPosition == 0) {
                HFLabelWidget lbllocationCollection = null;
                if (selectedLayer != null) {
                    lbllocationCollection = (HFLabelWidget) selectedLayer
                            .findWidgetByName("lbllocation_Collection");
                }
                if (lbllocationCollection != null) {
                    lbllocationCollection
                            .setText("收藏的地点  (" + collectPoiAddress + ")");
                }
            } else {
                HFLabelWidget lbllocationCollection = null;
                if (selectedLayer != null) {
                    lbllocationCollection = (HFLabelWidget) selectedLayer
                            .findWidgetByName("lblCollection_Route");
                }
                if (lbllocationCollection != null) {
                    lbllocationCollection
                            .setText("收藏的路线  (" + collectRoute + ")");
                }
            }
            return selectedItem;
        }

        @Override
        public int getChildCount(int groupPosition) {
            // Rows never expand, because every group reports zero children.
            return 0;
        }

        @Override
        public View getChildData(int groupPosition, int childPosition,
                View selectedItem) {
            // Never reached in practice, since no group has children.
            return null;
        }
    }

    @Override
    protected boolean onClose() {
        // Any progress dialog still showing is closed first, so it does not remain on screen after
        // this mode closes.
        if (HFModesManager.isShowingProgress()) {
            HFModesManager.closeProgress();
        }
        return super.onClose();
    }

}
