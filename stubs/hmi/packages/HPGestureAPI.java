// Stands in for the native navigation engine's Java binding (HPGestureAPI, the gesture
// recogniser); it recognises no gesture.
package hmi.packages;

public class HPGestureAPI {
	/** Returns the gesture drawn by the points; 0 means none was recognised. */
	public int getResult(HPDefine.HPPoint[] points, int count) {
		return 0;
	}
}
