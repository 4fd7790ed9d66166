package olsserver;

/** The services of the stand-in server and the fixed hosts it answers for. */
final class OlsModules {
    private OlsModules() {
    }

    static void register(OlsServer server) {
        server.module("ka", new ConfigModule());
        MessageModule messages = new MessageModule();
        server.module("msg", messages);
        server.module("kgo", messages);
        PositionModule positions = new PositionModule();
        server.module("pos", positions);
        server.module("bigdata", positions);
        server.module("kteam", new TeamModule(positions));
        server.module("kfriend", new FriendModule());
        server.module("website", new ShareMapModule());
        server.module("kzu", new ShortLinkModule());
        server.module("kopenplatform", new ShareItemModule());
        server.module("kaccount", new KaccountModule());
        server.module("authcheck", new AuthcheckModule());
        server.module("kstat", new StatModule());
        DownloadModule download = new DownloadModule();
        server.module("download", download);
        server.module("data", download);
        server.host(HttpDnsModule.MAP_DATA_HOST, "download");
        server.module("httpdns", new HttpDnsModule());
        server.host("119.29.29.29", "httpdns");
        server.module("search", new SearchModule());
        server.host(SearchModule.HOST, "search");
        server.module("onlinenavi1", new TransitModule());
        server.module("ksubway", new SubwayModule());
        server.module("onlinenavi", new EtaModule());
        TruckModule truck = new TruckModule();
        server.module("onlinenavi1/trs_get.ums", truck);
        server.module("cmpub/get_limit_info.php", truck);
        server.module("khygroup", new FleetModule(messages));
        server.module("kc", new KCloudModule());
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
