package olsserver;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The K accounts the stand-in server holds, in memory: the sign-in service's users and their
 * sessions, and the verification codes sent to phones and mailboxes. Every module checks a
 * request's kuid and session here. Accounts are made with add (nothing on the program's main
 * chain registers one); a code login of a new number makes one without a password.
 */
public class OlsAccounts {

    /** One user. password is the MD5 (lower-case hex) that the program sends, null if none. */
    public static class Account {
        public long kuid;
        public String loginname;
        /** The bound mobile and e-mail, "" when none. */
        public String mobile;
        public String email = "";
        public String password;
        public String username;
        public String useralias = "";
        public int sex = 1;
        public int birthday;
        public String address = "";
        /** The plate number and vehicle type of the profile. */
        public String plate = "";
        public String vehicleType = "";
        /** The picture the user uploaded, null if none. */
        public byte[] photo;
        /** The driving licence sent for the star certification; 0 none, 1 under review, 2 passed, 3 refused. */
        public String licenceName = "";
        public String licenceNum = "";
        public int licenceStatus;
        /** Seconds. */
        public long regtime = OlsServer.now() / 1000;
        public long lastlogintime;
        /** The current session; null when logged out. */
        public String session;
        public long duid;
    }

    private final List<Account> mAccounts = new ArrayList<Account>();
    private long mNextKuid = 100001;
    /** The last code sent to each phone or mailbox, and whether it was used. */
    private final Map<String, String> mCodes = new HashMap<String, String>();
    private final Map<String, Boolean> mCodeUsed = new HashMap<String, Boolean>();
    private final SecureRandom mRandom = new SecureRandom();

    /** A new user with that mobile number (also its login name) and plain password (or null). */
    public synchronized Account add(String mobile, String password) {
        Account a = new Account();
        a.kuid = mNextKuid++;
        a.loginname = mobile;
        a.mobile = mobile;
        a.username = "user" + a.kuid;
        a.password = password == null ? null : md5(password);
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
        a.lastlogintime = OlsServer.now() / 1000;
        return a.session;
    }

    public synchronized void logout(Account a) {
        a.session = null;
    }

    /** Sends a new six-digit code to that phone number or mail address. */
    public synchronized void sendCode(String address) {
        mCodes.put(address, String.format("%06d", mRandom.nextInt(1000000)));
        mCodeUsed.put(address, false);
    }

    /** The last code sent to that phone or mailbox, as its owner reads it; null if none. */
    public synchronized String code(String address) {
        return mCodes.get(address);
    }

    /** Checks the code given for that address: 0, 908 (not the code sent) or 909 (used before). */
    public synchronized int checkCode(String address, String code) {
        if (code == null || !code.equals(mCodes.get(address))) {
            return 908;
        }
        return mCodeUsed.get(address) ? 909 : 0;
    }

    /** Checks the code as checkCode does and, when good, uses it up. */
    public synchronized int useCode(String address, String code) {
        int err = checkCode(address, code);
        if (err == 0) {
            mCodeUsed.put(address, true);
        }
        return err;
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
