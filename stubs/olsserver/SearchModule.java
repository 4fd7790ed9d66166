package olsserver;

import com.belbetra.gson.JsonArray;
import com.belbetra.gson.JsonElement;
import com.belbetra.gson.JsonObject;

import hmi.packages.HPCommonAPI;
import hmi.packages.HPDefine;
import hmi.packages.HPMathAPI;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The search service (fixed host search.vendor.example: search, suggest, hot_query, geo, rgeo),
 * POST JSON as CldAPPSearchDispatcher sends it. Answers from the engine stand-in's POI data
 * (OlsPlaces) and, for the bus databases, from the lines of OlsTransit. Protocol points are world
 * units divided by 3.6.
 */
public class SearchModule implements OlsModule {
    public static final String HOST = "search.vendor.example";
    /** Radius of a nearby search that gives none, metres. */
    private static final int AROUND_RANGE = 5000;
    /** Buffer of a search along a line that gives none, metres. */
    private static final int LINE_RANGE = 1000;
    /** Radius of a reverse geocoding that gives none, metres. */
    private static final int RGEO_RANGE = 1000;
    private static final int PAGE = 10;
    /** POI type codes of the protocol for a bus stop and a metro station. */
    private static final int CODE_BUS_STOP = 19160000;
    private static final int CODE_METRO_STATION = 19050000;

    private final OlsPlaces mPlaces = OlsPlaces.get();

    @Override
    public void serve(OlsExchange ex) throws IOException {
        JsonObject q = ex.json();
        String api = ex.api();
        String db = text(q, "db", "poi");
        if (db.equals("tx")) {
            // the third party's data (db tx): there is none here
            ex.reply(OlsJson.map("count", 0, "pois", new ArrayList<Object>()));
        } else if (api.equals("search")) {
            if (db.equals("bus")) {
                searchBus(ex, q);
            } else if (db.equals("busline")) {
                busline(ex, q);
            } else {
                search(ex, q);
            }
        } else if (api.equals("suggest")) {
            suggest(ex, q);
        } else if (api.equals("hot_query")) {
            hotQuery(ex, q);
        } else if (api.equals("geo")) {
            geo(ex, q);
        } else if (api.equals("rgeo")) {
            rgeo(ex, q);
        }
    }

    /** A place found, with its distance from the search centre (-1 without one). */
    private static class Found {
        OlsPlaces.Place place;
        int distance = -1;
        int rank;
    }

