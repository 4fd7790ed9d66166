/*
 * Shows one shared-map point of interest on the map, with a panel the user can drag and a title
 * bar. The point is taken from CldShareMapUtil.mListMapDetailPoi at the intent's "index". onInit
 * first reads several map overlay settings and then hides those overlays. It then inflates the
 * panel into a layer, binds the title-bar widgets and checks the favorites list on a background
 * thread. A drag on the panel or on its picture moves the layer's top between a top limit and a
 * bottom limit, and on release the panel snaps to a top, middle or bottom position.
 * setMoveChangeView restyles the title bar on each move, and a tap on the picture opens a zoomable
 * full-size image. onClose writes the saved overlay settings back, and message 2371 switches to
 * another point and rebuilds the panel.
 */
package com.belbetra.cm.ui.sharemap.mode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFDynamicDrawable;
import cnv.hf.widgets.HFImageListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.util.CldKclanUtil;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.sharemap.util.CldShareMapUtil;
import com.belbetra.cm.ui.sub.util.CldTmcSubUtil;
import com.belbetra.cm.ui.travel.util.CldTravelOverlayUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldWaterManager;
import com.belbetra.cm.util.CldZoomImageView;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.favorites.CldFavoritesUtil;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.mapapi.favorites.FavoriteManager;
import com.belbetra.mapapi.favorites.FavoritePoiInfo;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.net.CldHttpClient;
import com.belbetra.net.CldResponse;
import com.belbetra.net.volley.VolleyError;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldCoordUtil;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.setting.CldKclanSetting;
import com.belbetra.nv.setting.CldMapSetting;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.sharemap.CldKShareMapAPI;
import com.belbetra.ols.module.sharemap.bean.CldSMapPoiDetail;
import com.belbetra.ols.module.team.CldKTeamAPI;
import com.belbetra.ols.tools.model.CldErrCode;

import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPSysEnv;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.List;

/**
 * 大图界面
 */
public class CldModeK21 extends BaseHFModeFragment {
	/**
	 * Widget ids that initControls binds to layout names; HMIOnclickListener dispatches clicks on
	 * these same values through widget.getId().
	 */
	private final int		WIDGET_ID_BTN_LEFT			= 1;	// 左上角返回按钮
	private final int		WIDGET_ID_BTN_COLLECTION	= 2;	// 收藏按钮
	private final int		WIDGET_ID_BTN_LIKE			= 3;	// 喜欢按钮
	private final int		WIDGET_ID_IMG_BIGPIC		= 4;	// 大图
	private final int		WIDGET_ID_IMG_BIGPICBG		= 5;	// 大图底层

	private HPSysEnv		mSysEnv						= null;
	private HFMapWidget		mMapWidget					= null;
	private HPMapView		mMapView					= null;
	private HFLayerWidget	mLayerDetail				= null;
	private HFLayerWidget	mLayerTitle					= null;
	private HFLayerWidget	mLayerPic					= null;
	private HFImageWidget	mImgBigPic;													// 大图
	private HFImageWidget	mImgBigPicBg;												// 大图底层
	private HFButtonWidget	mBtnLike;													// 喜欢按钮
	private HFButtonWidget	mBtnColletion;												// 收藏按钮
	private HFImageWidget	mImgLike;													// 喜欢状态
	private HFImageWidget	mImgCollection;												// 收藏状态
	private HFImageListWidget mImgLeft;													// 左小键
	private HFLabelWidget	mLblTitle;													// 标题
	private HFButtonWidget	mBtnLeft;													// 返回键
	private HFImageWidget	mImgNavBg;													// 标题栏背景

	/**
	 * mTopT and mBottomT are design values that pass through CldModeUtils.getScaleY before use.
	 * setHeight overwrites mMiddleT with a value that is already scaled. mCurrentT holds the top
	 * the panel last snapped to, and mCurrentType holds which of TYPETOP, TYPEMIDDLE or TYPEBOTTOM
	 * that was; 0 means no snap has happened yet.
	 */
	private int				mTopT						= 36;
	private int				mMiddleT					= 400;
	private int				mBottomT					= 1150;
	private int				mCurrentT					= 0;
	private int				mCurrentType				= 0;

	// 记录上次停留位置的标志
	private final int		TYPETOP						= 1;
	private final int		TYPEMIDDLE					= 2;
	private final int		TYPEBOTTOM					= 3;

	/**
	 * The point on screen; initData picks it by mIndex from the shared list, and message 2371
	 * replaces it.
	 */
	private CldSMapPoiDetail mMapPoi;

	/**
	 * initView sets mShowPic and mShowDetail from whether the point's image and desc are empty,
	 * and updataLayout turns the three flags into visibility of the panel blocks.
	 */
	private boolean			mShowPic					= true;
	private boolean			mShowAddress				= true;
	private boolean			mShowDetail					= true;
	private LinearLayout	mLayoutTitle				= null;
	private LinearLayout	mLayoutDetail				= null;

	private LinearLayout	mLayoutAddress				= null;
	private RelativeLayout	mLayoutGo					= null;
	private LinearLayout	mLayoutPic					= null;
	private LinearLayout	mlayoutAll					= null;

	private ImageView		mImgPic						= null;

	private TextView		mTvAddress					= null;

	private TextView		mTvDetail					= null;

	private TextView		mTvDistance					= null;

	private TextView		mTvKCode					= null;

	private TextView		mTvTitle					= null;
	
	/**
	 * Snapshot of overlay and map-angle settings, taken in initData before changeKRTmc(false)
	 * hides them; changeKRTmc(true) writes the snapshot back on close.
	 */
	private boolean			isRcEventOpen				= false;
	private boolean			isKFellowOpen				= false;
	private boolean			isCollectIconShow			= false;
	private boolean			isOffenUseIconShow			= false;
	private boolean			isTMC						= false;
	private boolean			isTeam						= false;
	private int				mMapViewMode				= 0;
	private int             mIndex;

