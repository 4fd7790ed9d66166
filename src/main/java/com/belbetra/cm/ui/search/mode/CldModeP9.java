/*
 * Shows the detail page for one point of interest: a list of layers for location, address and
 * route buttons, a photo strip, opening hours, business attributes, a collapsible description and
 * nearby-category buttons. onInit binds the widgets and then starts a detail request by the PoiId
 * intent extra. The reply fills mPoiInfo and the business fields, rebuilds mGroupIndexMap through
 * initPoiDatas, and posts MSG_ID_REFRESH_LIST to UIHandler, which refreshes the list and pager and
 * re-checks favorite state. The list adapter turns each group position into a layout group through
 * mGroupIndexMap and calls the matching setLayer method. Clicks, route-planning messages and
 * back-key events are handled by the inner listeners.
 */
package com.belbetra.cm.ui.search.mode;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFDynamicDrawable;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFViewPagerWidget;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.claim.util.CldUiClaimUtil;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.scan.util.BaseUIHandler;
import com.belbetra.cm.ui.search.util.CldPoiNearSearch;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.cm.util.more.CldMoreUtil;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.search.CldHotelDetailUtil;
import com.belbetra.cm.util.search.CldSearchResultUtil;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.favorites.FavoriteManager;
import com.belbetra.mapapi.favorites.FavoritePoiInfo;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.app.api.CldOnPoiSearchResultListener;
import com.belbetra.mapapi.search.app.model.CldPoiDetailResult;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.net.CldHttpClient;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldCoordUtil;
import com.belbetra.ols.module.search.parse.ProtSpec;

import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Registered as the near-search result listener, so nearby-category searches started from this
 * page report back through onGetPoiSearchResult.
 */
public class CldModeP9 extends BaseHFModeFragment implements CldOnPoiSearchResultListener {
	/**
	 * Widget ids are the values matched in HMIOnCtrlClickListener.onClick; each must stay
	 * distinct, because the switch there picks the action by id alone.
	 */
	private final int										WIDGET_ID_BTN_LEFT				= 1;
	private final int										WIDGET_ID_BTN_RIGHT				= 2;
	/**
	 * 传递到地图上的标志
	 */
	private final int										WIDGET_ID_BTN_MAP				= 3;
	private final int										WIDGET_ID_BTN_ROUTE				= 4;
	private final int										WIDGET_ID_BTN_NAVI				= 5;
	private final int										WIDGET_ID_BTN_SHARE				= 6;
	private final int										WIDGET_ID_BTN_COLLECTION		= 7;
	/**
	 * 添加新poi
	 */
	private final int										WIDGET_ID_BTN_NEW				= 8;
	/**
	 * 纠错
	 */
	private final int										WIDGET_ID_BTN_ERROR				= 9;
	/**
	 * 认领
	 */
	private final int										WIDGET_ID_BTN_CLAIM				= 10;
	/**
	 * 分享
	 */
	private final int										WIDGET_ID_BTN_SHARE2			= 11;
	/**
	 * 收藏
	 */
	private final int										WIDGET_ID_BTN_COLLECTION2		= 12;
	private final int										WIDGET_ID_BTN_PHOTO				= 13;
	private final int										WIDGET_ID_BTN_CATEGORY_0		= 14;
	private final int										WIDGET_ID_BTN_CATEGORY_1		= 15;
	private final int										WIDGET_ID_BTN_CATEGORY_2		= 16;
	private final int										WIDGET_ID_BTN_CATEGORY_3		= 17;
	private final int										WIDGET_ID_BTN_CATEGORY_MORE	= 18;
	private final int										WIDGET_ID_BTN_WEBSITE			= 19;
	private final int										WIDGET_ID_LAYER_IMG				= 20;
	private final int										WIDGET_ID_IMG_FROSTING			= 21;
	/**
	 * 图片显示张数
	 */
	private final int										WIDGET_ID_LBL_NUM				= 22;
	private final int										WIDGET_ID_LBL_NUM1				= 23;
	private final int										WIDGET_ID_BTN_CALL				= 24;
	/**
	 * 图片来源
	 */
	private final int										WIDGET_ID_LBL_FROM				= 25;
	/**
	 * ListWidget的groupPostion映射索引
	 */
	private int[]											mGroupIndexMap					= null;
	/**
	 * Expandable list whose group count is mListItemNum and whose groups are redirected to layout
	 * groups through mGroupIndexMap.
	 */
	private HFExpandableListWidget							mListWidget;
	/**
	 * 收藏按钮
	 */
	private HFButtonWidget									btnCollection;
	/**
	 * 收藏图片
	 */
	private HFImageListWidget								imgCollection;
	/**
	 * Full-screen photo pager; its page count is read from mShopImageUrls each time
	 * notifyDataChanged is called.
	 */
	private HFViewPagerWidget								mPagerWidget;
	private String											seatchKey						= "";
	/**
	 * 搜索类型
	 */
	private int												poiType							= 0;
	/**
	 * What UIHandler reacts to; any other message id is ignored there.
	 */
	private static final int								MSG_ID_REFRESH_LIST				= 99;
	/**
	 * 点击的poinfo
	 */
	private CldSearchSpec.CldPoiInfo						mPoiInfo;
	/**
	 * 图片请求后的消息响应handler
	 */
	private UIHandler										mHandler;
	/**
	 * One instance is shared by the top-level widgets and by the buttons bound inside list layers,
	 * so a single switch on widget id handles every click.
	 */
	private HMIOnCtrlClickListener							mClickListener;
	/**
	 * 传递的参数
	 */
	private String											poiname							= "";
	private String											address							= "";
	/**
	 * poiX and poiY are read from the intent only on the failed-request path and become the
	 * fallback point's longitude and latitude.
	 */
	private double											poiX							= 0;
	private double											poiY							= 0;
	private double											naviPoix						= 0;
	private double											naviPoiy						= 0;
	/**
	 * When true, the map button returns to the earlier mode instead of opening a new map mode.
	 */
	private boolean											isFromMap						= false;
	/**
	 * Set from the PoiId extra; used for the detail request, the photo retries and the statistics
	 * calls.
	 */
	private String											poiId							= "";
	/**
	 * poi名称key
	 */
	private List<String>									mKey;
	/**
	 * poi名称value
	 */
	private List<String>									mValue;
	/**
	 * 图片地址
	 */
	private List<String>									mShopImageUrls					= new ArrayList<String>();
	/**
	 * 当前Listview组元素的个数
	 */
	private int												mListItemNum					= 0;
	/**
	 * 营业时间
	 */
	private String											mTime							= null;
	/**
	 * 图片来源
	 */
	private String											mPicSource						= null;
	/**
	 * 简介
	 */
	private String											mDesc							= null;
	/**
	 * 电话
	 */
	private String											mPhone							= null;
	/**
	 * 连锁店信息
	 */
	private ProtSpec.BussinessMarkInfo						mBussinessBean					= null;
	/**
	 * 用来判断lblIntroduction1的显示行数,ture为收起
	 */
	private boolean											mIsSingleLine					= true;
	/**
	 * Height of the description label and top positions of the expand button and icon, saved when
	 * the description layer is set up and restored each time the text is collapsed back to three
	 * lines.
	 */
	private int												mDescHeight						= 0;
	private int												mBtnAllTop						= 0;
	private int												mImgAllTop						= 0;
	/**
	 * 得到图片的次数
	 */
	private int												mRegetTime						= 0;
	/**
	 * 判断按手机back键时，KeyDown是否按下
	 */
	private boolean											isClickBackDown					= false;

