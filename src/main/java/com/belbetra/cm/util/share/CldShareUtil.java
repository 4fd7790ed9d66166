/*
 * Static helpers that build share payloads for places, driving, walking and bus routes, team
 * invitations and map pages. Each one stores the payload in the static cldShareBean and then opens
 * a screen: CldModeS33 when the media type is 2, otherwise CldShareActivity with isSendTag set to
 * true. Other flows stash a place, route or candidate list in static fields and open the next mode
 * with a SHARETYPE extra under shareTag. shareShortUrl is filled asynchronously by
 * getCldShortShareUrl, which then posts message 2193. sendRouteMedia, sendPosMedia and posMedia
 * use it only if it is already set, and otherwise build a long URL. The file also generates QR
 * bitmaps, converts coordinates to k-codes, sends places to the car and searches nearby places for
 * a location share.
 */
package com.belbetra.cm.util.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.search.mode.CldModeS3;
import com.belbetra.cm.ui.search.util.CldPoiNearSearch;
import com.belbetra.cm.ui.share.mode.CldModeM81;
import com.belbetra.cm.ui.share.mode.CldModeM83;
import com.belbetra.cm.ui.share.mode.CldModeS33;
import com.belbetra.cm.ui.share.mode.CldShareActivity;
import com.belbetra.cm.ui.travel.util.CldTravelUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldProgress.CldProgressListener;
import com.belbetra.cm.util.guide.CldGuideCommentUtils;
import com.belbetra.cm.util.more.CldHotLink;
import com.belbetra.cm.util.route.CldRouteHistoryDB;
import com.belbetra.cm.util.route.CldRoutePreUtil;
import com.belbetra.cm.util.share.CldShareBean.CldKTeamShareBean;
import com.belbetra.cm.util.share.CldShareBean.CldPoiInfoShare;
import com.belbetra.cm.util.share.CldShareBean.CldRouteInfo;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.device.CldPhoneManager;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.model.PoiInfo;
import com.belbetra.mapapi.search.app.api.CldOnPoiSearchResultListener;
import com.belbetra.mapapi.search.app.api.CldPoiNearSearchOption;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec.CldPoiInfo;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.favorites.CldCloudDestination;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.route.CldBusLine;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.env.config.CldDalKConfig;
import com.belbetra.ols.env.device.CldKDeviceAPI;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.search.parse.ProtCommon;
import com.belbetra.ols.module.search.parse.ProtSearch;
import com.belbetra.ols.module.team.CldKTeamAPI;
import com.belbetra.ols.module.team.bean.CldKJoinTeam;
import com.belbetra.ols.module.team.bean.CldKSendShareHeartParm;
import com.belbetra.ols.module.team.bean.CldKTeamH5ShareParam;
import com.belbetra.ols.module.urltranser.CldKUrlTransAPI;
import com.belbetra.ols.module.urltranser.CldKUrlTransAPI.ICldUrlTransListener;
import com.belbetra.wifiap.ProtocalData.ApPoiInfo;
import com.belbetra.wifiap.WifiApOp;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import hmi.packages.HPCommonAPI;
import hmi.packages.HPDefine;
import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPRoutePlanAPI.HPRPPosition;
import hmi.packages.HPSysEnv;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Every member is static, so all share flows share one set of fields. Each flow writes its data
 * here before opening the screen that reads it back.
 */
public class CldShareUtil
{
    /**
     * Of these intent keys, this class itself only writes isSendTag and shareTag.
     */
    public final static String sharePoiTag = "share_poi";
    public final static String isSendTag   = "isSendShare";
    public final static String shareRouteTag = "share_route";
    public final static String sharePushTag  = "share_push";
    public final static String shareTextTag    = "share_text";
    public final static String shareTag    = "share_tag";
    
    /**
     * Candidate list for the chooser mode opened by createChoosePoiShare. That method replaces the
     * list with a fresh copy rather than editing it in place.
     */
    public static List<CldPoiInfo> cldShareSearchResult = new ArrayList<CldPoiInfo>();
    /**
     * Written by sharePoi2KFriend, sharePoi2Car and createPoiShare just before they open the mode
     * that shows the place.
     */
    public static CldPoiInfoShare cldSharePoi;
    /**
     * Written by createBusRouteShare, createRouteShare and routeShare before the route is shown or
     * sent.
     */
    public static CldRouteInfo cldShareRoute;
    /**
     * Team share code, created lazily by the first team share that finds it empty. Later shares
     * reuse it until some other code clears it, so repeated invitations carry the same code.
     */
    public static String scode;

    /**
     * Put on intents as the shareTag extra. Java enums are Serializable, so putExtra accepts them
     * directly.
     */
    public enum SHARETYPE
    {
        POI, DRIVE, BUS, WALK
    };
    
