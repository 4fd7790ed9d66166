// Stands in for the native navigation engine's Java binding (HPMapStepLessScaleTask): a queued
// request to scale (and rotate) the map by a pinch.
package hmi.maptasks;

public class HPMapStepLessScaleTask implements HPMapTask.HPMapTaskInterface {
	public int mBeginScale;
	public float mScale;
	public int mBeginDirection;
	public boolean bChangeDiction;

	@Override
	public int getMapTaskType() {
		return HPMapTask.HPMapTaskType.MapTask_StepLessScale;
	}

	public void setBeginScale(int beginScale) {
		mBeginScale = beginScale;
	}

	public void setCurrentScale(float scale) {
		mScale = scale;
	}

	public void setBeginDirection(int beginDirection) {
		mBeginDirection = beginDirection;
	}

	public void setChangeDiction(boolean changeDiction) {
		bChangeDiction = changeDiction;
	}
}
