package hmi.packages;

/**
 * <p>class HPCsrpAPI
 * <p>
 * 
 * <p>CSRP Interface
 * <p>
 * 
 */
public class HPCsrpAPI {
	/**
	 * <p>private native int hpSetParams (Object ptCSRPParamsSetting);
	 * <p>
	 * 
	 * <p>Setting the parameters of CSRP module
	 * <p>
	 */
	private native int hpSetParams (Object ptCSRPParamsSetting);
	
	/**
	 * <p>private native int hpSetLogFunc (int eCsrpLogLevel, int eErrorCode);
	 * <p>
	 * 
	 * <p>Setting the log mode of CSRP module
	 * <p>
	 */
	private native int hpSetLogFunc (int eCsrpLogLevel, int eErrorCode);
	
	/**
	 * <p>private native int hpSetRoadRatio (double dRatioX, double dRatioY);
	 * <p>
	 * 
	 * <p>Setting the road ratio
	 * <p>
	 */
	private native int hpSetRoadRatio (double dRatioX, double dRatioY);
	
	/**
	 * <p>private native int hpSetCustomChargingStation (Object ptChargingStations, int iStationsNum);
	 * <p>
	 * 
	 * <p>Setting self-customized parameters for charging stations
	 * <p>
	 */
	private native int hpSetCustomChargingStation (Object ptChargingStations, int iStationsNum);
	
	/**
	 * <p>private native int hpGetPassedCSInfo (Object ptCsrpItem, Object ptLongResult);
	 * <p>
	 * 
	 * <p>Obtaining the passing road points
	 * <p>
	 */
	private native int hpGetPassedCSInfo (Object ptCsrpItem, Object ptLongResult);
	
	/**
	 * <p>private native int hpSetFilePathName (String szFileName);
	 * <p>
	 * 
	 * <p>Setting the fault event file name
	 * <p>
	 */
	private native int hpSetFilePathName (String szFileName);
	
	/**
	 * class HPCsrpLogLevel
	 * 
	 * <p>CSRP log data volume identifier
	 * <p> 
	 */
	public final class HPCsrpLogLevel
	{
		/**
		 * eCSRP_LOG_SIMPLE = 0
		 * 
		 * Simplified version
		 */
		public static final int eCSRP_LOG_SIMPLE = 0;
		
		/**
		 * eCSRP_LOG_DETAIL = 1,
		 * 
		 * Detailed version
		 */
		public static final int eCSRP_LOG_DETAIL = 1;
	};
	
	/**
	 * public int setParams (HPCsrpParamsSetting ptCSRPParamsSetting);
	 * 
	 * <p>Setting the parameters of CSRP module
	 * <p>
	 * 
	 * @param ptCSRPParamsSetting [in] initial parameters, which will be set based on specific HPCsrpParamsSetting rules
	 * 
	 * @return ERROR
	 */
	public int setParams (HPCsrpParamsSetting ptCSRPParamsSetting) {
		// The settings object goes to native code as a plain Object, with no check here. The
		// int-typed source and standard constants are stored in long fields.
		return hpSetParams(ptCSRPParamsSetting);
	}

	/**
	 * public int setLogFunc (int eCsrpLogLevel, int eErrorCode);
	 * 
	 * <p>Setting the log mode of CSRP module
	 * <p>
	 * 
	 * @param eCsrpLogLevel [in] 0: Simplified version, 1: detailed version
	 * 
	 * @param eErrorCode [in] Error code offset
	 *   
	 * @return ERROR
	 */
	public int setLogFunc (int eCsrpLogLevel,int eErrorCode) {
		// eCsrpLogLevel takes the HPCsrpLogLevel values, 0 or 1. Nothing here rejects other
		// values.
		return hpSetLogFunc( eCsrpLogLevel,eErrorCode);
	}
	
