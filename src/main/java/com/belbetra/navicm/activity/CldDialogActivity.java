/*
 * Shows destinations queued in CldCloudDestination one at a time and lets the user page through
 * them, start route calculation to the shown one, or close the dialog. onInit runs three steps in
 * a fixed order: initVar loads the list and the shared flags, playCloudVoice speaks a prompt built
 * from that list, and initControls binds the widgets and shows the item at pos. The Navi button
 * and the route-condition dialog callback both end in startRouteGuide with list.get(pos). The
 * message listener reacts to route-calculation results by closing the progress box and finishing.
 * The static isShowingDialog is true from initVar until onClose.
 */
package com.belbetra.navicm.activity;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup.LayoutParams;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.navi.api.CldConvert;
import com.belbetra.cm.navi.api.CldRoute;
import com.belbetra.cm.navi.ui.utils.CldRouteUtil;
import com.belbetra.cm.navi.ui.utils.UserOpRoute;
import com.belbetra.cm.online.api.CldCloudDestination;
import com.belbetra.cm.online.api.CldUserCenterUtil;
import com.belbetra.navicm.appframe.HMIMapSurround;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.entity.InitializationBeansKey;
import com.belbetra.navicm.util.CldCustomDialogUtil;

import hmi.packages.HPDefine;
import hmi.packages.HPHistoryPositionAPI;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPSysEnv;

import java.util.ArrayList;

/**
 * 
 * 云目的地弹框
 */

