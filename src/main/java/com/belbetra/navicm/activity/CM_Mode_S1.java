/*
 * Shows the navigation history stored in the "NaviHistoryTable" database table, a city button and
 * buttons that open other modes. onInit wires the widgets, works out the district and loads the
 * history, and onResume loads it again. searchHistorys fills the historys list, which the list
 * adapter and the group click listener both read. The adapter shows one extra row after the
 * entries; tapping that row opens a confirm dialog, and button 0 empties the table. The district
 * id and name are static, so every instance shares them, and the city button label is rebuilt from
 * them on init, restart and re-entry.
 */
package com.belbetra.navicm.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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

import com.belbetra.cm.util.CldSysSetting;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.databases.CMDataBaseQuery;
import com.belbetra.navicm.util.CldCustomDialogUtil;

import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPSysEnv;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.ArrayList;

/**
 * 普通搜索界面
 *
 */
public class CM_Mode_S1 extends BaseHFModeFragment implements HMIModeUtils.OnAlertSelectId {
	private static final int WIDGET_ID_RETURN = 1; 					// 返回按钮
	private static final int WIDGET_ID_SEARCH = 2; 					// 搜索按钮
	private static final int WIDGET_ID_SWITCH_CITY = 3; 			// 城市切换
	private static final int WIDGET_ID_LV_HISTORY = 4; 				// 导航历史地址
	private static final int WIDGET_ID_EDT_KEYWORDS = 5; 			// 输入关键字
	private static final int WIDGET_ID_LBL_NONERESULT = 6; 			// 搜索到结果为0
	private static final int WIDGET_ID_BTN_BGMYCOLLECT = 7; 		// 我的收藏
	private static final int WIDGET_ID_LAY_NAVIGATIONHISTORY = 8; 	// 导航历历史(显示与不显示)
	/**
	 * The static district fields are shared by all instances; -1 and an empty name mean unset, and
	 * setDistrictName fills them the first time it runs.
	 */
	public static int districtId = -1; 								// 区域ID
	public static String districtName = ""; 						// 区域名称
	public static String districtShortName = ""; 					// 区域简称
	private HFBaseWidget.HFOnWidgetClickInterface listener;
	/**
	 * The key is put into CldModeA1.modeMap in initOthers and removed in onClose, so the map shows
	 * while this mode is open; it is also sent as "fromMode" to the city switch mode.
	 */
	private static final String MM_KEY = "S1";
	private HPSysEnv sysEnv = null;
	private HMIModeUtils.HMIGlobalVars hmiGvp = null;
	private Resources resources = null;
	/**
	 * Cleared and refilled by each searchHistorys call; each entry's name ends with its one-digit
	 * POI category, which the adapter splits off again.
	 */
	private ArrayList<HPRoutePlanAPI.HPRPPosition> historys = null;								// 历史地址
	private HFExpandableListWidget lvHistorys = null;

	@Override
	protected String getModeName() {
		return "S1.lay";
	}

	@Override
	protected boolean onInit() {
		// Order matters: resources is read by the adapter and click handler, initOthers allocates
		// historys before searchHistorys clears it, and searchHistorys notifies lvHistorys, which
		// initControls creates.
		resources = this.getResources();
		initControls();
		initOthers();
		searchHistorys("");
		return true;
	}

