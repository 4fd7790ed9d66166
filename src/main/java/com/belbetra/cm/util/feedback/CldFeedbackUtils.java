/*
 * Collects user map feedback through dedicated screens and sends it to the online feedback
 * service. Each createFeedback_* opener first checks connectivity and stores context (POI, route
 * segments, road ids, plan positions) in the CldFeedbackMgr singleton. It then starts a mode class
 * through HFModesManager, passing intent extras keyed by the TAG_ constants. That screen later
 * calls a submitFeedback_* overload, which copies its arguments into a CldFeedBackParam, adds the
 * map center and any route points read back from CldFeedbackMgr, and hands off to
 * submitFeedbackDatas. submitFeedbackDatas logs, shows a cancellable progress and sends the
 * request; the static isStopProgress flag links the cancel to the result callback. The remaining
 * helpers validate edit fields, size list layers and filter characters.
 */
package com.belbetra.cm.util.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFImageListWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.misc.statistics.CldStatisticUtils;
import com.belbetra.cm.ui.feedback.mode.CldModeE1;
import com.belbetra.cm.ui.feedback.mode.CldModeE10;
import com.belbetra.cm.ui.feedback.mode.CldModeE2;
import com.belbetra.cm.ui.feedback.mode.CldModeE3;
import com.belbetra.cm.ui.feedback.mode.CldModeE4;
import com.belbetra.cm.ui.feedback.mode.CldModeE5;
import com.belbetra.cm.ui.feedback.mode.CldModeE5_1;
import com.belbetra.cm.ui.feedback.mode.CldModeE6;
import com.belbetra.cm.ui.feedback.mode.CldModeE7;
import com.belbetra.cm.ui.feedback.mode.CldModeE8;
import com.belbetra.cm.ui.feedback.mode.CldModeE9;
import com.belbetra.cm.ui.kfriends.CldKfriendsReportApi;
import com.belbetra.cm.ui.navi.util.CldUiGuideUtil;
import com.belbetra.cm.util.CldImageUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldTextWatcher;
import com.belbetra.cm.util.CldTextWatcher.OnTextChangeListener;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldProgress.CldProgressListener;
import com.belbetra.cm.util.route.CldHmiRDBean;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.app.model.CldSearchSpec.CldBusStation;
import com.belbetra.mapapi.search.app.model.CldSearchSpec.CldPoiInfo;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.env.config.CldKConfigAPI;
import com.belbetra.ols.module.feedback.CldKFeedBackAPI;
import com.belbetra.ols.module.feedback.CldKFeedBackAPI.CldFeedBackParam;
import com.belbetra.ols.module.feedback.CldKFeedBackAPI.ICldFeedBackListener;
import com.belbetra.ols.module.feedback.bean.CldAddPoiMarkParm;
import com.belbetra.ols.tools.model.CldErrCode;
import com.belbetra.ols.tools.model.ICldOlsResultListener;
import com.belbetra.olsbase.CldShapeCoords;
import com.belbetra.utils.CldTask;

import hmi.packages.HPDefine.HPString;
import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPRoutePlanAPI.HPRPPosition;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Static-only helper; the one piece of mutable state is isStopProgress, which is shared by every
 * submission.
 */
public class CldFeedbackUtils {

	/**
	 * Intent extra keys that the openers below write and the feedback mode screens read back.
	 */
	public static final String TAG_FeedBackKey = "tag_feedback_key";
	public static final String TAG_FeedBackMode = "tag_feedback_modename";
	public static final String TAG_FeedBackId = "tag_feedback_id";  // 用户要反馈的POIid或者线条id
	public static final String TAG_FeedBackAddr = "tag_feedback_addr";
	public static final String TAG_FeedBackType = "tag_feedback_type";
	public static final String TAG_FeedBackRoadId = "tag_feedback_roadid";
	public final static String TAG_FeedBack_X = "tag_feedback_x";
	public final static String TAG_FeedBack_Y = "tag_feedback_y";
	
	/**
	 * Origin codes for a feedback request, passed as the int extra TAG_FeedBackType by
	 * createIntentMode.
	 */
	public static final int TYPE_APP_FEEDBACK = 1;
	public static final int TYPE_SEARCH_NO_RESULT = 2;
	public static final int TYPE_LONG_PRESS = 3;
	public static final int TYPE_POI_DETAIL = 4;
	public static final int TYPE_STATION_DETAIL = 5;
	public static final int TYPE_LINE_DETAIL = 6;
	public static final int TYPE_ROAD_DETAIL = 7;
	public static final int TYPE_CAR_NAVI = 8;
	public static final int TYPE_CAR_NAVI_OVER = 9;
	public static final int TYPE_MY_LOC = 10;
	public static final int TYPE_BUS_NAVI = 11;
	public static final int TYPE_WALK_NAVI = 11;
	
	/**
	 * Set to false just before each progress dialog is shown and set to true by that dialog's
	 * cancel listener; the service callback reads it to decide whether to show a toast.
	 */
	private static boolean isStopProgress; // 是否停止正在请求的提示

