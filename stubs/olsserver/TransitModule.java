package olsserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The public transport planner (svr_onlinenavi1: pts_plan.ums, pts_path.ums): transfer plans and
 * line details over the bus and metro lines of OlsTransit, in the program's world units.
 */
public class TransitModule implements OlsModule {
    /** How many plans a request gets, unless it asks for all (as=1). */
    private static final int PLANS = 5;

    @Override
    public void serve(OlsExchange ex) throws IOException {
        if (ex.api().equals("pts_plan.ums")) {
            plan(ex);
        } else if (ex.api().equals("pts_path.ums")) {
            path(ex);
        }
    }

    private void plan(OlsExchange ex) throws IOException {
        long[] start = point(ex.param("ds"));
        long[] dest = point(ex.param("de"));
        if (start == null || dest == null) {
            ex.result(1, "bad start or destination");
            return;
        }
        int tool = (int) ex.longParam("p");
        int favour = (int) ex.longParam("pf");
        // tool 1: no metro
        List<OlsTransit.Plan> plans = OlsTransit.get().plan(start[0], start[1], dest[0], dest[1], tool != 1, favour);
        int fastest = Integer.MAX_VALUE;
        int fewest = Integer.MAX_VALUE;
        int leastWalk = Integer.MAX_VALUE;
        for (OlsTransit.Plan p : plans) {
            fastest = Math.min(fastest, p.seconds());
            fewest = Math.min(fewest, p.rides.size());
            leastWalk = Math.min(leastWalk, p.walkDistance());
        }
        // each label goes to the first plan that earns it
        List<String> labels = new ArrayList<String>();
        List<Object> schemes = new ArrayList<Object>();
        for (OlsTransit.Plan p : plans) {
            if (schemes.size() == PLANS && ex.longParam("as") != 1) {
                break;
            }
            String label = p.seconds() == fastest && !labels.contains("时间短") ? "时间短"
                    : p.rides.size() == fewest && !labels.contains("换乘少") ? "换乘少"
                    : p.walkDistance() == leastWalk && !labels.contains("步行少") ? "步行少" : "";
            labels.add(label);
            schemes.add(scheme(p, label));
        }
        ex.result(0, "", "schemes", schemes);
    }

    private static Map<String, Object> scheme(OlsTransit.Plan p, String label) {
        List<Object> rides = new ArrayList<Object>();
        for (OlsTransit.Ride r : p.rides) {
            List<Object> shape = new ArrayList<Object>();
            List<Object> stations = new ArrayList<Object>();
            for (OlsTransit.Stop s : r.stops()) {
                shape.add(coords(s.x, s.y));
                stations.add(station(s));
            }
            List<Object> options = new ArrayList<Object>();
            options.add(segPath(r.line));
            for (OlsTransit.Line l : OlsTransit.get().lines()) {
                if (l != r.line && l.type == r.line.type && l.stops.contains(r.board()) && l.stops.contains(r.alight())) {
                    options.add(segPath(l));
                }
            }
            List<OlsTransit.Stop> stops = r.line.stops;
            rides.add(OlsJson.map("distance", r.distance(), "pathID", r.line.id, "pathName", r.line.name,
                    "pathLineName", r.line.fullName(r.from, r.to),
                    "strDirection", stops.get(r.to > r.from ? stops.size() - 1 : 0).name,
                    "type", r.line.type, "time", minutes(r.seconds()), "listOfSegPath", options,
                    "listOfShapeCoords", shape, "listOfStation", stations));
        }
        List<Object> walks = new ArrayList<Object>();
        List<Integer> metres = p.walks();
        for (int i = 0; i < metres.size(); i++) {
            long[] from = i == 0 ? new long[] {p.startX, p.startY} : stop(p.rides.get(i - 1).alight());
            long[] to = i == p.rides.size() ? new long[] {p.destX, p.destY} : stop(p.rides.get(i).board());
            List<Object> shape = new ArrayList<Object>();
            shape.add(coords(from[0], from[1]));
            shape.add(coords(to[0], to[1]));
            walks.add(OlsJson.map("distance", metres.get(i),
                    "time", minutes((int) Math.round(metres.get(i) / OlsTransit.WALK_SPEED)), "listOfShapeCoords", shape));
        }
        return OlsJson.map("startP", coords(p.startX, p.startY), "destP", coords(p.destX, p.destY), "label", label,
                "price", p.fare(), "totalDis", p.walkDistance() + p.rideDistance(), "totalWalkDis", p.walkDistance(),
                "totalTime", minutes(p.seconds()), "listOfCScheme", rides, "listOfWScheme", walks);
    }

    private void path(OlsExchange ex) throws IOException {
        OlsTransit.Line l = OlsTransit.get().line(ex.longParam("pid"));
        if (l == null) {
            ex.result(1, "no such line");
            return;
        }
        List<Object> shape = new ArrayList<Object>();
        List<Object> stations = new ArrayList<Object>();
        for (OlsTransit.Stop s : l.stops) {
            shape.add(coords(s.x, s.y));
            stations.add(station(s));
        }
        List<Object> paths = new ArrayList<Object>();
        paths.add(OlsJson.map("pathID", l.id, "pathName", l.fullName(0, l.stops.size() - 1), "type", l.type,
                "distance", l.length(), "listOfShapeCoords", shape, "listOfStations", stations));
        ex.result(0, "", "paths", paths);
    }

    /** A stop and the lines that pass it. */
    private static Map<String, Object> station(OlsTransit.Stop s) {
        List<Object> passing = new ArrayList<Object>();
        for (OlsTransit.Line l : s.lines) {
            passing.add(OlsJson.map("pathName", l.name, "distance", l.length(), "sTime", l.first, "eTime", l.last,
                    "numOfStation", l.stops.size()));
        }
        int type = s.lines.isEmpty() ? OlsTransit.TYPE_BUS : s.lines.get(0).type;
        return OlsJson.map("ID", s.id, "name", s.name, "type", type, "x", s.x, "y", s.y, "listOfPassPath", passing);
    }

    private static Map<String, Object> segPath(OlsTransit.Line l) {
        return OlsJson.map("pathID", l.id, "pathName", l.name, "type", l.type, "sTime", l.first, "eTime", l.last);
    }

    private static Map<String, Object> coords(long x, long y) {
        return OlsJson.map("x", x, "y", y);
    }

    private static long[] stop(OlsTransit.Stop s) {
        return new long[] {s.x, s.y};
    }

    private static int minutes(int seconds) {
        return (seconds + 59) / 60;
    }

    /** "x+y" (the plus may arrive as a space). */
    private static long[] point(String text) {
        if (text == null) {
            return null;
        }
        String[] f = text.trim().split("[+ ]+");
        if (f.length != 2) {
            return null;
        }
        try {
            return new long[] {Long.parseLong(f[0]), Long.parseLong(f[1])};
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
