package com.belbetra.navicm.appframe;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFSlideMenu;
import cnv.hf.widgets.HFWidgetBound;
import com.belbetra.cm.online.api.CldKtmcUtil;
import com.belbetra.navicm.entity.InitializationBeansKey;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPSysEnv;

/**
 * HMI模型工具
 * 
 */
public class HMIModeUtils {
	/**
	 * 初始化信息
	 */
	public static InitializationBeansKey initializationBeansKey = new InitializationBeansKey();

	/**
	 * Detects a rightward swipe on the slide menu and posts a delayed message while the main
	 * screen is not showing.
	 */
	public static class MenuTouchListener implements android.view.View.OnTouchListener{
		
		HFSlideMenu mSlideMenu = null;
	    float x_tmp1 = 0,y_tmp1 = 0;
	    public MenuTouchListener(HFSlideMenu pane){
	    	mSlideMenu = pane;
	    }
		@Override
		public boolean onTouch(View v, MotionEvent event) {
	        switch (event.getAction()) {
	        // Records the start point that ACTION_UP compares against. Other actions, such as
	        // ACTION_MOVE, leave it unchanged.
	        case MotionEvent.ACTION_DOWN:
	            //标记坐标
	        	x_tmp1 = event.getX();
	        	y_tmp1 = event.getY();
	            break;

	        // Only a rightward move of more than 30 pixels counts. Leftward or vertical moves post
	        // nothing, and y_tmp1 is recorded but not compared.
	        case MotionEvent.ACTION_UP:
	            //横向滑动超过30且主屏未显示时发送消息
	            if (event.getX() - x_tmp1 > 30.0F
	            		&& !mSlideMenu.isMainScreenShowing()) {
	            	// The message is sent only when the menu reports that the main screen is not
	            	// showing.
	            	HFModesManager.sendMessageDelayed(null, 1175, null, null, 1);
	            } 
	            break;
	        }
			// Returns true for every action. Returning false on ACTION_DOWN would stop the view
			// from receiving the matching ACTION_UP, so the swipe would never be seen.
			return true;
		}
		
	}
	
