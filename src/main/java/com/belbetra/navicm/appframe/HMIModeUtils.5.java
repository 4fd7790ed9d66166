package com.belbetra.navicm.appframe;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeFragment;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;
import com.belbetra.cm.misc.CldLocator;
import com.belbetra.cm.online.api.CldKtmcUtil;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.kclan.ktmc.CldEventDetail;
import com.belbetra.kclan.ktmc.CldEventInfo;
import com.belbetra.kclan.ktmc.CldKtmc;
import com.belbetra.navicm.entity.CldEventDetailBean;
import com.belbetra.navicm.entity.InitializationBeansKey;
import com.belbetra.navicm.util.CldDialog;
import com.belbetra.navicm.util.browse.CM_Mode_WebBrowse;
import hmi.mapctrls.HPMapAPI;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPCommonAPI;
import hmi.packages.HPDefine;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPSysEnv;
import hmi.packages.HPTMCAPI;
import hmi.packages.HPVoiceAPI;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
This util class defines several common functions used by Modes. </br>
所有CM模块中通用的HMI辅助类方法和函数均定义在本类中。 </br>
*/
public class HMIModeUtils {
    public static InitializationBeansKey initializationBeansKey = new InitializationBeansKey();
    
    /**
     * This is a plain HashMap with no locking. Mode counts are stored in it as decimal strings.
     */
    public static Map<String, String>modeMap = new HashMap<String, String>(); 
    
    public static boolean isPlayVoice = true;//是否播放语音
    
    /**
     * 当前显示的服务区箭头：1代表左,2代表中,3代表右
     */
    public static int currentShowServiceAre = -1;
    
    /**
     * Cached image sizes, keyed by widget ID.
     */
    private static Hashtable<Integer,HPDefine.HPSize> ImagesMapTable = new Hashtable<Integer, HPDefine.HPSize>();
    
    /**
    Used to find a widget with specified name in a mode fragment.<BR>
    
    @param[in] pModeFragment: The mode fragment<BR>
    @param[in] pstrWidgetName: The widget's name<BR>

    @return HFBaseWidget if the current mode has this argument value, return the HFBaseWidget object, otherwise return null.<BR>
    @return HFBaseWidget如果当前模块存在这个参数值,则返回HFBaseWidget 对象,否则返回null.<BR>
    */
    public static HFBaseWidget findWidgetByName(HFModeFragment pModeFragment, String pstrWidgetName) {
        HFBaseWidget pobjWidget = null;
        // A null fragment or an empty name returns null without any warning. The log line and
        // toast only appear in test builds, when a lookup by a valid name finds nothing.
        if ((pModeFragment != null) && (!TextUtils.isEmpty(pstrWidgetName))) {
            pobjWidget = pModeFragment.findWidgetByName(pstrWidgetName);
            if (pobjWidget == null && NaviAppUtil.isTestVerson()) {
                String strText = "resource error: " + pstrWidgetName; 
                Log.e("HMIModeUtils", strText);
                Toast.makeText(NaviAppCtx.getAppContext(), strText, Toast.LENGTH_SHORT).show();
            }
        }
        return pobjWidget;
    }
    
    /**
     * Used to find a widget with specified name in a mode.<BR>
     * 
     * @param[in] pobjMode: Mode object<BR>
     * @param[in] pstrWidgetName: The widget's name<BR>
     * 
     * @return HFBaseWidget: if the current mode has this argument value, return the HFBaseWidget object, otherwise return null.<BR>
     *         如果当前模块存在这个参数值,则返回HFBaseWidget 对象,否则返回null.<BR>
     */
    public static HFBaseWidget findWidgetByName(HFModeWidget pobjMode, String pstrWidgetName) {
    	HFBaseWidget pobjWidget = null;
        if ((pobjMode != null) && (!TextUtils.isEmpty(pstrWidgetName))) {
        	pobjWidget = pobjMode.findWidgetByName(pstrWidgetName);
            if (pobjWidget == null && NaviAppUtil.isTestVerson()) {
                String strText = "resource error: " + pstrWidgetName; 
                Log.e("HMIModeUtils", strText);
                Toast.makeText(NaviAppCtx.getAppContext(), strText, Toast.LENGTH_SHORT).show();
            }
        }
        return pobjWidget;
    }
    