	/**
	 * 初始化控件
	 */
	protected void initControls() {
		listener = new CMOnCtrlClickListener();
		// The keyword box gets no input type and no focus, so tapping it raises no keyboard; the
		// tap reaches the click listener instead, which opens CM_Mode_S2.
		HFEditWidget editWidget = (HFEditWidget) HMIModeUtils.findWidgetByName(this, "edtSearchKeyWords");
		if (editWidget != null) {
			((EditText) editWidget.getObject()).setInputType(InputType.TYPE_NULL);
			((EditText) editWidget.getObject()).setFocusable(false);
			((EditText) editWidget.getObject()).setHintTextColor(this.getResources().getColor(R.color.c_d8d8d8));
		}
		listener = new CMOnCtrlClickListener();
		HMIModeUtils.initControl(WIDGET_ID_EDT_KEYWORDS, this, "edtSearchKeyWords", listener);
		HMIModeUtils.initControl(WIDGET_ID_RETURN, this, "btnReturn", listener);
		HMIModeUtils.initControl(WIDGET_ID_SEARCH, this, "btnSearch", listener);
		HMIModeUtils.initControl(WIDGET_ID_SWITCH_CITY, this, "btnBGSwitchCitch", listener);
		HMIModeUtils.initControl(WIDGET_ID_BTN_BGMYCOLLECT, this, "btnBGMyCollect", listener, true, true);
		// The history layer starts hidden; searchHistorys shows it only when at least one entry
		// was loaded.
		HMIModeUtils.initLayer(WIDGET_ID_LAY_NAVIGATIONHISTORY,this,"layNavigationHistory",false);
		lvHistorys = HMIModeUtils.initListView(WIDGET_ID_LV_HISTORY, this, "lstHistoryBox", new CMSearchResultAdapter(), new CMListGroupClickListener());
	}

	private void initOthers() {
		CldModeA1.modeMap.put(MM_KEY, String.valueOf(1));
		historys = new ArrayList<HPRoutePlanAPI.HPRPPosition>();
		sysEnv = NaviAppCtx.getHPSysEnv();
		// hmiGvp holds global values shared with other modes; the return paths clear
		// currentRPPosition and a history tap writes position.
		hmiGvp = (HMIModeUtils.HMIGlobalVars) sysEnv.getHmiGvp();
		setDistrictName(sysEnv);
		setOnMessageListener(new CMOnMessageListener());
	}

	/**
	 * 区域切换
	 *
	 * @param sysEnv
	 */
	protected void setDistrictName(HPSysEnv sysEnv) {
		HFButtonWidget districtButton = (HFButtonWidget) HMIModeUtils.findWidgetById(this, WIDGET_ID_SWITCH_CITY);
		if (districtButton != null) {
			// The district is resolved only while unset: the system district is used when its id
			// is positive and its name non-empty, otherwise the fixed default is used, and the id
			// is then pushed into sysEnv.
			if (districtId == -1 || districtName == "") {
			    if(CldSysSetting.getCurrentDistrictId() > 0 && !TextUtils.isEmpty(CldSysSetting.getCurrentDistrictName())) {
			        districtId = CldSysSetting.getCurrentDistrictId();
	                districtName = CldSysSetting.getCurrentDistrictName();
			    } else {
			        districtId = 440300; // 默认深圳
	                districtName = "深圳市";
			    }
				HMIModeUtils.setCurrentDistrictId(sysEnv, districtId);
			}
			// City names longer than three characters after alterCityName are replaced by their
			// abbreviation; a three-character name is shown unchanged.
			String districParentNname = HMIModeUtils.alterCityName(districtName);
			if(districParentNname.length() > 3){
				districParentNname = HMIModeUtils.getAbbreviation(districParentNname);
			}
			districtButton.setText(districParentNname);
		}
	}

	/**
	 * 获取城市历史记录
	 *
	 * @param position
	 * @return
	 */
	protected HPRoutePlanAPI.HPRPPosition getNaviHistory(int position) {
		// Out-of-range positions give null, including index historys.size(), which is the extra
		// clear row.
		HPRoutePlanAPI.HPRPPosition hist = null;
		if (historys != null && position >= 0 && position < historys.size()) {
			hist = historys.get(position);
		}
		return hist;
	}

	/**
	 * The count adds one row for the clear entry: 3 entries give 4 rows. With no entries it gives
	 * 0, so the clear row is not shown either.
	 */
	protected int getCityHistoryCount() {
		return historys.size() > 0 ? historys.size() + 1 : 0;
	}

