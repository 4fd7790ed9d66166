/*
 * Map layer panel that inflates its own Android layout into the Mode_Layer layer and slides it in
 * from the right. From it the user switches between 2D and 3D map views and toggles overlays kept
 * in CldKclanSetting, CldMapSetting and CldDisLimit. onInit gets the inflater; initData snapshots
 * the settings and the intent extra, initLayers inflates views and sets row visibility from that
 * extra, and initControls wires listeners and applies the snapshot. Each click writes its setting
 * directly and redraws the map, and tapping layout_bg returns to the previous mode.
 */
package com.belbetra.cm.ui.navi.mode;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsoluteLayout;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.util.CldKclanUtil;
import com.belbetra.cm.ui.navi.util.CldLocationUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.nv.hy.main.CldDisLimit;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.CldMapController;
import com.belbetra.nv.setting.CldKclanSetting;
import com.belbetra.nv.setting.CldMapSetting;

import hmi.mapctrls.HPMapAPI;
import hmi.packages.HPGLRenderer;

public class CldModeF1 extends BaseHFModeFragment implements View.OnClickListener {
    public static final String EXTRA_SHOW_TYPE = "showButtons";
    /**
     * Boolean intent extra read in initData; false hides the overlay rows, and a missing extra or
     * a null intent counts as true.
     */
    public static final String EXTRA_SHOW_SWITCH = "showSwitch";
    public static final String FUNCTION_TOP = "top";
    public static final String FUNCTION_LEFT = "left";
	private HFLayerWidget layMode;
	private RelativeLayout mBgLayout;
	private RelativeLayout mMainLayout;
	private View mView;
	private LayoutInflater mInflater;
	private boolean mIs3D;
	private boolean mIsRoad;
	private boolean mIsCollection;
	private boolean mIsKY;
	private boolean mIsLimit;
	private boolean mShowSwitch = true;
	
	private ImageView mImg2DMap;
	private ImageView mImg3DMap;
	private CheckBox mChkRoad;
	private CheckBox mChkCollection;
	private CheckBox mChkKY;
	private CheckBox mChkLimit;
	private RelativeLayout mRlRoad;
	private RelativeLayout mRlCollection;
	private RelativeLayout mRlKy;
	private RelativeLayout mRlLimit;
		
	@Override
	protected boolean onInit() {
		// The inflater must exist before initLayers uses it; getContext() is cast to Activity, so
		// the host context has to be one.
		mInflater = ((Activity) getContext()).getLayoutInflater();
		initData();
		initLayers();
		initControls();
		return super.onInit();
	}
	
	private void initData(){
		//获取地图模式
		mIs3D = CldMapApi.getMapAngleView() == 3 || CldMapApi.getMapAngleView() == 2;
		mIsRoad = CldKclanSetting.isViewRcEventOpen();
		mIsCollection = CldMapSetting.isShowCollectionIcon();
		mIsKY = CldKclanSetting.isViewKFellowOpen();
		mIsLimit = CldDisLimit.getIns().isLimitVisible();
		if(getIntent() != null){
			mShowSwitch = getIntent().getBooleanExtra(EXTRA_SHOW_SWITCH, true);
		}
	}

	@Override
	protected boolean initControls() {
		// layout_main gets the listener too, but its id matches no case, so taps on it do nothing
		// instead of closing the panel.
		mBgLayout.setOnClickListener(this);
		mMainLayout.setOnClickListener(this);
	    mChkKY.setOnClickListener(this);
	    mChkLimit.setOnClickListener(this);
	    mChkCollection.setOnClickListener(this);
	    mChkRoad.setOnClickListener(this);
	    mImg3DMap.setOnClickListener(this);
	    mImg2DMap.setOnClickListener(this);
	    
	    // Views are set from the snapshot taken in initData, not read again from the settings.
	    updatemap(mIs3D);
	    
	    mChkRoad.setChecked(mIsRoad);
	    mChkCollection.setChecked(mIsCollection);
	    mChkKY.setChecked(mIsKY);
	    mChkLimit.setChecked(mIsLimit);
	    return false;
	}
	
	//动画
	private void setAnimate(){
		int left = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		// Moves the main panel from one screen width to the right (1080 px on a 1080-wide display)
		// back to 0 over 300 ms, slowing as it arrives.
		ObjectAnimator animator = ObjectAnimator.ofFloat(mMainLayout, "translationX", left, 0f);
		animator.setDuration(300);
		animator.setInterpolator(new DecelerateInterpolator());
		animator.start();
	}
	
	//更新地图模式图标
	private void updatemap(boolean is3D){
		// Shows the selected image for the active view and the normal image for the other.
		if(is3D){
			mImg3DMap.setImageResource(R.drawable.coverage_3d_pic_s);
			mImg2DMap.setImageResource(R.drawable.coverage_2d_pic_n);
		}else{
			mImg3DMap.setImageResource(R.drawable.coverage_3d_pic_n);
			mImg2DMap.setImageResource(R.drawable.coverage_2d_pic_s);
		}
		
	}


