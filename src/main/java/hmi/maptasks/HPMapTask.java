package hmi.maptasks;

import hmi.mapctrls.HPMapAPI;
import hmi.mapctrls.HPMapProjection;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPValidator;

/**
 * <p>
 * class HPMapTask
 * <p>
 * 
 * Map task manager class
 */
public class HPMapTask {
	/**
	 * <p>
	 * interface HPMapTaskInterface
	 * <p>
	 * 
	 * <p>
	 * Map task interface.
	 * <p>
	 * 
	 */
	public interface HPMapTaskInterface {
		/**
		 * <p>
		 * public int getMapTaskType();
		 * <p>
		 * 
		 * <p>
		 * Map task user interface.
		 * <p>
		 * 
		 * </p>
		 */
		public int getMapTaskType();

	};

	/**
	 * <p>
	 * final class HPMapTaskType
	 * <p>
	 * 
	 * Used to store mapping taskType parameter
	 */
	public final class HPMapTaskType {
		/**
		 * These are the values getMapTaskType returns. doMapTask dispatches on them, and a type
		 * with no case there, such as MapTask_None, is taken off the queue and otherwise ignored.
		 */
		public static final int MapTask_None = 0;
		public static final int MapTask_SetCenter = 1;
		public static final int MapTask_StepLessScale = 2;
		public static final int MapTask_ZoomInorOut = 3;
		public static final int MapTask_WholeRoute = 4;
	};

