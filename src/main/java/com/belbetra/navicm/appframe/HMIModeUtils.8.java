package com.belbetra.navicm.appframe;
import cnv.hf.widgets.HFModeWidget;

import hmi.facades.HWMediaPlayer;
import hmi.packages.HPDefine;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPRoutePlanAPI;

/**
 * Nested constant holders and global state holders for the HMI mode code.
 */
public class HMIModeUtils {
	
	/**
	 * These ids are close to the int limit of 2,147,483,647. For example, 2014039300 fits, but one
	 * more digit would overflow int.
	 */
	public static class HMICustomImagesID {
		public static final int		NormalCarCircleID		                	= 2014031900;
		public static final int		NormalCarIconID                        		= 2014032900;

		public static final int		BirdviewCarCircleID		               		= 2014032400;
		public static final int		BirdviewCarIconID                      		= 2014033300;

		public static final int		NORVITIAImageID								= 2014036300;
		public static final int		KFELLOWImageID								= 2014039300;

	}
	/**
	 * The values are 0, 1, 3, 4 and 5, with no 2, and NUMBER is 5 although it is listed third.
	 * Compare against these constants; do not use them as dense array indexes.
	 */
	public static class HMIInputType {
		public static final int eInputType_InputABC	         = 0;
		public static final int eInputType_Input123	         = 1;
		public static final int eInputType_NUMBER	            = 5;
		public static final int eInputType_InputStrokes      = 3;
		public static final int eInputType_InputHandWrite    = 4;
	}
	/**
	 * Action ids are unique and run without gaps from 1 to 47. A new action needs an unused value,
	 * such as 48, so that existing comparisons still hold.
	 */
	public static class HMIMODEACTIONId {
		/************************************A1*****************************************************************/
		public static final int ACTION_FROMMODE_A = 1;
		
		public static final int ACTION_FROMMODE_A_THROUGH = 2;
		public static final int ACTION_FROMMODE_A_KCODE = 3;
		public static final int ACTION_FROMMODE_A_HOTSPOT = 4;
		public static final int ACTION_FROMMODE_A_FLIP = 5;
		public static final int ACTION_FROMMODE_A_SEARCH = 6;
		public static final int ACTION_FROMMODE_A_SURROUNDING = 7;
		public static final int ACTION_FROMMODE_A_HOME = 8;
		public static final int ACTION_FROMMODE_A_COMPANY = 9;
		public static final int ACTION_FROMMODE_A_MYCOLLECT = 10;
		public static final int ACTION_FROMMODE_S1_MYCOLLECT = 11;
		public static final int ACTION_FROMMODE_S1_NAVIGATIONHISTORY = 12;
		public static final int ACTION_FROMMODE_S2_SEARCHHISTORY = 13;
		public static final int ACTION_FROMMODE_S3_DETATIL = 14;
		public static final int ACTION_FROMMODE_S4_CROSSROAD = 15;
		
		/****************************B1*****************************************************************/
		public static final int ACTION_FROMMODE_B = 16;

		public static final int ACTION_FROMMODE_B_KCODE = 17;
		public static final int ACTION_FROMMODE_B_SURROUNDING = 18;
		public static final int ACTION_FROMMODE_B_DETATILS = 19;
		public static final int ACTION_FROMMODE_B_SELECTED = 20;
		
		/****************************N1*****************************************************************/
		public static final int ACTION_FROMMODE_N13_DETATILS = 21;
		public static final int ACTION_FROMMODE_N141_DETATILS = 22;
		
		
		/*****************************S6*************************************************************************************************/
		public static final int ACTION_FROMMODE_S6 = 23;
		public static final int ACTION_FROMMODE_S6_NAVIGATION = 24;
		public static final int ACTION_FROMMODE_S6_MAP = 25;
		public static final int ACTION_FROMMODE_S6_SURRONDING = 26;
		public static final int ACTION_FROMMODE_H3_SURRONDING = 27;
		public static final int ACTION_FROMMODE_M13_DETATILS = 28;
		