    private void search(OlsExchange ex, JsonObject q) throws IOException {
        String type = text(q, "query_type", "BASIC_QUERY");
        String keyword = text(q, "keyword", "");
        long[] center = point(q.get("center"));
        HPDefine.HPWPoint kcode = type.equals("BASIC_QUERY") ? HPCommonAPI.decodeKCode(keyword) : null;
        if (kcode != null) {
            // a K code (AbsPoiSearch.searchByKcode): the point of its cell, reverse geocoded
            ex.reply(OlsJson.map("type", "RESULT_RGEO", "count", 1,
                    "rgeo", rgeoItem(new long[] {kcode.x, kcode.y}, RGEO_RANGE, 1)));
            return;
        }
        if (type.equals("ID_QUERY")) {
            List<Object> pois = new ArrayList<Object>();
            OlsPlaces.Place p = mPlaces.place(keyword);
            if (p != null) {
                pois.add(poi(p, center == null ? -1 : distance(center, p)));
            }
            ex.reply(OlsJson.map("count", pois.size(), "pois", pois));
            return;
        }
        List<String> categories = new ArrayList<String>();
        for (String c : text(q, "category", "").split("\\|")) {
            if (!c.trim().isEmpty()) {
                categories.add(c.trim());
            }
        }
        Integer range = q.has("range") && !q.get("range").isJsonNull() ? q.get("range").getAsInt() : null;
        OlsPlaces.District city = mPlaces.district(text(q, "city", null));
        List<long[]> bounds = points(q.get("bounds"));
        // A keyword search carries the map's bounds along, but searches a city, as the program's
        // offline search does with the same request: no city given, the city of the bounds' middle,
        // else of the centre
        long[] middle = bounds.size() == 2 ? new long[] {(bounds.get(0)[0] + bounds.get(1)[0]) / 2,
                (bounds.get(0)[1] + bounds.get(1)[1]) / 2} : center;
        if (city == null && middle != null && mPlaces.districtOf(middle[0], middle[1]) != null) {
            city = mPlaces.cityOf(mPlaces.districtOf(middle[0], middle[1]));
        }
        List<long[]> line = shape(q.get("shape"));
        List<Found> found = new ArrayList<Found>();
        Map<OlsPlaces.District, Integer> elsewhere = new LinkedHashMap<OlsPlaces.District, Integer>();
        for (OlsPlaces.Place p : mPlaces.places()) {
            int rank = rank(p, keyword, categories);
            if (rank < 0) {
                continue;
            }
            Found f = new Found();
            f.place = p;
            f.rank = rank;
            if (center != null) {
                f.distance = distance(center, p);
            }
            if (type.equals("AROUND_QUERY")) {
                if (center == null || f.distance > (range == null || range <= 0 ? AROUND_RANGE : range)) {
                    continue;
                }
            } else if (type.equals("LINE_BUFFER_QUERY")) {
                int off = offLine(line, p.x, p.y);
                if (off < 0 || off > (range == null || range <= 0 ? LINE_RANGE : range)) {
                    continue;
                }
            } else {
                if (city != null && !mPlaces.inDistrict(p.district, city)) {
                    OlsPlaces.District other = mPlaces.cityOf(p.district);
                    elsewhere.put(other, elsewhere.containsKey(other) ? elsewhere.get(other) + 1 : 1);
                    continue;
                }
            }
            found.add(f);
        }
        final boolean byDistance = center != null && (type.equals("AROUND_QUERY")
                || q.has("sort_rule") && "SORT_BY_DISTANCE".equals(text(q.getAsJsonObject("sort_rule"), "type", "")));
        Collections.sort(found, new Comparator<Found>() {
            @Override
            public int compare(Found a, Found b) {
                if (!byDistance && a.rank != b.rank) {
                    return a.rank - b.rank;
                }
                return a.distance - b.distance;
            }
        });
        List<Object> pois = new ArrayList<Object>();
        for (Found f : page(found, q)) {
            pois.add(poi(f.place, f.distance));
        }
        List<Object> suggestions = new ArrayList<Object>();
        if (found.isEmpty()) {
            for (Map.Entry<OlsPlaces.District, Integer> e : elsewhere.entrySet()) {
                suggestions.add(OlsJson.map("name", e.getKey().name, "adcode", e.getKey().id, "count", e.getValue()));
            }
        }
        Map<String, Object> reply = OlsJson.map("type", "RESULT_SEARCH", "count", found.size(), "pois", pois,
                "city_suggestion", suggestions);
        if (q.has("is_busline") && q.get("is_busline").getAsBoolean()) {
            // the bus lines that the keyword names, too
            List<Object> buslines = new ArrayList<Object>();
            for (OlsTransit.Line l : lines(keyword, city)) {
                buslines.add(busline(l));
            }
            reply.put("busline_count", buslines.size());
            reply.put("buslines", buslines);
        }
        ex.reply(reply);
    }

    /**
     * How well a place answers a keyword and categories: 0 the name is the keyword, 1 it starts
     * with it, 2 it holds it, 3 the address holds it; -1 not at all. A category is a word of the
     * name.
     */
    private static int rank(OlsPlaces.Place p, String keyword, List<String> categories) {
        if (!categories.isEmpty()) {
            boolean any = false;
            for (String c : categories) {
                any |= p.name.contains(c);
            }
            if (!any) {
                return -1;
            }
        }
        if (keyword.isEmpty() || p.name.equals(keyword)) {
            return 0;
        }
        return p.name.startsWith(keyword) ? 1 : p.name.contains(keyword) ? 2 : p.address.contains(keyword) ? 3 : -1;
    }

