/*
 * Startup screen that settles which storage directory holds the navigation data, makes sure the
 * bundled resource files are present there, and then opens LogoActivity. onCreate picks the
 * directory: it uses the saved app path, the only card found, or a card chosen in a list dialog,
 * and then runs initNaviData. initNaviData checks the resources with hasResData and checks free
 * space, then starts a worker thread that copies assets and moves parameter files. When resources
 * were missing, a progress dialog stays up for at least two seconds. The worker's TIME_OUT message
 * and the delayed INIT_FINISH message meet through the static flags mbResCopied and mbTimeOver, so
 * initFinish runs only after both have arrived. initFinish checks the two core data files and
 * either opens the logo screen or ends the process.
 */
package com.belbetra.navicm.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.apputils.jni.CldAppUtilJni;
import com.belbetra.device.CldPhoneStorage;
import com.belbetra.log.CldLog;
import com.belbetra.navicm.adapter.ChooesSDcardAdapter;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.cm.ui.base.BaseActivity;
import com.belbetra.navicm.entity.SdcardBean;
import com.belbetra.navicm.util.CldFile;
import com.belbetra.navicm.util.CldFileSystem;
import com.belbetra.navicm.util.CldOffLineMapHelper;
import com.belbetra.setting.CldSetting;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class NaviOneActivity extends BaseActivity {
    private static final String TAG = "NaviOneActivity";
    /**
     * Message codes for mHandler. TIME_OUT comes from the copy thread, INIT_FINISH is the
     * two-second dialog timer, UPDATE_LISTVIEW comes from the card list, and NO_HAVESTORAGESIZE is
     * the delayed exit after a low-space warning.
     */
    private static final int TIME_OUT = 0;
    private static final int INIT_FINISH = 1;
    private static final int UPDATE_LISTVIEW = 2;
    private static final int NO_HAVESTORAGESIZE = 3;
    private static String PKEY_NAVIONE_PATH = "navione_path";
    private static String RES_VERSION = "NAVI_RES_VERSION";
    /**
     * Static dialog and flags shared by the UI thread and the copy thread. They live in the class
     * rather than the instance, so their values carry over to any later instance in the same
     * process.
     */
    private static ProgressDialog mDlg = null;
    private static boolean mbHasRes = false;
    private static boolean mbResCopied = false;
    private static boolean mbTimeOver = false;
    private int chooesPosition;
    private List<SdcardBean> cardlist;
    private ChooesSDcardAdapter adapter;

    /**
     * The handler is created with the activity, so every message posted by the worker thread is
     * handled on the UI thread, where dialogs and activity calls are allowed.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIME_OUT : {
                    // When resources had to be copied, whichever of the two messages comes second
                    // moves on. For example, if copying takes 500 ms, TIME_OUT only sets
                    // mbResCopied, and INIT_FINISH at 2000 ms finishes. If copying takes 5 s,
                    // INIT_FINISH at 2 s sets mbTimeOver, and TIME_OUT at 5 s cancels the dialog
                    // and finishes.
                    if (!mbHasRes) {
                        mbResCopied = true;
                        if (mbTimeOver == true) {
                            mDlg.cancel();
                            initFinish(); // 进入logo界面
                        }
                    } else {
                        // No progress dialog was shown when resources were already complete, so
                        // initFinish runs at once.
                        initFinish();
                    }
                    break;
                }
                case INIT_FINISH : {
                    mbTimeOver = true;
                    if (mbResCopied == true) {
                        mDlg.cancel();
                        initFinish(); // 进入logo界面
                    }
                    break;
                }
                case UPDATE_LISTVIEW : {
                    // Gives the list radio-button behaviour: only the tapped row stays checked.
                    for (int i = 0; i < cardlist.size(); i++) {
                        if (i == chooesPosition) {
                            cardlist.get(i).setCheck(true);
                        }
                        else {
                            cardlist.get(i).setCheck(false);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    break;
                }
                // Posted by isHaveStorageSize two seconds after its toast, so the warning shows
                // before the process is killed.
                case NO_HAVESTORAGESIZE : {
                    finish();
                    System.exit(0);
                    android.os.Process.killProcess(android.os.Process.myPid());
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String appPath = NaviAppCtx.getAppPath();

        // An empty app path means no storage directory has been saved yet, so one is chosen here.
        if (TextUtils.isEmpty(appPath)) {
            CldPhoneStorage cps = CldPhoneStorage.getInstance();
            List<String> cards = cps.getStorageCardPaths();
            // With no cards reported, setup goes ahead without choosing a directory.
            if (null != cards && 0 == cards.size()) {
                initNaviData();
            } else if (cards.size() != 1) {
                chooesPosition = defaultChooesSdcard(cards);
                cardlist = new ArrayList<SdcardBean>();
                SdcardBean sdcardBean;
                for (int i = 0; i < cards.size(); i++) {
                    sdcardBean = new SdcardBean();
                    sdcardBean.setPath(cards.get(i));
                    if (i == chooesPosition) {
                        sdcardBean.setCheck(true);
                    }
                    else {
                        sdcardBean.setCheck(false);
                    }
                    cardlist.add(sdcardBean);
                }
                chooseSdcard(this, cardlist, chooesPosition, mHandler);
            } else {
                // With exactly one card, the directory is built from it and saved without asking.
                String path = NaviAppCtx.getNaviOnePath(cards.get(0));
                NaviAppCtx.saveNaviOnePath(path);
                initNaviData();
            }
        } else {
            initNaviData();
        }
    }

    @Override
    protected void onResume() {
        Log.v(TAG, "onResume");
        // A launch URI is stored as start data with start type 1. If there is no URI, any
        // "offlinemap" extra other than -1 resets the offline-map entry position to 0.
        Intent intent = getIntent();
        if (intent != null) {
            Uri data = intent.getData();
            if (data != null) {
                Log.v(TAG, "intent data: " + data.toString());
                NaviAppCtx.setAppIntentData(data.toString());
                NaviAppCtx.setAppStartType(1);
            }
            else {
                int type = intent.getIntExtra("offlinemap", -1);
                if (-1 != type) {
                    CldOffLineMapHelper.setEnterPosition(0);
                }
            }
            // 消息提醒
            String strMsgContent = intent.getStringExtra("strMsgContent");
            // Any "strMsgContent" extra, even an empty one, marks this start as coming from a
            // notice.
            if (null != strMsgContent) {
                HMIModeUtils.is_notice_enter_navi = true;
            }
        }
        super.onResume();
        MobclickAgent.onResume(this, "UMENG_APPKEY_PLACEHOLDER", "" + CldAppUtilJni.getChannelNo());
    }

    /**
     * 判断本地资源文件是否已存在且与当前版本一致
     * 
     * @return boolean true: 本地资源完整 false：需要重新拷贝资源
     */
    private static boolean hasResData() {
        // Returns true only when commdata.ndz is in the app directory, the stored RES_VERSION
        // equals the app version code, and each of the four named files under assets/res exists in
        // the app directory with a matching size. An empty res folder also counts as complete.
        try {
            int versionCode = NaviAppCtx.getAppVersionCode();
            String path = NaviAppCtx.getAppPath();
            File file = new File(path);
            boolean hasFile = CldFileSystem.findFileInDirectory(file,
                    "commdata.ndz");
            if (hasFile) {
                int ver = CldSetting.getInt(RES_VERSION, 0);
                if (ver == versionCode) {
                    AssetManager am = NaviAppCtx.getAppContext()
                            .getAssets();
                    String[] fileList = am.list("res");
                    if (fileList.length == 0) {
                        return true;
                    }
                    for (int i = 0; i < fileList.length; i++) {
                        String fName = fileList[i];
                        if (fName.contains("resdata.ndz")
                                || fName.contains("commdata.ndz")
                                || fName.contains("olbase.ndz")
                                || fName.contains("wqy-microhei.ttc")) {
                            // Strips the ".ogg" suffix the same way copyStreamFile does, so the
                            // check finds the copied name. For example, "resdata.ndz.ogg" is
                            // looked up as "resdata.ndz".
                            String outName = fName.endsWith(".ogg")
                                    ? fName.replaceFirst(".ogg", "") : fName;
                            File outputFile = new File(NaviAppCtx.getAppPath()
                                    + File.separator + outName);
                            if (!outputFile.exists()) {
                                return false;
                            }
                            InputStream in = am.open("res" + File.separator +
                                    fName);
                            if (null != in) {
                                // The size is compared using the asset stream's available() value
                                // against the file length. Any difference means the resources must
                                // be copied again.
                                if (in.available() != outputFile.length()) {
                                    in.close();
                                    return false;
                                }
                                in.close();
                            }
                        }
                    }
                    return true;
                }
            }

            // Reached when commdata.ndz is missing or the version differs. It stores the current
            // version code, so later starts of the same version depend only on the file and size
            // checks.
            CldSetting.put(RES_VERSION, versionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception, such as the asset list failing, is treated as missing resources.
        return false;
    }

    /**
     * 将assets中res文件夹下的资源文件拷贝至应用目录下
     * 
     */
    public static void initNaviAssets() {
        // Copies each entry of assets/res into the app path, one after another. The try block
        // wraps the whole loop, so an exception while opening one asset skips every asset after
        // it.
        AssetManager am = NaviAppCtx.getAppContext().getAssets();
        try {
            String strDestPath = NaviAppCtx.getAppPath();
            String targetPath = "res";
            String[] fileList = am.list(targetPath);
            for (int i = 0; i < fileList.length; i++) {
                InputStream in = am.open(targetPath + File.separator +
                        fileList[i]);
                copyStreamFile(in, fileList[i], strDestPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 拷贝资源文件的实现
     * 
     * @param in_stream
     * @param in_fileName
     * @param in_strDestPath
     * @return
     */
    public static boolean copyStreamFile(InputStream in_stream,
            String in_fileName,
            String in_strDestPath) {
        // Returns true only when the directory, file and stream steps all finish without an
        // exception.
        boolean result = false;
        try {
            File targetFile = new File(in_strDestPath);
            // mkdir creates only the last folder level, so the parent of the destination must
            // already exist.
            if (!targetFile.exists()) {
                targetFile.mkdir();
            }
            File outputFile = new File(in_strDestPath + File.separator +
                    in_fileName);

            // An existing file of the same name is replaced. The data itself is written under the
            // name with ".ogg" removed, which can differ from this file.
            if (outputFile.exists()) {
                outputFile.delete();
                outputFile.createNewFile();
            }

            BufferedInputStream bin = new BufferedInputStream(in_stream);
            String s = in_fileName;
            if (in_fileName.endsWith(".ogg"))
                s = in_fileName.replaceFirst(".ogg", "");
            FileOutputStream out = new FileOutputStream(in_strDestPath +
                    File.separator + s);

            BufferedOutputStream bout = new BufferedOutputStream(out);
            byte[] buffer = new byte[1024];
            int length;
            // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
            while ((length = bin.read(buffer)) != -1) {

                bout.write(buffer, 0, length);
            }
            // Closing the buffered stream first flushes any bytes still in its buffer to the file.
            bout.close();
            out.close();
            bin.close();

            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 资源拷贝结束之后的动作
     */
    protected void initFinish() {

        String strDstDir = NaviAppCtx.getAppPath();
        String exePath = strDstDir + "/";
        String strPathRes = exePath + "resdata.ndz";
        long lPathRes = CldFile.getFileSize(strPathRes);
        String strPathMm = exePath + "commdata.ndz";
        long lPathMm = CldFile.getFileSize(strPathMm);
        // Both core files must have a non-zero size for startup to go on to the logo screen.
        if (0 != lPathRes && 0 != lPathMm) {
            Intent intent = new Intent();
            intent.setClass(this, LogoActivity.class);
            startActivity(intent);
        } else {
            // The toast tells apart a mounted card, where resource setup failed, from a missing
            // card.
            CldPhoneStorage cps = CldPhoneStorage.getInstance();
            if (cps.isSdCardMounted()) {
                Toast.makeText(this,
                        NaviAppUtil.getString(R.string.err_check_resinit),
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this,
                        NaviAppUtil.getString(R.string.err_check_sdcard),
                        Toast.LENGTH_SHORT).show();
            }

            // Waits 3 s so the toast can be read, then kills the process (exit code 205).
            new Thread() {
                public void run() {
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                    }
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(205);
                }
            }.start();
        }
        // The activity finishes in both branches, so it is not left on the back stack under the
        // logo screen.
        this.finish();
    }

    private void initNaviData() {
        // Stored in the static flag that mHandler and the worker thread read later.
        mbHasRes = hasResData();

        if (!mbHasRes) {
            mDlg = new ProgressDialog(this);
            mDlg.setMessage("正在进行初始配置...");
            mDlg.setCancelable(false);
            mDlg.setCanceledOnTouchOutside(false);
            mDlg.show();
            // Starts the two-second minimum display of the dialog. This is the INIT_FINISH half of
            // the handshake in mHandler.
            mHandler.sendEmptyMessageDelayed(INIT_FINISH, 2000);
        }

        // If resources are missing and there is less than 80 MB free, no worker is started.
        // isHaveStorageSize has already scheduled the exit.
        if (mbHasRes || isHaveStorageSize()) {
            Thread initCopyRes = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Prepares a looper for this thread. Looper.loop at the end then keeps the
                    // thread running its own message queue after the work is done.
                    Looper.prepare();
                    if (!mbHasRes) {
                        initNaviAssets();
                    }
                    try {
                        String exePath = NaviAppCtx.getAppPath() + "/";
                        // Looks for an older parameter file in a sibling directory named by
                        // replacing ".CM" with ".JYB". For example, "/a/b.CM/" becomes
                        // "/a/b.JYB/", and its AddrParams.cld is moved into the app parameter
                        // folder.
                        String path = exePath.replace(".CM", ".JYB");
                        String srcFile = path + "NAVIPARAMS/AddrParams.cld";
                        if (CldFile.fileExist(srcFile)) {
                            File paramDir = new File(NaviAppCtx.getAppParamFilePath());
                            if (!paramDir.exists()) {
                                paramDir.mkdirs();
                            }
                            String dstFile = NaviAppCtx.getAppParamFilePath() + "/" + "AddrParams.cld";
                            CldFile.moveFile(srcFile, dstFile);
                        }

                        // 将参数文件移动到默认路径下
                        String defaultFilePath = NaviAppCtx.getUserParamFilePath() + "/" + String.valueOf(0);
                        File defaultFile = new File(defaultFilePath);
                        // The user folder "0" is created only once. Its absence starts a one-time
                        // move of each of the seven listed parameter files that exists in the app
                        // parameter folder.
                        if (!defaultFile.exists()) {
                            defaultFile.mkdirs();
                            String[] paramFiles = { "/AddrParams.cld", "/RPRouteSchemeParams.cld", "/RpParams.cld",
                                    "/OffenUsedParams.cld", "/CustomCamera.cld", "/HisTrackParams.cld",
                                    "/HisPositionParams.cld" };
                            for (String file : paramFiles) {
                                String srcFile1 = NaviAppCtx.getAppParamFilePath() + file;
                                if (CldFile.fileExist(srcFile1)) {
                                    String dstFile = defaultFilePath + file;
                                    CldFile.moveFile(srcFile1, dstFile);
                                }
                            }
                            Thread.sleep(1000);
                        }
                    } catch (InterruptedException e) {
                    }
                    // Sent whether or not copying or moving took place. This is the TIME_OUT half
                    // of the handshake in mHandler.
                    mHandler.sendEmptyMessage(TIME_OUT);
                    Looper.loop();
                }
            });
            initCopyRes.start();
            // Reads the system status_bar_height dimension and passes it to HFModesManager. An
            // identifier of 0 means the system does not define it, and the step is skipped.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                int ret = getResources().getDimensionPixelSize(resourceId);
                HFModesManager.setStatusBarHeight(ret);
            }
            if (NaviAppUtil.isTestVerson()) {
                // 测试环境，调试模式
                MobclickAgent.setDebugMode(true);
            }
            MobclickAgent.updateOnlineConfig(this);
        }
    }

    private void chooseSdcard(
            Context mContext,
            final List<SdcardBean> cardlist,
            int defaultCheck,
            final Handler mHandler) {
        // Shows the card list. Tapping a row only moves the check mark through UPDATE_LISTVIEW,
        // and the select button saves the path and continues setup.
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.setCanceledOnTouchOutside(false); // 默认点击dialog外部不dismiss
        dlg.setCancelable(true);
        dlg.show();
        dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back exits the whole process rather than only closing the dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    finish();
                    System.exit(0);
                    android.os.Process.killProcess(android.os.Process.myPid());
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
                return false;
            }
        });

        Window window = dlg.getWindow();
        // 设置窗口位置及布局
        window.setGravity(Gravity.CENTER);
        window.setContentView(R.layout.alert_dialog_sdcard);
        ListView listView = (ListView) window.findViewById(R.id.content_list);
        adapter = new ChooesSDcardAdapter(mContext, cardlist);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                chooesPosition = position;
                mHandler.sendEmptyMessage(UPDATE_LISTVIEW);
            }
        });
        Button sd_btn = (Button) window.findViewById(R.id.btn_select_sd);
        sd_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String appPath = null;
                // For the first card, or before KitKat, the directory is built directly from the
                // card's root path.
                if (chooesPosition == 0) {
                    appPath = NaviAppCtx.getNaviOnePath(cardlist.get(chooesPosition).getPath());
                }
                else if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                    appPath = NaviAppCtx.getNaviOnePath(cardlist.get(chooesPosition).getPath());
                }
                else {
                    // Otherwise, takes the app's external files directory and swaps the first
                    // card's root for the chosen card's root. For example, with path0
                    // "/storage/emulated/0", pathi "/storage/ext" and files dir
                    // "/storage/emulated/0/Android/data/p/files", the result is
                    // "/storage/ext/Android/data/p/files".
                    try {
                        String path0 = cardlist.get(0).getPath();
                        String pathi = cardlist.get(chooesPosition).getPath();
                        File file = getExternalFilesDir(null);
                        String privatestorage = file.getAbsolutePath();
                        appPath = NaviAppCtx.getNaviOnePath(privatestorage.replace(path0, pathi));
                    } catch (Exception e) {
                        appPath = NaviAppCtx.getNaviOnePath(cardlist.get(0).getPath());
                    }
                }
                NaviAppCtx.saveNaviOnePath(appPath);
                dlg.dismiss();
                // The new path is saved before setup continues, so hasResData and
                // isHaveStorageSize read the chosen directory.
                initNaviData();
            }
        });

    }

    private int defaultChooesSdcard(List<String> cards) {

        // in_size is the free space on the first card. out_size and num track the largest free
        // space found at index 1 or later.
        long in_size = CldPhoneStorage.getInstance().getFreeSize(cards.get(0));
        long out_size = 0;
        int num = 1;
        if (cards.size() == 2) {
            out_size = CldPhoneStorage.getInstance().getFreeSize(cards.get(1));
        }
        else if (cards.size() == 1) {
            num = 1;
        }
        else {
            out_size = CldPhoneStorage.getInstance().getFreeSize(cards.get(1));
            // Only a strictly larger value replaces the current best, so ties keep the earlier
            // index. For example, free sizes 5, 3 and 7 GB at indexes 0 to 2 start with out_size 3
            // and then select num 2.
            for (int i = 2; i < cards.size(); i++) {
                long temp = CldPhoneStorage.getInstance().getFreeSize(cards.get(i));
                if (temp > out_size) {
                    out_size = temp;
                    num = i;
                }
            }
        }

        if (out_size > Integer.MIN_VALUE || in_size <= out_size) {
            return num;
        }
        else {
            return 0;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back ends the whole process here, not just this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            System.exit(0);
            android.os.Process.killProcess(android.os.Process.myPid());
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 判断SD卡剩余空间是否达到需求
     * 
     * @return
     */
    private boolean isHaveStorageSize() {
        String strPath = null;
        long in_size = 0;
        boolean result = true;
        try {
            strPath = NaviAppCtx.getAppPath();
            // When the app path is empty, the saved PKEY_NAVIONE_PATH setting is used instead.
            if (TextUtils.isEmpty(strPath)) {
                strPath = CldSetting.getString(PKEY_NAVIONE_PATH);
            }
            // Drops the last path segment so free space is measured on the parent. For example,
            // "/storage/ext/NaviOne" becomes "/storage/ext".
            strPath = strPath.substring(0, strPath.lastIndexOf(File.separator));
            in_size = CldPhoneStorage.getInstance().getFreeSize(strPath);
            CldLog.d(TAG, "in_size:" + in_size);
        } catch (Exception e) {
            // After any exception, in_size stays 0 and the check below fails.
            CldLog.e(TAG, "strPath:" + strPath);
            CldLog.e(TAG, "in_size: 获取存储大小异常！");
            e.printStackTrace();
        }
        // The minimum is 80 MB, which is 83,886,080 bytes.
        if (in_size < 80 * 1024 * 1024) {
            result = false;
        }
        // On a shortage, finishes the activity, cancels the progress dialog if one exists, shows a
        // toast, and schedules NO_HAVESTORAGESIZE to end the process two seconds later.
        if (!result) {
            if (null != mDlg) {
                this.finish();
                mDlg.cancel();
            }
            Toast.makeText(this,
                    NaviAppUtil.getString(R.string.err_no_sdcard_size),
                    Toast.LENGTH_SHORT).show();
            mHandler.sendEmptyMessageDelayed(NO_HAVESTORAGESIZE, 2000);
        }
        return result;
    }
}
