/*
 * Shows a list of the phone's contacts as a page of a share flow and lets the user send a contact
 * an SMS prompt. onInit asks for login when needed, then reads the intent, binds the widgets and
 * loads the contacts into the two list widgets; initIntent must run before initDatas because it
 * sets mMode, which the loader receives. The contact list numbers its rows over
 * mobileContacterList first and then over cldContacts, and the scroll header and the click handler
 * use the same numbering. The fields cur_Kuid, cur_KuNum and cur_KuName hold the contact being
 * shared: message handlers write them into the recent-contacts store and then clear them. When the
 * user is not logged in, back and book actions go through the user center first.
 */
package com.belbetra.cm.ui.share.mode;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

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
import com.belbetra.cm.util.more.CldMoreUtil;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.share.CldContactDB;
import com.belbetra.cm.util.share.CldContacterUtil;
import com.belbetra.cm.util.share.CldShareKUtil;
import com.belbetra.cm.util.share.CldShareUtil;
import com.belbetra.cm.util.share.CldSysContact;
import com.belbetra.cm.util.share.ContactContentObservers;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.setting.CldSetting;
import com.belbetra.utils.CldNumber;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享二级页面
 * 手机联系人列表
 * <p/>
 * 列表2层
 * mListSend -- 添加联系人入口
 * -----mListKFriends -- 联系人列表
 */
public class CldModeM83_S extends BaseHFModeFragment {
    private static final String TAG = "CldModeM83_S";

    /**
     * Ids passed to bindControl and initLayControl; HMIOnCtrlClickListener switches on them, so
     * they must stay distinct.
     */
    private final int WIDGET_ID_BTN_BACK = 1;
    private final int WIDGET_ID_BTN_BOOK = 2;
    private final int WIDGET_ID_BTN_BOOK1 = 3;

    private final int WIDGET_ID_BTN_CONFIRM = 4;// 半透明“确定” 按钮
    private HFLabelWidget lblRecent; // 最近分享
    private HFLayerWidget layRecent; // 最近分享
    private HFLayerWidget layList; // 列表
    private HFLayerWidget layList1;
    private HFLayerWidget layBook1; // 裸写-点击添加联系人
    private HFExpandableListWidget mListSend; // 发送列表
    private HFExpandableListWidget mListKFriends; // 分享好友列表
    private HFButtonWidget btnDetermine; // 确定按钮
    /**
     * Read only by the confirm branch of the click listener, which does nothing while this is
     * null.
     */
    private HFEditWidget edtInput;

    /**
     * Rows 0 to size-1 of the contact list come from here, before any row from cldContacts; the
     * scroll header and the click listener use the same order.
     */
    private List<CldSysContact> mobileContacterList = new ArrayList<CldSysContact>(); // 通信录数据
    private ContactContentObservers contactobserver; // 用户contact监听
    private String phoneContacter;
    /**
     * Reloads assign a new list from CldShareKUtil.getMobileContacts rather than filling this one,
     * so the clear() before each reload only empties the old object.
     */
    private List<CldSysContact> cldContacts = new ArrayList<CldSysContact>(); // cld通信录数据-包含分享还有分享记忆
    /**
     * Contact currently being shared; set by a row click or the confirm button, read when results
     * arrive, and set back to "", "" and 0 by resetKFriendInfo.
     */
    private String cur_KuNum;
    private String cur_KuName = "";
    private long cur_Kuid = 0l;
    /**
     * Request code for the system settings screen; onActivityResult reloads contacts only for this
     * code.
     */
    private final int CONNECT_REQUESTCODE = 100;
    private CldModeM83_S mMode;
    /**
     * mListSend has this many groups, and its one row holds the add-contacts entry layer.
     */
    private final int COUNT_LIST_SEND = 1;

    private boolean isBtnClickable = false;

    /**
     * Tags for returnCurrentPage that choose what to do after login succeeds: go back to Y8, open
     * system settings, or go back to Y8 when triggered by the back key.
     */
    private final int MOBILE_LINKMAN_BACK = 0;
    private final int MOBILE_BOOK = 1;
    private final int MOBILE_LINKMAN_BACK_ACCREDIT = 2;

    private boolean isHistory = true;

