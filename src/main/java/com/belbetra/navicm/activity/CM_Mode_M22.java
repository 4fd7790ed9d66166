/*
 * Runs the K code screen of the map. It reads the nine-character K code of two map centers from
 * mapView: the cursor side uses center selector 2 and the labels without a trailing underscore,
 * and the current side uses selector 0 and the labels ending in an underscore. Each code is shown
 * split into three groups of three. Place labels are filled from two asynchronous replies per
 * side: district names arrive as messages 4000/4001 in HMIOnMessageListener, and POI names arrive
 * as 50004–50007 in handler. The isGet* flags record which half has arrived, so either arrival
 * order yields the same text. The two "more" buttons set poiType, which the copy, share, collect,
 * rename and send actions read to choose cursor-side or current-side data. A code typed in
 * CM_Mode_M41 returns through the static inputKcode in onReEnter or comes in by paste; the
 * positioning button then validates it, centers the map and opens CldModeB1 according to fromMode.
 */
package com.belbetra.navicm.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.navi.ui.utils.CldFavoritesUtil;
import com.belbetra.cm.share.CldUMengShare;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.entity.ViewLoad;
import com.belbetra.navicm.extended.Hotline_ap;
import com.belbetra.navicm.util.CldCustomDialogUtil;
import com.belbetra.navicm.view.Sys_CustomDialog;
import com.belbetra.setting.CldSetting;
import com.belbetra.wifiap.ProtocalData;
import com.belbetra.wifiap.WifiApOp;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import hmi.mapctrls.HPMapView;
import hmi.packages.HPAddressBookAPI;
import hmi.packages.HPDefine;
import hmi.packages.HPSysEnv;

/**
 * K码
 */
public class CM_Mode_M22 extends BaseHFModeFragment implements HMIModeUtils.OnAlertSelectId {
	/**
	 * Widget ids passed to HMIModeUtils.initControl and matched against sender.getId() in the
	 * click and text-change listeners, so each value must stay distinct within this mode.
	 */
	private static final int WIDGET_ID_BTN_BACK = 1;
	private static final int WIDGET_ID_BTN_PASTE = 2;
	private static final int WIDGET_ID_BTN_POSITIONING = 3;
	private static final int WIDGET_ID_EDIT_KWORD_A = 4;
	private static final int WIDGET_ID_EDIT_KWORDS_A = 5;
	private static final int WIDGET_ID_EDIT_KWORDA_A = 6;
	private static final int WIDGET_ID_BTN_MORE = 7;
	private static final int WIDGET_ID_BTN_MORE_ = 8;
	private static final int WIDGET_ID_IMG_BGNAVIGATIONHISTORY_ = 9;

	/**
	 * Static, so the value is shared by every instance of this class; it is overwritten from the
	 * intent in onInit and read by the positioning button to decide which mode opens next.
	 */
	public static String fromMode = "";
	/**
	 * Captures the title text chosen in initControls from the cursor mode.
	 */
	public static String titleName = "";
	/**
	 * Set to the concatenated contents of the three edit fields when one of them is tapped, and
	 * read back in onReEnter, which refills the fields only when it holds at least nine
	 * characters.
	 */
	public static String inputKcode = "";
	private HFLabelWidget lblLocateda;
	private HFLabelWidget lblLocateda_;
	private HFButtonWidget btnMore;
	private HFButtonWidget btnMore_;
	private HFEditWidget edtKWorda_a;
	private HFEditWidget edtlKWords_a;
	private HFEditWidget edtKWord_a;
	private HPMapView mapView;
	private HMIModeUtils.HMIGlobalVars hmiGvp = null;
	/**
	 * Only the values -1 and 0 are acted on; the two "more" buttons write it right before opening
	 * dialog 14, and it stays at its last value until the other button is pressed.
	 */
	private int poiType = -1;// 位置类型：-1表示光标位置，0表示当前位置
	private HPSysEnv sysEnv = null;
	/**
	 * Whole K code strings from getKCodeCenter for the cursor and current sides, stored only when
	 * the result had at least nine characters; the copy actions write them to the
	 * "copyKCodeContent" setting and skip the copy while they are empty.
	 */
	private String cursorstr = "";
	private String currentstr = "";
	HFLabelWidget lblKWorda;
	HFLabelWidget lblKWords;
	HFLabelWidget lblKWord;
	HFLabelWidget lblKWord_;
	HFLabelWidget lblKWords_;
	HFLabelWidget lblKWorda_;
	private HPAddressBookAPI addressBookApi = null;// 分享地址簿API
	/**
	 * Both area strings are cut to 11 characters plus "..." when longer, so a 14-character
	 * district name is stored as its first 11 characters followed by "...".
	 */
	private String cursorAreaStr = "";// 光标地址
	private String currentAreaStr = "";// 当前地址
	private String cPoiName = "";// 光标POI名
	private String cPoiName_ = "";// 当前POI名
	/**
	 * Set when the POI name for that side has arrived, whether the lookup succeeded or failed;
	 * collectProcess polls these flags from a background thread before asking for a collect.
	 */
	private boolean isGetCursorName = false;
	private boolean isGetCurrentName = false;
	/**
	 * Set by the district messages; the POI-name handler checks them to decide whether to combine
	 * the district with the name or show the name alone.
	 */
	private boolean isGetCursorDistrictName = false;// 标识查询行政名称回调是否完成
	private boolean isGetCurrentDistrictName = false;

	/**
	 * Social-share controller used by showUMShareDialog and by onActivityResult to finish SSO
	 * authorization.
	 */
	private UMSocialService mController = UMServiceFactory.getUMSocialService(
			"com.umeng.share", RequestType.SOCIAL);// 友盟配置

	@Override
	protected String getModeName() {
		return "M22.lay";
	}

	@Override
	protected boolean onInit() {
		// A usable POI name passed in the intent marks the cursor name as already known. Usable
		// means not empty and not equal to the search_no_result string. With that flag set,
		// initControls skips its own cursor-side name lookup.
		Intent intent = getIntent();
		if (intent != null) {
			fromMode = intent.getStringExtra("fromMode");
			cPoiName = intent.getStringExtra("poiNmame");
			System.out.println("CM_Mode_M22--cPoiName-" + cPoiName);
			if (!NaviAppUtil.getString(R.string.search_no_result).equals(
					cPoiName)
					&& !TextUtils.isEmpty(cPoiName)) {
				isGetCursorName = true;
			}
		}
		// onInit reports success regardless of what initControls finds.
		initControls();
		return true;
	}

