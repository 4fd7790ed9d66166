/*
 * Builds and refreshes the navigation guidance panel of a mode screen from the guidance engine's
 * HPGDInfo, with special cases for the A1, A4 and A5 modes. The constructor registers layers and
 * controls by id on the mode, then records the camera layer's two possible tops. drawGuide is the
 * main entry: it fetches fresh guidance info, runs updateGuideUi to set layer visibility and lane
 * bounds, then draws the normal, half-JV or landscape full-JV panel, the city label and the
 * interval speed camera. Static helpers take the mode as a parameter and share static state across
 * instances: camera tops, the glint frame counter and region camera points. A Handler re-runs
 * drawGuide every 400 ms while the direction arrow glints, and destory stops that loop and clears
 * the shared state.
 */
package com.belbetra.cm.ui.navi.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFDynamicDrawable;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFProgressWidget;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.mode.CldModeA5;
import com.belbetra.cm.ui.navi.mode.CldModeBaseA1;
import com.belbetra.cm.util.CldDataFromat;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.search.CldNRPoiSearchUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.CldDriveAchievement;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.guide.CldNaviEmulator;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.map.CldMapController;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.setting.CldNvSetting;

import hmi.packages.HPDefine;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPLocAPI;

import java.util.ArrayList;

/**
 * 引导工具类，根据传入的mode初始化并绘制各引导界面控件
 */
public class CldGuideUtil {
	/**
	 * Message code for the glint loop: each delivery redraws the guide and re-posts itself after
	 * glintTimeGap.
	 */
	private final int MSG_A1_GlINT_UPDATE = 5;
	
	/**
	 * Click callback given to the controls that toggle the JV picture (btnClose, imgBGHalfJv and,
	 * in landscape, imgBGHalfJv1 and btnBGNJvRdInfo_1); only those controls forward clicks to it,
	 * and destory clears it.
	 */
	private HFBaseWidget.HFOnWidgetClickInterface listener;
	/**
	 * Full-guide-line view, inflated only in landscape and added to the layTopPrintJV1 layer; it
	 * stays null in portrait, so updateGuideUi checks it before toggling its visibility.
	 */
	private View mView;
	public enum GuideUiShowMode {
		NORMAL,HIGHWAY,HALF_JVPIC,FULL_JVPIC
	}
	
	/**
	 * Mode screen that every widget lookup goes through; destory sets it to null, after which the
	 * instance draw entry points that check it return without drawing.
	 */
	private HFModeWidget pobjMode = null;
	
	/**
	 * Records where the layCamera layer sits normally and where it moves when layService is shown:
	 * the target is the service layer's bottom plus a gap. In portrait the gap repeats the space
	 * between the layInformation bottom and the camera top; e.g. info top 100 and height 200 give
	 * bottom 300, camera top 320 gives gap 20, and a service layer at top 300 with height 80 gives
	 * target 400. In landscape the gap is a scaled 10. Needs initLayers to have run first.
	 */
	protected void inintCtrlPos(){
	HFLayerWidget camraLay =  CldModeUtils.findLayerById(pobjMode, 5003);
	HFLayerWidget serviceLay = CldModeUtils.findLayerById(pobjMode, 5002);
	
	if(CldModeUtils.isPortraitScreen()){
		HFLayerWidget commonGuideLay = CldModeUtils.findLayerById(pobjMode, 5000);
		
		int gap =camraLay.getBound().getTop()-(commonGuideLay.getBound().getTop() +commonGuideLay.getBound().getHeight());
	    layCamraTopSrc = camraLay.getBound().getTop();
		layCamraTopTarget1 = serviceLay.getBound().getTop() + serviceLay.getBound().getHeight()+gap;
	}else{
		int gap = CldModeUtils.getScaleY(10);
		layCamraTopSrc = camraLay.getBound().getTop();
		layCamraTopTarget1 = serviceLay.getBound().getTop() + serviceLay.getBound().getHeight()+gap;
	}
	
	}
	/**
	 * Order matters: layers must exist before controls are registered and positions are read, and
	 * initControls sets gpsLcoBar, which initGpsLocAni animates.
	 */
	public CldGuideUtil(HFModeWidget curMode,HFBaseWidget.HFOnWidgetClickInterface listener) {
		this.pobjMode = curMode;
		this.listener = listener;
		initLayers();
		initControls();		
		 inintCtrlPos();
		// 以下初始化a1方向指示条,首次定位成功之前，显示定位动画
		if (pobjMode.getName().equals("A1")) {
			// Only A1 tracks the first fix: with a valid GPS it marks location as finished at
			// once, otherwise it starts the spinning locate animation, which drawGuide stops after
			// the first valid fix.
			if (CldLocator.isGpsValid()) {
				CldGuideRecord.getInStance().setLocFInish(true);
			} else {
				initGpsLocAni();
			}
		}
	}
	/**
	 * Static, so every instance shares one pair; each constructor overwrites both, and the static
	 * drawCameraAndSafety reads them without an instance. destory resets both to 0.
	 */
	private static int layCamraTopSrc = 0, layCamraTopTarget1 = 0;
	
	/**
	 * Releases the mode and listener, resets the shared static glint, camera-top and
	 * last-guide-point values and the lane baselines, cancels any pending glint tick and drops the
	 * handler, then clears the region camera marker.
	 */
	public void destory(){
		listener = null;
		pobjMode = null;
		gpsLocAni =null;
		layCamraTopSrc=0;
		layCamraTopTarget1=0;
		laneSrcLeftRange=-1;
		laneSrcLeftRangeJv=-1;
		laneSrcWidth =-1;
		laneSrcTop = -1;
		laneSrcTopJv = -1;
		playGlintFrameCount=-1;
		playGlintstatus =0;
		lastGuidePoint = null;
		if(guideHandler != null){
			guideHandler.removeMessages(MSG_A1_GlINT_UPDATE);
			guideHandler = null;
		}
		clearGuideMarker();
	}
	
	/**
	 * Handles clicks from the JV toggle controls. Any of the five ids flips whether the JV picture
	 * is shown, refreshes the map, redraws the whole guide and lets A1-based or A5 modes update
	 * themselves. A null sender reports -1 through result; other ids do nothing. Always returns
	 * false.
	 */
	public boolean onCtrlClick(HFBaseWidget sender, CldGuideUtil.onGuideUiClickListener result) {
		if (sender == null) {
			if (result != null) {
				result.onFinish(-1);
			}
		} else {
			switch (sender.getId()) {
				case 11043:// 隐藏放大JV图
				case 11038:// btnClose
				case 11033:
				case 11039:
				case 11048:{
					CldNvStatistics.onEvent("eNavi_Event", "eNavi_HideJVValue");
					// Toggled first, because drawGuide and the mode updates below read
					// CldGuide.isDisplayJvPic() to choose the panel.
					CldGuide.setDisplayJvPic(!CldGuide.isDisplayJvPic());
					//切换放大JV图，刷新地图
					CldMapController.getInstatnce().updateMap(true);
					drawGuide();
					if(pobjMode instanceof CldModeBaseA1){
						((CldModeBaseA1)pobjMode).enableAbsorbNv(false);
						((CldModeBaseA1)pobjMode).updateA1();
					}
					if(pobjMode instanceof CldModeA5){
						((CldModeA5)pobjMode).updateA5();
					}
				}
					break;
				default:
					break;
			}
		}
		return false;
	}
	
	/**
	 * Registers each guide layer by id and name on the mode; the landscape-only full JV layer also
	 * receives the inflated full_guide_line view. layCamraTopSrc is set here from the layer's top
	 * and later overwritten by inintCtrlPos from its bound.
	 */
	protected void initLayers() {
		CldModeUtils.initLayer(5001, pobjMode, "layHalfJv", false);
		CldModeUtils.initLayer(5000, pobjMode, "layInformation", false);
		CldModeUtils.initLayer(5008, pobjMode, "laySpeed", false);
		View.OnClickListener clickListener = new View.OnClickListener() {
			public void onClick(View v) {
			}
		};
		HFLayerWidget jvLay = CldModeUtils.findLayerById(pobjMode, 5001);
		jvLay.setOnClickListener(clickListener);
		CldModeUtils.findLayerById(pobjMode, 5000);

		CldModeUtils.initLayer(5004, pobjMode, "layLane_Information", false);
		CldModeUtils.initLayer(5006, pobjMode, "layJVLane", false);
		CldModeUtils.initLayer(5002, pobjMode, "layService", false);
		CldModeUtils.initLayer(5003, pobjMode, "layCamera", false);
		HFLayerWidget camraLay = CldModeUtils.findLayerById(pobjMode, 5003);
		layCamraTopSrc = camraLay.getTop();
		if (!CldModeUtils.isPortraitScreen()) {
			CldModeUtils.initLayer(5007, pobjMode, "layTopPrintJV1", false);
			HFLayerWidget fullJvLay = CldModeUtils.findLayerById(pobjMode, 5007);
			mView = LayoutInflater.from(pobjMode.getContext()).inflate(R.layout.full_guide_line, null);
			fullJvLay.addView(mView);
		}
	}

