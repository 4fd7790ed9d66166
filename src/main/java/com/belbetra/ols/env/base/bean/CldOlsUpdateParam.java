package com.belbetra.ols.env.base.bean;

/** Versions known once the engine has loaded its data. */
public class CldOlsUpdateParam {
	public String appver = "";
	public String mapver = "";
}
