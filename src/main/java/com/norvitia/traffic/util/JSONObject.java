package com.norvitia.traffic.util;

public class JSONObject {
	private final org.json.JSONObject mObject = new org.json.JSONObject();

	public JSONObject put(String key, Object value) throws JSONException {
		try {
			mObject.put(key, value);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
		return this;
	}

	@Override
	public String toString() {
		return mObject.toString();
	}
}
