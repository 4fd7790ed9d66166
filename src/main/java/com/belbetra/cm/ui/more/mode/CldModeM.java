/*
 * Builds and runs the "more" page shown over the map: it inflates its layout into the mode layer,
 * binds every view, and shows the user's avatar, name, level, VIP badge and points, the located
 * city and weather, a new-message red point, an optional activity entry and a grid of at most five
 * function shortcuts. onInit must run initIntent before initLayers, because the animation flag
 * decides whether the slide-in runs, and initLayers before initListener and initControls, because
 * those use the bound views. Later refreshes arrive through the weak-referenced handler (dealMsg),
 * the HMI message listener and onReEnter; most of them end in initControls, which redraws
 * everything from current account and settings data. Clicks and the back key either open other
 * modes or close this page through HFModesManager.returnMode.
 */
package com.belbetra.cm.ui.more.mode;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.DecelerateInterpolator;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.misc.wifisync.CldWifiSync;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.util.CldAUtil;
import com.belbetra.cm.ui.popularize.CldModeM1;
import com.belbetra.cm.ui.popularize.util.CldActivityApi;
import com.belbetra.cm.ui.scan.mode.CldModeM9;
import com.belbetra.cm.ui.scan.util.CldQrScanShare;
import com.belbetra.cm.ui.view.CustomTextView;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.callnavi.CldCallNaviUtil;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.more.CldBitmapUtil;
import com.belbetra.cm.util.more.CldMoreUtil;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.cm.util.ucenter.CldKMessageUtil;
import com.belbetra.log.CldLog;
import com.belbetra.ols.env.config.CldBllKConfig;
import com.belbetra.ols.env.config.parse.ProtGetConfig;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.kfriend.CldKFriendAPI;
import com.belbetra.ols.module.kfriend.bean.CldKFrientInfo;
import com.belbetra.ols.module.logo.CldBllKLogo;
import com.belbetra.ols.module.logo.CldKLogoAPI;
import com.belbetra.ols.tools.CldToolKit;
import com.belbetra.ols.tools.model.CldErrCode;
import com.belbetra.setting.CldSetting;
import com.belbetra.utils.CldNumber;
import com.belbetra.utils.CldTask;
import com.belbetra.wifiap.WifiApOp;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 更多页面
 */

public class CldModeM extends BaseHFModeFragment implements View.OnClickListener {
    private View mView;
    private LayoutInflater mInflater;
    private RelativeLayout mLayoutMain;
    private RelativeLayout mLayoutBg;
    private ImageView mImgScan;
    private ImageView mImgMsg;
    private ImageView mImgMSGRedPoint;
    private RelativeLayout mLayoutUser;
    private ImageView mImgUser;
    private ImageView mImgKy;
    private CustomTextView mTvUserName;
    private CustomTextView mTvLevel;
    private CustomTextView mTvSroce;
    private CustomTextView mTvMall;
    private RelativeLayout mLayoutSearch;
    private LinearLayout mLayoutFeedback;
    private LinearLayout mLayoutSetting;
    private CustomTextView mTvCity;
    private CustomTextView mTvWeather;
    private ImageView mImgWeather;
    private LinearLayout mLayoutAction;
    private CustomTextView mTvAction;
    private CustomTextView mTvFeedback;
    private CustomTextView mTvSetting;
    private ImageView mImgAction;
    private ImageView mImgfeedback;
    private ImageView mImgsetting;
    private PopupWindow actPopWin;
 
    private GridView mGridView;


    private CommonFunAdapter mCommonFunAdapter;

    /**
     * These three hold -1 while no data is loaded or the user is logged out; updateUserLevel hides
     * the level and VIP badge, and shows a placeholder score, whenever a value fails its positive
     * or non-negative check.
     */
    private int growthlevel = -1;// 等级
    private int vipgrade = -1;// 会员权限
    private int mRecord = -1;// 积分

    /**
     * Set only by HMI messages; when true, getCityName, getWeatherCode and getWeatherTemp read the
     * stored values even if the located city differs from the last one queried.
     */
    private boolean mLoadWeather = false;// 是否加载天气信息
    private boolean mLoadPM25 = false;// 是否加载空气质量信息

