// Stands in for the native navigation engine's Java binding (HPHistoryPositionAPI); the engine itself is not available.
package hmi.packages;

public class HPHistoryPositionAPI {
	public static class HPHistoryPositionItem {
	}
}
