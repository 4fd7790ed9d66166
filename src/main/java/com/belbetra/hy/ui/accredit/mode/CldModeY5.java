/*
 * Shows the list of monitor authorisations fetched through CldKDeliveryAPI and puts a login check
 * in front of each navigation action. On init, initControls binds the widgets and calls
 * initMonitorAuthList(0), which starts a network fetch. The result listener posts message 2275 or
 * 2277, and HMIOnMessageListener turns either one into getMonitorAuthList, which picks the data
 * source and switches between the placeholder layer layList and the data layer layData. One
 * AccreditQueryDataCarAdapter serves both lists and reads the shared list field and COUNT_LIST, so
 * both must be set before notifyDataChanged. When logged in, buttons, the back key and row clicks
 * go straight to other modes; otherwise they go through returnCurrentPage, which waits until login
 * succeeds before acting.
 */
package com.belbetra.hy.ui.accredit.mode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.more.CldMoreUtil;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.module.delivery.CldKDeliveryAPI;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam;
import com.belbetra.setting.CldSetting;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.ArrayList;
import java.util.List;

public class CldModeY5 extends BaseHFModeFragment {
    private final String TAG = CldModeY5.class.getSimpleName();
    
    /**
     * Ids given to bindControl; HMIOnCtrlClickListener switches on widget.getId() against the
     * three button ids.
     */
    private static final int   WIDGET_ID_BTN_BACK     = 1;
    private static final int   WIDGET_ID_BTN_PROBLEM        = 2;
    private static final int   WIDGET_ID_IMG_DETAILS        = 3;
    private static final int   WIDGET_ID_BTN_NEWACCREDIT    = 4;
    
    private static final int   WIDGET_ID_LST_DETAILS        = 5;
    
    private static final int   WIDGET_ID_LST_DATA           = 6;
    private static final int   WIDGET_ID_LAY_LIST           = 7;
    private static final int   WIDGET_ID_LAY_DATA           = 8;
    
    /**
     * Number of rows before the summary row. getMonitorAuthList sets it to list.size() for real
     * data, or to 3 for the empty state. In the empty state getGroupCount returns it unchanged, so
     * three placeholder rows are drawn. With data, getGroupCount adds one: 4 entries give 5 rows,
     * and row 4 is the summary.
     */
    private int                COUNT_LIST                   = 3;
    
    private HFButtonWidget     btnProblem;
    private HFButtonWidget     btnNewAccredit;
    
    private HFExpandableListWidget accreditList;
    private AccreditQueryDataCarAdapter accreditDataAdapter = null;
    private HFExpandableListWidget lstData;
    private HFLayerWidget      layNewAccredit;
    private HFLabelWidget      lblHint;
    
    private HMIOnCtrlClickListener mListener;
    /**
     * Current entries, shared by the adapter, row clicks and returnCurrentPage; each
     * getMonitorAuthList call replaces it, so positions always index the list that was drawn last.
     */
    private List<CldSapKDeliveryParam.CldMonitorAuth> list;
    /**
     * Selector for initMonitorAuthList: passing param (0) fetches from the network, while passing
     * paramOne (1) only redraws from list or the API cache.
     */
    private int                param=0;
    private int                paramOne=1;

    private String timeCompareValue;


    private static long timeOut = 0;//超时时间
    /**
     * Copied from the intent. While true, the first non-empty list drawn is reversed and the flag
     * is cleared, so later redraws don't reverse it again.
     */
    private boolean            skipAccredit;
    /**
     * State codes for returnCurrentPage, which choose the action that runs after a successful
     * login.
     */
    private final int CURRENT_MODE = 0;
    private final int CURRENT_MORE_MODE = 1;
    private final int ACCREDIT_DETAIL_MODE = 2;
    private final int ACCREDIT_STATE_MODE = 3;
    private final int ACCREDIT_NEW_MODE = 4;
    /**
     * Message codes for handler, posted from the login callback in returnCurrentPage.
     */
    private final int MSG_NEW_ACCREDIT = 100;
    
    private final int MSG_INIT_ACCREDIT = 110;
    
    private PowerManager.WakeLock mWakeLock;
    
    @Override
    protected boolean onInit() {
        // initIntent runs before initControls, so skipAccredit is already read from the intent
        // when initControls starts loading the list.
        initIntent();
        initControls();
        initLayers();
        return super.onInit();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }
    
    private void initIntent() {
        skipAccredit = getIntent().getBooleanExtra("skipAccredit", false);
    }
    
