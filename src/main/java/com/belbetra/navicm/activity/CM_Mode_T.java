/*
 * Start screen with an accept button, a decline button and a mirrored image. initControls binds
 * both buttons to one click listener and installs MirrorReflect as the draw callback of imgMirror.
 * Each time imgMirror draws, the T_Layer layer is snapshotted through its drawing cache, flipped
 * vertically by createReflectionImageWithOrigin and painted over a black fill. Accept sets
 * CM_Mode_Map as the map mode class and opens CldModeA1; decline ends the process.
 */
package com.belbetra.navicm.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFBaseWidget.HFOnWidgetClickInterface;
import cnv.hf.widgets.HFBaseWidget.HFOnWidgetDrawInterface;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.cm.ui.base.BaseHFModeActivity;

/**
 * 功能描述：ＣＭ图标界面。
 */
public class CM_Mode_T extends BaseHFModeActivity {
    /**
     * Ids checked by the click listener; WIDGET_ID_COLOR is given to imgMirror, which gets no
     * listener.
     */
    private final static int WIDGET_ID_BTN_YES = 1;
    private final static int WIDGET_ID_BTN_NO = 2;
    private final static int WIDGET_ID_COLOR = 3;

    @Override
    protected String getModeName() {
        return "T.lay";
    }

    @Override
    protected boolean onInit() {
        initControls();
        return true;
    }

    /**
     * 获取图片的倒影（垂直翻转后的图片）
     * 
     * @param bitmap
     *            -- 源即原始图片
     * @return 倒影图片
     */
    public static Bitmap createReflectionImageWithOrigin(Bitmap bitmap) {
        // 图片的宽
        int width = bitmap.getWidth();
        // 图片的高
        int height = bitmap.getHeight();
        // 定义矩阵（缩放）
        Matrix matrix = new Matrix();
        // 垂直翻转，实现倒影效果
        matrix.preScale(1, -1);
        // 获取翻转后的图片
        Bitmap reflectionImage = Bitmap.createBitmap(bitmap, 0, 0, width,
                height, matrix, false);
        // 建立一个空的bitmap
        Bitmap bitmapWithReflection = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        // Only the flipped copy is drawn, so the result has the source's size and no original
        // part. For a height of 100, source row 0 ends up at row 99.
        Canvas canvas = new Canvas(bitmapWithReflection);
        // 把倒影图片放到画布上
        canvas.drawBitmap(reflectionImage, 0, 0, null);
        // 返回已经绘画好的bitmap
        return bitmapWithReflection;
    }

    /**
     * 功能描述：初始化CM界面控件
     * 
     */
    private boolean initControls() {
        HMIOnCtrlClickListener onClickListener = new HMIOnCtrlClickListener();
        HMIModeUtils.initControl(WIDGET_ID_BTN_YES, this, "btnAccept",
                onClickListener, true, true);
        HMIModeUtils.initControl(WIDGET_ID_BTN_NO, this, "btnNo",
                onClickListener, true, true);
        // imgMirror is bound with a null listener because it is only drawn, not clicked.
        HMIModeUtils.initControl(WIDGET_ID_COLOR, this, "imgMirror", null,
                true, true);
        // 寻找图片
        HFImageWidget widget = (HFImageWidget) HMIModeUtils.findWidgetByName(
                this, "imgMirror");
        if (widget == null) {
        } else {
            // The reflection is drawn only if imgMirror is found in the layout.
            widget.setOnDrawListener(new MirrorReflect());
        }
        HFExpandableListWidget widget2 = (HFExpandableListWidget) HMIModeUtils.findWidgetByName(
                this, "ListBox1");
       
        return true;
    }

    private class HMIOnCtrlClickListener implements HFOnWidgetClickInterface {
        public void onClick(HFBaseWidget sender) {
            int id = sender.getId();
            switch (id) {

            case WIDGET_ID_BTN_YES:
                // The map mode class is set before CldModeA1 is created.
                HFModesManager.setMapModeClass(CM_Mode_Map.class);
                HFModesManager.createMode(CldModeA1.class, true, 0);
                break;

            case WIDGET_ID_BTN_NO:
                // Ends the whole process, not just this mode.
                System.exit(0);
                break;
            }
        }
    }

    /**
     * 功能描述：imgMirror 的onDraw事件回调类，绘制 T_Layer 的倒影
     */
    public class MirrorReflect implements HFOnWidgetDrawInterface {

            public boolean onDraw(HFBaseWidget sender, Canvas canvas) {
            	HFButtonWidget button = (HFButtonWidget)HMIModeUtils.findWidgetByName(CM_Mode_T.this, "btnAccept");
            	HFLayerWidget layer = CM_Mode_T.this.findLayerByName("T_Layer");
           	View view = (View)layer;
            	// Focus and pressed state are cleared so the snapshot shows the layer without
            	// highlight.
            	view.clearFocus();
            	view.setPressed(false);
            	     // Caching is forced on and the background colour set to 0 for the snapshot;
            	     // both settings are saved here and restored at the end.
            	     boolean willNotCache = view.willNotCacheDrawing();
            	     view.setWillNotCacheDrawing(false);
            	     int color = view.getDrawingCacheBackgroundColor();
            	     view.setDrawingCacheBackgroundColor(0);
            	     // A cache built with a non-zero background colour is dropped so the rebuild
            	     // uses the colour 0 set above.
            	     if (color != 0) {
            	        view.destroyDrawingCache();
            	     }
            	     view.buildDrawingCache();
            	     // getDrawingCache can return null, for example for a zero-size view, and in
            	     // that case nothing is painted.
            	     Bitmap cacheBitmap = view.getDrawingCache();
            	     if (cacheBitmap != null) {
            	          Bitmap bm = createReflectionImageWithOrigin(cacheBitmap);
            	          // The canvas is filled black first, then the flipped snapshot is drawn
            	          // at its top-left corner.
            	          canvas.drawColor(Color.BLACK);
            	          canvas.drawBitmap(bm, 0, 0, new Paint());
            	     }
            	     // The cache is freed after every draw, so each frame builds a new snapshot of
            	     // the layer.
            	     view.destroyDrawingCache();
            	     view.setWillNotCacheDrawing(willNotCache);
            	     view.setDrawingCacheBackgroundColor(color);
                return false;
            }
        }

    
}
