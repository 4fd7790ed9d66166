/*
 * Shows a share screen for either one location or a route (drive, bus or walk) and sends it to the
 * channel the user taps. onInit reads the share type from the intent and takes the matching data
 * from static fields of CldShareUtil. It then binds buttons to the F2.lay widgets (route widgets
 * only in portrait), fills the labels, and posts a message that asks CldShareUtil for a short URL.
 * When message 2193 arrives, initDatas runs again and draws the QR code from the stored short URL
 * or, failing that, the long URL. A button tap checks the network where needed and shows a
 * progress for one second, then sendShare calls that channel's share method and logs a statistics
 * event; subclasses supply refreshHeadView.
 */
package com.belbetra.cm.ui.share.mode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFImageListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.listener.ICldMessageCallBack;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.misc.statistics.CldStatisticUtils;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.share.CldShareBean;
import com.belbetra.cm.util.share.CldShareContentMgr;
import com.belbetra.cm.util.share.CldShareUtil;
import com.belbetra.cm.util.share.CldWBManager;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.util.CldNaviUtil;

/**
 * 分享路线/位置，选择平台和分享平台(公共父类)
 */

public abstract class CldModeLibF2 extends BaseHFModeFragment implements ICldMessageCallBack {

    protected final String TAG = "CldModeF2";

    /**
     * Widget ids bound to layout names in initControls and matched in the click listener. Ids 1 to
     * 6 and 11 belong to the position layer, ids 7 to 10 and 12 to the route layer and are bound
     * only in portrait, and 13 is the imgAshes image.
     */
    protected final int WIDGET_ID_BTN_CAR_POS = 1;
    protected final int WIDGET_ID_BTN_SMS_POS = 2;
    protected final int WIDGET_ID_BTN_KCode_POS = 3;
    protected final int WIDGET_ID_BTN_WX_POS = 4;
    protected final int WIDGET_ID_BTN_CIRCLE_POS = 5;
    protected final int WIDGET_ID_BTN_SINA_POS = 6;
    protected final int WIDGET_ID_BTN_SMS_ROUTE = 7;
    protected final int WIDGET_ID_BTN_WX_ROUTE = 8;
    protected final int WIDGET_ID_BTN_CIRCLE_ROUTE = 9;
    protected final int WIDGET_ID_BTN_SINA_ROUTE = 10;
    protected final int WIDGET_ID_BTN_CANCEL = 11;
    protected final int WIDGET_ID_BTN_CANCEL_ROUTE = 12;
    protected final int WIDGET_ID_IMG_ASHES = 13;

    private HFLayerWidget laySharePos;
    private HFLayerWidget layShareRoute;

    private HFImageWidget mImage_qr;// 二维码图片
    private HFImageWidget mImage_qr1;// 二维码图片

    /**
     * Set from CldModeUtils.isPortraitScreen in initIntent; initControls and initDatas read it, so
     * initIntent has to run before them.
     */
    protected boolean isVertival = false;//是否竖屏
    /**
     * Checked by setSendSahrMenu; while true, taps on share buttons show no progress and send
     * nothing.
     */
    protected boolean isCloseSendMsg = false;// 关闭发送

    /**
     * Values held in share_type. It stays -1 when the intent carries a share type other than POI,
     * DRIVE, BUS or WALK, and initDatas then fills nothing.
     */
    final protected int SHARE_CODE_ROUTE = 0;// 分享路线
    final protected int SHARE_CODE_POS = 1;// 分享位置
    protected int share_type = -1;

    protected HMIOnCtrlClickListener listener = new HMIOnCtrlClickListener();

    // 长链接转短链接的消息
    private final int MSG_ID_LONGURL_TO_SHORTURL = 255;

    /**
     * Defaults to POI but is overwritten from the intent's "share_tag" extra whenever an intent
     * exists, so an absent extra gives null, and initIntent then takes the returnMode branch.
     */
    protected CldShareUtil.SHARETYPE shareType = CldShareUtil.SHARETYPE.POI;
    /**
     * Copied from the static CldShareUtil.cldSharePoi or cldShareRoute in initIntent; only the one
     * matching the share type is set, and the other stays null.
     */
    protected CldShareBean.CldPoiInfoShare cldSharePos;
    protected CldShareBean.CldRouteInfo cldShareRoute;

