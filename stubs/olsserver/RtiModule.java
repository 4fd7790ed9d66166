package olsserver;

import hmi.packages.HPMathAPI;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the traffic (RTI) service, svr_rti1: the cities and areas that have traffic
 * pictures (each drawn from its roads' states), the traffic of a road asked by name in the
 * binary (umsa) form, the traffic data's version, and the road events users report, which are
 * kept. Roads, their sections' state and the picture areas come from rti_data.csv beside this class.
 */
public class RtiModule implements OlsModule {
    /** The umsa status of an answer that found nothing. */
    static final int NOT_FOUND = 1;
    private static final String[] STATES = {"", "畅通", "缓行", "拥堵"};
    private static final int[] COLOURS = {0xffffff, 0x34b000, 0xf0c000, 0xe02020};

    /** One road event a user reported. */
    public static class Event {
        public long kuid;
        public int x;
        public int y;
        public int type;
        public String content;
        public String road;
        public byte[] photo;
    }

    static class Section {
        String stretch;
        int state;
        int[] xy;
    }

    static class Road {
        String name;
        int cityId;
        int cameras;
        final List<Section> sections = new ArrayList<Section>();
    }

    private final Map<String, List<Road>> mRoads = new LinkedHashMap<String, List<Road>>();
    private final Map<Integer, String> mCities = new LinkedHashMap<Integer, String>();
    private final List<String[]> mAreas = new ArrayList<String[]>();
    private final List<Event> mEvents = new ArrayList<Event>();
    private final long mLoaded = OlsServer.now();

    public RtiModule() {
        for (String[] row : OlsData.rows("/olsserver/rti_data.csv")) {
            if (row[0].equals("R")) {
                Road road = new Road();
                road.name = row[1];
                road.cityId = Integer.parseInt(row[2]);
                road.cameras = Integer.parseInt(row[3]);
                if (!mRoads.containsKey(road.name)) {
                    mRoads.put(road.name, new ArrayList<Road>());
                }
                mRoads.get(road.name).add(road);
            } else if (row[0].equals("S")) {
                Section s = new Section();
                s.stretch = row[2];
                s.state = Integer.parseInt(row[3]);
                s.xy = new int[row.length - 4];
                for (int i = 0; i < s.xy.length; i++) {
                    s.xy[i] = Integer.parseInt(row[4 + i]);
                }
                mRoads.get(row[1]).get(mRoads.get(row[1]).size() - 1).sections.add(s);
            } else if (row[0].equals("C")) {
                mCities.put(Integer.parseInt(row[1]), row[2]);
            } else if (row[0].equals("A")) {
                mAreas.add(row);
            }
        }
    }

    /** The road events reported so far. */
    public synchronized List<Event> events() {
        return new ArrayList<Event>(mEvents);
    }

    @Override
    public void serve(OlsExchange ex) throws IOException {
        String api = ex.api();
        if (api.equals("get_rti_by_name.ums")) {
            answer(ex);
        } else if (api.equals("get_spic_dist_list.php")) {
            List<Object> data = new ArrayList<Object>();
            for (Map.Entry<Integer, String> city : mCities.entrySet()) {
                String[] area = cityArea(city.getKey());
                data.add(OlsJson.map("dist_id", city.getKey(), "dist_name", city.getValue(),
                        "spic_id", area == null ? 0 : Integer.parseInt(area[1])));
            }
            ex.reply(OlsJson.map("errorCode", 0, "errorMessage", "", "data", data));
        } else if (api.equals("get_spic_area_list.php")) {
            // areatype is a mask of the area types asked for (bit 0: the city picture)
            long city = ex.longParam("cityid"), mask = ex.longParam("areatype");
            List<Object> data = new ArrayList<Object>();
            for (String[] a : mAreas) {
                if (Integer.parseInt(a[3]) == city && (mask & (1 << Integer.parseInt(a[2]))) != 0) {
                    data.add(OlsJson.map("area_id", Integer.parseInt(a[1]), "area_type", Integer.parseInt(a[2]),
                            "dist_id", Integer.parseInt(a[4]), "dist_name", a[5], "x", Integer.parseInt(a[6]),
                            "y", Integer.parseInt(a[7])));
                }
            }
            ex.reply(OlsJson.map("errorCode", 0, "errorMessage", "", "data", data));
        } else if (api.equals("get_spic_area_info.php")) {
            String[] area = area(ex);
            if (area == null) {
                ex.reply(OlsJson.map("errorCode", 107, "errorMessage", "没有该区域"));
                return;
            }
            List<Object> data = new ArrayList<Object>();
            for (List<Road> roads : mRoads.values()) {
                for (Road road : roads) {
                    for (Section s : road.sections) {
                        if (inArea(s, area)) {
                            data.add(describe(road, s));
                        }
                    }
                }
            }
            ex.reply(OlsJson.map("errorCode", 0, "errorMessage", "", "data", data));
        } else if (api.equals("get_spic_area_img.ums")) {
            String[] area = area(ex);
            if (area == null) {
                ex.bytes("application/octet-stream", umsa(NOT_FOUND, new byte[0]));
                return;
            }
            byte[] pic = png(draw(area, 240, 160)), micro = png(draw(area, 60, 40));
            ByteBuffer body = le(16 + pic.length + 4 + micro.length);
            body.putInt(Integer.parseInt(area[1])).putInt(Integer.parseInt(area[3]));
            body.putInt((int) (mLoaded / 1000)).putInt(pic.length).put(pic).putInt(micro.length).put(micro);
            ex.bytes("application/octet-stream", umsa(0, body.array()));
        } else if (api.equals("get_rti_version.php")) {
            ex.result(0, "", "t", new SimpleDateFormat("yyyyMMddHH").format(new Date(mLoaded)),
                    "ver", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(mLoaded)));
        } else if (api.equals("ktmc_event_report.php")) {
            report(ex);
        }
    }

    /** The traffic of the road of that name nearest to x, y: descriptions, pictures and, for type 2, its place. */
    private void answer(OlsExchange ex) throws IOException {
        List<Road> roads = mRoads.get(ex.param("name"));
        if (roads == null) {
            ex.bytes("application/octet-stream", umsa(NOT_FOUND, new byte[0]));
            return;
        }
        long x = ex.longParam("x"), y = ex.longParam("y");
        Road road = roads.get(0);
        for (Road r : roads) {
            if (distance(r, x, y) < distance(road, x, y)) {
                road = r;
            }
        }
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
        ByteArrayOutputStream texts = new ByteArrayOutputStream(), shapes = new ByteArrayOutputStream();
        texts.write(le(4).putInt(road.sections.size()).array());
        shapes.write(le(4).putInt(road.sections.size()).array());
        for (Section s : road.sections) {
            byte[] text = describe(road, s).getBytes(StandardCharsets.UTF_8);
            texts.write(le(4 + text.length).putInt(text.length).put(text).array());
            ByteBuffer shape = le(4 + s.xy.length * 4).putInt(s.xy.length / 2);
            for (int i = 0; i < s.xy.length; i += 2) {
                shape.putInt(s.xy[i]).putInt(s.xy[i + 1]);
                minX = Math.min(minX, s.xy[i]);
                maxX = Math.max(maxX, s.xy[i]);
                minY = Math.min(minY, s.xy[i + 1]);
                maxY = Math.max(maxY, s.xy[i + 1]);
            }
            shapes.write(shape.array());
        }
        texts.write(le(4).putInt(road.cameras).array());
        for (int i = 0; i < road.cameras; i++) {
            // the i-th camera watches the i-th section
            byte[] pic = png(plain(COLOURS[road.sections.get(i).state], 120, 80));
            texts.write(le(4 + pic.length).putInt(pic.length).put(pic).array());
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (ex.longParam("type") == 2) {
            int cx = (minX + maxX) / 2, cy = (minY + maxY) / 2;
            body.write(le(16).putInt(cx).putInt(cy)
                    .putInt(HPMathAPI.distance(minX, cy, cx, cy))
                    .putInt(HPMathAPI.distance(cx, minY, cx, cy)).array());
            texts.writeTo(body);
            shapes.writeTo(body);
        } else {
            texts.writeTo(body);
        }
        ex.bytes("application/octet-stream", umsa(0, body.toByteArray()));
    }

    /** Reads a report (ProtEventReport's bytes: 68-byte head, texts, photo, voice) and keeps it. */
    private void report(OlsExchange ex) throws IOException {
        ByteBuffer in = ByteBuffer.wrap(ex.body()).order(ByteOrder.LITTLE_ENDIAN);
        if (in.remaining() < 68) {
            ex.result(10100, "参数不合法");
            return;
        }
        Event ev = new Event();
        ev.kuid = in.getInt(0) & 0xffffffffL;
        ev.x = in.getInt(8);
        ev.y = in.getInt(12);
        ev.type = in.getShort(48);
        int contentSize = in.getInt(52), roadSize = in.getInt(56), photoSize = in.getInt(60);
        if (in.remaining() < 68 + contentSize + roadSize + photoSize) {
            ex.result(10100, "参数不合法");
            return;
        }
        ev.content = text(in, 68, contentSize);
        ev.road = text(in, 68 + contentSize, roadSize);
        ev.photo = new byte[photoSize];
        in.position(68 + contentSize + roadSize);
        in.get(ev.photo);
        synchronized (this) {
            mEvents.add(ev);
        }
        ex.result(0, "");
    }

    private String[] area(OlsExchange ex) throws IOException {
        for (String[] a : mAreas) {
            if (Long.parseLong(a[1]) == ex.longParam("areaid") && Long.parseLong(a[3]) == ex.longParam("cityid")) {
                return a;
            }
        }
        return null;
    }

    private String[] cityArea(int cityId) {
        for (String[] a : mAreas) {
            if (a[2].equals("0") && Integer.parseInt(a[3]) == cityId) {
                return a;
            }
        }
        return null;
    }

    private static boolean inArea(Section s, String[] area) {
        int x = Integer.parseInt(area[6]), y = Integer.parseInt(area[7]);
        for (int i = 0; i < s.xy.length; i += 2) {
            if (HPMathAPI.distance(x, y, s.xy[i], y) <= Integer.parseInt(area[8])
                    && HPMathAPI.distance(x, y, x, s.xy[i + 1]) <= Integer.parseInt(area[9])) {
                return true;
            }
        }
        return false;
    }

    /** e.g. "深南大道（世界之窗至车公庙）：拥堵，约6.0公里". */
    private static String describe(Road road, Section s) {
        double metres = 0;
        for (int i = 2; i < s.xy.length; i += 2) {
            metres += HPMathAPI.distance(s.xy[i - 2], s.xy[i - 1], s.xy[i], s.xy[i + 1]);
        }
        return String.format("%s（%s）：%s，约%.1f公里", road.name, s.stretch, STATES[s.state], metres / 1000);
    }

    private static int distance(Road road, long x, long y) {
        int best = Integer.MAX_VALUE;
        for (Section s : road.sections) {
            for (int i = 0; i < s.xy.length; i += 2) {
                best = Math.min(best, HPMathAPI.distance(x, y, s.xy[i], s.xy[i + 1]));
            }
        }
        return best;
    }

    private static String text(ByteBuffer in, int offset, int size) {
        return new String(in.array(), offset, size, StandardCharsets.UTF_8);
    }

    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** An umsa reply: 64-byte head with the status, 16-byte data head, 12-byte business head, data. */
    static byte[] umsa(int status, byte[] data) {
        ByteBuffer out = le(92 + data.length);
        out.putInt(4, 28 + data.length);
        out.putShort(10, (short) status);
        out.putInt(84, data.length).putInt(88, data.length);
        out.position(92);
        out.put(data);
        return out.array();
    }

    /** A plain picture of one colour. */
    static BufferedImage plain(int rgb, int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        return image;
    }

    /** The area's picture, north up: each section of its roads drawn in its state's colour. */
    private BufferedImage draw(String[] area, int width, int height) {
        BufferedImage image = plain(0xe8e8e8, width, height);
        Graphics2D g = image.createGraphics();
        g.setStroke(new BasicStroke(Math.max(1, width / 80)));
        int x = Integer.parseInt(area[6]), y = Integer.parseInt(area[7]);
        int halfWidth = Integer.parseInt(area[8]), halfHeight = Integer.parseInt(area[9]);
        for (List<Road> roads : mRoads.values()) {
            for (Road road : roads) {
                for (Section s : road.sections) {
                    if (!inArea(s, area)) {
                        continue;
                    }
                    int[] px = new int[s.xy.length / 2], py = new int[px.length];
                    for (int i = 0; i < px.length; i++) {
                        int east = HPMathAPI.distance(x, y, s.xy[2 * i], y) * Integer.signum(s.xy[2 * i] - x);
                        int north = HPMathAPI.distance(x, y, x, s.xy[2 * i + 1]) * Integer.signum(s.xy[2 * i + 1] - y);
                        px[i] = width / 2 + east * width / 2 / halfWidth;
                        py[i] = height / 2 - north * height / 2 / halfHeight;
                    }
                    g.setColor(new Color(COLOURS[s.state]));
                    g.drawPolyline(px, py, px.length);
                }
            }
        }
        g.dispose();
        return image;
    }

    static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
