package com.belbetra.navicm.appframe;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import cld.navi.mainframe.R;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeWidget;
import com.belbetra.log.CldLog;
import com.belbetra.navicm.activity.CM_Mode_A4;
import hmi.packages.HPDefine;
import hmi.packages.HPGraphicAPI;
import hmi.packages.HPGuidanceAPI;

public class HMIMapSurround {
    
    
    /** *
     * 图片类型：
     * 1 置换成32位位图数据；
     * 2 png；
     * 3 jpg
     * **/
    private static Bitmap getJVImage(final HFModeWidget pobjMode, HPGuidanceAPI.HPGDInfo in_pGDInfo, int blArrow) {
        Bitmap jvImage = null;
        try {
            // Type 0 means there is no junction view, so null is returned without querying the
            // engine.
            if (in_pGDInfo.getJv().getType() != 0) {
                HPDefine.HPLongResult in_out_lpDataSize = new HPDefine.HPLongResult();
                // The size is passed in and read back after the call; cases 2 and 3 use the
                // returned value as the number of bytes to decode.
                in_out_lpDataSize.setData(1440000);
                HPDefine.HPLongResult in_out_pblDay = new HPDefine.HPLongResult();
                in_out_pblDay.setData(1);
                HPDefine.HPLongResult out_peImageType = new HPDefine.HPLongResult();
                HPDefine.HPLongResult out_pImageWidth = new HPDefine.HPLongResult();
                HPDefine.HPLongResult out_pImageHeigth = new HPDefine.HPLongResult();

                HPGuidanceAPI pGdApi = pobjMode.getSysEnv().getGuidanceAPI();
                HPGraphicAPI pGhApi = pobjMode.getSysEnv().getGraphicAPI();
                if (pobjMode instanceof CM_Mode_A4) {
                    CM_Mode_A4 A4Mode = (CM_Mode_A4) pobjMode;
                    // Both shared buffers on the mode must be allocated; otherwise no image is
                    // produced.
                    if (A4Mode.pbdesImageData != null && A4Mode.pbsrcImageData != null) {
                        int ret = 0;
                        ret = pGdApi.getJVImageData(A4Mode.pbsrcImageData, in_out_lpDataSize, blArrow, in_out_pblDay, 
                               out_peImageType, out_pImageWidth,out_pImageHeigth);
                        if (ret != 0) {
                           return null;
                        }
                        // A non-positive size or image type is treated as no image.
                        if(in_out_lpDataSize.getData()<=0||out_peImageType.getData()<=0){
                        	return null;
                        }
                        // Type 1 is raw pixel data that is converted into the 32-bit buffer; types
                        // 2 and 3 are encoded PNG and JPG bytes decoded straight from the source
                        // buffer. Any other type yields null.
                        switch (out_peImageType.getData()) {
                        case 1:
                            {
                                CldLog.i("A4JV", "out_pImageWidth.getData()" + out_pImageWidth.getData());
                                CldLog.i("A4JV", "out_pImageHeigth.getData()" + out_pImageHeigth.getData());
                                ret = pGhApi.copy16To32(A4Mode.pbsrcImageData, out_pImageWidth.getData(), 
                                       out_pImageHeigth.getData(), A4Mode.pbdesImageData);
                                if (ret == 0) {
                                    if (blArrow == 1) {
                                        // Pixels are forced fully opaque; in arrow mode a pixel
                                        // whose value is exactly 248 is left as is, so its alpha
                                        // stays 0 and it renders transparent over the background
                                        // image. The buffer must hold at least width * height
                                        // ints.
                                        for (int i = 0; i < out_pImageWidth.getData() * out_pImageHeigth.getData(); i++) {
                                            if(A4Mode.pbdesImageData[i] != 248)
                                            	A4Mode.pbdesImageData[i] |= 0xFF000000;
                                        }
                                    } else {
                                        for (int i = 0; i < out_pImageWidth.getData()
                                                * out_pImageHeigth.getData(); i++) {
                                            A4Mode.pbdesImageData[i] |= 0xFF000000;
                                        }
                                    }
                                    jvImage = Bitmap.createBitmap(A4Mode.pbdesImageData, out_pImageWidth.getData(),
                                            out_pImageHeigth.getData(), Bitmap.Config.ARGB_8888); //ARGB_8888                                   
                                }
                            }
                            break;
                        case 2:
                        	jvImage = BitmapFactory.decodeByteArray(A4Mode.pbsrcImageData, 0, in_out_lpDataSize.getData());
                            break;
                        case 3:
                        	jvImage = BitmapFactory.decodeByteArray(A4Mode.pbsrcImageData, 0, in_out_lpDataSize.getData());
                            break;
                        default:
                            break;
                        }
                    }
                }
            }
        }
        catch (Exception e) {

        }
        return jvImage;
    }
    
