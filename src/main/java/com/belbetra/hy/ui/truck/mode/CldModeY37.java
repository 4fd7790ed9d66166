/*
 * Shows one route restriction at a time from the current route's restriction list, centres the map
 * on it, lists its rules, and lets the user step through the list or ask for a route that avoids
 * the shown restriction. onInit loads the list and the starting position from the intent, sets up
 * the map, then binds widgets and draws the first selection. Clicks pass through the shared
 * handler first, then move mLimitIndex and mLimitBean together and redraw the label, rule list and
 * map marker. The avoid request reports back through posted message codes that
 * HMIOnMessageListener turns into progress, toast and navigation steps.
 */
package com.belbetra.hy.ui.truck.mode;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.util.CldKclanUtil;
import com.belbetra.cm.ui.travel.util.CldTravelOverlayUtil;
import com.belbetra.cm.util.CldDataFromat;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldMapSurround;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.route.CldAvoidBean;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.hy.truck.limit.CldLimitUtils;
import com.belbetra.hy.util.route.CldHyRouteUtil;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.hy.base.RouLimitObject;
import com.belbetra.nv.hy.base.RouteAttInfo;
import com.belbetra.nv.hy.main.CldDisLimit;
import com.belbetra.nv.hy.main.CldRouteLimit;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.route.CldRoute;

import hmi.mapctrls.HPMapView;
import hmi.packages.HPSysEnv;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.ArrayList;
import java.util.List;

public class CldModeY37 extends BaseHFModeFragment {
    protected Resources mResources;
    /**
     * Widget ids are bound to layout names in initControls and matched again in the onClick
     * switch, so each id must stay the same in both places.
     */
    private final int WIDGET_ID_BTN_LEFT = 1;
    private final int WIDGET_ID_BTN_PRE = 2;
    private final int WIDGET_ID_BTN_NEXT = 3;
    private final int WIDGET_ID_LBL_DISTANCE = 4;
    private final int WIDGET_ID_BTN_AVOID = 5;

    private HPSysEnv mSysEnv = null;
    private HFMapWidget mMapWidget = null;
    private HPMapView mMapView = null;
    private HFExpandableListWidget mListWidget;
    private HMIOnCtrlClickListener mClickListener = new HMIOnCtrlClickListener();
    /**
     * Filled once in initDatas and not changed afterwards; mLimitIndex is always a position in
     * this list or -1.
     */
    private List<RouLimitObject> mLimitBeansList = new ArrayList<>();
    private RouLimitObject mLimitBean;
    /**
     * -1 means no selection, which is the value when the intent has no CLICK_INDEX. With -1,
     * mLimitBean stays null and both redraw methods do nothing. Pressing Next then moves to 0 and
     * selects the first entry, as long as the list is not empty.
     */
    private int mLimitIndex = -1;
    /**
     * Only used as the argument to handlePreOrNextClick to pick the direction.
     */
    private final int TYPE_PRE_LIMIT = 1;
    private final int TYPE_NEXT_LIMIT = 2;
    
    // 记录返回键是否已按下，弹起时才返回
    private boolean isClickBackDown=false;
    
   

	/**
	 * initDatas must run before initControls, because initControls draws the label, list and map
	 * from mLimitBean.
	 */
	@Override
    protected boolean onInit() {
        super.onInit();
        this.initDatas();
        this.initMapView();
        this.initControls();
        this.initLayers();
        return true;

    }

    private void initDatas() {
        mResources = getContext().getResources();
        // With no route attributes the list stays empty. The hide flag from CldDisLimit is passed
        // straight through, so which restrictions appear follows that setting.
        RouteAttInfo routeAtt = CldRouteLimit.getIns().getRouteAtt();
        if (routeAtt != null) {
            List<RouLimitObject> list = routeAtt.getRouLimitList(CldDisLimit
                    .getIns().isHideNotImpact());
            if (list != null)
                mLimitBeansList.addAll(list);
        }
        Intent intent = getIntent();
        if (intent != null) {
            // The extra is used directly with get() below, so the caller is expected to pass a
            // position within the same list.
            mLimitIndex = intent.getIntExtra("CLICK_INDEX", -1);
            if (mLimitIndex >= 0) {
                if (mLimitBeansList != null && mLimitBeansList.size() > 0) {
                    mLimitBean = mLimitBeansList.get(mLimitIndex);
                }
            }
        }
    }

