/*
 * Downloads one file over HTTP with resume support and per-block CRC checking against a ".chk"
 * file fetched from the same URL plus ".chk". downloadFile queues downloadFileSync on a background
 * task and uses the static URL list to drop duplicates. The sync path loads the check info, checks
 * free space and reads the 8-byte ".bk" resume record. It then sends Range requests, fills one
 * block at a time, verifies and appends it through checkAndWrite and finally re-verifies the whole
 * file with checkFile. stop and cancel only set flags that the loops poll, and each instance keeps
 * one callback and one last error code.
 */
package com.belbetra.net;

import android.text.TextUtils;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.device.CldPhoneStorage;
import com.belbetra.file.CldFile;
import com.belbetra.log.CldLog;
import com.belbetra.utils.CldAlg;
import com.belbetra.utils.CldSerializer;
import com.belbetra.utils.CldTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 包含断点续传功能的文件下载器
 * 
 */
public class CldFileBpDownloader {

	public final static int ERR_NONE             = 0;      //none
	public final static int ERR_PARAMETER        = 1;      //参数错误
	public final static int ERR_DOWNLOADCHK      = 2;		//下载chk文件失败
	public final static int ERR_CHKSELFCHECK     = 3;      //自我检测错误
	public final static int ERR_LACKOFSPACE		 = 4;	   //本地空间不足
	public final static int ERR_RETRYOVER		 = 5;	   //超过连接次数
	public final static int ERR_FLOWEXHAUSTED    = 6;      //移动网络流量用完
	public final static int ERR_FILENOTFOUND     = 7;      //文件未找到
	public final static int ERR_CHECKSUMINDEX    = 8;      //校验索引出错
	public final static int ERR_WRITEFILE        = 9;      //写文件错误
	public final static int ERR_CHECKSUM 	     = 10;     //校验和

	public final static int ERR_EXCEPTION        = 11;     //异常
	
	/**
	 * Static, so the limit is shared by every instance; the default is 314572800 bytes (300 MB).
	 */
	private static long mMaxNonWifiFlow = 300 * 1024 * 1024; // 单位：byte
	
	/**
	 * Static, so duplicate detection covers downloads started from any instance; every access is
	 * synchronized on the list itself.
	 */
	private static List<String> mUrlList = new ArrayList<String>();
	
	/**
	 * Starts true, so isDownloading reports false until downloadFileSync passes its pre-checks.
	 */
	private boolean isStop = true;
	private boolean isCancel = false;
	private String downFile = null;
	/**
	 * Counts connection attempts since the last verified block, not the total number of attempts.
	 */
	private long retryNmu = 0;
	private int mLastErrorCode = ERR_NONE;
	
	private ICldFileDownloadCallBack mDlCb = null;
	
	//静态类，用于存放断点信息
	public static class BreakInfo {
		public long fileSize;
		public long downSize;
	}
	
	//内部类，用于存放校验信息
	private class CheckInfo {
		/**
		 * Fields come from fixed offsets in the .chk file: 64, 68, 72, then one 4-byte CRC per
		 * block from 76.
		 */
		protected long fileSize;
		protected long blockSize;
		protected long crcNum;
		protected long crcVal[];
	}
	
	/**
	 * 设置在非WiFi下最大流量使用量
	 * @param flow 流量大小限制(单位byte)
	 */
	public static void setMaxNonWifiFlow(long flow){
		mMaxNonWifiFlow = flow;
	}
	
	/**
	 * 获取在非WiFi下最大流量使用量
	 * @return 流量大小限制(单位byte)
	 */
	public static long getMaxNonWifiFlow(){
		return mMaxNonWifiFlow;
	}
	
	/**
	 * 下载文件
	 * @param url 下载地址
	 * @param target 本地保存地址
	 */
	public void downloadFile(final String url, final String target, final ICldFileDownloadCallBack callback){
		CldTask.execute(new Runnable() {
			@Override
			public void run() {
				// A URL that is already in the list is logged and dropped without any callback,
				// and it is removed again once the sync call returns.
				synchronized (mUrlList) {
					if(mUrlList.contains(url)){
						CldLog.e(url + " is downloading!");
						return;
					}
					mUrlList.add(url);
				}
				downloadFileSync(url,target,callback);
				synchronized (mUrlList) {
					mUrlList.remove(url);
				}
			}
		});
	}
	
