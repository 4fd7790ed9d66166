package olsserver;

import hmi.packages.HPMathAPI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The bus and metro lines that the online services' stand-in knows (transit_lines.csv beside this
 * class), and transfer plans over them: walk to a stop, ride, change where two lines meet (or at
 * a stop a short walk away), and walk on. Coordinates are world units (degrees times 3,600,000).
 */
public final class OlsTransit {
    public static final int TYPE_BUS = 1;
    public static final int TYPE_METRO = 2;
    /** On foot, metres per second, as the engine stand-in plans walk routes. */
    static final double WALK_SPEED = 1.2;
    /** The farthest walk to the first stop or from the last one, metres. */
    static final int MAX_WALK = 1500;
    /** The farthest walk between two stops to change lines, metres. */
    static final int MAX_CHANGE_WALK = 300;
    static final int MAX_RIDES = 3;
    /** Mean wait at a stop, seconds: half the headway. */
    private static final int WAIT_BUS = 300;
    private static final int WAIT_METRO = 180;
    /** Preferences of a plan, as CldKBusPlanAPI sends them (pf). */
    public static final int FAVOUR_FEW_CHANGES = 0;
    public static final int FAVOUR_FAST = 1;
    public static final int FAVOUR_LITTLE_WALK = 2;
    public static final int FAVOUR_METRO = 4;

    public static class Stop {
        public long id;
        public String name;
        public long x;
        public long y;
        public final List<Line> lines = new ArrayList<Line>();
    }

    public static class Line {
        public long id;
        public String name;
        public int type;
        public int districtId;
        /** First and last service, minutes of the day. */
        public int first;
        public int last;
        public float fare;
        /** Metres per second. */
        public double speed;
        public final List<Stop> stops = new ArrayList<Stop>();

        /** Metres from stop index a to b along the line. */
        public int distance(int a, int b) {
            int m = 0;
            for (int i = Math.min(a, b); i < Math.max(a, b); i++) {
                m += HPMathAPI.distance(stops.get(i).x, stops.get(i).y, stops.get(i + 1).x, stops.get(i + 1).y);
            }
            return m;
        }

        public int length() {
            return distance(0, stops.size() - 1);
        }

        /** The name with its two ends, "1路(北京西站-国贸)", in the order of travel from stop a to b. */
        public String fullName(int a, int b) {
            Stop from = a <= b ? stops.get(0) : stops.get(stops.size() - 1);
            Stop to = a <= b ? stops.get(stops.size() - 1) : stops.get(0);
            return name + "(" + from.name + "-" + to.name + ")";
        }
    }

    /** A ride on one line from stop index from to stop index to. */
    public static class Ride {
        public final Line line;
        public final int from;
        public final int to;

        Ride(Line line, int from, int to) {
            this.line = line;
            this.from = from;
            this.to = to;
        }

        /** The stops passed, boarding and alighting stops included, in the order of travel. */
        public List<Stop> stops() {
            List<Stop> list = new ArrayList<Stop>();
            int step = to > from ? 1 : -1;
            for (int i = from; i != to + step; i += step) {
                list.add(line.stops.get(i));
            }
            return list;
        }

        public Stop board() {
            return line.stops.get(from);
        }

        public Stop alight() {
            return line.stops.get(to);
        }

        public int distance() {
            return line.distance(from, to);
        }

        /** Riding time, seconds. */
        public int seconds() {
            return (int) Math.round(distance() / line.speed);
        }

        int waitSeconds() {
            return line.type == TYPE_METRO ? WAIT_METRO : WAIT_BUS;
        }
    }

    /** A plan: walks[i] leads to rides[i]; the last walk leads from the last ride to the end. */
    public static class Plan {
        public long startX;
        public long startY;
        public long destX;
        public long destY;
        public final List<Ride> rides = new ArrayList<Ride>();

        /** Metres of each walk; rides.size() + 1 of them. */
        public List<Integer> walks() {
            List<Integer> walks = new ArrayList<Integer>();
            long x = startX;
            long y = startY;
            for (Ride r : rides) {
                walks.add(HPMathAPI.distance(x, y, r.board().x, r.board().y));
                x = r.alight().x;
                y = r.alight().y;
            }
            walks.add(HPMathAPI.distance(x, y, destX, destY));
            return walks;
        }

        public int walkDistance() {
            int m = 0;
            for (int w : walks()) {
                m += w;
            }
            return m;
        }

        public int rideDistance() {
            int m = 0;
            for (Ride r : rides) {
                m += r.distance();
            }
            return m;
        }

        /** Door to door, seconds: walks, waits and rides. */
        public int seconds() {
            double s = walkDistance() / WALK_SPEED;
            for (Ride r : rides) {
                s += r.waitSeconds() + r.seconds();
            }
            return (int) Math.round(s);
        }

        public float fare() {
            float f = 0;
            for (Ride r : rides) {
                f += r.line.fare;
            }
            return f;
        }

        String key() {
            StringBuilder sb = new StringBuilder();
            for (Ride r : rides) {
                sb.append(r.line.id).append('/');
            }
            return sb.toString();
        }