	/**
	 * Controls come first because initData hands the collection widgets to updatePoiModeToolbar,
	 * and it starts the request whose callback needs mHandler.
	 */
	@Override
	protected boolean onInit() {
		super.onInit();
		initControls();
		initLayers();
		initData();
		return true;
	}

	@Override
	protected boolean initControls() {
		mClickListener = new HMIOnCtrlClickListener();
		setListener(mClickListener);
		setOnMessageListener(new HMIOnMessageListener());
		// Points near-search results at this mode; onReEnter does the same again when the user
		// comes back here.
		CldPoiNearSearch.getInstance().setPoiSearchListner(CldModeP9.this);
		bindControl(WIDGET_ID_BTN_LEFT, "btnLeft", mClickListener);
		bindControl(WIDGET_ID_BTN_RIGHT, "btnRight", mClickListener);

		bindControl(WIDGET_ID_BTN_COLLECTION, "btnCollection", mClickListener);
		bindControl(WIDGET_ID_BTN_COLLECTION2, "btnCollection2", mClickListener);

		bindControl(WIDGET_ID_BTN_SHARE, "btnShare", mClickListener);
		bindControl(WIDGET_ID_BTN_SHARE2, "btnShare2", mClickListener);

		bindControl(WIDGET_ID_BTN_NEW, "btnNew", mClickListener);
		bindControl(WIDGET_ID_BTN_ERROR, "btnAnError", mClickListener);
		bindControl(WIDGET_ID_BTN_CLAIM, "btnClaim", mClickListener);
		/* 全屏展示图片关闭按钮 */
		bindControl(WIDGET_ID_IMG_FROSTING, "imgFrosting", mClickListener);
		/* 图片导航 */
		bindControl(WIDGET_ID_LBL_NUM, "lblNum");
		bindControl(WIDGET_ID_LBL_NUM1, "lblNum1");
		/* 图片来源 */
		bindControl(WIDGET_ID_LBL_FROM, "lblComeFrom");

		// The collection button and image are kept in fields because favorite-state updates and
		// the collection click change their text and drawables later.
		btnCollection = getButton(WIDGET_ID_BTN_COLLECTION);// 修改文字
		imgCollection = getImageList("imgCollection");// 修改图片

		// When the layout has no "ListDetails" widget, mListWidget stays null and
		// refreshListWidget skips the list.
		HFExpandableListWidget listWidget = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this,
				"ListDetails");
		mListWidget = listWidget;
		if (listWidget != null) {
			listWidget.setAdapter(new HMIListAdapter());
			mListWidget.setOnGroupClickListener(new HMIOnGroupCilckListener());
		}
		HFViewPagerWidget pagerWidget = ((HFViewPagerWidget) CldModeUtils.findWidgetByName(this, "PageControl"));
		mPagerWidget = pagerWidget;
		if (pagerWidget != null) {
			mPagerWidget.setAdapter(new HMIPagerAdapter());
		}
		return true;
	}

	@Override
	protected boolean initLayers() {
		bindLayer(WIDGET_ID_LAYER_IMG, "layImg", false);
		return true;
	}

	/**
	 * 初始化Listview数据
	 */
	private void initData() {
		// Created before requestPoiDetails so the reply callback always has a handler to post its
		// refresh message to.
		mHandler = new UIHandler(this);
		// 初始化Poi点基础信息
		Intent intent = this.getIntent();
		poiId = intent.getStringExtra("PoiId");
		poiType = this.getIntent().getIntExtra("PoiType", 0);
		isFromMap = intent.getBooleanExtra("isFrom", false);
		// The toolbar is set from poiType before any detail data arrives.
		CldModeUtils.updatePoiModeToolbar(poiType, imgCollection, btnCollection);
		requestPoiDetails(poiId);
	}

	/**
	 * Registers again on return so near-search results are delivered to this mode after another
	 * page has been shown.
	 */
	@Override
	protected boolean onReEnter() {
		CldPoiNearSearch.getInstance().setPoiSearchListner(CldModeP9.this);
		return super.onReEnter();
	}

	/**
	 * 刷新ListWidget数据
	 */
	private void refreshListWidget() {
		if (mListWidget != null) {
			// The mapping must be set before notifyDataChanged so the list asks getGroupData with
			// positions that match the new mListItemNum.
			mListWidget.setGroupIndexsMapping(mGroupIndexMap);
			mListWidget.notifyDataChanged();
		}
		if (mPagerWidget != null) {
			mPagerWidget.notifyDataChanged();
		}
		// Runs on every refresh, so the collection button follows the current mPoiInfo after each
		// detail reply.
		updatePoiCollectionInfo();
	}

	/**
	 * 搜索结果
	 */
	@Override
	public void onGetPoiSearchResult(int errorCode, CldSearchResult place) {// 和附近poi要实现的接口
		// The progress dialog is dismissed before any checks, so it also closes on failure.
		CldProgress.cancelProgress();
		if (errorCode != 0 || place == null) {
			Toast.makeText(getContext(), getResources().getString(R.string.common_network_abnormal), Toast.LENGTH_SHORT)
					.show();
			return;
		}
		CldLog.p("arg0.getPoisList().size() =" + place.pois.size());
		List<CldSearchSpec.CldPoiInfo> poiInfos = place.pois;
		// Non-empty results are handed to the hotel-detail utility with the current seatchKey; an
		// empty list only shows a toast.
		if (poiInfos.size() > 0) {
			CldHotelDetailUtil.createSearchResult(getContext(), seatchKey, poiInfos);
		}else{
			CldHotelDetailUtil.showToast("没有搜索到结果");
		}
	}

	/**
	 * 发送请求，获得POi data，用来显示图片和介绍
	 */
	private void requestPoiDetails(String poiId) {

		// With an empty id no request is sent, no refresh message is posted, and the list keeps
		// its initial zero groups.
		if (TextUtils.isEmpty(poiId)) {
			return;
		}
		// The callback sends MSG_ID_REFRESH_LIST in both the success and error branches, so UI
		// updates go through UIHandler rather than straight from the callback.
		CldUiClaimUtil.requestPoiDetailInfo(poiId, new CldUiClaimUtil.ICldGetClaimPoiDetailListener() {

			@Override
			public void onGetPoiDetail(int error, CldPoiDetailResult result) {
				if (error == 0) {
					// Only a result carrying poiInfo and deepInfo replaces mPoiInfo. Otherwise
					// the earlier data stays as it was, but the refresh below is still sent.
					if (result != null && result.poiInfo != null && result.poiInfo.deepInfo != null) {
						mPoiInfo = result.poiInfo;
						mBussinessBean = result.poiInfo.deepInfo.getBussinessMarkInfo();
						initPoiDatas();
					}
				} else {
					// On error the shared CldModeUtils.poispec is filled from intent extras and
					// used as mPoiInfo; mBussinessBean keeps its earlier value, which is null
					// until a detail reply has set it, and the list is then built with no business
					// attributes.
					mPoiInfo = CldModeUtils.poispec;
					initCommonPoiInfo(mPoiInfo);
					initPoiDatas();
				}
				// Posting to the handler moves refreshListWidget onto the thread that owns the
				// handler.
				mHandler.sendEmptyMessage(MSG_ID_REFRESH_LIST);
			}
		});

	}

	/**
	 * 初始化Adapter的poi连锁点数据
	 */
	private void initPoiDatas() {
		// mKey is rebuilt on every call even without business data, so SetLayerBussinessType and
		// the size math below never see a null list.
		mKey = new ArrayList<String>();
		if (mBussinessBean != null) {
			mValue = new ArrayList<String>();

			/* 营业时间 */
			mTime = mBussinessBean.business_hours;
			/* 简介 */
			mDesc = mBussinessBean.description;
			/* 图片多列表 */
			mShopImageUrls = mBussinessBean.images;
			/* 电话 */
			mPhone = mBussinessBean.phone;
			/* 图片来源 */
			mPicSource = mBussinessBean.source;

			Set<Map.Entry<String, String>> set = mBussinessBean.extendMap.entrySet();
			if (set != null) {
				for (Map.Entry<String, String> bean : set) {
					if (bean != null) {
						mKey.add(bean.getKey());
						mValue.add(bean.getValue());
					}
				}
			}
		}
		// Six fixed layout groups plus one repeated attribute group per key. With two keys: 8
		// groups, indexes 0 to 3 map to themselves, 4 and 5 map to 4, 6 maps to 6-2+1=5, and 7
		// maps to 6.
		mListItemNum = mKey.size() + 6;
		mGroupIndexMap = new int[mListItemNum];
		// With no keys the middle range is empty: 6 groups, indexes 0 to 3 map to themselves, 4
		// maps to 5 and 5 maps to 6.
		for (int i = 0; i < mListItemNum; i++) {
			if (i < 4) {
				// 索引0对应P9.lay中的列表组groupposition为0的组元素，即距离方式图片的组元素
				// 索引1对应P9.lay中的列表组groupposition为1的组元素，即POI名称和地址的组元素
				// 索引2对应P9.lay中的列表组groupposition为2的组元素，即图片展示的组元素
				// 索引3对应P9.lay中的列表组groupposition为3的组元素，即营业时间的组元素
				mGroupIndexMap[i] = i;
			} else if (i > 3 && i <= mKey.size() + 3) {
				// 索引4对应P9.lay中的列表组groupposition为4的组元素，即营业内容分类的组元素
				mGroupIndexMap[i] = 4;
			} else {
				// 索引5对应P9.lay中的列表组groupposition为5的组元素，即简介分类的组元素
				// 索引6对应P9.lay中的列表组groupposition为6的组元素，即其他附近分类的组元素
				mGroupIndexMap[i] = i - mKey.size() + 1;
			}
		}
	}

	/**
	 * 获取点击的poi的基本信息
	 */
	private void initCommonPoiInfo(CldSearchSpec.CldPoiInfo poispec) {
		// Rebuilds the point from intent extras; missing doubles default to 0, missing strings
		// stay null.
		Intent intent = this.getIntent();
		poiId = intent.getStringExtra("PoiId");
		poiname = intent.getStringExtra("poiName");
		address = intent.getStringExtra("address");
		poiX = intent.getDoubleExtra("poiX", 0);
		poiY = intent.getDoubleExtra("poiY", 0);
		naviPoix = intent.getDoubleExtra("naviPoix", 0);
		naviPoiy = intent.getDoubleExtra("naviPoiy", 0);
		// Writes straight into the passed object, which on the error path is the shared
		// CldModeUtils.poispec that the add-new and error-report buttons also send.
		poispec.uid = poiId;
		poispec.name = poiname;
		poispec.address = address;
		poispec.location.latitude = poiY;
		poispec.location.longitude = poiX;
	}

	/**
	 * 更新Poi收藏状态信息
	 */
	private void updatePoiCollectionInfo() {
		// With no mPoiInfo the lookup uses an empty name and the point (0, 0).
		String name = mPoiInfo == null ? "" : mPoiInfo.name;
		int poix = mPoiInfo == null ? 0 : mPoiInfo.getX();
		int poiy = mPoiInfo == null ? 0 : mPoiInfo.getY();
		FavoritePoiInfo po = new FavoritePoiInfo();
		po.displayName = name;
		po.name = name;
		po.location = new LatLng(poiy, poix);
		po.address = mPoiInfo == null ? "" : mPoiInfo.address;
		// The favorite lookup runs in doInBackground, and the button text and drawables change
		// only in onPostExecute, which AsyncTask runs on the main thread.
		AsyncTask<FavoritePoiInfo, Integer, Boolean> asyncTask = new AsyncTask<FavoritePoiInfo, Integer, Boolean>() {
			@Override
			protected void onPostExecute(Boolean exists) {
				super.onPostExecute(exists);
				// Both drawables are built on every result; the chosen one is set for all four
				// states so the image looks the same whether pressed or not.
				HFDynamicDrawable imgCollected = new HFDynamicDrawable(imgCollection, 43070,
						false, null);
				HFDynamicDrawable imgUnCollected = new HFDynamicDrawable(imgCollection, 43060,
						false, null);

				if (exists) {
					imgCollection.resetStateListDrawable(imgCollected, imgCollected, imgCollected, imgCollected);
					((Button) btnCollection.getObject()).setTextColor(getContext().getResources().getColor(
							R.color.waiting_status_text_color));
					btnCollection.setText("已收藏");
				} else {
					imgCollection.resetStateListDrawable(imgUnCollected, imgUnCollected, imgUnCollected, imgUnCollected);
					((Button) btnCollection.getObject()).setTextColor(getContext().getResources().getColor(
							R.color.black));
					btnCollection.setText("收藏");
				}
			}

			@Override
			protected Boolean doInBackground(FavoritePoiInfo... params) {
				if (params == null || params.length < 1) {
					return false;
				}
				// A missing argument counts as not collected.
				return FavoriteManager.getInstance().isExist(params[0]);
			}
		};
		// Each refresh starts a new task; a task that finishes later than another overwrites the
		// button state it set.
		asyncTask.execute(po);
	}

	/********** Poi点UI展示 **********/
	/**
	 * 渲染地理位置
	 * 
	 * @param layer
	 */
	private void setLayerLoaction(HFLayerWidget layer) {
		// Fills only the name label; missing layer or label leaves the group unchanged.
		if (layer == null) {
			return;
		}
		HFLabelWidget lblName = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblName");
		if (lblName == null) {
			return;
		}
		lblName.setText(mPoiInfo.name);
	}

	/**
	 * 渲染POi点
	 * 
	 * @param layer
	 */
	private void setLayerPOI(HFLayerWidget layer) {
		// Buttons are bound before the null checks, so their click ids are set even when some
		// other widget is missing and the layer is left unfilled.
		HFLabelWidget lblPoiName = (HFLabelWidget) layer.findWidgetByName("lblPoiName");
		HFLabelWidget lblPoiArea = (HFLabelWidget) layer.findWidgetByName("lblPoiArea");
		HFLabelWidget lblPoiArea1 = (HFLabelWidget) layer.findWidgetByName("lblPoiArea1");
		HFButtonWidget btnGoHere = (HFButtonWidget) CldModeUtils.findWidgetByName(layer, "btnGoHere");
		HFButtonWidget btnRoute = (HFButtonWidget) CldModeUtils.findWidgetByName(layer, "btnRoute");
		HFButtonWidget btnCall = (HFButtonWidget) CldModeUtils.findWidgetByName(layer, "btnCall");
		HFImageListWidget imgRoute = (HFImageListWidget) CldModeUtils.findWidgetByName(layer, "imgRoute");
		HFImageListWidget imgGoHere = (HFImageListWidget) CldModeUtils.findWidgetByName(layer, "imgGoHere");
		HFImageListWidget imgCall = (HFImageListWidget) CldModeUtils.findWidgetByName(layer, "imgCall");
		CldModeUtils.initLayControl(WIDGET_ID_BTN_ROUTE, layer, "btnRoute", mClickListener);
		CldModeUtils.initLayControl(WIDGET_ID_BTN_NAVI, layer, "btnGoHere", mClickListener);
		CldModeUtils.initLayControl(WIDGET_ID_BTN_CALL, layer, "btnCall", mClickListener);
		HFBaseWidget btnMap = CldModeUtils.initLayControl(WIDGET_ID_BTN_MAP, layer, "btnMap", mClickListener);
		// Any missing widget stops rendering here, before the call button's visibility is touched.
		if (lblPoiName == null || lblPoiArea == null || lblPoiArea1 == null || btnGoHere == null || btnRoute == null
				|| imgRoute == null || imgGoHere == null || btnMap == null || btnCall == null || imgCall == null) {
			return;
		}
		// 判断是否有电话号码
		if (TextUtils.isEmpty(mPhone)) {
			btnCall.setVisibility(View.GONE);
		} else {
			btnCall.setVisibility(View.VISIBLE);
		}
		if (mPoiInfo != null) {
			lblPoiName.setText(mPoiInfo.address);
			CldNvBaseEnv.getHpSysEnv();
			// 获取k码
			HPDefine.HPWPoint hpPoint = new HPDefine.HPWPoint();
			hpPoint.x = mPoiInfo.getX();
			hpPoint.y = mPoiInfo.getY();

			// The point's integer coordinates are converted to a k code.
			String kCode = CldCoordUtil.cldToKCode(hpPoint);
			String liArea = "";
			// 判断是否定位成功
			if (CldNaviCtx.isFirstLocSuccess()) {
				// The area text is read only after a first location fix; otherwise it stays empty
				// and only the k code is shown.
				liArea = CldModeUtils.drawingIsCarLogo((long) mPoiInfo.location.longitude,
						(long) mPoiInfo.location.latitude, false);
			}
			// k码空格分隔方式
			if (!TextUtils.isEmpty(kCode) && kCode.length() == 9) {
				// A nine-character code is split into three groups of three, e.g. "abcdefghi"
				// becomes "k码：abc def ghi"; codes of other lengths are shown unchanged.
				kCode = "k码：" + kCode.subSequence(0, 3) + " " + kCode.subSequence(3, 6) + " "
						+ kCode.subSequence(6, 9);
			}
			// 组合显示地名和k码，如果有一个为空，字符串的合并可能设置拼接分隔符，导致显示不正确。
			if (!TextUtils.isEmpty(kCode) && !TextUtils.isEmpty(liArea)) {
				// Both parts present gives "area   code"; if either is empty the label shows just
				// kCode, which may itself be empty.
				lblPoiArea.setText(liArea + "   " + kCode);
			} else {
				lblPoiArea.setText(kCode);
			}
			// These widgets are moved down when the address wraps over several lines.
			HFBaseWidget[] toDownWidgets = new HFBaseWidget[] { lblPoiArea, lblPoiArea1, btnRoute, btnGoHere, imgGoHere,
					imgRoute, btnCall, imgCall };
			// The layer is measured first so setMultiLines works with current sizes when it lays
			// the address out and moves the listed widgets.
			CldModeUtils.measureView(layer);
			HFModesManager.setMultiLines(lblPoiName, mPoiInfo.address, toDownWidgets);
		}
	}

	/**
	 * 渲染图片
	 * 
	 * @param layer
	 */
	private void setLayerPhoto(HFLayerWidget layer) {
		if (layer == null) {
			return;
		}
		CldModeUtils.initLayControl(WIDGET_ID_BTN_PHOTO, layer, "btnPicture", mClickListener);
		HFButtonWidget btnPicture = (HFButtonWidget) CldModeUtils.findWidgetByName(layer, "btnPicture");
		HFImageWidget imgtime = (HFImageWidget) CldModeUtils.findWidgetByName(layer, "imgtime");
		HFLabelWidget lblLoading = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblLoading");
		HFLabelWidget lbltime = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lbltime");
		if (btnPicture == null || imgtime == null || lblLoading == null || lbltime == null) {
			return;
		}

		// Without business data the photo group is hidden entirely, so the retry below only runs
		// when business data came back without images.
		if (mBussinessBean == null) {
			CldFeedbackUtils.setListLayerUnVisible(layer);
			return;
		}

		// The thumbnail is given the picture button's height and top so it covers the same area,
		// and CENTER_CROP fills it without distortion.
		HFWidgetBound bound = imgtime.getBound();
		bound.setHeight(btnPicture.getBound().getHeight());
		bound.setTop(btnPicture.getBound().getTop());
		imgtime.setBound(bound);
		((ImageView) imgtime.getObject()).setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Only the first URL is loaded here; the count label shows the total, e.g. 5 URLs give
		// "5张".
		if (mShopImageUrls != null && mShopImageUrls.size() > 0) {
			lblLoading.setVisible(false);
			btnPicture.setVisible(true);
			imgtime.setVisible(true);
			lbltime.setText(mShopImageUrls.size() + "张");
			CldHttpClient.loadImageView(mShopImageUrls.get(0), (ImageView) imgtime.getObject(), R.drawable.load_img,
					R.drawable.no_icon);
			mRegetTime = 0;
		} else {
			lblLoading.setVisible(true);
			btnPicture.setVisible(false);
			imgtime.setVisible(false);
			Toast.makeText(getContext(), "网络异常，图片获取失败", Toast.LENGTH_SHORT).show();
			// 重新获取图片，最多请求三次
			if (mRegetTime < 3) {
				// Up to three extra detail requests are sent. Each reply refreshes the list and
				// draws this layer again, so the counter limits the loop; a layer with images
				// resets the counter to 0.
				requestPoiDetails(poiId);
				mRegetTime++;
			}

		}
	}

	/**
	 * 显示全屏图片浏览层
	 */
	private void setLayerGroupImg() {
		// With no images only a toast is shown and the image layer stays hidden.
		if (mShopImageUrls == null || mShopImageUrls.size() <= 0) {
			CldHotelDetailUtil.showToast("无可查看图片");
			return;
		}
		// 绑定分页控件
		final HFLabelWidget lblImageNum = getLabel(WIDGET_ID_LBL_NUM);
		final HFLabelWidget lblImageCount = getLabel(WIDGET_ID_LBL_NUM1);
		final HFLabelWidget lblComeFrom = getLabel(WIDGET_ID_LBL_FROM);
		if (mPagerWidget != null) {
			mPagerWidget.notifyDataChanged();
			// A new page listener is set each time the layer opens; it shows 1-based numbers, e.g.
			// page index 2 of 5 shows "3" and "/5".
			mPagerWidget.getViewPager().setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrollStateChanged(int state) {
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}

				@Override
				public void onPageSelected(int position) {
					// ViewPager positions start at 0; the label counts from 1.
					position += 1;
					// 获取总的图片数
					int totalnum = mShopImageUrls.size();
					if (lblImageNum == null || lblImageCount == null) {
						return;
					}
					lblImageNum.setText("" + position);
					lblImageCount.setText("/" + totalnum);

					// 显示图片来源
					if (mPicSource == null) {
						lblComeFrom.setVisible(false);
					} else {
						lblComeFrom.setVisible(true);
						lblComeFrom.setText("来自：" + mPicSource);
					}
				}
			});
		}
		// The layer is shown before its labels are filled, and the labels are read without null
		// checks from here on.
		getLayer(WIDGET_ID_LAYER_IMG).setVisible(true);
		lblImageNum.setVisible(true);
		lblImageCount.setVisible(true);
		// The page label is set to "1" only the first time; later openings keep the last page
		// number the listener wrote.
		if ("".equals(lblImageNum.getText().toString())) {
			lblImageNum.setText("1");
		}
		// The total is written on every opening so it follows the current image list.
		lblImageCount.setText("/" + mShopImageUrls.size());

		if (mPicSource == null) {
			lblComeFrom.setVisible(false);
		} else {
			lblComeFrom.setVisible(true);
			lblComeFrom.setText("来自：" + mPicSource);
		}
	}

	/**
	 * 渲染营业时间
	 * 
	 * @param layer
	 */
	private void setLayerTime(HFLayerWidget layer) {
		if (layer == null) {
			return;
		}

		// An empty or null opening time hides the whole group.
		if (TextUtils.isEmpty(mTime)) {
			CldFeedbackUtils.setListLayerUnVisible(layer);
			return;
		}
		HFLabelWidget lblHours = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblHours");
		HFLabelWidget lblTime = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblTime");
		if (lblHours == null || lblTime == null) {
			return;
		}
		lblTime.setText("营业时间");
		lblHours.setText(mTime);
	}

	/**
	 * 渲染分类
	 * 
	 * @param layer
	 */
	private void SetLayerBussinessType(HFLayerWidget layer, int position) {
		if (layer == null) {
			return;
		}
		// position is the list group index; groups 4 to mKey.size()+3 carry the attributes, so
		// subtracting 4 gives the index into mKey and mValue, which are filled in step. An empty
		// key hides the group.
		if (TextUtils.isEmpty(mKey.get(position - 4))) {
			CldFeedbackUtils.setListLayerUnVisible(layer);
			return;
		}

		final HFLabelWidget lblMain = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblMain");
		final HFLabelWidget lblMain1 = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblMain1");
		if (lblMain == null || lblMain1 == null) {
			return;
		}
		lblMain.setText(mKey.get(position - 4));
		lblMain1.setText(mValue.get(position - 4));

		/**
		 * 增加文本高度的自适应解决方案，lblMain1完整显示相关文字
		 */
		final TextView tvType = (TextView) lblMain1.getObject();
		// Multi-line mode is allowed before layout so the line count read below is the real one.
		tvType.setSingleLine(false);
		tvType.setMaxLines(Integer.MAX_VALUE);
		// Runs once after the next layout, when getLineCount is valid, and removes itself
		// afterwards.
		tvType.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				final int lineNums = tvType.getLineCount();
				final int lineHeight = tvType.getLineHeight();
				// Both labels grow by (lines-1) line heights to stay aligned; e.g. 3 lines of 30
				// px add 60 px to each.
				if (lineNums > 1) {
					HFWidgetBound lblMain_bound = lblMain.getBound();
					HFWidgetBound lblMain1_bound = lblMain1.getBound();
					lblMain_bound.setHeight(lblMain_bound.getHeight() + lineHeight * (lineNums - 1));
					lblMain1_bound.setHeight(lblMain1_bound.getHeight() + lineHeight * (lineNums - 1));
					lblMain.setBound(lblMain_bound);
					lblMain1.setBound(lblMain1_bound);
				}
				// Removing the listener keeps later layouts from growing the labels again.
				tvType.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
	}

	/**
	 * 渲染介绍
	 * 
	 * @param layer
	 */
	private void setLayerDesc(final HFLayerWidget layer) {
		if (layer == null) {
			return;
		}

		if (TextUtils.isEmpty(mDesc)) {
			CldFeedbackUtils.setListLayerUnVisible(layer);
			return;
		}

		final HFLabelWidget lblIntroduction1 = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblIntroduction1");
		final HFButtonWidget btnAll = (HFButtonWidget) CldModeUtils.findWidgetByName(layer, "btnAll");
		final HFImageWidget imgAll = (HFImageWidget) CldModeUtils.findWidgetByName(layer, "imgAll");
		if (lblIntroduction1 == null || btnAll == null || imgAll == null) {
			return;
		}

		// The description layer shows at most three lines with an expand button; shorter text
		// shrinks the layer instead.
		final TextView tvDesc = (TextView) lblIntroduction1.getObject();
		lblIntroduction1.setText(mDesc);
		// The bound objects are reused and changed in place by the layout and click handlers
		// below; mDescHeight, mBtnAllTop and mImgAllTop keep the starting values for collapsing.
		final HFWidgetBound bound = lblIntroduction1.getBound();
		mDescHeight = bound.getHeight();
		final HFWidgetBound boundBtn = btnAll.getBound();
		mBtnAllTop = boundBtn.getTop();
		final HFWidgetBound boundimg = imgAll.getBound();
		mImgAllTop = boundimg.getTop();
		final HFWidgetBound boundLayer = layer.getBound();
		// Line count and line height are only known after layout, so the sizing waits for the
		// first global layout and then removes its listener.
		tvDesc.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				CldLog.d("zpx", tvDesc.getLineCount() + "");
				final int lineNums = tvDesc.getLineCount();
				final int lineHeight = tvDesc.getLineHeight();
				CldLog.d("zpx", "getTextSize:" + lineHeight);
				// Three lines or fewer: the label loses (3 - lines) line heights, e.g. 1 line at
				// 40 px removes 80 px, the expand button and icon are hidden, and the list row
				// shrinks by that amount plus the button height.
				if (lineNums <= 3) {
					int height = bound.getHeight();
					bound.setHeight(height - (3 - lineNums) * lineHeight);
					lblIntroduction1.setBound(bound);
					btnAll.setVisible(false);
					imgAll.setVisible(false);
					// AbsListView.LayoutParams is used because the layer is a row inside a list
					// view.
					AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
							AbsListView.LayoutParams.MATCH_PARENT, boundLayer.getHeight() - (3 - lineNums)
							* lineHeight - boundBtn.getHeight());
					layer.setLayoutParams(layoutParams);
					// Zero heights keep the hidden button and icon from taking space in the row.
					boundBtn.setHeight(0);
					boundimg.setHeight(0);
					btnAll.setBound(boundBtn);
					imgAll.setBound(boundimg);
				} else {
					// More than three lines: the text is cut to three with an ellipsis and the
					// saved label height and button positions are restored.
					tvDesc.setMaxLines(3);
					tvDesc.setEllipsize(TextUtils.TruncateAt.END);
					bound.setHeight(mDescHeight);
					lblIntroduction1.setBound(bound);
					boundBtn.setTop(mBtnAllTop);
					btnAll.setBound(boundBtn);
					boundimg.setTop(mImgAllTop);
					imgAll.setBound(boundimg);
					CldModeUtils.setWidgetDrawable(imgAll, 44501);
					btnAll.setVisible(true);
					imgAll.setVisible(true);
					View.OnClickListener l = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (mIsSingleLine) {
								// Expanding adds (lines - 3) line heights plus 1 px, e.g. 5 lines
								// at 40 px add 81 px, and the row grows by the same amount less
								// the button height. The button is hidden afterwards.
								bound.setHeight(bound.getHeight() + (lineNums - 3) * lineHeight + 1);
								lblIntroduction1.setBound(bound);
								tvDesc.setMaxLines(Integer.MAX_VALUE);
								mIsSingleLine = false;
								AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
										AbsListView.LayoutParams.MATCH_PARENT, boundLayer
										.getHeight()
										+ (lineNums - 3)
										* lineHeight - boundBtn.getHeight());
								layer.setLayoutParams(layoutParams);
								btnAll.setVisible(false);
								imgAll.setVisible(false);
							} else {
								// Collapsing restores the saved sizes and positions; mIsSingleLine
								// is a field, so the expanded or collapsed state is kept across
								// calls.
								tvDesc.setMaxLines(3);
								bound.setHeight(mDescHeight);
								lblIntroduction1.setBound(bound);
								boundBtn.setTop(mBtnAllTop);
								btnAll.setBound(boundBtn);
								boundimg.setTop(mImgAllTop);
								imgAll.setBound(boundimg);
								CldModeUtils.setWidgetDrawable(imgAll, 44501);
								mIsSingleLine = true;
							}
						}
					};
					btnAll.setOnClickListener(l);
				}
				// Removing the listener keeps the sizing from running again on later layouts of
				// the same text view.
				tvDesc.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});

	}

	/**
	 * Poi周边加载
	 * 
	 * @param layer
	 */
	private void setLayerMore(HFLayerWidget layer) {
		if (layer == null) {
			return;
		}
		// 获取周边poi分类名称
		List<String> lstHotKey = CldPoiSearchUtil.getNearHotType(2);
		// 按钮加载
		HFButtonWidget btnCategory1 = (HFButtonWidget) CldModeUtils.initLayControl(WIDGET_ID_BTN_CATEGORY_0, layer,
				"btnFacilities1", mClickListener);
		// Up to four category buttons take their text from the near-hot-type list; a missing or
		// empty entry leaves that button's layout text. The button text is what the click handler
		// searches for.
		HFButtonWidget btnCategory2 = (HFButtonWidget) CldModeUtils.initLayControl(WIDGET_ID_BTN_CATEGORY_1, layer,
				"btnFacilities2", mClickListener);
		HFButtonWidget btnCategory3 = (HFButtonWidget) CldModeUtils.initLayControl(WIDGET_ID_BTN_CATEGORY_2, layer,
				"btnFacilities3", mClickListener);
		HFButtonWidget btnCategory4 = (HFButtonWidget) CldModeUtils.initLayControl(WIDGET_ID_BTN_CATEGORY_3, layer,
				"btnFacilities4", mClickListener);
		// Once the list is non-empty, each of indexes 0 to 3 that it holds is read.
		if (lstHotKey != null && lstHotKey.size() > 0) {
			if (btnCategory1 != null && !"".equals(lstHotKey.get(0))) {
				btnCategory1.setText(lstHotKey.get(0));
			}
			if (btnCategory2 != null && lstHotKey.size() > 1 && !"".equals(lstHotKey.get(1))) {
				btnCategory2.setText(lstHotKey.get(1));
			}
			if (btnCategory3 != null && lstHotKey.size() > 2 && !"".equals(lstHotKey.get(2))) {
				btnCategory3.setText(lstHotKey.get(2));
			}
			if (btnCategory4 != null && lstHotKey.size() > 3 && !"".equals(lstHotKey.get(3))) {
				btnCategory4.setText(lstHotKey.get(3));
			}
		}
		// The more button is bound after the text setup and opens the full category page.
		CldModeUtils.initLayControl(WIDGET_ID_BTN_CATEGORY_MORE, layer, "btnMore", mClickListener);
	}

	/**
	 * Back is acted on at key-up, and only if the key-down was also seen by this mode; both events
	 * are consumed so no other handler sees them.
	 */
	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument eventArgs) {
		// 返回键按下
		if (eventArgs.eventType == HPWidgetEventType.eWidgetEventType_Key && eventArgs.eventSubtype
				== HPWidgetKeyEvent.eWidgetKeyEvent_Down && eventArgs.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
			// Records that the press began here, so a key-up alone never closes this mode.
			isClickBackDown = true;
			return true;
		} else if(eventArgs.eventType == HPWidgetEventType.eWidgetEventType_Key && eventArgs.eventSubtype
				== HPWidgetKeyEvent.eWidgetKeyEvent_Up && eventArgs.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK){
			// 返回键抬起
			if(isClickBackDown){
				// The soft keyboard is hidden before leaving so it does not stay open over the
				// earlier mode.
				CldInputMethodHelper.hideSoftInput(getActivity());
				HFModesManager.returnMode();
			}
			// Cleared after every key-up, so the next press needs a fresh key-down.
			isClickBackDown = false;
			return true;
		}
		return false;
	}

	@Override
	protected String getModeName() {
		// Layout name whose group positions 0 to 6 the mapping in initPoiDatas refers to.
		return "P9.lay";
	}

	/**
	 * 分组点击事件 空实现
	 */
	private class HMIOnGroupCilckListener implements HFExpandableListWidget.HFOnListGroupClickInterface {

		/**
		 * Group clicks are received but do nothing.
		 */
		@Override
		public void OnClick(HFBaseWidget parent, HFLayerWidget view, int groupPosition) {
		}
	}

	/**
	 * 主界面列表适配器
	 */
	private class HMIListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

		/**
		 * mListItemNum is 0 until initPoiDatas has run, so getGroupData is not asked for groups
		 * before mGroupIndexMap exists.
		 */
		@Override
		public int getGroupCount() {
			// Number of visible groups, one more than the last index in mGroupIndexMap.
			return mListItemNum;
		}

		@Override
		public View getGroupData(int groupPosition, View layer) {
			HFLayerWidget layerTemp = (HFLayerWidget) layer;

			// The list position is translated to a layout group; for attribute groups the raw
			// position is still passed on so the attribute index can be worked out from it.
			int currentGroupPostion = mGroupIndexMap[groupPosition];
			switch (currentGroupPostion) {
			case 0:
				setLayerLoaction(layerTemp);
				break;
			case 1:
				setLayerPOI(layerTemp);
				break;
			case 2:
				setLayerPhoto(layerTemp);
				break;
			case 3:
				setLayerTime(layerTemp);
				break;
			case 4:
				// Every attribute group shares layout group 4, and the group position picks which
				// key and value it shows.
				SetLayerBussinessType(layerTemp, groupPosition);
				break;
			case 5:
				setLayerDesc(layerTemp);
				break;
			case 6:
				setLayerMore(layerTemp);
				break;
			case 7:
				CldFeedbackUtils.setListLayerUnVisible(layerTemp);
				break;
			default:
				break;
			}
			// The same layer is returned after filling, so each row reuses the view it was given.
			return layer;
		}

		@Override
		public int getChildCount(int groupIndex) {
			// Groups never have children; every row is a group.
			return 0;
		}

		@Override
		public View getChildData(int groupIndex, int childIndex, View layer) {
			return null;
		}
	}

	/**
	 * 全屏图片显现
	 */
	private class HMIPagerAdapter implements HFViewPagerWidget.HFViewPagerAdapterWidget {

		/**
		 * The page count follows mShopImageUrls, which initPoiDatas replaces with the business
		 * image list.
		 */
		@Override
		public int getCount() {
			return mShopImageUrls == null ? 0 : mShopImageUrls.size();
		}

		@Override
		public Object instantiateItem(View layer, int position) {
			HFLayerWidget LayerItem = (HFLayerWidget) layer;
			HFImageWidget imgItem = (HFImageWidget) LayerItem.findWidgetByName("imgPage1");
			// Positions past the list end return the layer without an image rather than reading
			// beyond the list.
			if (imgItem == null || mShopImageUrls == null || mShopImageUrls.size() <= position) {
				return LayerItem;
			}
			CldHttpClient.loadImageView(mShopImageUrls.get(position), (ImageView) imgItem.getObject(),
					R.drawable.load_img, R.drawable.no_icon);
			return LayerItem;
		}

	}

	/**
	 * 控件点击事件
	 */
	private class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget widget) {
			// The action is picked by the id given at bind time, for top-level widgets and for
			// list-layer buttons alike.
			switch (widget.getId()) {
			case WIDGET_ID_BTN_LEFT:
				HFModesManager.returnMode();// 返回到之前的界面
				break;
			case WIDGET_ID_BTN_RIGHT:
				// The flag is cleared before returning to mode "A".
				CldMoreUtil.mIsShowMoreFragment = false;
				HFModesManager.returnToMode("A");
				break;
			case WIDGET_ID_BTN_MAP:// 显示到地图上按钮
				// From the map the detail page simply goes back; otherwise a map mode is opened
				// with searchType 4 and isDetail set.
				if (!isFromMap) {
					Intent intent = new Intent();
					intent.setClass(getContext(), CldModeB4.class);
					intent.putExtra("searchType", 4);
					intent.putExtra("isDetail", true);
					HFModesManager.createMode(intent);
				} else {
					HFModesManager.returnMode();
				}
				// 发送单点统计信息
				if(CldNvStatistics.mbSearch){
					CldNvStatistics.POISearch(poiId, 12);
				}
				break;
			case WIDGET_ID_BTN_ROUTE:// 路线按钮
				CldUiClaimUtil.calRouteToClaimPoi(mPoiInfo);
				// 发送统计信息
				if (CldNvStatistics.mbSearch) {
					CldNvStatistics.onEvent("eGoHere_Event", "eGoHere_DetailValue");

					CldNvStatistics.POISearch(poiId, 13);
				}
				break;
			case WIDGET_ID_BTN_NAVI:// 规划路线按钮
				// Unlike the other actions, this reads mPoiInfo without a null check and builds
				// the route end from its name and integer point.
				String poiName = mPoiInfo.name;
				HPRoutePlanAPI.HPRPPosition endPos = new HPRoutePlanAPI.HPRPPosition();
				endPos.uiName = poiName;
				HPDefine.HPWPoint hpPoint = new HPDefine.HPWPoint();
				hpPoint.x = mPoiInfo.getX();
				hpPoint.y = mPoiInfo.getY();
				endPos.setPoint(hpPoint);
				CldDriveRouteUtil.calRoute(endPos);
				if (CldNvStatistics.mbSearch) {
					CldNvStatistics.POISearch(poiId, 14);
				}
				break;
			case WIDGET_ID_BTN_SHARE:// 分享按钮
				CldUiClaimUtil.sharePoiDetail(mPoiInfo);
				// 详情页内点击分享按钮的单点统计
				if (CldNvStatistics.mbSearch) {
					CldNvStatistics.onEvent("eSearchPOI_Event", "eSearchPOI_ShareValue");
					CldNvStatistics.POISearch(poiId, 16);
				}
				break;
			case WIDGET_ID_BTN_NEW:
				CldFeedbackUtils.createFeedback_AddNew(CldModeUtils.poispec, "P8");
				break;
			case WIDGET_ID_BTN_COLLECTION:// 收藏按钮
				CldUiClaimUtil.collectPoiDetail(mPoiInfo, imgCollection,btnCollection);
				break;
			case WIDGET_ID_BTN_ERROR:// 纠错
				CldFeedbackUtils.createFeedback_POIDetails(CldModeUtils.poispec);
				if (CldNvStatistics.mbSearch) {
					CldNvStatistics.POISearch(poiId, 18);
				}
				break;
			case WIDGET_ID_BTN_CLAIM:// Poi认领
				CldUiClaimUtil.onClaimBtnClick(mPoiInfo,true,"P9");
				break;
			case WIDGET_ID_BTN_CALL:// 电话的回调
				CldUiClaimUtil.takeCallPhone(mPhone);
				if (CldNvStatistics.mbSearch) {
					CldNvStatistics.onEvent("eSearchPOI_Event", "eSearchPOI_TelValue");
				}
				break;
			case WIDGET_ID_BTN_CATEGORY_0:
			case WIDGET_ID_BTN_CATEGORY_1:
			case WIDGET_ID_BTN_CATEGORY_2:
			case WIDGET_ID_BTN_CATEGORY_3:
				// The search type is the button's current text, set in setLayerMore from the
				// hot-type list.
				String strType = ((HFButtonWidget) widget).getText().toString();
				CldUiClaimUtil.searchPoiNear(mPoiInfo, strType, 0);

				// 发送统计信息
				if (CldNvStatistics.mbSearch) {
					CldNvStatistics.POISearch(poiId, 15);
				}
				break;
			case WIDGET_ID_BTN_PHOTO:
				setLayerGroupImg();
				break;
			case WIDGET_ID_IMG_FROSTING:
				// Tapping the frosted background closes the full-screen photo layer.
				getLayer(WIDGET_ID_LAYER_IMG).setVisible(false);
				break;
			case WIDGET_ID_BTN_CATEGORY_MORE:
				/*
				 * 点击更多按钮时进入POI更多页面
				 */
				CldUiClaimUtil.jumpToPoiMore(mPoiInfo);
				// 发送统计信息
				if (CldNvStatistics.mbSearch) {
					CldNvStatistics.POISearch(poiId, 15);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * handler请求后更新数据事件
	 */
	private static class UIHandler extends BaseUIHandler<CldModeP9> {

		/**
		 * The handler is static and gets the mode through BaseUIHandler.get.
		 */
		protected UIHandler(CldModeP9 obj) {
			super(obj);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// get() can return null, and the message is then dropped without touching the UI.
			final CldModeP9 mode = get();
			if (mode == null) {
				return;
			}
			switch (msg.what) {
			case MSG_ID_REFRESH_LIST:
				mode.refreshListWidget();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 路线规划消息处理
	 */
	private class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

		@Override
		public void OnHandleMessage(Context context, Message msg) {
			switch (msg.what) {
			case 2021:// 开始算路
				CldUiRouteUtil.showCalStartToast(new CldProgress.CldProgressListener() {

					@Override
					public void onCancel() {
						// Cancelling the progress dialog also cancels the route plan in progress.
						CldDriveRouteUtil.cancleRoutePlan();
					}
				});
				break;
			case 2022:// 算路成功
				// On success the progress is closed and stored search results are cleared before
				// entering navigation mode.
				CldProgress.cancelProgress();
				CldSearchResultUtil.clearSearchResultData();
				CldModeUtils.enterNaviGationMode(1);
				break;
			case 2023:// 算路失败
				CldUiRouteUtil.showCalFailToast(getContext(), msg);
				break;
			default:
				break;
			}
		}
	}
}