    private Map<String, Object> poi(OlsPlaces.Place p, int distance) {
        return OlsJson.map("id", p.id, "name", p.name, "address", p.address, "xy", OlsPlaces.xy(p.x, p.y),
                "pcd", mPlaces.pcd(p.district), "type_code", p.typeCode, "distance", Math.max(distance, 0));
    }

    private static <T> List<T> page(List<T> all, JsonObject q) {
        int start = q.has("start") ? Math.max(0, q.get("start").getAsInt()) : 0;
        int count = q.has("count") ? q.get("count").getAsInt() : PAGE;
        return all.subList(Math.min(start, all.size()), Math.min(start + Math.max(count, 0), all.size()));
    }

    /** Lines (buslines) and stops (pois) of the bus database whose name holds the keyword. */
    private void searchBus(OlsExchange ex, JsonObject q) throws IOException {
        String keyword = text(q, "keyword", "");
        OlsPlaces.District city = mPlaces.district(text(q, "city", null));
        List<OlsTransit.Line> lines = lines(keyword, city);
        List<OlsTransit.Stop> stops = new ArrayList<OlsTransit.Stop>();
        for (OlsTransit.Stop s : OlsTransit.get().stops()) {
            OlsPlaces.District d = mPlaces.districtOf(s.x, s.y);
            if (!keyword.isEmpty() && s.name.contains(keyword) && (city == null || d != null && mPlaces.inDistrict(d, city))) {
                stops.add(s);
            }
        }
        List<Object> buslines = new ArrayList<Object>();
        for (OlsTransit.Line l : page(lines, q)) {
            buslines.add(busline(l));
        }
        List<Object> pois = new ArrayList<Object>();
        for (OlsTransit.Stop s : page(stops, q)) {
            pois.add(stopPoi(s));
        }
        ex.reply(OlsJson.map("type", "RESULT_SEARCH", "count", stops.size(), "pois", pois,
                "busline_count", lines.size(), "buslines", buslines));
    }

    /** The lines (in the city, when given) whose name holds the keyword. */
    private List<OlsTransit.Line> lines(String keyword, OlsPlaces.District city) {
        List<OlsTransit.Line> lines = new ArrayList<OlsTransit.Line>();
        for (OlsTransit.Line l : OlsTransit.get().lines()) {
            OlsPlaces.District d = mPlaces.district(l.districtId);
            if (!keyword.isEmpty() && l.name.contains(keyword) && (city == null || d != null && mPlaces.inDistrict(d, city))) {
                lines.add(l);
            }
        }
        return lines;
    }

    /** One line by its id, with its stops. */
    private void busline(OlsExchange ex, JsonObject q) throws IOException {
        List<Object> buslines = new ArrayList<Object>();
        try {
            OlsTransit.Line l = OlsTransit.get().line(Long.parseLong(text(q, "keyword", "").trim()));
            if (l != null) {
                buslines.add(busline(l));
            }
        } catch (NumberFormatException e) {
            // no line has that id
        }
        ex.reply(OlsJson.map("type", "RESULT_SEARCH", "busline_count", buslines.size(), "buslines", buslines));
    }

    private Map<String, Object> busline(OlsTransit.Line l) {
        List<Object> platforms = new ArrayList<Object>();
        List<Integer> xs = new ArrayList<Integer>();
        List<Integer> ys = new ArrayList<Integer>();
        Map<String, Object> base = null;
        long lastX = 0;
        long lastY = 0;
        for (OlsTransit.Stop s : l.stops) {
            List<Object> subways = new ArrayList<Object>();
            for (OlsTransit.Line other : s.lines) {
                if (other.type == OlsTransit.TYPE_METRO) {
                    subways.add(OlsJson.map("key", other.name, "value", String.valueOf(other.id)));
                }
            }
            platforms.add(OlsJson.map("id", String.valueOf(s.id), "name", s.name, "address", lineNames(s),
                    "xy", OlsPlaces.xy(s.x, s.y), "subways", subways));
            long x = Math.round(s.x / 3.6);
            long y = Math.round(s.y / 3.6);
            if (base == null) {
                base = OlsJson.map("x", x, "y", y);
            } else {
                xs.add((int) (x - lastX));
                ys.add((int) (y - lastY));
            }
            lastX = x;
            lastY = y;
        }
        OlsPlaces.District d = mPlaces.district(l.districtId);
        return OlsJson.map("id", String.valueOf(l.id), "name", l.fullName(0, l.stops.size() - 1),
                "type", String.valueOf(l.type), "city", mPlaces.pcd(d), "start_time", String.valueOf(l.first),
                "end_time", String.valueOf(l.last), "price", String.valueOf(Math.round(l.fare)),
                "length", String.valueOf(l.length()),
                "platforms", OlsJson.map("platforms", platforms),
                "shape", OlsJson.map("base", base, "x_diff", xs, "y_diff", ys));
    }