	/**
	 * Registers every label, image and button the guide draws, by id. Which controls exist depends
	 * on orientation and mode name: A5 skips the mileage labels, the satellite controls take flags
	 * derived from whether the mode is A5, landscape adds the second arrow and the full JV
	 * controls, and portrait adds btnDirection and the split highway labels.
	 */
	protected void initControls() {
		String curName = pobjMode.getName();
		if (curName != null) {
			// 引导界面控件操作
			// 下一路口距离
			CldModeUtils.initControl(11005, pobjMode, "lblKmDistance", null);
			// 下下路口距离
			CldModeUtils.initControl(11009, pobjMode, "lblNextRoad1", null, false, true);
			// 下路口路名
			CldModeUtils.initControl(11007, pobjMode, "lblNextRoad", null);
			// 下下路口路名
			CldModeUtils.initControl(11008, pobjMode, "lblAnterograde", null, false, true);
			// 静音/其他语音播报
			CldModeUtils.initControl(11003, pobjMode, "imgMute", null);
			// 箭头
			CldModeUtils.initControl(11000, pobjMode, "imgDirection", null);
			CldModeUtils.initControl(11001, pobjMode, "imgBGInformation", null);
			// 箭头(横屏)
			if (!CldModeUtils.isPortraitScreen()) {
				CldModeUtils.initControl(11002, pobjMode, "imgDirection1", null);
			}
			CldModeUtils.initControl(11015, pobjMode, "btnInformation", null);
			// 卫星信号
			CldModeUtils.initControl(11012, pobjMode, "imgSatellite", null, !pobjMode
					.getName().equals("A5"), !pobjMode.getName().equals(
					"A5"));
			// 星数
			CldModeUtils.initControl(11013, pobjMode, "lblStarNum", null, !pobjMode
					.getName().equals("A5"), !pobjMode.getName().equals(
					"A5"));
			if (CldModeUtils.isPortraitScreen()) {
				CldModeUtils.initControl(11014, pobjMode, "btnDirection", null);
			}

			// 上JV关闭
			CldModeUtils.initControl(11038, pobjMode, "btnClose", listener);
			CldModeUtils.initControl(11010, pobjMode, "lblOpen", null);
			CldModeUtils.initControl(11011, pobjMode, "lblPosition", null);

			// 显示里程
			if (!curName.equals("A5")) {
				CldModeUtils.initControl(11016, pobjMode, "lblDistance", null);
				if (!CldModeUtils.isPortraitScreen()) {
					CldModeUtils.initControl(11017, pobjMode, "lblTime", null);
				}
			}
			// 城市名称
			CldModeUtils.initControl(11025, pobjMode, "lblCity", null);
			CldModeUtils.initLayer(11026, pobjMode, "layCity", false);

			// 背景图
			CldModeUtils.initControl(11027, pobjMode, "imgInformationBg", null, false, true);
			// 随后
			CldModeUtils.initControl(11028, pobjMode, "lblAfterwards", null, false, true);
			// 下下路口方向指示
			CldModeUtils.initControl(11029, pobjMode, "imgDirection2", null, false, true);
			// 区间测速背景
			CldModeUtils.initControl(11030, pobjMode, "imgSpeed", null);
			// 上控件
			CldModeUtils.initControl(11031, pobjMode, "lblOn", null);
			// 下控件
			CldModeUtils.initControl(11032, pobjMode, "lblUnder", null);

			// 半屏JV
			CldModeUtils.initControl(11033, pobjMode, "imgBGHalfJv", listener);
			// 进度条
			CldModeUtils.initControl(11034, pobjMode, "pgbJVProgress", null);
			CldModeUtils.initControl(11035, pobjMode, "lblJVName", null);
			CldModeUtils.initControl(11036, pobjMode, "lbljvdis", null);
			// 方向指示
			CldModeUtils.initControl(11037, pobjMode, "imgNext", null);

			// 半屏车道
			CldModeUtils.initControl(11042, pobjMode, "imgJVLane", null);
			// 横屏JV
			if (!CldModeUtils.isPortraitScreen()) {
				CldModeUtils.initControl(11043, pobjMode, "imgBGHalfJv1", listener);
				// 进度条
				CldModeUtils.initControl(11044, pobjMode, "pgbJVProgress1", null);
				CldModeUtils.initControl(11045, pobjMode, "lblJVName1", null);
				CldModeUtils.initControl(11046, pobjMode, "lbljvdis1", null);
				// 箭头
				CldModeUtils.initControl(11047, pobjMode, "imgNextIntersection1", null);
				// 放大JV点击
				CldModeUtils.initControl(11048, pobjMode, "btnBGNJvRdInfo_1", listener);
			}

			// 电子眼
			CldModeUtils.initControl(11018, pobjMode, "imgCamera", null);
			// 电子眼进度条
			CldModeUtils.initControl(11019, pobjMode, "pgbProgress", null);
			// 车道指引
			CldModeUtils.initControl(11020, pobjMode, "imgLane_Information", null);
			// Only A1 and A5 draw lane icons: a LaneDrawer is attached as the after-draw hook of
			// both the normal and the JV lane images.
			if (curName.equals("A1") || curName.equals("A5")) {
				HFImageWidget lanImg = (HFImageWidget) CldModeUtils.findWidgetById(pobjMode,
						11020);
				if (lanImg != null) {
					lanImg.setOnDrawAfterListener(new LaneDrawer());
				}
				// 车道指引
				HFImageWidget lanJVImg = (HFImageWidget) CldModeUtils.findWidgetById(pobjMode,
						11042);
				if (lanJVImg != null) {
					lanJVImg.setOnDrawAfterListener(new LaneDrawer());
				}
			}

			CldModeUtils.initControl(11050, pobjMode, "lblDistance1", null);
			if(CldModeUtils.isPortraitScreen()){
			CldModeUtils.initControl(11051, pobjMode, "lblHighSpeed1", null);
			CldModeUtils.initControl(11053, pobjMode, "lblHighSpeed2", null);
			}
			CldModeUtils.initControl(11052, pobjMode, "lblDistance2", null);

			CldModeUtils.initControl(11054, pobjMode, "lblDistance3", null);
			// gpsLcoBar is the arrow image that carries the locate animation: imgDirection in
			// portrait, imgDirection1 in landscape, where imgDirection stays hidden until
			// drawGuide shows it again.
			if (CldModeUtils.isPortraitScreen()) {
				gpsLcoBar = ((BaseHFModeFragment) pobjMode).getImage("imgDirection");
			} else {
				CldModeUtils.setWidgetVisible(pobjMode, 11000, false);
				gpsLcoBar = ((BaseHFModeFragment) pobjMode).getImage("imgDirection1");
			}
		}
	}

	private HFImageWidget gpsLcoBar;

	/**
	 * Shows up to two service areas from CldGuideUtils.getServiceList. None hides the layService
	 * layer; one fills the single combined label lblDistance3; two or more show the first two,
	 * split into separate name and distance labels in portrait or two combined labels in
	 * landscape. Entries after the second are not shown.
	 */
	public void drawHighWayService(HPGuidanceAPI.HPGDInfo gdInfo) {
		ArrayList<HPGuidanceAPI.HPGDPinInfo> SALst = CldGuideUtils.getServiceList(gdInfo);
		int SANum = SALst.size();

		CldLog.i("GD", "SANum" + SANum);
		boolean isPortrait = CldModeUtils.isPortraitScreen();
		if (SANum <= 0) {
			CldModeUtils.setLayerVisible(pobjMode, 5002, false);
		} else {
			CldModeUtils.setLayerVisible(pobjMode, 5002, true);
			CldModeUtils.setWidgetVisible(pobjMode, 11054, (1 == SANum));
			// 竖版modeA1
			if (isPortrait) {
				CldModeUtils.setWidgetVisible(pobjMode, 11051, (1 < SANum));
				CldModeUtils.setWidgetVisible(pobjMode, 11053, (1 < SANum));
			}
			CldModeUtils.setWidgetVisible(pobjMode, 11050, (1 < SANum));
			CldModeUtils.setWidgetVisible(pobjMode, 11052, (1 < SANum));

			if (1 == SANum) {
				setHighWayDistanceAndName(11054, SALst.get(0));
			} else {
				// 竖屏
				if (isPortrait) {
					setHighWayNameText(11051, SALst.get(0));
					setHighWayDistanceText(11050, SALst.get(0));
					setHighWayDistanceText(11052, SALst.get(1));
					setHighWayNameText(11053, SALst.get(1));
				} else {
					setHighWayDistanceAndName(11050, SALst.get(0));
					setHighWayDistanceAndName(11052, SALst.get(1));
				}
			}
		}
	}

	/**
	 * Baseline left and top of the normal and JV lane images, plus the original width; -1 means
	 * not captured yet. Capturing once matters because calSetLaneBound writes the recentred left
	 * back into the same bound, so reading it again would add the offset a second time.
	 */
	private int laneSrcLeftRange = -1, laneSrcLeftRangeJv = -1, laneSrcWidth = -1, laneSrcTop = -1,
			laneSrcTopJv = -1;
	/**
	 * Bounds of two lane drawables, fetched on first use by either calSetLaneBound or LaneDrawer.
	 */
	private Rect laneRect;
	private Rect laneLineRect;

	/***
	 * 根据车道数，居中显示车道icon,在各层车道icon绘制前调用
	 * 1.计算车道比例
	 * 2.算出目标宽度
	 * 3.左侧位移=（1-比例）*原宽度/2
	 * 
	 * @param gdInfo
	 */
	private void calSetLaneBound(HPGuidanceAPI.HPGDInfo gdInfo) {
		// Worked example at scale 1: 4 lanes give a target width of 4*60 + 3*2 = 246; with a
		// baseline width of 372 the scale is 246/372 and offsetX = (1 - 246/372) * 372 / 2 = 63,
		// so the image moves 63 right and stays centred. More than 6 lanes are laid out as 6,
		// giving 370.
		HPGuidanceAPI.HPGDJV jv = gdInfo.getJv();
		if (jv != null) {
			int laneNums = jv.getNumOfLanes();
			if (laneNums > 6) {
				laneNums = 6;
			}
			HFImageWidget lanImg = null;
			HFLayerWidget laneLay = null;

			// Works on the normal lane image and layLane_Information layer when no JV picture is
			// shown, otherwise on the JV lane image and layJVLane layer, each with its own
			// baseline.
			if (!CldGuide.isDisplayJvPic()) {
				lanImg = (HFImageWidget) CldModeUtils.findWidgetById(pobjMode, 11020);
				laneLay = (HFLayerWidget) CldModeUtils.findLayerById(pobjMode, 5004);
				if (lanImg == null) {
					return;
				}
				HFWidgetBound b = lanImg.getBound();
				if (-1 == laneSrcLeftRange)
					laneSrcLeftRange = b.getLeft();
				if (-1 == laneSrcTop)
					laneSrcTop = b.getTop();
			} else {
				lanImg = (HFImageWidget) CldModeUtils.findWidgetById(pobjMode, 11042);
				laneLay = (HFLayerWidget) CldModeUtils.findLayerById(pobjMode, 5006);
				HFWidgetBound b = lanImg.getBound();
				if (-1 == laneSrcLeftRangeJv)
					laneSrcLeftRangeJv = b.getLeft();
				if (-1 == laneSrcTopJv)
					laneSrcTopJv = b.getTop();
			}
			if (laneRect == null) {
				laneRect = HFModesManager.getDrawable(50240).getBounds();
			}
			if (laneLineRect == null) {
				laneLineRect = HFModesManager.getDrawable(50230).getBounds();
			}
			HFWidgetBound b = lanImg.getBound();
			int lastTop = b.getTop();
			int lastLeft = b.getLeft();
			if (-1 == laneSrcWidth)
				laneSrcWidth = b.getWidth();
			HFLayerWidget serviceLay = CldModeUtils.findLayerById(pobjMode, 5002);
			int lanTargetWideth = laneNums * CldModeUtils.getScaleX(60) + (laneNums - 1) * CldModeUtils.getScaleX(2);
			float scalTemp = lanTargetWideth / (float) laneSrcWidth;
			int offsetX = (int) (((float) (1 - scalTemp) * (float) laneSrcWidth) / 2F);
			b.setWidth(lanTargetWideth);
			b.setLeft(CldGuide.isDisplayJvPic() ? laneSrcLeftRangeJv + offsetX : laneSrcLeftRange + offsetX);
			b.setTop(CldGuide.isDisplayJvPic() ? laneSrcTopJv : laneSrcTop);
			// When layService is visible the lane image is pushed to a scaled 10 below its bottom:
			// always in landscape, and in portrait only without the JV picture.
			if (serviceLay.getVisible()) {
				int serBottom = serviceLay.getBound().getTop() + serviceLay.getBound().getHeight();
				if (!CldModeUtils.isPortraitScreen()) {
					b.setTop(serBottom + CldModeUtils.getScaleY(10));
				} else if(!CldGuide.isDisplayJvPic()) {
					b.setTop(serBottom + CldModeUtils.getScaleY(10));
				}
			}
			// Bounds are written back and the layer invalidated only when left or top moved, so a
			// repeat call with the same lane count leaves the layout untouched.
			if (lastLeft != b.getLeft() || lastTop != b.getTop()) {
				laneLay.setBound(b);
				lanImg.setBound(b);
				laneLay.invalidate();
			}
		}
	}

