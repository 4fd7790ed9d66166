/*
 * A full-screen guidance mode built on the "A4.lay" layout. It shows next-turn, junction-view,
 * camera, highway-service and GPS-status widgets, and can draw the middle layer flipped upside
 * down for a mirrored display. onInit gets the engine APIs, inflates the service panel, prepares
 * the paint and the road-number badge view, and registers widgets and listeners. Each onUpdate
 * rebuilds the next road name, shows or hides widget groups by junction-view and highway state,
 * redraws the car icon and its direction label, and hands the rest of the drawing to
 * HMIMapSurround. Message 1030 refreshes navigation and may start a replan on a background thread
 * that locks routePlanAPI.
 */
package com.belbetra.navicm.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFAnimationWidget;
import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.misc.CldLocator;
import com.belbetra.navicm.appframe.HMIMapSurround;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.HMIRouteUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.base.BaseHFModeFragment;

import hmi.mapctrls.HPMapAPI;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPLocAPI;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPSysEnv;
import hmi.packages.HPVoiceAPI;

public class CM_Mode_A4 extends BaseHFModeFragment {
	/** 返回按钮 */
	public final static int WIDGRT_BTN_RETURN = 1;
	/** 行驶方向 */
	public final static int WIDGRT_LBL_CARDIRECTION = 2;
	/** 自车小图标 */
	public final static int WIDGRT_IMG_CARDIRECTION = 3;
	/** GPS 提示信息 */
	public final static int WIDGRT_LBL_GPSCONTENT = 4;
	/** 动画背景 */
	public final static int WIDGRT_ANI_GPSTIP = 5;
	/** 镜像按钮 */
	public final static int WIDGRT_BTN_REFLECTION = 6;
	/** 图像镜像控件 */
	public final static int WIDGRT_IMG_REFLECTION = 7;
	/** 图像原始控件 */
	public final static int WIDGRT_IMG_FLECTION = 8;
	/** 下个路口名或下一路名 */
	public final static int WIDGRT_LBL_NEXTROAD = 9;

	/**
	 * Engine interfaces taken from the shared HPSysEnv in onInit; the fields below are null until
	 * then.
	 */
	private HPSysEnv mSysEnv = null;
	private HPVoiceAPI voiceAPI = null;
	public HPLocAPI locator = null;
	private HPMapView mMapView = null;
	private HPRoutePlanAPI routePlanAPI;
	/** True from the start of a replan by message 1030 until that replan has finished. */
	private volatile boolean isReplaning = false;

	/**
	 * Groups of widget ids that changeUI switches on or off together, each group on its own
	 * condition.
	 */
	private int[] JVContainer = null;
	private int[] CameraContainer = null;
	private int[] NormalGuideTotalContainer = null;
	private int[] NormalGuideNextContainer = null;
	private int[] NormalGuideTotalContainer_ = null;
	private int[] NogpsContainer_ = null;
	private int[] CarIconContainer_ = null;
	private int[] HighSpeedTotalContainer = null;

	/**
	 * Bottom toolbar layer; isHided mirrors its visibility and is flipped by showBottomCtrls and
	 * set back to true by the auto-hide handler.
	 */
	private HFLayerWidget bottomLay = null;
	private boolean isHided = true;
	private HFImageWidget carIconWidget = null;
	/**
	 * True while the normal, unflipped view is shown; being static, the choice survives a new
	 * instance, and initControls reads it to set the button text and the flipped image's
	 * visibility.
	 */
	private static boolean isPositive = true;
	/**
	 * Set true by changeUI when the next-road group is shown on a highway; this class never sets
	 * it back to false.
	 */
	public static boolean isShow = false;
	private HFMapWidget mMapWidget;
	private Resources resources = null;

	/**
	 * nextRoadTxv is never shown directly: it is laid out inside layMiddle only so its drawing
	 * cache can serve as the road-number badge bitmap drawn by RoadMirrorReflect.
	 */
	private HFLabelWidget nextRoad = null;
	private TextView nextRoadTxv;
	/**
	 * Written by setNextRoadNames on every update and read by RoadMirrorReflect, which may shorten
	 * nextRoadName in place.
	 */
	private String nextRoadNo = null;
	private String nextRoadName = null;
	/**
	 * Text paint and font height set by initPaint and used for the road name text.
	 */
	private Paint paint = null;
	private int m_iFontHeight;

	public static boolean isReflected = false;

	public RelativeLayout hWServicelayout;

