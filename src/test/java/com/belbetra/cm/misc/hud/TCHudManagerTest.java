/*
 * Drives the HUD manager singleton from two sides. Frames the HUD would send are built with
 * hudFrame and field, fed to handleReceivedData, and their effect is read back from the broadcasts
 * Robolectric records, through lastBroadcast and count. For the upload, files are written to the
 * C730 directory, a local thread plays the HUD's upload service on a free port saved as the upload
 * address, and a Handler whose sendMessageAtTime fills a queue collects the manager's messages
 * until 2004, 2005 or 2006 arrives or 20 s pass with none.
 */
package com.belbetra.cm.misc.hud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.belbetra.cm.hud.protocol.HUDProtocolData;
import com.belbetra.file.CldFile;
import com.belbetra.utils.CldSerializer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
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
import java.util.zip.CRC32;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the Bluetooth HUD sends back, and the junction-view data sent to it over Wi-Fi TCP. */
@RunWith(RobolectricTestRunner.class)
public class TCHudManagerTest {

	/** A frame as the HUD sends it: protocol head, data pack head, payload. */
	private static byte[] hudFrame(int type, byte[] payload) throws Exception {
		// Both heads are given the payload length, and the data pack head also carries the type.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(HUDProtocolData.getProtocolHeadData(payload.length, 0));
		out.write(HUDProtocolData.getDataPakHeadData(payload.length, (short) type));
		out.write(payload);
		return out.toByteArray();
	}

	/**
	 * Arrays.copyOf pads the encoded text with zero bytes or cuts it to the field size, so
	 * "J170301" becomes 7 ASCII bytes and one zero in an 8-byte field.
	 */
	private static byte[] field(String text, int size, String charset) throws Exception {
		return Arrays.copyOf(text.getBytes(charset), size);
	}

