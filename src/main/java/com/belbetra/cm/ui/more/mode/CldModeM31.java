/*
 * Shows a version details screen with the app version, a composed build string and a seven-row
 * list of map data details that fall back to fixed texts. Other rows open two web pages or place a
 * phone call. initDatas builds the build string once, before the adapter is set, and getGroupData
 * reads it on each refresh. The other map fields are read from CldMapLoader each time a row is
 * drawn. initControls must run first, because initDatas fills the labels and list that it finds.
 */
package com.belbetra.cm.ui.more.mode;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.apputils.jni.CldAppUtilJni;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.mapmgr.CldMapLoader;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

public class CldModeM31 extends BaseHFModeFragment {

	private CldModeM31 mMode;
	private HFExpandableListWidget ListVersion;
	private HFLabelWidget lblVersion, lblCareland;
	private final int WIDGET_ID_BTN_BACK = 1;
	private VersionListAdapter versionAdapter;
	private HFImageWidget imgCareland;
	/**
	 * Built once in initDatas and read by row 0 of the list.
	 */
	private String version = null;
	private String mapver = null;

	@Override
	protected String getModeName() {
		return "M31.lay";
	}

	@Override
	protected boolean onInit() {
		mMode = this;
		initControls();
		initDatas();
		return super.onInit();
	}

	@Override
	protected boolean initLayers() {
		return false;
	}

	@Override
	protected boolean initControls() {
		bindControl(WIDGET_ID_BTN_BACK, "btnLeft", new HMIOnCtrlClickListener());
		lblVersion = getLabel("lblVersion");
		lblCareland = getLabel("lblCareland");
		ListVersion = (HFExpandableListWidget) findWidgetByName("ListVersion");
		imgCareland = getImage("imgCareland");
		// Project type 2 draws the app icon at the image widget's current size; other types set
		// the image by numeric id.
		if (CldNvBaseEnv.getProjectType() == 2) {
			Drawable bg = getResources().getDrawable(R.drawable.app_icon160);
			bg.setBounds(0, 0, imgCareland.getBound().getWidth(), imgCareland.getBound().getHeight());
			CldModeUtils.setWidgetDrawable(imgCareland, bg);
		} else {
			CldModeUtils.setWidgetDrawable(imgCareland, 51420);
		}
		setOnMessageListener(new HMIOnMessageListener());
		return true;
	}

	private void initDatas() {
		// Takes the first 12 characters of the project info as the start of the build string.
		version = CldAppUtilJni.getProjectInfo().substring(0, 12); 
		if (CldNvBaseEnv.getProjectType() == 2) {
			version = version.replace("-D", "-L");
        }
		mapver =  CldMapLoader.getMapVerInfo().version;
		// Worked example: a map version "ABCDEFGHIJKL" adds "ABC" + "HIJK" = "ABCHIJK", then
		// "(SP5)" if the SP code is 5; a null or shorter map version appends a fixed suffix and no
		// SP part.
		if (mapver != null && mapver.length() > 11) {
			String s = mapver.substring(0, 3) + mapver.substring(7, 11);
			version += s;
			int SP_KindNo = CldAppUtilJni.getSpCode();
			if (SP_KindNo > 0) {
				version += "(SP" + SP_KindNo + ")";
			}
		} else {
			version += "3121J0H";
		}
		
		if (lblCareland != null) {
			lblCareland.setText(getString(R.string.more_appname));
		}

		if (lblVersion != null) {
			lblVersion.setText("Android V" + CldNvBaseEnv.getAppVersion());
		}

		if (ListVersion != null) {
			// Identity mapping: each of the seven groups uses its own layout item.
			int[] ints = new int[7];
			for (int i = 0; i < ints.length; i++) {
				ints[i] = i;
			}
			ListVersion.setGroupIndexsMapping(ints);
			versionAdapter = new VersionListAdapter();
			ListVersion.setAdapter(versionAdapter);
			ListVersion.notifyDataChanged();

			ListVersion.setOnGroupClickListener(new OnListGroupClickListener());
		}

	}

