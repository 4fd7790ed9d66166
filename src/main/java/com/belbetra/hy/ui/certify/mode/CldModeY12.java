/*
 * Shows why real-name certification failed, using the reason from the account's licence info. The
 * reason appears in a one-group expandable list whose group layout is rebuilt so the reason label
 * grows with the text and the two pictures shift down below it. onInit runs initDatas before
 * initControls because the adapter installed there reads reason. The return button clears the
 * "messagebox" flag and leaves the mode; the submit button opens Y38.
 */
package com.belbetra.hy.ui.certify.mode;

import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.account.bean.CldLicenceInfo;
import com.belbetra.setting.CldSetting;

public class CldModeY12 extends BaseHFModeFragment{
	private HFExpandableListWidget listPicture;
	private HFImageWidget imgPicture1;
	private HFImageWidget imgPicture2;
	private CldLicenceInfo licenceInfo;
	private String reason;
	private HFLabelWidget reasonLbl;
	private HFLabelWidget lblAuditnotthrough;
	private HFWidgetBound boundLbl;
	private HFWidgetBound boundImgPicture1;
	private HFWidgetBound boundImgPicture2;
	private HFImageWidget img1;
	public static final String KEY_USER_CERTIFY_FAILURE = "certifyfiluer";
	private static final int NUMBERS=29;//实名认证原因中一行显示的文字个数

	/**
	 * 标识按钮
	 */
	private final int BTN_ID_RETURN = 1,BTN_ID_SUBMIT=2;
	/**
	 * Created when the field is initialised, so it already exists when initControls registers it
	 * through setListener.
	 */
	private HFUserStartFailureClickListener listener = new HFUserStartFailureClickListener();
	@Override
	protected boolean onInit() {
		initDatas();
		initControls();
		initLayers();
		refreshDatas();
		return false;
	}
	
	private void initDatas() {
		// Sets starGuideFirstShow true in settings every time this screen initialises.
		CldSetting.put("starGuideFirstShow", true);
		licenceInfo = CldKAccountAPI.getInstance().getUserInfoDetail().getLicenceInfo();
		reason = licenceInfo.reason;
	}
	
	@Override
	protected boolean initControls() {
		setListener(listener);
		bindControl(BTN_ID_RETURN, "btnLeft");
		bindControl(BTN_ID_SUBMIT, "btnSubmit");
		
		listPicture = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "lstPicture");
		listPicture.setAdapter(new CertifyFailureGroupAdapter());
		
		return true;
	}
	

	protected class HFUserStartFailureClickListener implements HFBaseWidget.HFOnWidgetClickInterface { 
		@Override
		public void onClick(HFBaseWidget mImage) {
			int nId = mImage.getId();
			switch (nId) {
			case BTN_ID_RETURN: 
				// The flag is reset only when it holds exactly "messagebox"; any other value is
				// left as it is.
				if(CldSetting.getString("messagebox").equals("messagebox")){
					CldSetting.put("messagebox", "");
				}
				HFModesManager.returnMode();
			    break;
			case BTN_ID_SUBMIT:
				HFModesManager.createMode(CldModeY38.class);
    			break;
		   default:
			    break;
		   }
		}

	}
	
	/**
	 * Reports one group and no children, so all layout work happens in getGroupData on the group
	 * view.
	 */
	private class CertifyFailureGroupAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

		@Override
		public int getChildCount(int groupPosition) {
			return 0;
		}

		@Override
		public int getGroupCount() {
			return 1;
		}

		@Override
		public View getChildData(int groupPosition, int childPosition, View child) {
			return null;
		}

		private HFImageWidget imgBg;
		@Override
		public View getGroupData(int groupPosition, View group) {
			HFLayerWidget view = (HFLayerWidget) group;
			imgBg = (HFImageWidget) CldModeUtils.findWidgetByName(view, "imgBg");
			img1 = (HFImageWidget) CldModeUtils.findWidgetByName(view, "img1");
			imgPicture1 = (HFImageWidget) CldModeUtils.findWidgetByName(view, "imgPicture1");
			imgPicture2 = (HFImageWidget) CldModeUtils.findWidgetByName(view, "imgPicture2");
			
			int imgBgHeight = imgBg.getBound().getHeight();
			// Vertical gap between the two pictures as laid out. Example: picture 1 at top 100
			// with height 200 and picture 2 at top 320 gives 20, and that gap is kept after both
			// pictures move.
			int numberLine = imgPicture2.getBound().getTop()-imgPicture1.getBound().getTop()-imgPicture1.getBound().getHeight();
			
			reasonLbl = (HFLabelWidget) CldModeUtils.findWidgetByName(view, "lbl5");
			
			//设置审核不通过原因
			boundLbl = reasonLbl.getBound();
			int lblHeight = boundLbl.getHeight();
			// Width of one character at scaled size 26, added to the label height once for each
			// extra line of reason text.
			int stringWidth = CldModeUtils.getStringWidth(getContext(), "小", CldModeUtils.getScaleY(26), 0);
			// With 29 characters per line, a reason of 1 to 29 characters keeps the height, 30 to
			// 58 adds one line and 59 to 87 adds two. Longer reasons match no branch, so the
			// height stays as read from the layout.
			if(reason.length()<=NUMBERS){
				boundLbl.setHeight(lblHeight);
			}else if(reason.length()>NUMBERS&&reason.length()<=NUMBERS*2){
				boundLbl.setHeight(lblHeight+stringWidth);
			}else if(reason.length()>NUMBERS*2&&reason.length()<=NUMBERS*3){
				boundLbl.setHeight(lblHeight+stringWidth*2);
			}
			boundLbl.setTop(img1.getBound().getTop() + img1.getBound().getHeight());
			reasonLbl.setBound(boundLbl);
			reasonLbl.setText(reason);
			
			//设置失败原因图片位置
			lblAuditnotthrough = (HFLabelWidget) CldModeUtils.findWidgetByName(view, "lblAuditnotthrough");
			boundImgPicture1 = imgPicture1.getBound();
			// Picture 1 is placed directly below the reason label, which itself sits under img1.
			boundImgPicture1.setTop(img1.getBound().getTop() + img1.getBound().getHeight()+reasonLbl.getBound().getHeight());
			imgPicture1.setBound(boundImgPicture1);
			
			boundImgPicture2 = imgPicture2.getBound();
			boundImgPicture2.setTop(img1.getBound().getTop() + img1.getBound().getHeight()+reasonLbl.getBound().getHeight()+imgPicture1.getBound().getHeight()+numberLine);
			imgPicture2.setBound(boundImgPicture2);
			
			// The background grows by three times the final label height, not by the exact
			// increase added above.
			imgBg.getBound().setHeight(imgBgHeight+reasonLbl.getBound().getHeight()*3);
			return group;
		}
		
		
	}
	
	private void refreshDatas(){
	}

	@Override
	protected String getModeName() {
		return "Y12";
	}

	@Override
	protected boolean initLayers() {
		return false;
	}
	

}
