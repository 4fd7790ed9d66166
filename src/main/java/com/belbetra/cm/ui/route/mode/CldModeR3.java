/*
 * Drives the walking route-planning screen, where the user picks an origin and a destination,
 * plans a walking route, or switches to the drive or bus planners. onInit builds the list, binds
 * the buttons, loads the walk history and restores the endpoints from CldRouteCacheUtil or the
 * current location. mStarted and mDestination are read and changed by the click handlers, the POI
 * picker callback, the message handler and the history rows, and each change flows through
 * setStarted, setDestination and updateStatus before normalPlan runs. mHisList backs the
 * expandable list, where history row i sits at group position i + 2, after the endpoint group and
 * the title group.
 */
package com.belbetra.cm.ui.route.mode;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.mode.CldModeA6;
import com.belbetra.cm.ui.navi.util.CldLocationUtil;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.ui.search.util.CldSelectPoiUtil;
import com.belbetra.cm.ui.search.util.PoiSelectedBean;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.route.CldRouteCacheUtil;
import com.belbetra.cm.util.route.CldRouteHistoryDB;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.route.CldWalkRouteUtil;
import com.belbetra.cm.util.setting.CldComAddressUtil;
import com.belbetra.db.utils.CldDbUtils;
import com.belbetra.mapapi.favorites.FavoritePoiInfo;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.setting.CldSetting;

import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The widget IDs below are tied to layout widget names by bindControl in initControls, and the
 * click listener switches on them.
 */
public class CldModeR3 extends BaseHFModeFragment {
    private HFExpandableListWidget mListWidget;
    private Resources mReources;
    private final int WIDGET_ID_LAYER_TITLEBAR = 1;
    private final int WIDGET_ID_BTN_LEFT = 2;
    private final int WIDGET_ID_BTN_RIGHT = 3;
    private final int WIDGET_ID_BTN_DRIVE = 4;
    private final int WIDGET_ID_BTN_BUS = 5;
    private final int WIDGET_ID_BTN_WALK = 6;
    private final int WIDGET_ID_BTN_ORIGIN = 7;
    private final int WIDGET_ID_BTN_DESTINATION = 8;
    private final int WIDGET_ID_BTN_SWAP = 9;
    private HMIONCtrlClickListener mClickListener = new HMIONCtrlClickListener();
    private ListAdapter mListAdapter;
    private HPRoutePlanAPI.HPRPPosition mStarted;
    private HPRoutePlanAPI.HPRPPosition mDestination;
    /**
     * Shared by the adapter, the click and long-click listeners and refreshHistoryData, so every
     * list position maps to mHisList.get(position - 2).
     */
    private List<CldWalkRouteUtil.WalkHistoryBean> mHisList = new ArrayList<CldWalkRouteUtil.WalkHistoryBean>();
    /**
     * Set just before the POI picker opens, and read when its result arrives to decide which
     * endpoint it fills.
     */
    private int pointSelectType;//1起点，3终点
    

    /**
     * The order matters: mReources must exist before setStarted builds hint text, the list widget
     * must exist before refreshHistoryData maps groups, and buttons must be bound before
     * initPointData writes labels to them.
     */
    @Override
    protected boolean onInit() {
        initData();
        initLayers();
        initControls();
        refreshHistoryData();
        // Value 2 selects the walking look, next to 0 for driving and 1 for bus in the mode switch
        // below.
        CldUiRouteUtil.changeStatusBarDrawable(getCurrentMode(), 2);//徒步
        initPointData();
        CldUiRouteUtil.isPlanedEmpty(this);
        CldSetting.put("lalcaltype", 2);
        return super.onInit();
    }

    /**
     * Labels and history are refreshed here because another screen may have changed the history
     * table while this one was hidden.
     */
    @Override
    protected boolean onReEnter() {
        updateStatus();
        refreshHistoryData();
        return super.onReEnter();
    }

    /**
     * Kept in a field because setStarted, setDestination and updateStatus all build strings from
     * it.
     */
    private void initData() {
        mReources = getActivity().getResources();
    }

