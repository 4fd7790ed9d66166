package olsserver;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

/**
 * The subway map service (svr_ksubway: ksubway_get_code.php, ksubway_get_file_url.php and the
 * files): the list of cities with metro lines (city.txt: id, name, version, pictures, columns,
 * rows, picture names) and for each city one picture of its metro lines and stations, drawn from
 * the lines of OlsTransit. The file URLs point straight at this server, since the program's
 * downloader ignores the proxy.
 */
public class SubwayModule implements OlsModule {
    private static final int SIZE = 1024;
    private static final int MARGIN = 64;
    private static final Color[] LINE_COLOURS = {new Color(0xC23A30), new Color(0x006098), new Color(0x009BC0),
            new Color(0x8FC31F), new Color(0xA6217F), new Color(0xD29700)};

    private final OlsKeys mKeys = new OlsKeys();
    /** The files by name, made on first use. */
    private final Map<String, byte[]> mFiles = new HashMap<String, byte[]>();

    @Override
    public void serve(OlsExchange ex) throws IOException {
        String api = ex.api();
        if (api.equals("ksubway_get_code.php")) {
            ex.result(0, "", "code", mKeys.issue());
        } else if (api.startsWith("file/")) {
            byte[] file = file(api.substring("file/".length()));
            if (file != null) {
                ex.bytes(api.endsWith(".png") ? "image/png" : "text/plain; charset=utf-8", file);
            }
        } else if (mKeys.signer(ex) == null) {
            ex.result(402, "key invalid");
        } else if (api.equals("ksubway_get_file_url.php")) {
            List<String> names = new ArrayList<String>();
            if (ex.longParam("type") == 1) {
                names.add("city.txt");
            } else if (cities().containsKey((int) ex.longParam("regioncode"))) {
                names.add(ex.longParam("regioncode") + "_1.png");
            }
            long[] crc = new long[names.size()];
            for (int i = 0; i < crc.length; i++) {
                CRC32 c = new CRC32();
                c.update(file(names.get(i)));
                crc[i] = c.getValue();
            }
            ex.result(names.isEmpty() ? 1 : 0, names.isEmpty() ? "no subway map" : "", "url",
                    ex.server().url("ksubway") + "file/", "filename", names, "crc32", crc);
        }
    }

    /** The cities (id, name) whose metro lines the data holds. */
    private static Map<Integer, String> cities() {
        Map<Integer, String> cities = new LinkedHashMap<Integer, String>();
        OlsPlaces places = OlsPlaces.get();
        for (OlsTransit.Line l : OlsTransit.get().lines()) {
            OlsPlaces.District d = places.district(l.districtId);
            if (l.type == OlsTransit.TYPE_METRO && d != null) {
                cities.put(d.id, d.name);
            }
        }
        return cities;
    }

    private synchronized byte[] file(String name) throws IOException {
        if (!mFiles.containsKey(name)) {
            Map<Integer, String> cities = cities();
            if (name.equals("city.txt")) {
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<Integer, String> c : cities.entrySet()) {
                    sb.append(c.getKey()).append(',').append(c.getValue()).append(",1,1,1,1,").append(c.getKey())
                            .append("_1.png\n");
                }
                mFiles.put(name, sb.toString().getBytes(StandardCharsets.UTF_8));
            } else if (name.endsWith("_1.png") && cities.containsKey(Integer.valueOf(name.substring(0, name.indexOf('_'))))) {
                mFiles.put(name, draw(Integer.parseInt(name.substring(0, name.indexOf('_')))));
            }
        }
        return mFiles.get(name);
    }

    /** The city's metro lines, each in its colour, and their stations, fitted to the picture. */
    private static byte[] draw(int cityId) throws IOException {
        List<OlsTransit.Line> lines = new ArrayList<OlsTransit.Line>();
        long minX = Long.MAX_VALUE;
        long minY = Long.MAX_VALUE;
        long maxX = Long.MIN_VALUE;
        long maxY = Long.MIN_VALUE;
        for (OlsTransit.Line l : OlsTransit.get().lines()) {
            if (l.type == OlsTransit.TYPE_METRO && l.districtId == cityId) {
                lines.add(l);
                for (OlsTransit.Stop s : l.stops) {
                    minX = Math.min(minX, s.x);
                    maxX = Math.max(maxX, s.x);
                    minY = Math.min(minY, s.y);
                    maxY = Math.max(maxY, s.y);
                }
            }
        }
        double scale = (SIZE - 2.0 * MARGIN) / Math.max(1, Math.max(maxX - minX, maxY - minY));
        BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, SIZE, SIZE);
        g.setStroke(new BasicStroke(12, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        for (int i = 0; i < lines.size(); i++) {
            g.setColor(LINE_COLOURS[i % LINE_COLOURS.length]);
            List<OlsTransit.Stop> stops = lines.get(i).stops;
            for (int j = 0; j + 1 < stops.size(); j++) {
                g.drawLine(px(stops.get(j).x, minX, scale), py(stops.get(j).y, maxY, scale),
                        px(stops.get(j + 1).x, minX, scale), py(stops.get(j + 1).y, maxY, scale));
            }
        }
        g.setStroke(new BasicStroke(4));
        for (OlsTransit.Line l : lines) {
            for (OlsTransit.Stop s : l.stops) {
                int x = px(s.x, minX, scale);
                int y = py(s.y, maxY, scale);
                g.setColor(Color.WHITE);
                g.fillOval(x - 10, y - 10, 20, 20);
                g.setColor(Color.DARK_GRAY);
                g.drawOval(x - 10, y - 10, 20, 20);
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static int px(long x, long minX, double scale) {
        return MARGIN + (int) Math.round((x - minX) * scale);
    }

    private static int py(long y, long maxY, double scale) {
        return MARGIN + (int) Math.round((maxY - y) * scale);
    }
}
