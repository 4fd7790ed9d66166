/*
 * Shows the details of one map point: its name and address from the launching intent, plus a
 * direction, distance and K code computed from two map centers, and a favorite icon. Init finds
 * the label widgets, registers the button ids with one shared click listener, installs the message
 * listener and then fills the labels, so the labels hold text before any button or dialog reads
 * them back. Buttons lead to route planning, the surroundings mode, favorites or share dialogs.
 * Dialog choices come back through onDialogItemClick, and route-plan and favorite results arrive
 * as messages handled by HMIOnMessageListener.
 */
package com.belbetra.navicm.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.navi.ui.utils.CldFavoritesUtil;
import com.belbetra.cm.navi.ui.utils.CldRouteUtil;
import com.belbetra.navicm.appframe.HMIMapSurround;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.HMIRouteUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.entity.InitializationBeansKey;
import com.belbetra.navicm.extended.Hotline_ap;
import com.belbetra.navicm.util.CldCustomDialogUtil;
import com.belbetra.wifiap.ProtocalData;
import com.belbetra.wifiap.WifiApOp;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import hmi.mapctrls.HPMapView;
import hmi.packages.HPAddressBookAPI;
import hmi.packages.HPDefine;
import hmi.packages.HPMathAPI;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPSysEnv;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

/**
 * 
 * 位置详情界面
 */
public class CM_Mode_S6 extends BaseHFModeFragment implements HMIModeUtils.OnAlertSelectId {
	
	private HPSysEnv sysEnv = null;
	HFExpandableListWidget lvCrossRoads = null;
	private HPAddressBookAPI addressBookApi = null;
	private String poiname = ""; // poi名称
	private String areaStr; // 区域名
	private HFLabelWidget lblDetails_Page_Name; // 详情名称
	private HFLabelWidget lblDetails_Page_Bearing; // 区域
	private HFLabelWidget lblDetails_Page_Area; // 方位
	private HFLabelWidget lblDetails_Page_K; // K编码
	private HFLabelWidget lblDetails_Page_Distence; // 距离
	HPRoutePlanAPI rpApi;
	private HPMapView mapView; // 图层
	
	/**
	 * Holds the point read from map center index 2, the same point the buttons and dialogs later
	 * read again as the route destination, the surroundings center and the favorite position.
	 */
	private HPDefine.HPWPoint currentHPoint = null; // poi点坐标
	
    /**
     * Layout base name; getModeName appends ".lay" to give "S6.lay".
     */
    private final static String modeXml = "S6";
    /**
     * Ids given to the buttons in initControls and matched by sender.getId() in
     * HMIOnCtrlClickListener; each id must stay distinct.
     */
    private final static int WIDGET_ID_RETURN = 1;
    private final static int WIDGET_ID_HAVE_RESULTS = 2;
    private final static int WIDGET_ID_BTN_NAVIGATION = 3;
    private final static int WIDGET_ID_BTN_MAP = 4;
    private final static int WIDGET_ID_BTN_SURROUNDING = 5;
	private final static int WIDGET_ID_BTN_COLLECTION = 6;
	private final static int WIDGET_ID_BTN_SHARE = 7;
	
	private UMSocialService mController = UMServiceFactory.getUMSocialService(
			"com.umeng.share", RequestType.SOCIAL);
	
	private InitializationBeansKey initializationBeansKey = null;
	
    @Override
    protected String getModeName() {
        return modeXml + ".lay";
    }
    
	@Override
	protected boolean onInit() {
		// Takes the reference held by HMIModeUtils at init time; the navigation button does
		// nothing while it is null.
		initializationBeansKey = HMIModeUtils.initializationBeansKey;
		initControls(); // 控制初始化
        return true;
	}
	
	private void initControls() {
		sysEnv = NaviAppCtx.getHPSysEnv();
		addressBookApi = sysEnv.getAddrBookAPI();
		rpApi = sysEnv.getRoutePlanAPI();
		mapView = sysEnv.getMapView();

		// One listener instance serves every button and tells them apart by the id passed to
		// initControl.
		HFBaseWidget.HFOnWidgetClickInterface listener = new HMIOnCtrlClickListener();
		lblDetails_Page_Name = (HFLabelWidget) HMIModeUtils.findWidgetByName(
				this, "lblDetails_Page_Name");
		lblDetails_Page_Bearing = (HFLabelWidget) HMIModeUtils.findWidgetByName(
				this, "lblDetails_Page_Bearing");
		lblDetails_Page_Area = (HFLabelWidget) HMIModeUtils.findWidgetByName(
				this, "lblDetails_Page_Area");
		lblDetails_Page_K = (HFLabelWidget) HMIModeUtils.findWidgetByName(
				this, "lblDetails_Page_K");
		lblDetails_Page_Distence = (HFLabelWidget) HMIModeUtils
				.findWidgetByName(this, "lblDetails_Page_Distence");
		
		HMIModeUtils.initControl(WIDGET_ID_RETURN, this, "btnReturn", listener);
		HMIModeUtils.initControl(WIDGET_ID_BTN_NAVIGATION, this, "btnNavigation", listener);
		HMIModeUtils.initControl(WIDGET_ID_BTN_MAP, this, "btnMap", listener);
		HMIModeUtils.initControl(WIDGET_ID_BTN_SURROUNDING, this, "btnSurrounding", listener);
		HMIModeUtils.initControl(WIDGET_ID_BTN_COLLECTION, this, "btnCollection", listener);
		HMIModeUtils.initControl(WIDGET_ID_BTN_SHARE, this, "btnShare", listener);

		setOnMessageListener(new HMIOnMessageListener());

		// Runs last, after all label lookups, because it writes into those labels.
		displayDetails();
	}
	
