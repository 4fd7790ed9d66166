/*
 * Drives a detail screen built as a seven-group expandable list whose labels show a phone number,
 * a remark and a remaining-time text, with a back button and a button that opens a delete
 * confirmation. onInit binds the widgets, copies the launching intent's id, mark, mobile and
 * timeOut extras into CldSetting, and then refreshes the list. The adapter and the click handlers
 * read those stored values back, which is why initIntent runs before updateData. Every action
 * first checks the login state; when logged out, returnCurrentPage runs the login flow and routes
 * on a flag once it succeeds.
 */
package com.belbetra.hy.ui.accredit.mode;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModeFragment;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldMenuDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.more.CldMoreUtil;
import com.belbetra.cm.util.search.CldHotelDetailUtil;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.device.CldPhoneManager;
import com.belbetra.log.CldLog;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.module.delivery.CldKDeliveryAPI;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam;
import com.belbetra.ols.tools.model.ICldResultListener;
import com.belbetra.setting.CldSetting;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class CldModeY6 extends BaseHFModeFragment {
    /**
     * Widget ids passed to bindControl and matched again in HMIOnCtrlClickListener.onClick, so
     * both places must use the same values.
     */
    private static final int WIDGET_ID_BTN_BACK = 1;
    private static final int WIDGET_ID_BTN_EXCHANGE = 2;

    /**
     * Group count returned by the adapter; only positions 0, 2, 4 and 6 get content in
     * getGroupData, and the odd positions are returned untouched.
     */
    private int                             COUNT_LIST             = 7;
    private AccreditDetailAdapter           accreditDetailAdapter  = null;
    private HFExpandableListWidget          accreditDetailList     = null;
    /**
     * These labels are assigned only when group 0 is bound, and showRemrak and setMarkStringLength
     * write to lblNumber2 and lblNumber, so those methods rely on group 0 having been bound first.
     */
    private HFLabelWidget                   lblNumber;
    private HFLabelWidget                   lblNumber1;
    private HFLabelWidget                   lblNumber2;
    private HFLabelWidget                   lblEmail1;
    private String[]                        btnTexts               = { "删除", "取消" };
    /**
     * Values read from the launching intent; timeOut comes from getLongExtra with a 0L default, so
     * it is never null after initIntent.
     */
    private String                          id;
    private String                          timeCompareValue;
    private Long                            timeOut;
    private String                          phone;
    private String                          mark;
    private List<CldSapKDeliveryParam.CldMonitorAuth> list;
    /**
     * delPhone holds the number shown in the delete message (never null, empty at worst);
     * deletePhoneStr is the sure-button text chosen per dialog.
     */
    private String                          delPhone;
    private String                          deletePhoneStr;
    private String                          alterTime;

    private HMIOnCtrlClickListener          mListener;

    /**
     * Flags passed to returnCurrentPage to pick where to go once login succeeds.
     */
    private final int                       CURRENT_MODE               = 0;
    private final int                       ACCREDIT_CHECK_MODE        = 1;
    private final int                       ACCREDIT_UPDATE_REMARK_MODE = 2;
    private final int                       ACCREDIT_TIME_MODE         = 3;
    private final int                       ACCREDIT_DELETE_SUCCEED    = 4;
    private final int                       ACCREDIT_PHONE_MODE        = 5;
    
    @Override
    protected String getModeName() {
        return "Y6.lay";
    }
    
    @Override
    protected boolean onInit() {
        // Controls must be bound first because updateData calls notifyDataChanged on the list
        // widget found here, and the intent values must be stored before that refresh reads them.
        initControls();
        initIntent();
        updateData();
        return super.onInit();
    }
    
    /**
     * Fetches the list from the delivery API and asks the list widget to redraw, which calls back
     * into AccreditDetailAdapter.
     */
    private void updateData() {
        list = new ArrayList<CldSapKDeliveryParam.CldMonitorAuth>();
        list = CldKDeliveryAPI.getInstance().getMonitorAuthList();
        // 更新监控授权列表 
        accreditDetailList.notifyDataChanged();
    }
    
    @Override
    protected boolean initLayers() {
        return false;
    }

    @Override
    protected boolean initControls() {
        // One listener serves both buttons and dispatches on the widget id.
        mListener = new HMIOnCtrlClickListener();
        bindControl(WIDGET_ID_BTN_BACK, "btnLeft", mListener);
        bindControl(WIDGET_ID_BTN_EXCHANGE, "btnExchange", mListener);
        // The cast assumes the layout widget named "ListDetails" is an HFExpandableListWidget.
        accreditDetailList = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListDetails");
        accreditDetailList.setOnGroupClickListener(new OnListGroupClickInterface());
        setOnMessageListener(new HMIOnMessageListener());
        // The adapter is created only once, so if initControls runs again the list keeps the same
        // adapter instance.
        if (accreditDetailAdapter == null) {
            accreditDetailAdapter = new AccreditDetailAdapter();
        }
        accreditDetailList.setAdapter(accreditDetailAdapter);
        return true;
    }
    
    @Override
    protected boolean onReEnter() {
        Log.i("czy", "onReEnter");
        // Redraws on return from another mode so the labels re-read values that may have changed
        // in CldSetting while that mode was shown.
        accreditDetailList.notifyDataChanged();
        return super.onReEnter();
    }
    
    /**
     * Stores only non-empty extras, so an intent without, for example, "mark" leaves the
     * previously stored mark in place.
     */
    private void initIntent() {
        Intent mIntent = getIntent();
        if (mIntent != null) {
            id = mIntent.getStringExtra("id");
            mark = mIntent.getStringExtra("mark");
            phone = mIntent.getStringExtra("mobile");
            timeOut = mIntent.getLongExtra("timeOut", 0L);

            if (!TextUtils.isEmpty(id)) {
                CldSetting.put("id", id);
            }
            if (!TextUtils.isEmpty(phone)) {
                CldSetting.put("mobile", phone);
            }
            if (!TextUtils.isEmpty(mark)) {
                CldSetting.put("mark", mark);
            }
            // A nonzero timeOut is stored and alterTime is cleared, which makes
            // setAccreditTimeName take its timeOut branch; message 2280 does the reverse.
            if (timeOut.longValue() != 0L) {
                CldLog.i("czy", "intent==time==");
                CldSetting.put("timeOut", timeOut.longValue());
                CldSetting.put("alterTime", "");
            }
        }
    }
    
    /**
     * On message 2280 the stored "day" value becomes alterTime and timeOut is zeroed. Example: day
     * "3" leaves timeOut 0 and alterTime "3", so the time label later reads "2" plus the day
     * suffix.
     */
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context context, Message cldMsg) {
            switch (cldMsg.what) {
            case 2280:
                alterTime = CldSetting.getString("day");
                if (!TextUtils.isEmpty(alterTime)) {
                    CldLog.i("czy", "HMIOnMessageListener==alterTime==" + alterTime);
                    CldSetting.put("alterTime", alterTime);
                    CldSetting.put("timeOut", 0L);
                }
                break;

            default:
                break;
            }

        }
    }
    
    /**
     * 拨打或删除授权
     * 
    */
    public void deleteOrDialPhoneAccreditDialog(final String id, final String phone) {
        // Activity, context and resources come from the mode currently shown, not from this
        // fragment; the cast assumes that mode is an HFModeFragment.
        HFModeFragment currentMode = (HFModeFragment) HFModesManager.getCurrentMode();
        final Activity activity = currentMode.getActivity();
        final Context context = currentMode.getContext();
        final Resources res = currentMode.getContext().getResources();
        // delPhone becomes "" for null or empty input so the concatenation below never inserts the
        // text "null".
        if (TextUtils.isEmpty(phone)) {
            delPhone = "";
        } else {
            delPhone = phone;
        }
        // Building and showing the dialog is posted to the current activity's UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String one = res.getString(R.string.delete_accredit_one);
                String two = res.getString(R.string.delete_accredit_two);
                String str = "";
                // An empty id selects the dial variant: the message is just the phone number and
                // the sure button reads "呼叫". Otherwise the message is the two resource strings
                // around delPhone and the button reads "删除".
                if (TextUtils.isEmpty(id)) {// id 为空时，点击弹框拨打电话
                    str = phone;
                    deletePhoneStr = "呼叫";
                } else {
                    deletePhoneStr = "删除";
                    str = one + delPhone + two;
                }
                SpannableString ss = new SpannableString(str);
                // Both spans cover the whole message: a gray color and 1.1 times the normal text
                // size.
                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#434343")), 0, str.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                ss.setSpan(new RelativeSizeSpan((float) 1.1), 0, str.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                CldPromptDialog.createPromptDialog(context, ss, null, deletePhoneStr, "取消", true,
                        new CldPromptDialog.PromptDialogListener() {

                            @Override
                            public void onSure() {
                                // The same id test as above chooses the action, so the button text
                                // and the action always match.
                                if (TextUtils.isEmpty(id)) {
                                    dialPhone(phone);
                                } else {
                                    deleteAccredit(id);// 点击”删除“，即请求取消监控授权
                                }

                            }

                            @Override
                            public void onCancel() {

                            }
                        });
            }
        });

    }

    /**
     * 取消监控授权
     * 
    */
    private void deleteAccredit(String id) {
        // With no network only a toast is shown. An empty id does nothing, and no progress is
        // shown. Otherwise the progress opens before the asynchronous request and is closed by
        // listener.
        CldLog.i("deleteAccredit==" + id);
        if (!CldNaviUtil.isNetConnected()) {
            CldModeUtils.showToast(R.string.common_network_abnormal);
            return;
        }
        if (!TextUtils.isEmpty(id)) {
            showProgress(getResources().getString(R.string.delete_accredit_show_progress_name));
            CldKDeliveryAPI.getInstance().delMonitorAuth(id, listener);
        }
    }

    /**
     * Result callback held in a field and passed to delMonitorAuth, so each delete request reuses
     * one instance.
     */
    ICldResultListener listener = new ICldResultListener() {

        @Override
        public void onGetResult(int result) {
            // On a zero result message 2275 is sent with no delay, then the progress is closed and
            // the screen returns to Y5; any other result closes the progress and shows a message.
            if (result == 0) {
                HFModesManager.sendMessageDelayed(null, 2275, null, null, 0L);
                deleteAccreditState();
            } else {
                CldProgress.cancelProgress();
                CldModeUtils.showToast(R.string.common_network_abnormal);
            }

        }

    };

    CldMenuDialog.CldListItemClickListener clickListener = new CldMenuDialog.CldListItemClickListener() {

        @Override
        public void onBack() {
        }

        @Override
        public void onDialogItemClick(int position) {
        }
    };
    
    /**
     * The progress is closed before the toast and the switch to Y5, so it does not outlive this
     * screen.
     */
    private void deleteAccreditState() {
        CldProgress.cancelProgress();
        CldModeUtils.showToast(getResources().getString(R.string.delete_accredit_name_state));
        HFModesManager.returnToMode("Y5"); 
    }

    /**
     * The cancel callback is empty, so dismissing the progress triggers nothing here.
     */
    private void showProgress(String content) {
        CldProgress.showProgress(content, new CldProgress.CldProgressListener() {

            @Override
            public void onCancel() {
            }

        });
    }
    
    /**
     * 拨打电话
     * 
    */
    private void dialPhone(final String mobile) {
        // requestEach emits one Permission for CALL_PHONE. If it is granted, ACTION_DIAL opens the
        // dialer with the number filled in and does not place the call. If it is denied but a
        // rationale may be shown, a toast appears; a denial without a rationale does nothing.
        RxPermissions rxPermissions = new RxPermissions(HFModesManager.getMapMode());
        rxPermissions.requestEach(Manifest.permission.CALL_PHONE)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (permission.granted) {
                            // 用户已经同意该权限
                            Uri uri = Uri.parse("tel:" + mobile);
                            CldLog.i("czy", "dialPhone=" + uri);
                            Intent intent = new Intent(Intent.ACTION_DIAL, uri);

                            startActivity(intent);
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            CldModeUtils.showToast(R.string.perm_need_phone);
                        }
                    }
                });
    }

    /**
     * In edit state (KEY_ACCREDIT_ALTER_STATE true) the stored remarkState is shown; otherwise the
     * intent mark is. A non-empty remark clears lblNumber2 and fills the remark labels. An empty
     * one in edit state sets lblNumber2 to that empty text, while outside edit state lblNumber2
     * shows the phone. Example: no edit state and mark "A" give lbl = "A", lblNumber1 = "A" and
     * lblNumber2 = "".
     */
    private void showRemrak(HFLabelWidget lbl, int position) {
        if (CldSetting.getBoolean("KEY_ACCREDIT_ALTER_STATE")) {// 编辑 更新备注状态
            if (!TextUtils.isEmpty(CldSetting.getString("remarkState"))) {
                lblNumber2.setText("");
                setMarkStringLength(lbl, CldSetting.getString("remarkState"));
            } else {
                lblNumber2.setText(CldSetting.getString("remarkState"));
            }
        } else {// 非编辑状态下，备注默认显示跳转参数值
            if (!TextUtils.isEmpty(mark)) {
                lblNumber2.setText("");
                setMarkStringLength(lbl, mark);
            } else {
                lblNumber2.setText(phone);
            }
        }
    }

    /**
     * Writes the remark to lbl and lblNumber1 (the same label when called for group 0) and a phone
     * to lblNumber, using the phone field first and the stored mobile second. An empty string
     * changes nothing.
     */
    private void setMarkStringLength(HFLabelWidget lbl, String str) {
        String markStr = str.toString();
        if (!TextUtils.isEmpty(markStr)) {
            if (!TextUtils.isEmpty(phone)) {
                lblNumber.setText(phone);
            } else {
                lblNumber.setText(CldSetting.getString("mobile"));
            }
            lbl.setText(markStr);
            lblNumber1.setText(markStr);
        }
    }
    
    private void setAccreditTimeName(HFLabelWidget lbl) {
        CldLog.i("czy", "setAccreditTimeName=y6=timeout=" + timeOut);
        // The stored timeOut drives the text, not the field, so a value zeroed by message 2280
        // takes effect here even if the intent had a nonzero one.
        long timeout = CldSetting.getLong("timeOut");
        timeCompareValue = CldAccreditQueryCarUtil.setAccreditInfoUtil(timeout);
        // For a nonzero timeout the helper's text selects the suffix: hour suffix for text
        // containing "小时" or "分钟", day suffix for "2" or "6", the expired string for "0" and the
        // permanent string for "10". Any other text, or an empty one, leaves the label unchanged.
        if (timeout != 0) {
            if (!TextUtils.isEmpty(timeCompareValue)) {
                if (timeCompareValue.contains("小时")) {
                    lbl.setText(timeCompareValue + getResources().getString(R.string.accredit_detail_time_hour_two_name));
                } else if ("2".equals(timeCompareValue) || "6".equals(timeCompareValue)) {
                    lbl.setText(timeCompareValue + getResources().getString(R.string.accredit_detail_time_day_two_name));
                } else if (timeCompareValue.contains("分钟")) {
                    lbl.setText(timeCompareValue + getResources().getString(R.string.accredit_detail_time_hour_two_name));
                } else if (timeCompareValue.equals("0")) {
                    lbl.setText(getResources().getString(R.string.accredit_detail_time_permanent_expire_name));
                } else if (timeCompareValue.equals("10")) {
                    lbl.setText(getResources().getString(R.string.accredit_detail_time_permanent_two_name));
                }
            }

        } else {
            // With no timeout the permanent text is set first so every path ends with a label. A
            // stored alterTime of "1", "3" or "7" then maps to "23小时" plus the hour suffix, "2"
            // plus the day suffix, or "6" plus the day suffix. Any other non-empty value gives the
            // permanent text.
            String perminentStr = getResources().getString(R.string.accredit_detail_time_permanent_two_name);
            lbl.setText(perminentStr);
            if (!TextUtils.isEmpty(CldSetting.getString("alterTime"))) {
                if (CldSetting.getString("alterTime").equals("1")) {
                    lbl.setText("23小时" + getResources().getString(R.string.accredit_detail_time_hour_two_name));
                } else if (CldSetting.getString("alterTime").equals("3")) {
                    lbl.setText("2" + getResources().getString(R.string.accredit_detail_time_day_two_name));
                } else if (CldSetting.getString("alterTime").equals("7")) {
                    lbl.setText("6" + getResources().getString(R.string.accredit_detail_time_day_two_name));
                } else {
                    lbl.setText(getResources().getString(R.string.accredit_detail_time_permanent_two_name));
                }
            } else {
                lbl.setText(perminentStr);
            }
        }
    }

    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
        switch (event.eventType) {
            case HPWidgetEventType.eWidgetEventType_Key: {
                // Only the key-up of BACK is handled and returns true to consume it; key-down and
                // other events fall through to false. Logged out, the login flow runs and then
                // goes to Y5; logged in, the screen goes to Y5 directly.
                if (event.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK && event.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
                    if (!CldKAccountUtil.getInstance().isLogined()) {
                        returnCurrentPage(ACCREDIT_CHECK_MODE);
                    } else {
                        HFModesManager.returnToMode("Y5"); 
                    }
                    return true;
                }
                break;
            }
        }
        return false;
    }

    /**
     * Starts login through CldMoreUtil.clickUserCenter. Only a zero result routes by flag, and any
     * other result does nothing. Flags 4 and 5 return to Y6 itself, so the user repeats the tap
     * after logging in, while flags 2 and 3 open the same modes the logged-in paths open.
     * onReturnResult goes to mode "M".
     */
    private void returnCurrentPage(final int flag) {
        CldMoreUtil.clickUserCenter(new CldKAccountUtil.ICldLoginModeListener() {

            @Override
            public void onLoginResult(int result) {
                if (result == 0) {
                    Intent inent = new Intent();
                    if (flag == ACCREDIT_CHECK_MODE) {
                        HFModesManager.returnToMode("Y5"); 
                    } else if (flag == ACCREDIT_DELETE_SUCCEED) {
                        HFModesManager.returnToMode("Y6"); 
                    } else if (flag == ACCREDIT_PHONE_MODE) {
                        HFModesManager.returnToMode("Y6"); 
                    } else if (flag == ACCREDIT_TIME_MODE) {
                        inent.putExtra("timeOut", timeOut);
                        inent.putExtra("type", 1);
                        inent.setClass(getContext(), CldModeY4.class);
                        HFModesManager.createMode(inent, 0);
                    } else if (flag == ACCREDIT_UPDATE_REMARK_MODE) {// 更新备注
                        inent.setClass(getActivity(), CldModeY9.class);
                        HFModesManager.createMode(inent);
                    }
                }
            }

            @Override
            public void onReturnResult() {
                HFModesManager.returnToMode("M");
            }
        });
    }

    /**
     * Builds one intent per click, carrying the stored id when present. Group 2 opens the remark
     * editor, group 4 offers the dial dialog, group 6 opens the time screen, and other groups do
     * nothing.
     */
    class OnListGroupClickInterface implements HFExpandableListWidget.HFOnListGroupClickInterface {
        
        @Override
        public void OnClick(HFBaseWidget widget, HFLayerWidget layer, int groupPosition) {
            Intent inent = new Intent();
            if (!TextUtils.isEmpty(CldSetting.getString("id"))) {
                inent.putExtra("id", CldSetting.getString("id"));
            }

            // KEY_ACCREDIT_ALTER_MARK receives the intent mark only when a mark exists and edit
            // state is off; otherwise it is cleared to "".
            if (groupPosition == 2) {// 备注
                if (!TextUtils.isEmpty(mark)) {
                    if (CldSetting.getBoolean("KEY_ACCREDIT_ALTER_STATE")) {// 在编辑修改状态
                        CldSetting.put("KEY_ACCREDIT_ALTER_MARK", "");
                    } else {
                        CldSetting.put("KEY_ACCREDIT_ALTER_MARK", mark);
                    }

                } else {
                    CldSetting.put("KEY_ACCREDIT_ALTER_MARK", "");
                }
                // The intent class is set from getActivity(), so a detached fragment skips the
                // action entirely.
                if (getActivity() != null) {
                    if (!CldKAccountUtil.getInstance().isLogined()) {
                        returnCurrentPage(ACCREDIT_UPDATE_REMARK_MODE);
                    } else {
                        inent.setClass(getActivity(), CldModeY9.class);
                        HFModesManager.createMode(inent);
                    }
                }
            } else if (groupPosition == 4) {// 手机号
                // Without a ready SIM only a toast is shown; with a SIM but no stored mobile
                // nothing happens.
                if (CldPhoneManager.isSimReady()) {// 能获取到sim卡状态
                    if (!TextUtils.isEmpty(CldSetting.getString("mobile"))) {
                        if (!CldKAccountUtil.getInstance().isLogined()) {
                            returnCurrentPage(ACCREDIT_PHONE_MODE);
                        } else {
                            // Passing an empty id selects the dial variant of the dialog.
                            deleteOrDialPhoneAccreditDialog("", CldSetting.getString("mobile"));
                        }
                    }
                } else {
                    CldHotelDetailUtil.showToast("无sim卡");
                }

            } else if (groupPosition == 6) {// 车辆监控授权的时长
                if (!CldKAccountUtil.getInstance().isLogined()) {
                    returnCurrentPage(ACCREDIT_TIME_MODE);
                } else {
                    // Passes the timeOut field from the intent (0 when the extra was absent), not
                    // the stored value, together with type 1.
                    inent.putExtra("timeOut", timeOut);
                    inent.putExtra("type", 1);
                    inent.setClass(getContext(), CldModeY4.class);
                    HFModesManager.createMode(inent, 0);
                }
            }
        }
    }
    
    /**
     * Groups have no children (getChildCount is 0). getGroupData fills the labels inside the group
     * view it is given, chosen by position, and returns that same view.
     */
    private class AccreditDetailAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

        @Override
        public int getGroupCount() {
            return COUNT_LIST;
        }

        @Override
        public View getGroupData(int position, View view) {
            HFLayerWidget group = (HFLayerWidget) view;
            if (position == 0) {
                // Group 0 caches the labels that showRemrak and setMarkStringLength write to
                // later, including when group 2 is bound.
                lblNumber = (HFLabelWidget) CldModeUtils.findWidgetByName(group, "lblNumber");
                lblNumber1 = (HFLabelWidget) CldModeUtils.findWidgetByName(group, "lblNumber1");
                lblNumber2 = (HFLabelWidget) CldModeUtils.findWidgetByName(group, "lblNumber2");
                if (lblNumber1 != null) {
                    showRemrak(lblNumber1, position);
                }
            } else if (position == 2) {// 备注
                HFLabelWidget lblEmail2 = (HFLabelWidget) CldModeUtils.findWidgetByName(group, "lblEmail2");
                if (lblEmail2 != null) {
                    showRemrak(lblEmail2, position);
                }
            } else if (position == 4) {
                lblEmail1 = (HFLabelWidget) CldModeUtils.findWidgetByName(group, "lblEmail1");
                // Same precedence as setMarkStringLength: the intent phone first, then the stored
                // mobile.
                if (!TextUtils.isEmpty(phone)) {
                    lblEmail1.setText(phone);
                } else {
                    lblEmail1.setText(CldSetting.getString("mobile"));
                }

            } else if (position == 6) {
                HFLabelWidget lblTime = (HFLabelWidget) CldModeUtils.findWidgetByName(group, "lblTime");
                setAccreditTimeName(lblTime);
            }
            return view;
        }

        @Override
        public int getChildCount(int groupPosition) {
            return 0;
        }

        @Override
        public View getChildData(int groupPosition, int childPosition, View view) {
            return null;
        }

    }

    private class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        
        @Override
        public void onClick(HFBaseWidget widget) {
            switch (widget.getId()) {
                // The back button mirrors the hardware BACK handling in onMessageProc.
                case WIDGET_ID_BTN_BACK:
                    if (!CldKAccountUtil.getInstance().isLogined()) {
                        returnCurrentPage(ACCREDIT_CHECK_MODE);
                    } else {
                        HFModesManager.returnToMode("Y5"); 
                    }
                    break;
                case WIDGET_ID_BTN_EXCHANGE:
                    if (!CldKAccountUtil.getInstance().isLogined()) {
                        returnCurrentPage(ACCREDIT_DELETE_SUCCEED);
                    } else {
                        // Both stored values must be non-empty: the id selects the delete variant,
                        // and the mobile is shown inside the message. If either is missing, the
                        // tap does nothing.
                        if (!TextUtils.isEmpty(CldSetting.getString("id")) && !TextUtils.isEmpty(CldSetting.getString("mobile"))){
                            deleteOrDialPhoneAccreditDialog(CldSetting.getString("id"), CldSetting.getString("mobile"));
                        
                        }
                    }
                    break;
            default:
                break;
            }
        }
    }

}
