/*
 * Shows a swipeable, one-image-per-page viewer for an array of image paths passed in the intent,
 * starting at a given index. onInit reads the index and paths before initControls, so the adapter
 * count and the labels see them. Each page loads a remote image asynchronously or scales a local
 * file to the image widget's bounds. A page listener keeps the one-based position label in step,
 * and tapping the image layer leaves the mode.
 */
package com.belbetra.cm.ui.feedback.mode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFViewPagerWidget;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.scan.util.ImageUtils;
import com.belbetra.net.CldHttpClient;
import com.belbetra.net.CldResponse;
import com.belbetra.net.volley.VolleyError;

public class CldModeF15 extends BaseHFModeFragment {

    /**
     * Intent extra keys; the caller puts the path array under EXTRA_DATA_IMG_PATH and the
     * zero-based start index under EXTRA_DATA_IMG_POS.
     */
    public static final String EXTRA_DATA_IMG_PATH = "imagePaths";

    public static final String EXTRA_DATA_IMG_POS = "imagePostion";

    /**
     * Zero-based index of the current page, updated on every page change.
     */
    private int pos;

    private String[] imgPaths;

    private HFLabelWidget posLabel;
    private HFLabelWidget totalLabel;

    @Override
    protected boolean onInit() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing index defaults to 0; with no intent at all, imgPaths stays null and the
            // pager shows no pages.
            pos = intent.getIntExtra(EXTRA_DATA_IMG_POS, 0);
            imgPaths = intent.getStringArrayExtra(EXTRA_DATA_IMG_PATH);
        }
        initControls();
        initLayers();
        return super.onInit();
    }

    @Override
    protected boolean initControls() {
        HFViewPagerWidget pageControl = (HFViewPagerWidget) findWidgetByName("PageControl");
        posLabel = (HFLabelWidget) findWidgetByName("lblNum");
        totalLabel = (HFLabelWidget) findWidgetByName("lblNum1");
        pageControl.setAdapter(new PageAdapter());
        pageControl.getViewPager().setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            @Override
            public void onPageScrollStateChanged(int arg0) {}

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {}

            @Override
            public void onPageSelected(int arg0) {
                // Converts the zero-based index to one-based for display: index 2 shows "3".
                pos = arg0;
                posLabel.setText(String.valueOf(pos + 1));
            }
        });
        pageControl.setCurrentItem(pos);
        posLabel.setText(String.valueOf(pos+1));
        // With four paths and a start index of 0, the labels read "1" and "/4"; a null array gives
        // "/0".
        String total = "/" + (imgPaths == null ? 0 : imgPaths.length);
        totalLabel.setText(total);
        return false;
    }

    @Override
    protected boolean initLayers() {
        HFLayerWidget  layer = findLayerByName("layImg");
        // A tap on the image layer returns to the previous mode.
        layer.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				HFModesManager.returnMode();
			}
		} );
        return false;
    }

    class PageAdapter implements HFViewPagerWidget.HFViewPagerAdapterWidget{

        @Override
        public int getCount() {
            return imgPaths == null ? 0 : imgPaths.length;
        }

        /**
         * The pos parameter here is the page being built, not the field holding the current page.
         */
        @Override
        public Object instantiateItem(View container, int pos) {
            HFLayerWidget page = (HFLayerWidget)container;
            HFImageWidget imgView = (HFImageWidget) page.findWidgetByName("imgPage1");
            final ImageView img = (ImageView) imgView.getObject();
            String path = imgPaths[pos];
            // Paths starting with "http" (which includes "https") are fetched asynchronously and
            // set only if a bitmap arrives; errors are ignored, leaving the page blank. Any other
            // path is read and scaled synchronously to the image widget's width and height.
            if(path.startsWith("http")){
                CldHttpClient.getImage(path, new CldResponse.ICldResponse<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        if(bitmap != null) {
                            img.setImageBitmap(bitmap);
                        }
                    }
                    @Override
                    public void onErrorResponse(VolleyError error) {}
                    @Override
                    public void onGetReqKey(String requestKey) {}
                });
            }else{
                img.setImageBitmap(ImageUtils.scaleImage(imgPaths[pos], imgView.getBound().getWidth(), imgView.getBound().getHeight()));
            }
            return page;
        }
    }

    @Override
    protected String getModeName() {
        return "F15.lay";
    }

}
