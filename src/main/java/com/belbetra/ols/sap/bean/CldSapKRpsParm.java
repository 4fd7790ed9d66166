/*
 * Models public-transit route results as a tree. A scheme holds walking segments and riding
 * segments; each riding segment holds its segment paths, shape points and stations, and each
 * station holds the paths passing it. parseDeal sums distance and time from both segment lists
 * into the scheme totals, and changeOtherPath copies a CldPathInfo's details into riding segments
 * whose path ID matches it. Point classes turn coordinates into strings or scale them by 3.6.
 * CldShape builds a Common.GeoShape from a base point and a list of offsets.
 */
package com.belbetra.ols.sap.bean;

import android.text.TextUtils;

import com.belbetra.log.CldLog;
import com.belbetra.ols.search.bean.Common;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no members of its own and only groups the nested transit classes.
 */
public class CldSapKRpsParm {
	/** 换乘&步行关联对象 */
	public static class CldPtsChangeScheme {
		private CldShapeCoords startP;
		private CldShapeCoords destP;
		/**
		 * Stored as given and not kept in step with the size of listOfCScheme; the same holds for
		 * numOfWalkScheme and listOfWScheme.
		 */
		private int numOfChangeScheme; //换成乘方案个数
		private int numOfWalkScheme; //步行方案个数
		private List<CldWalkSegment> listOfWScheme;
		private List<CldChangeSegment> listOfCScheme;
		/**
		 * After parseDeal this holds walking plus riding distance, with totalWalkDis as the
		 * walking part.
		 */
		private long totalDis; 
		private long totalWalkDis;
		private int totalTime; //总耗时
		private float price; //总票价
		private int triState; //查询状态
		
		/**
		 * Creates both segment lists empty; startP and destP stay null and every total stays 0.
		 */
		public CldPtsChangeScheme(){
			listOfWScheme = new ArrayList<CldWalkSegment>();
			listOfCScheme = new ArrayList<CldChangeSegment>();
		}
		
		/**
		 * Adds onto the current totals rather than resetting them, so call it once, after both
		 * lists are filled; a second call counts everything again. Example: walks of 300/5 and
		 * 200/3 plus a ride of 4000/20 (distance/time) give totalWalkDis 500, totalDis 4500 and
		 * totalTime 28. Price is not touched. Both lists must be non-null, since size() is called
		 * on them directly.
		 */
		public void parseDeal(){
			if(listOfWScheme.size() > 0){
				//先取步行总长度 
				for(int i = 0; i < listOfWScheme.size(); i++){
					this.totalWalkDis += listOfWScheme.get(i).getDistance();
					this.totalTime += listOfWScheme.get(i).getTime(); //步行时间
				}
				// Adds the whole field value, so any totalWalkDis set before this call also lands
				// in totalDis.
				this.totalDis +=totalWalkDis;
			}
			if(listOfCScheme.size() > 0){
				for(int i = 0; i < listOfCScheme.size(); i++){
					this.totalDis += listOfCScheme.get(i).getDistance();
					this.totalTime += listOfCScheme.get(i).getTime();
				}
			}
			CldLog.d("total", "totalDis="+ totalDis +",totalWalkDis="+totalWalkDis+",totalTime="+totalTime);
		}
		
