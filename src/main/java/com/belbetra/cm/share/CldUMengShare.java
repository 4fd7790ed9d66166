package com.belbetra.cm.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.umeng.socialize.controller.UMSocialService;

/**
 * Share through the UMeng share service. The service is not part of this build, so every share
 * only tells the user that sharing is not available.
 */
public class CldUMengShare {

    /** Shares a position: name, K code, area and an optional picture. */
    public CldUMengShare(Context context, UMSocialService controller, String name, String kcode, String area,
            Bitmap bitmap) {
        notAvailable(context);
    }

    /** Shares a web page. */
    public CldUMengShare(Context context, String content, String url) {
        notAvailable(context);
    }

    /** Shares the app. */
    public CldUMengShare(Context context, UMSocialService controller) {
        notAvailable(context);
    }

    private static void notAvailable(Context context) {
        if (context != null) {
            Toast.makeText(context, "分享服务暂不可用", Toast.LENGTH_SHORT).show();
        }
    }
}
