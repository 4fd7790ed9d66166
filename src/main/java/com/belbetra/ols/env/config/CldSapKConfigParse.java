/*
 * Holds two response shapes as nested classes with public fields and no logic beyond constructors.
 * One is a list of typed items, each carrying a value and a checksum. The other is a list of
 * config items whose payload groups service strings, on/off switches, rates and a list of device
 * settings. Both outer classes extend CldKBaseParse.ProtBase, so they also carry whatever that
 * base defines. Defaults matter here: payload strings start empty and switches start open, so a
 * field left unset reads as those values rather than null.
 */
package com.belbetra.ols.env.config;

import com.belbetra.ols.tools.parse.CldKBaseParse;

import java.util.ArrayList;
import java.util.List;

public class CldSapKConfigParse {
    /**
     * The item list is not initialized and stays null until assigned, so check it before
     * iterating.
     */
    public static class ProtTypeCode extends CldKBaseParse.ProtBase {
        public List<ProtItem> item;

        public static class ProtItem {
            public String classtype;
            public int version;
            public Configitem configitem;

            /**
             * The value and checksum are kept as plain strings, and nothing in this class checks
             * one against the other.
             */
            public static class Configitem {
                public String value;
                public String checksum;

            }
        }
    }

    /**
     * Unlike ProtTypeCode, classtype is a long here, and the item list again starts null.
     */
    public static class ProtConfig extends CldKBaseParse.ProtBase {
        public List<ProtConfigItem> item;

        public static class ProtConfigItem {
            public String classname;
            public long classtype;
            public int version;
            /**
             * The payload is null until assigned, although every field inside a created ProtItem
             * has a non-null default.
             */
            public ProtItem configitem;

            /**
             * Every string field defaults to an empty string instead of null, so an unset value
             * can be compared or tested for emptiness without a null check.
             */
            public static class ProtItem {
                public String sms_num_cmcc = "";
                public String sms_num_ctcc = "";
                public String sms_num_cucc = "";
                public String phone_hdsc = "";
                public String reg_express = "";
                public String svr_bd = "";
                public String svr_kaccount = "";
                public String svr_msg = "";
                public String svr_onlinenavi = "";
                public String svr_website = "";
                public String svr_ppt = "";
                public String svr_pos = "";
                public String svr_authcheck = "";
                public String svr_kc = "";
                public String svr_rti = "";
                public String svr_tmc = "";
                public String svr_cmpub = "";
                public String svr_ksubway = "";
                public String svr_kzu = "";
                public String svr_kstat = "";
                public String svr_ksearch = "";
                public String svr_kweather = "";
                public String svr_klogo = "";
                public String svr_kfeedback = "";
                public String svr_khygroup = "";
                public String svr_kloc = "";
                public String svr_kgo = "";
                public String url_kb2kbean = "";
                public String url_kbeanremark = "";
                public String url_kbeanhelp = "";
                public String url_kbrecharge = "";
                public String url_kbhelp = "";
                public String url_paymonthly = "";
                public String url_teambuy = "";
                public String url_coupon = "";
                public String url_hotel = "";
                public String url_applist = "";
                public String url_getactivitycode = "";
                public String url_emailregister = "";
                public String url_hud_buy = "";
                public String url_pioneer = "";

                /**
                 * A switch holding a single int; the no-argument constructor keeps the default of
                 * 1, and the other constructor stores any int without a range check.
                 */
                public static class ProtItemOpen {
                    public int open = 1;

                    public ProtItemOpen() {
                        super();
                    }

                    public ProtItemOpen(int open) {
                        super();
                        this.open = open;
                    }
                }

                /**
                 * Each switch field gets its own new instance with open set to 1, so switches are
                 * on unless overwritten, and changing one does not affect another.
                 */
                public ProtItemOpen baidusearch = new ProtItemOpen();
                public ProtItemOpen baidulocate = new ProtItemOpen();
                public ProtItemOpen shoulei = new ProtItemOpen();

                public ProtItemOpen youmengtotal = new ProtItemOpen();
                public ProtItemOpen youmengshare = new ProtItemOpen();

                public ProtItemOpen onekeycall = new ProtItemOpen();
                public ProtItemOpen pioneer = new ProtItemOpen();

                public ProtItemOpen groupbuy = new ProtItemOpen();
                public ProtItemOpen coupon = new ProtItemOpen();
                public ProtItemOpen orderhotel = new ProtItemOpen();
                public ProtItemOpen hud = new ProtItemOpen();
                /**
                 * projectmode uses the subclass, so besides the open flag it can also carry a kuid
                 * array.
                 */
                public ProtItemProjectOpen projectmode = new ProtItemProjectOpen();
                public ProtItemOpen zxnj = new ProtItemOpen();
                public ProtItemOpen drivingservice = new ProtItemOpen();
                public ProtItemOpen carevalate = new ProtItemOpen();
                public ProtItemOpen autoinsurance = new ProtItemOpen();
                public ProtItemOpen voicecontrol = new ProtItemOpen();
                public ProtItemOpen violation = new ProtItemOpen();
                public ProtItemOpen baidusearchdata = new ProtItemOpen();
                public ProtItemOpen locswitch = new ProtItemOpen();

                public static class ProtItemProjectOpen extends ProtItemOpen {
                    /**
                     * Unlike the surrounding fields, kuids has no default and stays null when
                     * unset.
                     */
                    public long[] kuids;
                }

                public int dest_sync_rate = 30;
                public int record_rate = 10;
                public int up_rate = 30;
                /**
                 * The list starts empty rather than null, so it can be iterated directly.
                 */
                public List<CldBlueToothItem> bluetooth = new ArrayList<>();

                public static class CldBlueToothItem {
                    public String name;
                    public int os;
                    public int pack_size;
                    public String pwd;
                    public int speed;
                    /**
                     * sleep is the only fractional field here; the other numeric settings are
                     * ints.
                     */
                    public float sleep;
                }
            }
        }
    }
}