    protected void setTitle(String title) {
        // The title label is set to a single line.
        HFLabelWidget lblTitle = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblRoad");
        if (lblTitle != null) {
            lblTitle.setMultiLines(1);
            lblTitle.setText(title);
        }
    }

    protected void notifyDataChanged() {
        if (lvCrossRoads != null) {
            lvCrossRoads.notifyDataChanged();
        }
	}
	
	/**
	 * Fills the labels from two map centers: index 2 is the shown point and index 0 is the other
	 * end for direction and distance, the same pair planRoute uses as destination and start.
	 */
	private void displayDetails() {
		HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
		HPDefine.HPWPoint wPoint_ = new HPDefine.HPWPoint();
		mapView.getCenter(2,
				wPoint);
		currentHPoint = wPoint;
		mapView.getCenter(0,
				wPoint_);
		Intent intent = getIntent();
		// A missing or empty "poiNmame" extra leaves poiname as the empty string; line breaks are
		// stripped so the name fits the two-line label.
		if (intent != null) {
			String poiName_ = intent.getStringExtra("poiNmame");
			if (poiName_ != null && poiName_.length() > 0) {
				poiName_ = poiName_.replaceAll("\n", "");
				poiName_ = poiName_.replaceAll("\r", "");
				poiname = poiName_;
			}
			// May be null; the bearing label is then left unchanged.
			areaStr = intent.getStringExtra("addr");
		}
		if (lblDetails_Page_Name != null) {
			((TextView) lblDetails_Page_Name.getObject())
					.setMaxLines(2);
			((TextView) lblDetails_Page_Name.getObject())
					.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
			lblDetails_Page_Name.setText(NaviAppUtil
					.getPoiName(poiname));
		}
		if (lblDetails_Page_Bearing != null && areaStr != null
				&& areaStr.length() > 0) {
			lblDetails_Page_Bearing.setText(areaStr);
		}

		HPMathAPI mathAPI = sysEnv.getMathAPI();
		if (lblDetails_Page_Area != null) {
			// The direction code from mathAPI is turned into text by HMIModeUtils; an empty or
			// null result leaves the label as it was.
			int direction = mathAPI.getDirection(wPoint,wPoint_,(short) -1);
			String directionStr = HMIModeUtils.getDirection(direction);
			if (directionStr != null && directionStr.length() > 0) {
				lblDetails_Page_Area.setText(directionStr);
			}
		}
		if (lblDetails_Page_Distence != null) {
			// Coordinates are cut to int before the meter length is taken, and the length is cut
			// to whole meters before rounding to display text.
			float distance = (float) mathAPI.getLengthByMeter((int) wPoint.getX(), (int) wPoint.getY(),
					(int) wPoint_.getX(), (int) wPoint_.getY());
			lblDetails_Page_Distence.setText(NaviAppUtil
					.meterDisToRoundString((int)distance));
		}
		HPDefine.HPStringResult strKCode = new HPDefine.HPStringResult();
		mapView.getKCodeCenter(
				2, strKCode, 16);
		// The K code is expected to hold at least nine characters, shown as three groups of three,
		// e.g. "ABCDEFGHI" becomes "ABC DEF GHI"; sendConnectedMessage removes the spaces again.
		String txtKCode = strKCode.getArrayList();
		if (lblDetails_Page_K != null) {
			String kcodestr = new StringBuilder()
			.append(txtKCode.substring(0, 3))
			.append(" ")
			.append(txtKCode.substring(3, 6))
			.append(" ")
			.append(txtKCode.substring(6, 9)).toString();
			lblDetails_Page_K.setText(kcodestr);
		}
		// The icon is refreshed after poiname has been set from the intent, since the favorite
		// check looks it up by name.
		updateFavoriteIcon();
	}    
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands the result to the sharing service's SSO handler registered for this request code,
		// if there is one.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
    
