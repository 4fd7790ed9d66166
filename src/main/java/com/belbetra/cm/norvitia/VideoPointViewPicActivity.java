/*
 * Shows a still traffic picture for one point. onInit reads the name, direction, speed, point
 * number and image URL from the launching Intent and fills the text views. It then requests the
 * snapshot, whose bytes or 20-second timeout arrive at picHandler. Either outcome dismisses the
 * loading dialog, and the timeout closes the page only if the dialog is still showing. The back
 * button or the back key finishes the activity.
 */
package com.belbetra.cm.norvitia;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import com.belbetra.cm.ui.base.BaseActivity;
import com.norvitia.traffic.service.requesthander.ArcGisRequest;
import com.norvitia.traffic.util.BitmapUtil;
import com.norvitia.traffic.util.Util;

/**
 * 
 * 路况图片展示Activity
 */
@SuppressLint("HandlerLeak")
public class VideoPointViewPicActivity extends BaseActivity {

	/**
	 * 显示视频快照ProgressDialog超时时间
	 */
	private static final long TIME_OUT = 20000;

	/**
	 * 采集地点名
	 */
	private String DISPLAY_NAME;

	/**
	 * 点编号
	 */
	private String POINTNO;
	/**
	 * 视频截图
	 */
	ImageView msgimg;
	/**
	 * 方向
	 */
	private String DIRECTION;
	/**
	 * 速度
	 */
	private String speed;
	/**
	 * 路名
	 */
	private TextView roadname;
	/**
	 * 路详情
	 */
	private TextView roadRedit;

	/**
	 * Null when the Intent has no image URL; every dismiss checks for null first.
	 */
	private ProgressDialog pd;


	/**
	 * 返回上个页面按钮
	 */
	private ImageView btn_back;

	boolean stopped = false;

	/**
	 * 标题
	 */
	private TextView titleTextView;

	/**
	 * 瞬时速度
	 */
	private int speedValue = 0;


	/**
	 * 
	 * onCreate
	 * 
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.videopointviewpic);
		// initView must come first, because onInit sets a listener on btn_back, which initView
		// looks up.
		initView();
		onInit();
	}

	

	/**
	 * 初始化布局
	 * 
	 */
	private void initView() {
		btn_back = (ImageView) findViewById(R.id.back);
		titleTextView = (TextView) findViewById(R.id.webbrowse_tv_title);
		titleTextView.setText("路况展示");
		LinearLayout pointpic = (LinearLayout) findViewById(R.id.pointpic);
		pointpic.setFocusable(true); // 这句不能少
		pointpic.setFocusableInTouchMode(true); // 这句也不能少
		pointpic.requestFocus();// 请求获得焦点
		TextView tip_txt = (TextView) findViewById(R.id.tip_text);
		tip_txt.setText(Html
				.fromHtml("<html><p>此路况由示例服务商提供</p><p>如需访问更多功能请下载<font color=\"#1dbd3c\"><a href='http://zhushou.360.cn/detail/index/soft_id/253828?recrefer=SE_D_%E6%99%BA%E8%A1%8C%E5%8D%97%E4%BA%AC#2'><u>智行南京</u></a></font></p></html>"));
		// Makes the anchor in the HTML respond to taps.
		tip_txt.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * 
	 * onInit
	 */
	@SuppressWarnings("static-access")
	private void onInit() {

		Intent intent = this.getIntent();
		DISPLAY_NAME = intent.getStringExtra("DISPLAY_NAME");
		intent.getStringExtra("CONG_LEVEL");
		intent.getStringExtra("TRAFFIC_TYPE");
		POINTNO = intent.getStringExtra("POINTNO");
		// 扩容摄像头编号前多补4个0
		if (!Util.isStringEmpty(POINTNO) && POINTNO.length() == 4) {
			// Only four-character numbers are padded: "1234" becomes "00001234".
			POINTNO = "0000" + POINTNO;
		}
		String imageUrl = intent.getStringExtra("imageUrl");
		// Runs only when POINTNO is still empty after padding.
		if (!Util.isStringEmpty(imageUrl)&&Util.isStringEmpty(POINTNO)&&imageUrl.contains("monitorpic/")
				&&imageUrl.indexOf(".jpg", imageUrl.indexOf("monitorpic/")+11) >= 0) {
			// With no point number, it is cut from the URL between "monitorpic/" and ".jpg", e.g.
			// ".../monitorpic/1234.jpg" gives "00001234". Without ".jpg" after it, no number is cut.
			POINTNO ="0000"+imageUrl.substring(imageUrl.indexOf("monitorpic/")+11,
					imageUrl.indexOf(".jpg", imageUrl.indexOf("monitorpic/")+11));
		}
		DIRECTION = intent.getStringExtra("DIRECTION");
		speed = intent.getStringExtra("INSTANT_SPEED");
		// 设置路况文本

		String callAddressDesc = DIRECTION;
		// A present INSTANT_SPEED must be an integer string; "0" or empty adds no speed to the
		// direction text.
		if (!Util.isStringEmpty(speed))
			speedValue = Integer.parseInt(speed);
		if (speedValue != 0) {
			callAddressDesc += " " + speed + "km/h";
		}
		roadname = (TextView) findViewById(R.id.popshow_text);
		roadname.setText(DISPLAY_NAME);
		roadRedit = (TextView) findViewById(R.id.popshow_redit);
		roadRedit.setText(callAddressDesc);

		msgimg = (ImageView) findViewById(R.id.msgimg); // 快拍

		msgimg.setTag(imageUrl);
		// 快拍地址不为空。获取快拍
		if (!Util.isStringEmpty(imageUrl)) {
			// Shown before the request so that both the result and the timeout can dismiss it; if
			// the user cancels it, the timeout becomes a no-op.
			pd = ProgressDialog.show(this, getResources().getString(
					R.string.common_selected_title_setgps), getResources()
					.getString(R.string.common_loading));
			pd.setCancelable(true);

			getPic(imageUrl);
		}

		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * 
	 * 获取视频快照
	 * 
	 * @param camreaUrl
	 * 
	 */
	private void getPic(String camreaUrl) {
		ArcGisRequest http = new ArcGisRequest();
		http.getPic(picHandler, camreaUrl);
		// The timeout is not removed on success; case 10115 checks isShowing() so a snapshot that
		// already arrived does not trigger it.
		picHandler.sendEmptyMessageDelayed(10115, TIME_OUT);
	}

	/**
	 * UIHandler 视频快照处理Handler
	 */
	private Handler picHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 303:
				// 得到快照
				byte[] result = (byte[]) msg.obj;
				
				// A null bitmap means the bytes could not be decoded, so the placeholder image is
				// shown instead.
				Bitmap bmp = BitmapFactory.decodeByteArray(result, 0,
						result.length);
				if (bmp != null) {
					Drawable d = new BitmapDrawable(bmp);
					BitmapUtil.saveMyBitmap("videosnapshot", bmp);
					msgimg.setBackgroundDrawable(d);
				}else
					msgimg.setImageResource(R.drawable.load_img);
				if (pd != null)
					pd.dismiss();
				break;
			case 10115:
				// 快照获取超时
				if (pd != null && pd.isShowing()) {
					Toast.makeText(VideoPointViewPicActivity.this, R.string.no_network, Toast.LENGTH_LONG)
							.show();
					pd.dismiss();
					finish();
				}
				break;
			default:
				break;
			}

		}
	};


	/**
	 * 
	 * onKeyUp 返回键
	 * 
	 * @param keyCode
	 * @param event
	 * @return
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Only the back key finishes the page; every key release is still passed on to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
