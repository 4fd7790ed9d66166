/*
 * Runs the app-upgrade flow: reads the upgrade info, offers the update or an expiry prompt,
 * downloads the package while showing progress in a dialog and a notification, then hands the file
 * to the system installer. Download callbacks only post numbered messages to updateHandler, which
 * drives the dialog, the notifications and the install. Every prompt-building method returns early
 * once onDestroy has set isFinished. The force flag on the upgrade info picks the button labels
 * and decides whether destroying the activity ends the whole process. The package path is rebuilt
 * the same way wherever the file is written, deleted or installed.
 */
package com.belbetra.cm.ui.update.mode;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.launch.activity.NaviOneActivity;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseActivity;
import com.belbetra.cm.ui.update.util.CldUpdateUtil;
import com.belbetra.cm.util.CldDataFromat;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.net.CldFileDownloader;
import com.belbetra.net.ICldFileDownloadCallBack;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.ols.module.scat.CldKScatAPI;
import com.belbetra.ols.module.scat.bean.CldUpgradeInfo;
import com.belbetra.setting.CldSetting;

import hmi.packages.HPGLRenderer;

import java.io.File;
import java.util.Calendar;

public class CldUpdateVersionActivity extends BaseActivity {

    /**
     * Settings key holding the expiry time in epoch milliseconds; a stored 0 is treated as no
     * expiry.
     */
    public static final String OUTTIME = "outtime";

    public static final String VERSIONCODE = "versionCode";

    /**
     * Fetched once in onCreate. While it is null, no update, progress or fail prompt is shown.
     */
    private CldUpgradeInfo upgradeInfo = null;

    /**
     * The progress dialog currently on screen. It is assigned by updatingNewVersionDialog and read
     * by the handler, the cancel button, cancelUpdateNotification and onDestroy.
     */
    private CldUpdateAlertDialog dialog;

    private NotificationManager manager = null;

    private Notification notification = null;

    private RemoteViews remoteViews = null;

    /**
     * Shared by the progress and failure notifications, so each notify replaces the previous entry
     * and a single cancel removes either one.
     */
    private int UPDATE_NOTIFICATION_ID = 140612;

    CldFileDownloader mDownloader = null;

