/*
 * Fills a charging-station detail layout from a CldCDZDetail record. setInfo writes each text row
 * and hides rows whose source strings are empty, and switches between two alternative layouts for
 * parking and charging prices based on text length. setChargingView, which other views can also
 * call statically, writes the fast and slow pile counts and colors the idle count by how much of
 * the total is idle. setInfo also stores the record's web URL and name, which a click on the
 * data-source text later uses to open a browser, but only when the network is connected.
 */
package com.belbetra.cm.ui.search.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.view.CustomTextView;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.net.CldHttpClient;
import com.belbetra.ols.module.bd.CldSapKBDevelopParm;

public class PoiChargingPileView extends RelativeLayout implements View.OnClickListener{
    private ImageView imgLogo, imgFast, imgSlow;
    private CustomTextView txtFast,txtSlow, txtInterface, txtDesc, txtParkPrice, txtPay, txtDataFrom;
    private ViewGroup layoutInterface, layoutParkPrice, layoutPayType, layoutService,layoutChargingPrice,layoutOpenTime;
    private ViewGroup layoutChargingPriceRelative,layoutParkPriceLinear;
    private CustomTextView txtChargingPrice,txtOpenTime,txtChargingPriceRelative,txtParkPriceLinear;
    private LayoutInflater mLayoutInflater;
    /**
     * mWebsiteUrl starts as an empty string, so a click on the data-source text before setInfo
     * runs reaches jumpWeb and does nothing.
     */
    private String mWebsiteUrl = "",chargingName;
    private View viewNext;
    public PoiChargingPileView(Context context) {
        super(context);
        init();
    }
    
    public PoiChargingPileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    private void init() {
        mLayoutInflater = LayoutInflater.from(getContext());
        // With a null parent, the layout root's own layout_ attributes are not applied; addView
        // then gives it this RelativeLayout's default params.
        View view = mLayoutInflater.inflate(R.layout.layout_bd_charging, null);
        addView(view);
        txtSlow = (CustomTextView) view.findViewById(R.id.txt_slow);
        txtFast = (CustomTextView) view.findViewById(R.id.txt_fast);
        txtInterface = (CustomTextView) view.findViewById(R.id.txt_interface);
        txtDesc = (CustomTextView) view.findViewById(R.id.txt_desc);
        txtParkPrice = (CustomTextView) view.findViewById(R.id.txt_park_price);
        txtPay = (CustomTextView) view.findViewById(R.id.txt_pay);
        txtDataFrom = (CustomTextView) view.findViewById(R.id.txt_data_from);
        imgFast = (ImageView) view.findViewById(R.id.img_fast);
        imgSlow = (ImageView) view.findViewById(R.id.img_slow);
        // The click listener is registered here, and setInfo later removes it or restores it
        // depending on whether the record has a URL.
        txtDataFrom.setOnClickListener(this);
        imgLogo = (ImageView) view.findViewById(R.id.img_logo);
        layoutOpenTime = (ViewGroup) view.findViewById(R.id.layout_charging_open_time);
        txtOpenTime = (CustomTextView) view.findViewById(R.id.txt_charging_open_time);
        txtChargingPrice = (CustomTextView) view.findViewById(R.id.txt_charging_price);
        layoutChargingPrice = (ViewGroup) view.findViewById(R.id.layout_charging_price);
        txtChargingPriceRelative = (CustomTextView) view.findViewById(R.id.txt_charging_price_relative);
        layoutChargingPriceRelative = (ViewGroup) view.findViewById(R.id.layout_charging_price_relative);
        layoutParkPriceLinear = (ViewGroup) view.findViewById(R.id.layout_park_price_linear);
        layoutParkPrice = (ViewGroup) view.findViewById(R.id.layout_park_price);
        layoutInterface = (ViewGroup) view.findViewById(R.id.layout_interface);
        layoutPayType = (ViewGroup) view.findViewById(R.id.layout_pay_type);
        layoutService = (ViewGroup) view.findViewById(R.id.layout_service);
        txtParkPriceLinear = (CustomTextView) view.findViewById(R.id.txt_park_price_linear);
        viewNext = view.findViewById(R.id.view_next);
    }
    
