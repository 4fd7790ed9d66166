/*
 * A screen that lists four authorization durations, stores the one the user taps and either
 * returns to another mode or submits it to the server. The chosen duration is held in the field
 * day as "1", "3", "7" or "2" for rows 0 to 3, and is mirrored to the "day" setting. returnUpPage
 * copies it to "alterTimeParam" before navigating. The use button maps day to a CldAuthTimeOut
 * value and sends it through CldKDeliveryAPI, and the result listener handles the reply.
 * Logged-out paths go through returnCurrentPage, whose state argument picks the destination after
 * a successful login.
 */
package com.belbetra.hy.ui.accredit.mode;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLayerWidget;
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
import com.belbetra.ols.tools.model.ICldResultListener;
import com.belbetra.setting.CldSetting;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

public class CldModeY4 extends  BaseHFModeFragment   {

    private HMIOnCtrlClickListener mListener;

    /**
     * These state codes are only compared inside returnCurrentPage's onLoginResult to pick the
     * destination after login.
     */
    private final int CURRENT_MODE = 0;//当前页面返回
    private final int ACCREDIT_DETAIL_MODE = 1;//从授权详情返回
    private final int ACCREDIT_DETAIL_RESULT_MODE = 2;//从授权结果返回
    private final int ACCREDIT_NEW_MODE = 3;//新授权返回
    private final int ACCREDIT_UPDATE_SUCCEED = 4;//提交授权时间成功

    /** 标题返回键 */
    private static final int WIDGET_ID_BTN_BACK = 1;
    private static final int WIDGET_ID_BTN_USE = 2;
    private static final int WIDGET_ID_LBL_ONE = 3;
    private static final int WIDGET_ID_LBL_TWO = 4;
    private static final int WIDGET_ID_LBL_THREE = 5;
    private static final int WIDGET_ID_LBL_FOUR = 6;
    private HFButtonWidget btnUse;//按钮修改授权按钮
    private HFExpandableListWidget accreditTimeList = null;
    private AccreditQueryTimeCarAdapter accreditDataAdapter = null;
    private HFImageWidget imgSelect;
    private HFImageWidget imgSelect1;
    private HFImageWidget imgSelect2;
    private HFImageWidget imgSelect3;
    private String day,alertId,id;
    private long timeOut;
    private CldSapKDeliveryParam.CldAuthTimeOut time;//授权对应的时间
    private int type;
    private Intent intent;
    /**
     * This fixed row count is returned by getGroupCount, and getGroupData handles positions 0 to
     * 3.
     */
    private int COUNT_LIST = 4;

    @Override
    protected boolean onInit() {
        initControls();
        // initIntent must run after initControls because it sets btnUse visibility, and btnUse is
        // only looked up in initControls.
        initIntent();
       return super.onInit();
    }
    @Override
    protected boolean onReEnter() {
        CldLog.i("czy", "onReEnter");

        return super.onReEnter();
    }

    private void initIntent(){
        Intent intentExtra = getIntent();
        if(intentExtra != null){
            id = intentExtra.getStringExtra("id");
            if(!TextUtils.isEmpty(id)){
                // A non-empty id is saved under "alertId" so that alertAccreditTime can fall back
                // to it when a later entry carries no id.
                CldSetting.put("alertId",id);
            }
            type = intentExtra.getIntExtra("type", 0);
            day = intentExtra.getStringExtra("day");
            timeOut = intentExtra.getLongExtra("timeOut", 0);
            // When type is 0 the use button is hidden; any other value shows it. returnUpPage
            // separately checks for type == 1.
            if(type == 0){
                btnUse.setVisible(false);
            }else{
                btnUse.setVisible(true);
            }
        }
    }

