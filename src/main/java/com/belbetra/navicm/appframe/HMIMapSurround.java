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

public class HMIMapSurround {
	 
	/**
	 * Applied to int differences, so a value below this limit means exact equality.
	 */
	private final static double FLOATPOINTEQUAL_LIMIT = 0.0001;
	private static final int LINE_OFFSET = 30;//垂点的偏移量
	
	private static final int MIN_DISTANCE_LINE = 30;
	
	/**
	 * 显示模式
	 */
	public static int mapType = 0; 
	
	/**
	 * 用以标志有当前规划路线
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

	private static boolean isReplaningRoute = false;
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

		// UID 0 means no image; a return of 0 tells the caller nothing was drawn.
		if(pngId==0)
			return 0;
		HWPicresAPI pPicresAPI = (HWPicresAPI)sysEnv.getPicresAPI();
		Drawable drawable = pPicresAPI.loadImageByUId(pngId);

		if(drawable==null)
			return 0;

		Rect r = new Rect();
		r.left = iPosX;
		r.top = iPosY;
		r.right =  r.left + drawable.getIntrinsicWidth()-1;
		r.bottom = r.top+drawable.getIntrinsicHeight() -1;
		drawable.setBounds(r);

		drawable.draw(canvas);

		return drawable.getIntrinsicWidth(); 
	}

	
	
	/**
	 * 函数功能：获取垂点的位置
	 */
	public static int hmi_GetPointFromLine( int x1, int y1, int x2, int y2,HPDefine.HPPoint out_pPoint)
	{
		// Returns -1 when the ends coincide or are closer than MIN_DISTANCE_LINE, and the point is
		// then reset to (x1,y1). Returns 0 when x1 equals x2, 1 when y1 equals y2, and 2
		// otherwise.
		int iRet = -1;  //-1 为没有垂点，0为水平垂点，1为竖垂点，2斜率垂点
		out_pPoint.setXY(x1, y1);

		//处理盲点
		int max_x = x1 > x2 ? x1 : x2;
		int min_x = x1 > x2 ? x2 : x1;

		// Starting from (x1,y1), each axis steps LINE_OFFSET toward the other end, trying minus
		// first, but only if the result stays strictly inside the span. For example, x1=100 and
		// x2=200 give 130; a span of 30 or less keeps x1.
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
			double k = (double)(y2 - y1)/(x2 - x1);

			// The nudged coordinate is kept on the axis the line spans more, and the other one is
			// recomputed so the point lies on the line. For example, (0,0) to (40,100) is first
			// nudged to (30,30); the line is steeper, so x becomes 30/2.5 = 12, giving (12,30). If
			// both spans are equal, neither coordinate is changed.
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
			iRet = 2;
		}

