package com.belbetra.ols.tools.model;

/**
 * A module of the online services: init runs when the services start, initOnlineData once the
 * online parameters (keys, config) are being set up.
 */
public abstract class CldOlsInitMod {

	public abstract int init(Object initParam);

	public abstract void initOnlineData(Object onlineData);
}
