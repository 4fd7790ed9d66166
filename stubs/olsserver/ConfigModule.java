package olsserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The config service (ka/config/get_config.php, ka/privacy/get_ver.php): every svr_* domain
 * points at this server, http://127.0.0.1:PORT/name/, name being the key without "svr_"; the
 * switches the program reads, open for what it has; the web links; the Bluetooth devices the
 * program supports; the function list of the "More" page, the car product's (app type 1) or the
 * truck product's.
 */
public class ConfigModule implements OlsModule {
    /** The svr_* keys of the domain item. */
    static final String[] SERVERS = {"svr_bd", "svr_kaccount", "svr_msg", "svr_onlinenavi", "svr_website",
            "svr_ppt", "svr_pos", "svr_authcheck", "svr_kc", "svr_rti", "svr_rti1", "svr_download",
            "svr_hd_download", "svr_tmc", "svr_kfriend", "svr_cmpub", "svr_ksubway", "svr_kzu", "svr_kstat",
            "svr_ksearch", "svr_kweather", "svr_klogo", "svr_kfeedback", "svr_khygroup", "svr_kloc", "svr_kgo",
            "svr_kteam", "svr_kpaypoi", "svr_onlinenavi1", "svr_kopenplatform", "svr_kopenplatform_v2",
            "svr_edata", "svr_update", "svr_bigdata"};

    @Override
    public void serve(OlsExchange ex) throws IOException {
        if (ex.api().equals("config/get_config.php")) {
            List<Object> items = new ArrayList<Object>();
            items.add(OlsJson.map("classtype", 1, "classname", "domain", "version", 1, "configitem", domains(ex.server())));
            // The one link the program reads is the shop page of a Bluetooth GPS; there is none.
            items.add(OlsJson.map("classtype", 2, "classname", "weburl", "version", 1, "configitem",
                    OlsJson.map("url_pioneer", "")));
            items.add(OlsJson.map("classtype", 3, "classname", "switch", "version", 1, "configitem", switches()));
            items.add(OlsJson.map("classtype", 6, "classname", "bluetooth", "version", 1, "configitem",
                    OlsJson.map("bluetooth", BLUETOOTH)));
            boolean car = "1".equals(ex.param("apptype"));
            items.add(OlsJson.map("classtype", car ? 7 : 8, "classname", "functions", "version", 1, "configitem",
                    OlsJson.map("functions", car ? CAR_FUNCTIONS : TRUCK_FUNCTIONS)));
            ex.result(0, "", "item", items);
            System.out.println("ols: config fetched");
        } else if (ex.api().equals("privacy/get_ver.php")) {
            ex.result(0, "", "privacyurl", "", "userurl", "", "privacyver", 1, "userver", 1);
        }
    }

    /**
     * One-key call (1006), search over the Baidu SDK's data (1018), network location (1020,
     * 1021) and download statistics (1) are open; the engine's firewall mode (1023) is not.
     */
    static Map<String, Object> switches() {
        return OlsJson.map("onekeycall", open(1), "baidusearchdata", open(1), "hybackloc", open(1),
                "netlocate", open(1), "txsearchdata", open(1), "rti_modify", open(0));
    }

    private static Map<String, Object> open(int open) {
        return OlsJson.map("open", open);
    }

    /**
     * The Bluetooth devices by name prefix, for the phone (os 1): the K380 and NW boxes and the
     * KLDC001 HUD, with the pairing code, packet size, pause between packets (ms) and speed.
     */
    static final List<Object> BLUETOOTH = Arrays.<Object>asList(
            OlsJson.map("name", "K380", "pack_size", 256, "sleep", 50, "os", 1, "pwd", "1234", "speed", 5120),
            OlsJson.map("name", "NW", "pack_size", 256, "sleep", 50, "os", 1, "pwd", "1234", "speed", 5120),
            OlsJson.map("name", "KLDC001", "pack_size", 100, "sleep", 30, "os", 1, "pwd", "1234", "speed", 5120));

    /** The functions (id and name) that the More page's code knows, in the order shown. */
    static final List<Object> CAR_FUNCTIONS = functions("1", "一键通", "2", "地图下载", "3", "我的地址",
            "5", "结伴出行", "9", "电子狗", "11", "看路况", "18", "共享地图", "6", "车机升级", "12", "蓝牙互联",
            "17", "无线热联", "19", "优惠加油");
    static final List<Object> TRUCK_FUNCTIONS = functions("20", "货车参数", "2", "地图下载", "3", "我的地址",
            "9", "电子狗", "11", "看路况", "6", "车机升级", "12", "蓝牙互联", "17", "无线热联", "21", "授权查车");

    private static List<Object> functions(String... idNames) {
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < idNames.length; i += 2) {
            list.add(OlsJson.map("id", idNames[i], "name", idNames[i + 1], "icon", "", "sicon", "", "wapUrl", ""));
        }
        return list;
    }

    static Map<String, Object> domains(OlsServer server) {
        Map<String, Object> item = OlsJson.map("reg_express", "^1[3-9][0-9]{9}$");
        // The service desk's hotline, which the one-key call dials.
        item.put("phone_hdsc", "4001234567");
        for (String key : SERVERS) {
            item.put(key, server.url(key.substring("svr_".length())));
        }
        return item;
    }
}
