package com.belbetra.file;

import android.text.TextUtils;

import com.belbetra.base.CldBase;
import com.belbetra.setting.CldSetting;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads an ini file: "[section]" lines followed by "key=value" lines; lines starting with ';'
 * or '#' are comments. The static getters read the section "config" of config.ini in the
 * resource path of {@link CldBase}, where test builds keep their overrides.
 */
public class CldIniFile {

	private static final String CONFIG_FILE = "config.ini";
	private static final String CONFIG_SECTION = "config";

	private final Map<String, Map<String, String>> mSections = new HashMap<String, Map<String, String>>();

	/** A missing or unreadable file gives an empty ini, so every getter returns its default. */
	public CldIniFile(String path) {
		if (!CldFile.isExist(path))
			return;
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			load(in);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(in);
		}
	}

	public CldIniFile(InputStream in) throws IOException {
		load(in);
	}

	private void load(InputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		Map<String, String> section = null;
		String line;
		while ((line = reader.readLine()) != null) {
			line = line.trim();
			if (line.length() == 0 || line.startsWith(";") || line.startsWith("#"))
				continue;
			if (line.startsWith("[") && line.endsWith("]")) {
				String name = line.substring(1, line.length() - 1).trim();
				section = mSections.get(name);
				if (section == null) {
					section = new HashMap<String, String>();
					mSections.put(name, section);
				}
			} else if (section != null && line.indexOf('=') > 0) {
				int pos = line.indexOf('=');
				section.put(line.substring(0, pos).trim(), line.substring(pos + 1).trim());
			}
		}
	}

	private static void close(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	private String get(String section, String key) {
		Map<String, String> values = mSections.get(section);
		return values == null ? null : values.get(key);
	}

	/** The value as a String, or defValue when the key is missing. */
	public Object getValue(String section, String key, Object defValue) {
		String value = get(section, key);
		return value == null ? defValue : value;
	}

	public long getKey(String section, String key, long defValue) {
		return getKey(section, key, defValue, 10);
	}

	/** The value as a number in the radix, or defValue when it is missing or not a number. */
	public long getKey(String section, String key, long defValue, int radix) {
		String value = get(section, key);
		if (TextUtils.isEmpty(value))
			return defValue;
		try {
			return Long.parseLong(value, radix);
		} catch (NumberFormatException e) {
			return defValue;
		}
	}

	private static CldIniFile config() {
		return new CldIniFile(CldBase.getAppPath() + "/" + CONFIG_FILE);
	}

	public static long getValue(String key, long defValue) {
		return config().getKey(CONFIG_SECTION, key, defValue);
	}

	public static String getValue(String key, String defValue) {
		return (String) config().getValue(CONFIG_SECTION, key, defValue);
	}

	/** Takes the period of the cloud sync (seconds, key "cloudtime") from config.ini when set. */
	public static void setCloudTime() {
		long secs = getValue("cloudtime", 0L);
		if (secs > 0) {
			CldSetting.put("mCloudDestDuration", secs);
		}
	}
}
