/*
 * Bridges Java to a native positioning library. The nested classes are mutable field holders that
 * the public methods pass, typed as Object, into private native methods, which read or fill them
 * in place. Several holders keep arrays or nested holders in Object fields, either created eagerly
 * or set later, and cast them back in their getters. Each HPLocAPI caches one HPLocCurrentPosition
 * that getCurrentPosition refreshes. That call and refreshNavigation both hold the
 * HPGLRenderer.SynMapViewUpdate monitor around the native call, so they never overlap.
 * formatNmeaText locks on the HPLocAPI instance, and the remaining wrappers forward without
 * locking.
 */
package hmi.packages;

public class HPLocAPI {
	
	/**
	 * Integer codes with no values 7 to 9. The value 10 is declared between 1 and 2, so
	 * declaration order is not numeric order.
	 */
	public static class HPLOCCalcSatelliteType
	{
		public static final int eLocCalcSatelliteType_0 = 0;
		public static final int eLocCalcSatelliteType_1 = 1;
		public static final int eLocCalcSatelliteType_10 = 10;
		public static final int eLocCalcSatelliteType_2 = 2;
		public static final int eLocCalcSatelliteType_3 = 3;
		public static final int eLocCalcSatelliteType_4 = 4;
		public static final int eLocCalcSatelliteType_5 = 5;
		public static final int eLocCalcSatelliteType_6 = 6;
	};
	
	/**
	 * Holder that formatNmeaText fills. The GSA array (32 shorts) and byte buffer (256 bytes)
	 * exist from construction. The raw position, satellite and local time stay null until their
	 * setters run.
	 */
	public static class HPLOCFormatNmeaResult{
		public short	mLength;	
		/**
		 * Typed as Object and cast in the getter. setRawPosition accepts only HPLocGpsData, so the
		 * cast cannot fail, and the getter returns null before the first set.
		 */
		private Object mRawPosition; 	
		public HPLocGpsData getRawPosition() {
			return (HPLocGpsData)mRawPosition;
		}

		public void setRawPosition(HPLocGpsData rawPosition) {
			mRawPosition = rawPosition;
		}

		public HPLocGpsSatellite getSatellite() {
			return (HPLocGpsSatellite)mSatellite;
		}

		public void setSatellite(HPLocGpsSatellite satellite) {
			mSatellite = satellite;
		}

		private Object mSatellite; 		
		private Object mLocalDateTime;	
		public HPDefine.HPSysTime getLocalDateTime() {
			return (HPDefine.HPSysTime)mLocalDateTime;
		}

		public void setLocalDateTime(HPDefine.HPSysTime localDateTime) {
			mLocalDateTime = localDateTime;
		}


		/**
		 * Returns the backing array itself, so elements written by the caller or by native code
		 * are what later getters see.
		 */
		public short[] getGSAArray() {
			return (short[]) mGSAArray;
		}

		public byte[] getBuffer() {
			return (byte[]) mBuffer;
		}

