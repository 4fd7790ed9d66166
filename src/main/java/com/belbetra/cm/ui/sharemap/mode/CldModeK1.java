/*
 * Shows a list of shared maps for one city, loaded from CldKShareMapAPI, plus buttons to open a
 * city chooser, category screens and the user's own maps. The chosen city lives in the static
 * CldShareMapUtil.mShareMapCity, which this screen reads on start and on re-entry and writes back
 * whenever the city changes. Each load, started from onInit, the retry button, re-entry or a
 * pull-down on the list header, ends in the same callback. That callback stores the maps, sets the
 * row count and rebuilds the row-to-layout index that the adapter reads. Row 0 of the list is
 * always the pull-to-refresh header, and row p shows map p-1.
 */
package com.belbetra.cm.ui.sharemap.mode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFDynamicDrawable;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.sharemap.util.CldShareMapUtil;
import com.belbetra.cm.ui.sub.util.CldTmcSubUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.net.CldHttpClient;
import com.belbetra.net.CldResponse;
import com.belbetra.net.volley.VolleyError;
import com.belbetra.ols.module.sharemap.CldKShareMapAPI;
import com.belbetra.ols.module.sharemap.bean.CldSMapDetail;
import com.belbetra.ols.tools.model.CldErrCode;

import java.util.List;

/**
 * 地图广场
 */
public class CldModeK1 extends BaseHFModeFragment {
    private final int WIDGET_ID_BTN_LEFT = 1;
    private final int WIDGET_ID_BTN_RIGHT = 2;
    private final int WIDGET_ID_BTN_FOOD_MAP = 3;
    private final int WIDGET_ID_BTN_TRAVEL_MAP = 4;
    private final int WIDGET_ID_BTN_MY_MAP = 5;
    private final int WIDGET_ID_BTN_RETRY = 6;
    private HFLabelWidget mLblChooseCity;
    private HFLabelWidget lblDown;
    private HFImageWidget imgDown;
    private RotateAnimation mArrowAnim;
    private RotateAnimation mLoadingAnim;
    private HFExpandableListWidget mListWidget;
    private HMIListAdapter mAdapter;
    private int[] mListIndex;
    /**
     * Row count handed to the adapter: the number of maps plus one for the header row, or 0 after
     * a failed request. A successful reply with a null list leaves the previous value.
     */
    private int mListItemNum = 2;
    private List<CldSMapDetail> mListShareMap;
    /**
     * Starting at -1 means the first changeCityId call with any real district (0 or above) takes
     * effect, and the city button stays inert until then.
     */
    private int mCityId = -1;
    private String mCityName = "";
    /** 获取数据失败提示 */
    private HFLayerWidget mReTryLayer;

    @Override
    protected boolean onInit() {
        // Order matters: the city label must be bound before initCity writes to it, and the retry
        // layer must exist before initData's callback toggles it.
        initControls();
        initLayers();
        initCity();
        initData(true);
        return super.onInit();
    }

    @Override
    protected String getModeName() {
        return "K1.lay";
    }

    @Override
    protected boolean initControls() {
        setListener(new HMIOnclickListener());
        bindControl(WIDGET_ID_BTN_LEFT, "btnLeft");
        bindControl(WIDGET_ID_BTN_RIGHT, "btnRight");
        // The button and its label share one id, so a click on either opens the city chooser.
        bindControl(WIDGET_ID_BTN_RIGHT, "lblRight");
        bindControl(WIDGET_ID_BTN_FOOD_MAP, "btnMapType");
        bindControl(WIDGET_ID_BTN_TRAVEL_MAP, "btnMapType1");
        bindControl(WIDGET_ID_BTN_MY_MAP, "btnMapType2");
        bindControl(WIDGET_ID_BTN_RETRY, "btnLogin");

        mLblChooseCity = getLabel("lblRight");
        HFWidgetBound labelBound = mLblChooseCity.getBound();
        // Widens the label by an eighth of its width and moves its left edge left by about the
        // same amount, so the extra room grows leftward and the right edge stays near where it
        // was. With integer division, a width of 7 or less gains nothing.
        labelBound.setWidth(labelBound.getWidth() + labelBound.getWidth() / 8);
        labelBound.setLeft(labelBound.getLeft() - labelBound.getWidth() / 8);
        mLblChooseCity.setBound(labelBound);
        ((TextView) mLblChooseCity.getObject()).setSingleLine(true);
        ((TextView) mLblChooseCity.getObject()).setEllipsize(TextUtils.TruncateAt.END);
        mListWidget = (HFExpandableListWidget) findWidgetByName("lstList");
        if (mListWidget != null) {
            mListWidget.setPullDownEnable(true);
            mListWidget.setPullUpEnable(false);
            mListWidget.setOnHeaderPullDownListener(new HMIListDownListener());
        }

        return true;
    }