		/////////////////////////M1
		public static final int ACTION_FROMMODE_M1 = 29;
		public static final int ACTION_FROMMODE_M1_MAPSELECTPOI = 30;
		public static final int ACTION_FROMMODE_M1_STARTPOI = 31;
		public static final int ACTION_FROMMODE_M1_STOPPOI = 32;
		public static final int ACTION_FROMMODE_M1_MYCOLLECT = 33;
		
		/** M2 */
		public static final int ACTION_FROMMODE_M2_ACTION = 34;
		public static final int ACTION_FROMMODE_M2_SELECT = 35;
		
		
		/** WebBrowse */
		public static final int ACTION_FROMMODE_WEBBROWSE_LOCATE = 36;
		
		public static final int ACTION_FROMMODE_T1_ROADLIST = 37;
		
		public static final int ACTION_FROMMODE_C3 = 38;
		
		public static final int ACTION_FROMMODE_QRSCAN = 39;
		public static final int ACTION_FROMMODE_A1 = 40;
		public static final int ACTION_FROMMODE_A1_CHANGESTART = 41;
		public static final int ACTION_FROMMODE_A1_DESTINATION_SELECT = 42;
		public static final int ACTION_FROMMODE_A1_THROUGH_SELECT = 43;
		public static final int ACTION_FROMMODE_A1_START_SELECT = 44;
		public static final int ACTION_FROMMODE_M1_SELECT = 45;
		public static final int ACTION_FROMMODE_M1_COLLECT_SELECT = 46;
		
		public static final int ACTION_FROMMODE_NONE_SELECT = 47;
		/**
		 * This one is mutable shared state, not a constant. Its start value 0 matches none of the
		 * ACTION_FROMMODE_* values above, which run from 1 to 47.
		 */
		public static int ACTION_CURRENT_FROMMODE = 0;
	}
	/**
	 * Each way is its own bit, so selections can be combined with OR. For example, Way1 | Way3 =
	 * 0x01 | 0x04 = 0x05. Nothing (0) means no bit is set.
	 */
	public static class HMIMenuSelection {
		public static final int eMenuSelection_Nothing             = 0x00;
		public static final int eMenuSelection_Way1                = 0x01;
		public static final int eMenuSelection_Way2                = 0x02;
		public static final int eMenuSelection_Way3                = 0x04;
		public static final int eMenuSelection_Way4                = 0x08;
	}
	public static final class HMICommLayerId
	{
		public static final int 	COMMON_LAYER_CAREMA =                    	        100220;
		public static final int 	COMMON_LAYER_GPSMSG =                    	        100218;
		public static final int 	COMMON_LAYER_RIGHTTOOL =                    	100219;
		
		public static final int 	COMMON_LAYER_KKODE = 					    	100221;
		public static final int     COMMON_LAYER_ZOOMIN =                    	    100222;
		public static final int     COMMON_LAYER_ZOOMOUT =                    	    100223;
		public static final int 	COMMON_LAYER_BACKTONAVI =                    	100224;
		public static final int 	COMMON_LAYER_BOTTOMBAR =                    	100225;

		
		public static final int 	COMMON_LAYER_POPMENU =                    		100226;
		public static final int 	COMMON_LAYER_GUIDE =                    		100227;
		public static final int 	COMMON_LAYER_GUIDE_ =                    		100228;
		public static final int 	COMMON_LAYER_GUIDE_LIST =                    	100229;
		public static final int 	COMMON_LAYER_HIGHWAY =                   		100230;
		public static final int 	COMMON_LAYER_HIGHWAY_ =                   		100231;
		 
		
		public static final int COMMON_LAYER_HALFJV =                     	100232;
		public static final int COMMON_LAYER_HALFJV_ =                     	100233;
		public static final int COMMON_LAYER_FULLJV =                     	100234;
		public static final int COMMON_LAYER_CAMERA =                     	100235;
		public static final int COMMON_LAYER_BGGRAY =                     	100236;
		
		
		public static final int COMMON_LAYER_HWSERVICE1 =                     	100237;
		public static final int COMMON_LAYER_HWSERVICE2 =                     	100238;
		public static final int COMMON_LAYER_HWSERVICE3 =                     	100239;
		