	/** 初始化控件 */
	private boolean initControls() {
		// 获取数据
		sysEnv = NaviAppCtx.getHPSysEnv();
		// mapView, hmiGvp and addressBookApi come from the shared system environment, so later
		// reads of centers and K codes reflect whatever the map holds at that moment rather than a
		// snapshot.
		mapView = sysEnv.getMapView();

		hmiGvp = (HMIModeUtils.HMIGlobalVars) sysEnv.getHmiGvp();
		addressBookApi = sysEnv.getAddrBookAPI();

		// 返回按钮
		HMIOnCtrlClickListener listener = new HMIOnCtrlClickListener();
		HMIModeUtils.initControl(WIDGET_ID_BTN_BACK, CM_Mode_M22.this,
				"btnReturn", listener, true, true);
		// 底部更多按钮
		HMIModeUtils.initControl(WIDGET_ID_BTN_MORE, CM_Mode_M22.this,
				"btnMore", listener, true, true);
		HMIModeUtils.initControl(WIDGET_ID_BTN_MORE_, CM_Mode_M22.this,
				"btnMore_", listener, true, true);
		HMIModeUtils.initControl(WIDGET_ID_IMG_BGNAVIGATIONHISTORY_,
				CM_Mode_M22.this, "imgBGNavigationHistory", listener, true,
				true);
		// 粘贴
		HMIModeUtils.initControl(WIDGET_ID_BTN_PASTE, CM_Mode_M22.this,
				"btnPaste", listener);

		HMIModeUtils.initControl(WIDGET_ID_BTN_POSITIONING, CM_Mode_M22.this,
				"btnPositioning", listener, true, false);
		// Messages whose what is 4000–4003, 10052 or 10053 are handled by this listener, including
		// the replies to the district-name requests issued further down.
		setOnMessageListener(new HMIOnMessageListener());
		btnMore = (HFButtonWidget) HMIModeUtils.findWidgetById(this,
				WIDGET_ID_BTN_MORE);
		btnMore_ = (HFButtonWidget) HMIModeUtils.findWidgetById(this,
				WIDGET_ID_BTN_MORE_);
		lblLocateda = (HFLabelWidget) HMIModeUtils.findWidgetByName(
				CM_Mode_M22.this, "lblLocateda");
		lblLocateda_ = (HFLabelWidget) HMIModeUtils.findWidgetByName(
				CM_Mode_M22.this, "lblLocateda_");
		// The two place labels are tagged with the same numbers that the cursor-side and
		// current-side collect messages use.
		lblLocateda.setTag(String.valueOf(4002));
		lblLocateda_.setTag(String.valueOf(4003));
		// 图标状态
		HFLabelWidget lblLogo_Position = (HFLabelWidget) HMIModeUtils
				.findWidgetByName(CM_Mode_M22.this, "lblLogo_Position");
		HFImageWidget imgBrowseScale = (HFImageWidget) HMIModeUtils
				.findWidgetByName(CM_Mode_M22.this, "imgNavigation");
		HFLabelWidget lblK_Yards = (HFLabelWidget) HMIModeUtils
				.findWidgetByName(CM_Mode_M22.this, "lblK_Yards");
		// Cursor mode 0 selects the first of each pair of titles and of the two drawables; any
		// other mode selects the second. The labels are changed only when both widgets exist, and
		// titleName is read back from the label afterwards.
		if (lblK_Yards != null && lblLogo_Position != null) {
			lblK_Yards.setText(mapView.getCursorMode() == 0 ? "k码(导航模式)"
					: "k码(浏览模式)");
			lblLogo_Position.setText(mapView.getCursorMode() == 0 ? "车标位置"
					: "光标位置");
			titleName = lblK_Yards.getText().toString();
			HMIModeUtils.setWidgetDrawable(
					imgBrowseScale,
					mapView.getCursorMode() == 0 ? 45460
							: 41100);
		}

		/* K码输入框 */
		edtKWord_a = (HFEditWidget) HMIModeUtils.initControl(
				WIDGET_ID_EDIT_KWORD_A, CM_Mode_M22.this, "edtKWord_a",
				listener, true, true);
		edtlKWords_a = (HFEditWidget) HMIModeUtils.initControl(
				WIDGET_ID_EDIT_KWORDS_A, CM_Mode_M22.this, "edtlKWords_a",
				listener, true, true);
		// After creation the three fields get input type TYPE_NULL and are made non-focusable.
		// Tapping them therefore reaches the click listener, which opens CM_Mode_M41, instead of
		// typing into them here.
		edtKWorda_a = (HFEditWidget) HMIModeUtils.initControl(
				WIDGET_ID_EDIT_KWORDA_A, CM_Mode_M22.this, "edtKWorda_a",
				listener, true, true);
		((EditText) HMIModeUtils.findWidgetById(this, WIDGET_ID_EDIT_KWORD_A)
				.getObject()).setInputType(InputType.TYPE_NULL);
		((EditText) HMIModeUtils.findWidgetById(this, WIDGET_ID_EDIT_KWORDS_A)
				.getObject()).setInputType(InputType.TYPE_NULL);
		((EditText) HMIModeUtils.findWidgetById(this, WIDGET_ID_EDIT_KWORDA_A)
				.getObject()).setInputType(InputType.TYPE_NULL);
		((EditText) HMIModeUtils.findWidgetById(this, WIDGET_ID_EDIT_KWORD_A)
				.getObject()).setFocusable(false);
		((EditText) HMIModeUtils.findWidgetById(this, WIDGET_ID_EDIT_KWORDS_A)
				.getObject()).setFocusable(false);
		((EditText) HMIModeUtils.findWidgetById(this, WIDGET_ID_EDIT_KWORDA_A)
				.getObject()).setFocusable(false);
		lblKWord = (HFLabelWidget) HMIModeUtils.findWidgetByName(
				CM_Mode_M22.this, "lblKWord");
		lblKWords = (HFLabelWidget) HMIModeUtils.findWidgetByName(
				CM_Mode_M22.this, "lblKWords");
		lblKWorda = (HFLabelWidget) HMIModeUtils.findWidgetByName(
				CM_Mode_M22.this, "lblKWorda");
		HPDefine.HPStringResult strKCode = new HPDefine.HPStringResult();
		// Reads the cursor-side code. A result of at least nine characters is kept whole and split
		// 3/3/3, so "123456789" shows as 123, 456 and 789; a shorter result leaves cursorstr empty
		// and the labels unchanged.
		mapView.getKCodeCenter(2, strKCode, 16);
		if (strKCode.getLength() >= 9) {
			String txtKCode = strKCode.getArrayList();
			cursorstr = txtKCode.substring(0, txtKCode.length());
			if (lblKWord != null && lblKWords != null && lblKWorda != null) {
				lblKWord.setText(txtKCode.substring(0, 3));
				lblKWords.setText(txtKCode.substring(3, 6));
				lblKWorda.setText(txtKCode.substring(6, 9));
			}
		}
		lblKWord_ = (HFLabelWidget) HMIModeUtils.findWidgetByName(
				CM_Mode_M22.this, "lblKWord_");
		lblKWords_ = (HFLabelWidget) HMIModeUtils.findWidgetByName(
				CM_Mode_M22.this, "lblKWords_");
		lblKWorda_ = (HFLabelWidget) HMIModeUtils.findWidgetByName(
				CM_Mode_M22.this, "lblKWorda_");
		HPDefine.HPStringResult strKCode_ = new HPDefine.HPStringResult();
		// Same reading and 3/3/3 split for the current side, feeding currentstr and the underscore
		// labels.
		mapView.getKCodeCenter(0, strKCode_, 16);
		if (strKCode_.getLength() >= 9) {
			String txtKCode = strKCode_.getArrayList();
			currentstr = txtKCode.substring(0, txtKCode.length());
			if (lblKWord_ != null && lblKWords_ != null && lblKWorda_ != null) {
				lblKWord_.setText(txtKCode.substring(0, 3));
				lblKWords_.setText(txtKCode.substring(3, 6));
				lblKWorda_.setText(txtKCode.substring(6, 9));
			}
		}

		/** 粘贴 */
		HFButtonWidget pasteBtn = (HFButtonWidget) HMIModeUtils.findWidgetById(
				this, WIDGET_ID_BTN_PASTE);
		// Paste starts enabled only when a previous copy left text in the "copyKCodeContent"
		// setting; the copy actions enable it again later.
		if (pasteBtn != null) {
			String copyContent = CldSetting.getString(
					"copyKCodeContent", "");
			if (copyContent != null && copyContent.length() > 0) {
				pasteBtn.setEnabled(true);
			} else {
				pasteBtn.setEnabled(false);
			}
		}

		/** 获取当前中心点 */
		HPDefine.HPWPoint cPoint = new HPDefine.HPWPoint();
		// 查询行政名称
		HPDefine.HPLongResult lpDistrictID = new HPDefine.HPLongResult();
		// The cursor-side district lookup is tagged 4000, and its reply is handled by case 4000 of
		// HMIOnMessageListener.
		mapView.getCenter(2, cPoint);
		// 请求获取行政信息及logo标示
		HMIModeUtils.getDistrictName(cPoint, lpDistrictID,
				4000, false);

		// 获取HPGeoPoint信息
		HPDefine.HPWPoint cPoint_ = null;

		HPDefine.HPLongResult lpDistrictID_ = null;

		// In cursor mode 0 no separate current-side district lookup is issued; instead case 4000
		// copies the cursor-side district into currentAreaStr.
		if (mapView.getCursorMode() != 0) {
			cPoint_ = new HPDefine.HPWPoint();
			// 查询行政名称
			lpDistrictID_ = new HPDefine.HPLongResult();
			mapView.getCenter(0, cPoint_);
			// 请求获取行政信息及logo标示
			HMIModeUtils.getDistrictName(cPoint_, lpDistrictID_,
					4001, false);
		}

		/** 获取离线地址是否有地址调用 */
		NaviAppCtx.isOfflineMapExist(cPoint, lpDistrictID);
		NaviAppCtx.isOfflineMapExist(cPoint_, lpDistrictID_);
		// The cursor-side POI name is requested only when onInit did not already receive one.
		// Success posts 50004 and failure posts 50005 to handler.
		if (!isGetCursorName) {
			ViewLoad cViewLoad = new ViewLoad(cPoint, false, null, -1,
					0);
			cViewLoad.setMsgWhatSucced(50004);
			cViewLoad.setMsgWhatFail(50005);
			cViewLoad.setHandler(handler);
			cViewLoad.setSynch(true);
			cViewLoad.showAsyn();
		}
		// The current-side POI name is requested only outside cursor mode 0, replying with 50006
		// or 50007. In mode 0, case 50004 copies the cursor name to the current side instead.
		if (mapView.getCursorMode() != 0) {
			ViewLoad cViewLoad = new ViewLoad(cPoint_, false, null, -1,
					0);
			cViewLoad.setSynch(true);
			cViewLoad.setMsgWhatSucced(50006);
			cViewLoad.setMsgWhatFail(50007);
			cViewLoad.setHandler(handler);
			cViewLoad.showAsyn();
		}
		return true;
	}

