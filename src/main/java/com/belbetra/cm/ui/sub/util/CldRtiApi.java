/*
 * Singleton that forwards spic area requests to the CldKRtiAPI singleton. Results arrive only
 * through the listener each caller supplies. Some calls add fixed extra arguments: 5 for the area
 * list, 2 for the supported district list and 1 for the area image. No result is returned or kept
 * here.
 */
package com.belbetra.cm.ui.sub.util;

import com.belbetra.ols.module.rti.CldKRtiAPI;

public class CldRtiApi {
    private static CldRtiApi mRtiApi = new CldRtiApi();

    public static CldRtiApi getInstance() {
        return mRtiApi;
    }

    private CldRtiApi() {
    }

    /**
     * Requests the spic image for a whole city through getCitySpicImg.
     */
    public void getCitySpic(int distId,
            CldKRtiAPI.ICldGetSpicAreaImgListener mImgListener) {
        CldKRtiAPI.getInstance().getCitySpicImg(distId, mImgListener);
    }

    public void getSpicAreaList(int distId,
            CldKRtiAPI.ICldGetSpicAreaListListener mListener) {
        CldKRtiAPI.getInstance().getSpicAreaListByCity(distId, 5, mListener);
    }

    // 获取图块城市列表
    public void getSupCityList(CldKRtiAPI.ICldGetSpicDistListListener mpopCityListener) {
        CldKRtiAPI
                .getInstance()
                .getSupportDistList(2,
                        mpopCityListener);

    }

    // 获取实况图块地图的图片
    public void getSpicAreaImg(int distId, int spicId,
            CldKRtiAPI.ICldGetSpicAreaImgListener mImgListener) {
        CldKRtiAPI.getInstance().getSpicAreaImg(distId, spicId, 1, mImgListener);
    }

    public void getSpicAreaInfo(int distId, int spicID,
            CldKRtiAPI.ICldGetSpicAreaInfoListener spicAreaListener) {
        CldKRtiAPI.getInstance().getSpicAreaInfo(distId, spicID,
                spicAreaListener);
    }

}
