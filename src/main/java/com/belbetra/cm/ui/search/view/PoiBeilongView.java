/*
 * Shows the card for a POI's owning website: setInfo copies name, URL, logo text and logo into the
 * inflated layout and keeps the page URLs that clicks open. The data-source text and website row
 * open the main page, and the address text and office row open the website URL. The logo requests
 * a network token for the POI's uid, then opens the verify page with the token appended. Until
 * setInfo runs with site info, the page URLs stay empty.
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

import com.belbetra.cm.ui.claim.util.CldUiClaimUtil;
import com.belbetra.cm.ui.view.CustomTextView;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.net.CldHttpClient;
import com.belbetra.ols.module.bd.CldKBDevelopAPI;
import com.belbetra.ols.module.search.parse.ProtSpec;
import com.belbetra.ols.tools.model.CldErrCode;

public class PoiBeilongView extends RelativeLayout implements View.OnClickListener{

	private CustomTextView txtName,txtAddress,txtDataFrom;
	private ViewGroup layoutOffice,layoutWebSite;
	private ImageView imgLogo;
	private LayoutInflater mLayoutInflater;

	private String mWebsiteMainPage = "";
	private String mWebsiteUrl = "";
	private String mWebsiteVerifyPage = "";
	private CldSearchSpec.CldPoiInfo poiInfo;
	
	public PoiBeilongView(Context context) {
		super(context);
		init();
	}

	public PoiBeilongView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mLayoutInflater = LayoutInflater.from(getContext());
		final View view = mLayoutInflater.inflate(R.layout.layout_bd_beilong, null);
		addView(view);
		txtName = (CustomTextView) view.findViewById(R.id.txt_name);
		txtAddress = (CustomTextView) view.findViewById(R.id.txt_address);
		txtDataFrom = (CustomTextView) view.findViewById(R.id.txt_data_from);
		imgLogo = (ImageView) view.findViewById(R.id.img_logo);
		layoutOffice = (ViewGroup) view.findViewById(R.id.layout_office);
		layoutWebSite = (ViewGroup) view.findViewById(R.id.layout_website);
		
		txtDataFrom.setOnClickListener(this);
		txtAddress.setOnClickListener(this);
		layoutOffice.setOnClickListener(this);
		layoutWebSite.setOnClickListener(this);
		imgLogo.setOnClickListener(this);
	}

	/**
	 * A null siteInfo returns before anything is stored, so the card keeps what it showed before,
	 * including the previous poiInfo.
	 */
	public void setInfo(CldSearchSpec.CldPoiInfo info, ProtSpec.WebSiteInfo siteInfo) {
		if(null==siteInfo){
			return;
		}
		poiInfo = info;
		txtName.setText(siteInfo.website_name);
		txtAddress.setText(siteInfo.website_url);
		txtDataFrom.setText(siteInfo.website_logo_desc);
		
		mWebsiteMainPage = siteInfo.website_main_page;
		mWebsiteUrl = siteInfo.website_url;
		// The logo stays hidden unless a logo URL is present; in that case CldHttpClient loads it
		// into imgLogo and is given the load_img and no_icon drawables.
		imgLogo.setVisibility(View.GONE);
		if(!TextUtils.isEmpty(siteInfo.website_logo_url)){
			imgLogo.setVisibility(View.VISIBLE);
			CldHttpClient.loadImageView(siteInfo.website_logo_url, imgLogo, R.drawable.load_img, R.drawable.no_icon);
		}
        mWebsiteVerifyPage = siteInfo.website_verify_page;
	}
	
	/**
	 * Type 1 selects the website URL and any other value selects the main page; the
	 * network-abnormal toast appears both when offline and when the chosen URL is empty.
	 */
	private void jumpWeb(int type){
		String url = mWebsiteMainPage;
		if(type == 1){
			url = mWebsiteUrl;
		}
		if(CldPhoneNet.isNetConnected() && !TextUtils.isEmpty(url)){
			CldUiClaimUtil.jumpToWebPage(getContext(),url);
		}else{
			CldModeUtils.showToast(getContext().getString(R.string.common_network_abnormal));
		}
	}

	/**
	 * 点击logo后获取网络令牌并跳转网页
	 */
	private void jumpToPoiCorrect() {
		if(CldPhoneNet.isNetConnected()){
			// When online but no verify page or POI is set, the click does nothing.
			if(!TextUtils.isEmpty(mWebsiteVerifyPage) && null!=poiInfo){
				// The progress indicator is cancelled in the callback whatever the result; on a
				// non-zero error code or an empty token, nothing else happens.
				CldProgress.showProgress();
				CldKBDevelopAPI.getInstance().getNetStoken(poiInfo.uid, new CldKBDevelopAPI.ICldGetNetStokenListener() {
					@Override
					public void onGetNetStoken(CldErrCode errCode, String netStoken) {
						CldProgress.cancelProgress();
						if (errCode.errCode == 0 && !TextUtils.isEmpty(netStoken)) {
							// The returned token is appended to the verify page URL.
							CldUiClaimUtil.jumpToWebPage(PoiBeilongView.this.getContext(), mWebsiteVerifyPage + netStoken);
						}
					}
				});
			}
		}else{
			CldModeUtils.showToast(getContext().getString(R.string.common_network_abnormal));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_data_from:
		case R.id.layout_website:
			jumpWeb(0);
			break;
		case R.id.txt_address:
		case R.id.layout_office:
			jumpWeb(1);
			break;
		case R.id.img_logo:
			// Falls through to default, which only breaks.
			jumpToPoiCorrect();
		default:
			break;
		}
	}
}