    private void initCity() {
        changeCityId(CldShareMapUtil.mShareMapCity.district);
    }

    /**
     * showProgress is true for the first load, retries and re-entry, which show a blocking
     * progress dialog. It is false for pull-to-refresh, where the header animation serves instead
     * and the header is reset once the reply arrives.
     */
    private void initData(final boolean showProgress) {
        if (CldPhoneNet.isNetConnected()) {
            CldShareMapUtil.trace("地图广场列表城市id：" + mCityId + ",城市名:" + mCityName);
            if (showProgress) {
                CldProgress.showProgress(new CldProgress.CldProgressListener() {
                    @Override
                    public void onCancel() {
                    }
                });
            }
            CldKShareMapAPI.getInstance().getMapsByDistrict(0, mCityId,
                    new CldKShareMapAPI.ICldSMapGetMapsByDistrictListener() {
                        @Override
                        public void onGetMaps(CldErrCode retCode, List<CldSMapDetail> vRet) {
                            if (showProgress) {
                                CldProgress.cancelProgress();
                            }
                            if (vRet == null) {
                                CldShareMapUtil.trace("地图广场列表为空");
                            }
                            // An errCode of 0 means success: the retry layer is hidden. Any other
                            // code shows it, drops the row count to 0 and reports the error.
                            if (retCode.errCode == 0) {
                                if (vRet != null) {
                                    mListShareMap = vRet;
                                    mListItemNum = mListShareMap.size() + 1;
                                    CldShareMapUtil.trace("地图广场列表数据：" + mListShareMap.size());
                                }
                                mReTryLayer.setVisible(false);
                            } else {
                                mReTryLayer.setVisible(true);
                                mListItemNum = 0;
                                CldTmcSubUtil.dealErrorMsg(retCode);
                                CldShareMapUtil.trace("请求地图广场列表错误码："
                                        + retCode.errCode);
                            }
                            // Runs after both outcomes. It only rebuilds and refreshes the list
                            // while a non-empty list is held.
                            setListIndex();
                            if (!showProgress) {
                                uninitHeaderView();
                            }
                        }
                    });
        } else {
            // Offline: no request is sent, so any header refresh is ended here, and the list keeps
            // whatever it last held behind the retry layer.
            uninitHeaderView();
            mReTryLayer.setVisible(true);
            ToastDialog.showToast(R.string.common_network_abnormal);
        }

        // The animations are rebuilt on every load. Because onInit loads once, they exist before
        // the first pull gesture needs them.
        initAnimation();
    }

    private void setListIndex() {
        // 页面布局索引：0-1-1-1...
        if (mListShareMap != null && mListShareMap.size() > 0) {
            // For 3 maps this gives len 4 and an index of [0,1,1,1]. Layout 0 is the header row
            // and layout 1 is a map card.
            int len = mListShareMap.size() + 1;
            mListIndex = new int[len];
            mListIndex[0] = 0;
            for (int i = 1; i <= mListShareMap.size(); i++) {
                mListIndex[i] = 1;
            }
            if (mListWidget != null) {
                // The adapter and click listener are attached once, on the first non-empty reply.
                // Later replies only swap the index mapping and notify.
                if (mAdapter == null) {
                    mAdapter = new HMIListAdapter();
                    mListWidget.setAdapter(mAdapter);
                    mListWidget
                            .setOnGroupClickListener(new HMIListItemOnclickListener());
                    mListWidget.setOnHeaderPullDownListener(new HMIListDownListener());
                }
                mListWidget.setGroupIndexsMapping(mListIndex);
                mListWidget.notifyDataChanged();
            }
        }
    }

