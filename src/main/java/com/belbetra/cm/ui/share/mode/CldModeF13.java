/*
 * Shows destinations pushed to the user, one at a time, with paging through them. Each item comes
 * from cloud sync, call-navi or a K friend. onInit loads and re-sorts the pending list, renders
 * the item at pos and speaks a summary. The buttons start guidance with the item as destination or
 * via point, dismiss the screen, or page through the list. The message listener reacts to
 * route-planning results and to the address fetched in the background for the shown item.
 * Rendering, clicks and messages all share list and pos, and mIsManyShow picks which of two label
 * sets is visible.
 */
package com.belbetra.cm.ui.share.mode;

import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFBaseWidget.HFOnWidgetClickInterface;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModeActivity.HFOnMessageInterface;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.travel.util.CldTravelOverlayUtil;
import com.belbetra.cm.ui.travel.util.CldTravelUtil;
import com.belbetra.cm.ui.travel.util.ClickTimeBean;
import com.belbetra.cm.ui.travel.util.SwitchShareOnlineBean;
import com.belbetra.cm.util.CldActivitySwiUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.callnavi.CldCallNaviUtil;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldProgress.CldProgressListener;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldRoutePreUtil;
import com.belbetra.cm.util.search.CldDNPoiSearchUtil;
import com.belbetra.cm.util.share.CldShareUtil;
import com.belbetra.cm.util.talkie.CldEcHelper;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.db.sqlite.WhereBuilder;
import com.belbetra.db.utils.CldDbUtils;
import com.belbetra.db.utils.DbException;
import com.belbetra.log.CldLog;
import com.belbetra.nv.favorites.CldCloudDestination;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.team.CldKTeamAPI;
import com.belbetra.ols.module.team.bean.CldKJoinTeam;
import com.belbetra.ols.module.team.bean.CldKSendShareHeartParm;
import com.belbetra.ols.tools.model.ICldResultListener;

import hmi.packages.HPHistoryPositionAPI.HPHistoryPositionItem;

import java.util.ArrayList;

public class CldModeF13 extends BaseHFModeFragment {
	private String TAG = "CldModeF13";
	// 标题
	private HFLabelWidget lblDestination;
	private HFLabelWidget lblNum;
	/**
	 * Zero-based index into list of the item on screen. Only the next and previous buttons change
	 * it, and their guards keep it within 0 to size-1.
	 */
	private int pos = 0;
	private ArrayList<HPHistoryPositionItem> list = new ArrayList<HPHistoryPositionItem>();
	/**
	 * Set to true once list holds more than one item and never set back to false here. When true,
	 * the unsuffixed labels, the counter and the paging buttons are shown. When false, the
	 * "1"-suffixed labels and the destination image are shown.
	 */
	private boolean mIsManyShow = false;
	private CldModeF13 mMode;
	private HFLabelWidget lblName, lblAddress, lblKyards, lblName1,
			lblAddress1, lblKyards1;
	private HFImageWidget imgDestination;
	private final int WIDGET_ID_BTN_START = 1;
	private final int WIDGET_ID_BTN_PASS = 2;
	private final int WIDGET_ID_BTN_SAVE = 3;
	private final int WIDGET_ID_BTN_NEXT = 4;
	private final int WIDGET_ID_BTN_PRE = 5;
	private final int WIDGET_ID_IMG_DES = 6;
	/**
	 * 1 when guidance starts with the item as destination, 0 when it is a via point. Message 2022
	 * reads it to decide whether DN search data is cleared.
	 */
	private int mCurType;
	private boolean isChangeOrientation = false;

	protected boolean onInit() {
		// The order matters: list must be filled before initDatas renders it, and the widgets
		// bound in initControls must exist before setPushContent writes to them.
		initParam();
		initControls();
		initDatas();

		return super.onInit();
	}

	public void initParam() {
		mMode = this;
		CldModeUtils.enableChangeOration(this, false);
		CldCloudDestination.getInstance().setPromise(false);
		list = (ArrayList<HPHistoryPositionItem>) CldCloudDestination
				.getInstance().getSatisPromtyList();
		// The re-sort runs before the null check, so a null from either the cloud list or the
		// re-sort still leaves an empty list.
		list = CldCallNaviUtil.reSortCallNaviMsg(list);
		if (list == null) {
			list = new ArrayList<HPHistoryPositionItem>();
		}

	}

