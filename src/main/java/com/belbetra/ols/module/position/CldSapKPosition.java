/*
 * Builds request descriptions for position queries. Each public method puts a URL, and sometimes a
 * JSON POST body, into a CldKReturn and makes no network call itself. The non-big-data requests
 * are signed with an MD5 of compact JSON text whose keys run in alphabetical order, followed by a
 * secret. initKeyCode uses a fixed secret. getPoiByArea and getPoiByRoute use the static keyCode,
 * so setKeyCode must run before them. The big-data requests put their fields in a buf_data map,
 * serialize it with CldSapParser.mapToJson and carry no signature.
 */
package com.belbetra.ols.module.position;

import android.text.TextUtils;

import com.belbetra.log.CldLog;
import com.belbetra.ols.env.base.CldOlsEnv;
import com.belbetra.ols.env.config.CldDalKConfig;
import com.belbetra.ols.tools.MD5Util;
import com.belbetra.olsbase.CldKReturn;
import com.belbetra.olsbase.CldPubFuction;
import com.belbetra.olsbase.CldSapParser;

import java.util.HashMap;
import java.util.Map;

public class CldSapKPosition {

	/**
	 * Decoded signing secret shared by every caller. It stays null until setKeyCode runs, and Java
	 * string concatenation would then append the text null to the signed JSON.
	 */
	private static String keyCode;
	private static final int APIVER = 1;
	private static final int RSFORMAT = 1;
	private static final int RSCHARSET = 1;

	/**
	 * 校验码
	 * @return
	 */
	public static CldKReturn initKeyCode() {
		// 参数
		String param = "";
		// The server compares against the same digest, so the keys stay in this fixed order with
		// no spaces.
		param += "{";
		// 版本号
		param += "\"apiver\":" + APIVER;
		// 结果集字符编码
		param += ",\"rscharset\":" + RSCHARSET;
		// 返回数据的格式
		param += ",\"rsformat\":" + RSFORMAT;
		// 应用来源
		param += ",\"src\":" + CldOlsEnv.getInstance().getApptype();
		param += "}";

		// The signature suffix depends on whether the environment is a test build; keyCode plays
		// no part in this request.
		if (CldOlsEnv.getInstance().isTestVersion()) {
			param += "YOUR_TEST_SIGN_KEY";
		} else {
			param += "YOUR_SIGN_KEY";
		}

		// The digest covers the JSON and the suffix together; only the digest appears in the URL,
		// never the suffix.
		String sign = MD5Util.MD5(param);
		// 请求连接
		StringBuilder url = new StringBuilder(
				CldDalKConfig.getNaviSvrPos());
		url.append("get_code.php?");
		url.append("apiver=");
		url.append(APIVER);
		url.append("&");
		url.append("rscharset=");
		url.append(RSCHARSET);
		url.append("&");
		url.append("rsformat=");
		url.append(RSFORMAT);
		url.append("&");
		url.append("src=");
		url.append(CldOlsEnv.getInstance().getApptype());
		url.append("&");
		url.append("sign=");
		url.append(sign);

		CldLog.i("ols", url.toString());
		CldKReturn ckReturn = new CldKReturn();
		// Only the URL is set, making this a plain GET address; the method does not change
		// keyCode.
		ckReturn.url = url.toString();

		return ckReturn;
	}
	
	

