/*
 * Finds a sync server on the local network by UDP broadcast, then talks to it over TCP from
 * background threads. startUdpSearch fills mServerIp and mTcpPort from the server's reply. start
 * then uses them to send device info and keep a heartbeat connection, and startFileRequest uses
 * them to download one file into a directory, reporting through the inherited download callback.
 * One instance is shared through getInstanse. The threads coordinate only through the inherited
 * mUdpStop and mTcpStop flags, so stop() also cancels a running download.
 */
package com.belbetra.wifisync;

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
import java.util.List;

public class CldSocketClient extends CldSocketBase{

		
	/**
	 * Lazily created singleton; getInstanse is synchronized so concurrent first calls get the same
	 * object.
	 */
	private static CldSocketClient mSocketClient = null;
	
	/**
	 * Null until set by setServerIp or by a parsed UDP reply; both TCP paths connect to it, so one
	 * of these must happen first.
	 */
	private String  	mServerIp     = null;
	
	
	public static synchronized CldSocketClient getInstanse() {
		if (null == mSocketClient) {
			mSocketClient = new CldSocketClient();
		}
		return mSocketClient;
	}
	
	private CldSocketClient() {
	}
	
	public void setServerIp(String serverIp) {
		mServerIp = serverIp;
	}
	
	public String getServerIp() {
		return mServerIp;
	}
	
	public int getServerPort() {
		return mTcpPort;
	}
	
	/**
	 * mStarted only guards against launching a second heartbeat thread; it is set as soon as the
	 * thread is started, before any connection is made.
	 */
	public void start(final SyncDeviceInfo devInfo) {
		if (mStarted) {
			CldLog.d("start already!");
		}else{
			startTcpClient(devInfo);
			mStarted = true;
            CldLog.d("start success!");
		}
	}
	
	/**
	 * Only raises the stop flag, which the worker notices at its next loop check. Because the flag
	 * is shared, a running startFileRequest download stops too.
	 */
	public void stop() {
		stopTcpClient();
		mStarted = false;
	}
	