	/**
	 * 下载文件(同步接口)
	 * @param strUrl	下载地址
	 * @param strFile	本地保存地址
	 * @param callback		进度的回调接口
	 * @return true--下载成功		false--下载失败
	 */
	public boolean downloadFileSync (String strUrl, String strFile, ICldFileDownloadCallBack callback) {
		
		mDlCb = callback; 
		if(TextUtils.isEmpty(strUrl) || TextUtils.isEmpty(strFile)){
			if (mDlCb != null) {
				mDlCb.onFailure("download parameter error!");
				mLastErrorCode = ERR_PARAMETER;
			}
			return false;
		}
		
		String strSaveFile;
		String strSavePath;
		File ff = new File(strFile);
		// Example: a URL ending in "/map.dat" with target "/sdcard/dl/" gives
		// "/sdcard/dl/map.dat", and the free-space check then uses "/sdcard/dl/".
		if (ff.isDirectory() || strFile.endsWith("/")) {
			strSavePath = strFile;
			strSaveFile = strUrl.substring(strUrl.lastIndexOf("/") + 1);
			if (strFile.endsWith("/")) {
				strFile += strSaveFile;
			} else {
				strFile += "/" + strSaveFile;
			}
		} else {
			strSavePath = ff.getParent();
			strSaveFile = strFile;
		}
		boolean flag = false;
		
		//获取校验信息
		CheckInfo chkInfo = getChkFileInfo(strFile, strUrl, true);
		if (null == chkInfo) {
			if (mDlCb != null) {
				mDlCb.onFailure("get check info fail!");
			}
			return false;
		}
		
		//检测本地剩余空间是否足够（剩余空间需大于下载文件大小+100K）
		long size = CldPhoneStorage.getInstance().getFreeSize(strSavePath);
		// Example: with 10485760 bytes free the usable size is 10383360, so a 10400000-byte file
		// fails with ERR_LACKOFSPACE.
		size -= 100 * 1024; //预留100K的空间
		if (size < chkInfo.fileSize) {
			if (mDlCb != null) {
				mDlCb.onFailure("storage free size is too small!");
				mLastErrorCode = ERR_LACKOFSPACE;
			}
			return false;
		}

		isStop = false;
		isCancel = false;
		retryNmu = 0;
		boolean issuc = flag;
		long downloadSum = 0;
		long fileSize = chkInfo.fileSize;
		
		//获取断点信息
		BreakInfo breakInfo = getBreakInfo(strFile, chkInfo.fileSize);
		// A null result means no valid resume record, so both the target and the .bk file are
		// recreated and the download starts from byte 0.
		if (breakInfo == null) {
			//首次下载
			CldFile.create(strFile, true);
			CldFile.create(strFile + ".bk", true);
			breakInfo = new BreakInfo();
			breakInfo.fileSize = chkInfo.fileSize;
			
			//非WiFi网络下放宽移动流量上限
			if (2 != CldPhoneNet.getNetworkType()) {
				long maxFlow = CldNetUtil.getMaxMoblieFlow();
				// Example: a cap of 50 MB with a 20 MB file is under 80 MB, so the cap is raised
				// to 70 MB.
				if (maxFlow < 60 * 1024 * 1024 + breakInfo.fileSize) {
					CldNetUtil.setMaxMoblieFlow(maxFlow + breakInfo.fileSize);
				}
			}
			
		} else {
			downloadSum = breakInfo.downSize;
		}
		downFile = strFile;
		
		URL url = null;
		HttpURLConnection conn = null;
		InputStream in = null;
		long beginTime = 0;
		long totleTime = 0;
		
		String strHttpUrl = strUrl;
		if (strUrl.startsWith("www") || !strUrl.contains("://")) {
			strHttpUrl = "http://" + strUrl;
			CldLog.i("strUrl: " + strHttpUrl);
		}
		String tag = CldNetUtil.getUrlTag(strUrl);
		
		CldResponse.ICldNetworkFlow callMonitor =  CldHttpClient.getFlowListener();
		if (callMonitor != null) {
			callMonitor.onResponse(256, 0, 100, strHttpUrl);
		}
		
		try {
			url = new URL(strHttpUrl);
			int len = 0; 
			int blockLength = (int)chkInfo.blockSize; 
			// The buffer holds exactly one block, so each verified write is one CRC unit of the
			// .chk table.
			byte buf[] = new byte[blockLength];
			beginTime = System.currentTimeMillis();
			long totalFlow = 0;
			long tempSize = 0;
			long sumTime = beginTime;
			
			//循环下载
			while (downloadSum < fileSize && !isStop) {
				try {
					CldLog.d("try to get: " + strUrl + ", bytes offset: " +  (len + downloadSum));
					// The check runs before the increment, so 201 connections without a verified
					// block stop the download with ERR_RETRYOVER.
					if (retryNmu > 200) {
						isStop = true;
						mLastErrorCode = ERR_RETRYOVER;
						CldLog.e("retry over 200 !!!");
						break;
					}
					retryNmu++;
					
					conn = (HttpURLConnection)url.openConnection();
					conn.setRequestProperty("User-Agent", "CldHttpV1.0");
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(3000);
					// If an exception interrupted a block, len keeps the bytes already buffered,
					// and the new request starts right after them so the partial block is
					// completed rather than refetched.
					conn.setRequestProperty("RANGE", "bytes=" + (len + downloadSum) + "-");
					
					in = conn.getInputStream();

					if (callMonitor != null) {
						callMonitor.onResponse(256, 0, 100, tag);
					}
					
					while (true) {

						int iReadNum = in.read(buf, len, blockLength - len);
						// The stop flag is rechecked after every read, so stop or cancel takes
						// effect at the next read, not immediately.
						if (iReadNum <= 0 || downloadSum >= fileSize || isStop) {
							break;
						}
						int netType = CldPhoneNet.getNetworkType();
						if (netType != 2) {
							if (CldNetUtil.isMoblieFlowExhausted()) {
								CldLog.e("Moblie Flow Exhausted!");
								isStop = true;
								mLastErrorCode = ERR_FLOWEXHAUSTED;
							}
						}
						// The bytes of the current read are still counted and may still be
						// written; the stop takes effect on the next read.
						if (totalFlow > getMaxNonWifiFlow() && !CldPhoneNet.isWifiConnected()) {
							isStop = true;
							mLastErrorCode = ERR_FLOWEXHAUSTED;
						}
						CldNetUtil.updateFlow(netType, 0, iReadNum);
						totalFlow += iReadNum;
						CldLog.d("socket read: " + iReadNum + "," + totalFlow);
						if (mDlCb != null) {
							tempSize += iReadNum;
							long temp = System.currentTimeMillis();
							if ((temp - sumTime) > 1000) {
								// Speed is bytes per second over windows longer than one second,
								// e.g. 300000 bytes in 1500 ms gives 200000. The reported position
								// excludes the partially filled block.
								long speed = 1000 * tempSize / (temp -sumTime);
								mDlCb.updateProgress(downloadSum, fileSize, speed);
								tempSize = 0;
								sumTime = temp;
							}
						}
						len += iReadNum;
						long offset = downloadSum + len;
						// Keeps reading until the block is full or the file end is reached.
						// Example: blockSize 65536 and fileSize 150000 give blocks of 65536, 65536
						// and a last block of 18928 bytes.
						if (len < blockLength && offset != fileSize) {
							continue;
						}

						//校验数据
						if (checkAndWrite(buf, len, chkInfo, breakInfo, strFile)) {
							len = 0; 
							retryNmu = 0;
							downloadSum = offset;
							CldTask.sleep(20); //下载间隔时间
						} else {
							//校验或写入失败，丢弃当前块并重新连接
							len = 0;
							// Leaving the inner loop closes this connection, and the outer loop
							// reconnects from downloadSum, so the bad block is downloaded again.
							break;
						}
					}
					in.close();
				} catch (FileNotFoundException e) {
					CldLog.e("download error! exception: " + e.getMessage());
					isStop = true;
					mLastErrorCode = ERR_FILENOTFOUND;
				} catch (Exception e) {
					//断点续传：当网络异常或下载失败,等待后重试连接
					CldTask.sleep(1000 * 3);
					if (mDlCb != null) {
						mDlCb.onConnecting(true, e.getMessage());
					}
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (Exception e) {
						}
						in = null;
					}
					if (conn != null) {
						conn.disconnect();
						conn = null;
					}
				}
			}
			
			if (callMonitor != null) {
				totleTime = System.currentTimeMillis() - beginTime;
				callMonitor.onResponse(0, totalFlow, totleTime, tag);
			}
			
			// Success needs both that every byte was verified block by block and that the
			// full-file recheck passes.
			if (downloadSum == fileSize) {
				if (checkFile(strFile, chkInfo, buf)) {
					issuc = true;
				} else {
					issuc = false;
					if (mDlCb != null) {
						mDlCb.onFailure("download error! last check error!");
					}
				}
			}
			if (mDlCb != null) {
				if (issuc) {
					mDlCb.updateProgress(fileSize , fileSize, 0);
					mDlCb.onSuccess(totalFlow, System.currentTimeMillis() - beginTime);
				} else {
					// Any stop without success reports onCancel, including stops caused by retry,
					// flow or checksum-index errors.
					if (isStop) {
						mDlCb.onCancel();
					}
				}
			}
		} catch (Exception e) {
			CldLog.e("download error! exception: " + e.getMessage());
			if (mDlCb != null) {
				mDlCb.onFailure("download error! exception: " + e.getMessage());
				mLastErrorCode = ERR_EXCEPTION;
			}
		}
		
