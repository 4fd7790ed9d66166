/*
 * Sends a JSON string as a blocking POST through ConnectionTask and returns the reply text. The
 * status callbacks do nothing, so a caller sees a failure only if the task throws.
 */
package com.norvitia.traffic.service.request;

import android.os.Handler;

import com.norvitia.traffic.logic.MainManager;
import com.norvitia.traffic.service.http.ConnectionTask;
import com.norvitia.traffic.service.http.IStatusListener;

public class Request implements IStatusListener{

	private Handler handler;
	public String interfaceUrl;
	public ConnectionTask ct;
	
	private final String logTag = "=====Request====";
	
	public Request() {
	
	}

	public Request(String interfaceUrl) {
		this.interfaceUrl = interfaceUrl;
	}

	@Override
	public void onConnError(int threadId, String errorMsg) {
	}

	@Override
	public void onTimeOut(int threadId, String timeOutMsg) {
	}
	
	public String sendPostRequest(String jsonRequest, int timeStamp) throws Exception {
		// The task's timeout value is fixed at 30000 here.
		ct = new ConnectionTask(this, 30000, handler);
		ct.setTimer(MainManager.timer);
		ct.setHttpUrl(interfaceUrl);
		// getBytes uses the platform default charset, which is UTF-8 on Android.
		byte[] dataBuf = jsonRequest.getBytes();
		// 0 = POST
		ct.setRequestType(0);
		ct.setDataBuf(dataBuf);
		return ct.connetionProcess();
	}
}
