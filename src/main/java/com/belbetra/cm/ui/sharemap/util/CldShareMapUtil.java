/*
 * Keeps the static state behind a shared-map detail screen and draws that map's points of interest
 * as markers. enterMapDateail fetches a map's details over the network. On success it stores them
 * in mShareMapDetail and opens the detail mode; for three listed error codes it opens a different
 * mode instead. addShareMapPoiMarker copies the POI list into mListMapDetailPoi and builds one
 * marker per non-null POI, storing its list position under "id". It registers the markers as the
 * MAP_POI hotspot group and zooms to fit them. setSelectPoiMark swaps marker images to highlight
 * one id and pans to it, and a marker tap calls it with the tapped id. mMapPoiList is a separate
 * FavoritePoiInfo list kept by the add/remove methods, and all state is static and shared by every
 * caller.
 */
package com.belbetra.cm.ui.sharemap.util;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.wifisync.CldPndAppUpgradeUtil;
import com.belbetra.cm.ui.sharemap.mode.CldModeK14;
import com.belbetra.cm.ui.sharemap.mode.CldModeK2;
import com.belbetra.cm.ui.sub.util.CldTmcSubUtil;
import com.belbetra.cm.ui.travel.util.CldModeG5Util;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldModeUtils.ISmoothMoveMapListener;
import com.belbetra.cm.util.CldWaterManager;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.favorites.FavoritePoiInfo;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.nv.datastruct.CldBaseGlobalvas;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.overlay.Overlay;
import com.belbetra.nv.map.overlay.impl.CldHotSpotManager;
import com.belbetra.nv.map.overlay.impl.MapMarker;
import com.belbetra.nv.map.overlay.impl.MarkImageDesc;
import com.belbetra.nv.map.overlay.listener.IOverlayDrawListener;
import com.belbetra.nv.map.overlay.listener.IOverlayOnClickListener;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.module.sharemap.CldKShareMapAPI;
import com.belbetra.ols.module.sharemap.CldKShareMapAPI.ICldSMapGetDetailListener;
import com.belbetra.ols.module.sharemap.bean.CldSMapDetail;
import com.belbetra.ols.module.sharemap.bean.CldSMapDistrictInfo;
import com.belbetra.ols.module.sharemap.bean.CldSMapPoiDetail;
import com.belbetra.ols.tools.model.CldErrCode;

import hmi.packages.HPDefine.HPIRect;
import hmi.packages.HPDefine.HPLPoint;
import hmi.packages.HPDefine.HPLRect;
import hmi.packages.HPDefine.HPWPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图详情工具类，保存从上流界面传递过来数据的映射集合 导航地点数据
 */
public class CldShareMapUtil {
    public static int                   CREATMAPMAXNUM   = 50;
    /**
     * Detail of the map being viewed; set only when enterMapDateail gets error code 0, and set to
     * null by unInitMapDetail.
     */
    public static CldSMapDetail         mShareMapDetail;
    /**
     * Mirrors the list last passed to addShareMapPoiMarker; marker bundle "id" values are indexes
     * into it, so it must not change while those markers are shown.
     */
    public static List<CldSMapPoiDetail> mListMapDetailPoi = new ArrayList<CldSMapPoiDetail>();
    //----------------------------------------------------------------
    // 请求参数
    public static CldSMapDistrictInfo   mShareMapCity    = new CldSMapDistrictInfo();
    /**
     * Built only through clearMapPoiList, the addMapPoi overloads and removeMapPoi; the marker
     * methods here never read it.
     */
    public static List<FavoritePoiInfo> mMapPoiList      = new ArrayList<FavoritePoiInfo>();
    public static List<CldSMapDistrictInfo> mCityList;
    /**
     * Rebuilt on every addShareMapPoiMarker call and used as the span for the zoom that follows.
     */
    public static List<LatLng> mListLatLng;
    /**
     * Key of the hotspot group holding the POI markers; every marker method here reads or writes
     * that one group.
     */
    public static String MAP_POI="sharemap_poi";
    /**
     * Intent extra key carrying the isMyCREATEMap flag into the detail mode.
     */
    public static  String MY_CREATE_MAP="my_create_map";
    //----------------------------------------------------------------
    /**
     * 清空兴趣点
     * 
     */
    public static void clearMapPoiList() {
        // A new list is assigned instead of clearing in place, so any reference taken to the old
        // list keeps its contents.
        mMapPoiList = new ArrayList<FavoritePoiInfo>();
    }

