/*
 * Shows a tutorial as swipeable pages inside the `layPageJump` layer. `initControls` inflates a
 * layout holding a ViewPager, gives it a `TutorialImageAdapter` built from the drawable ids in
 * `createImages`, and adds that view to the layer. The adapter builds one page view per id up
 * front and adds or removes those same views as the pager asks. The back button returns to the
 * previous mode, and the page change callbacks do nothing.
 */
package com.belbetra.navicm.activity;

import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.cm.ui.base.BaseHFModeActivity;

/** 
 * 文件描述: 教程
 */
public class CM_Mode_M47_1 extends BaseHFModeActivity implements ViewPager.OnPageChangeListener{

	private final static int WIDGET_ID_BTN_BACK = 1;
	private final static int WIDGET_ID_LAY_PAGEJUMP = 2;

	private ViewPager mViewPager;
	private TutorialImageAdapter mAdapter;

	
	@Override
	protected String getModeName() {
		return "M47_1.lay";
	}
	
	@Override
	protected boolean onInit() {
		// The controls are built before the base class's init, and the result of `initControls` is
		// not used; the return value comes from `super.onInit()`.
		initControls();
		return super.onInit();
	}
	
	private boolean initControls(){
		HMIOnCtrlClickListener listener = new HMIOnCtrlClickListener();
		HMIModeUtils.initControl(WIDGET_ID_BTN_BACK, this, "btnReturn", listener, true, true);
		
		// The layer is initialised before it is looked up, and the inflated pager view is then
		// added as its child so the pages appear inside it.
		HMIModeUtils.initLayer(WIDGET_ID_LAY_PAGEJUMP, this, "layPageJump", true);
		HFLayerWidget pageLay = findLayerByName("layPageJump");
		View view=LayoutInflater.from(this).inflate(R.layout.tutorial_view, null);
		mViewPager = (ViewPager)view.findViewById(R.id.viewPager);
		mAdapter = new TutorialImageAdapter(createImages());
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(this);		
		pageLay.addView(view);
		return true;
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {

	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}
	@Override
	public void onPageSelected(int arg0) {

	}

	/**
	 * Drawable ids resolved through `HFModesManager.getDrawable`. Their order is the page order,
	 * and the array length (three) is the page count.
	 */
	private int[] createImages(){
		return new int[]{
				42250,
				42260,
				42270
		};
	}
	
	class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget sender) {
			switch (sender.getId()) {
			case WIDGET_ID_BTN_BACK:
				HFModesManager.returnMode();
				break;

			default:
				break;
			}
		}

	}	
	
	/**
	 * Builds every page view eagerly, one per image, and keeps them for reuse. `instantiateItem`
	 * adds `mViews[position]` to the pager and returns it, and `destroyItem` removes that same
	 * view.
	 */
	private class TutorialImageAdapter extends PagerAdapter{
		private int[] mImages;
		private LayoutInflater mInflater;
		private View[] mViews;
		
		public TutorialImageAdapter(int[] images){
			mImages=images;
			mInflater=getLayoutInflater();
			setupViewLists(images);
		}
		
		private void setupViewLists(int[] images){
			// Each view starts tagged false; `instantiateItem` sets the tag to true the first time
			// that page is created.
			mViews=new View[images.length];
			for (int i = 0; i < mViews.length; i++) {
				mViews[i]=mInflater.inflate(R.layout.tutorial_item, null);
				// The id is turned into a Drawable here and set on the item's `iv_pic` image view.
				Drawable draw=HFModesManager.getDrawable(images[i]);
				((ImageView)mViews[i].findViewById(R.id.iv_pic)).setImageDrawable(draw);
				
				mViews[i].setTag(false);
			}
		}
		
		/**
		 * Removes the prebuilt view at this position from the pager without discarding it, so it
		 * can be added again later.
		 */
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager)arg0).removeView(mViews[arg1]);
		}

		@Override
		public void finishUpdate(View arg0) {

		}

		@Override
		public int getCount() {
			// A null image array gives zero pages.
			return mImages==null?0:mImages.length;
		}


		@Override
		public Object instantiateItem(View arg0, int arg1) {
			if((Boolean)mViews[arg1].getTag()==false){
				mViews[arg1].setTag(true);
			}
			((ViewPager)arg0).addView(mViews[arg1]);
			return mViews[arg1];
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// An identity comparison is enough because `instantiateItem` returns the page view
			// itself as its key.
			return arg0==arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, and `restoreState` ignores what it is given.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {

		}  
	} 
	
}
