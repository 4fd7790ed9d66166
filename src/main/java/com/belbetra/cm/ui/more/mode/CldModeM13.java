/*
 * Shows the signed-in user's K-friend profile as a list with eight fixed rows: avatar, level and
 * growth progress; login days, map age and distance; visited cities, which can be folded or
 * expanded; image unlock state; and an entry for contributions. onInit finds the list widget,
 * attaches M13Adapter and then calls refreshData, which stores each successful result in
 * mKFriendInfo and redraws the list. The adapter's rows read the shared fields mKFriendInfo,
 * isFold and isHasExceed. The city row's line group reports overflow through isHasExceed, which
 * makes the expand row appear, and tapping that row flips isFold. Both the left button and the
 * Back key set CldMoreUtil.mIsShowMoreFragment before returning to the previous mode.
 */
package com.belbetra.cm.ui.more.mode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFProgressWidget;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.ucenter.mode.CldModeL1;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.more.CldBitmapUtil;
import com.belbetra.cm.util.more.CldMoreUtil;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.log.CldLog;
import com.belbetra.ols.module.kfriend.CldKFriendAPI;
import com.belbetra.ols.module.kfriend.bean.CldKFrientInfo;
import com.belbetra.ols.tools.model.CldErrCode;
import com.belbetra.utils.CldNumber;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.ArrayList;
import java.util.List;

public class CldModeM13 extends BaseHFModeFragment {

	/**
	 * These ids are used by bindControl and by setId on the experience button, and the shared
	 * click listener switches on them.
	 */
	private final int WIDGET_ID_BTN_LEFT = 1;
	private final int WIDGET_ID_BTN_KIMGE = 2;
	private final int WIDGET_ID_BTN_EXPERINCE = 3;
	private final int WIDGET_ID_BTN_RIGHT = 4;
	
