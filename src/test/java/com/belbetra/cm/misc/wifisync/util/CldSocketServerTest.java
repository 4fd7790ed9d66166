/*
 * Runs the CldSocketServer singleton on a free local port with a callback that turns each report
 * into a string in a queue, then plays the head unit over plain sockets. A command socket sends
 * frames built by CldWifiProtocol.packData and reads the phone's replies with readFrame, while
 * next waits up to 10 s for the callback event each frame should cause. A second socket on the
 * same port asks for a slice of the file the callback points at and gets a size frame followed by
 * raw bytes. Each test stops the server in a finally block.
 */
package com.belbetra.cm.misc.wifisync.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The phone's side of the Wi-Fi sync link (CldSocketServer), talked to by a head unit played here
 * over local sockets.
 */
@RunWith(RobolectricTestRunner.class)
public class CldSocketServerTest {
	/** What the server tells the program. */
	private final BlockingQueue<String> mEvents = new LinkedBlockingQueue<String>();
	/**
	 * Set by each test before the server starts; getFilePath returns it for any requested name.
	 */
	private File mFile;

	private final CldSocketServer.IServerCallBack mCallBack = new CldSocketServer.IServerCallBack() {
		public boolean isRefuseFileReq() {
			return false;
		}

		public boolean onDeviceConnect(SyncDeviceInfo deviceInfo, boolean bConnected, boolean bReConnected) {
			// A null device shows as "connect null"; the first test expects "D001 true" on connect
			// and "D001 false" after the server stops.
			mEvents.add("connect " + (deviceInfo == null ? null : deviceInfo.devNo) + " " + bConnected);
			return true;
		}

		public String getMaplstVer() {
			return null;
		}

		public String getLicence() {
			return "LIC9";
		}

		public String getMultiLicence() {
			return null;
		}

		public String getVerRange() {
			return null;
		}

		// One list of type 1 holding navi.apk of 3000 bytes, with totalSize 2; the list frame the
		// first test expects, "1,1,App,2,V2,navi.apk,3000", gives type, file count, description,
		// total size, version, then name and size.
		public List<SyncFileList> getFileList() {
			SyncFileList list = new SyncFileList();
			list.type = 1;
			list.description = "App";
			list.version = "V2";
			list.files = new SyncFileList.SyncFile[1];
			list.files[0] = new SyncFileList.SyncFile();
			list.files[0].fileName = "navi.apk";
			list.files[0].fileSize = 3000;
			list.fileNum = 1;
			list.totalSize = 2;
			List<SyncFileList> lists = new ArrayList<SyncFileList>();
			lists.add(list);
			return lists;
		}

		public String getFilePath(String type, String fileName) {
			return mFile.getPath();
		}

		public void onDownloadProgress(int type, int progress, float rate) {
			// The first test's progress frame "1,4,3000,1500,0.5" arrives here as type 3000,
			// progress 1500 and rate 0.5.
			mEvents.add("progress " + type + " " + progress + " " + rate);
		}

		public void onDownloadCancel(int type) {
			mEvents.add("cancel " + type);
		}

		public void onDownloadFinish() {
			mEvents.add("finish");
		}

		public void onGetMapInfo(List<SyncFileList.MapFileInfo> mapLst) {
			mEvents.add("maps " + mapLst.size());
		}

		public void onGetAppInfo(SyncFileList.ApkFileInfo apkInfo) {
			mEvents.add("app " + apkInfo.ver);
		}

		public void onGetProjectDataInfo(SyncFileList.ProjectDataInfo apkInfo) {
		}
	};