		/** 用传入的路径详情更新路径ID相同的换乘段 */
		public void changeOtherPath(CldPathInfo cldPathInfo){
			if(cldPathInfo == null) return;
			if(listOfCScheme !=null && listOfCScheme.size() > 0){
				for(int i = 0; i < listOfCScheme.size(); i++){
					if(listOfCScheme.get(i)== null) continue;
					//只处理路径ID相同的换乘段
					if(listOfCScheme.get(i).getPathID() != cldPathInfo.getPathID()) continue;
					
					long beforPathId = listOfCScheme.get(i).getPathID();
					long afterPathId = cldPathInfo.getPathID();
					List<CldSegPath> lstSegPath = listOfCScheme.get(i).getListOfSegPath();
					// This return leaves the whole method, not just this segment, so any later
					// matching segment in the list stays as it was.
					if(lstSegPath == null || lstSegPath.size() <= 0) return; //该乘车方案不含公交段路，无需处理
					for(int j = 0; j < lstSegPath.size(); j++) {
						if(lstSegPath.get(j) == null)continue;
						if(lstSegPath.get(j).getPathID() != afterPathId) continue;
						
						lstSegPath.get(j).setPathID(beforPathId);
						lstSegPath.get(j).setPathName(listOfCScheme.get(i).getPathName());
						lstSegPath.get(j).setType(listOfCScheme.get(i).getType());
					}
					listOfCScheme.get(i).setPathID(cldPathInfo.getPathID());
					listOfCScheme.get(i).setDistance(cldPathInfo.getDistance());
					// The shape and station lists are handed over by reference, null included, so
					// later changes to the CldPathInfo lists show up in this segment.
					listOfCScheme.get(i).setListOfShapeCoords(cldPathInfo.getListOfShapeCoords());
					listOfCScheme.get(i).setListOfStation(cldPathInfo.getListOfStations());
					listOfCScheme.get(i).setNumOfPassStation(cldPathInfo.getNumOfStation());
					listOfCScheme.get(i).setNumOfShapeCoords(cldPathInfo.getNumOfStation());
					// setPathName also re-derives the line name and direction, so a non-empty name
					// from the path info must have the form that parser expects.
					listOfCScheme.get(i).setPathName(cldPathInfo.getPathName());
					listOfCScheme.get(i).setType(cldPathInfo.getType());
				}				
			}
		}
		
		/**
		 * Stores the two counts, creates empty segment lists and sets every total, the price and
		 * the query state to zero.
		 */
		public CldPtsChangeScheme(CldShapeCoords startP, CldShapeCoords destP,int numOfWalkScheme,int numOfChange){
			this.startP = startP;
			this.destP = destP;
			this.numOfWalkScheme = numOfWalkScheme;
			this.numOfChangeScheme = numOfChange;
			listOfWScheme = new ArrayList<CldWalkSegment>();
			listOfCScheme = new ArrayList<CldChangeSegment>();
			this.totalDis = 0; 
			this.totalWalkDis = 0;
			this.totalTime = 0; 
			this.price = 0.00f;
			this.triState = 0;
		}
		
		public int getNumOfChangeScheme() {
			return numOfChangeScheme;
		}
		public void setNumOfChangeScheme(int numOfChangeScheme) {
			this.numOfChangeScheme = numOfChangeScheme;
		}
		public List<CldChangeSegment> getListOfCScheme() {
			return listOfCScheme;
		}
		/**
		 * Replacing the list with null is tolerated by changeOtherPath but not by parseDeal, which
		 * calls size() on it directly.
		 */
		public void setListOfCScheme(List<CldChangeSegment> listOfCScheme) {
			this.listOfCScheme = listOfCScheme;
		}
		public int getNumOfWalkScheme() {
			return numOfWalkScheme;
		}
		public void setNumOfWalkScheme(int numOfWalkScheme) {
			this.numOfWalkScheme = numOfWalkScheme;
		}
		public List<CldWalkSegment> getListOfWScheme() {
			return listOfWScheme;
		}
		public void setListOfWScheme(List<CldWalkSegment> listOfWScheme) {
			this.listOfWScheme = listOfWScheme;
		}

		public long getTotalDis() {
			return totalDis;
		}

		public void setTotalDis(long totalDis) {
			this.totalDis = totalDis;
		}

		public long getTotalWalkDis() {
			return totalWalkDis;
		}

		public void setTotalWalkDis(long totalWalkDis) {
			this.totalWalkDis = totalWalkDis;
		}

		public int getTotalTime() {
			return totalTime;
		}

		public void setTotalTime(int totalTime) {
			this.totalTime = totalTime;
		}

		public CldShapeCoords getStartP() {
			return startP;
		}

		public void setStartP(CldShapeCoords startP) {
			this.startP = startP;
		}

		public CldShapeCoords getDestP() {
			return destP;
		}

		public void setDestP(CldShapeCoords destP) {
			this.destP = destP;
		}

		public float getPrice() {
			return price;
		}

		public void setPrice(float price) {
			this.price = price;
		}

		public int getTriState() {
			return triState;
		}

		public void setTriState(int triState) {
			this.triState = triState;
		}
	}

