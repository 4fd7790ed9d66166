package com.belbetra.olsbase.parse;

/**
 * Reply of a get-key request: code is the module's signing key.
 */
public class ProtKeyCode extends ProtBase {
	public String code = "";
}
