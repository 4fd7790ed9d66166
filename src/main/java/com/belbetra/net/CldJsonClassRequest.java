/*
 * Sends an HTTP request whose JSON reply becomes an instance of the given class through Gson, or
 * is delivered as the JSON text itself when no class is given. getBody gzips the UTF-8 body when
 * the zip flag is set, and getHeaders announces that; every request asks for gzip replies.
 * parseNetworkResponse unzips the reply with CldNetUtil.unZip, passes the response and unzipped
 * bytes to any listener registered on CldHttpClient, trims text outside the outermost braces and
 * parses the rest. Any exception while parsing is turned into a ParseError.
 */
package com.belbetra.net;

import com.belbetra.gson.Gson;
import com.belbetra.gson.JsonSyntaxException;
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

public class CldJsonClassRequest<T> extends JsonRequest<T> {
	/**
	 * Target type for Gson; null makes the JSON text itself the result.
	 */
	private final Class<T> mCls;
	private boolean mIsZip = false;
	/** Charset for request. */
	private static final String PROTOCOL_CHARSET = "utf-8";
	/**
	 * Kept here because getBody is overridden to encode and optionally compress this text itself.
	 */
	private final String mRequestBody;

	/**
	 * Creates a new request with the given method.
	 *
	 * @param method
	 *            the request {@link Method} to use
	 * @param url
	 *            URL to fetch the JSON at
	 * @param requestBody
	 *            A {@link String} to post with the request. Null is allowed and
	 *            indicates no parameters will be posted along with request.
	 * @param listener
	 *            Listener to receive the JSON response
	 * @param errorListener
	 *            Error listener, or null to ignore errors
	 */
	public CldJsonClassRequest(int method, String url, String requestBody,
			Class<T> cls, boolean isZip, Response.Listener<T> listener,
			Response.ErrorListener errorListener) {
		super(method, url, requestBody, listener, errorListener);
		mRequestBody = requestBody;
		mIsZip = isZip;
		mCls = cls;
		// Timeout 15000 ms, zero retries and backoff multiplier 1.0, so a slow server fails once
		// instead of being asked again.
		setRetryPolicy(new DefaultRetryPolicy(15000,
				0,
				1.0F));
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// A fresh map replaces the superclass headers; Content-Encoding is added only when getBody
		// compresses the body.
		HashMap<String, String> header = new HashMap<String, String>();
		if (mIsZip) {
			header.put("Content-Encoding", "gzip");
		}
		header.put("Accept-Encoding", "gzip");
		return header;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		T dataResult;
		byte[] data;
		try {
			data = CldNetUtil.unZip(response.data);
			CldResponse.ICldNetworkResponse listener = CldHttpClient
					.getReponseListener();
			if (listener != null) {
				listener.onNetworkResponse(response, data);
			}
			String jsonString = new String(data,
					HttpHeaderParser.parseCharset(response.headers));
			// Checks the first raw byte, not the decoded text. For a reply like cb({"a":1}); the
			// first { and last } give {"a":1}. An empty reply throws on data[0], and a reply
			// without braces throws in substring; both end as a ParseError below.
			if (data[0] != '{') {
				int n1 = jsonString.indexOf("{");
				int n2 = jsonString.lastIndexOf("}");
				jsonString = jsonString.substring(n1, n2 + 1);
			}
			if (mCls != null) {
				Gson gson = new Gson();
				try {
					dataResult = gson.fromJson(jsonString, mCls);
				} catch (JsonSyntaxException e) {
					CldLog.e("parse error! JsonSyntaxException, url: " + getUrl());
					return Response.error(new ParseError(e));
				}
			} else {
				// Unchecked cast: with a null class the caller should use T = String.
				dataResult = (T) jsonString;
			}
			return Response.success(dataResult,
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			CldLog.e("parse error! UnsupportedEncodingException, url: " + getUrl());
			return Response.error(new ParseError(e));
		}catch (Exception e) {
			CldLog.e("parse error! Exception url: " + getUrl());
			return Response.error(new ParseError(e));
		}
	}
	
	@Override
	public byte[] getBody() {
		try {
			byte[] b = (mRequestBody == null) ? null : mRequestBody
					.getBytes(PROTOCOL_CHARSET);
			// A null body stays null. If compression throws, the uncompressed bytes are sent.
			if (mIsZip && (b != null)) {
				byte[] zip;
				try {
					zip = CldNetUtil.zip(b);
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
		// The tag must be a String or null because of this cast. Requests with equal tags share
		// one cache key.
		return (String) getTag();
	}
}
