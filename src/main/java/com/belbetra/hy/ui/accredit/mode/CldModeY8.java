/*
 * Screen that sends a new monitoring authorization to an 11-digit phone number and lists the
 * authorizations that already exist. The list always has five fixed header rows (indices 0–4),
 * followed by one row per entry from CldKDeliveryAPI. Typing is filtered by a TextWatcher that
 * enables the send button only at exactly 11 characters. Sending maps the chosen duration to a
 * CldAuthTimeOut and calls addMonitorAuth; the result listener clears the field and reloads the
 * list through the handler on success. The linkman and timeParam values arrive as mode messages
 * from other screens and decide which stored duration is shown and sent.
 */
package com.belbetra.hy.ui.accredit.mode;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFBaseWidget.HFOnWidgetClickInterface;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFExpandableListWidget.HFExpandableAdapterWidget;
import cnv.hf.widgets.HFExpandableListWidget.HFOnListGroupClickInterface;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity.HFOnMessageInterface;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.share.mode.CldModeM83_S;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldProgress.CldProgressListener;
import com.belbetra.cm.util.more.CldMoreUtil;
import com.belbetra.cm.util.share.CldShareKUtil;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.cm.util.ucenter.CldKAccountUtil.ICldLoginModeListener;
import com.belbetra.log.CldLog;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.env.config.CldKConfigAPI;
import com.belbetra.ols.module.delivery.CldKDeliveryAPI;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam.CldAuthTimeOut;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam.CldMonitorAuth;
import com.belbetra.ols.tools.model.ICldResultListener;
import com.belbetra.setting.CldSetting;

import hmi.packages.HPWidgetEvent.HPWidgetEventArgument;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.ArrayList;
import java.util.List;

public class CldModeY8 extends BaseHFModeFragment {
    private static final int WIDGET_ID_BTN_BACK = 1;

    private static final int WIDGET_ID_BTN_SENDOUT = 2;

    private HMIOnCtrlClickListener mListener;

    private HFExpandableListWidget newAccreditList = null;

    private HFButtonWidget btnSendout;

    private HFEditWidget edtNumber;

    /**
     * Existing authorizations as returned by getMonitorAuthList; row N of the list widget at N >=
     * 5 shows entry N - 5.
     */
    private List<CldMonitorAuth> list;

    private CldAuthTimeOut time;

    private HFLabelWidget lblOtherQuestions;

    private HFLabelWidget lblAuthorized;

    private NewAccreditAdapter newAccreditAdapter;

    private String setDay;

    /**
     * Exact digit count a phone number must have: the send button is enabled only at this length,
     * and longer input is cut back to it.
     */
    private int mCountLength = 11;

    private int selectionEnd;

    private CldAccreditQueryCar accreditCar;

    private String TAG = "CldModeY8";

    /**
     * Set by mode message 2279 from the "linkman" setting; when true, the stored alterTimeParam
     * setting decides the duration, and skipAccreditTime resets it to false.
     */
    private boolean linkman;

    /**
     * Duration code from mode message 2278, read from the alterTimeParam setting; "1", "3" and "7"
     * are day counts, and any other value means permanent.
     */
    private String timeParam;

    /**
     * Intent flag that makes the first rendered authorization row reverse list once, then clears
     * itself and its stored setting.
     */
    private boolean skipNewAccredit;

    @Override
    protected boolean onInit() {
        // initControls must run first because updateData uses newAccreditList, which initControls
        // looks up; the adapter is attached only afterwards in initData.
        initControls();
        updateData();
        initIntent();
        initData();
        return super.onInit();
    }