	/**
	 * <p>
	 * public static void doMapTask(HPMapView pMapView, HPMapProjection
	 * pMapProjection);
	 * <p>
	 * 
	 * <p>
	 * Map tasks
	 * <p>
	 * 
	 * @param pMapView
	 *            Map View to Handle
	 * @param pMapProjection
	 *            HPMapProjection interface
	 */
	public static void doMapTask(HPMapView pMapView, HPMapProjection pMapProjection) {
		// At most one task is handled per call, and it is removed from the queue here. An empty
		// queue gives null, so the call does nothing.
		HPMapTaskInterface pTask = HPMapTaskQueue.getMapTask();
		if (pTask != null) {
			int TaskType = pTask.getMapTaskType();

			switch (TaskType) {
				case HPMapTaskType.MapTask_SetCenter: {

					// The cast assumes that every task reporting MapTask_SetCenter is an
					// HPMapSetCenterTask. Any other class throws ClassCastException.
					HPMapSetCenterTask pSetCenterTask = (HPMapSetCenterTask) pTask;
					/**
					 * <p>
					 * If only have world point, only set center will be
					 * called.
					 * <p>
					 * 
					 */
					if (pSetCenterTask.winPoint == null
							&& pSetCenterTask.worldPoint != null
							&& HPValidator
									.validateWorldPoint(pSetCenterTask.worldPoint)) {
						pMapView.innerSetCenter(pSetCenterTask.cursorMode,
								pSetCenterTask.worldPoint);
					}

					/**
					 * <p>
					 * Only screeen point is not null, world point is null
					 * <p>
					 * 
					 * <p>
					 * we can move center to the window point.
					 * <p>
					 * 
					 */
					if (pSetCenterTask.winPoint != null
							&& pSetCenterTask.worldPoint == null) {
						// This world point is computed only to validate the target. The move
						// itself still uses the window point.
						HPDefine.HPWPoint pWorldPoint = new HPDefine.HPWPoint();
						pMapProjection.winToWorld(
								pSetCenterTask.winPoint, pWorldPoint);
						// View type 1 skips validation, so the move always happens in that mode.
						if (HPMapView.mMapViewType == 1
								|| HPValidator
										.validateWorldPoint(pWorldPoint)) {
							pMapView.innerMoveTo(pSetCenterTask.winPoint);
						}
					}

					/**
					 * <p>
					 * If both point are not null, we think center lock case will
					 * work in this case.
					 * <p>
					 * 
					 * <p>
					 * 1. Get the offsetXY from world point to window point,
					 * then they will be used to move center to the center
					 * window point in center lock case.
					 * <p>
					 * 
					 * <p>
					 * 2. If center point in center lock case is from the outer,
					 * we can't NOT move center. The solution is rebuild the
					 * center point by real position.
					 * <p>
					 * 
					 */
					if (pSetCenterTask.winPoint != null
							&& pSetCenterTask.worldPoint != null) {
						HPDefine.HPWPoint newPoint = new HPDefine.HPWPoint();
						HPDefine.HPPoint screenPoint = new HPDefine.HPPoint();

						if (HPMapView.mMapViewType == 0) {
							// The short-circuit || makes the conversions inside this test side
							// effects. worldPoint is rebuilt from winPoint2 only when it is not
							// strictly positive. screenWinCenter is rebuilt from screenWorldCenter
							// only when a coordinate is negative. The branch runs only if every
							// conversion that ran returned 0.
							if ((pSetCenterTask.winPoint2 == null
									|| (pSetCenterTask.worldPoint.x > 0
									&& pSetCenterTask.worldPoint.y > 0) || (pMapProjection
									.winToWorld(pSetCenterTask.winPoint2,
											pSetCenterTask.worldPoint) == 0))
									&& (pSetCenterTask.screenWorldCenter == null
											|| (pSetCenterTask.screenWinCenter.x >= 0 && pSetCenterTask.screenWinCenter.y >= 0) || (pMapProjection
											.worldToWin(pSetCenterTask.screenWorldCenter,
													pSetCenterTask.screenWinCenter) == 0))
									&& (pMapProjection.winToWorld(
											pSetCenterTask.winPoint, newPoint) == 0)) {
								// The offset keeps the world point at the same screen spot. For
								// example, if winPoint maps to (1000, 2000) and worldPoint is
								// (900, 1950), the offset is (100, 50). If screenWinCenter maps to
								// (5000, 6000), the new center is (4900, 5950).
								long xOffset = newPoint.x
										- pSetCenterTask.worldPoint.x;
								long yOffset = newPoint.y
										- pSetCenterTask.worldPoint.y;

								// newPoint is reused here. Its earlier value is already folded
								// into xOffset and yOffset.
								pMapProjection.winToWorld(pSetCenterTask.screenWinCenter, newPoint);
								newPoint.x -= xOffset;
								newPoint.y -= yOffset;

								if (HPValidator.validateWorldPoint(newPoint)) {
									pMapView.innerSetCenter(
											pSetCenterTask.cursorMode, newPoint);
								}
							}
						} else {
							// In view type 1, winPoint is an offset from the screen center. A
							// center of (400, 240) and a winPoint of (10, -20) give (410, 220).
							if (HPMapView.mMapViewType == 1) {
								HPMapAPI.HPMapScreenSettings mapScreenSettings = new HPMapAPI.HPMapScreenSettings();
								pMapView.getScreenSettingsPtr(mapScreenSettings);
								screenPoint.setXY(mapScreenSettings.getMsCenter().x + pSetCenterTask.winPoint.x,
										mapScreenSettings.getMsCenter().y + pSetCenterTask.winPoint.y);
							}

							if (HPMapView.mMapViewType == 1
									|| HPValidator
									.validateWorldPoint(newPoint)) {
								pMapView.innerMoveTo(screenPoint);
							}
						}
					}

				}
					break;
				case HPMapTaskType.MapTask_StepLessScale: {
					HPMapStepLessScaleTask pScaleTask = (HPMapStepLessScaleTask) pTask;
					int minScale = pMapView.getScaleValue(0);
					int maxScale = pMapView.getScaleValue(pMapView.getMaxScaleIndex());

					// Both bounds are exclusive. A scale equal to the smallest or the largest
					// scale value is not applied.
					if (pScaleTask.mBeginScale > minScale
							&& pScaleTask.mBeginScale < maxScale) {
						pMapView.steplessScale(pScaleTask.mBeginScale);
					}
					// Rotation runs after scaling and is independent of it. Magnitudes below 1,
					// including 0, are ignored.
					if (pScaleTask.bChangeDiction
							&& (Math.abs(pScaleTask.mBeginDirection) >= 1)) {
						/**
						 * <p>
						 * rotate
						 * <p>
						 * 
						 */
						pMapView.innerRotate(pScaleTask.mBeginDirection);
					}
				}
					break;
				case HPMapTaskType.MapTask_WholeRoute: {
					HPMapWholeRouteTask pWholeRouteTask = (HPMapWholeRouteTask) pTask;

					/**
					 * <p>
					 * whole route
					 * <p>
					 * 
					 */
					pMapView.innerShowWholeRoute(pWholeRouteTask.width,
							pWholeRouteTask.height);
				}
					break;
				default:
					break;
			}
			// The warper is updated only while tasks remain after this one was taken. Handling the
			// last queued task triggers no update.
			if (HPMapTaskQueue.getTaskCount() > 0
					&& pMapView.getMapWarper() != null) {
				pMapView.getMapWarper().update(true);
			}
		}
	}

}
