// Stands in for the native navigation engine's Java binding (HPOSEXAPI, the engine's OS layer):
// ticks, sleep, plain file reads and the engine-to-application message channel.
package hmi.packages;

import android.os.SystemClock;

import java.io.IOException;
import java.io.RandomAccessFile;

public class HPOSEXAPI {
	/** The engine's message channel to the application. */
	public interface HPOSEXMessageInterface {
		int onTransferMessage(Object handle, int message, int param1, int param2);
	}

	private HPOSEXMessageInterface mMsgApi;

	/** Posts an engine message to the application, as the engine does for finished jobs. */
	public void sendMessage(int message, int param1, int param2) {
		if (mMsgApi != null) {
			mMsgApi.onTransferMessage(null, message, param1, param2);
		}
	}

	public int setMsgApi(HPOSEXMessageInterface msgApi, HPOSEXMessageInterface postApi) {
		mMsgApi = msgApi;
		return 0;
	}

	/** A block of engine memory. */
	public HPDefine.HPPointer malloc(int size) {
		return new HPDefine.HPPointer();
	}

	public long getTickCount() {
		return SystemClock.uptimeMillis();
	}

	public void sleep(int millis) {
		SystemClock.sleep(millis);
	}

	/** Map resource packs are not read by the stand-in. */
	public static int addPack(String packFile) {
		return 0;
	}

	public static int setNdzLegacyMode(int mode) {
		return 0;
	}

	/** The manifest of the stand-in's own data: a 16-character map version (prefix, patch, date). */
	public static int getManifestGetInfo(HPOSALDefine.HPManifestInfo info) {
		info.strMapVersion2 = "M250001120100000";
		return 0;
	}

	public int setExecutePath(String path) {
		return 0;
	}

	public int setFontPath(String path) {
		return 0;
	}

	public int setFontPath(String path, String secondPath) {
		return 0;
	}

	public int setFileApi(int type) {
		return 0;
	}

	public int setMagicCode(String code) {
		return 0;
	}

	public int setMagicCode(long code) {
		return 0;
	}

	public int setFreetypeMapTable(int[] fontSizes) {
		return 0;
	}

	public int setOpenFileFilterID(int id) {
		return 0;
	}

	public int resetScreenSize(int width, int height) {
		HPAppEnv.getSysEnv().getMapView().setScreenSize(width, height);
		return 0;
	}

	public int setScreenLayout(boolean landscape) {
		return 0;
	}

	/** Junction-view pictures are not decoded by the stand-in. */
	public int scaleJPEGJV(byte[] jpeg, int jpegBytes, byte[] dst, int dstBytes, int flags,
			HPDefine.HPIntResult width, HPDefine.HPIntResult height, int a, int b, int c, int d, int e, int f,
			int g, int h) {
		return -1;
	}

	public int day2NightJV(byte[] rgb565, int width, int height, int a, int b, int c, int d, int e, int f) {
		return -1;
	}

	public int scaleRGB565JV(byte[] src, int width, int height, byte[] dst, int dstWidth, int dstHeight, int flags) {
		return -1;
	}

	public HPDefine.HPFile openFile(String path, String mode) {
		try {
			return new HPDefine.HPFile(new RandomAccessFile(path, mode.indexOf('w') >= 0 ? "rw" : "r"));
		} catch (IOException e) {
			return null;
		}
	}

	/** Moves to offset from the start (0), the current position (1) or the end (2). */
	public int seekFile(HPDefine.HPFile file, int offset, int origin) {
		try {
			RandomAccessFile f = file.getFile();
			long base = origin == 1 ? f.getFilePointer() : origin == 2 ? f.length() : 0;
			f.seek(base + offset);
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	/** Reads up to count items of size bytes each and returns the number of whole items read. */
	public int readFile(byte[] buffer, int size, int count, HPDefine.HPFile file) {
		try {
			int total = Math.min(size * count, buffer.length);
			int read = 0;
			while (read < total) {
				int n = file.getFile().read(buffer, read, total - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
			return size > 0 ? read / size : 0;
		} catch (IOException e) {
			return 0;
		}
	}
}
