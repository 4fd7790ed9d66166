/*
 * Shows a contact list for sharing: an optional row for the team being shared, a fixed row leading
 * to the team list, then recent contacts and device contacts under sort-key headers. On each
 * resume it reloads recents and device contacts, keeping only contacts whose space-stripped number
 * passes CldShareKUtil.checkPhoneNum, and asks for the team list. It then rebuilds groupMap, the
 * per-row type array that the adapter, the click listener and the header counter all read. Tapping
 * a contact cleans up its number and opens CldModeG16, either at once or after a registration
 * lookup whose answer returns as a mode message. The curKu* fields carry the chosen contact from
 * the click to that message handler.
 */
package com.belbetra.cm.ui.travel.mode;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFDynamicDrawable;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.travel.util.CldModeG17Util;
import com.belbetra.cm.ui.travel.util.CldTravelUtil;
import com.belbetra.cm.ui.travel.util.CldUiTravel;
import com.belbetra.cm.ui.view.SlideBar;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.more.CldMoreUtil;
import com.belbetra.cm.util.share.CldContactDB;
import com.belbetra.cm.util.share.CldShareBean;
import com.belbetra.cm.util.share.CldShareKUtil;
import com.belbetra.cm.util.share.CldShareUtil;
import com.belbetra.cm.util.share.CldSysContact;
import com.belbetra.cm.util.share.ContactContentObservers;
import com.belbetra.log.CldLog;
import com.belbetra.net.CldHttpClient;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.env.config.CldKConfigAPI;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.kfriend.CldKFriendAPI;
import com.belbetra.ols.module.kfriend.bean.CldKFriendOtherInfo;
import com.belbetra.ols.module.team.CldBllKTeam;
import com.belbetra.ols.module.team.CldKTeamAPI;
import com.belbetra.ols.module.team.parse.ProtGetMyTeam;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Layout comes from "G17.lay" (getModeName). onInit calls initLayers before initControls because
 * initControls adds the slide bar to layMailList, which initLayers looks up.
 */
public class CldModeG17 extends BaseHFModeFragment {

	private final static String TAG = "CldModeG17";
	
	/**
	 * Request code for the system settings screen, which opens when no usable contacts are found;
	 * onActivityResult reloads contacts only for this code.
	 */
	private final static int CONNECT_REQUESTCODE = 100;
	private final static int WIDGET_ID_BTN_BACK = 1;
	/**
	 * WIDGET_ID_BTN_BOOK is bound to both btnBook and btnBook1, so either button runs the same
	 * import handling in HMIOnCtrlClickListener.
	 */
	private final static int WIDGET_ID_BTN_BOOK = 2;

	private BaseHFModeFragment 						mMode;
	private HMIOnCtrlClickListener                  mClickListener 	= new HMIOnCtrlClickListener();
	
	private HFLayerWidget 							layBook,layBook1;
	private HFLayerWidget							layListFriends;
	private HFLayerWidget							layMailList;
	
	private HFExpandableListWidget 					lstFriends;
	private HFEditWidget							etInput;
	
	/**
	 * Filtered device contacts. Their order decides where header rows go, because a header is
	 * inserted wherever a contact's sortKey differs from the one before it.
	 */
	private List<CldSysContact>  					mCldContacts = new ArrayList<CldSysContact>();
	/**
	 * Recent contacts, shown as one block under a single header ahead of the device contacts.
	 */
	private List<CldSysContact>  					mCldRecents = new ArrayList<CldSysContact>();
	
	private SlideBar 								slideBar;
	/**
	 * The last team with activetype 0 from the most recent team reply, or null. When it is
	 * non-null, a leading row is added, so contact positions are offset by 3 instead of 2.
	 */
	ProtGetMyTeam.ProtTeamData 						myTeam;
	private ContactContentObservers 				contactobserver;
	
	/**
	 * Cleaned number of the contact last tapped. Read by the 2325/2326 message cases after the
	 * asynchronous registration check.
	 */
	private String  								curKuNum;
	private long 									curKuid = 0;
	/**
	 * First index in mCldContacts of each sort key. LinkedHashMap keeps insertion order, so the
	 * slide bar letters follow contact order.
	 */
	private Map<String, Integer>					mapIndexContact = new LinkedHashMap<String, Integer>();
	private CldShareBean.CldKTeamShareBean     		carTeam = null;
	int												mPermissioncode = 0;
	
	/**
	 * Runs last in onInit. mMode is the fragment reference that the handler and click listener
	 * pass to CldShareKUtil.getMobileContacts.
	 */
	private void initDatas() {		
		registerContactObserver();
		mMode = this;
		carTeam = new CldShareBean.CldKTeamShareBean();
	}