		//删除残留文件
		if (isCancel && !issuc) {
			CldFile.delete(strFile);
			CldFile.delete(strFile + ".bk");
			CldFile.delete(strFile + ".chk");
			downFile = null;
		}
		return issuc;
	}
	
	/**
	 * 获取文件下载信息
	 * @param strUrl 下载地址
	 * @param strFile 本地保存地址
	 * @return BreakInfo--包含下载文件信息  null--获取文件信息失败或未下载该文件
	 */
	public BreakInfo getDownloadInfo(String strUrl, String strFile) {
		if(TextUtils.isEmpty(strUrl) || TextUtils.isEmpty(strFile)){
			return null;
		}

		File ff = new File(strFile);
		if (ff.isDirectory() || strFile.endsWith("/")) {
			String strSaveFile = strUrl.substring(strUrl.lastIndexOf("/") + 1);
			if (strFile.endsWith("/")) {
				strFile += strSaveFile;
			} else {
				strFile += "/" + strSaveFile;
			}
		} 
		//获取校验信息
		CheckInfo chkInfo = getChkFileInfo(strFile, strUrl, false);
		if (null == chkInfo) {
			return null;
		}
		return getBreakInfo(strFile, chkInfo.fileSize);
	}
	
	private boolean checkAndWrite(byte blockBuf[], int len, CheckInfo chkInfo, BreakInfo breakInfo, String strFile) {
		long crc32 = CldAlg.getCrcValue(blockBuf, len);
		// The block index comes from bytes already verified. Example: downSize 131072 with
		// blockSize 65536 gives index 2.
		int index = (int)(breakInfo.downSize / chkInfo.blockSize);
		if (index  >= chkInfo.crcNum) {
			CldLog.e(String.format("checksum index error! %d/%d", index, chkInfo.crcNum));
			isStop = true;
			mLastErrorCode = ERR_CHECKSUMINDEX;
			return false;
		}
		if (crc32 == chkInfo.crcVal[index]) {
			CldLog.d("try to wirte bytes: " + len);
			if (CldFile.write(strFile, blockBuf, len) ) {
				breakInfo.downSize += len; 
				// The resume record is rewritten after every block with fileSize and downSize in 4
				// bytes each, so both must fit in 32 bits for resume to work.
				byte bk[] = new byte[8];
				CldSerializer.uintToBytes(breakInfo.fileSize, bk, 0);
				CldSerializer.uintToBytes(breakInfo.downSize, bk, 4);
				CldFile.write(strFile + ".bk", bk, 8, false); 
				return true;
			} else {
				isStop = true;
				mLastErrorCode = ERR_WRITEFILE;
				CldLog.e("write file fail: " + strFile);
				if (mDlCb != null) {
					mDlCb.onFailure("write file fail!");
				}
			}
		} else {
			String strError = "checksum error!!! at " + breakInfo.downSize + "/" + breakInfo.fileSize;
			CldLog.e(strError);
			//校验出错，等待重试
			CldTask.sleep(1000); 
			if (mDlCb != null) {
				mDlCb.onConnecting(true, strError);
			}
		}
		return false;
	}
	
	/**
	 * 下载完成后逐块校验整个文件
	 */
	private boolean checkFile(String strFile, CheckInfo chkInfo, byte blockBuf[]) {
		long blockSize = chkInfo.blockSize;
		try {
			int index = 0;
			int len = 0; 
			int blockLength = (int)blockSize; 
			File ff = new File(strFile);
			// A length mismatch fails before any CRC is computed.
			if (chkInfo.fileSize != ff.length()) {
				CldLog.e("file size error: " + ff.length() + "/" + chkInfo.fileSize);
				return false;
			}
			FileInputStream  input = new FileInputStream(ff);
			// Reuses the caller's block buffer, so chunks line up with the CRC table entries.
			while ((len = input.read(blockBuf, 0, blockLength)) > 0) {
				long crc32 = CldAlg.getCrcValue(blockBuf, len);
				if (index >= chkInfo.crcNum) {
					CldLog.e(String.format("checksum index error! %d/%d", index, chkInfo.crcNum));
					isStop = true;
					mLastErrorCode = ERR_CHECKSUMINDEX;
					input.close();
					return false;
				}
				if (crc32 != chkInfo.crcVal[index]) {
					CldLog.e("file check error: " + index * blockLength + "/" + chkInfo.fileSize);
					input.close();
					mLastErrorCode = ERR_CHECKSUM;
					return false;
				}
				index++;
			}
			input.close();
		} catch (Exception e) {
			CldLog.e("file check error: " + e.getMessage());
			return false;
		}
		// On success the .bk and .chk files are removed, so a later download of the same target
		// fetches a fresh .chk.
		CldFile.delete(strFile + ".bk");
		CldFile.delete(strFile + ".chk");
		return true;
	}
	
	/**
	 * 获取校验文件信息
	 */
	private CheckInfo getChkFileInfo(String strFile, String strUrl, boolean bDown) {
		String strChkFile = strFile + ".chk";
		if (!CldFile.isExist(strChkFile)) {
			if (bDown) {
				//临时下载检验文件到本地
				String strTempUrl = strUrl + ".chk";
				CldFileDownloader dl = new CldFileDownloader();
				if (!dl.downloadFileSync(strTempUrl, strChkFile, false, null)) {
					CldLog.e("download chk file fail! : " + strTempUrl);
					mLastErrorCode = ERR_DOWNLOADCHK;
					return null;
				}
			} else {
				return null;
			}
		}
		int len = (int)CldFile.getSize(strChkFile);
		// The last 4 bytes are a CRC of everything before them, so a file shorter than 4 bytes
		// cannot be checked.
		if (len < 4) {
			return null;
		}
		byte buf[] = new byte[len];
		CldFile.read(strChkFile, buf, len);
		long crc32  = CldAlg.getCrcValue(buf, 0, len - 4);
		long chkval = CldSerializer.bytesToUint(buf, len - 4);
		// A corrupt .chk is rejected with ERR_CHKSELFCHECK; the file is left in place.
		if (crc32 != chkval) {
			mLastErrorCode = ERR_CHKSELFCHECK;
			return null;
		}
		CheckInfo chkInfo = new CheckInfo();
		chkInfo.fileSize = CldSerializer.bytesToUint(buf, 64);
		chkInfo.blockSize = CldSerializer.bytesToUint(buf, 68);
		chkInfo.crcNum    = CldSerializer.bytesToUint(buf, 72);
		chkInfo.crcVal    = new long[(int)chkInfo.crcNum];
		for (int i = 0; i < chkInfo.crcNum; i++) {
			// Example: crcNum 3 reads entries at offsets 76, 80 and 84.
			chkInfo.crcVal[i] = CldSerializer.bytesToUint(buf, 76 + i*4);
		}
		return chkInfo;
	}
	
	/**
	 * 获取断点信息
	 */
	private BreakInfo getBreakInfo(String strFile, long fileSize) {
		BreakInfo breakInfo = null;
		String strBreakFile = strFile + ".bk";
		long bksize = CldFile.getSize(strBreakFile);
		// Only an exactly 8-byte record is trusted; any other size means start over.
		if (8 == bksize) {
			byte bk[] = new byte[8];
			CldFile.read(strBreakFile, bk, 8);
			breakInfo = new BreakInfo();
			breakInfo.fileSize = CldSerializer.bytesToUint(bk, 0);
			breakInfo.downSize = CldSerializer.bytesToUint(bk, 4);
			// Resume is refused when the file size in the record differs from the .chk size, or
			// when the target's size differs from the verified byte count, for example after a
			// partial write.
			if (breakInfo.fileSize != fileSize) {
				breakInfo = null;
				CldLog.e("bk file size and chk file size mismatch!");
			} else if (CldFile.getSize(strFile) != breakInfo.downSize) {
				breakInfo = null;
				CldLog.e("target file size and chk downloaded size mismatch!");
			}
		}
		return breakInfo;
	}
	
	/**
	 * 设置下载进度的回调接口
	 * @param callback
	 */
	public void setCB(ICldFileDownloadCallBack callback) {
		mDlCb = callback;
	}
	
	/**
	 * 停止下载
	 */
	public void stop() {
		this.isStop = true;
	}
	
	/**
	 * 取消下载,删除本地文件
	 */
	public void cancel() {
		// Both flags are set so the running loop stops and also deletes the files itself after it
		// exits, since the download may still be writing when these deletes run.
		this.isStop = true;
		this.isCancel = true;
		//删除残留文件
		CldFile.delete(downFile);
		CldFile.delete(downFile + ".bk");
		CldFile.delete(downFile + ".chk");
	}
	
	/**
	 * Some failure paths set the code only when a callback is registered.
	 */
	public int getLastError(){
		return mLastErrorCode;
	}

	/**
	 * 获取下载状态
	 * @return true-正在下载 false-未下载
	 */
	public boolean isDownloading() {
		return !isStop;
	}
}
