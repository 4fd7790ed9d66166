// Stands in for the old Sina Weibo SDK 1.x's Utility (com.weibo.net).
package com.weibo.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Utility {
	/** "key=value" pairs joined by '&', each part URL-encoded. */
	public static String encodeUrl(WeiboParameters params) {
		StringBuilder sb = new StringBuilder();
		try {
			for (int i = 0; i < params.mKeys.size(); i++) {
				if (i > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(params.mKeys.get(i), "UTF-8")).append('=')
						.append(URLEncoder.encode(params.mValues.get(i), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	/** No request is ever sent, so the header is not kept. */
	public static void setAuthorization(Oauth2AccessTokenHeader header) {
	}
}