    private Map<String, Object> stopPoi(OlsTransit.Stop s) {
        boolean metro = false;
        for (OlsTransit.Line l : s.lines) {
            metro |= l.type == OlsTransit.TYPE_METRO;
        }
        return OlsJson.map("id", String.valueOf(s.id), "name", s.name, "address", lineNames(s),
                "xy", OlsPlaces.xy(s.x, s.y), "pcd", mPlaces.pcd(mPlaces.districtOf(s.x, s.y)),
                "type_code", metro ? CODE_METRO_STATION : CODE_BUS_STOP);
    }

    /** The lines that pass a stop, "1路;地铁1号线". */
    private static String lineNames(OlsTransit.Stop s) {
        StringBuilder sb = new StringBuilder();
        for (OlsTransit.Line l : s.lines) {
            sb.append(sb.length() == 0 ? "" : ";").append(l.name);
        }
        return sb.toString();
    }

    /** Names (or bus lines and stops) that start with, then hold, the keyword: ten at most. */
    private void suggest(OlsExchange ex, JsonObject q) throws IOException {
        String keyword = text(q, "keyword", "");
        OlsPlaces.District city = mPlaces.district(text(q, "city", null));
        List<Object> pois = new ArrayList<Object>();
        if (text(q, "db", "poi").equals("bus")) {
            for (OlsTransit.Line l : OlsTransit.get().lines()) {
                if (l.name.contains(keyword) && pois.size() < PAGE) {
                    OlsTransit.Stop first = l.stops.get(0);
                    pois.add(OlsJson.map("id", String.valueOf(l.id), "name", l.name,
                            "address", l.fullName(0, l.stops.size() - 1), "xy", OlsPlaces.xy(first.x, first.y)));
                }
            }
            for (OlsTransit.Stop s : OlsTransit.get().stops()) {
                if (s.name.contains(keyword) && pois.size() < PAGE) {
                    pois.add(stopPoi(s));
                }
            }
        } else {
            List<Found> found = new ArrayList<Found>();
            for (OlsPlaces.Place p : mPlaces.places()) {
                int rank = rank(p, keyword, Collections.<String>emptyList());
                if (rank >= 0 && rank <= 2 && (city == null || mPlaces.inDistrict(p.district, city))) {
                    Found f = new Found();
                    f.place = p;
                    f.rank = rank;
                    found.add(f);
                }
            }
            Collections.sort(found, new Comparator<Found>() {
                @Override
                public int compare(Found a, Found b) {
                    return a.rank - b.rank;
                }
            });
            for (Found f : found.subList(0, Math.min(PAGE, found.size()))) {
                pois.add(poi(f.place, -1));
            }
        }
        ex.reply(OlsJson.map("pois", pois, "adcode", city == null ? 0 : city.id));
    }

