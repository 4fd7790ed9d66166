/*
 * Shows housing listing details for a POI: type name, publish time, average rent and sale prices,
 * a source link and a phone number. setInfo copies houseDetail fields into the text views and
 * keeps the link and phone in fields. The click handler uses these: the website row opens the
 * stored link and the phone row calls the stored number. init registers this view as the click
 * listener for both rows.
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

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.claim.util.CldUiClaimUtil;
import com.belbetra.cm.ui.search.util.CldPoiDetail;
import com.belbetra.cm.ui.view.CustomTextView;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.api.CldPhoneUtil;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.ols.module.bd.CldSapKBDevelopParm;

public class PoiSoufangView extends RelativeLayout implements View.OnClickListener {

    private CustomTextView txtPhone;
    private CustomTextView txtType;
    private CustomTextView txtTime;
    private CustomTextView txtRentPrice;
    private CustomTextView txtSalePrice;
    private CustomTextView txtWebSite;
    private LayoutInflater mLayoutInflater;
    private ImageView imgLogo;
    /**
     * Link opened by jumpWeb; an empty value means there is nothing to open.
     */
    private String mWebsiteUrl = "";
    private ViewGroup layoutType;
    private ViewGroup layoutWebsite;
    private ViewGroup layoutPhone;
    /**
     * Number dialled by call; an empty value makes a tap on the phone row do nothing.
     */
    private String phone = "";

    public PoiSoufangView(Context context) {
        super(context);
        init();
    }

    public PoiSoufangView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mLayoutInflater = LayoutInflater.from(getContext());
        View view = mLayoutInflater.inflate(R.layout.layout_bd_soufang, null);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        txtPhone = (CustomTextView) view.findViewById(R.id.txt_phone);
        txtType = (CustomTextView) view.findViewById(R.id.txt_type);
        txtRentPrice = (CustomTextView) view.findViewById(R.id.txt_rent_price);
        txtSalePrice = (CustomTextView) view.findViewById(R.id.txt_sale_price);
        txtTime = (CustomTextView) view.findViewById(R.id.txt_time);
        txtWebSite = (CustomTextView) view.findViewById(R.id.txt_website);
        imgLogo = (ImageView) view.findViewById(R.id.img_logo);
        layoutWebsite = (ViewGroup) view.findViewById(R.id.layout_website);
        layoutWebsite.setOnClickListener(this);
        layoutPhone = (ViewGroup) view.findViewById(R.id.layout_phone);
        layoutPhone.setOnClickListener(this);
        layoutType = (ViewGroup) view.findViewById(R.id.layout_type);
    }

    /**
     * A null houseDetail returns before anything changes, so earlier values stay visible.
     */
    public void setInfo(CldSapKBDevelopParm.CldHouseDetail houseDetail, CldSearchSpec.CldPoiInfo poiInfo){
        if (houseDetail == null){
            return;
        }
        // The type row starts hidden and is shown only when poiInfo supplies a non-empty type
        // name, so a null poiInfo leaves it hidden.
        layoutType.setVisibility(GONE);
        if (poiInfo != null && !TextUtils.isEmpty(poiInfo.typeName)){
            layoutType.setVisibility(VISIBLE);
            txtType.setText(poiInfo.typeName);
        }
        if (houseDetail != null && !TextUtils.isEmpty(houseDetail.getUpdateTime())){
            txtTime.setText("发布时间：" + houseDetail.getUpdateTime());
        }
        if (houseDetail != null){
            // A missing price shows a no-price placeholder after the label instead of an empty
            // field; the sale price below follows the same rule.
            if (!TextUtils.isEmpty(houseDetail.getRentPrice())){
                txtRentPrice.setText("平均租价：" + houseDetail.getRentPrice());
            }else {
                txtRentPrice.setText("平均租价：暂无价格");
            }
        }
        if (houseDetail != null){
            if (!TextUtils.isEmpty(houseDetail.getSalePrice())){
                txtSalePrice.setText("平均售价：" + houseDetail.getSalePrice());
            }else {
                txtSalePrice.setText("平均售价：暂无价格");
            }
        }
        // The link is stored only when a source name exists, otherwise it is cleared, and it may
        // still be empty. jumpWeb then shows the network toast.
        if (houseDetail != null && !TextUtils.isEmpty(houseDetail.getSrcName())){
            // CldPoiDetail builds the label text from the source name and the link.
            txtWebSite.setText(CldPoiDetail.getInstance().getDetailSourceDesc(houseDetail.getSrcName(), houseDetail.getLink()));
            mWebsiteUrl = houseDetail.getLink();
        }else {
            txtWebSite.setText("");
            mWebsiteUrl = "";
        }

        // Only a non-empty number replaces the stored phone; otherwise the stored phone and its
        // text are cleared.
        if (!TextUtils.isEmpty(houseDetail.getTel())){
            txtPhone.setText(houseDetail.getTel());
            phone = houseDetail.getTel();
        }else {
            txtPhone.setText("");
            phone = "";
        }
    }

    private void call() {
        // An empty phone makes the tap do nothing; the statistics event is sent only after
        // callphone is invoked and only when the mbSearch flag is set.
        if (!TextUtils.isEmpty(phone)){
            CldPhoneUtil.callphone(phone);
            if (CldNvStatistics.mbSearch) {
                CldNvStatistics.onEvent("eSearchPOI_Event",
                        "eSearchPOI_TelValue");
            }
        }

    }

    private void jumpWeb() {
        String url = mWebsiteUrl;
        boolean netConnected = CldPhoneNet.isNetConnected();
        // Having no network and having an empty link both show the same network error toast and
        // skip opening the page.
        if (!netConnected || TextUtils.isEmpty(url)){
            CldModeUtils.showToast(getContext().getString(R.string.common_network_abnormal));
            return;
        }
        CldUiClaimUtil.jumpToWebPage(getContext(), url);

    }
    @Override
    public void onClick(View v) {
        // Clicks are dispatched by the id of the clicked row; any other id is ignored.
        switch (v.getId()){
            case R.id.layout_website:
                jumpWeb();
                break;
            case R.id.layout_phone:
                call();
                break;
        }
    }
}
