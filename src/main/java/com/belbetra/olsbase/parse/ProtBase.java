package com.belbetra.olsbase.parse;

/**
 * Common head of a server reply: errcode 0 is success.
 */
public class ProtBase {
	public int errcode = -1;
	public String errmsg = "";

	public int getErrcode() {
		return errcode;
	}

	public String getErrmsg() {
		return errmsg;
	}
}
