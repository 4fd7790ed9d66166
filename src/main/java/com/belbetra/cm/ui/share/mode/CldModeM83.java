/*
 * Lets the user share a POI with a person picked from one list: recent contacts from CldContactDB
 * come first, then phone-book contacts whose number passes checkPhoneNum, with a letter index bar
 * and a search box that switches the list to filtered results. Tapping a row or confirming typed
 * text fills the shared cur_* target fields. A known kuid is messaged directly; otherwise
 * isRegisterUser looks the keyword up and posts message 2197 or 2198, which HMIOnMessageListener
 * turns into a send to a registered user or an unregistered send plus SMS. Message 2201 records
 * the target in the recent-contacts store and leaves the mode, and 2202 reports failure and
 * leaves. The cur_* fields hold one target at a time, so choosing another target while a lookup is
 * pending overwrites what the callback and later messages read.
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
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFDynamicDrawable;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.travel.util.CldTravelUtil;
import com.belbetra.cm.ui.view.SlideBar;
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
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.log.CldLog;
import com.belbetra.net.CldHttpClient;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.module.kfriend.CldKFriendAPI;
import com.belbetra.ols.module.kfriend.bean.CldKFriendOtherInfo;
import com.belbetra.utils.CldNumber;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lifecycle: onInit builds the screen, onResume refreshes it or leaves when the login check fails,
 * onClose unregisters observers and onDestroy clears the target fields.
 */
public class CldModeM83 extends BaseHFModeFragment {
    /** CldModeM83 */
    private static final String TAG = "CldModeM83";
    /**
     * Ids given to widgets so HMIOnCtrlClickListener can switch on widget.getId();
     * WIDGET_ID_BTN_BOOK is assigned inside setBookLay and WIDGET_ID_BTN_CONFIRM inside
     * setInputLay rather than in initControls.
     */
    private final int WIDGET_ID_BTN_BACK = 1;// 返回按钮
    private final int WIDGET_ID_BTN_BOOK = 2;// 开启通讯录
    private final int WIDGET_ID_BTN_BOOK1 = 3;// 管理通讯录
    private final int WIDGET_ID_BTN_CONFIRM = 4;// 输入的确定按钮
    private final int EDIT_ID_KUID = 5;// 添加酷友complete id

    /**
     * Set to this in initIntent and passed as the context to getMobileContacts, so initIntent has
     * to run before any contact load.
     */
    private CldModeM83 mMode;
    private HFExpandableListWidget mListKFriends;
    private HFExpandableListWidget mListSend;
    private HFLayerWidget layList;
    private HFLayerWidget layList1;
    private HFLayerWidget layBook1;
    private SlideBar slideBar;
    private HFLayerWidget layMailList;
    private HFLayerWidget layRecent;
    private HFLabelWidget lblRecent;
    private HFEditWidget edtInput;
    private HFButtonWidget btnDetermine;
    /**
     * Reloaded from CldContactDB on each non-search refresh; outside search mode these entries
     * occupy list rows 0 to size-1.
     */
    private List<CldSysContact> cldKFriends = new ArrayList<CldSysContact>();// 酷友
    /**
     * Holds only entries whose space-stripped number passes checkPhoneNum. Each reload replaces
     * the list object, so code reads the field each time instead of keeping a reference.
     */
    private List<CldSysContact> cldContacts = new ArrayList<CldSysContact>();// 联系人
    /**
     * Search results, rebuilt on every text change; list rows map to this list while isAssociate
     * is true.
     */
    private List<CldSysContact> mCldAssociate = new ArrayList<CldSysContact>();// 联想
    /**
     * Space-stripped numbers of cldContacts, filled once in initDatas. Search keeps a recent
     * contact that matched only by number just when its number is in this list.
     */
    private List<String> mLstMobiles = new ArrayList<String>();// 联系人mobile
    /**
     * Numbers already placed in the search results; a phone-book contact whose number is here is
     * skipped, which keeps one row per number across both source lists.
     */
    private List<String> mLstAddedPhone = new ArrayList<String>();// 联想通讯录加进联想里面
    /**
     * One flag per recent contact added to the search results, in the same order: 0 when it
     * matched by remark, name, alias or account, 1 when it matched only by number.
     */
    private List<Integer> mLstAddedByPhone = new ArrayList<Integer>();// 联想时通讯录加进来的标记
    private boolean isAssociate = false;// 是否是联想(更新ListView用)
    
    private ContactContentObservers contactobserver;// 添加联系人监控

    /**
     * Target of the current share, written by a row tap, the confirm button or the lookup
     * callback, and read by the handler and the message listener; resetKFriendInfo sets these
     * fields back to empty strings or zero.
     */
    private String cur_KuName = "";// 选中的酷友名称
    private String cur_KuNum;
    private long cur_Kuid = 0;
    /**
     * Set to 1 only when the confirm button's input passes checkPhoneNum; it is stored with the
     * recent-contact record.
     */
    private int curIsPhone = 0;
    /**
     * Taken from CldShareUtil.cldSharePoi in initIntent and used for every direct send and for the
     * SMS text.
     */
    private CldShareBean.CldPoiInfoShare cldSharePos;// 分享的内容
    /**
     * Request code for the settings screen opened by the book buttons; onActivityResult reloads
     * contacts only for this code.
     */
    private final int CONNECT_REQUESTCODE = 100;
    private final int COUNT_LIST_SEND = 1;// 发送列表Group数
    /**
     * True while the input box has text; applied to the confirm button at setup and on every text
     * change, so the button starts disabled.
     */
    private boolean isBtnClickable = false;
    /**
     * Maps each sort key to the index in cldContacts of its first contact; LinkedHashMap keeps
     * keys in first-appearance order, which becomes the letter order on the slide bar.
     */
    private Map<String, Integer> mapIndexContact = new LinkedHashMap<String, Integer>();

