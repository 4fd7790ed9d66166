/*
 * Pages a ViewPager through a caller-supplied list of views that are already built.
 * instantiateItem attaches the view at a position and returns that view as the page key, which
 * isViewFromObject matches by identity, and destroyItem detaches it again. The same view objects
 * are reattached each time a page returns.
 */
package com.belbetra.cm.ui.search.util;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

public class ViewPageAdapter extends PagerAdapter {

    private ArrayList<View> viewPagelLst = new ArrayList<View>();

    private Context mCtx = null;

    public ViewPageAdapter(Context mCtx, ArrayList<View> viewPagelLst) {
        this.mCtx = mCtx;
        this.viewPagelLst = viewPagelLst;
    }

    @Override
    public Object instantiateItem(View container, final int position) {
        View view = viewPagelLst.get(position);
        ((ViewPager) container).addView(view);
        return view;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        // The modulo keeps the index inside the list; any position below size maps to itself.
        int index = viewPagelLst.size();
        ((ViewPager) container).removeView(viewPagelLst.get(position % index));
    }

    @Override
    public int getCount() {
        return viewPagelLst.size();
    }

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
