/*
 * Keeps map hot spots (K fellows, traffic events split into RC and REPORT, Norvitia points) in one
 * shared instance, turns them into screen-space hit boxes, draws their icons and resolves taps on
 * them. The isFromEngine flag chooses between two sources. When it is true, every draw rebuilds
 * hot spots from live lists through getAllHotSpots and generateHotspot, and clickHotspot adds the
 * traffic events that HPTMCAPI hit-tests under the tap. Otherwise, hot spots registered with
 * addHotSpot are also written to HotSpotDB, ThreadSearchHotSpot periodically queries an area
 * around the screen into hSpotSearchCache, and drawing reads that cache. Gesture methods only
 * enqueue HotSpotDrawEvent objects under lockForDrawEvent, and only drawFromEngine drains that
 * queue; click results go into the shared listClickHotspots and then to the listener.
 */
package com.belbetra.navicm.hotspot;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeFragment;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.norvitia.CldNorvitiaApi;
import com.belbetra.cm.online.api.CldKUserUtil;
import com.belbetra.cm.online.api.CldKtmcUtil;
import com.belbetra.device.CldPhoneManager;
import com.belbetra.kclan.ktmc.CldEventInfo;
import com.belbetra.kclan.ktmc.CldKtmc;
import com.belbetra.navicm.appframe.HMIMapSurround;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.entity.InitializationBeansKey;
import com.belbetra.navicm.hotspot.HotSpot.HotSpotType;
import com.belbetra.norvitia.CldNorvitiaInfo;
import com.belbetra.ols.sap.bean.CldSapKPParm.CldKFellow;

import hmi.mapctrls.HPMapProjection;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPDefine.HPLongResult;
import hmi.packages.HPSysEnv;
import hmi.packages.HPTMCAPI;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * Single shared instance; both constructors are private, so getInstance is the only way to obtain
 * it.
 */
public class HotSpotHelper {
    
    /**
     * How draw(int, List, HotSpotDrawEvent) treats each action: UPDATE resets every status to
     * DEFAULT, CLICK marks the hit ones and notifies the listener, MOVE leaves statuses as they
     * are, and ZOOM rescales the hot spots when calcScale reports a real change.
     */
    public enum DrawAction{
        UPDATE,
        CLICK,
        MOVE,
        ZOOM,
    }
    
    public enum ReportIconType {
        NORMAL,
        POINT,
        POINT_DYMANTIC
    }
    
    /**
     * What the listener sends to the current mode, with either a copied list of clicked hot spots
     * or null.
     */
    public static final int     MSG_ID_CLICK_HOTSPOT        = 9999;
    /**
     * SCALE_ZOOM_IN is the reciprocal of SCALE_ZOOM_OUT, so zooming in and then out returns
     * totalScale to about where it started: 0.5 * 1.2 = 0.6, then 0.6 * 0.8333 is about 0.5.
     */
    public static final float   SCALE_ZOOM_IN               = 1 / 0.8333333333f;
    public static final float   SCALE_ZOOM_OUT              = 0.8333333333f;
    /**
     * SCALE_DEFAULT is the starting totalScale and the default scale of a new draw event;
     * calcScale keeps the product inside [SCALE_MIN, SCALE_MAX].
     */
    public static final float   SCALE_DEFAULT               = 0.5f;
    public static final float   SCALE_MAX                   = 0.7f;
    public static final float   SCALE_MIN                   = 0.3f;
    
    /**
     * Created lazily by getInstance while holding objLock.
     */
    private static HotSpotHelper hotSpotHelper;
    private Application         application;
    private HPSysEnv            sysEnv;
    private HPMapView           mapView;
    private HPMapProjection     mapProjection;
    private Map<String, HotSpot> mapHotSpot;
    private int                 screenWidth;
    private int                 screenHeight;
    /**
     * Accumulated icon scale. calcScale changes it, and each new HotSpot receives it in its
     * constructor.
     */
    private float               totalScale;
    /**
     * Shared default event created in init and also placed first in the queue; drawFromLocal and
     * draw_NJ always draw with it, and initDrawEvent resets it.
     */
    private HotSpotDrawEvent    drawEvent;
    /**
     * FIFO of pending gestures; every access goes through lockForDrawEvent.
     */
    private Queue<HotSpotDrawEvent> drawEventQueue;
    private volatile Object         lockForDrawEvent;
    private OnHotSpotClickListener  listener;
    private static volatile Object  objLock     = new Object();
    /**
     * Icon sizes keyed by icon id, filled on demand by getImageInfo so that each drawable is
     * measured once.
     */
    private SparseArray<ImageInfo> imgInfoMap;
    private SparseArray<HotSpotImage> cacheImgdata;
    /**
     * Selects the hot spot source and drawing path; init sets it to true.
     */
    private boolean isFromEngine;
    /**
     * Null until startSearchHotSpotThread runs with isFromEngine false; stopSearchHotSpotThread
     * sets it back to null.
     */
    private ThreadSearchHotSpot threadSearchHotSpot;
    /**
     * World rectangle and result of the last background search, written by saveHotSpotSearchCache
     * and read by getScreenHotSpot, both under lockForSearchCache.
     */
    private HosSpotSearchCache  hSpotSearchCache;
    private volatile Object     lockForSearchCache;
    /**
     * Shared click result, cleared and refilled by each click pass and handed to the listener as
     * is.
     */
    private List<HotSpot>       listClickHotspots;
    /**
     * Last list built by getAllHotSpots. Its own monitor guards the refill there and the hit test
     * in clickHotspot, so a tap is tested against the hot spots last built.
     */
    private List<HotSpot> hotSpots;
    /**
     * @return the isFromEngine
     */
    public boolean isFromEngine() {
        return isFromEngine;
    }

    /**
     * @param isFromEngine the isFromEngine to set
     */
    public void setFromEngine(boolean isFromEngine) {
        this.isFromEngine = isFromEngine;
    }

    /**
     * 事件触发监听
     */
    public interface OnHotSpotClickListener {
        /**
         * Receives the shared click list, which can be empty and is refilled by the next click.
         */
        void OnHotSpotClick(List<HotSpot> listHotSpot);
    }
    
    /**
     * One queued gesture. Only the fields of its own action are set: clickX and clickY for CLICK,
     * scale (a multiplier) for ZOOM.
     */
    public static class HotSpotDrawEvent {
        public DrawAction drawAction = DrawAction.UPDATE;       
        public int clickX;
        public int clickY;
        public int addX;
        public int addY;
        public int centerX;
        public int centerY;
        public float scale = SCALE_DEFAULT;

    }
    
    /**
     * World rectangle and type-keyed result of the last range search. getScreenHotSpot uses the
     * map only when this rectangle overlaps the world rectangle of the current screen.
     */
    private class HosSpotSearchCache {
        public long xMin;// topX
        public long yMin;// topY
        public long xMax;// bottomX
        public long yMax;// bottomY
        public Map<HotSpot.HotSpotType, List<HotSpot>> map = new HashMap<HotSpot.HotSpotType, List<HotSpot>>();
    }
    
    private class HotSpotImage {
        public SoftReference<byte[]>    sr;
        public float                    scale;
    }
    
    /**
     * Icon size in pixels, cached in imgInfoMap under its icon id.
     */
    private static class ImageInfo {
        public int id;
        public int width;
        public int height;
        public ImageInfo(int id, int width, int height) {
            super();
            this.id = id;
            this.width = width;
            this.height = height;
        }
    }

    private HotSpotHelper() {
        
    }

    private HotSpotHelper(Application application) {
        init(application);
    }
    