    /**
     * Set in onDestroy so the prompt methods stop opening windows for a destroyed activity.
     */
    private boolean isFinished = false;

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the activity. Download callbacks therefore reach the views through it rather than touching
     * them directly. Message codes are 0 for failure, 1 for progress, 2 for success and 3 for
     * cancel.
     */
    @SuppressLint("HandlerLeak")
    private Handler updateHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (Thread.currentThread().isInterrupted()) {
                return;
            }
            switch (msg.what) {
            // Failure closes the progress dialog before showing the fail prompt so the two do not
            // stack, then swaps the notification for the failure version.
            case 0: {
                // 下载失败处理
                if (dialog != null) {
                    dialog.dismiss();
                }
                updateFailDialog();
                downloadFailNotifacation();
            }
                break;
            case 1:
                CldDownProgressBean bean = (CldDownProgressBean) msg.obj;
                if (upgradeInfo == null) {
                    CldLog.e("upgradeInfo is null!");
                    return;
                }
                if (bean == null) {
                    CldLog.e("DOWN bean is null!");
                    return;
                }
                long downSize = bean.down;
                long totalSize = bean.total;
                int percent = bean.progress;

                String downSizeStr = CldDataFromat.bytesToString(downSize);

                // The bean leaves total at 0 whenever a reported size was not positive, so in that
                // case the size from the upgrade info is shown instead.
                if (totalSize == 0) {
                    totalSize = upgradeInfo.getFilesize();
                }
                String totalSizeStr = "/" + CldDataFromat.bytesToString(totalSize);

                // Replaces the placeholder message that was set when the dialog opened.
                dialog.setMessage(R.string.version_updating_content1);
                dialog.setProgressDownSize(downSizeStr);
                dialog.setProgressTotalSize(totalSizeStr);
                dialog.setProgressBar(percent);
                updateNotifacation(bean);
                break;
            case 2:
                // 下载成功
                cancelUpdateNotification();
                // The notification is removed before the install starts; installApk also finishes
                // the activity.
                installApk();
                break;
            case 3:
                // 取消下载
                cancelUpdateNotification();
                break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        HFModeWidget modeWidget = HFModesManager.getCurrentMode();
        if (modeWidget != null) {
            CldLog.d("TAG", modeWidget.getName());
        }
        // The flow runs only when no mode is current or the current mode is named A, A0 or M3; any
        // other mode closes the activity at once.
        if (modeWidget != null
                && !"A".equals(modeWidget.getName())
                && !"A0".equals(modeWidget.getName())
                && !"M3".equals(modeWidget.getName())) {
            finish();
            return;
        }
        
        isFinished = false;
        upgradeInfo = CldKScatAPI.getInstance().getUpgradeInfo();
        // With an expiry stored and already past, for example a stored 1000 against a current time
        // of 2000, the expiry prompt is shown in place of the normal update prompt.
        if (CldSetting.getLong(OUTTIME) != 0l) {
            if (CldSetting.getLong(OUTTIME) < Calendar.getInstance().getTimeInMillis()) {
                versionOutTime();
            } else {
                updateNewVersionDialog();
            }
        } else {
            updateNewVersionDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        HPGLRenderer.setMapUpdateEnable(true);
        sendBroadcast(new Intent("map_update"));
    }

    // 版本已超过版本失效时间
    private void versionOutTime() {
        if (!isFinished) {
            CldPromptDialog.createPromptDialog(this, getResources().getString(R.string.version_outtime_title), getResources().getString(R.string.version_outtime_content), getResources()
                    .getString(R.string.version_update), getResources().getString(R.string.version_exit_app), new CldPromptDialog.PromptDialogListener() {

                // Setting the force flag before finishing makes onDestroy end the whole process,
                // so declining an expired version closes the app.
                @Override
                public void onCancel() {
                    if (upgradeInfo == null) {
                        finish();
                        return;
                    }else{
                    upgradeInfo.setForceFlag(1);
                    finish();
                    }
                }

                @Override
                public void onSure() {
                    if (upgradeInfo == null) {
                        finish();
                        return;
                    }

                    // Without a network the flag is forced as well, so the app exits after the
                    // toast.
                    if (!CldPhoneNet.isNetConnected()) {
                        Toast.makeText(CldUpdateVersionActivity.this, getResources().getString(R.string.common_network_abnormal), Toast.LENGTH_LONG).show();
                        upgradeInfo.setForceFlag(1);
                        finish();
                        return;
                    }
                    // 检查空间
                    if (!CldUpdateUtil.isHaveFreeZoonByPath(CldNvBaseEnv.getAppDownloadFilePath(), upgradeInfo.getFilesize() + 10 * 1024 * 1024)) {
                        // Requires the package size plus 10 MiB of headroom; for example, a 30 MiB
                        // package needs 40 MiB free in the download folder. When space is short,
                        // the activity only finishes and leaves the force flag as it was.
                        Toast.makeText(CldUpdateVersionActivity.this, R.string.download_nofree_msg, Toast.LENGTH_LONG).show();
                        finish();
                        return;
                    }
                    if (!TextUtils.isEmpty(upgradeInfo.getFilepath())) {
                        updatingNewVersionDialog();
                        startDownloadApk(upgradeInfo.getFilepath().trim());
                    } else {
                        // An empty download path forces the flag, so closing the fail prompt then
                        // exits the app.
                        upgradeInfo.setForceFlag(1);
                        updateFailDialog();
                    }
                }
            });
        }
    }

    // 更新新版本对话框
    private void updateNewVersionDialog() {

        if (upgradeInfo == null || isFinished) {
            return;
        }
        String title = getResources().getString(R.string.version_new_title);
        String content = upgradeInfo.getMark();
        String leftbtn = getResources().getString(R.string.version_update);
        String rightbtn = null;
        // The right button reads "later" or "exit" depending on the force flag, but either way it
        // only finishes. With the flag at 1, onDestroy then ends the process.
        if (upgradeInfo.getForceFlag() == 0) {// 不强制
            rightbtn = getResources().getString(R.string.version_later);
        } else {
            rightbtn = getResources().getString(R.string.version_exit_app);
        }
        CldPromptDialog.createPromptDialog(this, title, content, leftbtn, rightbtn, new CldPromptDialog.PromptDialogListener() {

            @Override
            public void onCancel() {
                finish();
            }

            @Override
            public void onSure() {
                if (upgradeInfo == null) {
                    finish();
                }

                String url = upgradeInfo.getFilepath();
                if (!TextUtils.isEmpty(url)) {
                    // 检查空间
                    if (!CldUpdateUtil.isHaveFreeZoonByPath(CldNvBaseEnv.getAppDownloadFilePath(), upgradeInfo.getFilesize() + 10 * 1024 * 1024)) {
                        // Same free-space rule as the expiry prompt: the package size plus 10 MiB.
                        Toast.makeText(CldUpdateVersionActivity.this, R.string.download_nofree_msg, Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        startDownloadApk(upgradeInfo.getFilepath().trim());
                        updatingNewVersionDialog();
                    }
                } else {
                    updateFailDialog();
                }
            }
        });
    }

    /**
     * Opens the progress dialog with a placeholder message at 0% and stores it in this.dialog,
     * which the handler then keeps updated.
     */
    private void updatingNewVersionDialog() {
        if (upgradeInfo == null || isFinished) {
            return;
        }
        // The local variable shadows the field. The click listener reads the field, which is
        // assigned at the end of this method, before any click can arrive.
        final CldUpdateAlertDialog dialog = new CldUpdateAlertDialog(CldUpdateVersionActivity.this);
        dialog.setTitle(R.string.version_updating_title);
        dialog.setMessage("正在获取大小...");
        dialog.setProgressBar(0);
        int leftID;
        // A non-forced download gets a cancel button and a forced one gets exit; finishing a
        // forced update then ends the process through onDestroy.
        if (upgradeInfo.getForceFlag() == 0) {// 不强制
            leftID = R.string.version_cancel;
        } else {
            leftID = R.string.version_exit_app;
        }
        dialog.setNegativeButton(leftID, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stopping the download also deletes the package file. Clearing queued failure and
                // progress messages keeps late ones from opening a fail prompt or reposting a
                // notification after the dialog is gone.
                stopDownloadApk();
                CldUpdateVersionActivity.this.dialog.dismiss();
                updateHandler.removeMessages(0);
                updateHandler.removeMessages(1);
                cancelUpdateNotification();
                finish();
            }
        });

        this.dialog = dialog;
    }

