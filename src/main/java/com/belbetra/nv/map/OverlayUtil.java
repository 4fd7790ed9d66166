/*
 * Draws map overlays onto the map view picked by the hVSN handle, using the engine's map and
 * graphic APIs. Callers sort a list by z-index with sort and then pass it to the list form of
 * drawOverlay. That method skips hidden overlays and sends each of the rest to a drawer chosen by
 * its runtime type, then calls the overlay's draw listener. Drawers turn world points into screen
 * points for the given view and hand shapes, text and images to CldMapApi or HPGraphicAPI. The
 * engine environment all drawers use comes from CldNvBaseEnv.
 */
package com.belbetra.nv.map;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;

import com.belbetra.nv.datastruct.CldBaseGlobalvas;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldCoordinateConvert;
import com.belbetra.nv.map.overlay.Overlay;
import com.belbetra.nv.map.overlay.impl.CldKUMarker;
import com.belbetra.nv.map.overlay.impl.MapMarker;
import com.belbetra.nv.map.overlay.impl.MapPolyLine;
import com.belbetra.nv.map.overlay.impl.MarkImageDesc;
import com.belbetra.nv.map.overlay.listener.IOverlayDrawListener;

import hmi.facades.HWPicresAPI;
import hmi.mapctrls.HPMapControl;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPGraphicAPI;
import hmi.packages.HPSysEnv;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class OverlayUtil {

	/**
	 * Sorts in place, ascending by zIndex, so later draws of higher z-index overlays land on top.
	 * Collections.sort is stable, so overlays with equal zIndex keep their list order. The result
	 * is always 0.
	 */
	public static int sort(ArrayList<Overlay> overlayList) {
		Collections.sort(overlayList, new overlayComparator());
		return 0;
	}

	protected static void drawOverlay(int hVSN, Overlay overlay) {
		// The checks run in order and the first match wins, so a type matching more than one
		// branch is drawn only by the earlier one. An overlay matching no branch is not drawn, but
		// its listener still runs.
		if (overlay instanceof CldKUMarker)
			drawKUMarker(hVSN, (CldKUMarker) overlay);
		else if (overlay instanceof MapMarker)
			drawMapMarker(hVSN, (MapMarker) overlay);
		else if (overlay instanceof MapText)
			drawMapText(hVSN, (MapText) overlay);
		else if (overlay instanceof MapCircle)
			drawMapCircle(hVSN, (MapCircle) overlay);
		else if (overlay instanceof MapPolygon)
			drawMapPolygon(hVSN, (MapPolygon) overlay);
		else if (overlay instanceof MapLine)
			drawMapLine(hVSN, (MapLine) overlay);
		else if (overlay instanceof MapPolyLine)
			drawMapPolyLine(hVSN, (MapPolyLine) overlay);

		// The listener runs after the built-in drawing, so whatever it paints lands over the
		// overlay.
		IOverlayDrawListener overL = overlay.getOnDrawListener();
		if (overL != null)
			overL.onDrawEx(hVSN, overlay);
	}
	
	/**
	 * Overlays are drawn in list order, so the list should already be sorted. Hidden overlays are
	 * skipped entirely, including their listener.
	 */
	protected static void drawOverlay(int hVSN, ArrayList<Overlay> inMapOverlayList) {
		for (Overlay overlay : inMapOverlayList) {
			if (overlay.isVisible()) {
				drawOverlay(hVSN, overlay);
			}
		}
	}
	

	private static void drawMapPolygon(final int hVSN, final MapPolygon overlay) {
		ArrayList<HPDefine.HPWPoint> points = overlay.getCldWorldPoints();
		// One slot more than the input leaves room for the closing point that may be appended
		// below.
		HPDefine.HPLPoint[] screenPoints = new HPDefine.HPLPoint[points.size() + 1];
		int numCount = 0;
		for (int i = 0; i < points.size(); i++) {
			HPDefine.HPWPoint p = points.get(i);
			// Null points and points whose conversion returns null are dropped; numCount counts
			// only stored points.
			if (p == null)
				continue;

			HPDefine.HPPoint pt = CldCoordinateConvert
					.world2ScreenByVsn(hVSN, p, false);
			if (pt != null) {
				screenPoints[numCount] = new HPDefine.HPLPoint();
				screenPoints[numCount].setX(pt.getX());
				screenPoints[numCount].setY(pt.getY());
				numCount++;
			}
		}
		// With fewer than two converted points nothing is drawn. With three points A, B, C, the
		// ring is closed because C differs from A, so A is appended and four points are drawn.
		if (numCount >= 2) {
			// close the ring if the last point differs from the first
			if (screenPoints[0].getX() != screenPoints[numCount - 1].getX()
					|| screenPoints[0].getY() != screenPoints[numCount - 1]
							.getY()) {
				screenPoints[numCount] = new HPDefine.HPLPoint();
				screenPoints[numCount].setX(screenPoints[0].getX());
				screenPoints[numCount].setY(screenPoints[0].getY());
				numCount++;
			}
			if (numCount > 0) {
				CldMapApi.drawPolygon(
						CldNvBaseEnv.getHpSysEnv(),
						screenPoints,
						numCount,
						overlay.getBorderWidth(),
						overlay.getBorderColor(),
						overlay.getFillColor(),
						5,
						5,
						0,
						null,
						hVSN);
			}
		}
	}
	/**
	 * Draws only when the overlay has exactly two world points; other counts draw nothing.
	 */
	private static void drawMapLine(final int hVSN, final MapLine overlay) {
		HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
		final HPGraphicAPI pGrAPI = sysEnv.getGraphicAPI();

		ArrayList<HPDefine.HPWPoint> ptList = overlay.getCldWorldPoints();
		if (ptList != null && ptList.size() == 2) {
			HPDefine.HPWPoint start = ptList.get(0);
			HPDefine.HPWPoint dest = ptList.get(1);

			// Passes copies of the two points to the engine rather than the overlay's own point
			// objects.
			HPDefine.HPWPoint[] pt = { new HPDefine.HPWPoint(), new HPDefine.HPWPoint() };
			pt[0].setX(start.getX());
			pt[0].setY(start.getY());
			pt[1].setX(dest.getX());
			pt[1].setY(dest.getY());

			HPMapControl mapCtrl = sysEnv.getGlobalVars().getMapControl();
			// The map control turns the world points into screen points and hands them to this
			// callback, which does the actual drawing.
			mapCtrl.drawWorldPolyline(pt, 2,new HPMapControl.HPDrawWorldPolylineInterface() {
				@Override
				public int OnDrawWorldPolyline(Object pParams, Object ptsPoints, int hVSN) {
					HPDefine.HPLPoint[] lPoints = (HPDefine.HPLPoint[]) ptsPoints;
					// If the engine returns anything but two screen points, no line is drawn.
					if (lPoints.length == 2) {
						pGrAPI.drawLine(lPoints[0], lPoints[1], overlay.getFillColor(), overlay.getBorderColor(), overlay.getLineWidth(), overlay.getborderWidth(), hVSN);
					}
					return 0;
				}
			}, null, hVSN);
		}
	}
	/**
	 * Approximates the circle with a closed polygon. Smooth levels 0, 1 and 2 give 30, 60 and 90
	 * segments; any other level keeps 30.
	 */
	private static void drawMapCircle(final int hVSN, final MapCircle overlay) {
		int numOfFrame = 30;
		int smoothLevel = overlay.getSmoothLevel();
		switch (smoothLevel) {
		case 0:
			numOfFrame = 30;
			break;
		case 1:
			numOfFrame = 30 * 2;
			break;
		case 2:
			numOfFrame = 30 * 3;
			break;
		}
		HPMapView mapView = CldNvBaseEnv.getHpSysEnv().getMapView();
		HPDefine.HPLongResult hr = new HPDefine.HPLongResult();
		HPDefine.HPLongResult vr = new HPDefine.HPLongResult();
		// Takes the larger of the horizontal and vertical map units per pixel, so the pixel radius
		// fits the coarser axis. With a radius of 1000 units, hr 10 and vr 20, r is 1000 / 20 = 50
		// pixels. Integer division truncates, and a zero per-pixel value would make the division
		// throw.
		mapView.getMapUnitsPerVSNPixel(hVSN, hr, vr);
		int lMapPointSize;
		if (hr.getData() > vr.getData())
			lMapPointSize = hr.getData();
		else
			lMapPointSize = vr.getData();
		int rMapUnits = overlay.getRadiusInMapUnits();
		int r = rMapUnits / lMapPointSize;

		HPDefine.HPPoint pCenter = CldCoordinateConvert.world2ScreenByVsn(hVSN,
				overlay.getPosition(), false);
		HPDefine.HPLPoint[] screenPoints = new HPDefine.HPLPoint[numOfFrame + 1];
		// The loop yields numOfFrame + 1 points, with the angle falling from 2π to 0. With 30
		// frames, i = 0 gives 2π, i = 15 gives π and i = 30 gives 0, so the last point repeats the
		// first and closes the ring.
		for (int i = 0; i <= numOfFrame; i++) {
			screenPoints[i] = new HPDefine.HPLPoint();
			long x = (long) (pCenter.getX() + r
					* Math.cos(2 * Math.PI * (numOfFrame - i) / numOfFrame));
			long y = (long) (pCenter.getY() + r
					* Math.sin(2 * Math.PI * (numOfFrame - i) / numOfFrame));
			screenPoints[i].setX(x);
			screenPoints[i].setY(y);
		}
		CldMapApi.drawPolygon(
				CldNvBaseEnv.getHpSysEnv(),
				screenPoints,
				screenPoints.length,
				overlay.getBorderWidth(),
				overlay.getBorderColor(),
				overlay.getFillColor(),
				5,
				5,
				0,
				null,
				hVSN);
	} 
	/**
	 * Builds a box at the converted position plus the screen offsets. Its width comes from
	 * measureText and its height from the font metrics' bottom minus top. The box is filled with
	 * the background colour and the text is drawn into it.
	 */
	protected static void drawMapText(int hVSN, MapText overlay) {
		MapText text = overlay;
		int height = text.getFontsize();
		int width = text.measureText(text.getContent());
		Paint.FontMetrics fontMetrics = text.getFontMetrics();

		HPDefine.HPPoint lPointPixel = CldCoordinateConvert.world2ScreenByVsn(hVSN, overlay.getPosition(),
				false);
		if (lPointPixel != null) {
			// The short casts keep only 16 bits, so sums outside -32768 to 32767 wrap around.
			lPointPixel.setX((short)(lPointPixel.getX()+text.getxScreenOffset()));
			lPointPixel.setY((short)(lPointPixel.getY()+text.getyScreenOffset()));
			// The rectangle returned by getRect is filled in here and then used both for the
			// background and as the text box.
			HPDefine.HPIRect iRect = overlay.getRect();
			iRect.setLeft(lPointPixel.getX());
			iRect.setTop(lPointPixel.getY());
			iRect.setRight(lPointPixel.getX() + width);
			iRect.setBottom(lPointPixel.getY()
					+ (int) (fontMetrics.bottom - fontMetrics.top));

			// Corners run top-left, bottom-left, bottom-right, top-right, and the fifth point
			// repeats top-left to close the outline.
			HPDefine.HPLPoint[] screenPoints = new HPDefine.HPLPoint[5];
			screenPoints[0] = new HPDefine.HPLPoint();
			screenPoints[0].setX(iRect.getLeft());
			screenPoints[0].setY(iRect.getTop());
			screenPoints[1] = new HPDefine.HPLPoint();
			screenPoints[1].setX(iRect.getLeft());
			screenPoints[1].setY(iRect.getBottom());
			screenPoints[2] = new HPDefine.HPLPoint();
			screenPoints[2].setX(iRect.getRight());
			screenPoints[2].setY(iRect.getBottom());
			screenPoints[3] = new HPDefine.HPLPoint();
			screenPoints[3].setX(iRect.getRight());
			screenPoints[3].setY(iRect.getTop());
			screenPoints[4] = new HPDefine.HPLPoint();
			screenPoints[4].setX(iRect.getLeft());
			screenPoints[4].setY(iRect.getTop());

			// A border width and colour of 0 leave only the background fill.
			CldMapApi.drawPolygon(
					CldNvBaseEnv.getHpSysEnv(),
					screenPoints,
					screenPoints.length,
					0,
					0,
					text.getBgColor(),
					5,
					5,
					0,
					null,
					hVSN);
			CldMapApi.drawText(hVSN, text.getContent(), iRect, text.getTextColor(),
					text.getBgColor(), height, text.getAlignType());
		}
	}
	/**
	 * The texture type picks the mode. Null draws a plain coloured world polyline, a Bitmap draws
	 * a screen polyline textured with its pixels, and an Integer draws a world polyline textured
	 * with that image id. Any other type draws nothing.
	 */
	protected static void drawMapPolyLine(int hVSN,
			MapPolyLine overlay) {
		HPGraphicAPI pGrAPI = CldNvBaseEnv.getHpSysEnv().getGraphicAPI();
		MapPolyLine mapPolyLine = overlay;
		ArrayList<HPDefine.HPWPoint> points = mapPolyLine.getCldWorldPoints();
		Object texture = mapPolyLine.getTexture();
		if (texture == null) {
			// Null points are skipped; numCount tells the engine how many leading slots are
			// filled.
			HPDefine.HPWPoint[] wpoints = new HPDefine.HPWPoint[points.size()];
			int numCount = 0;
			for (HPDefine.HPWPoint p : points) {
				if (p == null)
					continue;
				wpoints[numCount++] = p;
			}
			CldMapApi.drawWorldPolyLine(CldNvBaseEnv.getHpSysEnv(),
					wpoints, numCount, mapPolyLine.getFillColor(),
					mapPolyLine.getLineWidth(), hVSN);
			return;
		} else if (texture instanceof Bitmap) {
			HPDefine.HPPoint[] screenpoints = new HPDefine.HPPoint[points
					.size()];
			int numCount = 0;
			for (HPDefine.HPWPoint p : points) {
				HPDefine.HPPoint pt = CldCoordinateConvert.world2ScreenByVsn(hVSN,
						p, false);
				if (pt != null) {
					screenpoints[numCount] = new HPDefine.HPPoint();
					screenpoints[numCount] = pt;
					numCount++;
				}
			}
			Bitmap b = (Bitmap) texture;
			int w = b.getWidth();
			int h = b.getHeight();
			// The buffer holds one int per pixel, w × h in all, so a 32 × 8 texture needs 256
			// entries.
			int[] argb = new int[w * h];
			// The pixels are copied out; the bitmap stays with the overlay for later draws.
			b.getPixels(argb, 0, w, 0, 0, w, h);

			// Every pixel is converted from Android's colour format to the engine's before the
			// buffer is passed on.
			for (int i = 0; i < (w * h); i++) {
				argb[i] = CldMapApi.androidColor2EnginColor(argb[i]);
			}

			// The texture drawer takes HPLPoint, so each converted HPPoint is copied over field by
			// field.
			HPDefine.HPLPoint[] sps = new HPDefine.HPLPoint[numCount];
			for (int i = 0; i < numCount; i++) {
				HPDefine.HPPoint p = screenpoints[i];
				sps[i] = new HPDefine.HPLPoint();
				sps[i].setX(p.getX());
				sps[i].setY(p.getY());
			}
			pGrAPI.drawPolyLineOfTexture(sps, numCount, argb, w, h, 1, hVSN);
			return;
		} else if (texture instanceof Integer) {
			HPDefine.HPWPoint[] wpoints = new HPDefine.HPWPoint[points.size()];
			int numCount = 0;
			for (HPDefine.HPWPoint p : points) {
				if (p == null)
					continue;
				wpoints[numCount++] = p;
			}
			CldMapApi.drawWorldPolyLineOfPng(hVSN, wpoints, numCount,
					(Integer) texture);
		}
	}
	protected static void drawMapMarker(final int hVSN, final MapMarker overlay) {
		// The marker scale is the overlay's own scale times the global base scale; for example,
		// 1.5 × 2.0 draws at 3.0.
		float scal = overlay.getScal() * CldBaseGlobalvas.getInstance().getBaseScal();
		if(CldMapApi.getMapAngleView() != 3){
			CldMapApi.getMapAngleView();
		}
		MapMarker mapMark = overlay;
		// Markers without an image description draw nothing.
		if (mapMark.getImageDesc() != null) {
			Object imageData = mapMark.getImageDesc().getImageData();
			if (imageData instanceof Integer) {
				HPDefine.HPIRect iRect = mapMark.getRect();
				Integer imgID = (Integer) imageData;
				// An image-id marker whose rect has both bottom and right at 0 is skipped. This
				// check applies only to image ids, not bitmaps.
				if (iRect.getBottom() == 0 && iRect.getRight() == 0) {
					return;
				}
				if(CldMapApi.getMapAngleView()==3 || CldMapApi.getMapAngleView()==2){
					// A rotate angle of 0 is sent to the engine as -2. The scale applies on both
					// axes.
					CldMapApi.drawPng(CldNvBaseEnv.getHpSysEnv(),
							imgID, mapMark.getDrawX()+mapMark.getxScreenOffset(),
							mapMark.getDrawY()+mapMark.getyScreenOffset(), mapMark.getAlignType(), hVSN, mapMark.getRotateAngle()==0? -2:mapMark.getRotateAngle(), -2, scal, scal);
				} else {
					CldMapApi.drawPng(CldNvBaseEnv.getHpSysEnv(),
							imgID, mapMark.getDrawX()+mapMark.getxScreenOffset(),
							mapMark.getDrawY()+mapMark.getyScreenOffset(), mapMark.getAlignType(), hVSN, mapMark.getRotateAngle()==0? -2:mapMark.getRotateAngle(), -2, scal, scal);
				}
			} else if (imageData instanceof Bitmap) {
				Bitmap b = (Bitmap) imageData;
				// Bitmap and BitmapDrawable images go through drawBitmap without scale or
				// rotation.
				CldMapApi.drawBitmap(CldNvBaseEnv.getHpSysEnv(), b,
						mapMark.getDrawX()+mapMark.getxScreenOffset(),
						mapMark.getDrawY()+mapMark.getyScreenOffset(),
						mapMark.getAlignType(), hVSN);
			} else if (imageData instanceof BitmapDrawable) {
				BitmapDrawable drawable = (BitmapDrawable) imageData;
				CldMapApi.drawBitmap(CldNvBaseEnv.getHpSysEnv(),
						drawable.getBitmap(), mapMark.getDrawX()+mapMark.getxScreenOffset(),
						mapMark.getDrawY()+mapMark.getyScreenOffset(), mapMark.getAlignType(), hVSN);
			}
		}
	}

	/**
	 * Returns the engine's cached size when this view has the picture cached. Otherwise it reads
	 * the size from the picture resource info, returning null when the id is unknown.
	 */
	private static HPDefine.HPSize getImageSize(int hVSN,int imgID) {
		HWPicresAPI pPicResAPI = (HWPicresAPI) CldNvBaseEnv.getHpSysEnv()
				.getPicresAPI();
		HPGraphicAPI pGrAPI = CldNvBaseEnv.getHpSysEnv().getGraphicAPI();
		int pbCache = pGrAPI.getPicCacheByUID(imgID,hVSN);
		HPDefine.HPSize enginePicCache = null;
		if (pbCache != 0) {
			enginePicCache = CldMapApi.getEnginePicCache(imgID);
		} else {
			HWPicresAPI.HWPRImage picImg = pPicResAPI.getImageInfoByUId(imgID);
			if(picImg==null)
				return null;
			else
				return new HPDefine.HPSize(picImg.getWidth(),picImg.getHeight());
		}
		return enginePicCache;
	}
	/**
	 * Draws only markers whose image data is an Integer id and whose rect is not empty. When
	 * showLevel is 1 and the marker image has a known size, a border image and the speed text are
	 * drawn above the marker.
	 */
	protected static void drawKUMarker(final int hVSN, final CldKUMarker overlay) {
		float scal = overlay.getScal() * CldBaseGlobalvas.getInstance().getBaseScal();
		CldKUMarker kuMark = overlay;
		MarkImageDesc markDesc = kuMark.getImageDesc();
		if (markDesc == null) {
			return;
		}
		Object imageData = markDesc.getImageData();
		if (imageData == null || !(imageData instanceof Integer)) {
			return;
		}
		HPDefine.HPIRect iRect = kuMark.getRect();
		final Integer imgID = (Integer) imageData;
		if (iRect.getBottom() == 0 && iRect.getRight() == 0) {
			return;
		}
		
		// An id of 0 skips the marker image, but the size lookup below still runs.
		if(imgID!=0){
			CldMapApi.draw2dScalPng(CldNvBaseEnv.getHpSysEnv(), imgID,
					kuMark.getDrawX(), kuMark.getDrawY(), kuMark.getAlignType(), 
					hVSN,scal,scal);
		}
		HPDefine.HPSize kSzie =  getImageSize(hVSN,imgID);
		if(kSzie!=null && kSzie.getWidth()>0 &&kuMark.getShowLevel() == 1){
			Integer imgKUBorder = (Integer)kuMark.getBorderImg();
			HPDefine.HPSize kuBorderSize = getImageSize(hVSN, imgKUBorder);
			// Without a usable border image size, neither the border nor the speed text is drawn.
			if(kuBorderSize==null || kuBorderSize.getWidth()<=0)
				return;
			// the speed border sits above the marker image
			int borderDrawX = kuMark.getDrawX();
			// Moves the border up by half the scaled marker height. With height 40, scale 1.5 and
			// drawY 200, borderDrawY is 200 - 30 = 170.
			int borderDrawY = (int) (kuMark.getDrawY()-(kSzie.getHeight()*scal)/2);
			CldMapApi.draw2dScalPng(CldNvBaseEnv.getHpSysEnv(), imgKUBorder,
					borderDrawX, borderDrawY, 512, 
					hVSN,scal,scal);
			
			// The text box is centred on borderDrawX, with its bottom at borderDrawY. For a 60 ×
			// 30 border at scale 1.5, w is 90 and h is 45. With borderDrawX 100, this gives left
			// 55, right 145, top 125 and bottom 170.
			HPDefine.HPIRect speedRect = new HPDefine.HPIRect();
			int w = (int) (kuBorderSize.getWidth()*scal);
			int h = (int) (kuBorderSize.getHeight()*scal);
			int l = borderDrawX - w/2;
			int t = borderDrawY - h;
			int r = w/2 + borderDrawX;
			int b = borderDrawY;
			speedRect.setLeft(l);
			speedRect.setTop(t);
			speedRect.setRight(r);
			speedRect.setBottom(b);
			
			// smaller font for three-digit speeds
			int textSize = kuMark.getSpeed() >= 100 ? 16 : 20;
			// The font size is scaled as well; for example, a speed of 120 gets 16 × 1.5 = 24.
			CldMapApi.drawText(hVSN, String.valueOf(kuMark.getSpeed()), speedRect, kuMark.getSpeedTextColor(), -1, (int)(textSize*scal), 3);
		}
	}
	
	
	/**
	 * Orders overlays by ascending zIndex. It compares values explicitly instead of subtracting
	 * them, so large or negative indices cannot overflow the result.
	 */
	protected static class overlayComparator implements Comparator<Overlay> {
		public int compare(Overlay object1, Overlay object2) {
			Overlay obj1 = object1;
			Overlay obj2 = object2;

			if (obj1.getzIndex() < obj2.getzIndex())
				return -1;
			else if (obj1.getzIndex() > obj2.getzIndex())
				return 1;
			else
				return 0;
		}
	}
}
