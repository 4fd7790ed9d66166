package olsserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the head-unit (KPnd) host, navione.navivendor.example and its test host
 * test.navivendor.example (?mod=online&act=...): the update check of a head unit, which knows no
 * newer head-unit software or data than the unit has, and the upgrade results the units report.
 * The genuine-device check and the activation codes are licence checks: they always refuse.
 */
public class KpndModule implements OlsModule {
    private final List<String> mNotices = new ArrayList<String>();

    /** The upgrade results reported so far, as "sn,state,message". */
    public synchronized List<String> notices() {
        return new ArrayList<String>(mNotices);
    }

    @Override
    public synchronized void serve(OlsExchange ex) throws IOException {
        String act = ex.param("act");
        if ("checkupdate".equals(act)) {
            // ver is the unit's "software-data" version: it is told its own data, and no newer one
            String ver = ex.param("ver") == null ? "" : ex.param("ver");
            String data = ver.substring(ver.lastIndexOf('-') + 1);
            ex.result(1, "", "data", OlsJson.map("devname", "", "updatetype", 0, "isfree", 1, "ispush", "0",
                    "isfrocedata", 0, "asn", "", "asnlist", "", "currdatalist", "1," + data,
                    "currdatatitle", "全国", "newdatalist", ""));
        } else if ("noticeupdate".equals(act)) {
            mNotices.add(ex.param("sn") + "," + ex.param("state") + "," + ex.param("message"));
            ex.result(1, "");
        } else if ("checkgenuine".equals(act)) {
            ex.result(1, "", "isvalid", 0);
        } else if ("activecode".equals(act)) {
            ex.reply(OlsJson.map("errorcode", 2, "errormsg", "激活码验证未通过"));
        }
    }
}
