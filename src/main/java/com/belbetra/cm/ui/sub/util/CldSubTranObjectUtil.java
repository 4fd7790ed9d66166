/*
 * Static converters between spic area beans and subscription items. spicAreaToSSItem builds the
 * HPSSBItem that CldBlockSubApi calls take. spicAreaToSubItem builds the CldSubItemBean used for
 * navigation. subItemToAreaPicBean encodes an item's bitmap as PNG bytes. A null argument makes
 * each of them return null.
 */
package com.belbetra.cm.ui.sub.util;

import android.graphics.Bitmap;

import com.belbetra.ols.module.rti.bean.CldSpicAreaBean;
import com.belbetra.ols.module.rti.bean.CldSpicAreaPicBean;

import hmi.packages.HPDefine;
import hmi.packages.HPSubscribeAPI;

import java.io.ByteArrayOutputStream;

public class CldSubTranObjectUtil {
    public static HPSubscribeAPI.HPSSBItem spicAreaToSSItem(
            CldSpicAreaBean spicBean) {
        if (null == spicBean) {
            return null;
        }
        HPSubscribeAPI.HPSSBItem item = new HPSubscribeAPI.HPSSBItem();
        // The narrowing cast keeps only the low 16 bits of areaType, so values outside the short
        // range wrap around.
        item.iType = (short) spicBean.areaType;
        item.lCityID = spicBean.cityId;
        item.lDistrictID = spicBean.distId;
        item.lID = spicBean.areaId;
        item.uiName = spicBean.distName;
        HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
        wPoint.x = spicBean.centerX;
        wPoint.y = spicBean.centerY;
        item.wPoint = wPoint;
        return item;
    }

    public static CldSubItemBean spicAreaToSubItem(CldSpicAreaBean spicBean) {
        if (null == spicBean) {
            return null;

        }
        CldSubItemBean item = new CldSubItemBean();
        item.iType = (short) spicBean.areaType;
        item.lCityID = spicBean.cityId;
        item.uiName = spicBean.distName;
        item.lID = spicBean.areaId;
        // The value written here is replaced further down by distId, so the result carries distId
        // just as spicAreaToSSItem does.
        item.lDistrictID = spicBean.centerX;
        HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
        wPoint.x = spicBean.centerX;
        wPoint.y = spicBean.centerY;
        item.wPoint = wPoint;
        item.lDistrictID = spicBean.distId;

        return item;
    }

    public static CldSpicAreaPicBean subItemToAreaPicBean(CldSubItemBean item) {
        if (null == item) {
            return null;
        }
        CldSpicAreaPicBean spicAreaPicBean = new CldSpicAreaPicBean();
        spicAreaPicBean.areaId = item.lID;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // mBitMap must be set, since it is dereferenced without a check. PNG is lossless, so the
        // quality argument of 100 does not affect the output.
        item.mBitMap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        spicAreaPicBean.pic = baos.toByteArray();
        return spicAreaPicBean;
    }
}
