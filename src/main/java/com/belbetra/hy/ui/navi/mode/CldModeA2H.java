/*
 * Drives the truck route-overview screen that comes before navigation. It binds the layout's
 * layers and controls, fits the whole route into the map area between the title bar and the
 * toolbar, and fills the route cards with distance, time, highway and traffic-light text. Counts
 * of height limits, narrow roads and checkpoints are read from CldRouteLimit's route attributes.
 * They are redrawn when a restriction button is clicked, when a refresh message arrives, or on
 * resume when the A2_h refresh flag is set. The restriction buttons store the selected type
 * through CldTruckUiUtil.setLimitType, and updateLimitPos reads CldTruckUiUtil.getShowLimitType to
 * choose which icon looks active.
 */
package com.belbetra.hy.ui.navi.mode;

import android.content.Context;
import android.os.Message;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.navi.mode.CldModeBaseA2;
import com.belbetra.cm.ui.navi.util.CldGuideRecord;
import com.belbetra.cm.ui.route.util.CldRSPoiUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldWaterManager;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldRoutePreUtil;
import com.belbetra.cm.util.search.CldSearchResultUtil;
import com.belbetra.hy.truck.CldHyClickMarkerApi;
import com.belbetra.hy.truck.limit.CldLimitRefreshApi;
import com.belbetra.hy.truck.limit.CldLimitUtils;
import com.belbetra.hy.ui.truck.mode.CldModeY36;
import com.belbetra.hy.ui.truck.mode.CldTruckUiUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.hy.base.CheckPoint;
import com.belbetra.nv.hy.base.NarrowRoad;
import com.belbetra.nv.hy.base.RouLimitObject;
import com.belbetra.nv.hy.base.RouteAttInfo;
import com.belbetra.nv.hy.main.CldRouteLimit;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.CldMapController;
import com.belbetra.nv.map.overlay.Overlay;
import com.belbetra.nv.map.overlay.impl.MapMarker;
import com.belbetra.nv.route.CldRoute;

import hmi.packages.HPDefine;
import hmi.packages.HPGuidanceAPI;

/**
 * A2路线概览主界面
 * 
 */
public class CldModeA2H extends CldModeBaseA2 {
	/**
	 * Ids of the widgets this screen binds itself. onClickPrimary and the bind calls both use
	 * them, so changing a value also changes which click case handles that widget.
	 */
	protected final int WIDGET_ID_BTN_LIMIT_PASS  = 100;
	protected final int WIDGET_ID_BTN_LIMIT_ROAD  = 101;
	protected final int WIDGET_ID_BTN_LIMIT_CHECK  = 102;
	protected final int WIDGET_ID_BTN_CLOSE  = 103;
	protected final int WIDGET_ID_LBL_TRAFFIC = 104;//高速还是路况
	protected final int WIDGET_ID_LAYER_PROMPT_UNADVOID_HIGH = 105;// 不可回避提示 
	protected final int WIDGET_ID_IMAGE_PROMPT_UNADVOID_HIGH = 106;// 不可回避提示按钮
	protected final int WIDGET_ID_LAYER_MIDDLE = 107;
	protected final int WIDGET_ID_BTN_SEE = 108;
	
	@Override
	protected boolean initLayers()  {
        // Makes height limits the selected restriction type before any counts or icons are drawn.
        CldTruckUiUtil.setLimitType("limit_pass");
		bindLayer(49, "layPrompt", false);
		bindLayer(WIDGET_ID_LAYER_PROMPT_UNADVOID_HIGH, "layPrompt2", false);
		
		// The prompt layer bound above is kept in the inherited mWalkPromptWidget field and hidden
		// again on entry.
		mWalkPromptWidget = this.getLayer("layPrompt");
		mWalkPromptWidget.setVisible(false);
		bindLayer(3, "layPOI", false);
		bindLayer(3000, "layPage", false);
		bindLayer(23, "layPath2", false);
		bindLayer(34, "layPath3", false);
		
		/** limit */
		bindLayer(WIDGET_ID_LAYER_MIDDLE, "layMiddle", true);
		
        return false;
	}

