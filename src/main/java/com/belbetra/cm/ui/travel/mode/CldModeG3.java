/*
 * Lets the user pick a recipient from recent contacts, phone contacts or a typed number or
 * account, then invites them into a team, shares the current trip, or shares a map, depending on
 * the intent extras read in initDatas. A list row or the typed keyword is turned into the cur*
 * recipient fields. Recipients without a known account id are checked with isRegisteredUser, whose
 * answer comes back as message 2310 or 2311 to HMIOnMessageListener; that listener sends an in-app
 * message through sendInviteMessage or falls back to SMS through sendSMS2UnRegister and doSendSMS.
 * The list is a flat expandable list whose row kinds live in groupMap, rebuilt by
 * updateListMapping on every refreshListView; the adapter and the group click listener use that
 * map to turn row indexes back into mCldRecents, mCldContacts or mCldAssociate. When trip sharing
 * creates a team here and nothing gets shared, onDestroy leaves that team again.
 */
package com.belbetra.cm.ui.travel.mode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.kfriends.CldKfriendsReportApi;
import com.belbetra.cm.ui.travel.util.CldModeG3Util;
import com.belbetra.cm.ui.travel.util.CldTravelUtil;
import com.belbetra.cm.ui.travel.util.ClickTimeBean;
import com.belbetra.cm.ui.view.SlideBar;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.route.CldRoutePreUtil;
import com.belbetra.cm.util.share.CldContactDB;
import com.belbetra.cm.util.share.CldShareBean;
import com.belbetra.cm.util.share.CldShareContentMgr;
import com.belbetra.cm.util.share.CldShareKUtil;
import com.belbetra.cm.util.share.CldShareUtil;
import com.belbetra.cm.util.share.CldSysContact;
import com.belbetra.cm.util.share.CldWBManager;
import com.belbetra.cm.util.share.ContactContentObservers;
import com.belbetra.cm.util.talkie.CldEcHelper;
import com.belbetra.cm.util.team.CldTeamUtil;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.db.sqlite.Selector;
import com.belbetra.db.utils.CldDbUtils;
import com.belbetra.db.utils.DbException;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.net.CldHttpClient;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.env.config.CldDalKConfig;
import com.belbetra.ols.env.device.CldKDeviceAPI;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.kfriend.CldKFriendAPI;
import com.belbetra.ols.module.kfriend.bean.CldKFriendOtherInfo;
import com.belbetra.ols.module.sharemap.CldKShareMapAPI;
import com.belbetra.ols.module.team.CldBllKTeam;
import com.belbetra.ols.module.team.CldKTeamAPI;
import com.belbetra.ols.module.team.bean.CldKCreateTeamParm;
import com.belbetra.ols.module.team.bean.CldKJoinTeam;
import com.belbetra.ols.module.team.bean.CldKSendShareHeartParm;
import com.belbetra.ols.module.team.bean.CldKShareTripMsgParm;
import com.belbetra.ols.module.team.bean.CldKTeamH5ShareParam;
import com.belbetra.ols.module.urltranser.CldKUrlTransAPI;
import com.belbetra.ols.tools.model.ICldResultListener;
import com.belbetra.utils.CldNumber;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class CldModeG3 extends BaseHFModeFragment {
    /**
     * Log tag used by every CldLog call in this class.
     */
    private String TAG = "CldModeG3";
    
    /**
     * Request code for the system settings screen that the book buttons open when no usable phone
     * contact exists; onActivityResult reloads contacts only for this code.
     */
    private static final int            CONNECT_REQUESTCODE                 = 100;          // 打开设置页的请求码
    /**
     * Ten minutes in milliseconds (10 × 60 × 1000 = 600000); sendInviteMessage refuses a second
     * trip share to the same friend in the same team within this window.
     */
    private static long                 TEN_MIN                             = 600000L;      // 十分钟
    /**
     * Widget ids are bound to layout names in initControls and switched on in
     * HMIOnCtrlClickListener; WIDGET_ID_BTN_BOOK and WIDGET_ID_BTN_BOOK1 share one branch.
     */
    private static final int            WIDGET_ID_BTN_BACK                  = 1;            // 返回按钮
    private static final int            WIDGET_ID_BTN_WECHAT                = 2;    // 微信
    private static final int            WIDGET_ID_BTN_FRIENDS               = 3;   // 朋友圈
    private static final int            WIDGET_ID_BTN_SINA                  = 4;    // 分享到新浪
    private static final int            WIDGET_ID_BTN_DETERMINE             = 6;    // 确认按钮
    private static final int            WIDGET_ID_BTN_BOOK                  = 5;            // 添加联系人
    private static final int            WIDGET_ID_BTN_BOOK1                 = 7;       // 添加联系人1
    private static final int            WIDGET_ID_BTN_QRCODE                = 8;    // 二维码
    
    /**
     * Static, so it outlives this fragment: initDatas clears it, and onDestroy sets it when it
     * leaves a team created here for sharing.
     */
    public static boolean    hasDissolveTeam;                                    // 是否已解散车队
    /**
     * Last click record found for the current user, team and friend name; sendInviteMessage
     * reloads it before each trip share and saves it with a new time after a success.
     */
    private ClickTimeBean    bean;
    private ClickTimeBean    clickTimeBean;
    /**
     * Friend record from the latest isRegisteredUser answer; it is reset to null at the start of
     * every answer.
     */
    private CldKFriendOtherInfo.KFriendOtherInfo mKFriendOtherInfo;
    /**
     * Set to this fragment in initDatas and passed as the context for contact loading in the
     * handler, click and activity-result paths.
     */
    private BaseHFModeFragment mMode;
    private HFButtonWidget   btnDetermine;                                       // 确定按钮
    private HFLabelWidget    lblTitle;                                           // 标题
    private HFEditWidget     etInput;                                            // 输入框
    /**
     * Mirrors whether the input box holds text; the determine button's enabled state follows it.
     */
    private boolean          isBtnClickable      = false;
    private HFExpandableListWidget lstFriends;                                   // 列表
    private HMIOnCtrlClickListener mClickListener          = new HMIOnCtrlClickListener();
    /**
     * Phone contacts, kept only when their number with spaces removed passes checkPhoneNum;
     * reloaded from the device on resume, on message 2206, after the settings screen returns, and
     * on the book buttons.
     */
    private List<CldSysContact> mCldContacts         = new ArrayList<CldSysContact>();
    /**
     * Recent contacts from the local database; when it is non-empty the list starts with a recents
     * block of size + 1 rows, the extra row being its title.
     */
    private List<CldSysContact> mCldRecents          = new ArrayList<CldSysContact>();
    /**
     * Search matches built by afterTextChanged; the adapter shows them instead of the other two
     * lists while isAssociate is true.
     */
    private List<CldSysContact> mCldAssociate        = new ArrayList<CldSysContact>();
    /**
     * Space-stripped numbers of the phone contacts, filled in onResume; afterTextChanged uses it
     * to keep number-only recent matches that are also address-book numbers.
     */
    private List<String> mLstMobiles             = new ArrayList<String>();
    /**
     * Numbers already placed in mCldAssociate during one search, so a phone contact with the same
     * number is not added a second time.
     */
    private List<String> mLstAddedPhone          = new ArrayList<String>();
    /**
     * Parallel to the recents part of mCldAssociate: 0 when the recent matched by remark, name,
     * alias or account, 1 when it matched only by number.
     */
    private List<Integer> mLstAddedByPhone        = new ArrayList<Integer>();
    private HFLayerWidget    layListBook;                                        // 通讯录图层
    private HFLayerWidget    layListContact;                                     // 通讯录列表图层
    private HFLayerWidget  layBook1;                                             // 通讯录1
    /**
     * True while the input box is non-empty; switches the adapter, the row map and the click
     * listener over to mCldAssociate.
     */
    private boolean          isAssociate         = false;
    private ContactContentObservers contactobserver;
    /**
     * Team data built from the intent extras; stays null on the map-sharing path, where mapId is
     * not -1.
     */
    private CldShareBean.CldKTeamShareBean   carTeam             = null;							 // 车队
    /**
     * Account id of the chosen recipient: positive for a registered friend, 0 when unknown;
     * sendInviteMessage sends it as the target.
     */
    private long             curKuid             = 0L;                           // 当前选择的Kuid
    private String           curKuName           = "";                           // 当前选中联系人的名字
    private String           curKuNum;                                           // 当前选中联系人的号码
    private String			 curPhoto;
    private String			 curKuAccount;//账号
    private String			 curKuAlias;//昵称
    /**
     * 1 when the typed keyword was a phone number; it is stored with the recent contact.
     */
    private int              curIsPhone          = 0;                            // 是否通过电话号码查找的
    private HFExpandableListWidget lstSend;                                      //添加车队
    private HFLayerWidget layMailList;                                           // 快速索引
    private SlideBar         slideBar;                                           // 快速索引
    /**
     * One entry per list row, 0 for a header row and 1 for a contact row; built by
     * updateListMapping and handed to the list widget.
     */
    private int[]            groupMap;                                           // 通讯录索引
    /**
     * Row count of the non-search list, headers included, returned by getGroupCount.
     */
    private int adapterSize = 0;                                                 //通讯录适配器数量
    /**
     * True for trip sharing, false for a team invite; only read when mapId is -1.
     */
    private boolean isShare = false;                                             // 是否是分享行程
    private HFButtonWidget btnQRcode;
    /**
     * Set once something is shared or sent; onDestroy keeps a team created here only when this is
     * true.
     */
    private boolean isClick=false;											//判断页面点击了按钮
    /**
     * Lets only the first successful share after creating a team show the created-and-sent toast.
     */
    private boolean isFirstShare = true;									    // 是否第一次发送分享
    /**
     * True after initDatas created a team successfully.
     */
    private boolean isCreate = false;                                           // 是否刚创建车队
    /**
     * Pool of 69 team names; initDatas picks one with nextInt(69), which yields 0 to 68 and so can
     * reach every entry.
     */
    private  String   teamName[] = {"彼岸流年","圆梦旅途","一沙一石","说走就走","自游人","北京遇上西雅图",
    		"咫尺天涯","烟花三月","时光旅程","热带雨林","春风拂面","寻一方村落","斗转星移","鹏程万里","金色海洋","十里桃花",
    		"旅行向右","北纬光晕","自由不羁","一路向北","咫尺邂逅","紫阳花开","山城印象","踏浪而行","寻味旧时光","逐月之旅",
    		"从全世界路过","仗剑走天涯","海角七号","心向暖阳","诗和远方","面朝大海","下一站花开","等风来","95号茅台加满","世界那么大",
    		"背包客","走天下","足迹","万里自由行","在路上","远梦","窗外的风景","走过远方","超能陆战队","辉煌战车","快乐风暴",
    		"狂野飓风","潇洒先锋","绝版苍狼","传奇风暴","烈火幻影","无双方程式","飞鹰","战狼","周游列国","无双","大黄疯","狼群","大圣归来","煎饼摊",
            "自由吃瓜基地","皮皮虾我们走","废墟探险团","小黄人","三年二班","六扇门","星际穿越","盗梦空间"};
    /**
     * Set when team creation fails; the share buttons, doSendSMS and sendInviteMessage then refuse
     * trip sharing with a toast.
     */
    private boolean reachMax = false;

    /**
     * First index in mCldContacts for each sort key; insertion order is kept, so the slide bar
     * letters follow the contact order.
     */
    private Map<String, Integer> mapIndexContact = new LinkedHashMap<String, Integer>();

    /**
     * Read from the intent; any value other than -1 selects the map-sharing path in every send
     * method, and mapCategory then picks the SMS wording.
     */
    private int mapId = -1;           //  用来判断是分享地图的id
    private int mapCategory = 1;
    /**
     * Set when a back key down arrives, so that only an up following that down leaves the mode.
     */
    private boolean isKeyDown = false;

    /**
     * Built without an explicit looper, so it runs on the looper of the thread that created the
     * fragment; it handles contact reloads, recent saves, SMS sends and slide bar jumps by message
     * code.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Re-reads the device contacts, drops any whose number with spaces removed fails
                // checkPhoneNum, then rebuilds the rows and the index.
                case 2206: {// 重新读取通讯录
                    mCldContacts.clear();
                    mCldContacts = CldShareKUtil.getMobileContacts(mMode);
                    Iterator<CldSysContact> iter = mCldContacts.iterator();
                    while (iter.hasNext()) {
                        CldSysContact ct = iter.next();
                        String phoneStr = TextUtils.isEmpty(ct.getPhone()) ? "" : ct.getPhone().replace(" ", "");
                        if (!CldShareKUtil.checkPhoneNum(phoneStr)) iter.remove();
                    }
                    refreshListView();
                    break;
                }
                case 2207: {// 保存为最近联系人
                    // A recipient saved here is stored under the negated number as its id, e.g. a
                    // number parsing to n is saved with id -n, which the group click later tells
                    // apart from 0 and -1.
                    String normalNum = CldShareKUtil.getNormalPhoneNum(curKuNum);
                    if (CldShareKUtil.checkPhoneNum(normalNum)) {
                        long phone = CldNumber.parseLong(normalNum);
                        CldContactDB.updateRecentlyContacts(normalNum, curKuName, -phone, null, null, null, null, curIsPhone);
                    }
                    resetKFriendInfo();
                    mCldRecents.clear();
                    mCldRecents = CldContactDB.getRecentlyContacts();
                    refreshListView();
                    break;
                }
                case 2309: {// 发送短信
                    Bundle data = msg.getData();
                    String name = "";
                    String phone = "";
                    // Name and phone come from the message bundle; with no bundle or an empty
                    // phone no SMS is sent.
                    if (data != null) {
                        name = data.getString("name");
                        phone = data.getString("phone");
                    }
                    if (!TextUtils.isEmpty(phone)) {
                        doSendSMS(name, phone);
                    }
                    break;
                }
                case 2314: {// 定位到快速索引对应的位置
                    // arg1 is the list position computed in the slide bar listener in
                    // initControls.
                    if (lstFriends != null) {
                        ((ListView) lstFriends.getObject()).setSelection(msg.arg1);
                    }
                    break;
                }
            }
        }
    };
    
    
    /**
     * 初始化图层
     */
    @Override
    protected boolean initLayers() {
        // Layer names must match the G3 layout; setInitState toggles the first three and the slide
        // bar is added to the fourth.
        layListBook = getLayer("layBook");
		layListContact = getLayer("layList");
		layBook1 = getLayer("layBook1");
		layMailList = getLayer("layMailList");
        return true;
    }
    
    @Override
    protected boolean onInit() {
    	// initControls must run before initDatas, because setInputState in initDatas uses
    	// btnQRcode and lblTitle, which initControls looks up.
    	initLayers();
    	initControls();
    	initDatas();
		CldModeUtils.enableChangeOration(this, false);
	    return super.onInit();
	}
    
    private void initDatas() {
    	registerContactObserver();
    	hasDissolveTeam = false;
    	mMode = this;	
		// Missing extras give mapId -1 and mapCategory 1, that is the team path and the first map
		// wording.
		mapId = getIntent().getIntExtra("mapId", -1);
		mapCategory = getIntent().getIntExtra("mapCategory", 1);
		// Team path: reads the team name, destination, id and share flag from the extras.
		if (mapId == -1) {
			CldTravelUtil.isShare = true;
			Bundle bundle = getIntent().getExtras();
			carTeam = new CldShareBean.CldKTeamShareBean();
			carTeam.setName(bundle.getString("name"));
			carTeam.setDestation(bundle.getString("dest"));
			carTeam.setTeamId(bundle.getInt("id"));// 车队或组队的id
			isShare = bundle.getBoolean("share");// 是否是行程分享
			setInputState(getLayer("layInput"));
			// 创建车队
			if (isShare&&carTeam.teamId == -1) {
				CldKCreateTeamParm parm = new CldKCreateTeamParm();
				Random random = new Random();
				int number = random.nextInt(69); 
				parm.name = teamName[number]; // 随机取名字
				parm.createmode = 1;
				parm.groupflag = 1;
				CldNvBaseEnv.getHpSysEnv().getRoutePlanAPI().getDestination(new HPRoutePlanAPI.HPRPPosition());
				// Nickname is the user's alias when set, otherwise the account user name.
				parm.nickname = !TextUtils.isEmpty(CldKAccountAPI.getInstance().getUserInfoDetail().getUserAlias())?CldKAccountAPI.getInstance().getUserInfoDetail().getUserAlias():CldKAccountUtil.getInstance().getUserName();
				// Leaves the talk room of a team already joined before the new one is created.
				if (CldKTeamAPI.getInstance().getMyJoinedTeam() != null&& !TextUtils.isEmpty(CldKTeamAPI.getInstance().getMyJoinedTeam().groupid))
				    CldEcHelper.getInstance().leaveEcRoom(CldKTeamAPI.getInstance().getMyJoinedTeam().groupid); // 自己创建的离开之前的车队
				CldTravelUtil.getInstance().createTraTeam(parm,new CldBllKTeam.ICldKCreateTeamListener() {
					@Override
					public void onCreateTeam(int errCode, int teamId,int existTeamId, String existTeamName,int existTeamRule) {
						// errCode 0 means created; any other code sets reachMax and closes the
						// progress, so later trip shares are refused.
						if (errCode == 0) {
							CldLog.i(TAG,"创建成功--onCreateTeam--errCode--"+errCode+"--teamId--"+teamId+"--existTeamId--"+existTeamId+"--existTeamName--"+existTeamName+"--existTeamRule--"+existTeamRule);
							isCreate = true;
							createTeamSuccess(teamId, existTeamName, "");
							// Marks the new team active; the result of that call is not checked.
							CldKTeamAPI.getInstance().setTeamActive(teamId, true, new ICldResultListener(){
								@Override
								public void onGetResult(int errCode) {
								}
								
							});
							CldKfriendsReportApi.getInstance().reportTask(1008);
						}else {
							reachMax = true;
							CldProgress.cancelProgress();
						}
					}
				});
			}
		}else {
			// Invite and map paths only set up the input box and the captions.
			setInputState(getLayer("layInput"));
		}
	}

    @Override
    public void onResume() {
    	CldLog.i(TAG, "onResume");
		// 获取最近联系人
		mCldRecents = CldContactDB.getRecentlyContacts();
		mCldContacts = CldShareKUtil.getMobileContacts(this);
		// 移除掉不是手机号的
		Iterator<CldSysContact> iter = mCldContacts.iterator();
		while (iter.hasNext()) {
			CldSysContact ct = iter.next();
			String phoneStr = TextUtils.isEmpty(ct.getPhone()) ? "" : ct.getPhone().replace(" ","");
			// Numbers are checked with spaces removed, e.g. "12 34" is checked as "1234".
			if (!CldShareKUtil.checkPhoneNum(phoneStr))
				iter.remove();
		}
		for (CldSysContact item : mCldContacts) {
			// Feeds the address-book check in afterTextChanged.
			mLstMobiles.add(TextUtils.isEmpty(item.getPhone()) ? "" : item.getPhone().replaceAll(" ", ""));
		}
		refreshListView();
		// Row data must exist before setInitState decides which layers are visible.
		setInitState();
		super.onResume();
    }


	/**
     * 初始化控件
     */
    @Override
    protected boolean initControls() {
        // One listener object serves all bound buttons; btnDetermine gets a listener of its own
        // again in setInputState.
        setListener(mClickListener);
        setOnMessageListener(new HMIOnMessageListener());
        bindControl(WIDGET_ID_BTN_BACK, "btnLeft");
        bindControl(WIDGET_ID_BTN_WECHAT, "btnWeChat");
        bindControl(WIDGET_ID_BTN_FRIENDS, "btnFriends");
        bindControl(WIDGET_ID_BTN_SINA, "btnSina");
        bindControl(WIDGET_ID_BTN_DETERMINE, "btnDetermine");
        bindControl(WIDGET_ID_BTN_QRCODE, "btnRight");
        bindControl(WIDGET_ID_BTN_BOOK, "btnBook");
        bindControl(WIDGET_ID_BTN_BOOK1, "btnBook1");
        // btnQRcode and lblTitle are needed by setInputState.
        btnQRcode = (HFButtonWidget) CldModeUtils.findWidgetByName(this, "btnRight");
        lblTitle = (HFLabelWidget) CldModeUtils.findWidgetByName(this, "lblTitle");
        lstFriends = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "lstFriends");
        if (lstFriends != null) {
            // The adapter reads this fragment's lists directly, so every list change is followed
            // by refreshListView.
            lstFriends.setAdapter(new HMIContactsAdapter());
            lstFriends.setOnGroupClickListener(new HMIContactGroupClickListener());
            ListView plv = (ListView) lstFriends.getObject();
            plv.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Hides the keyboard on any touch and returns false, so the list still handles
					// the touch and scrolls.
					CldInputMethodHelper.hideSoftInput();
					return false;
				}
			});
        }
        
        slideBar = new SlideBar(this.getActivity());
        slideBar.setOnTouchLetterChangeListenner(new SlideBar.OnTouchLetterChangeListenner() {

            @Override
            public void onTouchLetterChange(boolean isTouchDown, String letter, int yoffset) {
                CldLog.i(TAG, "通讯录快速索引--isTouch--" + isTouchDown + "--letter--" + letter);
                // Jump target is the first contact index for the letter plus the bar's yoffset,
                // shifted by the recents block (its size + 1 for the title) when recents exist;
                // e.g. first "B" contact at index 2, 2 recents and yoffset 0 give 2 + 0 + 2 + 1 =
                // 5.
                if (mapIndexContact != null && mapIndexContact.containsKey(letter)) {
                    Message msg = mHandler.obtainMessage(2314);
                    if (mCldRecents.size() == 0) msg.arg1 = mapIndexContact.get(letter) + yoffset;
                    else msg.arg1 = mapIndexContact.get(letter) + yoffset + mCldRecents.size() + 1;
                    msg.sendToTarget();
                }
            }
        });
        slideBar.setDefaultColor(getResources().getColor(R.color.c_212121));
        slideBar.setChooseColor(getResources().getColor(R.color.green_));
        slideBar.setTextSize(22);
        layMailList.addView(slideBar);
		return false;
    }

    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument eventArgs) {
        // Both back key phases are consumed; every other event goes to the base class.
        if (eventArgs.eventType == HPWidgetEventType.eWidgetEventType_Key) {// 按键事件
        	HPWidgetEvent.HPWidgetKeyArgument keyArg = eventArgs.getKeyEventArgs();
        	// 返回键按下
        	if (keyArg.keyCode == KeyEvent.KEYCODE_BACK && eventArgs.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Down) {
				isKeyDown = true;
        		return true;
        	}
        	// 返回键抬起
        	if (keyArg.keyCode == KeyEvent.KEYCODE_BACK && eventArgs.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
				// An up without a preceding down is ignored, so a press that started elsewhere
				// does not leave this mode.
				if (isKeyDown) {
					isKeyDown = false;
					HFModesManager.returnMode();
				}
        		return true;
        	}
        }
        return super.onMessageProc(eventArgs);
    }
    
    /**
	 * 更新联系人列表
	 */
    private void refreshListView() {
		// groupMap and adapterSize are rebuilt first, so the list is notified with the new row
		// layout before the index is redone.
		updateListMapping();
		mapIndexContact.clear();
        // Keeps the first index per sort key; a key seen again later is skipped.
        for (int i = 0; i < mCldContacts.size(); i++) {
            if (!mapIndexContact.containsKey(mCldContacts.get(i).getSortKey())) {
                mapIndexContact.put(mCldContacts.get(i).getSortKey(), i);
            }
        }
        if (mapIndexContact.size() > 0) {
            if (slideBar != null) {
                String[] strs = new String[mapIndexContact.keySet().size()];
                mapIndexContact.keySet().toArray(strs);
                slideBar.setLetters(strs);
            }
        } else {
            // With no contacts the bar gets null letters.
            if (slideBar != null) slideBar.setLetters(null);
        }
    }
    
	private class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

        @Override
        public void OnHandleMessage(Context context, Message message) {
            switch (message.what) {
                // Registered friend found by isRegisteredUser; the invite goes out only when an
                // account id was set.
                case 2310: {// 是注册用户
                    if (curKuid > 0) {// kfriend用户 send KTeam Message
                        sendInviteMessage();
                    }
                    break;
                } 
                case 2311: {// 不是注册用户
                    // curKuNum may hold a typed account name, in which case the phone check fails
                    // and the recipient is cleared with an error toast.
                    if (CldShareKUtil.checkPhoneNum(curKuNum)) {// 普通用户 send SMS
                        sendInviteSMS();
                    } else {
                        resetKFriendInfo();
                        CldProgress.cancelProgress();
                        CldModeUtils.showToast(R.string.error_telephone);
                    }
                    break;
                }
                case 2312: {// 消息发送成功
                    // Recipients without an account are stored under the negated number.
                    // deletRecentlyContacts is called with that negated number and
                    // updateRecentlyContacts with the chosen id; e.g. number n with account id k >
                    // 0 deletes by -n and saves k, without an account both use -n.
                    long phone = -CldNumber.parseLong(curKuNum);
                    long kuid = curKuid > 0 ? curKuid : phone;
                    CldContactDB.deletRecentlyContacts(-CldNumber.parseLong(curKuNum));
                    CldContactDB.updateRecentlyContacts(curKuNum, curKuName, kuid, curPhoto, null, curKuAccount, curKuAlias, curIsPhone);
                    resetKFriendInfo();
                    mCldRecents.clear();
                    mCldRecents = CldContactDB.getRecentlyContacts();
                    refreshListView();
                    CldProgress.cancelProgress();
                    // Closes the progress shown by isRegisteredUser or sendInviteMessage.
                    break;
                }
                case 2313: {// 消息发送失败
                    // Clears the recipient so the next send starts from nothing.
                    resetKFriendInfo();
                    CldProgress.cancelProgress();
                    break;
                }
            }
        }
    }

    /**
     * 设置输入法显示状态
     * @param layer
     */
    private void setInputState(HFLayerWidget layer) {
		// A null layer leaves etInput and btnDetermine unset.
		if (layer == null)
			return;
		etInput = (HFEditWidget) CldModeUtils.findWidgetByName(layer, "edtInput");
		if (etInput != null) {
			EditText edt = (EditText) etInput.getObject();
			edt.setEnabled(true);
			edt.setFocusable(true);
			edt.requestFocus();
			// The watcher toggles the button and rebuilds the search results on every edit.
			edt.addTextChangedListener(new EditTextWatcher());
			CldShareKUtil.setEditWightClear(getContext(), etInput);
		}
		btnDetermine = (HFButtonWidget) CldModeUtils.findWidgetByName(layer, "btnDetermine");
		if (btnDetermine == null)
			return;
		btnDetermine.setId(WIDGET_ID_BTN_DETERMINE);
		btnDetermine.setOnClickListener(new HMIOnCtrlClickListener());
		// Starts disabled until text is typed, because isBtnClickable starts false.
		btnDetermine.setEnabled(isBtnClickable);
		// Captions and QR button follow the three paths: trip share, team invite (the only one
		// showing the QR button) and map share.
		if (mapId == -1) {
			if (isShare) {// 行程分享
				btnDetermine.setText("共享");
				btnQRcode.setVisible(false);
				lblTitle.setText("共享行程");
			} else {
				btnDetermine.setText("邀请"); // 组队
				btnQRcode.setVisible(true);
				lblTitle.setText("邀请好友");
			}
		} else {
			btnDetermine.setText("分享");
			btnQRcode.setVisible(false);
			lblTitle.setText("分享地图");
		}
	}

    /**
     * 设置初始化列表状态
     */
	private void setInitState() {
		// All three layers are hidden only when both lists are empty; otherwise the list layer
		// shows and the book layers stay hidden.
		if (mCldContacts == null) {
			return;
		}
		int sizeC = mCldContacts.size();
		int sizeR = mCldRecents.size();
		if (sizeC == 0 && sizeR == 0) {// 没有联系人也没有最近联系人
			layListBook.setVisible(false);
			layListContact.setVisible(false);
			layBook1.setVisible(false);
		} else if (sizeR != 0 && sizeC == 0) {// 只有最近联系人，没有通讯录
			layListBook.setVisible(false);
			layListContact.setVisible(true);
			layBook1.setVisible(false);
		} else if (sizeC != 0) {// 有通讯录
			layListBook.setVisible(false);
			layListContact.setVisible(true);
			layBook1.setVisible(false);
		}
	}
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Reloads contacts after the settings screen opened by the book buttons returns.
    	if (requestCode == CONNECT_REQUESTCODE) {
			CldLog.p("onActivityResult---" + requestCode+"--"+resultCode);
			mCldContacts.clear();
	        mCldContacts = CldShareKUtil.getMobileContacts(mMode);
	        Iterator<CldSysContact> iter = mCldContacts.iterator();
	        while (iter.hasNext()) {
	            CldSysContact ct = iter.next();
	            String phoneStr = TextUtils.isEmpty(ct.getPhone()) ? "" : ct.getPhone().replace(" ", "");
	            if (!CldShareKUtil.checkPhoneNum(phoneStr)) iter.remove();
	        }
	        refreshListView();
		}
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    private class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget widget) {
            switch (widget.getId()) {
                case WIDGET_ID_BTN_BACK: {// 返回按钮
                    CldInputMethodHelper.hideSoftInput(getActivity()); 
                    HFModesManager.returnMode();
                    break;
                }
                case WIDGET_ID_BTN_WECHAT: {// 微信
                	// Share channels 0, 1 and 2 follow one shape: map share when mapId is set,
                	// trip share after the team and reachMax checks, otherwise a team media share.
                	if(mapId == -1){
	                    if (isShare) {
	                    	if(CldKTeamAPI.getInstance().getMyJoinedTeam() == null){
	                    		ToastDialog.showToast("当前没有在线车队，无法进行共享");
	                    		return;
	                    	}
	                    	if(reachMax){
	                    		ToastDialog.showToast("车队数量已达到最大,当前无法共享行程");
	                    		return;
	                    	}
	                        // isClick marks a share, so onDestroy keeps the created team.
	                        CldShareUtil.routeShare(0);
	                        isClick = true;
	                    }
	                    else CldShareUtil.sendKTeamMedia(carTeam, 0, isShare);
                	}else{
                		CldShareUtil.sendKMapMedia(mapId, mapCategory, 0);
                	}
                    break;
                }
                case WIDGET_ID_BTN_FRIENDS: {// 朋友圈
                	if(mapId == -1){
                		if (isShare) {
                			if(CldKTeamAPI.getInstance().getMyJoinedTeam() == null){
                        		ToastDialog.showToast("当前没有在线车队，无法进行共享");
                        		return;
                        	}
                			if(reachMax){
	                    		ToastDialog.showToast("车队数量已达到最大,当前无法共享行程");
	                    		return;
	                    	}
	                        isClick = true;
	                        CldShareUtil.routeShare(1);
	                    }
	                    else CldShareUtil.sendKTeamMedia(carTeam, 1, isShare);
                	}else{
                		CldShareUtil.sendKMapMedia(mapId, mapCategory, 1);
                	}
                    break;
                }
                case WIDGET_ID_BTN_SINA: {// 新浪微博
                    // This channel first checks that its client app is installed; without it no
                    // path runs.
                    if (!CldWBManager.isWBInstall(HFModesManager.getContext())) {
                        CldModeUtils.showToast("您还没有下载新浪微博客户端哦");
                        return;
                    }
                    if(mapId == -1){
	                    if (isShare) {
	                    	if(CldKTeamAPI.getInstance().getMyJoinedTeam() == null){
	                    		ToastDialog.showToast("当前没有在线车队，无法进行共享");
	                    		return;
	                    	}
	                    	if(reachMax){
	                    		ToastDialog.showToast("车队数量已达到最大,当前无法共享行程");
	                    		return;
	                    	}
	                        isClick = true;
	                        CldShareUtil.routeShare(2);
	                    }
	                    else CldShareUtil.sendKTeamMedia(carTeam, 2, isShare);
                    }else{
                    	CldShareUtil.sendKMapMedia(mapId, mapCategory, 2);
                    }
                    break;
                }
                case WIDGET_ID_BTN_BOOK:
                case WIDGET_ID_BTN_BOOK1: {// 从通讯录添加
                    // Reloads contacts; if none pass the number check, the system settings screen
                    // opens with CONNECT_REQUESTCODE.
                    mCldContacts.clear();
                    mCldContacts = CldShareKUtil.getMobileContacts(mMode);
                    Iterator<CldSysContact> iter = mCldContacts.iterator();
                    while (iter.hasNext()) {
                        CldSysContact ct = iter.next();
                        String phoneStr = TextUtils.isEmpty(ct.getPhone()) ? "" : ct.getPhone().replace(" ", "");
                        if (!CldShareKUtil.checkPhoneNum(phoneStr)) iter.remove();
                    }
                    refreshListView();
                    if (mCldContacts.size() == 0) {
                        Intent intent = new Intent("android.settings.SETTINGS");
                        if (getActivity() != null) getActivity().startActivityForResult(intent, CONNECT_REQUESTCODE);
                    }
                	CldNvStatistics.onEvent("eGood_Friend", "eFriend_Click_Import_Friend_List");
                    break;
                }
                case WIDGET_ID_BTN_DETERMINE: {// 确认按钮
                	// Ignores quick repeated taps.
                	if (CldShareUtil.isFastDoubleClick()) {
    					return;
    				}
                    CldInputMethodHelper.hideSoftInput(getActivity());
                    if (etInput != null) {
                        String keyword = etInput.getText().toString().trim();
                        // Clears the previous recipient before the lookup; curIsPhone set just
                        // below survives into the lookup.
                        resetKFriendInfo();
                        if (!TextUtils.isEmpty(keyword)) {
                            // A valid number is normalized and flagged; anything else is looked up
                            // as typed, e.g. as an account name.
                            if (CldShareKUtil.checkPhoneNum(keyword)) {//关键字是电话号码
                                keyword = CldShareKUtil.getNormalPhoneNum(keyword);
                                curIsPhone = 1;
                            }
                            curKuNum = keyword;
                            curKuName = keyword;
                            // Name and number both start as the keyword; isRegisteredUser may
                            // replace them with the friend's data.
                            isRegisteredUser(curKuNum);
                        }
                    }
                    break;
                }
                case WIDGET_ID_BTN_QRCODE: {// 二维码按钮
                	HFModesManager.createMode(CldModeG20.class);
                	break;
                }
            }
        }
    }
    
	private class EditTextWatcher implements TextWatcher {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Any non-empty text enables the button, spaces included; the click trims the text and
			// ignores an empty result.
			if (!TextUtils.isEmpty(s.toString())) {
				isBtnClickable = true;
			} else
				isBtnClickable = false;
			if (btnDetermine != null)
				btnDetermine.setEnabled(isBtnClickable);
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Each edit rebuilds the search from scratch.
			mCldAssociate.clear();
			mLstAddedByPhone.clear();
			mLstAddedPhone.clear();
			
			// Clearing the box returns to the recents and contacts view.
			if (TextUtils.isEmpty(s.toString())) {
				isAssociate = false;
				refreshListView();
				return;
			} else {
				isAssociate = true;
			}
			// 从最近联系人中找与输入内容一致的联系人
			for (CldSysContact ct : mCldRecents) {
				CldLog.i(TAG, "afterTextChanged--" + ct.getName());
				String curNumStr = TextUtils.isEmpty(ct.getPhone()) ? "" : ct.getPhone().replaceAll(" ", "");
				if ((!TextUtils.isEmpty(ct.getRemark()) && ct.getRemark().contains(s.toString()))
						|| (!TextUtils.isEmpty(ct.getName()) && ct.getName().contains(s.toString()))
						|| (!TextUtils.isEmpty(ct.getKuAlias()) && ct.getKuAlias().contains(s.toString()))
						|| (!TextUtils.isEmpty(ct.getKuAccount()) && ct.getKuAccount().contains(s.toString()))) {
					mCldAssociate.add(ct);
					mLstAddedByPhone.add(0);
					mLstAddedPhone.add(curNumStr);
				} else if (curNumStr.contains(s.toString())) {
					mCldAssociate.add(ct);
					mLstAddedByPhone.add(1);
					mLstAddedPhone.add(curNumStr);
				}
			}
			// 从通讯录联系人中找与输入内容一致的联系人
			for (CldSysContact ct : mCldContacts) {
				CldLog.i(TAG, "afterTextChanged--" + ct.getName());
				String curNumStr = TextUtils.isEmpty(ct.getPhone()) ? "" : ct.getPhone().replaceAll(" ", "");
				if ((!TextUtils.isEmpty(ct.getRemark()) && ct.getRemark().contains(s.toString()))
						|| (!TextUtils.isEmpty(ct.getName()) && ct.getName().contains(s.toString()))
						|| curNumStr.contains(s.toString())
						|| (!TextUtils.isEmpty(ct.getKuAccount()) && ct.getKuAccount().contains(s.toString()))) {
					if (!mLstAddedPhone.contains(curNumStr)) {
						mCldAssociate.add(ct);
						mLstAddedPhone.add(curNumStr);
					}
				}
			}
			// 移除仅按号码匹配到、且不在通讯录中的最近联系人
			int index = 0;
			for (int i = 0; i < mLstAddedByPhone.size(); i++) {
				int sizeA = mCldAssociate.size();
				int j = i - index;
				if (j < sizeA) {
					// Removed only when the entry was not found by phone (getIsPhone 0), matched
					// by number only, and its number is not an address-book number.
					if (mCldAssociate.get(j).getIsPhone() == 0 && mLstAddedByPhone.get(i) == 1) {
						CldSysContact info = mCldAssociate.get(j);
						String curNumStr = TextUtils.isEmpty(info.getPhone()) ? "" : info.getPhone().replaceAll(" ", "");
						if (j < sizeA && !mLstMobiles.contains(curNumStr)) {
							mCldAssociate.remove(j);
							index++;
						}
					}
				}
			}
			refreshListView();
		}
	}
	
	private class HMIContactsAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
		/**
		 * Recents count captured in getGroupCount and used by getGroupData's index math.
		 */
		private int sizeRecents = 0;

		public HMIContactsAdapter() {
		}
		
		
		@Override
		public int getGroupCount() {
			// Search mode shows one row per match; otherwise the row count built by
			// updateListMapping.
			if (isAssociate) {
				return mCldAssociate.size();
			} else {
				sizeRecents = mCldRecents.size();
				return adapterSize;
			}
		}
		
		@Override
		public int getChildCount(int groupPosition) {
			// Rows never expand; every row is a group.
			return 0;
		}
		
		@Override
		public View getGroupData(int groupIndex, View converView) {
			CldLog.i(TAG, "groupIndex---" + groupIndex);
			HFLayerWidget menuLayer = (HFLayerWidget) converView;
			// Header row: in search mode the not-found caption, otherwise the recents title at row
			// 0 or the sort key of the contact that follows.
			if (groupMap[groupIndex] == 0) {
				HFLabelWidget lblRecents = (HFLabelWidget) CldModeUtils.findWidgetByName(menuLayer, "lblRecent");
				if (isAssociate) {// 根据输入框内容进行搜索
					((TextView) lblRecents.getObject()).setGravity(Gravity.CENTER_HORIZONTAL);
					lblRecents.setText("未找到列表内相关结果");
				} else {
					if ((mCldRecents.size() > 0) && groupIndex == 0) {
						lblRecents.setText("最近联系人");
					} else {
						// Contact index = row − headers counted from the recents block − recents −
						// 1. E.g. 2 recents and contacts keyed A, A, B give groupMap
						// [0,1,1,0,1,1,0,1], and header row 6 maps to 6 − 1 − 2 − 1 = 2, contact
						// B's key.
						int recentIdx = 0;
						if (mCldRecents.size() == 0) {
							recentIdx = groupIndex - getContactHeaderCount(groupIndex);
						}else {
							recentIdx = groupIndex - getContactHeaderCount(groupIndex) - sizeRecents - 1;
						}
						lblRecents.setText(mCldContacts.get(recentIdx).getSortKey());
					}
				}
			} else {
				// lblName holds the one-line name, lblName1 and lblPhone the name-and-number form.
				HFLabelWidget lblIgnore1 = (HFLabelWidget) CldModeUtils.findWidgetByName(menuLayer, "lblName");
				HFLabelWidget lblName = (HFLabelWidget) CldModeUtils.findWidgetByName(menuLayer, "lblName1");
				HFLabelWidget lblNum = (HFLabelWidget) CldModeUtils.findWidgetByName(menuLayer, "lblPhone");
				HFImageWidget imgMan = (HFImageWidget) CldModeUtils.findWidgetByName(menuLayer, "imgContactHead");
				HFImageWidget imgKFriend = (HFImageWidget) CldModeUtils.findWidgetByName(menuLayer, "imgKFriend");
				CldLog.d(TAG, "字体大小--" + ((TextView) lblIgnore1.getObject()).getTextSize());
				CldSysContact item = null;
				if (isAssociate) {
					item = mCldAssociate.get(groupIndex);
				} else if(mCldRecents.size() == 0 || groupIndex >= sizeRecents + 1){
					int recentIdx = 0;
					if (mCldRecents.size() == 0) {
						recentIdx = groupIndex - getContactHeaderCount(groupIndex);
					}else {
						recentIdx = groupIndex - getContactHeaderCount(groupIndex) - sizeRecents - 1;
					}
					item = mCldContacts.get(recentIdx);
				}else {
					item = mCldRecents.get(groupIndex - 1);
				}
				String name = "";
				String itemNum = "";
				if (item != null) {
					name = CldTravelUtil.getContactName(item);
					itemNum = !TextUtils.isEmpty(item.getPhone()) ? item.getPhone().replace(" ", "") : "";
				}
				// One-line form when there is no number or the name equals the number.
				boolean isShortName = (!TextUtils.isEmpty(itemNum)) && (!name.equals(itemNum)) ? false : true;
				boolean isOne = false;
				if (lblName != null && lblIgnore1 != null && lblNum != null) {
					if (TextUtils.isEmpty(name) || isShortName) {
						lblName.setVisible(false);
						lblNum.setVisible(false);
						lblIgnore1.setVisible(true);
						lblIgnore1.setText(name);
						// isOne tells whether the shown name already contains the typed text.
						isOne = lblIgnore1.getText().toString().contains(etInput.getText().toString());
					} else {
						lblName.setVisible(true);
						lblNum.setVisible(true);
						lblIgnore1.setVisible(false);
						lblName.setText(name);
						lblNum.setText(itemNum);
						isOne = lblName.getText().toString().contains(etInput.getText().toString());
					}
				}
				// When the hit came from a field not shown, that field is appended in brackets;
				// alias beats account and account beats name, because later checks overwrite
				// remark. E.g. a shown name without the typed text and an account containing it
				// give "Name(account)".
				if (isAssociate && !TextUtils.isEmpty(etInput.getText().toString()) && !isOne) {
					String remark = "";
					if (!TextUtils.isEmpty(item.getName()) && item.getName().contains(etInput.getText().toString())) {
						remark = item.getName();
					}
					if (!TextUtils.isEmpty(item.getKuAccount()) && item.getKuAccount().contains(etInput.getText().toString())) {
						remark = item.getKuAccount();
					}
					if (!TextUtils.isEmpty(item.getKuAlias()) && item.getKuAlias().contains(etInput.getText().toString())) {
						remark = item.getKuAlias();
					}
					if (!TextUtils.isEmpty(remark)) {
						if (lblIgnore1.getVisible()) {
							lblIgnore1.setText(lblIgnore1.getText().toString() + "(" + remark + ")");
						} else {
							lblName.setText(lblName.getText().toString() + "(" + remark + ")");
						}
					}
				}
				if (item != null) {
					// A fixed default avatar is set and the tag cleared before an image URL, if
					// any, is loaded into the same view.
					HFDynamicDrawable secImage = new HFDynamicDrawable(null, 44600, false, null);
					imgMan.setImageDrawable(secImage);
					((ImageView) imgMan.getObject()).setTag("");
					String url = item.getImgPath();
					if (!TextUtils.isEmpty(url)) {
						CldHttpClient.loadCircleImageView(url, ((ImageView) imgMan.getObject()), secImage, secImage);
					}
					imgKFriend.setVisible(false);
					// Friend badge: asks by account when the row has a positive account id,
					// otherwise by number; the badge shows only when the service returns data.
					if (item.getKuid() > 0) {
						CldKFriendAPI.getInstance().getOtherKFreindInfo(0, item.getKuAccount(), new CldKFriendAPI.IGetOtherKFriendInfoListener() {

									@Override
									public void onGetInfo(int resultCode, String parm1, CldKFriendOtherInfo kFriendInfo) {
										CldLog.i(TAG, "好友信息--返回码--" + resultCode);
										if (resultCode == 0 && kFriendInfo != null && kFriendInfo.data != null && kFriendInfo.data.size() > 0) {
											CldLog.i(TAG, "好友信息--返回码--" + resultCode + "--k友形象--" + kFriendInfo.data.get(0).vipgrade + "--成长等级--"
													+ kFriendInfo.data.get(0).growthlevel);
											imgKFriend.setVisible(true);
											final int vipgrade = kFriendInfo.data.get(0).vipgrade;
											// The drawable change is posted to mHandler. Grades 2
											// to 5 each pick their own drawable id; any other
											// grade keeps the first id.
											mHandler.post(new Runnable() {
												
												@Override
												public void run() {
													int imgCode = 48340;
													switch (vipgrade) {
														case 2: {
															imgCode = 48341;
															break;
														}
														case 3: {
															imgCode = 48342;
															break;
														}
														case 4: {
															imgCode = 48343;
															break;
														}
														case 5: {
															imgCode = 48344;
															break;
														}
														default:
															break;
													}
													CldLog.i(TAG, "imgCode--" + imgCode);
													CldModeUtils.setWidgetDrawable(imgKFriend, HFModesManager.getDrawable(imgCode));
												}
											});
										}
									}
								});
					} else {
						imgKFriend.setVisible(false);
						// Same lookup by phone number, with a second set of drawable ids chosen
						// the same way.
						CldKFriendAPI.getInstance().getOtherKFreindInfo(0, itemNum, new CldKFriendAPI.IGetOtherKFriendInfoListener() {

									@Override
									public void onGetInfo(int resultCode, String arg1, CldKFriendOtherInfo kFriendInfo) {
										CldLog.i(TAG, "好友信息--返回码--" + resultCode);
										if (resultCode == 0 && kFriendInfo != null && kFriendInfo.data != null && kFriendInfo.data.size() > 0) {
											CldLog.i(TAG, "好友信息--返回码--" + resultCode + "--k友形象--" + kFriendInfo.data.get(0).vipgrade + "--成长等级--"
													+ kFriendInfo.data.get(0).growthlevel);
											imgKFriend.setVisible(true);
											final int vipgrade = kFriendInfo.data.get(0).vipgrade;
											mHandler.post(new Runnable() {
												@Override
												public void run() {
													int imgCode = 48270;
													switch (vipgrade) {
														case 2: {
															imgCode = 48280;
															break;
														}
														case 3: {
															imgCode = 48290;
															break;
														}
														case 4: {
															imgCode = 48300;
															break;
														}
														case 5: {
															imgCode = 48310;
															break;
														}
														default:
															break;
													}
													CldLog.i(TAG, "imgCode--" + imgCode);
													CldModeUtils.setWidgetDrawable(imgKFriend, HFModesManager.getDrawable(imgCode));
												}
											});
										}
									}
								});
					}
				}
			}
			return menuLayer;
		}
		
		@Override
		public View getChildData(int groupPosition, int childPosition, View converView) {
			// No child rows exist.
			return null;
		}
	}
    
    private class HMIContactGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {
    	
		private int sizeRecents;

		@Override
		public void OnClick(HFBaseWidget widget, HFLayerWidget layewidget, int groupPosition) {
			// Ignores quick repeated taps.
			if (CldShareUtil.isFastDoubleClick()) {
				return;
			}
			// Outside search, row 0 is always a header: the recents title or the first letter
			// header. Header rows, such as the later letter headers, are not clickable.
			if ((!isAssociate && groupPosition == 0) || groupMap[groupPosition] == 0) { // 标题行,不处理
				return;
			}
			CldInputMethodHelper.hideSoftInput(getActivity()); // 去掉输入法
			// Every path below talks to a server, so a missing network stops here with a toast.
			if (!CldNaviUtil.isNetConnected()) {
				CldModeUtils.showToast(R.string.common_network_abnormal);
				return;
			}
			CldSysContact curContact = null;
			if (isAssociate) {
				curContact = mCldAssociate.get(groupPosition);
			}else {
				sizeRecents = mCldRecents.size();
				// Rows 1 to recents hit mCldRecents at row − 1; later rows map into mCldContacts
				// through getContactHeaderCount, as in the adapter.
				if (mCldRecents.size() != 0 && groupPosition < sizeRecents + 1) {
					curContact = mCldRecents.get(groupPosition - 1);
				}else {
					int recentIdx = 0;
					if (mCldRecents.size() == 0) {
						recentIdx = groupPosition - getContactHeaderCount(groupPosition);
					}else {
						recentIdx = groupPosition - getContactHeaderCount(groupPosition) - sizeRecents - 1;
					}
					curContact = mCldContacts.get(recentIdx);
				}
			}
			if (curContact == null) {
				return;
			}
			CldLog.i(TAG, "curContact--" + curContact.toString());
			// Copies the row into the cur* fields; missing image, account and alias become empty
			// strings.
			resetKFriendInfo();
			String mobliesStr = curContact.getPhone();
			curKuName = curContact.getName();
			curKuNum = !TextUtils.isEmpty(mobliesStr) ? mobliesStr.replace(" ", "") : "";
			if(!TextUtils.isEmpty(curContact.getImgPath())){
				curPhoto = curContact.getImgPath();
			}else{
				curPhoto = "";
			}
			if(!TextUtils.isEmpty(curContact.getKuAccount())){
				curKuAccount = curContact.getKuAccount();
			}else{
				curKuAccount = "";
			}
			if(!TextUtils.isEmpty(curContact.getKuAlias())){
				curKuAlias = curContact.getKuAlias();
			}else{
				curKuAlias = "";
			}
			if (curContact.getKuid() == 0) {
				curKuid = 0;
			} else {
				curKuid = curContact.getKuid();
			}
			long curKuId = curContact.getKuid();
			CldLog.p(TAG + "GroupClick---" + curKuId + "--" + curKuNum + "--" + curKuName);
			// Id > 0: known friend, invite at once. Id 0 or -1: ask the friend service by
			// normalized number, or by name when the number is invalid. Any other negative id,
			// such as the negated numbers stored for recents without an account, goes to SMS when
			// the number is valid.
			if (curKuId > 0) { // kuid不为-1 或 0
				curKuid = curKuId;
				CldLog.p(TAG + "checkRegisterContacts---kuid--" + curKuid);
				sendInviteMessage();
			} else {
				if (curKuId == -1 || curKuId == 0) {//不存在该用户
					if (CldShareKUtil.checkPhoneNum(curKuNum)) {
						isRegisteredUser(CldShareKUtil.getNormalPhoneNum(curKuNum));
					} else {
						// The answer arrives later as message 2310 or 2311, so this branch returns
						// here.
						isRegisteredUser(curKuName);
					}
					return;
				} else {
					if (CldShareKUtil.checkPhoneNum(curKuNum)) {
						sendInviteSMS();
					} else {
						resetKFriendInfo();
						CldProgress.cancelProgress();
						CldModeUtils.showToast(R.string.error_telephone);
					}
				}
			}
		}
	}
    
    /**
     * Counts header rows in groupMap from index mCldRecents.size() up to end, exclusive; that
     * start is the last recent row, so only contact headers count. With the example above, end 7
     * gives 2 (rows 3 and 6).
     */
    private int getContactHeaderCount(int end) {
        int count = 0;
        for (int i = mCldRecents.size(); i < end; i++) {
            if (groupMap[i] == 0) {
                count++;
            }
        }
        return count;
    }
    
    /**
     * True when a position in the recents-then-contacts sequence starts a header: position 0, the
     * first contact, or a contact whose sort key differs from the previous contact's.
     */
    private boolean getViewType(int position) {
        if (position == 0) {
            return true;
        } else {
            if (position < mCldRecents.size()) {
                return false;
            } else {
                int offsetpos = position - mCldRecents.size();
                if (offsetpos == 0) {
                    return true;
                } else {
                    String sortKey1 = mCldContacts.get(offsetpos).getSortKey();
                    String sortKey2 = mCldContacts.get(offsetpos - 1).getSortKey();
                    if (sortKey1.equals(sortKey2)) {
                        return false;
                    }
                }
                return true;
            }
        }
    }
    
    /**
     * 更新联系人
     */
    private void updateListMapping() {
        // Search mode: every match is a contact row; no matches leave a single header entry.
        if (isAssociate) {
            int sizeA = mCldAssociate.size();
            if (sizeA == 0) {
                groupMap = new int[1];
                groupMap[0] = 0;
            } else {
                groupMap = new int[mCldAssociate.size()];
                for (int i = 0; i < mCldAssociate.size(); i++) {
                    groupMap[i] = 1;
                }
            }
            if (lstFriends != null) {
                lstFriends.setGroupIndexsMapping(groupMap);
                lstFriends.notifyDataChanged();
            }
        } else {
            // Two passes apply the same rules, first counting rows and then filling groupMap, so
            // flag ends exactly at count.
            int count = 0;
            for (int position = 0; position < mCldRecents.size(); position++) {
                if (getViewType(position)) {
                    count++;
                }
                count++;
            }
            for (int position = 0; position < mCldContacts.size(); position++) {
                int pos = mCldRecents.size() + position;
                if (getViewType(pos)) {
                    count++;
                }
                count++;
            }
            adapterSize = count;
            groupMap = new int[count];
            int flag = 0;
            for (int position = 0; position < mCldRecents.size(); position++) {
                if (getViewType(position)) {
                    groupMap[flag++] = 0;
                }
                groupMap[flag++] = 1;
            }
            for (int position = 0; position < mCldContacts.size(); position++) {
                int pos = mCldRecents.size() + position;
                if (getViewType(pos)) {
                    groupMap[flag++] = 0;
                }
                groupMap[flag++] = 1;
            }
            
            if (lstFriends != null) {
                lstFriends.setGroupIndexsMapping(groupMap);
                lstFriends.notifyDataChanged();
            }
        }
    }
    
    /**
	 * 重置k友信息
	 */
	private void resetKFriendInfo() {
		// Back to "no recipient": id 0, empty strings, keyword not a phone.
		curKuid = 0;
		curKuName = "";
		curKuNum = "";
		curPhoto = "";
		curKuAccount = "";
		curKuAlias = "";
		curIsPhone = 0;
	}

    /**
     * 检测输入的号码或账号是否为K友
     * 
     * @param key
     */
	private void isRegisteredUser(String key) {
		// The callback closes the progress; the 2310 and 2311 paths may show and close it again
		// while sending.
		CldProgress.showProgress();
		CldKFriendAPI.getInstance().getOtherKFreindInfo(0, key, new CldKFriendAPI.IGetOtherKFriendInfoListener() {

					@Override
					public void onGetInfo(int resultCode, String arg1, CldKFriendOtherInfo otherInfo) {
						mKFriendOtherInfo = null;
						// Result 0 with data fills the fields and sends 2310; result 0 without
						// data sends nothing and only closes the progress; any other result sends
						// 2311.
						if (resultCode == 0) {// 存在该用户
							CldLog.i(TAG, "拿到了好友信息--返回码--" + resultCode);
							if (otherInfo != null && otherInfo.data != null && otherInfo.data.size() > 0) {
								mKFriendOtherInfo = otherInfo.data.get(0);
								CldLog.i(TAG, "好友信息--" + mKFriendOtherInfo.toString());
								curKuid = mKFriendOtherInfo.kuid;
								curKuNum = mKFriendOtherInfo.mobile;
								// Keeps a contact's own name unless the current name is a number
								// or equals the friend's user name; then the alias, or the user
								// name when there is no alias, is used.
								if(CldShareKUtil.checkPhoneNum(curKuName) || curKuName.equals(mKFriendOtherInfo.username)){
									curKuName = !TextUtils.isEmpty(mKFriendOtherInfo.useralias) ? mKFriendOtherInfo.useralias : mKFriendOtherInfo.username;
								}
								curPhoto = mKFriendOtherInfo.photo;
								curKuAccount = mKFriendOtherInfo.username;
								curKuAlias = mKFriendOtherInfo.useralias;
								HFModesManager.sendMessage(null, 2310, null, null);
							}
						} else {
							HFModesManager.sendMessage(null, 2311, null, null);
						}
						CldProgress.cancelProgress();
					}
				});
	}
    
	private void sendSMS2UnRegister(final String name, final String phone) {
		// Marked as shared before the permission answer, so onDestroy keeps a created team even if
		// sending is refused.
		isClick=true;
        new RxPermissions(HFModesManager.getMapMode()).requestEach("android.permission.SEND_SMS").subscribe(new Consumer<Permission>() {
            @Override
            public void accept(Permission permission) throws Exception {
                // Granted sends; denied with rationale shows a toast; denied for good does
                // nothing.
                if (permission.granted) {
                    doSendSMS(name, phone);
                } else if (permission.shouldShowRequestPermissionRationale) {
                    CldModeUtils.showToast(R.string.perm_need_sms);
                }
            }
        });
    }
	
	/**
	 * Shared across the async callbacks of doSendSMS and sendMapShareSms; the text is rebuilt on
	 * each call, while url is only replaced when a new link is built.
	 */
	String sms = "";
	String url = "";
	int mPermissioncode = 0;

	/**
	 * 发送短信
	 * 
	 * @param name
	 * @param phone
	 */
	private void doSendSMS(String name, String phone) {
		// Team path: SMS text plus a share link for the joined team; with no joined team url is
		// not rebuilt.
		if (mapId == -1) {
			sms = CldShareContentMgr.getKTeamSMSContent(carTeam,isShare);
			CldKJoinTeam myJoinedTeam = CldKTeamAPI.getInstance().getMyJoinedTeam();
			if (myJoinedTeam != null) {
				CldKTeamH5ShareParam param = new CldKTeamH5ShareParam();
				// Falls back to the map center when there is no location fix; the point is used
				// for the heartbeat position.
				HPDefine.HPWPoint hpw = CldLocator.getLocationPosition();
                if(hpw==null){
                	hpw = new HPDefine.HPWPoint();
                	hpw.x=CldMapApi.getNMapCenter().x;
                	hpw.y=CldMapApi.getNMapCenter().y;
                }
				if (isShare) {// 行程分享
					if(CldKTeamAPI.getInstance().getMyJoinedTeam() == null){
                		ToastDialog.showToast("当前没有在线车队，无法进行共享");
                		return;
                	}
					if(reachMax){
                		ToastDialog.showToast("车队数量已达到最大,当前无法共享行程");
                		return;
                	}
					// Trip link carries device id, route start and destination, team id, tp 1,
					// account id and team name.
					param.duid = (int) CldKDeviceAPI.getDuid();
					HPRoutePlanAPI routePlanAPI = CldNvBaseEnv.getHpSysEnv().getRoutePlanAPI();
					HPRoutePlanAPI.HPRPPosition dest = new HPRoutePlanAPI.HPRPPosition();
					routePlanAPI.getDestination(dest);
					HPRoutePlanAPI.HPRPPosition start = new HPRoutePlanAPI.HPRPPosition();
					routePlanAPI.getStarted(start);
					param.fromx = (int) start.getPoint().x;
					param.fromy = (int) start.getPoint().y;
					param.tox = (int) dest.getPoint().x;
					param.toy = (int) dest.getPoint().y;
					param.itemid = "" + myJoinedTeam.tid;
					param.tp = 1;
					param.kuid = (int) CldKAccountAPI.getInstance().getKuid();
					param.name = myJoinedTeam.name;
					// One share code is kept in CldShareUtil.scode and reused; a new one is
					// fetched only while it is empty.
					if(TextUtils.isEmpty(CldShareUtil.scode)){
						CldShareUtil.scode = CldKTeamAPI.getInstance().getNewScode();
					}
					param.scode = CldShareUtil.scode;
					url = CldKTeamAPI.getInstance().getShareNaviH5(param);
					if (!TextUtils.isEmpty(CldShareUtil.scode) && !CldShareUtil.scode.equals(CldTravelUtil.scode)) { // 没有开启扫码分享上报的 才上报心跳包
						CldKSendShareHeartParm shareParm = new CldKSendShareHeartParm();
						shareParm.tid = myJoinedTeam.tid;
						shareParm.kuid = (int) CldKAccountAPI.getInstance().getKuid();
						shareParm.status = 1;
						shareParm.reportx = (int) hpw.x;
						shareParm.reporty = (int) hpw.y;
						// Report time is in seconds, e.g. 1000000 ms gives 1000.
						long curTime = System.currentTimeMillis();
                        curTime /= 1000;
                        shareParm.reporttime = curTime;
						shareParm.scode = CldShareUtil.scode;
						shareParm.prefer = CldRoutePreUtil.getPreference();
						CldTravelUtil.getInstance().sendShareHeart(shareParm);
					}
				} else {// 车队邀请
					// Invite link carries tp 0 and the team's destination point, creator nickname,
					// address and name.
					param.tp = 0;
					param.x = myJoinedTeam.destx;
					param.y = myJoinedTeam.desty;
					param.caruser = myJoinedTeam.nickName;
					param.itemid = "" + myJoinedTeam.tid;
					param.cardress = myJoinedTeam.destaddr;
					param.carname = myJoinedTeam.name;
					if(TextUtils.isEmpty(CldShareUtil.scode)){
						CldShareUtil.scode = CldKTeamAPI.getInstance().getNewScode();
					}
					param.scode = CldShareUtil.scode;
					url = CldKTeamAPI.getInstance().getShareNaviH5(param);
				}
			}
			// Offline, the long link is appended as it is; online, the shortened link is used when
			// the service returns one, otherwise the long one.
			if(!CldPhoneNet.isNetConnected()){
				sms += url;
				CldShareKUtil.sendSMS2UnRegister(name, phone, sms,1);
			}else{
				CldKUrlTransAPI.getInstance().long2shortUrl(url, new CldKUrlTransAPI.ICldUrlTransListener(){
					@Override
					public void onGetResult(int result, String shortUrl) {
						if(!TextUtils.isEmpty(shortUrl))
							url = shortUrl;
						sms+=url;
						CldShareKUtil.sendSMS2UnRegister(name, phone, sms,1);
					}
				});
			}
			return;
		}else{
			// Map path builds the map page URL from the navigation server base and the map id.
			url = CldDalKConfig.getNaviSvrKC() + "api.php?ac=show_share_map&mid=" + mapId;
			if (CldPhoneNet.isNetConnected()) {
				// Online, the SMS prompt appears only when a short URL comes back; offline, it
				// appears with the long URL.
				CldKUrlTransAPI.getInstance().long2shortUrl(url, new CldKUrlTransAPI.ICldUrlTransListener() {
							@Override
							public void onGetResult(int errCode, String shortUrl) {
								if (!TextUtils.isEmpty(shortUrl)) {
									url = shortUrl;
									sendMapShareSms(phone);
								}
							}
						});
			} else {
				sendMapShareSms(phone);
			}
		}
	}

	private void sendMapShareSms(final String phone) {
		// Category 1 picks the first wording, any other category the second.
		if (mapCategory == 1) {
			sms = "途悦美食地图" + url + "快来围观吧~【途悦导航】";
		} else {
			sms = "途悦出游地图" + url + "快来围观吧~【途悦导航】";
		}
		CldPromptDialog.createPromptDialog(HFModesManager.getContext(), "共享地图", "该好友未注册途悦账户将通过短信进行共享，是否继续共享", "共享", "取消",
				new CldPromptDialog.PromptDialogListener() {

					@Override
					public void onSure() {
						// Sends through the system SMS only after the user confirms and the
						// network check passes; cancelling does nothing.
						if (!CldModeUtils.checkNet()) {
		    	        	return;
		    	        }
						CldShareUtil.sendSystemSMS(phone, sms);
					}

					@Override
					public void onCancel() {

					}
				});
	}
    
    /**
     * Moves the top edge of each non-null widget up by value; e.g. top 200 with value 50 gives
     * 150, and a negative value moves it down.
     */
    void changeHeight(int value, HFBaseWidget... controls) {
        for (HFBaseWidget control : controls) {
            if (control != null) {
                HFWidgetBound widgetBound = control.getBound();
                widgetBound.setTop(widgetBound.getTop() - value);
                control.setBound(widgetBound);
            }
        }
    }
    
    @Override
    protected boolean onClose() {
        // Hides the keyboard and unregisters the contact observer before the base close.
        CldInputMethodHelper.hideSoftInput();
        unRegisterContactObserver();
        return super.onClose();
    }
    
    // 发送邀请短信
    private void sendInviteSMS() {
        // Reads the cur* recipient fields, so it must run before resetKFriendInfo clears them.
        sendSMS2UnRegister(curKuName, curKuNum);
    }
    
    // 发送邀请消息
    private void sendInviteMessage() {
        // Team path: a trip share sends an in-app trip message, an invite sends a team invite with
        // the content text; the map path sends the map to the account id.
        if (mapId == -1) {
            String smsString = CldShareContentMgr.getCldKTeamContent(carTeam, isShare);
    	    if (isShare) {
    	    	if(CldKTeamAPI.getInstance().getMyJoinedTeam() == null){
            		ToastDialog.showToast("当前没有在线车队，无法进行共享");
            		return;
            	}
    	    	if(reachMax){
            		ToastDialog.showToast("车队数量已达到最大,当前无法共享行程");
            		return;
            	}
    	    	try {
    				// Looks up the last share time for this user, team and friend name; a database
    				// error is logged and the send goes on.
    				bean = (ClickTimeBean) CldDbUtils.getDbInstance().findFirst(Selector.from(ClickTimeBean.class)
    											.where("username", "=", CldKAccountUtil.getInstance().getUserName())
    											.and("teamid", "=", CldKTeamAPI.getInstance().getMyJoinedTeam().tid)
					    						.and("friend", "=", curKuName));
    				if (bean != null) {
    					CldLog.i(TAG, "数据库保存了上次的信息--" + bean.toString() + "--"+(System.currentTimeMillis()-bean.getClicktime()) + "--"+TEN_MIN);
    					// A share to the same friend within ten minutes, e.g. 300000 ms ago, is
    					// refused with the already-sent toast and no request.
    					if ((System.currentTimeMillis()-bean.getClicktime()) < TEN_MIN) { // 如果在时间内直接返回
    						CldLog.i(TAG, "直接返回--");
    						ToastDialog.showToast(getContext(), "已发送共享请求");
    						return;
    					}
    				}
    			} catch (DbException e) {
    				CldLog.i(TAG, e.toString());
    				e.printStackTrace();
    			}
    			CldProgress.showProgress();
    		    CldKJoinTeam myJoinedTeam = CldKTeamAPI.getInstance().getMyJoinedTeam();
                if(myJoinedTeam != null) {
                    CldKShareTripMsgParm shareTripParm = new CldKShareTripMsgParm();
                    shareTripParm.duid = (int) CldKDeviceAPI.getDuid();
                    HPDefine.HPWPoint hpw = CldLocator.getLocationPosition();
                    if(hpw==null){
                    	hpw = new HPDefine.HPWPoint();
                    	hpw.x=CldMapApi.getNMapCenter().x;
                    	hpw.y=CldMapApi.getNMapCenter().y;
                    }
                    HPRoutePlanAPI routePlanAPI = CldNvBaseEnv.getHpSysEnv().getRoutePlanAPI();
                    HPRoutePlanAPI.HPRPPosition dest = new HPRoutePlanAPI.HPRPPosition();
    	    		routePlanAPI.getDestination(dest);
    	    		HPRoutePlanAPI.HPRPPosition start = new HPRoutePlanAPI.HPRPPosition();
    	    		routePlanAPI.getStarted(start);
    	    		shareTripParm.fromx = (int)start.getPoint().x;
    	    		shareTripParm.fromy = (int)start.getPoint().y;
    	    		shareTripParm.topx = (int)dest.getPoint().x;
    	    		shareTripParm.topy = (int)dest.getPoint().y;
    	    		shareTripParm.tid = myJoinedTeam.tid;
    	    		shareTripParm.tp = 1;//车队
    	    		// The target account id is curKuid cast to int.
    	    		shareTripParm.to_kuid = (int)curKuid;
    	    		shareTripParm.name = CldKTeamAPI.getInstance().getMyJoinedTeam().nickName;
    	    		CldLog.i(TAG, "共享取昵称--"+CldKTeamAPI.getInstance().getMyJoinedTeam().nickName+"--账号--"+(!TextUtils.isEmpty(CldKAccountAPI.getInstance().getUserInfoDetail().getUserAlias())?CldKAccountAPI.getInstance().getUserInfoDetail().getUserAlias():CldKAccountUtil.getInstance().getUserName()));
    	    		shareTripParm.destination = dest.uiName;
    	    		if(TextUtils.isEmpty(CldShareUtil.scode)){
						CldShareUtil.scode = CldKTeamAPI.getInstance().getNewScode();
					}
    	    		shareTripParm.scode = CldShareUtil.scode;
    	    		CldKTeamAPI.getInstance().shareTrip(shareTripParm, new CldKTeamAPI.ICldKShareTripListener(){
    					@Override
    					public void onShareTrip(int errCode, String traceId) {
    						CldLog.i("clp","共享行程返回码--"+errCode);
    						CldProgress.cancelProgress();
    						// Success sends message 2312, which saves the recent, sets isClick so
    						// the team is kept, and stores the click time in a new or updated
    						// record; failure sends 2313.
    						if(errCode == 0){
                                CldModeG3Util.sendKTeamMsg(2312);
                                isClick = true;
    						    // Only the first success after this fragment created a team shows
    						    // the created-and-sent text.
    						    if (isCreate && isFirstShare) {
                                    isFirstShare = false;
                                    ToastDialog.showToast(getContext(), "已创建车队并发送共享请求");
                                } else {
                                    ToastDialog.showToast(getContext(), "已发送共享请求");
                                }
    							if(isShare){
    							    CldLog.i(TAG, "发送成功，更新数据库");
    	                            if(bean == null){
    	                                CldLog.i(TAG, "数据库还没保存--bean is null");
    	                                bean = new ClickTimeBean();
    	                                bean.setUsername(CldKAccountUtil.getInstance().getUserName());
    	                                bean.setTeamid(CldKTeamAPI.getInstance().getMyJoinedTeam().tid);
    	                                bean.setFriend(curKuName);
    	                                bean.setClicktime(System.currentTimeMillis());
    	                                CldDbUtils.save(bean);
    	                            }else{
    	                                bean.setClicktime(System.currentTimeMillis());
    	                                CldDbUtils.save(bean);
    	                            }
    							}
							}else{
    							 CldModeG3Util.sendKTeamMsg(2313);
    						}
    					}
    	    		});
    	    		// The heartbeat is sent right after the request starts, not after its answer,
    	    		// and only when the share code differs from CldTravelUtil.scode.
    	    		if (!TextUtils.isEmpty(CldShareUtil.scode) && !CldShareUtil.scode.equals(CldTravelUtil.scode)) { // 没有开启扫码分享上报的 才上报心跳包
						CldKSendShareHeartParm shareParm = new CldKSendShareHeartParm();
						shareParm.tid = myJoinedTeam.tid;
						shareParm.kuid = (int) CldKAccountAPI.getInstance().getKuid();
						shareParm.status = 1;
						shareParm.reportx = (int) hpw.x;
						shareParm.reporty = (int) hpw.y;
						long time = System.currentTimeMillis();
						long time1 = time / 1000;
						shareParm.reporttime = time1;
						shareParm.scode = CldShareUtil.scode;
						shareParm.prefer = CldRoutePreUtil.getPreference();
						CldTravelUtil.getInstance().sendShareHeart(shareParm);
					}
                }
            } else CldModeG3Util.sendInviteInTeam(carTeam.getTeamId(), curKuid, smsString);
        } else {
            // Map share to a registered friend; the result is reported as 2312 or 2313, like the
            // team path.
            CldKShareMapAPI.getInstance().sendMsg(mapId, (int) curKuid, new ICldResultListener(){
                @Override
                public void onGetResult(int errCode) {
                    if (errCode == 0) {
                        CldModeG3Util.sendKTeamMsg(2312);
                        ToastDialog.showToast("分享成功");
                    } else {
                        CldModeG3Util.sendKTeamMsg(2313);
                    }
                }
            });
        }
    }
    
    /**
     * 创建车队成功
     * @param teamId
     * @param name
     * @param dest
     */
    public void createTeamSuccess(int teamId, String name, String dest) {
    	// Ends team join handling, closes the progress and broadcasts a local intent with action
    	// "cld.team.create.sucess" and extra mContent "G3".
    	CldTeamUtil.onJoinTeam();
    	CldProgress.cancelProgress();
    	Intent intent_update = new Intent();
    	intent_update.setAction("cld.team.create.sucess");
		intent_update.putExtra("mContent", "G3");
		LocalBroadcastManager.getInstance(HFModesManager.getContext()).sendBroadcast(intent_update);
    }
    
    @Override
	public void onDestroy() {
		CldLog.i(TAG, "onDestroy");
		// A team created here for trip sharing and never shared is left when the fragment is
		// destroyed, and hasDissolveTeam records that.
		if (isShare && isCreate && !isClick) {
			hasDissolveTeam = true;
			CldTravelUtil.getInstance().exitTravel(new ICldResultListener(){
				@Override
				public void onGetResult(int errCode) {
					if(errCode == 0){
						CldLog.i(TAG, "退出车队");
					}
				}
			});
		}
		super.onDestroy();
	}
    
    private void registerContactObserver() {
	}
    
    private void unRegisterContactObserver() {
    }
    
    @Override
    protected String getModeName() {
        // Layout file this mode loads.
        return "G3.lay";
    }
    
}