	@Override
	public void onResume() {
		CldLog.i(TAG,"onResume");
		refreshListView();
		reqestMyTeams();
			
		mCldRecents = CldContactDB.getRecentlyContacts();
		mCldContacts = CldShareKUtil.getMobileContacts(this);
		// Removing through the iterator lets contacts be dropped during the loop. Numbers are
		// checked with spaces stripped, and a null or empty phone is checked as "".
		Iterator<CldSysContact> it = mCldContacts.iterator();
		while (it.hasNext() ) {
			CldSysContact contact = it.next();
			String phone = "";
			if(!TextUtils.isEmpty(contact.getPhone())){
				phone=contact.getPhone().replace(" ", "");
			}
			if(!CldShareKUtil.checkPhoneNum(phone)){
				it.remove();
			}
		}
		setInitState();
		// setText fires EditTextWatcher.afterTextChanged with empty text, which it ignores, so
		// clearing the field does not open a search.
		etInput.setText("");
		refreshListView();
		super.onResume();
	}
	/**
	 * Group count returned by the adapter's getGroupCount; only updateListMapping sets it.
	 */
	private int	adapterSize=0;
	/**
	 * One type code per list position, as listed above updateListMapping. It must be rebuilt
	 * whenever recents, contacts, myTeam or the layBook visibility change, or the adapter and
	 * click listener index the wrong rows.
	 */
	private int[]							groupMap;

	@Override
	protected boolean onInit() {
		CldLog.d("wjx","G17--onInit");
		initLayers();
		initControls();
		initDatas();
		return super.onInit();
	}