    private void initAnimation() {
        LinearInterpolator interpolator = new LinearInterpolator();
        // Flips the pull arrow 180 degrees counterclockwise about its centre in 650 ms.
        // setFillAfter keeps it flipped until onRefresh clears it.
        mArrowAnim = new RotateAnimation(0f, -180f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mArrowAnim.setInterpolator(interpolator);
        mArrowAnim.setDuration(650);
        mArrowAnim.setFillAfter(true);

        // One 0 to 359 degree turn in 650 ms. No repeat count is set, so it runs a single pass.
        mLoadingAnim = new RotateAnimation(0f, 359f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mLoadingAnim.setInterpolator(interpolator);
        mLoadingAnim.setDuration(650);
    }

    private void initHeaderView(View groupView) {
        // The header widgets are looked up once, from the first header view a pull callback
        // supplies, and reused afterwards.
        if (lblDown == null || imgDown == null) {
            HFLayerWidget layer = (HFLayerWidget) groupView;
            lblDown = (HFLabelWidget) layer.findWidgetByName("lblPull");
            imgDown = (HFImageWidget) layer.findWidgetByName("imgPull");
        }
    }

    /**
     * Ends the list's header refresh state and, if the header widgets have been found, resets its
     * text and restores the drawable with id 44250.
     */
    private void uninitHeaderView() {
        if (mListWidget != null) {
            mListWidget.onHeaderRefreshComplete();
        }
        if (lblDown != null && imgDown != null) {
            lblDown.setText("下拉刷新");
            Drawable drawable = HFModesManager.getDrawable(44250);
            if (drawable != null) {
                imgDown.setImageDrawable(drawable);
            }
        }
    }

    /**
     * A no-op when the id is unchanged. Id 0 is named "全国", and any other id is resolved through
     * CldModeUtils. The id and name are written back to the shared city so other screens and
     * onReEnter see the same choice.
     */
    private void changeCityId(int cityId) {
        if (cityId != mCityId) {
            this.mCityId = cityId;
            if (cityId == 0) {
                mCityName = "全国";
            } else {
                mCityName = CldModeUtils.getCityNameById(cityId);
            }
            CldShareMapUtil.mShareMapCity.district = cityId;
            CldShareMapUtil.mShareMapCity.region_name = mCityName;
            mLblChooseCity.setText(mCityName);

        }
    }

    private class HMIOnclickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget widget) {
            switch (widget.getId()) {
                case WIDGET_ID_BTN_LEFT:// 返回
                    HFModesManager.returnMode();
                    break;
                case WIDGET_ID_BTN_RIGHT:// 城市选择
                    // The chooser opens only once a valid city id and a non-empty name are known.
                    // It receives them under "cityId" and "cityName".
                    if (mCityId >= 0 && !TextUtils.isEmpty(mCityName)) {
                        Intent intent = new Intent();
                        intent.setClass(HFModesManager.getContext(), CldModeT8S.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("cityId", mCityId);
                        bundle.putString("cityName", mCityName);
                        intent.putExtras(bundle);
                        HFModesManager.createMode(intent);
                    }

                    break;
                case WIDGET_ID_BTN_FOOD_MAP:// 美食地图
                    Intent mapFoodItem = new Intent();
                    mapFoodItem.setClass(getContext(), CldModeK3.class);
                    // Both category buttons open CldModeK3. Type 1 is passed here and type 2 for
                    // travel, each with the current city under the lowercase key "cityid".
                    mapFoodItem.putExtra("type", 1);
                    mapFoodItem.putExtra("cityid", mCityId);
                    HFModesManager.createMode(mapFoodItem);
                    break;
                case WIDGET_ID_BTN_TRAVEL_MAP: // 旅游地图
                    Intent mapTravelItem = new Intent();
                    mapTravelItem.setClass(getContext(), CldModeK3.class);
                    mapTravelItem.putExtra("type", 2);
                    mapTravelItem.putExtra("cityid", mCityId);
                    HFModesManager.createMode(mapTravelItem);
                    break;
                case WIDGET_ID_BTN_MY_MAP:// 我的地图
                    HFModesManager.createMode(CldModeK11.class);
                    break;
                case WIDGET_ID_BTN_RETRY:
                    // Retries with the progress dialog, just as the first load does.
                    initData(true);
                    break;
                default:
                    break;
            }
        }

    }

    private class HMIListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

        @Override
        public int getGroupCount() {
            return mListItemNum;
        }

        @Override
        public View getGroupData(int groupPosition, View groupView) {
            HFLayerWidget layer = (HFLayerWidget) groupView;
            // Only map-card rows are filled in. The header row (layout 0) is returned untouched.
            if (mListIndex[groupPosition] == 1) {
                final HFImageWidget imgPhoto = (HFImageWidget) layer.findWidgetByName("imgPhoto");
                HFLabelWidget lblName = (HFLabelWidget) layer.findWidgetByName("lblName");
                HFLabelWidget lblDescribe = (HFLabelWidget) layer
                        .findWidgetByName("lblDescribe");
                HFLabelWidget lblPlace = (HFLabelWidget) layer.findWidgetByName("lblPlace");
                HFLabelWidget lblGiveALike = (HFLabelWidget) layer
                        .findWidgetByName("lblGiveALike");
                HFButtonWidget btnType = (HFButtonWidget) layer.findWidgetByName("btnType");
                final HFImageWidget imgPhoto1 = (HFImageWidget) layer
                        .findWidgetByName("imgPhoto1");
                ((TextView) lblDescribe.getObject()).setMaxLines(2);
                ((TextView) lblDescribe.getObject()).setEllipsize(TextUtils.TruncateAt.END);
                if (groupPosition > 0) {
                    // Row p shows list item p-1. For example, row 3 shows the third map, at index
                    // 2.
                    CldSMapDetail nearInfo = mListShareMap.get(groupPosition - 1);
                    ((ImageView) imgPhoto.getObject()).setTag(nearInfo.image);
                    // 加载并显示图片
                    if (!TextUtils.isEmpty(nearInfo.image)) {
                        final String imageUrl = nearInfo.image;
                        imgPhoto1.setVisible(false);
                        // A placeholder is shown while the image downloads: drawable 80440 for
                        // category 2 and 80430 for anything else.
                        HFDynamicDrawable shopDBD = new HFDynamicDrawable(null, 80430, false,
                                null);
                        if (nearInfo.category == 2) {// 出游
                            imgPhoto.setImageDrawable(new HFDynamicDrawable(null, 80440, false,
                                    null));
                        } else {
                            imgPhoto.setImageDrawable(shopDBD);
                        }
                        imgPhoto.setVisible(true);
                        CldHttpClient.getImage(nearInfo.image, new CldResponse.ICldResponse<Bitmap>() {

                            @Override
                            public void onResponse(Bitmap response) {
                                // A recycled view now tagged with a different URL drops this stale
                                // bitmap.
                                if (!imageUrl.equals(((ImageView) imgPhoto.getObject()).getTag())) {
                                    return;
                                }
                                int width = response.getWidth();
                                int height = response.getHeight();
                                // The output is the same size as the source. Only its pixels are
                                // drawn into, so the source bitmap is not changed.
                                Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                                Canvas canvas = new Canvas(output);
                                final int color = 0xff000000;
                                final Paint paint = new Paint();
                                final Rect rect = new Rect(0, 0, width, height);
                                final RectF rectF = new RectF(0, 0, width, height);
                                final float roundPx = 10;
                                paint.setAntiAlias(true);
                                canvas.drawARGB(0, 0, 0, 0);
                                paint.setColor(color);
                                // The opaque rounded rectangle (corner radius 10 px) is drawn
                                // first. The SRC_IN mode then keeps the photo only where that
                                // shape has pixels, which leaves the corners transparent.
                                canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
                                paint.setXfermode(new PorterDuffXfermode(
                                        PorterDuff.Mode.SRC_IN));
                                canvas.drawBitmap(response, rect, rect, paint);
                                ((ImageView) imgPhoto.getObject()).setScaleType(ImageView.ScaleType.FIT_START);
                                ((ImageView) imgPhoto.getObject()).setImageBitmap(output);
                            }

                            // Download errors are ignored, so the placeholder stays.
                            @Override
                            public void onErrorResponse(VolleyError exp) {

                            }

                            @Override
                            public void onGetReqKey(String key) {

                            }
                        });
                    } else {
                        // No image URL: the second image widget is shown instead, with drawable
                        // 80430 for category 1 and 80440 for anything else.
                        imgPhoto1.setVisible(true);
                        imgPhoto.setVisible(true);
                        if (nearInfo.category == 1) {
                            CldModeUtils.setWidgetDrawable(imgPhoto1, 80430);
                        } else {
                            CldModeUtils.setWidgetDrawable(imgPhoto1, 80440);
                        }
                    }
                    lblName.setText(nearInfo.title);
                    lblDescribe.setText(nearInfo.desc);
                    // District 0 is shown as "全国"; any other district is resolved to a city name.
                    if (nearInfo.district == 0) {
                        lblPlace.setText("全国");
                    } else {
                        lblPlace.setText(CldModeUtils.getCityNameById(nearInfo.district));
                    }
                    lblGiveALike.setText("" + nearInfo.like);
                    // Category 1 is labelled "美食", and every other category "出游".
                    if (nearInfo.category == 1) {
                        btnType.setText("美食");
                    } else {
                        btnType.setText("出游");
                    }
                }
            }
            return layer;
        }

        @Override
        public int getChildCount(int groupPosition) {
            // No row has children, so the expandable list behaves as a flat list.
            return 0;
        }

        @Override
        public View getChildData(int groupPosition, int childPosition, View groupView) {
            return null;
        }
    }