	/**
	 * Hides the layer and then collapses its list height through setListLayerVisible(false, ...).
	 */
	public static void setListLayerUnVisible(HFLayerWidget layer){
		if(null == layer)
			return;
		layer.setVisible(false);
		setListLayerVisible(false, layer);
	}
	/**
	 * The visible flag is also passed as isScaled, so the layer's current bound height is used
	 * unchanged when visible; when hidden, the value comes from CldModeUtils.getScaleY(1).
	 */
	public static void setListLayerVisible(boolean visible, HFLayerWidget layer){
		if(null == layer)
			return;
		int top = visible ? layer.getBound().getHeight():CldModeUtils.getScaleY(1);
		setListLayerHeight(visible, top, layer);
	}
	/**
	 * Treats top as an unscaled design value, so setListLayerHeight scales it before applying it.
	 */
	public static void setListLayerHeight(int top, HFLayerWidget layer){
		setListLayerHeight(false, top, layer);
	}
	/**
	 * The parameter named top becomes the layout height, not a vertical offset; the layout params
	 * are replaced on every call, so any earlier width or height settings are lost.
	 */
	public static void setListLayerHeight(Boolean isScaled, int top, HFLayerWidget layer){
		if(null == layer)
			return;
		if(!isScaled){
			top = CldModeUtils.getScaleY(top);
		}
		CldModeUtils.measureView(layer); // 重新计算高度
		// Width fills the parent and height is the (scaled) top value, wrapped in AbsListView
		// params so the layer can sit as a list item.
		AbsListView.LayoutParams layouts = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,  top);
		layer.setLayoutParams(layouts);
		// postInvalidate requests a redraw, and unlike invalidate it may be called from a non-UI
		// thread.
		layer.postInvalidate();
	}
	
	/** 调整输入法弹出方式（遮住界面）*/
	public static void adjustSoftInputMode(Activity activity){
		if(null == activity)
			return;
        // ADJUST_PAN pans the window so the focused field stays visible instead of resizing the
        // layout, and STATE_HIDDEN keeps the keyboard closed when the screen opens.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN|WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}
	
	/**
	 * Generic opener that launches any mode class with key, type name, id and the int feedback
	 * type. Unlike the dedicated createFeedback_* methods, it neither checks the network nor
	 * resets CldFeedbackMgr, so the caller must have prepared that state.
	 */
	public static void createIntentMode(Class context, String id, String key, String type, int feedBackType){
        Intent intent = new Intent();
        intent.setClass(HFModesManager.getCurrentContext(), context);
        intent.putExtra(TAG_FeedBackKey, key);
        intent.putExtra(TAG_FeedBackType, feedBackType);
        intent.putExtra(TAG_FeedBackMode, type);
        intent.putExtra(TAG_FeedBackId, id);
		CldLog.p("createFeedBackMode---cls--"+context.getName() + "key--"+key + "type--"+feedBackType + "id--");
		HFModesManager.createMode(intent, 0);
	}
	
	/**
	 * Detailed diagnostic dump under the "clp" tag. Each string field is logged only when
	 * non-empty, and each point only when non-null. List fields are joined with a trailing slash,
	 * so userSelectItem ["a","b"] logs as "a/b/"; for waypoints only the count is written.
	 */
	private static void logFeedBack(CldFeedBackParam param) {
		if(null == param)
			return;
		{
			CldLog.i("clp",   "userFeedBack type=" + param.type 
					+ ";truckHeight =" + param.truckHeight 
					+ ";truckWidth" + param.truckWidth
					+ ";truckWeight =" + param.truckWeight 
					+ ";trucktype=" + param.trucktype
					+ ";upLoadImgData is null =" +(param.upLoadImgData == null) + "");
			if(param.description!=null && !TextUtils.isEmpty(param.description))
				CldLog.i("clp",   "userFeedBack description=" + param.description );

			if(param.poiid!=null && !TextUtils.isEmpty(param.poiid))
				CldLog.i("clp",   "userFeedBack poiid=" + param.poiid );
			if(param.buslineid!=null && !TextUtils.isEmpty(param.buslineid))
				CldLog.i("clp",   "userFeedBack buslineid=" + param.buslineid );
			if(param.category!=null && !TextUtils.isEmpty(param.category))
				CldLog.i("clp",   "userFeedBack category=" + param.category );
			if(param.name!=null && !TextUtils.isEmpty(param.name))
				CldLog.i("clp",   "userFeedBack name=" + param.name );
			if(param.poiaddr!=null && !TextUtils.isEmpty(param.poiaddr))
				CldLog.i("clp",   "userFeedBack poiaddr=" + param.poiaddr );
			if(param.poitel!=null && !TextUtils.isEmpty(param.poitel))
				CldLog.i("clp",   "userFeedBack poitel=" + param.poitel );
			if(param.contact!=null && !TextUtils.isEmpty(param.contact))
				CldLog.i("clp",   "userFeedBack contact=" + param.contact );
			
			if(param.linkinfo!=null && !TextUtils.isEmpty(param.linkinfo))
				CldLog.i("clp",   "userFeedBack linkinfo=" + param.linkinfo );
			if(param.servicecode!=null && !TextUtils.isEmpty(param.servicecode))
				CldLog.i("clp",   "userFeedBack servicecode=" + param.servicecode );
			if(param.engineversion!=null && !TextUtils.isEmpty(param.engineversion))
				CldLog.i("clp",   "userFeedBack engineversion=" + param.engineversion );
			if(param.dataversion!=null && !TextUtils.isEmpty(param.dataversion))
				CldLog.i("clp",   "userFeedBack dataversion=" + param.dataversion );
			
			if(param.userpoint!=null)
				CldLog.i("clp",   "userFeedBack userpoint=" + param.userpoint.getX() + ";y =" + param.userpoint.getY() );
			if(param.initialpoint!=null)
				CldLog.i("clp",   "userFeedBack initialpoint=" + param.initialpoint.getX() + ";y =" + param.initialpoint.getY() );
			if(param.errorpoint!=null)
				CldLog.i("clp",   "userFeedBack errorpoint=" + param.errorpoint.getX() + ";y =" + param.errorpoint.getY() );
			if(param.startpoint!=null)
				CldLog.i("clp",   "userFeedBack startpoint=" + param.startpoint.getX() + ";y =" + param.startpoint.getY() );
			if(param.endpoint!=null)
				CldLog.i("clp",   "userFeedBack endpoint=" + param.endpoint.getX() + ";y =" + param.endpoint.getY() );
			// The three list loops below build the joined text by plain string concatenation,
			// which is adequate for the short lists collected on these screens.
			if(null != param.userSelectItem && param.userSelectItem.size()>0){
				String s = "";
				for(String item : param.userSelectItem){
					s+= item + "/";
				}
				CldLog.i("clp",   "userFeedBack userSelectItem=" + s );
			}
			if(null != param.lstOfWaypoint && param.lstOfWaypoint.size()>0){
				CldLog.i("clp",   "userFeedBack lstOfWaypoint size=" + param.lstOfWaypoint.size());
			}
			if(null != param.buslinename && param.buslinename.size()>0){
				String s = "";
				for(String item : param.buslinename){
					s+= item + "/";
				}
				CldLog.i("clp",   "userFeedBack buslinename=" + s );
			}
			if(null != param.roadid && param.roadid.size()>0){
				String s = "";
				for(String item : param.roadid){
					s+= item + "/";
				}
				CldLog.i("clp",   "userFeedBack roadid=" + s );
			}
		}
	}
	/**
	 * 提交数据
	 */
	private static void submitFeedbackDatas(final CldFeedBackParam param){
		// Connectivity is checked again here because the user may have gone offline while filling
		// in the form; when offline, nothing is logged, no timer starts and the screen stays open.
		if (!CldNaviUtil.isNetConnected()){
			CldModeUtils.showToast(R.string.common_network_abnormal);
			return;
		}
		logFeedBack(param);
		CldStatisticUtils.startReportInit();//反馈上报两部分时间统计，图片处理时间，数据上传反馈数据时间。
		// A second, single-line summary of the same param through CldLog.p, in a different format
		// from logFeedBack.
		printFeedBackParmLog(param);
		// Reset before showing the dialog so that a cancel on an earlier submission does not
		// silence the toast for this one.
		isStopProgress = false;
		// The cancel listener only raises the flag; it makes no call to stop the request, so the
		// callback below still runs later.
		CldProgress.showProgress(R.string.feedback_submitting, new CldProgressListener() {				
			@Override
			public void onCancel() {
				isStopProgress = true;
			}
		});		
		// Starts the second timer just before the upload call; its elapsed time is reported as the
		// first event inside the callback.
		CldStatisticUtils.startReport();//图片处理时间统计
		// The callback receives a plain error code, and 0 is treated as success; the progress
		// dialog is dismissed in both branches.
		CldKFeedBackAPI.getInstance().userFeedBack(param, new ICldFeedBackListener() {
			
			@Override
			public void onFeedBackResult(int errCode) {
				CldNvStatistics.onEvent("eReport_Time_Event", Long.valueOf(CldStatisticUtils.getReportTime()).toString());//图片处理时间统计
				CldProgress.cancelProgress();
				// On success, two modes are popped (the form and the screen that opened it) even
				// if the user cancelled the progress; the cancel flag only suppresses the toast.
				if(errCode == 0){
					if(!isStopProgress)
						CldModeUtils.showToast(R.string.feedback_success);
					HFModesManager.returnMode();
					HFModesManager.returnMode(); // 返回两次
					//至少20个字才上报
					if(param != null && !TextUtils.isEmpty(param.description) && param.description.length() >= 20)
						CldKfriendsReportApi.getInstance().reportTask(1013);

				}else {
					// On failure no mode is popped, so the user stays on the form with their input
					// intact and can resubmit.
					if(!isStopProgress)
						CldModeUtils.showToast(R.string.feedback_fail);
				}
				// The init timer, started before logging, is reported last, after the result has
				// been handled.
				CldNvStatistics.onEvent("eReportInit_Time_Event", Long.valueOf(CldStatisticUtils.getReportInitTime()).toString());//数据上传反馈数据时间统计
			}
		});
	}
	/**
	 * Builds compact text for each list field by prefixing every entry with "#", so roadid
	 * ["r1","r2"] becomes "#r1#r2". Null waypoints are skipped. Start, end, error and waypoint
	 * entries record only their X value, while initialpoint records "x--y".
	 */
	private static void printFeedBackParmLog(CldFeedBackParam param){
        if (param != null){
        	String startPointS = "";
    		String endPointS = "";
    		String errorPointS = "";
    		String initialPointS = "";
    		String wayPointS = "";
    		String busline = "";
    		String roadid = "";
        	if(param.buslinename != null){
        		for(String buslinename : param.buslinename){
        			busline += "#"+ buslinename;
        		}
        	}
        	if(param.roadid != null){
        		for(String roadId : param.roadid){
        			roadid +="#"+ roadId;
        		}
        	}
        	if(param.lstOfWaypoint != null){
        		for(CldShapeCoords point : param.lstOfWaypoint){
        			if(point == null)
        				continue;
        			wayPointS += "#"+ point.getX();
        		}
        	}
    		if(param.errorpoint != null){
    			errorPointS = param.errorpoint.getX()+"";
    		}
    		if(param.startpoint != null){
    			startPointS = param.startpoint.getX() +"";
    		}
    		if(param.endpoint != null){
    			endPointS = param.endpoint.getX() +"";
    		}
    		if(param.initialpoint != null){
    			initialPointS = param.initialpoint.getX()+"--"+param.initialpoint.getY();
    		}
    		String servicecode = param.servicecode;
			CldLog.p("CldFeedBackParam---type--"+param.type+"--description--"+param.description
					+"--linkinfo--"+param.linkinfo+"--buslinename--"+busline+"--roadid--"+roadid
					+"--name--"+param.name
					+"--poiid--"+param.poiid+"--poiaddr--"+param.poiaddr+"--poitel--"+param.poitel+"--category--"+param.category
					+"--buslineid--"+param.buslineid
					+"--startpoint--"+startPointS+"--passpoint--"+wayPointS
					+"--endpoint--"+endPointS+"--errorpoint--"+errorPointS+"--initialpoint--"+initialPointS
					+"--servicecode--"+servicecode
					);
		}
	}	
	/**
	 * 直接提交已填写完数据的反馈信息 searchpage
	 * @param feedBackType  反馈类型
	 * @param description 描述信息
	 * @param linkinfo  联系方式
	 * @param buslinenames  公交线路名字集合
	 * @param name POi名称
	 * @param poiaddr POi地址
	 * @param poitel POi电话
	 * @param category POi分类
	 * @param errorPoint 用户选点的位置
	 * @param imgData 上传的图片信息
	 */
	public static void submitFeedback_Searchpage(int feedBackType,
														String description,
														String linkinfo,
														List<String> buslinenames,
														String name,
														String poiaddr,
														String poitel,
														String category,
														HPWPoint errorPoint,
														List<String> imgData){
		// Search-page submission without truck data: copies the POI fields, takes the current map
		// center as userpoint and converts errorPoint (null stays null). Image paths are turned
		// into byte arrays on the caller's thread before submitFeedbackDatas runs.
		CldLog.p("submitFeedback_Searchpage---");
		CldFeedBackParam param = new CldFeedBackParam();
		param.type = feedBackType;
		param.linkinfo = linkinfo;
		param.description = description;
		param.buslinename = buslinenames;
		param.name = name;
		param.poiaddr = poiaddr;
		param.poitel = poitel;
		param.category = category;
		param.userpoint = getCldShapeCoords(CldMapApi.getNMapCenter());
		param.errorpoint = getCldShapeCoords(errorPoint);
		param.upLoadImgData = CldImageUtil.image2ByteArrays(imgData);
		submitFeedbackDatas(param);

	}


    /**
     * Same as the search-page overload above, with truck height, width and weight also copied into
     * the param.
     */
    public static void submitFeedback_Searchpage(int feedBackType,
                                                 String description,
                                                 String linkinfo,
                                                 List<String> buslinenames,
                                                 String name,
                                                 String poiaddr,
                                                 String poitel,
                                                 String category,
                                                 HPWPoint errorPoint,
                                                 List<String> imgData,
                                                 float truckHeight,
                                                 float truckWidth,
                                                 float truckWeight ){
        CldLog.p("submitFeedback_Searchpage---");
        CldFeedBackParam param = new CldFeedBackParam();
        param.type = feedBackType;
        param.linkinfo = linkinfo;
        param.description = description;
        param.buslinename = buslinenames;
        param.name = name;

        param.truckHeight = truckHeight;
        param.truckWidth = truckWidth;
        param.truckWeight = truckWeight;

        param.poiaddr = poiaddr;
        param.poitel = poitel;
        param.category = category;
        param.userpoint = getCldShapeCoords(CldMapApi.getNMapCenter());
        param.errorpoint = getCldShapeCoords(errorPoint);
        param.upLoadImgData = CldImageUtil.image2ByteArrays(imgData);
        submitFeedbackDatas(param);

    }

	/**
	 * 无搜索结果之搜索页创建
	 * @param key
	 */
	public static void createFeedback_Searchpage(String key){
		// Opener for the no-result search case. It clears both the stored POI and the stored route
		// so CldModeE1 starts without context, and sends an empty id together with the searched
		// key.
		if(!CldNaviUtil.isNetConnected()){
			CldModeUtils.showToast(R.string.common_network_abnormal);
			return;
		}

		CldFeedbackMgr.getInstance().setFeedBack_PoiSpec(null);
		CldFeedbackMgr.getInstance().setFeedBack_Road(null);
		
        Intent intent = new Intent();
        intent.putExtra(TAG_FeedBackId, "");
        intent.putExtra(TAG_FeedBackKey, key);
        intent.setClass(HFModesManager.getCurrentContext(), CldModeE1.class);
		HFModesManager.createMode(intent, 0);
	}
	/**
	 * 增加新点提交
	 * 1. 应用页
	 * 2. 长按
	 */
	public static void submitFeedback_AddNew(int feedBackType, String description, String linkinfo, 
			List<String> buslinenames, String name, String poiid, String poiaddr, String category, HPWPoint errorPoint, List<String> imgData,float truckHeight,float truckWidth,float truckWeight) {
		// Add-new-point submission with truck dimensions; besides the search-page fields it
		// carries poiid, but no telephone.
		CldLog.p("submitFeedback_AddNew---");
		CldFeedBackParam param = new CldFeedBackParam();
		param.type = feedBackType;
		param.description = description;
		param.linkinfo = linkinfo;
		param.buslinename = buslinenames;
		param.name = name;
		param.poiid = poiid;
		param.poiaddr = poiaddr;
		param.category = category;

		param.truckHeight = truckHeight;
		param.truckWidth = truckWidth;
		param.truckWeight = truckWeight;

		param.userpoint = getCldShapeCoords(CldMapApi.getNMapCenter());
		param.errorpoint = getCldShapeCoords(errorPoint);
		param.upLoadImgData = CldImageUtil.image2ByteArrays(imgData);
		submitFeedbackDatas(param);
	}

	/**
	 * Add-new-point submission without truck data; otherwise it fills the same fields as the truck
	 * overload above.
	 */
	public static void submitFeedback_AddNew(int feedBackType, String description, String linkinfo,
											 List<String> buslinenames, String name, String poiid, String poiaddr, String category, HPWPoint errorPoint,
											 List<String> imgData){
		CldLog.p("submitFeedback_AddNew---");
		CldFeedBackParam param = new CldFeedBackParam();
		param.type = feedBackType;
		param.description = description;
		param.linkinfo = linkinfo;
		param.buslinename = buslinenames;
		param.name = name;
		param.poiid = poiid;
		param.poiaddr = poiaddr;
		param.category = category;

		param.userpoint = getCldShapeCoords(CldMapApi.getNMapCenter());
		param.errorpoint = getCldShapeCoords(errorPoint);
		param.upLoadImgData = CldImageUtil.image2ByteArrays(imgData);
		submitFeedbackDatas(param);
	}

	/**
	 * 增加新点反馈创建，1. 应用页 2. 长按
	 * @param cldPoiInfo 长按点的poi信息
	 * @param pageName 设置反馈信息的标题
	 */
	public static void createFeedback_AddNew(CldPoiInfo cldPoiInfo, String pageName){
		// A null POI is allowed: name, id and address fall back to empty strings and the X/Y
		// extras are omitted, so the screen must cope with missing coordinates. The POI object
		// itself, null or not, is stored in CldFeedbackMgr.
		if(!CldNaviUtil.isNetConnected()){
			CldModeUtils.showToast(R.string.common_network_abnormal);
			return;
		}
		CldFeedbackMgr.getInstance().setFeedBack_PoiSpec(cldPoiInfo);
		CldFeedbackMgr.getInstance().setFeedBack_Road(null);
		
		String name = cldPoiInfo == null ? "" : cldPoiInfo.name;
		String id = cldPoiInfo == null ? "" : cldPoiInfo.uid;
		String addr = cldPoiInfo == null ? "" : cldPoiInfo.address;
    	Intent intent = new Intent();
        intent.setClass(HFModesManager.getCurrentContext(), CldModeE8.class);
        intent.putExtra(TAG_FeedBackKey, name);
        intent.putExtra(TAG_FeedBackId, id);
        intent.putExtra(TAG_FeedBackMode, pageName);
        intent.putExtra(TAG_FeedBackAddr, addr);
        if(cldPoiInfo != null){
            intent.putExtra(TAG_FeedBack_X, cldPoiInfo.getX());
            intent.putExtra(TAG_FeedBack_Y, cldPoiInfo.getY());
        }
		HFModesManager.createMode(intent, 0);
	}
	/**
	 * 我的位置提交
	 * 1. 应用页
	 * 2. 长按
	 */
	public static void submitFeedback_MyLoc(int feedBackType, String description, String linkinfo, 
			List<String> buslinenames, String name, String poiid, String poiaddr, String category, HPWPoint errorPoint, List<String> imgData) {
		// My-location submission without truck data; it fills the same fields as the add-new-point
		// variant.
		CldLog.p("submitFeedback_AddNew---");
		CldFeedBackParam param = new CldFeedBackParam();
		param.type = feedBackType;
		param.description = description;
		param.linkinfo = linkinfo;
		param.buslinename = buslinenames;
		param.name = name;
		param.poiid = poiid;
		param.poiaddr = poiaddr;
		param.category = category;
		param.userpoint = getCldShapeCoords(CldMapApi.getNMapCenter());
		param.errorpoint = getCldShapeCoords(errorPoint);
		param.upLoadImgData = CldImageUtil.image2ByteArrays(imgData);
		submitFeedbackDatas(param);
	}

/**
 * 我的位置提交
 *
 */
	public static void submitFeedback_MyLoc(int feedBackType, String description, String linkinfo,
											List<String> buslinenames, String name, String poiid, String poiaddr, String category, HPWPoint errorPoint, List<String> imgData,
											float truckHeight,float truckWidth,float truckWeight) {
		// My-location submission with truck height, width and weight added to the param.
		CldLog.p("submitFeedback_AddNew---");
		CldFeedBackParam param = new CldFeedBackParam();
		param.type = feedBackType;
		param.description = description;
		param.linkinfo = linkinfo;
		param.buslinename = buslinenames;
		param.name = name;
		param.poiid = poiid;
		param.poiaddr = poiaddr;
		param.category = category;

		param.truckHeight = truckHeight;
		param.truckWidth = truckWidth;
		param.truckWeight = truckWeight;

		param.userpoint = getCldShapeCoords(CldMapApi.getNMapCenter());
		param.errorpoint = getCldShapeCoords(errorPoint);
		param.upLoadImgData = CldImageUtil.image2ByteArrays(imgData);
		submitFeedbackDatas(param);
	}


	/**
	 * 	我的位置反馈创建，1. 应用页 2. 长按
	 * @param cldPoiInfo
	 */
	public static void createFeedback_MyLoc(CldPoiInfo cldPoiInfo){
		// Opens CldModeE7 with only the POI name and uid; a null POI gives empty strings for both
		// and clears the stored POI.
		if(!CldNaviUtil.isNetConnected()){
			CldModeUtils.showToast(R.string.common_network_abnormal);
			return;
		}

		CldFeedbackMgr.getInstance().setFeedBack_PoiSpec(cldPoiInfo);
		CldFeedbackMgr.getInstance().setFeedBack_Road(null);
		
		String name = cldPoiInfo == null ? "" : cldPoiInfo.name;
		String id = cldPoiInfo == null ? "" : cldPoiInfo.uid;
    	Intent intent = new Intent();
        intent.setClass(HFModesManager.getCurrentContext(), CldModeE7.class);
        intent.putExtra(TAG_FeedBackKey, name);
        intent.putExtra(TAG_FeedBackId, id);
		HFModesManager.createMode(intent, 0);
	}
	/**
	 * POI纠错提交 E4
	 * 4. POI详情
	 * @param feedBackType
	 * @param description
	 * @param feedErrs
	 * @param linkinfo
	 * @param name
	 * @param poiid
	 * @param poiaddr
	 * @param poitel
	 * @param errorPoint
	 * @param initialPoint
	 * @param imgData
	 */
	public static void submitFeedback_POIDetails(int feedBackType, String description, List<String> feedErrs, 
			String linkinfo, String name, String poiid, String poiaddr, String poitel, HPWPoint errorPoint, 
			HPWPoint initialPoint, List<String> imgData) {
		// POI correction: the checked error categories go into userSelectItem, and both the
		// user-chosen errorPoint and the POI's initialPoint are sent so the two positions can be
		// compared. No category field is set here.
		CldLog.p("submitFeedback_POIDetails---");
		CldFeedBackParam param = new CldFeedBackParam();
		param.type = feedBackType;
		param.linkinfo = linkinfo;
		param.description = description;
		param.name = name;
		param.poiaddr = poiaddr;
		param.poitel = poitel;
		param.userSelectItem = feedErrs;
		param.poiid = poiid;
		param.userpoint = getCldShapeCoords(CldMapApi.getNMapCenter());
		param.errorpoint = getCldShapeCoords(errorPoint);
		param.initialpoint = getCldShapeCoords(initialPoint);
		param.upLoadImgData = CldImageUtil.image2ByteArrays(imgData);
		submitFeedbackDatas(param);
	}

	/**
	 * POI纠错提交 E4
	 * @param feedBackType
	 * @param description
	 * @param feedErrs
	 * @param linkinfo
	 * @param name
	 * @param poiid
	 * @param poiaddr
	 * @param poitel
	 * @param errorPoint
	 * @param initialPoint
	 * @param imgData
	 * @param truckHeight
	 * @param truckWidth
	 * @param truckWeight
	 */
	public static void submitFeedback_POIDetails(int feedBackType, String description, List<String> feedErrs,
												 String linkinfo, String name, String poiid, String poiaddr, String poitel, HPWPoint errorPoint,
												 HPWPoint initialPoint, List<String> imgData,
												 float truckHeight,float truckWidth,float truckWeight) {
		// Truck variant of the POI correction above; the same fields plus truck dimensions.
		CldLog.p("submitFeedback_POIDetails---");
		CldFeedBackParam param = new CldFeedBackParam();
		param.type = feedBackType;
		param.linkinfo = linkinfo;
		param.description = description;
		param.name = name;
		param.poiaddr = poiaddr;
		param.poitel = poitel;
		param.userSelectItem = feedErrs;
		param.poiid = poiid;
		param.truckHeight = truckHeight;
		param.truckWidth = truckWidth;
		param.truckWeight = truckWeight;

		param.userpoint = getCldShapeCoords(CldMapApi.getNMapCenter());
		param.errorpoint = getCldShapeCoords(errorPoint);
		param.initialpoint = getCldShapeCoords(initialPoint);
		param.upLoadImgData = CldImageUtil.image2ByteArrays(imgData);
		submitFeedbackDatas(param);
	}

	/**
	 * POI纠错创建
	 * @param cldPoiInfo
	 */
	public static void createFeedback_POIDetails(CldPoiInfo cldPoiInfo){
		// Opens the POI correction screen CldModeE4 after storing the POI, so that screen can read
		// the full POI object from CldFeedbackMgr.
		if(!CldNaviUtil.isNetConnected()){
			CldModeUtils.showToast(R.string.common_network_abnormal);
			return;
		}

		CldFeedbackMgr.getInstance().setFeedBack_PoiSpec(cldPoiInfo);
		CldFeedbackMgr.getInstance().setFeedBack_Road(null);
		
		String name = cldPoiInfo == null ? "" : cldPoiInfo.name;
		String id = cldPoiInfo == null ? "" : cldPoiInfo.uid;
    	Intent intent = new Intent();
        intent.setClass(HFModesManager.getCurrentContext(), CldModeE4.class);
        intent.putExtra(TAG_FeedBackKey, name);
        intent.putExtra(TAG_FeedBackId, id);
		HFModesManager.createMode(intent, 0);

	}
    /**
     * Dispatches by the POI's typeCode: the two listed codes open station correction, 19060100
     * opens road correction with the POI name as the road key, and any other code opens POI
     * correction. info must not be null, because typeCode is read before any check.
     */
    public static void createFeedback(CldPoiInfo info) {
        int typeCode = info.typeCode;
        if (typeCode == 19160000 || typeCode == 19050000) {
            createFeedback_StationDetails(info);
        }else if(typeCode == 19060100){
            createFeedback_RoadDetails(info.name, info);
        }else {
            createFeedback_POIDetails(info);
        }
    }
	/**
	 * 站点纠错提交 E6
	 * 5. 站点详情
	 */
	public static void submitFeedback_StationDetails(int feedBackType, String description, 
			String linkinfo, List<String> buslinenames, String name, String poiid, String poiaddr, HPWPoint errorPoint, 
			HPWPoint initialPoint,List<String> imgData) {
		// Station correction: sends the selected bus line names along with the station's id,
		// address and its chosen and initial points.
		CldLog.p("submitFeedback_StationDetails---");
		CldFeedBackParam param = new CldFeedBackParam();
		param.type = feedBackType;
		param.linkinfo = linkinfo;
		param.buslinename = buslinenames;
		param.description = description;
		param.name = name;
		param.poiaddr = poiaddr;
		param.poiid = poiid;
		param.userpoint = getCldShapeCoords(CldMapApi.getNMapCenter());
		param.errorpoint = getCldShapeCoords(errorPoint);
		param.initialpoint = getCldShapeCoords(initialPoint);
		param.upLoadImgData = CldImageUtil.image2ByteArrays(imgData);
		submitFeedbackDatas(param);
	}
	
	/**
	 * 站点纠错创建
	 * @param cldPoiInfo
	 */
	public static void createFeedback_StationDetails(CldPoiInfo cldPoiInfo){
		// Opens CldModeE6 for a search POI; the bus-station overload below opens the same screen.
		if(!CldNaviUtil.isNetConnected()){
			CldModeUtils.showToast(R.string.common_network_abnormal);
			return;
		}

		CldFeedbackMgr.getInstance().setFeedBack_PoiSpec(cldPoiInfo);
		CldFeedbackMgr.getInstance().setFeedBack_Road(null);
		
		String name = cldPoiInfo == null ? "" : cldPoiInfo.name;
		String id = cldPoiInfo == null ? "" : cldPoiInfo.uid;
    	Intent intent = new Intent();
        intent.setClass(HFModesManager.getCurrentContext(), CldModeE6.class);
        intent.putExtra(TAG_FeedBackKey, name);
        intent.putExtra(TAG_FeedBackId, id);
		HFModesManager.createMode(intent, 0);
	}
	
	
	/**
	 * 站点纠错创建
	 * @param station
	 */
	public static void createFeedback_StationDetails(CldBusStation station){
		// Connectivity is checked before the null test, so a null station with no network still
		// shows the network toast.
		if(!CldNaviUtil.isNetConnected()){
			CldModeUtils.showToast(R.string.common_network_abnormal);
			return;
		}
		
		if(null == station)
			return;
		
		// The station is converted into a CldPoiInfo so that CldFeedbackMgr holds the same type
		// whichever opener was used; only name, address, location and uid are carried over.
		CldPoiInfo poiInfo = new CldPoiInfo();
		poiInfo.name = station.name;
		poiInfo.address = station.address;
		poiInfo.location = station.location;
		poiInfo.uid = station.id;
		CldFeedbackMgr.getInstance().setFeedBack_PoiSpec(poiInfo);
		CldFeedbackMgr.getInstance().setFeedBack_Road(null);
		
		String name = station == null ? "" : station.name;
		String id = station == null ? "" : station.id;
    	Intent intent = new Intent();
        intent.setClass(HFModesManager.getCurrentContext(), CldModeE6.class);
        intent.putExtra(TAG_FeedBackKey, name);
        intent.putExtra(TAG_FeedBackId, id);
		HFModesManager.createMode(intent, 0);
	}

	
	/**
	 * 公交线路纠错提交 E5
	 * 6, 公交详情
	 */
	public static void submitFeedback_BuslineDetails(int feedBackType, String description, List<String> feedErrs, 
			String linkinfo, String name, String buslineid,List<String> imgData) {
		// Bus line correction carries buslineid and the selected error items but no error point;
		// only the map center is sent as a position.
		CldLog.p("submitFeedback_BuslineDetails---");
		CldFeedBackParam param = new CldFeedBackParam();
		param.type = feedBackType;
		param.linkinfo = linkinfo;
		param.name = name;
		param.description = description;
		param.userSelectItem = feedErrs;
		param.buslineid = buslineid;
		param.userpoint = getCldShapeCoords(CldMapApi.getNMapCenter());
		param.upLoadImgData = CldImageUtil.image2ByteArrays(imgData);
		submitFeedbackDatas(param);
	}
	/**
	 * 公交线路纠错创建
	 * @param name
	 * @param buslineid
	 */
	public static void createFeedback_BuslineDetails(String name, String buslineid){
		// Unlike the POI-based openers, this one does not touch CldFeedbackMgr; it only passes the
		// line id and name as extras to CldModeE5.
		if(!CldNaviUtil.isNetConnected()){
			CldModeUtils.showToast(R.string.common_network_abnormal);
			return;
		}

		String id = buslineid;
    	Intent intent = new Intent();
        intent.setClass(HFModesManager.getCurrentContext(), CldModeE5.class);
        intent.putExtra(TAG_FeedBackId, id);
		CldLog.p("CldFeedBackParam---buslineid" + buslineid);
        intent.putExtra(TAG_FeedBackKey, name);
		HFModesManager.createMode(intent, 0);
	}
	
	/**
	 * RoadDetails纠错提交 E3
	 * 7, 路段详情
	 */
	public static void submitFeedback_RoadDetails(int feedBackType, String description, 
			String linkinfo, String name, String roadid, HPWPoint initialPoint, List<String> imgData,
			float truckHeight,float truckWidth,float truckWeight) {
		// Road correction with truck data. The single road id is wrapped in a one-element list
		// because the param stores a list; a null roadid gives a list holding null.
		CldLog.p("submitFeedback_RoadDetails---");
		CldFeedBackParam param = new CldFeedBackParam();
		param.type = feedBackType;
		param.linkinfo = linkinfo;
		param.name = name;
		param.description = description;
		param.truckHeight = truckHeight;
		param.truckWidth = truckWidth;
		param.truckWeight = truckWeight;

		param.userpoint = getCldShapeCoords(CldMapApi.getNMapCenter());
		param.initialpoint = getCldShapeCoords(initialPoint);
		List<String> ids = new ArrayList<String>();
		ids.add(roadid);
		param.roadid = ids;
		param.upLoadImgData = CldImageUtil.image2ByteArrays(imgData);
		submitFeedbackDatas(param);
	}
	
	/**
	 * RoadDetails纠错提交 E3
	 * @param feedBackType
	 * @param description
	 * @param linkinfo
	 * @param name
	 * @param roadid
	 * @param initialPoint
	 * @param imgData
	 */
	public static void submitFeedback_RoadDetails(int feedBackType, String description,
												  String linkinfo, String name, String roadid, HPWPoint initialPoint,
												  List<String> imgData) {
		// Road correction without truck data; otherwise it matches the overload above.
		CldLog.p("submitFeedback_RoadDetails---");
		CldFeedBackParam param = new CldFeedBackParam();
		param.type = feedBackType;
		param.linkinfo = linkinfo;
		param.name = name;
		param.description = description;
		param.userpoint = getCldShapeCoords(CldMapApi.getNMapCenter());
		param.initialpoint = getCldShapeCoords(initialPoint);
		List<String> ids = new ArrayList<String>();
		ids.add(roadid);
		param.roadid = ids;
		param.upLoadImgData = CldImageUtil.image2ByteArrays(imgData);
		submitFeedbackDatas(param);
	}
	
	/**
	 * RoadDetails纠错创建
	 * E3
	 * @param cldPoiInfo
	 */
	public static void createFeedback_RoadDetails(String roadId, CldPoiInfo cldPoiInfo){
		// Here the key extra carries roadId (for example the POI name when reached through
		// createFeedback), while the id extra carries the POI uid.
		if(!CldNaviUtil.isNetConnected()){
			CldModeUtils.showToast(R.string.common_network_abnormal);
			return;
		}

		CldFeedbackMgr.getInstance().setFeedBack_PoiSpec(cldPoiInfo);
		CldFeedbackMgr.getInstance().setFeedBack_Road(null);
		
		String id = cldPoiInfo == null ? "" : cldPoiInfo.uid;
    	Intent intent = new Intent();
        intent.setClass(HFModesManager.getCurrentContext(), CldModeE3.class);
        intent.putExtra(TAG_FeedBackKey, roadId);
        intent.putExtra(TAG_FeedBackId, id);
		HFModesManager.createMode(intent, 0);
	}

	/**
	 * 开车E10提交
	 * @param feedBackType
	 * @param description
	 * @param linkinfo
	 * @param name
	 * @param errorPoint // 选择的点
	 * @param imgData
	 */
	public static void submitFeedback_CarNavi(int feedBackType, String description, String linkinfo, String name, 
			HPWPoint errorPoint, List<String> imgData) {
		// Car-navigation report. servicecode comes from the route-plan engine, and the route
		// segment list stored by createFeedback_CarNavi is read back from CldFeedbackMgr.
		CldLog.p("submitFeedback_CarNavi---");
		CldFeedBackParam param = new CldFeedBackParam();
		param.type = feedBackType;
		param.linkinfo = linkinfo;
		param.name = name;
		param.description = description;
		param.servicecode = getServicecode();
		param.userpoint = getCldShapeCoords(CldMapApi.getNMapCenter());
		param.errorpoint = getCldShapeCoords(errorPoint);
		List<CldHmiRDBean> roads = CldFeedbackMgr.getInstance().getFeedBack_Road();
		int size = roads == null ? 0 : roads.size();
		// Route points are set only when at least two segments exist: the first becomes
		// startpoint, the last becomes endpoint, and the first segment with icon type 14270
		// becomes the single waypoint. For [A, B(14270), C] that gives start A, end C and
		// waypoints [B]; with no match the list holds one null entry.
		if(size > 1){
			CldHmiRDBean start = roads.get(0);
			CldHmiRDBean end = roads.get(size-1);
			CldHmiRDBean waypoint = null;
			for (CldHmiRDBean road : roads) {
				if(road.getIconType() == 14270){
					waypoint = road;
					break;
				}
			}
			param.startpoint = getCldShapeCoords(start);
			param.endpoint = getCldShapeCoords(end);
			List<CldShapeCoords> lstOfWaypoint = new ArrayList<CldShapeCoords>();
			lstOfWaypoint.add(getCldShapeCoords(waypoint));
			param.lstOfWaypoint = lstOfWaypoint;
		}
		
		param.upLoadImgData = CldImageUtil.image2ByteArrays(imgData);
		submitFeedbackDatas(param);
	}
	/**
	 * 开车E10提交
	 * @param feedBackType
	 * @param description
	 * @param linkinfo
	 * @param name
	 * @param errorPoint // 选择的点
	 * @param imgData
	 * @param truckHeight
	 * @param truckWidth
	 * @param truckWeight
	 */
	public static void submitFeedback_CarNavi(int feedBackType, String description, String linkinfo, String name,
											  HPWPoint errorPoint, List<String> imgData,
											  float truckHeight,float truckWidth,float truckWeight) {
		// Truck variant of the car-navigation report, deriving start, end and waypoint from the
		// stored segments in the same way.
		CldLog.p("submitFeedback_CarNavi---");
		CldFeedBackParam param = new CldFeedBackParam();
		param.type = feedBackType;
		param.linkinfo = linkinfo;
		param.name = name;

		param.truckHeight = truckHeight;
		param.truckWidth = truckWidth;
		param.truckWeight = truckWeight;
		param.description = description;
		param.servicecode = getServicecode();
		param.userpoint = getCldShapeCoords(CldMapApi.getNMapCenter());
		param.errorpoint = getCldShapeCoords(errorPoint);
		List<CldHmiRDBean> roads = CldFeedbackMgr.getInstance().getFeedBack_Road();
		int size = roads == null ? 0 : roads.size();
		if(size > 1){
			CldHmiRDBean start = roads.get(0);
			CldHmiRDBean end = roads.get(size-1);
			CldHmiRDBean waypoint = null;
			for (CldHmiRDBean road : roads) {
				if(road.getIconType() == 14270){
					waypoint = road;
					break;
				}
			}
			param.startpoint = getCldShapeCoords(start);
			param.endpoint = getCldShapeCoords(end);
			List<CldShapeCoords> lstOfWaypoint = new ArrayList<CldShapeCoords>();
			lstOfWaypoint.add(getCldShapeCoords(waypoint));
			param.lstOfWaypoint = lstOfWaypoint;
		}

		param.upLoadImgData = CldImageUtil.image2ByteArrays(imgData);
		submitFeedbackDatas(param);
	}

	/**
	 * 开车E10创建
	 * @param roadName
	 * @param roads
	 */
	public static void createFeedback_CarNavi(String roadName, List<CldHmiRDBean> roads){
		// Stores the route segments that the submit step reads back, and tags the shared
		// CldModeE10 with road id "car" so it can tell this flow apart from the walking one, which
		// sends "walk".
		if(!CldNaviUtil.isNetConnected()){
			CldModeUtils.showToast(R.string.common_network_abnormal);
			return;
		}

		CldFeedbackMgr.getInstance().setFeedBack_PoiSpec(null);
		CldFeedbackMgr.getInstance().setFeedBack_Road(roads);
		Intent intent = new Intent();
		intent.setClass(HFModesManager.getCurrentContext(), CldModeE10.class);
		intent.putExtra(TAG_FeedBackKey, roadName);
		intent.putExtra(TAG_FeedBackRoadId, "car");
		HFModesManager.createMode(intent, 0);
	}

	/**
	 * 开车E2提交
	 * @param feedBackType
	 * @param description
	 * @param linkinfo
	 * @param name
	 * @param roadid
	 * @param errorPoint
	 * @param imgData
	 */
	public static void submitFeedback_CarNaviOver(int feedBackType, String description, String linkinfo, String name,
			List<String> roadid, HPWPoint errorPoint, List<String> imgData) {
		// Report after car navigation. servicecode is suffixed with "|" and the selected route
		// index, so an engine code X with path index 2 is sent as "X|2".
		CldLog.p("submitFeedback_CarNaviOver---");
		CldFeedBackParam param = new CldFeedBackParam();
		param.type = feedBackType;
		param.linkinfo = linkinfo;
		param.name = name;
		param.description = description;
		int selectPathIndex = CldUiGuideUtil.getSelectPathIndex();
		param.servicecode = getServicecode() + "|" + selectPathIndex;
		param.roadid = roadid;
		param.userpoint = getCldShapeCoords(CldMapApi.getNMapCenter());
		param.errorpoint = getCldShapeCoords(errorPoint);
		List<CldHmiRDBean> roads = CldFeedbackMgr.getInstance().getFeedBack_Road();
		int size = roads == null ? 0 : roads.size();
		if(size > 1){
			CldHmiRDBean start = roads.get(0);
			CldHmiRDBean end = roads.get(size-1);
			CldHmiRDBean waypoint = null;
			for (CldHmiRDBean road : roads) {
				if(road.getIconType() == 14270){
					waypoint = road;
					break;
				}
			}
			param.startpoint = getCldShapeCoords(start);
			param.endpoint = getCldShapeCoords(end);
			List<CldShapeCoords> lstOfWaypoint = new ArrayList<CldShapeCoords>();
			lstOfWaypoint.add(getCldShapeCoords(waypoint));
			param.lstOfWaypoint = lstOfWaypoint;
		}

		param.upLoadImgData = CldImageUtil.image2ByteArrays(imgData);
		submitFeedbackDatas(param);
		// Runs right after submitFeedbackDatas returns, which is once the request has been
		// started, so the selection is cleared whether or not the upload later succeeds.
		CldFeedbackMgr.getInstance().clearFeedBack_SelectData();
	}


	/**
	 * 开车E2提交
	 * @param feedBackType
	 * @param description
	 * @param linkinfo
	 * @param name
	 * @param roadid
	 * @param errorpoint
	 * @param imgPath
	 * @param height
	 * @param width
	 * @param weight
	 */
	public static void submitFeedback_CarNaviOver(final int feedBackType, final String description, final String linkinfo,
												  final String name, final List<String> roadid, final HPWPoint errorpoint,
												  final List<String> imgPath,
												  final float height, final float width, final float weight) {
		// The truck variant builds and submits inside a Runnable given to CldTask.execute. Its
		// parameters are final so the anonymous class can capture them, and the map center, route
		// segments and path index are read when the task runs, not when this method is called.
		CldTask.execute(new Runnable() {
			@Override
			public void run() {
				CldLog.p("submitFeedback_CarNaviOver---");
				CldFeedBackParam param = new CldFeedBackParam();
				param.type = feedBackType;
				param.linkinfo = linkinfo;
				param.name = name;
				param.description = description;
				int selectPathIndex = CldUiGuideUtil.getSelectPathIndex();
				param.servicecode = getServicecode() + "|" + selectPathIndex;
				param.roadid = roadid;
				param.truckHeight = height;
				param.truckWidth = width;
				param.truckWeight = weight;


				param.userpoint = getCldShapeCoords(CldMapApi.getNMapCenter());
				param.errorpoint = getCldShapeCoords(errorpoint);
				List<CldHmiRDBean> roads = CldFeedbackMgr.getInstance().getFeedBack_Road();
				int size = roads == null ? 0 : roads.size();
				if(size > 1){
					CldHmiRDBean start = roads.get(0);
					CldHmiRDBean end = roads.get(size-1);
					CldHmiRDBean waypoint = null;
					for (CldHmiRDBean road : roads) {
						if(road.getIconType() == 14270){
							waypoint = road;
							break;
						}
					}
					param.startpoint = getCldShapeCoords(start);
					param.endpoint = getCldShapeCoords(end);
					List<CldShapeCoords> lstOfWaypoint = new ArrayList<CldShapeCoords>();
					lstOfWaypoint.add(getCldShapeCoords(waypoint));
					param.lstOfWaypoint = lstOfWaypoint;
				}

				param.upLoadImgData = CldImageUtil.image2ByteArrays(imgPath);
				submitFeedbackDatas(param);
				CldFeedbackMgr.getInstance().clearFeedBack_SelectData();
			}
		});

	}



	/**
	 * 开车E2创建
	 * @param roadName
	 * @param roads
	 * @param roadIds
	 */
	public static void createFeedback_CarNaviOver(String roadName, List<CldHmiRDBean> roads, List<List<String>> roadIds){
		// Stores the route segments and the per-segment road id lists, then clears any previously
		// selected road so CldModeE2 opens with nothing selected.
		if(!CldNaviUtil.isNetConnected()){
			CldModeUtils.showToast(R.string.common_network_abnormal);
			return;
		}

		CldFeedbackMgr.getInstance().setFeedBack_PoiSpec(null);
		CldFeedbackMgr.getInstance().setFeedBack_Road(roads);
		CldFeedbackMgr.getInstance().setFeedBack_RoadIds(roadIds);
		CldFeedbackMgr.getInstance().clearFeedBack_SelectRoad();
    	Intent intent = new Intent();
        intent.setClass(HFModesManager.getCurrentContext(), CldModeE2.class);
        intent.putExtra(TAG_FeedBackKey, roadName);
        intent.putExtra(TAG_FeedBackRoadId, "");
		HFModesManager.createMode(intent, 0);
	}
	
	/**
	 * AppFeedback纠错提交
	 * @param feedBackType
	 * @param description
	 * @param feedErrs
	 * @param linkinfo
	 * @param imgData
	 */
	public static void submitFeedback_AppFeedback(int feedBackType, String description, List<String> feedErrs, 
			String linkinfo, List<String> imgData) {
		// General app feedback: only description, selected items, contact info and the map center
		// are sent.
		CldLog.p("submitFeedback_AppFeedback---");
		CldFeedBackParam param = new CldFeedBackParam();
		param.type = feedBackType;
		param.linkinfo = linkinfo;
		param.description = description;
		param.userSelectItem = feedErrs;
		param.userpoint = getCldShapeCoords(CldMapApi.getNMapCenter());
		param.upLoadImgData = CldImageUtil.image2ByteArrays(imgData);
		submitFeedbackDatas(param);
	}
	/**
	 * AppFeedback纠错提交
	 * @param feedBackType
	 * @param description
	 * @param linkinfo
	 * @param buslinenames
	 * @param name
	 * @param poiaddr
	 * @param poitel
	 * @param category
	 * @param errorPoint
	 * @param imgData
	 */
	public static void submitFeedback_AppFeedback(int feedBackType, String description, String linkinfo,
												  List<String> buslinenames, String name, String poiaddr, String poitel, String category, HPWPoint errorPoint, List<String> imgData) {
		// App feedback that also carries POI-style fields and an error point.
		CldLog.p("submitFeedback_AppFeedback---");
		CldFeedBackParam param = new CldFeedBackParam();
		param.type = feedBackType;
		param.linkinfo = linkinfo;
		param.description = description;
		param.buslinename = buslinenames;
		param.name = name;
		param.poiaddr = poiaddr;
		param.poitel = poitel;
		param.category = category;
		param.userpoint = getCldShapeCoords(CldMapApi.getNMapCenter());
		param.errorpoint = getCldShapeCoords(errorPoint);
		param.upLoadImgData = CldImageUtil.image2ByteArrays(imgData);
		submitFeedbackDatas(param);
	}
	
	/**
	 * AppFeedback纠错提交
	 * @param feedBackType
	 * @param description
	 * @param linkinfo
	 * @param buslinenames
	 * @param name
	 * @param poiaddr
	 * @param poitel
	 * @param category
	 * @param errorPoint
	 * @param imgData
	 * @param truckHeight
	 * @param truckWidth
	 * @param truckWeight
	 */
	public static void submitFeedback_AppFeedback(int feedBackType, String description, String linkinfo,
												  List<String> buslinenames, String name, String poiaddr, String poitel, String category, HPWPoint errorPoint,
												  List<String> imgData,
												  float truckHeight,float truckWidth,float truckWeight) {
		// Truck variant of the POI-style app feedback.
		CldLog.p("submitFeedback_AppFeedback---");
		CldFeedBackParam param = new CldFeedBackParam();
		param.type = feedBackType;
		param.linkinfo = linkinfo;
		param.description = description;
		param.buslinename = buslinenames;
		param.name = name;
		param.poiaddr = poiaddr;
		param.poitel = poitel;
		param.category = category;

		param.truckHeight = truckHeight;
		param.truckWidth = truckWidth;
		param.truckWeight = truckWeight;

		param.userpoint = getCldShapeCoords(CldMapApi.getNMapCenter());
		param.errorpoint = getCldShapeCoords(errorPoint);
		param.upLoadImgData = CldImageUtil.image2ByteArrays(imgData);
		submitFeedbackDatas(param);
	}

	/**
	 * Submits at once instead of opening a screen: the level argument is sent as the feedback
	 * type, and the address, error items and images go through the same submitFeedbackDatas path.
	 */
	public static void createCarmera_Report(int level, String address, HPWPoint errorPoint, List<String> feedErrs, List<String> imgData, String description, String linkinfo){
		CldFeedBackParam param = new CldFeedBackParam();
		param.type = level;
		param.userpoint = getCldShapeCoords(CldMapApi.getNMapCenter());
		param.errorpoint = getCldShapeCoords(errorPoint);
		param.poiaddr = address;
		param.upLoadImgData = CldImageUtil.image2ByteArrays(imgData);
		param.userSelectItem = feedErrs;
		param.description = description;
		param.linkinfo = linkinfo;
		submitFeedbackDatas(param);
	}

	/** 创建意见反馈模式 */
	public static void createFeedback_AppFeedback(){
		// 无网判断
		if(!CldNaviUtil.isNetConnected()){
			CldModeUtils.showToast(R.string.common_network_abnormal);
			return;
		}
		
		// Clears the stored POI and route, then opens CldModeE9 with no extras.
		CldFeedbackMgr.getInstance().setFeedBack_PoiSpec(null);
		CldFeedbackMgr.getInstance().setFeedBack_Road(null);
 		Intent intent = new Intent();
 		intent.setClass(HFModesManager.getCurrentContext(), CldModeE9.class);
 		HFModesManager.createMode(intent, 0);
	}
	
	/**
	 * 公交导航纠错提交
	 * @param feedBackType
	 * @param description
	 * @param linkinfo
	 * @param feedErrs
	 * @param buslineid
	 * @param buslinenames
	 * @param name
	 * @param errorPoint
	 * @param poiid
	 * @param imgData
	 */
	public static void submitFeedback_BusNavi(int feedBackType, String description, String linkinfo,
			List<String> feedErrs, String buslineid, List<String> buslinenames, String name, HPWPoint errorPoint,
			String poiid, List<String> imgData) {
		// Bus-navigation report. Its start and end come from the plan positions stored by
		// createFeedback_BusNavi, which fills slot 0 and slot 2 and leaves slot 1 null.
		CldLog.p("submitFeedback_BusPlan---");
		CldFeedBackParam param = new CldFeedBackParam();
		param.type = feedBackType;
		param.description = description;
		param.linkinfo = linkinfo;
		param.userSelectItem = feedErrs;
		param.userpoint = getCldShapeCoords(CldMapApi.getNMapCenter());
		param.buslineid = buslineid;
		param.buslinename = buslinenames;
		param.name = name;
		param.poiid = poiid;
		param.errorpoint = getCldShapeCoords(errorPoint);
		// 选择的起始点
		HPRPPosition[] selectPosition = CldFeedbackMgr.getInstance().getPlanPosition();
		// Only the array is null-checked; slots 0 and 2 and their points must be non-null, which
		// createFeedback_BusNavi provides when it is given non-null positions.
		if(null != selectPosition){
			HPRPPosition start = selectPosition[0];
			HPRPPosition end = selectPosition[2];
			param.startpoint = new CldShapeCoords(start.getPoint().x, start.getPoint().y);
			param.endpoint = new CldShapeCoords(end.getPoint().x, end.getPoint().y);
		}
		param.servicecode = getServicecode();
		param.upLoadImgData = CldImageUtil.image2ByteArrays(imgData);
		submitFeedbackDatas(param);
	}

	/**
	 * 创建公交线路规划界面E5_1
	 * 
	 */
	public static void createFeedback_BusNavi(String roadName, HPRPPosition start, HPRPPosition end){
		// Clears the selected road, POI and route, then stores the plan as (start, null, end) for
		// submitFeedback_BusNavi to read back by index.
		if(!CldNaviUtil.isNetConnected()){
			CldModeUtils.showToast(R.string.common_network_abnormal);
			return;
		}
		
		CldFeedbackMgr.getInstance().clearFeedBack_SelectRoad();
		CldFeedbackMgr.getInstance().setFeedBack_PoiSpec(null);
		CldFeedbackMgr.getInstance().setFeedBack_Road(null);
		CldFeedbackMgr.getInstance().setPlanPosition(start, null, end);
    	Intent intent = new Intent();
        intent.setClass(HFModesManager.getCurrentContext(), CldModeE5_1.class);
        intent.putExtra(TAG_FeedBackKey, roadName);
        intent.putExtra(TAG_FeedBackRoadId, "");
		HFModesManager.createMode(intent, 0);
	}

	/**
	* 步行E10提交
	*/
	public static void submitFeedback_WalkNavi(int feedBackType, String description, String linkinfo, String name,
			HPWPoint errorPoint, List<String> imgData) {
		// Walking report, built exactly like the car-navigation one from the segments stored by
		// createFeedback_WalkNavi.
		CldLog.p("submitFeedback_CarNavi---");
		CldFeedBackParam param = new CldFeedBackParam();
		param.type = feedBackType;
		param.linkinfo = linkinfo;
		param.name = name;
		param.description = description;
		param.servicecode = getServicecode();
		param.userpoint = getCldShapeCoords(CldMapApi.getNMapCenter());
		param.errorpoint = getCldShapeCoords(errorPoint);
		List<CldHmiRDBean> roads = CldFeedbackMgr.getInstance().getFeedBack_Road();
		int size = roads == null ? 0 : roads.size();
		if(size > 1){
			CldHmiRDBean start = roads.get(0);
			CldHmiRDBean end = roads.get(size-1);
			CldHmiRDBean waypoint = null;
			for (CldHmiRDBean road : roads) {
				if(road.getIconType() == 14270){
					waypoint = road;
					break;
				}
			}
			param.startpoint = getCldShapeCoords(start);
			param.endpoint = getCldShapeCoords(end);
			List<CldShapeCoords> lstOfWaypoint = new ArrayList<CldShapeCoords>();
			lstOfWaypoint.add(getCldShapeCoords(waypoint));
			param.lstOfWaypoint = lstOfWaypoint;
		}
		
		param.upLoadImgData = CldImageUtil.image2ByteArrays(imgData);
		submitFeedbackDatas(param);
	}
	/**
	 * 步行E10创建
	 * @param roadName
	 * @param roads
	 */
	public static void createFeedback_WalkNavi(String roadName, List<CldHmiRDBean> roads){
		// Uses the same CldModeE10 screen as car navigation, told apart only by the road id extra
		// "walk".
		if(!CldNaviUtil.isNetConnected()){
			CldModeUtils.showToast(R.string.common_network_abnormal);
			return;
		}
		
		CldFeedbackMgr.getInstance().setFeedBack_PoiSpec(null);
		CldFeedbackMgr.getInstance().setFeedBack_Road(roads);
    	Intent intent = new Intent();
        intent.setClass(HFModesManager.getCurrentContext(), CldModeE10.class);
        intent.putExtra(TAG_FeedBackKey, roadName);
        intent.putExtra(TAG_FeedBackRoadId, "walk");
		HFModesManager.createMode(intent, 0);
	}
	
	/**
	 * Null-preserving conversion, so optional points stay unset in the param rather than becoming
	 * (0,0).
	 */
	private static CldShapeCoords getCldShapeCoords(HPWPoint point){
		return point != null ? new CldShapeCoords(point.x, point.y) : null;
	}
	/**
	 * Returns null for a null segment or a segment whose info has no point; getHpRDinfo itself is
	 * expected to be non-null.
	 */
	private static CldShapeCoords getCldShapeCoords(CldHmiRDBean road){
		CldShapeCoords result = null;
		if(null == road)
			return result;
		
		HPWPoint point = road.getHpRDinfo().getPoint();
		if(null == point)
			return result;
		return new CldShapeCoords(point.x, point.y);
	}
	/**获取服务码*/
	private static String getServicecode(){
		// Returns an empty string when the route-plan API is unavailable; otherwise the engine
		// fills an HPString out-parameter with the online code.
		HPRoutePlanAPI api = CldNvBaseEnv.getHpSysEnv().getRoutePlanAPI();
		if(null == api)
			return "";
		
		HPString code = new HPString();
		api.getOnlineURLUCode(code);
		return code.getData();
	}
	
	/**
	 * The edit_wiget and etext parameters are reassigned only locally; Java passes references by
	 * value, so callers must use the return value, which is null when the named widget or its
	 * EditText is missing.
	 */
	public static EditText initEdit(HFLayerWidget edit_layer, HFEditWidget edit_wiget, EditText etext, String viewid){
		edit_wiget = (HFEditWidget)  CldModeUtils.findWidgetByName(edit_layer, viewid);
		if(null != edit_wiget){
			etext = (EditText) edit_wiget.getObject();
			if(null != etext){
				etext.setLongClickable(true);
				return etext;
			}
		}
		return null;
	}
	/**
	 * An empty or null number is always rejected. The config check runs first, and if it accepts
	 * the number the local rules are skipped.
	 */
	public static boolean checkIsTelNum(String tel){
		boolean result=false;
		if(!TextUtils.isEmpty(tel)){
			boolean isPhoneNumFormat = CldKConfigAPI.getInstance().isPhoneNum(tel);
			if(!isPhoneNumFormat){
				String regex = "^(010|02\\d|0[3-9]\\d{2})?\\d{6,8}$";
				// Hyphens are stripped only when every hyphen-separated part has at least 3
				// characters. "010-12345678" becomes "01012345678", while "123-45" keeps its
				// hyphen and then fails the checks below.
				if(tel.contains("-")){
					String tempTel = "";
					String[] arrays = tel.split("-");
					for (String string : arrays) {
						if(string.length() < 3){
							result = false;
							break;
						}
						result = true;
						tempTel += string;					
					}
					if (result) {
						tel = tempTel;
					}
				}
				// The regex result replaces whatever the hyphen loop set, so that loop only
				// decides whether the hyphens are removed. The pattern allows an optional area
				// prefix followed by 6–8 digits.
				result = Pattern.compile(regex).matcher(tel).matches();
				// Fallback: a string of 6 to 15 plain digits is accepted, so a 12-digit number
				// that fails the pattern still passes; 5 digits never do.
				if(!result && tel.length() > 5 && tel.length() < 16){
					if(tel.matches("^\\d+$") ){
						result = true;
					}
				}
				CldLog.p("checkIsTelNum---"+tel+"--result--"+result);
			}else{
				result = isPhoneNumFormat;
			}
		}
		return result;
	}
	/**
	 * 名称合法性检查，长度不得超过256
	 * @param edit
	 * @param isToast
	 * @return
	 */
	public static boolean checkValid_Feedback_Name(EditText edit, boolean isToast){
		// A null EditText yields false without a toast; empty text and text longer than 256
		// characters fail with different toasts, so a 256-character name passes.
		boolean result = false;
		if(null != edit){
			String name = edit.getText().toString();
			int len = TextUtils.isEmpty(name) ? 0 : name.length();
			CldLog.p("checkValid_Feedback---nameLen--"+len);
			if(TextUtils.isEmpty(name)){
				if(isToast)
					CldModeUtils.showToast(R.string.feedback_err_name);
			}else if(len > 256){
				if(isToast)
					CldModeUtils.showToast(R.string.feedback_err_name_limit);
			}else{
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Contact telephone is optional: a null EditText or empty text passes, and only non-empty text
	 * must satisfy checkIsTelNum.
	 */
	public static boolean checkValid_Feedback_Tel(EditText edit,boolean isToast){
		boolean result = true;
		if(null != edit){
			String tel = edit.getText().toString();
			boolean isTel = checkIsTelNum(tel);
			if(!TextUtils.isEmpty(tel)){
				if (!isTel) {				
					if(isToast)
						CldModeUtils.showToast(R.string.feedback_err_tel);
				}
				result = isTel;
			}
		}
			
		return result;
	}
	
	/**
	 * The address is required and limited to 512 characters; each failure has its own toast.
	 */
	public static boolean checkValid_Feedback_Addr(EditText edit,boolean isToast){
		boolean result = false;
		if(null != edit){
			String address = edit.getText().toString();
			if(TextUtils.isEmpty(address)){
				if(isToast)
					CldModeUtils.showToast(R.string.feedback_err_addr);
			}
            else if(address.length() > 512){
                if(isToast)
                    CldModeUtils.showToast(R.string.feedback_err_addr_limit);
            }
			else{
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * 检查联系方式，规定联系方式长度不得超过64
	 * @param edit
	 * @param isToast
	 * @return
	 */
	public static boolean checkValid_Feedback_LinkInfo(EditText edit, boolean isToast){
		// Contact info is optional; the two length tests are equivalent, so 64 characters pass
		// while 65 or more fail and show the toast when requested.
		boolean result = true;
		if(null != edit){
			String linkinfo = edit.getText().toString();
			if(!TextUtils.isEmpty(linkinfo)){
				if(linkinfo.length() >= 65){
					result = false;
				}
				if(linkinfo.length() > 64){
					if(isToast)
						CldModeUtils.showToast(R.string.feedback_err_linkinfo_limit);
				}
			}
		}
		return result;
	}
	
	/**
	 * A route name only has to be non-empty; there is no length limit here.
	 */
	public static boolean checkValid_Feedback_RouteName(EditText edit,boolean isToast){
		boolean result = false;
		if(null != edit){
			String name = edit.getText().toString();
			result = !TextUtils.isEmpty(name);
			if(!result && isToast){
				CldModeUtils.showToast(R.string.feedback_err_routename);
			}
		}
		return result;
	}

	/**
	 * 实时合法化检查
	 * @param flag 输入框类型，决定限制的长度
	 * @param edit
	 * @param listener
	 */
	public static void checkValid_RealTime(int flag,
										   EditText edit,OnTextChangeListener listener){
		// Flag picks the length limit: 0 name 256, 1 address 512, 2 256, 3 64, 4 phone 15, 5 300.
		// Any other flag leaves max at 0. The current context must be non-null, because its
		// resources are read first.
		Resources res = HFModesManager.getCurrentContext().getResources();
		int max = 0;
		switch (flag) {
		case 0: // 名称
			max = 256;
			break;
		case 1: // 地址
			max = 512;
			break;
		case 2:
			max = 256;
			break;
		case 3:
			max = 64;
			break;
		case 4: // 电话
			max = 15;
			// The phone keyboard for flag 4 and the black multi-line style for flag 5 are applied
			// before the listener null check, so they take effect even when no watcher is
			// installed.
			if(null != edit){
			edit.setInputType(InputType.TYPE_CLASS_PHONE);
			}
			break;
		case 5:
			max = 300;
			if(null != edit){
				edit.setTextColor(Color.BLACK);
				edit.setSingleLine(false);
			}
			break;
		default:
			break;
		}
		if(null == edit || null == listener){
			return;
		}
		edit.setLongClickable(true);
		if(flag == 0){
			edit.setHint(CldNaviUtil.getString(R.string.feedback_input_need_name));
		}else if(flag == 1){
			edit.setHint(CldNaviUtil.getString(R.string.feedback_input_need_addr));
		}
		// The over-limit message embeds max, so flag 3 produces a message naming 64; the fallback
		// text is used only when no resources are available.
		String shortString = res != null ? "最多输入" + max + "字哦" : "内容太长";
		CldTextWatcher watcher = new CldTextWatcher(HFModesManager.getCurrentContext(), edit, null, max, shortString, listener);
		// Each call adds a new watcher, so calling this twice on the same field installs two limit
		// checks.
		edit.addTextChangedListener(watcher);
	}

	/**
	 * Keeps only the characters that isEmojiCharacter accepts. After a deletion, i steps back and
	 * len shrinks so the character shifted into the slot is checked too. "a" followed by the
	 * surrogate pair 0xD83D 0xDE00 and then "b" becomes "ab", since both surrogate halves fall
	 * outside the accepted ranges.
	 */
	public static String removeEmoji(String text) {
		if (TextUtils.isEmpty(text)) {
			return text;
		}

		StringBuilder sb = new StringBuilder(text);

		for (int i = 0, len = sb.length(); i < len; i++) {
			char chr = sb.charAt(i);

			if (!isEmojiCharacter(chr)) {
				sb.replace(i, i + 1, "");
				i--;
				len--;
			}
		}

		return sb.toString();
	}

	/**
	 * Returns true as soon as one character is rejected by isEmojiCharacter; null or empty text
	 * returns false.
	 */
	public static boolean hasEmojiCharacter(String text) {
		if (TextUtils.isEmpty(text)) {
			return false;
		}

		char[] chars = text.toCharArray();

		for (char chr : chars) {
			if (!isEmojiCharacter(chr)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Accepts NUL, tab, line feed, carriage return, 0x20–0xD7FF and 0xE000–0xFFFD. Every other
	 * char value, including the surrogate range 0xD800–0xDFFF and the remaining control characters
	 * below 0x20, returns false.
	 */
	private static boolean isEmojiCharacter(char codePoint) {
		return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) || (codePoint == 0xD)
				|| ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) || ((codePoint >= 0xE000) && (codePoint <= 0xFFFD))
				|| ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
	}

	public static void resetBtnMapBg(HFLayerWidget mLayer){
		if(null == mLayer)
			return;
		
		// Hides the map image and turns the map button into a transparent text button with a fixed
		// label and green text; the button's object is cast to Button.
		HFButtonWidget btnMap = (HFButtonWidget) CldModeUtils.findWidgetByName(mLayer, "btnMap");
		HFImageListWidget imageMap = (HFImageListWidget) CldModeUtils.findWidgetByName(mLayer, "imgMap");
		CldModeUtils.setWidgetVisible(false, imageMap);
		if(btnMap != null){
			Button map = (Button) btnMap.getObject();
			map.setBackgroundDrawable(null);
			map.setBackgroundColor(Color.TRANSPARENT);
			map.setText("地图选点");
			map.setTextColor(Color.parseColor("#00c670"));
		}
	}
	
	/**
	 * Uses the layer's tag as an "already added" marker: once any tag is set, later calls return
	 * null, so each layer receives at most one background view.
	 */
	public static View addEmptyView(HFLayerWidget mLayer,Context context){
		if(null == mLayer || null == context){
			return null;
		}
		if(null != mLayer.getTag())
			return null;
		
		HFWidgetBound bound = mLayer.getBound();
		if(null == bound)
			return null;
		
		TextView emptylayer = new TextView(context);
		// The white TextView matches the layer's bound size at offset (0,0) and is inserted at
		// index 0, so it draws beneath the layer's existing children.
		AbsoluteLayout.LayoutParams param = new AbsoluteLayout.LayoutParams(bound.getWidth(), bound.getHeight(), 0, 0);
		emptylayer.setBackgroundColor(Color.WHITE);
		emptylayer.setLayoutParams(param);
		emptylayer.setTag("text");
		mLayer.addView(emptylayer,0);
		mLayer.setTag("added");
		return emptylayer;
	}
	
	/**
	 * 
	 * @param poi 非自身位置点纠错
	 */
	public static void feedBackTencentPoiInfo(CldPoiInfo poi){
		// Sends a lightweight point mark for POIs whose isCldInfo flag is false, with no network
		// check or progress dialog; the result is only logged.
		if(null == poi)
			return;
		
		if(poi.isCldInfo)
			return;
		
		CldAddPoiMarkParm param = new CldAddPoiMarkParm();
		if(!TextUtils.isEmpty(poi.address)){
			// A leading two-character "b]" is stripped, so "b]Main St" becomes "Main St"; an empty
			// address leaves param.address unset.
			if(poi.address.indexOf("b]") == 0){
				param.address = poi.address.substring(2);
			}else{
				param.address = poi.address;
			}
		}
		param.errorpoint = new CldShapeCoords(poi.getX(), poi.getY());
		param.name = poi.name;
		// The fixed "ar1001" values fill the type and contact fields, and submitType 2 is sent
		// with the POI's type name as the description.
		param.fType = "ar1001";
		param.sType = "ar1001";
		param.linkinfo = "ar1001";
		param.submitType = 2;
		param.description = poi.typeName;
		
		CldKFeedBackAPI.getInstance().addTXPoiMark(param, new ICldOlsResultListener() {
			
			@Override
			public void onGetResult(CldErrCode errCode) {
				CldLog.i("ols","code="+errCode.errCode+";msg="+ errCode.errMsg);
			}
		});
	}
	
	/**
	 * Maps a sub-type code to its group number, or -1 for any unlisted code. For example 3 → 1, 16
	 * → 10 (codes 15–18 belong to group 10, out of sequence) and 53 → -1.
	 */
	public static int checkParentType_FeedBack(int typeCode){
		int result = -1;
		switch (typeCode) {
		case 1: case 2: case 3: case 4: case 5: case 6:
			result = 1;
			break;
		case 7: case 8: case 9: case 10:
			result = 2;
			break;
		case 11: case 12: case 13: case 14:
			result = 3;
			break;
		case 19: case 20: case 21: case 22:
			result = 4;
			break;
		case 23: case 24: case 25: case 26: case 27:
			result = 5;
			break;
		case 28: case 29: case 30: case 31:
			result = 6;
			break;
		case 32: case 33: case 34:
			result = 7;
			break;
		case 35: case 36: case 37: case 38:
			result = 8;
			break;
		case 39: case 40: case 41: case 42: case 43: case 44:
			result = 9;
			break;
		case 15: case 16: case 17: case 18:
			result = 10;
			break;
		case 45: case 46: case 47: case 48: case 49: case 50: case 51: case 52:
			result = 11;
			break;
		default:
			break;
		}
		return result;
	}
	
	
}
