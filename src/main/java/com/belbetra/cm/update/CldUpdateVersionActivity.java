/*
 * Prompts the user to update the app and drives the download and install of the new APK. On
 * creation it shows an expiry dialog if the stored expiry time has passed, otherwise a new-version
 * dialog built from the upgrade info. Accepting checks free space and the download URL, starts the
 * download and swaps the prompt for a progress dialog. The downloader callbacks post message codes
 * to updateHandler, which refreshes the dialog and status-bar notification, shows a failure
 * dialog, or launches the installer. The current dialog, the notification objects, the downloader
 * and the upgrade info's force flag are shared; a force flag of 1 makes onDestroy exit the whole
 * app.
 */
package com.belbetra.cm.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;
import android.support.v4.content.FileProvider;

import cld.navi.mainframe.R;

import com.belbetra.log.CldLog;
import com.belbetra.navicm.activity.NaviOneActivity;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.cm.ui.base.BaseActivity;
import com.belbetra.navicm.util.CldDialog;
import com.belbetra.navicm.util.CldOffLineMapHelper;
import com.belbetra.navicm.util.CustomToast;
import com.belbetra.net.CldFileDownloadCallBack;
import com.belbetra.net.CldFileDownloader;
import com.belbetra.ols.api.CldKUpdateAPI;
import com.belbetra.ols.sap.bean.CldSapKUpdateParm;
import com.belbetra.setting.CldSetting;

import java.io.File;
import java.util.Calendar;

/**
 * 提示用户版本升级
 */
public class CldUpdateVersionActivity extends BaseActivity{
    public static final String VERSIONCODE = "versionCode"; //需要升级的版本
    /**
     * Setting key whose stored value is read in onCreate as a millisecond timestamp; zero there
     * means no expiry is stored.
     */
    public static final String OUTTIME = "outtime"; //过期时间
	