    public static void drawJVNextRoadName(final HFModeWidget pobjMode, HPGuidanceAPI.HPGDInfo in_pGDInfo, int in_iFullJV){
    	 CldLog.i("A4JV", "drawJVNextRoadName");
    	if (pobjMode == null) {
            return;
        }

    	HFLayerWidget layerWidget = null;
    	HFLabelWidget pLabel = null;
        // A non-zero in_iFullJV finds no widget, so nothing is drawn. Modes A1 and A2 use the
        // layer; A4 uses the label and image.
        if(in_iFullJV == 0){
            if("A2".equals(pobjMode.getName())|| "A1".equals(pobjMode.getName())){
            	layerWidget = HMIModeUtils.findLayerById(pobjMode, 100233);
            }else if("A4".equals(pobjMode.getName())){
            	pLabel = (HFLabelWidget) HMIModeUtils.findWidgetById(pobjMode, 100295);
            }
        }
        CldLog.i("A4JV", "in_pGDInfo.getJv().getType() "+ in_pGDInfo.getJv().getNumber());
        if(layerWidget == null && pLabel != null && in_pGDInfo.getJv().getNumber()>0){
            showNextRoadName(in_pGDInfo, (TextView) pLabel.getObject());
            CldLog.i("A4JV", "in_pGDInfo.getJv().getType() "+ in_pGDInfo.getJv().getType());
           if(in_pGDInfo.getJv().getType() != 0){
        	   HFImageWidget imageview = (HFImageWidget) HMIModeUtils.findWidgetById(pobjMode, 100291);
        	   // The background is fetched with blArrow 0 and the arrow with 1. The arrow is only
        	   // requested when a background exists.
        	   Bitmap jvBg = getJVImage(pobjMode, in_pGDInfo, 0);
        	   CldLog.i("A4JV", "getJVImage");
        	   if(jvBg != null && imageview != null){
        		   Bitmap jvJt = getJVImage(pobjMode, in_pGDInfo, 1);
        		   // With an arrow, it is drawn as the image over the background. Without one, the
        		   // background itself becomes the image and any earlier background is cleared.
        		   if(jvJt != null){
        			   ((ImageView) imageview.getObject()).setScaleType(ImageView.ScaleType.FIT_XY);
        			   ((ImageView) imageview.getObject()).setImageBitmap(jvJt);
        			   ((ImageView) imageview.getObject()).setBackgroundDrawable(new BitmapDrawable(jvBg));
        		   }else{
        			   ((ImageView) imageview.getObject()).setImageBitmap(jvBg);
        			   ((ImageView) imageview.getObject()).setScaleType(ImageView.ScaleType.FIT_XY);
        			   ((ImageView) imageview.getObject()).setBackgroundDrawable(null);
        		   }
        	   }
           }
        }else if(layerWidget != null){
           if (layerWidget != null) {

               // The layout is inflated only into an empty layer, so later calls reuse the same
               // views.
               if (layerWidget.getChildCount() == 0 && pobjMode.getContext() != null) {

                   LayoutInflater.from(pobjMode.getContext()).inflate(R.layout.induced, layerWidget);

               }

               TextView loadIcon = (TextView) layerWidget.findViewById(R.id.loadIcon);

               TextView loadName = (TextView) layerWidget.findViewById(R.id.loadName);

               TextView loadName1 = (TextView) layerWidget.findViewById(R.id.loadName1);

               if (loadIcon != null && loadName != null && loadName1 != null) {
                   // Every field is cleared first so values from the previous junction never
                   // remain.
                   loadIcon.setText("");
                   loadIcon.setBackgroundDrawable(null);
                   loadName.setText("");
                   loadName1.setText("");
                   if (pobjMode.getContext() != null) {
                       // The smaller of the two scale factors is used so text keeps its
                       // proportions on either axis.
                       float scale = Math.min(pobjMode.getXScaleFactor(), pobjMode.getYScaleFactor());
                       loadIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                               pobjMode.getContext().getResources().getDimension(R.dimen.icon_text_size) * scale);
                       loadName.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                               pobjMode.getContext().getResources().getDimension(R.dimen.loadname_text_size) * scale);
                       loadName1.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                               pobjMode.getContext().getResources().getDimension(R.dimen.loadname_text_size) * scale);
                   }

                   String roadNo = in_pGDInfo.getJv().getPinInfo(0).getRoadNo();
                   if (!TextUtils.isEmpty(roadNo)) {
                       if (roadNo.substring(0, 1).equals("G")) {
                           loadIcon.setBackgroundResource(R.drawable.g42110);
                       }
                       else {
                           loadIcon.setBackgroundResource(R.drawable.s42100);
                       }
                       SpannableString span = new SpannableString(roadNo);

                       // Long G numbers shrink everything from index 3 to 70%. For example,
                       // "G4201" shows "G42" at full size and "01" smaller.
                       if (roadNo.trim().length() > 4 && roadNo.substring(0, 1).equals("G")) {
                           span.setSpan(new RelativeSizeSpan((float) 0.7), 3, roadNo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                           loadIcon.setText(span);
                       }
                       else if (roadNo.contains("W") || roadNo.substring(roadNo.length() - 1, roadNo.length()).equals("S")
                               || roadNo.contains("N") || roadNo.contains("E")) {
                           span.setSpan(new RelativeSizeSpan((float) 0.7), roadNo.length() - 1, roadNo.length(),
                                   Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                           loadIcon.setText(span);
                       }
                       else {
                           loadIcon.setText(roadNo);
                       }

                       // With a road number the name goes in loadName; without one it goes in
                       // loadName1.
                       showNextRoadName(in_pGDInfo, loadName);

                   }
                   else {
                       showNextRoadName(in_pGDInfo, loadName1);
                   }
               }
           }
        }
    }
    
    private static void showNextRoadName(HPGuidanceAPI.HPGDInfo in_pGDInfo,TextView loadName){
    	String uiName1 = in_pGDInfo.getJv().getPinInfo(0).getName1();
    	String uiName2 = in_pGDInfo.getJv().getPinInfo(0).getName2();
        // Name2 is appended after ";" only when name1 is present. An empty name1 falls back to a
        // label chosen by junction type.
        if (!TextUtils.isEmpty((uiName1))) {
            loadName.setText(uiName1 + (TextUtils.isEmpty(uiName2) ? "" : ";" + uiName2));
        }else{
        	// Types 16, 2, 14/15 and 13 give the tunnel, bridge, service area and toll station
        	// labels. Every other type keeps the fork label.
        	String nextRoadName = "岔路口";
            if (in_pGDInfo.getJv().getType() == 16) {
            	nextRoadName = "隧道";
            }else if (in_pGDInfo.getJv().getType() == 2) {
            	nextRoadName = "大桥";
            }else if (in_pGDInfo.getJv().getType() == 14 || in_pGDInfo.getJv().getType() == 15) {
            	nextRoadName = "服务区";
            }else if (in_pGDInfo.getJv().getType() == 13) {
            	nextRoadName = "收费站";
            }
            loadName.setText(nextRoadName);
        }
    }
}
