/*
 * Shows the user's share maps in two tabs, maps they created and maps they collected, as one
 * expandable list. initData reads both lists from the local share-map API and sends their keys to
 * the server for images and details, which are attached to the matching entries when the reply
 * arrives. setListIndex then rebuilds the row map the adapter reads: row 0 holds the create-map
 * button, row 1 the tab buttons, and each later row one map of the current tab. Tab clicks change
 * mType and refresh the login and empty-list layers, the button states and the rows. A click on a
 * map row opens that map's details.
 */
package com.belbetra.cm.ui.sharemap.mode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFDynamicDrawable;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.sharemap.util.CldShareMapCreateUtil;
import com.belbetra.cm.ui.sharemap.util.CldShareMapUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.net.CldHttpClient;
import com.belbetra.net.CldResponse;
import com.belbetra.net.volley.VolleyError;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.sharemap.CldKShareMapAPI;
import com.belbetra.ols.module.sharemap.bean.CldSMapDetail;
import com.belbetra.ols.module.sharemap.bean.CldSMapImage;
import com.belbetra.ols.tools.model.CldErrCode;

import hmi.packages.HPCharactPoiAPI;
import hmi.packages.HPShareMapAPI;
import hmi.packages.HPSysEnv;

import java.util.ArrayList;
import java.util.List;

public class CldModeK11 extends BaseHFModeFragment {

	private final int		WIDGET_ID_BTN_LEFT			= 1;											// 地图界面返回按钮
	private final int		WIDGET_ID_BTN_CREATE		= 2;											// 创建
	private final int		WIDGET_ID_BTN_COLLECTION	= 3;											// 收藏
	private final int		WIDGET_ID_BTN_LOGIN			= 4;											// 立即登录
	private final int		WIDGET_ID_BTN_CREATEMAP		= 5;											// 创建新地图
	private HPShareMapAPI	mShareMapAPI;																// API接口
	private HPSysEnv		mSysEnv;																	// 系统环境
	private HPCharactPoiAPI	mPoiAPI;
	private HFLayerWidget	mLayerLogin;																// 登录的提示Layer
	private HFLayerWidget	mLayerCreatAndCollection;													// 创建/收藏按钮layer
	private HFLayerWidget	mLayerNoMap;																// 无地图提示Layer
	private int				mType						= 1;											// 1创建，2收藏
	/**
	 * Starts at 2 for the create-button row and the tab row; setListIndex resets it to the current
	 * tab's map count plus 2.
	 */
	private int				mListItemNum				= 2;											// 列表项个数
	/**
	 * One entry per list row: 0 for the create-button row, 1 for the tab row, 2 for each map row.
	 * getGroupData picks the row layout from it.
	 */
	private int[]			mListIndex;																	// 列表项
	private HFButtonWidget	mCreat1;																	// 创建按钮1
	private HFButtonWidget	mCreat2;																	// 创建按钮2
	private HFButtonWidget	mCollection1;																// 收藏按钮1
	private HFButtonWidget	mCollection2;																// 收藏按钮2
	private HFExpandableListWidget mListWidget;															// 列表控制
	private HFLabelWidget	mlblPrompt2;
	/**
	 * Shared by the buttons bound to the mode and by the buttons inside list rows, so both go
	 * through the same switch in onClick.
	 */
	private HMIOnclickListener mListener;
	private List<CldShareMap> mCreateMapList			= new ArrayList<>();
	private List<CldShareMap> mShareMapList				= new ArrayList<>();
	private List<CldSMapDetail> mCldCreateMapList		= new ArrayList<>();
	private List<CldSMapDetail> mCldShareMapList		= new ArrayList<>();

	@Override
	protected boolean onInit() {
		// Data is loaded first so that the list and layers built next can read the map lists.
		initData();
		initControls();
		initLayers();
		return super.onInit();
	}


