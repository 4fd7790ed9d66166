/*
 * Static helpers for the HUD link. They turn each navigation model part into protocol bytes, using
 * an empty default record when the part is null. They broadcast the six parts in one intent, wrap
 * guide data or a handshake behind protocol and packet headers, and rebuild incoming byte chunks
 * into whole frames for the parser. They also poll for the online JV version. Version strings, HUD
 * type, device name and download state are kept in settings under the key constants, while the
 * frame buffer and the polling timer are static and shared by every caller.
 */
package com.belbetra.cm.misc.hud;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.file.CldDirectory;
import com.belbetra.file.CldFile;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.CldHudInfo;
import com.belbetra.nv.guide.CldHudModel;
import com.belbetra.ols.module.scat.CldKScatAPI;
import com.belbetra.setting.CldSetting;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class CldHudUtils {

	private final static int HUD_BUFFER_LENGTH = 1024;
	public final static String KEY_NAVI_GUIDE = "cld.hud.naviguide";
	public final static String KEY_CAMERA = "cld.hud.camera";
	public final static String KEY_LANE = "cld.hud.lane";
	public final static String KEY_GPS = "cld.hud.gps";
	public final static String KEY_JV = "cld.hud.jv";
	public final static String KEY_TTS = "cld.hud.tts";
	public final static String ACTION_HUD_UPDATE = "cld.hud.updateAction";

	private CldHudInfo hudInfo;
	private CldHudModel.HudGuide hudGuide;
	private CldHudModel.HudCamera hudCamera;
	private CldHudModel.HudLane hudLane;
	private CldHudModel.HudGps hudGps;
	private CldHudModel.HudJv hudJv;
	private CldHudModel.HudTTS hudTTS;
	/**
	 * Fixed 1024-byte frame buffer; a frame that would grow past it is dropped chunk by chunk.
	 */
	private static byte[] hudBuffer = new byte[HUD_BUFFER_LENGTH];
	/**
	 * Count of valid bytes in hudBuffer; only the first hudBufferLen bytes belong to the current
	 * frame.
	 */
	private static int hudBufferLen = 0;

	/**
	 * A null hudInfo sends nothing, while null parts inside it still go out as default records.
	 */
	public static void updateHudInfo(CldHudInfo hudInfo) {
		if (hudInfo != null) {
			CldHudModel.HudGuide hudGuide = hudInfo.getHudGuide();
			CldHudModel.HudCamera hudCamera = hudInfo.getHudCamera();
			CldHudModel.HudLane hudLane = hudInfo.getHudLane();
			CldHudModel.HudGps hudGps = hudInfo.getHudGps();
			CldHudModel.HudJv hudJv = hudInfo.getHudJv();
			CldHudModel.HudTTS hudTTS = hudInfo.getHudTTS();
			byte[] naviGudieData = getNaviGuideData(hudGuide);
			byte[] cameraData = getKCameraInfoData(hudCamera);
			byte[] laneData = getKLaneInfoData(hudLane);
			byte[] gpsData = getKGPSInfoData(hudGps);
			byte[] jvData = getKJVInfoData(hudJv);
			byte[] ttsData = getKTTSInfoData(hudTTS);
			sendHudMessage(naviGudieData, cameraData, laneData, gpsData,
					jvData, ttsData);
		}
	}

	public static byte[] getNaviGuideData(CldHudModel.HudGuide mHudGuide) {
		if (null == mHudGuide) {
			return new HudProtocolData.KNaviGuide().getData();
		} else {
			int direction = mHudGuide.direction;
			int distance = mHudGuide.distance;
			int remDistance = mHudGuide.remDistance;
			int remTime = mHudGuide.remTime;
			String roadName = mHudGuide.roadName;
			int speed = mHudGuide.speed;
			short angle = mHudGuide.angle;
			// The short cast keeps only the low 16 bits, so a time of 70000 becomes 4464;
			// direction below is narrowed the same way.
			short time = (short) mHudGuide.time;
			byte roadDescType = mHudGuide.roadDescType;
			// The arguments are reordered here, with speed and time before direction and angle.
			return HudProtocolData.getKNaviGuideData(distance, remDistance,
					remTime, roadName, speed, time, (short) direction, angle, roadDescType);
		}
	}

	public static byte[] getKCameraInfoData(CldHudModel.HudCamera mHudCamera) {
		if (null == mHudCamera) {
			return new HudProtocolData.KCameraInfo().getData();
		} else {
			short type = mHudCamera.type;
			short speed = mHudCamera.speed;
			int distance = mHudCamera.distance;
			int rangeSpeed = mHudCamera.rangeSpeed;
			int rangeDistance = mHudCamera.rangeDistance;
			return HudProtocolData.getKCameraInfoData(type, speed, distance,
					rangeSpeed, rangeDistance);
		}
	}

	public static byte[] getKLaneInfoData(CldHudModel.HudLane mHudLane) {
		if (null == mHudLane) {
			return new HudProtocolData.KLaneInfo().getData();
		} else {
			int count = mHudLane.count;
			byte[] laneList = mHudLane.lane_list;
			// The count is passed separately from the lane array, and the two are not checked
			// against each other here.
			return HudProtocolData.getKLaneInfoData(count, laneList);
		}
	}

	public static byte[] getKGPSInfoData(CldHudModel.HudGps mHudGps) {
		if (null == mHudGps) {
			return new HudProtocolData.KGPSInfo().getData();
		} else {
			int x = mHudGps.x;
			int y = mHudGps.y;
			int z = mHudGps.z;
			int speed = mHudGps.speed;
			int course = mHudGps.course;
			int time = mHudGps.time;
			int sataliteNum = mHudGps.satalitenum;
			int date = mHudGps.date;
			return HudProtocolData.getKGPSInfoData(x, y, z, speed, course,
					time, sataliteNum, date);
		}
	}

	public static byte[] getKTTSInfoData(CldHudModel.HudTTS mHudTTs) {
		if (null == mHudTTs) {
			return new HudProtocolData.KTTSInfo().getData();
		} else {
			int type = mHudTTs.type;
			String text = mHudTTs.voiceText;
			return HudProtocolData.getKTTSInfoData(type, text);
		}
	}

	public static byte[] getKJVInfoData(CldHudModel.HudJv mHudJv) {
		if (null == mHudJv) {
			return new HudProtocolData.KJVInfo().getData();
		} else {
			int id = mHudJv.id;
			int index = mHudJv.index;
			return HudProtocolData.getKJVInfoData(id, index);
		}

	}

	/**
	 * Non-null parts are concatenated in order into the body. A guide-type record for type 31 goes
	 * in front of it, and both headers carry the length of type record plus body. If the type
	 * record is t bytes and the body b bytes, both headers carry t+b. The result is protocol head,
	 * packet head (type 11), type record, then body.
	 */
	public static byte[] getHudNaviData(byte[] kNaviGuideData,
			byte[] kCameraInfoData, byte[] kLaneInfoData, byte[] kGpsData,
			byte[] kJVData, byte[] kTTSData) {
		ByteArrayOutputStream byteData = new ByteArrayOutputStream();
		// ByteArrayOutputStream never fails on write; the catch only satisfies the IOException
		// that OutputStream.write declares.
		try {
			if (kNaviGuideData != null)
				byteData.write(kNaviGuideData);
			if (kCameraInfoData != null)
				byteData.write(kCameraInfoData);
			if (kLaneInfoData != null)
				byteData.write(kLaneInfoData);
			if (kJVData != null)
				byteData.write(kJVData);
			if (kTTSData != null)
				byteData.write(kTTSData);
		} catch (IOException e) {
			e.printStackTrace();
		}
		byte[] KSendData = byteData.toByteArray();

		byte[] KGuideTypeData = HudProtocolData
				.getKGuideType(31);
		byte[] dataPakHead = HudProtocolData.getDataPakHeadData(
				KGuideTypeData.length + KSendData.length,
				(short) 11);
		byte[] protocolHead = HudProtocolData.getProtocolHeadData(
				(KGuideTypeData.length + KSendData.length), 0L);

		ByteArrayOutputStream sendData = new ByteArrayOutputStream();
		try {
			sendData.write(protocolHead);
			sendData.write(dataPakHead);
			sendData.write(KGuideTypeData);
			sendData.write(KSendData);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sendData.toByteArray();
	}

	/**
	 * Builds a handshake packet of type 1 whose payload is the Bluetooth adapter name. With no
	 * adapter the length is 0 and there is no payload.
	 */
	public static byte[] getHandProtocolHead() {
		String devName = null;
		long dataLen = 0;
		BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mAdapter != null) {
			devName = mAdapter.getName();
			// The length is counted from the same default-charset bytes that are written below, so
			// header and payload agree.
			dataLen = devName.getBytes().length;
		}
		byte[] dataPakHead = HudProtocolData.getDataPakHeadData(dataLen,
				(short) 1);
		byte[] protocolHead = HudProtocolData.getProtocolHeadData(dataLen, 0L);
		ByteArrayOutputStream sendData = new ByteArrayOutputStream();
		try {
			sendData.write(protocolHead);
			sendData.write(dataPakHead);
			if (devName != null)
				sendData.write(devName.getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sendData.toByteArray();
	}

	/**
	 * Receivers of ACTION_HUD_UPDATE read the six arrays back by these KEY_ constants; any array
	 * may be null.
	 */
	public static void sendHudMessage(byte[] naviGuideData, byte[] cameraData,
			byte[] laneData, byte[] gpsData, byte[] jvData, byte[] ttsData) {
		Context ctx = CldNaviCtx.getAppContext();

		Intent intent = new Intent(CldHudUtils.ACTION_HUD_UPDATE);
		Bundle bundle = new Bundle();

		bundle.putByteArray(KEY_NAVI_GUIDE, naviGuideData);
		bundle.putByteArray(KEY_CAMERA, cameraData);
		bundle.putByteArray(KEY_LANE, laneData);
		bundle.putByteArray(KEY_GPS, gpsData);
		bundle.putByteArray(KEY_JV, jvData);
		bundle.putByteArray(KEY_TTS, ttsData);

		intent.putExtras(bundle);
		ctx.sendBroadcast(intent);
	}

	/**
	 * A chunk starting with the frame header resets the buffer, and any other chunk is appended. A
	 * chunk that does not fit is dropped and the buffer is left as it was. For example, a 600-byte
	 * header chunk declaring length 900 is not yet whole; the next 300 bytes bring the buffer to
	 * 900, and then the frame is passed to the parser.
	 */
	public static void combineHudFrameData(byte[] frameData, int readLen) {
		if (frameData == null || readLen < 0 || readLen > frameData.length) {
			return;
		}
		boolean isNew = isHudFrameNew(frameData, readLen);
		if (isNew) {
			if (readLen > hudBuffer.length) {
				return;
			}
			// Clears any leftover bytes of the previous frame before the new one is copied in.
			Arrays.fill(hudBuffer, (byte) 0);
			System.arraycopy(frameData, 0, hudBuffer, 0, readLen);
			hudBufferLen = readLen;
		} else {
			if (readLen > hudBuffer.length - hudBufferLen) {
				return;
			}
			System.arraycopy(frameData, 0, hudBuffer, hudBufferLen, readLen);
			hudBufferLen += readLen;
		}
		// The copy is trimmed to hudBufferLen because isWholeHudFrame compares against the array
		// length. The parser gets the full buffer and must use only hudBufferLen bytes.
		if (isWholeHudFrame(Arrays.copyOf(hudBuffer, hudBufferLen))) {
			CldHudDataParser.getInstance().handleHudData(hudBuffer,
					hudBufferLen);
		}
	}

	/**
	 * A frame is whole only when it has more than 8 bytes and the length field exactly equals the
	 * byte count. Extra trailing bytes also count as not whole, so the buffer then waits for the
	 * next header chunk.
	 */
	public static boolean isWholeHudFrame(byte[] frameData) {
		boolean isWhole = true;
		if (frameData.length > 8) {
			// little-endian frame length stored at offset 4
			byte[] byteLen = new byte[4];
			System.arraycopy(frameData, 4, byteLen, 0, byteLen.length);
			// Little-endian assembly, so bytes 0x10 0x02 0x00 0x00 give 16 + 2*256 = 528.
			int dataLen = byteLen[0] & 255 | ((byteLen[1] & 255) << 8)
					| ((byteLen[2] & 255) << 16) | ((byteLen[3] & 255) << 24);
			if (dataLen == frameData.length) {
				isWhole = true;
			} else if (dataLen > frameData.length) {
				isWhole = false;
			} else {
				isWhole = false;
			}
		} else {
			isWhole = false;
		}
		return isWhole;
	}

	/**
	 * A new frame starts with the "KBT" header bytes.
	 */
	public static boolean isHudFrameNew(byte[] frameData, int readLen) {
		boolean isNew = true;
		// Null, empty or shorter-than-3 input counts as a continuation, never as a frame start.
		if (frameData == null || readLen == 0) {
			isNew = false;
		} else {
			if (readLen >= 3) {
				if (frameData[0] != 75 || frameData[1] != 66
						|| frameData[2] != 84) {
					isNew = false;
				}
			} else {
				isNew = false;
			}
		}
		return isNew;
	}

	public static final String ONLINE_JV_VER = "online_jv_version";
	public static final String HUD_JV_VERSION = "hud_jv_version";
	public static final String DOWNLOAD_JV_VER = "download_jv_version";
	public static final String HUD_TYPE = "hud_type";
	public static final String HUD_NAME = "hud_name";
	public static final String JV_DOWNLOAD_STATUS = "jv_download_status";
	public static final String JV_DOWNLOAD_PROGRESS = "jv_download_progress";

	/**
	 * Each call makes a new Timer and replaces the static reference. The first check runs after 1
	 * s, then every 3 s, until a successful answer cancels it.
	 */
	public static void checkOnlineJvVer() {
		checkTimer = new Timer();
		checkTimer.schedule(getCheckJvVerTask(), 1 * 1000, 3 * 1000);
	}

	static Timer checkTimer = null;

	public static TimerTask getCheckJvVerTask() {
		TimerTask checkTask = new TimerTask() {
			@Override
			public void run() {
				CldKScatAPI.getInstance().checkOnlineJvVer(
						new CldKScatAPI.ICldScatCheckOnlineJvListener() {
							@Override
							public void onGetJvVer(int errcode, String jvVer) {
								CldLog.i("---errcode---" + errcode
										+ "---jvVer---" + jvVer);
								// Only error code 0 stores the version and stops polling, and any
								// other code leaves the timer running. The stored value is null
								// when the returned string is shorter than 10 characters.
								if (errcode == 0 && checkTimer != null) {
									saveOnlineJvVer(getSimpleJvVer(jvVer));
									checkTimer.cancel();
								}
							}
						});
			}
		};
		return checkTask;
	}

	/**
	 * Keeps characters 0-1 and 7-9, so "ABCDEFGHIJKL" gives "ABHIJ"; null or fewer than 10
	 * characters gives null.
	 */
	static String getSimpleJvVer(String jvVer) {
		String ver = null;
		if (jvVer != null && jvVer.length() >= 10) {
			StringBuffer sb = new StringBuffer();
			sb.append(jvVer.substring(0, 2));
			sb.append(jvVer.substring(7, 10));
			ver = sb.toString();
		}
		return ver;
	}

	/**
	 * True only when both are non-null, of equal length, and at the first index where they differ
	 * the character of jv1 is greater than that of jv2. Null or differing lengths always give
	 * false.
	 */
	public static boolean compareJvVer(String jv1, String jv2) {
		boolean result = false;
		if (jv1 == null || jv2 == null || jv1.length() != jv2.length()) {
			return result;
		}
		for (int i = 0; i < jv1.length(); i++) {
			if (jv1.charAt(i) > jv2.charAt(i)) {
				return true;
			}
			if (jv1.charAt(i) < jv2.charAt(i)) {
				return false;
			}
		}
		// Equal strings reach this line and give false, so the comparison is strictly
		// greater-than.
		return result;
	}

	public static void saveLocalJVVer(String jvVersion) {
		CldSetting.put(HUD_JV_VERSION, jvVersion);
	}

	public static void saveHudType(int hudType) {
		CldSetting.put(HUD_TYPE, hudType);
	}

	public static void saveDevName(String devName) {
		CldSetting.put(HUD_NAME, devName);
	}

	public static String getLocalJVVer() {
		return CldSetting.getString(HUD_JV_VERSION);
	}

	public static int getHudType() {
		return CldSetting.getInt(HUD_TYPE);
	}

	public static String getDevName() {
		return CldSetting.getString(HUD_NAME);
	}

	public static void saveOnlineJvVer(String jvVer) {
		CldSetting.put(ONLINE_JV_VER, jvVer);
	}

	public static String getOnlineJvVer() {
		return CldSetting.getString(ONLINE_JV_VER);
	}

	/**
	 * Creates the target folder, then moves each file from the download folder whose name contains
	 * .CDT, .CDX or .CLD. Subfolders are left in place.
	 */
	public static void moveJvFile(String descPath) {
		CldDirectory.makeDir(descPath);
		String folder = CldNvBaseEnv.getAppPath()
				+ "/download/";
		File dirPath = new File(folder);
		File[] files = dirPath.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].isFile()
						&& (files[i].getName().contains(".CDT")
								|| files[i].getName().contains(".CDX") || files[i]
								.getName().contains(".CLD"))) {
					CldFile.move(files[i].getPath(), descPath);
				}
			}
		}
	}

	public static void saveDownloadJvVer(String version) {
		CldSetting.put(DOWNLOAD_JV_VER, version);
	}

	public static String getDownloadJvVer(String version) {
		return CldSetting.getString(DOWNLOAD_JV_VER);
	}

	public static int getLastJvDLStatus() {
		return CldSetting.getInt(JV_DOWNLOAD_STATUS);
	}

	public static void setLastJvDLStatus(int status) {
		CldSetting.put(JV_DOWNLOAD_STATUS, status);
	}

	public static float getLastJvDLProgress() {
		return CldSetting.getFloat(JV_DOWNLOAD_PROGRESS);
	}

	public static void setLastJvDLProgress(float progress) {
		CldSetting.put(JV_DOWNLOAD_PROGRESS, progress);
	}
}