	/**
	 * <p>public int setRoadRatio(double dRatioX,double dRatioY)
	 * <p>
	 * 
	 * <p>Setting the road ratio
	 * <p>
	 * 
	 * @param dRatioX [in] Ligheway ratio
	 * 
	 * @param dRatioY [in] National highway ratio
	 * 
	 * @return ERROR
	 */
	public int setRoadRatio (double dRatioX,double dRatioY) {
		// Both ratios reach native code unchanged. Negative or NaN values are not filtered here.
		return hpSetRoadRatio(dRatioX,dRatioY);
	}
	
	/**
	 * <p>public int setCustomChargingStation(HPChargingStation[] ptChargingStations,int iStationsNum)
	 * <p>
	 * 
	 * <p>Setting self-customized parameters for charging stations
	 * <p>
	 * 
	 * @param ptChargingStations [in] Charging station
	 * 
	 * @param iStationsNum [in] Charging station numbers
	 * 
	 * @return ERROR
	 */
	public int setCustomChargingStation (HPChargingStation[] ptChargingStations,int iStationsNum) {
		// The station count travels separately from the array. Nothing here keeps iStationsNum
		// equal to ptChargingStations.length.
		return hpSetCustomChargingStation(ptChargingStations,iStationsNum);
	}
	
	/**
	 * <p>public int getPassedCSInfo(HPCsrpItem[] ptCsrpItem,HPDefine.HPLongResult unCount)
	 * <p>
	 * 
	 * <p>Obtaining the passing road points
	 * <p>
	 * 
	 * @param ptCsrpItem [out] HPCsrpItem array
	 * 
	 * @param unCount HPCsrpItem array number
	 * 
	 * @return ERROR
	 */
	public int getPassedCSInfo (HPCsrpItem[] ptCsrpItem,HPDefine.HPLongResult unCount) {
		// Both arguments are caller-allocated out-parameters. Each HPCsrpItem already holds an
		// HPChargingStation. PassIndex and Reserved are Java shorts, so a value above 32767 reads
		// as negative. For example, 40000 reads as -25536.
		return hpGetPassedCSInfo(ptCsrpItem,unCount);
	}
	
	/**
	 * <p>public int setFilePathName(String szFileName)
	 * <p>
	 * 
	 * <p>Setting the fault file name
	 * <p>
	 * 
	 * @param szFileName [in] Traveling data file name or the full file path
	 * 
	 * @return ERROR
	 */
	public int setFilePathName (String szFileName) {
		// The name is passed unchanged. It may be a bare file name or a full path.
		return hpSetFilePathName(szFileName);
	}
	
	/**
	 * class HPCsrpSource
	 * 
	 * <p>Data source
	 * <p>
	 */
	public final class HPCsrpSource {
		/**
		 * Each source value is a distinct single bit. If combined with |, 1 | 2 gives 3, and each
		 * source remains distinguishable.
		 */
		public static final int eCSRP_SOURCE_Collection = 1;
		/**
		 * <BaiDu map data source
		 */
		public static final int eCSRP_SOURCE_BD = 2;
		
		/**
		 * Continues the single-bit sequence 1, 2, 4, 8.
		 */
		public static final int eCSRP_SOURCE_BeiQi = 4;
		/**
		 * <Byd data source
		 */
		public static final int eCSRP_SOURCE_BYD = 8;
	};
	
	/**
	 * class HPCsrpStandard
	 * 
	 * <p>Support standard type;
	 * <p>
	 */
	public final class HPCsrpStandard {
		/**
		 * Chinese standard
		 */
		public static final int eCSRP_STANDARD_ChineseStandard = 1;
		/**
		 * Like the sources, the standards are distinct bits, so 1 | 2 gives 3.
		 */
		public static final int eCSRP_STANDARD_Tesla = 2;
	};

	/**
	 * class HPCsrpParamsSetting
	 * 
	 * <p>Setting the parameters of CSRP module information 结构体;
	 * <p>
	 */
	public static class HPCsrpParamsSetting {
		/**
		 *  <p> unsigned long ulFullMileage;    
		 *  <p>
		 *   
		 *  Setting the mileage in the power when charging the vehicle interval
		 */
		public long     ulFullMileage;
		