	class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget widget) {
			if (widget.getId() == WIDGET_ID_BTN_BACK) {
				HFModesManager.returnMode();
			}
		}
	}

	class OnListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {
		@Override
		public void OnClick(HFBaseWidget widget, HFLayerWidget mListGroup, int position) {
			switch (position) {
			// Cases 4 and 5 open web pages with ACTION_VIEW; if the start fails, the stack trace
			// is printed and the screen stays.
			case 4:
				try {
					intent = new Intent();        
					intent.setAction("android.intent.action.VIEW");    
					Uri content_url = Uri.parse("http://www.navi-vendor.example");   
					intent.setData(content_url);  
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 5:
				try {
					Uri uri = Uri.parse("http://www.navi-drive.example");  
			        intent = new Intent(Intent.ACTION_VIEW,uri);  
			        startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}			
				break;
			case 6:
				String strContact = "000-00000000";
				// Dashes are removed so the tel: URI holds only the digits.
				strContact = strContact.replace("-", "");
				final String finalContent = strContact;
				// requestEach reports each permission separately: a grant places the call
				// directly, a denial that may still be asked again shows a toast, and a denial
				// with no further prompt does nothing.
				new RxPermissions(HFModesManager.getMapMode()).requestEach(Manifest.permission.CALL_PHONE)
				.subscribe(new Consumer<Permission>() {
					@Override
					public void accept(Permission permission) throws Exception {
						if (permission.granted) {
							intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + finalContent));
							startActivity(intent);
						} else if (permission.shouldShowRequestPermissionRationale) {
							CldModeUtils.showToast(R.string.perm_need_phone);				
						}
					}
				});
				break;
			}
		}
	}

	/**
	 * Shared by all click cases and replaced on each click, so only the latest intent is kept.
	 */
	private Intent intent = null;
	
	/**
	 * Seven groups and no children; rows 4 and 5 are not changed here and keep their layout text.
	 */
	class VersionListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

		@Override
		public int getGroupCount() {
			return 7;
		}

		@Override
		public int getChildCount(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupData(int groupPosition, View convertView) {

			HFLayerWidget mListGroup = (HFLayerWidget) convertView;

			if(groupPosition == 0){
				HFLabelWidget label = (HFLabelWidget) CldModeUtils
						.findWidgetByName(mListGroup, "lblNumber2");
				label.setText("  " + version);
			}else if(groupPosition == 1){
				HFLabelWidget label = (HFLabelWidget) CldModeUtils
						.findWidgetByName(mListGroup, "lblDrawing2");
				String check = CldMapLoader.getMapVerInfo().check;
				// An empty or null field falls back to a fixed text; rows 2 and 3 follow the same
				// rule.
				label.setText("  " + (TextUtils.isEmpty(check)? "GS(2014)3013号" : check));
			}else if(groupPosition == 2){
				HFLabelWidget label = (HFLabelWidget) CldModeUtils
						.findWidgetByName(mListGroup, "lblISBN2");
				String isbn = CldMapLoader.getMapVerInfo().isbn;
				label.setText("  " + (TextUtils.isEmpty(isbn)? "978-7-89992-269-9" : isbn));
			}else if(groupPosition == 3){
				HFLabelWidget label1 = (HFLabelWidget) CldModeUtils
						.findWidgetByName(mListGroup, "lblCompany1");
				String product =  CldMapLoader.getMapVerInfo().product;
				label1.setText("  " + (TextUtils.isEmpty(product) ? getString(R.string.more_cld_company) : product) + "编制");
				HFLabelWidget label2 = (HFLabelWidget) CldModeUtils
						.findWidgetByName(mListGroup, "lblCompany2");
				String publish = CldMapLoader.getMapVerInfo().publish;
				label2.setText("  " + (TextUtils.isEmpty(publish) ? getString(R.string.more_cld_publish) : publish) + "出版");
			}else if(groupPosition == 6){
				HFLabelWidget label = (HFLabelWidget)CldModeUtils.findWidgetByName(mListGroup,"lblCustomer2");
				label.setText("000-00000000");
			}
			return convertView;
		}

		@Override
		public View getChildData(int groupPosition, int childPosition,
				View convertView) {
			return convertView;
		}

	}

	/**
	 * Registered in initControls; it ignores every message.
	 */
	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

		@Override
		public void OnHandleMessage(Context context, Message msg) {
		}
	}
}