	/**
	 * Broadcasts pile up in the application's shadow for the whole test, so the last one with the
	 * action wins; null means none was sent.
	 */
	private static Intent lastBroadcast(String action) {
		Intent last = null;
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				last = intent;
			}
		}
		return last;
	}

	@Test
	public void hudRepliesAreRead() throws Exception {
		TCHudManager hud = TCHudManager.getInstance();
		// the HUD answers the handshake with its type, junction-view data version and name
		ByteArrayOutputStream info = new ByteArrayOutputStream();
		info.write(CldSerializer.intToBytes(1));
		info.write(field("J170301", 8, "US-ASCII"));
		info.write(field("KLDC001_A1", 32, "US-ASCII"));
		byte[] connRes = hudFrame(2, info.toByteArray());
		// half a frame is left for later
		hud.handleReceivedData(connRes, connRes.length - 10);
		// The payload is 4 + 8 + 32 = 44 bytes, so the frame is 68 bytes and the call above
		// offered only 58 of them; no connection result may be broadcast until the full count is
		// given.
		assertNull(lastBroadcast("action.hud.conn.res"));
		hud.handleReceivedData(connRes, connRes.length);
		TCHudDeviceInfo dev = lastBroadcast("action.hud.conn.res").getParcelableExtra("hud_device");
		assertEquals("KLDC001_A1", dev.getName());
		assertEquals("J170301", dev.getJvLocal());
		assertEquals(1, dev.getType());

		// its Wi-Fi hotspot, for the junction-view update
		ByteArrayOutputStream wifi = new ByteArrayOutputStream();
		wifi.write(CldSerializer.intToBytes(1));
		// UnicodeLittleUnmarked is UTF-16 little-endian with no byte-order mark, two bytes a
		// character, so "KLDC001_AP" fills 20 of its 32 bytes, while the address and port stay
		// ASCII.
		wifi.write(field("KLDC001_AP", 32, "UnicodeLittleUnmarked"));
		wifi.write(field("12345678", 32, "UnicodeLittleUnmarked"));
		wifi.write(field("192.168.42.1", 16, "US-ASCII"));
		wifi.write(field("7879", 8, "US-ASCII"));
		// The count is the whole frame: 92 payload bytes (4 + 32 + 32 + 16 + 8) after 24 bytes of
		// heads, the same split as 24 + 8 = 32 below.
		hud.handleReceivedData(hudFrame(9, wifi.toByteArray()), 24 + 92);
		dev = lastBroadcast("action.hud.wifi.open").getParcelableExtra("hud_device");
		assertEquals("KLDC001_AP", dev.getWifiSsid());
		assertEquals("12345678", dev.getWifiPassword());

		// its answer to a junction-view update is no connection result
		int connResults = count("action.hud.conn.res");
		hud.handleReceivedData(hudFrame(10, new byte[8]), 32);
		assertEquals(connResults, count("action.hud.conn.res"));
	}

	private static int count(String action) {
		int n = 0;
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				n++;
			}
		}
		return n;
	}

	/** The HUD's upload service: checks each file's CRC and answers "OK" or "ERR". */
	private static class HudUploadPeer extends Thread {
		/**
		 * Bound at construction to a port the system picks, so the port can be saved as the upload
		 * address before the thread starts; this initializer throwing IOException is why the empty
		 * constructor declares Exception.
		 */
		final ServerSocket server = new ServerSocket(0);
		final List<byte[]> files = new ArrayList<byte[]>();

		HudUploadPeer() throws Exception {
		}

		public void run() {
			try {
				Socket s = server.accept();
				DataInputStream in = new DataInputStream(s.getInputStream());
				OutputStream out = s.getOutputStream();
				while (true) {
					// Each file starts with a text line up to a newline; the byte count is the
					// text between "Content-Length=" and the first ';', so "Content-Length=3000;"
					// gives 3000.
					String head = readLine(in);
					int size = Integer.parseInt(head.substring("Content-Length=".length(), head.indexOf(';')));
					out.write("OK".getBytes());
					byte[] data = new byte[size];
					in.readFully(data);
					CRC32 crc = new CRC32();
					crc.update(data);
					// The four bytes after the data are the CRC32 as a big-endian int; comparing
					// with the int cast of getValue also matches CRCs above 0x7FFFFFFF. A mismatch
					// answers ERR and ends the session.
					if (in.readInt() != (int) crc.getValue()) {
						out.write("ERR".getBytes());
						s.close();
						return;
					}
					out.write("OK".getBytes());
					// An 8-byte block and an int follow each file; they are read and acknowledged
					// without being checked.
					byte[] end = new byte[8];
					in.readFully(end);
					in.readInt();
					out.write("OK".getBytes());
					files.add(data);
					// Five bytes decide whether more files follow: "finis" and one more byte end
					// the session after a last OK; anything else is acknowledged and the loop
					// waits for the next header.
					byte[] cmd = new byte[5];
					in.readFully(cmd);
					if ("finis".equals(new String(cmd))) {
						in.readByte();
						out.write("OK".getBytes());
						s.close();
						return;
					}
					out.write("OK".getBytes());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private static String readLine(InputStream in) throws Exception {
			StringBuilder line = new StringBuilder();
			int c;
			while ((c = in.read()) != '\n') {
				line.append((char) c);
			}
			return line.toString();
		}
	}

	@Test
	public void junctionViewDataGoesToTheHudOverWifi() throws Exception {
		// two data files, the second one such that its CRC has a leading zero digit
		byte[] cdt = new byte[3000];
		for (int i = 0; i < cdt.length; i++) {
			cdt[i] = (byte) (i * 7);
		}
		byte[] cdx = new byte[1500];
		CRC32 crc = new CRC32();
		// The loop starts because a fresh CRC32 is 0, and keeps changing the first two bytes until
		// the CRC lies from 0x1000000 up to but not including 0x10000000, seven hex digits, so
		// written as eight it starts with 0.
		for (int n = 0; crc.getValue() >= 0x10000000L || crc.getValue() < 0x1000000L; n++) {
			cdx[0] = (byte) n;
			cdx[1] = (byte) (n >> 8);
			crc.reset();
			crc.update(cdx);
		}
		String dir = CldHudUtil.getC730Dir();
		new File(dir).mkdirs();
		CldFile.write(dir + "A_B.CDT", cdt, cdt.length, false);
		CldFile.write(dir + "A_B.CDX", cdx, cdx.length, false);

		HudUploadPeer peer = new HudUploadPeer();
		peer.start();
		// the HUD told its upload address; here it is this machine
		CldHudUtil.saveUploadIp("localhost");
		CldHudUtil.saveUploadPort(peer.server.getLocalPort());
		final BlockingQueue<Integer> msgs = new LinkedBlockingQueue<Integer>();
		// Every Handler send variant ends in sendMessageAtTime, so overriding it records each what
		// code at once on the sending thread, with no looper run needed.
		Handler ui = new Handler(Looper.getMainLooper()) {
			@Override
			public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
				msgs.add(msg.what);
				return true;
			}
		};
		TCHudManager.getInstance().uploadJvData(ui, CldHudUtil.getUploadIp(), CldHudUtil.getUploadPort());
		Integer last = null;
		// last ends as the first of 2004, 2005 or 2006, or as the final message before 20 s passed
		// with nothing.
		for (Integer m = msgs.poll(20, TimeUnit.SECONDS); m != null; m = msgs.poll(20, TimeUnit.SECONDS)) {
			last = m;
			if (m == 2004 || m == 2005 || m == 2006) {
				break;
			}
		}
		assertEquals(Integer.valueOf(2004), last);
		// The peer ends after the finis command, so joining before reading its list avoids racing
		// it.
		peer.join(5000);
		assertEquals(2, peer.files.size());
		byte[] first = peer.files.get(0);
		// The two files may arrive in either order, so the first is matched by its length (3000 or
		// 1500) and the second must be the other.
		assertArrayEquals(first.length == cdt.length ? cdt : cdx, first);
		assertArrayEquals(first.length == cdt.length ? cdx : cdt, peer.files.get(1));
	}

	@Test
	public void aRefusedFileFailsTheUpload() throws Exception {
		// two files of one packet each
		String dir = CldHudUtil.getC730Dir();
		new File(dir).mkdirs();
		CldFile.write(dir + "A_B.CDT", new byte[600], 600, false);
		CldFile.write(dir + "A_B.CDX", new byte[300], 300, false);
		// the HUD takes the first file and answers an error to the header of the second
		final ServerSocket server = new ServerSocket(0);
		Thread peer = new Thread() {
			public void run() {
				try (Socket s = server.accept()) {
					byte[] buf = new byte[2048];
					int heads = 0;
					// Each read gets one answer; read returning -1 once the client closes ends the
					// loop and lets join return.
					for (int n; (n = s.getInputStream().read(buf)) > 0;) {
						boolean head = new String(buf, 0, n, "US-ASCII").startsWith("Content-Length=");
						// heads++ > 0 is false only for the first header, so the first file's
						// header gets OK and every later header ERR; any other data gets OK.
						s.getOutputStream().write((head && heads++ > 0 ? "ERR" : "OK").getBytes());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		peer.start();
		CldHudUtil.saveUploadIp("localhost");
		CldHudUtil.saveUploadPort(server.getLocalPort());
		final BlockingQueue<Integer> msgs = new LinkedBlockingQueue<Integer>();
		Handler ui = new Handler(Looper.getMainLooper()) {
			@Override
			public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
				msgs.add(msg.what);
				return true;
			}
		};
		TCHudManager.getInstance().destroy();
		TCHudManager.getInstance().uploadJvData(ui, CldHudUtil.getUploadIp(), CldHudUtil.getUploadPort());
		Integer last = null;
		for (Integer m = msgs.poll(20, TimeUnit.SECONDS); m != null; m = msgs.poll(20, TimeUnit.SECONDS)) {
			last = m;
			if (m == 2004 || m == 2005 || m == 2006) {
				break;
			}
		}
		assertEquals(Integer.valueOf(2005), last);
		// the upload has dropped the connection, and has not reported success after all
		peer.join(20000);
		assertFalse(msgs.contains(2004));
	}
}
