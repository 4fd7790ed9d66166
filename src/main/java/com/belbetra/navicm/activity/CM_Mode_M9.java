/*
 * Builds the "M9.lay" about screen. initControls assembles a version string once from the native
 * project info, the map data version and the channel code, then installs a nine-row list. Rows 0
 * to 4 show the version and the map data's approval, ISBN, compiler and publisher, using fixed
 * fallback text when the map info field is empty. Rows 6 and 7 open web pages and fall back to an
 * in-app mode when no browser starts, and row 8 places a phone call.
 */
package com.belbetra.navicm.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.apputils.jni.CldAppUtilJni;
import com.belbetra.cm.mapmgr.CldMapLoader;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.base.BaseHFModeFragment;

/**
 * 关于界面
 */

public class CM_Mode_M9 extends BaseHFModeFragment {
	private final static int WIDGET_ID_BTN_BACK = 1;
	private HFExpandableListWidget listWidget = null;
	private MyExpandableListAdapter listviewAdapter;
	/**
	 * Filled once in initControls and read only by row 0 of the adapter.
	 */
	private String version = null;// 版本号
	private String mapver = null;
	/**
	 * Shared by rows 6 to 8; the catch blocks declare a local Intent with the same name instead.
	 */
	private Intent intent = null;

	@Override
	protected String getModeName() {
		return "M9.lay";
	}

	@Override
	protected boolean onInit() {
		// sysEnv is the inherited field, set before the controls are built.
		sysEnv = NaviAppCtx.getHPSysEnv();
		initControls();
		return true;
	}

	private boolean initControls() {
		/*
		 * 设置监听器
		 */
		HMIOnCtrlClickListener clickListener = new HMIOnCtrlClickListener();
		/*
		 * 设置版本号
		 */

		// 程序版本号
		version = CldAppUtilJni.getProjectInfo().substring(0, 12);

		// 地图数据版本
		mapver = CldMapLoader.getMapVerInfo().version;

		// Appends characters 0 to 2 and 7 to 10 of the map version. For example, "ABCDEFGHIJKL"
		// gives "ABC" plus "HIJK", which is "ABCHIJK".
		if (mapver != null && mapver.length() > 11) {

			String x = mapver.substring(0, 3);
			String y = mapver.substring(7, 11);

			String z = x + y;

			version += z;

			// 渠道号
			int spCode = NaviAppCtx.getSpCode();
			// A positive channel code 12 appends "(SP12)". The code is added only on this branch,
			// never with the fixed suffix below.
			if (spCode > 0) {
				version += "(SP" + spCode + ")";
			}

		} else {

			// A short or null map version gets a fixed suffix and no channel code.
			version += "3121J0H";
		}

		HMIModeUtils.initControl(WIDGET_ID_BTN_BACK, this, "btnReturn", clickListener,true,true);
		HFLabelWidget versionLbl = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblNavione");
		versionLbl.setText("示例导航V" + NaviAppCtx.getAppVersion());
		versionLbl.setVisible(true);
		listWidget = (HFExpandableListWidget) findWidgetByName("lstVersion_Information");
		listviewAdapter = new MyExpandableListAdapter();
		listWidget.setAdapter(listviewAdapter);
		listWidget.setOnGroupClickListener(new OnListGroupClickListener());
		// Forces the rows to be rebuilt so that getGroupData fills them with the version just
		// assembled.
		ExpandableListView listView = (ExpandableListView) listWidget.getObject();
		listView.invalidateViews();

		setOnMessageListener(new HMIOnMessageListener());
		return true;
	}

