/*
 * Reacts to the connect-action broadcast, whose int extra "type" selects connected (1004) or
 * disconnected (1006). Other or missing types (default -1) do nothing. Each event needs a device
 * parcelable extra. Connection state is set through CldBluetoothApi, and only devices whose name
 * starts with KLDC001 also switch guide HUD posting and the HUD data callback.
 */
package com.belbetra.cm.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belbetra.bluetooth.CldBluetoothDevice;
import com.belbetra.cm.misc.hud.TCHudManager;
import com.belbetra.cm.ui.bluetooth.utils.CldBluetoothApi;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.setting.CldNvSetting;

public class CldBluetoothReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();

		if ("cld.bluetooth.connectAction".equals(action)) {
			int type = intent.getIntExtra("type", -1);
			CldBluetoothDevice bluetoothDevice = null;
			switch (type) {

			// connected
			case 1004:
				bluetoothDevice = (CldBluetoothDevice) intent
						.getParcelableExtra("BT_Device");

				if (bluetoothDevice != null) {

					if (!TextUtils.isEmpty(bluetoothDevice.getDeviceName())
							&& bluetoothDevice.getDeviceName().startsWith(
									"KLDC001")) {
						CldBluetoothApi.calReconnCount(bluetoothDevice);

						CldGuide.setPostHud(true);
						TCHudManager.getInstance().registerHudDataCB();
					}

					// The connected flag is set for any device, named or not, after the
					// KLDC001-specific setup.
					CldBluetoothApi.setConnect(true);
				}
				break;
			// disconnected
			case 1006:

				bluetoothDevice = (CldBluetoothDevice) intent
						.getParcelableExtra("BT_Device");

				if (bluetoothDevice != null) {

					// Cleared before the HUD teardown, which undoes the connect steps in reverse
					// order. Voice playback is re-enabled only for KLDC001 devices.
					CldBluetoothApi.setConnect(false);

					if (!TextUtils.isEmpty(bluetoothDevice.getDeviceName())
							&& bluetoothDevice.getDeviceName().startsWith(
									"KLDC001")) {

						TCHudManager.getInstance().unregisterHudDataCB();
						CldGuide.setPostHud(false);
						CldNvSetting.setPlayVoice(true);
					}

				}

				break;
			}

		}

	}

}
