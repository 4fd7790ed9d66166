/*
 * Declares the data holders, status constants and callback interfaces for the traffic (TMC)
 * features, plus an instance API whose public methods each pass their arguments unchanged to a
 * matching private native method and return its int result. Settings travel as objects:
 * getSysSettings and getUserSettings hand a holder made by the caller to native code, and the two
 * setters pass one back while holding the HPGLRenderer.SynMapViewUpdate lock, which the getters do
 * not take. The sketch callbacks are bundled in an HPTmcSketchListener and registered through
 * setSketchApi, while the back-to-center callback travels inside HPTMCSysSettings.
 */
package hmi.packages;

public class HPTMCAPI {
	public interface HPOnTmcSketchInitializeInterface {
		/**
		 * Tmc Sketch图片推荐大小调整,返回0成功
		 */
		public int OnInitialize(int sketchWidth,int sketchHeight,int maxPoints);
	}
	/**
	 * Both points arrive typed as Object, so the concrete point class is fixed by whatever invokes
	 * this callback, not by this interface.
	 */
	public interface HPOnTmcSketchMapPoint2PixelInterface {
		/**
		 * 将地图坐标点转成屏幕坐标点，若屏幕坐标点超出屏幕范围，即取该点与屏幕中心延长线交点
		 */
		public int OnMapPoint2Pixel(Object ptLeft, Object ptRight);
	}
	
	public interface HPOnTmcSketchReverseInterface {
		/**
		 * 图片反向操作
		 */
		public int OnReverse();
	}
	/**
	 * Plain int constants rather than an enum, so any int is accepted where one is expected; the
	 * values run 0 to 4 with no gaps.
	 */
	public static final class HPTMCDataType {
		public final static int eTmcDataType_ActiveKCard=0;///激活K 卡
		public final static int eTmcDataType_Provider=1;   ///加载运营商
		public final static int eTmcDataType_QueryKCard=2; ///查询K 卡
		
		public final static int eTmcDataType_Traffic=3;
		public final static int eTmcDataType_MergeKCard=4;///名字相同,则辖区累加
	}
	/**
	 * eTmcRoadStatus_Max is one past the highest status (BadJam = 5), so it can serve as the
	 * number of statuses, for example to size a table indexed by status.
	 */
	public static final class HPTMCRoadStatus {
		public final static int eTmcRoadStatus_Uncertain=0; //不确定的
		public final static int eTmcRoadStatus_Slow=1; //缓慢
		public final static int eTmcRoadStatus_Jam=2; //拥挤
		public final static int eTmcRoadStatus_Close=3; //关闭
		public final static int eTmcRoadStatus_Clear=4; //畅通
		public final static int eTmcRoadStatus_BadJam=5; //严重拥挤
		public final static int eTmcRoadStatus_Max=6;
	}
	/**
	 * Shared id, rank and name fields; HPTMCProviderItem and HPTMCCityItem add nothing, so they
	 * differ only by type.
	 */
	public static class HPTMCProviderCityInfo {
		public long ulID;
		public long ulRank;
		public String uiName;
	}
	/**
	 * 运营商 与
	 * 城市辖区
	 */
	public static class HPTMCProviderItem extends HPTMCProviderCityInfo{
		
	}
	public static class HPTMCCityItem extends HPTMCProviderCityInfo{

	}
	/**
	 * HPTMCKCardInfo k 卡信息
	 * blWriteOff;失效,(true为无效卡;false为有效卡)
	 */
	public static class HPTMCKCardInfo {
		public long ulProviderID;
		public String usProviderName;
		public long ulCityID;
		public String uiCityName;
		/**
		 * Held as Object but always created as an HPSysTime, so the cast in getExpirationDate
		 * succeeds. There is no setter, so a caller changes the date by editing the returned
		 * object in place.
		 */
		private Object expirationDate=new HPDefine.HPSysTime();
		public boolean blWriteOff;
		public int b31RoamCount;
		public long ulUsedCount;
		public HPDefine.HPSysTime getExpirationDate(){
			return (HPDefine.HPSysTime)expirationDate;
		};
	}
	public static class HPTMCSysSettings {
		public void setIconViewType(byte t) {
			iconViewType = t;
		}
		private Object lIconScaleValueTable;//图标显示表 当前图层的比例尺值
		private Object iLineIconIntervalPx;//图标间隔
		public int b6minusTmcLevel;//偏移地图级别  实际的图标显示级别为 当前地图级别-偏移级别（防止大比例尺下显示，小比例尺隐藏）
		public int b6maxZoomLevel;//最大显示级别 在该级别以上隐藏图表
		public byte blNullState2Clear;	//0:视为不确定色；1：视为畅通色
		/**
		 * Example: hiding Slow (1) and Jam (2) means setting bits 1 and 2, which is 0b110 = 6.
		 * Each bit position matches the road status value above it.
		 */
		public short notDisplayState;	///是否显示路况状态，即哪些状态下不显示,位0：未知，位1：慢，……，位5：极度拥堵
		public byte useRoadPoint;///是否使用路点显示
		public byte iconViewType;///图标显示方式：0：菱形图标
		public byte numOfIcons;///同时显示的事件图标个数
		public boolean blSugOn;///使能使用动态策略
		public int lRoamCount;///<最大可漫游的个数
		public int lRoamHWLRRadius;///<高速公路漫游距离
		public int lRoamHWRadius;///<高速公路漫游范围
		public int lRoamNWLRRadius;///<非高速公路漫游距离
		public int lRoamNWRadius;///<非高速公路漫游范围
		private Object[] t3DIconDisType;//3D车标选择
		private Object BacktoCenterLine;
		/**
		 * Makes eight slots each for the scale table, the icon interval table and the 3D icon
		 * types, and fills the last with new objects so a fresh instance has no null icon entries.
		 * BacktoCenterLine stays null until setBacktoCenterLine is called.
		 */
		public HPTMCSysSettings(){
			lIconScaleValueTable = new int[8];
			iLineIconIntervalPx = new int[8];
			t3DIconDisType = new HPTmc3DIconDisType[8];
			for( int index = 0; index < 8; index++){
				t3DIconDisType[index] = new HPTmc3DIconDisType();
			}
		}
		