		return iRet;
	}

	/**
	 * Label anchor shared by the callback and the branches below; x1,y1 is the end the label is
	 * placed near. These fields are never reset, so if the callback does not receive two points,
	 * the previous values are used.
	 */
	private static int x1 = 0;
	private static int y1 = 0;
	private static int x2 = 0;
	private static int y2 = 0;

	public static void drawCarLine(HPSysEnv sysEnv, int hVSN) {
		HFModeWidget mode = HFModesManager.getCurrentMode();
		if(mode==null||mode.getName()==null) {
			return;
		}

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
		pMapView.getCenter(2, out_wPoint);

		// && binds tighter than ||. Cursor mode 1 always qualifies; mode 0 qualifies only with a
		// route and a non-zero selected condition. The distance label below is therefore drawn
		// only in cursor mode 1.
		if(pMapView.getCursorMode() == 1 || pMapView.getCursorMode() == 0 && rPlanAPI.getNumOfRoutes() > 0 &&
			rPlanAPI.getCurSelectedCondition() != 0){
			hc_res = pMapView.getCarLineInfo(true, carLineInfo);
			if(hc_res==0){

				String strDistance ;
				HMIModeUtils.HMIGlobalVars hmiGvp = (HMIModeUtils.HMIGlobalVars)sysEnv.getHmiGvp();
				String modeName =  mode.getName();
				if("B1".equals(modeName)||"B2".equals(modeName)||"B3".equals(modeName)){
					
					// Draws from the map centre to the near point, so the centre becomes the
					// anchor x1,y1.
					if(hmiGvp.nearPoint.getX() > 0 || hmiGvp.nearPoint.getY() > 0){
						HPDefine.HPWPoint[] ptwPoints = new HPDefine.HPWPoint[] { new HPDefine.HPWPoint(), new HPDefine.HPWPoint() };
						ptwPoints[0].setX(out_wPoint.getX());
						ptwPoints[0].setY(out_wPoint.getY());
						ptwPoints[1].setX(hmiGvp.nearPoint.getX());
						ptwPoints[1].setY(hmiGvp.nearPoint.getY());

						HPMapControl mapCtrl = NaviAppCtx.getHPSysEnv().getGlobalVars().getMapControl();

						mapCtrl.drawWorldPolyline(ptwPoints, 2, new HPMapControl.HPDrawWorldPolylineInterface() {

							public int OnDrawWorldPolyline(Object pParams, Object ptsPoints, int hVSN) {

				    			HPDefine.HPLPoint[] lPoints = (HPDefine.HPLPoint[])ptsPoints;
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
						// Distance in metres between the near point and the map centre.
						double distance = hpMathAPI.getLengthByMeter((int)(hmiGvp.nearPoint.getX()), (int)(hmiGvp.nearPoint.getY()), (int)out_wPoint.getX(), (int)out_wPoint.getY());
						strDistance = NaviAppUtil.meterDisToString((int)distance, true);
					
					}else{
						
						HPDefine.HPWPoint spt =carLineInfo.getStartPoint();
						HPDefine.HPWPoint ept =  carLineInfo.getEndPoint(); 
						
						pGrAPI.drawLine(spt, ept, 0xFF08008C, 0, 3, 0, hVSN);
						
						// Here the end point is the anchor and the start point is the far end.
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

				if(pMapView.getCursorMode() != 0){
					HPDefine.HPPoint point = new HPDefine.HPPoint();

					hmi_GetPointFromLine(x1, y1, x2, y2, point);

					// The text box starts 50 left of and 10 above the point. It moves 75 right
					// when the anchor is left of the far end. When the anchor is right of it, it
					// moves 200 left if both scales exceed 1, else 35 left.
					int lDestTextX = point.getX() - 50;
					int lDestTextY = point.getY() - 10;

					if("B1".equals(modeName)&&hmiGvp.position /1000==1){
						if(lDestTextX <= x1 && x1 < x2){
							lDestTextX += 75;
						}
						if(lDestTextX <= out_wPoint.getX() && x1 > x2){
							if( mode != null && Math.min(mode.getXScaleFactor(), mode.getYScaleFactor())>1.0 ){//大屏显示
								lDestTextX -= 200;
							}
							else{
								lDestTextX -= 35;
								
							}
							
						}
					}else{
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

					// The smaller scale sizes both the box and the font. At 1.5 the box is 225x45
					// and the font is 42.
					if( !(xScale>yScale) ){//取较小的缩放比例
						yScale = xScale;
					}
					iRect.setLeft(lDestTextX);
					iRect.setTop(lDestTextY);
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
		int a = (int) ((rect.right - rect.left) / 2);
		int b = (int) ((rect.bottom - rect.top) / 2);
		int x = (int) (rect.left + a);
		int y = (int) (rect.top + b);
		// The angle is measured from the rect's centre with screen y pointing down, and adding 720
		// keeps it non-negative before the modulo. For example, rotateAngle 0 and flag 0 give 270,
		// so cos is 0 and sin is -1, which puts the point at the top middle of the ellipse; half
		// of txtSize then moves it left and down so the text sits centred there.
		int angle = (720 - rotateAngle - (flag + 1) * 90) % 360;
		outPoint.setX((short)(int) (x + a * Math.cos(angle * Math.PI / 180) - txtSize / 2));
		outPoint.setY((short)(int) (y + b * Math.sin(angle * Math.PI / 180) + txtSize / 2));
	}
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
    	if(mapView.getViewMode()!=0){
    		mapView.sameMapToDraw((720 - mapView.getRotationAngle()) % 360, -1, mMode
    		        .getXScaleFactor(), mMode.getXScaleFactor());
    	}else{
    		mapView.sameMapToDraw( 0, -1, mMode
    		    .getXScaleFactor(), mMode.getXScaleFactor());
    	}
    	
    	if (pbCache != 0) {
    		HPDefine.HPSize size = HMIModeUtils.getImageSizeFromTable(imageID);
    		if(size != null)
    			pGrAPI.drawPicInCache( carIconInfo.getCarPoint().getX()- size.getWidth() / 2, carIconInfo.getCarPoint().getY()
    					- size.getHeight() / 2, size.getWidth(), size.getHeight(), pbCache, hVSN);
		}else{
			// Fallback used when no cached picture exists for the UID.
			drawPng(sysEnv,imageID,carIconInfo.getCarPoint().getX(),carIconInfo.getCarPoint().getY(),32, hVSN, 0, 0);
		}
    	pGrAPI.releasePicCache(pbCache, hVSN);
    	// Restores the transform set just above.
    	mapView.sameMapToDraw(0, 0, 1.0F, 1.0F);
	}
	
	/**
	 * 画车标
	 * @param sysEnv
	 * @param hVSN
	 */
    public static void drawCarIcon(HPSysEnv sysEnv, int hVSN) {
    	
    	HFModeWidget mode = HFModesManager.getCurrentMode();

		if(mode==null)
			return;
		if(CldRouteUtil.getCurRouteShowMode() == 1 && "A1".equals(mode.getName()))
			return;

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

    		lUID = 1490000;
    		if(eViewMode == 2){
    			lUID = 1562000;
    		}
			// Turns the car direction into a draw rotation: carDir 0 gives 90, 90 gives 0, 180
			// gives 270. Adding 360 keeps the result non-negative for carDir up to 450.
			pMapView.sameMapToDraw((90 - carIconInfo.getCarDir() + 360) % 360, -1, mode
					.getXScaleFactor(), mode.getYScaleFactor());
			
			drawPng(sysEnv, lUID, carIconInfo.getCarPoint().getX(),carIconInfo.getCarPoint().getY(),32, hVSN, 0, 0);
			// Restores the default transform so later drawing is not rotated or scaled; keep it
			// paired with the call above.
			pMapView.sameMapToDraw(0, 0, 1.0F, 1.0F);
    		break;
    	case 1:

    		if(CldRouteUtil.getCurRouteShowMode() == 1 && !"A3".equals(mode.getName()) && !"A7".equals(mode.getName())){
				
				// mapType 0 leaves the switch, so neither the car nor the browse cursor is drawn.
				if(mapType==0)
				break;

				eViewMode = pMapView.getViewMode();
				if(HMIModeUtils.currentModeId==1)
					lUID = 4091000;
				else
					lUID = 1490000;
				
				if(eViewMode == 2){
	    			lUID = 1562000;
	    		}
				// In view mode 0 even an unscaled icon takes the matrix path, since only that path
				// rotates it to the car direction.
				if(mode.getXScaleFactor() == 1.0F && mode.getYScaleFactor() == 1.0F && eViewMode != 0) {
	    			drawPng(sysEnv,  lUID, carIconInfo.getCarPoint().getX(),
							carIconInfo.getCarPoint().getY(),
							32, hVSN, 0, 0);
				}else{
					// The drawable key is the UID divided by 100, e.g. 1490000 gives 14900.
					Drawable carDrawable = HFModesManager.getDrawable(lUID/100);
					Matrix mtx = new Matrix();
					mtx.postScale(mode.getXScaleFactor(), mode.getYScaleFactor());
					if(eViewMode == 0){
						mtx.postRotate((90 - carIconInfo.getCarDir() + 360) % 360);
					}
					drawScalePng(0, sysEnv, carDrawable, mtx, carIconInfo.getCarPoint()
							.getX(), carIconInfo.getCarPoint().getY(), 32, hVSN, 0, 0);
				}
				
				// currentModeId 0 stops after the car icon; any other value falls through and also
				// draws the browse cursor.
				if(HMIModeUtils.currentModeId==0)
					break;
		
			}
		
    		// The browse cursor is drawn at the browser point and is never rotated.
    		if(pMapView.getViewMode() == 2){
    			lUID = 1564000;
	    	}else{
	    		lUID = 1563000;
	    	}
    		
    		if(mode.getXScaleFactor() == 1.0F && mode.getYScaleFactor() == 1.0F) {
	    		
				drawPng(sysEnv,  lUID, carIconInfo.getBrowserPoint().getX(),
							carIconInfo.getBrowserPoint().getY(),
							32, hVSN, 0, 0);
	    	}else{
				Drawable carDrawable = HFModesManager.getDrawable(lUID/100);
				Matrix mtx = new Matrix();
				mtx.postScale(mode.getXScaleFactor(), mode.getYScaleFactor());

				drawScalePng(lUID,sysEnv, carDrawable, mtx, carIconInfo
						.getBrowserPoint().getX(), carIconInfo.getBrowserPoint().getY(), 32, hVSN, 0, 0);
	    	}
    		break;
    	default:
    		break;
    	}
    }    

	public static void drawRoadIcon(HPSysEnv sysEnv, int hVSN){

		HFModeWidget modeWidget = HFModesManager.getCurrentMode();
		
		if (HFMapWidget.isCancelUpdate()){
			return;
		}

		if(modeWidget==null||modeWidget.getName()==null){
			return;
		}

		// Drawn only in A3 and A7, the modes drawCarLine skips.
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

		// Skips the first and last items, so with fewer than three items nothing is drawn.
		for (int i = 1; i < num-1; i++) {
			pGuidanceApi.getRDItem(i, rdInfo);
			if(rdInfo.getPoint() !=null){
				HPDefine.HPPoint point = new HPDefine.HPPoint();
				hpMapProjection.worldToWin(rdInfo.getPoint(),point);
				drawPng(sysEnv,lUID, point.getX(),point.getY(),
						32, hVSN, 0, 0);
			}
		}

	}

}
