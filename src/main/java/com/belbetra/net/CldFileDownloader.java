/*
 * Downloads a URL into a file in two phases. First a probe GET through HttpClient reads the
 * content length. Then a loop of ranged HttpURLConnection requests writes from the current
 * position, sleeps 3 s after a failed attempt and tries again. Progress goes out at most once per
 * second. The loop ends on stop(), after too many attempts without data, when mobile data runs
 * out, or when the non-Wi-Fi flow cap is passed. A static monitor keyed by the MD5 of the URL
 * counts fresh attempts per URL and refuses further ones. isStop, retryNmu and the callback are
 * instance fields shared with stop() and setCB(), so two downloads on one instance would
 * interfere.
 */
package com.belbetra.net;

import android.text.TextUtils;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.utils.CldAlg;
import com.belbetra.utils.CldTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class CldFileDownloader {
    
    private boolean isStop = false;
    
    /**
     * 60 * 1024 * 1024 = 62914560 bytes. It is compared with the bytes fetched during one
     * downloadFileSync call.
     */
    private static long mMaxNonWifiFlow = 60l*1024l*1024l;  //非Wifi最大连续下载流量限制，超过后进入非连续下载
    
    /**
     * Not cleared when a download starts; a successful read resets it to 0, so it counts attempts
     * since the last data.
     */
    private long retryNmu = 0;
    
    private ICldFileDownloadCallBack mDlCb = null;
    
    /**
     * Shared by all instances and changed through the synchronized checkUrl.
     */
    private static HashMap<String, MonitorItem> mReqMonitor = new HashMap<String, MonitorItem>();
    
    private static class MonitorItem {
        protected long count = 0;
        protected long size = 0;
    }
    
    public static void setMaxNonWifiFlow(long maxFlow) {
        mMaxNonWifiFlow = maxFlow;
    }
    
    public static long getMaxNonWifiFlow() {
        return mMaxNonWifiFlow;
    }
    
    /**
     * 下载文件,异步
     * 
     * @param strUrl    下载文件地址
     * @param strPath   保存文件的路径，若为目录，则使用网络上的文件名, 
     *                  若文件存在且isResume==false时,则替换原文件
     * @param isResume  是否断点续传
     * @param dlCb      回调接口         
     */
    public void downloadFile(final String strUrl, final String strPath,
    		final boolean isResume, final ICldFileDownloadCallBack dlCb) {

        // Returns at once; the outcome is reported only through the callback.
        CldTask.execute(new Runnable() {
            @Override
            public void run() {
                downloadFileSync(strUrl, strPath, isResume, dlCb);
            }
        });
    }

    public boolean downloadFileSync(String strUrl, String strPath, boolean isResume, ICldFileDownloadCallBack dlCb) {
        mDlCb = dlCb;
        if (TextUtils.isEmpty(strUrl) || TextUtils.isEmpty(strPath)) {
            if (mDlCb != null) {
                mDlCb.onFailure("download parameter error!");
            }
            return false;
        }
        // Only fresh downloads count an attempt; resumed downloads skip the repeat check.
        if (!isResume && !checkUrl(strUrl, 0, false)) {    //新建立（非断点续传）下载前检测重复下载情况
            if (mDlCb != null) {
                mDlCb.onFailure("file download repeat too much!");
            }
            return false;
        }
        // Cleared here so a stop() from an earlier download does not end this one.
        isStop = false;
        try {
            //默认5秒超时
            HttpClient lHttpClient = new DefaultHttpClient();
            lHttpClient.getParams().setParameter("http.useragent", "CldHttpV1.0");
            HttpParams params = lHttpClient.getParams();
            HttpConnectionParams.setConnectionTimeout(params, 5000);
            HttpConnectionParams.setSoTimeout(params, 5000);
            
            if (mDlCb != null) {
                mDlCb.onConnecting(false, "connecting to server...");
            }
            
            String strUrlHead = "";
            if (strUrl.startsWith("www") || !strUrl.contains("://")) {
                strUrlHead = "http://" + strUrl;
                CldLog.i("strUrl: " + strUrlHead);
            } else {
                strUrlHead = strUrl;
            }
            // The flow tag is taken from the URL as passed, not from the prefixed form.
            String reqTag = CldNetUtil.getUrlTag(strUrl);
            CldResponse.ICldNetworkFlow flowLis = CldHttpClient.getFlowListener();
            // 不调用openConnection, 简单计算传输的数据量
            long contentLen = 0;
            if (null != flowLis) {
                // The probe is reported as a fixed 256/256/100 entry rather than measured.
                flowLis.onResponse(256, 256, 100, strUrlHead);
            }
            HttpGet get = new HttpGet(strUrlHead);
            HttpResponse resp = lHttpClient.execute(get);
            int code = resp.getStatusLine().getStatusCode();
            // Only a status below 300 yields a length. Any other status leaves 0, and the check
            // below fails the download. The active call only records the size and does not count
            // an attempt.
            if (code < 300) {
                contentLen = resp.getEntity().getContentLength();
                checkUrl(strUrl, contentLen, true);
            }
            // The probe connection is dropped after the headers, so its body is never read.
            get.abort();
            lHttpClient.getConnectionManager().shutdown();
            // An unknown length (-1) fails here as well.
            if (contentLen <= 0) {
                CldLog.e("download error! code: " + code + ", url: " + strUrlHead);
                if (mDlCb != null) {
                    mDlCb.onFailure("download file size error! size: " + contentLen + ", statusCode: " + code);
                }
                return false;
            }
            byte[] buffer = new byte[4096];
            FileOutputStream fos = null;
            File ifile = new File(strPath);
            if (!ifile.exists()) {    			// 路径不存在,创建文件
                File file = ifile.getParentFile();
                if (file.exists() || file.mkdirs()) {
                    ifile.createNewFile();
                }
            } else {
                if (ifile.isDirectory()) {
                    // When the path is a directory, the name after the URL's last '/' is appended:
                    // dir and .../maps/a.dat give dir/a.dat.
                    String strFileName = strUrl.substring(strUrl.lastIndexOf("/") + 1);//取文件名
                    if (strPath.endsWith("/")) {
                        strPath = strPath + strFileName;
                    } else {
                        strPath = strPath + "/" + strFileName;
                    }
                    CldLog.i("save file: " + strPath);
                    ifile = new File(strPath);
                    ifile.createNewFile();
                }
            }
            
            //socket指针位置,初始值0
            long pos = 0;
            // Resuming starts at the local file length. A local file already as long as the
            // content skips the loop and reports success at once.
            if (isResume) {
                pos = ifile.length();           // 从本地文件长度处续传
                fos = new FileOutputStream(strPath, true);	//追加
            } else {
                fos = new FileOutputStream(strPath);	
            }

            URL url = new URL(strUrlHead);
            HttpURLConnection conn = null;
            int nReadSize = 0; 
            long flowSize = 0;
            long lastFlowSize = 0;
            long lastUpdateTime = 0;
            long start_time = System.currentTimeMillis();
            long nowTime = lastUpdateTime = start_time;
            while (pos < contentLen && !isStop) {
                InputStream inStream = null;
                try {
                    CldLog.d("try to get: " + strUrl);
                    if (retryNmu > 200) {    //重试次数过多,停止下载
                        isStop = true;
                    }
                    retryNmu++;
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestProperty("User-Agent", "CldHttpV1.0");
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    // Each pass asks for the rest of the file, e.g. pos 1000 sends "bytes=1000-".
                    conn.setRequestProperty("RANGE", "bytes=" + pos + "-");
                    inStream = conn.getInputStream();
                    // A resumed request answered without 206 means the server sent the whole file,
                    // so the file is truncated and writing restarts at 0.
                    if (pos > 0 && conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                        fos.close();
                        fos = new FileOutputStream(strPath);    //服务器不支持续传,重新下载
                        pos = 0;
                    }
                    while (true) {
                        nReadSize = inStream.read(buffer);
                        int ntype;
                        // A read that sets isStop still has its bytes written below; the next read
                        // leaves the loop.
                        if (nReadSize > 0 && pos < contentLen && !isStop) {
                        	ntype =CldPhoneNet.getNetworkType();
                        	if(2!=ntype){
                            if (CldNetUtil.isMoblieFlowExhausted()) {  //移动流量不足，停止下载
                                CldLog.e("Moblie Flow Exhausted!");
                                isStop = true;
                            }
                        	}
                            
                            // Past the cap without Wi-Fi, the download stops and can be continued
                            // later by resuming.
                            if (flowSize > getMaxNonWifiFlow() && !CldPhoneNet.isWifiConnected()) {  //非Wifi进入非连续下载
                                isStop = true;
                            }
                        } else {
                            // On end of stream or stop, the flow used so far is reported and the
                            // file flushed. The file closes only when complete or stopped;
                            // otherwise it stays open so the next ranged connection keeps
                            // appending.
                            if (null != inStream) {
                                inStream.close();
                            }
                            if (null != flowLis) {
                                flowLis.onResponse(0, flowSize, System.currentTimeMillis() - start_time, reqTag);
                            }
                            try {
                                fos.flush();
                                if (pos >= contentLen || isStop) {
                                    fos.close();
                                }
                            } catch (Exception e) {
                                CldLog.e("download error! exception: " + e.getMessage());
                                isStop = true;
                            }
                            break;
                        }
                        // Resetting after data makes the 200 limit count attempts in a row with no
                        // progress.
                        this.retryNmu = 0;          //重置为0
                        CldNetUtil.updateFlow(ntype, 0, nReadSize);
                        pos = pos + nReadSize;
                        flowSize = flowSize + nReadSize;
                        try {
                            CldLog.d("socket read: " + nReadSize + "," + flowSize);
                            fos.write(buffer, 0, nReadSize);	    // 写入文件
                            lastFlowSize = lastFlowSize + nReadSize;
                            if (mDlCb != null) {
                                nowTime = System.currentTimeMillis();
                                long nDiff = nowTime - lastUpdateTime;
                                if (nDiff > 1000) {
                                    // Bytes per second over the interval: 300000 bytes in 1500 ms
                                    // gives 200000.
                                    long speed = 1000 * lastFlowSize/nDiff;
                                    mDlCb.updateProgress(pos, contentLen, speed);
                                    lastUpdateTime = nowTime;
                                    lastFlowSize = 0;
                                }
                            }
                        } catch (Exception e) {
                            CldLog.e("download error! exception: " + e.getMessage());
                            isStop = true;
                        }
                    }
                } catch (FileNotFoundException e) {
                    CldLog.e("download error! exception: " + e.getMessage());
                    isStop = true;
                    break;
                } catch (Exception e) {
                    // Any other failure waits 3 s, reports a reconnect and retries from the
                    // current pos.
                    CldTask.sleep(3000L);
                    if (mDlCb != null) {
                        mDlCb.onConnecting(true, e.getMessage());
                    }
                }
            }
            if (mDlCb != null) {
                // Success needs pos to equal the content length exactly. A shortfall gives
                // onCancel only when stopped.
                if (pos == contentLen) {
                    mDlCb.onSuccess(flowSize, System.currentTimeMillis() - start_time);
                } else {
                    if (isStop) {
                        mDlCb.onCancel();
                    }
                }
            }
            
            if (pos == contentLen) {
                return true;
            }
        } catch (Exception e) {
            CldLog.e("download error! exception: " + e.getMessage());
            if (mDlCb != null) {
                mDlCb.onFailure("download error! exception: " + e.getMessage());
            }
            return false;
        }
        
        return false;
    }
    
    /**
     * 探测远程文件是否可用
     * @param remoteFileUrl 下载地址
     * @param host 请求头中的Host, 可为空
     * @return 地址可用则返回true, 否则返回false
     */
    public static boolean detectRemoteFile(String remoteFileUrl, String host) {
    	try {
    		URL url = new URL(remoteFileUrl);
    		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
    		conn.setRequestProperty("User-Agent", "CldHttpV1.0");
    		conn.setConnectTimeout(5000);
    		conn.setReadTimeout(5000);
    		if(!TextUtils.isEmpty(host)) {
    			conn.setRequestProperty("Host", host);
    		}
    		// Usable only if the server gives a positive Content-Length and the first read of up
    		// to 8 bytes returns data; any exception means unusable.
    		int totalLen = conn.getContentLength();
    		InputStream inputStream = conn.getInputStream();
    		int bufferSize = 8;
    		byte[] buffer = new byte[bufferSize];
    		int readLen = inputStream.read(buffer);
    		if (totalLen > 0 && readLen > 0)
    			return true;
    	}catch (Exception e){
    			CldLog.e("detect error! exception: " + e.getLocalizedMessage());
    	}
    	return false;
    }
    
    /**
     * 停止下载
     */
    public void stop() {
        // Takes effect at the next read check, so the chunk being read is still written.
        isStop = true;
    }
    
    /**
     * 设置回调
     */
    public void setCB(ICldFileDownloadCallBack dlCB) {
        mDlCb = dlCB;
    }
    
    
    /**
     * url下载次数检测，防止重复下载：
     * 下载次数超过10次，或无法获取有效的文件大小且已下载3次时，返回false
     * @param url
     * @param size 文件大小
     * @param active true时只更新文件大小，否则累加下载次数
     */
    private static synchronized boolean checkUrl(String url, long size, boolean active) {
        String key = CldAlg.getMd5(url.getBytes());
        MonitorItem item = mReqMonitor.get(key);
        if (null == item) {
            item = new MonitorItem();
            item.count = 1;
            item.size = size;
            mReqMonitor.put(key, item);
            
            return true;
        } else {
            // Refuses once count passes 10, or when no size was ever recorded and count reached 3.
            // Without a size, fresh calls give counts 1, 2, 3 and the fourth is refused; with a
            // size, the twelfth is refused. A refused active call is ignored by its caller, and an
            // active call on a new URL creates an entry with count 1.
            if (item.count > 10 || (item.size <= 0 && item.count >= 3)) {
                CldLog.e("file download repeat too much! url: " + url);
                return false;
            } else {
                if (active) {
                    item.size = size;
                } else {
                    item.count = item.count + 1;
                }
                
                mReqMonitor.put(key, item);
            }
        }
        
        return true;
    }
    
    /**
     * Clears every URL's count and size, so refused URLs can be fetched again.
     */
    public static void resetMonitor() {
        mReqMonitor.clear();
    }
}
