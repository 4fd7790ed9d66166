/*
 * Shows the share screen for one position or route and sends it to a contact, either through the
 * online K-share call or as an SMS. The item comes from the intent in getIntentsMessage and sets
 * Type, which every later step reads to pick the position or route bean. The recipient can come
 * from the recent-contacts table, from the system contact picker, or from the typed-contact mode;
 * onReEnter and the group click then ask the account service whether that recipient is registered.
 * That answer comes back as message 10148 and leads to confirm dialog 85 (online share) or 86
 * (SMS), which are handled in onDialogItemClick. The static PhoneNum, userName and kuid hold the
 * current recipient across these steps and mode switches, and each send, cancel or destroy resets
 * them.
 */
package com.belbetra.navicm.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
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

import com.belbetra.cm.navi.api.CldConvert;
import com.belbetra.cm.online.api.CldKclanCallBack;
import com.belbetra.cm.online.api.CldUserCenterUtil;
import com.belbetra.cm.util.CldTxtFileUtil;
import com.belbetra.log.CldLog;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.HMISearchUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.databases.CMDataBaseQuery;
import com.belbetra.navicm.entity.CldSharePosBean;
import com.belbetra.navicm.entity.CldShareRouteBean;
import com.belbetra.navicm.share.contact.CldRecentlyContact;
import com.belbetra.navicm.util.CldBitmapsHelper;
import com.belbetra.navicm.util.CldDialog;
import com.belbetra.ols.api.CldKAccountAPI;
import com.belbetra.ols.api.CldKConfigAPI;
import com.belbetra.ols.api.CldKPubAPI;
import com.belbetra.ols.sap.bean.CldSapKMParm;
import com.belbetra.ols.sap.bean.CldSapKPubParm;
import com.belbetra.setting.CldSetting;

import hmi.packages.HPDefine;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 描述：分享界面
 * 
 */  
public class CM_Mode_M481 extends BaseHFModeFragment implements HMIModeUtils.OnAlertSelectId {

    /**
     * Widget ids passed to HMIModeUtils.initControl and initLayer; HMIOnCtrlClickListener tells
     * the buttons apart by comparing sender.getId() with these values.
     */
    private static final int WIDGET_ID_BTN_SHARE_BACK = 1;
    private static final int WIDGET_ID_BTN_MYPHONECONTACT = 2;
    private static final int WIDGET_ID_BTN_MYSEARCHCONTACTS = 3;
    private static final int WIDGET_ID_LAY_MYSEARCHCONTACTS = 4;

    /**
     * Request code for the system contact picker; onActivityResult acts only on results that carry
     * this code.
     */
    private static final int PHONE_CONTACT_REQUESTCODE_ID = 1100;// 调用系统的通信录

    /**
     * Time of the last click that isFastDoubleClick accepted. It is static, so the one-second
     * window is shared by every instance of this screen.
     */
    private static long lastClickTime;
    /**
     * Account id of the current recipient. A value above 0 means the recipient is registered, and
     * it is passed to shareKCItem and stored with the recent contact. It is public and static, so
     * it outlives the screen until onDestroy or UnInit sets it back to 0.
     */
    public static long kuid = 0;
    private CldShareRouteBean cldShareRoute;
    private CldSharePosBean cldSharePos;
    private CldSapKMParm.SharePoiParm spp;
    private CldKclanCallBack mCldKclanCallBack;
    /**
     * Set by getIntentsMessage: 1 shares cldSharePos and 2 shares cldShareRoute. It is static, so
     * it keeps its last value when an intent carries neither extra.
     */
    private static int Type = 1; // 位置1，路线2
    /**
     * Settings key that stays false until the first time this screen opens; initSendStatus then
     * stores true.
     */
    public final static String KEY_SEND2KCode = "isFirstSend2KCode";
    /**
     * Phone or login text of the recipient being handled. It is static so it survives the trip to
     * the contact picker; onActivityResult fills it and onReEnter validates it and continues with
     * it.
     */
    public static String PhoneNum = "";
    private static String userName = "";

    /**
     * Handler codes: UPDATE_LV only hides the empty label, while UPDATE_LV_MORE also refreshes the
     * list. IS_NOT_CLD_AND_PHONE reports a recipient that is neither registered nor a phone
     * number.
     */
    private static final int UPDATE_LV = 110;
    private static final int UPDATE_LV_MORE = 111;
    private static final int IS_NOT_CLD_AND_PHONE = 112;
    /**
     * Maximum number of recent contacts that getContactsForList reads into the list.
     */
    private static final int perPage = 10;

    /**
     * Backing data for myAdapter. getContactsForList clears it and refills it from
     * RecentContactsTable, and group clicks index into it by group position.
     */
    private ArrayList<CldRecentlyContact> cldContacts = new ArrayList<CldRecentlyContact>();//存储最近联系人
    private CldKAccountAPI ckaapi;
    /**
     * Recipient that the share text and the SMS are addressed to. It is copied from PhoneNum
     * before a dialog is shown and cleared after each send or cancel.
     */
    private String towho = "";
    HMICOntactsAdapter myAdapter = new HMICOntactsAdapter();
    private HFExpandableListWidget mLstContacts;
    /**
     * Trimmed key last passed to isRegisterUser. The 10148 handler ignores any answer whose
     * loginName differs from it, so a late answer for an earlier recipient opens no dialog.
     */
    private String sendWho = null;
    /**
     * Set only by the dialog-89 send. While it is true, a successful position share does not touch
     * the recent-contacts table; the success path then sets it back to false.
     */
    private boolean isCar = false;

    private HFLabelWidget noResult;