    /**
     * Title and id are concatenated into the key stored under "more_activity_title", so the
     * activity bubble appears once per distinct activity; both stay "" if no activity has a
     * non-empty title.
     */
    private String mActionTitle = "";// 页面活动名称
    private String mActionId = "";// 页面活动ID
    private String mActionIconUrl = "";// 页面活动按钮图标
    private boolean mHasAction = false;// 页面是否有活动
    /**
     * Filtered and capped at five in initGridView; the same list instance is given to both the
     * adapter and the item click listener, so the two always agree on positions.
     */
    private List<ProtGetConfig.ProtConfigItem.ProtItem.CldFunctionsItem> mList = null;
    /**
     * 是否播放进入动画
     */
    private boolean mIsShowAnimation = true;

    private String TAG_GUIDE_MSG = "ModeMN";

    /**
     * Values of Message.what routed through dealMsg; the handler is also handed to the grid item
     * listener.
     */
    private final int MSG_ID_HANDLER_ONRESUME = 221;
    private final int MSG_ID_HANDLER_BUBLE = 222;
    private final int MSG_ID_HANDLER_BTSTATUS = 223;
    private final int MSG_ID_HANDLER_CHECKCALLNAVIMSG = 224;
    private final int MSG_ID_SHOW_ACTIVITY_POPU = 225;


    private MyHandler handler = new MyHandler(this);
    /**
     * Holds the page only through a WeakReference so queued messages do not keep it alive; a
     * message that arrives after the page has been collected is dropped.
     */
    static class MyHandler extends Handler {
        private WeakReference<CldModeM> mWeakRe;

        public MyHandler(CldModeM cldModeM) {
            mWeakRe = new WeakReference<CldModeM>(cldModeM);
        }

        @Override
        public void handleMessage(Message msg) {
            CldModeM cldModeM = mWeakRe.get();
            if (cldModeM != null){
                cldModeM.dealMsg(msg);
            }
        }
    }

    @Override
    protected String getModeName() {
        return "M.lay";
    }

    @Override
    protected boolean onInit() {
        mInflater = getActivity().getLayoutInflater();
        initIntent();
        initLayers();
        initListener();
        initControls();
        initDatas();
        return super.onInit();
    }

    /**
     * Every clickable view routes to onClick; layout_main has no case there, so a click on it does
     * nothing in this class.
     */
    private void initListener() {
        setOnMessageListener(new HMIOnMessageListener());
        mLayoutBg.setOnClickListener(this);
        mLayoutMain.setOnClickListener(this);
        mImgScan.setOnClickListener(this);
        mImgMsg.setOnClickListener(this);
        mTvMall.setOnClickListener(this);
        mLayoutSearch.setOnClickListener(this);
        mLayoutUser.setOnClickListener(this);
        mTvAction.setOnClickListener(this);
        mTvFeedback.setOnClickListener(this);
        mTvSetting.setOnClickListener(this);
        mImgAction.setOnClickListener(this);
        mImgfeedback.setOnClickListener(this);
        mImgsetting.setOnClickListener(this);
    }

    private void initIntent() {
        // A missing extra defaults to true, so the slide-in animation and activity bubble run
        // unless a caller passes false.
        mIsShowAnimation = getIntent().getBooleanExtra("showanimation", true);
    }

    /**
     * Loads account info with forced UI refresh, starts city location, and picks the first
     * more-page activity whose title is non-empty; if every title is empty, mHasAction stays true
     * but title and id remain "". It then starts a Wi-Fi AP connection only when the AP is enabled
     * and not yet connected, and builds the grid last.
     */
    private void initDatas() {
        updateKInfo(true);
        CldMoreUtil.startLocCityThread();
        mHasAction = CldKLogoAPI.getInstance().hasWebActivity(CldKLogoAPI.CldActivityPage.MOREPAGE);
        if (mHasAction){
            final List<CldBllKLogo.CldWebActivity> activitylist = CldActivityApi.getInstance().getAllActivitys(CldKLogoAPI.CldActivityPage.MOREPAGE);
            for (CldBllKLogo.CldWebActivity w :activitylist) {
                String title = CldActivityApi.getInstance().getTitleByPage(w, CldKLogoAPI.CldActivityPage.MOREPAGE);
                if(!TextUtils.isEmpty(title)){
                    mActionTitle = title;
                    mActionId = w.getId();
                    break;
                }
            }
        }
        updateActionLayer(mActionTitle);

        if (WifiApOp.isEnable() && !WifiApOp.isConnected()) {
            WifiApOp.connect();
            CldLog.p("WifiApOp.connect()---true");
        }
        initGridView();
    }

