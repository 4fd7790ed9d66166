/*
 * Route-planning screen that holds a start, an optional through point and a destination, shows
 * them in one of two layouts (without or with a through point), and starts route calculation
 * through CldRouteUtil.calcRoute. onInit takes any destination and through point left in
 * CM_Mode_Map's static fields, initControls wires labels, buttons and the history list, and
 * initRPConditions fills the start and destination from the map centre or an already planned
 * route. Points are picked by opening another mode with the static mTaskId set to 1, 2 or 3
 * (start, destination, through point); onReEnter then hands hmi_gvp.currentRPPosition to
 * setSelectedPlace, which writes it into the matching field. Route results come back as messages
 * to HMIOnMessageListener, and dialog choices come back through onDialogItemClick.
 */
package com.belbetra.navicm.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFBaseWidget.HFOnWidgetClickInterface;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFDynamicDrawable;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFExpandableListWidget.HFExpandableAdapterWidget;
import cnv.hf.widgets.HFExpandableListWidget.HFOnListChildClickInterface;
import cnv.hf.widgets.HFExpandableListWidget.HFOnListGroupClickInterface;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity.HFOnMessageInterface;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.misc.CldLocator;
import com.belbetra.cm.navi.api.CldConvert;
import com.belbetra.cm.navi.ui.utils.CldRouteUtil;
import com.belbetra.cm.online.api.CldCloudDestination;
import com.belbetra.navicm.appframe.HMIMapSurround;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.HMIModeUtils.HMIGlobalVars;
import com.belbetra.navicm.appframe.HMIModeUtils.HMIMODEACTIONId;
import com.belbetra.navicm.appframe.HMIModeUtils.OnAlertSelectId;
import com.belbetra.navicm.appframe.HMIRouteUtils;
import com.belbetra.navicm.appframe.HMISearchUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.entity.InitializationBeansKey;
import com.belbetra.navicm.util.CldCustomDialogUtil;

import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPHistoryPositionAPI.HPHistoryPositionItem;
import hmi.packages.HPOffenUsedAPI;
import hmi.packages.HPOffenUsedAPI.HPOffenUsedItem;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPRoutePlanAPI.HPRPPosition;
import hmi.packages.HPSysEnv;
import hmi.packages.HPWidgetEvent.HPWidgetEventArgument;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyArgument;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Implements OnAlertSelectId so that CldCustomDialogUtil.showDialog(context, id, this) can report
 * the pressed button back through onDialogItemClick, where the first argument is the dialog id
 * passed to showDialog.
 */
public class CM_Mode_M1 extends BaseHFModeFragment implements OnAlertSelectId{
    /**
     * Ids handed to HMIModeUtils.initLayer, initListView and initControl to tag widgets;
     * HMIOnCtrlClickListener switches on them, so each id must stay unique among the widget ids.
     */
    private static final int 		   WIDGET_RP_LAY_NOTHROUGHTO_SET        = 1;                             //未经过点布局设置
    private static final int		   WIDGET_RP_LAY_HASTHROUGHTO_SET       = 2;							 //设置经过点布局	
    private static final int		   WIDGET_RP_LST_NOTHROUGH_ROUTEHISTORY = 3;							 //未经过点历史目的地列表
    private static final int		   WIDGET_RP_LST_HASTHROUGH_ROUTEHISTORY= 4;							 //设置经过点历史目的地列表
    
    /**
     * Label ids for the start, through and destination text; the NOTHROUGH ones live in the layer
     * shown without a through point, the HASTHROUGH ones in the other layer, and most methods pick
     * between them by testing throughPositon.
     */
    private static final int		   WIDGET_RP_LAL_NOTHROUGH_STARTED      = 5;					      //未设置经过点时候起点文本显示标签
    private static final int		   WIDGET_RP_LAL_NOTHROUGH_FINISHED     = 6;					      //未设置经过点时终点文本显示标签
    private static final int		   WIDGET_RP_LAL_HASTHROUGH_STARTED     = 7;					      //设置经过点时候起点文本显示标签			
    private static final int		   WIDGET_RP_LAL_HASTHROUGH_THROUGHTO   = 8;					      //设置经过点文本显示标签	
    private static final int		   WIDGET_RP_LAL_HASTHROUGH_FINISHED    = 9;					      //设置经过点时候终点文本显示标签
    /**
     * Ids of the choose buttons beside each label; each click sets mTaskId and opens dialog 27, or
     * dialog 28 for the through point.
     */
    private static final int		   WIDGET_RP_LAL_NOTHROUGH_SCHOOSE      = 10;
    private static final int		   WIDGET_RP_LAL_NOTHROUGH_DCHOOSE      = 11;	 
    private static final int		   WIDGET_RP_LAL_HASTHROUGH_SCHOOSE     = 12;	 
    private static final int		   WIDGET_RP_LAL_HASTHROUGH_PCHOOSE     = 13;	
    private static final int		   WIDGET_RP_LAL_HASTHROUGH_DCHOOSE     = 14;
    
    private static final int 		   WIDGET_RP_BTN_ROUTEPLAN 				= 15;    // 路线规划按钮
    private static final int 		   WIDGET_RP_BTN_MOREACTIONS 			= 16;    // 更多入口
    private static final int 		   WIDGET_RP_BTN_RETURNBACK 			= 17;    // 返回目的地选择结果
    private static final int           WIDGET_RP_LAY_CLEAR                  = 18;
    /**
     * Message ids reuse the numbers 10 to 14 that widget ids also use, which does not clash
     * because messages are matched only in HMIOnMessageListener and widget ids only in
     * HMIOnCtrlClickListener.
     */
    private static final int           MSG_ID_MODE_FAILED	                = 10;                // 失败
    private static final int           MSG_ID_MODE_NONESTARTED	            = 11;                // 起点为空
    private static final int 		   MSG_ID_MODE_NONEDESTINATION			= 12;            // 终点为空
    private static final int 		   MSG_ID_MODE_NONEPASSED			    = 13;            // 经过点为空
    private static final int 		   MSG_ID_PLANROUTE			            = 14;            // 收藏夹路线规划
    /**
     * Static so the pending pick survives while another mode is on top: 1 start, 2 destination, 3
     * through point, 4 home, 5 company. setSelectedPlace and onClose reset it to -1, so a later
     * return does not apply a stale pick.
     */
    private static int                 mTaskId                                =-1;
    private static final int           DIALOG_POSITION_ONE                    =0;
    private static final int           DIALOG_POSITION_TWO                    =1;
    private static final int           DIALOG_POSITION_THREE                  =2;
    
    /** 回显动作id*/
    private int lastActionId = -1;
	/**
	 * The three route points. throughPositon being non-null is what selects the with-through
	 * layout, list and label ids throughout the class.
	 */
	private HPRPPosition startPosition = null;
	private HPRPPosition destinationPosition = null;
	private HPRPPosition throughPositon = null;
	/**
	 * Backs the history group of TestAdapter; child index n in group 1 is historys.get(n), and
	 * ChildListClickListener and MSG_ID_PLANROUTE index it the same way.
	 */
	private ArrayList<HPHistoryPositionItem> historys = null;   
	private HPOffenUsedAPI hpOffenUsedAPI = null;//获取常用地点
	/**
	 * Built from common-place items 0 and 1 in initHomeAndConpany; a null or empty name means the
	 * place has not been set yet.
	 */
	private HPRPPosition homePosition = null;
	private HPRPPosition companyPosition = null;
	/**
	 * Fixed order set in initControls: 0 and 1 are start and destination without a through point,
	 * 2, 3 and 4 are start, through point and destination with one; isPlanedEmpty and the history
	 * click read by these indexes.
	 */
	private HFBaseWidget []baseWidgets =null;
	private Resources resources = null;
	private HPSysEnv sysEnv = null;
	private HPRoutePlanAPI routePlanAPI = null;
	private HMIModeUtils.HMIGlobalVars hmi_gvp = null;
	HFExpandableListWidget 	 lvNoThroughHistorys = null;
	HFExpandableListWidget   lvHasThroughHistorys = null;
    /**
     * Route condition handed over from the map screen or the intent extra "condition"; 0 or less
     * means none was given, and planRoute then asks HMIMapSurround for the current choice.
     */
    private int eCondition = 0;         //处理初始条件
	/**
	 * 0 home, 1 company, 2 normal plan with the screen's points; kept in a field because
	 * onDialogItemClick reads it after the condition dialog closes.
	 */
	private int operateType = -1;       //判断是哪一种操作
    /**
     * Its isCalculationPathValue flag decides in planRoute whether a condition is taken at once or
     * the condition dialog is shown.
     */
    private InitializationBeansKey initializationBeansKey = null; 
    private HMIOnCtrlClickListener listener = null;
    /**
     * Read by TestAdapter.getGroupData to decide which widget set of group 0 to wire, so it must
     * be found before the list is drawn.
     */
    private HFLayerWidget  hasThrougtoSetLay =null;
    /**
     * Set on each draw of group 0 to the label shown when the home or company place is unset;
     * which label is picked depends on throughPositon.
     */
    HFLabelWidget  homeNoneLal = null;
    HFLabelWidget  companyNoneLal = null;
    @Override
    protected String getModeName() {
        return "M1.lay";
    }
    