    /**
     * 准备控件初始化
     *
     * @return true：初始化成功
     */
    protected boolean onInit() {
        // Order matters: initIntent sets shareType, share_type and isVertival, which initControls
        // needs to decide whether to bind the route widgets. initDatas(false) fills the labels
        // without drawing a QR code; the QR is drawn later when message 2193 calls
        // initDatas(true).
        initIntent();
        initControls();
        initDatas(false);
        refreshHeadView();

        return super.onInit();
    }

    private void initIntent() {
        if (getIntent() != null) {
            shareType = (CldShareUtil.SHARETYPE) getIntent().getSerializableExtra("share_tag");
        }
        // Example: share_tag DRIVE selects cldShareRoute and share code 0 (SHARE_CODE_ROUTE),
        // while POI selects cldSharePos and share code 1.
        if (shareType == CldShareUtil.SHARETYPE.POI) {
            cldSharePos = CldShareUtil.cldSharePoi;
            setShareCode(SHARE_CODE_POS);
        } else if (shareType == CldShareUtil.SHARETYPE.DRIVE || shareType == CldShareUtil.SHARETYPE.BUS
                || shareType == CldShareUtil.SHARETYPE.WALK) {
            cldShareRoute = CldShareUtil.cldShareRoute;
            setShareCode(SHARE_CODE_ROUTE);
        } else {
            // Unknown or absent share type: the mode is left and share_type stays -1.
            HFModesManager.returnMode();
        }
        isVertival = CldModeUtils.isPortraitScreen();
    }

    private void setShareCode(int shareCode) {
        share_type = shareCode;
    }

    private int getShareCode() {
        return share_type;
    }

    protected abstract void refreshHeadView();

    protected boolean initControls() {
        // 控件点击监听器
        this.setListener(listener);
        // 在收到Modes管理员构建的消息(或者Activity不存在时),得到通知的局部消息响应
        this.setOnMessageListener(new HMIOnMessageListener());
        // The position layer and its QR image are looked up in both orientations. The route layer,
        // its QR image and the route buttons are looked up only in portrait, so in landscape
        // layShareRoute and mImage_qr1 remain null.
        laySharePos = this.getLayer("layShare");
        mImage_qr = this.getImage("imgCode");

        this.bindControl(WIDGET_ID_IMG_ASHES, "imgAshes");
        this.bindControl(WIDGET_ID_BTN_CAR_POS, "btnMyCar");
        this.bindControl(WIDGET_ID_BTN_SMS_POS, "btnMobile");
        this.bindControl(WIDGET_ID_BTN_KCode_POS, "btnKFriends");
        this.bindControl(WIDGET_ID_BTN_WX_POS, "btnWeChat");
        this.bindControl(WIDGET_ID_BTN_CIRCLE_POS, "btnFriends");
        this.bindControl(WIDGET_ID_BTN_SINA_POS, "btnSina");
        this.bindControl(WIDGET_ID_BTN_CANCEL, "btnCancel");
        if (isVertival) {
            // 竖屏
            layShareRoute = this.getLayer("layShareRoute");
            mImage_qr1 = this.getImage("imgCode1");
            this.bindControl(WIDGET_ID_BTN_SMS_ROUTE, "btnMobile1");
            this.bindControl(WIDGET_ID_BTN_WX_ROUTE, "btnWeChat1");
            this.bindControl(WIDGET_ID_BTN_CIRCLE_ROUTE, "btnFriends1");
            this.bindControl(WIDGET_ID_BTN_SINA_ROUTE, "btnSina1");
            this.bindControl(WIDGET_ID_BTN_CANCEL_ROUTE, "btnCancel1");
        }

        // Posts MSG_ID_LONGURL_TO_SHORTURL with no delay; the message listener registered above
        // handles it by calling setShareShortUrl.
        sendMessageDelayed(this, MSG_ID_LONGURL_TO_SHORTURL, 0, 0, 0);
        return true;
    }