    /**
     * Handles messages by their what code; each branch updates the recent-contacts store or
     * reloads contacts, then refreshes both lists.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The Bundle travels in msg.obj here, unlike the case below, which reads
                // msg.getData().
                case 238: {
                    Bundle rb = (Bundle) msg.obj;
                    if (rb != null) {
                        long kuid = rb.getLong("kuid");
                        String phone = rb.getString("phone");
                        String name = rb.getString("name");

                        // The old recent entry is keyed by the negative of the normalized phone
                        // number, the same negative-phone key that getGroupData compares against
                        // getPhone; it is deleted before the entry is saved again with the real
                        // kuid.
                        CldContactDB.deletRecentlyContacts(-CldNumber.parseLong(CldShareKUtil.getNormalPhoneNum(phone)));

                        CldContactDB.saveRecentlyContacts(phone, name, kuid, 0);
                        refreshListView();
                    }
                    break;
                }
                // An empty or missing phone skips sending; name may stay "" if the bundle is null.
                case 2309: {
                    Bundle b = msg.getData();
                    String name = "";
                    String phone = "";
                    if (b != null) {
                        name = b.getString("name");
                        phone = b.getString("phone");
                    }
                    if (!TextUtils.isEmpty(phone)) {
                        doSendSMS(name, phone);
                    }
                    break;
                }
                // Contacts are reloaded from the source on each such message, so the list reflects
                // whatever changed outside this page.
                case 2206:
                    CldLog.i(CldModeM83_S.TAG, "M83_H_contactsSQLite changed---");
                    cldContacts.clear();
                    cldContacts = CldShareKUtil.getMobileContacts(mMode);
                    CldLog.p("cldContacts---" + cldContacts.size());
                    refreshListView();
                    break;
                // Uses the current share target: a normalized number such as "13800000000" gives
                // kuid -13800000000, and the entry is deleted and saved again under that key
                // before the target is cleared.
                case 2207: {
                    CldLog.i(CldModeM83_S.TAG, "SMSSQLite changed---M83_SMS_SEND_CHANGE");
                    //改变短信
                    String num = CldShareKUtil.getNormalPhoneNum(cur_KuNum);
                    boolean isNum = CldShareKUtil.checkPhoneNum(num);
                    if (isNum) {
                        long kuid = -CldNumber.parseLong(num);
                        CldContactDB.deletRecentlyContacts(kuid);
                        CldContactDB.saveRecentlyContacts(num, cur_KuName, kuid, 0);
                    }
                    resetKFriendInfo();
                    refreshListView();
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    protected String getModeName() {
        return "M83.lay";
    }

    @Override
    protected boolean initLayers() {
        return false;
    }

    /**
     * Login is only requested here and does not block: initialization continues, and LoginListener
     * leaves the page when login ends.
     */
    @Override
    protected boolean onInit() {
        if (!CldShareUtil.isLogin()) {
            CldKAccountUtil.getInstance().turnLoginMode(new LoginListener());
        }
        initIntent();
        initControls();
        initDatas();

        return super.onInit();
    }

    /**
     * Without an intent the mode is left at once; the rest of onInit still runs afterward.
     */
    private void initIntent() {
        mMode = this;
        if (getIntent() != null) {
            phoneContacter = getIntent().getStringExtra("SKIP_PHONE_CONTACTER");
            if (!TextUtils.isEmpty(phoneContacter)) {
                phoneContacter.equals("accredit");
            }
        } else {
            HFModesManager.returnMode();
        }

    }

    /**
     * 设置标题栏
     */
    private void setTitle() {
        // Sets the title text, then hides the prompt layer and shifts the lists so they fill the
        // space it used.
        HFLabelWidget lblTitle = (HFLabelWidget) CldModeUtils.findWidgetByName(this, "lblTitle");
        HFLayerWidget layPrompt = getLayer("layPrompt");
        HFLayerWidget layInput = getLayer("layInput");
        lblTitle.setText(getResources().getString(R.string.accredit_phone_linkman));
        moveWidget(layInput, layPrompt);
    }

    /**
     * 布局调整
     *
     * @param layInput
     * @param layPrompt
     */
    private void moveWidget(HFLayerWidget layInput, HFLayerWidget layPrompt) {

        layPrompt.setVisibility(View.GONE);

        // distance is the combined height of the input and prompt layers; for example 80 and 40
        // give 120, which the moveWidgetY calls apply as -120 and +120 with different flag pairs
        // to the lists and as -120 to layRecent.
        int distance = layInput.getBound().getHeight() + layPrompt.getBound().getHeight();
        CldModeUtils.moveWidgetY(-distance, true, false, mListSend, mListKFriends, getLayer("layList1"), layList);
        CldModeUtils.moveWidgetY(distance, false, true, mListSend, mListKFriends, getLayer("layList1"), layList);
        // 分享后移
        CldModeUtils.moveWidgetY(-distance, true, false, getLayer("layRecent"));

    }

