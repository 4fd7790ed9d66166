package com.belbetra.navicm.appframe;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;
import com.belbetra.cm.navi.ui.utils.CldRouteUtil;

import hmi.facades.HWPicresAPI;
import hmi.mapctrls.HPGlobalVars;
import hmi.mapctrls.HPMapAPI;
import hmi.mapctrls.HPMapControl;
import hmi.mapctrls.HPMapProjection;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPGraphicAPI;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPMathAPI;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPSysEnv;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import cld.navi.mainframe.R;
import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import com.belbetra.cm.misc.CldLocator;
import com.belbetra.navicm.activity.CM_Mode_A4;
import hmi.packages.HPLocAPI;
import java.io.ByteArrayOutputStream;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.ImageView;
import cnv.hf.widgets.HFImageWidget;
import com.belbetra.log.CldLog;
import android.text.Spanned;
import cnv.hf.widgets.HFProgressWidget;
import com.belbetra.navicm.hotspot.HotSpotHelper;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import cnv.hf.widgets.HFModeFragment;
import com.belbetra.navicm.entity.InitializationBeansKey;
import hmi.packages.HPKintrAPI;
import hmi.packages.HPRoutePlanAPI.HPRPPosition;
import hmi.packages.HPVoiceAPI;
import java.util.HashMap;
import com.belbetra.cm.navi.api.CldRoute;
import com.belbetra.navicm.activity.CldModeA1;
import com.belbetra.navicm.databases.CMDataBaseQuery;
import com.belbetra.navicm.util.DateHelper;
import hmi.packages.HPCommonAPI;
import com.belbetra.cm.online.api.CldKtmcUtil;
import com.belbetra.navicm.hotspot.HotSpot;
import com.belbetra.ols.sap.bean.CldSapKPParm;
import android.widget.AbsoluteLayout;
import cnv.hf.widgets.HFWidgetBound;
import com.belbetra.cm.emode.EngineeringModeUtil;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.notice.CldSimpleTips;
import com.belbetra.ols.api.CldKAccountAPI;
import com.belbetra.ols.api.CldKRtinforAPI;
import com.belbetra.utils.Digit2Cnchars;
import hmi.packages.HPPOISearchAPI;

/**
 * Holds no instance state. Every member outside the nested listener class is static, and each call
 * gets its environment from a parameter, from NaviAppCtx or from HFModesManager.getCurrentMode().
 */
public class HMIMapSurround {
	 
	/**
	 * Compared with differences of int coordinates, so a difference below this limit means the two
	 * values are exactly equal.
	 */
	private final static double FLOATPOINTEQUAL_LIMIT = 0.0001;
	/**
	 * Pixel distance that hmi_GetPointFromLine moves the label anchor from the first end point
	 * along each axis, provided the moved value still lies strictly inside the segment's range.
	 */
	private static final int LINE_OFFSET = 30;//垂点的偏移量
	
	/**
	 * A segment shorter than this many pixels gets no anchor point: hmi_GetPointFromLine returns
	 * -1 and leaves the output on the first end point.
	 */
	private static final int MIN_DISTANCE_LINE = 30;
	
	/**
	 * 显示模式
	 */
	public static int mapType = 0;
	/**
	 * Set to true after a successful plan in every planRoute variant and set back to false by
	 * cleanPlanedRoute when a route is cleared. The isPlanedRoute(...) methods ignore this field
	 * and ask the route planner instead, so the two can differ.
	 */
	public static boolean isPlanedRoute = false;
	/**
	 * 当前是否全览状态
	 */
	public static boolean isWholeView = false;
	/**
	 * 若当前有当前规划线,删除当前规划线时，或规划新路线时使用当前保存的起终点。
	 */
	public static boolean isLastPlanedRoute = true;
	/**
	 * 记录进入导航前模式id
	 */
	public static int cuurrentModeId = -1;
	/**
	 * 吸附后的锁车点
	 */
	private static HPDefine.HPWPoint backUpGuidePoint = new HPDefine.HPWPoint();
	/**
	 * 是否在规路
	 */
	private static boolean isPlaningRoute = false;

    /**
     * Cleared by both the first and the second planRoute before they call plan, and set from
     * outside through setReplaningRoute.
     */
    private static boolean isReplaningRoute = false;//是否正在重新规划路线。
	/**
	 * 是否切换2D3D
	 */
	public static boolean isCheck3D = false;
	
	/**
	 * 保存上一状态的城市id
	 */
	public static int currentCityId = 0; 
	/**
	 * 保存上一状态的城市区域id
	 */
	public static int currentDistrictId = 0; 

	/**
	 * 说明：画一张图片
	 * @param sysEnv 全局变量
	 * @param canvas 传入的画布
	 * @param pngId Uid 资源链接
	 * @param iPosX 点的X位置
	 * @param iPosY 点的Y位置
	 * @return 图片宽度，未画出时为0
	 */
	public static int  drawPng(HPSysEnv sysEnv,Canvas canvas, int pngId, int iPosX, int iPosY){

		// An id of 0 returns 0 before any resource is loaded. Callers can treat 0 as "nothing
		// drawn".
		if(pngId==0)
			return 0;
		// Loads the image through the picture resource API by its uid. When it returns null the
		// method draws nothing and returns 0.
		HWPicresAPI pPicresAPI = (HWPicresAPI)sysEnv.getPicresAPI();
		Drawable drawable = pPicresAPI.loadImageByUId(pngId);

		if(drawable==null)
			return 0;

		Rect r = new Rect();
		r.left = iPosX;
		r.top = iPosY;
		// Bounds start at the given point and are built with right = left + width - 1. For
		// example, a 20-pixel-wide image at x=100 gets right=119.
		r.right =  r.left + drawable.getIntrinsicWidth()-1;
		r.bottom = r.top+drawable.getIntrinsicHeight() -1;
		drawable.setBounds(r);

		drawable.draw(canvas);

		// Returns the intrinsic width, not the width of the bounds, so a caller laying out a row
		// of images can advance by the full image width.
		return drawable.getIntrinsicWidth(); 
	}

	
	
	/**
	 * 函数功能：获取垂点的位置
	 */
	public static int hmi_GetPointFromLine( int x1, int y1, int x2, int y2,HPDefine.HPPoint out_pPoint)
	{
		// Return codes as the code below assigns them: -1 when there is no anchor (a degenerate or
		// short segment), 0 when x1 equals x2, 1 when y1 equals y2, and 2 for a sloped segment.
		// The parameters hide the static x1..y2 fields inside this method.
		int iRet = -1;  //-1 为没有垂点，0为水平垂点，1为竖垂点，2斜率垂点
		// The output starts on the first end point. The nudges below only replace a coordinate
		// when the moved value stays inside the segment's range.
		out_pPoint.setXY(x1, y1);

		//处理盲点
		int max_x = x1 > x2 ? x1 : x2;
		int min_x = x1 > x2 ? x2 : x1;

		// Moves x by LINE_OFFSET toward the inside of the segment. Example: x1=100, x2=200 gives
		// the range (100,200); 70 lies outside it, 130 lies inside, so x becomes 130. When neither
		// x1-30 nor x1+30 lies strictly inside, x stays x1.
		if(min_x < x1 - LINE_OFFSET && x1 - LINE_OFFSET < max_x)
		{
			out_pPoint.setX((short)(x1-LINE_OFFSET));
		}
		
		else if( min_x < x1 + LINE_OFFSET && x1 + LINE_OFFSET < max_x)
		{
			out_pPoint.setX((short)(x1+LINE_OFFSET));
		}
		

		int max_y = y1 > y2 ? y1 : y2; 
		int min_y = y1 > y2 ? y2 : y1;

		// Applies the same inward move of 30 pixels to y, checking y1-30 first and then y1+30
		// against the open range between y1 and y2.
		if(min_y < y1 - LINE_OFFSET && y1 - LINE_OFFSET < max_y)
		{
			out_pPoint.setY((short)(y1-LINE_OFFSET));
		}

		else if( min_y < y1 + LINE_OFFSET && y1 + LINE_OFFSET < max_y)
		{
			out_pPoint.setY((short)(y1+LINE_OFFSET));
		}
		

		//相等点
		if(Math.abs(x1 - x2)<FLOATPOINTEQUAL_LIMIT &&
				Math.abs(y1 - y2)<FLOATPOINTEQUAL_LIMIT)
		{
			iRet = -1;
			out_pPoint.setXY(x1, y1);
		}

		//距离太短的点
		else if(((int)Math.sqrt((double)(x2 - x1)*(x2 - x1) + (y2 - y1)*(y2 - y1)))<MIN_DISTANCE_LINE)
		{
			out_pPoint.setXY(x1, y1);
			iRet = -1;
		}

		//竖线,取近点
		else if(Math.abs(x1 - x2)<FLOATPOINTEQUAL_LIMIT)
		{
			iRet = 0;
			out_pPoint.setX((short)x1);
		}
		
		//横线点
		else if(Math.abs(y1 - y2)<FLOATPOINTEQUAL_LIMIT)
		{
			iRet = 1;
			out_pPoint.setY((short)y1);
		}
		
		//斜率点
		else
		{
			// x2 differs from x1 here, because the equal-x case was handled above, so the slope
			// division is defined.
			double k = (double)(y2 - y1)/(x2 - x1);

			// When the segment is taller than it is wide and y was moved, x is recomputed so that
			// the point lies on the line. Example: (100,100) to (140,200) gives k=2.5, a nudged x
			// of 130 and a nudged y of 130, and then x = 100 + 30/2.5 = 112, so the output is
			// (112,130).
			if(out_pPoint.getY() != y1 && 
					Math.abs(max_y -min_y)>Math.abs(max_x - min_x))
			{
				out_pPoint.setX((short)(x1+(out_pPoint.getY() - y1)/k));
			}

			else if(out_pPoint.getX() != x1 
					&& Math.abs(max_y -min_y)<Math.abs(max_x - min_x))
			{
				out_pPoint.setY((short)(y1+(out_pPoint.getX()-x1)*k));
			}
			// Returns 2 for every sloped segment, whether or not a coordinate was recomputed.
			iRet = 2;
		}

		return iRet;
	}

	/**
	 * Screen end points that drawCarLine shares with its polyline callback and then hands to
	 * hmi_GetPointFromLine. They persist between calls, so when the callback gets anything other
	 * than two points, the values from an earlier call are the ones used.
	 */
	private static int x1 = 0;
	private static int y1 = 0;
	private static int x2 = 0;
	private static int y2 = 0;

	/**
	 * Draws a line of width 3 from the car, or from the map center, to a target point, then writes
	 * the distance as text next to a point on that line. It runs only when the mode is known, is
	 * not A3 or A7, and updates are not cancelled.
	 */
	public static void drawCarLine(HPSysEnv sysEnv, int hVSN) {
		HFModeWidget mode = HFModesManager.getCurrentMode();
		if(mode==null||mode.getName()==null) {
			return;
		}

		// When the route show mode is 1, nothing is drawn in mode A1.
		if(CldRouteUtil.getCurRouteShowMode() == 1 && mode.getName().equals("A1"))
			return;

		if(mode.getName().equals("A3")||mode.getName().equals("A7")) {
			return;
		}
		
		if(HFMapWidget.isCancelUpdate()){
			return;
		}

		HPGraphicAPI  pGrAPI = sysEnv.getGraphicAPI();
		HPRoutePlanAPI rPlanAPI = sysEnv.getRoutePlanAPI();
		HPMapAPI.HPMapCarLineInfo carLineInfo = new HPMapAPI.HPMapCarLineInfo();
		int hc_res;


		HPMapView pMapView = sysEnv.getMapView();
		HPMapAPI.HPMapCarIconInfo carIconInfo = new HPMapAPI.HPMapCarIconInfo();
		pMapView.getCarIconInfo(true, false, carIconInfo);
		
		HPDefine.HPWPoint out_wPoint = new HPDefine.HPWPoint();
		// Fills out_wPoint with the map center of kind 2. In the B modes it is one end of the
		// line, and in B1 it is also a limit for shifting the label.
		pMapView.getCenter(2, out_wPoint);

		// The && operators bind tighter than ||, so the test is: cursor mode 1, or cursor mode 0
		// together with at least one route and a nonzero selected condition.
		if(pMapView.getCursorMode() == 1 || pMapView.getCursorMode() == 0 && rPlanAPI.getNumOfRoutes() > 0 &&
			rPlanAPI.getCurSelectedCondition() != 0){
			// Only a result of 0 from getCarLineInfo leads to any drawing.
			hc_res = pMapView.getCarLineInfo(true, carLineInfo);
			if(hc_res==0){

				String strDistance ;
				HMIModeUtils.HMIGlobalVars hmiGvp = (HMIModeUtils.HMIGlobalVars)sysEnv.getHmiGvp();
				String modeName =  mode.getName();
				// In modes B1, B2 and B3, when a near point is set (either coordinate positive),
				// the line runs from the map center to that point. Otherwise it falls back to the
				// engine's car line.
				if("B1".equals(modeName)||"B2".equals(modeName)||"B3".equals(modeName)){
					
					if(hmiGvp.nearPoint.getX() > 0 || hmiGvp.nearPoint.getY() > 0){
						HPDefine.HPWPoint[] ptwPoints = new HPDefine.HPWPoint[] { new HPDefine.HPWPoint(), new HPDefine.HPWPoint() };
						ptwPoints[0].setX(out_wPoint.getX());
						ptwPoints[0].setY(out_wPoint.getY());
						ptwPoints[1].setX(hmiGvp.nearPoint.getX());
						ptwPoints[1].setY(hmiGvp.nearPoint.getY());

						// Takes the map control from the global environment in NaviAppCtx, not
						// from the sysEnv argument.
						HPMapControl mapCtrl = NaviAppCtx.getHPSysEnv().getGlobalVars().getMapControl();

						// The engine projects the two world points and calls back with screen
						// points. The callback stores them in the shared fields and draws the line
						// in color 0xFF08008C.
						mapCtrl.drawWorldPolyline(ptwPoints, 2, new HPMapControl.HPDrawWorldPolylineInterface() {

							public int OnDrawWorldPolyline(Object pParams, Object ptsPoints, int hVSN) {

				    			HPDefine.HPLPoint[] lPoints = (HPDefine.HPLPoint[])ptsPoints;
				    			// The fields and the line are only updated when the projection
				    			// yields exactly two points.
				    			if(lPoints.length == 2){

				    				x1 = (int)lPoints[0].getX();
				    				y1 = (int)lPoints[0].getY();
				    				x2 = (int)lPoints[1].getX();
				    				y2 = (int)lPoints[1].getY();
				    				pGrAPI.drawLine(lPoints[0],lPoints[1], 0xFF08008C, 0, 3, 0, hVSN);
				    			}

				    			return 0;
							}
						}, null, hVSN);  
					
						HPMathAPI hpMathAPI = new HPMathAPI();
						// The distance is the metric length between the near point and the map
						// center, truncated to whole metres before it is formatted.
						double distance = hpMathAPI.getLengthByMeter((int)(hmiGvp.nearPoint.getX()), (int)(hmiGvp.nearPoint.getY()), (int)out_wPoint.getX(), (int)out_wPoint.getY());
						strDistance = NaviAppUtil.meterDisToString((int)distance, true);
					
					}else{
						
						HPDefine.HPWPoint spt =carLineInfo.getStartPoint();
						HPDefine.HPWPoint ept =  carLineInfo.getEndPoint(); 
						
						pGrAPI.drawLine(spt, ept, 0xFF08008C, 0, 3, 0, hVSN);
						
						// Unlike the polyline branch, the shared first point here is the car
						// line's end point and the second is its start point, so the label anchor
						// is worked out from the end point.
						x1 = (int)carLineInfo.getEndPoint().getX();
	    				y1 = (int)carLineInfo.getEndPoint().getY();
	    				x2 = (int)carLineInfo.getStartPoint().getX();
	    				y2 = (int)carLineInfo.getStartPoint().getY();
						strDistance = NaviAppUtil.meterDisToString((int)carLineInfo.getDistance(), true);
					}

				}else{
					
					HPDefine.HPWPoint spt =carLineInfo.getStartPoint();
					HPDefine.HPWPoint ept =  carLineInfo.getEndPoint(); 
					
					pGrAPI.drawLine(spt, ept, 0xFF08008C, 0, 3, 0, hVSN);
					
					x1 = (int)carLineInfo.getEndPoint().getX();
    				y1 = (int)carLineInfo.getEndPoint().getY();
    				x2 = (int)carLineInfo.getStartPoint().getX();
    				y2 = (int)carLineInfo.getStartPoint().getY();
					strDistance = NaviAppUtil.meterDisToString((int)carLineInfo.getDistance(),true);
					
				}

				// The distance label is drawn only when the cursor mode is not 0. The line above
				// is drawn in either case.
				if(pMapView.getCursorMode() != 0){
					HPDefine.HPPoint point = new HPDefine.HPPoint();

					// The return code is not used. When there is no anchor, the point is simply
					// the first end point, and the label box starts 50 pixels to the left and 10
					// pixels above it.
					hmi_GetPointFromLine(x1, y1, x2, y2, point);

					int lDestTextX = point.getX() - 50;
					int lDestTextY = point.getY() - 10;

					// position/1000 uses integer division, so this holds for position values from
					// 1000 to 1999.
					if("B1".equals(modeName)&&hmiGvp.position /1000==1){
						// When the line runs rightward from the first point and the label starts
						// at or left of it, the label moves 75 pixels right, away from the line.
						if(lDestTextX <= x1 && x1 < x2){
							lDestTextX += 75;
						}
						if(lDestTextX <= out_wPoint.getX() && x1 > x2){
							// On screens whose smaller scale factor is above 1.0 the label moves
							// 200 pixels left; on other screens it moves 35 pixels left.
							if( mode != null && Math.min(mode.getXScaleFactor(), mode.getYScaleFactor())>1.0 ){//大屏显示
								lDestTextX -= 200;
							}
							else{
								lDestTextX -= 35;
								
							}
							
						}
					}else{
						// Outside B1 mode the same shift rules apply, but the car line's end and
						// start points decide the direction.
						if(lDestTextX <= carLineInfo.getEndPoint().getX() && carLineInfo.getEndPoint().getX() < carLineInfo.getStartPoint().getX()){
							lDestTextX += 75;
						}
						if(lDestTextX <= carLineInfo.getEndPoint().getX() && carLineInfo.getEndPoint().getX() > carLineInfo.getStartPoint().getX()){
							if( mode != null && Math.min(mode.getXScaleFactor(), mode.getYScaleFactor())>1.0 ){//大屏显示
								lDestTextX -= 200;
							}
							else{
								lDestTextX -= 35;
								
							}
						}
				}
					
					HPDefine.HPIRect iRect = new HPDefine.HPIRect();
					float xScale = mode.getXScaleFactor();
					float yScale = mode.getYScaleFactor();

					// The smaller of the two scale factors ends up in yScale. Example: x=0.8 and
					// y=1.0 give 0.8.
					if( !(xScale>yScale) ){//取较小的缩放比例
						yScale = xScale;
					}
					iRect.setLeft(lDestTextX);
					iRect.setTop(lDestTextY);
					// The text box is 150×30 and the font is 28, both scaled. At a scale of 1.2
					// the box is 180×36 and the font is 33 (28×1.2=33.6, truncated).
					iRect.setRight((int)(lDestTextX+150*yScale));
					iRect.setBottom((int)(lDestTextY+30*yScale));
					
					pGrAPI.drawTextW(hVSN, strDistance, iRect, 0x08008C, 0, (int)(28*yScale ), 0);
					
				}
			}
		}
	}

	/** 
	 * 计算方向文字在矩形内切椭圆上的位置
	 * @param rotateAngle 旋转角度
	 * @param txtSize 字长(像素)
	 */
	private static void getDirectionTextPos( RectF rect, int rotateAngle, int txtSize, int flag, HPDefine.HPPoint outPoint) {
		// a and b are half the rectangle's width and height, and (x, y) is its center, so the
		// point lies on the ellipse drawn inside the rectangle.
		int a = (int) ((rect.right - rect.left) / 2);
		int b = (int) ((rect.bottom - rect.top) / 2);
		int x = (int) (rect.left + a);
		int y = (int) (rect.top + b);
		// The angle turns with the map and steps by 90 degrees for each flag value. The 720 keeps
		// the value non-negative for rotations up to 630. Example: rotation 0 and flag 0 give
		// (720-90)%360 = 270.
		int angle = (720 - rotateAngle - (flag + 1) * 90) % 360;
		// The point is shifted by half the text size to the left and downward. Example: rect
		// (0,0,200,100), angle 270 and text size 20 give (90,10).
		outPoint.setX((short)(int) (x + a * Math.cos(angle * Math.PI / 180) - txtSize / 2));
		outPoint.setY((short)(int) (y + b * Math.sin(angle * Math.PI / 180) + txtSize / 2));
	}
	/**
	 * Draws an image centered on the car point, rotated with the map. It does this only in cursor
	 * mode 0, when updates are not cancelled, a mode exists and the icon info reports a car.
	 */
	public static void drawCarCircle(HPSysEnv sysEnv, int hVSN){
		HPMapView mapView = sysEnv.getMapView();
		HPGraphicAPI  pGrAPI = sysEnv.getGraphicAPI();
		
		if(HFMapWidget.isCancelUpdate()||mapView.getCursorMode()!=0)
			return;
		
		
	    HFModeWidget mMode = HFModesManager.getCurrentMode();
	    if (mMode == null) {
	        return;
	    }
	    
	    HPMapAPI.HPMapCarIconInfo carIconInfo = new HPMapAPI.HPMapCarIconInfo();
	    mapView.getCarIconInfo(true, false, carIconInfo);
		if(!carIconInfo.isCar())
			return;
		
    	int imageID=4109000;
    	int pbCache = pGrAPI.getPicCacheByUID(imageID, hVSN);
    	// sameMapToDraw sets the transform for the draws that follow. In view modes other than 0
    	// the angle is (720 - map rotation) % 360; in view mode 0 it is 0. Both scale arguments
    	// use the mode's X factor.
    	if(mapView.getViewMode()!=0){
    		mapView.sameMapToDraw((720 - mapView.getRotationAngle()) % 360, -1, mMode
    		        .getXScaleFactor(), mMode.getXScaleFactor());
    	}else{
    		mapView.sameMapToDraw( 0, -1, mMode
    		    .getXScaleFactor(), mMode.getXScaleFactor());
    	}
    	
    	// A cache hit draws the image centered on the car point using the recorded size. When the
    	// size table has no entry for this image, nothing is drawn this frame.
    	if (pbCache != 0) {
    		HPDefine.HPSize size = HMIModeUtils.getImageSizeFromTable(imageID);
    		if(size != null)
    			pGrAPI.drawPicInCache( carIconInfo.getCarPoint().getX()- size.getWidth() / 2, carIconInfo.getCarPoint().getY()
    					- size.getHeight() / 2, size.getWidth(), size.getHeight(), pbCache, hVSN);
		}else{
			// On a cache miss the image goes through drawPng with align 32, which is 0x0020:
			// centered on the point. That call also records the size, so later frames can use the
			// cache.
			drawPng(sysEnv,imageID,(int) carIconInfo.getCarPoint().getX(),(int) carIconInfo.getCarPoint().getY(),32, hVSN, 0, 0);
		}
    	// The cache handle is released even when it is 0. The transform is then reset to angle 0
    	// and scale 1, so later draws in the frame are not rotated or scaled.
    	pGrAPI.releasePicCache(pbCache, hVSN);
    	mapView.sameMapToDraw(0, 0, 1.0F, 1.0F);
	}
	
	/**
	 * 画车标
	 * @param sysEnv
	 * @param hVSN
	 */
    public static void drawCarIcon(HPSysEnv sysEnv, int hVSN) {
    	
    	// Draws the car icon and, in cursor mode 1, a second icon at the browse point. Several
    	// checks return early: no mode, route show mode 1 in A1, route show mode 1 with the 3D
    	// view setting, or cancelled updates.
    	HFModeWidget mode = HFModesManager.getCurrentMode();

		if(mode==null)
			return;
		if(CldRouteUtil.getCurRouteShowMode() == 1 && "A1".equals(mode.getName()))
			return;

		// With the 3D view setting on, route show mode 1 suppresses the icon in every mode, not
		// only in A1.
		if(HMIModeUtils.initializationBeansKey.isIs3DViewValue()){
			if(CldRouteUtil.getCurRouteShowMode() == 1)
			return;
		}
		
		if(HFMapWidget.isCancelUpdate())
			return;
		
    	HPMapAPI.HPMapCarIconInfo carIconInfo = new HPMapAPI.HPMapCarIconInfo();
    	HPMapView pMapView = sysEnv.getMapView();
    	pMapView.getCarIconInfo(true, false, carIconInfo);

		int eViewMode ;
		int lUID ;

		switch(pMapView.getCursorMode())
		{
    	case 0:
    		eViewMode = pMapView.getViewMode();

    		// The default car image is replaced by another one when the view mode is 2.
    		lUID = 1490000;
    		if(eViewMode == 2){
    			lUID = 1562000;
    		}
			// The rotation is (90 - car direction + 360) % 360. Examples: direction 30 gives 60, 0
			// gives 90, 350 gives 100. The transform is reset right after the draw so that only
			// this icon is rotated.
			pMapView.sameMapToDraw((90 - carIconInfo.getCarDir() + 360) % 360, -1, mode
					.getXScaleFactor(), mode.getYScaleFactor());
			
			drawPng(sysEnv, lUID, (int) carIconInfo.getCarPoint().getX(),(int) carIconInfo.getCarPoint().getY(),32, hVSN, 0, 0);
			pMapView.sameMapToDraw(0, 0, 1.0F, 1.0F);
    		break;
    	case 1:

    		// In cursor mode 1 with route show mode 1, outside A3 and A7, the car icon is drawn at
    		// the car point first. Unless HMIModeUtils.currentModeId is 0, control then falls
    		// through to the browse icon below.
    		if(CldRouteUtil.getCurRouteShowMode() == 1 && !"A3".equals(mode.getName()) && !"A7".equals(mode.getName())){
				
				// With mapType 0 the break leaves the whole switch, so neither the car icon nor
				// the browse icon is drawn.
				if(mapType==0)
				break;

				eViewMode = pMapView.getViewMode();
				// This reads HMIModeUtils.currentModeId, not this class's cuurrentModeId field.
				if(HMIModeUtils.currentModeId==1)
					lUID = 4091000;
				else
					lUID = 1490000;
				
				if(eViewMode == 2){
	    			lUID = 1562000;
	    		}
				// At scale 1 and a view mode other than 0 the image is drawn unrotated through
				// drawPng. Otherwise a scaled bitmap is built and rotated only in view mode 0. The
				// drawable id is the uid divided by 100, so 1490000 becomes 14900.
				if(mode.getXScaleFactor() == 1.0F && mode.getYScaleFactor() == 1.0F && eViewMode != 0) {
	    			drawPng(sysEnv,  lUID, (int) carIconInfo.getCarPoint().getX(),
							(int) carIconInfo.getCarPoint().getY(),
							32, hVSN, 0, 0);
				}else{
					Drawable carDrawable = HFModesManager.getDrawable(lUID/100);
					Matrix mtx = new Matrix();
					mtx.postScale(mode.getXScaleFactor(), mode.getYScaleFactor());
					if(eViewMode == 0){
						mtx.postRotate((90 - carIconInfo.getCarDir() + 360) % 360);
					}
					// Passes 0 as the image id, so drawScalePng skips the picture cache, leaves
					// the size table alone and encodes the bitmap again on every frame.
					drawScalePng(0, sysEnv, carDrawable, mtx, (int) carIconInfo.getCarPoint()
							.getX(), (int) carIconInfo.getCarPoint().getY(), 32, hVSN, 0, 0);
				}
				
				if(HMIModeUtils.currentModeId==0)
					break;
		
			}
		
    		// The browse point icon has its own image pair, chosen the same way by view mode 2.
    		if(pMapView.getViewMode() == 2){
    			lUID = 1564000;
	    	}else{
	    		lUID = 1563000;
	    	}
    		
    		// At scale 1 the icon goes through drawPng at the browse point. Otherwise it is
    		// scaled, not rotated, and because the uid is passed here, the cache and the size
    		// table are used.
    		if(mode.getXScaleFactor() == 1.0F && mode.getYScaleFactor() == 1.0F) {
	    		
				drawPng(sysEnv,  lUID, (int) carIconInfo.getBrowserPoint().getX(),
							(int) carIconInfo.getBrowserPoint().getY(),
							32, hVSN, 0, 0);
	    	}else{
				Drawable carDrawable = HFModesManager.getDrawable(lUID/100);
				Matrix mtx = new Matrix();
				mtx.postScale(mode.getXScaleFactor(), mode.getYScaleFactor());

				drawScalePng(lUID,sysEnv, carDrawable, mtx, (int) carIconInfo
						.getBrowserPoint().getX(), (int) carIconInfo.getBrowserPoint().getY(), 32, hVSN, 0, 0);
	    	}
    		break;
    	default:
    		break;
    	}
    }    