	@Override
	protected boolean initControls() {
		mListener = new HMIOnclickListener();
		this.setListener(mListener);
		this.bindControl(WIDGET_ID_BTN_LEFT, "btnLeft");
		this.bindControl(WIDGET_ID_BTN_CREATE, "btnCreated1");
		this.bindControl(WIDGET_ID_BTN_COLLECTION, "btnCollection1");
		this.bindControl(WIDGET_ID_BTN_LOGIN, "btnLogin");
		// mCreat1 and mCollection1 are the tab buttons of the layer that floats over the list;
		// mCreat2 and mCollection2 are taken from list row 1 when it is drawn.
		mCreat1 = this.getButton("btnCreated1");
		mCollection1 = this.getButton("btnCollection1");
		mlblPrompt2 = this.getLabel("lblPrompt2");

		mListWidget = (HFExpandableListWidget) this.findWidgetByName("lstList");
		if (mListWidget != null) {
			setListIndex();
			mListWidget.setGroupIndexsMapping(mListIndex);
			mListWidget.setAdapter(new HMIAdapter());
			mListWidget.notifyDataChanged();
			((ExpandableListView) mListWidget.getObject()).setOnScrollListener(new HMIScrollListener());
			mListWidget.setOnGroupClickListener(new HMIListItemOnClickListener());
		}
		setButtonCheck(mType);
		return true;
	}

	/**
	 *初始化数据
	 */
	private void initData() {
		mSysEnv = CldNvBaseEnv.getHpSysEnv();
		mShareMapAPI = mSysEnv.getShareMapAPI();
		mPoiAPI = mSysEnv.getCharactPoiAPI();

		mCreateMapList.clear();
		mShareMapList.clear();

		// Each item fetched below is a new object, so entries added from an earlier call are not
		// reused. Both lists are cleared first, so a repeat call from onReEnter does not duplicate
		// entries.
		int CreatCount = mShareMapAPI.getCount();
		int CollCount = mShareMapAPI.getCollectCount();

		// Holds the keys in display order: created maps first, then collected maps. With 2 created
		// and 3 collected, created indices 1 and 0 go to slots 0 and 1, and collected indices 2, 1
		// and 0 go to slots 2, 3 and 4.
		int CldAllIds[] = new int[CreatCount + CollCount];
		CldShareMapUtil.trace("创建的地图个数" + CreatCount);
		// Walks the API indices from last to first, so the list shows the highest index first.
		for (int i = CreatCount - 1; i >= 0; i--) {
			HPShareMapAPI.HPShareMapItem item = new HPShareMapAPI.HPShareMapItem();
			mShareMapAPI.getItem(i, item);
			CldShareMap mapList = new CldShareMap();
			mapList.mapItem = item;
			mCreateMapList.add(mapList);
			CldAllIds[CreatCount - 1 - i] = item.ulKey;
		}

		CldShareMapUtil.trace("收藏的地图个数" + CollCount);
		for (int i = CollCount - 1; i >= 0; i--) {
			HPShareMapAPI.HPShareMapItem item = new HPShareMapAPI.HPShareMapItem();
			mShareMapAPI.getCollectItem(i, item);
			CldShareMap mapList = new CldShareMap();
			mapList.mapItem = item;
			mShareMapList.add(mapList);
			CldAllIds[CollCount + CreatCount - 1 - i] = item.ulKey;
		}

		// Runs asynchronously. The setListIndex call after it shows the rows at once without
		// images, and the callback calls setListIndex again once images and details are attached.
		CldKShareMapAPI.getInstance().getShareMapList(CldAllIds, new CldKShareMapAPI.ICldSMapListListener() {
			@Override
			public void onGetResult(CldErrCode errCode, List<CldSMapImage> infoList) {
				CldProgress.cancelProgress();
				if (infoList == null) {
					CldShareMapUtil.trace("获取图片和详情列表为空");
				}
				if (errCode.errCode == 0 && infoList != null) {
					CldShareMapUtil.trace("获取图片和详情列表成功");
					// Each result is matched by key against the created maps first, and only if
					// none matches, against the collected maps. A key found in both lists
					// therefore gets its image only on the created entry.
					for (int i = 0; i < infoList.size(); i++) {
						boolean bool = false;
						for (int j = 0; j < mCreateMapList.size(); j++) {
							if (mCreateMapList.get(j).mapItem.ulKey == infoList.get(i).mid) {
								mCreateMapList.get(j).image = infoList.get(i);
								bool = true;
								break;
							}
						}
						if (!bool) {
							for (int k = 0; k < mShareMapList.size(); k++) {
								if (mShareMapList.get(k).mapItem.ulKey == infoList.get(i).mid) {
									mShareMapList.get(k).image = infoList.get(i);
									break;
								}
							}
						}
					}
				} else {
					CldShareMapUtil.trace("获取图片和详情列表失败：" + errCode.errCode);
				}
				setListIndex();
			}
		});
		setListIndex();
	}

