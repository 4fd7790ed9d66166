package olsserver;

import com.belbetra.gson.JsonElement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the open platform's cloud sharing (svr_kopenplatform, kcloud/kcshareitem): the
 * places a user shares with another account (by kuid, or by the phone number it was registered
 * with) are kept for the receiving account, in memory. Replies carry errorcode/errormsg.
 */
public class ShareItemModule implements OlsModule {
    /** One shared place as the program sends it: name, type, x, y, and who shared it. */
    public static class Item {
        public String name;
        public int type;
        public int x;
        public int y;
        public long from;
    }

    /** Received places by account; an unregistered phone number keeps them under "mobile:...". */
    private final Map<String, List<Item>> mReceived = new LinkedHashMap<String, List<Item>>();

    /** The places shared with the account so far. */
    public synchronized List<Item> received(long kuid) {
        List<Item> items = mReceived.get(String.valueOf(kuid));
        return items != null ? new ArrayList<Item>(items) : new ArrayList<Item>();
    }

    /** The places shared with a phone number that has no account so far. */
    public synchronized List<Item> received(String mobile) {
        List<Item> items = mReceived.get("mobile:" + mobile);
        return items != null ? new ArrayList<Item>(items) : new ArrayList<Item>();
    }

    @Override
    public void serve(OlsExchange ex) throws IOException {
        if (!ex.api().equals("kcloud/kcshareitem")) {
            return;
        }
        OlsAccounts.Account user = ex.server().accounts().bySession(ex.longParam("kuid"), ex.param("session"));
        if (user == null) {
            ex.reply(OlsJson.map("errorcode", 501, "errormsg", "session invalid"));
            return;
        }
        String to = ex.longParam("itemid") > 0 ? String.valueOf(ex.longParam("itemid")) : null;
        if (to == null && ex.param("srpid") != null) {
            OlsAccounts.Account a = ex.server().accounts().byName(ex.param("srpid"));
            to = a != null ? String.valueOf(a.kuid) : "mobile:" + ex.param("srpid");
        }
        if (to == null) {
            ex.reply(OlsJson.map("errorcode", 10100, "errormsg", "no receiver"));
            return;
        }
        JsonElement sent = ex.json().get("vershareitems");
        synchronized (this) {
            List<Item> items = mReceived.get(to);
            if (items == null) {
                items = new ArrayList<Item>();
                mReceived.put(to, items);
            }
            if (sent != null && sent.isJsonArray()) {
                for (JsonElement e : sent.getAsJsonArray()) {
                    Item item = new Item();
                    item.name = e.getAsJsonObject().get("name").getAsString();
                    item.type = e.getAsJsonObject().get("type").getAsInt();
                    item.x = e.getAsJsonObject().get("x").getAsInt();
                    item.y = e.getAsJsonObject().get("y").getAsInt();
                    item.from = user.kuid;
                    items.add(item);
                }
            }
        }
        ex.reply(OlsJson.map("errorcode", 0, "errormsg", ""));
    }
}
