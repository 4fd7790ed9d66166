// Stands in for the native navigation engine's Java binding (HPGuidanceAPI); the engine itself is not available.
package hmi.packages;

public class HPGuidanceAPI {
	private hmi.packages.HPSysEnv mSysEnv;

	public HPGuidanceAPI(HPSysEnv sysEnv) {
		mSysEnv = sysEnv;
	}

	public static class CldPluginGuidanceBaseNode {
	}

	public static class CldPluginGuidanceGdInfo {
	}

	public static class CldPluginGuidanceItemParam {
	}

	public static class HPCurrentNarrowInfo {
	}

	public static class HPCustomRestrict {
	}

	public static class HPGDInfo {
	}

	public static class HPGDJVStatus {
	}

	public static class HPGDNTFParamsArrival {
	}

	public static class HPGDPinExInfo {
	}

	public static class HPGDPinInfo {
	}

	public static class HPGDRDInfo {
	}

	public static class HPGDVoiceSettings {
	}

	public static class HPGuidanceListener {
	}

	public static class HPNarrowRoadInfo {
	}

	public interface HPOnNotifyInterface {
	}
}