		public int[] getlIconScaleValueTable() {
			return (int[])lIconScaleValueTable;
		}
		/**
		 * Each setter stores the given array itself, not a copy, and does not check its length
		 * against the eight slots the constructor makes.
		 */
		public void setlIconScaleValueTable(int[] lIconScaleValueTable) {
			this.lIconScaleValueTable = lIconScaleValueTable;
		}
		public int[] getiLineIconIntervalPx() {
			return (int[])iLineIconIntervalPx;
		}
		public void setiLineIconIntervalPx(int[] iLineIconIntervalPx) {
			this.iLineIconIntervalPx = iLineIconIntervalPx;
		}
		public HPTmc3DIconDisType[] getT3DIconDisType() {
			return (HPTmc3DIconDisType[])t3DIconDisType;
		}
		public void setT3DIconDisType(HPTmc3DIconDisType[] t3dIconDisType) {
			t3DIconDisType = t3dIconDisType;
		}
		public HPTMCBacktoCenterLine getBacktoCenterLine() {
			return (HPTMCBacktoCenterLine)BacktoCenterLine;
		}
		public void setBacktoCenterLine(HPTMCBacktoCenterLine backtoCenterLine) {
			BacktoCenterLine = backtoCenterLine;
		}
	}
	/**
	 * The fields are public and the setters only assign, so writing a field directly has the same
	 * effect as calling its setter.
	 */
	public static class HPTMCUserSettings {
		public boolean isClosed() {
			return blClosed;
		}
		public void setClosed(boolean v) {
			blClosed = v;
		}
		public void setDisplayEIcon(boolean v) {
			blDisplayEIcon = v;
		}
		public void setBlDisplayREIcon(boolean v) {
			blDisplayREIcon = v;
		}
		public void setUpdateRoamIntervalS(short s) {
			updateRoamIntervalS = s;
		}
		public void setUpdateRouteIntervalS(short s) {
			updateRouteIntervalS = s;
		}
		public boolean blDisplay;/// 路况是否显示
		public boolean blDisplayEIcon;///是否显示事件图标
		public boolean blDisplayREIcon;///是否显示救援图标
		public boolean blIsDoubleDir;///是否显示2方向的路况
		public boolean blClosed;///道路封闭显示
		public boolean blRoutePlan;///使能算路规避
		public short updateRoamIntervalS;///间隔多长时间更新漫游状态
		public short updateRouteIntervalS;///算路更新时间，单位s
	}
	/**
	 * A lighter form of HPTMCBlockPointItem with no road name, distance, status or display point;
	 * getNearbyBlockPoint takes an array of these.
	 */
	public static class HPTMCRoamBlockPointItem  {
		public long ulAreaID; ///所在区域ID
		public long ulRoadUID; ///所在的link id
		public long ulCityID; ///所在城市的ID
		public long ulCenterX; ///该点的横坐标
		public long ulCenterY; ///该点的纵坐标
	}
	/**
	 * Passed to getBlockPointInfo. tRoadName starts as an empty string rather than null.
	 */
	public static class HPTMCBlockPointItem {
		public String tRoadName ="";     /// 道路名
		public long ulAreaID; ///所在区域ID
		public long ulCenterX; ///该点的横坐标
		public long ulCenterY; ///该点的纵坐标
		public long ulRoadUID; ///所在的link id
		public long ulCityID; ///所在城市的ID
		public int  lDistance;     /// 堵点相对车距离
		public byte blStatus; /// 关闭状态(该字段仅在获取RouteCostChange事件才有效)
		public long ulDisplayX; ///图片笔向坐标点显示的横坐标
		public long ulDisplayY; ///图片笔向坐标点显示的纵坐标
	}
	/**
	 * Result codes are four-digit strings, not ints, so compare them with equals. The 000x codes
	 * cover general account outcomes, the 100x codes ask the user for a missing provider or city,
	 * and the 200x codes report traffic file problems.
	 */
	public static final String UMS_OK="0000";///<操作成功
	public static final String UMS_ERROR="0001";///<操作失败
	public static final String UMS_PARAMETER="0002";///<参数错误
	public static final String UMS_DELINQUENTACCOUNT="0004";///<没有kcard，但是有区域，需要激活kcard
	public static final String UMS_PROVIDERORCITY="0003";///<帐单不存在运营商和辖区名(已经存在kcard,激活时先查询)
	public static final String UMS_KCARD="0005";///<用户KCARD已经存在
	public static final String UMS_NOKCARD="0006";///<省份不在KCARD列表
	public static final String UMS_PROVIDERID="1001";///<用户不存在Provider，HMI 用于询问用户输入Provider名称
	public static final String UMS_CITYID="1002";///<用户不存在CITY，HMI 用于询问用户输入City名称 
	public static final String UMS_CHECKED="2001";///<交通信息文件无效，老用户为过期
	public static final String UMS_CHECKSUM="2002";///<交通信息文件校验错误，老用户为无效
	public static final String UMS_DOWNLOAD_FAILED="2003";///<交通信息文件下载失败
	/**
	 * Flags and indices are stored as bytes; each HPTMCSysSettings holds eight of these.
	 */
	public static class HPTmc3DIconDisType {
		public byte blValid;
		public byte near2dIdx;
		public byte mid2dIdx;
		public byte far2dIdx;
	}
	/**
	 * @brief 设置不同比例尺级别下显示的图层
	 */
	public static class HPTmcDisplayConfigs {
		public int scaleValue;///**显示的比例尺**/
		public byte numOflinkType;///**线路类型个数**/
		/**
		 * The two list arrays are preallocated at 32 and 128 entries. numOflinkType and
		 * numOfLayerID are separate fields, and nothing in this class keeps them within those
		 * lengths.
		 */
		public byte[] linkTypeList = new byte[32];///**线路类型列表**/
		public short numOfLayerID;///**基础图层个数**/
		public byte[] layerIDList = new byte[128];///**图层类型 比例尺对应可显图层**/
		public short showGrade;///**该比例尺下的显示级别，包括使能不同事件图层**/
	}
	/**
	 * Keeps the three sketch callbacks in Object fields behind typed setters, so each getter's
	 * cast matches what was set; a callback that was never set reads as null. The whole listener
	 * is handed to setSketchApi.
	 */
	public static class HPTmcSketchListener {
		