    /**
     * A Handler built with no Looper binds to the looper of the thread that creates this fragment,
     * so toasts and progress changes posted here run on that thread even when they are sent from
     * network callbacks.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Message 9 is the send timeout. The dialog-85 and dialog-89 branches post it with a
            // delay, and a share result removes it before it fires; if it does fire, the progress
            // closes and a timeout toast appears.
            case IS_NOT_CLD_AND_PHONE:
                if (HFModesManager.isShowingProgress()) {
                    HFModesManager.closeProgress();
                }
                CldDialog.showToast(getContext(), "非示例导航注册用户!");
                break;
            case 9:
                HFModesManager.closeProgress();
                CldDialog.showToast(getContext(), "发送超时");
                break;
            case 10:
                CldDialog.showToast(getContext(), "信息有误,请确认!");
                break;
            // Hides the no-result label once the list holds at least one contact. The list itself
            // is not refreshed here.
            case UPDATE_LV:
                if (cldContacts.size() > 0 && noResult != null) {
                    noResult.setVisible(false);
                }
                break;
            case UPDATE_LV_MORE:
                if (cldContacts.size() > 0 && noResult != null) {
                    noResult.setVisible(false);
                }
                updateSendObjectList();
                break;
            // Both codes close any open progress dialog; 10147 also shows a toast.
            case 10146:
                if (HFModesManager.isShowingProgress()) {
                    HFModesManager.closeProgress();
                }
                break;
            case 10147:
                if (HFModesManager.isShowingProgress()) {
                    HFModesManager.closeProgress();
                }
                CldDialog.showToast(getContext(), "加载完毕");
                break;
            default:
                break;
            }
        };
    };

    @Override
    protected String getModeName() {
        // Layout resource that this mode loads.
        return "M481.lay";
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * 功能：初始化 参数：
     */
    @Override
    protected boolean onInit() {
        // Order matters. The intent is read first, so Type and the share bean are set before any
        // share text is built. ckaapi is assigned before initControls attaches the click handler
        // that can reach checkIsCldUser.
        getIntentsMessage();
        initSendStatus();
        ckaapi = CldKAccountAPI.getInstance();
        initControls();
        setOnMessageListener(new HMIOnMessageListener());
        return true;
    }

    /**
     * 功能：得到上一级的传递参数 参数：
     */
    private void getIntentsMessage() {
        // The position extra wins when both extras are present. When neither is present, both
        // beans stay null and Type keeps its previous static value.
        Intent intent = this.getIntent();
        if (intent.getSerializableExtra("sharePos") != null) {
            cldSharePos = (CldSharePosBean) intent.getSerializableExtra("sharePos");
            Type = 1;
        } else if (intent.getSerializableExtra("shareRoute") != null) {
            cldShareRoute = (CldShareRouteBean) intent.getSerializableExtra("shareRoute");
            Type = 2;
        }
    }

    /**
     * 功能：初始化发送状态 参数：
     */
    private void initSendStatus() {
        // On the first open the history layer and the contact list are hidden and the flag is
        // stored as true. On every later open only the intro layer "layFirst" is hidden.
        boolean isFirstSend2KCode = CldSetting.getBoolean(KEY_SEND2KCode, false);
        if (isFirstSend2KCode) {
            // 不是第一次使用
            HFLayerWidget mLayFirst = getLayer("layFirst");
            if (mLayFirst != null) {
                mLayFirst.setVisible(false);
            }
        }
        else {
            // 第一次使用
            HFLayerWidget mLayHistory = getLayer("layNavigationHistory");
            if (mLayHistory != null) {
                mLayHistory.setVisible(false);
            }
            HFExpandableListWidget mListObj = (HFExpandableListWidget) HMIModeUtils.findWidgetByName(this, "lstSendObject");
            if (mListObj != null) {
                mListObj.setVisible(false);
            }
            CldSetting.put(KEY_SEND2KCode, true);
        }

        // The SMS helper is created and initialised here and released in onDestroy; dialog 86 uses
        // it to send the SMS.
        mCldKclanCallBack = new CldKclanCallBack(NaviAppCtx.getAppContext());
        mCldKclanCallBack.init();
    }