    protected void initMapView() {
        mMapWidget = this.getMapWidget();
        if (mMapWidget != null) {
            mMapView = mMapWidget.getMapView();
            mMapView.setCursorMode(1);
        }
        mMapWidget.update(true);
        // mSysEnv is only passed on to the shared click handler in onClick.
        mSysEnv = CldNvBaseEnv.getHpSysEnv();
    }

    @Override
    protected boolean onUpdate() {
    	// Redraws the scale and then refreshes the map widget; it is called from onResume and
    	// before leaving the mode.
    	CldMapSurround.drawScal();
        mMapWidget.update(true);
        return super.onUpdate();
    }

    @Override
    protected boolean initControls() {
        this.setListener(mClickListener);
        this.setOnMessageListener(new HMIOnMessageListener());
        // Common controls share the same listener, which is why onClick offers every id to the
        // shared handler before its own switch.
        CldModeUtils.initCommonControls(this, mClickListener);
        this.bindControl(WIDGET_ID_BTN_LEFT, "btnLeft", mClickListener);
        this.bindControl(WIDGET_ID_BTN_PRE, "btnOn1", mClickListener);
        this.bindControl(WIDGET_ID_BTN_NEXT, "btnNext1", mClickListener);
        this.bindControl(WIDGET_ID_LBL_DISTANCE, "lblDistance");// 距你

        this.bindControl(WIDGET_ID_BTN_AVOID, "btnAvoid", mClickListener);
        mListWidget = (HFExpandableListWidget) findWidgetByName("listLimitList");
        // Draws the selection chosen in initDatas; later redraws come only from the Pre and Next
        // buttons.
        updateLimitLayer();
        updateMapView();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The marker is shown while this mode is resumed and hidden again in onPause.
        CldTruckUiUtil.changeShowMarker(true);
        CldKclanUtil.initTmcSwitch(this);
        CldTravelOverlayUtil.updateTravelOverlayVisible(this.getCurrentMode());
        onUpdate();
        CldMapApi.setZoomLevel(2);
    }

    @Override
    public void onPause() {
        CldTruckUiUtil.changeShowMarker(false);
        super.onPause();
    }

