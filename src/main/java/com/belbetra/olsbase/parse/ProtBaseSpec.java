package com.belbetra.olsbase.parse;

/**
 * Reply head of the services that name their result errorcode/errormsg.
 */
public class ProtBaseSpec {
	public int errorcode = -1;
	public String errormsg = "";
}
