/*
 * Splash screen that starts the navigation engine and then moves to the next screen, optionally
 * showing a downloaded logo image with a countdown first. init(), run from onBeforeInit, installs
 * the crash handler and starts engine initialization. InitProgressListener reports back: it sets
 * the static isInitFinish flag and then calls showNetLogo or enterNext. Countdown ticks, engine
 * data-move events and internal steps are sent as message codes through a main-thread Handler into
 * dealMsg. enterNext is the exit to the next screen and proceeds only when init is done and the
 * image has not been tapped; tapping the image opens CldWebLogoActivity instead.
 */
package com.belbetra.cm.launch.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldModeFrame;
import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.frame.CldNaviManager;
import com.belbetra.cm.launch.CldLaunchUtil;
import com.belbetra.cm.launch.util.CldCustomVerUtil;
import com.belbetra.cm.launch.util.CldStartUpUiApi;
import com.belbetra.cm.launch.util.CldStartUpUtil;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.misc.statistics.CldStatisticUtils;
import com.belbetra.cm.ui.base.BaseHFModeActivity;
import com.belbetra.cm.ui.navi.mode.CldModeMap;
import com.belbetra.cm.util.CldCrashReport;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.device.CldPhoneManager;
import com.belbetra.hy.frame.CldHYNaviManager;
import com.belbetra.log.CldCrashHandler;
import com.belbetra.log.CldLog;
import com.belbetra.nv.frame.ICldProgressListener;
import com.belbetra.nv.sound.CldVoiceApi;
import com.belbetra.ols.module.logo.CldBllKLogo;
import com.belbetra.ols.module.logo.CldKLogoAPI;
import com.belbetra.setting.CldSetting;
import com.belbetra.utils.CldTask;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Logo页
 */
public class CldLogoActivity extends BaseHFModeActivity {
    /**
     * 是否初始化完成
     */
    private static boolean isInitFinish = false;
    /**
     * 是否时间到直接进入，不等待接口
     */
    private boolean isRecerviTime = true;
    /**
     * 判断是否有点击
     */
    private boolean isClickImage = false;
    /**
     * 是否能跳转，只有返回有数据，判断是否可点击
     */
    private boolean isCanClick = false;
    /**
     * 是否能直接点击跳过
     */
    private boolean isCanJump = true;

    /**
     * Link and title from the logo service result. clickNetLogo opens the link only when it is
     * non-empty, and it passes the title only when that is non-empty too.
     */
    private String web_url = "";
    private String url_title = "";

    /**
     * 显示图片控件
     */
    private ImageView logo_imgView;
    /**
     * 显示倒计时控件
     */
    private TextView time_count;
    /**
     * Panel and message shown while engine data is unpacked or moved. Both stay null when the logo
     * layout is not inflated, which is why every use checks them for null.
     */
    private LinearLayout layoutUpdate;
    private TextView txtMsg;

    /**
     * One named timer thread drives the countdown. startCountTask schedules a fresh TimerTask on
     * it each time, and only the task is cancelled, not the timer.
     */
    private Timer timer = new Timer("cld-logo-show-timer");

    /**
     * Countdown seconds, 3 by default. showNetLogo replaces this with the server stay time only
     * when that lies in 2..10. With 3, ticks at 200 ms, 1.2 s, 2.2 s and 3.2 s display 3, 2, 1 and
     * 0, and the tick at 4.2 s finds -1 and leaves.
     */
    private int mCodeTime = 3;

    boolean bLocation = false;
    boolean bStorage = false;

    /**
     * 倒计时控制
     */
    private TimerTask countTask;
    /**
     * Message codes posted to handler and switched on in dealMsg. enterNext and clickNetLogo
     * remove pending ones, so a queued code cannot act after the screen has been left.
     */
    private static final int INIT_FIINISH = 1;
    private static final int NET_LOGO_FINISH = 2;
    private static final int UPDATE_LOGO = 3;
    private static final int COUNT_TIMER = 4;
    private static final int MOVE_START = 5;
    private static final int MOVE_END = 6;

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected boolean onBeforeInit() {
        init();
        return super.onBeforeInit();
    }

