package hmi.packages;

/**
 * <br>class HPEmuAPI
 * <br>
 * 
 * Navigation system emulator API, which mainly provides the emulator control function to enable users to perform emulation, set the working state of the emulated navigation system, and get the running rate of the emulator.
 */
public class HPEmuAPI {

	/**
	 * <p>private native int hpGetSysSettings(Object ptEmuSysSettings);
	 * <br>
	 * 
	 * The native function for getting the EMU system settings
	 * <br>
	 */
	private native int hpGetSysSettings(Object ptEmuSysSettings);
	
	/**
	 * <p>private native int hpSetSysSettings(Object ptEmuSysSettings);
	 * <br>
	 *  
	 * The native method for setting the EMU system settings
	 * <br>
	 */
	private native int hpSetSysSettings(Object ptEmuSysSettings);
	
	/**
	 * <p>private native int hpStart();
	 * <br>
	 * 
	 * The native method for starting the EMU system
	 * <br>
	 */
	private native int hpStart();

	/**
	 * <p>private native int hpStop();
	 * <br>
	 * 
	 * The native method for stopping the EMU system
	 * <br>
	 */
	private native int hpStop();
	
	/**
	 * <p>private native void hpContinue();
	 * <br>
	 * 
	 * The native process of continuing the EMU system
	 * <br>
	 */
	private native void hpContinue();

	/**
	 * <p>private native int hpPause(boolean bPause);
	 * <br>
	 * 
	 * The native method for pausing the EMU system
	 * <br>
	 */
	private native int hpPause(boolean bPause);
	
	/**
	 * <p>private native boolean hpIsPaused();
	 * <br>
	 * 
	 * Whether the native process is paused or is not
	 * <br>
	 */
	private native boolean hpIsPaused();
	
	/**
	 * <p>private native boolean hpIncreaseLevel();
	 * <br>
	 * 
	 * Increasing the emulation level
	 * <br>
	 */
	private native boolean hpIncreaseLevel();

	/**
	 * <p>private native boolean hpDecreaseLevel();
	 * <br>
	 * 
	 * Deceasing the emulation level
	 * <br>
	 */
	private native boolean hpDecreaseLevel();

	/**
	 * <p>private native int hpGetLevel(Object pLevel, Object errRet);
	 * <br>
	 * 
	 * Getting the emulation level
	 * <br>
	 */
	private native int hpGetLevel(Object pLevel, Object errRet);

	/**
	 * <p>private native int hpGetUserSettings(Object ptEmuUserSettings);
	 * <br>
	 * 
	 * Getting the user customized parameters
	 * <br>
	 */
	private native int hpGetUserSettings(Object ptEmuUserSettings);
	
	/**
	 * <p>private native int hpSetUserSettings(Object ptEmuUserSettings);
	 * <br>
	 * 
	 * Setting the user customized parameters
	 * <br>
	 */
	private native int hpSetUserSettings(Object ptEmuUserSettings);
	
	/**
	 * class HPEmuState
	 * 
	 * EMU state
	 */
	public static class HPEmuState {
		/**
		 * Empty statue
		 */
		public static int eEmuState_None = 0;
		/**
		 * 
		 * The start state
		 */
		public static int eEmuState_Begin = 1;
		/**
		 * 
		 * The driving state
		 */
		public static int eEmuState_Driving = 2;
		/**
		 * 
		 * The end state
		 */
		public static int eEmuState_Ending = 3;
	}
	
	/**
	 * class HPEmuSysSettings
	 * 
	 * HPEmuSysSettings struct, which is used to set system parameters
	 */
	public static class HPEmuSysSettings {
		public void setMaxLevel(int n) {
			iMaxLevel = (short) n;
		}
		public void setStartedLevel(int n) {
			iStartedLevel = (short) n;
		}
		/**
		 * 
		 * The number of high-speed driving levels supported by the system
		 */
		public short iMaxLevel;
		
		/**
		 * 
		 * The driving speed of each level is limited
		 */
		private Object iSpeedArray;
		
		/**
		 * 
		 * The step array
		 */
		private Object iStepArray;
		
		/**
		 * 
		 * The sleep time array
		 */
		private Object iSleepTimeArray;
		
		/**
		 * 
		 * The initial speed level
		 */
		public short iStartedLevel;
		
		/**
		 * <p>public short[] getStepArray()
		 * <p>
		 * <br>
		 * Getting the step array. 
		 * <br>
		 * @return Step array
		 */
		public short[] getStepArray(){
			// The arrays are held as Object, and each getter casts back to short[]. An array never
			// set returns null. A stored array of another type throws ClassCastException.
			return (short[])this.iStepArray;
		}
		
		/**
		 * <p>public void setStepArray(short[] iStepArray);
		 * <br>
		 * 
		 * Setting the step array.
		 * <br>
		 * @param iStepArray Set the step array
		 */
		public void setStepArray(short[] iStepArray){
			// Stores the caller's array reference without copying it. Later changes to that array
			// show through this object.
			this.iStepArray = iStepArray;
		}
		
