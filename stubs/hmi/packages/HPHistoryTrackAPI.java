// Stands in for the native navigation engine's Java binding (HPHistoryTrackAPI); its items are kept in memory,
// so there is nothing to reload.
package hmi.packages;

public class HPHistoryTrackAPI {
	public int reload() {
		return 0;
	}
}
