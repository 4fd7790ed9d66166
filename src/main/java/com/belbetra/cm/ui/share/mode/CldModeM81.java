/*
 * Shares one point of interest to the user's networked in-car navigation. onInit reads the share
 * type from the intent and keeps the shared POI only for POI shares. When the stored quick-send
 * flag is set, it leaves the mode and sends at once. It then binds the back and send buttons and
 * fills the labels with the POI name, district and a shortened K code. Depending on login state it
 * shows either the prompt layers or a four-group list. A send goes over WifiApOp when logged out
 * and connected, through the login mode first when logged out and not connected, or over the
 * network when logged in.
 */
package com.belbetra.cm.ui.share.mode;

import android.content.Context;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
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
import com.belbetra.cm.util.share.CldShareBean;
import com.belbetra.cm.util.share.CldShareUtil;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.setting.CldSetting;
import com.belbetra.wifiap.WifiApOp;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

public class CldModeM81 extends BaseHFModeFragment {
    private HFExpandableListWidget                 mListSend              = null;
    private Context                                mContext;
    private HFLayerWidget                          layList, layKyards1, layPrompt1;
    private HFLabelWidget                          lblName2, lblArea2, lblKyards3, lblKyards1, lblKyards, lblSend;
    private HFLabelWidget                          lblAccount;
    private HFImageWidget                          imgIllustrations  , imgIllustrations2 ;
    /**
     * Group count for mListSend; getGroupData switches on exactly these four positions, 0 to 3.
     */
    private final int                              COUNT_LIST_SEND   = 4;
    /**
     * Settings key read by initSendCar with a default of false and set to true only when message
     * 2194 arrives.
     */
    public final String                            KEY_SEND2CAR      = "isFirstSend2Car";
    private CldShareBean.CldPoiInfoShare           cldSharePos;

    private HMISendAdapter                         mAdapter;
    private HMIOnCtrlClickListener                 mListener;
    /**
     * Chosen in initSendCar; after a login it decides whether LoginListener returns to this mode
     * or to mode "A".
     */
    private boolean                                isQuickSend       = false;

    /**
     * Ids given to the buttons in bindControl and matched again in HMIOnCtrlClickListener.onClick.
     */
    private final int                              WIDGET_ID_BTN_BACK   = 1;
    private final int                              WIDGET_ID_BTN_SEND_TO_CAR   = 2;

    
    @Override
    protected boolean onInit() {
        // initIntent must run first so cldSharePos is set before initDatas fills the labels.
        // initControls must run before initDatas, which uses the widgets it looks up. A returnMode
        // call inside initIntent does not stop the remaining steps.
        initIntent();
        initControls();
        initDatas();
        return super.onInit();
    }

    private void initIntent() {
        // A link that is enabled but not connected is connected here, so a later logged-out send
        // can take the WifiApOp path.
        if (WifiApOp.isEnable() && !WifiApOp.isConnected()){
            WifiApOp.connect();
            CldLog.p("WifiApOp.connect()---true");
        }
        
        // POI is only the fallback when there is no intent. If the intent lacks "share_tag",
        // getSerializableExtra gives null, which is not POI, so the mode is left.
        CldShareUtil.SHARETYPE shareType = CldShareUtil.SHARETYPE.POI;
        if(getIntent() != null)
            shareType = (CldShareUtil.SHARETYPE) this.getIntent().getSerializableExtra("share_tag");
        
        // Any type other than POI, null included, returns from the mode without setting
        // cldSharePos.
        if(shareType == CldShareUtil.SHARETYPE.POI){
            cldSharePos = CldShareUtil.cldSharePoi;
            initSendCar();
        }else{
            HFModesManager.returnMode();
        }
     }
    
    @SuppressWarnings("unused")
    @Override
    protected boolean initControls() {
        mListener = new HMIOnCtrlClickListener();
        mListSend = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListSend");
        this.bindControl(WIDGET_ID_BTN_BACK,  "btnLeft", mListener);
        this.bindControl(WIDGET_ID_BTN_SEND_TO_CAR,  "btnSend", mListener);
        layList = getLayer("layList");
        layKyards1 = getLayer("layKyards1");
        layPrompt1 = getLayer("layPrompt1");
        
        lblName2 = getLabel("lblName2");
        lblArea2  = getLabel("lblArea2");
        lblKyards3 = getLabel("lblKyards3");
        setOnMessageListener(new HMIOnMessageListener());
        return true;
    }

    private void initDatas() {
        mAdapter = new HMISendAdapter();
        if (mListSend != null) {
            // Maps each group position to itself, so positions 0 to 3 reach the matching
            // getGroupData cases.
            int[] groupIds = new int[COUNT_LIST_SEND];
            for (int i = 0; i < COUNT_LIST_SEND; i++) {
                groupIds[i] = i;
            }
            mListSend.setGroupIndexsMapping(groupIds);
            mListSend.setAdapter(mAdapter);
            mListSend.notifyDataChanged();
        }
        
        
        // The labels are not null-checked here, so the layout must contain lblName2, lblArea2 and
        // lblKyards3.
        if(cldSharePos != null){
            lblName2.setText(cldSharePos.getPoiName());
            lblArea2.setText(cldSharePos.getDistrictName());
            
            // The K code is derived from the POI and then shortened for display. setPoiInfoLayer
            // repeats the same two steps for lblKyards1.
            String KCode = CldShareUtil.cld2Kcode(cldSharePos);
            String KCode4Show = CldShareUtil.getKCodeSubString(KCode);
            lblKyards3.setText(KCode4Show);
        }
        refreshLoginStatusData();
    }
    
