/*
 * Mode that shows a title with a direction and downloads one picture for a point, with a
 * placeholder image until the picture arrives. onInit binds the widgets; initData then reads the
 * Intent extras, builds a title that fits, shows a cancellable progress dialog and starts the
 * request. The request is given picHandler, whose message 303 carries the picture bytes; a
 * self-posted timeout message also reaches it after ten seconds. Message 303 cancels the timeout
 * and draws the picture. The timeout, or a user cancel, closes the progress, shows a network error
 * if the progress was still up, and leaves the mode.
 */
package com.belbetra.cm.misc.norvitia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.scan.util.BaseUIHandler;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.log.CldLog;
import com.norvitia.traffic.service.requesthander.ArcGisRequest;
import com.norvitia.traffic.util.BitmapUtil;
import com.norvitia.traffic.util.Util;

/**
 * Shows the image for one point. It reads the DISPLAY_NAME, DIRECTION, POINTNO and imageUrl extras
 * set by CldNorvitiaApi.showNorvitiaVideo.
 */
public class CldModeF14 extends BaseHFModeFragment {
	private final int WIDGET_ID_BTN_CLOSE = 1;
	private final int WIDGET_ID_LBL_TITLE = 2;
	private final int WIDGET_ID_IMG_MSG = 3;
	private HFLabelWidget titleText;
	private HFImageWidget msgimg;

	@Override
	protected boolean onInit() {
		// Must run before initData, which uses the titleText and msgimg widgets assigned here.
		initControls();
		initLayers();
		initData();
		return super.onInit();
	}

	@Override
	protected String getModeName() {
		return "F14.lay";
	}

	@Override
	protected boolean initControls() {
		// Binds the widget IDs to layout names, then shows the loading drawable until a picture
		// arrives.
		bindControl(WIDGET_ID_LBL_TITLE, "lblText");
		bindControl(WIDGET_ID_BTN_CLOSE, "btnClose");
        bindControl(WIDGET_ID_IMG_MSG, "imgPicture");		
		getButton(WIDGET_ID_BTN_CLOSE ).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HFModesManager.returnMode();
			}
		});
		titleText = getLabel(WIDGET_ID_LBL_TITLE);
		msgimg = getImage(WIDGET_ID_IMG_MSG);
		Drawable  drawable = getResources().getDrawable(R.drawable.load_img);
		msgimg.setImageDrawable(drawable);
		return false;
	}

	@Override
	protected boolean initLayers() {
		return false;
	}
	
	private void initData() {
		Intent i = getIntent();
		String title = i.getStringExtra("DISPLAY_NAME");
		String direction = getString(R.string.nj_video_title,i.getStringExtra("DIRECTION"));
		String congLevel = i.getStringExtra("CONG_LEVEL");
		String trafficType = i.getStringExtra("TRAFFIC_TYPE");
		String pointNo = i.getStringExtra("POINTNO");
		// A four-character POINTNO is padded to eight characters, e.g. "1234" becomes "00001234".
		if(!Util.isStringEmpty(pointNo) && pointNo.length() == 4){
			pointNo = "0000" + pointNo;
		}
		String imageUrl = i.getStringExtra("imageUrl");	
		if(!Util.isStringEmpty(imageUrl)){
			if(Util.isStringEmpty(pointNo)){
				// Without POINTNO, the number is cut from the URL between "monitorpic/" and
				// ".jpg". Without ".jpg" after the marker, no number is cut. Example:
				// "/monitorpic/1234.jpg" gives "00001234".
				if(imageUrl.contains("monitorpic/") && imageUrl.indexOf(".jpg", imageUrl.indexOf("monitorpic/") + 11) >= 0){
					pointNo = imageUrl.substring(imageUrl.indexOf("monitorpic/") + 11, imageUrl.indexOf(".jpg", imageUrl.indexOf("monitorpic/") + 11));					
					pointNo = "0000" + pointNo;
				}
			}		
		}
		StringBuilder sb = new StringBuilder();
		// Keeps title plus direction within 19 characters: a longer title is cut so that the
		// ellipsis and direction still fit. Example: a 15-character title and an 8-character
		// direction give length 23. The title keeps 15+18-23 = 10 characters, then "…", then the
		// direction, 19 characters in all.
		int length = title.length() + direction.length();
		if (length > 19){
			sb.append(title.substring(0, title.length() + 18 - length));
			sb.append("…");
		} else {
			sb.append(title);
		}
		sb.append(direction);
		titleText.setText(sb.toString());
		msgimg.setTag(imageUrl);
		// With no URL, no progress dialog or request starts, and the placeholder stays.
		if(!Util.isStringEmpty(imageUrl)){
			CldProgress.CldProgressListener listener = new CldProgress.CldProgressListener() {
				@Override
				public void onCancel() {
					// A user cancel goes through the timeout path, so it also leaves this mode.
					picHandler.sendEmptyMessage(MSG_ID_CANCEL_PROGRESS);
				}
			};
			CldProgress.showProgress(getActivity(), R.string.common_loading, listener);
			getPic(imageUrl);
		}		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears pending messages with what 0, the MSG_ID_CANCEL_PROGRESS value, so a pending
		// timeout cannot fire after destroy.
		picHandler.removeMessages(0);
	}

	private static final int MSG_ID_CANCEL_PROGRESS = 0x0;
	private Handler picHandler = new PicHanlder(this);
	/**
	 * Ten seconds, in milliseconds.
	 */
	private static final long TIME_OUT = 10 * 1000;
	// 获取图片信息
	private void getPic(final String imageUrl) {
		ArcGisRequest request = new ArcGisRequest();
		request.getPic(picHandler, imageUrl);
		// Arms the timeout right after the request starts; the 303 case removes it.
		picHandler.sendEmptyMessageDelayed(MSG_ID_CANCEL_PROGRESS, TIME_OUT);
	}

	/**
	 * Routes request results and timeouts back to the mode that get() returns.
	 */
	static class PicHanlder extends BaseUIHandler<CldModeF14> {
		protected PicHanlder(CldModeF14 mode) {
			super(mode);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			CldModeF14 mode = get();
			final int msgId = msg.what;
			final Object data = msg.obj;
			switch (msgId) {
			case 303:
				// Removes the pending timeout first, so it cannot close the mode once the picture
				// is shown.
				removeMessages(MSG_ID_CANCEL_PROGRESS);
				CldProgress.cancelProgress();
				Drawable drawable;
				byte[] byteArray = (byte[]) data;
				CldLog.d("norvitia url bmp data size: " + byteArray.length);
				Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0,
						byteArray.length);
				// A decoded bitmap is shown and also saved under "videosnapshot". Bytes that do
				// not decode fall back to the loading placeholder.
				if (bitmap != null) {
					drawable = new BitmapDrawable(bitmap);
					BitmapUtil.saveMyBitmap("videosnapshot", bitmap);
					mode.msgimg.setImageDrawable(drawable);	
				} else {
					drawable = mode.getResources().getDrawable(R.drawable.load_img);
					mode.msgimg.setImageDrawable(drawable);
				}							
				break;
			case MSG_ID_CANCEL_PROGRESS:
				// The toast shows only if the progress dialog is still up, meaning no picture
				// message closed it first; the mode is left in both cases.
				if (CldProgress.isShowProgress()) {
					CldProgress.cancelProgress();
					Toast.makeText(mode.getContext(), R.string.common_network_abnormal,Toast.LENGTH_LONG).show();
				}
				HFModesManager.returnMode();
				break;
			default:
				break;
			}
		}
	}
}