	/**
	 * 设置单击事件监听器
	 */
	class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget sender) {
			switch (sender.getId()) {
			case WIDGET_ID_BTN_BACK:
				HFModesManager.returnMode();
				break;
			}
		}
	}

	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
		@Override
		public void OnHandleMessage(Context context, Message msg) {
			switch (msg.what) {
			case 10006:
				HFModesManager.returnMode();
				break;
			}
		}
	}

	class MyExpandableListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
		@Override
		public int getGroupCount() {
			// Nine rows: 0 to 4 get text here, row 5 keeps its layout text, and 6 to 8 act only on
			// click.
			return 9;
		}

		public View getGroupData(int index, View view) {
			HFLabelWidget labelWidget;
			HFLabelWidget labelWidgetVersion;
			String textString;
			HFLayerWidget layer = (HFLayerWidget) view;
			switch (index) {
			case 0:
				labelWidgetVersion = (HFLabelWidget) HMIModeUtils.findWidgetByName(layer, "lblVersion_Number_Text");
				// The two leading spaces indent the value, as in every filled row.
				labelWidgetVersion.setText("  " + version);
				break;
			case 1:
				labelWidget = (HFLabelWidget) HMIModeUtils.findWidgetByName(layer, "lblDrawing_Text");
				textString = CldMapLoader.getMapVerInfo().check;
				// An empty approval number from the map info falls back to a fixed literal; rows 2
				// to 4 do the same.
				if (TextUtils.isEmpty(textString)) {
					textString = "GS(2014)3013号";
				}
				labelWidget.setText("  " + textString);
				break;
			case 2:
				labelWidget = (HFLabelWidget) HMIModeUtils.findWidgetByName(layer, "lblIsbn_Text");
				textString = CldMapLoader.getMapVerInfo().isbn;
				if (TextUtils.isEmpty(textString)) {
					textString = "978-7-89992-269-9";
				}
				labelWidget.setText("  " + textString);
				break;
			case 3:
				labelWidget = (HFLabelWidget) HMIModeUtils.findWidgetByName(layer, "lblCompany_Name");
				textString = CldMapLoader.getMapVerInfo().product;
				if (TextUtils.isEmpty(textString)) {
					textString = "示例公司";
				}
				// The compiler name is followed by "编制" (compiled), and row 4 adds "出版"
				// (published).
				labelWidget.setText("  " + textString + "编制");
				break;
			case 4:
				labelWidget = (HFLabelWidget) HMIModeUtils.findWidgetByName(layer, "lblPress");
				textString = CldMapLoader.getMapVerInfo().publish;
				if (TextUtils.isEmpty(textString)) {
					textString = "广东省地图出版社有限公司";
				}
				labelWidget.setText("  " + textString + "出版");
				break;
			}
			return view;
		}

		@Override
		public int getChildCount(int groupPosition) {
			return 0;
		}

	

		@Override
		public View getChildData(int groupPosition, int childPosition,
				View currentView) {
			return currentView;
		}
	}

	/**
	 * 监听列表分组项事件接口类
	 */
	class OnListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {
		public void OnClick(HFBaseWidget src, HFLayerWidget sender, int index) {
			switch (index) {
			case 6: // 官方网址
			// If starting the browser throws, for example when no app handles the URL, the catch
			// opens CM_Mode_M38 in-app, using the extra key "modeNmae" to pick "M36cn".
			try {
			intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse("http://www.vendor.example");
					intent.setData(content_url);
					startActivity(intent);
				}catch (Exception e) {
					Intent intent = new Intent(getContext(), CM_Mode_M38.class);
					intent.putExtra("modeNmae", "M36cn");
					HFModesManager.createMode(intent);
				}
				break;
			case 7:
				// Same fallback as row 6, but with the value "M36com".
				try {
					Uri uri = Uri.parse("http://www.vendor-service.example");
					intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				} catch (Exception e) {

					Intent intent = new Intent(getContext(), CM_Mode_M38.class);
					intent.putExtra("modeNmae", "M36com");
					HFModesManager.createMode(intent);
				}

				break;
			case 8: // 服务热线
				String number = "400-000-0000";
				if (number != null && number.length() > 0) {
					// Dashes are removed before the number is put into the tel: URI.
					number = number.replace("-", "");
				}
				// ACTION_CALL dials directly rather than opening the dialer, which needs the
				// CALL_PHONE permission. Unlike rows 6 and 7, no exception is caught here.
				intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
				startActivity(intent);
				break;
			default:
				break;
			}

		}

	}
}
