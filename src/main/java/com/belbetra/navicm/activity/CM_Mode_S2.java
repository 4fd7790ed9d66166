/*
 * Drives a keyword search entry screen. It shows the stored search history, filters it live as the
 * user types, and hands a chosen or typed keyword to mode S3 through the shared
 * hmiGvp.inputString. Initialisation builds the widgets, reads the history table into historys,
 * copies it into the static displayHistorys, and may start a search from an intent extra. Text
 * changes filter historys into displayHistorys and post message 10005, so changeUI redraws the
 * list whose adapter reads displayHistorys by index. eventId and isReturn record how the screen
 * was left, so re-entry and the adapter can restore the text and the highlighting.
 */
package com.belbetra.navicm.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.emode.EngineeringModeActivity;
import com.belbetra.cm.misc.CldLocator;
import com.belbetra.cm.util.CldSysSetting;
import com.belbetra.navicm.appframe.HMICoreRecall;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.HMISearchUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.databases.CMDataBaseQuery;
import com.belbetra.navicm.util.CldCustomDialogUtil;
import com.belbetra.navicm.util.CustomToast;
import com.belbetra.utils.GBK2Alpha;

import hmi.packages.HPDefine;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPSysEnv;

import java.util.ArrayList;

public class CM_Mode_S2 extends BaseHFModeFragment implements HMIModeUtils.OnAlertSelectId {
	/**
	 * Message code posted when the typed text passes 10 characters; the message listener answers
	 * it with a length toast.
	 */
	private final int MSG_STRING_IS_OVER = 284178;
	private static final int WIDGET_ID_RETURN = 1; // 返回
	private static final int WIDGET_ID_SEARCH = 2; // 搜索
	private static final int WIDGET_ID_SWITCH_CITY = 3; // 区域
	private static final int WIDGET_ID_NO_HISTORY = 4; // 暂无搜索历史
	private static final int WIDGET_ID_BTN_DELETE = 5; // 删除

	private static final int WIDGET_ID_EDT_KEYWORDS = 1001; // 关键字编辑控件

	private static final int WIDGET_ID_LV_HISTORY = 1000; // 搜索历史条目

	private static final int WIDGET_ID_LAY_NAVIGATIONHISTORY = 6; // 历史图层

	private static final int searchCount = 10;
	/**
	 * Static, so it is shared by every instance of this class. It holds the histories currently
	 * listed, which the adapter and the group-click listener read by position; the empty-text path
	 * can make it the same list object as historys.
	 */
	private static ArrayList<CMDataBaseQuery.HMISearchHistory> displayHistorys = new ArrayList<CMDataBaseQuery.HMISearchHistory>();
	
	HFExpandableListWidget lvHistorys = null;

	HFBaseWidget.HFOnWidgetClickInterface listener;

	/**
	 * Read by onReEnter to decide how to restore the edit text, and by the adapter to decide
	 * whether a row is highlighted.
	 */
	private int eventId = 1;// 1: init 2:click historys 3: click search

	private HPSysEnv sysEnv = null;
	private HMIModeUtils.HMIGlobalVars hmiGvp = null;

	/**
	 * Every row of the history table that has a non-empty name, refilled by searchHistorys; it is
	 * the unfiltered source that searchContent filters.
	 */
	private ArrayList<CMDataBaseQuery.HMISearchHistory> historys = null;
	
	private HFEditWidget edtSearchKeyWords;

	/**
	 * Together with currentCityDistrictId, changed only by getCurrentRegion, and only when its
	 * lookup yields a positive parent id with a non-empty name.
	 */
	private String currentCity = "";// 当前城市
	private int currentCityDistrictId = 0;// 当前城市的ID

	/**
	 * Set on re-entry and cleared by a history click; with eventId 2 it holds back highlighting
	 * until the screen is shown again.
	 */
	boolean isReturn = false;

	@Override
	protected String getModeName() {
		return "S2.lay";
	}

	@Override
	protected boolean onInit() {
		// The window starts with soft input hidden; initControls then shows the keyboard for the
		// edit field explicitly.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		resources = getResources();
		initControls();
		// Must run after initControls, because it writes into edtSearchKeyWords, which
		// initControls looks up.
		intentPoiSearch();
		return true;
	}

