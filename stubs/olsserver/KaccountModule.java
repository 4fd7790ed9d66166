package olsserver;

import com.belbetra.gson.JsonElement;
import com.belbetra.gson.JsonObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import olsserver.OlsAccounts.Account;

/**
 * The K account service (svr_kaccount): the device's key, its registration and the server clock,
 * then sign-in, profiles, verification codes and bindings over the accounts of OlsAccounts. Every
 * request but the key's must be signed with a key this service handed out (else 402); login
 * names, mobiles and e-mail addresses travel AES-encrypted with that key, both ways.
 */
public class KaccountModule implements OlsModule {
    private final OlsKeys mKeys = new OlsKeys();
    /** The registered devices' duid by what the device says it is. */
    private final Map<String, Long> mDevices = new HashMap<String, Long>();
    private long mNextDuid = 500001;
    /** The truck each device last sent (kaccount_add_truck_info), by duid. */
    private final Map<Long, JsonObject> mTrucks = new HashMap<Long, JsonObject>();

    /** The truck the device last sent, or null. */
    public synchronized JsonObject truck(long duid) {
        return mTrucks.get(duid);
    }

    @Override
    public void serve(OlsExchange ex) throws IOException {
        String api = ex.api();
        if (api.equals("kaccount_get_code.php")) {
            ex.result(0, "", "code", mKeys.issue());
            return;
        }
        if (api.startsWith("photo/")) {
            Account a = ex.server().accounts().byKuid(Long.parseLong(api.substring(6, api.indexOf('.'))));
            if (a != null && a.photo != null) {
                ex.bytes("image/jpeg", a.photo);
            }
            return;
        }
        String key = mKeys.signer(ex);
        if (key == null) {
            ex.result(402, "key invalid");
        } else if (api.equals("kaccount_device_register.php")) {
            register(ex);
        } else if (api.equals("kaccount_get_server_time.php")) {
            ex.result(0, "", "data", OlsJson.map("server_time", OlsServer.now() / 1000));
        } else {
            synchronized (ex.server().accounts()) {
                account(ex, key, ex.server().accounts());
            }
        }
    }

    private synchronized void register(OlsExchange ex) throws IOException {
        String device = ex.param("imei") + "/" + ex.param("mac") + "/" + ex.param("model");
        Long duid = mDevices.get(device);
        if (duid != null) {
            ex.result(301, "registered before", "duid", duid, "deviceksn", "");
            return;
        }
        duid = mNextDuid++;
        mDevices.put(device, duid);
        ex.result(0, "", "duid", duid, "deviceksn", "");
        System.out.println("ols: device registered");
    }

    private void account(OlsExchange ex, String key, OlsAccounts accounts) throws IOException {
        String api = ex.api();
        String mobile = plain(ex, key, "mobile");
        String email = plain(ex, key, "email");
        // The phone or mailbox a code, a binding or a password retrieval is for.
        String address = mobile != null ? mobile : email;
        String code = ex.param("verifycode");
        int bussiness = (int) ex.longParam("bussinesscode");
        switch (api) {
            case "kaccount_login.php": {
                Account a = accounts.byName(plain(ex, key, "loginname"));
                if (a == null) {
                    ex.result(102, "no such user");
                } else if (a.password == null || !a.password.equals(ex.param("pwd"))) {
                    ex.result(104, "wrong password");
                } else {
                    loggedIn(ex, key, a);
                }
                return;
            }
            case "kaccount_fast_login.php": {
                int err = accounts.useCode(mobile, code);
                if (err != 0) {
                    ex.result(err, "code refused");
                    return;
                }
                Account a = accounts.byName(mobile);
                loggedIn(ex, key, a != null ? a : accounts.add(mobile, null));
                return;
            }
            case "kaccount_is_register.php": {
                Account a = accounts.byName(plain(ex, key, "loginname"));
                ex.result(0, "", "kuid", a == null ? 0 : a.kuid,
                        "loginname", a == null ? "" : OlsKeys.encrypt(key, a.loginname));
                return;
            }
            case "kaccount_get_mobile_vericode.php":
            case "kaccount_get_email_vericode.php": {
                Account owner = accounts.byName(address);
                if ((bussiness == 102 || bussiness == 103) && owner != null) {
                    ex.result(201, "bound to an account");
                } else if (bussiness == 105 && owner == null) {
                    ex.result(mobile != null ? 202 : 206, "bound to no account");
                } else {
                    accounts.sendCode(address);
                    ex.result(0, "");
                }
                return;
            }
            case "kaccount_check_mobile_vericode.php":
            case "kaccount_check_email_vericode.php": {
                int err = accounts.checkCode(address, code);
                ex.result(err, "");
                return;
            }
            case "kaccount_retrieve_pwd_by_mobile.php":
            case "kaccount_retrieve_pwd_by_email.php": {
                Account a = accounts.byName(address);
                int err = a == null ? (mobile != null ? 202 : 206) : accounts.useCode(address, code);
                if (err == 0) {
                    a.password = ex.param("newpwd");
                }
                ex.result(err, "");
                return;
            }
            case "kaccount_get_user_info_by_kuid.php": {
                Account a = accounts.byKuid(ex.longParam("querykuid"));
                if (a == null) {
                    ex.result(102, "no such user");
                } else {
                    ex.result(0, "", "data", profile(ex, key, a), "extra", extra(a));
                }
                return;
            }
            case "kaccount_get_user_infos.php": {
                List<Object> data = new ArrayList<Object>();
                for (JsonElement kuid : ex.json().getAsJsonArray("kuids")) {
                    Account a = accounts.byKuid(kuid.getAsLong());
                    if (a != null) {
                        data.add(OlsJson.map("kuid", a.kuid, "photoUrl", photoUrl(ex, a),
                                "customVehicleNum", a.plate, "customVehicleType", a.vehicleType));
                    }
                }
                ex.result(0, "", "data", data);
                return;
            }
            case "kaccount_add_truck_info.php":
                synchronized (this) {
                    mTrucks.put(ex.longParam("duid"), ex.json());
                }
                ex.result(0, "");
                return;
            default:
                break;
        }
        // The rest act for the logged-in user.
        Account a = ex.user();
        if (a == null) {
            return;
        }
        int err = 0;
        switch (api) {
            case "kaccount_login_out.php":
                accounts.logout(a);
                break;
            case "kaccount_get_user_info.php":
                ex.result(0, "", "data", profile(ex, key, a), "extra", extra(a));
                return;
            case "kaccount_update_user_info.php":
                update(ex, key, a);
                break;
            case "kaccount_revise_pwd.php":
                if (a.password != null && !a.password.equals(ex.param("oldpwd"))) {
                    err = 104;
                } else {
                    a.password = ex.param("newpwd");
                }
                break;
            case "kaccount_revise_pwd_by_fastpwd.php":
                a.password = ex.param("newpwd");
                break;
            case "kaccount_bind_mobile.php":
            case "kaccount_revise_mobile.php":
            case "kaccount_bind_email.php":
            case "kaccount_revise_email.php": {
                Account owner = accounts.byName(address);
                err = owner != null && owner != a ? 203 : accounts.useCode(address, code);
                if (err == 0 && mobile != null) {
                    a.mobile = mobile;
                } else if (err == 0) {
                    a.email = email;
                }
                break;
            }
            case "kaccount_upload_star_auth.php":
                a.licenceName = ex.param("name");
                a.licenceNum = ex.param("number");
                a.licenceStatus = 1;
                break;
            default:
                return;
        }
        ex.result(err, "");
    }

