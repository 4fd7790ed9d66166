/*
 * Runs a TCP server, plus an optional UDP responder, that lets one peer device open command
 * sessions and download file slices. An accept thread hands each socket to handleSocket, which
 * reads the first message, splits messages joined by a "WIFI" marker and routes by code: 1 or 8
 * start a command session in handleCmdSocket, and 4 streams a file in handleFileSocket. A command
 * session sends queued SyncCommand data, reads and reassembles incoming messages, and passes each
 * one to handleCmdData, which reports results to the IServerCallBack. The current device,
 * connection count and flags live on the singleton and are touched by the accept thread and by
 * every task given to CldTask.execute. setServerCallBack has to be called before peers connect,
 * because a socket that arrives with no callback set is closed.
 */
package com.belbetra.cm.misc.wifisync.util;

import android.os.SystemClock;
import android.text.TextUtils;

import com.belbetra.cm.misc.wifisync.CldPndAppUpgradeUtil;
import com.belbetra.file.CldFile;
import com.belbetra.log.CldLog;
import com.belbetra.net.wifi.CldWifiUtil;
import com.belbetra.utils.CldNumber;
import com.belbetra.utils.CldTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.List;

public class CldSocketServer extends CldSocketBase{
	
	/**
	 * Receives connection, download and info events from the server, and supplies the file paths
	 * it serves.
	 */
	public interface IServerCallBack {
		/**
		 * When this returns true, handleFileSocket does not ask getFilePath for a path, so strFile
		 * stays null.
		 */
		boolean isRefuseFileReq();
		/**
		 * Returning false while a device connects makes handleSocket close the socket and reset
		 * the connection count to 0. The server calls this again with false when the last command
		 * session ends.
		 */
		boolean onDeviceConnect(SyncDeviceInfo deviceInfo, boolean bConnected, boolean bReConnected);
		
		String getMaplstVer();
		String getLicence();
		String getMultiLicence();
		String getVerRange();
		
		List<SyncFileList> getFileList();
		String getFilePath(String type, String fileName);
		
		void onDownloadProgress(int type, int progress, float rate);
		void onDownloadCancel(int type);
		void onDownloadFinish();
		
		void onGetMapInfo(List<SyncFileList.MapFileInfo> mapLst);
		void onGetAppInfo(SyncFileList.ApkFileInfo apkInfo);
		void onGetProjectDataInfo(SyncFileList.ProjectDataInfo apkInfo);

	}	

	private static CldSocketServer mSocketServer;
	/**
	 * Holds the device recorded by the first code-1 connect. A reconnect must match its devNo. It
	 * stays set after sessions end and is cleared only by stopTcpServer, so until then a device
	 * with another number cannot connect.
	 */
	private SyncDeviceInfo mDeviceInfo = null;

	private boolean mbConnected = false;
	private boolean mbReConnected = false;
	/**
	 * Counts the open command sessions, capped at 3. handleSocket increments it before the
	 * callback veto and decrements it after handleCmdSocket returns.
	 */
	private int mConnectedNum = 0;
	private String mConnectedIp = null;
	private WeakReference<IServerCallBack> mServerCB = null;

	private boolean mCloseSocket = false;
	/**
	 * a received command is incomplete and waits for the rest of its data
	 */
	boolean mIsNeedGroup = false;
	/**
	 * Only startTcpServer writes these fields. handleCmdSocket keeps its own locals with the same
	 * names.
	 */
	int mTmpSize = 0;
	byte[] mTmpBytes;

	/**
	 * 
	 * @return bean of CldSocketServer
	 */
	public static synchronized CldSocketServer getInstanse(){
		// The method is synchronized on the class, so two first callers cannot create two
		// instances.
		if(mSocketServer==null){
			mSocketServer=new CldSocketServer();
		}
		return mSocketServer;
	}

	private CldSocketServer(){
	}

	public void start() {
		// The flag stays set until stop() runs or the server thread fails, so a repeated start is
		// a no-op.
		if (mStarted) {
			CldLog.i("start already!");
			return;
		}

		mStarted = true;
		startTcpServer();
		CldLog.i("start success!");
	}

