/*
 * Reads a plain-text map display config into per-scale tables and lists held by one shared
 * instance, then serves them to callers. loadMapExpConfig parses each line by its leading letter
 * into density, floor, route-mark, same-POI and hide entries, and the plain getters hand back the
 * stored arrays and lists themselves. getPoiHideType and getSamePoiControlParmas(int) filter those
 * entries by scale into reused buffers, so they return meaningful data only after a load has run.
 */
package com.belbetra.nv.map.config;

import android.content.Context;
import android.util.Log;

import com.belbetra.nv.map.config.MapExpControlParam.FloorControlBean;
import com.belbetra.nv.map.config.MapExpControlParam.PoiDensityControlBean;
import com.belbetra.nv.map.config.MapExpControlParam.PoiHideControlBean;
import com.belbetra.nv.map.config.MapExpControlParam.RouteMarkDesityControlBean;
import com.belbetra.nv.map.config.MapExpControlParam.SamePoiControlBean;
import com.belbetra.utils.CldNumber;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

/**
 * 地图性能配置
 */
public class MapExpConfigLoader {
    static MapExpConfigLoader                       instatnce;
    /**
     * Indexed directly by the scale value read from the file, so only scales 0 to 19 fit; slots
     * for scales absent from the file stay null.
     */
    FloorControlBean[]                              mFloorControlParmas             = new FloorControlBean[MAX_SCAL_INDEX_VALUE];
    PoiDensityControlBean[]                         mPoiDensityControlParmas        = new PoiDensityControlBean[MAX_SCAL_INDEX_VALUE];
    RouteMarkDesityControlBean[]                    mRouteMarkDesityControlParmas   = new RouteMarkDesityControlBean[MAX_SCAL_INDEX_VALUE];
    /**
     * Appended to on every load and never cleared, so loading twice duplicates S entries, and the
     * same holds for the H list below.
     */
    ArrayList<SamePoiControlBean>                   mSamePoiControlParmas           = new ArrayList<SamePoiControlBean>();
    
    ArrayList<PoiHideControlBean>                   mPoiHideControlParms            = new ArrayList<PoiHideControlBean>();
    /**
     * Shared result buffer of getSamePoiControlParmas(int); each call empties and refills it, so a
     * list returned earlier changes under whoever still holds it.
     */
    ArrayList<SamePoiControlBean>                   tempScal                        = new ArrayList<SamePoiControlBean>();
    
    File                                            configFile;
    String                                          configFilePath;
    static final int                                MAX_SCAL_INDEX_VALUE            = 20;
    static final int                                MAX_HIDE_POI_VALUE            = 256;
    /**
     * Result buffer of getPoiHideType, grown to the hide-entry count when too small and otherwise
     * reused between calls.
     */
    private int[]                                   iTypeCode;
    /**
     * Number of valid leading slots in iTypeCode from the last getPoiHideType call that had
     * entries to scan.
     */
    private int                                     PoiHideNum                      = 0;                                      
    
    // H[TypecCode],        代表隐藏的TypeCode
    // startScal,           代表显示的起始比例尺
    // endScal,             代表显示的结束比例尺
    // isNavi               是否是导航层的POI
    public ArrayList<PoiHideControlBean> getPoiHideControlParms() {
        return mPoiHideControlParms;
    }
    