    @Override
    protected boolean onInit() {
	   	// Keeps the soft keyboard hidden when the screen opens.
	   	getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Consumes the hand-over from CM_Mode_Map and clears those static fields, so a later entry
        // to this screen does not reuse the same destination, through point or condition.
        if (CM_Mode_Map.destinationPosition != null) {
        	destinationPosition = CM_Mode_Map.destinationPosition;
        	throughPositon = CM_Mode_Map.passPosition;
            eCondition = CM_Mode_Map.intentCallcondition;
            CM_Mode_Map.destinationPosition = null;
            CM_Mode_Map.passPosition = null;
            CM_Mode_Map.intentCallcondition = 0;
        }
        
        // Stored before initControls because planRoute reads it on the first plan request.
        initializationBeansKey = HMIModeUtils.initializationBeansKey;
	    intLayVisible();
	    
        // Loaded before initControls because initControls builds the list adapters, which read
        // historys to count groups and children.
        historys = CldCloudDestination.getInstance().getDesitinationHistoryList(); //获取历史列表
	    initControls();
	    // A through point from the map screen needs the with-through layout, which addPassed
	    // switches to; the start is only filled from the map centre if initControls left it empty.
	    if(throughPositon != null){
	    	if(CldLocator.isLocationValid()){
	            HPRPPosition pStarted = new HPRPPosition();
	            HPWPoint pPoint = new HPWPoint();
	        	sysEnv.getMapView().getCenter(0, pPoint);          //地图中心点坐标
	        	if(startPosition == null){
	        		pStarted.setName(resources.getString(R.string.mode_m1_label_lbl_mylocation));
		    		pStarted.setPoint(pPoint);						   //起点修改为当前位置
		            setStarted(pStarted);
	        	}
	    	}
	    	// addPassed keeps the given throughPositon, since it only creates one when null, and
	    	// refreshes all three labels in the with-through layer.
	    	addPassed();	       
			displayAchieveRoute(true);
	    }
        return true;
    }
    
    /*初始化控件标识*/
    protected void intLayVisible() {
    	HMIModeUtils.initLayer(WIDGET_RP_LAY_NOTHROUGHTO_SET, this, "layinput_", true);//未经过点
    	HMIModeUtils.initLayer(WIDGET_RP_LAY_HASTHROUGHTO_SET, this, "layinput",false);//经过点
    	
    	HFExpandableListWidget  noThroughToLst =(HFExpandableListWidget)HMIModeUtils.findWidgetByName(this, "ListBox_");
	    HFExpandableListWidget  hasThroughToLst = (HFExpandableListWidget)HMIModeUtils.findWidgetByName(this, "ListBox");
	    if(noThroughToLst!=null){
	      noThroughToLst.setVisible(true);
	    }
        if(hasThroughToLst!=null){
           hasThroughToLst.setVisible(false);
        }
        hasThrougtoSetLay = HMIModeUtils.findLayerById(this, WIDGET_RP_LAY_HASTHROUGHTO_SET);
        if(hasThrougtoSetLay!=null){
	       hasThrougtoSetLay.setVisible(false);
        }
    }
    

    /**
     * Fetches the engine handles, binds every label and button to one click listener, builds the
     * no-through history list and fills the route points. onDialogItemClick case 17 calls it again
     * to rebuild after clearing history, so it has to tolerate being run twice.
     */
    protected void initControls() {
    	sysEnv = NaviAppCtx.getHPSysEnv();
    	resources = getContext().getResources();
    	routePlanAPI = sysEnv.getRoutePlanAPI();
    	hpOffenUsedAPI = sysEnv.getOffenUsedAPI();
        HMIGlobalVars hmigvp = (HMIGlobalVars) sysEnv.getHmiGvp();  
		// Registers this mode with the shared global vars, the object onReEnter later reads for a
		// picked point.
		hmigvp.setModeWidget(this);
		hmi_gvp =(HMIGlobalVars) sysEnv.getHmiGvp();
		// Resets the shared pick state so a value left by another screen is not taken as this
		// screen's selection.
		hmi_gvp.position   = -1;
		hmi_gvp.routePlanCondition = 1;			 
		// The previous action id is saved before it is overwritten, so onClose can put it back.
		lastActionId =  HMIMODEACTIONId.ACTION_CURRENT_FROMMODE;  //记录进入M1之前的动作id,处理回显
		HMIMODEACTIONId.ACTION_CURRENT_FROMMODE = 45;
		// One listener serves all controls; it dispatches on the widget id given in each
		// initControl call.
		listener     = new HMIOnCtrlClickListener();
	    HFBaseWidget lalNoThroughtoStarted = HMIModeUtils.initControl(WIDGET_RP_LAL_NOTHROUGH_STARTED, this, "lblmydest", listener);//未经过点起点
	    HFBaseWidget lalNOThroughtoFinished = HMIModeUtils.initControl(WIDGET_RP_LAL_NOTHROUGH_FINISHED, this, "lblmydest_", listener);//未经过点结束点

	    HFBaseWidget lalHasThroughtoStarted = HMIModeUtils.initControl(WIDGET_RP_LAL_HASTHROUGH_STARTED, this, "lblLocation", listener);//经过点起点
	    HFBaseWidget lalHasThroughtoPassed = HMIModeUtils.initControl(WIDGET_RP_LAL_HASTHROUGH_THROUGHTO, this, "lblThroughTo", listener);//经过点
	    HFBaseWidget lalHasThroughtoFinished = HMIModeUtils.initControl(WIDGET_RP_LAL_HASTHROUGH_FINISHED, this, "lblDestination", listener);//经过点结束点
	      
	    HMIModeUtils.initControl(WIDGET_RP_LAL_NOTHROUGH_SCHOOSE, this, "btnmoref", listener);//未经过点起点选择
        HMIModeUtils.initControl(WIDGET_RP_LAL_NOTHROUGH_DCHOOSE, this, "btnmorett", listener);//未经过点终点选择
        
        HMIModeUtils.initControl(WIDGET_RP_LAL_HASTHROUGH_SCHOOSE, this, "btnChooseRoad", listener);//经过点起点选择
        HMIModeUtils.initControl(WIDGET_RP_LAL_HASTHROUGH_PCHOOSE, this, "btnChooseRoadOne", listener);//经过点选择
        HMIModeUtils.initControl(WIDGET_RP_LAL_HASTHROUGH_DCHOOSE, this, "btnChooseRoadTwo", listener);//经过点结束点选择
	      
	    HMIModeUtils.initControl(WIDGET_RP_BTN_ROUTEPLAN, this, "btnRefect", listener);//路线规划
	    HMIModeUtils.initControl(WIDGET_RP_BTN_MOREACTIONS, this, "btnqEmptyRecord", listener);//更多选项
	    HMIModeUtils.initControl(WIDGET_RP_BTN_RETURNBACK, this, "btnReturn", listener);//返回
	    baseWidgets = new HFBaseWidget []{lalNoThroughtoStarted,lalNOThroughtoFinished,
	    		lalHasThroughtoStarted,lalHasThroughtoPassed,
                lalHasThroughtoFinished};                                   //文本显示标签分别设置
	   
	 // 历史地址列表(未设置经过点)
		lvNoThroughHistorys = HMIModeUtils.initListView(
				WIDGET_RP_LST_HASTHROUGH_ROUTEHISTORY, this, "ListBox_",
				new TestAdapter(), null);
		lvNoThroughHistorys.setOnGroupClickListener(new GroupListClickListener());
		lvNoThroughHistorys.setOnChildClickListener(new ChildListClickListener());
		// Expands group 2 and sets a collapse mask of { 0x001 } on the list; addPassed and
		// detelePassed repeat the same setup when they rebuild a list.
		lvNoThroughHistorys.expandGroup(2);// 展开第二组
		int[] tm = { 0x001 };
		lvNoThroughHistorys.setMaskCollapseGroups(tm);
		
		// Routes posted messages (plan result, missing-field warnings) to HMIOnMessageListener.
		setOnMessageListener(new HMIOnMessageListener());
		// Only the list matching the current layout is refreshed; the with-through list does not
		// exist until addPassed runs.
		if (throughPositon == null) {
			lvNoThroughHistorys.notifyDataChanged();
			lvNoThroughHistorys.expandGroup(-1);
		} else {
			if (lvHasThroughHistorys != null) {
				lvHasThroughHistorys.notifyDataChanged();
				lvHasThroughHistorys.expandGroup(-1);
			}
		}
		
		// Points are filled before displayAchieveRoute so the plan button gets the enabled style
		// when both ends are known; home and company are read here so the list's group 0 can test
		// their names.
		initRPConditions();

		initHomeAndConpany();
		displayAchieveRoute(true);
    }
    
    /**
     * 初始化起点，经过点，终点
     * 
     */
    protected void initRPConditions() {
		if (CldLocator.isLocationValid()) {
			HPRPPosition pStarted = new HPRPPosition();
			HPWPoint pPoint = new HPWPoint();
			sysEnv.getMapView().getCenter(0, pPoint);// 地图中心点坐标
			pStarted.setName(resources.getString(R.string.mode_m1_label_lbl_mylocation));
			pStarted.setPoint(pPoint);// 起点修改为当前位置
			setStarted(pStarted);
		}
		if ("M33".equals(hmi_gvp.fromModeName)
				|| HMIMapSurround.isPlanedRoute(sysEnv)) {//地图计算过路线
			HPRPPosition pStarted = new HPRPPosition();
			routePlanAPI.getStarted(pStarted);
			setStarted(pStarted);
			HPRPPosition pDestination = new HPRPPosition();
			routePlanAPI.getDestination(pDestination);
			setDestination(pDestination);
			HPRPPosition pPassed = new HPRPPosition();
			routePlanAPI.getPassed(0, pPassed);
			if (pPassed != null) {
				// A through point counts as set only when its X or Y is positive; a point at (0,
				// 0) is treated as no through point, and the layout stays without one.
				if (pPassed.getPoint().getX() > 0
						|| pPassed.getPoint().getY() > 0) {// 地址有效
					setPassed(pPassed);
					addPassed();
				}
			}
			// 更新路线计算条件（线路参数）
			Intent intent = getIntent();
			if (intent != null) {
				eCondition = intent.getIntExtra("condition", 0);
			}
		}
		// A start handed over by CM_Mode_Map wins over everything above, and the field is cleared
		// so it is used once.
		if (CM_Mode_Map.startPosition != null) {
			setStarted(CM_Mode_Map.startPosition);
			CM_Mode_Map.startPosition = null;
		}
		// Refreshes labels, colours and icons for whichever layout is active.
		changeStartOrDestinationOrThroughStatus();
	}
    
