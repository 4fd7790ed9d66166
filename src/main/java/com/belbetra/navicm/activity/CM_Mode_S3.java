/*
 * Runs a keyword POI search for the text in the shared HMI globals and shows the local results,
 * and on request the online results, in a mode screen. onInit binds the widgets, hides every
 * result layer, builds a PoiSearchHelp and starts the search. Results come back through
 * onSearchedCallback, which renders them through poiSearchResult only while the current mode is
 * named "S3". isShowingLocal, poiNetTotalCount and poiNetDownCount are shared by the message
 * handler, the list adapter and the group-click listener, and they decide whether an extra "more"
 * row exists and whether tapping it pages the online search. Crossroad hits get their own list and
 * header, and empty results show prompts offering a parent-district, other-area or network search.
 */
package com.belbetra.navicm.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.HMISearchUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.databases.CMDataBaseQuery;
import com.belbetra.navicm.util.search.net.PoiEntity;
import com.belbetra.navicm.util.search.net.PoiSearchHelp;
import com.belbetra.utils.GBK2Alpha;

import hmi.packages.HPDefine;
import hmi.packages.HPMathAPI;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPSysEnv;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the callback of its own PoiSearchHelp, so every search result, whether
 * first, repeated or paged, arrives in onSearchedCallback.
 */
public class CM_Mode_S3 extends BaseHFModeFragment implements PoiSearchHelp.onSearchCallback {

	/**
	 * Ids handed to HMIModeUtils.initControl; the click listener switches on sender.getId()
	 * against these values to choose the action.
	 */
	private static final int WIDGET_ID_RETURN = 1;
	private static final int WIDGET_ID_LBL_NONERESULT = 2;
	private static final int WIDGET_ID_LBL_FINDROAD = 3;
	private static final int WIDGET_ID_LBL_CROSSNUM = 4;
	private static final int WIDGET_ID_LST_POIRESULT1 = 5;
	private static final int WIDGET_ID_LST_POIRESULT2 = 6;
	private static final int WIDGET_ID_LAY_CROSSNUM = 7;
	private static final int WIDGET_ID_BTN_ROADONE = 8;
	private static final int WIDGET_ID_LBL_SEARCHGD = 9;
	private static final int WIDGET_ID_LBL_SEARCHQTQY = 10;
	private static final int WIDGET_ID_LBL_SEARCHQTQY_ = 11;
	private static final int WIDGET_ID_LBL_SEARCHINTERNET = 12;
	private static final int WIDGET_ID_LBL_NOEXPECTEDRESULTS = 13;

	/**
	 * Drawable ids given to HMIModeUtils.setWidgetDrawable for the three offer icons;
	 * getImageDrawable maps icon slots 0, 1 and 2 to them in this order.
	 */
	private final int DRAWABLE_GROUPON_ID = 47430;
	private final int DRAWABLE_COUPON_ID = 47440;
	private final int DRAWABLE_BOOK_ID = 47460;

	private HPSysEnv sysEnv = null;
	private HMIModeUtils.HMIGlobalVars hmiGvp = null;

	/**
	 * Upper-cased search text, passed to the search helper, to CM_Mode_S4 and to the history
	 * table; name highlighting uses the unmodified hmiGvp.inputString instead.
	 */
	private String keyWords = "";
	private HFExpandableListWidget lstPlace = null;
	private HFExpandableListWidget lstCrossPlace = null;
	private HMIPlaceSearchResultAdapter adpPlace = null;
	private HFLayerWidget layInternetSearch;
	private HFLayerWidget layNoResults;
	private HFLayerWidget layNoR;
	private HFLayerWidget layNoR_;
	private HFLayerWidget layNoExpectedResult;
	private HFLayerWidget layNetworkAnomalies;
	private HFLayerWidget layCrossRoadsItem;

	private HFLabelWidget lblNoResultsO;
	/**
	 * True while local results are on screen. onSearchedCallback sets it from the search pattern
	 * (0 makes it false), and the online-count message also clears it; the adapter's row count,
	 * the row layout and the group click all branch on it.
	 */
	private boolean isShowingLocal = true;
	private HFLabelWidget lblSearchOne;

	/**
	 * Set to 2 when CM_Mode_S7 is opened from the other-area labels, so that onReEnter knows to
	 * re-run the search on return.
	 */
	private int eventId = 0;

	private PoiSearchHelp mPoiSearchHelp = null;

	/**
	 * Online total reported by the last count message and the number fetched so far. While the
	 * fetched count is below the total, the list shows one extra row that loads more. A fresh
	 * network search resets both to 0.
	 */
	private int poiNetTotalCount = 0;
	private int poiNetDownCount = 0;

	/** 十字路口类搜索 */
	public static final int eSearchType_Cross = 8;

	/** POI类搜索 */
	public static final int eSearchType_POI = 1;

	@Override
	protected String getModeName() {
		return "S3.lay";
	}

	@Override
	protected boolean onInit() {

		// Order matters here: initLayDisplay dereferences the layers that initControls looks up,
		// and startSearch needs the helper that searchInit creates.
		sysEnv = NaviAppCtx.getHPSysEnv();
		hmiGvp = (HMIModeUtils.HMIGlobalVars) sysEnv.getHmiGvp();

		keyWords = hmiGvp.inputString;
		// Upper-casing happens once, at entry; a later reSearch reuses the keyword already set on
		// the helper.
		keyWords = keyWords.toUpperCase();

		initControls();
		initLayDisplay();

		searchInit();
		mPoiSearchHelp.startSearch();

		return true;
	}