    /**
     * Each bindControl links an ID to a layout name, so getButton(id) returns that widget from
     * then on.
     */
    @Override
    protected boolean initControls() {
        setOnMessageListener(new HMIOnMessageListener());
        setListener(mClickListener);
        bindControl(WIDGET_ID_BTN_LEFT, "btnLeft");
        bindControl(WIDGET_ID_BTN_RIGHT, "btnRight");
        bindControl(WIDGET_ID_BTN_DRIVE, "btnDrive");
        bindControl(WIDGET_ID_BTN_BUS, "btnBus");
        bindControl(WIDGET_ID_BTN_WALK, "btnWalk");
        bindControl(WIDGET_ID_BTN_ORIGIN, "btnOrigin");
        bindControl(WIDGET_ID_BTN_DESTINATION, "btnDestination");
        bindControl(WIDGET_ID_BTN_SWAP, "btnSwap");
        CldRouteUtil.setLineNum(getButton(WIDGET_ID_BTN_ORIGIN), 1);
        CldRouteUtil.setLineNum(getButton(WIDGET_ID_BTN_DESTINATION), 1);
        return true;
    }

    /**
     * Group clicks and long clicks are both handled by position, with the same offset of 2 into
     * mHisList.
     */
    @Override
    protected boolean initLayers() {
        mListWidget = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListWalk");
        mListAdapter = new ListAdapter();
        mListWidget.setAdapter(mListAdapter);
        mListWidget.setOnItemLongClick(new OnItemLongClickListener());
        mListWidget.setOnGroupClickListener(new OnListGroupClickInterface());
        ((ExpandableListView)mListWidget.getObject()).setPadding(0, 0, 0, CldModeUtils.dip2px(6));
        return false;
    }

