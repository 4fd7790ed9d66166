/*
 * Sends a touch-up event to a map widget call and expects wndProc to report it handled.
 */
package hmi.mapctrls;

import static org.junit.Assert.assertTrue;

import hmi.packages.HPWidgetEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A widget call hands the map's touches to the engine's map view. */
@RunWith(RobolectricTestRunner.class)
public class HPMapWidgetCallTest {
	@Test
	public void touchReachesTheMapView() {
		HPWidgetEvent.HPWidgetEventArgument touch = new HPWidgetEvent.HPWidgetEventArgument();
		touch.eventType = HPWidgetEvent.HPWidgetEventType.eWidgetEventType_Touch;
		touch.eventSubtype = HPWidgetEvent.HPWidgetTouchEvent.eWidgetTouchEvent_Up;
		// The type and subtype must be set first, since obtainEventArgs takes them as its
		// arguments.
		touch.obtainEventArgs(touch.eventType, touch.eventSubtype);
		assertTrue(new HPMapWidgetCall().wndProc(touch));
	}
}
