/*
 * Data model for a configuration response: ProtGetConfig holds a list of ProtConfigItem entries,
 * and each entry wraps a ProtItem payload with its kind, name and version. ProtItem is a flat bag
 * of settings: server addresses and URLs as strings, on/off switches as ProtItemOpen objects, a
 * few integer rates, two lists and the two agreement notices. Apart from constructors, the only
 * behaviour is ProtItemTalkbackOpen.protParse, which merges a newly parsed talkback block into an
 * existing one. Nearly every field has an initializer, so a freshly built ProtItem holds empty
 * strings, zeros and empty lists rather than nulls.
 */
package com.belbetra.ols.env.config.parse;

import android.text.TextUtils;

import com.belbetra.olsbase.parse.ProtBase;

import java.util.ArrayList;
import java.util.List;

public class ProtGetConfig extends ProtBase {

    /**
     * Has no initializer, so it stays null rather than an empty list until something assigns it;
     * callers must check before iterating.
     */
    public List<ProtConfigItem> item;

    /**
     * One configuration entry: the payload in configitem plus the kind, name and version values
     * that go with it.
     */
    public static class ProtConfigItem {
        /** 客户端配置项 */
        public ProtItem configitem;
        /** 配置项种类 */
        public long      classtype;
        /** 配置项名称 */
        public String    classname;
        /** 配置项版本号 */
        public int       version;;

        /**
         * Every field here has an initializer (strings are "", switch objects and lists are
         * created eagerly), so a new instance has no null fields of its own; kuids inside
         * projectmode is the one nested null.
         */
        public static class ProtItem {

            /** qq号：全国，北京，上海，广州 */
            public String             qq_num               = "";
            /** 全国热线号码-中国移动号码 */
            public String             sms_num_cmcc         = "";
            /** 全国热线号码-中国电信号码 */
            public String             sms_num_ctcc         = "";
            /** 全国热线号码-中国联通号码 */
            public String             sms_num_cucc         = "";
            /** 全国热线号码 */
            public String             phone_hdsc           = "";
            /** 正则表达式 */
            public String             reg_express          = "";
            /** 百度服务器 */
            public String             svr_bd               = "";
            /** k账号后台服务器 */
            public String             svr_kaccount         = "";
            /** k帐号推送（短信通知），问题反馈，主题app地址提交 */
            public String             svr_msg              = "";
            /** 导航服务后台 */
            public String             svr_onlinenavi       = "";
            /** 官方预约 */
            public String             svr_website          = "";
            /** ppt服务器地址 */
            public String             svr_ppt              = "";
            /** 停车服务器地址 */
            public String             svr_pos              = "";
            /** hud鉴权服务器 */
            public String             svr_authcheck        = "";
            /** k车差异配置项数据服务器 */
            public String             svr_kc               = "";
            /** 智行导航1服务器（路况） */
            public String             svr_rti              = "";
            /** 智行导航2服务器 */
            public String             svr_rti1             = "";
            /** 导航下载服务器、算路限行服务器 */
            public String             svr_download         = "";
            /** 高清地图导航下载服务器 */
            public String             svr_hd_download      = "";
            /** TMC 服务器*/
            public String             svr_tmc              = "";
            /**k友服务器 */
            public String             svr_kfriend          = "";
            /** 融联和容灾服务器 */
            public String             svr_ronglian         = "";
            /** 融联文件服务器 */
            public String             ronglian_fileserver_svr = "";
            /** 融联LVS服务器 */
            public String             ronglian_lvs_svr     = "";
            /** 融联连接服务器 */
            public String             ronglian_connect_svr = "";
            /**互动服务器 */
            public String             svr_cmpub            = "";
            /** k地铁服务器 */
            public String             svr_ksubway          = "";
            /**K族服务器 */
            public String             svr_kzu              = "";
            /**K应用统计服务器 */
            public String             svr_kstat            = "";
            /** K应用search服务器 */
            public String             svr_ksearch          = "";
            /** K应用cloudweather服务器 */
            public String             svr_kweather         = "";
            /**
             * These addresses carry no description; like the rest they default to "", so test them
             * with isEmpty rather than against null.
             */
            public String             svr_klogo            = "";
            public String             svr_kfeedback        = "";
            public String             svr_khygroup         = "";
            public String             svr_kloc             = "";
            public String             svr_kgo              = "";
            public String             svr_kteam            = "";
            public String             svr_kpaypoi          = "";
            public String             svr_onlinenavi1      = "";
            public String             svr_kopenplatform    = "";
            public String             svr_kopenplatform_v2  = "";
            /** 电子狗服务器 */
            public String             svr_edata            = "";
            /** 升级服务器 */
            public String             svr_update           = "";
            /**
             * Defaults to "" like the other server fields.
             */
            public String             svr_bigdata          = "";
            /** 缺多少K币连接，罗列提示，带有解锁服务提示 */
            public String             url_kb2kbean         = "";
            /** K币备注连接，如未登录提示 */
            public String             url_kbeanremark      = "";
            /** K币帮助链接 */
            public String             url_kbeanhelp        = "";
            /**
             * These link fields also default to "", so an unset link reads as empty, not null.
             */
            public String             url_kbrecharge       = "";
            public String             url_kbhelp           = "";
            public String             url_paymonthly       = "";
            public String             url_teambuy          = "";
            public String             url_coupon           = "";
            public String             url_hotel            = "";
            public String             url_applist          = "";
            public String             url_getactivitycode  = "";
            public String             url_emailregister    = "";
            public String             url_hud_buy          = "";
            public String             url_pioneer		   = "";

