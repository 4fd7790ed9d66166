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
        server.module("kfeedback", new FeedbackModule());
        server.module("rti1", new RtiModule());
        server.module("update", new UpdateModule());
        server.host("mapdata.example", "update");
        server.module("kpnd", new KpndModule());
        server.host("navione.navivendor.example", "kpnd");
        server.host("test.navivendor.example", "kpnd");
        server.module("cmpub", new PubModule());
        server.module("kweather", new WeatherModule());
        server.module("kpaypoi", new PayPoiModule());
        server.module("klogo", new LogoModule());
    }
}