	private class GpsLocDrawer implements HFBaseWidget.HFOnWidgetDrawInterface {
		@Override
		public boolean onDraw(HFBaseWidget view, Canvas canvas) {
			return false;
		}
		
	}
	
	/**
	 * Draws up to six lane icons after the lane image's own drawing, from the lane states of the
	 * last guidance info. Unscaled, each icon is 47 wide and 60 high; lane 0 spans 6-53, its
	 * separator (2 wide, 56 high) spans 60-62, and lane 1 starts at 68, 62 further on. No
	 * separator follows the last lane, and a lane whose drawable is missing does not advance left.
	 * Returns true whenever guidance info with a JV exists.
	 */
	private class LaneDrawer implements HFBaseWidget.HFOnWidgetDrawAfterInterface {

		@Override
		public boolean onDrawAfter(HFBaseWidget widget, Canvas canvas) {
			// Draws the guidance info of the last updateGuideUi call, which the lane bounds were
			// set from; it is fetched here only before the first one.
			if (gdInfo == null) {
				gdInfo = CldGuide.getGdInfo(false);
			}
			if (gdInfo == null) {
				return false;
			}
			HPGuidanceAPI.HPGDJV jv = gdInfo.getJv();
			if (jv == null) {
				return false;
			}
			Paint mPaint = new Paint();
			int laneNums = jv.getNumOfLanes();
			if (laneRect == null) {
				laneRect = HFModesManager.getDrawable(50240).getBounds();
			}
			if (laneLineRect == null) {
				laneLineRect = HFModesManager.getDrawable(50230).getBounds();
			}

			int space = CldModeUtils.getScaleX(48);
			int spaceLine = CldModeUtils.getScaleX(2);
			int heightLine = CldModeUtils.getScaleY(56);
			int height = CldModeUtils.getScaleY(60);
			int yOffset = CldModeUtils.getScaleY(10);
			if (laneNums > 0) {
				if (laneNums > 6) {
					laneNums = 6;
				}
				// 间距
				int left = CldModeUtils.getScaleX(6);
				for (int i = 0; i < laneNums; i++) {
					byte type = gdInfo.getJv().getByteLaneStates(i);
					int laneImage = CldGuideUtils.getLaneImage(type);
					Drawable drawable = HFModesManager.getDrawable(laneImage);
					if (drawable != null) {
						BitmapDrawable bd = (BitmapDrawable) drawable;
						bd.setBounds(left, yOffset, left + space - 1, yOffset + height);
						bd.draw(canvas);
						// 车道之间画分隔线
						if (i != laneNums - 1) {
							drawable = HFModesManager.getDrawable(50230);
							bd = (BitmapDrawable) drawable;

							int left2 = left + space + CldModeUtils.getScaleX(6);
							bd.setBounds(left2, yOffset, left2 + spaceLine, yOffset + heightLine);
							bd.draw(canvas);
						}
						left += CldModeUtils.getScaleX(62);
					}
				}
			}
			return true;
		}

	}

	/**
	 * Assigned only after updateGuideUi's JV and location checks pass, so that path never stores
	 * info without a JV.
	 */
	private HPGuidanceAPI.HPGDInfo gdInfo;
	
	/***
	 * 更新引导界面
	 * 
	 * @param gdInfo
	 */
	public void updateGuideUi(HPGuidanceAPI.HPGDInfo gdInfo) {
		if (pobjMode == null) {
			return;
		}
		// Returns before storing anything if the JV or the location API is missing; gdInfo itself
		// must not be null, because getJv is called on it directly.
		HPLocAPI locApi = CldNvBaseEnv.getHpSysEnv().getLocAPI();
		HPGuidanceAPI.HPGDJV jv = gdInfo.getJv();
		if (jv == null || locApi == null) {
			return;
		}
		this.gdInfo = gdInfo;
		boolean isHighWay = locApi.isHighWay();
		// On a highway without the JV picture, unnamed pins are dropped in place before the
		// service list below is built, so the service layer is judged on the filtered pins.
		if (isHighWay && (!CldGuide.isDisplayJvPic())) {
			// 非半屏JV时过滤不显示名字的IC/JC/SA
			filterNoNameICJCSA(gdInfo);
		}
		// JV type 3 is the full-screen JV: in landscape it shows layTopPrintJV1 and the inflated
		// view, while other types use the half layer. Portrait has no full layer, so the half
		// layer shows for any type except 0. layInformation shows when no JV picture is displayed
		// or the type is 0.
		if (!CldModeUtils.isPortraitScreen()) {
			boolean fullCanShow = CldGuide.isDisplayJvPic() && jv.getType() == 3;
			CldModeUtils.setLayerVisible(pobjMode, 5007, fullCanShow);
			if (mView != null) {
				mView.setVisibility(fullCanShow?View.VISIBLE:View.GONE);
			}
			CldModeUtils.setLayerVisible(pobjMode, 5001, CldGuide.isDisplayJvPic() && jv.getType() != 3);
			
		} else {
			CldModeUtils.setLayerVisible(pobjMode, 5001, CldGuide.isDisplayJvPic() && jv.getType() != 0);
		}
		CldModeUtils.setLayerVisible(pobjMode, 5000, (!CldGuide.isDisplayJvPic()) || jv.getType() == 0);
		
		CldModeUtils.setLayerVisible(pobjMode, 5002, isHighWay && !CldGuide.isDisplayJvPic()
				&& CldGuideUtils.getServiceList(gdInfo).size() > 0);
		// Lane bounds are recentred before the lane layers are made visible, and only when there
		// is at least one lane.
		if (jv.getNumOfLanes() > 0) {
			calSetLaneBound(gdInfo);
		}
		CldModeUtils.setLayerVisible(pobjMode, 5004, jv.getNumOfLanes() > 0
				&& (!CldGuide.isDisplayJvPic()));
		CldModeUtils.setLayerVisible(pobjMode, 5006, jv.getNumOfLanes() > 0
				&& CldGuide.isDisplayJvPic());
		// 切换放大JV按钮
		CldModeUtils.setWidgetVisible(pobjMode, 11038, CldGuide.isDisplayJvPic());
		// Ends the unlocated look set by initGpsLocAni: hides lblOpen and lblPosition and restores
		// the distance and road-name labels.
		CldModeUtils.setWidgetVisible(pobjMode, 11010, false);
		CldModeUtils.setWidgetVisible(pobjMode, 11011, false);
		CldModeUtils.setWidgetVisible(pobjMode, 11005, true);
		CldModeUtils.setWidgetVisible(pobjMode, 11007, true);
	}
	
	private void updateCameraPos(){
	}
	
	/**
	 * Moves layCamera below layService when that layer is visible, using the static tops from
	 * inintCtrlPos. The camera layer is hidden while a JV picture shows or the extended pin type
	 * is 0. Otherwise the icon comes from the camera, then the safety point, else id 0, and the
	 * bar shows the distance covered: total 600 and remaining 150 give progress 450. Progress is
	 * left unset when the total length is 0.
	 */
	public static void drawCameraAndSafety(HFModeWidget pobjMode,
			HPGuidanceAPI.HPGDInfo gdInfo){
		HFLayerWidget pCameraLayer = CldModeUtils.findLayerById(pobjMode, 5003);
		HFLayerWidget serviceLay = CldModeUtils.findLayerById(pobjMode, 5002);
		HFWidgetBound cameraLayBound = pCameraLayer.getBound();
		cameraLayBound.setTop(serviceLay.getVisible() ? layCamraTopTarget1 : layCamraTopSrc);
		pCameraLayer.setBound(cameraLayBound);
		if (CldGuide.isDisplayJvPic() || gdInfo.getPinEx().getType() == 0) {
			if (pCameraLayer != null) {
				pCameraLayer.setVisible(false);
			}
		} else {
			if (pCameraLayer != null) {
				pCameraLayer.setVisible(true);
			}
			HFBaseWidget pCtrl = CldModeUtils.findWidgetById(pobjMode, 11018);
			if (pCtrl != null) {
				int limgID = 0;
				if (CldGuideUtils.isHaveCamera(gdInfo)) {
					limgID = CldGuideUtils.getCameraImageID(gdInfo.getPinEx());
				} else if (CldGuideUtils.isHaveSafety(gdInfo)) {
					limgID = CldGuideUtils.getSafetyImageID(gdInfo.getPinEx());
				}
				CldModeUtils.setWidgetDrawable(pCtrl, limgID);
			}

			HFProgressWidget pProgress = (HFProgressWidget) CldModeUtils.findWidgetById(pobjMode,
					11019);
			if (pProgress != null) {
				int maxProgress = gdInfo.getPinEx().getTotalLength();
				pProgress.setMaxProgress(maxProgress);
				if (maxProgress > 0) {
					pProgress.setProgress(maxProgress - gdInfo.getPinEx().getRemLength());
				}
			}
		}
	}
	
