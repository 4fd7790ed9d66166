/*
 * Runs the sync server: a UDP responder that answers LAN queries with this host's IP and TCP port,
 * and a TCP listener that accepts clients from only one IP at a time. Each accepted socket goes to
 * a pool task that reads one framed packet through CldWifiProtocol. A device-info packet turns the
 * socket into a long-lived command channel for status, the file list and heartbeats. A
 * file-request packet turns it into a one-shot file stream. The singleton shares mConnectedIp,
 * mDeviceInfo and the stop flags between the listener thread and the worker tasks, and
 * setServerCallBack must be called before clients connect.
 */
package com.belbetra.wifisync;

import android.os.SystemClock;
import android.text.TextUtils;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.file.CldFile;
import com.belbetra.log.CldLog;
import com.belbetra.net.wifi.CldWifiUtil;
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

/**
 * socket服务端
 *
 */
public class CldSocketServer extends CldSocketBase {
	/**
	 * Created lazily; getInstanse is synchronized, so concurrent first calls still create only one
	 * instance.
	 */
	private static CldSocketServer mSocketServer = null;
	
	/**
	 * Set from each device-info packet by a worker task and read through getDeviceInfo from any
	 * thread.
	 */
	private SyncDeviceInfo mDeviceInfo = null;
	/**
	 * Set to the IP of the first client accepted after a start; connections from any other address
	 * are closed until stopTcpServer clears it.
	 */
	private String mConnectedIp = null;
	/**
	 * Held weakly, so the server does not keep the callback owner alive; once that owner is
	 * collected, get() returns null and the callbacks are skipped.
	 */
	private WeakReference<IServerCallBack> mServerCB = null;
	
	public synchronized static CldSocketServer getInstanse() {
		if (mSocketServer == null) {
			mSocketServer = new CldSocketServer();
		}
		
		return mSocketServer;
	}
	
	private CldSocketServer() {
	}
	
	/**
	 * A second call while mStarted is true only logs; mStarted is cleared by stop, or by the
	 * listener thread if opening or accepting on the server socket throws.
	 */
	public void start() {
		if (mStarted) {
			CldLog.d("start already!");
			return;
		}
		
		mStarted = true;
		startTcpServer();
		CldLog.d("start success!");
	}
	
	/**
	 * Only raises the flag; the listener thread sees it within its one-second accept timeout and
	 * closes the server socket itself, and the command and file loops check the same flag.
	 */
	public void stop() {
		stopTcpServer();
		mStarted = false;
	}
	
	public SyncDeviceInfo getDeviceInfo() {
		return mDeviceInfo;
	}
	
