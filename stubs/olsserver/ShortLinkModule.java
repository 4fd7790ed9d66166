package olsserver;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for the short-link service (svr_kzu, api/transfer.php): type 1 turns a long link into
 * a short one, kept in memory (the same long link keeps its short one), type 2 turns a short link
 * it made back into the long one; a short link it never made is refused.
 */
public class ShortLinkModule implements OlsModule {
    /** The host of the short links, one the program takes for a short link. */
    static final String SHORT_HOST = "http://mapsite.example/";
    static final int UNKNOWN_LINK = 1;

    private final Map<String, String> mLongs = new LinkedHashMap<String, String>();
    private final Map<String, String> mShorts = new LinkedHashMap<String, String>();

    @Override
    public synchronized void serve(OlsExchange ex) throws IOException {
        if (!ex.api().equals("api/transfer.php")) {
            return;
        }
        if (ex.longParam("type") == 1) {
            String longUrl = ex.param("longurl");
            if (longUrl == null || longUrl.isEmpty()) {
                ex.result(UNKNOWN_LINK, "no link");
                return;
            }
            String shortUrl = mShorts.get(longUrl);
            if (shortUrl == null) {
                shortUrl = SHORT_HOST + Integer.toString(36 * 36 * 36 + mLongs.size(), 36);
                mShorts.put(longUrl, shortUrl);
                mLongs.put(shortUrl, longUrl);
            }
            ex.result(0, "", "shorturl", shortUrl, "longurl", longUrl);
        } else {
            String shortUrl = ex.param("shorturl") != null ? ex.param("shorturl").trim() : "";
            String longUrl = mLongs.get(shortUrl);
            if (longUrl == null) {
                ex.result(UNKNOWN_LINK, "unknown link");
            } else {
                ex.result(0, "", "shorturl", shortUrl, "longurl", longUrl);
            }
        }
    }
}