    private void initIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            setDay = intent.getStringExtra("day");
            skipNewAccredit = intent.getBooleanExtra("skipNewAccredit", false);
        }
    }

    @Override
    protected boolean onReEnter() {
        // Re-reads the authorizations on return to this mode so that rows added or removed
        // elsewhere are shown.
        updateData();
        newAccreditList.notifyDataChanged();
        return super.onReEnter();
    }

    private void updateData() {
        // Also ends any progress dialog left over from addAccreditQueryCar, since a successful add
        // reaches here through MSG_UPDATEDATA.
        CldProgress.cancelProgress();
        list = new ArrayList<CldMonitorAuth>();
        list = CldKDeliveryAPI.getInstance().getMonitorAuthList();
        // Builds one item type per group: the five header rows map to their own constants 0–4, and
        // every authorization row gets type 5. For example, 3 authorizations give
        // [0,1,2,3,4,5,5,5], which matches getGroupCount's list.size() + 5.
        int[] itemtype = new int[list.size() + 5];
        itemtype[0] = CURRENT_MODE;
        itemtype[1] = ACCREDIT_CHECK_MODE;
        itemtype[2] = ACCREDIT_MOBILE_LINKMAN;
        itemtype[3] = ACCREDIT_TIME_MODE;
        itemtype[4] = ACCREDIT_NEW_SUCCEED;
        for (int i = 0; i < list.size(); i++) {
            itemtype[i + 5] = 5;
        }
        newAccreditList.setGroupIndexsMapping(itemtype);
        newAccreditList.notifyDataChanged();
    }

    @Override
    protected boolean initControls() {
        mListener = new HMIOnCtrlClickListener();
        setOnMessageListener(new HMIOnMessageListener());
        bindControl(WIDGET_ID_BTN_BACK, "btnLeft", mListener);
        bindControl(WIDGET_ID_BTN_SENDOUT, "btnSendout", mListener);
        newAccreditList = (HFExpandableListWidget)CldModeUtils
                        .findWidgetByName(this, "ListDetails");
        btnSendout = getButton(WIDGET_ID_BTN_SENDOUT);
        // Send starts disabled; the TextWatcher enables it once exactly 11 characters are entered.
        btnSendout.setEnabled(false);
        return true;
    }

    private void initData() {
        HFButtonWidget sendoutButton = (HFButtonWidget)CldModeUtils.findWidgetByName(this, "btnSendout");
        edtNumber = (HFEditWidget)CldModeUtils.findWidgetByName(this, "edtNumber");
        ((EditText)edtNumber.getObject()).setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.new_accredit_input_bg));
        // When a contact or a duration has been chosen, the number saved under phoneNumber is
        // restored into the field; otherwise that saved number is reset to empty.
        if (linkman || !TextUtils.isEmpty(timeParam)) {
            if (edtNumber != null) { // 最新手机号
                edtNumber.setText("" + CldSetting.getString("phoneNumber"));
            }
        } else {
            CldSetting.put("phoneNumber", "");
        }
        ((EditText)edtNumber.getObject()).addTextChangedListener(textlistener);
        sendoutButton.setText("发送");
        // The adapter is created only once and reused if initData runs again.
        if (newAccreditList != null) {
            if (newAccreditAdapter == null) {
                newAccreditAdapter = new NewAccreditAdapter();
            }
            newAccreditList.setAdapter(newAccreditAdapter);
            newAccreditList.notifyDataChanged();
            newAccreditList.setOnGroupClickListener(new OnListGroupClickInterface());
        }
    }

    private void addAccreditQueryCar() {
        if (linkman) {
            // In contact mode the duration comes from the stored alterTimeParam; otherwise it
            // comes from timeParam. In both branches "1"/"3"/"7" map to one, three and seven days,
            // and empty or any other value maps to permanent. For example, the "2" written by
            // accreditAging or skipAccreditTime becomes permanent.
            if (TextUtils.isEmpty(CldSetting.getString("alterTimeParam"))) {// 默认永久
                time = CldAuthTimeOut.permanent;
            } else if (CldSetting.getString("alterTimeParam").equals("1")) {
                time = CldAuthTimeOut.oneday;
            } else if (CldSetting.getString("alterTimeParam").equals("3")) {
                time = CldAuthTimeOut.threeday;
            } else if (CldSetting.getString("alterTimeParam").equals("7")) {
                time = CldAuthTimeOut.sevenday;
            } else {
                time = CldAuthTimeOut.permanent;
            }
        } else {
            if (TextUtils.isEmpty(timeParam)) {
                time = CldAuthTimeOut.permanent;
            } else if (timeParam.equals("1")) {
                time = CldAuthTimeOut.oneday;
            } else if (timeParam.equals("3")) {
                time = CldAuthTimeOut.threeday;
            } else if (timeParam.equals("7")) {
                time = CldAuthTimeOut.sevenday;
            } else {
                time = CldAuthTimeOut.permanent;
            }
        }
        // The authorization is sent with the field's number, an empty remark and the duration
        // chosen above.
        accreditCar = new CldAccreditQueryCar(edtNumber.getText().toString(), "", time);
        // The progress dialog stays up until listener cancels it on failure, or until updateData
        // cancels it after a success.
        showProgress(getResources().getString(R.string.add_accredit_show_progress_name));
        CldKDeliveryAPI.getInstance().addMonitorAuth(accreditCar.getPhoneNumber(),
                        accreditCar.getRemark(), accreditCar.getTimeOut(), listener);
    }

    /**
     * Keeps the number field to filtered characters with the cursor at the end, and caps the
     * length at mCountLength. The send button is enabled only when the length equals the cap.
     */
    TextWatcher textlistener = new TextWatcher() {
        int cou = 0;

        int selectionEnd = 0;

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

        }

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            // cou is overwritten with the final field length below, so afterTextChanged compares
            // the whole text length, not the size of the edit.
            cou = arg2 + arg3;
            String str = ((EditText)edtNumber.getObject()).getText().toString();
            String strnew = CldAccreditQueryCarUtil.stringFilter(str);
            // Replacing the text with the filtered version runs this watcher again on the cleaned
            // string; that only happens when stringFilter changed something.
            if (!str.equals(strnew)) {
                ((EditText)edtNumber.getObject()).setText(strnew);
            }
            ((EditText)edtNumber.getObject())
                            .setSelection(((EditText)edtNumber.getObject()).length());
            cou = ((EditText)edtNumber.getObject()).length();
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Typing a 12th digit gives cou 12, so characters 11 up to the cursor (at the end) are
            // deleted. The watcher then runs again on the 11-character text, which enables the
            // send button.
            if (cou > mCountLength) {
                CldModeUtils.showToast("手机号不能超过11位");
                s.delete(mCountLength,
                                selectionEnd = ((EditText)edtNumber.getObject())
                                                .getSelectionEnd());
                ((EditText)edtNumber.getObject()).setText(s.toString());
            } else if (cou == mCountLength) {
                // Exactly 11 characters enables sending; anything shorter disables it.
                btnSendout.setEnabled(true);
            } else {
                btnSendout.setEnabled(false);
            }
        }
    };

    /**
     * Handles the addMonitorAuth result code: 0 is success, 1070 and 20001 have their own
     * handling, and every other code shows the generic failure toast. Every branch ends the
     * progress dialog, the success branch doing so through updateData.
     */
    ICldResultListener listener = new ICldResultListener() {

        @Override
        public void onGetResult(int arg0) {
            CldLog.i("arg0=" + arg0);
            if (arg0 == 0) {
                CldModeUtils.showToast(getResources().getString(
                                R.string.accredit_succeed_name));
                CldSetting.put("is_new_accredit", true);
                // On success the refresh goes through the handler, which clears the field,
                // disables send and reloads the list.
                handler.sendEmptyMessage(MSG_UPDATEDATA);
            } else if (arg0 == 1070) {// 已经授权过不予二次授权
                CldProgress.cancelProgress();
                CldModeUtils.showToast(getResources().getString(
                                R.string.accredit_yes_succeed_name));
            } else if (arg0 == 20001) {// 登录操作
                CldProgress.cancelProgress();
                // After a login that succeeds, returnCurrentPage reopens this mode (Y8) so the
                // user can send again.
                returnCurrentPage(ACCREDIT_NEW_SUCCEED);
            } else {
                CldProgress.cancelProgress();
                CldModeUtils.showToast(getResources().getString(
                                R.string.accredit_fail_name));
            }
        }
    };

    private void showProgress(String msgA) {
        CldProgress.showProgress(msgA, new CldProgressListener() {

            @Override
            public void onCancel() {
            }
        });
    }

    private final int COUNT_LIST = 6;

    private final int MSG_UPDATEDATA = 0;

    /**
     * These indices name the five fixed list rows. They serve as group positions in getGroupData
     * and the click listener, as item types in updateData, and as the state passed to
     * returnCurrentPage to pick what happens after login.
     */
    private final int CURRENT_MODE = 0;// 当前页面

    private final int ACCREDIT_CHECK_MODE = 1;

    private final int ACCREDIT_MOBILE_LINKMAN = 2;// 手机联系人

    private final int ACCREDIT_TIME_MODE = 3;// 授权时长

    private final int ACCREDIT_NEW_SUCCEED = 4;// 发起新授权

    private final int MSG_MOBILE_LINKMAN = 100;

    /**
     * Created by a field initializer, so messages run on the looper of the thread that constructed
     * this mode; the result listener and the login callback post here instead of touching widgets
     * directly.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATEDATA:
                    // Clearing the field makes the watcher run with length 0, which also leaves
                    // send disabled.
                    edtNumber.setText("");// 清空
                    btnSendout.setEnabled(false);
                    updateData();
                    break;
                case MSG_MOBILE_LINKMAN:
                    getMobileLinkMan();
                    break;
            }
        }
    };

    private class NewAccreditAdapter implements HFExpandableAdapterWidget {
        /**
         * 该方法实现返回一级列表分组数目
         */
        @Override
        public int getGroupCount() {
            // Must match the length of the item type array built in updateData: five header rows
            // plus one per authorization.
            return list.size() + 5;
        }

        /**
         * 该方法实现返回二级列表分组的子条目数目
         */
        @Override
        public int getChildCount(int groupPosition) {
            // No group expands; every row is a plain header.
            return 0;
        }

        /**
         * 该方法实现返回一级列表索引位置对应的内容控件
         */
        @Override
        public View getGroupData(int groupPosition, View v) {
            // Only rows 1 and 3 and the authorization rows have content filled in here; rows 0, 2
            // and 4 keep their layout as is.
            HFLayerWidget accredithead = (HFLayerWidget)v;
            int size = list.size();
            switch (groupPosition) {
                case CURRENT_MODE:

                    break;
                case ACCREDIT_CHECK_MODE:
                    phoneLinkMan(accredithead);
                    break;
                case ACCREDIT_MOBILE_LINKMAN:
                    break;
                case ACCREDIT_TIME_MODE:
                    accreditAging(accredithead);
                    break;
                case ACCREDIT_NEW_SUCCEED:

                    break;
                default:
                    if (groupPosition > 4 && groupPosition < size + 5) {
                        // Reversal happens while the first authorization row is being drawn, so
                        // that row and every later one read the reversed order; the flag is
                        // cleared in memory and in settings so it runs only once.
                        if (skipNewAccredit) {
                            skipNewAccredit = false;
                            CldSetting.put("skipNewAccredit", false);
                            CldAccreditQueryCarUtil.reverse(list);
                        }
                        showAccreditPhone(accredithead, groupPosition);
                    }
                    break;
            }
            return v;
        }

        /**
         * Shows the remark of entry groupPosition - 5, falling back to its mobile number when the
         * remark is empty, and marks the row as authorized. The label fields are shared and end up
         * pointing at the last row drawn.
         */
        private void showAccreditPhone(HFLayerWidget accredithead, int groupPosition) {
            if (accredithead == null) {
                return;
            }
            lblOtherQuestions = (HFLabelWidget)CldModeUtils.findWidgetByName(
                            accredithead, "lblOtherQuestions");
            lblAuthorized = (HFLabelWidget)CldModeUtils.findWidgetByName(accredithead,
                            "lblAuthorized");
            if (list != null && !list.isEmpty()) {
                if (!TextUtils.isEmpty(list.get(groupPosition - 5).mark)) {
                    // Remarks longer than 11 characters keep the first 11 and get "..." appended;
                    // for example, a 15-character remark becomes 11 characters plus "...".
                    if (list.get(groupPosition - 5).mark.length() > 11) {
                        StringBuilder sb = new StringBuilder(
                                        list.get(groupPosition - 5).mark.toString());
                        sb.replace(11,
                                        list.get(groupPosition - 5).mark.toString()
                                                        .length(), "...");
                        lblOtherQuestions.setText(sb);
                    } else {
                        lblOtherQuestions
                                        .setText(list.get(groupPosition - 5).mark);
                    }
                } else {
                    lblOtherQuestions.setText(list.get(groupPosition - 5).mobile);
                }
            }
            // The status label is set even when list is empty, so a null lblAuthorized here would
            // throw.
            lblAuthorized.setText("已授权");
        }

        /**
         * 该方法实现返回二级列表索引位置对应的内容控件
         */
        @Override
        public View getChildData(int groupPosition, int childPosition, View v) {
            return null;
        }
    }

    /**
     * Labels row 1 as the phone-contacts entry; clicking that row opens the contact picker.
     */
    private void phoneLinkMan(HFLayerWidget v) {
        if (v == null) {
            return;
        }
        HFLabelWidget phoneLinkman = (HFLabelWidget)CldModeUtils.findWidgetByName(v,
                        "lblLinkman");
        if (phoneLinkman != null) {
            phoneLinkman.setText("手机联系人");
        }
    }

    /**
     * Labels row 3 with the current duration using the same code mapping as addAccreditQueryCar:
     * "1", "3" and "7" show day counts, and anything else shows permanent.
     */
    private void accreditAging(HFLayerWidget v) {
        if (v == null) {
            return;
        }
        HFLabelWidget accreditAging = (HFLabelWidget)CldModeUtils.findWidgetByName(v,
                        "lblPermanent");
        // In contact mode the stored alterTimeParam is shown, as addAccreditQueryCar sends it.
        String shownTime = linkman ? CldSetting.getString("alterTimeParam") : timeParam;
        if (!TextUtils.isEmpty(shownTime)) {
            if (shownTime.equals("1")) {
                accreditAging.setText("1天");
            } else if (shownTime.equals("3")) {
                accreditAging.setText("3天");
            } else if (shownTime.equals("7")) {
                accreditAging.setText("7天");
            } else {
                accreditAging.setText("永久");
            }
        } else {
            accreditAging.setText("永久");
            // Outside contact mode an empty duration is saved as "2", which every mapping in this
            // class treats as permanent.
            if (!linkman) {
                CldSetting.put("alterTimeParam", "2");
            }
        }
    }

    // **跳转授权时长页面**
    private void skipAccreditTime() {
        // Opens the duration screen (Y4) with type 0 and the current duration code as "day".
        // Contact mode always passes "2" and leaves contact mode, so later durations come from
        // timeParam again.
        Intent intent = new Intent();
        intent.putExtra("type", 0);
        if (linkman) {
            intent.putExtra("day", "2");
            linkman = false;
        } else {
            if (!TextUtils.isEmpty(timeParam)) {
                intent.putExtra("day", timeParam);
            } else {
                intent.putExtra("day", "2");
            }
        }
        intent.setClass(getContext(), CldModeY4.class);
        HFModesManager.createMode(intent, 0);
    }

    /**
     * Opens the phone contact picker (M83_S), tagged "accredit" so the picker knows where it was
     * opened from.
     */
    private void getMobileLinkMan() {
        Intent intent = new Intent();
        intent.setClass(HFModesManager.getCurrentContext(), CldModeM83_S.class);
        intent.putExtra("SKIP_PHONE_CONTACTER", "accredit");
        HFModesManager.createMode(intent, 0, "M83_S");
    }

    /**
     * Handles the back and send buttons. Both hide the soft keyboard first, and both stop early
     * when a check fails.
     */
    private class HMIOnCtrlClickListener implements HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget v) {
            int viewId = v.getId();
            switch (viewId) {
                case WIDGET_ID_BTN_BACK:
                    // **收起键盘**
                    CldInputMethodHelper.hideSoftInput();
                    // Back when logged out goes through the login flow with the check-mode state,
                    // which returns to Y5 if the login succeeds; a logged-in user returns to Y5
                    // directly.
                    if (!CldKAccountUtil.getInstance().isLogined()) {
                        returnCurrentPage(ACCREDIT_CHECK_MODE);
                    } else {
                        HFModesManager.returnToMode("Y5");
                    }
                    break;
                case WIDGET_ID_BTN_SENDOUT:
                    CldInputMethodHelper.hideSoftInput();
                    String mobileNum = edtNumber.getText().toString();
                    // Without a network connection the request is not attempted at all.
                    if (!CldNaviUtil.isNetConnected()) {
                        CldModeUtils.showToast(
                                        R.string.common_network_abnormal);
                        return;
                    }
                    // An empty field does nothing. A number goes through a format check and the
                    // configuration's isPhoneNum check, and each rejection shows its own toast.
                    if (!TextUtils.isEmpty(mobileNum)) {
                        if (!CldShareKUtil.checkPhoneNum(mobileNum)) {
                            CldModeUtils.showToast(getResources().getString(
                                                    R.string.callnavi_please_editphone));
                            return;
                        }
                        if (!CldKConfigAPI.getInstance().isPhoneNum(mobileNum)) {
                            CldModeUtils.showToast(
                                            getResources().getString(
                                                            R.string.accredit_fail_name));
                        } else if (list.size() == 0) {
                            // The add goes ahead unless the list already holds 15 authorizations,
                            // in which case the limit toast is shown instead.
                            addAccreditQueryCar();
                        } else if (list.size() != 15) {
                            addAccreditQueryCar();
                        } else if (list.size() == 15) {
                            CldModeUtils.showToast(getResources().getString(
                                            R.string.accredit_user_beyond_hint));
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Only rows 1 (contacts) and 3 (duration) respond to clicks. Both require login; if logged
     * out, the action runs only after returnCurrentPage reports a successful login.
     */
    class OnListGroupClickInterface implements HFOnListGroupClickInterface {
        @Override
        public void OnClick(HFBaseWidget widget, HFLayerWidget secondHeader,
                        int groupPosition) {
            switch (groupPosition) {
                case ACCREDIT_CHECK_MODE:
                    if (!CldNaviUtil.isNetConnected()) {
                        CldModeUtils.showToast(
                                        R.string.common_network_abnormal);
                        return;
                    }
                    // The contacts row also needs a network connection. After login, the picker is
                    // opened by posting MSG_MOBILE_LINKMAN to the handler.
                    if (!CldKAccountUtil.getInstance().isLogined()) { // 判断状态
                        returnCurrentPage(ACCREDIT_MOBILE_LINKMAN);
                    } else {
                        getMobileLinkMan();
                    }
                    break;
                case ACCREDIT_TIME_MODE:
                    if (!CldKAccountUtil.getInstance().isLogined()) { // 判断状态
                        returnCurrentPage(ACCREDIT_TIME_MODE);
                    } else {
                        skipAccreditTime();
                    }
                    break;
            }
        }
    }

    /**
     * Receives values set by other screens through settings: message 2279 reloads linkman and 2278
     * reloads timeParam. Both take effect the next time addAccreditQueryCar or accreditAging reads
     * them.
     */
    protected class HMIOnMessageListener implements HFOnMessageInterface {

        @Override
        public void OnHandleMessage(Context context, Message msg) {
            switch (msg.what) {
                case 2279:
                    linkman = CldSetting.getBoolean("linkman");
                    CldLog.i("==initintent==HMIOnMessageListener="
                                    + linkman);
                    break;
                case 2278:
                    timeParam = CldSetting.getString("alterTimeParam");
                    CldLog.i("==initintent==HMIOnMessageListener=timeParam=="
                                    + timeParam);
                    break;
            }
        }
    }

    @Override
    protected String getModeName() {
        return "Y8.lay";
    }

    @Override
    protected boolean initLayers() {
        return false;
    }

    /**
     * Opens the user-center login. Backing out of it returns to mode "M". A login result of 0
     * resumes the action tied to state; any other result does nothing.
     */
    private void returnCurrentPage(final int state) {
        CldMoreUtil.clickUserCenter(new  ICldLoginModeListener() {
            @Override
            public void onReturnResult() {
                HFModesManager.returnToMode("M");
            }

            @Override
            public void onLoginResult(int arg0) {
                if (arg0 == 0) {
                    if(state == ACCREDIT_CHECK_MODE){
                        HFModesManager.returnToMode("Y5");
                    }else if(state == ACCREDIT_MOBILE_LINKMAN){
                        // Opening the contact picker goes through the handler rather than being
                        // called here directly.
                        handler.sendEmptyMessage(MSG_MOBILE_LINKMAN);
                    }else if(state == ACCREDIT_TIME_MODE){
                        skipAccreditTime();
                    }else if(state == ACCREDIT_NEW_SUCCEED){
                        HFModesManager.returnToMode("Y8");
                    }
                }
            }
        });
    }

    @Override
    protected boolean onMessageProc(HPWidgetEventArgument event) {
        // key event, back key, key released
        if (event.eventType == HPWidgetEventType.eWidgetEventType_Key && event.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK
                && event.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
            // **收起键盘**
            CldInputMethodHelper.hideSoftInput();
            // Same as the back button: a logged-out user goes through login before returning to
            // Y5.
            if (!CldKAccountUtil.getInstance().isLogined()) {
                returnCurrentPage(ACCREDIT_CHECK_MODE);
            } else {
                HFModesManager.returnToMode("Y5");
            }
            // Returning true consumes the back key release so the default back handling does not
            // run as well.
            return true;
        }
        return false;
    }
}