    /**
     * Swaps start and destination; the old start is kept in pTemp because setStarted replaces
     * startPosition first. The labels of the current layout are updated by the setters and then
     * restyled.
     */
    private void exchangeStartedAndDestination() {
    	HPRPPosition pTemp;
    	pTemp = startPosition;
    	setStarted(destinationPosition);
    	setDestination(pTemp);
    	changeStartOrDestinationOrThroughStatus();
    }
    
    /**
     * Reads common-place item 0 as home and item 1 as company into new position objects. onReEnter
     * later updates these same objects in place.
     */
    private void initHomeAndConpany(){
    	   HPOffenUsedItem home_pOffenUsed=new HPOffenUsedItem();
           hpOffenUsedAPI.getItem(0, home_pOffenUsed);
           homePosition = new HPRPPosition();
           homePosition.setName(home_pOffenUsed.getName());
           homePosition.setPoint(home_pOffenUsed.getPoint());
     
           HPOffenUsedItem company_pOffenUsed=new HPOffenUsedItem();
           hpOffenUsedAPI.getItem(1, company_pOffenUsed);
           companyPosition = new HPRPPosition();
           companyPosition.setName(company_pOffenUsed.getName());
           companyPosition.setPoint(company_pOffenUsed.getPoint());
    }
    
   /**
    * Switches to the with-through layout. An empty through position is created when none exists,
    * so its label shows the through-point tip; the no-through list loses its adapter and a new
    * with-through list is built, and throughPositon is non-null before the final refresh so the
    * with-through labels are filled.
    */
   private void addPassed() {
	   if (throughPositon == null) {
			throughPositon = new HPRPPosition();
		}
		HFLayerWidget noThrougtoSetLay = HMIModeUtils
				.findLayerById(this, WIDGET_RP_LAY_NOTHROUGHTO_SET);
		hasThrougtoSetLay = HMIModeUtils
		.findLayerById(this, WIDGET_RP_LAY_HASTHROUGHTO_SET);
		noThrougtoSetLay.setVisible(false);
		hasThrougtoSetLay.setVisible(true);
		lvNoThroughHistorys.setVisible(false);
		lvNoThroughHistorys.setAdapter(null);
		lvNoThroughHistorys.notifyDataChanged();

		// 历史地址列表
		lvHasThroughHistorys = HMIModeUtils
				.initListView(WIDGET_RP_LST_HASTHROUGH_ROUTEHISTORY, this,
						"ListBox", new TestAdapter(), null);
		lvHasThroughHistorys.setOnGroupClickListener(new GroupListClickListener());
		lvHasThroughHistorys.setOnChildClickListener(new ChildListClickListener());
		lvHasThroughHistorys.expandGroup(1);// 展开第1组
		int[] tm = { 0x001 };
		lvHasThroughHistorys.setMaskCollapseGroups(tm);
		
		lvHasThroughHistorys.setVisible(true);
		lvHasThroughHistorys.notifyDataChanged();
	    changeStartOrDestinationOrThroughStatus();//起点，经过点，终点显示样式
    }
   
   /**
    * Returns to the layout without a through point; nothing happens when there is none. The
    * with-through list loses its adapter, a fresh no-through list is built, and throughPositon is
    * cleared before the no-through labels are written.
    */
   private void detelePassed(){
	   if (throughPositon != null) {
			HFLayerWidget noThrougtoSetLay = HMIModeUtils
					.findLayerById(this, WIDGET_RP_LAY_NOTHROUGHTO_SET);
			HFLayerWidget hasThrougtoSetLay = HMIModeUtils
			.findLayerById(this, WIDGET_RP_LAY_HASTHROUGHTO_SET);
			noThrougtoSetLay.setVisible(true);
			hasThrougtoSetLay.setVisible(false);
			
			lvHasThroughHistorys.setVisible(false);
			lvHasThroughHistorys.setAdapter(null);
			lvHasThroughHistorys.notifyDataChanged();
			
			// 历史地址列表
			lvNoThroughHistorys = HMIModeUtils
					.initListView(WIDGET_RP_LST_NOTHROUGH_ROUTEHISTORY, this,
							"ListBox_", new TestAdapter(), null);
			lvNoThroughHistorys.setOnGroupClickListener(new GroupListClickListener());
			lvNoThroughHistorys.setOnChildClickListener(new ChildListClickListener());
			lvNoThroughHistorys.expandGroup(2);// 展开第二组
			int[] tm = { 0x001 };
			lvNoThroughHistorys.setMaskCollapseGroups(tm);
			lvNoThroughHistorys.setVisible(true);
			lvNoThroughHistorys.notifyDataChanged();
			
			throughPositon = null;
			HFLabelWidget noThroughStarted=(HFLabelWidget)HMIModeUtils.findWidgetById(this, WIDGET_RP_LAL_NOTHROUGH_STARTED);
			HFLabelWidget noThroughDestination=(HFLabelWidget)HMIModeUtils.findWidgetById(this, WIDGET_RP_LAL_NOTHROUGH_FINISHED);
            // Shows the prompt text when the point is unset, otherwise the point's name.
            noThroughStarted.setText(startPosition == null ? resources.getString(R.string.mode_m1_label_tips_started): startPosition.getName());
            noThroughDestination.setText(destinationPosition == null ? resources.getString(R.string.mode_m1_label_tips_destination): destinationPosition.getName());
		}
   }
   
    /**
     * Entry point for planning. operateType 2 first checks the labels and stops if one is missing.
     * A selectWay of 0 or more plans at once with that condition; -1 from M33 uses eCondition or
     * the current choice. Otherwise, when isCalculationPathValue is true the current choice is
     * used with home, company or normal planning, else dialog 0 asks for a condition and
     * onDialogItemClick finishes the job.
     */
    protected void planRoute(int operateType,int selectWay) {
		// Syncs the cloud destination data before any route is started.
		CldCloudDestination.getInstance().sync();
		if (operateType == 2) {
			if (isPlanedEmpty()) {
				return;
			} else if (selectWay > -1) {
				normalPlan(selectWay);
				return;
			} else if (selectWay == -1
					&& hmi_gvp.fromModeName.equals("M33")) {
				if (eCondition <= 0) {
					eCondition = HMIMapSurround.getCurrentSelectRouteWays();
				}
				normalPlan(eCondition);
				return;
			}
		}
		if (initializationBeansKey.isCalculationPathValue()) {
			int cond = HMIMapSurround.getCurrentSelectRouteWays();
			switch (operateType) {
			case 0:
				toHome(cond);
				break;
			case 1:
				toCompany(cond);
				break;
			case 2:
				normalPlan(cond);
				break;
			default:
				break;
			}
		} else {
			CldCustomDialogUtil.showDialog(getContext(), 0, this);
		}
	}
    
    
    /**
     * Stores the start and writes its name, or the prompt for null, to the start label of the
     * layout chosen by throughPositon at call time; calling it before addPassed therefore writes
     * to the no-through label.
     */
    private void setStarted(HPRPPosition pStarted) {
		startPosition = pStarted;
		
		HFLabelWidget btnStarted = (HFLabelWidget) HMIModeUtils.findWidgetById(this,
				(throughPositon == null ? WIDGET_RP_LAL_NOTHROUGH_STARTED
						: WIDGET_RP_LAL_HASTHROUGH_STARTED));
		if(btnStarted!=null){
		    btnStarted.setText(startPosition == null ? resources.getString(R.string.mode_m1_label_tips_started) : startPosition.getName());
		}
	}

	/**
	 * Only stores the point; callers refresh the label afterwards through
	 * changeStartOrDestinationOrThroughStatus or by writing it directly.
	 */
	private void setPassed(HPRPPosition pPassed) {
		throughPositon = pPassed;
	}

	/**
	 * Same pattern as setStarted, for the destination label of the current layout.
	 */
	private void setDestination(HPRPPosition pDestination) {
		destinationPosition = pDestination;
		HFLabelWidget btnDest = (HFLabelWidget) HMIModeUtils.findWidgetById(this,
				(throughPositon == null ? WIDGET_RP_LAL_NOTHROUGH_FINISHED
						: WIDGET_RP_LAL_HASTHROUGH_FINISHED));
		if(btnDest!=null){
		    btnDest.setText(destinationPosition == null ? resources.getString(R.string.mode_m1_label_tips_destination) : destinationPosition.getName());
		}
	}
    