    /**
     * 添加兴趣点
     * 
     * @param poiDetail
     */
    public static void addMapPoi(CldSMapPoiDetail poiDetail) {
        FavoritePoiInfo poiInfo = new FavoritePoiInfo();
        poiInfo.location = new LatLng();
        // y is stored as latitude and x as longitude, the same mapping addShareMapPoiMarker uses
        // for new LatLng(info.y, info.x).
        poiInfo.location.latitude = poiDetail.y;
        poiInfo.location.longitude = poiDetail.x;
        poiInfo.name = poiDetail.title;
        poiInfo.address = poiDetail.addr;
        poiInfo.displayName = poiDetail.title;
        mMapPoiList.add(poiInfo);
    }

    /**
     * 添加兴趣点
     * 
     * @param poiDetaillist
     */
    public static void addMapPoi(List<CldSMapPoiDetail> poiDetaillist) {
        // A null list adds nothing.
        if(poiDetaillist == null){
            return;
        }
        for (CldSMapPoiDetail poiDetail : poiDetaillist) {
            addMapPoi(poiDetail);
        }
    }

    /**
     * 添加兴趣点
     * 
     * @param poiDetail
     */
    public static void addMapPoi(FavoritePoiInfo poiDetail) {
        mMapPoiList.add(poiDetail);
    }

    /**
     * 移除兴趣点
     * 
     * @param poiDetail
     */
    public static void removeMapPoi(FavoritePoiInfo poiDetail) {
        // Removes the first element equal to the argument; if none matches, the list is left
        // unchanged.
        mMapPoiList.remove(poiDetail);
    }

    /**
     * 移除兴趣点
     * 
     * @param index
     */
    public static void removeMapPoi(int index) {
        // Because the argument is an int, List.remove(int) removes by position; an index outside
        // 0..size-1 throws IndexOutOfBoundsException.
        mMapPoiList.remove(index);
    }

    
    /**
     * Removes the marker group, then drops the detail; mListMapDetailPoi and mMapPoiList keep
     * their contents.
     */
    public static void unInitMapDetail(){
        clearPoiMarker();
        mShareMapDetail=null;
    }
    


    
    public static void addShareMapPoiMarker(int FavoriteType,List<CldSMapPoiDetail> lstpoi){
        if(lstpoi==null){
            return ;
        }
        // The loop works from this snapshot, taken before mListMapDetailPoi is emptied and
        // refilled below.
        List<CldSMapPoiDetail>  tempList=new ArrayList<CldSMapPoiDetail>();
        tempList.addAll(lstpoi);
        
        // Refilled from the same list the markers are built from, so each marker's "id" indexes
        // the matching entry here.
        mListMapDetailPoi.clear();
        mListMapDetailPoi.addAll(lstpoi);
        CldLog.i("TJ", "----lstpoi.size---"+tempList.size());
        ArrayList<Overlay> oldHot = CldHotSpotManager.getInstatnce().getHotSpot(MAP_POI);
        ArrayList<Overlay> mapPoiHots = null;
        boolean bClear=false;
        if (null == oldHot) {
            mapPoiHots = new ArrayList<Overlay>();
            bClear=false;
        } else {
            mapPoiHots = oldHot;
            bClear=true;
        }
        
        // Fresh coordinate list per call, so the zoom covers only this call's POIs.
        mListLatLng = new ArrayList<LatLng>();
        // oldHot is reused from here on to collect the new markers that replace the group.
        oldHot = new ArrayList<Overlay>();
        for (int i = 0; i < tempList.size(); i++) {
            CldSMapPoiDetail info = tempList.get(i);
            // Null entries get no marker, but i still advances, so ids keep list positions: for
            // [A, null, B] the markers carry ids 0 and 2, which still index A and B in
            // mListMapDetailPoi.
            if (null != info) {
                MapMarker titleMarker = new MapMarker();
                titleMarker.setAlignType(512);
                HPWPoint point = new HPWPoint();
                LatLng ll = new LatLng(info.y, info.x);
                mListLatLng.add(ll);
                point.x = info.x;
                point.y = info.y;
                titleMarker.setPosition(point);
                titleMarker.setAlignType(32);
                titleMarker.setOnClickListener(new IOverlayOnClickListener() {
 
                    @Override
                    public boolean onClick(Overlay overlay, int type) {
                        return false;
                    }
                });
                
                // FavoriteType 1 picks one image and any other value picks the other;
                // setSelectPoiMark uses the same pair as the unselected images.
                int imageId=8077000;
                if (FavoriteType==1) {
                    imageId=8076000;
                } 
                
                MarkImageDesc imageDesc = new MarkImageDesc();
                imageDesc.setImageData(imageId);
               
                Bundle bundle = new Bundle();
                // "id" and "type" are read back by setSelectPoiMark and by
                // SharePoiMarkerOnclickListener.
                bundle.putInt("id", i);
                bundle.putInt("type", FavoriteType);
                // 设置数据
                titleMarker.setBundle(bundle);
                titleMarker.setImageDesc(imageDesc);
                titleMarker.setOnClickListener(new SharePoiMarkerOnclickListener());
                oldHot.add(titleMarker);
            }
        }

        // The group is created with 12 as the first time, and has its contents replaced on later
        // calls.
        if (!CldHotSpotManager.getInstatnce().isContainsHotspots(MAP_POI)) {
            CldHotSpotManager.getInstatnce().addHotSpotGroup(MAP_POI, 12,oldHot);
        } else {
            CldHotSpotManager.getInstatnce().replaceHotSpotGroup(MAP_POI, oldHot);
        }
        
        CldModeG5Util.getInstance().zoomToSpan(mListLatLng, true);
        // Bundle ids here are all 0 or more, so -1 matches no marker: every marker gets its
        // unselected image and the map is not panned.
        setSelectPoiMark(-1);
    }
    
