package olsserver;

import com.belbetra.gson.JsonArray;
import com.belbetra.gson.JsonElement;
import com.belbetra.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stands in for the position service (svr_pos, and svr_bigdata, where the engine sends the
 * positions it records): the last position each user's device reported (the engine's position
 * upload, upload_pos.php, a team heartbeat, or {@link #report} for a device driving elsewhere),
 * and the K-fellows on the map from them: those in a map area (get_poi_by_area.php) and those on a
 * route's roads (get_kfriends_by_route.php). Positions older than 30 minutes are no longer shown.
 */
public class PositionModule implements OlsModule {
    /** Seconds a position stays current. */
    static final long FRESH = 30 * 60;

    /** A user's last position; x, y in world units, speed in km/h, time in seconds. */
    public static class Fix {
        public long kuid;
        public long duid;
        public String name;
        public int x;
        public int y;
        public int speed;
        public long roaduid;
        public long time;
    }

    private final Map<Long, Fix> mFixes = new LinkedHashMap<Long, Fix>();
    private final String mKey = UUID.randomUUID().toString().replace("-", "");

    /** The user's device (duid) reports where it is, on which road (0: none known). */
    public synchronized void report(long kuid, long duid, String name, int x, int y, int speed, long roaduid) {
        Fix fix = new Fix();
        fix.kuid = kuid;
        fix.duid = duid;
        fix.name = name;
        fix.x = x;
        fix.y = y;
        fix.speed = speed;
        fix.roaduid = roaduid;
        fix.time = OlsServer.now() / 1000;
        mFixes.put(kuid, fix);
    }

    /** The user's current position, or null. */
    public synchronized Fix fix(long kuid) {
        Fix fix = mFixes.get(kuid);
        return fix != null && OlsServer.now() / 1000 - fix.time <= FRESH ? fix : null;
    }

    @Override
    public void serve(OlsExchange ex) throws IOException {
        if (ex.api().equals("get_code.php")) {
            ex.result(0, "", "data", OlsJson.map("code", mKey));
            return;
        }
        long duid = ex.longParam("duid");
        if (ex.api().equals("upload_pos.php")) {
            // A package of the points the engine recorded, the last one where the device is now.
            OlsAccounts.Account user = ex.user();
            JsonElement points = ex.json().get("points");
            if (user != null && points != null && points.isJsonArray() && points.getAsJsonArray().size() > 0) {
                JsonArray list = points.getAsJsonArray();
                JsonObject p = list.get(list.size() - 1).getAsJsonObject();
                report(user.kuid, duid, user.username, p.get("x").getAsInt(), p.get("y").getAsInt(),
                        p.get("speed").getAsInt(), p.get("roaduid").getAsLong());
                ex.result(0, "");
            } else if (user != null) {
                ex.result(1, "no points");
            }
            return;
        }
        List<Object> fellows = new ArrayList<Object>();
        synchronized (this) {
            if (ex.api().equals("get_poi_by_area.php")) {
                long minx = ex.longParam("minx");
                long miny = ex.longParam("miny");
                long maxx = ex.longParam("maxx");
                long maxy = ex.longParam("maxy");
                for (Fix fix : mFixes.values()) {
                    if (fix.duid != duid && fix(fix.kuid) != null && fix.x >= minx && fix.x <= maxx
                            && fix.y >= miny && fix.y <= maxy) {
                        fellows.add(fellow(fix));
                    }
                }
            } else if (ex.api().equals("get_kfriends_by_route.php")) {
                List<String> roads = Arrays.asList(String.valueOf(ex.param("uids")).split("-"));
                long num = ex.longParam("num");
                for (Fix fix : mFixes.values()) {
                    if (fellows.size() < num && fix.duid != duid && fix(fix.kuid) != null
                            && roads.contains(String.valueOf(fix.roaduid))) {
                        fellows.add(fellow(fix));
                    }
                }
            } else {
                return;
            }
        }
        ex.result(0, "", "data", fellows);
    }

    private static Map<String, Object> fellow(Fix fix) {
        // The K-fellow service gives speeds in metres an hour.
        return OlsJson.map("x", fix.x, "y", fix.y, "time", fix.time, "speed", fix.speed * 1000L, "direction", 0,
                "roaduid", fix.roaduid, "duid", fix.duid, "kuid", fix.kuid, "name", fix.name);
    }
}