	/**
	 * Draws an icon at each inner guidance item of a planned route. It runs only in A3 and A7,
	 * with at least one item, and in cursor mode 1.
	 */
	public static void drawRoadIcon(HPSysEnv sysEnv, int hVSN){

		HFModeWidget modeWidget = HFModesManager.getCurrentMode();
		
		if (HFMapWidget.isCancelUpdate()){
			return;
		}

		if(modeWidget==null||modeWidget.getName()==null){
			return;
		}

		if( !(modeWidget.getName().equals("A3")||
			modeWidget.getName().equals("A7"))){
			return;
		}
		
		
		int lUID = 4284000;

		HPMapView pMapView = sysEnv.getMapView();
		HPGuidanceAPI pGuidanceApi = sysEnv.getGuidanceAPI();
		int num = pGuidanceApi.getRDCount();


		if(!isPlanedRoute(sysEnv) || num <= 0 || pMapView.getCursorMode() != 1)
				return;

		HPGlobalVars globalVars = sysEnv.getGlobalVars();
		HPMapProjection hpMapProjection = globalVars.getMapProjection();
		HPGuidanceAPI.HPGDRDInfo rdInfo = new HPGuidanceAPI.HPGDRDInfo();

		// The loop skips the first and the last item. Example: with 5 items it draws items 1, 2
		// and 3; with 2 or fewer items it draws nothing.
		for (int i = 1; i < num-1; i++) {
			pGuidanceApi.getRDItem(i, rdInfo);
			if(rdInfo.getPoint() !=null){
				HPDefine.HPPoint point = new HPDefine.HPPoint();
				// Projects the item's world point to window coordinates, and the image is then
				// drawn centered there (align 32).
				hpMapProjection.worldToWin(rdInfo.getPoint(),point);
				drawPng(sysEnv,lUID, point.getX(),point.getY(),
						32, hVSN, 0, 0);
			}
		}

	}

	/**
	 * Draws a bitmap after passing it through matrix. With imgID > 0 it first tries the picture
	 * cache; on a miss it takes the bitmap from drawable, or else from the resource imgID/100. The
	 * transformed bitmap is encoded as PNG, drawn through the graphic API and then recycled.
	 */
	public static void drawScalePng(int imgID, HPSysEnv sysEnv, Drawable drawable,
			Matrix matirx, int alignX, int alignY, int align, int hVSN,
			float offsetX, float offsetY) {
		HPGraphicAPI pGrAPI = sysEnv.getGraphicAPI();
		Bitmap carBitmap = null;
		// imgID>0时先尝试从图片缓存中获取
		int pbCache = 0;
		if (imgID > 0) {
			pbCache = pGrAPI.getPicCacheByUID(imgID, hVSN);
		}
		if (pbCache != 0) {
			HPDefine.HPSize size = HMIModeUtils.getImageSizeFromTable(imgID);
			if (size != null) {
				int _alignx = alignX;
				int _aligny = alignY;
				// Only positive offsets are applied, as fractions of the image size: x moves right
				// and y moves up. Example: offsetX 0.5 with a width of 40 moves the anchor 20
				// pixels right.
				if (offsetX > 0.0f) {
					_alignx += size.getWidth() * offsetX;
				}
				if (offsetY > 0.0f) {
					_aligny -= size.getHeight() * offsetY;
				}
				HPDefine.HPPoint position = getDrawPngPosition(_alignx,
						_aligny,
						size.getWidth(), size.getHeight(), align);
				pGrAPI.drawPicInCache(position.getX(),
						position.getY(), size.getWidth(),
						size.getHeight(), pbCache, hVSN);
			}
		} else {
			if (drawable != null) {
				// The cast requires a BitmapDrawable. Any other Drawable type throws
				// ClassCastException here.
				carBitmap = ((BitmapDrawable) drawable).getBitmap();
			} else {
				if (imgID > 0) {
					Drawable drawable1 = HFModesManager.getDrawable(imgID / 100);
					if (drawable1 != null) {
						carBitmap = ((BitmapDrawable) drawable1).getBitmap();
					}
				}
			}
			// A missing or recycled bitmap draws nothing, but the cache handle is still released
			// below.
			if (carBitmap != null && !carBitmap.isRecycled()) {
				Bitmap rotatedBMP = Bitmap.createBitmap(carBitmap, 0, 0,
						carBitmap.getWidth(), carBitmap.getHeight(), matirx,
						true);
				int width = rotatedBMP.getWidth();
				int height =rotatedBMP.getHeight();
				ByteArrayOutputStream outs = new ByteArrayOutputStream();
				if (imgID > 0) {
					// Stores the size after the transform, so a later cache hit places the scaled
					// image. Example: a 40×40 image scaled by 1.5 is recorded as 60×60.
					HMIModeUtils.setImageSizeToTable(imgID, new HPDefine.HPSize(width, height));
				}
				// The PNG bytes are handed to the graphic API by array and length, because the
				// engine draws from encoded data and not from an Android Bitmap.
				rotatedBMP.compress(Bitmap.CompressFormat.PNG, 100, outs);
				byte[] arrData = outs.toByteArray();
				HPDefine.HPPoint position = getDrawPngPosition(
						offsetX > 0.0f ? (int) (alignX + width * offsetX) : alignX,
						offsetY > 0.0f ? (int) (alignY - height * offsetY) : alignY,
						width, height, align);
				pGrAPI.drawPng(position.getX(),
						position.getY(), arrData, arrData.length, hVSN);
				if (rotatedBMP != null && !rotatedBMP.isRecycled()) {
					rotatedBMP.recycle();
				}

			}
		}
		// The cache handle is released only when an id was given, which mirrors the condition
		// under which it was requested.
		if (imgID > 0) {
			pGrAPI.releasePicCache(pbCache, hVSN);
		}
	}
	
	/**
	 * Asks the map view for the screen point of a route symbol (by position type and index) and
	 * draws the image there. The point must lie strictly inside the client rectangle and below the
	 * sky height.
	 */
	private static void drawRouteImage(HPSysEnv sysEnv,int hVSN, HPDefine.HPPoint pt, int skyHeight, int index ,int rpPosType, int bitmapId){
        HPMapView pMapView   =  sysEnv.getMapView();
        HMIModeUtils.HMIGlobalVars hmiGvp = (HMIModeUtils.HMIGlobalVars)sysEnv.getHmiGvp(); 
        if(!HFMapWidget.isCancelUpdate()){
        	 // The shared point is reset before each query, so a failed query never draws at the
        	 // previous symbol's position.
        	 pt.setXY(0, 0);
        	 if(0==pMapView.getRouteSymbol(true, rpPosType, index, pt)){
                   //假如点在bounding内侧
                 if(pt.getX() > hmiGvp.getClient().getLeft() && pt.getX() < hmiGvp.getClient().getRight()&&
                       pt.getY() > hmiGvp.getClient().getTop()+skyHeight && pt.getY() < hmiGvp.getClient().getBottom()){
                            int  lUId = bitmapId;
                            HFModeWidget mode = HFModesManager.getCurrentMode();
                            if(mode.getXScaleFactor() == 1 && mode.getYScaleFactor() == 1){
                            	 // Align 512 is 0x0200, bottom center: the image's bottom middle
                            	 // sits on the symbol point.
                            	 HMIMapSurround.drawPng(sysEnv, lUId, pt.getX(), pt.getY(), 512, hVSN, 0, 0);
                            }else{
                            	Drawable carDrawable = HFModesManager.getDrawable(lUId / 100);
                         		Matrix mtx = new Matrix();
                         		mtx.postScale(mode.getXScaleFactor(), mode.getYScaleFactor());
                         		HMIMapSurround.drawScalePng(lUId, sysEnv, carDrawable
                                  		, mtx, pt.getX(), pt.getY()
                                  		, 512
                                  		, hVSN, 0, 0);
                            }
                   }
           }
       } 
	}
	
	/**
	 * Draws the route's start, end, two pass points and two more symbols of type 4, all through
	 * one shared point object. With no planned route it draws nothing.
	 */
	public static void drawRouteSymbol(HPSysEnv sysEnv,int hVSN) {
	    int iSkyHeight = 0;
	    HPDefine.HPPoint pt = new HPDefine.HPPoint();
	    if (!HMIMapSurround.isPlanedRoute(sysEnv)) {
	        return;
	    }
	    int iIndex = 0;
	    //绘制起点
	    drawRouteImage(sysEnv,hVSN,pt,iSkyHeight,iIndex,1,1067000);
	    //绘制终点
	    drawRouteImage(sysEnv,hVSN,pt,iSkyHeight,iIndex, 2,1066000);
	    //绘制主途经点
	     drawRouteImage(sysEnv,hVSN,pt,iSkyHeight,iIndex, 8, 1070000);
	     drawRouteImage(sysEnv,hVSN,pt,iSkyHeight,iIndex + 1, 8, 1070000);
	     //绘制车型点
	     drawRouteImage(sysEnv,hVSN,pt,iSkyHeight,iIndex, 4, 6000);
	     drawRouteImage(sysEnv,hVSN,pt,iSkyHeight,iIndex + 1, 4, 6000);
	}

	/**
	 * Sets the turn image of widget 100170 from the junction direction. In A4 on a highway while
	 * CM_Mode_A4.isShow is set, it shows the straight-ahead image once and clears that flag.
	 */
	public static void drawDirectionIcon(HPSysEnv sysEnv,
			HFModeWidget pobjMode, HPGuidanceAPI.HPGDInfo in_pGDInfo) {
		if (null == pobjMode || null == in_pGDInfo) {
			return;
		}
		int id = 100170;// 转向图标ID号
		HFBaseWidget pCtrl = HMIModeUtils.findWidgetById(
				pobjMode, id);
		// 在高速路行车界面需要显示时，方向箭头设为直行
		HPLocAPI pLocApi = sysEnv.getLocAPI();
		// Clearing isShow here means the straight arrow replaces the computed direction only on
		// the first call after the flag has been set.
		if (("A4".equals(pobjMode.getName()) && pLocApi.isHighWay()
				&& CM_Mode_A4.isShow == true)) {
			HMIModeUtils.setWidgetDrawable(pCtrl, 9660);
			CM_Mode_A4.isShow = false;
		} else if (null != pCtrl) {
			int limgID = 0;
			// Directions 0 to 7 each map to an image, and 0 and 7 share one. Any other value
			// leaves the id at 0, which is still passed to setWidgetDrawable.
			switch (in_pGDInfo.getJv().getDirection()) {
			case 0:
				limgID = 9660;
				break;
			case 1:
				limgID = 9680;
				break;
			case 2:
				limgID = 9700;
				break;
			case 3:
				limgID = 9720;
				break;
			case 4:
				limgID = 9710;
				break;
			case 5:
				limgID = 9690;
				break;
			case 6:
				limgID = 9670;
				break;
			case 7:
				limgID = 9660;
				break;
			default:
				break;
			}
			HMIModeUtils.setWidgetDrawable(pCtrl, limgID);
		}
	}
	
	/**
	 * Same direction-to-image mapping as drawDirectionIcon, but for widget 100298 with its own set
	 * of ids, and without the highway rule.
	 */
	public static void drawJVDirection(HFModeWidget pobjMode,HPGuidanceAPI.HPGDInfo in_pGDInfo) {
		if (null == pobjMode || null == in_pGDInfo) {
			return;
		}
		int id = 100298;// 转向图标ID号
		HFBaseWidget pCtrl = HMIModeUtils.findWidgetById(pobjMode, id);
		if (null != pCtrl) {
			int limgID = 0;
			switch (in_pGDInfo.getJv().getDirection())
			{
			case 0:
				limgID = 49970;
				break;
			case 1:
				limgID = 49990;
				break;
			case 2:
				limgID = 50010;
				break;
			case 3:
				limgID = 50030;
				break;
			case 4:
				limgID = 50020;
				break;
			case 5:
				limgID = 50000;
				break;
			case 6:
				limgID = 49980;
				break;
			case 7:
				limgID = 49970;
				break;				
			default:
				break;
			}
			HMIModeUtils.setWidgetDrawable(pCtrl,limgID);
		}
	}

