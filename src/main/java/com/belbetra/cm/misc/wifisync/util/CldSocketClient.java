/*
 * Finds a sync server on the local network and talks to it over TCP through one shared instance.
 * startUdpSearch broadcasts a request, and the first reply fills the server IP and TCP port. start
 * and startFileRequest later connect to that address, so the search or the setters must run first.
 * start opens a background session that announces the device, then answers server requests and
 * sends heartbeats. startFileRequest downloads one file into a folder on a pooled task and reports
 * through the download callback. Both TCP paths poll the same stop flag, so stop ends a session
 * and a running download together.
 */
package com.belbetra.cm.misc.wifisync.util;

import android.os.SystemClock;

import com.belbetra.log.CldLog;
import com.belbetra.net.wifi.CldWifiUtil;
import com.belbetra.utils.CldNumber;
import com.belbetra.utils.CldTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Iterator;
import java.util.List;

/**
 * 
* 类描述：客户端
 */
public class CldSocketClient extends CldSocketBase{

	
	/**
	 * Created lazily; getInstanse is synchronized, so concurrent first calls create only one
	 * instance.
	 */
	private static CldSocketClient mSocketClient = null;
	/**
	 * Filled by the UDP search reply or by setServerIp, and read by both TCP threads when they
	 * open a socket.
	 */
	private String                 mServerIp = null;
	
	public static synchronized CldSocketClient getInstanse() {
		
		if(mSocketClient == null) {
			mSocketClient = new CldSocketClient();
		}
		return mSocketClient;
	}
	
	private CldSocketClient() {
		
	}
	
	public void setServerIp(String ip) {
		this.mServerIp = ip;
	}
	
	public String getServerIp() {
		return this.mServerIp;
	}
	
	public int getServerPort() {
		return this.mTcpPort;
	}
	
	public void start(SyncDeviceInfo info) {
		if(mStarted) {
			CldLog.d("start already!");
			return;
		}
		startTcpClient(info);
		// Set as soon as the session thread is launched, not once it connects, so a second start
		// is ignored even if the first connection failed.
		mStarted = true;
		CldLog.d("start success!");
	}
	
	/**
	 * 断开连接
	 */
	public void stop() {
		// Only raises the flag; the session thread sees it at its next loop check, within about
		// one 1 s read timeout.
		stopTcpClient();
		mStarted = false;
	}
	