	/**
	 * Allocated in onInit (1440*1000 = 1,440,000 bytes and 960,000 ints) and dropped in onClose;
	 * if allocation throws OutOfMemoryError they stay null.
	 */
	public byte[] pbsrcImageData = null;
	public int[] pbdesImageData = null;
	/**
	 * The three background image widgets 100185 to 100187; changeUI shows the next-road group on a
	 * highway only while all three are hidden.
	 */
	HFBaseWidget image_s = null;
	HFBaseWidget image_m = null;
	HFBaseWidget image_l = null;

	@Override
	protected String getModeName() {
		return "A4.lay";
	}

	@Override
	protected boolean onInit() {
		try {
			// An OutOfMemoryError is swallowed so the mode still opens without the buffers.
			pbsrcImageData = new byte[1440 * 1000];
			pbdesImageData = new int[1440 * 1000 * 2 / 3];
		} catch (OutOfMemoryError o) {
		}
		isReflected = true;
		mSysEnv = NaviAppCtx.getHPSysEnv();
		voiceAPI = mSysEnv.getVoiceAPI();
		locator = mSysEnv.getLocAPI();
		routePlanAPI = mSysEnv.getRoutePlanAPI();
		resources = getResources();
		mMapWidget = getMapWidget();
		mMapView = mMapWidget.getMapView();

		// The service panel is inflated into layMiddle and starts hidden; only the auto-hide
		// handler touches it afterwards.
		HFLayerWidget hfLayerWidget = HMIModeUtils.findLayerByName(this, "layMiddle");
		LayoutInflater.from(getContext()).inflate(R.layout.hw_service,
				hfLayerWidget);
		hWServicelayout = (RelativeLayout) hfLayerWidget
				.findViewById(R.id.hw_service);
		hWServicelayout.setVisibility(View.GONE);

		// initHighWayRoadNumber reads nextRoad's layout params, so it must run after initControls
		// has created nextRoad.
		initPaint();
		initControls();
		initHighWayRoadNumber();
		// Starts the auto-hide countdown: message 0 hides the bottom toolbar after 10 seconds
		// unless it is restarted first.
		hideHanler.removeMessages(0);
		hideHanler.sendEmptyMessageDelayed(0, 10 * 1000);
		return super.onInit();
	}