    public void setInfo(CldSapKBDevelopParm.CldCDZDetail detail) {
        // A null detail leaves every text and visibility from the previous call unchanged.
        if (detail == null) {
            return;
        }
        // 适用车型
        if (!TextUtils.isEmpty(detail.getSuitCar())) {
            txtInterface.setText(detail.getSuitCar());
            layoutInterface.setVisibility(View.VISIBLE);
        } else {
            layoutInterface.setVisibility(View.GONE);
        }
        // 其他服务 
        if (!TextUtils.isEmpty(detail.getOtherCost())) {
            txtDesc.setText(detail.getOtherCost());
            layoutService.setVisibility(View.VISIBLE);
        } else {
            layoutService.setVisibility(View.GONE);
        }
        
        // 停车费
        String stopCost = detail.getStopCost();
        if (!TextUtils.isEmpty(stopCost)) {
            txtParkPrice.setText(stopCost);
            txtParkPriceLinear.setText(stopCost);
            // Both parking text views get the same text, so only visibility decides which one
            // shows: a 20-character cost shows the linear row, and a 10-character cost shows the
            // regular row.
            if (stopCost.length()>15){
         	   layoutParkPriceLinear.setVisibility(View.VISIBLE);
         	   layoutParkPrice.setVisibility(View.GONE);
            }else{
         	   layoutParkPriceLinear.setVisibility(View.GONE);
         	   layoutParkPrice.setVisibility(View.VISIBLE);
            }
        } else {
         	layoutParkPrice.setVisibility(View.GONE);
         	layoutParkPriceLinear.setVisibility(View.GONE);
        }
        
        // 支付
        if (!TextUtils.isEmpty(detail.getChargeCostWay())) {
            txtPay.setText(detail.getChargeCostWay());
            layoutPayType.setVisibility(View.VISIBLE);
        } else {
            layoutPayType.setVisibility(View.GONE);
        }
		// 地点信息
		mWebsiteUrl = detail.wapurl;
		// These two fields are read only by jumpWeb when the data-source text is clicked.
		chargingName = detail.getName();
        // 个数
		setChargingView(getContext(), txtFast, txtSlow, detail);
		// logo
		imgLogo.setVisibility(View.GONE);
		// The logo is hidden first, so a record without a logo URL does not keep showing the image
		// from an earlier call.
		if (!TextUtils.isEmpty(detail.logourl)) {
			imgLogo.setVisibility(View.VISIBLE);
			CldHttpClient.loadImageView(detail.logourl, imgLogo, R.drawable.load_img,
					R.drawable.no_icon);
		}
		// 收费
		String chargePrice = detail.getChargeCost();
		if(!TextUtils.isEmpty(chargePrice)){
			txtChargingPrice.setText(chargePrice);
			txtChargingPriceRelative.setText(chargePrice);
			// The naming is the reverse of the parking case: a cost longer than 15 characters,
			// e.g. 16, shows layoutChargingPrice, and a shorter one shows the "relative" layout.
			if(chargePrice.length()>15){
				layoutChargingPrice.setVisibility(View.VISIBLE);
				layoutChargingPriceRelative.setVisibility(View.GONE);
			}else{
				layoutChargingPrice.setVisibility(View.GONE);
				layoutChargingPriceRelative.setVisibility(View.VISIBLE);
			}
		}else{
			layoutChargingPrice.setVisibility(View.GONE);
			layoutChargingPriceRelative.setVisibility(View.GONE);		
		}
		//开放时间  
		if(!TextUtils.isEmpty(detail.getOpen()) && !TextUtils.isEmpty(detail.getClose())){
			// Both times are required, and they are joined with a hyphen, e.g. "08:00" and "22:00"
			// give "08:00-22:00".
			txtOpenTime.setText(detail.getOpen()+"-"+detail.getClose());
			layoutOpenTime.setVisibility(View.VISIBLE);
		}else{
			layoutOpenTime.setVisibility(View.GONE);
		}
		
		// The cast resolves to RelativeLayout.LayoutParams, so txtDataFrom's parent must be a
		// RelativeLayout; the margin is changed on the existing params object.
		LayoutParams lp = (LayoutParams) txtDataFrom.getLayoutParams();
		txtDataFrom.setText(detail.getWaptitle());
        // 数据来源
        if (TextUtils.isEmpty(mWebsiteUrl)) {
        	  lp.rightMargin = 0;
        	  viewNext.setVisibility(GONE);
        	  txtDataFrom.setOnClickListener(null);
        } else {
        	  // This reserves 30dp to the right of the data-source text, where viewNext becomes
        	  // visible.
        	  lp.rightMargin = CldModeUtils.dip2px(30);
        	  viewNext.setVisibility(VISIBLE);
        	  txtDataFrom.setOnClickListener(this);
        }
        
    }
    
    public static boolean setChargingView(Context context, TextView txtFast,
			TextView txtSlow, CldSapKBDevelopParm.CldCDZDetail detail) {
		// Passing a null listener means no update callback is ever made.
		return setChargingView(context, txtFast, txtSlow, detail, null);
	}
    