		/**
		 * Nothing in this class keeps mNumOfGSA at or below the 32 slots of mGSAArray, nor mLength
		 * within the 256-byte buffer.
		 */
		public short	mNumOfGSA;	
		private Object mGSAArray = new short[32];	
		private Object mBuffer = new byte[256];		
	};
	
		
	/**
	 * GPS sample with public fields, so setters and direct field writes are interchangeable. Only
	 * X, Y, Z, GPSSpeed and SatelliteNum have getters; the rest are read through the fields.
	 * Instances go to initGpsRawPosition and singleLocate, and one is the locator inside
	 * HPLocGpsMsgParams.
	 */
	public static class HPLocGpsData{
		public int getX() {
			return X;
		}
		public int getY() {
			return Y;
		}
		public int getZ() {
			return Z;
		}
		public int getGPSSpeed() {
			return GPSSpeed;
		}
		public int getSatelliteNum() {
			return SatelliteNum;
		}
		public void setX(int x) {
			X = x;
		}
		public void setY(int y) {
			Y = y;
		}
		public void setZ(int z) {
			Z = z;
		}
		/**
		 * The origin coordinates are separate fields from X, Y and Z, and no code here copies one
		 * set into the other.
		 */
		public void setOriginX(int x) {
			OriginX = x;
		}
		public void setOriginY(int y) {
			OriginY = y;
		}
		public void setOriginZ(int z) {
			OriginZ = z;
		}
		public void setGPSTime(int t) {
			GPSTime = t;
		}
		public void setGPSCourse(int c) {
			GPSCourse = c;
		}
		public void setGPSSpeed(int s) {
			GPSSpeed = s;
		}
		public void setDriveSpeed(int s) {
			DriveSpeed = s;
		}
		public void setGyroSpeed(int s) {
			GyroSpeed = s;
		}
		public void setSatelliteNum(int n) {
			SatelliteNum = n;
		}
		public void setValidateDataStatus(int s) {
			ValidateDataStatus = s;
		}
		public int GPSTime; 		
		public int X ; 		
		public int Y ; 			
		public int Z ; 			
		public int OriginX ;   
		public int OriginY ; 			
		public int OriginZ ; 			
		public int GPSCourse ; 		
		public int GPSSpeed ; 			
		public int DriveSpeed ;		
		public int GyroSpeed ;   		
		public int SatelliteNum ; 		
		public int ValidateDataStatus ; 
	};
		
	
	/**
	 * One satellite slot. The setters take int and narrow by cast, so out-of-range values wrap
	 * instead of failing: setSatelliteID(200) stores -56 and setAzimuth(40000) stores -25536.
	 */
	public static class HPLocGpsSatelliteItem{
		public short getNSRate() {
			return iNSRate;
		}
		public void setNSRate(int r) {
			iNSRate = (short) r;
		}
		public void setSatelliteID(int id) {
			ucSatelliteID = (byte) id;
		}
		public void setAngleOfElevation(int a) {
			iAngleOfElevation = (short) a;
		}
		public void setAzimuth(int a) {
			iAzimuth = (short) a;
		}
		public byte		ucSatelliteID;
		/**
		 * No setter exists for this flag; it is only written directly.
		 */
		public boolean	ucStatus;			
		public short    iAngleOfElevation;    
		public short	iAzimuth;              
		public short	iNSRate;               
	};
	
	/**
	 * Satellite view summary plus 32 item slots. GPS and BD counters are kept in separate fields,
	 * and setSatellitesInView narrows its int to short like the item setters.
	 */
	public static class HPLocGpsSatellite{
		public short getSatellitesInView() {
			return iSatellitesInView;
		}
		public void setSatellitesInView(int n) {
			iSatellitesInView = (short) n;
		}
		public short	eType ; 				
		public short	iTotalMsg; 			
		public short	iMsgNumber;           			
		public short	iIndex  ;             			
		public short	iValid ;           				
		public short	iSatellitesInView;            
		public short	iBDValid  ;           			
		public short	iBDIndex   ;           			
		public short	iBDSatellitesInView;        		
		/**
		 * The field initializer runs before the constructor body, so the array already exists when
		 * the constructor fills it.
		 */
		private Object items = new HPLocGpsSatelliteItem[32];			

		public HPLocGpsSatelliteItem[] getItems() {
			return (HPLocGpsSatelliteItem[]) items;
		}
		/**
		 * Fills every one of the 32 slots, so getItems never yields a null element unless a caller
		 * stores one.
		 */
		public HPLocGpsSatellite(){
			HPLocGpsSatelliteItem[] _items = (HPLocGpsSatelliteItem[]) items;
			int len = _items.length;
			for (int i = 0; i < len; i++) {
				_items[i] = new HPLocGpsSatelliteItem();
			}
		}
	};
	
	
	/**
	 * Result codes numbered 0 to 7 without gaps.
	 */
	public static class HPLOCFormatType
	{
		public static final int eLocFormatType_GPRMC_Ready = 0;		
		public static final int eLocFormatType_GPRMC_V = 1;			
		public static final int eLocFormatType_GPRMC_A = 2;			
		public static final int eLocFormatType_GPGGA = 3;				
		public static final int eLocFormatType_GPGSA = 4;				
		public static final int eLocFormatType_Satellite = 5;			
		public static final int eLocFormatType_Ing = 6;				
		public static final int eLocFormatType_Failed = 7;				
	};
	
	/**
	 * A non-static inner class, but its members are compile-time constants, so HPLocMsgParams
	 * reads them as HPLocMsgType.eGpsMsgQueue without an HPLocAPI instance. The two values are the
	 * tag that picks which payload HPLocMsgParams returns.
	 */
	public final class HPLocMsgType
	{
		/**
		 * GPS队列
		 */
		public static final int eGpsMsgQueue = 0;				
		public static final int eInsMsgQueue = 1;		//INS队列
	};
	
