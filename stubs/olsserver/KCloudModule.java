package olsserver;

import com.belbetra.gson.JsonElement;
import com.belbetra.gson.JsonObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The K cloud store that the engine syncs with (svr_kc: kcloud/kcgetlistj, kcloud/kcupdatej):
 * for each account and data type (1 favourite places, 4 history and cloud destinations, 32
 * favourite routes, 64 often-used places, 8192 own shared maps, 16384 collected shared maps, 32768
 * places of the own shared maps) the items kept, one per key the engine gives; an update
 * adds or replaces items and drops those deleted. The service desk sets a destination for an
 * account (setDestination); another device of the account saves a favourite (saveFavourite).
 */
public class KCloudModule implements OlsModule {
    /** Data types of the favourite places and of the history and cloud destinations. */
    public static final int FAVOURITES = 1;
    public static final int HISTORY = 4;
    /** Data type of the account's own shared maps. */
    public static final int OWN_SHARE_MAPS = 8192;
    /** History item type of a cloud destination; source type of one the service desk set. */
    private static final int CLOUD_DESTINATION = 3;
    private static final int SOURCE_DESK = 2;

    /** kuid -> data type -> key -> item. */
    private final Map<Long, Map<Integer, Map<String, JsonObject>>> mStore =
            new HashMap<Long, Map<Integer, Map<String, JsonObject>>>();
    private long mNextId = 1;

    @Override
    public void serve(OlsExchange ex) throws IOException {
        OlsAccounts.Account user;
        if (ex.api().equals("kcloud/kcgetlistj")) {
            if ((user = ex.user()) != null) {
                List<JsonObject> data = items(user.kuid, (int) ex.longParam("datatype"));
                ex.result(0, "", "total", data.size(), "data", data);
            }
        } else if (ex.api().equals("kcloud/kcupdatej")) {
            if ((user = ex.user()) != null) {
                int type = (int) ex.longParam("datatype");
                JsonElement deleted = ex.json().get("deleted");
                if (deleted != null && deleted.isJsonArray()) {
                    for (JsonElement e : deleted.getAsJsonArray()) {
                        remove(user.kuid, type, e.getAsString());
                    }
                }
                JsonElement data = ex.json().get("data");
                if (data != null && data.isJsonArray()) {
                    for (JsonElement e : data.getAsJsonArray()) {
                        put(user.kuid, type, e.getAsJsonObject());
                    }
                }
                ex.result(0, "", "total", items(user.kuid, type).size());
            }
        }
    }

    /** The items of the account's data type, in the order they came. */
    public synchronized List<JsonObject> items(long kuid, int type) {
        return new ArrayList<JsonObject>(list(kuid, type).values());
    }

    /** Keeps the item under its key (replacing an older one), with an id and a time. */
    public synchronized void put(long kuid, int type, JsonObject item) {
        JsonObject copy = item.deepCopy();
        if (!copy.has("id")) {
            copy.addProperty("id", mNextId++);
        }
        if (!copy.has("datetime")) {
            copy.addProperty("datetime", now());
        }
        String key = copy.has("key") ? copy.get("key").getAsString() : String.valueOf(copy.get("id"));
        list(kuid, type).remove(key);
        list(kuid, type).put(key, copy);
    }

    public synchronized void remove(long kuid, int type, String key) {
        list(kuid, type).remove(key);
    }

    /** A favourite place the account saved on another device. */
    public void saveFavourite(long kuid, String name, String address, long x, long y) {
        JsonObject item = new JsonObject();
        item.addProperty("key", name + "|" + x + "|" + y);
        item.addProperty("name", name);
        item.addProperty("address", address);
        item.addProperty("x", x);
        item.addProperty("y", y);
        put(kuid, FAVOURITES, item);
    }

    /** The service desk sends the account a destination: a cloud destination of the history. */
    public void setDestination(long kuid, String name, long x, long y) {
        JsonObject item = new JsonObject();
        item.addProperty("key", name + "|" + x + "|" + y);
        item.addProperty("name", name);
        item.addProperty("x", x);
        item.addProperty("y", y);
        item.addProperty("type", CLOUD_DESTINATION);
        item.addProperty("sourcetype", SOURCE_DESK);
        item.addProperty("sourcename", "一键通");
        put(kuid, HISTORY, item);
    }

    private Map<String, JsonObject> list(long kuid, int type) {
        Map<Integer, Map<String, JsonObject>> account = mStore.get(kuid);
        if (account == null) {
            account = new HashMap<Integer, Map<String, JsonObject>>();
            mStore.put(kuid, account);
        }
        Map<String, JsonObject> items = account.get(type);
        if (items == null) {
            items = new LinkedHashMap<String, JsonObject>();
            account.put(type, items);
        }
        return items;
    }

    /**
     * Not OlsServer.now(): the program takes a destination as new by comparing its time with new
     * Date(), which under Robolectric reads the JVM's clock, not the device's.
     */
    private static String now() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }
}
