/*
 * Shows a QR code for sharing the user's current team and lets the user share it as a screenshot.
 * On init, the layers get their default visibility, the widgets are bound, and the team's data
 * becomes a share URL that is drawn as QR bitmaps in two parallel layouts. Pressing share shows a
 * progress indicator and posts to a Handler, which switches to the alternate layout, captures the
 * window as PNG bytes, restores the layout and opens CldModeF20 with those bytes. The left button
 * returns to the previous mode.
 */
package com.belbetra.cm.ui.travel.mode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.share.mode.CldModeF20;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.feedback.CldFeedbackImageUtils;
import com.belbetra.cm.util.share.CldShareUtil;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.ols.module.team.CldDalKTeam;
import com.belbetra.ols.module.team.CldKTeamAPI;
import com.belbetra.ols.module.team.bean.CldKJoinTeam;
import com.belbetra.ols.module.team.bean.CldKTeamH5ShareParam;
import com.belbetra.utils.CldTask;

import hmi.packages.HPDefine;

import java.io.ByteArrayOutputStream;

public class CldModeG20 extends BaseHFModeFragment {
    /**
     * These IDs are paired with the layout names "btnLeft" and "btnShare" in initControls, and the
     * click listener switches on them.
     */
    private final int WIDGET_ID_BTN_LEFT = 1;
    private final int WIDGET_ID_BTN_SHARE = 2;

    /**
     * Message codes for mMyHandler: the first runs the capture-and-share sequence, and the second
     * puts back the default layers.
     */
    private final int MSG_SHOWSHARELAYER = 100;
    private final int MSG_NOT_SHOWSHARELAYER = 101;
    private HFLayerWidget layTitlebar = null;
    private HFLayerWidget layQRCode = null;
    private HFLayerWidget layQRCode1 = null;
    private HFLayerWidget layCareland = null;

    private HFImageWidget imgQRCode = null;
    private HFImageWidget imgIcon = null;
    private HFImageWidget imgQRCode1 = null;
    private HFImageWidget imgIcon1 = null;
    private HFLabelWidget lblTeamName = null;
    private HFLabelWidget lblNumber = null;
    private HFLabelWidget lblTeamName1 = null;
    private HFLabelWidget lblNumber1 = null;

    private CldKJoinTeam mTeam = null;
    private String mURL = null;
    /**
     * Holds the PNG bytes from the most recent share capture, which are passed to CldModeF20.
     */
    private byte[] mBitmapbytes;
    @Override
    protected boolean onInit() {
        // Order matters: the layers and widgets must be fetched before initData writes the bitmaps
        // and texts into them.
        initLayers();
        initControls();
        initData();
        return super.onInit();
    }

    //********************************初始化界面********************************************
    //start 初始化控件********************************************************
    @Override
    protected boolean initControls() {
        setListener(new HMIOnClickLinstener());
        bindControl(WIDGET_ID_BTN_LEFT, "btnLeft");
        bindControl(WIDGET_ID_BTN_SHARE, "btnShare");
        imgIcon = getImage("imgIcon");
        imgQRCode = getImage("imgQRCode");
        imgIcon1 = getImage("imgIcon1");
        imgQRCode1 = getImage("imgQRCode1");
        lblTeamName = getLabel("lblTeamName");
        lblNumber = getLabel("lblNumber");
        lblTeamName1 = getLabel("lblTeamName1");
        lblNumber1 = getLabel("lblNumber1");
        return true;
    }

    /**
     * Reads mTeam's fields without a null check, so this mode expects a current team to exist in
     * CldDalKTeam.
     */
    private void initData(){
        //获取车队信息
        mTeam = CldDalKTeam.getInstance().getMyTeam();
        if (CldLocator.getLocationPosition() == null) {
            HPDefine.HPWPoint position = new HPDefine.HPWPoint();
            position.x = CldMapApi.getNMapCenter().x;
            position.y = CldMapApi.getNMapCenter().y;
        }
        //二维码 信息转换
        CldKTeamH5ShareParam param = new CldKTeamH5ShareParam();
        param.tp = 0;
        param.caruser = mTeam.nickName;
        param.itemid = mTeam.tid + "";
        param.cardress = mTeam.destname;
        param.carname = mTeam.name;
        param.x = mTeam.destx;
        param.y = mTeam.desty;
        // The share code lives in the static CldShareUtil.scode, so it is fetched only once and
        // then reused for later shares until something clears it.
        if (TextUtils.isEmpty(CldShareUtil.scode)) {
            CldShareUtil.scode = CldKTeamAPI.getInstance().getNewScode();
        }
        param.scode = CldShareUtil.scode;
        mURL = CldKTeamAPI.getInstance().getShareNaviH5(param);
        //获取二维码图片
        Bitmap mTempBit = CldShareUtil.createQRBitmap(mURL);
        if (mTempBit != null) {
            imgQRCode.setImageDrawable(new BitmapDrawable(mTempBit));
        }
        Bitmap mTempBit1 = CldShareUtil.createQRBitmap(mURL);
        if (mTempBit1 != null) {
            imgQRCode1.setImageDrawable(new BitmapDrawable(mTempBit1));
        }
        // For example, a team named "A" with usercount 5 gives "A(5人)".
        lblTeamName.setText(mTeam.name + "(" + mTeam.usercount + "人" + ")");
        lblTeamName.setVisible(true);

        lblNumber.setText("车队口令：" + mTeam.tid);
        lblNumber.setVisible(true);

        lblTeamName1.setText(mTeam.name + "(" + mTeam.usercount + "人" + ")");
        lblTeamName1.setVisible(true);

        lblNumber1.setText("车队口令：" + mTeam.tid);
        lblNumber1.setVisible(true);
    }

