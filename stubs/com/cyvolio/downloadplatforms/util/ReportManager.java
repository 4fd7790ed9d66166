/*
 * Stand-in for the XL download SDK's usage reporting (analytics sent to the SDK maker): reports
 * nothing.
 */
package com.cyvolio.downloadplatforms.util;

import android.content.Context;

public class ReportManager {
    private static ReportManager sInstance;

    public static synchronized ReportManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ReportManager();
        }
        return sInstance;
    }

    public void init() {
    }

    public void reportInstall(String apiKey) {
    }

    public void onNetworkChanged() {
    }

    public void reportInit(String certificationId, String packageName, String appName, String version) {
    }

    public void reportTaskCreated(String certificationId, String appName, String url) {
    }
}
