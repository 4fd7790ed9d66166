/*
 * Shows a full-screen dialog that pages through a list of photo URLs with a ViewPager, with a
 * position counter and the source name. setPhotos fills imgList and builds one zoomable image view
 * per URL in views, and the inner adapter hands these to the pager by index, so both lists stay
 * the same length. During setPhotos only the first image is fetched; each other page fetches its
 * bitmap through CldHttpClient when it is selected. setPhotos may run before or after onCreate: it
 * null-checks the views and adapter, and onCreate repeats the counter and source text setup.
 */
package com.belbetra.cm.ui.search.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.view.CustomTextView;
import com.belbetra.cm.util.CldZoomImageView;
import com.belbetra.net.CldHttpClient;
import com.belbetra.net.CldResponse;
import com.belbetra.net.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

public class PoiPhotoDialog extends Dialog implements View.OnClickListener {
    /**
     * URLs in page order, cleared and refilled by setPhotos.
     */
    private List<String> imgList = new ArrayList<String>();
    /**
     * One image view per imgList entry at the same index; instantiateItem reads from it by pager
     * position, so it must be filled before any pages are created.
     */
    private List<CldZoomImageView> views = new ArrayList<>();
    private PagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private CustomTextView txtIndex;
    private String source;
    private int height;
    private ViewGroup layoutPhoto;
    private CustomTextView txtDataFrom;

    public PoiPhotoDialog(Context context) {
        super(context, R.style.PoiPhtoDialog);
    }

    public PoiPhotoDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_poi_photo);
        // Centre gravity with zero offsets and MATCH_PARENT in both directions makes the dialog
        // window cover the whole screen.
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        lp.x = 0;
        lp.y = 0;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        height = HFModesManager.getScreenHeight();
        setCanceledOnTouchOutside(true);
        layoutPhoto = (ViewGroup) findViewById(R.id.layout_photo);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        txtDataFrom = (CustomTextView) findViewById(R.id.txt_data_from_dialog);
        txtIndex = (CustomTextView) findViewById(R.id.txt_index);

        pagerAdapter = new PagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {
                // The counter is one-based, so selecting position 2 of 5 photos shows "3/5".
                txtIndex.setText((position + 1) + "/" + imgList.size());
                // Each selection requests the page's image again, even if it was loaded before,
                // and the response goes to the view at the same index; errors are ignored, so the
                // view keeps whatever it showed.
                CldHttpClient.getImage(imgList.get(position), new CldResponse.ICldResponse<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        views.get(position).setImageBitmap(response);
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }

                    @Override
                    public void onGetReqKey(String reqKey) {
                    }
                }, 0,0, ImageView.ScaleType.FIT_CENTER, Bitmap.Config.ARGB_8888, true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Covers the case where setPhotos ran before the dialog was created, when txtIndex was
        // still null and the counter could not be set.
        if (imgList.size() > 0){
            txtIndex.setText(("1/" + imgList.size()));
        }else {
            txtIndex.setText("");
        }
        if (txtDataFrom != null){
            if (!TextUtils.isEmpty(source)) {
                txtDataFrom.setText("来源:" + source);
            }else {
                txtDataFrom.setText("");
            }
        }
    }

    class PagerAdapter extends android.support.v4.view.PagerAdapter {

        @Override
        public int getCount() {
            // The page count follows imgList and is zero when the list is empty.
            if (imgList != null && imgList.size() > 0) {
                return imgList.size();
            }
            return 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final CldZoomImageView view = views.get(position);
            container.addView(view);
            view.setCldZoomOnTouchclickListener(new CldZoomImageView.ZoomTouchClickListener() {
                @Override
                public void onClick() {
                    PoiPhotoDialog.this.dismiss();
                }
            });
            return view;

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * POSITION_NONE makes notifyDataSetChanged drop and re-create every page, because
         * setPhotos replaces all of the views.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    /**
     * Copies the list (null gives no photos) and detaches old views from any parent before
     * clearing them, so the pager keeps no stale children; it then builds a new view for each URL.
     */
    public void setPhotos(List<String> list, String source) {
        imgList.clear();
        this.source = source;
        if (list != null) {
            imgList.addAll(list);
        }
        if (txtIndex != null) {
            if (imgList.size() > 0){
                txtIndex.setText(("1/" + imgList.size()));
            }else {
                txtIndex.setText("");
            }
        }
        if (views != null){
            for (View view : views){
                if (view.getParent() != null){
                    ((ViewGroup)view.getParent()).removeView(view);
                }
            }
            views.clear();
        }else {
            views = new ArrayList<CldZoomImageView>();
        }

        int size = imgList.size();
        for (int i = 0; i < size; i++) {
            final CldZoomImageView imageView = new CldZoomImageView(getContext());
            // MATRIX scale type makes the image draw through the view's image matrix and not
            // through a fixed fit.
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
            imageView.setShowType(2);
            views.add(imageView);
            // only the first photo is loaded up front; the others load when their page is selected
            if (i == 0){
                CldHttpClient.getImage(imgList.get(i), new CldResponse.ICldResponse<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        imageView.setImageBitmap(response);
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }

                    @Override
                    public void onGetReqKey(String reqKey) {
                    }
                }, 0,0, ImageView.ScaleType.FIT_CENTER, Bitmap.Config.ARGB_8888, true);
            }

        }
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
        if (txtDataFrom != null){
            if (!TextUtils.isEmpty(source)) {
                txtDataFrom.setText("来源:" + source);
            }else {
                txtDataFrom.setText("");
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key press is consumed here, and onKeyUp dismisses the dialog when any key is
        // released, back included.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        PoiPhotoDialog.this.dismiss();
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onClick(View v) {
    }

}