	/** 搜索历史地址 */
	protected int searchHistorys(String keyWords) {
		// The result is the cursor's row count, which can be larger than historys.size() because
		// rows with an empty name are skipped. An exception while reading ends the loop but keeps
		// the entries already added, and the cursor and database are still closed.
		int count = 0;
		historys.clear();
		CMDataBaseQuery dataBase = CMDataBaseQuery.getInstance();
		if (dataBase != null) {
			Cursor cursor = dataBase.query("NaviHistoryTable", keyWords);
			if (cursor != null) {
				try {
					count = cursor.getCount();
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						HPRoutePlanAPI.HPRPPosition hist = new HPRoutePlanAPI.HPRPPosition();
						CharSequence name = cursor.getString(cursor.getColumnIndex("name"));
						int poiCategory  = cursor.getInt(cursor.getColumnIndex("poiCategory"));
						// Keyword matches in the name are highlighted with buildHLString before
						// the category digit is appended.
						if (keyWords != "" && name != "") {
							name = HMIModeUtils.buildHLString(name.toString(), keyWords, 0xFFFEB300, 0, 1.0f);
						}
						long naviX = cursor.getLong(cursor.getColumnIndex("naviX"));
						long naviY = cursor.getLong(cursor.getColumnIndex("naviY"));
						HPDefine.HPWPoint point = new HPDefine.HPWPoint();
						point.setX(naviX);
						point.setY(naviY);
						// For example, name "Park" with category 1 is stored as "Park1"; the
						// adapter shows "Park" and reads 1 from the last character.
						hist.setName(name.toString() + poiCategory);
						hist.setPoint(point);
						if(!name.equals("")){
							historys.add(hist);
						}
						cursor.moveToNext();
					}
				} catch (Exception ex) {
				}
				cursor.close();
			}
			dataBase.close();
		}
		// The list is refreshed and the layer is shown or hidden from the new list size, even when
		// the database could not be opened.
		lvHistorys.notifyDataChanged();
		// 控件显示
		HMIModeUtils.setLayerVisible(this, WIDGET_ID_LAY_NAVIGATIONHISTORY, historys.size() > 0);
		return count;
	}

	/**
	 * 获取EditView内容
	 *
	 * @return String
	 */
	protected String getInputString() {
		// Returns an empty string when the edit widget or its text is missing.
		String inputString = "";
		HFEditWidget edtKeyWords = (HFEditWidget) HMIModeUtils.findWidgetById(this, WIDGET_ID_EDT_KEYWORDS);
		if (edtKeyWords != null) {
			CharSequence et = edtKeyWords.getText();
			if (et != null) {
				inputString = et.toString();
			}
		}
		return inputString;
	}

	/**
	 * 设置搜索框的内容和光标
	 *
	 * @param inputString
	 */
	protected void setInputString(String inputString) {
		// Putting the cursor at inputString.length() places it after the last character.
		HFEditWidget edtKeyWords = (HFEditWidget) HMIModeUtils.findWidgetById(this, WIDGET_ID_EDT_KEYWORDS);
		if (edtKeyWords != null) {
			edtKeyWords.setText(inputString);
			edtKeyWords.setCursorPosition(inputString.length());
		}
	}

	/**
	 * On restart the city label is rebuilt from the shared district name without the abbreviation
	 * step used in onReEnter.
	 */
	@Override
	protected void onRestart() {
		HFButtonWidget districtButton = (HFButtonWidget) HMIModeUtils.findWidgetById(this,WIDGET_ID_SWITCH_CITY);
		if(districtName != ""){
			String districParentNname = HMIModeUtils.alterCityName(districtName);
			districtButton.setText(districParentNname);
		}
		super.onRestart();
	}

	/**
	 * Removing the key marks this mode as no longer open in the shared map.
	 */
	@Override
	protected boolean onClose() {
		if (CldModeA1.modeMap.containsKey(MM_KEY)) {
			CldModeA1.modeMap.remove(MM_KEY);
		}
		return super.onClose();
	}

	/**
	 * Rebuilds the city label in the same way as setDistrictName, so a district picked in the city
	 * switch mode shows up on return.
	 */
	@Override
	protected boolean onReEnter() {
		HFButtonWidget districtButton = (HFButtonWidget) HMIModeUtils.findWidgetById(this,WIDGET_ID_SWITCH_CITY);
		if(districtName != "" && districtName.length()>0){
			String districParentNname = HMIModeUtils.alterCityName(districtName);
			if(districParentNname.length() > 3){
				districParentNname = HMIModeUtils.getAbbreviation(districParentNname);
			}
			districtButton.setText(districParentNname);
		}
		return super.onReEnter();
	}

	/**
	 * The adapter draws history rows from historys and one final clear row; there are never child
	 * rows.
	 */
	private class CMSearchResultAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
		@Override
		public int getGroupCount() {
			return getCityHistoryCount();
		}

		@Override
		public int getChildCount(int groupIndex) {
			return 0;
		}

		@Override
		public View getGroupData(int groupIndex, View listItem) {
			// Rows below historys.size() show an entry with its category icon; the row at
			// historys.size() shows only the clear icon and the tip text.
			HFLayerWidget layer = (HFLayerWidget) listItem;
			HFLabelWidget label = (HFLabelWidget) HMIModeUtils.findWidgetByName(layer, "lblcgm");
			HFImageWidget nameIcon = (HFImageWidget) HMIModeUtils.findWidgetByName(layer, "imgone");
			HFImageWidget clearIcon = (HFImageWidget) HMIModeUtils.findWidgetByName(layer, "imgHistoryNavigation");
			HFLabelWidget clearLbl = (HFLabelWidget) HMIModeUtils.findWidgetByName(layer, "lblNoneHistory");
			HFImageWidget imglinebdtc = (HFImageWidget) HMIModeUtils.findWidgetByName(layer, "imglinebdtc");
			HFImageWidget imgMyLocation = (HFImageWidget) HMIModeUtils.findWidgetByName(layer, "imgMyLocation");
			if (label != null) {
				((TextView) label.getObject()).setMaxLines(2);
				((TextView) label.getObject()).setEllipsize(TextUtils.TruncateAt.valueOf("END"));
			}
			if (groupIndex < historys.size()) {
				if (label != null && clearIcon != null && clearLbl != null && imglinebdtc != null && nameIcon != null && imgMyLocation != null) {
					nameIcon.setVisible(false);
					clearIcon.setVisible(false);
					clearLbl.setVisible(false);
					label.setVisible(true);
					imglinebdtc.setVisible(true);
					imgMyLocation.setVisible(true);
					HPRoutePlanAPI.HPRPPosition hist = getNaviHistory(groupIndex);
					if (hist != null) {
						// Drops the trailing category digit so that only the place name is
						// displayed.
						label.setText(hist.getName().subSequence(0, hist.getName().length() - 1));			// 设置Label的内容
					}
					// The last character of the stored name is parsed as the category; values
					// other than 0, 1 and 2 leave the icon as it was.
					int category = NaviAppUtil.parseInt(hist.getName().charAt(hist.getName().length()-1)+"");
					// 设置poi分类的icon ,category的值
					// 0代表“我的目的地”
					// 1代表“我家”
					// 2代表“公司”
					if(category == 0){
						HMIModeUtils.setWidgetDrawable(imgMyLocation, 43860);
					}else if(category == 1){
						HMIModeUtils.setWidgetDrawable(imgMyLocation, 43880);
					}else if(category == 2){
						HMIModeUtils.setWidgetDrawable(imgMyLocation, 43900);
					}
				}
			} else {
				// Each of the six widgets must be found before this last row is changed into the
				// clear row.
				if (label != null && nameIcon != null && clearIcon != null && clearLbl != null && imglinebdtc != null && imgMyLocation != null) {
					nameIcon.setVisible(false);
					clearIcon.setVisible(true);
					clearLbl.setVisible(true);
					imglinebdtc.setVisible(false);
					imgMyLocation.setVisible(false);
					label.setVisible(false);
					clearLbl.setText(resources.getString(R.string.mode_s1_no_clear_navi_history_tips));
				}
			}
			return listItem;
		}
		@Override
		public View getChildData(int groupIndex, int childIndex, View listItem) {
			return null;
		}
	}

	/**
	 * Every message falls through to the default case, so no message changes this mode.
	 */
	protected class CMOnMessageListener implements HFModeActivity.HFOnMessageInterface {
		@Override
		public void OnHandleMessage(Context context, Message msg) {
			switch (msg.what) {
				default:
					break;
			}
		}
	}

	private class CMOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget sender) {
			switch (sender.getId()) {
				case WIDGET_ID_EDT_KEYWORDS: 		// 输入关键字按钮
					HFModesManager.createMode(CM_Mode_S2.class, 0);
					break;
				case WIDGET_ID_RETURN:				// 返回
					// Clears the shared route position before leaving, the same steps the back key
					// takes in onMessageProc.
					hmiGvp.currentRPPosition = null;
					HFModesManager.returnMode();
					break;
				case WIDGET_ID_SEARCH: 				// 搜索


					// The search button only shows the no-keywords tip; searching itself is done
					// in CM_Mode_S2, reached by tapping the keyword box.
					Toast.makeText(getActivity(), resources.getString(R.string.mode_s1_no_keywords_tips), Toast.LENGTH_SHORT).show();
					break;
				case WIDGET_ID_BTN_BGMYCOLLECT:		// 我的收藏按钮
					HFModesManager.createMode(CM_Mode_M19.class, 0);
					break;
				case WIDGET_ID_SWITCH_CITY: 		// 切换区域
					// "fromMode" tells CM_Mode_S7 which mode opened it.
					Intent intent = new Intent(getActivity(),CM_Mode_S7.class);
					intent.putExtra("fromMode", MM_KEY);
					HFModesManager.createMode(intent, 0);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * 查询组监听
	 */
	protected class CMListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {

		/**
		 * 搜索结果点击
		 */
		@Override
		public void OnClick(HFBaseWidget parent, HFLayerWidget sender, int groupPosition) {
			// The position equal to historys.size() is the clear row. Other rows store the index
			// plus 3000 in hmiGvp.position (row 2 gives 3002), zero the current position and open
			// CldModeB1.
			if (groupPosition != historys.size()) {
				hmiGvp.position = groupPosition + 3000;
				hmiGvp.currentPosition.setX(0);
				hmiGvp.currentPosition.setY(0);
				HFModesManager.createMode(CldModeB1.class,0);
			} else {
				// Dialog type 17 uses this mode as its callback, so the user's choice arrives in
				// onDialogItemClick.
				CldCustomDialogUtil.showDialog(getContext(), 17, CM_Mode_S1.this);
			}
		}
	}

	/**
	 * Each text change posts empty message 10005 to this mode.
	 */
	protected class CMOnTextChangedListener implements HFEditWidget.HFOnTextChangedInterface {
		@Override
		public void onTextChanged(HFEditWidget sender, Editable s) {
			CM_Mode_S1.this.sendEmptyMessage(10005);
		}
	}

	/**
	 * Only button 0 acts: it empties both the in-memory list and the table, refreshes the list and
	 * hides the history layer again. Other buttons do nothing.
	 */
	@Override
	public void onDialogItemClick(int dialogType, int whichButton) {
		if (whichButton == 0) {
			historys.clear();
			CMDataBaseQuery db = CMDataBaseQuery.getInstance();
			if (db != null) {
				db.empty("NaviHistoryTable");
				db.close();
			}
			lvHistorys.notifyDataChanged();
			HMIModeUtils.initLayer(WIDGET_ID_LAY_NAVIGATIONHISTORY,this,"layNavigationHistory",false);
		}
	}

    @Override
    public void onResume() {
        // Reloading on resume lists entries written while other modes were in front.
        searchHistorys(""); // 支持返回刷新记录
        super.onResume();
    }

	/**
	 * Handles the back key on key-up the same way as the return button and returns true to consume
	 * it; every other event returns false.
	 */
	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
		// 按键事件：返回键按下
		if (event.getEventType() == HPWidgetEventType.eWidgetEventType_Key) {
			HPWidgetEvent.HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
			if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getEventSubtype() == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
				hmiGvp.currentRPPosition = null;
				HFModesManager.returnMode();
				return true;
			}
		}
		return false;
	}

}
