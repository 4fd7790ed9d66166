/*
 * Contract for a pluggable network-positioning source: initialise it with a context and listener,
 * start and stop it, and query its validity and current city and province.
 */
package com.belbetra.location.inner;

import android.content.Context;

import com.belbetra.location.ICldLocationChangeListener;

/**
 * 外部网络定位(如第三方定位SDK)的接口
 */
public interface ICldLocationNetwork {

	public void init(Context context, ICldLocationChangeListener listener);

	public void start();

	public void stop();

	public boolean isValid();

	public String getCity();

	public String getProvince();
}