    @Override
    protected boolean initControls() {
        // One listener instance serves both bound buttons; setBookLay attaches its own instance to
        // btnBook.
        HMIOnCtrlClickListener controlListener = new HMIOnCtrlClickListener();
        bindControl(WIDGET_ID_BTN_BACK, "btnLeft", controlListener);
        bindControl(WIDGET_ID_BTN_BOOK1, "btnBook1", controlListener);
        layList = getLayer("layList");
        layList1 = getLayer("layList1");
        layBook1 = getLayer("layBook1");
        layRecent = getLayer("layRecent");
        lblRecent = getLabel("lblRecent");

        mListSend = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListSend");
        mListKFriends = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListKFriends");
        // Must run after both list widgets are found, because moveWidget moves them.
        setTitle();

        setOnMessageListener(new HMIOnMessageListener());
        return true;
    }

    /**
     * Handles share results: success stores the current target as a recent contact and leaves the
     * page, failure only leaves it, and a network error keeps the page open.
     */
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

        @Override
        public void OnHandleMessage(Context arg0, Message arg1) {
            switch (arg1.what) {
                case 2201:
                    CldContactDB.deletRecentlyContacts(cur_Kuid);
                    // The store is written before resetKFriendInfo, which would otherwise have
                    // already cleared the kuid, number and name used here.
                    CldContactDB.saveRecentlyContacts(cur_KuNum, cur_KuName, cur_Kuid, 0);
                    refreshListView();
                    resetKFriendInfo();
                    CldProgress.cancelProgress();
                    CldModeUtils.showToast(R.string.share_success);
                    HFModesManager.returnMode();
                    CldGuideCommentUtils.showCommentGuide();
                    break;
                // Failure clears the target and cancels the progress dialog before leaving, so
                // neither carries over to the next share.
                case 2202:
                    resetKFriendInfo();
                    CldProgress.cancelProgress();
                    CldModeUtils.showToast(R.string.share_failed);
                    HFModesManager.returnMode();
                    break;
                case 2205:
                    resetKFriendInfo();
                    CldModeUtils.showToast(R.string.common_network_abnormal);
                    break;
                default:
                    break;
            }
        }
    }

    private void initDatas() {
        // Loads contacts, shows a permission dialog when the result is empty while logged in, then
        // attaches both adapters.
        registerContentObservers();
        cldContacts.clear();
        cldContacts = CldShareKUtil.getMobileContacts(mMode);
        if (cldContacts.size() == 0 && CldShareUtil.isLogin()) {
            // 创建联系人显示联系人权限提示框。
            CldShareKUtil.setContactPermissionDialog();
        }
        for (CldSysContact obj : cldContacts) {
            CldLog.p("CldModeM83_Skuid" + obj.getName() + "-" + obj.getPhone() + "-" + obj.getIsReg() + "-" + obj.getKuid());
        }
        // 联系人列表
        if (mListKFriends != null) {
            // Adapter first, then the click listener: KFriendGroupClickListener reads list sizes
            // when constructed, though it recounts on each click.
            mListKFriends.setAdapter(new HMIKFriendAdapter());
            mListKFriends.notifyDataChanged();

            mListKFriends.setOnGroupClickListener(new KFriendGroupClickListener());
            ((ExpandableListView) mListKFriends.getObject()).setOnScrollListener(new KuScrollListener());
        }
        // Dereferences layRecent, so initControls must already have run.
        resetLayRecentVisible();
        if (mListSend != null) {
            // With COUNT_LIST_SEND = 1 this builds the identity mapping [0] for the single group.
            int[] ms = new int[COUNT_LIST_SEND];
            for (int i = 0; i < ms.length; i++) {
                ms[i] = i;
            }
            mListSend.setGroupIndexsMapping(ms);
            mListSend.setAdapter(new HMISendAdapter());
            mListSend.notifyDataChanged();
        }
    }

    /**
     * 判断是否被注册
     *
     * @param kuNum   账号
     * @param kuNname 昵称
     */
    public synchronized void isRegisterUser(String kuNum, String kuNname) {
        // Queries registration for cur_KuNum, which callers set before calling; a registered
        // result replaces cur_Kuid and cur_KuNum with the server's values and sends message 2197,
        // otherwise 2198.
        CldKAccountAPI.getInstance().isRegisterUser(cur_KuNum, new CldKAccountAPI.ICldIsRegListener() {
            @Override
            public void onResult(int error, boolean isReg, long kuid, String kuNum) {
                CldLog.p("CldModeM83_ScheckRegisterContacts----kuNum-" + cur_KuNum + "-kuid-" + kuid + "-loginName-" + kuNum);
                if (isReg) {
                    cur_Kuid = kuid;
                    cur_KuNum = kuNum;
                    CldShareKUtil.sendKuMessage(2197);
                } else {
                    CldShareKUtil.sendKuMessage(2198);
                }
            }
        });
    }

    private void resetKFriendInfo() {
        cur_Kuid = 0l;
        cur_KuNum = "";
        cur_KuName = "";
    }

    /**
     * Both adapters recount in getGroupCount on notify, so new list objects assigned to
     * cldContacts are picked up here.
     */
    private void refreshListView() {
        if (mListSend != null) {
            mListSend.notifyDataChanged();
        }
        if (mListKFriends != null) {
            mListKFriends.notifyDataChanged();
        }
        resetLayRecentVisible();
    }

    private void resetLayRecentVisible() {
        boolean tag = false;
        // Visible when either list has rows, for example 0 mobile plus 3 cld contacts; with none
        // the background is also made transparent.
        int mc = mobileContacterList == null ? 0 : mobileContacterList.size();
        int kc = cldContacts == null ? 0 : cldContacts.size();
        if (mc + kc > 0) {
            tag = true;
        } else {
            layRecent.setBackgroundColor(Color.TRANSPARENT);
        }
        layRecent.setVisible(tag);
    }

    /**
     * Runs each time the single entry row is bound, so the btnBook listener is bound again on
     * every refresh. With no contacts at all only the entry layer shows; with only mobile contacts
     * layBook1 and the list show; once cldContacts has rows only the list shows.
     */
    private void setBookLay(HFLayerWidget lay) {
        if (lay == null) {
            return;
        }
        CldModeUtils.initLayControl(WIDGET_ID_BTN_BOOK, lay, "btnBook", new HMIOnCtrlClickListener());
        HFLabelWidget lblBook = (HFLabelWidget) CldModeUtils.findWidgetByName(lay, "lblBook");
        lblBook.setVisible(false);
        CldModeUtils.findWidgetByName(lay, "imgIllustrations").setVisible(false);
        int cc = cldContacts.size();
        if (mobileContacterList.size() + cc == 0) {
            lay.setVisible(true);
            layBook1.setVisible(false);
            layList.setVisible(false);
        } else if (cc == 0) {
            lay.setVisible(false);
            layBook1.setVisible(true);
            layList.setVisible(true);
        } else {
            lay.setVisible(false);
            layBook1.setVisible(false);
            layList.setVisible(true);
        }
    }

    /**
     * Subtracts dis from each widget's top and skips nulls: dis 30 moves a top of 50 to 20, and a
     * negative dis moves widgets down.
     */
    void changeHeight(int dis, HFBaseWidget... widgets) {
        for (HFBaseWidget w : widgets) {
            if (w != null) {
                HFWidgetBound ww = w.getBound();
                ww.setTop(ww.getTop() - dis);
                w.setBound(ww);
            }
        }
    }

    /**
     * Replaces each layer's height with the scaled value of dis instead of adding to it.
     */
    void changeWidgetHeight(int dis, HFLayerWidget... widgets) {
        for (HFLayerWidget w : widgets) {
            HFWidgetBound ww = w.getBound();
            ww.setHeight(CldModeUtils.getScaleY(dis));
            w.setBound(ww);
        }
    }

    @Override
    public void onResume() {
        CldLog.p("CldModeM83_SonResume");
        super.onResume();
    }

    @Override
    protected boolean onClose() {
        // Runs before super.onClose so the observers are released while this page still holds
        // them.
        unregisterContentObservers();
        return super.onClose();
    }

    @Override
    protected boolean onReEnter() {
        CldLog.p("CldModeM83_SonReEnter");
        // Refreshes only while logged in; otherwise the page is left instead of showing stale
        // data.
        if (CldShareKUtil.checkLoginStatus()) {
            refreshListView();
        } else {
            HFModesManager.returnMode();
        }
        return super.onReEnter();
    }

    @Override
    public void onDestroy() {
        CldLog.p("CldModeM83_SonDestroy");
        resetKFriendInfo();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads regardless of resultCode, since contact access may have changed in settings even
        // when the result is cancelled.
        if (requestCode == CONNECT_REQUESTCODE) {
            CldLog.p("onActivityResult---" + requestCode + "--" + resultCode);
            cldContacts.clear();
            cldContacts = CldShareKUtil.getMobileContacts(mMode);
            refreshListView();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument hpEventArg) {
        // 返回键抬起
        if ((hpEventArg.eventType == HPWidgetEventType.eWidgetEventType_Key)
                && hpEventArg.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
            // Only key-up is consumed; a key-down falls through to super so one press acts once.
            if (hpEventArg.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
                resetKFriendInfo();
                CldProgress.cancelProgress();
                // The "linkman" setting and message 2279 are sent before returning to Y8; the
                // not-logged-in path does the same after login through returnCurrentPage.
                CldSetting.put("linkman", true);
                if (!CldKAccountUtil.getInstance().isLogined()) {
                    returnCurrentPage(MOBILE_LINKMAN_BACK_ACCREDIT);
                } else {
                    HFModesManager.sendMessageDelayed(null, 2279, null, null, 0L);
                    HFModesManager.returnToMode("Y8");
                }
                return true;
            }
        }
        return super.onMessageProc(hpEventArg);
    }

    // 按钮点击事件
    class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget hfWidget) {
            switch (hfWidget.getId()) {
                // Same path as the back key, but it hides the soft keyboard and does not clear the
                // target or cancel progress.
                case WIDGET_ID_BTN_BACK:
                    if (!CldKAccountUtil.getInstance().isLogined()) {
                        returnCurrentPage(MOBILE_LINKMAN_BACK);
                    } else {
                        CldInputMethodHelper.hideSoftInput(getActivity());
                        CldSetting.put("linkman", true);
                        HFModesManager.sendMessageDelayed(null, 2279, null, null, 0L);
                        HFModesManager.returnToMode("Y8");
                    }
                    break;
                // Reloads first and opens anything only when the reload still yields no contacts:
                // login via the user center when logged out, otherwise system settings with
                // CONNECT_REQUESTCODE.
                case WIDGET_ID_BTN_BOOK:
                case WIDGET_ID_BTN_BOOK1:
                    cldContacts.clear();
                    cldContacts = CldShareKUtil.getMobileContacts(mMode);
                    refreshListView();
                    if (cldContacts.size() == 0) {
                        if (!CldKAccountUtil.getInstance().isLogined()) {
                            returnCurrentPage(MOBILE_BOOK);
                        } else {
                            Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                            if (getActivity() != null) {
                                getActivity().startActivityForResult(intent, CONNECT_REQUESTCODE);
                            }
                        }
                    }
                    break;

                case WIDGET_ID_BTN_CONFIRM:
                    // Repeated taps within the debounce window are dropped before any work is
                    // done.
                    if (CldShareUtil.isFastDoubleClick()) {
                        return;
                    }
                    CldInputMethodHelper.hideSoftInput(getActivity());
                    if (edtInput != null) {
                        String phone = edtInput.getText().toString().trim();
                        if (!TextUtils.isEmpty(phone)) {
                            boolean isPhone = CldShareKUtil.checkPhoneNum(phone);
                            if (isPhone) {
                                // Only a number that passes checkPhoneNum is normalized; other
                                // text is still sent to the registration check as typed.
                                phone = CldShareKUtil.getNormalPhoneNum(phone);
                            }
                            // The target is cleared and then set, because isRegisterUser reads
                            // cur_KuNum rather than its arguments.
                            resetKFriendInfo();
                            cur_KuNum = phone;
                            cur_KuName = phone;
                            isRegisterUser(cur_KuNum, cur_KuName);
                        }
                    }

                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Keeps the header label in step with the first visible row while the contact list scrolls.
     */
    class KuScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                CldLog.p("KuScrollListener---scrollState--" + scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            int mc = mobileContacterList == null ? 0 : mobileContacterList.size();
            int kc = cldContacts == null ? 0 : cldContacts.size();
            // With mc = 2 and kc = 5, rows 0 and 1 show the fixed heading; row 4 gives cIndex 2
            // and shows cldContacts.get(2)'s sort key; rows at 7 or beyond leave the label
            // unchanged.
            if (-1 < firstVisibleItem && firstVisibleItem < mc) {
                lblRecent.setText("\u6700\u8fd1\u8054\u7cfb\u4eba");
            } else if (firstVisibleItem < mc + kc) {
                // 字母侧边栏
                int cIndex = firstVisibleItem - mc;
                if (cIndex < kc) {
                    CldSysContact obj = cldContacts.get(cIndex);
                    lblRecent.setText(obj.getSortKey());
                }
            }
            CldLog.p("KuScrollListener---" + firstVisibleItem);
        }

    }

    /**
     * 联系人列表
     */
    private class HMIKFriendAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
        private int count_M = 0;
        private int count_C = 0;

        @Override
        public int getChildCount(int arg0) {
            return 0;
        }

        @Override
        public View getChildData(int arg0, int arg1, View arg2) {
            return null;
        }

        @Override
        public View getGroupData(int index, View view) {
            HFLayerWidget layEntry = (HFLayerWidget) view;

            HFImageWidget imgKF = (HFImageWidget) CldModeUtils.findWidgetByName(layEntry, "imgKFriends");
            HFLabelWidget LblName = (HFLabelWidget) CldModeUtils.findWidgetByName(layEntry, "lblName");
            HFLabelWidget LblPhone = (HFLabelWidget) CldModeUtils.findWidgetByName(layEntry, "lblPhone");
            HFLabelWidget LblN = (HFLabelWidget) CldModeUtils.findWidgetByName(layEntry, "lblName1");
            HFLabelWidget LblA = (HFLabelWidget) CldModeUtils.findWidgetByName(layEntry, "lblAwait");
            HFImageWidget LblBL = (HFImageWidget) CldModeUtils.findWidgetByName(layEntry, "imgBottomLine");
            HFImageWidget LblBG = (HFImageWidget) CldModeUtils.findWidgetByName(layEntry, "imgBG");
            HFImageWidget LblML = (HFImageWidget) CldModeUtils.findWidgetByName(layEntry, "imgMiddleLine");
            HFLabelWidget LblSort = (HFLabelWidget) CldModeUtils.findWidgetByName(layEntry, "lblA");
            if (imgKF != null) {
                imgKF.setVisible(false);
            }
            CldSysContact obj = null;
            // Mobile-list rows never show a sort letter.
            if (index < count_M) {
                obj = mobileContacterList.get(index);
                CldModeUtils.setWidgetVisible(false, LblSort);
            } else if (index < count_M + count_C) {
                int cIndex = index - count_M;
                if (cIndex < count_C) {
                    obj = cldContacts.get(index - count_M);
                }
                if (obj == null) {
                    return layEntry;
                }
                String sort = obj.getSortKey();
                String sortBefore = "";
                // The first cld row always shows its letter; later rows show it only when it
                // differs from the previous contact's key, so keys A, A, B show the letter on the
                // first and third rows.
                if (index == count_M) {
                    CldModeUtils.setWidgetVisible(true, LblSort);
                    if (LblSort != null) {
                        LblSort.setText(sort);
                    }
                } else {
                    int befroeIndex = index - count_M - 1;
                    if (befroeIndex < count_C) {
                        CldSysContact befroeCnter = cldContacts.get(befroeIndex);
                        sortBefore = befroeCnter.getSortKey();
                    }
                    if (!TextUtils.isEmpty(sortBefore) && sort.equals(sortBefore)) {
                        CldModeUtils.setWidgetVisible(false, LblSort);
                    } else {
                        CldModeUtils.setWidgetVisible(true, LblSort);
                        if (LblSort != null) {
                            LblSort.setText(sort);
                        }

                    }

                }

            }
            // An index past both lists leaves the row as bound before.
            if (obj == null) {
                return layEntry;
            }
            String name = obj.getName();
            if (TextUtils.isEmpty(name)) {
                name = "";
            }
            String phone = "";
            if (!TextUtils.isEmpty(obj.getPhone())) {
                // Spaces are removed for display and for the name comparison below.
                phone = obj.getPhone().replace(" ", "");
            }
            boolean isName_P = false;
            // A name that equals the number is treated like a missing name, and only the single
            // phone label is shown.
            if (!TextUtils.isEmpty(phone) && name.equals(phone)) {
                isName_P = true;
            }
            CldLog.p("contactObj---groupindex" + index + "--name--" + name + "num--" + phone);
            if (LblN != null && LblName != null && LblPhone != null) {
                if (TextUtils.isEmpty(name) || isName_P) {
                    LblName.setVisible(false);
                    LblPhone.setVisible(false);

                    LblN.setVisible(true);
                    LblN.setText(phone);
                } else {
                    LblName.setVisible(true);
                    LblPhone.setVisible(true);
                    LblN.setVisible(false);

                    LblName.setText(name);

                    LblPhone.setText(phone);
                }
            }
            // Any row that reaches this line has an index below count_M + count_C, so the middle
            // line is shown and the bottom line hidden.
            boolean isVisM = false;
            if (index < count_M + count_C) {
                isVisM = true;
            }
            CldModeUtils.setWidgetVisible(isVisM, LblML);
            CldModeUtils.setWidgetVisible(!isVisM, LblBL);
            // The waiting label shows when the phone text equals the negated kuid, for example
            // kuid -13800000000 with phone "13800000000".
            long kuid = 0 - obj.getKuid();
            boolean isSele = obj.getPhone().equals(kuid + "");
            CldModeUtils.setWidgetVisible(isSele, LblA);
            String tag = "";
            // The row's tag records whether its layout is currently collapsed ("hide") or expanded
            // ("show"), because a reused row keeps the previous adjustment.
            if (layEntry.getTag() != null) {
                tag = layEntry.getTag().toString();
            }
            // Collapses at most once per row: height 120 with a 40 letter bar becomes 80, the
            // background is hidden and the inner widgets move up 40.
            if (!LblSort.getVisible()) {
                // 没有排序字母时，收起字母栏的高度
                if (CldRouteUtil.isEmpty(tag) || "show".equals(tag)) {
                    HFWidgetBound hwb = layEntry.getBound();
                    int h = hwb.getHeight();
                    int sortH = LblSort.getBound().getHeight();
                    AbsListView.LayoutParams attrsss = (AbsListView.LayoutParams) layEntry.getLayoutParams();
                    if (attrsss == null) {
                        attrsss = new AbsListView.LayoutParams(hwb.getWidth(), h - sortH);
                    } else {
                        attrsss.height = h - sortH;
                    }
                    layEntry.setLayoutParams(attrsss);
                    LblBG.setVisible(false);
                    changeHeight(sortH, LblName, LblPhone, LblN, LblA, LblBL, LblML, imgKF);
                    layEntry.setTag("hide");
                }

            } else {
                // Reverses the collapse: sortH is negative, so changeHeight moves the inner
                // widgets down by the letter height; new layout params get h plus that height,
                // while existing params get h.
                if ("hide".equals(tag)) {
                    HFWidgetBound hwb = layEntry.getBound();
                    int h = hwb.getHeight();
                    int sortH = 0 - LblSort.getBound().getHeight();
                    AbsListView.LayoutParams attrsss = (AbsListView.LayoutParams) layEntry.getLayoutParams();
                    if (attrsss == null) {
                        attrsss = new AbsListView.LayoutParams(hwb.getWidth(), h - sortH);
                    } else {
                        attrsss.height = h;
                    }
                    layEntry.setLayoutParams(attrsss);
                    LblBG.setVisible(true);
                    changeHeight(sortH, LblName, LblPhone, LblN, LblA, LblBL, LblML, imgKF);
                    layEntry.setTag("show");
                }
            }
            return layEntry;
        }

        @Override
        public int getGroupCount() {
            // Caches both sizes for getGroupData, which compares row indexes against them.
            count_C = cldContacts.size();
            count_M = mobileContacterList.size();
            return count_C + count_M;
        }

    }

    // 获取分享send列表
    private class HMISendAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

        @Override
        public int getChildCount(int arg0) {
            return 0;
        }

        @Override
        public View getChildData(int arg0, int arg1, View arg2) {
            return null;
        }

        @Override
        public View getGroupData(int arg0, View arg2) {
            HFLayerWidget lay = (HFLayerWidget) arg2;
            // FOCUS_AFTER_DESCENDANTS lets a button inside the row take focus only when the row
            // itself does not.
            lay.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            setBookLay(lay);
            return arg2;
        }

        @Override
        public int getGroupCount() {
            return COUNT_LIST_SEND;
        }

    }

    /**
     * 联系人列表项 点击事件
     */
    class KFriendGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {
        private int count_M = mobileContacterList.size();
        private int count_C = cldContacts.size();

        public KFriendGroupClickListener() {
        }

        @Override
        public void OnClick(HFBaseWidget arg0, HFLayerWidget arg1, int arg2) {
            if (CldShareUtil.isFastDoubleClick()) {
                return;
            }
            CldSysContact obj = null;
            CldInputMethodHelper.hideSoftInput(getActivity());
            if (!CldNaviUtil.isNetConnected()) {
                CldModeUtils.showToast(R.string.common_network_abnormal);
                return;
            }
            boolean isLog = CldShareKUtil.checkLoginStatus();
            if (!isLog) { // 验证是否登录
                CldKAccountUtil.getInstance().turnLoginMode(new LoginListener());
                return;
            }
            // 列表数据可能已重新加载，取当前数量
            count_M = mobileContacterList.size();
            count_C = cldContacts.size();
            if (arg2 < count_M) {
                obj = mobileContacterList.get(arg2);
            } else if (arg2 < count_M + count_C) {
                int cIndex = arg2 - count_M;
                if (cIndex < count_C) {
                    obj = cldContacts.get(cIndex);
                }
            }
            if (obj == null) {
                return;
            }
            resetKFriendInfo();
            String kuNum = obj.getPhone();
            cur_KuName = obj.getName();
            cur_KuNum = "";
            if (!TextUtils.isEmpty(kuNum)) {
                kuNum = kuNum.replace(" ", "");
                cur_KuNum = kuNum;
            }
            boolean isNum = CldShareKUtil.checkPhoneNum(cur_KuNum);
            if (isNum) {
                sendSMS2UnRegister(cur_KuName, cur_KuNum);
            } else {
                // A number that fails checkPhoneNum gets a toast instead of an SMS.
                CldModeUtils.showToast(getResources().getString(R.string.accredit_phoneNumber_test));
            }

        }

    }

    /**
     * 登录接口回调
     */
    class LoginListener implements CldKAccountUtil.ICldLoginModeListener {

        @Override
        public void onLoginResult(int result) {
            if (result == 0) {
                HFModesManager.returnMode();
            }
        }

        @Override
        public void onReturnResult() {
            HFModesManager.returnMode();
        }

    }

    int mPermissioncode = 0;

    /**
     * 分享信息至短信
     */
    private void sendSMS2UnRegister(final String name, final String phone) {
        // requestEach emits one Permission for SEND_SMS: granted sends, denied with a rationale
        // shows a toast, and denied for good does nothing.
        new RxPermissions(HFModesManager.getMapMode()).requestEach(Manifest.permission.SEND_SMS).subscribe(new Consumer<Permission>() {
            @Override
            public void accept(Permission permission) throws Exception {
                if (permission.granted) {
                    doSendSMS(name, phone);
                } else if (permission.shouldShowRequestPermissionRationale) {
                    // Denied permission without ask never again
                    CldModeUtils.showToast(R.string.perm_need_sms);
                }
            }
        });
    }

    /**
     * 发送短信
     *
     * @param name
     * @param phone
     */
    private void doSendSMS(String name, String phone) {
        // The phone is filtered before phoneContacterPrompt receives it with the name.
        phone = CldContacterUtil.filtrString(phone);
        CldContacterUtil.phoneContacterPrompt(name,
                phone);
    }

    /**
     * 未登录时先进入用户中心，登录成功后再处理
     *
     * @param tag 0：返回 1：通讯录 2：返回键返回
     */
    private void returnCurrentPage(final int tag) {
        CldMoreUtil.clickUserCenter(new CldKAccountUtil.ICldLoginModeListener() {
            @Override
            public void onLoginResult(int ret) {
                if (ret == 0) {
                    if (tag == MOBILE_LINKMAN_BACK_ACCREDIT) {
                        HFModesManager.sendMessageDelayed(null, 2279, null, null, 0L);
                        HFModesManager.returnToMode("Y8");
                    } else if (tag == MOBILE_LINKMAN_BACK) {
                        CldInputMethodHelper.hideSoftInput(getActivity());
                        CldSetting.put("linkman", true);
                        HFModesManager.sendMessageDelayed(null, 2279, null, null, 0L);
                        HFModesManager.returnToMode("Y8");
                    } else {
                        Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                        if (getActivity() != null) {
                            getActivity().startActivityForResult(intent, CONNECT_REQUESTCODE);
                        }
                    }
                }
            }

            @Override
            public void onReturnResult() {
                HFModesManager.returnToMode("M");
            }
        });

    }

    private void registerContentObservers() {
    }

    private void unregisterContentObservers() {
    }

}
