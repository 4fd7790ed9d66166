/*
 * Part of the XL download SDK (com.cyvolio.downloadplatforms) that is not in the tree; stands in
 * for the SDK's own record of a passed licence check, as CertificationPref keeps it.
 */
package com.cyvolio.downloadplatforms.entity;

public class CertificationInfo {
    private String mCertificationId;
    private String mPackageName;
    private String mAppName;
    private String mVersion;
    private long mPermissions;
    private long mVerifyTime;

    public String getCertificationId() {
        return mCertificationId;
    }

    public void setCertificationId(String certificationId) {
        mCertificationId = certificationId;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public String getAppName() {
        return mAppName;
    }

    public void setAppName(String appName) {
        mAppName = appName;
    }

    public String getVersion() {
        return mVersion;
    }

    public void setVersion(String version) {
        mVersion = version;
    }

    public long getPermissions() {
        return mPermissions;
    }

    public void setPermissions(long permissions) {
        mPermissions = permissions;
    }

    public long getVerifyTime() {
        return mVerifyTime;
    }

    public void setVerifyTime(long verifyTime) {
        mVerifyTime = verifyTime;
    }
}
