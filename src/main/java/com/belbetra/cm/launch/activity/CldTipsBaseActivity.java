/*
 * Shows a swipeable series of tip images, read either from the file paths in
 * CldStartUpUtil.tipsPath or, when that list is empty, from the "tips" assets folder, and finishes
 * the tips when the user comes to rest on the last page a second time. onInit sets the layout and
 * calls the subclass hook onScrollInit. It then calls initView, whose adapter decodes every image
 * up front in its constructor. scrolledLast saves the "is_show_tips" flag and the app version code
 * in CldSetting, then hands control to the subclass through onScrolledLast. When no images are
 * found, scrolledLast already runs inside the adapter constructor, before the pager is wired up.
 */
package com.belbetra.cm.launch.activity;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.launch.util.CldStartUpUtil;
import com.belbetra.cm.ui.base.BaseHFModeActivity;
import com.belbetra.cm.ui.view.CustomRelativeLayout;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.setting.CldSetting;

import java.io.File;
import java.io.InputStream;

public abstract class CldTipsBaseActivity extends BaseHFModeActivity implements ViewPager.OnPageChangeListener {
    
    private ViewPager mViewPager;
    private static final String RES_TIPS = "tips";
    private ImageView exit_img_btn;
    private TipsAdapter mAdapter;
    /**
     * Turns true on the first idle state at the last page, so merely arriving there does nothing;
     * each later idle state on that page calls scrolledLast.
     */
    private boolean isScrolledLast = false;
    
    @Override
    protected boolean onInit() {
        setContentView(R.layout.tips_layout);
        //7.0LBS遮罩适配
        if(Build.VERSION.SDK_INT >= 24 && (Build.MANUFACTURER.equalsIgnoreCase("HUAWEI") || Build.MANUFACTURER.equalsIgnoreCase("OPPO"))){
            // On API 24+ devices from these two makers, the content layout reports its bounds, and
            // those bounds replace the screen size kept by HFModesManager.
            CustomRelativeLayout mTipsLayoutContent = (CustomRelativeLayout) findViewById(R.id.layout_tips_content);
            mTipsLayoutContent.setCheckLayout(true);
            mTipsLayoutContent.setLayoutListener(new CustomRelativeLayout.CustomRelativeLayoutListener() {
                @Override
                public void onLayoutChanged(int left, int top, int right, int bottom) {
                    // Skips empty or inverted bounds; for example, bounds 0,0,1080,2000 set 1080
                    // by 2000 plus the status bar height.
                    if(right > 0 && bottom > 0 && right > left && bottom > top){
                        HFModesManager.setScreenPixels((right - left), (bottom - top) + HFModesManager.getStatusBarHeight());
                    }
                }
            });
        }
        
        // The subclass hook runs before initView, so it is done before the adapter loads images
        // and possibly calls scrolledLast.
        onScrollInit();
        initView();
        return super.onInit();
    }
    
    protected abstract void onScrolledLast();
    protected abstract void onScrollInit();
    
    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) { // 页面没动，翻到到哪一页了
            // With three images the count is 3, so only index 2 counts as the last page.
            if (mViewPager.getCurrentItem() == mAdapter.getCount() - 1) {
                if (isScrolledLast) {
                    scrolledLast();
                }
                isScrolledLast = true;
            }
        }
    }
    
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
    
    @Override
    public void onPageSelected(int position) {
    }
    
    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        exit_img_btn = (ImageView) findViewById(R.id.exit_btn);
        // 把一个引导图片的集合（views）传递给ViewPager的适配器
        mAdapter = new TipsAdapter();
        // Only the pager is null-checked; the exit button is used directly and simply closes this
        // screen.
        if (mViewPager != null) {
            mViewPager.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
            mViewPager.setOnPageChangeListener(this);
        }
        exit_img_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
	
	/**
	 * Marks the tips as seen for the current app version before the subclass decides where to go
	 * next.
	 */
	public void scrolledLast() {
    	CldSetting.put("is_show_tips", true); // 标识已显示过引导页
    	CldSetting.put("version_code",
    			CldNvBaseEnv.getAppVersionCode());
    	onScrolledLast();
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back exits the app through CldStartUpUtil, and the key is still passed on to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 用户退出逻辑
			CldStartUpUtil.exitApp(this);
		}
		return super.onKeyDown(keyCode, event);
	}
    
    private class TipsAdapter extends PagerAdapter {
        /**
         * Left null when no images are found, in which case getCount returns 0.
         */
        private View[] mViews;
        private LayoutInflater mInflater;
        
        public TipsAdapter() {
            this.mInflater = getLayoutInflater();
            setupViewLists();
        }
        
        private void setupViewLists() {
            String fileList[] = null;
            int curflag = 0;
            // curflag 1 means the entries are full file paths; 0 means they are names inside the
            // "tips" assets folder.
            if (null != CldStartUpUtil.tipsPath && CldStartUpUtil.tipsPath.size() > 0) {
                fileList = new String[CldStartUpUtil.tipsPath.size()];
                CldStartUpUtil.tipsPath.toArray(fileList);
                curflag = 0x01;
            } else {
                AssetManager assetManager = getAssets();
                try {
                    fileList = assetManager.list(RES_TIPS);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
            // 判断视图列表为空 则进入导航模块
            if (null == fileList || fileList.length == 0) {
                // With nothing to show, the tips are treated as already finished, and mViews stays
                // null.
                scrolledLast();
                
                return;
            }
            int srcLen = fileList.length;
            mViews = new View[srcLen];
            
            // One try covers the whole loop, so an exception on one image stops the loop and
            // leaves the later entries null.
            try {
                Bitmap bmp = null;
                for (int i = 0; i < mViews.length; i++) {
                    if (1 == curflag) {
                        mViews[i] = mInflater.inflate(R.layout.tips_item, null);
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inJustDecodeBounds = false;
                        opts.inSampleSize = 1;
                        bmp = BitmapFactory.decodeFile(fileList[i], opts);
                    } else {
                        // 创建可见对象
                        mViews[i] = mInflater.inflate(R.layout.tips_item, null);
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inJustDecodeBounds = false;
                        opts.inSampleSize = 1;
                        // Builds an asset path such as "tips" + separator + name, because list()
                        // returned bare names.
                        InputStream is = getResources().getAssets().open(RES_TIPS + File.separator + fileList[i]);
                        bmp = BitmapFactory.decodeStream(is, null, opts);
                        is.close();
                    }
                    
                    // A failed decode gives null, and the page is then kept without a picture.
                    if (null != bmp) {
                        ImageView imageview = (ImageView) mViews[i].findViewById(R.id.iv_pic);
                        imageview.setImageBitmap(bmp);
                    }
                    // The tag records whether the page has been instantiated; instantiateItem sets
                    // it to true the first time.
                    mViews[i].setTag(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        // 作用：判断View与对象是否对应
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
        
        // 作用：获得当前的ViewPager中View的数量
        @Override
        public int getCount() {
            return mViews == null ? 0 : mViews.length;
        }
        
        // 作用：在ViewPager中加载View对象
        @Override
        public Object instantiateItem(View container, int position) {
            if (!(Boolean) mViews[position].getTag()){
                mViews[position].setTag(true);
            }
            ((ViewPager) container).addView(mViews[position]);
            return mViews[position];
        }
        
        // 作用：在ViewPager中移除View对象
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mViews[position]);
        }
        
        @Override
        public void finishUpdate(View container) {
            
        }
        
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            
        }
        
        /**
         * Returns null, so no pager state is saved or restored.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }
        
        @Override
        public void startUpdate(View container) {
            
        }
        
    };
    
}
