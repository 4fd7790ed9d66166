/*
 * Shows stored messages in three tabs (cloudSharing, pushToTalk and system), each a ListView page
 * inside a ViewPager with a sliding cursor under the tab labels. currentIndex (0 to 2) is the
 * shared state that picks the views, adapter and CldNewsApi type code (1 to 3) for every method.
 * The first batch of rows comes from the intent's "List" extra. displayMessage creates each tab's
 * MessageAdapter when that tab first receives a non-empty list. Tapping a row toggles its position
 * in the adapter's selected list, and displayDeleteAndEmptyStatus updates the delete and empty
 * buttons to match. Those buttons open confirmation dialogs, and a confirmed choice comes back
 * through onDialogItemClick to deleteProcess or clearBtnProcess, which remove the messages both
 * from CldNewsApi and from the adapter's list.
 */
package com.belbetra.navicm.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.appframe.NaviApplication;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.kyun.CldAkeyCallMsg;
import com.belbetra.navicm.kyun.CldNewsApi;
import com.belbetra.navicm.kyun.CldPosition;
import com.belbetra.navicm.kyun.CldShareMsg;
import com.belbetra.navicm.kyun.CldSystemMsg;
import com.belbetra.navicm.util.CldCustomDialogUtil;

import hmi.packages.HPDefine;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 消息门户
 */
public class CM_Mode_Message_Edt extends BaseHFModeFragment implements HMIModeUtils.OnAlertSelectId {
	/**
	 * Root of the header views. Because inflate is given a non-null root, it attaches the layout
	 * to the layNone layer and returns that layer, so every later findViewById searches the whole
	 * layer.
	 */
	private View view;
	private HFLayerWidget destnationPage = null;

	/**
	 * Tab labels, recoloured by SetTitleColor whenever currentIndex changes; InitTextView gives
	 * each a click listener carrying its page index.
	 */
	private TextView cloudSharingTvw, pushToTalkTvw, systemTvw;
	private ImageView cloudSharingImg, pushToTalkImg, systemImg;

	/**
	 * Kept as a field because MessageAdapter.getView uses it to inflate every row.
	 */
	private LayoutInflater inflater = null;
	private CldNewsApi mCldNewsApi = null;

	/**
	 * Message totals per tab, first read from getMsgCount(1/2/3) in initData and read again in
	 * onScrollStateChanged just before deciding whether another page can be requested.
	 */
	private int cloudCount = 0;
	private int pushToTalkCount = 0;
	private int systemCount = 0;

	/**
	 * Y of the last ACTION_DOWN and ACTION_UP on any list, written by ListViewOnTouchListener. The
	 * scroll listener loads more only if startY - endY > 50, an upward drag of over 50 pixels:
	 * down at 400 and up at 320 gives 80, which passes.
	 */
	private float startY = 0;
	private float endY = 0;

	/**
	 * Each id is used both to register the widget in initControls and to tell the buttons apart in
	 * HMIOnCtrlClickListener.
	 */
	private static final int WIDGET_ID_BTN_DELETE = 0;
	private static final int WIDGET_ID_BTN_EMPTY = 1;

	private HFButtonWidget deleteBtn;
	private HFButtonWidget emptyBtn;

	/**
	 * The what value HMIOnMessageListener reacts to; that message's obj must be an
	 * ArrayList<Object> of rows for the current tab.
	 */
	private final int MSG_GET_DATA = 1;

	/**
	 * Number of rows asked of getDisplayData per page, both on the first load of a tab and on each
	 * scroll-triggered load.
	 */
	private int PAGECOUNT = 5;
	private List<View> viewList;// 页面的列表
	private ImageView cursorImg;// 动画图片
	/**
	 * Index of the shown tab and page (0 cloudSharing, 1 pushToTalk, 2 system). It is set from the
	 * intent's currIndex extra, by onPageSelected and by tab clicks.
	 */
	private int currentIndex = 0;// 当前页面的编号

	private ViewPager viewPager;// 页面容器
	private ListView cloudSharingLvw;
	private LinearLayout cloudSharingLoadLiner;
	private ListView pushToTalkLvw;
	private LinearLayout pushToTalkLoadLiner;
	private ListView systemLvw;
	private LinearLayout systemLoadLiner;
	private View cloudSharingMoreView;
	private View pushToTalkMoreView;
	private View systemMoreView;
	private TextView cloudSharingNoDataTvw;
	private TextView pushToTalkNoDataTvw;
	private TextView systemNoDataTvw;

	/**
	 * Each stays null until its tab receives a non-empty list in displayMessage; turnPage and
	 * displayDeleteAndEmptyStatus treat null as "not loaded".
	 */
	private MessageAdapter cloudSharingAdapter;
	private MessageAdapter pushToTalkAdapter;
	private MessageAdapter systemAdapter;

	@Override
	protected String getModeName() {
		return "C4.lay";
	}

	@Override
	protected boolean onInit() {
		// initData must run before initControls, because the currentIndex it reads from the intent
		// decides the cursor offset, the highlighted tab and which list gets the first data.
		sysEnv = ((NaviApplication) getApplication()).getSysEnv();
		initData();
		initControls();

		return true;
	}

	private boolean initControls() {
		destnationPage = findLayerByName("layNone");
		inflater = (LayoutInflater) getActivity().getLayoutInflater();
		// Since a root is passed, the inflated views are attached to the layer and the layer
		// itself is returned.
		view = inflater.inflate(R.layout.message, destnationPage);

		cursorImg = (ImageView) view.findViewById(R.id.cursor);
		HMIOnCtrlClickListener listener = new HMIOnCtrlClickListener();
		// Registers the HMI buttons under fixed ids; findWidgetById then fetches them by those
		// same ids for enabling and relabelling.
		HMIModeUtils.initControl(WIDGET_ID_BTN_DELETE, this, "btnDelete", listener, true, true);
		HMIModeUtils.initControl(WIDGET_ID_BTN_EMPTY, this, "btnEmpty", listener, true, true);
		deleteBtn = (HFButtonWidget) HMIModeUtils.findWidgetById(this, WIDGET_ID_BTN_DELETE);
		emptyBtn = (HFButtonWidget) HMIModeUtils.findWidgetById(this, WIDGET_ID_BTN_EMPTY);
		Button complete_btn = (Button) view.findViewById(R.id.complete_btn);
		View btnReturn = view.findViewById(R.id.button_back);
		// Order matters: labels and cursorImg must exist before SetTitleColor and
		// setCursorPosition, and the pages built by InitViewPager must exist before displayMessage
		// fills the current tab.
		InitTextView();
		setCursorPosition();
		InitViewPager();
		SetTitleColor();
		displayNotCheckedImg();
		// The first rows come from the intent and go only to the tab given by currentIndex; the
		// other tabs load when first selected through turnPage.
		ArrayList<Object> messageList = getData();
		displayMessage(messageList);
		displayDeleteAndEmptyStatus();
		btnReturn.setOnClickListener(new CmOnClickListener());
		complete_btn.setOnClickListener(new CmOnClickListener());
		setOnMessageListener(new HMIOnMessageListener());

		return true;

	}