    public static boolean setChargingView(Context context, TextView txtFast,
            TextView txtSlow, CldSapKBDevelopParm.CldCDZDetail detail, PoiTabView.IPoiTabViewClickListener listener) {
        // This is the only path that returns false; every other path returns true.
        if (null == context || null == txtFast || null == txtSlow || null == detail) {
            return false;
        }
        // When the record reports no idle data, only plain totals are shown, e.g. "4个", and the
        // listener is not called.
        if(detail.has_cdzidle()==0){
			txtFast.setText(detail.getFastNum() + "个");
			txtSlow.setText(detail.getSlowNum() + "个");
			return true;
		}
        boolean flag = false;
        // A zero total never reaches the ratio below and is shown as "0个" with no coloring.
        if(detail.getFastNum()==0){
			txtFast.setText("0个");
		}else{
			flag = true;
			// The ratio is computed in double: 4 of 10 gives 0.4, which is green; 3 of 10 gives
			// 0.3, which uses waiting_status_text_color; 1 of 10 gives 0.1, which is red.
			double status = (detail.getFastIdle() / (detail.getFastNum()*1.0));
			SpannableStringBuilder fastBud = new SpannableStringBuilder(detail.getFastIdle()+"/"
	                + detail.getFastNum() + "个");
			String fast = detail.getFastIdle()+"";
			// The span covers only the idle digits: for "3/10个", the length is 1, so only "3" is
			// colored.
			int fastLegth = (fast.length());
			if(status >= 0.4){
				fastBud.setSpan(new ForegroundColorSpan(Color.GREEN), 0, fastLegth, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}else if(status >= 0.2){
				fastBud.setSpan(new ForegroundColorSpan(context.getResources().
						getColor(R.color.waiting_status_text_color)), 0, fastLegth, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}else{
				fastBud.setSpan(new ForegroundColorSpan(Color.RED), 0, fastLegth, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			// The rest of the text, from the end of the idle digits to the end of the string, gets
			// six_757575, resolved through HFModesManager's context rather than the context
			// argument.
			fastBud.setSpan(new ForegroundColorSpan(HFModesManager.getContext().getResources().
					getColor(R.color.six_757575)), fastLegth, fastBud.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			txtFast.setText(fastBud);
		}
        if(detail.getSlowNum()==0){
        	txtSlow.setText("0个");
		}else{
			flag = true;
			// This repeats the fast-pile logic for slow piles, with the same 0.4 and 0.2
			// thresholds.
			double status = (detail.getSlowIdle() / (detail.getSlowNum()*1.0));
			SpannableStringBuilder slowBud = new SpannableStringBuilder(detail.getSlowIdle()+"/"
	                + detail.getSlowNum() + "个");
			String slow = detail.getSlowIdle()+"";
			int slowLegth = (slow.length());
			if(status >= 0.4){
				slowBud.setSpan(new ForegroundColorSpan(Color.GREEN), 0, slowLegth, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}else if(status >= 0.2){
				slowBud.setSpan(new ForegroundColorSpan(context.getResources().
						getColor(R.color.waiting_status_text_color)), 0, slowLegth, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}else{
				slowBud.setSpan(new ForegroundColorSpan(Color.RED), 0, slowLegth, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			slowBud.setSpan(new ForegroundColorSpan(HFModesManager.getContext().getResources().
					getColor(R.color.six_757575)), slowLegth, slowBud.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			txtSlow.setText(slowBud);
		}
        // flag is true only if at least one pile type has a nonzero total; the listener then
        // receives the raw idle and total counts for both types.
        if(flag && listener != null){
        	listener.onUpdateChargingData(detail.getFastIdle(), detail.getFastNum(), detail.getSlowIdle(), detail.getSlowNum());
        }
        return true;
    }
    
    /** 跳转数据来源 */
    private void jumpWeb() {
        // An empty URL makes a click a no-op; setInfo also detaches the listener in that case.
        if (!TextUtils.isEmpty(mWebsiteUrl)){
            // When there is no connection, a network-error toast is shown and no browser is
            // opened.
            if (CldPhoneNet.isNetConnected()) {
                CldModeUtils.enterWebBrowse(getContext(), mWebsiteUrl,chargingName);
            } else {
                CldModeUtils.showToast(getContext().getString(R.string.common_network_abnormal));
            }
        }
    }
    
    @Override
    public void onClick(View v) {
        // Only the data-source text is handled; clicks from any other view fall through to default
        // and are ignored.
        switch (v.getId()) {
            case R.id.txt_data_from:
                jumpWeb();
                break;
            default:
                break;
        }
    }

}
