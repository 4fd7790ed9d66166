/*
 * Signs request URLs with an API key, a timestamp in seconds and an MD5 digest. A signing secret
 * is set up first: either it is passed in, or it is built from the SHA-1 fingerprint of the app's
 * signing certificate joined to the package name. signature then rebuilds the URL so that apikey,
 * active_time and sn come first and the original query follows. One shared instance holds the key
 * and secret for all callers, and the static init fills them from manifest meta-data.
 */
package com.norbelix.mobile.lbs.location;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.norbelix.mobile.lbs.location.ap.Util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Locale;

public class SignatureUtil {
    private String apiKey;
    private String signSecret;
    /**
     * Set only after a non-empty key has been found, so a later static init call retries when the
     * manifest had none.
     */
    private static boolean initialized = false;
    public static SignatureUtil instance = new SignatureUtil();
    /**
     * Created once in the static block and shared by every getMd5 call; it stays null if the MD5
     * lookup fails.
     */
    private static MessageDigest md5Digest = null;

    static {
        try {
            md5Digest = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private SignatureUtil() {

    }

    /**
     * Reads a fixed meta-data key from the app's manifest. A missing or empty value leaves the
     * instance untouched and initialized still false.
     */
    public static void init(Context mContext) {
        if (!initialized) {
            try {
                ApplicationInfo ai = mContext
                        .getPackageManager()
                        .getApplicationInfo(mContext.getPackageName(),
                                PackageManager.GET_META_DATA);
                String key = null;
                if (null != ai.metaData) {
                    key = ai.metaData.getString("com.qihoo.lbs.KEY");
                }
                if ((null != key) && (key.length() > 0)) {
                    instance.init(mContext, key);
                    initialized = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void init(Context context, String apiKey) {
        init(context, apiKey, null);
    }

    /**
     * When appSecret is null, the secret becomes the certificate fingerprint, a semicolon and the
     * package name, for example "AB:CD:...:EF;com.example.app".
     */
    public void init(Context context, String apiKey, String appSecret) {
        this.apiKey = apiKey;
        if (appSecret != null) {
            this.signSecret = appSecret;
            if (Util.isDebug) {
                Util.d("signature: appSecret set,key:" + apiKey);
            }
        } else {
            String sha1 = getCertificateSHA1Fingerprint(context);
            this.signSecret = (sha1 + ";" + context.getPackageName());
            if (Util.isDebug) {
                Util.d("signature: packageName:" + context.getPackageName() + ",SHA1:" + sha1 + ",key:" + apiKey);
            }
        }
    }

    /**
     * Uses whatever key and secret the most recent init stored.
     */
    public String signature(String url) {
        return getSignUrl(url, this.apiKey, this.signSecret);
    }

    /**
     * For a URL with scheme s, host h, path /p and query a=1, the string hashed is
     * "/p?a=1#KEY#T#SECRET", where T is seconds since the epoch. The result is
     * "s//h/p?apikey=KEY&active_time=T&sn=<md5>&a=1".
     */
    private static String getSignUrl(String url, String apiKey,
            String appSecret) {
        long now = System.currentTimeMillis() / 1000L;

        String protocol = "";
        String domain = "";
        String uri = "";
        String param = "";

        // Everything up to and including the first "//" is kept as the protocol; a URL with no
        // "//" gets an empty protocol and is split as host plus path.
        int verIndex = url.indexOf("//");
        if (verIndex != -1) {
            protocol = url.substring(0, verIndex + 2);
            url = url.substring(verIndex + 2);
        }

        int domainIndex = url.indexOf('/');
        if (domainIndex != -1) {
            uri = url.substring(domainIndex);
            domain = url.substring(0, domainIndex);
        } else {
            // A URL with no path, such as a bare host, is signed as the path "/".
            domain = url;
            uri = "/";
        }

        int paramIndex = uri.indexOf('?');
        if (paramIndex != -1) {
            // A trailing "?" gives an empty query, so nothing is appended after sn.
            if (paramIndex == uri.length() - 1) {
                param = "";
            } else {
                param = uri.substring(paramIndex + 1);
            }
            uri = uri.substring(0, paramIndex);
        }

        // The original query goes into the hash, so changing any parameter changes sn.
        String code_so = uri + "?" + param;
        code_so = code_so + "#" + apiKey + "#" + now + "#" + appSecret;

        String sn = getMd5(code_so);

        String signed = protocol + domain + uri + "?" + "apikey=" + apiKey
                + "&active_time=" + now + "&sn=" + sn;

        if (param.length() > 0) {
            signed = signed + "&" + param;
        }
        return signed;
    }

    /**
     * Only the first entry of the package's signatures is fingerprinted: SHA-1 of its encoded
     * X.509 certificate, rendered by byte2HexFormatted.
     */
    private static String getCertificateSHA1Fingerprint(Context context) {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        int flags = 64;
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Signature[] signatures = packageInfo.signatures;
        byte[] cert = signatures[0].toByteArray();
        InputStream input = new ByteArrayInputStream(cert);
        CertificateFactory cf = null;
        try {
            cf = CertificateFactory.getInstance("X509");
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        X509Certificate c = null;
        try {
            c = (X509Certificate) cf.generateCertificate(input);
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        String hexString = null;
        try {
            byte[] publicKey = MessageDigest.getInstance("SHA1").digest(
                    c.getEncoded());
            hexString = byte2HexFormatted(publicKey);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (CertificateEncodingException e) {
            e.printStackTrace();
        }
        return hexString;
    }

    /**
     * toHexString sign-extends negative bytes, so -1 gives "ffffffff" and only the last two
     * characters are kept; a single digit is zero-padded, so 10 gives "0a". The bytes {10, -1}
     * therefore become "0A:FF".
     */
    private static String byte2HexFormatted(byte[] arr) {
        StringBuilder str = new StringBuilder(arr.length * 2);
        for (int i = 0; i < arr.length; i++) {
            String h = Integer.toHexString(arr[i]);
            int l = h.length();
            if (l == 1)
                h = "0" + h;
            if (l > 2)
                h = h.substring(l - 2, l);
            str.append(h.toUpperCase(Locale.US));
            if (i < arr.length - 1)
                str.append(':');
        }
        return str.toString();
    }

    /**
     * Produces lowercase hex, two characters per digest byte; a byte whose high nibble is zero
     * gets a leading "0", so 0x05 is written as "05". getBytes uses the platform default charset.
     */
    public static String getMd5(String str) {
        StringBuilder signbuffer = new StringBuilder(40);
        try {
            for (byte s : md5Digest.digest(str.getBytes())) {
                int h = (s & 0xFF) >> 4;
                if (h == 0) {
                    signbuffer.append("0").append(Integer.toHexString(s & 0xFF));
                } else {
                    signbuffer.append(Integer.toHexString(s & 0xFF));
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            System.out.println("md5 degest error:" + str);
        }
        return signbuffer.toString();
    }
}