		/**
		 * <p>public short[] getSleepTimeArray();
		 * <br>
		 * 
		 * Getting the sleep time array.
		 * <br>
		 * @return Sleep time array
		 */
		public short[] getSleepTimeArray(){
			return (short[])this.iSleepTimeArray;
		}
		
		/**
		 * <p>public void setSleepTimeArray(short[] iSleepTimeArray);
		 * <br>
		 * 
		 * Setting the sleep time array 
		 * <br>
		 * @param iSleepTimeArray Set sleep time array
		 */
		public void setSleepTimeArray(short[] iSleepTimeArray){
			this.iSleepTimeArray = iSleepTimeArray;
		}
		
		/**
		 * <p>public short[] getSpeedArray();
		 * <br>
		 * 
		 * Getting the speed array
		 * <br>
		 * @return Speed array
		 */
		public short[] getSpeedArray(){
			return (short[])this.iSpeedArray;
		}
		
		/**
		 * <p>public void setSpeedArray(short[] iSpeedArray);
		 * <br>
		 * 
		 * Setting the speed array
		 * <br>
		 * @param iSpeedArray Set the speed array
		 */
		public void setSpeedArray(short[] iSpeedArray){
			this.iSpeedArray = iSpeedArray;
		}
	}
	
	/**
	 * class HPEmuUserSettings
	 * 
	 * Emulation user custom parameters
	 */
	public static class HPEmuUserSettings {
		public void setLoop(boolean loop) {
			blLoop = loop;
		}
		/**
		 * 
		 * Iterate through the lane
		 */
		public boolean blLoop;
		
		/**
		 * 
		 * Start the speed level
		 */
		public boolean blStartedLevel;
		
		/**
		 * 
		 * For updating map
		 */
		public boolean blUpdateMap;
		
		/**
		 * 
		 * EMI Thread priority (1 high, 0 low)
		 */
		public byte eThreadPriority;
		
		/**
		 * 
		 * Interval
		 */
		public short b14Interval;
	}
	
	/**
	 * <p>public int getSysSettings(HPEmuSysSettings pEmuSysSettings);
	 * <br>
	 * 
	 * Getting EmuSysSettings
	 * <br>
	 * @param pEmuSysSettings [out] Stutus information of EmuSysSettings type
	 * @return ERROR_OK
	 */
	public int getSysSettings(HPEmuSysSettings pEmuSysSettings) {
		// Reads run without the HPGLRenderer.SynMapViewUpdate lock, unlike the mutating calls
		// below.
		return hpGetSysSettings(pEmuSysSettings);
	}

	/**
	 * <p>public int setSysSettings(HPEmuSysSettings pEmuSysSettings);
	 * <br>
	 * 
	 * Setting EmuSysSettings.
	 * <br>
	 * @param pEmuSysSettings [in] Status information of EmuSysSettings type. It is based on the specific HPEmuSysSettings values.
	 * @return ERROR_OK
	 */
	public int setSysSettings(HPEmuSysSettings pEmuSysSettings) {
		// The three log lines bracket lock acquisition and the native call. A missing second or
		// third entry shows where a call stalled.
		HPLog.d(HPLog.getMethodName());
		// Serialises this native call with every other holder of HPGLRenderer.SynMapViewUpdate.
		synchronized(HPGLRenderer.SynMapViewUpdate) {
			HPLog.d(HPLog.getMethodName());
			int result = hpSetSysSettings(pEmuSysSettings);
			HPLog.d(HPLog.getMethodName());
			return result;
		}
	}
	
	/**
	 * <p>public int start();
	 * <br>
	 * 
	 * Starting the navigation system emulator
	 * <br>
	 * @return ERROR_OK	
	 */
	public int start() {
		HPLog.d(HPLog.getMethodName());
		synchronized(HPGLRenderer.SynMapViewUpdate) {
			HPLog.d(HPLog.getMethodName());
			// Gestures are disabled before the native start runs. They stay disabled even if the
			// start returns an error.
			HPGestureRecognizer.setGestureEnabled(false);
			int result = hpStart();
			HPLog.d(HPLog.getMethodName());
			return result;

		}
	}

	/**
	 * <p>public int stop();
	 * <br>
	 * 
	 * Stopping the navigation system emulator
	 * <br>
	 * @return ERROR_OK	
	 */
	public int stop() {
		HPLog.d(HPLog.getMethodName());
		synchronized(HPGLRenderer.SynMapViewUpdate) {
			HPLog.d(HPLog.getMethodName());
			// Gestures are re-enabled before the native stop, whatever that call returns.
			HPGestureRecognizer.setGestureEnabled(true);
			int result = hpStop();
			HPLog.d(HPLog.getMethodName());
			return result;
		}
	}