    /** 未注册用户直接转发用 */
    private CldKFriendOtherInfo.KFriendOtherInfo mKFriendOtherInfo;
    /**
     * Account name, alias and photo of the current target, filled from the tapped row or the
     * lookup result and written with the recent-contact record.
     */
    private String curKuAccount;
    private String curKuAlias;
    private String curPhoto;

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the fragment; its messages and posted runnables run on that thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // Reloads the phone book and applies the same number filter as initDatas, then
                // refreshes list, recent bar and index.
                case 2206:
                    CldLog.i(TAG, "M83_H_contactsSQLite changed---");
                    cldContacts.clear();
                    cldContacts = CldShareKUtil.getMobileContacts(mMode);
                    for (Iterator<CldSysContact> iterator = cldContacts.iterator(); iterator
                            .hasNext();) {
                        CldSysContact contact = iterator.next();
                        String phone = !TextUtils.isEmpty(contact.getPhone()) ? contact
                                .getPhone().replace(" ", "") : "";
                        if (!CldShareKUtil.checkPhoneNum(phone)) {
                            iterator.remove();
                        }
                    }
                    CldLog.p("cldContacts---" + cldContacts.size());
                    refreshListView();
                    break;
                // Stores the target as a recent contact only if its normalized number passes
                // checkPhoneNum. The negated number goes where other calls pass a kuid, so digits
                // parsing to N give the key -N; cases 238 and 2201 later delete that key.
                case 2207:
                    String normalNum = CldShareKUtil.getNormalPhoneNum(cur_KuNum);
                    if (CldShareKUtil.checkPhoneNum(normalNum)) {
                        long currentMobileTime = -CldNumber.parseLong(normalNum);
                        CldContactDB.updateRecentlyContacts(normalNum, cur_KuName, currentMobileTime, null,
                                null, null, null, curIsPhone);
                    }
                    resetKFriendInfo();
                    refreshListView();
                    break;
                // Scrolls the contact list to the row in arg1; the slide bar listener sends this
                // with the row already offset past the recent contacts.
                case 2208:
                    if (mListKFriends != null) {
                        ((ListView) mListKFriends.getObject()).setSelection(msg.arg1);
                    }
                    break;
                // Reads name and phone from the message's Bundle data; the SMS is sent only when a
                // phone is present.
                case 2309:
                    String nam = "";
                    String phone = "";
                    Bundle bd = msg.getData();
                    if (bd != null) {
                        nam = bd.getString("name");
                        phone = bd.getString("phone");
                    }
                    if (!TextUtils.isEmpty(phone)) {
                        doSendSMS(nam, phone);
                    }
                    break;
                // Expects a Bundle in msg.obj with kuid, phone and name. It deletes the record
                // keyed by the negated phone number and writes one keyed by the real kuid, with
                // the current account and alias.
                case 238:
                    Object kub = msg.obj;
                    if (kub != null) {
                        Bundle data = (Bundle)kub;
                        long kuid = data.getLong("kuid");
                        String phon = data.getString("phone");
                        String nam1 = data.getString("name");
                        long currentMobileTime = -CldNumber.parseLong(CldShareKUtil.getNormalPhoneNum(phon));
                        CldContactDB.deletRecentlyContacts(currentMobileTime);
                        CldContactDB.updateRecentlyContacts(phon, nam1, kuid, null,null,curKuAccount,curKuAlias,
                                curIsPhone);
                        refreshListView();
                    }
                    break;
            }
        }

    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    protected boolean onInit() {
        // When not logged in, opens the login mode; the screen is still built below, and
        // LoginListener leaves this mode afterwards.
        if(!CldShareUtil.isLogin()){//直接进入页面，显示未登录时的页面，做登录处理
            CldKAccountUtil.getInstance().turnLoginMode(new LoginListener());
        }
        // Order matters: initLayers finds layRecent and layMailList used by initDatas, initIntent
        // sets mMode before initDatas loads contacts with it, and initControls finds the list
        // widgets that initDatas attaches adapters to.
        initLayers();
        initIntent();
        initControls();
        initDatas();
        return super.onInit();
    }

    private void initIntent() {
        mMode = this;
        CldShareUtil.SHARETYPE type = CldShareUtil.SHARETYPE.POI;
        // With no intent the POI default stays. An intent without a share_tag extra gives null,
        // which is not POI, so the mode is left.
        if(getIntent() != null){
            type = (CldShareUtil.SHARETYPE)getIntent().getSerializableExtra("share_tag");
        }
        if(type == CldShareUtil.SHARETYPE.POI){
            cldSharePos = CldShareUtil.cldSharePoi;
        }else{
            HFModesManager.returnMode();
        }

    }

    /**
     * 初始化控件
     * 
     * @return true/false
     */
    @Override
    protected boolean initControls() {
        // 静态控件
        HMIOnCtrlClickListener onClickListener = new HMIOnCtrlClickListener();
        // 退出按钮
        bindControl(WIDGET_ID_BTN_BACK, "btnLeft",
                onClickListener);
        // The back and manage-book buttons share one click listener that dispatches on the ids
        // bound here.
        bindControl(WIDGET_ID_BTN_BOOK1, "btnBook1",
                onClickListener);
        lblRecent = getLabel("lblRecent");
        // Either list may be absent from the layout; most later uses of mListSend and
        // mListKFriends check for null first.
        mListSend = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this,"ListSend");
        mListKFriends = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this,
                "ListKFriends");
        
        // 输入框
        setInputLay(getLayer("layInput"));
        // Receives the messages posted with HFModesManager.sendMessage, such as 2197 and 2198 from
        // isRegisterUser.
        setOnMessageListener(new HMIOnMessageListener());

        return true;
    }

    /**
     * 初始化数据
     */
    private void initDatas() {
        
        // 注册数据监听函数
        registerContentObservers();
        // Recent contacts are loaded first because the adapter and the slide bar offset both put
        // them ahead of the phone book.
        cldKFriends.clear();
        cldKFriends = CldContactDB.getRecentlyContacts();
        for(CldSysContact contat:cldKFriends){
            CldLog.p("CldModeM83kuid" + contat.getName() + "-" + contat.getPhone() + "-"
                    + contat.getIsReg() + "-" + contat.getKuid());
        }
        // 获取联系人列表
        // 先去联系人列表
        cldContacts.clear();
        // Loads the phone book through mMode, then drops in place any entry whose number, with
        // spaces removed, fails checkPhoneNum; a null or empty number becomes an empty string and
        // is checked the same way.
        cldContacts = CldShareKUtil.getMobileContacts(mMode);
        for (Iterator<CldSysContact> iterator = cldContacts.iterator(); iterator
                .hasNext();) {
            CldSysContact contact = iterator.next();
            String phone = !TextUtils.isEmpty(contact.getPhone()) ? contact
                    .getPhone().replace(" ", "") : "";
            if (!CldShareKUtil.checkPhoneNum(phone)) {
                iterator.remove();
            }
        }
        // Built once from the filtered list; search compares recent contacts' numbers against it.
        for (CldSysContact contactObj : cldContacts) {
            mLstMobiles.add(TextUtils.isEmpty(contactObj.getPhone()) ? ""
                    : contactObj.getPhone().replaceAll(" ", ""));
        }
        // 没有联系人权限时弹出对话框
        if (cldContacts.size() == 0 && CldShareUtil.isLogin()) {
            CldShareKUtil.setContactPermissionDialog();
        }
        for(CldSysContact contat:cldContacts){
            CldLog.p("CldModeM83kuid" + contat.getName() + "-" + contat.getPhone() + "-"
                    + contat.getIsReg() + "-" + contat.getKuid());
        }
        
        // 酷友列表
        if (mListKFriends != null) {
            // The adapter reads cldKFriends, cldContacts and mCldAssociate directly, so every
            // later change only needs notifyDataChanged.
            mListKFriends.setAdapter(new HMIKFriendAdapter());
            mListKFriends.notifyDataChanged();
            mListKFriends.setOnGroupClickListener(new KFriendGroupClickListener());
            ((ExpandableListView)mListKFriends.getObject()).setOnScrollListener(new KuScrollListener());
            // Returns false so the touch still reaches the list and scrolling works after the
            // keyboard is hidden.
            mListKFriends.getObject().setOnTouchListener(
                    new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // 触摸列表时隐藏键盘
                            CldInputMethodHelper.hideSoftInput();
                            return false;
                        }
                    });
        }
        // Shows the recent bar only when either list has entries.
        resetLayRecentVisible();
        // 发送列表
        if (mListSend != null) {
            // Identity mapping of group indexes; with COUNT_LIST_SEND at 1 the array is [0].
            int[] group_Mapping = new int[COUNT_LIST_SEND];
            for (int i = 0; i < COUNT_LIST_SEND; i++) {
                group_Mapping[i] = i;
            }
            mListSend.setGroupIndexsMapping(group_Mapping);
            mListSend.setAdapter(new HMISendAdapter());
            mListSend.notifyDataChanged();
        }
        
        //快速索引
        slideBar = new SlideBar(getActivity());
        // Converts a letter to a list row: mapIndexContact gives the index in cldContacts and the
        // recent contacts sit above the phone book. With 3 recent contacts and the first B contact
        // at index 5, row 8 is selected through message 2208.
        slideBar.setOnTouchLetterChangeListenner(new com.belbetra.cm.ui.view.SlideBar.OnTouchLetterChangeListenner() {

            @Override
            public void onTouchLetterChange(boolean isTouchDown,String s,int index) {
                CldLog.i(TAG, "通讯录快速索引--isTouch--" + isTouchDown + "--letter--"
                        + s);
                if(mapIndexContact != null){
                    if(mapIndexContact.containsKey(s)){
                        Message msg = mHandler.obtainMessage(2208);
                        if (cldKFriends.size() == 0){
                            msg.arg1 = mapIndexContact.get(s);
                        }else{
                            msg.arg1 = mapIndexContact.get(s)+cldKFriends.size();
                        }
                        msg.sendToTarget();
                    }
                }
            }
        });
        slideBar.setDefaultColor(getResources().getColor(R.color.c_212121));
        slideBar.setChooseColor(getResources().getColor(R.color.green_));
        slideBar.setTextSize(22);
        // layMailList comes from initLayers; the bar is created here and its letters are filled by
        // refreshListView.
        layMailList.addView(slideBar);
    }
    /**
     * 查询用户信息，判断是否已注册
     * @param keyword 手机号/kuid
     */
    public synchronized void isRegisterUser(final String keyword) {
        // Shows progress, then queries by phone number or name. The callback fills the target from
        // the first record and posts 2197 on success with data, or posts 2198 on an error code. An
        // error code of 0 with no data posts nothing and only ends the progress.
        CldProgress.showProgress();
        CldKFriendAPI.getInstance().getOtherKFreindInfo(0, keyword,
                new CldKFriendAPI.IGetOtherKFriendInfoListener() {

                    @Override
                    public void onGetInfo(int errType, String errInfo,
                            CldKFriendOtherInfo kFriendOtherInfo) {
                        // Cleared before every result so a stale record from an earlier lookup is
                        // never reused.
                        mKFriendOtherInfo = null;
                        if (errType == 0) {
                            CldLog.i(TAG, "拿到了好友信息--返回码--" + errType);
                            if (kFriendOtherInfo != null && kFriendOtherInfo.data != null && kFriendOtherInfo.data.size() > 0) {
                                mKFriendOtherInfo = kFriendOtherInfo.data.get(0);
                                CldLog.i(TAG, "好友信息--"+mKFriendOtherInfo.toString());
                                cur_Kuid = mKFriendOtherInfo.kuid;
                                cur_KuNum = mKFriendOtherInfo.mobile;
                                // The display name is replaced by the account username only when
                                // the current name passes checkPhoneNum, as with typed input, or
                                // already equals it; a contact's own name is otherwise kept.
                                if (CldShareKUtil.checkPhoneNum(cur_KuName) || cur_KuName.equals(mKFriendOtherInfo.username)){
                                    cur_KuName = mKFriendOtherInfo.username;
                                }
                                curPhoto = mKFriendOtherInfo.photo;
                                curKuAccount = mKFriendOtherInfo.username;
                                curKuAlias = mKFriendOtherInfo.useralias;
                                //发送获取信息成功的消息
                                HFModesManager.sendMessage(null,2197, null, null);
                            }
                        }else{
                            // Any nonzero error code leads to the unregistered path in
                            // HMIOnMessageListener, which still needs a valid number in cur_KuNum.
                            HFModesManager.sendMessage(null,2198, null, null);
                        }
                        // Runs for every outcome, so progress ends even when nothing is posted.
                        CldProgress.cancelProgress();
                    }
                });
    }

    private void resetKFriendInfo() {
        // cur_KuNum becomes an empty string rather than null, so later replace, checkPhoneNum and
        // parseLong calls get a non-null value.
        cur_Kuid = 0;
        cur_KuNum = "";
        cur_KuName = "";
        curPhoto = "";
        curKuAccount = "";
        curKuAlias = "";
        curIsPhone = 0;
    }

    /**
     * 刷新ListView
     */
    private void refreshListView() {
        // The send list is redrawn first so the book layer's visibility follows the current
        // contact counts.
        if (mListSend != null) {
            mListSend.notifyDataChanged();
        }

        // In search mode the recent bar is hidden and the list is redrawn from mCldAssociate
        // without reloading recent contacts.
        if (isAssociate == true) {
            // 显示联想结果
            layRecent.setVisible(false);
            if (mListKFriends != null) {
                mListKFriends.notifyDataChanged();
            }
        } else {
            // 获取酷友列表
            cldKFriends.clear();
            // Reloads recent contacts so records written by the handler or the message listener
            // appear immediately.
            cldKFriends = CldContactDB.getRecentlyContacts();
            if (mListKFriends != null) {
                mListKFriends.notifyDataChanged();
            }
            resetLayRecentVisible();
        }
        
        //更新索引
        mapIndexContact.clear();
        // Keeps only the first index of each sort key. Sort keys A, A, B, C, C give {A:0, B:2,
        // C:3} and the letters A, B, C.
        for(int i=0;i<cldContacts.size();i++){
            if(!mapIndexContact.containsKey(cldContacts.get(i).getSortKey())){
                mapIndexContact.put(cldContacts.get(i).getSortKey(), i);
            }
        }
        
        // An empty map clears the letters so the bar shows nothing when there are no phone
        // contacts.
        if(mapIndexContact.size()>0){
            if(slideBar != null){
                String[] letters = new String[mapIndexContact.keySet().size()];
                mapIndexContact.keySet().toArray(letters);
                slideBar.setLetters(letters);
            }
        }else{
            if (slideBar != null) {
                slideBar.setLetters(null);
            }
        }
        
    }

    private void resetLayRecentVisible() { // 有联系人时显示最近联系人栏
        // Each list counts as zero when null. With 0 recent and 0 phone contacts the bar's
        // background is cleared and it is hidden.
        int size =   (cldKFriends == null ?0: cldKFriends.size())
                    +(cldContacts == null ?0: cldContacts.size());
        boolean visible = size > 0;
        if (!visible) {
            layRecent.setBackgroundColor(0);
        }
        layRecent.setVisible(visible);
    }

    /**
     * 设置开启通讯录或管理通讯录按钮
     * @param layer
     */
    private void setBookLay(HFLayerWidget layer) {
        // Called each time the send group row is bound, so visibility follows the current counts.
        if (layer == null) {
            return;
        }
        // Assigns WIDGET_ID_BTN_BOOK to the layer's btnBook so HMIOnCtrlClickListener handles it
        // together with the manage-book button.
        CldModeUtils.initLayControl(WIDGET_ID_BTN_BOOK, layer, "btnBook",
                new HMIOnCtrlClickListener());
        int num1 = cldContacts.size();
        // In each branch btnBook's layer and layBook1 are hidden; layList is shown only when at
        // least one recent or phone contact exists.
        if (cldKFriends.size() + num1 == 0) {
            layer.setVisible(false);
            layBook1.setVisible(false);
            layList.setVisible(false);
        } else {
            if (num1 == 0) {
                layer.setVisible(false);
                layBook1.setVisible(false);
                layList.setVisible(true);
            } else {
                layer.setVisible(false);
                layBook1.setVisible(false);
                layList.setVisible(true);
            }
        }
    }

    /**
     * 添加酷友输入框
     * @param layer
     */
    private void setInputLay(HFLayerWidget layer) {
        // Without the input layer, edtInput and btnDetermine stay null; the confirm and adapter
        // paths read edtInput.
        if (layer == null) {
            return;
        }
        edtInput = (HFEditWidget)CldModeUtils.findWidgetByName(layer,"edtInput");
        if (edtInput != null) {
            EditText edit = (EditText) edtInput.getObject();
            edit.setEnabled(true);
            edit.setFocusable(true);
            // Focus is requested so the user can type a number or name at once.
            edit.requestFocus();
            edit.addTextChangedListener(new EditTextWatcher());
            CldShareKUtil.setEditWightClear(getContext(), edtInput);
        }

        btnDetermine = (HFButtonWidget)CldModeUtils.findWidgetByName(layer,"btnDetermine");
        if (btnDetermine != null) {
            btnDetermine.setId(WIDGET_ID_BTN_CONFIRM);
            btnDetermine.setOnClickListener(new HMIOnCtrlClickListener());
            // Starts with the current isBtnClickable, false until text is entered, so an empty
            // input cannot be confirmed.
            btnDetermine.setEnabled(isBtnClickable);
        }
    }

    /**
     * 设置控件上移
     * @param pixelHeightdp 上移的高度
     * @param widgets
     */
    void changeHeight(int pixelHeightdp, HFBaseWidget... widgets) {
        // Moves each non-null widget up by the amount, or down when it is negative, by rewriting
        // its bound's top; getGroupData applies opposite amounts to collapse and restore a row.
        for (HFBaseWidget w : widgets) {
            if (w != null) {
                HFWidgetBound bound = w.getBound();
                bound.setTop(bound.getTop() - pixelHeightdp);
                w.setBound(bound);
            }
        }
    }

    /**
     * 设置View的高度
     * @param pixelHeightdp 高度(按比例缩放)
     * @param widgets
     */
    void changeWidgetHeight(int pixelHeightdp, HFLayerWidget... widgets) {
        // Sets an absolute height, scaled through CldModeUtils.getScaleY, rather than changing the
        // current height.
        for (HFLayerWidget w : widgets) {
            if (w != null) {
                HFWidgetBound bound = w.getBound();
                bound.setHeight(CldModeUtils.getScaleY(pixelHeightdp));
                w.setBound(bound);
            }
        }
    }

    @Override
    public void onResume() {
        CldLog.p("CldModeM83onResume");
        // A lost login leaves the mode instead of showing stale contacts.
        if (CldShareKUtil.checkLoginStatus()) {
            refreshListView();
        } else {
            HFModesManager.returnMode();
        }
        super.onResume();
    }

    @Override
    protected boolean onClose() {
        // 注消数据监听函数
        unregisterContentObservers();
        return super.onClose();
    }

    @Override
    public void onDestroy() {
        CldLog.p("CldModeM83onDestroy");
        // Clears the target so no later message acts on it.
        resetKFriendInfo();
        super.onDestroy();
    }

    @Override
    protected boolean onMessageProc(
            HPWidgetEvent.HPWidgetEventArgument event) {
        // Handles only the key-up of Back; the target is cleared and progress ended before
        // leaving, and returning true consumes the event.
        if (event.eventType == HPWidgetEventType.eWidgetEventType_Key
                && event.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK
                && event.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
            resetKFriendInfo();
            CldProgress.cancelProgress();
            HFModesManager.returnMode();
            return true;
        }
        return super.onMessageProc(event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // Reloads and filters the phone book after the settings screen returns with
        // CONNECT_REQUESTCODE; resultCode is not checked, so contacts are reloaded whatever the
        // screen returned.
        if(requestCode == CONNECT_REQUESTCODE){
            CldLog.p("onActivityResult---"+requestCode+"--"+resultCode);
            cldContacts.clear();
            cldContacts = CldShareKUtil.getMobileContacts(mMode);
            for (Iterator<CldSysContact> iterator = cldContacts.iterator(); iterator
                    .hasNext();) {
                CldSysContact contact = iterator.next();
                String phone = !TextUtils.isEmpty(contact.getPhone()) ? contact
                        .getPhone().replace(" ", "") : "";
                if (!CldShareKUtil.checkPhoneNum(phone)) {
                    iterator.remove();
                }
            }
            refreshListView();
        }
        
        super.onActivityResult(requestCode, resultCode, data);
    }

    
	@Override
	protected boolean initLayers() {
		// Layer names come from the M83.lay layout; these fields are read by initDatas,
		// refreshListView and setBookLay.
		layList = getLayer("layList");
		layList1 = getLayer("layList1");
		layBook1 = getLayer("layBook1");
		layRecent = getLayer("layRecent");
		layMailList = getLayer("layMailList");
		return true;
	}

	/**
	 * Receives the lookup results posted by isRegisterUser and the other result codes, and acts on
	 * the cur_* target fields.
	 */
	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

        @Override
        public void OnHandleMessage(Context context,
                Message msg) {
        	switch (msg.what) {
                // Sends directly only when the lookup produced a positive kuid; otherwise nothing
                // happens here.
                case 2197:
                    CldLog.p(TAG + cur_Kuid + "--"
                            + cur_KuNum+"--");
                    if(cur_Kuid>0){
                        CldShareKUtil.sendMsg2KFriend(cldSharePos,cur_Kuid);
                    }
                    break;                    
                // The lookup failed: a valid number gets the unregistered send plus an SMS,
                // anything else clears the target and reports that no user was found.
                case 2198:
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
                // Records the shared target, ends progress, confirms success and leaves the mode,
                // then shows the comment guide.
                case 2201:
                    //记录数据 弹提示框
                    long currentMobileTime = CldNumber.parseLong(cur_KuNum);
                    if(cur_Kuid>0){
                        currentMobileTime = cur_Kuid;
                    }
                    // Deletes the record keyed by the negated number written by case 2207 before
                    // writing one with the kuid; for digits parsing to N the deleted key is -N.
                    CldContactDB.deletRecentlyContacts(-CldNumber.parseLong(cur_KuNum));
                    CldContactDB.updateRecentlyContacts(cur_KuNum, cur_KuName, cur_Kuid,curPhoto,null,curKuAccount,curKuAlias,
                            curIsPhone);
                    refreshListView();
                    resetKFriendInfo();
                    CldProgress.cancelProgress();
                    CldModeUtils.showToast(R.string.share_success);
                    HFModesManager.returnMode();
                    CldGuideCommentUtils.showCommentGuide();
                    break;
                // Clears the target and leaves the mode without recording anything.
                case 2202:
                    resetKFriendInfo();
                    CldProgress.cancelProgress();
                    CldModeUtils.showToast(R.string.share_failed);
                    HFModesManager.returnMode();
                    break;                    
                // Clears the target and reports the network problem but, unlike 2201 and 2202,
                // stays on this screen.
                case 2205:
                    resetKFriendInfo();
                    CldModeUtils.showToast(R.string.common_network_abnormal);
                    break;
            }
        }
    }
    
    /**
     * Maps a tapped row to a contact: rows below count_K are recent contacts, the rest are phone
     * contacts shifted by count_K. While searching, rows map to the search results. The counts are
     * taken again on every tap.
     */
    class KFriendGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {
        
        private int count_K = cldKFriends.size();
        private int count_C = cldContacts.size();
        
        @Override
        public void OnClick(HFBaseWidget pWidget,
                HFLayerWidget pModeWidget, int groupIndex) {
            // Repeated fast taps are ignored before any state changes; network and login are
            // checked before the target is touched.
            if (CldShareUtil.isFastDoubleClick()) {
                return;
            }
            CldInputMethodHelper.hideSoftInput(getActivity());
            if (!CldNaviUtil.isNetConnected()) {
                CldModeUtils.showToast(R.string.common_network_abnormal);
                return;
            }
            if (!CldShareKUtil.checkLoginStatus()) {
                CldKAccountUtil.getInstance().turnLoginMode(new LoginListener());
                return;
            }
            
            count_K = cldKFriends.size();
            count_C = cldContacts.size();
            CldSysContact contactObj = null ;
            // Example: with 3 recent contacts and 4 phone contacts, row 5 maps to cldContacts
            // index 2 and row 7 maps to nothing.
            if(isAssociate){
                if(groupIndex < mCldAssociate.size()){
                    contactObj = mCldAssociate.get(groupIndex);
                }
            }else if(groupIndex < count_K){
                contactObj = cldKFriends.get(groupIndex);
            }else if(groupIndex<count_K+count_C){
                int index = groupIndex - count_K;
                if(index<count_C){
                    contactObj = cldContacts.get(index);
                }
            }
            
            // A row outside the current lists is ignored, leaving the previous target untouched.
            if (contactObj == null) {
                return;
            }
            //清空参数
            resetKFriendInfo();
            //赋值当前对象参数
            String mobile = contactObj.getPhone();
            // The number is stored with spaces removed so checkPhoneNum and getNormalPhoneNum get
            // a plain digit string.
            cur_KuName = contactObj.getName();
            cur_KuNum = !TextUtils.isEmpty(mobile) ? mobile.replace(" ", "") : "";
            if(!TextUtils.isEmpty(contactObj.getImgPath())){
                curPhoto = contactObj.getImgPath();
            }else{
                curPhoto = "";
            }
            if(!TextUtils.isEmpty(contactObj.getKuAccount())){
                curKuAccount = contactObj.getKuAccount();
            }else{
                curKuAccount = "";
            }
            if(!TextUtils.isEmpty(contactObj.getKuAlias())){
                curKuAlias = contactObj.getKuAlias();
            }else{
                curKuAlias = "";
            }
            // Zero is copied as zero; the branch below treats 0 and -1 the same.
            if(contactObj.getKuid() == 0){
                cur_Kuid = 0;
            }else{
                cur_Kuid = contactObj.getKuid();
            }
            
            long kuid = contactObj.getKuid();
            CldLog.p("CldModeM83GroupClick---" + kuid + "--" + cur_KuNum
                    + "--" + cur_KuName);
            // Positive kuid: send to that user at once without a lookup.
            if (kuid > 0) {// 酷友
                cur_Kuid = kuid;
                CldShareKUtil.sendMsg2KFriend(cldSharePos,kuid);
                CldLog.p("CldModeM83checkRegisterContacts---kuid--" + kuid);
            } else if (kuid == -1 || kuid == 0) {// 还没有服务未注册查询
                if (CldShareKUtil.checkPhoneNum(cur_KuNum)) {
                    // 查询是否注册
                    isRegisterUser(CldShareKUtil.getNormalPhoneNum(cur_KuNum));
                }else{
                    isRegisterUser(cur_KuName);
                }
            } else {
                if (CldShareKUtil.checkPhoneNum(cur_KuNum)) {
                    CldShareKUtil
                            .sendMsg2UnRegisterKFriend(cldSharePos,
                                    cur_KuNum);
                    sendSMS2UnRegister(cur_KuName, cur_KuNum);
                }
            }
        }
            
    }
    
    class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget widget) {
            // One instance per binding; state lives in the fragment, so the instances behave the
            // same.
            int wId = widget.getId();
            switch (wId) {
                case WIDGET_ID_BTN_BACK: // 返回
                    // 隐藏键盘
                    CldInputMethodHelper.hideSoftInput(getActivity());
                    HFModesManager.returnMode();
                    break;
                // Both book buttons reload the phone book; if it is still empty the settings
                // screen is opened for result with CONNECT_REQUESTCODE.
                case WIDGET_ID_BTN_BOOK:// 开启通讯录
                case WIDGET_ID_BTN_BOOK1:// 管理通讯录
                    // 先去联系人列表
                    cldContacts.clear();
                    cldContacts = CldShareKUtil.getMobileContacts(mMode);
                    for (Iterator<CldSysContact> iterator = cldContacts.iterator(); iterator
                            .hasNext();) {
                        CldSysContact contact = iterator.next();
                        String phone = !TextUtils.isEmpty(contact.getPhone()) ? contact
                                .getPhone().replace(" ", "") : "";
                        if (!CldShareKUtil.checkPhoneNum(phone)) {
                            iterator.remove();
                        }
                    }
                    refreshListView();
                    if (cldContacts.size() == 0) {
                        Intent intent = new Intent(Settings.ACTION_SETTINGS);
                        if(getActivity() != null) {
                            getActivity().startActivityForResult(intent,CONNECT_REQUESTCODE);
                        }
                    }
                    break;
                // Typed input becomes the target: a valid number is normalized and marks
                // curIsPhone, and the same text is used as number and name for the lookup.
                case WIDGET_ID_BTN_CONFIRM:// 添加酷友确定
                    if (CldShareUtil.isFastDoubleClick()) {
                        return;
                    }
                    CldInputMethodHelper.hideSoftInput(getActivity());
                    if (edtInput != null) {
                        String inputStr = edtInput.getText().toString().trim();
                        if (!TextUtils.isEmpty(inputStr)) {
                            resetKFriendInfo();
                            // Because the name is the number here, the lookup callback's name rule
                            // replaces it with the found username.
                            if (CldShareKUtil.checkPhoneNum(inputStr)) {// 是否是手机号码
                                inputStr = CldShareKUtil
                                        .getNormalPhoneNum(inputStr);
                                curIsPhone = 1;
                            }
                            cur_KuNum = inputStr;
                            cur_KuName = cur_KuNum;
                            // The lookup keyword is the trimmed input, normalized when it is a
                            // phone number.
                            isRegisterUser(cur_KuName);
                        }
                    }
                break;
            }
        } 
    }
    
    /**
     * Send list with one group and no children; binding the group only configures the book layer.
     */
    private class HMISendAdapter implements
            HFExpandableListWidget.HFExpandableAdapterWidget {

        @Override
        public int getGroupCount() {
            return COUNT_LIST_SEND;
        }

        @Override
        public int getChildCount(int groupIndex) {
            return 0;
        }

        @Override
        public View getGroupData(int groupIndex,
                View pGroupView) {
            HFLayerWidget groupView = (HFLayerWidget)pGroupView;
            groupView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            // Re-run on every bind so visibility tracks the latest counts after notifyDataChanged.
            setBookLay(groupView);
            return pGroupView;
        }

        @Override
        public View getChildData(int groupIndex,
                int childIndex, View pChildView) {
            return null;
        }

    }
    
    /**
     * Draws rows for recent contacts, phone-book contacts with letter headers, or search results,
     * and loads avatar and badge images.
     */
    private class HMIKFriendAdapter implements
            HFExpandableListWidget.HFExpandableAdapterWidget {
        
        /**
         * Resource ids passed to HFDynamicDrawable and HFModesManager.getDrawable; the OLD badge
         * set is used for phone-book rows and the NEW set for recent contacts with a kuid.
         */
        private static final int IMG_FRIEND_OLD_DEFAULT = 44600;// 默认头像
        private static final int K_FRIEND_OLD_HALP = 48270;
        private static final int K_FRIEND_OLD_VIP_ONE = 48280;
        private static final int K_FRIEND_OLD_VIP_TWO = 48290;
        private static final int K_FRIEND_OLD_VIP_THREE = 48300;
        private static final int K_FRIEND_OLD_VIP_FOUR = 48310;
        
        private static final int K_FRIEND_NEW_HALP = 48340;
        private static final int K_FRIEND_NEW_VIP_ONE = 48341;
        private static final int K_FRIEND_NEW_VIP_TWO = 48342;
        private static final int K_FRIEND_NEW_VIP_THREE = 48343;
        private static final int K_FRIEND_NEW_VIP_FOUR = 48344;
        /**
         * Set in getGroupCount and read in getGroupData, so row binding uses the counts from the
         * last getGroupCount call; in search mode both are 0.
         */
        private int count_K;
        private int count_C;
        
        @Override
        public int getGroupCount() {
            // Outside search, rows are recent contacts followed by phone-book contacts, so the
            // count is their sum.
            if(!isAssociate){
                count_K = cldKFriends.size();
                count_C = cldContacts.size();
                return count_K + count_C;
            }else{
                count_K = 0;
                count_C = 0;
                return mCldAssociate.size();
            }
            
        }

        @Override
        public int getChildCount(int groupIndex) {
            return 0;
        }

        @Override
        public View getGroupData(int groupIndex,
                View pGroupView) {
            HFLayerWidget groupView = (HFLayerWidget)pGroupView;
            HFImageWidget img_Kfriend = (HFImageWidget)CldModeUtils.findWidgetByName(groupView, "imgKFriend");
            HFImageWidget headImg = (HFImageWidget)CldModeUtils.findWidgetByName(groupView, "imgContactHead");
            HFLabelWidget lblName = (HFLabelWidget)CldModeUtils.findWidgetByName(groupView, "lblName");
            HFLabelWidget lblPhone = (HFLabelWidget)CldModeUtils.findWidgetByName(groupView, "lblPhone");
            HFLabelWidget lblName1 = (HFLabelWidget)CldModeUtils.findWidgetByName(groupView, "lblName1");
            HFLabelWidget lblAwait = (HFLabelWidget)CldModeUtils.findWidgetByName(groupView, "lblAwait");
            HFImageWidget imgBottomLine = (HFImageWidget)CldModeUtils.findWidgetByName(groupView, "imgBottomLine");
            HFImageWidget imgBG = (HFImageWidget)CldModeUtils.findWidgetByName(groupView, "imgBG");
            HFImageWidget imgMiddleLine = (HFImageWidget)CldModeUtils.findWidgetByName(groupView, "imgMiddleLine");
            HFLabelWidget lblA = (HFLabelWidget)CldModeUtils.findWidgetByName(groupView, "lblA");
            
            // Recycled views are reset first: the await label is hidden, the head shows the
            // default image and its tag is cleared.
            lblAwait.setVisible(false);
            CldSysContact contactObj = null;
            HFDynamicDrawable drawable = new HFDynamicDrawable(null, IMG_FRIEND_OLD_DEFAULT, false, null);
            headImg.setImageDrawable(drawable);
            ((ImageView) headImg.getObject()).setTag("");
            // Phone-book row: its index in cldContacts is groupIndex - count_K, and a header
            // letter shows when its sort key differs from the previous contact.
            if(groupIndex >=count_K && !isAssociate){
                if(groupIndex < count_K + count_C){
                    if(groupIndex - count_K < count_C){
                        contactObj = cldContacts.get(groupIndex - count_K);
                    }
                }
                if(contactObj == null){
                    return groupView;
                }
                // The first phone-book row always shows its letter. Keys A, A, B put headers on
                // rows count_K and count_K+2 only.
                String currentNum = contactObj.getSortKey();
                if(groupIndex == count_K){
                    CldModeUtils.setWidgetVisible(true,lblA);
                    if (lblA != null){
                        lblA.setText(currentNum);
                    }
                }else{
                    String preNum = "";
                    // Index of the previous phone-book contact; for the first row this branch is
                    // not reached, so it is never -1.
                    int preDataIndex = groupIndex-count_K-1;
                    if(preDataIndex<count_C){
                        preNum = cldContacts.get(preDataIndex).getSortKey();
                    }
                    if(!TextUtils.isEmpty(preNum) && currentNum.equals(preNum)){
                        CldModeUtils.setWidgetVisible(false,lblA);
                    }else{
                        CldModeUtils.setWidgetVisible(true,lblA);
                        if (lblA != null){
                            lblA.setText(currentNum);
                        }
                    }
                }
            }else{
                // Recent or search row: no letter header, and the avatar loads from imgPath with
                // the default drawable as placeholder and error image.
                if(isAssociate){
                    contactObj = mCldAssociate.get(groupIndex);
                }else{
                    contactObj = cldKFriends.get(groupIndex);
                }
                CldModeUtils.setWidgetVisible(false, lblA);
                String imgUrl = contactObj.getImgPath();
                CldLog.i(TAG, "imgUrl--"+imgUrl);
                if (!TextUtils.isEmpty(imgUrl)) {
                    CldHttpClient.loadCircleImageView(imgUrl,(ImageView)headImg.getObject(),drawable,drawable);
                }
            }
            if(contactObj == null){
                return groupView;
            }

            boolean isCont = false;
            String name = CldTravelUtil.getContactName(contactObj);
            String num = contactObj.getPhone();
            num = !TextUtils.isEmpty(num) ? num.replace(" ", "") : "";
            // True when the number is empty or equals the name, as for a contact saved under its
            // number; such rows show one combined label instead of name plus number.
            boolean isPhone = !TextUtils.isEmpty(num)&&(!name.equals(num)) ? false : true;
            CldLog.p("contactObj---" + "groupindex"
                    + groupIndex + "--name--" + name
                    + "num--" + num);
            // isCont records whether the shown label already contains the search text; with an
            // empty search box contains returns true.
            if(lblName1 != null && lblName != null && lblPhone !=null){
                if(TextUtils.isEmpty(name) || isPhone){
                    lblName.setVisible(false);
                    lblPhone.setVisible(false);
                    lblName1.setVisible(true);
                    lblName1.setText(name);
                    if(lblName1.getText().toString().contains(edtInput.getText().toString())){
                        isCont = true;
                    }else{
                        isCont = false;
                    }
                }else{
                    lblName.setVisible(true);
                    lblPhone.setVisible(true);
                    lblName1.setVisible(false);
                    lblName.setText(name);
                    lblPhone.setText(num);
                    if(lblName.getText().toString().contains(edtInput.getText().toString())){
                        isCont = true;
                    }else{
                        isCont = false;
                    }
                }
            }
            
            // In search mode, a row whose label lacks the text gets the matching field appended.
            // Later checks win, so alias beats account beats name: label "Tom" with account "zab9"
            // and input "ab" shows "Tom(zab9)".
            if(isAssociate && !TextUtils.isEmpty(edtInput.getText().toString()) && !isCont){
                String source = "";
                if(!TextUtils.isEmpty(contactObj.getName())){
                    if(contactObj.getName().contains(edtInput.getText().toString())){
                        source = contactObj.getName();
                    }
                }
                if(!TextUtils.isEmpty(contactObj.getKuAccount())){
                    if(contactObj.getKuAccount().contains(edtInput.getText().toString())){
                        source = contactObj.getKuAccount();
                    }
                }
                if(!TextUtils.isEmpty(contactObj.getKuAlias())){
                    if(contactObj.getKuAlias().contains(edtInput.getText().toString())){
                        source = contactObj.getKuAlias();
                    }
                }
                if(!TextUtils.isEmpty(source)){
                    if(lblName.getVisible()){
                        lblName.setText(lblName.getText().toString()+"("+source+")");
                    }else{
                        lblName1.setText(lblName1.getText().toString()+"("+source+")");
                    }
                }
            }
            
            // The badge starts hidden and is shown only when a lookup returns data for the row.
            if (img_Kfriend != null) {
                img_Kfriend.setVisible(false);
                // Phone-book rows are looked up by number; recent contacts with a positive kuid by
                // account; others keep the badge hidden.
                if(groupIndex >= count_K && !isAssociate){
                    if(groupIndex < count_K + count_C){
                        contactObj.setPhone(!TextUtils.isEmpty(contactObj.getPhone())
                                ? contactObj.getPhone().replace(" ", "") : "");
                        CldKFriendAPI.getInstance().getOtherKFreindInfo(0, contactObj.getPhone(),
                                new CldKFriendAPI.IGetOtherKFriendInfoListener() {
                            
                            @Override
                            public void onGetInfo(int errType, String errInfo ,
                                    final CldKFriendOtherInfo mKFriendOtherInfo) {
                                CldLog.i(TAG, "好友信息--返回码--" + errType);
                                // Only a zero error code with at least one record shows the badge,
                                // using the first record's vipgrade.
                                if(errType == 0 && mKFriendOtherInfo != null && mKFriendOtherInfo.data != null && mKFriendOtherInfo.data.size() > 0){
                                    CldLog.i(TAG, "好友信息--返回码--" + errType+"--k友形象--" + mKFriendOtherInfo.data.get(0).vipgrade+"--成长等级--" + mKFriendOtherInfo.data.get(0).growthlevel);
                                    img_Kfriend.setVisible(true);
                                    final int vipgrade = mKFriendOtherInfo.data.get(0).vipgrade;
                                    // The drawable is changed in a runnable posted to mHandler, so
                                    // it runs on that handler's thread.
                                    mHandler.post(new Runnable() {
                                        
                                        @Override
                                        public void run() {
                                            // Grades 2 to 5 pick one of four images; any other
                                            // grade keeps the default image.
                                            int drawableId = K_FRIEND_OLD_HALP;
                                            switch (vipgrade) {
                                                case 2:
                                                    drawableId = K_FRIEND_OLD_VIP_ONE;
                                                    break;
                                                case 3:
                                                    drawableId = K_FRIEND_OLD_VIP_TWO;
                                                    break;
                                                case 4:
                                                    drawableId = K_FRIEND_OLD_VIP_THREE;
                                                    break;
                                                case 5:
                                                    drawableId = K_FRIEND_OLD_VIP_FOUR;
                                                    break;
                                            default:
                                                break;
                                            }
                                            CldModeUtils.setWidgetDrawable(img_Kfriend,HFModesManager.getDrawable(drawableId));
                                        }
                                    });
                                }
                            }
                        });
                    }
                }else if(contactObj.getKuid()> 0){
                    // Same badge lookup as phone-book rows, keyed by account and using the NEW
                    // image set.
                    CldKFriendAPI.getInstance().getOtherKFreindInfo(0, contactObj.getKuAccount(),
                            new CldKFriendAPI.IGetOtherKFriendInfoListener() {
                        
                        @Override
                        public void onGetInfo(int errType, String errInfo ,
                                final CldKFriendOtherInfo mKFriendOtherInfo) {
                            CldLog.i(TAG, "好友信息--返回码--" + errType);
                            if(errType == 0 && mKFriendOtherInfo != null && mKFriendOtherInfo.data != null && mKFriendOtherInfo.data.size() > 0){
                                CldLog.i(TAG, "好友信息--返回码--" + errType+"--k友形象--" + mKFriendOtherInfo.data.get(0).vipgrade+"--成长等级--" + mKFriendOtherInfo.data.get(0).growthlevel);
                                img_Kfriend.setVisible(true);
                                final int vipgrade = mKFriendOtherInfo.data.get(0).vipgrade;
                                mHandler.post(new Runnable() {
                                    
                                    @Override
                                    public void run() {
                                        int drawableId = K_FRIEND_NEW_HALP;
                                        switch (vipgrade) {
                                            case 2:
                                                drawableId = K_FRIEND_NEW_VIP_ONE;
                                                break;
                                            case 3:
                                                drawableId = K_FRIEND_NEW_VIP_TWO;
                                                break;
                                            case 4:
                                                drawableId = K_FRIEND_NEW_VIP_THREE;
                                                break;
                                            case 5:
                                                drawableId = K_FRIEND_NEW_VIP_FOUR;
                                                break;
                                            default:
                                                break;
                                        }
                                        CldModeUtils.setWidgetDrawable(img_Kfriend,HFModesManager.getDrawable(drawableId));
                                    }
                                });
                            }
                        }
                    });
                }else{
                    img_Kfriend.setVisible(false);
                }
            }
            
            // Rows within the combined count show the middle line and others the bottom line; in
            // search mode the counts are 0, so every row shows the bottom line.
            boolean isBlackLine = (groupIndex < (count_K+count_C));
            CldModeUtils.setWidgetVisible(isBlackLine, imgMiddleLine);
            CldModeUtils.setWidgetVisible(!isBlackLine, imgBottomLine);

            boolean isKFriend = (contactObj.getKuid() > 0);//true 酷友   false 联系人

            // The tag records whether a recycled view is collapsed ("hide") or full ("show"), so
            // the height change is applied once per state change rather than on every bind.
            String groupTag = "";
            if (groupView.getTag() != null){
                groupTag = groupView.getTag().toString();
            }
            // Without a header the row shrinks by the header height and its widgets move up by the
            // same amount. A 120-high row with a 30-high header becomes 90 high.
            if(!lblA.getVisible()){//如果lblA不显示
                if (CldRouteUtil.isEmpty(groupTag) || "show".equals(groupTag)) {
                    HFWidgetBound groupBound = groupView.getBound();
                    int ImageParentHeight = groupBound.getHeight();
                    int lblAheight = lblA.getBound().getHeight();
                    AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) groupView
                            .getLayoutParams();
                    if (null == layoutParams) {
                        layoutParams =
                                new AbsListView.LayoutParams(groupBound.getWidth(), ImageParentHeight
                                        - lblAheight);
                    } else {
                        layoutParams.height = ImageParentHeight - lblAheight;
                    }
                    groupView.setLayoutParams(layoutParams);
                    imgBG.setVisible(false);
                    changeHeight(lblAheight, lblName,lblPhone,lblName1,lblAwait,imgBottomLine,imgMiddleLine,img_Kfriend,headImg);
                    groupView.setTag("hide");
                }
            } else {
                // A collapsed view that now needs a header regains its bound height, or bound
                // height plus header height when it had no layout params, and its widgets move
                // back down.
                if("hide".equals(groupTag)){
                    HFWidgetBound groupBound = groupView.getBound();
                    int ImageParentHeight = groupBound.getHeight();
                    int lblAheight = lblA.getBound().getHeight();
                    AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) groupView
                            .getLayoutParams();
                    if (null == layoutParams) {
                        layoutParams =
                                new AbsListView.LayoutParams(groupBound.getWidth(), ImageParentHeight
                                        - (-lblAheight));
                    } else {
                        layoutParams.height = ImageParentHeight;
                    }
                    groupView.setLayoutParams(layoutParams);
                    imgBG.setVisible(true);
                    changeHeight(-lblAheight, lblName,lblPhone,lblName1,lblAwait,imgBottomLine,imgMiddleLine,img_Kfriend,headImg);
                    groupView.setTag("show");
                }
            }
            return groupView;
        }

        @Override
        public View getChildData(int groupIndex,
                int childIndex, View pChildView) {
            return null;
        }
        
    }
    
	/**
	 * Enables the confirm button while there is text, and rebuilds search results after each
	 * change.
	 */
	class EditTextWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s,
                int start, int before, int count) {

            // Only text presence decides the button state; whether it is a valid number is checked
            // on confirm.
            if (!TextUtils.isEmpty(s.toString())) {
                isBtnClickable = true;
            } else {
                isBtnClickable = false;
            }
            if (btnDetermine != null) {
                btnDetermine.setEnabled(isBtnClickable);
                CldLog.p("isBtnClickable---" + isBtnClickable);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s,
                int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The three result lists are cleared together so their indexes stay aligned.
            mCldAssociate.clear();
            mLstAddedByPhone.clear();
            mLstAddedPhone.clear();
            // Empty text leaves search mode and shows the full list again.
            if (TextUtils.isEmpty(s.toString())) {
                isAssociate = false;
                refreshListView();
                return;
            }
            isAssociate = true;
            for(CldSysContact contactObj : cldKFriends){
                CldLog.i(TAG, "afterTextChanged--"+contactObj.getName());
                String phone = "";
                if (!TextUtils.isEmpty(contactObj.getPhone())) {
                    phone = contactObj.getPhone()
                            .replaceAll(" ", "");// 手机号码
                }
                // A recent contact matches on remark, name, alias or account containing the text
                // (flag 0), or failing that on its number (flag 1).
                if ((!TextUtils.isEmpty(contactObj.getRemark()) && contactObj
                        .getRemark().contains(s.toString()))
                        || (!TextUtils.isEmpty(contactObj.getName()) && contactObj
                                .getName().contains(s.toString()))
                        || (!TextUtils.isEmpty(contactObj.getKuAlias()) && contactObj
                                .getKuAlias().contains(s.toString()))
                        || (!TextUtils.isEmpty(contactObj.getKuAccount()) && contactObj
                                .getKuAccount().contains(s.toString()))) {
                    mCldAssociate.add(contactObj);
                    mLstAddedByPhone.add(0);
                    mLstAddedPhone.add(phone);
                } else {
                    if (phone.contains(s.toString())) {
                        mCldAssociate.add(contactObj);
                        mLstAddedByPhone.add(1);
                        mLstAddedPhone.add(phone);
                    }
                }
            }
            // Phone-book contacts match on remark, name, number or account, and are skipped when
            // their number is already in the results, so a person in both lists appears once.
            for(CldSysContact contactObj : cldContacts){
                CldLog.i(TAG, "afterTextChanged--"+contactObj.getName());
                String phone = TextUtils.isEmpty(contactObj.getPhone()) ? ""
                        : contactObj.getPhone().replaceAll(" ", "");
                if (((!TextUtils.isEmpty(contactObj.getRemark()) && contactObj
                        .getRemark().contains(s.toString()))
                        || (!TextUtils.isEmpty(contactObj.getName()) && contactObj
                                .getName().contains(s.toString()))
                        || phone.contains(s.toString()) 
                        || (!TextUtils.isEmpty(contactObj
                                .getKuAccount()) && contactObj.getKuAccount()
                                .contains(s.toString())))
                        && !mLstAddedPhone.contains(phone)) {
                    mCldAssociate.add(contactObj);
                    mLstAddedPhone.add(phone);
                }
            }
            
            // 去掉仅按号码匹配且不在通讯录中的最近联系人
            int count = 0;
            // Walks the recent-contact flags, which line up with the first entries of
            // mCldAssociate. count shifts the index after removals: flags [1, 0] with the first
            // removed make i=1 read index 0.
            for(int i=0;i<mLstAddedByPhone.size();i++){
                int listSize = mCldAssociate.size();
                int index = i - count;
                // Only entries whose getIsPhone() is 0 are candidates for removal.
                if(index < listSize && mCldAssociate.get(index).getIsPhone() == 0){
                    CldSysContact contactObj = mCldAssociate.get(index);
                    if(mLstAddedByPhone.get(i) == 1){
                        String phone = TextUtils.isEmpty(contactObj.getPhone()) ? ""
                                : contactObj.getPhone().replaceAll(" ", "");
                        // A number-only match is dropped when its number is not in the phone book
                        // captured by mLstMobiles.
                        if(i<listSize && !mLstMobiles.contains(phone)){
                            mCldAssociate.remove(index);
                            count++;
                        }
                    }
                }
            }
            // isAssociate is true here, so the refresh redraws from mCldAssociate.
            refreshListView();
        }
    }

    /**
     * Keeps the header label in step with the first visible row while scrolling.
     */
    class KuScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view,
                int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    CldLog.p("KuScrollListener---scrollState--"
                            + scrollState);
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
            Color.parseColor("#bdbdbd");
            // Counts are taken from the full lists on every scroll callback, treating null as
            // empty.
            int count_K = cldKFriends == null?0:cldKFriends.size();
            int count_C = cldContacts != null? cldContacts.size():0;
            // The first visible row picks the label: the recent-contacts title inside the recent
            // rows, the sort key of the phone contact at the top inside the phone rows.
            if (-1 < firstVisibleItem
                    && firstVisibleItem < count_K) {
                lblRecent.setText("最近联系人");
            }else if(firstVisibleItem < (count_K + count_C)){
                int index = firstVisibleItem - count_K;
                if(index < count_C){
                    CldSysContact contactObj = cldContacts.get(index);
                    lblRecent.setText(contactObj.getSortKey());
                }
            }
            CldLog.p("KuScrollListener---"+firstVisibleItem);
        }
        
    }
    
    /**
     * 向未注册手机发送短信
     * @param name
     * @param phone
     */
    private void sendSMS2UnRegister(final String name,final String phone){
        // The permission request is made through the map mode from HFModesManager; the SMS is sent
        // from the callback.
        RxPermissions mRxPermissions = new RxPermissions(HFModesManager.getMapMode());
        mRxPermissions.requestEach(Manifest.permission.SEND_SMS)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        // Granted sends the SMS; a denial that still allows a rationale shows a
                        // toast, and any other denial does nothing.
                        if (permission.granted) {//授权成功
                            doSendSMS(name,phone);
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            CldModeUtils.showToast(R.string.perm_need_sms);
                        }
                    }
                });
    }
    
    /**
     * Sends without any permission check; the text is built from the shared POI in cldSharePos.
     */
    private void doSendSMS(String name,String phone){
        CldShareKUtil.sendSMS2UnRegister(name, phone,
                CldShareContentMgr.getKuidSMSContent(cldSharePos),0);
    }
    
    /**
     * 注册联系人，短信数据库字段监听
     */
    private void registerContentObservers() {
    }

    /**
     * 注消联系人监听
     */
    private void unregisterContentObservers() {
    }

    /**
     * Name of this mode's layout; getLayer and getLabel look up widgets by names defined in it.
     */
    @Override
    protected String getModeName() {
        return "M83.lay";
    }

    /**
     * Both callbacks leave this mode: onLoginResult only when the result is 0, onReturnResult in
     * every case.
     */
    class LoginListener implements CldKAccountUtil.ICldLoginModeListener {


        @Override
        public void onLoginResult(int result) {
            if(result == 0){
                HFModesManager.returnMode();
            }
        }

        @Override
        public void onReturnResult() {
            HFModesManager.returnMode();
        }

    }

}
