package olsserver;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The K accounts the stand-in server holds, in memory: the sign-in service's users and their
 * sessions. Every module checks a request's kuid and session here.
 */
public class OlsAccounts {

    /** One user. password is the MD5 (lower-case hex) that the program sends. */
    public static class Account {
        public long kuid;
        public String loginname;
        public String mobile;
        public String email = "";
        public String password;
        public String username;
        public String useralias = "";
        public int sex;
        /** The current session; null when logged out. */
        public String session;
        public long duid;
    }

    private final List<Account> mAccounts = new ArrayList<Account>();
    private long mNextKuid = 100001;

    /** A new user with that mobile number (also its login name) and plain password. */
    public synchronized Account add(String mobile, String password) {
        Account a = new Account();
        a.kuid = mNextKuid++;
        a.loginname = mobile;
        a.mobile = mobile;
        a.username = "user" + a.kuid;
        a.password = md5(password);
        mAccounts.add(a);
        return a;
    }

    public synchronized Account byKuid(long kuid) {
        for (Account a : mAccounts) {
            if (a.kuid == kuid) {
                return a;
            }
        }
        return null;
    }

    /** The user of that login name, mobile or e-mail, or null. */
    public synchronized Account byName(String name) {
        for (Account a : mAccounts) {
            if (name != null && (name.equals(a.loginname) || name.equals(a.mobile) || name.equals(a.email))) {
                return a;
            }
        }
        return null;
    }

    /** The logged-in user that the kuid and session name, or null. */
    public synchronized Account bySession(long kuid, String session) {
        Account a = byKuid(kuid);
        return a != null && a.session != null && a.session.equals(session) ? a : null;
    }

    /** Starts a new session for the user (one at a time: an older one ends). */
    public synchronized String login(Account a, long duid) {
        a.session = UUID.randomUUID().toString().replace("-", "");
        a.duid = duid;
        return a.session;
    }

    public static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