	/**
	 * One listener instance serves both the title-bar buttons and the experience button drawn in
	 * row 0.
	 */
	private HMIOnCtrlClickListener mClickListener = new HMIOnCtrlClickListener();
	protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget widget) {
			switch (widget.getId()) {
			case WIDGET_ID_BTN_EXPERINCE://经验说明
				CldModeUtils.enterCldModeWebBrowse(getContext(), CldKFriendAPI.getInstance().getKToolUrl(CldKFriendAPI.KToolType.KGrowthRule),
						"经验说明");
				break;
			case WIDGET_ID_BTN_KIMGE://K友形象
				ToastDialog.showToast("K友形象");
				break;
			case WIDGET_ID_BTN_LEFT:
				// The flag is set before returnMode, the same as on the Back key path in
				// onMessageProc.
				CldMoreUtil.mIsShowMoreFragment = true;
				HFModesManager.returnMode();
				break;
			case WIDGET_ID_BTN_RIGHT://右上角
				HFModesManager.createMode(CldModeL1.class);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Registered in initControls; every message falls to the default branch and is ignored.
	 */
	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
		@Override
		public void OnHandleMessage(Context mContext, Message msg) {
			switch (msg.what) {
			
			default:
				break;
			}
		}
	}

	protected HFExpandableListWidget mListMore = null;
	/**
	 * Read when rows 3 and 4 are drawn, and flipped when group 4 is clicked.
	 */
	private boolean isFold = true;// 是否显示折叠--默认折叠true，显示展开全部false

	/**
	 * Stays null until a refreshData callback succeeds; each row checks it and shows empty or
	 * placeholder text while it is null.
	 */
	private CldKFrientInfo.KFriendInfo mKFriendInfo;
	/**
	 * Replaced by a new group every time row 3 is drawn.
	 */
	AutoChangeLineGroup autoNewLineLayout;
	@Override
	protected boolean onInit() {
		// The list and its adapter are set up before refreshData, so its callbacks can call
		// notifyDataChanged on mListMore.
		initDataBefore();

		initListView();
		initLayers();
		initControls();
		refreshData();
		
		return super.onInit();
	}

	@Override
	public void onResume() {
		if (mListMore != null) {
			mListMore.notifyDataChanged();
		}
		// listTop starts at the value -500; the first resume records the list's laid-out top, and
		// resetLayout later restores it.
		if (listTop == -500 && mListMore.getBound() != null) {
			listTop = mListMore.getBound().getTop();
		}
		super.onResume();
	}

	private void refreshData() {
		// Loads in two stages. Cached local info comes first, and the network request is issued
		// from inside the local callback whatever the local result was. The network result
		// therefore always arrives after the local one and replaces it when it succeeds.
		CldKFriendAPI.getInstance().getKFriendLocalInfo(new CldKFriendAPI.IGetInfoListener() {

			@Override
			public void onGetInfo(CldErrCode retErrCode, CldKFrientInfo.KFriendInfo mFriendInfo) {
				if (retErrCode.errCode == 0 && mFriendInfo != null) {
					mKFriendInfo = mFriendInfo;
					mListMore.notifyDataChanged();
				} else {
					CldLog.i("clp", "local is null");
				}
				CldKFriendAPI.getInstance().getKFriendInfo(new CldKFriendAPI.IGetInfoListener() {
					
					@Override
					public void onGetInfo(CldErrCode retErrCode, CldKFrientInfo.KFriendInfo mFriendInfo) {
						if (retErrCode.errCode == 0 && mFriendInfo != null) {
							mKFriendInfo = mFriendInfo;
							mListMore.notifyDataChanged();
						} else {
							// On a network failure the last stored info, possibly the local copy,
							// stays on screen.
							CldLog.i("clp", "net is null,code ="+retErrCode.errCode+";msg="+retErrCode.errMsg);
						}
					}
				});
			}
		});
	}

	private void initListView() {
		// The widget is looked up by name in the layout returned by getModeName.
		mListMore = (HFExpandableListWidget) CldModeUtils.findWidgetByName(getCurrentMode(), "ListInformation");
		CldModeUtils.deleteFadingEdge(mListMore);
		if (mListMore != null) {
			mListMore.setVisible(true);
			mListMore.setAdapter(new M13Adapter());
			mListMore.notifyDataChanged();
			// Group ids match adapter rows: 0 (header) and 5 (image) open other modes, 4 toggles
			// folding, and 7 opens the contribution screen.
			mListMore.setOnGroupClickListener(new HFExpandableListWidget.HFOnListGroupClickInterface() {

				@Override
				public void OnClick(HFBaseWidget ctrl,
						HFLayerWidget belongLayer, int groupId) {
					if (groupId == 0) {
						HFModesManager.createMode(CldModeL1.class);
					} else if (groupId == 5) {
						HFModesManager.createMode(CldModeM14.class);
					} else if(groupId == 4) {
						isFold = !isFold;
						mListMore.notifyDataChanged();
					}else if(groupId == 7) {
						//我的贡献
						Intent intent = new Intent();
						intent.setClass(getContext(), CldModeM15.class);
						// isConLogin is true only when info has loaded and loginday > 1; loginday
						// 1, or no info yet, gives false.
						intent.putExtra("isConLogin", mKFriendInfo!=null&&mKFriendInfo.loginday>1?true:false);
						HFModesManager.createMode(intent);
					}
				}
			});
			((ListView) mListMore.getObject()).setPadding(0, 0, 0, CldModeUtils.getScaleY(100));
			((ListView) mListMore.getObject()).setClipToPadding(false);  
		}
	}

	/**
	 * Eight group rows with no children; the widget passes in a layer view for each position and
	 * this adapter fills it.
	 */
	public class M13Adapter implements HFExpandableListWidget.HFExpandableAdapterWidget{

		@Override
		public int getGroupCount() {
			return 8;
		}

		@Override
		public int getChildCount(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupData(int groupPosition, View v) {
			// A null view is returned unchanged without being filled.
			HFLayerWidget child = (HFLayerWidget)v;
			if(child!=null){
				switch(groupPosition){
				case 0://等级头像
					HFLabelWidget lblLevel = (HFLabelWidget)child.findWidgetByName("lblLevel");
					HFLabelWidget lblLevel2 = (HFLabelWidget)child.findWidgetByName("lblLevel2");
					HFLabelWidget lblLogin = (HFLabelWidget)child.findWidgetByName("lblLogin");
					HFButtonWidget btnExperience = (HFButtonWidget)child.findWidgetByName("btnExperience");
					HFProgressWidget progressBar = (HFProgressWidget)child.findWidgetByName("ProgressBar1");
					HFImageWidget imgKFriend = (HFImageWidget)CldModeUtils.findWidgetByName(child, "imgKFriend");
					String currentUserName = CldKAccountUtil.getInstance().getShowName();
					lblLogin.setText(currentUserName);
					btnExperience.setOnClickListener(mClickListener);
					btnExperience.setId(WIDGET_ID_BTN_EXPERINCE);
					if(mKFriendInfo != null) {
						// The bar's maximum is growthday + nextneedday. For example, growthday 30
						// and nextneedday 20 give a bar at 30 of 50 and the label "30/50".
						progressBar.setMaxProgress(mKFriendInfo.growthday+mKFriendInfo.nextneedday);
						progressBar.setProgress(mKFriendInfo.growthday);
						CldLog.i("clp", "growthday:"+mKFriendInfo.growthday+";nextneedday="+mKFriendInfo.nextneedday);
						lblLevel.setText("LV."+mKFriendInfo.growthlevel);
						lblLevel2.setText(mKFriendInfo.growthday+"/"+(mKFriendInfo.growthday+mKFriendInfo.nextneedday));
						// vipgrade 1 to 5 picks one of five drawables; a larger positive value
						// keeps whatever drawable is set but still shows the image, and 0 or below
						// hides it.
						if(mKFriendInfo.vipgrade>0) {
							if(mKFriendInfo.vipgrade == 1) {
								CldModeUtils.setWidgetDrawable(imgKFriend, HFModesManager.getDrawable(48340));
							}else if(mKFriendInfo.vipgrade == 2) {
								CldModeUtils.setWidgetDrawable(imgKFriend, HFModesManager.getDrawable(48341));
							}else if(mKFriendInfo.vipgrade == 3) {
								CldModeUtils.setWidgetDrawable(imgKFriend, HFModesManager.getDrawable(48342));
							}else if(mKFriendInfo.vipgrade == 4) {
								CldModeUtils.setWidgetDrawable(imgKFriend, HFModesManager.getDrawable(48343));
							}else if(mKFriendInfo.vipgrade == 5) {
								CldModeUtils.setWidgetDrawable(imgKFriend, HFModesManager.getDrawable(48344));
							}
							imgKFriend.setVisible(true);
						}else {
							imgKFriend.setVisible(false);
						}
					}else {
						progressBar.setMaxProgress(100);
						progressBar.setProgress(0);
						lblLevel.setText("LV.");
						lblLevel2.setText("");
						imgKFriend.setVisible(false);
					}
					HFImageWidget imgHeadPortrait = (HFImageWidget)child.findWidgetByName("imgHeadPortrait");
					// Uses the user photo when logged in; if there is none, or the user is logged
					// out, it falls back to a built-in drawable, which is cast to BitmapDrawable.
					// Either way the image is cropped to a circle.
					Bitmap bmp = null;
					if(CldKAccountUtil.getInstance().isLogined()) {
						bmp = CldBitmapUtil.getCircleBitmap(CldMoreUtil.getUserPhoto());
					}
					if(bmp==null) {
						Drawable drawable = HFModesManager.getDrawable(47630);
						if(drawable != null) {
							bmp = CldBitmapUtil.getCircleBitmap(((BitmapDrawable)drawable).getBitmap());
						}
					}
					if(imgHeadPortrait!=null && bmp!=null) {
						((ImageView)imgHeadPortrait.getObject()).setImageBitmap(bmp);
					}
					// Centres the name. Width is the measured text plus 3 scaled units per
					// character, and left is (screenWidth − (10 scaled + width)) / 2. At scale 1
					// on a 720-wide screen, a 5-character name measuring 200 gives width 215 and
					// left (720 − 225) / 2 = 247.
					HFWidgetBound bounds = lblLogin.getBound();
					int unitSize = CldModeUtils.getScaleX(3);
					int textWidth = (int)((TextView)lblLogin.getObject()).getPaint().measureText(currentUserName);
					textWidth += unitSize*currentUserName.length();
					int right = CldModeUtils.getScaleX(10) + textWidth;
					int mLeftPadding = (int)((HFModesManager.getScreenWidth() - right)/2.0f);
					bounds.setLeft(mLeftPadding);
					bounds.setWidth(textWidth);
					lblLogin.setBound(bounds);
					break;
				case 1:
								
					HFLabelWidget lblDay = (HFLabelWidget)child.findWidgetByName("lblDay");
					HFLabelWidget lblYears = (HFLabelWidget)child.findWidgetByName("lblYears");
					HFLabelWidget lblYears1 = (HFLabelWidget)child.findWidgetByName("lblYears1");
					HFLabelWidget lblDay1 = (HFLabelWidget)child.findWidgetByName("lblDay1");
					HFLabelWidget lblTotal = (HFLabelWidget)child.findWidgetByName("lblTotal");
					// Login days get a day suffix and distance a kilometre suffix; without info
					// all three values are blanked.
					if(mKFriendInfo!=null) {
						lblDay.setText(mKFriendInfo.loginday+"天");
						lblYears.setText(String.valueOf(mKFriendInfo.navage));
						lblTotal.setText(mKFriendInfo.travaldistance+"公里");
					}else {
						lblDay.setText("");
						lblYears.setText("");
						lblTotal.setText("");
					}
					lblYears1.setText("地图图龄");
					lblDay1.setText("连续登录");
					break;
				case 2:
					HFLabelWidget lblMyFootprint = (HFLabelWidget)child.findWidgetByName("lblMyFootprint");
					if(mKFriendInfo != null) {
						// The count includes only cities whose names resolved; the current-city
						// fallback in getGoneList can make it 1 even when the info has no city
						// list.
						List<String> cityList = getGoneList();
						lblMyFootprint.setText("我的足迹("+cityList.size()+")");
					}else {
						lblMyFootprint.setText("我的足迹");
					}
					
					break;
				case 3:
					initCityLayer(child,getGoneList());
					break;
				case 4://折叠且城市超出时显示展开行
					int height = CldModeUtils.getScaleX(1);
					// The expand row shows at 70 scaled units only while the list is folded and
					// the city row has reported overflow; otherwise it is GONE with a 1-unit
					// height.
					if(isFold && isHasExceed){
						child.setVisibility(View.VISIBLE);
						height = CldModeUtils.getScaleX(70);
					}else{
						child.setVisibility(View.GONE);
						height = CldModeUtils.getScaleX(1);
					}
					// Reuses the row's existing layout params when present, so only the height
					// changes.
					AbsListView.LayoutParams params = (AbsListView.LayoutParams) child.getLayoutParams();
					if(params == null){
						params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,height);
					}else{
						params.height = height;
					}
					child.setLayoutParams(params);
					child.invalidate();
					break;
				case 5://开通形象
					HFLabelWidget lblKImage = (HFLabelWidget)child.findWidgetByName("lblKImage1");
					if(mKFriendInfo != null) {
						// The unlock hint appears only when nextneedlevel is positive; otherwise
						// the label is cleared.
						if(mKFriendInfo.nextneedlevel > 0) {
							lblKImage.setText("差"+mKFriendInfo.nextneedlevel+"级 解锁下一形象");
						}else {
							lblKImage.setText("");
						}
					}else {
						lblKImage.setText("");
					}
					HFImageWidget imgUnlocked1 = (HFImageWidget)child.findWidgetByName("imgUnlocked1");
					HFImageWidget imgUnlocked2 = (HFImageWidget)child.findWidgetByName("imgUnlocked2");
					HFImageWidget imgUnlocked3 = (HFImageWidget)child.findWidgetByName("imgUnlocked3");
					HFImageWidget imgUnlocked4 = (HFImageWidget)child.findWidgetByName("imgUnlocked4");
					HFImageWidget imgUnlocked5 = (HFImageWidget)child.findWidgetByName("imgUnlocked5");
					
					if(mKFriendInfo != null) {
						// Lock icon n is hidden once vipgrade ≥ n. For example, vipgrade 3 hides
						// locks 1 to 3 and leaves 4 and 5 visible; with no info every lock is
						// hidden.
						imgUnlocked1.setVisibility(mKFriendInfo.vipgrade>=1?View.GONE:View.VISIBLE);
						imgUnlocked2.setVisibility(mKFriendInfo.vipgrade>=2?View.GONE:View.VISIBLE);
						imgUnlocked3.setVisibility(mKFriendInfo.vipgrade>=3?View.GONE:View.VISIBLE);
						imgUnlocked4.setVisibility(mKFriendInfo.vipgrade>=4?View.GONE:View.VISIBLE);
						imgUnlocked5.setVisibility(mKFriendInfo.vipgrade>=5?View.GONE:View.VISIBLE);
					}else {
						imgUnlocked1.setVisible(false);
						imgUnlocked2.setVisible(false);
						imgUnlocked3.setVisible(false);
						imgUnlocked4.setVisible(false);
						imgUnlocked5.setVisible(false);
					}
					break;
				case 6:
					//分割线
					break;
				case 7:
					//我的贡献
					break;
				}
			}
			return child;
		}

		@Override
		public View getChildData(int groupPosition, int childPosition, View v) {
			return null;
		}
	}
	

	@Override
	protected boolean initControls() {
		// The message listener is registered before the buttons are bound; the right button is
		// bound but then hidden.
		setOnMessageListener(new HMIOnMessageListener());

		setListener(mClickListener);
		bindControl(WIDGET_ID_BTN_LEFT, "btnLeft");
		bindControl(WIDGET_ID_BTN_RIGHT, "btnRight");
		getButton(WIDGET_ID_BTN_RIGHT).setVisible(false);
		return false;
	}
	
	/**
	 * 包装我家友的城市列表
	 */
	private List<String> getGoneList() {
		// Maps each id in citylist through CldNumber.parseInt and the city lookup, dropping any
		// name that comes back empty. A missing or empty list falls back to the current city, but
		// only when its id is positive.
		List<String> cityList = new ArrayList<String>();
		if(mKFriendInfo != null && mKFriendInfo.citylist != null && mKFriendInfo.citylist.size()>0) {
			for(int i=0;i<mKFriendInfo.citylist.size();i++) {
				String cityName = CldModeUtils.getCityNameById(CldNumber.parseInt(mKFriendInfo.citylist.get(i)));
				if(!TextUtils.isEmpty(cityName)) {
					cityList.add(cityName);
				}
			}
		}else {
			if(CldModeUtils.getCurCityId()>0) {
				cityList.add(CldModeUtils.getCityNameById(CldModeUtils.getCurCityId()));
			}
		}
		return cityList;
	}
	
	private void initCityLayer(HFLayerWidget layer,List<String> cityList) {
		// The group is rebuilt on every draw, and the layer's previous children are removed before
		// the new one is added.
		autoNewLineLayout = new AutoChangeLineGroup(getContext());
		int cityVertical = CldModeUtils.dip2px(9);
		int cityHorizontal = CldModeUtils.dip2px(17);
		autoNewLineLayout.setPadding(cityHorizontal,cityVertical,
				cityHorizontal, cityVertical);
		for (int i = 0; i < cityList.size(); i++) {
			TextView tv = new TextView(getContext());
			tv.setBackgroundResource(R.drawable.radius_border_teal_solod_white);
			tv.setTextColor(Color.parseColor("#434343"));
			tv.setText(cityList.get(i));
			autoNewLineLayout.addView(tv);
		}
		if(layer.getChildCount()>0){
			layer.removeAllViews();
		}
		// The fold state is applied before the group is added to the layer.
		autoNewLineLayout.setFold(isFold);
		layer.addView(autoNewLineLayout);
		// exceed can switch isHasExceed only from false to true, so the list is redrawn once;
		// nothing in this class sets it back to false.
		autoNewLineLayout.setListener(new AutoChangeLineGroup.ChangeLineListener() {
			@Override
			public void exceed() {
				if(isHasExceed == false){
					isHasExceed  = true;
					mListMore.notifyDataChanged();
				}
			}
		});
	}
	
	@Override
	protected boolean initLayers() {
		return false;
	}
	
	/**
	 * -500 marks that no list top has been recorded yet; onResume replaces it.
	 */
	private int listTop = -500;
	@Override
	protected void resetLayout() {
		super.resetLayout();
		// Puts the list back at the recorded top whenever the base layout reset has moved it.
		if(mListMore.getBound()!=null && listTop!=mListMore.getBound().getTop()) {
			HFWidgetBound bounds = mListMore.getBound();
			bounds.setTop(listTop);
			mListMore.setBound(bounds);
		}
	}
	
	@Override
	protected String getModeName() {
		// Layout file that supplies the widgets looked up by name, such as ListInformation,
		// btnLeft and btnRight.
		return "M13.lay";
	}
	
	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument eventArgs) {
		// Back is consumed on key-down and acted on at key-up only if the down was seen here, so a
		// release without its press in this mode does not return.
		if (eventArgs.eventType == HPWidgetEventType.eWidgetEventType_Key
				&& eventArgs.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Down
				&& eventArgs.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
			isClickBackDown = true;
			return true;
		} else if (eventArgs.eventType == HPWidgetEventType.eWidgetEventType_Key
				&& eventArgs.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up
				&& eventArgs.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
			if (isClickBackDown) {
				CldMoreUtil.mIsShowMoreFragment = true;
				HFModesManager.returnMode();
			}
			isClickBackDown = false;
			return true;
		}
		return false;
	}

	/**
	 * Set by Back key-down and cleared at every Back key-up.
	 */
	private boolean isClickBackDown = false;
	
	/**
	 * Set by the city group's exceed callback and read when row 4 is drawn.
	 */
	private boolean isHasExceed = false;
	
	/**
	 * Called first in onInit, before the list is built; empty here.
	 */
	protected void initDataBefore() {
	}
	
}
