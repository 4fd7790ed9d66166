// Stands in for the native navigation engine's Java binding (HPValidator); the native engine itself
// is not available.
package hmi.packages;

public class HPValidator {
	/** A world point is valid when both coordinates are positive. */
	public static boolean validateWorldPoint(HPDefine.HPWPoint point) {
		return point != null && point.x > 0 && point.y > 0;
	}
}