	/**
	 * Registers every widget by id and layout name through HMIModeUtils.initControl. Only the two
	 * full-screen images and the return and mirror buttons get the click listener. It then builds
	 * the id groups, installs the draw hooks and applies the saved mirror state.
	 */
	private boolean initControls() {

		HMIOnCtrlClickListener listener = new HMIOnCtrlClickListener();
		HMIModeUtils.initControl(100170, this,
				"imgTurning_Remind", null);
		nextRoad = (HFLabelWidget) HMIModeUtils.initControl(
				WIDGRT_LBL_NEXTROAD, this, "lblPlace_Names", null);
		HMIModeUtils.initControl(100173, this,
				"lblDistance_", null);
		HMIModeUtils.initControl(100174, this,
				"lblTime", null);
		HMIModeUtils.initControl(100175, this,
				"lblJVDistance_y", null);
		HMIModeUtils.initControl(100176, this,
				"lblJVDistance_t", null);
		HMIModeUtils.initControl(100177, this,
				"lblDistance", null);
		HMIModeUtils.initControl(100178, this,
				"imgRemaining_Distance", null);
		HMIModeUtils.initControl(100179, this,
				"imgRest", null);
		HMIModeUtils.initControl(100180, this,
				"imgJVRemaining_Distance_", null);
		HMIModeUtils.initControl(100181, this,
				"imgJVRest_", null);
		HMIModeUtils.initControl(100291, this, "imgBGJV",
				null);
		HMIModeUtils.initControl(100294, this, "pgbJV",
				null);
		HMIModeUtils.initControl(100295, this,
				"lblJVName", null);
		HMIModeUtils.initControl(100296, this,
				"lblJVDistance__", null);
		HMIModeUtils.initControl(WIDGRT_IMG_REFLECTION, this,
				"imgBGFull_Screen_Guide", listener, false, true);
		HMIModeUtils.initControl(WIDGRT_IMG_FLECTION, this, "imgBGMain", listener,
				true, true);
		HMIModeUtils.initControl(100191, this,
				"lblHigh_Speed", null);
		HMIModeUtils.initControl(100192, this,
				"lblHigh_Speed_", null);
		HMIModeUtils.initControl(100193, this,
				"lblHigh_Speed_M", null);
		HMIModeUtils.initControl(100194, this,
				"lblHigh_Speed_M_", null);
		HMIModeUtils.initControl(100195, this,
				"lblHigh_Speed_B", null);
		HMIModeUtils.initControl(100196, this,
				"lblHigh_Speed_B_", null);
		HMIModeUtils.initControl(100188, this,
				"imgHWSmallIcon_", null);
		HMIModeUtils.initControl(100189, this,
				"imgHWMiddleIcon_", null);
		HMIModeUtils.initControl(100190, this,
				"imgHWLargeIcon_", null);
		HMIModeUtils.initControl(100185, this,
				"imgBGBackground", null);
		HMIModeUtils.initControl(100186, this,
				"imgBGBackground_", null);
		HMIModeUtils.initControl(100187, this,
				"imgBGBackground_T", null);
		HMIModeUtils.initControl(100300, this,
				"imgService_Arrow3", null);
		HMIModeUtils.initControl(100301, this,
				"imgService_Arrow2", null);
		HMIModeUtils.initControl(100302, this,
				"imgService_Arrow1", null);
		HMIModeUtils.initControl(100204, this,
				"imgBGDigital_Remind_", null);
		HMIModeUtils.initControl(100203, this,
				"pgbDigital_Progress_Bar", null);
		HMIModeUtils.initControl(100202, this,
				"imgCamera", null);
		HMIModeUtils.initControl(WIDGRT_LBL_GPSCONTENT, this,
				"lblInformation", null);
		HMIModeUtils.initControl(WIDGRT_ANI_GPSTIP, this, "Animation1", null);

		HMIModeUtils.initControl(WIDGRT_LBL_CARDIRECTION, this, "lblDirection",
				null);
		carIconWidget = (HFImageWidget) HMIModeUtils.initControl(
				WIDGRT_IMG_CARDIRECTION, this, "imgLogo", null);

		HMIModeUtils.initControl(WIDGRT_BTN_RETURN, this, "btnreturn", listener);
		HMIModeUtils.initControl(WIDGRT_BTN_REFLECTION, this, "btnMirror",
				listener);

		image_s = HMIModeUtils.findWidgetById(this,
				100185);
		image_m = HMIModeUtils.findWidgetById(this,
				100186);
		image_l = HMIModeUtils.findWidgetById(this,
				100187);

		// Some ids are listed in more than one place: 100185 to 100187 sit both in
		// HighSpeedTotalContainer and in image_s/m/l.
		JVContainer = new int[] { 100291,
				100294, 100295,
				100296 };
		CameraContainer = new int[] { 100204,
				100203,
				100202 };
		NormalGuideTotalContainer = new int[] {
				100173,
				100174,
				100178,
				100179 };
		NormalGuideNextContainer = new int[] {
				100170, WIDGRT_LBL_NEXTROAD,
				100177 };
		NormalGuideTotalContainer_ = new int[] {
				100175, 100176,
				100180, 100181 };
		NogpsContainer_ = new int[] { WIDGRT_LBL_GPSCONTENT, WIDGRT_ANI_GPSTIP };
		CarIconContainer_ = new int[] { WIDGRT_LBL_CARDIRECTION,
				WIDGRT_IMG_CARDIRECTION, };
		HighSpeedTotalContainer = new int[] {
				100191, 100192,
				100193, 100194,
				100195, 100196,
				100188, 100189,
				100190, 100185,
				100186, 100187,
				100302,
				100301,
				100300,
				100198,
				100199 };
		// Hidden here to match the initial isHided = true.
		bottomLay = findLayerByName("layBottom");
		bottomLay.setVisible(false);
		HFButtonWidget labelWidget = (HFButtonWidget) HMIModeUtils
				.findWidgetById(this, WIDGRT_BTN_REFLECTION);
		// The button shows the action a tap will take: the reverse text while the view is normal,
		// the positive text while mirrored.
		labelWidget
				.setText(isPositive ? resources
						.getString(R.string.mode_a4_btntext_reverse)
						: resources
								.getString(R.string.mode_a4_btntext_positive));
		HFImageWidget img = (HFImageWidget) HMIModeUtils.findWidgetByName(this,
				"imgBGFull_Screen_Guide");
		if (img != null) {
			img.setOnDrawListener(new MirrorReflect());
		}
		// The next-road label is drawn entirely by RoadMirrorReflect, which combines the badge
		// bitmap with the name text.
		nextRoad.setOnDrawListener(new RoadMirrorReflect());
		// The flipped image is visible only while mirrored, and it covers the normal one.
		HMIModeUtils.setWidgetVisible(this, WIDGRT_IMG_REFLECTION, !isPositive);
		setOnMessageListener(new HMIOnMessageListener());
		return true;
	}