    /**
     * Gives every marker in MAP_POI an image chosen by its type and by whether its id equals
     * curIndex. It pans to the matching marker and gives it group focus, then refreshes the map.
     */
    public static void setSelectPoiMark(int curIndex){
        ArrayList<Overlay> markerList=CldHotSpotManager.getInstatnce().getHotSpot(MAP_POI); 
        if(markerList==null){
            return;
        }
        // Iterates a copy so changes to the group during the loop do not disturb iteration.
        ArrayList<Overlay>  tempList=new ArrayList<Overlay>();
        tempList.addAll(markerList);
        int imageId;
        for (Overlay overlay : tempList) {
            if(overlay==null){
                return ;
            }
            
            MapMarker marker=(MapMarker)overlay;
            Bundle bundle=marker.getBundle();
            // A missing "id" reads as -1 and a missing "type" as 0, which takes the non-1 image
            // branch.
            int index=bundle.getInt("id", -1);
            int FavroiteType=bundle.getInt("type");
            int cityCode=bundle.getInt("parentIndex", -1);
            int poiCode=bundle.getInt("childIndex", -1);
            // With curIndex 2, a type-1 marker whose id is 2 gets 8076100, while other type-1
            // markers get 8076000.
            if (FavroiteType==1) {
                imageId=8076000;
                if(index==curIndex){
                    imageId=8076100;
                }
            } else {
                imageId=8077000;
                if(index==curIndex){
                    imageId=8077100;
                }
            }
            MarkImageDesc imageDesc = new MarkImageDesc();
            imageDesc.setImageData(imageId);
            marker.setImageDesc(imageDesc);
            if(index==curIndex){
                // Pans the current mode's map toward the selected marker, using the offset applied
                // in setMapPosition.
                setMapPosition(HFModesManager.getCurrentMode(), marker.getPosition());
            }
            if (index==curIndex) {
                CldHotSpotManager.getInstatnce().setHotSpotGroupFocus(MAP_POI, marker);//置顶
            }
        }
        CldHotSpotManager.getInstatnce().refresh();
    }
    
    /**
     * Marker tap handler attached to every POI marker by addShareMapPoiMarker; returning true
     * reports the tap as handled.
     */
    public static class SharePoiMarkerOnclickListener implements IOverlayOnClickListener{

        @Override
        public boolean onClick(Overlay overlay, int type) {
            Bundle bundle=overlay.getBundle();
            int index=bundle.getInt("id");
            // The lookup relies on "id" still indexing mListMapDetailPoi; an id past its end
            // throws IndexOutOfBoundsException.
            CldSMapPoiDetail mapPoi = mListMapDetailPoi.get(index);
            setSelectPoiMark(index);
            // Posts message 2371 with the tapped index as its integer argument, after the marker
            // images have been updated.
            HFModesManager.sendMessage(null, 2371, index, null);
            return true;
        }
      
       
    }

    
    /**
     * Draws the marker's 1-based number as text over the upper two thirds of its on-screen
     * rectangle.
     */
    protected static class MarkOndrawFinishListerner implements IOverlayDrawListener {

