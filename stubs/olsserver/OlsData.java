package olsserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The stand-in server's data files, read from the class path. */
final class OlsData {
    /** Coordinates are degrees times 3600000. */
    static final double UNITS_PER_DEGREE = 3600000;

    private OlsData() {
    }

    /** The lines of a data file on the class path (a name beside this class, or a /path). */
    static List<String> lines(String resource) {
        InputStream in = OlsData.class.getResourceAsStream(resource);
        if (in == null) {
            throw new IllegalStateException("no " + resource + " on the class path");
        }
        List<String> lines = new ArrayList<String>();
        try {
            BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            for (String line; (line = r.readLine()) != null;) {
                lines.add(line);
            }
            r.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return lines;
    }

    /** The rows of the resource, without comments and blank lines. */
    static List<String[]> rows(String resource) {
        List<String[]> rows = new ArrayList<String[]>();
        for (String line : lines(resource)) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) {
                rows.add(line.split(","));
            }
        }
        return rows;
    }
}