	public void startUdpSearch() {
        mUdpStop = false;
		new Thread(new Runnable() {
			public void run() {
				try {
					String msg = "send me the ip!";
					byte[] data = msg.getBytes();
					DatagramSocket cSocket = new DatagramSocket(mUdpPort);
					try {
						String tip = CldWifiUtil.getIPAddress();
						int pos = tip.lastIndexOf(".");
						InetAddress cInetAddress = InetAddress.getByName(tip.substring(0, pos) + ".255");
						CldLog.d("client udp ip:" + cInetAddress.getHostAddress());
						DatagramPacket pkg = new DatagramPacket(data, data.length, cInetAddress, mUdpPort);
						cSocket.setSoTimeout(3000);
		                cSocket.send(pkg);
					} finally {
		                // Closed here so the receive socket below can bind the same port.
		                cSocket.close();
					}
	                CldLog.i("client udp send: " + new String(data));
				} catch (IOException e) {
					e.printStackTrace();
				}
			
					try {
						byte[] data = new byte[1024];
						// A second socket on the same port listens for the answer; each receive
						// waits at most 3 s, so mUdpStop is rechecked about every 3 s until a
						// packet arrives.
						DatagramSocket cSocket = new DatagramSocket(mUdpPort);
						DatagramPacket pkg = new DatagramPacket(data, data.length);
						cSocket.setSoTimeout(3000);
						while (!mUdpStop) {
							try {
								cSocket.receive(pkg);
								CldLog.i("client udp recv: [" + new String(data, 0, pkg.getLength()) + "] from ip: "
										+ pkg.getAddress().getHostAddress());
								break;
							} catch (IOException e) {
								CldLog.i("client udp time out!");
							}
						}
						cSocket.close();		
						// The reply is parsed by position: the IP runs from the fifth character up
						// to the first comma, and the port from eight characters past that comma
						// to the end.
						String res = new String(data, 0, pkg.getLength());
						int spos = res.indexOf(",");
						// no usable reply, e.g. the search was stopped before the server answered
						if (spos < 4) {
							return;
						}
						mServerIp = res.substring(4, spos);
						try {
							// A malformed port leaves the previous mTcpPort in place, while
							// mServerIp has already been updated.
							mTcpPort = Integer.parseInt(res.substring(spos + 8));
						} catch (NumberFormatException ne) {
							ne.printStackTrace();
						}
						CldLog.i("parse ip: " + mServerIp + ", port: " + mTcpPort);
						return;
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
	 * Runs one connection on its own thread. It sends a device-info handshake, optionally reads a
	 * file list, then heartbeats until stopped or after three consecutive failed rounds.
	 */
	private void  startTcpClient(final SyncDeviceInfo devInfo) {
		mTcpStop = false;
		new Thread(new Runnable() {
			public void run() {
				try {
					byte [] buffer = new byte[1024];
					Socket clientSocket = new Socket(mServerIp, mTcpPort);
                    // A 30 s read timeout for the handshake; it is lowered to 1 s for the
                    // heartbeat loop below.
                    clientSocket.setSoTimeout(30000);
                    clientSocket.setKeepAlive(true);

                    String content = devInfo.toString();
                    // Message code 1 carries devInfo's text form; the server is expected to answer
                    // with code 2 holding a numeric status.
                    byte[] data = CldWifiProtocol.packData(1, content);
                    OutputStream os = clientSocket.getOutputStream();
                    try {
                        os.write(data);
                    } catch (IOException e1) {
 						e1.printStackTrace();
 						clientSocket.close();
 						return;
 					}
					CldLog.d("client send device info! size: " + data.length);
					
					InputStream ins = clientSocket.getInputStream();		
					ParseObject ret = CldWifiProtocol.parseStream(ins);
					int size = 0;
					
					if (null != ret){
						if (2 == ret.code) {
							int status = CldNumber.parseInt((String)ret.obj);
							CldLog.d("server reponse status: " + status);
							// A positive status means a file list follows; it is taken from a
							// single read of at most 1024 bytes and is only logged.
							if (status > 0) {
								size = ins.read(buffer);
								CldLog.d("client recv data size: " + size);
								ret = CldWifiProtocol.parseData(buffer);
								if (null != ret) {
									CldLog.d("client recv file list! code: " + ret.code);
								@SuppressWarnings("unchecked")
								List<SyncFileList> fls = (List<SyncFileList>)ret.obj;
								String filelist = "";
								for (SyncFileList fl : fls) {
									filelist += fl.toString() + "|";
								}
								CldLog.d("recv file list: " + fls.size() + ", content: " + filelist);
								}
							}
						}
					}
					
					// timeoutNum counts consecutive failed rounds; any received data resets it,
					// and the loop exits once it reaches 3.
					int timeoutNum = 0;
					clientSocket.setSoTimeout(1000);
					while (!mTcpStop) {
						try {
							if (timeoutNum > 2) {break;}
							
					        String content1 = "0";
					        // A heartbeat is code 6 with payload "0"; any nonempty read counts as
					        // a live server, and a code-6 reply is merely logged.
					        byte[] data1 = CldWifiProtocol.packData(6, content1);
					        os.write(data1);
							size = ins.read(buffer);
							if (size > 0) {
								CldLog.i("client recv data size: " + size);
								timeoutNum = 0;
								ret = CldWifiProtocol.parseData(buffer);
								if (null != ret) {
									if (6 == ret.code) {
									    CldLog.i("client recv heart beat reponse!");
									}
								}
								// Waits about 5 s before the next heartbeat in 1 s steps, skipping
								// the remaining sleeps once mTcpStop is set so stop() takes effect
								// quickly.
								for (int i=0; i < 5; i++) {
									if (!mTcpStop) {
										sleep(1000);
									}
								}
							}else{
								CldLog.e("socket read size error! size: " + size);
								timeoutNum++;
								sleep(1000);
							}
						}catch (SocketTimeoutException e) {	
							// The 1 s read timeout has already waited, so no extra sleep is added
							// here.
							timeoutNum++;
						}catch (IOException e) {
							timeoutNum++;
							sleep(1000);
						}
					}
					
					ins.close();
					os.close();
					clientSocket.close();
					CldLog.d("client socket close!");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		},"cld-tcp-client-thread").start();	
	}
	
	private void stopTcpClient() {
		mTcpStop = true;
	}
	
	/**
	 * Compares canonical paths, which resolve ".." and symbolic links. A separator is appended to
	 * the base so that a sibling such as /data/dl2 is not taken as inside /data/dl.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base += File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}
	
	/**
	 * Downloads reqFile.fileName into savePath on a CldTask worker. It clears the shared mTcpStop
	 * flag first, and stop() can later cancel the download.
	 */
	public void startFileRequest(final SyncFileList.ReqFile reqFile, final String savePath) {
		mTcpStop = false;
	    File f = new File(savePath);
	    if (!f.exists()){
	        f.mkdirs();
	    }
	    
	    CldTask.execute(new Runnable() {
			public void run() {
				try {
					String fileName = savePath;
					if (!savePath.endsWith("/")) {
						fileName += "/";
					}
					fileName += reqFile.fileName;
					File outFile = new File(fileName);
					// Rejects names that resolve outside savePath, such as ones containing "..",
					// before any connection is opened.
					if (!isInsideDir(new File(savePath), outFile)) {
						CldLog.e("file request invalid file name: " + reqFile.fileName);
						if (null != mDlCb) {
							mDlCb.onFailure("invalid file name: " + reqFile.fileName);
						}
						return;
					}
					
					Socket clientSocket = new Socket(mServerIp, mTcpPort);
					clientSocket.setSoTimeout(30000);
					clientSocket.setKeepAlive(true);
		            if (null != mDlCb) {
		            	mDlCb.onConnecting(false, "connecting to server...");
			        }
		            
					String content = reqFile.toString();
					// The request is code 4, and the reply must be code 5 carrying the number of
					// bytes to come. Otherwise length stays 0 and the failure branch runs.
					byte[] data = CldWifiProtocol.packData(4, content);
					OutputStream os = clientSocket.getOutputStream();
					os.write(data);
					InputStream ins = clientSocket.getInputStream();		
					ParseObject ret = CldWifiProtocol.parseStream(ins);
					
					long length = 0;
					if (null != ret && 5 == ret.code) {
						length = CldNumber.parseLong((String)ret.obj);
					}else{
						CldLog.e("file request server reponse error! file: " + reqFile.fileName);
					}
					
					if (length > 0) {
						int failCount = 0;
						long total = 0;
						long lDownSize = 0;
						long fileSize = length;
						
						byte [] buffer = new byte[102400];
						// A positive offset appends to the existing file; otherwise the file is
						// truncated.
						boolean bAppend = (reqFile.offset > 0) ? true : false;
						FileOutputStream fout = new FileOutputStream(outFile, bAppend);
						int size = 0;
                        long start = SystemClock.elapsedRealtime();
						long _start = start;
						
						// Each read asks for at most the bytes still expected, capped at the 100
						// KB buffer, so nothing past the announced length is consumed; e.g. 250000
						// bytes are requested as 102400, 102400, then 45200.
						if (length < 102400) {
							size = (int)length;
						}else{
							size = 102400;
						}
                        // Ends when all bytes have arrived, on stop, after 30 consecutive
                        // IOExceptions spaced 1 s apart, or when a read returns 0 or -1.
                        while (!mTcpStop && failCount < 30 && length > 0) {
                            try {
                            	size = ins.read(buffer, 0, size);
                                if (size > 0) {
                                	failCount = 0;
                                	fout.write(buffer, 0, size);
                                	total  += size;
                                	lDownSize += size;
                                	length -= size;
                                	
                                	if (length < 102400) {
                            			size = (int)length;
                            		}else{
                            			size = 102400;
                            		}
                                	
                                	long _end = SystemClock.elapsedRealtime();
                					long elapse = _end - _start;
                					// Progress is reported about once a second, with the rate in
                					// bytes per second over that window; e.g. 2050000 bytes in
                					// 1025 ms gives 2000000.
                					if (elapse > 1000){
                						_start = _end;
                	                	if (null != mDlCb){
                	    					long rate = 1000 * lDownSize/elapse;
                	    					CldLog.d("client recv rate: " + rate/1024 + " KB/s");
                	    					try {
                	    						// Callback exceptions are caught so they cannot
                	    						// abort the transfer.
                	    						mDlCb.updateProgress(total, fileSize, rate);
                	    					} catch(Exception e) {
                	    						e.printStackTrace();
                	    					}
                	                		lDownSize = 0;
                	    				}
                						sleep(20);
                					}
                                }else{
                                	CldLog.e("socket read size error! size: " + size + ", file: " + reqFile.fileName);
                                	break;
                                }
                            }catch (IOException e) {
                            	failCount++;
    							sleep(1000);
                            }
                        }

						ins.close();
						os.close();
						fout.close();
						clientSocket.close();
						CldLog.d("client socket close! file: " + reqFile.fileName);
						CldLog.d("client recv total: " + total);
						
						long elapse = SystemClock.elapsedRealtime() - start;
						// Guards against zero elapsed time before dividing.
						long rate = elapse > 0 ? 1000 * total / elapse : 0;
						CldLog.d("client elapse: " + elapse / 1000 + "s, rate: " + rate / 1024 + " KB/s");
						CldLog.f("client elapse: " + elapse / 1000 + "s, rate: " + rate / 1024 + " KB/s");
	                	if (null != mDlCb){
	                		// Success requires exactly fileSize bytes in this session. A short
	                		// transfer counts as a cancel only when the stop flag is set, and
	                		// otherwise as a failure.
	                		if(total == fileSize){
	                			mDlCb.onSuccess(total, elapse);
	                		}else if(mTcpStop){
	                			mDlCb.onCancel();
	                		}else{
	                			mDlCb.onFailure("download error!");
	                		}
	                	}
					}else{
						CldLog.e("file request server reponse length: " + length + ", file: " + reqFile.fileName);
						ins.close();
						os.close();
						clientSocket.close();
						if (null != mDlCb) {
							mDlCb.onFailure("download file size error! size: " + length);
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
					if (null != mDlCb) {
						mDlCb.onFailure("download error! exception: " + e.getMessage());
					}
				}
			}
		});
	}
}