    /**
     * Must run before the helper is used. It takes the map view and projection from the global
     * HPSysEnv, so NaviAppCtx has to be ready by then.
     */
    private void init(Application application){
        this.application = application;
        sysEnv = NaviAppCtx.getHPSysEnv();
        mapView = sysEnv.getMapView();
        
        mapProjection = sysEnv.getGlobalVars().getMapProjection();
        int screenWidth = CldPhoneManager.getScreenWidth();
        int screenHeight = CldPhoneManager.getScreenHeight();
        setScreenWidth(screenWidth);
        setScreenHeight(screenHeight);
        
        drawEventQueue = new LinkedList<HotSpotDrawEvent>();
        lockForDrawEvent = new Object();
        this.totalScale = HotSpotHelper.SCALE_DEFAULT;
        
        this.drawEvent = new HotSpotDrawEvent();
        // The default event is centred on the screen; a 1080 x 1920 screen gives (540, 960).
        drawEvent.centerX = screenWidth >> 1;
        drawEvent.centerY = screenHeight >> 1;
        // Because the default event is queued here, the first drawFromEngine call handles an
        // UPDATE with the default scale.
        drawEventQueue.add(drawEvent);
        
        // A null message tells the mode that nothing was hit, and this is also sent when the map
        // scale index is above 7. Otherwise a copy is sent, because the argument is the shared
        // click list and the next click refills it.
        listener = new OnHotSpotClickListener() {
            @Override
            public void OnHotSpotClick(List<HotSpot> hotSpots) {  
                if (hotSpots == null || hotSpots.size() == 0 || mapView.getScaleIndex() > 7) {
                    HFModesManager.getCurrentMode().sendMessage(MSG_ID_CLICK_HOTSPOT, null);
                } else {
                    List<HotSpot> list = new LinkedList<HotSpot>();
                    list.addAll(hotSpots);
                    HFModesManager.getCurrentMode().sendMessage(MSG_ID_CLICK_HOTSPOT, list);
                }
            }
        };
        
        imgInfoMap = new SparseArray<ImageInfo>();
        cacheImgdata = new SparseArray<HotSpotHelper.HotSpotImage>();
        isFromEngine = true;
        threadSearchHotSpot = null;
        lockForSearchCache = new Object();
        hSpotSearchCache = new HosSpotSearchCache();
        // Initial capacity of 60 entries for hot spots registered in local mode.
        mapHotSpot = new HashMap<String, HotSpot>(60);
        hotSpots = new LinkedList<HotSpot>();
        listClickHotspots = new LinkedList<HotSpot>();
    }

    /**
     * 创建单例
     *
     * @param application
     * @return
     */
    public static HotSpotHelper getInstance(Application application){
        synchronized (objLock) {
            if (hotSpotHelper == null) {
                hotSpotHelper = new HotSpotHelper(application);
            }
        }
        return hotSpotHelper;
    }
    
    /**
     * Counts only hot spots registered through addHotSpot, not the list that the engine path
     * builds.
     */
    public boolean hasHotSpot(){
        if ((mapHotSpot == null) || (mapHotSpot.size() == 0)) {
            return false;
        }
        return true;
    }
    
    /**
     * Puts the hot spot in mapHotSpot under its id, so a repeated id replaces the earlier entry,
     * and inserts a matching HotSpotDB row with the type ordinal, the centre world point, the
     * image size and the default image data. The image data must be an Integer or the cast throws.
     * Returns true unconditionally.
     */
    public boolean addHotSpot(HotSpot hotSpot){
        mapHotSpot.put(hotSpot.getId(), hotSpot);
        HPDefine.HPWPoint wPoint = hotSpot.getCenterWPoint();
        HotSpotDB db = HotSpotDB.getInstance();
        db.insert(hotSpot.getId(), hotSpot.getType().ordinal(),wPoint.getX(),wPoint.getY(),
                hotSpot.getImgWidth(),hotSpot.getImgHeight(),(Integer)hotSpot.getDefaultImgData());
         
        return true;
    }
    
    /**
     * Inserts all rows in one transaction on the HotSpotDB database. If any insert throws,
     * setTransactionSuccessful is skipped, endTransaction rolls back the rows and the exception is
     * only printed. Returns true either way.
     */
    public boolean addHotSpot(List<HotSpot> list){
        SQLiteDatabase db = HotSpotDB.getInstance().getDataBase();
        try {
            db.beginTransaction();
            for(HotSpot child : list){
                addHotSpot(child);
            }
            db.setTransactionSuccessful();
        }catch (Exception e) {
            e.printStackTrace();
        } finally {
        	db.endTransaction();
        }
        return true;
    }
    
    /**
     * When the map is empty it returns false without touching the database. Otherwise the row is
     * deleted even if the id was not in the map, and true is returned only when the map held it.
     */
    public boolean removeHotSpot(String id){
        if ((mapHotSpot == null) || (mapHotSpot.size() == 0)) {
            return false;
        }
        
        HotSpot hotSpot = mapHotSpot.remove(id);
        HotSpotDB db = HotSpotDB.getInstance();
        db.delete(id);
        if (hotSpot != null) {
            return true;
        }
        return false;
    }
    
    /**
     * Empties the in-memory map and the image cache; HotSpotDB rows are not deleted here. Returns
     * false when the map was already empty.
     */
    public boolean clearHotSpot(){
        if ((mapHotSpot == null) || (mapHotSpot.size() == 0)) {
            return false;
        }
        mapHotSpot.clear();
        cacheImgdata.clear();
        return true;
    }
    
    /**
     * Multiplies totalScale by the factor, clamps the result to [0.3, 0.7], stores it, and returns
     * true only if it moved by at least 0.01. For example 0.5 * 1.2 = 0.6 gives true, while 0.7 *
     * 1.2 = 0.84 is clamped back to 0.7 and gives false.
     */
    private boolean calcScale(float scale){
        float totalScale = getTotalScale() * scale;
        // The 0.01 margin lets values just past a bound stand: 0.709 is kept, while 0.711 becomes
        // 0.7.
        if ((totalScale - SCALE_MAX) > 0.01) {
            totalScale = SCALE_MAX;
        }
        if ((SCALE_MIN - totalScale) > 0.01) {
            totalScale = SCALE_MIN;
        }
        
        boolean isShouldZoom = false;
        if (Math.abs(totalScale - getTotalScale()) < 0.01) {
            isShouldZoom = false;
        } else {
            isShouldZoom = true;
        }
        setTotalScale(totalScale);
        return isShouldZoom;
    }

    /**
     * Called when there is nothing to draw. It returns the shared event to UPDATE at the default
     * scale, so a stale CLICK or ZOOM is not replayed later.
     */
    private void initDrawEvent() {
        this.drawEvent.drawAction = DrawAction.UPDATE;
        this.drawEvent.scale = SCALE_DEFAULT;        
    }
    
    /**
     * Used by the background thread and by getClickHotSpot. Database rows for the enabled types
     * inside the world rectangle are matched to hot spots through their "uid" column. Returns null
     * when hot spots are hidden or no row matches the rectangle.
     */
    public Map<HotSpot.HotSpotType, List<HotSpot>> searchRangeHotSpot(long xMin,long xMax,long yMin,long yMax){
        if (!shouldShowHotSpot()) {
            return null;
        }
        // The query is limited to types that are enabled in the settings, plus NORVITIA when the
        // device supports it. Disabled types never reach the lists below.
        boolean[] types = new boolean[HotSpotType.values().length];
        InitializationBeansKey key = HMIModeUtils.initializationBeansKey;
        if (key.isDetatilsValue()) {
            types[HotSpotType.REPORT.ordinal()] = true;
        }
        if (key.isTGTimeValue()) {
            types[HotSpotType.RC.ordinal()] = true;
        }
        if (key.isKValue()) {
            types[HotSpotType.KFELLOW.ordinal()] = true;
        }
        if (CldNorvitiaApi.isSupportNorvitia()) {
            types[HotSpotType.NORVITIA.ordinal()] = true;
        }
        List<Map<String, Object>> list = HotSpotDB.getInstance().query(xMin,xMax, yMin,yMax,types);
        
        if (list == null || list.size() == 0) {
            return null;
        }
        List<HotSpot> listKFellow = new LinkedList<HotSpot>();
        List<HotSpot> listRC = new LinkedList<HotSpot>();
        List<HotSpot> listReport = new LinkedList<HotSpot>();
        List<HotSpot> listNorvitia = new LinkedList<HotSpot>();
        Iterator<Map<String, Object>> iter = list.iterator();
        value:
        while (iter.hasNext()) {
            Map<String, Object> map = iter.next();
            String uid = (String)map.get("uid");
            // A uid in the database rows that is not held in mapHotSpot is skipped.
            HotSpot hotSpot = mapHotSpot.get(uid);
            if (hotSpot == null) {
                continue value;
            }
            HotSpotType type = hotSpot.getType();
            switch (type) {
                case KFELLOW:
                	listKFellow.add(hotSpot);
                    continue value;
                case REPORT:
                	listReport.add(hotSpot);
                    continue value;
                case RC:
                	listRC.add(hotSpot);
                    continue value;
                case NORVITIA:
                    listNorvitia.add(hotSpot);
                    continue value;
                default:
                    continue value;
            }
        }
        
        // All four keys are always present, so a non-null result has size 4 even when every list
        // is empty; callers must look inside the lists.
        Map<HotSpotType, List<HotSpot>> map = new HashMap<HotSpot.HotSpotType, List<HotSpot>>();
        map.put(HotSpotType.NORVITIA, listNorvitia);
        map.put(HotSpotType.REPORT, listReport);
        map.put(HotSpotType.RC, listRC);
        map.put(HotSpotType.KFELLOW, listKFellow);
        return map;
    }
    
