/*
 * Part of the XL download SDK (com.cyvolio.downloadplatforms) that is not in the tree; stands in
 * for the SDK's own store of the last passed licence check (shared preferences).
 */
package com.cyvolio.downloadplatforms;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyvolio.downloadplatforms.entity.CertificationInfo;

public class CertificationPref {
    private static final String PREF_NAME = "xl_certification";
    private final SharedPreferences mPref;

    public CertificationPref(Context context) {
        mPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /** @return the stored check, or null if none passed yet */
    public CertificationInfo getCertificationInfo() {
        String id = mPref.getString("certificationId", null);
        if (id == null) {
            return null;
        }
        CertificationInfo info = new CertificationInfo();
        info.setCertificationId(id);
        info.setPackageName(mPref.getString("packageName", null));
        info.setAppName(mPref.getString("appName", null));
        info.setVersion(mPref.getString("version", null));
        info.setPermissions(mPref.getLong("permissions", 0));
        info.setVerifyTime(mPref.getLong("verifyTime", 0));
        return info;
    }

    public void saveCertificationInfo(CertificationInfo info) {
        mPref.edit().putString("certificationId", info.getCertificationId())
                .putString("packageName", info.getPackageName())
                .putString("appName", info.getAppName())
                .putString("version", info.getVersion())
                .putLong("permissions", info.getPermissions())
                .putLong("verifyTime", info.getVerifyTime()).commit();
    }

    public void updateVersion(String version) {
        mPref.edit().putString("version", version).commit();
    }
}
