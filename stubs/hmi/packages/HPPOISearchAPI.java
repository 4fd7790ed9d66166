// Stands in for the native navigation engine's Java binding (HPPOISearchAPI); the engine itself is not available.
package hmi.packages;

public class HPPOISearchAPI {
	public static class HPPOIDescription {
	}

	public static class HPPOIDetail {
	}

	public static class HPPSDistrictInfo {
	}

	public interface HPPSGetNearestInfoInterface {
	}

	public static class HPPSSysSettings {
	}

	public static class HPPSTypeCodeItem {
	}

	public static class HPPSTypeInfo {
	}
}