	/**
	 * INS payload. It is returned by HPLocMsgParams.getInsMsgParam when the tag is eInsMsgQueue,
	 * and passed directly to getLastInfo.
	 */
	public static class HPLocInsMsgParams{
		public int  InvalidStatus ;
		public int  TimeElapse ; 			
		public int  Time ;
		public int  YawAngle ;
		public int  RollAngle ;
		public int  PitchAngle ;
		public int  PitchFlag ;
		public int  Forward ;
		public int  VehPulse ;
	};
    
	/**
	 * 定位数据结构
	 */
	public static class HPLocGpsMsgParams
	{		
		/**
		 * Created with the holder, so getLocator never returns null.
		 */
		private Object locator = new HPLocGpsData();
		public  HPLocGpsData getLocator()
		{
			return (HPLocGpsData) locator;
		}
	};
	
	/**
	 * Tagged union: Loc_Signal holds either payload and msgQueueType says which one. A new
	 * instance has tag 0 (eGpsMsgQueue) and a null signal, so both getters return null. Callers
	 * must set tag and signal to match: with tag eGpsMsgQueue and an HPLocInsMsgParams stored,
	 * getGpsMsgParam throws ClassCastException.
	 */
	public static class HPLocMsgParams{
		public HPLocGpsMsgParams getGpsMsgParam(){
			// Any tag other than 0 makes this return null. For example, tag 1 gives null here,
			// while getInsMsgParam returns the stored object.
			if(HPLocMsgType.eGpsMsgQueue == getMsgQueueType())
			{
				return (HPLocGpsMsgParams)Loc_Signal;
			}
			return null;
		}
		
		public HPLocInsMsgParams getInsMsgParam(){
			if(HPLocMsgType.eInsMsgQueue == getMsgQueueType())
			{
				return (HPLocInsMsgParams)Loc_Signal;
			}
			return null;
		}

		public int getMsgQueueType() {
			return msgQueueType;
		}

		public void setMsgQueueType(int msgQueueType) {
			this.msgQueueType = msgQueueType;
		}

		/**
		 * Accepts any object and does not check it against the current tag; the only check is the
		 * cast in the getters.
		 */
		public void setLocSignal(Object Loc_Signal) {
			this.Loc_Signal = Loc_Signal;
		}

		private int msgQueueType;
		private Object Loc_Signal;
	};
	
	
	/**
	 * Input for addDataToQueue. localDateTime and msgParams are built with the holder, so both
	 * getters return non-null objects that callers fill in place.
	 */
	public static class HPLocData{ 
		public void setGPRMC(int v) {
			blGPRMC = v;
		}
		public void setValidSatellites(int n) {
			iValidSatellites = n;
		}
		/**
		 * Int flag set by setGPRMC; no values are checked here.
		 */
		public int blGPRMC ; 	
		public int iValidSatellites ; 
		public HPDefine.HPSysTime  getLocalDateTime() {
			return (HPDefine.HPSysTime) localDateTime;
		}

		public HPLocMsgParams getMsgParams() {
			return (HPLocMsgParams) msgParams;
		}
		private Object localDateTime = new HPDefine.HPSysTime(); 	
		private Object msgParams = new HPLocMsgParams(); 				
		
	};
	
	
	/**
	 * A non-static inner class, so an instance needs an enclosing HPLocAPI, e.g. api.new
	 * HPLocUploadPosition(). It is what addUpLoadPosition forwards. lZ and lDirection are short
	 * and lTime is long, unlike the int fields.
	 */
	public final class HPLocUploadPosition
	{
		public int lX; 		
		public int lY; 			
		public short lZ; 			
		public short lDirection;
		public int lSpeed; 		
		public int lRoadUID; 	
		public long lTime; 		
	};
	
	                      

	
	/**
	 * Point holder passed as the two trailing arguments of getRoadTrackMatch.
	 */
	public static class HPLocMatchPoint
	{
		public int X; 			
		public int Y; 			
		public int Direction;	
		public int Time; 		
		public int Speed;
	};
	
	public static class HPLocRoadTrack
	{
		public int			lNumOfPoints;	
		/**
		 * Fixed 128-int array. Nothing here ties lNumOfPoints to it or checks that the points fit.
		 */
		public int[]  		mPoints = new int[128];
	};
	