    /**
     * Opens the system SMS composer with the text prefilled. A number that fails checkPhoneNum
     * becomes a blank recipient, so the composer still opens and the user can type one. A null
     * text becomes an empty body.
     */
    public static void sendSystemSMS(String phoneNum, String smsText){
        CldPhoneManager.isSimReady();
        CldLog.p("sendSystemSMS---"+smsText);
        if (!CldShareKUtil.checkPhoneNum(phoneNum)){
            phoneNum = "";
        }
        smsText = TextUtils.isEmpty(smsText) ? "" : smsText;
        Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNum));
        i.putExtra("sms_body", smsText);
        Context context = HFModesManager.getCurrentContext();
         // Without this resolveActivity check, startActivity would throw when no installed app
         // handles the smsto: scheme; a toast is shown instead.
         if (i.resolveActivity(context.getPackageManager()) != null) {
             context.startActivity(i);
        }else {
            CldModeUtils.showToast(R.string.send_sms_failed);
        }
    }
    /**
     * IO操作~~~~获取短地址URL
     */
    public static String shareShortUrl;
    /**
     * Sets shareShortUrl, then posts message 2193 on every path. Offline, it posts immediately
     * using the long URL. Online, it posts from the callback with the short URL, or else the
     * original URL, or "" when both are empty. For example, a null mUrl while offline leaves
     * shareShortUrl as "". The synchronized keyword covers only starting the request; the callback
     * is a separate method that holds no lock.
     */
    public static synchronized void getCldShortShareUrl(String mUrl)
    {
        String longUrl = "";
        if(TextUtils.isEmpty(mUrl)){
        }else{
            longUrl = mUrl;
        }
        if(!CldNaviUtil.isNetConnected()){
            shareShortUrl = longUrl;
            HFModesManager.sendMessage(null, 2193, null, null);
            return;
        }
        CldKUrlTransAPI.getInstance().long2shortUrl(longUrl, new ICldUrlTransListener() {
            
            @Override
            public void onGetResult(int errorCode, String shortUrl) {
                if(TextUtils.isEmpty(shortUrl)){
                    CldLog.d("ols", "null");
                    if(TextUtils.isEmpty(mUrl)){
                        shareShortUrl = "";
                    }else{
                        shareShortUrl = mUrl;
                    }
                }else{                    
                    CldLog.d("ols", shortUrl);
                    shareShortUrl = shortUrl;
                }
                CldLog.p("longUrl2shortUrl---"+shareShortUrl);
                HFModesManager.sendMessage(null, 2193, null, null);
            }
        });
    }
   
    
    /**
     * The payload read by CldModeS33 or CldShareActivity. Every send method overwrites it, so only
     * the most recent share survives.
     */
    public static CldShareBean cldShareBean;
    /**
     * Routes a bean the caller has already built. The parameter shadows the field, hence the
     * class-qualified assignment. Media type 2 opens CldModeS33; any other value starts
     * CldShareActivity.
     */
    public static void sendWebMediaShare(CldShareBean cldShareBean){
        if(cldShareBean == null){
            return;
        }
        Context context =HFModesManager.getCurrentContext();
        CldShareUtil.cldShareBean = cldShareBean;
        if(cldShareBean.getMediaType() == 2){
            HFModesManager.createMode(CldModeS33.class);
        }else{
            Intent intent = new Intent(context, CldShareActivity.class);
            intent.putExtra(isSendTag,true);
            context.startActivity(intent);
        }
    }
    
    /**
     * Builds a push-share bean with the app icon and a fixed title. For media type 2 a tab and
     * hashtag are appended to the text before it is stored, so only that path sees the suffix.
     */
    public static void sendPushMedia(String url, String shareContent, int mediaType)
    {
        shareContent = TextUtils.isEmpty(shareContent) ? "" : shareContent;
        
        String title = "";
        Context context = HFModesManager.getCurrentContext();
        CldShareBean cldShareBean = new CldShareBean();
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.app_icon);
        cldShareBean.setMediaType(mediaType);
        if (mediaType == 2)
        {
            shareContent = shareContent + "\t #途悦#";
        }
        cldShareBean.setText(shareContent);
        title = "快乐出行就用途悦导航";
        cldShareBean.setTitle(title);
        cldShareBean.setBmp(bmp);
        cldShareBean.setUrl(url);
        CldShareUtil.cldShareBean = cldShareBean;
        
        if (mediaType == 2)
        {
            HFModesManager.createMode(CldModeS33.class);
        }
        else
        {
            Intent intent = new Intent(context, CldShareActivity.class);
            intent.putExtra(isSendTag, true);
            context.startActivity(intent);
        }
    }
    
    /**
     * Uses shareShortUrl if an earlier getCldShortShareUrl left one behind; otherwise it asks
     * CldShareContentMgr for the long route URL. shareShortUrl is not cleared here, so a value
     * left in it is used by later shares until it is overwritten. The title is "start 到
     * destination".
     */
    public static void sendRouteMedia(CldRouteInfo mCldBusRouteInfo, int mediaType){
        if(mCldBusRouteInfo == null){
            return;
        }
        Context context =HFModesManager.getCurrentContext();
        CldShareBean cldShareBean = new CldShareBean();
        String title = "";
        String url = shareShortUrl;
        if(TextUtils.isEmpty(url)){
            url = CldShareContentMgr.getCldShareRouteUrl(mCldBusRouteInfo);
        }
        CldLog.p("sendRouteMedia---url--"+url);
        String tmpCont = "";
        title = mCldBusRouteInfo.getStartName() + " 到 "
                + mCldBusRouteInfo.getDesName();
        tmpCont = CldShareContentMgr
                .getCldRouteContent(mCldBusRouteInfo, mediaType);
        cldShareBean.setMediaType(mediaType);
        cldShareBean.setText(tmpCont);
        cldShareBean.setTitle(title);
        // The route image comes from the mode manager's drawable. When that returns null, the app
        // icon is decoded instead, so the bean always gets a bitmap.
        Drawable drawable = HFModesManager.getDrawable(48490);
        Bitmap bitmap = null;
        if (drawable != null)
        {
            BitmapDrawable bd = (BitmapDrawable)drawable;
            bitmap = bd.getBitmap();
        }
        else
        {
            bitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.app_icon);
        }
        cldShareBean.setBmp(bitmap);
        cldShareBean.setUrl(url);
        CldShareUtil.cldShareBean = cldShareBean;
        
        if(mediaType == 2){
            HFModesManager.createMode(CldModeS33.class);
        }else{
            Intent intent = new Intent(context, CldShareActivity.class);
            intent.putExtra(isSendTag,true);
            context.startActivity(intent);
        }
    }

    /**
     * Same steps as sendRouteMedia, but for a single place. The title is the place name, and the
     * place URL is the fallback when shareShortUrl is empty.
     */
    public static void sendPosMedia(CldPoiInfoShare CldPoiInfoShare, int mediaType)
    {
        if (CldPoiInfoShare == null)
        {
            return;
        }
        Context context = HFModesManager.getCurrentContext();
        CldShareBean cldShareBean = new CldShareBean();
        String title = "";
        String url = shareShortUrl;
        if (TextUtils.isEmpty(url))
        {
            url = CldShareContentMgr.getCldSharePoiUrl(CldPoiInfoShare);
        }
        CldLog.p("sendPosMedia---url--" + url);
        String tmpCont = "";
        tmpCont = CldShareContentMgr.getCldPoiContent(CldPoiInfoShare, mediaType);
        cldShareBean.setMediaType(mediaType);
        cldShareBean.setText(tmpCont);
        title = CldPoiInfoShare.getPoiName();
        cldShareBean.setTitle(title);
        Drawable drawable = HFModesManager.getDrawable(48460);
        Bitmap bitmap = null;
        if (drawable != null)
        {
            BitmapDrawable bd = (BitmapDrawable)drawable;
            bitmap = bd.getBitmap();
        }
        else
        {
            bitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.app_icon);
        }
        cldShareBean.setBmp(bitmap);
        cldShareBean.setUrl(url);
        CldShareUtil.cldShareBean = cldShareBean;

        if (mediaType == 2)
        {
            HFModesManager.createMode(CldModeS33.class);
        }
        else
        {
            Intent intent = new Intent(context, CldShareActivity.class);
            intent.putExtra(isSendTag, true);
            context.startActivity(intent);
        }
    }
    
    /**
     * Builds a team invitation, but only when the user is in a joined team; otherwise a failure
     * toast is shown and nothing is stored. The captain branch describes the planned route (tp 1)
     * and may send a share heartbeat. A member's invitation describes the team destination (tp 0).
     */
    public static void sendKTeamMedia(CldKTeamShareBean cldKTeamShareBean, int mediaType,
    		boolean iscaptain){
    	if(cldKTeamShareBean == null){
    		return;
    	}
    	Context context =HFModesManager.getCurrentContext();
    	// The bean is created as CldKTeamShareBean, although it is filled and stored through the
    	// base type.
    	CldShareBean cldShareBean = new CldKTeamShareBean();
    	Bitmap bmp = BitmapFactory.decodeResource(context.getResources(),R.drawable.app_icon);
    	CldKJoinTeam nCldKJoinTeam = CldKTeamAPI.getInstance().getMyJoinedTeam();
    	if(nCldKJoinTeam != null){
    		CldKTeamH5ShareParam param = new CldKTeamH5ShareParam();
    		// The heartbeat needs a position. With no GPS fix, the current map centre stands in as
    		// the reported position.
    		HPDefine.HPWPoint locationPosition = CldLocator.getLocationPosition();
    		if (locationPosition == null)
    		{
    			locationPosition = new HPDefine.HPWPoint();
    			locationPosition.x = CldMapApi.getNMapCenter().x;
    			locationPosition.y = CldMapApi.getNMapCenter().y;
    		}
    		final String url;
    		if(iscaptain){
    			// Route start and end come from the route planner, and their world coordinates are
    			// truncated to int for the H5 share parameters.
    			param.duid = (int)CldKDeviceAPI.getDuid();
    			HPRoutePlanAPI routePlanAPI = CldNvBaseEnv.getHpSysEnv().getRoutePlanAPI();
    	        HPRPPosition end = new HPRPPosition();
    	        routePlanAPI.getDestination(end);
    	        HPRPPosition start = new HPRPPosition();
    	        routePlanAPI.getStarted(start);
    	        param.fromx = (int)start.getPoint().x;
    	        param.fromy = (int)start.getPoint().y;
    	        param.tox = (int)end.getPoint().x;
    	        param.toy = (int)end.getPoint().y;
    	        param.itemid = nCldKJoinTeam.tid+"";
    	        param.tp = 1;
    	        param.kuid = (int)CldKAccountAPI.getInstance().getKuid();
    	        param.name = nCldKJoinTeam.name;
                if (TextUtils.isEmpty(scode))
                {
                    scode = CldKTeamAPI.getInstance().getNewScode();
                }
                param.scode = scode;
    			url = CldKTeamAPI.getInstance().getShareNaviH5(param);
                // The heartbeat is sent only when this scode differs from the one CldTravelUtil
                // holds, so a code it already knows is not reported again. reporttime is in
                // seconds: milliseconds divided by 1000.
                if (!TextUtils.isEmpty(scode) && !scode.equals(CldTravelUtil.scode)){
                	CldKSendShareHeartParm pm = new CldKSendShareHeartParm();
        			pm.tid = nCldKJoinTeam.tid;
        			pm.kuid = (int)CldKAccountAPI.getInstance().getKuid();
        			pm.status = 1;
        			pm.reportx = (int)locationPosition.x;
        			pm.reporty = (int)locationPosition.y;
        			pm.reporttime = System.currentTimeMillis()/1000;
        			pm.scode = scode;
        			pm.prefer = CldRoutePreUtil.getPreference();
        			CldTravelUtil.getInstance().sendShareHeart(pm);
                }
    		}else{
    			param.tp = 0;
    			param.x = nCldKJoinTeam.destx;
    			param.y = nCldKJoinTeam.desty;
    			param.caruser = nCldKJoinTeam.nickName;
    			param.itemid = nCldKJoinTeam.tid+"";
    			param.cardress = nCldKJoinTeam.destaddr;
    			param.carname = nCldKJoinTeam.name;
                if (TextUtils.isEmpty(scode))
                {
                    scode = CldKTeamAPI.getInstance().getNewScode();
                }
                param.scode = scode;
    			url = CldKTeamAPI.getInstance().getShareNaviH5(param);
    		}
    		final String text = CldShareContentMgr.getCldKTeamContentToWX(cldKTeamShareBean, iscaptain, mediaType);
    		cldShareBean.setMediaType(mediaType);
    		cldShareBean.setText(text);
    		String title = CldShareContentMgr.getSponsor(iscaptain) + "邀请你加入途悦车队";
    		cldShareBean.setTitle(title);
    		cldShareBean.setBmp(bmp);
    		cldShareBean.setUrl(url);
    		CldShareUtil.cldShareBean = cldShareBean;
    		
    		// For media type 2, the captain's text gets the URL appended: the long URL when
    		// offline, or the short URL from the callback when online, falling back to the long
    		// one when conversion gives nothing. A member's text is sent without a URL.
    		if(mediaType == 2){
    			if(iscaptain){
    				if(!CldPhoneNet.isNetConnected()){
    					cldShareBean.setText(text + url);
    					HFModesManager.createMode(CldModeS33.class);
    				}else{
    					CldKUrlTransAPI.getInstance().long2shortUrl(url, new ICldUrlTransListener() {
    						@Override
    						public void onGetResult(int errorCode, String shortUrl) {
    							// The callback writes through the static field, so it changes
    							// whichever bean is current when it fires, which may not be the
    							// one built in this call.
    							CldShareUtil.cldShareBean.setText(text + (TextUtils.isEmpty(shortUrl) ? url : shortUrl));
    							HFModesManager.createMode(CldModeS33.class);
    						}
    					});
    				}
    			}else{
    				cldShareBean.setText(text);
    				HFModesManager.createMode(CldModeS33.class);
    			}
    		}else{
    			Intent intent = new Intent(context, CldShareActivity.class);
    			intent.putExtra(isSendTag,true);
    			context.startActivity(intent);
    		}
    	}else{
    		ToastDialog.showToast("分享失败！");
    	}
    }

    /**
     * Encodes text as a QR code with UTF-8 and zero margin, asking for a whith × whith matrix. The
     * bitmap uses the matrix's own width and height, so the data array always matches it. Any
     * exception during encoding leaves the result null.
     */
    public static synchronized Bitmap createQRBitmap(String text, int whith){
        text = TextUtils.isEmpty(text) ? "" : text;
        Bitmap bitmap = null;
        try
        {
            Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");//字符转码格式支持中文
            hints.put(EncodeHintType.MARGIN, 0);
            //使用默认的二维码生成引擎
            MultiFormatWriter writer = new MultiFormatWriter();
            //生成矩阵
            BitMatrix matrix = writer.encode(text, BarcodeFormat.QR_CODE, 
            		whith, whith, hints);
            //生成一维点位矩阵
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] data = new int[width*height];
            // Row-major fill: pixel (x, y) goes to index y*width+x. With width 300, pixel (2, 1)
            // is index 302. Set modules become opaque black and all others opaque white.
            for(int y = 0; y< height; y++){
                for(int x = 0; x < width; x++){
                    if(matrix.get(x, y)){
                        data[y*width+x] = 0xff000000;
                    }else{
                        data[y*width+x] = 0xffffffff;
                    }
                }
            }
            //生成图片
            bitmap = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888);
            bitmap.setPixels(data, 0, width, 0, 0, width, height);
        }catch(Exception e){
            e.printStackTrace();
        }
        return bitmap;
    }
    /**
     * Convenience overload that uses a 300-pixel square.
     */
    public static synchronized Bitmap createQRBitmap(String text){
    	return createQRBitmap(text, 300);
    }
    
    public static boolean isLogin(){
        if (CldKAccountUtil.getInstance().isLogined()) {
            return true;
        }else{
            return false;
        }
    }
    /**
     * Returns "" instead of null when the account has no user name, so callers can concatenate the
     * result directly.
     */
    public static String getLoginName(){
        String nickName = CldKAccountAPI.getInstance().getUserInfoDetail().getUserName();
        nickName = TextUtils.isEmpty(nickName) ? "" : nickName;
        return nickName;
    }
    
    /**
     * Copies the place's world coordinates into an HPWPoint and delegates to the point overload. A
     * null place gives "".
     */
    public static String cld2Kcode(CldPoiInfoShare nCldPoiInfoShare)
    {
    	if(nCldPoiInfoShare == null){
    		return "";
    	}
    	HPWPoint worldPoint = new HPWPoint();
        worldPoint.x = nCldPoiInfoShare.getPoiX();
        worldPoint.y = nCldPoiInfoShare.getPoiY();
        return cld2Kcode(worldPoint);
    }
    
    /**
     * Returns "" for a null point, or when the system environment or its common API is
     * unavailable. Otherwise it returns whatever worldToKCode produces.
     */
    public static String cld2Kcode(HPWPoint worldPoint)
    {
    	if(worldPoint == null){
    		return "";
    	}
        HPSysEnv nHpSysEnv = CldNvBaseEnv.getHpSysEnv();
        String kCodeStr = new String();
        if (nHpSysEnv != null)
        {
            HPCommonAPI hpCommonAPI = nHpSysEnv.getCommonAPI();
            if (hpCommonAPI != null)
            {
                kCodeStr = hpCommonAPI.worldToKCode(worldPoint);
            }
        }

        return kCodeStr;
    }
    
    /**
     * Stores the place in cldSharePoi before opening the mode, because the mode reads it from
     * there. Portrait screens use CldModeM83; landscape uses the class registered under "M83_H".
     */
    public static void sharePoi2KFriend(CldPoiInfoShare CldPoiInfoShare){
        if(CldPoiInfoShare == null){
            return;
        }
        Intent intent = new Intent();
        if (CldModeUtils.isPortraitScreen())
        {
            intent.setClass(HFModesManager.getCurrentContext(), CldModeM83.class);
        }
        else
        {
            intent.setClass(HFModesManager.getCurrentContext(), CldNaviCtx.getClass("M83_H"));
        }
        cldSharePoi = CldPoiInfoShare;
        intent.putExtra(CldShareUtil.shareTag, CldShareUtil.SHARETYPE.POI);
        HFModesManager.createMode(intent,0);
    }
    
    /**
     * Like sharePoi2KFriend, but it also does nothing once the mode manager reports that instance
     * state has been saved. This avoids opening a mode at that point. The mode is CldModeM81, or
     * the one registered under "M81_H" in landscape.
     */
    public static void sharePoi2Car(CldPoiInfoShare CldPoiInfoShare){
        if(CldPoiInfoShare == null){
            return;
        }
        if(HFModesManager.isSaveInstanceState()){
            return;
        }
        
        Intent intent = new Intent();
        if (CldModeUtils.isPortraitScreen())
        {
            intent.setClass(HFModesManager.getCurrentContext(), CldModeM81.class);
        }
        else
        {
            intent.setClass(HFModesManager.getCurrentContext(), CldNaviCtx.getClass("M81_H"));
        }
        cldSharePoi = CldPoiInfoShare;
        intent.putExtra(CldShareUtil.shareTag, CldShareUtil.SHARETYPE.POI);
        HFModesManager.createMode(intent,0);
    }
    
    /**
     * Acts only while WifiApOp reports a connection, sending the place name and its k-code with
     * selType 1. Message 2194 is posted only when a toast is requested.
     */
    public static void send2WifiApOp(CldPoiInfoShare cldPoiInfoShare, boolean isShowToast){
        if(cldPoiInfoShare == null){
            return;
        }
        if(WifiApOp.isConnected()){
            String kcode = CldShareUtil.cld2Kcode(cldPoiInfoShare);
            ApPoiInfo mApPoiInfo = new ApPoiInfo();
            mApPoiInfo.name = cldPoiInfoShare.getPoiName();
            mApPoiInfo.kcode =  kcode;
            mApPoiInfo.selType =1;
            if(HFModesManager.getContext() !=null){
                CldHotLink.getInstance().sendConnectedMessage(mApPoiInfo, HFModesManager.getContext(), isShowToast);
                if(isShowToast){
                    HFModesManager.sendMessageDelayed(null, 2194, null, null, 0);
                }
            }
        }
    }
    /**
     * Time of the last tap that was not rejected as a double click.
     */
    private static long lastClickTime;
    /**
     * Returns true for a tap less than 800 ms after the last accepted one, and leaves the
     * timestamp unchanged in that case. For example: accepted at 1000, a tap at 1500 returns true,
     * and a tap at 1900 (900 ms later) returns false and becomes the new mark. A difference of
     * zero or less counts as accepted.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();   
        long timeD = time - lastClickTime; 
        if ( 0 < timeD && timeD < 800) {   
            return true;   
        }   
        lastClickTime = time; 
        return false;
    }
    /**
     * Runs after a send to the car. It reports success, saves the place as a destination in the
     * drive-route history and posts message 2194. It then shows the comment guide.
     */
    private static synchronized void handleSendCarCallBack(CldPoiInfoShare cldPoiInfoShare) {
        if(cldPoiInfoShare == null){
            return;
        }
        HPWPoint worldPoint = new HPWPoint();
        worldPoint.x = cldPoiInfoShare.getPoiX();
        worldPoint.y = cldPoiInfoShare.getPoiY();
        
        CldProgress.showProgress("发送消息到汽车", new CldProgressListener() {
            @Override
            public void onCancel() {
            }
        });
        CldProgress.cancelProgress();
        CldModeUtils.showToast("分享成功");
        CldLog.i("CldModeM81",
                "send2car---success");
        HPRPPosition dst = new HPRPPosition();
        dst.setPoint(worldPoint);
        dst.uiName = cldPoiInfoShare.getPoiName();
        CldRouteHistoryDB.saveDriveRoute(dst);
        HFModesManager.sendMessageDelayed(null, 2194, null, null, 0);
        CldGuideCommentUtils.showCommentGuide();
    }
    
    /**
     * Names longer than 16 characters are cut to 16 and followed by "...", so a 20-character name
     * becomes 19 characters. The place goes to the car through the cloud first, then to the Wi-Fi
     * AP link without a toast, and finally the success handling runs.
     */
    public static void sendMsg2Car(CldPoiInfoShare cldPoiInfoShare) {
        if(cldPoiInfoShare == null){
            return;
        }
        HPWPoint worldPoint = new HPWPoint();
        worldPoint.x = cldPoiInfoShare.getPoiX();
        worldPoint.y = cldPoiInfoShare.getPoiY();
        String nameStr = cldPoiInfoShare.getPoiName();
        if(!TextUtils.isEmpty(nameStr) && nameStr.length() > 16){
            nameStr = nameStr.substring(0, 16) + "...";
        }
        CldCloudDestination.getInstance().sendToCar(worldPoint, nameStr);
        CldNvStatistics.onShareTo(0l, 1, 0, 1);
         send2WifiApOp(cldPoiInfoShare,false);
        handleSendCarCallBack(cldPoiInfoShare);
    }
    
    /**
     * Overload for callers without a type code; passes 0.
     */
    public static void createPoiShare(String poiName,String districtName,long poiX,long poiY){
        createPoiShare(poiName, districtName, 0, poiX, poiY);
    }
    
    /**
     * Stores the place in cldSharePoi, then adds the "F2" mode with the POI tag; the mode is
     * expected to read the stored place.
     */
    public static void createPoiShare(String poiName,String districtName, int poiTypeCode, 
            long poiX,long poiY){
        
        CldPoiInfoShare CldPoiInfoShare = new CldPoiInfoShare(poiName, districtName, poiTypeCode, poiX, poiY);
        CldLog.p("createPoiShare---"+CldPoiInfoShare.toString());
        cldSharePoi = CldPoiInfoShare;
        Intent intent = new Intent();
        intent.putExtra(CldShareUtil.shareTag, CldShareUtil.SHARETYPE.POI);
        HFModesManager.addMode(intent, CldNaviCtx.getClass("F2"),6);
    }
    
    public static void createPoiShare(CldPoiInfo cldPoiInfo){
        createPoiShare(cldPoiInfo, "");
    }
    /**
     * A non-empty poiName overrides the place's own name. Longitude becomes x and latitude becomes
     * y, each cast to long, so any fractional part is dropped.
     */
    public static void createPoiShare(CldPoiInfo cldPoiInfo, String poiName){
        if(cldPoiInfo == null){
            return;
        }
        createPoiShare(TextUtils.isEmpty(poiName) ? cldPoiInfo.name : poiName, cldPoiInfo.address, cldPoiInfo.typeCode, 
                (long)cldPoiInfo.location.longitude, (long)cldPoiInfo.location.latitude);
    }
    /**
     * A null or empty list does nothing. When offline, or with exactly one entry, the first entry
     * is shared directly through the overload without a type code, so its type code becomes 0.
     * Otherwise a copy of the list is stored for the chooser mode S3 (or "S3_H" in landscape).
     */
    public static void createChoosePoiShare(List<CldPoiInfo> PoiInfoList)
    {
        if (PoiInfoList != null && PoiInfoList.size() > 0)
        {
            List<CldPoiInfo> mList = new ArrayList<CldPoiInfo>();
            mList.addAll(PoiInfoList);
            if (!CldNaviUtil.isNetConnected() || mList.size() == 1)
            {
                PoiInfo poiInfo = mList.get(0);
               createPoiShare(poiInfo.name, poiInfo.address, (long)poiInfo.location.longitude, (long)poiInfo.location.latitude);
            }
            else
            {
                cldShareSearchResult = mList;
                if (CldModeUtils.isPortraitScreen()) {
                    HFModesManager.createMode(CldModeS3.class);
                }
                else {
                    HFModesManager.createMode(CldNaviCtx.getClass("S3_H"));
                }
            }
            CldLog.p("createChoosePoiShare---"+PoiInfoList.size());
        }
    }
    
    /**
     * Builds a bus route share from the bus line's start and destination, with type code 2, and
     * opens "F2" with the BUS tag.
     */
    private static void createBusRouteShare(CldBusLine mCldBusLine){
        if(mCldBusLine == null){
            return;
        }
        CldRouteInfo cldRouteInfo = new CldRouteInfo();
        cldRouteInfo.setRouteType(HFModesManager.getContext().getString(R.string.share_routetype_bus));
        cldRouteInfo.setTypeCode(2);
        cldRouteInfo.setStartName(mCldBusLine.getStart().uiName);
        cldRouteInfo.setDesName(mCldBusLine.getDestination().uiName);
        cldRouteInfo.setStartP(mCldBusLine.getStart().getPoint());
        cldRouteInfo.setDesP(mCldBusLine.getDestination().getPoint());
        cldRouteInfo.setRouteInfo(CldShareContentMgr.getBusRouteInfo());
        cldShareRoute = cldRouteInfo;

        HFModesManager.getCurrentContext();
        Intent intent = new Intent();
        intent.putExtra(CldShareUtil.shareTag, CldShareUtil.SHARETYPE.BUS);
        HFModesManager.addMode(intent, CldNaviCtx.getClass("F2"),6);
    }
    /**根据路线类型创建分享内容**/
    public static void createRouteShare(int typeCode){

        if(typeCode == 2){
            createBusRouteShare(CldBusLine.getInstance());
         return;
        }
        CldRouteInfo cldRouteInfo = new CldRouteInfo();
        if (typeCode == 0)
        {
            cldRouteInfo.setRouteType(HFModesManager.getContext().getString(
                    R.string.share_routetype_drive));
            cldRouteInfo.setRouteInfo(CldShareContentMgr.getDriveRouteInfo());
        }
        else if (typeCode == 1)
        {
            cldRouteInfo.setRouteType(HFModesManager.getContext().getString(
                    R.string.share_routetype_walk));
            cldRouteInfo.setRouteInfo(CldShareContentMgr.getWalkRouteInfo());
        }
        cldRouteInfo.setTypeCode(typeCode);
        cldRouteInfo.setStartName(CldRoute.getStart().uiName);
        cldRouteInfo.setDesName(CldRoute.getDestination().uiName);
        cldRouteInfo.setStartP(CldRoute.getStart().getPoint());
        cldRouteInfo.setDesP(CldRoute.getDestination().getPoint());
        cldShareRoute = cldRouteInfo;
        Intent intent = new Intent();
        if (typeCode == 0)
        {
            intent.putExtra(CldShareUtil.shareTag, CldShareUtil.SHARETYPE.DRIVE);
        }
        else
        {
            intent.putExtra(CldShareUtil.shareTag, CldShareUtil.SHARETYPE.WALK);
        }
        HFModesManager.addMode(intent, CldNaviCtx.getClass("F2"),6);
    }
    /**
     * Set by the progress dialog's cancel action and read by the search callback, so a result that
     * arrives after cancelling is ignored.
     */
    private static boolean isCancelRequest = false;
    /**
     * The flag is reset first so that a cancel from an earlier call does not suppress this one.
     * The listener is installed before searchNearby so it is in place when the result comes back.
     */
    public static void createLocationShare( final CldPoiInfo locPoi) {
        if(locPoi == null){
            CldLog.p("createLocationShare---locPoi is null");
            return;
        }
        isCancelRequest = false;
        CldProgress.showProgress(R.string.loading,
                new CldProgressListener() {
                    @Override
                    public void onCancel() {
                        isCancelRequest = true;
                    }
                });
        
        CldPoiNearSearchOption nearOption = new CldPoiNearSearchOption();
        // LatLng takes latitude first, so y is passed before x. The search covers radius 100 with
        // no keyword and returns the first page of up to 20 places.
        nearOption.location = new LatLng(locPoi.getY(), locPoi.getX());
        nearOption.sortType = ProtCommon.SortType.SORT_BY_DEFAULT;
        nearOption.radius = 100;
        nearOption.pageNum = 0;
        nearOption.pageCapacity = 20;
        nearOption.keyword = "";
        nearOption.searchFrom = ProtSearch.SearchFrom.FROM_INPUT;
        
        CldPoiNearSearch.getInstance().setPoiSearchListner(new CldOnPoiSearchResultListener() {
            @Override
            public void onGetPoiSearchResult(int errCode,final CldSearchResult result) {
                if (isCancelRequest) {
                    return;
                }
                // Progress is closed on the callback's thread, but the share flow is posted to the
                // main looper because it opens modes.
                CldProgress.cancelProgress();
                Handler mMainHandler = new Handler(Looper.getMainLooper());
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // With no nearby results, the location itself is shared. Otherwise the
                        // location is put at the front of a filtered list and handed to the
                        // chooser, which opens only when the list has more than one entry and the
                        // device is online.
                        if (result == null || result.pois == null
                                || result.pois.size() <= 0) {
                            CldLog.p("onGetPoiResult---mPoiSpecs:0");
                            createPoiShare(locPoi.name, locPoi.address, locPoi.getX(), locPoi.getY());
                        } else {
                            List<CldPoiInfo> pois = getFiltPoiSpecs(result.pois, locPoi, true);
                            CldLog.p("onGetPoiResult---mPoiSpecs:"
                                    + pois.size());
                            createChoosePoiShare(pois);
                        }
                    }
                });
            }
        });
        CldPoiNearSearch.getInstance().searchNearby(nearOption);
    }
    
    /**
     * Returns a new list and never changes resultList. An empty or null input gives an empty list,
     * and a null poiSpec gives a plain copy. With isAdd, poiSpec goes first. For example, results
     * [A, B, copy of poiSpec] with isAdd give [poiSpec, A, B].
     */
    public static List<CldPoiInfo> getFiltPoiSpecs(List<CldPoiInfo> resultList,
            CldPoiInfo poiSpec, boolean isAdd)
    {
        List<CldPoiInfo> lstPoiSpecs = new ArrayList<CldPoiInfo>();
        if (resultList == null || resultList.size() == 0)
        {
            return lstPoiSpecs;
        }
        if (poiSpec == null)
        {
            lstPoiSpecs.addAll(resultList);
            return lstPoiSpecs;
        }
        if (isAdd){
            lstPoiSpecs.add(0, poiSpec);
        }

        CldPoiInfo poiSpecTmp;
        for (CldPoiInfo tmpPoiSpec : resultList)
        {
            poiSpecTmp = tmpPoiSpec;
            // An entry is dropped only when its name and address are both non-empty and equal to
            // poiSpec's. Entries with an empty name or address are kept even if they otherwise
            // match.
            if (!(!TextUtils.isEmpty(poiSpecTmp.name)
                    && poiSpecTmp.name.equals(poiSpec.name)
                    && !TextUtils.isEmpty(poiSpecTmp.address) && poiSpecTmp.address
                    .equals(poiSpec.address)))
            {
                lstPoiSpecs.add(poiSpecTmp);
            }
        }
        return lstPoiSpecs;
    }
    
    /**
     * Groups a 9-character k-code in threes: "123456789" becomes "123 456 789". Any other length,
     * empty or null gives "".
     */
    public static String getKCodeSubString(String kCodeStr){
        if(!TextUtils.isEmpty(kCodeStr) && kCodeStr.length() == 9){
            return kCodeStr.substring(0,3) + " "
                    + kCodeStr.substring(3,6) + " "
                    + kCodeStr.substring(6,9);
        }else{
            return "";
        }
    }
    
    
    /**
     * Converts a search result into a share place and starts the short-URL request. shareShortUrl
     * is set later, and message 2193 is posted when it is.
     */
    public static void setShareShortUrl(CldPoiInfo poiInfo){
        CldPoiInfoShare CldPoiInfoShare = new CldPoiInfoShare();
        CldPoiInfoShare.setPoiX(poiInfo.getX());
        CldPoiInfoShare.setPoiY(poiInfo.getY());
        CldPoiInfoShare.setPoiName(poiInfo.name);
        CldPoiInfoShare.setDistrictName(poiInfo.address);
        CldPoiInfoShare.setPoiTypeCode(poiInfo.typeCode);
        getCldShortShareUrl(CldShareContentMgr.getCldSharePoiUrl(CldPoiInfoShare));
        CldLog.p("createPoiShare---"+CldPoiInfoShare.toString());
    }
    /**
     * Listener with an empty cancel handler, for callers that need one but react to nothing.
     */
    public static CldProgressListener mProgressListener = new CldProgressListener() {
        @Override
        public void onCancel() {
        }
    };
    /**
     * Cuts the text at the first "<", so "abc<tag>" becomes "abc". When "<" is the first
     * character, pos is 0 and the text is returned whole. Null or empty text is returned as is.
     */
    public static String filtCloudVoiceString(String msg) {
        if(!TextUtils.isEmpty(msg)) {
            //"去踩下杭州湾跨海大桥<setbkg02>";
            if(msg.contains("<")) {
                int pos = msg.indexOf("<");
                String newMsg = msg;
                if(pos > 0) {
                    newMsg = msg.substring(0, pos);
                }
                CldLog.p("filtCloudVoiceString-newMsg--"+newMsg);
                return newMsg;
            }
        }
        return msg;
    }
    
    /**
     * Builds a drive-route share from the current CldRoute, stores it in cldShareRoute, and sends
     * it through routeMedia.
     */
    public static void routeShare(int mediaType){
        CldRouteInfo cldRouteInfo = new CldRouteInfo();
        cldRouteInfo.setRouteType(HFModesManager.getContext().getString(
                R.string.share_routetype_drive));
        cldRouteInfo.setRouteInfo(CldShareContentMgr.getDriveRouteInfo());
        cldRouteInfo.setTypeCode(0);
        cldRouteInfo.setStartName(CldRoute.getStart().uiName);
        cldRouteInfo.setDesName(CldRoute.getDestination().uiName);
        cldRouteInfo.setStartP(CldRoute.getStart().getPoint());
        cldRouteInfo.setDesP(CldRoute.getDestination().getPoint());
        cldShareRoute = cldRouteInfo;
        routeMedia(cldRouteInfo, mediaType);
    }
    /**
     * Static, so the short-URL callback in routeMedia reads the title set by the latest call to
     * routeMedia.
     */
    private static String title = "";
    private static String text = "【途悦导航】我正在跟你共享我的行程，点击查看行程";
    /**
     * Shares the trip as a team link, so it needs a joined team; without one it shows a toast and
     * returns. The heartbeat position is the route info's start point, not the GPS fix, and the
     * share name is the team's nickName. For media type 2 the text becomes title, newline, fixed
     * text, tab and URL, using the short URL when one is returned.
     */
    public static void routeMedia(CldRouteInfo mCldBusRouteInfo, int mediaType){
        if(mCldBusRouteInfo == null){
            return;
        }
        Context context =HFModesManager.getCurrentContext();
        CldShareBean cldShareBean = new CldShareBean();
        CldKJoinTeam nCldKJoinTeam = CldKTeamAPI.getInstance().getMyJoinedTeam();
        if(nCldKJoinTeam == null){
            ToastDialog.showToast("当前没有在线车队，无法进行共享");
            return;
        }
            final String url;
            CldKTeamH5ShareParam param = new CldKTeamH5ShareParam();
            param.duid = (int)CldKDeviceAPI.getDuid();
            HPWPoint locationPosition = mCldBusRouteInfo.getStartP();
            mCldBusRouteInfo.getDesP();
            HPRoutePlanAPI routePlanAPI = CldNvBaseEnv.getHpSysEnv().getRoutePlanAPI();
            HPRPPosition end = new HPRPPosition();
            routePlanAPI.getDestination(end);
            HPRPPosition start = new HPRPPosition();
            routePlanAPI.getStarted(start);
            param.fromx = (int)start.getPoint().x;
            param.fromy = (int)start.getPoint().y;
            param.tox = (int)end.getPoint().x;
            param.toy = (int)end.getPoint().y;
            param.itemid = nCldKJoinTeam.tid+"";
            param.tp = 1;
            param.kuid = (int)CldKAccountAPI.getInstance().getKuid();
            param.name = nCldKJoinTeam.nickName;
            if (TextUtils.isEmpty(scode)){
                scode = CldKTeamAPI.getInstance().getNewScode();
            }
            param.scode = scode;
            url = CldKTeamAPI.getInstance().getShareNaviH5(param);
            if (!TextUtils.isEmpty(scode) && !scode.equals(CldTravelUtil.scode)){
                CldKSendShareHeartParm pm = new CldKSendShareHeartParm();
                pm.tid = nCldKJoinTeam.tid;
                pm.kuid = (int)CldKAccountAPI.getInstance().getKuid();
                pm.status = 1;
                pm.reportx = (int)locationPosition.x;
                pm.reporty = (int)locationPosition.y;
                pm.reporttime = System.currentTimeMillis()/1000;
                pm.scode = scode;
                pm.prefer = CldRoutePreUtil.getPreference();
                CldTravelUtil.getInstance().sendShareHeart(pm);
            }
                
            CldLog.p("sendRouteMedia---url--"+url);
            String tmpCont = "";
            title = CldShareContentMgr.getSponsor(true)+ "向您共享了TA的本次行程";
            tmpCont = text;
            cldShareBean.setMediaType(mediaType);
            cldShareBean.setText(tmpCont);
            cldShareBean.setTitle(title);
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.app_icon);
            cldShareBean.setBmp(bitmap);
            cldShareBean.setUrl(url);
            CldShareUtil.cldShareBean = cldShareBean;
            
            final String tmpContFinal = tmpCont;
            if(mediaType == 2){
                if(!CldPhoneNet.isNetConnected()){
                    cldShareBean.setText(title +"\n"+ tmpContFinal + "\t"+url);
                    HFModesManager.createMode(CldModeS33.class);
                }else{
                    CldKUrlTransAPI.getInstance().long2shortUrl(url, new ICldUrlTransListener() {
                        @Override
                        public void onGetResult(int errorCode, String shortUrl) {
                            CldShareUtil.cldShareBean.setText(title +"\n"+ tmpContFinal + "\t" + (TextUtils.isEmpty(shortUrl) ? url : shortUrl));
                            HFModesManager.createMode(CldModeS33.class);
                        }
                    });
                }
            }else{
                Intent intent = new Intent(context, CldShareActivity.class);
                intent.putExtra(isSendTag,true);
                context.startActivity(intent);
            }
    }
    
    /**
     * Same as sendPosMedia: a leftover shareShortUrl wins over the long place URL, and the
     * drawable is preferred over the app icon.
     */
    public static void posMedia(CldPoiInfoShare cldPoiInfoShare, int mediaType){
        if(cldPoiInfoShare == null){
            return;
        }
        Context context =HFModesManager.getCurrentContext();
        CldShareBean cldShareBean = new CldShareBean();
        String title = "";
        String url = shareShortUrl;
        if(TextUtils.isEmpty(url)){
            url = CldShareContentMgr.getCldSharePoiUrl(cldPoiInfoShare);
        }
        CldLog.p("sendPosMedia---url--"+url);
        String tmpCont = "";
        tmpCont = CldShareContentMgr
                .getCldPoiContent(cldPoiInfoShare, mediaType);
        cldShareBean.setMediaType(mediaType);
        cldShareBean.setText(tmpCont);
        title = cldPoiInfoShare.getPoiName();
        cldShareBean.setTitle(title);
        
        Drawable drawable = HFModesManager.getDrawable(48460);
        Bitmap bitmap = null;
        if (drawable != null)
        {
            BitmapDrawable bd = (BitmapDrawable)drawable;
            bitmap = bd.getBitmap();
        }
        else
        {
            bitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.app_icon);
        }
        cldShareBean.setBmp(bitmap);
        cldShareBean.setUrl(url);
        CldShareUtil.cldShareBean = cldShareBean;
        
        if(mediaType == 2){
            HFModesManager.createMode(CldModeS33.class);
        }else{
            Intent intent = new Intent(context, CldShareActivity.class);
            intent.putExtra(isSendTag,true);
            context.startActivity(intent);
        }
    }
    /**
     * Shares a map page: the server base from config plus a query with the map id. Map type 1 gets
     * one caption and every other type the other. No title is set. For media type 2 the URL is
     * appended after a tab, shortened when online and conversion succeeds.
     */
    public static void sendKMapMedia(int mapId, int mapType, int mediaType){
        Context context =HFModesManager.getCurrentContext();
        CldKTeamShareBean cldShareBean = new CldKTeamShareBean();
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(),R.drawable.app_icon);
        final String url = CldDalKConfig.getNaviSvrKC()+"api.php?ac=show_share_map&mid="+mapId;
        if(mapType == 1){
            txt = "途悦\"美食地图\",快来围观吧~";
        }else{
            txt = "途悦\"出游地图\",快来围观吧~";
        }
        cldShareBean.setMediaType(mediaType);
        cldShareBean.setText(txt);
        cldShareBean.setBmp(bmp);
        cldShareBean.setUrl(url);
        CldShareUtil.cldShareBean = cldShareBean;
        
        if(mediaType == 2){
            if(!CldPhoneNet.isNetConnected()){
                cldShareBean.setText(txt + "\t" + url);
                HFModesManager.createMode(CldModeS33.class);
            }else{
                CldKUrlTransAPI.getInstance().long2shortUrl(url, new ICldUrlTransListener() {
                    @Override
                    public void onGetResult(int errorCode, String shortUrl) {
                        CldShareUtil.cldShareBean.setText(txt + "\t" + (TextUtils.isEmpty(shortUrl) ? url : shortUrl));
                        HFModesManager.createMode(CldModeS33.class);
                    }
                });
            }
        }else{
            Intent intent = new Intent(context, CldShareActivity.class);
            intent.putExtra(isSendTag,true);
            context.startActivity(intent);
        }
    }
    /**
     * Caption shared by sendKMapMedia and its short-URL callback, which reads it when it fires
     * rather than when the request started.
     */
    private static String txt;
    
}