	@Override
	protected boolean initControls() {
		HMIOnCtrlClickListener listener = new HMIOnCtrlClickListener();
		bindControl(WIDGET_ID_BTN_START, "btnDestination", listener);
		bindControl(WIDGET_ID_BTN_PASS, "btnViaPoint", listener);
		bindControl(WIDGET_ID_BTN_SAVE, "btnDeposit", listener);
		bindControl(WIDGET_ID_BTN_NEXT, "btnNext", listener);
		bindControl(WIDGET_ID_BTN_PRE, "btnOn", listener);
		// Bound with no listener, so the destination image only displays and takes no clicks.
		bindControl(WIDGET_ID_IMG_DES, "imgDestination", null);
		lblDestination = getLabel("lblDestination");
		lblName = getLabel("lblName");
		lblAddress = getLabel("lblAddress");
		lblKyards = getLabel("lblKyards");
		lblNum = getLabel("lblNum");
		lblName1 = getLabel("lblName1");
		lblAddress1 = getLabel("lblAddress1");
		lblKyards1 = getLabel("lblKyards1");
		imgDestination = getImage(WIDGET_ID_IMG_DES);
		setOnMessageListener(new HMIOnMessageListener());
		return true;
	}

	private void initDatas() {
		setPushContent();
		playCloudVoice();
	}