    /**
     * Fills the labels from cldSharePos or cldShareRoute according to share_type. isRefreshQr
     * controls whether the QR image is also regenerated. The method returns early, before any
     * resource lookup, when getActivity() is null.
     */
    private void initDatas(boolean isRefreshQr) {
        if (getActivity() == null) {
            return;
        }
        // Localized route type names; the route branch compares getRouteType() with these to pick
        // the route icon.
        String routeDrive = getString(R.string.share_routetype_drive);
        String routeBus = getString(R.string.share_routetype_bus);
        String routeWalk = getString(R.string.share_routetype_walk);
        // 位置 单一
        if (getShareCode() == SHARE_CODE_POS && cldSharePos != null) {
            // 位置
            if (laySharePos != null && layShareRoute != null) {
                // The layers are switched only when both were found, which happens only in
                // portrait, since layShareRoute is not looked up in landscape.
                layShareRoute.setVisible(false);
                laySharePos.setVisible(true);
            }
            HFLabelWidget lblKyards1 = getLabel("lblKyards1");
            HFLabelWidget lblKyards = getLabel("lblKyards");

            HFLabelWidget lblName1 = getLabel("lblName1");
            HFLabelWidget lblArea1 = getLabel("lblArea1");
            HFImageListWidget imgMyCar = (HFImageListWidget) CldModeUtils.findWidgetByName(this, "imgMyCar");
            CldLog.p("isTruckCarMode---" + CldModeUtils.isTruckCarMode());
            // The car image resource depends on truck-car mode.
            if (CldModeUtils.isTruckCarMode()) {
                CldModeUtils.setWidgetDrawable(imgMyCar, 74180);
            } else {
                CldModeUtils.setWidgetDrawable(imgMyCar, 44360);
            }

            // All four labels must be found before any of them is filled. In portrait the K code
            // is shown in lblKyards1; in landscape it is written into lblKyards after the "K码："
            // prefix, and lblKyards1 is hidden.
            if (lblKyards != null && lblKyards1 != null && lblName1 != null && lblArea1 != null) {
                String strKCode = CldShareUtil.cld2Kcode(cldSharePos);
                strKCode = CldShareUtil.getKCodeSubString(strKCode);
                lblKyards1.setText(strKCode);
                if (!isVertival) {
                    lblKyards.setText("K码：" + strKCode);
                    lblKyards1.setVisible(false);
                }
                // In portrait the POI name may wrap onto several lines; in landscape it stays on
                // one line with a trailing ellipsis.
                TextView tvPoi = (TextView) lblName1.getObject();
                tvPoi.setSingleLine(false);
                if (!isVertival) {
                    tvPoi.setSingleLine(true);
                    tvPoi.setEllipsize(TextUtils.TruncateAt.END);
                }
                lblName1.setText(cldSharePos.getPoiName());

                TextView tvArea = (TextView) lblArea1.getObject();
                tvArea.setSingleLine(true);
                tvArea.setEllipsize(TextUtils.TruncateAt.END);
                lblArea1.setText(cldSharePos.getDistrictName());
                // The district label is hidden when the district name is null or empty.
                lblArea1.setVisible(!TextUtils.isEmpty(cldSharePos.getDistrictName()));
            }
            if (mImage_qr != null && isRefreshQr) {
                Bitmap bitmap;
                // The QR content is the short URL stored in CldShareUtil.shareShortUrl, or the
                // long POI URL from CldShareContentMgr when that is null or empty.
                String qrUrl = CldShareUtil.shareShortUrl;
                if (TextUtils.isEmpty(qrUrl)) {
                    qrUrl = CldShareContentMgr.getCldSharePoiUrl(cldSharePos);
                }
                if (isVertival) {
                    // In portrait the bitmap size comes from the width of imgCode1's bounds, or 0
                    // when that image or its bounds are absent; landscape uses the one-argument
                    // createQRBitmap overload.
                    HFWidgetBound bound = mImage_qr1 == null ? null : mImage_qr1.getBound();
                    bitmap = CldShareUtil.createQRBitmap(qrUrl, (bound == null ? 0 : bound.getWidth()));
                } else {
                    bitmap = CldShareUtil.createQRBitmap(qrUrl);

                }
                // A null bitmap leaves the previous image in place.
                if (bitmap != null) {
                    mImage_qr.setImageDrawable(new BitmapDrawable(bitmap));
                }
            }
            CldLog.p(TAG + cldSharePos.getPoiName() + "--" + cldSharePos.getDistrictName());

        }

        // 路线分享 驾车/ 公交 /步行

        else if (getShareCode() == SHARE_CODE_ROUTE && cldShareRoute != null) {
            if (laySharePos != null && layShareRoute != null) {
                laySharePos.setVisible(false);
                layShareRoute.setVisible(true);
            }

            HFLabelWidget lblDriving = getLabel("lblDriving");
            HFLabelWidget lblRoute = getLabel("lblRoute");
            HFLabelWidget lblName2 = getLabel("lblName2");
            HFImageWidget imgDriving = getImage("imgDriving");
            // The three labels show route type, start name and destination name, and they are set
            // only when all three are found.
            if (lblDriving != null && lblRoute != null && lblName2 != null) {

                lblDriving.setText(cldShareRoute.getRouteType());
                lblRoute.setText(cldShareRoute.getStartName());
                lblName2.setText(cldShareRoute.getDesName());
            }
            String routeType = cldShareRoute.getRouteType();
            CldLog.p("CldModeF2routeType---" + routeType);

            // Example: a route type equal to share_routetype_drive picks one of two drive icons
            // depending on truck-car mode; a type matching none of the three strings leaves
            // imgDriving unchanged.
            if (routeType.equals(routeDrive)) {
                if (CldModeUtils.isTruckCarMode()) {
                    CldModeUtils.setWidgetDrawable(imgDriving, 74190);
                } else {
                    CldModeUtils.setWidgetDrawable(imgDriving, 45470);
                }
            } else if (routeType.equals(routeBus)) {
                CldModeUtils.setWidgetDrawable(imgDriving, 45500);
            } else if (routeType.equals(routeWalk)) {
                CldModeUtils.setWidgetDrawable(imgDriving, 45480);
            }
            // Same QR steps as the position branch, but with the long route URL as the fallback
            // and drawing into imgCode1. That image exists only in portrait, so no route QR is
            // drawn in landscape.
            if (mImage_qr1 != null && isRefreshQr) {
                Bitmap bitmap;
                String qrUrl = CldShareUtil.shareShortUrl;
                if (TextUtils.isEmpty(qrUrl)) {
                    qrUrl = CldShareContentMgr.getCldShareRouteUrl(cldShareRoute);
                }
                if (isVertival) {
                    HFWidgetBound bound = mImage_qr1 == null ? null : mImage_qr1.getBound();
                    bitmap = CldShareUtil.createQRBitmap(qrUrl, (bound == null ? 0 : bound.getWidth()));
                } else {
                    bitmap = CldShareUtil.createQRBitmap(qrUrl);

                }
                if (bitmap != null) {
                    mImage_qr1.setImageDrawable(new BitmapDrawable(bitmap));
                }
            }
            CldLog.p(TAG + cldShareRoute.getRouteType() + "--" + cldShareRoute.getStartName() + "--"
                    + cldShareRoute.getDesName());

        }

    }

