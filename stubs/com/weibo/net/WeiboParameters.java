// Stands in for the old Sina Weibo SDK 1.x's WeiboParameters (com.weibo.net): request parameters in
// the order they were added.
package com.weibo.net;

import java.util.ArrayList;
import java.util.List;

public class WeiboParameters {
	final List<String> mKeys = new ArrayList<String>();
	final List<String> mValues = new ArrayList<String>();

	public void add(String key, String value) {
		mKeys.add(key);
		mValues.add(value);
	}
}