	/*** 换乘路径段信息 */
	public static class CldChangeSegment {
		private String pathName;
		private long pathID;
		private int type;
		private int time; //乘车方案耗时
		private long distance; //距离
		private List<CldSegPath> listOfSegPath; //换乘方案中的路径
		private List<CldShapeCoords> listOfShapeCoords;
		private int numOfPath; //路径个数
		/**
		 * A count kept apart from listOfShapeCoords; nothing here keeps the two in step.
		 */
		private int numOfShapeCoords;
		private List<CldStation> listOfStation; //经过站点
		private int numOfPassStation;//经过站点个数
		
		/**
		 * Derived by setPathName from a non-empty name; strDirection below is derived the same
		 * way.
		 */
		private String pathLineName; //路径名称中的线路名称
		private String strDirection; //开往方向
		
		/**
		 * Leaves pathLineName and strDirection null, unlike the other constructor, until
		 * setPathName gets a non-empty name.
		 */
		public CldChangeSegment(){
			listOfSegPath = new ArrayList<CldSegPath>();
			listOfShapeCoords = new ArrayList<CldShapeCoords>();
			listOfStation = new ArrayList<CldStation>();
		}
		/**
		 * The path count arrives as a long and is narrowed to int, so values outside int range
		 * wrap; pathID and pathName stay 0 and null until set.
		 */
		public CldChangeSegment(long distance, long numOfPath, int numOfShapeCoords,int numOfPassStation,int nCstime){
			this.distance = distance;
			this.numOfPath = (int)numOfPath;
			this.numOfShapeCoords = numOfShapeCoords;
			this.numOfPassStation = numOfPassStation;
			listOfSegPath = new ArrayList<CldSegPath>();
			listOfShapeCoords = new ArrayList<CldShapeCoords>();
			listOfStation = new ArrayList<CldStation>();
			this.time = nCstime;
			this.pathLineName = "";
			this.strDirection = "";
			CldLog.d("bus", "change:"+nCstime);
		}
		public long getDistance() {
			return distance;
		}
		public void setDistance(long distance) {
			this.distance = distance;
		}
		public long getPathID() {
			return pathID;
		}
		public void setPathID(long pathID) {
			this.pathID = pathID;
		}
		public String getPathName() {
			return pathName;
		}
		/**
		 * Takes the line name as the text before the first "(", and the direction as the text
		 * between the first "-" and the first ")". Example: "K5(North-Airport)" gives "K5" and
		 * "Airport". A non-empty name without "(" or ")" makes substring throw
		 * StringIndexOutOfBoundsException. A null or empty name skips the parse and keeps the
		 * earlier derived values.
		 */
		public void setPathName(String pathName) {
			if(!TextUtils.isEmpty(pathName)){
				this.pathLineName = pathName.substring(0, pathName.indexOf("("));
				this.strDirection = pathName.substring(pathName.indexOf("-")+1, pathName.indexOf(")"));
				CldLog.d("bus", this.pathLineName +"开往:"+ this.strDirection);
			}
			// Stored even when null or empty, in which case the derived line name and direction
			// are not refreshed.
			this.pathName = pathName;
		}
		public int getType() {
			return type;
		}
		public void setType(int type) {
			this.type = type;
		}
		public List<CldSegPath> getListOfSegPath() {
			return listOfSegPath;
		}
		public void setListOfSegPath(List<CldSegPath> listOfSegPath) {
			this.listOfSegPath = listOfSegPath;
		}
		public List<CldShapeCoords> getListOfShapeCoords() {
			return listOfShapeCoords;
		}
		public void setListOfShapeCoords(List<CldShapeCoords> listOfShapeCoords) {
			this.listOfShapeCoords = listOfShapeCoords;
		}
		public List<CldStation> getListOfStation() {
			return listOfStation;
		}
		public void setListOfStation(List<CldStation> listOfStation) {
			this.listOfStation = listOfStation;
		}
		public int getNumOfPath() {
			return numOfPath;
		}
		public void setNumOfPath(int numOfPath) {
			this.numOfPath = numOfPath;
		}
		public int getNumOfShapeCoords() {
			return numOfShapeCoords;
		}
		public void setNumOfShapeCoords(int numOfShapeCoords) {
			this.numOfShapeCoords = numOfShapeCoords;
		}
		public int getNumOfPassStation() {
			return numOfPassStation;
		}
		public void setNumOfPassStation(int numOfPassStation) {
			this.numOfPassStation = numOfPassStation;
		}
		public int getTime() {
			return time;
		}
		public void setTime(int time) {
			this.time = time;
		}
		public String getPathLineName() {
			return pathLineName;
		}
		public void setPathLineName(String pathLineName) {
			this.pathLineName = pathLineName;
		}
		public String getStrDirection() {
			return strDirection;
		}
		public void setStrDirection(String strDirection) {
			this.strDirection = strDirection;
		}
	}

