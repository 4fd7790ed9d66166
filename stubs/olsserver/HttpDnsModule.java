package olsserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The HTTP-DNS service at the fixed address 119.29.29.29 (reached through the proxy setting):
 * d?dn=HOST answers the addresses of the host, ";" between them. The map data server's host is on
 * this machine, so its address is this server's.
 */
public class HttpDnsModule implements OlsModule {
    static final String MAP_DATA_HOST = "download.mapdata.example";

    @Override
    public void serve(OlsExchange ex) throws IOException {
        if (ex.api().equals("d")) {
            String host = ex.param("dn");
            String ips = MAP_DATA_HOST.equals(host) ? "127.0.0.1:" + ex.server().port() : "";
            ex.bytes("text/plain; charset=utf-8", ips.getBytes(StandardCharsets.UTF_8));
        }
    }
}
