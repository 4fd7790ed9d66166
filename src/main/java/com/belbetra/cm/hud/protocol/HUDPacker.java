/*
 * Builds outgoing HUD frames in one shared static buffer. Each frame has a 16-byte protocol head,
 * then an 8-byte data-pack head, then a 4-byte value, then any guide sections. Both pack methods
 * write the data-pack head and body first, because the protocol head written last carries a CRC
 * over everything from byte 16. pack(int) builds an ECMD_STATUS frame. pack(int, CldHudInfo)
 * builds an ECMD_GUIDE frame whose 4-byte value is the mask of the sections it actually included,
 * in the layout HUDParser reads back.
 */
package com.belbetra.cm.hud.protocol;

import android.text.TextUtils;

import com.belbetra.cm.misc.hud.CldHudUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.guide.CldHudInfo;
import com.belbetra.utils.CldAlg;
import com.belbetra.utils.CldSerializer;

import java.io.ByteArrayOutputStream;

/**
 * 通信协议数据打包类
 */
public class HUDPacker {
	
	/**
	 * Shared output buffer that both pack methods return. It only grows, so a returned array stays
	 * valid only until the next pack call and can be longer than the frame; the real length is in
	 * the protocol head.
	 */
	private static byte[] mPackBuff = new byte[1024];

	/**
	 * 导航状态，如没GPS信号，或者算路成功等
	 * @see HUDProtocol.GuideStatus
	 * @param status
	 * @return
	 */
	public static byte[] pack(int status) {
		byte[] bytes = mPackBuff;
		byte[] dphbytes = getDataPakHead(4, HUDProtocol.DataPakType.ECMD_STATUS);
		System.arraycopy(dphbytes, 0, bytes, 16, 8);
		byte[] statusBytes = CldSerializer.uintToBytes(status);
		System.arraycopy(statusBytes, 0, bytes, 24, 4);
		// The CRC covers the 8-byte data-pack head plus the 4-byte status, 12 bytes from offset
		// 16, so the head records 12 + 16 = 28 as the frame length.
		byte[] phbytes = getProtocolHead(12, CldAlg.getCrcValue(bytes, 16, 12));
		System.arraycopy(phbytes, 0, bytes, 0, 16);
		CldLog.i("pack status: " + status);
		return mPackBuff;
	}
	
	/**
	 * @param type {@link HUDProtocol.GuideType}
	 * @param hud
	 * @return
	 */
	public static byte[] pack(int type, CldHudInfo hud) {
		// On success bytes becomes the shared buffer. If a write throws, the exception is only
		// printed and bytes is returned as it stands, possibly null.
		byte[] bytes = null;
		int sendType = 0;
		int contentLen = 0;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			// A section is added only when its bit is set and its data exists, and sendType
			// collects just those bits. The order NAVI, CAMERA, LANE, JV, TTS, SA must match
			// HUDParser.parseHudInfo. Example: type 0x11 (NAVI|TTS) with empty voice text gives
			// sendType 0x01.
			if (0 != (type & HUDProtocol.GuideType.GUIDE_NAVI) && (null != hud.getHudGuide())) {
				// 导航数据
				sendType |= HUDProtocol.GuideType.GUIDE_NAVI ;
				bytes = CldHudUtil.getNaviGuideData(hud.getHudGuide());
				baos.write(bytes);
			}
			if (0 != (type & HUDProtocol.GuideType.GUIDE_CAMERA) && (null != hud.getHudCamera())) {
				// 电子眼
				sendType |= HUDProtocol.GuideType.GUIDE_CAMERA ;
				bytes = CldHudUtil.getKCameraInfoData(hud.getHudCamera());
				baos.write(bytes);
			}
			if (0 != (type & HUDProtocol.GuideType.GUIDE_LANE) && (null != hud.getHudLane())) {
				// 车道
				sendType |= HUDProtocol.GuideType.GUIDE_LANE ;
				bytes = CldHudUtil.getKLaneInfoData(hud.getHudLane());
				baos.write(bytes);
			}
			if (0 != (type & HUDProtocol.GuideType.GUIDE_JV) && (null != hud.getHudJv())) {
				// 路口
				sendType |= HUDProtocol.GuideType.GUIDE_JV ;
				bytes = CldHudUtil.getKJVInfoData(hud.getHudJv());
				baos.write(bytes);
			}
			if (0 != (type & HUDProtocol.GuideType.GUIDE_TTS) && (null != hud.getHudTTS()) && !TextUtils.isEmpty(hud.getHudTTS().voiceText)) {
				// TTS
				sendType |= HUDProtocol.GuideType.GUIDE_TTS ;
				bytes = CldHudUtil.getKTTSInfoData(hud.getHudTTS());
				baos.write(bytes);
			}	
			if (0 != (type & HUDProtocol.GuideType.GUIDE_SA) && (null != hud.hudSa)) {
				// 安全提示
				sendType |= HUDProtocol.GuideType.GUIDE_SA ;
				bytes = CldHudUtil.getKSaInfoData(hud.hudSa);
				baos.write(bytes);
			}	
			bytes = baos.toByteArray();
			// 协议头16 + 数据包头8 + 类型4
			int sendLen = bytes.length + 28;
			if (mPackBuff.length < sendLen) {
				mPackBuff = new byte[sendLen];
			}
			bytes = mPackBuff;
			// Example with a 100-byte payload: contentLen is 104, protocolLen is 112 (the CRC span
			// from offset 16), and the frame length in the head is 128.
			contentLen = baos.toByteArray().length + 4;
			byte[] dphbytes = getDataPakHead(contentLen, HUDProtocol.DataPakType.ECMD_GUIDE);
			System.arraycopy(dphbytes, 0, bytes, 16, 8);
			byte[] guideStatus = CldSerializer.uintToBytes(sendType);
			System.arraycopy(guideStatus, 0, bytes, 24, 4);
			System.arraycopy(baos.toByteArray(), 0, bytes, 28, baos.toByteArray().length);
			int protocolLen = contentLen + 8;
			byte[] phbytes = getProtocolHead(protocolLen, CldAlg.getCrcValue(bytes, 16, protocolLen));
			System.arraycopy(phbytes, 0, bytes, 0, 16);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		CldLog.i("pack in type: " + type + ", out type: " + sendType);
		return bytes;
	}
	
	/**
	 * contentLen counts the bytes after this 16-byte head, and the stored length adds 16 so it
	 * covers the whole frame. This is the length HUDParser checks and reads to.
	 */
	private static byte[] getProtocolHead(long contentLen, long crc) {
		HUDProtocolData.ProtocolHead ph = new HUDProtocolData.ProtocolHead();
		ph.setDataFlag(0x445548); // 帧头 "HUD"
		ph.setDataLen(contentLen + 16L);
		ph.setisZip(0);
		ph.setEnCodeType(0);
		ph.setCheckSum(crc);
		ph.setProtVer((short) 1);
		return ph.getData();
	}
	
	/**
	 * value counts the bytes after this 8-byte head, which is 4 for a status frame; each frame
	 * holds exactly one pack.
	 */
	private static byte[] getDataPakHead(long value, int dataType) {
		HUDProtocolData.DataPakHead dph = new HUDProtocolData.DataPakHead();
		dph.setDataLen(value);
		dph.setPakCount((short) 1);
		dph.setDataType((short) dataType);
		return dph.getData();
	}
}
