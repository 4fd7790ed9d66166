package cld.navi.mainframe;

import android.app.Activity;

import com.cynolor.utils.ActivityStackManager;
import com.cynolor.utils.ActivityStackManager.ActivityStackMode;

/**
 * Base of the screens opened from the map: each resume puts the screen on the
 * ActivityStackManager, and finish() takes it off according to its stack mode.
 */
public class CMActivity extends Activity {
	protected ActivityStackMode stackMode = ActivityStackMode.EXIT_BACK;

	@Override
	protected void onResume() {
		super.onResume();
		ActivityStackManager.getInstance().pushActivity(this);
	}

	@Override
	public void finish() {
		if (stackMode == ActivityStackMode.EXIT_ONLY)
			ActivityStackManager.getInstance().popActivity(this);
		else
			ActivityStackManager.getInstance().backToLastActivity(this);
		super.finish();
	}
}