	/**
	 * 小比例尺绘制
	 */
	private static class OnImgScaleDrawInterface implements
			HFBaseWidget.HFOnWidgetDrawInterface {
		private HPMapView mMapview = null;
		private float scaleFactor = 1f;

		private int mPreScaleIdx = -1;
		/**
		 * The last non-zero bar width, used when the current product comes out as zero.
		 */
		private double lastScalelength = 0;

		/**
		 * Must stay parallel to getScaleValue: same length and order, since both are read with the
		 * same index.
		 */
		private String getScaleText(int index) {
			String[] scaleStr = { "10m", "25m", "50m", "100m", "200m", "500m",
					"1km", "2km", "3km", "5km", "10km", "20km", "50km",
					"100km", "200km", "500km", "1000km" };
			return scaleStr[index];
		}

		/**
		 * Metre values matching the labels in getScaleText, entry for entry.
		 */
		private int getScaleValue(int index) {
			int[] scaleStr = { 10, 25, 50, 100, 200, 500, 1000, 2000, 3000,
					5000, 10 * 1000, 20 * 1000, 50 * 1000, 100 * 1000,
					200 * 1000, 500 * 1000, 1000 * 1000 };
			return scaleStr[index];
		}

		@Override
		public boolean onDraw(HFBaseWidget widget, Canvas canvas) {
			// Set up lazily on the first draw. If the map view is still null, the lookup is
			// retried on the next draw. scaleFactor takes the smaller of the X and Y factors so
			// text scales evenly, and it stays 1 when there is no current mode.
			if (mMapview == null) {
				HFModeWidget mode = HFModesManager.getCurrentMode();
				HPSysEnv mSysEnv = NaviAppCtx.getHPSysEnv();
				mMapview = mSysEnv.getMapView();
				if ((mode != null)) {
					scaleFactor = Math.min(mode.getXScaleFactor(),
							mode.getYScaleFactor());
				}
			}

			if (mMapview != null) {
				// getScaleText and getScaleValue index 17-entry arrays, so the index must be 0 to
				// 16. Any other value throws ArrayIndexOutOfBoundsException.
				int scaleIdx = mMapview.getScaleIndex();
				HFWidgetBound bound = widget.getBound();
				// The bar length is the metre value of the current step times the ratio from
				// NaviAppCtx. For example, index 3 gives 100, and a ratio of 0.5 gives a width of
				// 50.
				double width = getScaleValue(scaleIdx)
						* NaviAppCtx.getScaleRatioValue(scaleIdx);
				// A zero product reuses the last non-zero width, so the bar keeps its length
				// instead of collapsing. If no non-zero width has been seen yet, width stays 0,
				// the lines are skipped below, and only the label is drawn.
				if (0 == width) {
					width = lastScalelength;
				} else {
					lastScalelength = width;
				}
				// Centres the bar in the widget. For example, a bound width of 200 and a bar width
				// of 50 give start 75, so the bar runs from 75 to 125.
				double start = bound.getWidth() / 2 - width / 2;
				// Three segments as x1,y1,x2,y2 groups: a left tick from two thirds of the height
				// down to the bottom, a baseline one pixel above the bottom across the full width,
				// and a matching right tick. The one-pixel insets keep the ticks inside the
				// baseline ends.
				float[] pts = {
						(float) start + 1,
						bound.getHeight() * 2 / 3, //
						(float) start + 1,
						bound.getHeight(), //
						(float) start,
						bound.getHeight() - 1, //
						(float) (start + width),
						bound.getHeight() - 1, //
						(float) (start + width - 1),
						bound.getHeight() * 2 / 3, //
						(float) (start + width - 1), bound.getHeight() };
				Paint paint = new Paint();
				paint.setColor(Color.BLACK);
				paint.setAntiAlias(true);
				paint.setStrokeWidth(3);

				String scaleText = getScaleText(scaleIdx);
				Paint txtPaint = new Paint();
				txtPaint.setColor(Color.BLACK);

				// A base size of 22 scaled with the mode, for example 33 at a factor of 1.5.
				txtPaint.setTextSize(22 * scaleFactor);
				txtPaint.setTypeface(Typeface.DEFAULT); // 字体
				txtPaint.setAntiAlias(true); // 去锯齿
				Rect rect = new Rect();
				// The text bounds are measured before drawing so the label can be centred in the
				// widget.
				txtPaint.getTextBounds(scaleText, 0, scaleText.length(), rect);
				txtPaint.setTextAlign(Align.LEFT);
				// A white shadow around the black text keeps the label readable over dark map
				// areas.
				txtPaint.setShadowLayer(2, 0.0f, 0.0f, Color.WHITE);

				if (0 != width) {
					canvas.drawLines(pts, paint);
				}

				// Centres the label horizontally. The y value is the text baseline: a quarter of
				// the free height plus the text height. For example, a height of 60 and text
				// height of 20 give 10 + 20 = 30.
				canvas.drawText(scaleText, (bound.getWidth() - rect.width()) / 2,
						(bound.getHeight() - rect.height()) / 4 + rect.height(),
						txtPaint);

				// The traffic layer is switched only when the scale index changes, not on every
				// redraw. Indices above 11 turn it off. At 11 or below it is turned on only when
				// initializationBeansKey.getRcmode() is true; otherwise it is left as it was.
				// Starting mPreScaleIdx at -1 makes the first draw run this check.
				if (mPreScaleIdx != scaleIdx) {
					mPreScaleIdx = scaleIdx;
					if (scaleIdx > 11) {
						CldKtmcUtil.getInstance().enableTmc(false);

					} else if (HMIModeUtils.initializationBeansKey.getRcmode()) {
						CldKtmcUtil.getInstance().enableTmc(true);
					}
				}
			}

			return false;
		}
	};

	/**
	 * Holds list row views so they are looked up once per row. type records which kind of row the
	 * views belong to.
	 */
	static class ViewHolder {
		public ImageView img;

		public TextView tvTitle; // 地点

		public TextView tvDistance; // 距离

		public TextView tvContent; // 地址

		TextView text;

		int type;
	}

	/**
	 * 查询界面
	 */
	public static class HMISearchType {
		/**
		 * Search kinds from 0 to 12, with 0 meaning no search.
		 */
		public final static int eSearchType_None = 0;

		public final static int eSearchType_Poi = 1;// 关键字搜索

		public final static int eSearchType_TypeCode = 2;// 分类查找

		public final static int eSearchType_District = 3;// 行政区域查询

