/*
 * Shows a message screen with three swipeable tabs (cloud share, one-key call, system) inside a
 * mode. It has clickable titles, a sliding underline and a login button. The static Type holds the
 * visible tab index. It is read from the intent on init, changed on page selection, and read by
 * the mode's message listener, which forwards codes 114 to 119 only to the handler of
 * CloudShareFragment or SystemFragment. The login button shows only when no user is logged in and
 * the first tab is current. The back button and the back key both clear pending forwarded messages
 * and return to mode "A1".
 */
package com.belbetra.navicm.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetEvent;

import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.appframe.NaviApplication;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.kclan.uc.KClanUCHelper;
import com.belbetra.navicm.util.CldDialog;

import hmi.packages.HPSysEnv;

import java.util.ArrayList;
import java.util.HashMap;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

/**
 * The static Handler fields and the inner listener classes keep references to this instance and
 * its views, so the handler lint warning is suppressed for the class.
 */
@SuppressLint("HandlerLeak")
public class CM_Mode_MyNews extends BaseHFModeFragment {

    /**
     * Set when the system tab is clicked or when pausing on it, and cleared on every page scroll
     * and by the login button.
     */
    public static boolean isClick = false;
    /**
     * Set only when the cloud-share title is clicked, and cleared on every page scroll.
     */
    public static boolean isClickCloud = false;
    /**
     * Assigned once to the application object, never to an activity, and kept across instances
     * because it is static.
     */
    public static Context context = null;// 全局上下文
    private HPSysEnv sysEnv = null;
    private HMIModeUtils.HMIGlobalVars hmiGvp;
    private HFLayerWidget destnationPage = null;

    private ViewPagerAdapter mPagerAdapter;
    private ViewPager mViewPager;
    private ImageView imageLine = null;
    private int startPos = 0;
    private int offset = 0;
    private int currIndex = 0;
    private int bmpW;
    /**
     * Current tab index (0 cloud, 1 one-key, 2 system), written from the intent extra and by
     * onPageSelected; message routing depends on it.
     */
    public static int Type = 0;

    private View view;

    private TextView cloudTv, aKeyTv, sysTv;
    private View btn_back;
    private Button btn_login;
    private LinearLayout ll_btn;

    public static final int LOGIN_OUT = 110;

    /**
     * Both handlers are fetched from the fragments inside the message listener, so they stay null
     * until a message arrives while tab 0 or 2 is active.
     */
    public static Handler handlerSys = null;
    public static Handler handler = null;

    @Override
    protected String getModeName() {
        return "C3.lay";
    }

    /**
     * Order matters: initControls must find the pager and title views before initViewPager and
     * SetTitleColor use them. The intent extra "Type" defaults to 0, which opens the cloud tab.
     */
    @Override
    protected boolean onInit() {
        sysEnv = ((NaviApplication) getApplication()).getSysEnv();
        hmiGvp = (HMIModeUtils.HMIGlobalVars) sysEnv.getHmiGvp();
        if (context == null)
            context = getApplication();
        Type = getIntent().getIntExtra("Type", 0);
        setOnMessageListener(new HMIOnMessageListener());

        initControls();
        initViewPager();

        SetTitleColor(Type);
        setImageLine(Type, 0);
        return true;
    }

    /**
     * Can be called again when the account logs in elsewhere; each call builds a new adapter and
     * adds the three tabs again.
     */
    private void initViewPager() {
        CloudShareFragment.getInstance();
        SystemFragment.getInstance();
        mPagerAdapter = new ViewPagerAdapter(getActivity());
        // ViewPager keeps a single listener set this way, so the adapter replaces this empty
        // listener a few lines below.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });
        // Tab order fixes the indices used everywhere else: 0 cloud share, 1 one-key call, 2
        // system.
        mPagerAdapter.addTab(CloudShareFragment.class, null);
        mPagerAdapter.addTab(AKeyCallFragment.class, null);
        mPagerAdapter.addTab(SystemFragment.class, null);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setOffscreenPageLimit(0);
        mViewPager.setOnPageChangeListener(mPagerAdapter);
        // Opens the tab requested by the intent, so Type and the pager agree from the start.
        mViewPager.setCurrentItem(Type);
    }

