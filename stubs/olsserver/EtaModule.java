package olsserver;

import com.belbetra.gson.JsonArray;
import com.belbetra.gson.JsonElement;
import com.belbetra.gson.JsonObject;
import com.belbetra.gson.JsonParser;

import hmi.packages.HPMathAPI;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The online planner's arrival estimate (svr_onlinenavi: eta_rp.ums?params={json}): distance and
 * time from the start to each destination, as the engine stand-in plans a car route there (a
 * straight stretch at 50 km/h).
 */
public class EtaModule implements OlsModule {
    /** Metres per second, the engine stand-in's driving speed. */
    private static final double DRIVE_SPEED = 50 / 3.6;

    @Override
    public void serve(OlsExchange ex) throws IOException {
        if (!ex.api().equals("eta_rp.ums")) {
            return;
        }
        String params = ex.param("params");
        JsonObject request;
        try {
            request = JsonParser.parseString(params).getAsJsonObject();
        } catch (RuntimeException e) {
            ex.result(1, "bad params");
            return;
        }
        List<Object> data = new ArrayList<Object>();
        for (JsonElement item : request.getAsJsonArray("data")) {
            long[] start = point(item.getAsJsonObject().get("ds").getAsString());
            JsonArray dests = item.getAsJsonObject().getAsJsonArray("de");
            for (JsonElement de : dests) {
                long[] dest = point(de.getAsString());
                if (start == null || dest == null) {
                    data.add(OlsJson.map("errorCode", 1, "distance", "", "time", ""));
                    continue;
                }
                int metres = HPMathAPI.distance(start[0], start[1], dest[0], dest[1]);
                data.add(OlsJson.map("errorCode", 0, "distance", String.valueOf(metres),
                        "time", String.valueOf(Math.round(metres / DRIVE_SPEED))));
            }
        }
        ex.reply(OlsJson.map("data", data));
    }

    /** "x,y" in world units. */
    private static long[] point(String text) {
        String[] f = text.split(",");
        try {
            return f.length == 2 ? new long[] {Long.parseLong(f[0].trim()), Long.parseLong(f[1].trim())} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
