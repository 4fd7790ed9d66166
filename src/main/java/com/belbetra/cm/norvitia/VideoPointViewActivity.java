/*
 * Shows one traffic camera point with a snapshot and optional live video. onInit reads the point
 * details from the launching Intent, fills the text views and requests the snapshot, whose bytes
 * or 20-second timeout arrive at picHandler. PEMVideoView callbacks add each frame's net speed to
 * shared counters. A one-second VideoFlowTimerTask posts the per-period total to speedHandler,
 * which shows it as a rate and empties the bucket. Completion, errors and stopVideo put the
 * snapshot back in place of the video and show the replay button.
 */
package com.belbetra.cm.norvitia;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.cm.ui.base.BaseActivity;
import com.norvitia.traffic.service.requesthander.ArcGisRequest;
import com.norvitia.traffic.service.requesthander.TrafficRequest;
import com.norvitia.traffic.util.BitmapUtil;
import com.norvitia.traffic.util.Util;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import netposa.pem.sdk.PEMInfo;
import netposa.pem.sdk.PEMSDK;
import netposa.pem.sdk.PEMVideoView;

/**
 * 
 * 视频播放Activity
 */
@SuppressLint("HandlerLeak")
public class VideoPointViewActivity extends BaseActivity {
	private static final int LIMIT_TIME_LONG = 60;
	/**
	 * 显示视频快照ProgressDialog超时时间
	 */
	private static final long TIME_OUT = 20000;
	/**
	 * 本次播放累计流量
	 */
	private long allspeed = 0;

	/**
	 * 当前统计周期内的流量
	 */
	private long zhenspeed = 0;
	/**
	 * 帧
	 */
	private int zhen = 0;

	/**
	 * Set to this in onCreate before the video listeners can run; the listener toasts use it as
	 * their context.
	 */
	private Context mContext = null;

	/**
	 * 视频播放控件
	 */
	private PEMVideoView mVideoView;
	/**
	 * 视频播放所需信息
	 */
	private PEMInfo purl;
	/**
	 * 采集地点名
	 */
	private String DISPLAY_NAME;
	/**
	 * 开始点纬度
	 */
	private String LATITUDE;
	/**
	 * 开始点经度
	 */
	private String LONGITITUDE;
	/**
	 * 拥挤度
	 */
	private String CONG_LEVEL;
	/**
	 * 交通类型
	 */
	private String TRAFFIC_TYPE;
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
	 * Frames counted since the last prepare; onPrepared and speedHandler message 3 reset it, and
	 * each frame update adds one.
	 */
	private int allzhen = 0;

	/**
	 * Created only when an image URL is given, so it may stay null; every dismiss checks for null
	 * first.
	 */
	private ProgressDialog pd;
	/**
	 * 重新播放按钮
	 */
	Button play;
	/**
	 * 返回上个页面按钮
	 */
	private ImageView btn_back;

	boolean stopped = false;

	/**
	 * 标题
	 */
	private TextView titleTextView = null;

	/**
	 * 实时流量
	 */
	private TextView speed_text = null;

	/**
	 * 当前activity的标题字符串
	 */
	private String activityTitle = "";
	/**
	 * 瞬时速度
	 */
	private int speedValue = 0;

	/**
	 * 取得视频流量信息的定时器。
	 */
	private VideoFlowTimerTask videoFlowTimerTask = null;

	/**
	 * 是否由其他应用启动
	 */
	private boolean isLaunchedFromOtherApp = false;