    @Override
    protected boolean initControls() {
        bindControl(WIDGET_ID_BTN_BACK, "btnLeft", (mListener = new HMIOnCtrlClickListener()));
        bindControl(WIDGET_ID_BTN_PROBLEM, "btnProblem", mListener);
        bindControl(WIDGET_ID_BTN_NEWACCREDIT, "btnNewAccredit", mListener);
        bindControl(WIDGET_ID_LST_DETAILS, "ListDetails");
        bindControl(WIDGET_ID_LST_DATA, "lstData");
        accreditList = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListDetails");
        lstData = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "lstData");
        layNewAccredit = getLayer("layNewAccredit");
        btnNewAccredit = (HFButtonWidget) CldModeUtils.findWidgetByName(this, "btnNewAccredit");
        lblHint = (HFLabelWidget)CldModeUtils.findWidgetByName(this, "lblHint");
        // The hint stays hidden until a list of exactly 15 entries is drawn.
        lblHint.setVisible(false);
        
        // Persisted setting that onReEnter resets to false each time; when it is set at init,
        // moveWidget shifts the layers.
        if(CldSetting.getBoolean("skipAccredit")){
            moveWidget();
        }
        
        // Registered before initMonitorAuthList below, so the 2275 and 2277 result messages have a
        // handler.
        setOnMessageListener(new HMIOnMessageListener());
        // Only lstData gets a group click listener, so rows in the empty-state list accreditList
        // are never clickable.
        lstData.setOnGroupClickListener(new OnListGroupClickInterface());
        initMonitorAuthList(param);
        
