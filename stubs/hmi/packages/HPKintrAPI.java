// Stands in for the native navigation engine's Java binding (HPKintrAPI, the engine's client of the
// online navigation services): it keeps the user and device the program gives it, for the position
// upload (HPPositionUpload); there is no other such service here, so it sends nothing else.
package hmi.packages;

public class HPKintrAPI {
	public interface HPKintrStatistListener {
		void onStatistRecall(int type, int sendBytes, int receivedBytes);
	}

	/** The user (0: nobody logged in) and device the program gave the engine. */
	static long sKuid;
	static long sDuid;

	public static int init() {
		return 0;
	}

	public static int init(long kuid, long duid, int appType) {
		return setUserInfo(kuid, duid);
	}

	public static int init(long kuid, long duid, int appType, boolean openPlatform) {
		return setUserInfo(kuid, duid);
	}

	public static int uninit() {
		return 0;
	}

	public static int setUserInfo(long kuid, long duid) {
		sKuid = kuid;
		sDuid = duid;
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
