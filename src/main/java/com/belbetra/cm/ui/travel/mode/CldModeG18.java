/*
 * Search screen over the user's contacts. onInit loads recent contacts and phone contacts into
 * mAllContacts, and filter rebuilds mResults from the typed text, then refreshes the list and the
 * empty label. A row click copies the contact into the cur* fields and either opens G16 at once
 * or, for a contact without a kuid, asks the account service whether the number is registered.
 * That answer returns as message 2325 or 2326, and openG16 then reads the cur* fields. Recents sit
 * at the front of mAllContacts, counted by mRecentCount, which isRecent and isOnNative rely on.
 */
package com.belbetra.cm.ui.travel.mode;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.travel.util.CldTravelUtil;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.share.CldContactDB;
import com.belbetra.cm.util.share.CldShareKUtil;
import com.belbetra.cm.util.share.CldShareUtil;
import com.belbetra.cm.util.share.CldSysContact;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.env.config.CldKConfigAPI;
import com.belbetra.ols.module.account.CldKAccountAPI;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Contact search of the team share (opened by G17 as soon as text is typed, with the text in the
 * "search" extra). Lists recent and phone contacts whose name, phone or sort key holds the text,
 * and a click opens G16 for the contact the same way G17 does.
 */
public class CldModeG18 extends BaseHFModeFragment {

	private static final int WIDGET_ID_BTN_BACK = 1;

	private HFExpandableListWidget lstFriends;
	private HFEditWidget etInput;
	private HFLabelWidget lblEmpty;

	/** Every contact that can be found: recents first, then phone contacts with a valid phone. */
	private List<CldSysContact> mAllContacts = new ArrayList<CldSysContact>();
	/** Contacts matching the current text. */
	private List<CldSysContact> mResults = new ArrayList<CldSysContact>();
	/**
	 * Count of leading mAllContacts entries taken from the recent list; any index below it is a
	 * recent contact.
	 */
	private int mRecentCount = 0;

	/**
	 * Set on each row click and read later by openG16 when the registration answer arrives, so
	 * they hold the last clicked contact.
	 */
	private long curKuid = 0;
	private String curKuNum = "";
	private String curKuName = "";
	private int curIsPhone = 0;
	/**
	 * Set by a back key down so that only a full down-then-up pair leaves the screen; a lone key
	 * up does nothing.
	 */
	private boolean isClickBackDown = false;

	@Override
	protected boolean onInit() {
		initLayers();
		initControls();
		loadContacts();
		String search = getIntent() == null ? null : getIntent().getStringExtra("search");
		if (etInput != null && !TextUtils.isEmpty(search)) {
			EditText ed = (EditText) etInput.getObject();
			ed.setText(search);
			ed.setSelection(search.length());
		}
		// With a non-empty extra, setText has already filtered through the watcher. This call also
		// covers a missing or empty extra, which leaves no results and shows the empty label.
		filter(search);
		return super.onInit();
	}