    private class HMIListItemOnclickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {

        @Override
        public void OnClick(HFBaseWidget widget, HFLayerWidget layer, int groupPosition) {
            /* 第一项不对应地图条目 */
            if (groupPosition == 0) {
                return;
            }
            // Same p-1 mapping as the adapter. The map's mid is passed along with the source tag
            // "K1".
            CldSMapDetail info = mListShareMap.get(groupPosition - 1);
            CldShareMapUtil.enterMapDateail(info.mid, false, "K1");

        }
    }

    private class HMIListDownListener implements HFExpandableListWidget.OnPullGestureListener {
        @Override
        public void onBegin(View groupView) {
            // The header widgets may not be cached yet, so each callback tries to resolve them
            // first.
            initHeaderView(groupView);
            if (lblDown != null && imgDown != null) {
                Drawable drawable = HFModesManager.getDrawable(44250);
                // Shows the drawable with id 44250, starts the arrow flip and switches the text to
                // the release_to_refresh string.
                imgDown.setImageDrawable(drawable);
                ((ImageView) imgDown.getObject()).startAnimation(mArrowAnim);
                lblDown.setText(getResources().getString(R.string.release_to_refresh));
            }
        }

        @Override
        public void onRefresh(View groupView) {
            initHeaderView(groupView);
            if (lblDown != null && imgDown != null) {
                // Swaps the flipped arrow for the spinning drawable with id 41760 and the loading
                // text.
                lblDown.setText(getResources().getString(R.string.loading));
                ((ImageView) imgDown.getObject()).clearAnimation();
                Drawable drawable = HFModesManager.getDrawable(41760);
                imgDown.setImageDrawable(drawable);
                ((ImageView) imgDown.getObject()).startAnimation(mLoadingAnim);
                // Reloads without the progress dialog. The request is only sent when the header
                // widgets were found, and its callback calls uninitHeaderView to end the refresh.
                initData(false);
            }
        }

        @Override
        public void onFinish(View groupView) {
            initHeaderView(groupView);
        }

        @Override
        public void onTouchScroll(View groupView, int scroll) {
        }

        @Override
        public void onFlingStop(View groupView) {
        }
    }

    @Override
    protected boolean initLayers() {
        // The retry prompt starts hidden. initData shows it on failure or when offline.
        mReTryLayer = getLayer("layPrompt");
        mReTryLayer.setVisible(false);
        return false;
    }

    @Override
    protected boolean onReEnter() {
        // If the shared city's name no longer matches the label, the shared city was changed
        // elsewhere, so the screen adopts it and reloads with the progress dialog.
        if (!mLblChooseCity.getText().toString().equals(CldShareMapUtil.mShareMapCity.region_name)) {
            changeCityId(CldShareMapUtil.mShareMapCity.district);
            initData(true);
        }
        if (mListWidget != null) {
            // Refreshes the list on every re-entry, whether or not a reload was started.
            mListWidget.notifyDataChanged();
        }
        return super.onReEnter();
    }

}
