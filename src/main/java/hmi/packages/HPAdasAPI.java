package hmi.packages;

/**
 * <p>class HPAdasAPI
 * <p>
 * 
 * AdasAPI parameters are used to initialize and reset
 */
public class HPAdasAPI {
	/**
	 * <p>private native Object hpInit(Object MainAdasConfig, int vacant1, Object pfnADASCallback, Object errRet);
	 * <p>
	 * 
	 * ADAS API initialization function
	 * <p>
	 */
	private native Object hpInit(Object MainAdasConfig, int vacant1, Object pfnADASCallback, Object errRet);

	/**
	 * <p>public HPDefine.HPPointer init(HPAdasConfig[] MainAdasConfig, int flag, HPAdasCallbackInterface pfnADASCallback, HPDefine.HPLongResult errRet);
	 * <p>
	 * 
	 * ADAS API initialization function
	 * <p>
	 * 
	 * @param MainAdasConfig ADAS Api initial parameters
	 * 
	 * @param flag
	 * 
	 * @param pfnADASCallback ADAS module to send data callback method
	 * 
	 * @param errRet ADAS function returns an error message
	 * 
	 * @return Return NULL pointer when initialization fails
	 */
	public HPDefine.HPPointer init(HPAdasConfig[] MainAdasConfig, int flag,
			HPAdasCallbackInterface pfnADASCallback, HPDefine.HPLongResult errRet) {
		// flag reaches the native parameter named vacant1. The result is cast to HPPointer. A null
		// result passes the cast, and any other type throws ClassCastException.
		return (HPDefine.HPPointer) (hpInit(MainAdasConfig, flag, pfnADASCallback,
				errRet));
	}

	/**
	 * <p>private native int hpUnInit(Object Pointer);
	 * <p>
	 * 
	 * ADAS API reset function
	 * <p>
	 */
	private native int hpUnInit(Object Pointer);

	/**
	 * <p>public int unInit(HPDefine.HPPointer Pointer);
	 * <p>
	 * 
	 * ADAS API reset function
	 * <p>
	 * 
	 * @param Pointer Initialization function returns a pointer value
	 * 
	 * @return Return 0 if the choice is correct
	 */
	public int unInit(HPDefine.HPPointer Pointer) {
		// Pass the pointer that init returned. The value is handed to native code as a plain
		// Object, with no check here.
		return hpUnInit(Pointer);
	}

	/**
	 * interface HPAdasCallbackInterface
	 * 
	 * Adas Callback interface
	 */
	public interface HPAdasCallbackInterface {
		/**
		 * <p>public int onRecieve(byte[] buffer, int item, int len);
		 * <p>
		 * 
		 * @param buffer
		 * 
		 * @param item
		 * 
		 * @param len
		 * 
		 * @return Adas DataCallback
		 */
		public int onRecieve(byte[] buffer, int item, int len);
	};

	/**
	 * This is the fixed length of pLevelDef in every HPAdasConfig.
	 */
	public static final int ADAS_MAX_NUM_OF_TRANDEPTH = 10;
	
	/**
	 * class HPAdasConfig
	 * Adas initialization parameters 结构体 
	 */
	public static class HPAdasConfig {
		/**
		 * Field widths limit the values. The byte fields hold -128 to 127, and the short fields
		 * hold -32768 to 32767.
		 */
		public boolean IsMiniSystem; 
		public int MinNumOfFrequency; 
		public int MaxNumOfFrequency;
		public int TimeOfFrequency;
		public int DistranceOfFrequency;
		public short MaxDeivateLen;
		public short MaxTransLen; 
		/**
		 * TransDepth is a byte. A depth above 127 cannot be stored.
		 */
		public byte TransDepth; 
		public short MaxTransLenOfSubPath;
		public byte MaxSubPathNum;
		public short MaxBackJumpLen;
		/**
		 * pMainDef and pLevelDef are package-private. Code outside hmi.packages cannot reach the
		 * level definitions once the config is built.
		 */
		HPAdasLevelDef pMainDef;
		HPAdasLevelDef[] pLevelDef;
		/**
		 * Every slot is filled, so no pLevelDef entry starts null. All boolean flags in each
		 * definition start false.
		 */
		public HPAdasConfig() {
			pMainDef = new HPAdasLevelDef();  
			pLevelDef = new HPAdasLevelDef[ADAS_MAX_NUM_OF_TRANDEPTH]; 
			for(int i=0;i<ADAS_MAX_NUM_OF_TRANDEPTH; i++)
				pLevelDef[i] = new HPAdasLevelDef();
		}  
	}
	
