package olsserver;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the update service, svr_update: the app's newest version, which the publisher
 * gives it through release, is offered to an older app with its package served from here; and
 * the junction-view (JV) data's version, given through releaseJv, with its files, which the
 * program fetches from the fixed host mapdata.example.
 */
public class UpdateModule implements OlsModule {
    static final String APK = "CldNaviCM.apk";

    private int mVersion;
    private byte[] mApk;
    private String mMark;
    private long mPublished;
    private String mJvVersion = "";
    private final Map<String, byte[]> mJvFiles = new LinkedHashMap<String, byte[]>();

    /** The publisher releases version (the app's version number) with its package and notes. */
    public synchronized void release(int version, byte[] apk, String mark) {
        mVersion = version;
        mApk = apk;
        mMark = mark;
        mPublished = OlsServer.now() / 1000;
    }

    /** The publisher releases the JV data of that version, as the named files. */
    public synchronized void releaseJv(String version, Map<String, byte[]> files) {
        mJvVersion = version;
        mJvFiles.clear();
        mJvFiles.putAll(files);
    }

    @Override
    public synchronized void serve(OlsExchange ex) throws IOException {
        String api = ex.api();
        if (api.equals("check_upgrade.php")) {
            long current = ex.longParam("version");
            Map<String, Object> newer = OlsJson.map("version", 0, "upgradeflag", 0);
            if (mApk != null && mVersion > current) {
                // upgradeflag 1: this version can be upgraded
                newer = OlsJson.map("version", mVersion, "publishtime", mPublished, "filesize", mApk.length,
                        "upgradeflag", 1, "expiredtime", 0, "zipflag", 2, "downloadtype", 0,
                        "filepath", ex.server().url("update") + APK, "mark", mMark);
            }
            ex.result(0, "", "upgrade", OlsJson.map("cur_version", OlsJson.map("version", current, "expiredtime", 0),
                    "upgrade_version", newer));
        } else if (api.equals("get_jv_version.php")) {
            ex.result(0, "", "version", mJvVersion);
        } else if (api.equals(APK) && mApk != null) {
            ex.bytes("application/vnd.android.package-archive", mApk);
        } else if (api.startsWith("data/JVP/") && mJvFiles.containsKey(api.substring("data/JVP/".length()))) {
            ex.bytes("application/octet-stream", mJvFiles.get(api.substring("data/JVP/".length())));
        }
    }
}
