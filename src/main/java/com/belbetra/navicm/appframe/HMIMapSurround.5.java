package com.belbetra.navicm.appframe;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFProgressWidget;
import com.belbetra.navicm.hotspot.HotSpotHelper;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPSysEnv;

public class HMIMapSurround {
    
	/**
	 * Maps the code of a safety pin to its image id.
	 */
	protected static int getSafetyImageID(HPGuidanceAPI.HPGDInfo in_pGDInfo) {
		int lImageID = 0;
		
		// Unknown codes fall through to the default and return 0, so callers get image id 0 rather
		// than an error.
		switch (in_pGDInfo.getPinEx().getCode()) {
		case 1001:
			lImageID = 7930;
			break;
		// Codes 1001 and 1002 share the same image.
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
		
		// Only the code is read here; the caller has already decided by pin type that this is a
		// camera pin.
		switch (in_pGDInfo.getPinEx().getCode()) {
		// Each 10-unit speed band gets its own image, counting up by 10 from the case's base id.
		// For example, code 1 with a speed limit of 65 falls in the 60 to 69 band and gives 7290.
		// A limit below 10, including a negative one, takes the first image.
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
			// A speed limit of 170 or more matches no band, so the id stays 0. The same holds for
			// codes 2, 3 and 4.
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
		// Code 5 reuses the image that code 2 uses for a speed limit below 10.
		case 5:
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
		// Codes 9, 11, 12 and 13 share their images with safety codes 1016, 1008, 1010 and 1006.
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
		// Types 1 and 3 go to the camera table and type 2 to the safety table. Any other type
		// returns 0 without looking at the code.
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
		// The layer is shown only when the map view is not displaying JV and a pin is present
		// (type not 0). Otherwise it is hidden in the else branch, so a stale icon never stays up.
		if(!pMapView.isDisplayJV() && GdInfo.getPinEx().getType() != 0)
	    {
			if (pCameraLayer != null) {
				pCameraLayer.setVisibility(0);
			}
			HFBaseWidget pCtrl = HMIModeUtils.findWidgetById(pobjMode, R.id.camera_safety_img);
			if(pCtrl != null) {
	  		    // This can be 0 for an unmapped type, code or speed limit, and it is still passed
	  		    // to the widget.
	  		    int limgID = getCameraOrSafetyImageID(GdInfo);
	  		    HMIModeUtils.setWidgetDrawable(pCtrl, limgID);
			}
			HFProgressWidget pProgress = (HFProgressWidget)HMIModeUtils.findWidgetById(pobjMode, R.id.dcamera_progress);
			if(pProgress != null) {
	
                // The maximum is set even when it is 0 or less, so an earlier pin's maximum does
                // not carry over.
                int maxProgress = GdInfo.getPinEx().getTotalLength();     // 总长度
                pProgress.setMaxProgress(maxProgress);
                // With no total length, the progress is left untouched.
                if(maxProgress > 0) {
                    // Progress counts distance already covered. For example, a total of 500 with
                    // 120 remaining gives 380.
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
		// The byte is signed, so it is masked to 0 to 255 before the switch. Without the mask,
		// cases 129 and above could never match; for example, byte -127 becomes 129.
		int laneType_ = laneType&0xff;
        int i;
		
		switch (laneType_) {
		// Type 0 has its own image and is not treated as unknown. Only values missing from this
		// switch give 0.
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
	
	public static void drawHotSpot(HPSysEnv sysEnv , int hVSN) {
		HFModeWidget modeWidget = HFModesManager.getCurrentMode();
		// With no current mode there is no application to build the helper from, so nothing is
		// drawn.
		if (modeWidget == null) {
			return;
		}
		HotSpotHelper hotSpotHelper = HotSpotHelper.getInstance(modeWidget.getApplication());
		// Drawing is skipped while map updates are cancelled or before the map is initialised.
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
    	// A start point at (0,0) is taken as "no start set", and the point returned by getCenter
    	// with argument 0 is used instead.
    	if(started.getPoint().getX() == 0 && started.getPoint().getY() == 0)
    	{
            int result = mapView.getCenter(0, pt);
            // The start is set only when getCenter returns 0. On failure the start keeps its (0,0)
            // point.
            if(result == 0)
            {
    			rpApi.setStarted(pt, null);
            }
    		// The start is re-read whether or not setStarted ran, so the returned object reflects
    		// what the route plan API now holds.
    		rpApi.getStarted(started);
    	}
    	// An empty or missing name is filled from the nearest place to the point. If that also
    	// comes back empty, a fixed label is used so the name is never null on return.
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
       
        // The point comes from getCenter with argument 1. Unlike getStarted, nothing is read from
        // the route plan API.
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
    	// If getCenter did not return 0, this is a freshly constructed position with neither point
    	// nor name set here.
    	return destination;
    }
}