	public void stop() {
		// Only raises the stop flag. The accept loop sees it within about one accept timeout, and
		// open sessions see it on their next loop pass.
		stopTcpServer();
		mStarted = false;
	}

	public SyncDeviceInfo getDeviceInfo() {
		return mDeviceInfo;
	}

	/**
	 * start TCP server for request from client
	 */
	private  void startTcpServer(){
		// Cleared before the thread starts, so a server that was stopped earlier can run its loop
		// again.
		mTcpStop = false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					CldLog.i("soceket server start!");
					CldPndAppUpgradeUtil.trace("", "soceket server start!");
					// If binding fails, for example because the port is taken, the outer catch
					// clears mStarted so start() can be called again.
					ServerSocket server = new ServerSocket(mTcpPort);
					// The one-second accept timeout makes accept() return periodically with
					// SocketTimeoutException, so the loop can re-check mTcpStop.
					server.setSoTimeout(1000);
					String strIp = CldWifiUtil.getWifiOrApIpAddress();
					int port = server.getLocalPort();
					CldLog.i("soceket server ip: " + strIp + ", port: " + port);
					CldPndAppUpgradeUtil.trace("", "soceket server ip: " + strIp + ", port: " + port);
					CldLog.i("wait for client ..");
					CldPndAppUpgradeUtil.trace("", "wait for client ..");

					while (!mTcpStop) {
						try {
							Socket socket = server.accept();
							if(null==socket){
								continue;
							}
							// If stop was requested while accept() was blocked, the new socket is
							// closed instead of served.
							if (!mTcpStop) {
								String remoteIP = socket.getInetAddress().getHostAddress();
								int remotePort = socket.getPort();
								CldLog.i("soceket connect! ip: " + remoteIP + ", port: " + remotePort);
								CldPndAppUpgradeUtil.trace("", "soceket connect! ip: " + remoteIP + ", port: " + remotePort);
								// handleSocket only queues work with CldTask, so the accept loop
								// goes straight back to waiting.
								handleSocket(socket);
							} else {
								socket.close();
								break;
							}
						} catch (SocketTimeoutException e) {
							continue;
						}
					}

					server.close();
					// Resets the class-level reassembly state and gives it a fresh 20480-byte
					// buffer once the server closes.
					mTmpSize = 0;
					mIsNeedGroup = false;
					mTmpBytes = new byte[20480];
					CldLog.i("soceket server closed!");
					CldPndAppUpgradeUtil.trace("", "soceket server closed!");
				} catch (Exception e) {
					e.printStackTrace();
					mStarted = false;
				}		
			}
		}, "cld-tcp-server-thread").start();
	}

	/**
	 * 
	 * @param socket opened and now can read or write 
	 */
	private void handleSocket(final Socket socket) {
		
		CldTask.execute(new Runnable() {
			@Override
			public void run() {
				InputStream is = null;			
				boolean isPkg=false;
				try {
					// Only a single read is made here, so whatever arrives in that read decides
					// how the connection is used.
					byte[] buffer = new byte[20480];
					is = socket.getInputStream();
					//instream may be data stream or socket disconnect
					int len = is.read(buffer);
					CldLog.i("server recv data size: " + len);
					CldPndAppUpgradeUtil.trace("", "收到指令长度: " + len);
					String strhead;
					byte[] buffer1;
					do{
						ProtocolHead protocol = new ProtocolHead();
						protocol.setData(buffer);
						int datalen = protocol.getDataLen(); 
						CldLog.i("len"+datalen);
						// Each message is taken to be a 16-byte head followed by datalen payload
						// bytes. For example, with datalen 100 the message is bytes 0..115, and
						// bytes 116..119 are checked for a following marker.
						byte[] buffer2 = new byte[datalen+16];
						System.arraycopy(buffer, 0, buffer2, 0, datalen+16);
						byte[] head = new byte[4];
						System.arraycopy(buffer, 16+datalen, head, 0, 4);
						strhead=new String(head);
						CldLog.d("strHead:"+strhead);
						// A "WIFI" marker right after the message means another message follows.
						// In that case the buffer is shifted left by 16+datalen so the next pass
						// starts at byte 0.
						if(strhead.equals("WIFI")){
							CldLog.i("1需要拆包 ");
							isPkg=true;
							buffer1=new byte[20480];
							System.arraycopy(buffer, 16+datalen, buffer1, 0, buffer.length-datalen-16);
							CldLog.d("1拆包后buffer:"+new String(buffer1));
							buffer=buffer1;	
						}else{
							CldLog.i("1不需要拆包 "+datalen+16);
							isPkg=false;
						}

						// Parsing uses the copied buffer2, so shifting buffer above does not
						// change the message being handled.
						ParseObject obj = CldWifiProtocol.parseData(buffer2);				
						
						if(len <= 0 || null == obj) {
							is.close();
							socket.close();
							return;
						}
						// mServerCB is null only if setServerCallBack was never called.
						if(null == mServerCB) {
							CldLog.e("please set server callback first!");
							CldPndAppUpgradeUtil.trace("", "please set server callback first!");
							is.close();
							socket.close();
							return;
						}

						// 1: device connect, 8: device reconnect
						if ((1 == obj.code) || (8 == obj.code)) {

							//for device
							if (mConnectedNum >= 3) {
								CldLog.w("cmd socket too much!!! connected num: " + mConnectedNum);
								CldPndAppUpgradeUtil.trace("", "cmd socket too much!!! connected num: " + mConnectedNum);
								return;
							}

							SyncDeviceInfo deviceInfo = null;
							// A reconnect carries the device number as a string. It is accepted
							// only if it matches mDeviceInfo from an earlier code-1 connect.
							// Otherwise the server writes a code-8 packet, shuts the socket down
							// and returns.
							if (8 == obj.code) {
								String strNo = (String)obj.obj;
								CldPndAppUpgradeUtil.trace("", "recon devNo"+strNo);
								//device not exist or device no not match
								if (TextUtils.isEmpty(strNo) 
										|| (null == mDeviceInfo) 
										|| (!strNo.equals(mDeviceInfo.devNo))
										|| mConnectedNum >= 3) {
									byte[] RspBuf = CldWifiProtocol.packData(8, "1,0");
									OutputStream os = socket.getOutputStream();
									os.write(RspBuf);
									os.flush();
									socket.shutdownOutput();
									os.close();
									is.close();
									socket.close();
									if (null == mDeviceInfo) {
										CldLog.w("device reconnect refused! no: " + strNo + ", pls connect first!");
										CldPndAppUpgradeUtil.trace("", "w device reconnect refused! no: " + strNo + ", pls connect first!");
									}
									else {
										CldLog.w("device reconnect refused! no: " + strNo + ", current no: " + mDeviceInfo.devNo);
										CldPndAppUpgradeUtil.trace("", "w device reconnect refused! no: " + strNo + ", current no: " + mDeviceInfo.devNo);
									}
									return;
								}
								else {
									// On a reconnect, the local deviceInfo stays null, so the
									// disconnect log below is skipped and onDeviceConnect receives
									// null.
									mbReConnected = true;
									CldLog.i("device reconnect ok! no: " + strNo);
									CldPndAppUpgradeUtil.trace("", "device reconnect ok! no: " + strNo);
								}
							}
							else {

								// A fresh connect is rejected when a different device is already
								// stored. A connect with the same devNo replaces the stored info.
								deviceInfo = (SyncDeviceInfo)obj.obj;
								mbReConnected = false;
								//Not first socket, but device no not match with the old
								if ((null != mDeviceInfo) && (!mDeviceInfo.devNo.equals(deviceInfo.devNo))
										|| mConnectedNum >= 3) {
									is.close();
									socket.close();
									CldLog.w("device connected! new no: " + deviceInfo.devNo + ", current no: " + mDeviceInfo.devNo);
									CldPndAppUpgradeUtil.trace("", "w device connected! new no: " + deviceInfo.devNo + ", current no: " + mDeviceInfo.devNo);
									return;
								}

								mDeviceInfo = deviceInfo;
							}

							// The count goes up before the callback is asked, so a veto resets it
							// to 0 instead of decrementing it.
							mbConnected = true;
							mConnectedNum++;
							CldLog.i("sever connect: " + mDeviceInfo.devName + "(" + mDeviceInfo.devNo + ") conn num: " + mConnectedNum);
							CldPndAppUpgradeUtil.trace("", "sever connect: " + mDeviceInfo.devName + "(" + mDeviceInfo.devNo + ") conn num: " + mConnectedNum);
							IServerCallBack serverCallBack = mServerCB.get();
							if ((null != serverCallBack) 
									&& ((1 == mConnectedNum) || (2 == mConnectedNum) || (3 == mConnectedNum))
									&& (!serverCallBack.onDeviceConnect(mDeviceInfo, true, mbReConnected))){
								is.close();
								socket.close();
								mConnectedNum = 0;
								CldLog.w("server reject by out side!");
								CldPndAppUpgradeUtil.trace("", "w server reject by out side!");
								return;
							}

							// This blocks until the session ends. Only after that is the count
							// reduced, and when it reaches 0 the connected flag is cleared and the
							// callback is told.
							handleCmdSocket(socket, is, obj.code);
							mConnectedNum--;
							if (0 == mConnectedNum) {
								mbConnected = false;
							}

							if (null != deviceInfo) {
								CldLog.i("sever disconnect: " + deviceInfo.devName + "(" + deviceInfo.devNo + ") conn num: " + mConnectedNum);
								CldPndAppUpgradeUtil.trace("", "sever disconnect: " + deviceInfo.devName + "(" + deviceInfo.devNo + ") conn num: " + mConnectedNum);
							}

							if ((null != serverCallBack) && (0 == mConnectedNum)) {
								CldPndAppUpgradeUtil.trace("", "null != serverCallBack && 0 == mConnectedNum");
								serverCallBack.onDeviceConnect(deviceInfo, false, false);
							}
							return;
						}
						// 4: file request
						else if (4 == obj.code) {
							SyncFileList.ReqFile reqFile = (SyncFileList.ReqFile)obj.obj;
							handleFileSocket(socket, reqFile);
							return;
						}
					}while(isPkg);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * handle socket for command
	 */
	private void handleCmdSocket(Socket socket, InputStream is, int devType) {
		int len;
		int failCount = 0;	//fail times
		OutputStream os = null;
		byte []buffer;
		byte[] buffer1;
		// reassembly state kept per connection
		boolean mIsNeedGroup = false;
		int mTmpSize = 0;
		byte[] mTmpBytes = null;
		
		try {
			IServerCallBack serverCallBack = mServerCB.get();

			os = socket.getOutputStream();
			
			// These queued commands are written at the top of the first loop pass, before anything
			// is read.
			if (1 == devType) {
				SyncCommand.addVersionStatus(serverCallBack);
				SyncCommand.addApkCountryInfo(serverCallBack);
			}
			else if (8 == devType) {
				SyncCommand.addReConnResponse();
			}

			int timeout = 1000;
			buffer = new byte[20480];
			// Each one-second read timeout counts as a failure. After 15 failures in a row, about
			// 15 seconds without data, the session ends. Handling any message resets the count.
			socket.setSoTimeout(timeout);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		while (!mTcpStop && (failCount < 15)) {
			try {
				boolean isPkg;
				String strhead;
				byte[] data;
				// send all queued commands
				while (null != (data = SyncCommand.take())) {
					os.write(data);
					CldLog.i("send cmd: " + new String(data));				
				}

				len = is.read(buffer);
				// A read of -1 means the peer closed its stream, and the session ends.
				if(len <= 0){
					CldLog.e("socket read size error! size: " + len);
					CldPndAppUpgradeUtil.trace("", "接收到socket的长度出错 size: " + len);
					CldPndAppUpgradeUtil.trace("socketclose.log", "接收到socket的长度出错 size: " + len);
					break;
				}
				CldLog.i("server recv data size: " + len);
				CldPndAppUpgradeUtil.trace("", "收到指令长度 " + len);
				CldLog.i("server recv data : " + new String(buffer));
				// Puts the bytes held from the last read in front of the new ones. For example,
				// with 300 bytes held and 200 bytes read, buffer starts with all 500 and len
				// becomes 500.
				if(mIsNeedGroup) {
					byte[] buffer3 = new byte[20480];
					System.arraycopy(mTmpBytes, 0, buffer3, 0, mTmpSize);
					CldLog.d("mTmpSize"+mTmpSize);
					CldPndAppUpgradeUtil.trace("", "mTmpSize" + mTmpSize);
					System.arraycopy(buffer, 0, buffer3, mTmpSize, len);
					CldLog.d("size"+len);
					CldPndAppUpgradeUtil.trace("", "size" + len);
					System.arraycopy(buffer3, 0, buffer, 0, 20480);
					len += mTmpSize;				
					mIsNeedGroup = false;
				}
				do{
					ProtocolHead protocol = new ProtocolHead();
					protocol.setData(buffer);
					int datalen = protocol.getDataLen(); 
					CldLog.i("len"+datalen);
					CldPndAppUpgradeUtil.trace("", "指令内容总长度： " + datalen);
					
					// If the head announces more payload than has arrived, everything read so far
					// is saved for the next read. For example, len 516 with datalen 1000 gives
					// 1000 > 500, so 516 bytes are held.
					if(datalen > len-16) {
						CldLog.d("需要拼包");
						CldPndAppUpgradeUtil.trace("", "需要拼包");
						mTmpSize = len;
						mIsNeedGroup = true;
						mTmpBytes = new byte[20480];
						System.arraycopy(buffer, 0, mTmpBytes, 0, len);
						CldLog.i("mTmpBytes2 " + new String(mTmpBytes));
						break;
					} else {
						mTmpSize = 0;
						mIsNeedGroup = false;
						mTmpBytes = new byte[20480];
					}

					byte[] buffer2 = new byte[datalen+16];
					System.arraycopy(buffer, 0, buffer2, 0, datalen+16);
					byte[] head = new byte[4];
					System.arraycopy(buffer, 16+datalen, head, 0, 4);
					strhead=new String(head);
					CldLog.d("strHead:"+strhead);
					// len is reduced by the bytes just used, so the completeness check on the next
					// pass sees only what is left. For example, len 300 with datalen 100 leaves
					// 184.
					if(strhead.equals("WIFI")){
						CldLog.i("2需要拆包 ");
						isPkg=true;
						len -= 16 + datalen;
						buffer1=new byte[20480];
						CldLog.d(" byte[] buffer1 = new byte[1024]");
						System.arraycopy(buffer, 16+datalen, buffer1, 0, buffer.length-datalen-16);
						CldLog.d(" System.arraycopy(buffer,len+16,buffer1,0,buffer.length-len-16);");
						buffer=new byte[20480];
						CldLog.d(" buffer = new byte[1024];");
						CldLog.d("2拆包后buffer:"+new String(buffer1));
						buffer=buffer1;	
					}else{
						CldLog.i("2不需要拆包 "+datalen);
						isPkg=false;
					}
					// Each complete message is handled in order. Handling one counts as activity,
					// which clears failCount.
					handleCmdData(buffer2);
					failCount = 0;
				}while(isPkg);
			} catch (SocketTimeoutException e) {
				failCount++;
				CldLog.d(" SocketTimeoutException");
			} catch (Exception e) {
				CldLog.d(e.toString());
				e.printStackTrace();
				failCount++;
				sleep(1000);
			}
		}

		// The socket is closed here, after the loop ends, whether the cause was a stop, a closed
		// stream or too many failures.
		try {
			os.close();
			is.close();
			socket.close();
			mTmpSize = 0;
			mIsNeedGroup = false;
			mTmpBytes = new byte[20480];
			CldLog.i("server cmd socket close!");
			CldPndAppUpgradeUtil.trace("", "socket关闭 server cmd socket close! failCount:" + failCount 
					+ " mTcpPort:" + mTcpPort);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * handle received info
	 */
	private void handleCmdData(byte[] buffer) {
		// A null or empty buffer is ignored, so it does nothing.
		if (null == buffer || buffer.length < 1) {
			return;
		}

		ParseObject obj = CldWifiProtocol.parseData(buffer);				
		if(null == obj) {
			CldPndAppUpgradeUtil.trace("", "解析出对象为空");
			return;
		}

		IServerCallBack serverCallBack = mServerCB.get();
		switch (obj.code) {
			// heartbeat
			case 6:
				SyncCommand.addHeartBeat();
				break;

			// download progress or cancel
			case 9:
			{
				if (null != serverCallBack) {
					String strProgress = ((String)obj.obj).substring(2);
					if (TextUtils.isEmpty(strProgress)) {
						CldLog.e("cmd error! code: " + obj.code);
						return;
					}
					String[] strArr = strProgress.trim().split(",");
					int type = CldNumber.parseInt(strArr[0]);
		
					switch (type) {
						case 3:
							serverCallBack.onDownloadCancel(0);
							break;

						case 4:
						{
							// The progress report needs at least four fields, and shorter ones are
							// dropped without a callback.
							if ((null != strArr) && (strArr.length > 3)) {
								serverCallBack.onDownloadProgress(CldNumber.parseInt(strArr[1]), CldNumber.parseInt(strArr[2]), CldNumber.parseFloat(strArr[3]));
							}
						}
						break;
					
						case 11:
						{
							int progress = 0;
							if ((null != strArr) && strArr.length > 1) {
								progress = CldNumber.parseInt(strArr[1]);
							}
							serverCallBack.onDownloadCancel(progress);
						}
						break;

					}
				}
				
				break;
				
			}

			// download finished
			case 7: 
			{
				if (null != serverCallBack) {
					String strResult = (String)obj.obj;
					int result = 0;
					if (!TextUtils.isEmpty(strResult)) {
						result = CldNumber.parseInt(strResult.trim().split(",")[0]);
					}
		
					if (0 == result) {
						serverCallBack.onDownloadFinish();
					}
					else {
						serverCallBack.onDownloadCancel(0);
					}
				}
				
				break;
			}

			// apk info
			case 1100:
			{
				if (null != serverCallBack) {
					serverCallBack.onGetAppInfo((SyncFileList.ApkFileInfo)obj.obj);
				}
			}
			break;

			// map info
			case 1101:
			{
				if (null != serverCallBack) {
					serverCallBack.onGetMapInfo((List<SyncFileList.MapFileInfo>)obj.obj);
				}
			}
			break;

			// project data info
			case 1102:
			{
				if (null != serverCallBack) {
					serverCallBack.onGetProjectDataInfo((SyncFileList.ProjectDataInfo)obj.obj);
				}
			}
			break;

			
		}
	}

	/**
	 * 
	 * @param socket openned and can read or write
	 * @param reqFile 
	 */
	private void handleFileSocket(Socket socket, SyncFileList.ReqFile reqFile) {
		try {
			OutputStream os;

			// A request that could not be parsed gets no reply, and its socket is just closed.
			if (null == reqFile) {
				CldPndAppUpgradeUtil.trace("", "null == reqFile");
				socket.close();
				return;
			}

			IServerCallBack serverCallBack = mServerCB.get();
			if (null == serverCallBack) {
				socket.close();
				return;
			}
			
			// file request
			String strFile = null;
			if (!serverCallBack.isRefuseFileReq()) {
				strFile = serverCallBack.getFilePath(reqFile.version, reqFile.fileName);
			}

			CldLog.i("file requst: " + reqFile.fileName + "(" + reqFile.offset + "|" + reqFile.length + ")" + reqFile.version);
			CldPndAppUpgradeUtil.trace("", "file requst: " + reqFile.fileName + "(" + reqFile.offset + "|" + reqFile.length + ")" + reqFile.version);
			CldLog.f("file requst: " + strFile);
			CldPndAppUpgradeUtil.trace("", "file requst: " + strFile);

			// Works out how many bytes to send. For example, with a 1000-byte file and offset 200:
			// length -1 sends 800, length 300 sends 300, and length 900 gives -1 because only 800
			// bytes remain. Offset 1000 also gives -1.
			long fileSize = CldFile.getSize(strFile);
			//reset reqFile, should adjust offset or length param before compute left<br>
			long offset = 0;
			if (reqFile.offset > 0) {
				offset = reqFile.offset;
			}
			//request file exist, should 1.offset reset 2.length reset
			if (fileSize > 0) {
				//offset or (offset+length) invalid
				if ((offset >= fileSize) || ((fileSize-offset) < reqFile.length)) {
					fileSize = -1;
				}
				else {
					//length param invalid, means all left
					if (reqFile.length < 0) {
						fileSize -= offset;
					}
					else {
						fileSize = reqFile.length;
					}
				}
			}

			// The size reply is always sent first, even when it reports an error, and a size of
			// zero or less then ends the request.
			byte[] buffer = CldWifiProtocol.packData(5, fileSize + "");
			os = socket.getOutputStream();
			os.write(buffer);

			//length error
			if (fileSize <= 0) {
				os.close();
				socket.close();
				if (null != mDlCb) {
					mDlCb.onFailure("download file size error! size: " + fileSize);
				}
				return;
			}
			
			//It's possible that no command socket connect up, here call connect callback,
			//make this condition equal to normal
			if ((null != mDeviceInfo) && !mbConnected) {
				mbConnected = true;
				CldLog.w("sever connect by file request: " + mDeviceInfo.devName + "(" + mDeviceInfo.devNo + ")");
				CldPndAppUpgradeUtil.trace("", "w sever connect by file request: " + mDeviceInfo.devName + "(" + mDeviceInfo.devNo + ")");
				if (null != serverCallBack){
					serverCallBack.onDeviceConnect(mDeviceInfo, true, mbReConnected);
				}
			}

			// The rate in mDeviceInfo is read as KB/s and turned into bytes per second. For
			// example, rate 100 gives 102400-byte chunks every 1000 ms. Rate 1000 gives 1024000,
			// more than 512000, so 512000-byte chunks go every 500 ms. A rate of zero or less
			// sends 512000-byte chunks with no pause.
			int perBufLen = 512000;
			int interval = (null != mDeviceInfo) ? CldNumber.parseInt(mDeviceInfo.rate)*1024 : 0;
			//interval valid 
			if ((interval > 0) && (interval <= perBufLen)) {
				perBufLen = interval;
			}
			if (interval <= 0) {
				interval = 0;
			}
			else if (interval <= perBufLen) {
				interval = 1000;
			}
			else {
				interval = 1000*perBufLen/interval;
			}

			CldPndAppUpgradeUtil.trace("", "缓存大小:" + perBufLen);
			byte[] buff = new byte[perBufLen];
			File file = new File(strFile);
			FileInputStream fis = new FileInputStream(file);
			// Moves the file position to the requested offset before the first read.
			if (offset > 0) {
				fis.skip(offset);
			}
			
			long left = fileSize; 
			long total = 0;
			long tickStart = SystemClock.elapsedRealtime();
			long tickBase = tickStart;
			int readLen = (left < perBufLen) ? (int)left : perBufLen;
			int retry = 0; 
			long partItem = 0;
			// The loop ends on stop, on three write failures in a row, when all bytes are sent, or
			// when a file read returns nothing.
			while (!mTcpStop && (retry < 3) && (left > 0)) {	//write error retry 3 times
				// readLen is capped at the bytes left, so the last chunk never goes past the
				// requested range.
				readLen = fis.read(buff,0,readLen);
				if (readLen > 0) {
					long tick = SystemClock.elapsedRealtime();
					try {
						os.write(buff, 0, readLen);
					} catch (IOException e) {
						CldLog.i("server socket write error!");
						CldPndAppUpgradeUtil.trace("", "server socket write error!");
						CldPndAppUpgradeUtil.trace("", "异常：" + e.getMessage());
						// A failed write adds to retry and pauses one second, and a successful
						// write sets retry back to 0.
						retry++;
						sleep(1000);
						continue;	
					}
					
					// The write time is subtracted from the interval, so each write plus its sleep
					// takes about one interval.
					int waitMs = (int)(interval - (SystemClock.elapsedRealtime()-tick));
					if (waitMs > 0) {
						sleep(waitMs);
					}
					
					//progress
					total += readLen;
					partItem += readLen;
					left -= readLen;
					readLen = (left < perBufLen) ? (int)left : perBufLen;

					//update progress in 1 second
					long tickEnd = SystemClock.elapsedRealtime();
					long tickSpan = tickEnd - tickBase;
					// The rate is reported about once a second as bytes per second. For example,
					// 204800 bytes sent over 1600 ms gives 128000.
					if (tickSpan > 1000) {
						if (null != mDlCb) {
							long rate = partItem*1000/tickSpan;
							CldLog.i("server send rate: " + (rate/1024) + " KB/s"); 
							try
			                {
								mDlCb.updateProgress(total, fileSize, rate);
			                }
			                catch (Exception e)
			                {
			                    e.printStackTrace();
			                }
							//clear
							partItem = 0;
						}

						sleep(20);
						tickBase = tickEnd;
					}
					// retries count only consecutive write errors
					retry = 0;
				}
				else {
					break;
				}
			}

			// A two-second pause comes before the streams and socket are closed.
			sleep(2000);
			os.close();
			fis.close();
			socket.close();

			CldLog.i("server socket close! file: " + reqFile.fileName);
			CldPndAppUpgradeUtil.trace("", "server socket close! file: " + reqFile.fileName);
			
			CldLog.i("server send total: " + total);
			CldPndAppUpgradeUtil.trace("", "server send total: " + total);

			long tick = SystemClock.elapsedRealtime()-tickStart;
			long rate = total*1000/tick;
			CldLog.i("server elapse: " + (tick/1000) + "s, rate: " + (rate/1024) + " KB/s");
			CldLog.f("server elapse: " + (tick/1000) + "s, rate: " + (rate/1024) + " KB/s");
			
			if (null != mDlCb) {
				// Success means exactly the computed size was sent. A shortfall counts as a cancel
				// if a stop was requested, and as a failure otherwise.
				if (total == fileSize) {
					mDlCb.onSuccess(total, tick);
				}
				else {
					if (mTcpStop) {
						mDlCb.onCancel();
					}
					else {
						mDlCb.onFailure("download error!");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (null != mDlCb) {
				mDlCb.onFailure("download error! exception: " + e.getMessage());
			}
		}
	}
	
	/**
	 * Clearing the device lets any device be accepted by the next code-1 connect.
	 */
	private void stopTcpServer() {
		mTcpStop = true;
		mConnectedIp = null;
		mDeviceInfo = null;
	}
	
	/**
	 * Answers each datagram with this server's address and TCP port. The reply goes back to the
	 * sender because the received packet keeps its source address.
	 */
	public void startUdpServer() {
		mUdpStop = false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					byte[] buffer = new byte[1024];
					DatagramSocket sock = new DatagramSocket(mUdpPort);
					DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
					// The three-second receive timeout lets the loop re-check mUdpStop, so a stop
					// takes effect within about three seconds.
					sock.setSoTimeout(3000);
					String strData = null;
					while(!mUdpStop){
						try {
							sock.receive(packet);
							strData = new String(buffer, 0, packet.getLength());
							CldLog.i("server udp recv: " + strData);
							String sendData = "ip: " + CldWifiUtil.getWifiOrApIpAddress()  
										+ ", port: " + mTcpPort;
							buffer = sendData.getBytes();
							packet.setData(buffer);
							sock.send(packet);
							new String(buffer, 0, packet.getLength());
							CldLog.i("sover udp send: " + strData);
						} catch (IOException e) {
							CldLog.i("server udp time out!");
						}
					}
					sock.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}, "cld-udp-server-thread").start();
	}

	public void stopUdpServer() {
		mUdpStop = true;
	}

	/**
	 * Only a weak reference is kept, so the caller must hold its own reference. Once the callback
	 * is collected, events are skipped and file requests are closed.
	 */
	public void setServerCallBack(IServerCallBack callBack) {
		mServerCB = new WeakReference<IServerCallBack>(callBack);
	}
}