	@SuppressWarnings("static-access")
	protected void initControls() {
		historys = new ArrayList<CMDataBaseQuery.HMISearchHistory>();
		sysEnv = NaviAppCtx.getHPSysEnv();

		hmiGvp = (HMIModeUtils.HMIGlobalVars) sysEnv.getHmiGvp();
		// Clears the keyword shared with other modes, so the adapter starts without highlighting.
		hmiGvp.inputString = "";

		listener = new CMOnCtrlClickListener();

		HMIModeUtils.initControl(WIDGET_ID_RETURN, this, "btnReturn", listener);
		HMIModeUtils.initControl(WIDGET_ID_SEARCH, this, "btnSearch", listener);
		HMIModeUtils.initControl(WIDGET_ID_BTN_DELETE, this, "btnDelete", listener);
		HMIModeUtils.initControl(WIDGET_ID_SWITCH_CITY, this, "btnBGSwitchCitch", listener);
		HMIModeUtils.initControl(WIDGET_ID_NO_HISTORY, this, "lblNoneRecords", null);
		// Text changes on this edit drive the live history filter in CMOnTextChangedListener.
		HMIModeUtils.initEdit(WIDGET_ID_EDT_KEYWORDS, this, "edtSearchKeyWords",
				new CMOnTextChangedListener());
		edtSearchKeyWords = (HFEditWidget) HMIModeUtils.findWidgetByName(this,"edtSearchKeyWords");
		if (edtSearchKeyWords != null) {
			((EditText)edtSearchKeyWords.getObject()).setHintTextColor(getResources().getColor(
					R.color.c_d8d8d8));
			lvHistorys = HMIModeUtils.initListView(WIDGET_ID_LV_HISTORY, this, "lstHistoryBox",
					new CMSearchResultAdapter(), new CMListGroupClickListener());
			HMIModeUtils.initLayer(WIDGET_ID_LAY_NAVIGATIONHISTORY, this,
					"layNavigationHistory",false);
			edtSearchKeyWords.getObject().setEnabled(true);
			edtSearchKeyWords.getObject().setFocusable(true);
			edtSearchKeyWords.getObject().requestFocus();
			((EditText)edtSearchKeyWords.getObject()).setBackgroundDrawable(null);
			edtSearchKeyWords.setCursorResource(R.drawable.input_cursor);
			// Showing the keyboard and then toggling it, both with SHOW_FORCED, makes it appear on
			// entry even though the window starts with soft input hidden.
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(edtSearchKeyWords.getObject(),
					InputMethodManager.SHOW_IMPLICIT | InputMethodManager.SHOW_FORCED);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
					InputMethodManager.HIDE_IMPLICIT_ONLY);
		}
		Intent intent = getIntent();
		if (intent != null) {
			// An optional bundle from the caller. The two known category values replace the
			// lblSearch text with the matching label; any other category leaves the label
			// unchanged.
			Bundle bundler = intent.getBundleExtra("categorybundler");
			if (bundler != null) {
				String str = "";
				HFLabelWidget lblSearch = (HFLabelWidget) HMIModeUtils.findWidgetByName(
						this, "lblSearch");
				String category = bundler.getString("category");
				if (category.equals("回家")) {
					str = "我的家";
				} else if (category.equals("去公司")) {
					str = "我的工作单位";
				}
				if ((lblSearch != null) && (str != null) && (str.length() > 0)) {
					lblSearch.setText(str);
				}
			}
		}
		// Brings the city button up to date from CM_Mode_S1's district fields before the history
		// is loaded.
		setDistrictName(sysEnv);
		setOnMessageListener(new CMOnMessageListener());
		// count is the number of table rows, including rows later skipped for an empty name, so it
		// can exceed historys.size().
		int count = searchHistorys("");

		// A copy rather than the same list, so later changes to displayHistorys do not reach
		// historys.
		displayHistorys.clear();
		displayHistorys.addAll(historys);
		changeUI();

