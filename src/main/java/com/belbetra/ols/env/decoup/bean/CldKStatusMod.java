package com.belbetra.ols.env.decoup.bean;

/** A module that follows the K account's login state. */
public abstract class CldKStatusMod {

	public abstract void onLoginSuccess();

	public abstract void onLoginOut();
}