	/**
	 * Filled by refreshNavigation. The getters read the public fields, and eDisturbedType holds an
	 * HPLocDisturbedType code.
	 */
	public static class HPLocRefreshResult
	{
		public int getDisturbedType() {
			return eDisturbedType;
		}
		public boolean isNeedToReplan() {
			return blNeedToReplan;
		}
		public int eDisturbedType; //DisturbedType
		public boolean blInertialTunnel; 	
		public boolean blNeedToReplan; 		
	};
	
	
	/**
	 * Plain field holder taken by getDRDebugInfo; it mixes int, short and double fields.
	 */
	public static class HPLocDRDebug
	{
		public int GPSSpeed;	
		public int KFGPSSpeed;	
		public int GPSDirect;	
		public int KFGPSDirect;	
		public short RDPitch;	
		public short DRPitch;	
		public int DrivePulse;	
		public int DRTime;		
		public int Forward;		
		public int DRX;			
		public int DRY;			
		public double DRAngle;		
		public double RoadAngle;	
		public short ALearnStatus;	
		public short PLearnStatus;	
		public short AUnInit;		
		public double DRDistance;   
		public double PulseParam;   
		public double DRTotalPulse; 
		public short PitchFlag; 	
		public int PitchAngle;		
		public  double ALearnNum;	
		public  double ScaleGene;	
		public  double YawAngle;	
		public  double PLearnDist;	
	};
	
	/**
	 * Road type codes 0 to 5. Only the static constants are used, so no instance is ever needed.
	 */
	public final class HPLocRoadType
	{
		public static final int eLocRoadType_None = 0; 		
		public static final int eLocRoadType_Normal = 1; 	
		public static final int eLocRoadType_High = 2; 		
		public static final int eLocRoadType_Express = 3; 	
		public static final int eLocRoadType_National = 4; 	
		public static final int eLocRoadType_Area = 5; 		
	};
	
	
	/**
	 * Construction type codes 0 to 5, with 0 as the normal case.
	 */
	public final class HPLocConstructType
	{
		public static final int eConstructType_Normal = 0; 	
		public static final int eConstructType_Tunnel = 1; 	
		public static final int eConstructType_Bridge = 2; 	
		public static final int eConstructType_Viaduct = 3; 
		public static final int eConstructType_SubRoad = 4; 
		public static final int eConstructType_Ferry = 5; 	
	};
	
	
	/**
	 * Road status codes 0 to 3. The comment on HPLocCurrentPosition.eRoadStatus uses values 1 and
	 * 2 of this set.
	 */
	public final class HPLocRoadStatus
	{
		
		public static final int eLocRoadStatus_NotRoad = 0; 		
		public static final int eLocRoadStatus_SuggestRoad = 1; 	
		public static final int eLocRoadStatus_Uncertain = 2; 	
		public static final int eLocRoadStatus_Road = 3; 			
	};
	
	/**
	 * Locate status codes 0 to 3. The comment on HPLocCurrentPosition.eLocateStatus uses values 1
	 * and 2 of this set.
	 */
	public final class HPLocLocateStatus
	{
		public static final int eLocateStatus_None = 0; 		
		public static final int eLocateStatus_Initial = 1; 		
		public static final int eLocateStatus_Normal = 2; 		
		public static final int eLocateStatus_Abnormal = 3; 	
	};
	
	
	/**
	 * Codes held in HPLocRefreshResult.eDisturbedType, with 0 meaning none.
	 */
	public final class HPLocDisturbedType
	{
		public static final int eLocDisturbedType_None = 0; 
		public static final int eLocDisturbedType_Viaduct = 1; 	
		public static final int eLocDisturbedType_High = 2; 	
		public static final int eLocDisturbedType_Main = 3; 	
		public static final int eLocDisturbedType_Aux = 4; 		
	};
	
	
	/**
	 * Result holder that singleLocate forwards as pResDesc. Field widths vary between byte, short
	 * and int, and RoadName is the only reference field, null until set.
	 */
	public static class	HPLocPositionDescriptor
	{
		public int X; 						
		public int Y; 						
		public int  Z;					
		public int Speed; 				
		public short Passcode; 
		public int LayerIndex; 			
		public int RoadUID; 				
		public int LinkID; 					
		public short LinkType; 					
		public int CurrCellID; 				
		public short PointNo; 				
		public short MatchRate; 			
		public int ToLastGRP_Distance; 		
		public int ZeroExcursion; 			
		public boolean IsTollGate; 			
		public int ObjectIndex; 			
		public int LastGRP_X; 				
		public int LastGRP_Y; 	
		public int LastGRP_CellID; 			
		public int LastGRP_LinkID; 	
		public int LastGRP_PointNo; 		
		public int ScaleGene; 				
		public short DistrictOrder; 			
		public boolean EqualLinkDirection;	
		public boolean EqualLink2Direction; 
		public boolean CanReroute; 			
		public boolean WalkRerouteWarning; 	
		public byte  CurrLocateStatus;		
		public boolean EqualSuggestRouteDirection; 
		public int Time; 					
		public byte Reliability; 
		public short iRoadType; 	
		public byte	CurrLocateRoadStatus;	
		public int SpeedParam;			    
		public boolean	RoadObjectStatus; 	
		public String RoadName;				
		public short DriveDirection;		
		public short RoadGrade;             //道路等级
		public int MeterSpeedParam;
		public byte PointStatus;
	};
	
