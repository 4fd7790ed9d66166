/*
 * Parses a line-based display config into per-scale tables of control beans, held by one lazily
 * created shared instance. loadMapExpConfig skips lines starting with '#', strips spaces and tabs,
 * and splits each line on an ASCII comma, or on a full-width comma if there is none. The leading
 * letter then routes the fields into one of four arrays indexed by scale, or onto the hide list.
 * Array slots not named in the file stay null, and the hide list is only appended to here, never
 * cleared.
 */
package com.belbetra.cm.config.mapexp;

import android.content.Context;
import android.util.Log;

import com.belbetra.cm.config.mapexp.MapExpControlParam.FloorControlBean;
import com.belbetra.cm.config.mapexp.MapExpControlParam.PoiDensityControlBean;
import com.belbetra.cm.config.mapexp.MapExpControlParam.PoiHideControlBean;
import com.belbetra.cm.config.mapexp.MapExpControlParam.RouteMarkDesityControlBean;
import com.belbetra.cm.config.mapexp.MapExpControlParam.SamePoiControlBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

/**
 * 读取地图显示配置文件。
 * 以#开头的行为注释行，其余每行以逗号分隔，首字段为类型：
 * D 为poi密度，S 为同名poi，F 为楼层高度，R 为路线标注密度，H 为需要屏蔽的poi码值。
 */
public class MapExpConfigLoader {
	
	static MapExpConfigLoader instatnce;
	
	/**
	 * Returns the one shared instance, creating it on the first call.
	 */
	public static MapExpConfigLoader getInstatnce(){
		if(instatnce==null){
			instatnce = new MapExpConfigLoader();
		}
		return instatnce;
	}
	
	File configFile;
	String configFilePath;
	/**
	 * Each array has MAX_SCAL_INDEX_VALUE (17) slots, so file indices must be 0 through 16. A
	 * larger index throws inside the try, which prints the stack trace and stops reading the rest
	 * of the file.
	 */
	FloorControlBean[] mFloorControlParmas = new FloorControlBean[MAX_SCAL_INDEX_VALUE];
	PoiDensityControlBean[] mPoiDensityControlParmas = new PoiDensityControlBean[MAX_SCAL_INDEX_VALUE];
	RouteMarkDesityControlBean[] mRouteMarkDesityControlParmas = new RouteMarkDesityControlBean[MAX_SCAL_INDEX_VALUE];
	SamePoiControlBean[] mSamePoiControlParmas = new SamePoiControlBean[MAX_SCAL_INDEX_VALUE];
	ArrayList<PoiHideControlBean> mPoiHideControlParms = new ArrayList<PoiHideControlBean>();
	
	public void loadMapExpConfig(Context context, String configFilePath){
		this.configFilePath = configFilePath;
		configFile = new File(configFilePath);
		File file =  new File(configFilePath);
		String strLine;
		// A missing file logs an error and leaves all tables as they were.
		if(!file.exists()){
			String strError = configFilePath+"文件不存在";
			Log.e("loadMapExpConfig", strError);
			return;
		}
		// Any parse or index error ends the whole load, but lines already processed stay applied.
		try {
			BufferedReader br = new BufferedReader(new FileReader(file));
			while ((strLine = br.readLine()) != null) {
				if (strLine.startsWith("#")) {
					continue;
				}
				// Removes every space and tab, so "D, 3, 5" becomes "D,3,5".
				strLine = strLine.replaceAll(" ", "").replace("\t", "").trim();
				String[] data = strLine.split(",");
				// A line without an ASCII comma splits into one field, so it is split again on the
				// full-width comma.
				if(data.length==1){
					data = strLine.split("，");
				}
				// An empty line yields one empty field, not zero fields, and then matches none of
				// the letter branches below.
				if(data.length==0){
				    continue;
				}
				// D line is D,scale,density: "D,3,5" sets slot 3 with density 5 and scal 3.
				if(strLine.startsWith("D")){
					int scal = Integer.parseInt(data[1]);
					mPoiDensityControlParmas[scal] = new PoiDensityControlBean();
					mPoiDensityControlParmas[scal].density=Integer.parseInt(data[2]);
					mPoiDensityControlParmas[scal].scal=scal;
				}else if(strLine.startsWith("S")){
					// For an S line, field 3 is both the slot index and the density, field 1
					// becomes scal, field 2 the kind code and field 4 the district name. A
					// negative field 3 skips the line. Example: "S,2,100,4,abc" fills slot 4 with
					// scal 2, kindCode 100 and density 4.
					int scal = Integer.parseInt(data[3]);
					if(scal<0){
					    continue;
					}
					mSamePoiControlParmas[scal] = new SamePoiControlBean();
					mSamePoiControlParmas[scal].poiDistrictName = data[4];
					mSamePoiControlParmas[scal].density=Integer.parseInt(data[3]);
					mSamePoiControlParmas[scal].scal=Integer.parseInt(data[1]);
					mSamePoiControlParmas[scal].kindCode = Integer.parseInt(data[2]);
				}else if(strLine.startsWith("F")){
					// F line is F,scale,height, and field 1 gives both the slot and scal.
					int scal = Integer.parseInt(data[1]);
					mFloorControlParmas[scal] = new FloorControlBean();
					mFloorControlParmas[scal].floorHeight=Integer.parseInt(data[2]);
					mFloorControlParmas[scal].scal=Integer.parseInt(data[1]);
				}else if(strLine.startsWith("R")){
					// R line is R,scale,density, laid out the same way as a D line.
					int scal = Integer.parseInt(data[1]);
					mRouteMarkDesityControlParmas[scal] = new RouteMarkDesityControlBean();
					mRouteMarkDesityControlParmas[scal].density=Integer.parseInt(data[2]);
					mRouteMarkDesityControlParmas[scal].scal=Integer.parseInt(data[1]);
				}else if(strLine.startsWith("H")){
					// Only field 2 is read, as the code to hide, and duplicate H lines add
					// duplicate entries.
					PoiHideControlBean ph = new PoiHideControlBean();
					ph.typeCode = Integer.parseInt(data[2]);
					mPoiHideControlParms.add(ph);
				}
			}
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static final int MAX_SCAL_INDEX_VALUE=17;
	
	/**
	 * Getters return the internal arrays themselves, so a caller's writes change what every later
	 * reader sees.
	 */
	public FloorControlBean[] getFloorControlParmas() {
        return mFloorControlParmas;
    }

    public PoiDensityControlBean[] getPoiDensityControlParmas() {
        return mPoiDensityControlParmas;
    }

    public RouteMarkDesityControlBean[] getRouteMarkDesityControlParmas() {
        return mRouteMarkDesityControlParmas;
    }

    public SamePoiControlBean[] getSamePoiControlParmas() {
        return mSamePoiControlParmas;
    }
    
}