    /**
     * Wraps a name in parentheses, so "Home" becomes "(Home)".
     */
    private String formateHomeOrCompany(String str){
    	return "("+ str +")";
    }

    
    /**
     * Plans from the map centre as "my location" to the home place with no through point. The
     * destination field is set to the homePosition object itself, which is why
     * ChildListClickListener replaces it rather than changing it in place.
     */
    private void toHome(int nCondition) {
		HPRPPosition mStartPosition = new HPRPPosition();
		HPWPoint startwPoint = new HPWPoint();
		sysEnv.getMapView().getCenter(0, startwPoint); // 地图中心点坐标
		mStartPosition.setName(resources.getString(R.string.mode_m1_label_lbl_mylocation));
		mStartPosition.setPoint(startwPoint); // 起点修改为当前位置
		setStarted(mStartPosition);
		setDestination(homePosition);
		CldRouteUtil.calcRoute(this, mStartPosition, null, homePosition,
				nCondition, 3);
	}
    
	/**
	 * Same as toHome, with companyPosition as the destination.
	 */
	private void toCompany(int nCondition) {
		HPRPPosition mStartPosition = new HPRPPosition();
		HPWPoint startwPoint = new HPWPoint();
		sysEnv.getMapView().getCenter(0, startwPoint); // 地图中心点坐标
		mStartPosition.setName(resources.getString(R.string.mode_m1_label_lbl_mylocation));
		mStartPosition.setPoint(startwPoint); // 起点修改为当前位置
		setStarted(mStartPosition);
		setDestination(companyPosition);
		CldRouteUtil.calcRoute(this, mStartPosition, null, companyPosition,
				nCondition, 3);
	}
    
    /**
     * 普通模式导航
     * 
     * @param nCondition
     */
    private void normalPlan(int nCondition) {
		CldRouteUtil.calcRoute(this, startPosition, throughPositon,
				destinationPosition, nCondition, 3);
    }
    
    /**
     * Checks the label text rather than the fields: a label that is empty or still shows its
     * prompt counts as missing. Start is checked first, then destination, then the through point;
     * only the first gap is reported through a message to the current mode. For example, a set
     * start and a destination label showing the prompt send MSG_ID_MODE_NONEDESTINATION and return
     * true without checking the through point.
     */
    private boolean isPlanedEmpty(){
    	boolean isMissing = false;
    	String started ;
    	if(throughPositon == null){
    	 started = ((HFLabelWidget)baseWidgets[0]).getText().toString();
    	}else{
    	 started = ((HFLabelWidget)baseWidgets[2]).getText().toString();	
    	}
    	if(TextUtils.isEmpty(started) || started.equals(resources.getString(R.string.mode_m1_label_tips_started))){
    		HFModesManager.getCurrentMode().sendEmptyMessage(MSG_ID_MODE_NONESTARTED);
    		isMissing = true;
    	}else{
    		String destination;
    		if(throughPositon == null){
    			destination = ((HFLabelWidget)baseWidgets[1]).getText().toString();
    		}else{
    			destination = ((HFLabelWidget)baseWidgets[4]).getText().toString();
    		}
    		if(TextUtils.isEmpty(destination) || destination.equals(resources.getString(R.string.mode_m1_label_tips_destination))){
    			HFModesManager.getCurrentMode().sendEmptyMessage(MSG_ID_MODE_NONEDESTINATION);
    			isMissing = true;
    		}else if(throughPositon != null){
    			String passed = ((HFLabelWidget)baseWidgets[3]).getText().toString();
    			if(TextUtils.isEmpty(passed) || passed.equals(resources.getString(R.string.mode_m1_label_tips_passed))){
    				HFModesManager.getCurrentMode().sendEmptyMessage(MSG_ID_MODE_NONEPASSED);
    				isMissing = true;
    			}
    		}
    		
    		
    	}
    	return isMissing;
    }
   
    /**
     * Runs when this screen comes back to the front after another mode closes; it refreshes lists
     * and labels and applies any point picked in that mode. Returns false.
     */
    @Override
	protected boolean onReEnter() {
		hmi_gvp.position   = -1;
		hmi_gvp.routePlanCondition = 1;			 
		HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE = 30;
		// Tasks 4 and 5 mean CM_Mode_M2 was opened to set home or company, so both are reloaded
		// into the existing objects and saved; a destination that is one of those objects sees the
		// new values too.
		if(mTaskId == 4 || mTaskId == 5){
		   HPOffenUsedItem home_offenUsed=new HPOffenUsedItem();
		   hpOffenUsedAPI.getItem(0, home_offenUsed);
		   homePosition.setName(home_offenUsed.getName());
		   homePosition.setPoint(home_offenUsed.getPoint());
		   
		   HPOffenUsedItem company_offenUsed=new HPOffenUsedItem();
		   hpOffenUsedAPI.getItem(1, company_offenUsed);
		   companyPosition.setName(company_offenUsed.getName());
		   companyPosition.setPoint(company_offenUsed.getPoint());
		   
		   hpOffenUsedAPI.save();
		}
		changeStartOrDestinationOrThroughStatus();
		// The history is replaced only when the new list is non-empty.
		if(CldCloudDestination.getInstance().getDesitinationHistoryList().size()>0){
		    historys = CldCloudDestination.getInstance().getDesitinationHistoryList(); //获取历史列表
		}
        if (throughPositon == null) {
			lvNoThroughHistorys.notifyDataChanged();
			lvNoThroughHistorys.expandGroup(-1);
		} else {
			if (lvHasThroughHistorys != null) {
				lvHasThroughHistorys.notifyDataChanged();
				lvHasThroughHistorys.expandGroup(-1);
			}
		}
        displayAchieveRoute(true);
		// A picked point is waiting; setSelectedPlace applies it to the slot named by mTaskId.
		if(hmi_gvp.currentRPPosition != null){
		    setSelectedPlace(hmi_gvp, mTaskId);	
		}
		return false;
	}
	
    /**
     * Clears the pending task so the next visit starts without one, and puts back the action id
     * saved in initControls.
     */
    @Override
	protected boolean onClose() {
		mTaskId = -1;
		HMIMODEACTIONId.ACTION_CURRENT_FROMMODE = lastActionId;//恢复回显动作id
		return super.onClose();
	}
	