    /**
     * The names of the places nearest the point, as the words searched there. The program sends
     * the map centre as it is, in world units.
     */
    private void hotQuery(OlsExchange ex, JsonObject q) throws IOException {
        long[] centre = point(q.get("p"));
        final long[] p = centre == null ? null : new long[] {Math.round(centre[0] / 3.6), Math.round(centre[1] / 3.6)};
        int count = q.has("count") && q.get("count").getAsInt() > 0 ? q.get("count").getAsInt() : PAGE;
        List<OlsPlaces.Place> near = new ArrayList<OlsPlaces.Place>(mPlaces.places());
        if (p != null) {
            Collections.sort(near, new Comparator<OlsPlaces.Place>() {
                @Override
                public int compare(OlsPlaces.Place a, OlsPlaces.Place b) {
                    return distance(p, a) - distance(p, b);
                }
            });
        }
        List<String> queries = new ArrayList<String>();
        for (OlsPlaces.Place place : near.subList(0, Math.min(count, near.size()))) {
            queries.add(place.name);
        }
        ex.reply(OlsJson.map("queries", queries));
    }

    /** An address: the place that it names, else the deepest district that it names. */
    private void geo(OlsExchange ex, JsonObject q) throws IOException {
        String address = text(q, "address", "");
        OlsPlaces.District city = mPlaces.district(text(q, "city", null));
        boolean restricted = q.has("restricted") && q.get("restricted").getAsBoolean();
        List<Object> results = new ArrayList<Object>();
        for (OlsPlaces.Place p : mPlaces.places()) {
            if ((address.contains(p.name) || address.contains(p.address) || p.address.contains(address))
                    && !address.isEmpty() && (!restricted || city == null || mPlaces.inDistrict(p.district, city))) {
                List<Object> matched = new ArrayList<Object>();
                matched.add(OlsJson.map("name", p.district.name, "level", "GEO_AREA"));
                matched.add(OlsJson.map("name", p.name, "level", "GEO_POI", "xy", OlsPlaces.xy(p.x, p.y)));
                results.add(OlsJson.map("p", OlsPlaces.xy(p.x, p.y), "pcd", mPlaces.pcd(p.district), "matched", matched,
                        "precise", true, "confidence", 1.0));
            }
        }
        if (results.isEmpty()) {
            OlsPlaces.District best = null;
            for (OlsPlaces.District d : mPlaces.districts()) {
                if (!address.isEmpty() && (address.contains(d.name) || address.contains(d.shortName))
                        && (best == null || d.level > best.level)
                        && (!restricted || city == null || mPlaces.inDistrict(d, city))) {
                    best = d;
                }
            }
            if (best != null) {
                List<Object> matched = new ArrayList<Object>();
                matched.add(OlsJson.map("name", best.name, "level", "GEO_AREA", "xy", OlsPlaces.xy(best.x, best.y)));
                results.add(OlsJson.map("p", OlsPlaces.xy(best.x, best.y), "pcd", mPlaces.pcd(best), "matched", matched,
                        "precise", false, "confidence", 0.5));
            }
        }
        ex.reply(OlsJson.map("results", results));
    }

    /** Each point's district and the nearest places within the range. */
    private void rgeo(OlsExchange ex, JsonObject q) throws IOException {
        int range = q.has("range") && q.get("range").getAsInt() > 0 ? q.get("range").getAsInt() : RGEO_RANGE;
        int pn = q.has("pn") ? q.get("pn").getAsInt() : 1;
        List<Object> results = new ArrayList<Object>();
        for (long[] p : points(q.get("p"))) {
            results.add(rgeoItem(p, range, pn));
        }
        ex.reply(OlsJson.map("results", results));
    }