    /**
     * Returns the whole window's decor view drawing cache compressed as a lossless PNG, so the
     * result holds whatever layers are visible at the moment of the call.
     */
    private byte[] GetandSaveCurrentImage(String path, HFMapWidget mMapWidget) {
        //获取地图信息
        HFWidgetBound mBounds = mMapWidget.getBound();
        int w = mBounds.getWidth();
        if (w % 2 == 0) {
            w = w << 1 >> 1;
            w = w - 1;
        }
        int h = mBounds.getHeight();

        if (h % 2 == 0) {
            h = h << 1 >> 1;
            h = h - 1;
        }
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        View view = getActivity().getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        Bitmap map = view.getDrawingCache();
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        map.compress(Bitmap.CompressFormat.PNG, 100, outStream);

        return outStream.toByteArray();
    }

    @Override
    protected boolean initLayers() {
        // Default state: the title bar and the first QR layer are shown, and the alternate QR
        // layer and layCareland are hidden; showShareLayer(false) restores exactly this set.
        layTitlebar = getLayer("layTitlebar");
        layQRCode = getLayer("layQRCode");
        layQRCode1 = getLayer("layQRCode1");
        layCareland = getLayer("layCareland");
        layTitlebar.setVisible(true);
        layQRCode.setVisible(true);
        layQRCode1.setVisible(false);
        layCareland.setVisible(false);
        return true;
    }

    /**
     * Toggles the same four layers between the normal view and the share view, where the title bar
     * is hidden and the alternate QR layer plus layCareland are shown.
     */
    private void showShareLayer(boolean isshare) {
        if (isshare) {
            layTitlebar.setVisible(false);
            layQRCode.setVisible(false);
            layQRCode1.setVisible(true);
            layCareland.setVisible(true);
        } else {
            layTitlebar.setVisible(true);
            layQRCode.setVisible(true);
            layQRCode1.setVisible(false);
            layCareland.setVisible(false);
        }
    }
    //end 初始化控件********************************************************

    //********************************初始化界面********************************************

    @Override
    protected String getModeName() {
        return "G20.lay";
    }

    public class HMIOnClickLinstener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget hfBaseWidget) {
            int eventid = hfBaseWidget.getId();
            switch (eventid) {
                // Leaves this mode and returns to the previous one in the mode stack.
                case WIDGET_ID_BTN_LEFT:
                    HFModesManager.returnMode();
                    break;
                case WIDGET_ID_BTN_SHARE:
                    // The progress indicator stays up until the Handler has finished capturing,
                    // and it is cancelled there.
                    CldProgress.showProgress();
                    CldTask.execute(new Runnable() {
                        
                        @Override
                        public void run() {
                            // The task only posts a message, so the layer changes and the capture
                            // run on the thread that owns mMyHandler.
                            mMyHandler.sendEmptyMessage(MSG_SHOWSHARELAYER);
                        }
                    });
                    break;
            }
        }
    }

    private Handler mMyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_SHOWSHARELAYER:
                    // The share layers are switched on before the capture, so the image is meant
                    // to show the alternate layout without the title bar.
                    showShareLayer(true);
                    //获取保存图片的地址
                    String picPath = CldFeedbackImageUtils.getPicPath(getContext());
                    // The path and the map widget are passed in, but the returned bytes come from
                    // the window capture.
                    mBitmapbytes = GetandSaveCurrentImage(picPath, getMapWidget());
                    Intent intent = new Intent(getActivity(), CldModeF20.class);
                    Bundle bundle = new Bundle();
                    bundle.putByteArray("shareBitMap", mBitmapbytes);
                    bundle.putString("title", "");
                    // The extras are the capture under "shareBitMap", an empty title and type 2,
                    // which CldModeF20 reads when it opens.
                    bundle.putInt("type",2);
                    intent.putExtras(bundle);
                    CldProgress.cancelProgress();
                    // This is queued rather than called directly, so the default layers come back
                    // on a later pass of the message loop, after addMode has been called.
                    mMyHandler.sendEmptyMessage(MSG_NOT_SHOWSHARELAYER);
                    HFModesManager.addMode(intent, CldModeF20.class);
                    break;
                case MSG_NOT_SHOWSHARELAYER:
                    showShareLayer(false);
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
