/*
 * Drives a flashing turn arrow for the guide displayer. start sets the status to 2, plays a
 * warning voice once, and posts a message that re-posts itself every 400 ms; each tick increments
 * flickFrame and calls drawGuide, which reads getStatus and getFlickFrame. stop and destroy set
 * the frame and status back to 0 and remove any pending ticks. check decides, from the first
 * junction-view pin and GPS state, whether flashing applies.
 */
package com.belbetra.cm.ui.navi.displayer;

import android.os.Handler;
import android.os.Message;

import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.sound.CldVoiceApi;

import hmi.packages.HPGuidanceAPI;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 导航拐弯闪烁
 * 
 *
 */
public class CldGuideFlickerDisplayer {
	// 0：等待，2：闪烁中
	private AtomicInteger flickerStatus = new AtomicInteger(0);

	private CldGuideDisplayer guideDisplayer;

	private final int FLICK_UPDATE = 1000;
	private final int FLICK_TIME_GAP = 400;

	/**
	 * Static, so the flag is shared by every instance. Only stop clears it; destroy does not.
	 */
	private static boolean isPlayWarnningVoice = false; // 是否已经播放了小箭头预警音
	
	private int flickFrame = 0;

	public int getStatus() {
		return flickerStatus.get();
	}

	public CldGuideFlickerDisplayer(final CldGuideDisplayer displayer) {
		this.guideDisplayer = displayer;
	}

	/**
	 * The no-argument Handler runs on the Looper of the thread that creates this object. During
	 * route planning a tick returns without re-posting, so flashing stays stopped until start is
	 * called again.
	 */
	private Handler flickHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == FLICK_UPDATE) {
				if(CldRoute.isYawingReplanningRoute()||CldRoute.isPlanningRoute()){
					return;
				}
				flickFrame++;
				flickHandler.removeMessages(FLICK_UPDATE);
				flickHandler.sendEmptyMessageDelayed(FLICK_UPDATE,
						FLICK_TIME_GAP);
				guideDisplayer.drawGuide();
			}
		}

	};

	public void start() {
		this.flickFrame =  0;
		flickerStatus.set(2);
		// 第一次进入，准备好进行闪烁显示
		if (!isPlayWarnningVoice) {
			CldVoiceApi.playVoiceMixing(7);
			isPlayWarnningVoice = true;
		}
		// Pending ticks are removed first, so repeated start calls do not stack several timers.
		flickHandler.removeMessages(FLICK_UPDATE);
		flickHandler.sendEmptyMessage(FLICK_UPDATE);
	}

	public void stop() {
		isPlayWarnningVoice = false;
		this.flickFrame =  0;
		flickerStatus.set(0);
		flickHandler.removeMessages(FLICK_UPDATE);
	}

	public void goOn() {
	}

	public boolean check(HPGuidanceAPI.HPGDInfo gdInfo) {
		if(gdInfo == null) {
			return false;
		}
		final HPGuidanceAPI.HPGDJV jv = gdInfo.getJv();
		if(jv == null || jv.ucNumber <= 0) {
			return false;
		}
		HPGuidanceAPI.HPGDPinInfo pin = jv.getPinInfo(0);
		if(pin == null) {
			return false;
		}
		short eSPGPType = pin.eSPGPType;
		CldLocator.GPSInfo tGpsInfo = CldLocator.getGpsInfo();
		// Because && binds tighter than ||, the GPS clause fails only when GPS is not valid with
		// an average speed above 5.0 and emulation is off. Example: pin type 0, 30 remaining,
		// valid GPS at 12.0, direction 3 gives true; a remaining length of 60 gives false.
		if(pin == null || eSPGPType==1 || eSPGPType==2 
				|| pin.lRemLength>50
				|| !(CldLocator.isGpsValid() && tGpsInfo != null&& tGpsInfo.dAvgSpeed>5.0)
				&& !CldGuide.isInNaviEmuStatus()
				|| jv.eDirection == 7 || jv.eDirection == 0){
			return false;
		}
		
		return true;
	}

	public void destroy() {
		this.flickFrame = 0;
		flickerStatus.set(0);
		flickHandler.removeMessages(FLICK_UPDATE);
	}

	public int getFlickFrame() {
		return flickFrame;
	}

}