    private void initControls() {
        destnationPage = findLayerByName("layNone");
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflates the layout straight into the layer named "layNone", so the controls below live
        // inside that layer.
        view = inflater.inflate(R.layout.my_new_s, destnationPage);
        mViewPager = (ViewPager) view.findViewById(R.id.vpager);
        InitImageView(view);

        cloudTv = (TextView) view.findViewById(R.id.text1);
        cloudTv.setOnClickListener(new MyTitleClick(0));
        aKeyTv = (TextView) view.findViewById(R.id.text2);
        aKeyTv.setOnClickListener(new MyTitleClick(1));
        sysTv = (TextView) view.findViewById(R.id.text3);
        sysTv.setOnClickListener(new MyTitleClick(2));
        btn_back = view.findViewById(R.id.button_back);
        // Index 3 in MyTitleClick is the back action rather than a tab.
        btn_back.setOnClickListener(new MyTitleClick(3));

        btn_login = (Button) view.findViewById(R.id.btnShareUnLogin);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isClick = false;
                // Opens mode CM_Mode_M23 and passes the current mode's name under
                // "shareModeMyNews".
                Intent intent = new Intent(getActivity(), CM_Mode_M23.class);
                intent.putExtra("shareModeMyNews", getCurrentMode().getName());
                HFModesManager.createMode(intent, 0);
            }
        });
        // The same visibility rule is repeated in the page and title listeners: visible only when
        // nobody is logged in and page 0 is current; otherwise invisible, so it still takes space.
        if (KClanUCHelper.getInstance(getApplication()).isUserLogined() || mViewPager.getCurrentItem() != 0) {
            btn_login.setVisibility(View.INVISIBLE);
        } else {
            btn_login.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Removes queued messages with codes 116 to 119 from whichever fragment handlers were fetched.
     * It is called on pause, on the back button and on the back key.
     */
    public static void reMoveMsg() {
        if (handler != null) {
            handler.removeMessages(118);
            handler.removeMessages(119);
            handler.removeMessages(116);
            handler.removeMessages(117);
        }
        if (handlerSys != null) {
            handlerSys.removeMessages(118);
            handlerSys.removeMessages(119);
            handlerSys.removeMessages(116);
            handlerSys.removeMessages(117);
        }
    }

    /**
     * The underline is a third of the screen wide; currIndex is still 0 on first init, so it
     * starts at the left edge.
     */
    private void InitImageView(View view) {
        imageLine = (ImageView) view.findViewById(R.id.cursor);
        // bmpW is the launcher icon's width in pixels and feeds the adapter's one/two fields.
        bmpW = BitmapFactory.decodeResource(view.getResources(), R.drawable.ic_launcher).getWidth();

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        LinearLayout.LayoutParams Lparams = (LinearLayout.LayoutParams) imageLine.getLayoutParams();
        Lparams.width = screenW / 3;
        Lparams.leftMargin = currIndex * screenW / 3;
        imageLine.setLayoutParams(Lparams);
    }

    /**
     * For a 1080-pixel screen, len is 360; with position 1 and 540 pixels scrolled, startPos is
     * 360, Bmpoffset is 180 and leftMargin becomes 540. One full screen of swipe moves the
     * underline one third of the screen.
     */
    private void setImageLine(int position, int positionOffsetPixels) {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        int len = screenW / 3;
        LinearLayout.LayoutParams Lparams = (LinearLayout.LayoutParams) imageLine.getLayoutParams();
        startPos = position * (len);
        int Bmpoffset = positionOffsetPixels / 3;
        Lparams.leftMargin = startPos + Bmpoffset;
        imageLine.setLayoutParams(Lparams);
    }

    /**
     * Receives mode messages and turns codes 114 to 119 into codes 1 to 6 (code minus 113) for the
     * handler of the active tab's fragment.
     */
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

        @Override
        public void OnHandleMessage(Context ctx, Message msg) {
            if (getContext() == null)
                return;
            // Only the message for the active tab is obtained. When Type is 1, both stay null and
            // no branch below sends anything.
            Message msgNew = null;
            Message msgNewSys = null;
            // Leaving the cloud tab clears that handler's pending 116 to 119 messages; the system
            // tab is handled the same way below.
            if (Type == 0) {
                handler = CloudShareFragment.getMyHandler();
                msgNew = Message.obtain();
            } else if (handler != null) {
                handler.removeMessages(118);
                handler.removeMessages(119);
                handler.removeMessages(116);
                handler.removeMessages(117);
            }
            if (Type == 2) {
                handlerSys = SystemFragment.getMyHandler();
                msgNewSys = Message.obtain();
            } else if (handlerSys != null) {
                handlerSys.removeMessages(118);
                handlerSys.removeMessages(119);
                handlerSys.removeMessages(116);
                handlerSys.removeMessages(117);
            }
            // Codes 114, 116 and 118 forward msg.obj; codes 115, 117 and 119 send the new code
            // only.
            switch (msg.what) {
                case 114:
                    if (Type == 0) {
                        msgNew.what = 1;
                        msgNew.obj = msg.obj;
                        handler.sendMessage(msgNew);
                    } else if (Type == 2) {
                        // On the system tab, code 114 also makes sure the pager shows that tab
                        // before forwarding.
                        mViewPager.setCurrentItem(Type);
                        msgNewSys.what = 1;
                        msgNewSys.obj = msg.obj;
                        handlerSys.sendMessage(msgNewSys);
                    }
                    break;
                case 115: {
                    if (Type == 0) {
                        msgNew.what = 2;
                        handler.sendMessage(msgNew);
                    } else if (Type == 2) {
                        msgNewSys.what = 2;
                        handlerSys.sendMessage(msgNewSys);
                    }
                }
                    break;
                case 116: {
                    if (Type == 0) {
                        msgNew.what = 3;
                        msgNew.obj = msg.obj;
                        handler.sendMessage(msgNew);
                    } else if (Type == 2) {
                        msgNewSys.what = 3;
                        msgNewSys.obj = msg.obj;
                        handlerSys.sendMessage(msgNewSys);
                    }
                }
                    break;
                case 117: {
                    if (Type == 0) {
                        msgNew.what = 4;
                        handler.sendMessage(msgNew);
                    } else if (Type == 2) {
                        msgNewSys.what = 4;
                        handlerSys.sendMessage(msgNewSys);
                    }
                }
                    break;
                case 118: {
                    if (Type == 0) {
                        msgNew.what = 5;
                        msgNew.obj = msg.obj;
                        handler.sendMessage(msgNew);
                    } else if (Type == 2) {
                        msgNewSys.what = 5;
                        msgNewSys.obj = msg.obj;
                        handlerSys.sendMessage(msgNewSys);
                    }
                }
                    break;
                case 119: {
                    if (Type == 0) {
                        msgNew.what = 6;
                        handler.sendMessage(msgNew);
                    } else if (Type == 2) {
                        msgNewSys.what = 6;
                        handlerSys.sendMessage(msgNewSys);
                    }
                }
                    break;
                // 帐号在其它设备登录
                case 203:

                    // Acts only while the cloud tab is showing: it rebuilds the pager, shows the
                    // login button and shows a toast.
                    if (mViewPager.getCurrentItem() == 0) {
                        initViewPager();
                        btn_login.setVisibility(View.VISIBLE);
                        CldDialog.showToast(getContext(), "该帐号已从其它设备登录");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onPause() {
        // Clears pending forwarded messages before the mode leaves the foreground; isClick is set
        // when pausing on the system tab.
        reMoveMsg();
        if (currIndex == 2)
            isClick = true;
        super.onPause();

    }

    @Override
    public void onDestroy() {
        // Releases both fragment singletons that initViewPager touched with getInstance.
        CloudShareFragment.UnInit();
        SystemFragment.UnInit();
        super.onDestroy();
    }

    @Override
    protected boolean onReEnter() {
        // Only hides the login button after a login; if nobody is logged in, the button keeps its
        // current visibility.
        if (KClanUCHelper.getInstance(getApplication()).isUserLogined()) {
            btn_login.setVisibility(View.GONE);
        }
        return super.onReEnter();
    }

    // 自定义ViewPager适配器
    class ViewPagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {
        private final Context mContext;
        /**
         * getItem indexes this list, so the three addTab calls must happen before the adapter asks
         * for pages.
         */
        private final ArrayList<TabInfo> mTabs = new ArrayList<ViewPagerAdapter.TabInfo>();

        final class TabInfo {
            private final Class<?> mClss;
            private final Bundle mArgs;

            TabInfo(Class<?> aClass, Bundle args) {
                mClss = aClass;
                mArgs = args;
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        /**
         * POSITION_NONE makes the pager drop and rebuild every fragment whenever
         * notifyDataSetChanged is called.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        public ViewPagerAdapter(FragmentActivity activity) {
            super(activity.getSupportFragmentManager());
            mContext = activity;
        }

        /**
         * Fixed at three, not the size of mTabs, so it depends on all three tabs being added.
         */
        @Override
        public int getCount() {
            return 3;
        }

        /**
         * Fragment.instantiate builds the tab by class name through reflection, so each tab class
         * needs a public no-argument constructor.
         */
        @Override
        public Fragment getItem(int position) {
            TabInfo info = mTabs.get(position);
            return Fragment.instantiate(mContext, info.mClss.getName(), info.mArgs);
        }

        public void addTab(Class<?> clss, Bundle args) {
            TabInfo info = new TabInfo(clss, args);
            mTabs.add(info);
            notifyDataSetChanged();
        }

        public void removeTab() {
            mTabs.clear();
            notifyDataSetChanged();
        }

        /**
         * Evaluated when the adapter is built, after InitImageView: offset is 0, so one equals
         * bmpW and two equals 2 * bmpW.
         */
        int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
        int two = one * 2;// 页卡1 -> 页卡3 偏移量

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        /**
         * Runs on every scroll frame: it moves the underline with the finger, sets the pager back
         * to currIndex, clears both click flags and reapplies the login rule.
         */
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            setImageLine(arg0, arg2);
            mViewPager.setCurrentItem(currIndex);
            isClick = false;
            isClickCloud = false;
            if (KClanUCHelper.getInstance(getApplication()).isUserLogined() || mViewPager.getCurrentItem() != 0) {
                btn_login.setVisibility(View.INVISIBLE);
            } else {
                btn_login.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Keeps currIndex and the static Type in step with the shown page, so later messages are
         * routed to the fragment now visible.
         */
        @Override
        public void onPageSelected(int page) {
            currIndex = page;
            Type = page;
            mViewPager.setCurrentItem(currIndex);
            SetTitleColor(currIndex);
            if (KClanUCHelper.getInstance(getApplication()).isUserLogined() || mViewPager.getCurrentItem() != 0) {
                btn_login.setVisibility(View.INVISIBLE);
            } else {
                btn_login.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Indices 0 to 2 select tabs by title and index 3 is the back button, as wired in
     * initControls.
     */
    class MyTitleClick implements View.OnClickListener {

        private int index = 0;

        public MyTitleClick(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            switch (index) {
                case 0:
                case 1:
                case 2:
                    // All three titles record the same event key before their flag is set.
                    NaviAppUtil.onUmengEvent("CMOK_MSG_LOC");
                    if (index == 0) {
                        isClickCloud = true;
                    }
                    if (index == 2) {
                        isClick = true;
                    }
                    mViewPager.setCurrentItem(index);
                    if (KClanUCHelper.getInstance(getApplication()).isUserLogined() || mViewPager.getCurrentItem() != 0) {
                        btn_login.setVisibility(View.INVISIBLE);
                    } else {
                        btn_login.setVisibility(View.VISIBLE);
                    }
                    SetTitleColor(index);
                    // Jumps the underline straight to the chosen third with no scroll offset.
                    setImageLine(index, 0);
                    break;
                case 3:
                    // Closes any progress dialog and clears pending messages before returning to
                    // mode "A1"; the back key does the same in onMessageProc.
                    if (HFModesManager.isShowingProgress())
                        HFModesManager.closeProgress();
                    reMoveMsg();
                    HFModesManager.returnToMode("A1");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 设置标题的颜色
     */
    private void SetTitleColor(int index) {
        // The chosen index is shown green and the others gray; an index outside 0 to 2 turns all
        // three gray and also skips the event below.
        TextView title[] = {cloudTv, aKeyTv, sysTv};
        for (int i = 0; i < title.length; i++) {
            if (i == index) {
                title[i].setTextColor(Color.parseColor("#1DBC3C"));
            } else {
                title[i].setTextColor(Color.parseColor("#646464"));
            }
        }

        String exType = null;
        if (index == 0) {
            exType = "云分享";
        } else if (1 == index) {
            exType = "一键通";
        } else if (2 == index) {
            exType = "系统";
        }
        // Records "CMYUN_HISTORY_MSG" with the tab label under "MSG_TYPE", so every title color
        // change also logs an event.
        if (null != exType) {
            HashMap<String, String> evtParam = new HashMap<String, String>();
            evtParam.put("MSG_TYPE", exType);
            NaviAppUtil.onUmengEvent("CMYUN_HISTORY_MSG", evtParam);

        }
    }

    /**
     * 消息处理函数
     */
    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
        // Only the key-up of the back key is consumed, so the return to "A1" happens once per
        // press; all other events go to the base class.
        if (HPWidgetEventType.eWidgetEventType_Key == event.getEventType()) {
            HPWidgetEvent.HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
            if (KeyEvent.KEYCODE_BACK == keyEvent.getKeyCode() && HPWidgetKeyEvent.eWidgetKeyEvent_Up == event.getEventSubtype()) {
                if (HFModesManager.isShowingProgress())
                    HFModesManager.closeProgress();
                reMoveMsg();
                HFModesManager.returnToMode("A1");
                return true;
            }
        }
        return super.onMessageProc(event);
    }


}
