package olsserver;

import com.belbetra.gson.Gson;
import com.belbetra.gson.JsonElement;
import com.belbetra.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the share-map service (svr_website): the maps users make, with their places
 * (spots), kept in memory; public maps listed by district, private ones only for their author;
 * likes counted per user; spot pictures kept and served back (img/...); a map sent to another
 * user reaches him as a travel message. A map made goes into its author's K cloud store (own
 * shared maps), from which the program fills its list of own maps. A request with a session that
 * was taken over elsewhere is answered 501.
 */
public class ShareMapModule implements OlsModule {
    static final int NO_MAP = 3003;
    static final int PRIVATE_MAP = 2002;
    static final int NOT_ALLOWED = 1006;
    private static final Gson GSON = new Gson();

    static class Spot {
        int sid;
        int mid;
        long kuid;
        String title;
        String addr;
        String desc;
        String image;
        String smallimage;
        int x;
        int y;
        int navi_x;
        int navi_y;
        int like;
        int is_like;
        transient Set<Long> likers = new HashSet<Long>();
    }

    static class SMap {
        int mid;
        long kuid;
        String name;
        String title;
        String desc;
        String image;
        int category;
        int district;
        int pub;
        int like;
        int x;
        int y;
        int zoom;
        int ver;
        int min_ver;
        List<Spot> spot = new ArrayList<Spot>();
    }

    private final Map<Integer, SMap> mMaps = new LinkedHashMap<Integer, SMap>();
    private final Map<String, byte[]> mImages = new HashMap<String, byte[]>();
    private int mNextMid = 1;
    private int mNextSid = 1;

    @Override
    public void serve(OlsExchange ex) throws IOException {
        String api = ex.api();
        if (api.startsWith("img/")) {
            byte[] image;
            synchronized (this) {
                image = mImages.get(api.substring("img/".length()));
            }
            if (image != null) {
                ex.bytes("image/jpeg", image);
            }
            return;
        }
        // Public maps are read without an account.
        long kuid = ex.longParam("kuid");
        boolean reading = api.startsWith("get_");
        OlsAccounts.Account user = kuid > 0 || !reading ? ex.user() : null;
        if (user == null && (kuid > 0 || !reading)) {
            return;
        }
        synchronized (this) {
            if (reading) {
                read(ex, kuid);
            } else {
                write(ex, user);
            }
        }
    }

    private void read(OlsExchange ex, long kuid) throws IOException {
        String api = ex.api();
        if (api.equals("get_districts.php")) {
            Set<Integer> districts = new LinkedHashSet<Integer>();
            for (SMap map : mMaps.values()) {
                if (map.pub == 1) {
                    districts.add(map.district);
                }
            }
            List<Object> list = new ArrayList<Object>();
            for (Integer district : districts) {
                list.add(OlsJson.map("district", district, "region_name", ""));
            }
            ex.result(0, "", "data", list);
        } else if (api.equals("get_maps.php")) {
            long category = ex.longParam("category");
            long district = ex.longParam("district");
            List<Object> list = new ArrayList<Object>();
            for (SMap map : mMaps.values()) {
                if (map.pub == 1 && (district == 0 || map.district == district)
                        && (category == 0 || map.category == category)) {
                    list.add(view(map, kuid));
                }
            }
            ex.result(0, "", "data", list);
        } else if (api.equals("get_map_detail.php")) {
            SMap map = mMaps.get((int) ex.longParam("mid"));
            if (map == null) {
                ex.result(NO_MAP, "地图不存在");
            } else if (map.pub != 1 && map.kuid != kuid) {
                ex.result(PRIVATE_MAP, "该地图未公开");
            } else {
                ex.result(0, "", "data", view(map, kuid));
            }
        } else if (api.equals("get_map_images.php")) {
            List<Object> list = new ArrayList<Object>();
            for (String mid : String.valueOf(ex.param("mids")).split(",")) {
                SMap map = mMaps.get(Integer.parseInt("0" + mid.trim()));
                if (map != null && (map.pub == 1 || map.kuid == kuid)) {
                    view(map, kuid);
                    list.add(OlsJson.map("mid", map.mid, "image_url", map.image, "desc", map.desc, "like", map.like));
                }
            }
            ex.result(0, "", "data", list);
        }
    }