        /** What the plan costs under a preference: seconds, changes and walks weighed. */
        double cost(int favour) {
            int changes = rides.size() - 1;
            double walk = walkDistance() / WALK_SPEED;
            switch (favour) {
            case FAVOUR_FAST:
                return seconds();
            case FAVOUR_METRO:
                // a plan that takes the metro before any that does not
                for (Ride r : rides) {
                    if (r.line.type == TYPE_METRO) {
                        return seconds();
                    }
                }
                return seconds() + 86400;
            case FAVOUR_FEW_CHANGES:
                return seconds() + 1200 * changes;
            case FAVOUR_LITTLE_WALK:
                return seconds() + 2 * walk;
            default:
                return seconds() + 300 * changes + 0.5 * walk;
            }
        }
    }

    private static OlsTransit sTransit;

    private final List<Stop> mStops = new ArrayList<Stop>();
    private final List<Line> mLines = new ArrayList<Line>();

    public static synchronized OlsTransit get() {
        if (sTransit == null) {
            sTransit = new OlsTransit();
        }
        return sTransit;
    }

    private OlsTransit() {
        for (String row : OlsData.lines("transit_lines.csv")) {
            String[] f = row.split(",");
            if (f[0].equals("S")) {
                Stop s = new Stop();
                s.id = Long.parseLong(f[1]);
                s.name = f[2];
                s.x = Long.parseLong(f[3]);
                s.y = Long.parseLong(f[4]);
                mStops.add(s);
            } else if (f[0].equals("L")) {
                Line l = new Line();
                l.id = Long.parseLong(f[1]);
                l.name = f[2];
                l.type = Integer.parseInt(f[3]);
                l.districtId = Integer.parseInt(f[4]);
                l.first = Integer.parseInt(f[5]);
                l.last = Integer.parseInt(f[6]);
                l.fare = Float.parseFloat(f[7]);
                l.speed = Integer.parseInt(f[8]) / 3.6;
                for (int i = 9; i < f.length; i++) {
                    Stop s = stop(Long.parseLong(f[i]));
                    l.stops.add(s);
                    s.lines.add(l);
                }
                mLines.add(l);
            }
        }
    }

    public List<Line> lines() {
        return Collections.unmodifiableList(mLines);
    }

    public List<Stop> stops() {
        return Collections.unmodifiableList(mStops);
    }

    public Stop stop(long id) {
        for (Stop s : mStops) {
            if (s.id == id) {
                return s;
            }
        }
        return null;
    }

    public Line line(long id) {
        for (Line l : mLines) {
            if (l.id == id) {
                return l;
            }
        }
        return null;
    }

    /**
     * The plans from one point to another, best first under the preference; one plan for each
     * sequence of lines. metro: whether metro lines may be taken.
     */
    public List<Plan> plan(long sx, long sy, long dx, long dy, boolean metro, final int favour) {
        Map<String, Plan> best = new LinkedHashMap<String, Plan>();
        Plan start = new Plan();
        start.startX = sx;
        start.startY = sy;
        start.destX = dx;
        start.destY = dy;
        extend(start, metro, favour, best);
        List<Plan> plans = new ArrayList<Plan>(best.values());
        Collections.sort(plans, new Comparator<Plan>() {
            @Override
            public int compare(Plan a, Plan b) {
                return Double.compare(a.cost(favour), b.cost(favour));
            }
        });
        return plans;
    }

    private void extend(Plan plan, boolean metro, int favour, Map<String, Plan> best) {
        List<Ride> rides = plan.rides;
        Ride last = rides.isEmpty() ? null : rides.get(rides.size() - 1);
        if (last != null && HPMathAPI.distance(last.alight().x, last.alight().y, plan.destX, plan.destY) <= MAX_WALK) {
            Plan known = best.get(plan.key());
            if (known == null || plan.cost(favour) < known.cost(favour)) {
                best.put(plan.key(), copy(plan));
            }
        }
        if (rides.size() == MAX_RIDES) {
            return;
        }
        long x = last == null ? plan.startX : last.alight().x;
        long y = last == null ? plan.startY : last.alight().y;
        int reach = last == null ? MAX_WALK : MAX_CHANGE_WALK;
        for (Stop s : mStops) {
            if (HPMathAPI.distance(x, y, s.x, s.y) > reach) {
                continue;
            }
            for (Line l : s.lines) {
                if (l.type == TYPE_METRO && !metro || taken(rides, l)) {
                    continue;
                }
                int from = l.stops.indexOf(s);
                for (int to = 0; to < l.stops.size(); to++) {
                    if (to != from) {
                        rides.add(new Ride(l, from, to));
                        extend(plan, metro, favour, best);
                        rides.remove(rides.size() - 1);
                    }
                }
            }
        }
    }

    private static boolean taken(List<Ride> rides, Line l) {
        for (Ride r : rides) {
            if (r.line == l) {
                return true;
            }
        }
        return false;
    }

    private static Plan copy(Plan plan) {
        Plan c = new Plan();
        c.startX = plan.startX;
        c.startY = plan.startY;
        c.destX = plan.destX;
        c.destY = plan.destY;
        c.rides.addAll(plan.rides);
        return c;
    }
}