    /**
     * Logged out shows layKyards1 and layPrompt1 and hides layList; logged in does the reverse.
     * This runs again in onReEnter, so a login made in another mode updates the screen.
     */
    private void refreshLoginStatusData() {
        boolean isLogin = CldShareUtil.isLogin();
        if(!isLogin){
            layKyards1.setVisible(true);
            layPrompt1.setVisible(true);
            layList.setVisible(false);
        }else{
            layKyards1.setVisible(false);
            layPrompt1.setVisible(false);
            layList.setVisible(true);
        }
    }
    
    private void initSendCar() {
        // With the flag set, the user never works with this screen: the mode is left and the send
        // starts right away.
        isQuickSend = CldSetting.getBoolean(KEY_SEND2CAR, false);
        if (isQuickSend) {
            HFModesManager.returnMode();
            sendMsg_WifiApop2Car();
        }
    }

    private void sendMsg_WifiApop2Car(){
        boolean isLogin = CldShareUtil.isLogin();
        // Three outcomes: logged out and connected sends over WifiApOp, logged out and not
        // connected opens login, logged in sends over the network or shows a network toast.
        if (!isLogin) {
            if(WifiApOp.isConnected()){
                CldShareUtil.send2WifiApOp(cldSharePos,true);
            }else{
                // The send is deferred; LoginListener.onLoginResult performs it after a result
                // code of 0.
                CldKAccountUtil.getInstance().turnLoginMode(new LoginListener());
            }
        }  else  {
            boolean isConnect = CldNaviUtil.isNetConnected();
            if (isConnect) {
                CldShareUtil.sendMsg2Car(cldSharePos);
            } else {
                CldModeUtils.showToast(R.string.common_network_abnormal);
            }
        }
    }

    class LoginListener implements CldKAccountUtil.ICldLoginModeListener {