        @Override
        public void onDrawEx(int canvasId, Overlay overlay) {
            Bundle bundle=overlay.getBundle();
            int index=bundle.getInt("id", -1);
            // Overlays without an "id" in their bundle get no number.
            if(index<0){
                return ;
            }
            HPIRect rect = new HPIRect();
            int width = overlay.getRect().right - overlay.getRect().left;
            int height = overlay.getRect().bottom - overlay.getRect().top;
            // Coordinates are narrowed to short, so they must fit its range to be drawn where
            // expected.
            short left=(short) overlay.getRect().left;
            short top=(short) overlay.getRect().top;
            rect.left =left;
            rect.top =top;
            // Example: rect left 100, top 50, right 140, bottom 110 gives width 40 and height 60,
            // so the text box runs from (100,50) to (140,90).
            rect.bottom = (short)( rect.top+ height*2 / 3);
            rect.right = (short)(rect.left + width);
            int color = 0xFFFFFFFF;
            // Pre-increment turns the 0-based id into a 1-based label, so id 2 is drawn as "3".
            String value=String.valueOf(++index);
            CldMapApi.drawText(canvasId, value, rect, color, 0x00000000, CldModeUtils.getScaleX(24),
                    3);
        }
        
    }
    

    

    /**
     * Smoothly moves the map center from its current position to the point, shifted on y by a
     * fifth of the visible world height.
     */
    public static void setMapPosition(HFModeWidget mode,HPWPoint point) {
        // The cursor mode is set even when point is null; only the move is skipped.
        CldMapApi.setMapCursorMode(1);
        if (null != point) {
            HPWPoint pointWorld = new HPWPoint();
            pointWorld.x = point.x;
            HPLRect mapViewRect = CldBaseGlobalvas.getInstance().screenRect;
            HPWPoint[] vawMaps =  CldMapApi.getWinWorldRect(0L, 0L, mapViewRect.right, mapViewRect.bottom);
            if (null != vawMaps && vawMaps.length == 2) {
                // Example: visible world corners with y 1000 and 6000 give deltaY 1000, so the
                // target y is point.y minus 1000.
                long deltaY = (vawMaps[1].y - vawMaps[0].y) / 5;
                pointWorld.y = point.y - deltaY; 
            }
            // The end callback does nothing, so no work follows the move.
            CldModeUtils.smoothMoveMap(mode, CldMapApi.getBMapCenter(), pointWorld, true, new ISmoothMoveMapListener() {
                
                @Override
                public void onMoveEnd(HPWPoint endPoint) {
                    
                }
            });
        }
    }
    
    /**
     * 清兴趣点图标
     * 
     */
    public static void clearPoiMarker() {
        // Removes the whole marker group; mListMapDetailPoi is left as is, so a later
        // addShareMapPoiMarker rebuilds from scratch.
        CldHotSpotManager.getInstatnce().removeHotSpotGroup(MAP_POI);
    }
    
    
    /**
     * Changes visibility only; it does nothing when the MAP_POI group does not exist.
     */
    public static void setPoiMarekerVisible(boolean isVisible){
        ArrayList<Overlay> markList=CldHotSpotManager.getInstatnce().getHotSpot(MAP_POI);
        if (markList!=null) {
            for (Overlay markMarker : markList) {
                markMarker.setVisible(isVisible);
            }
        }
    }
    
    
    public static void setWaterPoint(CldSMapPoiDetail poiInfo) {
        // An HPLPoint stands in for the HPWPoint. The water marker is set at the POI, then the map
        // pans there with the same offset as a selected marker.
        HPWPoint waterPoint = new HPLPoint();
        waterPoint.x = poiInfo.x;
        waterPoint.y = poiInfo.y;
        CldWaterManager.setWaterPos(waterPoint, null);
        setMapPosition(HFModesManager.getCurrentMode(), waterPoint);
    }
    
    
    /**
     * Result callback for the listener overload of enterMapDateail: true only on error code 0.
     */
    public interface CldGetShareMapDetailListener{
        void onReturn(boolean isSuccess);
    }

