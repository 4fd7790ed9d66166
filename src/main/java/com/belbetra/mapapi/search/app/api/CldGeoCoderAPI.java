/*
 * Relays the inherited geocoder callbacks to two app-registered listeners, one for district
 * results and one shared by forward and reverse geocoding. District results pass through
 * unchanged, while geocode results are narrowed to the Cld result types and anything else is
 * delivered as null. Callbacks that arrive with no listener set are dropped, and destroy clears
 * both listeners before the base teardown.
 */
package com.belbetra.mapapi.search.app.api;

import com.belbetra.mapapi.search.app.model.CldGeoCodeResult;
import com.belbetra.mapapi.search.app.model.CldReverseGeoCodeResult;
import com.belbetra.mapapi.search.geocode.AbsGeoCodeResult;
import com.belbetra.mapapi.search.geocode.AbsGeoCoder;
import com.belbetra.mapapi.search.geocode.AbsReverseGeoCodeResult;
import com.belbetra.mapapi.search.geocode.DistrictResult;
import com.belbetra.mapapi.search.geocode.OnGetDistrictResultListener;

public class CldGeoCoderAPI extends AbsGeoCoder{

    private OnGetDistrictResultListener mDistrictResultListener;
    private CldOnGetGeoCoderResultListener mGeoCoderResultListener;

    /**
     * Private so instances come only from newInstance.
     */
    private CldGeoCoderAPI(){
        
    }
    /**
     * 构建一个地理编码搜索实例对象
     * @return
     */
    public static CldGeoCoderAPI newInstance(){
        return new CldGeoCoderAPI();
    }
    
    /**
     * 设置地理编码或反地理编码结果监听
     * @param mGeoCoderResultListener  地理编码或反地理编码结果监听
     */
    public void setOnGetGeoCodeResultListener(CldOnGetGeoCoderResultListener mGeoCoderResultListener){
        this.mGeoCoderResultListener = mGeoCoderResultListener;
    }
    
    /**
     * 设置地址区域搜索结果监听
     * @param mDistrictResultListener  地址区域搜索监听
     */
    public void setOnGetDistrictResultListener(OnGetDistrictResultListener mDistrictResultListener){
        this.mDistrictResultListener = mDistrictResultListener;
    }
    
    /**
    * 设置地址级别
    * @param addrLevel
    */
    public void setAddrLevel(int addrLevel) {
        // Writes the addrLevel field inherited from AbsGeoCoder, with no range check.
        this.addrLevel = addrLevel;
    }
    
    @Override
    protected void onGetDistrictResult(int error, DistrictResult result){
        if(mDistrictResultListener != null){
            // No type check here: the DistrictResult and error code are forwarded as given.
            mDistrictResultListener.onGetDistrictResult(error, result);
        }
    }

    @Override
    protected void onGetGeoCodeResult(AbsGeoCodeResult result) {
        if(mGeoCoderResultListener != null){
            // A null result or one of another AbsGeoCodeResult type reaches onGetGeoCodeResult as
            // null, so listeners must handle null for forward geocoding too.
            if(result != null && result instanceof CldGeoCodeResult){
                mGeoCoderResultListener.onGetGeoCodeResult((CldGeoCodeResult)result);
            }else {
                mGeoCoderResultListener.onGetGeoCodeResult(null);
            }
        }
    }

    /**
     * A null result, or any type other than CldReverseGeoCodeResult, is reported to
     * onGetReverseGeoCodeResult as null, so the listener must handle null.
     */
    @Override
    protected void onGetReverseGeoCodeResult(AbsReverseGeoCodeResult result) {
        if(mGeoCoderResultListener != null){
            if(result != null && result instanceof CldReverseGeoCodeResult){
                mGeoCoderResultListener.onGetReverseGeoCodeResult((CldReverseGeoCodeResult)result);
            }else {
                mGeoCoderResultListener.onGetReverseGeoCodeResult(null);
            }
        }
    }

    @Override
    public void destroy() {
        // After this, later callbacks find no listener and are ignored.
        mGeoCoderResultListener = null;
        mDistrictResultListener = null;
        super.destroy();
    }

}