	@Override
	protected boolean initControls() {
        
		// Binds the controls shared with other screens, using the same click listener as the
		// controls below.
		CldModeUtils.initCommonControls(this, mClickListener);
		
		bindControl(6, "btnRight",mClickListener);
		bindControl(7, "lblLocation", mClickListener);
		bindControl(8, "Label2", mClickListener);
		bindControl(10, "lblName", null);
		bindControl(11, "lblDistance", null);
		bindControl(14, "imgToolbar",mClickListener);
		bindControl(30, "lblDistance1", null);
		bindControl(44, "lblDistance2", mClickListener);
		// 推荐路线
		bindControl(21, "btnRecommended2", mClickListener);
		bindControl(WIDGET_ID_LBL_TRAFFIC, "lblTraffic2",mClickListener); 
		bindControl(WIDGET_ID_IMAGE_PROMPT_UNADVOID_HIGH, "imgBGPrompt",mClickListener); 
		bindControl(WIDGET_ID_BTN_SEE, "btnSee",mClickListener);
		
		bindControl(20, "btnDetails", mClickListener);
		bindControl(18, "imgRecommended2", mClickListener);
		
		bindControl(19, "lblRecommended2", mClickListener);
		// 模拟导航
		bindControl(16, "btnSimulation", mClickListener);
		
		bindControl(17, "btnStart", mClickListener);
		
		bindControl(4, "btnPreferences", mClickListener);

		// 返回修改AB点按钮
		bindControl(5, "btnLeft", mClickListener);
		
		/** limit */
		bindControl(WIDGET_ID_BTN_LIMIT_PASS, "btnLimit", mClickListener);
		bindControl(WIDGET_ID_BTN_LIMIT_ROAD, "btnNarrowRoad", mClickListener);
		bindControl(WIDGET_ID_BTN_LIMIT_CHECK, "btnCheckpoint", mClickListener);
		bindControl(WIDGET_ID_BTN_CLOSE, "btnClose3", mClickListener);
		
		bindControl(9, "imgFoundWay", null);
		bindControl(35, "btnRecommended", mClickListener);
		bindControl(36, "btnShortest", mClickListener);
		bindControl(37, "btnOther", mClickListener);

		bindControl(38, "lblMinutes1", null);
		bindControl(39, "lblMinutes2", null);
		bindControl(40, "lblMinutes3", null);
		bindControl(41, "lblKM1", null);
		bindControl(42, "lblKM2", null);
		bindControl(43, "lblKM3", null);

		bindControl(24, "btnRecommended1", mClickListener);
		bindControl(25, "btnShortest1",mClickListener);

		bindControl(26, "lblMinutes4", null);
		bindControl(27, "lblMinutes5", null);
		bindControl(28, "lblKM4", null);
		bindControl(29, "lblKM5", null);
		// Only the portrait layout writes the start and destination names into the two location
		// labels.
		if (isPortrait) {
			HFLabelWidget label = getLabel(7);
			HFLabelWidget label2 = getLabel(8);
			label.setText(CldRoute.getStart().uiName);
			label2.setText(CldRoute.getDestination().uiName);
		}
        // These run after all the bindings: they fill the restriction counts, hide the closable
        // prompt and write the route card.
        updateLimitPos();
        updatePrompt();	
        
        updatePathCard();
        return false;
	}
	