	/**
	 * Renders layMiddle into its drawing cache and paints that bitmap, flipped upside down, over
	 * black on the full-screen guide image. The view's cache settings are saved first and restored
	 * at the end, so its normal drawing is unchanged.
	 */
	public class MirrorReflect implements HFBaseWidget.HFOnWidgetDrawInterface {

		@Override
		public boolean onDraw(HFBaseWidget sender, Canvas canvas) {
			HFLayerWidget lay = findLayerByName("layMiddle");
			View view = lay;
			view.clearFocus();
			view.setPressed(false);

			boolean willNotCache = view.willNotCacheDrawing();
			view.setWillNotCacheDrawing(false);
			int color = view.getDrawingCacheBackgroundColor();
			view.setDrawingCacheBackgroundColor(0);
			// A cache built with a non-zero background color would keep that color, so it is
			// discarded before the rebuild with the transparent background.
			if (color != 0) {
				view.destroyDrawingCache();
			}
			view.buildDrawingCache();
			Bitmap cacheBitmap = view.getDrawingCache();
			if (cacheBitmap != null) {
				Bitmap bm = createReflectionImageWithOrigin(cacheBitmap);
				canvas.drawColor(Color.BLACK);
				canvas.drawBitmap(bm, 0, 0, new Paint());
			}
			// Destroying the cache after each draw forces a fresh capture of layMiddle on the next
			// draw.
			view.destroyDrawingCache();
			view.setWillNotCacheDrawing(willNotCache);
			view.setDrawingCacheBackgroundColor(color);
			return false;
		}

	}

	// 绘制下一路的路牌和路名
	public class RoadMirrorReflect implements HFBaseWidget.HFOnWidgetDrawInterface {

		/**
		 * Draws the road-number badge and the road name onto the next-road label's canvas. With a
		 * number, the badge sits at x = 10, centered vertically, and the name starts 30 px after
		 * the badge's width. Without one, the name uses the full width from x = 0.
		 */
		@Override
		public boolean onDraw(HFBaseWidget sender, Canvas canvas) {
			int height = sender.getBound().getHeight();
			int width = sender.getBound().getWidth();

			View view = (View) nextRoadTxv;
			view.clearFocus();
			view.setPressed(false);

			boolean willNotCache = view.willNotCacheDrawing();
			view.setWillNotCacheDrawing(false);
			int color = view.getDrawingCacheBackgroundColor();
			view.setDrawingCacheBackgroundColor(0);
			if (color != 0) {
				view.destroyDrawingCache();
			}
			view.buildDrawingCache();
			Bitmap cacheBitmap = view.getDrawingCache();
			if (!TextUtils.isEmpty(nextRoadNo)) {
				if (cacheBitmap != null) {
					canvas.drawBitmap(cacheBitmap, 10,
							(height - cacheBitmap.getHeight()) >> 1, null);
				}
				int badgeWidth = cacheBitmap != null ? cacheBitmap.getWidth() : 0;
				// A non-zero result is used as the cut point for "...". For example, a 400-px
				// label with a 120-px badge leaves 250 px for the name. The shortened name is
				// written back to nextRoadName, and setNextRoadNames rebuilds it on the next
				// update.
				int index = HMIRouteUtils.checkTextContent(paint, nextRoadName,
						width - (badgeWidth + 30));
				if (index != 0) {
					nextRoadName = nextRoadName.substring(0, index) + "...";
				}
				canvas.drawText(nextRoadName, badgeWidth + 30,
						(height + (int) paint.getTextSize()) >> 1, paint);
			} else {
				int index = HMIRouteUtils.checkTextContent(paint, nextRoadName,
						width);
				if (index != 0) {
					nextRoadName = nextRoadName.substring(0, index) + "...";
				}
				canvas.drawText(nextRoadName, 0,
						(height + m_iFontHeight) >> 1, paint);
			}
			view.destroyDrawingCache();
			view.setWillNotCacheDrawing(willNotCache);
			return false;
		}
	}

	private void initPaint() {
		// Text size is 65 times the smaller scale factor, so the text fits both axes; scales of
		// 1.5 and 1.2 give 78 px.
		m_iFontHeight = (int) (65 * Math.min(getXScaleFactor(),
				getYScaleFactor()));
		paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		paint.setTextSize(m_iFontHeight);
	}

