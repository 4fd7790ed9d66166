package olsserver;

import java.util.LinkedHashMap;
import java.util.Map;

/** Small builders for the JSON replies. */
public final class OlsJson {
    private OlsJson() {
    }

    /** A map of the name/value pairs, in order. */
    public static Map<String, Object> map(Object... fields) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < fields.length; i += 2) {
            map.put(String.valueOf(fields[i]), fields[i + 1]);
        }
        return map;
    }

    /** {"errcode":code,"errmsg":msg, fields...}. */
    public static Map<String, Object> result(int code, String msg, Object... fields) {
        Map<String, Object> map = map("errcode", code, "errmsg", msg);
        map.putAll(map(fields));
        return map;
    }
}