    /**
     * Visibility depends only on mHasAction; GONE removes the entry from layout so the rows below
     * move up.
     */
    private void updateActionLayer(String title){
        if (mHasAction){
            mLayoutAction.setVisibility(View.VISIBLE);
        }else {
            mLayoutAction.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the shortcut list from the config on every call, which is why onReEnter can call it
     * again to pick up changes. Any exception while filtering sets mList to null and returns
     * early, leaving the previous adapter in place.
     */
    private void initGridView() {
        try {
            mList = CldBllKConfig.getInstance().getFuncationsConfigLst();
            // 去除不在此页显示的功能项
            for (int i = mList.size() - 1; i >= 0; i--) {
                int id = CldNumber.parseInt(mList.get(i).id);
                if ("19".equals(mList.get(i).id)) {
                    mList.remove(mList.get(i));
                }
                else if ("21".equals(mList.get(i).id)) {
                    mList.remove(mList.get(i));
                }
                
            }
            // In truck mode the item with id "22" is also dropped, using the same backward walk.
            if (CldModeUtils.isTruckCarMode()) {
                for (int i = mList.size() - 1; i >= 0; i--) {
                    int id = CldNumber.parseInt(mList.get(i).id);
                    if ("22".equals(mList.get(i).id)) {
                        mList.remove(mList.get(i));
                    }
                }                
            }
        } catch (Exception e) {
            mList = null;
        }
        if (mList == null) {
            return;
        }
        // Example: seven remaining items become the first five in config order; five or fewer are
        // kept unchanged.
        if (mList.size() > 5) {// 只显示5个
            mList = mList.subList(0, 5);
        }
        mCommonFunAdapter = new CommonFunAdapter(getContext(), mList, 1);
        mGridView.setAdapter(mCommonFunAdapter);
        mGridView.setOnItemClickListener(new CommonFunItemListener(getContext(), mList, 1, handler));
    }

    /**
     * Serves as the general refresh: HMI messages, dealMsg and onReEnter all call it. The weather
     * icon uses INVISIBLE rather than GONE so the row keeps its layout when getWeatherPicId
     * returns 0. The temperature text is hidden when it is empty or is just "℃", which is what
     * getWeatherTemp returns when no temperature was read. A logged-out user sees the login prompt
     * instead of a name. Always returns false.
     */
    @Override
    protected boolean initControls() {
        updateUserImage();

        String cityName = getCityName();
        String weatherCode = getWeatherCode();
        String weatherTemp = getWeatherTemp();
        int id = CldMoreUtil.getWeatherPicId(weatherCode);
        if (id == 0) {
            mImgWeather.setVisibility(View.INVISIBLE);
        } else {
            mImgWeather.setVisibility(View.VISIBLE);
            mImgWeather.setBackgroundResource(id);
        }
        mTvCity.setText(cityName);
        mTvWeather.setText(weatherTemp);
        if (TextUtils.isEmpty(weatherTemp) || "℃".equals(weatherTemp)) {
            mTvWeather.setVisibility(View.INVISIBLE);
        } else {
            mTvWeather.setVisibility(View.VISIBLE);
        }

        String userName = "";
        if (CldKAccountUtil.getInstance().isLogined()) {
            userName = CldKAccountUtil.getInstance().getShowName();
        } else {
            userName = "点击登录";
        }
        mTvUserName.setText(userName);
        updateUserLevel();
        refreshMsgRedPoint();
        return false;
    }

    /**
     * Each of the three parts is checked on its own, so the badge, level and score can show or
     * hide independently.
     */
    private void updateUserLevel() {
        // 显示VIP
        if (vipgrade > 0 && CldKAccountAPI.getInstance().isLogined()) {
            int mResId = 0;
            // Grades 1 to 5 each select their own drawable id; any other positive grade leaves
            // mResId at 0.
            if (vipgrade == 1) {
                mResId = 48340;
            } else if (vipgrade == 2) {
                mResId = 48341;
            } else if (vipgrade == 3) {
                mResId = 48342;
            } else if (vipgrade == 4) {
                mResId = 48343;
            } else if (vipgrade == 5) {
                mResId = 48344;
            }
            Drawable d = HFModesManager.getDrawable(mResId);
            // A missing drawable hides the badge instead of showing a stale image.
            if (d != null) {
                Bitmap b = ((BitmapDrawable) d).getBitmap();
                mImgKy.setImageBitmap(b);
                mImgKy.setVisibility(View.VISIBLE);
            } else {
                mImgKy.setVisibility(View.INVISIBLE);
            }
        } else {
            mImgKy.setVisibility(View.INVISIBLE);
        }
        // 显示等级
        if (growthlevel > 0 && CldKAccountAPI.getInstance().isLogined()) {
            mTvLevel.setVisibility(View.VISIBLE);
            // Example: growthlevel 7 gives "Lv.7".
            mTvLevel.setText("Lv." + growthlevel);
        } else {
            mTvLevel.setVisibility(View.INVISIBLE);
        }
        // 积分
        if (mRecord >= 0 && CldKAccountUtil.getInstance().isLogined()) {
            mTvSroce.setText("积分：" + mRecord);
        } else {
            mTvSroce.setText("积分:  --");
        }
    }

    @Override
    protected boolean initLayers() {
        HFLayerWidget modeLayer = getLayer("Mode_Layer");
        mView = mInflater.inflate(R.layout.m_more_main, modeLayer);
        mLayoutMain = (RelativeLayout) mView.findViewById(R.id.layout_main);
        mLayoutBg = (RelativeLayout) mView.findViewById(R.id.layout_bg);
        mImgScan = (ImageView) mView.findViewById(R.id.img_scan);
        mImgMsg = (ImageView) mView.findViewById(R.id.img_msg);
        mImgMSGRedPoint = (ImageView) mView.findViewById(R.id.img_msg_red);
        mLayoutUser = (RelativeLayout) mView.findViewById(R.id.layout_user);
        mTvMall = (CustomTextView) mView.findViewById(R.id.tv_gotomall);
        mTvSroce = (CustomTextView) mView.findViewById(R.id.tv_score);
        mLayoutSearch = (RelativeLayout) mView.findViewById(R.id.layout_search);
        mLayoutFeedback = (LinearLayout) mView.findViewById(R.id.layout_feedback);
        mLayoutSetting = (LinearLayout) mView.findViewById(R.id.layout_set);

        mGridView = (GridView) mView.findViewById(R.id.gridview);

        mImgUser = (ImageView) mView.findViewById(R.id.img_userpic);
        mImgKy = (ImageView) mView.findViewById(R.id.img_ky);
        mTvUserName = (CustomTextView) mView.findViewById(R.id.tv_username);
        mTvLevel = (CustomTextView) mView.findViewById(R.id.tv_level);
        mTvCity = (CustomTextView) mView.findViewById(R.id.tv_city);
        mTvWeather = (CustomTextView) mView.findViewById(R.id.tv_weather);
        mImgWeather = (ImageView) mView.findViewById(R.id.img_weather);
        mLayoutAction = (LinearLayout) mView.findViewById(R.id.layout_action);
        mTvAction = (CustomTextView) mView.findViewById(R.id.tv_action);
        mTvFeedback = (CustomTextView) mView.findViewById(R.id.tv_feedback);
        mTvSetting = (CustomTextView) mView.findViewById(R.id.tv_settings);
        mImgAction = (ImageView) mView.findViewById(R.id.img_activity);
        mImgfeedback = (ImageView) mView.findViewById(R.id.img_feedback);
        mImgsetting = (ImageView) mView.findViewById(R.id.img_setting);
        if (mIsShowAnimation) {
            setAnimate();
        }
        return false;
    }

    /**
     * The null check lets this run harmlessly before initLayers has bound the views; the dot shows
     * for any positive unread count and is hidden (space kept) for zero or below.
     */
    protected void refreshMsgRedPoint() {
		CldLog.i(TAG_GUIDE_MSG, "refreshMsgRedPoint--刷新信息红点");
        if (mImgMSGRedPoint != null) {
            int count = CldKMessageUtil.getInstance().getNewMessageCount();
			CldLog.i(TAG_GUIDE_MSG, "refreshMsgRedPoint--刷新信息红点--count--" + count);
            if (count > 0) {
                mImgMSGRedPoint.setVisibility(View.VISIBLE);
            } else {
                mImgMSGRedPoint.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Slides the main panel in from the left over 300 ms, e.g. on a 1080-pixel-wide display
     * translationX runs from -1080 to 0 while slowing down. Only on animation end is the activity
     * bubble requested, so it never appears over a moving panel.
     */
    private void setAnimate() {
        int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        ObjectAnimator animator = ObjectAnimator.ofFloat(mLayoutMain, "translationX", -width, 0);
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                handler.sendEmptyMessage(MSG_ID_SHOW_ACTIVITY_POPU);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        animator.start();
    }

    /**
     * Most branches open another mode on top of this page; the background, scan and login branches
     * close it first via returnMode, clearing CldMoreUtil.mIsShowMoreFragment.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping outside the panel cancels any progress dialog, clears the shown flag and
            // returns to the previous mode.
            case R.id.layout_bg:
                CldProgress.cancelProgress();
                CldMoreUtil.mIsShowMoreFragment = false;
                HFModesManager.returnMode();
                break;
            case R.id.layout_search:
                CldAUtil.clickSearch();
                break;
            case R.id.img_scan:
                // The page is closed before asking for the camera, so the permission request is
                // bound to the map mode rather than this page.
                CldMoreUtil.mIsShowMoreFragment = false;
                HFModesManager.returnMode();
                RxPermissions rxPermissions = new RxPermissions(HFModesManager.getMapMode());
                rxPermissions.requestEach(Manifest.permission.CAMERA).subscribe(new Consumer<Permission>() {@Override
                public void accept(Permission permission) throws Exception {
                    // On grant, a background task waits 50 ms before creating the scan mode; if
                    // the user denied with "ask again" still possible a toast explains the need,
                    // and a permanent denial does nothing.
                    if (permission.granted) {
                        /*** 去扫一扫界面 ***/ 
                        CldTask.execute(new Runnable() {
                                @Override
                                public void run() {
                                    CldTask.sleep(50);
                                    HFModesManager.createMode(CldModeM9.class, 3);
                                    CldNvStatistics.onEvent("eMore_ToolBox", "eToolBox_Qr");
                                }
                            });
                    } else if (permission.shouldShowRequestPermissionRationale) {
                        // Denied permission without ask never again
                        CldModeUtils.showToast(R.string.perm_need_camera);
                    }}});
                break;
            case R.id.img_msg:
                // 统计
                CldNvStatistics.onEvent("eVertical_Event", "eA1Click_Message");
                // 检测行程消息提示
                CldKMessageUtil.getInstance().checkTravelMsg();
                break;
            case R.id.layout_user:
                // 统计
                CldNvStatistics.onEvent("eMy_Info", "eMy_Click_Personal_Center");
                // 跳转到用户个人中心
                if (CldKAccountUtil.getInstance().isLogined()) {
                    HFModesManager.createMode(CldModeM13.class);
                } else {
                    CldKAccountUtil.getInstance().turnLoginMode(new CldKAccountUtil.ICldLoginModeListener() {

                        @Override
                        public void onReturnResult() {
                            HFModesManager.returnMode();
                        }

                        // After a login attempt this page is closed, and the personal center opens
                        // only when the result code is 0; backing out of login just returns.
                        @Override
                        public void onLoginResult(int code) {
                            CldMoreUtil.mIsShowMoreFragment = false;
                            HFModesManager.returnMode();
                            if (code == 0) {
                                HFModesManager.createMode(CldModeM13.class);
                            }
                        }
                    });
                }
                break;
            case R.id.img_setting:
            case R.id.tv_settings:
                HFModesManager.createMode(CldModeM2.class, 0);
                // 统计
                CldNvStatistics.onEvent("eMy_Info", "eMy_Click_Setting");
                break;
            case R.id.img_feedback:
            case R.id.tv_feedback:
                HFModesManager.createMode(CldModeM16.class);
                break;
            case R.id.img_activity:
            case R.id.tv_action:
                // The more page is marked as the web source before the activity list mode opens.
                CldActivityApi.getInstance().setShowWeb(CldKLogoAPI.CldActivityPage.MOREPAGE);
                HFModesManager.createMode(CldModeM1.class, 0);
                // 统计
                CldNvStatistics.onEvent("eMy_Info", "eMy_Click_Activity_list");
                break;
            case R.id.tv_gotomall:

                // The mall opens immediately when logged in; otherwise only after a login result
                // of 0. The statistics event below is sent in every case, before the login result
                // is known.
                if (CldKAccountUtil.getInstance().isLogined()) {
                    // 跳转到商城
                    CldModeUtils.enterCldModeWebBrowse(getContext(), CldKFriendAPI.getInstance().getKToolUrl(CldKFriendAPI.KToolType.KMarket),
                            "积分商城");
                } else {
                    CldKAccountUtil.getInstance().turnLoginMode(new CldKAccountUtil.ICldLoginModeListener() {
                        @Override
                        public void onReturnResult() {
                            HFModesManager.returnMode();
                        }

                        @Override
                        public void onLoginResult(int code) {
                            HFModesManager.returnMode();
                            if (code == 0) {
                                // 跳转到商城
                                CldModeUtils.enterCldModeWebBrowse(getContext(), CldKFriendAPI.getInstance().getKToolUrl(CldKFriendAPI.KToolType.KMarket),
                                        "积分商城");
                            }
                        }
                    });
                }
                // 统计
                CldNvStatistics.onEvent("eMy_Info", "eMy_Integral_Mall");
                break;
        }
    }

    /**
     * Runs on the main thread through MyHandler. Message 255 first triggers an auto-login check
     * and then deliberately continues into the resume refresh, which restarts city location,
     * checks the mobile binding prompt and redraws the controls.
     */
    private void dealMsg(Message msg) {
        switch (msg.what) {
            case 255:
                CldMoreUtil.checkAutoLogin(null,false);
                // 继续执行页面刷新
            case MSG_ID_HANDLER_ONRESUME:
                CldMoreUtil.startLocCityThread();
                // 绑定手机
                CldMoreUtil.isShowBindMobile();
                // 更新天气信息
                initControls();
                break;
            case MSG_ID_HANDLER_CHECKCALLNAVIMSG:
                CldCallNaviUtil.checkoutCallNaviMsg();
                break;
            case MSG_ID_SHOW_ACTIVITY_POPU:{
                // The bubble needs both an activity and a played entry animation. The stored key
                // stops repeats: title "Spring" with id "12" stores "Spring12", and a later entry
                // with the same pair returns before anything is shown.
                if (mHasAction && mIsShowAnimation) {
                    String lastTitle = CldSetting.getString("more_activity_title", "");
                    if (lastTitle.equals(mActionTitle+mActionId)){
                        return;
                    }
                    CldSetting.put("more_activity_title", mActionTitle+mActionId);
                    View popView = mInflater.inflate(R.layout.m_acticity_popu_layout, null);
                    final PopupWindow popup = new PopupWindow(popView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    popup.setFocusable(true);
                    // Focusable with a background drawable, so the popup takes focus and touches
                    // outside it can dismiss it.
                    popup.setBackgroundDrawable(new ColorDrawable());
                    popup.setAnimationStyle(R.style.popwin_bubble_anim_style);
                    CustomTextView tvTitle = (CustomTextView) popView.findViewById(R.id.tv_activitytitle);
                    // Titles longer than ten characters are cut: a 12-character title shows its
                    // first ten followed by "...".
                    if (mActionTitle.length()>10){
                        tvTitle.setText(mActionTitle.substring(0,10)+"...");
                    }else{
                        tvTitle.setText(mActionTitle);
                    }
                    popView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popup.dismiss();
                        }
                    });
                    // Anchored under the activity icon but shifted up by 70 dp, and dismissed by a
                    // tap on it or after 5000 ms, whichever comes first.
                    popup.showAsDropDown(mImgAction, 0, CldModeUtils.dip2px(-70.0F));
                    mImgAction.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            popup.dismiss();
                        }
                    },5000);
                }
                }break;
        }
    }

    /**
     * A logged-in user's photo is cropped to a circle; if that yields null, for a logged-out user
     * or a missing photo, a built-in drawable is cropped instead. If both fail the image view
     * keeps whatever it showed before.
     */
    private void updateUserImage() {
        Bitmap iconBitmap = null;
        if (CldKAccountUtil.getInstance().isLogined()) {
            iconBitmap = CldBitmapUtil.getCircleBitmap(CldMoreUtil.getUserPhoto());
        }
        if (iconBitmap == null) {
            Drawable d = HFModesManager.getDrawable(82000);
            if (d != null) {
                Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
                iconBitmap = CldBitmapUtil.getCircleBitmap(bitmap);
            }
        }
        if (mImgUser != null) {
            if (iconBitmap != null) {
                mImgUser.setImageBitmap(iconBitmap);
            }
        }
    }

    /**
     * Translates HMI messages into page updates: several codes only redraw the controls, the
     * weather and air-quality codes first set or clear the load flags that the city and weather
     * getters read, two codes refresh only the avatar, and one closes the page and returns to mode
     * "A" before pushing the call-navigation message.
     */
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context context, Message hmiMessage) {
            switch (hmiMessage.what) {
                case 2124:
                case 2126:
                case 2149:
                case 2153:
                    initControls();
                    break;
                // 天气预报
                case 2185:
                    mLoadWeather = true;
                    initControls();
                    break;
                case 2186:
                    mLoadWeather = false;
                    initControls();
                    break;
				// 空气质量
                case 2187:
                    mLoadPM25 = true;
                    initControls();
                    break;
                case 2188:
                    mLoadPM25 = false;
                    initControls();
                    break;
                case 2177:
                case 2178:
                    updateUserImage();
                    break;
                case 2213:
                    CldProgress.cancelProgress();
                    CldMoreUtil.mIsShowMoreFragment = false;

                    HFModesManager.returnToMode("A");


                    // 触发拨号打开流程
                    CldCallNaviUtil.PushCallNaviMsg();
                    break;
                case 2346:
                    // The disconnect toast is skipped when the break was made by the user.
                    if (!CldWifiSync.getBreakByUser()) {
                        Toast.makeText(HFModesManager.getContext(), "车机升级异常断开", Toast.LENGTH_LONG).show();
                    }
                    break;
                case 2341:
                    Toast.makeText(HFModesManager.getContext(), "车机升级连接成功", Toast.LENGTH_LONG).show();
                    break;
                case 2214:
                    CldProgress.cancelProgress();
                    break;
                case 2156:
                    CldProgress.cancelProgress();
                    // The message payload is cast to String and passed as the route-planning
                    // input.
                    CldQrScanShare.startPlanRoute(getContext(), (String)hmiMessage.obj);
                    break;
                case 2183:
                    CldLog.p("WIFIAPOP_CONNECT---Open");
                    initControls();
                    break;
                case 2191:
                    refreshMsgRedPoint();
                    CldLog.i(TAG_GUIDE_MSG, "MSG_ID_M_NEW_MSG_COUNT--收到新消息更新条数");
                    break;
            }
        }
    }

    /**
     * Logged out: all three values reset to -1 and the UI is updated at once. Logged in: the local
     * info getter is tried first, and if it fails or reports level 0 or below, the second getter
     * is used. Values are stored only when both level and VIP grade differ from the current ones,
     * or when isForceRe is true; e.g. without forcing, level 3 to 4 with VIP grade 1 unchanged
     * keeps the old values. The UI update is posted to the main thread because the callbacks may
     * arrive on another thread.
     */
    public void updateKInfo(boolean isForceRe) {
        // 获取等级
        if (!CldKAccountAPI.getInstance().isLogined()) {
            growthlevel = -1;
            vipgrade = -1;
            mRecord = -1;
            updateUserLevel();
            return;
        }
        CldKFriendAPI.getInstance().getKFriendLocalInfo(new CldKFriendAPI.IGetInfoListener() {
            @Override
            public void onGetInfo(final CldErrCode code, final CldKFrientInfo.KFriendInfo info) {
                if (code.errCode == 0 && info.growthlevel > 0) {
                    if ((growthlevel != info.growthlevel && vipgrade != info.vipgrade) || isForceRe) {// 记录信息有变化
                        growthlevel = info.growthlevel;
                        vipgrade = info.vipgrade;
                        mRecord = info.integral;
                        CldToolKit.runOnMainThreadAsync(new Runnable() {
                            @Override
                            public void run() {
                                updateUserLevel();
                            }
                        });
                    }
                } else {
					CldKFriendAPI.getInstance().getKFriendInfo(new CldKFriendAPI.IGetInfoListener() {
                        @Override
                        public void onGetInfo(CldErrCode code1, CldKFrientInfo.KFriendInfo info1) {
                            if (code1.errCode == 0) {// 记录信息有变化
                                if ((growthlevel != info1.growthlevel && vipgrade != info1.vipgrade) || isForceRe) {
                                    growthlevel = info1.growthlevel;
                                    vipgrade = info1.vipgrade;
                                    mRecord = info1.integral;
                                    CldToolKit.runOnMainThreadAsync(new Runnable() {
                                        @Override
                                        public void run() {
                                            updateUserLevel();
                                        }
                                    });
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Returning to this page forces a reload of account info, redraws controls and rebuilds the
     * grid from the current config.
     */
    @Override
    protected boolean onReEnter() {
        updateKInfo(true);
        initControls();
        initGridView();
        return super.onReEnter();
    }

    /**
     * The air-quality city name is read first and the weather city name overwrites it when its own
     * condition holds, so weather wins when both apply; with neither the result is "".
     */
    private String getCityName() {
        String cityName = "";
        if (mLoadPM25 || CldMoreUtil.locCityId == CldMoreUtil.getLastPM25CityId()) {
            cityName = CldSetting.getString("pm_cityname");
        }

        if (mLoadWeather || CldMoreUtil.locCityId == CldMoreUtil.getLastWeatherCityId()) {
            cityName = CldSetting.getString("weather_cityname");
        }
        return cityName;
    }

    private String getWeatherCode() {
        String weather = "";
        // The stored weather code is used only when weather was loaded or the located city equals
        // the last weather city; otherwise "" makes getWeatherPicId's result decide the icon.
        if (mLoadWeather || CldMoreUtil.locCityId == CldMoreUtil.getLastWeatherCityId()) {
            weather = CldSetting.getString("weather");
        }
        return weather;
    }

    private String getWeatherTemp() {
        String templete = "";
        if (mLoadWeather || CldMoreUtil.locCityId == CldMoreUtil.getLastWeatherCityId()) {
            templete = CldSetting.getString("templete");
        }
        // "~℃" is appended and then every "~" is removed, so an empty value becomes "℃" and "25"
        // becomes "25℃"; any "~" already in the stored value is removed as well.
        templete += "~℃";
        templete = templete.replace("~", "");
        return templete;
    }

    /**
     * Lets onMessageProc close the page only for a back release whose press also reached this
     * page.
     */
    private boolean isClickBackDown = false;

    /**
     * Both the press and the release are consumed. Only a
     * release that follows a press received here closes the page, and the flag is cleared after
     * every release.
     */
    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument eventArgument) {
        // 返回键按下
        if (eventArgument.eventType == HPWidgetEventType.eWidgetEventType_Key
                && eventArgument.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Down
                && eventArgument.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
            isClickBackDown = true;
            return true;
        // 返回键抬起
        } else if (eventArgument.eventType == HPWidgetEventType.eWidgetEventType_Key
                && eventArgument.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up
                && eventArgument.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
            if (isClickBackDown) {
                // The close steps match a tap on the background: cancel progress, clear the shown
                // flag, return mode.
                CldProgress.cancelProgress();
                CldMoreUtil.mIsShowMoreFragment = false;
                HFModesManager.returnMode();
            }
            isClickBackDown = false;
            return true;
        }
        // Events other than back press and release are left to the caller.
        return false;
    }


    @Override
    public void onDestroy() {
        CldLog.d("modeM", "onDestroy");
        super.onDestroy();

    }
}