    /**
     * Routes widget clicks by the ids bound in initControls, after the base class has had the
     * chance to consume the click through onClickPrimary.
     */
    class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget widget) {
            if (onClickPrimary(widget)) {
                return;
            }
            switch (widget.getId()) {
            case WIDGET_ID_IMG_ASHES:
                HFModesManager.returnMode();
                break;
            case WIDGET_ID_BTN_CAR_POS:
            case WIDGET_ID_BTN_KCode_POS:
            case WIDGET_ID_BTN_WX_POS:
            case WIDGET_ID_BTN_CIRCLE_POS:
            case WIDGET_ID_BTN_SINA_POS:
            case WIDGET_ID_BTN_WX_ROUTE:
            case WIDGET_ID_BTN_CIRCLE_ROUTE:
            case WIDGET_ID_BTN_SINA_ROUTE:
                // Channels that need the network stop here with a toast when offline; the two SMS
                // buttons skip this check.
                if (!CldNaviUtil.isNetConnected()) {
                    CldModeUtils.showToast(R.string.common_network_abnormal);
                    return;
                }
                setSendSahrMenu(widget.getId());
                break;
            case WIDGET_ID_BTN_SMS_POS:
            case WIDGET_ID_BTN_SMS_ROUTE:
                setSendSahrMenu(widget.getId());
                break;
            // Cancel dismisses any progress and leaves the mode through returnMode(4).
            case WIDGET_ID_BTN_CANCEL:
            case WIDGET_ID_BTN_CANCEL_ROUTE:
                CldProgress.cancelProgress();
                HFModesManager.returnMode(4);
                break;
            }
        }
    }

    /**
     * Performs the share for a button id and records a statistics event for it. Orientation
     * changes are switched off before the switch statement for every id, including the ones that
     * return early.
     */
    private void sendShare(int id) {
        CldModeUtils.enableChangeOration(this, false);
        switch (id) {
        case WIDGET_ID_BTN_CAR_POS:
            CldShareUtil.sharePoi2Car(cldSharePos);
            CldNvStatistics.onEvent("eShare_Event", "eShare_MyCarValue");
            break;
        // SMS text comes from CldShareContentMgr with argument 3 and is passed with an empty
        // recipient string.
        case WIDGET_ID_BTN_SMS_POS:
            CldShareUtil.sendSystemSMS("", CldShareContentMgr.getCldPoiContent(cldSharePos,
                    3));
            CldNvStatistics.onEvent("eShare_Event", "eShare_SMSValue");

            break;
        case WIDGET_ID_BTN_KCode_POS:
            // Without a login, the login mode is opened and the method returns without sharing.
            // Its callbacks call returnMode when the user comes back, or after a login whose
            // errCode is 0, and the user then taps the button again to share.
            if (!CldShareUtil.isLogin()) {
                CldKAccountUtil.getInstance().turnLoginMode(new CldKAccountUtil.ICldLoginModeListener() {

                    @Override
                    public void onReturnResult() {
                        CldLog.i(TAG, "onReturnResult--");
                        HFModesManager.returnMode();
                    }

                    @Override
                    public void onLoginResult(int errCode) {
                        CldLog.i(TAG, "onLoginResult--errCode--" + errCode);
                        if (errCode == 0) {
                            HFModesManager.returnMode();
                        }
                    }
                });
                return;
            }
            CldShareUtil.sharePoi2KFriend(cldSharePos);
            CldNvStatistics.onEvent("eShare_Event", "eShare_KFriendValue");
            CldStatisticUtils.statisticKUShare();// 统计KU分享
            break;
        case WIDGET_ID_BTN_WX_POS:
            // Position and route media shares pass 0, 1 or 2 as the channel matching the pressed
            // button.
            CldShareUtil.sendPosMedia(cldSharePos, 0);
            CldNvStatistics.onEvent("eShare_Event", "eShare_WeiXinValue");
            break;
        case WIDGET_ID_BTN_CIRCLE_POS:
            CldShareUtil.sendPosMedia(cldSharePos, 1);
            CldNvStatistics.onEvent("eShare_Event", "eShare_QQFriendValue");
            break;
        case WIDGET_ID_BTN_SINA_POS:
            // Both buttons on this channel first check that its client is installed and show a
            // toast instead of sharing when it is not.
            if (!CldWBManager.isWBInstall(HFModesManager.getContext())) {
                CldModeUtils.showToast("您还没有下载新浪微博客户端哦");
                return;
            }
            CldShareUtil.sendPosMedia(cldSharePos, 2);
            CldNvStatistics.onEvent("eShare_Event", "eShare_WeiboValue");
            break;
        case WIDGET_ID_BTN_SMS_ROUTE:
            CldShareUtil.sendSystemSMS("", CldShareContentMgr.getCldRouteContent(cldShareRoute,
                    3));
            CldNvStatistics.onEvent("eShare_Event", "eShare_SMSValue");
            break;

        case WIDGET_ID_BTN_WX_ROUTE:
            CldShareUtil.sendRouteMedia(cldShareRoute, 0);
            CldNvStatistics.onEvent("eShare_Event", "eShare_WeiXinValue");
            break;
        case WIDGET_ID_BTN_CIRCLE_ROUTE:
            CldShareUtil.sendRouteMedia(cldShareRoute, 1);
            CldNvStatistics.onEvent("eShare_Event", "eShare_QQFriendValue");
            break;
        case WIDGET_ID_BTN_SINA_ROUTE:
            if (!CldWBManager.isWBInstall(HFModesManager.getContext())) {
                CldModeUtils.showToast("您还没有下载新浪微博客户端哦");
                return;
            }
            CldShareUtil.sendRouteMedia(cldShareRoute, 2);
            CldNvStatistics.onEvent("eShare_Event", "eShare_WeiboValue");
            break;

        }

    }

    /**
     * Builds the long URL for the current share code and hands it to
     * CldShareUtil.getCldShortShareUrl; when no share data matches, an empty string is passed.
     */
    private void setShareShortUrl() {
        String strLongUrl = "";
        if (getShareCode() == SHARE_CODE_POS && cldSharePos != null) {
            strLongUrl = CldShareContentMgr.getCldSharePoiUrl(cldSharePos);
        } else if (getShareCode() == SHARE_CODE_ROUTE && cldShareRoute != null) {
            strLongUrl = CldShareContentMgr.getCldShareRouteUrl(cldShareRoute);
        }
        CldShareUtil.getCldShortShareUrl(strLongUrl);
    }

    /**
     * Shows the loading progress, then after a fixed 1000 ms on the main looper cancels it and
     * calls sendShare with the tapped id. Nothing happens while isCloseSendMsg is true, and each
     * call posts its own runnable.
     */
    private void setSendSahrMenu(final int id) {
        if (!isCloseSendMsg) {
            CldProgress.showProgress(getString(R.string.share_loading), mProgressListener);
            Handler handle = new Handler(Looper.getMainLooper());
            handle.postDelayed(new Runnable() {

                @Override
                public void run() {
                    CldProgress.cancelProgress();
                    sendShare(id);
                }
            }, 1000);
        }

    }

    @Override
    protected boolean initLayers() {
        return false;
    }

    /**
     * Layout whose widget names initControls and initDatas look up.
     */
    @Override
    protected String getModeName() {
        return "F2.lay";
    }

    /**
     * Handles mode messages after the base class has had the chance to consume them through
     * onHanderPrimaryMsg.
     */
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

        @Override
        public void OnHandleMessage(Context context, Message msg) {
            if (onHanderPrimaryMsg(context, msg)) {
                return;
            }
            switch (msg.what) {
            case MSG_ID_LONGURL_TO_SHORTURL:
                setShareShortUrl();
                break;
            // Message 2072 makes the imgAshes image visible; message 2193 dismisses the progress
            // and refills the screen, this time regenerating the QR code.
            case 2072:
                getImage("imgAshes").setVisible(true);
                break;
            case 2193:
                CldProgress.cancelProgress();
                initDatas(true);
                break;
            }
        }

    }

    /**
     * Shared by every progress that setSendSahrMenu shows; cancelling it only dismisses the
     * progress.
     */
    private CldProgress.CldProgressListener mProgressListener = new CldProgress.CldProgressListener() {

        @Override
        public void onCancel() {
            CldProgress.cancelProgress();
        }
    };

}
