/*
 * Shows the user's K-bean and K-coin balances, a four-row list of monthly service plans priced in
 * K-beans, and an auto-renew checkbox, and sends exchange, refresh and auto-renew requests through
 * KClanUCHelper. Widget clicks go to HMIOnCtrlClickListener, which opens confirmation dialogs
 * whose buttons start the requests and show a progress dialog. Replies arrive later as numbered
 * messages in HMIOnMessageProc, which closes that dialog, reloads the balances and shows toasts.
 * selectIndex is shared state: the list adapter draws the checked radio button from it, and
 * exchange() uses it to index both the price table and the display strings. When launched with
 * isForResult, exchange replies are handed back to the caller instead of being shown as toasts.
 */
package com.belbetra.navicm.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFCheckBoxWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFRadioButtonWidget;
import cnv.hf.widgets.HFWidgetEvent;

import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviApplication;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.kclan.uc.HMILoginContext;
import com.belbetra.navicm.kclan.uc.KClanUCHelper;

import hmi.packages.HPSysEnv;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

public class CM_Mode_K32 extends BaseHFModeFragment {
	public static final int MSG_EXCHANGE_FAILED = 0;
	public static final int MSG_EXCHANGE_SUCCESS = 1;
	public final static String TAG = "K32";
	// 控件ID定义
	private static final int WIDGET_ID_BTN_K32_RETURN = 1;
	private static final int WIDGET_ID_BTN_K32_REFRESH = 2;
	private static final int WIDGET_ID_CKB_K32_AUTO = 3;
	private static final int WIDGET_ID_BTN_K32_EXCHANGE = 4;

	/**
	 * Index of the chosen plan row, 0 to 3. Group clicks set it, and the adapter and exchange()
	 * read it.
	 */
	private int selectIndex;
	private HFExpandableListWidget listWidget;
	private HFCheckBoxWidget cbWidgetAutoOrder;
	private HFLabelWidget lblWidgetKCoin;
	private HFLabelWidget lblWidgetKBean;
	private ProgressDialog progressDlg;
	private AlertDialog alertDlg;
	/**
	 * Read from the launching intent in onInit; when true, exchange replies and the back or return
	 * actions set a result for the caller.
	 */
	private boolean isForResult;
	private KClanUCHelper loginHelper;
	private int kBean;
	private int kCoin;
	private HMIModeUtils.HMIGlobalVars hmiGvp;
	private HMILoginContext loginContext;
	private AnimationDrawable newDrawable;
	private HFBaseWidget Animation1;
	private HFButtonWidget btnRefresh;
	/**
	 * Once the exchange button is pressed, back and return stop setting the plain RESULT_OK.
	 */
	private boolean isBtnBuyHit;// 是否点击了购买按钮
	private AlertDialog dlgKBeanExchangeAlert;// 普通兑换对话框
	// {月数, 所需K豆}
	private int[][] KBeanTables = { { 1, 300 }, { 3, 800 }, { 6, 1500 }, { 12, 2800 } };
	private Date expireDate;// 服务到期时间
	private HPSysEnv mSysEnv;
	/**
	 * Display text for each plan, in the same order as KBeanTables; rows are matched by index, so
	 * both must keep the same length and order.
	 */
	private List<Spanned> dataList;
	private AlertDialog dlgKBeanNotEnoughAlert;

	@Override
	protected String getModeName() {
		return "K32.lay";
	}

	@Override
	protected boolean onInit() {
		// The login context must be loaded before initControls, which reads its balances and
		// auto-renew status.
		mSysEnv = ((NaviApplication) getApplication()).getSysEnv();
		hmiGvp = (HMIModeUtils.HMIGlobalVars) mSysEnv.getHmiGvp();
		loginContext = KClanUCHelper.getInstance(getApplication()).getLoginContext();

		initControls();

		setOnMessageListener(new HMIOnMessageProc());
		Intent intent = getIntent();
		if (intent != null) {
			isForResult = intent.getBooleanExtra("isForResult", false);
			if (isForResult) {
				Log.d(TAG, " is for Result!!");
			}
		}
		// Records this mode's tag in the shared globals as the previous mode name.
		hmiGvp.preModeName = TAG;
		return true;
	}

