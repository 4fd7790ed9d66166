/*
 * Picture carousel: a ViewPager filled by BannerAdapter with one ImageView per URL, each loaded
 * through CldHttpClient. The mTurn runnable on a main-thread handler moves to the next page every
 * INTERVAL and reposts itself. setImagesUrl restarts that cycle and detaching from the window
 * stops it. A click reports the page position to the listener, and an optional nested parent is
 * asked not to intercept touches while a gesture lasts.
 */
package com.belbetra.cm.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belbetra.net.CldHttpClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner of pictures from web addresses that turns to the next picture every 3 seconds.
 */
public class FlyBanner extends RelativeLayout {

    public interface OnItemClickListener {
        void onItemClick(int pos);
    }

    private static final long INTERVAL = 3000;

    private final ViewPager mPager;
    private final List<String> mUrls = new ArrayList<String>();
    private OnItemClickListener mListener;
    private ViewGroup mNestedParent;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * The page moves only when there are two or more pictures, wrapping modulo the count, so with
     * 3 pictures page 2 goes to 0. The runnable reposts itself even with fewer pictures, so the
     * cycle keeps running until it is removed.
     */
    private final Runnable mTurn = new Runnable() {
        @Override
        public void run() {
            if (mUrls.size() > 1) {
                mPager.setCurrentItem((mPager.getCurrentItem() + 1) % mUrls.size(), true);
            }
            mHandler.postDelayed(this, INTERVAL);
        }
    };

    public FlyBanner(Context context) {
        this(context, null);
    }

    public FlyBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPager = new ViewPager(context);
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImagesUrl(List<String> urls) {
        // URLs are copied into the banner's own list, and a new adapter is set on each call.
        mUrls.clear();
        if (urls != null) {
            mUrls.addAll(urls);
        }
        mPager.setAdapter(new BannerAdapter());
        // The pending turn is removed before posting, so repeated calls never stack several cycles
        // that would turn pages faster.
        mHandler.removeCallbacks(mTurn);
        mHandler.postDelayed(mTurn, INTERVAL);
    }

    /** The scrolling list the banner sits in; it must not take the banner's horizontal drags. */
    public void setNestedpParent(ViewGroup parent) {
        mNestedParent = parent;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mNestedParent != null) {
            // Interception is blocked for every action except up and cancel, which hand control
            // back to the parent.
            mNestedParent.requestDisallowInterceptTouchEvent(ev.getAction() != MotionEvent.ACTION_UP
                    && ev.getAction() != MotionEvent.ACTION_CANCEL);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the repost cycle so the handler no longer runs turns once the view is detached.
        mHandler.removeCallbacks(mTurn);
        super.onDetachedFromWindow();
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Position is captured final, so each picture's click reports the page index it was
            // made for.
            CldHttpClient.loadImageView(mUrls.get(position), image, 0, 0);
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onItemClick(position);
                    }
                }
            });
            container.addView(image);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
