package olsserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stands in for the K-friend service (svr_kfriend): each account's K-friend record kept in memory
 * from what the program reports (days signed in, tasks done, kilometres navigated, cities), the
 * levels that follow from it (a growth level each seven days signed in, ten points a task), and
 * other users' public profiles by phone number, login name or kuid (an error where none has an
 * account).
 */
public class FriendModule implements OlsModule {
    static final int DAYS_A_LEVEL = 7;
    static final int POINTS_A_TASK = 10;
    /** Error of a profile asked for a name or number that no account has. */
    static final int NO_USER = 102;

    static class Record {
        final Set<Long> days = new LinkedHashSet<Long>();
        int integral;
        int distance;
        final Set<String> cities = new LinkedHashSet<String>();
    }

    private final Map<Long, Record> mRecords = new HashMap<Long, Record>();
    private final String mKey = UUID.randomUUID().toString().replace("-", "");

    @Override
    public void serve(OlsExchange ex) throws IOException {
        String api = ex.api();
        if (api.equals("get_code.php")) {
            ex.result(0, "", "code", mKey);
            return;
        }
        OlsAccounts.Account user = ex.user();
        if (user == null) {
            return;
        }
        synchronized (this) {
            Record r = mRecords.get(user.kuid);
            if (r == null) {
                r = new Record();
                mRecords.put(user.kuid, r);
            }
            if (api.equals("kfriend_login.php")) {
                r.days.add(OlsServer.now() / 86400000L);
                ex.result(0, "");
            } else if (api.equals("update_task.php")) {
                List<Object> done = new ArrayList<Object>();
                for (String code : String.valueOf(ex.param("taskcodes")).split(",")) {
                    if (!code.trim().isEmpty()) {
                        r.integral += POINTS_A_TASK;
                        done.add(OlsJson.map("taskcode", code.trim(), "integral", POINTS_A_TASK));
                    }
                }
                ex.result(0, "", "data", done);
            } else if (api.equals("update_navi_task.php")) {
                r.distance += (int) (ex.longParam("distance") / 1000);
                ex.result(0, "");
            } else if (api.equals("update_city.php")) {
                r.cities.add(String.valueOf(ex.longParam("citycode")));
                ex.result(0, "");
            } else if (api.equals("get_info.php")) {
                int days = r.days.size();
                List<Object> data = new ArrayList<Object>();
                data.add(OlsJson.map("vipgrade", 1 + days / DAYS_A_LEVEL, "growthlevel", 1 + days / DAYS_A_LEVEL,
                        "growthday", days, "nextneedlevel", 1, "nextneedday", DAYS_A_LEVEL - days % DAYS_A_LEVEL,
                        "loginday", days, "integral", r.integral, "travaldistance", r.distance, "navage", 0,
                        "status", 1, "citylist", new ArrayList<String>(r.cities)));
                ex.result(0, "", "data", data);
            } else if (api.equals("get_other_info.php") || api.equals("get_other_info_ex.php")) {
                OlsAccounts.Account other = ex.server().accounts().byName(ex.param("kxx"));
                if (other == null && ex.longParam("roadid") > 0) {
                    other = ex.server().accounts().byKuid(ex.longParam("roadid"));
                }
                if (other == null) {
                    ex.result(NO_USER, "用户不存在");
                    return;
                }
                Record o = mRecords.get(other.kuid);
                int level = 1 + (o != null ? o.days.size() : 0) / DAYS_A_LEVEL;
                List<Object> data = new ArrayList<Object>();
                data.add(OlsJson.map("kuid", other.kuid, "vipgrade", level, "growthlevel", level, "username",
                        other.username, "useralias", other.useralias, "mobile", other.mobile, "photo", "",
                        "sex", String.valueOf(other.sex), "car_model", "", "plate_num", ""));
                ex.result(0, "", "data", data);
            }
        }
    }
}