	/***
	 * 画搜星结果
	 * 
	 * @param pLabel
	 */
	private void drawStart(HFLabelWidget pLabel) {
		// Shows the satellite count in pLabel and picks the satellite icon. No valid fix or no GPS
		// info shows 0 with icon 9760; 6 or more satellites switch to icon 41000, and fewer keep
		// 9760. Portrait and landscape use different colour sets, and nothing is drawn when pLabel
		// is null.
		CldLocator.GPSInfo gps = CldLocator.getGpsInfo();
        HFImageWidget startImg = (HFImageWidget)CldModeUtils.findWidgetById(pobjMode, 11012);    
        boolean isPro = CldModeUtils.isPortraitScreen();
		if (pLabel != null) {
			if (!CldLocator.isGpsValid() || gps == null) {
				HFDynamicDrawable d = new HFDynamicDrawable(startImg,9760,false,null);
	        	startImg.setImageDrawable(d);
				((TextView) pLabel.getObject()).setTextColor(isPro?Color.parseColor("#95ccb5"):Color.rgb(144, 33, 33));
				pLabel.setText("0");
			} else {
				if (gps.iSatNum >= 6) {
					((TextView) pLabel.getObject()).setTextColor(isPro?Color.parseColor("#ffffff"):Color.rgb(42, 116, 84));
					HFDynamicDrawable d = new HFDynamicDrawable(startImg,41000,false,null);
		        	startImg.setImageDrawable(d);
				} else {
					((TextView) pLabel.getObject()).setTextColor(isPro?Color.parseColor("#ffffff"):Color.rgb(144, 33, 33));
					HFDynamicDrawable d = new HFDynamicDrawable(startImg,9760,false,null);
		        	startImg.setImageDrawable(d);
				}
				pLabel.setText("" + gps.iSatNum);
			}
		}
	}

	/***
	 * 画方向
	 * 
	 * @param directionImg
	 * @param limgID
	 */
	private static void drawDirection(HFImageWidget directionImg, int limgID,boolean isglint) {
		// Normal frames go through CldModeUtils.setWidgetDrawable, while glint frames set the
		// resource directly on the underlying ImageView; a null widget is ignored.
		if (directionImg != null) {
			if(!isglint){
				CldModeUtils.setWidgetDrawable(directionImg, limgID);
			}else{
				((ImageView) directionImg.getObject()).setImageResource(limgID);
			}
		}
	}