	// 启动SOCKET服务监听端口是否有数据来获取用户信息
	private void startTcpServer() {
		// Cleared before the thread starts, so a server stopped earlier does not leave the new
		// loop exiting at once.
		mTcpStop = false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					CldLog.i("soceket server start!");
					ServerSocket serverSocket = new ServerSocket(mTcpPort);
					// With a one-second accept timeout the loop can recheck mTcpStop; the
					// resulting SocketTimeoutException is swallowed below.
					serverSocket.setSoTimeout(1000);
					String localAddr = CldWifiUtil.getWifiOrApIpAddress();
					int localPort = serverSocket.getLocalPort();
					CldLog.i("soceket server ip: " + localAddr + ", port: " + localPort);
					CldLog.d("wait for client ..");
					while (!mTcpStop) {
						try {
							Socket socket = serverSocket.accept();
							if (socket != null) {
								if (!mTcpStop) {
									String clientAddr = socket.getInetAddress().getHostAddress();
									int clientPort = socket.getPort();
									CldLog.i("soceket connet! ip: " + clientAddr + ", port: " + clientPort);
									// The first client pins the IP, so a later command socket and
									// file sockets from the same host are accepted while any other
									// host is refused.
									if (TextUtils.isEmpty(mConnectedIp)) {
										mConnectedIp = clientAddr;
									} else if (!mConnectedIp.equals(clientAddr)) {
										socket.close();
										CldLog.w("soceket conneted! new ip: " + clientAddr + ", current ip: " + mConnectedIp);
										continue;
									}
									
									handleSocket(socket);
								} else {
									// If stop was raised while accept was blocked, the new socket
									// is closed and the loop ends.
									socket.close();
									break;
								}
							}
						} catch (SocketTimeoutException e) {
							// Doing nothing
						}
					}
					
					serverSocket.close();
					CldLog.i("soceket server closed!");
				} catch (IOException e) {
					e.printStackTrace();
					// Failing to bind or accept ends the thread and clears mStarted, so start can
					// run again.
					mStarted = false;
				}
			}
		}, "cld-tcp-server-thread").start();
	}
	
	/**
	 * Runs on CldTask so the listener keeps accepting; the whole first packet is taken from a
	 * single read into a 1024-byte buffer.
	 */
	private void handleSocket(final Socket socket) {
		CldTask.execute(new Runnable() {
			public void run() {
				try {
					byte[] data = new byte[1024];
					InputStream is = socket.getInputStream();
					int len = is.read(data);
					CldLog.i("server recv data size: " + len);
					ParseObject parseObj = CldWifiProtocol.parseData(data);
					// A read of zero or fewer bytes, or a packet that fails the length or CRC
					// check, closes the socket without any reply.
					if (len <= 0 || parseObj == null) {
						is.close();
						socket.close();
						return;
					}
					
					if (mServerCB == null) {
						CldLog.e("please set server callback first!");
						is.close();
						socket.close();
						return;
					}
					
					// onDeviceConnect(true) fires first, handleCmdSocket then blocks this task
					// until the channel ends, and onDeviceConnect(false) follows.
					if (ProtocolType.PROT_DEVICE_INFO == parseObj.code) {
						IServerCallBack sercb = mServerCB.get();
						mDeviceInfo = (SyncDeviceInfo)parseObj.obj;
						if (sercb != null)
							sercb.onDeviceConnect(mDeviceInfo, true);
						handleCmdSocket(socket, is);
						if (sercb != null)
							sercb.onDeviceConnect(mDeviceInfo, false);
					} else if (ProtocolType.PROT_FILE_REQ == parseObj.code) {
						SyncFileList.ReqFile reqFile = (SyncFileList.ReqFile)parseObj.obj;
						handleFileSocket(socket, reqFile);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}	
		});
	}
	
	/**
	 * Sends a version-status packet, then the file list if there is one, then serves heartbeat and
	 * download-finished requests until the channel ends.
	 */
	private void handleCmdSocket(final Socket socket, InputStream is) {
		try {
			IServerCallBack sercb = mServerCB.get();
			List<SyncFileList> listFileList = null;
			if (sercb != null)
				listFileList = sercb.getFileList();
			// 返回设备连接信息
			String content = "-1";
			// Status starts at "-1" for no network and becomes "0" with network; pending file
			// lists override both with "1". The licence, or "0" if empty, is appended: network up,
			// two pending lists and no licence give "1,0".
			if (CldPhoneNet.isNetConnected())
				content = "0";
			if (listFileList != null && listFileList.size() > 0) // 有文件版本需要更新
				content = "1";
			String lic = null;
			if (sercb != null)
				lic = sercb.getLicence();
			
			if (TextUtils.isEmpty(lic))
				content += ",0";
			else
				content += "," + lic;
			byte[] data = CldWifiProtocol.packData(ProtocolType.PROT_VER_STATUS, content);
			
			OutputStream os = socket.getOutputStream();
			os.write(data);
			// 发送文件列表
			int listSize = listFileList == null ? 0 : listFileList.size();
			if (listSize > 0) {
				content = "";
				for (int i = 0; i < listSize; i++) {
					content += listFileList.get(i).toString();
					if (i < listSize - 1) {
						content += ",";
					}
				}
				
				data = CldWifiProtocol.packData(ProtocolType.PROT_FILE_LIST, content, listSize);
				os.write(data);
			}
			
			// The loop ends when stop is raised, after three consecutive IO errors (each followed
			// by a one-second sleep), or when read returns zero or less; one-second timeouts only
			// recheck the flag.
			int readFailCount = 0;
			byte[] buffer = new byte[1024];
			socket.setSoTimeout(1000);
			while (!mTcpStop && readFailCount < 3) {
				try {
					int len = is.read(buffer);
					if (len > 0) {
						CldLog.i("server recv data size: " + len);
						ParseObject parseObj = CldWifiProtocol.parseData(buffer);
						if (parseObj == null) {
							// A packet that fails to parse gets no reply.
							continue;
						}
						
						// 未知类型的请求以上一次发送的内容应答
						int code = ProtocolType.PROT_UNKNOWN;
						switch (parseObj.code) {
							case ProtocolType.PROT_HEART_BEAT: {
								// After a heartbeat, content stays "1", so later requests with
								// unhandled codes are answered with PROT_UNKNOWN and "1".
								code = ProtocolType.PROT_HEART_BEAT;
								content = "1";
							}
							break;
							case ProtocolType.PROT_DOWNLOAD_OK: {
								// 文件下载完毕
								if (sercb != null)
									sercb.onDownloadFinish();
								// A download-finished packet gets no reply, and continue skips
								// resetting readFailCount.
								continue;
							}
						}
						
						data = CldWifiProtocol.packData(code, content);
						os.write(data);
						readFailCount = 0;
					} else {
						CldLog.e("socket read size error! size: " + len);
						break;
					}
				} catch (SocketTimeoutException e) {
					// Doing nothing
				} catch (IOException e) {
					e.printStackTrace();
					readFailCount++;
					sleep(1000);
				}
			}
			
			os.close();
			is.close();
			socket.close();
			CldLog.d("server cmd socket close!");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Validates the request, resolves the path through the callback, and replies with a
	 * PROT_FILE_RES holding the byte count it will send (-1 for a bad range). It then streams
	 * exactly that many bytes and reports the outcome to mDlCb.
	 */
	private void handleFileSocket(Socket socket, SyncFileList.ReqFile reqFile) {
		try {
			// A request whose fileName or version has a ".." path segment is closed with no reply.
			if (reqFile == null || hasParentRef(reqFile.fileName) || hasParentRef(reqFile.version)) {
				socket.close();
				return;
			}
			
			IServerCallBack sercb = mServerCB.get();
			if (sercb == null) {
				socket.close();
				return;
			}
			
			// 发送文件数据
			String filePath = sercb.getFilePath(reqFile.version, reqFile.fileName);
			CldLog.d("file requst: " + filePath);
			long fileSize = CldFile.getSize(filePath);
			// A negative offset is treated as zero.
			long pos = reqFile.offset > 0 ? reqFile.offset : 0;
			if (fileSize > 0) { // 文件获取正确
				// With a 1000-byte file, offset 200 and length -1 send 800 bytes, while offset 200
				// and length 900 give 1100 > 1000, so -1 is sent and nothing is streamed. A size
				// of zero or less from CldFile.getSize is sent as it is.
				if (pos >= fileSize || pos + reqFile.length > fileSize) { // 读取位置错误
					fileSize = -1;
				} else {
					fileSize = reqFile.length < 0 ? fileSize - pos : reqFile.length;
				}
			}
			
			// 返回待发送的文件长度
			String fileLen = fileSize + "";
			byte[] data = CldWifiProtocol.packData(ProtocolType.PROT_FILE_RES, fileLen);
			OutputStream os = socket.getOutputStream();
			os.write(data);
			// 文件可以下载
			if (fileSize > 0) {
				int writeFailCount = 0;
				long oneSec = 0;
				byte[] bytes = new byte[102400];
				File file = new File(filePath);
				FileInputStream fis = new FileInputStream(file);
				if (pos > 0) {
					fis.skip(pos);
				}
				
				long totalFileSize = fileSize;
				long total = 0;
				long timeTotal = SystemClock.elapsedRealtime();
				long timePre = timeTotal;
				// Each read is capped at the bytes still owed, so streaming stops exactly at the
				// requested length and not at the end of the file.
				int readLen = fileSize < 102400 ? (int) fileSize : 102400;
				long timeCur, second;
				// The loop ends when stop is raised, after three consecutive write failures, when
				// every requested byte is sent, or at end of file.
				while (!mTcpStop && writeFailCount < 3 && fileSize > 0
						&& (readLen = fis.read(bytes, 0, readLen)) > 0) {
					try {
						os.write(bytes, 0, readLen);
						writeFailCount = 0;
						total += readLen;
						oneSec += readLen;
						fileSize -= readLen;
						readLen = fileSize < 102400 ? (int) fileSize : 102400;
					} catch (IOException e) {
						CldLog.d("server socket write error!");
						// A failed write sleeps one second and counts toward the limit of three.
						writeFailCount++;
						sleep(1000);
						continue;
					}
					
					timeCur = SystemClock.elapsedRealtime();
					second = timeCur - timePre;
					// About once a second, the rate in bytes/s is bytes since the last report
					// times 1000 over the elapsed ms: 2,000,000 bytes in 1250 ms give 1,600,000,
					// logged as 1562 KB/s.
					if (second > 1000) {
						timePre = timeCur;
						if (mDlCb != null) {
							long rate = oneSec * 1000/ second;
							CldLog.d("server send rate: " + rate / 1024 + " KB/s");
							try {
								mDlCb.updateProgress(total, totalFileSize, rate);
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							oneSec = 0;
						}
						
						sleep(20);
					}
				}
				
				os.close();
				fis.close();
				socket.close();
				CldLog.d("server socket close! file: " + reqFile.fileName);
				CldLog.d("server send total: " + total);				
				second = SystemClock.elapsedRealtime() - timeTotal;
				long rate = second > 0 ? total * 1000 / second : 0;
				CldLog.d("server elapse: " + (second / 1000) + "s, rate: " + (rate / 1024) + " KB/s");
				CldLog.f("server elapse: " + (second / 1000) + "s, rate: " + (rate / 1024) + " KB/s");
				if (mDlCb != null) {
					// Success needs every requested byte sent; a shortfall is reported as a cancel
					// if stop was raised and as a failure otherwise.
					if (total == totalFileSize) {
						mDlCb.onSuccess(total, second);
					} else {
						if (mTcpStop) {
							mDlCb.onCancel();
						} else {
							mDlCb.onFailure("download error!");
						}
					}
				}
			} else {
				os.close();
				socket.close();
				if (mDlCb != null)
					mDlCb.onFailure("download file size error! size: " + fileSize);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (mDlCb != null)
				mDlCb.onFailure("download error! exception: " + e.getMessage());
		}
	}
	
	/**
	 * Splits on '/' or '\' and matches only whole segments: "a/../b" returns true, "a..b" returns
	 * false, and null returns false.
	 */
	private static boolean hasParentRef(String name) {
		if (name == null)
			return false;
		for (String part : name.split("[/\\\\]")) {
			if ("..".equals(part))
				return true;
		}
		return false;
	}
	
	private void stopTcpServer() {
		mTcpStop = true;
		// Clearing the pinned IP lets the next client from any host be accepted after a restart.
		mConnectedIp = null;
	}
	
	// 启动UDP服务，应答局域网内的查询，返回本机IP和TCP端口
	public void startUdpServer() {
		// Each datagram, whatever it holds, gets the reply "ip: <addr>, port: <tcp port>" sent
		// back to its sender, because pkg still holds the sender's address after receive.
		mUdpStop = false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					byte[] data = new byte[1024];
					DatagramSocket socket = new DatagramSocket(mUdpPort); // 端口号
					DatagramPacket pkg = new DatagramPacket(data, data.length);
					// The three-second timeout lets the loop recheck mUdpStop; timeouts and other
					// IO errors are both only logged.
					socket.setSoTimeout(3000); // 设置阻塞时间
					while (!mUdpStop) {
						try {
							socket.receive(pkg);
							String strRecv = new String(data, 0, pkg.getLength());
							CldLog.i("sover udp recv: " + strRecv);
							strRecv = "ip: " + CldWifiUtil.getWifiOrApIpAddress() + ", port: " + mTcpPort;
							data = strRecv.getBytes();
							pkg.setData(data);
							socket.send(pkg);
							String strSend = new String(data, 0, pkg.getLength());
							CldLog.i("sover udp send: " + strSend);
						} catch (IOException e) {
							CldLog.i("server udp time out!");
						}
					}
					
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}, "cld-udp-server-thread").start();
	}

	public void stopUdpServer() {
		// The UDP thread notices this within its three-second receive timeout and then closes its
		// socket.
		mUdpStop = true;
	}
	
	public void setServerCallBack(IServerCallBack serverCB) {
		// Replaces any earlier callback; because only a weak reference is kept, the caller must
		// hold its own strong reference.
		mServerCB = new WeakReference<IServerCallBack>(serverCB);
	}
	
	
	// 回调接口函数
	public interface IServerCallBack {
		/**
		 * A non-empty result sets the status to "1" and is sent as the file list.
		 */
		public List<SyncFileList> getFileList();
		/**
		 * Maps a requested version and file name to a local path; a path whose size is not
		 * positive is answered with a failure.
		 */
		public String getFilePath(String version, String fileName);
		/**
		 * An empty licence is sent as "0".
		 */
		public String getLicence();
		/**
		 * Called with true before the command loop and with false after it ends.
		 */
		public void onDeviceConnect(SyncDeviceInfo devInfo, boolean connected);
		public void onDownloadFinish();
	}
}
