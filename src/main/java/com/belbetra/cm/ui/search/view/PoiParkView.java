/*
 * Shows parking details for a point of interest: spaces left out of the total, the price, either a
 * price description or a per-period price, and the data source. Each setInfo overload maps its own
 * input model onto the shared setData parameters. setData then fills the views that init looked up
 * from the inflated layout. init must run before setData, and both constructors make sure it does.
 */
package com.belbetra.cm.ui.search.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import cld.navi.mainframe.R;

import com.belbetra.cm.ui.detail.CldSuperCarUtil;
import com.belbetra.cm.ui.view.CustomTextView;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.ols.module.bd.CldSapKBDevelopParm;
import com.belbetra.utils.CldNumber;

public class PoiParkView extends RelativeLayout {
    /**
     * Holds the last POI passed to setInfo, even when it is null or has no deep info; in those
     * cases the views are left unchanged.
     */
    private CldSearchSpec.CldPoiInfo poiInfo;
    private CustomTextView txtPark;
    private RelativeLayout layoutDataFrom;
    private RelativeLayout layoutNum;
    private RelativeLayout layoutPrice;
    private RelativeLayout layoutPriceDetail;
    private RelativeLayout layoutPriceTime;
    private CustomTextView txtDataFrom;
    private CustomTextView txtNum;
    private CustomTextView txtPrice;
    private CustomTextView txtPriceDetail;
    private CustomTextView txtPriceTime;
    private int poiType;
    /**
     * Holds the last park detail passed to the second setInfo overload; a null detail leaves the
     * views untouched.
     */
    private CldSapKBDevelopParm.CldParkDetail mParkDetail;

    public PoiParkView(Context context, AttributeSet attr) {
        super(context, attr);
        this.init();
    }

    public PoiParkView(Context context) {
        super(context);
        this.init();
    }


    /**
     * Inflates the park layout without a parent, adds it as a child, and caches the rows and text
     * views that setData writes to.
     */
    private void init(){
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_bd_park, null);
        addView(view);
        layoutNum = (RelativeLayout) view.findViewById(R.id.layout_park_num);
        layoutPrice = (RelativeLayout) view.findViewById(R.id.layout_park_price);
        layoutPriceDetail = (RelativeLayout) view.findViewById(R.id.layout_price_detail);
        layoutPriceTime = (RelativeLayout) view.findViewById(R.id.layout_price_time);
        layoutDataFrom = (RelativeLayout) view.findViewById(R.id.layout_data_from);
        txtNum = (CustomTextView)view.findViewById(R.id.txt_num);
        txtPark = (CustomTextView )view.findViewById(R.id.txt_park);
        txtPrice = (CustomTextView )view.findViewById(R.id.txt_price);
        txtPriceDetail = (CustomTextView )view.findViewById(R.id.txt_price_detail);
        txtPriceTime = (CustomTextView )view.findViewById(R.id.txt_price_time);
        txtDataFrom = (CustomTextView )view.findViewById(R.id.txt_data_from);
    }

    public void setInfo(CldSearchSpec.CldPoiInfo poiInfo){
        this.poiInfo = poiInfo;
        if (poiInfo == null){
            return;
        }
        if (poiInfo.deepInfo == null){
            return;
        }
        if (poiInfo.deepInfo != null){
            // Only the price arrives as a string and is parsed; the counts and the type code are
            // passed on from deepInfo as they are.
            setData(CldNumber.parseInt(poiInfo.deepInfo.price), poiInfo.deepInfo.park_price_unit,
                    poiInfo.deepInfo.park_left_num, poiInfo.deepInfo.park_total, poiInfo.deepInfo.park_period_price,
                    poiInfo.deepInfo.park_source_name, poiInfo.deepInfo.park_price_desc, poiInfo.deepInfo.park_type_code);
        }
    }

    public void setInfo(CldSapKBDevelopParm.CldParkDetail parkDetail){
        this.mParkDetail = parkDetail;
        if (mParkDetail != null){
            // Every numeric field of this model is a string, so the price, the left and total
            // counts and the type code each go through CldNumber.parseInt before setData.
            setData(CldNumber.parseInt(mParkDetail.getPrice()), mParkDetail.getPriceUnit(),
                    CldNumber.parseInt(mParkDetail.getLeftNum()), CldNumber.parseInt(mParkDetail.getTotal()), mParkDetail.getPriceTime(),
                    mParkDetail.getSrcname(), mParkDetail.getPriceDesc(), CldNumber.parseInt(mParkDetail.getType()));
        }
    }


    private void setData(int price, String priceUnit, int leftNum,  int totalNum, String priceTime, String srcName,
                                            String priceDesc, int type){
        // CldSuperCarUtil builds the spaces line from the left and total counts plus the source
        // name; a null result clears the text so that an earlier value is not left showing.
        SpannableStringBuilder ssb = CldSuperCarUtil.getCarContent(leftNum, totalNum, srcName);
        if (ssb != null){
            txtNum.setText(ssb);
        }else {
            txtNum.setText("");
        }
        // A zero price or the free unit text both show the free label; otherwise the number is
        // joined straight to the unit, so price 10 with unit "/h" shows "10/h".
        if (price == 0 || "免费".equals(priceUnit)){
            txtPrice.setText("免费");
        }else {
            txtPrice.setText( price + priceUnit);
        }
        // Type 1 shows only the price description row, and any other type shows only the period
        // price row; the chosen row is also hidden when its text is empty, so at most one of the
        // two is visible.
        if (type == 1){
            layoutPriceTime.setVisibility(GONE);
            if (!TextUtils.isEmpty(priceDesc)){
                txtPriceDetail.setText(priceDesc);
                layoutPriceDetail.setVisibility(VISIBLE);
            }else {
                layoutPriceDetail.setVisibility(GONE);
            }
        }else {
            layoutPriceDetail.setVisibility(GONE);
            if (!TextUtils.isEmpty(priceTime)){
                layoutPriceTime.setVisibility(VISIBLE);
                txtPriceTime.setText(priceTime);
            }else {
                layoutPriceTime.setVisibility(GONE);
            }
        }
        txtDataFrom.setText(srcName);
    }

}