    /**
     * A cached origin wins. The current location is used only when nothing at all is cached and
     * the first location fix has succeeded. If only a destination is cached, the origin stays
     * empty so the user must pick one.
     */
    private void initPointData() {
        if (CldRouteCacheUtil.mStarted != null) {
            mStarted = CldRouteCacheUtil.mStarted;
            setStarted(mStarted);
        } else if (CldRouteCacheUtil.mDestination == null) {
            if (CldNaviCtx.isFirstLocSuccess()) {
                mStarted = CldModeUtils.getLocPosition();
                setStarted(mStarted);
            }
        }
        if (CldRouteCacheUtil.mDestination != null) {
            mDestination = CldRouteCacheUtil.mDestination;
            setDestination(mDestination);
        }
        updateStatus();
        // A "selectRoute" extra that is true starts planning as soon as the endpoints are
        // restored.
        if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("selectRoute", false)) {
            normalPlan();
        }
    }

    /**
     * A null position shows the origin hint text instead of a name.
     */
    private void setStarted(HPRoutePlanAPI.HPRPPosition stard) {
        mStarted = stard;
        HFButtonWidget btnOrigin = getButton(WIDGET_ID_BTN_ORIGIN);
        if (btnOrigin != null) {
            btnOrigin.setText(mStarted == null ? mReources.getString(R.string.mode_m1_label_tips_started): mStarted.uiName);
        }
    }

    /**
     * A null position shows the destination hint text, mirroring setStarted.
     */
    private void setDestination(HPRoutePlanAPI.HPRPPosition destination) {
        mDestination = destination;
        HFButtonWidget btnDestination = getButton(WIDGET_ID_BTN_DESTINATION);
        if (btnDestination != null) {
            btnDestination.setText(mDestination == null ? mReources.getString(R.string.mode_m1_label_tips_destination) : mDestination.uiName);
        }
    }

    // --------- 交换起终点 --------------//
    private void exchangeStartAndDestination() {
        // The old origin is held in temp because setStarted overwrites mStarted before
        // setDestination runs.
        HPRoutePlanAPI.HPRPPosition temp = mStarted;
        setStarted(mDestination);
        setDestination(temp);
        updateStatus();
    }

    // ----------- 常规算路
    private void normalPlan() {
        // The labels are refreshed first, so the icons and text match the endpoints even when
        // planning stops early.
        updateStatus();
        if (CldUiRouteUtil.isPlanedEmpty(this)) {
            return;
        } else {
            // When CldWalkRouteUtil.isNoWalk rejects the pair, a toast suggests the bus and no
            // route is planned.
            if (CldWalkRouteUtil.isNoWalk(sysEnv, mStarted, mDestination)) {//徒步距离限制
                ToastDialog.showToast(getContext(),getContext().getResources().getString(R.string.suggest_bus_notto_walk));
                return;
            } else {
                CldWalkRouteUtil.calWalkRoute(mStarted, mDestination);
            }
        }
    }

    /**
     * The list is cleared and refilled, not replaced, so the adapter keeps reading the same list
     * object.
     */
    private void refreshHistoryData() {
        if (mHisList == null) {
            mHisList = new ArrayList<CldWalkRouteUtil.WalkHistoryBean>();
        } else {
            if (mHisList.size() > 0) {
                mHisList.clear();
            }
        }
        mHisList.addAll(CldRouteHistoryDB.getWalkHistoryList());
        // 0: 起终点, 1: 历史标题, 2及以后: 历史列表及清空项
        int[] groupIndexes = new int[mHisList.size() + 3];
        groupIndexes[0] = 0;
        groupIndexes[1] = 1;
        // The bound is inclusive, so the loop also fills the clear entry; indices 2 through size +
        // 2 stay inside the length size + 3.
        for (int i = 0; i <= mHisList.size(); i++) {
            groupIndexes[i + 2] = 2;
        }

        mListWidget.setGroupIndexsMapping(groupIndexes);
        mListWidget.notifyDataChanged();
    }

    /**
     * Codes 1 and 3 pick origin or destination styling, the same codes that pointSelectType uses.
     */
    private void updateStatus() {
        HFButtonWidget btnOrigin = getButton(WIDGET_ID_BTN_ORIGIN);
        HFImageListWidget origin = getImageList("imgOrigin");
        CldUiRouteUtil.refreshImgAndText(mReources, btnOrigin, origin, mStarted, 1);
        HFButtonWidget btndest = getButton(WIDGET_ID_BTN_DESTINATION);
        HFImageListWidget destination = getImageList("imgDestination");
        CldUiRouteUtil.refreshImgAndText(mReources, btndest, destination, mDestination, 3);
    }

    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument arg1) {
        // A back key press is consumed and handled by dealClickBack.
        if (arg1.eventType == HPWidgetEventType.eWidgetEventType_Key && arg1.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Down
            && arg1.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
            CldUiRouteUtil.dealClickBack();
            return true;
        }
        // The matching key release is also consumed, with no action, so only the press acts on
        // back.
        return arg1.eventType == HPWidgetEventType.eWidgetEventType_Key && arg1.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up
                && arg1.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK; 
    }

    @Override
    protected String getModeName() {
        return "R3.lay";
    }

    /**
     * Clicks are ignored while a route is being planned, or while isCanClick is false during the
     * POI picker hand-back.
     */
    protected class HMIONCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget widget) {
            if(CldRoute.isPlanningRoute() || !isCanClick){
                return;
            }
            int id = widget.getId();
            switch (id) {
            // 返回
            case WIDGET_ID_BTN_LEFT:
                CldUiRouteUtil.dealClickBack();
                break;
            // 算路
            case WIDGET_ID_BTN_RIGHT:
                normalPlan();
                break;
            // 车行 - 缓存算路
            case WIDGET_ID_BTN_DRIVE:
                // Both endpoints are saved to the cache before switching modes, so the drive
                // planner can restore them the same way initPointData does here.
                CldRouteCacheUtil.saveStartAndDes(mStarted, mDestination);
                CldUiRouteUtil.changeRoutePlanMode(getCurrentMode(), 0);
                break;
            // 公交 - 缓存算路
            case WIDGET_ID_BTN_BUS:
                CldRouteCacheUtil.saveStartAndDes(mStarted, mDestination);
                CldUiRouteUtil.changeRoutePlanMode(getCurrentMode(), 1);
                break;
            // 起点
            case WIDGET_ID_BTN_ORIGIN:
                pointSelectType = 1;
                // The current origin name, or an empty string, is handed to the picker as its
                // starting text.
                CldSelectPoiUtil.getInstance().getRoutePoiSelected(1, 2, new OnPoiSelectedListner(), (mStarted != null ? mStarted.uiName : ""));
                break;
            // 终点
            case WIDGET_ID_BTN_DESTINATION:
                pointSelectType = 3;
                // Unlike the origin branch, the destination branch also caches both endpoints
                // before the picker opens.
                CldRouteCacheUtil.saveStartAndDes(mStarted, mDestination);
                CldSelectPoiUtil.getInstance().getRoutePoiSelected(3, 2, new OnPoiSelectedListner(), (mDestination != null ? mDestination.uiName : ""));
                break;
            // 交换
            case WIDGET_ID_BTN_SWAP:
                exchangeStartAndDestination();
                break;
            }
        }
    }

    /**
     * Handles the numeric messages delivered to this mode; other codes fall through and are
     * ignored.
     */
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context arg0, Message arg1) {
            int what = arg1.what;
            switch (what) {
            case 2031:
                // Cancelling the progress shown here cancels the walking plan through
                // CldWalkRouteUtil.cancelPlan.
                CldUiRouteUtil.showCalStartToast(new CldProgress.CldProgressListener() {
                    @Override
                    public void onCancel() {
                        CldWalkRouteUtil.cancelPlan();
                    }
                });
                break;
            case 2032:
                // The progress is closed before mode CldModeA6 opens.
                CldProgress.cancelProgress();
                HFModesManager.createMode(CldModeA6.class);
                break;
            case 2033:
                CldUiRouteUtil.showWalkFailToast(getContext(),arg1);
                break;
            case 2040:
                // arg1.obj carries an index into the common address list; an index at or past the
                // list size does nothing.
                int id = (Integer) arg1.obj;
                List<FavoritePoiInfo> comAdressList = CldComAddressUtil.getComAddressList();
                if (comAdressList.size() > id ) {
                    // An address with an empty name or no location is passed to clickComAdress to
                    // be filled in, returning to R3 on success, and no planning happens on this
                    // message.
                    if (CldRouteUtil.isEmpty(comAdressList.get(id).displayName) || comAdressList.get(id).location == null) {
                        CldComAddressUtil.clickComAdress(id, new CldComAddressUtil.ClickComAdressListener() {
                            
                            @Override
                            public void onSuccess() {
                                HFModesManager.returnToMode("R3");
                            }
                            
                            @Override
                            public void onFailed() {
                                
                            }
                        });
                        return;
                    }
                    // The origin becomes the current location, so a location fix is needed;
                    // without one dealClickNoLoc runs instead.
                    if(CldNaviCtx.isFirstLocSuccess()){
                        HPRoutePlanAPI.HPRPPosition start = CldModeUtils.getLocPosition();
                        HPRoutePlanAPI.HPRPPosition destination = new HPRoutePlanAPI.HPRPPosition();
                        destination.uiName=comAdressList.get(id).displayName;
                        HPDefine.HPWPoint poi = new HPDefine.HPWPoint();
                        if (comAdressList.get(id) != null) {
                            // The longitude and latitude are cast to long, which truncates any
                            // fractional part.
                            poi.x = (long) comAdressList.get(id).location.longitude;
                            poi.y = (long) comAdressList.get(id).location.latitude;
                        }
                        destination.setPoint(poi);
                        setStarted(start);
                        setDestination(destination);
                        normalPlan();
                    } else {
                        CldLocationUtil.dealClickNoLoc();
                    }
                }
                break;
            }
        }
    }
    
    class OnListGroupClickInterface implements HFExpandableListWidget.HFOnListGroupClickInterface {

        @Override
        public void OnClick(HFBaseWidget hfBaseWidget, HFLayerWidget hfLayerWidget, int position) {
            // Only history rows react here; positions 0 and 1 do nothing on click.
            if (position > 1 && position < mHisList.size()+2) {
                CldWalkRouteUtil.WalkHistoryBean bean = mHisList.get(position - 2);
                // Type 1 from getWalkRoutePosition becomes the origin and type 3 the destination,
                // matching the 1 for origin and 3 for destination codes used in this mode.
                HPRoutePlanAPI.HPRPPosition start = CldWalkRouteUtil.getWalkRoutePosition(3, bean);
                HPRoutePlanAPI.HPRPPosition destination = CldWalkRouteUtil.getWalkRoutePosition(1, bean);
                // An endpoint named "我的位置" depends on a live location fix, so without one the row
                // is not applied.
                if("我的位置".equals(start.uiName) && !CldNaviCtx.isFirstLocSuccess()){
                    CldLocationUtil.dealClickNoLoc();
                    return;
                }
                if("我的位置".equals(destination.uiName) && !CldNaviCtx.isFirstLocSuccess()){
                    CldLocationUtil.dealClickNoLoc();
                    return;
                }
                setStarted(destination);
                setDestination(start);
                normalPlan();
            } else if (position == mHisList.size() + 2) {
                CldPromptDialog.createPromptDialog(CldModeR3.this.getContext(), null, "确定要清空历史记录吗?", "确定", "取消",
                        new CldPromptDialog.PromptDialogListener() {

                            @Override
                            public void onSure() {
                                CldDbUtils.deleteAll(CldWalkRouteUtil.WalkHistoryBean.class);
                                refreshHistoryData();
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
            }
        }

    }

    /**
     * Groups only, with no children: getChildCount returns 0 for every group.
     */
    private class ListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

        @Override
        public int getGroupCount() {
            // 起点终点+历史title+历史列表+清空
            return mHisList.size() + 3;
        }

        /**
         * Position 1, the history title, is returned unchanged, keeping its layout as it is.
         */
        @Override
        public View getGroupData(int position, View confertView) {
            HFLayerWidget hfLayerWidget = (HFLayerWidget) confertView;
            // The endpoint group is emptied and refilled on each bind, so the recycled layer never
            // holds two copies of the origin and destination view.
            if (position == 0) {
                hfLayerWidget.removeAllViews();
                hfLayerWidget.setBackgroundDrawable(null);
                hfLayerWidget.addView(CldUiRouteUtil.addViewToLayer(CldModeR3.this.getContext(), hfLayerWidget, false));
            } else if (position > 1 && position < mHisList.size()+2) {
                // The first history row gets corner style 1 and later rows style 3; the clear
                // entry below uses style 2.
                if (position == 2) {
                    CldModeUtils.setCornerListItem(1, confertView, true);
                } else {
                    CldModeUtils.setCornerListItem(3, confertView, true);
                }
                //历史记录
                HFLabelWidget lblNavigation = (HFLabelWidget) hfLayerWidget.findWidgetByName("lblHistory");
                HFLabelWidget lblHistory = (HFLabelWidget) hfLayerWidget.findWidgetByName("lblNavigationHistory");
                HFImageWidget imgHistory = (HFImageWidget) hfLayerWidget.findWidgetByName("imgHistory");
                // History rows show the route label and history icon and hide the clear text and
                // rubbish icon; the clear entry reverses this.
                CldModeUtils.setWidgetVisible(false, lblHistory, (HFImageWidget) hfLayerWidget.findWidgetByName("imgRubbish"));
                CldModeUtils.setWidgetVisible(true, lblNavigation, imgHistory);
                //起终点
                CldWalkRouteUtil.WalkHistoryBean historyBean =  mHisList.get(position-2);
                String pointname = historyBean.getStartname() + " - "+ historyBean.getEndname();
                SpannableStringBuilder style=new SpannableStringBuilder(pointname);//起点及其后的分隔符显示为灰色
                // The grey span covers the start name plus two characters. For the start name
                // "Park" it spans 0 to 6, greying "Park -" and leaving the space and end name in
                // the default color.
                style.setSpan(new ForegroundColorSpan(Color.parseColor("#a0a0a0")),0,
                        historyBean.getStartname().length()+2,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((TextView)lblNavigation.getObject()).setText(style);
                CldRouteUtil.setLineNum(lblNavigation, 2);
            } else if (position == mHisList.size() + 2) {// 清空
                CldModeUtils.setCornerListItem(2, confertView, true);
                // With no history the clear entry is hidden, though it still takes up a group
                // position.
                if (mHisList.size() == 0) {
                    hfLayerWidget.setVisible(false);
                } else {
                    hfLayerWidget.setVisible(true);
                    HFLabelWidget lblNavigation = (HFLabelWidget) hfLayerWidget.findWidgetByName("lblHistory");
                    HFLabelWidget lblHistory = (HFLabelWidget) hfLayerWidget.findWidgetByName("lblNavigationHistory");
                    HFImageWidget imgHistory = (HFImageWidget) hfLayerWidget.findWidgetByName("imgHistory");
                    CldModeUtils.setWidgetVisible(true, lblHistory, (HFImageWidget) hfLayerWidget.findWidgetByName("imgRubbish"));
                    CldModeUtils.setWidgetVisible(false, lblNavigation, imgHistory);
                }
            }
            return confertView;
        }

        @Override
        public int getChildCount(int groupPosition) {
            return 0;
        }

        @Override
        public View getChildData(int groupPosition, int ChildPosition, View confertView) {
            return confertView;
        }

    }

    /**
     * Only history rows can be deleted; the position is final so the dialog callback can use it
     * later.
     */
    class OnItemLongClickListener implements HFExpandableListWidget.HFOnItemLongClickListener {

        @Override
        public void onItemLongClick(View arg0, boolean arg1, final int position, int arg3) {
            if (position > 1 && position < mHisList.size() +2) {
                CldPromptDialog.createPromptDialog(HFModesManager.getContext(), null, "确定删除此条路线?", "确定", "取消",
                        new CldPromptDialog.PromptDialogListener() {

                            @Override
                            public void onSure() {
                                // The bean is looked up at confirm time, then the list is rebuilt
                                // so the positions line up with the table again.
                                CldDbUtils.delete(mHisList.get(position-2));
                                refreshHistoryData();
                            }

                            @Override
                            public void onCancel() {
                            }
                        });

            }
        }

    }
    
    /**
     * Blocks clicks from the moment a POI result comes back until the delayed plan starts or
     * planning is skipped.
     */
    private boolean isCanClick = true;
    class OnPoiSelectedListner implements CldPoiSearchUtil.PoiSelectedListner {

        @Override
        public void onPoiselected(PoiSelectedBean bean) {
            isCanClick = false;
            // R3 is brought back to the front before anything else, including when the picker
            // returned nothing.
            HFModesManager.returnToMode("R3");
            // A null bean means no POI was chosen; the endpoints stay as they were and clicks are
            // re-enabled.
            if (bean == null) {
                isCanClick = true;
                return;
            }
            HPRoutePlanAPI.HPRPPosition start = new HPRoutePlanAPI.HPRPPosition();
            HPDefine.HPWPoint poi = new HPDefine.HPWPoint();
            poi.x = bean.getPoiX();
            poi.y = bean.getPoiY();
            start.uiName = bean.getPoiName();
            start.setPoint(poi);
            String myLocation = CldNaviUtil.getString(R.string.mode_m1_label_lbl_mylocation);
            // pointSelectType, set when the picker opened, decides whether the picked POI becomes
            // the origin or the destination.
            if (pointSelectType == 1) {
                setStarted(start);
                // If the picked name equals the "my location" label and the other endpoint also
                // has that label, the other endpoint is cleared to null.
                if (bean.getPoiName().equals(myLocation)) {//起终点不能同时为我的位置
                    if (mDestination != null && mDestination.uiName.equals(myLocation)) {
                        setDestination(null);
                    }
                }
            } else if (pointSelectType == 3) {
                setDestination(start);
                if (bean.getPoiName().equals(myLocation)) {//起终点不能同时为我的位置
                    if (mStarted != null && mStarted.uiName.equals(myLocation)) {
                        setStarted(null);
                    }
                }
            }
            CldUiRouteUtil.isPlanedEmpty(getCurrentMode());
            updateStatus();
            // With both endpoints set, planning starts after 500 ms and clicks stay blocked until
            // then; otherwise clicks are re-enabled at once.
            if (mStarted != null && mDestination != null) {
                new Handler().postDelayed(new Runnable() {
                    
                    @Override
                    public void run() {
                        isCanClick = true;
                        normalPlan();
                    }
                }, 500);
            } else {
                isCanClick = true;
            }
        }
    }
}
