// Stands in for the native navigation engine's Java binding (HPOSALDefine): shared structures and
// constants of the engine's OS layer.
package hmi.packages;

public class HPOSALDefine {
	public static class CNV_GL_COLOR {
		public byte alpha;
		public byte red;
		public byte green;
		public byte blue;
	}

	public static class CNV_GL_BUILDINGPOLYGON_COLOR {
		public CNV_GL_COLOR roof;
		public CNV_GL_COLOR wallLight;
		public CNV_GL_COLOR wallDark;

		public void setRoof(CNV_GL_COLOR v) {
			roof = v;
		}

		public void setWallLight(CNV_GL_COLOR v) {
			wallLight = v;
		}

		public void setWallDark(CNV_GL_COLOR v) {
			wallDark = v;
		}
	}

	/** Layers the renderer leaves out. */
	public static class CNV_GL_NODISLAYERID {
		public short numOfLayerId;
		public int[] layerId = new int[32];

		public int[] getLayerId() {
			return layerId;
		}
	}

	/** Settings of the road names drawn upright in 3D view. */
	public static class CNV_TILE_3DROADNAMEPARAMS {
		public boolean blOn;
		public boolean blCurrentRoadName;
		public int exPointOfHori;
		public int exPointOfVeri;
		public int farZoomIn;
		public int nearZoomOut;
		public HPDefine.HPLRect tScreenRect = new HPDefine.HPLRect();
		public Object rename;

		public HPDefine.HPLRect gettScreenRect() {
			return tScreenRect;
		}

		/** The application's listener that may rename a road before it is drawn. */
		public void setRename(Object listener) {
			rename = listener;
		}
	}

	/** Road kinds a route may avoid. */
	public static class HPHmiForbidCondition {
		public static final int HAF_TOLLWAY = 1;
	}

	public static class HPManifestInfo {
		public String strMapVersion2;
		public String strISBN;
		public String strCheckVersion;
		public String strProduction;
		public String strPublish;

		public String getMapVersion2() {
			return strMapVersion2;
		}

		public String getISBN() {
			return strISBN;
		}

		public String getCheckVersion() {
			return strCheckVersion;
		}

		public String getProduction() {
			return strProduction;
		}

		public String getPublish() {
			return strPublish;
		}
	}

	public static class HPRoadInfo {
		public String Name;
	}

	public static class HPTruckSetting {
		public short iAxleLoad;
		public short iWeight;
		public short iWidth;
		public short iHeight;
		public int ulVehicleType;
		public short uiLicenseNumberType;
		public String LicenseNumber;

		public short getWeight() {
			return iWeight;
		}

		public void setWeight(short v) {
			iWeight = v;
		}

		public short getLicenseNumberType() {
			return uiLicenseNumberType;
		}
	}

	/** A camera ahead on the route. */
	public static class NaviCamera {
		public int TypeCode;
		public int X;
		public int Y;
		public int Z;
		public int SpeedLimit;
		public int Direction;
		public int Distance;
		public String RoadName;
	}

	/** The traffic state of a stretch of the route. */
	public static class NaviMdRPRoadTmcStateItem {
		public int len;
		public int status;
		public int connectedNext;
	}

	public static class HPNaviDisturBroad {
	}

	public static class HPNaviDisturBroads {
	}

	public static class HPLocLastLocParam {
	}

	public enum HPOSALWaveId {
		WAVE_ID_MISC_DING
	}
}
