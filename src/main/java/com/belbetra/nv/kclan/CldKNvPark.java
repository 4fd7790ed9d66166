/*
 * Finds the parking lots inside the current map view and publishes them as a list for callers to
 * read. A delayed handler message triggers the refresh. On the first pass after the engine core is
 * ready, every lot is loaded once and its bounding box is recorded. Each later pass turns the
 * screen into a world rectangle and intersects it with that data. Below zoom 4 it scans every lot.
 * From zoom 4 up it keeps a per-tile sample that is rebuilt only when needed. The result replaces
 * the shared visible list, and the registered listener is then notified.
 */
package com.belbetra.nv.kclan;

import android.os.Handler;
import android.os.Message;

import com.belbetra.log.CldLog;
import com.belbetra.norvitia.CldNorvitia;
import com.belbetra.norvitia.CldSzCarPark;
import com.belbetra.nv.datastruct.CldBaseGlobalvas;
import com.belbetra.nv.frame.CldEngine;
import com.belbetra.nv.map.CldMapApi;

import hmi.packages.HPDefine;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 车联网停车场
 *
 */
public class CldKNvPark {

    public interface ICldKNvParkListener {
        public void onParkDataChanged();
    }
    private static CldKNvPark cldKNvPark;
    
    public static CldKNvPark getInstance() {
        if(cldKNvPark == null) {
            cldKNvPark = new CldKNvPark();
        }
        return cldKNvPark;
    }
    private CldKNvPark(){
    }
 
    private ICldKNvParkListener listener;
    /**
     * Only the first non-null listener is stored; later calls leave it unchanged.
     */
    public void setKNvUserListener(ICldKNvParkListener listener){
        if(this.listener == null){
            this.listener = listener;
        }
    }
    private final static int MSG_ID_GETDATA = 1;
    // 缓存所有停车区域点数据
    private static List<CldSzCarPark> m_lstParkInfo;
    // 缓存地图可视区域停车区域点数据
    private static List<CldSzCarPark> m_lstMapParks;
    // 当前可视范围内的停车场
    private static List<CldSzCarPark> m_itsList;
    /**
     * Returns a copy, so callers cannot change the cached visible list; before any refresh the
     * result is empty.
     */
    public List<CldSzCarPark> getViewKPark(){
        List<CldSzCarPark> datas = new ArrayList<CldSzCarPark>();
        if(m_itsList == null){
            m_itsList = new LinkedList<CldSzCarPark>();
        }
        datas.addAll(m_itsList);
        return datas;
    }
    /**
     * Bounding box of all loaded lots, set once when the data is first loaded and used to skip
     * views that lie wholly outside it.
     */
    private static long mlx,mly,mrx,mry;
    
    /**
     * Zoom level at the last tile rebuild; it starts at 0, so the first pass at zoom 4 or more
     * rebuilds the tiles.
     */
    private static int mLevel;
    
    /**
     * Map center at the last tile rebuild, compared against the current center to decide whether
     * the tile cache is stale.
     */
    private static HPDefine.HPWPoint mLastCen = new HPDefine.HPWPoint();
 
