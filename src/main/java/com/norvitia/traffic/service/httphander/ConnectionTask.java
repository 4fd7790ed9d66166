/*
 * Performs one blocking HTTP request when run, normally on the single worker of ConnectionLogic.
 * Callers set it up through a constructor and setters before queuing it: the IHttpListener
 * constructor makes a GET download saved to oldUrl, the others a POST (or GET via
 * setRequestType(1)) whose answer goes to the handler. Results and failures reach the listeners
 * tagged with mTimeStamp, so a caller can match answers to requests. An optional shared Timer caps
 * the whole request on top of the socket timeouts.
 */
package com.norvitia.traffic.service.httphander;

import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One HTTP request. The answer goes to the handler as message 303, as bytes for data type 4 and as
 * text otherwise; a download (made with an IHttpListener) is written to the path in oldUrl.
 */
public class ConnectionTask implements Runnable {
	public static final int MSG_RESULT = 303;
	/** The answer is handed over as bytes. */
	public static final int DATA_BYTE = 4;

	public String contentType = "application/json";
	/** Save path of a download. */
	public String oldUrl;

	private IStatusListener mStatusListener;
	private IHttpListener mHttpListener;
	private Handler mHandler;
	private int mTimeout;
	private int mDataType;
	private int mRequestType;
	private String mHttpUrl;
	private byte[] mDataBuf;
	/**
	 * Passed unchanged to every callback; the task does not use it otherwise.
	 */
	private int mTimeStamp;
	private Timer mTimer;
	/**
	 * volatile because the timer thread sets it while the worker thread reads it in the catch.
	 */
	private volatile boolean mTimedOut;

	public ConnectionTask(IStatusListener listener, int timeout, Handler handler) {
		this(listener, timeout, handler, 0);
	}

	public ConnectionTask(IStatusListener listener, int timeout, Handler handler, int dataType) {
		mStatusListener = listener;
		mTimeout = timeout;
		mHandler = handler;
		mDataType = dataType;
	}

	public ConnectionTask(IHttpListener listener, String httpUrl, int timeout) {
		// The same object serves as both listeners, so a download's errors and timeouts reach it
		// through IStatusListener.
		mStatusListener = listener;
		mHttpListener = listener;
		mHttpUrl = httpUrl;
		mTimeout = timeout;
		mRequestType = 1;
	}

	public void setTimer(Timer timer) {
		mTimer = timer;
	}

	public void setHttpUrl(String httpUrl) {
		mHttpUrl = httpUrl;
	}

	/** 0 = POST, 1 = GET */
	public void setRequestType(int requestType) {
		mRequestType = requestType;
	}

	public void setDataBuf(byte[] dataBuf) {
		mDataBuf = dataBuf;
	}

	public void setTimeStamp(int timeStamp) {
		mTimeStamp = timeStamp;
	}

	@Override
	public void run() {
		HttpURLConnection conn = null;
		TimerTask watch = null;
		try {
			conn = (HttpURLConnection) new URL(mHttpUrl).openConnection();
			conn.setConnectTimeout(mTimeout);
			conn.setReadTimeout(mTimeout);
			// The watchdog limits the whole request, not one socket wait: with mTimeout 10000 it
			// disconnects 10 s after scheduling even while data still trickles in, and the read
			// that then fails is reported as a timeout.
			if (mTimer != null) {
				final HttpURLConnection watched = conn;
				watch = new TimerTask() {
					@Override
					public void run() {
						mTimedOut = true;
						watched.disconnect();
					}
				};
				mTimer.schedule(watch, mTimeout);
			}
			conn.setRequestProperty("Content-Type", contentType);
			if (mRequestType == 0) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				if (mDataBuf != null)
					out.write(mDataBuf);
				out.close();
			}
			// Any status other than 200 ends the task with onConnError, e.g. "HTTP 404", and no
			// body is read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				mStatusListener.onConnError(mTimeStamp, "HTTP " + conn.getResponseCode());
				return;
			}
			InputStream in = conn.getInputStream();
			OutputStream body = mHttpListener != null ? new FileOutputStream(oldUrl)
					: new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1)
				body.write(buf, 0, len);
			in.close();
			body.close();
			if (mHttpListener != null) {
				mHttpListener.onDownloadFinished(mTimeStamp, oldUrl);
			} else if (mHandler != null) {
				// The cast holds because without an IHttpListener the body was written to a
				// ByteArrayOutputStream.
				byte[] data = ((ByteArrayOutputStream) body).toByteArray();
				Object obj = mDataType == DATA_BYTE ? data : new String(data, "UTF-8");
				mHandler.sendMessage(mHandler.obtainMessage(MSG_RESULT, obj));
			}
		} catch (SocketTimeoutException e) {
			mStatusListener.onTimeOut(mTimeStamp, e.toString());
		} catch (Exception e) {
			if (mTimedOut)
				mStatusListener.onTimeOut(mTimeStamp, e.toString());
			else
				mStatusListener.onConnError(mTimeStamp, e.toString());
		} finally {
			// Cancelling the watch keeps a finished request from being flagged as timed out or
			// disconnected later.
			if (watch != null)
				watch.cancel();
			if (conn != null)
				conn.disconnect();
		}
	}
}