	@Override
	protected boolean onClose() {
		if (mPoiSearchHelp != null) {
			mPoiSearchHelp.unInit();
		}
		return super.onClose();
	}

	@Override
	protected boolean onReEnter() {

		Log.i("S3 onReEnter", "onReEnter");

		// The re-search runs only when eventId is 2 and CM_Mode_S7.isDirectReturn is false, for
		// example when the user left from the other-area label and S7 cleared the flag. With
		// isDirectReturn true and eventId 2 the whole block is skipped. The flag is set back to
		// true after either branch.
		if (isShowingLocal) {
			if (!CM_Mode_S7.isDirectReturn || eventId != 2) {
				if (eventId == 2) {
					if (layNoR != null && layNoR_ != null) {
						layNoR.setVisible(false);
						layNoR_.setVisible(false);
					}

					if (hmiGvp.inputString != null && hmiGvp.inputString.length() > 0) {
						Log.i("S3onActivityResult inputString", "inputString");
						mPoiSearchHelp.reSearch(CM_Mode_S1.districtName, CM_Mode_S1.districtId);
					}

				}
				CM_Mode_S7.isDirectReturn = true;
			}
			// Redrawing is enough to refresh rows, because getGroupData recomputes distance and
			// direction from the current map center each time.
			if (lstPlace != null && lstPlace.getVisible()) {
				lstPlace.notifyDataChanged();
			}

		} else {
			if (lstPlace != null && lstPlace.getVisible()) {
				lstPlace.notifyDataChanged();
			}
		}
		return true;
	}

	protected void initControls() {

		// The message listener receives the online result counts; each initControl call binds a
		// layout widget name to an id and, when given, the shared click listener.
		setOnMessageListener(new HMIOnMessageListener());

		HFBaseWidget.HFOnWidgetClickInterface listener = new HMIOnCtrlClickListener();
		HMIModeUtils.initControl(WIDGET_ID_RETURN, this, "btnReturn", listener);
		layInternetSearch = findLayerByName("layInternetSearch");
		layNoResults = findLayerByName("layNoResults");
		layNoR = findLayerByName("layNoR");
		layNoR_ = findLayerByName("layNoR_");
		layNoExpectedResult = findLayerByName("layNoExpectedResult");
		layCrossRoadsItem = findLayerByName("layCrossRoadsItem");
		layNetworkAnomalies = findLayerByName("layNetworkAnomalies");

		lblSearchOne = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblSearchOne");

		lblNoResultsO = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblNoResultsO");

		HMIModeUtils.initControl(WIDGET_ID_LBL_FINDROAD, this, "lblFindRoadOne", null);
		HMIModeUtils.initControl(WIDGET_ID_LBL_CROSSNUM, this, "lblFindRoadName", null);
		HMIModeUtils.initControl(WIDGET_ID_BTN_ROADONE, this, "btnBGRoadOne", listener);
		HMIModeUtils.initControl(WIDGET_ID_LBL_SEARCHGD, this, "lblSearchGD", listener);
		HMIModeUtils.initControl(WIDGET_ID_LBL_SEARCHQTQY, this, "lblSearchQTQY", listener);
		HMIModeUtils.initControl(WIDGET_ID_LBL_SEARCHQTQY_, this, "lblSearchQTQY_", listener);
		HMIModeUtils.initControl(WIDGET_ID_LBL_SEARCHINTERNET, this, "lblSearchInternet", listener);
		// The no-expected-result label is bound with the network-search id, so clicking it takes
		// the same network-search branch as lblSearchInternet.
		HMIModeUtils.initControl(WIDGET_ID_LBL_SEARCHINTERNET, this, "lblNoExpectedResultS", listener);

		// Both lists get the same group-click handling and, once results arrive, share the single
		// adpPlace adapter.
		lstPlace = (HFExpandableListWidget) HMIModeUtils.findWidgetByName(this, "listBoxitem");
		lstCrossPlace = (HFExpandableListWidget) HMIModeUtils.findWidgetByName(this, "ListboxCross");
		if (lstPlace != null) {
			lstPlace.setOnGroupClickListener(new HMIPlaceListGroupClickListener());
		}
		if (lstCrossPlace != null) {
			lstCrossPlace.setOnGroupClickListener(new HMIPlaceListGroupClickListener());
		}

	}

	/**
	 * Every layer and list starts hidden; poiSearchResult decides later which ones to show. This
	 * step has no null checks, so all the names looked up in initControls must exist in the
	 * layout.
	 */
	private void initLayDisplay() {

		layInternetSearch.setVisible(false);

		layNoResults.setVisible(false);

		layNoR.setVisible(false);

		layNoR_.setVisible(false);

		layNoResults.setVisible(false);

		layNoExpectedResult.setVisible(false);

		layNetworkAnomalies.setVisible(false);

		layCrossRoadsItem.setVisible(false);

		lstPlace.setVisible(false);

		lstCrossPlace.setVisible(false);

	}