    /**
     * D: 控制poi密度
     * S: 获取屏幕同小区域中同行父级的poi密度
     * F: 楼等级每栋楼显示的楼层数
     * R: 替换点密度
     */
    public void loadMapExpConfig(Context context, String path) {
        configFilePath = path;
        configFile = new File(path);
        File configFile = new File(path);
        
        // A missing file leaves every table as it was, which is empty on first use.
        if (!configFile.exists()) {
            Log.e("loadMapExpConfig", path + "文件不存在");
            return;
        }
        
        try {
            BufferedReader br = new BufferedReader(new FileReader(configFile));
            String line = null;
            
            while ( (line = br.readLine()) != null) {
                // The comment check runs before whitespace is stripped, so a line that starts with
                // a space and then # is parsed as data.
                if (line.startsWith("#")) {
                    continue;
                }
                
                // For example "D, 5, 10" becomes "D,5,10" and splits into D, 5 and 10, giving
                // scale 5 a density of 10.
                line = line.replaceAll(" ", "").replace("\t", "").trim();
                
                String[] parm = line.split(",");
                if (parm.length == 1) {
                    // Falls back to the full-width comma when the ASCII comma yields only one
                    // field.
                    parm = line.split("，");
                }
                if (parm.length == 0) {
                    continue;
                }
                
                // D [Scal], [Count]
                if (line.startsWith("D")) {
                    // A scale outside 0 to 19, a missing field or a count Integer.parseInt can't
                    // read throws, and the catch below then abandons all remaining lines.
                    int scal = CldNumber.parseInt(parm[1]);
                    mPoiDensityControlParmas[scal] = new PoiDensityControlBean();
                    mPoiDensityControlParmas[scal].density = Integer.parseInt(parm[2]);
                    mPoiDensityControlParmas[scal].scal = scal;
                    
                } else if (line.startsWith("S")) {
                    // S [Scal], [TypeCode], [Centerity], [DistrictName]
                    if (CldNumber.parseInt(parm[3]) < 0) {
                        // A line with a negative density is dropped entirely.
                        continue;
                    }
                    SamePoiControlBean samepoi = new SamePoiControlBean();
                    samepoi.poiDistrictName = parm[4];
                    samepoi.density = CldNumber.parseInt(parm[3]);
                    samepoi.scal = CldNumber.parseInt(parm[1]);
                    samepoi.kindCode = CldNumber.parseInt(parm[2]);
                    mSamePoiControlParmas.add(samepoi);
                    
                } else if (line.startsWith("F")) {
                    int scal = CldNumber.parseInt(parm[1]);
                    mFloorControlParmas[scal] = new FloorControlBean();
                    mFloorControlParmas[scal].floorHeight = CldNumber.parseInt(parm[2]);
                    mFloorControlParmas[scal].scal = CldNumber.parseInt(parm[1]);
                    
                } else if (line.startsWith("R")) {
                    int scal = CldNumber.parseInt(parm[1]);
                    mRouteMarkDesityControlParmas[scal] = new RouteMarkDesityControlBean();
                    mRouteMarkDesityControlParmas[scal].density = CldNumber.parseInt(parm[2]);
                    mRouteMarkDesityControlParmas[scal].scal = CldNumber.parseInt(parm[1]);
                    
                } else if (line.startsWith("H")) {
                    // H[TypecCode], startScal, endScal, isNavi
                    PoiHideControlBean poiHideControlBean = new PoiHideControlBean();
                    // For example "H,310,3,8,1" hides type 310 from scale 3 through 8 inclusive,
                    // in navigation mode because the last field is 1.
                    poiHideControlBean.typeCode = CldNumber.parseInt(parm[1]);
                    poiHideControlBean.startScal = CldNumber.parseInt(parm[2]);
                    poiHideControlBean.endScal = CldNumber.parseInt(parm[3]);
                    poiHideControlBean.isNavi = CldNumber.parseInt(parm[4]);
                    mPoiHideControlParms.add(poiHideControlBean);
                }
            }
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Created lazily on the first call; every caller then shares the same tables.
     */
    public static MapExpConfigLoader getInstatnce() {
        if (instatnce == null) {
            instatnce = new MapExpConfigLoader();
        }
        return instatnce;
    }
    
    /**
     * 获取楼高参数
     * 代表当前比例尺下楼模型是否需要显示层数。 第一个参数代表比例尺等级，第二个参数代表层数
     */
    public FloorControlBean[] getFloorControlParmas() {
        return mFloorControlParmas;
    }
    
    /**
     * 获取在屏幕不同小区域的poi数量参数
     */
    public PoiDensityControlBean[] getPoiDensityControlParmas() {
        
        return mPoiDensityControlParmas;
        
    }
    
    /**
     * 获取替换点密度控制参数
     */
    public RouteMarkDesityControlBean[] getRouteMarkDesityControlParmas() {
        
        return mRouteMarkDesityControlParmas;
        
    }
    
    /**
     * 可聚合点参数
     * 用户控制小区域poi聚合等参数
     */
    public ArrayList<SamePoiControlBean> getSamePoiControlParmas() {
        
        return mSamePoiControlParmas;
        
    }
    
    /**
     * 可聚合点参数
     * 用户控制小区域poi聚合等参数
     * 
     * @param scal 比例尺等级
     */
    public ArrayList<SamePoiControlBean> getSamePoiControlParmas(int scal) {
        tempScal.clear();
        
        // Null entries are skipped and matches keep file order.
        for (SamePoiControlBean samePoiControlBean : mSamePoiControlParmas) {
            if (samePoiControlBean != null && samePoiControlBean.scal == scal) {
                tempScal.add(samePoiControlBean);
            }
        }
        
        return tempScal;
        
    }
    
    /**
     * 获取poi隐藏有效个数
     */
    public int getPoiHideNum() {
        return PoiHideNum;
    }
    
    /**
     * 获取隐藏POI参数
     */
    public int[] getPoiHideType(int scal, boolean isNavi) {
        // The buffer only grows, so it can be longer than the number of matches; with no hide
        // entries the method returns null and leaves PoiHideNum unchanged.
        if ( (mPoiHideControlParms.size() > 0)  && (iTypeCode == null || iTypeCode.length < mPoiHideControlParms.size())) {
            iTypeCode = new int[mPoiHideControlParms.size()];
        }else if(mPoiHideControlParms.size() == 0) {
            return null;
        }
        int i = 0;
        
        // Zeroing removes matches left from the previous call so stale type codes don't trail the
        // new ones.
        for (int j = 0; j < iTypeCode.length; j++) {
            iTypeCode[j] = 0;
        }
        
        for (PoiHideControlBean poiHideControlBean : mPoiHideControlParms) {
            
            // Scale bounds are inclusive, and each match is packed from index 0 upward.
            if (poiHideControlBean != null && (scal >= poiHideControlBean.startScal && scal <= poiHideControlBean.endScal)) {
                
                //如果是导航页面，取导航模式下可显示Poi
                if (isNavi == true) {
                    if (poiHideControlBean.isNavi == 1) {
                        iTypeCode[i] = poiHideControlBean.typeCode;
                        i++;
                    }
                }else {
                    //如果是非导航页面，则取预览下可显示Poi
                    if (poiHideControlBean.isNavi == 0) {
                        iTypeCode[i] = poiHideControlBean.typeCode;
                        i++;
                    }
                }
            }
        }
        // Example: entries (10, scales 3 to 8, navi 1) and (20, scales 5 to 12, navi 0) with scal
        // 6 and isNavi false give [20, 0] and a count of 1, so callers read only the first
        // getPoiHideNum() slots.
        PoiHideNum = i;
        return iTypeCode;
        
    }
    
}
