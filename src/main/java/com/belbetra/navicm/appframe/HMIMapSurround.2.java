package com.belbetra.navicm.appframe;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;
import com.belbetra.cm.misc.CldLocator;
import com.belbetra.navicm.activity.CM_Mode_A4;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPGraphicAPI;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPLocAPI;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPSysEnv;

import java.io.ByteArrayOutputStream;

public class HMIMapSurround {

	public static boolean isPlanedRoute = false;

	/**
	 * Draws image imgID at an aligned point, from the engine picture cache if it holds the image,
	 * else by transforming a bitmap with matirx and sending it as PNG. Only positive offsets move
	 * the anchor, as fractions of the image size: alignX 100, width 40, offsetX 0.5 gives 120.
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
		// A cache hit still needs the size recorded by an earlier uncached draw; without it
		// nothing is drawn.
		if (pbCache != 0) {
			HPDefine.HPSize size = HMIModeUtils.getImageSizeFromTable(imgID);
			if (size != null) {
				int _alignx = alignX;
				int _aligny = alignY;
				if (offsetX > 0.0f) {
					_alignx += size.getWidth() * offsetX;
				}
				if (offsetY > 0.0f) {
					// Y moves the other way: alignY 200, height 30, offsetY 0.5 gives 185.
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
				// The drawable must be a BitmapDrawable, or this cast throws.
				carBitmap = ((BitmapDrawable) drawable).getBitmap();
			} else {
				if (imgID > 0) {
					// Resource lookup uses imgID / 100, as drawRouteImage does for the same IDs.
					Drawable drawable1 = HFModesManager.getDrawable(imgID / 100);
					if (drawable1 != null) {
						carBitmap = ((BitmapDrawable) drawable1).getBitmap();
					}
				}
			}
			if (carBitmap != null && !carBitmap.isRecycled()) {
				Bitmap rotatedBMP = Bitmap.createBitmap(carBitmap, 0, 0,
						carBitmap.getWidth(), carBitmap.getHeight(), matirx,
						true);
				int width = rotatedBMP.getWidth();
				int height =rotatedBMP.getHeight();
				ByteArrayOutputStream outs = new ByteArrayOutputStream();
				// Storing the transformed size is what lets a later cache hit place the image
				// without the bitmap.
				if (imgID > 0) {
					HMIModeUtils.setImageSizeToTable(imgID, new HPDefine.HPSize(width, height));
				}
				// PNG is lossless, so the quality value of 100 has no effect.
				rotatedBMP.compress(Bitmap.CompressFormat.PNG, 100, outs);
				byte[] arrData = outs.toByteArray();
				HPDefine.HPPoint position = getDrawPngPosition(
						offsetX > 0.0f ? (int) (alignX + width * offsetX) : alignX,
						offsetY > 0.0f ? (int) (alignY - height * offsetY) : alignY,
						width, height, align);
				pGrAPI.drawPng(position.getX(),
						position.getY(), arrData, arrData.length, hVSN);
				// The transformed copy is only for this call and is freed right after drawPng gets
				// the bytes.
				if (rotatedBMP != null && !rotatedBMP.isRecycled()) {
					rotatedBMP.recycle();
				}

			}
		}
		// The cache handle is released whenever imgID is positive, on both paths.
		if (imgID > 0) {
			pGrAPI.releasePicCache(pbCache, hVSN);
		}
	}
	
	/**
	 * Draws one route marker at the screen point the map view gives for rpPosType and index. It is
	 * drawn only when getRouteSymbol returns 0 and the point is strictly inside the client area,
	 * below skyHeight.
	 */
	private static void drawRouteImage(HPSysEnv sysEnv,int hVSN, HPDefine.HPPoint pt, int skyHeight, int index ,int rpPosType, int bitmapId){
        HPMapView pMapView   =  sysEnv.getMapView();
        HMIModeUtils.HMIGlobalVars hmiGvp = (HMIModeUtils.HMIGlobalVars)sysEnv.getHmiGvp(); 
        if(!HFMapWidget.isCancelUpdate()){
        	 // pt is shared across calls, so it is reset before each query.
        	 pt.setXY(0, 0);
        	 if(0==pMapView.getRouteSymbol(true, rpPosType, index, pt)){
                   //假如点在bounding内侧
                 if(pt.getX() > hmiGvp.getClient().getLeft() && pt.getX() < hmiGvp.getClient().getRight()&&
                       pt.getY() > hmiGvp.getClient().getTop()+skyHeight && pt.getY() < hmiGvp.getClient().getBottom()){
                            int  lUId = bitmapId;
                            HFModeWidget mode = HFModesManager.getCurrentMode();
                            // At 1:1 scale the image is drawn directly; any other mode scale goes
                            // through drawScalePng with a scale matrix.
                            if(mode.getXScaleFactor() == 1 && mode.getYScaleFactor() == 1){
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
	 * Draws start, end, two main waypoints and two car markers, in that order, and nothing when no
	 * route is planned. Only indexes 0 and 1 of the waypoint and car types are drawn.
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
	 * Sets the turn arrow widget from the junction direction.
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
		// On A4 on a highway the straight arrow is forced once; clearing isShow makes later calls
		// use the real direction.
		if (("A4".equals(pobjMode.getName()) && pLocApi.isHighWay()
				&& CM_Mode_A4.isShow == true)) {
			HMIModeUtils.setWidgetDrawable(pCtrl, 9660);
			CM_Mode_A4.isShow = false;
		} else if (null != pCtrl) {
			int limgID = 0;
			// Directions 0 and 7 share the straight image; any other value leaves limgID at 0.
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
	 * Same direction mapping as drawDirectionIcon, with another image set, for widget 100298.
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
	 * A1 and A2 fill the layer 100228; A4 fills label 100172; any other mode changes nothing.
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
			// All three views are cleared first so text from the last junction does not stay.
			loadIcon.setText("");
			loadIcon.setBackgroundDrawable(null);
			loadName.setText("");
			loadName1.setText("");
			if (pobjMode.getContext() != null) {
				// The smaller scale factor keeps text inside its box. Unit 0 means pixels, so the
				// dimension is not scaled twice.
				float scale = Math.min(pobjMode.getXScaleFactor(),
						pobjMode.getYScaleFactor());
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
						// Numbers starting with G get the G badge; all others get the S badge.
						if(roadNo.substring(0, 1).equals("G")){
							loadIcon.setBackgroundResource(R.drawable.g42110);
						}else{
							loadIcon.setBackgroundResource(R.drawable.s42100);
						}
						SpannableString span = new SpannableString(roadNo); 
						// Long G numbers shrink from the fourth character: "G4212" shows "G42"
						// full size and "12" at 70%.
						if(roadNo.trim().length() > 4 && roadNo.substring(0, 1).equals("G")){
							span.setSpan(new RelativeSizeSpan(0.7f), 3, roadNo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							loadIcon.setText(span);
						}else if(roadNo.contains("W") || roadNo.substring(roadNo.length()-1, roadNo.length()).equals("S") || roadNo.contains("N") || roadNo.contains("E")){
							span.setSpan(new RelativeSizeSpan(0.7f), roadNo.length()-1, roadNo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							loadIcon.setText(span);
						}else{
							loadIcon.setText(roadNo);
						}
						
						// Beyond 6000 the destination name replaces the road name and the badge is
						// hidden.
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

	public static void drawNextCrossDistance(HFModeWidget pobjMode,
			HPGuidanceAPI.HPGDInfo in_pGDInfo,HFLabelWidget pLabel) {
		if (in_pGDInfo != null && in_pGDInfo.getJv().getNumber() > 0) {
			int lDis = in_pGDInfo.getJv().getPinInfo(0).getRemLength();
            String strDis = null;
			// Beyond 6000 the label is given null, so no distance is shown.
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
	
	public static void drawNormalRemainDistance(HFModeWidget pobjMode, HPGuidanceAPI.HPGDInfo in_pGDInfo) 
	{
		int id = 100173;// 剩余距离
		int id_ = 100175;// 剩余距离
		HFLabelWidget pLabel = (HFLabelWidget) HMIModeUtils.findWidgetById(
				pobjMode, id);

		HFLabelWidget pLabel_ = (HFLabelWidget) HMIModeUtils.findWidgetById(
				pobjMode, id_);

		// The first label found wins; the fallback label is filled only when the first is absent.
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
	 * Uses the current GPS speed when there is one, else the guidance remaining time.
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
			// With meters and km/h this gives seconds: 1800 m at 36 km/h is 180.
			int time = (int)(3.6*lDis/ gpsInfo.dSpeed);
			timeLines=HMIModeUtils.formatTime(time);
			} else {
			timeLines=HMIModeUtils.formatTime(in_pGDInfo.getRemTime());
			}
		pLabel.setText(timeLines);
	}
	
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

}
