/*
 * Shows one store's car-service panel. init inflates the layout once and wires the "more" row to
 * jumpWeb. setInfo then reads the detail shared on CldSuperCarUtil, or an empty one when none is
 * set, fills the opening hours and the logo image, and rebuilds one row per service. The store URL
 * and title that setInfo saves are read later by jumpWeb, so setInfo must run before a tap on that
 * row can open anything. Each service row gets its own ServiceBuyClick holding that row's item,
 * and getPrice turns the item's stored price into display text.
 */
package com.belbetra.cm.ui.search.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.detail.CldDetailBaseData;
import com.belbetra.cm.ui.detail.CldSuperCarUtil;
import com.belbetra.cm.ui.view.CustomButton;
import com.belbetra.cm.ui.view.CustomTextView;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.net.CldHttpClient;
import com.belbetra.ols.module.bd.CldSapKBDevelopParm;
import com.belbetra.utils.CldNumber;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PoiSuperCarView extends RelativeLayout {
	private String title = "";
	private LayoutInflater mLayoutInflater;
	/**
	 * Replaced on each setInfo call and read by ServiceBuyClick at click time for the page title,
	 * so buy clicks use the detail from the latest setInfo.
	 */
	public CldSapKBDevelopParm.CldSuperCarDetail mSuperCarDetail;
	private ViewGroup layoutService;
	private ImageView imgSuperCar;
	private CustomTextView txtTime;
	private RelativeLayout layoutSuperCarMore;
	private ViewGroup lsvSuperCar;
	private String mStoreUrl;
	private String mLogoDesc;
	private String logourl;

	public PoiSuperCarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PoiSuperCarView(Context context) {
		super(context);
		init();
	}

	private void init() {
		mLayoutInflater = LayoutInflater.from(this.getContext());
		View view = mLayoutInflater.inflate(R.layout.layout_bd_super_car, null);
		this.addView(view);
		lsvSuperCar = (ViewGroup) view.findViewById(R.id.lsv_super_car);
		layoutService = (ViewGroup) view
				.findViewById(R.id.layout_service);
		layoutSuperCarMore = (RelativeLayout) view
				.findViewById(R.id.layout_super_car_more);
		txtTime = (CustomTextView) view.findViewById(R.id.txt_time);
		imgSuperCar = (ImageView) view.findViewById(R.id.img_super_car_more);
		layoutSuperCarMore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				jumpWeb();
			}
		});
	}

	/**
	 * 设置门店信息
	 */
	public void setInfo(CldSearchSpec.CldPoiInfo info) {
		if (info == null) {
			return;
		}
		title = info.name;
		// The detail comes from a static field on CldSuperCarUtil rather than from info. When that
		// field is unset, an empty detail is created so the getters below still have an object to
		// read.
		mSuperCarDetail = CldSuperCarUtil.mSuperCarDetail;
		if (mSuperCarDetail == null) {
			mSuperCarDetail = new CldSapKBDevelopParm.CldSuperCarDetail();
			CldDetailBaseData detailBaseData = new CldDetailBaseData();
			detailBaseData.uid = info.uid;
			detailBaseData.name = info.name;
			detailBaseData.address = info.address;
			detailBaseData.x = info.getX();
			detailBaseData.y = info.getY();
			String phoneNum = info.phoneNum;
			if (!TextUtils.isEmpty(phoneNum)) {
				List<String> list = new ArrayList<String>();
				list.add(phoneNum);
				detailBaseData.telNum = list;
			}
		}
		mStoreUrl = mSuperCarDetail.getWapurl();
		mLogoDesc = mSuperCarDetail.getWaptitle();
		logourl = mSuperCarDetail.getLogourl();
		txtTime.setText(mSuperCarDetail.getOpenhours() + "");

		// The image tap handler is attached only when there is at least one image URL.
		// showImagePage has an empty body here, so a tap does nothing unless a subclass overrides
		// it.
		boolean isCheckShowLogo = mSuperCarDetail.getImgurl() != null
				&& mSuperCarDetail.getImgurl().size() > 0;
		if (isCheckShowLogo) {
			imgSuperCar.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showImagePage(mSuperCarDetail.getImgurl());
				}
			});
		}
		// The logo load runs whether or not the image list is empty, and the same mode drawable is
		// passed for both fallback arguments.
		CldHttpClient.loadImageView(mSuperCarDetail.getLogourl(), imgSuperCar,
				HFModesManager.getDrawable(53400),
				HFModesManager.getDrawable(53400));
		imgSuperCar.setScaleType(ImageView.ScaleType.FIT_XY);
		addServiceItems(mSuperCarDetail.services);
	}

	private void jumpWeb() {
		// When offline, the network toast is shown; when online with an empty store URL, nothing
		// happens.
		if (CldPhoneNet.isNetConnected()) {
			if (!TextUtils.isEmpty(mStoreUrl)) {
				CldModeUtils.enterCldModeWebBrowse(getContext(), mStoreUrl,
						title);
			}
		} else {
			CldModeUtils.showToast(getContext().getString(
					R.string.common_network_abnormal));
		}
	}
	
	protected void showImagePage(List<String> imgUrls) {
		
	}

	private void addServiceItems(
			List<CldSapKBDevelopParm.CldSuperCarDetail.ServiceDetail> itemList) {
		// Old rows are cleared and the section hidden first, so repeated setInfo calls don't stack
		// rows and the section stays hidden when the list is null or empty.
		lsvSuperCar.removeAllViews();
		layoutService.setVisibility(View.GONE);
		if (itemList != null && itemList.size() > 0) {
			layoutService.setVisibility(View.VISIBLE);
			for (int i = 0; i < itemList.size(); i++) {
				View view = mLayoutInflater.inflate(R.layout.layout_item_service, null);
				CustomTextView txtName = (CustomTextView) view.findViewById(R.id.txt_name);
				CustomTextView txtDesc = (CustomTextView) view.findViewById(R.id.txt_desc);
				CustomTextView txtPrice = (CustomTextView) view.findViewById(R.id.txt_price);
				CustomButton btnBuy = (CustomButton) view.findViewById(R.id.btn_buy);
				
				txtName.setText(itemList.get(i).getProduct_name());
				txtDesc.setText(itemList.get(i).getDescript());
				txtPrice.setText(getPrice(itemList.get(i)));
				// Each row gets its own listener bound to its own item, so the buy button opens
				// that row's order URL and not the last one in the loop.
				btnBuy.setOnClickListener(new ServiceBuyClick(itemList.get(i)));
				lsvSuperCar.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
		}
	}

	/**
	 * A buy click does nothing when the item or its order URL is missing; otherwise the page opens
	 * titled with the store name from mSuperCarDetail.
	 */
	private class ServiceBuyClick implements View.OnClickListener {

		CldSapKBDevelopParm.CldSuperCarDetail.ServiceDetail detail;

		public ServiceBuyClick(CldSapKBDevelopParm.CldSuperCarDetail.ServiceDetail detail) {
			this.detail = detail;
		}

		@Override
		public void onClick(View v) {
			if (detail != null && !TextUtils.isEmpty(detail.getOrderurl())) {
				CldModeUtils.enterCldModeWebBrowse(getContext(), detail.getOrderurl(),
						mSuperCarDetail.getStorename());
			}
		}
	}
	
	private String getPrice(CldSapKBDevelopParm.CldSuperCarDetail.ServiceDetail item){
		// The stored origin price is parsed as an integer, with 0 passed as the fallback, and
		// divided by 100. For example, "2550" gives 25.5 and "25.5元", while "2500" gives 25.0,
		// whose "25.0元" the replace below trims to "25元".
		float price = CldNumber.parseInt(item.getOrigin_price(), 0) / 100f;
		DecimalFormat df = new DecimalFormat("0.0");
		df.format(price);
		// 整数价格去掉末尾的 ".0"
		return (price + "元").replace(".0元", "元");
	}
	
}