	/*** 步行路径段信息 */
	public static class CldWalkSegment {
		private List<CldShapeCoords> listOfShapeCoords;
		private long distance;
		private int time; //耗时
		private int numOfShapeCoords;
		
		/**
		 * Creates only the shape list; distance, time and the point count stay 0.
		 */
		public CldWalkSegment(){
			listOfShapeCoords = new ArrayList<CldShapeCoords>();
		}
		/**
		 * Stores distance, point count and time, creates an empty shape list, and logs the three
		 * values under the "bus" tag.
		 */
		public CldWalkSegment(long distance, int numOfShapeCoords,int npTime){
			this.distance = distance;
			this.numOfShapeCoords = numOfShapeCoords;
			listOfShapeCoords = new ArrayList<CldShapeCoords>();
			this.time = npTime;
			CldLog.d("bus", "walk: distance="+distance+",time="+npTime+",SCSize="+numOfShapeCoords);
		}
		
		public long getDistance() {
			return distance;
		}
		public void setDistance(long distance) {
			this.distance = distance;
		}
		public List<CldShapeCoords> getListOfShapeCoords() {
			return listOfShapeCoords;
		}
		public void setListOfShapeCoords(List<CldShapeCoords> listOfShapeCoords) {
			this.listOfShapeCoords = listOfShapeCoords;
		}
		public int getTime() {
			return time;
		}
		public void setTime(int time) {
			this.time = time;
		}
		public int getNumOfShapeCoords() {
			return numOfShapeCoords;
		}
		public void setNumOfShapeCoords(int numOfShapeCoords) {
			this.numOfShapeCoords = numOfShapeCoords;
		}



	}

	/** 换乘方案中涉及的路径 */
	public static class CldSegPath {
		private String pathName;
		private long pathID;
		private int type;
		
		/**
		 * Leaves pathName null and pathID and type 0; changeOtherPath later rewrites all three on
		 * paths whose ID matches.
		 */
		public CldSegPath(){}
		public CldSegPath(long pathID, int type){
			this.pathID = pathID;
			this.type = type;
		}
		public long getPathID() {
			return pathID;
		}
		public void setPathID(long pathID) {
			this.pathID = pathID;
		}
		public String getPathName() {
			return pathName;
		}
		public void setPathName(String pathName) {
			this.pathName = pathName;
		}
		public int getType() {
			return type;
		}
		public void setType(int type) {
			this.type = type;
		}
	}

	/** 路径详解对象 */
	public static class CldPathInfo {
		private int type; //公交类型
		private long pathID;
		private String pathName;
		private int internalTime;  //耗时
		private float price; //票价
		private long distance;
		private List<CldShapeCoords> listOfShapeCoords; //路线经过点串
		private int sTime; //首班时间
		private int eTime; //末班时间
		private int numOfStation; //途径站点数量
		private List<CldStation> listOfStations;
		
		/**
		 * Neither constructor creates the shape or station lists, so both stay null until set, and
		 * changeOtherPath passes them on as they are.
		 */
		public CldPathInfo(){}
		
		public CldPathInfo(long pathID, int type,int internalTime,float price,long distance,int sTime,int eTime,int numOfStation){
			this.pathID = pathID;
			this.type = type;
			this.internalTime = internalTime;
			this.price = price;
			this.distance = distance;
			this.sTime = sTime;
			this.eTime = eTime;
			this.numOfStation = numOfStation;
		}
		
		public long getPathID() {
			return pathID;
		}
		public void setPathID(long pathID) {
			this.pathID = pathID;
		}
		public String getPathName() {
			return pathName;
		}
		public void setPathName(String pathName) {
			this.pathName = pathName;
		}
		public int getType() {
			return type;
		}
		public void setType(int type) {
			this.type = type;
		}

		public int getInternalTime() {
			return internalTime;
		}

		public void setInternalTime(int internalTime) {
			this.internalTime = internalTime;
		}