    /**
     * 刷新限行点、窄路、检查站的数量和图标
     */
    private void updateLimitPos(){
    	// Refreshes the unavoidable-limit prompt first, then recounts restrictions for the current
    	// route state and restyles the three type icons.
    	CldLog.d("clp","A2 updateLimitPos");
        updatePrompt2();
    	// A count that no branch reads stays at zero. On the multi-route branch narrowCount is
    	// never read, so the narrow-road button shows 0 while several alternatives are listed.
    	int limitCount = 0;
    	int narrowCount = 0;
    	int checkCount = 0;
      
    	RouteAttInfo routeAtt = CldRouteLimit.getIns().getRouteAtt();
        // Taken only when no alternative has been selected yet, at least one exists, and the plan
        // option has its 8 bit set. For example, plan option 9 with 3 unselected routes takes it,
        // and plan option 1 does not.
        if(!CldRoute.isMulRouteSelected() && CldRoute.getNumOfMulRoute() > 0 && (8 == (CldRoute.getPlanOption()&8))){  	
            if(CldRoute.getNumOfMulRoute()>1){      //支持多条路线上的限高
                HPDefine.HPIntResult pNumLimits = new HPDefine.HPIntResult();
                HPDefine.HPIntResult pNumChecks = new HPDefine.HPIntResult();
       
                limitCount = routeAtt.getLimitNums(true);       //所有路线的限高和
                checkCount = routeAtt.getCheckPointNums();      //所有路线的检查站和
            }else{                  //只剩一条路线
                limitCount = routeAtt.getLimitNums(true);
                narrowCount = routeAtt.getNarrowNums();
                checkCount = routeAtt.getCheckPointNums();
            }
        }else{
            limitCount = routeAtt.getLimitNums(true);
            narrowCount = routeAtt.getNarrowNums();
            checkCount = routeAtt.getCheckPointNums();
        }

        
        // Each count is capped at 99 for display. For example, 150 shows "99", 7 shows "7", and 0
        // or a negative count shows "0".
        HFButtonWidget btnLimit = getButton("btnUpdate1");
        if(limitCount>0){
        	btnLimit.setText(""+(limitCount>=99?99:limitCount));    
        }else{
        	btnLimit.setText("0");    
        }
        HFButtonWidget btnRoad = getButton("btnUpdate2");
        if(narrowCount>0){
        	btnRoad.setText(""+(narrowCount>=99?99:narrowCount)); 
        }else{
        	btnRoad.setText("0");  
        }
        HFButtonWidget btnCheck = getButton("btnUpdate3");
        if(checkCount>0){
        	btnCheck.setText(""+(checkCount>=99?99:checkCount));    
        }else{
        	btnCheck.setText("0");  
        }
        //状态显示
        HFImageWidget limitImag = getImage("imgLimit");           //限高
        HFImageWidget narrowImg = getImage("imgNarrowRoad");       //窄路
        HFImageWidget checkPointImg = getImage("imgCheckpoint");      //检查站
        String showLimitTyp = CldTruckUiUtil.getShowLimitType(); //显示类型
        // The selected type gets the first drawable id and the other two get their second, so at
        // most one icon appears active.
        CldModeUtils.setWidgetDrawable(limitImag, "limit_pass".equals(showLimitTyp) ? 74660 : 74662);       
        CldModeUtils.setWidgetDrawable(narrowImg, "limit_road".equals(showLimitTyp) ? 74670 : 74672);
        CldModeUtils.setWidgetDrawable(checkPointImg, "limit_check".equals(showLimitTyp) ? 74680 : 74682);
        // Redraws the restriction markers on the map so they match the counts just shown.
        CldTruckUiUtil.drawLimitMarker(null);
    }
    