		public final static int eSearchType_CityCenter = 4;// 城市中心点查询

		public final static int eSearchType_Landscape = 5;// 风景名胜查询

		public final static int eSearchType_Nearby = 6;// 周边查询

		public final static int eSearchType_AlongRoute = 7;// 顺路查询

		public final static int eSearchType_Cross = 8;// 交叉口搜索
		
		public final static int eSearchType_AddressBook = 9; //通讯录查询
		
		public final static int eSearchType_Camera = 10; // 电子眼查询
		
		public final static int eSearchType_HistoryPosition = 11; //历史记录点查询
		
		public final static int eSearchType_OnMap = 12; // 地图选择
	}

	/**
	 * 算路返回错误码
	 */
	final public static class HMIRoutePlanReturnId {
		/**
		 * Codes 1 to 14 are followed by a block starting at 65. Callers compare against these
		 * exact values, so they must not be renumbered.
		 */
		public final static int HC_ERRORCODE_NOT_FOUND = 1;

		public final static int HC_ERRORCODE_LICENSE = 2;

		public final static int HC_ERRORCODE_NOT_ENOUGH_MEM = 3;

		public final static int HC_ERRORCODE_RP_NEARBYEND = 4;

		public final static int HC_ERRORCODE_RP_NEARBYBEGIN = 5;

		public final static int HC_ERRORCODE_RP_NOT_SD = 6;
		public final static int HC_ERRORCODE_RP_RANGE_SP = 7;
		public final static int HC_ERRORCODE_RP_RANGE_SD = 8;
		public final static int HC_ERRORCODE_RP_RANGE_SA = 9;
		public final static int HC_ERRORCODE_RP_RANGE_PA = 10;
		public final static int HC_ERRORCODE_RP_RANGE_DA = 11;
		public final static int HC_ERRORCODE_RP_ROAD_SA = 12;
		public final static int HC_ERRORCODE_RP_ROAD_PA = 13;
		public final static int HC_ERRORCODE_RP_ROAD_DA = 14;
		public final static int HC_ERRORCODE_RP_ROAD_SP = 65;
		public final static int HC_ERRORCODE_RP_RANGE_PP = 66;
		public final static int HC_ERRORCODE_RP_ROAD_PP = 67;
		public final static int HC_ERRORCODE_RP_RANGE_PD = 68;
		public final static int HC_ERRORCODE_RP_ROAD_PD = 69;
		public final static int HC_ERRORCODE_RP_ROAD_SD = 70;
		public final static int HC_ERRORCODE_OUTSCREEN = 71;
		public final static int THROUGH_OPERATION = 72;
		public final static int HC_ERRORCODE_RP_ROAD_FAIL = 73;

	}

	/**
	 * 路径类型
	 */
	public static class HMIRouteType {
		/**
		 * 家
		 */
		public final static int RouteType_HOME = 0;

		/**
		 * 公司
		 */
		public final static int RouteType_COMPANY = 1;

	}

	/**
	 * Numbers 10000 and up run in sequence, and the poi lookup results start at 50000. A new id
	 * takes the next value in its block.
	 */
	final public static class HMIMessageId {

		/**
		 * Base values kept separate from the 10000 and 50000 blocks below.
		 */
		public final static int MSG_ID_WM_USER = 1024;

		public final static int MSG_ID_KCODE = 4000;

		/**
		 * 立即更新
		 */
		public final static int MSG_ID_MAP_UPDATE = 10000;

		/**
		 * 模式创建
		 */
		public final static int MSG_ID_MODE_CREATE = 10001;

		/**
		 * 模式超时
		 */
		public final static int MSG_ID_MODE_TIMEOUT = 10002;

		/**
		 * 模式退出
		 */
		public final static int MSG_ID_MODE_EXIT = 10003;

		public final static int MSG_ID_MODE_RETURN = 10004;

		/**
		 * 更新数据
		 */
		public final static int MSG_ID_MODE_UPDATE = 10005;

		public final static int MSG_ID_SEARCH_RESULT = 10006;

		/**
		 * 定位刷新
		 */
		public final static int MSG_ID_LOC_REFRESHED = 10007;

		public final static int MSG_ID_AVOID_SUCCESS = 10008;

		public final static int MSG_ID_AVOID_FAILED = 10009;