    /** A point's district, its nearest place as the area it lies in, and the pn nearest places within the range. */
    private Map<String, Object> rgeoItem(long[] p, int range, int pn) {
        final long[] at = p;
        OlsPlaces.District d = mPlaces.districtOf(p[0], p[1]);
        List<OlsPlaces.Place> near = new ArrayList<OlsPlaces.Place>();
        for (OlsPlaces.Place place : mPlaces.places()) {
            if (distance(at, place) <= range) {
                near.add(place);
            }
        }
        Collections.sort(near, new Comparator<OlsPlaces.Place>() {
            @Override
            public int compare(OlsPlaces.Place a, OlsPlaces.Place b) {
                return distance(at, a) - distance(at, b);
            }
        });
        List<Object> pois = new ArrayList<Object>();
        List<Object> location = new ArrayList<Object>();
        if (d != null) {
            location.add(OlsJson.map("name", d.name, "level", "GEO_AREA", "xy", OlsPlaces.xy(d.x, d.y)));
        }
        for (OlsPlaces.Place place : near.subList(0, Math.min(Math.max(pn, 0), near.size()))) {
            pois.add(poi(place, distance(at, place)));
        }
        if (!near.isEmpty()) {
            OlsPlaces.Place first = near.get(0);
            location.add(OlsJson.map("name", first.name, "level", "GEO_AOI", "xy", OlsPlaces.xy(first.x, first.y),
                    "distance", distance(at, first)));
        }
        Map<String, Object> pcd = mPlaces.pcd(d);
        String address = near.isEmpty() ? String.valueOf(pcd.get("province")) + pcd.get("city") + pcd.get("district")
                : near.get(0).address;
        return OlsJson.map("xy", OlsPlaces.xy(p[0], p[1]), "pcd", pcd, "address", address,
                "location", location, "pois", pois);
    }

    private static int distance(long[] from, OlsPlaces.Place p) {
        return HPMathAPI.distance(from[0], from[1], p.x, p.y);
    }

    /** Metres from a point to the nearest segment of a line (flat within a segment); -1 without one. */
    private static int offLine(List<long[]> line, long x, long y) {
        double best = -1;
        for (int i = 0; i + 1 < line.size(); i++) {
            long[] a = line.get(i);
            long[] b = line.get(i + 1);
            double dx = b[0] - a[0];
            double dy = b[1] - a[1];
            double len = dx * dx + dy * dy;
            double t = len == 0 ? 0 : Math.max(0, Math.min(1, ((x - a[0]) * dx + (y - a[1]) * dy) / len));
            double m = HPMathAPI.distance(x, y, Math.round(a[0] + t * dx), Math.round(a[1] + t * dy));
            if (best < 0 || m < best) {
                best = m;
            }
        }
        return (int) Math.round(best);
    }

    /** A protocol point as world units; null when absent or at 0,0. */
    private static long[] point(JsonElement e) {
        if (e == null || !e.isJsonObject()) {
            return null;
        }
        JsonObject o = e.getAsJsonObject();
        long x = o.has("x") ? o.get("x").getAsLong() : 0;
        long y = o.has("y") ? o.get("y").getAsLong() : 0;
        return x == 0 && y == 0 ? null : new long[] {Math.round(x * 3.6), Math.round(y * 3.6)};
    }

    private static List<long[]> points(JsonElement e) {
        List<long[]> list = new ArrayList<long[]>();
        if (e != null && e.isJsonArray()) {
            for (JsonElement item : (JsonArray) e) {
                long[] p = point(item);
                if (p != null) {
                    list.add(p);
                }
            }
        }
        return list;
    }

    /** A base point and the differences of the points after it, as world units. */
    private static List<long[]> shape(JsonElement e) {
        List<long[]> list = new ArrayList<long[]>();
        if (e == null || !e.isJsonObject() || point(e.getAsJsonObject().get("base")) == null) {
            return list;
        }
        JsonObject o = e.getAsJsonObject();
        JsonObject base = o.getAsJsonObject("base");
        long x = base.get("x").getAsLong();
        long y = base.get("y").getAsLong();
        list.add(new long[] {Math.round(x * 3.6), Math.round(y * 3.6)});
        JsonArray xs = o.has("x_diff") ? o.getAsJsonArray("x_diff") : new JsonArray();
        JsonArray ys = o.has("y_diff") ? o.getAsJsonArray("y_diff") : new JsonArray();
        for (int i = 0; i < xs.size() && i < ys.size(); i++) {
            x += xs.get(i).getAsLong();
            y += ys.get(i).getAsLong();
            list.add(new long[] {Math.round(x * 3.6), Math.round(y * 3.6)});
        }
        return list;
    }

    private static String text(JsonObject o, String name, String otherwise) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? otherwise : e.getAsString();
    }
}