    private class HMIOnCtrlClickListener implements
            HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget control) {
            // When the shared handler consumes the id, the mode-specific cases below are skipped.
            boolean ret = CldModeUtils.onCommClickHandler(CldModeY37.this,
                    control.getId(), mSysEnv, mResources, getApplication());
            if (ret) {
                return;
            }
            switch (control.getId()) {
                case WIDGET_ID_BTN_LEFT:
                    onUpdate();
                    HFModesManager.returnMode();
                    break;
                case WIDGET_ID_BTN_PRE:
                    // 点击上一个
                    handlePreOrNextClick(TYPE_PRE_LIMIT);
                    break;
                case WIDGET_ID_BTN_NEXT:
                    // 点击下一个
                    handlePreOrNextClick(TYPE_NEXT_LIMIT);
                    break;
                case WIDGET_ID_BTN_AVOID:
                    // The request is blocked only when there is no network and the route is an
                    // online route. The progress shown here is cancelled by the message handler
                    // for codes 2158, 2159 and 2160.
                    if (!CldPhoneNet.isNetConnected()
                            && CldRoute.isOnlineRoute()) {
                        CldModeUtils.showToast("网络不给力，请检查网络连接");
                    } else {
                        CldProgress
                                .showProgress(R.string.mode_t1_avoid);
                        doLimitAvoid(mLimitBean);
                    }
                    break;
            }
        }
    }

    /**
     * Example with three entries at index 2: Next fails the check 2 < 2 and shows a toast, while
     * Pre moves to index 1 and redraws the label, list and map.
     */
    private void handlePreOrNextClick(int type) {
        if (mLimitBeansList == null)
            return;
        if (type == TYPE_PRE_LIMIT) {
            // 上一个
            if (mLimitIndex > 0) {
                mLimitIndex--;
                mLimitBean = mLimitBeansList.get(mLimitIndex);
                updateLimitLayer();
                updateMapView();
            } else {
                CldModeUtils.showToast("已是第一个");
            }

        } else if (type == TYPE_NEXT_LIMIT) {
            // 下一个
            if (mLimitIndex < mLimitBeansList.size() - 1) {
                mLimitIndex++;
                mLimitBean = mLimitBeansList.get(mLimitIndex);
                updateLimitLayer();
                updateMapView();
            } else {
                CldModeUtils.showToast("已是最后一个");
            }
        }
    }

    /**
     * The label reads the prefix, the distance, a separator and the road name. When disToCar is 0
     * or less, the distance is left out, so only the prefix and the road name remain.
     */
    private void updateLimitLayer() {
        if (mLimitBean != null && mLimitBeansList != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("距您")
                    .append(mLimitBean.disToCar > 0 ? CldDataFromat.formateDis(mLimitBean.disToCar) : "")
                    .append("  |  ").append(mLimitBean.roadName);
            this.getLabel(WIDGET_ID_LBL_DISTANCE).setText(sb.toString());
            // Both buttons are enabled only for middle positions. At index 0 or the last index
            // their enabled state is left as it was.
            if (mLimitIndex != 0
                    && mLimitIndex != mLimitBeansList.size() - 1) {
                this.getButton(WIDGET_ID_BTN_PRE).setEnabled(true);
                this.getButton(WIDGET_ID_BTN_NEXT).setEnabled(true);
                
            }
            if (mListWidget != null) {
                // A new adapter is set on every redraw, so the rows follow the lstRules of the
                // newly selected restriction.
                mListWidget.setAdapter(new HMIListAdapter());
                mListWidget.notifyDataChanged();
            }

        }
    }

    private void updateMapView() {
        if (mLimitBean != null && mLimitBeansList != null) {
            // Centres the current mode's map on the restriction's point and draws its marker.
            CldTruckUiUtil.setMapPosition(getCurrentMode(),mLimitBean.wpt);
            CldTruckUiUtil.drawLimitMarker(mLimitBean);
        }
    }

    private void doLimitAvoid(RouLimitObject limitBean) {
        // On success the avoid bean is put at the front of the shared avoid list before the
        // success code is posted, so it is already in the list when the UI reacts. The callbacks
        // only post message codes and leave all UI work to HMIOnMessageListener.
        final CldAvoidBean avoidBean = CldHyRouteUtil
                .createAvoidBeanbyLimit(limitBean);
        CldHyRouteUtil.avoidLimit(avoidBean, new CldRoute.IAvoidRoadListner() {

            @Override
            public void onAvoidSucess() {
                CldDriveRouteUtil.getAvoidBeanLst().add(0, avoidBean);
                sendEmptyMessage(2158);
            }

            @Override
            public void onAvoidFail(int type) {
                // A fail type of -2 gets its own message (2160); every other fail type uses the
                // general failure code 2159.
                if (type == -2) {
                    sendEmptyMessage(2160);
                } else
                    sendEmptyMessage(2159);

            }
        });

    }

    private class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context context, Message message) {

            switch (message.what) {
                // Code 2002 only refreshes the map. The success case posts 2002 itself before
                // leaving the mode.
                case 2002:
                    mMapWidget.update(true);
                    break;
                case 2158:
                    CldProgress
                            .cancelProgress();
                    CldModeUtils.showToast(R.string.mode_t1_toast_avoid_success);
                    sendEmptyMessage(2002);
                    // The success case returns to "A2_h" in truck mode and to "A2" otherwise.
                    if (CldModeUtils.isTruckCarMode()) {
                        HFModesManager.returnToMode("A2_h");
                    } else {
                        HFModesManager.returnToMode("A2");
                    }
                    break;
                case 2159:
                    CldModeUtils.showToast(R.string.mode_t1_toast_avoid_failed);
                    CldProgress
                            .cancelProgress();
                    break;
                case 2160: {
                    CldModeUtils.showToast(R.string.mode_t1_toast_avoid_limit);
                    CldProgress
                            .cancelProgress();
                }
                break;
            }
        }
    }

    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument eventArgument) {
		// Both the back-key down and up events are consumed. The return happens only on an up
		// event that followed a down event seen by this mode, and the flag is cleared after each
		// up so the next press starts fresh. All other events return false and are left to the
		// caller.
		if (eventArgument.eventType == HPWidgetEventType.eWidgetEventType_Key && eventArgument.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Down && eventArgument.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
			// 返回键按下
			isClickBackDown=true;
			return true;
		}else if(eventArgument.eventType == HPWidgetEventType.eWidgetEventType_Key && eventArgument.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up && eventArgument.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK){
			if(isClickBackDown){
				CldInputMethodHelper.hideSoftInput(getActivity());
				HFModesManager.returnMode();
			}
			isClickBackDown=false;
			return true;
		}
		return false;
	}
    
    @Override
    protected String getModeName() {
        // Name of the layout file that supplies the widgets bound in initControls.
        return "Y37.lay";
    }

    @Override
    protected boolean initLayers() {
        // No extra layers are needed; it only reports success.
        return true;
    }

    private class HMIListAdapter implements
            HFExpandableListWidget.HFExpandableAdapterWidget {
        /**
         * One row per rule of the selected restriction, or zero rows when nothing is selected.
         */
        @Override
        public int getGroupCount() {
            if (mLimitBean == null)
                return 0;
            return mLimitBean.lstRules.size();
        }

        @Override
        public int getChildCount(int groupPosition) {
            // No group has children, so the list behaves as a flat list and getChildData is never
            // asked for a view.
            return 0;
        }

        @Override
        public View getGroupData(int groupPosition, View convertView) {
            HFLayerWidget widget = (HFLayerWidget) convertView;
            HFImageWidget imgLimit = (HFImageWidget) CldModeUtils
                    .findWidgetByName(widget, "imgLimit1"); // 限行图标

            HFLabelWidget lblTime = (HFLabelWidget) CldModeUtils
                    .findWidgetByName(widget, "lblTime1"); // 描述
            if (imgLimit == null || lblTime == null)
                return convertView;
            // The icon is chosen from the rule type. For types 1, 2 and 6, the text from
            // getLimitDesc is then replaced by fixed HTML with a grey note.
            CldModeUtils.setWidgetDrawable(imgLimit, CldLimitUtils.getLimitIcon(mLimitBean.lstRules.get(groupPosition).type, 1));
            lblTime.setText(CldLimitUtils.getLimitDesc(mLimitBean, groupPosition));
            if (mLimitBean.lstRules.get(groupPosition).type == 1) {//限高
                lblTime.setText(Html.fromHtml("限高<font color='#757575'>(当前车高无法通过)</font>"));
            } else if (mLimitBean.lstRules.get(groupPosition).type == 2) {//限宽
                lblTime.setText(Html.fromHtml("限宽<font color='#757575'>(当前车宽无法通过)</font>"));
            } else if (mLimitBean.lstRules.get(groupPosition).type == 6) {//限重
                lblTime.setText(Html.fromHtml("限重<font color='#757575'>(当前车重受限行)</font>"));
            }
            // 文字过高时把标签高度扩展为列表高度
            if (lblTime.getTag() == null) {
                int height = CldModeUtils.getStringheight(getContext(), lblTime.getText().toString(), (int) ((TextView) lblTime.getObject()).getTextSize(), 0);
                HFWidgetBound bound = lblTime.getBound();
                HFWidgetBound listBound = mListWidget.getBound();
                // 文字高度达到标签高度的0.8
                if (height >= bound.getHeight() * 0.8) {
                    bound.setHeight(listBound.getHeight());
                    lblTime.setBound(bound);
                }
                lblTime.setTag(1);
            }
            return convertView;
        }

        @Override
        public View getChildData(int groupPosition, int childPosition,
                View convertView) {
            // Never used for display, because getChildCount always returns 0.
            return null;
        }
    }

}