	private void setPushContent() {
		HPHistoryPositionItem item;
		int size = 0;
		// With an empty list, or with pos past the end, every widget keeps its current content.
		if (list.size() > 0 && list.size() > pos) {
			item = list.get(pos);
			String string = this.getString(R.string.share_push_fromcloud);
			// 消息来源类型
			switch (item.eSourceType) {
			// Types 1 and 4 both show the cloud heading. Any other source type leaves the heading
			// label unchanged.
			case 1:
				string = this.getString(R.string.share_push_fromcloud);
				lblDestination.setText(string);
				break;
			case 2:
				string = this.getString(R.string.share_push_fromcallnavi);
				lblDestination.setText(string);
				break;
			case 3:
				String userName = "", poiName = "";
				if (item == null) {
					userName = "";
					poiName = "";
				} else {
					userName = item.wsSourceName != null ? item.wsSourceName : "";
				}
				poiName = userName;
				// The prefix before the name is 6 characters, so start 6 and end 6 + name length
				// colour exactly the sender name. For example, a name of length 3 spans 6 to 9. An
				// empty name gets no span.
				String fromKFriend = "收到来自K友" + poiName + "的目的地";
				SpannableStringBuilder mspan = new SpannableStringBuilder(
						fromKFriend);
				String userKey = poiName;
				int start = 6;
				int end = 6 + userKey.length();
				int K_COLOR = Color.parseColor("#00c670");
				if (userKey != null && userKey.length() > 0) {
					mspan.setSpan(new ForegroundColorSpan(
							K_COLOR), start, end,
							Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				}
				lblDestination.setText(mspan);
				break;
			case 4:
				string = this.getString(R.string.share_push_fromcloud);
				lblDestination.setText(string);
				break;

			}
			if (list != null && list.size() > 1) {
				mIsManyShow = true;
			}
			imgDestination.setVisible(!mIsManyShow);
			lblName.setText(!TextUtils.isEmpty(item.uiName) ? item.uiName
					: CldNaviUtil.getString(R.string.search_no_result));
			lblName1.setText(!TextUtils.isEmpty(item.uiName) ? item.uiName
					: CldNaviUtil.getString(R.string.search_no_result));
			lblName.setVisible(mIsManyShow);
			lblName1.setVisible(!mIsManyShow);
			lblAddress.setVisible(false);
			lblAddress1.setVisible(false);
			// The K code comes from the item's point and is then shortened. If it ends up empty,
			// both K code labels keep their earlier text and visibility.
			String kCode = CldShareUtil.cld2Kcode(item.getPoint());
			kCode = CldShareUtil.getKCodeSubString(kCode);
			if (!TextUtils.isEmpty(kCode)) {
				lblKyards.setText("K码：" + kCode);
				lblKyards1.setText("K码：" + kCode);
				lblKyards.setVisible(mIsManyShow);
				lblKyards1.setVisible(!mIsManyShow);
			}
			size = list != null ? list.size() : 0;
			// Shows a one-based position, for example pos 1 in a list of 3 displays "2/3".
			String sNumber = (pos + 1) + "/" + size;
			lblNum.setText(sNumber);
			// Requests the item's address. The reply comes back as message 2222 or 2223, and
			// HMIOnMessageListener fills or hides the address labels.
			CldCallNaviUtil.getCallNaviMsgAddress(this.getContext(), item);
			lblNum.setVisible(mIsManyShow);
			setPushButton(mIsManyShow);
		}
	}

	/**
	 * Sets paging button states from pos. At the first item, previous is disabled. At the last
	 * item, next is disabled. A single item disables both. For example, with 3 items, pos 0 gives
	 * previous off and next on, pos 1 gives both on, and pos 2 gives previous on and next off.
	 */
	private void setPushButton(boolean visible) {
		getButton(WIDGET_ID_BTN_PRE).setVisible(visible);
		getButton(WIDGET_ID_BTN_NEXT).setVisible(visible);
		if (pos == 0) {
			if (list.size() == 1) {
				getButton(WIDGET_ID_BTN_PRE).setEnabled(false);
				getButton(WIDGET_ID_BTN_NEXT).setEnabled(false);
			} else {
				getButton(WIDGET_ID_BTN_PRE).setEnabled(false);
				getButton(WIDGET_ID_BTN_NEXT).setEnabled(true);
			}
		} else if (pos == (list.size() - 1)) {
			if (list.size() == 1) {
				getButton(WIDGET_ID_BTN_PRE).setEnabled(false);
				getButton(WIDGET_ID_BTN_NEXT).setEnabled(false);
			} else {
				getButton(WIDGET_ID_BTN_PRE).setEnabled(true);
				getButton(WIDGET_ID_BTN_NEXT).setEnabled(false);
			}
		} else {
			getButton(WIDGET_ID_BTN_PRE).setEnabled(true);
			getButton(WIDGET_ID_BTN_NEXT).setEnabled(true);
		}
	}

	private void playCloudVoice() {
		String content = "";
		// More than one item speaks a generic many-messages text, one item speaks that item's
		// text, and an empty list speaks nothing.
		if (list.size() > 1) {
			content = this.getString(R.string.share_push_manymsg);
		} else if (list.size() == 1) {
			content = getItemVoice(list.get(0));
		}

		if (!TextUtils.isEmpty(content) && !isChangeOrientation) {// 横竖屏不播放 mode stop不播放
			// The voice plays only while the map activity is not stopped.
			if (!CldActivitySwiUtil.isMapActivityStoped())
				CldModeUtils.PlayVoice(new String[] { content }, 1, -1);
		}
	}

	/**
	 * Builds the spoken text as the source prefix, a comma, then the filtered item name. For
	 * example, type 2 gives the call-navi text, a comma and the name. An unknown type gives no
	 * prefix, and an empty filtered name falls back to the no-result text.
	 */
	public String getItemVoice(HPHistoryPositionItem item) {
		String from = "";
		switch (item.eSourceType) {
		case 1:
			from = this.getString(R.string.share_push_fromcloud) + ",";
			break;
		case 2:
			from = this.getString(R.string.share_push_fromcallnavi) + ",";
			break;
		case 3:
			from = this.getString(R.string.share_push_fromk) + ",";
			break;
		case 4:
			from = this.getString(R.string.share_push_fromcloud) + ",";
			break;
		}
		String msg = CldShareUtil.filtCloudVoiceString(item.uiName);
		msg = TextUtils.isEmpty(msg) ? CldNaviUtil
				.getString(R.string.search_no_result) : msg;
		return from + msg;
	}

	@Override
	protected boolean onReEnter() {
		CldLog.p(TAG + "---onReEnter");
		return super.onReEnter();
	}

	@Override
	protected boolean onClose() {
		CldLog.p(TAG + "onClose---");
		// Clears the cloud-destination sync flag and the call-navi push status when the screen
		// closes.
		CldCloudDestination.getInstance().resetSynchFlag();
		CldCallNaviUtil.setPushCallNavi_CloseStatus();
		return super.onClose();
	}

	@Override
	public void onStop() {
		CldLog.p(TAG + "---onStop");
		super.onStop();
	}

	class HMIOnCtrlClickListener implements HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget widget) {
			HPHistoryPositionItem item;
			switch (widget.getId()) {
			case WIDGET_ID_BTN_START:
				// Records the statistic with both flags true, sets mCurType to 1, then starts
				// guidance to the item as destination.
				if (pos < list.size()) {
					item = list.get(pos);
					CldCallNaviUtil.statistic(item.ulKey, item.eSourceType,
							true, true);
					mCurType = 1;
					CldCallNaviUtil.startCallNaviGuide(item, mCurType, true);

					// 立即开始导航需要停止共享心跳
					CldKJoinTeam myTeam = CldKTeamAPI.getInstance()
							.getMyJoinedTeam();
					// Starting guidance ends location sharing. When the user is in a team and a
					// share code exists, a heartbeat with status 2 is sent for that code.
					if (myTeam != null) {
						if (!TextUtils.isEmpty(CldShareUtil.scode)) {
							CldTravelUtil.isShare = false;
							CldKSendShareHeartParm parm = new CldKSendShareHeartParm();
							parm.tid = myTeam.tid;
							parm.kuid = (int) CldKAccountAPI.getInstance()
									.getKuid();
							parm.status = 2;
							// The report time is in whole seconds.
							parm.reporttime = System.currentTimeMillis() / 1000;
							parm.scode = CldShareUtil.scode;
							parm.prefer = CldRoutePreUtil.getPreference();
							// The share code is copied into parm first, then cleared in both
							// utilities before the heartbeat reply arrives.
							CldShareUtil.scode = null;
							CldTravelUtil.scode = null;
							ICldResultListener result = new ICldResultListener() {
								@Override
								public void onGetResult(int result) {
									CldLog.i("clp", "共享心跳返回码--" + result);
									// Only on result 0: the user leaves the talk room when the
									// team has a group id, then the team is marked inactive.
									if (result == 0) {
										CldLog.i("clp", "中途结束导航中止心跳成功");

										if (CldKTeamAPI.getInstance()
												.getMyJoinedTeam() != null
												&& !TextUtils
														.isEmpty(CldKTeamAPI
																.getInstance()
																.getMyJoinedTeam().groupid)) {
											CldEcHelper.getInstance()
													.leaveEcRoom(
															CldKTeamAPI
																	.getInstance()
																	.getMyJoinedTeam().groupid);
										}
										if (CldKTeamAPI.getInstance().getMyJoinedTeam() != null) {
										CldKTeamAPI
												.getInstance()
												.setTeamActive(
														CldKTeamAPI
																.getInstance()
																.getMyJoinedTeam().tid,
														false,
														new ICldResultListener() {

															@Override
															public void onGetResult(
																	int tidresult) {
																// Reply code 0, or any of the three listed codes,
																// clears the team destination and member overlays.
																// Other codes leave the overlays as they are.
																if (tidresult == 0
																		|| tidresult == 1020
																		|| tidresult == 1027
																		|| tidresult == 1032) {
																	// 车队部分
																	CldTravelOverlayUtil
																			.clearTeamDest();
																	CldTravelOverlayUtil
																			.clearTeamMembers();
																}
															}
														});
										}
									}
								}
							};
							CldKTeamAPI.getInstance().sendShareHeart(parm,
									result);
						}
						// This database cleanup runs for any joined team, whether or not a share
						// code existed. It deletes this user's ClickTimeBean rows for the team and
						// every SwitchShareOnlineBean row. A DbException is printed and then
						// ignored.
						try {
							CldDbUtils.getDbInstance().delete(
									ClickTimeBean.class,
									WhereBuilder
											.b("username",
													"=",
													CldKAccountUtil.getInstance()
															.getUserName()).and(
													"teamid",
													"=",
													CldKTeamAPI.getInstance()
															.getMyJoinedTeam().tid));
							CldDbUtils.getDbInstance().deleteAll(
									SwitchShareOnlineBean.class);
						} catch (DbException e) {
							e.printStackTrace();
						}
					}

				}
				break;
			case WIDGET_ID_BTN_PASS:
				// Same flow as the start button, but the statistic's second flag is false and
				// mCurType is 0, so the item becomes a via point.
				if (pos < list.size()) {
					item = list.get(pos);
					CldCallNaviUtil.statistic(item.ulKey, item.eSourceType,
							true, false);
					mCurType = 0;
					CldCallNaviUtil.startCallNaviGuide(item, mCurType, true);
				}
				break;
			case WIDGET_ID_BTN_SAVE:
				// Dismisses the screen by resetting the sync flag and returning from the mode. The
				// statistic with both flags false is recorded after the return call.
				CldCloudDestination.getInstance().resetSynchFlag();
				HFModesManager.returnMode();
				if (list != null && pos < list.size()) {
					item = list.get(pos);
					CldCallNaviUtil.statistic(item.ulKey, item.eSourceType,
							false, false);
				}
				break;
			case WIDGET_ID_BTN_NEXT:
				// On the last item, shows a toast and returns without changing pos or
				// re-rendering.
				if (pos == (list.size() - 1)) {
					CldModeUtils
							.showToast(R.string.share_msg_islast);
					return;
				}
				pos = pos + 1;
				// Re-rendering after moving pos also refreshes the counter and the paging button
				// states through setPushButton.
				setPushContent();
				break;
			case WIDGET_ID_BTN_PRE:
				if (pos == 0) {
					CldModeUtils
							.showToast(R.string.share_msg_isfirst);
					return;
				}
				pos = pos - 1;
				setPushContent();
				break;
			}
		}

	}

	/**
	 * 获取界面布局文件名称
	 */
	@Override
	protected String getModeName() {
		// Name of the layout file that the bindControl and getLabel lookups resolve against.
		return "F13.lay";
	}

	@Override
	protected boolean initLayers() {
		return false;
	}

	protected class HMIOnMessageListener implements HFOnMessageInterface {

		@Override
		public void OnHandleMessage(Context context, Message msg) {
			switch (msg.what) {
			// 路线规划成功
			case 2022: {
				// Closes the progress started at 2021. DN search data is cleared only when the
				// item was started as the destination, then navigation mode opens.
				CldProgress.cancelProgress();
				if (mCurType == 1) {
					CldDNPoiSearchUtil.clearDNData();
					CldLog.p(TAG + "---clearDNData");
				}
				CldModeUtils
						.enterNaviGationMode(1);
				break;
			}
			// 路线规划失败
			case 2023: {
				CldProgress.cancelProgress();
				// Shows the failure toast for the message, then leaves this screen.
				CldUiRouteUtil.showCalFailToast(getContext(), msg);
				HFModesManager.returnMode();
				break;
			}
			// 开始路线规划
			case 2021: {
				// Passes mProgressListener so that cancelling the progress cancels the route plan.
				CldUiRouteUtil.showCalStartToast(mProgressListener);
				break;
			}
			// 推送地址已获取
			case 2222:
				// The address is shown only if the current item's K code matches the one the
				// address was fetched for. This keeps an address from an earlier item off the
				// screen after paging. A mismatch or an empty name hides both address labels.
				if (pos >= 0 && pos < list.size()) {
					HPHistoryPositionItem item = list.get(pos);
					String kcode = CldShareUtil.cld2Kcode(item.getPoint());
					if (kcode.equals(CldCallNaviUtil.mAddressKCode)
							&& !TextUtils.isEmpty(CldCallNaviUtil.mAddressName)) {
						lblAddress.setText(CldCallNaviUtil.mAddressName);
						lblAddress1.setText(CldCallNaviUtil.mAddressName);
						lblAddress.setVisible(mIsManyShow);
						lblAddress1.setVisible(!mIsManyShow);
					} else {
						lblAddress.setVisible(false);
						lblAddress1.setVisible(false);
					}
				}
				break;
			// 推送地址为空
			case 2223:
				lblAddress.setVisible(false);
				lblAddress1.setVisible(false);
				break;
			}
		}
	}

	@Override
	protected void changeOrientation(int orientation) {
		CldLog.p(TAG + "---changeOrientation");
		super.changeOrientation(orientation);
	}
	
	/**
	 * Attached to the route-planning progress at message 2021. Cancelling that progress cancels
	 * the route plan.
	 */
	public CldProgressListener mProgressListener = new CldProgressListener() {
		@Override
		public void onCancel() {
			CldDriveRouteUtil.cancleRoutePlan();
		}
	};
}
