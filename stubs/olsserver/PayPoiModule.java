package olsserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the paid places service, svr_kpaypoi: its key, and the merchants (food, hotels and
 * shops) of the engine stand-in's POI data (hmi/packages/poi_data.csv) as paid places, in a map
 * area and one by one. A place's id is its row among the data's places.
 */
public class PayPoiModule implements OlsModule {
    /** Type code prefixes of the merchants among the POI data's places. */
    private static final String[] MERCHANTS = {"11", "12", "14"};

    private final List<OlsPlaces.Place> mPlaces = OlsPlaces.get().places();

    @Override
    public void serve(OlsExchange ex) throws IOException {
        if (ex.api().equals("get_code.php")) {
            ex.result(0, "", "data", OlsJson.map("code", UUID.randomUUID().toString().replace("-", "")));
        } else if (ex.api().equals("get_round_poi.php")) {
            List<Object> data = new ArrayList<Object>();
            for (int i = 0; i < mPlaces.size() && data.size() < ex.longParam("num"); i++) {
                long x = mPlaces.get(i).x, y = mPlaces.get(i).y;
                if (merchant(i) && x >= ex.longParam("minx") && x <= ex.longParam("maxx")
                        && y >= ex.longParam("miny") && y <= ex.longParam("maxy")) {
                    data.add(place(i));
                }
            }
            ex.result(0, "", "data", data);
        } else if (ex.api().equals("get_poi_info_by_uid.php")) {
            int i = (int) ex.longParam("uid") - 1;
            if (i < 0 || i >= mPlaces.size() || !merchant(i)) {
                ex.result(404, "没有该地点");
                return;
            }
            Map<String, Object> place = place(i);
            place.put("detail", OlsJson.map("districtId", mPlaces.get(i).district.id,
                    "address", mPlaces.get(i).address));
            ex.result(0, "", "data", place);
        }
    }

    private boolean merchant(int i) {
        for (String prefix : MERCHANTS) {
            if (String.valueOf(mPlaces.get(i).typeCode).startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    private Map<String, Object> place(int i) {
        OlsPlaces.Place p = mPlaces.get(i);
        return OlsJson.map("id", i + 1, "name", p.name, "x", p.x, "y", p.y, "typecode", p.typeCode);
    }
}
