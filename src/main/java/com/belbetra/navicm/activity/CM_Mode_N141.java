/*
 * Runs a POI search along the current navigation route and shows the hits as the groups of an
 * expandable list, with no children. onInit reads the category, origin point and category id from
 * the launching intent, picks online or offline search from network state, and starts the search.
 * Online results arrive later as message 1034 in HMIOnMessageListener, while offline results are
 * counted and read at once. Both paths feed HMISearchRunnable, which copies a range of result
 * items into the shared list and queues a list refresh through handler. A 10000 ms timeout turns
 * an unanswered online search into an offline one, and an empty result in either mode shows a
 * no-results label instead of the list.
 */
package com.belbetra.navicm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.entity.CldNearByentity;
import com.belbetra.navicm.entity.PoidetailsBean;

import hmi.packages.HPDefine;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPSysEnv;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.LinkedList;
import java.util.List;

/**
 * 沿导航路径显示信息界面
 * 
 */
public class CM_Mode_N141 extends BaseHFModeFragment {
	private static final int WIDGET_ID_BTN_BACK = 1; // 返回按钮
	private static final int WIDGET_ID_BTN_SUGGESTEDSORT = 2; // 推荐排序
	private static final int WIDGET_ID_BTN_DISTANCESORT = 3; // 距离排序
	private static final int MSD_UPDATE_LISTVIEW = 4; // 更新ListView item
	private HPSysEnv sysEnv = null;
	private HFExpandableListWidget mLstCircum = null;
	HPPOISearchAPI pPOISearchApi = null; // POI Search API
	int count = 0;
	/**
	 * Origin point taken from the intent extras poiX and poiY; it is copied back into the global
	 * nearPoint on re-entry and before a POI opens, so the next screen sees the same origin.
	 */
	private HPDefine.HPWPoint oldPoint = new HPDefine.HPWPoint();
	String poiContentSearch = null;
	String keyContent = null;
	/**
	 * Result count reported by the last search; when it exceeds list.size() the adapter adds one
	 * extra row for loading more.
	 */
	private int totalCount = 0;// 全部数据数量
	/**
	 * Lets message 1034 load the first page only once per request; it is cleared when a page is
	 * taken or an offline search is queued, and set again by the load-more row.
	 */
	private boolean isLoad = true; // 是否加载中
	/**
	 * Cleared by the timeout message; after that a late online reply is used only if the engine
	 * has already been switched offline.
	 */
	private boolean isNotTimeOut = true;// 是否未超时
	/**
	 * Items read so far, appended in result order; the adapter, click handling and paging all
	 * index into it.
	 */
	private List<CldNearByentity> list = null; // 数据源
	private HMIMenusAdapter adapter = null; // 适配器
	private String lastModeName = "";
	private PoidetailsBean[] poidetatilsBeans;
	/**
	 * A negative value keeps the type id chosen by getTypeInfoItem; zero or more overrides it.
	 */
	private long categoryId = -1L;
	private boolean rankFlag = true; // 距离 和 推荐 选择标志 true：距离
	private final int MSG_TIME_OUT = 0; // POI搜索超时消息
	private final int MSG_GET_DATA_SUCCED = 1;// 获取数据成功
	private final int MSG_GET_DATA_NULL = 2;// 获取到的数据为空
	private TextView lblFindNoResults;
	int position;

	@Override
	protected String getModeName() {
		return "N141.lay";
	}

	@Override
	protected boolean onInit() {
		sysEnv = NaviAppCtx.getHPSysEnv();
		pPOISearchApi = sysEnv.getPOISearchAPI();
		adapter = new HMIMenusAdapter();
		list = new LinkedList<CldNearByentity>();
		Intent intent = getIntent();
		if (intent != null) {
			keyContent = intent.getStringExtra("categorySearch");
			poiContentSearch = intent.getStringExtra("poiContentSearch");
			oldPoint.setX(intent.getLongExtra("poiX", 0l));
			oldPoint.setY(intent.getLongExtra("poiY", 0l));
			lastModeName = intent.getStringExtra("modeName");
			categoryId = intent.getLongExtra("categoryId", -1l);
			position = intent.getIntExtra("position", -1);
			// Online mode is chosen here once; the timeout and empty-result paths may later switch
			// it to offline.
			if (NaviAppUtil.isNetConnected()) {
				pPOISearchApi.switchOnline(1);
			} else {
				pPOISearchApi.switchOnline(0);
			}
			// The search starts before initControls, so mLstCircum is still null if an offline
			// search reads its first page here; HMISearchRunnable then skips the refresh message,
			// and the data shows once the adapter is attached.
			getAlongByentitys();
		}
		// 初始化控件
		initControls();
		setOnMessageListener(new HMIOnMessageListener());
		return true;
	}