	/**
	 * Fetched in onCreate; its force flag is written by the dialog buttons and read by the button
	 * labels and onDestroy.
	 */
	private CldSapKUpdateParm.CldUpgradeInfo upgradeInfo = null;
	/**
	 * Holds the progress dialog set by updatingNewVersionDialog; handler progress messages write
	 * into it and the cancel paths dismiss it.
	 */
	private CldUpdateAlertDialog dialog = null; //下载提示框
	/**
	 * Created lazily together with notification; cancelUpdateNotification nulls it so the next
	 * notification rebuilds both.
	 */
	private NotificationManager manager = null;
	private Notification notification = null;
	private RemoteViews remoteViews = null;
	/**
	 * One ID for every notify and cancel, so progress and failure notifications replace each other
	 * in the status bar.
	 */
	private int UPDATE_NOTIFICATION_ID = 140612;
	/**
	 * Created on the first download and reused; stopDownloadApk does nothing until it exists.
	 */
	CldFileDownloader mDownloader = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        upgradeInfo = CldKUpdateAPI.getInstance().getUpgradeInfo();
        // Expired only when an expiry is stored and lies before now: a stored 1,000 with the clock
        // at 2,000 shows the expiry dialog.
        if(0 != CldSetting.getLong(OUTTIME) && CldSetting.getLong(OUTTIME) < Calendar.getInstance().getTimeInMillis()){// 版本已过期
            versionOutTime();
        }else{
            updateNewVersionDialog();
        }
    }
    
    
    /**
     * 软件版本过期
     */
    private void versionOutTime(){
        // Clears any leftover notification and dialog before showing the prompt.
        cancelUpdateNotification();
        final CldUpdateAlertDialog builder = new CldUpdateAlertDialog(this);
        builder.setTitle(R.string.version_outtime_title);
        builder.setMessage(R.string.version_outtime_content);
        builder.setPositiveButton(R.string.version_update, new View.OnClickListener(){
            @Override
            public void onClick(View v){
                if(!NaviAppUtil.isNetConnected()){
                	CldDialog.showToast(CldUpdateVersionActivity.this, getResources().getString(R.string.no_network));
                	// Setting the force flag before finish makes onDestroy exit the app, so an
                	// expired version cannot be kept running offline.
                	upgradeInfo.setForceFlag(1);
                    finish();
                } 
                else if(!CldOffLineMapHelper.isHaveFreeZoonByPath(NaviAppCtx.getAppDownloadFilePath(), upgradeInfo.getFilesize() + 10 * 1024 * 1024)){
                    CustomToast.showToast(CldUpdateVersionActivity.this, R.string.download_nofree_msg, Toast.LENGTH_LONG);
                    finish();
                }
                else if(!TextUtils.isEmpty(upgradeInfo.getFilepath())) {
                    // The progress dialog is created before the download so the dialog field is
                    // set when progress messages arrive.
                    updatingNewVersionDialog();
                    startDownloadApk(upgradeInfo.getFilepath().trim());
                }
                else {
                    // With no download URL the force flag is set, so closing this activity through
                    // onDestroy exits the app.
                    upgradeInfo.setForceFlag(1);
                    updateFailDialog();
                }
                // Runs after every branch, so the expiry prompt is always closed.
                builder.dismiss();
            }
        });
        builder.setNegativeButton(R.string.version_exit_app, new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Flag is set before exitApp so onDestroy, if reached, also takes the exit path.
                upgradeInfo.setForceFlag(1);
                builder.dismiss();
                HMIModeUtils.exitApp();
            }
        });
    }
    
    
    /**
     * 提示有新版本更新
     */
    private void updateNewVersionDialog(){
        cancelUpdateNotification();
        final CldUpdateAlertDialog builder = new CldUpdateAlertDialog(this);
        builder.setTitle(R.string.version_new_title);
        builder.setMessage(upgradeInfo.getMark());
        builder.setPositiveButton(R.string.version_update, new View.OnClickListener(){
            @Override
            public void onClick(View v){
                if(!TextUtils.isEmpty(upgradeInfo.getFilepath())){
                    if(!CldOffLineMapHelper.isHaveFreeZoonByPath(NaviAppCtx.getAppDownloadFilePath(), upgradeInfo.getFilesize() + 10 * 1024 * 1024)){
                        CustomToast.showToast(CldUpdateVersionActivity.this, R.string.download_nofree_msg, Toast.LENGTH_LONG);
                        finish();
                    } else {
                        // Starting before the dialog exists still works because handler messages
                        // queued by the download are handled only after this click handler
                        // returns.
                        startDownloadApk(upgradeInfo.getFilepath().trim());
                        updatingNewVersionDialog();
                    }
                } else {
                    updateFailDialog();
                }
                builder.dismiss();
                NaviAppUtil.onUmengEvent("CMUP_YES");
            }
        });
        // Label follows the force flag (0 means later, otherwise exit); the click only finishes,
        // and onDestroy then exits the app when the flag is 1.
        builder.setNegativeButton(upgradeInfo.getForceFlag() == 0 ? R.string.version_later : R.string.version_exit_app, new View.OnClickListener(){
            @Override
            public void onClick(View v){
                builder.dismiss();
                finish();
                NaviAppUtil.onUmengEvent("CMUP_NO");
            }
        });
    }

    /**
     * 显示更新提示框
     */
    private void updatingNewVersionDialog(){
    	// Voice is off during the download; installApk and the failure dialog's button set it back
    	// to true.
    	HMIModeUtils.isPlayVoice = false;
    	CldUpdateAlertDialog builder = new CldUpdateAlertDialog(this, 0);
        builder.setTitle(R.string.version_updating_title);
        builder.setMessage(R.string.version_updating_content1);
        // Placeholder text until the first progress message supplies sizes.
        SpannableStringBuilder ss = new SpannableStringBuilder("正在获取大小...");
        builder.setProgressContent(ss);
        builder.setProgressBar(0);
        builder.setNegativeButton(upgradeInfo.getForceFlag() == 0 ? R.string.version_cancel : R.string.version_exit_app, new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Stops the download and deletes the partial APK, then drops queued failure and
                // progress messages so nothing redraws the dialog or reposts the notification
                // after cancelling.
                stopDownloadApk();
                dialog.dismiss();
                updateHandler.removeMessages(0x00);
                updateHandler.removeMessages(0x01);
                cancelUpdateNotification();
                //版本已过期则直接退出应用
                long expiredTime = CldKUpdateAPI.getInstance().getUpgradeInfo().getCurVersionExpiredtime();
                long currTime = Calendar.getInstance().getTimeInMillis();
                if ((1000 * expiredTime) < currTime) {
                    HMIModeUtils.exitApp();
                    return;
                }
                finish();
            }
        });
        
        // Stored so the handler and the cancel paths can reach this dialog.
        dialog = builder;
    }
    
    
    /**
     * Shows the failure dialog; its button cleans up like the progress dialog's cancel, then exits
     * if the current version has expired or just finishes.
     */
    private void updateFailDialog() {
        CldUpdateAlertDialog builder = new CldUpdateAlertDialog(this, 1);
        builder.setTitle(R.string.version_update_fail);
        builder.setNegativeButton(upgradeInfo.getForceFlag() == 0 ? R.string.version_cancel : R.string.version_exit_app, new View.OnClickListener(){
            @Override
            public void onClick(View v){
                cancelUpdateNotification();
                stopDownloadApk();
                // Null when the failure came straight from a missing URL, before any progress
                // dialog was built.
                if (dialog != null) {
                    dialog.dismiss();
                }
                long expiredTime = CldKUpdateAPI.getInstance().getUpgradeInfo().getCurVersionExpiredtime();
                long currTime = Calendar.getInstance().getTimeInMillis();
                if ((1000 * expiredTime) < currTime) {
                    HMIModeUtils.exitApp();
                    return;
                }
                finish();
                // Restores voice only on the finish path.
                HMIModeUtils.isPlayVoice = true;
            }
        });
    }
    
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog != null) {
            dialog.dismiss();
        }
        // With a forced update, leaving this screen leaves the app; pending messages are removed
        // first so no handler work runs during exit.
        if (1 == upgradeInfo.getForceFlag()) {
            updateHandler.removeMessages(0x00);
            updateHandler.removeMessages(0x01);
            HMIModeUtils.exitApp();
        }
        cancelUpdateNotification();
    }
	
	
    /**
     * A no-argument Handler binds to the looper of the thread constructing the activity, so all
     * dialog and notification work below runs there whatever thread the downloader calls back on.
     */
    private Handler updateHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            if(!Thread.currentThread().isInterrupted()){
                switch (msg.what) {
                    case 0x00: //下载失败
                        if(dialog != null) {
                            dialog.dismiss();
                        }
                        // Failure replaces the progress dialog with the failure dialog and
                        // switches the notification to its failure layout.
                        updateFailDialog();
                        downloadFailNotifacation();
                        break;
                    case 0x01: //更新进度
                        final int downSize = msg.arg1;
                        final int totalSize = msg.arg2;
                        // A total of 0 means the size is unknown yet, so the size from the upgrade
                        // info is shown instead.
                        String totalSizeStr = totalSize != 0 ? NaviAppUtil.bytesToString(totalSize) : NaviAppUtil.bytesToString(upgradeInfo.getFilesize());
                        String progressContent = "已完成:" + NaviAppUtil.bytesToString(downSize) + "/" + totalSizeStr;
                        int spanIndex = progressContent.indexOf("/");
                        SpannableStringBuilder ss = new SpannableStringBuilder(progressContent);
                        if(spanIndex != -1) {
                            // Index 4 is the length of the four-character prefix, so the span
                            // colours only the downloaded-size text between the prefix and the
                            // slash.
                            ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.c3_42bd5a)), 4, spanIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        dialog.setProgressContent(ss);
                        // 100L makes the multiplication long: 30,000,000 bytes times 100 would
                        // exceed the int range, while 3,000,000 of 12,000,000 gives 25.
                        dialog.setProgressBar(totalSize != 0 ? (int)(downSize * 100L / totalSize) : 0);
                        updateNotifacation(downSize, totalSize);
                        break;
                    case 0x02: //下载成功
                        cancelUpdateNotification();
                        // Success clears the progress notification and hands the APK to the
                        // installer.
                        installApk();
                        break;
                    case 0x03: //下载取消
                    	cancelUpdateNotification();
                    	break;
                }
            }
            super.handleMessage(msg);
        }
    };
    
    /**
     * Each callback only logs and posts a message code (0x00 fail, 0x01 progress, 0x02 success,
     * 0x03 cancel), leaving all UI work to updateHandler.
     */
    CldFileDownloadCallBack mDownloadCB = new CldFileDownloadCallBack() {

        @Override
        public void onConnecting(boolean bReconnect, String msg) {
            CldLog.i("bReconnect: " + bReconnect + ", msg: " + msg);
        }

        @Override
        public void updateProgress(long down, long total, long rate) {
            CldLog.i("down: " + down + ", total: " + total + ", rate: " + rate);
            Message msg = new Message();
            msg.what = 0x01;
            msg.arg1 = (int)down;
            msg.arg2 = (int)total;
            updateHandler.sendMessage(msg);
        }

        @Override
        public void onSuccess() {
            CldLog.i("onSuccess!!!");
            updateHandler.sendEmptyMessage(0x02);
        }

        @Override
        public void onFailure(String msg) {
            CldLog.i("onFailure!!! errMsg: " + msg);
            updateHandler.sendEmptyMessage(0x00);
        }

		@Override
		public void onCancel() {
			updateHandler.sendEmptyMessage(0x03);
		}
    };
	
	
    /**
     * 显示状态栏更新进度
     * @param downSize
     * @param totalSize
     */
    private void updateNotifacation(int downSize, int totalSize) {
        // If either object is missing both are recreated, which happens after each
        // cancelUpdateNotification.
        if(manager == null || notification == null) {
            manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notification = new Notification();
        }
        if(remoteViews == null) {
            remoteViews = new RemoteViews(getPackageName(), R.layout.app_update_notification);
        }
        int progress = 0;
        if(totalSize != 0) {
            // Same percentage formula as the dialog; an unknown total of 0 shows 0%.
            progress = (int)(downSize * 100L / totalSize);
        }
        remoteViews.setProgressBar(R.id.progress, 100, progress, false);
        remoteViews.setTextViewText(R.id.percentage, "已下载" + progress + "%");
        remoteViews.setViewVisibility(R.id.sys_warning, View.GONE);
        
        notification.icon = R.drawable.app_icon36;
        notification.tickerText = getString(R.string.app_name);
        // Plain assignment resets the flags before auto-cancel is added.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.contentView = remoteViews;
        
        Intent intent = new Intent(this, CldUpdateVersionActivity.class);
        // Tapping the progress notification brings this update activity back to the front.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, R.string.app_name, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent = pendingIntent;
        manager.notify(UPDATE_NOTIFICATION_ID, notification);
    }
    
    
    private void downloadFailNotifacation() {
        if(manager == null || notification == null) {
            manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notification = new Notification();
        }
        if(remoteViews == null) {
            remoteViews = new RemoteViews(getPackageName(), R.layout.app_update_notification);
        }
        
        // The failure layout hides the progress bar and shows the warning view.
        remoteViews.setViewVisibility(R.id.progress, View.GONE);
        remoteViews.setTextViewText(R.id.percentage, "下载失败");
        remoteViews.setViewVisibility(R.id.sys_warning, View.VISIBLE);
        
        notification.icon = R.drawable.app_icon36;
        notification.tickerText = getString(R.string.app_name);
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.contentView = remoteViews;
        
        // Tapping the failure notification opens NaviOneActivity instead of this activity.
        Intent intent = new Intent(this, NaviOneActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, R.string.app_name, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent = pendingIntent;
        manager.notify(UPDATE_NOTIFICATION_ID, notification);
    }
    
    
    /**
     * 清除通知栏和弹出框
     */
    private void cancelUpdateNotification(){
        // The dialog is dismissed here only once a notification manager exists, meaning a
        // notification was posted.
        if (manager != null) {
            if(dialog != null) {
                dialog.dismiss();
            }
            manager.cancel(UPDATE_NOTIFICATION_ID);
            // Nulling the manager makes the next notification call rebuild the manager and
            // notification.
            manager = null;
        }
    }
    
    
    /**
     * 安装APK
     */
    protected  void installApk() {
        Intent intent = new Intent(Intent.ACTION_VIEW); 
        // Same path that startDownloadApk writes to.
        String path = NaviAppCtx.getAppDownloadFilePath() + "/" + NaviAppCtx.getNaviApkFileName();
        // From Android N, passing a file URI to another app throws, so a FileProvider content URI
        // with read permission is used; the authority must match a provider declared for the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(FileProvider.getUriForFile(this, "cld.navi.mainframe.fileprovider",
                    new File(path)), "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // Closes this screen so the installer takes over, then restores voice.
        finish();
        HMIModeUtils.isPlayVoice = true;
    }
	
    
    /**
     * 下载APK
     * @param url
     */
    protected void startDownloadApk(String url) {
        if(mDownloader == null) {
            mDownloader = new CldFileDownloader();
        }
        // Target path shared with installApk and stopDownloadApk.
        String newApkPath = NaviAppCtx.getAppDownloadFilePath() + "/" + NaviAppCtx.getNaviApkFileName();
        mDownloader.downloadFile(url, newApkPath, false, mDownloadCB);
    }
    
    
    /**
     * 停止下载APK
     */
    protected void stopDownloadApk() {
        if(mDownloader != null) {
            mDownloader.stop();
            String apkPath = NaviAppCtx.getAppDownloadFilePath() + File.separator + NaviAppCtx.getNaviApkFileName();
            File file = new File(apkPath);
            // Removes the partly written APK at the shared path after stopping.
            file.delete();
        }
    }
}