		private Object mInitialize; ///SK_Tmc_Sketch_Initialize
		private Object mReverse; ///SK_Tmc_Sketch_Reverse
		private Object mMapPoint2Pixel; ///SK_Tmc_Sketch_MapPoint2Pixel
		
		public HPOnTmcSketchInitializeInterface getInitializeListener() {
			return (HPOnTmcSketchInitializeInterface)mInitialize;
		}
		public void setInitializeListener(HPOnTmcSketchInitializeInterface OnTmcSketchInitialize) {
			mInitialize = OnTmcSketchInitialize;
		}
		public HPOnTmcSketchReverseInterface getReverseListener() {
			return (HPOnTmcSketchReverseInterface)mReverse;
		}
		public void setReverseListener(HPOnTmcSketchReverseInterface OnTmcSketchReverse) {
			mReverse = OnTmcSketchReverse;
		}
		public HPOnTmcSketchMapPoint2PixelInterface getMapPoint2PixelListener() {
			return (HPOnTmcSketchMapPoint2PixelInterface)mMapPoint2Pixel;
		}
		public void setMapPoint2PixelListener(HPOnTmcSketchMapPoint2PixelInterface OnTmcSketchMapPoint2Pixel) {
			mMapPoint2Pixel = OnTmcSketchMapPoint2Pixel;
		}
	}
	/**
	 * Callback stored in HPTMCSysSettings; its single argument is typed Object.
	 */
	public interface HPTMCBacktoCenterLine {
		public int onBacktoCenterLine(Object Object);
	}
	/**
	 * Each private native below has one public wrapper that narrows the parameter types, while the
	 * natives themselves accept Object.
	 */
	private native int hpGetSysSettings(Object sysSettings);
	private native int hpSetSysSettings(Object sysSettings);
	private native int hpGetUserSettings(Object userSettings);
	private native int hpSetUserSettings(Object userSettings);
	private native int hpHittestEvent(Object point, Object[] hittestedItem, Object system);
	private native int hpGetARouteState();
	private native int hpReplayARouteState( boolean tiwtch);
	private native int hpSetSketchApi(Object sketchbuild);
	private native int hpHittestSketch(Object point, Object pt2,int Count,int zLevel, Object pMapPos);
	private native int hpGetBlockPointInfo(Object pBlockPoint);
	private native int hpUpdateNearbyBlockPoint();
	private native int hpGetNearbyBlockPoint(Object[] ppBlockPointInfo, Object pulCount);
	private native int hpGetNearbyBlockPointCount();
	private native int hpSetConfigTabel(Object pConfigs, int configsCount);
	public int getSysSettings(HPTMCSysSettings sysSettings) {
		return hpGetSysSettings(sysSettings);
	}
	public int setSysSettings(HPTMCSysSettings sysSettings) {
		// Holds the HPGLRenderer.SynMapViewUpdate lock for the duration of the native call, so it
		// waits for, and then blocks, any other code synchronized on that object. getSysSettings
		// reads without taking the lock.
		synchronized(HPGLRenderer.SynMapViewUpdate)
		{
			return hpSetSysSettings(sysSettings);
		}
	}
	public int getUserSettings(HPTMCUserSettings userSettings) {
		return hpGetUserSettings(userSettings);
	}
	public int setUserSettings(HPTMCUserSettings userSettings) {
		// Uses the same lock as setSysSettings, for the same reason.
		synchronized(HPGLRenderer.SynMapViewUpdate)
		{
			return hpSetUserSettings(userSettings);
		}
	}
	/**
	 * hittestedItem and pulCount go straight to the native call, which names its third parameter
	 * system. The caller creates the array, so its length is fixed on the Java side.
	 */
	public int hittestEvent(HPDefine.HPPoint ptPosition,  HPDefine.HPLongResult[] hittestedItem, HPDefine.HPLongResult pulCount) {
		return hpHittestEvent(ptPosition, hittestedItem, pulCount);
	}
	public int getARouteState() {
		return hpGetARouteState();
	}
	public int replayARouteState(boolean tiwtch) {
		return hpReplayARouteState(tiwtch);
	}
	public int setSketchApi(HPTmcSketchListener olklistener) {
		return hpSetSketchApi(olklistener);
	}
	public int hittestSketch(HPDefine.HPLPoint point,HPDefine.HPLPoint pt2,int Count,int zLevel,HPOALDefine.HPTmcSketchMicroPicResult pMapPos) {
		return hpHittestSketch(point,pt2,Count,zLevel, pMapPos);
	}
	public int getBlockPointInfo(HPTMCBlockPointItem pBlockPoint) {
		return hpGetBlockPointInfo(pBlockPoint);
	}
	/**
	 * The three nearby block point methods are independent native calls; this class imposes no
	 * order among updateNearbyBlockPoint, getNearbyBlockPointCount and getNearbyBlockPoint.
	 */
	public int updateNearbyBlockPoint() {
		return hpUpdateNearbyBlockPoint();
	}
	public int getNearbyBlockPoint(HPTMCRoamBlockPointItem[] ppBlockPointInfo,  HPDefine.HPLongResult pulCount) {
		return hpGetNearbyBlockPoint(ppBlockPointInfo, pulCount);
	}
	public int getNearbyBlockPointCount() {
		return hpGetNearbyBlockPointCount();
	}
	/**
	 * configsCount is passed separately from pConfigs, and nothing here ties it to
	 * pConfigs.length.
	 */
	public int setConfigTabel(HPTmcDisplayConfigs[]pConfigs ,int configsCount) {
		return hpSetConfigTabel( pConfigs, configsCount);
	}
}
