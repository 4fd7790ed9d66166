package com.norvitia.traffic.util;

public class JSONException extends Exception {

	public JSONException(String message) {
		super(message);
	}
}