		public static final int WIDGET_ID_LAY_CTMC_SWITCH    	            =    100244;
		
		
		public static final int WIDGET_ID_LAY_CTMCWIDGET_Y					=	100240;
		public static final int WIDGET_ID_LAY_CTMCWIDGET_N			    	=	100241;
		/**
		 * HIGHWAY_N (100243) appears before HIGHWAY_Y (100242). Match by name, not by position in
		 * this list.
		 */
		public static final int WIDGET_ID_LAY_CTMCWIDGET_HIGHWAY_N			=	100243;
		public static final int WIDGET_ID_LAY_CTMCWIDGET_HIGHWAY_Y			=	100242;
	}
	/**
	 * Ids come from three ranges: 1000 to 1005, 100xxx, and ten-digit values such as 201301xxx and
	 * 2014xxxxxx. The largest, 2014122206, still fits in an int.
	 */
	public static final class HMICommCtrlId {
		public static final int COMMON_BTN_BTN_AKEYCALL =                     	1005;

		public static final int COMMON_BTN_MAPZOOMIN =                     	1000;
		public static final int COMMON_BTN_MAPZOOMout =                     	1001;
		public static final int COMMON_IMG_MAPZOOMIN =                     	1002;
		public static final int COMMON_IMG_MAPZOOMout =                     	1003;
		
		public static final int COMMON_BTN_RETURNBACK =                    	1004;
		public static final int COMMON_BTN_KCODE =                    		201301062;
		public static final int COMMON_BTN_VOICEPROMPT =                    	201301065;
		public static final int COMMON_BTN_KFRIENDS =                    	201301066;
		public static final int COMMON_BTN_SHOWJV =                    	201301003;
		
		public static final int COMMON_BTN_LOOKUP =                    	201301192;
		public static final int COMMON_BTN_CLOSE =                    	201301193;
		public static final int COMMON_BTN_COLLPASE =                    	201301177;
		public static final int COMMON_BTN_DEST =                    	201301171;
		public static final int COMMON_BTN_STARTED =                    	201301172;
		
		
		
		public static final int COMMON_BTN_NEARBYPOI =                    	201301173;
		public static final int COMMON_BTN_SHAREPOS =                    	201301174;
		public static final int COMMON_BTN_POIINFO =                    	201301176;
		public static final int COMMON_BTN_FAVORITE =                    	201301175;
		
		
		
		
		public static final int COMMON_BTN_NAVIGATION =                    201301084;
		public static final int COMMON_BTN_MENUS =                    	201301082;
		public static final int COMMON_BTN_SEARCH =                    	201301083;
		public static final int COMMON_BTN_DETAILS =                    	201301081;
		public static final int COMMON_BTN_BROKENEWS =                    	201301085;
		
		public static final int COMMON_BTN_HIDEJV =                    	201301106;
		
		
		
		
		public static final int COMMON_LBL_NEXTROAD	              = 100172;
		public static final int COMMON_LBL_REMDISTANCE           =  100173;
		public static final int COMMON_LBL_REMTIME               =  100174;
		public static final int COMMON_LBL_REMDISTANCE_           =  100175;
		public static final int COMMON_LBL_REMTIME_               =  100176;
		public static final int COMMON_LBL_TURNDISTANCE               =  100177;
		
		
		public static final int COMMON_IMG_NEXTROAD_LIST	= 100171;
		public static final int COMMON_IMG_TURNDINDICATOR	= 100170;
		
		
		public static final int COMMON_IMG_JVDIRECITON= 100298;
		public static final int COMMON_LBL_JVNEXTROAD= 100295;
		public static final int COMMON_LBL_JVREMAINDISTANCE= 100296;
		public static final int COMMON_LBL_JVREMAINTIME= 100297;
		
		
		public static final int COMMON_PGB_JVPROGRESS =                     100294;
		public static final int COMMON_PGB_CAMERA =                     100203;
		
		
		