    @Override
    protected boolean initControls() {
        intent = new Intent();
        bindControl(WIDGET_ID_BTN_BACK, "btnLeft", mListener = new HMIOnCtrlClickListener());
        bindControl(WIDGET_ID_BTN_USE, "btnUse", mListener);
        //授权列表
        accreditTimeList = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this,
                "ListDetails");
        btnUse = (HFButtonWidget) CldModeUtils.findWidgetById(this, WIDGET_ID_BTN_USE);
        // The button starts disabled. setAccreditSelectImg enables it only once day is non-empty
        // and all four row images have been found.
        setUseBg(0);
        accreditTimeList.setOnGroupClickListener(new OnListGroupClickInterface());
        // An existing adapter is reused, so calling initControls again does not replace the list's
        // data source.
        if(accreditDataAdapter == null){
            accreditDataAdapter = new AccreditQueryTimeCarAdapter();
        }
        accreditTimeList.setAdapter(accreditDataAdapter);

        accreditTimeList.notifyDataChanged();
        return true;
    }

    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument arg) {
        switch (arg.eventType) {
            case HPWidgetEventType.eWidgetEventType_Key:
                // 返回键抬起
                if (arg.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK
                        && arg.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
                    // When logged out, login runs first and then returnUpPage is called with the
                    // stored "day". Because returnUpPage only honours "Y6" when type is 1, a
                    // logged-in back press with type 0 sends message 2278 and returns to "Y8".
                    if(!CldKAccountUtil.getInstance().isLogined()){
                        returnCurrentPage(ACCREDIT_DETAIL_RESULT_MODE);
                    }else{
                        returnUpPage(CldSetting.getString("day"),"Y6");
                    }

                    return true;
                }
        }
        return false;
    }

    private class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget w) {
            switch (w.getId()) {
                case WIDGET_ID_BTN_BACK:// 返回
                    if(!CldKAccountUtil.getInstance().isLogined()){
                        returnCurrentPage(ACCREDIT_DETAIL_RESULT_MODE);
                    }else{
                        returnUpPage(CldSetting.getString("day"),"Y6");
                    }
                    break;
                case WIDGET_ID_BTN_USE://保存授权时间
                    alertAccreditTime();
                    break;
            }
        };
    }



    /** 数据列表 */
    private class AccreditQueryTimeCarAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

        public AccreditQueryTimeCarAdapter(){

        }

        @Override
        public int getGroupCount() {
            return COUNT_LIST;
        }

        @Override
        public int getChildCount(int groupPosition) {
            // With no children, rows never expand, and selection comes only from
            // OnListGroupClickInterface.
            return 0;
        }

        @Override
        public View getGroupData(int groupPosition, View convertView) {

            // Each row's selection image has its own name, so the image field filled depends on
            // the position.
            HFLayerWidget layer = (HFLayerWidget) convertView;

            CldLog.i("czy", "==setAccreditSelectImg==" + day);
            // Rows 0 to 2 hide their image here. Row 3 sets its visibility from day, and when day
            // is empty or "2" it stores "2" in "day", which makes that row the default.
            if (groupPosition == 0) {
                imgSelect = (HFImageWidget) CldModeUtils.findWidgetByName(layer,"imgSelect");
                imgSelect.setVisible(false);
            }else if (groupPosition == 1) {
                imgSelect1 = (HFImageWidget) CldModeUtils.findWidgetByName(layer,"imgSelect1");
                imgSelect1.setVisible(false);
            }else if (groupPosition == 2) {
                imgSelect2 = (HFImageWidget) CldModeUtils.findWidgetByName(layer,"imgSelect2");
                imgSelect2.setVisible(false);
            }else if (groupPosition == 3) {
                imgSelect3 = (HFImageWidget) CldModeUtils.findWidgetByName(layer,"imgSelect3");
                if(!TextUtils.isEmpty(day)){
                    if(day.equals("2")){
                        CldSetting.put("day","2");
                        imgSelect3.setVisible(true);
                    }else{
                        imgSelect3.setVisible(false);
                    }
                }else{
                    CldSetting.put("day","2");
                    imgSelect3.setVisible(true);
                }
            }
            // This runs after every row, but it returns early until all four image fields are set,
            // meaning each row has been bound at least once.
            setAccreditSelectImg(imgSelect,imgSelect1,imgSelect2,imgSelect3);
            return convertView;
        }
        @Override
        public View getChildData(int groupPosition, int childPosition, View convertView) {
            return null;
        }

    }
    private void setAccreditSelectImg(HFImageWidget imgSelect, HFImageWidget imgSelect1, HFImageWidget imgSelect2,HFImageWidget imgSelect3){
        if(imgSelect == null || imgSelect1 == null || imgSelect2 == null || imgSelect3 == null){
           return;
       }

        // A non-empty day enables the use button. A day value other than the four known codes
        // leaves every image as it is.
        if(!TextUtils.isEmpty(day)){
            setUseBg(1);
            if(day.equals("1")){
                imgSelect.setVisible(true);
                imgSelect1.setVisible(false);
                imgSelect2.setVisible(false);
                imgSelect3.setVisible(false);
            }else if(day.equals("3")){
                imgSelect.setVisible(false);
                imgSelect1.setVisible(true);
                imgSelect2.setVisible(false);
                imgSelect3.setVisible(false);
            }else if(day.equals("7")){
                imgSelect.setVisible(false);
                imgSelect.setVisible(false);
                imgSelect2.setVisible(true);
                imgSelect3.setVisible(false);
            }else if(day.equals("2")){
                imgSelect.setVisible(false);
                imgSelect1.setVisible(false);
                imgSelect2.setVisible(false);
                imgSelect3.setVisible(true);
            }
        }else{
           imgSelect.setVisible(false);
           imgSelect1.setVisible(false);
           imgSelect2.setVisible(false);
           imgSelect3.setVisible(false);
       }

    }
    class OnListGroupClickInterface implements HFExpandableListWidget.HFOnListGroupClickInterface{
        @Override
        public void OnClick(HFBaseWidget groupW, HFLayerWidget groupL, int groupPosition) {
            // Rows map to day codes as 0 to "1", 1 to "3", 2 to "7" and any other row to "2". The
            // field and setting are updated before notifyDataChanged so the redraw shows the new
            // choice.
            if(groupPosition == 0){
                day = "1";
                CldSetting.put("day","1");
                accreditTimeList.notifyDataChanged();
                returnUpPage(day,"Y8");
            }else if(groupPosition == 1){
                day = "3";
                CldSetting.put("day","3");
                accreditTimeList.notifyDataChanged();
                returnUpPage(day,"Y8");
            }else if(groupPosition == 2){
                day = "7";
                CldSetting.put("day","7");
                accreditTimeList.notifyDataChanged();
                returnUpPage(day,"Y8");
            }else{
                day = "2";
                CldSetting.put("day","2");
                accreditTimeList.notifyDataChanged();
                returnUpPage(day,"Y8");
            }
        }
    }

    /**
     * "alterTimeParam" gets day, or "2" when day is empty. When type is 1, only the "Y6" page
     * navigates, so a "Y8" call just stores the parameter. For any other type, the page argument
     * is ignored and the "Y8" path is always taken.
     */
    private void returnUpPage(String day,String pagr){
        if(!TextUtils.isEmpty(day)){
            CldSetting.put("alterTimeParam",day);
        }else{
            CldSetting.put("alterTimeParam","2");
        }
        if(type==1){
            if(pagr.equals("Y6") ){
                if(!CldKAccountUtil.getInstance().isLogined()){
                    returnCurrentPage(ACCREDIT_DETAIL_MODE);
                }else{
                    HFModesManager.returnToMode("Y6");
                }
            }
        }else{
            if(!CldKAccountUtil.getInstance().isLogined()){
                returnCurrentPage(ACCREDIT_NEW_MODE);
            }else{
                // This matches the ACCREDIT_NEW_MODE branch of returnCurrentPage, so both routes
                // reach "Y8" the same way.
                HFModesManager.sendMessageDelayed(null,2278,null,null,0);
                HFModesManager.returnToMode("Y8");
            }

        }
    }

    private void alertAccreditTime(){
        // With no duration chosen, a toast is shown and nothing is sent.
        if(TextUtils.isEmpty(day)){
            CldModeUtils.showToast(getResources().getString(R.string.select_accredit_time_name));
            return;
        }
        // Any value other than "1", "3" or "7", including "2", becomes permanent, so time is never
        // null after this chain.
        if (day.equals("1")) {
            time = CldSapKDeliveryParam.CldAuthTimeOut.oneday;//T=1就是表示一天
        } else if (day.equals("3")) {
            time = CldSapKDeliveryParam.CldAuthTimeOut.threeday;//T=3就是表示三天
        } else if (day.equals("7")) {
            time = CldSapKDeliveryParam.CldAuthTimeOut.sevenday;//T=7就是表示七天
        }else{
            time = CldSapKDeliveryParam.CldAuthTimeOut.permanent;//T=2 表示永久
        }
        // The own id from the intent wins; otherwise the id saved under "alertId" is used.
        if(TextUtils.isEmpty(id)){
            alertId = CldSetting.getString("alertId");
        }else{
            alertId = id;
        }

        CldLog.i("czy","=y4=time=" + time +"=id=" + id);
        // When offline, the screen shows a toast and leaves the mode without submitting.
        if(!CldNaviUtil.isNetConnected()){//判断当前网络情况
            CldModeUtils.showToast(R.string.common_network_abnormal);
            HFModesManager.returnMode();
            return;
        }

        if(time!=null){
            // The progress dialog opens before the request, and every listener branch cancels it.
            showProgress(getResources().getString(R.string.alter_time_show_progress_name));
            CldKDeliveryAPI.getInstance().reviseMonitorAuthTimeOut(alertId,time,listener);//修改授权时间超时时间
        }

    }
    /**
     * errId 0 means success. On 20001 the dialog closes and login runs with
     * ACCREDIT_UPDATE_SUCCEED, which returns to "Y4" afterwards. Any other code shows a failure
     * toast.
     */
    ICldResultListener listener = new ICldResultListener(){
        @Override
        public void onGetResult(int errId) {
            if(errId == 0){
                alertAccreditTimeState();
            }else if(errId == 20001){
                CldProgress.cancelProgress();
                returnCurrentPage(ACCREDIT_UPDATE_SUCCEED);
            }else{
                CldProgress.cancelProgress();
                CldModeUtils.showToast("修改授权时效失败");
            }
        }

    };

    private void alertAccreditTimeState(){
        CldProgress.cancelProgress();
        CldModeUtils.showToast("修改授权时效成功");
        // Only a non-empty day is saved, then message 2280 is sent before returning to "Y6".
        if(!TextUtils.isEmpty(day)){
            CldSetting.put("day",day);
        }
        HFModesManager.sendMessageDelayed(null,2280,null,null,0);
        HFModesManager.returnToMode("Y6");
    }

    private void showProgress(String progressmsg) {
        // The cancel callback does nothing, so the pending request and its listener are left as
        // they are.
        CldProgress.showProgress(progressmsg, new CldProgress.CldProgressListener() {
            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * An argument of 0 disables the button; any other value enables it.
     */
    private void setUseBg(int id){
        if(id==0){
            btnUse.setEnabled(false);
        }else{
            btnUse.setEnabled(true);
        }
    }



    private void returnCurrentPage(final int state) {
        // onLoginResult acts only on errorID 0, choosing the destination by state. onReturnResult
        // returns to "M" whatever the state.
        CldMoreUtil.clickUserCenter(new CldKAccountUtil.ICldLoginModeListener() {

            @Override
            public void onLoginResult(int errorID) {
                if (errorID == 0) {
                    if(state == ACCREDIT_DETAIL_MODE){
                        HFModesManager.returnToMode("Y6");
                    }else if(state == ACCREDIT_NEW_MODE){
                        HFModesManager.sendMessageDelayed(null,2278,null,null,0);
                        HFModesManager.returnToMode("Y8");
                    }else if(state == ACCREDIT_UPDATE_SUCCEED){
                        HFModesManager.returnToMode("Y4");
                    }else if(state == ACCREDIT_DETAIL_RESULT_MODE){
                        // This reads the stored "day" again because the login may finish after the
                        // field has changed.
                        returnUpPage(CldSetting.getString("day"),"Y6");
                    }
                }
            }

            @Override
            public void onReturnResult() {
                HFModesManager.returnToMode("M");
            }
        });
    }

    @Override
    protected String getModeName() {
        // This names the layout file the mode is built from.
        return "Y4.lay";
    }

    @Override
    protected boolean initLayers() {
        return false;
    }
}
