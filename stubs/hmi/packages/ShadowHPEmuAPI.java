// Stands in (under Robolectric) for the native route emulator behind HPEmuAPI, whose native
// methods do nothing there: while it runs it moves the car (the map view's main centre, where the
// guidance stand-in reads the car position) along the selected route
// (HPRoutePlanAPI.getRoutePoints()) and after each step posts the engine's message 1025
// (emulator continued), as the engine's emulator does. Each step lasts the level's sleep time and
// covers the distance driven at the level's speed (km/h) in that time, times the level's step.
package hmi.packages;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(HPEmuAPI.class)
public class ShadowHPEmuAPI {
	private static final int MSG_EMU_CONTINUE = 1025;

	private final HPEmuAPI.HPEmuSysSettings mSys = new HPEmuAPI.HPEmuSysSettings();
	private final HPEmuAPI.HPEmuUserSettings mUser = new HPEmuAPI.HPEmuUserSettings();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private int mLevel;
	private boolean mRunning;
	private boolean mPaused;
	/** Metres driven from the start of the route. */
	private double mDriven;

	private final Runnable mStep = new Runnable() {
		@Override
		public void run() {
			step();
		}
	};

	@Implementation
	protected int hpGetSysSettings(Object settings) {
		HPEmuAPI.HPEmuSysSettings s = (HPEmuAPI.HPEmuSysSettings) settings;
		s.iMaxLevel = mSys.iMaxLevel;
		s.iStartedLevel = mSys.iStartedLevel;
		s.setSpeedArray(mSys.getSpeedArray());
		s.setSleepTimeArray(mSys.getSleepTimeArray());
		s.setStepArray(mSys.getStepArray());
		return 0;
	}

	@Implementation
	protected int hpSetSysSettings(Object settings) {
		HPEmuAPI.HPEmuSysSettings s = (HPEmuAPI.HPEmuSysSettings) settings;
		mSys.iMaxLevel = s.iMaxLevel;
		mSys.iStartedLevel = s.iStartedLevel;
		mSys.setSpeedArray(s.getSpeedArray());
		mSys.setSleepTimeArray(s.getSleepTimeArray());
		mSys.setStepArray(s.getStepArray());
		mLevel = Math.max(0, Math.min(s.iStartedLevel, s.iMaxLevel - 1));
		return 0;
	}

	@Implementation
	protected int hpGetUserSettings(Object settings) {
		copy(mUser, (HPEmuAPI.HPEmuUserSettings) settings);
		return 0;
	}

	@Implementation
	protected int hpSetUserSettings(Object settings) {
		copy((HPEmuAPI.HPEmuUserSettings) settings, mUser);
		return 0;
	}

	private static void copy(HPEmuAPI.HPEmuUserSettings from, HPEmuAPI.HPEmuUserSettings to) {
		to.blLoop = from.blLoop;
		to.blStartedLevel = from.blStartedLevel;
		to.blUpdateMap = from.blUpdateMap;
		to.eThreadPriority = from.eThreadPriority;
		to.b14Interval = from.b14Interval;
	}

	/** Puts the car on the start of the route and starts driving. */
	@Implementation
	protected int hpStart() {
		List<HPDefine.HPWPoint> route = HPAppEnv.getSysEnv().getRoutePlanAPI().getRoutePoints();
		if (route.size() < 2 || mSys.getSleepTimeArray() == null) {
			return -1;
		}
		mDriven = 0;
		mRunning = true;
		mPaused = false;
		moveCar(route, HPGuidanceAPI.cumulative(route));
		mHandler.removeCallbacks(mStep);
		mHandler.postDelayed(mStep, sleepTime());
		return 0;
	}

	@Implementation
	protected int hpStop() {
		mRunning = false;
		mPaused = false;
		mHandler.removeCallbacks(mStep);
		return 0;
	}

	/** The emulator steps on its own time; a continue request changes nothing. */
	@Implementation
	protected void hpContinue() {
	}

	@Implementation
	protected int hpPause(boolean pause) {
		mPaused = pause;
		mHandler.removeCallbacks(mStep);
		if (mRunning && !pause) {
			mHandler.postDelayed(mStep, sleepTime());
		}
		return 0;
	}

	@Implementation
	protected boolean hpIsPaused() {
		return mPaused;
	}

	@Implementation
	protected boolean hpIncreaseLevel() {
		if (mLevel >= mSys.iMaxLevel - 1) {
			return false;
		}
		mLevel++;
		return true;
	}

	@Implementation
	protected boolean hpDecreaseLevel() {
		if (mLevel <= 0) {
			return false;
		}
		mLevel--;
		return true;
	}

	/** Gives the number of levels and the current level. */
	@Implementation
	protected int hpGetLevel(Object maxLevel, Object level) {
		((HPDefine.HPIntResult) maxLevel).setData(mSys.iMaxLevel);
		((HPDefine.HPIntResult) level).setData(mLevel);
		return 0;
	}

	private int sleepTime() {
		return mSys.getSleepTimeArray()[mLevel];
	}

	private void step() {
		if (!mRunning || mPaused) {
			return;
		}
		List<HPDefine.HPWPoint> route = HPAppEnv.getSysEnv().getRoutePlanAPI().getRoutePoints();
		if (route.size() < 2) {
			mRunning = false;
			return;
		}
		int[] along = HPGuidanceAPI.cumulative(route);
		int length = along[along.length - 1];
		mDriven += mSys.getSpeedArray()[mLevel] / 3.6 * sleepTime() / 1000 * mSys.getStepArray()[mLevel];
		boolean end = mDriven >= length;
		if (end && mUser.blLoop) {
			mDriven = 0;
			end = false;
		}
		mDriven = Math.min(mDriven, length);
		moveCar(route, along);
		HPAppEnv.getSysEnv().getOSEXAPI().sendMessage(MSG_EMU_CONTINUE, 0, 0);
		if (end) {
			mRunning = false;
		} else if (mRunning && !mPaused) {
			mHandler.postDelayed(mStep, sleepTime());
		}
	}

	/** Sets the car where the route has been driven to; along: the distance of each corner. */
	private void moveCar(List<HPDefine.HPWPoint> route, int[] along) {
		HPDefine.HPWPoint car = new HPDefine.HPWPoint();
		car.x = route.get(route.size() - 1).x;
		car.y = route.get(route.size() - 1).y;
		for (int i = 0; i + 1 < route.size(); i++) {
			if (mDriven <= along[i + 1]) {
				HPDefine.HPWPoint a = route.get(i);
				HPDefine.HPWPoint b = route.get(i + 1);
				int seg = along[i + 1] - along[i];
				double t = seg == 0 ? 0 : (mDriven - along[i]) / seg;
				car.x = a.x + Math.round(t * (b.x - a.x));
				car.y = a.y + Math.round(t * (b.y - a.y));
				break;
			}
		}
		HPAppEnv.getSysEnv().getMapView().setCenter(0, car);
	}
}