    /**
     * Shows a failure prompt with no title and no left button. Both buttons clear the
     * notification, stop and delete any download and finish, so with the force flag at 1 the app
     * then exits.
     */
    private void updateFailDialog() {
        if (upgradeInfo == null || isFinished) {
            return;
        }
        String title = null;
        String content = getResources().getString(R.string.version_update_fail);
        String leftbtn = null;
        String rightbtn = null;
        if (upgradeInfo.getForceFlag() == 0) {// 不强制
            rightbtn = getResources().getString(R.string.version_cancel);
        } else {
            rightbtn = getResources().getString(R.string.version_exit_app);
        }
        CldPromptDialog.createPromptDialog(this, title, content, leftbtn, rightbtn, false, new CldPromptDialog.PromptDialogListener() {

            @Override
            public void onCancel() {
                cancelUpdateNotification();
                stopDownloadApk();
                finish();
            }

            @Override
            public void onSure() {
                cancelUpdateNotification();
                stopDownloadApk();
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Marks the activity finished so later handler messages or callbacks open no further
        // prompt.
        isFinished = true;
        if (dialog != null) {
            dialog.dismiss();
        }
        if (upgradeInfo != null) {
            // With the force flag at 1, pending failure and progress messages are dropped and the
            // process is ended.
            if (1 == upgradeInfo.getForceFlag()) {
                updateHandler.removeMessages(0);
                updateHandler.removeMessages(1);
                exitApp();
            }
        }
        cancelUpdateNotification();
    }

    /**
     * Creates the manager, notification and remote views lazily and reuses them for every progress
     * message; a bean with progress 25 shows the bar at 25 of 100 with matching text.
     * cancelUpdateNotification nulls the manager, so the next call builds a new notification
     * object.
     */
    private void updateNotifacation(CldDownProgressBean bean) {
        if (manager == null || notification == null) {
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notification = new Notification();
        }

        if (remoteViews == null) {
            remoteViews = new RemoteViews(getPackageName(), R.layout.app_update_notification);
        }

        if (bean == null) {
            CldLog.e("DOWN bean is null!");
            return;
        }

        int percent = bean.progress;

        remoteViews.setProgressBar(R.id.progress, 100, percent, false);
        remoteViews.setTextViewText(R.id.percentage, "已下载" + percent + "%");
        remoteViews.setViewVisibility(R.id.sys_warning, View.GONE);
        notification.icon = R.drawable.app_icon36;
        notification.tickerText = getString(R.string.app_name);
        // Ongoing is set first and auto-cancel is added to it, so the entry cannot be swiped away
        // but is removed when tapped.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.contentView = remoteViews;
        // Tapping reopens this activity. CLEAR_TOP removes activities above an existing instance,
        // and FLAG_UPDATE_CURRENT refreshes the extras of a matching pending intent instead of
        // creating a new one.
        Intent notificationIntent = new Intent(this, CldUpdateVersionActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(this, R.string.app_name, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent = contentIntent;

        manager.notify(UPDATE_NOTIFICATION_ID, notification);
    }

    /**
     * Reuses the progress notification's id and views: it hides the bar, shows the warning view
     * and a failure text, and points the tap at the main navigation screen with an extra rather
     * than at this activity.
     */
    private void downloadFailNotifacation() {

        if (manager == null || notification == null) {
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notification = new Notification();
        }

        if (remoteViews == null) {
            remoteViews = new RemoteViews(getPackageName(), R.layout.app_update_notification);
        }

        remoteViews.setViewVisibility(R.id.progress, View.GONE);
        remoteViews.setTextViewText(R.id.percentage, "下载失败");
        remoteViews.setViewVisibility(R.id.sys_warning, View.VISIBLE);
        notification.icon = R.drawable.app_icon36;
        notification.tickerText = getString(R.string.app_name);
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.contentView = remoteViews;
        Intent notificationIntent = new Intent(this, NaviOneActivity.class);
        notificationIntent.putExtra("adressType", "key_map_down_flag");
        PendingIntent contentIntent = PendingIntent.getActivity(this, R.string.app_name, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent = contentIntent;

        manager.notify(UPDATE_NOTIFICATION_ID, notification);
    }

    /**
     * Does nothing unless a notification manager was created, so the progress dialog is dismissed
     * here only after at least one notification was posted. The manager is nulled so the next
     * update recreates it.
     */
    private void cancelUpdateNotification() {
        if (manager != null) {
            if (dialog != null) {
                dialog.dismiss();
            }
            manager.cancel(UPDATE_NOTIFICATION_ID);
            manager = null;
        }
    }

    /**
     * Builds the same path that startDownloadApk writes to, asks the system to open it as an
     * Android package, then finishes.
     */
    protected void installApk() {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        String apkPath = CldNvBaseEnv.getAppDownloadFilePath() + "/" + CldNaviCtx.getNaviApkFileName();
        // From Android N onward, handing a file URI to another app throws, so a FileProvider
        // content URI with a read grant is used instead; its authority must match the provider
        // declared for the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //provider authorities
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(this, "cld.navi.mainframe.fileprovider", new File(apkPath));
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            // Before N a plain file URI is accepted; NEW_TASK is set only on this branch.
            intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    /**
     * Reuses one downloader for the activity's lifetime and always writes to the fixed package
     * path; results arrive only through mDownloadCB.
     */
    protected void startDownloadApk(String url) {

        if (mDownloader == null) {
            mDownloader = new CldFileDownloader();
        }

        // 下载文件到指定的路径
        String apkPath = CldNvBaseEnv.getAppDownloadFilePath() + "/" + CldNaviCtx.getNaviApkFileName();
        mDownloader.downloadFile(url, apkPath, false, mDownloadCB);

    }

    /**
     * Each callback only logs and posts a message code to updateHandler, so no view is touched
     * here.
     */
    ICldFileDownloadCallBack mDownloadCB = new ICldFileDownloadCallBack() {

        @Override
        public void onConnecting(boolean bReconnect, String msg) {
            CldLog.i("bReconnect: " + bReconnect + ", msg: " + msg);

        }

        @Override
        public void updateProgress(long downSize, long totalSize, long speed) {
            // The logged percent matches the bean's calculation; for example, 2,500,000 of
            // 10,000,000 bytes gives 25.
            CldLog.i("down: " + downSize + ", total: " + totalSize + ", rate: " + speed + ",progress: " + (int) (downSize * 1.0 / totalSize * 100)
                    + "%");
            Message msg = new Message();
            CldDownProgressBean bean = new CldDownProgressBean(downSize, totalSize, speed);
            msg.what = 1;
            msg.obj = bean;
            updateHandler.sendMessage(msg);

        }

        @Override
        public void onSuccess(long downSize, long totalSize) {
            CldLog.i("onSuccess!!!");

            // Download figures are reported to statistics before the success message triggers the
            // install.
            CldNvStatistics.updateAPKSpeed(downSize, totalSize);
            updateHandler.sendEmptyMessage(2);
        }

        @Override
        public void onFailure(String errMsg) {
            CldLog.i("onFailure!!! errMsg: " + errMsg);
            updateHandler.sendEmptyMessage(0);

        }

        @Override
        public void onCancel() {

            updateHandler.sendEmptyMessage(3);
        }
    };

    /**
     * Acts only if a download was ever started: it stops it and deletes the package file, whether
     * partial or complete.
     */
    protected void stopDownloadApk() {
        if (mDownloader != null) {
            mDownloader.stop();
            String apkPath = CldNvBaseEnv.getAppDownloadFilePath() + File.separator + CldNaviCtx.getNaviApkFileName();
            File apkFile = new File(apkPath);
            apkFile.delete();
        }
    }

    /**
     * Ends the process outright; onDestroy calls it for forced updates.
     */
    private void exitApp() {
        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Progress snapshot carried by message code 1. It is an inner, non-static class, so each
     * instance holds a reference to the activity.
     */
    public class CldDownProgressBean {

        public long down;

        public long total;

        public long rate;

        public int progress;

        public CldDownProgressBean() {}

        public CldDownProgressBean(long down, long total, long rate) {
            // All fields stay 0 unless both sizes are positive. Progress is truncated, so 999 of
            // 1000 bytes gives 99, not 100.
            if (down > 0 && total > 0) {
                this.down = down;
                this.total = total;
                this.rate = rate;
                this.progress = (int) (down * 1.0 / total * 100);
            }
        }
    }

}
