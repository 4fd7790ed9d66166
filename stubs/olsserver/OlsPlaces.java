package olsserver;

import hmi.packages.HPMathAPI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The places the search service knows: the engine stand-in's POI data (hmi/packages/poi_data.csv,
 * one copy for both) and its districts. Coordinates are world units (degrees times
 * 3,600,000) as in the file.
 */
public final class OlsPlaces {
    /** A county centre farther than this (metres) is not taken for a point's district. */
    private static final int DISTRICT_RADIUS = 50000;

    public static class District {
        public int id;
        public int parentId;
        public String name;
        public String shortName;
        /** 1 province, 2 city, 3 county. */
        public int level;
        public long x;
        public long y;
    }

    public static class Place {
        public String id;
        public int typeCode;
        public District district;
        public String name;
        public String address;
        public long x;
        public long y;
    }

    private static OlsPlaces sPlaces;

    private final List<District> mDistricts = new ArrayList<District>();
    private final List<Place> mPlaces = new ArrayList<Place>();

    public static synchronized OlsPlaces get() {
        if (sPlaces == null) {
            sPlaces = new OlsPlaces();
        }
        return sPlaces;
    }

    private OlsPlaces() {
        for (String line : OlsData.lines("/hmi/packages/poi_data.csv")) {
            String[] f = line.split(",");
            if (f[0].equals("D")) {
                District d = new District();
                d.id = Integer.parseInt(f[1]);
                d.parentId = Integer.parseInt(f[2]);
                d.name = f[3];
                d.shortName = f[4];
                d.level = Integer.parseInt(f[5]);
                d.x = Long.parseLong(f[6]);
                d.y = Long.parseLong(f[7]);
                mDistricts.add(d);
            } else if (f[0].equals("P")) {
                Place p = new Place();
                p.id = String.valueOf(mPlaces.size() + 1);
                p.typeCode = Integer.parseInt(f[1]);
                p.district = district(Integer.parseInt(f[2]));
                p.name = f[3];
                p.address = f[4];
                p.x = Long.parseLong(f[5]);
                p.y = Long.parseLong(f[6]);
                mPlaces.add(p);
            }
        }
    }

    public List<Place> places() {
        return Collections.unmodifiableList(mPlaces);
    }

    public List<District> districts() {
        return Collections.unmodifiableList(mDistricts);
    }

    public Place place(String id) {
        for (Place p : mPlaces) {
            if (p.id.equals(id)) {
                return p;
            }
        }
        return null;
    }

    public District district(int id) {
        for (District d : mDistricts) {
            if (d.id == id) {
                return d;
            }
        }
        return null;
    }

    /** The district that a city parameter names: its id, name or short name; null if none. */
    public District district(String city) {
        if (city == null || city.trim().isEmpty()) {
            return null;
        }
        city = city.trim();
        for (District d : mDistricts) {
            if (city.equals(String.valueOf(d.id)) || city.equals(d.name) || city.equals(d.shortName)) {
                return d;
            }
        }
        return null;
    }

    /** Whether the district lies in (or is) the area. */
    public boolean inDistrict(District d, District area) {
        for (int i = 0; i < 4 && d != null; i++) {
            if (d.id == area.id) {
                return true;
            }
            d = district(d.parentId);
        }
        return false;
    }

    /** The county (or else the nearest district) of a point, or null when none is near. */
    public District districtOf(long x, long y) {
        District best = null;
        int bestDist = Integer.MAX_VALUE;
        for (District d : mDistricts) {
            int m = HPMathAPI.distance(x, y, d.x, d.y);
            if (m < DISTRICT_RADIUS && (best == null || d.level > best.level || d.level == best.level && m < bestDist)) {
                best = d;
                bestDist = m;
            }
        }
        return best;
    }

    /** The city of a district: itself or the first ancestor of level 2, else its province. */
    public District cityOf(District d) {
        District top = d;
        for (District c = d; c != null; c = district(c.parentId)) {
            if (c.level == 2) {
                return c;
            }
            top = c;
        }
        return top;
    }

    /**
     * Province, city, district and code of a district, as the search protocol's PCD; a
     * municipality (a province with no cities) has no city of its own.
     */
    public Map<String, Object> pcd(District d) {
        if (d == null) {
            return OlsJson.map("province", "", "city", "", "district", "", "adcode", 0);
        }
        District province = d;
        while (province.parentId != 0 && district(province.parentId) != null) {
            province = district(province.parentId);
        }
        District city = cityOf(d);
        return OlsJson.map("province", province.name, "city", city == province ? "" : city.name,
                "district", d.level == 3 ? d.name : "", "adcode", d.id);
    }

    /** A point of the search protocol: world units divided by 3.6. */
    public static Map<String, Object> xy(long x, long y) {
        return OlsJson.map("x", Math.round(x / 3.6), "y", Math.round(y / 3.6));
    }
}