	@Override
	protected boolean initControls() {
		setListener(new HFBaseWidget.HFOnWidgetClickInterface() {
			@Override
			public void onClick(HFBaseWidget widget) {
				if (widget.getId() == WIDGET_ID_BTN_BACK) {
					CldInputMethodHelper.hideSoftInput(getActivity());
					HFModesManager.returnMode();
				}
			}
		});
		setOnMessageListener(new HFModeActivity.HFOnMessageInterface() {
			@Override
			public void OnHandleMessage(Context context, Message message) {
				// 2325 / 2326 answer isRegisteredUser, as in G17.
				if (message.what == 2325) {
					openG16(true);
				} else if (message.what == 2326) {
					openG16(false);
				}
			}
		});
		bindControl(WIDGET_ID_BTN_BACK, "btnLeft");
		lblEmpty = getLabel("lblEmpty");
		etInput = (HFEditWidget) CldModeUtils.findWidgetByName(this, "edtInput");
		if (etInput != null) {
			EditText ed = (EditText) etInput.getObject();
			ed.setEnabled(true);
			ed.setFocusable(true);
			ed.requestFocus();
			ed.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
					String text = s.toString();
					// Clearing the field leaves this screen instead of showing every contact.
					if (TextUtils.isEmpty(text)) {
						// Cleared field: back to the full contact list of G17.
						CldInputMethodHelper.hideSoftInput(getActivity());
						HFModesManager.returnMode();
						return;
					}
					filter(text);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
			});
		}
		lstFriends = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "lstFriends");
		if (lstFriends != null) {
			lstFriends.setAdapter(new ResultAdapter());
			lstFriends.setOnGroupClickListener(new ResultClickListener());
			lstFriends.getObject().setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					CldInputMethodHelper.hideSoftInput();
					// Returning false only hides the keyboard and lets the list still handle the
					// scroll or click.
					return false;
				}
			});
		}
		return true;
	}

	@Override
	protected boolean initLayers() {
		return true;
	}

	@Override
	protected String getModeName() {
		return "G18.lay";
	}

	private void loadContacts() {
		mAllContacts.clear();
		List<CldSysContact> recents = CldContactDB.getRecentlyContacts();
		// Recents are counted and added before phone contacts, which keeps them at indexes below
		// mRecentCount.
		mRecentCount = recents == null ? 0 : recents.size();
		if (recents != null) {
			mAllContacts.addAll(recents);
		}
		List<CldSysContact> contacts = CldShareKUtil.getMobileContacts(this);
		if (contacts != null) {
			// Same filter as G17: only contacts whose space-stripped phone is a phone number.
			Iterator<CldSysContact> it = contacts.iterator();
			while (it.hasNext()) {
				CldSysContact contact = it.next();
				// Spaces are stripped before the check, and a null phone becomes an empty string.
				String phone = contact.getPhone() == null ? "" : contact.getPhone().replace(" ", "");
				if (!CldShareKUtil.checkPhoneNum(phone)) {
					it.remove();
				}
			}
			mAllContacts.addAll(contacts);
		}
	}

	private static boolean holds(String value, String key) {
		// The key is already lower case, so only the value is lowered; a null value never matches.
		return value != null && value.toLowerCase().contains(key);
	}

	private void filter(String text) {
		mResults.clear();
		if (!TextUtils.isEmpty(text)) {
			// The text is trimmed and lowered, so " Ab " becomes "ab" and matches a name such as
			// "xAB". Each contact is tested on its display name, raw name, space-stripped phone
			// and sort key.
			String key = text.trim().toLowerCase();
			for (int i = 0; i < mAllContacts.size(); i++) {
				CldSysContact c = mAllContacts.get(i);
				String phone = c.getPhone() == null ? null : c.getPhone().replace(" ", "");
				if (holds(CldTravelUtil.getContactName(c), key) || holds(c.getName(), key)
						|| holds(phone, key) || holds(c.getSortKey(), key)) {
					mResults.add(c);
				}
			}
		}
		if (lblEmpty != null) {
			lblEmpty.setVisible(mResults.isEmpty());
		}
		if (lstFriends != null) {
			// The widget gets an index map sized to the result count with every entry left at
			// zero; the rows themselves come from ResultAdapter reading mResults.
			int[] map = new int[mResults.size()];
			lstFriends.setGroupIndexsMapping(map);
			lstFriends.notifyDataChanged();
		}
	}

	private boolean isRecent(CldSysContact info) {
		// indexOf returns the first equal entry, so a contact that also appears among the recents
		// counts as recent.
		int index = mAllContacts.indexOf(info);
		return index >= 0 && index < mRecentCount;
	}

	private boolean isOnNative() {
		// Only the phone contacts after the recents are scanned, each space-stripped phone
		// compared with curKuNum.
		for (int i = mRecentCount; i < mAllContacts.size(); i++) {
			String phone = mAllContacts.get(i).getPhone();
			if (phone != null && curKuNum.equals(phone.replace(" ", ""))) {
				return true;
			}
		}
		return false;
	}

	private void openG16(boolean isUser) {
		Intent intent = new Intent(HFModesManager.getContext(), CldModeG16.class);
		// The ku flag tells G16 whether the contact is a registered user; id and isPhone are sent
		// only in that case.
		intent.putExtra("ku", isUser);
		if (isUser) {
			intent.putExtra("id", curKuid);
			intent.putExtra("isPhone", curIsPhone);
		}
		intent.putExtra("name", curKuName);
		// The phone extra is added only when curKuNum passes the phone check, in its normalized
		// form.
		if (CldShareKUtil.checkPhoneNum(curKuNum)) {
			intent.putExtra("phone", CldShareKUtil.getNormalPhoneNum(curKuNum));
		}
		HFModesManager.createMode(intent);
	}

	private void isRegisteredUser(final String kuNum) {
		CldKAccountAPI.getInstance().isRegisterUser(kuNum, new CldKAccountAPI.ICldIsRegListener() {
			@Override
			public void onResult(int rtnCode, boolean isRegister, long kuid, String name) {
				// curKuid is stored before the message is sent, so openG16(true) can pass the
				// returned kuid.
				if (isRegister) {
					curKuid = kuid;
					HFModesManager.sendMessage(null, 2325, null, null);
				} else {
					HFModesManager.sendMessage(null, 2326, null, null);
				}
			}
		});
	}

	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument arg0) {
		// Both back key down and up are consumed here, so no other handler sees them.
		if (arg0.eventType == HPWidgetEventType.eWidgetEventType_Key && arg0.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
			if (arg0.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Down) {
				isClickBackDown = true;
				return true;
			}
			if (arg0.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
				if (isClickBackDown) {
					CldInputMethodHelper.hideSoftInput(getActivity());
					HFModesManager.returnMode();
				}
				isClickBackDown = false;
				return true;
			}
		}
		return false;
	}

	@Override
	public void onStop() {
		CldInputMethodHelper.hideSoftInput();
		super.onStop();
	}

	private class ResultAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
		@Override
		public int getGroupCount() {
			return mResults.size();
		}

		@Override
		public int getChildCount(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupData(int groupPosition, View view) {
			HFLayerWidget groupView = (HFLayerWidget) view;
			// An out-of-range position returns the row view unchanged.
			if (groupPosition < 0 || groupPosition >= mResults.size()) {
				return groupView;
			}
			CldSysContact info = mResults.get(groupPosition);
			String name = CldTravelUtil.getContactName(info);
			String phone = info.getPhone() == null ? "" : info.getPhone().replace(" ", "");
			HFLabelWidget lblName = (HFLabelWidget) CldModeUtils.findWidgetByName(groupView, "lblName");
			HFLabelWidget lblPhone = (HFLabelWidget) CldModeUtils.findWidgetByName(groupView, "lblPhone");
			if (lblName != null) {
				// A contact without a name shows its phone as the name, and the phone label is
				// shown only when both name and phone exist, so the number never appears twice.
				lblName.setText(TextUtils.isEmpty(name) ? phone : name);
			}
			if (lblPhone != null) {
				lblPhone.setText(phone);
				lblPhone.setVisible(!TextUtils.isEmpty(name) && !TextUtils.isEmpty(phone));
			}
			return groupView;
		}

		@Override
		public View getChildData(int arg0, int arg1, View arg2) {
			return null;
		}
	}

	/** The click path of G17's contact rows. */
	private class ResultClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {
		@Override
		public void OnClick(HFBaseWidget layerWidget, HFLayerWidget substituteLayer, int groupIndex) {
			// Repeat taps are dropped first, then the keyboard is hidden and a missing network
			// stops the click before any contact is read.
			if (CldShareUtil.isFastDoubleClick()) {
				return;
			}
			CldInputMethodHelper.hideSoftInput(getActivity());
			if (!CldNaviUtil.isNetConnected()) {
				CldModeUtils.showToast(R.string.common_network_abnormal);
				return;
			}
			if (groupIndex < 0 || groupIndex >= mResults.size()) {
				return;
			}
			CldSysContact info = mResults.get(groupIndex);
			curKuid = 0;
			curKuName = info.getName();
			curIsPhone = info.getIsPhone();
			curKuNum = "";
			if (!TextUtils.isEmpty(info.getPhone())) {
				// Spaces, dashes and "+86" are removed, so "+86 12-34" becomes "1234".
				curKuNum = info.getPhone().replace(" ", "").replace("-", "").replace("+86", "");
			}
			long kuid = info.getKuid();
			// A contact without a positive kuid needs a number the config API accepts as a phone
			// number, or the click ends with a toast.
			if (kuid <= 0 && !CldKConfigAPI.getInstance().isPhoneNum(curKuNum)) {
				CldModeUtils.showToast("此联系人号码无效！");
				return;
			}
			// For kuid -1 or 0 registration is asked for asynchronously, by normalized phone when
			// valid, else by name. The answer continues in the message handler.
			if (kuid == -1 || kuid == 0) {
				isRegisteredUser(CldShareKUtil.checkPhoneNum(curKuNum)
						? CldShareKUtil.getNormalPhoneNum(curKuNum) : curKuName);
				return;
			}
			Intent intent = new Intent(HFModesManager.getContext(), CldModeG16.class);
			// Only a positive kuid marks a registered user; the else branch is reached only for
			// kuid below -1.
			if (kuid > 0) {
				curKuid = kuid;
				intent.putExtra("ku", true);
				intent.putExtra("id", curKuid);
			} else {
				intent.putExtra("ku", false);
			}
			intent.putExtra("name", curKuName);
			if (CldShareKUtil.checkPhoneNum(curKuNum)) {
				intent.putExtra("phone", CldShareKUtil.getNormalPhoneNum(curKuNum));
				// onNative is worked out only when a valid phone is sent with the contact.
				intent.putExtra("onNative", isOnNative());
			}
			boolean recent = isRecent(info);
			intent.putExtra("recentContact", recent);
			// The remark is passed only for recent contacts.
			if (recent) {
				intent.putExtra("remark", info.getRemark());
			}
			HFModesManager.createMode(intent);
		}
	}
}
