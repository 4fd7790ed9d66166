/*
 * Lazily created singleton that asks a registered listener whether truck parameters exist, and
 * turns a tap on map overlays into a message for the first tapped overlay carrying a given bundle
 * key. checkHasTruckParam can only return true after setListener has been called with a non-null
 * listener. The three click methods each scan the tapped overlays in list order under their own
 * key and send the first match through HFModesManager with their own message code.
 * isFillterLimitTime returns false.
 */
package com.belbetra.cm.util.hy;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.nv.map.overlay.Overlay;

import java.util.ArrayList;
import java.util.List;

public class CldHYLibUtil {
    /**
     * Created on the first getInstance call and reused afterwards; there is no way to reset it.
     */
    private static CldHYLibUtil mCldDeliLibUtil;
    private IOnTruckListener IOnTruckListener;

    public static CldHYLibUtil getInstance(){
        if(mCldDeliLibUtil == null){
            mCldDeliLibUtil = new CldHYLibUtil();
        }

        return mCldDeliLibUtil;
    }

    public void setListener(IOnTruckListener IOnTruckListener){
        this.IOnTruckListener = IOnTruckListener;
    }

    public boolean checkHasTruckParam(){
        // Without a registered listener the answer is false rather than a listener result.
        if(IOnTruckListener !=null){
            return IOnTruckListener.onCheckHasParam();
        }
        return false;
    }

    /**
     * 点击限行区
     * @return false:点击无效；true：已发送第一个限行区覆盖物
     */
    public boolean isClickLimit(ArrayList<Overlay> overlays) {
        if (overlays != null) {
            List<Overlay> result = new ArrayList<Overlay>();
            for (int i = 0; i < overlays.size(); i++) {
                Overlay item = overlays.get(i);
                // The -1 default stands for a missing key, so an overlay with no "limitindex" or
                // with -1 stored there is skipped; for bundles holding 3, nothing and 0, the first
                // and third overlays match.
                int cld_limit_no = item.getBundle().getInt("limitindex", -1);
                if (cld_limit_no != -1) {
                    result.add(item);
                }
            }
            // Only the first match in the tapped order is sent, and true means a message went out;
            // a null or unmatched list returns false and sends nothing.
            if (result.size() > 0) {
                HFModesManager.sendMessage(null, 2067, result.get(0), null);
                return true;
            }
        }
        return false;
    }

    /**
     * 点击友好路区
     * @return false:点击无效；true：已发送第一个友好路覆盖物
     */
    public boolean isClickRoad(ArrayList<Overlay> overlays) {
        if (overlays != null) {
            List<Overlay> result = new ArrayList<Overlay>();
            for (int i = 0; i < overlays.size(); i++) {
                Overlay item = overlays.get(i);
                // Same scan as isClickLimit, but keyed on "limitRoad" and sent with code 2068.
                int cld_limit_no = item.getBundle().getInt("limitRoad", -1);
                if (cld_limit_no != -1) {
                    result.add(item);
                }
            }
            if (result.size() > 0) {
                HFModesManager.sendMessage(null, 2068, result.get(0), null);
                return true;
            }
        }
        return false;
    }

    public boolean isClickCheck(ArrayList<Overlay> overlays) {
        if (overlays != null) {
            List<Overlay> result = new ArrayList<Overlay>();
            for (int i = 0; i < overlays.size(); i++) {
                Overlay item = overlays.get(i);
                // Same scan again, keyed on "limitCheck" and sent with code 2069.
                int cld_limit_no = item.getBundle().getInt("limitCheck", -1);
                if (cld_limit_no != -1) {
                    result.add(item);
                }
            }
            if (result.size() > 0) {
                HFModesManager.sendMessage(null, 2069, result.get(0), null);
                return true;
            }
        }
        return false;
    }

    /**
     * Supplied by the host through setListener; its answer is passed straight back by
     * checkHasTruckParam.
     */
    public interface IOnTruckListener{
        boolean onCheckHasParam();
    }


    //是否过滤限行
    public boolean isFillterLimitTime(){
        return false;
    }

}