		public final static int MSG_ID_TMC_AVOID_SUCCESS = 10010;

		public final static int MSG_ID_TMC_AVOID_FAILED = 10011;

		public final static int MSG_ID_T3_CANCEL_AVOID_FAILED = 10012;

		public final static int MSG_ID_T3_CANCEL_AVOID_SUCCESS = 10013;

		public final static int MSG_ID_CANCEL_AVOID_LIMIT = 10014;

		/**
		 * 算路成功
		 */
		public final static int MSG_ID_ROUTRPLAN_SUCCESS = 10015;

		public final static int MSG_ID_ROUTERERPLAN_SUCCESS = 10016;

		/**
		 * 算路失败
		 */
		public final static int MSG_ID_ROUTRPLAN_FAIL = 10017;

		public final static int MSG_ID_A1_ROUTRPLAN_FAIL = 10018;

		public final static int MSG_ID_TMC_FIRST_UPDATE = 10019;

		public final static int MSG_ID_TMC_UPDATE_NONET = 10020;

		public final static int MSG_ID_NET_STATUS_NORMAL = 10021;

		/**
		 * 路况更新失败
		 */
		public final static int MSG_ID_UPDATE_TMC_FAILED = 10022;

		public final static int MSG_ID_RESTORE_SCENE = 10023;

		public final static int MSG_ID_RESTORE_CENTERCTRL = 10024;

		/**
		 * 初始化成功
		 */
		public final static int MSG_ID_INIT_SUCCED = 10025;

		/**
		 * 清空缓存成功
		 */
		public final static int MSG_ID_EMPTYCACHE_SUCCED = 10026;

		public final static int MSG_ID_MOVE = 10027;

		public final static int MSG_ID_CLICK = 10028;

		public final static int MSG_ID_EVENT_SUCCED = 10029;

		public final static int MSG_ID_EVENT_FAIL = 10030;

		public final static int MSG_ID_EVENT_AVOIDFAIL = 10031;

		public final static int MSG_ID_EVENT_AVOIDSUCCED = 10032;

		public final static int MSG_ID_EVENT_UPDATEGPSINFO = 10033;

		public final static int MSG_ID_EVENT_UPDATEUTMC = 10034;

		public final static int MSG_ID_EVENT_UPDATEUTMC_Failed = 10035;

		public final static int MSG_ID_EVENT_UPDATEUTMC_SUCCESS = 10036;

		public final static int MSG_ID_EVENT_SWICH_STATE_CHANGE = 10037;

		public final static int MSG_ID_EVENT_RELAYOUTUTMC = 10038;

		/**
		 * 获取地址信息成功
		 */
		public final static int MSG_ID_SUCCED_GET_ADDRESS_DATE = 10039;

		public final static int MSG_ID_GESTURE_EVENT = 10040;

		public final static int MSG_ID_MAP_CLICK = 10041;

		public final static int MSG_ID_EVENT_AUTOHIDEBOTTOMTOOLS = 10042;
		/**
		 * 获取名字
		 */
		public final static int MSG_ID_EVENT_GETPOINAME_SUCCESS = 10043;

		/**
		 * 获取名字失败
		 */
		public final static int MSG_ID_EVENT_GETPOINAME_FAILED = 10044;
		/**
		 * 获取城市名成功
		 */
		public final static int MSG_ID_EVENT_GETCITYNAME_SUCCESS = 10045;

		public final static int MSG_ID_ENTER_M30 = 10046;

		public final static int MSG_ID_UPDATE_DISTINFO = 10047;

		public final static int MSG_ID_UPDATE_B2_DISTINFO = 10048;

		public final static int MSG_ID_INTENT_NAVI = 10049;

		public final static int MSG_ID_START_NAVI_ROADVOICE = 10050;

		public final static int MSG_ID_EXIT_NAVI = 10051;

		public final static int MSG_ID_RENAME_SUCCED = 10052;

		public final static int MSG_ID_RENAME_FALI = 10053;

		public final static int MSG_ID_SYNCH_SUCCED = 10054;

		public final static int MSG_ID_SYNCH_FAIL = 10055;

		public final static int MSG_ID_SYNCH_LOGINING = 10056;

		public final static int MSG_ID_SYNCH_CLICK = 10057;

		public final static int MSG_ID_A1_SYNCH_SUCCED = 10058;