	private HFImageWidget imgShadow;
	
	/** 是否为用户收藏点：false:否,true：是 */
	private boolean				mIsCollection	= false;
	
	/** 是否点击在底部 */
	private boolean mIsBottomClick = false;
	
	/** 是否按返回键 */
	private boolean isClickBackDown = false;
	
	/**
	 * The order matters. initMapView must create mMapWidget before update is called on it.
	 * initData must load mMapPoi before initLayers, because initView reads the point. initLayers
	 * must inflate the panel before initControls, because setMoveChangeView reads the panel
	 * layer's bound. The favorite check runs last, since its result restyles widgets bound in
	 * initControls.
	 */
	@Override
	protected boolean onInit() {
		initMapView();
		mMapWidget.update(true);
		initData();
		initLayers();
		initControls();
		updateCollectionBtn();
		return super.onInit();
	}

	/**
	 * Saves the current overlay settings, hides the overlays, then loads the point chosen by the
	 * intent.
	 */
	private void initData() {
		isRcEventOpen = CldKclanSetting.isViewRcEventOpen();
		isKFellowOpen = CldKclanSetting.isViewKFellowOpen();
		isCollectIconShow = CldMapSetting.isShowCollectionIcon();
		isOffenUseIconShow = CldMapSetting.isShowOffenUseIcon();
		isTMC = CldKclanSetting.isViewTmcOpen();
		isTeam = CldTravelOverlayUtil.isTravelDestDrawed();
		mMapViewMode = CldMapApi.getMapAngleView();
		// Must come after the reads above; in the other order the snapshot would hold the hidden
		// state, and onClose would leave the overlays off.
		changeKRTmc(false);
		
		Intent intent = getIntent();
		mIndex = intent.getIntExtra("index", 0);
		boolean isclick = intent.getBooleanExtra("isclicklistitem", false);
		// The index defaults to 0 when the extra is absent, and List.get throws when the index is
		// outside the shared list.
		mMapPoi = CldShareMapUtil.mListMapDetailPoi.get(mIndex);
		
		// Only an entry opened by clicking a list item marks the chosen point as selected on the
		// map.
		if(isclick){			
			CldShareMapUtil.setSelectPoiMark(mIndex);
		}
	}
	
	/**
	 * Takes the map widget and its view from the base mode, and registers HMIOnMessageListener so
	 * that map messages reach this screen.
	 */
	private void initMapView() {
		// 获取地图控件
		mMapWidget = getMapWidget();
		mSysEnv = CldNvBaseEnv.getHpSysEnv();
		if (mMapWidget != null) {
			mMapView = mMapWidget.getMapView();
			mMapView.setCursorMode(1);
		}
		setOnMessageListener(new HMIOnMessageListener());
	}