		public static final int COMMON_IMG_BATTERY =                    	201301021;
		public static final int COMMON_IMG_NEWMESSAGE =                    	201301022;
		public static final int COMMON_IMG_DISPLAYTIME =                    201301023;
		public static final int COMMON_IMG_LOGIN =                    		201301024;
		public static final int COMMON_IMG_SIGNAL =                    		201301025;

		public static final int COMMON_IMG_SCALE =                    		201301061;
		public static final int COMMON_IMG_CAMERA =                    		100202;
		public static final int COMMON_IMG_CAMERA_BG =                    	100204;

		/**
		 * COMMON_IMG_COMPASS (100220) and COMMON_IMG_GPSSIGNAL (100221) hold the same numbers as
		 * HMICommLayerId.COMMON_LAYER_CAREMA and COMMON_LAYER_KKODE. A switch that mixes ids from
		 * both classes cannot list both of a pair.
		 */
		public static final int COMMON_IMG_COMPASS =                    	100220;

		public static final int COMMON_IMG_GPSSIGNAL =                    	100221;

		public static final int COMMON_IMG_MAPVIEW =                    	100000;

		public static final int COMMON_LBL_CAPTION =                    	201301190;
		public static final int COMMON_LBL_CONTENT =                    	201301191;
		
		
		public static final int COMMON_IMG_BGHALFJV =                    	201301101;
		public static final int COMMON_IMG_HALFJV =                    		201301102;
		
		
		
		   
        
        public static final int   COMMON_IMG_JV_BG              = 100290;
        public static final int   COMMON_IMG_A4_JV_BG              = 100291;

		public static final int COMMON_IMG_BGGRAY =                    		201301161;

		public static final int COMMON_IMG_INGUIDANCE =                    	201301166;

		public static final int COMMON_IMG_SERVICEAREA_TWO =                    	2014030313;
		public static final int COMMON_IMG_SERVICEAREA_THREE_1 =                    	2014030314;
		public static final int COMMON_IMG_SERVICEAREA_THREE_2 =                    	2014030315;
		public static final int COMMON_IMG_SERVICEAREA_THREE_BG =                    2014030316;
		public static final int COMMON_IMG_SERVICEAREA_TWO_BG =                    2014030317;
		public static final int COMMON_IMG_SERVICEAREA_ONE_BG =                    2014030318;
		
		public static final int COMMON_LBL_SERVICEAREA_TWO_1 =                    	2014030303;
		public static final int COMMON_LBL_SERVICEAREA_TWO_1_D =                    	2014030304;
		public static final int COMMON_LBL_SERVICEAREA_TWO_2 =                    	2014030305;
		public static final int COMMON_LBL_SERVICEAREA_TWO_2_D =                    		2014030306;
		public static final int COMMON_LBL_SERVICEAREA_THREE_1 =                    	2014030307;
		public static final int COMMON_LBL_SERVICEAREA_THREE_1_D =                    2014030308;
		public static final int COMMON_LBL_SERVICEAREA_THREE_2 =                   	2014030309;
		public static final int COMMON_LBL_SERVICEAREA_THREE_2_D =                    2014030310;
		public static final int COMMON_LBL_SERVICEAREA_THREE_3 =                    	2014030311;
		public static final int COMMON_LBL_SERVICEAREA_THREE_3_D =                    2014030312;
		public static final int COMMON_LBL_SERVICEAREA_ONE =                    2014030301;
		public static final int COMMON_LBL_SERVICEAREA_ONE_D =                    2014030302;