    @SuppressLint("ShowToast")
	@Override
    public void onDialogItemClick(int dialogType, int whichButton) {
        // Routes each dialog's button choice by the dialog type that showShowDialog was given: 0
        // from navigation, 87 from share, 78 leading to 87, and 30 for renaming a favorite.
        int condition;
        switch (dialogType) {
        case 0:
            // Only the first four buttons map to a route condition; higher indexes do nothing.
            if (whichButton < 4) {
                condition = HMIMapSurround.getClickRoutePlanContion(whichButton);
                planRoute(condition);
            }
            break;
        case 78:
        	// Button 4 opens the share dialog; other buttons send the point with selType one
        	// higher, e.g. button 0 sends type 1.
        	if (whichButton == 4) {
				CldCustomDialogUtil.showDialog(getActivity(),
						87,
						CM_Mode_S6.this);
        	} else {
        		sendConnectedMessage(whichButton + 1);
        	}
        	break;
        case 87:
			// Reads the text back from the labels, so it shares whatever displayDetails wrote
			// there.
			String poiName = lblDetails_Page_Name.getText().toString();
			String districtName = lblDetails_Page_Bearing.getText().toString();
			// When connected the button index is passed as is, 0 to 4; otherwise the list lacks
			// that first entry, so button 0 shares with type 1 and button 3 with type 4.
			if (WifiApOp.isConnected()) {
				switch (whichButton) {
				case 0:
					HMIModeUtils.sharePos(poiName,districtName, 0);
					break;
				case 1:
					HMIModeUtils.sharePos(poiName,districtName, 1);
					break;
				case 2:
					HMIModeUtils.sharePos(poiName,districtName, 2);
					break;
				case 3:
					HMIModeUtils.sharePos(poiName,districtName, 3);
					break;
				case 4:
					HMIModeUtils.sharePos(poiName,districtName, 4);
					break;
				default:
					break;
				}
			} else {
				switch (whichButton) {
				case 0:
					HMIModeUtils.sharePos(poiName,districtName, 1);
					break;
				case 1:
					HMIModeUtils.sharePos(poiName,districtName, 2);
					break;
				case 2:
					HMIModeUtils.sharePos(poiName,districtName, 3);
					break;
				case 3:
					HMIModeUtils.sharePos(poiName,districtName, 4);
					break;
				default:
					break;
				}
			}
			break;
        case 30:
            if (whichButton == 0) {
                // Re-reads the point from the map rather than using currentHPoint.
                HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
                mapView.getCenter(2,
                        wPoint);
                CldFavoritesUtil.renamePoiCollected(poiname, this,
                        wPoint);
            }
            break;
        default:
            break;
        }
    }
    
    /**
     * WIFI连通，发送所选择的地址或车牌号
     * 
     * @param type
     */
	private void sendConnectedMessage(int type) {
		// Builds the payload from the label text, so the name, K code and address match what is
		// displayed.
		ProtocalData.ApPoiInfo poi = new ProtocalData.ApPoiInfo();
		poi.name = lblDetails_Page_Name.getText().toString();
		// Spaces inserted for display are removed so the K code is sent as one unbroken string.
		poi.kcode = lblDetails_Page_K.getText().toString().replaceAll(" ", "");
		poi.addr = lblDetails_Page_Bearing.getText().toString();
		poi.selType = type;
		Hotline_ap.getInstance().sendConnectedMessage(poi, getActivity());
	}

