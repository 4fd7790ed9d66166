package olsserver;

import com.belbetra.gson.JsonObject;
import com.belbetra.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The truck services of the online services' stand-in: the public holidays and working days in
 * lieu (svr_onlinenavi1 trs_get.ums?params={"query_type":4,"date":d}) and the truck limits of a
 * district (svr_cmpub get_limit_info.php), from truck_data.csv beside this class.
 */
public class TruckModule implements OlsModule {
    /** Holiday date (yyyyMMdd) and its type, in order. */
    private final Map<Integer, Integer> mDays = new LinkedHashMap<Integer, Integer>();
    /** The limit text of each district. */
    private final Map<Integer, String> mLimits = new LinkedHashMap<Integer, String>();

    public TruckModule() {
        for (String row : OlsData.lines("truck_data.csv")) {
            String[] f = row.split(",", 3);
            if (f[0].equals("H")) {
                String[] t = f[2].split(",");
                Calendar day = date(Integer.parseInt(f[1]));
                int to = Integer.parseInt(t[0]);
                for (int d = yyyymmdd(day); d <= to; day.add(Calendar.DATE, 1), d = yyyymmdd(day)) {
                    mDays.put(d, Integer.parseInt(t[1]));
                }
            } else if (f[0].equals("L")) {
                mLimits.put(Integer.parseInt(f[1]), f[2]);
            }
        }
    }

    @Override
    public void serve(OlsExchange ex) throws IOException {
        if (ex.api().equals("trs_get.ums")) {
            holidays(ex);
        } else if (ex.api().equals("get_limit_info.php")) {
            limits(ex);
        }
    }

    /** The days from the date asked for on (0: all that are known). */
    private void holidays(OlsExchange ex) throws IOException {
        JsonObject q;
        try {
            q = JsonParser.parseString(ex.param("params")).getAsJsonObject();
        } catch (RuntimeException e) {
            ex.reply(OlsJson.map("errorCode", 1));
            return;
        }
        int from = q.has("date") ? q.get("date").getAsInt() : 0;
        List<Object> days = new ArrayList<Object>();
        for (Map.Entry<Integer, Integer> e : mDays.entrySet()) {
            if (e.getKey() >= from) {
                days.add(OlsJson.map("date", e.getKey(), "type", e.getValue()));
            }
        }
        ex.reply(OlsJson.map("errorCode", 0, "holiday", days));
    }

    /**
     * The limits of the district or of the district it lies in, at its centre; the text as the
     * program reads it (UTF-16, little-endian, base64).
     */
    private void limits(OlsExchange ex) throws IOException {
        OlsPlaces places = OlsPlaces.get();
        List<Object> data = new ArrayList<Object>();
        for (OlsPlaces.District d = places.district((int) ex.longParam("districtid")); d != null && data.isEmpty();
                d = places.district(d.parentId)) {
            String text = mLimits.get(d.id);
            if (text != null) {
                data.add(OlsJson.map("districtid", d.id, "cellid", 0, "linkid", 0, "x", d.x, "y", d.y,
                        "limitinfo", Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_16LE))));
            }
        }
        ex.result(0, "", "errorcode", 0, "data", data);
    }

    private static Calendar date(int yyyymmdd) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(yyyymmdd / 10000, yyyymmdd / 100 % 100 - 1, yyyymmdd % 100);
        return c;
    }

    private static int yyyymmdd(Calendar c) {
        return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DATE);
    }
}