    /**
     * 判断当前进程是否UI进程
     *
     * @param context
     * @return
     */
    private boolean isMainProcess(Context context) {
        // Finds the running-process entry whose pid is this process's and compares its name with
        // the package name, which is the default name of an app's main process. Returns false when
        // the list is null or no entry matches.
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfoList = mActivityManager.getRunningAppProcesses();
        String mainProcessName = context.getPackageName();

        int myPid = android.os.Process.myPid();
        if (processInfoList != null) {
            for (ActivityManager.RunningAppProcessInfo info : processInfoList) {
                if (info != null && info.pid == myPid) {
                    return mainProcessName.equals(info.processName);
                }
            }
        }
        return false;
    }

    private void init() {
        CldPhoneManager.agreePrivacypolicy(true);
        if (android.os.Build.VERSION.SDK_INT >= 24 && Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        boolean isMainProcess = isMainProcess(CldLogoActivity.this);
        String LogFilePath = CldNaviCtx.getAppLogFilePath();
        CldLog.i("LogFilePath = " + LogFilePath);
        // Uncaught exceptions from every thread go to the crash handler, which writes to
        // logtrace.cr under the app log directory. The crash report is started only in the main
        // process, so other processes get the handler but not the report.
        CldCrashHandler crashHandler = CldCrashHandler.getInstance();
        crashHandler.init(CldNaviCtx.getAppContext(), LogFilePath + "/logtrace.cr");
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        if (isMainProcess) {
            new CldCrashReport().init(CldNaviCtx.getAppContext());
        }
        CldLog.i("clp", "onBeforeInit");
        // 判断是否读取广告栏
        if (!CldStartUpUiApi.getInstance().isShowLogo()) {
            isRecerviTime = true;
        }
        // 常规版本，等网络返回才允许跳转
        isCanClick = false;
        // An empty app path skips engine init, the GPS statistics and the map mode setup, and only
        // logs an error.
        String path = CldNaviCtx.getAppPath();
        if (!TextUtils.isEmpty(path)) {
            CldLog.i("clp", "init");
            CldModeFrame.getInstance().initScreen(this);
            // 初始化原图层
            if (!isInitFinish) {
                // The init calls are queued through CldTask but then posted back with
                // runOnUiThread. CldLaunchUtil, the truck-mode manager and CldNaviManager are
                // therefore all initialized on the main thread, and completion arrives through
                // InitProgressListener.
                CldTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CldLaunchUtil.init();
                                if(CldModeUtils.isTruckCarMode()){
                                    CldHYNaviManager.init();
                                }
                                CldNaviManager.getInstance().init(new InitProgressListener());
                            }
                        });
                    }
                });
            } else {
                // isInitFinish is static, so it outlives this activity instance. Once the engine
                // has come up earlier in the same process, the screen goes straight on instead of
                // initializing again.
                enterNext();
            }
            CldStatisticUtils.startGPS();
            CldStatisticUtils.startGPSInit();
            HFModesManager.setMapModeClass(CldModeMap.class);
        } else {
            CldLog.e("app path error!");
        }
    }

    /**
     * 初始化窗口
     */
    @Override
    protected boolean onInit() {
        // The logo layout is built only when a logo is to be shown. Otherwise no content view is
        // set, the view fields stay null, and onSuccess goes directly to enterNext.
        if (CldStartUpUiApi.getInstance().isShowLogo()) {
            initControls();
        }
        return super.onInit();
    }

    /**
     * 初始化控件
     */
    private void initControls() {
        View view = LayoutInflater.from(this).inflate(R.layout.acitivity_logo_layout, null);
        setContentView(view);
        logo_imgView = (ImageView) view.findViewById(R.id.logo_image);
        time_count = (TextView) view.findViewById(R.id.time_count);
        layoutUpdate = (LinearLayout) view.findViewById(R.id.layout_update);
        txtMsg = (TextView) view.findViewById(R.id.id_tv_loadingmsg);

        // Image taps do nothing until showNetLogo has shown a downloaded image with a link.
        // Countdown taps skip ahead only when isCanJump allows it.
        logo_imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickNetLogo();
            }
        });

        time_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCanJump) {
                    enterNext();
                }
            }
        });
        logo_imgView.setScaleType(ImageView.ScaleType.FIT_XY);
        showLogoImage();
    }

    private void clickNetLogo() {
        if (isCanClick && !TextUtils.isEmpty(web_url)) {
            // The flag is set first, so dealMsg drops every later message and enterNext refuses to
            // run. This leaves the web page as the only way forward; the pending messages are
            // removed as well.
            isClickImage = true;
            handler.removeMessages(INIT_FIINISH);
            handler.removeMessages(NET_LOGO_FINISH);
            handler.removeMessages(UPDATE_LOGO);
            Intent intent = new Intent(CldLogoActivity.this, CldWebLogoActivity.class);
            intent.putExtra("Argument_url", web_url);
            if (!TextUtils.isEmpty(url_title)) {
                intent.putExtra("Argument_title", url_title);
            }
            startActivity(new Intent(intent));
            finish();
        }
    }

    /**
     * 显示图片
     */
    private void showLogoImage() {
        // The bundled asset logo is shown first, and a custom logo from CldCustomVerUtil overrides
        // it. Custom parameters are saved only when the asset logo loads and the build is
        // customized.
        Bitmap bitmap = CldStartUpUtil.fromReadLogoAssets(this);
        if (bitmap != null && CldNaviCtx.isCustomized()) {
            CldCustomVerUtil.getInstance().saveCustomParam(this);
        }
        Bitmap customBp = CldCustomVerUtil.getInstance().getCustomLogo();
        if (customBp != null) {
            bitmap = customBp;
        }
        if (bitmap != null) {
            logo_imgView.setImageBitmap(bitmap);
        }
        // Both branches post with zero delay, so the next step runs from the message queue after
        // initControls returns, not inside it.
        if (CldStartUpUiApi.getInstance().isShowLogo()) {
            // 进入读取缓存
            handler.sendEmptyMessageDelayed(UPDATE_LOGO, 0);
        } else {
            // 默认进入
            handler.sendEmptyMessageDelayed(NET_LOGO_FINISH, 0);
        }
    }

    private void dealMsg(Message msg) {
        // Once the user has tapped through to the web page, every message is ignored, including
        // countdown ticks and data-move events.
        if (isClickImage) {
            return;
        }
        switch (msg.what) {
            // MOVE_START and MOVE_END come from the engine's data-move callbacks. Routing them
            // through this Handler, which lives on the main looper, lets those callbacks fire from
            // any thread and still update views here.
            case MOVE_START:
                if (layoutUpdate != null) {
                    layoutUpdate.setVisibility(View.VISIBLE);
                }
                if (txtMsg != null) {
                    txtMsg.setText("正在更新地图数据...");
                }
                break;
            case MOVE_END:
                CldProgress.cancelProgress();
                if (layoutUpdate != null) {
                    layoutUpdate.setVisibility(View.GONE);
                }
                break;

            // If engine init is still running, enterNext does nothing here; onSuccess makes the
            // decision later.
            case NET_LOGO_FINISH:
                isRecerviTime = true;
                CldLog.i("clp", " CldLogoActivity app time ok ;isInitFinish: " + isInitFinish + " isRecerviTime:" + isRecerviTime);
                enterNext();
                break;
            // The current value is shown before decrementing, so the screen leaves only on the
            // tick after 0 is displayed. The task is cancelled before enterNext whether or not
            // enterNext proceeds.
            case COUNT_TIMER:
                if (mCodeTime < 0) {
                    cancelCodeTask();
                    enterNext();
                } else {
                    time_count.setText(getCountText());
                    mCodeTime--;
                }
                break;
            // 显示网络图片
            case UPDATE_LOGO:
                isRecerviTime = true;
                CldLog.i("clp",
                        " CldLogoActivity UPDATE_LOGO app time ok ;isInitFinish: " + isInitFinish + " isRecerviTime:"
                                + isRecerviTime);
                showNetLogo();
                CldStartUpUtil.createShortCut(getApplicationContext());
                break;
            default:
                break;
        }
    }

    /**
     * Builds the countdown label: "3跳过" when skipping is allowed, or "3秒" when the image must be
     * watched to the end.
     */
    private String getCountText() {
        StringBuilder builder = new StringBuilder();
        builder.append(mCodeTime);
        if (isCanJump) {
            builder.append("跳过");
        } else {
            builder.append("秒");
        }
        return builder.toString();
    }

    /**
     * Holds the activity weakly so queued messages do not keep a finished activity alive. Messages
     * arriving after it has been collected are dropped.
     */
    public static class MyHandler extends Handler {
        private WeakReference<CldLogoActivity> mWeakLogo;

        public MyHandler(CldLogoActivity activity) {
            mWeakLogo = new WeakReference<CldLogoActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CldLogoActivity activity = mWeakLogo.get();
            if (activity != null) {
                activity.dealMsg(msg);
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Created during field initialization, on the thread that constructs the activity, so its
     * messages are handled on the main looper.
     */
    private Handler handler = new MyHandler(this);;

    // 接收返回物理键按钮，默认退出应用程序
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back exits the whole app through CldStartUpUtil rather than just closing the splash. The
        // event is still passed to the base class afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            CldStartUpUtil.exitApp(this);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 显示网络图片。只有初始化完成才能正确跳转。
     */
    private void showNetLogo() {
        // Requires the engine to be ready. The logo service is asked for a 1280x720 image.
        if (isInitFinish && isRecerviTime) {
            CldKLogoAPI.getInstance().getLogoUrl(1280, 720, new CldKLogoAPI.ICldLogoPathListener() {
                @Override
                public void onGetResult(CldBllKLogo.CldLogoVerDB result, List<String> tipsPath) {
                    // Tip paths are published to the static CldStartUpUtil.tipsPath only when
                    // non-empty, so an empty answer keeps any earlier list.
                    if (tipsPath != null && tipsPath.size() > 0) {
                        CldStartUpUtil.tipsPath = tipsPath;
                    }
                    Bitmap bitmap = null;
                    if (result != null) {
                        int time = result.getStay_time();
                        web_url = result.getUrl();
                        url_title = result.getTitle();
                        // pic_model 1 forbids skipping: the label then reads "N秒" and taps on it
                        // are ignored. A stay time of 5 gives a 5-second countdown, while 1 or 12
                        // keeps the default 3.
                        isCanJump = (result.getPic_model() != 1);
                        if (time >= 2 && time <= 10) {
                            mCodeTime = time;
                        }
                        String picPath = result.getPath();
                        if (!TextUtils.isEmpty(picPath)) {
                            // The image is decoded at full resolution from the cached file path. A
                            // missing or undecodable file leaves bitmap null.
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = false;
                            options.inSampleSize = 1;
                            bitmap = BitmapFactory.decodeFile(picPath, options);
                        }
                    }
                    // Only a decoded image turns on the countdown and tap-through. With no result
                    // or no image, the screen moves on at once through NET_LOGO_FINISH.
                    if (bitmap != null) {
                        logo_imgView.setImageBitmap(bitmap);
                        startCountTask();
                        isCanClick = true;
                        CldNvStatistics.onEvent("eActivity_Event", "eAct_BrowseSplash");
                    } else {
                        handler.sendEmptyMessageDelayed(NET_LOGO_FINISH, 0);
                    }
                }

                @Override
                public void onDownLoadTipesSuccess() {
                    CldSetting.put("has_update_tips", true);
                }
            });
        } else {
            CldLog.i("clp","CldLogoActivity isInitFinish="+isInitFinish+";isRecerviTime="+isRecerviTime);
        }
    }

    /**
     * 开启计时器
     */
    private void startCountTask() {
        // Any earlier task is cancelled first so only one task posts ticks. The first tick comes
        // after 200 ms and then one every second, each handed to the main thread as COUNT_TIMER.
        cancelCodeTask();
        countTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(COUNT_TIMER);
            }
        };
        time_count.setVisibility(View.VISIBLE);
        time_count.setText(getCountText());
        timer.schedule(countTask, 200, 1000);
    }

    /**
     * Does nothing when no task is running, so enterNext and startCountTask can both call it at
     * any time.
     */
    public void cancelCodeTask() {
        if (countTask != null) {
            countTask.cancel();
            countTask = null;
        }
    }

    /**
     * 初始化完成进入
     */
    private void enterNext() {
        // Reached from init, onSuccess, NET_LOGO_FINISH, the countdown and the skip tap, and
        // proceeds only with init done and no image tap. All pending codes are removed so none
        // re-enters it. clickToNext receives 1 here, while CldModeW passes 3.
        if (isRecerviTime && isInitFinish && !isClickImage) {
            CldProgress.cancelProgress();
            cancelCodeTask();
            handler.removeMessages(INIT_FIINISH);
            handler.removeMessages(NET_LOGO_FINISH);
            handler.removeMessages(UPDATE_LOGO);
            handler.removeMessages(MOVE_START);
            handler.removeMessages(MOVE_END);
            CldStartUpUiApi.getInstance().clickToNext(CldLogoActivity.this, 1);
            finish();
        }
    }

    /**
     * 监听引擎初始化回调
     */
    public class InitProgressListener implements ICldProgressListener {

        @Override
        public void onStart() {
            CldLog.i("CldNaviManager init start!");
        }

        @Override
        public void updateProgress(final int percent, final int total) {
            CldLog.i("CldNaviManager init update: " + percent + "/" + total);
        }

        @Override
        public void onSuccess() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Runs on the main thread. The voice dialect is restored from the "voicetype"
                    // setting (0 if unset) before the flag is set. The screen then chooses between
                    // the downloaded logo and going straight on.
                    CldVoiceApi.setDialect(CldSetting.getInt("voicetype", 0));
                    CldLogoActivity.isInitFinish = true;
                    CldLog.i("clp",
                            "CldLogoActivity init ok ;isInitFinish: " + CldLogoActivity.isInitFinish + " isRecerviTime:"
                                    + isRecerviTime);
                    if (CldStartUpUiApi.getInstance().isShowLogo()) {
                        showNetLogo();
                    } else {
                        enterNext();
                    }
                }
            });
        }

        @Override
        public void onFailure(final int errCode, final String errMsg) {
            CldLog.i("CldNaviManager init fail! errCode: " + errCode + ", errMsg: " + errMsg);
            // Falls back to the err_check_resinit string when the engine gives no message, so the
            // toast shown before the app exits has text.
            leave(TextUtils.isEmpty(errMsg) ? getString(R.string.err_check_resinit) : errMsg);
        }

        @Override
        public void onCancel() {
            CldLog.i("CldNaviManager init cancel!");
            // A cancelled init passes no message, so the app exits at once without a toast.
            leave(null);
        }

        /**
         * Init will not succeed, so the page cannot go on: the message, if any, shows for 3 s, then
         * the app exits as on Back.
         */
        private void leave(final String msg) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (msg != null) {
                        Toast.makeText(CldLogoActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            CldStartUpUtil.exitApp(CldLogoActivity.this);
                        }
                    }, msg == null ? 0 : 3000);
                }
            });
        }

        @Override
        public String onSetFontPath() {
            return null;
        }

        @Override
        public void onLoadUnZipDataEnd() {
            // Unlike the move events, the unzip callbacks post straight to the UI thread, so the
            // isClickImage check in dealMsg does not apply to them.
            CldLogoActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CldProgress.cancelProgress();
                    if (layoutUpdate != null) {
                        layoutUpdate.setVisibility(View.GONE);
                    }
                }
            });
        }

        @Override
        public void onLoadUnZipDataStart() {
            CldLogoActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (layoutUpdate != null) {
                        layoutUpdate.setVisibility(View.VISIBLE);
                    }
                    if (txtMsg != null) {
                        txtMsg.setText("正在更新地图数据...");
                    }

                }
            });
        }

        @Override
        public void onLoadUnZipDataProgress(final int currentPercent, final int totalPercent, final int status) {
            CldLogoActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (txtMsg != null) {
                        // Status 0 reports progress: with 30 of 120, 100*30/120 gives 25, shown as
                        // "(25%)". Multiplying first keeps integer division from giving 0. The
                        // status 1 and 2 toasts sit inside the txtMsg check, so they appear only
                        // when the logo layout exists.
                        if (status == 0) {
                            txtMsg.setText("正在更新地图数据("
                                    + (100 * currentPercent / totalPercent) + "%)...");
                        } else if (status == 1) {
                            Toast.makeText(CldLogoActivity.this, "磁盘空间不足，请清理部分照片或视频...", Toast.LENGTH_SHORT).show();
                        } else if (status == 2) {
                            Toast.makeText(CldLogoActivity.this, "解压失败，压缩包损坏或磁盘空间不足...", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }

        @Override
        public void onMoveDataStart() {
            // Sent through handler rather than runOnUiThread, so dealMsg drops these two events
            // once the image has been tapped.
            handler.sendEmptyMessage(MOVE_START);
        }

        @Override
        public void onMoveDataFinish() {
            handler.sendEmptyMessage(MOVE_END);
        }
    }
}