    @Override
    protected void closeA2() {
		// Clears the limit-drive flag and the waybill-route flag before the base class closes the
		// screen.
		CldRoutePreUtil.setLimitDrive(false);
        CldDriveRouteUtil.isWayBillRoute = false;
        super.closeA2();
    }
    /**
     * 初始化地图
     */
    @Override
    protected void initData() {
    	CldLog.d("clp","A2 initData");
        mMapWidget = getMapWidget();
        mMapView = sysEnv.getMapView();
        CldSearchResultUtil.clearSearchResultData();
        CldMapApi.setMapAngleView(0);
        rSPoiUtil = new CldRSPoiUtil(this);
        // The path index is 1-based. updatePathCard passes it to getMulRouteDisAndTime and
        // highlightMulRoute, which this class otherwise calls with 1 to 3.
        curSelectPathIndex = 1;
        CldGuideRecord.getInStance().setUserSetDest(CldRoute.getDestination());
        CldWaterManager.setVisible(false);
        HFLayerWidget layerWidget = getLayer("layTitlebar");  //标题
        HFLayerWidget layer = getLayer("layToolbar");         // 布局
        wholeRouteWidthP = mMapWidget.getObject().getWidth();   //地图的宽度
        // The fitting area is the map height minus the toolbar and the title bar, plus a scaled
        // 10. For example, a 1000-high map with a 120 toolbar, an 80 title bar and a scale of 1
        // gives 1000-120-80+10 = 810.
        wholeRouteHeightP = mMapWidget.getObject().getHeight() - layer.getBound().getHeight() - layerWidget.getBound().getHeight()+ CldModeUtils.getScaleY(10);
        wholeRouteLeftP = 0;
        // The fitting area starts directly below the title bar.
        wholeRouteTopP = layerWidget.getBound().getTop() + layerWidget.getBound().getHeight();
        // The whole route is fitted and the map forced to redraw only when the map is not already
        // in whole-route view.
        if(!CldMapApi.isWholeRoute()){

        	CldLog.i("rp","CldMapApi.isWholeRoute()2"+CldMapApi.isWholeRoute());
            CldMapApi.showWholeRoute(wholeRouteLeftP, wholeRouteTopP, wholeRouteWidthP, wholeRouteHeightP);
            CldLog.i("wr","输入：wholeRouteLeftP:"+wholeRouteLeftP+"  wholeRouteTopP:"+wholeRouteTopP+"  wholeRouteWidthP:"+wholeRouteWidthP+"  wholeRouteHeightP:"+wholeRouteHeightP);
            CldLog.i("rp","CldMapApi.isWholeRoute()3"+CldMapApi.isWholeRoute());
            CldMapController.getInstatnce().updateMap(true);
        }
        CldModeUtils.switchMapShowCtrl(true);
        CldRoute.setRouteShowMode(0);
        
       
    }
    @Override
    protected void updatePathCard() {
    	CldLog.d("clp","A2 updatePathCard");
        // Single-card case: a route is already selected, there are no alternatives, or the plan
        // option lacks the 8 bit. Both multi-route layers are hidden.
        if((CldRoute.isMulRouteSelected()) || (CldRoute.getNumOfMulRoute()<=0) || (0 == (CldRoute.getPlanOption()&8))){
            CldModeUtils.setLayerVisible(this, 23, false);
            CldModeUtils.setLayerVisible(this, 34, false);

            //用剩余的里程和时间填写距离和时间
            int routeRemainDis = 0;
            int routeRemainTime = 0;        
            HPDefine.HPLongResult pDistance = new HPDefine.HPLongResult();
            HPDefine.HPLongResult pTime = new HPDefine.HPLongResult();
            // Index -1 asks for the remaining distance and time. If either comes back 0, both are
            // replaced by the remaining values from the guidance info.
            CldGuide.getRemainDistanceAndTime(-1, pDistance, pTime);
            routeRemainDis = pDistance.getData();
            routeRemainTime = pTime.getData();
            
            if(routeRemainDis == 0 || routeRemainTime == 0){
                //获取不到时，改用引导信息中的剩余距离和时间
                HPGuidanceAPI.HPGDInfo info = CldGuide.getGdInfo(false);
                routeRemainDis = info.lRemDistance;
                routeRemainTime = info.lRemTime;
            }
                      
           
        	CldModeUtils.setWidgetVisible(this, 10, true);
            CldModeUtils.setWidgetVisible(this, 11, true);
            // formateTime is given the distance and formateString the time, the same pairing the
            // multi-route cards below use.
            getLabel(10).setText(CldDriveRouteUtil.formateTime(routeRemainDis)+"(" +
                    CldDriveRouteUtil.formateString(routeRemainTime)+")");
            getLabel(11).setText(CldLimitUtils.getShowContent(-1));
            getLabel(WIDGET_ID_LBL_TRAFFIC).setText(getHighAndTraffic());
           
        }else{
            //多路线
            int mulRouteCount = CldRoute.getNumOfMulRoute();
            // With one alternative left, it is selected and shown in the single card using route
            // index 1.
            if(mulRouteCount == 1){         
                CldModeUtils.setLayerVisible(this, 23, false);
                CldModeUtils.setLayerVisible(this, 34, false);
                HPDefine.HPLongResult pDistance = new HPDefine.HPLongResult();
                HPDefine.HPLongResult pTime = new HPDefine.HPLongResult();
                CldRoute.getMulRouteDisAndTime(1, pDistance,pTime );
             
                CldRoute.selectMulRoute(1);
            	CldModeUtils.setWidgetVisible(this, 10, true);
                getLabel(10).setText(CldDriveRouteUtil.formateTime(pDistance.getData()) + "(" +
                        CldDriveRouteUtil.formateString(pTime.getData())+")");

                CldModeUtils.setWidgetVisible(this, 11, true);
                HFLabelWidget next = getLabel(11);
                HFLabelWidget tra = getLabel(WIDGET_ID_LBL_TRAFFIC);
                next.setText(CldLimitUtils.getShowContent(1));
                tra.setText(getHighAndTraffic());
            
            }else if(mulRouteCount == 2){
                // Two alternatives fill the two-card layer: labels 26 and 28 take route 1, 27 and
                // 29 take route 2. Label 30 shows the restrictions of the currently selected card.
                CldModeUtils.setLayerVisible(this, 23, true);
                CldModeUtils.setLayerVisible(this, 34, false);
                HPDefine.HPLongResult pDistance = new HPDefine.HPLongResult();
                HPDefine.HPLongResult pTime = new HPDefine.HPLongResult();
            	CldModeUtils.setWidgetVisible(this, 10, false);
                CldModeUtils.setWidgetVisible(this, 11, false);
                CldRoute.getMulRouteDisAndTime(1, pDistance, pTime);        
                getLabel(26).setText(CldDriveRouteUtil.formateString(pTime.getData()));
                getLabel(28).setText(CldDriveRouteUtil.formateTime(pDistance.getData()));               
                        
                // The same result holders are reused for route 2, so route 1's values must be
                // written to its labels before this call.
                CldRoute.getMulRouteDisAndTime(2, pDistance, pTime);
               
                getLabel(27).setText(CldDriveRouteUtil.formateString(pTime.getData()));
                getLabel(29).setText(CldDriveRouteUtil.formateTime(pDistance.getData()));
                setSelectPathBtn(curSelectPathIndex);
                getLabel(30).setText(CldLimitUtils.getShowContent(curSelectPathIndex));
                CldRoute.highlightMulRoute(curSelectPathIndex);
            }else if(mulRouteCount == 3){
                // Three alternatives use the three-card layer: labels 38 to 43 take the times and
                // distances, and label 44 shows the restrictions of the selected card.
                CldModeUtils.setLayerVisible(this, 34, true);
                CldModeUtils.setLayerVisible(this, 23, false);
            	CldModeUtils.setWidgetVisible(this, 10, false);
                CldModeUtils.setWidgetVisible(this, 11, false);
                HPDefine.HPLongResult pDistance = new HPDefine.HPLongResult();
                HPDefine.HPLongResult pTime = new HPDefine.HPLongResult();            
                CldRoute.getMulRouteDisAndTime(1, pDistance, pTime);
                getLabel(38).setText(CldDriveRouteUtil.formateString(pTime.getData()));
                getLabel(41).setText(CldDriveRouteUtil.formateTime(pDistance.getData()));
                
                CldRoute.getMulRouteDisAndTime(2, pDistance, pTime);
                getLabel(39).setText(CldDriveRouteUtil.formateString(pTime.getData()));
                getLabel(42).setText(CldDriveRouteUtil.formateTime(pDistance.getData()));
                
                CldRoute.getMulRouteDisAndTime(3, pDistance, pTime);
                getLabel(40).setText(CldDriveRouteUtil.formateString(pTime.getData()));
                getLabel(43).setText(CldDriveRouteUtil.formateTime(pDistance.getData()));
                setSelectPathBtn(curSelectPathIndex);
                
                getLabel(44).setText(CldLimitUtils.getShowContent(curSelectPathIndex));           
            }
            // Runs for every multi-route count, so the single remaining route is highlighted too.
            // With two routes it repeats the highlight from inside that branch.
            CldRoute.highlightMulRoute(curSelectPathIndex);
        }
        // The recommended label and image are hidden in every case.
        HFLabelWidget label = getLabel(19);
        HFImageWidget image = getImage("imgRecommended");
        label.setVisible(false);
    	image.setVisible(false);
    }
    /** 高速里程和红绿灯个数 */
    private String getHighAndTraffic(){
    	 // Builds a highway-distance part followed by a traffic-light count. A part is left out
    	 // when its value is 0 or less, so with no highway and no lights the text is empty.
    	 int highDis = CldRoute.getTotalHightWayDisOfRoute(-1); 
         String str1 = "";
         if(highDis>0){
             str1 = "经过"+CldDriveRouteUtil.formateTime(highDis)+"高速  ";
         }
         
 	     int trafficLightCount = CldRoute.getMulTrafficLightCount(0);
          if(trafficLightCount>0){
             str1 += "红绿灯:"+trafficLightCount+"个";
         }    
        return str1;
    }
    private void requestData() {
    	CldLog.i("clp","requestData ----");
    	// Only project type 2 refreshes restrictions. Any other type returns without changing the
    	// screen.
    	if(CldNvBaseEnv.getProjectType() != 2){
    		return;
    	}
    	CldRouteLimit.getIns().refreshLimit();
    	CldTruckUiUtil.drawLimitMarker(null);
    	updateLimitPos();
    }
    