		public final static int MSG_ID_M19_SYNCH_SUCCED = 10059;

		public final static int MSG_ID_M24_SYNCH_SUCCED = 10060;

		public final static int MSG_ID_M13_SYNCH_SUCCED = 10061;

		public final static int MSG_ID_M16_SYNCH_SUCCED = 10062;

		public final static int MSG_ID_M17_SYNCH_SUCCED = 10063;

		public final static int MSG_ID_M33_SYNCH_SUCCED = 10064;

		public final static int MSG_ID_M23_SYNCH_SUCCED = 10065;

		public final static int MSG_ID_M3_3_SYNCH_SUCCED = 10066;

		public final static int MSG_ID_A1_SYNCH_FAIL = 10067;

		public final static int MSG_ID_M19_SYNCH_FAIL = 10068;

		public final static int MSG_ID_M24_SYNCH_FAIL = 10069;

		public final static int MSG_ID_M13_SYNCH_FAIL = 10070;

		public final static int MSG_ID_M16_SYNCH_FAIL = 10071;

		public final static int MSG_ID_M17_SYNCH_FAIL = 10072;

		public final static int MSG_ID_M33_SYNCH_FAIL = 10073;

		public final static int MSG_ID_M23_SYNCH_FAIL = 10074;

		public final static int MSG_ID_M3_3_SYNCH_FAIL = 10075;

		public final static int MSG_ID_M19_SYNCH_CLICK = 10076;

		public final static int MSG_ID_M13_SYNCH_CLICK = 10077;

		public final static int MSG_ID_M16_SYNCH_CLICK = 10078;

		public final static int MSG_ID_M17_SYNCH_CLICK = 10079;

		public final static int MSG_ID_M33_SYNCH_CLICK = 10080;

		public final static int MSG_ID_M23_SYNCH_CLICK = 10081;

		public final static int MSG_ID_M46_LBLCODE = 10082;

		public final static int MSG_ID_CLOUD_DESITINATION = 10083;

		public final static int MSG_ID_CLOUD_AKEYCALL_FAILED = 10084;

		public final static int MSG_ID_B1_OFFMAP_SHOW = 10085;

		public final static int MSG_CLD_AKEYCALL_DIAL_BEGIN = 10086;
		
		public final static int MSG_CLD_AKEYCALL_DIAL_END = 10087;

		public final static int MSG_CLD_GETMAP_UPDATE = 10088;
		/**
		 * 一键呼叫拨打电话失败 网络异常
		 */
		public final static int MSG_CLD_AKEYCALL_DIAL_NO_NETWORK = 10089;
		
		public final static int MSG_CLD_AKEYCALL_DIAL_READTIMEOUT = 10090;
		
		/**
		 * 一键呼叫  getinfo接口返回成功
		 */
		public final static int MSG_CLD_AKEYCALL_RESTAETGETMSG_SUCCED = 10091;
		
		/**
		 * 一键呼叫  getinfo接口返回失败
		 */
		public final static int MSG_CLD_AKEYCALL_RESTAETGETMSG_FAILED = 10092;
		
		public final static int MSG_CLD_AKEYCALL_GETDATA_SUCCED = 10093;
		
		/**
		 * 路况事件接口返回成功
		 */
		public final static int MSG_CLD_ROADEVENT_GETDATA_SUCCED = 10094;
		
		/**
		 * 路况事件接口返回失败
		 */
		public final static int MSG_CLD_ROADEVENT_GETDATA_FAIL = 10095;

		public final static int MSG_CLD_MSG_ARRIVE_DESTINATION_PLAYGROUP = 10096;
		
		/**
		 * 发送获取验证码到服务端成功
		 */
		public final static int MSG_CLD_AKEYCALL_SEND_AUTH_CODE_SUCCESS = 10097;
		
		/**
		 * 发送获取验证码到服务端失败
		 */
		public final static int MSG_CLD_AKEYCALL_SEND_AUTH_CODE_FAILED = 10098;
		
		public final static int MSG_CLD_AKEYCALL_SEND_RIGSTER_FAILED = 10099;
		
		public final static int MSG_CLD_AKEYCALL_SEND_RIGSTER_SUCCESS = 10100;

