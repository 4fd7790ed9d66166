// Stands in for the native navigation engine's Java binding (HPMainEntry): starts the engine by
// calling the application's init tasks in the engine's order, handing each the data it fills.
package hmi.mapctrls;

import hmi.packages.HPDefine;
import hmi.packages.HPInitAPI;
import hmi.packages.HPSysEnv;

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
		task.OnInitTask(10, sysEnv, new HPInitAPI.HPFilePath());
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
		return 0;
	}
}