    private void updatePrompt2() {
		// Shows the unavoidable-limit prompt whenever the route has a height or width limit, and
		// hides it otherwise.
		boolean isShow = CldLimitUtils.hasLimitHighOrWidth();
		HFLayerWidget layPrompt = this.getLayer(WIDGET_ID_LAYER_PROMPT_UNADVOID_HIGH);
        layPrompt.setVisible(isShow);
    }
    private void updatePrompt(){
    	// The closable prompt starts hidden. The close button hides it again in onClickPrimary.
    	HFLayerWidget layPrompt = this.getLayer("layPrompt1");
    	layPrompt.setVisible(false);
    }
	@Override
	public boolean onHanderPrimaryMsg(Context context, Message msg) {
		// Messages are grouped by effect: a full refresh with a card rebuild and the recommended
		// widgets hidden; a refresh after setting navigation refresh type 1; a count-only refresh
		// with a map redraw; handling a marker click; and clearing a shown click marker.
		switch (msg.what) {
		case 2022:
		case 2023:
		case 2386:
			requestData();
            updatePathCard();
            HFLabelWidget label = getLabel(19);
            HFImageWidget image = getImage("imgRecommended");
            label.setVisible(false);
        	image.setVisible(false);
			break;
		case 2106:
        	CldGuide.setNaviRefreshType(1);
            requestData();
            updatePathCard();
            break;
		case 2382:
			updateLimitPos();
        	CldMapController.getInstatnce().updateMap(true);
			break;
		case 2383:
			updateLimitPos();
        	CldMapController.getInstatnce().updateMap(true);
			break;
		case 2384:	
			updateLimitPos();
        	CldMapController.getInstatnce().updateMap(true);
			break;
		case 2067:
		case 2068:
		case 2069:
			dealClickLimit(msg);
			break;
		case 2012:
        	// Returns true, consuming the message, only when a click marker was shown and has been
        	// cleared. Otherwise the method returns false.
        	if(CldHyClickMarkerApi.getInstance().isShowMarker()){
        		CldHyClickMarkerApi.getInstance().clear();
        		return true;
        	}
			break;
        default:
            break;
		}
		return false;
	}
    
    
    /**
	 * 处理点击限行点、检查站、窄路图标：地图移动到该点后显示详情
	 * 
	 * @param message
	 */
	private void dealClickLimit(Message message) {
		// Expects msg.obj to be a MapMarker. If its extra data is not one of the three restriction
		// types, point stays null.
		final Overlay mapMarker = (Overlay) message.obj;

		final Object mLObj = ((MapMarker) mapMarker).getDataEx();
		HPDefine.HPWPoint point = null;
		// Hides the via points before the map moves to the restriction.
		showViaPoint(false);
		if (mLObj instanceof RouLimitObject) {
			point = ((RouLimitObject) mLObj).wpt;
		} else if (mLObj instanceof CheckPoint) {
			point = ((CheckPoint) mLObj).mHPWPoint;
		} else if (mLObj instanceof NarrowRoad) {
			point = ((NarrowRoad) mLObj).mHPWPoint;
		}
		// Animates from the current map center to the restriction's point. Its details are shown
		// only after the move ends, so the popup appears at the final map position.
		CldModeUtils.smoothMoveMap(this, CldMapApi.getBMapCenter(), point, true,
				new CldModeUtils.ISmoothMoveMapListener() {
					@Override
					public void onMoveEnd(HPDefine.HPWPoint point2) {
						CldHyClickMarkerApi.getInstance().clickLimit(mLObj);

					}		
		});
	}
    
    
    
    
	@Override
	public void onResume() {
		refreshDataView();
		// Restriction markers are shown while this screen is in front and hidden again in onPause.
		CldTruckUiUtil.changeShowMarker(true);
		super.onResume();
	}