        return true;
    }
    
    @Override
    protected boolean onReEnter() {
        // One-shot flag: it is cleared before the redraw so that later re-entries don't redraw
        // from the cache again for the same event.
        if (CldSetting.getBoolean("is_new_accredit")) {
            CldSetting.put("is_new_accredit", false);
            getMonitorAuthList(null);
        }
        CldSetting.put("skipAccredit", false);
        // 没网处理
        if(!CldNaviUtil.isNetConnected()){
            CldModeUtils.showToast(R.string.common_network_abnormal);
        }else{
            // paramOne differs from param, so this only redraws from the held list (or the API
            // cache) and makes no network request.
            initMonitorAuthList(paramOne);
        }
        return super.onReEnter();
    }
    
    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument eventArgs) {
        // 按键抬起事件中的返回键
        if(eventArgs.eventType == HPWidgetEventType.eWidgetEventType_Key && eventArgs.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK && eventArgs.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up){
            // Only the key-up of Back reaches here, and returning true consumes it; every other
            // event returns false and is passed on. Logged-out users enter the login flow with
            // CURRENT_MORE_MODE, which leads back to mode M after login.
            if (!CldKAccountUtil.getInstance().isLogined()){
                returnCurrentPage(CURRENT_MORE_MODE, 0);
            }else{
                HFModesManager.returnMode();
            }
            return true;
        }
        return false;
    }
    
    /**
     * 初始化授权相关数据
     */
    private void initMonitorAuthList(int paramOne2) {
        // Example: onInit passes 0 and gets a progress dialog plus a network fetch; onReEnter
        // passes 1 and only redraws. getMonitorAuthList dismisses the dialog in both cases.
        if(paramOne2 == param){
            showProgress(getResources().getString(R.string.loading));
            CldKDeliveryAPI.getInstance().initMonitorAuthList(listener);
        }else
            getMonitorAuthList(list);
    }

    private void showProgress(String title) {

        // The cancel callback is empty, so cancelling the dialog does not stop the pending fetch
        // or its result message.
        CldProgress.showProgress(title, new CldProgress.CldProgressListener() {
            @Override
            public void onCancel() {

            }
        });

    }
    
    // 授权列表里面以分组的形式显示所有用户列表信息
    CldKDeliveryAPI.ICldDeliveryMonitorListener listener = new CldKDeliveryAPI.ICldDeliveryMonitorListener() {
        
        @Override
        public void onGetResult(int errorCode, List<CldSapKDeliveryParam.CldMonitorAuth> monitorList) {
            CldLog.i("-errorCode-" + errorCode);
            if (errorCode == 0 && monitorList != null) {
                // Results come back as message 2275, which HMIOnMessageListener handles, so the
                // list is redrawn from that handler and not inside this callback. A nonzero
                // errorCode or a null list posts 2277, which redraws from the API cache.
                HFModesManager.sendMessageDelayed(null, 2275,
                        monitorList, null, 0L);
            } else {
                HFModesManager.sendMessageDelayed(null, 2277,
                        null, null, 0L);
            }
        }
        
        @Override
        public void onGetReqKey(String reqKey) {
            
        }
    };
    
    private void moveWidget() {
        HFLayerWidget layTitlebar = getLayer("layTitlebar");
        // Despite its name, layWidth holds a height difference: for example, a 200-high
        // layNewAccredit and a 60-high title bar give 140. That offset is passed to moveWidgetY,
        // first negated and then positive, for the data and list layers along with their list
        // widgets.
        int layWidth = layNewAccredit.getBound().getHeight() - layTitlebar.getBound().getHeight();
        CldModeUtils.moveWidgetY(-layWidth, true, false, layNewAccredit, getLayer("layData"), lstData);
        CldModeUtils.moveWidgetY(layWidth, false, true, getLayer("layData"), lstData);
        CldModeUtils.moveWidgetY(-layWidth, true, false, getLayer("layList"), accreditList);
        CldModeUtils.moveWidgetY(layWidth, false, true, getLayer("layList"), accreditList);
    }
    
    private void getMonitorAuthList(List<CldSapKDeliveryParam.CldMonitorAuth> monitorList) {
        // The adapter is created once and reused for both accreditList and lstData.
        if (accreditDataAdapter == null) {
            accreditDataAdapter = new AccreditQueryDataCarAdapter();
        }
        // Source choice: a non-empty argument is used directly; otherwise the API's cached list is
        // used, which may itself be null or empty.
        list = new ArrayList<>();
        if (monitorList != null && monitorList.size() > 0) {
            list = monitorList;
        }else{
            list = CldKDeliveryAPI.getInstance().getMonitorAuthList();
        }
        HFLayerWidget layList = getLayer("layList");
        HFLayerWidget layData = getLayer("layData");
        // Empty state: three placeholder rows in layList, with the data layer and the hint hidden,
        // and the progress dialog closed before the early return.
        if (list == null || list.isEmpty() || list != null && list.size() == 0) {
            accreditList.setAdapter(accreditDataAdapter);
            COUNT_LIST = 3;
            accreditList.notifyDataChanged();
            layList.setVisible(true);
            layData.setVisible(false);
            lblHint.setVisible(false);
            CldProgress.cancelProgress();
            return;
        } else {
            if (skipAccredit) {
                skipAccredit = false;
                // getMonitorAuthList stores this setting, and skipNewAccredit later passes it to
                // CldModeY8 as the skipNewAccredit extra.
                CldSetting.put("skipNewAccredit", true);
                CldAccreditQueryCarUtil.reverse(list);
            }
            
            lstData.setAdapter(accreditDataAdapter);
            // Exactly 15 entries shows the limit hint; for any other size the hint is hidden,
            // matching the "/15" total in the summary row.
            if (list != null && list.size() == 15){
                lblHint.setText("已授权15个用户，请删除部分授权后添加");
                
                lblHint.setVisible(true);
            }
            else
                lblHint.setVisible(false);
            // Must be set before notifyDataChanged, because getGroupCount uses it to size the list
            // and setAccreditInfo uses it to find the summary row.
            COUNT_LIST = list.size();
            lstData.notifyDataChanged();
            CldProgress.cancelProgress();
            layList.setVisible(false);
            layData.setVisible(true);
        }
        CldProgress.cancelProgress();
    }
    
    @Override
    protected boolean initLayers() {
        bindLayer(WIDGET_ID_LAY_DATA, "layData", false);
        return true;
    }
    
    /**
     * The row at position COUNT_LIST is the summary: user labels are hidden and the count is
     * shown, for example 已授权4/15, on a grey background. Any other position is an entry from list,
     * drawn on white.
     */
    private void setAccreditInfo(HFLayerWidget layItem, int position) {
        HFLabelWidget lblUser = (HFLabelWidget) CldModeUtils.findWidgetByName(layItem, "lblUser");
        HFLabelWidget lblMember = (HFLabelWidget) CldModeUtils.findWidgetByName(layItem, "lblNember");
        HFLabelWidget lblAuthorised = (HFLabelWidget) CldModeUtils.findWidgetByName(layItem, "lblAuthorised");
        HFImageWidget imgAuthorised = (HFImageWidget) CldModeUtils.findWidgetByName(layItem, "imgAuthorised");
        if (position == COUNT_LIST) {
            CldModeUtils.setWidgetVisible(false, new HFBaseWidget[]{lblMember, lblUser});
            CldModeUtils.setWidgetVisible(true, new HFBaseWidget[]{lblAuthorised, imgAuthorised});
            if (lblAuthorised != null)
                lblAuthorised.setText("已授权" + COUNT_LIST + "/15");
            layItem.setBackgroundColor(Color.parseColor("#bdbdbd"));
        } else {
            CldModeUtils.setWidgetVisible(true, new HFBaseWidget[]{lblMember, lblUser});
            CldModeUtils.setWidgetVisible(false, new HFBaseWidget[]{lblAuthorised, imgAuthorised});
            layItem.setBackgroundColor(Color.WHITE);
            
            list.get(position).mark.length();
            String mark = list.get(position).mark.toString();
            if (lblUser != null) {
                // Shows the mobile alone when mark is empty; otherwise shows mark followed by the
                // mobile in parentheses, so mark A and mobile 123 give A(123).
                if (TextUtils.isEmpty(mark)) {
                    lblUser.setText(list.get(position).mobile);
                } else {
                    lblUser.setText(list.get(position).mark + "(" + list.get(position).mobile + ")");
                }
            }
            // The helper's duration text decides the member label. 2 or 6 get the day suffix, 10
            // gets the permanent text, and 0 gets the expired text. Text containing 小时 or 分钟 gets
            // the accredit_detail_time_hour_name suffix, and any other value leaves the label text
            // as it was.
            timeCompareValue = CldAccreditQueryCarUtil.setAccreditInfoUtil(list.get(position).timeOut);
            CldLog.i("czy", "==timeCompareValue===" +  timeCompareValue);
            if (lblMember != null && !TextUtils.isEmpty(timeCompareValue)) {
                if (timeCompareValue.equals("2") || timeCompareValue.equals("6")) {
                    lblMember.setText(timeCompareValue + getResources().getString(R.string.accredit_detail_time_day_name));
                } else if (timeCompareValue.equals("10")) {
                    lblMember.setText(getResources().getString(R.string.accredit_detail_time_permanent_name));
                } else if (timeCompareValue.equals("0")) {
                    lblMember.setText(getResources().getString(R.string.accredit_detail_time_permanent_expire_name));
                } else if (timeCompareValue.contains("小时")) {
                	lblMember.setText(timeCompareValue + getResources().getString(R.string.accredit_detail_time_hour_name));
                } else if (timeCompareValue.contains("分钟")) {
                	lblMember.setText(timeCompareValue + getResources().getString(R.string.accredit_detail_time_hour_name));
                }
            }
        }
    }
    
    /**
     * Each button checks login first; when logged out, the action goes to returnCurrentPage with a
     * state code so it runs after login.
     */
    private class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget widget) {
            switch (widget.getId()) {
                case WIDGET_ID_BTN_BACK:
                    if (!CldKAccountUtil.getInstance().isLogined()){
                        returnCurrentPage(CURRENT_MORE_MODE, 0);
                    }else{
                        HFModesManager.returnMode();
                    }
                    break;
                case WIDGET_ID_BTN_PROBLEM:
                    if (!CldKAccountUtil.getInstance().isLogined()){
                        returnCurrentPage(ACCREDIT_STATE_MODE, 0);
                    }else{
                        HFModesManager.createMode(CldModeY3.class);
                    }
                    break;
                case WIDGET_ID_BTN_NEWACCREDIT:
                    if(!CldKAccountUtil.getInstance().isLogined()){
                        returnCurrentPage(ACCREDIT_NEW_MODE, 0);
                    }else{
                        skipNewAccredit();
                    }
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * Opens the user-center login flow; onReturnResult goes back to mode M. After a login with
     * result 0, state picks the action, and any other result does nothing. position is used only
     * for ACCREDIT_DETAIL_MODE, where it indexes list, so list must still hold that entry.
     * ACCREDIT_NEW_MODE reaches the final else branch.
     */
    private void returnCurrentPage(final int state, final int position) {
        CldMoreUtil.clickUserCenter(new CldKAccountUtil.ICldLoginModeListener() {
            
            @Override
            public void onReturnResult() {
                HFModesManager.returnToMode("M");
            }

            @Override
            public void onLoginResult(int result) {
                if (result == 0) {
                    Intent intent = new Intent();
                    if (state == CURRENT_MODE) {
                        HFModesManager.returnToMode("Y5");
                        // The fetch is posted as MSG_INIT_ACCREDIT, so it runs from the handler's
                        // queue after returnToMode has been called.
                        handler.sendEmptyMessage(MSG_INIT_ACCREDIT);
                    }else if(state == ACCREDIT_DETAIL_MODE){
                        intent.putExtra("id", list.get(position).id);
                        intent.putExtra("mark", list.get(position).mark);
                        intent.putExtra("mobile", list.get(position).mobile);
                        intent.putExtra("timeOut", list.get(position).timeOut);
                        intent.setClass(getContext(), CldModeY6.class);
                        HFModesManager.createMode(intent, 0);
                    }else if(state == ACCREDIT_STATE_MODE){
                        HFModesManager.createMode(CldModeY3.class);
                    }else if(state == CURRENT_MORE_MODE){
                        HFModesManager.returnToMode("M");
                    }else{
                        handler.sendEmptyMessage(MSG_NEW_ACCREDIT);
                    }
                }
            }
         });
    }
    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * this fragment. MSG_INIT_ACCREDIT refetches without showing a progress dialog.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int code = msg.what;
            switch (code) {
            case MSG_NEW_ACCREDIT:
                skipNewAccredit();
                break;
                
            case MSG_INIT_ACCREDIT:
                CldKDeliveryAPI.getInstance().initMonitorAuthList(listener);
                break;

            default:
                break;
            }

        }
    };
    class OnListGroupClickInterface implements HFExpandableListWidget.HFOnListGroupClickInterface{
        @Override
        public void OnClick(HFBaseWidget widget, HFLayerWidget layer, int position) {
            // Positions at or past list.size(), such as the summary row, are ignored.
            // KEY_ACCREDIT_ALTER_STATE is reset to false first, and both branches end up passing
            // id, mark, mobile and timeOut to CldModeY6.
            if(list != null && list.size() > 0 && position < list.size()){
                Intent intent = new Intent();
                CldSetting.put("KEY_ACCREDIT_ALTER_STATE", false);
                if(!CldKAccountUtil.getInstance().isLogined()){
                    returnCurrentPage(ACCREDIT_DETAIL_MODE, position);
                }else{
                    intent.putExtra("id", list.get(position).id);
                    intent.putExtra("mark", list.get(position).mark);
                    intent.putExtra("mobile", list.get(position).mobile);
                    intent.putExtra("timeOut", list.get(position).timeOut);
                    intent.setClass(getContext(), CldModeY6.class);
                    HFModesManager.createMode(intent, 0);
                }
            }
        }
    }
    
    /**
     * Group rows only, with no children; it reads list and COUNT_LIST each time a row is drawn.
     */
    private class AccreditQueryDataCarAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
        
        @Override
        public int getChildCount(int groupPosition) {
            return 0;
        }
        
        @Override
        public View getGroupData(int position, View existingView) {
            
            final HFLayerWidget layCar = (HFLayerWidget) existingView;
            // With no entries, the list widget's view gets a touch listener that returns true,
            // which consumes every touch so placeholder rows don't react. The row view is returned
            // without changes.
            if (list != null && list.size() > 0) {
                setAccreditInfo(layCar, position);
            }else{                
                ((ViewGroup)accreditList.getObject()).setOnTouchListener(new View.OnTouchListener() {
                    
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
            }
            return existingView;
        }
        
        @Override
        public View getChildData(int groupPosition, int childPosition, View existingView) {
            return null;
        }
        
        @Override
        public int getGroupCount() {
            // With data: the entries plus one summary row. When empty: the COUNT_LIST placeholder
            // rows, which is 3.
            if (list != null && list.size() > 0) {
                return COUNT_LIST + 1;
            } else {
                return COUNT_LIST;
            }
        }
    }
    
    /**
     * 跳转到新增授权页面处理
     */
    private void skipNewAccredit() {
        Intent intent = new Intent(HFModesManager.getCurrentContext(), CldModeY8.class);
        // Reads the skipNewAccredit setting when called; getMonitorAuthList sets it to true when
        // skipAccredit is on.
        intent.putExtra("skipNewAccredit", CldSetting.getBoolean("skipNewAccredit"));
        HFModesManager.createMode(intent, 0);
        
    }
    
    
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context context, Message message) {
            // 2275 carries the fetched list in message.obj, while 2277 and 2287 redraw from the
            // API cache; other codes are ignored.
            switch (message.what) {
                case 2275:
                    list = new ArrayList<>();
                    list = (List<CldSapKDeliveryParam.CldMonitorAuth>) message.obj;
                    getMonitorAuthList(list);
                    break;
                case 2277:
                    getMonitorAuthList(null);
                    break;
                case 2287:
                    getMonitorAuthList(null);
                    break;
            }
        }
    }
    
    @Override
    protected String getModeName() {
        return "Y5.lay";
    }

}