	/**
	 *设置ListView的索引
	 */
	private void setListIndex() {
		if (mType == 1) {
			int num = mCreateMapList.size();
			mListItemNum = num + 2;
			mListIndex = new int[mListItemNum];
			mListIndex[0] = 0;
			mListIndex[1] = 1;
			for (int i = 2; i < mListItemNum; i++) {
				mListIndex[i] = 2;
			}
		} else {
			int num = mShareMapList.size();
			mListItemNum = num + 2;
			mListIndex = new int[mListItemNum];
			mListIndex[0] = 0;
			mListIndex[1] = 1;
			for (int i = 2; i < mListItemNum; i++) {
				mListIndex[i] = 2;
			}
		}
		if (mListWidget != null) {
			mListWidget.setGroupIndexsMapping(mListIndex);
			mListWidget.notifyDataChanged();
		}
	}

	/**
	 * 设置按钮选中与否 ，加粗与否
	 * @param mType
	 */
	private void setButtonCheck(int mType) {
		boolean bCold = false;
		boolean bHot = false;
		if (mType == 1) {
			bCold = true;
			bHot = false;
		} else {
			bCold = false;
			bHot = true;
		}
		if (mCreat1 != null) {
			CldRouteUtil.setBold(mCreat1, bCold);
			mCreat1.setSelected(bCold);
		}
		if (mCreat2 != null) {
			CldRouteUtil.setBold(mCreat2, bCold);
			mCreat2.setSelected(bCold);
		}
		if (mCollection1 != null) {
			CldRouteUtil.setBold(mCollection1, bHot);
			mCollection1.setSelected(bHot);
		}
		if (mCollection2 != null) {
			CldRouteUtil.setBold(mCollection2, bHot);
			mCollection2.setSelected(bHot);
		}
		if (mListWidget != null) {
			mListWidget.notifyDataChanged();
		}

	}

	@Override
	protected boolean initLayers() {

		mLayerLogin = getLayer("layPrompt");
		mLayerNoMap = getLayer("layPrompt2");
		mLayerCreatAndCollection = getLayer("layChoice1");
		// The empty-list prompt is set before the login prompt. The floating tab layer starts
		// hidden because the list starts scrolled to the top, where row 1 already shows the tabs.
		initNoMapLayer();
		mLayerCreatAndCollection.setVisible(false);
		initLoginLayer();
		return true;
	}

	/**
	 * 登录Layer
	 */
	private void initLoginLayer() {
		if (mLayerLogin != null) {
			// Shown only on the created tab while logged out. The collected tab never shows the
			// login prompt.
			if (!CldKAccountUtil.getInstance().isLogined() && mType != 2) {
				mLayerLogin.setVisible(true);
			} else {
				mLayerLogin.setVisible(false);
			}
		}
	}

	/**
	 *没有地图
	 */
	private void initNoMapLayer() {
		if (mType == 1) {
			// On the created tab the empty prompt needs a login as well, so a logged-out user sees
			// the login prompt instead. The collected tab shows it whenever its list is empty.
			if (mCreateMapList.size() == 0 && CldKAccountUtil.getInstance().isLogined()) {
				mLayerNoMap.setVisible(true);
				mlblPrompt2.setText("您还没有创建的地图");
			} else {
				mLayerNoMap.setVisible(false);
			}
		} else {
			if (mShareMapList.size() == 0) {
				mLayerNoMap.setVisible(true);
				mlblPrompt2.setText("您还没有收藏的地图");
			} else {
				mLayerNoMap.setVisible(false);
			}
		}

	}

