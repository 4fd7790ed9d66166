package com.belbetra.ols.env.base.bean;

/** Parameters for a part that needs the online configuration without starting the services. */
public class CldOlsServiceParam {
	public boolean isTestVer = false;
	public String appPath = "";
}