            /** 用户协议更新 */
            public TermOfService      termofservice        = new TermOfService();
            /**
             * Built eagerly like termofservice, so it reads false, 0 and "" until overwritten.
             */
            public Privacypolicy      privacypolicy        = new Privacypolicy();

            /** 百度搜索(语音搜索) */
            public ProtItemOpen       baidusearch          = new ProtItemOpen();
            /** 百度定位(精准位置) */
            public ProtItemOpen       baidulocate          = new ProtItemOpen();
            /** 搜雷(雷达搜索) */
            public ProtItemOpen       shoulei              = new ProtItemOpen();
            /** 友盟统计(通用) */
            public ProtItemOpen       youmengtotal         = new ProtItemOpen();
            /** 友盟分享(笑话反馈) */
            public ProtItemOpen       youmengshare         = new ProtItemOpen();
            /** 一键拨打 */
            public ProtItemOpen       onekeycall           = new ProtItemOpen();
            /** K车随行(车联网监测行驶情况) */
            public ProtItemOpen       pioneer              = new ProtItemOpen();
            /** 团购 */
            public ProtItemOpen       groupbuy             = new ProtItemOpen();
            /** 会员专享 */
            public ProtItemOpen       coupon               = new ProtItemOpen();
            /** 酒店预订 */
            public ProtItemOpen       orderhotel           = new ProtItemOpen();
            /** HUD */
            public ProtItemOpen       hud                  = new ProtItemOpen();
            /** 项目模式(是否开通) */
            public ProtItemProjectOpen  projectmode        = new ProtItemProjectOpen();
            /** 新能见 */
            public ProtItemOpen       zxnj                 = new ProtItemOpen();
            /** 车主服务 */
            public ProtItemOpen       drivingservice       = new ProtItemOpen();
            /** 爱车评估 */
            public ProtItemOpen       carevalate           = new ProtItemOpen();
            /** 车险报价 */
            public ProtItemOpen       autoinsurance        = new ProtItemOpen();
            /** 语音控制*/
            public ProtItemOpen       voicecontrol         = new ProtItemOpen();
            /** 违章代缴 */
            public ProtItemOpen       violation            = new ProtItemOpen();
            /** 百度离线检索*/
            public ProtItemOpen       baidusearchdata      = new ProtItemOpen(1);
            /** 短信分享开关*/
            public ProtItemOpen       locswitch            = new ProtItemOpen(1);
            /**混合免费*/
            public ProtItemOpen       hybackloc            = new ProtItemOpen(1);
            /**网络定位*/
            public ProtItemOpen       netlocate            = new ProtItemOpen(1);
            /**对讲开关*/
            public ProtItemOpen       talkbackOpen         = new ProtItemOpen(1);
            /**容联对讲信息*/
            public ProtItemTalkbackOpen  ronglianTalkback  = new ProtItemTalkbackOpen(1);
            /**腾讯离线检索*/
            public ProtItemOpen       txsearchdata         = new ProtItemOpen(1);
            /**静默版本更新开关*/
            public ProtItemOpen       rti_modify        = new ProtItemOpen(0);
            /**自动升级*/
            public ProtItemOpen       updlinf         = new ProtItemOpen(1);
            /** 云控的 目的地同步频率*/
            public int dest_sync_rate = 30;
            /** 云控的 行车纪录频率*/
            public int record_rate = 10;
            /** 云控的 行车信息上传频率*/
            public int up_rate = 30;
            