    /**
     * 功能：初始化控件 参数：
     */
    private void initControls() {
        // One listener instance serves all three buttons; it switches on the widget id given here.
        HMIOnCtrlClickListener listener = new HMIOnCtrlClickListener();
        HMIModeUtils.initControl(WIDGET_ID_BTN_SHARE_BACK, this, "btnReturn", listener,
                true, true);

        HMIModeUtils.initControl(WIDGET_ID_BTN_MYPHONECONTACT, this, "btnPhoneContact", listener,
                true, true);
        HMIModeUtils.initControl(WIDGET_ID_BTN_MYSEARCHCONTACTS, this, "btnSearchContacts",
                listener, true, true);
        HMIModeUtils.initLayer(WIDGET_ID_LAY_MYSEARCHCONTACTS, this, "laySendObjectLst", true);

        // The label starts visible with its "no recent contacts" text. The handler hides it once
        // getContactsForList has loaded at least one row.
        noResult = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblFindNoResults");
        if (noResult != null) {
            noResult.setVisible(true);
            noResult.setText("无最近联系人");
        }

        mLstContacts = (HFExpandableListWidget) HMIModeUtils.findWidgetByName(this, "lstSendObject");
        // Rows are loaded before the adapter is attached, so the first getGroupCount call already
        // sees them.
        getContactsForList();
        if (cldContacts.size() == 0 && noResult != null) {
            noResult.setVisible(true);
        }

        if (mLstContacts != null) {
            mLstContacts.setAdapter(myAdapter);

            mLstContacts.setOnGroupClickListener(new HFExpandableListWidget.HFOnListGroupClickInterface() {

                @Override
                public void OnClick(HFBaseWidget sender, HFLayerWidget layer, int groupindex) {
                    // Debounces the click and checks network and login first. It then reads the
                    // contact's stored kuid from RecentContactsTable and takes one of three paths.
                    // A kuid above 0 opens send dialog 85 directly. A kuid of -1, the value UnInit
                    // writes, asks the server again. Any other value offers SMS dialog 86.
                    if (!isFastDoubleClick()) {
                        if (isCheckSendStatus()) {
                            PhoneNum = cldContacts.get(groupindex).getPhone();
                            userName = cldContacts.get(groupindex).getName();
                            towho = PhoneNum;
                            CMDataBaseQuery database = CMDataBaseQuery.getInstance();

                            if (database != null) {
                                Cursor recentCursor = database.query("RecentContactsTable",
                                        PhoneNum);
                                long kuids = 0;
                                if (recentCursor != null) {
                                    // Only the first matching row is used; its kuid column decides
                                    // the path below.
                                    recentCursor.moveToNext();
                                    kuids = recentCursor.getLong(recentCursor
                                            .getColumnIndex("kuid"));
                                    recentCursor.close();
                                }
                                String content = "";
                                if (!TextUtils.isEmpty(towho)) {
                                    content = getShareContent(towho);
                                }
                                HashMap<String, String> evtParam = new HashMap<String, String>();
                                evtParam.put("SHARE_TYPE", "最近联系人");
                                // For example, a stored kuids of 5 sets kuid to 5 and shows dialog
                                // 85. A stored -1 triggers checkIsCldUser. A stored 0 resets kuid
                                // and offers the SMS fallback when towho is a phone number.
                                if (kuids > 0) {
                                    kuid = kuids;
                                    HMIModeUtils.showAlert(
                                            getContext(),
                                            "K友指路",
                                            content,
                                            getContext().getResources().getStringArray(
                                                    R.array.send_data_to_adevice),
                                            CM_Mode_M481.this, 85, -1, false);
                                } else if (kuids == -1) {
                                    kuid = 0;

                                    // When the stored name is itself a phone number, the name is
                                    // the lookup key and the phone column is passed as the name;
                                    // otherwise the phone column is the key.
                                    if (!TextUtils.isEmpty(userName)
                                            && CldKConfigAPI.getInstance().isPhoneNum(
                                                    userName)) {
                                        checkIsCldUser(userName, PhoneNum);
                                    } else {
                                        checkIsCldUser(PhoneNum, userName);
                                    }
                                } else {
                                    kuid = 0;
                                    // A recipient that is not a phone number gets no dialog at
                                    // all, and the click ends here.
                                    if (CldKConfigAPI.getInstance().isPhoneNum(towho.trim())) {
                                        String sms = "无法发送消息到指定联系人(联系人尚未注册示例导航帐号)，是否改为短信发送?";
                                        HMIModeUtils.showAlert(getContext(),
                                                "",
                                                sms,
                                                getContext().getResources().getStringArray(
                                                        R.array.cloud_share_msg),
                                                CM_Mode_M481.this, 86, -1, false);
                                    }

                                    return;
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Rebuilds cldContacts from RecentContactsTable and reads at most perPage rows. With 3 rows
     * the first branch walks all 3; with 15 rows the else branch reads exactly 10. Rows with an
     * empty phone are skipped, so the list can end up shorter. It is synchronized because both
     * clicks and share callbacks call it.
     */
    private synchronized void getContactsForList() {
        CMDataBaseQuery database = CMDataBaseQuery.getInstance();
        if (database != null) {
            int totalContacts = CMDataBaseQuery.getInstance().getCount(
                    "RecentContactsTable");
            if (totalContacts > 0) {
                Cursor cursor = database.query("RecentContactsTable");
                if (cursor != null) {
                    try {
                        cldContacts.clear();
                        // removeMessages before each send collapses pending refreshes into one.
                        // UPDATE_LV is posted again after the database closes, so the label
                        // reflects the final list.
                        myHandler.removeMessages(UPDATE_LV);
                        myHandler.sendEmptyMessage(UPDATE_LV);                        
                        cursor.moveToFirst();
                        // The first branch is taken only when the cursor has a first row and no
                        // more than perPage rows; a larger cursor goes to the fixed ten-step loop.
                        if (cursor.moveToFirst() && cursor.getCount() <= perPage) {
                            while (!cursor.isAfterLast()) {
                                CldRecentlyContact cci = new CldRecentlyContact();

                                cci.setName(cursor.getString(cursor.getColumnIndex("name")));
                                cci.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
                                cci.setKuid(cursor.getLong(cursor.getColumnIndex("kuid")));
                                cci.setDate(cursor.getLong(cursor.getColumnIndex("date")));
                                if (!TextUtils.isEmpty(cci.getPhone())) {
                                    cldContacts.add(cci);
                                }
                                cursor.moveToNext();
                            }
                        } else {
                            for (int i = 0; i < perPage; i++) {
                                CldRecentlyContact cci = new CldRecentlyContact();
                                cci.setName(cursor.getString(cursor.getColumnIndex("name")));
                                cci.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
                                cci.setKuid(cursor.getLong(cursor.getColumnIndex("kuid")));
                                cci.setDate(cursor.getLong(cursor.getColumnIndex("date")));

                                if (!TextUtils.isEmpty(cci.getPhone())) {
                                    cldContacts.add(cci);
                                }
                                cursor.moveToNext();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            // The shared database handle is closed after every load, including when the table is
            // empty.
            database.close();                             
            myHandler.removeMessages(UPDATE_LV);
            myHandler.sendEmptyMessage(UPDATE_LV);
        }
    }

    // 开启的线程需要取消localPos，否则会崩溃
    protected synchronized void checkIsCldUser(String toWho, String name) {
        // Spaces are removed before the lookup. The same string is stored in sendWho, because the
        // 10148 handler matches the returned loginName against it.
        toWho = toWho.replaceAll(" ", "");
        sendWho = toWho;
        // The answer comes back as message 10148, as the account listener used to send it.
        ckaapi.isRegisterUser(sendWho, new CldKAccountAPI.ICldIsRegListener() {
            @Override
            public void onResult(int errCode, boolean isRegister, long kuid, String loginName) {
                // The bundle carries errCode, kuid and loginName. OnHandleMessage reads it from
                // msg.obj and uses -1 and 0 as the defaults for errCode and kuid.
                Bundle bundle = new Bundle();
                bundle.putInt("errCode", errCode);
                bundle.putLong("kuid", kuid);
                bundle.putString("loginName", loginName);
                HFModesManager.sendMessage(null, 10148, bundle, null);
            }
        });
    }

    /**
     * Builds the dialog text and also stamps toWho onto the active bean. A position gives three
     * lines: name, K code and area. A route gives "start-dest", then each via code followed by a
     * comma, then the total in km. For example, via codes {A, B} become "A,B,". Unlike the
     * overload below, it does not check the bean for null.
     */
    private String getShareContent(String toWho) {
        String contentShare = "";
        if (Type == 1) {
            cldSharePos.setToWho(toWho);
            contentShare = cldSharePos.getPosName() + "\n" + "K码:" + cldSharePos.getkCode() + "\n"
                    + "地址:" + cldSharePos.getAreaName();
        } else if (Type == 2) {
            cldShareRoute.setToWho(toWho);
            String pass = "";
            String passCode[] = cldShareRoute.getPassKCode();
            for (int i = 0; i < passCode.length; i++) {
                pass += passCode[i] + ",";
            }
            contentShare = cldShareRoute.getStartKCode() + "-" + cldShareRoute.getDesKCode() + "\n"
                    + "途径:" + pass + "\n" + "全程:" + cldShareRoute.getTotalDistance() + " km";
        }

        // This only normalises the result: a Type other than 1 or 2 returns "".
        if (TextUtils.isEmpty(contentShare)) {
            contentShare = "";
        }

        return contentShare;
    }

    /**
     * Builds the same text as the overload above but leaves toWho unset and returns "" when the
     * bean is null. It supplies the SMS body, the extra passed to M482, and the text of the 10148
     * dialog.
     */
    private String getShareContent() {
        String contentShare = "";
        if (Type == 1) {
            if (cldSharePos != null) {
                contentShare = contentShare + cldSharePos.getPosName() + "\n" + "K码:"
                        + cldSharePos.getkCode() + "\n" + "地址:" + cldSharePos.getAreaName();
            }
        } else if (Type == 2) {
            if (cldShareRoute != null) {
                String pass = "";
                String passCode[] = cldShareRoute.getPassKCode();
                for (int i = 0; i < passCode.length; i++) {
                    pass += passCode[i] + ",";
                }
                contentShare = contentShare + cldShareRoute.getStartKCode() + "-"
                        + cldShareRoute.getDesKCode() + "\n" + "途径:" + pass + "\n" + "全程:"
                        + cldShareRoute.getTotalDistance() + " km";
            }
        }

        if (TextUtils.isEmpty(contentShare)) {
            contentShare = "";
        }

        return contentShare;
    }

    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
        // The back key is handled only on key-up. It clears PhoneNum, closes any progress dialog
        // and leaves the mode, and the event counts as consumed. Every other event goes to the
        // base class.
        boolean result = true;
        if (event.getEventType() == HPWidgetEventType.eWidgetEventType_Key) {
            HPWidgetEvent.HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
            // 返回键抬起
            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (event.getEventSubtype() == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
                    PhoneNum = "";
                    if (HFModesManager.isShowingProgress()) {
                        HFModesManager.closeProgress();
                    }
                    HFModesManager.returnMode();
                    return result;
                }
            }
        }
        result = super.onMessageProc(event);
        return result;
    }

    @Override
    public void onDialogItemClick(int dialogType, int which) {
        switch (dialogType) {
        // SMS confirm: the recipient is moved into RecentContactsTable with the current kuid, the
        // SMS is sent to towho, the list is reloaded, and the mode returns.
        case 86:
            if (which == 0) {
                CMDataBaseQuery database = CMDataBaseQuery.getInstance();
                if (database != null) {
                    Cursor cursor = database.query(
                            "RecentContactsTable", PhoneNum);
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToNext();
                        String phone = cursor.getString(cursor.getColumnIndex("phone"));
                        if (!TextUtils.isEmpty(PhoneNum) && PhoneNum.equals(phone)) {
                            // The old row for this phone is deleted first, so the insert below
                            // re-adds the phone instead of adding a row beside it.
                            database.delete("RecentContactsTable", phone);
                        }
                    }
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                    if (!TextUtils.isEmpty(PhoneNum)) {
                        database.insertRecentContactsHistory(
                                "RecentContactsTable", PhoneNum, userName, kuid);
                    }

                    database.close();
                    // The recipient fields are cleared before sending, but towho is kept until
                    // after sendSMS, which addresses the message to it. The body from
                    // getShareContent() does not depend on the recipient.
                    PhoneNum = "";
                    userName = "";
                    kuid = 0;
                    if (mCldKclanCallBack != null) {
                        mCldKclanCallBack.sendSMS(towho, getShareContent());
                    }

                    towho = "";
                    getContactsForList();
                    myHandler.removeMessages(UPDATE_LV);
                    myHandler.sendEmptyMessage(UPDATE_LV);
                    NaviAppUtil.onUmengEvent("CMYUN_SHARE_SMS");
                    // 发送短信成功，返回
                    HFModesManager.returnMode();
                }
            } else {
                PhoneNum = "";
                userName = "";
                kuid = 0;
                towho = "";
            }
            break;
        // Same flow as dialog 85, with two differences: isCar is set so a successful position
        // share skips the recent table, and the timeout is 20 seconds. Without a network
        // connection, kuid is cleared too.
        case 89:
            if (which == 0) {
                if (NaviAppUtil.isNetConnected()) {
                    isCar = true;
                    HFModesManager.showProgress("正在发送...");
                    sendShareMessage(0);
                    myHandler.sendEmptyMessageDelayed(9, 20 * 1000);
                } else {
                    PhoneNum = "";
                    userName = "";
                    kuid = 0;
                    towho = "";
                    myHandler.removeMessages(9);
                    CldDialog.showToast(getContext(), "网络异常");
                }
            } else {
                PhoneNum = "";
                userName = "";
                kuid = 0;
                towho = "";
            }
            break;
        // Online send to a registered recipient. Progress is shown, the share starts, and message
        // 9 is armed for 15 seconds; the share result removes it. Unlike dialog 89, the no-network
        // and cancel paths keep kuid.
        case 85:
            if (which == 0) {
                if (NaviAppUtil.isNetConnected()) {
                    HFModesManager.showProgress("正在发送...");
                    sendShareMessage(1);
                    myHandler.sendEmptyMessageDelayed(9, 15 * 1000);
                } else {
                    PhoneNum = "";
                    userName = "";
                    towho = "";
                    myHandler.removeMessages(9);
                    CldDialog.showToast(getContext(), "网络异常");
                }
            } else {
                PhoneNum = "";
                userName = "";
                towho = "";
            }
            break;
        default:
            break;
        }
    }

    private void sendShareMessage(int uniqueIds) {
        if (Type == 1) {
            // The shared coordinates are the current map centre from getCenterWPoint, not
            // coordinates from cldSharePos. The name and K code in the log come from the bean and
            // that centre point.
            final HPDefine.HPWPoint wPoint = HMISearchUtils.getCenterWPoint(sysEnv);


            String poi = wPoint.getX() + "," + wPoint.getY();
            String poiName = cldSharePos.getPosName();
            // Names longer than 16 characters are cut. For example, a 20-character name becomes
            // its first 16 characters plus "...", which is 19 characters in total.
            if (poiName.length() > 16) {
                poiName = poiName.substring(0, 16) + "...";
            }
            spp = new CldSapKMParm.SharePoiParm(poiName, poi, kuid);
            // A compact timestamp such as yyyyMMddHHmmss goes into the log line, which is written
            // only when isTestVerson() is true.
            String datime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System
                    .currentTimeMillis()));
            String content = CldTxtFileUtil.setTxtContent(5, cldSharePos.getPosName(),
                    CldConvert.cld2Kcode(getSysEnv(), wPoint), datime, String.valueOf(kuid));
            try {
                //关闭外部版本日志
                if(NaviAppUtil.isTestVerson()){
                    CldLog.logToFile(NaviAppCtx.getSynchTxtFile(), content);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            List<CldSapKPubParm.CldShareItem> list = new ArrayList<CldSapKPubParm.CldShareItem>();
            CldSapKPubParm.CldShareItem item = new CldSapKPubParm.CldShareItem();
            item.name = spp.getName();
            item.type = 3;
            // spp.getPoi() is the "x,y" string built above; it is split back into the integer x
            // and y of the share item.
            String[] index = spp.getPoi().split(",");
            item.x = Integer.parseInt(index[0]);
            item.y = Integer.parseInt(index[1]);
            list.add(item );
            CldKPubAPI.getInstance().shareKCItem(3, kuid, list, new CldKPubAPI.ICldResultListener() {
                
                @Override
                public void onGetResult(int errCode) {
                    // errCode 0 is the success branch; any other value shows the failure toast.
                    // Both outcomes end with returnMode.
                    if (errCode == 0) {
                        String datime = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒")
                        .format(new Date(System.currentTimeMillis()));
                        String content = "K友指路成功："
                                + CldTxtFileUtil.setTxtContent(5, cldSharePos.getPosName(),
                                        CldConvert.cld2Kcode(getSysEnv(), wPoint), datime,
                                        String.valueOf(kuid));
                        try {
                            //关闭外部版本日志
                            if(NaviAppUtil.isTestVerson()){
                                CldLog.logToFile(NaviAppCtx.getSynchTxtFile(), content);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A share started from dialog 89 (isCar true) leaves RecentContactsTable
                        // untouched; every other share moves the recipient to a fresh row, as the
                        // SMS path does.
                        if (!isCar) {
                            CMDataBaseQuery database = CMDataBaseQuery.getInstance();
                            if (database == null) {
                                return;
                            }
                            Cursor cursor = database.query(
                                    "RecentContactsTable", PhoneNum);
                            if (cursor != null && cursor.getCount() > 0) {
                                cursor.moveToNext();
                                String phone = cursor.getString(cursor.getColumnIndex("phone"));
                                if (!TextUtils.isEmpty(PhoneNum) && PhoneNum.equals(phone)) {
                                    database.delete("RecentContactsTable", phone);
                                }
                            }
                            if (cursor != null && !cursor.isClosed()) {
                                cursor.close();
                            }
                            if (!TextUtils.isEmpty(PhoneNum)) {
                                database.insertRecentContactsHistory(
                                        "RecentContactsTable", PhoneNum, userName,
                                        kuid);
                            }
                            database.close();
                        }
                        // The recipient is reset before the list reload, the pending timeout is
                        // removed, and the progress dialog is closed before the success toast.
                        isCar = false;
                        PhoneNum = "";
                        userName = "";
                        kuid = 0;
                        towho = "";
                        getContactsForList();
                        myHandler.removeMessages(UPDATE_LV);
                        myHandler.sendEmptyMessage(UPDATE_LV);
                        myHandler.removeMessages(9);
                        if (HFModesManager.isShowingProgress()) {
                            HFModesManager.closeProgress();
                        }
                        CldDialog.showToast(getContext(), "分享成功");
                        PhoneNum = "";
                        userName = "";
                        kuid = 0;
                        towho = "";
                        NaviAppUtil.onUmengEvent("CMYUN_SHARE_SUC");
                    } else {
                        HFModesManager.closeProgress();
                        myHandler.removeMessages(9);
                        CldDialog.showToast(getContext(), "分享失败");
                        PhoneNum = "";
                        userName = "";
                        towho = "";
                    }
                    // Runs after both success and failure, so the mode always closes once the
                    // server answers.
                    HFModesManager.returnMode();
                }
            });
        } else if (Type == 2) {
            new CldSapKMParm.ShareRouteParm("", shareKCoeToString(cldShareRoute.getStartKCode()),
                    shareKCoeToString(cldShareRoute.getDesKCode()),
                    shareKCoeToString(cldShareRoute.getPassKCode()), "",
                    cldShareRoute.getChooseRouteType(), 1, 1,
                    String.valueOf(cldShareRoute.getMapVersion()), kuid);

            List<CldSapKPubParm.CldShareItem> list = new ArrayList<CldSapKPubParm.CldShareItem>();
            CldSapKPubParm.CldShareItem item = new CldSapKPubParm.CldShareItem();
            item.name = spp.getName();
            item.type = 3;
            String[] index = spp.getPoi().split(",");
            item.x = Integer.parseInt(index[0]);
            item.y = Integer.parseInt(index[1]);
            list.add(item );
            CldKPubAPI.getInstance().shareKCItem(3, kuid, list, new CldKPubAPI.ICldResultListener() {
                
                @Override
                public void onGetResult(int errCode) {
                    // Route success updates the recent table on every success, with no isCar
                    // check. It also leaves kuid as it was, while the position path resets it.
                    if (errCode == 0) {
                        CMDataBaseQuery database = CMDataBaseQuery.getInstance();
                        if (database == null) {
                            return;
                        }
                        Cursor cursor = database.query(
                                "RecentContactsTable", PhoneNum);
                        if (cursor != null && cursor.getCount() > 0) {
                            cursor.moveToNext();
                            String phone = cursor.getString(cursor.getColumnIndex("phone"));
                            if (!TextUtils.isEmpty(PhoneNum) && PhoneNum.equals(phone)) {
                                database.delete("RecentContactsTable", phone);
                            }
                        }
                        if (cursor != null && !cursor.isClosed()) {
                            cursor.close();
                        }
                        if (!TextUtils.isEmpty(PhoneNum)) {
                            database.insertRecentContactsHistory(
                                    "RecentContactsTable", PhoneNum, userName,
                                    kuid);
                        }

                        database.close();
                        PhoneNum = "";
                        userName = "";
                        towho = "";
                        getContactsForList();
                        myHandler.removeMessages(UPDATE_LV);
                        myHandler.sendEmptyMessage(UPDATE_LV);
                        myHandler.removeMessages(9);
                        if (HFModesManager.isShowingProgress()) {
                            HFModesManager.closeProgress();
                        }
                        CldDialog.showToast(getContext(), "分享成功");
                        PhoneNum = "";
                        userName = "";
                        towho = "";
                        NaviAppUtil.onUmengEvent("CMYUN_SHARE_SUC");
                    } else {
                        HFModesManager.closeProgress();
                        myHandler.removeMessages(9);
                        CldDialog.showToast(getContext(), "分享失败");
                        PhoneNum = "";
                        userName = "";
                        towho = "";
                        
                    }
                    HFModesManager.returnMode();
                }
            });
        }
    }

    /**
     * Converts one K code to world coordinates through the common API and returns them as "x,y".
     */
    private String shareKCoeToString(String kCode) {
        HPDefine.HPWPoint point = NaviAppCtx.getHPSysEnv().getCommonAPI().kCodeToWorld(kCode);
        return point.getX() + "," + point.getY();
    }

    /**
     * Joins each converted point as "x,y;", so two codes give "x1,y1;x2,y2;" with a trailing
     * semicolon, and an empty array gives "".
     */
    private String shareKCoeToString(String kCode[]) {
        String start = "";
        for (int j = 0; j < kCode.length; j++) {
            HPDefine.HPWPoint point = NaviAppCtx.getHPSysEnv().getCommonAPI().kCodeToWorld(kCode[j]);
            start += point.getX() + "," + point.getY() + ";";
        }
        return start;
    }

    /**
     * exType is set only when isCheckSendStatus passes, so the analytics event with SHARE_TYPE is
     * recorded only for an attempted share and never for the back button.
     */
    class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget sender) {
            String exType = null;
            switch (sender.getId()) {
            case WIDGET_ID_BTN_SHARE_BACK:
                HFModesManager.returnMode();
                break;
            case WIDGET_ID_BTN_MYPHONECONTACT:
                if (isCheckSendStatus()) {
                    exType = "手机联系人";
                    Intent intentPhone;
                    try {
                        // Opens the system contact picker. Its result comes back to
                        // onActivityResult under PHONE_CONTACT_REQUESTCODE_ID, and any exception
                        // while starting it shows a permission toast.
                        intentPhone = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        getActivity().startActivityForResult(intentPhone,
                                PHONE_CONTACT_REQUESTCODE_ID);
                    } catch (Exception e) {
                        CldDialog.showToast(getContext(), "无权限访问手机联系人,请开启权限");
                    }
                }
                break;
            case WIDGET_ID_BTN_MYSEARCHCONTACTS:
                if (isCheckSendStatus()) {
                    exType = "输入联系人";
                    // The typed-contact mode receives the prepared share text in the
                    // "contentShare" extra.
                    Intent intent = new Intent(getActivity(), CM_Mode_M482.class);
                    intent.putExtra("contentShare", getShareContent());
                    HFModesManager.createMode(intent);
                }
                break;
            default:
                break;
            }
            if (exType != null) {
                HashMap<String, String> evtParam = new HashMap<String, String>();
                evtParam.put("SHARE_TYPE", exType);
                NaviAppUtil.onUmengEvent("CMYUN_SHARE", evtParam);
            }
        }
    }

    /**
     * Handles the registration answer only when loginName matches sendWho. errCode 101 stores the
     * returned kuid and opens send dialog 85. Any other code offers the SMS dialog when PhoneNum
     * is a phone number; otherwise the recipient is cleared and IS_NOT_CLD_AND_PHONE is posted.
     */
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context context, Message msg) {
            switch (msg.what) {

            case 10148:// 是否是注册用户
                Bundle bundle = (Bundle) msg.obj;
                int errCode = bundle.getInt("errCode", -1);
                long kUid = bundle.getLong("kuid", 0);
                String loginName = bundle.getString("loginName");
                if (!TextUtils.isEmpty(sendWho) && sendWho.equals(loginName)) {
                    String content = getShareContent();
                    if (errCode == 101) {
                        kuid = kUid;
                        HMIModeUtils.showAlert(getContext(), "K友指路", content, getContext()
                                        .getResources()
                                        .getStringArray(
                                                R.array.send_data_to_adevice),
                                CM_Mode_M481.this, 85, -1, false);
                    }
                    else {
                        // towho comes from PhoneNum, not sendWho, so the SMS goes to the phone
                        // number even when the lookup key was the contact name.
                        towho = PhoneNum;
                        if (CldKConfigAPI.getInstance().isPhoneNum(towho)) {
                            String sms = "无法发送消息到指定联系人(联系人尚未注册示例导航帐号)，是否改为短信发送?";
                            HMIModeUtils.showAlert(getContext(),
                                    "",
                                    sms,
                                    getContext().getResources().getStringArray(
                                            R.array.cloud_share_msg),
                                    CM_Mode_M481.this, 86, -1,false);

                        }
                        else {
                            PhoneNum = "";
                            userName = "";
                            myHandler.removeMessages(9);
                            myHandler.sendEmptyMessage(IS_NOT_CLD_AND_PHONE);
                        }
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case PHONE_CONTACT_REQUESTCODE_ID:
            try {
                // -1 is the value of Activity.RESULT_OK, so only a completed pick is read.
                if (resultCode == -1 && data != null && ("").equals(data) == false) {
                    Uri contactData = data.getData();
                    // Queries the picked contact URI and passes the first row to getContactPhone,
                    // which resolves the contact's actual phone numbers.
                    Cursor cursor = getActivity().managedQuery(contactData, null, null, null, null);
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        CldRecentlyContact cldC = getContactPhone(cursor);
                        if (cldC != null) {
                            if (!TextUtils.isEmpty(cldC.getPhone())) {
                                // Only the spaces are removed here, and no lookup starts.
                                // onReEnter then reads PhoneNum, validates it and asks the server.
                                PhoneNum = cldC.getPhone().replaceAll(" ", "");
                                if (!TextUtils.isEmpty(cldC.getName())) {
                                    userName = cldC.getName();
                                }
                                break;
                            }

                            else {
                                // Message 10 shows the "information incorrect" toast when the
                                // picked contact yields no usable phone.
                                myHandler.sendEmptyMessage(10);
                            }
                        }

                    }
                }
            } catch (Exception e) {
                CldDialog.showToast(getContext(), "请开启权限");
            }
            break;
        }
    }

    /**
     * Returns a contact with at most one phone. If HAS_PHONE_NUMBER is 0, it returns an empty
     * contact. Otherwise it queries every phone row for the contact id, joins the numbers with
     * commas, and takes the display name from the last row.
     */
    private CldRecentlyContact getContactPhone(Cursor cursor) {
        CldRecentlyContact cc = new CldRecentlyContact();
        int phoneColumn = cursor
                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER);
        int phoneNum = cursor.getInt(phoneColumn);
        if (phoneNum > 0) {
            // 获得联系人的ID号
            int idColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID);
            String contactId = cursor.getString(idColumn);
            // 获得联系人电话的cursor
            Cursor phone = getActivity().getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, null, null);
            String phones = "";
            if (phone.moveToFirst()) {
                for (; !phone.isAfterLast();) {
                    int index = phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    int nameindex = phone
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                    String phoneNumber = phone.getString(index);
                    phones = phones + phoneNumber + ",";

                    cc.setName(phone.getString(nameindex));
                    phone.moveToNext();
                }
                // The scan runs from last to first, strips spaces and dashes, and lets each valid
                // number overwrite newPhone, so the earliest valid number in query order wins.
                // With numbers [A valid, B invalid, C valid], C is set first, B posts message 10,
                // and A ends up as the phone.
                String[] phoness = phones.split(",");
                String newPhone = "";
                for (int i = phoness.length; i > 0; i--) {
                    String phoneStr = phoness[i - 1];
                    phoneStr = phoneStr.replaceAll(" ", "");
                    phoneStr = phoneStr.replaceAll("-", "");
                    if (CldKConfigAPI.getInstance().isPhoneNum(phoneStr)
                            && !TextUtils.isEmpty(phoneStr)) {
                        newPhone = phoneStr;
                    } else {
                        myHandler.sendEmptyMessage(10);
                    }
                }
                // When no number passes isPhoneNum, the phone stays unset and onActivityResult
                // treats the contact as having no phone.
                if (!TextUtils.isEmpty(newPhone)) {
                    cc.setPhone(newPhone);
                }

                if (!phone.isClosed() && phone != null) {
                    phone.close();
                }
                return cc;
            }
        }
        return cc;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

  //  返回时调用
    @Override
    protected boolean onReEnter() {
        // Runs when the mode is re-entered and continues with any recipient left in PhoneNum. A
        // phone value 14 characters long loses its first three characters and one 13 characters
        // long loses its first two, so either way an 11-character value remains.
        try {
            if (!TextUtils.isEmpty(PhoneNum)) {
                PhoneNum = PhoneNum.replaceAll(" ", "");
                if (CldKConfigAPI.getInstance().isPhoneNum(PhoneNum) && PhoneNum.length() == 14) {
                    PhoneNum = PhoneNum.substring(3); // 将+86 去掉
                }
                if (CldKConfigAPI.getInstance().isPhoneNum(PhoneNum) && PhoneNum.length() == 13) {
                    PhoneNum = PhoneNum.substring(2); // 将86 去掉
                }
             
                // Input is rejected when it is empty, or when it is none of a phone number, an
                // email address, an isNoChar match or Chinese text.
                if (!CldKConfigAPI.getInstance().isPhoneNum(PhoneNum)
                        && !CldBitmapsHelper.isEmail(PhoneNum)
                        && !CldBitmapsHelper.isNoChar(PhoneNum)
                        && !CldBitmapsHelper.isChinese(PhoneNum)
                        || TextUtils.isEmpty(PhoneNum)) {
                    // A rejected value clears the pending recipient, so no lookup starts.
                    PhoneNum = "";
                    userName = "";
                    if (PhoneNum.length() > 0
                            || !CldBitmapsHelper.isNoChar(PhoneNum)) {
                        myHandler.sendEmptyMessage(10);
                    }
                } else {
                    // 根据手机号查询用户名
                    if (CldKConfigAPI.getInstance().isPhoneNum(PhoneNum)
                            && TextUtils.isEmpty(userName)) {
                        // 根据手机号码查询到对应的姓名
                        String[] projection = { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                                ContactsContract.CommonDataKinds.Phone.NUMBER };
                        Cursor cursor = getActivity().getContentResolver()
                                .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
                                        ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?",
                                        new String[] { PhoneNum }, null);

                        cursor.moveToFirst();
                        if (cursor != null && cursor.getCount() > 0) {
                            int nameFieldColumnIndex = cursor
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                            String name = cursor.getString(nameFieldColumnIndex);
                            userName = name;
                        }
                        cursor.close();
                    }

                    // The registration lookup runs only when the network is connected; its answer
                    // arrives as message 10148.
                    if (NaviAppUtil.isNetConnected()) {
                        
                        checkIsCldUser(PhoneNum, userName);
                    } else {
                        CldDialog.showToast(getContext(), "网络异常！");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The base re-enter handling runs in every case, including after an exception.
        return super.onReEnter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCldKclanCallBack != null) {
            mCldKclanCallBack.unInit();
        }
        if (kuid != 0) {
            kuid = 0;
        }
        PhoneNum = "";
        userName = "";
    };

    /**
     * Adapter that shows one group row per recent contact and supplies no child views.
     */
    private class HMICOntactsAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

        @Override
        public int getChildCount(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getChildData(int groupPosition, int childPosition, View listItem) {
            return null;
        }

        @Override
        public int getGroupCount() {
            return cldContacts.size();
        }

        /**
         * Fills one recent-contact row. With a name present, the name and phone labels are shown
         * and lblRecordAddress is hidden; with no name, the phone goes into lblRecordAddress
         * alone. The stored date, in milliseconds, is shown as yyyy-MM-dd HH:mm. The SMS icon
         * appears for any kuid of 0 or below, which includes the -1 that UnInit writes.
         */
        @Override
        public View getGroupData(int groupindex, View view) {
            HFLayerWidget lay = (HFLayerWidget) view;
            HFImageWidget image = (HFImageWidget) HMIModeUtils.findWidgetByName(lay, "imgRecord");
            HFLabelWidget lblName = (HFLabelWidget) HMIModeUtils.findWidgetByName(lay,
                    "lblRecordAddress1");
            HFLabelWidget lblPhoneNumber = (HFLabelWidget) HMIModeUtils.findWidgetByName(lay,
                    "lblRecordAddress2");
            HFLabelWidget lblEmail = (HFLabelWidget) HMIModeUtils.findWidgetByName(lay,
                    "lblRecordAddress");
            HFLabelWidget lblTime = (HFLabelWidget) HMIModeUtils.findWidgetByName(lay,
                    "lblRecordTime");
            String lblNameText = cldContacts.get(groupindex).getName();
            if (!TextUtils.isEmpty(lblNameText)) {
                if (lblEmail != null && lblName != null && lblPhoneNumber != null) {
                    lblEmail.setVisible(false);
                    lblName.setVisible(true);
                    lblPhoneNumber.setVisible(true);
                    lblName.setText(lblNameText);
                    lblPhoneNumber.setText(cldContacts.get(groupindex).getPhone());
                }

            } else {
                if (lblName != null && lblPhoneNumber != null && lblEmail != null) {
                    lblName.setVisible(false);
                    lblPhoneNumber.setVisible(false);
                    lblEmail.setVisible(true);
                    lblEmail.setText(cldContacts.get(groupindex).getPhone());
                }

            }

            long time = cldContacts.get(groupindex).getDate();
            Date date = new Date();
            date.setTime(time);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String timestr = sdf.format(date);
            if (lblTime != null) {
                lblTime.setText(timestr);
            }
            if (image != null && cldContacts.get(groupindex).getKuid() <= 0) {// 手机联系用户发送短信
                image.setVisible(true);
                image.setImageDrawable(getResources().getDrawable(R.drawable.send_msg));
            } else if (image != null) {
                image.setVisible(false);
            }

            return lay;
        }

    };

    /**
     * Returns true for a click within 1000 ms after the last accepted one. Rejected clicks leave
     * lastClickTime unchanged, so rapid taps do not extend the window. For example, with an
     * accepted click at t, a click at t+400 is rejected and one at t+1200 is accepted and stored.
     * A difference of 0 ms counts as not fast.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * 将最近联系人的kuid重置为-1，并清空当前发送对象
     */
    public static void UnInit() {
        CMDataBaseQuery database = CMDataBaseQuery.getInstance();
        if (database != null) {
            database.updateRecentContacts("RecentContactsTable", -1);
            database.close();
            if (kuid != 0) {
                kuid = 0;
            }
            PhoneNum = "";
            userName = "";
        }
    }

    /**
     * Returns true only when the network is connected and the user is logged in. Without a network
     * it shows a toast. When logged out, it opens M23 with this mode's name and the original
     * intent extras, so the share item survives the login, and it finishes this mode.
     */
    public boolean isCheckSendStatus() {
        if (NaviAppUtil.isNetConnected()) {
            if (!CldUserCenterUtil.getInstance(getApplication()).isLogined()) {
                Intent intent = new Intent(HFModesManager.getContext(),
                        CM_Mode_M23.class);
                intent.putExtra("shareModeM481", HFModesManager.getCurrentMode().getName());
                Bundle bundle = getIntent() == null ? null : getIntent().getExtras();
                if (bundle != null) {
                    intent.putExtras(bundle);
                }
                finish();
                HFModesManager.createMode(intent, 0);
                return false;
            }
         return true;          
        } else {
            CldDialog.showToast(getContext(), "网络异常");
        }
        return false;
    }

    /**
     * Makes the list widget read myAdapter again; the UPDATE_LV_MORE message reaches this method.
     */
    public void updateSendObjectList() {
        if (mLstContacts != null) {
            mLstContacts.notifyDataChanged();
        }
    }
}
