package com.belbetra.navicm.appframe;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFProgressWidget;
import com.belbetra.log.CldLog;
import com.belbetra.navicm.activity.CM_Mode_A4;
import hmi.mapctrls.HPMapAPI;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPLocAPI;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPSysEnv;

public class HMIMapSurround
{
	
	public static boolean isPlanedRoute = false;
	/**
	 * Fills up to three highway exit rows, where row k uses pin k. Each row's parts are shown only
	 * when getNumber is above k.
	 */
	public static void drawHighWaySigns(HFModeWidget pobjMode, HPGuidanceAPI.HPGDInfo in_pGDInfo) {
		if (pobjMode == null)
			return;
		HMIModeUtils.setWidgetVisible(pobjMode, 100187, null, in_pGDInfo.getJv().getNumber() >= 1);
		HFBaseWidget pCtrl = HMIModeUtils.findWidgetById(pobjMode, 100190);
		HFBaseWidget collepCtrl = HMIModeUtils.findWidgetById(pobjMode, 100300);
		if(collepCtrl!=null){
			// All three markers are hidden first so a marker from an earlier call does not stay
			// lit. Only a row whose pin is type 1 can turn its marker back on.
			collepCtrl.setVisible(false);
			
		}
		
		if (pCtrl != null) {
			if(in_pGDInfo.getJv().getNumber() < 1)
			    pCtrl.setVisible(false);

			else {
				int LoadType=0;
				pCtrl.setVisible(true);
				// Types other than 1 to 4 leave LoadType at 0 and the drawable unchanged, and 0 is
				// passed to drawHWServices.
				switch (in_pGDInfo.getJv().getPinInfo(0).getHWGPType()) {
				case 1:
					LoadType=11910;
					HMIModeUtils.setWidgetDrawable(pCtrl, LoadType);
					// The marker 100300 shows only when this nearest pin is type 1 and
					// getFartherSAPins is above 0. Rows 2 and 3 also require every nearer pin to
					// be other than type 1, so at most one marker is shown.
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
		// In A1 and A2 the name goes into inflated layer 100231. In A4 it goes into label 100195.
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

					// The exit layout is inflated into the layer only while the layer is empty, so
					// later calls reuse the same views.
					if (pLayer.getChildCount() == 0 && pobjMode.getContext() != null){
						LayoutInflater mInflater = LayoutInflater.from(pobjMode.getContext());
						mInflater.inflate(R.layout.heightway, pLayer);
					}
					TextView loadIcon =(TextView) pLayer.findViewById(R.id.loadIcon);
					TextView loadName = (TextView) pLayer.findViewById(R.id.loadName);
					TextView loadName1 = (TextView) pLayer.findViewById(R.id.loadName1);
					if(loadIcon!=null&&loadName!=null&&loadName1!=null){
						// The reused views still hold the previous exit, so text and background
						// are cleared before refilling.
						loadIcon.setText("");  
						loadIcon.setBackgroundDrawable(null);
						loadName.setText(""); 
						loadName1.setText(""); 
						if(pobjMode.getContext() != null){
							// The smaller of the two mode scale factors is used so the text fits
							// both axes. For example, with x 1.5 and y 1.2, sizes are scaled by
							// 1.2.
							float scale = Math.min(pobjMode.getXScaleFactor(),pobjMode.getYScaleFactor());
							loadIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX, pobjMode.getContext().getResources().getDimension(R.dimen.hw_icon_text_size)* scale);
							loadName.setTextSize(TypedValue.COMPLEX_UNIT_PX, pobjMode.getContext().getResources().getDimension(R.dimen.hw_loadname_text_size)* scale);
							loadName1.setTextSize(TypedValue.COMPLEX_UNIT_PX, pobjMode.getContext().getResources().getDimension(R.dimen.hw_loadname_text_size)* scale);
						}
						String RoadNo = in_pGDInfo.getJv().getPinInfo(0).getRoadNo();
						if(RoadNo!=null){
							// Numbers starting with "G" get the g42110 background, and all others
							// get s42100.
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
							// A trimmed number longer than 4 that starts with "G" is drawn with
							// everything from index 3 on at 70% size. For example, "G1501" shrinks
							// the trailing "01".
							if(RoadNo.trim().length()>4&&RoadNo.substring(0,1).equals("G")){
								ss.setSpan(new RelativeSizeSpan(0.7f), 3, RoadNo.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
								loadIcon.setText(ss);
							}				
							else if(RoadNo.contains("W")||RoadNo.substring(RoadNo.length()-1,RoadNo.length()).equals("S")||RoadNo.contains("N")||RoadNo.contains("E")){
								
								// Otherwise, a number containing W, N or E, or ending in S, has
								// only its last character at 70% size. For example, "S15W" shrinks
								// "W".
								ss.setSpan(new RelativeSizeSpan(0.7f), RoadNo.length()-1, RoadNo.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
								loadIcon.setText(ss);
							}else
								loadIcon.setText(RoadNo);
							
							
							// With a road number, the name goes in loadName beside the icon.
							// Without one, it goes in loadName1 below.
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
					// Shown only if pin 0 is not type 1, so the marker stays on the nearest type 1
					// pin.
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
					// Shown only if neither pin 0 nor pin 1 is type 1.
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
	
	
	public static void drawHalfJvProgress(HFModeWidget pobjMode,HPGuidanceAPI.HPGDInfo pGdInfo) {
		HFProgressWidget pProgress = (HFProgressWidget)HMIModeUtils.findWidgetById(pobjMode, 100294);
		if(pProgress != null)
		{
			// Progress is the distance already covered. For example, total 800 and remaining 300
			// give 500.
			pProgress.setMaxProgress(pGdInfo.getJv().getPinInfo(0).getTotalLength());
			pProgress.setProgress(pGdInfo.getJv().getPinInfo(0).getTotalLength() - pGdInfo.getJv().getPinInfo(0).getRemLength());
		}
	}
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
		
		// Both highway layers use the same condition. No JV is on screen, a route is planned, the
		// position is on a highway, mode 2 emulation is not paused, and the selected condition is
		// not 0.
		HMIModeUtils.setLayerVisible(pobjMode, 100230, null, (pGdInfo.getJv().getType() <= 0 || (pGdInfo.getJv().getType() > 0 && !pMapView.isDisplayJV()))
				&& isPlanedRoute()&& pLocApi.isHighWay()&& !(pobjMode.getModeId()==2&&pobjMode.getSysEnv().getEmuAPI().isPaused())&& pRpApi.getCurSelectedCondition() != 0);
		//显示/隐藏高速
		HMIModeUtils.setLayerVisible(pobjMode, 100231, null, (pGdInfo.getJv().getType() <= 0 || (pGdInfo.getJv().getType() > 0 && !pMapView.isDisplayJV()))
				&& isPlanedRoute()&& pLocApi.isHighWay()&& !(pobjMode.getModeId()==2&&pobjMode.getSysEnv().getEmuAPI().isPaused())&& pRpApi.getCurSelectedCondition() != 0);
		HMIModeUtils.setLayerVisible(pobjMode, 100232,null,pGdInfo.getJv().getType() > 0&&pMapView.isDisplayJV()&& pRpApi.getCurSelectedCondition() != 0);
		setReflectionJvVisible(pobjMode,pGdInfo.getJv().getType() > 0&&pMapView.isDisplayJV()&& pRpApi.getCurSelectedCondition() != 0);
		// With condition 0 the layers above are already hidden and no panel is redrawn.
		if(pRpApi.getCurSelectedCondition() != 0)
		{
			if(pGdInfo.getJv().getType() > 0 && pMapView.isDisplayJV()) {
				CldLog.i("A4JV","isDisplayJV1");
				drawHalfJVGuideInfo(pobjMode, pGdInfo);
				
				HMIModeUtils.setLayerVisible(pobjMode, 100237, false);
				HMIModeUtils.setLayerVisible(pobjMode, 100238, false);
				HMIModeUtils.setLayerVisible(pobjMode, 100239, false);
		
				// The cast depends on a mode named "A4" being a CM_Mode_A4.
				if(pobjMode.getName().equals("A4"))
					((CM_Mode_A4)pobjMode).hWServicelayout.setVisibility(View.GONE);
			
			} else {
				CldLog.i("A4JV","isDisplayJV2");
				if (pLocApi.isHighWay()
						&& (pGdInfo.getJv().getType() <= 0 || (pGdInfo.getJv().getType() > 0 && !pMapView.isDisplayJV()))) {
					// 去掉无名称或无类型的高速出口
					for (int i = 0; i < pGdInfo.getJv().getNumber(); i++) {
						// Removes exit pins with no Name1 or with HWGPType 0 in place, before the
						// highway rows are drawn. Later pins shift down one slot, and i is stepped
						// back so the pin moved into slot i is checked too. For example, with 3
						// pins where pin 1 is bad, pin 2 moves to slot 1, the count drops to 2,
						// and slot 1 is checked again. This changes the HPGDInfo that
						// drawHignWayGuideInfo then reads.
						if(pGdInfo.getJv().getPinInfo(i).getName1()==null||"".equals(pGdInfo.getJv().getPinInfo(i).getName1())||pGdInfo.getJv().getPinInfo(i).getHWGPType()==0){
							int num = pGdInfo.getJv().getNumber();
							for(int j = 0;j<num-1-i;j++){
								pGdInfo.getJv().setPinInfo(i+j,pGdInfo.getJv().getPinInfo(i+j+1));
							}
							i--;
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
	
	/**
	 * Shows or hides the JV reflection widgets, including the 100294 progress bar, all together.
	 */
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

			// The labels are hidden only when both exist.
			if (pLabel != null && pLabe2 != null) {
				pLabel.setVisible(false);
				pLabe2.setVisible(false);
			}
		} else {

			// Builds "road(citydistrict)". For example, road R, city C and district D give
			// "R(CD)".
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

}
