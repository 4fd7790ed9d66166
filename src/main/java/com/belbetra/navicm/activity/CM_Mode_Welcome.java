/*
 * Shows a swipeable tutorial of images taken from the "tips" asset folder in a ViewPager, and
 * leaves it either through the exit button, the back key or by settling on the last page a second
 * time. The adapter decodes every image when it is built and keeps one inflated view per file in a
 * fixed array, so the page count never changes afterwards. The page-change listener and
 * welcomScrolledLast share the stored setting "W": when it is true, finishing the tutorial writes
 * several settings and opens CldModeA1, and the back key ends the whole process.
 */
package com.belbetra.navicm.activity;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.cm.ui.base.BaseHFModeActivity;
import com.belbetra.setting.CldSetting;

import java.io.File;
import java.io.InputStream;

public class CM_Mode_Welcome extends BaseHFModeActivity implements ViewPager.OnPageChangeListener {
    private ViewPager               mViewPager;
    private ImageView               exit_img_btn;
    /**
     * Set by the first idle stop on the last page and never cleared, so that stop only arms it;
     * any later idle stop there calls welcomScrolledLast.
     */
    private boolean                 isScrolledLast = false;
    private static final String RES_TIPS = "tips";

    private TutorialImageAdapter    mAdapter;

    @Override
    protected String getModeName() {
        return null;
    }
    @Override
    protected boolean onInit() {
        setContentView(R.layout.tutorial_view);
        initView();
        // 设置点击地图元素的Mode类到管理类中
        HFModesManager.setMapModeClass(CM_Mode_Map.class);
        // The exit button is made visible only when "W" is false; otherwise it keeps the
        // visibility given by the layout.
        if (CldSetting.getBoolean("W", false)) {
        } else {
            exit_img_btn.setVisibility(View.VISIBLE);
        }
        return super.onInit();
    }
    protected void initView() {
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        exit_img_btn = (ImageView) findViewById(R.id.exit_btn);
        mAdapter = new TutorialImageAdapter();
        mViewPager.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        // The activity itself receives scroll-state changes, which is how reaching the last page
        // is detected.
        mViewPager.setOnPageChangeListener(this);
        exit_img_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing here skips welcomScrolledLast, so no settings are written.
                finish();
            }
        });
    }
    
    /**
     * 键盘按下
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
         switch (keyCode) {
             case KeyEvent.KEYCODE_BACK:
                // 第一次启动，退出程序
                 if (CldSetting.getBoolean("W", false)) {
                     CldSetting.put("key_is_checked", false);
                     System.exit(0);
                     android.os.Process.killProcess(android.os.Process.myPid());
                     overridePendingTransition(android.R.anim.fade_in,
                             android.R.anim.fade_out);
                 }
                 HFModesManager.returnMode();
                 break;
             default:
                 break;
         }
        return super.onKeyDown(keyCode, event);
    }
    
    private class TutorialImageAdapter extends PagerAdapter {
        private LayoutInflater mInflater;
        private View[] mViews;
        public TutorialImageAdapter() {
            mInflater = getLayoutInflater();
            setupViewLists();
        }
        private void setupViewLists() {
            AssetManager am = NaviAppCtx.getAppContext().getAssets();
            String[] fileList = null;
            try {
                // Lists the file names inside the "tips" asset folder; a failure leaves fileList
                // null.
                fileList = am.list(RES_TIPS);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // With no tutorial images there is nothing to swipe, so the tutorial is treated as
            // done at once and mViews stays null.
            if (fileList == null || fileList.length == 0) {
                welcomScrolledLast();
                return;
            }
            mViews = new View[fileList.length];
            try {
                for (int i = 0; i < mViews.length; i++) {
                    mViews[i] = mInflater.inflate(R.layout.tutorial_item, null);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = false;
                    // A sample size of 1 decodes each image at full resolution.
                    options.inSampleSize = 1;
                    InputStream is = getResources().getAssets().open(RES_TIPS + File.separator + fileList[i] );
                    Bitmap bitmap = BitmapFactory.decodeStream(is,null,options);
                    is.close();
                    ImageView iv_pic = (ImageView)mViews[i].findViewById(R.id.iv_pic);
                    iv_pic.setImageBitmap(bitmap);
                    // The tag starts false and instantiateItem sets it to true the first time the
                    // page is added.
                    mViews[i].setTag(Boolean.valueOf(false));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mViews[position]);
        }
        @Override
        public void finishUpdate(View container) {
        }
        @Override
        public int getCount() {
            // Returns 0 when setupViewLists returned early because the folder was empty.
            return mViews == null ? 0 :mViews.length;
        }
        @Override
        public Object instantiateItem(View container, int position) {
            if ( !(Boolean)mViews[position].getTag()) {
                mViews[position].setTag(true);
            }
            ((ViewPager) container).addView(mViews[position]);
            // The view itself is the page key, so isViewFromObject can compare by identity.
            return mViews[position];
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == (object);
        }
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }
        @Override
        public Parcelable saveState() {
            return null;
        }
        @Override
        public void startUpdate(View container) {
        }
    }
    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
    }
    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            // With 3 pages the last index is 2: the first idle stop at 2 only sets isScrolledLast,
            // and the next idle stop at 2 calls welcomScrolledLast.
            if (mViewPager.getCurrentItem() == mAdapter.getCount() - 1) {
                if (isScrolledLast) {
                    welcomScrolledLast();
                }
                isScrolledLast = true;
            }
        }
    }
    @Override
    public void onPageSelected(int position) {
    }
    /**
     * Reached from setupViewLists when there are no images and from the scroll listener; the
     * activity always finishes, but only a true "W" writes the settings and creates CldModeA1.
     */
    public void welcomScrolledLast() {
        // 第一次启动才需要进这部分逻辑
        if (CldSetting.getBoolean("W", false)) {
                CldSetting.put("key_is_show_tutorial", true);
                CldSetting.put("W", false);
                CldSetting.put("version_code", NaviAppCtx.getAppVersionCode());
            HFModesManager.createMode(CldModeA1.class, 0);
        }
        finish();
    }
}
