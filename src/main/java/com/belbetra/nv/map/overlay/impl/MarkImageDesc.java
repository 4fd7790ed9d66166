/*
 * Holds a marker's image as a resource id, Bitmap or BitmapDrawable, and reports its native size.
 * A View given as the image is rendered once into a Bitmap through OverlayUtils and kept as the
 * layout. MapMarker uses getImageSize and the image's type to place and scale the marker.
 */
package com.belbetra.nv.map.overlay.impl;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.belbetra.nv.env.CldNvBaseEnv;

import hmi.facades.HWPicresAPI;
import hmi.packages.HPDefine;

/**
 * 标注图片描述：图片资源id(Integer)、Bitmap或BitmapDrawable，View转成Bitmap保存
 */
public class MarkImageDesc {
    private Object mImageData;
    // 生成图片的View，改动后可重新设置
    private View mLayout;

    public Object getImageData() {
        return mImageData;
    }

    public MarkImageDesc setImageData(Object imageData) {
        // Cleared first so that a non-View image drops any layout left from an earlier View. The
        // stored bitmap is a snapshot, so later View changes need another setImageData call.
        mLayout = null;
        if (imageData instanceof View) {
            mLayout = (View) imageData;
            imageData = OverlayUtils.loadBitmapFromView(mLayout);
        }
        mImageData = imageData;
        return this;
    }

    public MarkImageDesc setImageData(View view, int width, int height) {
        mLayout = view;
        mImageData = OverlayUtils.loadBitmapFromView(view, width, height);
        return this;
    }

    View getLayout() {
        return mLayout;
    }

    /** 图片原始大小，未知时返回null */
    public HPDefine.HPSize getImageSize() {
        // Integer ids are sized through the picture resource API; any other type, including null,
        // leaves bitmap null and yields null.
        Bitmap bitmap = null;
        if (mImageData instanceof Integer) {
            HWPicresAPI picresAPI = CldNvBaseEnv.getHpSysEnv().getPicresAPI();
            if (picresAPI == null) {
                return null;
            }
            HWPicresAPI.HWPRImage image = picresAPI.getImageInfoByUId((Integer) mImageData);
            if (image == null) {
                return null;
            }
            return new HPDefine.HPSize(image.getWidth(), image.getHeight());
        } else if (mImageData instanceof Bitmap) {
            bitmap = (Bitmap) mImageData;
        } else if (mImageData instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) mImageData).getBitmap();
        }
        if (bitmap == null) {
            return null;
        }
        return new HPDefine.HPSize(bitmap.getWidth(), bitmap.getHeight());
    }
}
