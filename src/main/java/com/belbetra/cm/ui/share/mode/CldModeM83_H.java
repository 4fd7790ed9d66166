/*
 * A contact picker for sharing a point of interest with a "K friend": it lists recent contacts
 * followed by phone-book contacts, and also accepts a typed user name, phone number or email. When
 * a target is chosen, its number is resolved to a registered account id, either from the local
 * database or by an account lookup. The point is then sent to that account, or, for an
 * unregistered phone number, sent as an SMS. Results come back as message codes on two paths:
 * system content changes go to mHandler, and share and registration results go to
 * HMIOnMessageListener. Both paths read and reset the shared cur_Kuid, cur_KuNum and cur_KuName,
 * then refresh the list.
 */
package com.belbetra.cm.ui.share.mode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.guide.CldGuideCommentUtils;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.share.CldContactDB;
import com.belbetra.cm.util.share.CldShareBean;
import com.belbetra.cm.util.share.CldShareContentMgr;
import com.belbetra.cm.util.share.CldShareKUtil;
import com.belbetra.cm.util.share.CldShareUtil;
import com.belbetra.cm.util.share.CldSysContact;
import com.belbetra.cm.util.share.ContactContentObservers;
import com.belbetra.cm.util.share.SMSContentObservers;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.module.account.CldKAccountAPI;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.ArrayList;
import java.util.List;

public class CldModeM83_H extends BaseHFModeFragment {
    private static final String TAG = "CldModeM83";

    /**
     * The point being shared. It is set only by initIntent when the intent carries "share_poi",
     * and is passed to every send call.
     */
    private CldShareBean.CldPoiInfoShare cldSharePos;
    /**
     * The observer is created fresh for each SMS send. mHandler removes it once the SMS-sent
     * message arrives.
     */
    private SMSContentObservers smsObservers;

    /**
     * Holds this fragment so that code inside the handler can pass it to
     * CldShareKUtil.getMobileContacts.
     */
    private CldModeM83_H mMode;

    private HFLayerWidget layLeft;
    private HFLabelWidget lblBook;
    private HFLabelWidget lblRecently;
    private HFLayerWidget layBook;
    private HFExpandableListWidget mListKFriends;
    private HMIKFriendAdapter kFriendAdapter;
    private ContactContentObservers contactobserver;

    private HFLayerWidget layList;
    private HFLayerWidget layInput;
    private HFLayerWidget layRecently;
    private HFEditWidget edtInput;
    private HFButtonWidget bntDetermine;

    /**
     * The request code for the system settings screen opened from the book button;
     * onActivityResult reloads contacts only for this code.
     */
    private final int CONNECT_REQUESTCODE = 110; // 请求连接设置
    private final int WIDGET_ID_BTN_BACK = 1;
    private final int WIDGET_ID_BTN_BOOK = 2;
    private final int WIDGET_ID_BTN_CONFIRM = 3;

    /**
     * Recent contacts read from CldContactDB. They fill list rows 0 to count_K - 1, and the
     * phone-book contacts in cldContacts follow them.
     */
    private List<CldSysContact> cldKFriends = new ArrayList<CldSysContact>();
    private List<CldSysContact> cldContacts = new ArrayList<CldSysContact>();
    /**
     * The current share target. cur_KuNum holds the normalised number or typed text, and cur_Kuid
     * is 0 until a registered account id is known; resetKFriendInfo clears all three.
     */
    private String cur_KuName = "";
    private String cur_KuNum;
    private long cur_Kuid = 0;

