/*
 * Runs a screen for reporting a map error. It shows the current point's name and a list of six
 * error kinds. Tapping a row hides the list and shows a text input whose hint names that kind, and
 * it sets errorType to the row position plus one. The commit button sends a report with the
 * located district, errorType, coordinates from the launch extras and the trimmed text, then
 * restores the list and shows a notification that is cleared after two seconds. Back, from either
 * the hardware key or the button, first collapses the input area and otherwise returns to mode
 * "A1".
 */
package com.belbetra.navicm.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.CldLocator;
import com.belbetra.cm.online.api.CldUserCenterUtil;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.notice.CldTipsNotifactionHelper;
import com.belbetra.ols.sap.bean.CldSapKPubParm;

import hmi.packages.HPSysEnv;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.ArrayList;
import java.util.List;

public class CM_Mode_M30 extends BaseHFModeFragment {
	/**
	 * Widget ids are bound in initControls, matched in HMIOnCtrlClickListener's switch, and passed
	 * to setWidgetVisible to hide or show those widgets.
	 */
	private static final int WIDGET_ID_BTN_BACK = 1; // 返回
	private static final int WIDGET_ID_BTN_CURRECT_MAP = 2; // 纠正地图
	private static final int WIDGET_ID_BTN_VERSION_SLOT = 3; // 版本位控件
	private static final int WIDGET_ID_LBL_WARM_PROMPT = 4; // 温馨提示
	private static final int WIDGET_ID_IMG_VERSION_SLOT = 5; // 版本位控件

	private HFLabelWidget curAddress = null; // 当前位置
	private HFLayerWidget lay_Corrct_map = null; // 输入区域
	private HFEditWidget edt_corrct_map = null; // 输入框
	private HFExpandableListWidget lst_corrct_map = null; // 纠错选项集合

	private List<String> corrct_map_list = null; // 纠错选项集合

	private HPSysEnv sysEnv = null;
	/**
	 * Keeps the default of 1 until a list row is tapped; after that it is position + 1 of the
	 * tapped row.
	 */
	private int errorType = 1; // 1：地点缺失，2：位置错误，3：名称错误，4：道路缺失，5：道路错误，6：其他
	/**
	 * May be null when the mode starts without extras, so each read below falls back to a fixed
	 * value.
	 */
	private Bundle bundle = null;

	@Override
	protected String getModeName() {
		// Layout resource that the base fragment loads for this mode.
		return "M30.lay";
	}

	@Override
	protected boolean onInit() {
		// Read before initData, which takes the point name from it.
		bundle = getIntent().getExtras();
		sysEnv = NaviAppCtx.getHPSysEnv();

		initControls();

		// Must run after initControls, because it uses the widgets that initControls looks up.
		initData();
		return super.onInit();
	}

	private boolean initControls() {
		HMIOnCtrlClickListener mHMIOnCtrlClickListener = new HMIOnCtrlClickListener();
		// 1返回
		HMIModeUtils.initControl(WIDGET_ID_BTN_BACK, this, "btnReturn", mHMIOnCtrlClickListener, true, true);

		// 2编辑纠正图
		HMIModeUtils.initControl(WIDGET_ID_BTN_CURRECT_MAP, this, "btnEditor_Correct_Map", mHMIOnCtrlClickListener, true, true);
		HMIModeUtils.initControl(WIDGET_ID_BTN_VERSION_SLOT, this, "btnVersionSlot", mHMIOnCtrlClickListener);

		// 3当前位置
		curAddress = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblNearError");
		// 4编辑纠错地图
		lay_Corrct_map = findLayerByName("layEditor_Correct_Map");
		edt_corrct_map = (HFEditWidget) HMIModeUtils.findWidgetByName(this, "edtEditor_Correct_Map");
		// 纠错列表
		lst_corrct_map = (HFExpandableListWidget) HMIModeUtils.findWidgetByName(this, "lstCorrect_Map");
		// 输入框设置
		((EditText) edt_corrct_map.getObject()).setHintTextColor(getResources().getColor(R.color.hint_text_color));
		((EditText) edt_corrct_map.getObject()).setSingleLine(false);
		((EditText) edt_corrct_map.getObject()).setFilters(new InputFilter[] { new InputFilter.LengthFilter(140) });
		edt_corrct_map.setCursorResource(R.drawable.input_cursor);
		return true;
	}

	private boolean initData() {
		initListData();
		// Shows the search-no-result string when there are no extras.
		curAddress.setText(bundle != null ? bundle.getString("pointName") : getString(R.string.search_no_result));
		// Starting state: categories visible, input area hidden.
		lay_Corrct_map.setVisible(false);
		lst_corrct_map.setVisible(true);
		lst_corrct_map.setAdapter(new HFListAdapter());
		return true;
	}

	// 设置列表数据
	private void initListData() {
		// List order fixes errorType: index 0 ("地点缺失") gives 1, and the last entry ("其他") at index
		// 5 gives 6.
		corrct_map_list = new ArrayList<String>();
		corrct_map_list.add("地点缺失");
		corrct_map_list.add("地点位置错误/已经搬迁");
		corrct_map_list.add("地点名称错误");
		corrct_map_list.add("道路缺失");
		corrct_map_list.add("道路名称错误");
		corrct_map_list.add("其他");
	}

	private class HFListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

		@Override
		public int getGroupCount() {
			// A null list yields an empty list widget instead of an exception.
			return corrct_map_list == null ? 0 : corrct_map_list.size();
		}

