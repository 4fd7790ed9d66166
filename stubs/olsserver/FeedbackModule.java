/*
 * Keeps feedback reports, place marks and merchant claims in memory, with their photos held as
 * decoded bytes, and answers the feedback calls from them. serve is synchronized, so each request
 * sees and changes the lists alone. feedback.php and the photo/ addresses need no session. Any
 * other call first looks up the user by kuid and session: an added mark without a user gets kuid
 * 0, and update, revoke, list and detail need the signed-in owner, answering 500 without one and
 * 404 for another user's mark. A deleted photo is set to null rather than removed, so the index in
 * each photo address stays the same.
 */
package olsserver;

import com.belbetra.gson.JsonArray;
import com.belbetra.gson.JsonElement;
import com.belbetra.gson.JsonObject;
import com.belbetra.gson.JsonPrimitive;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the feedback service, svr_kfeedback: feedback reports with their photos, and the
 * place marks and merchant claims (with their photos; a merchant's mark is a claim), which are
 * listed back to the signed-in user who sent them.
 */
public class FeedbackModule implements OlsModule {
    /** The fields of a mark or claim that the server keeps as sent and gives back in its detail. */
    private static final String[] FIELDS = {"mark_name", "mark_adr", "rpx", "rpy", "sel_cat", "sel_subcat",
            "business_hours_start", "business_hours_end", "mark_phone", "description", "contact_man", "contact",
            "isbusiness", "poiuid", "extend"};
    /** A new mark's state by its submit type: 0 saved (-1 waiting to be sent), 1 sent (0 waiting for review), 2 cancelled (4). */
    private static final int[] STATE_OF_SUBMIT = {-1, 0, 4};
    private static final Map<Integer, String> STATE_TEXTS = new LinkedHashMap<Integer, String>();

    static {
        STATE_TEXTS.put(-1, "待提交");
        STATE_TEXTS.put(0, "待审核");
        STATE_TEXTS.put(4, "已撤销");
    }

    /** One feedback report: its form as sent and its photos. */
    public static class Report {
        public long duid;
        public long kuid;
        public JsonObject form;
        public List<byte[]> photos;
    }

    static class Mark {
        String id;
        long kuid;
        boolean claim;
        int status;
        long added;
        final Map<String, JsonElement> fields = new LinkedHashMap<String, JsonElement>();
        final List<byte[]> photos = new ArrayList<byte[]>();
        byte[] licence;
    }

    private final List<Report> mReports = new ArrayList<Report>();
    private final List<Mark> mMarks = new ArrayList<Mark>();
    private int mNextId = 1;

    /** The feedback reports received so far. */
    public synchronized List<Report> reports() {
        return new ArrayList<Report>(mReports);
    }

    @Override
    public synchronized void serve(OlsExchange ex) throws IOException {
        String api = ex.api();
        if (api.equals("feedback.php")) {
            Report report = new Report();
            report.duid = ex.longParam("duid");
            report.kuid = ex.longParam("kuid");
            JsonElement form = ex.json().get("feedback");
            report.form = form != null && form.isJsonObject() ? form.getAsJsonObject() : new JsonObject();
            report.photos = photos(ex.json().get("photos"));
            mReports.add(report);
            ex.result(0, "");
            return;
        }
        if (api.startsWith("photo/")) {
            photo(ex, api.substring("photo/".length()).split("/"));
            return;
        }
        OlsAccounts.Account user = ex.server().accounts().bySession(ex.longParam("kuid"), ex.param("session"));
        if (api.equals("add_poi_mark.php") || api.equals("add_claim.php")) {
            // one sent without signing in is kept, but listed to nobody
            Mark mark = new Mark();
            mark.id = String.valueOf(mNextId++);
            mark.kuid = user == null ? 0 : user.kuid;
            // a merchant's mark (a store claimed without a place) is a claim
            mark.claim = api.equals("add_claim.php") || ex.longParam("isbusiness") == 1;
            mark.added = OlsServer.now() / 1000;
            mMarks.add(mark);
            fill(ex, mark);
            ex.result(0, "", "markid", mark.id);
        } else if (user == null) {
            ex.result(500, "请先登录");
        } else if (api.equals("update_poi_mark.php") || api.equals("update_claim.php")) {
            Mark mark = mark(user, ex.param("markid"));
            if (mark == null) {
                ex.result(404, "没有该记录");
                return;
            }
            JsonElement deleted = ex.json().get("del_photos");
            if (deleted != null && deleted.isJsonArray()) {
                for (int i = mark.photos.size() - 1; i >= 0; i--) {
                    if (deleted.getAsJsonArray().contains(new JsonPrimitive(photoUrl(ex, mark, i)))) {
                        mark.photos.set(i, null);
                    }
                }
            }
            fill(ex, mark);
            ex.result(0, "");
        } else if (api.equals("revoke_poi_mark.php") || api.equals("revoke_claim.php")) {
            Mark mark = mark(user, ex.param("markid"));
            if (mark == null) {
                ex.result(404, "没有该记录");
                return;
            }
            mark.status = 4;
            ex.result(0, "");
        } else if (api.equals("get_poi_mark_list.php") || api.equals("get_claim_list.php")) {
            list(ex, user, api.equals("get_claim_list.php"));
        } else if (api.equals("get_claim_detail.php")) {
            Mark mark = mark(user, ex.param("markid"));
            if (mark == null) {
                ex.result(404, "没有该记录");
                return;
            }
            Map<String, Object> detail = OlsJson.result(0, "", "markid", mark.id, "status", mark.status,
                    "status_txt", STATE_TEXTS.get(mark.status), "check_memo", new ArrayList<Object>(),
                    "mark_type", mark.claim ? 2 : 1);
            detail.putAll(mark.fields);
            List<String> urls = new ArrayList<String>();
            for (int i = 0; i < mark.photos.size(); i++) {
                if (mark.photos.get(i) != null) {
                    urls.add(photoUrl(ex, mark, i));
                }
            }
            detail.put("photos", urls);
            if (mark.licence != null) {
                detail.put("licence", photoUrl(ex, mark, -1));
            }
            ex.reply(detail);
        }
    }

    /** pulltype is the page (from 0), item the page's size; total counts the records, totalPage the pages. */
    private void list(OlsExchange ex, OlsAccounts.Account user, boolean claims) throws IOException {
        List<Mark> own = new ArrayList<Mark>();
        for (Mark mark : mMarks) {
            if (mark.kuid == user.kuid && mark.claim == claims) {
                own.add(0, mark);
            }
        }
        int size = (int) Math.max(1, ex.longParam("item")), page = (int) ex.longParam("pulltype");
        List<Object> data = new ArrayList<Object>();
        for (int i = page * size; i < own.size() && i < (page + 1) * size; i++) {
            Mark mark = own.get(i);
            data.add(OlsJson.map("markid", mark.id, "mark_name", mark.fields.get("mark_name"),
                    "mark_adr", mark.fields.get("mark_adr"), "status", mark.status, "add_time", String.valueOf(mark.added)));
        }
        ex.result(0, "", "data", data, "total", own.size(), "totalPage", (own.size() + size - 1) / size);
    }

    private void fill(OlsExchange ex, Mark mark) throws IOException {
        JsonObject json = ex.json();
        for (String field : FIELDS) {
            if (json.has(field)) {
                mark.fields.put(field, json.get(field));
            }
        }
        mark.photos.addAll(photos(json.get("photos")));
        if (json.has("licence")) {
            mark.licence = Base64.getDecoder().decode(json.get("licence").getAsString());
        }
        int submit = (int) ex.longParam("submittype");
        mark.status = submit >= 0 && submit < STATE_OF_SUBMIT.length ? STATE_OF_SUBMIT[submit] : 0;
    }

    private Mark mark(OlsAccounts.Account user, String id) {
        for (Mark mark : mMarks) {
            if (mark.id.equals(id) && mark.kuid == user.kuid) {
                return mark;
            }
        }
        return null;
    }

    /** A kept photo (n, or "licence"), served to anyone who has its address. */
    private void photo(OlsExchange ex, String[] path) throws IOException {
        for (Mark mark : mMarks) {
            if (path.length == 2 && mark.id.equals(path[0])) {
                byte[] data = path[1].equals("licence") ? mark.licence
                        : path[1].matches("\\d+") && Integer.parseInt(path[1]) < mark.photos.size()
                        ? mark.photos.get(Integer.parseInt(path[1])) : null;
                if (data != null) {
                    ex.bytes("image/jpeg", data);
                }
            }
        }
    }

    private static String photoUrl(OlsExchange ex, Mark mark, int n) {
        return ex.server().url("kfeedback") + "photo/" + mark.id + "/" + (n < 0 ? "licence" : String.valueOf(n));
    }

    private static List<byte[]> photos(JsonElement list) {
        List<byte[]> photos = new ArrayList<byte[]>();
        if (list != null && list.isJsonArray()) {
            JsonArray array = list.getAsJsonArray();
            for (JsonElement e : array) {
                photos.add(Base64.getDecoder().decode(e.getAsString()));
            }
        }
        return photos;
    }
}