    /** The decrypted parameter, or null if it was not sent (or not encrypted with the key). */
    private static String plain(OlsExchange ex, String key, String name) throws IOException {
        String value = ex.param(name);
        return value == null ? null : OlsKeys.decrypt(key, value);
    }

    private void loggedIn(OlsExchange ex, String key, Account a) throws IOException {
        String session = ex.server().accounts().login(a, ex.longParam("duid"));
        ex.result(0, "", "session", session, "kuid", a.kuid, "loginname", OlsKeys.encrypt(key, a.loginname),
                "username", a.username, "useralias", a.useralias, "email", OlsKeys.encrypt(key, a.email),
                "emailbind", a.email.isEmpty() ? 0 : 1, "mobile", OlsKeys.encrypt(key, a.mobile),
                "mobilebind", a.mobile.isEmpty() ? 0 : 1, "sex", OlsKeys.encrypt(key, String.valueOf(a.sex)),
                "status", 0, "regtime", a.regtime, "lastlogintime", a.lastlogintime);
    }

    private static Map<String, Object> profile(OlsExchange ex, String key, Account a) {
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return OlsJson.map("loginname", OlsKeys.encrypt(key, a.loginname), "username", a.username,
                "useralias", a.useralias, "email", OlsKeys.encrypt(key, a.email), "emailbind",
                a.email.isEmpty() ? 0 : 1, "mobile", OlsKeys.encrypt(key, a.mobile), "mobilebind",
                a.mobile.isEmpty() ? 0 : 1, "sex", OlsKeys.encrypt(key, String.valueOf(a.sex)), "status", 0,
                "regtime", time.format(new Date(a.regtime * 1000)),
                "lastlogintime", time.format(new Date(a.lastlogintime * 1000)),
                "photo", photoUrl(ex, a), "address", a.address);
    }

    private static Map<String, Object> extra(Account a) {
        return OlsJson.map("birthday", a.birthday, "custom_vehicle_num", a.plate,
                "custom_vehicle_type", a.vehicleType, "licence", OlsJson.map("status", a.licenceStatus,
                        "licenceName", a.licenceName, "licenceNum", a.licenceNum));
    }

    private static String photoUrl(OlsExchange ex, Account a) {
        return a.photo == null ? "" : ex.server().url("kaccount") + "photo/" + a.kuid + ".jpg";
    }

    private static void update(OlsExchange ex, String key, Account a) throws IOException {
        JsonObject p = ex.json();
        if (p.has("useralias")) {
            a.useralias = p.get("useralias").getAsString();
        }
        if (p.has("sex")) {
            a.sex = Integer.parseInt(OlsKeys.decrypt(key, p.get("sex").getAsString()));
        }
        if (p.has("birthday")) {
            a.birthday = p.get("birthday").getAsInt();
        }
        if (p.has("address")) {
            a.address = p.get("address").getAsString();
        }
        if (p.has("photo")) {
            a.photo = Base64.getDecoder().decode(p.get("photo").getAsString());
        }
        if (p.has("custom_vehicle_num")) {
            a.plate = p.get("custom_vehicle_num").getAsString();
        }
        if (p.has("custom_vehicle_type")) {
            a.vehicleType = p.get("custom_vehicle_type").getAsString();
        }
    }
}
