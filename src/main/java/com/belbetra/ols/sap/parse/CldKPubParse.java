/*
 * Holds reply classes whose public fields mirror server reply fields for activities, logo, K-bean
 * count, limit data, upgrade info, weather and air quality. Several classes carry a protParse
 * method that copies their fields into a bean the caller passes in. For activities,
 * ProtActivityList.protParse builds CldWebActivity objects carrying their entry list. CldActConfig
 * later reads such an object back into a page-to-title lookup.
 */
package com.belbetra.ols.sap.parse;

import android.text.TextUtils;
import android.util.Base64;

import com.belbetra.log.CldLog;
import com.belbetra.ols.base.CldOlsEnv;
import com.belbetra.ols.bll.CldBllKLogo;
import com.belbetra.ols.sap.bean.CldSapKPubParm;
import com.belbetra.ols.sap.bean.CldSapKUpdateParm;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 公共接口-产品升级模块
 */
public class CldKPubParse {

    /**
     * 活动入口标题配置
     */
    public static class CldActConfig {

        private CldBllKLogo.CldWebActivity act;
        /**
         * Maps each entry's page number, as a decimal string, to its title.
         */
        private Map<String, String> configMap;

        /**
         * parseData is called before the entry list is read, so the list is read after that call
         * fills it. When there are no entries the map stays empty, and later lookups fall back to
         * the activity title. If two entries share a page, the later one overwrites the earlier
         * one.
         */
        public CldActConfig(CldBllKLogo.CldWebActivity act) {
            this.act = act;
            if (act != null) {
                act.parseData();
            }
            configMap = new HashMap<String, String>();
            if (act == null || act.getLstOfEnter() == null || act.getLstOfEnter().size() <= 0) {
                CldLog.e("ols_act", "Act enter is null!");
                return;
            }
            for (int i = 0; i < act.getLstOfEnter().size(); i++) {
                if (act.getLstOfEnter().get(i) == null) {
                    CldLog.e("ols_act", "Act enter" + i + " is null!");
                    continue;
                }
                ProtActivityList.ProtData.ProtEnter enter =
                        act.getLstOfEnter().get(i);
                // 入口无标题时使用活动标题
                if (TextUtils.isEmpty(enter.title)) {
                    // For example, an entry {page 3, empty title} in an activity titled "A" maps
                    // "3" to "A".
                    configMap.put(String.valueOf(enter.page), act.getTitle());
                } else {
                    configMap.put(String.valueOf(enter.page), enter.title);
                }
            }
        }

        /**
         * Lookup order is the page's own title, then the activity title, then null. It returns
         * null at once when the constructor got a null activity. For example, page 5 with no entry
         * in an activity titled "A" returns "A".
         */
        public String getEnterTitle(int page) {
            if (act == null || configMap == null) {
                return null;
            }
            String title = configMap.get(String.valueOf(page));
            if (TextUtils.isEmpty(title)) {
                if (!TextUtils.isEmpty(act.getTitle())) {
                    title = act.getTitle();
                } else {
                    CldLog.e("ols_act", page + "is null and parent is null!");
                    title = null;
                }
            }
            return title;
        }
    }

    /** 获取K豆 */
    public static class ProtKbean extends CldKBaseParse.ProtBase {

        public int kbeans;

    }

    /**
     * 网络连接LOGO解析
     *
     */
    public static class ProtLogo extends CldKBaseParse.ProtBase{

        public ProtData data;

        public static class ProtData{

	        public String rooturl;
	        public String logo_url;
	        public List<String> tips_url;
	        public long logo_timeout;
	        public long logo_prover;
	        public long tips_timeout;
	        public long tips_prover;
        }

    }
    /**
     * 电子眼超速、闯红灯、大车限行数据拉取
     */
    public static class ProtLimitInfo {

        /**
         * This class does not extend ProtBase, so it carries its own errorcode field.
         */
        public int errorcode;
        public List<ProtData> data;