	/**
	 * Codes 0 to 2 named for nothing, area and building, the same split as the two objects
	 * HPRESIPosition carries.
	 */
	public final class HPResiStatus
	{
		public static final int enumRLS_NOTHING = 0 ; //无
		public static final int enumRLS_AREA = 1 ; //区域
		public static final int enumRLS_BUILDING = 2 ; //楼
	}
	
	/**
	 * Area or building attributes. getShapePoints and setShapePoints both lock on the instance, so
	 * a reader sees either the previous array or a fully built new one.
	 */
	public static class HPRESIBGObjectAttr
	{
		protected long uid ; //唯一ID
		protected int CellID ; //分块ID 
		protected int CellDataType ; //分块数据类型
		protected int LayerID ;    //层ID 
		protected int DistrictID ; //地图ID
		protected int FloorID ; //楼层ID
		protected int LayerIndex ; //Layer的序号
		protected int ObjectIndex ; //Object索引
		public  int Index ;
		public  String Name ; //名称命名
		private Object ShapePoints ; //形状点数组
		/**
		 * Returns null until setShapePoints has run with at least two ints, and returns the stored
		 * array, not a copy.
		 */
		public HPDefine.HPWPoint[] getShapePoints() {
			synchronized (this) {
				return (HPDefine.HPWPoint[])ShapePoints ; //形状点数组
			}
		}
		public  int	NumSapePoints ; //形状点数
		public  double Longitude ; //中心位置经度，单位为度(°)
		public  double Latitude ;//中心位置纬度，单位为度(°)
		public  double Altitude ;//中心位置海拔 	

		// 坐标数组按 x, y 成对存放
		protected void setShapePoints(int[] _arr){
			synchronized (this) {
				if(_arr != null) {
					// Pairs are counted by integer division, so an odd-length array drops its last
					// value: 5 ints give 2 points and the fifth is ignored. A null array changes
					// nothing.
					NumSapePoints = _arr.length/2 ;
					// With fewer than two ints the count becomes 0, but ShapePoints keeps its
					// previous array, so NumSapePoints and the array length can then differ.
					if(NumSapePoints>0) {
						HPDefine.HPWPoint[] arr = new HPDefine.HPWPoint[NumSapePoints];
						for (int i = 0; i < NumSapePoints; i++) {
							arr[i] = new HPDefine.HPWPoint();
							// Point i takes ints 2i and 2i+1, so [10, 20, 30, 40] becomes (10, 20)
							// and (30, 40).
							arr[i].x = _arr[i * 2 + 0];
							arr[i].y = _arr[i * 2 + 1];

						}

						// Stored only after every point is built.
						ShapePoints = arr;
					}
				}
			}
		}



	} ;

	/**
	 * Output of residentailLocate. Both objects exist from construction, so getArea and
	 * getBuilding never return null.
	 */
	public static class HPRESIPosition
	{
		public int Status ;
		protected Object ResArea = new HPRESIBGObjectAttr() ;
		protected Object ResBuilding =  new HPRESIBGObjectAttr();

		public HPRESIBGObjectAttr getArea(){
			return (HPRESIBGObjectAttr)ResArea ;
		}
		public HPRESIBGObjectAttr  getBuilding(){
			return (HPRESIBGObjectAttr)ResBuilding ;
		}

	} ;
	
	/**
	 * One location sample; arrays of these are the input and output of residentailLocate.
	 */
	public static class HPRESILocation
	{
		public int GPSTime ;
		public double Longitude ;//经度，单位为度(°)
		public double Latitude ;//纬度，单位为度(°)
		public double Altitude ;//海拔 
		public double Direction ;//航向角
		public double Speed ;//GPS速度
		public double Accuracy ;//GPS精度
		public double GyroSpeed ;//陀螺里程脉冲
	} ;


	/**
	 * 车辆信息设置
	 */
	public static final class HPVehicleInfo{
		public boolean blLoadPassengers;     //是否载客
	} ;

