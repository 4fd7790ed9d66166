// Stands in for the native navigation engine's Java binding (HPGLAPI, the OpenGL map renderer's
// settings); it keeps the overpass settings and draws nothing.
package hmi.packages;

public class HPGLAPI {
	public static class HPGLControlParams {
		public HPOSALDefine.CNV_GL_NODISLAYERID noDisLayer = new HPOSALDefine.CNV_GL_NODISLAYERID();
		public float fSugWidthRate;
		public byte ucLandmarkAlpha;
		public HPOSALDefine.CNV_GL_BUILDINGPOLYGON_COLOR tBPColor;

		public HPOSALDefine.CNV_GL_NODISLAYERID getNoDisLayer() {
			return noDisLayer;
		}

		public void setSugWidthRate(float v) {
			fSugWidthRate = v;
		}

		public void setLandmarkAlpha(byte v) {
			ucLandmarkAlpha = v;
		}

		public void settBPColor(HPOSALDefine.CNV_GL_BUILDINGPOLYGON_COLOR v) {
			tBPColor = v;
		}
	}

	/** Settings of the overpass junction view along the suggested route. */
	public static class HPGlSugRouteOverPassJVParams {
		public String sDataVersion;
		public boolean blHide;
		public short[] lookDownAngle;

		public void setLookDownAngle(short[] v) {
			lookDownAngle = v;
		}
	}

	private final HPGlSugRouteOverPassJVParams mOverPassJVParams = new HPGlSugRouteOverPassJVParams();

	public int setContrlParam(HPGLControlParams params, long mask) {
		return 0;
	}

	public int getSugRouteOverpassJVParams(HPGlSugRouteOverPassJVParams params) {
		HPStructs.copy(mOverPassJVParams, params);
		return 0;
	}

	public int setSugRouteOverpassJVParams(HPGlSugRouteOverPassJVParams params) {
		HPStructs.copy(params, mOverPassJVParams);
		return 0;
	}

	public int clearTextures() {
		return 0;
	}
}