    public void tryToGetViewPark(){
        // A burst of calls within three seconds collapses into one refresh, because the handler
        // removes every other pending message of this id when the first one fires.
        handler.sendEmptyMessageDelayed(MSG_ID_GETDATA, 3000);
    }
    
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case MSG_ID_GETDATA:
                handler.removeMessages(MSG_ID_GETDATA);
                getViewPark();
                break;
            default:
                break;
            }
        }
    };
    
    public void getViewPark(){
        // 获取所有停车区域数据。
        if (m_lstParkInfo == null && CldEngine.getInstance().isCoreInitOK()) {
            m_lstParkInfo = new LinkedList<CldSzCarPark>();
            CldSzCarPark[] carpark = new CldSzCarPark[1260];
            for (int i = 0; i < 1260; i++)
                carpark[i] = new CldSzCarPark();
            // The call fills the preallocated array, and its return value gives how many entries
            // are valid.
            int num = CldNorvitia.getCarPark(0, 0, Integer.MAX_VALUE,
                    Integer.MAX_VALUE, carpark);
            if (num > 0) {
                // The bounding box is seeded from the first lot and then widened by each later
                // lot.
                mlx = carpark[0].x;
                mly = carpark[0].y;
                mrx = carpark[0].x;
                mry = carpark[0].y;
                m_lstParkInfo.add(carpark[0]);
                for (int i = 1; i < num; i++) {
                    m_lstParkInfo.add(carpark[i]);
                    // 获取停车数据边界矩形
                    mlx = carpark[i].x < mlx ? carpark[i].x : mlx;
                    mly = carpark[i].y < mly ? carpark[i].y : mly;
                    mrx = carpark[i].x > mrx ? carpark[i].x : mrx;
                    mry = carpark[i].y > mry ? carpark[i].y : mry;
                }
            }
        }
        
        if (m_lstParkInfo != null) {
            HPDefine.HPLRect viewRect = CldBaseGlobalvas.getInstance().screenRect;
            HPDefine.HPWPoint[] lpView = CldMapApi.getWinWorldRect(0, 0,
                    viewRect.right - 1, viewRect.bottom - 1);
            long lvx = lpView[0].x;
            long rvx = lpView[1].x;
            long lvy = lpView[0].y;
            long rvy = lpView[1].y;
            // 视图区域与停车数据边界矩形是否相交
            if (rvx < mlx || lvx > mrx || rvy < mly || lvy > mry) {
                if(m_itsList == null){
                    m_itsList = new LinkedList<CldSzCarPark>();
                }else {
                    m_itsList.clear();
                }
                return;
            }
            // 缩放级别小于4时直接遍历全部停车数据，否则按分块筛选
            {
                int fScale = CldMapApi.getZoomLevel();
                List<CldSzCarPark> lstWnd = new LinkedList<CldSzCarPark>();
                if (fScale < 4) {
                    for (CldSzCarPark carpark : m_lstParkInfo) {
                        // Strict comparisons exclude lots lying exactly on the view edge.
                        if (carpark.x > lpView[0].x
                                && carpark.x < lpView[1].x
                                && carpark.y > lpView[0].y
                                && carpark.y < lpView[1].y) {
                            lstWnd.add(carpark);
                        }
                    }
                } else {
                    long vlx = lpView[0].x;
                    long vly = lpView[0].y;
                    long vrx = lpView[1].x;
                    long vry = lpView[1].y;
                    HPDefine.HPWPoint mapcenter = new HPDefine.HPWPoint();
                    mapcenter = CldMapApi.getMapCenter();
                    // Tiles are rebuilt only when the zoom level changes or the center has moved
                    // more than one tile side; otherwise the cached m_lstMapParks is
                    // reused. mLevel starts at 0, so the first pass at zoom 4 or more always
                    // rebuilds.
                    if(mLevel != fScale || (Math.abs(mLastCen.x - mapcenter.x) > 128 * (vrx - vlx) / viewRect.right ||
                            Math.abs(mLastCen.y - mapcenter.y ) > 128 * (vrx - vlx) / viewRect.right)){
                        // 分块
                        if(m_lstMapParks == null){
                            m_lstMapParks = new LinkedList<CldSzCarPark>();
                        }
                        m_lstMapParks.clear();

                        // The tile side is the world distance spanned by 128 screen pixels; for
                        // example, a view 12800 units wide on a 1280-pixel screen gives 1280.
                        long area = 128 * (lpView[1].x - lpView[0].x)
                                / viewRect.right;
                        long split = area;
                        if (split == 0) {
                            // This happens when the view is narrower than screen width / 128
                            // units; the tile cache has already been cleared and mLevel is
                            // unchanged, so the next pass rebuilds again, and no listener is
                            // notified.
                            return;
                        }
                        // The grid runs one tile beyond each side of the view, and the +3 per axis
                        // covers that margin plus the remainder; with a 12800 × 7200 view and
                        // 1280-unit tiles, this reserves 13 × 8 = 104 slots, of which 12 × 8 = 96
                        // are filled.
                        long bufnum = ((vrx - vlx) / split + 3)
                                * ((vry - vly) / split + 3);
                        int buflen = (int)bufnum;
                        byte[] groups = new byte[buflen];
                        HPDefine.HPLRect[] subAreas = new HPDefine.HPLRect[buflen];
                        boolean loopFL = false;
                        int index = 0;
                        for (long x = vlx - split; x < vrx + split; x += split) {
                            for (long y = vly - split; y < vry + split; y += split) {
                                // This stops filling once the reserved slots are used up, so
                                // subAreas is never indexed past its length.
                                if (index >= bufnum) {
                                    loopFL = true;
                                    break;
                                }
                                subAreas[index] = new HPDefine.HPLRect();
                                subAreas[index].left = x;
                                subAreas[index].top = y;
                                subAreas[index].right = x + split;
                                subAreas[index].bottom = y + split;
                                index++;
                            }
                            if (true == loopFL)
                                break;
                        }
                        CldLog.i("getParkInfo buffer: " + bufnum
                                + ", tile num: " + index);
                        long tileNum = index;
                        // Each tile keeps at most one lot: after a tile's counter reaches 1,
                        // further lots are skipped, which thins dense areas to one marker per
                        // tile.
                        for (int ind = 0; ind < tileNum; ind++) {
                            for (CldSzCarPark carpark : m_lstParkInfo) {
                                int groupid = ind;
                                if (groups[groupid] >= 1) {
                                    continue;
                                }
                                long x1 = (int)subAreas[ind].left;
                                long y1 = (int)subAreas[ind].top;
                                long x2 = (int)subAreas[ind].right;
                                long y2 = (int)subAreas[ind].bottom;
                                if (carpark.x > x1 && carpark.x < x2 && carpark.y > y1
                                        && carpark.y < y2) {
                                    m_lstMapParks.add(carpark);
                                    groups[groupid]++;
                                }
                            }
                        }
                        // The zoom level and center are recorded only after a full rebuild, so
                        // small pans reuse the cached sample.
                        mLevel = fScale;
                        mLastCen = mapcenter;
                        CldLog.d("getParkInfo level: " + fScale
                                + ", tile num: " + tileNum);
                    }
                    
                    // The cached sample includes a one-tile margin around the view, so it is
                    // filtered back to the strict view rectangle here.
                    for (CldSzCarPark carpark : m_lstMapParks) {
                        if (carpark.x > vlx && carpark.x < vrx
                                && carpark.y > vly && carpark.y < vry) {
                            lstWnd.add(carpark);
                        }
                    }
                }
                if(m_itsList == null){
                    m_itsList = new LinkedList<CldSzCarPark>();
                }else {
                    m_itsList.clear();
                }
                m_itsList.addAll(lstWnd);
                CldLog.d("getParkInfo num: " + lstWnd.size());
            } 
        }
        if(listener != null){
            listener.onParkDataChanged();
        }
    }
    
    // 根据地图缩放级别换算显示级别（1~5）
    private int getScaleLevel() {
        int scale = CldMapApi.getZoomLevel();
        int fLevel = 5;
        if (scale >= 3) {
            if (scale < 5) {
                fLevel = 4;
            } else if (scale < 8) {
                fLevel = 3;
            } else if (scale < 11) {
                fLevel = 2;
            } else
                fLevel = 1;
        }
        return fLevel;
    }
}
