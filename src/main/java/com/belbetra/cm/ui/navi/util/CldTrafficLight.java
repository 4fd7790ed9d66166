/*
 * Draws a vertical congestion bar for the remaining online route, with the travelled part greyed
 * and a car marker at the current position. The constructor binds widgets by id, attaches one
 * after-draw listener to both bar backgrounds (one with a logo, one without) and allocates an
 * offscreen bitmap. checkUpdate, fed with guidance info, picks the visible background and
 * refreshes the segment cache through CldTask. The results come back to mhandler, which swaps them
 * into the static cache and forces a redraw. onDrwaTrfficLight then paints the cached segments in
 * the offscreen bitmap and composites them onto the widget. Subclasses decide whether a logo is
 * drawn through the three abstract methods.
 */
package com.belbetra.cm.ui.navi.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.kclan.ktmc.CldRoadStatus;
import com.belbetra.log.CldLog;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.guide.guider.CldGuider;
import com.belbetra.nv.kclan.CldKNvTmc;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.utils.CldTask;

import hmi.packages.HPDefine;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPOSALDefine;

import java.util.ArrayList;

/***********************************
 * 红绿灯（拥堵状态）显示
 ***********************************/
public abstract class CldTrafficLight {

	/**
	 * Shared by every instance because it is static; filled only by mhandler, cleared by destroy,
	 * and read by the draw pass in the order the background task added it.
	 */
	static ArrayList<RoadTmcStateItem> naviMdRPRoadTmcStateItemCache = new ArrayList<RoadTmcStateItem>();
	static ArrayList<ImportantTMCSpecielNode> importantTMCSpecielNodes = new ArrayList<ImportantTMCSpecielNode>();
	protected HFImageWidget lightImg;
	protected ArrayList<CldRoadStatus> tmcList;
	protected HFImageWidget rcIconImgBg;
	protected HFImageWidget rcOnlyImgBg;
	protected int totalDis;
	protected int remainDis;
	protected int width;
	protected int height;
	protected int carLeft = 0;
	protected int carWidth = 0;
	protected int carHeight = 0;
	protected BitmapDrawable carBmp;
	/**
	 * Distance window of the bar: routes or remainders longer than this are scaled so that 60000
	 * distance units fill the bar height.
	 */
	protected final int MaxLen = 60 * 1000;
	protected HFImageWidget carIcon;
	/**
	 * Gap kept below the segment area; the car marker and the travelled overlay are measured from
	 * top + height + Y_offset.
	 */
	protected final int Y_offset = CldModeUtils.getScaleY(15);
	/**
	 * Number of sixtieths of the total distance counted at the last cache refresh; reset to 0 by
	 * forceRefreshTraffic.
	 */
	protected int updateCount = 0;
	/**
	 * Set by refreshTraffic; checkUpdate uses it to force a cache refresh once more than 10
	 * seconds have passed.
	 */
	protected long lastUpdateTime = 0;
	protected boolean drawIcon = false;

	protected HPGuidanceAPI.HPGDInfo gdInfo;

	protected boolean isShow;
	protected int top;
	protected int left;
	protected BaseHFModeFragment pobjMode;

	protected Bitmap bEmpty;
	protected Canvas mCanvas;
	protected Paint paint;