	/**
	 * 根据矩形范围获取查询区域的好友信息
	 * 
	 * @param minx
	 * @param miny
	 * @param maxx
	 * @param maxy
	 * @param zoom
	 * @param source
	 * @param duid
	 * @return
	 */
	public static CldKReturn getPoiByArea(long minx, long miny, long maxx, long maxy,
			int zoom, int source, long duid) {

		// 参数
		String param = "";

		// A zero duid means no device code, so the duid key is left out of the signed text instead
		// of being sent as 0. Apart from that, both branches build the same alphabetical key
		// order.
		if (duid == 0) {

			param += "{";
			// 版本号
			param += "\"apiver\":" + APIVER;
			// 搜索区域的右上角经度
			param += ",\"maxx\":" + maxx;
			// 搜索区域的右上角纬度
			param += ",\"maxy\":" + maxy;
			// 搜索区域的左下角经度
			param += ",\"minx\":" + minx;
			// 搜索区域的左下角纬度
			param += ",\"miny\":" + miny;
			// 结果集字符编码
			param += ",\"rscharset\":" + RSCHARSET;
			// 返回数据的格式
			param += ",\"rsformat\":" + RSFORMAT;
			// 获取搜索在原始数据来源
			param += ",\"source\":" + source;
			// 应用来源
			param += ",\"src\":" + CldOlsEnv.getInstance().getApptype();
			// 域当前显示的比例尺级别
			param += ",\"zoom\":" + zoom;
			param += "}";
			// Appending keyCode after the closing brace makes the secret part of the MD5 input
			// without placing it in the URL.
			param += keyCode;
		} else {

			param += "{";
			// 版本号
			param += "\"apiver\":" + APIVER;
			// 应用下发的唯一设备码
			param += ",\"duid\":" + duid;
			// 搜索区域的右上角经度
			param += ",\"maxx\":" + maxx;
			// 搜索区域的右上角纬度
			param += ",\"maxy\":" + maxy;
			// 搜索区域的左下角经度
			param += ",\"minx\":" + minx;
			// 搜索区域的左下角纬度
			param += ",\"miny\":" + miny;			
			// 结果集字符编码
			param += ",\"rscharset\":" + RSCHARSET;
			// 返回数据的格式
			param += ",\"rsformat\":" + RSFORMAT;
			// 获取搜索在原始数据来源
			param += ",\"source\":" + source;			
			// 应用来源
			param += ",\"src\":" + CldOlsEnv.getInstance().getApptype();
			// 域当前显示的比例尺级别
			param += ",\"zoom\":" + zoom;		
			param += "}";
			param += keyCode;

		}

		// The sign travels as a query value beside the plain parameters, so any change to a value
		// in the URL must be mirrored in param or the two digests will differ.
		String sign = MD5Util.MD5(param);

		// 请求连接
		StringBuilder url = new StringBuilder(
				CldDalKConfig.getNaviSvrPos());
		url.append("get_poi_by_area.php?");

		url.append("apiver=").append(APIVER); // 参数1
		url.append(CldPubFuction.isLongParmRequest("&duid=", duid)); // 参数2
		url.append("&maxx=").append(maxx); // 参数3
		url.append("&maxy=").append(maxy); // 参数4
		url.append("&minx=").append(minx); // 参数5
		url.append("&miny=").append(miny); // 参数6
		url.append("&rscharset=").append(RSCHARSET); // 参数7
		url.append("&rsformat=").append(RSFORMAT); // 参数8
		url.append("&source=").append(source); // 参数9
		url.append("&src=").append(CldOlsEnv.getInstance().getApptype()); // 参数10
		url.append("&sign=").append(sign); // sign
		url.append("&zoom=").append(zoom); // 参数11

		CldLog.i("ols", url.toString());

		CldKReturn ckReturn = new CldKReturn();
		ckReturn.url = url.toString();

		return ckReturn;
	}

	/**
	 * 根据路线坐标点获取沿途的好友
	 * 
	 * @param num 所需的好友个数
	 * @param uids 坐标点id组，之间用"-"隔开
	 * @param duid 应用下发的唯一设备码
	 * @return
	 */
	public static CldKReturn getPoiByRoute(int num, String uids, long duid){

		// p becomes the POST body. It holds the same fields as the signed text, with duid added
		// only when non-zero to match the branch below.
		Map<String, Object> p = new HashMap<String, Object>();
		
		p.put("apiver", APIVER);
		p.put("num", num);
		p.put("rscharset", RSCHARSET);
		p.put("rsformat", RSFORMAT);
		p.put("src", CldOlsEnv.getInstance().getApptype());
		
		if (duid != 0) {
			p.put("duid", duid);
		}
		p.put("uids", uids);
		
		// 参数
		String param = "";
		if (duid == 0) {

			param += "{";
			// 版本号
			param += "\"apiver\":" + APIVER;

			// 此次所需的好友个数
			param += ",\"num\":" + num;
			// 结果集字符编码
			param += ",\"rscharset\":" + RSCHARSET;
			// 返回数据的格式
			param += ",\"rsformat\":" + RSFORMAT;
			// 应用来源
			param += ",\"src\":" + CldOlsEnv.getInstance().getApptype();
			// 好友
			param += ",\"uids\":\"" + uids + "\"";
			// uids is quoted as a JSON string here, so for example 5-9 is signed as "5-9".
			param += "}";
			param += keyCode;
		} else {
			param += "{";
			// 版本号
			param += "\"apiver\":" + APIVER;
			// 端ID
			param += ",\"duid\":" + duid;
			// 此次所需的好友个数
			param += ",\"num\":" + num;
			// 结果集字符编码
			param += ",\"rscharset\":" + RSCHARSET;
			// 返回数据的格式
			param += ",\"rsformat\":" + RSFORMAT;
			// 应用来源
			param += ",\"src\":" + CldOlsEnv.getInstance().getApptype();
			// 好友
			param += ",\"uids\":\"" + uids + "\"";
			param += "}";
			param += keyCode;
		}
		// The digest covers param only; sign goes into p afterwards, so it is not part of its own
		// input.
		String sign = MD5Util.MD5(param);
		
		StringBuilder url = new StringBuilder(
				CldDalKConfig.getNaviSvrPos());
		// No query string is added, because the parameters travel in jsonPost as the body.
		url.append("get_kfriends_by_route.php");
		CldLog.i("ols", url.toString());
		p.put("sign", sign);
		String jsonPost = CldSapParser.mapToJson(p);
		CldLog.d("ols", jsonPost);
		
		CldKReturn ckReturn = new CldKReturn();
		ckReturn.url = url.toString();
		ckReturn.jsonPost = jsonPost;

		return ckReturn;
	}
	
	
	/**
	 * Stores the form returned by CldPubFuction.decodeKey, which is what getPoiByArea and
	 * getPoiByRoute append when signing.
	 */
	public static void setKeyCode(String keyCode) {

		CldSapKPosition.keyCode = CldPubFuction.decodeKey(keyCode);
	}