	/**
	 * Binds the panel's text and image views, fills them from mMapPoi, installs the picture
	 * drag-or-tap listener and the "go here" click handler. It depends on initLayers having
	 * already inflated the panel into mLayerDetail, and returns at once when that layer is null.
	 */
	private void initView() {
		if (mLayerDetail == null) {
			return;
		}
		mImgPic = (ImageView) mLayerDetail.findViewById(R.id.img_poi_pic);
		mTvAddress = (TextView) mLayerDetail.findViewById(R.id.tv_address);
		mTvAddress.setSingleLine(true);
		mTvAddress.setEllipsize(TextUtils.TruncateAt.END);
		mTvDetail = (TextView) mLayerDetail.findViewById(R.id.tv_detail);
		mTvDistance = (TextView) mLayerDetail.findViewById(R.id.tv_distance);
		mTvKCode = (TextView) mLayerDetail.findViewById(R.id.tv_kcode);
		mTvTitle = (TextView) mLayerDetail.findViewById(R.id.tv_title);

		// Moves the panel with the same clamped drag as HMIOnTouchListener, and also tells a tap
		// apart from a drag. The bound object is fetched once when the listener is created and is
		// then changed and re-applied on every event.
		mImgPic.setOnTouchListener(new View.OnTouchListener() {
			int				ydown	= 0;
			int				ydown1	= 0;
			int				yMove	= 0;
			int				yup		= 0;
			HFWidgetBound	bound	= mLayerDetail.getBound();
			boolean			isMove	= false;

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				int tag = event.getAction();
				switch (tag) {
				case MotionEvent.ACTION_DOWN:
					ydown = (int) event.getRawY();
					ydown1 = (int) event.getRawY();
					break;

				case MotionEvent.ACTION_MOVE:
					yMove = (int) event.getRawY();
					// Moves under 10 px are ignored, so that a finger resting for a tap does not
					// shift the panel. ydown1 advances to each new position, so each step applies
					// only the change since the last event. For example, ydown1 500 and yMove 480
					// raise the top by 20, clamped to the scaled top and bottom limits.
					if ((Math.abs(yMove - ydown1) > 10) || isMove) {
						if (bound.getTop() - (ydown1 - yMove) < CldModeUtils.getScaleY(mTopT)) {
							bound.setTop(CldModeUtils.getScaleY(mTopT));
							mLayerDetail.setBound(bound);
						} else if (bound.getTop() - (ydown1 - yMove) > CldModeUtils
								.getScaleY(mBottomT)) {
							bound.setTop(CldModeUtils.getScaleY(mBottomT));
							mLayerDetail.setBound(bound);
						} else {
							bound.setTop(bound.getTop() - (ydown1 - yMove));
							mLayerDetail.setBound(bound);
						}
						setMoveChangeView();
						ydown1 = yMove;
					}
					break;
				case MotionEvent.ACTION_UP:
					yup = (int) event.getRawY();
					// A total travel under 6 px between down and up counts as a tap, which opens
					// the full-size image instead of snapping the panel.
					if (Math.abs(yup - ydown) < 6 && !isMove) {
						// 轻点图片时显示大图
						mLayerPic.setVisible(true);
						mLayerTitle.setVisible(false);
						showTmcImage(mLayerPic);
					} else {
						// On a downward drag the panel leaves a stop once it has moved past one
						// tenth of the gap to the next stop. For example, with a scaled top of 36
						// and mMiddleT of 400: (400-36)/10 is 36, so a top below 72 snaps back to
						// the top and a top of 100 goes to the middle.
						if (yup > ydown) {
							if (bound.getTop() - (ydown1 - yMove) < mMiddleT) {
								if (bound.getTop() < CldModeUtils.getScaleY(mTopT) + (mMiddleT - CldModeUtils.getScaleY(mTopT))
										/ 10) {
									/* 吸附到顶部 */
									bound.setTop(CldModeUtils.getScaleY(mTopT));
									mCurrentT = CldModeUtils.getScaleY(mTopT);
									mCurrentType = TYPETOP;
									setDetailLayerVisiby(true);
									mLayerDetail.setBound(bound);
								} else {
									/* 吸附到中部 */
									setDetailLayerVisiby(false);
									bound.setTop(mMiddleT);
									mCurrentT = mMiddleT;
									mCurrentType = TYPEMIDDLE;
									mLayerDetail.setBound(bound);
								}
							} else {
								if (bound.getTop() < mMiddleT + (CldModeUtils.getScaleY(mBottomT) - mMiddleT) / 10) {
									/* 吸附到中部 */
									setDetailLayerVisiby(false);
									bound.setTop(mMiddleT);
									mCurrentT = mMiddleT;
									mCurrentType = TYPEMIDDLE;
									mLayerDetail.setBound(bound);
								} else {
									/* 吸附到底部 */
									setDetailLayerVisiby(true);
									bound.setTop(CldModeUtils.getScaleY(mBottomT));
									mCurrentT = CldModeUtils.getScaleY(mBottomT);
									mCurrentType = TYPEBOTTOM;
									mLayerDetail.setBound(bound);
								}
							}
						} else {
							// On an upward drag the threshold is nine tenths of the gap, so the
							// panel only has to leave the last tenth before the next stop. With
							// the same numbers: 36 + 36*9 = 360, so any top below 360 snaps to the
							// top.
							if (bound.getTop() - (ydown1 - yMove) < CldModeUtils.getScaleY(mMiddleT)) {
								if (bound.getTop() < CldModeUtils.getScaleY(mTopT) + (mMiddleT - CldModeUtils.getScaleY(mTopT))
										/ 10 * 9) {
									/* 吸附到顶部 */
									setDetailLayerVisiby(true);
									bound.setTop(CldModeUtils.getScaleY(mTopT));
									mCurrentT = CldModeUtils.getScaleY(mTopT);
									mCurrentType = TYPETOP;
									mLayerDetail.setBound(bound);
								} else {
									/* 吸附到中部 */

									setDetailLayerVisiby(false);
									bound.setTop(mMiddleT);
									mCurrentT = mMiddleT;
									mCurrentType = TYPEMIDDLE;
									mLayerDetail.setBound(bound);
								}
							} else {
								if (bound.getTop() < mMiddleT + (CldModeUtils.getScaleY(mBottomT) - mMiddleT) / 10 * 9) {
									/* 吸附到中部 */
									setDetailLayerVisiby(false);
									bound.setTop(mMiddleT);
									mCurrentT = mMiddleT;
									mCurrentType = TYPEMIDDLE;
									mLayerDetail.setBound(bound);
								} else {
									/* 吸附到底部 */
									setDetailLayerVisiby(true);
									bound.setTop(CldModeUtils.getScaleY(mBottomT));
									mCurrentT = CldModeUtils.getScaleY(mBottomT);
									mCurrentType = TYPEBOTTOM;
									mLayerDetail.setBound(bound);
								}
							}
						}
						// HMIOnTouchListener sets mIsBottomClick when a press on the panel starts
						// below the middle stop. In that case this release sends the panel back to
						// the middle whatever the snap above chose, and clears the flag.
						if (mIsBottomClick) {
							mIsBottomClick = false;
							setDetailLayerVisiby(false);
							bound.setTop(mMiddleT);
							mCurrentT = mMiddleT;
							mCurrentType = TYPEMIDDLE;
							mLayerDetail.setBound(bound);
						}
						setMoveChangeView();
					}
					break;

				default:
					break;
				}
				return true;
			}
		});

		if (mMapPoi == null) {
			return;
		}
		// An empty image URL hides the picture block; otherwise the image loads asynchronously,
		// with placeholder and fallback drawables.
		if (TextUtils.isEmpty(mMapPoi.image)) {
			mShowPic = false;
		} else {
			mShowPic = true;
			mImgPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
			CldHttpClient.loadImageView(mMapPoi.image, mImgPic, R.drawable.load_img, R.drawable.no_icon);
		}
		if (TextUtils.isEmpty(mMapPoi.desc)) {
			mShowDetail = false;
		} else {
			mShowDetail = true;
			mTvDetail.setText(mMapPoi.desc);
		}
		if (TextUtils.isEmpty(mMapPoi.addr)) {
			mTvAddress.setVisibility(View.GONE);
		} else {
			mTvAddress.setVisibility(View.VISIBLE);
			mTvAddress.setText("地址:" + mMapPoi.addr);
		}

		// The distance and K-code line is shown only when both coordinates are positive; the
		// distance comes from CldModeUtils and the code from CldCoordUtil.
		if (mMapPoi.x > 0 && mMapPoi.y > 0) {
			HPDefine.HPWPoint p = new HPDefine.HPWPoint();
			p.x = mMapPoi.x;  p.y  = mMapPoi.y;
			
			int dis = CldModeUtils.getDistance(mMapPoi.x, mMapPoi.y);
			String distance = CldModeUtils.getDistanceByLoc(dis, false);
			mTvKCode.setText("距离:" + distance + " | K码:" + CldCoordUtil.cldToKCode(p));
			mTvKCode.setVisibility(View.VISIBLE);
		} else {
			mTvKCode.setVisibility(View.GONE);
		}
		