    /**
    Method used to find widget with specified name in a layer.<BR>
    
    @param[in] pLayer: Layer widget object.<BR>
    @param[in] pstrWidgetName: Widget name.<BR>

    @return HFBaseWidget: if the layer has this argument value, return the HFBaseWidget object, otherwise return null.<BR>
    @return HFBaseWidget: 如果当前图层存在这个参数值,则返回HFBaseWidget 对象,否则返回null.<BR>
    */
    public static HFBaseWidget findWidgetByName(HFLayerWidget pLayer, String pstrWidgetName) {
    	HFBaseWidget pobjWidget = null;
        if (!TextUtils.isEmpty(pstrWidgetName)) {
            // Unlike the other overloads, a null layer is also reported in test builds, as long as
            // the name is not empty.
            if (pLayer == null) {
            	if (NaviAppUtil.isTestVerson()) {
                    String strText = "Layer resource error: " + pstrWidgetName; 
                    Log.e("HMIModeUtils", strText);
                    Toast.makeText(NaviAppCtx.getAppContext(), strText, Toast.LENGTH_SHORT).show();
                }
            } else {
            	pobjWidget = pLayer.findWidgetByName(pstrWidgetName);
                if (pobjWidget == null && NaviAppUtil.isTestVerson()) {
                    String strText = "resource error: " + pstrWidgetName; 
                    Log.e("HMIModeUtils", strText);
                    Toast.makeText(NaviAppCtx.getAppContext(), strText, Toast.LENGTH_SHORT).show();
                }
            }
        }
        return pobjWidget;
    }
    
    /**
    Used to find widget with specified ID in a mode fragment.<BR>
    
    @param[in] pModeFragment: Mode fragment object<BR>
    @param[in] lWidgetID: Widget's ID<BR>

    @return HFBaseWidget: the widget found by the fragment<BR>
    */
    public static HFBaseWidget findWidgetById(HFModeFragment pModeFragment, int lWidgetID) {
        // The fragment is dereferenced directly, so the caller must pass a non-null fragment.
        HFBaseWidget pobjWidget = pModeFragment.findWidgetById(lWidgetID);
        return pobjWidget;
    }
    
    /**
     * @return HFLayerWidget: the layer found by the mode
     */
    public static HFLayerWidget findLayerById(HFModeWidget pobjMode, int lWidgetID) {
    	// The mode is dereferenced directly, so the caller must pass a non-null mode.
    	HFLayerWidget pobjWidget = pobjMode.findLayerById(lWidgetID);
        return pobjWidget;
    }
    
    /**
    Used to find widget with specified ID in a mode.<BR>
    
    @param[in] pobjMode: Mode object<BR>
    @param[in] lWidgetID: Widget's ID<BR>

    @return HFBaseWidget object if the current mode has contained this argument's value，otherwise return null<BR>
    @return HFBaseWidget 如果当前模块存在这个参数值返回 HFBaseWidget对象,否则返回null.<BR>
    */
    public static HFBaseWidget findWidgetById(HFModeWidget pobjMode, int lWidgetID) {
        HFBaseWidget pobjWidget = null;
        if (pobjMode != null) {
        	pobjWidget = pobjMode.findWidgetById(lWidgetID);
        }
        return pobjWidget;
    }
    
    public static HFLayerWidget findLayerByName(HFModeWidget pobjMode, String pstrLayerName) {
    	HFLayerWidget pobjLayerWidget = null;
        if (pobjMode != null && !TextUtils.isEmpty(pstrLayerName)) {
        	pobjLayerWidget = pobjMode.findLayerByName(pstrLayerName);
        	if (pobjLayerWidget == null && NaviAppUtil.isTestVerson()) {
                String strText = "resource error: " + pstrLayerName; 
                Log.e("HMIModeUtils", strText);
                Toast.makeText(NaviAppCtx.getAppContext(), strText, Toast.LENGTH_SHORT).show();
            }
        }
        return pobjLayerWidget;
    }
    
