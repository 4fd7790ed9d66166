/*
 * Shows the upgrade state of the connected in-car device and keeps the phone link alive until the
 * user leaves. On start it reads the connected device, fetches its upgrade records and download
 * tasks, and flattens them into one list of header, task and "up to date" rows for an expandable
 * list widget. The left button, the disconnect button and a back-key release all lead to the same
 * confirm dialog; confirming stops the sync server and returns from this mode. While the mode is
 * resumed the screen is kept on, and a 60-second idle timer dims it to the lowest level until the
 * next touch or click restores the brightness read at start.
 */
package com.belbetra.cm.ui.upgrade.mode;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFProgressWidget;

import com.belbetra.cm.misc.wifisync.CldPndDataDLTask;
import com.belbetra.cm.misc.wifisync.CldPndUpCommonBean;
import com.belbetra.cm.misc.wifisync.CldPndUpCommonBean.CldPndDeviceEnity;
import com.belbetra.cm.misc.wifisync.CldPndUpCommonBean.CldPndUpRecordBean;
import com.belbetra.cm.misc.wifisync.CldPndUpgradeUtil;
import com.belbetra.cm.misc.wifisync.CldWifiSync;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldDataFromat;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.utils.CldNumber;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * [车机终端连接状态]
 */
public class CldModeI3 extends BaseHFModeFragment {

    /**
     * Widget ids passed to bindControl in initControls; the click listener switches on them, and
     * both open the same exit prompt.
     */
    private final int                                         WIDGET_ID_BTN_LEFT       = 1;
    private final int                                         WIDGET_ID_BTN_DISCONNECT = 2;
    private HFExpandableListWidget                            mListWidget;
    private HMIListAdapter                                    mListAdapter             = new HMIListAdapter();
    /**
     * Device returned by CldPndUpgradeUtil.getConnectedDevice; may be null, in which case devList
     * holds a single null entry that refreshPndUpdateInfos skips.
     */
    private CldPndUpCommonBean.CldPndDeviceEnity              devInfo;
    private List<CldPndUpCommonBean.CldPndDeviceEnity>        devList                  = null;
    /**
     * Download tasks per device, rebuilt from scratch by refreshPndUpdateInfos and read by
     * refreshLV; a null or empty value yields a header plus a placeholder row.
     */
    private HashMap<CldPndDeviceEnity, List<CldPndDataDLTask>> mPndInfosMap            = new HashMap<CldPndDeviceEnity, List<CldPndDataDLTask>>();
    /**
     * Flat row model for the list: each device object is followed by its tasks, or by a plain
     * Object placeholder when it has none; the adapter reads rows by index from here.
     */
    private List<Object>                                      mixDataList              = new ArrayList<Object>();
    /**
     * Set on a back-key press and cleared on every back-key release.
     */
    private boolean                                           isClickBackDown          = false;
    /**
     * Idle time in milliseconds before the screen is dimmed by the handler.
     */
    public static final long                                  DENYTIME                 = 60 * 1000L;
    /**
     * Window brightness captured at init, in the 0..1 range or negative for the system default;
     * startSleepTask restores it by scaling back to 0..255.
     */
    float                                                     maxLight ;
    /**
     * Last value passed to setLight, on the 0..255 scale.
     */
    float                                                     currentLight ;

    @Override
    protected boolean onInit() {
        // Order matters: initDatas fills devList, initControls binds mListWidget, and only then
        // can refreshDatas build the rows and push them into the widget.
        super.onInit();
        initDatas();
        initControls();
        initLayers();
        refreshDatas();
        return true;
    }

