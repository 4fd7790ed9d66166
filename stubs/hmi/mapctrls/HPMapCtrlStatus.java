// Stands in for the native navigation engine's Java binding (HPMapCtrlStatus): the touch state of
// the map control.
package hmi.mapctrls;

import hmi.packages.HPDefine;

import java.util.ArrayList;

public class HPMapCtrlStatus {
	public boolean iIsMoving;
	public int iMovingEvent;
	public int iNoUpEvent;
	public int iCurrOfMovingStep = 2;
	public int iMaxOfMovingStep = 20;
	public int iMovingDelta;
	public short iNumOfGesturePoint;
	public int ulEventSwitch;
	public long iJumpInternalTime = 300;
	public long iChangeCursorModeTime = 1000;
	public int iPeekSleepTime = 20;
	public HPPointArray parrGesturePoint = new HPPointArray();

	public static class HPPointArray {
		private ArrayList<HPDefine.HPPoint> mPoints = new ArrayList<HPDefine.HPPoint>();

		public void clear() {
			mPoints.clear();
		}

		public HPDefine.HPPoint get(int index) {
			return index < mPoints.size() ? mPoints.get(index) : null;
		}

		public void add(int index, int x, int y) {
			HPDefine.HPPoint p = new HPDefine.HPPoint();
			p.setXY(x, y);
			mPoints.add(Math.min(index, mPoints.size()), p);
		}

		public HPDefine.HPPoint[] toArray() {
			return mPoints.toArray(new HPDefine.HPPoint[mPoints.size()]);
		}
	}
}
