// Stands in for the native navigation engine's Java binding (HPRoutePlanAPI); the engine itself is not available.
package hmi.packages;

public class HPRoutePlanAPI {
	public static class HPOnLineRouteParams {
	}

	public static class HPRPErrorInfo {
	}

	public static class HPRPHandle {
	}

	public static class HPRPLink {
	}

	public static class HPRPMTOfflineItem {
	}

	public static class HPRPPosition {
	}

	public static class HPRPRouteSchemeItem {
	}

	public static class HPRPRouteSchemePos {
	}

	public static class HPRPSegment {
	}

	public static class HPRPSuggestRestrictInfo {
	}

	public static class HPRPTodayInfo {
	}

	public static class HPRPUniRoad {
	}

	public static class HPRPVehicleSetting {
	}

	public static class HPRoadUID {
	}

	public static class HPRpAcirtRouteInfo {
	}
}
