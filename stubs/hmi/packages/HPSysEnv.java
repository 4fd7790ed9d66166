// Stands in for the native navigation engine's Java binding (HPSysEnv): holds one instance of each
// engine API; the native engine itself is not available.
package hmi.packages;

import hmi.facades.HWPicresAPI;
import hmi.mapctrls.HPGlobalVars;
import hmi.mapctrls.HPMapView;

public class HPSysEnv {
	private HPMapView mMapView;
	private HPGlobalVars mGlobalVars;
	private HPPOISearchAPI mPOISearchAPI;
	private HPCommonAPI mCommonAPI;
	private HPRoutePlanAPI mRoutePlanAPI;
	private HPAddressBookAPI mAddrBookAPI;
	private HPGuidanceAPI mGuidanceAPI;
	private HPLocAPI mLocAPI;
	private HPVoiceAPI mVoiceAPI;
	private HPMathAPI mMathAPI;
	private HPGraphicAPI mGraphicAPI;
	private HPHistoryPositionAPI mHistoryPositionAPI;
	private HPOSEXAPI mOSEXAPI;
	private HPEmuAPI mEmuAPI;
	private HPTMCAPI mTMCAPI;
	private HPItineraryAPI mItineraryAPI;
	private HPOffenUsedAPI mOffenUsedAPI;
	private HPRestrictAPI mRestrictAPI;
	private HPGLAPI mGLAPI;
	private HPShareMapAPI mShareMapAPI;
	private HPCharactPoiAPI mCharactPoiAPI;
	private HPParamsAPI mParamsAPI;
	private HPHistoryTrackAPI mHistoryTrackAPI;
	private HPCustomCameraAPI mCustomCameraAPI;
	private HPSubscribeAPI mSubscribeAPI;
	private HWPicresAPI mPicresAPI;
	private Object mDrawableLauncher;
	private Object mHmiGvp;
	private HPMapBuffer mMapBuffer;
	private int mDrawingMode;

	public HPSysEnv() {
		mMapView = new HPMapView(this);
		mGlobalVars = new HPGlobalVars(this);
		mPOISearchAPI = new HPPOISearchAPI(this);
		mCommonAPI = new HPCommonAPI();
		mRoutePlanAPI = new HPRoutePlanAPI(this);
		mAddrBookAPI = new HPAddressBookAPI();
		mGuidanceAPI = new HPGuidanceAPI(this);
		mLocAPI = new HPLocAPI();
		mVoiceAPI = new HPVoiceAPI();
		mMathAPI = new HPMathAPI();
		mGraphicAPI = new HPGraphicAPI();
		mHistoryPositionAPI = new HPHistoryPositionAPI();
		mOSEXAPI = new HPOSEXAPI();
		mEmuAPI = new HPEmuAPI();
		mTMCAPI = new HPTMCAPI();
		mItineraryAPI = new HPItineraryAPI();
		mOffenUsedAPI = new HPOffenUsedAPI();
		mRestrictAPI = new HPRestrictAPI();
		mGLAPI = new HPGLAPI();
		mShareMapAPI = new HPShareMapAPI();
		mCharactPoiAPI = new HPCharactPoiAPI();
		mParamsAPI = new HPParamsAPI();
		mHistoryTrackAPI = new HPHistoryTrackAPI();
		mCustomCameraAPI = new HPCustomCameraAPI();
		mSubscribeAPI = new HPSubscribeAPI();
	}

	/**
	 * The engine's object table: 0 map view, 16 OS extension, 18 graphics, 22 global variables.
	 */
	public Object getObject(int index) {
		switch (index) {
		case 0:
			return mMapView;
		case 16:
			return mOSEXAPI;
		case 18:
			return mGraphicAPI;
		case 22:
			return mGlobalVars;
		default:
			return null;
		}
	}

	public void uninit() {
	}

	public HPMapView getMapView() {
		return mMapView;
	}

	public HPGlobalVars getGlobalVars() {
		return mGlobalVars;
	}

	public HPPOISearchAPI getPOISearchAPI() {
		return mPOISearchAPI;
	}

	public HPCommonAPI getCommonAPI() {
		return mCommonAPI;
	}

	public HPRoutePlanAPI getRoutePlanAPI() {
		return mRoutePlanAPI;
	}

	public HPAddressBookAPI getAddrBookAPI() {
		return mAddrBookAPI;
	}

	public HPGuidanceAPI getGuidanceAPI() {
		return mGuidanceAPI;
	}

	public HPLocAPI getLocAPI() {
		return mLocAPI;
	}

	public HPVoiceAPI getVoiceAPI() {
		return mVoiceAPI;
	}

	public HPMathAPI getMathAPI() {
		return mMathAPI;
	}

	public HPGraphicAPI getGraphicAPI() {
		return mGraphicAPI;
	}

	public HPHistoryPositionAPI getHistoryPositionAPI() {
		return mHistoryPositionAPI;
	}

	public HPOSEXAPI getOSEXAPI() {
		return mOSEXAPI;
	}

	public HPEmuAPI getEmuAPI() {
		return mEmuAPI;
	}

	public HPTMCAPI getTMCAPI() {
		return mTMCAPI;
	}

	public HPItineraryAPI getItineraryAPI() {
		return mItineraryAPI;
	}

	public HPOffenUsedAPI getOffenUsedAPI() {
		return mOffenUsedAPI;
	}

	public HPRestrictAPI getRestrictAPI() {
		return mRestrictAPI;
	}

	public HPGLAPI getGLAPI() {
		return mGLAPI;
	}

	public HPShareMapAPI getShareMapAPI() {
		return mShareMapAPI;
	}

	public HPCharactPoiAPI getCharactPoiAPI() {
		return mCharactPoiAPI;
	}

	public HPParamsAPI getParamsAPI() {
		return mParamsAPI;
	}

	public HPHistoryTrackAPI getHistoryTrackAPI() {
		return mHistoryTrackAPI;
	}

	public HPCustomCameraAPI getCustomCameraAPI() {
		return mCustomCameraAPI;
	}

	public HPSubscribeAPI getSubscribeAPI() {
		return mSubscribeAPI;
	}

	public HWPicresAPI getPicresAPI() {
		return mPicresAPI;
	}

	public void setPicresAPI(HWPicresAPI picresAPI) {
		mPicresAPI = picresAPI;
	}

	public Object getDrawableLauncher() {
		return mDrawableLauncher;
	}

	public void setDrawableLauncher(Object drawableLauncher) {
		mDrawableLauncher = drawableLauncher;
	}

	public Object getHmiGvp() {
		return mHmiGvp;
	}

	public void setHmiGvp(Object hmiGvp) {
		mHmiGvp = hmiGvp;
	}

	public int getDrawingMode() {
		return mDrawingMode;
	}

	public void setDrawingMode(int drawingMode) {
		mDrawingMode = drawingMode;
	}

	public void initMapBuffer(int width, int height, int colorDepth) {
		mMapBuffer = new HPMapBuffer(width, height, colorDepth);
	}

	public HPMapBuffer getMapBuffer() {
		return mMapBuffer;
	}
}
