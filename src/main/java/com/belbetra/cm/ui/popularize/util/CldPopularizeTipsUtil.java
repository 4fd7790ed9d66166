/*
 * Loads an activity image as a Bitmap, using a file cache keyed by the URL. A URL already on disk
 * is decoded at once on the caller's thread. Otherwise CldFileDownloader fetches it to the same
 * path, and the listener receives the decoded bitmap on success or null on failure. An empty URL
 * or null context returns without calling the listener.
 */
package com.belbetra.cm.ui.popularize.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.log.CldLog;
import com.belbetra.net.CldFileDownloader;
import com.belbetra.net.ICldFileDownloadCallBack;
import com.belbetra.nv.env.CldNvBaseEnv;

import java.io.File;

public class CldPopularizeTipsUtil {

    //Load图片
    public static void loadImage(String url, Context context, ImageLoadListener callback) {
        if(TextUtils.isEmpty(url) || context == null){
            return;
        }

        String fileKey = url.substring(url.indexOf("://") + 3).replaceAll("://|/", "_");
        final String filePath;
        // Prefers the external cache dir and falls back to CldNvBaseEnv.getAppPath(); the same
        // choice decides both where the cache is checked and where the download is written.
        if (context.getExternalCacheDir() != null && context.getExternalCacheDir().getAbsolutePath() != null) {
            filePath = context.getExternalCacheDir().getAbsolutePath() + File.separator + fileKey;
        } else {
            filePath = CldNvBaseEnv.getAppPath() + File.separator + fileKey;
        }
        CldLog.i("CldPopularizeTipsUtil", "filePath = " + filePath);
        File file = new File(filePath);
        // An existing file is used as is, with no check of its size or age.
        if (file.exists()) {
            if(callback != null){
                callback.onLoadDrawable(BitmapFactory.decodeFile(filePath));
            }
            return;
        }
        CldFileDownloader downloader = new CldFileDownloader();
        downloader.downloadFile(url, filePath, false, new ICldFileDownloadCallBack() {

            @Override
            public void onSuccess(long fileSize, long speed) {
                CldLog.w("CldPopularizeTipsUtil", "load image succeed");
                if (callback != null) {
                    Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                    callback.onLoadDrawable(bitmap);
                }

            }

            @Override
            public void updateProgress(long totalBytes, long hasDownloadBytes, long speed) {

            }

            @Override
            public void onFailure(String strMsg) {
                CldLog.w("CldPopularizeTipsUtil", "load image failed \uff1a" + strMsg);
                // Calls CldProgress.cancelProgress before handing null to the listener, so a
                // caller can treat null as a failed load.
                CldProgress.cancelProgress();

                if (callback != null) {
                    callback.onLoadDrawable(null);
                }
            }

            @Override
            public void onCancel() {
                CldLog.w("CldPopularizeTipsUtil", "load image canceled");
            }

            @Override
            public void onConnecting(boolean arg0, String arg1) {
            }
        });
    }

    public interface ImageLoadListener {
        public void onLoadDrawable(Bitmap bmp);
    }

}
