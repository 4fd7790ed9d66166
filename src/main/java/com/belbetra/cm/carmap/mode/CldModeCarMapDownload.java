/*
 * Shows a two-page car map download screen inside a ViewPager, with two tab buttons that follow
 * the current page. onInit runs initLayers, then initDatas, then initControls, and then makes a
 * fixed series of calls on the CldPndCarMapDownloadMgr singleton. Page 0 of the pager is modeD3
 * and page 1 is modeD4. Tab clicks and both fragments' callbacks all move the pager through
 * setCurrentItem. Page selection then sets the button highlight and refreshes modeD4's map list
 * when page 1 is shown.
 */
package com.belbetra.cm.carmap.mode;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.misc.wifisync.CldPndCarMapDownloadMgr;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.nv.util.CldNaviUtil;

import java.util.ArrayList;
import java.util.List;

public class CldModeCarMapDownload extends BaseHFModeFragment{
	/**
	 * IDs given to bindControl in initControls. HMIOnClickListener switches on these same values,
	 * so they must stay distinct.
	 */
	private final int WIDGET_ID_BTN_LEFT = 1;

	private final int WIDGET_ID_BTN_DOWNLOAD = 2;

	private final int WIDGET_ID_BTN_MAPLIST = 3;

	private HFButtonWidget mHFButtonDownload;
	private HFButtonWidget mHFButtonMapList;
	/**
	 * Page order is fixed by initDatas: index 0 is modeD3 and index 1 is modeD4. setBold and
	 * onPageSelected rely on these indices.
	 */
	private List<Fragment> mlistFragment = new ArrayList<Fragment>();
	private ViewPager mViewPager;
	private CldModeD3 modeD3;
	private CldModeD4 modeD4;
	/**
	 * Initial page, taken from the intent extra "type" in initDatas. It defaults to 0 when the
	 * extra is absent.
	 */
	private int mType = 0;
	
	private HMIOnClickListener mClickListener = new HMIOnClickListener();