    /**
     * This handler receives the codes posted by the contact and SMS content observers, plus the
     * code sent by checkMobileRegisterUser.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A pending SMS recipient is stored under the negated phone number as its kuid.
                // Once that number has registered, the placeholder entry is deleted and saved
                // again under the real account id, which removes the "await" mark.
                case 238: { // 等待接收的联系人注册结果
                    Bundle mMsg_Bundle = (Bundle) msg.obj;
                    if (mMsg_Bundle != null) {
                        long mMsg_Kuid = mMsg_Bundle.getLong("kuid");
                        String mMsg_phone = mMsg_Bundle.getString("phone");
                        String mMsg_name = mMsg_Bundle.getString("name");
                        if (CldShareKUtil.checkPhoneNum(mMsg_phone)) {
                            long mPhone_Kuid = Long.parseLong(CldShareKUtil
                                    .getNormalPhoneNum(mMsg_phone));
                            CldContactDB.deletRecentlyContacts(-mPhone_Kuid);
                            CldContactDB.saveRecentlyContacts(mMsg_phone,
                                    mMsg_name, mMsg_Kuid, 0);
                        }
                        refreshListView();
                    }
                    break;
                }
                // The SMS observer is needed only until one send is seen, so it is unregistered
                // first. This stops later SMS changes from saving the target again.
                case 2160: { // 短信已发送
                    CldLog.i(TAG, "SMSSQLite changed---M83_SMS_SEND_CHANGE");

                    try {
                        if (smsObservers != null && getActivity() != null) {
                            getActivity()
                                    .getContentResolver()
                                    .unregisterContentObserver(smsObservers);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Saving with the negated number as kuid marks the entry as awaiting receipt.
                    // For example, phone "12345" is stored with kuid -12345, which getGroupData
                    // later negates back and matches against the phone.
                    String mPhone = CldShareKUtil.getNormalPhoneNum(cur_KuNum);
                    if (CldShareKUtil.checkPhoneNum(mPhone)) {
                        long mPhone_Kuid = Long.parseLong(mPhone);
                        CldContactDB.deletRecentlyContacts(-mPhone_Kuid);
                        CldContactDB.saveRecentlyContacts(mPhone, cur_KuName,
                                -mPhone_Kuid, 0);
                    }
                    resetKFriendInfo();
                    refreshListView();
                    break;
                }
                // The list is replaced rather than only cleared, so the adapter reads the new
                // phone-book contents on refreshListView.
                case 2159: { // 通讯录变化
                    cldContacts.clear();
                    cldContacts = CldShareKUtil.getMobileContacts(mMode);
                    CldLog.p("cldContacts---" + cldContacts.size());
                    refreshListView();
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected String getModeName() {
        return "M83.lay";
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    protected boolean onInit() {
        mMode = this;

        // When not logged in, the login mode is opened. LoginListener then returns from this mode
        // whether the login succeeds or is cancelled.
        if (!CldShareUtil.isLogin()) {
            CldKAccountUtil.getInstance().turnLoginMode(new LoginListener());
        }
        // The order matters: initIntent may leave the mode at once, and initDatas uses the widgets
        // that initControls looks up.
        initIntent();
        initControls();
        initDatas();

        return super.onInit();
    }

    /**
     * Only an intent tagged "share_poi" continues, taking the point from the static
     * CldShareUtil.cldSharePoi. A missing intent or any other tag returns from the mode.
     */
    private void initIntent() {
        String tagKey = "";
        if (getIntent() != null) {
            tagKey = getIntent().getStringExtra("share_tag");
        }
        if ("share_poi".equals(tagKey)) {
            cldSharePos = CldShareUtil.cldSharePoi;
        } else {
            HFModesManager.returnMode();
        }
    }

    @Override
    protected boolean initControls() {
        HMIOnCtrlClickListener listener = new HMIOnCtrlClickListener();
        bindControl(WIDGET_ID_BTN_BACK, "btnLeft", listener);
        bindControl(WIDGET_ID_BTN_BOOK, "btnBook", listener);
        bindControl(WIDGET_ID_BTN_CONFIRM, "btnTrue", listener);
        lblBook = getLabel("lblBook");
        lblRecently = getLabel("lblRecently");
        layBook = getLayer("layBook");
        layList = getLayer("layList");
        layLeft = getLayer("layLeft");
        layInput = getLayer("layInput");
        layRecently = getLayer("layRecently");
        // The confirm button starts disabled. EditTextWatcher enables it only while the input
        // holds text.
        bntDetermine = getButton(WIDGET_ID_BTN_CONFIRM);
        bntDetermine.setEnabled(false);

        edtInput = (HFEditWidget) CldModeUtils.findWidgetByName(this,
                "edtInput1");
        mListKFriends = (HFExpandableListWidget) CldModeUtils.findWidgetByName(
                this, "ListKFriends");

        // This routes mode messages, such as the share result codes, to HMIOnMessageListener.
        setOnMessageListener(new HMIOnMessageListener());
        return true;
    }