	@Override
	protected boolean initControls() {
		setListener(mClickListener);
		setOnMessageListener(new HMIOnMessageListener());

		bindControl(WIDGET_ID_BTN_BACK, "btnLeft");
		bindControl(WIDGET_ID_BTN_BOOK, "btnBook", null, false, false);
		bindControl(WIDGET_ID_BTN_BOOK, "btnBook1", null, false, false);
		lstFriends = (HFExpandableListWidget)CldModeUtils.findWidgetByName(this, "lstFriends");
		if (lstFriends != null) {
			lstFriends.setAdapter(new HMIContactsAdapter());
			lstFriends.setOnGroupClickListener(new HMIContactGroupClickListener());
			// Returns false so the list still scrolls and gets clicks; touching the list only
			// hides the soft keyboard.
			lstFriends.getObject().setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					CldInputMethodHelper.hideSoftInput();
					return false;
				}
			});
		}
		
		// layInput holds the search field; setInputState focuses it and attaches the watcher that
		// opens the search mode.
		setInputState(getLayer("layInput"));

		slideBar = new SlideBar(getActivity());
		slideBar.setOnTouchLetterChangeListenner(
				new SlideBar.OnTouchLetterChangeListenner() {
					@Override
					public void onTouchLetterChange(boolean s, String letter, int letterPosition) {
						CldLog.i(TAG,"通讯录快速索引--isTouch--"+s+"--letter--"+letter);
						if (mapIndexContact != null && mapIndexContact.containsKey(letter)) {
							Message msg = mHandler.obtainMessage(2330);
							// Fixed rows before the recents header: book row and team-list row,
							// plus the shared-team row when myTeam is set.
							int titleCount = myTeam == null ? 2: 3;
							if(mCldRecents.size()==0){
								msg.arg1 = mapIndexContact.get(letter) + letterPosition + titleCount;
							}else{
								msg.arg1 = mapIndexContact.get(letter) + letterPosition + mCldRecents.size()+1 + titleCount;
							}
							// Scrolling goes through mHandler message 2330 instead of calling
							// setSelection directly.
							msg.sendToTarget();
						}
					}
				}
		);
		slideBar.setDefaultColor(getResources().getColor(R.color.c_212121));
		slideBar.setChooseColor(getResources().getColor(R.color.green_));
		slideBar.setTextSize(22);
		layMailList.addView(slideBar);
		return false;
	}
	
	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * creates the fragment. Friend-info callbacks post badge updates through it.
	 */
	private Handler 	mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Reloads device contacts with the same phone filter as onResume, then rebuilds the
			// list.
			case 2206:
				mCldContacts.clear();
				mCldContacts = CldShareKUtil.getMobileContacts(mMode);
				Iterator<CldSysContact> it = mCldContacts.iterator();
				while (it.hasNext() ) {
					CldSysContact contact = it.next();
					String phone = "";
					if(!TextUtils.isEmpty(contact.getPhone())){
						phone=contact.getPhone().replace(" ", "");
					}
					if(!CldShareKUtil.checkPhoneNum(phone)){
						it.remove();
					}
				}
				refreshListView();
				break;
			// Clears the chosen contact, reloads recents and rebuilds the list.
			case 2207:
				CldShareKUtil.getNormalPhoneNum(curKuNum);
				resetKFriendInfo();
				mCldRecents.clear();
				mCldRecents = CldContactDB.getRecentlyContacts();
				refreshListView();				
				break;
			case 2330:
				// lstFriends may be absent from the layout, so scrolling is skipped when it was
				// not found.
				if (lstFriends != null) {
					((ListView)lstFriends.getObject()).setSelection(msg.arg1);
				}
				break;
			default:
				break;
			}
		}
	};

	// Group types: 0 team being shared, 1 book row, 2 team list entry, 3 section header, 4 contact row
	private void updateListMapping() {
		// Counting pass: every recent or contact adds one row, and a type-3 position adds a header
		// too. Example: 2 recents and contacts with sort keys A, A, B give recents 2 + 1, A block
		// 2 + 1, B block 1 + 1, so count is 8.
		int count = 0;
		for(int i=0;i< mCldRecents.size();i++){
			if (getViewType(i) == 3) {
				count++;
			}
			count++;
		}
		for(int i=0;i< mCldContacts.size();i++){
			if (getViewType(mCldRecents.size() + i) == 3) {
				count++;
			}
			count++;
		}
		
		// With no team and layBook visible, the list holds count + 17 rows, all book rows except
		// index 1, the team-list entry; the contact rows are not mapped in this case.
		if (myTeam == null) {
			adapterSize=count + 2;
			if(layBook.getVisible()){
				adapterSize= count + 17;
				groupMap = new int[adapterSize];
				for (int i = 0; i < groupMap.length; i++) {
					groupMap[i] = 1;
				}
				groupMap[1] = 2;
				lstFriends.setGroupIndexsMapping(groupMap);
				if (lstFriends != null) {
					lstFriends.notifyDataChanged();
				}
				return;
			}else{
				adapterSize=count + 2;
			}
			
		} else {
			adapterSize=count + 3;
		}
		// Fill pass in display order. For the example above with no team: [1, 2, 3, 4, 4, 3, 4, 4,
		// 3, 4], adapterSize 10. With a team, a 0 is put first and adapterSize is 11.
		groupMap = new int[adapterSize];
		int start = 0;
		if (myTeam != null) {
			groupMap[start] = 0;
			start++;
		}
		groupMap[start] = 1;
		start++;
		groupMap[start] = 2;
		start++;
		for (int i = 0; i < mCldRecents.size(); i ++) {
			if (getViewType(i) == 3) {
				groupMap[start] = 3;
				start++;
			}
			groupMap[start] = 4;
			start++;
		}
		for (int i = 0; i < mCldContacts.size(); i ++) {
			if (getViewType(mCldRecents.size() + i) == 3) {
				groupMap[start] = 3;
				start++;
			}
			groupMap[start] = 4;
			start++;
		}
		lstFriends.setGroupIndexsMapping(groupMap);
		if (lstFriends != null) {
			lstFriends.notifyDataChanged();
		}
	}
	/**
	 * Type of the given index in the combined order (recents, then contacts): 3 means a header
	 * comes before that entry, 4 means it does not. Index 0 and the first contact are always
	 * headers. A later contact is a header only when its sortKey differs from the previous
	 * contact's.
	 */
	private int getViewType(int parent) {
		if (parent == 0) {
			return 3;
		} else if (parent < mCldRecents.size()) {
			return 4;
		}
		parent = parent - mCldRecents.size();
		if (parent == 0) {
			return 3;
		} else {
			// Needs a non-null sortKey on each contact from the second one onward; indexes must
			// lie inside recents plus contacts.
			if (mCldContacts.get(parent).getSortKey().equals(mCldContacts.get(parent - 1).getSortKey())) {
				return 4;
			} else {
				return 3;
			}
		}
	}

	/**
	 * Counts contact-section headers that come before a position measured after the fixed rows
	 * (groupIndex minus 2 or 3). Adapter and click code subtract this count to turn a list
	 * position into a contact index.
	 */
	private int getContactHeaderCount(int parent) {
		int headercount = 0;
		if (myTeam == null) {
			// Scanning starts at the last recents row, or at the first contact header when there
			// are no recents, and stops before parent, so a header at parent is not counted.
			// Example groupMap [1, 2, 3, 4, 4, 3, 4, 4, 3, 4], parent 7: indexes 4 to 8 hold
			// headers at 5 and 8, giving 2.
			for (int i = mCldRecents.size() + 2; i < parent + 2; i++) {
				if (groupMap[i] == 3) {
					headercount++;
				}
			}
		} else {
			for (int i = mCldRecents.size() + 3; i < parent + 3; i++) {
				if (groupMap[i] == 3) {
					headercount++;
				}
			}
		}
		return headercount;
	}
	@Override
	protected boolean initLayers() {
		layBook = getLayer("layBook");
		layBook1 = getLayer("layBook1");
		
		layListFriends = getLayer("layList");
		layMailList = getLayer("layMailList");
		
		return true;
	}
	
	private boolean	isClickBackDown = false;
		
	/**
	 * A back press counts only when the key-down was seen first, so a key-up left from a press
	 * that began elsewhere does nothing more. Both back events are consumed.
	 */
	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument arg0) {
		
		if ((arg0.eventType == HPWidgetEventType.eWidgetEventType_Key) && (arg0.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Down)) {
			if (arg0.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
				isClickBackDown = true;
				return true;
			}
		}
		if ((arg0.eventType == HPWidgetEventType.eWidgetEventType_Key) && (arg0.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up)) {
			if (arg0.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
				if(isClickBackDown){
						CldInputMethodHelper.hideSoftInput(getActivity());
						CldMoreUtil.mIsShowMoreFragment = false;
						// Closes the keyboard, resets CldMoreUtil's flag and returns to mode "A",
						// the same as the on-screen back button.
						HFModesManager.returnToMode("A");
				}
				isClickBackDown = false;
				return true;
			}
		}
		return false;
	}
	
	
    private void registerContactObserver() {
	}
	private void unRegisterContactObserver() {
	}

	/**
	 * groupMap is rebuilt before the letter index so the adapter sees the new layout first. The
	 * letter map records the first contact index for each sort key.
	 */
	private void refreshListView() {
		updateListMapping();

		CldModeG17Util.refreshData(mCldRecents, mCldContacts);
		
		mapIndexContact.clear();
		for (int i = 0; i < mCldContacts.size(); i++) {
			if (!mapIndexContact.containsKey(mCldContacts.get(i).getSortKey())) {
				mapIndexContact.put(mCldContacts.get(i).getSortKey(), i);
			}
		}
		
    	if (mapIndexContact.size() > 0) {
    		if (slideBar != null) {
				String[] indexArr = new String[mapIndexContact.keySet().size()];
				mapIndexContact.keySet().toArray(indexArr);
				slideBar.setLetters(indexArr);
			}
		} else {
			if (slideBar != null) {
				// With no contacts, the slide bar gets null letters.
				slideBar.setLetters(null);
			}
		}
	}
	
	/**
	 * Takes edtInput from the given layer; a missing layer or field leaves etInput null.
	 */
	private void setInputState(HFLayerWidget layeredit) {
		if (layeredit == null)
			return;
		etInput = (HFEditWidget) CldModeUtils.findWidgetByName(layeredit, "edtInput");
		if (etInput != null) {
			EditText ed = (EditText) (etInput.getObject());
			ed.setEnabled(true);
			ed.setFocusable(true);
			ed.requestFocus();
			ed.addTextChangedListener(new EditTextWatcher());
		}
	}

    /**
     * Hides both book layers whatever the contact count, so updateListMapping then uses the team
     * and contact layout. It returns early only when the contact list is null.
     */
    private void setInitState() {
        if (mCldContacts == null) { return; }

        if (mCldContacts.size() > 0) {
            layBook.setVisible(false);
            layBook1.setVisible(false);
        } else {
            layBook.setVisible(false);
            layBook1.setVisible(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CONNECT_REQUESTCODE) {
            CldLog.p("onActivityResult---" + requestCode + "--" + resultCode);
            mCldContacts.clear();
            mCldContacts = CldShareKUtil.getMobileContacts(mMode);
            Iterator<CldSysContact> it = mCldContacts.iterator();
            while (it.hasNext()) {
                CldSysContact contact = it.next();
                String phone = "";
                if (!TextUtils.isEmpty(contact.getPhone())) {
                    phone = contact.getPhone().replace(" ", "");
                }
                if (!CldShareKUtil.checkPhoneNum(phone)) {
                    it.remove();
                }
            }
            refreshListView();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Clears the contact fields shared between the group click, isRegisteredUser and the 2325/2326
     * message handling.
     */
    private void resetKFriendInfo() {
        curKuid = 0;
        curKuName = "";
        curKuNum = "";
        curIsPhone = 0;
    }

    /**
     * Asks the account service whether kuNum belongs to a registered user. If so, it stores the
     * returned kuid in curKuid before sending 2325; otherwise it sends 2326. Both messages build
     * the intent from the curKu* fields set by the click.
     */
    private void isRegisteredUser(final String kuNum) {
        CldKAccountAPI.getInstance().isRegisterUser(kuNum, new CldKAccountAPI.ICldIsRegListener() {
            @Override
            public void onResult(int rtnCode, boolean isRegister, long kuid, String name) {
                CldLog.p(TAG + "checkRegisterContacts----kuNum-" + kuNum + "-kuid-" + kuid + "-loginName-" + name);
                if (isRegister) {
                    curKuid = kuid;
                    HFModesManager.sendMessage(null, 2325, null, null);
                } else {
                    HFModesManager.sendMessage(null, 2326, null, null);
                }
            }
        });
    }
	
	
	private class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget widget) {

			int id = widget.getId();

			switch (id) {

			// Reloads and filters device contacts. If none remain, it opens the system settings
			// for CONNECT_REQUESTCODE, and onActivityResult reloads them on return.
			case WIDGET_ID_BTN_BOOK:
				mCldContacts.clear();
				mCldContacts = CldShareKUtil.getMobileContacts(mMode);
				Iterator<CldSysContact> it = mCldContacts.iterator();
				while (it.hasNext() ) {
					CldSysContact contact = it.next();
					String phone = "";
					if(!TextUtils.isEmpty(contact.getPhone())){
						phone=contact.getPhone().replace(" ", "");
					}
					if(!CldShareKUtil.checkPhoneNum(phone)){
						it.remove();
					}
				}
				refreshListView();
				if (mCldContacts.size() == 0) {
				    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    if (getActivity() != null) {
                        getActivity().startActivityForResult(intent, CONNECT_REQUESTCODE);
                    }
				}
				
				CldNvStatistics.onEvent("eGood_Friend", "eFriend_Click_Import_Friend_List");
				break;
			// Same exit path as the hardware back key in onMessageProc.
			case WIDGET_ID_BTN_BACK:
				CldMoreUtil.mIsShowMoreFragment = false;
				HFModesManager.returnToMode("A");
				CldInputMethodHelper.hideSoftInput();
				break;
			default:
				break;

			}
		}

	}
	private String 	curKuName = "";
	private int		curIsPhone = 0;

	/**
	 * Handles mode messages sent through HFModesManager.sendMessage, including the ones this class
	 * sends after the registration and team requests.
	 */
	private class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

		@Override
		public void OnHandleMessage(Context context, Message message) {
			switch (message.what) {
			// Invite success: clears the chosen contact, reloads recents so the invited contact
			// shows, closes the progress and shows a toast.
			case 2312:
				resetKFriendInfo();
				mCldRecents.clear();
				mCldRecents = CldContactDB.getRecentlyContacts();
				refreshListView();
				CldProgress.cancelProgress();
				CldModeUtils.showToast("邀请成功");
				break;
			// Registered user: CldModeG16 gets ku true, the kuid stored by isRegisteredUser, the
			// name, isPhone and, when valid, the normalized phone.
			case 2325:
				Intent intentUser = new Intent(HFModesManager.getContext(), CldModeG16.class);
				intentUser.putExtra("ku", true);
				intentUser.putExtra("id", curKuid);
				intentUser.putExtra("name", curKuName);
				intentUser.putExtra("isPhone", curIsPhone);
				if (CldShareKUtil.checkPhoneNum(curKuNum)) {
					intentUser.putExtra("phone", CldShareKUtil.getNormalPhoneNum(curKuNum));
				}
				HFModesManager.createMode(intentUser);
				break;
			// Unregistered user: CldModeG16 gets ku false, the name and the normalized phone when
			// it is valid.
			case 2326:
				Intent intentNotUser = new Intent(HFModesManager.getContext(), CldModeG16.class);
				intentNotUser.putExtra("ku", false);
				intentNotUser.putExtra("name", curKuName);
				if (CldShareKUtil.checkPhoneNum(curKuNum)) {
					intentNotUser.putExtra("phone", CldShareKUtil.getNormalPhoneNum(curKuNum));
				}
				HFModesManager.createMode(intentNotUser);
				break;
			// Team-list results; myTeam was already set by the callback, so a rebuild adds or
			// removes the shared-team row.
			case 2328:
			case 2329:
				refreshListView();
				break;
			case 2313:
				// Clears the chosen contact and closes the progress without reloading lists.
				resetKFriendInfo();
				CldProgress.cancelProgress();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Renders each row by its groupMap type. Rows never have children, and contact rows are mapped
	 * back to list entries with getContactHeaderCount.
	 */
	private class HMIContactsAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
		private int sizeRecents=0;
		@Override
		public int getGroupCount() {
			// sizeRecents is refreshed each time getGroupCount runs, and getGroupData uses this
			// copy.
			sizeRecents = mCldRecents.size();
			return adapterSize;
		}

		@Override
		public int getChildCount(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupData(int groupPosition, View view) {
			CldLog.i(TAG,"groupIndex---"+groupPosition);
			HFLayerWidget groupView = (HFLayerWidget)view;
			// Shared-team row: the team name when myTeam is set, plus a fixed status label.
			if (groupMap[groupPosition] == 0) {
				HFLabelWidget lblShare = (HFLabelWidget)CldModeUtils.findWidgetByName(groupView, "lblShare");
				HFLabelWidget lblShared = (HFLabelWidget)CldModeUtils.findWidgetByName(groupView, "lblShared");
				if (myTeam != null) {
					lblShare.setText(myTeam.name);
				}
				lblShared.setText("共享中");
			} else if (groupMap[groupPosition] == 2) {
				HFLabelWidget lblMate = (HFLabelWidget)CldModeUtils.findWidgetByName(groupView, "lblMate");
				HFLabelWidget lblResult = (HFLabelWidget)CldModeUtils.findWidgetByName(groupView, "lblResult");
				lblMate.setText("结伴车队");
				lblResult.setText("已加入的结伴共享");
			} else if (groupMap[groupPosition] == 3) {
			    // Header row. Position 0 after the fixed rows is the recents header when recents
			    // exist. Any other header shows the sortKey of the contact right after it.
			    int parentPosition = 0;
                if (myTeam == null) {
                    parentPosition = groupPosition - 2;
                } else {
                    parentPosition = groupPosition - 3;
                }
				HFLabelWidget lblRecent = (HFLabelWidget)CldModeUtils.findWidgetByName(groupView, "lblRecent");
				if (mCldRecents.size() > 0 
						&& parentPosition == 0) {
					lblRecent.setText("最近联系人");
				} else {
					int realcount = 0;
					if(mCldRecents.size()==0){
						realcount = parentPosition-getContactHeaderCount(parentPosition);
					}else{
						// Example groupMap [1, 2, 3, 4, 4, 3, 4, 4, 3, 4] with 2 recents: header
						// at groupPosition 8 gives parent 6, one earlier header, realcount 6 - 1 -
						// 2 - 1 = 2, the first B contact.
						realcount = parentPosition-getContactHeaderCount(parentPosition)- sizeRecents - 1;
					}
					
					lblRecent.setText(mCldContacts.get(realcount).getSortKey());
				}
			} else if (groupMap[groupPosition] == 4) {
			    int  parentPosition=0;
                if (myTeam == null) {
                    parentPosition = groupPosition - 2;
                } else {
                    parentPosition = groupPosition - 3;
                }
				HFLabelWidget lblName = (HFLabelWidget)CldModeUtils.findWidgetByName(groupView, "lblName");
				HFLabelWidget lblName1 = (HFLabelWidget)CldModeUtils.findWidgetByName(groupView, "lblName1");
				HFLabelWidget lblPhone = (HFLabelWidget)CldModeUtils.findWidgetByName(groupView, "lblPhone");
				HFImageWidget imgContactHead = (HFImageWidget)CldModeUtils.findWidgetByName(groupView, "imgContactHead");
				final HFImageWidget imgKFriend = (HFImageWidget)CldModeUtils.findWidgetByName(groupView, "imgKFriend");
				CldSysContact info = null;
				int realcount = 0;
				// Parents 1 to sizeRecents are recents rows (index parent - 1). Later parents are
				// contacts, minus the headers before them and the recents block. For example,
				// groupPosition 9 gives parent 7 and realcount 7 - 2 - 2 - 1 = 2.
				if(mCldRecents.size()!=0&&parentPosition<sizeRecents + 1){
					realcount = parentPosition - 1;
					info =  mCldRecents.get(realcount);
				}else{
					if (mCldRecents.size() == 0) {
						realcount=parentPosition- getContactHeaderCount(parentPosition);
					} else {
						realcount=parentPosition- getContactHeaderCount(parentPosition)- sizeRecents - 1;
					}
					info = mCldContacts.get(realcount);
				}
				String phone = "";
				String name = "";
				if (info != null) {
					name = CldTravelUtil.getContactName(info);
					String contactPhone = info.getPhone();
					if (!TextUtils.isEmpty(contactPhone)) {
						if (!TextUtils.isEmpty(contactPhone)) {
							phone=contactPhone.replace(" ", "");
						}
					}
				}
				lblName1.setVisible(false);
				lblPhone.setVisible(false);
				lblName.setVisible(true);
				// Shows the name, or the space-stripped phone when the name is empty.
				if (!TextUtils.isEmpty(name)) {
					lblName.setText(name);
				}else{
					lblName.setText(phone);
				}
				if (info != null) {
					// A fresh placeholder drawable is set and the ImageView tag cleared before any
					// image load. It is also used as the loading and failure image for the
					// circular avatar.
					HFDynamicDrawable d = new HFDynamicDrawable(null,
							44600, false, null);
					imgContactHead.setImageDrawable(d);
					((ImageView) imgContactHead.getObject()).setTag("");
					String url = info.getImgPath();
					if (!TextUtils.isEmpty(url)) {
						CldHttpClient.loadCircleImageView(url,
								((ImageView) imgContactHead.getObject()), d, d);
					}
					// The badge stays hidden unless the friend-info lookup returns data. It is
					// looked up by account when realcount is below sizeRecents and the contact has
					// a kuid, otherwise by the stripped phone.
					imgKFriend.setVisible(false);
					if(realcount<sizeRecents&&info.getKuid()>0){
						CldKFriendAPI.getInstance().getOtherKFreindInfo(0, info.getKuAccount(), new CldKFriendAPI.IGetOtherKFriendInfoListener() {
							@Override
							public void onGetInfo(int rtnCode, String msg, CldKFriendOtherInfo data) {
								CldLog.i(TAG,"好友信息--返回码--"+rtnCode);
								if (rtnCode == 0) {
									if (data != null && data.data != null && data.data.size() > 0) {
										CldLog.i(TAG,"好友信息--返回码--"+rtnCode+"--k友形象--"+data.data.get(0).vipgrade+"--成长等级--"+data.data.get(0).growthlevel);
										imgKFriend.setVisible(true);
										final int vipgrade = data.data.get(0).vipgrade;
										// The drawable change is posted through mHandler so it
										// runs on that handler's looper.
										mHandler.post(new Runnable() {
											@Override
											public void run() {
												int imgCode = 0;
												// vipgrade 1 to 5 each pick their own badge
												// drawable; any other value uses the grade 1
												// drawable.
												switch (vipgrade) {
													case 1:
														imgCode = 48340;
														break;
													case 2:
														imgCode = 48341;
														break;
													case 3:
														imgCode = 48342;
														break;
													case 4:
														imgCode = 48343;
														break;
													case 5:
														imgCode = 48344;
														break;
													default:
														imgCode = 48340;
														break;
												}
												CldLog.i(TAG,"imgCode--"+imgCode);
												CldModeUtils.setWidgetDrawable(imgKFriend, imgCode);
											}
										});
									}
								}
							}
						});
					}else{
						CldKFriendAPI.getInstance().getOtherKFreindInfo(0, phone, new CldKFriendAPI.IGetOtherKFriendInfoListener() {
							@Override
							public void onGetInfo(int rtnCode, String msg, CldKFriendOtherInfo data) {
								CldLog.i(TAG,"好友信息--返回码--"+rtnCode);
								if (rtnCode == 0) {
									if (data != null && data.data != null && data.data.size() > 0) {
										CldLog.i(TAG,"好友信息--返回码--"+rtnCode+"--k友形象--"+data.data.get(0).vipgrade+"--成长等级--"+data.data.get(0).growthlevel);
										imgKFriend.setVisible(true);
										final int vipgrade = data.data.get(0).vipgrade;
										mHandler.post(new Runnable() {
											@Override
											public void run() {
												int imgCode = 0;
												switch (vipgrade) {
													case 1:
														imgCode = 48340;
														break;
													case 2:
														imgCode = 48341;
														break;
													case 3:
														imgCode = 48342;
														break;
													case 4:
														imgCode = 48343;
														break;
													case 5:
														imgCode = 48344;
														break;
													default:
														imgCode = 48340;
														break;
												}
												CldLog.i(TAG,"imgCode--"+imgCode);
												CldModeUtils.setWidgetDrawable(imgKFriend, imgCode);
											}
										});
									}
								}
							}
						});
					}
				}
			}
			
			return groupView;
		}

		@Override
		public View getChildData(int arg0, int arg1, View arg2) {
			return null;
		}
		
	}	

	
	/**
	 * Turns a tapped row into an action: team screens for types 0 and 2, nothing for the book row
	 * and headers, and CldModeG16 for a contact.
	 */
	private class HMIContactGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {
        private int sizeRecents = 0;

        @Override
        public void OnClick(HFBaseWidget layerWidget,
                            HFLayerWidget substituteLayer,
                            int groupIndex) {
            // Ignores fast repeated taps and needs a network connection, since each path below
            // opens network-backed screens or requests.
            if (CldShareUtil.isFastDoubleClick()) { return; }
            CldInputMethodHelper.hideSoftInput(getActivity());
            if (!CldNaviUtil.isNetConnected()) {
                CldModeUtils.showToast(R.string.common_network_abnormal);
            } else {
                if (groupMap[groupIndex] == 0) {
                    CldUiTravel.getInstance().jumpToG5(false);
                    CldNvStatistics.onEvent("eGood_Friend", "eFriend_Shareing_Into_Team");
                } else if (groupMap[groupIndex] == 2) {
                    CldUiTravel.getInstance().jumpToG1();
                    CldNvStatistics.onEvent("eGood_Friend", "eFriend_Click_Share_Into_Team_List");
                } else if (groupMap[groupIndex] == 1) {
                } else {
                    CldSysContact info = null;
                    int position = 0;
                    if (myTeam == null) {
                        position = groupIndex - 2;
                    } else {
                        position = groupIndex - 3;
                    }
                    sizeRecents = mCldRecents.size();
                    // Position 0 is the first header (recents, or the first contact group when
                    // there are no recents); it and the other section headers are not clickable.
                    if (position == 0 || groupMap[groupIndex] == 3) {
                        return;
                    }
                    int realcount = 0;
                    // Same mapping as getGroupData: parents after the recents block, or any parent
                    // when there are no recents, index mCldContacts after subtracting headers.
                    if (mCldRecents.size() == 0 || position >= sizeRecents + 1) {
                        if (mCldRecents.size() == 0) {
                            realcount = position - getContactHeaderCount(position);
                        } else {
                            realcount = position - getContactHeaderCount(position) - sizeRecents - 1;
                        }
                        info = mCldContacts.get(realcount);
                    } else {
                        realcount = position - 1;
                        info = mCldRecents.get(realcount);
                    }
                    if (info == null) { return; }
                    CldLog.i(TAG, "curContact--" + info.toString());
                    // Resets shared contact state before filling it, so a contact with no phone
                    // leaves curKuNum empty.
                    resetKFriendInfo();
                    String phone = "";
                    curKuName = info.getName();
                    curIsPhone = info.getIsPhone();
                    if (!TextUtils.isEmpty(info.getPhone())) {
                        phone = info.getPhone();
                        curKuNum = "";
                        if (!TextUtils.isEmpty(phone)) {
                            curKuNum = phone.replace(" ", "");
                        }
                        // Removes spaces, hyphens and the "+86" prefix from the number.
                        curKuNum = curKuNum.replace("-", "");
                        curKuNum = curKuNum.replace("+86", "");
                    }
                    long kuid = info.getKuid();
                    // Contacts without a positive kuid must have a valid number; otherwise a toast
                    // is shown and nothing opens.
                    if (kuid <= 0) {
                        boolean checkNum = CldKConfigAPI.getInstance().isPhoneNum(curKuNum);
                        if (!checkNum) {
                            CldModeUtils.showToast("此联系人号码无效！");
                            return;
                        }
                    }
                    CldLog.p(TAG + "GroupClick---" + kuid + "--" + curKuNum + "--" + curKuName);
                    Intent intent = new Intent(HFModesManager.getContext(), CldModeG16.class);
                    boolean isHasSaveTo = false;
                    // Known user: opens CldModeG16 directly. onNative is set when the cleaned
                    // number matches a filtered device contact.
                    if (kuid > 0) {
                        curKuid = kuid;
                        intent.putExtra("ku", true);
                        intent.putExtra("id", curKuid);
                        intent.putExtra("name", curKuName);
                        if (CldShareKUtil.checkPhoneNum(curKuNum)) {
                            intent.putExtra("phone", CldShareKUtil.getNormalPhoneNum(curKuNum));
                            for (CldSysContact con : mCldContacts) {
                                String phoneString = "";
                                if (!TextUtils.isEmpty(con.getPhone())) {
                                    phoneString = con.getPhone().replace(" ", "");
                                }
                                if (curKuNum.equals(phoneString)) {
                                    isHasSaveTo = true;
                                }
                            }
                            intent.putExtra("onNative", isHasSaveTo);
                        }
                        CldLog.p(TAG + "checkRegisterContacts---kuid--" + kuid);
                    } else if (kuid == -1 || kuid == 0) {
                        if (CldShareKUtil.checkPhoneNum(curKuNum)) {
                            isRegisteredUser(CldShareKUtil.getNormalPhoneNum(curKuNum));
                        } else {
                            isRegisteredUser(curKuName);
                        }
                        return;
                    } else {
                        if (CldShareKUtil.checkPhoneNum(curKuNum)) {
                            intent.putExtra("phone", CldShareKUtil.getNormalPhoneNum(curKuNum));
                            intent.putExtra("ku", false);
                            intent.putExtra("name", curKuName);
                            if (CldShareKUtil.checkPhoneNum(curKuNum)) {
                                for (CldSysContact con : mCldContacts) {
                                    String phoneString = "";
                                    if (!TextUtils.isEmpty(con.getPhone())) {
                                        phoneString = con.getPhone().replace(" ", "");
                                    }
                                    if (curKuNum.equals(phoneString)) {
                                        isHasSaveTo = true;
                                    }
                                }
                                intent.putExtra("onNative", isHasSaveTo);
                            }
                        }
                    }
                    // Marks whether the row came from recents; for recents, the contact's remark
                    // is passed on too.
                    if (mCldRecents.size() == 0 || position >= sizeRecents + 1) {
                        intent.putExtra("recentContact", false);
                    } else {
                        intent.putExtra("recentContact", true);
                        intent.putExtra("remark", info.getRemark());
                    }
                    HFModesManager.createMode(intent);
                }
            }
        }

	}	
	 /**
	  * Any non-empty input opens CldModeG18 with the text as "search", then clears the field. The
	  * clear fires this watcher again with empty text, which does nothing.
	  */
	 private class  EditTextWatcher implements TextWatcher{

			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				if (!TextUtils.isEmpty(str)) {
					Intent intent = new Intent();
					intent.putExtra("search", s.toString());
					HFModesManager.addMode(intent, CldModeG18.class);
					etInput.setText("");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			 
	 }
	@Override
	protected boolean onClose() {
		unRegisterContactObserver();
		return super.onClose();
	}

	@Override
	protected String getModeName() {
		return "G17.lay";
	}
	
	@Override
	public void onStop() {
		CldInputMethodHelper.hideSoftInput();
		super.onStop();
	}
	/**
	 * Shows a loading progress and asks for the team list. The callback closes the progress and
	 * reports the result as message 2328 (no shared team) or 2329 (team found).
	 */
	private void reqestMyTeams() {
		CldLog.i(TAG,"请求车队信息");
		CldProgress.showProgress(CldNaviUtil.getString(R.string.common_loading));
		CldKTeamAPI.getInstance().requestMyTeamList(new CldBllKTeam.ICldKTeamListListener() {

			@Override
			public void onGetMyTeamList(int rtnCode, List<ProtGetMyTeam.ProtTeamData> rsp) {
				if (CldProgress.isShowProgress()) {
					CldProgress.cancelProgress();
				}
				switch (rtnCode) {
					case 0: {
						CldLog.i(TAG,"有车队信息--"+rsp.size()+"--"+rsp.toString());
						Iterator<ProtGetMyTeam.ProtTeamData> it = rsp.iterator();
						// myTeam is cleared first, and the loop keeps overwriting it, so the last
						// team with activetype 0 wins.
						myTeam = null;
						while (it.hasNext()) {
							ProtGetMyTeam.ProtTeamData team = it.next();
							if (team.activetype == 0) {
								myTeam = team;
							}
						}
						if (myTeam == null) {
							HFModesManager.sendMessage(null, 2328, null, null);
						} else {
							HFModesManager.sendMessage(null, 2329, null, null);
						}
					}
						break;
					// Return code 24001 means no team has been joined, so the team row is dropped.
					case 24001: {
						CldLog.i(TAG, "当前没有加入任何车队");
						myTeam = null;
						HFModesManager.sendMessage(null, 2328, null, null);
					}
						break;
					// Other errors send 2328 but leave myTeam as it was.
					default: {
						CldLog.i(TAG,"获取车队列表出错");
						HFModesManager.sendMessage(null, 2328, null, null);
					}
						break;
				}
			}

			});
		}
	
}
