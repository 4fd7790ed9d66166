/*
 * Holds the links and version numbers of the privacy and user agreements, defaulting to empty
 * strings and zero.
 */
package com.belbetra.ols.env.config.parse;

import com.belbetra.olsbase.parse.ProtBase;

public class ProtPrivacy extends ProtBase {
	/**隐私协议的链接*/
	public String privacyurl = "";
	/**用户协议的链接*/
	public String userurl = "";
	/**隐私协议的版本号*/
	public int privacyver = 0;
	/**用户协议版本号*/
	public int userver = 0;
}
