/*
 * Shows the app-upgrade prompt and drives the download of the new package. onCreate loads upgrade
 * info from CldUpgrader. If a stored OUTTIME deadline has passed it shows the expired-version
 * dialog, otherwise the new-version dialog. Either dialog checks the URL and free space, then
 * hands the download to an UpateAPK and opens a progress dialog. The download thread reports back
 * through updateHandler on the main thread with message 0 for failure, 1 for progress and 2 for
 * completion, and the handler refreshes the dialog and a status-bar notification. When ForceFlag
 * is 1, finishing the activity makes onDestroy exit the whole app.
 */
package com.belbetra.navicm.version;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.kclan.upgrade.CldUpgradeInfo;
import com.belbetra.kclan.upgrade.CldUpgrader;
import com.belbetra.navicm.activity.NaviOneActivity;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.cm.ui.base.BaseActivity;
import com.belbetra.navicm.util.CldDialog;
import com.belbetra.navicm.util.CldOffLineMapHelper;
import com.belbetra.navicm.util.CustomToast;
import com.belbetra.navicm.util.TextProgressBar;
import com.belbetra.setting.CldSetting;

import java.io.File;
import java.util.Calendar;

public class NewVersionActivity extends BaseActivity {
    public static final String VERSIONCODE = "versionCode";
    /**
     * Key of a stored time in milliseconds; a nonzero value earlier than the current time makes
     * onCreate show the expired-version dialog instead of the normal prompt.
     */
    public static final String OUTTIME = "outtime";
    /**
     * Filled by CldUpgrader in onCreate and again on the expired dialog's update button; its URL,
     * Size, Desc and ForceFlag drive every dialog, and a ForceFlag of 1 makes onDestroy exit the
     * app.
     */
    private CldUpgradeInfo upgradeInfo = null;
    private TextProgressBar progressBar = null;
    private TextView content2 = null;
    /**
     * Owns the download thread; its isStop, filePath, fileSize and downLoadFileSize are shared
     * between that thread and this activity's handler.
     */
    private UpateAPK upateAPK = null;
    /**
     * The progress dialog, kept so that a failure message and onDestroy can dismiss it.
     */
    private Dialog dialog = null;
    /**
     * Created lazily by the notification builders and set back to null by
     * cancelUpdateNotification, so after a cancel the next update builds a fresh manager and
     * Notification.
     */
    private NotificationManager manager = null;
    private Notification notification = null;
    private RemoteViews remoteViews = null;
    /**
     * One id serves both the progress and the failure notification, so each notify replaces the
     * previous one and a single cancel removes either.
     */
    private int UPDATE_NOTIFICATION_ID = 140612;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        upgradeInfo = new CldUpgradeInfo();
        CldUpgrader.getInstance().GetUpgradeInfo(upgradeInfo);
        upateAPK = new UpateAPK();
        // A zero OUTTIME means no deadline is stored, so the normal prompt is shown.
        if(0 != CldSetting.getLong(OUTTIME) && CldSetting.getLong(OUTTIME) < Calendar.getInstance().getTimeInMillis()){
            versionOutTime();
        }else{
            updateNewVersionDialog();
        }
    }

    private void versionOutTime(){
        cancelUpdateNotification();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.version_outtime_title);
        builder.setMessage(R.string.version_outtime_content);
        builder.setPositiveButton(R.string.version_update, new Dialog.OnClickListener() {                 
            // With no network the activity finishes with ForceFlag set to 1, so onDestroy exits
            // the app. Otherwise the upgrade info is fetched again, and the download starts only
            // when there is room for the package, the fetch returned 0 and a URL exists; an empty
            // URL shows the failure dialog in forced mode.
            public void onClick(DialogInterface dialog, int whichButton) {
                if (!NaviAppUtil.isNetConnected()) {
                    CldDialog.showToast(NewVersionActivity.this,
                            getResources().getString(R.string.no_network));
                    upgradeInfo.ForceFlag = 1;
                    NewVersionActivity.this.finish();
                } else {
                    int result = CldUpgrader.getInstance().GetUpgradeInfo(upgradeInfo);
                    if (!CldOffLineMapHelper.isHaveFreeZoonByPath(
                            NaviAppCtx.getAppDownloadFilePath(), 10 * 1024 * 1024 + upgradeInfo.Size)) {
                        CustomToast.showToast(NewVersionActivity.this, R.string.download_nofree_msg,
                                Toast.LENGTH_LONG);
                    } else {
                        if (result == 0) {
                            if (upgradeInfo.URL == null || upgradeInfo.URL.equals("")) {
                                upgradeInfo.ForceFlag = 1;
                                updateFailDialog();
                            } else {
                                updatingNewVersionDialog();
                                startDownload(NewVersionActivity.this, updateHandler, upgradeInfo.URL);
                            }
                        }

                    }
                }
                // Here dialog is the onClick parameter, which hides the field, so this dismisses
                // the expired prompt and not the progress dialog.
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.version_exit_app, new DialogInterface.OnClickListener() {

            // Leaving an expired version always exits: ForceFlag 1 makes onDestroy call
            // HMIModeUtils.exitApp.
            public void onClick(DialogInterface dialog, int which) {
                upgradeInfo.ForceFlag = 1;
                dialog.dismiss();
                NewVersionActivity.this.finish();
            }
        });
        // Non-cancelable, so the back key cannot skip the choice; only the buttons close it.
        builder.setCancelable(false);
        builder.show();
    }
    
    private void updateNewVersionDialog(){        
        cancelUpdateNotification();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.version_new_title);
        builder.setMessage(upgradeInfo.Desc);
       
        builder.setPositiveButton(R.string.version_update, new Dialog.OnClickListener() {                 
            // No network or fetch-result check is made on this path; the URL and free-space checks
            // alone choose between the failure dialog, a low-space toast or the download.
            public void onClick(DialogInterface dialog, int whichButton) {
                if (upgradeInfo.URL == null || upgradeInfo.URL.equals("")) {
                    updateFailDialog();
                } else {
                    if(!CldOffLineMapHelper.isHaveFreeZoonByPath(NaviAppCtx.getAppDownloadFilePath(), 10*1024*1024+upgradeInfo.Size)){
                        CustomToast.showToast(NewVersionActivity.this,
                                R.string.download_nofree_msg, Toast.LENGTH_LONG);
                    }else{
                        // Both calls run inside this click on the main thread, so no handler
                        // message can reach the progress views before updatingNewVersionDialog has
                        // set them, whatever the order of the two calls.
                        startDownload(NewVersionActivity.this, updateHandler, upgradeInfo.URL);
                        updatingNewVersionDialog();
                    }
                  
                }
                NaviAppUtil.onUmengEvent("CMUP_YES");
      
            }
        });
        // The label follows ForceFlag, but either way the button only finishes; with ForceFlag 1,
        // onDestroy then exits the app.
        builder.setNegativeButton(upgradeInfo.ForceFlag == 0 ? R.string.version_later
                : R.string.version_exit_app, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                NewVersionActivity.this.finish();
                NaviAppUtil.onUmengEvent("CMUP_NO");
            }
        });
        builder.setCancelable(false);
        builder.show(); 
    }
    
    private void updatingNewVersionDialog(){
        // Voice playback is turned off while downloading; the failure dialog's button and a
        // launched install turn it back on.
        HMIModeUtils.isPlayVoice = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.version_updating_title);
        View view = getLayoutInflater().inflate(R.layout.update, null);
        builder.setView(view);
        TextView content1 = (TextView) view.findViewById(R.id.content1);
        content1.setText(R.string.version_updating_content1);
        // content2 and progressBar are the only views that progress messages write to, so they
        // must be assigned before message 1 is handled.
        content2 = (TextView) view.findViewById(R.id.content2);
        content2.setText("正在获取大小...");
        progressBar = (TextProgressBar) view.findViewById(R.id.progressBar);
        progressBar.setProgress(0);

        builder.setNegativeButton(upgradeInfo.ForceFlag == 0 ? R.string.version_cancel
                : R.string.version_exit_app, new DialogInterface.OnClickListener() {
            // Setting isStop first lets the download thread leave its loops; the partial file is
            // then removed and pending failure and progress messages are dropped, so nothing later
            // updates the closing dialog or the notification.
            public void onClick(DialogInterface dialog, int which) {
                // 下载线程关闭
                upateAPK.isStop = true;
                deleteFile(new File(upateAPK.filePath));
                dialog.dismiss();
                updateHandler.removeMessages(0);
                updateHandler.removeMessages(1);
                cancelUpdateNotification();
                NewVersionActivity.this.finish();
            }
        });
        builder.setCancelable(false);
        // Stored in the field so that message 0 and onDestroy can dismiss it.
        dialog = builder.show();
    }
    
    private void updateFailDialog(){
        HFModeWidget currentModeWidget = HFModesManager.getCurrentMode();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        TextView tv = new TextView(this);
        tv.setSingleLine();
        if (currentModeWidget != null) {
            // Text size follows the smaller screen scale factor, e.g. factors 1.5 and 1.2 give 18
            // × 1.2 = 21.6.
            tv.setTextSize(18.0f * Math.min(currentModeWidget.getXScaleFactor(),
                    currentModeWidget.getYScaleFactor()));
        } else {
            tv.setTextSize(18.0f);
        }
        tv.setText(R.string.version_update_fail);
        tv.setGravity(Gravity.CENTER);
        tv.setHeight(120);
        builder.setView(tv);
        builder.setNegativeButton(upgradeInfo.ForceFlag == 0 ? R.string.version_cancel
                : R.string.version_exit_app, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Like the progress cancel, it stops and deletes the download, and it also turns
                // voice playback back on.
                cancelUpdateNotification();
                upateAPK.isStop = true;
                deleteFile(new File(upateAPK.filePath));
                dialog.dismiss();
                NewVersionActivity.this.finish();

                HMIModeUtils.isPlayVoice = true;
            }
        });
        builder.setCancelable(false);
        builder.show();
    }
    
    
    private void startDownload(Context context, Handler handler, String url) {
        // Only the trimmed URL and the handler are used; UpateAPK gets this activity as its
        // context, which it later casts to Activity to finish it after launching the installer.
        upateAPK.downFile(this, handler, url.trim());
    }
    

    private void deleteFile(File file) {
        // Only an existing regular file is deleted; a missing path or a directory is left alone.
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(dialog != null){
            dialog.dismiss();
        }
        if (1 == upgradeInfo.ForceFlag) { //强制升级退出程序
            // Pending failure and progress messages are dropped before exiting, so none of them
            // runs against this destroyed activity.
            updateHandler.removeMessages(0);
            updateHandler.removeMessages(1);
            HMIModeUtils.exitApp();
        }
        // Runs on every destroy, so no progress notification outlives the activity.
        cancelUpdateNotification();
    }
    /**
     * Created on the main thread while the activity is constructed, so it uses the main looper and
     * its messages may touch views; UpateAPK sends 0 for failure, 1 for progress and 2 for
     * completion.
     */
    private Handler updateHandler = new Handler(){
        
        @Override
        public void handleMessage(Message msg) {
            if (!Thread.currentThread().isInterrupted()) {
                switch (msg.what) {
                    case 0:
                           if(dialog!=null){
                               dialog.dismiss();
                           }
                           // A failure that arrives after the user stopped the download is
                           // ignored, since the cancel path has already cleaned up.
                           if(!upateAPK.isStop){
                               updateHandler.removeMessages(1);
                               updateFailDialog();
                               downloadFailNotifacation();
                               updateHandler.removeMessages(0);
                           }
                        break;
                    case 1:
                           // Before the server length is known fileSize is 0, so the total falls
                           // back to the Size from the upgrade info.
                           content2.setText("已完成:" + NaviAppUtil.bytesToString(upateAPK.downLoadFileSize)
                                              + "/" + (upateAPK.fileSize != 0 ? NaviAppUtil.bytesToString(upateAPK.fileSize) : NaviAppUtil.bytesToString(upgradeInfo.Size)));
                           // Example: 5,242,880 of 20,971,520 bytes gives 524,288,000 / 20,971,520
                           // = 25 percent.
                           progressBar.setProgress(upateAPK.fileSize != 0 ? (int)(upateAPK.downLoadFileSize * 100 / upateAPK.fileSize) :0 );
                           updateNotifacation();
                           // Message 1 re-posts itself every second, so progress keeps refreshing
                           // until case 0, case 2, a cancel or UpateAPK's completion removes it.
                           updateHandler.sendEmptyMessageDelayed(1, 1000);
                        break;
                   case 2:
                           // Completion stops the progress loop and removes the notification while
                           // the installer opens.
                           updateHandler.removeMessages(1);
                           cancelUpdateNotification();
                        break;
                }
             }
             super.handleMessage(msg);
        }
    };
    
    private void updateNotifacation(){
        // Manager and notification are rebuilt together after cancelUpdateNotification nulls the
        // manager; the RemoteViews layout is reused.
        if (manager == null || notification == null) {
            manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            notification = new Notification();
        }
        if (remoteViews == null){
            remoteViews = new RemoteViews(getPackageName(), R.layout.app_update_notification);
        }
        // Same percent rule as the dialog bar: 0 until the length is known.
        int percent = upateAPK.fileSize != 0 ? (int)(upateAPK.downLoadFileSize * 100 / upateAPK.fileSize) : 0;
        remoteViews.setProgressBar(R.id.progress, 100, percent, false);
        remoteViews.setTextViewText(R.id.percentage, "已下载" + percent + "%");
        remoteViews.setViewVisibility(R.id.sys_warning, View.GONE);
        notification.icon = R.drawable.app_icon36;
        notification.tickerText = getString(R.string.app_name);
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        // Ongoing keeps the user from clearing it; auto-cancel removes it when it is tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.contentView = remoteViews;
        // 为通知栏点击添加监听
        Intent intent = new Intent(this, NewVersionActivity.class);
        // Tapping reopens this prompt, and CLEAR_TOP closes any activities above an existing
        // instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, R.string.app_name, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent = pendingIntent;
        manager.notify(UPDATE_NOTIFICATION_ID, notification);
    }
    
    private void downloadFailNotifacation() {
        if (manager == null || notification == null) {
            manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            notification = new Notification();
        }
        if (remoteViews == null){
            remoteViews = new RemoteViews(getPackageName(), R.layout.app_update_notification);
        }
        // The failure view hides the bar and shows the warning view, the reverse of
        // updateNotifacation, and tapping it opens NaviOneActivity instead of this prompt.
        remoteViews.setViewVisibility(R.id.progress, View.GONE);
        remoteViews.setTextViewText(R.id.percentage, "下载失败");
        remoteViews.setViewVisibility(R.id.sys_warning, View.VISIBLE);
        notification.icon = R.drawable.app_icon36;
        notification.tickerText = getString(R.string.app_name);
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.contentView = remoteViews;
        // 为通知栏点击添加监听
        Intent intent = new Intent(this, NaviOneActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, R.string.app_name, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent = pendingIntent;
        manager.notify(UPDATE_NOTIFICATION_ID, notification);
    }
    private void cancelUpdateNotification() {
        // Acts only once a notification has been built; nulling the manager makes the next
        // notification start from a new Notification.
        if (manager != null) {
            manager.cancel(UPDATE_NOTIFICATION_ID);
            manager = null;
        }
    }
}