		public static final int COMMON_LBL_HWFARNAME	              = 100191;
		public static final int COMMON_LBL_HWFARDIS	              = 100192;
		public static final int COMMON_LBL_HWNEARNAME	              = 100195;
		public static final int COMMON_LBL_HWNEARDIS	              = 100196;
		public static final int COMMON_LBL_HWMIDDLENAME	              = 100193;
		public static final int COMMON_LBL_HWMIDDLEDIS	              = 100194;
		public static final int COMMON_LBL_HWREMTIME	              = 100199;
		public static final int COMMON_LBL_HWREMDISTANCE	              = 100198;
		public static final int COMMON_IMG_BGHWNEAR	              = 100187;
		public static final int COMMON_IMG_BGHWMIDDLE	              = 100186;
		
		public static final int COMMON_IMG_BGHWFAR	              = 100185;
		public static final int COMMON_IMG_HWFARGPTYPE	              = 100188;
		public static final int COMMON_IMG_HWNEARGPTYPE	              = 100190;
		public static final int COMMON_IMG_HWMIDDLEGPTYPE	              = 100189;
		public static final int COMMON_IMG_HWFARCPPLEP	              = 100302;
		public static final int COMMON_IMG_HWMIDDLECPPLEP	              = 100301;
		public static final int COMMON_IMG_HWNEARCPPLEP	              = 100300;
		
		public static final int COMMON_IMG_HIHGWAYBGREMAINDER	              = 100180;
		public static final int COMMON_IMG_REMTIME	              = 100179;
		public static final int COMMON_IMG_REMDISTANCE	              = 100178;
		public static final int COMMON_IMG_REMTIME_	              = 100181;
		/**
		 * Shares the value 100180 with COMMON_IMG_HIHGWAYBGREMAINDER, so an id lookup cannot tell
		 * the two apart, and Java rejects both as case labels in one switch.
		 */
		public static final int COMMON_IMG_REMDISTANCE_	              = 100180;

        
        public static final int MSG_ID_SCREEN_TOUCH	              = 10010;
        
        
        public static final int WIDGET_ID_LBL_CURROADNAME        			= 10500;
        public static final int WIDGET_ID_LBL_HIDCURROADNAME        			=10501;
        
        
        
        public static final int  WIDGET_ID_BTN_CTMCWIDGET_Y_SWITCH        			= 2014122201;
        public static final int  WIDGET_ID_BTN_CTMCWIDGET_N_SWITCH        			= 2014122202;
        public static final int  WIDGET_ID_BTN_CTMCWIDGET_HIGHWAY_Y_SWITCH        	= 2014122203;
        public static final int  WIDGET_ID_BTN_CTMCWIDGET_HIGHWAY_N_SWITCH        	= 2014122204;
        public static final int  WIDGET_ID_BTN_CTMC_SWITCH        	= 2014122205;
        public static final int  WIDGET_ID_IMG_CTMC_SWITCH        	= 2014122206;
        
        
	}
	/**
	 * Holds screen and navigation state on an instance, not in static fields. Most fields are
	 * public and get written directly. Only the private ones go through accessors.
	 */
	public static class HMIGlobalVars {
		private String sLicense;
		private HFModeWidget modeWidget = null;

		/**
		 * Stays null until setPassed is called.
		 */
		private HPRoutePlanAPI.HPRPPosition passed = null;
		public HPRoutePlanAPI.HPRPPosition currentRPPosition = null;
		public String currentPoiName;
		
		public String preModeName;
		/**
		 * Starts at -1, which stands for "not yet set". routeType uses the same start value.
		 */
		public int position = -1;
		
		public int selection = 0;

		public int nearByRadius = 10000;
		public int routeType = -1;
		public HPPOISearchAPI.HPPOI currentPosition = null;
		public int routePlanCondition = 1;
		private HWMediaPlayer mMediaPlayer = null;

