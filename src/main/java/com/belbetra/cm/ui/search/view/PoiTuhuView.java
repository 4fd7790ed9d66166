/*
 * Shows a maintenance store panel. init inflates the layout and wires the "more" row to jumpWeb.
 * setInfos fills the opening hours, a service list built from four category flags and the store
 * image, and saves the store URL that jumpWeb later opens. Until setInfos has run with a non-null
 * info the URL is unset, so a tap only shows the network toast.
 */
package com.belbetra.cm.ui.search.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cld.navi.mainframe.R;

import com.belbetra.cm.ui.claim.util.CldUiClaimUtil;
import com.belbetra.cm.ui.search.util.CldPoiDetail;
import com.belbetra.cm.ui.view.CustomTextView;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.net.CldHttpClient;
import com.belbetra.ols.module.search.parse.ProtSpec;

public class PoiTuhuView extends RelativeLayout {
	
	private LayoutInflater mLayoutInflater;
	private CustomTextView txtTime;
	private CustomTextView txtService;
	private ImageView imgSuperCar;
	private RelativeLayout layoutSuperCarMore;
	private String mStoreUrl;
	private String mLogoDesc;
	private String logourl;

	public PoiTuhuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PoiTuhuView(Context context) {
		super(context);
		init();
	}

	private void init() {
		mLayoutInflater = LayoutInflater.from(this.getContext());
		View view = mLayoutInflater.inflate(R.layout.layout_bd_tuhu, null);
		this.addView(view);
		layoutSuperCarMore = (RelativeLayout) view.findViewById(R.id.layout_super_car_more);
		txtTime = (CustomTextView) view.findViewById(R.id.txt_time);
		txtService = (CustomTextView) view.findViewById(R.id.txt_service);
		imgSuperCar = (ImageView) view.findViewById(R.id.img_super_car_more);
		layoutSuperCarMore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				jumpWeb();
			}
		});
	}

	/**
	 * 设置养护门店信息
	 */
	public void setInfos(ProtSpec.MaintenanceInfo info) {
		if (info == null) {
			return;
		}
		txtTime.setText(info.maintenance_open_hour + "");
		String service = "";
		// Each flag equal to 1 appends its label, and the first three labels carry a trailing
		// space. Flags 1, 0, 1, 1 give "轮胎 美容 安装"; all zero flags give an empty string.
		if (info.maintenance_categoty_1 == 1) {
			service += "轮胎 ";
		}
		if (info.maintenance_categoty_2 == 1) {
			service += "保养 ";
		}
		if (info.maintenance_categoty_3 == 1) {
			service += "美容 ";
		}
		if (info.maintenance_categoty_4 == 1) {
			service += "安装";
		}
		
		txtService.setText(service);
		
		mStoreUrl = info.maintenance_store_url;

		imgSuperCar.setScaleType(ImageView.ScaleType.FIT_XY);
		// The bundled background is set first so the image has content when the logo check fails.
		// The remote logo replaces it only when checkShowItem accepts the description and URL.
		imgSuperCar.setImageResource(R.drawable.tuhuyagnche_bg);
		
		boolean isCheckShowLogo = CldPoiDetail.getInstance().checkShowItem(info.maintenance_logo_desc,
				info.maintenance_logo_url);
		if (isCheckShowLogo) {
			CldHttpClient.loadImageView(info.maintenance_logo_url, imgSuperCar, R.drawable.load_img,
					R.drawable.tuhuyagnche_bg);
		}
	}

	private void jumpWeb() {
		// The network toast is shown both when offline and when the store URL is empty.
		if (CldPhoneNet.isNetConnected() && !TextUtils.isEmpty(mStoreUrl)) {
			CldUiClaimUtil.jumpToWebPage(getContext(), mStoreUrl);
		} else {
			CldModeUtils.showToast(getContext().getString(R.string.common_network_abnormal));
		}
	}
}
