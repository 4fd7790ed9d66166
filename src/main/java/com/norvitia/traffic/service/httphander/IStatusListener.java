package com.norvitia.traffic.service.httphander;

public interface IStatusListener {

	void onConnError(int threadId, String errorMsg);

	void onTimeOut(int threadId, String timeOutMsg);
}
