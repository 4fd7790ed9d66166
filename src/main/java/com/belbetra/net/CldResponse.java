package com.belbetra.net;

import com.belbetra.net.volley.NetworkResponse;
import com.belbetra.net.volley.VolleyError;

/** Callbacks of the requests made by {@link CldHttpClient}. */
public class CldResponse {

	/** Result of one request. onGetReqKey gives its tag, with which it can be cancelled. */
	public interface ICldResponse<T> {
		public void onResponse(T response);

		public void onErrorResponse(VolleyError error);

		public void onGetReqKey(String key);
	}

	/** Turns the raw (unzipped) response into the result, on the network thread. */
	public interface ICldPreHandle<T> {
		public T parseNetworkResponse(NetworkResponse response);

		public void parseNetworkError(VolleyError error);
	}

	/** Sees every raw response, with its unzipped data. */
	public interface ICldNetworkResponse {
		public void onNetworkResponse(NetworkResponse response, byte[] data);
	}

	/** Counts the traffic of each request. */
	public interface ICldNetworkFlow {
		public void onResponse(long sendBytes, long recvBytes, long times, String path);
	}
}
