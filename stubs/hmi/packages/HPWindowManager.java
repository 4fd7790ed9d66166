// Stands in for the native navigation engine's Java binding (HPWindowManager): gives the display
// through the platform's window service.
package hmi.packages;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

public class HPWindowManager {
	private Context mContext;

	public HPWindowManager(Context context) {
		mContext = context;
	}

	public Display getDefaultDisplay() {
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay();
	}
}