        @Override
        public void onLoginResult(int resultCode) {
            // Only result code 0 leads to a send, and nothing happens once the fragment has no
            // activity. The mode change and send are posted with runOnUiThread.
            if (resultCode == 0 && getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CldLog.p("CldModeM81---sendMsg2CarOnUiThread");
                        // In a normal send the user comes back to "M81". In a quick send this mode
                        // was already left, so it returns to "A" and clears mIsShowMoreFragment.
                        // In both cases sendMsg2Car follows the mode change.
                        if (!isQuickSend) {
                            String result = "M81";
                            HFModesManager.returnToMode(result);
                        } else {
                            CldMoreUtil.mIsShowMoreFragment = false;
                            HFModesManager.returnToMode("A");
                        }
                        CldShareUtil.sendMsg2Car(cldSharePos);
                    }
                });
            }
        }
        
        
        @Override
        public void onReturnResult() {
            // Leaving login without a result also leaves this mode.
            HFModesManager.returnMode();
            
        }

        
       
    }
    
    public class HMISendAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

        @Override
        public int getGroupCount() {
            return COUNT_LIST_SEND;
        }

        @Override
        public int getChildCount(int groupPosition) {
            // Groups have no children; each row is one whole layer filled by getGroupData.
            return 0;
        }

        @Override
        public View getGroupData(int groupPosition, View groupView) {
            HFLayerWidget waterView = (HFLayerWidget) groupView;
            switch (groupPosition) {
                case 0:
                    setAccountLayer(waterView);
                    break;
                // Group 1 is not filled in code and keeps whatever the layout defines.
                case 1:
                    break;
                case 2:
                    setPoiInfoLayer(waterView);
                    break;
                case 3:
                    setMessageLayer(waterView);
                    break;

                default:
                    break;
            }
            return groupView;
        }

       
        @Override
        public View getChildData(final int groupPosition, final int childPosition, View childView) {
            return null;
        }
    }
    
    /**
     * 设置显示当前登录帐号的Layer
     */
    private void setAccountLayer(HFLayerWidget waterView) {
        // A null layer is ignored; the labels are looked up on every call because the adapter can
        // pass a different layer.
        if (waterView == null)
            return;
        lblAccount = (HFLabelWidget) CldModeUtils.findWidgetByName(waterView, "lblAccount");
        if (lblAccount != null) {
            boolean isLogin = CldShareUtil.isLogin();
            // Logged out hides the whole account group instead of leaving an empty label. Nothing
            // changes when lblAccount is missing.
            if (isLogin) {
                String accountInfo = "当前登录帐号:" + CldShareUtil.getLoginName();
                CldLog.p("username---"+CldShareUtil.getLoginName());
                lblAccount.setText(accountInfo);
                lblAccount.setVisible(true);
            } else {
                waterView.setVisible(false);
            }
        }
    }
    
    private HFLabelWidget  mLabel_poi_name, mLabel_poi_area;
    private void setPoiInfoLayer(HFLayerWidget waterView) {
        if (waterView == null)
            return;
        lblKyards = (HFLabelWidget) CldModeUtils.findWidgetByName(waterView, "lblKyards");
        lblKyards1 = (HFLabelWidget) CldModeUtils.findWidgetByName(waterView, "lblKyards1");
        mLabel_poi_name = (HFLabelWidget) CldModeUtils.findWidgetByName(waterView, "lblName1");
        mLabel_poi_area = (HFLabelWidget) CldModeUtils.findWidgetByName(waterView, "lblArea1");
        
        // Each label group is filled only when its widgets exist and a POI was shared, so a
        // non-POI entry leaves them blank.
        if(lblKyards1 != null && cldSharePos != null){
            String KCode = CldShareUtil.cld2Kcode(cldSharePos);
            String KCode4Show = CldShareUtil.getKCodeSubString(KCode);
            lblKyards1.setText(KCode4Show);
            
        }
        
        if(mLabel_poi_area != null && mLabel_poi_name != null && cldSharePos != null){
            mLabel_poi_name.setText(cldSharePos.getPoiName());
            mLabel_poi_area.setText(cldSharePos.getDistrictName());
        }
    }
    
    private void setMessageLayer(HFLayerWidget waterView) {
        if (waterView == null)
            return;
        lblSend = (HFLabelWidget) CldModeUtils.findWidgetByName(waterView, "lblSend");
        HFLabelWidget lblPrompt = (HFLabelWidget) CldModeUtils.findWidgetByName(waterView, "lblPrompt");
        HFLabelWidget lblPrompt2 = (HFLabelWidget) CldModeUtils.findWidgetByName(waterView, "lblPrompt2");
        if (lblPrompt != null) {
            String result = "发送成功后，您同一帐号下的联网车载导航将会接收到提示";
            lblPrompt.setText(result);
        }
        
        if (lblPrompt2 != null) {
            String result = "发送成功后，您同一帐号下的联网车载导航将会接收到提示";
            lblPrompt2.setText(result);
        }
        imgIllustrations = (HFImageWidget) CldModeUtils.findWidgetByName(waterView, "imgIllustrations");
        imgIllustrations2 = (HFImageWidget) CldModeUtils.findWidgetByName(waterView, "imgIllustrations2");
        // Truck mode shows lblPrompt2 and imgIllustrations2 and hides lblPrompt and
        // imgIllustrations; any other mode does the opposite.
        boolean isTuck = CldModeUtils.isTruckCarMode();
        CldLog.p("isTruckCarMode---"+isTuck);
        CldModeUtils.setWidgetVisible(isTuck, new HFBaseWidget[]{lblPrompt2, imgIllustrations2});
        CldModeUtils.setWidgetVisible(!isTuck, new HFBaseWidget[]{lblPrompt, imgIllustrations});
        if(isTuck){//货车模式下设置示意图图片
            CldModeUtils.setWidgetDrawable(imgIllustrations, 74200);
        }
        
    }

    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument e) {
        // 按下物理按键返回键，退回上一界面
        if (e.eventType == HPWidgetEventType.eWidgetEventType_Key) {
            // Acting on key up only means one back press triggers one return. An open progress is
            // cancelled first, and returning true consumes the event.
            if (e.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK && e.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
                CldProgress.cancelProgress();
                HFModesManager.returnMode();
                return true;
            }
        }
        // All other events go to the base handler.
        return super.onMessageProc(e);
    }
    
    @Override
    protected String getModeName() {
        // Layout file loaded for this mode.
        return "M81.lay";
    }

    class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget widget) {
            // The back button does the same as the hardware back key.
            switch (widget.getId()) {
                case WIDGET_ID_BTN_BACK:
                    CldProgress.cancelProgress();
                    HFModesManager.returnMode();
                    break;
                    
                case WIDGET_ID_BTN_SEND_TO_CAR:
                    sendMsg_WifiApop2Car();
                    break;
                   
                default:
                    break;
            }

        }
    }
    
    @Override
    protected boolean onReEnter() {
        // The list is redrawn so the account group matches the current login, and then the layers
        // are switched to match.
        CldLog.p("onReEnter");
        if (mListSend != null) {
            mListSend.notifyDataChanged();
        }
        refreshLoginStatusData();
        return super.onReEnter();
    }
    
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface{
        @Override
        public void OnHandleMessage(Context context, Message msg) {
            switch (msg.what) {
                case 2194:
                    // Message 2194 stores the quick-send flag, so from then on initSendCar sends
                    // at once, and the mode is left.
                    CldSetting.put( KEY_SEND2CAR, true);
                    HFModesManager.returnMode();
                    break;
                    
                default:
                    break;
            }
            
        }
        
    }
    
    class ProListener implements CldProgress.CldProgressListener {

        @Override
        public void onCancel() {
        }
    }

    @Override
    protected boolean initLayers() {
        return false;
    }


    
}
