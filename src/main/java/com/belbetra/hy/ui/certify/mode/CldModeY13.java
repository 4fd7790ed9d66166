/*
 * Shows a successful real-name certification: the user's avatar, name, masked driving-licence
 * number, masked plate number and vehicle type, taken from the account's licence info. onInit
 * calls initDatas and initControls before refreshDatas, because refreshDatas needs both the read
 * values and the bound labels. The return button clears the "messagebox" flag and leaves the mode;
 * the submit button opens Y38.
 */
package com.belbetra.hy.ui.certify.mode;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.more.CldMoreUtil;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.account.bean.CldLicenceInfo;
import com.belbetra.setting.CldSetting;

public class CldModeY13 extends BaseHFModeFragment{
	
	private HFImageWidget imgHeadPortrait;
	private HFLabelWidget lblName;
	private HFLabelWidget lblDrivinglicense;
	private HFLabelWidget lblPlatenumbers;
	private HFLabelWidget lblBodyStyle;
	private CldLicenceInfo licenceInfo;
	private String licenceName;
	private String licenceNum;
	private String vehicleType;
	private String vehicleNum;
	/**
	 * 标识按钮
	 */
	private final int BTN_ID_RETURN = 1,BTN_ID_SUBMIT=2,IMG_ID_START = 3;
	private HFUserStartSuccessClickListener listener = new HFUserStartSuccessClickListener();
	private HFImageWidget imgStar;
	@Override
	protected boolean onInit() {
		initDatas();
		initControls();
		initLayers();
		refreshDatas();
		return super.onInit();
	}
	
	private void refreshDatas(){
		CldMoreUtil.setUserPic(false, imgHeadPortrait);
		lblName.setText(licenceName);
		lblDrivinglicense.setText(licenceNum);
		lblPlatenumbers.setText(vehicleNum);
		lblBodyStyle.setText(vehicleType);
	}
	
	private void initDatas() {
		CldSetting.put("starGuideFirstShow", true);
		licenceInfo = CldKAccountAPI.getInstance().getUserInfoDetail().getLicenceInfo();
		// Without licence info, the four text fields stay null and refreshDatas passes null to the
		// labels.
		if(licenceInfo !=null){
			licenceName = licenceInfo.licenceName;
			licenceNum = dealLicenceNum(licenceInfo.licenceNum,1);
			vehicleNum = dealLicenceNum(licenceInfo.vehicleNum,2);
			vehicleType = licenceInfo.vehicleType;
		}
	}
	
	/**
	 * Masks text with '*', keeping the first index characters and the last character visible.
	 * @param text the number to mask
	 * @param index count of leading characters kept visible (1 for licenceNum, 2 for vehicleNum)
	 * @return the masked text
	 */
	private String dealLicenceNum (String text,int index){
		String str1 = "";
		String str2 = "";
		String str3 = "";
		try {
			str1 = text.substring(0, index);
			// replaceAll uses "." as a regex, so every middle character becomes '*'. Example:
			// "ABC1234" with index 2 gives "AB" + "****" + "4" = "AB****4".
			str2 = text.substring(index, text.length()-1).replaceAll(".", "*");//替换字符
			str3 = text.substring(text.length()-1, text.length());
		} catch (Exception e) {
			// Any piece assigned before an exception is kept. Example: "AB" with index 2 sets
			// "AB", then the middle substring(2, 1) throws, so "AB" is returned; a null text
			// returns "".
			e.printStackTrace();
		}
		return str1+str2+str3;
	}
	@Override
	protected boolean initControls() {
		setListener(listener);
		bindControl(BTN_ID_RETURN, "btnLeft");
		bindControl(BTN_ID_SUBMIT, "btnSubmit");
		bindControl(IMG_ID_START, "imgStar");
		// Fetched by id after bindControl has linked the layout's "imgStar" to IMG_ID_START.
		imgStar = getImage(IMG_ID_START);
		
		imgHeadPortrait = (HFImageWidget) findWidgetByName("imgHeadPortrait");
		lblName = (HFLabelWidget) findWidgetByName("lblName1");
		lblDrivinglicense = (HFLabelWidget) findWidgetByName("lblDrivinglicense2");
		lblPlatenumbers = (HFLabelWidget) findWidgetByName("lblPlatenumbers1");
		lblBodyStyle = (HFLabelWidget) findWidgetByName("lblBodyStyle1");
		
		// Shifts the star 12 units left and 5 units up from its position in the layout.
		HFWidgetBound bound = imgStar.getBound();
		int left = bound.getLeft()-12;
		bound.setTop(bound.getTop()-5);
		bound.setLeft(left);
		imgStar.setBound(bound);
		return true;
	}
	

	
	protected class HFUserStartSuccessClickListener implements HFBaseWidget.HFOnWidgetClickInterface { // 按钮监听类
		@Override
		public void onClick(HFBaseWidget mImage) {
			int nId = mImage.getId();
			switch (nId) {
			case BTN_ID_RETURN: 
				// Like Y12, this resets the flag only when it equals "messagebox", then leaves the
				// mode.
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
	 

	@Override
	protected String getModeName() {
		return "Y13";
	}

	@Override
	protected boolean initLayers() {
		return false;
	}

}