	/***
	 * 画距离及剩余时间
	 * 
	 * @param pLabel
	 */
	public static void drawDistanceAndTime(HFModeWidget pobjMode, HPGuidanceAPI.HPGDInfo gdInfo,
			HFLabelWidget pLabel) {
		// Builds one line of distance, two spaces and time, then enlarges the number parts with
		// spans at a scaled size 38. For 12.5公里 and 1小时20分钟 the text is 12.5公里  1小时20分钟: the hour
		// span runs from 6, the end of the distance, to 9, where 小时 starts, and the minute span
		// from 11, two past 小时, to 13, where 分钟 starts. An arrival string uses 到达 as the span end.
		String strTime = null;
		String strDis = null;
		if (pLabel != null) {
			strTime = CldGuideUtils.getFormatRemainTime(gdInfo);
			strDis = CldGuideUtils.getFormatRemainDis(gdInfo);
			String content = strDis + "  " + strTime;
			String spec = strDis.contains("公里") ? "公里" : "米";
			String time = strTime.contains("分钟") ? "分钟" : "小时";
			int largeSize = 38;
			SpannableStringBuilder ssb = new SpannableStringBuilder(content);
			ssb.setSpan(new AbsoluteSizeSpan(CldModeUtils.getScaleTextSize(largeSize)), 1, content.indexOf(spec),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			if (strTime.contains("小时")) {
				ssb.setSpan(new AbsoluteSizeSpan(CldModeUtils.getScaleTextSize(largeSize)), strDis.length(), content.indexOf("小时"),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				if(strTime.contains("分钟")){
					ssb.setSpan(new AbsoluteSizeSpan(CldModeUtils.getScaleTextSize(largeSize)), content.indexOf("小时")+2, content.indexOf("分钟"),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			} else if( strTime.contains("分钟")) {
				ssb.setSpan(new AbsoluteSizeSpan(CldModeUtils.getScaleTextSize(largeSize)), strDis.length(), content.indexOf("分钟"),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}else if( strTime.contains("到达")) {
				ssb.setSpan(new AbsoluteSizeSpan(CldModeUtils.getScaleTextSize(largeSize)), strDis.length(), content.indexOf("到达"),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			
			pLabel.setText(ssb);
		}
	}

	/***
	 * 画常规的开始位置
	 */
	public void drawNormalStart() {
		HFLabelWidget pLabel = (HFLabelWidget) CldModeUtils.findWidgetById(pobjMode, 11013);
		if (pLabel != null) {
			drawStart(pLabel);
		}
	}

	/***
	 * 画下一路口名称。
	 * 
	 * @param type
	 */
	public static void drawNextCrossRoadName(int type, HFModeWidget pobjMode,HPGuidanceAPI.HPGDInfo in_pGDInfo, boolean isNeedContainNextEnter) {
		// Type 0 draws the normal panel's road name; any other type builds a JV line from the
		// enter tip and the next road name. A4 gets plain text, and other modes go through
		// drawCrossRoadName for a coloured prefix and suffix.
		HFLabelWidget pLabel = getRoadNameOrDisLable(type, true, in_pGDInfo, pobjMode);
		if (pLabel != null) {
			if (type == 0) {
				String result = CldGuideUtils.getNextRoadName(in_pGDInfo, isNeedContainNextEnter);
				//A4显示不分颜色
				if(pobjMode.getName().equals("A4")){
					pLabel.setText(result);
				}else{
					drawCrossRoadName(pLabel, result);
				}
			} else {
				HPGuidanceAPI.HPGDJV jvInfo = in_pGDInfo.getJv();
				CldLog.i("JV", "jvInfo.getType():" + jvInfo.getType());
				String nextRoadName = CldGuideUtils.getJvNextRoadName(in_pGDInfo);
				String nextEnterTip = CldGuideUtils.getNextEnterTip(in_pGDInfo);
				if(pobjMode.getName().equals("A4")){
					if(nextEnterTip.startsWith("往")){
						nextRoadName = nextRoadName+" 方向";
					}
					pLabel.setText(nextRoadName);
				}else{
					// Example: tip 往 and road 机场 give 往 机场, which gains a trailing 方向 when the
					// next pin has a direction name; otherwise 行驶 is appended only while still on
					// the current road.
					nextRoadName = nextEnterTip + " " + nextRoadName;
					HPGuidanceAPI.HPGDPinInfo nextPoit = jvInfo.getPinInfo(0);
					if (nextRoadName.startsWith("往") && nextPoit.getBlDirectionName() > 0) {
						nextRoadName = nextRoadName + " 方向";
					} else if (CldGuideUtils.isInCurrentRoad(in_pGDInfo)) {
						nextRoadName = nextRoadName + " " + "行驶";
					}
					drawCrossRoadName(pLabel, nextRoadName);
				}
				
			}
		}
	}

	/**
	 * Picks the label for a panel: type 0 is the normal panel, 1 the half JV and 2 the full JV;
	 * any other type, or a null mode, gives null. For type 0 with the along-road display, modes
	 * other than A4 switch to the second-row labels and hide the first row; without it they
	 * restore the first row. isRoadName chooses between the name label and the distance label, and
	 * visibility changes happen as a side effect of the lookup.
	 */
	public static HFLabelWidget getRoadNameOrDisLable(int type, boolean isRoadName, HPGuidanceAPI.HPGDInfo in_pGDInfo, HFModeWidget pobjMode){
		HFLabelWidget mRoadLabe2,mOrigalDisLabel;
		mRoadLabe2 = mOrigalDisLabel = null;
		if (pobjMode == null) {
			return null;
		}
		boolean isShowAlong = CldGuideUtils.isShowAlong(in_pGDInfo);
		if (type == 0) {//常规引导的下个路口路名、距离
			HFLabelWidget mRoadLabel = (HFLabelWidget) CldModeUtils.findWidgetById(pobjMode,11007);
			HFLabelWidget mDisLabel = (HFLabelWidget) CldModeUtils.findWidgetById(pobjMode,11005);
			
			mRoadLabe2 = (HFLabelWidget) CldModeUtils.findWidgetById(pobjMode,11008); //下下路口路名
			HFLabelWidget mDisLabe2 = (HFLabelWidget) CldModeUtils.findWidgetById(pobjMode,11009); //下下路口距离
			if (isShowAlong) {
				if (!CldModeUtils.isCurrentMode("A4")) {
					CldModeUtils.setWidgetVisible(true,mRoadLabe2, mDisLabe2);
					CldModeUtils.setWidgetVisible(false,mRoadLabel, mDisLabel);
					mOrigalDisLabel = mDisLabe2;
				} else {
					mOrigalDisLabel = mRoadLabel;
				}
			} else {
				if (!CldModeUtils.isCurrentMode("A4")) {
					CldModeUtils.setWidgetVisible(false,mRoadLabe2, mDisLabe2);
					CldModeUtils.setWidgetVisible(true,mRoadLabel, mDisLabel);
				}
				mRoadLabe2 = mRoadLabel;
				mOrigalDisLabel = mDisLabel;
			}
		}else if (type == 1) {// 半屏JV
			mRoadLabe2 = (HFLabelWidget) CldModeUtils.findWidgetById(pobjMode, 11035);
			mOrigalDisLabel = (HFLabelWidget) CldModeUtils.findWidgetById(pobjMode, 11036);
		}else if (type == 2) {//全屏JV 
			// Type 2 takes its name label by orientation, but its distance label is always
			// lbljvdis1.
			mRoadLabe2 = CldModeUtils.isPortraitScreen()?
					(HFLabelWidget) CldModeUtils.findWidgetById(pobjMode, 11035):
						(HFLabelWidget) CldModeUtils.findWidgetById(pobjMode, 11045);//横屏才有
			mOrigalDisLabel = (HFLabelWidget) CldModeUtils.findWidgetById(pobjMode, 11046);
		}
		
		return isRoadName ? mRoadLabe2 : mOrigalDisLabel;
	}

	/***
	 * 画下一路口距离
	 * 
	 * @param type
	 */
	public static void drawNexCrossDistance(int type, HFModeWidget pobjMode,HPGuidanceAPI.HPGDInfo gdInfo) {
		// Gets the distance label through getRoadNameOrDisLable, so type 0 calls also switch row
		// visibility. A4 shows plain text, sized 90 in the along-road case; other modes get
		// drawCrossDistance styling.
		HFLabelWidget pLabel = getRoadNameOrDisLable(type, false, gdInfo, pobjMode);
		if (pLabel == null) {
			return;
		}
		HPGuidanceAPI.HPGDJV jvInfo =gdInfo.getJv();
		
		if (jvInfo != null && pLabel != null) {
			String strDis = CldGuideUtils.getNextRoadDis(gdInfo);
			if (CldModeUtils.isCurrentMode("A4")) {
				if (CldGuideUtils.isShowAlong(gdInfo)) {
					SpannableStringBuilder sb = new SpannableStringBuilder(strDis);
					sb.setSpan(new AbsoluteSizeSpan(CldModeUtils.getScaleTextSize(90)), 0, strDis.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					pLabel.setText(sb);
				} else {
					pLabel.setText(strDis);
				}
			} else {
				// JV类型为3时是全屏JV
				drawCrossDistance(strDis, pLabel, jvInfo.getType() == 3);
				}
		}
	}

	/**
	 * Styles a distance string. The text size is 40, except in landscape with a JV picture, which
	 * uses 56 for the full JV and 36 for the half JV. The suffix (米后, 公里后 or 公里, tested in that
	 * order so 公里后 wins over 公里) is resized, a leading 行驶 is coloured and resized, and the rest is
	 * bold. Example 500米后: suffix span 3-5, bold 0-3.
	 */
	private static void drawCrossDistance(String strDis, HFLabelWidget pLabel, boolean isFull) {
		int textSize=0;
		if (CldModeUtils.isPortraitScreen()) {
			textSize = 40;
		} else {
			// 横屏默认40号
			if (CldGuide.isDisplayJvPic()) {
				// 全屏JV
				if (isFull) {
					textSize = 56;
				} else {
					textSize = 36;
				}
			} else {
				textSize = 40;
			}
		}
		String endSpe = "";
		String[] mStartStr = {"米后", "公里后","公里"};
		for (int i = 0; i < mStartStr.length; i++) {
			if (strDis.endsWith(mStartStr[i])) {
				endSpe = mStartStr[i];
				break;
			}
		}
		String startSpe = "";
		if (strDis.startsWith("行驶")) {
			startSpe = "行驶";
		}
	 	
		SpannableStringBuilder sb = new SpannableStringBuilder(strDis);
		if(!CldRouteUtil.isEmpty(endSpe)) {
			sb.setSpan(new AbsoluteSizeSpan(CldModeUtils.getScaleTextSize(textSize)), strDis.indexOf(endSpe), strDis.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if(!CldRouteUtil.isEmpty(startSpe)){
			int color = CldModeUtils.isPortraitScreen() ? Color.parseColor("#b8e2d5") : Color
							.parseColor("#8996a2");
			sb.setSpan(new ForegroundColorSpan(color) , 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.setSpan(new AbsoluteSizeSpan(CldModeUtils.getScaleTextSize(textSize)), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		sb.setSpan(new StyleSpan(Typeface.BOLD), CldRouteUtil.isEmpty(startSpe)?0:3, CldRouteUtil.isEmpty(endSpe)?strDis.length():strDis.length()-2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		pLabel.setText(sb);
	}

	/**
	 * Static glint frame counter: -1 means the arrow is not glinting, otherwise it counts redraws
	 * since glinting began; drawNormalDirection advances it.
	 */
	private static int playGlintFrameCount = -1;
	/**
	 * Glint loop state: 0 after load or destory, 1 after stopPlayGlintFrame, and 2 once
	 * startPlayGlintFrame has posted the first tick. startPlayGlintFrame acts only from state 1,
	 * so a stop must come before the first start.
	 */
	private static int playGlintstatus = 0;
	public static int getPlayGlintFrameCount(){
		return playGlintFrameCount; 
	}
	public void startPlayGlintFrame(){
		if(1 == playGlintstatus){
			playGlintstatus = 2;
			guideHandler.sendEmptyMessageDelayed(MSG_A1_GlINT_UPDATE,glintTimeGap);
		}
	}
	public void stopPlayGlintFrame(){
		guideHandler.removeMessages(MSG_A1_GlINT_UPDATE);
		playGlintstatus = 1;
	}
	
	/**
	 * Delay between glint ticks in milliseconds, the unit Handler delays use.
	 */
	private  int glintTimeGap = 400;
	/**
	 * Returns true only when the JV has at least one pin, that pin's SPGP type is not 1 or 2, it
	 * is at most 50 away, the direction is neither 7 nor 0, and either GPS is valid with an
	 * average speed above 5 or navigation is emulated. Any other case, including no pins, returns
	 * false.
	 */
	public static boolean checkGlintTip(HPGuidanceAPI.HPGDInfo in_pGDInfo){
		boolean result = true;
		HPGuidanceAPI.HPGDJV jvInfo = in_pGDInfo.getJv();
		if ((jvInfo.getNumber() > 0)) {
			HPGuidanceAPI.HPGDPinInfo nextPoit = jvInfo.getPinInfo(0);
			int spGpType = nextPoit.getSPGPType();
			CldLocator.GPSInfo gpsInfo = CldLocator.getGpsInfo();
			if(nextPoit != null && spGpType != 1
					&& spGpType != 2
					&& (nextPoit.getRemLength() <= 50)
					&& (CldLocator.isGpsValid() && gpsInfo != null && gpsInfo.dAvgSpeed > 5||CldGuideRecord.getInStance().isNaviEmulate())
					&& jvInfo.getDirection() != 7
					&& jvInfo.getDirection() != 0
					){
				
			}else{
				result = false;
			}
		}else{
			result = false;
		}
		return result;
	}
	/**
	 * Built with the no-argument constructor, so it binds to the Looper of the thread that
	 * constructs this object, and that thread must have one. Each tick redraws the whole guide and
	 * re-posts itself; removing first leaves a single tick queued after each run.
	 */
	private Handler guideHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_A1_GlINT_UPDATE:
				drawGuide();
				guideHandler.removeMessages(MSG_A1_GlINT_UPDATE);
				guideHandler.sendEmptyMessageDelayed(MSG_A1_GlINT_UPDATE,glintTimeGap);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Re-armed whenever the first guide point changes and cleared once the turn warning has played
	 * or is not wanted, so each point warns at most once.
	 */
	private boolean isNeedPlayTurnVoice = true;	
	/**
	 * Static, so the last guide point seen is shared by all instances; destory clears it.
	 */
	private static HPGuidanceAPI.HPGDPinInfo lastGuidePoint;
	public class FarSALbl{
		public static final int NONE =0;
		public static final int NEAR =1;
		public static final int MIDDLE =2;
		public static final int FAR =3;
	}
	
	/**
	 * Interval camera state, written by drawRegionSpeedLimitCamra and exposed through synchronized
	 * static accessors; clearGuideMarker nulls the camera.
	 */
	public static synchronized  HPGuidanceAPI.HPGDPinExInfo getRegionCamera() {
		return regionCamera;
	}
	static HPGuidanceAPI.HPGDPinExInfo regionCamera;
	public static synchronized void setRegionCamera( HPGuidanceAPI.HPGDPinExInfo regionCamera) {
		CldGuideUtil.regionCamera = regionCamera;
	}

	
	
	public static synchronized  HPDefine.HPWPoint getRegionCameraStart() {
		return regionCameraStart;
	}
	static HPDefine.HPWPoint regionCameraStart;
	public static synchronized void setRegionCameraStart( HPDefine.HPWPoint regionCameraStart) {
		CldGuideUtil.regionCameraStart = regionCameraStart;
	}
	
	
	
	public static synchronized  HPDefine.HPWPoint getRegionCameraEnd() {
		return regionCameraEnd;
	}
	static HPDefine.HPWPoint regionCameraEnd; 
	public static synchronized void setRegionCameraEnd( HPDefine.HPWPoint regionCameraEnd) {
		CldGuideUtil.regionCameraEnd = regionCameraEnd;
	}
	
	
	/**
	 * 清除电子眼标记
	 * */
	public static void clearGuideMarker() {
		regionCamera = null;
	}
	
	
	
	/**
	 * 区间测速电子眼，画平均速度与限速值；非区间测速时返回-1
	 * 
	 * **/
	public static int drawRegionSpeedLimitCamra(HFModeWidget pobjMode, HPGuidanceAPI.HPGDInfo hpGdInfo) {
		// Returns -1 when there is no interval camera or no laySpeed layer, and otherwise the
		// return value of the second getPinExPointByIndex call. The camera is stored even when
		// null, so a missing camera also clears the shared marker. Start and end points are read
		// into new point objects on each call.
		HPGuidanceAPI.HPGDPinExInfo camera = CldGuideUtils.getRegionSpeedLimit(hpGdInfo);
		HFLayerWidget layLimit = CldModeUtils.findLayerById(pobjMode, 5008);
		setRegionCamera(camera);
		int result;
		if (layLimit != null && camera!=null) {
				HPGuidanceAPI gdApi = CldNvBaseEnv.getHpSysEnv().getGuidanceAPI();
				HPDefine.HPWPoint pt = new HPDefine.HPWPoint();
				gdApi.getPinExPointByIndex(0, 1, pt);
				setRegionCameraStart(pt);
				 pt = new HPDefine.HPWPoint();
				 result = gdApi.getPinExPointByIndex(0, 2, pt);
				setRegionCameraEnd(pt);
			if (camera != null&&!CldGuide.isDisplayJvPic()) {
				layLimit.setVisible(true);
			} else {
				CldGuideRecord.getInStance().setmRemLength(0);
				CldGuideRecord.getInStance().setmTolLength(0);
				layLimit.setVisible(false);
			}

			/** 画平均值和限速值 */
			HFImageWidget bgImg = (HFImageWidget) CldModeUtils.findWidgetById(pobjMode,
					11030);

			if (camera != null) {
				CldLog.i("GD", "camera getCode:" + camera.getCode());
				CldLog.i("GD", "camera getStatus:" + (int) camera.getStatus());
				// The average and the limit are shown only when the camera status is 2 and no JV
				// picture is displayed; any other status hides the layer and zeroes the recorded
				// lengths.
				if (camera.getStatus() == 2&&!CldGuide.isDisplayJvPic()) {
					layLimit.setVisible(true);
					CldGuideRecord.getInStance().setmRemLength(camera.getRemLength());
					CldGuideRecord.getInStance().setmTolLength(camera.getTotalLength());
					// The packed value holds the average in its high 16 bits and the limit in its
					// low 16: 0x00500064 gives an average of 80 and a limit of 100.
					int limit = camera.getSpeedLimit();
					int averSpeed = (limit >> 16) & 0xFFFF;
					int limitSpeed = limit & 0xFFFF;
					//演导状态下的伪数据
					if (CldGuide.isInNaviEmuStatus()) {
						// Levels 1, 2 and 4 replace the average with 40, 100 and 180; other levels
						// keep the packed value.
						if (CldNaviEmulator.getInstance().getCurLevel() == 1) {
							averSpeed = 40;
						}
						if (CldNaviEmulator.getInstance().getCurLevel() == 2) {
							averSpeed = 100;
						}
						if (CldNaviEmulator.getInstance().getCurLevel() == 4) {
							averSpeed = 180;
						}
					}
					if(CldLocator.isGpsValid()){
						//平均速度大于设备速度+10%时，与设备同步
						CldLocator.GPSInfo gps = CldLocator.getGpsInfo();
						if(gps != null){
							// The average is capped at the GPS average speed when it exceeds it by
							// more than 10 percent: with GPS at 90 the threshold is 99, so an
							// average of 100 becomes 90 while 99 stays.
							if(averSpeed > gps.dAvgSpeed*1.10){
								averSpeed = (int)gps.dAvgSpeed;
							}
						}
						
					}
					CldLog.i("GD", "camera1 averSpeed" + averSpeed);
					CldLog.i("GD", "camera2 limitSpeed" + limitSpeed);
					HFLabelWidget averSpeedLbl = (HFLabelWidget) CldModeUtils.findWidgetById(pobjMode,
							11031);
					HFLabelWidget limitSpeedLbl = (HFLabelWidget) CldModeUtils.findWidgetById(pobjMode,
							11032);
					if (averSpeedLbl != null && limitSpeedLbl != null) {
						averSpeedLbl.setText("" + averSpeed);
						limitSpeedLbl.setText("" + limitSpeed);
					}
					// The background image depends only on whether the average is above the limit;
					// equal values count as not above.
					CldModeUtils.setWidgetDrawable(bgImg, (averSpeed > limitSpeed ? 41200
									: 41210));
				} else {
					layLimit.setVisible(false);
					CldGuideRecord.getInStance().setmRemLength(0);
					CldGuideRecord.getInStance().setmTolLength(0);
				}
			}
		} else {
			result = -1;
		}
		return result;
	}
	
	/***
	 * 画双面板引导页的链接转向指示
	 * 
	 * @param in_pGDInfo
	 */
	public static void drawNormalLinkTurn(HFModeWidget pobjMode,HPGuidanceAPI.HPGDInfo in_pGDInfo) {
		// Shows the follow-up turn row (imgInformationBg, lblAfterwards, imgDirection2) only when
		// the next pin is combined with a link point, its SPGP type is not 1, the gap between the
		// two points is 10 to 1000 inclusive, and at least one of the two directions is not
		// straight. Example: a next point 200 away and a link point 450 away give a gap of 250,
		// which passes.
		HPGuidanceAPI.HPGDJV jvInfo = in_pGDInfo.getJv();
		if (jvInfo != null) {
			HPGuidanceAPI.HPGDPinInfo nextPoint = jvInfo.getPinInfo(0);
			boolean isHaveLinkPoint = nextPoint.getBlCombined() > 0 ? true : false;
			// 无内容的链接转向点不显示
			if (isHaveLinkPoint) {
				int spGpType = nextPoint.getSPGPType();
				HPGuidanceAPI.HPGDPinInfo point = CldGuide.getLinkGuidePoint(in_pGDInfo);
				int linkTurnDis = point.getRemLength() - nextPoint.getRemLength();// 获取下下个点和下个的接续距离
				boolean isShow = (spGpType != 1)
						&& ((linkTurnDis >= 10 && linkTurnDis <= 1000)
								&& ((!CldGuideUtils.isStright(jvInfo.getDirection())) || (!CldGuideUtils
										.isStright(point.getEDirection()))) );
				CldModeUtils.setWidgetVisible(pobjMode, 11027, isShow);
				CldModeUtils.setWidgetVisible(pobjMode, 11028, isShow);
				CldModeUtils.setWidgetVisible(pobjMode, 11029, isShow);
				// 在一定距离内显示方向
				if (isShow) {
					// 加载转向图标
					HFImageWidget i = (HFImageWidget) CldModeUtils.findWidgetById(pobjMode, 11029);
					HFDynamicDrawable pic = new HFDynamicDrawable(i,CldGuideUtils.getLinkTurnDrectionPic(point.getEDirection()), false, null);
					i.setImageDrawable(pic);
				}
			}else{
				CldModeUtils.setWidgetVisible(pobjMode, 11027, false);
				CldModeUtils.setWidgetVisible(pobjMode, 11028, false);
				CldModeUtils.setWidgetVisible(pobjMode, 11029, false);
			}
		}
	}

	/**
	 * Only the A4 mode counts; a null mode returns false.
	 */
	private static boolean isHudMode(HFModeWidget pobjMode) {
		if (pobjMode != null) {
			String curModeName = pobjMode.getName();
			if ("A4".equals(curModeName)) {
				return true;
			}
		}
		return false;
	}

	/***
	 * 画普通的方向。(是否需要闪动)
	 * 
	 * @param type
	 * @param in_pGDInfo
	 */
	public static void drawNormalDirection(int type, HFModeWidget pobjMode, HPGuidanceAPI.HPGDInfo in_pGDInfo) {
		// Picks the turn arrow in steps. It starts from a direction image (variant 1 for A4, 2
		// otherwise), overrides it by the next pin's SPGP type and distance or, with no pins, by
		// the total remaining distance, then replaces it with glint frames while checkGlintTip
		// holds. Each call while the tip holds also advances the shared glint counter.
		HPGuidanceAPI.HPGDJV jvInfo = in_pGDInfo.getJv();
		HPLocAPI locApi = CldNvBaseEnv.getHpSysEnv().getLocAPI();
		if (locApi == null || jvInfo == null) {
			return;
		} else {
			String curModeName = pobjMode.getName();
			if (curModeName != null) {
				boolean isHighWay = locApi.isHighWay();
				boolean isHud = CldGuideUtil.isHudMode(pobjMode);
				// The counter starts at 0 on the first qualifying call and resets to -1 as soon as
				// the tip no longer holds, so the next glint restarts from frame 0.
				if (CldGuideUtil.checkGlintTip(in_pGDInfo)) {
					if(-1 == playGlintFrameCount){
						playGlintFrameCount = 0;
					}else{
						playGlintFrameCount++;
					}	
				} else {
					playGlintFrameCount = -1;
				}
				int limgID = CldGuideUtils.getNormalDrectionPic(isHud ? 1 : 2, jvInfo.getDirection());
				if (isHighWay && isHud) {
					limgID = 46250;
				}

				// Example for a mode other than A4: SPGP type 1 at 300 gives 9730 and at 800 gives
				// 9660; any other type at 5000 or more gives 9740, and below that it keeps the
				// direction image. A4 uses 46250 in place of 9660.
				if (jvInfo.getNumber() > 0) {
					HPGuidanceAPI.HPGDPinInfo nextPoit = jvInfo.getPinInfo(0);
					int spGpType = nextPoit.getSPGPType();
					if (isHud) {
						if (spGpType == 1) {
							if (nextPoit.getRemLength() <= 500) {
								limgID = 9730;
							} else {
								limgID = 46250;
							}
						} else if (spGpType == 2) {
							if (nextPoit.getRemLength() <= 500) {
								limgID = 9860;
							} else {
								limgID = 46250;
							}
						} else {
							if (nextPoit.getRemLength() >= 5000) {
								limgID = 9740;
							}
						}
					} else {
						if (spGpType == 1) {
							if (nextPoit.getRemLength() <= 500) {
								limgID = 9730;
							} else {
								limgID = 9660;
							}
						} else if (spGpType == 2) {
							if (nextPoit.getRemLength() <= 500) {
								limgID = 9860;
							} else {
								limgID = 9660;
							}
						} else {
							if (nextPoit.getRemLength() >= 5000) {
								limgID = 9740;
							}
						}
					}
				} else {
					// Without pins, the total remaining distance decides: above 5000 gives 9740,
					// 500 or less gives 9730, and values between use 9660, or 46250 for A4.
					if (isHud) {
						// 没有诱导点的话5公里外显示直行
						if (in_pGDInfo.getRemDistance() > 5000) {
							limgID = 9740;
						} else if (in_pGDInfo.getRemDistance() <= 500) {
							limgID = 9730;
						} else {
							limgID = 46250;
						}
					} else {
						// 没有诱导点的话5公里外显示直行
						if (in_pGDInfo.getRemDistance() > 5000) {
							limgID = 9740;
						} else if (in_pGDInfo.getRemDistance() <= 500) {
							limgID = 9730;
						} else {
							limgID = 9660;
						}
					}

				}

				HFImageWidget pLabel = null;
				if (type == 0) {
					// 下个路口
					pLabel = (HFImageWidget) CldModeUtils.findWidgetById(pobjMode, 11000);
				} else if (type == 1) {
					// 半屏JV
					pLabel = (HFImageWidget) CldModeUtils.findWidgetById(pobjMode, 11037);
				} else if (type == 2) {
					// 全屏JV横屏才有
					pLabel = (HFImageWidget) CldModeUtils.findWidgetById(pobjMode, 11047);
				}
				// Even frames draw glint image 0 through the widget helper and odd frames draw
				// image 1 straight into the ImageView, so the arrow alternates on every redraw; A4
				// takes its images from its own lookup.
				if(-1 != playGlintFrameCount){
					boolean isEvenNum = playGlintFrameCount % 2 == 0 ? true : false;
					if("A4".equals(curModeName)){
						limgID = CldGuideUtils.getNormalGlintDrectionPicA4(jvInfo.getDirection(),
								isEvenNum ? 0 : 1);
						
					}else{
						limgID = CldGuideUtils.getNormalGlintDrectionPic(jvInfo.getDirection(),
							isEvenNum ? 0 : 1);
					}
				
					drawDirection(pLabel, limgID,!isEvenNum);
				}else{
					drawDirection(pLabel, limgID,false);
				}
			}
		}
	}

	/***
	 * 画里程与剩余时间。
	 * 
	 * @param in_pGDInfo
	 */
	public static void drawRemainDistanceAndTime(HFModeWidget pobjMode, HPGuidanceAPI.HPGDInfo in_pGDInfo) {
		HFLabelWidget pLabel = null;
		HFLabelWidget pDis = null;
		HFLabelWidget pTime = null;
		// Portrait shows distance and time styled in one label; landscape writes the plain strings
		// to lblDistance and lblTime.
		if (CldModeUtils.isPortraitScreen()) {
			pLabel = (HFLabelWidget) CldModeUtils.findWidgetById(pobjMode, 11016);
			if (pLabel != null) {
				drawDistanceAndTime(pobjMode ,in_pGDInfo, pLabel);
			}
		} else {
			pDis = (HFLabelWidget) CldModeUtils.findWidgetById(pobjMode, 11016);
			pTime = (HFLabelWidget) CldModeUtils.findWidgetById(pobjMode, 11017);
			String dis = null;
			String time = null;
			if (pDis != null) {
				dis = CldGuideUtils.getFormatRemainDis(in_pGDInfo);
				pDis.setText(dis);
			}
			if (pTime != null) {
				time = CldGuideUtils.getFormatRemainTime(in_pGDInfo);
				pTime.setText(time);
			}
		}
	}

	/***
	 * 画半屏JV引导页开始位置
	 */
	public void drawHalfJVStart() {
		HFLabelWidget pLabel = (HFLabelWidget) CldModeUtils.findWidgetById(pobjMode, 11040);
		if (pLabel != null) {
			drawStart(pLabel);
		}
	}

	/***
	 * 画下一个路口提示。
	 * 
	 * @param pLabel
	 */
	public static void drawCrossRoadName(HFLabelWidget pLabel, String nextRoadName) {
		// Colours the leading word and any trailing 方向 or 行驶, and bolds the part between. The
		// prefix is the first of 沿, 往, 进入, 到达 and 经过 that the text starts with; if none matches,
		// the first two characters are coloured as for 进入. Example 进入中山路: colour 0-2, bold 2-5; 往
		// 机场 方向: colour 0-1 and 5-7, bold 1-5.
		int color = 0;
		if(CldModeUtils.isPortraitScreen()){
			color = Color.parseColor("#b8e2d5");
		}else{
			color = Color.parseColor("#8996a2");
		}
		
		
		String specileStr = "进入";
		String[] mStartStr = {"沿", "往", "进入","到达","经过"};
		for (int i = 0; i < mStartStr.length; i++) {
			if (nextRoadName.startsWith(mStartStr[i])) {
				specileStr = mStartStr[i];
				break;
			}
		}
		String endStr = "";
		if(nextRoadName.endsWith("方向") || nextRoadName.endsWith("行驶"))
		{
			if(nextRoadName.endsWith("方向"))
				endStr = "方向";
			else
				endStr = "行驶";
		}
		SpannableStringBuilder ssb = new SpannableStringBuilder(nextRoadName);
		ssb.setSpan(new ForegroundColorSpan(color), 0, specileStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		if(!CldRouteUtil.isEmpty(endStr)) {
			ssb.setSpan(new ForegroundColorSpan(color), nextRoadName.indexOf(endStr), nextRoadName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		ssb.setSpan(new StyleSpan(Typeface.BOLD), specileStr.length(),
				CldRouteUtil.isEmpty(endStr) ? nextRoadName.length() : nextRoadName.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		pLabel.setText(ssb);
	}

	/***
	 * 画半屏JV进度图
	 * 
	 * @param in_pGDInfo
	 */
	public static void drawHalfJVProgress(HFModeWidget pobjMode,HPGuidanceAPI.HPGDInfo in_pGDInfo, boolean isFull) {
		// The bar maximum is the first pin's total length and the progress is the part already
		// covered: total 800 and remaining 300 give 500. isFull picks the landscape full JV bar.
		// Expects the JV to have at least one pin.
		HFProgressWidget pProgress = (HFProgressWidget) CldModeUtils.findWidgetById(pobjMode,
				isFull ? 11044 : 11034);

		if (pProgress != null) {
			pProgress.setMaxProgress(in_pGDInfo.getJv().getPinInfo(0).getTotalLength());
			pProgress.setProgress(in_pGDInfo.getJv().getPinInfo(0).getTotalLength()
					- in_pGDInfo.getJv().getPinInfo(0).getRemLength());
		}
	}

	/**
	 * a1与a5 JV过滤IC/JC/SA方法.重置诱导JVpin数据
	 */
	private void filterNoNameICJCSA(HPGuidanceAPI.HPGDInfo gdInfo) {
		// Compacts the JV's pins in place. It keeps pins with a non-empty first name whose HW type
		// is 1 or whose voice hint is non-zero, plus any pin of SPGP type 1 or 2, in their
		// original order. Kept pins are copied into slots 0, 1 and so on, and the count is cut;
		// e.g. keeping pins 1 and 3 of 4 writes them to slots 0 and 1 and sets the count to 2.
		HPGuidanceAPI.HPGDJV hpJv = gdInfo.getJv();
		if (hpJv != null) {
			ArrayList<HPGuidanceAPI.HPGDPinInfo> SAICJCPinInfoLst = new ArrayList<HPGuidanceAPI.HPGDPinInfo>();
			for (int i = 0; i < hpJv.getNumber(); i++) {
				HPGuidanceAPI.HPGDPinInfo guidePoint = hpJv.getPinInfo(i);
				if (!TextUtils.isEmpty(guidePoint.getName1())
						&& (guidePoint.getHWGPType() == 1||guidePoint.getVoiceHint()!=0)) {
					SAICJCPinInfoLst.add(guidePoint);
				} else if (guidePoint.getSPGPType() == 1 || guidePoint.getSPGPType() == 2) {
					SAICJCPinInfoLst.add(guidePoint);
				}
			}

			for (int i = 0; i < SAICJCPinInfoLst.size(); i++) {
				hpJv.setPinInfo(i, SAICJCPinInfoLst.get(i));
			}
			hpJv.setNumber(SAICJCPinInfoLst.size());
		}
	}
	
	/**
	 * Shows the city layer and label with the current city when CldUiGuideUtil allows it,
	 * otherwise hides both; returns without drawing if the mode or either widget is missing.
	 */
	public static void drawCityName(HFModeWidget pobjMode){
		if (pobjMode == null) {
			return;
		}
		HFLayerWidget mLayCity = (HFLayerWidget)pobjMode.findLayerById(11026);
		HFLabelWidget mLblCity = (HFLabelWidget)pobjMode.findWidgetById(11025);
		if (mLblCity == null || mLayCity == null) {
			return;
		} 
		if (CldUiGuideUtil.isShowCityName()) {
			mLayCity.setVisibility(View.VISIBLE);
			mLblCity.setText(CldUiGuideUtil.getmCurrentCity());
			mLblCity.setVisibility(View.VISIBLE);
		}else {
			mLayCity.setVisibility(View.GONE);
			mLblCity.setVisibility(View.GONE);
		}
	}
	
	/***
	 * 画常规的引导界面(高速上同时画服务区)
	 * 
	 * @param gdInfo
	 */
	public void drawNormalGuideInfo(HPGuidanceAPI.HPGDInfo gdInfo) {
		// Normal panel order: satellite count, next-cross distance, arrow, road name, remaining
		// distance and time for A1, then the mute icon; service areas are added only on a highway.
		if (pobjMode == null) {
			return;
		} else {
			String curModeName = pobjMode.getName();
			if (gdInfo != null && curModeName != null) {
				    drawNormalStart();	
					// 下一路口距离
					drawNexCrossDistance(0, pobjMode,gdInfo);
					// 方向
					drawNormalDirection(0, pobjMode, gdInfo);
					// 下一路口道路
					drawNextCrossRoadName(0, pobjMode, gdInfo, false);
					if(curModeName.equals("A1")){
						//剩余时间与距离
						drawRemainDistanceAndTime(pobjMode, gdInfo);
					}
					drawNormalMuitImg(pobjMode);
				
				HPLocAPI locApi = CldNvBaseEnv.getHpSysEnv().getLocAPI();
				if (locApi == null) {
					return;
				} else {
					boolean isHighWay = locApi.isHighWay();
					if (isHighWay) {
						// 画高速服务区
						drawHighWayService(gdInfo);
					}
				}
			}
		}
	}
	
	/**
	 * A4 with a JV picture uses widget 11004, other cases use imgMute. The icon shows 41130 when
	 * isMult holds, 41140 when isBluetoothConnect holds, and is hidden otherwise.
	 */
	public static void drawNormalMuitImg(HFModeWidget pobjMode){
		HFImageWidget img_mult =null;
		if(CldGuide.isDisplayJvPic() && pobjMode.getName().equals("A4")){
			img_mult =  (HFImageWidget)pobjMode.findWidgetById(11004);
		}else{
			img_mult =   (HFImageWidget)pobjMode.findWidgetById(11003);
		}
		
		if(img_mult != null){
			if(isMult()){
				img_mult.setVisibility(View.VISIBLE);
				CldModeUtils.setWidgetDrawable(img_mult, 41130);
			}else if(isBluetoothConnect()){
				img_mult.setVisibility(View.VISIBLE);
				CldModeUtils.setWidgetDrawable(img_mult, 41140);
			}else{
				img_mult.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * True only when CldGuideUtils.getStarNum() is non-zero and either the mute setting is on or
	 * the music stream volume is 0; a zero count returns false without checking the volume.
	 */
	public static boolean isMult(){
		boolean result = false;
		if(CldGuideUtils.getStarNum() != 0){
			if(CldNvSetting.isMute()){
				result = true;
			}else{
				AudioManager audioManager = (AudioManager) HFModesManager.getContext().getSystemService(Context.AUDIO_SERVICE);
				int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				if (current == 0) {
					result = true;
				}
			}
			
		}
		
		return result;
	}
	public static boolean isBluetoothConnect(){
		boolean result = false;
		return result;
	}
	/***
	 * 画全屏JV引导界面
	 * 
	 * @param gdInfo
	 */
	public void drawFullJVGuideInfo(HPGuidanceAPI.HPGDInfo gdInfo) {
		if (pobjMode == null) {
			return;
		} else {
			// The full JV panel draws distance, arrow, name and the landscape progress bar, all as
			// panel type 2.
			String curModeName = pobjMode.getName();
			if (gdInfo != null && curModeName != null) {
				// 距离
				drawNexCrossDistance(2, pobjMode,gdInfo);
				// 方向
				drawNormalDirection(2, pobjMode, gdInfo);
				// 下一路口道路
				drawNextCrossRoadName(2, pobjMode, gdInfo, false);
				// 进度
				drawHalfJVProgress(pobjMode, gdInfo, true);
			}
		}
	}

	/***
	 * 画半屏JV的界面
	 * 
	 * @param gdInfo
	 */
	public void drawHalfJVGuideInfo(HPGuidanceAPI.HPGDInfo gdInfo) {
		if (pobjMode == null) {
			return;
		} else {
			// The half JV panel works as panel type 1 and adds the remaining distance and time for
			// A1.
			String curModeName = pobjMode.getName();
			if (gdInfo != null && curModeName != null) {
				// 距离
				drawNexCrossDistance(1, pobjMode,gdInfo);
				// 方向
				drawNormalDirection(1, pobjMode, gdInfo);
				// 下一路口道路
				drawNextCrossRoadName(1, pobjMode, gdInfo, false);
				// 进度
				drawHalfJVProgress(pobjMode, gdInfo, false);
				if(curModeName.equals("A1")){
					//剩余时间与距离
					drawRemainDistanceAndTime(pobjMode, gdInfo);
				}
			}
		}
	}

	/**
	 * Locate spinner created by initGpsLocAni; it stays null when the constructor saw a valid GPS.
	 */
	private  RotateAnimation gpsLocAni;

	/**
	 * Restarts the spinner from the beginning by clearing it and starting it again; with no
	 * spinner it only clears the arrow's animation.
	 */
	public void resetGpsAni() {
		if (gpsLcoBar != null) {
			((ImageView) gpsLcoBar.getObject()).clearAnimation();
			if (gpsLocAni != null) {
				((ImageView) gpsLcoBar.getObject()).startAnimation(gpsLocAni);
			}
		}
	}

	/**
	 * Puts the panel into the unlocated look: layInformation visible, distance and road labels
	 * hidden, and lblOpen and lblPosition shown. The arrow spins 0 to 359 degrees about its centre
	 * every 1.2 seconds, repeating forever at linear speed, until drawGuide clears it.
	 */
	private void initGpsLocAni() {
		CldModeUtils.setLayerVisible(pobjMode, 5000, true);

		CldModeUtils.setWidgetVisible(pobjMode, 11005, false);
		CldModeUtils.setWidgetVisible(pobjMode, 11007, false);
		CldModeUtils.setWidgetVisible(pobjMode, 11010, true);
		CldModeUtils.setWidgetVisible(pobjMode, 11011, true);
		CldModeUtils.setWidgetVisible(pobjMode, 11011, true);

		if (gpsLcoBar != null) {
			HFDynamicDrawable bar = new HFDynamicDrawable(gpsLcoBar,9750,false,null);
			gpsLcoBar.setImageDrawable(bar);
			gpsLocAni = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			gpsLocAni.setDuration(1200);// 设置动画持续时间
			gpsLocAni.setRepeatCount(Animation.INFINITE);// 设置重复次数
			gpsLocAni.setRepeatMode(Animation.RESTART);
			gpsLocAni.setFillAfter(true);
			gpsLocAni.setInterpolator(new LinearInterpolator());
			((ImageView) gpsLcoBar.getObject()).startAnimation(gpsLocAni);
		}

	}

	
	/***
	 * 画未定位的界面
	 */
	public void drawUnLoc(HFModeWidget pobjMode,HPGuidanceAPI.HPGDInfo gdInfo) {
		// Drawn while A1 waits for its first fix: satellite count, remaining distance and time in
		// portrait, and the mute icon.
		if (gdInfo != null) {
			drawNormalStart();
			
			if(CldModeUtils.isPortraitScreen()){
			drawRemainDistanceAndTime(pobjMode , gdInfo);
			}

			drawNormalMuitImg(pobjMode);
		}
	}

	private void autoChangeScal() {
	}
	
	/***
	 * 画所有的引导界面
	 */
	public void drawGuide() {
		// Fetches fresh guidance info on each call, so the glint loop and onCtrlClick redraw from
		// current data; returns early without a mode, info, mode name or JV.
		HPGuidanceAPI.HPGDInfo  gdInfo = CldGuide.getGdInfo(false);
		if (pobjMode == null) {
			return;
		}
		String curModeName = pobjMode.getName();
		if (gdInfo == null || curModeName == null) {
			return;
		}

		HPGuidanceAPI.HPGDJV jvInfo = gdInfo.getJv();
		if (jvInfo == null) {
			return;
		}

		if (curModeName.equals("A1")) {
			// Before its first fix, A1 stops the animation once GPS becomes valid but still draws
			// the unlocated look on this call; the full panel starts on the next call.
			if (!CldGuideRecord.getInStance().isLocFInish()) {
				if (CldLocator.isGpsValid()) {
					if (gpsLcoBar != null) {
						((ImageView) gpsLcoBar.getObject()).clearAnimation();
						((ImageView) gpsLcoBar.getObject()).invalidate();
					}
					CldGuideRecord.getInStance().setLocFInish(true);
				}
				drawUnLoc(pobjMode, gdInfo);
				return;
			} else {
				if (gpsLcoBar != null) {
					((ImageView) gpsLcoBar.getObject()).clearAnimation();
				}
			}
		}

		// Landscape shows imgDirection, which initControls hid, and hides imgDirection1.
		if (!CldModeUtils.isPortraitScreen()) {
			CldModeUtils.setWidgetVisible(pobjMode, 11000, true);
		}

		if (!CldModeUtils.isPortraitScreen()) {
			CldModeUtils.setWidgetVisible(pobjMode, 11002, false);
		}

			// updateGuideUi runs before the panel branch, so layer visibility and lane bounds
			// match the JV state the panel is drawn for.
			updateGuideUi(gdInfo);
		
		if(CldGuide.isDisplayJvPic()){ 
			// Landscape with JV type 3 uses the full JV panel and hides both lane layers, which
			// updateGuideUi may have shown.
			if(!CldModeUtils.isPortraitScreen() && gdInfo.getJv().getType() == 3){//横屏全屏JV
				CldModeUtils.setLayerVisible(pobjMode, 5004, false);
				CldModeUtils.setLayerVisible(pobjMode, 5006, false);
				drawFullJVGuideInfo(gdInfo);
			}else{//半屏JV
				drawHalfJVGuideInfo(gdInfo);
			}
		}else{//常规引导点
			drawNormalGuideInfo(gdInfo);
		}

		// The city label and interval camera are refreshed on every path past the early returns,
		// whichever panel was drawn.
		drawCityName(pobjMode);//城市播报条
		drawRegionSpeedLimitCamra(pobjMode, gdInfo);
	}

	/*************************************** 扩屏JV相关 ****************************************/

	public boolean isFullJV(HPGuidanceAPI.HPGDInfo gdInfo) {
		// True only in landscape with JV type 3; null info gives false.
		boolean isFull = false;

		if (gdInfo != null) {
			// 横屏展开JV
			if (!CldModeUtils.isPortraitScreen() && gdInfo.getJv().getType() == 3) {
				isFull = true;
			}
		}
		return isFull;
	}

	/**
	 * Plays the turn warning at most once per guide point. A new first pin re-arms it; SPGP types
	 * 1 and 2 and directions 7 and 0 disarm it without sound; otherwise it plays once the point is
	 * within 50 and GPS is valid.
	 */
	private void playTurnWarning(HPGuidanceAPI.HPGDJV jvInfo) {
		HPGuidanceAPI.HPGDPinInfo curGuidepoint = jvInfo.getPinInfo(0);
		if (CldGuideUtils.isDifferentGuidePoint(lastGuidePoint, curGuidepoint)) {
			isNeedPlayTurnVoice = true;
			lastGuidePoint = curGuidepoint;
		}

		if (isNeedPlayTurnVoice) {
			int spGpType = curGuidepoint.getSPGPType();
			if (spGpType == 1 || spGpType == 2 || jvInfo.getDirection() == 7 || jvInfo.getDirection() == 0) {
				isNeedPlayTurnVoice = false;
			} else {
				if (curGuidepoint.getRemLength() <= 50 && CldLocator.isGpsValid()) {// 50米内播放语音
					CldModeUtils.playWarningVoice();
					isNeedPlayTurnVoice = false;
				}
			}

		}
	}

	/*************************************** *end* ****************************************/

	// ***********************************导航期间自动搜索加油站***************************

	private static int AUTO_SEARCH_GAS_GAP = 15000;

	/**
	 * Runs a near-route search each time the driven distance on a planned route passes the next
	 * multiple of 15000: count 0 triggers above 0, count 1 above 15000 and count 2 above 30000.
	 * The count is kept in CldGuideRecord rather than in this object.
	 */
	private void autoSearchNRGas(HPGuidanceAPI.HPGDInfo gdInfo) {
		int autoSearchGasCount = CldGuideRecord.getInStance().getAutoSearchGasCount();
		if (CldRoute.isPlannedRoute()
				&& CldDriveAchievement.getInstance().getDriveDistance() > AUTO_SEARCH_GAS_GAP * autoSearchGasCount) {
			autoSearchGasCount++;
			CldGuideRecord.getInStance().setAutoSearchGasCount(autoSearchGasCount);
			CldNRPoiSearchUtil.searchNearRoute(1013, false);
		}
	}

	// *************************************end**************************************

	private void setHighWayNameText(int widgetID, HPGuidanceAPI.HPGDPinInfo pointDetail) {
		// The name text is name1, or name1;name2 when a second name exists; the label is made
		// visible as it is filled.
		HFLabelWidget pLabel = (HFLabelWidget) CldModeUtils.findWidgetById(pobjMode, widgetID);
		if (pLabel != null) {
			String nameText = "";
			if (!TextUtils.isEmpty(pointDetail.getName2())) {
				nameText = pointDetail.getName1() + ";" + pointDetail.getName2();
			} else {
				nameText = pointDetail.getName1();
			}

			pLabel.setVisible(true);
			pLabel.setText(nameText);
		}
	}

	private void setHighWayDistanceText(int widgetID, HPGuidanceAPI.HPGDPinInfo pointDetail) {
		HFLabelWidget pLabel = (HFLabelWidget) CldModeUtils.findWidgetById(pobjMode, widgetID);
		if (pLabel != null) {
			String nameText = CldDataFromat.meterDis2String(pointDetail.getRemLength(), true, true);
			pLabel.setVisible(true);
			pLabel.setText(nameText);
		}
	}

	/**
	 * Combines the formatted distance and the name, joined by three spaces, into one label, using
	 * the same name rule as setHighWayNameText.
	 */
	private void setHighWayDistanceAndName(int widgetID, HPGuidanceAPI.HPGDPinInfo pointDetail) {
		HFLabelWidget pLabel = (HFLabelWidget) CldModeUtils.findWidgetById(pobjMode, widgetID);
		if (pLabel != null) {
			String disText = CldDataFromat.meterDis2String(pointDetail.getRemLength(), true, true);
			String nameText = "";

			if (!TextUtils.isEmpty(pointDetail.getName2())) {
				nameText = pointDetail.getName1() + ";" + pointDetail.getName2();
			} else {
				nameText = pointDetail.getName1();
			}
			String content = disText + "   " + nameText;
			pLabel.setVisible(true);
			pLabel.setText(content);
		}
	}
	
/**
 * Callback for onCtrlClick; it receives -1 when the click had no sender.
 */
public static interface onGuideUiClickListener{
	public void onFinish(int code);
}

}