	/**
	 * 
	 * onCreate
	 * 
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.videopointview);
		activityTitle = "视频播放";
		mContext = this;
		// initView must run before onInit, because onInit uses play and btn_back, which initView
		// looks up.
		initView();
		onInit();
	}


	/**
	 * 初始化布局
	 * 
	 */
	private void initView() {
		titleTextView = (TextView) findViewById(R.id.webbrowse_tv_title);
		speed_text = (TextView) findViewById(R.id.speed_text);
		titleTextView.setText(activityTitle);
		play = (Button) this.findViewById(R.id.play);
		btn_back = (ImageView) findViewById(R.id.back);
		LinearLayout pointpic = (LinearLayout) findViewById(R.id.pointpic);
		pointpic.setFocusable(true); // 这句不能少
		pointpic.setFocusableInTouchMode(true); // 这句也不能少
		pointpic.requestFocus();// 请求获得焦点
		TextView tip_txt = (TextView) findViewById(R.id.tip_text);
		tip_txt.setText(Html
				.fromHtml("<html><p>此视频由示例服务商提供</p><p>如需访问更多功能请下载<font color=\"#1dbd3c\"><a href='http://zhushou.360.cn/detail/index/soft_id/253828?recrefer=SE_D_%E6%99%BA%E8%A1%8C%E5%8D%97%E4%BA%AC#2'><u>智行南京</u></a></font></p></html>"));
		// Without LinkMovementMethod the anchor in the HTML is drawn but does not respond to taps.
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
		CONG_LEVEL = intent.getStringExtra("CONG_LEVEL");
		TRAFFIC_TYPE = intent.getStringExtra("TRAFFIC_TYPE");
		POINTNO = intent.getStringExtra("POINTNO");
		// 扩容摄像头编号前多补4个0
		if (!Util.isStringEmpty(POINTNO) && POINTNO.length() == 4) {
			// Only numbers of exactly four characters are padded: "1234" becomes "00001234", while
			// "12345" stays unchanged.
			POINTNO = "0000" + POINTNO;
		}
		String imageUrl = intent.getStringExtra("imageUrl");
		// This fallback runs only when POINTNO is still empty after the padding step above.
		if (!Util.isStringEmpty(imageUrl)&&Util.isStringEmpty(POINTNO)&&imageUrl.contains("monitorpic/")
				&&imageUrl.indexOf(".jpg", imageUrl.indexOf("monitorpic/")+11) >= 0) {
			// With no point number, it is taken from the snapshot URL: the text between
			// "monitorpic/" (11 characters) and ".jpg", with "0000" in front. For example,
			// ".../monitorpic/1234.jpg" gives "00001234". Without ".jpg" after that marker, no
			// number is cut.
			POINTNO ="0000"+imageUrl.substring(imageUrl.indexOf("monitorpic/")+11,
					imageUrl.indexOf(".jpg", imageUrl.indexOf("monitorpic/")+11));
			
		}
		DIRECTION = intent.getStringExtra("DIRECTION");
		speed = intent.getStringExtra("INSTANT_SPEED");
		// 设置路况文本

		String callAddressDesc = DIRECTION;
		// A present INSTANT_SPEED must be an integer string; "45" appends " 45km/h" to the
		// direction, while empty or "0" leaves the direction alone.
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
			// The dialog is shown before the request so that both the 303 result and the timeout
			// have something to dismiss; if the user cancels it, the timeout later does nothing.
			pd = ProgressDialog.show(this, getResources().getString(
					R.string.common_selected_title_setgps), getResources()
					.getString(R.string.common_loading));
			pd.setCancelable(true);

			getPic(imageUrl);
		}

