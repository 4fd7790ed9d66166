package olsserver;

/** The services of the stand-in server and the fixed hosts it answers for. */
final class OlsModules {
    private OlsModules() {
    }

    static void register(OlsServer server) {
        server.module("ka", new ConfigModule());
        server.module("kaccount", new KaccountModule());
        server.module("authcheck", new AuthcheckModule());
        server.module("kstat", new StatModule());
        DownloadModule download = new DownloadModule();
        server.module("download", download);
        server.module("data", download);
        server.host(HttpDnsModule.MAP_DATA_HOST, "download");
        server.module("httpdns", new HttpDnsModule());
        server.host("119.29.29.29", "httpdns");
    }
}
