package olsserver;

import com.belbetra.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The statistics service (svr_kstat): hands out its key (get_code.php) and accepts the signed
 * uploads (download failures, truck data), keeping each as sent. An upload signed with no key of
 * this service is refused with 402, which makes the program fetch a new key.
 */
public class StatModule implements OlsModule {
    private final OlsKeys mKeys = new OlsKeys();
    private final List<String> mApis = new ArrayList<String>();
    private final List<JsonObject> mUploads = new ArrayList<JsonObject>();

    @Override
    public void serve(OlsExchange ex) throws IOException {
        if (ex.api().equals("get_code.php")) {
            ex.result(0, "", "data", OlsJson.map("code", mKeys.issue()));
        } else if (ex.api().startsWith("upload_")) {
            if (mKeys.signer(ex) == null) {
                ex.result(402, "key invalid");
                return;
            }
            synchronized (this) {
                mApis.add(ex.api());
                mUploads.add(ex.json());
            }
            ex.result(0, "");
        }
    }

    /** The uploads kept so far to that api (e.g. "upload_hy_data.php"), oldest first. */
    public synchronized List<JsonObject> uploads(String api) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (int i = 0; i < mApis.size(); i++) {
            if (mApis.get(i).equals(api)) {
                list.add(mUploads.get(i));
            }
        }
        return list;
    }
}