	private void initHighWayRoadNumber() {
		// The badge view copies nextRoad's absolute position but wraps its content, so the cached
		// bitmap is exactly the badge size; s42100 is its default background until
		// setNextRoadNames picks one.
		nextRoadTxv = new TextView(getContext());
		nextRoadTxv.setTextSize(15 * Math.min(
				getXScaleFactor(), getYScaleFactor()));
		nextRoadTxv.setBackgroundResource(R.drawable.s42100);
		HFLayerWidget hfLayerWidget = HMIModeUtils.findLayerByName(this, "layMiddle");

		AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) nextRoad
				.getObject().getLayoutParams();
		AbsoluteLayout.LayoutParams layoutParams1 = new AbsoluteLayout.LayoutParams(
				layoutParams);
		layoutParams1.width = AbsoluteLayout.LayoutParams.WRAP_CONTENT;
		layoutParams1.height = AbsoluteLayout.LayoutParams.WRAP_CONTENT;
		nextRoadTxv.setLayoutParams(layoutParams1);

		hfLayerWidget.addView(nextRoadTxv);
		nextRoadTxv.setVisibility(View.INVISIBLE);
	}

	// 底部工具栏自动隐藏
	Handler hideHanler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				bottomLay.setVisible(false);
				isHided = true;
				hWServicelayout.setVisibility(View.GONE);
			}
			hWServicelayout.setVisibility(View.GONE);
			HMIModeUtils.setWidgetDrawable(CM_Mode_A4.this, 100300,
					"imgService_Arrow1", 40730);
			HMIModeUtils.setWidgetDrawable(CM_Mode_A4.this, 100301,
					"imgService_Arrow2", 40730);
			HMIModeUtils.setWidgetDrawable(CM_Mode_A4.this, 100302,
					"imgService_Arrow3", 40730);
		};
	};

	/**
	 * Each tap toggles the toolbar and restarts the 10 second timer, so the toolbar hides 10
	 * seconds after the last interaction.
	 */
	protected void showBottomCtrls() {
		if (isHided) {
			bottomLay.setVisible(true);
			isHided = false;
		} else {
			bottomLay.setVisible(false);
			isHided = true;
		}
		hideHanler.removeMessages(0);
		hideHanler.sendEmptyMessageDelayed(0, 10 * 1000);
	}

	@Override
	protected boolean onUpdate() {
		// changeUI runs first so the next road name and group visibility are current before the
		// car icon and HMIMapSurround drawing.
		changeUI();
		drawCarIcon();
		HMIMapSurround.drawGuideInfo(mSysEnv, this);
		HMIMapSurround.drawRoadName(mSysEnv, this);
		HMIMapSurround.drawCameraAndSafety(mSysEnv, this);
		return true;
	}

	/**
	 * Each group's visibility is recomputed from three states: junction view displayed, car on a
	 * highway, and the guidance info types.
	 */
	protected void changeUI() {
		setNextRoadNames();
		HPMapView pMapView = sysEnv.getMapView();
		HPGuidanceAPI pGdApi = sysEnv.getGuidanceAPI();
		HPGuidanceAPI.HPGDInfo gdInfo = pGdApi.getInfo(false);
		CldLocator.isGpsValid();
		boolean isDispJv = pMapView.isDisplayJV();
		boolean highSpeed = sysEnv.getLocAPI().isHighWay();
		// && binds tighter than ||, so this is true when the junction view is displayed with type
		// 3, or whenever the pin type is 0; the camera group shows only when it is false and no
		// junction view is displayed.
		boolean flag_Camera = gdInfo.getJv().getType() == 3
				&& pMapView.isDisplayJV() || gdInfo.getPinEx().getType() == 0;

		updateGpsTips();
		boolean isPlaned = HMIMapSurround.isPlanedRoute();
		// Without a planned route the mode asks to return, but the rest of this update still runs.
		if (!isPlaned) {
			HFModesManager.returnMode();
		}
		for (int containerItem : JVContainer) {
			HMIModeUtils.setWidgetVisible(this, containerItem, isDispJv);
		}
		for (int containerItem : NormalGuideNextContainer) {
			// On a highway the next-road group shows only while no background image is visible;
			// otherwise it shows only off the highway. For example, on a highway with image_m
			// visible, !isDispJv && !highSpeed is false, so the group is hidden.
			if (!isDispJv && highSpeed && !image_s.getVisible()
					&& !image_m.getVisible() && !image_l.getVisible()) {
				isShow = true;
				HMIModeUtils.setWidgetVisible(this, containerItem,
						!isDispJv && highSpeed);
			} else {
				HMIModeUtils.setWidgetVisible(this, containerItem,
						!isDispJv && !highSpeed);
			}
		}
		for (int containerItem : CameraContainer) {
			HMIModeUtils.setWidgetVisible(this, containerItem, !flag_Camera
					&& !isDispJv);
		}
		for (int containerItem : CarIconContainer_) {
			HMIModeUtils.setWidgetVisible(this, containerItem, !isDispJv);
		}
		for (int containerItem : HighSpeedTotalContainer) {
			HMIModeUtils.setWidgetVisible(this, containerItem, !isDispJv
					&& highSpeed);
		}
		for (int containerItem : NormalGuideTotalContainer) {
			HMIModeUtils.setWidgetVisible(this, containerItem, !isDispJv);
		}
		for (int containerItem : NormalGuideTotalContainer_) {
			HMIModeUtils.setWidgetVisible(this, containerItem, isDispJv);
		}

	}

	/**
	 * Return leaves the mode. Mirror toggles isPositive, the flipped image and the button text,
	 * then restarts the toolbar timer. A tap on either full-screen image toggles the toolbar.
	 */
	protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget sender) {
			switch (sender.getId()) {
			case WIDGRT_BTN_RETURN:
				HFModesManager.returnMode();
				break;
			case WIDGRT_BTN_REFLECTION:
				if (isPositive) {
					HMIModeUtils.setWidgetVisible(CM_Mode_A4.this,
							WIDGRT_IMG_REFLECTION, true);
					HFButtonWidget labelWidget = (HFButtonWidget) HMIModeUtils
							.findWidgetById(CM_Mode_A4.this,
									WIDGRT_BTN_REFLECTION);
					labelWidget.setText(resources
							.getString(R.string.mode_a4_btntext_positive));
					isPositive = false;
				} else {
					HMIModeUtils.setWidgetVisible(CM_Mode_A4.this,
							WIDGRT_IMG_REFLECTION, false);
					HFButtonWidget labelWidget = (HFButtonWidget) HMIModeUtils
							.findWidgetById(CM_Mode_A4.this,
									WIDGRT_BTN_REFLECTION);
					labelWidget.setText(resources
							.getString(R.string.mode_a4_btntext_reverse));
					isPositive = true;
				}
				hideHanler.removeMessages(0);
				hideHanler.sendEmptyMessageDelayed(0, 10 * 1000);
				break;
			case WIDGRT_IMG_FLECTION:
				showBottomCtrls();
				break;
			case WIDGRT_IMG_REFLECTION:
				showBottomCtrls();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Fills nextRoadName and nextRoadNo from the first junction-view pin, or from the route
	 * destination when there are no pins, then asks the label to redraw. Both fields are cleared
	 * first, so a missing road number leaves nextRoadNo null and selects the name-only drawing.
	 */
	private void setNextRoadNames() {
		nextRoadName = null;
		nextRoadNo = null;
		HPGuidanceAPI pGdApi = sysEnv.getGuidanceAPI();
		HPGuidanceAPI.HPGDInfo gdInfo = pGdApi.getInfo(false);
		if (gdInfo.getJv().getNumber() > 0) {
			String uiName = gdInfo.getJv().getPinInfo(0).getName1();

			if (!TextUtils.isEmpty(uiName)) {
				nextRoadNo = gdInfo.getJv().getPinInfo(0).getRoadNo();
				if (!TextUtils.isEmpty(nextRoadNo)) {
					// A leading "G" selects the g42110 badge background, and any other first
					// letter selects s42100.
					if (nextRoadNo.substring(0, 1).equals("G")) {
						nextRoadTxv.setBackgroundResource(R.drawable.g42110);
					} else {
						nextRoadTxv.setBackgroundResource(R.drawable.s42100);
					}
					SpannableString span = new SpannableString(nextRoadNo);
					// Sizes part of the number at 70 percent. "G1501" (over 4 chars, starts with
					// G) shrinks "01" after index 3. "S20N" contains N and shrinks only the final
					// "N". Other numbers are shown at full size.
					if (nextRoadNo.trim().length() > 4
							&& nextRoadNo.substring(0, 1).equals("G")) {
						span.setSpan(new RelativeSizeSpan(0.7f), 3,
								nextRoadNo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						nextRoadTxv.setText(span);
					} else if (nextRoadNo.contains("W")
							|| nextRoadNo.substring(nextRoadNo.length() - 1,
									nextRoadNo.length()).equals("S")
							|| nextRoadNo.contains("N")
							|| nextRoadNo.contains("E")) {
						span.setSpan(new RelativeSizeSpan(0.7f),
								nextRoadNo.length() - 1, nextRoadNo.length(),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						nextRoadTxv.setText(span);
					} else {
						nextRoadTxv.setText(nextRoadNo);
					}
					nextRoadName = uiName;
				} else {
					nextRoadName = uiName;
				}
			} else {
				// An empty pin name falls back to the fixed text, and no road number is read.
				nextRoadName = "岔路口";
			}
		} else {
			// With no junction-view pins, the destination name from route planning becomes the
			// next name; the fixed text is used only when the route-plan API is null.
			HPRoutePlanAPI routeplanApi = sysEnv.getRoutePlanAPI();
			if (null != routeplanApi) {
				HPRoutePlanAPI.HPRPPosition out_pPos = new HPRoutePlanAPI.HPRPPosition();
				routeplanApi.getDestination(out_pPos);
				nextRoadName = out_pPos.getName();
			} else {
				nextRoadName = "岔路口";
			}
		}
		nextRoad.update();
	}

	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
		@Override
		public void OnHandleMessage(Context context, Message msg) {
			switch (msg.what) {
			case 10001:
				HFModesManager.createMode(CldModeB1.class, 0);
				break;
			case 1027:
				mMapWidget.update(true);
				break;
			case 1030:
				// The replan thread holds the same lock until it has finished, so a refresh message
				// that arrives meanwhile is dropped rather than kept waiting on the UI thread; the
				// first one after the replan refreshes from the current position.
				if (isReplaning) {
					break;
				}
				synchronized (routePlanAPI) {
					// refreshNavigation fills this result, whose replan flag and disturbed type
					// decide the branch below.
					final HPLocAPI.HPLocRefreshResult refreshedN = new HPLocAPI.HPLocRefreshResult();
					locator.refreshNavigation(refreshedN);
					if (refreshedN.isNeedToReplan()) {
						// The flag is set before the thread starts, so 1030 messages arriving in
						// the meantime are dropped; the thread takes the same lock and so starts
						// its work only after this block exits.
						isReplaning = true;
						new Thread(new Runnable() {
							public void run() {
								// Order matters here. The replan runs under HMIMapSurround's
								// replanning mark. The position is saved, and the start point is
								// reset to the map center. Only then are message 10016 sent, the
								// progress closed and the flag cleared.
								synchronized (routePlanAPI) {
									HFModesManager.showProgress("正在重新计算路径，请稍候...");
									HMIMapSurround.setReplaningRoute(true);
									routePlanAPI.replan(refreshedN
											.getDisturbedType() != 0);
									HMIMapSurround.setReplaningRoute(false);
									sysEnv.getLocAPI().saveCurrentPosition();
									HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
									mMapView.getCenter(0, wPoint);

									routePlanAPI.setStarted(wPoint, null);
									sendEmptyMessage(10016);
									HFModesManager.closeProgress();
									HMIModeUtils.playSystemWarningSound();
									isReplaning = false;
								}
							}
						}).start();
					} else {
						// With no replan needed, guidance voice plays and the screen updates at
						// once.
						voiceAPI.playGD();
						onUpdate();
					}
				}
				break;
			case 10000:
				onUpdate();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * preScale(1, -1) flips the image top to bottom. The flipped copy is then drawn into a new
	 * ARGB_8888 bitmap of the same size, so two bitmaps are allocated on each call.
	 */
	public static Bitmap createReflectionImageWithOrigin(Bitmap bitmap) {
		final int widgh = bitmap.getWidth();
		final int heigh = bitmap.getHeight();
		Matrix matrix = new Matrix();
		matrix.preScale(1, -1);
		Bitmap reflectionImage = Bitmap.createBitmap(bitmap, 0, 0, widgh,
				heigh, matrix, false);
		Bitmap bitmapWithReflection = Bitmap.createBitmap(widgh, heigh,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmapWithReflection);
		canvas.drawBitmap(reflectionImage, 0, 0, null);
		return bitmapWithReflection;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected void initLayersId() {
	}

	/**
	 * The icon is rotated by (90 - carDir + 360) % 360 degrees. The widget bound is resized to the
	 * rotated bitmap, because any rotation that is not a multiple of 90 degrees makes the bitmap
	 * larger.
	 */
	private void drawCarIcon() {
		HPMapAPI.HPMapCarIconInfo carInfo = new HPMapAPI.HPMapCarIconInfo();
		HPMapView pMapView = sysEnv.getMapView();

		pMapView.getCarIconInfo(true, false, carInfo);

		Drawable drawable = HFModesManager
				.getDrawable(45570);
		Bitmap bitmap = null;
		if (drawable != null) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		}
		if (bitmap != null) {
			Matrix mtx = new Matrix();
			mtx.postRotate((90 - carInfo.getCarDir() + 360) % 360);
			Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), mtx, true);

			Drawable newBitmapDrawable = new BitmapDrawable(bitmap2);
			HFWidgetBound bound = carIconWidget.getBound();
			bound.setWidth(bitmap2.getWidth());
			bound.setHeight(bitmap2.getHeight());
			carIconWidget.setBound(bound);
			carIconWidget.setImageDrawable(newBitmapDrawable);
		}

		// The same angle is bucketed into a direction code for HMIModeUtils.getDirection. For
		// example, carDir = 30 gives 60, which is below 66, so the code is 6; carDir = 0 gives 90,
		// so the code is 1.
		int angel = (90 - carInfo.getCarDir() + 360) % 360;
		int direction = -1;
		if (angel > 330 || angel < 22) {
			direction = 4;
		} else if (angel < 66) {
			direction = 6;
		} else if (angel < 110) {
			direction = 1;
		} else if (angel < 154) {
			direction = 5;
		} else if (angel < 198) {
			direction = 2;
		} else if (angel < 242) {
			direction = 8;
		} else if (angel < 286) {
			direction = 3;
		} else if (angel < 330) {
			direction = 7;
		}
		HFLabelWidget widget = (HFLabelWidget) HMIModeUtils.findWidgetById(
				this, WIDGRT_LBL_CARDIRECTION);
		widget.setText(HMIModeUtils.getDirection(direction));

	}

	/**
	 * Only with a planned route does a touch schedule message 1, which closes the service panel
	 * after 10 seconds.
	 */
	public void onTouchEvent() {
		boolean isPlaned = HMIMapSurround.isPlanedRoute(sysEnv);
		if (isPlaned) {
			hideTools();
		}
	}

	private void hideTools() {
		// Removing a pending message 1 first restarts the countdown instead of queuing a second
		// hide.
		hideHanler.removeMessages(1);
		hideHanler.sendEmptyMessageDelayed(1, 10 * 1000);
	}

	@Override
	protected boolean onClose() {
		// The large buffers are dropped and a collection is requested before the base class closes
		// the mode.
		pbsrcImageData = null;
		pbdesImageData = null;
		System.gc();
		return super.onClose();
	}

	/**
	 * With valid GPS, the tip label and animation are hidden. Otherwise the label is shown: in a
	 * tunnel with left-aligned tunnel text and the animation stopped, elsewhere with centered
	 * acquiring-GPS text and the animation running.
	 */
	private void updateGpsTips() {
		boolean isGPSData = CldLocator.isGpsValid();
		if (isGPSData) {
			HFAnimationWidget animation = (HFAnimationWidget) HMIModeUtils
					.findWidgetById(this, WIDGRT_ANI_GPSTIP);
			HFLabelWidget lblGpsContext = (HFLabelWidget) HMIModeUtils
					.findWidgetById(this, WIDGRT_LBL_GPSCONTENT);
			animation.setVisible(false);
			lblGpsContext.setVisible(false);
		} else {
			HFAnimationWidget animation = (HFAnimationWidget) HMIModeUtils
					.findWidgetById(this, WIDGRT_ANI_GPSTIP);
			HFLabelWidget lblGpsContext = (HFLabelWidget) HMIModeUtils
					.findWidgetById(this, WIDGRT_LBL_GPSCONTENT);
			if (locator.isTunnel()) {
				lblGpsContext.setText(getResources().getString(
						R.string.mode_a1_tunnelguide_naving));
				((TextView) lblGpsContext.getObject())
						.setGravity(Gravity.LEFT);
				animation.stop();
				animation.setVisible(false);
			} else {
				lblGpsContext.setText("正在获取GPS...");
				((TextView) lblGpsContext.getObject())
						.setGravity(Gravity.CENTER);
				animation.start();
				animation.setVisible(true);
			}
			lblGpsContext.setVisible(true);
		}
	}


}
