// Stands in for the native navigation engine's Java binding (HPOffenUsedAPI); the engine itself is not available.
package hmi.packages;

public class HPOffenUsedAPI {
	public static class HPOffenUsedItem {
	}
}