		/**
		 * These points are created with the object, so they are not null until something replaces
		 * them.
		 */
		public HPDefine.HPWPoint nearPoint = new HPDefine.HPWPoint();
		public HPDefine.HPWPoint lastPoint = new HPDefine.HPWPoint();
		private HPDefine.HPLRect rtClient = new HPDefine.HPLRect();
		private HPDefine.HPLRect rtMaster = new HPDefine.HPLRect();
		private HPDefine.HPPoint msCenter = new HPDefine.HPPoint();
		/**
		 * Starts as an empty string, not null, so string methods can be called on it before any
		 * assignment. currentPoiName and preModeName start as null.
		 */
		public String inputString = "";
		public String fromModeName = "";
		
		
		/**
		 * Makes sure currentPosition is not null right after construction. The field is public,
		 * though, so later code can still set it to null.
		 */
		public  HMIGlobalVars() {
			currentPosition = new HPPOISearchAPI.HPPOI();
			routePlanCondition = 1;
		}
		
		public String getCurrentPoiName() {
			return currentPoiName;
		}

		public void setCurrentPoiName(String currentPoiName) {
			this.currentPoiName = currentPoiName;
		}

		public HPRoutePlanAPI.HPRPPosition getPassed() {
			return passed;
		}

		public void setPassed(HPRoutePlanAPI.HPRPPosition passed) {
			this.passed = passed;
		}

		public HFModeWidget getModeWidget() {
			return modeWidget;
		}
		public void setModeWidget(HFModeWidget mode){
			modeWidget=mode;
		}
		/**
		 * Safe to call more than once. After the first call the field is null, so release() is not
		 * called again. The next getMediaPlayer() builds a new player.
		 */
		public void unInitWaveLoader() {
			if(mMediaPlayer != null){
				mMediaPlayer.release();
			}
			mMediaPlayer = null;
		}
		
		public void release() {

		}
		
		public String getLicense() {
			return sLicense;
		}

		public void setLicense(String license) {
			sLicense = license;
		}
		
		/**
		 * Returns the stored rectangle itself, not a copy, so a caller that edits it changes the
		 * held state. getMaster and getCenter behave the same way.
		 */
		public HPDefine.HPLRect getClient(){
			return rtClient;
		}
		
		/**
		 * Keeps the caller's reference. Later edits to that object show through getClient, and
		 * passing null makes getClient return null.
		 */
		public void setClient(HPDefine.HPLRect client){
			rtClient = client;
		}
		
		public HPDefine.HPLRect getMaster(){
			return rtMaster;
		}
		
		public void setMaster(HPDefine.HPLRect master){
			rtMaster = master;
		}
		
		public HPDefine.HPPoint getCenter(){
			return msCenter;
		}
		
		public void setCenter(HPDefine.HPPoint center){
			msCenter = center;
		}
		
		/** Creates the media player lazily on first use. */
		public HWMediaPlayer getMediaPlayer(){
			// Also rebuilds the player after unInitWaveLoader(), so callers must not keep an old
			// reference past that call.
			if (mMediaPlayer == null) {
				mMediaPlayer = new HWMediaPlayer();
			}
			return mMediaPlayer;
		}
		
	}

    /**
     * The numbers do not follow the name suffixes: A7 is 0x004 and A4 is 0x005. Look ids up
     * through these names, never by the digit in the name.
     */
    public static final class HMICommModeId {
		public static final int COMMON_MODE_ID_A1 = 0x000;
		public static final int COMMON_MODE_ID_B1 = 0x001;
		public static final int COMMON_MODE_ID_A2 = 0x002;
		public static final int COMMON_MODE_ID_A3 = 0x003;
		public static final int COMMON_MODE_ID_A7 = 0x004;
		public static final int COMMON_MODE_ID_A4 = 0x005;
	}
}
