/*
 * Shows a scrolling list of group-buy coupons near a point taken from the launching intent, or the
 * map center when that point is 0,0. Coupons are either passed in whole through the "grouponslist"
 * extra, or fetched in pages of ten through CldKBDevelopAPI in one of two sort modes. The usual
 * path is initControls, then clickButtons, then getCityId, which resolves a city id from the
 * coordinates and posts MSG_ID_SORT. The handler then calls searchBuys, and its callback posts
 * result codes back to the same handler. listBuyings is the one data store, shared by the handler,
 * BuysListAdapter, the scroll listener and the click listeners.
 */
package com.belbetra.navicm.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFDynamicDrawable;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.device.CldPhoneManager;
import com.belbetra.log.CldLog;
import com.belbetra.navicm.appframe.HMICoreRecall;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.HMISearchUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.util.CldBitmapsHelper;
import com.belbetra.navicm.util.CldCustomDialogUtil;
import com.belbetra.navicm.util.CldDialog;
import com.belbetra.navicm.util.CldImageLoader;
import com.belbetra.navicm.util.device.CldPhoneCall;
import com.belbetra.ols.api.CldKBDevelopAPI;
import com.belbetra.ols.sap.bean.CldSapKBDParm;
import com.nostra13.universalimageloader.core.ImageLoader;

import hmi.packages.HPDefine;
import hmi.packages.HPMathAPI;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPSysEnv;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * All callbacks and the handler share this fragment's fields, so sort, cityId and listBuyings must
 * stay consistent across every path that starts a search.
 */
public class CM_Mode_N11 extends BaseHFModeFragment {

	/**
	 * Posted once the city lookup finishes; msg.obj carries the requested sort mode.
	 */
	private static final int MSG_ID_SORT = 110;
	private static final int MSG_ID_IMAGE = 111;
	/**
	 * Posted by searchBuys when 200 or more coupons are loaded and the same sort is asked for
	 * again.
	 */
	private static final int NO_MORE_INFO = 112;
	/**
	 * The three widget ids are registered in initControls and matched in HMIOnCtrlClickListener.
	 */
	private static final int WIDGET_ID_BTN_BACK = 1;
	private static final int WIDGET_ID_BTN_DEFAULT_SORT = 2;
	private static final int WIDGET_ID_BTN_DISTANCE_SORT = 4;

	private HFExpandableListWidget mListBuys;
	/**
	 * Used both as the request page length and to compute maxpage from allCount.
	 */
	private static final int PAGE_SIZE = 10;
	private Button btnDefaultSort;
	private Button btnDistanceSort;
	public String currentPhoneNum;
	/**
	 * Backing list for BuysListAdapter; page callbacks append to it, and when the intent carries
	 * "grouponslist" it is replaced by that list.
	 */
	private ArrayList<CldSapKBDParm.CldNearCoupon> listBuyings = new ArrayList<CldSapKBDParm.CldNearCoupon>();
	private int currentPageIndex = 0;
	/**
	 * 0 is the default sort and 1 the distance sort; searchBuys compares it with the requested
	 * mode to decide whether to clear the list.
	 */
	private int sort = 0;
	/**
	 * "-1" means the city is not yet resolved, so clickButtons runs getCityId first; searchBuys
	 * parses this string into the request's city id.
	 */
	private String cityId = "-1";
	private long pointX;
	private long pointY;
	private Intent intent;
	private HPSysEnv mSysEnv;
	private MyScrollListener myScrollListener;
	private boolean expandFooter;
	protected boolean addMoreFailed;
	private int maxpage;
	private BuysListAdapter buysListAdapter;
	/**
	 * One past the last visible list position, updated by onScroll and compared with the group
	 * count to detect the bottom.
	 */
	private int lastItem;
	private HMIModeUtils.HMIGlobalVars hmiGvp;
	private String oldPoint;
	private HFLayerWidget layFindNoResults;
	private HFImageWidget imgRefresh1;
	private TextView tvNoResult;
	/**
	 * Total result count reported by the first coupon of the latest page; getChildCount uses it to
	 * tell whether the last loaded group is the final one.
	 */
	private int allCount;
	private ImageLoader imageLoader = null;

	@Override
	protected String getModeName() {
		return "N11.lay";
	}