	/**
	 * 获取大数据区域孪生人.
	 * 
	 * @param minx
	 * @param miny
	 * @param maxx
	 * @param maxy
	 * @param zoom
	 * @param source
	 * @param duid
	 * @return
	 */
	public static CldKReturn getBigDataPoiByArea(long minx, long miny, long maxx, long maxy, int zoom, int source,
			long duid) {
		// These fields are nested under buf_data below. zoomlv is sent as 19 minus zoom, so zoom 3
		// becomes 16. Unlike in the signed requests, duid is sent even when it is zero.
		Map<String, Object> bufData = new HashMap<String, Object>();
		//域当前左下角坐标（经度）
		bufData.put("minx", minx);
		//域当前左下角坐标（纬度）
		bufData.put("miny", miny);
		//域当前右上角坐标（经度）
		bufData.put("maxx", maxx);
		//域当前右上角坐标（纬度）
		bufData.put("maxy", maxy);
		//域当前显示的比例尺级别
		bufData.put("zoomlv", 19 - zoom);
		//应用下发的唯一设备码
		bufData.put("duid", duid);
		//标识
		bufData.put("flag", 1);
		// src is a one-element int array whose only element is 0.
		bufData.put("src", new int[1]);
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("buf_data", bufData);

		StringBuilder url = new StringBuilder(CldDalKConfig.getNaviSvrBigData());
		url.append("kld.pos.VacRegionReq?");
		// The whole mapToJson output goes into the obj query value, and the request carries no
		// sign.
		url.append("obj=").append(CldSapParser.mapToJson(params));

		CldLog.i("ols", url.toString());
		CldKReturn ckReturn = new CldKReturn();
		ckReturn.url = url.toString();
		return ckReturn;
	}
	/**
	 * 获取大数据路线沿途孪生人.
	 * 
	 * @param num
	 * @param uids 坐标点id组，之间用"-"隔开
	 * @param duid
	 * @return
	 */
	public static CldKReturn getBigDataPoiByRoute(int num, String uids, long duid) {
		Map<String, Object> bufData = new HashMap<String, Object>();
		// A null or empty uids leaves the uid key out of bufData.
		if(!TextUtils.isEmpty(uids)){
			// For example, 12-34 splits into 12 and 34 and becomes the int array [12, 34]. A part
			// that is not a decimal int, including the empty part from 12--34, makes
			// Integer.parseInt throw NumberFormatException out of this method.
			String[] ids = uids.split("-");
			int len = ids.length;
			int[] data2= new int[len];
			for(int i=0;i<ids.length;i++) {
				data2[i] = Integer.parseInt(ids[i]);
			}
			bufData.put("uid", data2);
		}
		bufData.put("duid", duid);
		bufData.put("getall", 0);
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("buf_data", bufData);

		StringBuilder url = new StringBuilder(CldDalKConfig.getNaviSvrBigData());
		url.append("kld.pos.RoadKFriendReq");

		CldLog.i("ols", url.toString());
		CldKReturn ckReturn = new CldKReturn();
		ckReturn.url = url.toString();
		// Unlike getBigDataPoiByArea, the obj JSON is carried in the request body instead of the
		// URL.
		ckReturn.jsonPost = "obj=" + CldSapParser.mapToJson(params);
		return ckReturn;
	}
}
