/*
 * Downloads three data files one after another through the shared CldDownloader, stores each
 * file's status and progress via CldHudSqlHelper and CldHudUtils, and broadcasts state changes.
 * Clients bind through LocalBinder, then call startJvDLTask or autoStartJvDLTask, which first run
 * setDownloadFile to fill jvFileName and seed the table. The listener registered in onCreate
 * advances mDownloadId from 1 to 3 on each success and queues the next file. On the last success
 * it moves the files and broadcasts success. Progress is polled every two seconds through handler
 * message 11 while the status stays running.
 */
package com.belbetra.cm.misc.hud;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.file.CldDirectory;
import com.belbetra.kclan.download.CldDownloader;
import com.belbetra.kclan.download.CnvDownFileInfo;
import com.belbetra.kclan.download.CnvDownloadTaskInfo;
import com.belbetra.kclan.download.OnCldDownloadTaskStatusListener;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class CldJVDownloadService extends Service{
    private IBinder mBinder;
    private Context mCtx = null;
    private static final String ACTION_JV_DOWNLOAD = "action.jv.download";
    private static final int STATUS_RUNNING = 1;// 下载中
    private static final int STATUS_PAUSED = 2;// 暂停
    private static final int STATUS_SUCCESS = 3;// 下载成功
    private static final int STATUS_FAILED = 4;// 下载失败
    
    private static final int TYPE_DOWNLOAD_STOP = 1000;// 下载暂停
    private static final int TYPE_DOWNLOAD_START = 1001;// 开始下载
    private static final int TYPE_DOWNLOAD_SUCCESS = 1002;// 下载成功
    private static final int TYPE_PROGRESS_UPDATE = 1003;// 下载进度更新
    
    private static  final String downFile = "http://download.vendor.example/linshi/JVP/3828J0R/C730/";
    
    /**
     * 保存下载任务的状态
     */
    private int mDownloaderStatus = 0;
    
    /**
     * Names of the three files in download order, indexed by mDownloadId - 1.
     */
    private String[] jvFileName = new String[3];
    
    /**
     * 1-based number of the file being downloaded, also used as its row id in CldHudSqlHelper; 0
     * until a start method picks one.
     */
    private int mDownloadId = 0;
    
    /**
     * Overall percentage: file 1 maps onto 0–98, and files 2 and 3 onto 98 plus their downloaded
     * fraction.
     */
    private double mProgress = 0;
    
    /**
     * Message 11 re-requests task info only while running, so polling stops by itself once the
     * task is paused, failed or finished.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 11:
                    if (mDownloaderStatus == STATUS_RUNNING) {
                        CldDownloader.getInstance().getTaskInfo();
                    }
                    break;
                case 107:
                    Toast.makeText(CldNaviCtx.getAppContext(), "jv数据开始下载", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };
    
    private OnCldDownloadTaskStatusListener cldDownloadTaskStatusListener = new OnCldDownloadTaskStatusListener() {
        @Override
        public void OnTaskStatusChanged(int status, CnvDownloadTaskInfo taskInfo) {
            CldLog.i("--status--" + status + "---OnTaskStatusChanged---mCurSpeed---" + taskInfo.mCurSpeed + "---mFileSize---"
                    + taskInfo.mFileSize + "---mDownSize---" + taskInfo.mDownSize);
            
            switch (status) {
            case 1://开始或重新下载
                
                // Records running for the current file and starts the polling loop; the start
                // broadcast fires only for file 1, so moving on to files 2 and 3 stays silent.
                CldHudSqlHelper.getInstance().updateStatus(mDownloadId , STATUS_RUNNING);
                CldHudUtils.setLastJvDLStatus(STATUS_RUNNING);
                mDownloaderStatus = STATUS_RUNNING;
                handler.sendEmptyMessage(107);
                CldDownloader.getInstance().getTaskInfo();
                if(mDownloadId == 1){
                    //执行下载任务
                    sendBroadcast(TYPE_DOWNLOAD_START);
                }
                break;
            case 3://下载成功
                
                CldHudSqlHelper.getInstance().updateStatus(mDownloadId , STATUS_SUCCESS);
                mDownloaderStatus = STATUS_SUCCESS;
                CldHudUtils.setLastJvDLStatus(STATUS_SUCCESS);
                // For files 1 and 2, progress is pinned to 98 or 99 and the next file is queued;
                // incrementing first makes jvFileName[mDownloadId - 1] the next name, e.g. id 1
                // becomes 2 and queues jvFileName[1].
                if(mDownloadId < 3){
                    
                    if(mDownloadId == 1){
                        
                        CldHudSqlHelper.getInstance().updateProgress(mDownloadId, 98);
                    }else if(mDownloadId == 2){
                        
                        CldHudSqlHelper.getInstance().updateProgress(mDownloadId, 99);
                    }
                    mDownloadId++;
                    addJvDLTask(jvFileName[mDownloadId - 1]);
                    
                }else{
                    
                    //下载完成
                    CldHudUtils.moveJvFile(CldNvBaseEnv.getAppPath() +  "/C730/");
                    CldHudSqlHelper.getInstance().updateProgress(mDownloadId, 100);
                    sendBroadcast(TYPE_DOWNLOAD_SUCCESS);
                }
                
                break;
             case 2://暂停
                // A pause is persisted and broadcast; polling ends because the status is no longer
                // running.
                CldHudSqlHelper.getInstance().updateStatus(mDownloadId , STATUS_PAUSED);
                mDownloaderStatus = STATUS_PAUSED;
                CldHudUtils.setLastJvDLStatus(STATUS_PAUSED);
                sendBroadcast(TYPE_DOWNLOAD_STOP);
                break;
             case 4://下载失败
                // Failure is persisted without a broadcast, and polling ends on the next message
                // 11.
                CldHudSqlHelper.getInstance().updateStatus(mDownloadId , STATUS_FAILED);
                mDownloaderStatus = STATUS_FAILED;
                CldHudUtils.setLastJvDLStatus(STATUS_FAILED);
                 break;
            }
            
        }

        @Override
         public void OnTaskInfoObtained(CnvDownloadTaskInfo taskInfo) {//循环取任务信息
             CldLog.i("--OnTaskInfoObtained---mCurSpeed---" + taskInfo.mCurSpeed + "---mFileSize---" + taskInfo.mFileSize 
                     + "---mDownSize---" + taskInfo.mDownSize + "---fileName---" + taskInfo.mFileName + "---filePath---" + taskInfo.mSavePath);   
             // Example: file 1 with 50 of 100 bytes gives 0.5 * 98 = 49; file 2 half done gives
             // 0.5 + 98 = 98.5. A zero file size leaves the previous value.
             if (mDownloadId == 1) {
                 if(taskInfo.mFileSize != 0){
                     mProgress = ((double)taskInfo.mDownSize / taskInfo.mFileSize) * 98;
                     CldLog.i("------mProgress current-----" + mProgress);
                 }
             }else if (mDownloadId == 2) {
                 if(taskInfo.mFileSize != 0){
                     mProgress = ((double)taskInfo.mDownSize / taskInfo.mFileSize) + 98;
                 }
             }else if (mDownloadId == 3) {
                 if(taskInfo.mFileSize != 0){
                     mProgress = ((double)taskInfo.mDownSize / taskInfo.mFileSize) + 98;
                 }
             }
             CldLog.i("------mProgress before-----" + mProgress);
             // Rounds to one decimal using US symbols so the dot separator parses back with
             // parseDouble, e.g. 98.46 becomes 98.5.
             DecimalFormat df=new DecimalFormat(".#", DecimalFormatSymbols.getInstance(Locale.US));  
             mProgress = Double.parseDouble(df.format(mProgress));
             CldLog.i("------mProgress-----" + mProgress);
             CldHudUtils.setLastJvDLProgress((float)mProgress);
             // Schedules the next poll; getTaskInfo leads back here, so the loop repeats every two
             // seconds while running.
             handler.sendEmptyMessageDelayed(11 , 2000);
             sendBroadcast(TYPE_PROGRESS_UPDATE);
         }
    }; 
    
    /**
     * Must run before any task starts so status callbacks reach this service; onCreate calls it.
     */
    public void initDownloader() {
        CldDownloader.getInstance().setDownloadTaskStatusListener(cldDownloadTaskStatusListener);
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        mBinder = new LocalBinder();
        initDownloader();
        mCtx = CldNvBaseEnv.getAppContext();
    }
    
    public class LocalBinder extends Binder {
        public CldJVDownloadService getService() {
            return CldJVDownloadService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
    @Override
    
    public void onDestroy() {
        CldLog.i("-----------onDestroy----------");
        super.onDestroy();
    }
    
    @Override
    public boolean onUnbind(Intent intent) {
        CldLog.i("-------onUnbind-------");
        return super.onUnbind(intent);
    }
    
    /**
     * Runs on a new thread. It creates the download folder and builds the URL from the fixed base
     * plus fileName, saving to the same name under it. The createTask result is only logged;
     * progress arrives through the listener.
     */
    public void addJvDLTask(String fileName){
         final CnvDownFileInfo out_DownFileInfo = new CnvDownFileInfo();//假如使用BT，请直接粘贴种子文件地址，假如是用Http请输入相应的下载路径
         new Thread(){
             public void run() {
                 String path = CldNvBaseEnv.getAppPath() + "/download/";
                 CldDirectory.makeDir(path);
                out_DownFileInfo.NoCheck = 0;
                out_DownFileInfo.IsSupportBT = 0;
                out_DownFileInfo.URL = downFile + fileName;
                out_DownFileInfo.SaveFilePath = path + fileName;
                int result = CldDownloader.getInstance().createTask(out_DownFileInfo);
                CldLog.i("------result------" + result);
             }
         }.start();
     }
    
    //程序启动后开始下载
    public void autoStartJvDLTask(){
        setDownloadFile();
        // Resumes from the first row whose stored status is running, reloading all three names
        // from rows 1–3, and queues only if no callback has set mDownloaderStatus yet.
        for(int i = 1; i < 4;i++){
            int status = CldHudSqlHelper.getInstance().queryStatus(i);
            if(status != STATUS_RUNNING){
                continue;
            }else{
                mDownloadId = i;//标记任务下载起始id
                String jvName = CldHudSqlHelper.getInstance().queryName(1);
                jvFileName[0] = jvName;
                
                jvName = CldHudSqlHelper.getInstance().queryName(2);
                jvFileName[1] = jvName;
                
                jvName = CldHudSqlHelper.getInstance().queryName(3);
                jvFileName[2] = jvName;
                if(mDownloaderStatus == 0){
                    addJvDLTask(jvFileName[i - 1]);
                }
                break;
            }
        }
    }
    
    //开始下载
    public void startJvDLTask(){
        setDownloadFile();
        for(int i = 1; i < 4;i++){
            int status = CldHudSqlHelper.getInstance().queryStatus(i);
            // Paused or never-started rows (status 0) resume from that row and end the scan. A
            // succeeded row is reset to 0, mDownloadId is set to 1, file i is queued, and the scan
            // continues. Failed or running rows are skipped.
            if(status != STATUS_PAUSED && status != 0){
                if(status == STATUS_SUCCESS){
                    CldHudSqlHelper.getInstance().updateStatus(i, 0);
                    jvFileName[0] = "3828J0R_3826J0P.CDT";
                    jvFileName[1] = "3828J0R_3826J0P.CDX";
                    jvFileName[2] = "JVS_3828J0R.CLD";
                    mDownloadId = 1;//标记任务下载起始id
                    addJvDLTask(jvFileName[i - 1]);
                }
                continue;
            }else{
                mDownloadId = i;//标记任务下载起始id
                String jvName = CldHudSqlHelper.getInstance().queryName(1);
                jvFileName[0] = jvName;
                
                jvName = CldHudSqlHelper.getInstance().queryName(2);
                jvFileName[1] = jvName;
                
                jvName = CldHudSqlHelper.getInstance().queryName(3);
                jvFileName[2] = jvName;
                addJvDLTask(jvFileName[i - 1]);
                break;
            }
        }
    }
    
    //停止下载
    public void stopJvDLTask(){
        // Halts the shared downloader's current task.
        CldDownloader.getInstance().stop();
    }
    
    //删除下载任务
    public void deleteJvDLTask(){
        // Cancels the shared downloader's current task.
        CldDownloader.getInstance().cancel();
    }
    
    //清除已下载的jv数据及下载记录
    public void sendJvData(){
        // Removes the C730 folder, the three table rows and the stored status and progress, so a
        // later start begins from an empty record.
        String C730 = CldNvBaseEnv.getAppPath() + "/C730/";
        CldDirectory.removeDir(C730);
        CldHudSqlHelper.getInstance().delete(1);
        CldHudSqlHelper.getInstance().delete(2);
        CldHudSqlHelper.getInstance().delete(3);
        CldHudUtils.setLastJvDLStatus(0);
        CldHudUtils.setLastJvDLProgress(0);
        
    }
    
    private void setDownloadFile(){
        //获取文件版本号
        String jvTmp[] = CldHudUtils.getDownloadJvVer("download_jv_version").split("_");
        String str = jvTmp[0];
        jvFileName[0] = "3828J0R_3826J0P.CDT";
        jvFileName[1] = "3828J0R_3826J0P.CDX";
        jvFileName[2] = "JVS_3828J0R.CLD";
        
        //第一次使用，添加文件名
        if(CldHudSqlHelper.getInstance().isTabEmpty()){
            CldHudSqlHelper.getInstance().add(jvFileName[0]);
            CldHudSqlHelper.getInstance().add(jvFileName[1]);
            CldHudSqlHelper.getInstance().add(jvFileName[2]);
        }
    }
    
    /**
     * Sends ACTION_JV_DOWNLOAD with extra "jv_download" set to a TYPE_ value; mCtx is set in
     * onCreate, so this needs onCreate to have run.
     */
    private void sendBroadcast(int type){
        Intent intent = new Intent(ACTION_JV_DOWNLOAD);
        intent.putExtra("jv_download", type);
        mCtx.sendBroadcast(intent);
    }
    
}
