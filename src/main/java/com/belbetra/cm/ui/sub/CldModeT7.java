/*
 * Shows the detail screen for one subscribed area: an area picture with its refresh time, a list
 * of text descriptions, and a button that adds or removes the subscription. onInit reads the
 * shared CldTmcSubUtil.mCldSubItemBean, draws the title and subscribe button, and shows any cached
 * bitmap. It then runs the two-step request in which the picture request, when it succeeds, starts
 * the description-list request. The fields mImgLoadType and mTmcListType hold each step's LoadType
 * state, and updateData reads them to pick what the screen shows. The refresh and retry buttons
 * rerun both steps under a progress dialog.
 */
package com.belbetra.cm.ui.sub;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.misc.wifisync.CldPndAppUpgradeUtil;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.sub.presenter.CldSubPresenter;
import com.belbetra.cm.ui.sub.util.CldMulClickTip;
import com.belbetra.cm.ui.sub.util.CldRtiApi;
import com.belbetra.cm.ui.sub.util.CldSubItemBean;
import com.belbetra.cm.ui.sub.util.CldSubTranObjectUtil;
import com.belbetra.cm.ui.sub.util.CldTmcSubUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.nv.sub.CldBlockSubApi;
import com.belbetra.ols.module.rti.CldKRtiAPI;
import com.belbetra.ols.module.rti.bean.CldSpicAreaPicBean;
import com.belbetra.ols.tools.model.CldErrCode;

import java.util.List;

/**
 * 路线详情页
 */
public class CldModeT7 extends BaseHFModeFragment implements CldProgress.CldProgressListener {
	private final int	        WIDGET_ID_BTN_BACK                = 1;
	private final int	        WIDGET_ID_IMG_DETAIL              = 2;
	private final int	        WIDGET_ID_BTN_CLICK_RETRY         = 3;
	private final int	        WIDGET_ID_BTN_RESERVE             = 4;
	private final int	        WIDGET_ID_LBL_TITLE               = 5;
	private final int	        WIDGET_ID_BTN_REFRESH             = 6;
	private final int	        WIDGET_ID_IMG_AREA                = 7;
	/**
	 * Item copied from CldTmcSubUtil in initBefore. When it is null, requestData does nothing.
	 */
	private CldSubItemBean      mCldSubItemBean;
	private HFExpandableListWidget mListWidget;
	private TmcListAdapter      mListAdapter;
	private HMIOnCtrlClickListener listener                       = new HMIOnCtrlClickListener();
	/**
	 * Description lines from the last successful list request, and the rows of mListAdapter.
	 */
	private List<String>        mDescList;
	private CldSubPresenter     mSubPresenter;
	/**
	 * Picture returned by the latest successful request. When it is set, it takes precedence over
	 * mCldSubItemBean.mBitMap for display and for the jump to T9.
	 */
	private CldSpicAreaPicBean  mImgBean;
	private int                 mImgLoadType                      = LoadType.UN_LOAD;
	private int                 mTmcListType                      = LoadType.UN_LOAD;

	/**
	 * 初始化
	 */
	@Override
	protected boolean onInit() {
		initBefore();
		initLayers();
		initControls();
		// Type 4 fills only the title and the subscribe button text, so they show before any
		// request finishes.
		updateData(4);
		// A cached bitmap counts as already loaded, so section 2 shows it at once instead of the
		// loading placeholder.
		if (mCldSubItemBean != null && mCldSubItemBean.mBitMap != null) {
			mImgLoadType = LoadType.LOAD_DONE;
			updateData(2);
		}
		requestData(false);
		return super.onInit();
	}

