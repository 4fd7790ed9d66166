// Stands in for the native navigation engine's Java binding (HPInitAPI): the engine's start-up
// parameters and the callbacks it calls while starting.
package hmi.packages;

/**
 * Holds start-up settings as plain public fields: HPFilePath collects file paths, and HPInitParams
 * collects the engine's limits and switches, with each setter only storing its argument. The
 * screen and frame-buffer size setters cast to short, so 40000 is stored as -25536, and
 * getScreenColorDepth widens the stored char to int. The two interfaces only declare the progress
 * and task callbacks, and nothing in this class calls them.
 */
public class HPInitAPI {
	public interface HPOnInitProgressInterface {
		void OnInitProgress(int percent, Object sysEnv, Object data);
	}

	public interface HPOnInitTaskInterface {
		int OnInitTask(int task, Object sysEnv, Object data);
	}

	public static class HPFilePath {
		public String sMap;
		public String sParams;
		public String sTTS;
		public String sLocParams;
		public String sWaveTemp;
		public String sWriteMapDataDir;
		public String sCamera;

		public void setMapFilePath(String v) {
			sMap = v;
		}

		public void setParamsFilePath(String v) {
			sParams = v;
		}

		public void setTTSFilePath(String v) {
			sTTS = v;
		}

		public void setLocParamsFilePath(String v) {
			sLocParams = v;
		}

		public void setWaveTempFilePath(String v) {
			sWaveTemp = v;
		}
	}

	public static class HPInitParams {
		public short iScreenWidth;
		public short iScreenHeight;
		public short iFBWidth;
		public short iFBHeight;
		public int iMaxOfTmcSubscribes;
		public boolean blIncrementalCamera;
		public boolean blIncrementalSafety;
		public boolean blOnlineTunnelInertial;
		public boolean blOnlineLockRoad;
		public int lMapPoolSize;
		public char iScreenColorDepth;
		public char b6FBColorDepth;
		public boolean blSingleThread;
		public int ulMinOfMsg;
		public boolean blOnline;
		public int iMaxOfAddressBookItems;
		public int iMaxOfAddressBookGroups;
		public int iMaxGroupOfItem;
		public int iMaxOfShareMapItems;
		public int iMaxOfCharactPoiItems;
		public int iMaxOfColeShareMapItems;
		public int iMaxOfColeCharactPoiItems;
		public int drawTMSThreads;
		public int iMaxOfHistoryTrackItems;
		public int iMaxOfOffenUsedItems;
		public boolean blIgnore3DCityImageFile;
		public int iMaxOfHistoryPositionItems;
		public int iMaxOfCustomCameraItems;
		public boolean blMultiRoute;
		public boolean blMRDynamicMem;
		public int iMaxOfRpAvoided;
		public int iMaxOfRpJamLinks;
		public int iMaxOfRpPassed;
		public int iMaxOfRpRS;
		public int iNumOfRpRSPerPage;
		public boolean blSupportedDepth;
		public int lSizeOfDetailRouteBuff;
		public boolean blTMC;
		public boolean blKTmc;
		public boolean blKCloud;
		public boolean blAvoidCongestion;
		public String sDeviceID;
		public String sLicense;
		public char cNaviMapNumber;
		public boolean blNewVerRouteService;
		public boolean blHadVersion;
		public int eSlaveMapFBType;
		public boolean blRestrict;
		public boolean blNewRestrict;
		public boolean blConflict;

		public void setScreenWidth(int v) {
			iScreenWidth = (short) v;
		}

		public void setScreenHeight(int v) {
			iScreenHeight = (short) v;
		}

		public void setFBWidth(int v) {
			iFBWidth = (short) v;
		}

		public void setFBHeight(int v) {
			iFBHeight = (short) v;
		}

		public void setMapPoolSize(int v) {
			lMapPoolSize = v;
		}

		public void setSizeOfDetailRouteBuff(int v) {
			lSizeOfDetailRouteBuff = v;
		}

		public void setScreenColorDepth(char v) {
			iScreenColorDepth = v;
		}

		public void setFBColorDepth(char v) {
			b6FBColorDepth = v;
		}

		public void setSingleThread(boolean v) {
			blSingleThread = v;
		}

		public void setMinOfMsg(int v) {
			ulMinOfMsg = v;
		}

		public void setOnline(boolean v) {
			blOnline = v;
		}

		public void setMaxOfAddressBookItems(int v) {
			iMaxOfAddressBookItems = v;
		}

		public void setMaxOfAddressBookGroups(int v) {
			iMaxOfAddressBookGroups = v;
		}

		public void setMaxGroupOfItem(int v) {
			iMaxGroupOfItem = v;
		}

		public void setMaxOfHistoryTrackItems(int v) {
			iMaxOfHistoryTrackItems = v;
		}

		public void setMaxOfOffenUsedItems(int v) {
			iMaxOfOffenUsedItems = v;
		}

		public void setIgnore3DCityImageFile(boolean v) {
			blIgnore3DCityImageFile = v;
		}

		public void setMaxOfHistoryPositionItems(int v) {
			iMaxOfHistoryPositionItems = v;
		}

		public void setMaxOfCustomCameraItems(int v) {
			iMaxOfCustomCameraItems = v;
		}

		public void setMultiRoute(boolean v) {
			blMultiRoute = v;
		}

		public void setMRDynamicMem(boolean v) {
			blMRDynamicMem = v;
		}

		public void setMaxOfRpAvoided(int v) {
			iMaxOfRpAvoided = v;
		}

		public void setMaxOfRpJamLinks(int v) {
			iMaxOfRpJamLinks = v;
		}

		public void setMaxOfRpPassed(int v) {
			iMaxOfRpPassed = v;
		}

		public void setMaxOfRpRS(int v) {
			iMaxOfRpRS = v;
		}

		public void setNumOfRpRSPerPage(int v) {
			iNumOfRpRSPerPage = v;
		}

		public void setSupportedDepth(boolean v) {
			blSupportedDepth = v;
		}

		public void setTMC(boolean v) {
			blTMC = v;
		}

		public void setBlKTmc(boolean v) {
			blKTmc = v;
		}

		public void setBlKCloud(boolean v) {
			blKCloud = v;
		}

		public short getScreenWidth() {
			return iScreenWidth;
		}

		public short getScreenHeight() {
			return iScreenHeight;
		}

		public int getScreenColorDepth() {
			return iScreenColorDepth;
		}

		public void setDeviceID(String v) {
			sDeviceID = v;
		}

		public void setLicense(String v) {
			sLicense = v;
		}
	}
}
