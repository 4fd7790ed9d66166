// Stands in (under Robolectric) for the native file downloader behind CldDownloaderJni: it fetches
// one file at a time over HTTP as soon as it is added (every caller counts on that; start() only
// goes on with a stopped one), the JVM's proxy setting taking the program's fixed hosts to this
// machine, going on from what is already saved, and reports the transfer through
// CldDownloaderJni.OnDownloadTaskStatusChange: 1 running, 3 done, 4 failed (mErrCode: the HTTP
// status, or -1 when the line broke). A host given an address by addHostIPPeer is reached there.
package com.belbetra.kclan.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CldDownloaderJni.class)
public class ShadowCldDownloaderJni {
	private static final int RUNNING = 1;
	private static final int SUCCESS = 3;
	private static final int FAILED = 4;

	private final Map<String, String> mPeers = new HashMap<String, String>();
	/** The file being fetched (or stopped), or null. */
	private Transfer mCurrent;
	/** The fetch started last, which the next one waits for. */
	private Transfer mLast;
	/** Bytes fetched since the rate was cleared. */
	private long mAllBytes;

	/** The fetch of one file, on its own thread. */
	private class Transfer extends Thread {
		final CnvDownFileInfo mFile;
		final CnvDownloadTaskInfo mInfo = new CnvDownloadTaskInfo();
		/** The fetch stopped before, which writes no more once ended. */
		Transfer mBefore;
		volatile boolean mStopped;

		Transfer(CnvDownFileInfo file, Transfer before) {
			super("downloader");
			setDaemon(true);
			mFile = file;
			mBefore = before;
			File save = new File(file.SaveFilePath);
			mInfo.mURL = file.URL;
			mInfo.mFileName = save.getName();
			mInfo.mSavePath = save.getParent();
		}

		@Override
		public void run() {
			try {
				if (mBefore != null) {
					mBefore.join();
					mBefore = null;
				}
			} catch (InterruptedException e) {
				return;
			}
			File save = new File(mFile.SaveFilePath);
			save.getParentFile().mkdirs();
			long have = save.isFile() ? save.length() : 0;
			try {
				URL url = new URL(mFile.URL);
				String peer = peer(url.getHost());
				if (peer != null) {
					url = new URL(url.getProtocol() + "://" + peer + url.getFile());
				}
				mInfo.mIPAddress = url.getHost();
				HttpURLConnection c = (HttpURLConnection) url.openConnection();
				c.setConnectTimeout(15000);
				c.setReadTimeout(15000);
				if (have > 0) {
					c.setRequestProperty("Range", "bytes=" + have + "-");
				}
				int code = c.getResponseCode();
				if (code == 200) {
					have = 0;
				} else if (code != 206) {
					fail(code);
					return;
				}
				mInfo.mFileSize = have + c.getContentLengthLong();
				mInfo.mDownSize = have;
				report(RUNNING);
				long start = System.currentTimeMillis();
				long from = have;
				InputStream in = c.getInputStream();
				OutputStream out = new FileOutputStream(save, have > 0);
				try {
					byte[] buf = new byte[16384];
					for (int n; !mStopped && (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
						have += n;
						synchronized (ShadowCldDownloaderJni.this) {
							mAllBytes += n;
							mInfo.mDownSize = have;
							mInfo.mCurSpeed = (have - from) * 1000 / Math.max(1, System.currentTimeMillis() - start);
						}
					}
				} finally {
					out.close();
					in.close();
				}
				if (mStopped) {
					c.disconnect();
					return;
				}
				if (have == mInfo.mFileSize) {
					report(SUCCESS);
				} else {
					fail(-1);
				}
			} catch (IOException e) {
				if (!mStopped) {
					fail(-1);
				}
			}
		}

		private void fail(int code) {
			mInfo.mErrCode = code;
			report(FAILED);
		}

		private void report(int status) {
			CnvDownloadTaskInfo info;
			synchronized (ShadowCldDownloaderJni.this) {
				if (mCurrent != this) {
					return;
				}
				info = new CnvDownloadTaskInfo();
				copy(mInfo, info);
			}
			CldDownloaderJni.getInstance().OnDownloadTaskStatusChange(status, info);
		}
	}

	/** Fetches the file at once, in place of the one before; the same file goes on as it is. */
	@Implementation
	protected synchronized int add_file_to_download(CnvDownFileInfo stDownFileInfo) {
		if (mCurrent != null && mCurrent.isAlive() && !mCurrent.mStopped
				&& mCurrent.mFile.URL.equals(stDownFileInfo.URL)
				&& mCurrent.mFile.SaveFilePath.equals(stDownFileInfo.SaveFilePath)) {
			return 0;
		}
		halt();
		mCurrent = new Transfer(stDownFileInfo, mLast);
		mLast = mCurrent;
		mCurrent.start();
		return 0;
	}

	/** The stopped file goes on. */
	@Implementation
	protected synchronized int start_download() {
		if (mCurrent != null && mCurrent.mStopped) {
			mCurrent = new Transfer(mCurrent.mFile, mLast);
			mLast = mCurrent;
			mCurrent.start();
		}
		return 0;
	}

	@Implementation
	protected synchronized int stop_download() {
		halt();
		return 0;
	}

	@Implementation
	protected synchronized int cancel_download() {
		halt();
		mCurrent = null;
		return 0;
	}

	@Implementation
	protected synchronized int getTaskInfo(CnvDownloadTaskInfo taskInfo) {
		if (mCurrent == null) {
			return -1;
		}
		copy(mCurrent.mInfo, taskInfo);
		if (mCurrent.mStopped) {
			taskInfo.mCurSpeed = 0;
		}
		return 0;
	}

	@Implementation
	protected synchronized int getDownRate(CldRateInfo rateinfo) {
		rateinfo.AllSize = mAllBytes;
		rateinfo.HttpSize = mAllBytes;
		rateinfo.BTSize = 0;
		return 0;
	}

	@Implementation
	protected synchronized int clearDownRate() {
		mAllBytes = 0;
		return 0;
	}

	/** From now on the host is reached at that address. */
	@Implementation
	protected synchronized int addHostIPPeer(String hostapd_ip_prefix, String hostapd_interface) {
		mPeers.put(hostapd_ip_prefix, hostapd_interface);
		return 0;
	}

	@Implementation
	protected synchronized int uninit_downloader() {
		cancel_download();
		return 0;
	}

	private synchronized String peer(String host) {
		return mPeers.get(host);
	}

	/** Stops the current fetch where it is. */
	private void halt() {
		if (mCurrent != null) {
			mCurrent.mStopped = true;
			mCurrent.interrupt();
		}
	}

	private static void copy(CnvDownloadTaskInfo from, CnvDownloadTaskInfo to) {
		to.mURL = from.mURL;
		to.mFileName = from.mFileName;
		to.mSavePath = from.mSavePath;
		to.mFileSize = from.mFileSize;
		to.mDownSize = from.mDownSize;
		to.mCurSpeed = from.mCurSpeed;
		to.mErrCode = from.mErrCode;
		to.mIPAddress = from.mIPAddress;
	}
}