	private void initControls() {
		// 返回按钮
		HMIOnCtrlClickListener listener = new HMIOnCtrlClickListener();
		HMIModeUtils.initControl(WIDGET_ID_BTN_K32_RETURN, this, "btnReturn", listener, true, true);
		// 刷新按钮
		HMIModeUtils.initControl(WIDGET_ID_BTN_K32_REFRESH, this, "btnRefresh", listener, true, true);
		HMIModeUtils.initControl(WIDGET_ID_CKB_K32_AUTO, this, "cbCheck", listener, true, true);
		// 兑换按钮
		HMIModeUtils.initControl(WIDGET_ID_BTN_K32_EXCHANGE, this, "btnExchange", listener, true, true);

		// These lookups must come before showKAccount, which writes into the two labels and the
		// checkbox.
		cbWidgetAutoOrder = (HFCheckBoxWidget) HMIModeUtils.findWidgetByName(this, "cbCheck");
		lblWidgetKBean = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblKbean");
		lblWidgetKCoin = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblKcoin");
		showKAccount();
		HFCheckBoxWidget cbCheck = (HFCheckBoxWidget) HMIModeUtils.findWidgetByName(this, "cbCheck");
		Log.d(TAG, "AutoStatus : " + loginContext.serviceInfo.AutoStatus);
		cbCheck.setChecked(1 == loginContext.serviceInfo.AutoStatus ? true : false);

		btnRefresh = (HFButtonWidget) HMIModeUtils.findWidgetByName(this, "btnRefresh");
		Animation1 = HMIModeUtils.findWidgetByName(this, "Animation1");
		Animation1.setVisible(false);

		dataList = new ArrayList<Spanned>();

		Spanned spanned = Html.fromHtml("<font color=\"#777777\">1个月，</font><font color=\"#333333\">300K豆</font>");

		dataList.add(spanned);

		spanned = Html.fromHtml("<font color=\"#777777\">3个月，</font><font color=\"#333333\">800K豆</font>");

		dataList.add(spanned);

		spanned = Html.fromHtml("<font color=\"#777777\">半年，</font><font color=\"#333333\">1500K豆</font>");

		dataList.add(spanned);

		spanned = Html.fromHtml("<font color=\"#777777\">一年，</font><font color=\"#333333\">2800K豆</font>");

		dataList.add(spanned);

		selectIndex = 0;

		// List widget
		listWidget = (HFExpandableListWidget) HMIModeUtils.findWidgetByName(this, "lstCoin_Monthly");
		// The adapter reads dataList, so the list is filled before the adapter is attached.
		listWidget.setAdapter(new MyListAdpter());
		listWidget.setOnGroupClickListener(new HFExpandableListWidget.HFOnListGroupClickInterface() {
			public void OnClick(HFBaseWidget sender, HFLayerWidget layer, int groupIndex) {
				selectIndex = groupIndex;
			}
		});

		ListView listView = (ListView) HMIModeUtils.findWidgetByName(this, "lstCoin_Monthly").getObject();
		listView.setPadding(1, 1, 1, 1);
		listView.setFooterDividersEnabled(false);
	}

	private void showKAccount() {
		// Copies the balances into fields, so exchange() compares against the values last shown
		// rather than a fresh server read.
		kBean = loginContext.userdetail.Beans;
		kCoin = loginContext.userdetail.KBValue;
		lblWidgetKBean.setText(String.valueOf(kBean));
		lblWidgetKCoin.setText(String.valueOf(kCoin));

		int autoOrder = loginContext.serviceInfo.AutoStatus;
		cbWidgetAutoOrder.setChecked(autoOrder == 1 ? true : false);

		Log.d(TAG, "AutoStatus : " + loginContext.serviceInfo.AutoStatus);
	}