	/**
	 * Shows the next road's name. Modes A1 and A2 use the layer 100228 with a road number badge;
	 * A4 uses the plain label 100172. Any other mode leaves both references null and changes
	 * nothing.
	 */
	public static void drawNextRoadName(HFModeWidget pobjMode,
			HPGuidanceAPI.HPGDInfo in_pGDInfo) {
		HFLabelWidget pLabel = null;
		HFLayerWidget layerWidget = null;
		if (null == in_pGDInfo || null == pobjMode) {
			return;
		}
		int id = 100172;// 下一道路名
		if ("A1".equals(pobjMode.getName()) || "A2".equals(pobjMode.getName())) {
			layerWidget = HMIModeUtils.findLayerById(pobjMode,100228);
		} else if ("A4".equals(pobjMode.getName())) {
			pLabel = (HFLabelWidget) HMIModeUtils.findWidgetById(
					pobjMode, id);
		}

		if (layerWidget == null && null != pLabel) {
			// 有路口时显示路名，无路名时显示岔路口；无路口时显示目的地名称
			if (in_pGDInfo.getJv().getNumber() > 0) {
				String uiName = in_pGDInfo.getJv().getPinInfo(0).getName1();
				if (uiName != null && uiName.length() > 0) {
					pLabel.setText(uiName);
				} else {
					pLabel.setText("岔路口");
				}
			} else {
				HPSysEnv sysEnv = pobjMode.getSysEnv();
				HPRoutePlanAPI routeplanApi = null;
				if (sysEnv != null) {
					routeplanApi = sysEnv.getRoutePlanAPI();
				}
				if (routeplanApi != null) {
					HPRoutePlanAPI.HPRPPosition out_pPos = new HPRoutePlanAPI.HPRPPosition();
					routeplanApi.getDestination(out_pPos);
					pLabel.setText(out_pPos.getName());
				}
			}
		} else if (layerWidget != null) {
			// 加载层中的子控件
			if (1 == layerWidget.getChildCount()&&pobjMode.getContext()!=null) {
				LayoutInflater.from(pobjMode.getContext())
						.inflate(R.layout.induced, layerWidget);
			}

			TextView loadIcon = (TextView) layerWidget.findViewById(R.id.loadIcon);

			TextView loadName = (TextView) layerWidget.findViewById(R.id.loadName);
			TextView loadName1 = (TextView) layerWidget.findViewById(R.id.loadName1);
			if (loadIcon == null || loadName == null || loadName1 == null) {
				return;
			}
			// Every field is cleared before it is filled, so text or a badge from the previous
			// junction does not remain.
			loadIcon.setText("");
			loadIcon.setBackgroundDrawable(null);
			loadName.setText("");
			loadName1.setText("");
			if (pobjMode.getContext() != null) {
				float scale = Math.min(pobjMode.getXScaleFactor(),
						pobjMode.getYScaleFactor());
				// Size unit 0 is TypedValue.COMPLEX_UNIT_PX. The dimension in pixels is multiplied
				// by the smaller of the two scale factors.
				loadIcon.setTextSize(0,
						(pobjMode.getContext().getResources()
								.getDimension(R.dimen.icon_text_size) * scale));
				loadName.setTextSize(
						0,
						(pobjMode.getContext().getResources()
								.getDimension(R.dimen.loadname_text_size) * scale));
				loadName1.setTextSize(
						0,
						(pobjMode.getContext().getResources()
								.getDimension(R.dimen.loadname_text_size) * scale));
			}
            int lDis = in_pGDInfo.getJv().getPinInfo(0).getRemLength();
			// 有路口时显示路名（含道路编号），无路名时显示岔路口；无路口时显示目的地名称
			if (in_pGDInfo.getJv().getNumber() > 0) {
				String uiName = in_pGDInfo.getJv().getPinInfo(0).getName1();
				if (uiName != null && uiName.length() > 0) {
					String roadNo = in_pGDInfo.getJv().getPinInfo(0).getRoadNo();
					if(roadNo != null && roadNo.length() > 0)
					{
						loadIcon.setVisibility(View.VISIBLE);
						// A road number starting with G gets one badge background; any other first
						// character gets the other one.
						if(roadNo.substring(0, 1).equals("G")){
							loadIcon.setBackgroundResource(R.drawable.g42110);
						}else{
							loadIcon.setBackgroundResource(R.drawable.s42100);
						}
						SpannableString span = new SpannableString(roadNo); 
						// For G numbers longer than 4 characters after trimming, everything from
						// index 3 on is drawn at 70% size. Example: "G4201" keeps "G42" at full
						// size and shrinks "01".
						if(roadNo.trim().length() > 4 && roadNo.substring(0, 1).equals("G")){
							span.setSpan(new RelativeSizeSpan(0.7f), 3, roadNo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							loadIcon.setText(span);
						}else if(roadNo.contains("W") || roadNo.substring(roadNo.length()-1, roadNo.length()).equals("S") || roadNo.contains("N") || roadNo.contains("E")){
							span.setSpan(new RelativeSizeSpan(0.7f), roadNo.length()-1, roadNo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							loadIcon.setText(span);
						}else{
							loadIcon.setText(roadNo);
						}
						
						// Beyond 6000 m to the junction, the destination's name replaces the road
						// name and the badge is hidden again.
						if(6000 < lDis){
							HPSysEnv sysEnv = pobjMode.getSysEnv();
							HPRoutePlanAPI routeplanApi = null;
							if (sysEnv != null) {
								routeplanApi = sysEnv.getRoutePlanAPI();
							}
							if (routeplanApi != null) {
								HPRoutePlanAPI.HPRPPosition out_pPos = new HPRoutePlanAPI.HPRPPosition();
								routeplanApi.getDestination(out_pPos);
								uiName = out_pPos.getName();
							}
							loadIcon.setVisibility(View.GONE);
						}
						loadName.setText(uiName);
					} 
					else{
						// Without a road number the name goes to the second name field, and the
						// same 6000 m rule applies.
						if(6000 < lDis){
							HPSysEnv sysEnv = pobjMode.getSysEnv();
							HPRoutePlanAPI routeplanApi = null;
							if (sysEnv != null) {
								routeplanApi = sysEnv.getRoutePlanAPI();
							}
							if (routeplanApi != null) {
								HPRoutePlanAPI.HPRPPosition out_pPos = new HPRoutePlanAPI.HPRPPosition();
								routeplanApi.getDestination(out_pPos);
								uiName = out_pPos.getName();
							}
							loadIcon.setVisibility(View.GONE);
						}
						loadName1.setText(uiName);
					}
				} else {
					loadName1.setText("岔路口");
				}
			} else {
				HPSysEnv sysEnv = pobjMode.getSysEnv();
				HPRoutePlanAPI routeplanApi = null;
				if (sysEnv != null) {
					routeplanApi = sysEnv.getRoutePlanAPI();
				}
				if (routeplanApi != null) {
					HPRoutePlanAPI.HPRPPosition out_pPos = new HPRoutePlanAPI.HPRPPosition();
					routeplanApi.getDestination(out_pPos);
					loadName1.setText(out_pPos.getName());
				}
			}
					
		}
	}

	/**
	 * Shows the distance to the next junction in pLabel. Beyond 6000 m it sets null text; with no
	 * junction, or a null info, it sets an empty string. pLabel must not be null, and both callers
	 * check this.
	 */
	public static void drawNextCrossDistance(HFModeWidget pobjMode,
			HPGuidanceAPI.HPGDInfo in_pGDInfo,HFLabelWidget pLabel) {
		if (in_pGDInfo != null && in_pGDInfo.getJv().getNumber() > 0) {
			int lDis = in_pGDInfo.getJv().getPinInfo(0).getRemLength();
            String strDis = null;
			if(6000 < lDis){
				strDis = null;
			}else{
				strDis = NaviAppUtil.meterDisToString(lDis,true);
			}			
			pLabel.setText(strDis); 
		}else{
			pLabel.setText("");
		}
	}
	
	public static void drawNormalNextCrossDistance(HFModeWidget pobjMode,
			HPGuidanceAPI.HPGDInfo in_pGDInfo) {
		int id = 100177;// 下一路口距离
		HFLabelWidget pLabel = (HFLabelWidget) HMIModeUtils.findWidgetById(pobjMode, id);
		if(pLabel!=null){
			drawNextCrossDistance(pobjMode, in_pGDInfo, pLabel);
		}
	}
	
	public static void drawJvNextCrossDistance(HFModeWidget pobjMode,
			HPGuidanceAPI.HPGDInfo in_pGDInfo) {
		int id = 100296;// 下一路口距离
		HFLabelWidget pLabel = (HFLabelWidget) HMIModeUtils.findWidgetById(pobjMode, id);
		if(pLabel!=null){
			drawNextCrossDistance(pobjMode, in_pGDInfo, pLabel);
		}
	}

	/**
	 * Writes the remaining route distance, formatted from metres, into pLabel. A null label
	 * returns at once; the info object must not be null.
	 */
	public static void drawRemainDistance(HFModeWidget pobjMode, HPGuidanceAPI.HPGDInfo in_pGDInfo,
			HFLabelWidget pLabel) {
		if (null == pLabel) {
			return;
		}

		int lDis =in_pGDInfo.getRemDistance();
		in_pGDInfo.getTotalDistance();
		String stationStr = NaviAppUtil.meterDisToString(lDis,true);
		pLabel.setText(stationStr);
	}
	
	/**
	 * Prefers widget 100173 and uses 100175 only when 100173 is missing, so at most one label is
	 * updated.
	 */
	public static void drawNormalRemainDistance(HFModeWidget pobjMode, HPGuidanceAPI.HPGDInfo in_pGDInfo) 
	{
		int id = 100173;// 剩余距离
		int id_ = 100175;// 剩余距离
		HFLabelWidget pLabel = (HFLabelWidget) HMIModeUtils.findWidgetById(
				pobjMode, id);

		HFLabelWidget pLabel_ = (HFLabelWidget) HMIModeUtils.findWidgetById(
				pobjMode, id_);

		if(null != pLabel)
		{
			drawRemainDistance(pobjMode, in_pGDInfo, pLabel);
		}
		else if(null != pLabel_)
		{
			drawRemainDistance(pobjMode, in_pGDInfo, pLabel_);
		}
	}
	
	public static void drawHalfJVRemainDistance(HFModeWidget pobjMode, HPGuidanceAPI.HPGDInfo in_pGDInfo) {
		int id_ = 100175;// 剩余距离
	
		HFLabelWidget pLabel_ = (HFLabelWidget) HMIModeUtils.findWidgetById(pobjMode,id_);
		if(null != pLabel_)
		{
			drawRemainDistance(pobjMode, in_pGDInfo, pLabel_);
		}	
	}
	
	/**
	 * On highways, widget 100198 takes priority and 100173 is the fallback.
	 */
	public static void drawHighWayRemainDistance(HFModeWidget pobjMode, HPGuidanceAPI.HPGDInfo in_pGDInfo) 
	{
		int id = 100198;// 剩余距离
		int id_ = 100173;// 剩余距离
		HFLabelWidget pLabel = (HFLabelWidget) HMIModeUtils.findWidgetById(
				pobjMode, id);

		HFLabelWidget pLabel_ = (HFLabelWidget) HMIModeUtils.findWidgetById(
				pobjMode, id_);

		if(null != pLabel)
		{
			drawRemainDistance(pobjMode, in_pGDInfo, pLabel);
		}
		else if(null != pLabel_)
		{
			drawRemainDistance(pobjMode, in_pGDInfo, pLabel_);
		}	
	}

	/**
	 * Writes the remaining time into pLabel. With a nonzero GPS speed it estimates the time from
	 * the remaining distance; otherwise it uses the engine's remaining time.
	 */
	public static void drawRemainTime(HFModeWidget pobjMode,
			HPGuidanceAPI.HPGDInfo in_pGDInfo, HFLabelWidget pLabel) {
		if (null == pLabel) {
			return;
		}
		CldLocator.GPSInfo gpsInfo = CldLocator.getGpsInfo();
		String timeLines;
		// 有车速时按当前车速估算剩余时间
		if (gpsInfo != null && gpsInfo.dSpeed != 0) {
			double lDis = in_pGDInfo.getRemDistance();
			// time = 3.6 × distance / speed. Example: 18000 at speed 72 gives 900, which matches
			// metres over km/h giving seconds.
			int time = (int)(3.6*lDis/ gpsInfo.dSpeed);
			timeLines=HMIModeUtils.formatTime(time);
			} else {
			timeLines=HMIModeUtils.formatTime(in_pGDInfo.getRemTime());
			}
		pLabel.setText(timeLines);
	}
	
	/**
	 * Uses 100174 first and falls back to 100176, the same way as the distance labels.
	 */
	public static void drawNormalRemainTime(HFModeWidget pobjMode, HPGuidanceAPI.HPGDInfo in_pGDInfo) 
	{
		int id = 100174;// 剩余时间
		int id_ = 100176;// 剩余时间
		HFLabelWidget pLabel = (HFLabelWidget) HMIModeUtils.findWidgetById(
				pobjMode, id);

		HFLabelWidget pLabel_ = (HFLabelWidget) HMIModeUtils.findWidgetById(
				pobjMode, id_);

		if(null != pLabel)
		{
			drawRemainTime(pobjMode, in_pGDInfo, pLabel);
		}
		else if(null != pLabel_)
		{
			drawRemainTime(pobjMode, in_pGDInfo, pLabel_);
		}	
	}
	
	public static void drawHalfJVRemainTime(HFModeWidget pobjMode, HPGuidanceAPI.HPGDInfo in_pGDInfo) 
	{
		int id_ = 100176;// 剩余时间
		HFLabelWidget pLabel_ = (HFLabelWidget) HMIModeUtils.findWidgetById(
				pobjMode, id_);
		if(null != pLabel_)
		{
			drawRemainTime(pobjMode, in_pGDInfo, pLabel_);
		}	
	}
	
	public static void drawHighWayRemainTime(HFModeWidget pobjMode, HPGuidanceAPI.HPGDInfo in_pGDInfo) 
	{
		int id = 100199;// 剩余时间
		int id_ = 100174;// 剩余时间
		HFLabelWidget pLabel = (HFLabelWidget) HMIModeUtils.findWidgetById(
				pobjMode, id);

		HFLabelWidget pLabel_ = (HFLabelWidget) HMIModeUtils.findWidgetById(
				pobjMode, id_);

		if(null != pLabel)
		{
			drawRemainTime(pobjMode, in_pGDInfo, pLabel);
		}
		else if(null != pLabel_)
		{
			drawRemainTime(pobjMode, in_pGDInfo, pLabel_);
		}	
	}
    
    
    /** *
     * 图片类型：
     * 1 置换成32位位图数据；
     * 2 png；
     * 3 jpg
     * **/
    private static Bitmap getJVImage(final HFModeWidget pobjMode, HPGuidanceAPI.HPGDInfo in_pGDInfo, int blArrow) {
        // Stays null unless the junction view type is nonzero, the mode is a CM_Mode_A4 with both
        // image buffers allocated, and the engine call succeeds.
        Bitmap jvImage = null;
        try {
            if (in_pGDInfo.getJv().getType() != 0) {
                HPDefine.HPLongResult in_out_lpDataSize = new HPDefine.HPLongResult();
                // The size starts at 1440000 on the way in. After the call, its value is used as
                // the number of bytes to decode.
                in_out_lpDataSize.setData(1440000);
                HPDefine.HPLongResult in_out_pblDay = new HPDefine.HPLongResult();
                in_out_pblDay.setData(1);
                HPDefine.HPLongResult out_peImageType = new HPDefine.HPLongResult();
                HPDefine.HPLongResult out_pImageWidth = new HPDefine.HPLongResult();
                HPDefine.HPLongResult out_pImageHeigth = new HPDefine.HPLongResult();

                HPGuidanceAPI pGdApi = pobjMode.getSysEnv().getGuidanceAPI();
                HPGraphicAPI pGhApi = pobjMode.getSysEnv().getGraphicAPI();
                if (pobjMode instanceof CM_Mode_A4) {
                    CM_Mode_A4 A4Mode = (CM_Mode_A4) pobjMode;
                    if (A4Mode.pbdesImageData != null && A4Mode.pbsrcImageData != null) {
                        int ret = 0;
                        // blArrow selects which image the engine returns. drawJVNextRoadName calls
                        // with 0 for the background and with 1 for the image drawn over it.
                        ret = pGdApi.getJVImageData(A4Mode.pbsrcImageData, in_out_lpDataSize, blArrow, in_out_pblDay, 
                               out_peImageType, out_pImageWidth,out_pImageHeigth);
                        if (ret != 0) {
                           return null;
                        }
                        // A size or image type that is not positive yields null.
                        if(in_out_lpDataSize.getData()<=0||out_peImageType.getData()<=0){
                        	return null;
                        }
                        // Type 1 is converted from 16 to 32 bits per pixel into the destination
                        // buffer. Types 2 and 3 are encoded data decoded straight from the source
                        // buffer.
                        switch (out_peImageType.getData()) {
                        case 1:
                            {
                                CldLog.i("A4JV", "out_pImageWidth.getData()" + out_pImageWidth.getData());
                                CldLog.i("A4JV", "out_pImageHeigth.getData()" + out_pImageHeigth.getData());
                                ret = pGhApi.copy16To32(A4Mode.pbsrcImageData, out_pImageWidth.getData(), 
                                       out_pImageHeigth.getData(), A4Mode.pbdesImageData);
                                if (ret == 0) {
                                    if (blArrow == 1) {
                                        // For the overlay, every pixel except those whose int
                                        // value is exactly 248 gets its alpha byte forced to 0xFF.
                                        // A 248 pixel keeps alpha 0, so it stays transparent over
                                        // the background.
                                        for (int i = 0; i < out_pImageWidth.getData() * out_pImageHeigth.getData(); i++) {
                                            if(A4Mode.pbdesImageData[i] != 248)
                                            	A4Mode.pbdesImageData[i] |= 0xFF000000;
                                        }
                                    } else {
                                        // For the background, every pixel is made opaque.
                                        for (int i = 0; i < out_pImageWidth.getData()
                                                * out_pImageHeigth.getData(); i++) {
                                            A4Mode.pbdesImageData[i] |= 0xFF000000;
                                        }
                                    }
                                    jvImage = Bitmap.createBitmap(A4Mode.pbdesImageData, out_pImageWidth.getData(),
                                            out_pImageHeigth.getData(), Bitmap.Config.ARGB_8888); //ARGB_8888                                   
                                }
                            }
                            break;
                        case 2:
                        	jvImage = BitmapFactory.decodeByteArray(A4Mode.pbsrcImageData, 0, in_out_lpDataSize.getData());
                            break;
                        case 3:
                        	jvImage = BitmapFactory.decodeByteArray(A4Mode.pbsrcImageData, 0, in_out_lpDataSize.getData());
                            break;
                        default:
                            break;
                        }
                    }
                }
            }
        }
        catch (Exception e) {

        }
        return jvImage;
    }
    
    /**
     * Fills the next-road fields of the split junction view. With in_iFullJV other than 0, both
     * widget references stay null and the method ends after logging.
     */
    public static void drawJVNextRoadName(final HFModeWidget pobjMode, HPGuidanceAPI.HPGDInfo in_pGDInfo, int in_iFullJV){
    	 CldLog.i("A4JV", "drawJVNextRoadName");
    	if (pobjMode == null) {
            return;
        }

    	HFLayerWidget layerWidget = null;
    	HFLabelWidget pLabel = null;
        if(in_iFullJV == 0){
            if("A2".equals(pobjMode.getName())|| "A1".equals(pobjMode.getName())){
            	layerWidget = HMIModeUtils.findLayerById(pobjMode, 100233);
            }else if("A4".equals(pobjMode.getName())){
            	pLabel = (HFLabelWidget) HMIModeUtils.findWidgetById(pobjMode, 100295);
            }
        }
        CldLog.i("A4JV", "in_pGDInfo.getJv().getType() "+ in_pGDInfo.getJv().getNumber());
        // A4 path: the label gets the name. When a junction image exists, the arrow is set as the
        // image and the background as its background drawable; without an arrow, the background
        // alone becomes the image.
        if(layerWidget == null && pLabel != null && in_pGDInfo.getJv().getNumber()>0){
            showNextRoadName(in_pGDInfo, (TextView) pLabel.getObject());
            CldLog.i("A4JV", "in_pGDInfo.getJv().getType() "+ in_pGDInfo.getJv().getType());
           if(in_pGDInfo.getJv().getType() != 0){
        	   HFImageWidget imageview = (HFImageWidget) HMIModeUtils.findWidgetById(pobjMode, 100291);
        	   Bitmap jvBg = getJVImage(pobjMode, in_pGDInfo, 0);
        	   CldLog.i("A4JV", "getJVImage");
        	   if(jvBg != null && imageview != null){
        		   Bitmap jvJt = getJVImage(pobjMode, in_pGDInfo, 1);
        		   if(jvJt != null){
        			   ((ImageView) imageview.getObject()).setScaleType(ImageView.ScaleType.FIT_XY);
        			   ((ImageView) imageview.getObject()).setImageBitmap(jvJt);
        			   ((ImageView) imageview.getObject()).setBackgroundDrawable(new BitmapDrawable(jvBg));
        		   }else{
        			   ((ImageView) imageview.getObject()).setImageBitmap(jvBg);
        			   ((ImageView) imageview.getObject()).setScaleType(ImageView.ScaleType.FIT_XY);
        			   ((ImageView) imageview.getObject()).setBackgroundDrawable(null);
        		   }
        	   }
           }
        }else if(layerWidget != null){
           if (layerWidget != null) {

               // This path inflates the layout only when the layer has no children, unlike
               // drawNextRoadName, which inflates when it has exactly one.
               if (layerWidget.getChildCount() == 0 && pobjMode.getContext() != null) {

                   LayoutInflater.from(pobjMode.getContext()).inflate(R.layout.induced, layerWidget);

               }

               TextView loadIcon = (TextView) layerWidget.findViewById(R.id.loadIcon);

               TextView loadName = (TextView) layerWidget.findViewById(R.id.loadName);

               TextView loadName1 = (TextView) layerWidget.findViewById(R.id.loadName1);

               if (loadIcon != null && loadName != null && loadName1 != null) {
                   loadIcon.setText("");
                   loadIcon.setBackgroundDrawable(null);
                   loadName.setText("");
                   loadName1.setText("");
                   if (pobjMode.getContext() != null) {
                       float scale = Math.min(pobjMode.getXScaleFactor(), pobjMode.getYScaleFactor());
                       loadIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                               pobjMode.getContext().getResources().getDimension(R.dimen.icon_text_size) * scale);
                       loadName.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                               pobjMode.getContext().getResources().getDimension(R.dimen.loadname_text_size) * scale);
                       loadName1.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                               pobjMode.getContext().getResources().getDimension(R.dimen.loadname_text_size) * scale);
                   }

                   // The badge rules match drawNextRoadName, but there is no 6000 m destination
                   // fallback. The name goes to the first field when a road number exists and to
                   // the second field otherwise.
                   String roadNo = in_pGDInfo.getJv().getPinInfo(0).getRoadNo();
                   if (!TextUtils.isEmpty(roadNo)) {
                       if (roadNo.substring(0, 1).equals("G")) {
                           loadIcon.setBackgroundResource(R.drawable.g42110);
                       }
                       else {
                           loadIcon.setBackgroundResource(R.drawable.s42100);
                       }
                       SpannableString span = new SpannableString(roadNo);

                       if (roadNo.trim().length() > 4 && roadNo.substring(0, 1).equals("G")) {
                           span.setSpan(new RelativeSizeSpan((float) 0.7), 3, roadNo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                           loadIcon.setText(span);
                       }
                       else if (roadNo.contains("W") || roadNo.substring(roadNo.length() - 1, roadNo.length()).equals("S")
                               || roadNo.contains("N") || roadNo.contains("E")) {
                           span.setSpan(new RelativeSizeSpan((float) 0.7), roadNo.length() - 1, roadNo.length(),
                                   Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                           loadIcon.setText(span);
                       }
                       else {
                           loadIcon.setText(roadNo);
                       }

                       showNextRoadName(in_pGDInfo, loadName);

                   }
                   else {
                       showNextRoadName(in_pGDInfo, loadName1);
                   }
               }
           }
        }
    }
    
    /**
     * Shows the primary name, with ";" and the secondary name added when that is non-empty.
     * Without a primary name it shows a fixed word chosen by junction type: 16 tunnel, 2 bridge,
     * 14 or 15 service area, 13 toll station, anything else fork.
     */
    private static void showNextRoadName(HPGuidanceAPI.HPGDInfo in_pGDInfo,TextView loadName){
    	String uiName1 = in_pGDInfo.getJv().getPinInfo(0).getName1();
    	String uiName2 = in_pGDInfo.getJv().getPinInfo(0).getName2();
        if (!TextUtils.isEmpty((uiName1))) {
            loadName.setText(uiName1 + (TextUtils.isEmpty(uiName2) ? "" : ";" + uiName2));
        }else{
        	String nextRoadName = "岔路口";
            if (in_pGDInfo.getJv().getType() == 16) {
            	nextRoadName = "隧道";
            }else if (in_pGDInfo.getJv().getType() == 2) {
            	nextRoadName = "大桥";
            }else if (in_pGDInfo.getJv().getType() == 14 || in_pGDInfo.getJv().getType() == 15) {
            	nextRoadName = "服务区";
            }else if (in_pGDInfo.getJv().getType() == 13) {
            	nextRoadName = "收费站";
            }
            loadName.setText(nextRoadName);
        }
    }
	/**
	 * Fills up to three highway exit rows from the junction pins. Pin 0 uses widgets
	 * 100187/100190/100195 (or layer 100231)/100196 with expander 100300; pin 1 uses
	 * 100186/100189/100193/100194 with 100301; pin 2 uses 100185/100188/100191/100192 with 100302.
	 */
	public static void drawHighWaySigns(HFModeWidget pobjMode, HPGuidanceAPI.HPGDInfo in_pGDInfo) {
		if (pobjMode == null)
			return;
		// Each row is visible only when the pin count reaches its position: one pin for this row,
		// two and three for the others.
		HMIModeUtils.setWidgetVisible(pobjMode, 100187, null, in_pGDInfo.getJv().getNumber() >= 1);
		HFBaseWidget pCtrl = HMIModeUtils.findWidgetById(pobjMode, 100190);
		HFBaseWidget collepCtrl = HMIModeUtils.findWidgetById(pobjMode, 100300);
		// All expanders start hidden on each call. An expander is shown again only for a type 1
		// pin with farther service area pins, and only if no nearer pin is type 1, so at most one
		// expander is visible.
		if(collepCtrl!=null){
			collepCtrl.setVisible(false);
			
		}
		
		if (pCtrl != null) {
			if(in_pGDInfo.getJv().getNumber() < 1)
			    pCtrl.setVisible(false);

			else {
				int LoadType=0;
				pCtrl.setVisible(true);
				// Types 1 to 4 each select an image. Any other type leaves LoadType at 0, which
				// drawHWServices ignores.
				switch (in_pGDInfo.getJv().getPinInfo(0).getHWGPType()) {
				case 1:
					LoadType=11910;
					HMIModeUtils.setWidgetDrawable(pCtrl, LoadType);
					HMIModeUtils.setWidgetVisible(pobjMode, 100300, in_pGDInfo.getJv().getFartherSAPins() > 0);
					
					break;
				case 2:
					LoadType=11920;
					HMIModeUtils.setWidgetDrawable(pCtrl, LoadType);
					break;
				case 3:
					LoadType=11930;
					HMIModeUtils.setWidgetDrawable(pCtrl, LoadType);
					break;
				case 4:
					LoadType=11940;
					HMIModeUtils.setWidgetDrawable(pCtrl, LoadType);
					break;
				}
				drawHWServices(pobjMode, in_pGDInfo, LoadType, 100300,100187);
			}
		}
		
		HFLayerWidget pLayer = null;
		// A1 and A2 show the name in layer 100231; A4 switches pCtrl to label 100195. In other
		// modes pCtrl still holds image widget 100190, so the name block below works on that
		// widget.
		if("A1".equals(pobjMode.getName())||"A2".equals(pobjMode.getName()))
			pLayer = HMIModeUtils.findLayerById(pobjMode, 100231);
		else if("A4".equals(pobjMode.getName()))
			pCtrl = HMIModeUtils.findWidgetById(pobjMode, 100195);
		collepCtrl = HMIModeUtils.findWidgetById(pobjMode, 100301);
		if(collepCtrl!=null){
			collepCtrl.setVisible(false);
			
		}
		{
			String bigLoadName="";
			// The name is primary;secondary whenever the secondary name is non-null. An empty
			// secondary name therefore still adds the trailing semicolon.
			if (in_pGDInfo.getJv().getPinInfo(0).getName2() != null) {
				bigLoadName=in_pGDInfo.getJv().getPinInfo(0).getName1()+";"+ in_pGDInfo.getJv().getPinInfo(0).getName2();
			} else {
				bigLoadName=in_pGDInfo.getJv().getPinInfo(0).getName1();
			}
			if (pLayer == null && pCtrl != null) {
				if (in_pGDInfo.getJv().getNumber() < 1) {
					pCtrl.setVisible(false);
				} else {
					pCtrl.setVisible(true);
					if (pCtrl instanceof HFLabelWidget) {
						((HFLabelWidget) pCtrl).setText(bigLoadName);
					}
				}
			}
			else if(pLayer!=null)
			{
				if (in_pGDInfo.getJv().getNumber() < 1) {
					pLayer.setVisible(false);
				} else {

					// The highway layout is inflated into the layer only when the layer is empty.
					if (pLayer.getChildCount() == 0 && pobjMode.getContext() != null){
						LayoutInflater mInflater = LayoutInflater.from(pobjMode.getContext());
						mInflater.inflate(R.layout.heightway, pLayer);
					}
					TextView loadIcon =(TextView) pLayer.findViewById(R.id.loadIcon);
					TextView loadName = (TextView) pLayer.findViewById(R.id.loadName);
					TextView loadName1 = (TextView) pLayer.findViewById(R.id.loadName1);
					if(loadIcon!=null&&loadName!=null&&loadName1!=null){
						loadIcon.setText("");  
						loadIcon.setBackgroundDrawable(null);
						loadName.setText(""); 
						loadName1.setText(""); 
						if(pobjMode.getContext() != null){
							float scale = Math.min(pobjMode.getXScaleFactor(),pobjMode.getYScaleFactor());
							loadIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX, pobjMode.getContext().getResources().getDimension(R.dimen.hw_icon_text_size)* scale);
							loadName.setTextSize(TypedValue.COMPLEX_UNIT_PX, pobjMode.getContext().getResources().getDimension(R.dimen.hw_loadname_text_size)* scale);
							loadName1.setTextSize(TypedValue.COMPLEX_UNIT_PX, pobjMode.getContext().getResources().getDimension(R.dimen.hw_loadname_text_size)* scale);
						}
						String RoadNo = in_pGDInfo.getJv().getPinInfo(0).getRoadNo();
						if(RoadNo!=null && RoadNo.length() > 0){
							// A road number starting with G gets background g42110 and any other
							// number gets s42100. The 70% shrink rules are the same as for the
							// normal road badge.
							String s = RoadNo.substring(0,1);
							if(s.equals("G")){
								if(RoadNo.substring(0,1).equals("G")){
									loadIcon.setBackgroundResource(R.drawable.g42110);
									
								}
								else{
									loadIcon.setBackgroundResource(R.drawable.s42100);
									
								}
							}else {
								loadIcon.setBackgroundResource(R.drawable.s42100);
							}	
							SpannableString ss = new SpannableString(RoadNo);
							if(RoadNo.trim().length()>4&&RoadNo.substring(0,1).equals("G")){
								ss.setSpan(new RelativeSizeSpan(0.7f), 3, RoadNo.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
								loadIcon.setText(ss);
							}				
							else if(RoadNo.contains("W")||RoadNo.substring(RoadNo.length()-1,RoadNo.length()).equals("S")||RoadNo.contains("N")||RoadNo.contains("E")){
								
								ss.setSpan(new RelativeSizeSpan(0.7f), RoadNo.length()-1, RoadNo.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
								loadIcon.setText(ss);
							}else
								loadIcon.setText(RoadNo);
							
							
							// With a road number the name goes to the first field, next to the
							// badge; without one it goes to the second field.
							loadName.setText(bigLoadName);
							
						}else {
							
							loadName1.setText(bigLoadName);
						
						}
					}
				}

			}
		}

		HFBaseWidget pCtrl1 = HMIModeUtils.findWidgetById(pobjMode, 100196);
		collepCtrl = HMIModeUtils.findWidgetById(pobjMode, 100302);
		if(collepCtrl!=null){
			collepCtrl.setVisible(false);
			
		}
		if (pCtrl1 != null) {
			HFLabelWidget pLabel = (HFLabelWidget) pCtrl1;
			if(in_pGDInfo.getJv().getNumber() < 1)
				pLabel.setVisible(false);
			else {
				int iDis = in_pGDInfo.getJv().getPinInfo(0).getRemLength();
				String dis = NaviAppUtil.meterDisToString(iDis,true,true);
				pLabel.setVisible(true);
				pLabel.setText(dis);
			}
		}

		// 第二条
		HMIModeUtils.setWidgetVisible(pobjMode, 100186, null, in_pGDInfo.getJv().getNumber() >= 2);		
		pCtrl1 = HMIModeUtils.findWidgetById(pobjMode, 100189);	
		if (pCtrl1 != null) {
			if (in_pGDInfo.getJv().getNumber() < 2)
				pCtrl1.setVisible(false);
			else {
				int LoadType=0;
				pCtrl1.setVisible(true);
				switch (in_pGDInfo.getJv().getPinInfo(1).getHWGPType()) {
				case 1:
					LoadType=11870;
					HMIModeUtils.setWidgetDrawable(pCtrl1, LoadType);					
					// The middle row's expander needs farther service pins and a pin 0 that is not
					// type 1.
					HMIModeUtils.setWidgetVisible(pobjMode,100301, in_pGDInfo.getJv().getFartherSAPins() > 0&& in_pGDInfo.getJv().getPinInfo(0).getHWGPType() != 1);
					break;
				case 2:
					LoadType=11880;
					HMIModeUtils.setWidgetDrawable(pCtrl1, LoadType);
					
					break;
				case 3:
					LoadType=11890;
					HMIModeUtils.setWidgetDrawable(pCtrl1, LoadType);
					break;
				case 4:
					LoadType=11900;
					HMIModeUtils.setWidgetDrawable(pCtrl1, LoadType);
					break;
				}
				
				drawHWServices(pobjMode, in_pGDInfo, LoadType, 100301,100186);
			}
		}

		pCtrl1 = HMIModeUtils.findWidgetById(pobjMode, 100193);			
		if (pCtrl1 != null) {
			if (in_pGDInfo.getJv().getNumber() < 2)
				pCtrl1.setVisible(false);
			else {
				pCtrl1.setVisible(true);
				if (pCtrl1 instanceof HFLabelWidget) {
					String bigLoadName="";
					if (in_pGDInfo.getJv().getPinInfo(1).getName2() != null) {
						bigLoadName=in_pGDInfo.getJv().getPinInfo(1).getName1()+";"+ in_pGDInfo.getJv().getPinInfo(1).getName2();
					} else {
						bigLoadName=in_pGDInfo.getJv().getPinInfo(1).getName1();
					}
					
					((HFLabelWidget) pCtrl1).setText(bigLoadName);
				}
			}
		}

		HFBaseWidget pCtrl2 = HMIModeUtils.findWidgetById(pobjMode, 100194);
		if (pCtrl2 != null) {
			HFLabelWidget pLabel = (HFLabelWidget) pCtrl2;
			if(in_pGDInfo.getJv().getNumber() < 2)
				pLabel.setVisible(false);
			else {
				String dis = NaviAppUtil.meterDisToString(in_pGDInfo.getJv().getPinInfo(1).getRemLength(),true,true);
				pLabel.setVisible(true);
				pLabel.setText(dis);
			}
		}

		HMIModeUtils.setWidgetVisible(pobjMode, 100185, null, in_pGDInfo.getJv().getNumber() >= 3);
		
		pCtrl2 = HMIModeUtils.findWidgetById(pobjMode, 100188);

		if (pCtrl2 != null) {
			if (in_pGDInfo.getJv().getNumber() < 3)
				pCtrl2.setVisible(false);
			else {
				int LoadType=0;
				pCtrl2.setVisible(true);
				
				switch (in_pGDInfo.getJv().getPinInfo(2).getHWGPType()) {
				case 1:
					
					LoadType=11830;
					HMIModeUtils.setWidgetDrawable(pCtrl2, LoadType);				
					// The far row's expander needs farther service pins, and neither pin 0 nor pin
					// 1 may be type 1.
					HMIModeUtils.setWidgetVisible(pobjMode,100302, in_pGDInfo.getJv().getFartherSAPins() > 0&& in_pGDInfo.getJv().getPinInfo(1).getHWGPType() != 1&& in_pGDInfo.getJv().getPinInfo(0).getHWGPType() != 1);
					
					break;
				case 2:
					LoadType=11840;
					HMIModeUtils.setWidgetDrawable(pCtrl2, LoadType);
					
					break;
				case 3:
					LoadType=11850;
					HMIModeUtils.setWidgetDrawable(pCtrl2, LoadType);
					break;
				case 4:
					LoadType=11860;
					HMIModeUtils.setWidgetDrawable(pCtrl2, LoadType);
					break;
				}
				drawHWServices(pobjMode, in_pGDInfo, LoadType, 100302,100185);
			}
		}

		pCtrl2 = HMIModeUtils.findWidgetById(pobjMode, 100191);
		if (pCtrl2 != null) {
			if (in_pGDInfo.getJv().getNumber() < 3)
				pCtrl2.setVisible(false);
			else {
				pCtrl2.setVisible(true);
				if (pCtrl2 instanceof HFLabelWidget) {
					
					
					String bigLoadName="";
					if (in_pGDInfo.getJv().getPinInfo(2).getName2() != null) {
						bigLoadName=in_pGDInfo.getJv().getPinInfo(2).getName1()+";"+ in_pGDInfo.getJv().getPinInfo(2).getName2();
					} else {
						bigLoadName=in_pGDInfo.getJv().getPinInfo(2).getName1();
					}
					((HFLabelWidget) pCtrl2).setText(bigLoadName);
				}
			}
		}

		pCtrl = HMIModeUtils.findWidgetById(pobjMode, 100192);
		if (pCtrl != null) {
			HFLabelWidget pLabel = (HFLabelWidget) pCtrl;
			if(in_pGDInfo.getJv().getNumber() < 3)
				pLabel.setVisible(false);
			else {
				String dis = NaviAppUtil.meterDisToString(in_pGDInfo.getJv().getPinInfo(2).getRemLength(),true,true);
				pLabel.setVisible(true);
				pLabel.setText(dis);
			}
		}
		
		//当没有高速出口信息时，隐藏
		if(HMIModeUtils.findWidgetById(pobjMode,100185)!=null&&!HMIModeUtils.findWidgetById(pobjMode,100185).getVisible()&&!HMIModeUtils.findWidgetById(pobjMode,100186).getVisible()&&!HMIModeUtils.findWidgetById(pobjMode,100187).getVisible()){
		
			HMIModeUtils.hideHWService(pobjMode);
		}
	}
	
	
	/**
	 * Progress is the part of pin 0's total length already travelled. Example: total 800 and
	 * remaining 300 give 500 of 800.
	 */
	public static void drawHalfJvProgress(HFModeWidget pobjMode,HPGuidanceAPI.HPGDInfo pGdInfo) {
		HFProgressWidget pProgress = (HFProgressWidget)HMIModeUtils.findWidgetById(pobjMode, 100294);
		if(pProgress != null)
		{
			pProgress.setMaxProgress(pGdInfo.getJv().getPinInfo(0).getTotalLength());
			pProgress.setProgress(pGdInfo.getJv().getPinInfo(0).getTotalLength() - pGdInfo.getJv().getPinInfo(0).getRemLength());
		}
	}
	/**
	 * Highway update order: exit signs (which also trim the service popups), then remaining
	 * distance and time, then the direction icon.
	 */
	public static void drawHignWayGuideInfo(HPSysEnv sysEnv, HFModeWidget pobjMode,HPGuidanceAPI.HPGDInfo in_pGDInfo) {
		drawHighWaySigns(pobjMode,in_pGDInfo);	
		drawHighWayRemainDistance(pobjMode,in_pGDInfo);
		drawHighWayRemainTime(pobjMode,in_pGDInfo);
		drawDirectionIcon(sysEnv,pobjMode,in_pGDInfo);		

	}
	/**
	 * 
	 * @Description 绘制非高速巡航的导航信息
	 * @param sysEnv
	 * @param pobjMode
	 * @param pGdInfo
	 */
	public static void drawNormalGuideInfo(HPSysEnv sysEnv, HFModeWidget pobjMode,HPGuidanceAPI.HPGDInfo pGdInfo) {
		drawJVDirection(pobjMode,pGdInfo);
		drawDirectionIcon(sysEnv,pobjMode,pGdInfo);
		drawNextRoadName(pobjMode, pGdInfo);
		drawNormalNextCrossDistance(pobjMode, pGdInfo);
		drawNormalRemainDistance(pobjMode, pGdInfo);
		drawNormalRemainTime(pobjMode, pGdInfo);

	}
	/**
	 * 
	 * @Description 绘制拆分JV中非小JV的导航信息
	 * @param pobjMode
	 * @param pGdInfo
	 */
	public static void drawHalfJVGuideInfo(HFModeWidget pobjMode,HPGuidanceAPI.HPGDInfo pGdInfo) {
		drawJVDirection(pobjMode,pGdInfo);
		drawJVNextRoadName(pobjMode, pGdInfo, 0);
		drawJvNextCrossDistance(pobjMode, pGdInfo);
		drawHalfJvProgress(pobjMode, pGdInfo);
		drawHalfJVRemainDistance(pobjMode, pGdInfo);
		drawHalfJVRemainTime(pobjMode, pGdInfo);		
	}
	/**
	 * 
	 * @Description 绘制组合JV的小JV导航信息
	 * @param pobjMode
	 * @param pGdInfo
	 */
	public static void drawFullJVGuideInfo(HFModeWidget pobjMode,HPGuidanceAPI.HPGDInfo pGdInfo) {
		drawJVNextRoadName(pobjMode, pGdInfo, 1);
		drawJvNextCrossDistance(pobjMode, pGdInfo);
	}

	/**
	 * 
	 * @Description 更新导航相关面板信息
	 * @param pobjMode
	 */
	public static void drawGuideInfo(HPSysEnv sysEnv, HFModeWidget pobjMode) {
		HPMapView pMapView = sysEnv.getMapView();
		HPGuidanceAPI pGdApi = sysEnv.getGuidanceAPI();
		HPRoutePlanAPI pRpApi = sysEnv.getRoutePlanAPI();
		HPLocAPI pLocApi = sysEnv.getLocAPI();
		HPGuidanceAPI.HPGDInfo pGdInfo = pGdApi.getInfo(false);
		
		// Layers 100230 and 100231 share one condition: no junction view is shown, a route is
		// planned, the car is on a highway, the selected condition is nonzero, and it is not mode
		// id 2 while the emulator is paused.
		HMIModeUtils.setLayerVisible(pobjMode, 100230, null, (pGdInfo.getJv().getType() <= 0 || (pGdInfo.getJv().getType() > 0 && !pMapView.isDisplayJV()))
				&& isPlanedRoute()&& pLocApi.isHighWay()&& !(pobjMode.getModeId()==2&&pobjMode.getSysEnv().getEmuAPI().isPaused())&& pRpApi.getCurSelectedCondition() != 0);
		//显示/隐藏高速
		HMIModeUtils.setLayerVisible(pobjMode, 100231, null, (pGdInfo.getJv().getType() <= 0 || (pGdInfo.getJv().getType() > 0 && !pMapView.isDisplayJV()))
				&& isPlanedRoute()&& pLocApi.isHighWay()&& !(pobjMode.getModeId()==2&&pobjMode.getSysEnv().getEmuAPI().isPaused())&& pRpApi.getCurSelectedCondition() != 0);
		// The junction view layer and its six mirrored widgets are shown only while a junction
		// image exists, is being displayed, and a condition is selected.
		HMIModeUtils.setLayerVisible(pobjMode, 100232,null,pGdInfo.getJv().getType() > 0&&pMapView.isDisplayJV()&& pRpApi.getCurSelectedCondition() != 0);
		setReflectionJvVisible(pobjMode,pGdInfo.getJv().getType() > 0&&pMapView.isDisplayJV()&& pRpApi.getCurSelectedCondition() != 0);
		if(pRpApi.getCurSelectedCondition() != 0)
		{
			// While the junction view is shown, the service popups are hidden and the A4 service
			// layout is set to GONE.
			if(pGdInfo.getJv().getType() > 0 && pMapView.isDisplayJV()) {
				CldLog.i("A4JV","isDisplayJV1");
				drawHalfJVGuideInfo(pobjMode, pGdInfo);
				
				HMIModeUtils.setLayerVisible(pobjMode, 100237, false);
				HMIModeUtils.setLayerVisible(pobjMode, 100238, false);
				HMIModeUtils.setLayerVisible(pobjMode, 100239, false);
		
				if(pobjMode.getName().equals("A4"))
					((CM_Mode_A4)pobjMode).hWServicelayout.setVisibility(View.GONE);
			
			} else {
				CldLog.i("A4JV","isDisplayJV2");
				if (pLocApi.isHighWay()
						&& (pGdInfo.getJv().getType() <= 0 || (pGdInfo.getJv().getType() > 0 && !pMapView.isDisplayJV()))) {
					// 去掉无名称或无类型的高速出口
					for (int i = 0; i < pGdInfo.getJv().getNumber(); i++) {
						if(pGdInfo.getJv().getPinInfo(i).getName1()==null||"".equals(pGdInfo.getJv().getPinInfo(i).getName1())||pGdInfo.getJv().getPinInfo(i).getHWGPType()==0){
							int num = pGdInfo.getJv().getNumber();
							for(int j = 0;j<num-1-i;j++){
								pGdInfo.getJv().setPinInfo(i+j,pGdInfo.getJv().getPinInfo(i+j+1));
							}
							i--;
							// The snapshot is changed in place, so every highway drawing call
							// after this sees the trimmed list.
							pGdInfo.getJv().setNumber(num-1);
						}
					}
					drawHignWayGuideInfo(sysEnv, pobjMode, pGdInfo);
				} else {
					drawNormalGuideInfo(sysEnv, pobjMode, pGdInfo);
					
					HMIModeUtils.setLayerVisible(pobjMode, 100237, false);
					HMIModeUtils.setLayerVisible(pobjMode, 100238, false);
					HMIModeUtils.setLayerVisible(pobjMode, 100239, false);
					if(pobjMode.getName().equals("A4"))
						((CM_Mode_A4)pobjMode).hWServicelayout.setVisibility(View.GONE);
				}
			}
		}
	}
	
	public static void setReflectionJvVisible(HFModeWidget pobjMode,boolean isVisible){
		HMIModeUtils.setWidgetVisible(pobjMode, 201301101, isVisible);
		HMIModeUtils.setWidgetVisible(pobjMode, 100294, isVisible);
		HMIModeUtils.setWidgetVisible(pobjMode, 100295, isVisible);
		HMIModeUtils.setWidgetVisible(pobjMode, 100296, isVisible);
		HMIModeUtils.setWidgetVisible(pobjMode, 100297, isVisible);
		HMIModeUtils.setWidgetVisible(pobjMode, 201301106, isVisible);
	}
	
	/**
	 * 
	 * @Description 绘制底导道路名信息
	 * @param sysEnv
	 * @param pobjMode
	 */
	public static void drawRoadName(HPSysEnv sysEnv, HFModeWidget pobjMode) {
		HFLabelWidget pLabel = (HFLabelWidget) HMIModeUtils.findWidgetById(pobjMode, 10500);
		HFLabelWidget pLabe2 = (HFLabelWidget) HMIModeUtils.findWidgetById(pobjMode, 10501);
		HPMapAPI.HPMapTips mapTips = null;
		HPMapView pMapView = sysEnv.getMapView();
		// 仅在不支持在线时取本地道路信息
		if (!NaviAppCtx.isSupportOnline())
			mapTips = pMapView.getTips(false);
		if (mapTips == null) {

			// Labels are hidden only when both widgets exist. A mode with just one of them keeps
			// that label as it was.
			if (pLabel != null && pLabe2 != null) {
				pLabel.setVisible(false);
				pLabe2.setVisible(false);
			}
		} else {

			// Formats as road(citydistrict). A null part comes out as the text "null".
			String buffer = String.format("%s(%s%s)", mapTips.getRoad(),
					mapTips.getCity(), mapTips.getDistrict());
			HPMapAPI.HPMapUserSettings userSetting = new HPMapAPI.HPMapUserSettings();
			pMapView.getUserSettings(userSetting);
			if (buffer != null && buffer.length() > 0) {
				if (pLabel != null) {
					pLabel.setText(buffer);
					pLabel.setVisible(true);
				}
				if (pLabe2 != null) {
					pLabe2.setText(buffer);
					pLabe2.setVisible(true);
				}
			} else {
				if (pLabel != null && pLabe2 != null) {
					pLabel.setVisible(false);
					pLabe2.setVisible(false);
				}
			}
		}
	}
    
	/**
	 * Maps the code of a safety pin to its image id.
	 */
	protected static int getSafetyImageID(HPGuidanceAPI.HPGDInfo in_pGDInfo) {
		int lImageID = 0;
		
		// Codes 1001 and 1002 share one image. Any code not listed returns 0.
		switch (in_pGDInfo.getPinEx().getCode()) {
		case 1001:
			lImageID = 7930;
			break;
		case 1002:
			lImageID = 7930;
			break;
		case 1003:
			lImageID = 7900;
			break;
		case 1004:
			lImageID = 7910;
			break;
		case 1005:
			lImageID = 7790;
			break;
		case 1006:
			lImageID = 7970;
			break;
		case 1007:
			lImageID = 7920;
			break;
		case 1008:
			lImageID = 7950;
			break;
		case 1009:
			lImageID = 7860;
			break;
		case 1010:
			lImageID = 7960;
			break;
		case 1011:
			lImageID = 7800;
			break;
		case 1012:
			lImageID = 7840;
			break;
		case 1013:
			lImageID = 7810;
			break;
		case 1014:
			lImageID = 7820;
			break;
		case 1015:
			lImageID = 7830;
			break;
		case 1016:
			lImageID = 7940;
			break;
		case 1017:
			lImageID = 7870;
			break;
		case 1018:
			lImageID = 7850;
			break;
		case 1019:
			lImageID = 7880;
			break;
		case 1020:
			lImageID = 8000;
			break;
		default:
			break;
		}
		return lImageID;
	}
	
	/**
	 * Maps the code of a camera pin to its image id; for codes 1 to 4 the image
	 * also depends on the speed limit, in steps of 10.
	 */
	protected static int getCameraImageID(HPGuidanceAPI.HPGDInfo in_pGDInfo) {
		int lImageID = 0;
		
		// For codes 1 to 4 the id steps by 10 for each 10 units of speed limit from the code's
		// base id: limit 60 with code 1 gives 7230+60 = 7290. Limits of 170 or more return 0, and
		// negative limits give the base id.
		switch (in_pGDInfo.getPinEx().getCode()) {
		case 1:
			if (in_pGDInfo.getPinEx().getSpeedLimit() < 10) {
				lImageID = 7230;
			} else if (in_pGDInfo.getPinEx().getSpeedLimit() < 20)
				lImageID = 7240;
			else if (in_pGDInfo.getPinEx().getSpeedLimit() < 30)
				lImageID = 7250;
			else if (in_pGDInfo.getPinEx().getSpeedLimit() < 40)
				lImageID = 7260;
			else if (in_pGDInfo.getPinEx().getSpeedLimit() < 50)
				lImageID = 7270;
			else if (in_pGDInfo.getPinEx().getSpeedLimit() < 60)
				lImageID = 7280;
			else if (in_pGDInfo.getPinEx().getSpeedLimit() < 70)
				lImageID = 7290;
			else if (in_pGDInfo.getPinEx().getSpeedLimit() < 80)
				lImageID = 7300;
			else if (in_pGDInfo.getPinEx().getSpeedLimit() < 90)
				lImageID = 7310;
			else if (in_pGDInfo.getPinEx().getSpeedLimit() < 100)
				lImageID = 7320;
			else if (in_pGDInfo.getPinEx().getSpeedLimit() < 110)
				lImageID = 7330;
			else if (in_pGDInfo.getPinEx().getSpeedLimit() < 120)
				lImageID = 7340;
			else if (in_pGDInfo.getPinEx().getSpeedLimit() < 130)
				lImageID = 7350;
			else if (in_pGDInfo.getPinEx().getSpeedLimit() < 140)
				lImageID = 7360;
			else if (in_pGDInfo.getPinEx().getSpeedLimit() < 150)
				lImageID = 7370;
			else if (in_pGDInfo.getPinEx().getSpeedLimit() < 160)
				lImageID = 7380;
			else if (in_pGDInfo.getPinEx().getSpeedLimit() < 170)
				lImageID = 7390;
			break;
			
		case 2:
			if (in_pGDInfo.getPinEx().getSpeedLimit() < 10) {
				lImageID = 7060;
			} else if (in_pGDInfo.getPinEx().getSpeedLimit() < 20)
				lImageID = 7070;
			else if (in_pGDInfo.getPinEx().getSpeedLimit() < 30)
				lImageID = 7080;
			else if (in_pGDInfo.getPinEx().getSpeedLimit() < 40)
				lImageID = 7090;
			else if (in_pGDInfo.getPinEx().getSpeedLimit() < 50)
				lImageID = 7100;
			else if (in_pGDInfo.getPinEx().getSpeedLimit() < 60)
				lImageID = 7110;
			else if (in_pGDInfo.getPinEx().getSpeedLimit() < 70)
				lImageID = 7120;
			else if (in_pGDInfo.getPinEx().getSpeedLimit() < 80)
				lImageID = 7130;
			else if (in_pGDInfo.getPinEx().getSpeedLimit() < 90)
				lImageID = 7140;
			else if (in_pGDInfo.getPinEx().getSpeedLimit() < 100)
				lImageID = 7150;
			else if (in_pGDInfo.getPinEx().getSpeedLimit() < 110)
				lImageID = 7160;
			else if (in_pGDInfo.getPinEx().getSpeedLimit() < 120)
				lImageID = 7170;
			else if (in_pGDInfo.getPinEx().getSpeedLimit() < 130)
				lImageID = 7180;
			else if (in_pGDInfo.getPinEx().getSpeedLimit() < 140)
				lImageID = 7190;
			else if (in_pGDInfo.getPinEx().getSpeedLimit() < 150)
				lImageID = 7200;
			else if (in_pGDInfo.getPinEx().getSpeedLimit() < 160)
				lImageID = 7210;
			else if (in_pGDInfo.getPinEx().getSpeedLimit() < 170)
				lImageID = 7220;
			break;
			
		case 3:
			if (in_pGDInfo.getPinEx().getSpeedLimit() < 10) {
				lImageID = 7400;
			} else if (in_pGDInfo.getPinEx().getSpeedLimit() < 20)
				lImageID = 7410;
			else if (in_pGDInfo.getPinEx().getSpeedLimit() < 30)
				lImageID = 7420;
			else if (in_pGDInfo.getPinEx().getSpeedLimit() < 40)
				lImageID = 7430;
			else if (in_pGDInfo.getPinEx().getSpeedLimit() < 50)
				lImageID = 7440;
			else if (in_pGDInfo.getPinEx().getSpeedLimit() < 60)
				lImageID = 7450;
			else if (in_pGDInfo.getPinEx().getSpeedLimit() < 70)
				lImageID = 7460;
			else if (in_pGDInfo.getPinEx().getSpeedLimit() < 80)
				lImageID = 7470;
			else if (in_pGDInfo.getPinEx().getSpeedLimit() < 90)
				lImageID = 7480;
			else if (in_pGDInfo.getPinEx().getSpeedLimit() < 100)
				lImageID = 7490;
			else if (in_pGDInfo.getPinEx().getSpeedLimit() < 110)
				lImageID = 7500;
			else if (in_pGDInfo.getPinEx().getSpeedLimit() < 120)
				lImageID = 7510;
			else if (in_pGDInfo.getPinEx().getSpeedLimit() < 130)
				lImageID = 7520;
			else if (in_pGDInfo.getPinEx().getSpeedLimit() < 140)
				lImageID = 7530;
			else if (in_pGDInfo.getPinEx().getSpeedLimit() < 150)
				lImageID = 7540;
			else if (in_pGDInfo.getPinEx().getSpeedLimit() < 160)
				lImageID = 7550;
			else if (in_pGDInfo.getPinEx().getSpeedLimit() < 170)
				lImageID = 7560;
			break;
		case 4:
			if (in_pGDInfo.getPinEx().getSpeedLimit() < 10) {
				lImageID = 7570;
			} else if (in_pGDInfo.getPinEx().getSpeedLimit() < 20)
				lImageID = 7580;
			else if (in_pGDInfo.getPinEx().getSpeedLimit() < 30)
				lImageID = 7590;
			else if (in_pGDInfo.getPinEx().getSpeedLimit() < 40)
				lImageID = 7600;
			else if (in_pGDInfo.getPinEx().getSpeedLimit() < 50)
				lImageID = 7610;
			else if (in_pGDInfo.getPinEx().getSpeedLimit() < 60)
				lImageID = 7620;
			else if (in_pGDInfo.getPinEx().getSpeedLimit() < 70)
				lImageID = 7630;
			else if (in_pGDInfo.getPinEx().getSpeedLimit() < 80)
				lImageID = 7640;
			else if (in_pGDInfo.getPinEx().getSpeedLimit() < 90)
				lImageID = 7650;
			else if (in_pGDInfo.getPinEx().getSpeedLimit() < 100)
				lImageID = 7660;
			else if (in_pGDInfo.getPinEx().getSpeedLimit() < 110)
				lImageID = 7670;
			else if (in_pGDInfo.getPinEx().getSpeedLimit() < 120)
				lImageID = 7680;
			else if (in_pGDInfo.getPinEx().getSpeedLimit() < 130)
				lImageID = 7690;
			else if (in_pGDInfo.getPinEx().getSpeedLimit() < 140)
				lImageID = 7700;
			else if (in_pGDInfo.getPinEx().getSpeedLimit() < 150)
				lImageID = 7710;
			else if (in_pGDInfo.getPinEx().getSpeedLimit() < 160)
				lImageID = 7720;
			else if (in_pGDInfo.getPinEx().getSpeedLimit() < 170)
				lImageID = 7730;
			break;
		case 5:
			// Code 5 reuses the image that code 2 gives below a limit of 10. Codes 9 to 13 reuse
			// ids from the safety table.
			lImageID = 7060;
			break;
		case 6:
			lImageID = 7760;
			break;
		case 7:
			lImageID = 7750;
			break;
		case 8:
			lImageID = 7770;
			break;
		case 9:
			lImageID = 7940;
			break;
		case 10:
			lImageID = 7740;
			break;
		case 11:
			lImageID = 7950;
			break;
		case 12:
			lImageID = 7960;
			break;
		case 13:
			lImageID = 7970;
			break;
		default:
			break;
		}
		return lImageID;
	}
	
	protected static int getCameraOrSafetyImageID(HPGuidanceAPI.HPGDInfo in_pGDInfo) {
		int lImageID = 0;
		// Pin types 1 and 3 are looked up as cameras, type 2 as safety pins. Any other type
		// returns 0.
		switch (in_pGDInfo.getPinEx().getType()) {
		case 1:
		case 3:
			lImageID = getCameraImageID(in_pGDInfo);
			break;
		case 2:
			lImageID = getSafetyImageID(in_pGDInfo);
			break;
		default:
			break;
		}
		return lImageID;
	}
	
	/**
	 * 当有过安全/电子眼提示，完成剩余距离与进度条的同步
	 */
	public static void drawCameraAndSafety(HPSysEnv sysEnv, HFModeWidget pobjMode) {
		HPGuidanceAPI	GdApi = sysEnv.getGuidanceAPI();
		HPMapView pMapView = sysEnv.getMapView();
		HPGuidanceAPI.HPGDInfo	GdInfo = GdApi.getInfo(false);
		
		HFLayerWidget pCameraLayer = HMIModeUtils.findLayerById(pobjMode, R.id.camer_safty_layer);
		if(!pMapView.isDisplayJV() && GdInfo.getPinEx().getType() != 0)
	    {
			if (pCameraLayer != null) {
				// 0 is View.VISIBLE.
				pCameraLayer.setVisibility(0);
			}
			HFBaseWidget pCtrl = HMIModeUtils.findWidgetById(pobjMode, R.id.camera_safety_img);
			if(pCtrl != null) {
	  		    int limgID = getCameraOrSafetyImageID(GdInfo);
	  		    HMIModeUtils.setWidgetDrawable(pCtrl, limgID);
			}
			HFProgressWidget pProgress = (HFProgressWidget)HMIModeUtils.findWidgetById(pobjMode, R.id.dcamera_progress);
			if(pProgress != null) {
	
                int maxProgress = GdInfo.getPinEx().getTotalLength();     // 总长度
                pProgress.setMaxProgress(maxProgress);
                // Progress is updated only for a positive total. Example: total 500 and remaining
                // 150 give 350.
                if(maxProgress > 0) {
                    int currentProgress = maxProgress - GdInfo.getPinEx().getRemLength();
                    pProgress.setProgress(currentProgress);
                }
			}
	    } 
        else {
			if (pCameraLayer != null) {
				pCameraLayer.setVisibility(4);
			}
	    }
	}
	
	public static void drawSystemtime(HPSysEnv sysEnv, int hVSN) {
		
	}
	
	/**
	 * Maps a lane type byte, read unsigned, to its image id; unknown types give 0.
	 */
	public static int getLaneImage(byte laneType) {
		// The byte is read unsigned, so (byte)-127 becomes 129. For each listed value v below 128,
		// v+128 maps to the id 10 lower (1→50310, 129→50300). The exception is 0: its counterpart
		// 128 is not listed and gives 0.
		int laneType_ = laneType&0xff;
        int i;
		
		switch (laneType_) {
		case 0:
			i = 42610;
			break;
		case 1:
			i = 50310;
			break;
		case 2:
			i = 50270;
			break;
		case 3:
			i = 50450;
			break;
		case 4:
			i = 50250;
			break;
		case 5:
			i = 50390;
			break;
		case 6:
			i = 50350;
			break;
		case 7:
			i = 50550;
			break;
		case 8:
			i = 50290;
			break;
		case 9:
			i = 50490;
			break;
		case 10:
			i = 50430;
			break;
		case 11:
			i = 50630;
			break;
		case 12:
			i = 50370;
			break;
		case 13:
			i = 50590;
			break;
		case 14:
			i = 50530;
			break;
		case 15:
			i = 50670;
			break;
		case 16:
			i = 50710;
			break;
		case 17:
			i = 50870;
			break;
		case 18:
			i = 50830;
			break;
		case 19:
			i = 51010;
			break;
		case 20:
			i = 50810;
			break;
		case 21:
			i = 50950;
			break;
		case 22:
			i = 50910;
			break;
		case 23:
			i = 51110;
			break;
		case 24:
			i = 50850;
			break;
		case 25:
			i = 51050;
			break;
		case 26:
			i = 50990;
			break;
		case 27:
			i = 51190;
			break;
		case 28:
			i = 50930;
			break;
		case 29:
			i = 51150;
			break;
		case 30:
			i = 51090;
			break;
		case 31:
			i = 51230;
			break;
		case 32:
			i = 50770;
			break;
		case 65:
			i = 50330;
			break;
		case 67:
			i = 50510;
			break;
		case 69:
			i = 50410;
			break;
		case 71:
			i = 50610;
			break;
		case 73:
			i = 50470;
			break;
		case 75:
			i = 50650;
			break;
		case 77:
			i = 50570;
			break;
		case 79:
			i = 50690;
			break;
		case 81:
			i = 50890;
			break;
		case 83:
			i = 51070;
			break;
		case 85:
			i = 50970;
			break;
		case 87:
			i = 51170;
			break;
		case 89:
			i = 51030;
			break;
		case 91:
			i = 51210;
			break;
		case 93:
			i = 51130;
			break;
		case 95:
			i = 51250;
			break;
		case 129:
			i = 50300;
			break;
		case 130:
			i = 50260;
			break;
		case 131:
			i = 50440;
			break;
		case 132:
			i = 50240;
			break;
		case 133:
			i = 50380;
			break;
		case 134:
			i = 50340;
			break;
		case 135:
			i = 50540;
			break;
		case 136:
			i = 50280;
			break;
		case 137:
			i = 50480;
			break;
		case 138:
			i = 50420;
			break;
		case 139:
			i = 50620;
			break;
		case 140:
			i = 50360;
			break;
		case 141:
			i = 50580;
			break;
		case 142:
			i = 50520;
			break;
		case 143:
			i = 50660;
			break;
		case 144:
			i = 50700;
			break;
		case 145:
			i = 50860;
			break;
		case 146:
			i = 50820;
			break;
		case 147:
			i = 51000;
			break;
		case 148:
			i = 50800;
			break;
		case 149:
			i = 50940;
			break;
		case 150:
			i = 50900;
			break;
		case 151:
			i = 51100;
			break;
		case 152:
			i = 50840;
			break;
		case 153:
			i = 51040;
			break;
		case 154:
			i = 50980;
			break;
		case 155:
			i = 51180;
			break;
		case 156:
			i = 50920;
			break;
		case 157:
			i = 51140;
			break;
		case 158:
			i = 51080;
			break;
		case 159:
			i = 51220;
			break;
		case 160:
			i = 50760;
			break;
		case 193:
			i = 50320;
			break;
		case 195:
			i = 50500;
			break;
		case 197:
			i = 50400;
			break;
		case 199:
			i = 50600;
			break;
		case 201:
			i = 50460;
			break;
		case 203:
			i = 50640;
			break;
		case 205:
			i = 50560;
			break;
		case 207:
			i = 50680;
			break;
		case 209:
			i = 50880;
			break;
		case 211:
			i = 51060;
			break;
		case 213:
			i = 50960;
			break;
		case 215:
			i = 51160;
			break;
		case 217:
			i = 51020;
			break;
		case 219:
			i = 51200;
			break;
		case 221:
			i = 51120;
			break;
		case 223:
			i = 51240;
			break;
		default:
			i = 0;
			break;
		}
		return i;
	}
	
	/**
	 * Draws hot spots through the singleton helper, only after the map is initialized and while
	 * updates are not cancelled.
	 */
	public static void drawHotSpot(HPSysEnv sysEnv , int hVSN) {
		HFModeWidget modeWidget = HFModesManager.getCurrentMode();
		if (modeWidget == null) {
			return;
		}
		HotSpotHelper hotSpotHelper = HotSpotHelper.getInstance(modeWidget.getApplication());
		if(!HFMapWidget.isCancelUpdate() && NaviAppBL.isMapInit()) {
			hotSpotHelper.draw(hVSN);
		}
	}
	
	public static void drawHotSpot_NJ(HPSysEnv sysEnv, int hVSN) {
		HFModeWidget modeWidget = HFModesManager.getCurrentMode();
		if (modeWidget == null) {
			return;
		}
		HotSpotHelper hotSpotHelper = HotSpotHelper.getInstance(modeWidget.getApplication());
		if(!HFMapWidget.isCancelUpdate() && NaviAppBL.isMapInit()) {
			hotSpotHelper.draw_NJ(hVSN);
		}
	}
    /** 
     * 获得起点信息
     */
    public static HPRoutePlanAPI.HPRPPosition getStarted(HPSysEnv sysEnv) {
		HPMapView  mapView = sysEnv.getMapView();
    	HPRoutePlanAPI rpApi = sysEnv.getRoutePlanAPI();
    	HPRoutePlanAPI.HPRPPosition	started = new HPRoutePlanAPI.HPRPPosition();
        HPDefine.HPWPoint pt = new HPDefine.HPWPoint();
    	rpApi.getStarted(started);
    	if(started.getPoint().getX() == 0 && started.getPoint().getY() == 0)
    	{
            int result = mapView.getCenter(0, pt);
            if(result == 0)
            {
    			rpApi.setStarted(pt, null);
            }
    		rpApi.getStarted(started);
    	}
    	// A missing name is filled from the nearest place, falling back to a fixed "not set" text.
    	// This changes only the returned object, not the planner.
    	if(started.getName() == null || started.getName().isEmpty()) {
    		String nearstname = HMISearchUtils.getNearestName(started.getPoint());
    		if(nearstname == null || nearstname.isEmpty()) {
    			nearstname = "未设定";
    		}
        	started.setName(nearstname);
    	}
    	return started;
    }
    
    /** 
     * 获得终点信息
     */
    public static HPRoutePlanAPI.HPRPPosition getDestination(HPSysEnv sysEnv) {
		HPMapView  mapView = sysEnv.getMapView();
    	HPRoutePlanAPI.HPRPPosition	destination = new HPRoutePlanAPI.HPRPPosition();
        HPDefine.HPWPoint pt = new HPDefine.HPWPoint();
       
        int result = mapView.getCenter(1, pt);
        if(result == 0)
        {
        	destination.setPoint(pt);
        	String nearstname = HMISearchUtils.getNearestName(pt);
    		if(nearstname == null || nearstname.isEmpty()) {
    			nearstname = "未设定";
    		}
        	destination.setName(nearstname);
        }
    	return destination;
    }

	/**
	 * Plans a route from start to destination, with an optional pass point, on a new thread. The
	 * context comes from HFModesManager's current mode, not from the fragment argument. On success
	 * it sends 10015; on failure it sends 10017 with the engine result.
	 */
	public static void planRoute(final HFModeFragment fragment,
			final HPSysEnv sysEnv, final HPRPPosition started,
			final HPRPPosition passed, final HPRPPosition destination,
			final int condition) {
		HFModeFragment currentFragment = (HFModeFragment) HFModesManager.getCurrentMode();
		if(currentFragment == null) return;
		final Context context = currentFragment.getContext();
		// Missing input closes any progress dialog and returns without planning.
		if(null == context || started == null || destination == null) {
			if (HFModesManager.isShowingProgress()) {
				HFModesManager.closeProgress();
			}
			CldLog.i("aKeyCall", "3-1");
			return;
		}
		boolean isExistStartPoi = NaviAppCtx.isOfflineMapExist(started.getPoint(), null);
		boolean isExistdestinationPoi = NaviAppCtx.isOfflineMapExist(destination.getPoint(), null);
		boolean isExistThroughPoi = true;
		if(passed != null) {
			isExistThroughPoi = NaviAppCtx.isOfflineMapExist(passed.getPoint(), null);
		}
		// When offline map data is missing for any given point and isPromptNoNet returns true,
		// planning stops at this point.
		boolean isBoolean =  isExistThroughPoi && isExistStartPoi && isExistdestinationPoi ;
		if(!isBoolean && HMIModeUtils.isPromptNoNet()) {
			if (HFModesManager.isShowingProgress()) {
				HFModesManager.closeProgress();
			}
			CldLog.i("aKeyCall", "3-2");
			return;
		}
		final Resources resources = context.getResources();
		new Thread(new Runnable() {
			public void run() {
				setPlaningRoute(true);
				HPMapView mapView = sysEnv.getMapView();
				if (!HFModesManager.isShowingProgress())
					HFModesManager.showProgress("正在计算路径...");
				HPRoutePlanAPI pRpApi = sysEnv.getRoutePlanAPI();
				HPRPPosition out_pPos = new HPRPPosition();
				// Saves the first pass point before the parameters are cleared, so a failed plan
				// can restore it.
				pRpApi.getPassed(0, out_pPos);

				pRpApi.clearParams(0x00000008);
				String startedName;
				if (started == null) {
					startedName = "";
				} else {
					// An empty start name becomes the "my location" string, and empty pass or
					// destination names become the "picked on map" string.
					if (TextUtils.isEmpty(started.getName()))// 我的位置
						startedName = NaviAppUtil
								.getString(R.string.mode_m1_label_lbl_mylocation);
					else
						startedName = started.getName();
				}
				pRpApi.setStarted(started.getPoint(), startedName);

				String passName;
				if (passed == null) {
					passName = "";
				} else {
					if (TextUtils.isEmpty(passed.getName()))// 地图点选
						passName = NaviAppUtil
								.getString(R.string.mode_m1_label_lbl_onmap);
					else
						passName = passed.getName();
				}
				if (passed != null)
					pRpApi.addPassed(passed.getPoint(), passName);

				String destinationName;
				if (destination == null) {
					destinationName = "";
				} else {
					if (TextUtils.isEmpty(destination.getName()))// 地图点选
						destinationName = NaviAppUtil
								.getString(R.string.mode_m1_label_lbl_onmap);
					else
						destinationName = destination.getName();
				}
				pRpApi.setDestination(destination.getPoint(), destinationName);
				
				// These locals hide the outer parameters and hold the planner's stored start and
				// destination, which the coupon check and the map centering use.
				HPRPPosition started = new HPRPPosition();
				pRpApi.getStarted(started);
				HPRPPosition destination = new HPRPPosition();
				pRpApi.getDestination(destination);
				
				HMIGroupsCoupons hmiGroupsCoupons = HMIGroupsCoupons.getInstatnce();
				// 清除上一次路线
				if (isPlanedRoute(sysEnv)) {
					if(HMIGroupsCoupons.isGetCoupons){
						if(HMIGroupsCoupons.dPoint.getX() != destination.getPoint().getX() || HMIGroupsCoupons.dPoint.getY() != destination.getPoint().getY()){
							HMIGroupsCoupons.isGetCoupons = false;
							hmiGroupsCoupons.groupBuyNum = 0;
							hmiGroupsCoupons.couponNum = 0;
						}
					}
					pRpApi.clearRoute();
					pRpApi.saveParams();
				} else {
					HMIGroupsCoupons.isGetCoupons = false;
					hmiGroupsCoupons.groupBuyNum  = 0;
					hmiGroupsCoupons.couponNum    = 0;
				}
				// Plans online when a network is connected and offline otherwise, and records the
				// choice in HMIRouteUtils.
				if(NaviAppUtil.isNetConnected()){
					HMIRouteUtils.isOnlinePlaned = true;
					HMIRouteUtils.isOfflinePlaned = false;
					HPKintrAPI.setInvalidNetWork(0);
					pRpApi.switchOnline(1);
				} else {
					HMIRouteUtils.isOnlinePlaned = false;
					HMIRouteUtils.isOfflinePlaned = true;
					pRpApi.switchOnline(0);
				}
				
				// Clears the avoided roads and the avoid list, so a new plan never carries
				// avoidances from a previous one.
				pRpApi.setARoadUIDs(null, (short)0, (short)0);
				
				HMIRouteUtils.getAvoidList().clear();
				
				if (isReplaningRoute) {
					isReplaningRoute = false;
				}
				int result = pRpApi.plan(condition, 0);
				System.out.println("routeplan result" + result);
				// An online failure with result 4 or 5 ends at once (formateError calls these
				// destination or start too far from a road). Any other online failure switches to
				// offline and plans again, and that second result replaces the first.
				if (HMIRouteUtils.isOnlinePlaned) {
					if (result != 0) {
						if (result == 4 || result == 5) {
							HFModesManager.getCurrentMode().sendMessage(10017, result);
							HFModesManager.closeProgress();
							setPlaningRoute(false);
							return;
						} else {
							pRpApi.switchOnline(0);
							result = pRpApi.plan(condition, 0);
							
						}
					}
				}
				HMIModeUtils.setReportRouteRc(false);
				HashMap<String, String> evtParam = new HashMap<String, String>();
				evtParam.put("CMRP_PLAN_CONDITION", "" + condition);
				evtParam.put("CMRP_PLAN_RETCODE", "" + result);
				evtParam.put("CMRP_PLAN_TYPE", "" + pRpApi.getOnlineType());
				NaviAppUtil.onUmengEvent("CMRP_PLAN", evtParam);
				
				// The current position is saved whether planning succeeded or failed.
				sysEnv.getLocAPI().saveCurrentPosition();
				if (result == 0) {
					setPlaningRoute(false);
					CldLocator.enableCheckGpsSwitch(true);
					HFModesManager.closeProgress();
					HMIRouteUtils.isOnlinePlaned = false;
					HMIRouteUtils.isOfflinePlaned = false;
					isPlanedRoute = true;
					// 算路后更新地图中心点
					mapView.setCenter(0, started.getPoint());
					savePlanedRoute(resources, pRpApi);
					savePlanedPois(resources, pRpApi);
					HFModesManager.getCurrentMode().sendEmptyMessage(10015);
				} else {
					Log.e("routeplan", "plan failed, result:" + result);
					setPlaningRoute(false);
					// On failure the parameters are cleared and the earlier pass point is added
					// back, but only if one of its coordinates is positive.
					pRpApi.clearParams(0x00000008);
					if (null != out_pPos
							&& (out_pPos.getPoint().getX() > 0 || out_pPos.getPoint().getY() > 0))
						pRpApi.addPassed(out_pPos.getPoint(), out_pPos.getName());
					HFModesManager.closeProgress();
					HFModesManager.getCurrentMode().sendMessage(10017, result);
				}
			}
		}).start();
	}

	/**
	 * Plans again after changing one point: type 0 sets the start, 1 the destination, 2 adds a
	 * pass point, and 3 only clears the parameters before planning. Position must not be null,
	 * because the worker thread reads its point.
	 */
	public static void planRoute(final HFModeFragment fragment,
			final HPSysEnv sysEnv, final HPRPPosition position,
			final int condition, final int type) {
		Context context = fragment.getContext();
		if (null == context) {
			return;
		}
		HPRoutePlanAPI pRpApi = sysEnv.getRoutePlanAPI();
		HPRPPosition started = new HPRPPosition();
		HPRPPosition destination = new HPRPPosition();
		HPRPPosition out_pPos = new HPRPPosition();
		pRpApi.getPassed(0, out_pPos);
		// Each type checks offline map data for the points the new route would use: the new point
		// together with the stored start, pass point or destination.
		switch (type) {
		case 0: {
			pRpApi.getDestination(destination);
			boolean isExistStartPoi = NaviAppCtx.isOfflineMapExist(position.getPoint(), null);
			boolean isExistThroughPoi = true;
			if(out_pPos != null) {
				isExistThroughPoi = NaviAppCtx.isOfflineMapExist(out_pPos.getPoint(), null);
			}
			boolean isExistdestinationPoi = NaviAppCtx.isOfflineMapExist(destination.getPoint(), null);
			if(!(isExistThroughPoi && isExistStartPoi && isExistdestinationPoi) && HMIModeUtils.isPromptNoNet()) {
				if (HFModesManager.isShowingProgress()) 
					HFModesManager.closeProgress();
				return;
			}
			break;
		}
		case 1: {
			pRpApi.getStarted(started);
			boolean isExistStartPoi = NaviAppCtx.isOfflineMapExist(started.getPoint(), null);
			boolean isExistdestinationPoi = NaviAppCtx.isOfflineMapExist(position.getPoint(), null);
			if(!(isExistStartPoi && isExistdestinationPoi) && HMIModeUtils.isPromptNoNet()) {
				if (HFModesManager.isShowingProgress()) 
					HFModesManager.closeProgress();
				return;
			}
			break;
		}
		case 2: 
		case 3:
			pRpApi.getStarted(started);
			pRpApi.getDestination(destination);
			boolean isExistStartPoi = NaviAppCtx.isOfflineMapExist(started.getPoint(), null);
			boolean isExistdestinationPoi = NaviAppCtx.isOfflineMapExist(destination.getPoint(), null);
			if(!(NaviAppCtx.isOfflineMapExist(position.getPoint(), null) && isExistStartPoi && isExistdestinationPoi) && HMIModeUtils.isPromptNoNet()) {
				if (HFModesManager.isShowingProgress()) 
					HFModesManager.closeProgress();
				return;
			}
		}
		
		// 清除上一次路线
		HMIGroupsCoupons hmiGroupsCoupons = HMIGroupsCoupons.getInstatnce();
		if (isPlanedRoute(sysEnv)) {
			pRpApi.getDestination(destination);
			if(HMIGroupsCoupons.isGetCoupons){
				if(HMIGroupsCoupons.dPoint.getX() != destination.getPoint().getX() || HMIGroupsCoupons.dPoint.getY() != destination.getPoint().getY()){
					HMIGroupsCoupons.isGetCoupons = false;
					hmiGroupsCoupons.groupBuyNum = 0;
					hmiGroupsCoupons.couponNum = 0;
				}
			}
		} else {
			HMIGroupsCoupons.isGetCoupons = false;
			hmiGroupsCoupons.groupBuyNum  = 0;
			hmiGroupsCoupons.couponNum    = 0;
		}
		final Resources resources = context.getResources();
		final HPRPPosition pos = position;
		String tmpName;
		// An empty name is passed to NaviAppUtil.getPoiName to get a display name.
		if (position == null) {
			tmpName = "";
		} else {
			if (TextUtils.isEmpty(position.getName()))
				tmpName = NaviAppUtil.getPoiName(position.getName());
			else
				tmpName = position.getName();
		}
		final String s = tmpName;

		// Types 2 and 3 show the recalculating text; types 0 and 1 show the calculating text.
		if (type == 2 || type == 3) {
			if (!HFModesManager.isShowingProgress())
				HFModesManager.showProgress("路径重新计算中...");
		} else {
			if (!HFModesManager.isShowingProgress())
				HFModesManager.showProgress("正在计算路径...");
		}

		new Thread(new Runnable() {
			public void run() {
				setPlaningRoute(true);
				if (type == 0) {
					// For types 0 and 1 the parameters are cleared only when no route exists yet,
					// so the other stored end is kept for an existing route.
					if (!isPlanedRoute(sysEnv)) {
						pRpApi.clearParams(0x00000008);
					}
					pRpApi.setStarted(pos.getPoint(), s);
				} else if (type == 1) {
					if (!isPlanedRoute(sysEnv)) {
						pRpApi.clearParams(0x00000008);
					}
					pRpApi.setDestination(pos.getPoint(), s);
				} else if (type == 2) {
					pRpApi.clearParams(0x00000008);
					pRpApi.addPassed(pos.getPoint(), s);
				} else if (type == 3) {
					pRpApi.clearParams(0x00000008);
				}
				// The old route is cleared only when the online type is about to flip: online type
				// 0 with a network, or a nonzero type without one. The switch below then follows
				// connectivity.
				if (pRpApi.getOnlineType() == 0) {
					if (NaviAppUtil.isNetConnected()&& isPlanedRoute(sysEnv)) {
						pRpApi.clearRoute();
						pRpApi.saveParams();
					}
				} else {
					if(!NaviAppUtil.isNetConnected()&& isPlanedRoute(sysEnv)){
						pRpApi.clearRoute();
						pRpApi.saveParams();
					}
				}
				if(NaviAppUtil.isNetConnected()){
					HMIRouteUtils.isOnlinePlaned = true;
					HMIRouteUtils.isOfflinePlaned = false;
					HPKintrAPI.setInvalidNetWork(0);
					pRpApi.switchOnline(1);
				} else {
					HMIRouteUtils.isOnlinePlaned = false;
					HMIRouteUtils.isOfflinePlaned = true;
					pRpApi.switchOnline(0);
				}
				HMIModeUtils.setReportRouteRc(false);
				pRpApi.setARoadUIDs(null, (short) 0, (short) 0);
				HMIRouteUtils.getAvoidList().clear();
				if (isReplaningRoute) {
					isReplaningRoute = false;
				}

				int result = pRpApi.plan(condition, 0);
				sysEnv.getLocAPI().saveCurrentPosition();
				// The progress dialog closes as soon as planning returns, before the result is
				// handled.
				HFModesManager.closeProgress();
				HashMap<String, String> evtParam = new HashMap<String, String>();
		        evtParam.put("CMRP_PLAN_CONDITION", ""+condition);
		        evtParam.put("CMRP_PLAN_RETCODE", "" + result);
		        evtParam.put("CMRP_PLAN_TYPE", "" + pRpApi.getOnlineType());
    			NaviAppUtil.onUmengEvent("CMRP_PLAN", evtParam);
				// Types 2 and 3 play a warning sound, block this worker thread for one second, and
				// then play the guidance voice.
				if (2 == type || 3 == type) {
					HMIModeUtils.playSystemWarningSound();
					try {
						Thread.sleep(1000);
						HPVoiceAPI pVoiceAPI = sysEnv.getVoiceAPI();
						pVoiceAPI.playGD();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if (result == 0) {
					setPlaningRoute(false);
					CldLocator.enableCheckGpsSwitch(true);
					HFModesManager.closeProgress();
					isPlanedRoute = true;
					HMIRouteUtils.isOnlinePlaned = false;
					HMIRouteUtils.isOfflinePlaned = false;
					savePlanedRoute(resources, pRpApi);
					savePlanedPois(resources, pRpApi);
					CldRouteUtil.clearAvoidBeanLst();
					HFModesManager.getCurrentMode().sendEmptyMessage(10015);
				} else {
					setPlaningRoute(false);
					Log.e("routeplan", "plan failed, result:" + result);
					pRpApi.clearParams(0x00000008);
					if (null != out_pPos
							&& (out_pPos.getPoint().getX() > 0 || out_pPos.getPoint().getY() > 0))
						pRpApi.addPassed(out_pPos.getPoint(), out_pPos.getName());
					// Result 19 is reported as 5 for a start change and as 4 for a destination
					// change, so formateError names the point that is too far from a road.
					if (result == 19) {
						if (type == 0) {
							result = 5;
						} else if (type == 1) {
							result = 4;
						}
					}
					HFModesManager.closeProgress();
					HFModesManager.getCurrentMode().sendMessage(10017, result);
				}
			}
		}).start();
	}

	/**
	 * 二次算路
	 * 
	 * 
	 * @param routeCondition
	 */
	public static void planRoute(final HFModeFragment fragment, final int routeCondition) {
		final HPSysEnv sysEnv = fragment.getSysEnv();
		Context context = fragment.getContext();
		if (null == context) {
			return;
		}
		final HPRoutePlanAPI routePlanAPI = sysEnv.getRoutePlanAPI();
		final Resources resources = context.getResources();
        new Thread(new Runnable() {
            public void run() {
                routePlanAPI.switchOnline(0);
                int result = routePlanAPI.plan(routeCondition, 0);
    			if (result == 0) {
    				CldLocator.enableCheckGpsSwitch(true);
    				isPlanedRoute  = true;
    				savePlanedRoute(resources, routePlanAPI);
    				savePlanedPois(resources, routePlanAPI);
                    HFModesManager.getCurrentMode().sendEmptyMessage(10015);
                } else {
                    Log.e("routeplan", "plan failed, result:"+ result);
                    HFModesManager.getCurrentMode().sendMessage(10017, result);
    			}
    			
    			HMIRouteUtils.isOnlinePlaned = false;
    			HMIRouteUtils.isOfflinePlaned = false;
                HFModesManager.closeProgress();
                HashMap<String, String> evtParam = new HashMap<String, String>();
                evtParam.put("CMRP_PLAN_CONDITION", ""+routeCondition);
                evtParam.put("CMRP_PLAN_RETCODE", "" + result);
                evtParam.put("CMRP_PLAN_TYPE", "" + routePlanAPI.getOnlineType());
                NaviAppUtil.onUmengEvent("CMRP_PLAN", evtParam);
            }
        }).start();
    }
	
	/**
	 * 获取点击某个item后的算路条件
	 * 
	 * @param itemClick
	 * @return
	 */
	public static int getClickRoutePlanContion(int itemClick) {
		int contion = -1;
		// List positions 0 to 3 map to conditions 1, 2, 16 and 8. Any other position gives -1,
		// which keepRoutePlanCondition ignores.
		switch (itemClick) {
		case 0:
			contion = 1;
			break;
		case 1:
			contion = 2;
			break;
		case 2:
			contion = 16;
			break;
		case 3:
			contion = 8;
			break;
		default:
			break;
		}
		keepRoutePlanCondition(contion);
		return contion;
	}

	/**
	 * 获取条件在列表中的位置
	 * 
	 * @param condition
	 * @return
	 */
	public static int getRoutePlanContionItem(int condition) {
		int item = 0;
		// Inverse of getClickRoutePlanContion. An unknown condition maps to position 0.
		switch (condition) {
		case 1:
			item = 0;
			break;
		case 2:
			item = 1;
			break;
		case 16:
			item = 2;
			break;
		case 8:
			item = 3;
			break;
		default:
			break;
		}
		return item;
	}

	/**
	 * 获取当前算路条件对应的文字描述
	 * 
	 * @param modeFragment
	 * @param conditon
	 *            算路条件
	 * @return
	 */
	public static String getSelectedConditionTxt(HFModeFragment modeFragment, int conditon) {
		Context context = modeFragment.getContext();
		// Without a context it returns a fixed literal. An unknown condition returns null.
		if (null == context) {
			return "推荐路径";
		}
		Resources reSources = context.getResources();
		String txt = null;
		switch (conditon) {
		case 1:
			txt = reSources.getString(R.string.routeplan_type_Suggestted);
			break;
		case 2:
			txt = reSources.getString(R.string.routeplan_type_HighWay);
			break;
		case 8:
			txt = reSources.getString(R.string.routeplan_type_ShortestDistance);
			break;
		case 16:
			txt = reSources.getString(R.string.routeplan_type_LeastToll);
			break;
		}

		return txt;
	}
	
	/**
	 * 获取当前选择算路的条件
	 * 
	 * @return
	 */
	public static int getCurrentSelectRouteWays() {
		InitializationBeansKey initializationBeansKey = HMIModeUtils.initializationBeansKey;
		return initializationBeansKey.getSelectRoadWayValue();
	}
	
	/**
	 * 设置选择的路径条件
	 * @param condition
	 */
	public static void keepRoutePlanCondition(int condition) {
		// Only positive conditions are stored, and only when they differ from the stored value.
		if(condition > 0) {
			InitializationBeansKey initializationBeansKey = HMIModeUtils.initializationBeansKey;
			int selectRouteWays = initializationBeansKey.getSelectRoadWayValue();
			if(selectRouteWays != condition)
				initializationBeansKey.setSelectRoadWayValue(condition);
		}
	}

    public static String formateError(int oError) {

        CldLog.d("plan_errorCode: " + oError);

        String inforStr = "路径规划失败";

        // Codes not listed keep the generic failure text.
        switch (oError) {
        case 1:
            inforStr = "没有找到路径";
            break;
        case 2:
            inforStr = "检查失败";
            break;
        case 3:
            inforStr = "系统内存不足";
            break;
        case 4:
            inforStr = "目的地离道路太远";
            break;
        case 5:
            inforStr = "出发地离道路太远";
            break;
        case 6:
            inforStr = "请输入出发地";
            break;
        case 7:
            inforStr = "出发地与经由地太近";
            break;
        case 8:
            inforStr = "出发地与目的地太近";
            break;
        case 9:
            inforStr = "出发地与回避地太近";
            break;
        case 10:
            inforStr = "经由地与回避地太近";
            break;
        case 11:
            inforStr = "目的地与回避地太近";
            break;
        case 12:
            inforStr = "出发地与回避地在同一段路";
            break;
        case 13:
            inforStr = "经由地与回避地在同一段路";
            break;
        case 14:
            inforStr = "目的地与回避地在同一段路";
            break;
        case 59:
            inforStr = "网络超时";
            break;
        case 65:
            inforStr = "经由地与出发地在同一路段上，请重新设置";
            break;
        case 66:
            inforStr = " 经由地与经由地太近";
            break;
        case 67:
            inforStr = "经由地与经由地在同一段路";
            break;
        case 68:
            inforStr = "经由地与目的地太近";
            break;
        case 69:
            inforStr = "经由地与目的地在同一路段上，请重新设置";
            break;
        case 70:
            inforStr = "出发地与目的地在同一路段上，请重新设置";
            break;
        case 73:
            inforStr = "路径重算失败";
            break;
        case 74:
            inforStr = "路径规划失败，地图不完整";
            break;
        }
        // With logging on, the text gets the planning net mode and the code added, so the same
        // code reads differently for online and offline plans.
        if (CldLog.isLogOpen()) {
            // 0 表示离线算路
            if (CldRoute.getRoutePlanNetMode() == 0) {
                inforStr += "-- 离线 --Err ：" + oError;
            } else {
                inforStr += "-- 在线 --Err ：" + oError;
            }
        }
        return inforStr;
    }

    // 判断是否已经规划路径
    public static boolean isPlanedRoute(HPSysEnv mySysEnv) {

        HPRoutePlanAPI routePlanAPI = mySysEnv.getRoutePlanAPI();
        int iSelConNum = routePlanAPI.getCurSelectedCondition();
        int iRouteNum = routePlanAPI.getNumOfRoutes();
        // A route counts as planned only when the selected condition and the route count are both
        // positive. The static field of the same name is not read here.
        if (iSelConNum > 0 && iRouteNum > 0) {

            return true;
        }
        return false;
    }
    public static boolean isPlanedRoute() {

    	HPSysEnv pobjSysSetAPI = NaviAppCtx.getHPSysEnv();
    	return isPlanedRoute(pobjSysSetAPI);
    }

    /**
     * 清除路径
     * @param mySysEnv
     * @param flag true-恢复到全程路径，而非重新算路
     */
	public static void cleanPlanedRoute(HPSysEnv mySysEnv, boolean flag) {
        // Does nothing without a planned route. flag true recovers the full route and leaves the
        // field set; false clears the route, saves the cleared state and resets the field.
        if (isPlanedRoute(mySysEnv)) {
            HPRoutePlanAPI routePlanAPI = mySysEnv.getRoutePlanAPI();
            if (flag) {
                // 恢复到全程路径
                routePlanAPI.recover();
            } else {
                // 清除路径等相关数据
                routePlanAPI.clearRoute();

                // 需要保存清除的状态
                routePlanAPI.saveParams();
                isPlanedRoute = false;
            }
        }
    }

    /**
     * <h5>获取路况的图标资源id。</h5>
     *
     * @param roadType
     *            路况类型。
     * @return 图标资源id，未知类型返回-1。
     */
    public static int getRoadIconId(int roadType) {

        int imgID = -1;
        // -1 maps to the end image. Values 10 and above 16 return -1.
        switch (roadType) {
        case -1:// 终点
            imgID = 42860;
            break;
        case 0:
            imgID = 14280;
            break;
        case 1:
            imgID = 14270;
            break;
        case 2:
            imgID = 14260;
            break;
        case 3:
            imgID = 14290;
            break;
        case 4:
            imgID = 14310;
            break;
        case 5:
            imgID = 14350;
            break;
        case 6:
            imgID = 14330;
            break;
        case 7:
            imgID = 14320;
            break;
        case 8:
            imgID = 14340;
            break;
        case 9:
            imgID = 14300;
            break;
        case 11:
            imgID = 14380;
            break;
        case 12:
            imgID = 14360;
            break;
        case 13:
            imgID = 14370;
            break;
        case 14:
            imgID = 14400;
            break;
        case 15:
            imgID = 14410;
            break;
        case 16:
            imgID = 14390;
            break;
        default:
            break;
        }
        return imgID;
    }

    /**
     * <h5>获取路况的方向信息。</h5>
     *
     * @param actionType
     *            路况类型。
     * @return 方向信息。
     */
    public static String getRoadAction(Context ctx, int actionType) {

        Resources res = ctx.getResources();
        String action = res.getString(R.string.rodeinfo_gostright);
        // Starts from the straight-ahead text and replaces it only for icon types 4 to 9. Any
        // other type stays straight.
        switch (actionType) {
        case 9:
            action = res.getString(R.string.rodeinfo_halfleft);
            break;
        case 4:
            action = res.getString(R.string.rodeinfo_halfright);
            break;
        case 7:
            action = res.getString(R.string.rodeinfo_uturn);
            break;
        case 8:
            action = res.getString(R.string.rodeinfo_justleft);
            break;
        case 5:
            action = res.getString(R.string.rodeinfo_justright);
            break;
        case 6:
            action = res.getString(R.string.rodeinfo_muchright);
            break;
        default:
            break;
        }
        return action;
    }

    /**
     * <h5>根据路径信息获取路况名称、所在路段信息。</h5>
     *
     * @param ctx
     * @param num
     * @param position
     * @param mySysEnv
     * @return 如果ctx为null，返回空字符串(String)；否则返回路况名称、所在路段信息。
     */
    public static String getRoadName(Context ctx, int num, int position,
            HPSysEnv mySysEnv) {

        String obj = null;
        if (ctx == null) {
            obj = "";
        } else {

            HPCommonAPI apiCommon = mySysEnv.getCommonAPI();
            Resources res = ctx.getResources();
            HPGuidanceAPI.HPGDRDInfo pRDInfo = new HPGuidanceAPI.HPGDRDInfo();
            HPGuidanceAPI mGuidanceAPI = mySysEnv.getGuidanceAPI();
            StringBuilder sb = new StringBuilder();

            // Items before the last describe the way to the next item. Their distance is the
            // difference of the two items' lengths, e.g. 1200 - 500 = 700 metres.
            if (position < num - 1) {

                // 获取当前所在道路的道路信息
                mGuidanceAPI.getRDItem(position + 1, pRDInfo);
                int sumDis = pRDInfo.getLength();
                HPGuidanceAPI.HPGDRDInfo pRDInfoTmp = new HPGuidanceAPI.HPGDRDInfo();
                mGuidanceAPI.getRDItem(position, pRDInfoTmp);
                pRDInfo = pRDInfoTmp;
                int passDis = pRDInfo.getLength();
                int distance = sumDis - passDis;

                // Icon type 2 shows only the go-ahead text and the distance. Other icons show the
                // action, the road (or the fork text when the name is null), and a side road
                // marker for pulled-out type 1 with icon types other than 0, 1 and 2.
                if (pRDInfo.getIconType() == 2) {
                    sb.append(res.getString(R.string.rodeinfo_goahead));
                    sb.append(res.getString(R.string.rodeinfo_divide));
                    sb.append(NaviAppUtil.meterDisToString(distance, true));
                } else {
                    sb.append(
                            getRoadAction(ctx, pRDInfo.getIconType())).append(
                            res.getString(R.string.rodeinfo_divide_));
                    sb.append(pRDInfo.getName() == null ? "岔路口" : apiCommon.roadNoAppendName(
                                            pRDInfo.getRoadNo(), pRDInfo.getName()));
					if (pRDInfo.getPulledOutRoadType() == 1
							&& pRDInfo.getIconType() != 0
							&& pRDInfo.getIconType() != 1
							&& pRDInfo.getIconType() != 2){
                    	sb.append("辅道");
					}
                    sb.append(res.getString(R.string.rodeinfo_divide)).append(
                            NaviAppUtil.meterDisToString(distance, true));
                }
            }

            // 已到终点，显示终点信息
            else {

                mGuidanceAPI.getRDItem(position, pRDInfo);
                sb.append(res.getString(R.string.rodeinfo_destionation));
                if(pRDInfo.getName() == null){

                	sb.append("地图上的点");
				} else if(19 <= pRDInfo.getName().length()){

                	sb.append(apiCommon.roadNoAppendName(pRDInfo.getRoadNo(),pRDInfo.getName()) + "...");
				}else {

					sb.append(apiCommon.roadNoAppendName(pRDInfo.getRoadNo(),pRDInfo.getName()));
				}
            }
            obj = sb.toString();
        }
        return obj;
    }

    /**
     * <h5>显示起始路段位置信息。</h5>
     *
     * @param mySysEnv
     */
    public static String getStartedRoadName(Context ctx, int routeNum,
            int passType, HPSysEnv mySysEnv) {

        String obj = null;
        // Unlike getRoadName, a null context returns null. A valid context with an item whose icon
        // type is not 2 returns an empty string.
        if (ctx == null) {
            obj = null;
        } else {
            HPCommonAPI hpCommonAPI = mySysEnv.getCommonAPI();
            Resources res = ctx.getResources();
            HPGuidanceAPI mGuidanceAPI = mySysEnv.getGuidanceAPI();
            StringBuilder sb = new StringBuilder();
            HPGuidanceAPI.HPGDRDInfo pRDInfo;
            if (passType < routeNum - 1) {
                pRDInfo = new HPGuidanceAPI.HPGDRDInfo();
                mGuidanceAPI.getRDItem(passType, pRDInfo);
                if (pRDInfo.getIconType() == 2) {
                    sb.append(res.getString(R.string.rodeinfo_started));
                    sb.append(TextUtils.isEmpty(pRDInfo.getName()) ? "我的位置"
                            : hpCommonAPI.roadNoAppendName(pRDInfo.getRoadNo(), pRDInfo.getName()));
                    sb.append(res.getString(R.string.rodeinfo_divide));
                }
            }
            obj = sb.toString();
        }
        return obj;
    }

	/**
	 * <h5>获取路况之间的距离。</h5>
	 *
	 * @param ctx
	 * @param routeNum
	 * @param passType
	 * @param mySysEnv
	 * @param pRDInfo
	 * @return 如果已是最后一项，返回空字符串(String)；否则返回路况之间的距离。
	 */
	public static String getDistance(Context ctx, int routeNum, int passType,
			HPSysEnv mySysEnv, HPGuidanceAPI.HPGDRDInfo pRDInfo) {

		HPGuidanceAPI mGuidanceAPI = mySysEnv.getGuidanceAPI();
		StringBuilder sb = new StringBuilder();
		// Reuses the caller's pRDInfo, so on return it holds item passType, not passType+1. The
		// last item gives an empty string.
		if (passType < routeNum - 1) {
			mGuidanceAPI.getRDItem(passType + 1, pRDInfo);
			int sumDis = pRDInfo.getLength();
			mGuidanceAPI.getRDItem(passType, pRDInfo);
			int passDis = pRDInfo.getLength();
			int distance = sumDis - passDis;
			sb.append(NaviAppUtil.meterDisToString(distance, true));
		} else {
			sb.append("");
		}
		return sb.toString();
	}

    /**设置全局变量对象的一些参数
     * @param mySysEnv
     */
    public static void etGlobalVars(HPSysEnv mySysEnv, HPRoutePlanAPI.HPRPPosition curPos) {

        HMIModeUtils.HMIGlobalVars hmi_gvp = (HMIModeUtils.HMIGlobalVars)mySysEnv.getHmiGvp();

        //标示路径规划的目的地，出发地等信息
        hmi_gvp.currentRPPosition = curPos;
    }

    public static void savePlanedRoute(Resources res, HPRoutePlanAPI routePlanAPI) {
        // 保存该路径

        try {
            CMDataBaseQuery cmQuery = CMDataBaseQuery.getInstance();

            // Writes start, destination, first pass point, selected condition and a date string
            // into the route history table. The query is closed even when it was not open, and any
            // exception is discarded.
            if (null != cmQuery) {
                if (cmQuery.isOpen()) {
                    HPRoutePlanAPI.HPRPPosition start = new HPRoutePlanAPI.HPRPPosition();
                    routePlanAPI.getStarted(start);
                    HPRoutePlanAPI.HPRPPosition end = new HPRoutePlanAPI.HPRPPosition();
                    routePlanAPI.getDestination(end);
                    HPRoutePlanAPI.HPRPPosition passPos = new HPRoutePlanAPI.HPRPPosition();
                    routePlanAPI.getPassed(0, passPos);
                    String rName = NaviAppUtil.getPoiName(start.getName());
                    String eName = NaviAppUtil.getPoiName(end.getName());
                    String passName = NaviAppUtil.getPoiName(passPos.getName());

                    cmQuery.insertRouteHistory("RoutePlanHistoryTable", rName,
                            eName, passName, start.getPoint().getX(), start
                            .getPoint().getY(), end.getPoint().getX(), end
                            .getPoint().getY(),
                            passPos.getPoint().getX(), passPos.getPoint().getY(),
                            routePlanAPI.getCurSelectedCondition(),
                            DateHelper.getStringDate());
                }
                cmQuery.close();
            }
        } catch (Exception e) {
        }
    }

    /**
	 * 保存起点、途径点和目的地
	 */
    public static void savePlanedPois(Resources res, HPRoutePlanAPI routePlanAPI) {

        try {

            HPRoutePlanAPI.HPRPPosition start = new HPRoutePlanAPI.HPRPPosition();
            routePlanAPI.getStarted(start);

            HPRoutePlanAPI.HPRPPosition end = new HPRoutePlanAPI.HPRPPosition();
            routePlanAPI.getDestination(end);

            HPRoutePlanAPI.HPRPPosition passPos = new HPRoutePlanAPI.HPRPPosition();
            routePlanAPI.getPassed(0, passPos);

            CMDataBaseQuery cmQuery = CMDataBaseQuery.getInstance();
            if (null != cmQuery) {

                // Writes the destination (kind 2) and the pass point (kind 1) only when their
                // names are valid, and always writes the start (kind 0), in that order.
                if (cmQuery.isOpen()) {
                    // 目的地
                    if (HMIRouteUtils.isPoiNameEffective(res, end.getName())) {
                        cmQuery.insertNaviHistoryData(res, "NaviHistoryTable",
                                end.getName(), end.getPoint().getX(), end
                                        .getPoint().getY(),
                                2);
                    }

                    // 途径点,名字有效才保存
                    if (HMIRouteUtils.isPoiNameEffective(res, passPos.getName())) {
                        cmQuery.insertNaviHistoryData(res, "NaviHistoryTable",
                                passPos.getName(), passPos.getPoint().getX(),
                                passPos.getPoint().getY(),
                                1);
                    }

                    // 起点,起点不判断名字是否有效
                    cmQuery.insertNaviHistoryData(res, "NaviHistoryTable",
                            start.getName(), start.getPoint().getX(), start
                                    .getPoint().getY(),
                            0);
                }
                cmQuery.close();
            }

        } catch (Exception e) {
        }
    }

    public static HPRoutePlanAPI.HPRPPosition getCurrentNaviPosition() {

        HPSysEnv mySysEnv = NaviAppCtx.getHPSysEnv();
        HPMapView mapView = mySysEnv.getMapView();

        HPRoutePlanAPI.HPRPPosition s = new HPRoutePlanAPI.HPRPPosition();
        HPDefine.HPWPoint myPos = new HPDefine.HPWPoint();
        // Uses the map center of kind 0 as the position, named with the "my location" string.
        mapView.getCenter(0, myPos);
        s.setPoint(myPos);
        s.setName(NaviAppUtil.getString(R.string.mode_m1_label_lbl_mylocation));
        return s;
    }

    private static void drawHWServices(HFModeWidget pobjMode, HPGuidanceAPI.HPGDInfo in_pGDInfo, int lImgId, int hwservicesstyle, int hwservicesbgid)
    {

        // Acts only for the type 1 images of the three rows: 11910 for pin 0, 11870 for pin 1,
        // 11830 for pin 2. It installs the row's click listener and refreshes the popup if one is
        // already open.
        if (lImgId == 11830 || lImgId == 11870 || lImgId == 11910)
        {
            switch(lImgId)
            {
                case 11830:
                    HFBaseWidget hfBaseWidget1 = HMIModeUtils.findWidgetById(pobjMode, 100185);
                    if (hfBaseWidget1 != null){
                        // A click opens the popup only when the row's expander is visible. It
                        // records the row as currentShowServiceAre (100185 is 1, 100186 is 2,
                        // 100187 is 3) and removes the other two rows' listeners.
                        HMIModeUtils.findWidgetById(pobjMode, 100185).setOnClickListener(
                                new HFBaseWidget.HFOnWidgetClickInterface() {
                                    @Override
                                    public void onClick(
                                            HFBaseWidget lpwidget) {
                                        HFBaseWidget hwfarcpplep = HMIModeUtils
                                                .findWidgetById(pobjMode,100302);
                                        if (hwfarcpplep != null && hwfarcpplep.getVisible()) {
                                            HMIModeUtils.currentShowServiceAre  = 1;
                                            setHWServiceListener(pobjMode, in_pGDInfo, 100302, 100185);

                                            if (pobjMode.getName().equals("A1")) {
                                                ((CldModeA1) pobjMode).showServiceExtendLbl();
                                            }
                                            HMIModeUtils.findWidgetById(pobjMode, 100186).setOnClickListener(
                                                    null);
                                            HMIModeUtils.findWidgetById(pobjMode, 100187).setOnClickListener(
                                                    null);

                                        }
                                    }

                                });
                    }
                    break;

                case 11870:
                    HFBaseWidget hfBaseWidget2 = HMIModeUtils.findWidgetById(
                            pobjMode, 100186);
                    if (hfBaseWidget2 != null){
                        HMIModeUtils.findWidgetById(pobjMode, 100186).setOnClickListener(
                                new HFBaseWidget.HFOnWidgetClickInterface() {
                                    @Override
                                    public void onClick(
                                            HFBaseWidget lpwidget) {
                                        HFBaseWidget hwmiddlecpplep = HMIModeUtils
                                                .findWidgetById(pobjMode,100301);
                                        if (hwmiddlecpplep != null&& hwmiddlecpplep.getVisible()) {
                                            HMIModeUtils.currentShowServiceAre  = 2;
                                            if (pobjMode.getName().equals("A1")) {
                                                ((CldModeA1) pobjMode).showServiceExtendLbl();
                                            }
                                            setHWServiceListener(pobjMode, in_pGDInfo, 100301, 100186);
                                            HMIModeUtils.findWidgetById(
                                                    pobjMode, 100185)
                                                    .setOnClickListener(null);
                                            HMIModeUtils.findWidgetById(
                                                    pobjMode, 100187)
                                                    .setOnClickListener(null);
                                        }
                                    }

                                });
                    }
                    break;

                case 11910:
                    HFBaseWidget hfBaseWidget3 = HMIModeUtils.findWidgetById(
                            pobjMode, 100187);
                    if (hfBaseWidget3 != null){
                        HMIModeUtils.findWidgetById(pobjMode, 100187).setOnClickListener(
                                new HFBaseWidget.HFOnWidgetClickInterface() {
                                    @Override
                                    public void onClick(
                                            HFBaseWidget lpwidget) {
                                        HFBaseWidget hwmiddlecpplep = HMIModeUtils
                                                .findWidgetById(pobjMode,100300);
                                        if (hwmiddlecpplep != null
                                                && hwmiddlecpplep.getVisible()) {
                                            HMIModeUtils.currentShowServiceAre  = 3;
                                            if (pobjMode.getName().equals("A1")) {
                                                ((CldModeA1) pobjMode).showServiceExtendLbl();
                                            }
                                            setHWServiceListener(pobjMode, in_pGDInfo, 100300, 100187);
                                            HMIModeUtils.findWidgetById(
                                                    pobjMode, 100186)
                                                    .setOnClickListener(null);
                                            HMIModeUtils.findWidgetById(
                                                    pobjMode, 100185)
                                                    .setOnClickListener(null);
                                        }
                                    }

                                });
                    }
                    break;
            }
            // A4 keeps one service layout and refreshes it while it is visible, hiding the service
            // display otherwise. Other modes refresh only when one of the three service layers is
            // visible.
            if(pobjMode.getName().equals("A4")){
                CM_Mode_A4 A4Mode = (CM_Mode_A4)pobjMode;
                if(A4Mode.hWServicelayout.getVisibility() == View.VISIBLE ){

                    updateHWServicesInfo(pobjMode,in_pGDInfo,hwservicesstyle,hwservicesbgid);
                }else{
                    HMIModeUtils.hideHWService(pobjMode);
                }
            }else{
                HFLayerWidget layer_hwservice1 = HMIModeUtils.findLayerById(pobjMode, R.id.layer_hotwaysign_first);
                HFLayerWidget layer_hwservice2 = HMIModeUtils.findLayerById(pobjMode, R.id.layer_hotwaysign_middle);
                HFLayerWidget layer_hwservice3 = HMIModeUtils.findLayerById(pobjMode, R.id.layer_hotwaysign_third);
                if((layer_hwservice1 != null && layer_hwservice1.getVisible()) ||
                        (layer_hwservice2 != null && layer_hwservice2.getVisible()) ||
                        (layer_hwservice3 != null && layer_hwservice3.getVisible()))
                {
                    updateHWServicesInfo(pobjMode,in_pGDInfo,hwservicesstyle,hwservicesbgid);
                }
            }
        }
    }

    /**
     * @Description: 更新高速公路服务区信息
     */
    private static void updateHWServicesInfo(HFModeWidget pobjMode, HPGuidanceAPI.HPGDInfo in_pGDInfo,
            int configN, int nFu) {
        // Requests up to three farther service area pins. The count goes in as 3 and comes back as
        // the number filled, which selects how many label pairs are set.
        if (in_pGDInfo.getJv().getFartherSAPins() > 0) {
            HPGuidanceAPI pGdApi = pobjMode.getSysEnv().getGuidanceAPI();
            HPGuidanceAPI.HPGDPinInfo[] out_ptSAPinInfo = new HPGuidanceAPI.HPGDPinInfo[3];
            out_ptSAPinInfo[0] = new HPGuidanceAPI.HPGDPinInfo();
            out_ptSAPinInfo[1] = new HPGuidanceAPI.HPGDPinInfo();
            out_ptSAPinInfo[2] = new HPGuidanceAPI.HPGDPinInfo();
            HPDefine.HPLongResult in_out_lpNum = new HPDefine.HPLongResult();
            in_out_lpNum.setData(3);
            pGdApi.getFartherSAPins(out_ptSAPinInfo, in_out_lpNum);
            if (pobjMode.getName().equals("A4")) {
                CM_Mode_A4 A4Mode = (CM_Mode_A4)pobjMode;
                if (1 == in_out_lpNum.getData()) {
                    TextView lblServiceArea_One = (TextView)A4Mode.hWServicelayout
                            .findViewById(R.id.lblServiceArea_TO);
                    TextView lblServiceArea_One2 = (TextView)A4Mode.hWServicelayout
                            .findViewById(R.id.lblServiceArea_TO1);
                    if (lblServiceArea_One != null && lblServiceArea_One2 != null) {
                        // A name shows as primary;secondary only for a non-empty secondary name,
                        // then the distance follows in the paired field.
                        lblServiceArea_One
                                .setText(!TextUtils.isEmpty(out_ptSAPinInfo[0].getName2()) ? new StringBuilder(
                                        String.valueOf(out_ptSAPinInfo[0].getName1())).append(";")
                                        .append(out_ptSAPinInfo[0].getName2()).toString() : out_ptSAPinInfo[0]
                                        .getName1());
                        lblServiceArea_One2.setText(NaviAppUtil.meterDisToString(
                                out_ptSAPinInfo[0].getRemLength(), true, true));
                    }

                } else if (2 == in_out_lpNum.getData()) {
                    TextView lblServiceArea_Two_ = (TextView)A4Mode.hWServicelayout
                            .findViewById(R.id.lblServiceArea_TO);
                    TextView lblServiceArea_Two_1 = (TextView)A4Mode.hWServicelayout
                            .findViewById(R.id.lblServiceArea_TO1);
                    TextView lblServiceArea_Two__ = (TextView)A4Mode.hWServicelayout
                            .findViewById(R.id.lblServiceArea_TW);
                    TextView lblServiceArea_Two__1 = (TextView)A4Mode.hWServicelayout
                            .findViewById(R.id.lblServiceArea_TW2);
                    if (lblServiceArea_Two_ != null && lblServiceArea_Two__ != null
                            && lblServiceArea_Two_1 != null && lblServiceArea_Two__1 != null) {
                        lblServiceArea_Two_
                                .setText(!TextUtils.isEmpty(out_ptSAPinInfo[0].getName2()) ? new StringBuilder(
                                        String.valueOf(out_ptSAPinInfo[0].getName1())).append(";")
                                        .append(out_ptSAPinInfo[0].getName2()).toString() : out_ptSAPinInfo[0]
                                        .getName1());
                        lblServiceArea_Two_1.setText(NaviAppUtil.meterDisToString(
                                out_ptSAPinInfo[0].getRemLength(), true, true));
                        lblServiceArea_Two__
                                .setText(!TextUtils.isEmpty(out_ptSAPinInfo[1].getName2()) ? new StringBuilder(
                                        String.valueOf(out_ptSAPinInfo[1].getName1())).append(";")
                                        .append(out_ptSAPinInfo[1].getName2()).toString() : out_ptSAPinInfo[1]
                                        .getName1());
                        lblServiceArea_Two__1.setText(NaviAppUtil.meterDisToString(
                                out_ptSAPinInfo[1].getRemLength(), true, true));

                    }

                } else if (3 == in_out_lpNum.getData()) {
                    TextView lblServiceArea_TO = (TextView)A4Mode.hWServicelayout
                            .findViewById(R.id.lblServiceArea_TO);
                    TextView lblServiceArea_TO1 = (TextView)A4Mode.hWServicelayout
                            .findViewById(R.id.lblServiceArea_TO1);
                    TextView lblServiceArea_TW = (TextView)A4Mode.hWServicelayout
                            .findViewById(R.id.lblServiceArea_TW);
                    TextView lblServiceArea_TW2 = (TextView)A4Mode.hWServicelayout
                            .findViewById(R.id.lblServiceArea_TW2);
                    TextView lblServiceArea_TT = (TextView)A4Mode.hWServicelayout
                            .findViewById(R.id.lblServiceArea_TT);
                    TextView lblServiceArea_TT1 = (TextView)A4Mode.hWServicelayout
                            .findViewById(R.id.lblServiceArea_TT1);
                    if (lblServiceArea_TO != null && lblServiceArea_TT != null
                            && lblServiceArea_TW != null && lblServiceArea_TO1 != null
                            && lblServiceArea_TT1 != null && lblServiceArea_TW2 != null) {
                        lblServiceArea_TO
                                .setText(!TextUtils.isEmpty(out_ptSAPinInfo[0].getName2()) ? new StringBuilder(
                                        String.valueOf(out_ptSAPinInfo[0].getName1())).append(";")
                                        .append(out_ptSAPinInfo[0].getName2()).toString() : out_ptSAPinInfo[0]
                                        .getName1());
                        lblServiceArea_TO1.setText(NaviAppUtil.meterDisToString(
                                out_ptSAPinInfo[0].getRemLength(), true, true));
                        lblServiceArea_TW
                                .setText(!TextUtils.isEmpty(out_ptSAPinInfo[1].getName2()) ? new StringBuilder(
                                        String.valueOf(out_ptSAPinInfo[1].getName1())).append(";")
                                        .append(out_ptSAPinInfo[1].getName2()).toString() : out_ptSAPinInfo[1]
                                        .getName1());
                        lblServiceArea_TW2.setText(NaviAppUtil.meterDisToString(
                                out_ptSAPinInfo[1].getRemLength(), true, true));
                        lblServiceArea_TT
                                .setText(!TextUtils.isEmpty(out_ptSAPinInfo[2].getName2()) ? new StringBuilder(
                                        String.valueOf(out_ptSAPinInfo[2].getName1())).append(";")
                                        .append(out_ptSAPinInfo[2].getName2()).toString() : out_ptSAPinInfo[2]
                                        .getName1());
                        lblServiceArea_TT1.setText(NaviAppUtil.meterDisToString(
                                out_ptSAPinInfo[2].getRemLength(), true, true));
                    }

                }
            } else {
                // Modes other than A4 use fixed widget ids and also make each label they fill
                // visible.
                if (1 == in_out_lpNum.getData()) {
                    HFLabelWidget lblServiceArea_One = (HFLabelWidget)HMIModeUtils.findWidgetById(
                            pobjMode, 2014030301);
                    HFLabelWidget lblServiceArea_One2 = (HFLabelWidget)HMIModeUtils
                            .findWidgetById(pobjMode, 2014030302);
                    if (lblServiceArea_One != null && lblServiceArea_One2 != null) {
                        lblServiceArea_One
                                .setText(!TextUtils.isEmpty(out_ptSAPinInfo[0].getName2()) ? new StringBuilder(
                                        String.valueOf(out_ptSAPinInfo[0].getName1())).append(";")
                                        .append(out_ptSAPinInfo[0].getName2()).toString() : out_ptSAPinInfo[0]
                                        .getName1());
                        lblServiceArea_One2.setText(NaviAppUtil.meterDisToString(
                                out_ptSAPinInfo[0].getRemLength(), true, true));
                        lblServiceArea_One.setVisible(true);
                        lblServiceArea_One2.setVisible(true);
                    }

                } else if (2 == in_out_lpNum.getData()) {
                    HFLabelWidget lblServiceArea_Two_ = (HFLabelWidget)HMIModeUtils.findWidgetById(
                            pobjMode, 2014030303);
                    HFLabelWidget lblServiceArea_Two_1 = (HFLabelWidget)HMIModeUtils
                            .findWidgetById(pobjMode, 2014030304);
                    HFLabelWidget lblServiceArea_Two__ = (HFLabelWidget)HMIModeUtils
                            .findWidgetById(pobjMode, 2014030305);
                    HFLabelWidget lblServiceArea_Two__1 = (HFLabelWidget)HMIModeUtils
                            .findWidgetById(pobjMode, 2014030306);
                    if (lblServiceArea_Two_ != null && lblServiceArea_Two__ != null
                            && lblServiceArea_Two_1 != null && lblServiceArea_Two__1 != null) {
                        lblServiceArea_Two_
                                .setText(!TextUtils.isEmpty(out_ptSAPinInfo[0].getName2()) ? new StringBuilder(
                                        String.valueOf(out_ptSAPinInfo[0].getName1())).append(";")
                                        .append(out_ptSAPinInfo[0].getName2()).toString() : out_ptSAPinInfo[0]
                                        .getName1());
                        lblServiceArea_Two_1.setText(NaviAppUtil.meterDisToString(
                                out_ptSAPinInfo[0].getRemLength(), true, true));
                        lblServiceArea_Two__
                                .setText(!TextUtils.isEmpty(out_ptSAPinInfo[1].getName2()) ? new StringBuilder(
                                        String.valueOf(out_ptSAPinInfo[1].getName1())).append(";")
                                        .append(out_ptSAPinInfo[1].getName2()).toString() : out_ptSAPinInfo[1]
                                        .getName1());
                        lblServiceArea_Two__1.setText(NaviAppUtil.meterDisToString(
                                out_ptSAPinInfo[1].getRemLength(), true, true));
                        lblServiceArea_Two_.setVisible(true);
                        lblServiceArea_Two__.setVisible(true);
                        lblServiceArea_Two_1.setVisible(true);
                        lblServiceArea_Two__1.setVisible(true);
                    }

                } else if (3 == in_out_lpNum.getData()) {
                    HFLabelWidget lblServiceArea_TO = (HFLabelWidget)HMIModeUtils.findWidgetById(
                            pobjMode, 2014030307);
                    HFLabelWidget lblServiceArea_TW = (HFLabelWidget)HMIModeUtils.findWidgetById(
                            pobjMode, 2014030309);
                    HFLabelWidget lblServiceArea_TT = (HFLabelWidget)HMIModeUtils.findWidgetById(
                            pobjMode, 2014030311);
                    HFLabelWidget lblServiceArea_TO1 = (HFLabelWidget)HMIModeUtils
                            .findWidgetById(pobjMode, 2014030308);
                    HFLabelWidget lblServiceArea_TW2 = (HFLabelWidget)HMIModeUtils
                            .findWidgetById(pobjMode, 2014030310);
                    HFLabelWidget lblServiceArea_TT1 = (HFLabelWidget)HMIModeUtils
                            .findWidgetById(pobjMode, 2014030312);
                    if (lblServiceArea_TO != null && lblServiceArea_TT != null
                            && lblServiceArea_TW != null && lblServiceArea_TO1 != null
                            && lblServiceArea_TT1 != null && lblServiceArea_TW2 != null) {
                        lblServiceArea_TO
                                .setText(!TextUtils.isEmpty(out_ptSAPinInfo[0].getName2()) ? new StringBuilder(
                                        String.valueOf(out_ptSAPinInfo[0].getName1())).append(";")
                                        .append(out_ptSAPinInfo[0].getName2()).toString() : out_ptSAPinInfo[0]
                                        .getName1());
                        lblServiceArea_TO1.setText(NaviAppUtil.meterDisToString(
                                out_ptSAPinInfo[0].getRemLength(), true, true));
                        lblServiceArea_TW
                                .setText(!TextUtils.isEmpty(out_ptSAPinInfo[1].getName2()) ? new StringBuilder(
                                        String.valueOf(out_ptSAPinInfo[1].getName1())).append(";")
                                        .append(out_ptSAPinInfo[1].getName2()).toString() : out_ptSAPinInfo[1]
                                        .getName1());
                        lblServiceArea_TW2.setText(NaviAppUtil.meterDisToString(
                                out_ptSAPinInfo[1].getRemLength(), true, true));
                        lblServiceArea_TT
                                .setText(!TextUtils.isEmpty(out_ptSAPinInfo[2].getName2()) ? new StringBuilder(
                                        String.valueOf(out_ptSAPinInfo[2].getName1())).append(";")
                                        .append(out_ptSAPinInfo[2].getName2()).toString() : out_ptSAPinInfo[2]
                                        .getName1());
                        lblServiceArea_TT1.setText(NaviAppUtil.meterDisToString(
                                out_ptSAPinInfo[2].getRemLength(), true, true));
                        lblServiceArea_TO.setVisible(true);
                        lblServiceArea_TT.setVisible(true);
                        lblServiceArea_TW.setVisible(true);
                        lblServiceArea_TO1.setVisible(true);
                        lblServiceArea_TW2.setVisible(true);
                        lblServiceArea_TT1.setVisible(true);
                    }

                }
            }
        }

        // Runs for every call, even without farther pins, so a popup whose row lost its expander
        // is closed.
        showServiceAre(pobjMode);
    }
    
    public static HPDefine.HPPoint getDrawPngPosition(int alignX, int alignY, int width,
            int height,int align) {
        HPDefine.HPPoint point = new HPDefine.HPPoint();
        // Flags pick the anchor: 0x0001 to 0x0004 are top left, center and right; 0x0010 to 0x0040
        // the middle row; 0x0100 to 0x0400 the bottom row. Decimal 32 is 0x0020, centered; 512 is
        // 0x0200, bottom center. Example: a 40×20 image centered at (100,100) starts at (80,90).
        switch (align) {
            case 0x0001: { // 左上
                point.setX((short) (alignX));
                point.setY((short) (alignY));
                break;
            }
            case 0x0002: { // 中上
                point.setX((short) (alignX - width / 2));
                point.setY((short) (alignY));
                break;
            }
            case 0x0004: { // 右上
                point.setX((short) (alignX - width));
                point.setY((short) (alignY));
                break;
            }
            case 0x0010: { // 左中
                point.setX((short) (alignX));
                point.setY((short) (alignY - height / 2));
                break;
            }
            case 0x0020: { // 中间
                point.setX((short) (alignX - width / 2));
                point.setY((short) (alignY - height / 2));
                break;
            }
            case 0x0040: { // 右中
                point.setX((short) (alignX - width));
                point.setY((short) (alignY - height / 2));
                break;
            }
            case 0x0100: { // 左下
                point.setX((short) (alignX));
                point.setY((short) (alignY - height));
                break;
            }
            case 0x0200: { // 中下
                point.setX((short) (alignX - width / 2));
                point.setY((short) (alignY - height));
                break;
            }
            case 0x0400: { // 右下
                point.setX((short) (alignX - width));
                point.setY((short) (alignY - height));
                break;
            }
            // Any other flag leaves the point as newly constructed. Results are cast to short, so
            // coordinates beyond ±32767 wrap.
            default:
                break;
        }
        return point;
    }

    public static void drawPng(HPSysEnv sysEnv, int imgID, int alignX, int alignY, int align,int hVSN, float offsetX, float offsetY) {
        HWPicresAPI pPicResAPI = (HWPicresAPI)sysEnv.getPicresAPI();
        HPGraphicAPI pGrAPI = sysEnv.getGraphicAPI();
        int pbCache = pGrAPI.getPicCacheByUID(imgID,hVSN);
        // A cache hit needs the size recorded by an earlier miss. Without it, nothing is drawn
        // this frame.
        if (pbCache != 0) {
            HPDefine.HPSize size = HMIModeUtils.getImageSizeFromTable(imgID);
            if (size != null) {
                HPDefine.HPPoint position = getDrawPngPosition(offsetX > 0.0f ? (int)(alignX+size.getWidth()*offsetX):alignX,
                        offsetY > 0.0f ?(int)(alignY-size.getHeight()*offsetY) :alignY,size.getWidth(),size.getHeight(),align);
                pGrAPI.drawPicInCache(position.getX(), position.getY(), size.getWidth(), size.getHeight(), pbCache, hVSN);
            }
        } else {
            HWPicresAPI.HWPRImage picImage = pPicResAPI.getImageInfoByUId(imgID);
            if (picImage != null) {
                HPDefine.HPPoint position = getDrawPngPosition(offsetX > 0.0f ? (int)(alignX+picImage.getWidth()*offsetX):alignX,
                        offsetY > 0.0f ?(int)(alignY-picImage.getHeight()*offsetY) :alignY,picImage.getWidth(),picImage.getHeight(),align);
                // On a miss, the size is recorded and the image is drawn by its id, so the next
                // frame can draw it from the cache.
                HMIModeUtils.setImageSizeToTable(imgID, new HPDefine.HPSize(picImage.getWidth(),picImage.getHeight()));
                pGrAPI.drawPng(position.getX(), position.getY(), imgID,hVSN);
            }
        }
        pGrAPI.releasePicCache(pbCache,hVSN);
    }

    /**
     * Draws the image the same way as drawScalePng, then writes the hot spot's speed above it. The
     * hot spot's data must be a CldKFellow.
     */
    public static void drawKFllowScalePng(HotSpot hotSpot, int imgID,HPSysEnv sysEnv, Drawable drawable,
            Matrix matirx, int alignX, int alignY, int align, int hVSN, float offsetX, float offsetY) {
        HPGraphicAPI pGrAPI = sysEnv.getGraphicAPI();
        Bitmap bmp = null;
        int pbCache = 0;
        if (imgID > 0) {
            pbCache = pGrAPI.getPicCacheByUID(imgID, hVSN);
        }
        if (pbCache != 0) {
            HPDefine.HPSize size = HMIModeUtils.getImageSizeFromTable(imgID);
            if (size != null) {
                HPDefine.HPPoint position = getDrawPngPosition(
                        offsetX > 0.0f ? (int) (alignX + size.getWidth() * offsetX) : alignX,
                        offsetY > 0.0f ? (int) (alignY - size.getHeight() * offsetY) : alignY,
                        size.getWidth(), size.getHeight(), align);
                pGrAPI.drawPicInCache(position.getX(), position.getY(), size.getWidth(),
                        size.getHeight(), pbCache, hVSN);
            }
        } else {
            if (drawable != null) {
                bmp = ((android.graphics.drawable.BitmapDrawable)drawable).getBitmap();
            } else if (imgID > 0) {
                Drawable bmpDraw = HFModesManager.getDrawable(imgID / 100);
                if (bmpDraw != null) {
                    bmp = ((android.graphics.drawable.BitmapDrawable)bmpDraw).getBitmap();
                }
            }
            if (bmp != null && !bmp.isRecycled()) {
                Bitmap rotatedBMP = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(),
                        matirx, true);
                int width = rotatedBMP.getWidth();
                int height = rotatedBMP.getHeight();
                final java.io.ByteArrayOutputStream outs = new java.io.ByteArrayOutputStream();
                if (imgID > 0) {
                    HMIModeUtils.setImageSizeToTable(imgID, new HPDefine.HPSize(width, height));
                }
                rotatedBMP.compress(Bitmap.CompressFormat.PNG, 100, outs);
                byte[] arrData = outs.toByteArray();
                HPDefine.HPPoint position = getDrawPngPosition(
                        offsetX > 0.0f ? (int) (alignX + width * offsetX) : alignX,
                        offsetY > 0.0f ? (int) (alignY - height * offsetY) : alignY, width, height,
                        align);
                pGrAPI.drawPng(position.getX(), position.getY(), arrData, arrData.length, hVSN);
                if (rotatedBMP != null && !rotatedBMP.isRecycled()) {
                    rotatedBMP.recycle();
                }
            }
        }
        if (imgID > 0) {
            pGrAPI.releasePicCache(pbCache, hVSN);
        }
        CldSapKPParm.CldKFellow kUserInfo = (CldSapKPParm.CldKFellow)hotSpot.getData();
        long kSpeed = HMIModeUtils.getKspeed(kUserInfo.getSpeed());
        String KFellowSpeend =  String.valueOf(kSpeed);
        // A one-digit speed gets a leading space, so one- and two-digit values line up.
        if (KFellowSpeend.length() == 1) {
            KFellowSpeend  =  " "+KFellowSpeend;
        }
        int iLevel = CldKtmcUtil.getScaleLevel();
        HFModeWidget mode = HFModesManager.getCurrentMode();
        if (mode != null) {
            float scaleFactor = Math.min(mode.getXScaleFactor(), mode.getYScaleFactor());
            // Speed text appears only at scale levels 3 to 5 with a positive speed. The left
            // offset is 11 below 100 and 16 otherwise, reduced to 9 and 14 when the scale factor
            // is strictly between 0.7 and 0.8.
            if ((iLevel == 5 || iLevel == 4 || iLevel == 3) && kSpeed > 0) {
                int leftX = 0;
                if (kSpeed < 100) {
                    leftX = 11;
                    if (scaleFactor < 0.8 && scaleFactor > 0.7) {
                        leftX = 9;
                    }
                } else if (kSpeed >= 100) {
                    leftX = 16;
                    if (scaleFactor < 0.8 && scaleFactor > 0.7) {
                        leftX = 14;
                    }
                }
                HPDefine.HPIRect iRect = new HPDefine.HPIRect();
                // Example: speed 85, scale 0.75 and anchor (200,200) give left 193 and top 172.
                // The right edge alignX+65 is not scaled.
                iRect.setLeft((int) (alignX - leftX * scaleFactor));
                iRect.setTop((int) (alignY - 37 * scaleFactor));
                iRect.setRight(alignX + 65);
                iRect.setBottom(alignY);
                pGrAPI.drawTextW(hVSN, KFellowSpeend, iRect, 0, 0, (int)(20* scaleFactor), 0);
            }
        }
    }
    
    // K伙伴 画图标(车牌/头像)
    public static void drawKFellowPng(HotSpot hotSpot, HPSysEnv sysEnv, int imgID, int alignX, int alignY,
                    int align, int hVSN, float scaleXOffSet, float scaleYOffSet) {
        HWPicresAPI pPicResAPI = (HWPicresAPI) sysEnv.getPicresAPI();
        HPGraphicAPI pGrAPI = sysEnv.getGraphicAPI();
        int pbCache = pGrAPI.getPicCacheByUID(imgID, hVSN);
        if (pbCache != 0) {
            HPDefine.HPSize size = HMIModeUtils.getImageSizeFromTable(imgID);
            if (size != null) {
                HPDefine.HPPoint position = getDrawPngPosition((scaleXOffSet > 0 ? (int) (alignX + size.getWidth()
                                * scaleXOffSet) : alignX), (scaleYOffSet > 0 ? (int) (alignY - size.getHeight()
                                * scaleYOffSet) : alignY), size.getWidth(), size.getHeight(), align);
                pGrAPI.drawPicInCache(position.getX(), position.getY(), size.getWidth(), size.getHeight(), pbCache, hVSN);
            }
        } else {
            HWPicresAPI.HWPRImage picImage = pPicResAPI.getImageInfoByUId(imgID);
            if (picImage != null) {
                HPDefine.HPPoint position = getDrawPngPosition((scaleXOffSet > 0 ? (int) (alignX + picImage.getWidth()
                                * scaleXOffSet) : alignX), (scaleYOffSet > 0 ? (int) (alignY - picImage.getHeight()
                                * scaleYOffSet) : alignY), picImage.getWidth(), picImage.getHeight(), align);
                HMIModeUtils.setImageSizeToTable(imgID,
                                new HPDefine.HPSize(picImage.getWidth(), picImage.getHeight()));
                pGrAPI.drawPng(position.getX(), position.getY(), imgID, hVSN);
            }
        }
        pGrAPI.releasePicCache(pbCache, hVSN);
        CldSapKPParm.CldKFellow kUserInfo = (CldSapKPParm.CldKFellow) hotSpot.getData();
        long kSpeed = HMIModeUtils.getKspeed(kUserInfo.getSpeed());
        String KFellowSpeed = String.valueOf(kSpeed);
        if (KFellowSpeed.length() == 1) {
            KFellowSpeed = " " + KFellowSpeed;
        }
        int iLevel = CldKtmcUtil.getScaleLevel();
        HFModeWidget mode = HFModesManager.getCurrentMode();
        // Here the offsets are 10 and 15 with no adjustment for the 0.7 to 0.8 range, the right
        // edge is scaled (50×scale) and the font is 18×scale.
        if (null != mode && (iLevel == 5 || iLevel == 4 || iLevel == 3) && kSpeed > 0) {
            int left = 0;
            if (kSpeed < 100) {
                left = 10;
            } else if (kSpeed >= 100) {
                left = 15;
            }
            float scaleFactor = Math.min(mode.getXScaleFactor(), mode.getYScaleFactor());
            HPDefine.HPIRect iRect = new HPDefine.HPIRect();
            iRect.setLeft((int) (alignX - left * scaleFactor));
            iRect.setTop((int) (alignY - 37 * scaleFactor));
            iRect.setRight((int) (alignX + 50 * scaleFactor));
            iRect.setBottom(alignY);
            pGrAPI.drawTextW(hVSN, KFellowSpeed, iRect, 0, 0, (int) (18 * scaleFactor), 0);
        }
    }
    
    // K伙伴 画图标(车牌/头像)
    public static void drawKFellowSpeedPng(HPSysEnv sysEnv, int imgID, int alignX, int alignY, int align,
                    int hVSN, float scaleXOffSet, float scaleYOffSet) {
        // Same image logic as drawPng, without the offset fractions being named differently, and
        // with no speed text.
        HWPicresAPI pPicResAPI = (HWPicresAPI) sysEnv.getPicresAPI();
        HPGraphicAPI pGrAPI = sysEnv.getGraphicAPI();
        int pbCache = pGrAPI.getPicCacheByUID(imgID, hVSN);
        if (pbCache != 0) {
            HPDefine.HPSize size = HMIModeUtils.getImageSizeFromTable(imgID);
            if (size != null) {
                HPDefine.HPPoint position = getDrawPngPosition((scaleXOffSet > 0 ? (int) (alignX + size.getWidth()
                                * scaleXOffSet) : alignX), (scaleYOffSet > 0 ? (int) (alignY - size.getHeight()
                                * scaleYOffSet) : alignY), size.getWidth(), size.getHeight(), align);
                pGrAPI.drawPicInCache(position.getX(), position.getY(), size.getWidth(), size.getHeight(), pbCache, hVSN);
            }
        } else {
            HWPicresAPI.HWPRImage picImage = pPicResAPI.getImageInfoByUId(imgID);
            if (picImage != null) {
                HPDefine.HPPoint position = getDrawPngPosition((scaleXOffSet > 0 ? (int) (alignX + picImage.getWidth()
                            * scaleXOffSet) : alignX), (scaleYOffSet > 0 ? (int) (alignY - picImage.getHeight()
                            * scaleYOffSet) : alignY), picImage.getWidth(), picImage.getHeight(), align);
                HMIModeUtils.setImageSizeToTable(imgID, new HPDefine.HPSize(picImage.getWidth(), picImage.getHeight()));
                pGrAPI.drawPng(position.getX(), position.getY(), imgID, hVSN);
            }
        }
        pGrAPI.releasePicCache(pbCache, hVSN);
    }
    
    /**
     * 设置沿途服务 点击监听
     */
    public static void setHWServiceListener(final HFModeWidget pobjMode, final HPGuidanceAPI.HPGDInfo in_pGDInfo, final int HW_SERVICE_IMAGE, final int HW_SERVICE_TEXT) {
        
        if (pobjMode.getName().equals("A4")) {
            CM_Mode_A4 A4Mode = (CM_Mode_A4) pobjMode;
            if (A4Mode.hWServicelayout.getVisibility() == View.VISIBLE) {
                A4Mode.hWServicelayout.setVisibility(View.GONE);
                HMIModeUtils.setImgService_Arrow(pobjMode, HMIModeUtils.currentShowServiceAre, 40730);
            } else {
                if (in_pGDInfo.getJv().getFartherSAPins() > 0) {
                    HPGuidanceAPI pGdApi = pobjMode.getSysEnv().getGuidanceAPI();
                    HPGuidanceAPI.HPGDPinInfo[] out_ptSAPinInfo = new HPGuidanceAPI.HPGDPinInfo[] { new HPGuidanceAPI.HPGDPinInfo(), new HPGuidanceAPI.HPGDPinInfo(), new HPGuidanceAPI.HPGDPinInfo() };
                    HPDefine.HPLongResult in_out_lpNum = new HPDefine.HPLongResult();
                    in_out_lpNum.setData(3);
                    pGdApi.getFartherSAPins(out_ptSAPinInfo, in_out_lpNum);
                    
                    AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) A4Mode.hWServicelayout.getLayoutParams();
                    AbsoluteLayout.LayoutParams layoutParams1 = new AbsoluteLayout.LayoutParams(layoutParams);
                    // The A4 layout gets a fixed width of 315 and wrap-content height, and its x
                    // sits 10 pixels right of the row's image widget.
                    layoutParams1.width = 315;
                    A4Mode.hWServicelayout.setVisibility(View.VISIBLE);
                    if (1 == in_out_lpNum.getData()) {
                        A4Mode.hWServicelayout.findViewById(R.id.line1).setVisibility(View.VISIBLE);
                        A4Mode.hWServicelayout.findViewById(R.id.line2).setVisibility(View.GONE);
                        A4Mode.hWServicelayout.findViewById(R.id.line3).setVisibility(View.GONE);
                        layoutParams1.x = HMIModeUtils.findWidgetById(pobjMode, HW_SERVICE_IMAGE).getBound().getLeft() + HMIModeUtils.findWidgetById(pobjMode, HW_SERVICE_IMAGE).getBound().getWidth() + 10;
                        layoutParams1.y = HMIModeUtils.findWidgetById(pobjMode, HW_SERVICE_TEXT).getBound().getTop();
                        A4Mode.hWServicelayout.setBackgroundResource(R.drawable.hw40940);
                    } else if (2 == in_out_lpNum.getData()) {
                        A4Mode.hWServicelayout.findViewById(R.id.line1).setVisibility(View.VISIBLE);
                        A4Mode.hWServicelayout.findViewById(R.id.line2).setVisibility(View.VISIBLE);
                        A4Mode.hWServicelayout.findViewById(R.id.line3).setVisibility(View.GONE);
                        if (100185 == HW_SERVICE_TEXT) {
                            layoutParams1.y = HMIModeUtils.findWidgetById(pobjMode, 100185).getBound().getTop();
                        } else {
                            int top = HMIModeUtils.findWidgetById(pobjMode, HW_SERVICE_IMAGE).getBound().getTop();
                            // With two entries, the popup of row 100185 aligns to that row's top.
                            // Other rows center it on the image, using a height of 97 while the
                            // layout is unmeasured. Example: image top 300 and height 60 give y =
                            // 300 + 30 - 97 = 233.
                            layoutParams1.y = top + (HMIModeUtils.findWidgetById(pobjMode, HW_SERVICE_IMAGE).getBound().getHeight() / 2) - ((A4Mode.hWServicelayout.getHeight() / 2) != 0 ? (A4Mode.hWServicelayout.getHeight() / 2) : 97);
                        }
                        layoutParams1.x = HMIModeUtils.findWidgetById(pobjMode, HW_SERVICE_IMAGE).getBound().getLeft() + HMIModeUtils.findWidgetById(pobjMode, HW_SERVICE_IMAGE).getBound().getWidth() + 10;
                        if (100185 == HW_SERVICE_TEXT) {
                            A4Mode.hWServicelayout.setBackgroundResource(R.drawable.hw40790);
                        } else {
                            A4Mode.hWServicelayout.setBackgroundResource(R.drawable.hw40940);
                        }
                    } else if (3 == in_out_lpNum.getData()) {
                        A4Mode.hWServicelayout.findViewById(R.id.line1).setVisibility(View.VISIBLE);
                        A4Mode.hWServicelayout.findViewById(R.id.line2).setVisibility(View.VISIBLE);
                        A4Mode.hWServicelayout.findViewById(R.id.line3).setVisibility(View.VISIBLE);
                        if (100185 == HW_SERVICE_TEXT) {
                            layoutParams1.y = HMIModeUtils.findWidgetById(pobjMode, 100185).getBound().getTop();
                        } else {
                            int top = HMIModeUtils.findWidgetById(pobjMode, HW_SERVICE_IMAGE).getBound().getTop();
                            // With three entries the unmeasured fallback height is 142 instead of
                            // 97.
                            layoutParams1.y = top + (HMIModeUtils.findWidgetById(pobjMode, HW_SERVICE_IMAGE).getBound().getHeight() / 2) - ((A4Mode.hWServicelayout.getHeight() / 2) != 0 ? (A4Mode.hWServicelayout.getHeight() / 2) : 142);
                        }
                        layoutParams1.x = HMIModeUtils.findWidgetById(pobjMode, HW_SERVICE_IMAGE).getBound().getLeft() + HMIModeUtils.findWidgetById(pobjMode, HW_SERVICE_IMAGE).getBound().getWidth() + 10;
                        if (100185 == HW_SERVICE_TEXT) {
                            A4Mode.hWServicelayout.setBackgroundResource(R.drawable.hw40790);
                        } else {
                            A4Mode.hWServicelayout.setBackgroundResource(R.drawable.hw40940);
                        }
                    }
                    layoutParams1.height = AbsoluteLayout.LayoutParams.WRAP_CONTENT;
                    A4Mode.hWServicelayout.setLayoutParams(layoutParams1);
                    updateHWServicesInfo(pobjMode, in_pGDInfo, HW_SERVICE_IMAGE, HW_SERVICE_TEXT);
                    playServiceAre(HMIModeUtils.currentShowServiceAre, in_pGDInfo, out_ptSAPinInfo);
                    HMIModeUtils.setImgService_Arrow(pobjMode, HMIModeUtils.currentShowServiceAre, 40731);
                }
            }
        } else {
            // In modes other than A4, one of three layers is shown, chosen by entry count, unless
            // one is already visible, in which case a tap closes all three.
            if (!HMIModeUtils.findLayerById(pobjMode, 100237).getVisible() && !HMIModeUtils.findLayerById(pobjMode, 100238).getVisible()
                    && !HMIModeUtils.findLayerById(pobjMode, 100239).getVisible()) {
                
                // 弹出沿途服务
                if (in_pGDInfo.getJv().getFartherSAPins() > 0) {
                    HPGuidanceAPI pGdApi = pobjMode.getSysEnv().getGuidanceAPI();
                    HPGuidanceAPI.HPGDPinInfo[] out_ptSAPinInfo = new HPGuidanceAPI.HPGDPinInfo[] { new HPGuidanceAPI.HPGDPinInfo(), new HPGuidanceAPI.HPGDPinInfo(), new HPGuidanceAPI.HPGDPinInfo() };
                    HPDefine.HPLongResult in_out_lpNum = new HPDefine.HPLongResult();
                    in_out_lpNum.setData(3);
                    pGdApi.getFartherSAPins(out_ptSAPinInfo, in_out_lpNum);
                    if (1 == in_out_lpNum.getData()) {
                        final HFLayerWidget layServiceArea_One = HMIModeUtils.findLayerById(pobjMode, 100237);
                        HFWidgetBound bound = new HFWidgetBound();
                        // The popup sits just right of the row's text widget and is vertically
                        // centered on the row's image. For row 100185 with two or three entries it
                        // is aligned to that row's top.
                        bound.setTop(HMIModeUtils.findWidgetById(pobjMode, HW_SERVICE_IMAGE).getBound().getTop() + (HMIModeUtils.findWidgetById(pobjMode, HW_SERVICE_IMAGE).getBound().getHeight() / 2)
                                - (layServiceArea_One.getHeight() / 2));
                        bound.setLeft(HMIModeUtils.findWidgetById(pobjMode, HW_SERVICE_TEXT).getBound().getLeft() + HMIModeUtils.findWidgetById(pobjMode, HW_SERVICE_TEXT).getBound().getWidth());
                        bound.setWidth(layServiceArea_One.getWidth());
                        bound.setHeight(layServiceArea_One.getHeight());
                        layServiceArea_One.setBound(bound);
                        
                        HMIModeUtils.setLayerVisible(pobjMode, 100237, true);
                        
                        HFImageWidget imgBGServiceArea_One = (HFImageWidget) HMIModeUtils.findWidgetById(
                                        pobjMode, 2014030318);
                        HMIModeUtils.setWidgetDrawable(imgBGServiceArea_One, 40940);
                    } else if (2 == in_out_lpNum.getData()) {
                        final HFLayerWidget layServiceArea_Two = HMIModeUtils.findLayerById(pobjMode, 100238);
                        HFWidgetBound bound = new HFWidgetBound();
                        if (100185 == HW_SERVICE_TEXT) {
                            bound.setTop(HMIModeUtils.findWidgetById(pobjMode, 100185).getBound().getTop());
                        } else {
                            bound.setTop(HMIModeUtils.findWidgetById(pobjMode, HW_SERVICE_IMAGE).getBound().getTop() + (HMIModeUtils.findWidgetById(pobjMode, HW_SERVICE_IMAGE).getBound().getHeight() / 2)
                                    - (layServiceArea_Two.getHeight() / 2));
                        }
                        bound.setLeft(HMIModeUtils.findWidgetById(pobjMode, HW_SERVICE_TEXT).getBound().getLeft() + HMIModeUtils.findWidgetById(pobjMode, HW_SERVICE_TEXT).getBound().getWidth());
                        bound.setWidth(layServiceArea_Two.getWidth());
                        bound.setHeight(layServiceArea_Two.getHeight());
                        layServiceArea_Two.setBound(bound);
                        
                        HMIModeUtils.setLayerVisible(pobjMode, 100238, true);
                        
                        HFImageWidget imgBGServiceArea_Two = (HFImageWidget) HMIModeUtils.findWidgetById(
                                        pobjMode, 2014030317);
                        if (100185 == HW_SERVICE_TEXT) {
                            HMIModeUtils.setWidgetDrawable(imgBGServiceArea_Two, 40790);
                        } else {
                            HMIModeUtils.setWidgetDrawable(imgBGServiceArea_Two, 40940);
                        }
                    } else if (3 == in_out_lpNum.getData()) {
                        final HFLayerWidget layServiceArea_TT = HMIModeUtils.findLayerById(pobjMode, 100239);
                        HFWidgetBound bound = new HFWidgetBound();
                        if (100185 == HW_SERVICE_TEXT) {
                            bound.setTop(HMIModeUtils.findWidgetById(pobjMode, 100185).getBound().getTop());
                        } else {
                            bound.setTop(HMIModeUtils.findWidgetById(pobjMode, HW_SERVICE_IMAGE).getBound().getTop() + (HMIModeUtils.findWidgetById(pobjMode, HW_SERVICE_IMAGE).getBound().getHeight() / 2)
                                    - (layServiceArea_TT.getHeight() / 2));
                        }
                        bound.setLeft(HMIModeUtils.findWidgetById(pobjMode, HW_SERVICE_TEXT).getBound().getLeft() + HMIModeUtils.findWidgetById(pobjMode, HW_SERVICE_TEXT).getBound().getWidth());
                        bound.setWidth(layServiceArea_TT.getWidth());
                        bound.setHeight(layServiceArea_TT.getHeight());
                        layServiceArea_TT.setBound(bound);
                        
                        HMIModeUtils.setLayerVisible(pobjMode, 100239, true);
                        
                        HFImageWidget imgBGServiceArea_TT = (HFImageWidget) HMIModeUtils.findWidgetById(
                                        pobjMode, 2014030316);
                        if (100185 == HW_SERVICE_TEXT) {
                            HMIModeUtils.setWidgetDrawable(imgBGServiceArea_TT, 40790);
                        } else {
                            HMIModeUtils.setWidgetDrawable(imgBGServiceArea_TT, 40940);
                        }
                    }
                    updateHWServicesInfo(pobjMode, in_pGDInfo, HW_SERVICE_IMAGE, HW_SERVICE_TEXT);
                    playServiceAre(HMIModeUtils.currentShowServiceAre, in_pGDInfo, out_ptSAPinInfo);
                    HMIModeUtils.setImgService_Arrow(pobjMode, HMIModeUtils.currentShowServiceAre, 40731);
                }
            } else {
                HMIModeUtils.setLayerVisible(pobjMode, 100237, false);
                HMIModeUtils.setLayerVisible(pobjMode, 100238, false);
                HMIModeUtils.setLayerVisible(pobjMode, 100239, false);
                HMIModeUtils.setImgService_Arrow(pobjMode, HMIModeUtils.currentShowServiceAre, 40730);
            }
        }
    }
    
    /**
     * 判断沿途服务图标是否显示
     */
    private static void showServiceAre(final HFModeWidget pobjMode) {
        // Closes the popup when the expander of the recorded row (1 uses 100302, 2 uses 100301, 3
        // uses 100300) is no longer visible.
        if (pobjMode.getName().equals("A4")) {
            if (1 == HMIModeUtils.currentShowServiceAre
                    && !HMIModeUtils.findWidgetById(pobjMode, 100302).getVisible()) {
                CM_Mode_A4 A4Mode = (CM_Mode_A4) pobjMode;
                A4Mode.hWServicelayout.setVisibility(View.GONE);
            } else if (2 == HMIModeUtils.currentShowServiceAre
                    && !HMIModeUtils.findWidgetById(pobjMode, 100301).getVisible()) {
                CM_Mode_A4 A4Mode = (CM_Mode_A4) pobjMode;
                A4Mode.hWServicelayout.setVisibility(View.GONE);
            } else if (3 == HMIModeUtils.currentShowServiceAre
                    && !HMIModeUtils.findWidgetById(pobjMode, 100300).getVisible()) {
                CM_Mode_A4 A4Mode = (CM_Mode_A4) pobjMode;
                A4Mode.hWServicelayout.setVisibility(View.GONE);
            }
        } else {
            if (1 == HMIModeUtils.currentShowServiceAre
                    && !HMIModeUtils.findWidgetById(pobjMode, 100302).getVisible()) {
                HMIModeUtils.hideHWService(pobjMode);
            } else if (2 == HMIModeUtils.currentShowServiceAre
                    && !HMIModeUtils.findWidgetById(pobjMode, 100301).getVisible()) {
                HMIModeUtils.hideHWService(pobjMode);
            } else if (3 == HMIModeUtils.currentShowServiceAre
                    && !HMIModeUtils.findWidgetById(pobjMode, 100300).getVisible()) {
                HMIModeUtils.hideHWService(pobjMode);
            }
        }
    }
    
    public static void drawMemoryInfo(Context context, HPSysEnv sysEnv, int hVSN) {
        boolean showMemoryInfo = EngineeringModeUtil.isShowMemInfo();
        if (showMemoryInfo && !HFMapWidget.isCancelUpdate()) {
            HPGraphicAPI pGrAPI = sysEnv.getGraphicAPI();
            int lDestTextX = 30;
            // The rectangle is fixed and not scaled; only the font follows the smaller scale
            // factor. At scale 1 the second line spans 664 to 714.
            int lDestTextY = 600;
            HPDefine.HPIRect iRect = new HPDefine.HPIRect();
            iRect.setLeft(lDestTextX);
            iRect.setTop(lDestTextY);
            iRect.setRight(630);
            iRect.setBottom(650);
            HFModeWidget mode = HFModesManager.getCurrentMode();
            float xScale = mode.getXScaleFactor();
            float yScale = mode.getYScaleFactor();
            if (xScale > yScale) {
                xScale = yScale;
            }
            int textSize = (int) (28 * xScale);
            pGrAPI.drawTextW(hVSN, "导航占用内存:" + EngineeringModeUtil.getNaviUsingMemory(), iRect,
                            524428, 0, textSize, 0);
            iRect.setTop(iRect.getBottom() + textSize / 2);
            iRect.setBottom(iRect.getTop() + 50);
            pGrAPI.drawTextW(hVSN, "系统剩余内存:" + EngineeringModeUtil.getUnusedMemory(context), iRect,
                            524428, 0, textSize, 0);
        }
    }

    public static void drawPhoneInfo(HPSysEnv sysEnv, int hVSN) {
        boolean isShowPhoneInfo = EngineeringModeUtil.ismIsShowPhoneInfo();

        // Shown only when the engineering switch is on and updates are not cancelled.
        if (!isShowPhoneInfo || HFMapWidget.isCancelUpdate()) {
            return;
        }

        HPGraphicAPI pGrAPI = sysEnv.getGraphicAPI();

        long duid = CldKAccountAPI.getInstance().getDuid();
        long kuid = CldKAccountAPI.getInstance().getKuidLogin();

        int lDestTextX = 30;
        int lDestTextY = 800;

        HPDefine.HPIRect iRect = new HPDefine.HPIRect();
        iRect.setLeft(lDestTextX);
        iRect.setTop(lDestTextY);
        iRect.setRight(630);
        iRect.setBottom(850);

        HFModeWidget mode = HFModesManager.getCurrentMode();

        float xScale = mode.getXScaleFactor();
        float yScale = mode.getYScaleFactor();
        float scale = xScale > yScale ? yScale : xScale;
        int textSize = (int) (28 * (scale));

        pGrAPI.drawTextW(hVSN, "设备id:" + duid, iRect, 524428, 0, textSize, 0);

        iRect.setTop(iRect.getBottom() + textSize / 2);
        iRect.setBottom(iRect.getTop() + 50);
        pGrAPI.drawTextW(hVSN, "用户id:" + kuid, iRect, 524428, 0, textSize, 0);
    }

    public static void drawDebugFont(HPSysEnv sysEnv, int hVSN) {
        boolean isShowPhoneInfo = CldLog.isLogOpen();

        if (!isShowPhoneInfo || HFMapWidget.isCancelUpdate()) {
            return;
        }

        HPGraphicAPI pGrAPI = sysEnv.getGraphicAPI();

        int lDestTextX = 200;
        int lDestTextY = 825;

        HPDefine.HPIRect iRect = new HPDefine.HPIRect();
        iRect.setLeft(lDestTextX);
        iRect.setTop(lDestTextY);
        iRect.setRight(800);
        iRect.setBottom(875);

        HFModeWidget mode = HFModesManager.getCurrentMode();
        float xScale = 1;
        float yScale = 1;
        // Without a current mode the text is drawn at scale 1.
        if (mode != null) {
            xScale = mode.getXScaleFactor();
            yScale = mode.getYScaleFactor();
        }

        float scale = xScale > yScale ? yScale : xScale;
        int textSize = (int) (32 * (scale));
        String debugTip = "调试版本，仅供内部验证！";

        pGrAPI.drawTextW(hVSN, debugTip, iRect, 524428, 0, textSize, 0
        );
    }

    public static boolean isPlaningRoute() {
        // Written from the planning threads and read from other code. There is no synchronization
        // around it.
        return isPlaningRoute;
    }


    public static void setPlaningRoute(boolean isPlaningRoute) {
        HMIMapSurround.isPlaningRoute = isPlaningRoute;
    }


    public static boolean isReplaningRoute() {
        return isReplaningRoute;
    }


    public static void setReplaningRoute(boolean isReplaningRoute) {
        HMIMapSurround.isReplaningRoute = isReplaningRoute;
    }


    /**
     * 语音播放服务区。
     *
     * @param positon         服务区位置
     * @param in_pGDInfo      引导信息
     * @param out_ptSAPinInfo 服务区信息
     */
    private static void playServiceAre(int positon, HPGuidanceAPI.HPGDInfo in_pGDInfo, HPGuidanceAPI.HPGDPinInfo[] out_ptSAPinInfo) {

        String distance = null;
        String loadName = null;

        String next_arr_distance = null;
        String next_arr_loadName = "";

        int index = 0;

        // Rows 1, 2 and 3 map to pins 2, 1 and 0. Any other value also uses pin 0.
        if (1 == positon) {
            index = 2;
        } else if (2 == positon) {
            index = 1;
        } else if (3 == positon) {
            index = 0;
        }

        // The distance text is converted to Chinese numerals for speech.
        String dis = NaviAppUtil.meterDisToString(in_pGDInfo.getJv().getPinInfo(index).getRemLength(), true, true);
        distance = Digit2Cnchars.numberIncStrToChinese(dis);

        if (in_pGDInfo.getJv().getPinInfo(index).getName2() != null) {
            loadName = in_pGDInfo.getJv().getPinInfo(index).getName1() + ";" + in_pGDInfo.getJv().getPinInfo(index).getName2();
        } else {
            loadName = in_pGDInfo.getJv().getPinInfo(index).getName1();
        }

        // The follow-up is the next type 1 pin after the tapped one when there is one. Otherwise
        // it is the first farther service pin.
        if (index == 0 && in_pGDInfo.getJv().getNumber() > 1) {
            if (1 == in_pGDInfo.getJv().getPinInfo(1).getHWGPType()) {
                if (in_pGDInfo.getJv().getPinInfo(1).getName2() != null) {
                    next_arr_loadName = in_pGDInfo.getJv().getPinInfo(1).getName1() + ";" + in_pGDInfo.getJv().getPinInfo(1).getName2();
                } else {
                    next_arr_loadName = in_pGDInfo.getJv().getPinInfo(1).getName1();
                }

                next_arr_distance = NaviAppUtil.meterDisToString(in_pGDInfo.getJv().getPinInfo(1).getRemLength(), true, true);
                next_arr_distance = Digit2Cnchars.numberIncStrToChinese(next_arr_distance);
            } else if ((in_pGDInfo.getJv().getNumber() > 2)) {
                if (1 == in_pGDInfo.getJv().getPinInfo(2).getHWGPType()) {
                    if (in_pGDInfo.getJv().getPinInfo(2).getName2() != null) {
                        next_arr_loadName = in_pGDInfo.getJv().getPinInfo(2).getName1() + ";" + in_pGDInfo.getJv().getPinInfo(2).getName2();
                    } else {
                        next_arr_loadName = in_pGDInfo.getJv().getPinInfo(2).getName1();
                    }
                    next_arr_distance = NaviAppUtil.meterDisToString(in_pGDInfo.getJv().getPinInfo(2).getRemLength(), true, true);
                    next_arr_distance = Digit2Cnchars.numberIncStrToChinese(next_arr_distance);
                } else {
                    next_arr_distance = Digit2Cnchars.numberIncStrToChinese(NaviAppUtil.meterDisToString(
                            out_ptSAPinInfo[0].getRemLength(), true, true));
                    if (!TextUtils.isEmpty(out_ptSAPinInfo[0].getName2())) {
                        next_arr_loadName = out_ptSAPinInfo[0].getName1() + ";" + out_ptSAPinInfo[0].getName2();
                    } else {
                        next_arr_loadName = out_ptSAPinInfo[0].getName1();
                    }
                }
            } else {
                //如果下下一个引导点并不是导航点，那就取服务区提示信息
                next_arr_distance = Digit2Cnchars.numberIncStrToChinese(NaviAppUtil.meterDisToString(
                        out_ptSAPinInfo[0].getRemLength(), true, true));
                if (!TextUtils.isEmpty(out_ptSAPinInfo[0].getName2())) {
                    next_arr_loadName = out_ptSAPinInfo[0].getName1() + ";" + out_ptSAPinInfo[0].getName2();
                } else {
                    next_arr_loadName = out_ptSAPinInfo[0].getName1();
                }
            }
        } else if ((1 == index && in_pGDInfo.getJv().getNumber() > 2)) {
            if (1 == in_pGDInfo.getJv().getPinInfo(2).getHWGPType()) {
                if (in_pGDInfo.getJv().getPinInfo(2).getName2() != null) {
                    next_arr_loadName = in_pGDInfo.getJv().getPinInfo(2).getName1() + ";" + in_pGDInfo.getJv().getPinInfo(2).getName2();
                } else {
                    next_arr_loadName = in_pGDInfo.getJv().getPinInfo(2).getName1();
                }
                next_arr_distance = NaviAppUtil.meterDisToString(in_pGDInfo.getJv().getPinInfo(2).getRemLength(), true, true);
                next_arr_distance = Digit2Cnchars.numberIncStrToChinese(next_arr_distance);
            } else {
                next_arr_distance = Digit2Cnchars.numberIncStrToChinese(NaviAppUtil.meterDisToString(
                        out_ptSAPinInfo[0].getRemLength(), true, true));
                if (!TextUtils.isEmpty(out_ptSAPinInfo[0].getName2())) {
                    next_arr_loadName = out_ptSAPinInfo[0].getName1() + ";" + out_ptSAPinInfo[0].getName2();
                } else {
                    next_arr_loadName = out_ptSAPinInfo[0].getName1();
                }
            }
        } else {
            next_arr_distance = Digit2Cnchars.numberIncStrToChinese(NaviAppUtil.meterDisToString(
                    out_ptSAPinInfo[0].getRemLength(), true, true));
            if (!TextUtils.isEmpty(out_ptSAPinInfo[0].getName2())) {
                next_arr_loadName = out_ptSAPinInfo[0].getName1() + ";" + out_ptSAPinInfo[0].getName2();
            } else {
                next_arr_loadName = out_ptSAPinInfo[0].getName1();
            }

        }

        // Both parts use the form distance, the fixed word for "after", [W], name. The first part
        // ends with [W] before the follow-up is added. A null primary name appears as "null"
        // through string concatenation.
        String voiceTxt = (distance != null && loadName != null) ?
                distance + "后[W]" + loadName + "[W]" : "";
        voiceTxt += (next_arr_distance != null && next_arr_loadName != null) ?
                next_arr_distance + "后[W]" + next_arr_loadName : "";

        HMIModeUtils.voicePlay(new String[]{voiceTxt}, 1, 10);
    }

    /**
     * 特殊市级单位(单位自治区直辖县级行政区划)
     * @param in_iDistrictID 行政区域ID
     * @return true:特殊市级单位,   false:不是
     */
    public static boolean isSpecialDistrict(int in_iDistrictID) {
        // Returns true only for these six district ids.
        if ((10000 == in_iDistrictID) || (20000 == in_iDistrictID) || (30000 == in_iDistrictID)
                || (40000 == in_iDistrictID) || (852000 == in_iDistrictID) || (853000 == in_iDistrictID)) {
            return true;
        }
        return false;
    }

    /**
     * 根据区划ID获取当前所在市区县信息
     *
     * @param in_iDistrictID 行政区域id
     * @param level         市区县 2/3/4
     * @return  Object[0]:districtId(Integer);
     *          Object[1]:districtName(String);
     *          Object[2]:shortName(String);
     */
    public static Object[] getDistrictInfos(int in_iDistrictID, int level){
        Object[] mObjects = new Object[3];
        HPPOISearchAPI.HPPSDistrictInfo out_pDistrictInfo = new HPPOISearchAPI.HPPSDistrictInfo();
        HPPOISearchAPI pPoiSearch = NaviAppCtx.getHPSysEnv().getPOISearchAPI();
        int iDistrictID = in_iDistrictID;
        // Walks up the parent chain for at most five lookups. A failed lookup keeps the same id,
        // so it is retried until the steps run out, and then null is returned.
        for (int i = 0; i < 5; i++) {
            int res = pPoiSearch.getDistrictInfo(iDistrictID, out_pDistrictInfo, null);
            if (0 == res) {
                int levelFlag = out_pDistrictInfo.getLevelFlag();
                int parentId = (int) out_pDistrictInfo.getParentID();
                // A level below the requested one means the walk went past it, so the result is
                // null.
                if (levelFlag < level) {
                    return null;
                } else if (levelFlag == level) {
                    if (2 == level) {
                        // At city level, a special parent replaces the id and name. The short name
                        // still comes from the district that matched.
                        if (isSpecialDistrict(parentId)) {
                            iDistrictID = parentId;
                        }
                    }
                    mObjects[0] = iDistrictID;
                    String cityDistricNname = HMIModeUtils.getDistrictName(NaviAppCtx.getHPSysEnv(), iDistrictID);
                    mObjects[1] = cityDistricNname;
                    mObjects[2] = out_pDistrictInfo.getShortName();
                    return mObjects;
                }
                iDistrictID = parentId;
            }
        }
        return null;
    }

    public static void drawBubble(HPSysEnv sysEnv, int hVSN) {
        HPDefine.HPWPoint bubblePoint;
        long hPoiX = 0;
        long hPoiY = 0;

        HFModeWidget mode = HFModesManager.getCurrentMode();
        if (mode != null) {
            bubblePoint = HMIModeUtils.getBubblePoint();
            if (mode != null && !TextUtils.isEmpty(mode.getName())) {
                // Draws the bubble only in modes B2 and B3. An empty mode name leaves the point at
                // (0,0), which returns below.
                if(!mode.getName().equals("B2") && !mode.getName().equals("B3")) {
                    return;
                }
                if (null != bubblePoint) {
                    hPoiX = bubblePoint.getX();
                    hPoiY = bubblePoint.getY();
                }
            }

            if (hPoiX == 0 && hPoiY == 0) {
                return;
            }

            float scaleFactor = Math.min(mode.getXScaleFactor(), mode.getYScaleFactor());
            int imageID = 4338000;

            Drawable drawable = HFModesManager.getDrawable(43380);
            HPDefine.HPPoint hPoint = HMIModeUtils.convertWorld2Srceen(hPoiX, hPoiY);

            if (hPoint == null) {
                return;
            }

            // Scale factors above 1.0 or below 0.9 go through the scaled path. Both paths anchor
            // the image at its bottom center (512).
            if (scaleFactor > 1.0 || scaleFactor < 0.9) {
                Matrix matirx = new Matrix();
                matirx.postScale(mode.getXScaleFactor(), mode.getYScaleFactor());

                HMIMapSurround.drawScalePng(
                        imageID, sysEnv, drawable,
                        matirx,
                        hPoint.getX(), hPoint.getY(),
                        512,
                        hVSN,
                        0,
                        0);
            } else {
                drawPng(sysEnv, imageID,
                        hPoint.getX(), hPoint.getY(),
                        512,
                        hVSN,
                        0,
                        0);

            }
        }
    }

    /**
     * 播放路况所在城市改变的语音。
     * @param isDistricteExsit  区域是否存在
     * @param districtName   区域名称
     * @param contentStr_    具体的路况信息
     * @param cityID         城市id
     */
    public static void playRoadEventCityChange(boolean isDistricteExsit, String districtName,
                                               String contentStr_, int cityID) {

        boolean isExist;
        //是否存在
        isExist = isExistRoadEventCurrentDistrict(cityID);

        // A city change in A1 for a district that exists updates the offline map tip before any
        // speech.
        if (cityID != currentCityId) {
            HFModeWidget mode = HFModesManager.getCurrentMode();

            if (null != mode && "A1".equals(mode.getName())) {
                if (isDistricteExsit) {
                    CldSimpleTips.CldOffLineMapTip.getInstance().setCurParentDistrictId(cityID);
                    CldSimpleTips.CldOffLineMapTip.getInstance().setCurParentDistrictName(districtName);
                    CldSimpleTips.CldOffLineMapTip.getInstance().updateOfflineMapTip((BaseHFModeFragment) mode);
                }
            }
        }

        String contentStr = contentStr_;
        InitializationBeansKey initializationBeansKey =
                HMIModeUtils.initializationBeansKey;
        // In rc mode only the given content is spoken. Otherwise a change to a city that has road
        // event data adds the city-change prompt.
        if (initializationBeansKey.getRcmode()) {
            if (!TextUtils.isEmpty(contentStr)) {
                HMIModeUtils.voicePlay(new String[]{contentStr}, 1, 0);
            }
        } else {
            if (isExist) {
                if (cityID != currentCityId) {
                    if (TextUtils.isEmpty(contentStr)) {
                        contentStr = NaviAppUtil.getString(R.string.cityChangePrompt);
                    } else {
                        contentStr += (","
                                + NaviAppUtil.getString(R.string.cityChangePrompt));
                    }

                    HMIModeUtils.voicePlay(new String[]{contentStr}, 1, 0);
                } else {
                    if (!TextUtils.isEmpty(contentStr)) {
                        HMIModeUtils.voicePlay(new String[]{contentStr}, 1, 0);
                    }
                }
            } else {
                if (!TextUtils.isEmpty(contentStr)) {
                    HMIModeUtils.voicePlay(new String[]{contentStr}, 1, 0);
                }
            }
        }

        // Only a positive id is stored, so a 0 id keeps the previous city, and the next call with
        // a real id is compared against it.
        if (cityID > 0) {
            currentCityId = cityID;
        }
    }

    public static boolean isExistRoadEventCurrentDistrict(
            int lDistrictID
    ) {
        // A linear search of the city ids; a null list gives false.
        int[] tmcCitys = CldKRtinforAPI.getInstance().getCityIds();
        int tmcNum;
        if (tmcCitys != null) {
            tmcNum = tmcCitys.length;
            for (int i = 0; i < tmcNum; i++) {
                if (lDistrictID == tmcCitys[i]) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Draw listener for a label widget. On each draw it sets the distance to the next junction,
     * and it leaves the text alone when there is no junction.
     */
    public static class HMIOnMileageDrawListener implements cnv.hf.widgets.HFBaseWidget.HFOnWidgetDrawInterface {
        protected HPSysEnv mSysEnv = null;

        public HMIOnMileageDrawListener(
                HPSysEnv sysEnv
        ) {
            mSysEnv = sysEnv;
        }

        //显示到下一路口的距离

        protected boolean drawNextCrossDistance(
                HPSysEnv sysEnv, cnv.hf.widgets.HFBaseWidget sender, Canvas canvas
        ) {
            // The sender must be an HFLabelWidget, because this listener casts it without
            // checking.
            HFLabelWidget pCtrl = (HFLabelWidget) sender;

            HPGuidanceAPI GdApi = sysEnv.getGuidanceAPI();

            HPGuidanceAPI.HPGDInfo GdInfo = GdApi.getInfo(false);

            if (GdInfo.getJv().getNumber() > 0) {
                pCtrl.setText(
                        NaviAppUtil.meterDisToString(GdInfo.getJv().getPinInfo(0).getRemLength(), true)
                );
            }

            // Returns true whether or not the text changed.
            return true;
        }

        @Override
        public boolean onDraw(
                cnv.hf.widgets.HFBaseWidget sender,
                Canvas canvas
        ) {
            return drawNextCrossDistance(mSysEnv, sender, canvas);
        }
    }

}
