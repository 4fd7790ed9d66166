// Stands in for the native navigation engine's Java binding (HPKintrAPI, the engine's client of the
// online navigation services); there is no such service here, so it sends nothing.
package hmi.packages;

public class HPKintrAPI {
	public interface HPKintrStatistListener {
		void onStatistRecall(int type, int sendBytes, int receivedBytes);
	}

	public static int init() {
		return 0;
	}

	public static int init(long kuid, long duid, int appType) {
		return 0;
	}

	public static int init(long kuid, long duid, int appType, boolean openPlatform) {
		return 0;
	}

	public static int uninit() {
		return 0;
	}

	public static int setUserInfo(long kuid, long duid) {
		return 0;
	}

	public static int setAuthentToken(String token) {
		return 0;
	}

	public static int setInvalidNetWork(int invalid) {
		return 0;
	}

	public static int setDomain(String... domains) {
		return 0;
	}

	public static int setOption(int option, HPDefine.HPLongResult value) {
		return 0;
	}

	/** Nothing is sent, so the traffic listener is never called. */
	public static int setStatistListener(HPKintrStatistListener listener) {
		return 0;
	}

	public static int setTMCStatMode(int mode) {
		return 0;
	}

	public static int setTruckParam(int param) {
		return 0;
	}
}
