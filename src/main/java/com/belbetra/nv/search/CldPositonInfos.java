/*
 * Subclasses the search library's reverse-geocoding class and adapts its callback. The caller's
 * listener is wrapped in the parent's listener type, and each result is copied into this package's
 * PositionInfor. The copy is then passed on with its isFinished flag unchanged.
 */
package com.belbetra.nv.search;

import hmi.packages.HPDefine;

/**
 * POI逆向编码：由 mapapi 的逆编码完成，结果以 {@link com.belbetra.nv.search.PositionInfor} 回调
 */
public class CldPositonInfos extends com.belbetra.mapapi.search.poi.CldPositonInfos {

	public CldPositonInfos(PositionType type, HPDefine.HPWPoint point, boolean isMulti, final PisitionListener listener) {
		super(type, point, isMulti, new PositionListener() {

			@Override
			public void onPositionCallBack(com.belbetra.mapapi.search.poi.CldPositonInfos.PositionInfor p, boolean isFinished) {
				listener.onPisitionCallBack(new com.belbetra.nv.search.PositionInfor(p), isFinished);
			}
		});
	}

	/**
	 * 逆编码结果回调
	 */
	public interface PisitionListener {
		void onPisitionCallBack(com.belbetra.nv.search.PositionInfor mPositionInfor, boolean isFinished);
	}
}