		public float getPrice() {
			return price;
		}

		public void setPrice(float price) {
			this.price = price;
		}

		public long getDistance() {
			return distance;
		}
		public void setDistance(long distance) {
			this.distance = distance;
		}
		public int getsTime() {
			return sTime;
		}
		public void setsTime(int sTime) {
			this.sTime = sTime;
		}
		public int geteTime() {
			return eTime;
		}
		public void seteTime(int eTime) {
			this.eTime = eTime;
		}

		public int getNumOfStation() {
			return numOfStation;
		}

		public void setNumOfStation(int numOfStation) {
			this.numOfStation = numOfStation;
		}

		public List<CldShapeCoords> getListOfShapeCoords() {
			return listOfShapeCoords;
		}

		public void setListOfShapeCoords(List<CldShapeCoords> listOfShapeCoords) {
			this.listOfShapeCoords = listOfShapeCoords;
		}

		public List<CldStation> getListOfStations() {
			return listOfStations;
		}

		public void setListOfStations(List<CldStation> listOfStations) {
			this.listOfStations = listOfStations;
		}
	}

	/** 换乘路径段中部分描述 */
	public static class CldPassPath {
		private long pathID;
		private String pathName;
		private int sTime; //首班时间
		private int eTime; //末班时间
		private int numOfStation; //途径站点数量
		private long distance;
		
		public CldPassPath(){}
		
		/**
		 * The fourth argument is stored as numOfStation.
		 */
		public CldPassPath(long pathID, int sTime, int eTime, int sop, long distance){
			this.pathID = pathID;
			this.sTime = sTime;
			this.eTime = eTime;
			this.numOfStation = sop;
			this.distance = distance;
		}
		
		public long getPathID() {
			return pathID;
		}
		public void setPathID(long pathID) {
			this.pathID = pathID;
		}
		
		public String getPathName() {
			return pathName;
		}
		public void setPathName(String pathName) {
			this.pathName = pathName;
		}
		public int getsTime() {
			return sTime;
		}
		public void setsTime(int sTime) {
			this.sTime = sTime;
		}
		public int geteTime() {
			return eTime;
		}
		public void seteTime(int eTime) {
			this.eTime = eTime;
		}
		public int getNumOfStation() {
			return numOfStation;
		}
		public void setNumOfStation(int numOfStation) {
			this.numOfStation = numOfStation;
		}
		public long getDistance() {
			return distance;
		}
		public void setDistance(long distance) {
			this.distance = distance;
		}
	}

	/** 站点信息 */
	public static class CldStation {
		private long x;
		private long y;
		private long ID;
		private String name;
		private int type; // 公交类型
		/**
		 * A count kept apart from listOfPassPath, which starts empty in both constructors.
		 */
		private long numOfPassPath;
		private List<CldPassPath> listOfPassPath; 
		
		public CldStation(){
			listOfPassPath = new ArrayList<CldPassPath>();
		}

		/**
		 * Sets everything except name, which stays null until setName is called.
		 */
		public CldStation(long x, long y, long ID, int type, long numOfPassPath){
			this.x = x;
			this.y = y;
			this.ID = ID;
			this.type = type;
			this.numOfPassPath = numOfPassPath;
			listOfPassPath = new ArrayList<CldPassPath>();
		}
		
		public long getX() {
			return x;
		}

		public void setX(long x) {
			this.x = x;
		}

		public long getY() {
			return y;
		}

		public void setY(long y) {
			this.y = y;
		}

		public long getID() {
			return ID;
		}

		public void setID(long iD) {
			ID = iD;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public long getNumOfPassPath() {
			return numOfPassPath;
		}

		public void setNumOfPassPath(long numOfPassPath) {
			this.numOfPassPath = numOfPassPath;
		}

		public List<CldPassPath> getListOfPassPath() {
			return listOfPassPath;
		}

		public void setListOfPassPath(List<CldPassPath> listOfPassPath) {
			this.listOfPassPath = listOfPassPath;
		}
	}

	/** 点描述结构 X+Y */
	public static class CldShapeCoords {
		private long x;
		private long y;
		
		public CldShapeCoords(){}
		
		public CldShapeCoords(long x, long y){
			this.x = x;
			this.y = y;
		}
		
