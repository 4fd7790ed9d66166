// Stands in for the native navigation engine's Java binding (HPMapSetCenterTask): a queued request
// to move the map centre.
package hmi.maptasks;

import hmi.packages.HPDefine;

public class HPMapSetCenterTask implements HPMapTask.HPMapTaskInterface {
	public int cursorMode;
	public HPDefine.HPPoint winPoint;
	public HPDefine.HPPoint winPoint2;
	public HPDefine.HPWPoint worldPoint;
	public HPDefine.HPPoint screenWinCenter;
	public HPDefine.HPWPoint screenWorldCenter;

	@Override
	public int getMapTaskType() {
		return HPMapTask.HPMapTaskType.MapTask_SetCenter;
	}

	public void setCursorMode(int cursorMode) {
		this.cursorMode = cursorMode;
	}

	public void setWinPoint(HPDefine.HPPoint winPoint) {
		this.winPoint = winPoint;
	}

	public void setWorlePoint(HPDefine.HPWPoint worldPoint) {
		this.worldPoint = worldPoint;
	}

	public void setScreenWinCenter(HPDefine.HPPoint screenWinCenter) {
		this.screenWinCenter = screenWinCenter;
	}
}