		/**
		 *  <p> unsigned long ulRemainMileage;  
		 *  <p>
		 *    
		 *  Setting the cruising mileage of vehicles
		 */
		public long     ulRemainMileage;
		
		/**
		 *  <p> unsigned long ulUseDataSource;  
		 *  <p>
		 *    
		 *  Setting the data source
		 */
		public long     ulUseDataSource;
		
		/**
		 *  <p> unsigned long ulSupportStandard;
		 *  <p>
		 *    
		 *  Setting the type of the interface for supporting charging
		 */
		public long     ulSupportStandard;
		
		/**
		 *  <p> SE_BOOL blRecall;           
		 *  <p>
		 *       
		 *  Setting plan
		 */
		public boolean    blRecall;
	};
	
	
	/**
	 * class HPCsrpItem
	 * <p> 
	 * 
	 * Wash out road points and information points
	 */
	public static class HPCsrpItem {
		/**
		 *  <p> public HPChargingStation Item
		 *  <p>
		 *  
		 *  Select the charging stations
		 */
		public HPChargingStation Item = new HPChargingStation();
		/**
		 *  <p> public unsigned short PassIndex; 
		 *  <p>
		 *     
		 *  Particular place in the route charging points
		 */
		public short PassIndex;
		
		/**
		 *  <p> public unsigned short Reserved;
		 *  <p>  
		 *  Reserved for future extension, request value is 0
		 */
		public short Reserved;
	};
	
	/**
	 * class HPChargingStation
	 * 
	 * <p>Charging station information structure
	 * <p>
	 */
	public static class HPChargingStation{
		/**
		 *  <p> public int X; 
		 *  <p>
		 *     
		 *  Location abscissa
		 */
		public int X;
		
		/**
		 *  <p> public int Y; 
		 *  <p>
		 *     
		 *  Location ordinate
		 */
		public int Y;
		
		/**
		 *  <p> public int DistrictID; 
		 *  <p>
		 *     
		 *  Stations City ID code
		 */
		public int DistrictID;
		
		/**
		 *  <p> public long ID;
		 *  <p>  
		 *  Station ID code
		 */
		public long ID;
		
		/**
		 *  <p> public int DetailPos; 
		 *  <p>
		 *     
		 *  Stations located on the way to information (the point on the line,>=0, if <0 the data is INVALIDE)
		 */
		public int DetailPos;
		
		/**
		 *  <p> public long Source; 
		 *  <p>
		 *     
		 *  Data source (1:Collection or 2:Baidu)
		 */
		public long Source;
		
		/**
		 *  <p> public long SupportStandard;
		 *  <p>  
		 *  Type of charging interface (1: Chinese standard, 2: Tesla)
		 */
		public long SupportStandard;
		
		/**
		 *  <p> public short FastCharge; 
		 *  <p>
		 *     
		 *  Fast charging interface quantity
		 */
		public short FastCharge;
		
		/**
		 *  <p> public short SlowCharge;
		 *  <p>  
		 *  Slow charging interface quantity
		 */
		public short SlowCharge;
		
		/**
		 *  <p> public String Name;
		 *  <p>  
		 *  Name
		 */
		public String Name;
		
		/**
		 *  <p> public String ByName;
		 *  <p>  
		 *  Name of the region
		 */
		public String ByName;
		
		/**
		 *  <p> public String ServiceFee;
		 *  <p>  
		 *  Service charges
		 */
		public String ServiceFee;
		
		/**
		 *  <p> public String ChargeFee;
		 *  <p>  
		 *  Power charges
		 */
		public String ChargeFee;
		
		/**
		 *  <p> public String ParkFee;
		 *  <p>  
		 *  Parking fee
		 */
		public String ParkFee;
		
		/**
		 *  <p> public String KCode;
		 */
		public String KCode;
	
	};
}