	/**
	 * 初始化控件
	 * 
	 */
	private boolean initControls() {
		// 返回按钮监听
		HMIOnCtrlClickListener listener = new HMIOnCtrlClickListener();
		HMIModeUtils.initControl(WIDGET_ID_BTN_BACK, this, "btnReturn",
				listener, true, true);
		mLstCircum = (HFExpandableListWidget) HMIModeUtils.findWidgetByName(
				this, "lstInformation");
		HFLabelWidget lblCircumSearch = (HFLabelWidget) HMIModeUtils
				.findWidgetByName(this, "lblCircumSearch");
		HFLabelWidget lblFindNoResults_w = (HFLabelWidget) HMIModeUtils
				.findWidgetByName(this, "lblFindNoResults");
		// The label's TextView is kept so the no-results text can later be made multi-line and
		// shown from handler.
		lblFindNoResults = (TextView) lblFindNoResults_w.getObject();
		lblFindNoResults.setVisibility(View.GONE);
		Intent intent = getIntent();
		if (intent != null) {
			String keyContent = intent.getStringExtra("categorySearch");
			if (!TextUtils.isEmpty(keyContent)) {
				lblCircumSearch.setText(keyContent);
			}
		}
		mLstCircum.setAdapter(adapter);
		mLstCircum.setOnGroupClickListener(new HMIListGroupClickListener());
		return true;
	}