	/**
	 * class HPAdasLevelDef
	 * 
	 * Adas User32Data 中的Has32Property
	 */
	public static class HPAdasLevelDef {
		
		/**
		 * <p>bool IsSendRoute; 
		 * <p>
		 * 
		 *  Adas是否发送Route内的Path 属性值
		 */
		public boolean IsSendRoute;

		/**
		 * <p>bool IsSendSegment; 
		 * <p>
		 *  Adas是否发送Path 内的Path属性值
		 */
		public boolean IsSendSegment;

		/**
		 * <p>bool IsSendStub; 
		 * <p>
		 *  Adas是否发送Segment 内的SegmentGuideData属性值
		 */
		public boolean IsSendStub;

		/**
		 * <p>bool IsSendCurvature; 
		 * <p>
		 *  Adas是否发送弯道曲率
		 */
		public boolean IsSendCurvature;

		/**
		 * <p>bool IsSendHeadingChange; 
		 * <p>
		 *  Adas是否发送弯道曲率对应的Headingchange
		 */
		public boolean IsSendHeadingChange;

		/**
		 * <p>bool IsSendLaneDetail;
		 *  <p>
		 *  Adas 是否发送Segment内ENavidata 属性值
		 */
		public boolean IsSendLaneDetail;

		/**
		 * <p>bool IsSendExtendedLane;
		 *  <p>
		 *  Adas 车道数据属性设定
		 */
		public boolean IsSendExtendedLane;

		/**
		 * <p>bool IsSendLongitudeLatitude;
		 *  <p>
		 *  Adas 弯道数据属性设定 
		 */
		public boolean IsSendLongitudeLatitude;

		/**
		 * <p>bool IsSendVariableSpeedSignPosition; 
		 * <p>
		 *  Adas 限速设置sign 和限速牌位置属性设定 Variable SpeedSignPosition
		 */
		public boolean IsSendVariableSpeedSignPosition;

		/**
		 * <p>bool IsSendTrafficSign; 
		 * <p>
		 *  Adas 限速设置sign 和限速牌属性设定 TrafficSign
		 */
		public boolean IsSendTrafficSign;

		/**
		 * <p>bool IsSendTruckSpeedLimits; 
		 * <p>
		 *  Adas Truck Speed限重设定属性设定 
		 */
		public boolean IsSendTruckSpeedLimits;

		/**
		 * <p>bool IsSendGuidanceInfo; 
		 * <p>
		 *  Adas Guidance 属性设定 Guidance 在hGuidanceInfo_tag 解析
		 */
		public boolean IsSendGuidanceInfo;

		/**
		 * <p>bool IsSendSlope; 
		 * <p>
		 *  Adas是否需要Slope数据属性设定
		 */
		public boolean IsSendSlope;

		/**
		 * <p>bool IsSendRouteNumberTypes;
		 *  <p>
		 *  Adas是否需要RouteNumberTypes数据属性设定
		 */
		public boolean IsSendRouteNumberTypes;

		/**
		 * <p>bool IsSendRoadAccessibility; 
		 * <p>
		 *  Adas是否需要RoadAccessibility数据属性设定
		 */
		public boolean IsSendRoadAccessibility;

		/**
		 * <p>bool IsSendRoadCondition;
		 *  <p>
		 *  Adas是否需要RoadCondition数据属性设定
		 */
		public boolean IsSendRoadCondition;

		/**
		 * <p>bool IsSendAltitude;
		 *  <p>
		 *  Adas是否需要Altitude数据属性设定
		 */
		public boolean IsSendAltitude;

		/**
		 * <p>bool IsLinearMethodForSlope; 
		 * <p>
		 *  Adas 是否线性计算SegmentLen属性设定 (Slope)
		 */
		public boolean IsLinearMethodForSlope;

		/**
		 * <p>bool IsSendLnikIdentifier;
		 *  <p>
		 *  Adas是否发送Segment内的strLinkIdentifier属性值
		 */
		public boolean IsSendLnikIdentifier;

	}
}
