package com.norvitia.traffic.service.httphander;

/**
 * Listener of a download task: errors come as for any request, the end with the saved file.
 */
public interface IHttpListener extends IStatusListener {

	void onDownloadFinished(int threadId, String savePath);
}
