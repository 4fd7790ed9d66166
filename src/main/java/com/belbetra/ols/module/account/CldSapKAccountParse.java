/*
 * Response classes for account calls, each extending CldKBaseParse.ProtBase. Some of them turn
 * their raw fields into a CldUserInfo or decrypt fields in place. Decryption goes through
 * CldPubFuction.CldAescrpy with the shared CldSapKDevice.key, so that key must be set before
 * protAes or protParse runs. ProtUserInfo decrypts while it copies. ProtLogin instead splits the
 * work between protAes, which decrypts, and protParse, which copies values as they are. For a
 * login response, protAes must therefore run before protParse for userInfo to receive plain
 * values.
 */
package com.belbetra.ols.module.account;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.belbetra.ols.env.device.CldSapKDevice;
import com.belbetra.ols.module.account.bean.CldUserInfo;
import com.belbetra.ols.tools.CldPubFuction;
import com.belbetra.ols.tools.parse.CldKBaseParse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Silences the Android lint warning about building a SimpleDateFormat without an explicit locale,
 * which ProtUserInfo.protParse does.
 */
@SuppressLint("SimpleDateFormat")
public class CldSapKAccountParse {

    public static class ProtUserRegister extends CldKBaseParse.ProtBase {
        public long kuid = 0;
        public String loginname = "";

        /**
         * Overwrites loginname with its decrypted form; running it a second time would decrypt an
         * already plain value, so call it once per response.
         */
        public void protAes() {
            String key = CldSapKDevice.key;
            this.loginname = CldPubFuction.CldAescrpy.decrypt(key, this.loginname);
        }
    }

    public static class ProtUserInfo extends CldKBaseParse.ProtBase {
        public ProtData data = new ProtData();

        public static class ProtData {
            public String loginname = "";
            public String username = "";
            public String useralias = "";
            public String email = "";

            public int emailbind;
            public String mobile = "";

            public int mobilebind;
            public String sex = "1";

            public String qq;
            public int cardtype;
            public String cardcode;
            public String userlevel = "";

            public int vip;
            public int status;
            public String regtime;
            public String lastlogintime;

            public String regip;
            public int regappid;
            public String updatetime;
            public String lastloginip;

            public int lastloginappid;
            public String photo = "";
            public String address = "";
            public String driving_licence = "";
        }

        /**
         * Decrypts loginname, email, mobile, sex, cardcode and lastloginip with the device key
         * while copying them into userInfo; all other fields pass through unchanged. If data is
         * null, userInfo is left untouched.
         */
        public void protParse(CldUserInfo userInfo) {
            if (data != null) {
                String key = CldSapKDevice.key;
                userInfo.setLoginName(CldPubFuction.CldAescrpy.decrypt(key, data.loginname));
                userInfo.setUserName(data.username);
                userInfo.setUserAlias(data.useralias);
                userInfo.setEmail(CldPubFuction.CldAescrpy.decrypt(key, data.email));
                userInfo.setEmailBind(data.emailbind);
                userInfo.setMobile(CldPubFuction.CldAescrpy.decrypt(key, data.mobile));
                userInfo.setMobileBind(data.mobilebind);

                // An empty decrypted sex falls back to 1; any other text must be numeric, or
                // parseInt throws a NumberFormatException that this method does not catch.
                if (TextUtils.isEmpty(CldPubFuction.CldAescrpy.decrypt(key, data.sex))) {
                    userInfo.setSex(1);
                } else {
                    int sex = Integer.parseInt(CldPubFuction.CldAescrpy.decrypt(key, data.sex));
                    userInfo.setSex(sex);
                }

                userInfo.setQq(data.qq);
                userInfo.setCardType(data.cardtype);
                userInfo.setCardCode(CldPubFuction.CldAescrpy.decrypt(key, data.cardcode));
                userInfo.setUserLevel(data.userlevel);
                userInfo.setVip(data.vip);
                userInfo.setStatus(data.status);

                // Times are parsed as year-month-day hour:minute:second text in the default time
                // zone and stored as epoch seconds, for example 1,500,000,000,123 ms becomes
                // 1,500,000,000. Both times share one try block, so if regtime is null or
                // malformed, lastlogintime is skipped as well.
                try {
                    SimpleDateFormat simpleDate = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");
                    Date date1 = simpleDate.parse(data.regtime);
                    userInfo.setRegTime(date1.getTime() / 1000);

                    Date date2 = simpleDate.parse(data.lastlogintime);
                    userInfo.setLastLoginTime(date2.getTime() / 1000);
                } catch (ParseException | NullPointerException e) {
                    e.printStackTrace();
                }

                userInfo.setRegIp(data.regip);
                userInfo.setRegAppid(data.regappid);
                userInfo.setUpdateTime(data.updatetime);
                userInfo.setLastLoginIp(CldPubFuction.CldAescrpy.decrypt(key, data.lastloginip));
                userInfo.setLastLoginAppid(data.lastloginappid);
                userInfo.setPhotoPath(data.photo);
                userInfo.setAddress(data.address);
                userInfo.setDriving_licence(data.driving_licence);
            }
        }
    }

    public static class ProtUserKuid extends CldKBaseParse.ProtBase {
        public long kuid = 0;
    }

    public static class ProtQrCode extends CldKBaseParse.ProtBase {
        public String guid = "";
        public String create_time = "";
        public String imgdata = "";
    }

    /**
     * regtime and lastlogintime already arrive as numbers, so unlike ProtUserInfo no date text is
     * parsed.
     */
    public static class ProtLogin extends CldKBaseParse.ProtBase {
        public String session = "";
        public String loginname = "";
        public String username = "";
        public String useralias = "";
        public String email = "";

        public int emailbind;
        public String mobile = "";
        public int mobilebind;
        public String sex = "1";
        public String userlevel = "";

        public int vip;
        public int status;
        public long regtime;
        public long lastlogintime;
        public long kuid;


        /**
         * Copies values exactly as they are; session and kuid are not copied, and loginname,
         * email, mobile and sex stay encrypted unless protAes ran first.
         */
        public void protParse(CldUserInfo userInfo) {
            userInfo.setLoginName(loginname);
            userInfo.setUserName(username);
            userInfo.setUserAlias(useralias);
            userInfo.setEmail(email);
            userInfo.setEmailBind(emailbind);
            userInfo.setMobile(mobile);
            userInfo.setMobileBind(mobilebind);

            // Any non-numeric sex falls back to 1 instead of throwing; for example "2" gives 2,
            // while "x" or an empty string gives 1.
            if (TextUtils.isEmpty(sex)) {
                userInfo.setSex(1);
            } else {
                try {
                    userInfo.setSex(Integer.parseInt(sex));
                } catch (Exception e) {
                    userInfo.setSex(1);
                }
            }

            userInfo.setVip(vip);
            userInfo.setUserLevel(userlevel);

            userInfo.setRegTime(regtime);
            userInfo.setLastLoginTime(lastlogintime);

            userInfo.setStatus(status);
        }

        /**
         * Decrypts four fields in place and is not idempotent, so call it exactly once per
         * response, before protParse.
         */
        public void protAes() {
            String key = CldSapKDevice.key;
            this.loginname = CldPubFuction.CldAescrpy.decrypt(key, this.loginname);
            this.sex = CldPubFuction.CldAescrpy.decrypt(key, this.sex);
            this.email = CldPubFuction.CldAescrpy.decrypt(key, this.email);
            this.mobile = CldPubFuction.CldAescrpy.decrypt(key, this.mobile);
        }
    }
}