    @Override
    protected boolean initControls() {
        setListener(new HMIOnCtrlClickListener());
        setOnMessageListener(new HMIOnMessageListener());
        bindControl(WIDGET_ID_BTN_LEFT, "btnLeft");
        bindControl(WIDGET_ID_BTN_DISCONNECT, "btnAnew");

        getLabel("lblTitle").setText("车机升级");
        // The layout must contain an expandable list named "ListData", otherwise the calls below
        // fail on a null widget.
        mListWidget = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListData");
        changeListHeight();
        mListWidget.setAdapter(mListAdapter);
        // Both touch listeners return false so the touch still reaches the list and the views;
        // they only restart the idle dimming timer.
        mListWidget.getObject().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                startSleepTask();
                return false;
            }
        });

        getRootView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                startSleepTask();
                return false;
            }
        });
        return true;
    }


    private void initDatas() {
        devInfo = CldPndUpgradeUtil.getConnectedDevice();
        devList = new ArrayList<CldPndDeviceEnity>();
        devList.add(devInfo);
        // Read before any dimming; if the window uses the system default brightness (-1),
        // startSleepTask sends (int)(-1 * 255) = -255, which maps back to -1.0 and keeps the
        // default.
        maxLight = getLightness();
    }

    private void refreshDatas() {
        refreshPndUpdateInfos();
        refreshLV();
    }

    /**
     * Refills mPndInfosMap for every non-null device in devList; an empty or null devList leaves
     * the map empty, and refreshLV then shows nothing.
     */
    private void refreshPndUpdateInfos() {
        if (mPndInfosMap == null) {
            return;
        }
        mPndInfosMap.clear();
        if (devList == null || devList.size() <= 0) {
            return;
        }
        for (CldPndDeviceEnity pndDev : devList) {
            if (pndDev == null) {
                continue;
            }
            List<CldPndUpCommonBean.CldPndUpRecordBean> listDevPndUpInfos = CldPndUpgradeUtil.getPndUpRecord(pndDev
                    .getVerKey());
            // No records for this version key: a two-element list is built, a null entry followed
            // by the result of searchUnPushDataBean, and handed to getPndDLTasks like a normal
            // record list.
            if (listDevPndUpInfos == null) {
                CldPndUpCommonBean.CldPndUpRecordBean upRecordBean = CldPndUpgradeUtil.searchUnPushDataBean(pndDev.getVerKey());
                listDevPndUpInfos = new ArrayList<CldPndUpRecordBean>();
                listDevPndUpInfos.add(null);
                listDevPndUpInfos.add(upRecordBean);
            }
            List<CldPndDataDLTask> listDataDLTask = CldPndUpgradeUtil.getPndDLTasks(listDevPndUpInfos);
            mPndInfosMap.put(pndDev, listDataDLTask);
        }
    }

    /**
     * Rebuilds mixDataList from mPndInfosMap, derives a row-type array from it, and hands that
     * array to both the widget and the adapter before notifying the change, so row count and types
     * stay in step.
     */
    private void refreshLV() {
        if (mPndInfosMap == null) {
            return;
        }
        if (mixDataList != null) {
            mixDataList.clear();
            for (Map.Entry<CldPndDeviceEnity, List<CldPndDataDLTask>> entry : mPndInfosMap.entrySet()) {
                List<CldPndDataDLTask> listDownInfo = entry.getValue();
                // Devices with tasks get a header row followed by one row per task, in the order
                // getPndDLTasks returned them.
                if (listDownInfo != null && listDownInfo.size() > 0) {
                    mixDataList.add(entry.getKey());
                    for (CldPndDataDLTask task : listDownInfo) {
                        mixDataList.add(task);
                    }
                } else if ((listDownInfo != null && listDownInfo.size() == 0) || listDownInfo == null) { // 最新的
                    mixDataList.add(entry.getKey());
                    mixDataList.add(new Object());
                }
            }
            // Row types: 0 for a device header, 1 for task and placeholder rows. For one device
            // with two tasks the list is [device, task, task] and the array is [0, 1, 1].
            int[] groupIndexs = new int[mixDataList.size()];
            for (int i = 0; i < groupIndexs.length; i++) {
                if (mixDataList.get(i) instanceof CldPndDeviceEnity) {
                    groupIndexs[i] = 0;
                } else if (mixDataList.get(i) instanceof CldPndDataDLTask) {
                    groupIndexs[i] = 1;
                } else if (mixDataList.get(i) instanceof Object) {
                    groupIndexs[i] = 1;
                }
            }
            mListWidget.setGroupIndexsMapping(groupIndexs);
            mListAdapter.updateData(groupIndexs);
            mListWidget.notifyDataChanged();
        }
    }

    private class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget widget) {
        	// Any click counts as activity and restarts the dimming timer before the click is
        	// handled.
        	startSleepTask();
            switch (widget.getId()) {
            case WIDGET_ID_BTN_LEFT:
                showInterruptPrompt();
                break;
            case WIDGET_ID_BTN_DISCONNECT:
                showInterruptPrompt();
                break;
            default:
                break;
            }
        }
    }

    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument args) {
        // For the back key, both the press and the release are consumed, and the prompt
        // opens only on a release that followed a press seen by this mode.
        if (args.eventType == HPWidgetEventType.eWidgetEventType_Key && args.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Down && args.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
            isClickBackDown = true;
            return true;
        }
        if (args.eventType == HPWidgetEventType.eWidgetEventType_Key && args.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up && args.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
            if (isClickBackDown) {
            	CldInputMethodHelper.hideSoftInput(getActivity());
                showInterruptPrompt();
            }
            isClickBackDown = false;
            return true;
        }
        return false;
    }

    /**
     * Two-button confirm dialog; only onSure acts, so cancelling leaves the connection and this
     * mode untouched.
     */
    private void showInterruptPrompt() {
        CldPromptDialog.createPromptDialog(getContext(), "退出将断开车载设备与手机的连接", "数据将无法继续推送至车载端", "继续退出", "留在此页",
                new CldPromptDialog.PromptDialogListener() {
                    @Override
                    public void onSure() {
                        // The server is stopped and the break is flagged as user-initiated before
                        // the mode is left, so the flag is set by the time the previous mode runs
                        // again.
                        CldWifiSync.stopServer();
                        CldWifiSync.setBreakByUser(true);
                        HFModesManager.returnMode();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    /**
     * Flat adapter over mixDataList: every row is a group with no children, and mapIndex, set by
     * refreshLV, picks which widgets of the row layout are filled.
     */
    private class HMIListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

        private int[] mapIndex = null;

        public void updateData(int[] mapIndex) {
            this.mapIndex = mapIndex;
        }

        @Override
        public int getGroupCount() {
            // Row count comes straight from mixDataList, so mapIndex must have been replaced
            // through updateData whenever that list changes length.
            return mixDataList == null ? 0 : mixDataList.size();
        }

        @Override
        public int getChildCount(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupData(int groupPosition, View view) {
            HFLayerWidget layerWidget = (HFLayerWidget) view;
            // Header row: an online device name is preferred, then the device name, then a fixed
            // fallback text when both are empty or the device is null.
            if (mapIndex[groupPosition] == 0) { // 设备名称
                HFLabelWidget lblName = (HFLabelWidget) CldModeUtils.findWidgetByName(layerWidget, "lblName");
                if (mixDataList.get(groupPosition) instanceof CldPndDeviceEnity) {
                    CldPndDeviceEnity devInfo = (CldPndDeviceEnity) mixDataList.get(groupPosition);
                    if (devInfo != null && !TextUtils.isEmpty(devInfo.getOlDevName())) {
                        lblName.setText(devInfo.getOlDevName());
                    } else if (devInfo != null && !TextUtils.isEmpty(devInfo.getDevName())) {
                        lblName.setText(devInfo.getDevName());
                    } else {
                        lblName.setText("车载设备终端");
                    }
                }
            } else if (mapIndex[groupPosition] == 1) {
                HFLabelWidget lblData = (HFLabelWidget) CldModeUtils.findWidgetByName(layerWidget, "lblData");
                HFLabelWidget label = (HFLabelWidget) CldModeUtils.findWidgetByName(layerWidget, "lblLine");
                HFLabelWidget lblPercentage = (HFLabelWidget) CldModeUtils.findWidgetByName(layerWidget, "lblPercentage");
                HFProgressWidget proBar = (HFProgressWidget) CldModeUtils.findWidgetByName(layerWidget, "ProgressBar1");
                if (mixDataList.get(groupPosition) instanceof CldPndDataDLTask) {
                    CldPndDataDLTask task = (CldPndDataDLTask) mixDataList.get(groupPosition);
                    String title = "";
                    // Data type 1 and 2 append a bracketed package label to the title; other types
                    // append nothing.
                    if (task.getDataType() == 1) {
                        title = "(程序包)";
                    } else if (task.getDataType() == 2) {
                        title = "(地图包)";
                    }
                    // The total size is multiplied by 1024 before formatting, so a task size of
                    // 2048 is formatted as 2097152 bytes.
                    title = task.getTitle() + title + " " + CldDataFromat.bytesToString(task.getTotalSize() * 1024L);
                    // Status 1, 2, 4 and 8 show the title with a percentage label and progress
                    // bar; 16 and 64 show only the single-line title; other values leave the row
                    // widgets unchanged.
                    switch (task.getStatus()) {
                    case 2:
                    case 8:
                        lblData.setVisible(false);
                        label.setVisible(true);
                        label.setText(title);
                        lblPercentage.setVisible(true);
                        lblPercentage.setText("已暂停"
                                + (TextUtils.isEmpty(task.getProgress()) ? "0 %" : task.getProgress() + "%"));
                        proBar.setVisible(true);
                        // a fully transferred paused task hides its progress
                        if (CldNumber.parseFloat(task.getProgress()) == 100.0f) {
                            lblPercentage.setVisible(false);
                            proBar.setVisible(false);
                        }
                        // The parsed progress is cast to int, so a progress of "45.6" sets the bar
                        // to 45.
                        proBar.setProgress((int) CldNumber.parseFloat(task.getProgress()));
                        break;
                    case 1:
                        lblData.setVisible(false);
                        label.setVisible(true);
                        label.setText(title);
                        lblPercentage.setVisible(true);
                        lblPercentage.setText("等待下载"
                                + (TextUtils.isEmpty(task.getProgress()) ? "0 %" : task.getProgress() + "%"));
                        proBar.setVisible(true);
                        proBar.setProgress((int) CldNumber.parseFloat(task.getProgress()));
                        break;
                    case 4:
                        lblData.setVisible(false);
                        label.setVisible(true);
                        label.setText(title);
                        lblPercentage.setVisible(true);
                        lblPercentage.setText("正在下载"
                                + (TextUtils.isEmpty(task.getProgress()) ? "0 %" : task.getProgress() + "%"));
                        proBar.setVisible(true);
                        proBar.setProgress((int) CldNumber.parseFloat(task.getProgress()));
                        break;
                    // Row shows only the title on the single-line label; the percentage label and
                    // progress bar are hidden.
                    case 16:
                        lblData.setVisible(true);
                        lblData.setText(title);
                        label.setVisible(false);
                        lblPercentage.setVisible(false);
                        proBar.setVisible(false);
                        break;
                    case 64:
                        lblData.setVisible(true);
                        lblData.setText(title);
                        label.setVisible(false);
                        lblPercentage.setVisible(false);
                        proBar.setVisible(false);
                        break;
                    default:
                        break;
                    }
                } else if (mixDataList.get(groupPosition) instanceof Object) {
                    lblData.setVisible(true);
                    lblData.setText("已是最新版本");
                    label.setVisible(false);
                    lblPercentage.setVisible(false);
                    proBar.setVisible(false);
                }
            }
            return view;
        }

        @Override
        public View getChildData(int groupPosition, int childPosition, View view) {
            return null;
        }

    }

    private void changeListHeight() {
        // Offset of 200 scaled to the screen height, applied to both connection labels through
        // CldModeUtils.moveWidgetY.
        int deltaY = CldModeUtils.getScaleY(200);
        CldModeUtils.moveWidgetY(deltaY, true, false, getLabel("lblConnect"), getLabel("lblConnect1"));
    }

    private class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

        @Override
        public void OnHandleMessage(Context context, Message msg) {
            // On message 2346 the status field of CldModeI2 is set to 1 and this mode returns,
            // without showing the exit prompt.
            if (msg.what == 2346) {
                CldModeI2.status = 1;
                HFModesManager.returnMode();
            }
        }
    }

	@Override
	public void onResume() {
		super.onResume();
		// Keeps the display on while the mode is visible, so the idle dimming below replaces the
		// system screen timeout; onPause clears the flag again.
		getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		startSleepTask();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		stopSleepTask();
	}
	
	
	/**
	 * Message 1 is the dimming timer: when it fires, any duplicate is dropped and brightness drops
	 * to 1 on the 0..255 scale.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				this.removeMessages(1);
				setLight(getActivity(), 1);
			}
		}
	};

	/**
	 * Converts a 0..255 level to the window brightness fraction, for example 128 gives about 0.5
	 * and 1 gives about 0.004; a negative level gives a negative fraction, which Android treats as
	 * the system default.
	 */
	void setLight(Activity activity, int lightness) {
		currentLight = lightness;
		 WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
		layoutParams.screenBrightness = currentLight / 255.0f;
		activity.getWindow().setAttributes(layoutParams);
	}

	float getLightness() {
		return getActivity().getWindow().getAttributes().screenBrightness;
	}

	/**
	 * Restores the brightness read at init and restarts the 60-second countdown; removing pending
	 * messages first keeps only one timer queued.
	 */
	void startSleepTask() {
		setLight(getActivity(), (int) (maxLight * 255));
		handler.removeMessages(1);
		handler.sendEmptyMessageDelayed(1, DENYTIME);
	}

	/**
	 * Cancels the countdown and sets the brightness to -255/255 = -1.0, handing brightness back to
	 * the system.
	 */
	void stopSleepTask() {
		handler.removeMessages(1);
		setLight(getActivity(), -(255));
	}

	
	@Override
	protected boolean onClose() {
		// The timer is stopped on close so the handler cannot dim the window after the mode has
		// gone.
		stopSleepTask();
		return super.onClose();
	}
	
	@Override
	protected String getModeName() {
		// Layout file loaded for this mode; it must contain the widgets looked up by name in this
		// class.
		return "I3.lay";
	}
	@Override
	protected boolean initLayers() {

		return true;
	}
}