		mTvDistance.setVisibility(View.GONE);

		mTvTitle.setText(mMapPoi.title);

		// The detail block starts collapsed. Through setHeight this also recomputes mMiddleT from
		// the panel's measured height.
		updataLayout();
		setDetailLayerVisiby(false);

		// Routing uses the navigation coordinates when both are positive, and the display
		// coordinates otherwise. The address is passed as the destination name, and the share-map
		// markers are hidden once route planning is opened.
		mLayoutGo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HPDefine.HPWPoint point = new HPDefine.HPWPoint();
				if(mMapPoi.navi_x > 0 && mMapPoi.navi_y >0){
					point.x = mMapPoi.navi_x;
		            point.y = mMapPoi.navi_y;
				}else{
					point.x = mMapPoi.x;
		            point.y = mMapPoi.y;
				}
	            HPRoutePlanAPI.HPRPPosition hpPosition = new HPRoutePlanAPI.HPRPPosition();
	            hpPosition.setPoint(point);
	            hpPosition.uiName = mMapPoi.addr;
	            CldUiRouteUtil.jumpHomePageToPlan(hpPosition);
				
				CldShareMapUtil.setPoiMarekerVisible(false);
			}
		});
	}
	
	/** {@inheritDoc} */
	@Override
	protected boolean onUpdate() {
		mMapWidget.update(true);
		return super.onUpdate();
	}

	/** {@inheritDoc} */
	@Override
	protected boolean initControls() {
		// The listener has to be set so that the ids bound below report their clicks to
		// HMIOnclickListener.
		setListener(new HMIOnclickListener());
		bindControl(WIDGET_ID_BTN_LEFT, "btnLeft");
		bindControl(WIDGET_ID_BTN_COLLECTION, "btnCollection");
		bindControl(WIDGET_ID_BTN_LIKE, "btnGood");
		bindControl(WIDGET_ID_IMG_BIGPIC, "imgBG");
		bindControl(WIDGET_ID_IMG_BIGPICBG, "imgFrosting");
		mImgBigPic = getImage("imgBG");
		mImgBigPicBg = getImage("imgFrosting");
		mImgCollection = getImage("imgCollection");
		mImgLike = getImage("imgGood");
		mImgLeft = getImageList("imgLeft");
		mLblTitle = getLabel("lblTitle");
		mBtnColletion = getButton(WIDGET_ID_BTN_COLLECTION);
		mBtnLike = getButton(WIDGET_ID_BTN_LIKE);
		mBtnLeft = getButton(WIDGET_ID_BTN_LEFT);
		mImgNavBg = getImage("imgNavBg");
		imgShadow = getImage("imgShadow");
		// Applies the first title-bar style from the panel position that initLayout has already
		// set.
		setMoveChangeView();
		mLblTitle.setText("");
		int length = mMapPoi.title.length();
		TextView lblTitle = (TextView) mLblTitle.getObject();
		lblTitle.setSingleLine(true);
		lblTitle.setEllipsize(TextUtils.TruncateAt.END);

		// For a point whose kuid matches the account's kuid (cast to int), the like and collection
		// widgets start hidden.
		if(mMapPoi.kuid == (int)CldKAccountAPI.getInstance().getKuid()){
			mImgLike.setVisible(false);
			mImgCollection.setVisible(false);
			getButton(WIDGET_ID_BTN_COLLECTION).setVisible(false);
			getButton(WIDGET_ID_BTN_LIKE).setVisible(false);
		}
		
		updateLikeAndCollectionBtnPosition();
		return true;
	}

	/**
	 * For a logged-in user viewing a point they submitted, moves the collection button and its
	 * state icon onto the like button's bound, then shows them in place of the like widgets. So on
	 * an own point this makes the collection widgets visible again after initControls hid them.
	 */
	private void updateLikeAndCollectionBtnPosition() {
		// 登录状态且该点是用户自己提交的点，则用收藏按钮和收藏状态分别覆盖喜欢按钮和喜欢状态
		if (CldKAccountUtil.getInstance().isLogined() && mMapPoi.kuid == CldKAccountAPI.getInstance().getKuid()) {
			HFWidgetBound likeBtnBound = mBtnLike.getBound();
			// 喜欢按钮、收藏按钮 位置和大小相同
			mBtnColletion.setBound(likeBtnBound);

			HFWidgetBound likeStateBound = mImgLike.getBound();
			// 收藏状态与喜欢状态 位置和大小相同
			mImgCollection.setBound(likeStateBound);

			mBtnLike.setVisible(false);
			mImgLike.setVisible(false);

			mBtnColletion.setVisible(true);
			mImgCollection.setVisible(true);
		}
	}

	/**
	 * A point counts as collected when any saved favorite has exactly the same longitude and
	 * latitude; names are not compared. Note that LatLng receives y as latitude and x as
	 * longitude. The scan runs in doInBackground, and mIsCollection changes only in onPostExecute
	 * on the UI thread.
	 */
	private void updateCollectionBtn() {

		final FavoritePoiInfo info = new FavoritePoiInfo();
		info.displayName = mMapPoi.title;
		info.name = mMapPoi.title;
		info.location = new LatLng(mMapPoi.y, mMapPoi.x);

		new AsyncTask<FavoritePoiInfo, Integer, Boolean>() {

			@Override
			protected Boolean doInBackground(FavoritePoiInfo... params) {

				boolean result = false;
				if (params != null && params.length >= 1) {
					List<FavoritePoiInfo> listFavorite = FavoriteManager.getInstance().getAllFavPois();
					int size = listFavorite.size();
					for (int i = 0; i < size; i++) {
						if ((listFavorite.get(i).location.longitude == info.location.longitude)
								&& (listFavorite.get(i).location.latitude == info.location.latitude)) {
							result = true;
							break;
						}
					}

				}
				return result;
			}

			@Override
			protected void onPostExecute(Boolean result) {

				super.onPostExecute(result);
				// When the collection widget is not bound, the result is dropped and mIsCollection
				// keeps its value.
				if (mImgCollection != null) {
					mIsCollection = result;
					setMoveChangeView();
					if (mLayerTitle != null) {
						mLayerTitle.postInvalidate();
					}
				}

			}
		}.execute(info);
	}


	/**
	 * Returns {title, x, y, addr}, or {"", 0, 0, ""} when there is no point. The collection click
	 * casts slots 1 and 2 to Integer, so the order and types here must stay in step with that
	 * code.
	 */
	private Object[] getDetailsInfor() {
		String name = "";
		int xPos = 0;
		int yPos = 0;
		String address ="";
		Object[] pos = new Object[4];
		pos[0] = name;
		pos[1] = xPos;
		pos[2] = yPos;
		pos[3] = address;
		if (mMapPoi == null) {
			return pos;
		}
		
		name = mMapPoi.title;
		address =mMapPoi.addr;
		xPos = mMapPoi.x;
		yPos = mMapPoi.y;
		
		pos[0] = name;
		pos[1] = xPos;
		pos[2] = yPos;
		pos[3] = address;
		return pos;
	}

	/**
	 * Turns the show flags into visibility of the detail, address and picture blocks; a hidden
	 * block takes no space.
	 */
	private void updataLayout() {
		if (mShowDetail) {
			mLayoutDetail.setVisibility(View.VISIBLE);
		} else {
			mLayoutDetail.setVisibility(View.GONE);
		}
		if (mShowAddress) {
			mLayoutAddress.setVisibility(View.VISIBLE);
		} else {
			mLayoutAddress.setVisibility(View.GONE);
		}
		if (mShowPic) {
			mLayoutPic.setVisibility(View.VISIBLE);
		} else {
			mLayoutPic.setVisibility(View.GONE);
		}
	}

	/**
	 * Only touches the detail block when the point has a description. setHeight always runs
	 * afterwards, because the panel's height, and with it the middle stop, depends on what is
	 * showing.
	 */
	private void setDetailLayerVisiby(boolean visiby) {
		if (mShowDetail) {
			if (visiby) {
				mLayoutDetail.setVisibility(View.VISIBLE);
			} else {
				mLayoutDetail.setVisibility(View.GONE);
			}
		}
		setHeight();
	}

	/**
	 * measure(0, 0) uses unspecified specs, so getMeasuredHeight is the panel's natural height.
	 * mMiddleT is set so that the panel's bottom lands at scaled 1230; for example, a scale of 1
	 * and a height of 500 give 730. mCurrentT is then refreshed for the stored type, and type 0 is
	 * treated as the middle and becomes 2.
	 */
	private void setHeight() {
		mlayoutAll.measure(0, 0);
		mMiddleT = CldModeUtils.getScaleY(1230) - mlayoutAll.getMeasuredHeight();
		if(mCurrentType == 0 || mCurrentType ==2){
			mCurrentT = mMiddleT;
			mCurrentType =2;
		}
		if(mCurrentType ==1){
			mCurrentT =CldModeUtils.getScaleY(mTopT);
		}
		if(mCurrentType ==3){
			mCurrentT =CldModeUtils.getScaleY(mBottomT);
		}
	}

	/**
	 * Clears the panel layer before inflating, so later calls from message 2371 or resetLayout
	 * replace the views instead of stacking them. It also hides the full-image layer and rebuilds
	 * the panel through initLayout.
	 */
	@Override
	protected boolean initLayers() {
		mLayerTitle = getLayer("layTitlebar");
		mLayerDetail = getLayer("layList");
		mLayerPic = getLayer("layImg");
		mLayerPic.setVisible(false);
		mLayerDetail.removeAllViews();
		mLayerDetail.setBackgroundColor(Color.parseColor("#ffffff"));
		((Activity) getContext()).getLayoutInflater().inflate(R.layout.cldk21poilayer, mLayerDetail);
		mLayoutDetail = (LinearLayout) mLayerDetail.findViewById(R.id.layout_detail);
		mLayoutAddress = (LinearLayout) mLayerDetail.findViewById(R.id.layout_address);
		mLayoutGo = (RelativeLayout) mLayerDetail.findViewById(R.id.layout_gohere);
		mLayoutPic = (LinearLayout) mLayerDetail.findViewById(R.id.layout_pic);
		mLayoutTitle = (LinearLayout) mLayerDetail.findViewById(R.id.layout_title);
		mlayoutAll =(LinearLayout) mLayerDetail.findViewById(R.id.layout_k21poi);
		mLayerDetail.setOnTouchListener(new HMIOnTouchListener());
		initLayout();
		return false;
	}

	/**
	 * Fills the given layer with a zoomable image view on a dark background. The view takes the
	 * layer's size, or match-parent when the layer has no layout params. The image is fetched at
	 * up to 720x1280 in ARGB_4444 and falls back to no_icon on error. A click on the image closes
	 * the layer and shows the title bar again.
	 */
	private void showTmcImage(HFLayerWidget lay) {
		if (lay.getChildCount() > 0) {
			lay.removeAllViews();
		}
		lay.setBackgroundColor(Color.rgb(24, 30, 44));
		final CldZoomImageView showImage = new CldZoomImageView(getContext());
		showImage.setLayoutParams(lay.getLayoutParams() == null ? new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) : new ViewGroup.LayoutParams(lay.getLayoutParams().width, lay.getLayoutParams().height));
		showImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		showImage.setShowType(2);
		mLayerPic.setVisible(true);
		mImgBigPic.setBound(mImgBigPicBg.getBound());
		CldHttpClient.getImage(mMapPoi.image, new CldResponse.ICldResponse<Bitmap>() {
			@Override
			public void onResponse(Bitmap bitmap) {
				if (bitmap != null) {
					showImage.setImageBitmap(bitmap);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				showImage.setImageResource(R.drawable.no_icon);
			}

			@Override
			public void onGetReqKey(String reqKey) {

			}
		}, 720, 1280, ImageView.ScaleType.FIT_CENTER, Bitmap.Config.ARGB_4444, true);
		showImage.setCldZoomOnTouchclickListener(new CldZoomImageView.ZoomTouchClickListener() {
			@Override
			public void onClick() {
				mLayerPic.setVisible(false);
				mLayerTitle.setVisible(true);
			}
		});
		lay.addView(showImage);
	}

	/**
	 * A panel top below scaled 45 gets the plain title style: an empty title, no shadow and one
	 * set of drawables. A top at or above that shows the point's title and the shadow, with
	 * another set of drawables. In both styles the like icon follows is_like and the collection
	 * icon follows mIsCollection.
	 */
	private void setMoveChangeView() {
		if (mLayerDetail.getBound().getTop() > CldModeUtils.getScaleY(45)) {
			mLblTitle.setText("");
			imgShadow.setVisible(false);
			CldModeUtils.setWidgetDrawable(mImgNavBg, 80740);

			CldModeUtils.setWidgetDrawable(mBtnLeft, 80780);
			CldModeUtils.setWidgetDrawable(mBtnColletion, 80780);
			CldModeUtils.setWidgetDrawable(mBtnLike, 80780);
			if(mMapPoi.is_like == 1){
				CldModeUtils.setWidgetDrawable(mImgLike, 80380);
			}else{
				CldModeUtils.setWidgetDrawable(mImgLike, 80640);
			}
			if (mIsCollection) {
				CldModeUtils.setWidgetDrawable(mImgCollection, 80520);
			} else {
				CldModeUtils.setWidgetDrawable(mImgCollection, 80650);
			}
			HFDynamicDrawable normal  = new HFDynamicDrawable(mImgLeft,47610,false,null);
			mImgLeft.resetStateListDrawable(normal, normal, normal,normal);
		} else {
			mLblTitle.setText(mMapPoi.title);
			imgShadow.setVisible(true);
			CldModeUtils.setWidgetDrawable(mImgNavBg, 80741);

			CldModeUtils.setWidgetDrawable(mBtnLeft, 80741);
			CldModeUtils.setWidgetDrawable(mBtnColletion, 80741);
			CldModeUtils.setWidgetDrawable(mBtnLike, 80741);
			if(mMapPoi.is_like == 1){
				CldModeUtils.setWidgetDrawable(mImgLike, 80380);
			}else{
				CldModeUtils.setWidgetDrawable(mImgLike, 80370);
			}
			if (mIsCollection) {
				CldModeUtils.setWidgetDrawable(mImgCollection, 80520);
			} else {
				CldModeUtils.setWidgetDrawable(mImgCollection, 80510);
			}
			HFDynamicDrawable normal  = new HFDynamicDrawable(mImgLeft,43820,false,null);
			mImgLeft.resetStateListDrawable(normal, normal, normal,normal);
		}

	}

	/**
	 * false hides the companion and event layers, traffic, the collection and frequent-use icons
	 * and the team overlays, and resets the map angle to 0. true writes back the values saved in
	 * initData, but redraws the team destination only when one was drawn before.
	 */
	private void changeKRTmc(boolean isReOpen) {
		if (!isReOpen) {
			CldKclanUtil.setKFellowVisible(false);
			CldKclanUtil.setRcEventVisible(false);
			CldKclanSetting.setViewTmcOpen(false);
			CldMapSetting.setShowCollectionIcon(false);
			CldMapSetting.setShowOffenUseIcon(false);
			CldTravelOverlayUtil.clearTeamMembers();
			CldTravelOverlayUtil.clearTeamDest();
			CldMapApi.setMapAngleView(0);
		} else {
			CldKclanUtil.setKFellowVisible(isKFellowOpen);
			CldKclanUtil.setRcEventVisible(isRcEventOpen);
			CldKclanSetting.setViewTmcOpen(isTMC);
			CldMapSetting.setShowCollectionIcon(isCollectIconShow);
			CldMapSetting.setShowOffenUseIcon(isOffenUseIconShow);
			CldMapApi.setMapAngleView(mMapViewMode);
			if(isTeam){
				CldTravelOverlayUtil.drawTeamDest(CldKTeamAPI.getInstance().getMyJoinedTeam());
			}
		}
	}

	/**
	 * On returning from another mode, such as route planning, hides the overlays again and shows
	 * the markers that the "go here" click hid.
	 */
	@Override
	protected boolean onReEnter() {
		changeKRTmc(false);
		CldShareMapUtil.setPoiMarekerVisible(true);
		return super.onReEnter();
	}

	/**
	 * Leaving this screen puts the user's overlay settings back.
	 */
	@Override
	protected boolean onClose() {
		changeKRTmc(true);
		return super.onClose();
	}

	/**
	 * Drag handler for the whole panel. y is the press position, y1 the last position applied and
	 * y2 the newest one. The fields live on the listener, so they carry over between gestures.
	 */
	class HMIOnTouchListener implements View.OnTouchListener {
		int	y	= 0;
		int	y1	= 0;
		int	y2	= 0;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			HFLayerWidget lay = (HFLayerWidget) v;
			HFWidgetBound bound = lay.getBound();
			int tag = event.getAction();
			switch (tag) {
			case MotionEvent.ACTION_DOWN:
				y1 = (int) event.getRawY();
				y =  (int) event.getRawY();
				// Records whether the press began below the middle stop; the release then returns
				// such a panel to the middle.
				if(bound.getTop() > mMiddleT){
					mIsBottomClick = true;
				}else{
					mIsBottomClick = false;
				}
				break;

			case MotionEvent.ACTION_MOVE:
				y2 = (int) event.getRawY();
				// Each move shifts the top by the change since the last event, clamped to the
				// scaled top and bottom limits; setMoveChangeView then restyles the title bar
				// live.
				if (bound.getTop() - (y1 - y2) < CldModeUtils
						.getScaleY(mTopT)) {
					bound.setTop(CldModeUtils
							.getScaleY(mTopT));
					lay.setBound(bound);
				} else if (bound.getTop() - (y1 - y2) > CldModeUtils
						.getScaleY(mBottomT)) {
					bound.setTop(CldModeUtils
							.getScaleY(mBottomT));
					lay.setBound(bound);
				} else {
					bound.setTop(bound.getTop()
							- (y1 - y2));
					lay.setBound(bound);
				}
				setMoveChangeView();
				y1 = y2;
				break;
			/* 手指抬起时根据当前位置吸附到顶部、中部或底部 */
			case MotionEvent.ACTION_UP:
				// y2 > y means a net downward drag, which uses one-tenth thresholds. Otherwise an
				// upward drag uses nine-tenths thresholds, so most of a release position snaps in
				// the direction of the drag.
				if(y2 > y){
					if (bound.getTop() - (y1 - y2) < mMiddleT) {
						if (bound.getTop() < CldModeUtils.getScaleY(mTopT)
								+ (mMiddleT - CldModeUtils.getScaleY(mTopT))
								/ 10) {
							/* 吸附到顶部 */
							bound.setTop(CldModeUtils
									.getScaleY(mTopT));
							mCurrentT = CldModeUtils.getScaleY(mTopT);
							mCurrentType = TYPETOP;
							setDetailLayerVisiby(true);
							lay.setBound(bound);
						} else if (bound.getTop() - (y1 - y2) > CldModeUtils.getScaleY(mMiddleT) + 10) {
							/* 吸附到底部 */
							bound.setTop(CldModeUtils
									.getScaleY(mBottomT));
							mCurrentT = CldModeUtils
									.getScaleY(mBottomT);
							mCurrentType = TYPEBOTTOM;
							lay.setBound(bound);
						} else {
							/* 吸附到中部 */
							setDetailLayerVisiby(false);
							bound.setTop(mMiddleT);
							mCurrentT = mMiddleT;
							mCurrentType = TYPEMIDDLE;
							lay.setBound(bound);
						}
					} else {
						if (bound.getTop() < mMiddleT
								+ (CldModeUtils
										.getScaleY(mBottomT) - mMiddleT)
								/ 10) {
							/* 吸附到中部 */
							setDetailLayerVisiby(false);
							bound.setTop(mMiddleT);
							mCurrentT = mMiddleT;
							mCurrentType = TYPEMIDDLE;
							lay.setBound(bound);
						} else {
							/* 吸附到底部 */
							setDetailLayerVisiby(true);
							bound.setTop(CldModeUtils
									.getScaleY(mBottomT));
							mCurrentT = CldModeUtils
									.getScaleY(mBottomT);
							mCurrentType = TYPEBOTTOM;
							lay.setBound(bound);
						}
					}
				}else{
					if (bound.getTop() - (y1 - y2) < CldModeUtils
							.getScaleY(mMiddleT)
							) {
						// On an upward drag, a top more than 10 above mMiddleT goes straight to
						// the top stop.
						if (bound.getTop() <   mMiddleT - 10
								) {
							/* 吸附到顶部 */
							bound.setTop(CldModeUtils.getScaleY(mTopT));
							mCurrentT = CldModeUtils.getScaleY(mTopT);
							mCurrentType = TYPETOP;
							mIsBottomClick = false;
							setDetailLayerVisiby(true);
							lay.setBound(bound);
						} else if (bound.getTop() <   CldModeUtils    
								.getScaleY(mTopT) 
								+ (mMiddleT - CldModeUtils.getScaleY(mTopT))
								/ 10 * 9) { 
							/* 吸附到顶部 */
							setDetailLayerVisiby(true);
							bound.setTop(CldModeUtils.getScaleY(mTopT));
							mCurrentT = CldModeUtils.getScaleY(mTopT);
							mCurrentType = TYPETOP;
							setDetailLayerVisiby(true);
							lay.setBound(bound);
						} else {
							/* 吸附到中部 */
							setDetailLayerVisiby(false);
							bound.setTop(mMiddleT);
							mCurrentT = mMiddleT;
							mCurrentType = TYPEMIDDLE;
							lay.setBound(bound);
						}
					} else {
						if (bound.getTop() < mMiddleT+ (CldModeUtils.getScaleY(mBottomT) - mMiddleT)/ 10 * 9) {
							/* 吸附到中部 */
							setDetailLayerVisiby(false);
							bound.setTop(mMiddleT);
							mCurrentT = mMiddleT;
							mCurrentType = TYPEMIDDLE;
							lay.setBound(bound);
						} else {
							/* 吸附到底部 */
							setDetailLayerVisiby(true);
							bound.setTop(CldModeUtils.getScaleY(mBottomT));
							mCurrentT = CldModeUtils.getScaleY(mBottomT);
							mCurrentType = TYPEBOTTOM;
							lay.setBound(bound);
						}
					}
				}
				// Runs after every snap, so a press that started below the middle always ends at
				// the middle.
				if (mIsBottomClick) {
					mIsBottomClick = false;
					setDetailLayerVisiby(false);
					bound.setTop(mMiddleT);
					mCurrentT = mMiddleT;
					mCurrentType = TYPEMIDDLE;
					lay.setBound(bound);
				}
				setMoveChangeView();
				break;
			default:
				break;
			}
			return true;
		}
	}

	/**
	 * A back-key press is consumed. On release, an open full-size image is closed first; otherwise
	 * the screen exits through the same path as the top-left button.
	 */
	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument msg) {
		// 返回键按下
		if(msg.eventType == HPWidgetEventType.eWidgetEventType_Key && msg.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Down
				&& msg.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK){
			isClickBackDown = true;
			return true;
		}
		// 返回键抬起
		if(msg.eventType == HPWidgetEventType.eWidgetEventType_Key && msg.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up
				&& msg.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK){
			if(mLayerPic.getVisible()){
				mLayerPic.setVisible(false);
				mLayerTitle.setVisible(true);
				return false;
			}else{				
				CldWaterManager.destroy();
				HFModesManager.returnMode();
				return true;
			}
		}
		return false;
	}

	/** 自定义的点击监听事件 */
	private class HMIOnclickListener implements HFBaseWidget.HFOnWidgetClickInterface {

		/**
		 * The top-left button leaves the mode. The collection button toggles the favorite and
		 * restyles from the callback result. The like button likes the point once when logged in.
		 * Tapping the big picture or its background hides the image layer.
		 */
		@Override
		public void onClick(HFBaseWidget widget) {
			switch (widget.getId()) {
			case WIDGET_ID_BTN_LEFT:
				// 返回
				CldWaterManager.destroy();
				HFModesManager.returnMode();
				break;
			case WIDGET_ID_BTN_COLLECTION:
				// Takes the name, coordinates and address through getDetailsInfor. Each favorite
				// callback except OnCancel sets mIsCollection and redraws the title layer.
				Object[] pos = getDetailsInfor();
				String name = (String) pos[0];
				String address = (String)pos[3];
				int xPos = (Integer) pos[1];
				int yPos = (Integer) pos[2];
				HPRoutePlanAPI.HPRPPosition hpPosition = new HPRoutePlanAPI.HPRPPosition();
				hpPosition.uiName = name;
				HPDefine.HPWPoint p = new HPDefine.HPWPoint();
				p.x = xPos;  p.y  = yPos;
				hpPosition.setPoint(p);
				CldFavoritesUtil.changeFavoritePoint(p, name, name, address, new CldFavoritesUtil.IPoiFavoriteListener() {
					
					@Override
					public void OnFavoriteSucess() {
						mIsCollection = true;
						setMoveChangeView();
						if (mLayerTitle != null) {
							mLayerTitle.postInvalidate();
						}
					}
					
					@Override
					public void OnFavoriteRename(String newName) {
						mIsCollection = true;
						setMoveChangeView();
						if (mLayerTitle != null) {
							mLayerTitle.postInvalidate();
						}
					}
					
					@Override
					public void OnFavoriteFail() {
						mIsCollection = false;
						setMoveChangeView();
						if (mLayerTitle != null) {
							mLayerTitle.postInvalidate();
						}
					}
					
					@Override
					public void OnCancelFavoriteSucesss() {
						mIsCollection = false;
						setMoveChangeView();
						if (mLayerTitle != null) {
							mLayerTitle.postInvalidate();
						}
					}
					
					@Override
					public void OnCancel() {
					}
				});
				break;
			case WIDGET_ID_BTN_LIKE:
				// 判断是否登陆，没有登录提示登录
				if (!CldKAccountUtil.getInstance().isLogined()) {
					ToastDialog.showToast("登录后可点赞");
					return;
				}
				// Only a point not yet liked sends a request, and there is no unlike path. On
				// errCode 0 the shared list's like count and the local is_like are updated; other
				// codes go to dealErrorMsg.
				if(mMapPoi.is_like != 1){					
					CldKShareMapAPI.getInstance().likePoi(mMapPoi.sid, 0, new CldKShareMapAPI.ICldSMapLikePoiListener() {
						
						@Override
						public void onGetResult(CldErrCode cldErrCode, int nGood) {
							if(cldErrCode.errCode == 0){
								CldShareMapUtil.trace("点赞成功");
								// 更新列表点赞数
								CldShareMapUtil.mListMapDetailPoi.get(mIndex).like = nGood;
								mMapPoi.is_like = 1;
								setMoveChangeView();
							}else{
								CldTmcSubUtil.dealErrorMsg(cldErrCode);
								CldShareMapUtil.trace("点赞失败，错误码：" + cldErrCode.errCode);													
							}
						}
					});
				}

				break;

			case WIDGET_ID_IMG_BIGPIC:
			case WIDGET_ID_IMG_BIGPICBG:
				mLayerPic.setVisible(false);
				break;
			default:
				break;
			}

		}

	}

	/** 自定义的地图回调事件 */
	private class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

		/**
		 * 2002 refreshes the map. 2371 carries an Integer index into the shared list. It swaps in
		 * that point, resets the panel to the middle, rebuilds the panel and checks again whether
		 * the point is a favorite.
		 */
		@Override
		public void OnHandleMessage(Context context, Message message) {
			switch (message.what) {
			case 2002:
				mMapWidget.update(true);
				break;
			case 2371:
				// 切换到选中的点
				Integer obj = (Integer) message.obj;
				mIndex = obj;
				mMapPoi = CldShareMapUtil.mListMapDetailPoi.get(obj);
				mCurrentT = mMiddleT;
				mCurrentType = TYPEMIDDLE;
				initLayers();
				updateCollectionBtn();
			default:
				break;
			}
		}

	}


	/**
	 * 根据当前的风格重新加载当前模式的布局
	 */
	@Override
	protected void resetLayout() {
		// Reinflates the panel after the base layout reloads, keeping the stored position.
		super.resetLayout();
		initLayers();
	}

	@Override
	protected String getModeName() {
		return "K21.lay";
	}

	/**
	 * Fills the panel, and collapses the detail block unless mCurrentT equals mTopT. In both cases
	 * setHeight runs, so mCurrentT matches the current mMiddleT, and the layer top is then set to
	 * it. On the first call the type is 0, so the panel opens at the middle.
	 */
	private void initLayout() {
		initView();
		updataLayout();
		if (mCurrentT != mTopT) {
			setDetailLayerVisiby(false);
		} else {
			setHeight();
		}
		HFWidgetBound bound = mLayerDetail.getBound();
		bound.setTop(mCurrentT);
		mLayerDetail.setBound(bound);
	}

}