	protected void notifyDataChanged() {
		lstPlace.notifyDataChanged();
	}

	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
		@Override
		public void OnHandleMessage(Context context, Message msg) {
			// Message 1033 carries a long array whose first element is used as the online total
			// and second as the downloaded count; a mismatch marks the online search as
			// unfinished.
			switch (msg.what) {
			case 1033:
				long[] params1 = (long[]) msg.obj;
				long poiTotalNum1 = params1[0];
				long poiDownLoadNum1 = params1[1];
				if (poiTotalNum1 != poiDownLoadNum1) {
					mPoiSearchHelp.setOnlineSearchFinish(false);
				}

				System.out.println("在线搜索返回结果  poiTotalNum1" + poiTotalNum1);
				System.out.println("在线搜索返回结果  poiDownLoadNum1" + poiDownLoadNum1);

				// The counts are applied only while the helper is in pattern 0, the online
				// pattern.
				if (mPoiSearchHelp.getCurrentSearchPattern() == 0) {// 在线
					poiNetTotalCount = (int) params1[0];
					if (poiTotalNum1 == poiDownLoadNum1) {
						mPoiSearchHelp.setOnlineSearchFinish(true);
					}
					// definiteSearch receives the previous fetched count before it is overwritten.
					// For example, with 0 fetched before and 10 downloaded now, the call is
					// definiteSearch(0, 10), and poiNetDownCount then becomes 10.
					mPoiSearchHelp.definiteSearch(poiNetDownCount, (int) poiDownLoadNum1);
					poiNetDownCount = (int) params1[1];
					isShowingLocal = false;
				}
				break;
			default:
				break;
			}
		}
	}

	protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget sender) {
			Intent intent = new Intent();
			switch (sender.getId()) {
			case WIDGET_ID_RETURN:
				HFModesManager.returnMode();
				break;
			case WIDGET_ID_BTN_ROADONE:
				// 选择交叉路口
				int crossRoad = mPoiSearchHelp.getCrossNum();
				ArrayList<PoiEntity> crossRoadList = (ArrayList<PoiEntity>) mPoiSearchHelp.getCrossEntities();
				if (crossRoad > 0) {
					if (crossRoad == 1) {

						if (crossRoadList == null || crossRoadList.size() <= 0) {
							break;
						}
						// The label is built from the entry's name and address. Name "A" with
						// address "B" gives "A(B)", an empty name gives "B", and if both are empty
						// the districtName extra is left out.
						String crossRoadStr = "";
						intent = new Intent(getActivity(), CM_Mode_S4.class);
						String poiName = crossRoadList.get(0).getName();
						if (!TextUtils.isEmpty(poiName)) {
							crossRoadStr += poiName;
						}
						String address = crossRoadList.get(0).getAdress();
						if (!TextUtils.isEmpty(address)) {
							if (!TextUtils.isEmpty(crossRoadStr)) {
								crossRoadStr = crossRoadStr + "(" + address + ")";
							} else {
								crossRoadStr = address;
							}
						}
						intent.putExtra("searchKeyWords", keyWords);
						intent.putExtra("crossRoadsIdx", 0);
						intent.putExtra("crossRoadsName", poiName);

						if (crossRoadStr != null && crossRoadStr.length() > 0) {
							intent.putExtra("districtName", crossRoadStr);
						}

					} else {
						intent.setClass(getActivity(), CM_Mode_S5.class);
						intent.putParcelableArrayListExtra("crossRoadList", crossRoadList);
						intent.putExtra("crossroadnum", crossRoad);
					}
					HFModesManager.createMode(intent, 1002);
				}
				break;
			case WIDGET_ID_LBL_SEARCHINTERNET:
			case WIDGET_ID_LBL_NOEXPECTEDRESULTS:
				// A network search runs only when HMIModeUtils.isPromptNoNet() returns false. It
				// hides every layer and list, then drops the adapter and helper so that searchInit
				// builds a new helper and the first result creates a new adapter instead of
				// appending to the old list.
				if (!HMIModeUtils.isPromptNoNet()) {

					layCrossRoadsItem.setVisible(false);
					layNoR.setVisible(false);
					layNoR_.setVisible(false);
					layNoExpectedResult.setVisible(false);
					layNetworkAnomalies.setVisible(false);
					layNoResults.setVisible(false);
					layInternetSearch.setVisible(false);
					lstCrossPlace.setVisible(false);
					lstPlace.setVisible(false);

					adpPlace = null;
					mPoiSearchHelp = null;
					poiNetTotalCount = 0;
					poiNetDownCount = 0;
					searchInit();
					mPoiSearchHelp.startSearch();

				}
				break;

			case WIDGET_ID_LBL_SEARCHQTQY:
			case WIDGET_ID_LBL_SEARCHQTQY_:

				// onReEnter re-searches only when CM_Mode_S7.isDirectReturn is false on return, so
				// the flag is forced to true before S7 is launched.
				eventId = 2;
				intent.setClass(getActivity(), CM_Mode_S7.class);
				intent.putExtra("fromMode", "S3");
				if (!CM_Mode_S7.isDirectReturn) {
					CM_Mode_S7.isDirectReturn = true;
				}
				HFModesManager.createMode(intent, 0);

				break;
			case WIDGET_ID_LBL_SEARCHGD:
				// Hides the local no-result layer, then widens the search to the parent district.
				if (layNoR != null && layNoR.getVisible()) {
					layNoR.setVisible(false);
				}
				clickProvice();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Holds the accumulated results. The same instance can back either list, depending on which
	 * one poiSearchResult made visible.
	 */
	private class HMIPlaceSearchResultAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

		private ArrayList<PoiEntity> poiList_ = new ArrayList<PoiEntity>();

		public ArrayList<PoiEntity> getPoiList_() {
			return poiList_;
		}

		/**
		 * Appends rather than replaces, so repeated result batches accumulate in the list until
		 * adpPlace is discarded.
		 */
		public void setPoiList_(List<PoiEntity> poiEntities) {
			poiList_.addAll(poiEntities);
		}

		@Override
		public int getGroupCount() {
			// Local mode shows one row per entry. Online mode adds one extra "more" row while
			// fetched < total. For example, 10 fetched of 25 gives 11 rows, and 25 of 25 gives 10
			// rows when the list holds 10 entries.
			int count = 0;
			if (isShowingLocal) {
				count = poiList_.size();
			} else {
				if (poiList_.size() > 0) {
					if (poiNetDownCount < poiNetTotalCount) {
						count = poiList_.size() + 1;
					} else if (poiNetDownCount == poiNetTotalCount) {
						count = poiList_.size();
					}
				}
			}
			return count;
		}

		@Override
		public int getChildCount(int groupIndex) {
			// Groups only; no row ever expands into children.
			return 0;
		}

		@Override
		public View getGroupData(int groupIndex, View listItem) {

			// Indexes past the rows counted by getGroupCount return the item untouched.
			if (!isShowingLocal) {
				if (poiList_.size() > 0) {
					if (poiNetDownCount < poiNetTotalCount) {
						if (groupIndex >= (poiList_.size() + 1)) {
							return listItem;
						}
					} else {
						if (groupIndex >= poiList_.size()) {
							return listItem;
						}
					}
				}
			} else {
				if (groupIndex >= poiList_.size()) {
					return listItem;
				}
			}

			HFLayerWidget layer = (HFLayerWidget) listItem;
			HFLabelWidget lblAreaName;
			HFLabelWidget lblRoadName;
			HFLabelWidget lblDirtName;
			HFLabelWidget lblDistame;
			HFLabelWidget lblMoreText = null;
			HFImageWidget imgGroup = null;
			HFImageWidget imgCoupon = null;
			HFImageWidget imgBook = null;

			// The crossroad row layout, used when local results fill the crossroad list, has no
			// more-text label or offer icons, so those stay null and every later use is guarded.
			if (isShowingLocal && lstCrossPlace.getVisible()) {
				lblAreaName = (HFLabelWidget) HMIModeUtils.findWidgetByName(layer, "lblqut");
				lblRoadName = (HFLabelWidget) HMIModeUtils.findWidgetByName(layer, "lblsgzct");
				lblDirtName = (HFLabelWidget) HMIModeUtils.findWidgetByName(layer, "lblDirection");
				lblDistame = (HFLabelWidget) HMIModeUtils.findWidgetByName(layer, "lblDistance");
			} else {
				lblAreaName = (HFLabelWidget) HMIModeUtils.findWidgetByName(layer, "lblqy");
				lblRoadName = (HFLabelWidget) HMIModeUtils.findWidgetByName(layer, "lblsgzc");
				lblDirtName = (HFLabelWidget) HMIModeUtils.findWidgetByName(layer, "lblDist");
				lblDistame = (HFLabelWidget) HMIModeUtils.findWidgetByName(layer, "lblM");
				lblMoreText = (HFLabelWidget) HMIModeUtils.findWidgetByName(layer, "lblMoreText");
				imgGroup = (HFImageWidget) HMIModeUtils.findWidgetByName(layer, "imgGroup");
				imgCoupon = (HFImageWidget) HMIModeUtils.findWidgetByName(layer, "imGpreferential");
				imgBook = (HFImageWidget) HMIModeUtils.findWidgetByName(layer, "imgOrder");
			}

			// Icons are first shown with their default drawables; showCouponsIcon then reassigns
			// or hides them per entry.
			if (imgGroup != null) {
				imgGroup.setVisible(true);
				HMIModeUtils.setWidgetDrawable(imgGroup, DRAWABLE_GROUPON_ID);
			}
			if (imgCoupon != null) {
				imgCoupon.setVisible(true);
				HMIModeUtils.setWidgetDrawable(imgCoupon, DRAWABLE_COUPON_ID);
			}
			if (imgBook != null) {
				imgBook.setVisible(true);
				HMIModeUtils.setWidgetDrawable(imgBook, DRAWABLE_BOOK_ID);
			}

			// For the extra online row (index equal to the list size while more results remain),
			// the text labels and icons are hidden and the more-text is shown. The method returns
			// before poiList_.get, which that index would overrun.
			if (!isShowingLocal) {
				if (poiNetDownCount < poiNetTotalCount) {
					if (groupIndex >= poiList_.size()) {
						if (lblAreaName != null && lblRoadName != null && lblDirtName != null && lblDistame != null) {
							lblAreaName.setVisible(false);
							lblRoadName.setVisible(false);
							lblDirtName.setVisible(false);
							lblDistame.setVisible(false);
						}
						if (lblMoreText != null) {
							lblMoreText.setVisible(true);
						}
						if (imgGroup != null) {
							imgGroup.setVisible(false);
						}

						if (imgCoupon != null) {
							imgCoupon.setVisible(false);
						}
						if (imgBook != null) {
							imgBook.setVisible(false);
						}

						return listItem;
					} else {
						if (lblAreaName != null && lblRoadName != null && lblDirtName != null && lblDistame != null) {
							lblAreaName.setVisible(true);
							lblRoadName.setVisible(true);
							lblDirtName.setVisible(true);
							lblDistame.setVisible(true);
						}
						if (lblMoreText != null) {
							lblMoreText.setVisible(false);
						}
					}
				} else {
					if (lblAreaName != null && lblRoadName != null && lblDirtName != null && lblDistame != null) {
						lblAreaName.setVisible(true);
						lblRoadName.setVisible(true);
						lblDirtName.setVisible(true);
						lblDistame.setVisible(true);
					}
					if (lblMoreText != null) {
						lblMoreText.setVisible(false);
					}
				}
			} else {
				if (lblMoreText != null) {
					lblMoreText.setVisible(false);
				}
			}

			// By this point the earlier branches have returned for every index at or past the list
			// size.
			PoiEntity mPoiEntity = poiList_.get(groupIndex);
			if (mPoiEntity != null && imgGroup != null && imgCoupon != null && imgBook != null) {
				showCouponsIcon(imgGroup, imgCoupon, imgBook, mPoiEntity);
			}

			String addressStr = mPoiEntity.getAdress();
			// The distance is measured in meters between the POI point and the map center read
			// from getCenter(0, ...), then rounded into a display string; the direction is
			// computed from the same two points, POI first.
			HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();

			sysEnv.getMapView().getCenter(0, wPoint);

			HPMathAPI mathAPI = sysEnv.getMathAPI();
			float distance = (float) mathAPI.getLengthByMeter((mPoiEntity.getCldX()), (mPoiEntity.getCldY()), (int) wPoint.getX(), (int) wPoint.getY());
			String distanceStr = NaviAppUtil.meterDisToRoundString((int) distance);
			HPDefine.HPWPoint wPoint_ = new HPDefine.HPWPoint();
			wPoint_.setX(mPoiEntity.getCldX());
			wPoint_.setY(mPoiEntity.getCldY());
			int direction = mathAPI.getDirection(wPoint_, wPoint, (short) -1);
			String directionStr = HMIModeUtils.getDirection(direction);
			String keyWords_ = hmiGvp.inputString;
			// Highlighting calls getResources, so it runs only while isAdded() is true and the
			// entry has a non-empty name.
			if ((mPoiEntity.getName()) != "" && (mPoiEntity.getName()).length() > 0) {
				if (lblRoadName != null && isAdded()) {
					// 设置字体高亮显示
					Spannable spanned = HMIModeUtils.formateName(getResources().getColor(R.color.high_on_color), keyWords_, mPoiEntity.getName());
					((TextView) lblRoadName.getObject()).setText(spanned);
				}
			}

			if (lblAreaName != null && lblDirtName != null && lblDistame != null) {
				lblAreaName.setText(addressStr);
				lblDirtName.setText(directionStr);
				lblDistame.setText(distanceStr);
			}

			return listItem;
		}

		/**
		 * Moves the icons an entry has to the leftmost slots and hides the rest. For example,
		 * groupon 0, coupon 1 and book 1 give showIndex [1, 2] and showCount 2, so slot 0 gets the
		 * coupon drawable, slot 1 the book drawable, and slot 2 is hidden. With all three flags at
		 * 0, every slot is hidden.
		 */
		private void showCouponsIcon(HFImageWidget imgGroup, HFImageWidget imgCoupon, HFImageWidget imgBook, PoiEntity mPoi) {
			HFImageWidget[] imageWidgets = { imgGroup, imgCoupon, imgBook };
			int showCount = 3;
			List<Integer> showIndex = new ArrayList<Integer>();
			if (mPoi.getGroupon() == 0) {
				showCount--;
			} else {
				showIndex.add(0);
			}
			if (mPoi.getCoupon() == 0) {
				showCount--;
			} else {
				showIndex.add(1);
			}
			if (mPoi.isBook() == 0) {
				showCount--;
			} else {
				showIndex.add(2);
			}
			int i;
			for (i = 0; i < showCount; i++) {
				HMIModeUtils.setWidgetDrawable(imageWidgets[i], getImageDrawable(showIndex.get(i)));
			}
			for (i = 2; i >= showCount; i--) {
				imageWidgets[i].setVisible(false);
			}
		}

		/**
		 * Slot index 0 maps to groupon, 1 to coupon, and any other value to book.
		 */
		private int getImageDrawable(int index) {
			return index == 0 ? DRAWABLE_GROUPON_ID : (index == 1 ? DRAWABLE_COUPON_ID : DRAWABLE_BOOK_ID);
		}

		@Override
		public View getChildData(int groupIndex, int childIndex, View listItem) {
			return null;
		}
	}

	protected class HMIPlaceListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {
		@Override
		public void OnClick(HFBaseWidget parent, HFLayerWidget sender, int groupPosition) {

			// POI列表点击
			if (!isShowingLocal) {
				System.out.println("点击列表--poiNetDownCount-" + poiNetDownCount);
				System.out.println("点击列表--poiNetTotalCount-" + poiNetTotalCount);
				System.out.println("点击列表--groupPosition-" + groupPosition);
				System.out.println("点击列表--adpPlace.getPoiList_().size()-" + adpPlace.getPoiList_().size());
				if (poiNetDownCount < poiNetTotalCount && groupPosition == adpPlace.getPoiList_().size()) {
					Log.e("poiNetDownCount", poiNetDownCount + "");

					// 非本地模式时切换到在线模式
					if (mPoiSearchHelp.getCurrentSearchPattern() != 1) {
						System.out.println("在线模式");
						mPoiSearchHelp.setCurrentSearchPattern(0);
						HPPOISearchAPI poISearchApi = sysEnv.getPOISearchAPI();
						poISearchApi.switchOnline(1);
					}

					mPoiSearchHelp.pullRefreshSearch(poiNetDownCount);
					return;
				}
			}

			Intent intent;
			// Any other tap opens a detail mode, either CldModeB3 or CldModeB2 depending on
			// isSelectData, with the whole accumulated list. The tapped index goes into
			// hmiGvp.position with 5000 added, and the current position is zeroed before the map
			// cursor mode is set.
			if (HMIModeUtils.isSelectData()) {
				intent = new Intent(getContext(), CldModeB3.class);
			} else {
				intent = new Intent(getContext(), CldModeB2.class);
			}
			intent.putParcelableArrayListExtra("netPoiList", adpPlace.getPoiList_());
			hmiGvp.position = groupPosition + 5000;
			hmiGvp.currentPosition.setX(0);
			hmiGvp.currentPosition.setY(0);
			sysEnv.getMapView().setCursorMode(1);
			HFModesManager.createMode(intent);
		}
	}

	/**
	 * Fills the local no-result prompt for the current district. When the parent id is 0, layNoR_
	 * shows only the underlined other-area link. Otherwise the parent district name, passed
	 * through alterCityName, becomes the underlined link beside the other-area link. Either branch
	 * changes labels only if all six were found.
	 */
	private void searchNoContent() {
		sysEnv.getPOISearchAPI();
		int districtId = HMIModeUtils.getCurrentDistrictId(sysEnv);
		long parentId = HMISearchUtils.getParentDistrictID(sysEnv, districtId);
		HMIModeUtils.getDistrictName(sysEnv, districtId);
		String districParentNname = HMIModeUtils.getDistrictName(sysEnv, (int) parentId);

		HFLabelWidget proviceLbl = (HFLabelWidget) HMIModeUtils.findWidgetById(this, WIDGET_ID_LBL_SEARCHGD);
		HFLabelWidget otherAreaLbl = (HFLabelWidget) HMIModeUtils.findWidgetById(this, WIDGET_ID_LBL_SEARCHQTQY);
		HFLabelWidget searchLbl = (HFLabelWidget) HMIModeUtils.findWidgetById(this, WIDGET_ID_LBL_SEARCHINTERNET);
		HFLabelWidget lblSearchZ = (HFLabelWidget) HMIModeUtils.findWidgetByName(layNoR, "lblSearchZ");
		HFLabelWidget lblSearchH = (HFLabelWidget) HMIModeUtils.findWidgetByName(layNoR, "lblSearchH");
		HFLabelWidget lblSearchSS = (HFLabelWidget) HMIModeUtils.findWidgetByName(layNoR, "lblSearchSS");
		HFLabelWidget otherAreaLbl_ = (HFLabelWidget) HMIModeUtils.findWidgetById(this, WIDGET_ID_LBL_SEARCHQTQY_);
		if (searchLbl != null) {
			searchLbl.setVisible(true);
			((TextView) searchLbl.getObject()).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		}
		if (parentId == 0) {
			layNoR_.setVisible(true);
			if (proviceLbl != null && otherAreaLbl != null && lblSearchZ != null && lblSearchH != null && lblSearchSS != null && otherAreaLbl_ != null) {
				proviceLbl.setVisible(false);
				otherAreaLbl.setVisible(false);
				lblSearchZ.setVisible(false);
				lblSearchH.setVisible(false);
				lblSearchSS.setVisible(false);
				otherAreaLbl_.setVisible(true);
				((TextView) otherAreaLbl_.getObject()).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			}
		} else {
			layNoR_.setVisible(false);
			if (proviceLbl != null && otherAreaLbl != null && lblSearchZ != null && lblSearchH != null && lblSearchSS != null && otherAreaLbl_ != null) {
				proviceLbl.setVisible(true);
				if (districParentNname != null && districParentNname.length() > 0) {
					districParentNname = HMIModeUtils.alterCityName(districParentNname);
					proviceLbl.setText(districParentNname);
				}
				proviceLbl.setVisible(true);
				((TextView) proviceLbl.getObject()).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				lblSearchZ.setVisible(true);
				lblSearchH.setVisible(true);
				lblSearchSS.setVisible(true);
				otherAreaLbl.setVisible(true);
				((TextView) otherAreaLbl.getObject()).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			}
		}
	}

	/**
	 * Widens the scope to the parent district. It writes the district into the static CM_Mode_S1
	 * fields that searchInit and onReEnter read, and into sysEnv, and only then re-searches.
	 */
	private void clickProvice() {
		int districtId = HMIModeUtils.getCurrentDistrictId(sysEnv);
		long parentId = HMISearchUtils.getParentDistrictID(sysEnv, districtId);
		HMIModeUtils.getDistrictName(sysEnv, districtId);
		String districtParentName = HMIModeUtils.getDistrictName(sysEnv, (int) parentId);
		CM_Mode_S1.districtName = districtParentName;
		CM_Mode_S1.districtId = (int) parentId;
		HMIModeUtils.setCurrentDistrictId(sysEnv, (int) parentId);
		mPoiSearchHelp.reSearch(CM_Mode_S1.districtName, CM_Mode_S1.districtId);
	}

	protected Drawable getPOIImage(int typeCode) {
		return null;
	}

	/**
	 * Stores the keyword together with its GBK2Alpha.gbk2kp form, upper-cased, in the history
	 * table. It is called for every result batch that has entries, including paged online batches.
	 */
	protected void appendHistory(String keyContent) {
		String cnStr = GBK2Alpha.gbk2kp(keyContent);
		cnStr = cnStr.toUpperCase();
		String mFirstName = cnStr;
		CMDataBaseQuery dataBase = CMDataBaseQuery.getInstance();
		if (dataBase != null) {
			// 将搜索关键字写入历史记录表
			dataBase.insert("SeachHistoryTable", keyContent, mFirstName);

			dataBase.close();
		}
	}

	/**
	 * Pattern 0 marks the results as online, and any other value marks them as local. The flag is
	 * updated even when another mode is current, but rendering is skipped then.
	 */
	@Override
	public void onSearchedCallback(int searchPattern, int resultNum, List<PoiEntity> poiEntities, boolean isPullRefresh) {
		if (searchPattern == 0) {
			isShowingLocal = false;// 显示的是在线结果
			NaviAppUtil.onUmengEvent("CMSER_KEYNET");
		} else {
			isShowingLocal = true;// 显示的是本地结果
		}

		HFModeWidget mode = HFModesManager.getCurrentMode();
		if (mode != null && !TextUtils.isEmpty(mode.getName()) && mode.getName().equals("S3")) {
			poiSearchResult(searchPattern, resultNum, poiEntities, isPullRefresh);
		}
	}

	/**
	 * Reuses an existing helper and initializes it only once. It then copies the district from
	 * CM_Mode_S1 into the helper and into sysEnv, so both search the same area.
	 */
	private void searchInit() {

		if (mPoiSearchHelp == null) {
			mPoiSearchHelp = new PoiSearchHelp(getContext(), this);
		}
		if (!mPoiSearchHelp.isInited()) {
			mPoiSearchHelp.init();
		}
		mPoiSearchHelp.setCityName(CM_Mode_S1.districtName);
		mPoiSearchHelp.setDistrictedId(CM_Mode_S1.districtId);
		HMIModeUtils.setCurrentDistrictId(sysEnv, CM_Mode_S1.districtId);
		mPoiSearchHelp.setKeyword(keyWords);

	}

	/**
	 * 根据搜索模式和搜索结果对搜索结果提示界面进行显示
	 * 
	 * @param searchPattern
	 *            搜索模式
	 * @param resultNum
	 *            结果条数
	 * @param poiEntities
	 *            结果条目
	 * @param isPullRefresh
	 *            是否翻页
	 */
	private void poiSearchResult(int searchPattern, int resultNum, List<PoiEntity> poiEntities, boolean isPullRefresh) {

		if (isShowingLocal) { // 本地模式
			if (resultNum > 0) { // 且有结果
				// Local results that include crossroads get a header showing the crossroad count;
				// a single crossroad also shows its name, with the address in parentheses when
				// there is one.
				int crossCount = mPoiSearchHelp.getCrossNum();
				if (crossCount > 0) {
					HFLabelWidget lblFindRoadOne = (HFLabelWidget) HMIModeUtils.findWidgetById(this, WIDGET_ID_LBL_FINDROAD);
					HFLabelWidget lblFindRoadName = (HFLabelWidget) HMIModeUtils.findWidgetById(this, WIDGET_ID_LBL_CROSSNUM);
					// 显示十字路口搜索结果列表
					if (crossCount == 1) {

						List<PoiEntity> crossRoads = mPoiSearchHelp.getCrossEntities();

						String firstRoadName = crossRoads.get(0).getName();
						System.out.println("firstRoadName--" + firstRoadName);
						if (!TextUtils.isEmpty(firstRoadName)) {
							String address = crossRoads.get(0).getAdress();
							if (!TextUtils.isEmpty(address)) {
								if (!TextUtils.isEmpty(firstRoadName)) {
									firstRoadName = firstRoadName + "(" + address + ")";
								} else {
									firstRoadName = address;
								}
							}
							lblFindRoadName.setText(firstRoadName);
						}
						String name = String.format("找到%d条道路:", crossCount) + "   ";
						lblFindRoadOne.setText(name);
					} else {
						String name = String.format("找到%d条道路", crossCount);
						lblFindRoadOne.setText(name);
					}
					layCrossRoadsItem.setVisible(true);

					// A new adapter is attached to the crossroad list; an existing adapter just
					// gets the new entries appended.
					if (adpPlace == null) {
						adpPlace = new HMIPlaceSearchResultAdapter();
						adpPlace.setPoiList_(poiEntities);
						lstCrossPlace.setAdapter(adpPlace);
						lstCrossPlace.expandGroup(-1);

					} else {
						adpPlace.setPoiList_(poiEntities);
						lstPlace.notifyDataChanged();
						lstCrossPlace.expandGroup(-1);
					}

					lstCrossPlace.setVisible(true);
					lstPlace.setVisible(false);
				} else { // 显示POI搜索结果
					if (adpPlace == null) {
						adpPlace = new HMIPlaceSearchResultAdapter();
						adpPlace.setPoiList_(poiEntities);
						lstPlace.setAdapter(adpPlace);
						lstPlace.expandGroup(-1);
					} else {
						adpPlace.setPoiList_(poiEntities);
						lstPlace.notifyDataChanged();
						lstPlace.expandGroup(-1);
					}
					if (layCrossRoadsItem != null) {
						layCrossRoadsItem.setVisible(false);
					}
					lstCrossPlace.setVisible(false);
					lstPlace.setVisible(true);
				}
				// Any local hit shows the not-expected-result prompt, which offers a network
				// search, and records the keyword in history.
				layNoExpectedResult.setVisible(true);
				appendHistory(keyWords);

				layNoR.setVisible(false);
				layNoR_.setVisible(false);
			} else {// 结果为空
				// Empty local result: both lists and every other prompt are hidden, and a message
				// with the district name and the keyword in bold is shown.
				if (layNoR != null) {
					layNoR.setVisible(true); // 本地搜索结果为空
				}
				lstCrossPlace.setVisible(false);
				lstPlace.setVisible(false);

				if (layInternetSearch != null && layNoResults != null && layNetworkAnomalies != null && layNoExpectedResult != null && layCrossRoadsItem != null) {
					layInternetSearch.setVisible(false);
					layNoResults.setVisible(false);
					layNetworkAnomalies.setVisible(false);
					layNoExpectedResult.setVisible(false);
					layCrossRoadsItem.setVisible(false);
				}

				if (lblSearchOne != null) {
					int districtId = HMIModeUtils.getCurrentDistrictId(sysEnv);

					String districtname = HMIModeUtils.getDistrictName(sysEnv, districtId);

					SpannableStringBuilder word2 = new SpannableStringBuilder();

					word2.append("在\"");
					// Each bold span starts at the builder length measured before the append and
					// covers the appended text. For example, the two-character prefix followed by
					// a three-character district gives the span [2, 5).
					int lena = word2.toString().length();
					word2.append(districtname);
					word2.setSpan(new StyleSpan(Typeface.BOLD), lena, lena + (districtname.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					word2.append("\"搜索\"");

					int lena2 = word2.toString().length();
					word2.append(hmiGvp.inputString);
					word2.setSpan(new StyleSpan(Typeface.BOLD), lena2, lena2 + (hmiGvp.inputString.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					word2.append("\"无结果");
					lblSearchOne.setText(word2);
					lblSearchOne.setVisible(true);
				}
				searchNoContent();
			}

		} else {// 在线时

			// Online hits are appended to the existing adapter, so paged batches extend one list.
			// The "from the network" banner and layBoxitem are shown once the list has entries.
			if (resultNum > 0) {// 有结果
				appendHistory(keyWords);
				// 显示联网搜索结果
				if (adpPlace == null) {
					adpPlace = new HMIPlaceSearchResultAdapter();
					adpPlace.setPoiList_(poiEntities);
					lstPlace.setAdapter(adpPlace);
					lstPlace.expandGroup(-1);
				} else {
					adpPlace.getPoiList_().addAll(poiEntities);
					lstPlace.notifyDataChanged();
					lstPlace.expandGroup(-1);
				}
				if (adpPlace.getPoiList_().size() > 0) {

					HFLabelWidget lbl = (HFLabelWidget) HMIModeUtils.findWidgetByName(layInternetSearch, "lblInternetSearch");
					lbl.setText("以下结果来自网络");
					lbl.setVisible(true);
					layInternetSearch.setVisible(true);
					findLayerByName("layBoxitem").setVisible(true);

				}
				lstCrossPlace.setVisible(false);
				lstPlace.setVisible(true);

				layNoR.setVisible(false);
				layNoR_.setVisible(false);

			} else {// 结果为空
				// An empty online batch shows the no-result message only when nothing has been
				// loaded yet; after earlier pages it keeps the entries already loaded on screen.
				if (adpPlace == null || adpPlace.getPoiList_().size() <= 0) {
					// 都不有显示，返回联网搜索结果为空
					layNetworkAnomalies.setVisible(false);
					SpannableStringBuilder word2 = new SpannableStringBuilder();
					word2.append("联网搜索\"");
					int lena2 = word2.toString().length();
					word2.append(hmiGvp.inputString);
					word2.setSpan(new StyleSpan(Typeface.BOLD), lena2, lena2 + (hmiGvp.inputString.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					word2.append("\"无结果");
					layNoResults.setVisible(true);
					lblNoResultsO.setText(word2);

					lstCrossPlace.setVisible(false);
					lstPlace.setVisible(false);
				} else {
					adpPlace.getPoiList_().addAll(poiEntities);
					lstPlace.notifyDataChanged();
					lstPlace.expandGroup(-1);

					layNoR.setVisible(false);
					layNoR_.setVisible(false);
					lstCrossPlace.setVisible(false);
					lstPlace.setVisible(true);
					layNoResults.setVisible(false);
				}

			}

		}
	}
}