    /**
     * 从Table中取HPSize
     * @param lWidgetID
     * @return
     */
    public static HPDefine.HPSize getImageSizeFromTable(int lWidgetID) {
    	// Reads and writes are both synchronized on the table itself. A missing ID returns null.
    	synchronized (ImagesMapTable) {
    		HPDefine.HPSize pobjSize = null;
    		if (ImagesMapTable.containsKey(lWidgetID)) {
    			pobjSize = ImagesMapTable.get(lWidgetID);
    		}
    		return pobjSize;
		}
    }
    
    /**
     * 设置HPSize到Table中
     * @param lWidgetID
     */
    public static void setImageSizeToTable(int lWidgetID, HPDefine.HPSize sizeValue) {
    	synchronized (ImagesMapTable) {
    		// A null size is ignored and does not remove an existing entry. A non-null size
    		// replaces any earlier value for the same ID.
    		if (sizeValue != null) {
    			if (ImagesMapTable.containsKey(lWidgetID)) {
    				ImagesMapTable.remove(lWidgetID);
    				ImagesMapTable.put(lWidgetID, sizeValue);
    			} else {
    				ImagesMapTable.put(lWidgetID, sizeValue);
    			}
    		}
    	}
    }
    
    /**
     * @Title: getFavoritesKCode.
     * @Description: the method used to get the K code text of a point.
     * @param: @param pt
     * @param: @return    
     * @return: String
     */
    public static String getFavoritesKCode(HPDefine.HPWPoint pt) {
        String strKcode = "";
        HPSysEnv mSysEnv = NaviAppCtx.getHPSysEnv();
        HPCommonAPI pobjCommApi = mSysEnv.getCommonAPI();
        // The code is wrapped as "(k码:" + code + ")" for display.
        strKcode = "(k码:" + pobjCommApi.worldToKCode(pt) + ")";
        return strKcode;
    }
    
