/*
 * Shows a screen of three contribution entries: adding a new point, claiming a merchant, and
 * sending app feedback. onInit needs the inflater first, then initLayers inflates the layout into
 * "Mode_Layer" and caches the views, then initControls attaches this fragment as their click
 * listener. onClick then branches on the view id. The back image returns to the previous mode.
 * Each of the other three entries opens its flow and then logs an "eMy_Info" statistics event.
 */
package com.belbetra.cm.ui.more.mode;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.claim.util.CldUiClaimUtil;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;

public class CldModeM16 extends BaseHFModeFragment implements View.OnClickListener {

	private ImageView mImgBack;
	private View mView;
	private LayoutInflater mInflater;
	private RelativeLayout mLayoutNew;
	private RelativeLayout mLayoutShop;
	private RelativeLayout mLayoutFeedback;

	@Override
	protected boolean onInit() {
		// The inflater must be set before initLayers, which uses it to inflate the layout.
		mInflater = getActivity().getLayoutInflater();
		// initLayers must run before initControls, because initControls calls setOnClickListener
		// on the views that initLayers looks up; swapping them would dereference null fields.
		initLayers();
		initControls();
		return super.onInit();
	}

	@Override
	protected String getModeName() {
		return "M16.lay";
	}

	@Override
	protected boolean initControls() {

		mImgBack.setOnClickListener(this);

		mLayoutNew.setOnClickListener(this);
		mLayoutShop.setOnClickListener(this);
		mLayoutFeedback.setOnClickListener(this);
		return false;
	}

	@Override
	protected boolean initLayers() {
		HFLayerWidget layer = getLayer("Mode_Layer");
		// With a non-null root and no attachToRoot argument, LayoutInflater attaches the layout to
		// the layer and returns the layer itself, so the findViewById lookups below search inside
		// the layer.
		mView = mInflater.inflate(R.layout.m_feedback_layout, layer);

		mImgBack = (ImageView) mView.findViewById(R.id.img_back);

		mLayoutNew = (RelativeLayout) mView.findViewById(R.id.layout_new);
		mLayoutShop = (RelativeLayout) mView.findViewById(R.id.layout_shop);
		mLayoutFeedback = (RelativeLayout) mView.findViewById(R.id.layout_feedback);

		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			HFModesManager.returnMode();
			break;
		case R.id.layout_new:
			// The jump happens first and the statistics event is logged after it, the same order
			// as in the two cases below.
			CldUiClaimUtil.jumpToNewMarkerMgr("");
			CldNvStatistics.onEvent(
					"eMy_Info",
					"eMy_Contribution_newPoints");
			break;
		case R.id.layout_shop:
			CldUiClaimUtil.jumpToMerchantClaimMgr("");
			CldNvStatistics.onEvent(
					"eMy_Info",
					"eMy_Contribution_merchant");
			break;
		case R.id.layout_feedback:
			CldFeedbackUtils.createFeedback_AppFeedback();
			CldNvStatistics.onEvent(
					"eMy_Info",
					"eMy_Contribution_feedback");
			break;
		default:
			break;
		}

	}

}
