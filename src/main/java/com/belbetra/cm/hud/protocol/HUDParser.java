/*
 * Reads one HUD frame from a stream on each parseStream call and passes the decoded result to an
 * IParserCB. It scans for the frame marker and reads the 16-byte protocol head into a shared
 * static buffer. It then reads the rest of the frame as sized by that head, checks the CRC, and
 * dispatches on the data-pack type. Guide frames become a CldHudInfo through parseHudInfo, and
 * status frames become an int, matching the layout HUDPacker writes. A size, read, CRC or type
 * failure is logged, and the call returns without a callback.
 */
package com.belbetra.cm.hud.protocol;

import com.belbetra.log.CldLog;
import com.belbetra.nv.guide.CldHudInfo;
import com.belbetra.nv.guide.CldHudModel;
import com.belbetra.utils.CldAlg;
import com.belbetra.utils.CldSerializer;

import java.io.IOException;
import java.io.InputStream;

/**
 * 通信协议数据解析类
 */
public class HUDParser {
	
	/**
	 * Shared input buffer holding the current frame from offset 0; it is grown to the largest
	 * frame seen and never shrunk.
	 */
	private static byte[] mParseBuff = new byte[1024];
	
	/**
	 * 解析数据
	 * @param stream
	 * @param parseCB
	 */
	public static void parseStream(InputStream stream, IParserCB parseCB) {
		if (null == stream || null == parseCB ) {
			CldLog.e("parseStream error! parameter error!");
			return;
		}
		// 协议头16 + 数据包头8
		final int EXP_LEN = 16 + 8;
		final long MAX_DATA_LEN = 4096000 * 2;
		byte[] buff = mParseBuff;
		int size = 0;
		int read_size = 0;
		try {
			// 扫描帧头 "HUD"
			while (true) {
				// When a byte matches the first marker byte, two more marker bytes are read and
				// then the other 13 head bytes. Any mismatch or short read goes back to reading
				// single bytes.
				read_size = stream.read(buff, 0, 1);
				if (1 != read_size) {
					break;
				}
				if ((buff[0] != 72)
						|| 2 != stream.read(buff, 1, 2)
						|| (buff[1] != 85)
						|| (buff[2] != 68)
						|| 13 != stream.read(buff, 3, 13)
				) {
					continue;
				}
				break;
			}
			HUDProtocolData.ProtocolHead ph = new HUDProtocolData.ProtocolHead();
			ph.setData(buff);
			size = ph.getDataLen();
			if (size > MAX_DATA_LEN || size <= EXP_LEN) {
				CldLog.e("data length error! " + size);
				return;
			}
			// Growing the buffer keeps the 16 head bytes already read. For example, a 2000-byte
			// frame replaces the 1024-byte buffer with a 2000-byte one.
			if (size > buff.length) {
				mParseBuff = new byte[size];
				System.arraycopy(buff, 0, mParseBuff, 0, 16);
				buff = mParseBuff;
			}
			int expect = size - 16;
			int total = 0;
			// read may return fewer bytes than asked, so the loop keeps reading until size - 16
			// bytes have arrived or the stream ends.
			while (total < expect) {
				read_size = stream.read(buff, 16 + total, expect - total);
				if (read_size <= 0) {
					break;
				}
				total += read_size;
			}
			read_size = total;
			if (read_size != expect) {
				CldLog.e("read size error! size: " + read_size
						+ ", expect: " + expect);
				return;
			}
			
			long crc = ph.getCheckSum();
			// This is the same span HUDPacker hashes: all size - 16 bytes after the protocol head.
			long expectVal = CldAlg.getCrcValue(buff, 16, expect);
			if (crc != expectVal) {
				CldLog.e("parse data crc error! crc: " + crc
						+ ", expected: " + expectVal);
				return;
			}
			HUDProtocolData.DataPakHead dph = new HUDProtocolData.DataPakHead();
			// setData reads the data-pack head at its place after the protocol head.
			dph.setData(buff);
			int type = dph.getDataType();
			// onParseData runs before parseStream returns. It receives a CldHudInfo for
			// ECMD_GUIDE, or a boxed Integer read from offset 24 for ECMD_STATUS.
			if (HUDProtocol.DataPakType.ECMD_GUIDE == type) {
				// 导航信息
				CldHudInfo info = parseHudInfo(buff);
				parseCB.onParseData(type, info);
			} else if (HUDProtocol.DataPakType.ECMD_STATUS == type) {
				// 导航状态，比如GPS等
				int status = CldSerializer.bytesToInt(buff, 16 + 8);
				parseCB.onParseData(type, status);
			} else {
				CldLog.e("unknow data type!");
				return;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sections start at offset 28 and are read in the packer's order. Each present section moves
	 * startPos by its fixed size: 80, 16, 20, 8 or 132 bytes; SA comes last and needs no move.
	 * Example: mask 0x0A (CAMERA|JV) reads the camera at offset 28 and JV at offset 44. Sections
	 * whose bit is clear are not set on the result.
	 */
	private static CldHudInfo parseHudInfo(byte[] buff) {
		int startPos = 16 + 8;
		int type = CldSerializer.bytesToInt(buff, startPos);
		startPos += 4;
		CldHudInfo info = new CldHudInfo();
		if (0 != (type & HUDProtocol.GuideType.GUIDE_NAVI)) {
			CldHudModel.HudGuide navi = new CldHudModel.HudGuide();
			HUDProtocolData.KNaviGuide kNaviGuide = new HUDProtocolData.KNaviGuide();
			kNaviGuide.setData(buff, startPos);
			navi.distance = kNaviGuide.getDistance();
			navi.remDistance = kNaviGuide.getRemDistance();
			navi.remTime = kNaviGuide.getRemTime();
			navi.roadName = kNaviGuide.getRoadName();
			navi.speed = kNaviGuide.getSpeed();
			navi.time = kNaviGuide.getTime();
			navi.angle = kNaviGuide.getAngle();
			navi.direction = kNaviGuide.getDirection();
			navi.roadDescType = kNaviGuide.roadDescType[0];
			info.setHudGuide(navi);
			startPos += 80;
		}
		if (0 != (type & HUDProtocol.GuideType.GUIDE_CAMERA)) {
			CldHudModel.HudCamera hudCamera = new CldHudModel.HudCamera();
			HUDProtocolData.KCameraInfo kcamera = new HUDProtocolData.KCameraInfo();
			kcamera.setData(buff, startPos);
			hudCamera.type = kcamera.getType();
			hudCamera.speed = kcamera.getSpeed();
			hudCamera.distance = kcamera.getDistance();
			hudCamera.rangeSpeed = kcamera.getRangeSpeed();
			hudCamera.rangeDistance = kcamera.getRangeDistance();
			info.setHudCamera(hudCamera);
			startPos += 16;
		}
		if (0 != (type & HUDProtocol.GuideType.GUIDE_LANE)) {
			CldHudModel.HudLane hudLane = new CldHudModel.HudLane();
			HUDProtocolData.KLaneInfo klane = new HUDProtocolData.KLaneInfo();
			klane.setData(buff, startPos);
			hudLane.count = klane.getCount();
			// Assigns the KLaneInfo array itself, so HudLane and kLane share one array.
			hudLane.lane_list = klane.laneList;
			info.setHudLane(hudLane);
			startPos += 20;
		}
		if (0 != (type & HUDProtocol.GuideType.GUIDE_JV)) {
			CldHudModel.HudJv hudJv = new CldHudModel.HudJv();
			HUDProtocolData.KJVInfo kjv = new HUDProtocolData.KJVInfo();
			kjv.setData(buff, startPos);
			hudJv.id = kjv.getId();
			hudJv.index = kjv.getIndex();
			info.setHudJv(hudJv);
			startPos += 8;
		}
		if (0 != (type & HUDProtocol.GuideType.GUIDE_TTS)) {
			CldHudModel.HudTTS tts = new CldHudModel.HudTTS();
			HUDProtocolData.KTTSInfo ktts = new HUDProtocolData.KTTSInfo();
			ktts.setData(buff, startPos);
			tts.type = ktts.getType();
			tts.voiceText = ktts.getText();
			info.setHudTTS(tts);
			startPos += 132;
		}
		if (0 != (type & HUDProtocol.GuideType.GUIDE_SA)) {
			CldHudModel.HudSA hudSa = new CldHudModel.HudSA();
			HUDProtocolData.KSAInfo ksaInfo = new HUDProtocolData.KSAInfo();
			ksaInfo.setData(buff, startPos);
			hudSa.count = ksaInfo.getCount();
			hudSa.sa1Name = ksaInfo.getName1();
			hudSa.sa2Name = ksaInfo.getName2();
			hudSa.sa1Distance = ksaInfo.getDistance1();
			hudSa.sa2Distance = ksaInfo.getDistance2();
			info.hudSa = hudSa;
		}
		return info;
	}
	
	/** 解析回调 */
	public static interface IParserCB {
		/**
		 * 解析到一帧数据回调
		 * @param type 指令代码
		 * @param hudInfo 解析到的数据
		 */
		public void onParseData(int type, Object hudInfo);
	}
}
