/*
 * Lazily builds one shared HPSysEnv with double-checked locking.
 */
package hmi.packages;

public class HPAppEnv {
	/**
	 * System environment management class
	 */
	private static volatile HPSysEnv mHPSysEnv = null;
	
	public static HPSysEnv getSysEnv() {
		if (mHPSysEnv == null) {
			synchronized(HPAppEnv.class) {
				// Recheck under the lock so racing threads construct only one.
				if(mHPSysEnv == null){
					mHPSysEnv = new HPSysEnv();
				}
			}
		}
		return mHPSysEnv;
	}
}
