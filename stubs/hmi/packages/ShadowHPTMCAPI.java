// Stands in (under Robolectric) for the native hit test of the engine's traffic-event layer
// (HPTMCAPI.hittestEvent): the map draws no traffic events, so a tap hits none.
package hmi.packages;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(HPTMCAPI.class)
public class ShadowHPTMCAPI {

	@Implementation
	protected int hpHittestEvent(Object point, Object[] hittestedItem, Object count) {
		((HPDefine.HPLongResult) count).setData(0);
		return -1;
	}
}