		public final static int MSG_CLD_AKEYCALL_SEND_AUTH_CODE_ERROR = 10101;
		/**
		 * 手机号已注册
		 */
		public final static int MSG_CLD_AKEYCALL_SEND_PHONE_HAVE_REG = 10102;
		/**
		 * 未登录
		 */
		public final static int MSG_CLD_AKEYCALL_SEND_NOT_LOGIN = 10103;
		
		public final static int MSG_CLD_AKEYCALL_PLAN_ROUTE_FAILED = 10104;

		public final static int MSG_CLD_AKEYCALL_VALID_CHECK_OVER = 10105;

		public final static int MSG_CLD_REGISTER_SEND_AUTH_CODE_SUCCESS = 10106;

		public final static int MSG_CLD_REGISTER_SEND_AUTH_CODE_FAIL = 10107;

		public final static int MSG_CLD_FINDPASS_SEND_AUTH_CODE_SUCCESS = 10108;
		
		public final static int MSG_CLD_FINDPASS_SEND_AUTH_CODE_FAIL = 10109;
		
		public final static int MSG_CLD_AKEYCALL_SEND_AUTHCODE_OUT_OF_DATE = 10110;
		
		/**
		 * 用户不存在
		 */
		public final static int MSG_CLD_AKEYCALL_SEND_AKEYCALL_USER_NOT_EXIST = 10111;

		public final static int MSG_CLD_HIDE_CPPLEP = 10112;
		
		public final static int MSG_CLD_BLUE_GPS_LINKCHANGE = 10113;
		
		/**
		 * 地点分享
		 */
		public final static int MSG_CLD_PLACE_SHARE = 10114;
		
		public final static int MSG_ID_CANCEL_PROGRESS = 10115;
		
		public final static int MSG_ID_DISPLAY_PROGESS_TY = 10116;
		
		public final static int MSG_ID_DISPLAY_PROGESS_TYDL = 10117;
		
		public final static int MSG_ID_GET_COUPON_PROGRESS = 10118;
		
		public final static int MSG_ID_GET_COUPON_FAILED = 10119;

		public final static int MSG_ID_UPDATE_TMCWIDGET = 10120;
		
		public final static int MSG_ID_CHECK_RC_STATUS = 10121;
		
		public final static int MSG_ID_OFFLINE_DISTRICT_LOAD_SUCCESS = 10122;
		
		public final static int MSG_ID_OFFLINE_DISTRICT_LOAD_FAIL = 10123;

		public final static int MSG_ID_M47_OPEN_WIFIAPOP_BEGIN = 10124;
		
		public final static int MSG_ID_M47_OPEN_WIFIAPOP_END = 10125;
		
		public final static int MSG_ID_M47_OPEN_WIFIAPOP_CONNECT = 10126;
		
		public final static int MSG_ID_M47_OPEN_WIFIAPOP_DISCONNECT = 10127;
		
		public final static int MSG_ID_A1_SYNCH = 10128;
		
		public final static int MSG_ID_AKEYCALL_CHECKLINK_CONNNCT = 10129;
		
		public final static int MSG_ID_AKEYCALL_CHECKLINK_DISCONNNCT = 10130;
		
		public final static int MSG_ID_A1_QRDELAY_SEND_VERINFO = 10131;
		
		public final static int MSG_ID_AKEYCALL_NO_PERMISSION = 10132;
		
		public final static int MSG_ID_A1_INTENT_PLANROUTE = 10133;

		public final static int MSG_ID_A1_UPDATE_WIFI_PROMPT = 10134;
		
		/**
		 * H1更新listView
		 */
		public final static int MSG_ID_H1_UPDATE_LISTVIEW = 10135;
		
		/**
		 * H3更新图标
		 */
		public final static int MSG_ID_H3_SET_IMAGE_ICON = 10136;
		
		/**
		 * H3获取房间号信息
		 */
		public final static int MSG_ID_H3_GET_ROOMS_INFO = 10137;
		
		/**
		 * H3获取房间号信息失败
		 */
		public final static int MSG_ID_H3_GET_ROOMS_INFO_FAILED = 10138;
		
		/**
		 * H3获取信源信息
		 */
		public final static int MSG_ID_H3_GET_SOURCES_INFO = 10139;
		
		/**
		 * H3获取信源信息失败
		 */
		public final static int MSG_ID_H3_GET_SOURCES_INFO_FAILED = 10140;

		public final static int MSG_ID_A1_GET_EGG = 10141;

