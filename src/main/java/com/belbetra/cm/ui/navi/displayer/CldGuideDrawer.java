/*
 * Static helpers that fill the navigation guidance screen from a guidance snapshot (HPGDInfo) and
 * GPS state: turn and roundabout icons, next-road name and distance, remaining distance and time,
 * service areas, a region speed-camera layer, satellite count, speed and status icons. Most
 * methods find widgets by numeric id or name in the given HFModeWidget and write text, spans or
 * drawable ids into them. Remaining distance and time text is posted to the UI thread. Choices
 * depend on orientation, mode name and whether a JV picture is shown. Static fields keep the
 * latest region camera with its end points, and a cache of the last roundabout drawable.
 */
package com.belbetra.cm.ui.navi.displayer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFDynamicDrawable;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFProgressWidget;

import com.belbetra.cm.ui.bluetooth.utils.CldBluetoothApi;
import com.belbetra.cm.ui.navi.util.CldGuideRecord;
import com.belbetra.cm.ui.navi.util.CldGuideUtils;
import com.belbetra.cm.ui.navi.util.CldUiGuideUtil;
import com.belbetra.cm.util.CldDataFromat;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.guide.simulate.CldSimulate;
import com.belbetra.nv.guide.simulate.SimulateSpeedLevel;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.setting.CldNvSetting;

import hmi.packages.HPDefine;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPLocAPI;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no instance state: the two instance methods, drawHalfJVStart and isFullJV, use only
 * statics and their arguments, so any instance behaves the same.
 */
public class CldGuideDrawer {
	/**
	 * Threshold at or below which drawNormalDirection switches to the arrival-style icon; the test
	 * is inclusive, so a remaining length of exactly 500 already counts as arriving.
	 */
	public static final int ARRIVESPGUIDEPOINTLIMIT = 500;

	static final boolean CATCH_SWITCH_OF_OFF = true;
	/**
	 * Latest region speed-limit camera, stored by drawRegionSpeedLimitCamra on every call (null
	 * when there is none) and read by other code through getRegionCamera.
	 */
	static HPGuidanceAPI.HPGDPinExInfo regionCamera;
	/**
	 * Start point of the region camera, filled from guidance pin-ex index 1 while the region layer
	 * is found and a camera exists.
	 */
	static HPDefine.HPWPoint regionCameraStart;
	/**
	 * End point of the region camera, filled from guidance pin-ex index 2;
	 * drawRegionSpeedLimitCamra also returns the id from that same lookup.
	 */
	static HPDefine.HPWPoint regionCameraEnd;
	/**
	 * Widget that last received a built roundabout drawable; together with the two fields below it
	 * forms the cache key checked in showRoundaboutImage.
	 */
	static HFImageWidget mLastImageWidget;
	static Drawable mLastRoundaboutDrawable;

	/**
	 * Copied field by field rather than replaced, so the cached coordinates never alias a point
	 * object owned by the guidance data.
	 */
	static HPDefine.HPWPoint mLastRoundaboutPoint = new HPDefine.HPWPoint();

	/**
	 * District id seen when the roundabout drawable was last built; 0 means not yet read, and
	 * showRoundaboutImage seeds it on its first call.
	 */
	static int mLastDistrictId = 0;

	/**
	 * 绘制高速服务点信息
	 * 
	 * @param w
	 * @param info
	 */
	public static void drawHighWayService(HFModeWidget w, HPGuidanceAPI.HPGDInfo info) {
		// Only the first one or two entries of this list are ever displayed; any further service
		// points are ignored.
		ArrayList<HPGuidanceAPI.HPGDPinInfo> mSPList = CldGuideUtils.getServiceList(info);

		int Si = mSPList.size();
		CldLog.i("GD", "SANum" + Si);
		boolean isPortrait = CldModeUtils.isPortraitScreen();
		// With no service points the whole service layer is hidden and no label is touched, so
		// stale text is simply left invisible.
		if (Si <= 0) {
			CldModeUtils.setLayerVisible(w, 5002, false);
			return;
		}
		// 总Layer服务区信息是否绘制
		CldModeUtils.setLayerVisible(w, 5002, true);
		// 单个服务区站点显示
		CldModeUtils.setWidgetVisible(w, 11058, 1 == Si ? true : false);
		// 服务区站点1，2显示
		if (isPortrait) {
			CldModeUtils.setWidgetVisible(w, 11055, 1 < Si ? true : false);
			CldModeUtils.setWidgetVisible(w, 11057, 1 < Si ? true : false);
		}
		CldModeUtils.setWidgetVisible(w, 11054, 1 < Si ? true : false);
		CldModeUtils.setWidgetVisible(w, 11056, 1 < Si ? true : false);
		// One service point goes into the single combined label. With two or more, portrait splits
		// name and distance into separate labels, while landscape puts distance and name together
		// on one label per point.
		if (1 == Si) {
			setHighWayDistanceAndName(w, 11058, mSPList.get(0));
		} else {
			if (isPortrait) {
				setHighWayNameText(w, 11055, mSPList.get(0));
				setHighWayDistanceText(w, 11054, mSPList.get(0));
				setHighWayDistanceText(w, 11056, mSPList.get(1));
				setHighWayNameText(w, 11057, mSPList.get(1));
			} else {
				setHighWayDistanceAndName(w, 11054, mSPList.get(0));
				setHighWayDistanceAndName(w, 11056, mSPList.get(1));
			}
		}
	}

	/**
	 * 绘制起点星数
	 * 
	 * @param lbl
	 * @param image
	 */
	public static void drawStart(HFLabelWidget lbl, HFImageWidget image) {
		// Read before the null check on lbl so the same snapshot decides both the icon and the
		// count shown.
		CldLocator.GPSInfo gpsInfo = CldLocator.getGpsInfo();
		boolean isPortrait = CldModeUtils.isPortraitScreen();
		if (lbl != null) {
			// No valid fix, or no GPS info, shows a count of 0 with the same icon that weak
			// reception uses.
			if (!CldLocator.isGpsValid() || gpsInfo == null) {
				image.setImageDrawable(new HFDynamicDrawable(image, 9760,
						false, null));
				((TextView) lbl.getObject()).setTextColor(isPortrait ? Color.parseColor("#95ccb5") : Color.rgb(144,
						33, 33));
				lbl.setText("0");
			} else {
				// Six or more satellites selects the good-signal icon and colour; 1 to 5 keeps the
				// weak icon but, in portrait, uses white text like the good case.
				if (gpsInfo.iSatNum >= 6) {
					((TextView) lbl.getObject()).setTextColor(isPortrait ? Color.parseColor("#ffffff") : Color.rgb(42,
							116, 84));
					image.setImageDrawable(new HFDynamicDrawable(image, 41000,
							false, null));
				} else {
					((TextView) lbl.getObject()).setTextColor(isPortrait ? Color.parseColor("#ffffff") : Color.rgb(144,
							33, 33));
					image.setImageDrawable(new HFDynamicDrawable(image, 9760,
							false, null));
				}
				lbl.setText(gpsInfo.iSatNum + "");
			}

		}
	}