	/** 初始化层信息 **/
	@Override
	protected boolean initLayers() {
		mListWidget = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "lstRoad");
		if(mListAdapter == null){
			mListAdapter = new TmcListAdapter();
			mListWidget.setAdapter(mListAdapter);
		}
		return false;
	}

	/** 初始化控件信息 **/
	@Override
	protected boolean initControls() {
		setListener(listener);
		setOnMessageListener(new HMIOnMessageListener());
		bindControl(WIDGET_ID_BTN_BACK, "btnLeft");
		bindControl(WIDGET_ID_IMG_DETAIL, "imgDetails");
		bindControl(WIDGET_ID_BTN_CLICK_RETRY, "btnClickRetry");
		bindControl(WIDGET_ID_BTN_RESERVE, "btnRight");
		bindControl(WIDGET_ID_LBL_TITLE, "lblTitle");
		bindControl(WIDGET_ID_BTN_REFRESH, "btnRefresh");
		bindControl(WIDGET_ID_IMG_AREA, "imgArea");
		return true;
	}

	private void initBefore() {
		if (CldTmcSubUtil.mCldSubItemBean != null) {
			mCldSubItemBean = CldTmcSubUtil.mCldSubItemBean;
		} else {
			ToastDialog.showToast("获取数据失败");
			HFModesManager.returnMode();
		}
		mSubPresenter = new CldSubPresenter();
	}

	/**
	 * Without a cached bitmap, or on a user refresh, this fetches the picture first and chains to
	 * requestTmcList on success. Otherwise it goes straight to the list. If the picture fails, the
	 * list is not requested.
	 */
	private void requestData(final boolean isBtnRefresh) {
		if (mCldSubItemBean == null) {
			return;
		}
		if (mCldSubItemBean.mBitMap == null || isBtnRefresh) {
			mImgLoadType = LoadType.LOADING;
			// An initial load shows the in-place "loading" state, while a refresh keeps the
			// current picture and shows a blocking progress dialog instead.
			if (!isBtnRefresh) {
				updateData(2);
			} else {
				CldProgress.showProgress("刷新中，请稍候...", this);
			}
			CldRtiApi.getInstance().getSpicAreaImg(mCldSubItemBean.lID, mCldSubItemBean.lCityID, new CldKRtiAPI.ICldGetSpicAreaImgListener() {
						@Override
						public void onGetSpicAreaImg(CldErrCode errorCode, CldSpicAreaPicBean pSpicPc) {
							// The state is set to LOAD_DONE on failure too, so updateData(2) below
							// then shows either the cached bitmap or the retry button.
							mImgLoadType = LoadType.LOAD_DONE;
							if (errorCode.errCode == 0) {
								mImgBean = pSpicPc;
								// The refresh time shown in lblTime is the local receive time, not
								// a server value.
								mImgBean.updateUtc = System.currentTimeMillis();
								requestTmcList(isBtnRefresh);
							} else {
								// The list request will not run, so the progress dialog is closed
								// here, because requestTmcList's callback is what normally closes
								// it.
								CldProgress.cancelProgress();
								CldTmcSubUtil.dealErrorMsg(errorCode);
								CldPndAppUpgradeUtil.trace("login.log", "getSpicAreaImg");
							}
							updateData(2);
						}
					});
		} else {
			requestTmcList(isBtnRefresh);
		}

	}

	private void requestTmcList(final boolean isBtnRefresh) {
		// On a refresh that skipped the picture step, the dialog is not open yet. The check stops
		// a second dialog when requestData already opened one.
		if (isBtnRefresh && !CldProgress.isShowProgress()) {
			CldProgress.showProgress("刷新中，请稍候...", this);
		}
		mTmcListType = LoadType.LOADING;
		CldRtiApi.getInstance().getSpicAreaInfo(mCldSubItemBean.lID, mCldSubItemBean.lCityID, new CldKRtiAPI.ICldGetSpicAreaInfoListener() {
					@Override
					public void onGetSpicAreaInfo(CldErrCode errorCode, List<String> descList) {
						// The dialog is closed whatever the result, which ends every refresh
						// started from requestData.
						CldProgress.cancelProgress();
						mTmcListType = LoadType.LOAD_DONE;
						// 106: no traffic data, still treated as success
						if (errorCode.errCode == 0
								|| errorCode.errCode == 106) {
							if (isBtnRefresh) {
								ToastDialog.showToast("刷新成功");
							}
							mDescList = descList;
							updateData(3);
						} else {
							// Type 1 redraws every section, which also brings the title, button
							// and picture in line with the current state after the failure.
							updateData(1);
							CldTmcSubUtil.dealErrorMsg(errorCode);
							CldPndAppUpgradeUtil.trace("login.log", "onGetSpicAreaInfo");
						}
					}
				});
	}

	/**
	 * Section selector: 4 updates the title and subscribe button, 2 the picture area, 3 the
	 * description list, and 1 all three.
	 */
	private void updateData(int type) {
		if (type == 1 || type == 4) {
			HFButtonWidget btnRight = getButton(WIDGET_ID_BTN_RESERVE);
			if (CldBlockSubApi.getInstance().hasItem(mCldSubItemBean)) {
				btnRight.setText("取消订阅");
			} else {
				btnRight.setText("订阅");
			}
			getLabel(WIDGET_ID_LBL_TITLE).setText(CldTmcSubUtil.getCitySubName(mCldSubItemBean, true));
		}
		if (type == 1 || type == 2) {
			HFImageWidget imgDetail = getImage(WIDGET_ID_IMG_DETAIL);
			HFImageWidget imgArea = getImage("imgArea");
			HFLabelWidget lblTime = getLabel("lblTime");
			HFImageWidget imgLoad = getImage("imgLoad");
			HFButtonWidget btnClickLoadData = getButton(WIDGET_ID_BTN_CLICK_RETRY);
			// LOAD_DONE is the only value that passes. UN_LOAD and LOADING fall to the else
			// branch, which shows the "please wait" placeholder.
			if (mImgLoadType != LoadType.UN_LOAD && mImgLoadType != LoadType.LOADING) {
				// Failure view appears only when there is neither a fresh picture nor a cached
				// bitmap. A failed refresh with a cached bitmap still shows the old image.
				if (mImgBean == null && (mCldSubItemBean == null || mCldSubItemBean.mBitMap == null)) {
					imgDetail.setVisible(false);
					imgArea.setVisible(false);
					lblTime.setVisible(false);
					imgLoad.setVisible(true);
					btnClickLoadData.setVisible(true);
					btnClickLoadData.setText("加载失败，点击重试");
				} else {
					imgDetail.setVisible(true);
					imgArea.setVisible(true);
					lblTime.setVisible(true);
					imgLoad.setVisible(false);
					btnClickLoadData.setVisible(false);
					if (mImgBean != null) {
						// Decode options handed to getPicFromBytes for the raw picture bytes held
						// in mImgBean.pic.
						BitmapFactory.Options opt = new BitmapFactory.Options();
						opt.inPreferredConfig = Bitmap.Config.ALPHA_8;
						opt.inPurgeable = true;
						opt.inInputShareable = true;
						Bitmap bm = CldTmcSubUtil.getPicFromBytes(mImgBean.pic, opt);
						((ImageView)imgArea.getObject()).setImageBitmap(bm);
						lblTime.setText("刷新于:" + CldTmcSubUtil.formatSubTime(mImgBean.updateUtc));
					} else {
						((ImageView)imgArea.getObject()).setImageBitmap(mCldSubItemBean.mBitMap);
						lblTime.setText("刷新于:" + CldTmcSubUtil.formatSubTime(mCldSubItemBean.updateTime));
					}
				}
			} else {
				imgDetail.setVisible(false);
				imgArea.setVisible(false);
				lblTime.setVisible(false);
				imgLoad.setVisible(true);
				btnClickLoadData.setVisible(true);
				btnClickLoadData.setText("刷新中，请稍候...");
			}
		}
		if (type == 1 || type == 3) {
			// notifyDataChanged is called only after a completed request that returned at least
			// one line.
			if (mTmcListType != LoadType.UN_LOAD && mTmcListType != LoadType.LOADING
					&& mDescList != null && mDescList.size() != 0) {
				if (mListWidget != null) {
					mListWidget.notifyDataChanged();
				}
			}
		}
	}

	class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget widget) {
			switch (widget.getId()) {
				case WIDGET_ID_BTN_BACK :
					HFModesManager.returnMode();
					break;
				case WIDGET_ID_IMG_AREA:
					// The picture screen gets the fresh picture when there is one. Otherwise it
					// gets the cached item converted into the same bean type.
					if (mImgBean != null) {
						mSubPresenter.jumpToT9(mImgBean);
					} else {
						mSubPresenter.jumpToT9(CldSubTranObjectUtil.subItemToAreaPicBean(mCldSubItemBean));
					}
					break;
				case WIDGET_ID_BTN_REFRESH :
					// Only the refresh button checks the network. The retry button calls
					// requestData directly.
					if (!CldPhoneNet.isNetConnected()) {
						ToastDialog.showToast(getContext(), getContext().getResources().getString(R.string.common_network_abnormal));
						return;
					}
					// Records this click with the shared click counter, which onDestroy later
					// releases with unInit.
					CldMulClickTip.getInstance().clickAdd();
					requestData(true);
					break;
				case WIDGET_ID_BTN_CLICK_RETRY :
					requestData(true);
					break;
				case WIDGET_ID_BTN_RESERVE :
					changeReserve();
					break;
			}
		}
	}

	private void changeReserve() {
		// The title and button text are redrawn only when addOrDel returns true. The isSubChange
		// flag is shared through CldTmcSubUtil for other screens to read.
		if (mSubPresenter.addOrDel(mCldSubItemBean)) {
			CldTmcSubUtil.isSubChange = true;
			updateData(4);
		}
	}

	/**
	 * Each group is one description line with no children. The row height grows with the measured
	 * text width.
	 */
	private class TmcListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

		@Override
		public int getGroupCount() {
			return getListSize();
		}

		@Override
		public int getChildCount(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupData(int groupPosition, View groupView) {
			HFLayerWidget groupLayer = (HFLayerWidget) groupView;
			if (groupLayer != null) {
				HFLabelWidget lblDesc = (HFLabelWidget) CldModeUtils.findWidgetByName(groupLayer, "lblRoad");
				String itemDesc = mDescList.get(groupPosition);
				
				lblDesc.setText(itemDesc);
				CldModeUtils.measureView(lblDesc.getObject());
				int itemHeight = 0;
				// number of extra text lines needed for the description
				int realCount = ((int)(((TextView)lblDesc.getObject()).getPaint().measureText(itemDesc) + 10))
						/CldModeUtils.getScaleX(638);
				// A base height plus one line height per row. With unit scaling and realCount 1,
				// this gives 52 + 38 * 2 = 128.
				itemHeight = itemHeight + CldModeUtils.getScaleY(52) + CldModeUtils.getScaleY(38)*(realCount + 1);
				HFWidgetBound bound = lblDesc.getBound();
				// Rows are never shorter than the scaled value of 100, so single short lines keep
				// a fixed minimum height.
				if(itemHeight < CldModeUtils.getScaleY(100)){
					itemHeight = CldModeUtils.getScaleY(100);
				}
				bound.setHeight(itemHeight);
				lblDesc.setBound(bound);
				AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) groupLayer.getLayoutParams();
				// A recycled row keeps its LayoutParams object and only the height is changed. A
				// new row gets full width.
				if (layoutParams == null) {
					layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight);
				} else {
					layoutParams.height = itemHeight;
				}
				groupLayer.setLayoutParams(layoutParams);
			}
			return null;
		}

		@Override
		public View getChildData(int groupPosition, int childPosition, View groupView) {
			return null;
		}

	}

	private int getListSize() {

		if (mDescList == null) {
			return 0;
		} else {
			return mDescList.size();
		}
	}

	@Override
	public void onDestroy() {
		// Releases the click counter that the refresh button feeds.
		CldMulClickTip.getInstance().unInit();
		super.onDestroy();
	}

	@Override
	protected String getModeName() {
		return "T7.lay";
	}
	
	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

		@Override
		public void OnHandleMessage(Context pContext, Message pMsg) {
			switch (pMsg.what) {
				// Message code 2369 is answered with a toast warning that refreshes are too
				// frequent.
				case 2369 :
					// 刷新过于频繁的提醒
					Toast.makeText(getContext(), "你刷新过于频繁，很耗流量的哦~", Toast.LENGTH_LONG).show();
					break;
			}
		}
	}
	
	/**
	 * Load states that updateData compares against, shared by the picture step and the list step.
	 */
	private class LoadType {
		public final static int UN_LOAD = 1;
		public final static int LOADING = 2;
		public final static int LOAD_DONE = 3;
	}

	@Override
	public void onCancel() {
	}
}