	private void refreshDataView() {
		// Counts are redrawn only when the A2_h refresh flag is set. The flag is cleared first, so
		// each request is handled once.
		if(CldLimitRefreshApi.getInstance().isNeedRefresh("A2_h")){
			CldLimitRefreshApi.getInstance().setNeedRefresh("A2_h", false);
			CldLog.i("clp","A2界面数据刷新");
			updateLimitPos();
		}
	}
	
	@Override
	public void onPause() {
		CldTruckUiUtil.changeShowMarker(false);
		super.onPause();
	}
	@Override
	protected boolean onReEnter() {
		refreshDataView();
		CldTruckUiUtil.changeShowMarker(true);
		// On re-entry the markers are also redrawn, besides the conditional count refresh.
		CldTruckUiUtil.drawLimitMarker(null);
		return super.onReEnter();
	}
	@Override
	public boolean onClickPrimary(HFBaseWidget w) {
		//清除点击图标
		if(CldHyClickMarkerApi.getInstance().isShowMarker() && CldHyClickMarkerApi.getInstance().isNeedClear(w)){
			CldHyClickMarkerApi.getInstance().clear();
		}
		switch (w.getId()){
		// Each restriction button stores its type, recounts so the matching icon looks active, and
		// redraws the map.
		case WIDGET_ID_BTN_LIMIT_PASS:
	        CldTruckUiUtil.setLimitType("limit_pass");
	        updateLimitPos();
	    	CldMapController.getInstatnce().updateMap(true);
			break;
		case WIDGET_ID_BTN_LIMIT_ROAD:
	        CldTruckUiUtil.setLimitType("limit_road");
	        updateLimitPos();
	    	CldMapController.getInstatnce().updateMap(true);
			break;
		case WIDGET_ID_BTN_LIMIT_CHECK:
	        CldTruckUiUtil.setLimitType("limit_check");
	        updateLimitPos();
	    	CldMapController.getInstatnce().updateMap(true);
			break;
		case WIDGET_ID_IMAGE_PROMPT_UNADVOID_HIGH:
		// The prompt image and the see button both open the CldModeY36 screen.
		case WIDGET_ID_BTN_SEE:
			HFModesManager.createMode(CldModeY36.class);
			break;
		case WIDGET_ID_BTN_CLOSE:
			// Hides the same closable prompt that updatePrompt hides on entry.
			HFLayerWidget layPrompt = this.getLayer("layPrompt1");
			layPrompt.setVisible(false);
			break;
		}
		return false;
	}
	@Override
	protected boolean onClose() {
		// Clears any shown click marker before the base close runs.
		CldHyClickMarkerApi.getInstance().clear();
		return super.onClose();
	}
    @Override
	protected String getModeName(){
        // Returns the layout name this screen is built from.
        return "A2_h.lay";
    }
}