	private void exchange() {

		Log.d(TAG, "selectIndex : " + selectIndex);

		// 提示K豆余额不足
		if (kBean < KBeanTables[selectIndex][1]) {
			// Both dialogs are built once and reused, so the message is set again before every
			// show, because selectIndex may have changed since creation. For example, with 1000
			// K-beans and the half-year row selected (index 2, cost 1500), this
			// insufficient-balance branch is taken.
			if (dlgKBeanNotEnoughAlert == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(NaviAppCtx.getCurrentContext());
				dlgKBeanNotEnoughAlert = builder
				.setIcon(android.R.drawable.ic_dialog_alert).setTitle("K豆余额不足")
						.setMessage("K豆余额不足，无法兑换\""
								+ String.valueOf(dataList.get(selectIndex))
								+ "\"，是否购买包月？").setPositiveButton("购买包月", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// Sends the user to buy the monthly service instead of exchanging
								// beans.
								KClanUCHelper.getInstance(getApplication()).goBuyService(getActivity(), false);
							}
						}).setNegativeButton("取消", null).create();
			}
			dlgKBeanNotEnoughAlert.setMessage("K豆余额不足，无法兑换\""
					+ String.valueOf(dataList.get(selectIndex))
					+ "\"，是否购买包月？");
			dlgKBeanNotEnoughAlert.show();
		} else {
			if (dlgKBeanExchangeAlert == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						NaviAppCtx.getCurrentContext());
				dlgKBeanExchangeAlert = builder
				.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle("确定兑换").setMessage("确定兑换\""+String.valueOf(dataList.get(selectIndex))+"\"？")
						.setPositiveButton("兑换", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// The progress dialog stays up until a result message closes it in
								// OnHandleMessage. The server receives the row number counted from
								// 1, so the one-year row (index 3) is sent as 4.
								progressDlg = ProgressDialog.show(getContext(),"兑换中","兑换中，请稍候...",true);
								if(loginHelper==null) loginHelper=KClanUCHelper.getInstance(getApplication());
								loginHelper.orderServiceByMonth(selectIndex+1,8000);
							}
						}).setNegativeButton("取消", null).create();
			}
			dlgKBeanExchangeAlert.setMessage("确定兑换\""+String.valueOf(dataList.get(selectIndex))+"\"？");
			dlgKBeanExchangeAlert.show();
		}
	}

	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
		// 按键事件
		if (event.getEventType() == HPWidgetEventType.eWidgetEventType_Key) {
			// Only the key-up of Back is handled. When a result is expected and no exchange was
			// started, an empty RESULT_OK is set and true consumes the event; otherwise false lets
			// default handling continue.
			HPWidgetEvent.HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
			switch (keyEvent.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK: // 返回键
				switch (event.getEventSubtype()) {
				case HPWidgetKeyEvent.eWidgetKeyEvent_Up:
					if (isForResult&&!isBtnBuyHit) {
						Intent intent = new Intent();
						setResult(Activity.RESULT_OK, intent);
						return true;
					}
					break;
				}
				break;
			}
		}
		return false;
	}
	
	protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget sender) {
			switch (sender.getId()) {
			case WIDGET_ID_BTN_K32_RETURN:
				// Unlike the Back key, this button leaves the mode in every case and sets the
				// result only under the same condition.
				if (isForResult&&!isBtnBuyHit) {
					Intent intent = new Intent();
					setResult(Activity.RESULT_OK, intent);
				}
				HFModesManager.returnMode();
				break;
			case WIDGET_ID_BTN_K32_REFRESH:
				if (newDrawable != null)
					newDrawable.start();
				// The button text is cleared while refreshing and restored to "刷新" when a
				// refresh-end message arrives.
				btnRefresh.setText("");
				KClanUCHelper.getInstance(getApplication()).updateUserInfo(true, 8000);
				break;
			case WIDGET_ID_CKB_K32_AUTO:
				// The confirmation opens only when checkLogin succeeds.
				if (KClanUCHelper.getInstance(getApplication()).checkLogin())
					doAutoOrder();
				break;
			case WIDGET_ID_BTN_K32_EXCHANGE:
				if (KClanUCHelper.getInstance(getApplication()).checkLogin()) {
					// Marks that an exchange was attempted.
					isBtnBuyHit = true;
					exchange();
				}
				break;

			}

		}

		private void modifyAutoOrder() {
			if (progressDlg != null)
				progressDlg.dismiss();
			// With AutoStatus 0 the dialog says renewal is being enabled; with any other value it
			// says renewal is being cancelled.
			if (loginContext.serviceInfo.AutoStatus == 0) {
				progressDlg = ProgressDialog.show(getContext(), "正在自动续订", "正在自动续订，请稍候");
			} else {
				progressDlg = ProgressDialog.show(getContext(), "正在取消自动续订", "正在取消自动续订，请稍候");
			}
			if(loginHelper==null) loginHelper=KClanUCHelper.getInstance(getApplication());
			loginHelper.modifyAutoOrder(8000);
		}

		private void doAutoOrder() {
			if (alertDlg == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(NaviAppCtx.getCurrentContext());
				alertDlg = builder.setIcon(android.R.drawable.ic_dialog_alert).create();
				// Not cancelable, so the dialog closes only through its two buttons. Cancel flips
				// the checkbox back, undoing the toggle that the click already made on screen.
				alertDlg.setCancelable(false);
				alertDlg.setTitle("提示");
				alertDlg.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						modifyAutoOrder();
					}
				});
				alertDlg.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						cbWidgetAutoOrder.setChecked(!cbWidgetAutoOrder.getChecked());
					}
				});
			}
			// AutoStatus 1 asks whether to cancel auto-renew; any other value asks whether to
			// enable it.
			if (1 == loginContext.serviceInfo.AutoStatus) {
				alertDlg.setMessage("是否取消自动续订");
			} else {
				alertDlg.setMessage("是否自动续订");
			}
			alertDlg.show();
		}
	}

	class HMIOnMessageProc implements HFModeActivity.HFOnMessageInterface {
		@Override
		public void OnHandleMessage(Context context, Message msg) {
			Log.d(TAG, "OnHandleMessage, msg : " + msg.what);
			// 兑换结果及自动续订结果返回时关闭等待框
			if ((212 == msg.what || 213 == msg.what
					|| 219 == msg.what || 218 == msg.what)
					&& progressDlg != null) {
				progressDlg.dismiss();
			}

			// 刷新结束
			if (214 == msg.what
					|| 215 == msg.what) {
				// Both refresh-end codes stop the animation and restore the label; only 215 also
				// reloads the balances in the switch below.
				if (newDrawable != null)
					newDrawable.stop();
				btnRefresh.setText("刷新");
			}
			// For a result-mode launch, either exchange reply code is passed back as msgID and the
			// mode closes with no toast.
			if (isForResult
					&& (212 == msg.what || 213 == msg.what)) {
				int msgID = msg.what;
				Intent intent = new Intent();
				intent.putExtra("msgID", msgID);
				setResult(Activity.RESULT_OK, intent);
				HFModesManager.returnMode();
			} else
				switch (msg.what) {
				case 212:
					// msg.obj is unboxed as an Integer, so it must be non-null here; every value
					// shows the same failure toast.
					int svrMsg = ((Integer) msg.obj).intValue();
					switch (svrMsg) {
					case 101:
						Toast.makeText(getContext(), "兑换失败", 0).show();
						break;

					default:
						Toast.makeText(getContext(), "兑换失败", 0).show();
						break;
					}
					break;

				case 213:
					showKAccount();
					Toast.makeText(getContext(), "兑换成功", 0).show();
					break;
				case 215:
					showKAccount();
					break;
				case 219:
					Toast.makeText(getContext(),
							"更改自动续订成功", 0).show();
					break;
				case 218:
					// The checkbox is first resynced to the stored AutoStatus, then a toast chosen
					// by msg.obj explains the failure; codes not listed show no toast.
					cbWidgetAutoOrder.setChecked( 1 == loginContext.serviceInfo.AutoStatus ? true : false);
					// 失败
					int returnValue = ((Integer) msg.obj).intValue();
					switch (returnValue) {
					case 103:
						Toast.makeText(getContext(), "参数不符合", 0).show();
						break;
					case 104:
						Toast.makeText(getContext(), "用户验证失败", 0).show();
						break;
					case 110:
						Toast.makeText(getContext(), " K豆不足", 0).show();
						break;
					case 111:
						Toast.makeText(getContext(), " K币不足", 0).show();
						break;
					case 108:
						Toast.makeText(getContext(), "服务已终止", 0).show();
						break;
					case 109:
						Toast.makeText(getContext(), "服务已订购", 0).show();
						break;
					case 107:
						Toast.makeText(getContext(), "服务不存在", 0).show();
						break;
					case 101:
						Toast.makeText(getContext(),
								"更改自动续订失败", 0).show();
						break;
					}
					break;
				}
		}
	}

	class MyListAdpter implements HFExpandableListWidget.HFExpandableAdapterWidget {
		@Override
		public int getGroupCount() {
			// One group per plan string and no children, so each row is a flat selectable item.
			return dataList.size();
		}

		@Override
		public int getChildCount(int groupIndex) {
			return 0;
		}

		@Override
		public View getGroupData(int groupIndex, View currentView) {
			HFLayerWidget qItem = (HFLayerWidget) currentView;
			HFLabelWidget lblQuestion = (HFLabelWidget) HMIModeUtils.findWidgetByName(qItem, "lblOne_Month");

			HFRadioButtonWidget rdWidget = (HFRadioButtonWidget) HMIModeUtils.findWidgetByName(qItem, "rdMandarin");
			lblQuestion.setText(dataList.get(groupIndex));
			// The radio state is rebuilt from selectIndex on every draw, so a reused row view
			// carries no stale check.
			if (groupIndex == selectIndex) {
				rdWidget.setChecked(true);
			} else {
				rdWidget.setChecked(false);
			}

			// hide the line at last.
			if (dataList.size() - 1 == groupIndex) {
				HFBaseWidget layerMissing = HMIModeUtils.findWidgetByName(qItem, "imgMissing_line");
				layerMissing.getObject().setVisibility(View.INVISIBLE);
			}
			Log.d(TAG, "selectIndex : " + selectIndex);
			return currentView;
		}

		@Override
		public View getChildData(int groupIndex, int childIndex, View currentView) {
			return currentView;

		}
	}
}