		public final static int MSG_ID_A1_GETMES = 10142;

		public final static int MSG_ID_A1_CLOUD_SHARE = 10143;
		
		public final static int VIEW_MORE_SUCCESSED = 10144;
		
		public final static int VIEW_MORE_FAILED = 10145;
		
		public final static int MSG_ID_SHAER_MSG_NEW = 10145;

		public final static int MSG_ID_SHAER_MSG_RECENT_CONTACTS = 10146;
		
		public final static int MSG_ID_SHAER_MSG_RECENT_CONTACTSF = 10147;
		
		public final static int MSG_ID_IS_CLD_USER = 10148;
		
		public final static int MSG_ID_M47_CLOSE_WIFIAPOP_BEGIN = 10149;
		
		public final static int MSG_ID_M47_CLOSE_WIFIAPOP_END = 10150;
		
		public final static int MSG_ID_A1_QRDELAY_SEND_GETNAMEOVER = 10151;
		
		public final static int MSG_ID_A1_INIT_LOCATION = 10152;
		
		public final static int MSG_ID_A1_LOCATION_STATICS = 10153;
		
		public final static int MSG_ID_MAP_VERSION_CHECK = 10154;
		
		public final static int MSG_ID_HIDE_DESTION_GROUP_DIALOG = 10155;
		
		public final static int MSG_ID_NAVI_PLAY = 10156;
		
		public final static int MSG_ID_A1_UPDATE_OFFLINEMAPTIP = 10157;
		
		public final static int MSG_ID_A1_HIDE_MENGHUI = 10158;
		
		public final static int MSG_ID_APP_RESTART = 10159;
		
		public final static int MSG_ID_A1_YAWINGPLAN_BEGIN = 10160;
		
		public final static int MSG_ID_A1_YAWINGPLAN_SUCEESS = 10161;
		
		public final static int MSG_ID_A1_YAWINGPLAN_FAIL = 10162;
		
		/**
		 * 地址簿获取poi成功
		 */
		public final static int MSG_ID_B1_GETPOI_SUCCED = 50000;
		
		/**
		 * 地址簿获取poi失败
		 */
		public final static int MSG_ID_B1_GETPOI_FAIL = 50001;
		
		/**
		 * 路线获取poi成功
		 */
		public final static int MSG_ID_B1_ROUTE_GETPOI_SUCCESS = 50002;
		
		/**
		 * 路线获取poi失败
		 */
		public final static int MSG_ID_B1_ROUTE_GETPOI_FAIL = 50003;
		
		/**
		 * kcode搜索获取poi成功
		 */
		public final static int MSG_ID_KCODE_GETPOI_SUCCED = 50004;
		
		/**
		 * kcode搜索获取poi失败
		 */
		public final static int MSG_ID_KCODE_GETPOI_FAIL = 50005;
		/**
		 * kcode搜索获取poi成功
		 */
		public final static int MSG_ID_KCODE_GETPOI_SUCCED_ = 50006;
		
		/**
		 * kcode搜索获取poi失败
		 */
		public final static int MSG_ID_KCODE_GETPOI_FAIL_ = 50007;
		
		/**
		 * n1 搜索获取poi成功
		 */
		public final static int MSG_ID_N1_GETPOI_SUCCED = 50008;
		
		/**
		 * n1搜索获取poi失败
		 */
		public final static int MSG_ID_N1_GETPOI_FAIL = 50009;
		
		/**
		 * m46获取poi成功
		 */
		public final static int MSG_ID_M46_GETPOI_SUCCED = 50010;
		
		/**
		 * m46获取poi失败
		 */
		public final static int MSG_ID_M46_GETPOI_FAIL = 50011;
		/**
		 * m34获取poi成功
		 */
		public final static int MSG_ID_M34_GETPOI_SUCCED = 50012;
		
		/**
		 * m34获取poi失败
		 */
		public final static int MSG_ID_M34_GETPOI_FAIL = 50013;
		
		public final static int MSG_ID_CHECKRATE = 50014;
		
	}
	/**
	 * Alert类选择action_id回调
	 */
	public interface OnAlertSelectId{
		/**
		 * actionId identifies which action was chosen, and position is the index of the selected
		 * item.
		 */
		void onDialogItemClick(int actionId, int position);
	}
}