	private class HMIOnclickListener implements HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget clickWidget) {
			// The create and collect cases act only when the tab actually changes. Repeated taps
			// on the current tab do nothing.
			switch (clickWidget.getId()) {
				case WIDGET_ID_BTN_LEFT:																// 地图界面返回按钮
					HFModesManager.returnMode();
					break;
				case WIDGET_ID_BTN_CREATE:																// 创建
					if (mType != 1) {
						mType = 1;
						initLoginLayer();
						initNoMapLayer();
						setButtonCheck(mType);
						setListIndex();
						// Only the switch to the created tab records a statistics event.
						CldNvStatistics.onEvent("eShare_Map", "eShare_Map_My");
					}
					break;
				case WIDGET_ID_BTN_COLLECTION:															// 收藏
					if (mType != 2) {
						mType = 2;
						initLoginLayer();
						initNoMapLayer();
						setButtonCheck(mType);
						setListIndex();
					}
					break;
				case WIDGET_ID_BTN_LOGIN:																// 立即登录
					// The network is checked before the login state. If the user is already logged
					// in, the click does nothing.
					if (!CldPhoneNet.isNetConnected()) {
						ToastDialog.showToast(R.string.common_network_abnormal);
					} else if (!CldKAccountAPI.getInstance().isLogined()) {
						CldKAccountUtil.getInstance().turnLoginMode(new CldKAccountUtil.ICldLoginModeListener() {

							@Override
							public void onLoginResult(int errCode) {
								// 返回
								HFModesManager.returnMode();
								if (errCode != 0) {
									ToastDialog.showToast(getContext(), "登录失败");
								}
							}

							@Override
							public void onReturnResult() {
								// 返回
								HFModesManager.returnMode();
							}
						});
					}
					break;
				case WIDGET_ID_BTN_CREATEMAP:
					// The limit is checked against the local created count before anything else,
					// so it applies even offline.
					if (mShareMapAPI.getCount() >= CldShareMapUtil.CREATMAPMAXNUM) {
						ToastDialog.showToast("已达最大数量");
					} else if (CldPhoneNet.isNetConnected()) {
						if (CldKAccountAPI.getInstance().isLogined()) {
							Intent intent = new Intent();
							intent.putExtra(CldShareMapCreateUtil.CREATETAG, true);
							intent.setClass(getContext(), CldModeK12.class);
							HFModesManager.createMode(intent);
						} else {
							CldKAccountUtil.getInstance().turnLoginMode(new CldKAccountUtil.ICldLoginModeListener() {

								@Override
								public void onLoginResult(int errCode) {
									// 返回
									HFModesManager.returnMode();
									if (errCode == 0) {
										Intent intent = new Intent();
										intent.putExtra(CldShareMapCreateUtil.CREATETAG, true);
										intent.setClass(getContext(), CldModeK12.class);
										HFModesManager.createMode(intent);
									} else {
										ToastDialog.showToast(getContext(), "登录失败");
									}
								}

								@Override
								public void onReturnResult() {
									// 返回
									HFModesManager.returnMode();
								}
							});
						}
						// Recorded whenever the limit and network checks pass, whether or not the
						// user was already logged in.
						CldNvStatistics.onEvent("eShare_Map", "eShare_Map_Create_Map");
					} else {
						ToastDialog.showToast(R.string.common_network_abnormal);
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * 列表适配器
	 */
	private class HMIAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
		@Override
		public int getGroupCount() {
			// Each row is a group with no children. The row count and each row's type come from
			// mListItemNum and mListIndex, which setListIndex keeps in step.
			return mListItemNum;
		}

		@Override
		public int getChildCount(int groupPosition) {
			return 0;
		}

		@Override
		public View getChildData(int groupPosition, int childPosition, View convertView) {
			return null;
		}

		@Override
		public View getGroupData(int groupPosition, View convertView) {
			// The recycled view is always used as a layer, and that same layer is returned, filled
			// in for the row type.
			HFLayerWidget layer = (HFLayerWidget) convertView;
			HFWidgetBound bound = layer.getBound();
			switch (mListIndex[groupPosition]) {
				case 0:
					CldModeUtils.initLayControl(WIDGET_ID_BTN_CREATEMAP, layer, "btnCreate", mListener);
					break;
				case 1:
					CldModeUtils.initLayControl(WIDGET_ID_BTN_CREATE, layer, "btnCreated", mListener);
					CldModeUtils.initLayControl(WIDGET_ID_BTN_COLLECTION, layer, "btnCollection", mListener);
					mCreat2 = (HFButtonWidget) layer.findWidgetByName("btnCreated");
					mCollection2 = (HFButtonWidget) layer.findWidgetByName("btnCollection");
					// Applies the current tab's selection to the tab buttons just found in this
					// row, and to the floating pair as well.
					setButtonCheck(mType);
					break;
				case 2:
					// Map rows on the created tab are hidden while logged out; otherwise the row
					// is shown at its layout height.
					if (!CldKAccountUtil.getInstance().isLogined() && mType == 1) {
						CldFeedbackUtils.setListLayerUnVisible(layer);
					} else {
						layer.setVisible(true);
						CldFeedbackUtils.setListLayerHeight(true, bound.getHeight(), layer);
					}
					HFImageWidget imgPhoto = (HFImageWidget) layer.findWidgetByName("imgPhoto");
					HFImageWidget imgPlace = (HFImageWidget) layer.findWidgetByName("imgPlace");
					HFImageWidget imgGiveALike = (HFImageWidget) layer.findWidgetByName("imgGiveALike");
					HFLabelWidget lblName = (HFLabelWidget) layer.findWidgetByName("lblName");
					HFLabelWidget lblDescribe = (HFLabelWidget) layer.findWidgetByName("lblDescribe");
					HFLabelWidget lblPlace = (HFLabelWidget) layer.findWidgetByName("lblPlace");
					HFLabelWidget lblGiveALike = (HFLabelWidget) layer.findWidgetByName("lblGiveALike");
					HFButtonWidget btnType = (HFButtonWidget) layer.findWidgetByName("btnType");
					HFImageWidget imgPhoto1 = (HFImageWidget) layer.findWidgetByName("imgPhoto1");
					TextView tvName = (TextView) lblDescribe.getObject();
					tvName.setMaxLines(2);
					tvName.setEllipsize(TextUtils.TruncateAt.END);
					imgPhoto1.setVisible(false);
					CldShareMap user = new CldShareMap();
					if (mType == 1) {
						// Rows 0 and 1 are not maps, so map row n reads entry n - 2 of the current
						// tab's list. Row 2 is the first map.
						user = mCreateMapList.get(groupPosition - 2);
					} else {
						user = mShareMapList.get(groupPosition - 2);
					}
					lblName.setText(user.mapItem.uiName);
					String name = "";
					// District 0 shows the nationwide label; any other value is looked up as a
					// city name.
					if (user.mapItem.lDistrictID == 0) {
						name = "全国";
					} else {
						name = CldModeUtils.getCityNameById(user.mapItem.lDistrictID);
					}
					// Group index 1 shows the food label and any other value shows the travel
					// label. The default drawable instead tests for group index 2.
					if (user.mapItem.iGroupIndex == 1) {
						btnType.setText("美食");
					} else {
						btnType.setText("出游");
					}

					lblPlace.setText(name);
					HFDynamicDrawable drawable1;
					if (user.mapItem.iGroupIndex == 2) {
						drawable1 = new HFDynamicDrawable(null, 80440, false, null);
					} else {
						drawable1 = new HFDynamicDrawable(null, 80430, false, null);
					}
					HFDynamicDrawable drawable2;
					// A collected map that is not public and whose author is not the current
					// account counts as no longer available: it gets the placeholder drawable, no
					// image download, and the reduced layout at the end.
					if (mType == 2 && !user.mapItem.blPublic
							&& user.mapItem.ulAuthorID != CldKAccountAPI.getInstance().getKuid()) {
						drawable2 = new HFDynamicDrawable(null, 80630, false, null);
					} else {
						drawable2 = drawable1;
					}
					imgPhoto.setImageDrawable(drawable2);
					ImageView imgView = (ImageView) imgPhoto.getObject();
					// Clears the tag so that a download still pending for an earlier binding of
					// this recycled view is ignored.
					imgView.setTag("");

					if (user.image != null) {
						lblDescribe.setVisible(true);
						lblDescribe.setText(user.image.desc);
						lblGiveALike.setText(user.image.like + "");
						if (mType == 2 && !user.mapItem.blPublic
								&& user.mapItem.ulAuthorID != CldKAccountAPI.getInstance().getKuid()) {
							// nothing to do ;
						} else {
							final String imageUrl = user.image.image_url;
							// The URL string is stored as the tag so the response can check the
							// view still shows this map.
							imgView.setTag(imageUrl);
							CldHttpClient.getImage(imageUrl, new CldResponse.ICldResponse<Bitmap>() {

								@Override
								public void onResponse(Bitmap originBmp) {
									// Returns unless the view's tag is still the very string set
									// when the request was made, so a recycled row does not show
									// another map's image.
									if (imgView.getTag() != imageUrl) {
										return;
									}

									int width = originBmp.getWidth();
									int height = originBmp.getHeight();
									Bitmap conBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
									Canvas canvas = new Canvas(conBitmap);
									canvas.drawARGB(0, 0, 0, 0);
									Paint paint = new Paint();
									paint.setAntiAlias(true);
									paint.setColor(Color.BLACK);
									RectF rectF = new RectF(0, 0, width, height);
									// Draws a black rounded rectangle with radius 10 over the
									// whole bitmap. With SRC_IN, the photo is then kept only where
									// that shape was drawn, so the corners stay transparent.
									canvas.drawRoundRect(rectF, 10, 10, paint);
									paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
									final Rect src = new Rect(0, 0, width, height);
									canvas.drawBitmap(originBmp, src, src, paint);
									ImageView tvName = (ImageView) imgPhoto.getObject();
									tvName.setScaleType(ImageView.ScaleType.FIT_START);
									tvName.setImageBitmap(conBitmap);
								}

								@Override
								public void onErrorResponse(VolleyError error) {

								}

								@Override
								public void onGetReqKey(String key) {

								}
							});
						}
					} else {
						lblDescribe.setVisible(false);
					}
					lblName.setVisible(true);
					// The unavailable case replaces the description text and hides the type, likes
					// and place. Every other case shows them again, since recycled rows may carry
					// either state.
					if (mType == 2 && !user.mapItem.blPublic
							&& user.mapItem.ulAuthorID != CldKAccountAPI.getInstance().getKuid()) {
						btnType.setVisible(false);
						lblDescribe.setText("已失效，内容可能被隐藏或删除");
						lblGiveALike.setVisible(false);
						lblPlace.setVisible(false);
						imgGiveALike.setVisible(false);
						imgPlace.setVisible(false);
					} else {
						btnType.setVisible(true);
						lblGiveALike.setVisible(true);
						lblPlace.setVisible(true);
						imgGiveALike.setVisible(true);
						imgPlace.setVisible(true);
					}
					break;
			}
			return layer;
		}
	}

	/**
	 * 滑动事件监听
	 */
	private class HMIScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Once row 0 has scrolled off the top, the floating tab buttons are shown so the tabs
			// stay reachable after row 1 scrolls away. The rows have no children, so list
			// positions equal group positions.
			if (firstVisibleItem >= 1) {
				mLayerCreatAndCollection.setVisible(true);
			} else {
				mLayerCreatAndCollection.setVisible(false);
			}
		}
	}

	/**
	 * 点击分享到Item跳转详情
	 */
	private class HMIListItemOnClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {
		@Override
		public void OnClick(HFBaseWidget Btn, HFLayerWidget Listlayer, int groupPosition) {
			// The create-button row and the tab row open nothing. A map row's key opens its
			// details, with true for a created map and false for a collected one.
			if (groupPosition < 2) {
				return;
			}
			if (mType == 1) {
				CldShareMapUtil.enterMapDateail(mCreateMapList.get(groupPosition - 2).mapItem.ulKey, true, "K11");
			} else {
				CldShareMapUtil.enterMapDateail(mShareMapList.get(groupPosition - 2).mapItem.ulKey, false, "K11");
			}
		}
	}

	/**
	 * Pairs a local share-map item with its server image and details. image stays null until the
	 * server reply matches its key.
	 */
	public class CldShareMap {
		public HPShareMapAPI.HPShareMapItem	mapItem;
		public CldSMapImage		image;
	}

	public CldModeK11() {

	}

	@Override
	protected boolean onReEnter() {
		// Reloads both lists and redoes the layers, but not the controls. mType is kept, so the
		// user comes back to the tab they left.
		initData();
		initLayers();
		return super.onReEnter();
	}


	@Override
	protected String getModeName() {
		// Names the layout file this mode is built from.
		return "K11.lay";
	}
}