    /**
     * 进入地图详情
     * @param mapId
     */
    public static void enterMapDateail(final int mapId,final boolean isMyCREATEMap,final String deleteReturnName) {
        trace("地图详情id：" + mapId);
        // Without a network connection only a toast is shown and no request is sent.
        if (CldPhoneNet.isNetConnected()) {
            CldProgress.showProgress();
            CldKShareMapAPI.getInstance().getDetail(mapId,0,new ICldSMapGetDetailListener() {
                
                @Override
                public void onGetDetail(CldErrCode errCode, CldSMapDetail result) {
                    // The progress shown before the request is cancelled first, whatever the
                    // outcome.
                    CldProgress.cancelProgress();
                    if(result==null){
                        CldShareMapUtil.trace("共享地图对象为空");
                    }
                    // Code 0 stores the detail and opens CldModeK2. Codes 3003, 2002 and 1006 open
                    // CldModeK14 with the map id. Any other code goes to
                    // CldTmcSubUtil.dealErrorMsg.
                    if (errCode.errCode == 0) {
                        CldShareMapUtil.mShareMapDetail = result;
                        Intent intent = new Intent();
                        intent.putExtra(MY_CREATE_MAP, isMyCREATEMap);
                        intent.putExtra(CldShareMapCreateUtil.DELETERETURNNAME, deleteReturnName);
                        intent.setClass(HFModesManager.getContext(), CldModeK2.class);
                        HFModesManager.createMode(intent);
                        CldShareMapUtil.trace(result.toString());
                    } else if (errCode.errCode == 3003 || errCode.errCode == 2002||errCode.errCode==1006) {
                        Intent intent = new Intent();
                        intent.putExtra("mapid", mapId);
                        intent.setClass(HFModesManager.getContext(), CldModeK14.class);
                        HFModesManager.createMode(intent);
                        CldShareMapUtil.trace("请求共享地图对象不存在错误码：" + errCode.errCode);
                    }else{
                        CldTmcSubUtil.dealErrorMsg(errCode);
                        CldShareMapUtil.trace("请求共享地图对象错误码：" + errCode.errCode);
                    }
                }
            });
        } else {
            ToastDialog.showToast(R.string.common_network_abnormal);
        }
    }
	
	
	
	
	 /**
	  * Same flow as the overload above, but the listener gets true only on code 0. It gets false
	  * in every other branch, including no network, and a null listener is allowed.
	  */
	 public static void enterMapDateail(final int mapId,final boolean isMyCREATEMap,final String deleteReturnName,
             final CldGetShareMapDetailListener listener) {
         trace("地图详情id：" + mapId);
         if (CldPhoneNet.isNetConnected()) {
             CldProgress.showProgress();
             CldKShareMapAPI.getInstance().getDetail(mapId,0,new ICldSMapGetDetailListener() {
                 
                 @Override
                 public void onGetDetail(CldErrCode errCode, CldSMapDetail result) {
                     CldProgress.cancelProgress();
                     if(result==null){
                         CldShareMapUtil.trace("共享地图对象为空");
                     }
                     if (errCode.errCode == 0) {
                         CldShareMapUtil.mShareMapDetail = result;
                         Intent intent = new Intent();
                         intent.putExtra(MY_CREATE_MAP, isMyCREATEMap);
                         intent.putExtra(CldShareMapCreateUtil.DELETERETURNNAME, deleteReturnName);
                         intent.setClass(HFModesManager.getContext(), CldModeK2.class);
                         HFModesManager.createMode(intent);
                         CldShareMapUtil.trace(result.toString());
                         if(listener!=null){
                             listener.onReturn(true);
                         }
                     } else if (errCode.errCode == 3003 || errCode.errCode == 2002||errCode.errCode==1006) {
                         Intent intent = new Intent();
                         intent.putExtra("mapid", mapId);
                         intent.setClass(HFModesManager.getContext(), CldModeK14.class);
                         HFModesManager.createMode(intent);
                         CldShareMapUtil.trace("请求共享地图对象不存在错误码：" + errCode.errCode);
                         if(listener!=null){
                             listener.onReturn(false);
                         }
                     }else{
                         CldTmcSubUtil.dealErrorMsg(errCode);
                         CldShareMapUtil.trace("请求共享地图对象错误码：" + errCode.errCode);
                         if(listener!=null){
                             listener.onReturn(false);
                         }
                     }
                 }
             });
         } else {
             ToastDialog.showToast(R.string.common_network_abnormal);
             if(listener!=null){
                 listener.onReturn(false);
             }
         }
     }
    

    /**
     * Writes msg to CldShareMap.log through CldPndAppUpgradeUtil.
     */
    public static void trace(String msg) {
        CldPndAppUpgradeUtil.trace("CldShareMap.log", msg);
    }

    public static void trace(String msg, String tag) {
        // Does nothing unless this is a test build or E-mode is on.
        if (CldNaviUtil.isTestVerson() || CldNvBaseEnv.isEMode()) {
            CldLog.i("CldShareMap", tag);
            String fileName;
            // Here msg names the log file under the app log path; an empty or null msg falls back
            // to CldShareMap.log, and "a.log" gives path + "/a.log".
            if (TextUtils.isEmpty(msg)) {
                fileName = CldNvBaseEnv.getAppLogFilePath() + "/CldShareMap.log";
            } else {
                fileName = CldNvBaseEnv.getAppLogFilePath() + "/" + msg;
            }
            // The tag, with the suffix from getLogTagSufix, is what gets written to the file.
            CldLog.logToFile(fileName, CldPndAppUpgradeUtil.getLogTagSufix(tag));
        }
    }

}