        /**
         * This is a non-static inner class, so each instance is tied to an enclosing
         * ProtLimitInfo.
         */
        public class ProtData {

            public int districtid;
            public int cellid;
            public String limitinfo;
            public int linkid;
            public long x;
            public long y;

            /**
             * This does nothing for a null bean. Otherwise it copies the fields as they are,
             * except limitinfo, which is decoded first.
             */
            public void protparse(CldSapKPubParm.CldLimitInfo bean) {
                if (bean == null) {
                    return;
                }
                bean.setDistrictid(districtid);
                bean.setCellid(cellid);

                bean.setLimitinfo(decryptBASE64(limitinfo));

                bean.setLinkid(linkid);
                bean.setX(x);
                bean.setY(y);
            }

            /** Base64解码后按字节对交换顺序，以UTF-16拼接成字符串 */
            private String decryptBASE64(String key) {

                String dstString = "";
                // Flag 0 is Base64.DEFAULT. The result stays empty when the decoded buffer is
                // empty or has an odd length.
                byte[] dstbuf = Base64.decode(key, 0);

                if (dstbuf != null && dstbuf.length > 0 && (dstbuf.length % 2) == 0) {

                    int i = 0;

                    // Each pass consumes one two-byte pair. With the even length checked above,
                    // every byte is covered.
                    while (i < dstbuf.length && (i + 1) < dstbuf.length) {

                        byte[] tempByteBuf = new byte[2];
                        {

                            // The two bytes are swapped because Java's "UTF-16" decoder without a
                            // byte-order mark reads big-endian. For example, the pair 0x41 0x00
                            // becomes 0x00 0x41, which decodes to "A".
                            tempByteBuf[0] = dstbuf[i + 1];
                            tempByteBuf[1] = dstbuf[i];
                        }

                        try {

                            // Each pair is decoded on its own and appended, so the output has one
                            // char per pair.
                            dstString += (new String(tempByteBuf, "UTF-16"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        i += 2;
                    }

                }
                return dstString;
            }
        }

    }
    /**
     * 活动列表解析
     *
     */
    public static class ProtActivityList extends CldKBaseParse.ProtBase{

        public List<ProtData> data;

        /**
         * This returns without change when lst is null or data is empty, and skips null entries.
         * Each activity is stamped with the prover current in CldOlsEnv at parse time, not a value
         * from the reply.
         */
        public void protParse(List<CldBllKLogo.CldWebActivity> lst) {

            if(lst==null || data==null || data.size()<=0)
            	return;

	        for(int i=0;i<data.size();i++){

	        	if(data.get(i)==null)continue;

	            CldBllKLogo.CldWebActivity temp = new CldBllKLogo.CldWebActivity();
	            temp.setDesc(data.get(i).desc);
	            temp.setTitle(data.get(i).title);
	            temp.setKeyword(data.get(i).keyword);
	            temp.setUrl(data.get(i).url);
	            temp.setStarttime(data.get(i).start);
	            temp.setEndtime(data.get(i).end);
	            temp.setProver(CldOlsEnv.getInstance().getProver());
	            temp.setImgUrl(data.get(i).imgurl);

	            // The enter list object from the reply is handed to the activity as it is.
	            // CldActConfig later reads it back through getLstOfEnter.
	            temp.setLstOfEnter(data.get(i).enter);

	            Gson gson = new Gson();
	            // The JSON is built before setStrJson runs, so the stored text is a snapshot taken
	            // before strJson itself is filled.
	            String strJson = gson.toJson(temp);
	            temp.setStrJson(strJson);
	            lst.add(temp);
	        }
        }

        public static class ProtData {

            public long end;
            public long start;

            public String imgurl;
            public String title;
            public String keyword;
            public String desc;
            public String url;

            public List<ProtEnter> enter;

            public static class ProtEnter {
            	public String title;
            	public int page;
            }

        }

    }

    /**
     * 升级信息协议解析类
     */
    public static class ProtUpgradeInfo extends CldKBaseParse.ProtBase {

        public ProtUpgrade upgrade;

        /**
         * Nothing is copied unless upgrade and both version objects are present, so cui is either
         * untouched or filled from both versions. cui must be non-null in the second case.
         */
        public void protParse(CldSapKUpdateParm.CldUpgradeInfo cui) {

            if (upgrade == null || upgrade.cur_version == null
                    || upgrade.upgrade_version == null) {
                return;
            }

            cui.setCurVersionNum(upgrade.cur_version.version);
            cui.setCurVersionExpiredtime(upgrade.cur_version.expiredtime);

            cui.setUpgradeVersionNum(upgrade.upgrade_version.version);
            cui.setUpgradeVersionPublishtime(upgrade.upgrade_version.publishtime);
            cui.setFilesize(upgrade.upgrade_version.filesize);
            // The server's upgradeflag is the value stored as the upgrade flag.
            cui.setUpgradeFlag(upgrade.upgrade_version.upgradeflag);
            cui.setUpgradeVersionExpiredtime(upgrade.upgrade_version.expiredtime);

            cui.setDownloadtype(upgrade.upgrade_version.downloadtype);
            cui.setZipflag(upgrade.upgrade_version.zipflag);
            cui.setFilepath(upgrade.upgrade_version.filepath);
            cui.setMark(upgrade.upgrade_version.mark);

        }

        public static class ProtUpgrade {
        	
            public ProtCurVersion cur_version;
            public ProtUpgradeVersion upgrade_version;

        }

        public static class ProtCurVersion {

            public int version;
            public long expiredtime;

        }

        public static class ProtUpgradeVersion {
        	
            public int version;
            public long publishtime;
            public long filesize;
            public int upgradeflag;
            public long expiredtime;
            public int downloadtype;
            public int zipflag;
            public String filepath;
            public String mark;

        }

    }

    /**
     * This does not extend ProtBase and declares its own errorcode and errormsg.
     */
    public static class ProtShareItem{

        public int errorcode;
        public String errormsg;
    }

    /**
     * 实况天气的解析协议
     */
    public static class ProtWeatherObserve extends CldKBaseParse.ProtBase{
    	
        /**
         * resultsize is kept as the reply sends it. Nothing here compares it with the size of
         * resultlist.
         */
        public int resultsize;
        public List<ProtWeatherDeatail> resultlist;
        public static class ProtWeatherDeatail{
        	
	        public String wind_direction;  // 风向	
	        public String rh;     // 湿度
	        public String wind_force; // 风力
	        public String weather_code;  // 天气现象码
	        public String weather_phenomena; // 天气现象
	        public String publish_time; // 天气实况发布时间
	        public int temperature; // 气温
	        public int regioncode; //  城镇编码
	        public String regionname; //  城镇名称
        }
    }
    
    /**
     * 空气质量的解析协议
     */
    public static class ProtWeatherCapacity extends CldKBaseParse.ProtBase{

        public int resultsize;
        public List<ProtWeatherCapacityDeatail> resultlist;
        public static class ProtWeatherCapacityDeatail{
        	
            public String updatetime;  		// 更新时间	
            public double aqi;     			// AQI
            public double realtimelevel; 	// 实时空气质量等级
            public String levelno;  		// 空气质量等级数字表示
            public double pm25; 			// PM2.5
            public double pm10; 			// PM10
            public double no2; 				// NO2
            public double so2; 				// SO2
            public double co; 				// CO
            public double o31h; 			// O31h
            public double o38h; 			// O38h
            public String mainpollution; 	//主要污染物
            public int regioncode; 			//城镇编码
            public String flushtime; 		//更新时间
            public double avgaqi;     		// AQI
            public String regionname; 		//城市名称
        }
    }
    
}
