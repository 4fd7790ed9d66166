/*
 * Shows a share sheet that sends either a captioned traffic picture or a map reference to WeChat
 * chat, WeChat Moments or Sina Weibo. initData picks the mode from the intent: with a
 * "shareBitMap" byte array it builds shareBitmap, and otherwise it reads mapId and mapCategory.
 * Each click checks mapId, where -1 means picture mode and any other value hands the map to
 * CldShareUtil.sendKMapMedia with channel 0, 1 or 2. Picture posts to Weibo wait for an access
 * token first, and onActivityResult forwards every activity result to CldWBManager.
 */
package com.belbetra.cm.ui.share.mode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.sub.util.CldTmcSubUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.share.CldShareBean;
import com.belbetra.cm.util.share.CldShareUtil;
import com.belbetra.cm.util.share.CldWBManager;
import com.belbetra.log.CldLog;
import com.belbetra.thirdpartlogin.CldWeixinSupport;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public class CldModeF20 extends BaseHFModeFragment {

    /** 实况路况：1 ，团队路况：2 */
    public static final int TMC_SHARE = 1;
    public static final int TEAM_SHARE = 2;

    /**
     * Recreated and registered on each sharePicToWx call; checkSupportCircle reads it, so it must
     * run only after that call has set it.
     */
    IWXAPI wxApi;
    private final int WIDGET_ID_BTN_WX = 1; // 微信好友
    private final int WIDGET_ID_BTN_CIRCLE = 2;// 微信朋友圈
    private final int WIDGET_ID_BTN_SINA = 3;
    private final int WIDGET_ID_BTN_CANCEL = 4;
    private final int WIDGET_ID_IMG_ASHES = 5; // 底层灰色块
    /**
     * Raw picture bytes from the "shareBitMap" extra, set only in picture mode.
     */
    private byte[] shareBytes;
    /**
     * Decoded picture with the title, footer text and logo painted on; both WeChat and Weibo
     * picture shares send this same bitmap.
     */
    private Bitmap shareBitmap;
    /**
     * Drawn at the top of the picture; becomes the default title when the extras carry no "title".
     */
    private String mTitle;
    /**
     * Only TMC_SHARE adds a caption to the Weibo post; TEAM_SHARE posts the image with no text.
     */
    private int mType = TMC_SHARE;
    private HMIOnCtrlClickListener listener = new HMIOnCtrlClickListener();
    /**
     * -1 selects picture mode; any other id sends all three channels through sendKMapMedia
     * instead.
     */
    private int mapId = -1;
    /**
     * Falls back to 1 when the intent has no "mapcategory" extra.
     */
    private int mapCategory = -1;
    @Override
    protected String getModeName() {
        return "F20.lay";
    }

    @Override
    protected boolean onInit() {
        // Must run before any click, because every click branch depends on mapId or shareBitmap
        // set here.
        initData();
        initControls();
        initDatas();
        // The Weibo share API is set up here so a later Weibo click can request a token straight
        // away.
        CldWBManager.getInstance().initWeiboShareAPI();
        return super.onInit();
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        // Picture mode needs both the extras bundle and a non-null byte array; if either is
        // missing, the map id and category are read from the intent.
        if (bundle == null || bundle.getByteArray("shareBitMap") == null){
            mapId = getIntent().getIntExtra("mapid", -1);
            mapCategory = getIntent().getIntExtra("mapcategory", 1);
        } else {
            shareBytes = bundle.getByteArray("shareBitMap");
            mTitle = bundle.getString("title", "路况简图");
            mType = bundle.getInt("type", 1);
            // mTitle is assigned above on purpose, because createShareBitmap draws it onto the
            // picture.
            shareBitmap = createShareBitmap(CldTmcSubUtil.getPicFromBytes(shareBytes, null));
        }
    }

    @Override
    protected boolean initControls() {
        // Message 2072 makes the grey background image visible again.
        setOnMessageListener(new HMIOnMessageListener());
        setListener(listener);
        // Tapping the grey background returns from the mode, the same as Cancel.
        bindControl(WIDGET_ID_IMG_ASHES, "imgAshes");
        bindControl(WIDGET_ID_BTN_WX, "btnWeChat");
        bindControl(WIDGET_ID_BTN_CIRCLE, "btnFriends");
        bindControl(WIDGET_ID_BTN_SINA, "btnSina");
        bindControl(WIDGET_ID_BTN_CANCEL, "btnCancel");
        return true;
    }

    @Override
    protected boolean initLayers() {
        return false;
    }

    /**
     * For the three share buttons, map mode passes channel 0 (chat), 1 (Moments) or 2 (Weibo) to
     * sendKMapMedia. The statistics event is logged after either path unless a branch returns
     * first.
     */
    class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget widget) {
            switch (widget.getId()) {
            case WIDGET_ID_BTN_WX:
                if (mapId == -1)
                    sharePicToWx(false);
                else
                    CldShareUtil.sendKMapMedia(mapId, mapCategory, 0);
                CldNvStatistics.onEvent("eShare_Event", "eShare_WeiXinValue");
                break;
            case WIDGET_ID_BTN_CIRCLE:
                if (mapId == -1)
                    sharePicToWx(true);
                else
                    CldShareUtil.sendKMapMedia(mapId, mapCategory, 1);
                CldNvStatistics.onEvent("eShare_Event", "eShare_QQFriendValue");
                break;
            case WIDGET_ID_BTN_SINA:
                CldLog.i("clp", "initWeiboShareAPI");
                if (mapId == -1) {
                    // Returning here ends the click before the Weibo statistics event is logged.
                    if (!CldWBManager.isWBInstall(HFModesManager.getContext())) {
                        CldModeUtils.showToast("您还没有下载新浪微博客户端哦");
                        return;
                    }
                    // Nothing is sent until the token callback reports success; a failure only
                    // closes the progress and logs.
                    CldWBManager.getInstance().initAccessToken(getContext(), new CldWBManager.WeiboAuthCallback() {
                        @Override
                        public void onSuccess() {
                            CldShareBean bean = new CldShareBean();
                            bean.setBmp(shareBitmap);
                            bean.setMediaType(2);
                            if (mType == TMC_SHARE) {
                                bean.setText("我在 星途导航 分享了一张路况简图，快来看吧！");
                            }
                            CldLog.i("clp", "initAccessToken onSuccess");
                            CldWBManager.getInstance().sendQuickMessage2Weibo(bean, new CldWBManager.UploadWeiboCallback() {
                                @Override
                                public void onUploadSuccess() {
                                    // The progress is cancelled in both upload outcomes and on
                                    // auth failure, so no path leaves it showing.
                                    CldProgress.cancelProgress();
                                    CldModeUtils.showToast(R.string.share_success);
                                }

                                @Override
                                public void onUploadFailed() {
                                    CldProgress.cancelProgress();
                                    CldModeUtils.showToast(R.string.share_failed);
                                }
                            });
                        }

                        @Override
                        public void onFailed() {
                            CldProgress.cancelProgress();
                            CldLog.i("clp", "initAccessToken onFailed");
                        }
                    });
                } else {
                    CldShareUtil.sendKMapMedia(mapId, mapCategory, 2);
                }

                CldNvStatistics.onEvent("eShare_Event", "eShare_WeiboValue");
                break;
            case WIDGET_ID_BTN_CANCEL:
                HFModesManager.returnMode();
                break;
            case WIDGET_ID_IMG_ASHES:
                HFModesManager.returnMode();
                break;
            default:
                break;
            }
        }
    }

    /**
     * If WeChat is missing or does not support the API, a toast is shown and the screen closes. A
     * Moments share on too old a version only shows a toast and leaves the screen open. Otherwise
     * an image message with a thumbnail is sent to Moments or to a chat, depending on
     * isTimelineCb.
     */
    private void sharePicToWx(boolean isTimelineCb) {
        wxApi = WXAPIFactory.createWXAPI(getActivity(), CldWeixinSupport.WeiXinContants.APP_ID);
        wxApi.registerApp(CldWeixinSupport.WeiXinContants.APP_ID);
        if (!wxApi.isWXAppInstalled()) {
            CldModeUtils.showToast(R.string.share_wx_noapp);
            finish();
            return;
        } else if (!wxApi.isWXAppSupportAPI()) {
            CldModeUtils.showToast(R.string.share_wx_unsupport);
            finish();
            return;
        }
        if (isTimelineCb) { // 朋友圈
            if (!checkSupportCircle()) {
                CldModeUtils.showToast(R.string.share_wx_unsupport_circle);
                return;
            }
        }
        WXImageObject imgObj = new WXImageObject(shareBitmap);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        // The longer side of the thumbnail becomes 150 px with the aspect ratio kept: a 600x400
        // picture gives 150x100.
        Bitmap thumb = Bitmap.createScaledBitmap(shareBitmap, calSize(shareBitmap, 1), calSize(shareBitmap, 2), true);
        // Only the scaled thumbnail is recycled; shareBitmap stays usable for further shares.
        msg.thumbData = bmpToByteArray(thumb, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction id is "img" followed by the current time in milliseconds.
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);
    }

    /**
     * Type 1 returns the width and any other type returns the height. Integer division truncates:
     * for 400x600, type 1 gives 400*150/600 = 100 and type 2 gives 150. A square picture takes the
     * else branches and gives 150 for both types.
     */
    private int calSize(Bitmap b, int type) {
        int size = 150;
        int width = b.getWidth();
        int height = b.getHeight();

        if (type == 1) {
            if (width > height)
                return size;
            else
                return width * size / height;
        } else {
            if (width > height)
                return height * size / width;
            else
                return size;
        }
    }

    /**
     * PNG is lossless, so the quality argument of 100 has no effect. Recycling after compress is
     * fine because the pixels are already written to the stream.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private String buildTransaction(final String type) {
        // A null type yields only the millisecond timestamp.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private void initDatas() {

    }

    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context mContext, Message msg) {
            switch (msg.what) {
            case 2072:
                HFImageWidget image = getImage("imgAshes");
                image.setVisible(true);
                break;
            default:
                break;
            }
        }
    }

    /**
     * The source is copied into a new ARGB_8888 bitmap of the same size. The title is drawn at
     * (50,60) and the footer text at x=100, 25 px above the bottom, both white and 50 px. The
     * logo's top-left 48x48 is then stretched into the rectangle beside the footer.
     */
    private Bitmap createShareBitmap(Bitmap bitmap) {
        Bitmap newMap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newMap);
        canvas.drawBitmap(bitmap, 0, 0, null);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setTextSize((float) 50);
        // 表头
        canvas.drawText(mTitle, 50, 60, paint);
        // 底部文字与logo
        canvas.drawText("星途导航", 100, bitmap.getHeight() - 25, paint);
        Rect mSrcRect = new Rect();
        Rect mDestRect = new Rect();
        mSrcRect.left = 0;
        mSrcRect.top = 0;
        mSrcRect.right = 48;
        mSrcRect.bottom = 48;
        mDestRect.left = 42;
        // The logo box spans x 42 to 90 and ends 5 px below the footer baseline; for a height of
        // 800 the baseline is 775 and the box runs from y 732 to 780.
        mDestRect.top = bitmap.getHeight() - 25 - 48 + 5;
        mDestRect.right = 90;
        mDestRect.bottom = bitmap.getHeight() - 25 + 5;

        BitmapFactory.Options opt = new BitmapFactory.Options();
        TypedValue value = new TypedValue();
        // openRawResource fills value with the resource's own density, and using that as
        // inTargetDensity stops the decoder from scaling, so the 48x48 source rect addresses the
        // file's native pixels.
        this.getResources().openRawResource(R.drawable.logo_share, value);
        opt.inTargetDensity = value.density;
        Bitmap logoBit = BitmapFactory.decodeResource(this.getResources(), R.drawable.logo_share, opt);
        // If the logo does not decode, the picture is shared with only the text.
        if (logoBit != null) {
            canvas.drawBitmap(logoBit, mSrcRect, mDestRect, paint);
        }

        canvas.save();
        canvas.restore();

        return newMap;
    }

    /**
     * The bitmap takes the drawable's intrinsic size and uses RGB_565 only when the drawable
     * reports itself opaque, otherwise ARGB_8888.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /** 检查朋友圈支持 */
    private boolean checkSupportCircle() {
        // Compares the installed WeChat API level with the constant below, using the wxApi that
        // sharePicToWx set.
        return wxApi.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION;
    }

    private final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        CldLog.p("onActivityResult---");
        // Passed to the Weibo manager before the base class sees the result.
        CldWBManager.getInstance().authorizeCallBack(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