public class CldDialogActivity extends BaseHFModeFragment implements
		HMIModeUtils.OnAlertSelectId {
	/**
	 * lay is the layer registered under WIDGET_ID_LAY in initControls; layBack is the backdrop
	 * layer, made visible on init and hidden in onClose.
	 */
	HFLayerWidget lay, layBack;
	/**
	 * Index into list of the item on screen; the forward and next handlers keep it within
	 * 0..size-1.
	 */
	private int pos = 0;
	/**
	 * Static, so other code can read it without a reference to this fragment; set in initVar and
	 * cleared in onClose.
	 */
	public static boolean isShowingDialog = false;
	private ArrayList<HPHistoryPositionAPI.HPHistoryPositionItem> list;
	HFLabelWidget lblWhereFrom, lblCurrentNum, lblTotalNum, lblPosName, lblK,
			lblK1, lblK2, lblK3;
	private HMIOnCtrlClickListener listener;
	private CldDialogActivity mMode;
	/**
	 * Copied from HMIModeUtils in initVar; its isCalculationPathValue decides whether the Navi
	 * button routes directly or first asks for a route condition.
	 */
	private InitializationBeansKey initializationBeansKey = null;

	/** 图层ID */
	private static final int WIDGET_ID_LAY = 1;
	/** 算路导航按钮Id */
	private static final int WIDGET_ID_BTN_NAVI = 2;
	/** 关闭按钮Id */
	private static final int WIDGET_ID_BTN_SAVE = 3;
	/** 上一条按钮Id */
	private static final int WIDGET_ID_BTN_FORWARD = 4;
	/** 下一条按钮Id */
	private static final int WIDGET_ID_BTN_NEXT = 5;

	@Override
	protected String getModeName() {
		return "K1.lay";
	}

	/**
	 * initVar must come first, because playCloudVoice reads list and initControls registers the
	 * listener that initVar creates.
	 */
	protected boolean onInit() {
		initVar();
		playCloudVoice();
		initControls();
		return true;
	}

	/**
	 * Builds at most one prompt. With several items, a fixed multi-item prompt is spoken. With one
	 * item, a prefix is picked by getSourceType (types 1 and 4 share one) and the item's name is
	 * appended, or the no-result string if the name is empty. With an empty list, nothing is
	 * played.
	 */
	private void playCloudVoice() {

		if (!HMIModeUtils.isPlayVoice) {
			HMIModeUtils.isPlayVoice = true;
		}

		String voice = "";
		if (list.size() > 1) {
			voice = "\u6536\u5230\u591a\u6761\u76ee\u7684\u5730";
		} else if (list.size() == 1) {
			HPHistoryPositionAPI.HPHistoryPositionItem item = list.get(0);
			// A source type outside 1 to 4 leaves the prefix empty, so only the name is spoken.
			switch (item.getSourceType()) {
			case 1://云同步
			case 4:
				voice = "\u6536\u5230\u6765\u81ea\u6211\u7684\u4e91\u7aef\u76ee\u7684\u5730,";
				break;
			case 2://一键通
				voice = "\u6536\u5230\u6765\u81ea\u4e00\u952e\u901a\u7684\u76ee\u7684\u5730,";
				break;
			case 3://K友
				voice = "\u6536\u5230\u6765\u81eaK\u53cb\u7684\u76ee\u7684\u5730,";
				break;
			}
			String name = item.getName();
			if (TextUtils.isEmpty(name)) {
				name = NaviAppUtil.getString(R.string.search_no_result);
			}
			voice += name;
		}
		
		if(!TextUtils.isEmpty(voice)){
			HMIModeUtils.voicePlay(new String[]{voice}, 1, -1);			
		}
		
	}

	/**
	 * 初始化变量
	 */
	private void initVar() {
		// Kept so the inner click listener can pass this fragment as the OnAlertSelectId callback
		// to CldCustomDialogUtil.showDialog.
		mMode = this;
		initializationBeansKey = HMIModeUtils.initializationBeansKey;
		setOnMessageListener(new HMIOnMessageListener());
		CldCloudDestination.getInstance().setPromise(false);
		isShowingDialog = true;

		listener = new HMIOnCtrlClickListener();
		// Unchecked cast: if the returned list is not an ArrayList, this throws
		// ClassCastException.
		list = (ArrayList<HPHistoryPositionAPI.HPHistoryPositionItem>) CldCloudDestination
				.getInstance().getSatisPromtyList();
	}

	/**
	 * 初始化控件
	 */
	private void initControls() {

		getActivity().getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		// 图层
		HMIModeUtils.initLayer(WIDGET_ID_LAY, this, "layCloud", true);

		// All four buttons share one listener, which dispatches on these ids, so the ids must stay
		// distinct.
		HMIModeUtils.initControl(WIDGET_ID_BTN_NAVI, this, "btnExchange",
				listener);
		HMIModeUtils.initControl(WIDGET_ID_BTN_SAVE, this, "btnTrue", listener);
		HMIModeUtils.initControl(WIDGET_ID_BTN_FORWARD, this, "btnLeft",
				listener);
		HMIModeUtils.initControl(WIDGET_ID_BTN_NEXT, this, "btnRight", listener);

		// 啟動黑色半透明背景
		layBack = getLayer("layFrosting1");
		if (layBack != null) {
			layBack.setVisible(true);
		}

		lay = HMIModeUtils.findLayerById(this, WIDGET_ID_LAY);

		lblWhereFrom = (HFLabelWidget) HMIModeUtils.findWidgetByName(lay,
				"lblCloud");
		lblPosName = (HFLabelWidget) HMIModeUtils.findWidgetByName(lay,
				"lblPoi");
		lblK = (HFLabelWidget) HMIModeUtils.findWidgetByName(lay, "lblK");
		lblK1 = (HFLabelWidget) HMIModeUtils.findWidgetByName(lay, "lblK1");
		lblK2 = (HFLabelWidget) HMIModeUtils.findWidgetByName(lay, "lblK2");
		lblK3 = (HFLabelWidget) HMIModeUtils.findWidgetByName(lay, "lblK3");
		lblCurrentNum = (HFLabelWidget) HMIModeUtils.findWidgetByName(lay,
				"lblNum1");
		lblTotalNum = (HFLabelWidget) HMIModeUtils.findWidgetByName(lay,
				"lblNum2");

		// 显示点的内容
		if (list != null && list.size() > 0) {
			showContent(list.get(pos));
		}

	}

	/**
	 * Sets prev/next visibility from pos, then fills the labels. The first of several items hides
	 * prev, the last hides next, a middle item shows both, and a single item hides both. Example:
	 * pos 1 of 3 shows both buttons and a counter of "2/" and "3".
	 */
	private void showContent(HPHistoryPositionAPI.HPHistoryPositionItem item) {
		if (pos == 0) {
			// 只有一条
			if (list.size() == 1) {
				HMIModeUtils.setWidgetVisible(this, WIDGET_ID_BTN_FORWARD, false);
				HMIModeUtils.setWidgetVisible(this, WIDGET_ID_BTN_NEXT, false);
			} else {// 多条的情况下的第一条
				HMIModeUtils.setWidgetVisible(this, WIDGET_ID_BTN_FORWARD, false);
				HMIModeUtils.setWidgetVisible(this, WIDGET_ID_BTN_NEXT, true);
			}

		} else if (pos == list.size() - 1) {
			// 最后一条
			if (list.size() == 1) {

				HMIModeUtils.setWidgetVisible(this, WIDGET_ID_BTN_NEXT, false);
				HMIModeUtils.setWidgetVisible(this, WIDGET_ID_BTN_FORWARD, false);
			} else {
				HMIModeUtils.setWidgetVisible(this, WIDGET_ID_BTN_NEXT, false);
				HMIModeUtils.setWidgetVisible(this, WIDGET_ID_BTN_FORWARD, true);
			}

		} else {
			HMIModeUtils.setWidgetVisible(this, WIDGET_ID_BTN_NEXT, true);
			HMIModeUtils.setWidgetVisible(this, WIDGET_ID_BTN_FORWARD, true);
		}
		lblK.setVisible(true);
		lblK.setText("K\u7801:");
		String whereFrom = "\u6536\u5230\u6765\u81ea\u6211\u7684\u4e91\u7aef\u76ee\u7684\u5730";
		// The default prefix equals the type 1 text, so unknown types fall back to it; type 3 also
		// inserts getWsSourceName.
		switch (item.getSourceType()) {
		case 1:
			whereFrom = "\u6536\u5230\u6765\u81ea\u6211\u7684\u4e91\u7aef\u76ee\u7684\u5730";
			break;
		case 2:
			whereFrom = "\u6536\u5230\u6765\u81ea\u4e00\u952e\u901a\u7684\u76ee\u7684\u5730";
			break;
		case 3:
			whereFrom = "\u6536\u5230\u6765\u81eaK\u53cb" + item.getWsSourceName() + "\u7684\u76ee\u7684\u5730";
			break;
		case 4:
			whereFrom = "\u6536\u5230\u6765\u81ea\u6211\u7684\u4e91\u7aef\u76ee\u7684\u5730";
			break;
		}
		lblWhereFrom.setText(whereFrom);
		lblPosName.setText(!TextUtils.isEmpty(item.getName()) ? item.getName()
				: NaviAppUtil.getString(R.string.search_no_result));

		// The K-code is shown as three 3-character groups, so cld2Kcode must return at least 9
		// characters, or substring throws StringIndexOutOfBoundsException.
		String kCode = CldConvert.cld2Kcode(getSysEnv(), item.getPoint());
		lblK1.setText(kCode.substring(0, 3));
		lblK2.setText(kCode.substring(3, 6));
		lblK3.setText(kCode.substring(6, 9));

		// The counter is filled only for several items; a single item leaves those labels as laid
		// out.
		if (list != null && list.size() > 1) {
			lblCurrentNum.setText((pos + 1) + "/");
			lblTotalNum.setText(list.size() + "");
		}

	}

	/**
	 * 将目的地发送到云端
	 */
	public void sendToCloud() {
		// Calls sync when the network is connected. Offline, it calls sync only when
		// getRoutePlanNetMode returns 0; otherwise it shows a toast.
		if (NaviAppUtil.isNetConnected()) {
			boolean islogin = CldUserCenterUtil.getInstance(getApplication())
					.isLogined();
			if (islogin) {
				CldCloudDestination.getInstance().sync();
			} else {
				CldCloudDestination.getInstance().sync();
			}
		} else {
			if (CldRoute.getRoutePlanNetMode() == 0) {
				CldCloudDestination.getInstance().sync();
			} else {
				Toast.makeText(getContext(), "\u7f51\u7edc\u5f02\u5e38", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 开始导航
	 * 
	 * @param item
	 * @param mCondition
	 */
	private void startRouteGuide(HPHistoryPositionAPI.HPHistoryPositionItem item, int mCondition) {
		// The progress box opened here is closed by HMIOnMessageListener.
		HFModesManager.showProgress("\u6b63\u5728\u8ba1\u7b97\u8def\u5f84...");
		HPSysEnv sysEnv = NaviAppCtx.getHPSysEnv();
		HPRoutePlanAPI.HPRPPosition start = new HPRoutePlanAPI.HPRPPosition();
		HPRoutePlanAPI.HPRPPosition dest = new HPRoutePlanAPI.HPRPPosition();

		HPDefine.HPWPoint ps = new HPDefine.HPWPoint();
		// The start point is the current map view centre (index 0), labelled with the my-location
		// string.
		sysEnv.getMapView().getCenter(0, ps);
		start.setPoint(ps);
		// 获取我的位置
		start.setName(NaviAppUtil
				.getString(R.string.mode_m1_label_lbl_mylocation));

		// 判断是否能取到有效的目的地
		HPDefine.HPWPoint des = item.getPoint();
		if (des != null) {
			// dest gets a point and name only when both coordinates are positive; otherwise it
			// keeps its default-constructed values.
			if (des.getX() > 0 && des.getY() > 0) {
				dest.setPoint(des);
				dest.setName(!TextUtils.isEmpty(item.getName()) ? item.getName()
						: NaviAppUtil.getString(R.string.search_no_result));
			}
		}
		// The shared flags and the stored destination are set before calcRoute is called.
		HMIModeUtils.is_cld_auto_navitigation = true;
		UserOpRoute.getInstance().setUserOp(9);
		CldCloudDestination.getInstance().setDestination(dest.getPoint(),
				dest.getName());
		CldRouteUtil.calcRoute(this, start, null, dest, mCondition, 1);
	}

	/**
	 * Callback from the dialog opened with type 0. Buttons 0 to 3 are mapped to a route condition
	 * and start routing to the current item; any other button does nothing.
	 */
	@Override
	public void onDialogItemClick(int dialogType, int whichButton) {
		switch (dialogType) {
		case 0:
			if (whichButton < 4) {
				int mCondition = HMIMapSurround
						.getClickRoutePlanContion(whichButton);
				startRouteGuide(list.get(pos), mCondition);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Undoes the state set in initVar and initControls before delegating to the base close.
	 */
	protected boolean onClose() {
		if (layBack != null) {
			layBack.setVisible(false);
		}
		isShowingDialog = false;
		CldCloudDestination.getInstance().resetSynchFlag();
		return super.onClose();
	}

	/**
	 * 自定义按钮单击监听
	 */
	protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget sender) {
			switch (sender.getId()) {
			case WIDGET_ID_BTN_SAVE:// 关闭
				// resetSynchFlag is called here and again in onClose.
				finish();
				CldCloudDestination.getInstance().resetSynchFlag();
				break;
			case WIDGET_ID_BTN_NAVI:// 开始导航
				// 获取算路条件
				boolean flag_selectRoute = initializationBeansKey
						.isCalculationPathValue();
				if (flag_selectRoute) {
					int mCondition = HMIMapSurround
							.getCurrentSelectRouteWays();
					startRouteGuide(list.get(pos), mCondition);
				} else {
					CldCustomDialogUtil.showDialog(mMode.getContext(),
							0, mMode);
				}

				break;
			case WIDGET_ID_BTN_FORWARD:
				// showContent already hides this button at the first item; the guard still keeps
				// pos from going negative and shows a toast.
				if(pos == 0){
					Toast.makeText(getContext(), "\u5df2\u7ecf\u662f\u7b2c\u4e00\u6761\u4e86", Toast.LENGTH_SHORT).show();
					return;
				}
				pos--;
				showContent(list.get(pos));
				break;
			case WIDGET_ID_BTN_NEXT:
				// Mirrors the forward guard, so pos never passes the last index.
				if(pos == list.size()-1){
					Toast.makeText(getContext(), "\u5df2\u7ecf\u662f\u6700\u540e\u4e00\u6761\u4e86", Toast.LENGTH_SHORT).show();
					return;
				}
				pos++;
				showContent(list.get(pos));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 自定义消息回调监听
	 */
	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
		@Override
		public void OnHandleMessage(Context context, Message msg) {
			switch (msg.what) {
			// Closes the progress box only if it is showing, then finishes; if the current mode is
			// named B1, it also returns to A1.
			case 10015:
				if (HFModesManager.isShowingProgress()) {
					HFModesManager.closeProgress();
				}
				finish();
				// 当前处于B1界面时返回A1
				if (HFModesManager.getCurrentMode() != null
						&& !TextUtils.isEmpty(HFModesManager.getCurrentMode()
								.getName())
						&& HFModesManager.getCurrentMode().getName()
								.equals("B1")) {
					HFModesManager.returnToMode("A1");
				}
				break;
			// Closes the progress box without checking, shows a toast and finishes the dialog.
			case 10017:
				HFModesManager.closeProgress();
				Toast.makeText(getActivity(), "\u8def\u5f84\u89c4\u5212\u5931\u8d25", Toast.LENGTH_SHORT).show();
				finish();
				break;
			default:
				break;
			}
		}
	}
}