    private void write(OlsExchange ex, OlsAccounts.Account user) throws IOException {
        String api = ex.api();
        if (api.equals("add_map.php")) {
            SMap map = GSON.fromJson(ex.json().get("map"), SMap.class);
            map.mid = mNextMid++;
            map.kuid = user.kuid;
            map.name = user.useralias != null && !user.useralias.isEmpty() ? user.useralias : user.username;
            List<Spot> spots = map.spot != null ? map.spot : new ArrayList<Spot>();
            map.spot = new ArrayList<Spot>();
            mMaps.put(map.mid, map);
            JsonObject own = new JsonObject();
            own.addProperty("key", String.valueOf(map.mid));
            own.addProperty("name", map.title);
            own.addProperty("pub", map.pub);
            own.addProperty("category", map.category);
            own.addProperty("district", map.district);
            own.addProperty("author", map.kuid);
            own.addProperty("like", 0);
            ex.server().<KCloudModule>module("kc").put(user.kuid, KCloudModule.OWN_SHARE_MAPS, own);
            ex.result(0, "", "mid", map.mid, "sids", addSpots(map, spots, user));
            return;
        }
        SMap map = null;
        Spot spot = null;
        if (api.equals("like_spot.php") || api.equals("update_spot.php")) {
            for (SMap m : mMaps.values()) {
                for (Spot s : m.spot) {
                    if (s.sid == ex.longParam("sid")) {
                        map = m;
                        spot = s;
                    }
                }
            }
        } else {
            JsonElement sent = ex.json().get("map");
            map = mMaps.get(sent != null ? GSON.fromJson(sent, SMap.class).mid : (int) ex.longParam("mid"));
        }
        if (map == null || (map.pub != 1 && map.kuid != user.kuid)) {
            ex.result(NO_MAP, "地图不存在");
        } else if (api.equals("like_spot.php")) {
            if (ex.longParam("type") == 0) {
                spot.likers.add(user.kuid);
            } else {
                spot.likers.remove(user.kuid);
            }
            ex.result(0, "", "like", spot.likers.size());
        } else if (map.kuid != user.kuid) {
            ex.result(NOT_ALLOWED, "只有作者可以修改该地图");
        } else if (api.equals("add_spots.php")) {
            Spot[] sent = GSON.fromJson(ex.json().get("spot"), Spot[].class);
            List<Spot> spots = new ArrayList<Spot>();
            for (Spot s : sent != null ? sent : new Spot[0]) {
                spots.add(s);
            }
            ex.result(0, "", "mid", map.mid, "sids", addSpots(map, spots, user));
        } else if (api.equals("update_map.php")) {
            SMap sent = GSON.fromJson(ex.json().get("map"), SMap.class);
            map.title = sent.title;
            map.desc = sent.desc;
            map.image = sent.image;
            map.category = sent.category;
            map.district = sent.district;
            map.pub = sent.pub;
            map.x = sent.x;
            map.y = sent.y;
            map.zoom = sent.zoom;
            map.ver++;
            List<Spot> kept = new ArrayList<Spot>();
            for (Spot s : sent.spot != null ? sent.spot : new ArrayList<Spot>()) {
                for (Spot old : map.spot) {
                    if (old.sid == s.sid) {
                        old.title = s.title;
                        old.addr = s.addr;
                        old.desc = s.desc;
                        old.x = s.x;
                        old.y = s.y;
                        old.navi_x = s.navi_x;
                        old.navi_y = s.navi_y;
                        kept.add(old);
                    }
                }
            }
            map.spot = kept;
            ex.result(0, "");
        } else if (api.equals("update_spot.php")) {
            spot.desc = ex.param("desc");
            if (ex.param("img") != null) {
                mImages.put(String.valueOf(spot.sid), Base64.getDecoder().decode(ex.param("img")));
                spot.image = ex.server().url("website") + "img/" + spot.sid;
            }
            if (ex.param("smallimg") != null) {
                mImages.put("s" + spot.sid, Base64.getDecoder().decode(ex.param("smallimg")));
                spot.smallimage = ex.server().url("website") + "img/s" + spot.sid;
            }
            ex.result(0, "");
        } else if (api.equals("send_map.php")) {
            OlsAccounts.Account to = ex.server().accounts().byKuid(ex.longParam("tokuid"));
            if (to == null) {
                ex.result(NOT_ALLOWED, "用户不存在");
                return;
            }
            MessageModule messages = ex.server().module("msg");
            messages.sendTravel(to.kuid, "3001|" + map.mid + "|" + map.name + "向您分享了地图《" + map.title + "》",
                    map.name);
            ex.result(0, "");
        }
    }

    private int[] addSpots(SMap map, List<Spot> spots, OlsAccounts.Account user) {
        int[] sids = new int[spots.size()];
        for (int i = 0; i < spots.size(); i++) {
            Spot s = spots.get(i);
            s.sid = mNextSid++;
            s.mid = map.mid;
            s.kuid = user.kuid;
            s.likers = new HashSet<Long>();
            map.spot.add(s);
            sids[i] = s.sid;
        }
        return sids;
    }

    /** The map with its likes, and the spots this user liked, filled in. */
    private static SMap view(SMap map, long kuid) {
        map.like = 0;
        for (Spot s : map.spot) {
            s.like = s.likers.size();
            s.is_like = s.likers.contains(kuid) ? 1 : 0;
            map.like += s.like;
        }
        return map;
    }
}
