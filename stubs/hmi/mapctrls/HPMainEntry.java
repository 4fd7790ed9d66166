// Stands in for the native navigation engine's Java binding (HPMainEntry): starts the engine by
// calling the application's init tasks in the engine's order, handing each the data it fills,
// and opening the buffer of the map data it fetches online.
package hmi.mapctrls;

import hmi.packages.HPDefine;
import hmi.packages.HPInitAPI;
import hmi.packages.HPSysEnv;

import java.io.File;
import java.io.IOException;

public class HPMainEntry {
	/**
	 * Task 18 asks which pass this is; pass 1 only starts the online (HC) service, which the
	 * stand-in does not have, so it ends there. Any other answer runs the whole start-up.
	 */
	public int appInit(Object context, HPSysEnv sysEnv, int flags, HPInitAPI.HPOnInitProgressInterface progress,
			HPInitAPI.HPOnInitTaskInterface task) {
		HPDefine.HPIntResult pass = new HPDefine.HPIntResult(2);
		task.OnInitTask(18, sysEnv, pass);
		if (pass.getData() == 1) {
			return 0;
		}
		task.OnInitTask(17, sysEnv, new HPDefine.HPStringResult());
		task.OnInitTask(5, sysEnv, null);
		task.OnInitTask(9, sysEnv, null);
		HPInitAPI.HPFilePath path = new HPInitAPI.HPFilePath();
		task.OnInitTask(10, sysEnv, path);
		task.OnInitTask(11, sysEnv, new HPDefine.HPLong());
		HPInitAPI.HPInitParams params = new HPInitAPI.HPInitParams();
		task.OnInitTask(4, sysEnv, params);
		sysEnv.getMapView().setScreenSize(params.iScreenWidth, params.iScreenHeight);
		if (progress != null) {
			progress.OnInitProgress(5, sysEnv, null);
		}
		task.OnInitTask(12, sysEnv, null);
		task.OnInitTask(13, sysEnv, null);
		task.OnInitTask(14, sysEnv, null);
		task.OnInitTask(15, sysEnv, null);
		task.OnInitTask(21, sysEnv, null);
		openDataBuffer(path.sWriteMapDataDir);
		return 0;
	}

	/**
	 * The engine keeps the map data it fetches online in NaviDBuf.CDT, indexed by NaviDBuf.CDX, in
	 * the folder it writes map data to; it makes them when they are missing. The application
	 * checks for the pair while it runs and asks for a restart once it is gone.
	 */
	private static void openDataBuffer(String dir) {
		if (dir == null) {
			return;
		}
		try {
			new File(dir, "NaviDBuf.CDT").createNewFile();
			new File(dir, "NaviDBuf.CDX").createNewFile();
		} catch (IOException e) {
			// no buffer: the application's check reports it
		}
	}
}