	/**
	 * Current matched position, filled in place by hpGetCurrentPosition. One instance is cached
	 * per HPLocAPI and handed out by the getCurrentPosition overloads. wPosition is built eagerly,
	 * so getPosition never returns null.
	 */
	public static class HPLocCurrentPosition
	{
		public short getDirection() {
			return b9Direction;
		}
		public int getCellID() {
			return lCellID;
		}
		public int getlUID() {
			return lUID;
		}
		public int lUID;               //当前点所在道路的UID
		public short lLinkID;              //当前点所在道路的LinkID
		public int lCellID;            //当前点所在的网格的ID
		public int lPointNo;           //当前点在网格内道路结构体中的序号
		public short b9Direction;
		public short zValue;           //当前点所在道路Link的Z值
		public short eRoadType;        //当前点所在道路的等级
		public short districtOrder;    //行政等级
		public short eRoadStatus;      //当前所在道路的状态 1= eLocRoadStatus_SuggestRoad 2= eLocRoadStatus_Uncertain
		public short eLocateStatus ;   //当前定位状态 1= eLocateStatus_Initial 2= eLocateStatus_Normal
		public boolean blEqualLinkDirection;
		public boolean blReliability ;          //可靠性置信指标，false为差，true为好
		private Object wPosition = new HPDefine.HPWPoint() ;
		public HPDefine.HPWPoint getPosition(){
			return (HPDefine.HPWPoint)wPosition ;
		}
		public double dAverageSpeedPer10S;     //每10s的平均速度
		public  int   lToLastGRP_Distance  ;   //走出上一个GRP点的距离
		public  boolean  bIndoorLocationFlag     ; 
	};

	/**
	 * Callback passed through formatNmeaText to native code. Its arguments are the input text, its
	 * length, an int form value and a result object.
	 */
	public interface HPOnFormatNmeaInterface{
		public boolean onFormatNmea(boolean iType,String strIn,int len,int form,Object data_union);
	}

     /**
      * Callback registered through setOverSpeedStatusNotify; it receives four int details.
      */
     static public interface HPOnOverSpeedStatusNotifyInterface{
     	public void onNotify(int lDetail0,int lDetail1,int lDetail2,int lDetail3);
     }

     /**
      * The native entry points take Object parameters. The public wrappers below give them typed
      * signatures and add locking where needed.
      */
     private native int hpGetCurrentPosition(Object pos , Object callRet);
     private native void hpInitGpsRawPosition(Object ptr);
     private native void hpTunnelInsSwitch(short s);
     private native int hpResidentailLocate(Object iResLocs,Object oResLocs,Object resiOut);
     private native void hpSetLastLocateParams(Object param_in);
     private native void hpGetCurrLocateParams( Object param);
     private native void hpSetDRAdjustParam(double parama0, double parama1);
     private native void hpSetTunneltoRoadMatchParam(int STDistance,int ETDistance);
     private native void hpSetGPStoRoadDist(int val);
     private native void hpSetGRPDistance(short iOrgGPS2GRP,short iGRPDistToMove);
     private native int hpGetCurrDisturbRoads(Object CurrDisturbRoads,short inMainRoad,int iDisturbX,int iDisturbY);
     private native void hpSetTunnelInsType(short insType);
     private native int hpSetLockRoadFlag(Object roadflag);

     private native int hpRoadTrackMatch(Object pRoadTrack,int size,int x,int y,Object p3,Object p4);

     private native int hpAddUpLoadPosition(Object param_in);
     
	private native int hpGetCurLinkZValue();

	private native boolean hpIsTunnel();
	private native boolean hpIsHighWay();

	private native int hpSetRefreshType(int s);

	private native int hpFormatNmeaText(int inputType,String strIn,int lengthIn,Object formatedData_union,Object callback);

     private native int hpAddDataToQueue(Object iLocGpsData,Object iLocGpsSatellite);

     private native int hpRefreshNavigation(Object outParams);

     private native int hpGetLastInfo(Object iDisturbedType,Object iConstructType,Object localDateTime,Object gpsSatellite,Object insMsgParams,Object outParams);

     private native void hpSetOverSpeedStatusNotify(Object notify);

     private native void hpSetUpPositionType(int locator);

     private native int hpSaveCurrentPosition();

	private native int hpSetSmoothParam(int Flag_Param, int Prio1_Param, int Prio2_Param);

     //设置车辆信息	Bean: HPVehicleInfo
     private native int hpSetVehicleInfo(Object param_in);
     private native void hpSetFirstDirectLocator(int flag);

     private native void hpSetHadSwitch(short SwitchFlag);
     private native int hpSingleLocate(Object Data,Object  pResDesc);
     private native void hpSingleLocateSwitch(short p_pSingleLocateSwitch);