    public static Bitmap compositeImages(Bitmap srcBitmap,Bitmap disBitmap){  
        Bitmap returnBitmap = null;  
        Bitmap b1 = srcBitmap;  
        Bitmap b2 = disBitmap;  
        // The result is a new bitmap with the source's size and config. The source is drawn first
        // and the second bitmap is then multiplied over it from the origin, so any part of the
        // second bitmap outside the source's bounds is clipped. Neither input is modified.
        b1 = Bitmap.createBitmap(b1.getWidth() , b1.getHeight(), b1.getConfig());  
        if(b1 != null){  
            Paint p = new Paint();  
            Canvas cv = new Canvas(b1);  
            cv.drawBitmap(srcBitmap, 0, 0, p);  
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));  
            cv.drawBitmap(b2, 0, 0, p);  
        }   
        returnBitmap = b1;  
        return returnBitmap;  
    }  
    
    /**
     * Used to judge whether can connect to network,if it can not connect to network,then prompt message.<BR><BR>
     * @return boolean: return true if network can't be connected.<BR>
     * <BR>
     * 用来判断是否能连接网络,如果不能则提示.<BR><BR>
     *
     * @return boolean值, 如果不能连接返回true.<BR>
     */
    public static boolean isPromptNoNet() {
        boolean isNoNet = false;
        
        // Returns true when there is no network, and in that case also shows the no-network toast.
        if (!NaviAppUtil.isNetConnected()) {
            isNoNet = true;
            CldDialog.showToast(NaviAppCtx.getCurrentContext(), R.string.no_network);
        }
        
        return isNoNet;
    }
    
    /**
     * Used to judge whether wifi is connected.<BR><BR>
     * @return boolean: the wifi connection state.<BR>
     * <BR>
     * 用来判断是否连接了WIFI.<BR>
     */
    public static boolean isWifiConnected() {
       
    	return CldPhoneNet.isWifiConnected();
    }
    
    /**
     * 播放系统警告音
     */
    public static void playSystemWarningSound() {
    	HPSysEnv mSysEnv = NaviAppCtx.getHPSysEnv();
    	HPVoiceAPI pobjVoiceAPI = mSysEnv.getVoiceAPI();
    	HPVoiceAPI.HPVoiceId[] paVoiceId = new HPVoiceAPI.HPVoiceId[1];
        for (int i = 0; i < paVoiceId.length; i++) {
        	paVoiceId[i] = new HPVoiceAPI.HPVoiceId();
        	paVoiceId[i].setUText(false);
        	// The voice entry is built even when voice is off. Nothing is played unless
        	// isPlayVoice is true.
        	paVoiceId[i].setText("");
        	paVoiceId[i].setId(2);
        }
        if(isPlayVoice){
        	pobjVoiceAPI.play(paVoiceId, 1,0);//播放语音
        }
    }
    
    /**
     * 判断实时路况是否显示了
     */
    public static boolean isDrawTmc() {
    	boolean isClosed = false;
    	HPSysEnv mSysEnv = NaviAppCtx.getHPSysEnv();
    	HPTMCAPI pobjTMCAPI = mSysEnv.getTMCAPI();
    	HPTMCAPI.HPTMCUserSettings out_pUserSettings = new HPTMCAPI.HPTMCUserSettings();
    	pobjTMCAPI.getUserSettings(out_pUserSettings);
    	isClosed = out_pUserSettings.isClosed();
    	// The settings report whether traffic is closed, so the result is the inverse of that
    	// flag.
    	return !isClosed;
    }
    
    /**
    * method used to get the district name of a point.<BR><BR>
    * @param[in] mPoint: the point.<BR>
    * @param[in] msgId: message id passed to the district search.<BR>
    * @param[in] isCache: whether to use the cached result.<BR>
    * @return districtName: the district name, or "" if it is not found from the cache.<BR>
    * <BR>
    * 用于获取坐标点所在区域名称的方法.<BR>
    */
    
    public static String getDistrictName(HPDefine.HPWPoint mPoint,HPDefine.HPLongResult mDistrictId,int msgId,boolean isCache){
    	String areastr = "";
    	HPSysEnv mSysEnv = NaviAppCtx.getHPSysEnv();
    	HPDefine.HPLongResult lpDistrictID = new HPDefine.HPLongResult();
		int[] ret = HMISearchUtils.getDistrictIDByCoord(mPoint, lpDistrictID, msgId, null, isCache);
		System.out.println("getDistrictNamegetDistrictName--ret[0]" + ret[0]);
		// A district name is only looked up on the cache path when the search result is not
		// positive. When isCache is false the method always returns an empty string.
		if (isCache && ret[0] <= 0) {
			areastr = cnv_hmi_GetAdaptiveDistrictName(mSysEnv, lpDistrictID.getData(), false);
			System.out.println("getDistrictNamegetDistrictName--areastr" + areastr);
		}
		return areastr;
    }

	public static void switchToOfflineOrOnLine(boolean isExistMap) {
		HPSysEnv mSysEnv = NaviAppCtx.getHPSysEnv();
		HPPOISearchAPI pPoiSearch = mSysEnv.getPOISearchAPI();
		if (isExistMap) {
			// The search mode is only switched when it differs from the wanted one: 0 when a local
			// map exists, 1 otherwise.
			if (pPoiSearch.getOnlineType() != 0) {
				pPoiSearch.switchOnline(0);
			}
		} else {
			if (pPoiSearch.getOnlineType() != 1) {
				pPoiSearch.switchOnline(1);
			}
		}
	}
	
	/**
     * 保存当前的3D或者非3D模式
     */
    public static void keep3DOrNon3DValue() {
       HPSysEnv mSysEnv = NaviAppCtx.getHPSysEnv();
       HPMapView mMapView = mSysEnv.getMapView();
       // View mode 2 saves the current scale into the 3D index. Every other mode saves it into the
       // normal index, so each view keeps its own zoom level.
       if (mSysEnv.getMapView().getViewMode() == 2) {
           initializationBeansKey.setScale3DIndex(mMapView.getScaleIndex());
       } else {
           initializationBeansKey.setScaleIndex(mMapView.getScaleIndex());
       }
  }
    
    /**
     * 设置当前的3D或者非3D模式
     */
    public static void set3DOrNon3DValue() {
        HPSysEnv mSysEnv = NaviAppCtx.getHPSysEnv();
        HPMapView mMapView= mSysEnv.getMapView();
        HPMapAPI.HPMapUserSettings settings= new HPMapAPI.HPMapUserSettings();
        // The current settings are read first so that only the two scale indexes change and all
        // other map settings are written back unchanged.
        mMapView.getUserSettings(settings);
        settings.setScaleIndex(initializationBeansKey.getScaleIndex());
        settings.setScaleIndexOf3D(initializationBeansKey.getScale3DIndex());
        mMapView.setUserSettings(settings);
       
   }
    
    public static void hideHWService(HFModeWidget pobjMode) {
		setLayerVisible(pobjMode, 100237, false);
		setLayerVisible(pobjMode, 100238, false);
		setLayerVisible(pobjMode, 100239, false);

		// With currentShowServiceAre still at its initial value of -1, no arrow widget matches and
		// no image is changed.
		setImgService_Arrow(pobjMode, currentShowServiceAre, 40730);
	}
	
	public static byte[] getBitmapByte(Bitmap bitmap) {  
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();  
        // JPEG keeps no alpha channel, so transparent areas do not survive the round trip. Quality
        // 100 is the highest JPEG setting.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);  
        try {  
            outputStream.flush();  
            outputStream.close();  
        } catch (IOException e) {  
            e.printStackTrace();  
        }  
        // Reading bytes after close is fine, because closing a ByteArrayOutputStream has no effect
        // on its contents.
        return outputStream.toByteArray();  
    }  
	
	/** 
     * 将字节转换成图片.
     * @param temp  
     * @return  
     */  
    public static Bitmap getBitmapFromByte(byte[] temp){  
        if(temp != null){  
            // decodeByteArray returns null when the bytes are not a decodable image, so callers
            // must handle null even for non-null input.
            Bitmap bitmap = BitmapFactory.decodeByteArray(temp, 0, temp.length);  
            return bitmap;  
        }else{  
            return null;  
        }  
    }
    
    public static void displaySatelliteInfo(HFModeWidget pobjMode) {
        HFImageWidget imgFunction = null;
        HFLabelWidget satelliteNum_label = null;
        
        imgFunction = (HFImageWidget)findWidgetByName(pobjMode, "imgSatellite1");
        satelliteNum_label = (HFLabelWidget)findWidgetByName(pobjMode, "lblStarNum");

        if (null == imgFunction ||
            null == satelliteNum_label) {
            return;
        }
        
        int alllSatNum = 0;
        CldLocator.GPSInfo gpsInfo = CldLocator.getGpsInfo();
        if (null != gpsInfo) {
        	alllSatNum = gpsInfo.iSatNum;
        	// The count shown is capped at 12. When no GPS info is available the count stays 0,
        	// which selects the second image and the grey text color.
        	if (alllSatNum < 12) {
        		alllSatNum = gpsInfo.iSatNum;
        	} else {
        		alllSatNum = 12;
        	}
        }
        if (alllSatNum > 0) {
            setWidgetDrawable(imgFunction, 40590);
        } else {
            setWidgetDrawable(imgFunction, 40591);
        }
        
        satelliteNum_label.setText(String.valueOf(alllSatNum));
        Context ctx = HFModesManager.getContext();
        if(ctx != null){
            if(alllSatNum > 0){
                ((TextView)satelliteNum_label.getObject()).setTextColor(ctx.getResources().getColor(R.color.isToday_textColor));
            }else{
                ((TextView)satelliteNum_label.getObject()).setTextColor(ctx.getResources().getColor(R.color.c_777777));
            }
        }
    }
    
    
    public static void setImgService_Arrow(HFModeWidget pobjMode, int positon, int in_imgID){
    	//当为1的时候当前于左边箭头，2代表中间箭头，3代表右边箭头
    	 HFImageWidget imgServiceArea = null;
    	// Only positions 1, 2 and 3 select an arrow widget. Any other value leaves the image
    	// untouched.
    	if(1 == positon){
    		imgServiceArea = (HFImageWidget) HMIModeUtils.findWidgetById(pobjMode, 100302);
    	}else if(2 == positon){
    		imgServiceArea = (HFImageWidget) HMIModeUtils.findWidgetById(pobjMode, 100301);
    	}else if(3 == positon){
    		imgServiceArea = (HFImageWidget) HMIModeUtils.findWidgetById(pobjMode, 100300);
    	}
    	if(imgServiceArea!=null)
    	HMIModeUtils.setWidgetDrawable(imgServiceArea, in_imgID);
    }
    
    /**
     * @Title: enterWebBrowse.
     * @Description: the method used to show Browse mode .
     * @param: @param context
     * @param: @param url
     * @param: @param title    
     * @return: void
     */
    public static void enterWebBrowse(Context context, String url, String title) {
        if (NaviAppUtil.isNetConnected()) {
            // When online, a null context or an empty URL returns silently. When offline, the
            // no-network toast is shown whatever the arguments are.
            if (context == null || TextUtils.isEmpty(url)) {
                return;
            }
            Intent intent = new Intent(context, CM_Mode_WebBrowse.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(CM_Mode_WebBrowse.PROGRESS_TEXT, "页面加载中，请稍候...");
            intent.putExtra(CM_Mode_WebBrowse.WEB_TITLE, title);
            intent.putExtra(CM_Mode_WebBrowse.WEB_RESULTCODE, 203);
            intent.putExtra(CM_Mode_WebBrowse.OPEN_URL, url);
            HFModesManager.createMode(intent);
        } else {
            CldDialog.showToast(context, R.string.no_network);
        }
    }
    
    /**
     * 平均时速大于140时除以1.852换算
     * @param avgSpeed
     * @return
     */
    public static long getKspeed(long avgSpeed) {
    	long Kspeedvalue = 40;
		if(avgSpeed>140){
			// Only speeds above 140 are divided by 1.852, and the result is truncated to a whole
			// number. For example, 150 becomes 80 (150 / 1.852 = 80.99), while 140 is returned
			// unchanged.
			Kspeedvalue = (long)(avgSpeed/1.852);
		}else{
			Kspeedvalue = avgSpeed;
		}
		return Kspeedvalue;
    }
    
    /**
     * 播放提示音
     */
    public static void playNoticeVoice() {
    	HPSysEnv mSysEnv = NaviAppCtx.getHPSysEnv();
    	HPVoiceAPI pobjVoiceAPI = mSysEnv.getVoiceAPI();
    	HPVoiceAPI.HPVoiceId id = new HPVoiceAPI.HPVoiceId();
    	id.setUText(false);
    	id.setId(6);
    	HPVoiceAPI.HPVoiceId[] paVoiceId = {id};
        if(isPlayVoice){
        	pobjVoiceAPI.play(paVoiceId, 1,-1);//播放语音
        }
    }
    
    /**
     * 获取路况或报料的详情
     * @param mCldEventInfo 事件信息，其Source为0表示报料，否则为路况
     */
    public static void getRoadEventDetail(final CldEventInfo mCldEventInfo) {
    	// Source is read on the caller's thread before the worker starts, so the event info must
    	// not be null here. Source 0 means a report; any other value means traffic conditions.
    	final int  source = mCldEventInfo.Source;
    	
		new Thread(new Runnable() {

			@Override
			public void run() {
		    	// The progress text is only set when no progress indicator is already showing, so
		    	// an earlier message is left in place.
		    	if(!HFModesManager.isShowingProgress()){
		    		if(source == 0){//报料
		    			HFModesManager.showProgress("正在获取报料详情");
		    		}else{//路况
		    			HFModesManager.showProgress("正在获取路况详情");
		    		}
		    	}
				CldKtmc cldKtmc = CldKtmc.getInstance();
				CldEventDetail eventDetail = new CldEventDetail();
				int result = cldKtmc.getEventDetail(mCldEventInfo.ID, eventDetail);
				System.out.println("getRoadEventOrReportDetail--result"+result);
				if (result == 0) {
					// success				
					if ( mCldEventInfo != null) {
						CldEventDetailBean cldEventDetailBean = new CldEventDetailBean();
						cldEventDetailBean.setEventDetailRoadDesc(eventDetail.RoadDesc);
						cldEventDetailBean.setEventDetailDistDesc(eventDetail.DistDesc);
						cldEventDetailBean.setEventDetailStartDesc(eventDetail.StartDesc);
						cldEventDetailBean.setEventDetailEndDesc(eventDetail.EndDesc);
						cldEventDetailBean.setEventDetailEventTime(eventDetail.EventTime);
						cldEventDetailBean.setEventDetailUserDesc(eventDetail.UserDesc);
						// Distance is written to both the description-distance field and the
						// detail-distance field.
						cldEventDetailBean.setEventDescDistance(eventDetail.Distance);
						cldEventDetailBean.setEventDetailDistance(eventDetail.Distance);
						
						cldEventDetailBean.setEventId(mCldEventInfo.ID);
						cldEventDetailBean.setEventType(mCldEventInfo.Type);
						cldEventDetailBean.setEventReason(mCldEventInfo.Reason);
						cldEventDetailBean.setEventLevel(mCldEventInfo.Level);
						cldEventDetailBean.setEventSource(mCldEventInfo.Source);
						
						cldEventDetailBean.setStartPointX(mCldEventInfo.Start.getX());
				    	cldEventDetailBean.setStartPointY(mCldEventInfo.Start.getY());
				    	cldEventDetailBean.setEndPointX(mCldEventInfo.End.getX());
				    	cldEventDetailBean.setEndPointY(mCldEventInfo.End.getY());
				    	cldEventDetailBean.setEventDetailEventDesc(eventDetail.EventDesc);
				    	cldEventDetailBean.setProperty(mCldEventInfo.Property);
				    	
				    	System.out.println("B1B1--cldEventDetailBean.toString()--"+cldEventDetailBean.toString() );
				    	
				    	String rcDesc = CldKtmcUtil.getRcDescByEvent(mCldEventInfo, 2);
				    	cldEventDetailBean.setRcDesc(rcDesc);
						// On success the filled bean goes to the current mode with message 10094.
						// Every failure path sends 10095 with the source, so the receiver can tell
						// a report from a traffic event.
						HFModesManager.getCurrentMode().sendMessage(10094, cldEventDetailBean);
					} else {
						HFModesManager.getCurrentMode().sendMessage(10095, Integer.valueOf(source));
					}

				} else {
					// failed
					System.out.println("获取路况详情失败获取路况详情失败--");
					HFModesManager.getCurrentMode().sendMessage(10095, Integer.valueOf(source));
				}

			}
		}).start();
    }
    
    /**
     * Type 0 counts under "B" and every other type counts under "N1". Counts never go below 0, and
     * a first decrement stores "0".
     */
    public static void setModeNum(boolean isAdd, int type) {
    	String modeName;
    	if (type == 0) {
			modeName = "B";
		} else {
			modeName = "N1";
		}
    	if (modeMap.containsKey(modeName)) {
    		String countB1 = modeMap.get(modeName);
    		int count = NaviAppUtil.parseInt(countB1);
    		if (isAdd) {
				count = count + 1;
			} else {
				if (count > 0) {
					count = count - 1;
				} else {
					count = 0;
				}
			}
    		modeMap.put(modeName, String.valueOf(count));
		} else {
			if (isAdd) {
				modeMap.put(modeName, String.valueOf(1));
			} else {
				modeMap.put(modeName, String.valueOf(0));
			}
		}
    	
    }
    
    /**
     * Type 0 reads "B" and type 1 reads "N1". Any other type returns the sum of both counts, and a
     * missing key counts as 0.
     */
    public static int getModeNum(int type) {
    	int num = 0;
    	if (type == 0) {
    		if (modeMap.containsKey("B")) {
        		String count = modeMap.get("B");
        		num = NaviAppUtil.parseInt(count);
    		}
		} else if (type == 1) {
			if (modeMap.containsKey("N1")) {
	    		String count = modeMap.get("N1");
	    		num = NaviAppUtil.parseInt(count);
			}
		} else {
			if (modeMap.containsKey("B")) {
				String count = modeMap.get("B");
				num = NaviAppUtil.parseInt(count);
			}
			if (modeMap.containsKey("N1")) {
				String count = modeMap.get("N1");
				num = num + NaviAppUtil.parseInt(count);
			}
		}
    	
    	return num;
    }
    
    public static void clearModeNum() {
    	modeMap.clear();
    }
    
    public static void displayGPS(HFModeWidget modeFragment){
    	HPSysEnv mSysEnv = NaviAppCtx.getHPSysEnv();
    	HPMapView mMapView = mSysEnv.getMapView();
    	HFImageWidget imgiconwx = null;//图标
    	 HFLabelWidget lblgpstime = null;//gps时间
    	HFLabelWidget lblsd = null;// 速度
    	 HFLabelWidget lblwxs = null;//卫星数
    	 HFLabelWidget lblcb = null;//车标/光标文字
    	 String currentKcode = null;
    	 HFImageWidget imgcb = null;//车标/光标图标
    	 HFLabelWidget lblKwords1 = null;//k码关键字一
    	 HFLabelWidget lblKwords2 = null;//K码关键字2
    	 HFLabelWidget lblKwords3 = null;//k码关键字3
    	 
    	 Object[] value;
    	 imgiconwx = (HFImageWidget)findWidgetByName(modeFragment, "imgSatellite");
    	 if(imgiconwx != null){
    		  lblgpstime = (HFLabelWidget)findWidgetByName(modeFragment, "lblGPS");
    		  lblsd = (HFLabelWidget)findWidgetByName(modeFragment, "lblSpeed");
    		  lblwxs = (HFLabelWidget)findWidgetByName(modeFragment, "lblSatellitesNumber");
    		  lblcb = (HFLabelWidget)findWidgetByName(modeFragment, "lblLogoLocation");
    		  // The K code has its spaces removed and is then split into three 3-character groups,
    		  // so it must hold at least 9 characters once spaces are gone; "ABC DEF GHI" gives
    		  // "ABC", "DEF" and "GHI". getCurrentKcode must not return null, because replaceAll
    		  // is called on its result.
    		  currentKcode = getCurrentKcode(modeFragment).replaceAll(" ", "");
    		  imgcb = (HFImageWidget)findWidgetByName(modeFragment, "imgLogoLocation");
    		 lblKwords1 = (HFLabelWidget)findWidgetByName(modeFragment, "lblKwords1");
    		 lblKwords2 = (HFLabelWidget)findWidgetByName(modeFragment, "lblKwords2");
    		 lblKwords3 = (HFLabelWidget)findWidgetByName(modeFragment, "lblKwords3");
     		if(imgcb != null){
     			if(lblcb != null){
    				// A non-zero cursor mode switches both the icon and the text to the cursor
    				// form. In car mode only the text changes, and the icon keeps whatever
    				// drawable it already had.
    				if(mMapView.getCursorMode() != 0){//光标
    					setWidgetDrawable(imgcb, 41120);
    					lblcb.setText("光标位置");
    				}else{
    					lblcb.setText("车标位置");
    				}
    			}
    		}
     	       
     		if(currentKcode != null && currentKcode.length() > 0){
     			lblKwords1.setText(currentKcode.substring(0, 3));
     			lblKwords2.setText(currentKcode.substring(3, 6));
     			lblKwords3.setText(currentKcode.substring(6, 9));
     		}
    		// The four entries of the GPS data array are used by position: index 0 is shown as the
    		// satellite count, 1 as the GPS time, 2 as the speed, and 3 is cast to Integer and
    		// used as the image ID of the satellite icon.
    		value = getGPSdate();
    		lblsd.setText(value[2].toString());
    		lblwxs.setText(value[0].toString());
    		lblgpstime.setText(value[1].toString());
    		String lblsdStr = lblsd.getText().toString();
    		System.out.println("lblsdStrlblsdStr----"+lblsdStr);
    		lblwxs.setVisible(true);
    		setWidgetDrawable(imgiconwx, (Integer)value[3]);
       }
    }
}
