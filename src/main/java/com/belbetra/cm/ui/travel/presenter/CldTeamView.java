/*
 * Base callbacks a team screen implements for progress messages, destination reselection and POI
 * detail results.
 */
package com.belbetra.cm.ui.travel.presenter;

import com.belbetra.mapapi.search.app.model.CldSearchSpec;

public interface CldTeamView {
	void showProgress(String msg);
	void reSelectDes(float x,float y,String value1, String value2);
	void getPoiDetail(CldSearchSpec.CldPoiInfo info);
}
