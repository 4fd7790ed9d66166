/*
 * Screen that opens dialog type 64 when initialised. If the user picks the first button, it sends
 * the last address-book entry after sorting, together with the current K code with spaces removed,
 * to a connected device through Hotline_ap. A message listener registered in onInit shows a
 * sync-success toast when message 10066 arrives.
 */
package com.belbetra.navicm.activity;

import android.content.Context;
import android.os.Message;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModeActivity;

import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.extended.Hotline_ap;
import com.belbetra.navicm.util.CldCustomDialogUtil;
import com.belbetra.wifiap.ProtocalData;

import hmi.packages.HPAddressBookAPI;
import hmi.packages.HPSysEnv;

public class SendDataToDeviceActivity extends BaseHFModeFragment implements HMIModeUtils.OnAlertSelectId {

	@Override
	protected String getModeName() {
		return "M3_3.lay";
	}

	@Override
	protected boolean onInit() {
		System.out.println("跳转到发送数据界面2222");
		CldCustomDialogUtil.showDialog(getActivity(), 64, this);
		setOnMessageListener(new HMIOnMessageListener());
		return true;
	}
	
	@Override
	public void onDialogItemClick(int dialogType, int whichButton) {
		System.out.println("whichButtonwhichButton");
		if (64 == dialogType && 0 == whichButton) {
			HPSysEnv mHPSysEnv = NaviAppCtx.getHPSysEnv();
			HPAddressBookAPI mHPAddressBookAPI = mHPSysEnv.getAddrBookAPI();
			// The count returned by search is taken as the list size, so after sorting the item at
			// index count - 1 is the one sent.
			int addressItemNum = mHPAddressBookAPI.search(-1, "", 0, null);
			mHPAddressBookAPI.sort(0, true);
			HPAddressBookAPI.HPAddressBookItem mHPAddressBookItem = new HPAddressBookAPI.HPAddressBookItem();
			// With no entries, the item keeps its newly constructed state, and that state's name
			// is sent.
			if (addressItemNum > 0) {
				mHPAddressBookAPI.getItem(addressItemNum - 1, mHPAddressBookItem);
			}
			ProtocalData.ApPoiInfo poi = new ProtocalData.ApPoiInfo();
			poi.name = mHPAddressBookItem.getName();
			// Spaces are removed before the kcode is sent; without a K code the field is sent empty.
			String kcode = HMIModeUtils.getCurrentKcode(this);
			poi.kcode = kcode != null ? kcode.replaceAll(" ", "") : null;
			poi.selType = 1;
			Hotline_ap mHotline_ap = Hotline_ap.getInstance();
			mHotline_ap.sendConnectedMessage(poi, getActivity());
		}
	}


	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

		@Override
		public void OnHandleMessage(Context context, Message msg) {
			switch (msg.what) {
			// 10066 is the only message this listener handles. Every other code is ignored.
			case 10066:
				// 同步成功提示
				Toast.makeText(getActivity(), getString(R.string.synchSucced), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}


}
