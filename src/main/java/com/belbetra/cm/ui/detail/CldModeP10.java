/*
 * Builds a store detail page from a shared store detail record, or from the shared POI spec when
 * no record is set. It then adds optional rows after the first three list positions: a photo
 * strip, opening hours, a service title followed by one row per service, and a website link.
 * getListOtherSize, updateOtherMaping, getIndexType and getServiceDetail each walk the same order
 * of has* checks, so they must stay in step when a row kind is added or moved. getPoiGroupData
 * fills each row by its type. Website clicks from the button or from the row both end in jumpWeb.
 */
package com.belbetra.cm.ui.detail;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.ui.search.util.CldPoiDetail;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.net.CldHttpClient;
import com.belbetra.ols.module.bd.CldSapKBDevelopParm;
import com.belbetra.utils.CldNumber;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CldModeP10 extends CldModePoiDetailBase {
    /**
     * Record that every row check reads. initDateBefore replaces a null shared value with an empty
     * instance, so the later has* calls have an object to query; getListOtherSize returns 0 while
     * it is still null.
     */
    public CldSapKBDevelopParm.CldSuperCarDetail mSuperCarDetail;
    /**
     * Store link opened by jumpWeb; like the next two fields, it is set only when a shared detail
     * record exists and stays null otherwise.
     */
    private String mStoreUrl;
    private String mLogoDesc;
    private String logourl;

    @Override
    protected CldDetailBaseData initDateBefore() {
        mSuperCarDetail = CldSuperCarUtil.mSuperCarDetail;
        if (mSuperCarDetail == null) {
            mSuperCarDetail = new CldSapKBDevelopParm.CldSuperCarDetail();
            CldDetailBaseData data = new CldDetailBaseData();
            data.uid = CldModeUtils.poispec.uid;
            data.name = CldModeUtils.poispec.name;
            data.address = CldModeUtils.poispec.address;
            data.x = CldModeUtils.poispec.getX();
            data.y = CldModeUtils.poispec.getY();
            String phoneNum = CldModeUtils.poispec.phoneNum;
            if (!TextUtils.isEmpty(phoneNum)) {
                List<String> phoneNums = new ArrayList<String>();
                phoneNums.add(phoneNum);
                data.telNum = phoneNums;
            }
            return data;
        } else {
            mStoreUrl = mSuperCarDetail.getWapurl();
            mLogoDesc = mSuperCarDetail.getWaptitle();
            logourl = mSuperCarDetail.getLogourl();

            CldDetailBaseData data = new CldDetailBaseData();
            data.uid = mSuperCarDetail.getHuid();
            data.name = mSuperCarDetail.getStorename();
            data.address = mSuperCarDetail.getAddr();
            // Coordinates are narrowed to int by truncation.
            data.x = (int) mSuperCarDetail.getX();
            data.y = (int) mSuperCarDetail.getY();
            String phone = mSuperCarDetail.getPhone();
            if (!TextUtils.isEmpty(phone)) {
                List<String> phoneNums = new ArrayList<String>();
                phoneNums.add(phone);
                data.telNum = phoneNums;
            }
            return data;
        }
    }

    /**
     * Row type codes returned by getIndexType and switched on in getPoiGroupData and onClickItem.
     */
    private final int OPNE_HOUR = 12;
    private final int MAIN_BUSINESS = 13;
    private final int IMAGE_LIST = 11;
    private final int SERVICE_TITLE = 14;
    private final int SERVICE_ITEM = 15;
    /**
     * Widget id given to the website button in setLayerWebsiteTuhu and matched in onClickPrimary.
     */
    protected final int WIDGET_ID_BTN_WEBSITE = 101;
    private final int WEBSITE = 16;

    @Override
    public int[] updateOtherMaping(int[] mapping) {
        if (getListSize() > 3) {
            int index = 3;
            if (hasImageUrl()) {
                mapping[index++] = 3;
            }
            if (hasOpenHours()) {
                mapping[index++] = 4;
            }
            if (hasMainBusiness()) {
                mapping[index++] = 5;
            }
            if (hasService()) {
                mapping[index++] = 6;
                for (int i = 0; i < mSuperCarDetail.getServices().size(); i++) {
                    mapping[index++] = 7;
                }
            }
            if (hasWebSite()) {
                mapping[index++] = 8;
            }
            mapping[index] = 10;
            return mapping;
        }
        return mapping;
    }

    @Override
    public int getListOtherSize() {
        if (mSuperCarDetail == null)
            return 0;

        int otherCount = 0;
        if (hasImageUrl()) {
            otherCount++;
        }
        if (hasOpenHours()) {
            otherCount++;
        }
        if (hasMainBusiness()) {
            otherCount++;
        }
        if (hasService()) {
            otherCount++; // 服务标题
            otherCount += mSuperCarDetail.getServices().size();
        }
        if (hasWebSite()) {
            otherCount++;
        }

        return otherCount;
    }

    @Override
    public void getPoiGroupData(int position, View convertView) {

        final HFLayerWidget layer = (HFLayerWidget) convertView;
        if (layer == null)
            return;

        switch (getIndexType(position)) {
        case IMAGE_LIST:
            // The button passes the full URL list to the image page. The thumbnail loads only the
            // first URL, and the label shows the list size followed by a unit suffix.
            if (hasImageUrl()) {
                HFButtonWidget btnPicture = (HFButtonWidget) layer.findWidgetByName("btnPicture");
                if (btnPicture != null) {
                    btnPicture.setId(WIDGET_ID_BTN_PICTURE);// 处理照片查看
                    btnPicture.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            showImagePage(mSuperCarDetail.getImgurl());
                        }
                    });
                }
                HFImageWidget imgTime = (HFImageWidget) layer.findWidgetByName("imgtime");
                HFLabelWidget time = (HFLabelWidget) layer.findWidgetByName("lbltime");
                HFLabelWidget lblLoading = (HFLabelWidget) layer.findWidgetByName("lblLoading");
                ImageView imageView = (ImageView) imgTime.getObject();
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                CldHttpClient.loadImageView(mSuperCarDetail.getImgurl().get(0), (ImageView) imgTime.getObject(), HFModesManager.getDrawable(53400), HFModesManager.getDrawable(53400));
                time.setText(mSuperCarDetail.getImgurl().size() + "\u5f20");
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                lblLoading.setVisible(false);
            }

            break;
        case MAIN_BUSINESS:
            HFLabelWidget main = (HFLabelWidget) layer.findWidgetByName("lblMain1");
            break;
        case OPNE_HOUR:
            HFLabelWidget hour = (HFLabelWidget) layer.findWidgetByName("lblHours");
            hour.setText(mSuperCarDetail.getOpenhours());
            break;
        case SERVICE_TITLE:
            break;
        case SERVICE_ITEM:
            HFLabelWidget type = (HFLabelWidget) layer.findWidgetByName("lblType");
            HFLabelWidget price = (HFLabelWidget) layer.findWidgetByName("lblPrice");
            final HFButtonWidget btnPay = (HFButtonWidget) layer.findWidgetByName("btnPay");
            HFLabelWidget specific = (HFLabelWidget) layer.findWidgetByName("lblSpecific");
            // Gives up on the row if the layout lacks any of the four widgets.
            if (price == null || type == null || btnPay == null || specific == null)
                return;
            final CldSapKBDevelopParm.CldSuperCarDetail.ServiceDetail mDetail = getServiceDetail(position);
            // The order link opens with the store name as the page title, and only when that link
            // is non-empty.
            btnPay.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mDetail != null && !TextUtils.isEmpty(mDetail.getOrderurl())) {
                        CldModeUtils.enterCldModeWebBrowse(getContext(), mDetail.getOrderurl(), mSuperCarDetail.getStorename());
                    }
                }
            });
            if (mDetail != null) {
                type.setText(mDetail.getProduct_name());
                specific.setText(mDetail.getDescript());
                price.setText(getPrice(mDetail));

                specific.setMultiLines(true);
                CldModeUtils.measureView(specific.getObject());
                // Row height grows with the description. Lines = (text width + 10) / scaled 420,
                // truncated, plus 1; height = lines × scaled 24 + scaled 52, with a floor of
                // scaled 100. Example at scale 1: width 830 gives 840/420 = 2, so 3 lines and 124;
                // width 400 gives 1 line and 76, which is raised to 100.
                float width = ((TextView) specific.getObject()).getPaint().measureText(mDetail.getDescript()) + 10;

                int line = (int) (width / CldModeUtils.getScaleX(420)) + 1;

                int height = line * CldModeUtils.getScaleY(24) + CldModeUtils.getScaleY(52);
                HFWidgetBound bound = specific.getBound();
                height = height < CldModeUtils.getScaleY(100) ? CldModeUtils.getScaleY(100) : height;
                bound.setHeight(height);
                specific.setBound(bound);
                // The row is a further scaled 56 taller than the description label.
                height = height + CldModeUtils.getScaleY(56);
                AbsListView.LayoutParams params = (AbsListView.LayoutParams) layer.getLayoutParams();
                // A recycled row keeps its params and only gets a new height; a fresh row gets
                // full-width params.
                if (params == null) {
                    params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
                } else {
                    params.height = height;
                }
                layer.setLayoutParams(params);
            }
            break;
        case WEBSITE:
            setLayerWebsiteTuhu(layer);
            break;
        default:
            break;
        }

    }

    /**
     * Services start after the three fixed positions, each present photo, hours or main-business
     * row, and the service title. Example: photos and hours give 3 + 1 + 1 + 1 = 6, so position 6
     * maps to services[0], matching getIndexType. Out-of-range positions give null.
     */
    private CldSapKBDevelopParm.CldSuperCarDetail.ServiceDetail getServiceDetail(int position) {
        int pos_start = 3;
        if (hasImageUrl()) {
            pos_start++;
        }
        if (hasOpenHours()) {
            pos_start++;
        }
        if (hasMainBusiness()) {
            pos_start++;
        }
        pos_start++;
        position -= pos_start;
        if (position >= 0 && position < mSuperCarDetail.getServices().size()) {
            return mSuperCarDetail.getServices().get(position);
        } else {
            return null;
        }
    }

    /**
     * Position 3 is the first extra row, because index starts at 2 and is bumped before each
     * compare. Example: photos, hours, two services and a website give 3 photos, 4 hours, 5
     * service title, 6–7 service items and 8 website. Positions the base class calls common items,
     * and any position past the last row, give -1.
     */
    private int getIndexType(int postion) {
        if (isCommonItem(postion))
            return -1;
        int index = 2;

        if (hasImageUrl()) {
            index++;
            if (postion == index) {
                return IMAGE_LIST;
            }
        }
        if (hasOpenHours()) {
            index++;
            if (postion == index) {
                return OPNE_HOUR;
            }
        }
        if (hasMainBusiness()) {
            index++;
            if (postion == index) {
                return MAIN_BUSINESS;
            }
        }

        if (hasService()) {
            index++;
            if (postion == index) {
                return SERVICE_TITLE;
            }

            int maxSize = mSuperCarDetail.getServices().size();
            // A position that is not among the service items skips past all of them, so the
            // website check starts after the last service.
            if (postion > index && postion <= index + maxSize) {
                return SERVICE_ITEM;
            } else {
                index = index + maxSize;
            }

        }

        if (hasWebSite()) {
            index++;
            if (postion == index) {
                return WEBSITE;
            }
        }
        return -1;
    }

    private boolean hasImageUrl() {
        return (mSuperCarDetail != null && mSuperCarDetail.getImgurl() != null && mSuperCarDetail.getImgurl().size() > 0);
    }

    private boolean hasOpenHours() {
        return !TextUtils.isEmpty(mSuperCarDetail.getOpenhours());
    }

    private boolean hasWebSite() {
        // Whether the website row appears depends on the title and logo URL read directly from the
        // record, not on the cached copies.
        if (CldPoiDetail.getInstance().checkShowItem(mSuperCarDetail.getWaptitle(), mSuperCarDetail.getLogourl())) {
            return true;
        }
        return false;
    }

    private boolean hasService() {
        return (mSuperCarDetail.getServices() != null && mSuperCarDetail.getServices().size() > 0);
    }

    private boolean hasMainBusiness() {
        return false;
    }

    private void setLayerWebsiteTuhu(HFLayerWidget layer) {
        if (layer == null)
            return;

        // Binding the button to mClickListener under WIDGET_ID_BTN_WEBSITE routes its clicks to
        // onClickPrimary.
        CldModeUtils.initLayControl(CldModeP10.this.WIDGET_ID_BTN_WEBSITE, layer, "btnWebsite", mClickListener);
        HFImageWidget imageWeb = (HFImageWidget) CldModeUtils.findWidgetByName(layer, "imgWebsite");
        HFLabelWidget webLabe = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblWebsite");
        if (imageWeb != null) {
            ImageView imageView = (ImageView) imageWeb.getObject();
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // The logo loads with a loading placeholder and a fallback icon; with no logo URL, the
            // image is hidden instead.
            if (!TextUtils.isEmpty(logourl)) {
                CldHttpClient.loadImageView(logourl, (ImageView) imageWeb.getObject(), R.drawable.load_img, R.drawable.no_icon);
            } else {
                imageWeb.setVisible(false);
            }
        }
        if (webLabe != null) {
            HFImageWidget imgAn2 = (HFImageWidget) CldModeUtils.findWidgetByName(layer, "imgAn2");
            if (imgAn2 != null) {
                // The arrow image shows only when there is a store link to follow.
                imgAn2.setVisibility(TextUtils.isEmpty(mSuperCarDetail.getWapurl()) ? View.GONE : View.VISIBLE);
            }
            if (!TextUtils.isEmpty(mLogoDesc)) {
                webLabe.setText(CldPoiDetail.getInstance().getDetailSourceDesc(mLogoDesc, mSuperCarDetail.getWapurl()));
            } else {
                webLabe.setVisible(false);
            }
        }
    }

    private String getPrice(CldSapKBDevelopParm.CldSuperCarDetail.ServiceDetail mDetail) {
        // The origin price is read in hundredths, with 0 as the fallback argument, then formatted
        // to one decimal and given a unit suffix. A trailing ".0" is dropped. Example: "1250"
        // gives 12.5 plus the suffix; "1200" gives 12.0, shown as 12 plus the suffix.
        float price = CldNumber.parseInt(mDetail.getOrigin_price(), 0) / 100f;
        DecimalFormat df = new DecimalFormat("0.0");
        String p = df.format(price);
        p += "\u5143";
        p = p.replace(".0", "");
        return p;
    }

    @Override
    public boolean onHanderPrimaryMsg(Context context, Message message) {
        return false;
    }

    @Override
    public boolean onClickPrimary(HFBaseWidget hfBaseWidget) {
        switch (hfBaseWidget.getId()) {
        case WIDGET_ID_BTN_WEBSITE:
            jumpWeb();
            break;
        default:
            break;
        }
        return false;
    }

    @Override
    protected void onClickItem(HFBaseWidget hFBaseWidget, HFLayerWidget layer, int position) {
        switch (getIndexType(position)) {
        case WEBSITE:
            jumpWeb();
            break;
        default:
            break;
        }
    }

    /**
     * With no network, only a toast is shown. With a network but an empty store link, nothing
     * happens. Otherwise the link opens with an empty title.
     */
    private void jumpWeb() {
        if (CldPhoneNet.isNetConnected()) {
            if (!TextUtils.isEmpty(mStoreUrl)) {
                CldModeUtils.enterCldModeWebBrowse(getContext(), mStoreUrl, "");
            }
        } else {
            CldModeUtils.showToast(getString(R.string.common_network_abnormal));
        }
    }

    @Override
    protected String getModeName() {
        return "P10.lay";
    }

    interface SUPERCAR_ITEM_TYPE {
        int OPNE_HOUR = 12;
        int MAIN_BUSINESS = 13;
        int IMAGE_LIST = 11;
        int SERVICE_TITLE = 14;
        int SERVICE_ITEM = 15;
        int WEBSITE = 16;
    }

    @Override
    public boolean hasImagePageControl() {
        return true;
    }
}