    /**
     * Loads both contact lists, sets which section layers are visible, attaches the list adapter
     * and listeners, and configures the input box for the send action.
     */
    private void initDatas() {
        layLeft.setVisible(false);
        layInput.setVisible(false);

        // This registers the phone-book observer. onReEnter and onClose unregister it, so
        // re-running onInit does not stack observers.
        registerContentObservers();

        // 最近聯係人
        cldKFriends.clear();
        cldKFriends = CldContactDB.getRecentlyContacts();
        for (CldSysContact c : cldKFriends) {
            CldLog.p("CldModeM83kuid" + c.getName() + "-" + c.getPhone() + "-"
                    + c.getIsReg() + "-" + c.getKuid());
        }
        if (cldKFriends != null && cldKFriends.size() > 0) {
            layRecently.setVisible(true);
        } else {
            layRecently.setVisible(false);
        }

        // 獲取通訊錄聯係人
        cldContacts.clear();
        cldContacts = CldShareKUtil.getMobileContacts(mMode);
        // An empty phone book while logged in is taken to mean contacts cannot be read. The
        // permission dialog is shown and the book layer stays visible, with its label hidden if
        // recent contacts exist.
        if (cldContacts.size() == 0 && CldShareUtil.isLogin()) {
            CldShareKUtil.setContactPermissionDialog();// 設置通訊錄訪問權限
            layBook.setVisible(true);
            if (cldKFriends != null && cldKFriends.size() > 0) {
                lblBook.setVisible(false);
            }
        } else {
            layBook.setVisible(false);
        }

        for (CldSysContact c : cldContacts) {
            CldLog.p("CldModeM83kuid" + c.getName() + "-" + c.getPhone() + "-"
                    + c.getIsReg() + "-" + c.getKuid());
        }

        // The whole list layer is hidden only when both sources are empty.
        int count = cldKFriends.size() + cldContacts.size();
        if (count == 0) {
            layList.setVisible(false);
        } else {
            layList.setVisible(true);
        }
        if (mListKFriends != null) {
            // The adapter reads cldKFriends and cldContacts directly. Reloads therefore only need
            // notifyDataChanged, not a new adapter.
            mListKFriends.setAdapter(new HMIKFriendAdapter());// 添加Adapter
            mListKFriends.notifyDataChanged();
            mListKFriends.setOnGroupClickListener(new KFriendGroupClickListener());
            ((ExpandableListView) mListKFriends.getObject())
                    .setOnScrollListener(new KuScrollListener());
        }

        if (edtInput != null) {
            CldShareKUtil.setEditWightClear(getContext(), edtInput);
            EditText editText = (EditText) edtInput.getObject();
            editText.setEnabled(true);
            editText.setFocusable(true);
            editText.requestFocus();
            editText.setHint("请输入K友用户名/手机/邮箱");
            editText.addTextChangedListener(new EditTextWatcher());

            // The keyboard send action does the same lookup as the confirm button, and also clears
            // the previous target first.
            editText.setImeOptions(EditorInfo.IME_ACTION_SEND);
            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId,
                        KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEND) {
                        CldInputMethodHelper
                                .hideSoftInput(CldModeM83_H.this.getActivity());
                        String kFriend_num = edtInput.getText().toString()
                                .trim();
                        CldLog.p("IME_ACTION_SEND---" + kFriend_num);
                        // Typed phone numbers are normalised before lookup. Other text, such as a
                        // user name or email, is used as typed, both as the number and as the
                        // display name.
                        if (!TextUtils.isEmpty(kFriend_num)) {
                            if (CldShareKUtil.checkPhoneNum(kFriend_num)) {
                                kFriend_num = CldShareKUtil
                                        .getNormalPhoneNum(kFriend_num);
                            }
                            resetKFriendInfo();
                            cur_KuNum = kFriend_num;
                            cur_KuName = kFriend_num;
                            isRegisterUser(cur_KuNum, cur_KuName); // 判断是否是注册用户
                        }

                    }
                    return false;
                }
            });

        }
    }

    /**
     * This watches ContactsContract.RawContacts, including descendant URIs.
     * ContactContentObservers reports changes through mHandler.
     */
    private void registerContentObservers() {
        contactobserver = new ContactContentObservers(getContext(), mHandler);
        try {
            if (getActivity() != null) {
                getActivity()
                        .getContentResolver()
                        .registerContentObserver(
                                ContactsContract.RawContacts.CONTENT_URI, true,
                                contactobserver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterContentObservers() {
        try {
            if (contactobserver != null && getActivity() != null) {
                getActivity().getContentResolver().unregisterContentObserver(
                        contactobserver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* 判断是否是注册用户 */
    public synchronized void isRegisterUser(final String kuNum,
            final String kuName) {
        // The lookup uses the field cur_KuNum, not the parameters, so callers must set it first.
        // The result is signalled with the codes that HMIOnMessageListener handles as 2150 and
        // 2151.
        CldKAccountAPI.getInstance().isRegisterUser(cur_KuNum,
                new CldKAccountAPI.ICldIsRegListener() {
                    @Override
                    public void onResult(int errCode, boolean isReg,
                            long kuid, String loginName) {
                        // On a match, the account id and login name replace the current target.
                        // Case 2150 then sends to that id.
                        if (isReg) {
                            cur_Kuid = kuid;
                            cur_KuNum = loginName;
                            CldShareKUtil.sendKuMessage(2150);
                        } else {
                            CldShareKUtil.sendKuMessage(2151);
                        }
                    }
                });
    }

    /**
     * The cleared values make later result codes inert: case 2150 sends only when cur_Kuid > 0,
     * and case 2151 needs a valid phone number.
     */
    private void resetKFriendInfo() {
        cur_Kuid = 0;
        cur_KuNum = "";
        cur_KuName = "";
    }

    /**
     * Re-reads recent contacts and updates which layers are visible. It leaves cldContacts
     * unchanged, so callers that need fresh phone-book data reload it first.
     */
    private void refreshListView() {

        cldKFriends.clear();
        cldKFriends = CldContactDB.getRecentlyContacts();
        int count_K = 0;
        int count_C = 0;
        count_K = cldKFriends == null ? 0 : cldKFriends.size();
        count_C = cldContacts == null ? 0 : cldContacts.size();
        // The book layer shows when there are no phone-book contacts, and its label shows when
        // there are no recent ones.
        layBook.setVisible(count_C == 0);
        lblBook.setVisible(count_K == 0);
        layRecently.setVisible((count_K + count_C > 0));

        if (mListKFriends != null) {
            mListKFriends.notifyDataChanged();
        }
    }

    /**
     * Moves each widget up by height, since top becomes top - height; a negative height moves it
     * down. For example, a top of 40 with height 20 becomes 20.
     */
    void changeHeight(int height, HFBaseWidget... mBaseWidgets) {
        HFWidgetBound mBound;
        for (HFBaseWidget mBase : mBaseWidgets) {
            mBound = mBase.getBound();
            mBound.setTop(mBound.getTop() - height);
            mBase.setBound(mBound);
        }
    }

    @Override
    public void onResume() {
        CldLog.p("CldModeM83onResume");
        super.onResume();
    }

    @Override
    protected boolean onReEnter() {
        CldLog.p("CldModeM83onReEnter");
        // onInit registers the contact observer again, so the existing one is removed first.
        unregisterContentObservers();
        onInit();
        // After reinitialising, the list is refreshed only if still logged in; otherwise the mode
        // is left.
        boolean isLogin = CldShareKUtil.checkLoginStatus();
        if (isLogin) {
            refreshListView();
        } else {
            HFModesManager.returnMode();
        }
        return super.onReEnter();
    }

    /**
     * The phone-book observer holds mHandler, so it is detached when the mode closes.
     */
    @Override
    protected boolean onClose() {
        unregisterContentObservers();
        return super.onClose();
    }

    @Override
    public void onDestroy() {
        CldLog.p("CldModeM83onDestroy");
        super.onDestroy();
        resetKFriendInfo();
    }

    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
        // 返回键抬起
        if (event.getEventType() == HPWidgetEventType.eWidgetEventType_Key) {
            HPWidgetEvent.HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
            // The target and any progress dialog are cleared
            // before leaving, so a late result has nothing to act on.
            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK
                    && event.getEventSubtype() == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
                resetKFriendInfo();
                CldProgress.cancelProgress();
                HFModesManager.returnMode();
                return true;
            }
        }
        return super.onMessageProc(event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After returning from the settings screen opened by the book button, the phone book is
        // read again in case access changed.
        if (requestCode == CONNECT_REQUESTCODE) {
            CldLog.p("onActivityResult---" + requestCode + "--" + resultCode);
            cldContacts.clear();
            cldContacts = CldShareKUtil.getMobileContacts(mMode);
            refreshListView();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returning false here leaves layer setup to the base class behaviour tied to this result.
     */
    @Override
    protected boolean initLayers() {
        return false;
    }

    /**
     * An expandable list with no children, used as a flat list. Group indexes below count_K map to
     * cldKFriends, and the rest map to cldContacts at index - count_K.
     */
    private class HMIKFriendAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
        private int count_K, count_C;

        @Override
        public int getGroupCount() {
            // The counts are cached here, and getGroupData relies on them, so group rows are built
            // from the sizes seen at the last getGroupCount call.
            count_K = cldKFriends.size();
            count_C = cldContacts.size();
            return count_C + count_K;
        }

        @Override
        public int getChildCount(int groupPosition) {
            return 0;
        }

        /**
         * Fills a recycled row layer: it picks the contact, shows a sort-key header at the start
         * of each letter group, chooses between the name-and-phone and single-line layouts, sets
         * the registered icon and the await label, and resizes the row when the header's
         * visibility changes.
         */
        @Override
        public View getGroupData(int groupindex, View view) {
            HFLayerWidget lay = (HFLayerWidget) view;
            final HFImageWidget imgKFriends = (HFImageWidget) CldModeUtils
                    .findWidgetByName(lay, "imgKFriends");
            HFLabelWidget lblName = (HFLabelWidget) CldModeUtils
                    .findWidgetByName(lay, "lblName");
            HFLabelWidget lblName1 = (HFLabelWidget) CldModeUtils
                    .findWidgetByName(lay, "lblName1");
            HFLabelWidget lblPhone = (HFLabelWidget) CldModeUtils
                    .findWidgetByName(lay, "lblPhone");
            HFLabelWidget lblAwait = (HFLabelWidget) CldModeUtils
                    .findWidgetByName(lay, "lblAwait");
            HFLabelWidget lblA = (HFLabelWidget) CldModeUtils
                    .findWidgetByName(lay, "lblA");
            HFImageWidget imgMiddleLine = (HFImageWidget) CldModeUtils
                    .findWidgetByName(lay, "imgMiddleLine");

            CldSysContact contactObj = null;
            if (groupindex < count_K) {
                contactObj = cldKFriends.get(groupindex);
                // Recent contacts never show a letter header.
                CldModeUtils.setWidgetVisible(false, lblA);
            } else if (groupindex < count_K + count_C) {
                contactObj = cldContacts.get(groupindex - count_K);
                String curSortKey = contactObj.getSortKey();
                // A header appears on the first phone-book row and wherever the sort key differs
                // from the row above. For keys A, A, B, headers show on rows one and three.
                if (groupindex == count_K) {
                    CldLog.p("curSortKey---" + curSortKey);
                    CldModeUtils.setWidgetVisible(true, lblA);
                    if (lblA != null) {
                        lblA.setText(curSortKey);
                    }
                } else {
                    CldSysContact preContact = cldContacts.get(groupindex
                            - count_K - 1);
                    String preSortKey = preContact.getSortKey();
                    CldLog.p("preSortKey---" + preSortKey);
                    if (!curSortKey.equals(preSortKey)) {
                        CldLog.p("curSortKey---" + curSortKey);
                        CldModeUtils.setWidgetVisible(true, lblA);
                        if (lblA != null) {
                            lblA.setText(curSortKey);
                        }
                    } else {
                        CldModeUtils.setWidgetVisible(false, lblA);
                    }
                }
            }
            if (contactObj != null) {
                String name = contactObj.getName();
                // Spaces are stripped from the phone number. A name equal to that number counts as
                // no name, so the number alone is shown in lblName1.
                String num = contactObj.getPhone().replace(" ", "");
                boolean mNameIsPhone = false;
                if (!TextUtils.isEmpty(num) && name.equals(num)) {
                    mNameIsPhone = true;
                }

                CldLog.p("contactObj---" + groupindex + "--name--" + name
                        + "num--" + num);
                if (lblName1 != null && lblName != null && lblPhone != null) {
                    if (TextUtils.isEmpty(name) || mNameIsPhone) {
                        lblName.setVisible(false);
                        lblPhone.setVisible(false);
                        lblName1.setVisible(true);
                        lblName1.setText(num);
                    } else {
                        lblName.setVisible(true);
                        lblPhone.setVisible(true);
                        lblName1.setVisible(false);
                        lblName.setText(name);
                        lblPhone.setText(num);
                    }
                }

                if (imgKFriends != null) {
                    imgKFriends.setVisible(false);
                    // For recent contacts, the icon depends on the stored kuid. For phone-book
                    // contacts, an account lookup runs each time the row is drawn, and any
                    // positive kuid makes the icon visible.
                    if (groupindex < count_K && contactObj.getKuid() > 0) {
                        imgKFriends.setVisible(true);
                    } else if (groupindex < count_K + count_C) {
                        CldKAccountAPI.getInstance().isRegisterUser(
                                contactObj.getPhone(),
                                new CldKAccountAPI.ICldIsRegListener() {
                                    @Override
                                    public void onResult(int errCode,
                                            boolean isReg, final long kuid,
                                            String loginName) {

                                        // The result is posted to the main looper, so the widget
                                        // is changed on the UI thread.
                                        new Handler(Looper.getMainLooper())
                                                .post(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        if (kuid > 0) {
                                                            imgKFriends
                                                                    .setVisible(true);
                                                        }
                                                    }
                                                });

                                    }
                                });
                    }
                }

                // The await state comes from the negated-phone convention. A contact whose kuid is
                // -N and whose phone is the string of N is still waiting for its SMS recipient to
                // register.
                long mKuid = 0 - contactObj.getKuid();
                boolean mIsAwait = contactObj.getPhone().equals(mKuid + "");
                CldModeUtils.setWidgetVisible(mIsAwait, lblAwait);
                if (lblAwait != null) {
                    lblAwait.setText("等待接收");
                }

                // For each awaiting row drawn, the registration is checked again. A registration
                // is reported to mHandler as case 238, which swaps in the real id.
                if (mIsAwait) {
                    CldShareKUtil.checkMobileRegisterUser(mHandler,
                            contactObj.getPhone(), contactObj.getName());
                }

                // The layer tag records whether the row was last laid out with the header ("show",
                // or empty for a new row) or without it ("hide"). This lets a recycled row shift
                // its children only once per change.
                String mTag = "";
                if (lay.getTag() != null) {
                    mTag = lay.getTag().toString();
                }
                if (lblA.getVisible() == false) {
                    if (CldRouteUtil.isEmpty(mTag) || "show".equals(mTag)) {
                        // Without a header, the row shrinks by the header's height, and the other
                        // widgets move up by that amount to fill the gap.
                        HFWidgetBound mBound = lay.getBound();
                        int mLayHeight = mBound.getHeight();
                        int mLayAHeight = lblA.getBound().getHeight();
                        AbsListView.LayoutParams params = (AbsListView.LayoutParams) lay
                                .getLayoutParams();
                        if (params == null) {
                            params = new AbsListView.LayoutParams(mBound.getWidth(),
                                    mLayHeight - mLayAHeight);
                        } else {
                            params.height = mLayHeight - mLayAHeight;
                        }
                        lay.setLayoutParams(params);
                        lblA.setVisible(false);
                        changeHeight(mLayAHeight, lblName, lblPhone, lblName1,
                                lblAwait, imgMiddleLine, imgKFriends);
                        lay.setTag("hide");
                    }

                } else {
                    if ("hide".equals(mTag)) {
                        HFWidgetBound mBound = lay.getBound();
                        int mLayHeight = mBound.getHeight();
                        // The negated height makes changeHeight move the widgets back down by the
                        // header's height.
                        int mLayAHeight = -lblA.getBound().getHeight();
                        AbsListView.LayoutParams params = (AbsListView.LayoutParams) lay
                                .getLayoutParams();
                        if (params == null) {
                            params = new AbsListView.LayoutParams(mBound.getWidth(),
                                    mLayHeight - mLayAHeight);
                        } else {
                            params.height = mLayHeight;
                        }
                        lay.setLayoutParams(params);
                        lblA.setVisible(true);
                        changeHeight(mLayAHeight, lblName, lblPhone, lblName1,
                                lblAwait, imgMiddleLine, imgKFriends);
                        lay.setTag("show");
                    }
                }
            }
            return lay;
        }

        /**
         * Rows have no children, so no child views are built.
         */
        @Override
        public View getChildData(int groupPosition, int childPosition, View listItem) {
            return null;
        }
    }

    class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget sender) {
            switch (sender.getId()) {
                case WIDGET_ID_BTN_BACK: { // 返回
                    CldInputMethodHelper.hideSoftInput(getActivity());
                    HFModesManager.returnMode();
                    break;
                }
                // The phone book is read again on each tap. When it is still empty, the system
                // settings screen is opened for a result, which onActivityResult handles.
                case WIDGET_ID_BTN_BOOK: { // 联系人
                    cldContacts.clear();
                    cldContacts = CldShareKUtil.getMobileContacts(mMode);
                    if (cldContacts.size() == 0) {
                        Intent intent = new Intent("android.settings.SETTINGS");
                        if (getActivity() != null) {
                            getActivity().startActivityForResult(intent, CONNECT_REQUESTCODE);
                        }
                        layBook.setVisible(true);
                    } else {
                        layBook.setVisible(false);
                    }
                    layList.setVisible(true);

                    refreshListView();
                    break;
                }
                case WIDGET_ID_BTN_CONFIRM: { // 确定
                    // Double taps are ignored. Text is trimmed and phone numbers are normalised,
                    // but unlike the send action the previous target is not reset here.
                    if (!(CldShareUtil.isFastDoubleClick())
                            && edtInput != null) {
                        String kFriend_num = edtInput.getText().toString()
                                .trim();
                        if (!TextUtils.isEmpty(kFriend_num)) {
                            if (CldShareKUtil.checkPhoneNum(kFriend_num)) {
                                kFriend_num = CldShareKUtil
                                        .getNormalPhoneNum(kFriend_num);
                            }
                            cur_KuNum = kFriend_num;
                            cur_KuName = kFriend_num;
                            isRegisterUser(cur_KuNum, cur_KuName); // 判断是否是注册用户
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }

    }

    /**
     * Handles share and registration codes. Each terminal case clears the target, and success and
     * failure also close the progress dialog and leave the mode.
     */
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context context, Message msg) {
            switch (msg.what) {
                case 2150: // 注册用户
                    CldLog.p("CldModeM83" + cur_Kuid + "--" + cur_KuNum + "--"
                            );
                    // A zero id means no registered account was resolved, so nothing is sent.
                    if (cur_Kuid > 0) {
                        CldShareKUtil.sendMsg2KFriend(cldSharePos, cur_Kuid);
                    }
                    break;
                case 2151: // 未注册用户
                    // Only a valid phone number can receive the SMS fallback. Any other
                    // unregistered name or email ends with the "no account" toast.
                    if (CldShareKUtil.checkPhoneNum(cur_KuNum)) {
                        CldShareKUtil.sendMsg2UnRegisterKFriend(cldSharePos,
                                cur_KuNum);
                        sendSMS2UnRegister(cur_KuName, cur_KuNum);
                    } else {
                        resetKFriendInfo();
                        CldProgress.cancelProgress();
                        CldModeUtils.showToast(R.string.share_no_kuid);
                    }
                    break;
                case 2154: // 分享成功
                    // Any older entry for the id is deleted before saving, so the contact appears
                    // once in the recent list.
                    CldContactDB.deletRecentlyContacts(cur_Kuid);
                    CldContactDB.saveRecentlyContacts(cur_KuNum, cur_KuName,
                            cur_Kuid, 0);
                    refreshListView();
                    resetKFriendInfo();
                    CldProgress.cancelProgress();
                    CldModeUtils.showToast(R.string.share_success);
                    HFModesManager.returnMode();
                    CldGuideCommentUtils.showCommentGuide();// 检查是否弹用户评论弹框
                    break;
                case 2155: // 分享失败
                    resetKFriendInfo();
                    CldProgress.cancelProgress();
                    CldModeUtils.showToast(R.string.share_failed);
                    HFModesManager.returnMode();
                    break;
                // After a network error the target is cleared but the mode stays open for another
                // try.
                case 2158: // 网络异常
                    resetKFriendInfo();
                    CldModeUtils.showToast(R.string.common_network_abnormal);
                    break;

                default:
                    break;
            }
        }

    }

    /**
     * The SMS observer is registered before sending so that the send is caught. Through mHandler's
     * 2160 case, it then records the recipient as awaiting.
     */
    private void sendSMS2UnRegister(String unName, String unPhone) {
        smsObservers = new SMSContentObservers(getContext(), mHandler);
        if (getActivity() != null) {
            Uri SMS_URI = Uri.parse("content://sms/");
            getActivity().getContentResolver().registerContentObserver(SMS_URI,
                    true, smsObservers);
        }
        String sms = CldShareContentMgr.getKuidSMSContent(cldSharePos);
        CldShareKUtil.sendSMS2UnRegister(unName, unPhone, sms, 0);
    }

    class EditTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        /**
         * The button becomes enabled for any text, including spaces only; the click handler trims
         * the text and does nothing when the result is empty.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            String content = s.toString();
            boolean isBtnClickable = false;
            if (!TextUtils.isEmpty(content)) {
                isBtnClickable = true;
            } else {
                isBtnClickable = false;
            }
            if (bntDetermine != null) {
                bntDetermine.setEnabled(isBtnClickable);
                CldLog.p("isBtnClickable---" + isBtnClickable);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    class KFriendGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {
        /**
         * The counts are taken when the listener is created in initDatas and again on every tap,
         * so tapped indexes are resolved against the current list sizes.
         */
        private int count_K, count_C;

        public KFriendGroupClickListener() {
            count_K = cldKFriends.size();
            count_C = cldContacts.size();
        }

        /**
         * Network and login are checked first. Then the tapped index is resolved to a contact, and
         * the share path is chosen from the kuid stored locally for its number.
         */
        @Override
        public void OnClick(HFBaseWidget listWidget, HFLayerWidget groupLayer, int groupindex) {
            if (!(CldShareUtil.isFastDoubleClick())) {
                if (!CldNaviUtil.isNetConnected()) {
                    CldModeUtils.showToast(getString(R.string.common_network_abnormal));
                } else {
                    boolean isLogin = CldShareKUtil.checkLoginStatus();
                    if (!isLogin) {
                        CldKAccountUtil.getInstance().turnLoginMode(
                                new LoginListener());
                    } else {
                        count_K = cldKFriends.size();
                        count_C = cldContacts.size();
                        CldSysContact contactObj = null;
                        if (groupindex < count_K) {
                            contactObj = cldKFriends.get(groupindex);
                        } else if (groupindex < count_K + count_C) {
                            int pos_c = groupindex - count_K;
                            if (pos_c < count_C) {
                                contactObj = cldContacts.get(pos_c);
                            }
                        }

                        // The previous target is cleared, then replaced by the tapped contact's
                        // name and its phone without spaces.
                        if (contactObj != null) {
                            resetKFriendInfo();
                            String phone = contactObj.getPhone();
                            cur_KuName = contactObj.getName();
                            cur_KuNum = phone.replace(" ", "");
                            long dbKuid = CldContactDB
                                    .getKuidsFromDB(cur_KuNum);// 获取本地存储Kuid
                            CldLog.p("CldModeM83GroupClick---" + dbKuid + "--"
                                    + cur_KuNum + "--" + cur_KuName);
                            // A positive stored id is sent to directly. A negative id other than
                            // -1 is treated as unregistered and gets the SMS path. A value of 0 or
                            // -1 falls through to a server lookup.
                            if (dbKuid > 0) {
                                cur_Kuid = dbKuid;
                                CldShareKUtil.sendMsg2KFriend(cldSharePos,
                                        dbKuid);
                            } else if (dbKuid != -1 && dbKuid != 0) {
                                if (CldShareKUtil.checkPhoneNum(cur_KuNum)) {
                                    CldShareKUtil.sendMsg2UnRegisterKFriend(
                                            cldSharePos, cur_KuNum);
                                    sendSMS2UnRegister(cur_KuName, cur_KuNum);
                                }
                            } else {
                                // Both calls query with cur_KuNum, because isRegisterUser reads
                                // that field rather than its arguments.
                                if (CldShareKUtil.checkPhoneNum(cur_KuName)) {
                                    isRegisterUser(cur_KuName, cur_KuNum); // 判断是否是注册用户
                                } else {
                                    isRegisterUser(cur_KuNum, cur_KuName); // 判断是否是注册用户
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Keeps the floating header label in step with scrolling.
     */
    class KuScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == SCROLL_STATE_IDLE) {
                CldLog.p("KuScrollListener---scrollState--" + scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
            int lblColor = Color.parseColor("#bdbdbd");
            int count_K = 0;
            int count_C = 0;
            count_K = cldKFriends == null ? 0 : cldKFriends.size();
            count_C = cldContacts == null ? 0 : cldContacts.size();

            // The label shows "recent contacts" while the first visible row is a recent contact.
            // Otherwise it shows the sort key of the first visible phone-book contact. An index
            // past both lists keeps the previous text.
            if (-1 < firstVisibleItem && firstVisibleItem < count_K) {
                lblRecently.setText("最近联系人");
            } else if (firstVisibleItem < count_K + count_C) {
                int index_mobile = firstVisibleItem - count_K;
                if (index_mobile < count_C) {
                    CldSysContact contactObj = cldContacts.get(index_mobile);
                    lblRecently.setText(contactObj.getSortKey());
                }

            }
            lblRecently.setVisible(true);
            CldLog.p("KuScrollListener---" + firstVisibleItem);
        }
    }

    /**
     * Both callbacks leave this mode: a successful login (errCode 0) or a return from the login
     * screen. A failed login leaves the mode open.
     */
    class LoginListener implements CldKAccountUtil.ICldLoginModeListener {
        @Override
        public void onLoginResult(int errCode) {
            if (errCode == 0) {
                HFModesManager.returnMode();
            }
        }

        @Override
        public void onReturnResult() {
            HFModesManager.returnMode();
        }
    }
}