            /**
             * Team counterparts of the rate fields above, defaulting to 2 and 10 where record_rate
             * and up_rate default to 10 and 30.
             */
            public int team_record_rate = 2;
            public int team_up_rate = 10;
            
            /** 计时蓝牙参数*/
            public List<CldBlueToothItem> bluetooth = new ArrayList<>();
            
            /**
             * Starts as an empty list like bluetooth, so a fresh instance can be iterated without
             * a null check.
             */
            public List<CldFunctionsItem> functions = new ArrayList<>();
            
            
            
            
            /* 个性化开关项*/
            public static class ProtItemOpen {

                /**
                 * Defaults to 0 through the no-arg constructor; fields that need a different
                 * starting value pass it to the int constructor.
                 */
                public int open = 0;

                public ProtItemOpen() {
                }

                /**
                 * Several ProtItem switches use this with 1 so they start at 1, while rti_modify
                 * passes 0, which matches the no-arg default.
                 */
                public ProtItemOpen(int open) {
                    this.open = open;
                }
            }

            /**
             * Adds kuids, which has no initializer and stays null unless set; projectmode is built
             * with the no-arg constructor, so its open starts at 0.
             */
            public static class ProtItemProjectOpen extends ProtItemOpen {
                public long[] kuids;
            }
            /**
             * Holds its own copies of the three connection addresses that ProtItem also declares,
             * and can merge a freshly parsed instance into itself.
             */
            public static class ProtItemTalkbackOpen extends ProtItemOpen {
                public String ronglian_connect_svr = "";
                public String ronglian_lvs_svr = "";
                public String ronglian_fileserver_svr = "";

                public ProtItemTalkbackOpen() {
                }

                public ProtItemTalkbackOpen(int open) {
                    super(open);
                }

                /**
                 * Merges another instance into this one: open is always copied, but each address
                 * is replaced only when the incoming value is non-empty, because TextUtils.isEmpty
                 * treats both null and "" as empty. Example: if this holds lvs "a" and the
                 * argument has "" with open 0, lvs stays "a" and open becomes 0. The argument
                 * itself must not be null, or the first line throws NullPointerException.
                 */
                public void protParse(ProtItemTalkbackOpen ronglianTalkback) {
                    this.open = ronglianTalkback.open;
                    if(!TextUtils.isEmpty(ronglianTalkback.ronglian_connect_svr))
                        this.ronglian_connect_svr = ronglianTalkback.ronglian_connect_svr;
                    if(!TextUtils.isEmpty(ronglianTalkback.ronglian_lvs_svr))
                        this.ronglian_lvs_svr = ronglianTalkback.ronglian_lvs_svr;
                    if(!TextUtils.isEmpty(ronglianTalkback.ronglian_fileserver_svr))
                        this.ronglian_fileserver_svr = ronglianTalkback.ronglian_fileserver_svr;
                }
            }
            
            /**
             * Plain holder for one set of bluetooth parameters; nothing is initialized, so the
             * strings start null and the numbers start at zero.
             */
            public static class CldBlueToothItem {
                public String name;
                public int pack_size;
                public float sleep;
                public int os;
                public String pwd;
                public int speed;
                
            }
            
            /**
             * All five fields are strings with no initializer, so each is null until assigned.
             */
            public static class CldFunctionsItem{
            	public String id;
            	public String name;
            	public String icon;
            	public String sicon;
                public String wapUrl;
            }
            
        }
        
        /**
         * Notice state for the user agreement; the no-arg form leaves hasNew false, version 0 and
         * url "", and the two-argument form sets only version and url, so hasNew stays false.
         */
        public static class TermOfService{
        	
        	public boolean hasNew = false;
        	public int version = 0;
            public String url = "";
            
            public TermOfService() {}
            
            public TermOfService(int version, String url) {
            	this.version = version;
				this.url = url;
			}
        }
        
        //隐私政策
        public static class Privacypolicy{
        	
        	/**
        	 * Same shape and defaults as TermOfService; its two-argument constructor likewise
        	 * leaves hasNew at false.
        	 */
        	public boolean hasNew = false;
        	public int version = 0;
            public String url = "";
            
            public Privacypolicy() {}
            
            public Privacypolicy(int version, String url) {
            	this.version = version;
				this.url = url;
			}
        }
        
    };

}
