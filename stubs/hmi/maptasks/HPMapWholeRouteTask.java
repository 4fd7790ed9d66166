// Stands in for the native navigation engine's Java binding (HPMapWholeRouteTask): a queued request
// to show the whole route in a box of the given size.
package hmi.maptasks;

public class HPMapWholeRouteTask implements HPMapTask.HPMapTaskInterface {
	public int width;
	public int height;

	@Override
	public int getMapTaskType() {
		return HPMapTask.HPMapTaskType.MapTask_WholeRoute;
	}
}
