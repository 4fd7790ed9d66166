/*
 * Shows one zoomable picture taken from the bean cached in CldTmcSubUtil.mCldSpicAreaPicBean.
 * onInit binds the back button and image control, reads the cached bean, binds the layer, and only
 * then calls showTmcImage. That order matters because getLayer needs the layer bound first.
 * showTmcImage decodes the bean's pic bytes and places a CldZoomImageView, sized like the layer,
 * inside it. The left button returns to the previous mode.
 */
package com.belbetra.cm.ui.sub;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.sub.util.CldTmcSubUtil;
import com.belbetra.cm.util.CldZoomImageView;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.ols.module.rti.bean.CldSpicAreaPicBean;

public class CldModeT41 extends BaseHFModeFragment {

	private final int WIDGET_ID_BTN_LFFT = 1;
	private final int WIDGET_ID_LBL_TITLE = 2;
	private final int WIDGET_ID_IMAGE_BRIFE = 3;
	private final int WIDGET_ID_LAYER_BRIFE = 4;

	/**
	 * Read only once, in initData; it is not reloaded when the mode is shown again.
	 */
	private CldSpicAreaPicBean mCldSpicAreaPicBean;
	private HMIOnClickLinstener mListener = new HMIOnClickLinstener();

	@Override
	protected boolean onInit() {

		initControls();
		initData();
		initLayers();
		// Must follow initLayers, because showTmcImage looks up the layer bound there.
		showTmcImage();
		return super.onInit();
	}

	@Override
	protected boolean initLayers() {
		bindLayer(WIDGET_ID_LAYER_BRIFE, "layBrief1", true);
		return false;
	}

	private void initData() {
		mCldSpicAreaPicBean = CldTmcSubUtil.mCldSpicAreaPicBean;
		// With no bean, a toast is shown and the previous mode is restored, but onInit keeps
		// going; showTmcImage then returns early through its own null check.
		if(mCldSpicAreaPicBean==null){
			ToastDialog.showToast("图片加载失败");
			HFModesManager.returnMode();
		}
	}

	@Override
	protected boolean initControls() {
		setListener(mListener);
		bindControl(WIDGET_ID_BTN_LFFT, "btnLeft");

		bindControl(WIDGET_ID_IMAGE_BRIFE, "imgBrief");
		return true;
	}
	
	public void showTmcImage(){
		// 没有图片数据时不显示
		if(mCldSpicAreaPicBean==null){
			return;
		}
		HFLayerWidget layTip=getLayer(WIDGET_ID_LAYER_BRIFE);
		layTip.setBackgroundColor(Color.rgb(24, 30, 44));

		// Clears any earlier image so that repeated calls do not stack several image views in the
		// layer.
		if(layTip.getChildCount()>0){
			layTip.removeAllViews();
		}
		
			layTip.setBackgroundColor(Color.parseColor("#000000"));
			layTip.setVisible(true);
			CldZoomImageView imageView = new CldZoomImageView(
					getContext());
			ViewGroup.LayoutParams layoutParams = layTip
					.getLayoutParams();
			// Builds new params from the layer's width and height rather than reusing the layer's
			// own object; with no params it fills the parent in both directions.
			if (layoutParams == null) {
				layoutParams = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
			} else {
				layoutParams = new ViewGroup.LayoutParams(
						layoutParams.width, layoutParams.height);
			}
			imageView.setShowType(2);
			imageView.setLayoutParams(layoutParams);
			imageView.setScaleType(ImageView.ScaleType.MATRIX);
			// The bitmap comes from the cached bean's raw pic bytes, and the view is added as the
			// layer's only child.
			imageView.setImageBitmap(CldTmcSubUtil.getPicFromBytes(mCldSpicAreaPicBean.pic, null));
			layTip.addView(imageView);		
	}

	class HMIOnClickLinstener implements HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget widget) {
			switch (widget.getId()) {
			// The back button leaves this mode; clicks on any other widget fall through to default
			// and do nothing.
			case WIDGET_ID_BTN_LFFT:
				HFModesManager.returnMode();
				break;

			default:
				break;
			}
		}
	}

	@Override
	protected String getModeName() {
		return "T41.lay";
	}
}
