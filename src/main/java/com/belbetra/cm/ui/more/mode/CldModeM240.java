/*
 * Shows a one-row settings list whose only row, when tapped, opens the app detail settings through
 * CldLaunchUtil. onInit must call initControls before initDatas, because initDatas attaches the
 * adapter and group-click listener to the list widget that initControls looks up. The list is
 * redrawn on re-entry and, through mM2Handler, after every onResume. A message listener is
 * registered but takes no action.
 */
package com.belbetra.cm.ui.more.mode;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.launch.CldLaunchUtil;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;

public class CldModeM240 extends BaseHFModeFragment {
	private final int WIDGET_ID_BTN_BACK = 1;
	private HFExpandableListWidget mListSetUp;// ListSetUp
	private HMISetAdapter mSetAdapter;

	@Override
	protected boolean onInit() {
		// initControls has to run first so that mListSetUp is already looked up when initDatas
		// uses it.
		initControls();
		initDatas();
		return super.onInit();
	}

	@Override
	protected boolean initLayers() {
		return false;
	}

	@Override
	protected boolean initControls() {
		bindControl(WIDGET_ID_BTN_BACK, "btnLeft", new HMIOnCtrlClickListener());
		mListSetUp = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListSetUp");
		// Registers HMIOnMessageListener, whose handler ignores every message.
		setOnMessageListener(new HMIOnMessageListener());
		return true;
	}

	class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget widget) {
			int id = widget.getId();
			if (id == WIDGET_ID_BTN_BACK) {
				HFModesManager.returnMode();
			}
		}
	}

	public class HMISetAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
		@Override
		public int getGroupCount() {
			// The list has exactly one row, without child items; the row view is returned as laid
			// out, with no data bound.
			return 1;
		}

		@Override
		public View getGroupData(int groupPosition, View convertview) {
			return convertview;
		}

		@Override
		public int getChildCount(int groupPosition) {
			return 0;
		}

		@Override
		public View getChildData(int groupPosition, int childPosition, View convertview) {

			return null;
		}
	}

	private void initDatas() {
		// Skips adapter and click setup when the layout has no "ListSetUp" widget.
		if (mListSetUp != null) {
			mSetAdapter = new HMISetAdapter();
			mListSetUp.setAdapter(mSetAdapter);
			mListSetUp.notifyDataChanged();
			mListSetUp.setOnGroupClickListener(new HMIListGroupClickListener());
		}
	}

	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
		@Override
		public void OnHandleMessage(Context context, Message msg) {
			// No messages are handled by this mode.
		}
	}

	protected class HMIListGroupClickListener implements
			HFExpandableListWidget.HFOnListGroupClickInterface {
		@Override
		public void OnClick(HFBaseWidget baseWidget, HFLayerWidget layerWidget,
				int groupid) {
			// Row 0 is the only row, so it is the only group id that triggers an action.
			switch (groupid) {
			case 0:
				CldLaunchUtil.gotoAppDetailSetting(getContext());
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Message id that mM2Handler answers by redrawing the list; any other id is ignored.
	 */
	private final int MSG_ID_HANDLER_REFRESH_LISTVIEW = 0xdd;
	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that builds
	 * this fragment.
	 */
	Handler mM2Handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_ID_HANDLER_REFRESH_LISTVIEW:
					if(mListSetUp != null)
					{
						mListSetUp.notifyDataChanged();
					}
					break;

				default:
					break;
			}
			// Passes the message on to the base Handler after the switch, for both the refresh id
			// and others.
			super.handleMessage(msg);
		}
	};

	@Override
	protected boolean onReEnter() {
		// Redraws the list before the base re-entry handling; it expects mListSetUp to have been
		// found in initControls.
		mListSetUp.notifyDataChanged();
		return super.onReEnter();
	}

	@Override
	protected boolean onClose() {
		return super.onClose();
	}

	@Override
	public void onResume() {
		super.onResume();
		if(mM2Handler != null)
		{
			// Posts the refresh rather than calling it directly, so the list is redrawn after
			// onResume returns, on the handler's thread.
			mM2Handler.sendEmptyMessage(MSG_ID_HANDLER_REFRESH_LISTVIEW);
		}
	}


	@Override
	protected String getModeName() {
		return "M240.lay";
	}
}
