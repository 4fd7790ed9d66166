/*
 * Forwards delivery queries and change events from a lazily created shared instance to whichever
 * single listener was last registered through setListener; while none is registered, the query
 * methods return fixed fallbacks (false, null or "A") and the change notification is dropped.
 */
package com.belbetra.cm.util.hy;

import com.belbetra.nv.map.overlay.Overlay;
import com.belbetra.ols.module.delivery.bean.MtqDeliTaskDetail;

import java.util.ArrayList;

public class CldDeliLibUtil {
    private static CldDeliLibUtil   mCldDeliLibUtil;
    private IOnDeliListener         mIOnDeliListener;

    /**
     * Creates the instance on the first call and hands back that same object on every later call.
     */
    public static CldDeliLibUtil getInstance() {
        if(mCldDeliLibUtil == null) {
            mCldDeliLibUtil = new CldDeliLibUtil();
        }
        return mCldDeliLibUtil;
    }
    
    /**
     * Replaces any earlier listener; passing null sends every call back to its fallback.
     */
    public void setListener(IOnDeliListener mIOnDeliListener) {
        this.mIOnDeliListener = mIOnDeliListener;
    }

    public boolean isClickStoreHot(ArrayList<Overlay> mCoverlist) {
        if(mIOnDeliListener != null) {
            return mIOnDeliListener.isClickHot(mCoverlist);
        }
        return false;
    }
    
    public MtqDeliTaskDetail getmCldDeliTaskDetail() {
        if(mIOnDeliListener != null) {
            return mIOnDeliListener.onReturnDetail();
        }
        return null;
    }

    public void dealOnDeliChange(int changeType,String changeText) {
        if(mIOnDeliListener != null) {
            mIOnDeliListener.onLocDeliChange(changeType, changeText);
        }
    }

    public String getReturnModeName() {
        if(mIOnDeliListener != null) {
            return mIOnDeliListener.getReturnModeName();
        }
        return "A";
    }
    
    public interface IOnDeliListener {
        boolean isClickHot(ArrayList<Overlay> mCoverlist);
        MtqDeliTaskDetail onReturnDetail();
        void onLocDeliChange(int changeType,String changeText);
        String getReturnModeName();
    }
}
