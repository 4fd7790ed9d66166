// Stands in (under Robolectric) for the native map manager behind CnvMapMgrJni: it reads the
// list of offline maps from the map data, and there is no map data here, so the list can't be had.
package com.belbetra.mapmgr;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CnvMapMgrJni.class)
public class ShadowCnvMapMgrJni {

	@Implementation
	protected int getAllMapInfo(CnvMapInfo[] maplist, JIntObject outTotalNum, boolean finished) {
		outTotalNum.setInt(0);
		return -1;
	}
}