     private native int hpSetNmeaTokens(String str1,String str2,String str3,String str4,String str5);

	public void KFSwitch(short s,short s2){
	}
	
    public void getDRDebugInfo(final HPLocDRDebug result) {
    } 
	
    private native void hpSetMinSpeed(int minSpeed);
	/**
	 * Cached position, null until getCurrentPositionVar first runs, then reused for the life of
	 * this instance.
	 */
	HPLocCurrentPosition mCurrentPosition = null;
	/**
	 * Creates the cache lazily; every call after the first returns the same object.
	 */
	private HPLocCurrentPosition getCurrentPositionVar() {
		if (mCurrentPosition == null) {
			mCurrentPosition = new HPLocCurrentPosition();
		}
		return mCurrentPosition;
	}
	/**
	 * Takes SynMapViewUpdate first and then the target object's monitor, holding both during the
	 * native fill. A getCurrentPosition(true) call on the same object therefore waits until the
	 * fill ends. Returns the native result unchanged; the -1 start value is overwritten before any
	 * return.
	 */
	public int getCurrentPosition(final HPLocCurrentPosition currentPosition, final HPDefine.HPLongResult callRet) {
		// HPLog.getMethodName returns null when logging is off, and HPLog.d then writes nothing.
		HPLog.d(HPLog.getMethodName());
		synchronized (HPGLRenderer.SynMapViewUpdate) {
			int ret = -1;
			synchronized (currentPosition) {
				HPLog.d(HPLog.getMethodName());
				ret = hpGetCurrentPosition(currentPosition, callRet);
				HPLog.d(HPLog.getMethodName());
				return ret;
			}
		}
	}
	/**
	 * With true, returns the cached object without a native call; entering and leaving its monitor
	 * only waits out a fill in progress. With false, refreshes the object through the native call
	 * and may return null.
	 */
	public HPLocCurrentPosition getCurrentPosition(boolean isSynchronized) {
		final HPLocCurrentPosition wpos = getCurrentPositionVar();
		if (isSynchronized) {
			synchronized (wpos) {
				return wpos;
			}
		} else {
			return getCurrentPosition();
		}
	}
	public HPLocCurrentPosition getCurrentPosition() {
		final HPLocCurrentPosition wpos = getCurrentPositionVar();
		// wpos is never null here because getCurrentPositionVar creates it. A native result of 0
		// returns the cached object, and any other result, e.g. 2, returns null. callRet is passed
		// as null.
		return (wpos != null && getCurrentPosition(wpos, null) == 0) ? wpos : null;
	}
	public int saveCurrentPosition() {
		return hpSaveCurrentPosition();
	}
	public int setNmeaTokens(String nmeaTokens, String upData, String downData,
			String version, String carName) {
		return hpSetNmeaTokens(nmeaTokens, upData, downData, version, carName);
	}
	public void initGpsRawPosition(HPLocGpsData rawPosition) {
		hpInitGpsRawPosition(rawPosition);
	}
	public int formatNmeaText(int inputType, String strIn,
			int lengthIn, HPLOCFormatNmeaResult formatedData_union,
			HPOnFormatNmeaInterface callback) {
		// Locks on this HPLocAPI instance, so NMEA formatting calls on one instance run one at a
		// time. No other method of HPLocAPI takes this lock.
		final Object lock = this;

		synchronized (lock) {
			return hpFormatNmeaText(inputType, strIn, lengthIn, formatedData_union, callback);
		}
	}
	/**
	 * Forwards the queued sample and the satellite holder unchanged, without locking.
	 */
	public int addDataToQueue(HPLocData locData, HPLocGpsSatellite satellite) {
		return hpAddDataToQueue(locData, satellite);
	}
	/**
	 * Shares the SynMapViewUpdate lock with getCurrentPosition, so a refresh and a position read
	 * never run at the same time.
	 */
	public int refreshNavigation(HPLocRefreshResult outParams) {
		HPLog.d(HPLog.getMethodName());
		synchronized (HPGLRenderer.SynMapViewUpdate) {
			HPLog.d(HPLog.getMethodName());
			int ret = hpRefreshNavigation(outParams);
			HPLog.d(HPLog.getMethodName());
			return ret;
		}
	}
	/**
	 * Forwards the six holders to the native call in the given order.
	 */
	public int getLastInfo(HPDefine.HPIntResult iDisturbedType,
			HPDefine.HPIntResult iConstructType,
			HPDefine.HPSysTime localDateTime,
			HPLocGpsSatellite gpsSatellite,
			HPLocGpsMsgParams gpsMsgParams,
			HPLocInsMsgParams insMsgParams) {
		return hpGetLastInfo(iDisturbedType, iConstructType, localDateTime, gpsSatellite, gpsMsgParams, insMsgParams);
	}
	public int setRefreshType(int flag) {
		return hpSetRefreshType(flag);
	}
	public boolean isTunnel() {
		return hpIsTunnel();
	}
	public boolean isHighWay() {
		return hpIsHighWay();
	}