		// The replay button stays hidden until a decoded snapshot with a known point number, a
		// video error, or a stop message shows it.
		play.setVisibility(View.GONE);
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Playback is stopped before finish so the video does not outlive the page.
				stopVideo();
				finish();
			}
		});

	}

	/**
	 * Wires callbacks on mVideoView and dereferences it, so it must be called only once mVideoView
	 * is set. Prepare hides the snapshot and resets the totals, the first size change starts the
	 * flow timer, frames add to the counters, and completion reports usage and posts message 3.
	 */
	private void VideoListener() {
		mVideoView.setOnErrorListener(new PEMSDK.OnErrorListener() {
			public void onError(PEMSDK s, int what, Exception e) {
				stopVideoTimer();
				msgimg.setVisibility(View.VISIBLE);
				play.setVisibility(View.VISIBLE);
				if (pd != null)
					pd.dismiss();
				// Only these four codes show the network toast; any other error code just restores
				// the snapshot and the replay button.
				if (what == 0 || what == 2 || what == -601 || what == -618) {
					Toast mToast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
					mToast.setText("网络连接失败");
					mToast.show();
				}

			}
		});
		mVideoView.setOnVideoSizeChangedListener(new PEMSDK.OnVideoSizeChangedListener() {
			public void onRectUpdate(PEMSDK sdk, int w, int h) {
				if (pd != null)
					pd.dismiss();
				// The null check keeps one timer per activity; a TimerTask can be scheduled only
				// once, so starting the same task again would throw.
				if (videoFlowTimerTask == null) {
					videoFlowTimerTask = new VideoFlowTimerTask();
					videoFlowTimerTask.start();
					new TrafficRequest();
				}
			}
		});
		mVideoView.setOnPreparedListener(new PEMSDK.OnPreparedListener() {
			public void onPrepared(PEMSDK sdk) {
				msgimg.setVisibility(View.GONE);
				play.setVisibility(View.GONE);
				allspeed = 0;
				allzhen = 0;
			}
		});
		mVideoView.setOnCompletionListener(new PEMSDK.OnCompletionListener() {
			public void onCompletion(PEMSDK sdk) {
				// No toast appears when no frame reported any speed; the figure is a sum of
				// per-frame getNetSpeed readings.
				if (allspeed > 0) {
					Toast mToast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
					mToast.setText("本次播放消耗流量约：" + NaviAppUtil.bytesToString(allspeed) + "\n仅供参考，以运营商数据为准");
					mToast.show();

				}
				if (pd != null)
					pd.dismiss();
				// Message 3 is posted after the toast, which reads allspeed before speedHandler
				// resets it.
				speedHandler.sendMessage(speedHandler.obtainMessage(3, null));
			}
		});
		mVideoView.setOnFrameUpdateListener(new PEMSDK.OnFrameUpdateListener() {

			@Override
			public void onFrameUpdate(PEMSDK sdk, byte[] data) {
				// Each frame adds the current speed to the playback total and to the per-second
				// bucket; three frames at 1000 give zhenspeed 3000 for the next tick.
				double now = sdk.getNetSpeed();
				allspeed = (long) (allspeed + now);
				allzhen = allzhen + 1;
				zhenspeed = (long) (zhenspeed + now);
				zhen = zhen + 1;
			}
		});
	}

	/**
	 * 获取视频快照
	 * 
	 * @param imageUrl
	 *            视频图片URL
	 * 
	 */
	private void getPic(String imageUrl) {
		ArcGisRequest http = new ArcGisRequest();
		http.getPic(picHandler, imageUrl);
		// The delayed timeout is not removed when the snapshot arrives; the 10115 case instead
		// checks pd.isShowing() so that it does nothing after success.
		picHandler.sendEmptyMessageDelayed(10115, TIME_OUT);
	}

	/**
	 * UIHandler 视频快照处理Handler
	 */
	private Handler picHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			// Message 303 carries raw image bytes in msg.obj; decodeByteArray returns null for
			// undecodable bytes, and the placeholder is then used.
			case 303:
				// 得到快照
				byte[] result = (byte[]) msg.obj;
				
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
				// Replay is offered only when a point number came from the Intent or was cut from
				// the URL.
				if (!Util.isStringEmpty(POINTNO))
					play.setVisibility(View.VISIBLE);
				break;
			case 10115:
				// 快照获取超时
				if (pd != null && pd.isShowing()) {
					Toast.makeText(VideoPointViewActivity.this, R.string.no_network, Toast.LENGTH_LONG)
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
	 * speedHandler
	 */
	private Handler speedHandler = new Handler() {
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			Object o = msg.obj;
			// The timer thread posts here so that view updates run on the handler's thread.
			// Message 1 carries the rate text, 2 and 4 stop and dismiss the dialog, and 3 also
			// clears the rate and the totals.
			if (msg.what == 1) {
				// Null or empty text is ignored, so the label keeps its last rate.
				if (o != null && !Util.isStringEmpty(o.toString())) {
					speed_text.setText(o.toString());
				}
			} else if (msg.what == 2) {
				stopVideo();
				play.setVisibility(View.VISIBLE);
				if (pd != null)
					pd.dismiss();
				
			}else if(msg.what==3){
				stopVideo();
				play.setVisibility(View.VISIBLE);
				speed_text.setText("");
				allzhen = 0;
				allspeed = 0;
			}else if(msg.what==4){
				stopVideo();
				play.setVisibility(View.VISIBLE);
				if (pd != null)
					pd.dismiss();
			}
		}

	};

	private void stopVideoTimer() {

	}

	@Override
	protected void onPause() {

		super.onPause();
		stopVideo();
		onKeyDown(0, null);
	}

	private void stopVideo() {
		// Guarded because a video view may not exist; the snapshot is still shown again below.
		if (mVideoView != null) {
			mVideoView.stop();
			mVideoView.setVisibility(View.GONE);

		}
		stopVideoTimer();
		msgimg.setVisibility(View.VISIBLE);
	}

	/**
	 * 
	 * onKeyUp
	 * 
	 * @param keyCode
	 * @param event
	 * @return
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Any key release closes the page; only key code 0 stops the video here, and other keys
		// rely on onPause calling stopVideo.
		if (keyCode == 0) {
			stopVideo();
		}
		finish();
		System.gc();
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Owns its own Timer. start schedules this task every 1000 ms from now, run reports and
	 * empties the per-period bucket, and cancel ends the Timer thread as well as the task.
	 */
	private class VideoFlowTimerTask extends TimerTask {
		private java.util.Timer timer;

		private int index = 0; // be zero in the begin

		private int duration = 1000; // millisecond

		public VideoFlowTimerTask() {
			timer = new Timer();
		}

		@Override
		public void run() {
			// Counts ticks since start, about one per second; getPlayTime returns it as text.
			index++;
			// If no bytes arrived in a period, nothing is posted and the counters are not reset.
			if (zhenspeed > 0) {
				speedHandler.sendMessage(speedHandler.obtainMessage(1,
						NaviAppUtil.bytesToString(zhenspeed) + "/s"));
				zhen = 0;
				zhenspeed = 0;
			}
		}

		private void start() {
			timer.scheduleAtFixedRate(this, new Date(), duration); // one second
		}

		public boolean cancel() {
			timer.cancel();
			return super.cancel();
		}

		public String getPlayTime() {
			return index + "";
		}

	}

}