	/**
	 * The widgets must be bound (initControls, initLay) before getImage is called. rcIconImgBg is
	 * dereferenced unconditionally when bEmpty is sized, so widget 11024 must exist.
	 */
	public CldTrafficLight(BaseHFModeFragment pobjMode) {
		this.pobjMode = pobjMode;
		CldGuider guide = CldGuide.getNavigator();
		if (guide != null)
			gdInfo = guide.getNavigationInfomation();
		initControls();
		initLay();
		lightImg = pobjMode.getImage(11022);
		lightImg.setVisible(false);
		TrafficLightAfterDrawer listener = new TrafficLightAfterDrawer();
		rcIconImgBg = pobjMode.getImage(11024);
		rcOnlyImgBg = pobjMode.getImage(11023);
		if (rcIconImgBg != null)
			rcIconImgBg.setOnDrawAfterListener(listener);
		if (rcOnlyImgBg != null)
			rcOnlyImgBg.setOnDrawAfterListener(listener);
		carBmp = (BitmapDrawable) HFModesManager
				.getDrawable(41060);

		carIcon = pobjMode.getImage(11025);
		isShow = false;
		top = 0;
		left = 0;
		// If the background has no laid-out size yet, scaled 80 x 490 is used. The draw pass
		// writes into this bitmap through mCanvas in the background widget's coordinates.
		bEmpty = Bitmap.createBitmap(
				rcIconImgBg.getBound().getWidth() == 0 ? CldModeUtils
						.getScaleX(80) : rcIconImgBg.getBound().getWidth(),
				rcIconImgBg.getBound().getHeight() == 0 ? CldModeUtils
						.getScaleY(490) : rcIconImgBg.getBound().getHeight(),
				Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(bEmpty);
		forceRefreshTraffic();
		refreshRPRoadTmcStateItemCache();
	}

	public void setOnClickListener(View.OnClickListener clickListener) {
		HFImageWidget rcArticleImg = pobjMode
				.getImage(11022);
		rcOnlyImgBg.getObject().setOnClickListener(clickListener);
		rcArticleImg.getObject().setOnClickListener(clickListener);
		rcIconImgBg.getObject().setOnClickListener(clickListener);
	}

	/**
	 * Returns early when the flag is unchanged. Layer 5005 stays hidden while a junction picture
	 * is displayed, even when isShow becomes true.
	 */
	public void setLightVisible(boolean visible) {
		if (isShow == visible) {
			return;
		}
		isShow = visible;
		CldAvoidUtils.trace("yaodaoxianshi.log",
				"CldGuide.isDisplayJvPic()2:" + CldGuide.isDisplayJvPic());
		CldModeUtils.setLayerVisible(pobjMode, 5005, visible
				&& !CldGuide.isDisplayJvPic());
	}

	/**
	 * mLastShowJV is updated on every path past the first four checks. In portrait, the call after
	 * the junction picture closes still returns false, and only the next call returns true. In
	 * landscape the bar stays visible beside the picture unless the junction view type is 3.
	 */
	public boolean isShowLight(boolean isNavigating, boolean isHide) {
		if (isHide) {
			return false;
		}
		if (!isNavigating) {
			return false;
		}
		if (CldGuide.isPassBridgeJv()) {
			return false;
		}
		if (!CldRoute.isOnlineRoute()) {
			return false;
		}
		boolean isShow = CldGuide.isDisplayJvPic();
		CldLog.d("诱导面板显示", "CldGuide.isDisplayJvPic()"
				+ CldGuide.isDisplayJvPic());
		CldLog.d("诱导面板显示", "isPlayJVPic:" + isShow);
		CldAvoidUtils.trace("yaodaoxianshi.log", "CldGuide.isDisplayJvPic()"
				+ CldGuide.isDisplayJvPic());
		CldAvoidUtils.trace("yaodaoxianshi.log", "isPlayJVPic:" + isShow);
		CldAvoidUtils.trace("yaodaoxianshi.log", "mLastShowJV:" + mLastShowJV);

		if (isShow || mLastShowJV) {
			if (gdInfo == null) {
				mLastShowJV = isShow;
				return false;
			}
			if (!CldModeUtils.isPortraitScreen()
					&& gdInfo.getJv().eType == 3) {
				mLastShowJV = isShow;
				return false;
			}
			if (!CldModeUtils.isPortraitScreen()) {
				mLastShowJV = isShow;
				return true;
			}
			mLastShowJV = isShow;
			return false;
		}
		mLastShowJV = isShow;
		return true;
	}

	public boolean mLastShowJV = false;

	public boolean isShow() {
		return isShow;
	}

	/**
	 * Clears the static caches, which other instances share. drawRect and disNext are nulled, so
	 * onDrwaTrfficLight must not run after this.
	 */
	public void destroy() {
		mhandler.removeMessages(MSG_ROUTETMC_CACHEFINISH);
		tmcList = null;
		if (carBmp != null) {
			carBmp.getBitmap().recycle();
			carBmp = null;
		}
		if (naviMdRPRoadTmcStateItemCache != null) {
			naviMdRPRoadTmcStateItemCache.clear();
		}
		if (importantTMCSpecielNodes != null) {
			importantTMCSpecielNodes.clear();
		}
		paint = null;
		drawRect = null;
		porterDuffXfermodeClear = null;
		porterDuffXfermodeIn = null;
		porterDuffXfermodeSrc = null;
		disNext = null;
	}

	/**
	 * Re-caches when the route's TMC segment count differs from the cache size. It then swaps
	 * between the two backgrounds when the required one changed; otherwise it refreshes the cache
	 * when progress reaches a later sixtieth of totalDis than updateCount, or after 10 seconds.
	 */
	public void checkUpdate(HPGuidanceAPI.HPGDInfo gdInfo) {
		int tmcStatusIndex = CldRoute
				.getRouteTmcStateNum();
		if (null != naviMdRPRoadTmcStateItemCache
				&& tmcStatusIndex != naviMdRPRoadTmcStateItemCache.size()) {// 路况段数变化，重新缓存
			refreshRPRoadTmcStateItemCache();
		}

		this.gdInfo = gdInfo;
		if (gdInfo == null) {
			return;
		}
		totalDis = gdInfo.lTotalDistance;
		remainDis = gdInfo.lRemDistance;
		tmcList = (ArrayList<CldRoadStatus>) CldKNvTmc.getInstance()
				.getRouteRc();
		boolean preDrawIcon = updateIconList();

		if (tmcList != null && rcOnlyImgBg != null && rcIconImgBg != null) {
			boolean noIcon = rcOnlyImgBg.getVisible();
			boolean hasIcon = rcIconImgBg.getVisible();
			boolean current = !preDrawIcon || !showIcon();
			boolean currentHasIcon = showIcon() && preDrawIcon;
			// Example: totalDis 12000 gives 200 per step, so 1000 travelled means step 5. Routes
			// shorter than 60 give 0 and stop here, which also avoids dividing by zero.
			int countDivide = totalDis / 60;// 总里程分 60 段检测
			if (countDivide == 0) {
				return;
			}
			if (noIcon != current || hasIcon != currentHasIcon) {
				rcOnlyImgBg.setVisible(!preDrawIcon || !showIcon());
				rcIconImgBg.setVisible(showIcon() && preDrawIcon);
				refreshTraffic();
			} else {
				if (((totalDis - remainDis) / countDivide) > updateCount) {
					updateCount = (totalDis - remainDis) / countDivide;
					refreshRPRoadTmcStateItemCache();
				} else {
					if ((System.currentTimeMillis() - lastUpdateTime) > 10 * 1000) {
						refreshRPRoadTmcStateItemCache();
					}
				}
			}
		}
	}

	public void forceRefreshTraffic() {
		updateCount = 0;
		refreshTraffic();
	}

	/**
	 * Chooses the background from showIcon and updateIconList. It then stores the car icon and
	 * lightImg bounds relative to that background, because the draw pass uses these offsets
	 * directly on the background's canvas, and invalidates it.
	 */
	private void refreshTraffic() {
		lastUpdateTime = System.currentTimeMillis();
		HFWidgetBound bound = carIcon.getBound();
		tmcList = (ArrayList<CldRoadStatus>) CldKNvTmc.getInstance()
				.getRouteRc();
		boolean drawIcon = updateIconList();

		if (tmcList != null && rcOnlyImgBg != null && rcIconImgBg != null) {
			this.drawIcon = showIcon() && drawIcon;
			rcOnlyImgBg.setVisible(!(this.drawIcon));
			rcIconImgBg.setVisible(this.drawIcon);
			if (this.drawIcon) {
				carLeft = bound.getLeft() - rcIconImgBg.getBound().getLeft();
				carWidth = bound.getWidth();
				carHeight = bound.getHeight();

				left = lightImg.getBound().getLeft()
						- rcIconImgBg.getBound().getLeft();
				top = lightImg.getBound().getTop()
						- rcIconImgBg.getBound().getTop();
				width = lightImg.getBound().getWidth();
				height = lightImg.getBound().getHeight() - Y_offset;

				rcIconImgBg.getObject().invalidate();
			} else {
				carLeft = bound.getLeft() - rcOnlyImgBg.getBound().getLeft();
				carWidth = bound.getWidth();
				carHeight = bound.getHeight();

				left = lightImg.getBound().getLeft()
						- rcOnlyImgBg.getBound().getLeft();
				top = lightImg.getBound().getTop()
						- rcOnlyImgBg.getBound().getTop();
				width = lightImg.getBound().getWidth();
				height = lightImg.getBound().getHeight() - Y_offset;

				rcOnlyImgBg.getObject().invalidate();
			}
		}
	}

	/**
	 * Does nothing while a route is being planned or replanned; otherwise the rebuild is handed to
	 * CldTask and the result is delivered through mhandler.
	 */
	public void refreshRPRoadTmcStateItemCache() {
		if (CldRoute.isPlanningRoute()
				|| CldRoute.isYawingReplanningRoute()) {
			return;
		}
		CldTask.execute(new Runnable() {

			@Override
			public void run() {
				refreshRPRoadTmcStateItemCacheTask();
			}
		});

	}

	private void refreshRPRoadTmcStateItemCacheTask() {
		if (mhandler == null) {
			return;
		}
		Message uiMsg = mhandler.obtainMessage();
		int tmcStatusTotal = CldRoute
				.getRouteTmcStateNum();
		uiMsg.obj = new ArrayList<CldTrafficLight.RoadTmcStateItem>();
		// Walks indices from last to first, so cache position 0 holds the highest route index.
		for (int dex = tmcStatusTotal - 1; dex >= 0; dex--) {
			RoadTmcStateItem rpNet = new RoadTmcStateItem();
			HPOSALDefine.NaviMdRPRoadTmcStateItem mdItem = new HPOSALDefine.NaviMdRPRoadTmcStateItem();
			HPDefine.HPLongResult disL = new HPDefine.HPLongResult();
			CldRoute.getRouteTmcItem(dex, disL, mdItem);
			rpNet.dis = disL;
			rpNet.tmcStatusItem = mdItem;
			((ArrayList<RoadTmcStateItem>) uiMsg.obj).add(rpNet);
		}
		uiMsg.what = MSG_ROUTETMC_CACHEFINISH;
		mhandler.sendMessage(uiMsg);
	}

	/**
	 * Message handler for MSG_ROUTETMC_CACHEFINISH. It replaces the cache contents rather than the
	 * list object, so the draw pass always reads the same list, and then calls forceRefreshTraffic
	 * so the bar is redrawn with the new segments.
	 */
	private Handler mhandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == MSG_ROUTETMC_CACHEFINISH){
				@SuppressWarnings("unchecked")
				ArrayList<RoadTmcStateItem> rpTmcStatusitem = (ArrayList<RoadTmcStateItem>)msg.obj;
				
				CldLog.i("RC", "ttnaviMdRPRoadTmcStateItemCache1:"+rpTmcStatusitem.size());
				
				if(rpTmcStatusitem != null && naviMdRPRoadTmcStateItemCache != null){
					naviMdRPRoadTmcStateItemCache.clear();
					if(rpTmcStatusitem.size() > 0){
						naviMdRPRoadTmcStateItemCache.addAll(rpTmcStatusitem);
						rpTmcStatusitem.clear();
					}
					msg.obj =null;
					
					
				    forceRefreshTraffic();
				}
			}
			super.handleMessage(msg);
		}
		
	};
	

	/**
	 * Called after each background draw. The logo is drawn first on the widget canvas. The
	 * offscreen bitmap is then cleared and filled with a rounded rectangle in the default colour.
	 * Segments are drawn with SRC_IN, so they colour only pixels already inside that rounded shape
	 * and its corners stay rounded.
	 */
	protected void onDrwaTrfficLight(HFBaseWidget widget, Canvas canvas) {
		totalDis = gdInfo.lTotalDistance;
		remainDis = gdInfo.lRemDistance;

		if (paint == null) {
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setStrokeWidth(3);
		}
		int alreaydDriver = totalDis - remainDis;

		if (drawIcon) {// 显示LOGO
			drawIcon(canvas, alreaydDriver);
		}
		paint.setXfermode(porterDuffXfermodeClear);
		mCanvas.drawPaint(paint);

		paint.setXfermode(porterDuffXfermodeSrc);
		paint.setColor(getPaintColor(-1));

		drawRect.top = top;
		drawRect.left = left;
		drawRect.right = left + width;
		drawRect.bottom = top + height + Y_offset;
		mCanvas.drawRoundRect(drawRect, CldModeUtils.getScaleX(10),
				CldModeUtils.getScaleY(10), paint);
		paint.setXfermode(porterDuffXfermodeIn);
		float yTop = -1;
		int tmcStatusIndex = -1;

		disNext.setData(0);
		importantTMCSpecielNodes.clear();
		// Example: height 600 gives 0.01 pixels per distance unit.
		float YScale = height / (float) (MaxLen);
		for (int dex = 0; dex < naviMdRPRoadTmcStateItemCache.size(); dex++) {
			RoadTmcStateItem roadTmcStateItem = naviMdRPRoadTmcStateItemCache
					.get(dex);
			HPDefine.HPLongResult disL = roadTmcStateItem.dis;
			HPOSALDefine.NaviMdRPRoadTmcStateItem mdItem = roadTmcStateItem.tmcStatusItem;
			int rem = disL.getData() - alreaydDriver;
			// Skips segments starting a full window or more ahead and zero-length ones; rem < 0
			// means the segment began behind the car and is drawn only while its end is still
			// ahead.
			if (rem >= MaxLen || mdItem.len == 0) {
				continue;
			}
			if (rem >= 0 || mdItem.len + rem > 0) {
				paint.setColor(getPaintColor(mdItem.status));
				float eh = 0;
				float y = 0;
				float baseY = 0;

				/** ****************显示比例********************* */
				boolean zoomRate = remainDis > MaxLen;// 显示比例
				if (!zoomRate) {
					int a = 0;
					if (dex == 0) {
						a = (int) mdItem.len;
					} else {// 小挂大
						// When connectedNext is set and a gap remains before the previously drawn
						// segment's start (disNext), the length is stretched to reach it. Example:
						// start 1000, length 300, disNext 1500 gives 500.
						if (mdItem.connectedNext > 0
								&& (disL.getData() + mdItem.len) < disNext
										.getData()) {
							a = disNext.getData() - disL.getData();
						} else {
							a = (int) mdItem.len;
						}
					}
					float totalDiff = totalDis;
					// 总里程超过 MaxLen 时只按最后 MaxLen 的距离比例显示
					if (totalDis > MaxLen) {
						y = (int) ((disL.getData() - (totalDis - MaxLen)) * YScale);
						totalDiff = MaxLen;
					} else {
						y = (disL.getData() * height) / totalDiff;
					}
					eh = (a * height) / totalDiff;
					baseY = top + height;

				} else {
					{
						/** *********************切小显示******************* */
						int len = 0;
						if (dex == 0) {
							len = (int) mdItem.len;
						} else {// 小挂大
							if (mdItem.connectedNext > 0
									&& (disL.getData() + mdItem.len) < disNext
											.getData()) {
								len = disNext.getData() - disL.getData();
							} else {
								len = (int) mdItem.len;
							}
						}
						if (rem < 0)
							len += rem;
						eh = len * YScale;
						y = rem * YScale;
						baseY = top + height;
					}
				}
				int end = (int) (baseY - y);
				if (end > top + height) {// 不能超出显示区域底部
					end = top + height;
				}
				int start = (int) (end - eh);
				if (start < top) {// 开始坐标不能超出预定显示区域
					start = top;
				}
				if (start < end) {// 有可显示的长度
						float nextYTop = yTop;
						// For statuses 1, 2, 3 and 5, a segment directly following the previous
						// drawn one (index dex-1) starts at the recorded yTop, which is that
						// segment's end, so adjacent blocks join.
						switch (mdItem.status) {
						case 1:
						case 2:
						case 3:
						case 5:
							// 与前一段相连时沿用已记录的顶部，否则从本段起点开始
							if (tmcStatusIndex != dex - 1
									|| yTop <= 0) {
								yTop = start;
							}
							tmcStatusIndex = dex;
							nextYTop = end;
							break;
						default:
						{
							// For other statuses the rectangle starts at the recorded top when
							// this segment starts above it, and its end is pushed to at least that
							// top so it is never inverted. yTop keeps the value it held before
							// this segment.
							if (yTop > 0 && start < yTop) {
								int otherTmp = (int) yTop;
								if (otherTmp > end) {
									end = otherTmp;
								}
							} else {
								yTop = start;
							}
						}
							break;
						}
						drawRect.top = yTop;
						drawRect.left = left;
						drawRect.right = left + width;
						drawRect.bottom = end;
						mCanvas.drawRect(drawRect, paint);
						yTop = nextYTop;
				}
				disNext.setData(disL.getData());
			}
		}
		// Each recorded special node is drawn as a fixed band SEPECIEL_DISPLAY_TMC_LEN tall from
		// its stored top, on top of the segments.
		for (ImportantTMCSpecielNode parm : importantTMCSpecielNodes) {
			paint.setColor(getPaintColor(parm.tmcStatus));
			drawRect.top = parm.yTop;
			drawRect.left = left;
			drawRect.right = left + width;
			drawRect.bottom = drawRect.top + SEPECIEL_DISPLAY_TMC_LEN;
			mCanvas.drawRect(drawRect, paint);
		}
		paint.setXfermode(null);
		canvas.drawBitmap(bEmpty, 0, 0, paint);

		// In zoom mode the current position is always the bottom of the bar, so only the car,
		// centred there, is drawn.
		if (remainDis > MaxLen) {
			if (carBmp != null) {
				int driverY = top + height + Y_offset;
				carBmp.setBounds(carLeft, driverY - carHeight / 2, carLeft
						+ carWidth, driverY + carHeight / 2);
				carBmp.draw(canvas);
			}
			return;
		}

		// Example: totalDis 30000, remainDis 20000, height 300 gives showY 100. For routes over
		// MaxLen, only the travelled part of the final window counts.
		int showY = (int) (totalDis > MaxLen ? (MaxLen - remainDis) * height
				/ (float) (MaxLen) : (alreaydDriver * height)
				/ (float) (totalDis));
		if (showY > 0) {
			paint.setColor(0xFFCCCCCC);
			int top = this.top + height + Y_offset - showY;
			if (top <= this.top) {
				top = this.top;
			}
			drawRect.top = top;
			drawRect.left = left;
			drawRect.right = left + width;
			drawRect.bottom = rcIconImgBg.getBound().getHeight() - this.top;
			canvas.drawRoundRect(drawRect, CldModeUtils.getScaleX(10),
					CldModeUtils.getScaleY(10), paint);
		}
		if (carBmp != null) {
			int top = this.top + height + Y_offset - showY;
			top = top - carHeight / 2;// 图标中心对准当前位置
			if (top < this.top) {
				top = this.top;
			}
			carBmp.setBounds(carLeft, top, carLeft + carWidth, top + carHeight);
			carBmp.draw(canvas);
		}
	}

	private static class ImportantTMCSpecielNode {
		float yTop;
		int tmcStatus;
	}

	private static class RoadTmcStateItem {
		HPDefine.HPLongResult dis;
		HPOSALDefine.NaviMdRPRoadTmcStateItem tmcStatusItem;
	}

	/**
	 * TMC 上显示LOGO
	 * 
	 * @param canvas
	 * @param dis
	 *            已行驶里程
	 */
	protected abstract boolean drawIcon(Canvas canvas, int dis);

	protected abstract boolean showIcon();

	/**
	 * @return 是否显示Icon
	 */
	protected abstract boolean updateIconList();

	protected void initControls() {
		CldModeUtils.initControl(11024, pobjMode, "imgArticleRoad1", null);
		CldModeUtils.initControl(11022, pobjMode, "imgArticle", null);
		CldModeUtils.initControl(11023, pobjMode, "imgArticleRoad", null);
		CldModeUtils.initControl(11025, pobjMode,	"imgLogoRoad", null);
		CldModeUtils.setWidgetVisible(pobjMode,	11025, false);
	}
	protected void initLay() {
		CldModeUtils.initLayer(5005, pobjMode, "layArticleRoad", false);
	}
	/**
	 * @param status
	 * @return 拥堵的状态颜色
	 */
	private int getPaintColor(int status) {
		// Status -1 and any unlisted status, including 3, use the default colour. The OR supplies
		// a full alpha byte to values given as plain RGB.
		int colorValue = 0x79B5DA;
		switch (status) {
		case 1:
			colorValue = 0xFFB516;
			break;
		case 2:
			colorValue = 0xEF2626;
			break;
		case 4:
			colorValue = 0xFF0BDF7D;
			break;
		case 5:
			colorValue = 0x861313;
			break;
		default:
			break;
		}
		return 0xFF000000 | colorValue;
	}

	private class TrafficLightAfterDrawer implements
			HFBaseWidget.HFOnWidgetDrawAfterInterface {
		@Override
		public boolean onDrawAfter(HFBaseWidget widget, Canvas canvas) {
			onDrwaTrfficLight(widget, canvas);
			return false;
		}
	}

	public interface ITrfficLightOndrawExListener {
		void ondrawforeground();

		void ondrawbackground();
	}

	private static final int MSG_ROUTETMC_CACHEFINISH = 1000;
	private final int SEPECIEL_DISPLAY_TMC_LEN = CldModeUtils.getScaleY(4);
	private RectF drawRect = new RectF();
	private PorterDuffXfermode porterDuffXfermodeClear = new PorterDuffXfermode(
			PorterDuff.Mode.CLEAR);
	private PorterDuffXfermode porterDuffXfermodeIn = new PorterDuffXfermode(
			PorterDuff.Mode.SRC_IN);
	private PorterDuffXfermode porterDuffXfermodeSrc = new PorterDuffXfermode(
			PorterDuff.Mode.SRC);

	private HPDefine.HPLongResult disNext = new HPDefine.HPLongResult();
}