	@Override
	protected boolean initLayers() {
		layMode = getLayer("Mode_Layer");
		// Inflating with layMode as root attaches the layout to it and returns layMode, so every
		// findViewById below searches that layer.
		mView = mInflater.inflate(R.layout.f1_mapcontrol_layout, layMode);
		mBgLayout = (RelativeLayout) mView.findViewById(R.id.layout_bg);
		mMainLayout = (RelativeLayout) mView.findViewById(R.id.layout_main);
		mImg2DMap = (ImageView) mView.findViewById(R.id.img_2d);
		mImg3DMap = (ImageView) mView.findViewById(R.id.img_3d);
		mChkRoad = (CheckBox) mView.findViewById(R.id.check_road);
		mChkCollection = (CheckBox) mView.findViewById(R.id.check_collection);
		mChkKY = (CheckBox) mView.findViewById(R.id.check_ky);
		mChkLimit = (CheckBox) mView.findViewById(R.id.check_limit);
		mRlRoad = (RelativeLayout) mView.findViewById(R.id.layout_road);
		mRlCollection = (RelativeLayout) mView.findViewById(R.id.layout_collectionpoint);
		mRlKy = (RelativeLayout) mView.findViewById(R.id.layout_ky);
		mRlLimit = (RelativeLayout) mView.findViewById(R.id.layout_limit);
		
		// The limit row is GONE in both branches; mShowSwitch decides only the road, collection
		// and mRlKy rows.
		if(mShowSwitch){
			mRlRoad.setVisibility(View.VISIBLE);
			mRlCollection.setVisibility(View.VISIBLE);
			mRlKy.setVisibility(View.VISIBLE);
			mRlLimit.setVisibility(View.GONE);
		}else{
			mRlRoad.setVisibility(View.GONE);
			mRlCollection.setVisibility(View.GONE);
			mRlKy.setVisibility(View.GONE);
			mRlLimit.setVisibility(View.GONE);
		}
		// The slide-in starts here, during initLayers, before listeners are wired.
		setAnimate();
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.check_collection:
			// The collection and OffenUse icon flags are each inverted from their own stored
			// value, so flags that differ stay different.
			CldMapSetting.setShowCollectionIcon(!CldMapSetting.isShowCollectionIcon());
			CldMapSetting.setShowOffenUseIcon(!CldMapSetting.isShowOffenUseIcon()); 
			CldMapController.getInstatnce().updateMap(true);
			break;
		case R.id.check_ky:
            CldKclanUtil.setKFellowSwitch();
            CldMapController.getInstatnce().updateMap(true);
			break;
		case R.id.check_limit:
			// The new state is the inverse of the current visibility, and mIsLimit keeps a copy of
			// it.
			mIsLimit = !CldDisLimit.getIns().isLimitVisible();
			CldDisLimit.getIns().setLimitVisible(mIsLimit);
			CldMapController.getInstatnce().updateMap(true);
			break;
		case R.id.check_road:
			CldKclanUtil.setRcEventSwitch();
			CldMapController.getInstatnce().updateMap(true);
			break;
		case R.id.img_2d:
			// 3D view 3 becomes 0 and 2 becomes 1; a view that is already 2D is left alone, and
			// the icons follow whatever the map reports afterwards.
			if(CldMapApi.getMapAngleView() == 3){
				CldMapApi.setMapAngleView(0);
			}else if(CldMapApi.getMapAngleView() == 2){
				CldMapApi.setMapAngleView(1);
			}
			updatemap(CldMapApi.getMapAngleView() == 3 || CldMapApi.getMapAngleView() == 2);
			updateBuildVisible();
			CldMapController.getInstatnce().updateMap(true);
			break;
		case R.id.img_3d:
			// Inverse of the 2D mapping: 0 becomes 3 and 1 becomes 2.
			if(CldMapApi.getMapAngleView() == 0){
				CldMapApi.setMapAngleView(3);
			}else if(CldMapApi.getMapAngleView() == 1){
				CldMapApi.setMapAngleView(2);
			}
			updatemap(CldMapApi.getMapAngleView() == 3 || CldMapApi.getMapAngleView() == 2);
			updateBuildVisible();
			CldMapController.getInstatnce().updateMap(true);
			break;
		case R.id.layout_bg:
			closeMode();
			break;
		default:
			break;
		}
	}
	
	private void updateBuildVisible() {
		//设置建筑物显示
		CldLocationUtil.updateBuildVisible();
	}

	private void closeMode(){
		// returnMode runs first so that isModeContainMapView is read from the mode returned to.
		HFModesManager.returnMode();
		HPMapAPI.setContainMapView(HFModesManager.getCurrentMode().isModeContainMapView());
		HPGLRenderer.setMapGLRenderer(true);
	    HPGLRenderer.setMapUpdateEnable(true);
	}
	 @Override
		protected void resetLayout() {
			super.resetLayout();
			// The layer height becomes the screen height minus the status bar, for example 1920 -
			// 72 = 1848 pixels.
			int statusBarHeight = CldModeUtils.getStatusBarHeight();
			AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) layMode.getLayoutParams();
			params.height = HFModesManager.getScreenHeight() - statusBarHeight;
			layMode.setLayoutParams(params);
	    }

	@Override
	protected String getModeName() {
		return "B9.lay";
	}
	
}
