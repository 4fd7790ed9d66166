// Stands in for the native navigation engine's Java binding (HPParamsAPI, where the engine keeps the
// user's data files); the stand-in keeps its stores in memory, so there is no path to switch.
package hmi.packages;

public class HPParamsAPI {
	public int resetPath(String path) {
		return 0;
	}
}
