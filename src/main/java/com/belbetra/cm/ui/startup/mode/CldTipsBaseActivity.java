/*
 * Base for swipeable tip pages; subclasses supply onScrollInit, run before the pager is built, and
 * onScrolledLast. TipsAdapter loads one image per page from the downloaded paths in
 * CldStartUpUtil.tipsPath when present, otherwise from the asset folder "tips". Coming to rest on
 * the last page a second time records the tips as seen with the current app version, then calls
 * onScrolledLast. The exit button only finishes this activity, while Back exits the app.
 */
package com.belbetra.cm.ui.startup.mode;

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

import com.belbetra.cm.ui.base.BaseHFModeActivity;
import com.belbetra.cm.ui.startup.util.CldStartUpUtil;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.setting.CldSetting;

import java.io.File;
import java.io.InputStream;

public abstract class CldTipsBaseActivity extends BaseHFModeActivity implements
        ViewPager.OnPageChangeListener {
    private static final String RES_TIPS = "tips";
    private ViewPager mViewPager;
    private TipsAdapter mAdapter;
    private ImageView exit_img_btn;
    /**
     * Set at the first idle on the last page; the second idle there, for example a swipe past the
     * end, calls scrolledLast. It is never reset, so every later idle on the last page calls it
     * again.
     */
    private boolean isScrolledLast=false;

    @Override
    protected boolean onInit() {
        setContentView(R.layout.tips_layout);
        // onScrollInit runs before the adapter exists; with no tip images the adapter constructor
        // calls scrolledLast, so onScrolledLast can run inside onInit before super.onInit.
        onScrollInit();
        initView();
        return super.onInit();
    }

    protected abstract void onScrollInit();

    protected abstract void onScrolledLast();

    @Override
    public void onPageScrollStateChanged(int arg0) {
        if (arg0 == ViewPager.SCROLL_STATE_IDLE) {
            // With zero pages getCount() - 1 is -1, which no current item matches.
            if (mViewPager.getCurrentItem() == (mAdapter.getCount() - 1)) {
            	if(isScrolledLast)
            		scrolledLast();
            	isScrolledLast = true;
            	
            }
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
    }

    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        exit_img_btn = (ImageView) findViewById(R.id.exit_btn);
        mAdapter = new TipsAdapter();
        mViewPager.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        mViewPager.setOnPageChangeListener(this);
        exit_img_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void scrolledLast() {
        // These are the two keys CldModeW checks to decide whether tips must be shown again.
        CldSetting.put("is_show_tips", true);
        CldSetting.put("version_code", CldNvBaseEnv.getAppVersionCode());
        onScrolledLast();
    }

    private class TipsAdapter extends PagerAdapter {
        private LayoutInflater mInflater = getLayoutInflater();
        private View[] mViews;

        public TipsAdapter() {
            setupViewLists();
        }

        private void setupViewLists() {
            String[] fileList = null;
            boolean isFromFile = false;
            // Downloaded tip files take priority; the asset folder is used only when the list is
            // null or empty.
            if(CldStartUpUtil.tipsPath !=null && CldStartUpUtil.tipsPath.size() >0){
                fileList= new String[CldStartUpUtil.tipsPath.size()];
                CldStartUpUtil.tipsPath.toArray(fileList);
                isFromFile =true;
				
			}else{
			    AssetManager am = getAssets();
				try {
					fileList = am.list(RES_TIPS);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
            
            // Without any images the tips count as seen at once and mViews stays null, so getCount
            // returns 0.
            if (fileList == null || fileList.length == 0) {
                 scrolledLast();
                return;
            }
            mViews = new View[fileList.length];
            Bitmap bp=null;
            // An exception while opening or decoding ends the loop and is only printed.
            try {
                for (int i = 0; i < mViews.length; i++) {
                    mViews[i] = mInflater.inflate(R.layout.tips_item, null);                    
                    BitmapFactory.Options opt=new BitmapFactory.Options();
                    opt.inJustDecodeBounds=false;
                    opt.inSampleSize=1;
                    bp=null;
                    if(isFromFile){
                        String  imgfilePath = fileList[i];
                        bp=BitmapFactory.decodeFile(imgfilePath, opt);
                    }else {
                        // Asset names from list are relative, so the folder name is prefixed to
                        // open them.
                        InputStream is=getResources().getAssets().open(RES_TIPS+File.separator+fileList[i]);
                        bp=BitmapFactory.decodeStream(is, null, opt);
                        is.close();
                    }                    
                    // A page whose image decodes to null keeps its inflated item without a
                    // picture.
                    if(bp!=null){
                    	 ImageView iv_pic=(ImageView) mViews[i].findViewById(R.id.iv_pic);  
                    	 iv_pic.setImageBitmap(bp);
                    }
                    // Tag false marks a page not yet instantiated; instantiateItem flips it to
                    // true the first time.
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
        public void finishUpdate(View arg0) {
        }

        @Override
        public int getCount() {
            return mViews == null ? 0 : mViews.length;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // Every page was tagged in setupViewLists, so the cast reads a Boolean.
            if (!((Boolean) mViews[position].getTag())) {
                mViews[position].setTag(true);
            }
            ((ViewPager) container).addView(mViews[position]);
            return mViews[position];
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page view is returned as its own key from instantiateItem, so identity
            // comparison matches them.
            return arg0 == arg1;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
          // Back exits the whole app, unlike the exit button, which only finishes this activity.
          if (keyCode == KeyEvent.KEYCODE_BACK) {
                CldStartUpUtil.exitApp(this);
          }
        return super.onKeyDown(keyCode, event);
    }

}
