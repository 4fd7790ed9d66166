package com.belbetra.net;

import com.belbetra.log.CldLog;
import com.belbetra.net.volley.AuthFailureError;
import com.belbetra.net.volley.DefaultRetryPolicy;
import com.belbetra.net.volley.NetworkResponse;
import com.belbetra.net.volley.ParseError;
import com.belbetra.net.volley.Response;
import com.belbetra.net.volley.VolleyLog;
import com.belbetra.net.volley.toolbox.HttpHeaderParser;
import com.belbetra.net.volley.toolbox.JsonRequest;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request that optionally gzips its body and parses the whole reply as a single JSONObject.
 */
public class CldJsonRequest extends JsonRequest<JSONObject> {

	private boolean mIsZip = false;
	private final String mRequestBody;
	/** Charset for request. */
	private static final String PROTOCOL_CHARSET = "utf-8";

	/**
	 * Creates a new request with the given method.
	 *
	 * @param method the request {@link Method} to use
	 * @param url URL to fetch the JSON at
	 * @param requestBody A {@link String} to post with the request. Null is allowed and
	 *   indicates no parameters will be posted along with request.
	 * @param listener Listener to receive the JSON response
	 * @param errorListener Error listener, or null to ignore errors
	 */
	public CldJsonRequest(int method, String url, String requestBody, boolean isZip,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(method, url, requestBody, listener,
				errorListener);
		mRequestBody = requestBody;
		mIsZip = isZip;
		// 15000 ms timeout, no retries and no backoff growth.
		setRetryPolicy(new DefaultRetryPolicy(15000,
				0,
				1.0F));
	}

	/**
	 * Creates a new request with the given method.
	 * 
	 * @param method
	 *            the request {@link Method} to use
	 * @param url
	 *            URL to fetch the JSON at
	 * @param jsonRequest
	 *            A {@link JSONObject} to post with the request. Null is allowed
	 *            and indicates no parameters will be posted along with request.
	 * @param listener
	 *            Listener to receive the JSON response
	 * @param errorListener
	 *            Error listener, or null to ignore errors
	 */
	public CldJsonRequest(int method, String url, JSONObject jsonRequest,
			boolean isZip, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		// A null JSONObject becomes a null body, so getBody returns null and nothing is posted.
		this(method, url, (jsonRequest == null) ? null : jsonRequest.toString(),
				isZip, listener, errorListener);
	}

	/** Uses GET (0) without a body and POST (1) with one. */
	public CldJsonRequest(String url, JSONObject jsonRequest, boolean isZip,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		this(jsonRequest == null ? 0 : 1, url, jsonRequest,
				isZip, listener, errorListener);
	}
	
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		HashMap<String, String> header = new HashMap<String, String>();
		if (mIsZip) {
			header.put("Content-Encoding", "gzip");
		}
		header.put("Accept-Encoding", "gzip");
		return header;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		byte[] data;
		try {
			// Non-gzip data comes back unchanged, so uncompressed replies are accepted too.
			data = CldNetUtil.unZip(response.data);
			CldResponse.ICldNetworkResponse listener = CldHttpClient
					.getReponseListener();
			// The global listener gets the raw response and the decoded bytes before parsing, even
			// when parsing then fails.
			if (listener != null) {
				listener.onNetworkResponse(response, data);
			}
			String jsonString = new String(data,
					HttpHeaderParser.parseCharset(response.headers));
			// No leading text is stripped here, so the body must be exactly one JSON object. Empty
			// or non-object text ends as a ParseError.
			return Response.success(new JSONObject(jsonString),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException je) {
			return Response.error(new ParseError(je));
		} catch (Exception e) {
			return Response.error(new ParseError(e));
		}

	}
	
	@Override
	public byte[] getBody() {
		try {
			// A null body stays null and is never compressed.
			byte[] b = (mRequestBody == null) ? null : mRequestBody
					.getBytes(PROTOCOL_CHARSET);
			if (mIsZip && (b != null)) {
				byte[] zip;
				try {
					zip = CldNetUtil.zip(b);
					// Example: a 2,000-byte UTF-8 body is logged with its compressed size beside
					// it.
					CldLog.d("post param size:" + b.length + ",zip size:" + zip.length);
					return zip;
				} catch (IOException e) {
					//not happen
					e.printStackTrace();
					return b;
				}
			} else {
				return b;
			}
		} catch (UnsupportedEncodingException uee) {
			VolleyLog.wtf(
					"Unsupported Encoding while trying to get the bytes of %s using %s",
					mRequestBody, PROTOCOL_CHARSET);
			return null;
		}
	}
	
	@Override
	public String getCacheKey() {
		// The tag must be a String or null, or this cast throws.
		return (String) getTag();
	}
}
