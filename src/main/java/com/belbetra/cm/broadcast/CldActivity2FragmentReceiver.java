/*
 * Handles the QR-scan result broadcast. For the matching action it reads the result string extra,
 * calls CldProgress.cancelProgress, and passes the context and string to
 * CldQrScanShare.startPlanRoute.
 */
package com.belbetra.cm.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belbetra.cm.ui.scan.util.CldQrScanShare;
import com.belbetra.cm.util.control.CldProgress;

public class CldActivity2FragmentReceiver extends BroadcastReceiver {
	public static final String EXTRA_QRSCAN_RESULT = "result";
	public static final String ACTION_QRSCAN_RESULT = "action_qrscan_result";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// Any other action is ignored, so the progress display stays up.
		if (ACTION_QRSCAN_RESULT.equals(action)) {
			String result = intent.getStringExtra(EXTRA_QRSCAN_RESULT);
			CldProgress.cancelProgress();

			CldQrScanShare.startPlanRoute(context, result);
		}
	}

}
