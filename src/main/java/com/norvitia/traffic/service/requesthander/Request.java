/*
 * Queues HTTP jobs on ConnectionLogic and reports back through an Android Handler instead of
 * returning results. Each send method fills a ConnectionTask and adds it to the shared queue.
 * setHandler must be called first, because every send method except sendDownloadRequest drops the
 * request when no handler is set. Connection errors and timeouts are posted to that handler as
 * messages with what -310 or -311 and the given text as obj.
 */
package com.norvitia.traffic.service.requesthander;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.norvitia.traffic.logic.MainManager;
import com.norvitia.traffic.service.httphander.ConnectionLogic;
import com.norvitia.traffic.service.httphander.ConnectionTask;
import com.norvitia.traffic.service.httphander.IHttpListener;
import com.norvitia.traffic.service.httphander.IStatusListener;

public class Request implements IStatusListener{

	private Handler handler;
	public String interfaceUrl;
	/**
	 * Holds only the most recently built task; each send replaces it.
	 */
	public ConnectionTask ct;
	
	private final String logTag = "=====Request====";
	
	public Request() {
	
	}

	public Request(String interfaceUrl) {
		this.interfaceUrl = interfaceUrl;
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onConnError(int threadId, String errorMsg) {
		if (handler != null) {
			Message connErrorMsg = handler.obtainMessage(-310, errorMsg);
			handler.sendMessage(connErrorMsg);
		}
	}

	@Override
	public void onTimeOut(int threadId, String timeOutMsg) {
		if (handler != null) {
			Message timeoutMsg = handler.obtainMessage(-311, timeOutMsg);
			handler.sendMessage(timeoutMsg);
		}
	}

	public void sendPostRequest(String jsonRequest, int timeStamp) {
		if (handler != null) {
			// Uses the interfaceUrl set in the constructor. sendPostByteRequest and sendGetRequest
			// instead take the URL as a parameter that hides this field.
			ct = new ConnectionTask(this, 30000, handler);
			ct.setTimer(MainManager.timer);
			ct.setHttpUrl(interfaceUrl);
			byte[] dataBuf = jsonRequest.getBytes();
			// 0 = POST
			ct.setRequestType(0);
			ct.setDataBuf(dataBuf);
			// Only this method and sendUpdateRequest pass a timeStamp on to the task.
			ct.setTimeStamp(timeStamp);
			ConnectionLogic.getInstance().addRequest(ct);
		}
	}
	
	public void sendPostByteRequest(String interfaceUrl, String jsonRequest) {
		if (handler != null) {
			ct = new ConnectionTask(this, 30000, handler, ConnectionTask.DATA_BYTE);
			ct.setTimer(MainManager.timer);
			ct.setHttpUrl(interfaceUrl);
			byte[] dataBuf = jsonRequest.getBytes();
			ct.setRequestType(0);
			ct.setDataBuf(dataBuf);
			ConnectionLogic.getInstance().addRequest(ct);
		}

	}

	public void sendGetRequest(String interfaceUrl) {

		if (handler != null) {
			ct = new ConnectionTask(this, 30000, handler);
			ct.setTimer(MainManager.timer);
			ct.setHttpUrl(interfaceUrl);
			// 1 = GET
			ct.setRequestType(1);
			ConnectionLogic.getInstance().addRequest(ct);
		}
	}

	public void sendGetByteRequest(String interfaceUrl) {

		if (handler != null) {
			ct = new ConnectionTask(this, 30000, handler, ConnectionTask.DATA_BYTE);
			ct.setTimer(MainManager.timer);
			ct.setHttpUrl(interfaceUrl);
			ct.setRequestType(1);
			// Unlike sendGetRequest, this GET builds the DATA_BYTE task form and sets an
			// octet-stream content type.
			ct.contentType = "application/octet-stream";
			ConnectionLogic.getInstance().addRequest(ct);
		}
	}

	public void sendUpdateRequest(byte[] dataBuf, int timeStamp) {
		if (handler != null) {
			ct = new ConnectionTask(this, 30000, handler, ConnectionTask.DATA_BYTE);
			ct.setTimer(MainManager.timer);
			ct.setHttpUrl(interfaceUrl);
			ct.setRequestType(0);
			ct.contentType = "application/octet-stream";
			// Logs the whole upload buffer, decoded with the default charset.
			Log.i(logTag, "data" + new String(dataBuf));
			ct.setDataBuf(dataBuf);
			ct.setTimeStamp(timeStamp);
			ConnectionLogic.getInstance().addRequest(ct);
		}
	}

	public void sendDownloadRequest(IHttpListener listener, String savePath) {
		// A download task takes a listener instead of the handler and uses a 300000 timeout
		// instead of 30000. It is queued even when no handler is set.
		ct = new ConnectionTask(listener, this.interfaceUrl, 300000);
		ct.setTimer(MainManager.timer);
		// The save path travels in the task's oldUrl field.
		ct.oldUrl = savePath;
		Log.i("sendDownloadRequest", "savePath=" + savePath);
		ConnectionLogic.getInstance().addRequest(ct);
	}
}