    /**
     * Converts the given screen corners to world coordinates and reuses the cached background
     * search result when it overlaps them; no database query happens here. Returns null when the
     * ranges do not overlap or the cache holds nothing, otherwise the cached hot spots in drawing
     * order.
     */
    private List<HotSpot> getScreenHotSpot(int minX, int maxX, int minY, int maxY){
        HPDefine.HPPoint sPoint = new HPDefine.HPPoint();
        HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
        sPoint.setXY(minX, minY);
        mapProjection.winToWorld(sPoint, wPoint);
        long worldXMin = wPoint.getX();
        long worldYMin = wPoint.getY();
        sPoint.setXY(maxX, maxY);
        mapProjection.winToWorld(sPoint, wPoint);
        long worldXMax = wPoint.getX();
        long worldYMax = wPoint.getY();
        // The projected corners can come out in either order, so each axis is swapped to keep min
        // <= max for isRangeCross.
        if (worldXMin > worldXMax) {
            long tmp = worldXMin;
            worldXMin = worldXMax;
            worldXMax = tmp;
        }
        if (worldYMin > worldYMax) {
            long tmp = worldYMin;
            worldYMin = worldYMax;
            worldYMax = tmp;
        }
        
        Map<HotSpotType, List<HotSpot>> map = null;        
        List<HotSpot> listShow = null;
        // Reading and flattening happen inside the lock because saveHotSpotSearchCache clears the
        // old map under the same lock.
        synchronized (lockForSearchCache) {
            if (HotSpotHelper.isRangeCross(hSpotSearchCache.xMin, hSpotSearchCache.yMin, hSpotSearchCache.xMax, hSpotSearchCache.yMax,
                    worldXMin, worldYMin, worldXMax, worldYMax)) {
                map = hSpotSearchCache.map;
            }
            if (map != null && map.size() != 0) {
                listShow = sortForDraw(map);
            }
        }         
        return listShow;
    }
    
    /**
     * Flattens the type lists into one new list; returns null for a null or empty map and skips
     * missing keys.
     */
    public List<HotSpot> sortForDraw(Map<HotSpotType, List<HotSpot>> map){
        List<HotSpot> listShow = null;
        if (map == null || map.size() == 0) {
            return listShow;
        }
        List<HotSpot> listKFellow = map.get(HotSpotType.KFELLOW);
        List<HotSpot> listRC = map.get(HotSpotType.RC);
        List<HotSpot> listReport = map.get(HotSpotType.REPORT);
        List<HotSpot> listNorvitia = map.get(HotSpotType.NORVITIA);
        // Drawing order is REPORT, RC, KFELLOW, NORVITIA.
        listShow = new LinkedList<HotSpot>();
        if (listReport != null) {
            listShow.addAll(listReport);
        }
        if (listRC != null) {
            listShow.addAll(listRC);
        }
        if (listKFellow != null) {
            listShow.addAll(listKFellow);
        }
        if (listNorvitia != null) {
            listShow.addAll(listNorvitia);
        }
        return listShow;
    }
    
    /**
     * Same flattening as sortForDraw, but RC comes before REPORT, which is the same order as the
     * click lists built in draw and clickHotspot.
     */
    public List<HotSpot> sortForClickList(Map<HotSpotType, List<HotSpot>> map){
        List<HotSpot> listShow = null;
        if (map == null || map.size() == 0) {
            return listShow;
        }
        List<HotSpot> listKFellow = map.get(HotSpotType.KFELLOW);
        List<HotSpot> listRC = map.get(HotSpotType.RC);
        List<HotSpot> listReport = map.get(HotSpotType.REPORT);
        List<HotSpot> listNorvitia = map.get(HotSpotType.NORVITIA);
        listShow = new LinkedList<HotSpot>();
        if (listRC != null) {
            listShow.addAll(listRC);
        }
        if (listReport != null) {
            listShow.addAll(listReport);
        }
        if (listKFellow != null) {
            listShow.addAll(listKFellow);
        }
        if (listNorvitia != null) {
            listShow.addAll(listNorvitia);
        }
        return listShow;
    }
    
