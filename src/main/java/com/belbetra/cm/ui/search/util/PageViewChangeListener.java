/*
 * ViewPager listener that drives looping pages of POI entries and a dot-indicator row. The setters
 * must supply displayPoiInfo, viewPager, poi_liner and mCtx before paging starts, because the
 * callbacks use them without null checks. When scrolling settles on an edge placeholder page, it
 * jumps to the matching real page. Each selection maps the pager position through
 * CldPoiSearchUtil.getDisplayIndex, highlights that dot and reports the item to OnUpdateActivity.
 */
package com.belbetra.cm.ui.search.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cld.navi.mainframe.R;

import com.belbetra.log.CldLog;

import java.util.List;

class PageViewChangeListener implements ViewPager.OnPageChangeListener {
    private List<Object> displayPoiInfo = null;
    private Context mCtx = null;
    private LinearLayout poi_liner = null;
    private CldPoiSearchUtil.OnUpdateActivity mOnUpdateActivity = null;
    /**
     * Stays -1 unless set; any negative value selects the ungrouped callback form in
     * onPageSelected.
     */
    private int groupIndex = -1;
    private ViewPager viewPager = null;
    
    public ViewPager getViewPager() {
        return viewPager;
    }



    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }



    public int getGroupIndex() {
        return groupIndex;
    }



    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }



    public CldPoiSearchUtil.OnUpdateActivity getmOnUpdateActivity() {
        return mOnUpdateActivity;
    }



    public void setmOnUpdateActivity(CldPoiSearchUtil.OnUpdateActivity mOnUpdateActivity) {
        this.mOnUpdateActivity = mOnUpdateActivity;
    }



    public LinearLayout getPoi_liner() {
        return poi_liner;
    }



    public void setPoi_liner(LinearLayout poi_liner) {
        this.poi_liner = poi_liner;
    }



    public List<Object> getDisplayPoiInfo() {
        return displayPoiInfo;
    }



    public void setDisplayPoiInfo(List<Object> displayPoiInfo) {
        this.displayPoiInfo = displayPoiInfo;
    }



    public Context getmCtx() {
        return mCtx;
    }



    public void setmCtx(Context mCtx) {
        this.mCtx = mCtx;
    }



    @Override
    public void onPageScrollStateChanged(int arg0) {
        CldLog.p("11onPageScrollStateChanged arg0=" + arg0);
        // 循环翻页：滑到首尾的占位页时跳回对应的真实页
        if (arg0 == 0 && displayPoiInfo.size() > 1) {
            // With 3 items the pager has pages 0 to 4; settling on page 4 jumps to 1, and settling
            // on page 0 jumps to 3, both without animation. A list with one item never loops.
            int currentItem = viewPager.getCurrentItem();
            if (displayPoiInfo.size() + 1 == currentItem) {
                viewPager.setCurrentItem(1, false);
            } else if (currentItem == 0) {
                viewPager.setCurrentItem(displayPoiInfo.size(), false);
            }
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        CldLog.i("clp", "PageViewChangeListener onPageScrolled arg0=" + arg0);
    }

    @Override
    public void onPageSelected(int arg0) {
        CldLog.i("clp", "PageViewChangeListener onPageSelected arg0=" + arg0);
        // The display index chooses both the highlighted dot and the list item passed on.
        int position = CldPoiSearchUtil.getDisplayIndex(arg0, displayPoiInfo);
        // Every child of poi_liner is cast to ImageView; child i gets s_point when it equals the
        // display index and n_point otherwise.
        for (int index = 0; index < poi_liner.getChildCount(); index++) {
            if (position == index) {
                ((ImageView) poi_liner.getChildAt(index)).setImageDrawable(mCtx
                        .getResources().getDrawable(R.drawable.s_point));
            } else {
                ((ImageView) poi_liner.getChildAt(index)).setImageDrawable(mCtx
                        .getResources().getDrawable(R.drawable.n_point));
            }

        }

        if (mOnUpdateActivity != null) {
            // A group index of 2 at position 1 reports (item, 2, 1, 0); with no group it reports
            // (item, 1, -1, 0).
            if (groupIndex >= 0) {
                mOnUpdateActivity.onUpdate(displayPoiInfo.get(position),groupIndex,position, 0);
            } else {
                mOnUpdateActivity.onUpdate(displayPoiInfo.get(position),position,- 1, 0);
            }
        }

    }

}
