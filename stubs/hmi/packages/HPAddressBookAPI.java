// Stands in for the native navigation engine's Java binding (HPAddressBookAPI); the engine itself is not available.
package hmi.packages;

public class HPAddressBookAPI {
	public static class HPAddressBookItem {
	}
}
