/*
 * Shows a swipeable image viewer for the paths or URLs passed in the launching intent, opening at
 * a given index. onInit reads the extras first, because the pager adapter, the starting page and
 * both labels all read imgPaths and pos. A page-change listener keeps pos and the "current" label
 * in step while the user swipes. Tapping the image layer returns to the previous mode.
 */
package com.belbetra.cm.ui.feedback.mode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFViewPagerWidget;

import com.belbetra.cm.ui.base.BaseHFModeActivity;
import com.belbetra.cm.ui.scan.util.ImageUtils;
import com.belbetra.net.CldHttpClient;
import com.belbetra.net.CldResponse;
import com.belbetra.net.volley.VolleyError;

public class CldModeF15Activity extends BaseHFModeActivity {
    
    /**
     * Intent extra keys: callers put a String array of image paths under the first key and a
     * zero-based start index under the second.
     */
    public static final String EXTRA_DATA_IMG_PATH = "imagePaths";
    public static final String EXTRA_DATA_IMG_POS = "imagePostion";
    /**
     * Stays null when the intent lacks the path extra; the adapter and the total label then count
     * zero images.
     */
    private String[] imgPaths;
    /**
     * Zero-based index of the visible page; it starts from the intent and is updated on every page
     * selection.
     */
    private int       pos;
    
    private HFLabelWidget posLabel;
    private HFLabelWidget totalLabel;
    
    @Override
    protected boolean onInit() {
        // With no intent, pos stays 0 and imgPaths stays null, so the pager is empty and the
        // labels read "1" and "/0".
        Intent intent = getIntent();
        if (intent != null) {
            pos = intent.getIntExtra(EXTRA_DATA_IMG_POS, 0);
            imgPaths = intent.getStringArrayExtra(EXTRA_DATA_IMG_PATH);
        }
        initControls();
        initLayers();
        return super.onInit();
    }
    
    protected boolean initControls() {
        HFViewPagerWidget vpPageControl = (HFViewPagerWidget) this
                .findWidgetByName("PageControl");
        posLabel = (HFLabelWidget) findWidgetByName("lblNum");
        totalLabel = (HFLabelWidget) findWidgetByName("lblNum1");
        // The adapter is attached before setCurrentItem so the pager knows the page count when the
        // start index is applied.
        vpPageControl.setAdapter(new PageAdapter());
        vpPageControl.getViewPager().setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
            
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
            
            @Override
            public void onPageSelected(int arg0) {
                // The label is one-based, so selecting index 2 shows "3".
                pos = arg0;
                posLabel.setText(String.valueOf(pos + 1));
            }
        });
        vpPageControl.setCurrentItem(pos);
        // The label is set directly so it shows the start position even if no page-selected
        // callback fires for the initial page.
        posLabel.setText(String.valueOf(pos + 1));
        // With five paths this gives "/5", shown beside the position label as "3" "/5".
        String total = "/" + (imgPaths == null ? 0 : imgPaths.length);
        totalLabel.setText(total);
        
        return false;
    }
    
    protected boolean initLayers() {
        HFLayerWidget layImg = findLayerByName("layImg");
        layImg.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                // A tap anywhere on the layImg layer leaves this viewer.
                HFModesManager.returnMode();
            }
        });
        return false;
    }
    
    @Override
    protected String getModeName() {
        return "F15.lay";
    }
    
    class PageAdapter implements HFViewPagerWidget.HFViewPagerAdapterWidget {
        
        @Override
        public int getCount() {
            // Matches the null check used for the total label, so a missing extra yields an empty
            // pager, not an exception.
            return imgPaths == null ? 0 : imgPaths.length;
        }
        
        @Override
        public Object instantiateItem(View container, int position) {
            // Each page container is a layer holding the image widget named imgPage1, whose
            // underlying ImageView receives the bitmap.
            HFLayerWidget layer = (HFLayerWidget) container;
            HFImageWidget imgWidget = (HFImageWidget) layer.findWidgetByName("imgPage1");
            final ImageView img = (ImageView) imgWidget.getObject();
            String imgPath = imgPaths[position];
            // Any path containing "http" anywhere is loaded asynchronously over the network. Other
            // paths are decoded locally.
            if (!TextUtils.isEmpty(imgPath) && imgPath.contains("http")) {
                CldHttpClient.getImage(imgPath, new CldResponse.ICldResponse<Bitmap>(){
                    
                    @Override
                    public void onResponse(Bitmap res) {
                        // A null bitmap or an error response leaves the ImageView unchanged.
                        if (res != null) {
                            img.setImageBitmap(res);
                        }
                    }
                    
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                    }

					@Override
					public void onGetReqKey(String arg0) {
					}
                });
            } else {
                // Local images are scaled to the widget's bound width and height before display.
                img.setImageBitmap(ImageUtils.scaleImage(imgPath, imgWidget.getBound()
                        .getWidth(), imgWidget.getBound().getHeight()));
            }
            return layer;
        }
    }
}
