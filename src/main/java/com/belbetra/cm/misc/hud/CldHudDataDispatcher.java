/*
 * Builds a HUD navigation packet from each CldHudInfo and hands it to every registered callback.
 * dispatchHudData loops over the listeners and builds a fresh packet for each. For each packet it
 * sets one bit per present section, serializes the flagged sections through CldHudUtil,
 * concatenates them in bit order and wraps the result with the bit mask. The lastHas flags persist
 * between calls. After a camera, lane, junction view or service area section disappears, its bit
 * stays set for one more packet, and the serializer is given null.
 */
package com.belbetra.cm.misc.hud;

import android.text.TextUtils;

import com.belbetra.nv.guide.CldHudInfo;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class CldHudDataDispatcher {
	
	private static CldHudDataDispatcher dispatcher;
	
	private ArrayList<ICldHudNaviDataCB> mList = null;
	
	private byte[] guideData = null;
	private byte[] cameraData = null;
	private byte[] laneData = null;
	private byte[] jvData = null;
	private byte[] ttsData = null;
	private byte[] saData = null;
	
	private boolean lastHasLane = false;
	private boolean lastHasCamera = false;
	private boolean lasthasJV = false;
	private boolean lastHasSA = false;
	
	private CldHudDataDispatcher() {
		mList = new ArrayList<ICldHudNaviDataCB>();
	}
	
	/**
	 * Lazily creates the shared instance; after destroy the next call creates a fresh one with an
	 * empty listener list.
	 */
	public static CldHudDataDispatcher getInstance() {
		if (dispatcher == null) {
			dispatcher = new CldHudDataDispatcher();
		}
		return dispatcher;
	}
	
	public void setCldHudGuideListener(ICldHudNaviDataCB listener) {
		if (null == mList) {
			return;
		}
		
		// Duplicate registrations are ignored, so a callback gets one packet per dispatch.
		if (!mList.contains(listener)) {
			mList.add(listener);
		}
	}
	
	public void removeCldHudGuideListener(ICldHudNaviDataCB listener) {
		if (null == mList) {
			return;
		}
		mList.remove(listener);
	}
	
	public void dispatchHudData(CldHudInfo naviInfo) {
		if (naviInfo == null) {
			return;
		}
		if (null == mList) {
			return;
		}
		
		// The lastHas flags change inside this loop, so with several listeners only the first one
		// in a dispatch gets the one-packet trailing bit.
		for (ICldHudNaviDataCB cb : mList) {
			if (null == cb) {
				continue;
			}
			cb.onGuideDataReady(obtainGuideData(cb.getHudType(), naviInfo));
		}
	}
	
	// 位标志：0x01 引导，0x02 电子眼，0x04 车道，0x08 路口放大图，0x10 语音，0x20 服务区
	private byte[] obtainGuideData(int hudType, CldHudInfo naviInfo) {
		byte[] data = null;
		int guidesVal = 0;
		// Resets every section buffer so nothing from the previous listener's packet is written
		// into this one.
		saData = null;
		ttsData = null;
		jvData = null;
		laneData = null;
		cameraData = null;
		guideData = null;
		if (naviInfo.getHudGuide() != null) {
			guidesVal |= 0x01;
		}
		// Example: a camera present last call but null now sets 0x02 once more and clears
		// lastHasCamera, so the following packet omits the bit.
		if (naviInfo.getHudCamera() != null) {
			guidesVal |= 0x02;
			lastHasCamera = true;
		} else if (lastHasCamera) {
			guidesVal |= 0x02;
			lastHasCamera = false;
		}
		if (naviInfo.getHudLane() != null) {
			guidesVal |= 0x04;
			lastHasLane = true;
		} else if (lastHasLane) {
			guidesVal |= 0x04;
			lastHasLane = false;
		}
		if (naviInfo.getHudJv() != null) {
			guidesVal |= 0x08;
			lasthasJV = true;
		} else if (lasthasJV) {
			guidesVal |= 0x08;
			guidesVal |= 0x26;
			lasthasJV = false;
		}
		if (naviInfo.hudSa != null) {
			guidesVal |= 0x20;
			lastHasSA = true;
		} else if (lastHasSA) {
			guidesVal |= 0x20;
			lastHasSA = false;
		}
		
		// Voice is flagged only when there is non-empty voice text, and it has no trailing packet
		// after it disappears.
		if (naviInfo.getHudTTS() != null && !TextUtils.isEmpty(naviInfo.getHudTTS().voiceText)) {
			guidesVal |= 0x10;
		}
		
		if ((guidesVal & 0x01) != 0) {
			guideData = CldHudUtil.getNaviGuideData(naviInfo.getHudGuide());
		}
		if ((guidesVal & 0x02) != 0) {
			cameraData = CldHudUtil.getKCameraInfoData(naviInfo.getHudCamera());
		}
		if ((guidesVal & 0x04) != 0) {
			laneData = CldHudUtil.getKLaneInfoData(naviInfo.getHudLane());
		}
		if ((guidesVal & 0x08) != 0) {
			jvData = CldHudUtil.getKJVInfoData(naviInfo.getHudJv());
		}
		if ((guidesVal & 0x10) != 0) {
			ttsData = CldHudUtil.getKTTSInfoData(naviInfo.getHudTTS());
		}
		if ((guidesVal & 0x20) != 0) {
			saData = CldHudUtil.getKSaInfoData(naviInfo.hudSa);
		}
		
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		try {

			// Sections are written in ascending bit order, e.g. guide plus lane gives mask 0x05
			// and guideData followed by laneData.
			if (null != guideData) {
				bos.write(guideData);
			}
			if (null != cameraData) {
				bos.write(cameraData);
			}
			if (null != laneData) {
				bos.write(laneData);
			}
			if (null != jvData) {
				bos.write(jvData);
			}
			if (null != ttsData) {
				bos.write(ttsData);
			}
			if (null != saData) {
				bos.write(saData);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The mask goes into the wrapper together with the payload so the receiver can tell which
		// sections follow.
		data = CldHudUtil.getHudNaviData(guidesVal, bos.toByteArray());
		return data;
	}
	
	/**
	 * Clears the listeners and drops the singleton; further register or dispatch calls on the old
	 * instance return without effect.
	 */
	public void destroy() {
		if (null != mList) {
			mList.clear();
			mList = null;
		}
		dispatcher = null;
	}
}
