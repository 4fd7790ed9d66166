/*
 * Shows a pick list of recent contacts followed by phone contacts (kept only when their number
 * passes the mobile-number check), plus a free-text field, and shares the POI info held in
 * CldShareUtil.cldSharePoi with the chosen person. A row click, the confirm button or the keyboard
 * send action fills the cur_* fields. It then either shares by kuid, shares to an unregistered
 * number and sends an SMS, or first calls isRegisterUser. That lookup's callback posts message
 * 2197 or 2198 to HMIOnMessageListener, which sends the share; later result messages update the
 * recent-contacts store and refresh the list. The adapter, scroll listener and click listener all
 * read cldKFriends and cldContacts as one flat sequence, recent entries first; resetKFriendInfo
 * clears the shared selection before each new pick and on exit.
 */
package com.belbetra.cm.ui.port.mode;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFDynamicDrawable;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.travel.util.CldTravelUtil;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.guide.CldGuideCommentUtils;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.share.CldContactDB;
import com.belbetra.cm.util.share.CldShareBean;
import com.belbetra.cm.util.share.CldShareContentMgr;
import com.belbetra.cm.util.share.CldShareKUtil;
import com.belbetra.cm.util.share.CldShareUtil;
import com.belbetra.cm.util.share.CldSysContact;
import com.belbetra.cm.util.share.ContactContentObservers;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.log.CldLog;
import com.belbetra.net.CldHttpClient;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.module.kfriend.CldKFriendAPI;
import com.belbetra.ols.module.kfriend.bean.CldKFriendOtherInfo;
import com.belbetra.utils.CldNumber;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CldModeM83_H extends BaseHFModeFragment {

	private static final String TAG = "CldModeM83";

	/**
	 * Passed to startActivityForResult when no usable phone contacts are found; onActivityResult
	 * matches it to reload the contacts after returning from settings.
	 */
	private final int CONNECT_REQUESTCODE = 110;
	private HFLabelWidget lblNoResult;
	private HFLabelWidget lblRecently;

	/** K友 分组、列表 */
	private HFLayerWidget layRecently;
	/** 联系人分组、列表 */
	private HFLayerWidget layBook;
	private HFEditWidget edtInput;
	private HFLabelWidget lblBook;
	private HFButtonWidget bntDetermine;
	private CldModeM83_H mMode;
	private HFLayerWidget layInput;
	private HFLayerWidget layList;// 联系人、K友列表
	private HFLayerWidget layLeft;
	/**
	 * Widget ids given to bindControl and switched on in HMIOnCtrlClickListener.onClick.
	 */
	private final int WIDGET_ID_BTN_BACK = 1;
	private final int WIDGET_ID_BTN_BOOK = 2;
	private final int WIDGET_ID_BTN_CONFIRM = 3;

	private HFExpandableListWidget mListKFriends;
	private HMIKFriendAdapter kFriendAdapter;
	/** K友联网信息 */
	private CldKFriendOtherInfo.KFriendOtherInfo mKFriendOtherInfo;
	/** K友联网列表，最近联系人列表，联系人列表 */
	private List<CldSysContact> cldKFriends = new ArrayList<CldSysContact>();
	/**
	 * Both lists are replaced by new list objects on each reload rather than refilled, so every
	 * reader goes through these fields instead of keeping its own reference.
	 */
	private List<CldSysContact> cldContacts = new ArrayList<CldSysContact>();
	/** 内容监听器 */
	private ContactContentObservers contactobserver;

	/**
	 * Selection state: filled from a clicked row, from typed input or from the friend lookup
	 * callback, read by the message listener when a share message arrives, and cleared by
	 * resetKFriendInfo.
	 */
	private String cur_KuNum;
	private String cur_KuName = "";
	private long cur_Kuid = 0;
	private String curPhoto;
	private String curKuAccount;
	private String curKuAlias;
	private CldShareBean.CldPoiInfoShare cldSharePos;
	private int curIsPhone = 0;

	/**
	 * Created with the fragment and holds it only weakly; vip badge updates are posted through it
	 * back to the thread that built the fragment, and other messages go to dealMsg.
	 */
	private MyHandler mHandler = new MyHandler(CldModeM83_H.this);
	int mPermissioncode = 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	protected boolean onInit() {
		// Kept so nested listeners can pass the fragment to getMobileContacts.
		mMode = this;
		// The login mode is opened but initialisation still continues; LoginListener leaves this
		// mode when the login succeeds (ret 0) or when the user returns from it.
		if (!CldShareUtil.isLogin()) {
			CldKAccountUtil.getInstance().turnLoginMode(new CldModeM83_H.LoginListener());
		}
		// Order matters: initIntent sets cldSharePos, and initDatas uses the widgets that
		// initControls looks up, so initControls must run first.
		initIntent();
		initControls();
		initDatas();
		return super.onInit();
	}

	@Override
	protected String getModeName() {
		return "M83.lay";
	}

	@Override
	protected boolean initLayers() {
		return false;
	}
	
	private void initIntent() {
		// With no intent the type stays POI; an intent without "share_tag" yields null, which is
		// not POI, so the mode is left at once.
		CldShareUtil.SHARETYPE sharetype = CldShareUtil.SHARETYPE.POI;
		if (getIntent() != null) {
			sharetype = (CldShareUtil.SHARETYPE) getIntent().getSerializableExtra("share_tag");
		}
		if (sharetype == CldShareUtil.SHARETYPE.POI) {
			cldSharePos = CldShareUtil.cldSharePoi;
		} else {
			HFModesManager.returnMode();
		}
	}

	@Override
	protected boolean initControls() {
		// Back and confirm share one listener; the book button is bound with no listener.
		HMIOnCtrlClickListener ctrlClickListener = new HMIOnCtrlClickListener();
		bindControl(WIDGET_ID_BTN_BACK, "btnLeft", ctrlClickListener);
		bindControl(WIDGET_ID_BTN_BOOK, "btnBook", null, false, false);
		bindControl(WIDGET_ID_BTN_CONFIRM, "btnTrue", ctrlClickListener);
		lblBook = getLabel("lblBook");
		lblRecently = getLabel("lblRecently");
		lblNoResult = getLabel("lblNoResult");
		lblNoResult.setVisible(false);
		layBook = getLayer("layBook");
		layList = getLayer("layList");
		layLeft = getLayer("layLeft");
		layInput = getLayer("layInput");
		layRecently = getLayer("layRecently");
		bntDetermine = getButton(WIDGET_ID_BTN_CONFIRM);
		// Starts disabled; EditTextWatcher enables it once the field holds any text.
		bntDetermine.setEnabled(false);
		edtInput = (HFEditWidget) CldModeUtils.findWidgetByName(this, "edtInput1");
		mListKFriends = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListKFriends");
		setOnMessageListener(new HMIOnMessageListener());
		return true;
	}

	private void initDatas() {
		layLeft.setVisible(false);
		layInput.setVisible(false);
		registerContentObservers();

		if (cldKFriends != null) {
			// The previous list is emptied before the stored recent contacts replace it.
			cldKFriends.clear();
		}
		cldKFriends = CldContactDB.getRecentlyContacts();

		// The recent-contacts layer is shown only when at least one stored entry exists.
		if (cldKFriends != null && cldKFriends.size() > 0) {
			for (CldSysContact cldSysContact : cldKFriends) {
				CldLog.p("CldModeM83kuid" + cldSysContact.getName() + "-" + cldSysContact.getPhone() + "-"
						+ cldSysContact.getIsReg() + "-" + cldSysContact.getKuid());
			}
			layRecently.setVisible(true);
		} else {
			layRecently.setVisible(false);
		}

		// Phone contacts are reloaded and filtered: spaces are removed from each number, and the
		// entry is dropped through the iterator when checkPhoneNum rejects it, which avoids a
		// concurrent-modification error. onActivityResult, the book button and dealMsg 2206 repeat
		// the same filter.
		cldContacts.clear();
		cldContacts = CldShareKUtil.getMobileContacts(mMode);
		for (Iterator<CldSysContact> it = cldContacts.iterator(); it.hasNext(); ) {
			CldSysContact sysContact = it.next();
			String phoneNum = TextUtils.isEmpty(sysContact.getPhone()) ? "" : sysContact.getPhone().replace(" ", "");
			if (!CldShareKUtil.checkPhoneNum(phoneNum)) {
				it.remove();  // 非手机号移除
			}
		}

		// Kept hidden here; the book button shows it only when the filtered contact list is empty.
		layBook.setVisible(false);
		for (CldSysContact cldSysContact : cldContacts) {
			CldLog.p("CldModeM83kuid" + cldSysContact.getName() + "-" + cldSysContact.getPhone() + "-"
					+ cldSysContact.getIsReg() + "-" + cldSysContact.getKuid());
		}
		// The whole list layer is hidden when both lists are empty, e.g. 0 recent and 0 contacts;
		// 0 recent and 4 contacts shows it.
		if ((cldKFriends.size() + cldContacts.size()) == 0) {
			layList.setVisible(false);
		} else {
			layList.setVisible(true);
		}

		// The adapter and listeners read the fragment's list fields directly, so later reloads
		// only need notifyDataChanged.
		if (mListKFriends != null) {
			kFriendAdapter = new HMIKFriendAdapter();
			mListKFriends.setAdapter(kFriendAdapter);
			mListKFriends.notifyDataChanged();
			mListKFriends.setOnGroupClickListener(new KFriendGroupClickListener());
			((ExpandableListView) mListKFriends.getObject()).setOnScrollListener(new KuScrollListener());
		}

		// 设置输入框监听
		if (edtInput != null) {
			CldShareKUtil.setEditWightClear(getContext(), edtInput);
			EditText editText = (EditText) edtInput.getObject();
			editText.setEnabled(true);
			editText.setFocusable(true);
			editText.requestFocus();
			editText.setHint("请输入K友用户名/手机/邮箱");
			editText.addTextChangedListener(new EditTextWatcher());
			editText.setImeOptions(EditorInfo.IME_ACTION_SEND);
			editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

					// Handles the keyboard send action the same way as the confirm button: a
					// mobile number is normalised first, the old selection is cleared, both
					// cur_KuNum and cur_KuName take the input, and isRegisterUser decides the
					// share path.
					if (actionId == EditorInfo.IME_ACTION_SEND) {
						CldInputMethodHelper.hideSoftInput(CldModeM83_H.this.getActivity());
						String input = edtInput.getText().toString().trim();
						CldLog.p("IME_ACTION_SEND---" + input);

						if (!TextUtils.isEmpty(input)) {
							if (CldShareKUtil.checkPhoneNum(input)) {
								input = CldShareKUtil.getNormalPhoneNum(input);
							}
							resetKFriendInfo();
							cur_KuNum = input;
							cur_KuName = input;
							isRegisterUser(cur_KuName);
						}

					}
					// Returning false leaves the default editor action handling in place.
					return false;
				}
			});
		}
	}

	/**
	 * Keeps the floating header label in step with the section of the first visible row.
	 */
	class KuScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView absListView, int i) {
			if (i == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {//滑屏停止
				CldLog.p("KuScrollListener---scrollState--" + i);
			}
		}

		@Override
		public void onScroll(AbsListView absListView, int i, int i1, int i2) {
			Color.parseColor("#bdbdbd");
			int pos = i;
			int kSize = cldKFriends == null ? 0 : cldKFriends.size();
			int cSize = cldContacts == null ? 0 : cldContacts.size();

			// pos is the first visible index. With 3 recent and 10 contacts, pos 1 shows the
			// recent-contacts title, and pos 5 maps to contact 2 and shows its sort key; pos 13 or
			// more leaves the label as it was.
			if (0 - 1 < pos && pos < kSize) {//最近K友区间
				lblRecently.setText("最近联系人");
			} else if (pos < kSize + cSize) {//联系人区间
				pos -= kSize;
				if (pos < cSize) {
					CldSysContact contact = cldContacts.get(pos);
					lblRecently.setText(contact.getSortKey());
				}
			}
			lblRecently.setVisible(true);
			CldLog.p("KuScrollListener---" + i);
		}
	}

	/**
	 * Exposes the two lists as one flat run of groups with no children, recent entries first.
	 */
	private class HMIKFriendAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

		private int count_K;
		private int count_C;

		@Override
		public int getGroupCount() {
			// The counts are cached here and used by getGroupData, so rows are split at the sizes
			// seen by the last getGroupCount call.
			count_K = cldKFriends.size();
			count_C = cldContacts.size();
			return count_K + count_C;
		}

		@Override
		public int getChildCount(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupData(final int groupPosition, View convertView) {
			// The recycled view is expected to be the row's layer widget, and its named child
			// widgets are looked up on every bind.
			HFLayerWidget friendLayer = (HFLayerWidget) convertView;
			final HFImageWidget imgKFriend = (HFImageWidget) CldModeUtils.findWidgetByName(
					friendLayer, "imgKFriend");
			HFImageWidget imgContactHead = (HFImageWidget) CldModeUtils.findWidgetByName(
					friendLayer, "imgContactHead");
			HFLabelWidget lblName = (HFLabelWidget) CldModeUtils
					.findWidgetByName(friendLayer, "lblName");
			HFLabelWidget lblPhone = (HFLabelWidget) CldModeUtils
					.findWidgetByName(friendLayer, "lblPhone");
			HFLabelWidget lblName1 = (HFLabelWidget) CldModeUtils
					.findWidgetByName(friendLayer, "lblName1");
			HFImageWidget imgMiddleLine = (HFImageWidget) CldModeUtils.findWidgetByName(
					friendLayer, "imgMiddleLine");

			HFLabelWidget lblA = (HFLabelWidget) CldModeUtils.findWidgetByName(
					friendLayer, "lblA");
			CldSysContact contactObj = null;
			// The head image is reset to the placeholder and its tag cleared before any load, so a
			// reused row starts without the previous image.
			HFDynamicDrawable contactDrawable = new HFDynamicDrawable(null,
					44600, false, null);
			imgContactHead.setImageDrawable(contactDrawable);
			((ImageView) imgContactHead.getObject()).setTag("");
			// Recent entries never show the letter header; a circular head image is loaded only
			// when an image path is present.
			if (groupPosition < count_K) {
				contactObj = cldKFriends.get(groupPosition);
				CldModeUtils.setWidgetVisible(false, lblA);
				String imagUrl = contactObj.getImgPath();
				CldLog.i(TAG, "imgUrl--" + imagUrl);
				if (!TextUtils.isEmpty(imagUrl)) {
					CldHttpClient.loadCircleImageView(imagUrl,
							(ImageView) imgContactHead.getObject(), contactDrawable,
							contactDrawable);
				}
			} else if (groupPosition < count_K + count_C) {//联系人区间判断
				// Contact rows map to groupPosition minus count_K; with count_K 3, row 3 is
				// contact 0, and that first contact row always shows its sort-key header.
				int position = groupPosition - count_K;
				if (position < count_C) {
					contactObj = cldContacts.get(groupPosition - count_K);
				}
				if (contactObj == null) {
					return friendLayer;
				}
				String key = contactObj.getSortKey();
				if (groupPosition == count_K) {
					CldModeUtils.setWidgetVisible(true, lblA);
					if (lblA != null) {
						lblA.setText(key);
					}
				} else {
					String lastKey = "";
					// Other contact rows show the header only when their sort key differs from the
					// previous contact's. Keys A, A, B give headers on the first and third rows
					// only.
					int lastPosition = groupPosition - count_K - 1;
					if (lastPosition < count_C) {
						lastKey = cldContacts.get(lastPosition).getSortKey();
					}
					if (!TextUtils.isEmpty(lastKey) && key.equals(lastKey)) {
						CldModeUtils.setWidgetVisible(false, lblA);
					} else {
						CldModeUtils.setWidgetVisible(true, lblA);
						if (lblA != null) {
							lblA.setText(key);
						}
					}
				}
			}
			if (contactObj == null) {
				return friendLayer;
			}
			String contactName = CldTravelUtil.getContactName(contactObj);
			String number = "";
			if (!TextUtils.isEmpty(contactObj.getPhone())) {
				number = contactObj.getPhone().replace(" ", "");
			}
			// True when there is no number, or when the display name is just the number itself;
			// either case uses the single-label layout.
			boolean isMobileOnly = TextUtils.isEmpty(number) ? true : contactName.equals(number);  //是否只有手机，无姓名
			CldLog.p("contactObj---groupindex" + groupPosition + "--name--" + contactName + "num--" + number);
			if (lblName1 != null && lblName != null && lblPhone != null) {
				//显示联系人名称
				if (TextUtils.isEmpty(contactName) || isMobileOnly) {
					lblName.setVisible(false);
					lblPhone.setVisible(false);
					lblName1.setVisible(true);
					// A name is preferred over the number, and a non-empty remark overrides both.
					if (!TextUtils.isEmpty(contactName)) {
						lblName1.setText(contactName);
					} else {
						lblName1.setText(number);
					}
					String remark = contactObj.getRemark();
					if (!TextUtils.isEmpty(remark)) {
						lblName1.setText(contactObj.getRemark());
					}
				} else {
					lblName.setVisible(true);
					lblPhone.setVisible(true);
					lblName1.setVisible(false);
					lblName.setText(contactName);
					lblPhone.setText(number);
				}
			}

			// The vip badge stays hidden until an asynchronous lookup answers. Recent entries with
			// kuid above 0 are looked up by account, and phone contacts by their number.
			if (imgKFriend != null) {
				imgKFriend.setVisible(false);
				if (groupPosition < count_K) {
					if (contactObj.getKuid() > 0) {
						//通过账号获取图标
						CldKFriendAPI.getInstance().getOtherKFreindInfo(0, contactObj.getKuAccount(),
								new CldKFriendAPI.IGetOtherKFriendInfoListener() {
									@Override
									public void onGetInfo(int ret, String msg,
														  CldKFriendOtherInfo info) {
										CldLog.i(TAG, "好友信息--返回码--" + ret);
										if (ret == 0 && info != null && info.data != null && info.data.size() > 0) {
											CldLog.i(TAG, "好友信息--返回码--" + ret + "--k友形象--" + info.data.get(0).vipgrade
													+ "--成长等级--" + info.data.get(0).growthlevel);
											imgKFriend.setVisible(true);

											// Grades 1 to 5 each pick one of five drawable codes,
											// and any other grade keeps the first. The drawable is
											// set through mHandler.post.
											final int vipgrade = info.data.get(0).vipgrade;
											mHandler.post(new Runnable() {
												@Override
												public void run() {
													int imgCode = 48270;
													switch (vipgrade) {
														case 1:
															imgCode = 48270;
															break;
														case 2:
															imgCode = 48280;
															break;
														case 3:
															imgCode = 48290;
															break;
														case 4:
															imgCode = 48300;
															break;
														case 5:
															imgCode = 48310;
															break;
													}
													CldLog.i(TAG, "imgCode--" + imgCode);
													CldModeUtils.setWidgetDrawable(imgKFriend, HFModesManager.getDrawable(imgCode));
												}
											});
										}

									}
								});
					} else {
						imgKFriend.setVisible(false);
					}
				} else if (groupPosition < count_K + count_C) {
					// The space-free number is written back into the shared contact entry before
					// being used as the lookup key.
					String userNumber = TextUtils.isEmpty(contactObj.getPhone()) ? "" : contactObj.getPhone().replace(" ", "");
					contactObj.setPhone(userNumber);
					CldKFriendAPI.getInstance().getOtherKFreindInfo(0, contactObj.getPhone(),
							new CldKFriendAPI.IGetOtherKFriendInfoListener() {
								@Override
								public void onGetInfo(int ret, String msg,
													  CldKFriendOtherInfo info) {
									CldLog.i(TAG, "好友信息--返回码--" + ret);
									if (ret == 0 && info != null && info.data != null && info.data.size() > 0) {
										CldLog.i(TAG, "好友信息--返回码--" + ret + "--k友形象--" + info.data.get(0).vipgrade
												+ "--成长等级--" + info.data.get(0).growthlevel);
										imgKFriend.setVisible(true);

										final int vipgrade = info.data.get(0).vipgrade;
										mHandler.post(new Runnable() {
											@Override
											public void run() {
												int imgCode = 48270;
												switch (vipgrade) {
													case 1:
														imgCode = 48270;
														break;
													case 2:
														imgCode = 48280;
														break;
													case 3:
														imgCode = 48290;
														break;
													case 4:
														imgCode = 48300;
														break;
													case 5:
														imgCode = 48310;
														break;
												}
												CldLog.i(TAG, "imgCode--" + imgCode);
												CldModeUtils.setWidgetDrawable(imgKFriend, HFModesManager.getDrawable(imgCode));
											}
										});
									}
								}
							});
				}
			}

			CldModeUtils.setWidgetVisible((groupPosition < (count_K + count_C)), imgMiddleLine);
			contactObj.getKuid();
			// The row tag records whether the header height has already been removed ("hide") or
			// restored ("show"), so a recycled row is resized only when its state changes.
			String viewTag = "";
			if (friendLayer.getTag() != null) {
				viewTag = friendLayer.getTag().toString();
			}
			// 若行上不存在字母，则删除字母所占的行高并保持行速度不乱
			if (!lblA.getVisible()) {
				if (CldRouteUtil.isEmpty(viewTag) || "show".equals(viewTag)) {
					HFWidgetBound tmpBound = friendLayer.getBound();
					int layerHeight = tmpBound.getHeight();
					int changeHeight = lblA.getBound().getHeight();
					//修改布局参数高度，不改布局上的高度参数，通过吸取首部Layout改变高度
					AbsListView.LayoutParams params = (AbsListView.LayoutParams) friendLayer
							.getLayoutParams();
					if (params == null) {
						params = new AbsListView.LayoutParams(tmpBound.getWidth(), layerHeight - changeHeight);
					} else {
						params.height = layerHeight - changeHeight;
					}
					friendLayer.setLayoutParams(params);

					//修改子控件相对位置
					changeHeight(changeHeight, lblName, lblPhone, lblName1, imgMiddleLine, imgKFriend, imgContactHead);
					friendLayer.setTag("hide");
				}
			} else {
				// A row tagged "hide" that needs its header again passes a negative change, so
				// changeHeight moves the children back down by the header's height.
				if ("hide".equals(viewTag)) {
					HFWidgetBound tmpBound = friendLayer.getBound();
					int layerHeight = tmpBound.getHeight();
					int changeHeight = -lblA.getBound().getHeight();

					//修改布局参数高度，不改布局上的高度参数，通过补齐首部Layout修改高度
					AbsListView.LayoutParams params = (AbsListView.LayoutParams) friendLayer
							.getLayoutParams();
					if (params == null) {
						params = new AbsListView.LayoutParams(tmpBound.getWidth(), layerHeight - changeHeight);
					} else {
						params.height = layerHeight;
					}
					friendLayer.setLayoutParams(params);

					//修改子控件相对位置
					changeHeight(changeHeight, lblName, lblPhone, lblName1, imgMiddleLine, imgKFriend, imgContactHead);
					friendLayer.setTag("show");
				}
			}
			return friendLayer;
		}

		@Override
		public View getChildData(int groupPosition, int childPosition, View convertView) {
			return null;
		}
	}

	/**
	 * Subtracts changeHeight from each widget's top, so a positive value moves it up and a
	 * negative value moves it down. Every widget passed must be non-null, since getBound is called
	 * on each one.
	 */
	void changeHeight(int changeHeight, HFBaseWidget... widgets) {
		for (HFBaseWidget widget : widgets) {
			// 改变条目布局中控件的位置
			HFWidgetBound nameBound = widget.getBound();
			nameBound.setTop(nameBound.getTop() - changeHeight);
			widget.setBound(nameBound);
		}
	}

	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument eventArg) {
		// Acts only on the back key's key-up: it clears the selection, cancels any progress,
		// leaves the mode and consumes the event.
		if (eventArg.eventType == HPWidgetEventType.eWidgetEventType_Key
				&& eventArg.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK
				&& eventArg.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
			resetKFriendInfo();
			CldProgress.cancelProgress();
			HFModesManager.returnMode();
			return true;
		}
		return super.onMessageProc(eventArg);
	}

	@Override
	public void onResume() {
		CldLog.p("CldModeM83onResume");
		super.onResume();

	}

	@Override
	protected boolean onReEnter() {
		CldLog.p("CldModeM83onReEnter");
		// Re-entry reruns the whole onInit, reloading both lists and creating a new adapter. Then
		// it either refreshes or leaves the mode, depending on the login status.
		onInit();
		if (CldShareKUtil.checkLoginStatus()) {
			refreshListView();
		} else {
			HFModesManager.returnMode();
		}
		return super.onReEnter();
	}

	@Override
	protected boolean onClose() {
		unregisterContentObservers();
		return super.onClose();
	}

	@Override
	public void onDestroy() {
		CldLog.p("CldModeM83onDestroy");
		super.onDestroy();
		resetKFriendInfo();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On returning from the settings screen, the contacts are reloaded with the usual
		// mobile-number filter whatever the result code is.
		if (requestCode == CONNECT_REQUESTCODE) {
			CldLog.p("onActivityResult---" + requestCode + "--" + resultCode);
			cldContacts.clear();
			cldContacts = CldShareKUtil.getMobileContacts(mMode);
			for (Iterator<CldSysContact> it = cldContacts.iterator(); it.hasNext(); ) {
				CldSysContact sysContact = it.next();
				String phoneNum = TextUtils.isEmpty(sysContact.getPhone()) ? "" : sysContact.getPhone().replace(" ", "");
				if (!CldShareKUtil.checkPhoneNum(phoneNum)) {
					it.remove();  // 非手机号移除
				}
			}
			layBook.setVisible(false);
			refreshListView();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

		@Override
		public void OnHandleMessage(Context context, Message msg) {
			switch (msg.what) {
				case 2197:// 分享给K友
					CldLog.p("CldModeM83" + cur_Kuid + "--" + cur_KuNum + "--");
					// A share is sent only when the lookup gave a positive kuid.
					if (cur_Kuid > 0) {
						CldShareKUtil.sendMsg2KFriend(cldSharePos, cur_Kuid);
					}
					break;
				case 2198:// 分享给非K友
					// The unregistered path needs a valid mobile number: it sends the share record
					// and then requests SMS permission. Otherwise the selection is cleared and a
					// toast explains the failure.
					if (CldShareKUtil.checkPhoneNum(cur_KuNum)) {
						CldShareKUtil.sendMsg2UnRegisterKFriend(cldSharePos, cur_KuNum);
						sendSMS2UnRegister(cur_KuName, cur_KuNum);
					} else {
						resetKFriendInfo();
						CldProgress.cancelProgress();
						CldModeUtils.showToast(R.string.share_no_kuid);
					}
					break;
				case 2201:// 分享成功
					long k_kuid = CldNumber.parseLong(cur_KuNum);
					if (cur_Kuid > 0) {
						k_kuid = cur_Kuid;
					}
					// An entry stored under the negated phone number (see dealMsg 2207) is removed
					// before the recent record is updated with the current selection.
					CldContactDB.deletRecentlyContacts(-CldNumber.parseLong(cur_KuNum));
					CldContactDB.updateRecentlyContacts(cur_KuNum, cur_KuName, cur_Kuid, curPhoto, null, curKuAccount, curKuAlias, curIsPhone);
					// After success the list is refreshed before the selection is cleared, and
					// then the mode is left and the comment guide is shown.
					refreshListView();

					resetKFriendInfo();
					CldProgress.cancelProgress();
					CldModeUtils.showToast(R.string.share_success);
					HFModesManager.returnMode();
					CldGuideCommentUtils.showCommentGuide();
					break;
				case 2202:// 分享失败
					resetKFriendInfo();    // 重置K友信息
					CldProgress.cancelProgress();
					CldModeUtils.showToast(R.string.share_failed);
					HFModesManager.returnMode();
					break;
				case 2205:// 网络异常
					resetKFriendInfo();
					CldModeUtils.showToast(R.string.common_network_abnormal);
					break;
			}
		}
	}

	private void registerContentObservers() {
	}

	private void unregisterContentObservers() {
	}

	class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget widget) {
			switch (widget.getId()) {
				case WIDGET_ID_BTN_BACK:
					CldInputMethodHelper.hideSoftInput(CldModeM83_H.this
							.getActivity());
					HFModesManager.returnMode();
					break;
				case WIDGET_ID_BTN_CONFIRM:
					// Repeated taps within CldShareUtil's double-click window are ignored.
					if (CldShareUtil.isFastDoubleClick()) {
						return;
					}
					CldInputMethodHelper.hideSoftInput(CldModeM83_H.this
							.getActivity());
					if (edtInput != null) {
						String input = edtInput.getText().toString().trim();
						if (!TextUtils.isEmpty(input)) {
							if (CldShareKUtil.checkPhoneNum(input)) {
								input = CldShareKUtil.getNormalPhoneNum(input);
								curIsPhone = 1;
							}
							resetKFriendInfo();
							cur_KuNum = input;
							cur_KuName = input;
							isRegisterUser(cur_KuName);
						}
					}
					break;
				case WIDGET_ID_BTN_BOOK:
					// Reloads and filters phone contacts on demand.
					cldContacts.clear();
					cldContacts = CldShareKUtil.getMobileContacts(mMode);
					for (Iterator<CldSysContact> it = cldContacts.iterator(); it.hasNext(); ) {
						CldSysContact sysContact = it.next();
						String phoneNum = TextUtils.isEmpty(sysContact.getPhone()) ? "" : sysContact.getPhone().replace(" ", "");
						if (!CldShareKUtil.checkPhoneNum(phoneNum)) {
							it.remove();  // 非手机号移除
						}
					}

					// With no usable contacts, the system settings screen is opened for a result
					// and the book layer is shown; the list layer is shown either way.
					if (cldContacts.size() == 0) {
						//去设置权限
						Intent intent = new Intent("android.settings.SETTINGS");
						if (CldModeM83_H.this.getActivity() != null) {
							CldModeM83_H.this.getActivity().startActivityForResult(intent,
									CONNECT_REQUESTCODE);
						}
						layBook.setVisible(true);
					} else {
						layBook.setVisible(false);
					}
					layList.setVisible(true);
					refreshListView();
					break;
			}
		}
	}

	/**
	 * Only the recent contacts are reread from the store; callers that need fresh phone contacts
	 * reload cldContacts before calling. The recent layer is shown when either list has entries.
	 */
	private void refreshListView() {
		cldKFriends.clear();
		cldKFriends = CldContactDB.getRecentlyContacts();  // 更新显示最近联系人
		int kSize = cldKFriends == null ? 0 : cldKFriends.size();
		int cSize = cldContacts == null ? 0 : cldContacts.size();
		layRecently.setVisible(kSize + cSize > 0);
		if (mListKFriends != null) {
			mListKFriends.notifyDataChanged();
		}
	}

	class EditTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			// The confirm button is enabled exactly when the field is non-empty.
			boolean isBtnClickable = !TextUtils.isEmpty(s.toString());
			if (bntDetermine != null) {
				bntDetermine.setEnabled(isBtnClickable);
				CldLog.p("isBtnClickable---" + isBtnClickable);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	class MyHandler extends Handler {
		private WeakReference<CldModeM83_H> mWeakRe;

		public MyHandler(CldModeM83_H mDiyNameMode) {
			mWeakRe = new WeakReference<CldModeM83_H>(mDiyNameMode);
		}

		@Override
		public void handleMessage(Message msg) {
			// Message 2309 reads "name" and "phone" from the message data and sends the SMS only
			// when a number is present. Every other message reaches dealMsg only while the
			// fragment is still weakly reachable.
			if (msg.what == 2309) {//短信权限回调
				Bundle bundle = msg.getData();
				String name = "";
				String number = "";
				if (bundle != null) {
					name = bundle.getString("name");
					number = bundle.getString("phone");
				}
				if (!TextUtils.isEmpty(number)) {
					doSendSMS(name, number);
				}
			} else {
				CldModeM83_H mode = mWeakRe.get();
				if (mode != null) {
					mode.dealMsg(msg);
				}
			}
		}
	}

	private void dealMsg(Message msg) {
		switch (msg.what) {
			// 2206 reloads the filtered phone contacts and refreshes the list.
			case 2206:
				cldContacts.clear();
				cldContacts = CldShareKUtil.getMobileContacts(mMode);
				for (Iterator<CldSysContact> it = cldContacts.iterator(); it.hasNext(); ) {
					CldSysContact sysContact = it.next();
					String phoneNum = TextUtils.isEmpty(sysContact.getPhone()) ? "" : sysContact.getPhone().replace(" ", "");
					if (!CldShareKUtil.checkPhoneNum(phoneNum)) {
						it.remove();  // 非手机号移除
					}
				}
				layBook.setVisible(false);
				CldLog.p("cldContacts---" + cldContacts.size());
				refreshListView();
				break;
			case 238:
				// 更新最近联系人
				Bundle bundle = (Bundle) msg.obj;
				if (bundle != null) {
					long friendKuid = bundle.getLong("kuid");
					String phone = bundle.getString("phone");
					String name = bundle.getString("name");
					CldContactDB.deletRecentlyContacts(-CldNumber.parseLong(CldShareKUtil.getNormalPhoneNum(phone)));
					CldContactDB.updateRecentlyContacts(phone, name, friendKuid, null, null, curKuAccount, curKuAlias, curIsPhone);
					refreshListView();
				}
				break;
			case 2207:
				CldLog.i(TAG, "SMSSQLite changed---M83_SMS_SEND_CHANGE");
				// 2207 stores a valid number under a key equal to its negated value, e.g. number
				// 1234567 gives kuid -1234567, replacing any earlier entry with that key; the
				// selection is then cleared either way.
				String number = CldShareKUtil.getNormalPhoneNum(cur_KuNum);
				if (CldShareKUtil.checkPhoneNum(number)) {
					long kuid = -CldNumber.parseLong(number);
					CldContactDB.deletRecentlyContacts(kuid);
					CldContactDB.saveRecentlyContacts(number, cur_KuName, kuid, curIsPhone);
				}

				resetKFriendInfo();
				refreshListView();
				break;
		}
	}

	private void sendSMS2UnRegister(final String name, final String phone) {
		// Asks for SEND_SMS through RxPermissions on the map mode. When granted it sends at once;
		// when denied with a rationale it shows a toast; when denied permanently it does nothing.
		RxPermissions rxPermission = new RxPermissions(HFModesManager.getMapMode());
		rxPermission.requestEach(Manifest.permission.SEND_SMS).subscribe(new Consumer<Permission>() {
			@Override
			public void accept(Permission permission) throws Exception {
				if (permission.granted) {
					// 权限同意，发短信
					doSendSMS(name, phone);
				} else if (permission.shouldShowRequestPermissionRationale) {
					CldModeUtils.showToast(R.string.perm_need_sms);
				}
			}
		});
	}

	private void doSendSMS(String name, String number) {
		// The SMS body is built from the shared POI info in cldSharePos.
		CldShareKUtil.sendSMS2UnRegister(name, number, CldShareContentMgr.getKuidSMSContent(cldSharePos), 0);//发短信
	}

	class KFriendGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {
		private int count_K;
		private int count_C;

		/**
		 * The counts are captured when the listener is built and taken again on every click, so
		 * clicks are split at the current list sizes.
		 */
		public KFriendGroupClickListener() {
			count_K = cldKFriends.size();
			count_C = cldContacts.size();
		}

		@Override
		public void OnClick(HFBaseWidget widget, HFLayerWidget child, int childId) {
			// Guards run in order: double tap, hiding the keyboard, network check, then login. A
			// failed login check opens the login mode and stops here.
			if (CldShareUtil.isFastDoubleClick()) {
				return;
			}
			CldInputMethodHelper.hideSoftInput(CldModeM83_H.this.getActivity());
			if (!CldNaviUtil.isNetConnected()) {
				CldModeUtils.showToast(R.string.common_network_abnormal);
				return;
			}
			if (!CldShareKUtil.checkLoginStatus()) {
				CldKAccountUtil.getInstance().turnLoginMode(new LoginListener());
				return;
			}

			count_K = cldKFriends.size();
			count_C = cldContacts.size();
			CldSysContact contactObj = null;
			// The click index is split the same way as in the adapter: below count_K is a recent
			// entry, and the rest map into the contacts.
			if (childId < count_K) {// k友区间
				contactObj = cldKFriends.get(childId);
			} else if (childId < count_K + count_C) {// 联系人区间
				childId = childId - count_K;
				if (childId < count_C) {
					contactObj = cldContacts.get(childId);
				}
			}
			if (contactObj == null) {
				return;
			}

			// The selection is copied from the row, with empty strings in place of a missing
			// image, account or alias, and spaces removed from the number.
			resetKFriendInfo();
			String number = contactObj.getPhone();
			cur_KuName = contactObj.getName();
			cur_KuNum = TextUtils.isEmpty(number) ? "" : number.replace(" ", "");
			if (!TextUtils.isEmpty(contactObj.getImgPath())) {
				curPhoto = contactObj.getImgPath();
			} else {
				curPhoto = "";
			}

			if (!TextUtils.isEmpty(contactObj.getKuAccount())) {
				curKuAccount = contactObj.getKuAccount();
			} else {
				curKuAccount = "";
			}

			if (!TextUtils.isEmpty(contactObj.getKuAlias())) {
				curKuAlias = contactObj.getKuAlias();
			} else {
				curKuAlias = "";
			}
			if (contactObj.getKuid() == 0) {
				cur_Kuid = 0;
			} else {
				cur_Kuid = contactObj.getKuid();
			}

			long kuid = contactObj.getKuid();
			CldLog.p("CldModeM83GroupClick---" + kuid + "--" + cur_KuNum + "--" + cur_KuName);
			// Dispatch by kuid: a positive value shares directly. A negative value other than -1
			// is treated as an unregistered number (recent entries saved by number use negated
			// keys), e.g. -1234567 goes to the SMS path. Zero or -1 triggers a lookup by the
			// normalised phone, or by the name when there is no valid phone.
			if (kuid > 0) {//k友分享
				cur_Kuid = kuid;
				CldShareKUtil.sendMsg2KFriend(cldSharePos, kuid);
				CldLog.p("CldModeM83checkRegisterContacts---kuid--" + kuid);
			} else if (kuid != -1 && kuid != 0) {//非k友短信分享
				if (CldShareKUtil.checkPhoneNum(cur_KuNum)) {
					CldShareKUtil.sendMsg2UnRegisterKFriend(cldSharePos, cur_KuNum);
					sendSMS2UnRegister(cur_KuName, cur_KuNum);
				}
			} else { //查询是否为k友
				if (CldShareKUtil.checkPhoneNum(cur_KuNum)) {//按手机号查询
					isRegisterUser(CldShareKUtil.getNormalPhoneNum(cur_KuNum));
				} else {
					isRegisterUser(cur_KuName);
				}
			}
		}
	}

	class LoginListener implements CldKAccountUtil.ICldLoginModeListener {

		@Override
		public void onLoginResult(int ret) {
			// Only a login result of 0 leaves the mode; returning from the login screen always
			// does.
			if (ret == 0) {
				HFModesManager.returnMode();// 返回上一个模块
			}
		}

		@Override
		public void onReturnResult() {
			HFModesManager.returnMode();
		}
	}

	/**
	 * 查询用户是否为K友注册用户
	 */
	public synchronized void isRegisterUser(String name) {
		// Shows progress and clears mKFriendOtherInfo in the callback. With ret 0 and data, the
		// first record fills the selection and 2197 is sent; with ret 0 and no data, no message is
		// sent; any other ret sends 2198. Progress is cancelled in every case. cur_KuName becomes
		// the username only when it was a phone number or already equal to it.
		CldProgress.showProgress();
		CldKFriendAPI.getInstance().getOtherKFreindInfo(0, name,
				new CldKFriendAPI.IGetOtherKFriendInfoListener() {
					@Override
					public void onGetInfo(int ret, String msg, CldKFriendOtherInfo info) {
						mKFriendOtherInfo = null;
						if (ret == 0) {
							CldLog.i(TAG, "拿到了好友信息--返回码--" + ret);
							if (info != null && info.data != null && info.data.size() > 0) {
								mKFriendOtherInfo = info.data.get(0);
								CldLog.i(TAG, "好友信息--" + mKFriendOtherInfo.toString());
								cur_Kuid = mKFriendOtherInfo.kuid;
								cur_KuNum = mKFriendOtherInfo.mobile;
								if (CldShareKUtil.checkPhoneNum(cur_KuName)
										|| cur_KuName.equals(mKFriendOtherInfo.username)) {
									cur_KuName = mKFriendOtherInfo.username;
								}
								curPhoto = mKFriendOtherInfo.photo;
								curKuAccount = mKFriendOtherInfo.username;
								curKuAlias = mKFriendOtherInfo.useralias;
								HFModesManager.sendMessage(null, 2197, null, null);
							}
						} else {
							HFModesManager.sendMessage(null, 2198, null, null);
						}
						CldProgress.cancelProgress();
					}
				});
	}

	private void resetKFriendInfo() {
		// Returns the selection to empty with kuid 0, which no share path accepts.
		cur_Kuid = 0;
		cur_KuNum = "";
		cur_KuName = "";
		curPhoto = "";
		curKuAccount = "";
		curKuAlias = "";
		curIsPhone = 0;
	}
}
