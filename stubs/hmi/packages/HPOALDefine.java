// Stands in for the native navigation engine's Java binding (HPOALDefine); the native engine itself
// is not available.
package hmi.packages;

public class HPOALDefine {
	public static class HPTmcSketchMicroPicResult {
	}
}