		HFLabelWidget noHistory = (HFLabelWidget) HMIModeUtils.findWidgetById(this,
				WIDGET_ID_NO_HISTORY);
		if (count > 0) {
			if (noHistory != null) {
				noHistory.setVisible(false);
			}
		} else {
			if (noHistory != null) {
				noHistory.setText("暂无没有搜索历史");
				noHistory.setVisible(false);
			}
		}
		deleteBtnDisplay();
	}
	
	/**
	 * The delete button is shown only when the edit holds something besides whitespace; for
	 * example "  " hides it and " a" shows it.
	 */
	private void deleteBtnDisplay(){
		HFButtonWidget btnDelete =(HFButtonWidget)HMIModeUtils.findWidgetById(this, WIDGET_ID_BTN_DELETE);
		if (edtSearchKeyWords != null) {
			if (edtSearchKeyWords.getText().toString().trim().length() > 0) {
				btnDelete.setVisible(true);
			}else{
				btnDelete.setVisible(false);
			}
		}
	}

	/**
	 * Hides the keyboard when the input method is active, opens EngineeringModeActivity, then
	 * returns the mode stack to A1.
	 */
	public void toProjectMode() {
	    android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager)getContext().getSystemService(
    			Context.INPUT_METHOD_SERVICE);
			boolean isOpen = imm.isActive();
			if (isOpen){
				imm.hideSoftInputFromWindow(
						edtSearchKeyWords.getObject().getWindowToken(), 0);
			}
	    startActivity(new Intent(getContext(), EngineeringModeActivity.class));
	    HFModesManager.returnToMode("A1");
	}

	// 获取当前区域
	private void getCurrentRegion() {
		// The district is looked up only with a valid location. The request and the callback both
		// carry tag 501, and the callback ignores any result whose tag differs or whose district
		// id is not positive.
		if (CldLocator.isLocationValid()) {
			HMISearchUtils
					.getDistrictIDByCoord(NaviAppUtil.getLocationPosition(), null,
							501, new HMICoreRecall.CLDGetCity() {
								@Override
								public void playCityRoadevent(int lDistrictID,
										String tag) {
									if ((lDistrictID > 0)
											&& (tag.equals(String.valueOf(501)))) {
										// The found district is mapped to its parent; the current
										// city fields change only when the parent id is positive
										// and its name is non-empty, otherwise the previous values
										// stay.
										long parentId = HMISearchUtils
												.getParentDistrictID(NaviAppCtx
														.getHPSysEnv(),
														lDistrictID);
										String districNname = HMIModeUtils.getDistrictName(
												NaviAppCtx.getHPSysEnv(),
												(int) parentId);
										if (parentId > 0L
												&& !TextUtils
														.isEmpty(districNname)) {
											CM_Mode_S2.this.currentCityDistrictId = (int) parentId;
											CM_Mode_S2.this.currentCity = districNname;
										}
									}
								}
							}, false);
		}
	}

	/**
	 * Picks the district shown on the city button in three cases. A district already held by
	 * CM_Mode_S1 only has its short name refreshed. Otherwise the current district from
	 * CldSysSetting is taken if its id is positive and its name non-empty, and failing that a
	 * fixed default district is used. In both latter cases the id is also passed to
	 * HMIModeUtils.setCurrentDistrictId.
	 */
	protected void setDistrictName(HPSysEnv sysEnv) {
		HFButtonWidget pButton = (HFButtonWidget) HMIModeUtils.findWidgetById(this,
				WIDGET_ID_SWITCH_CITY);
		if (null != pButton) {
			HPPOISearchAPI.HPPSDistrictInfo out_pDistrictInfo = new HPPOISearchAPI.HPPSDistrictInfo();
			HPPOISearchAPI pPoiSearch = NaviAppCtx.getHPSysEnv().getPOISearchAPI();
			if (CM_Mode_S1.districtId != -1
					&& CM_Mode_S1.districtName != "") {
				// Only a result of 0 copies the short name; any other result leaves
				// districtShortName with its previous value.
				if (pPoiSearch.getDistrictInfo(CM_Mode_S1.districtId,
						out_pDistrictInfo, null) == 0) {
					CM_Mode_S1.districtShortName = out_pDistrictInfo.getShortName();
				}
			} else {
				if (CldSysSetting.getCurrentDistrictId() > 0
						&& !TextUtils.isEmpty(CldSysSetting
								.getCurrentDistrictName())) {
					CM_Mode_S1.districtId = CldSysSetting
							.getCurrentDistrictId();
					CM_Mode_S1.districtName = CldSysSetting
							.getCurrentDistrictName();
					if (pPoiSearch.getDistrictInfo(CM_Mode_S1.districtId,
							out_pDistrictInfo, null) == 0) {
						CM_Mode_S1.districtShortName = out_pDistrictInfo.getShortName();
					}
				} else {
					CM_Mode_S1.districtId = 440300;
					CM_Mode_S1.districtName = "深圳市";
					if (pPoiSearch.getDistrictInfo(CM_Mode_S1.districtId,
							out_pDistrictInfo, null) == 0) {
						CM_Mode_S1.districtShortName = out_pDistrictInfo.getShortName();
					}
				}
				HMIModeUtils.setCurrentDistrictId(sysEnv,
						CM_Mode_S1.districtId);
			}
			String districParentNname = "";
			// The short name is preferred over the full name. After alterCityName, a result longer
			// than three characters is replaced by HMIModeUtils.getAbbreviation, so a
			// four-character name is abbreviated while a three-character one is shown as it is.
			if (!TextUtils.isEmpty(CM_Mode_S1.districtShortName)) {
				districParentNname = HMIModeUtils.alterCityName(CM_Mode_S1.districtShortName);
			}else{
				districParentNname = HMIModeUtils.alterCityName(CM_Mode_S1.districtName);
			}
			if (districParentNname.length() > 3) {
				districParentNname = HMIModeUtils.getAbbreviation(districParentNname);
			}
			pButton.setText(districParentNname);
		}
	}

	/**
	 * Returns null for an out-of-range position; with 3 entries, for example, position 3 (the
	 * trailing clear row) yields null.
	 */
	protected CMDataBaseQuery.HMISearchHistory getSearchHistory(int position) {
		CMDataBaseQuery.HMISearchHistory hist = null;
		if ((displayHistorys != null) && (0 <= position)
				&& (position < displayHistorys.size())) {
			hist = displayHistorys.get(position);
		}
		return hist;
	}

	protected int getCityHistoryCount() {
		return ((displayHistorys != null) ? displayHistorys.size() : 0);
	}

	/**
	 * The list and the history layer are shown only when the adapter reports at least one group;
	 * the clear row is added only when histories exist, so an empty history hides both.
	 */
	protected void changeUI() {
		
		if (lvHistorys != null) {
			boolean visible = false;
			HFExpandableListWidget.HFExpandableAdapterWidget adapter = lvHistorys.getAdapter();

			if (adapter != null) {
				visible = (adapter.getGroupCount() > 0);
			}
			lvHistorys.setVisible(visible);
			lvHistorys.notifyDataChanged();
			HMIModeUtils.setLayerVisible(this, WIDGET_ID_LAY_NAVIGATIONHISTORY, visible);
		}
		
	}

	// 搜索历史
	protected int searchHistorys(String keyWords) {
		// Reads every row of SeachHistoryTable into historys, skipping rows whose name is null or
		// empty.
		int count = 0;

		historys.clear();
		CMDataBaseQuery dataBase = CMDataBaseQuery.getInstance();
		if (dataBase != null) {
			Cursor cursor = dataBase.query("SeachHistoryTable");
			if (cursor != null) {
				try {
					count = cursor.getCount();// 总共有多少行
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						CMDataBaseQuery.HMISearchHistory hist = new CMDataBaseQuery.HMISearchHistory();
						String name = cursor.getString(cursor
								.getColumnIndex("name"));
						String firstName = cursor.getString(cursor
								.getColumnIndex("firstname"));
						hist.name = name;
						hist.firstNname = firstName;
						if (name != null && !name.equals("") && name.length() > 0) {
							historys.add(hist);
						}
						cursor.moveToNext();
					}
				} catch (Exception e) {
				}
				cursor.close();
			}
			dataBase.close();
		}

		// Without a context nothing is refreshed and 0 is returned, whatever the table held.
		Context ctx = getContext();
		
		if (ctx != null) {
			lvHistorys.notifyDataChanged();
			HMIModeUtils.setLayerVisible(this, WIDGET_ID_LAY_NAVIGATIONHISTORY, (historys.size() > 0));
			return count;
		}
		return 0;
	}

	/**
	 * Returns the raw, untrimmed edit text, or "" when the widget or its text is missing.
	 */
	protected String getInputString() {
		String inputString = "";
		HFEditWidget edtKeyWords = (HFEditWidget) HMIModeUtils.findWidgetById(
				this, WIDGET_ID_EDT_KEYWORDS);

		if (null != edtKeyWords) {
			CharSequence text = edtKeyWords.getText();
			if (null != text) {
				inputString = text.toString(); // 获得没有编辑的原始输入字符串
			} else {
				inputString = "";
			}
		}

		return inputString;
	}

	/**
	 * Builds a fresh displayHistorys from historys. Text that HMIModeUtils.isChinese accepts is
	 * searched for as a substring of each name. Other text is passed through GBK2Alpha.gbk2kp,
	 * upper-cased, and searched for in each firstNname. Message 10005 then makes changeUI redraw
	 * the list.
	 */
	private synchronized void searchContent(String contentstr) {
		displayHistorys = null;
		displayHistorys = new ArrayList<CMDataBaseQuery.HMISearchHistory>();
		String cnStr = contentstr;
		boolean isChinese = true;
		if (!HMIModeUtils.isChinese(cnStr)) {
			cnStr = GBK2Alpha.gbk2kp(cnStr).toUpperCase();
			isChinese = false;
		}
		if ((historys != null) && (historys.size() > 0)) {
			for (int i = 0; i < historys.size(); i++) {
				String historystr;
				if (isChinese) {
					historystr = historys.get(i).name.toString();
				}else{
					historystr = historys.get(i).firstNname.toString();
				}
				if ((historystr.length() > 0)
						&& (historystr.indexOf(cnStr) != -1)) {
					displayHistorys.add(historys.get(i));
				}
			}
		}
		if (displayHistorys != null) {
			sendEmptyMessage(10005);
		}
	}

	/**
	 * Wraps one call of searchContent for a given string; because searchContent is synchronized,
	 * concurrent runs build their lists one at a time.
	 */
	protected class SearchRunnable implements Runnable {
		private String contentstr = "";

		public SearchRunnable(String contentstr) {
			this.contentstr = contentstr;
		}

		@Override
		public void run() {
			searchContent(contentstr);
		}
	}

	/**
	 * On return from another mode, after a history click (eventId 2) or a search (eventId 3) the
	 * history is reloaded from the table. After a history click the edit gets hmiGvp.inputString;
	 * after a search it gets its own text again. The city button is refreshed in every case, so it
	 * reflects CM_Mode_S1's current district.
	 */
	@Override
	protected boolean onReEnter() {
		isReturn = true;
		if (eventId == 2) {
			searchHistorys("");
			if (lvHistorys != null) {
				edtSearchKeyWords.setText(hmiGvp.inputString);
			}
		} else if (eventId == 3) {
			searchHistorys("");
			edtSearchKeyWords
					.setText(edtSearchKeyWords.getText().toString());
		}
		setDistrictName(sysEnv);
		return super.onReEnter();
	}

	
	
	@Override
	protected boolean onClose() {
		((EditText)edtSearchKeyWords.getObject()).clearFocus();
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
		imm.hideSoftInputFromWindow(((EditText)edtSearchKeyWords.getObject()).getWindowToken(), 0); 
		return super.onClose();
	}
	
	private class CMOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget sender) {
			switch (sender.getId()) {
			case WIDGET_ID_RETURN:
				// When ACTION_CURRENT_FROMMODE is 6 the return button goes straight to A1;
				// otherwise it hides the keyboard and returns to the previous mode.
				if(HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE == 6){
					HFModesManager.returnToMode("A1");
				}else{
					((EditText)edtSearchKeyWords.getObject()).clearFocus();
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
					imm.hideSoftInputFromWindow(((EditText)edtSearchKeyWords.getObject()).getWindowToken(), 0); 
					HFModesManager.returnMode();
				}
				break;
			case WIDGET_ID_SEARCH:
				searchOperation();
				break;
			case WIDGET_ID_SWITCH_CITY:
				// The keyboard is hidden before mode S7 opens; S7 receives this screen's name as
				// fromMode.
				if (edtSearchKeyWords != null) {
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
					imm.hideSoftInputFromWindow(((EditText)edtSearchKeyWords.getObject()).getWindowToken(), 0); 
				}
				Intent intent = new Intent(getActivity(), CM_Mode_S7.class);
				intent.putExtra("fromMode", "S2");
				HFModesManager.createMode(intent, 0);
				break;
			case WIDGET_ID_BTN_DELETE:
				// Clears the keyword, hides the delete button again, and forces the keyboard back
				// up with focus on the edit. The case then falls through to default, which only
				// breaks.
				if (edtSearchKeyWords != null) {
					edtSearchKeyWords.setText("");
					deleteBtnDisplay();
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
					imm.showSoftInput(edtSearchKeyWords.getObject(),
							InputMethodManager.SHOW_IMPLICIT | InputMethodManager.SHOW_FORCED);
					imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
							InputMethodManager.HIDE_IMPLICIT_ONLY);
					((EditText)edtSearchKeyWords.getObject()).requestFocus();
				}
			default:
				break;
			}
		}
	}

	protected class CMOnTextChangedListener implements
			HFEditWidget.HFOnTextChangedInterface {
		@Override
		public void onTextChanged(HFEditWidget sender, Editable s) {
			Context ctx = getContext();
			if ((ctx != null) || (HFModesManager.getCurrentMode().getName().equals("S2"))) {
				Log.i("S2", "onTextChanged");
				deleteBtnDisplay();
				String contentstr_ = sender.getText().toString();
				// The upper-cased copy is used for matching and is stored in inputString, while
				// the 10-character cut keeps the original casing.
				String contentstr = contentstr_.toUpperCase();
				if (contentstr != null && !contentstr.equals("")
						&& contentstr.length() > 0) {
					// Whitespace-only input empties the edit and sets inputString to a single
					// space.
					if (contentstr.trim().length() <= 0) {
						hmiGvp.inputString = " ";
						sender.setText("");
					} else if (contentstr.length() > 10) {
						sendEmptyMessage(MSG_STRING_IS_OVER);
						hmiGvp.inputString = contentstr_.subSequence(0, 10)
								.toString();
						sender.setText(contentstr_.subSequence(0, 10));
						sender.setCursorPosition(10);
					} else {
						hmiGvp.inputString = contentstr;
						// The engineering code opens the engineering screen instead of filtering.
						if (contentstr.equals("*147#")) {
							toProjectMode();
						} else {
							searchContent(contentstr);
						}
					}
				} else if ((contentstr == null || contentstr.equals("")) && historys != null
						&& historys.size() > 0) {
					// Empty text with a loaded history lists the whole history again;
					// displayHistorys then refers to the historys list itself, not a copy.
					displayHistorys = null;
					displayHistorys = historys;
					hmiGvp.inputString = "";
					sendEmptyMessage(10005);
				}
			}
		}
	}

	protected class CMOnMessageListener implements HFModeActivity.HFOnMessageInterface {
		@Override
		public void OnHandleMessage(Context context, Message msg) {
			// Message 10005 redraws the list, and MSG_STRING_IS_OVER shows the length toast below
			// the edit field.
			switch (msg.what) {
			case 10005:
				changeUI();
				break;
			case MSG_STRING_IS_OVER:
				showToast(R.string.search_input_length);
				break;
			}
		}
	}

	private class CMSearchResultAdapter implements
			HFExpandableListWidget.HFExpandableAdapterWidget {
		@Override
		public int getGroupCount() {
			// One extra group follows the histories as a clear-history row. For example, 3
			// histories give 4 groups, positions 0 to 2 for entries and 3 for the clear row, while
			// no histories give 0 groups and no clear row.
			return ((getCityHistoryCount() > 0) ? (getCityHistoryCount() + 1)
					: 0);
		}

		@Override
		public View getGroupData(int groupIndex, View listItem) {

			HFLayerWidget layer = (HFLayerWidget) listItem;

			HFLabelWidget label = (HFLabelWidget) HMIModeUtils.findWidgetByName(
					layer, "lblcgm");
			HFLabelWidget lblNoneHistory = (HFLabelWidget) HMIModeUtils.findWidgetByName(
					layer,
					"lblNoneHistory");
			HFImageWidget clearIcon = (HFImageWidget) HMIModeUtils.findWidgetByName(
					layer, "imgHistoryNavigation");
			HFImageWidget hisIcon = (HFImageWidget) HMIModeUtils.findWidgetByName(
					layer, "imgHistoricalRecord");
			HFImageWidget imglinebdtc = (HFImageWidget) HMIModeUtils.findWidgetByName(
					layer, "imglinebdtc");

			// The group at position getCityHistoryCount() is the clear row: the history label and
			// icon are hidden, and the clear-history tip and its icon are shown.
			if (getCityHistoryCount() == groupIndex) {
				if (label != null && hisIcon != null && imglinebdtc != null) {
					label.setVisible(false);
					hisIcon.setVisible(false);
				}
				if (lblNoneHistory != null && clearIcon != null) {
					lblNoneHistory.setVisible(true);
					clearIcon.setVisible(true);
					lblNoneHistory
							.setText(resources
									.getString(R.string.mode_s2_no_clear_search_history_tips));
				}
			} else {
				CMDataBaseQuery.HMISearchHistory hist = getSearchHistory(groupIndex);
				String keyWords_ = hmiGvp.inputString;
				if (hist != null && label != null && hisIcon != null
						&& imglinebdtc != null) {
					// With a keyword in hmiGvp.inputString, the name is drawn by
					// HMIModeUtils.formateName in the highlight colour. The exception is when the
					// last exit was a history click (eventId 2) and the screen has not been
					// re-entered; the label text is then left unchanged. With no keyword the plain
					// name is shown.
					if (keyWords_ != null && keyWords_.length() > 0) {
						if (eventId != 2 || isReturn) {
							Spannable spanned = HMIModeUtils.formateName(getResources()
									.getColor(R.color.high_on_color),
									keyWords_, hist.name.toString());
							((TextView) label.getObject()).setText(spanned);
						}
					} else {
						label.setText(hist.name.toString());
					}
					label.setVisible(true);
					hisIcon.setVisible(true);
					imglinebdtc.setVisible(true);
				}
				if (lblNoneHistory != null && clearIcon != null) {
					lblNoneHistory.setVisible(false);
					clearIcon.setVisible(false);
				}
			}
			return listItem;
		}

		@Override
		public int getChildCount(int groupIndex) {
			return 0;
		}

		@Override
		public View getChildData(int groupIndex, int childIndex, View listItem) {
			return null;
		}
	}

	/**
	 * Set in onInit; the adapter reads the clear-history tip through it.
	 */
	private Resources resources = null;

	protected class CMListGroupClickListener implements
			HFExpandableListWidget.HFOnListGroupClickInterface {
		@Override
		public void OnClick(HFBaseWidget parent, HFLayerWidget sender,
				int groupPosition) {

			HFLayerWidget layer = sender;
			
			// The keyword comes from the row's label text rather than from displayHistorys.
			HFLabelWidget label = (HFLabelWidget) HMIModeUtils.findWidgetByName(layer,
					"lblcgm");

			if (label != null) {
				// Any row other than the trailing clear row starts a search.
				if (groupPosition != displayHistorys.size()) {
					String keyWords = label.getText().toString();
					if (keyWords.equals("*147#")) {
						toProjectMode();
					} else {
						// A search goes ahead only when isSearchStop is false. It then records
						// eventId 2 and clears isReturn for the adapter, stores the keyword in
						// hmiGvp.inputString for S3, and opens S3.
						if (!isSearchStop()) {
							if (isSearch) {
								isSearch = false;
							}
							isReturn = false;
							eventId = 2;
							InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
							imm.hideSoftInputFromWindow(((EditText)edtSearchKeyWords.getObject()).getWindowToken(), 0); 
							((EditText)edtSearchKeyWords.getObject()).requestFocus();
							hmiGvp.inputString = keyWords;
							Intent intent = new Intent(getActivity(),
									CM_Mode_S3.class);
							HFModesManager.createMode(intent);
							NaviAppUtil.onUmengEvent("CMSER_KEY");
						}
					}
				} else {
					if (edtSearchKeyWords != null) {
						InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
						imm.hideSoftInputFromWindow(((EditText)edtSearchKeyWords.getObject()).getWindowToken(), 0); 
					}
					// Dialog type 18 is shown with this screen as its callback, so
					// onDialogItemClick does the actual clearing.
					CldCustomDialogUtil.showDialog(getContext(),
							18, CM_Mode_S2.this);
				}
			}
		}
	}

	@Override
	public void onDialogItemClick(int dialogType, int whichButton) {
		// Only button 0 clears: both lists are emptied in memory, the table is emptied, and the
		// history layer is hidden by initLayer with false.
		if (whichButton == 0) {
			historys.clear();
			displayHistorys.clear();
			lvHistorys.notifyDataChanged();
			CMDataBaseQuery dataBase = CMDataBaseQuery.getInstance();
			if (dataBase != null) {
				dataBase.empty("SeachHistoryTable");
				dataBase.close();
			}
			HMIModeUtils.initLayer(WIDGET_ID_LAY_NAVIGATIONHISTORY, this,
					"layNavigationHistory", false);
		}
	}

	

	/**
	 * Calls toProjectMode only when the text turns into the engineering code. It compares against
	 * the text captured in beforeTextChanged, so text that was already that code does not fire
	 * again.
	 */
	private class EditTextWatcher implements TextWatcher {
		private String lastText = "";

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			lastText = s.toString();
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String content = s.toString();
			if (!lastText.equals("*147#") && content.equals("*147#")) {
				toProjectMode();
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}
	
	private void showToast(int resId) {
		// Does nothing unless the fragment is added. The toast lasts 2000 ms at the top, offset
		// down by the edit field's top plus its height so it sits just below the field.
		if (isAdded()) {
			Context context = getContext();
			String str = getResources().getString(resId);
			int top = ((HFEditWidget)HMIModeUtils.findWidgetById(this, WIDGET_ID_EDT_KEYWORDS)).getBound().getTop();
			CustomToast.showToast(
					context,
					str,
					2000,
					Gravity.TOP, 0,
					top+((HFEditWidget)HMIModeUtils.findWidgetById(this, WIDGET_ID_EDT_KEYWORDS))
					.getBound().getHeight());
		}
	}
    
    /**
     * A search is blocked when no offline map exists for CM_Mode_S1.districtId and
     * HMIModeUtils.isPromptNoNet returns true; in every other case it is allowed.
     */
    private boolean isSearchStop(){
		HPDefine.HPLongResult in_out_districtId = new HPDefine.HPLongResult();
		in_out_districtId.setData(CM_Mode_S1.districtId);
		if (!NaviAppCtx.isOfflineMapExist(null, in_out_districtId) && HMIModeUtils.isPromptNoNet()) {
			return true;
		}
		return false;
	}
    
    /**
     * A non-empty searchKey extra fills the edit and runs searchOperation at once, as if the
     * search button had been pressed.
     */
    private void intentPoiSearch(){
    	Intent intent = getIntent();
    	if (intent != null) {
    		String poiSearchKey = intent.getStringExtra("searchKey");
    		if (!TextUtils.isEmpty(poiSearchKey)) {
    			edtSearchKeyWords.setText(poiSearchKey);
    			searchOperation();
    		}
    	}
    }
    
    /**
     * Set by searchOperation and cleared by a history click.
     */
    private boolean isSearch = true;
    
    /**
     * Checks the trimmed keyword. The engineering code opens the engineering screen, and empty
     * input gives the empty-input toast. Two or more characters hide the keyboard and, if
     * isSearchStop allows, open S3 with eventId 3 and the keyword in hmiGvp.inputString. A single
     * character such as "a" gives the length toast.
     */
    private void searchOperation(){
		if(!isSearch){
			isSearch = true;
		}
		String keyWords = getInputString();
		keyWords = keyWords.trim();
		if (keyWords.equals("*147#")) {
			toProjectMode();
		} else if (keyWords.equals("")) {
			showToast(R.string.search_input_null);
		} else if (keyWords.length() >= 2) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
			imm.hideSoftInputFromWindow(((EditText)edtSearchKeyWords.getObject()).getWindowToken(), 0); 
			((EditText)edtSearchKeyWords.getObject()).requestFocus();
			if (!isSearchStop()) {
				eventId = 3;
				hmiGvp.inputString = keyWords;
				Intent intent = new Intent(getActivity(),
						CM_Mode_S3.class);
				HFModesManager.createMode(intent);
				NaviAppUtil.onUmengEvent("CMSER_KEY");
			}
		} else {
			showToast(R.string.search_input_length);
		}
    }
}