	/**
	 * 发起沿路搜索（在线时启动超时计时）
	 * 
	 */
	private void getAlongByentitys() {

		// Calling run() rather than start() executes the body on the current thread, so the search
		// call and the timeout scheduling finish before onInit continues.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (pPOISearchApi.getOnlineType() == 1) {
					HFModesManager.showProgress("正在搜索...");
					isNotTimeOut = true;
					handler.removeMessages(MSG_TIME_OUT);
					// If no 1034 reply removes this within 10000 ms, MSG_TIME_OUT cancels the
					// online search and retries offline.
					handler.sendEmptyMessageDelayed(MSG_TIME_OUT, 10000);
					searchProcessContent();
				} else {
					searchProcessContent();
				}
			}
		}).run();

	}

	/**
	 * 搜索接口
	 * 
	 */
	private void searchProcessContent() {

		HPPOISearchAPI.HPPSTypeInfo typeInfo = new HPPOISearchAPI.HPPSTypeInfo();
		HMIModeUtils.HMIGlobalVars hmiGvp = (HMIModeUtils.HMIGlobalVars) sysEnv.getHmiGvp();
		pPOISearchApi.getTypeInfoItem(1, 1, hmiGvp.position, typeInfo);
		// Online, the return value of searchAlongRoute is not used; the result count comes back
		// later in message 1034.
		if (pPOISearchApi.getOnlineType() == 1) {
			if (categoryId >= 0) {
				typeInfo.setID(categoryId);
			}
			pPOISearchApi.searchAlongRoute(typeInfo, "", 0, 80, 10000);
		} else {
			if (categoryId >= 0) {
				typeInfo.setID(categoryId);
			}
			int numPOI = pPOISearchApi.searchAlongRoute(typeInfo, "", 0, 80,
					10000);
			// Offline, the return value is the result count; a count of zero queues the no-results
			// message.
			if (numPOI == 0) {
				handler.sendEmptyMessage(MSG_GET_DATA_NULL);
			} else {
				int start = 0;
				int end = 0;
				totalCount = numPOI;
				// A negative count leaves start and end at 0, so HMISearchRunnable still reads
				// index 0 once. For a positive count on a fresh list, start is 0 and end is 7, and
				// since end is inclusive the first page holds up to eight items.
				if (numPOI > 0) {
					start = list.size();
					end = 7;
				}
				new HMISearchRunnable(start, end).run();
			}
		}
	}

	/**
	 * 离线 --子线程搜索
	 * 
	 */
	private void offlineSearchContent() {
		// Clearing isLoad first keeps a late 1034 reply from loading a page on top of the offline
		// results.
		isLoad = false;
		// Posting defers the offline search to a later turn of the handler's message loop instead
		// of running it inside the timeout handling.
		handler.post(new Runnable() {
			@Override
			public void run() {
				searchProcessContent();
			}
		});
	}

	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
		if (event.getEventType() == HPWidgetEventType.eWidgetEventType_Key) {
			HPWidgetEvent.HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
			if ((keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK)
					&& (event.getEventSubtype() == HPWidgetKeyEvent.eWidgetKeyEvent_Up)) {
				// While a search is in progress, Back only stops it: the progress dialog closes,
				// the pending timeout is dropped, the engine search is cancelled, and the screen
				// stays open. The event is consumed either way.
				if (HFModesManager.isShowingProgress()) {
					HFModesManager.closeProgress();
					handler.removeMessages(MSG_TIME_OUT);
					pPOISearchApi.cancel();
				} else {
					HFModesManager.returnMode();
				}
				return true;
			}
		}
		return false;
	}

	@Override
	protected boolean onClose() {
		// Drops a pending timeout so it cannot fire against this screen after it closes.
		handler.removeMessages(MSG_TIME_OUT);
		return super.onClose();
	}

	@Override
	protected boolean onReEnter() {
		HMIModeUtils.HMIGlobalVars hmiGvp = (HMIModeUtils.HMIGlobalVars) sysEnv.getHmiGvp();
		// Another screen may have changed the global nearPoint, so it is reset to this search's
		// origin before the list is redrawn.
		hmiGvp.nearPoint.setX(oldPoint.getX());
		hmiGvp.nearPoint.setY(oldPoint.getY());
		// 刷新
		mLstCircum.notifyDataChanged();
		return super.onReEnter();
	}

	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
		@Override
		public void OnHandleMessage(Context context, Message msg) {
			switch (msg.what) {
			case 1034:
				String modeName = HFModesManager.getCurrentMode().getName();
				Context ctx = getContext();
				// Replies are handled only while a context exists and the current mode is this
				// screen or unnamed, so a reply that arrives after the user has left is ignored.
				if (ctx != null
						&& (TextUtils.isEmpty(modeName) || modeName.equals("N141"))) {
					// The payload is read as a long array, with index 0 holding the total result
					// count and index 1 the number already downloaded.
					long[] params = (long[]) msg.obj;
					long poiTotalNum = params[0];
					long poiDownLoadNum = params[1];
					if (isNotTimeOut) {
						handler.removeMessages(MSG_TIME_OUT);
						if (poiTotalNum == 0) {
							// An empty online result falls back to an offline search, which runs
							// synchronously here, so list is already filled or still empty when it
							// is checked below.
							if (pPOISearchApi.getOnlineType() == 1) {
								pPOISearchApi.switchOnline(0);
								searchProcessContent();
								HFModesManager.closeProgress();
								if (list.isEmpty()) {
									handler.sendEmptyMessage(MSG_GET_DATA_NULL);
								}
							} else {
								HFModesManager.closeProgress();
								handler.sendEmptyMessage(MSG_GET_DATA_NULL);
							}
						} else {
							if (isLoad) {
								isLoad = false;
								int start = 0;
								int end = 0;
								totalCount = (int) poiTotalNum;
								// Example: a total of 30 with 10 downloaded and an empty list
								// gives start 0 and end 9, which are the ten downloaded items
								// because end is inclusive.
								if (poiTotalNum > 0 && poiDownLoadNum > 0) {
									start = list.size();
									end = (int) poiDownLoadNum - 1;
								}
								new HMISearchRunnable(start, end).run();
							}
						}
					} else {
						// After a timeout, only a reply seen with the engine already offline is
						// used; an online reply is dropped because the offline retry owns the
						// result.
						if (pPOISearchApi.getOnlineType() == 0) {
							HFModesManager.closeProgress();
							if (poiTotalNum == 0) {
								handler.sendEmptyMessage(MSG_GET_DATA_NULL);
							} else {
								int start = 0;
								int end = 0;
								totalCount = (int) poiTotalNum;
								if (poiTotalNum > 0 && poiDownLoadNum > 0) {
									start = list.size();
									end = (int) poiDownLoadNum - 1;
								}
								new HMISearchRunnable(start, end).run();
							}
						}
					}
				}
				break;
			default:
				break;
			}
		}

	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_TIME_OUT:
				isNotTimeOut = false;
				HPPOISearchAPI pPOISearchApi = sysEnv.getPOISearchAPI();
				if (pPOISearchApi.getOnlineType() == 1) {
					pPOISearchApi.cancel();
					pPOISearchApi.switchOnline(0);
					offlineSearchContent();
				} else if (pPOISearchApi.getOnlineType() == 0) {
					// If the engine is already offline when the timeout fires, there is nothing
					// left to retry, so the no-results label replaces the list.
					HFModesManager.closeProgress();
					mLstCircum.setVisible(false);
					lblFindNoResults.setSingleLine(false);
					lblFindNoResults.setText("沿导航路径搜索  \"" + keyContent
							+ "\" 无结果");
					lblFindNoResults.setVisibility(View.VISIBLE);
				}
				break;
			case MSG_GET_DATA_SUCCED:
				break;
			case MSG_GET_DATA_NULL:
				HFModesManager.closeProgress();
				mLstCircum.setVisible(false);
				lblFindNoResults.setSingleLine(false);
				lblFindNoResults.setText("沿导航路径搜索  \"" + keyContent
						+ "\" 无结果");
				lblFindNoResults.setVisibility(View.VISIBLE);
				break;
			case MSD_UPDATE_LISTVIEW:
				mLstCircum.notifyDataChanged();
				break;
			}
		}
	};


	/**
	 * 扩展ListView接口
	 * 
	 */
	private class HMIMenusAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
		/**
		 * Cached by getGroupCount and read by getGroupData to tell whether the last row is the
		 * load-more row, so getGroupCount must run before rows are drawn.
		 */
		private int adapterCount = 0;

		@Override
		public int getChildCount(int groupIndex) {
			// return 0其作用是该列表也不进行下一级列表显示
			return 0;
		}

		@Override
		public View getChildData(int groupIndex, int childIndex, View listItem) {
			return null;
		}

		@Override
		public int getGroupCount() {
			// Example: a totalCount of 20 with 8 items loaded gives 9 rows, the ninth being the
			// load-more row; once all 20 are loaded there are 20 rows.
			if (totalCount > list.size()) {
				adapterCount = list.size() + 1;
			} else {
				adapterCount = list.size();
			}
			return adapterCount;
		}

		@Override
		public View getGroupData(int groupIndex, View listItem) {
			HFLayerWidget layer = (HFLayerWidget) listItem;
			new HPPOISearchAPI.HPPOIDescription();
			if (layer != null) {
				HFLabelWidget lblPOIName = (HFLabelWidget) HMIModeUtils
						.findWidgetByName(layer, "lblPOIName");
				HFLabelWidget lblArea = (HFLabelWidget) HMIModeUtils
						.findWidgetByName(layer, "lblArea");
				HFImageWidget imgInformation = (HFImageWidget) HMIModeUtils
						.findWidgetByName(layer, "imgInformation");
				HFLabelWidget lblDistance = (HFLabelWidget) HMIModeUtils
						.findWidgetByName(layer, "lblDistance");
				HFLabelWidget lblMoreText = (HFLabelWidget) HMIModeUtils
						.findWidgetByName(layer, "lblMoreText");
				// A row is filled only when all five widgets are found in the item layout;
				// otherwise the item is returned unchanged.
				if (lblPOIName != null && lblArea != null
						&& imgInformation != null && lblDistance != null
						&& lblMoreText != null) {
					if (adapterCount > list.size()) {
						// Every index except the last is a POI; the last row shows only the
						// load-more text.
						if (groupIndex < adapterCount -1) {
							lblPOIName.setVisible(true);
							lblArea.setVisible(true);
							lblDistance.setVisible(true);
							imgInformation.setVisible(true);
							lblMoreText.setVisible(false);
							// Item
							CldNearByentity cldNearByentity = list.get(groupIndex);
							lblPOIName.setText(cldNearByentity.getName());
							lblArea.setText(cldNearByentity.getDistrictName());
							lblDistance.setText(cldNearByentity.getDistance());
							lblMoreText.setVisible(false);
							// 左右图标
							String direct = cldNearByentity.getDirection();
							// Only the exact strings 右 and 左 select a drawable; any other value
							// leaves the image unchanged.
							if (direct != null && direct.length() > 0) {
								if (imgInformation != null) {
									if (direct.equals("右")) {
										HMIModeUtils.setWidgetDrawable(imgInformation,
												47390);
									} else if (direct.equals("左")) {
										HMIModeUtils.setWidgetDrawable(imgInformation,
												47380);
									}
								}
							}
						} else {
							lblPOIName.setVisible(false);
							lblArea.setVisible(false);
							lblDistance.setVisible(false);
							imgInformation.setVisible(false);
							lblMoreText.setVisible(true);
						}
					} else {
						lblPOIName.setVisible(true);
						lblArea.setVisible(true);
						lblDistance.setVisible(true);
						imgInformation.setVisible(true);
						lblMoreText.setVisible(false);
						// Item
						CldNearByentity cldNearByentity = list.get(groupIndex);
						lblPOIName.setText(cldNearByentity.getName());
						lblArea.setText(cldNearByentity.getDistrictName());
						lblDistance.setText(cldNearByentity.getDistance());
						// 左右图标
						String direct = cldNearByentity.getDirection();
						lblMoreText.setVisible(false);
						if (direct != null && direct.length() > 0) {
							if (imgInformation != null) {
								if (direct.equals("右")) {
									HMIModeUtils.setWidgetDrawable(imgInformation,
											47390);
								} else if (direct.equals("左")) {
									HMIModeUtils.setWidgetDrawable(imgInformation,
											47380);
								}
							}
						}
					}
				}

			}
			return listItem;
		}
	}

	/**
	 * 按钮监听
	 * 
	 */
	class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget sender) {
			switch (sender.getId()) {
			case WIDGET_ID_BTN_BACK: // 返回按钮
                HFModesManager.returnMode();
				break;
			case WIDGET_ID_BTN_SUGGESTEDSORT: // 推荐排序
				if (!rankFlag) {
					mLstCircum.notifyDataChanged();
				}
				break;
			case WIDGET_ID_BTN_DISTANCESORT: // 距离排序
				if (rankFlag) {
					mLstCircum.notifyDataChanged();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Item点击事件监听
	 * 
	 */
	protected class HMIListGroupClickListener implements
			HFExpandableListWidget.HFOnListGroupClickInterface {

		@Override
		public void OnClick(HFBaseWidget parent, HFLayerWidget sender, int groupPosition) {
			int adapterCount = adapter.getGroupCount();
			// Tapping the load-more row reads the next batch; any other row opens that POI.
			if (adapterCount > list.size()) { // 是否还有更多?
				if (groupPosition == adapterCount - 1) {
					isLoad = true;
					// Sets isLoad again, then reads indices list.size() through list.size() + 8
					// inclusive. With 8 items loaded that is indices 8 to 16, nine items, and the
					// loop stops early at the first empty name.
					new HMISearchRunnable(list.size(), list.size() + 8).run();
				} else {
                    doClickItem(groupPosition);
				}
			} else {
                doClickItem(groupPosition);
			}
		}
	}

    private void doClickItem(int position) {
        HMIModeUtils.HMIGlobalVars hmiGvp = (HMIModeUtils.HMIGlobalVars) sysEnv.getHmiGvp();
        // The list index is passed offset by 4000, so row 3 becomes 4003, and the current position
        // is zeroed before the detail mode opens.
        hmiGvp.position = 4000 + position;
        hmiGvp.currentPosition.setX(0);
        hmiGvp.currentPosition.setY(0);
        hmiGvp.nearPoint.setX(oldPoint.getX());
        hmiGvp.nearPoint.setY(oldPoint.getY());
        Intent intent = new Intent(getActivity(), CldModeB2.class);
        HFModesManager.createMode(intent);
    }
	
	/***
	 * 搜索Runnable
	 * 
	 */
	protected class HMISearchRunnable implements Runnable {
		private int start;
		private int end;

		/**
		 * The second argument is stored as the inclusive last index, not as a count.
		 */
		public HMISearchRunnable(int start, int count) {
			this.start = start;
			this.end = count;
		}

		@Override
		public void run() {
			HFModesManager.showProgress("正在搜索...");
			for (int i = start; i <= end; i++) {
				HPPOISearchAPI.HPPOI poi = new HPPOISearchAPI.HPPOI();
				HPPOISearchAPI.HPPOIDescription description = new HPPOISearchAPI.HPPOIDescription();
				pPOISearchApi.getNARItem(i, 1, poi, description);
				// An empty name marks the end of the available results, so an end index past the
				// last result does no harm.
				if (TextUtils.isEmpty(poi.getName())) {
					break;
				}
				CldNearByentity cldNearByentity = new CldNearByentity();
				cldNearByentity.setName(poi.getName());
				cldNearByentity.setDistrictName(description.getDistrictName());
				cldNearByentity.setDistance(NaviAppUtil.meterDisToString(
						poi.getDistance(), true));
				// 左右图标
				cldNearByentity.setDirection(HMIModeUtils
						.getLefOrRight(description.getDirection()));
				cldNearByentity.setPoiX(poi.getX());
				cldNearByentity.setPoiY(poi.getY());
				cldNearByentity.setKuid(description.getlUID() + "");
				cldNearByentity.setTypeCode(poi.getTypeCode());
				cldNearByentity.setBook(description.isBook());
				cldNearByentity.setCoupons(description.getCoupons());
				list.add(cldNearByentity);
			}
			// The refresh is queued only when the list widget exists and holds items; an empty
			// read sends nothing.
			if (mLstCircum != null && list.size() > 0) {
				handler.sendEmptyMessage(MSD_UPDATE_LISTVIEW);
			}
			HFModesManager.closeProgress();
		}
	}
}
