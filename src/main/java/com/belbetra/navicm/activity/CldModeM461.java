/*
 * Shows a QR-code picture and a confirm button that logs in with a code passed in the launching
 * intent. onInit reads the "guid" extra, and initControls parses it with URLAnalysis: "p" becomes
 * the guid for the login request and "apptype" picks the picture. The first confirm press calls
 * loginByQRcode with the handler. Each reply closes the progress box, and code 40002 switches the
 * button to rescan mode, where the next press opens the CldModeM9 scanner. isReQR is the state the
 * handler and the click listener share.
 */
package com.belbetra.navicm.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFDynamicDrawable;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.scan.mode.CldModeM9;
import com.belbetra.cm.online.api.CldUserCenterUtil;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.ols.sap.CldSapUtil;

/**
 * The lint warning is suppressed because the handler is an anonymous inner class holding a
 * reference to this fragment.
 */
@SuppressLint("HandlerLeak")
public class CldModeM461 extends BaseHFModeFragment {
	// 按钮
	private static final int WIDGET_ID_BTN_BACK = 1;
    private static final int WIDGET_ID_BTN_QRLOGIN = 2;

    private HFButtonWidget btnMakesure;
    /**
     * qrGuid is the raw intent extra; guid is its "p" parameter, which is sent to loginByQRcode.
     */
    private String qrGuid;
    private String guid;
    
    private HFLabelWidget lblMakeSure;
    
    /**
     * Stays false until the handler receives 40002; it decides what the confirm button does.
     */
    private boolean isReQR = false;
    
    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the fragment. Every message first closes the progress box; codes not listed in the
     * switch do nothing more.
     */
    private Handler hander = new Handler(){

		public void handleMessage(Message msg) {
			HFModesManager.closeProgress();
			switch (msg.what) {
			case 40001: //登陆成功
				Toast.makeText(getContext(), "\u767b\u5f55\u6210\u529f", Toast.LENGTH_SHORT).show();
				HFModesManager.returnToMode("A1");
				break;
			case 40002:
				updateControls(msg.what);
				break;
			case 40003:
				Toast.makeText(getContext(), "\u767b\u5f55\u5931\u6548", Toast.LENGTH_SHORT).show();
				break;
			case 40004:
				Toast.makeText(getContext(), "\u5e10\u53f7\u5df2\u91cd\u65b0\u767b\u5f55", Toast.LENGTH_SHORT).show();
				break;
			case 40005:
				Toast.makeText(getContext(), "\u767b\u5f55\u5931\u8d25", Toast.LENGTH_SHORT).show();
				break;
			case 40006:
				Toast.makeText(getContext(), "\u767b\u5f55\u8d85\u65f6", Toast.LENGTH_SHORT).show();
				break;
			case 40007:
				//网络异常
				Toast.makeText(getContext(), "\u7f51\u7edc\u5f02\u5e38", Toast.LENGTH_SHORT).show(); 
				break;
			}
			super.handleMessage(msg);
		}
    	
    };
    
	@Override
	protected String getModeName() {
		return "M461.lay";
	}
	@Override
	protected boolean onInit() {
	    
	    Intent intent = getIntent();
        
        // With no intent, qrGuid stays null, so the default picture stays and guid is never set.
        if(intent != null){
            qrGuid = intent.getStringExtra("guid");
            isReQR = false;
        }
        
		initControls();
		return true;
	}
	
	/**
     * 
     * 初始化控件
     */
    private boolean initControls() {
        
        HMIOnCtrlClickListener listener = new HMIOnCtrlClickListener();

        btnMakesure = (HFButtonWidget) this.getButton("btnMakeSure");
        if (btnMakesure != null) {
            btnMakesure.setOnClickListener(listener);
            // This id must match the WIDGET_ID_BTN_QRLOGIN case in the click listener.
            btnMakesure.setId(WIDGET_ID_BTN_QRLOGIN);
        }
        
        lblMakeSure = (HFLabelWidget) this.getLabel("lblMakeSure");
        
        // 返回
        HMIModeUtils.initControl(WIDGET_ID_BTN_BACK, this, "btnReturn",
                listener, true, true);
        
        // 设置二维码图片
        HFImageWidget mImgPic = (HFImageWidget) findWidgetByName("imgPic");
        // The default picture is set first, so it remains when qrGuid is empty or the type is not
        // 5.
        Drawable draw = new HFDynamicDrawable(null,
                48570, false, null);
        mImgPic.setImageDrawable(draw);
        //解析二维码,根据二维码类型，设置对应图片
        if (!TextUtils.isEmpty(qrGuid)) {
            CldSapUtil.URLAnalysis urlAnalysis = new CldSapUtil.URLAnalysis();
            urlAnalysis.analysis(qrGuid);
            String type = urlAnalysis.getParam("apptype");
            guid = urlAnalysis.getParam("p");
            // 选择二维码图片
            int apptype = 0;
            // The parse is attempted only for a non-empty apptype; an empty apptype also stays 0.
            if (!TextUtils.isEmpty(type)) {
                // A non-numeric apptype keeps the default image.
                try {
                    apptype = Integer.parseInt(type);
                } catch (NumberFormatException e) {
                    apptype = 0;
                }
            }
            // Only apptype 5 replaces the default picture.
            switch (apptype) {
            case 5:
                Drawable qrDraw = new HFDynamicDrawable(null,
                        48560, false, null);
                mImgPic.setImageDrawable(qrDraw);
                break;
            default:
                break;
            }
        }
        return true;
    }
    
    /**
     * 
     * 
     * 更新界面数据
     */
    public void updateControls(int msgWhat) {
        CldUserCenterUtil.getInstance(getApplication());

        // Only 40002 changes the screen: the button text and the multi-line label change, and
        // isReQR makes the next press open the scanner.
        if (40002 == msgWhat) {
            isReQR = true;
            if (btnMakesure != null) {
                btnMakesure.setText("\u91cd\u65b0\u626b\u63cf\u4e8c\u7ef4\u7801");
            }
            if(lblMakeSure != null){
                lblMakeSure.setMultiLines(true);
                lblMakeSure.setText("\u4e8c\u7ef4\u7801\u5931\u6548\n\u8bf7\u91cd\u65b0\u626b\u63cf\u4e8c\u7ef4\u7801");
            }
            
        } 
    }
    
    class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget sender) {
            switch (sender.getId()) {

            //返回
            case WIDGET_ID_BTN_BACK:
            	HFModesManager.returnToMode("A1");
                break;
            //扫描二维码登陆
            case WIDGET_ID_BTN_QRLOGIN:
                // The first press sends the login request, whose results come back to hander.
                if (!isReQR) {
                    //请求登陆
                    CldUserCenterUtil.getInstance(getApplication()).loginByQRcode(hander, guid);
                } else {
                    //打开扫描二维码界面
                    HMIModeUtils.is_QRscan_open = true;
                    // The scan flag is set and the app returns to A1 before CldModeM9 is started
                    // with request code 0.
                    Intent openCameraIntent = new Intent(getActivity(),
                            CldModeM9.class);
                    HFModesManager.returnToMode("A1");
                    startActivityForResult(openCameraIntent, 0);
                }
                break;
            default:
                break;
            }
        }
    }
}