	public int getCurrDisturbRoads(HPOSALDefine.HPNaviDisturBroads currDisturbRoads, short inMainRoad,
			int iDisturbX, int iDisturbY) {
		return hpGetCurrDisturbRoads(currDisturbRoads, inMainRoad, iDisturbX, iDisturbY);
	}

	public void setTunnelInsType(short s) {
		hpSetTunnelInsType(s);
	}

	public int setLockRoadFlag(HPOSALDefine.HPNaviDisturBroad p) {
		return hpSetLockRoadFlag(p);
	}

	public int addUpLoadPosition(HPLocUploadPosition Pos) {
		return hpAddUpLoadPosition(Pos);
	}
	
	public void setMinSpeed(int minSpeed) {
		hpSetMinSpeed(minSpeed);	
	}
	
	public void setGPStoRoadDist(int iDist) {
		hpSetGPStoRoadDist(iDist);
	};
	
	/**
	 * Passes the input and output location arrays and the HPRESIPosition holder straight through;
	 * array lengths are not passed separately.
	 */
	public int residentailLocate(HPRESILocation[] locations_in, HPRESILocation[] locations_out,
			HPRESIPosition resi_out) {
		return hpResidentailLocate(locations_in, locations_out, resi_out);
	}
	public void tunnelInsSwitch(short s) {
		hpTunnelInsSwitch(s);
	}
	public int setVehicleInfo(HPVehicleInfo mobileInfo) {
		return hpSetVehicleInfo(mobileInfo);
	}
	   
	public void setFirstDirctLocator(int flag){
		hpSetFirstDirectLocator(flag);
		
	}
	public void singleLocateSwitch(short val) {
		hpSingleLocateSwitch(val); 
	}
	public void setHadSwitch(short s) {
		hpSetHadSwitch(s); 
	}
	/**
	 * Forwards the sample and the HPLocPositionDescriptor holder.
	 */
	public int singleLocate(HPLocGpsData Data, HPLocPositionDescriptor  pResDesc) {
		return hpSingleLocate(Data, pResDesc);
	}
	
	public int getCurLinkZValue() {
		return hpGetCurLinkZValue();
	}

	public int setSmoothParam(int Flag_Param,int Prio1_Param,int Prio2_Param){
		return hpSetSmoothParam(Flag_Param, Prio1_Param, Prio2_Param);
		
	}
	/**
	 * size is forwarded separately from the array, so it is not checked against pRoadTrack.length
	 * here.
	 */
	public int getRoadTrackMatch(HPLocRoadTrack[] pRoadTrack, int size,
			int X, int Y, HPLocMatchPoint Point1, HPLocMatchPoint Point2) {
		return hpRoadTrackMatch(pRoadTrack, size, X, Y, Point1, Point2);
	}

	/**
	 * Hands the callback to native code; this class keeps no reference to it.
	 */
	public void setOverSpeedStatusNotify(HPOnOverSpeedStatusNotifyInterface notify){
		hpSetOverSpeedStatusNotify(notify);
	}

	public void setUpPositionType(int locator){
		hpSetUpPositionType(locator);
	}

	public void setDRAdjustParam(double parama0, double parama1) {
		hpSetDRAdjustParam(parama0, parama1);
	}

	public void setTunneltoRoadMatchParam(int STDistance, int ETDistance) {
		hpSetTunneltoRoadMatchParam(STDistance, ETDistance);
	}

	public void setGRPDistance(short iOrgGPS2GRP, short iGRPDistToMove) {
		hpSetGRPDistance(iOrgGPS2GRP, iGRPDistToMove);
	}

	/**
	 * This setter and getCurrLocateParams forward the same HPOSALDefine.HPLocLastLocParam type.
	 */
	public void setLastLocateParams(HPOSALDefine.HPLocLastLocParam param_in) {
		hpSetLastLocateParams(param_in);
	}

	public void getCurrLocateParams(HPOSALDefine.HPLocLastLocParam param) {
   		hpGetCurrLocateParams(param);
	}
}