	/**
	 * When isForegroundOrBackground is false the resource goes in as the foreground drawable. When
	 * true it becomes the view background and the foreground is cleared, so only the background
	 * shows. drawNormalDirection uses the second form for odd blink phases.
	 */
	private static void drawDirection(HFImageWidget w, int drawableResID, boolean isForegroundOrBackground) {
		// A resource id of -1 means no picture, so the widget is left unchanged.
		if (null == w || drawableResID == -1) {
			return;
		}
		if (!isForegroundOrBackground) {
			CldModeUtils.setWidgetDrawable(w, drawableResID);
		} else {
			// A missing resource is only logged, which leaves the previous background and image in
			// place.
			try {
				((ImageView) w.getObject()).setBackgroundResource(drawableResID);

				((ImageView) w.getObject()).setImageDrawable(null);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Builds one styled string of remaining distance and time for a single label. Digits are
	 * enlarged with scaled size-38 spans found by searching for the unit text. It assumes dis
	 * contains either the metre or the kilometre unit, since the first span ends at indexOf of
	 * that unit.
	 */
	public static void drawDistanceAndTime(HFModeWidget w, HPGuidanceAPI.HPGDInfo info, HFLabelWidget pLabel) {

		if (pLabel != null) {

			HPDefine.HPLongResult remainDis = new HPDefine.HPLongResult();
			HPDefine.HPLongResult remainTime = new HPDefine.HPLongResult();
			CldGuide.getRemainDistanceAndTime(-1, remainDis, remainTime);
			String time = CldGuideUtils.getFormatRemainTime(info, remainDis, remainTime);
			String dis = CldGuideUtils.getFormatRemainDis(info, remainDis);

			// Two spaces separate distance from time. Every time-related span below starts at
			// dis.length(), so it also covers these spaces.
			String disMsg = dis + "  " + time;
			String unitPartWithoutTime = "米";

			// The metre unit is the default; when the kilometre unit appears it is used instead,
			// so the first span stops before the kilometre text.
			if (dis.contains("公里")) {
				unitPartWithoutTime = "公里";
			} 
			final SpannableStringBuilder mStyleBuilderWithTime = new SpannableStringBuilder(disMsg);

			mStyleBuilderWithTime.setSpan(new AbsoluteSizeSpan(CldModeUtils.getScaleTextSize(38)), 1,
					disMsg.indexOf(unitPartWithoutTime), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// 设置小时的Span文字大小
			if (time.contains("小时")) {
				// Example: dis "12公里" and time "1小时5分钟" give disMsg "12公里  1小时5分钟". The hour span
				// runs from 4 to 7 (the spaces and "1"), and the minute span from 9 (hour index
				// plus its two characters) to 10, covering "5".
				mStyleBuilderWithTime.setSpan(new AbsoluteSizeSpan(CldModeUtils.getScaleTextSize(38)),
						dis.length(), disMsg.indexOf("小时"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// 设置分钟的Span文字大小
				if (time.contains("分钟")) {
					mStyleBuilderWithTime.setSpan(new AbsoluteSizeSpan(CldModeUtils.getScaleTextSize(38)),
							disMsg.indexOf("小时") + 2, disMsg.indexOf("分钟"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				// 设置分钟的Span文字大小
			} else if (time.contains("分钟")) {
				mStyleBuilderWithTime.setSpan(new AbsoluteSizeSpan(CldModeUtils.getScaleTextSize(38)),
						dis.length(), disMsg.indexOf("分钟"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else if (time.contains("到达")) {
				mStyleBuilderWithTime.setSpan(new AbsoluteSizeSpan(CldModeUtils.getScaleTextSize(38)),
						dis.length(), disMsg.indexOf("到达"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			((FragmentActivity) HFModesManager.getContext()).runOnUiThread(new Runnable() {

				// Posting through the mode manager's context needs that context to be a
				// FragmentActivity; the builder is final so this Runnable can capture it.
				@Override
				public void run() {
					pLabel.setText(mStyleBuilderWithTime);

				}
			});
		}
	}

	/**
	 * 出起点信息
	 * 
	 * @param w
	 */
	public static void drawNormalStart(HFModeWidget w) {
		// Uses the normal-state satellite widgets; drawHalfJVStart differs only in the label id it
		// reads.
		HFLabelWidget pLabel = (HFLabelWidget) CldModeUtils.findWidgetById(w, 11014);
		HFImageWidget pimage = (HFImageWidget) CldModeUtils.findWidgetById(w, 11013);

		if (pLabel != null) {
			drawStart(pLabel, pimage);
		}

	}

	/**
	 * 绘制道路名
	 * 
	 * @param index
	 *            0绘制下一道路名称，其他绘制JV道路名称
	 * @param w
	 * @param info
	 */
	public static void drawNextCrossRoadName(int index, HFModeWidget w, HPGuidanceAPI.HPGDInfo info, boolean isFullJV) {
		// isName is true, so this receives the slot getRoadNameOrDisLable keeps in pRoadDisLabel;
		// with index 0 that slot may be a name label after the swaps in that method.
		HFLabelWidget pLabel = getRoadNameOrDisLable(index, true, info, w);
		String turnName;
		if (pLabel == null)
			return;
		if (index == 0) {
			turnName = CldGuideUtils.getNextRoadName(info, isFullJV);
			// The A4 mode shows plain text. Other modes go through drawCrossRoadName, which adds
			// the muted prefix and suffix colours and bolds the middle.
			if (w.getName().equals("A4")) {
				pLabel.setText(turnName);
			} else {
				drawCrossRoadName(pLabel, turnName);
			}
		} else {
			// Any index other than 0 takes the JV path, which reads pin 0 of the JV; that pin is
			// expected to exist.
			HPGuidanceAPI.HPGDJV jvinfo = info.getJv();
			CldLog.i("JV", "jvInfo.getType():" + jvinfo.eType);
			turnName = CldGuideUtils.getJvNextRoadName(info);
			String direction = CldGuideUtils.getNextEnterTip(info);
			// Road number of the first JV pin. It is dropped below when it would repeat the start
			// of the road name.
			String roadNo = info.getJv().getPinInfo(0).uiRoadNo;
			if (w.getName().equals("A4")) {
				boolean isToward = direction.startsWith("往");
				pLabel.setText(isToward ? turnName + " 方向" : turnName);
				return;
			}
			// Drops the number when its second character equals the first character of the name.
			// For example, a number "X1" with a name starting "1" is dropped.
			if (!TextUtils.isEmpty(roadNo)) {
				if (roadNo.length() > 1) {
					if (roadNo.charAt(1) == turnName.charAt(0)) {
						roadNo = null;
					}
				}
			}
			// Also drops the number when the name already begins with it, e.g. number "S12" and
			// name "S12 Expressway".
			if (TextUtils.isEmpty(roadNo) || !turnName.startsWith(roadNo)) {
			} else {
				roadNo = null;
			}
			// Result is the entry tip, a space, then the number (if kept) glued directly to the
			// name.
			turnName = direction + " " + (!TextUtils.isEmpty(roadNo) ? roadNo + turnName : turnName);
			HPGuidanceAPI.HPGDPinInfo pinInfo = jvinfo.getPinInfo(0);
			// The direction suffix needs both the leading toward-word and a positive
			// blDirectionName on the pin. Otherwise the driving suffix is added only when the car
			// is still on the current road.
			if (turnName.startsWith("往") && pinInfo.blDirectionName > 0) {
				turnName = turnName + " 方向";
			} else if (CldGuideUtils.isInCurrentRoad(info)) {
				turnName = turnName + " 行驶";
			}
			drawCrossRoadName(pLabel, turnName);
		}

	}

	/**
	 * Returns the label to write into and, for index 0 outside A4, also sets which of the five
	 * labels are visible. Despite the parameter name, isName true returns the pRoadDisLabel slot
	 * and false returns pRoadNameLabel. Callers pass true to write a road name and false to write
	 * a distance.
	 */
	public static HFLabelWidget getRoadNameOrDisLable(int index, boolean isName, HPGuidanceAPI.HPGDInfo info,
			HFModeWidget w) {
		if (w == null) {
			return null;
		}
		HFLabelWidget pRoadDisLabel = null;
		HFLabelWidget pRoadNameLabel = null;
		// Both flags come from the same info, so the visibility set below matches what the callers
		// later draw.
		boolean isLastSix = CldGuideUtils.isLastSix(info);
		boolean isUseJvPic = CldGuideUtils.isShowAlong(info);
		if (index == 0) {
			pRoadDisLabel = (HFLabelWidget) CldModeUtils.findWidgetById(w, 11009);
			pRoadNameLabel = (HFLabelWidget) CldModeUtils.findWidgetById(w,
					11008);
			HFLabelWidget pNameInTheLastLabel = (HFLabelWidget) CldModeUtils.findWidgetById(w,
					11005);
			HFLabelWidget pNameLabelWithPic = (HFLabelWidget) CldModeUtils.findWidgetById(w,
					11010);
			// In A4 the widgets' visibility is left alone. The slots are swapped only when no JV
			// picture is used; otherwise the default ids stay.
			if (CldModeUtils.isCurrentMode("A4")) {
				if (!isUseJvPic) {
					pRoadDisLabel = pRoadNameLabel;
					pRoadNameLabel = pNameInTheLastLabel;
				}
			} else {
				HFLabelWidget pDisLabelWithPic = (HFLabelWidget) CldModeUtils.findWidgetById(w,
						11006);
				// In the last-six state only the picture distance label stays visible. The other
				// slot becomes null, so drawNexCrossDistance returns early and writes nothing.
				if (isLastSix) {
					CldModeUtils.setWidgetVisible(false, pRoadDisLabel, pNameLabelWithPic, pRoadNameLabel,
							pNameInTheLastLabel);
					CldModeUtils.setWidgetVisible(true, pDisLabelWithPic);
					pRoadNameLabel = null;
					pRoadDisLabel = pDisLabelWithPic;
				} else if (isUseJvPic) {
					CldModeUtils.setWidgetVisible(true, pRoadDisLabel, pNameLabelWithPic);
					CldModeUtils.setWidgetVisible(false, pRoadNameLabel, pNameInTheLastLabel, pDisLabelWithPic);
					pRoadNameLabel = pNameLabelWithPic;
				} else {
					// Default layout: the distance slot points at 11008 and the other slot at
					// 11005, matching the two labels made visible here.
					CldModeUtils.setWidgetVisible(false, pRoadDisLabel, pNameLabelWithPic, pDisLabelWithPic);
					CldModeUtils.setWidgetVisible(true, pRoadNameLabel, pNameInTheLastLabel);
					pRoadDisLabel = pRoadNameLabel;
					pRoadNameLabel = pNameInTheLastLabel;
				}
			}

		} else if (index == 1) {

			// Index 1 uses one fixed pair of ids in every orientation and makes no visibility
			// change.
			pRoadDisLabel = (HFLabelWidget) CldModeUtils.findWidgetById(w, 11039);
			pRoadNameLabel = (HFLabelWidget) CldModeUtils.findWidgetById(w, 11040);
		} else if (index == 2) {
			// Index 2 reuses the index-1 label in portrait but has its own label in landscape; the
			// second slot is shared by both orientations.
			pRoadDisLabel = CldModeUtils.isPortraitScreen() ? (HFLabelWidget) CldModeUtils.findWidgetById(w,
					11039) : (HFLabelWidget) CldModeUtils.findWidgetById(w,
					11049);
			pRoadNameLabel = (HFLabelWidget) CldModeUtils.findWidgetById(w,
					11050);
		}

		// Any index other than 0, 1 or 2 leaves both slots null, so the callers return without
		// drawing.
		return isName ? pRoadDisLabel : pRoadNameLabel;
	}

	/**
	 * Writes the next-crossing distance into the label from getRoadNameOrDisLable with isName
	 * false. It returns without drawing when there is no label or no JV.
	 */
	public static void drawNexCrossDistance(int index, HFModeWidget w, HPGuidanceAPI.HPGDInfo info) {
		HFLabelWidget pRoadDisLabel = getRoadNameOrDisLable(index, false, info, w);
		if (pRoadDisLabel == null) {
			return;
		}
		HPGuidanceAPI.HPGDJV jv = info.getJv();
		if (jv == null)
			return;
		if (pRoadDisLabel != null) {
			String dis = CldGuideUtils.getNextRoadDis(info);
			// A4 hides the distance in the last-six state, and enlarges the whole text with a
			// scaled size-90 span when along-road display is on.
			if (CldModeUtils.isCurrentMode("A4")) {
				if (CldGuideUtils.isLastSix(info)) {
					pRoadDisLabel.setVisible(false);
				} else {
					pRoadDisLabel.setVisible(true);
					if (CldGuideUtils.isShowAlong(info)) {
						SpannableStringBuilder stype = new SpannableStringBuilder(dis);
						stype.setSpan(new AbsoluteSizeSpan(CldModeUtils.getScaleTextSize(90)), 0, 0
								+ dis.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						pRoadDisLabel.setText(stype);
					} else {
						pRoadDisLabel.setText(dis);
					}

				}

			} else {
				// A JV of type 3 selects the full-JV sizes in drawCrossDistance.
				boolean mIsFullJv = jv.eType == 3 ? true : false;
				drawCrossDistance(dis, pRoadDisLabel, mIsFullJv);

			}
		}

	}

	/**
	 * 绘制道路距离
	 * 
	 * @param dis
	 * @param isFullJV
	 */
	private static void drawCrossDistance(String dis, HFLabelWidget view, boolean isFullJV) {
		// Unit and prefix stay empty unless matched below. Empty values skip their spans and
		// change the bold range.
		String unitPart = "";
		String prefix = "";
		boolean isPortrait = CldModeUtils.isPortraitScreen();
		// The unit and prefix spans use 40, or 56 for a full JV and 36 otherwise when a JV picture
		// is shown in landscape.
		int unitSpanFontSize = 40;
		if (!isPortrait && CldGuide.isDisplayJvPic()) {
			if (isFullJV) {
				unitSpanFontSize = 56;
			} else {
				unitSpanFontSize = 36;
			}
		}
		// Only suffixes are tested, and the first match wins. "500米后" matches the first entry at
		// index 3.
		String[] unit = { "米后", "公里后", "公里" };
		for (String u : unit) {
			if (dis.endsWith(u)) {
				unitPart = u;
				break;
			}
		}
		if (dis.startsWith("行驶")) {
			prefix = "行驶";
		}
		// Portrait also resets the base text size to scaled 54, so span sizes are relative to a
		// known base.
		if (CldModeUtils.isPortraitScreen()) {
			((TextView) view.getObject()).setTextSize(TypedValue.COMPLEX_UNIT_PX, CldModeUtils.getScaleTextSize(54));
		}

		final SpannableStringBuilder dissStyle = new SpannableStringBuilder(dis);
		// For "500米后" the unit span covers indices 3 to 6.
		if (!CldRouteUtil.isEmpty(unitPart)) {
			dissStyle.setSpan(new AbsoluteSizeSpan(CldModeUtils.getScaleTextSize(unitSpanFontSize)), dis
					.indexOf(unitPart), dis.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		// The prefix colour and size span covers exactly the first two characters, the length of
		// the prefix text.
		if (!CldRouteUtil.isEmpty(prefix)) {
			int color = Color.parseColor(CldModeUtils.isPortraitScreen() ? "#b8e2d5" : "#8996a2");
			dissStyle.setSpan(new ForegroundColorSpan(color), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			dissStyle.setSpan(new AbsoluteSizeSpan(CldModeUtils.getScaleTextSize(unitSpanFontSize)), 0, 2,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		}

		// Bold runs from 0 (or 3 after a prefix) to the end, minus two characters when a unit
		// matched. For "500米后" the bold covers 0 to 4, i.e. the digits.
		dissStyle.setSpan(new StyleSpan(Typeface.BOLD), CldRouteUtil.isEmpty(prefix) ? 0 : 3,
				CldRouteUtil.isEmpty(unitPart) ? (dis.length()) : (dis.length() - 2), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		view.setText(dissStyle);
	}

	/**
	 * These accessors share the class lock, so a reader sees a value set as a whole.
	 * drawRegionSpeedLimitCamra writes through them on every call.
	 */
	public synchronized static HPGuidanceAPI.HPGDPinExInfo getRegionCamera() {
		return regionCamera;
	}

	public synchronized static void setRegionCamera(HPGuidanceAPI.HPGDPinExInfo regionCamera) {
		CldGuideDrawer.regionCamera = regionCamera;
	}

	public synchronized static HPDefine.HPWPoint getRegionCameraStart() {
		return regionCameraStart;
	}

	public synchronized static void setRegionCameraStart(HPDefine.HPWPoint regionCameraStart) {
		CldGuideDrawer.regionCameraStart = regionCameraStart;
	}

	public synchronized static HPDefine.HPWPoint getRegionCameraEnd() {
		return regionCameraEnd;
	}

	public synchronized static void setRegionCameraEnd(HPDefine.HPWPoint regionCameraEnd) {
		CldGuideDrawer.regionCameraEnd = regionCameraEnd;
	}

	/**
	 * Drops only the camera; the start and end points keep their last values.
	 */
	public static void clearGuideMarker() {
		regionCamera = null;
	}

	/**
	 * Shows "--" whenever getSpeed reports 0 or less, which includes every no-fix case.
	 */
	public static void drawCarSpeed(HFModeWidget w) {
		HFLabelWidget lblSpeed = (HFLabelWidget) CldModeUtils.findWidgetByName(w, "lblSpeed");
		if (lblSpeed != null) {
			int speed = getSpeed();
			if (speed <= 0) {
				lblSpeed.setText("--");
			} else {
				lblSpeed.setText(speed + "");
			}
		}
	}

	/**
	 * The returned speed is truncated to an int, so 59.9 shows as 59.
	 */
	public static int getSpeed() {
		if (!CldLocator.isGpsValid()) {
			return 0;
		}
		CldLocator.GPSInfo gpsInfo = CldLocator.getGpsInfo();
		int speed = 0;
		// Zero satellites is treated like no fix even when the locator reports a valid GPS.
		if (gpsInfo == null || gpsInfo.iSatNum <= 0) {
			speed = 0;
		} else {
			speed = (int) gpsInfo.dSpeed;
		}
		return speed;
	}

	/**
	 * 电子眼
	 * 
	 * @param w
	 */
	public static int drawRegionSpeedLimitCamra(HFModeWidget w, HPGuidanceAPI.HPGDInfo info) {
		// Updates the region speed-camera layer and returns the id from the end-point lookup, or
		// -1 when the layer stays hidden early or is missing.
		HPGuidanceAPI.HPGDPinExInfo camera = CldGuideUtils.getRegionSpeedLimit(info);
		HFLayerWidget regionLayer = CldModeUtils.findLayerById(w, 5008);
		// Stored before any early return, so getRegionCamera reflects this frame even when nothing
		// is drawn.
		setRegionCamera(camera);
		HFButtonWidget btnContinue = null;
		// Only mode A1 looks up the continue button; in other modes the check below never hides
		// the layer.
		if (w.getName().equals("A1")) {
			btnContinue = (HFButtonWidget) CldModeUtils.findWidgetByName(w, "btnContinue");
		}
		// No camera: the recorded remaining and total lengths drop to 0 and the layer is hidden,
		// but execution continues to the checks below.
		if (camera == null) {
			CldGuideRecord.getInStance().setmRemLength(0);
			CldGuideRecord.getInStance().setmTolLength(0);
			if (regionLayer != null)
				regionLayer.setVisible(false);
		}
		// While the continue button is visible the layer is hidden and -1 is returned; the
		// recorded lengths are not reset on this path.
		if (btnContinue != null && btnContinue.getVisible()) {
			if (regionLayer != null)
				regionLayer.setVisible(false);
			return -1;
		}
		// Map cursor mode 1 also hides the layer and returns -1.
		if (CldMapApi.getMapCursorMode() == 1) {
			if (regionLayer != null)
				regionLayer.setVisible(false);
			return -1;

		}
		if (regionLayer != null && camera != null) {
			HPGuidanceAPI guideapi = CldNvBaseEnv.getHpSysEnv().getGuidanceAPI();
			HPDefine.HPWPoint point = new HPDefine.HPWPoint();
			// Pin-ex point index 1 gives the camera start and index 2 the end. The id returned by
			// the second call becomes this method's result.
			guideapi.getPinExPointByIndex(0, 1, point);
			setRegionCameraStart(point);
			HPDefine.HPWPoint pointEnd = new HPDefine.HPWPoint();
			int cameraID = guideapi.getPinExPointByIndex(0, 2, pointEnd);
			setRegionCameraEnd(pointEnd);
			// Provisional visibility; the status check below decides again, so the final state
			// depends only on eStatus and the JV picture.
			if (camera != null && !CldGuide.isDisplayJvPic())// 没有实景图绘制jv图的情况下可显示点线面
			{
				regionLayer.setVisible(true);
			} else {
				CldGuideRecord.getInStance().setmRemLength(0);
				CldGuideRecord.getInStance().setmTolLength(0);
				regionLayer.setVisible(false);
			}
			HFImageWidget icon = (HFImageWidget) CldModeUtils.findWidgetById(w, 11034);
			if (camera != null) {
				CldLog.i("GD", "camera getCode:" + camera.lCode);
				CldLog.i("GD", "camera getStatus:" + camera.eStatus);
				// Only status 2 with no JV picture shows the layer and copies the camera's
				// remaining and total lengths into the shared record.
				if (camera.eStatus == 2 && !CldGuide.isDisplayJvPic()) {
					regionLayer.setVisible(true);
					CldGuideRecord.getInStance().setmRemLength(camera.lRemLength);
					CldGuideRecord.getInStance().setmTolLength(camera.lTotalLength);

				} else {
					regionLayer.setVisible(false);
					CldGuideRecord.getInStance().setmRemLength(0);
					CldGuideRecord.getInStance().setmTolLength(0);
					// Any other status returns here, before the speed labels and icon are updated,
					// so they keep their previous contents while hidden.
					return cameraID;
				}
				int limitSpeed = 0;
				// Project type 2 prefers lTKSpeedLimit when it is positive; otherwise lSpeedLimit
				// is used.
				if (CldNvBaseEnv.getProjectType() == 2
						&& camera.lTKSpeedLimit > 0) {
					limitSpeed = camera.lTKSpeedLimit;
				} else {
					limitSpeed = camera.lSpeedLimit;
				}

				// lSpeedLimit carries two 16-bit values. For 0x00500064 the average part is 0x50 =
				// 80, and the limit part (low 16 bits of limitSpeed, here lSpeedLimit) is 0x64 =
				// 100.
				int averSpeed = (camera.lSpeedLimit >> 16) & 0xffff;
				int camSpeed = (limitSpeed) & 0xffff;
				// A zero average falls back to the GPS average speed when a fix exists and that
				// speed is positive.
				if (averSpeed == 0 && CldLocator.isGpsValid()) {
					CldLocator.GPSInfo gpsInfo = CldLocator.getGpsInfo();
					if (gpsInfo != null) {
						if (gpsInfo.dAvgSpeed > averSpeed) {
							averSpeed = (int) gpsInfo.dAvgSpeed;
						}
					}
				}
				// In emulation the simulated speed level overrides every earlier average: SLOW
				// gives 40, NORMAL 100, FAST 180, and any other level 100.
				if (CldGuide.isInNaviEmuStatus()) {
					if (CldSimulate.getInstance().getSpeedLevel() == SimulateSpeedLevel.SLOW) {
						averSpeed = 40;
					}else if(CldSimulate.getInstance().getSpeedLevel() == SimulateSpeedLevel.NORMAL){
						averSpeed = 100;
					}else if(CldSimulate.getInstance().getSpeedLevel() == SimulateSpeedLevel.FAST){
						averSpeed = 180;
					}else{
						averSpeed = 100;
					}
				}

				CldLog.i("GD", "camera1 averSpeed" + averSpeed);
				CldLog.i("GD", "camera2 limitSpeed" + camSpeed);
				HFLabelWidget speedLable1 = (HFLabelWidget) CldModeUtils.findWidgetById(w, 11035);
				HFLabelWidget speedLable2 = (HFLabelWidget) CldModeUtils.findWidgetById(w, 11036);
				if (speedLable1 != null && speedLable2 != null) {
					// Zero or negative speeds show as "--"; both labels must exist or neither is
					// updated.
					if (averSpeed > 0) {
						speedLable1.setText(averSpeed + "");
					} else {
						speedLable1.setText("--");
					}
					if (camSpeed > 0) {
						speedLable2.setText(camSpeed + "");
					} else {
						speedLable2.setText("--");
					}
					speedLable2.setAlign(1);
				}
				// The first icon appears only when both speeds are known and the average exceeds
				// the limit. With 80 and 100 the second icon is used, and it is also used whenever
				// either speed is unknown.
				if (averSpeed > 0 && camSpeed > 0) {
					CldModeUtils
							.setWidgetDrawable(icon,
									averSpeed > camSpeed ? 41200
											: 41210);
				} else {
					CldModeUtils.setWidgetDrawable(icon, 41210);

				}
			}
			return cameraID;
		}
		return -1;
	}

	/**
	 * The three link widgets share one visibility flag; the image is set only while shown.
	 */
	public static void drawNormalLinkTurn(HFModeWidget w, HPGuidanceAPI.HPGDInfo info) {
		boolean isShow = CldUiGuideUtil.isShowLink(info);
		CldModeUtils.setWidgetVisible(w, 11031, isShow);
		CldModeUtils.setWidgetVisible(w, 11032, isShow);
		CldModeUtils.setWidgetVisible(w, 11033, isShow);
		if (isShow) {
			HFImageWidget widget = (HFImageWidget) CldModeUtils
					.findWidgetById(w, 11033);
			final int drawable = CldUiGuideUtil.getLinkDirectionPic(info);

			widget.setImageDrawable(new HFDynamicDrawable(widget, drawable, false, null));
		}
	}

	/**
	 * A null widget counts as not A4, so callers may pass it without a check.
	 */
	private static boolean isHudMode(HFModeWidget w) {
		return null != w && "A4".equals(w.getName());
	}

	/*
	 * 绘制当前GD方向图标
	 */
	public static void drawFlickDirection(int index, HFModeWidget w, HPGuidanceAPI.HPGDInfo info, int isShow) {
		// isShow is passed on as the blink phase; 0 draws the steady icon.
		drawNormalDirection(index, w, info, isShow);
	}

	/*
	 * 绘制当前GD方向图标
	 */
	public static void drawNormalDirection(int index, HFModeWidget w, HPGuidanceAPI.HPGDInfo info) {
		// Phase 0 draws the steady icon and never the blinking variants.
		drawNormalDirection(index, w, info, 0);
	}

	/*
	 * 绘制当前GD方向图标
	 */
	public static void drawNormalDirection(int index, HFModeWidget w, HPGuidanceAPI.HPGDInfo info, int isClick) {
		// Picks and draws the turn icon for the widget slot given by index (0, 1 or 2). Pin
		// proximity or remaining route distance can replace the plain direction picture.
		HPGuidanceAPI.HPGDJV jv = info.getJv();
		HPLocAPI apilocser = CldNvBaseEnv.getHpSysEnv().getLocAPI();

		// Without location API or JV nothing is drawn.
		if (null == apilocser || null == jv) {
			return;
		}
		String name = w.getName();
		if (name == null) {
			return;
		}

		// directionPic is used only when the JV has pins. Without pins, speciaLPic is chosen from
		// the route's remaining distance alone.
		int directionPic = 0;
		int speciaLPic = 9740;
		boolean isHighMode = apilocser.isHighWay();
		boolean isHud = isHudMode(w);
		directionPic = CldGuideUtils.getNormalDrectionPic(isHud ? 1 : 2, jv.eDirection);
		// On a highway in A4 the direction picture becomes 46250 regardless of direction.
		if (isHighMode && isHud) {
			directionPic = 46250;
		}
		// For pins, 5000 is exclusive: a pin type 1 at 300 gives 9730 and at 800 gives 9660
		// outside A4. Any pin at 5000 or more gives 9740.
		if (jv.ucNumber > 0) {
			HPGuidanceAPI.HPGDPinInfo PointRound = jv.getPinInfo(0);
			short pSpgpType = PointRound.eSPGPType;
			if (isHud) {
				// Pin types other than 1 or 2 keep the direction picture computed above.
				if (PointRound.lRemLength < 5000) {
					if (pSpgpType == 1) {
						if (PointRound.lRemLength <= ARRIVESPGUIDEPOINTLIMIT)// 500米内显示到达样式
							directionPic = 9730;
						else
							directionPic = 46250;
					} else if (pSpgpType == 2) {
						if (PointRound.lRemLength <= ARRIVESPGUIDEPOINTLIMIT)// 500米内显示到达样式
							directionPic = 9860;
						else
							directionPic = 46250;
					}
				} else {
					directionPic = 9740;
				}
			} else {
				if (PointRound.lRemLength < 5000) {
					if (pSpgpType == 1) {
						if (PointRound.lRemLength <= ARRIVESPGUIDEPOINTLIMIT)// 500米内显示到达样式
							directionPic = 9730;
						else
							directionPic = 9660;
					} else if (pSpgpType == 2) {
						if (PointRound.lRemLength <= ARRIVESPGUIDEPOINTLIMIT)// 500米内显示到达样式
							directionPic = 9860;
						else
							directionPic = 9660;
					}
				} else {
					directionPic = 9740;
				}
			}
			// The pin-based choice becomes the steady icon.
			speciaLPic = directionPic;
		} else {
			// Without pins, 5000 is inclusive: a remaining distance of 5000 gives 9660 outside A4
			// (46250 in A4), while 5001 gives 9740.
			if (isHud) {
				if (info.lRemDistance <= 5000) {
					if (info.lRemDistance <= ARRIVESPGUIDEPOINTLIMIT) {
						// 500米内显示到达样式
						speciaLPic = 9730;
					} else {
						speciaLPic = 46250;
					}
				} else {
					speciaLPic = 9740;
				}
			} else {
				if (info.lRemDistance <= 5000) {
					if (info.lRemDistance <= ARRIVESPGUIDEPOINTLIMIT) {
						// 500米内显示到达样式
						speciaLPic = 9730;
					} else {
						speciaLPic = 9660;
					}
				} else {
					speciaLPic = 9740;
				}
			}
		}
		HFImageWidget imageWidget = null;
		// An index outside 0 to 2 leaves imageWidget null.
		if (index == 0) {
			imageWidget = (HFImageWidget) CldModeUtils.findWidgetById(w, 11000);
		} else if (index == 1) {
			imageWidget = (HFImageWidget) CldModeUtils.findWidgetById(w, 11041);
		} else if (index == 2) {
			imageWidget = (HFImageWidget) CldModeUtils.findWidgetById(w, 11051);
		}

		// A layered roundabout is drawn only for a roundabout JV during emulation once a district
		// id is available. The background is cleared first so an earlier background-phase blink
		// picture does not show behind it.
		if (jv.b7NumOfRoundaboutExit > 0 && CldGuide.isInNaviEmuStatus() && CldSimulate.getInstance().hasGetEmuDistrictId()) {

			((ImageView) imageWidget.getObject()).setBackgroundResource(0);
			showRoundaboutImage(imageWidget, jv);
		} else {
			if (isClick != 0) {
				// Even phases draw the glint variant 0 in the foreground; odd phases draw variant
				// 1 as background with the foreground cleared. Phase 3, for example, is odd and
				// uses the background form. A4 has its own glint table.
				boolean stype = isClick % 2 == 0;
				drawDirection(imageWidget, name.equals("A4") ? CldGuideUtils.getNormalGlintDrectionPicA4(
						jv.eDirection, stype ? 0 : 1) : CldGuideUtils.getNormalGlintDrectionPic(jv.eDirection,
						stype ? 0 : 1), stype ? false : true);
			} else {
				// Steady drawing always uses the foreground slot.
				drawDirection(imageWidget, speciaLPic, false);
			}
		}

	}

	/**
	 * 绘制剩余距离与时间
	 * 
	 * @param w
	 * @param info
	 */
	public static void drawRemainDistanceAndTime(HFModeWidget w, HPGuidanceAPI.HPGDInfo info) {

		// Portrait uses one combined styled label; landscape writes distance and time into two
		// separate labels.
		if (CldModeUtils.isPortraitScreen()) {
			HFLabelWidget lbl = (HFLabelWidget) CldModeUtils.findWidgetById(w, 11017);
			if (lbl != null) {
				drawDistanceAndTime(w, info, lbl);
			}
		} else {
			// Both values come from one call, so the distance and time shown describe the same
			// moment.
			HPDefine.HPLongResult remainDis = new HPDefine.HPLongResult();
			HPDefine.HPLongResult remainTime = new HPDefine.HPLongResult();
			CldGuide.getRemainDistanceAndTime(-1, remainDis, remainTime);
			final HFLabelWidget pDis = (HFLabelWidget) CldModeUtils.findWidgetById(w,
					11017);

			final HFLabelWidget pTime = (HFLabelWidget) CldModeUtils.findWidgetById(w, 11018);
			// Each label is posted to the UI thread separately, and only if it exists.
			if (pDis != null) {
				final String dis = CldGuideUtils.getFormatRemainDis(info, remainDis);
				((FragmentActivity) HFModesManager.getContext()).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						pDis.setText(dis);

					}
				});

			}
			if (pTime != null) {
				final String time = CldGuideUtils.getFormatRemainTime(info, remainDis, remainTime);
				((FragmentActivity) HFModesManager.getContext()).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						pTime.setText(time);

					}
				});
			}
		}

	}

	/**
	 * 绘制是否全屏JV起点
	 * 
	 * @param w
	 */
	public void drawHalfJVStart(HFModeWidget w) {
		// Same as drawNormalStart but with the half-JV label; the image id is shared.
		HFLabelWidget pLabel = (HFLabelWidget) CldModeUtils.findWidgetById(w, 11044);
		HFImageWidget pimage = (HFImageWidget) CldModeUtils.findWidgetById(w, 11013);

		if (pLabel != null) {
			drawStart(pLabel, pimage);
		}
	}

	/**
	 * Colours a leading prefix and a trailing suffix with the muted colour and bolds the text
	 * between them.
	 */
	public static void drawCrossRoadName(HFLabelWidget widget, String s) {
		int parseColor = Color.parseColor(CldModeUtils.isPortraitScreen() ? "#b8e2d5" : "#8996a2");
		String[] prefixes = new String[5];
		prefixes[0] = "沿";
		prefixes[1] = "往";
		// If no listed prefix matches, prefix stays at this two-character default, so the first
		// two characters are still coloured and bold starts at index 2.
		String prefix = "进入";
		prefixes[2] = "进入";
		prefixes[3] = "到达";
		prefixes[4] = "经过";
		// The list order decides the match; each prefix is two characters except the first, which
		// is one.
		for (int i = 0; i < 5; i++) {
			if (s.startsWith(prefixes[i])) {
				prefix = prefixes[i];
				break;
			}
		}
		// The suffix is one of two two-character words or empty; the colour span starts at its
		// first occurrence in s.
		String suffix = "方向";
		if (!s.endsWith("方向") && !s.endsWith("行驶")) {
			suffix = "";
		} else if (!s.endsWith("方向")) {
			suffix = "行驶";
		}
		SpannableStringBuilder builder = new SpannableStringBuilder(s);
		builder.setSpan(new ForegroundColorSpan(parseColor), 0, prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		if (!CldRouteUtil.isEmpty(suffix)) {
			builder.setSpan(new ForegroundColorSpan(parseColor), s.indexOf(suffix), s.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		// Bold ends two characters early whenever a suffix exists, matching the suffix length.
		builder.setSpan(new StyleSpan(Typeface.BOLD), prefix.length(),
				CldRouteUtil.isEmpty(suffix) ? s.length() : s.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		widget.setText(builder);
	}

	/**
	 * fortunNight selects which of two progress widgets is used; both are driven from pin 0 of the
	 * JV.
	 */
	public static void drawHalfJVProgress(HFModeWidget w, HPGuidanceAPI.HPGDInfo info, boolean fortunNight) {

		HFProgressWidget progress = (HFProgressWidget) CldModeUtils.findWidgetById(w,
				fortunNight ? 11048 : 11038);
		if (progress != null) {
			// Progress is the distance already covered: total 800 with 300 remaining gives 500 of
			// 800.
			progress.setMaxProgress(info.getJv().getPinInfo(0).lTotalLength);
			progress.setProgress(info.getJv().getPinInfo(0).lTotalLength - info.getJv().getPinInfo(0).lRemLength);

		}
	}

	/**
	 * Both the background layer and the label must exist; then the city text is shown or both are
	 * hidden together.
	 */
	public static void drawCityName(HFModeWidget w) {
		if (null == w) {
			return;
		}
		HFLayerWidget bg = w.findLayerById(11027);
		HFLabelWidget text = (HFLabelWidget) w.findWidgetById(11026);
		if (text != null && bg != null) {
			boolean visable = CldUiGuideUtil.isShowCityName();
			if (visable) {
				bg.setVisibility(View.VISIBLE);
				text.setText(CldUiGuideUtil.getmCurrentCity());
				text.setVisibility(View.VISIBLE);
			} else {

				bg.setVisibility(View.GONE);
				text.setVisibility(View.GONE);
			}

		}

	}

	/**
	 * 绘制普通态底部静音或蓝牙图标
	 * 
	 * @param w
	 */
	public static void drawNormalMuitImg(HFModeWidget w) {
		HFImageWidget w2;
		// In A4 with a JV picture a different image widget is used, so the icon is not placed over
		// the picture.
		if(CldGuide.isDisplayJvPic()&&w.getName().equals("A4")){
			w2 = (HFImageWidget) w.findWidgetById(11004);
		}else{
			w2 = (HFImageWidget) w.findWidgetById(11003);
			
		}
		if (w2 == null) {
			return;
		}
		// Modes A5 and A5_h always hide the icon.
		if (w.getName().equals("A5") || w.getName().equals("A5_h")) {
			w2.setVisibility(View.GONE);
		} else {
			// Mute takes priority: the Bluetooth icon appears only when sound is not muted.
			if (isMult()) {
				w2.setVisibility(View.VISIBLE);
				CldModeUtils.setWidgetDrawable(w2, 41130);
			} else if (isBluetoothConnect()) {
				w2.setVisibility(View.VISIBLE);
				CldModeUtils.setWidgetDrawable(w2, 41140);
			} else {
				w2.setVisibility(View.GONE);
			}

		}

	}

	/**
	 * 是否开启静音
	 * 
	 * @return
	 */
	public static boolean isMult() {
		// A zero satellite count reports not muted, so no icon appears before a fix.
		if (0 == CldGuideUtils.getStarNum())
			return false;
		// The app mute setting is checked first; otherwise a music-stream volume of 0 also counts
		// as muted.
		boolean v = CldNvSetting.isMute();
		if (v) {
			return true;
		}
		AudioManager audilocager = (AudioManager) HFModesManager.getContext().getSystemService(Context.AUDIO_SERVICE);
		v = audilocager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0;
		return v;
	}

	/**
	 * 是否打开蓝牙
	 * 
	 * @return
	 */
	public static boolean isBluetoothConnect() {
		// Like isMult, a zero satellite count reports false.
		if (0 == CldGuideUtils.getStarNum())
			return false;
		final boolean v = CldBluetoothApi.isConnect();
		if (v) {
			// A connection counts only when the current device name starts with this fixed prefix.
			if (CldBluetoothApi.getCurrDeviceName().startsWith("KLDC001")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 绘制未定位，或模拟导航不需要显示的普通态
	 * 
	 * @param w
	 * @param info
	 */
	public static void drawUnLoc(HFModeWidget w, HPGuidanceAPI.HPGDInfo info) {
		// Draws only the parts that need no guidance position: satellites, the portrait distance
		// and time line, and the status icon.
		if (null == info) {
			return;
		}
		drawNormalStart(w);
		if (CldModeUtils.isPortraitScreen()) {
			drawRemainDistanceAndTime(w, info);
		}
		drawNormalMuitImg(w);
	}

	/**
	 * 是否是全屏JV
	 * 
	 * @param info
	 * @return
	 */
	public boolean isFullJV(HPGuidanceAPI.HPGDInfo info) {
		// True only in landscape with a JV of type 3; portrait always gives false.
		if (null == info) {
			return false;
		}
		boolean isPortrait = CldModeUtils.isPortraitScreen();
		if (!isPortrait) {
			if (info != null && info.getJv().eType == 3) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The name joins uiName1 and uiName2 with ";" when the second is non-empty; otherwise it is
	 * uiName1 alone.
	 */
	private static void setHighWayNameText(HFModeWidget w, int widgetId, HPGuidanceAPI.HPGDPinInfo mSPInfo) {
		// 竖屏的服务区名称
		HFLabelWidget lable = (HFLabelWidget) CldModeUtils.findWidgetById(w, widgetId);
		if (lable != null) {

			final String spName = TextUtils.isEmpty(mSPInfo.uiName2) ? mSPInfo.uiName1 : mSPInfo.uiName1 + ";"
					+ mSPInfo.uiName2;
			lable.setVisible(true);
			lable.setText(spName);
		}
	}

	/**
	 * Distance text comes from the shared metre formatter, with both flags set.
	 */
	private static void setHighWayDistanceText(HFModeWidget w, int widgetId, HPGuidanceAPI.HPGDPinInfo mSPInfo) {
		HFLabelWidget lable = (HFLabelWidget) CldModeUtils.findWidgetById(w, widgetId);
		// 竖屏的服务区距离
		if (lable != null) {

			final String spDis = CldDataFromat.meterDis2String(mSPInfo.lRemLength, true, true);
			lable.setVisible(true);
			lable.setText(spDis);
		}
	}

	/**
	 * Distance, three spaces, then the same ";"-joined name used by setHighWayNameText, all on one
	 * label.
	 */
	private static void setHighWayDistanceAndName(HFModeWidget w, int widgetId, HPGuidanceAPI.HPGDPinInfo mSPInfo) {
		HFLabelWidget lable = (HFLabelWidget) CldModeUtils.findWidgetById(w, widgetId);
		if (lable != null) {
			String dis = CldDataFromat.meterDis2String(mSPInfo.lRemLength, true, true) + "   ";
			String name = TextUtils.isEmpty(mSPInfo.uiName2) ? mSPInfo.uiName1 : mSPInfo.uiName1 + ";"
					+ mSPInfo.uiName2;
			final String spInfo = dis + name;
			lable.setVisible(true);
			lable.setText(spInfo);
		}
	}

	/**
	 * Builds a LayerDrawable: a base layer, one arm per exit except the last, and the chosen
	 * exit's picture on top. The result is cached, so a repeat call for the same widget, pin point
	 * and district reuses it.
	 */
	public static void showRoundaboutImage(HFImageWidget mLastImageWidget, HPGuidanceAPI.HPGDJV jv) {
		if (null == mLastImageWidget || null == jv) {
			return;
		}
		// Without pins the point stays null, which forces a rebuild and leaves the cached point
		// unchanged.
		HPDefine.HPWPoint point = null;
		if (jv.ucNumber > 0) {
			point = jv.getPinInfo(0).getPoint();

		}
		// Seeds the stored district on first use so the comparison below has a value.
		if (mLastDistrictId == 0) {
			mLastDistrictId = CldLocator.getNaviDistrictId();
		}
		int currentDistrictId = CldLocator.getNaviDistrictId();

		// The parameter shadows the static field, so the class-qualified name is needed to compare
		// against the cached widget.
		if ((CldGuideDrawer.mLastImageWidget) == mLastImageWidget && mLastRoundaboutDrawable != null && point != null
				&& mLastRoundaboutPoint.x == point.x && mLastRoundaboutPoint.y == point.y
				&& currentDistrictId == mLastDistrictId) {

			mLastImageWidget.setImageDrawable(mLastRoundaboutDrawable);

		} else {
			mLastDistrictId = currentDistrictId;

			List<Integer> list = new ArrayList<Integer>();
			// Base layer, always first and so always drawn at the bottom.
			list.add(new Integer(2000));
			// b7IndexOfRoundaboutExit must index a valid entry of tExitAngles.
			double con = jv.tExitAngles[jv.b7IndexOfRoundaboutExit];
			double tempAngle;
			double excoordinates;

			int jvIndex;
			int index;
			int turnDrawable;
			// 各出口方向图层
			for (int i = 0; i < jv.b7NumOfRoundaboutExit - 1; i++) {
				// Each angle is turned by 180 and cut into 32 sectors of 11.25 degrees, then
				// paired into 16 buckets with a one-sector shift. For 90: 270 gives sector 24,
				// bucket 12 and resource 2290. For 175: 355 gives sector 31, and (32 % 32) / 2
				// gives bucket 0.
				tempAngle = (jv.tExitAngles[i] + 180) % 360;
				excoordinates = tempAngle / 11.25;
				jvIndex = (int) excoordinates;
				index = ((jvIndex + 1) % 32) / 2;
				turnDrawable = ((index * 10) + 2170);
				list.add(new Integer(turnDrawable));
			}
			// The chosen exit uses the same bucket formula with base 2010, giving 2010 to 2160 in
			// steps of 10.
			con += 180;
			tempAngle = con % 360;
			excoordinates = tempAngle / 11.25;
			jvIndex = (int) excoordinates;
			index = ((jvIndex + 1) % 32) / 2;
			int RoundaboutDrawable = ((index * 10) + 2010);

			// For district ids whose decimal text starts with "85", bucket i above 0 is replaced
			// by bucket 16 − i with last digit 1, e.g. 2030 (bucket 2) becomes 2151. Bucket 0
			// becomes 2011.
			if (currentDistrictId > 0 && ("" + currentDistrictId).startsWith("85")) {
				if (RoundaboutDrawable == 2010) {
					RoundaboutDrawable = 2011;
				} else if (RoundaboutDrawable == 2020) {
					RoundaboutDrawable = 2161;
				} else if (RoundaboutDrawable == 2030) {
					RoundaboutDrawable = 2151;
				} else if (RoundaboutDrawable == 2040) {
					RoundaboutDrawable = 2141;
				} else if (RoundaboutDrawable == 2050) {
					RoundaboutDrawable = 2131;
				} else if (RoundaboutDrawable == 2060) {
					RoundaboutDrawable = 2121;
				} else if (RoundaboutDrawable == 2070) {
					RoundaboutDrawable = 2111;
				} else if (RoundaboutDrawable == 2080) {
					RoundaboutDrawable = 2101;
				} else if (RoundaboutDrawable == 2090) {
					RoundaboutDrawable = 2091;
				} else if (RoundaboutDrawable == 2100) {
					RoundaboutDrawable = 2081;
				} else if (RoundaboutDrawable == 2110) {
					RoundaboutDrawable = 2071;
				} else if (RoundaboutDrawable == 2120) {
					RoundaboutDrawable = 2061;
				} else if (RoundaboutDrawable == 2130) {
					RoundaboutDrawable = 2051;
				} else if (RoundaboutDrawable == 2140) {
					RoundaboutDrawable = 2041;
				} else if (RoundaboutDrawable == 2150) {
					RoundaboutDrawable = 2031;
				} else if (RoundaboutDrawable == 2160) {
					RoundaboutDrawable = 2021;
				}
			}

			// Added last, so the chosen exit is drawn above every other layer.
			list.add(new Integer(RoundaboutDrawable));

			Drawable[] array = new Drawable[list.size()];

			for (int i = 0; i < list.size(); i++) {
				int resId = list.get(i).intValue();
				// Each layer is a dynamic drawable bound to the target widget.
				array[i] = new HFDynamicDrawable(mLastImageWidget, resId, false, null);
			}

			LayerDrawable layer = new LayerDrawable(array);

			mLastImageWidget.setImageDrawable(layer);
			// Cache fields are updated only after the drawable is set.
			CldGuideDrawer.mLastImageWidget = mLastImageWidget;
			mLastRoundaboutDrawable = layer;
			if (point != null) {
				mLastRoundaboutPoint.x = point.x;
				mLastRoundaboutPoint.y = point.y;
			}

		}

	}
}
