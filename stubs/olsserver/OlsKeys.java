package olsserver;

import com.belbetra.gson.Gson;
import com.belbetra.gson.GsonBuilder;
import com.belbetra.gson.JsonElement;
import com.belbetra.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The keys a service hands out (get_code) and signs its requests with. A request's sign is the
 * MD5 of its other parameters as JSON, names in alphabetical order, followed by the key; the key
 * also encrypts account fields (AES/ECB/PKCS5, its first 16 bytes, base64), as the program's
 * request builders do.
 */
public class OlsKeys {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String ALPHABET = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";

    private final SecureRandom mRandom = new SecureRandom();
    private final List<String> mKeys = new ArrayList<String>();

    /** A new key of 16 letters and digits, kept as one this service knows. */
    public synchronized String issue() {
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            key.append(ALPHABET.charAt(mRandom.nextInt(ALPHABET.length())));
        }
        mKeys.add(key.toString());
        return key.toString();
    }

    /** The handed-out key the request is signed with, or null (no sign, or no key of ours). */
    public synchronized String signer(OlsExchange ex) throws java.io.IOException {
        String sign = ex.param("sign");
        if (sign == null) {
            return null;
        }
        String text = signText(ex);
        for (String key : mKeys) {
            if (OlsAccounts.md5(text + key).equals(sign)) {
                return key;
            }
        }
        return null;
    }

    /**
     * The parameters but the sign as the program writes them for signing. A JSON body keeps its
     * values' own form; in a query a number is taken for a number.
     */
    private static String signText(OlsExchange ex) throws java.io.IOException {
        Map<String, JsonElement> params = new TreeMap<String, JsonElement>();
        if (ex.query().containsKey("sign")) {
            for (Map.Entry<String, String> e : ex.query().entrySet()) {
                String v = e.getValue();
                params.put(e.getKey(), v.matches("-?(0|[1-9][0-9]*)(\\.[0-9]+)?")
                        ? new JsonPrimitive(new BigDecimal(v)) : new JsonPrimitive(v));
            }
        } else {
            for (Map.Entry<String, JsonElement> e : ex.json().entrySet()) {
                params.put(e.getKey(), e.getValue());
            }
        }
        params.remove("sign");
        return GSON.toJson(params);
    }

    public static String encrypt(String key, String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec(key));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The plain text, or null when the text was not encrypted with that key. */
    public static String decrypt(String key, String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec(key));
            return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static SecretKeySpec keySpec(String key) {
        byte[] raw = new byte[16];
        byte[] b = key.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(b, 0, raw, 0, Math.min(b.length, raw.length));
        return new SecretKeySpec(raw, "AES");
    }
}