		/**
		 * Joins the two coordinates with "+", so (120, 30) gives "120+30"; CldAvoidDest overrides
		 * this to append its uid.
		 */
		public String valueOf() {
			return new StringBuilder().append(this.x).append("+")
					.append(this.y).toString();
		}

		/**
		 * Joins the two coordinates with a comma, so (120, 30) gives "120,30"; valueOfLstDot
		 * builds on this form.
		 */
		public String valueOfDot() {
			return new StringBuilder().append(this.x).append(",")
					.append(this.y).toString();
		}
		public long getX() {
			return x;
		}
		/**
		 * Appends each non-null point's comma form followed by ";", so [(1,2), null, (3,4)] gives
		 * "1,2;3,4;" with the trailing ";" kept. Both a null list and an empty list give "".
		 */
		public static String valueOfLstDot(List<CldShapeCoords> lstOfPoint) {
			if (lstOfPoint != null) {
				String s = "";
				for(int i=0; i < lstOfPoint.size(); i++){
					if (lstOfPoint.get(i) != null) {
						s = new StringBuilder().append(s)
								.append(lstOfPoint.get(i).valueOfDot())
								.append(";").toString();
					}
				}
				return s;
			}
			return "";
		}
		public void setX(long x) {
			this.x = x;
		}
		public long getY() {
			return y;
		}
		public void setY(long y) {
			this.y = y;
		}
		
		/**
		 * 坐标转实际经纬度
		 */
		public static CldShapeCoords toLongLatitude(CldShapeCoords cp){
			return cp != null ? new CldShapeCoords((int)((float)cp.getX() / 3.6),(int)((float)cp.getY() / 3.6)) : null;
		}
	}
	
	/** 线颜色点描述结构 X+Y */
	public static class CldShapeDif {
		public int getDifX() {
			return difX;
		}
		public void setDifX(int difX) {
			this.difX = difX;
		}
		public int getDifY() {
			return difY;
		}
		public void setDifY(int difY) {
			this.difY = difY;
		}
		private int difX;
		private int difY;
	}
	/** 回避点对象 */
	public static class CldAvoidDest extends CldShapeCoords{
		private long uid; 
		/**
		 * Leaves x, y and uid at 0.
		 */
		public CldAvoidDest(){}
		public CldAvoidDest(long x, long y, long uid){
			super(x, y);
			this.uid = uid;
		}
		/**
		 * Extends the parent "x+y" form with the uid, so (120, 30, 7) gives "120+30+7". valueOfDot
		 * is not overridden and still gives only "x,y".
		 */
		public String valueOf() {
			return new StringBuilder().append(super.getX()).append("+")
					.append(super.getY()).append("+").append(this.uid).toString();
		}
		public long getUid() {
			return uid;
		}
		public void setUid(long uid) {
			this.uid = uid;
		}
	}


	/**
	 * Holds a Common.GeoShape built once in the constructor; there is no setter.
	 */
	public static class CldShape{
		
		private Common.GeoShape shap;
		/**
		 * base must be non-null, and its long coordinates are narrowed to int. Each CldShapeDif
		 * adds one x diff and one y diff, in list order, so the two diff lists stay the same
		 * length, and a null entry in lstDif throws. The shape is built only when lstDif is
		 * non-null. An empty list gives a shape with just the base, while a null list leaves shap
		 * null.
		 */
		public CldShape(CldShapeCoords base, List<CldShapeDif> lstDif){
			Common.GeoPoint.Builder geoPointBuilder = Common.GeoPoint.newBuilder();
			geoPointBuilder.setX((int)base.getX());
			geoPointBuilder.setY((int)base.getY());
			Common.GeoPoint geoPoint = geoPointBuilder.build();
			
			Common.GeoShape.Builder geoShapeBuilder = Common.GeoShape.newBuilder();
			geoShapeBuilder.setBase(geoPoint);
			if(lstDif != null){
				for(int i = 0; i < lstDif.size(); i++){
					geoShapeBuilder.addXDiff(lstDif.get(i).getDifX());
					geoShapeBuilder.addYDiff(lstDif.get(i).getDifY());
				}

			    shap = geoShapeBuilder.build();	

			}
			
		}
		/**
		 * Returns null when the object was built with a null offset list.
		 */
		public Common.GeoShape getShap(){
			return shap;
		}
		
	}
}
