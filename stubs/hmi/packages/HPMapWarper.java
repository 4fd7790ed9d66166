// Stands in for the native navigation engine's Java binding (HPMapWarper): the map surface as the
// widgets see it; the native engine itself is not available.
package hmi.packages;

import hmi.mapctrls.HPMapControl;
import hmi.mapctrls.HPMapProjection;
import hmi.mapctrls.HPMapView;

public interface HPMapWarper {
	int getDrawingMode();

	HPMapView getMapView();

	HPMapProjection getMapProjection();

	HPMapControl getMapControl();

	HPMapBuffer getMapBuffer();

	void setMapBuffer(HPMapBuffer buffer);

	void update(boolean isUpdateMap);

	void clearUpdateEvent();

	void bindMapView();

	void destroyThread();

	boolean isDisableEvents();

	void setIsDisableEvents(boolean isDisableEvents);

	void onResume();

	void onPause();
}