    /**
     * 获取当前选择的点,替换原有设置
     * @param hmiGvp
     * @param nTaskid
     */
	private void setSelectedPlace(HMIModeUtils.HMIGlobalVars hmiGvp, int nTaskid){
		// Switches on the static mTaskId. Each case copies the picked point into a new position,
		// using the "on map" text when the picked name is empty, stores it, restyles the label and
		// icon of the current layout, and resets mTaskId to -1.
		switch(mTaskId) {   
        case 1:{  	
    		HPRPPosition pStarted = new HPRPPosition();
    		String name=hmiGvp.currentRPPosition.getName();
    		if(TextUtils.isEmpty(name)){
    			name=resources.getString(R.string.mode_m1_label_lbl_onmap);
    		}
    		pStarted.setName(name);
    		pStarted.setPoint(hmiGvp.currentRPPosition.getPoint());
		    setStarted(pStarted);
		    HFLabelWidget btnStar;
		    if(throughPositon == null){
			    btnStar = (HFLabelWidget)HMIModeUtils.findWidgetById(this, WIDGET_RP_LAL_NOTHROUGH_STARTED);
			    ((TextView)btnStar.getObject()).setTextColor(getActivity().getResources().getColor(R.color.c_00a11f));
			    HMIModeUtils.setWidgetDrawable((HFImageWidget) HMIModeUtils.findWidgetByName(this, "imginput"), 43850);
			    
			}else{
				btnStar = (HFLabelWidget)HMIModeUtils.findWidgetById(this, WIDGET_RP_LAL_HASTHROUGH_STARTED);
				((TextView)btnStar.getObject()).setTextColor(getActivity().getResources().getColor(R.color.c_00a11f));
				HMIModeUtils.setWidgetDrawable((HFImageWidget) HMIModeUtils.findWidgetByName(this, "imgMyLocation"), 43850);
			}
		    if(btnStar!=null)
		     btnStar.setText(startPosition.getName());
		    mTaskId = -1;
        }
        break;
        case 2:{
    		HPRPPosition pDestinationPosition = new HPRPPosition();
    		String pName=hmiGvp.currentRPPosition.getName();
    		if(TextUtils.isEmpty(pName)){
    			pName=resources.getString(R.string.mode_m1_label_lbl_onmap);
    		}
    	    pDestinationPosition.setName(pName);
    	    pDestinationPosition.setPoint(hmiGvp.currentRPPosition.getPoint());
    	    setDestination(pDestinationPosition) ;
    	    HFLabelWidget btnDest;
    	    if(throughPositon == null){
			    btnDest = (HFLabelWidget)HMIModeUtils.findWidgetById(this, WIDGET_RP_LAL_NOTHROUGH_FINISHED);
			    ((TextView)btnDest.getObject()).setTextColor(getActivity().getResources().getColor(R.color.c_00a11f));
			    HMIModeUtils.setWidgetDrawable((HFImageWidget) HMIModeUtils.findWidgetByName(this, "imgMyLocation_O"), 43890);
			}else{
				btnDest = (HFLabelWidget)HMIModeUtils.findWidgetById(this, WIDGET_RP_LAL_HASTHROUGH_FINISHED);
				((TextView)btnDest.getObject()).setTextColor(getActivity().getResources().getColor(R.color.c_00a11f));
				HMIModeUtils.setWidgetDrawable((HFImageWidget) HMIModeUtils.findWidgetByName(this, "imgMyLocation__"), 43890);
			}
		    if(btnDest!=null)
		    btnDest.setText(pDestinationPosition.getName());
		    mTaskId = -1;
        }
        break; 
        
        case 3:{
    		HPRPPosition pPassedPosition = new HPRPPosition();
    		String pName=hmiGvp.currentRPPosition.getName();
    		if(TextUtils.isEmpty(pName)){
    			pName=resources.getString(R.string.mode_m1_label_lbl_onmap);
    		}
    		pPassedPosition.setName(pName);
    		pPassedPosition.setPoint(hmiGvp.currentRPPosition.getPoint());
		    setPassed(pPassedPosition);
		    // The through label exists only in the with-through layer, so this case is meant to
		    // run after addPassed; its text is passed through NaviAppUtil.getPoiName.
		    HFLabelWidget btnPassed =(HFLabelWidget)HMIModeUtils.findWidgetById(this, WIDGET_RP_LAL_HASTHROUGH_THROUGHTO);
		    if(btnPassed!=null){
		    btnPassed.setText(NaviAppUtil.getPoiName(throughPositon.getName()));
		    ((TextView)btnPassed.getObject()).setTextColor(getActivity().getResources().getColor(R.color.c_3b8acc));
		    HMIModeUtils.setWidgetDrawable((HFImageWidget) HMIModeUtils.findWidgetByName(this, "imgMyLocation_"), 43870);
		    }
		    mTaskId = -1;
		    }
        break; 
        
        }
		
		// currentRPPosition is cleared after use, so the next onReEnter does not apply the same
		// point again.
		displayAchieveRoute(true);
		hmiGvp.currentRPPosition = null;
    }
    
    	
    /**
     * 对话框按钮事件
     */
    @Override
	public void onDialogItemClick(int which, int nButtonId) {
		// Switches on the dialog id given to showDialog. 0 is the condition dialog from planRoute,
		// 1 and 2 are the more-actions dialogs without and with a through point, 17 clears
		// history, 27 and 28 choose where a point comes from.
		switch (which) {
		   case 0:
			// Any button other than 4 is turned into a route condition and planned by the
			// operateType stored before the dialog opened.
			if (nButtonId != 4) {
				int nCondition = HMIMapSurround.getClickRoutePlanContion(nButtonId);
			    if (operateType == 0 ) {
					toHome(nCondition);
				} else if (operateType == 1) {
					toCompany(nCondition);
				} else {
					normalPlan(nCondition);
				}
		    }
		    break;
		    case 1: {
			    if (nButtonId == 0) {
				    exchangeStartedAndDestination();
    		    }else if(nButtonId == 1){
			  	    addPassed();
    		    }
		    }
		    break;
		    case 2: {
			    if (nButtonId == 0) {
				    exchangeStartedAndDestination();
    		    }else if(nButtonId == 1){
			  	    detelePassed();
    		    }
		    }
		    break;
		case 17:
			// Clears the local list and the cloud history, syncs, and rebuilds the controls so the
			// list redraws with no history group.
			if (nButtonId == 0) {
				try {
					historys.clear();
					CldCloudDestination.getInstance().clearHistorys();
					CldCloudDestination.getInstance()
							.getDesitinationHistoryList();
					CldCloudDestination.getInstance().sync();
					initControls();
				} catch (Exception e) {
				}
			}
			break;
		case 27:
			if (nButtonId == 0) {//我的位置
				// Uses the map centre as "my location" at once and applies it through
				// setSelectedPlace with the mTaskId set by the choose button; without a valid fix
				// only a toast is shown.
				if (CldLocator.isLocationValid()) {
					HPRPPosition pStarted = new HPRPPosition();
					HPWPoint pPoint = new HPWPoint();
					sysEnv.getMapView().getCenter(0, pPoint);// 地图中心点坐标
					pStarted.setName(resources.getString(R.string.mode_m1_label_lbl_mylocation));
					pStarted.setPoint(pPoint);// 起点修改为当前位置
					hmi_gvp.currentRPPosition = pStarted;
					setSelectedPlace(hmi_gvp, mTaskId);
				} else {
					Toast.makeText(getContext(), resources.getString(R.string.mode_m1_toast_tips_nopostion), Toast.LENGTH_SHORT).show();
				}
			} else if (nButtonId == 1) {//地图选点
				Intent intent =new Intent(getActivity(),CldModeB3.class);
				// Clears the shared pick position and index before opening the map-pick mode; the
				// result comes back through onReEnter.
				hmi_gvp.position = -1;	
				hmi_gvp.currentPosition.setX(0);
				hmi_gvp.currentPosition.setY(0);
				HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE = 45;
				HFModesManager.createMode(intent,0);//跳转到地图选点
			} else if (nButtonId == 2) { //收藏夹
				// The favourites mode opens only when the address book has entries; otherwise a
				// toast is shown.
				if(isHaveCollectedPoi()){
			        HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE = 46;//跳转到收藏夹
			        HFModesManager.createMode(CM_Mode_M13.class,0);
				}else{
					Toast.makeText(getContext(), resources.getString(R.string.mode_m1_toast_tips_nopoi_saved), Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case 28:
			// Same as dialog 27 without the "my location" button; button 0 is map pick and button
			// 1 favourites.
			if (nButtonId == 0) {//地图选点
				Intent intent =new Intent(getActivity(),CldModeB3.class);
				hmi_gvp.position = -1;	
				hmi_gvp.currentPosition.setX(0);
				hmi_gvp.currentPosition.setY(0);
				HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE = 45;
				HFModesManager.createMode(intent,0);//跳转到地图选点
			} else if (nButtonId == 1) { //收藏夹
				if(isHaveCollectedPoi()){
			        HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE = 46;//跳转到收藏夹
			        HFModesManager.createMode(CM_Mode_M13.class,0);
				}else{
					Toast.makeText(getContext(), resources.getString(R.string.mode_m1_toast_tips_nopoi_saved), Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
	}
    
	/**
     * 手动获取消息(获取按键)
     */
	@Override
	protected boolean onMessageProc(HPWidgetEventArgument eventArgs) {
    	// Handles only the back key on key-up. With no progress shown it leaves this mode; while a
    	// route is being calculated it cancels the calculation and stays. Any other case returns
    	// false so the event is handled elsewhere.
    	if(eventArgs.getEventType() == HPWidgetEventType.eWidgetEventType_Key){
    		HPWidgetKeyArgument pKeyArgs = eventArgs.getKeyEventArgs();
    		int keyCode = pKeyArgs.getKeyCode();
    		if(keyCode == KeyEvent.KEYCODE_BACK && (eventArgs.getEventSubtype()==HPWidgetKeyEvent.eWidgetKeyEvent_Up)){
    			if(!HFModesManager.isShowingProgress() ){
    				HFModesManager.returnMode();
    				return true;
    			}else if(HMIMapSurround.isPlaningRoute()) {
    				 HPRoutePlanAPI pRpApi = sysEnv.getRoutePlanAPI(); 
    				 pRpApi.cancelRouteCalc();
    				 return true;
    			}
    		}
    	}
    	return false;
    }
    
   /*是否收藏*/
    private boolean isHaveCollectedPoi() {
		// Counts address-book entries with search(-1, "", 0, null); more than zero means at least
		// one saved place.
		int retCnt=sysEnv.getAddrBookAPI().search(-1, "", 0, null);
		boolean isHave=false;
		if(retCnt>0) {
			isHave=true;
		}else {
			isHave=false;
		}
		return isHave;
	}
    
    /**
     * 设置路线规划按钮样式
     */
    private void displayAchieveRoute(boolean show){
	    HFButtonWidget btnRefect = (HFButtonWidget)HMIModeUtils.findWidgetByName(this, "btnRefect");
	    HFImageWidget Image1 =(HFImageWidget)HMIModeUtils.findWidgetByName(this, "imglines2");
	    if(startPosition!=null&&destinationPosition!=null){
	   	    btnRefect.setNormalColor(getActivity().getResources().getColor(R.color.white));
	   	    btnRefect.setStateDrawable(1, getResources().getColor(R.color.c_1DBC3C),
	   			    1,getResources().getColor(R.color.c_00a11f), 
	   			    1, getResources().getColor(R.color.c_00a11f), 
	   			    1,getResources().getColor(R.color.c_00a11f));
           if(Image1!=null)
             Image1.setVisible(true);
	    }else{
	    	  btnRefect.setNormalColor(getActivity().getResources().getColor(R.color.c_949494));
		      btnRefect.setStateDrawable(1, getResources().getColor(R.color.c_C9C9C9),
				   1,getResources().getColor(R.color.c_00a11f), 
				   1, getResources().getColor(R.color.c_00a11f), 
				   1,getResources().getColor(R.color.c_00a11f));
             if(Image1!=null)
    	         Image1.setVisible(false);
    	    }
	    
	    if (btnRefect != null) {// 按钮样式
			btnRefect.setClickColor(getActivity().getResources().getColor(
					R.color.white));// 设置按钮被点击后的颜色
			// When show is true the button slides in from one button-width to the left over 500
			// ms; a 200-wide button moves from x = -200 to 0.
			if (show) {
				btnRefect.startTranslateAnimation(-btnRefect.getBound()
						.getWidth(), 0, 0, 0, 500L,
						null, null);// 平移
			}
		}
    }  
    
    /**
     * 改变起点、经过点和终点状态
     */
    private void changeStartOrDestinationOrThroughStatus() {
		if (throughPositon != null) {// 经过点
			HFLabelWidget hasThroughStarted = (HFLabelWidget) HMIModeUtils
					.findWidgetById(this, WIDGET_RP_LAL_HASTHROUGH_STARTED);
			HFLabelWidget hasThroughPasssed = (HFLabelWidget) HMIModeUtils
					.findWidgetById(this, WIDGET_RP_LAL_HASTHROUGH_THROUGHTO);
			HFLabelWidget hasThroughDestination = (HFLabelWidget) HMIModeUtils
					.findWidgetById(this, WIDGET_RP_LAL_HASTHROUGH_FINISHED);

            hasThroughStarted.setText(startPosition == null ? resources.getString(R.string.mode_m1_label_tips_started) : startPosition.getName());
            ((TextView) hasThroughStarted.getObject()).setTextColor(resources.getColor(startPosition == null ? R.color.mode_m1_gray: R.color.c_00a11f));
	    	HFImageWidget imgMyLocation=(HFImageWidget)HMIModeUtils.findWidgetByName(this, "imgMyLocation");
	    	if(startPosition == null){
	    	    HMIModeUtils.setWidgetDrawable(imgMyLocation, 43860);
	    	}else{
	    	    HMIModeUtils.setWidgetDrawable(imgMyLocation, 43850);
	    	}
	    	

			// A null through name shows the prompt; the blue colour and set icon need a non-empty
			// name, so an empty name shows blank text in grey.
			hasThroughPasssed
					.setText(throughPositon.getName()== null ? resources
							.getString(R.string.mode_m1_label_tips_passed)
							: throughPositon.getName());
			HFImageWidget imgMyLocation_=(HFImageWidget)HMIModeUtils.findWidgetByName(this, "imgMyLocation_");
		    if(throughPositon.getName()!=null&&throughPositon.getName().length()>0) {
		    	((TextView) hasThroughPasssed.getObject()).setTextColor(getActivity().getResources().getColor(R.color.c_3b8acc));
	    	    HMIModeUtils.setWidgetDrawable(imgMyLocation_, 43870);
	        }else{
	    		((TextView) hasThroughPasssed.getObject()).setTextColor(getActivity().getResources().getColor(R.color.mode_m1_gray));
	    		HMIModeUtils.setWidgetDrawable(imgMyLocation_, 43880);
	    	}

			hasThroughDestination.setText(destinationPosition == null ? resources.getString(R.string.mode_m1_label_tips_destination): destinationPosition.getName());	 
			((TextView) hasThroughDestination.getObject()).setTextColor(resources.getColor(destinationPosition == null ? R.color.mode_m1_gray: R.color.c_00a11f));
			HFImageWidget  imgMyLocation__=(HFImageWidget)HMIModeUtils.findWidgetByName(this, "imgMyLocation__");
			if(destinationPosition != null){
				HMIModeUtils.setWidgetDrawable(imgMyLocation__, 43890);
			}else{
				HMIModeUtils.setWidgetDrawable(imgMyLocation__, 43900);
			}

		} else {
			// In the no-through layout a start with an empty name is shown as "my location".
			HFLabelWidget btnStarted =(HFLabelWidget)HMIModeUtils.findWidgetById(this, WIDGET_RP_LAL_NOTHROUGH_STARTED);
            if(startPosition != null){
            	 if(btnStarted!=null){
                 btnStarted.setText(TextUtils.isEmpty(startPosition.getName()) 
        			  ? resources.getString(R.string.mode_m1_label_lbl_mylocation) : startPosition.getName());   //字体显示
                 ((TextView)btnStarted.getObject()).setTextColor(getActivity().getResources().getColor(R.color.c_00a11f));
                 }
			    HMIModeUtils.setWidgetDrawable((HFImageWidget) HMIModeUtils.findWidgetByName(this, "imginput"), 43850);
            }else{
            	if(btnStarted!=null){
                ((TextView) btnStarted.getObject()).setTextColor(getActivity().getResources().getColor(R.color.mode_m1_gray));
            	}
                HMIModeUtils.setWidgetDrawable((HFImageWidget) HMIModeUtils.findWidgetByName(this, "imginput"), 43860);
                Toast.makeText(getContext(), resources.getString(R.string.mode_m1_toast_tips_nopostion), Toast.LENGTH_SHORT).show();
            }
            if(destinationPosition != null){
    			HFLabelWidget btnDestination = (HFLabelWidget)HMIModeUtils.findWidgetById(this, WIDGET_RP_LAL_NOTHROUGH_FINISHED);
    			if(btnDestination!=null){
    			 btnDestination.setText(destinationPosition.getName());
    			 ((TextView) btnDestination.getObject()).setTextColor(getActivity().getResources().getColor(R.color.c_00a11f));
    		    }
                HMIModeUtils.setWidgetDrawable((HFImageWidget) HMIModeUtils.findWidgetByName(this, "imgMyLocation_O"), 43890);
            }else{
        		 HFLabelWidget btnDestination = (HFLabelWidget)HMIModeUtils.findWidgetById(this, WIDGET_RP_LAL_NOTHROUGH_FINISHED);
        		 if(btnDestination!=null){
                 ((TextView) btnDestination.getObject()).setTextColor(getActivity().getResources().getColor(R.color.mode_m1_gray));
        		 }
                HMIModeUtils.setWidgetDrawable((HFImageWidget) HMIModeUtils.findWidgetByName(this, "imgMyLocation_O"), 43900);
            }
		}
	}
      /**
       * 历史目的地
       */
   private class GroupListClickListener implements HFOnListGroupClickInterface{
		@Override
		public void OnClick(HFBaseWidget parent, HFLayerWidget groupLayer,
				int groupIndex) {
			if(groupIndex == 2){
				CldCustomDialogUtil.showDialog(getContext(), 17, CM_Mode_M1.this);
			}
		}
   }
    
    /**
     *历史目的地(未设置经过点)
     * 
     */
    private class ChildListClickListener implements HFOnListChildClickInterface {
		/**
		 * Tapping a history entry makes the map centre the start and the entry the destination,
		 * drops any through point and plans at once. The existing start and destination objects
		 * are changed in place when present, not replaced, unless the destination is the home or
		 * company object.
		 */
		@Override
		public void OnClick(HFBaseWidget parent, HFLayerWidget groupLayer,
				int groupIndex, int childIndex) {
			HPWPoint	sPoint = new HPWPoint();	
			HPSysEnv sysEnv=NaviAppCtx.getHPSysEnv();
			// The centre point from HMISearchUtils replaces the new point created above.
			sPoint = HMISearchUtils.getCenterWPoint(sysEnv);
			if(startPosition == null){
			 startPosition = new HPRPPosition();
			}
		    startPosition.setPoint(sPoint);
		    startPosition.setName(NaviAppUtil.getString(R.string.mode_m1_label_lbl_mylocation));
		    HPWPoint point = historys.get(childIndex).getPoint();
		    // Existing start and destination objects are reused, but home and company are replaced
		    // so editing them here does not change the stored common places.
		    if(destinationPosition == null || destinationPosition == homePosition || destinationPosition == companyPosition){
			   destinationPosition = new HPRPPosition();
			}
		    destinationPosition.setPoint(point);
		    destinationPosition.setName(historys.get(childIndex).getName());
		    // Drops any through point and switches to the no-through layout before the labels are
		    // written, so the first branch below is the one normally taken.
		    detelePassed();
		    if(throughPositon == null){
			    ((HFLabelWidget)baseWidgets[0]).setText(startPosition.getName());
			    ((HFLabelWidget)baseWidgets[1]).setText(destinationPosition.getName());
		    }else{
			    ((HFLabelWidget)baseWidgets[2]).setText(startPosition.getName());
			    ((HFLabelWidget)baseWidgets[3]).setText(throughPositon.getName());
			    ((HFLabelWidget)baseWidgets[4]).setText(destinationPosition.getName());
		    }
		    operateType = 2;
			point.setX(historys.get(childIndex).getPoint().getX());
			point.setY(historys.get(childIndex).getPoint().getY());
	        changeStartOrDestinationOrThroughStatus();
	        // The route condition comes from the history item's type, and planRoute(2, condition)
	        // validates the labels before planning with it when it is 0 or more.
	        int condition = HMIMapSurround.getClickRoutePlanContion(historys.get(childIndex).getType());
	        CldCloudDestination.getInstance().clearDestination();
	        planRoute(operateType, condition);
		}
   }
    
    
    /**
     * Three groups when history exists, two otherwise: group 0 holds home, company and favourites
     * buttons, group 1 the history entries, and group 2 a footer that opens the clear-history
     * dialog when clicked.
     */
    private class TestAdapter implements HFExpandableAdapterWidget{
		@Override
		public int getGroupCount() {
			if(historys!=null&&historys.size()>0){
			    return historys!=null&&historys.size()>0 ? 3: 2;
			}else{
				return 2;	
			}
		}

		@Override
		public int getChildCount(int groupIndex) {
		    // Only group 1 has children, one per history entry.
		    if( groupIndex == 1 ){ //前往目的地
		    	 return historys.size();
		    }
			return 0;
		}

		/**
		 * 子视图
		 */
		@Override
		public View getChildData(int groupIndex, int childIndex, View v) {
			HFLayerWidget layer = (HFLayerWidget) v;
			layer.setBackgroundResource(R.drawable.offlinemap_item_selector);
			SimpleDateFormat format1 = new SimpleDateFormat(
					"yyyyMMddHHmmss");
			if (groupIndex == 1) {
				HFLabelWidget historyLal = (HFLabelWidget) layer
				       .findWidgetByName(throughPositon == null ? "lblRecordAddress_": "lblRecordAddress");			
				HFLabelWidget timeLbl = (HFLabelWidget) layer
						.findWidgetByName(throughPositon == null ? "lblRecordTime_": "lblRecordTime");   //时间
				HFLabelWidget fromLbl = (HFLabelWidget) layer
						.findWidgetByName(throughPositon == null ? "lblFromKfriends": "lblFromKfriends_");   //来源
                HFLabelWidget kcodeLbl=  (HFLabelWidget) layer
						.findWidgetByName(throughPositon == null ? "lblKyards"       //K码
								: "lblKyards_");
				HFImageWidget image = (HFImageWidget) layer.findWidgetByName(throughPositon == null ? "imgRecord_": "imgRecord");
				if(historyLal == null || timeLbl == null || fromLbl == null || kcodeLbl ==null){
					return v;
				}
				
				((TextView)historyLal.getObject()).setMaxLines(2); // 设置行数
				((TextView)historyLal.getObject()).setEllipsize(TextUtils.TruncateAt.valueOf("END"));
				if(historys!=null&&historys.get(childIndex)!=null){
				if(!TextUtils.isEmpty(historys.get(childIndex).getName())){    //地点名称
		             historyLal.setText(historys.get(childIndex).getName());
				}
				if(!TextUtils.isEmpty(historys.get(childIndex).getWsSourceName())){ //来自
					fromLbl.setText(historys.get(childIndex).getWsSourceName());
				}
				if(historys.get(childIndex).getPoint()!=null){  //K码获取
				    // The converted code is shown in three groups of three characters, so
				    // "123456789" becomes "K码: 123 456 789"; the code needs at least nine
				    // characters for the substrings.
				    String kcode = CldConvert.cld2Kcode(getSysEnv(), historys.get(childIndex).getPoint());
				    String code_=kcode.substring(0, 3)+" "+kcode.substring(3, 6)+" "+kcode.substring(6, 9);
				    kcodeLbl.setText("K码: "+code_);
				}
				try {
					// The stored time is parsed as yyyyMMddHHmmss and shown by
					// CldModeC3.formatDisplayTime; a text that does not parse leaves the time
					// label unchanged.
					if(!TextUtils.isEmpty(historys.get(childIndex).getsLocalModifyDateTime())){      //时间显示
					    timeLbl.setText(CldModeC3.formatDisplayTime(format1.parse(historys.get(childIndex).getsLocalModifyDateTime()).getTime()));
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// The source type picks the row icon and source text: type 1 clears the source
				// label, types 2 and 4 show the cloud text, type 3 shows the friend text followed
				// by the source name; other types keep what was set above.
				switch (historys.get(childIndex).getSourceType()) {  //来源标记
                    case 1:
							fromLbl.setText("");
							break;
			        case 2:
			                Drawable	draw1=new HFDynamicDrawable(null,41200, false,null);
			                image.setImageDrawable(draw1);
						    fromLbl.setText("来自我的云端");
						    break;
					case 3:
							Drawable draw=new HFDynamicDrawable(null,41190, false,null);
							image.setImageDrawable(draw);
						    fromLbl.setText("来自K友"+historys.get(childIndex).getWsSourceName());
						    break;
					case 4:
							Drawable draw2=new HFDynamicDrawable(null,41210, false,null);
							image.setImageDrawable(draw2);
						    fromLbl.setText("来自我的云端");
						    break;
			        default:
							 break;  
					 } 
				} 
				
			} else {
				// No child view is given for groups other than 1.
				v = null;
			}

			return v;
		}

		@Override
		public View getGroupData(int groupIndex, View v) {
			HFLayerWidget layer = (HFLayerWidget) v;
			if(layer != null){
				layer.setVisible(true);
				if (groupIndex == 0) {//添加家和添加公司
					// The with-through layer's visibility picks the widget set: names ending in 1
					// belong to the with-through list, names ending in 2 to the list without a
					// through point.
					if(hasThrougtoSetLay.getVisible()){
						HFImageWidget imgMycollect1 = (HFImageWidget)layer.findWidgetByName("imgMycollection1");
						int height1 = 0;
						if(imgMycollect1!=null){
						    HFWidgetBound Mycollectbd1 = imgMycollect1.getBound();
					        height1 = Mycollectbd1.getTop();
						}
					    //家1
				        HFButtonWidget gohmoe= (HFButtonWidget) layer.findWidgetByName("btnGohome1");
				        Button gohmoe_e=(Button)gohmoe.getObject();
				        //公司1
				        HFButtonWidget goconpany= (HFButtonWidget) layer.findWidgetByName("btnGocompany1");
				        Button goconpany_e=(Button)goconpany.getObject();
				        //收藏夹
				        HFButtonWidget collectpoi= (HFButtonWidget) layer.findWidgetByName("btnMycollection1");
				        Button collectpoi_e=(Button)collectpoi.getObject();
				        gohmoe_e.setOnClickListener(new MyListener(1));
				        goconpany_e.setOnClickListener(new MyListener(2));
				        collectpoi_e.setOnClickListener(new MyListener(3));
				        
				        HFLabelWidget lblSet1 = (HFLabelWidget)layer.findWidgetByName("lblSet1");
					    HFLabelWidget lblSet2 = (HFLabelWidget)layer.findWidgetByName("lblSet2");
					    // When home is set, its icon is moved to the top of the favourites icon
					    // and shifted 40 to the right, its label 55 to the right, and the "set"
					    // hint is hidden; company below is handled the same way.
					    if(!TextUtils.isEmpty(homePosition.getName())){
					        HFImageWidget imgGohome2 =(HFImageWidget)HMIModeUtils.findWidgetByName(layer, "imgGohome1");
					        HFWidgetBound imgboubd = imgGohome2.getBound();
					        imgboubd.setTop(height1);
					        imgboubd.setLeft(imgboubd.getLeft()+40);
					        imgGohome2.setBound(imgboubd);
					        HFLabelWidget label =(HFLabelWidget)HMIModeUtils.findWidgetByName(layer, "lblGohome1");
					        HFWidgetBound lalboubd = label.getBound();
					        lalboubd.setLeft(lalboubd.getLeft()+55);
					        label.setBound(lalboubd);
					        if(lblSet1!=null){
					           lblSet1.setVisible(false);
					        }
					    }
					    if(!TextUtils.isEmpty(companyPosition.getName())){
					        HFImageWidget imgCompany2 = (HFImageWidget)HMIModeUtils.findWidgetByName(layer, "imgGocompany1");
					        HFWidgetBound imgCompanybd = imgCompany2.getBound();
					        imgCompanybd.setTop(height1);
					        imgCompanybd.setLeft(imgCompanybd.getLeft()+40);
					        imgCompany2.setBound(imgCompanybd);
					        HFLabelWidget lalcompany = (HFLabelWidget)HMIModeUtils.findWidgetByName(layer, "lblGocompany1");
					        HFWidgetBound lalcompanybd = lalcompany.getBound();
					        lalcompanybd.setLeft(lalcompanybd.getLeft()+55);
					        lalcompany.setBound(lalcompanybd);
					        if(lblSet2!=null){
					            lblSet2.setVisible(false);
					        }
					    }
					}else{
						HFImageWidget imgMycollect = (HFImageWidget)layer.findWidgetByName("imgMycollection2");
						int height = 0;
						if(imgMycollect!=null){
						     HFWidgetBound Mycollectbd = imgMycollect.getBound();
					         height = Mycollectbd.getTop();
						}
					    //家1
				        HFButtonWidget gohmoe2= (HFButtonWidget) layer.findWidgetByName("btnGohome2");
					    if(gohmoe2!=null){
					        Button gohmoe_e2=(Button)gohmoe2.getObject();
					        gohmoe_e2.setOnClickListener(new MyListener(1));
					    }
				        //公司1
				        HFButtonWidget goconpany2= (HFButtonWidget) layer.findWidgetByName("btnGocompany2");
				        if(goconpany2!=null){
				            Button goconpany_e2=(Button)goconpany2.getObject();
				            goconpany_e2.setOnClickListener(new MyListener(2));
				        }
				        //收藏夹
				        HFButtonWidget collectpoi2= (HFButtonWidget) layer.findWidgetByName("btnMycollection2");
				        if(collectpoi2!=null){
				            Button collectpoi_e2=(Button)collectpoi2.getObject();
				            collectpoi_e2.setOnClickListener(new MyListener(3));
				        }
				        
					    HFLabelWidget lblSet4 = (HFLabelWidget)layer.findWidgetByName("lblSet4");
					    HFLabelWidget lblSet3 = (HFLabelWidget)layer.findWidgetByName("lblSet3");
					    if(!TextUtils.isEmpty(homePosition.getName())){
					        HFImageWidget imgGohome2 =(HFImageWidget)HMIModeUtils.findWidgetByName(layer, "imgGohome2");
					        if(imgGohome2!=null){
					            HFWidgetBound imgboubd = imgGohome2.getBound();
					            if(imgboubd!=null){
					               imgboubd.setTop(height);
							       imgboubd.setLeft(imgboubd.getLeft()+40);
							       imgGohome2.setBound(imgboubd);
					            }
					        }
					        HFLabelWidget label =(HFLabelWidget)HMIModeUtils.findWidgetByName(layer, "lblGohome2");
					        if(label!=null){
					        	 HFWidgetBound lalboubd = label.getBound();
					        	 if(lalboubd!=null){
					               lalboubd.setLeft(lalboubd.getLeft()+55);
					               label.setBound(lalboubd);
					        	 }
					        }
					        
					        if(lblSet4!=null){
					          lblSet4.setVisible(false);
					        }
					    }
					    if(!TextUtils.isEmpty(companyPosition.getName())){
					        HFImageWidget imgCompany2 = (HFImageWidget)HMIModeUtils.findWidgetByName(layer, "imgGocompany2");
					        if(imgCompany2!=null){
						    	 HFWidgetBound imgCompanybd = imgCompany2.getBound();
						        if(imgCompany2!=null){
							        imgCompanybd.setTop(height);
							        imgCompanybd.setLeft(imgCompanybd.getLeft()+40);
							        imgCompany2.setBound(imgCompanybd);
						        }
					        }
					        HFLabelWidget lalcompany = (HFLabelWidget)HMIModeUtils.findWidgetByName(layer, "lblGocompany2");
					        if(lalcompany!=null){
					        	 HFWidgetBound lalcompanybd = lalcompany.getBound();
					        	 if(lalcompanybd!=null){
					                 lalcompanybd.setLeft(lalcompanybd.getLeft()+55);
					                 lalcompany.setBound(lalcompanybd);
					        	 }
					        }
					        if(lblSet3!=null){
					            lblSet3.setVisible(false);
					         }
					      }
					 }
					 // The unset hint for home and company is shown only when the stored name is
					 // null.
					 homeNoneLal = (HFLabelWidget) layer.findWidgetByName(throughPositon == null ? "lblSet4": "lblSet1");
					 companyNoneLal = (HFLabelWidget) layer.findWidgetByName(throughPositon == null ? "lblSet3": "lblSet2");
					 if(homeNoneLal!=null)
					     homeNoneLal.setVisible(homePosition.getName()==null?true:false);
					 if(companyNoneLal!=null)
					     companyNoneLal.setVisible(companyPosition.getName()==null?true:false);
				} else if (groupIndex == 1) {
					// 前往目的地
					if (throughPositon != null
							&& (historys != null && historys.size() > 0)) {
						layer.setVisible(true);
					} else {
						System.out.println("M1 historys = " + historys);
						if (historys != null) {
							layer.setVisible(historys != null
									&& historys.size() > 0 ? true : false);
						} else {
							layer.setVisible(false);
						}
					}
				}else if (groupIndex == 2){
					layer.setVisible(false);
				}
			}
			return v;
		}	
    }
    
    /**
     * Click handler for the group-0 buttons: type 1 home, 2 company, 3 favourites.
     */
    class MyListener implements View.OnClickListener{
    	int type;
    	
        public MyListener(int type) {
			this.type = type;
		}
 
		@Override
		public void onClick(View v) {
          switch(this.type){
          case 1:
              // A set home plans straight away through planRoute with operateType 0; an unset one
              // opens CM_Mode_M2 with mTaskId 4 so onReEnter reloads the common places on return.
              if(homePosition.getName()!=null){
        	     operateType = 0;
        	     planRoute(operateType,-1);
              }else{
            	  mTaskId = 4;
                  HFModesManager.createMode(CM_Mode_M2.class, 0);
              }
        	  break;
          case 2:
        	  if(companyPosition.getName()!=null){
                  operateType = 1;
                  planRoute(operateType,-1);
              }else{
            	   mTaskId = 5;
                   HFModesManager.createMode(CM_Mode_M2.class, 0);
              }
        	  break;
          case 3:
        	   // The saved action id is put back before opening CM_Mode_M19.
        	   HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE = lastActionId;
        	   HFModesManager.createMode(CM_Mode_M19.class,0);
        	  break;
          }
		}
    }
    
    protected class HMIOnMessageListener implements  HFOnMessageInterface{
	   @Override
	   public void OnHandleMessage(Context context, Message msg) {
		// 10017 carries an Integer failure code in msg.obj and 10015 a successful plan; both close
		// the progress view and restyle the screen first. 10001 opens CldModeA3 and 10003 exits
		// this mode.
		switch (msg.what) {
		
		case 10001:
            HFModesManager.createMode(CldModeA3.class);			   
			break;
		case 10017://路线规划失败
			if(HFModesManager.isShowingProgress() ){
				HFModesManager.closeProgress();
			}
			changeStartOrDestinationOrThroughStatus();
			displayAchieveRoute(false);
			int result = (Integer) msg.obj;
			HMIRouteUtils.onRoutePlanFailed(CM_Mode_M1.this, result);
			break;
		
		case MSG_ID_MODE_FAILED:
			Toast.makeText(getActivity(), resources.getString(R.string.mode_m1_routeplan_failed), Toast.LENGTH_SHORT).show();
			break;
		case 10015://路线规划成功
			if(HFModesManager.isShowingProgress() ){
				HFModesManager.closeProgress();
			}
			changeStartOrDestinationOrThroughStatus();
			displayAchieveRoute(false);
			// After a successful plan, CldModeA3 is opened.
			HFModesManager.createMode(CldModeA3.class,0);
			break;
		case MSG_ID_MODE_NONESTARTED:
			Toast.makeText(getActivity(), resources.getString(R.string.mode_m1_toast_tips_started), Toast.LENGTH_SHORT).show();
			break;
		case MSG_ID_MODE_NONEPASSED:
			Toast.makeText(getActivity(), resources.getString(R.string.mode_m1_toast_tips_passed), Toast.LENGTH_SHORT).show();
			break;
		case MSG_ID_MODE_NONEDESTINATION:
			 Toast.makeText(getActivity(), resources.getString(R.string.mode_m1_toast_tips_destination), Toast.LENGTH_SHORT).show();
			break;
		// Expects the history child index in msg.obj and plans to that entry with its own route
		// condition and the stored operateType.
		case MSG_ID_PLANROUTE:
              int childIndex_ = (Integer) msg.obj;
	   	       int condition_ = HMIMapSurround.getClickRoutePlanContion(historys.get(childIndex_).getType());
	   	       CldCloudDestination.getInstance().clearDestination();
	   	       planRoute(operateType, condition_);
	   	       break;
		case 10003:
			HFModesManager.exitMode(0);
			break;
		}
	}
    }

    private class HMIOnCtrlClickListener implements HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget sender) {
			// Point labels open CM_Mode_S2 with fromModeName "M1" and mTaskId set to the slot to
			// fill; choose buttons set mTaskId and open dialog 27, or 28 for the through point.
			switch (sender.getId()) {
			case WIDGET_RP_LAL_NOTHROUGH_STARTED://未设置经过点起点
			case WIDGET_RP_LAL_HASTHROUGH_STARTED://设置经过点起点
				((HMIGlobalVars) sysEnv.getHmiGvp()).fromModeName = "M1";
				mTaskId = 1;
				HMIMODEACTIONId.ACTION_CURRENT_FROMMODE  = 45;
				Intent intent = new Intent(getActivity(), CM_Mode_S2.class);
				HFModesManager.createMode(intent);
				break;
				
			case WIDGET_RP_LAL_NOTHROUGH_FINISHED://未设置经过点结束点
			case WIDGET_RP_LAL_HASTHROUGH_FINISHED://设置经过点结束点
			     ((HMIGlobalVars) sysEnv.getHmiGvp()).fromModeName = "M1";
			     mTaskId = 2;
			     HMIMODEACTIONId.ACTION_CURRENT_FROMMODE  = 45;
				 Intent intent_ = new Intent(getActivity(), CM_Mode_S2.class);
				 HFModesManager.createMode(intent_);
				 break;
			case WIDGET_RP_LAL_HASTHROUGH_THROUGHTO://设置经过点
			     ((HMIGlobalVars) sysEnv.getHmiGvp()).fromModeName = "M1";
			     mTaskId = 3;
				 HMIMODEACTIONId.ACTION_CURRENT_FROMMODE  = 45;
				 Intent intent2 = new Intent(getActivity(), CM_Mode_S2.class);
				 HFModesManager.createMode(intent2);
				 break;
			case WIDGET_RP_LAL_NOTHROUGH_SCHOOSE:
			     mTaskId = 1;
			     CldCustomDialogUtil.showDialog(getContext(), 27, CM_Mode_M1.this);
			     break;
			case WIDGET_RP_LAL_NOTHROUGH_DCHOOSE:
			     mTaskId = 2;
			     CldCustomDialogUtil.showDialog(getContext(), 27, CM_Mode_M1.this);
				 break;
			case WIDGET_RP_LAL_HASTHROUGH_SCHOOSE:
			     mTaskId = 1;
			     CldCustomDialogUtil.showDialog(getContext(), 27, CM_Mode_M1.this);
		    	 break;
			case WIDGET_RP_LAL_HASTHROUGH_PCHOOSE:
			     mTaskId = 3;
			     CldCustomDialogUtil.showDialog(getContext(), 28, CM_Mode_M1.this);
				 break;	
			case WIDGET_RP_LAL_HASTHROUGH_DCHOOSE:
			     mTaskId = 2;
			     CldCustomDialogUtil.showDialog(getContext(), 27, CM_Mode_M1.this);
				 break;	
			case WIDGET_RP_BTN_ROUTEPLAN://路线规划
				// The plan button passes -1, so planRoute validates the labels and then picks the
				// condition itself.
				operateType = 2;
			    planRoute(operateType,-1);
			    break;
			    
			case WIDGET_RP_BTN_MOREACTIONS://更多选项
			     // The more-actions dialog offers adding a through point (dialog 1) or removing it
			     // (dialog 2), depending on the current layout.
			     CldCustomDialogUtil.showDialog(getContext(), (throughPositon == null) ? 1 : 2, CM_Mode_M1.this);
			     break;
			     
			case WIDGET_RP_BTN_RETURNBACK:
			     HFModesManager.returnMode();
			     break;
			}
		}
	}

  }