    /**
     * Builds screen-space hot spots from KFellow and Norvitia objects. Other object types fall
     * through with type DEFAULT, id 0 and icon 0. An element is skipped when its point has no
     * screen position, when its icon is missing, or when it throws. Empty input returns null,
     * while input where every element is skipped returns an empty list.
     */
    public List<HotSpot> generateHotspot(List<Object> listHotSpot){
        if (listHotSpot == null || listHotSpot.size() == 0) {
            return null;
        }
        List<HotSpot> listHotSpot2 = new LinkedList<HotSpot>();
        Iterator<Object> iter = listHotSpot.iterator();
        node : 
        while (iter.hasNext()) {
            Object object = iter.next();
            try {
                long id = 0;
                long pointX = 0, pointY = 0;
                int dataIconId = 0;
                HotSpot.HotSpotType currentType = HotSpot.HotSpotType.DEFAULT;
                if (object instanceof CldKFellow) {
                    CldKFellow kUserInfo = (CldKFellow)object;
                    id = kUserInfo.getKuid();
                    pointX = kUserInfo.getX();
                    pointY = kUserInfo.getY();
                    dataIconId = CldKUserUtil.getKFellowIConIndex(kUserInfo);
                    currentType = HotSpot.HotSpotType.KFELLOW;
                } else if(object instanceof CldNorvitiaInfo) {
                    CldNorvitiaInfo itsInfo = (CldNorvitiaInfo)object;
                    id = itsInfo.idx;
                    pointX = itsInfo.x;
                    pointY = itsInfo.y;
                    // Every Norvitia point uses the same fixed icon id.
                    dataIconId = 41350;
                    currentType = HotSpot.HotSpotType.NORVITIA;
                }
                HPDefine.HPPoint hPoint = HMIModeUtils.convertWorld2Srceen(pointX, pointY);
                if (hPoint == null) {
                    continue node;
                }
                int pointScreenX = hPoint.getX();
                int pointScreenY = hPoint.getY();
                // Sizes come from the cache in getImageInfo, so an icon shared by many points is
                // measured once.
                ImageInfo imageInfo = getImageInfo(dataIconId);
                if (imageInfo == null) {
                    continue node;
                } else {
                    int UserImgWidth = 0,UserImgHeight = 0;
                    // The NORVITIA hit box is widened by 50 and heightened by 40 beyond its icon. For
                    // example, a 40 x 40 icon becomes 90 x 80.
                    if (object instanceof CldNorvitiaInfo) {
                        UserImgWidth = imageInfo.width + 50;
                        UserImgHeight = imageInfo.height + 40;
                    } else {
                        UserImgWidth = imageInfo.width;
                        UserImgHeight = imageInfo.height;                        
                    }
                    // The default and current image data are both the icon id, boxed as an Integer
                    // for doDraw. The source object is kept as data for drawKFellowImage.
                    HotSpot hotSpot = new HotSpot(id,currentType, pointScreenX, pointScreenY, 
                            getScreenWidth(), getScreenHeight(),UserImgWidth,UserImgHeight, getTotalScale(),
                            Integer.valueOf(dataIconId), Integer.valueOf(dataIconId),object);
                    listHotSpot2.add(hotSpot);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return listHotSpot2;
    }
    
    /**
     * Which objects are collected depends on the settings key and the KTMC scale level. Returns
     * null when nothing was collected, and in that case the shared hotSpots list is simply
     * emptied.
     */
    public List<HotSpot> getAllHotSpots(){
        LinkedList<Object> lstHotSpot = new LinkedList<Object>();
        InitializationBeansKey key = HMIModeUtils.initializationBeansKey;
        int index = CldKtmcUtil.getScaleLevel();
        if (key.isKValue()) {
            List<CldKFellow> list;
            // At scale level 2 and above, the fellows in view are shown. Below that, the fellows
            // on the route are shown. NORVITIA is added only from level 2.
            if (index >= 2) {
                list = CldKUserUtil.getViewKFellow();
            }else {
                list = CldKUserUtil.getRouteKFellow();
            }
            
            if (list != null && list.size() > 0) {
                lstHotSpot.addAll(list);
            }
        }
        if (CldNorvitiaApi.isSupportNorvitia() && index>=2) {
            List<CldNorvitiaInfo> list = CldNorvitiaApi.getNorvitiaInfo();
            if (list != null && list.size() > 0) {
                lstHotSpot.addAll(list);
            }
        }
        List<HotSpot> hotSpotList = generateHotspot(lstHotSpot);
        if (hotSpotList != null) {
            // The shared list is replaced under its own monitor, so clickHotspot never sees it
            // half filled.
            synchronized (hotSpots) {
            	hotSpots.clear();
            	hotSpots.addAll(hotSpotList);
            }
        } else {
        	if (hotSpots != null) {
        		hotSpots.clear();
			}
        }
        return hotSpotList;
    }
    
    /**
     * Makes sure there is at least one event, then drains the queue. Hot spots are rebuilt for
     * each event, so with a CLICK and a ZOOM queued there are two rebuilds and two draws, and
     * statuses from one pass are not carried into the next. Only the last draw result is returned.
     */
    public boolean drawFromEngine(int hVSN){
        boolean isRedraw = false;
        if (getDrawEventCount() == 0) {
            HotSpotDrawEvent event = new HotSpotDrawEvent();
            addDrawEvent(event);            
        }        
        HotSpotDrawEvent event;
        while ((event = poolDrawEvent()) != null) {
            List<HotSpot> listhotSpots = getAllHotSpots();
            isRedraw = draw(hVSN, listhotSpots, event);
        }
        return isRedraw;
    }
    
    /**
     * Leaves the queue untouched and always draws with the shared drawEvent.
     */
    private boolean drawFromLocal(int hVSN){
        List<HotSpot> listShow = getScreenHotSpot(0, screenWidth, 0, screenHeight);
        return draw(hVSN, listShow, drawEvent);
    }
    
    /**
     * Main drawing entry; returns false without drawing when shouldShowHotSpot says no.
     */
    public boolean draw(int hVSN){
        if (!shouldShowHotSpot()) {
            return false;
        }
        if (isFromEngine()) {
            return drawFromEngine(hVSN);
        } else {
            return drawFromLocal(hVSN);
        }
    }
    
    /**
     * Applies one event to each hot spot and draws it. Empty input resets the shared event and
     * returns false; any other input returns true.
     */
    public boolean draw(int hVSN,List<HotSpot> hotSpots,HotSpotDrawEvent drawEvent){
        if (hotSpots == null || hotSpots.size() == 0) {
            initDrawEvent();
            return false;
        }
        boolean isRedraw = true;
        DrawAction action = drawEvent.drawAction;
        boolean isShouldZoom = false;
        // calcScale runs once before the loop, so every hot spot is rescaled to the same new
        // totalScale.
        if (DrawAction.ZOOM == action) {
            isShouldZoom = calcScale(drawEvent.scale);
        }
        List<HotSpot> listClickKFellow = new LinkedList<HotSpot>();
        List<HotSpot> listClickRC = new LinkedList<HotSpot>();
        List<HotSpot> listClickReport = new LinkedList<HotSpot>();
        List<HotSpot> listClickNorvitia = new LinkedList<HotSpot>();
        Iterator<HotSpot> iter = hotSpots.iterator();
        while (iter.hasNext()) {
            HotSpot hotSpot = iter.next();
            switch (action) {
                case UPDATE:
                    hotSpot.setStatus(HotSpot.HotSpotStatus.DEFAULT);
                    break;
                case CLICK:
                    if (hotSpot.isClick(drawEvent.clickX, drawEvent.clickY)) {
                        hotSpot.setStatus(HotSpot.HotSpotStatus.CLICK);
                        switch (hotSpot.getType()) {
                            case KFELLOW:
                                listClickKFellow.add(hotSpot);
                                break;
                            case REPORT:
                                listClickReport.add(hotSpot);
                                break;
                            case RC:
                                listClickRC.add(hotSpot);
                                break;
                            case NORVITIA:
                                listClickNorvitia.add(hotSpot);
                                break;
                            default:
                                break;
                        }
                    }else {
                        hotSpot.setStatus(HotSpot.HotSpotStatus.DEFAULT);
                    }
                    break;
                case MOVE:
                    break;
                case ZOOM:
                    if (isShouldZoom) {
                        // Receives the totalScale field that calcScale has just updated.
                        hotSpot.updateHotSpot(true,totalScale);
                    }
                    break;
                default:
                    hotSpot.setStatus(HotSpot.HotSpotStatus.DEFAULT);
                    break;
            }
            doDraw(hotSpot,hVSN);
        }
        
        // The shared click list is cleared and refilled in the order RC, REPORT, KFELLOW, NORVITIA.
        // The listener receives that shared list, so it must copy the list before keeping it.
        if (DrawAction.CLICK == action) {
            // Runs only for CLICK, so MOVE, ZOOM and UPDATE passes leave the previous click result
            // in place.
            getClickHotspots().clear();
            getClickHotspots().addAll(listClickRC);
            getClickHotspots().addAll(listClickReport);
            getClickHotspots().addAll(listClickKFellow);
            getClickHotspots().addAll(listClickNorvitia);
            if (listener != null) {
                listener.OnHotSpotClick(getClickHotspots());
            }
        }
        return isRedraw;
    }
    
    /**
     * RC and REPORT hot spots are not drawn here. Other types are drawn only when they are on
     * screen and carry image data, which must be an Integer icon id.
     */
    private void doDraw(HotSpot hotSpot,int hVSN){
        HotSpotType type = hotSpot.getType();
        if (type != HotSpotType.RC && type != HotSpotType.REPORT
                && hotSpot.isInScreen()) {
            int x = hotSpot.getTopX();
            int y =  hotSpot.getTopY();
            
            /*
             * hotSpot中的图片内容为int类型，此类型表示数据对应的图标索引值
             */
            Object obj = hotSpot.getCurrentImgData();
            if (obj != null) {
                int imgID = (Integer)obj;
                drawKFellowImage(hotSpot,imgID,hVSN, x, y);
            }
        }
    }
    
    /**
     * Same filter as doDraw, but the image goes through drawHotSpotImage, which draws only
     * NORVITIA hot spots.
     */
    private void doDraw_NJ(HotSpot hotSpot,int hVSN){
        HotSpotType type = hotSpot.getType();
        if (type != HotSpotType.RC && type != HotSpotType.REPORT
                && hotSpot.isInScreen()) {
            int x = hotSpot.getTopX();
            int y =  hotSpot.getTopY();
            
            /*
             * hotSpot中的图片内容为int类型，此类型表示数据对应的图标索引值
             */
            Object obj = hotSpot.getCurrentImgData();
            if (obj != null) {
                int imgID = (Integer)obj;
                drawHotSpotImage(hotSpot,imgID,hVSN, x, y);
            }
        }
    }
    
    /**
     * Returns false only when hot spots are hidden. In engine mode the queued gestures are thrown
     * away unapplied, the hot spots are rebuilt once, and drawing always uses the shared
     * drawEvent.
     */
    public boolean draw_NJ(int hVSN){
        boolean isRedraw = false;
        if (!shouldShowHotSpot()) {
            return isRedraw;
        }
        if (isFromEngine()) {
            if (getDrawEventCount() == 0) {
                HotSpotDrawEvent event = new HotSpotDrawEvent();
                addDrawEvent(event);            
            }
            // 清空待处理的绘制事件
            HotSpotDrawEvent event;
            // Polling until null empties the queue, so no click or zoom queued before this call is
            // ever applied.
            do {
                event = poolDrawEvent();
            } while (event != null);
            
            List<HotSpot> hotSpots = getAllHotSpots();
            isRedraw = draw_NJ(hVSN, hotSpots, this.drawEvent);
        } else {
            List<HotSpot> listShow = getScreenHotSpot(0, screenWidth, 0, screenHeight);
            isRedraw = draw_NJ(hVSN, listShow, this.drawEvent);            
        }
        return isRedraw;
    }
    
    /**
     * Returns true in every case; empty input only resets the shared event.
     */
    public boolean draw_NJ(int hVSN,List<HotSpot> hotSpots,HotSpotDrawEvent drawEvent){
        if (hotSpots == null || hotSpots.size() == 0) {
            initDrawEvent();
        }
        if (hotSpots == null || hotSpots.size() <= 0) {
            return true;
        }
        
        Iterator<HotSpot> iter = hotSpots.iterator();
        while (iter.hasNext()) {
            HotSpot hotSpot = iter.next();
            doDraw_NJ(hotSpot, hVSN);
        }
        
        return true;
    }
 
    private void drawKFellowImage(HotSpot hotSpot,int imgID,int hVSN,int alignX,int alignY){
        // Norvitia data is skipped. Any other data must be a CldKFellow, or the cast below fails.
        if (hotSpot.getData() instanceof CldNorvitiaInfo) {
          return;
        }
        CldKFellow kUserInfo = (CldKFellow)hotSpot.getData();
        // The speed icon index and the fellow icon index are each multiplied by 100 before they
        // are used as image ids below.
        int inconIdx = CldKUserUtil.getKFellowSpeedIConIndex(kUserInfo);
        int KFellowImgID = CldKUserUtil.getKFellowIConIndex(kUserInfo);
        HFModeWidget mode = HFModesManager.getCurrentMode();
        if(mode != null){
            switch (hotSpot.getType()) {
                case KFELLOW:
                    int iLevel=CldKtmcUtil.getScaleLevel();
                    float xScale = mode.getXScaleFactor();
                    float yScale = mode.getYScaleFactor();
                    // The smaller of the two mode scale factors selects the path. When it lies
                    // outside [0.9, 1], the icons are drawn through a Matrix that uses the x and y
                    // factors as given; for example 1.5 and 1.2 give a minimum of 1.2 and a 1.5 x
                    // 1.2 matrix.
                    float minScale = Math.min(xScale, yScale);
                    if(minScale > 1 || minScale < 0.9){
                        Matrix matirx=new Matrix();
                        matirx.postScale(xScale, yScale);
                        // The speed icon is added only at KTMC scale levels 3 to 5; the fellow
                        // icon is drawn at every level.
                        if(iLevel==5||iLevel==4||iLevel==3){
                            HMIMapSurround.drawScalePng(inconIdx*100, NaviAppCtx.getHPSysEnv(), null, matirx, 
                                    alignX, alignY, 32, hVSN,0, 1.2f);
                        }                            
                        HMIMapSurround.drawKFllowScalePng(hotSpot,KFellowImgID*100,NaviAppCtx.getHPSysEnv(), null, matirx, 
                                alignX, alignY, 32, hVSN, 0, 0);
                    } else {
                        if(iLevel==5||iLevel==4||iLevel==3){
                            // On the unscaled path the speed icon call gets 1.25 times the minimum
                            // factor, so factors 0.95 and 1.0 pass 1.1875.
                            HMIMapSurround.drawKFellowSpeedPng(NaviAppCtx.getHPSysEnv(), inconIdx*100,
                                    alignX, alignY, 32, hVSN,0, 1.25f*minScale);
                        }                            
                        HMIMapSurround.drawKFellowPng(hotSpot,NaviAppCtx.getHPSysEnv(),KFellowImgID*100,
                                alignX, alignY, 32, hVSN, 0, 0);
                    }
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * Lowers scaleFactor by a percentage of itself that depends on the KTMC scale level: 10% at
     * levels 4 and 5, 35% at level 3 and at any unlisted level, 55% at level 2, and nothing at
     * level 1. At level 2 a factor of 1.5 becomes 1.5 - 55 * 0.015 = 0.675.
     */
    private float getScaleByMapIndex(HPMapView mapView,float scaleFactor){
        mapView.getScaleIndex();
        float scale = scaleFactor / 100.0f;
        int nLevel = CldKtmcUtil.getScaleLevel();
        switch (nLevel) {
            case 5:
                scaleFactor -= 10*scale;
                break;
            case 4:
                scaleFactor -= 10*scale;
                break;
            case 3:
                scaleFactor -= 35*scale;
                break;
            case 2:                    
                scaleFactor -= 55*scale;
                break;
            case 1:                    
                break;
            default:
                scaleFactor -= 35*scale;
                break;
        }
        return scaleFactor;
    }
    /**
     * The drawable must be a BitmapDrawable or the cast throws. If the map widget cannot be
     * obtained, for example because the current mode is not an HFModeFragment, the exception is
     * caught and nothing is drawn.
     */
    private void drawHotSpotImage(HotSpot hotSpot,int imgID,int hVSN,int alignX,int alignY){
        Drawable drawable = HFModesManager.getDrawable(imgID);
        if(drawable!=null && ((BitmapDrawable)drawable).getBitmap()!=null){
            Matrix matirx=new Matrix();
            HFModeWidget mode = HFModesManager.getCurrentMode();
            HFMapWidget mapWidget;
            try {
                mapWidget = ((HFModeFragment)mode).getMapWidget();
            } catch (Exception e) {
                return;
            }
            HPMapView mapView = mapWidget.getMapView();
            // Each axis uses its own mode factor, reduced by the scale level in
            // getScaleByMapIndex.
            matirx.postScale(getScaleByMapIndex(mapView, mode.getXScaleFactor()), getScaleByMapIndex(mapWidget.getMapView(), mode.getYScaleFactor()));
            switch (hotSpot.getType()) {
            
                case NORVITIA:
                    // For NORVITIA, the passed image id is replaced by one that follows the current
                    // map scale index.
                    imgID = 2014036300+mapView.getScaleIndex();
                    HMIMapSurround.drawScalePng(imgID,NaviAppCtx.getHPSysEnv(), drawable, matirx, 
                            alignX, alignY, 16, hVSN,0, 0);
                    break;
                default:
                    break;
            }
            
        }
    }
    
    /**
     * Bounds are inclusive, so a point on an edge is inside. The arguments are the x range first,
     * then the y range.
     */
    public static boolean isDotInRect(long x, long y, long leftX, long rightX,long leftY, long rightY) {
        if (x < leftX || x > rightX) {
            return false;
        }
        if (y < leftY || y > rightY) {
            return false;
        }
        return true;
    }
    
    /**
     * Reports overlap when a corner of either rectangle lies inside the other, with edges
     * inclusive, so touching rectangles count. A = (0,0)-(10,10) and B = (5,5)-(20,20) overlap
     * because A's corner (10,10) is in B. Two rectangles that cross like a plus sign, with no
     * corner of either inside the other, give false. Each top value must not exceed its bottom
     * value.
     */
    public static boolean isRangeCross(long aTopX, long aTopY, long aBottomX, long aBottomY,long bTopX, long bTopY,
            long bBottomX, long bBottomY) {

        long leftX;// 范围x1的左x值
        long leftY;// 范围y1的上y值
        long rightX;// 范围x1的右x值
        long rightY;// 范围y1的下y值
        long[][] xyA = new long[4][2];
        long[][] xyB = new long[4][2];

        long ltXA = aTopX;
        long ltYA = aTopY;
    
        long rtXA = aBottomX;
        long rtYA = ltYA;
    
        long lbXA = ltXA;
        long lbYA = aBottomY;
    
        long rbXA = aBottomX;
        long rbYA = aBottomY;
    
        // Each corner is stored as {y, x}, so the loops below pass index 1 as x and index 0 as y.
        xyA[0][0] = ltYA;
        xyA[0][1] = ltXA;
        xyA[1][0] = rtYA;
        xyA[1][1] = rtXA;
        xyA[2][0] = lbYA;
        xyA[2][1] = lbXA;
        xyA[3][0] = rbYA;
        xyA[3][1] = rbXA;
    
        long ltXB = bTopX;
        long ltYB = bTopY;
    
        long rtXB = bBottomX;
        long rtYB = ltYB;
    
        long lbXB = ltXB;
        long lbYB = bBottomY;
    
        long rbXB = bBottomX;
        long rbYB = bBottomY;
    
    
        xyB[0][0] = ltYB;
        xyB[0][1] = ltXB;
        xyB[1][0] = rtYB;
        xyB[1][1] = rtXB;
        xyB[2][0] = lbYB;
        xyB[2][1] = lbXB;
        xyB[3][0] = rbYB;
        xyB[3][1] = rbXB;
    
    
        leftX = bTopX;
        rightX = bBottomX;
        leftY = bTopY;
        rightY = bBottomY;
        for (int i = 0; i < xyA.length; i++) {
            boolean ret = isDotInRect(xyA[i][1], xyA[i][0], leftX, rightX,leftY, rightY);
            if (ret == true) {
                return true;
            }
        }
        leftX = aTopX;
        rightX = aBottomX;
        leftY = aTopY;
        rightY = aBottomY;
        for (int i = 0; i < xyB.length; i++) {
            boolean ret = isDotInRect(xyB[i][1], xyB[i][0], leftX, rightX,leftY, rightY);
            if (ret == true) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks only in the locally registered map.
     */
    public HotSpot getHotSpotByID(String id) {
        return mapHotSpot.get(id);
    }
    
    /**
     * Hit test for local mode. It queries the database over the whole screen rectangle directly
     * instead of using the cache, marks each hot spot CLICK or DEFAULT, and returns the hits in
     * click order. Returns null when hidden or when nothing is in range, and an empty list when
     * hot spots are in range but none is hit. The listener is not called.
     */
    public List<HotSpot> getClickHotSpot(int clickX,int clickY){
        List<HotSpot> listShow = null;
        if (!shouldShowHotSpot()) {
            return listShow;
        }
        HPDefine.HPPoint sPoint = new HPDefine.HPPoint();
        HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
        // Projects the screen corners (0, 0) and (width, height) to world coordinates.
        sPoint.setXY(0.0f, 0.0f);
        mapProjection.winToWorld(sPoint, wPoint);
        long worldXMin = wPoint.getX();
        long worldYMin = wPoint.getY();
        sPoint.setXY(screenWidth, screenHeight);
        mapProjection.winToWorld(sPoint, wPoint);
        long worldXMax = wPoint.getX();
        long worldYMax = wPoint.getY();
        if (worldXMin > worldXMax) {
            long tmp = worldXMin;
            worldXMin = worldXMax;
            worldXMax = tmp;
        }
        if (worldYMin > worldYMax) {
            long tmp = worldYMin;
            worldYMin = worldYMax;
            worldYMax = tmp;
        }
        Map<HotSpotType, List<HotSpot>> map = searchRangeHotSpot(worldXMin,worldXMax,worldYMin,worldYMax);
        List<HotSpot> hotSpots = sortForClickList(map);
        if (hotSpots == null || hotSpots.size() == 0) {
            return listShow;
        }
        listShow = new LinkedList<HotSpot>();
        Iterator<HotSpot> iter = hotSpots.iterator();
        while (iter.hasNext()) {
            HotSpot hotSpot = iter.next();
            if (hotSpot.isClick(clickX, clickY)) {
                hotSpot.setStatus(HotSpot.HotSpotStatus.CLICK);
                listShow.add(hotSpot);
            }else {
                hotSpot.setStatus(HotSpot.HotSpotStatus.DEFAULT);
            }
        }
        return listShow;
    }
    
    /**
     * Engine mode only; in local mode it returns false. The traffic events under the tap are added
     * to hotSpots for the pass and removed afterwards, all under the list's monitor. When the
     * combined list is empty, it returns false without calling the listener. Otherwise the
     * listener is called even when nothing was hit, and the return value tells whether anything
     * was.
     */
    public boolean clickHotspot(int x, int y){
        if (isFromEngine()) {    
            synchronized (hotSpots) {
                List<HotSpot> rcList = getClickAreaRC(x, y);
                hotSpots.addAll(rcList);
                if (hotSpots.size() == 0) {
                    return false;
                }
                
                List<HotSpot> listClickKFellow = new LinkedList<HotSpot>();
                List<HotSpot> listClickRC = new LinkedList<HotSpot>();
                List<HotSpot> listClickReport = new LinkedList<HotSpot>();
                List<HotSpot> listClickNorvitia = new LinkedList<HotSpot>();
                Iterator<HotSpot> iter = hotSpots.iterator();
                while (iter.hasNext()) {
                    HotSpot hotSpot = iter.next();
                    // RC and REPORT entries come from the hit test in getClickAreaRC, so they
                    // count as clicked without the isClick check.
                    if (hotSpot.getType() == HotSpotType.REPORT || hotSpot.getType() == HotSpotType.RC) {
                        hotSpot.setStatus(HotSpot.HotSpotStatus.CLICK);
                        switch (hotSpot.getType()) {
                            case REPORT:
                                listClickReport.add(hotSpot);
                                break;
                            case RC:
                                listClickRC.add(hotSpot);
                                break;
                            default:
                                break;
                        }
                        continue;
                    }
                    if (hotSpot.isClick(x, y)) {
                        hotSpot.setStatus(HotSpot.HotSpotStatus.CLICK);
                        switch (hotSpot.getType()) {
                            case KFELLOW:
                                listClickKFellow.add(hotSpot);
                                break;
                            case NORVITIA:
                                listClickNorvitia.add(hotSpot);
                                break;
                            default:
                                break;
                        }
                    }else {
                        hotSpot.setStatus(HotSpot.HotSpotStatus.DEFAULT);
                    }
                }
                
                // Removes the added event hot spots again, so hotSpots goes back to the list that
                // getAllHotSpots built.
                hotSpots.removeAll(rcList);
                
                getClickHotspots().clear();
                getClickHotspots().addAll(listClickRC);
                getClickHotspots().addAll(listClickReport);
                getClickHotspots().addAll(listClickKFellow);
                getClickHotspots().addAll(listClickNorvitia);
                if (listener != null) {
                    listener.OnHotSpotClick(getClickHotspots());
                }
                
                if (listClickRC.size() <= 0 && listClickReport.size() <= 0 && listClickKFellow.size() <= 0 && listClickNorvitia.size() <= 0) {
                    return false;
                } else {
                    return true;                	
                }
            }
        }
        return false;
    }
    
    /**
     * Asks HPTMCAPI for up to 10 event ids at the screen point; the count is passed in as the
     * capacity and comes back as the number found. A non-zero result gives an empty list. Events
     * with source 0 become REPORT and the rest RC, ordered as RC level 1, then other RC, then
     * REPORT. Events without a screen position or icon are skipped, and the hit box size comes
     * from the icon's bounds.
     */
    private List<HotSpot> getClickAreaRC(int x, int y) {
        List<HotSpot> listRCHotSpot = new LinkedList<HotSpot>();
        HPTMCAPI tmcApi = new HPTMCAPI();
        HPDefine.HPPoint in_ptPoint = new HPDefine.HPPoint();
        in_ptPoint.setXY(x, y);
        HPDefine.HPLongResult[] out_pulEventIDs = new HPDefine.HPLongResult[10];
        for (int i = 0; i < out_pulEventIDs.length; i++) {
            HPLongResult longResult = new HPLongResult();
            out_pulEventIDs[i] = longResult;
        }
        HPLongResult in_out_lpNumOfEvents = new HPLongResult();
        in_out_lpNumOfEvents.setData(out_pulEventIDs.length);
        int result = tmcApi.hittestEvent(in_ptPoint, out_pulEventIDs, in_out_lpNumOfEvents);
        if (result != 0) {
            return listRCHotSpot;
        }
        
        List<HotSpot> importantRCHotSpotList = new LinkedList<HotSpot>();
        List<HotSpot> ordinaryRCHotSpotList = new LinkedList<HotSpot>();
        List<HotSpot> sourceHotSpotList = new LinkedList<HotSpot>();
        
        for (int i = 0; i < in_out_lpNumOfEvents.getData(); i++) {
            CldEventInfo eventInfo = new CldEventInfo();
            CldKtmc.getInstance().getEventByID(out_pulEventIDs[i].getData(), eventInfo);
            int dataIconId = 0;
            HotSpot.HotSpotType currentType = HotSpot.HotSpotType.DEFAULT;
            long id = eventInfo.ID;
            long pointX = eventInfo.Start.getX(), pointY = eventInfo.Start.getY();
            HotSpot.HotSpotType hotSpotType = HotSpotType.DEFAULT;
            if (eventInfo.Source == 0) {
                hotSpotType = HotSpotType.REPORT;
            } else {
                hotSpotType = HotSpotType.RC;                
            }
            HPDefine.HPPoint hPoint = HMIModeUtils.convertWorld2Srceen(pointX, pointY);
            if (hPoint == null) {
                continue;
            }
            int pointScreenX = hPoint.getX();
            int pointScreenY = hPoint.getY();

          
            Drawable drawable = CldKtmcUtil.getIconDrawable(eventInfo, 4);
            if (drawable == null) {
                continue;
            }
            int UserImgWidth = drawable.getBounds().width();
            int UserImgHeight = drawable.getBounds().height();
            
            HotSpot hotSpot = new HotSpot(id, hotSpotType, pointScreenX,pointScreenY,
                    getScreenWidth(), getScreenHeight(), UserImgWidth, UserImgHeight, getTotalScale(), Integer.valueOf(dataIconId),
                    Integer.valueOf(dataIconId), eventInfo);
            if (eventInfo.Source == 0) {
                sourceHotSpotList .add(hotSpot);
            } else {
                if (1 == eventInfo.Level) {
                    importantRCHotSpotList.add(hotSpot);
                } else {
                    ordinaryRCHotSpotList.add(hotSpot);
                }
            }
        }
        listRCHotSpot.addAll(importantRCHotSpotList);
        listRCHotSpot.addAll(ordinaryRCHotSpotList);
        listRCHotSpot.addAll(sourceHotSpotList);
        return listRCHotSpot;
    }
    
    /**
     * Updates the rectangle even when the map is null, so a failed search hides hot spots until a
     * later search succeeds. The old map is cleared before it is replaced; lists already handed
     * out by sortForDraw are separate lists.
     */
    private void saveHotSpotSearchCache(long xMin, long xMax, long yMin, long yMax,
            Map<HotSpotType, List<HotSpot>> map) {
        synchronized (lockForSearchCache) {
            hSpotSearchCache.xMin = xMin;
            hSpotSearchCache.xMax = xMax;
            hSpotSearchCache.yMin = yMin;
            hSpotSearchCache.yMax = yMax;
            if (hSpotSearchCache.map != null) {
                hSpotSearchCache.map.clear();
            }
            hSpotSearchCache.map = map;
        }
    }
    
    /**
     * Runs a search at once, then after each sleep: 3 s normally and 1 s while paused, and paused
     * passes skip the search. The screen rectangle is fixed at construction, but each pass
     * projects it with the current map position, so panning moves the world area searched.
     */
    public class ThreadSearchHotSpot extends Thread {
        private final static int SLEEP_TIME_MIN = 1000;
        private final static int SLEEP_TIME_MAX = 3000;
        private boolean firstRun = true;
        private int sleepTime = SLEEP_TIME_MAX;
        private int xMin;
        private int yMin;
        private int xMax;
        private int yMax;
        private boolean stop;
        private boolean ignoreCurrent;
        private long worldXMin;
        private long worldYMin;
        private long worldXMax;
        private long worldYMax;
        /**
         * Guards the stop flag, the pause flag and the world bounds that updateSearchRange writes.
         */
        private volatile Object lock = new Object();
        private final Runnable updateScreen = new Runnable() {
            @Override
            public void run() {
            }
        };
        
        public ThreadSearchHotSpot(int xMin, int yMin, int xMax, int yMax) {
            super();
            this.xMin = xMin;
            this.yMin = yMin;
            this.xMax = xMax;
            this.yMax = yMax;
        }     
        
        @Override
        public void run() {
            while (isStop() == false) {
                if (firstRun == false) {
                    try {
                        sleep(sleepTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }                    
                }else {
                    firstRun = false;
                }
                
                if (isStop() == true) {
                    break;
                }
                
                // While paused, the thread polls every second, so a resume takes effect within
                // about 1 s.
                if (isIgnoreCurrent()) {
                    sleepTime = SLEEP_TIME_MIN;
                    continue;
                }else {
                    sleepTime = SLEEP_TIME_MAX;
                }
                
                updateSearchRange(xMin, yMin, xMax, yMax);
                long worldXMin = this.worldXMin;
                long worldXMax = this.worldXMax;
                long worldYMin = this.worldYMin;
                long worldYMax = this.worldYMax;
                
                Map<HotSpotType, List<HotSpot>> map = searchRangeHotSpot(worldXMin, worldXMax, worldYMin, worldYMax);
                saveHotSpotSearchCache(worldXMin, worldXMax, worldYMin, worldYMax, map);
            }
        }
                
        /**
         * Projects the two screen corners under the lock and swaps the stored bounds so min <= max
         * on each axis.
         */
        public void updateSearchRange(int xMin, int yMin, int xMax, int yMax) {
            synchronized (lock) {
                HPDefine.HPPoint sPoint = new HPDefine.HPPoint();
                HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
                sPoint.setXY(xMin, yMin);
                mapProjection.winToWorld(sPoint, wPoint);
                this.worldXMin = wPoint.getX();
                this.worldYMin = wPoint.getY();
                sPoint.setXY(xMax, yMax);
                mapProjection.winToWorld(sPoint, wPoint);
                this.worldXMax = wPoint.getX();
                this.worldYMax = wPoint.getY();
                if (worldXMin > worldXMax) {
                    long tmp = worldXMin;
                    worldXMin = worldXMax;
                    worldXMax = tmp;
                }
                if (worldYMin > worldYMax) {
                    long tmp = worldYMin;
                    worldYMin = worldYMax;
                    worldYMax = tmp;
                }
            }
        }

        public boolean isIgnoreCurrent() {
            synchronized (lock) {
                return ignoreCurrent;
            }
        }

        public void setIgnoreCurrent(boolean ignoreCurrent) {
            synchronized (lock) {
                this.ignoreCurrent = ignoreCurrent;
            }
        }

        public boolean isStop() {
            synchronized (lock) {
                return stop;
            }
        }

        /**
         * Does not interrupt the thread; it ends at its next stop check, which can be up to one
         * full sleep later.
         */
        public void setStop(boolean stop) {
            synchronized (lock) {
                this.stop = stop;
            }
        }
    }
    
    /**
     * Only in local mode while hot spots are shown. A new thread is created only when none exists
     * or the old one has ended, and the pause flag is cleared every time.
     */
    public void startSearchHotSpotThread() {
        if (isFromEngine()) {
            return;
        }
        if (!shouldShowHotSpot()) {
            return;
        }
        if (threadSearchHotSpot == null || !threadSearchHotSpot.isAlive()) {
            // Searches a 3 x 3 screen area centred on the screen; a 1080 x 1920 screen gives x
            // from -1080 to 2160 and y from -1920 to 3840.
            threadSearchHotSpot = new ThreadSearchHotSpot(-screenWidth, -screenHeight, screenWidth << 1, screenHeight << 1);
            threadSearchHotSpot.start();
        }
        threadSearchHotSpot.setIgnoreCurrent(false);
    }
    
    /**
     * Keeps the thread alive but stops its searches, so the cache keeps the last result.
     */
    public void pauseSearchHotSpotThread() {
        if (isFromEngine()) {
            return;
        }
        if (threadSearchHotSpot != null) {            
            threadSearchHotSpot.setIgnoreCurrent(true);
        }
    }
    
    /**
     * Drops the reference at once, so a following start creates a fresh thread even if the old one
     * is still sleeping.
     */
    public void stopSearchHotSpotThread() {
        if (isFromEngine()) {
            return;
        }
        if (threadSearchHotSpot != null) {            
            threadSearchHotSpot.setStop(true);
            threadSearchHotSpot = null;
        }
    }

    public void cleanUp(){
        
    }
    
    /**
     * Requires NaviAppCtx support plus at least one of the K, details or TG-time settings;
     * Norvitia support alone is not enough. In local mode an empty mapHotSpot also hides hot
     * spots. When hot spots are hidden this way in local mode, the search thread is stopped as a
     * side effect.
     */
    private boolean shouldShowHotSpot(){
        boolean isShouldDraw = false;
        InitializationBeansKey key = HMIModeUtils.initializationBeansKey;
        isShouldDraw = NaviAppCtx.isSupportRcKuser();
        if (isShouldDraw) {
            if (key.isKValue() || key.isDetatilsValue()
                    || key.isTGTimeValue()) {
                if (!isFromEngine() && !hasHotSpot()) {
                    isShouldDraw = false;
                    stopSearchHotSpotThread();
                }
            } else {
                isShouldDraw = false;
                if (!isFromEngine()) {                    
                    stopSearchHotSpotThread();
                }
            }
        }
        return isShouldDraw;
    }
    
    /**
     * Only queues the event; it takes effect at the next drawFromEngine.
     */
    public void move(){
        HotSpotDrawEvent event = new HotSpotDrawEvent();
        event.drawAction = DrawAction.MOVE;
        addDrawEvent(event);
    }
    
    public void move(int addX, int addY) {
        HotSpotDrawEvent event = new HotSpotDrawEvent();
        event.drawAction = DrawAction.MOVE;
        event.addX = addX;
        event.addY = addY;
        addDrawEvent(event);
    }
    
    /**
     * The click is applied only when drawFromEngine drains the queue; the local drawing path never
     * reads queued events.
     */
    public void click(int clickX, int clickY) {
        HotSpotDrawEvent event = new HotSpotDrawEvent();
        event.drawAction = DrawAction.CLICK;
        event.clickX = clickX;
        event.clickY = clickY;
        addDrawEvent(event);
    }

    /**
     * The scale is a multiplier on totalScale, such as SCALE_ZOOM_IN or SCALE_ZOOM_OUT.
     */
    public void zoom(float scale) {
        HotSpotDrawEvent event = new HotSpotDrawEvent();
        event.drawAction = DrawAction.ZOOM;
        event.scale = scale;
        addDrawEvent(event);
    }
    
    public void zoom(int centerX, int centerY, float scale) {
        HotSpotDrawEvent event = new HotSpotDrawEvent();
        event.drawAction = DrawAction.ZOOM;
        event.centerX = centerX;
        event.centerY = centerY;
        event.scale = scale;
        addDrawEvent(event);
    }
    
    public void addDrawEvent(HotSpotDrawEvent event){
        synchronized (lockForDrawEvent) {
            drawEventQueue.add(event);
        }
    }
    
    /**
     * Removes and returns the oldest event, or null when the queue is empty.
     */
    public HotSpotDrawEvent poolDrawEvent(){
        synchronized (lockForDrawEvent) {
            return drawEventQueue.poll();
        }
    }
    
    public HotSpotDrawEvent peekDrawEvent(){
        synchronized (lockForDrawEvent) {
            return drawEventQueue.peek();
        }
    }
    
    public int getDrawEventCount(){
        synchronized (lockForDrawEvent) {
            return drawEventQueue.size();
        }
    }
    
    /**
     * Measures an icon once and caches the result. When the drawable bounds have a width below 1,
     * both sizes are taken from its bitmap, which requires a BitmapDrawable; for example 0 x 0
     * bounds with a 48 x 48 bitmap give 48 x 48. A missing drawable returns null and is not
     * cached, so it is looked up again next time.
     */
    public ImageInfo getImageInfo(int iconID){
        ImageInfo imageInfo = imgInfoMap.get(iconID);
        if (imageInfo == null) {
            Drawable drawable = HFModesManager.getDrawable(iconID);
            if (drawable != null) {
                int imgWidth = drawable.getBounds().width();
                int imgHeight = drawable.getBounds().height();
                if (imgWidth < 1) {
                    Bitmap bmp = ((BitmapDrawable)drawable).getBitmap();
                    if (bmp != null) {
                        imgWidth = bmp.getWidth();
                        imgHeight = bmp.getHeight();
                    }
                }
                imageInfo = new ImageInfo(iconID, imgWidth, imgHeight);
                imgInfoMap.put(iconID, imageInfo);
            }
        }
        return imageInfo;
    }   

    /**
     * Local mode only. At scale index 7 or above, REPORT hot spots on screen get another default
     * icon and its size: one fixed id for index 7 to 8 and another above 8.
     */
    public void zoomInOrOut(int newScaleIndex) {
        if (!shouldShowHotSpot()) {
            return;
        }
        if (isFromEngine()) {
            return;
        }
        List<HotSpot> listShow = getScreenHotSpot(0, screenWidth, 0, screenHeight);
        if (listShow == null || listShow.size() == 0) {
            return;
        }
        if (newScaleIndex >= 7) {
            int imgID = 41820;
            if (newScaleIndex <= 8) {
                imgID = 49840;
            }
            ImageInfo imageInfo = getImageInfo(imgID);
            if (imageInfo != null) {
                int imgWidth = imageInfo.width;
                int imgHeight = imageInfo.height;
                
                Iterator<HotSpot> iter = listShow.iterator();
                while (iter.hasNext()) {
                    HotSpot hotSpot = iter.next();
                    if (HotSpotType.REPORT == hotSpot.getType()) {
                        hotSpot.setDefaultImgData(imgID);
                        hotSpot.setImgWidth(imgWidth);
                        hotSpot.setImgHeight(imgHeight);
                    }
                }
            }
        }
        if (newScaleIndex > 6) {
            return;
        }
        
        Iterator<HotSpot> iter = listShow.iterator();
        while (iter.hasNext()) {
            HotSpot hotSpot = iter.next();
            if (HotSpotType.REPORT == hotSpot.getType()) {
                Object[] objects = (Object[])hotSpot.getData();
                CldEventInfo info = (CldEventInfo)objects[0];                
            }
        }
    }
    
    public HotSpotDrawEvent getDrawEvent() {
        return drawEvent;
    }

    /**
     * Replaces the event that drawFromLocal and draw_NJ use.
     */
    public void setDrawEvent(HotSpotDrawEvent drawEvent) {
        this.drawEvent = drawEvent;
    }
    
    public int getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public float getTotalScale() {
        return totalScale;
    }

    public void setTotalScale(float totalScale) {
        this.totalScale = totalScale;
    }

    public List<HotSpot> getClickHotspots() {
        return listClickHotspots;
    }

    /**
     * Replacing the list changes which list later click passes refill and hand to the listener.
     */
    public void setClickHotspots(List<HotSpot> listClickShow) {
        this.listClickHotspots = listClickShow;
    }
    
}