	private class HMIOnClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget widget) {
			switch (widget.getId()) {
			case WIDGET_ID_BTN_DOWNLOAD:
				mViewPager.setCurrentItem(0);
				CldInputMethodHelper.hideSoftInput(getActivity());
				break;
			case WIDGET_ID_BTN_MAPLIST:
				mViewPager.setCurrentItem(1);
				modeD4.updateMapList();
				break;
			case WIDGET_ID_BTN_LEFT:
				// The back button leaves this mode through the modes manager.
				HFModesManager.returnMode();
				break;
			}
			
		}		
	}
	
	@Override
	protected boolean onInit() {
		// initLayers must run before initControls, because initControls reads the bound of the
		// hidden laySearch. initDatas must fill mlistFragment and mType before the adapter and the
		// initial page are set.
		initLayers();
		initDatas();
		initControls();
		if(CldPndCarMapDownloadMgr.getInstance().istest){
			CldPndCarMapDownloadMgr.getInstance().setVersion();
			CldPndCarMapDownloadMgr.getInstance().setVersionRange();
		}
	    if(CldNaviUtil.isTestVerson()){
			CldPndCarMapDownloadMgr.getInstance().loadMap();
	    }
		// These manager calls run only after the pager and both fragments exist, and always in
		// this order.
		CldPndCarMapDownloadMgr.getInstance().getMDMAPLSTInfo();
		CldPndCarMapDownloadMgr.getInstance().checkBase1();
	    CldPndCarMapDownloadMgr.getInstance().getTaskList();
	    CldPndCarMapDownloadMgr.getInstance().checkBase();
	    CldPndCarMapDownloadMgr.getInstance().deleteNotUseTask();
		return super.onInit();
	}

	@Override
	protected boolean initControls() {
		setListener(mClickListener);
		bindControl(WIDGET_ID_BTN_LEFT, "btnLeft");
		bindControl(WIDGET_ID_BTN_DOWNLOAD, "btnMap"); 
		bindControl(WIDGET_ID_BTN_MAPLIST, "btnList"); 
		mHFButtonDownload = getButton(WIDGET_ID_BTN_DOWNLOAD);
		mHFButtonMapList = getButton(WIDGET_ID_BTN_MAPLIST);
		// laySearch is hidden by initLayers, so the body layer grows upward by its height. For
		// example, a body with top 100 and height 500 and a search layer of height 80 becomes top
		// 20 and height 580, and its bottom stays at 600.
		HFLayerWidget laySearch = getLayer("laySearch");
		HFLayerWidget layBody = getLayer("layRegionalSearch");
		HFWidgetBound bound = layBody.getBound();
		bound.setTop(bound.getTop()-laySearch.getBound().getHeight());
		bound.setHeight(bound.getHeight()+laySearch.getBound().getHeight());
		layBody.setBound(bound);
		((Activity)getContext()).getLayoutInflater().inflate(R.layout.carmap_viewpager, layBody);
		mViewPager = (ViewPager) layBody.findViewById(R.id.viewpager_carmapdownload);
		// The adapter keeps the same list instance that initDatas filled, so the page count is 2.
		MyFragmentPagerAdapter adapterPager = new MyFragmentPagerAdapter(getChildFragmentManager(),mlistFragment);
		mViewPager.setAdapter(adapterPager);
		mViewPager.setCurrentItem(mType);
		// The listener is attached after the initial setCurrentItem, so that first selection does
		// not reach onPageSelected. setBold is therefore called directly below.
		mViewPager.setOnPageChangeListener(new MyPagerChangeListener());
		setBold(mType);
		return true;
	}

	private class MyPagerChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int index) {
			setBold(index);
			CldInputMethodHelper.hideSoftInput(getActivity());
			if (index == 1) {
				modeD4.updateMapList();
			}

		}

	}

	/**
	 * Serves pages from the shared fragment list. getItemPosition defers to the PagerAdapter
	 * default, so existing pages are kept rather than recreated.
	 */
	private class MyFragmentPagerAdapter extends FragmentPagerAdapter {

		private List<Fragment> fragmentsList;

		public MyFragmentPagerAdapter(FragmentManager fm,
									  List<Fragment> fragments) {
			super(fm);
			this.fragmentsList = fragments;
		}

		@Override
		public Fragment getItem(int arg0) {
			return fragmentsList.get(arg0);
		}

		@Override
		public int getCount() {
			return fragmentsList.size();
		}

		@Override
		public int getItemPosition(Object object) {

			return super.getItemPosition(object);
		}
	}

	private void initDatas() {
		// Each fragment's callback switches to the other page: modeD3 goes to page 1 and modeD4
		// goes to page 0.
		modeD3 = new CldModeD3(new CldModeD3.ICarMapListClickListener() {
			@Override
			public void onClick() {
				mViewPager.setCurrentItem(1);
			}
		});
		modeD4 = new CldModeD4(new CldModeD4.ICarDownClickListener() {
			@Override
			public void onClick() {
				mViewPager.setCurrentItem(0);
			}
		});
		// Both fragments are created with isAddToTask turned off before they join the pager.
		modeD3.isAddToTask = false;
		modeD4.isAddToTask = false;
		mlistFragment.add(modeD3);
		mlistFragment.add(modeD4);
		mType = getIntent().getIntExtra("type", 0);

	}

	@Override
	protected boolean initLayers() {

		// The search, no-network and loading layers all start hidden. initControls depends on
		// laySearch being hidden when it takes over its space.
		HFLayerWidget layerSearch = getLayer("laySearch");
		layerSearch.setVisible(false);
		HFLayerWidget layerNoWork = getLayer("layNoNetwork");
		layerNoWork.setVisible(false);
		HFLayerWidget layerloading = getLayer("layLoading");
		layerloading.setVisible(false);
		return true;
	}

    /**
     * Index 0 makes the download button bold and selected, and index 1 does the same for the map
     * list button. Any other index changes neither button.
     */
    private void setBold(int indext){
		if(indext==0){
			CldRouteUtil.setBold(mHFButtonDownload, true);
			CldRouteUtil.setBold(mHFButtonMapList, false);
			mHFButtonDownload.setSelected(true);
			mHFButtonMapList.setSelected(false);

		}else if(indext==1){
			CldRouteUtil.setBold(mHFButtonDownload, false);
			CldRouteUtil.setBold(mHFButtonMapList, true);
			mHFButtonDownload.setSelected(false);
			mHFButtonMapList.setSelected(true);
		}
    }
	@Override
	protected String getModeName() {
		return "D3.lay";
	}



}
