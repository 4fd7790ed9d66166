/*
 * Adds the byte size of each network reply's body to the traffic count for the current network
 * type.
 */
package com.belbetra.ols.tools;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.net.CldNetUtil;
import com.belbetra.net.CldResponse;
import com.belbetra.net.volley.NetworkResponse;

/** Counts the bytes of every reply into the network flow. */
public class CldNetResponeListener implements CldResponse.ICldNetworkResponse {

	@Override
	public void onNetworkResponse(NetworkResponse response, byte[] data) {
		// Skips replies that have no body. The length counted comes from response.data, not from
		// the data argument.
		if (response != null && response.data != null) {
			CldNetUtil.updateFlow(CldPhoneNet.getNetworkType(), 0, response.data.length);
		}
	}
}