	@Override
	public void onDialogItemClick(int dialog, int whichButton) {
		// Dispatches by dialog id: 14 is the "more" dialog, where button 0 copies, 1 shares and 2
		// collects. Id 78 picks a send type, 30 confirms a rename, and 87 is the share dialog
		// opened from shareLocation and from case 78.
		switch (dialog) {
		case 14: {
			// The break at the end of this block keeps the poiType 0 block from running as well;
			// the two blocks differ only in which code string they copy.
			if (poiType == -1) {
				switch (whichButton) {
				case 0:
					if (cursorstr != null && cursorstr.length() > 0) {
						getActivity();
						CldSetting.put("copyKCodeContent",
								cursorstr);
						// 粘贴按钮置为可用
						HFButtonWidget pasteBtn = (HFButtonWidget) HMIModeUtils
								.findWidgetById(this, WIDGET_ID_BTN_PASTE);
						if (pasteBtn != null) {
							pasteBtn.setEnabled(true);
						}
						Toast.makeText(getActivity(), "k码已复制", 50)
								.show();
					}

					break;
				case 1:
					shareLocation();
					break;
				case 2:
					collectProcess();
					break;
				}
				break;
			}
			if (poiType == 0) {
				switch (whichButton) {
				case 0:
					if (currentstr != null && currentstr.length() > 0) {
						getActivity();
						CldSetting.put("copyKCodeContent",
								currentstr);
						// 粘贴按钮置为可用
						HFButtonWidget pasteBtn = (HFButtonWidget) HMIModeUtils
								.findWidgetById(this, WIDGET_ID_BTN_PASTE);
						if (pasteBtn != null) {
							pasteBtn.setEnabled(true);
						}
						Toast.makeText(getActivity(), "k码已复制", Toast.LENGTH_SHORT)
								.show();
					}
					break;
				case 1:
					shareLocation();
					break;
				case 2:
					collectProcess();
					break;
				}
			}
			break;
		}
		// Button 4 opens the share dialog 87. Any other button sends over the wifi link with
		// selType one higher than its index, so button 0 sends 1 and button 3 sends 4.
		case 78: {
			if (whichButton == 4) {
				CldCustomDialogUtil.showDialog(getActivity(), 87, this);
			} else {
				sendConnectedMessage(whichButton + 1);
			}
			break;
		}
		// Only button 0 acts: it renames the collected POI of the side picked by poiType, passing
		// that side's name and a freshly read center point.
		case 30:
			HPDefine.HPWPoint wPoint_ = new HPDefine.HPWPoint();
			if (whichButton == 0) {
				if (poiType == -1) {
					mapView.getCenter(2, wPoint_);
					CldFavoritesUtil.renamePoiCollected(cPoiName, this,
							wPoint_);
				} else if (poiType == 0) {
					mapView.getCenter(0, wPoint_);
					CldFavoritesUtil.renamePoiCollected(cPoiName_, this,
							wPoint_);
				}
			}
			break;
		// The district prefers the area string of the chosen location and falls back to the
		// adaptive name of the current district id. The POI name follows poiType.
		case 87:
			// The area name is computed every time but used only when the chosen side has no area
			// string yet.
			int id = HMIModeUtils.getCurrentDistrictId(sysEnv);
			String areaName = HMIModeUtils.cnv_hmi_GetAdaptiveDistrictName(
					sysEnv, id, false);
			areaName = NaviAppUtil.getPoiName(areaName);
			String districtName;
			String chosenAreaStr = poiType == 0 ? currentAreaStr : cursorAreaStr;
			String sharePoiName = poiType == 0 ? cPoiName_ : cPoiName;
			if (!TextUtils.isEmpty(chosenAreaStr)) {
				districtName = chosenAreaStr;
			} else {
				districtName = areaName;
			}
			// When connected, the button index maps straight to sharePos types 0–4. Otherwise the
			// index is shifted by one, so button 0 shares with type 1 and type 0 can only be
			// chosen while connected.
			if (WifiApOp.isConnected()) {
				switch (whichButton) {
				case 0:
					HMIModeUtils.sharePos(sharePoiName, districtName, 0);
					break;
				case 1:
					HMIModeUtils.sharePos(sharePoiName, districtName, 1);
					break;
				case 2:
					HMIModeUtils.sharePos(sharePoiName, districtName, 2);
					break;
				case 3:
					HMIModeUtils.sharePos(sharePoiName, districtName, 3);
					break;
				case 4:
					HMIModeUtils.sharePos(sharePoiName, districtName, 4);
					break;
				}
			} else {
				switch (whichButton) {
				case 0:
					HMIModeUtils.sharePos(sharePoiName, districtName, 1);
					break;
				case 1:
					HMIModeUtils.sharePos(sharePoiName, districtName, 2);
					break;
				case 2:
					HMIModeUtils.sharePos(sharePoiName, districtName, 3);
					break;
				case 3:
					HMIModeUtils.sharePos(sharePoiName, districtName, 4);
					break;
				}
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Builds the payload from the side picked by poiType: the K code read fresh from mapView, plus
	 * the stored POI name and area string. msgId is the selType chosen in dialog 78.
	 */
	private void sendConnectedMessage(int msgId) {
		ProtocalData.ApPoiInfo poi = new ProtocalData.ApPoiInfo();
		HPDefine.HPStringResult strKCode = new HPDefine.HPStringResult();
		if (poiType == -1) {
			mapView.getKCodeCenter(2, strKCode, 16);
			poi.name = cPoiName;
			poi.addr = cursorAreaStr;
		} else if (poiType == 0) {
			mapView.getKCodeCenter(0, strKCode, 16);
			poi.name = cPoiName_;
			poi.addr = currentAreaStr;
		}
		// 去空格
		poi.kcode = strKCode.getArrayList().replaceAll(" ", "");
		poi.selType = msgId;
		Hotline_ap.getInstance().sendConnectedMessage(poi, getActivity());
	}

	/** 分享位置 */
	private void shareLocation() {
		// Does nothing when isPromptNoNet reports no network. Otherwise the chosen side must have
		// a name that is neither empty nor the search_no_result string before share dialog 87
		// opens; if not, a failure toast is shown.
		boolean b = HMIModeUtils.isPromptNoNet();
		if (!b) {
			if (poiType == -1) {
				if (TextUtils.isEmpty(cPoiName)
						|| NaviAppUtil.getPoiName(cPoiName).equals(
								NaviAppUtil.getString(R.string.search_no_result))) {
					Toast.makeText(getContext(), "获取位置失败", Toast.LENGTH_LONG)
							.show();
					return;
				}
			} else if (poiType == 0) {
				if (TextUtils.isEmpty(cPoiName_)
						|| NaviAppUtil.getPoiName(cPoiName_).equals(
								NaviAppUtil.getString(R.string.search_no_result))) {
					Toast.makeText(getContext(), "获取位置失败", Toast.LENGTH_LONG)
							.show();
					return;
				}
			}
			CldCustomDialogUtil.showDialog(getContext(), 87, this);
		}
	}

	protected void showUMShareDialog(String district, String point,
			String keyCode) {
		// Passes the point name, key code and district to CldUMengShare in that argument order,
		// together with the shared controller.
		new CldUMengShare(getActivity(), mController, point, keyCode, district,
				null);
	}

	/***
	 * 从K码输入界面返回，回填输入的K码
	 */
	@Override
	protected boolean onReEnter() {
		// Refills the fields from inputKcode using the same 3/3/3 split as paste and enables the
		// positioning button. This happens only when inputKcode has at least nine characters;
		// anything shorter leaves the fields as they were.
		if (inputKcode != null && inputKcode.length() >= 9
				&& edtKWorda_a != null) {
			if (edtKWord_a != null && edtlKWords_a != null) {
				edtKWord_a.setText(inputKcode.substring(0, 3));
				edtlKWords_a.setText(inputKcode.substring(3, 6));
				edtKWorda_a.setText(inputKcode.substring(6, 9));
				((EditText) edtKWord_a.getObject()).clearFocus();
				((EditText) edtlKWords_a.getObject()).clearFocus();
				((EditText) edtKWorda_a.getObject()).clearFocus();
			}
			/* 到位导航按钮置为可用 */
			HFButtonWidget positionBtn = (HFButtonWidget) HMIModeUtils
					.findWidgetById(this, WIDGET_ID_BTN_POSITIONING);
			if (positionBtn != null) {
				positionBtn.setEnabled(true);
			}
		}
		return super.onReEnter();
	}

	/** 友盟分享 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		/** 使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		// SSO authorization results are forwarded to the social-share handler registered for this
		// request code before the base class sees the result.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 等待位置名称获取完成后发送收藏消息
	private void collectProcess() {
		// Runs on a new thread because it waits for the chosen side's POI name flag. While waiting
		// it shows a progress dialog if none is showing, and once the flag is set it sends 4002 or
		// 4003, which the message listener turns into a collect call. With any poiType other than
		// -1 or 0 the thread ends at once.
		new Thread(new Runnable() {
			public void run() {
				// 获取当前中心点
				final HPDefine.HPWPoint cPoint = new HPDefine.HPWPoint();
				mapView.getCenter(2, cPoint);
				// 获取当前车标位置
				final HPDefine.HPWPoint cPoint_ = new HPDefine.HPWPoint();
				mapView.getCenter(0, cPoint_);
				if (poiType == -1) {
					while (true) {
						if (isGetCursorName) {
							HFModesManager.sendMessage(null,
									4002, -1, null);
							break;
						} else {
							if (!HFModesManager.isShowingProgress()) {
								HFModesManager.showProgress("正在收藏...");
							}
						}
					}
				} else if (poiType == 0) {
					while (true) {
						if (isGetCurrentName) {
							HFModesManager.sendMessage(null,
									4003, -1, null);
							break;
						} else {
							if (!HFModesManager.isShowingProgress()) {
								HFModesManager.showProgress("正在收藏...");
							}
						}
					}
				}
			}
		}).start();
	}

	// 底部按钮对话框
	public void showSysMsg(Context context) {
		// Builds the bottom "more" dialog at eight twelfths of the screen width, so a
		// 1080-pixel-wide screen gives a 720-pixel dialog. Its list items come from
		// R.array.kcode_operation_more.
		Resources resources = context.getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		// 设置屏幕大小
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;

		final Sys_CustomDialog dialog = new Sys_CustomDialog(context,
				screenWidth * 8 / 12, WindowManager.LayoutParams.WRAP_CONTENT,
				R.layout.k_navione_xml, R.style.sys_dialog);
		dialog.setOnCancelListener(new DialogListener());
		String[] aray = resources.getStringArray(R.array.kcode_operation_more);
		ListView listview = (ListView) dialog.findViewById(R.id.k_list);
		listview.setDividerHeight(0);
		listview.setDivider(null);
		HMIModeUtils.Dialog_M22_Adapter adapter = new HMIModeUtils.Dialog_M22_Adapter(
				context, aray, resources);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The dialog is dismissed before any action runs. Positions 0–2 then copy, share
				// or collect for the side picked by poiType, and position 3 only dismisses.
				dialog.dismiss();
				if (poiType == -1) {
					switch (position) {
					case 0:
						if (cursorstr != null && cursorstr.length() > 0) {
							getActivity();
							CldSetting.put("copyKCodeContent",
									cursorstr);
							// 粘贴按钮置为可用
							HFButtonWidget pasteBtn = getButton("btnPaste");
							if (pasteBtn != null) {
								pasteBtn.setEnabled(true);
							}
							Toast.makeText(getActivity(), "k码已复制",
									50).show();
						}

						break;
					case 1:
						shareLocation();
						break;
					case 2:
						collectProcess();
						break;
					case 3:
						dialog.dismiss();
						break;
					}
				} else if (poiType == 0) {
					switch (position) {
					case 0:
						if (currentstr != null && currentstr.length() > 0) {
							getActivity();
							CldSetting.put("copyKCodeContent",
									currentstr);
							// 粘贴按钮置为可用
							HFButtonWidget pasteBtn = getButton("btnPaste");
							if (pasteBtn != null) {
								pasteBtn.setEnabled(true);
							}
							Toast.makeText(getActivity(), "k码已复制",
									Toast.LENGTH_SHORT).show();
						}
						break;
					case 1:
						shareLocation();
						break;
					case 2:
						collectProcess();
						break;
					case 3:
						dialog.dismiss();
						break;
					}
				}
			}

		});
		dialog.show();

	}

	/**
	 * Cancel listener for the bottom dialog; it dismisses the dialog it receives when that dialog
	 * is not null.
	 */
	public class DialogListener implements DialogInterface.OnCancelListener {
		@Override
		public void onCancel(DialogInterface dialog) {

			if (dialog != null) {
				dialog.dismiss();
			}

		}
	}

	/**
	 * Handles every widget registered through initControl, keyed by the WIDGET_ID constants.
	 */
	class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget sender) {
			switch (sender.getId()) {

			case WIDGET_ID_BTN_BACK:
				// 返回按钮
				HFModesManager.returnMode();
				break;

			case WIDGET_ID_BTN_PASTE:
				// 粘贴按钮
				getActivity();
				// Paste uses the stored code only when it has at least nine characters. It splits
				// the code 3/3/3 into the fields and enables positioning; a shorter or empty
				// stored value changes nothing.
				String copyContent = CldSetting.getString(
						"copyKCodeContent", "");
				String txtKCode = copyContent;
				if (txtKCode != null && txtKCode.length() >= 9
						&& edtKWorda_a != null) {
					if (edtKWord_a != null && edtlKWords_a != null) {
						edtKWord_a.setText(txtKCode.substring(0, 3));
						edtlKWords_a.setText(txtKCode.substring(3, 6));
						edtKWorda_a.setText(txtKCode.substring(6, 9));
						((EditText) edtKWord_a.getObject()).clearFocus();
						((EditText) edtlKWords_a.getObject()).clearFocus();
						((EditText) edtKWorda_a.getObject()).clearFocus();
					}
					/* 到位导航按钮置为可用 */
					HFButtonWidget positionBtn = (HFButtonWidget) HMIModeUtils
							.findWidgetById(CM_Mode_M22.this,
									WIDGET_ID_BTN_POSITIONING);
					if (positionBtn != null) {
						positionBtn.setEnabled(true);
					}
				}
				break;

			case WIDGET_ID_BTN_POSITIONING:
				if (edtKWord_a != null && edtlKWords_a != null
						&& edtKWorda_a != null) {
					// The three fields are joined and stripped of spaces, then must be exactly
					// nine characters; fields "123", "456" and "789" give "123456789".
					String kcode = edtKWord_a.getText().toString()
							+ edtlKWords_a.getText().toString()
							+ edtKWorda_a.getText().toString();
					if (kcode.contains(" ")) {
						kcode = kcode.replace(" ", "");
					}
					if (kcode.length() == 9) {
						// The map is switched to cursor mode 1 before being centered on the code;
						// a return value of 0 from setCenterByKCode counts as success, and
						// anything else shows the generic error.
						mapView.setCursorMode(1);
						int mapViewByKCode = mapView.setCenterByKCode(1, kcode);
						if (mapViewByKCode == 0) {
							String content = String.valueOf(kcode.charAt(0));
							// Success is followed by two more checks: the first character must be
							// one of 5, 6, 7 or 8, and the code must not contain l, L, o or O.
							// These checks run after the map has already been centered.
							if ("5678".indexOf(content) != -1) {
								// 判断是否不包含指定字符串
								if (kcode.contains("l") || kcode.contains("L")
										|| kcode.contains("o")
										|| kcode.contains("O")) {
									// 输入的k码不能含有l或o
									HFModesManager.showDialog(
											"输入的k码不能含有l或o", null, null);
									break;
								}
								// The global current position and position index are reset before
								// leaving. CldModeB1 opens only when fromMode is "A1", "B1" or
								// "B2"; for B1 and B2, hmiGvp.fromModeName is also set to "M22".
								// Any other value stays on this screen.
								hmiGvp.currentPosition.setX(0);
								hmiGvp.currentPosition.setY(0);
								hmiGvp.position = -1;
								if (fromMode != null && fromMode.length() > 0) {
									if (fromMode.equals("A1")) {
										Intent intent = new Intent();
										intent.setClass(getActivity(),
												CldModeB1.class);
										intent.putExtra("fromMode", "M22");
										HFModesManager.createMode(intent, 0);
									} else if (fromMode.equals("B1")
											|| fromMode.equals("B2")) {
										hmiGvp.fromModeName = "M22";
										Intent intent = new Intent();
										intent.setClass(getActivity(),
												CldModeB1.class);
										intent.putExtra("fromMode", "M22");
										HFModesManager.createMode(intent, 0);
									}
								}
								break;
							} else {
								HFModesManager
										.showDialog(
												"输入的k码第一位要为5到8,请输入正确的k码",
												null, null);
								break;
							}
						} else {
							HFModesManager.showDialog("输入k码有误。", null, null);
						}
					} else {
						HFModesManager.showDialog("输入k码有误。", null, null);
					}
					break;
				}
				break;

			case WIDGET_ID_EDIT_KWORD_A:
			case WIDGET_ID_EDIT_KWORDS_A:
			case WIDGET_ID_EDIT_KWORDA_A:

				// Opens CM_Mode_M41 and records the current field contents in inputKcode, which
				// onReEnter reads back.
				HFModesManager.createMode(CM_Mode_M41.class, 0);
				inputKcode = edtKWord_a.getText().toString()
						+ edtlKWords_a.getText().toString()
						+ edtKWorda_a.getText().toString();
				break;

			case WIDGET_ID_BTN_MORE:
				// 光标位置更多操作
				poiType = -1;
				CldCustomDialogUtil.showDialog(getActivity(), 14,
						CM_Mode_M22.this);
				break;
			case WIDGET_ID_BTN_MORE_:
				// 当前位置更多操作
				poiType = 0;
				CldCustomDialogUtil.showDialog(getActivity(), 14,
						CM_Mode_M22.this);
				break;
			case WIDGET_ID_IMG_BGNAVIGATIONHISTORY_:
				((EditText) edtKWord_a.getObject()).clearFocus();
				((EditText) edtlKWords_a.getObject()).clearFocus();
				((EditText) edtKWorda_a.getObject()).clearFocus();
				// Tapping the background clears focus from all three fields and hides the soft
				// keyboard for each field's window.
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// 隐藏软键盘
				imm.hideSoftInputFromWindow(
						((EditText) edtKWord_a.getObject()).getWindowToken(), 0);
				imm.hideSoftInputFromWindow(
						((EditText) edtlKWords_a.getObject()).getWindowToken(),
						0);
				imm.hideSoftInputFromWindow(
						((EditText) edtKWorda_a.getObject()).getWindowToken(),
						0);
				break;

			default:
				break;
			}

		}

	}

	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
		@Override
		public void OnHandleMessage(Context context, Message msg) {
			System.out.println("HPPSGetNearestInfoInterface lDistrictID --"
					+ msg.obj);
			System.out.println("HPPSGetNearestInfoInterface msg.arg1 --"
					+ msg.arg1);
			System.out.println("HPPSGetNearestInfoInterface msg.arg2 --"
					+ msg.arg2);
			// A message with a null obj is ignored, whatever its what value.
			if (msg != null && msg.obj != null) {
				switch (msg.what) {
				// 光标位置行政名消息
				case 4000:
					// obj carries the district id as an Integer. The cursor label shows
					// "district\nname" when a usable POI name has already arrived and the district
					// alone otherwise. An empty district with a missing or no-result name shows
					// the cursorPositionInfor text.
					isGetCursorDistrictName = true;
					cursorAreaStr = HMIModeUtils
							.cnv_hmi_GetAdaptiveDistrictName(sysEnv,
									(Integer) msg.obj, false);
					if (cursorAreaStr != null && cursorAreaStr.length() > 0) {
						if (cursorAreaStr.length() > 11) {
							cursorAreaStr = cursorAreaStr.substring(0,
									11)
									+ "...";
						}
						if (isGetCursorName) {
							if (!TextUtils.isEmpty(cPoiName)
									&& !NaviAppUtil.getPoiName(cPoiName)
											.equals(NaviAppUtil
													.getString(R.string.search_no_result))) {
								lblLocateda.setText(cursorAreaStr + "\n"
										+ cPoiName);
							} else {
								lblLocateda.setText(cursorAreaStr);
							}
						} else {
							lblLocateda.setText(cursorAreaStr);
						}
					} else if (isGetCursorName
							&& (TextUtils.isEmpty(cPoiName) || (NaviAppUtil
									.getPoiName(cPoiName).equals(NaviAppUtil
									.getString(R.string.search_no_result))))) {
						lblLocateda.setText(NaviAppUtil
								.getString(R.string.cursorPositionInfor));
					}
					System.out
							.println("HMIMessageId.MSG_ID_KCODE--cursorAreaStr--"
									+ cursorAreaStr);
					// In cursor mode 0 both sides share one district, so the truncated cursor area
					// is copied to the current side. The current label is then composed with
					// cPoiName_ by the same rules as the cursor label.
					if (mapView.getCursorMode() == 0) {
						isGetCurrentDistrictName = true;
						currentAreaStr = cursorAreaStr;
						if (currentAreaStr != null && currentAreaStr.length() > 0) {
							lblLocateda_.setText(currentAreaStr);
							if (isGetCurrentName) {
								if (!TextUtils.isEmpty(cPoiName_)
										&& !NaviAppUtil.getPoiName(cPoiName_)
												.equals(NaviAppUtil
														.getString(R.string.search_no_result))) {
									lblLocateda_.setText(currentAreaStr + "\n"
											+ cPoiName_);
								} else {
									lblLocateda_.setText(currentAreaStr);
								}
							} else {
								lblLocateda_.setText(currentAreaStr);
							}
						} else if (isGetCurrentName
								&& (TextUtils.isEmpty(cPoiName_) || (NaviAppUtil
										.getPoiName(cPoiName_)
										.equals(NaviAppUtil
												.getString(R.string.search_no_result))))) {
							lblLocateda_.setText(NaviAppUtil
									.getString(R.string.currentPositionInfor));
						}

					}
					break;
				// 车标位置行政名消息
				case 4001:
					System.out
							.println("HMIOnMessageListenerHMIOnMessageListenerMSG_ID_KCODE11--"
									+ "");
					// Mirrors case 4000 for the current side: it truncates to 11 characters plus
					// "...", combines the area with cPoiName_ when that name is usable, and falls
					// back to the currentPositionInfor text.
					isGetCurrentDistrictName = true;
					currentAreaStr = HMIModeUtils
							.cnv_hmi_GetAdaptiveDistrictName(sysEnv,
									(Integer) msg.obj, false);
					if (currentAreaStr != null && currentAreaStr.length() > 0) {
						if (currentAreaStr.length() > 11) {
							currentAreaStr = currentAreaStr.substring(0,
									11)
									+ "...";
						}
						lblLocateda_.setText(currentAreaStr);
						if (isGetCurrentName) {
							if (!TextUtils.isEmpty(cPoiName_)
									&& !NaviAppUtil.getPoiName(cPoiName_)
											.equals(NaviAppUtil
													.getString(R.string.search_no_result))) {
								lblLocateda_.setText(currentAreaStr + "\n"
										+ cPoiName_);
							} else {
								lblLocateda_.setText(currentAreaStr);
							}
						} else {
							lblLocateda_.setText(currentAreaStr);
						}
					} else if (isGetCurrentName
							&& (TextUtils.isEmpty(cPoiName_) || (NaviAppUtil
									.getPoiName(cPoiName_).equals(NaviAppUtil
									.getString(R.string.search_no_result))))) {
						lblLocateda_.setText(NaviAppUtil
								.getString(R.string.currentPositionInfor));
					}
					System.out.println("HMIMessageId.MSG_ID_KCODE+1--currentAreaStr--"
							+ currentAreaStr);
					break;
				// 光标位置收藏消息
				case 4002:
					System.out
							.println("HMIMessageId.MSG_ID_KCODE + 2HMIMessageId.MSG_ID_KCODE + 2");
					// Closes the progress dialog shown by collectProcess, then collects the point
					// at the cursor center read now, with the cursor POI name and type 2.
					if (HFModesManager.isShowingProgress()) {
						HFModesManager.closeProgress();
					}
					// 获取当前中心点
					HPDefine.HPWPoint cPoint = new HPDefine.HPWPoint();
					mapView.getCenter(2, cPoint);
					CldFavoritesUtil.collectProcess(CM_Mode_M22.this, cPoint,
							cPoiName, 2);
					break;
				// 当前收藏消息
				case 4003:
					// Same as 4002 for the current side, reading center 0 and collecting with
					// cPoiName_ and type 0.
					if (HFModesManager.isShowingProgress()) {
						HFModesManager.closeProgress();
					}
					System.out
							.println("HMIMessageId.MSG_ID_KCODE + 3HMIMessageId.MSG_ID_KCODE + 3");
					// 获取当前车标位置
					HPDefine.HPWPoint cPoint_ = new HPDefine.HPWPoint();
					mapView.getCenter(0, cPoint_);
					System.out.println("cPoint_.getX()--" + cPoint_.getX()
							+ "cPoint_.getX()--" + cPoint_.getY());
					CldFavoritesUtil.collectProcess(CM_Mode_M22.this, cPoint_,
							cPoiName_, 0);
					break;
				// 添加收藏成功
				case 10052:
					// Results of the favorites add: 10052 reports success, and 10053 reports that
					// the favorites limit was reached.
					Toast.makeText(getActivity(), "已收藏", Toast.LENGTH_SHORT)
							.show();
					break;
				case 10053:
					Toast.makeText(getActivity(), "已达最多收藏个数",
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		}
	}

	/** KWORD输入变化监听 */
	protected class CMOnTextChangedListener implements
			HFEditWidget.HFOnTextChangedInterface {
		/**
		 * Moves focus between the three three-character fields as text changes, then enables
		 * positioning once the fields hold nine characters in total.
		 */
		@Override
		public void onTextChanged(HFEditWidget sender, Editable s) {
			int length = s.toString().length();
			switch (sender.getId()) {

			case WIDGET_ID_EDIT_KWORD_A:
				// The first field keeps focus until it holds three characters; at three or more,
				// focus moves to the second field.
				if (length < 3) {
					((EditText) edtKWord_a.getObject()).requestFocus();
				} else {
					((EditText) edtlKWords_a.getObject()).requestFocus();
				}
				break;
			case WIDGET_ID_EDIT_KWORDS_A:
				// In the second field, a partial entry keeps focus there and a full entry moves on
				// to the third field. An emptied field moves focus back to the first field with
				// the caret at its end, provided the first field has text.
				if (edtlKWords_a.getText().toString().length() < 3) {
					if (edtlKWords_a.getText().toString().length() == 0) {
						((EditText) edtlKWords_a.getObject()).requestFocus();
						if (edtKWord_a.getText().toString().length() > 0) {
							((EditText) edtKWord_a.getObject()).requestFocus();
							edtKWord_a.setCursorPosition(edtKWord_a.getText()
									.toString().length());
						}
					} else {
						((EditText) edtlKWords_a.getObject()).requestFocus();
					}
				} else {
					if (edtlKWords_a.getText().toString().length() >= 3) {
						((EditText) edtKWorda_a.getObject()).requestFocus();
					}
				}
				break;
			case WIDGET_ID_EDIT_KWORDA_A:
				// When the first field is incomplete, a full third field sends focus back to the
				// first. When the third field is emptied, focus goes to the second field if it has
				// text, or otherwise stays on the third.
				if (edtKWord_a.getText().toString().length() < 3) {
					if (edtKWorda_a.getText().toString().length() >= 3) {
						((EditText) edtKWord_a.getObject()).requestFocus();
					}
					if (edtKWorda_a.getText().toString().length() == 0) {
						if (edtlKWords_a.getText().toString().length() > 0) {
							((EditText) edtlKWords_a.getObject()).requestFocus();
							edtlKWords_a.setCursorPosition(edtlKWords_a
									.getText().toString().length());
						} else {
							if (edtKWorda_a.getText().toString().length() > 0) {
								((EditText) edtKWorda_a.getObject())
										.requestFocus();
								edtKWorda_a.setCursorPosition(edtKWorda_a
										.getText().toString().length());
							}
						}
					}
				} else {
					// When the first field is complete but the second is not, a full third field
					// sends focus to the second.
					if (edtlKWords_a.getText().toString().length() < 3) {
						if (edtKWorda_a.getText().toString().length() >= 3) {
							((EditText) edtlKWords_a.getObject())
									.requestFocus();
						}
					} else {
						// With the first two fields complete, an emptied third field moves focus
						// back to the second field, or to the first if the second is empty, and a
						// partial one keeps focus.
						if (edtKWorda_a.getText().toString().length() < 3) {
							if (edtKWorda_a.getText().toString().length() == 0) {
								if (edtlKWords_a.getText().toString().length() > 0) {
									((EditText) edtlKWords_a.getObject())
											.requestFocus();
									edtlKWords_a.setCursorPosition(edtlKWords_a
											.getText().toString().length());
								} else {
									((EditText) edtKWord_a.getObject())
											.requestFocus();
									edtKWord_a.setCursorPosition(edtKWord_a
											.getText().toString().length());
								}
							} else {
								((EditText) edtKWorda_a.getObject())
										.requestFocus();
							}
						}
						// All three fields complete: focus is cleared and the soft keyboard is
						// hidden for every field.
						if (edtKWorda_a.getText().toString().length() >= 3) {
							((EditText) edtKWord_a.getObject()).clearFocus();
							((EditText) edtlKWords_a.getObject()).clearFocus();
							((EditText) edtKWorda_a.getObject()).clearFocus();

							InputMethodManager imm = (InputMethodManager) getActivity()
									.getSystemService(
											Context.INPUT_METHOD_SERVICE);
							// 隐藏软键盘
							imm.hideSoftInputFromWindow(
									((EditText) edtKWord_a.getObject())
											.getWindowToken(), 0);
							imm.hideSoftInputFromWindow(
									((EditText) edtlKWords_a.getObject())
											.getWindowToken(), 0);
							imm.hideSoftInputFromWindow(
									((EditText) edtKWorda_a.getObject())
											.getWindowToken(), 0);
						}
					}
				}
				break;

			default:
				break;
			}
			/* 根据输入长度设置到位导航按钮是否可用 */
			HFButtonWidget positionBtn = (HFButtonWidget) HMIModeUtils
					.findWidgetById(CM_Mode_M22.this,
							WIDGET_ID_BTN_POSITIONING);
			// For example, 3 + 3 + 2 = 8 characters disables the positioning button, and 3 + 3 + 3
			// = 9 enables it.
			int length_ = edtKWord_a.getText().toString().length()
					+ edtlKWords_a.getText().toString().length()
					+ edtKWorda_a.getText().toString().length();
			if (positionBtn != null) {
				if (length_ >= 9) {
					positionBtn.setEnabled(true);
				} else {
					positionBtn.setEnabled(false);
				}
			}
		}
	}

	/** 更新位置名称显示 */
	public Handler handler = new Handler() {
		// Receives the POI-name results of the ViewLoad requests started in initControls. The
		// no-argument Handler constructor binds it to the looper of the thread that creates this
		// object.
		@Override
		public void handleMessage(Message msg) {
			// 获取当前中心点
			HPDefine.HPWPoint cPoint = new HPDefine.HPWPoint();
			mapView.getCenter(2, cPoint);
			String poiName_ = "";
			HPDefine.HPWPoint cPoint_ = new HPDefine.HPWPoint();
			mapView.getCenter(0, cPoint_);
			switch (msg.what) {
			// The cursor name lookup succeeded. A queued 50005 is removed so a later failure
			// cannot override this result. cPoiName stores the name normalized by getPoiName,
			// while the label shows the raw name.
			case 50004:
				isGetCursorName = true;
				if (mapView.getCursorMode() == 0) {
					isGetCurrentName = true;
				}
				String poiName = (String) msg.obj;
				cPoiName = poiName;
				cPoiName = NaviAppUtil.getPoiName(cPoiName);
				handler.removeMessages(50005);
				// 更新界面数据显示
				if (isGetCursorDistrictName) {
					if (poiName != null &&  poiName.length() > 0) {
						if (!TextUtils.isEmpty(cursorAreaStr)) {
							lblLocateda.setText(cursorAreaStr + "\n"
									+ poiName);
						} else {
							lblLocateda.setText(poiName);
						}
					} else {
						if (TextUtils.isEmpty(currentAreaStr)) {
							lblLocateda.setText(NaviAppUtil
									.getString(R.string.cursorPositionInfor));
						}
					}
				} else {
					if (poiName != null && poiName != null &&  poiName.length() > 0) {
						lblLocateda.setText(poiName);
					}
				}
				// In cursor mode 0 the current side is the same place, so the name is copied to
				// cPoiName_ and the current label is composed by the same rules.
				if (mapView.getCursorMode() == 0) {
					cPoiName_ = cPoiName;
					poiName_ = poiName;
					if (isGetCurrentDistrictName) {
						if (poiName_ != null &&  poiName_.length() > 0) {
							if (!TextUtils.isEmpty(currentAreaStr)) {
								lblLocateda_.setText(currentAreaStr + "\n"
										+ poiName_);
							} else {
								lblLocateda_.setText(poiName_);
							}
						} else {
							if (TextUtils.isEmpty(currentAreaStr)) {
								lblLocateda_.setText(NaviAppUtil
										.getString(R.string.currentPositionInfor));
							}
						}
					} else {
						if (poiName_ != null &&  poiName_.length() > 0) {
							lblLocateda_.setText(poiName_);
						}
					}
				}
				break;
			// The cursor name lookup failed. A queued 50004 is removed, and isGetCursorName is
			// still set so that collectProcess can stop waiting. The failure payload becomes the
			// name on both sides.
			case 50005:
				handler.removeMessages(50004);
				isGetCursorName = true;
				String poiName_1 = (String) msg.obj;
				cPoiName = poiName_1;
				cPoiName = NaviAppUtil.getPoiName(cPoiName);
				cPoiName_ = cPoiName;
				// 更新界面数据显示
				if (isGetCursorDistrictName) {
					if (TextUtils.isEmpty(cursorAreaStr)) {
						lblLocateda.setText(NaviAppUtil
								.getString(R.string.cursorPositionInfor));
					}
				}
				// In cursor mode 0 the current side also counts as resolved, and it shows the
				// currentPositionInfor text when its area is empty.
				if (mapView.getCursorMode() == 0) {
					isGetCurrentName = true;
					if (isGetCurrentDistrictName) {
						if (TextUtils.isEmpty(currentAreaStr)) {
							lblLocateda_.setText(NaviAppUtil
									.getString(R.string.currentPositionInfor));
						}
					}
				}
				// 继续执行车标位置获取失败的处理
			case 50007:
				// 50005 falls through to here with msg.what still 50005, so this flag is set only
				// for a real 50007. Both paths remove any queued 50006 and show the
				// currentPositionInfor text when the current district has arrived empty.
				if (msg.what == 50007) {
					isGetCurrentName = true;
				}
				handler.removeMessages(50006);
				if (isGetCurrentDistrictName) {
					if (TextUtils.isEmpty(currentAreaStr)) {
						lblLocateda_.setText(NaviAppUtil
								.getString(R.string.currentPositionInfor));
					}
				}
				break;
			case 50006:
				// The current name lookup succeeded. A queued 50007 is removed, and the current
				// label is composed the same way as in case 50004, using currentAreaStr and the
				// raw name.
				isGetCurrentName = true;
				String currentPoiName = (String) msg.obj;
				cPoiName_ = currentPoiName;
				cPoiName_ = NaviAppUtil.getPoiName(cPoiName_);
				handler.removeMessages(50007);
				if (isGetCurrentDistrictName) {
					if (currentPoiName != null &&  currentPoiName.length() > 0) {
						if (!TextUtils.isEmpty(currentAreaStr)) {
							lblLocateda_.setText(currentAreaStr + "\n"
									+ currentPoiName);
						} else {
							lblLocateda_.setText(currentPoiName);
						}
					} else {
						if (TextUtils.isEmpty(currentAreaStr)) {
							lblLocateda_.setText(NaviAppUtil
									.getString(R.string.currentPositionInfor));
						}
					}
				} else {
					if (currentPoiName != null &&  currentPoiName.length() > 0) {
						lblLocateda_.setText(currentPoiName);
					}
				}
				break;
			}
		}
	};
}
