package olsserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The config service (ka/config/get_config.php, ka/privacy/get_ver.php): every svr_* domain
 * points at this server, http://127.0.0.1:PORT/name/, name being the key without "svr_".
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
            ex.result(0, "", "item", items);
            System.out.println("ols: config fetched");
        } else if (ex.api().equals("privacy/get_ver.php")) {
            ex.result(0, "", "privacyurl", "", "userurl", "", "privacyver", 1, "userver", 1);
        }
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
