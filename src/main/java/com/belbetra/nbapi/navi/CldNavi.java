package com.belbetra.nbapi.navi;

/** Entry of the navigation API: the listener that hears the guidance events. */
public class CldNavi {

	/** Guidance events for an API user. */
	public interface ICldNaviListener {
		public void onArrivedPassPoint(int passedOrder);

		public void onArriveDestination();

		public void onGetNavigationText(String text);
	}

	private static CldNavi mInstance = null;

	private ICldNaviListener mNaviListener = null;

	public static synchronized CldNavi getInstance() {
		if (mInstance == null) {
			mInstance = new CldNavi();
		}
		return mInstance;
	}

	public ICldNaviListener getNaviListener() {
		return mNaviListener;
	}
}