	/**
	 * Binds port 0 to learn a free port and closes it again, so the server can bind that port
	 * itself.
	 */
	private static int freePort() throws IOException {
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	/** One frame from the phone, read as the head unit reads it. */
	private static ParseObject readFrame(InputStream in) throws IOException {
		DataInputStream din = new DataInputStream(in);
		byte[] head = new byte[16];
		din.readFully(head);
		ProtocolHead ph = new ProtocolHead();
		ph.setData(head);
		// The head stays at the front of the frame array and the payload is read after it, giving
		// parseData the whole frame.
		byte[] frame = Arrays.copyOf(head, 16 + ph.getDataLen());
		din.readFully(frame, 16, ph.getDataLen());
		ParseObject obj = new ParseObject();
		obj.code = ph.getCode();
		// The payload is kept as raw text rather than the typed object parseData builds, so
		// replies compare as strings; parseData only has to accept the frame.
		obj.obj = new String(frame, 16, ph.getDataLen());
		assertTrue("crc", CldWifiProtocol.parseData(frame) != null);
		return obj;
	}

	private String next() throws InterruptedException {
		// Gives null after 10 s without an event, so a missing report fails the assertion instead
		// of blocking.
		return mEvents.poll(10, TimeUnit.SECONDS);
	}

	@Test
	public void headUnitConnectsTalksAndFetchesAFile() throws Exception {
		mFile = File.createTempFile("upgrade", ".apk");
		byte[] content = new byte[3000];
		for (int i = 0; i < content.length; i++) {
			content[i] = (byte) i;
		}
		FileOutputStream fos = new FileOutputStream(mFile);
		fos.write(content);
		fos.close();

		int port = freePort();
		CldSocketServer server = CldSocketServer.getInstanse();
		server.setTcpPort(port);
		server.setServerCallBack(mCallBack);
		server.start();
		Socket cmd = null;
		// Connecting is retried up to 50 times, 100 ms apart, while the server comes up.
		for (int i = 0; i < 50 && cmd == null; i++) {
			try {
				cmd = new Socket("localhost", port);
			} catch (IOException e) {
				Thread.sleep(100);
			}
		}
		try {
			OutputStream out = cmd.getOutputStream();
			InputStream in = cmd.getInputStream();
			out.write(CldWifiProtocol.packData(1, "Car,A2.1,M1234567,D001,LIC,SAFE,1,100,2000,BT,WIFI,CID,CAM,0"));
			// The device info frame alone must bring the connect event and, unasked, the status
			// and list frames read next.
			assertEquals("connect D001 true", next());
			// the version status (app upgrade waiting, with the licence), then the upgrade list
			ParseObject status = readFrame(in);
			assertEquals(2, status.code);
			assertEquals("1,LIC9", status.obj);
			ParseObject list = readFrame(in);
			assertEquals(3, list.code);
			assertEquals("1,1,App,2,V2,navi.apk,3000", list.obj);

			out.write(CldWifiProtocol.packData(6, "1"));
			assertEquals(6, readFrame(in).code);

			// two frames in one write
			byte[] progress = CldWifiProtocol.packData(9, "1,4,3000,1500,0.5");
			byte[] appInfo = CldWifiProtocol.packData(11, "0,1,V2,1500,2");
			// Both frames in one write must each be parsed and reported, in order.
			out.write(concat(progress, appInfo));
			assertEquals("progress 3000 1500 0.5", next());
			assertEquals("app V2", next());

			// a whole frame with the start of the next, the rest of it later
			byte[] heartBeat = CldWifiProtocol.packData(6, "1");
			byte[] maps = CldWifiProtocol.packData(11, "0,2,1,P44,1,C4401,V1,10,20,1,1");
			// The 20 bytes are the maps frame's 16-byte head and 4 payload bytes; the heartbeat
			// before them must be answered while the rest is still missing.
			out.write(concat(heartBeat, Arrays.copyOf(maps, 20)));
			assertEquals(6, readFrame(in).code);
			out.write(Arrays.copyOfRange(maps, 20, maps.length));
			// The payload lists one province and one city, hence two entries.
			assertEquals("maps 2", next());
			out.write(CldWifiProtocol.packData(7, "0"));
			assertEquals("finish", next());

			// the head unit fetches part of the upgrade file on a second connection
			Socket file = new Socket("localhost", port);
			// The request gives name, offset 1000, length 1500 and a type; the reply is a type 5
			// frame with the length, then the bytes.
			file.getOutputStream().write(CldWifiProtocol.packData(4, "navi.apk,1000,1500,APP"));
			InputStream fin = file.getInputStream();
			ParseObject size = readFrame(fin);
			assertEquals(5, size.code);
			assertEquals("1500", size.obj);
			byte[] got = new byte[1500];
			new DataInputStream(fin).readFully(got);
			// content[i] is (byte) i, so the expected slice is bytes 1000 to 2499.
			assertArrayEquals(Arrays.copyOfRange(content, 1000, 2500), got);
			file.close();
		} finally {
			cmd.close();
			server.stop();
		}
		// The disconnect is expected only after the command socket is closed and the server
		// stopped.
		assertEquals("connect D001 false", next());
	}

	@Test
	public void headUnitFetchesAFileBeforeConnecting() throws Exception {
		mFile = File.createTempFile("upgrade", ".apk");
		byte[] content = "the whole upgrade".getBytes();
		FileOutputStream fos = new FileOutputStream(mFile);
		fos.write(content);
		fos.close();

		int port = freePort();
		CldSocketServer server = CldSocketServer.getInstanse();
		server.setTcpPort(port);
		server.setServerCallBack(mCallBack);
		server.start();
		Socket file = null;
		for (int i = 0; i < 50 && file == null; i++) {
			try {
				file = new Socket("localhost", port);
			} catch (IOException e) {
				Thread.sleep(100);
			}
		}
		try {
			// no device has connected on a command socket: the file comes at no set rate
			file.setSoTimeout(10000);
			// Length -1 with offset 0 asks for the whole file: the reply size is 17, the byte
			// count of "the whole upgrade".
			file.getOutputStream().write(CldWifiProtocol.packData(4, "navi.apk,0,-1,APP"));
			InputStream fin = file.getInputStream();
			ParseObject size = readFrame(fin);
			assertEquals(5, size.code);
			assertEquals(content.length + "", size.obj);
			byte[] got = new byte[content.length];
			new DataInputStream(fin).readFully(got);
			assertArrayEquals(content, got);
		} finally {
			file.close();
			server.stop();
		}
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] c = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}
}