		@Override
		public int getChildCount(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupData(final int position, View v) {
			HFLayerWidget layer = (HFLayerWidget) v;
			HFLabelWidget lblMissing = (HFLabelWidget) HMIModeUtils.findWidgetByName(layer, "lblMissing");
			HFImageWidget imgMissing_line = (HFImageWidget) HMIModeUtils.findWidgetByName(layer, "imgMissing_line");
			if (lblMissing != null) {
				lblMissing.setText(corrct_map_list.get(position));
			}
			// Hides the divider under the last row only, for example position 5 of 6.
			if (position == corrct_map_list.size() - 1) {
				imgMissing_line.setVisible(false);
			}
			// Each row's listener captures its own final position, which later sets the hint and
			// errorType.
			v.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					lst_corrct_map.setVisible(false);
					lay_Corrct_map.setVisible(true);
					((EditText) edt_corrct_map.getObject()).setHint("(选填)" + corrct_map_list.get(position));
					// For example, tapping the third row (position 2) sets errorType to 3.
					errorType = position + 1;
					HMIModeUtils.setWidgetVisible(CM_Mode_M30.this, WIDGET_ID_BTN_VERSION_SLOT, false);
					HMIModeUtils.setWidgetVisible(CM_Mode_M30.this, WIDGET_ID_LBL_WARM_PROMPT, false);
					HMIModeUtils.setWidgetVisible(CM_Mode_M30.this, WIDGET_ID_IMG_VERSION_SLOT, false);
				}
			});
			return v;
		}

		@Override
		public View getChildData(int groupPosition, int childPosition, View convertView) {
			return null;
		}

	}

	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument argument) {

		// 1：按键事件
		if (argument.getEventType() == HPWidgetEventType.eWidgetEventType_Key) {
			// 通过HPWidgetKeyArgument获取键值参数
			HPWidgetEvent.HPWidgetKeyArgument keyEvent = argument.getKeyEventArgs();
			// 返回键（4）抬起（2）
			if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK
					&& argument.getEventSubtype() == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
				// While the input area is shown, Back only returns to the list: it clears the
				// text, shows the three hidden widgets again and consumes the key.
				if (lay_Corrct_map.getVisible()) {
					lay_Corrct_map.setVisible(false);
					lst_corrct_map.setVisible(true);
					edt_corrct_map.setText("");
					HMIModeUtils.setWidgetVisible(this, WIDGET_ID_BTN_VERSION_SLOT, true);
					HMIModeUtils.setWidgetVisible(this, WIDGET_ID_LBL_WARM_PROMPT, true);
					HMIModeUtils.setWidgetVisible(this, WIDGET_ID_IMG_VERSION_SLOT, true);
					return true;
				}
				final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				// Hides the soft keyboard before leaving, using the label's window token.
				imm.hideSoftInputFromWindow(curAddress.getObject().getWindowToken(), 0);

				HFModesManager.returnToMode("A1");
				return true;
			} else {
				// Other keys and key-down events go unhandled so the framework can process them.
				return false;
			}
		} else {
			return false;
		}
	}

	protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget widget) {
			switch (widget.getId()) {
			case WIDGET_ID_BTN_BACK: // 返回
				final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(curAddress.getObject().getWindowToken(), 0);
				// While the input area is open, the button collapses it back to the list instead
				// of leaving the mode.
				if (lay_Corrct_map.getVisible()) {
					lay_Corrct_map.setVisible(false);
					lst_corrct_map.setVisible(true);
					edt_corrct_map.setText("");
					HMIModeUtils.setWidgetVisible(CM_Mode_M30.this, WIDGET_ID_BTN_VERSION_SLOT, true);
					HMIModeUtils.setWidgetVisible(CM_Mode_M30.this, WIDGET_ID_IMG_VERSION_SLOT, true);
					break;
				}
				HFModesManager.returnToMode("A1");
				break;
			case WIDGET_ID_BTN_CURRECT_MAP: // 纠正地图
				// The report is sent only when isPromptNoNet returns false; otherwise nothing
				// happens and the input stays as it is.
				if (!HMIModeUtils.isPromptNoNet()) {
					CldSapKPubParm.CldMapErrParm parm = new CldSapKPubParm.CldMapErrParm();
					parm.regioncode = CldLocator.getLocationDistrictID();
					parm.type = errorType;
					// The extras hold longs that are cast to int; fixed coordinates are used when
					// there are no extras.
					parm.x = bundle != null ? (int) bundle.getLong("X") : 410817200;
					parm.y = bundle != null ? (int) bundle.getLong("Y") : 81362500;
					// The text may be empty, since the hint marks it as optional.
					parm.error = edt_corrct_map.getText().toString().trim();
					CldUserCenterUtil.getInstance(getApplication()).reportMapErr(parm);
					lay_Corrct_map.setVisible(false);
					lst_corrct_map.setVisible(true);
					edt_corrct_map.setText("");
					HMIModeUtils.setWidgetVisible(CM_Mode_M30.this, WIDGET_ID_BTN_VERSION_SLOT, true);
					HMIModeUtils.setWidgetVisible(CM_Mode_M30.this, WIDGET_ID_IMG_VERSION_SLOT, true);
					// Current time truncated to int is used as the notification id, so the delayed
					// clear removes this same notification.
					final int notiId=(int) System.currentTimeMillis();
					CldTipsNotifactionHelper.showNotification(getContext(), getString(R.string.mode_m30_commit_tips),notiId);
					Handler mHandler2 = new Handler();
					// Removes the confirmation after 2000 ms on the thread that created this
					// Handler.
					mHandler2.postDelayed(new Runnable() {
						@Override
						public void run() {
							CldTipsNotifactionHelper.clearNotification(getContext(), notiId);
						}
					}, 2000L);
				}
				break;
			case WIDGET_ID_BTN_VERSION_SLOT:
				// Opens the M42 mode from the version slot button.
				HFModesManager.createMode(CM_Mode_M42.class);
				break;
			default:
				break;
			}
		}

	}

}