	@Override
    protected boolean onClose() {
        return super.onClose();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

	/**
	 * 算路
	 * 
	 * @param condition
	 */
    private void planRoute(int condition) {
        // Start comes from map center index 0 and destination from index 2; no via point is
        // passed. Progress and results come back as messages 10015 and 10017.
        HPRoutePlanAPI.HPRPPosition started = new HPRoutePlanAPI.HPRPPosition();
        HPRoutePlanAPI.HPRPPosition destination = new HPRoutePlanAPI.HPRPPosition();
        HPDefine.HPWPoint sPoint = new HPDefine.HPWPoint();
        HPDefine.HPWPoint dPoint = new HPDefine.HPWPoint();
        mapView.getCenter(0, sPoint);
        mapView.getCenter(2, dPoint);
        started.setPoint(sPoint);
        destination.setPoint(dPoint);

        started.setName(NaviAppUtil.getString(R.string.mode_m1_label_lbl_mylocation));
        destination.setName(NaviAppUtil.getPoiName(poiname));
        CldRouteUtil.calcRoute(this, started, null, destination, condition,
                3);
    }
	
	private void updateFavoriteIcon() {
		// The address book search and sort run before poiIsCollected is called.
		addressBookApi
				.search(-1, "", 0, null);
		addressBookApi.sort(0,
				true);
		
		HFImageWidget imgCollection = (HFImageWidget) HMIModeUtils.findWidgetByName(
				this, "imgCollection");

		// The collected icon is chosen only when both the name and the point match; either
		// mismatch shows the other drawable.
		Object[] values = CldFavoritesUtil.poiIsCollected(2,poiname);
		boolean isSanmeName = (Boolean) values[0];
		boolean isSamePoint = (Boolean) values[1];
		
		if (isSanmeName && isSamePoint) {
			HMIModeUtils.setWidgetDrawable(imgCollection,
					46351);
		} else {
			HMIModeUtils.setWidgetDrawable(imgCollection,
					46350);
		}
	}
	
    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
        // Only a back key release is handled. Without a progress display it leaves this mode; with
        // one, it cancels a route calculation in progress; otherwise the event is not consumed and
        // false is returned.
        if (event.getEventType() == HPWidgetEventType.eWidgetEventType_Key) {
            HPWidgetEvent.HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getEventSubtype() == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
                if (!HFModesManager.isShowingProgress()) {
                    HFModesManager.returnMode();
                    return true;
                } else if (HMIMapSurround.isPlaningRoute()) {
                    HPRoutePlanAPI pRpApi = sysEnv.getRoutePlanAPI();
                    pRpApi.cancelRouteCalc();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 按钮监听
     */
    private class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

	    @Override
	    public void onClick(HFBaseWidget sender) {
	        int condition;
	        int widgetId = sender.getId();
	        switch (widgetId) {
	        case WIDGET_ID_RETURN:// 返回
	            HFModesManager.returnMode();
	            break;
	        // Sets the static from-mode value before creating the next mode, which then reads it;
	        // the target mode depends on whether a route is already planned.
	        case WIDGET_ID_BTN_SURROUNDING:
	        	Intent intent;
	        	HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE = 26;
	        	if (HMIMapSurround.isPlanedRoute(sysEnv)) {
	        		intent = new Intent(getActivity(), CM_Mode_N14.class);
	        	} else {
	        		intent = new Intent(getActivity(), CM_Mode_N1.class);
	        	}
	        	HPDefine.HPWPoint cPoint = new HPDefine.HPWPoint();
	        	mapView.getCenter(2,cPoint);
	        	// The next mode receives the shown point and name, with currentViewMode set to 1.
	        	intent.putExtra("pointX", cPoint.getX());
	        	intent.putExtra("pointY", cPoint.getY());
	        	intent.putExtra("poiName", NaviAppUtil.getPoiName(poiname));
	    		intent.putExtra("currentViewMode", 1);
	            HFModesManager.createMode(intent);
	            break;
	        case WIDGET_ID_BTN_MAP:
                HFModesManager.returnMode();
                break;
	        case WIDGET_ID_BTN_SHARE:
	        	CldCustomDialogUtil.showDialog(getContext(),
	                    87, CM_Mode_S6.this);
	        	break;
	        case WIDGET_ID_BTN_COLLECTION:// 收藏
				HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
				mapView.getCenter(2,
						wPoint);
				CldFavoritesUtil.collectProcess(CM_Mode_S6.this, wPoint, poiname,
						2);
	            break;
	        case WIDGET_ID_BTN_NAVIGATION: // 导航
	        	// With the stored setting on, the route is planned at once with the current route
	        	// option; otherwise dialog 0 lets the user pick the condition first.
	        	if (initializationBeansKey != null) {
	        		if (initializationBeansKey.isCalculationPathValue()) {
	                    condition = HMIMapSurround.getCurrentSelectRouteWays();
	                    planRoute(condition);
	        		} else {
	        			CldCustomDialogUtil.showDialog(getActivity(),
	    						0, CM_Mode_S6.this);
	        		}
	        	}
	            break;
	        default:
	            break;
	        }
	    }
	}

	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

		@Override
		public void OnHandleMessage(Context context, Message msg) {
			switch (msg.what) {
			// Route-plan failure: the progress display is closed before the result code is passed
			// on to HMIRouteUtils.
			case 10017:
                if (HFModesManager.isShowingProgress()) {
                    HFModesManager.closeProgress();
                }
                int result = (Integer) msg.obj;
                HMIRouteUtils.onRoutePlanFailed(CM_Mode_S6.this, result);
                break;
            // Route-plan success: the progress display is closed and the CldModeA3 mode is opened.
            case 10015:
                if (HFModesManager.isShowingProgress()) {
                    HFModesManager.closeProgress();
                }
                Intent intent = new Intent();
                intent.setClass(getActivity(), CldModeA3.class);
                HFModesManager.createMode(intent);
                break;
            case 10052:
                // 已收藏
            	Toast.makeText(getActivity(), "已收藏", Toast.LENGTH_SHORT).show();
                break;
            case 10053:
                // 收藏个数已达上限
                Toast.makeText(getActivity(), "已达最多收藏个数", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
            }
		}

	}
	
}
