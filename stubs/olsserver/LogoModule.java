package olsserver;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Stand-in for the start-up picture and activity (advert) service, svr_klogo: it has no start-up
 * picture, no tips pictures and no activities.
 */
public class LogoModule implements OlsModule {

    @Override
    public void serve(OlsExchange ex) throws IOException {
        if (ex.api().equals("get_logo.php")) {
            ex.result(0, "", "data", OlsJson.map("logo_prover", 0, "logo_url", "", "stay_time", 0, "pic_model", 0,
                    "url", "", "title", "", "tips_prover", 0, "tips_url", new ArrayList<Object>(), "rooturl", ""));
        } else if (ex.api().equals("get_activity_list.php")) {
            ex.result(0, "", "data", new ArrayList<Object>());
        }
    }
}