	@Override
	protected boolean onInit() {
		// Controls must exist before the base class finishes initialising the mode.
		initControls();
		return super.onInit();
	}

	/**
	 * @Return void
	 * @Description 初始化控件
	 */
	@SuppressWarnings("unchecked")
	@SuppressLint("InflateParams")
	private void initControls() {
		// 获得UIL单例对象
		imageLoader = ImageLoader.getInstance();
		myScrollListener = new MyScrollListener();
		buysListAdapter = new BuysListAdapter();
		intent = getIntent();
		if (intent != null) {
			// Missing coordinates default to 0, which later makes searchBuys fall back to the map
			// center.
			oldPoint = intent.getStringExtra("oldname");
			pointX = intent.getLongExtra("pointX", 0);
			pointY = intent.getLongExtra("pointY", 0);
		}
		mSysEnv = NaviAppCtx.getHPSysEnv();
		hmiGvp = (HMIModeUtils.HMIGlobalVars) mSysEnv.getHmiGvp();
		HMIOnCtrlClickListener listener = new HMIOnCtrlClickListener();
		HMIModeUtils.initControl(WIDGET_ID_BTN_BACK, this, "btnReturn",
				listener, true, true);
		HMIModeUtils.initControl(WIDGET_ID_BTN_DEFAULT_SORT, this,
				"btnDefault_Sort", listener, true, true);
		HMIModeUtils.initControl(WIDGET_ID_BTN_DISTANCE_SORT, this,
				"btnDistance_Sorting", listener, true, true);
		mListBuys = (HFExpandableListWidget) HMIModeUtils.findWidgetByName(
				this, "lstFavorableABulk");

		mListBuys
				.setOnGroupClickListener(new HFExpandableListWidget.HFOnListGroupClickInterface() {

					@Override
					public void OnClick(HFBaseWidget arg0, HFLayerWidget arg1,
							int groupindex) {
						// Group indexes map one-to-one onto listBuyings, so the clicked coupon's
						// web link and source are opened directly.
						CldSapKBDParm.CldNearCoupon cnc = listBuyings.get(groupindex);
						// getWapLoc
						String str = cnc.getWapLoc();
						HMIModeUtils.enterWebBrowse(getContext(), str,
								cnc.getSrc());
					}
				});

		((ExpandableListView) mListBuys.getObject())
				.setOnScrollListener(myScrollListener);
		mListBuys.setAdapter(buysListAdapter);
		layFindNoResults = HMIModeUtils.findLayerByName(this, "LayNone");
		imgRefresh1 = getImage("imgRefresh1");

		// 空信息界面
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.view_ty_net_error, null);
		view.findViewById(R.id.webbrowse_img_err).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.webbrowse_err_title).setVisibility(
				View.INVISIBLE);
		tvNoResult = (TextView) view.findViewById(R.id.webbrowse_err_content);
		layFindNoResults.addView(view);
		layFindNoResults.setVisible(false);
		// Tapping the empty-result layer hides it and retries the search with the current sort.
		layFindNoResults.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layFindNoResults.setVisible(false);
				mListBuys.setVisible(true);
				searchBuys(sort);
			}
		});

		HFButtonWidget btnDefault = (HFButtonWidget) HMIModeUtils
				.findWidgetByName(this, "btnDefault_Sort");
		btnDefaultSort = (Button) btnDefault.getObject();
		btnDefaultSort.setBackgroundResource(R.drawable.btn_hotel_order);

		HFButtonWidget distanceSort = (HFButtonWidget) HMIModeUtils
				.findWidgetByName(this, "btnDistance_Sorting");
		btnDistanceSort = (Button) distanceSort.getObject();
		btnDistanceSort.setBackgroundResource(R.drawable.btn_hotel_order);

		// In list mode the passed list is shown at once through message 10135 with sort 0; both
		// sort buttons become a plain header, and the first states the coupon count.
		if (intent != null) {
			pointX = intent.getLongExtra("pointX", 0);
			pointY = intent.getLongExtra("pointY", 0);
			if (intent.getSerializableExtra("grouponslist") != null) {
				listBuyings = (ArrayList<CldSapKBDParm.CldNearCoupon>) intent
						.getSerializableExtra("grouponslist");
				handler.sendMessage(handler.obtainMessage(10135, 0));
				btnDefaultSort.setBackgroundColor(0xffffffff);
				btnDefaultSort.setTextSize(16);
				btnDefaultSort
						.setTextColor(Color.parseColor("#FF6600"));
				btnDefaultSort.setText("该商家共有" + listBuyings.size() + "个团购信息");
				btnDistanceSort.setBackgroundColor(0xffffffff);
				btnDistanceSort.setText("");
			}
		}

		// In list mode this only runs the network and double-click guards, because clickButtons
		// skips searching when "grouponslist" is present.
		clickButtons(0);
	}

	/**
	 * Returns at once when the no-network prompt applies or the click is too fast; otherwise, in
	 * search mode, highlights the chosen button and either resolves the city first or searches
	 * directly.
	 */
	private void clickButtons(int btn) {
		if (HMIModeUtils.isPromptNoNet() || CldBitmapsHelper.isFastDoubleClick()) {
			return;
		}
		expandFooter = false;
		if (intent.getSerializableExtra("grouponslist") == null) {
			if (btn == 0) {
				setBtnUi(true);
			} else if (btn == 1) {
				setBtnUi(false);
			}
			// cityId stays "-1" when the lookup yields no parent id, so every later click resolves
			// the city again.
			if (cityId.equals("-1")) {
				getCityId(btn);
			} else {
				searchBuys(btn);
			}
		}
	}

	/**
	 * 设置点击的按钮ui
	 * @param flag 设置点击按钮的UI效果
	 */
	private void setBtnUi(boolean flag) {
		// A single drawable goes to whichever button is selected, which also gets white text; the
		// other button gets a white background and the route-plan text color.
		Drawable draw = new HFDynamicDrawable(null, 42900,
				false, null);
		if (flag) {
			btnDefaultSort.setBackgroundDrawable(draw);
			btnDistanceSort.setBackgroundColor(0xffffffff);
			btnDefaultSort.setTextColor(this.getResources().getColor(
					R.color.white));
			btnDistanceSort.setTextColor(this.getResources().getColor(
					R.color.routeplan_btn_textcolor));
		} else {
			btnDistanceSort.setBackgroundDrawable(draw);
			btnDefaultSort.setBackgroundColor(0xffffffff);
			btnDistanceSort
					.setTextColor(this.getResources().getColor(R.color.white));
			btnDefaultSort.setTextColor(this.getResources().getColor(
					R.color.routeplan_btn_textcolor));
		}
	}

	private void getCityId(final int btn) {
		// The progress dialog opened here stays up until a handler message closes it after the
		// search.
		HFModesManager.showProgress("正在获取团购信息，请稍候...");
		HPDefine.HPWPoint point = new HPDefine.HPWPoint();
		point.setX(pointX);
		point.setY(pointY);
		HPDefine.HPLongResult lpDistrictID = new HPDefine.HPLongResult();
		// The tag -100 passed here comes back in the callback and is checked there, so only this
		// request's answer is used.
		HMISearchUtils.getDistrictIDByCoord(point, lpDistrictID, -100,
				new HMICoreRecall.CLDGetCity() {

					@Override
					public void playCityRoadevent(int lDistrictID, String tag) {
						if (lDistrictID > 0
								&& tag.equals(String.valueOf(-100))) {
							HPPOISearchAPI.HPPSDistrictInfo out_pDistrictInfo = new HPPOISearchAPI.HPPSDistrictInfo();
							if (NaviAppCtx
									.getHPSysEnv()
									.getPOISearchAPI()
									.getDistrictInfo(lDistrictID,
											out_pDistrictInfo, null) == 0) {

								// Only district level flags 3 and 2 replace cityId with the parent
								// district id, and only when that id is positive; any other level
								// leaves cityId unchanged.
								int cityFlag = out_pDistrictInfo.getLevelFlag();
								if (cityFlag == 3) {
									long parentDistrictID = HMISearchUtils
											.getParentDistrictID(
													NaviAppCtx.getHPSysEnv(),
													lDistrictID);
									if (parentDistrictID > 0) {
										cityId = new StringBuilder().append(parentDistrictID)
												.toString();
									}
								} else if (cityFlag == 2) {
									long parentDistrictID = HMISearchUtils
											.getParentDistrictID(
													NaviAppCtx.getHPSysEnv(),
													lDistrictID);
									if (parentDistrictID > 0) {
										cityId = new StringBuilder().append(parentDistrictID)
												.toString();
									}
								}
							}
						}
						// Posted whether or not the lookup succeeded, so the search always runs,
						// with city id -1 when nothing was resolved.
						handler.sendMessage(handler.obtainMessage(MSG_ID_SORT, btn));
					}
				}, false);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message first hides the refresh widgets of the empty-result layer; the 10117
			// branch turns them back on when needed.
			setRefreshVisiable(false);
			switch (msg.what) {
			case MSG_ID_SORT:
				int btnSorts = (Integer) msg.obj;
				searchBuys(btnSorts);
				break;
			case NO_MORE_INFO:
				CldDialog.showToast(getContext(), "无更多团购信息");
				break;
			// Empty page: closes progress, and if nothing is loaded at all, shows the no-result
			// text built from oldPoint and hides the list.
			case 10116:
				CldLog.d("ols", "noresult");
				layFindNoResults.setVisible(false);
				if (HFModesManager.isShowingProgress())
					HFModesManager.closeProgress();
				if (listBuyings.size() == 0) {
					layFindNoResults.setVisible(true);
					if (imgRefresh1 != null)
						imgRefresh1.setVisible(false);
					tvNoResult.setText("在\"" + oldPoint + "\"周边\n搜索\"团购\"无结果");
					mListBuys.setVisible(false);
				}
				if (expandFooter) {
					mListBuys.notifyDataChanged();
					currentPageIndex -= 1;
					expandFooter = false;
					addMoreFailed = true;
				}
				break;
			// Reached either from the 30-second timeout or from an error result; with an empty
			// list it shows the refresh prompt, otherwise a load-failure toast.
			case 10117:
				if (HFModesManager.isShowingProgress()) {
					HFModesManager.closeProgress();
				}
				if (listBuyings.size() == 0) {
					layFindNoResults.setVisible(true);
					tvNoResult.setText("");
					setRefreshVisiable(true);
				} else {
					Context context = getContext();
					if (context != null) {
						Toast.makeText(context, "加载失败", Toast.LENGTH_LONG).show();
					}
				}
				break;
			// msg.obj is the sort mode the finished request was made with.
			case 10135:
				if (HFModesManager.isShowingProgress())
					HFModesManager.closeProgress();
				if (listBuyings != null && listBuyings.size() != 0) {
					mListBuys.notifyDataChanged();
					int mbtnSort = (Integer) msg.obj;
					if (mbtnSort != sort) {
						// 切换排序后，列表回到第一组团购信息
						((ListView) mListBuys.getObject()).setSelection(0);
					}
				} else {
					// An empty list is rerouted to 10116 so the no-result view is shown.
					handler.sendEmptyMessage(10116);
				}
				expandFooter = false;
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 
	 * @ClassName: MyWidgetClickListener
	 * @Description: 控件响应事件监听器
	 */
	class MyWidgetClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

		private int clickType = 0;
		private long x;
		private long y;
		private String name;
		private int groupIndes;
		private String phones;
		private String web;

		public MyWidgetClickListener(int clickType, long x, long y,
				String name, int groupIndex) {
			this.clickType = clickType;
			this.x = x;
			this.y = y;
			this.name = name;
			this.groupIndes = groupIndex;
		}

		public MyWidgetClickListener(int clickType, String phones, String web) {
			this.clickType = clickType;
			this.phones = phones;
			this.web = web;
		}

		@Override
		public void onClick(HFBaseWidget widget) {
			if (clickType == 0) {
				locateToMap(x, y, name, groupIndes);
			} else if (clickType == 1) {
				// The placeholder string for a missing number is shown as a toast instead of
				// opening the call dialog.
				if (!phones.equals("暂无号码")) {
					if (CldPhoneManager.isSimReady()) {
						// The number is kept in currentPhoneNum because the dial happens later, in
						// onDialogItemClick, under the same dialog type 65.
						currentPhoneNum = phones;
						CldCustomDialogUtil.showDialog(getContext(), phones,
								65,
								CM_Mode_N11.this);
					} else {
						Toast.makeText(getContext(), "无sim卡", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(getContext(), phones, Toast.LENGTH_SHORT)
							.show();
				}
				// The event is sent with the coupon source whether or not a call dialog was shown.
				HashMap<String, String> evtParam = new HashMap<String, String>();
				evtParam.put("SOURCE", web);
				NaviAppUtil.onUmengEvent("CMYUN_TUAN_DIA", evtParam);
			}
		}
	}

	@Override
	public void onDialogItemClick(int dialogType, int whichButton) {
		switch (dialogType) {
		case 65:
			// Only button 0 of dialog 65 dials the number saved by the phone click listener.
			if (whichButton == 0) {
				CldPhoneCall.makePhoneCalls(getContext(), currentPhoneNum);
				NaviAppUtil.onUmengEvent("CMHO_DIA");
			}
			break;
		}
	}

	/**
	 * 控件响应事件监听器
	 */
	class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget widget) {
			switch (widget.getId()) {
			case WIDGET_ID_BTN_DEFAULT_SORT:
				// Clicking the active sort does nothing while coupons are loaded; with an empty
				// list it searches again.
				if (sort == 0&&listBuyings.size()!=0)
					break;
				currentPageIndex = 0;
				clickButtons(0);
				break;
			case WIDGET_ID_BTN_DISTANCE_SORT:
				if (sort == 1&&listBuyings.size()!=0)
					break;
				currentPageIndex = 1;
				clickButtons(1);
				break;
			case WIDGET_ID_BTN_BACK:
				// Progress is closed before leaving so no dialog outlives the mode.
				HFModesManager.closeProgress();
				HFModesManager.returnMode();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 
	 * @ClassName: MyScrollListener
	 * @Description: 滚动监听器
	 */
	class MyScrollListener implements AbsListView.OnScrollListener {

		/**
		 * Loads the next page when scrolling stops with the last group visible, in search mode
		 * only; searchBuys with the unchanged sort keeps the list and appends.
		 */
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 滚动到底部停止时加载下一页
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& lastItem == buysListAdapter.getGroupCount()
					&& intent.getSerializableExtra("grouponslist") == null) {
				if (CldBitmapsHelper.isFastDoubleClick()) {
					return;
				}

				searchBuys(sort);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// For example, first visible item 5 and 6 visible items give lastItem 11.
			lastItem = firstVisibleItem + visibleItemCount;
		}
	}

	/**
	 * 地图定位
	 */
	public void locateToMap(long point_x, long point_y, String name,
			int groupIndex) {
		// Sets a global action id and stores the group index offset by 10000 before opening
		// CldModeB2, which receives the whole coupon list under "N11".
		HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE = 36;
		hmiGvp.position = groupIndex + 10000;
		Intent intent=new Intent(getContext(), CldModeB2.class);
		intent.putParcelableArrayListExtra("N11", listBuyings);
		HFModesManager.createMode(intent);

	}

	/**
	 * 根据排序方式调用团购接口搜索团购信息
	 * @param sorts
	 */
	private void searchBuys(final int sorts) {
		// Once 200 coupons are loaded under the same sort, no further request is made; a different
		// sort goes on, because the list is cleared below.
		if(listBuyings.size()>=200&&sorts==sort){
			handler.sendEmptyMessage(NO_MORE_INFO);
			return;
		}
		if (!HFModesManager.isShowingProgress()) {
			HFModesManager.showProgress("正在获取团购信息，请稍候...");
		}

		// A new sort or an empty list clears the list, so the request below starts again from item
		// 1.
		if (sorts != sort || listBuyings.size() == 0) {
			listBuyings.clear();
			mListBuys.notifyDataChanged();
		}
		sort = sorts;
		// A 0,0 point is replaced by the map center from sysEnv, and that point is kept for later
		// pages.
		if (pointX == 0 && pointY == 0) {
			HPDefine.HPWPoint CenterWPoint = HMISearchUtils.getCenterWPoint(sysEnv);
			if (CenterWPoint != null) {
				pointX = CenterWPoint.getX();
				pointY = CenterWPoint.getY();
			}
		}
		// An unparsable cityId leaves the request's city id at 0.
		long id_city = 0;
		try {
			id_city = Long.parseLong(cityId);
		} catch (NumberFormatException e) {
		}
		// Message 10117 acts as a timeout: the callback removes it on any result, otherwise it
		// fires after 30 seconds.
		handler.sendEmptyMessageDelayed(10117, 30000L);
		// The start index is one past the loaded count, for example 20 loaded requests items 21 to
		// 30.
		CldKBDevelopAPI.getInstance().getGroupList(id_city, pointX, pointY,
				listBuyings.size() + 1, PAGE_SIZE, sort,
				new CldKBDevelopAPI.IGetGCList() {
					@Override
					public void onGetResult(int errorType, List<CldSapKBDParm.CldNearCoupon> coupons) {
						if(errorType == 0){
							if (coupons.size() > 0) {
								allCount = coupons.get(0).getAllCount();
								// maxpage is allCount divided by PAGE_SIZE, rounded up, for
								// example 25 gives 3.
								maxpage = allCount % PAGE_SIZE == 0 ? allCount
										/ PAGE_SIZE : (allCount / PAGE_SIZE) + 1;
										listBuyings.addAll(coupons);
										handler.removeMessages(10117);
										handler.sendMessage(handler.obtainMessage(
												10135, sorts));
							} else {
								handler.removeMessages(10117);
								handler.sendEmptyMessage(10116);
							}
						}else{
							handler.removeMessages(10117);
							handler.sendEmptyMessage(10117);
						}
					}
			
		});

		// The list is made visible while the request is still pending; the handler hides it again
		// if nothing comes back.
		if (layFindNoResults.getVisible()) {
			layFindNoResults.setVisible(false);
		}
		if (!mListBuys.getVisible()) {
			mListBuys.setVisible(true);
		}
	}

	/**
	 * Each coupon is one group; the only child is a hidden placeholder under the last group.
	 */
	class BuysListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
		@Override
		public int getChildCount(int groupindex) {
			// For example, with 20 of 25 loaded, group 19 gets one child; with 25 of 25 loaded, it
			// gets none.
			if (!expandFooter
					&& groupindex == (listBuyings.size() - 1)
					&& groupindex != (allCount - 1)) {
				return 1;
			}
			return 0;
		}

		@Override
		public View getChildData(int groupindex, int childindex, View view) {
			// The placeholder child view is hidden, and null is returned.
			view.setVisibility(View.GONE);
			return null;
		}

		@Override
		public int getGroupCount() {
			return listBuyings.size();
		}

		/**
		 * Binds one row from the coupon's first shop; a coupon with no shops leaves the view as it
		 * was passed in.
		 */
		@Override
		public View getGroupData(int groupindex, View view) {
			HFLayerWidget layer = (HFLayerWidget) view;
			List<CldSapKBDParm.CldNearBean> shops = listBuyings.get(groupindex).getShops();
			if (shops.size() > 0) {
				HFImageWidget imgBGPhoto = (HFImageWidget) HMIModeUtils.findWidgetByName(layer,
						"imgBGPhoto");
				if (listBuyings.get(groupindex).getWapimg_url() != null
						&& listBuyings.get(groupindex).getWapimg_url().length > 0) {
					String strurl = listBuyings.get(groupindex).getWapimg_url()[0];
					// The first image URL is set as the tag before loading, and the load runs only
					// when the tag matches it.
					imgBGPhoto.setTag(strurl);
					if (imgBGPhoto.getTag() != null
							&& imgBGPhoto.getTag().equals(strurl)) {
						CldLog.i("N11", strurl);
						imageLoader.displayImage(strurl,
								(ImageView) imgBGPhoto.getObject(),
								CldImageLoader.getOption());
					}
				}

				HFLabelWidget lblPOIName = (HFLabelWidget) HMIModeUtils.findWidgetByName(
						layer, "lblPOIName");
				lblPOIName.setText(shops.get(0).getName());

				HFLabelWidget lblPOISite = (HFLabelWidget) HMIModeUtils.findWidgetByName(layer,
						"lblPOISite");
				lblPOISite.setText(listBuyings.get(groupindex).getTitle());

				long x = shops.get(0).getX();
				long y = shops.get(0).getY();

				HFLabelWidget lblDistance = (HFLabelWidget) HMIModeUtils.findWidgetByName(
						layer, "lblDistance");
				// In list mode the distance comes from the intent's "Distance" string, formatted
				// as meters when it is numeric, or else from the shop's coordinates measured
				// against pointX and pointY; in search mode it comes from the shop's distance
				// field read as whole meters.
				if (intent.getSerializableExtra("grouponslist") != null) {
					HPMathAPI mathAPI = new HPMathAPI();
					Intent intent = getIntent();
					if (null != intent && intent.hasExtra("Distance")) { // 判断是否携带距离
						String Distance = intent.getStringExtra("Distance");
						if (!TextUtils.isEmpty(Distance)) {
							if (Distance.matches("[\\d]+")
									|| Distance.matches("[\\d.]+")) {
								Distance = NaviAppUtil.meterDisToString(
										(int) Double.parseDouble(Distance), true);
							}
							lblDistance.setText(Distance);
						}
					} else {
						double distance = mathAPI.getLengthByMeter((int) x,
								(int) y, (int) pointX, (int) pointY);
						String distanceStr = NaviAppUtil.meterDisToString(
								(int) distance, true);
						lblDistance.setText(distanceStr);
					}
				} else {
					lblDistance.setText(NaviAppUtil.meterDisToString(Integer
							.parseInt(shops.get(0).getDistance()), true));
				}

				HFLabelWidget lblWeb = (HFLabelWidget) HMIModeUtils.findWidgetByName(layer,
						"lblWeb");
				lblWeb.setText(listBuyings.get(groupindex).getSrc());

				HFLabelWidget lblPresentPrice = (HFLabelWidget) HMIModeUtils
						.findWidgetByName(layer, "lblPresentPrice");
				HFLabelWidget lblOriginalPrice = (HFLabelWidget) HMIModeUtils
						.findWidgetByName(layer, "lblOriginalPrice");
				lblOriginalPrice.setVisible(true);
				lblPresentPrice.setText("￥"
						+ listBuyings.get(groupindex).getPrice());
				String oriPrice;
				// A zero price shows the no-price placeholder in place of the original value.
				if (listBuyings.get(groupindex).getPrice() == 0) {
					oriPrice = "暂无价格";
				} else {
					oriPrice = "￥"
							+ listBuyings.get(groupindex).getValue();
				}
				lblOriginalPrice.setText(oriPrice);

				HFButtonWidget btnMap = (HFButtonWidget) HMIModeUtils.findWidgetByName(layer,
						"btnBGMap");
				btnMap.setOnClickListener(new MyWidgetClickListener(0, shops
						.get(0).getX(), shops.get(0).getY(),
						shops.get(0).getName(), groupindex));

				HFButtonWidget btnCall = (HFButtonWidget) HMIModeUtils.findWidgetByName(layer,
						"btnBGCall");
				String phonetest = shops.get(0).getTel();
				// A phone string longer than 13 characters with '-' at index 13 is cut to its
				// first 13 characters, so "0123456789012-34" becomes "0123456789012".
				if (phonetest.length() > 13
						&& phonetest.substring(13, 14).equals("-")) {
					phonetest = phonetest.substring(0, 13);
				}
				btnCall.setOnClickListener(new MyWidgetClickListener(1,
						phonetest, listBuyings.get(groupindex).getSrc()));
			}
			return view;
		}
	}

	/**
	 * The refresh icon and both update labels in the empty-result layer are shown or hidden
	 * together.
	 */
	protected void setRefreshVisiable(boolean visible) {
		HFBaseWidget widget = HMIModeUtils.findWidgetByName(layFindNoResults,
				"imgRefresh");
		widget.setVisible(visible);
		widget = HMIModeUtils.findWidgetByName(layFindNoResults,
				"lblUpdateFailed");
		widget.setVisible(visible);
		widget = HMIModeUtils.findWidgetByName(layFindNoResults,
				"lblToUpdate");
		widget.setVisible(visible);
	}

	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
		// A back key release while progress is showing closes it and leaves the mode, consuming
		// the event; every other event goes to the base class.
		if (event.getEventType() == HPWidgetEventType.eWidgetEventType_Key) {
			HPWidgetEvent.HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
			if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK
					&& event.getEventSubtype() == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
				if (HFModesManager.isShowingProgress()) {
					HFModesManager.closeProgress();
					HFModesManager.returnMode();
					return true;
				}
			}
		}
		return super.onMessageProc(event);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected boolean onReEnter() {
		// Redraws the list when the mode is shown again, for example after returning from the map
		// mode.
		mListBuys.notifyDataChanged();
		return super.onReEnter();
	}

}
