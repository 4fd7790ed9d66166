package com.belbetra.olsbase;

import android.text.TextUtils;

import com.belbetra.gson.Gson;
import com.belbetra.gson.GsonBuilder;
import com.belbetra.log.CldLog;
import com.belbetra.olsbase.parse.ProtBase;
import com.belbetra.olsbase.parse.ProtBaseSpec;

import java.util.Map;
import java.util.TreeMap;

/**
 * Json reading and writing for the online services, and copying of the reply head into a
 * CldKReturn.
 */
public class CldSapParser {

	/** 返回内容为空或无法解析 */
	public static final int ERR_PARSE = 10004;

	/**
	 * Parses json into cls and copies the reply head into ckr. An empty or unreadable text gives
	 * null and ERR_PARSE.
	 */
	public static <T> T parseJson(String json, Class<T> cls, CldKReturn ckr) {
		T obj = null;
		if (!TextUtils.isEmpty(json)) {
			try {
				obj = new Gson().fromJson(json, cls);
			} catch (Exception e) {
				CldLog.e("ols", "parse error: " + e.getMessage());
			}
		}
		parseObject(obj, cls, ckr);
		return obj;
	}

	/**
	 * Copies the result code and message of a parsed reply into ckr: errcode/errmsg, or
	 * errorcode/errormsg; a reply without either counts as success. A null reply sets ERR_PARSE.
	 */
	public static void parseObject(Object obj, Class<?> cls, CldKReturn ckr) {
		if (ckr == null) {
			return;
		}
		if (obj == null) {
			ckr.errCode = ERR_PARSE;
			ckr.errMsg = "parse error";
		} else if (obj instanceof ProtBase) {
			ckr.errCode = ((ProtBase) obj).errcode;
			ckr.errMsg = ((ProtBase) obj).errmsg;
		} else if (obj instanceof ProtBaseSpec) {
			ckr.errCode = ((ProtBaseSpec) obj).errorcode;
			ckr.errMsg = ((ProtBaseSpec) obj).errormsg;
		} else {
			Object code = field(obj, "errcode", "errorcode");
			Object msg = field(obj, "errmsg", "errormsg");
			ckr.errCode = code instanceof Integer ? (Integer) code : 0;
			ckr.errMsg = msg instanceof String ? (String) msg : "";
		}
	}

	private static Object field(Object obj, String name, String altName) {
		for (String n : new String[] { name, altName }) {
			try {
				return obj.getClass().getField(n).get(obj);
			} catch (Exception e) {
				// not there
			}
		}
		return null;
	}

	public static String objectToJson(Object obj) {
		return newGson().toJson(obj);
	}

	/**
	 * Keys are written in alphabetical order, the order the signed text uses.
	 */
	public static String mapToJson(Map<String, ? extends Object> map) {
		return newGson().toJson(new TreeMap<String, Object>(map));
	}

	private static Gson newGson() {
		return new GsonBuilder().disableHtmlEscaping().create();
	}

	public static void putIntToMap(Map<String, Object> map, String key, int value) {
		map.put(key, value);
	}

	public static void putLongToMap(Map<String, Object> map, String key, long value) {
		map.put(key, value);
	}

	/** A null value is left out. */
	public static void putStringToMap(Map<String, Object> map, String key, String value) {
		if (value != null) {
			map.put(key, value);
		}
	}
}