	public void startUdpSearch() {

		mUdpStop = false;
		new Thread(new Runnable() {
			public void run() {
				try {
					// client send
					String sendData = "send me the ip!";
					byte[] sendBuf = sendData.getBytes();

					// Bound to the port the reply is expected on, and closed in finally before the
					// receive socket binds that port again.
					DatagramSocket udpSend = new DatagramSocket(mUdpPort);
					try {
						String myIp = CldWifiUtil.getIPAddress();
						// 自动获取广播ip
						InetAddress broadAddr = InetAddress.getByName(myIp.substring(0, myIp.lastIndexOf(".")) + ".255");
						CldLog.d("client udp ip:" + broadAddr.getHostAddress());
						// 广播方式publish
						DatagramPacket sendPacket = new DatagramPacket(
								sendBuf, sendBuf.length, broadAddr, mUdpPort);
						udpSend.setSoTimeout(3000);
						udpSend.send(sendPacket);
					} finally {
						udpSend.close();
					}
					CldLog.i("client udp send: " + new String(sendBuf));
				} catch (IOException e) {
					e.printStackTrace();
				}

				// client receive
				try {
					byte[] recBuf = new byte[1024];
					DatagramSocket udpRecv = new DatagramSocket(mUdpPort);
					DatagramPacket recPacket = new DatagramPacket(recBuf,
							recBuf.length);
					udpRecv.setSoTimeout(3000); // 3s timeout
					// Each receive waits up to 3 s, so stopUdpSearch takes effect within about 3
					// s; the first datagram ends the wait.
					while (!mUdpStop) {
						try {
							udpRecv.receive(recPacket);
							CldLog.i("client udp recv: ["
									+ new String(recBuf, 0, recPacket.getLength()) + "]"
									+ " from ip: " + recPacket.getAddress().getHostAddress());
							break;
						} catch (IOException e) {
							CldLog.i("client udp time out!");
						}
					}
					udpRecv.close();
					
					String recData = new String(recBuf, 0, recPacket.getLength());
					// Characters from index 4 up to the first comma become the server IP, and the
					// port is parsed from 8 characters past the comma. With the comma at index 15,
					// the IP is characters 4 to 14 and the port starts at index 23. A comma before
					// index 4, or no comma, rejects the reply.
					int split = recData.indexOf(",");
					if(split < 4) {
						CldLog.e("client udp recv invalid data!");
						return;
					}
					mServerIp = recData.substring(4, split);
					
					try {
						// A malformed port keeps the previous mTcpPort but still keeps the new IP.
						mTcpPort = Integer.parseInt(recData.substring(split+8));
					}catch(NumberFormatException e) {
						e.printStackTrace();
					}
					CldLog.i("parse ip: " + mServerIp+", port: " + mTcpPort);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}, "cld-udp-client-thread").start();
	}

	
	public void stopUdpSearch() {

		mUdpStop = true;

	}

	/**
	 * 发送心跳包、请求文件列表
	 * 服务端响应后、接收服务端请求并处理
	 * 可接收阻塞
	 */
	private void startTcpClient(SyncDeviceInfo dev) {
		
		mTcpStop = false;
		new Thread(new Runnable() {
			public void run() {

				try {
					// client tx
					byte[] recBuf = new byte[2048];
					Socket socket = new Socket(mServerIp, mTcpPort);
					// The 30 s timeout covers the handshake; it is cut to 1 s before the request
					// loop.
					socket.setSoTimeout(30000); //recv timeout 30s
					socket.setKeepAlive(true);
	
					OutputStream outStream = socket.getOutputStream();
					InputStream inStream = socket.getInputStream();
					byte[] sendBuf = null;
					
					// 无设备信息时断线重连
					if(dev != null) {
						sendBuf = CldWifiProtocol.packData(1, dev.toString());
					} else {
						sendBuf = CldWifiProtocol.packData(8, "43AC33F3");
					}
					try {
						outStream.write(sendBuf);
						
						if(dev == null) {
							if(inStream.read(recBuf) > 0) {
								ParseObject obj = CldWifiProtocol.parseData(recBuf);
								if(obj != null) {
									CldLog.i("reconnect response: " + obj.code + "|" + obj.obj);
								}
							}
						}
						
					}catch(IOException e) {
						e.printStackTrace();
						// A failed first write closes the socket and ends the thread without
						// retrying.
						socket.close();
						return;
					}

					// client rx
					int idle = 0;
					boolean parseData = false;
					
					
					// 离线传输进度条
					float rate = 0f;
					int step = 0;
					
					
					if(dev != null) {
						CldLog.d("client send device info! size: " + sendBuf.length);
						// 服务端响应设备信息
						ParseObject obj = CldWifiProtocol.parseStream(inStream);
						if(obj != null) {
							if(2 == obj.code) {
								int status = CldNumber.parseInt((String)obj.obj);
								CldLog.d("server reponse status: "+status+", src: "+obj.obj);
								if( status == 1) {
									int size = inStream.read(recBuf); // get ifo list
									CldLog.d("client recv data size: " + size);
									obj = CldWifiProtocol.parseData(recBuf);
									if (obj != null) {
										CldLog.d("client recv file list! code: "+obj.code);
									
									// print recv file list
									List<SyncFileList> fileList = (List<SyncFileList>)obj.obj;
									Iterator<SyncFileList> iter = fileList.iterator();
									String resl = "";
									while(iter.hasNext()) {
										resl += iter.next().toString() + "|";
									}
									CldLog.d("recv file list: " + fileList.size() + ", content: " + resl);
									}
								}
							}
							
						}
					}
					
					// set read timeout, 1s
					socket.setSoTimeout(1000);

					// With the 1 s read timeout, 15 idle rounds in a row end the session after
					// about 15 s of silence; a read returning 0 or less ends it at once.
					while (!mTcpStop && idle < 15) {
						
						try {
							// From the fifth idle round on, each round sends a code 6 heartbeat
							// instead of a progress report.
							if(idle >= 5) {
								// 发送空包，只需heart beat
								sendBuf = CldWifiProtocol.packData(6, "0");
								outStream.write(sendBuf);
							} else if( parseData ){
								// Once code 13 has arrived, progress grows by 0.2 each round,
								// timed-out rounds included, and step rises one per band of 20.
								// After about 101 rounds rate passes 20, so step is 1; after about
								// 500 rounds it is clamped at 100 with step 5.
								rate = rate + 0.2f;
								if(rate >= 100.0f) {
									step = 5;
									rate = 100.0f;
								} else if(rate > 80.0f) {
									step = 4;
								} else if(rate > 60.0f) {
									step = 3;
								} else if(rate > 40.0f) {
									step = 2;
								} else if(rate > 20.0f) {
									step = 1;
								}
								
								sendBuf = CldWifiProtocol.packData(9,
										String.format("0,4,5,%d,%1.1f", step, rate));
								outStream.write(sendBuf);
							}
	
							int size = inStream.read(recBuf);
							if( size <= 0 ) {
								CldLog.e("socket read size error! size: "+size);
								idle++;
								sleep(1000);
								break;
							} else {
								CldLog.i("client recv data size: " + size);
							}

							idle = 0;
							ParseObject obj = CldWifiProtocol.parseData(recBuf);
							if (obj != null) {
								if(13 == obj.code) {
									parseData = true;
								}
								if(6 == obj.code) {
									CldLog.i("client recv heart beat reponse!");
								} else if(1110 == obj.code) {
									// A code 1110 request is answered with code 11 carrying 0,1,
									// followed by the app info text.
									SyncFileList.ApkFileInfo apk = (SyncFileList.ApkFileInfo)obj.obj;
									sendBuf = CldWifiProtocol.packData(11,
											"0,1," + apk.toString());
									
									CldLog.i("client recv app request: " + apk.toString());
									outStream.write(sendBuf);
								
								} else if(1111 == obj.code) {
									List<SyncFileList.MapFileInfo> mapList = (List<SyncFileList.MapFileInfo>)obj.obj;
									Iterator<SyncFileList.MapFileInfo> iter = mapList.iterator();
									// The reply lists the map count and then each map, e.g. two
									// maps give 0,2,2,first,second.
									String resl = "" + mapList.size();
									while(iter.hasNext()) {
										resl += ","+(iter.next()).toString();
									}
									
									CldLog.i("client recv map request: " + resl);
									
									sendBuf = CldWifiProtocol.packData(11,
											"0,2," + resl);
									outStream.write(sendBuf);
									
								} else {
									CldLog.i("client recv code: " + obj.code +", content: "+obj.obj);
								}
							}
						} catch (SocketTimeoutException e) {
							idle++;
							continue;
						} catch (IOException e) {
							idle++;
							sleep(1000);
							continue;
						}
					}

					inStream.close();
					outStream.close();
					socket.close();
					CldLog.d("client socket close!");
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}, "cld-tcp-client-thread").start();
		
	}
	
	/**
	 * 下载传输
	 */
	public void startFileRequest(SyncFileList.ReqFile rf, String path) {

		// Shares the session's stop flag, so stop() cancels this download, and starting a download
		// clears an earlier stop.
		mTcpStop = false;
		
		File parent = new File(path);
		if(!parent.exists()) {
			parent.mkdirs();
		}
		
		CldTask.execute(new Runnable() {
			public void run() {

				try {
					// client tx
					int reSendCnt = 30; // retry max 30s
					Socket socket = new Socket(mServerIp, mTcpPort);
					socket.setSoTimeout(30000); // recv timeout 30s
					socket.setKeepAlive(true);
					
					if(mDlCb != null) {
						mDlCb.onConnecting(false, "connecting to server...");
					}

					// write
					byte[] sendBuf = CldWifiProtocol.packData(4, rf.toString());
					OutputStream outStream = socket.getOutputStream();
					outStream.write(sendBuf);

					// read
					InputStream inStream = socket.getInputStream();
					long rspSize = 0;
					ParseObject obj = CldWifiProtocol.parseStream(inStream);
					// The server must answer the code 4 request with code 5 whose text is the byte
					// count. Any other reply, or a count of 0 or less, closes the connection and
					// reports failure.
					if(obj != null && 5 == obj.code) {
						rspSize = CldNumber.parseLong((String)obj.obj);
					} else {
						// response error, need exit
						CldLog.e("file request server reponse error! file: "+rf.fileName);
					}
					
					// 响应错误或大小无效，断开连接
					if(rspSize <= 0 ) {
						CldLog.e("file request server reponse length: "+rspSize+", file: "+rf.fileName);
						inStream.close();
						outStream.close();
						socket.close();
						
						if(mDlCb != null) {
							mDlCb.onFailure("download file size error! size: "+rspSize);
						}
						
						return;	
					}


					// get data to file
					byte[] fileBuf = new byte[102400];

					// Each read asks for at most 102400 bytes and never more than are still
					// expected, so the stream is not read past this file.
					int size = 102400;
					if(rspSize < size) {
						size = (int)rspSize;
					}
					
					int receive = 0; 
					long totalRecv = 0;
					String outPath = path;
					if(!outPath.endsWith("/")) {
						outPath = outPath +"/";
					}
					
					outPath = outPath + rf.fileName;
					
					File outFile = new File(outPath);
					// Rejects a file name that resolves outside the target folder before anything
					// is written.
					if(!isInsideFolder(new File(path), outFile)) {
						CldLog.e("file request invalid file name! file: "+rf.fileName);
						inStream.close();
						outStream.close();
						socket.close();
						
						if(mDlCb != null) {
							mDlCb.onFailure("download file name error! file: "+rf.fileName);
						}
						
						return;
					}
					
					boolean append = false;
					// A positive offset appends to the existing file; otherwise the file is
					// overwritten.
					if(rf.offset > 0) {
						append = true;
					}
					FileOutputStream fop = new FileOutputStream(outFile, append);
					long tickCount = SystemClock.elapsedRealtime();

	        		long tickSubRecv = 0;
	        		long tickSubCount = tickCount; // start time
	        		long subSize = rspSize;
					
					while(!mTcpStop && reSendCnt > 0 && subSize > 0) {
						try {
							receive = inStream.read(fileBuf, 0, size);
						} catch (IOException e) {
							reSendCnt--;
							sleep(1000);
							continue;
						}
						if( receive <= 0 ) {
							CldLog.e("socket read size error! size: "+receive+", file: "+rf.fileName);
							break;
						}

						fop.write(fileBuf, 0, receive); // save file
						
						totalRecv += receive;
						tickSubRecv += receive;
						subSize -= receive;
						
						// With 250000 bytes expected, reads of 102400, 102400 and then 45200
						// complete the file.
						if(subSize < size) {
							size = (int)subSize;
						}
						
						long now = SystemClock.elapsedRealtime();
						long subNow = now - tickSubCount;
						// Progress goes out about once a second as bytes per second. For example,
						// 512000 bytes over 1250 ms gives 409600, which is logged as 400 KB/s.
						if(subNow > 1000) { // 1s show a rate

							if(mDlCb != null) {
								// 离线传输进度更新
								long speed = 1000*tickSubRecv/subNow;
								CldLog.d("client recv rate: "+ speed/1024 + " KB/s");
								
								try {
									mDlCb.updateProgress(totalRecv, rspSize, speed);
								} catch(Exception e) {
									e.printStackTrace();
								}
								tickSubRecv = 0;
							}
							
							sleep(20);
							tickSubCount = now;
						}
						
						reSendCnt = 30; // 接收到数据，重新计数
					}

					inStream.close();
					outStream.close();
					fop.close();
					
					socket.close();
					CldLog.d("client socket close! file: "+rf.fileName);
					
					CldLog.d("client recv total: "+totalRecv);
					long elapse = SystemClock.elapsedRealtime() - tickCount;
					long avgRate = elapse > 0 ? 1000*totalRecv/elapse : 0;
					CldLog.d("client elapse: "+elapse/1000+"s, rate: "+avgRate/1024+" KB/s");
					// 离线传输数据存日志
					CldLog.f("client elapse: "+elapse/1000+"s, rate: "+avgRate/1024+" KB/s");
					
					if(mDlCb != null) {
						// Success needs exactly the announced byte count; short of it, the outcome
						// is a cancel if the stop flag was raised, otherwise a failure.
						if(totalRecv == rspSize) {
							mDlCb.onSuccess(totalRecv, elapse);
						} else if(mTcpStop) { // cancel
							mDlCb.onCancel();
						} else { // failure
							mDlCb.onFailure("download error!");
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
					if(mDlCb != null) {
						mDlCb.onFailure("download error! exception: "+e.getMessage());
					}
				}

			}
		});

	}

	private void stopTcpClient() {
		mTcpStop = true;
	}
	
	/**
	 * Compares canonical paths, so links and .. segments are resolved first. The added separator
	 * stops a sibling such as /data/dl2/x from matching the base /data/dl.
	 */
	private static boolean isInsideFolder(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		if(!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return filePath.startsWith(basePath);
	}
	

}
