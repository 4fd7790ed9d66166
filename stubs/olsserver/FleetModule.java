/*
 * Keeps companies, fleets, invitations, waybills, fences, monitoring authorizations and uploaded
 * stores in memory. All of their ids come from one counter, with the prefixes C, G, I, T, F and M.
 * The company-side Java calls create these records, and an invitation or a waybill goes to the
 * driver as '#'-joined dispatch text through MessageModule. Driver requests get no reply unless
 * ex.user() finds an account, and they run under the module's lock. corpById and groupById throw
 * IllegalArgumentException for an unknown id, so company-side calls must pass ids returned
 * earlier. Fence, store and alarm calls act only for a driver who is in one of the company's
 * fleets.
 */
package olsserver;

import com.belbetra.gson.JsonArray;
import com.belbetra.gson.JsonElement;
import com.belbetra.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the enterprise (fleet) service, svr_khygroup: companies with their fleets
 * (groups), the drivers' invitations, waybills, electronic fences and fence alarms, vehicle
 * monitoring authorizations and uploaded stores, kept in memory per account. The company's side
 * acts through plain Java calls: {@link #corp}, {@link #group}, {@link #invite},
 * {@link #addWaybill}, {@link #addFence}; an invitation or a waybill reaches the driver as a
 * dispatch (TMS) message of the message service.
 */
public class FleetModule implements OlsModule {
    /** Days an invitation stays valid. */
    private static final int INVITE_DAYS = 7;

    private static class Corp {
        String id;
        String name;
        final List<Group> groups = new ArrayList<Group>();
        final List<Fence> fences = new ArrayList<Fence>();
        /** Stores drivers uploaded: name, address, x, y. */
        final List<Object> stores = new ArrayList<Object>();
        /** Fence alarms drivers reported. */
        final List<Object> alarms = new ArrayList<Object>();
    }

    private static class Group {
        String id;
        String name;
        Corp corp;
        final Set<Long> members = new LinkedHashSet<Long>();
    }

    private static class Invitation {
        Group group;
        long kuid;
    }

    private static class Waybill {
        String taskId;
        long kuid;
        boolean read;
    }

    private static class Fence {
        String id;
        int alarmType;
        int limitSpeed;
        long[][] shape;
    }

    private static class MonitorAuth {
        String id;
        long kuid;
        String mobile;
        String mark;
        long authTime;
        long timeOut;
    }

    private final MessageModule mMessages;
    private final List<Corp> mCorps = new ArrayList<Corp>();
    private final Map<String, Invitation> mInvitations = new LinkedHashMap<String, Invitation>();
    private final List<Waybill> mWaybills = new ArrayList<Waybill>();
    private final List<MonitorAuth> mAuths = new ArrayList<MonitorAuth>();
    private int mNextId = 1;

    /** The company's dispatch (TMS) messages go through the message service. */
    public FleetModule(MessageModule messages) {
        mMessages = messages;
    }

    /** The company's side: the company of that name, made on first use; its id. */
    public synchronized String corp(String name) {
        for (Corp c : mCorps) {
            if (c.name.equals(name)) {
                return c.id;
            }
        }
        Corp c = new Corp();
        c.id = "C" + mNextId++;
        c.name = name;
        mCorps.add(c);
        return c.id;
    }

    /** The company's side: a fleet of the company; its id. */
    public synchronized String group(String corpId, String name) {
        Group g = new Group();
        g.id = "G" + mNextId++;
        g.name = name;
        g.corp = corpById(corpId);
        g.corp.groups.add(g);
        return g.id;
    }

    /** The company's side: invites the driver (kuid) into the fleet; the invitation code. */
    public synchronized String invite(String groupId, long kuid) {
        Group g = groupById(groupId);
        Invitation inv = new Invitation();
        inv.group = g;
        inv.kuid = kuid;
        String code = "I" + mNextId++;
        mInvitations.put(code, inv);
        long valid = OlsServer.now() / 1000 + INVITE_DAYS * 86400;
        mMessages.sendDispatch(kuid, "1008#" + code + "#" + valid + "#" + g.corp.id + "#" + g.id + "#" + g.corp.name + "#"
                + g.name, g.corp.name);
        return code;
    }

    /** The company's side: a waybill of storeCount stops for the driver (kuid); its task id. */
    public synchronized String addWaybill(String corpId, long kuid, String title, int storeCount, String plate) {
        Corp c = corpById(corpId);
        Waybill w = new Waybill();
        w.taskId = "T" + mNextId++;
        w.kuid = kuid;
        mWaybills.add(w);
        mMessages.sendDispatch(kuid, "1001#" + w.taskId + "#" + storeCount + "#" + c.name + "#" + title + "#" + plate + "#" + c.id,
                c.name);
        return w.taskId;
    }

    /** The company's side: a fence (polygon of world points) with its alarm type and speed limit; its id. */
    public synchronized String addFence(String corpId, int alarmType, int limitSpeed, long[]... shape) {
        Fence f = new Fence();
        f.id = "F" + mNextId++;
        f.alarmType = alarmType;
        f.limitSpeed = limitSpeed;
        f.shape = shape;
        corpById(corpId).fences.add(f);
        return f.id;
    }

    /** The company's side: the fence alarms its drivers reported. */
    public synchronized List<Object> alarms(String corpId) {
        return new ArrayList<Object>(corpById(corpId).alarms);
    }

    /** The company's side: the driver's waybills not yet reported read. */
    public synchronized int unread(long kuid) {
        int n = 0;
        for (Waybill w : mWaybills) {
            if (w.kuid == kuid && !w.read) {
                n++;
            }
        }
        return n;
    }

    @Override
    public void serve(OlsExchange ex) throws IOException {
        OlsAccounts.Account a = ex.user();
        if (a == null) {
            return;
        }
        synchronized (this) {
            serve(ex, a.kuid);
        }
    }

    private void serve(OlsExchange ex, long kuid) throws IOException {
        String api = ex.api();
        if (api.equals("login_auth.php")) {
            // every driver with an account passes; the fleets come with get_my_groups
            ex.result(0, "", "authtype", 0);
        } else if (api.equals("get_my_groups.php") || api.equals("get_auth_store_corps.php")) {
            List<Object> data = new ArrayList<Object>();
            for (Corp c : mCorps) {
                for (Group g : c.groups) {
                    if (g.members.contains(kuid)) {
                        data.add(OlsJson.map("corpId", c.id, "corpName", c.name, "groupId", g.id, "groupName", g.name));
                    }
                }
            }
            ex.result(0, "", "data", data);
        } else if (api.equals("task_unread_count.php")) {
            JsonElement tasks = ex.json().get("tasks");
            if (tasks != null && tasks.isJsonArray()) {
                for (JsonElement t : (JsonArray) tasks) {
                    Waybill w = waybill(kuid, text(t.getAsJsonObject(), "taskid"));
                    if (w != null) {
                        w.read = true;
                    }
                }
            }
            ex.result(0, "", "unread", unread(kuid));
        } else if (api.equals("join_group.php")) {
            join(ex, kuid);
        } else if (api.equals("refuse_group.php")) {
            Invitation inv = mInvitations.get(ex.param("invitecode"));
            if (inv == null || inv.kuid != kuid) {
                ex.result(1302, "invitation invalid");
                return;
            }
            mInvitations.remove(ex.param("invitecode"));
            ex.result(0, "");
        } else if (api.equals("get_monitor_auths.php")) {
            List<Object> data = new ArrayList<Object>();
            for (MonitorAuth m : mAuths) {
                if (m.kuid == kuid) {
                    data.add(OlsJson.map("id", m.id, "mobile", m.mobile, "mark", m.mark, "authTime", m.authTime,
                            "timeOut", m.timeOut));
                }
            }
            ex.result(0, "", "data", data);
        } else if (api.equals("add_monitor_auth.php")) {
            MonitorAuth m = new MonitorAuth();
            m.id = "M" + mNextId++;
            m.kuid = kuid;
            m.mobile = ex.param("mobile");
            m.mark = ex.param("mark") == null ? "" : ex.param("mark");
            m.authTime = OlsServer.now() / 1000;
            m.timeOut = timeOut(m.authTime, ex.param("timeout"));
            mAuths.add(m);
            ex.result(0, "");
        } else if (api.equals("del_monitor_auth.php") || api.equals("update_monitor_auth.php")) {
            MonitorAuth m = monitorAuth(kuid, ex.param("id"));
            if (m == null) {
                ex.result(1401, "no such authorization");
            } else if (api.startsWith("del")) {
                mAuths.remove(m);
                ex.result(0, "");
            } else {
                if (ex.param("timeout") != null) {
                    m.timeOut = timeOut(OlsServer.now() / 1000, ex.param("timeout"));
                }
                if (ex.param("mark") != null) {
                    m.mark = ex.param("mark");
                }
                ex.result(0, "");
            }
        } else if (api.equals("get_electfence.php")) {
            List<Object> data = new ArrayList<Object>();
            Corp c = memberCorp(kuid, ex.param("corpid"));
            for (Fence f : c == null ? new ArrayList<Fence>() : c.fences) {
                List<Object> shape = new ArrayList<Object>();
                for (long[] p : f.shape) {
                    shape.add(OlsJson.map("x", p[0], "y", p[1]));
                }
                data.add(OlsJson.map("id", f.id, "alarmType", f.alarmType, "limitSpeed", f.limitSpeed, "stime", 0,
                        "etime", 86400, "count", shape.size(), "lstOfShapeCoords", shape));
            }
            ex.result(0, "", "data", data);
        } else if (api.equals("upload_electfence.php") || api.equals("reupload_electfence.php")) {
            alarms(ex, kuid);
        } else if (api.equals("get_corp_limit.php")) {
            // the companies here set no limits or warnings of their own
            ex.result(0, "", "limits", new ArrayList<Object>(), "total", 0, "warnings", new ArrayList<Object>(),
                    "isroute", 0);
        } else if (api.equals("corp_route_plan.php")) {
            Waybill w = waybill(kuid, ex.param("taskid"));
            if (w == null) {
                ex.result(1501, "no such waybill");
            } else {
                // the company gave no route of its own: the driver's own planning goes on
                ex.result(0, "", "isroute", 0, "routeid", 0, "naviid", 0);
            }
        } else if (api.equals("upload_store.php")) {
            Corp c = memberCorp(kuid, ex.param("corpid"));
            if (c == null) {
                ex.result(1601, "not in this company");
                return;
            }
            c.stores.add(OlsJson.map("name", ex.param("name"), "address", ex.param("address"), "x",
                    ex.longParam("x"), "y", ex.longParam("y"), "kuid", kuid));
            ex.result(0, "网点已提交，等待企业审核");
        }
    }

    /** Joins the fleet of the invitation; one fleet per company (1301 while in another). */
    private void join(OlsExchange ex, long kuid) throws IOException {
        Invitation inv = mInvitations.get(ex.param("invitecode"));
        if (inv == null || inv.kuid != kuid) {
            ex.result(1302, "invitation invalid");
            return;
        }
        for (Group g : inv.group.corp.groups) {
            if (g != inv.group && g.members.contains(kuid)) {
                ex.result(1301, "in another fleet of the company");
                return;
            }
        }
        inv.group.members.add(kuid);
        mInvitations.remove(ex.param("invitecode"));
        ex.result(0, "");
    }

    private void alarms(OlsExchange ex, long kuid) throws IOException {
        JsonElement data = ex.json().get("data");
        if (data == null || !data.isJsonArray()) {
            ex.result(1, "no alarms");
            return;
        }
        for (JsonElement e : (JsonArray) data) {
            JsonObject alarm = e.getAsJsonObject();
            String corpId = alarm.has("corpid") ? text(alarm, "corpid") : ex.param("corpid");
            Corp c = memberCorp(kuid, corpId);
            if (c != null) {
                alarm.addProperty("kuid", kuid);
                if (!alarm.has("x")) {
                    alarm.addProperty("x", ex.longParam("x"));
                    alarm.addProperty("y", ex.longParam("y"));
                    alarm.addProperty("time", OlsServer.now() / 1000);
                }
                c.alarms.add(alarm);
            }
        }
        ex.result(0, "");
    }

    private static long timeOut(long from, String timeout) {
        int days = "oneday".equals(timeout) ? 1 : "threeday".equals(timeout) ? 3 : "sevenday".equals(timeout) ? 7 : 0;
        return days == 0 ? 0 : from + days * 86400L;
    }

    private Corp corpById(String id) {
        for (Corp c : mCorps) {
            if (c.id.equals(id)) {
                return c;
            }
        }
        throw new IllegalArgumentException("no company " + id);
    }

    private Group groupById(String id) {
        for (Corp c : mCorps) {
            for (Group g : c.groups) {
                if (g.id.equals(id)) {
                    return g;
                }
            }
        }
        throw new IllegalArgumentException("no fleet " + id);
    }

    /** The company, when the driver is in one of its fleets. */
    private Corp memberCorp(long kuid, String corpId) {
        for (Corp c : mCorps) {
            for (Group g : c.groups) {
                if (c.id.equals(corpId) && g.members.contains(kuid)) {
                    return c;
                }
            }
        }
        return null;
    }

    private Waybill waybill(long kuid, String taskId) {
        for (Waybill w : mWaybills) {
            if (w.kuid == kuid && w.taskId.equals(taskId)) {
                return w;
            }
        }
        return null;
    }

    private MonitorAuth monitorAuth(long kuid, String id) {
        for (MonitorAuth m : mAuths) {
            if (m.kuid == kuid && m.id.equals(id)) {
                return m;
            }
        }
        return null;
    }

    private static String text(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