	/**
	 * 初始化ViewPager
	 */
	private void InitViewPager() {
		viewPager = (ViewPager) view.findViewById(R.id.vPager);
		viewList = new ArrayList<View>();
		LayoutInflater mInflater = (LayoutInflater) getActivity().getLayoutInflater();
		// Three pages are built from the same item layout, and each keeps its own list, no-data
		// text, loading bar and footer in the fields for its index.
		for (int i = 0; i < 3; i++) {
			View viewItem = mInflater.inflate(R.layout.message_item, null);
			switch (i) {
			case 0:
				cloudSharingLvw = (ListView) viewItem.findViewById(R.id.viewpage_lvw);
				cloudSharingNoDataTvw = (TextView) viewItem.findViewById(R.id.nodataprompty_tvw);
				cloudSharingLoadLiner = (LinearLayout) viewItem.findViewById(R.id.load_liner);
				// A footer is added while hidden; the scroll listener shows it while more rows are
				// requested and removes it once the adapter holds the full count.
				cloudSharingMoreView = mInflater.inflate(R.layout.loadview, null);
				cloudSharingMoreView.setVisibility(android.view.View.GONE);
				cloudSharingLvw.addFooterView(cloudSharingMoreView);

				cloudSharingLvw.setDivider(null);
				cloudSharingLvw.setOnItemClickListener(new ListViewOnItemClickListener());
				cloudSharingLvw.setOnScrollListener(new ListViewOnScrollListener());
				cloudSharingLvw.setOnTouchListener(new ListViewOnTouchListener());

				break;
			case 1:
				pushToTalkLvw = (ListView) viewItem.findViewById(R.id.viewpage_lvw);
				pushToTalkNoDataTvw = (TextView) viewItem.findViewById(R.id.nodataprompty_tvw);
				pushToTalkLoadLiner = (LinearLayout) viewItem.findViewById(R.id.load_liner);
				pushToTalkMoreView = mInflater.inflate(R.layout.loadview, null);
				pushToTalkLvw.addFooterView(pushToTalkMoreView);
				pushToTalkMoreView.setVisibility(android.view.View.GONE);

				pushToTalkLvw.setDivider(null);
				pushToTalkLvw.setOnItemClickListener(new ListViewOnItemClickListener());
				pushToTalkLvw.setOnScrollListener(new ListViewOnScrollListener());
				pushToTalkLvw.setOnTouchListener(new ListViewOnTouchListener());

				break;
			case 2:

				systemLvw = (ListView) viewItem.findViewById(R.id.viewpage_lvw);
				systemNoDataTvw = (TextView) viewItem.findViewById(R.id.nodataprompty_tvw);
				systemLoadLiner = (LinearLayout) viewItem.findViewById(R.id.load_liner);
				systemMoreView = mInflater.inflate(R.layout.loadview, null);
				systemLvw.addFooterView(systemMoreView);
				systemMoreView.setVisibility(android.view.View.GONE);

				systemLvw.setDivider(null);
				systemLvw.setOnItemClickListener(new ListViewOnItemClickListener());
				systemLvw.setOnScrollListener(new ListViewOnScrollListener());
				systemLvw.setOnTouchListener(new ListViewOnTouchListener());
				break;
			default:
				break;
			}
			viewList.add(viewItem);
		}
		// The no-data texts start hidden and are shown only when displayMessage finds no rows for
		// a tab that has no adapter yet.
		cloudSharingNoDataTvw.setVisibility(View.GONE);
		pushToTalkNoDataTvw.setVisibility(View.GONE);
		systemNoDataTvw.setVisibility(View.GONE);
		viewPager.setAdapter(new MyViewPagerAdapter(viewList));// 装填
		// The page-change listener is attached after setCurrentItem, so the initial selection does
		// not run turnPage; initControls fills that first tab itself.
		viewPager.setCurrentItem(currentIndex);// 选择模块
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());

	}

	/**
	 * 初始化各个textView的事件
	 */
	private void InitTextView() {
		cloudSharingTvw = (TextView) view.findViewById(R.id.cloudsharing_tvw);
		cloudSharingImg = (ImageView) view.findViewById(R.id.cloudsharing_img);

		pushToTalkTvw = (TextView) view.findViewById(R.id.pushtotalk_tvw);
		pushToTalkImg = (ImageView) view.findViewById(R.id.pushtotalk_img);

		systemTvw = (TextView) view.findViewById(R.id.system_tvw);
		systemImg = (ImageView) view.findViewById(R.id.system_img);

		// The indices passed here match the page order built in InitViewPager.
		cloudSharingTvw.setOnClickListener(new MyOnClickListener(0));
		pushToTalkTvw.setOnClickListener(new MyOnClickListener(1));
		systemTvw.setOnClickListener(new MyOnClickListener(2));
	}

	/**
	 * 滑动指示图标的位置
	 */
	private void setCursorPosition() {

		// 获取屏幕的宽度
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;

		// 参数设置
		LinearLayout.LayoutParams Lparams = (LinearLayout.LayoutParams) cursorImg.getLayoutParams();
		// The cursor is a third of the screen wide and shifted by whole thirds: with a 1080 px
		// screen and currentIndex 2, width is 360 and leftMargin 720.
		Lparams.width = screenW / 3;
		Lparams.leftMargin = currentIndex * screenW / 3;
		cursorImg.setLayoutParams(Lparams);

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * 选中tab时，实现页面变化
	 */
	private void turnPage() {
		// turnPage runs after currentIndex has changed. For a tab whose adapter is still null it
		// shows the loading bar and requests the first PAGECOUNT rows; a tab that already has an
		// adapter keeps its rows and is not reloaded.
		SetTitleColor();
		switch (currentIndex) {
		case 0:
			if (cloudSharingAdapter == null) {
				cloudSharingLoadLiner.setVisibility(View.VISIBLE);
				cloudSharingLvw.setVisibility(View.GONE);
				cloudSharingNoDataTvw.setVisibility(View.GONE);
				getDisplayData(0, PAGECOUNT);
			}

			break;
		case 1:
			if (pushToTalkAdapter == null) {
				pushToTalkLoadLiner.setVisibility(View.VISIBLE);
				pushToTalkLvw.setVisibility(View.GONE);
				pushToTalkNoDataTvw.setVisibility(View.GONE);
				getDisplayData(0, PAGECOUNT);
			}

			break;
		case 2:
			if (systemAdapter == null) {
				systemLoadLiner.setVisibility(View.VISIBLE);
				systemLvw.setVisibility(View.GONE);
				systemNoDataTvw.setVisibility(View.GONE);
				getDisplayData(0, PAGECOUNT);

			}
			break;
		default:
			break;
		}
		// The buttons are shared by all tabs, so their state is recomputed for the newly shown
		// tab.
		displayDeleteAndEmptyStatus();
	}

	private void SetTitleColor() {
		// All labels are reset to the first colour, then only the current tab's label gets the
		// highlight colour.
		cloudSharingTvw.setTextColor(Color.parseColor("#646464"));
		pushToTalkTvw.setTextColor(Color.parseColor("#646464"));
		systemTvw.setTextColor(Color.parseColor("#646464"));
		switch (currentIndex) {
		case 0:
			cloudSharingTvw.setTextColor(Color.parseColor("#1DBC3C"));
			break;
		case 1:

			pushToTalkTvw.setTextColor(Color.parseColor("#1DBC3C"));
			break;
		case 2:
			systemTvw.setTextColor(Color.parseColor("#1DBC3C"));
			break;
		default:
			break;
		}
	}

	private void initData() {
		mCldNewsApi = CldNewsApi.getinstance();
		// Type codes 1, 2 and 3 in CldNewsApi correspond to tab indices 0, 1 and 2, here and in
		// clearMsg, deleteMsgInfoByMsgId and the scroll listener.
		cloudCount = mCldNewsApi.getMsgCount(1);
		pushToTalkCount = mCldNewsApi.getMsgCount(2);
		systemCount = mCldNewsApi.getMsgCount(3);
		// With no currIndex extra, the first tab is shown.
		currentIndex = getIntent().getIntExtra("currIndex", 0);

	}

	/**
	 * Used for both the back and complete buttons; either one leaves this mode through
	 * HFModesManager.returnMode.
	 */
	class CmOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			HFModesManager.returnMode();

		}

	}

	class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget sender) {
			switch (sender.getId()) {
			case WIDGET_ID_BTN_DELETE:
				// Delete uses dialog type 22 for every tab, because deleteProcess itself switches
				// on currentIndex.
				CldCustomDialogUtil.showDialog(getActivity(), 22, CM_Mode_Message_Edt.this);
				break;
			case WIDGET_ID_BTN_EMPTY:
				// Empty picks dialog type 23, 24 or 25 for tab 0, 1 or 2; onDialogItemClick sends
				// all three to clearBtnProcess.
				switch (currentIndex) {
				case 0:
					CldCustomDialogUtil.showDialog(getActivity(), 23, CM_Mode_Message_Edt.this);
					break;
				case 1:
					CldCustomDialogUtil.showDialog(getActivity(), 24, CM_Mode_Message_Edt.this);
					break;
				case 2:
					CldCustomDialogUtil.showDialog(getActivity(), 25, CM_Mode_Message_Edt.this);
					break;
				default:
					break;
				}

			default:
				break;
			}

		}

	}

	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

		@Override
		public void OnHandleMessage(Context ctx, Message msg) {
			switch (msg.what) {
			case MSG_GET_DATA:
				// Unchecked cast; rows posted with MSG_GET_DATA are handled like the intent data,
				// creating or extending the current tab's adapter.
				ArrayList<Object> messageList = (ArrayList<Object>) msg.obj;
				displayMessage(messageList);
				displayDeleteAndEmptyStatus();
				break;

			default:
				break;
			}

		}

	}

	@Override
	public void onDialogItemClick(int dialogType, int whichButton) {
		// Only button 0 counts as confirmation; any other button leaves the messages untouched.
		if (whichButton == 0) {
			switch (dialogType) {
			case 22:
				deleteProcess();
				break;
			case 23:

			case 24:

			case 25:
				clearBtnProcess();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Clears every message of the current tab both in CldNewsApi and in the adapter's list, which
	 * is the same list object the adapter displays. It needs that tab's adapter to exist, which
	 * holds because the empty button is only enabled when the adapter has rows.
	 */
	private void clearBtnProcess() {
		switch (currentIndex) {
		case 0:
			cloudSharingNoDataTvw.setVisibility(View.VISIBLE);
			ArrayList<String> cloudSharingSelectLst = cloudSharingAdapter.getSelectedList();
			// Selected positions are dropped first, since they would point past the emptied list.
			cloudSharingSelectLst.clear();
			ArrayList<Object> cloudSharingLst = cloudSharingAdapter.getMessageList();
			mCldNewsApi.clearMsg(1);
			cloudSharingLst.clear();
			deleteBtn.setEnabled(false);
			emptyBtn.setEnabled(false);
			cloudSharingLvw.setVisibility(View.GONE);
			break;
		case 1:
			pushToTalkNoDataTvw.setVisibility(View.VISIBLE);
			ArrayList<String> pushToTalkSelectLst = pushToTalkAdapter.getSelectedList();
			pushToTalkSelectLst.clear();
			ArrayList<Object> pushToTalkLst = pushToTalkAdapter.getMessageList();
			mCldNewsApi.clearMsg(2);
			pushToTalkLst.clear();
			deleteBtn.setEnabled(false);
			emptyBtn.setEnabled(false);
			pushToTalkLvw.setVisibility(View.GONE);
			break;
		case 2:
			systemNoDataTvw.setVisibility(View.VISIBLE);
			ArrayList<String> systemSelectLst = systemAdapter.getSelectedList();
			systemSelectLst.clear();
			ArrayList<Object> systemLst = systemAdapter.getMessageList();
			mCldNewsApi.clearMsg(3);
			systemLst.clear();
			deleteBtn.setEnabled(false);
			emptyBtn.setEnabled(false);
			systemLvw.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		deleteBtn.setText("删除(" + String.valueOf(0) + ")");
		deleteBtn.setEnabled(false);
	}

	/**
	 * Deletes the selected rows of the current tab. Every store deletion by message id happens
	 * before any removal from the list, so each selected position still maps to its original row;
	 * for selection ["1","3"] of five rows, the ids of rows 1 and 3 are deleted in the store.
	 */
	private void deleteProcess() {
		switch (currentIndex) {
		case 0:
			ArrayList<String> cloudSharingSelectLst = cloudSharingAdapter.getSelectedList();
			ArrayList<Object> cloudSharingLst = cloudSharingAdapter.getMessageList();
			int i = 0;
			for (i = 0; i < cloudSharingSelectLst.size(); i++) {
				CldShareMsg mCldShareMsg = (CldShareMsg) cloudSharingLst.get(Integer.parseInt(cloudSharingSelectLst.get(i)));
				mCldNewsApi.deleteMsgInfoByMsgId(1, mCldShareMsg.getMessageId());
			}
			// Removal by index shifts later rows down, so the indices are applied in the order
			// dataRank returns. Integer.parseInt gives an int, so ArrayList.remove(int) removes by
			// position, not by value.
			List<String> cloudSharingSelectLst_ = HMIModeUtils.dataRank(cloudSharingSelectLst);
			for (i = 0; i < cloudSharingSelectLst_.size(); i++) {
				cloudSharingLst.remove(Integer.parseInt(cloudSharingSelectLst_.get(i)));
			}
			// Positions are cleared after removal because they no longer match the shrunken list.
			cloudSharingSelectLst.clear();
			if (cloudSharingLst.size() > 0) {
				emptyBtn.setEnabled(true);
			} else {
				emptyBtn.setEnabled(false);
			}
			cloudSharingAdapter.notifyDataSetChanged();

			break;
		case 1:
			ArrayList<String> pushToTalkSelectLst = pushToTalkAdapter.getSelectedList();
			ArrayList<Object> pushToTalkLst = pushToTalkAdapter.getMessageList();
			i = 0;
			for (i = 0; i < pushToTalkSelectLst.size(); i++) {
				CldAkeyCallMsg mCldAkeyCallMsg = (CldAkeyCallMsg) pushToTalkLst.get(Integer.parseInt(pushToTalkSelectLst.get(i)));
				mCldNewsApi.deleteMsgInfoByMsgId(2, mCldAkeyCallMsg.getMessageId());
			}
			List<String> pushToTalkSelectLst_ = HMIModeUtils.dataRank(pushToTalkSelectLst);
			for (i = 0; i < pushToTalkSelectLst_.size(); i++) {
				pushToTalkLst.remove(Integer.parseInt(pushToTalkSelectLst_.get(i)));
			}
			pushToTalkSelectLst.clear();
			if (pushToTalkLst.size() > 0) {
				emptyBtn.setEnabled(true);
			} else {
				emptyBtn.setEnabled(false);
			}
			pushToTalkAdapter.notifyDataSetChanged();
			break;
		case 2:
			ArrayList<String> systemSelectLst = systemAdapter.getSelectedList();
			ArrayList<Object> systemLst = systemAdapter.getMessageList();
			i = 0;
			for (i = 0; i < systemSelectLst.size(); i++) {
				CldSystemMsg mCldSystemMsg = (CldSystemMsg) systemLst.get(Integer.parseInt(systemSelectLst.get(i)));
				mCldNewsApi.deleteMsgInfoByMsgId(3, mCldSystemMsg.getMessageId());
			}
			List<String> systemSelectLst_ = HMIModeUtils.dataRank(systemSelectLst);
			for (i = 0; i < systemSelectLst_.size(); i++) {
				systemLst.remove(Integer.parseInt(systemSelectLst_.get(i)));
			}
			systemSelectLst.clear();
			if (systemLst.size() > 0) {
				emptyBtn.setEnabled(true);
			} else {
				emptyBtn.setEnabled(false);
			}
			systemAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
		deleteBtn.setText("删除(" + String.valueOf(0) + ")");
		deleteBtn.setEnabled(false);

	}

	/**
	 * Sets both shared buttons from the current tab. Delete is enabled only while rows are
	 * selected and shows the count, so 3 selected gives "删除(3)". Empty is enabled only while the
	 * list has rows. With no adapter both are disabled and the count shows 0.
	 */
	private void displayDeleteAndEmptyStatus() {
		switch (currentIndex) {
		case 0:
			if (cloudSharingAdapter == null) {
				deleteBtn.setEnabled(false);
				deleteBtn.setText("删除(" + String.valueOf(0) + ")");
				emptyBtn.setEnabled(false);
			} else {
				ArrayList<String> cloudSharingSelectLst = cloudSharingAdapter.getSelectedList();
				if (cloudSharingSelectLst.size() > 0) {
					deleteBtn.setEnabled(true);
					deleteBtn.setText("删除(" + String.valueOf(cloudSharingSelectLst.size()) + ")");
				} else {
					deleteBtn.setEnabled(false);
					deleteBtn.setText("删除(" + String.valueOf(0) + ")");
				}

				ArrayList<Object> cloudSharingLst = cloudSharingAdapter.getMessageList();
				if (cloudSharingLst.size() > 0) {
					emptyBtn.setEnabled(true);
				} else {
					emptyBtn.setEnabled(false);
				}

			}
			break;
		case 1:
			if (pushToTalkAdapter == null) {
				deleteBtn.setEnabled(false);
				deleteBtn.setText("删除(" + String.valueOf(0) + ")");
				emptyBtn.setEnabled(false);
			} else {
				ArrayList<String> pushToTalkSelectLst = pushToTalkAdapter.getSelectedList();
				if (pushToTalkSelectLst.size() > 0) {

					deleteBtn.setEnabled(true);
					deleteBtn.setText("删除(" + String.valueOf(pushToTalkSelectLst.size()) + ")");
				} else {
					deleteBtn.setEnabled(false);
					deleteBtn.setText("删除(" + String.valueOf(pushToTalkSelectLst.size()) + ")");
				}

				ArrayList<Object> pushToTalkLst = pushToTalkAdapter.getMessageList();
				if (pushToTalkLst.size() > 0) {
					emptyBtn.setEnabled(true);
				} else {
					emptyBtn.setEnabled(false);
				}
			}
			break;
		case 2:
			if (systemAdapter == null) {
				deleteBtn.setEnabled(false);
				deleteBtn.setText("删除(" + String.valueOf(0) + ")");
				emptyBtn.setEnabled(false);
			} else {
				ArrayList<String> systemSelectLst = systemAdapter.getSelectedList();
				if (systemSelectLst.size() > 0) {
					deleteBtn.setEnabled(true);
					deleteBtn.setText("删除(" + String.valueOf(systemSelectLst.size()) + ")");
				} else {
					deleteBtn.setEnabled(false);
					deleteBtn.setText("删除(" + String.valueOf(0) + ")");
				}

				ArrayList<Object> systemLst = systemAdapter.getMessageList();
				if (systemLst.size() > 0) {
					emptyBtn.setEnabled(true);
				} else {
					emptyBtn.setEnabled(false);
				}

			}
			break;
		default:
			break;
		}

	}

	private void getDisplayData(int start, int end) {

		new Thread(new Runnable() {
			@Override
			public void run() {
			}
		}).start();
	}

	/**
	 * Feeds a batch into the current tab. The first non-empty batch becomes the adapter's own list
	 * (it is not copied), so later edits through getMessageList change what is shown. Later
	 * non-empty batches are appended. An empty or null first batch shows the no-data text instead.
	 * The footer and loading bar are always hidden at the end.
	 */
	private void displayMessage(ArrayList<Object> messageList_) {
		switch (currentIndex) {
		case 0:
			if (cloudSharingAdapter == null) {
				if (messageList_ != null && messageList_.size() > 0) {
					cloudSharingAdapter = new MessageAdapter(getContext(), 0, messageList_);
					cloudSharingLvw.setAdapter(cloudSharingAdapter);
					cloudSharingNoDataTvw.setVisibility(View.GONE);
					cloudSharingLvw.setVisibility(View.VISIBLE);
				} else {
					cloudSharingLvw.setVisibility(View.GONE);
					cloudSharingNoDataTvw.setVisibility(View.VISIBLE);

				}
			} else {
				// An empty follow-up batch leaves the existing rows and views as they are.
				if (messageList_ != null && messageList_.size() > 0) {
					cloudSharingAdapter.getMessageList().addAll(messageList_);
					cloudSharingAdapter.notifyDataSetChanged();
					cloudSharingNoDataTvw.setVisibility(View.GONE);

				}
			}

			cloudSharingMoreView.setVisibility(View.GONE);
			cloudSharingLoadLiner.setVisibility(View.GONE);
			break;
		case 1:
			if (pushToTalkAdapter == null) {
				if (messageList_ != null && messageList_.size() > 0) {
					pushToTalkAdapter = new MessageAdapter(getContext(), 1, messageList_);
					pushToTalkLvw.setAdapter(pushToTalkAdapter);
					pushToTalkLvw.setVisibility(View.VISIBLE);
					pushToTalkNoDataTvw.setVisibility(View.GONE);
				} else {
					pushToTalkLvw.setVisibility(View.GONE);
					pushToTalkNoDataTvw.setVisibility(View.VISIBLE);

				}

			} else {
				if (messageList_ != null && messageList_.size() > 0) {
					pushToTalkAdapter.getMessageList().addAll(messageList_);
					pushToTalkAdapter.notifyDataSetChanged();

					pushToTalkNoDataTvw.setVisibility(View.GONE);

				}
			}

			pushToTalkMoreView.setVisibility(View.GONE);
			pushToTalkLoadLiner.setVisibility(View.GONE);
			break;
		case 2:
			if (systemAdapter == null) {
				if (messageList_ != null && messageList_.size() > 0) {
					systemAdapter = new MessageAdapter(getContext(), 2, messageList_);
					systemLvw.setAdapter(systemAdapter);
					systemNoDataTvw.setVisibility(View.GONE);
					systemLvw.setVisibility(View.VISIBLE);
				} else {

					systemLvw.setVisibility(View.GONE);
					systemNoDataTvw.setVisibility(View.VISIBLE);

				}
			} else {
				if (messageList_ != null && messageList_.size() > 0) {
					systemAdapter.getMessageList().addAll(messageList_);
					systemAdapter.notifyDataSetChanged();
					systemLvw.setVisibility(View.VISIBLE);
					systemNoDataTvw.setVisibility(View.GONE);
				}
			}
			systemMoreView.setVisibility(View.GONE);
			systemLoadLiner.setVisibility(View.GONE);
			break;
		}

	}

	private void displayNotCheckedImg() {

	}

	/*
	 * 首次加载数据
	 */
	@SuppressWarnings("unchecked")
	private ArrayList<Object> getData() {

		ArrayList<Object> messageList = new ArrayList<Object>();
		// Reads the same extra initData used, so id matches currentIndex here. The List extra must
		// be present, and its elements must be the message class of that tab.
		int id = getIntent().getIntExtra("currIndex", 0);
		if (id == 0) {
			ArrayList<CldShareMsg> messageList_ = (ArrayList<CldShareMsg>) getIntent().getSerializableExtra("List");
			System.out.println("test" + messageList_.size() + "---");
			messageList.addAll(messageList_);

		} else if (currentIndex == 1) {
			ArrayList<CldAkeyCallMsg> messageList_ = (ArrayList<CldAkeyCallMsg>) getIntent().getSerializableExtra("List");
			messageList.addAll(messageList_);
		} else if (currentIndex == 2) {
			ArrayList<CldSystemMsg> messageList_ = (ArrayList<CldSystemMsg>) getIntent().getSerializableExtra("List");
			System.out.println("test" + getIntent().getSerializableExtra("List").toString());
			messageList.addAll(messageList_);
		}

		return messageList;
	}

	/*
	 * 分页加载数据
	 */

	private ArrayList<Object> addData(int start, int end) {
		ArrayList<Object> messageList = new ArrayList<Object>();
		switch (currentIndex) {
		case 0:
			for (int i = start; i < end; i++) {
				CldShareMsg mCldShearMsg = new CldShareMsg();
				mCldShearMsg.setFlag(1);
				mCldShearMsg.setWherecomfrom("广东" + i);
				CldPosition.Position dPosition = new CldPosition.Position();
				dPosition.setName("深圳" + i);
				dPosition.setX(0);
				dPosition.setY(0);
				mCldShearMsg.setEnd(dPosition);
				messageList.add(mCldShearMsg);
			}
			break;
		case 1:
			for (int i = start; i < end; i++) {
				CldAkeyCallMsg mCldAkeyCallMsg = new CldAkeyCallMsg();
				mCldAkeyCallMsg.setWherecomfrom("广东" + i);
				CldPosition.AKeyCallPositon dPosition = new CldPosition.AKeyCallPositon();
				dPosition.setName("深圳" + i);
				dPosition.setX(0);
				dPosition.setY(0);
				mCldAkeyCallMsg.setEndPoint(dPosition);
				messageList.add(mCldAkeyCallMsg);
			}
			break;
		case 2:
			for (int i = start; i < end; i++) {
				CldSystemMsg mCldSystemMsg = new CldSystemMsg();
				mCldSystemMsg.setWherecomfrom("广东" + i);
				mCldSystemMsg.setTitle("title" + i);
				mCldSystemMsg.setContent("content" + i);
				messageList.add(mCldSystemMsg);
			}
			break;
		}

		return messageList;
	}

	/**
	 * listview的条目点击事件
	 * 
	 */
	private class ListViewOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// A tap toggles the row's position, stored as a string, in the current adapter's
			// selected list: tapping row 2 twice adds "2" and then removes it. The rows are then
			// redrawn to update the check marks, and the buttons are refreshed.
			ArrayList<String> selectedList = new ArrayList<String>();
			switch (currentIndex) {
			case 0:
				selectedList = cloudSharingAdapter.getSelectedList();
				if (selectedList.contains(String.valueOf(position))) {
					selectedList.remove(String.valueOf(position));
				} else {
					selectedList.add(String.valueOf(position));
				}
				cloudSharingAdapter.notifyDataSetChanged();
				break;
			case 1:
				selectedList = pushToTalkAdapter.getSelectedList();
				if (selectedList.contains(String.valueOf(position))) {
					selectedList.remove(String.valueOf(position));
				} else {
					selectedList.add(String.valueOf(position));
				}
				pushToTalkAdapter.notifyDataSetChanged();
				break;
			case 2:
				selectedList = systemAdapter.getSelectedList();
				if (selectedList.contains(String.valueOf(position))) {
					selectedList.remove(String.valueOf(position));
				} else {
					selectedList.add(String.valueOf(position));
				}
				systemAdapter.notifyDataSetChanged();
				break;

			}
			displayDeleteAndEmptyStatus();
			NaviAppUtil.onUmengEvent("CMOK_MSG_LOC");
		}

	}

	/**
	 * listview的滑动事件
	 * 
	 */
	class ListViewOnScrollListener implements AbsListView.OnScrollListener {
		/**
		 * Values from the latest onScroll callback, kept between callbacks and printed when
		 * scrolling stops.
		 */
		int lastiTem = -1;
		int firstiTem = -1;
		int total = -1;
		int visibleItem = -1;

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			this.firstiTem = firstVisibleItem;
			this.visibleItem = visibleItemCount;
			this.total = totalItemCount;

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Paging is checked only once scrolling stops. ListView.getCount includes the footer,
			// so the last visible position equals getCount() - 1 when the footer row is on screen.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

				int lastPosition = view.getLastVisiblePosition();
				int firstposition = view.getFirstVisiblePosition();
				int count = view.getCount();
				System.out.println("firstiTemfirstiTemfirstiTem" + firstiTem);
				System.out.println("visibleItemvisibleItemvisibleItem" + visibleItem);
				System.out.println("firstpositionfirstpositionfirstposition" + firstposition);
				System.out.println("lastPositionlastPositionlastPosition" + lastPosition);
				System.out.println("countcountcount" + count);
				switch (currentIndex) {
				case 0:
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						if (cloudCount >= 0) {
							if (startY - endY > 50) {
								System.out.println("cloudSharingAdapter.getCount()--" + cloudSharingAdapter.getCount());
								// Reads the total again so messages added or deleted since the
								// last check are counted. If the adapter holds 5 rows and the
								// store 12, this requests getDisplayData(4, 9) and shows the
								// footer. Once the adapter holds all of them, the footer is
								// removed for good.
								cloudCount = mCldNewsApi.getMsgCount(1);
								if (cloudSharingAdapter.getCount() < cloudCount) {
									getDisplayData(cloudSharingAdapter.getCount() - 1, cloudSharingAdapter.getCount() - 1 + PAGECOUNT);
									cloudSharingMoreView.setVisibility(View.VISIBLE);
								} else {
									cloudSharingLvw.removeFooterView(cloudSharingMoreView);

								}
							}

						}
					}

					break;
				case 1:
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						if (pushToTalkCount >= 0) {
							if (startY - endY > 50) {
								System.out.println("pushToTalkAdapter.getCount()--" + pushToTalkAdapter.getCount());
								pushToTalkCount = mCldNewsApi.getMsgCount(2);
								if (pushToTalkAdapter.getCount() < pushToTalkCount) {
									getDisplayData(pushToTalkAdapter.getCount() - 1, pushToTalkAdapter.getCount() - 1 + PAGECOUNT);
									pushToTalkMoreView.setVisibility(View.VISIBLE);
								} else {
									pushToTalkLvw.removeFooterView(pushToTalkMoreView);

								}
							}
						}

					}

					break;
				case 2:
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						if (systemCount >= 0) {
							if (startY - endY > 50) {
								System.out.println("systemAdapter.getCount()--" + systemAdapter.getCount());
								systemCount = mCldNewsApi.getMsgCount(3);
								if (systemAdapter.getCount() < systemCount) {
									getDisplayData(systemAdapter.getCount() - 1, systemAdapter.getCount() - 1 + PAGECOUNT);
									systemMoreView.setVisibility(View.VISIBLE);
								} else {
									systemLvw.removeFooterView(systemMoreView);

								}
							}
						}

					}

					break;
				}
			}

		}
	}

	class ListViewOnTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Records where a drag starts and ends for the 50-pixel check in the scroll listener.
			// Returning false lets the ListView still receive the event for scrolling and item
			// clicks.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				startY = event.getY();
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				endY = event.getY();
			}
			return false;
		}
	}

	/**
	 * Row source for one tab. type 0 and 1 render CldShareMsg and CldAkeyCallMsg rows, type 2
	 * renders CldSystemMsg rows. selectedList holds the chosen positions as decimal strings, and
	 * the fragment edits it in place.
	 */
	public class MessageAdapter extends BaseAdapter {

		private ArrayList<Object> messageList = new ArrayList<Object>();
		private ArrayList<String> selectedList = new ArrayList<String>();
		private int type = 0;// 0分享地址，1一键呼叫，2系统消息

		public MessageAdapter(Context ctx, int type, ArrayList<Object> list) {
			// The given list is stored, not copied, so the fragment's edits made through
			// getMessageList show up after notifyDataSetChanged.
			messageList = list;
			this.type = type;
		}

		public ArrayList<Object> getMessageList() {
			return messageList;
		}

		public void setMessageList(ArrayList<Object> messageList) {
			this.messageList = messageList;
		}

		public ArrayList<String> getSelectedList() {
			return selectedList;
		}

		public void setSelectedList(ArrayList<String> selectedList) {
			this.selectedList = selectedList;
		}

		/**
		 * 更新数据
		 * 
		 * @param list
		 *            数据
		 */
		public void updateDisplayListData(ArrayList<Object> list) {
			// Clears the held list and copies the new rows into that same object; passing the
			// adapter's own list would empty it before the copy.
			messageList.clear();
			messageList.addAll(list);
			notifyDataSetChanged();
		}

		/**
		 * 更新selectedList
		 * 
		 * @param list
		 *            数据
		 */
		public void updateSelectList(ArrayList<String> list) {
			selectedList.clear();
			selectedList.addAll(list);
			notifyDataSetChanged();
		}

		/**
		 * 更新数据和selectedList
		 * 
		 * @param list
		 *            ,list2数据
		 */
		public void updateListAll(ArrayList<Object> list, ArrayList<String> list2) {
			messageList.clear();
			messageList.addAll(list);
			selectedList.clear();
			selectedList.addAll(list2);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return messageList.size();
		}

		@Override
		public Object getItem(int position) {
			return messageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the fragment identifies rows only by position.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AdapateView adapateView;
			final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			// Holder pattern: a row is inflated once, its child views are cached in an AdapateView
			// stored as the tag, and recycled rows reuse that holder.
			if (convertView == null) {
				adapateView = new AdapateView();
				convertView = inflater.inflate(R.layout.message_cloudshare, null);
				adapateView.message_check = (CheckBox) convertView.findViewById(R.id.message_check);
				adapateView.message_title_content_tvw = (TextView) convertView.findViewById(R.id.mesage_title_content_tvw);
				adapateView.date_tvw = (TextView) convertView.findViewById(R.id.date_tvw);
				adapateView.message_road_content_tvw = (TextView) convertView.findViewById(R.id.road_content_tvw);
				adapateView.whole_journey_content_tvw = (TextView) convertView.findViewById(R.id.whole_journey_content_tvw);
				adapateView.from_tvw = (TextView) convertView.findViewById(R.id.from_tvw);
				convertView.setTag(adapateView);
			} else {
				adapateView = (AdapateView) convertView.getTag();
			}
			// Type 0 falls through into case 1, whose block then branches on type to handle share
			// and call messages with shared variables.
			switch (type) {
			case 0:

			case 1:
				String saveTime = "";
				CldShareMsg mCldShearMsg;
				CldAkeyCallMsg mCldAkeyCallMsg;
				int flag = 1;

				String fromStr = "";
				String kCodeStr = "";
				int remark = 1;
				if (type == 0) {
					mCldShearMsg = (CldShareMsg) messageList.get(position);
					flag = mCldShearMsg.getFlag();
					CldPosition.Position dPosition = mCldShearMsg.getEnd();
					if (!TextUtils.isEmpty(saveTime)) {
						saveTime = dateFormat.format(new Date((Long.valueOf(saveTime))));
					}
					String routeName = mCldShearMsg.getRouteName();
					HPDefine.HPWPoint mPonit = new HPDefine.HPWPoint();
					mPonit.setX(dPosition.getX());
					mPonit.setY(dPosition.getY());
					kCodeStr = NaviAppCtx.getHPSysEnv().getCommonAPI().worldToKCode(mPonit);
					List<CldPosition.Position> passs = mCldShearMsg.getRoutePoint();
					fromStr = mCldShearMsg.getWherecomfrom();
					remark = mCldShearMsg.getReadMark();
					int length = mCldShearMsg.getLengthOfDescription();
					// Flag 1 shows the destination name and a K code split into three groups of
					// three, which needs at least nine characters: "ABCDEFGHI" becomes "k码：ABC DEF
					// GHI".
					if (flag == 1) {
						adapateView.message_title_content_tvw.setText(dPosition.getName());
						if (!TextUtils.isEmpty(kCodeStr)) {
							kCodeStr = "k码：" + kCodeStr.substring(0, 3) + " " + kCodeStr.substring(3, 6) + " " + kCodeStr.substring(6, 9);
							adapateView.message_road_content_tvw.setText(kCodeStr);
						}
					} else {
						// Any other flag shows the route name, the non-empty pass-point names
						// joined by spaces and trimmed, and the total length.
						adapateView.message_title_content_tvw.setText(routeName);
						String passStr = "";
						if (passs != null && passs.size() > 0) {
							for (int i = 0; i < passs.size(); i++) {
								if (!TextUtils.isEmpty(passs.get(i).getName())) {
									passStr = passStr + passs.get(i).getName() + " ";
								}
							}
							if (!TextUtils.isEmpty(passStr)) {
								passStr = passStr.trim();
								adapateView.message_road_content_tvw.setText("途径：" + passStr);
							}
						}
						adapateView.whole_journey_content_tvw.setText("全程：" + length);
					}
				} else {
					mCldAkeyCallMsg = (CldAkeyCallMsg) messageList.get(position);
					CldPosition.AKeyCallPositon dPosition = mCldAkeyCallMsg.getEndPoint();
					fromStr = mCldAkeyCallMsg.getWherecomfrom();
					remark = mCldAkeyCallMsg.getReadMark();
					adapateView.message_title_content_tvw.setText(dPosition.getName());
					if (!TextUtils.isEmpty(kCodeStr)) {
						kCodeStr = "k码：" + kCodeStr.substring(0, 3) + " " + kCodeStr.substring(3, 6) + " " + kCodeStr.substring(6, 9);
						adapateView.message_road_content_tvw.setText(kCodeStr);
					}

				}
				adapateView.date_tvw.setText(saveTime);
				adapateView.from_tvw.setText(fromStr);
				// Read mark 0 greys the title and content; otherwise title, content, source and
				// date each get their own colour resource.
				if (remark == 0) {
					adapateView.message_road_content_tvw.setTextColor(getResources().getColor(R.color.c_878787));
					if (adapateView.whole_journey_content_tvw != null) {
						adapateView.whole_journey_content_tvw.setTextColor(getResources().getColor(R.color.c_878787));
					}
					adapateView.message_title_content_tvw.setTextColor(getResources().getColor(R.color.c_878787));

				} else {
					adapateView.message_road_content_tvw.setTextColor(getResources().getColor(R.color.c_777777));
					if (adapateView.whole_journey_content_tvw != null) {
						adapateView.whole_journey_content_tvw.setTextColor(getResources().getColor(R.color.c_777777));
					}

					adapateView.message_title_content_tvw.setTextColor(getResources().getColor(R.color.c_333333));
					adapateView.from_tvw.setTextColor(getResources().getColor(R.color.c_949494));
					adapateView.date_tvw.setTextColor(getResources().getColor(R.color.c_949494));
				}
				break;
			case 2:
				// System rows put the prefixed title and content in the title and content views;
				// empty parts stay empty and are hidden below.
				CldSystemMsg mCldSystemMsg = (CldSystemMsg) messageList.get(position);
				String content = mCldSystemMsg.getContent();
				String title = mCldSystemMsg.getTitle();
				mCldSystemMsg.getWherecomfrom();
				if (!TextUtils.isEmpty(title)) {
					title = "标题：" + title;
				}
				if (!TextUtils.isEmpty(content)) {
					content = "内容：" + content;
				}
				adapateView.message_title_content_tvw.setText(title);
				adapateView.message_road_content_tvw.setText(content);
				int readMark = mCldSystemMsg.getReadMark();
				if (readMark == 0) {
					adapateView.message_road_content_tvw.setTextColor(Color.parseColor("#878787"));
					adapateView.message_title_content_tvw.setTextColor(Color.parseColor("#878787"));
				} else {
					adapateView.message_road_content_tvw.setTextColor(getResources().getColor(R.color.c_777777));
					adapateView.message_title_content_tvw.setTextColor(getResources().getColor(R.color.c_333333));
					adapateView.date_tvw.setTextColor(getResources().getColor(R.color.c_949494));
				}
				break;
			}

			// The check state and its drawable come only from selectedList, so recycled rows
			// always show the correct state for their position.
			if (selectedList.contains(String.valueOf(position))) {
				adapateView.message_check.setChecked(true);
				adapateView.message_check.setButtonDrawable(getResources().getDrawable(R.drawable.ck_44000));
			} else {
				adapateView.message_check.setChecked(false);
				adapateView.message_check.setButtonDrawable(getResources().getDrawable(R.drawable.ck_44010));
			}
			// Each text view with empty text is hidden, so only the lines holding content take up
			// space.
			if (TextUtils.isEmpty(adapateView.message_title_content_tvw.getText().toString())) {
				adapateView.message_title_content_tvw.setVisibility(View.GONE);
			} else {
				adapateView.message_title_content_tvw.setVisibility(View.VISIBLE);
			}
			if (TextUtils.isEmpty(adapateView.message_road_content_tvw.getText().toString())) {
				adapateView.message_road_content_tvw.setVisibility(View.GONE);
			} else {
				adapateView.message_road_content_tvw.setVisibility(View.VISIBLE);
			}
			if (TextUtils.isEmpty(adapateView.from_tvw.getText().toString())) {
				adapateView.from_tvw.setVisibility(View.GONE);
			} else {
				adapateView.from_tvw.setVisibility(View.VISIBLE);
			}
			if (TextUtils.isEmpty(adapateView.whole_journey_content_tvw.getText().toString())) {
				adapateView.whole_journey_content_tvw.setVisibility(View.GONE);
			} else {
				adapateView.whole_journey_content_tvw.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		class AdapateView {
			TextView message_title_content_tvw = null;
			TextView date_tvw = null;
			TextView message_road_content_tvw = null;
			TextView whole_journey_content_tvw = null;
			TextView from_tvw = null;
			CheckBox message_check = null;
		}

	}

	/**
	 * 页面变化时，导航线的滑动跟随更改事件
	 * 
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float arg1, int offset) {

			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screenW = dm.widthPixels;

			int len = screenW / 3;
			// offset is the pager's pixel offset, and the cursor moves a third of it: with a 1080
			// px screen, position 0 and offset 540, leftMargin becomes 180.
			int Bmpoffset = offset / 3;
			LinearLayout.LayoutParams Lparams = (LinearLayout.LayoutParams) cursorImg.getLayoutParams();
			int startPos = position * len + Bmpoffset;
			Lparams.leftMargin = startPos;
			// 设置偏移后的背景图片
			cursorImg.setLayoutParams(Lparams);

		}

		@Override
		public void onPageSelected(int position) {
			// currentIndex must change before turnPage, which decides what to load from it.
			currentIndex = position;
			SetTitleColor();
			turnPage();

		}

	}

	/**
	 * 点击醒目文字时候更改图片的位置监听器
	 * 
	 */
	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		// 构造函数
		public MyOnClickListener(int i) {
			index = i;
		}

		public void onClick(View v) {

			// setCurrentItem fires onPageSelected only when the page actually changes; setting
			// currentIndex and calling turnPage here also covers a tap on the tab already shown.
			viewPager.setCurrentItem(index);
			currentIndex = index;
			turnPage();
		}
	}

	/**
	 * 设置适配器
	 */
	public class MyViewPagerAdapter extends PagerAdapter {
		// 界面列表
		private List<View> mListViews;

		public MyViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		// 删除页卡
		public void destroyItem(ViewGroup container, int position, Object object) {
			// 删除页卡
			container.removeView(mListViews.get(position));
		}

		@Override
		// 这个方法用来实例化页卡
		public Object instantiateItem(ViewGroup container, int position) {
			// The page view itself is the key object, which is why isViewFromObject compares by
			// identity.
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		// 返回页卡的数量
		public int getCount() {
			return mListViews.size();
		}

		@Override
		// 判断是否由对象生成界面
		public boolean isViewFromObject(View arg0, Object arg1) {
			return (arg0 == arg1);
		}

	}
}