	/**
	 * <p>public void continueWith();
	 * <br>
	 * 
	 * <br>
	 */
	public void continueWith() {
		HPLog.d(HPLog.getMethodName());
		synchronized(HPGLRenderer.SynMapViewUpdate) {
			HPLog.d(HPLog.getMethodName());
			// The native call returns nothing, so a failure is not reported to the caller.
			hpContinue();
			HPLog.d(HPLog.getMethodName());
		}
	}
	
	/**
	 * <p>public int pause(boolean pause);
	 * <br>
	 * 
	 * Pausing the navigation system emulator
	 * <br>
	 * @param pause [in]:
	 * <br>
	 * TRUE:  pausing	
	 * <br>
	 * FALSE: restoring
	 * <br>
	 * @return ERROR_OK	
	 */
	public int pause(boolean pause) {
		HPLog.d(HPLog.getMethodName());
		synchronized(HPGLRenderer.SynMapViewUpdate) {
			HPLog.d(HPLog.getMethodName());
			// The gesture flag takes the pause argument itself. It is true when pausing and false
			// when resuming.
			HPGestureRecognizer.setGestureEnabled(pause);
			int result = hpPause(pause);
			HPLog.d(HPLog.getMethodName());
			return result;
		}
	}

	/**
	 * <p>public boolean isPaused();
	 * <br>
	 * 
	 * <br>
	 */
	public boolean isPaused() {
		HPLog.d(HPLog.getMethodName());
		synchronized(HPGLRenderer.SynMapViewUpdate) {
			HPLog.d(HPLog.getMethodName());
			// The state query also takes the lock, so it waits for any render-side holder of
			// SynMapViewUpdate.
			boolean result = hpIsPaused();
			HPLog.d(HPLog.getMethodName());
			return result;
		}
	}

	/**
	 * <p>public boolean increaseLevel();
	 * <br>
	 * 
	 * Speeding up the level
	 * <br>
	 * @return ERROR_OK	
	 */
	public boolean increaseLevel() {
		HPLog.d(HPLog.getMethodName());
		synchronized(HPGLRenderer.SynMapViewUpdate) {
			HPLog.d(HPLog.getMethodName());
			// Returns the native boolean directly, not an ERROR code. The lock keeps the level
			// change out of any concurrent SynMapViewUpdate section.
			boolean result = hpIncreaseLevel();
			HPLog.d(HPLog.getMethodName());
			return result;
		}
	}

	/**
	 * <p>public boolean decreaseLevel();
	 * <br>
	 * 
	 * Deceasing the level
	 * <br>
	 * @return ERROR_OK	
	 */
	public boolean decreaseLevel() {
		HPLog.d(HPLog.getMethodName());
		synchronized(HPGLRenderer.SynMapViewUpdate) {
			HPLog.d(HPLog.getMethodName());
			boolean result = hpDecreaseLevel();
			HPLog.d(HPLog.getMethodName());
			return result;
		}
	}

	/**
	 * <p>public int getLevel(HPDefine.HPIntResult pLevel, HPDefine.HPIntResult errRet);
	 * <br>
	 * 
	 * Getting the current level
	 * <br>
	 * @param pLevel: [out]
	 * <br>
	 * @param errRet: [out]
	 * <br>
	 * @return ERROR_OK: success
	 * <br>
	 * @return ERROR: failure	
	 */
	public int getLevel(HPDefine.HPIntResult pLevel, HPDefine.HPIntResult errRet) {
		// Runs without the lock. pLevel and errRet are caller-allocated out-parameters.
		return hpGetLevel(pLevel, errRet);
	}
	
	/**
	 * <p>public int getUserSettings(HPEmuUserSettings ptEmuUserSettings);
	 * <br>
	 * 
	 * Getting the custom parameters of the emulation user
	 * <br>
	 * @param ptEmuUserSettings: [in]
	 * <br>
	 * @return ERROR_OK	
	 */
	public int getUserSettings(HPEmuUserSettings ptEmuUserSettings) {
		// Runs without the lock. The caller allocates ptEmuUserSettings, and native code fills it.
		return hpGetUserSettings(ptEmuUserSettings);
	}
	
	/**
	 * <p>public int setUserSettings(HPEmuUserSettings ptEmuUserSettings);
	 * <br>
	 * 
	 * Setting the custom parameters of the emulation user as the current status
	 * <br>
	 * @param ptEmuUserSettings [in]: Status of EMI user-defined
	 * <br>
	 * @return ERROR_OK	
	 */
	public int setUserSettings(HPEmuUserSettings ptEmuUserSettings) {
		// Writes take the lock like the system settings do. eThreadPriority is a byte and
		// b14Interval a short, so values outside those ranges cannot be stored.
		HPLog.d(HPLog.getMethodName());
		synchronized(HPGLRenderer.SynMapViewUpdate) {
			HPLog.d(HPLog.getMethodName());
			int result = hpSetUserSettings(ptEmuUserSettings);
			HPLog.d(HPLog.getMethodName());
			return result;
		}
	}
}
