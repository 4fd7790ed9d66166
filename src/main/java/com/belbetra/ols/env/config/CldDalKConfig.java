/*
 * Holds the client's server-supplied configuration in one lazily created singleton and answers
 * lookups from it. loadConfig takes a parsed ProtGetConfig and hands each item to the bean
 * matching its class type. It also records a JSON copy of each bean in jsonMap for caching.
 * getSvrDomain, getWebUrl, getSvrSwitch and getSvrRate then map integer type codes to fields of
 * those beans. The static getNaviSvr* helpers resolve service addresses: in test builds they
 * prefer a test domain read from the ini file, otherwise they ask CldKConfigAPI. Privacy and
 * user-agreement versions are seeded from an asset file and CldSetting, compared with server
 * values in setProtPrivacy, and saved back to CldSetting, while CC mode decides which beans exist
 * and which bean each lookup reads.
 */
package com.belbetra.ols.env.config;

import android.text.TextUtils;

import com.belbetra.file.CldIniFile;
import com.belbetra.ols.env.base.CldOlsEnv;
import com.belbetra.ols.env.config.bean.CldBlueToothConfig;
import com.belbetra.ols.env.config.bean.CldDomainConfig;
import com.belbetra.ols.env.config.bean.CldFunctionsConfig;
import com.belbetra.ols.env.config.bean.CldKCloudConfig;
import com.belbetra.ols.env.config.bean.CldPosUpConfig;
import com.belbetra.ols.env.config.bean.CldThirdOpenConfig;
import com.belbetra.ols.env.config.bean.CldWebUrlConfig;
import com.belbetra.ols.env.config.parse.ProtGetConfig;
import com.belbetra.ols.env.config.parse.ProtPrivacy;
import com.belbetra.olsbase.CldKReturn;
import com.belbetra.olsbase.CldOlsNetUtils;
import com.belbetra.olsbase.CldSapParser;
import com.belbetra.setting.CldSetting;
import com.belbetra.utils.CldNumber;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class CldDalKConfig {

	/**
	 * Override for type 18 in getSvrDomain; while it is empty, the configured svr_onlinenavi1
	 * value is used instead.
	 */
	private String domainOnlinavi1 = "";

	/**
	 * Created once by getInstance and never replaced, so all callers share the beans and jsonMap
	 * below.
	 */
	private static CldDalKConfig instance = null;
	
	//加载所有的json格式的数据，方便写入缓存
	private Map<String, String> jsonMap = new HashMap<String, String>();
	
	/**
	 * Created in both modes, unlike the beans below; getSvrDomain and the CC-mode branches of
	 * getSvrSwitch and getSvrRate read its configitem.
	 */
	private CldDomainConfig domainConfig = new CldDomainConfig();
	
	/**
	 * Cache filled by getRongLianTestDomain; because it is public and static, code elsewhere can
	 * set it too, and a non-empty value is returned without rereading the ini file.
	 */
	public static String mRongLian;

    /**
     * These beans are created only outside CC mode and stay null in CC mode; loadConfig, getWebUrl
     * and the non-CC branches of getSvrSwitch and getSvrRate read them.
     */
    private CldWebUrlConfig webUrlConfig;
	private CldThirdOpenConfig thirdPartConfig;
	private CldPosUpConfig posReportConfig;
	private CldKCloudConfig kcCloundConfig;
	private CldBlueToothConfig blueToothConfig;
	private CldFunctionsConfig functionsConfig;
	/**
	 * Second functions bean used only as the version baseline in loadConfig; this class never
	 * assigns its content, so its version changes only through the object handed out by
	 * getFunctionsConfigLocation.
	 */
	private CldFunctionsConfig functionsConfigLocation;
	/**
	 * Current privacy and user-agreement URLs and versions; null in CC mode until setProtPrivacy
	 * supplies one, which is why getWebUrl and the version getters check it.
	 */
	private ProtPrivacy privacy;
	
	/**
	 * Keys under which CldSetting persists the privacy fields and the two unread-new-version
	 * flags.
	 */
	private final static String PRIVACY_PRIVACYURL				= "privacy_privacy_url";

	private final static String PRIVACY_PRIVACYVER				= "privacy_privacy_ver";

	private final static String PRIVACY_PRIVACYNEWVERSION		= "privacy_new_version";

	private final static String PRIVACY_USERURL					= "privacy_user_url";

	private final static String PRIVACY_USERVER					= "privacy_user_ver";

	private final static String PRIVACY_USERNEWVERSION			= "privacy_user_new_version";

	
	/**
	 * Takes effect on the next getSvrDomain(18) call; passing null or an empty string restores the
	 * configured value.
	 */
	public void setDomainOnlineNavi1(String onlinavi1) {
		domainOnlinavi1 = onlinavi1;
	}
	
	/**
	 * Private so that instances come only from getInstance.
	 */
	private CldDalKConfig() {
		// In CC mode nothing below runs, which leaves every bean except domainConfig null.
		if (!CldOlsEnv.getInstance().isCCMode()) {
			
			webUrlConfig = new CldWebUrlConfig();
			thirdPartConfig = new CldThirdOpenConfig();
			posReportConfig = new CldPosUpConfig();
			kcCloundConfig = new CldKCloudConfig();
			blueToothConfig = new CldBlueToothConfig();
			functionsConfig = new CldFunctionsConfig();
			functionsConfigLocation = new CldFunctionsConfig();
			privacy = new ProtPrivacy();
			
			// The URLs come from CldSetting, so the last values saved by setProtPrivacy survive
			// restarts.
			privacy.privacyurl = CldSetting.getString(PRIVACY_PRIVACYURL);
			// -1 stays the default version when the asset cannot be opened.
			int privacyver = -1;
			int userver = -1;
			try {
				// The bundled html/version.ini gives the versions of the shipped pages; keys
				// missing from its config section fall back to "1".
				InputStream istream = CldOlsEnv.getInstance().getContext().getAssets().open("html/version.ini");
				CldIniFile logFileInfo = new CldIniFile(istream);
				privacyver = CldNumber.parseInt((String) logFileInfo.getValue("config", "privacypolicy", "1"));
				userver = CldNumber.parseInt((String) logFileInfo.getValue("config", "service", "1"));
			} catch (IOException e) {
				e.printStackTrace();
			}
			// A version saved earlier by setProtPrivacy wins over the asset, which only applies
			// when nothing is stored yet; for example, asset 1 and stored 3 gives 3.
			privacy.privacyver = CldSetting.getInt(PRIVACY_PRIVACYVER, privacyver);
			privacy.userurl = CldSetting.getString(PRIVACY_USERURL);
			privacy.userver = CldSetting.getInt(PRIVACY_USERVER, userver);
		}
	}
	
	/**
	 * 获取KConfig的实例.
	 * @return 返回KConfig实例.
	 */
	public static CldDalKConfig getInstance() {
		// Double-checked creation: the outer check keeps later calls free of locking, and the
		// inner check stops two threads that both saw null from each building an instance.
		if (instance == null) {
			synchronized (CldDalKConfig.class) {
				if (instance == null) {
					instance = new CldDalKConfig();
				}
			}
		}
		return instance;
	}

	/**
	 * 加载配置信息.
	 * @param prot srv返回配置信息数据.
	 */
	public void loadConfig(ProtGetConfig prot) {
		
		// A null item list leaves every bean and jsonMap unchanged.
		if(prot.item != null){
			for (int i = 0; i < prot.item.size(); i++) {
				
				// Null entries are skipped, so a list with gaps is still processed.
				if(prot.item.get(i) != null){
					
					long classType = prot.item.get(i).classtype;

					// The domain item is parsed in both modes, but its JSON goes under the
					// CONFIG_DOMAIN key outside CC mode and under CONFIG_MERGE in CC mode.
					if (classType == CldConfigVal.CONFIG_DOMAIN) {
						domainConfig.protParse(prot.item.get(i));
						if(!CldOlsEnv.getInstance().isCCMode()){
							// Keys are the class-type constant as a decimal string; a later item
							// of the same type overwrites the earlier JSON.
							jsonMap.put(CldConfigVal.CONFIG_DOMAIN + "", CldSapParser.objectToJson(domainConfig));
						}else{
							jsonMap.put(CldConfigVal.CONFIG_MERGE + "", CldSapParser.objectToJson(domainConfig));
						}
					}
					
					// All other class types are ignored in CC mode, where their beans do not
					// exist.
					if (!CldOlsEnv.getInstance().isCCMode()) {
						if(classType == CldConfigVal.CONFIG_WEBURL){
							webUrlConfig.protParse(prot.item.get(i));
							jsonMap.put(CldConfigVal.CONFIG_WEBURL + "", CldSapParser.objectToJson(webUrlConfig));
						}
						else if(classType == CldConfigVal.CONFIG_BLUETOOTH){
							blueToothConfig.protParse(prot.item.get(i));
							jsonMap.put(CldConfigVal.CONFIG_BLUETOOTH + "", CldSapParser.objectToJson(blueToothConfig));
						}
						else if (classType == CldConfigVal.CONFIG_THIRDOPEN) {
							thirdPartConfig.protParse(prot.item.get(i));
							jsonMap.put(CldConfigVal.CONFIG_THIRDOPEN + "", CldSapParser.objectToJson(thirdPartConfig));
						} else if (classType == CldConfigVal.CONFIG_UPPOS) {
							posReportConfig.protParse(prot.item.get(i));
							jsonMap.put(CldConfigVal.CONFIG_UPPOS + "", CldSapParser.objectToJson(posReportConfig));
						} else if (classType == CldConfigVal.CONFIG_KCLOUND) {
							kcCloundConfig.protParse(prot.item.get(i));
							jsonMap.put(CldConfigVal.CONFIG_KCLOUND + "", CldSapParser.objectToJson(kcCloundConfig));
						} else if (classType == CldConfigVal.CONFIG_FUNCTIONS_CM) {
							// CM and HY items both parse into the same functionsConfig, so
							// whichever comes later in the list leaves its values there.
							functionsConfig.protParse(prot.item.get(i));
							// JSON is cached only when the server version is strictly newer than
							// the local baseline: server 5 against local 3 is stored, 3 against 3
							// is not, yet the parsed values stay in functionsConfig either way.
							if(functionsConfig.version > functionsConfigLocation.version){
								//保存到本地
								jsonMap.put(CldConfigVal.CONFIG_FUNCTIONS_CM + "", CldSapParser.objectToJson(functionsConfig));
							}
						} else if (classType == CldConfigVal.CONFIG_FUNCTIONS_HY) {
							functionsConfig.protParse(prot.item.get(i));
							if(functionsConfig.version > functionsConfigLocation.version){
								//保存到本地
								jsonMap.put(CldConfigVal.CONFIG_FUNCTIONS_HY + "", CldSapParser.objectToJson(functionsConfig));
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 获取配置信息缓存的本地数据.
	 * @return
	 */
	public Map<String, String> getJsonMap() {
		// Returns the live map, not a copy, so changes made by the caller and by later loadConfig
		// calls are seen by both sides.
		return jsonMap;
	}

	/**
	 * 获取域名配置信息.
	 * @return 返回域名配置信息.
	 */
	public CldDomainConfig getDomainConfig() {
		return domainConfig;
	}
	
	/**
	 * Null in CC mode, as are the other bean getters below except getDomainConfig.
	 */
	public CldWebUrlConfig getWebUrlConfig() {
		return webUrlConfig;
	}

	public CldThirdOpenConfig getThirdPartConfig() {
		return thirdPartConfig;
	}
	
	public CldPosUpConfig getPosReportConfig() {
		return posReportConfig;
	}
	
	public CldKCloudConfig getKcCloundConfig() {
		return kcCloundConfig;
	}
	
	public CldBlueToothConfig getBlueToothConfig() {
		return blueToothConfig;
	}
	
	public CldFunctionsConfig getFunctionsConfig() {
		return functionsConfig;
	}

	public CldFunctionsConfig getFunctionsConfigLocation() {
		return functionsConfigLocation;
	}
	
	/**
	 * Chooses between two fixed base addresses by isTestVersion; getPrivacy appends its request
	 * path to this value.
	 */
	public static String getNaviSvrKConfig() {
		if(CldOlsEnv.getInstance().isTestVersion()){
			return "http://sttest.navivendor.example/";
		}else {
			return "http://st.navivendor.example/";
		}
	}

	/**
	 * Pattern shared by several helpers below: a non-empty test domain from the ini file wins,
	 * otherwise the address for the type code comes from CldKConfigAPI.
	 */
	public static String getNaviSvrBD() {
		String testDomain = getBdTestDomain();
		if(TextUtils.isEmpty(testDomain)){
			return getSvrAddr(3);
		}
		return testDomain;
	}
	
	public static String getNaviSvrON() {
		String testDomain = getOnTestDomain();
		if(TextUtils.isEmpty(testDomain)){
			return getSvrAddr(4);
		}else{
			return testDomain;
		}
	}

	public static String getNaviSvrKA() {
		String testDomain = getKATestDomain();
		if(TextUtils.isEmpty(testDomain)){
			return getSvrAddr(1);
		}else{
			return testDomain;
		}
	}
	
	public static String getNaviSvrPub() {
		return getSvrAddr(0);
	}
	
	public static String getNaviSvrWS() {
		return getSvrAddr(1004);
	}

	/**
	 * Same test-or-release choice as getNaviSvrKConfig, between two fixed addresses.
	 */
	public static String getNaviSvrKPnd() {
		if(CldOlsEnv.getInstance().isTestVersion()){
			return "http://test.navivendor.example/kldjy/www/?mod=online";
		}else {
			return "http://navione.navivendor.example/?mod=online";
		}
	}
	public static String getShareNaviH5Head() {
		if(CldOlsEnv.getInstance().isTestVersion()){
			return "http://test.navivendor.example/kz/web/kldmap/mobile/share_item.php";
		}else {
			return "http://map.navivendor.example/mobile/share_item.php";
		}
	}
	public static String getNaviSvrKPayPoi() {
		return getSvrAddr(1012);
	}

	/**
	 * Type 18; see getSvrDomain for the setDomainOnlineNavi1 override.
	 */
	public static String getNaviSvrOnlineNavi1() {
		return getSvrAddr(18);
	}

	public static String getNaviSvrMsg() {
		String testDomain = getMsgTestDomain();
		if(TextUtils.isEmpty(testDomain)){
			return getSvrAddr(2);
		}
		return testDomain;
	}
	
	public static String getNaviSvrKFriend() {
		String testDomain = getKFriendTestDomain();
		if(TextUtils.isEmpty(testDomain)){
			return getSvrAddr(17);
		}
		return testDomain;
	}
	
	/**
	 * Types 20 to 22 have no test-domain override.
	 */
	public static String getRLConnect_port(){
		return getSvrAddr(20);
	}
	public static String getRLLvs_port(){
		return getSvrAddr(21);
	}
	public static String getRLFileserver_port(){
		return getSvrAddr(22);
	}
	
	public static String getNaviSvrPos() {
		String testDomain = getPosTestDomain();
		if(TextUtils.isEmpty(testDomain)){
			return getSvrAddr(5);
		}
		return testDomain;
	}

	/**
	 * Uses the position test domain, so in a test build with position_domain set, this returns the
	 * same host as getNaviSvrPos.
	 */
	public static String getNaviSvrBigData() {
		String testDomain = getPosTestDomain();
		if(TextUtils.isEmpty(testDomain)){
			return getSvrAddr(19);
		}
		return testDomain;
	}

	public static String getNaviSvrAC() {
		return getSvrAddr(1006);
	}
	
	public static String getNaviSvrRTI() {
		return getSvrAddr(1016);
	}

	public static String getNaviSvrKC() {
		String testDomain = getKCTestDomain();
		if(TextUtils.isEmpty(testDomain)){
			return getSvrAddr(7);
		}
		return testDomain;
	}

	public static String getNaviSvrSubWay() {
		return getSvrAddr(1007);
	}
	
	public static String getNaviSvrSu() {
		return getSvrAddr(9);
	}
	
	public static String getNaviSvrSearch() {
		String testDomain = getPBTestDomain();
		if(TextUtils.isEmpty(testDomain)){
			return getSvrAddr(11);
		}
		return testDomain;
	}

	public static String getNaviSvrOpenPlatform() {
		return getSvrAddr(1013);
	}

	public static String getSvrOpenNewDataFormat() {
		return getSvrAddr(1014);
	}

	public static String getNaviSvrWeather() {
		return getSvrAddr(12);
	}

	public static String getNaviSvrLogo() {
		return getSvrAddr(1008);
	}

	public static String getNaviSvrFeedBack() {
		return getSvrAddr(13);
	}

	public static String getNaviSvrMiMessage() {
		return getSvrAddr(1011);
	}

	public static String getNaviSvrHyGroup() {
		String testDomain = getDeliTestDomain();
		if(TextUtils.isEmpty(testDomain)){
			return getSvrAddr(1009);
		}
		return testDomain;
	}

	public static String getNaviSvrStat() {
		return getSvrAddr(10);
	}

	public static String getNaviSvrTeam() {
		String testDomain = getTeamTestDomain();
		if(TextUtils.isEmpty(testDomain)){
			return getSvrAddr(14);
		}
		return testDomain;
	}

	/**
	 * Unlike the other helpers there is no getSvrAddr fallback, so outside test builds this
	 * returns whatever is cached, null if nothing was ever read.
	 */
	public static String getkcSvr() {
		return getKCTestDomain();
	}

	/**
	 * Type codes are those handled in getSvrDomain; the lookup goes through CldKConfigAPI rather
	 * than calling this class directly.
	 */
	public static String getSvrAddr(int type) {
		return CldKConfigAPI.getInstance().getSvrDomain(type);
	}

	/**
	 * Caches for the test domains; a null or empty value makes the matching getter read the ini
	 * file again.
	 */
	private static String m_msgTestDomain;
	private static String m_OnTestDomain;
	private static String m_PosTestDomain;
	private static String m_BdTestDomain;
	private static String m_KaTestDomain;
	private static String m_PBTestDomain;
	private static String m_KCTestDomain;
	private static String m_FBTestDomain;
	private static String m_Deli_TestDomain;
	private static String m_Team_TestDomain;
	private static String m_KFriendTestDomain;

	/**
	 * Clears nine of the caches so the next getter calls reread the ini file; m_KCTestDomain,
	 * m_KFriendTestDomain and mRongLian keep their values.
	 */
	public static void initMsgTestDomain() {
		m_msgTestDomain = null;
		m_OnTestDomain = null;
		m_PosTestDomain = null;
		m_BdTestDomain =null;
		m_KaTestDomain=null;
		m_PBTestDomain=null;
		m_FBTestDomain=null;
		m_Deli_TestDomain=null;
		m_Team_TestDomain=null;
	}

	/**
	 * Reads msg_domain only in test builds; outside them the cache is returned as it is, null
	 * unless set earlier, and callers fall back to getSvrAddr. An empty ini value is stored too,
	 * but since empty counts as unset above, every later call reads the file again.
	 */
	protected static String getMsgTestDomain() {
		if (!TextUtils.isEmpty(m_msgTestDomain)) {
			return m_msgTestDomain;
		}
		if (CldOlsEnv.getInstance().isTestVersion()) {
			if (CldOlsEnv.getInstance().isTestVersion()) {
				m_msgTestDomain = CldIniFile.getValue("msg_domain", "");
			}
		}
		return m_msgTestDomain;
	}

	/**
	 * Same caching and test-build rule as getMsgTestDomain, with the kfriend_domain key.
	 */
	protected static String getKFriendTestDomain() {
		if (!TextUtils.isEmpty(m_KFriendTestDomain)) {
			return m_KFriendTestDomain;
		}
		if (CldOlsEnv.getInstance().isTestVersion()) {
			if (CldOlsEnv.getInstance().isTestVersion()) {
				m_KFriendTestDomain = CldIniFile.getValue("kfriend_domain", "");
			}
		}
		return m_KFriendTestDomain;
	}
	
	/**
	 * Same rule, with the ronglian_domain key, caching into the public mRongLian field.
	 */
	protected static String getRongLianTestDomain() {
		if (!TextUtils.isEmpty(mRongLian)) {
			return mRongLian;
		}
		if (CldOlsEnv.getInstance().isTestVersion()) {
			if (CldOlsEnv.getInstance().isTestVersion()) {
				mRongLian = CldIniFile.getValue("ronglian_domain", "");
			}
		}
		return mRongLian;
	}

	/**
	 * Same rule, with the position_domain key; getNaviSvrPos and getNaviSvrBigData both use it.
	 */
	protected static String getPosTestDomain() {
		if (!TextUtils.isEmpty(m_PosTestDomain)) {
			return m_PosTestDomain;
		}
		if (CldOlsEnv.getInstance().isTestVersion()) {
			if (CldOlsEnv.getInstance().isTestVersion()) {
				m_PosTestDomain = CldIniFile.getValue("position_domain", "");
			}
		}
		return m_PosTestDomain;
	}

	protected static String getKATestDomain() {
		if (!TextUtils.isEmpty(m_KaTestDomain)) {
			return m_KaTestDomain;
		}
		if (CldOlsEnv.getInstance().isTestVersion()) {
			if (CldOlsEnv.getInstance().isTestVersion()) {
				m_KaTestDomain = CldIniFile.getValue("account_domain", "");
			}
		}
		return m_KaTestDomain;
	}

	protected static String getOnTestDomain() {
		if (!TextUtils.isEmpty(m_OnTestDomain)) {
			return m_OnTestDomain;
		}
		if (CldOlsEnv.getInstance().isTestVersion()) {
			if (CldOlsEnv.getInstance().isTestVersion()) {
				m_OnTestDomain = CldIniFile.getValue("onlinenavi_domain", "");
			}
		}
		return m_OnTestDomain;
	}

	protected static String getBdTestDomain() {
		if (!TextUtils.isEmpty(m_BdTestDomain)) {
			return m_BdTestDomain;
		}
		if (CldOlsEnv.getInstance().isTestVersion()) {
			if (CldOlsEnv.getInstance().isTestVersion()) {
				m_BdTestDomain = CldIniFile.getValue("bd_domain", "");
			}
		}
		return m_BdTestDomain;
	}

	protected static String getPBTestDomain() {
		if (!TextUtils.isEmpty(m_PBTestDomain)) {
			return m_PBTestDomain;
		}
		if (CldOlsEnv.getInstance().isTestVersion()) {
			if (CldOlsEnv.getInstance().isTestVersion()) {
				m_PBTestDomain = CldIniFile.getValue("search_domain", "");
			}
		}
		return m_PBTestDomain;
	}

	protected static String getKCTestDomain() {
		if (!TextUtils.isEmpty(m_KCTestDomain)) {
			return m_KCTestDomain;
		}
		if (CldOlsEnv.getInstance().isTestVersion()) {
			if (CldOlsEnv.getInstance().isTestVersion()) {
				m_KCTestDomain = CldIniFile.getValue("kc_domain", "");
			}
		}
		return m_KCTestDomain;
	}

    /**
     * Public, unlike its neighbours; same caching rule with the fb_domain key.
     */
    public static String getFBTestDomain() {
        if (!TextUtils.isEmpty(m_FBTestDomain)) {
            return m_FBTestDomain;
        }
        if (CldOlsEnv.getInstance().isTestVersion()) {
            if (CldOlsEnv.getInstance().isTestVersion()) {
                if (CldOlsEnv.getInstance().isTestVersion()) {
                    m_FBTestDomain = CldIniFile.getValue("fb_domain", "");
                }
            }
        }
        return m_FBTestDomain;
    }
    
	protected static String getDeliTestDomain() {
		if (!TextUtils.isEmpty(m_Deli_TestDomain)) {
			return m_Deli_TestDomain;
		}
		if (CldOlsEnv.getInstance().isTestVersion()) {
			if (CldOlsEnv.getInstance().isTestVersion()) {
				m_Deli_TestDomain = CldIniFile.getValue("deli_domain", "");
			}
		}
		return m_Deli_TestDomain;
	}
	
	/**
	 * Same rule with a single test-build check and the team_domain key.
	 */
	protected static String getTeamTestDomain() {
		if (!TextUtils.isEmpty(m_Team_TestDomain)) {
			return m_Team_TestDomain;
		}
		if (CldOlsEnv.getInstance().isTestVersion()) {
			m_Team_TestDomain = CldIniFile.getValue("team_domain", "");
		}
		return m_Team_TestDomain;
	}
	
	/**
     * 是否olslogver版本
     * @return
     */
    public static boolean isOlsLogVer() {
        // True only when the ini value ols is exactly 1; a missing key yields the default 0 and so
        // false.
        return CldIniFile.getValue("ols", 0L) == 1L ? true : false;
    }
	
	public String getSvrDomain(int type) {
		// Unknown type codes match no case and return this empty string; a mapped field that was
		// never filled is returned as it is, possibly null.
		String domain = "";
		switch (type) {
		case 4:
			// Type 4 switches to svr_onlinenavi1 when big-data mode is on, the same field type 18
			// falls back to.
			if(CldOlsEnv.getInstance().isUseBigData()){
				domain = domainConfig.configitem.svr_onlinenavi1;
			}else{
				domain = domainConfig.configitem.svr_onlinenavi;
			}
				
			break;
		case 1:
			domain = domainConfig.configitem.svr_kaccount;
			break;
		case 7:
			domain = domainConfig.configitem.svr_kc;
			break;
		case 3:
			domain = domainConfig.configitem.svr_bd;
			break;
		case 5:
			domain = domainConfig.configitem.svr_pos;
			break;
		case 2:
			domain = domainConfig.configitem.svr_msg;
			break;
		case 6:
			domain = domainConfig.configitem.phone_hdsc;
			break;
		case 9:
			domain = domainConfig.configitem.svr_kzu;
			break;
		case 8:
			domain = domainConfig.configitem.svr_rti;
			break;
		case 16:
			domain = domainConfig.configitem.svr_edata;
			break;
		case 0:
			domain = domainConfig.configitem.svr_cmpub;
			break;
		case 1004:
			domain = domainConfig.configitem.svr_website;
			break;
		case 10:
			domain = domainConfig.configitem.svr_kstat;
			break;
		case 11:
			domain = domainConfig.configitem.svr_ksearch;
			break;
		case 15:
			domain = domainConfig.configitem.svr_update;
			break;
		case 12:
			domain = domainConfig.configitem.svr_kweather;
			break;
		case 13:
			domain = domainConfig.configitem.svr_kfeedback;
			break;
		case 14:
			domain = domainConfig.configitem.svr_kteam;
			break;
		case 1005:
			domain = domainConfig.configitem.reg_express;
			break;
		case 1006:
			domain = domainConfig.configitem.svr_authcheck;
			break;
		case 1007:
			domain = domainConfig.configitem.svr_ksubway;
			break;
		case 1008:
			domain = domainConfig.configitem.svr_klogo;
			break;
		case 1009:
			domain = domainConfig.configitem.svr_khygroup;
			break;
		case 1010:
			domain = domainConfig.configitem.svr_kloc;
			break;
		case 1011:
			domain = domainConfig.configitem.svr_kgo;
			break;
		case 1012:
			domain = domainConfig.configitem.svr_kpaypoi;
			break;
		case 17:
			domain = domainConfig.configitem.svr_kfriend;
			break;
		case 1013:
			domain = domainConfig.configitem.svr_kopenplatform;
			break;
		case 1014:
			domain = domainConfig.configitem.svr_kopenplatform_v2;
			break;
		case 18:
			// setDomainOnlineNavi1 overrides the configured value while it is non-empty.
			if(!TextUtils.isEmpty(domainOnlinavi1)){
				domain = domainOnlinavi1;
			}else{
				domain = domainConfig.configitem.svr_onlinenavi1;
			}
			break;
		case 19:
			domain = domainConfig.configitem.svr_bigdata;
			break;
		case 1016:
			domain = domainConfig.configitem.svr_rti1;
			break;
		case 20:
			domain = domainConfig.configitem.ronglian_connect_svr;
			break;
		case 21:
			domain = domainConfig.configitem.ronglian_lvs_svr;
			break;
		case 22:
			domain = domainConfig.configitem.ronglian_fileserver_svr;
			break;
		case 23:
			domain = domainConfig.configitem.svr_download;
			break;
		case 24:
			domain = domainConfig.configitem.svr_hd_download;
			break;
		case 1015:
			domain = domainConfig.configitem.qq_num;
			break;
		case 1001:
			domain = domainConfig.configitem.sms_num_cmcc;
			break;
		case 1003:
			domain = domainConfig.configitem.sms_num_cucc;
			break;
		case 1002:
			domain = domainConfig.configitem.sms_num_ctcc;
			break;
		}
		return domain;
	}
	
	public String getWebUrl(int type) {
		// Code 1 and any code not listed give an empty string.
		String url = "";
		switch (type) {
			case 0:
				url = webUrlConfig.configitem.url_kb2kbean;
				break;
			case 2:
				url = webUrlConfig.configitem.url_kbeanremark;
				break;
			case 3:
				url = webUrlConfig.configitem.url_kbeanhelp;
				break;
			case 4:
				url = webUrlConfig.configitem.url_kbrecharge;
				break;
			case 5:
				url = webUrlConfig.configitem.url_kbhelp;
				break;	
			case 6:
				url = webUrlConfig.configitem.url_paymonthly;
				break;
			case 7:
				url = webUrlConfig.configitem.url_teambuy;
				break;
			case 8:
				url = webUrlConfig.configitem.url_coupon;
				break;
			case 9:
				url = webUrlConfig.configitem.url_hotel;
				break;
			case 10:
				url = webUrlConfig.configitem.url_applist;
				break;
			case 11:
				url = webUrlConfig.configitem.url_getactivitycode;
				break;
			case 12:
				url = webUrlConfig.configitem.url_emailregister;
				break;
			case 13:
				url = webUrlConfig.configitem.url_pioneer;
				break;
			case 14:
				url = webUrlConfig.configitem.url_hud_buy;
				break;
			case 15:
				// Codes 15 and 16 read the privacy bean instead of webUrlConfig, so they give the
				// URLs last saved by setProtPrivacy or loaded from CldSetting.
				if(privacy != null){
					url = privacy.userurl;
				}
				break;
			case 16:
				if(privacy != null){
					url = privacy.privacyurl;
				}
				break;
		}
		return url;
	}
	
	public int getSvrSwitch(int type) {
		// 0 is returned for codes not handled in the active mode.
		int state = 0;
		
		// CC mode answers only codes 1 and 2, from the domain bean, since thirdPartConfig is null
		// there; getInstance() returns this same singleton.
		if(CldOlsEnv.getInstance().isCCMode()){
			switch (type) {
				case 1:
					state = getInstance().getDomainConfig().configitem.txsearchdata.open;
					break;
				case 2:
					state = getInstance().getDomainConfig().configitem.ronglianTalkback.open;
					break;
			}
			return state;
		}
		
		// Outside CC mode every switch comes from thirdPartConfig, and each case returns the open
		// value of its sub-item.
		switch (type) {
		case 1001:
			state = thirdPartConfig.configitem.baidusearch.open;
			break;
		case 1002:
			state = thirdPartConfig.configitem.baidulocate.open;
			break;
		case 1003:
			state = thirdPartConfig.configitem.shoulei.open;
			break;
		case 1004:
			state = thirdPartConfig.configitem.youmengtotal.open;
			break;
		case 1005:
			state = thirdPartConfig.configitem.youmengshare.open;
			break;
		case 1006:
			state = thirdPartConfig.configitem.onekeycall.open;
			break;
		case 1007:
			state = thirdPartConfig.configitem.pioneer.open;
			break;
		case 1008:
			state = thirdPartConfig.configitem.coupon.open;
			break;
		case 1009:
			state = thirdPartConfig.configitem.coupon.open;
			break;
		case 1010:
			state = thirdPartConfig.configitem.orderhotel.open;
			break;
		case 1011:
			state = thirdPartConfig.configitem.projectmode.open;
			break;
		case 1012:
			state = thirdPartConfig.configitem.hud.open;
			break;
		case 1013:
			state = thirdPartConfig.configitem.zxnj.open;
			break;
		case 1014:
			state = thirdPartConfig.configitem.drivingservice.open;
			break;
		case 1015:
			state = thirdPartConfig.configitem.carevalate.open;
			break;
		case 1016:
			state = thirdPartConfig.configitem.autoinsurance.open;
			break;	
		case 1017:
			state = thirdPartConfig.configitem.violation.open;
			break;	
		case 1018:
			state = thirdPartConfig.configitem.baidusearchdata.open;
			break;
		case 2:
			state = thirdPartConfig.configitem.ronglianTalkback.open;
			break;
		case 1019:
			state = thirdPartConfig.configitem.locswitch.open;
			break;
		case 1020:
			state = thirdPartConfig.configitem.hybackloc.open;
			break;
		case 1021:
			state = thirdPartConfig.configitem.netlocate.open;
			break;
		case 1022:
			state = thirdPartConfig.configitem.talkbackOpen.open;
			break;
		case 1:
			state = thirdPartConfig.configitem.txsearchdata.open;
			break;
		case 1023:
			state = thirdPartConfig.configitem.rti_modify.open;
			break;
		case 1024:
			state = thirdPartConfig.configitem.updlinf.open;
			break;

		}
		return state;
	}
	
	public int getSvrRate(int type) {
		// 30 is returned for any code not handled in the active mode, e.g. code 2 in CC mode.
		int rate = 30;
		
		// CC mode reads the rates from the domain bean because posReportConfig and kcCloundConfig
		// are not created there.
		if(CldOlsEnv.getInstance().isCCMode()){
			switch (type) {
				case 0:
					rate = domainConfig.configitem.record_rate;
					break;
				case 1:
					rate = domainConfig.configitem.up_rate;
					break;
				case 3:
					rate = domainConfig.configitem.team_record_rate;
					break;
				case 4:
					rate = domainConfig.configitem.team_up_rate;
					break;
			}			
			return rate;
		}
		
		switch (type) {
		case 0:
			rate = posReportConfig.configitem.record_rate;
			break;
		case 1:
			rate = posReportConfig.configitem.up_rate;
			break;
		case 3:
			rate = posReportConfig.configitem.team_record_rate;
			break;
		case 4:
			rate = posReportConfig.configitem.team_up_rate;
			break;
		// Code 2 is the only rate taken from kcCloundConfig.
		case 2:
			rate = kcCloundConfig.configitem.dest_sync_rate;
			break;		
		}
		return rate;
	}
	
	/**
	 * 用户协议是否更新新版本
	 * @return
	 */
	public boolean isTermOfServiceNew(){
		// Set true by setProtPrivacy when a newer user-agreement version arrives, and it stays
		// true until setPrivacyRead.
		return CldSetting.getBoolean(PRIVACY_USERNEWVERSION, false);
	}
	
	/**
	 * 隐私政策是否更新新版本
	 * @return
	 */
	public boolean isPrivacypolicyNew(){
		return CldSetting.getBoolean(PRIVACY_PRIVACYNEWVERSION, false);
	}
	
	/**
	 * 更新隐私政策和用户协议新版本的状态从未读到已读
	 */
	public void setPrivacyRead(){
		// Clears both flags together; nothing here marks only one of them as read.
		CldSetting.put(PRIVACY_PRIVACYNEWVERSION, false);
		CldSetting.put(PRIVACY_USERNEWVERSION, false);
	}
	
	/**
	 * 获取用户协议的版本
	 * @return
	 */
	public int getTermOfServiceVersion(){
		// Returns 0 in CC mode before any server data arrives; otherwise it returns the value from
		// CldSetting, or from the asset, or -1 as set up in the constructor.
		if(privacy == null){
			return 0;
		}
		return privacy.userver;
	}
	
	/**
	 * 获取隐私政策的版本
	 * @return
	 */
	public int getPrivacypolicyVersion(){
		if(privacy == null){
			return 0;
		}
		return privacy.privacyver;
	}

	/**
	 * http请求 获取隐私政策配置信息
	 */
	public CldKReturn getPrivacy(){
		// Identifies the app and build to the server by appid, cid and prover.
		Map<String, Object> parm = new HashMap<String, Object>();
		parm.put("appid", CldOlsEnv.getInstance().getAppid());
		parm.put("cid", CldOlsEnv.getInstance().getCid());
		parm.put("prover", CldOlsEnv.getInstance().getProver());
		// Only returns the response; nothing here parses it or calls setProtPrivacy.
		return CldOlsNetUtils.getGetParms(parm, getNaviSvrKConfig() + "ka/privacy/get_ver.php", "");
	}
	
	public void setProtPrivacy(ProtPrivacy privac){
		// A null argument changes nothing.
		if(privac != null){
			// Flags are raised only when a current bean exists to compare against; e.g. stored
			// privacy version 2 and server 3 sets the privacy flag, while 3 against 3 or a lower
			// server version leaves both flags as they were.
			if(privacy != null){
				if(privac.privacyver > privacy.privacyver){
					CldSetting.put(PRIVACY_PRIVACYNEWVERSION, true);
				}
				if(privac.userver > privacy.userver){
					CldSetting.put(PRIVACY_USERNEWVERSION, true);
				}
			}
			// The new bean replaces the old one even when its versions are older, and all four
			// fields are saved so the constructor restores them on the next start.
			privacy = privac;
			CldSetting.put(PRIVACY_PRIVACYURL, privac.privacyurl);
			CldSetting.put(PRIVACY_PRIVACYVER, privac.privacyver);
			
			CldSetting.put(PRIVACY_USERURL, privac.userurl);
			CldSetting.put(PRIVACY_USERVER, privac.userver);
		}
	}
	
}
