package olsserver;

import hmi.packages.HPMathAPI;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Stand-in for the public service, svr_cmpub: the map data's version, as the map publisher gives
 * it through mapVersion (none before), and the number of fuel stations near a point, from the POI
 * data of the engine stand-in (OlsPlaces).
 */
public class PubModule implements OlsModule {
    /** The POI data's type code of fuel stations. */
    static final int FUEL = 1920;
    /** How near a station counts, in metres. */
    static final int NEAR = 5000;

    private String mMapVersion;

    /** The map publisher's current map data version (16 characters). */
    public synchronized void mapVersion(String version) {
        mMapVersion = version;
    }

    @Override
    public synchronized void serve(OlsExchange ex) throws IOException {
        if (ex.api().equals("get_map_version.php")) {
            Map<String, Object> reply = OlsJson.result(0, "", "t", new SimpleDateFormat("yyyyMMddHH").format(new Date(OlsServer.now())));
            if (mMapVersion != null) {
                reply.put("map", OlsJson.map("ver", mMapVersion));
            }
            ex.reply(reply);
        } else if (ex.api().equals("czb_gas.php")) {
            long x = Math.round(Double.parseDouble(ex.param("lon")) * OlsData.UNITS_PER_DEGREE);
            long y = Math.round(Double.parseDouble(ex.param("lat")) * OlsData.UNITS_PER_DEGREE);
            int count = 0;
            for (OlsPlaces.Place p : OlsPlaces.get().places()) {
                if (p.typeCode == FUEL && HPMathAPI.distance(x, y, p.x, p.y) <= NEAR) {
                    count++;
                }
            }
            ex.result(0, "", "result", count);
        }
    }
}
