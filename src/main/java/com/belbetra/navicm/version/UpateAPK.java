/*
 * Downloads the upgrade package on a background thread and opens the system installer when it is
 * complete. downFile records the context, handler and target path under the app download folder.
 * The thread then asks for the content length and streams the body into the file, resuming with a
 * Range header after a dropped connection. Progress lives in public fields that the caller's
 * handler reads, and the caller stops the thread by setting isStop. Every message reaches the
 * handler one second late: 0 for failure, 1 to start progress updates, 2 on completion.
 */
package com.belbetra.navicm.version;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;

import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class UpateAPK {
    private Context context;
    /**
     * Written by the download thread and read by the caller's handler; it is also the offset for
     * the next Range request.
     */
    public long downLoadFileSize = 0; // 已下载的文件大小
    /**
     * Content length from the first request, and 0 until that request answers.
     */
    public long fileSize = 0; // 下载文件的总大小
    public String SDCardPath = ""; // 存储卡路径
    public String filePath = ""; // 文件路径
    public boolean UpdateStatus = false; // 下载状态
    public String UpdateFileName = ""; // 下载文件名
    public Handler updateHandler = null; // 发送消息的Handler
    /**
     * Set by the caller to end the download loops; when it is set, down() skips the installer.
     */
    public  boolean isStop = false; // 下载线程中止变量标记

    /**
     * Sets the context, path and handler before the thread starts, since both the thread and the
     * install step read them.
     */
    public void downFile(Context cx, Handler updateHand, String url) {
        context = cx;
        SDCardPath = NaviAppCtx.getAppDownloadFilePath();
        UpdateFileName = NaviAppCtx.getNaviApkFileName();
        filePath = SDCardPath+"/"+UpdateFileName;
        updateHandler = updateHand;

        
        downFile(url);
    }
    

    private void downFile(final String url) {
        new Thread() {
            @Override
            public void run() {
                try {
                    HttpClient client = new DefaultHttpClient();
                    client.getParams().setParameter(CoreProtocolPNames.USER_AGENT,
                            "CldNaviCM");
                    // 设置网络连接超时为3s，设置数据获取超时5s
                    HttpParams httpParams = client.getParams();
                    HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
                    HttpConnectionParams.setSoTimeout(httpParams, 5000);
                    String strUrl = url;
                    // A bare host beginning with www gets an http scheme, so that both HttpGet and
                    // URL accept it.
                    if (url.startsWith("www")) {
                        strUrl = "http://" + url;
                    }
                    HttpGet get = new HttpGet(strUrl);
                    HttpResponse response = client.execute(get);
                    HttpEntity entity = response.getEntity();
                    fileSize = entity.getContentLength();
                    // A missing or zero length fails at once; otherwise message 1 starts the
                    // caller's once-a-second progress loop.
                    if (fileSize <= 0 ) {
                        sendMsg(0);
                        return;
                    } else {
                        sendMsg(1);
                    }
                    InputStream is = null;
                    byte[] buf = new byte[1024];
                    int ch = -1;
                    File file = new File(SDCardPath, UpdateFileName);
                    FileOutputStream fileOutputStream = new FileOutputStream(file);

                    URL r_url = new URL(strUrl);
                    HttpURLConnection httpConnection = null;

                    // Each pass opens a new connection, so after a mid-transfer drop the next pass
                    // resumes from downLoadFileSize, e.g. with fileSize 1,000 and a drop after 600
                    // bytes the next request asks for bytes=600-.
                    while ((downLoadFileSize < fileSize) && !isStop) {
                        // Where this pass began, so the catch below can tell whether the pass read
                        // anything.
                        long startSize = downLoadFileSize;
                        try {
                            httpConnection = (HttpURLConnection)r_url.openConnection();
                            httpConnection.setRequestProperty("User-Agent", "CldNaviCM");
                            // 从已下载的位置继续下载
                            String sProperty = "bytes=" + downLoadFileSize + "-";
                            httpConnection.setRequestProperty("RANGE", sProperty);
                            is = httpConnection.getInputStream();
                            // A 206 reply means the range was honoured; any other reply while
                            // resuming means the whole body is coming, so the file is truncated
                            // and the count restarts at 0.
                            if (downLoadFileSize > 0 && httpConnection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                                fileOutputStream.close();
                                fileOutputStream = new FileOutputStream(file);    // 服务器不支持续传,重新下载
                                downLoadFileSize = 0;
                            }
                            // Reading stops at the known length, on isStop, or when the stream
                            // ends.
                            while (  (downLoadFileSize < fileSize) && !isStop
                                    && (ch = is.read(buf, 0, 1024)) > 0) {
                                fileOutputStream.write(buf, 0, ch);
                                downLoadFileSize += ch;
                            }
                            fileOutputStream.flush();
                            // 连接中断时保留文件继续下载，完成或中止后才关闭
                            if (downLoadFileSize >= fileSize || isStop) {
                                // down() also runs after a stop, but then it only removes the
                                // progress messages.
                                fileOutputStream.close();
                                down();
                            }
                        } catch (Exception e) {
                            // A pass that read nothing ends the download as a failure, while one
                            // that read bytes lets the outer loop retry; e.g. after 600 bytes,
                            // startSize 0 differs and the loop retries, but a second pass failing
                            // at 600 rethrows.
                            if (downLoadFileSize == startSize) {
                                if (is != null) {
                                    is.close();
                                }
                                fileOutputStream.close();
                                throw e;
                            }
                        }
                        if (is != null) {
                            is.close();
                        }
                    }
                    
                } catch (Exception e) {
                    // The failure is handed to the handler's thread, which sends message 0 one
                    // second later.
                    updateHandler.post(new Runnable() {
                        
                        @Override
                        public void run() {
                            sendMsg(0);                            
                        }
                    });
                }
               
            }

        }.start();

    }
    
    private void sendMsg(int flag){
        Message msg = new Message();
        msg.what = flag;
        // Every message is delayed by one second, which also sets the one-second cadence of the
        // progress loop.
        updateHandler.sendMessageDelayed(msg, 1000);
    }

    private void down() {
        // Runs on the handler's thread; message 1 is removed whether or not the download was
        // stopped.
        updateHandler.post(new Runnable() {
            public void run() {
                if(!isStop){
                    sendMsg(2);
                    update();
                }
                updateHandler.removeMessages(1);
            }
        });
    }

    private void update() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // From Android N a file URI cannot be passed to another app, so a FileProvider content URI
        // with a read grant is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(FileProvider.getUriForFile(context, "cld.navi.mainframe.fileprovider",
                    new File(SDCardPath, UpdateFileName)), "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(new File(SDCardPath, UpdateFileName)),
                    "application/vnd.android.package-archive");
        }
        // NEW_TASK allows starting from any context, but the context is then cast to Activity, so
        // downFile must have been given an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        ((Activity)context).overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
        ((Activity)context).finish();
        // Restores the voice playback that was switched off when the progress dialog opened.
        HMIModeUtils.isPlayVoice = true;
    }
}
