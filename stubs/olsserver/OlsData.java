package olsserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The stand-in server's data files: comma-separated rows read from the class path. */
final class OlsData {
    /** Metres of a degree of latitude; coordinates are degrees times 3600000. */
    static final double METRES_PER_DEGREE = 111320;
    static final double UNITS_PER_DEGREE = 3600000;

    private OlsData() {
    }

    /** The rows of the resource (a path from the class path's root), without comments and blank lines. */
    static List<String[]> rows(String resource) {
        List<String[]> rows = new ArrayList<String[]>();
        InputStream in = OlsData.class.getResourceAsStream(resource);
        if (in == null) {
            throw new IllegalStateException("no data file " + resource);
        }
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            for (String line; (line = reader.readLine()) != null;) {
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("#")) {
                    rows.add(line.split(","));
                }
            }
            reader.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return rows;
    }

    /** Metres between two points, on a flat map around them. */
    static double metres(double x1, double y1, double x2, double y2) {
        double cos = Math.cos(Math.toRadians((y1 + y2) / 2 / UNITS_PER_DEGREE));
        double dx = (x2 - x1) * cos, dy = y2 - y1;
        return Math.sqrt(dx * dx + dy * dy) / UNITS_PER_DEGREE * METRES_PER_DEGREE;
    }
}
