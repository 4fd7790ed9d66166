/*
 * Base for POI detail screens. It fills an expandable list whose fixed groups show the POI name,
 * the address, area and action block, and the hot nearby categories, while subclasses supply the
 * rows in between and the row clicks. Control runs from onInit, which installs the listeners, to
 * initLayers, which binds the list to the adapter, to the adapter, which fills each group by its
 * position when the list asks. Every button in every group reports to one click listener, which
 * dispatches on widget id. The inherited POI data, poiType, isinit, favoriteInfo and curpoiname
 * are shared across these steps.
 */
package com.belbetra.cm.ui.detail;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFDynamicDrawable;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.misc.statistics.CldStatisticUtils;
import com.belbetra.cm.ui.claim.util.CldUiClaimUtil;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.search.mode.CldModeB4;
import com.belbetra.cm.ui.search.util.CldPoiNearSearch;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.api.CldPhoneUtil;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.favorites.CldFavoritesUtil;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.search.CldSearchResultUtil;
import com.belbetra.cm.util.share.CldShareUtil;
import com.belbetra.mapapi.search.app.api.CldPoiNearSearchOption;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.ols.module.search.parse.ProtCommon;

import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;

import java.util.List;

// 详情基类
public abstract class CldModePoiDetailBase extends CldPoiDetailBaseData {
		/**
		 * One instance handles clicks from the screen and from every list row, so the dispatch by
		 * id in onClick covers all of them.
		 */
		protected HMIONCtrlClickListener mClickListener = new HMIONCtrlClickListener();
		/**
		 * Created on the first initLayers call and reused afterwards, so later layer rebinds
		 * attach the same adapter.
		 */
		private HMIDeatailAdapter mDeatailAdapt;
		/**
		 * Stays null when the layout has no "ListDetails" widget; initLayers and the rename
		 * callback both check for this.
		 */
		private HFExpandableListWidget mDeatailLstCircum = null;
	
		
		@Override
		protected boolean onInit() {
			// Both listeners are in place before the parent's init runs, so any widget created
			// there already reports to this class.
			setListener(mClickListener);
			setOnMessageListener(new HMIOnMessageListener());
			return super.onInit();
		}
		
		@Override
		protected boolean initLayers() {
			// The list is looked up by name; if it is missing, the whole adapter setup below is
			// skipped and only the image layer gets bound.
			mDeatailLstCircum = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListDetails");
			bindLayer(WIDGET_ID_LAY_IMAGE, "layImg", false);
			if (mDeatailLstCircum != null) {
				if (mDeatailAdapt == null) {
					mDeatailAdapt = new HMIDeatailAdapter();
				}
				mDeatailLstCircum.setAdapter(mDeatailAdapt);
				// The mapping is sized from getListSize, so the list's group count and the mapping
				// length stay equal.
				mDeatailLstCircum.setGroupIndexsMapping(getMaping());
				mDeatailLstCircum.notifyDataChanged();
				mDeatailLstCircum.setOnGroupClickListener(new HFExpandableListWidget.HFOnListGroupClickInterface() {
					
					@Override
					public void OnClick(HFBaseWidget v, HFLayerWidget layer, int index) {
						onClickItem(v, layer, index);
					}
				});
				((ListView) mDeatailLstCircum.getObject()).setPadding(0, 0, 0, CldModeUtils.getScaleY(16));
				((ListView) mDeatailLstCircum.getObject()).setClipToPadding(false);
			}
			return false;
		}
		
		private int[] getMaping() {		
			// With getListOtherSize returning 2 the array has 6 slots; slots 0 to 2 are fixed
			// here, and the subclass fills the rest.
			int [] mapping = new int[getListSize()];
			mapping[0] = 0;
			mapping[1] = 1;
			mapping[2] = 2;
			updateOtherMaping(mapping);
			return mapping;
		}
		
		protected int getListSize() {
			// The 4 extra groups are positions 0, 1 and 2 plus the last one; for example, 3
			// subclass rows give 7 groups with common items at 0, 1, 2 and 6.
			return getListOtherSize() + 4;
		}
		
		protected boolean isCommonItem(int groupPosition) {
			// Positions that pass this test are bound by this class; all other positions go to the
			// subclass's getPoiGroupData.
			return groupPosition == 0 || groupPosition == 1 || groupPosition == 2
					|| groupPosition == getListSize() - 1;
		}

		private class HMIDeatailAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {


			@Override
			public View getGroupData(int groupPosition, View convertView) {
				HFLayerWidget layView = null;
				layView = (HFLayerWidget) convertView;
				if (layView != null) {
					if (isCommonItem(groupPosition)) {
						switch (groupPosition) {
						case 0:
							initPoinfo(layView);
							break;
						case 1:
							initPoiDetail(layView);
							break;
						// Position 3 counts as common only when there are no subclass rows, so the
						// last group is 3; in that case nothing is bound. Otherwise position 3
						// goes to the subclass branch.
						case 3:
						
							break;
						// This branch binds positions 2 and the last group (when the last group is
						// not 3) to the nearby-category buttons.
						default:
							initNearCategory(layView);
							break;
						}
					} else {
    					getPoiGroupData(groupPosition, convertView);
					}
				}
				return convertView;
			}

		

			@Override
			public int getGroupCount() {
				return getListSize();
			}

			@Override
			public int getChildCount(int groupPosition) {
				// Groups never expand, so getChildData is never asked for real content.
				return 0;
			}

			@Override
			public View getChildData(int groupPosition, int childPosition,
					View convertView) {
	
				return convertView;
			}

		}

		abstract protected void onClickItem(HFBaseWidget v, HFLayerWidget layer, int index);

		/**
		 * The category texts come from CldPoiSearchUtil.getNearHotType. The "more" button always
		 * gets its listener, even when there are no categories.
		 */
		private void initNearCategory(HFLayerWidget layView) {
			CldModeUtils.initLayControl(WIDGET_ID_BTN_CATEGORY_MORE, layView, "btnMore",
					mClickListener);
			HFButtonWidget facilities1 = (HFButtonWidget) CldModeUtils
					.findWidgetByName(layView, "btnFacilities1");
			HFButtonWidget facilities2 = (HFButtonWidget) CldModeUtils
					.findWidgetByName(layView, "btnFacilities2");
			HFButtonWidget facilities3 = (HFButtonWidget) CldModeUtils
					.findWidgetByName(layView, "btnFacilities3");
			HFButtonWidget facilities4 = (HFButtonWidget) CldModeUtils
					.findWidgetByName(layView, "btnFacilities4");
			List<String> hotNearType = CldPoiSearchUtil.getNearHotType(2);
			if (hotNearType != null && hotNearType.size() != 0) {
				// At most four categories are used. With three, buttons 1 to 3 are filled and
				// shown, and button 4 keeps its layout state. A missing button just drops its
				// category.
				for (int i = 0; i < 4 && i < hotNearType.size(); i++) {
					String category = hotNearType.get(i);
					if(i == 0 && facilities1 != null){
						facilities1.setText(category);
						facilities1.setVisible(true);
						// All four buttons share one id, so the click handler tells them apart by
						// their own text, not by id.
						facilities1.setId(WIDGET_ID_BTN_CATOGORY);
						facilities1.setTag(category);
						facilities1.setOnClickListener(mClickListener);
					}else if(i == 1 && facilities2 != null){
						facilities2.setText(category);
						facilities2.setVisible(true);
						facilities2.setId(WIDGET_ID_BTN_CATOGORY);
						facilities2.setTag(category);
						facilities2.setOnClickListener(mClickListener);
					}else if(i == 2 && facilities3 != null){
						facilities3.setText(category);
						facilities3.setVisible(true);
						facilities3.setId(WIDGET_ID_BTN_CATOGORY);
						facilities3.setTag(category);
						facilities3.setOnClickListener(mClickListener);
					}else if(i == 3 && facilities4 != null){
						facilities4.setText(category);
						facilities4.setVisible(true);
						facilities4.setId(WIDGET_ID_BTN_CATOGORY);
						facilities4.setTag(category);
						facilities4.setOnClickListener(mClickListener);
					}
				}
			}
		}

		private void initPoinfo(HFLayerWidget layView) {
			HFLabelWidget lblName = (HFLabelWidget) CldModeUtils.findWidgetByName(layView, "lblName");
			String charName = getPoiName();
			HFWidgetBound bs = lblName.getBound();
			CldModeUtils.px2sp(getContext(), bs.getWidth());
			// An empty name and the placeholder name both show the fixed placeholder label and
			// keep the layout's text settings.
			if (TextUtils.isEmpty(charName) || charName.equals("地图上的点")) {
				lblName.setText("地图上的点");

			} else {
				lblName.setText(charName);
				TextView tv = (TextView)(lblName.getObject());
				// For a real name the top padding is cleared and the text is capped at two lines
				// with an end ellipsis, so long names fit the header.
				tv.setPadding(tv.getPaddingLeft(), 0, tv.getPaddingRight(), tv.getPaddingBottom());
				tv.setMaxLines(2);
				tv.setEllipsize(TextUtils.TruncateAt.END);
			}
		}

		private void initPoiDetail(HFLayerWidget layView) {

			HFLabelWidget lblPoiName = (HFLabelWidget) CldModeUtils.initLayControl(
					WIDGET_ID_BTN_TOMAP, layView, "lblPoiName",
					mClickListener);
			HFLabelWidget lblPoiArea = (HFLabelWidget) CldModeUtils.findWidgetByName(layView, "lblPoiArea");
			HFLabelWidget lblNumber = (HFLabelWidget) CldModeUtils.initLayControl(
					WIDGET_ID_LBL_NUMBER, layView, "lblNumber", null);
			HFButtonWidget btnCall = (HFButtonWidget) CldModeUtils.initLayControl(
					WIDGET_ID_BTN_CALL, layView, "btnCall", mClickListener);
			CldModeUtils.initLayControl(WIDGET_ID_BTN_MAP,
					layView, "btnMap", mClickListener);
			HFButtonWidget btnGoHere = (HFButtonWidget) CldModeUtils.initLayControl(
					WIDGET_ID_BTN_NAVI, layView, "btnGoHere", mClickListener);
			HFButtonWidget btnRoute = (HFButtonWidget) CldModeUtils.initLayControl(
					WIDGET_ID_BTN_GOHERE, layView, "btnRoute", mClickListener);

			HFImageListWidget imgRoute = (HFImageListWidget) CldModeUtils.findWidgetByName(layView, "imgRoute");// （规划路线）
			HFImageListWidget imgGoHere = (HFImageListWidget) CldModeUtils.findWidgetByName(layView, "imgGoHere");// （去这里）
			HFImageListWidget imgCall = (HFImageListWidget) CldModeUtils.findWidgetByName(layView, "imgCall");
			// Only the exact empty string takes the no-address branch; any other value is set as
			// the address text.
			String strAddress = getAdress();
			if (!"".equals(strAddress)) {
				lblPoiName.setText(strAddress);
				HFBaseWidget [] children=new HFBaseWidget[]{lblPoiArea, lblNumber,
						btnRoute, btnGoHere, imgGoHere, imgRoute,btnCall,imgCall};
				// The layer is measured first, so setMultiLines sees real bounds when it reflows
				// the address and moves the sibling widgets listed in children.
				CldModeUtils.measureView(layView);
				HFModesManager.setMultiLines(lblPoiName, strAddress,children);
			} else {
				// 没有地址时将区域标签上移
				if (!isinit) {
					HFWidgetBound bound = lblPoiArea.getBound();
					bound.setTop(bound.getTop() - lblPoiName.getBound().getHeight()/2);
					lblPoiArea.setBound(bound);
					isinit = true;
				}
			}

			lblPoiArea.setText(getDisAndKcode());

			// The number label is hidden in every branch. The call button is shown, with its fixed
			// caption, only when telNum is non-null and non-empty.
			if (lblNumber != null && btnCall != null) {
				if (mCldDetailBaseData.telNum == null ){
					lblNumber.setVisible(false);
					btnCall.setVisible(false);
				} else if(mCldDetailBaseData.telNum != null && mCldDetailBaseData.telNum.size() > 0){
					lblNumber.setVisible(false);
					btnCall.setVisible(true);
					btnCall.setText("电话");
				} else{
					lblNumber.setVisible(false);
					btnCall.setVisible(false);
				}
			} else if (lblNumber != null){
				lblNumber.setVisible(false);
			} else if (btnCall != null){
				btnCall.setVisible(false);
			}
			
		}

		protected class HMIONCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
			
			@Override
			public void onClick(HFBaseWidget v) {
				// The subclass's onClickPrimary sees each click first; returning true stops the
				// shared handling below.
				if (onClickPrimary(v)) {
					return;
				}
				int id = v.getId();
				switch (id) {
				case WIDGET_ID_BTN_LEFT:
					HFModesManager.returnMode();
					break;
				case WIDGET_ID_BTN_CLOSE:
					CldModeUtils.hideALayer();
					HFModesManager.exitMode();
					break;
				// 规划路线
				case WIDGET_ID_BTN_GOHERE:
					String strName = getPoiName();
					HPRoutePlanAPI.HPRPPosition routePosition = new HPRoutePlanAPI.HPRPPosition();
					routePosition.uiName = strName;
					HPDefine.HPWPoint point = new HPDefine.HPWPoint();
					point.x = mCldDetailBaseData.x;
					point.y = mCldDetailBaseData.y;
					routePosition.setPoint(point);
					CldSearchResultUtil.setSearchMarkerShowVisible(true);
					CldSearchResultUtil.clearSearchResultData();
					CldUiRouteUtil.jumpHomePageToPlan(routePosition);
					// When a search session is active (mbSearch), each action below logs the POI
					// uid together with its own event code.
					CldNvStatistics.onEvent("eGoHere_Event", "eGoHere_DetailValue");
					if(CldNvStatistics.mbSearch){
						CldNvStatistics.POISearch(mCldDetailBaseData.uid, 13);
					}
					if(mCldDetailBaseData != null){
						CldNvStatistics.mRoute.EndPOIType = mCldDetailBaseData.typeCode;
						CldNvStatistics.mRoute.EndSelType = CldNvStatistics.POISELTYPE_SEARCH;
					}
					break;
				// 去这里
				case WIDGET_ID_BTN_NAVI:
					String goHeight = getPoiName();
					HPRoutePlanAPI.HPRPPosition p = new HPRoutePlanAPI.HPRPPosition();
					p.uiName = goHeight;
					HPDefine.HPWPoint point2 = new HPDefine.HPWPoint();
					point2.x = mCldDetailBaseData.x;
					point2.y = mCldDetailBaseData.y;
					p.setPoint(point2);
					CldDriveRouteUtil.calRoute(p);
					if(CldNvStatistics.mbSearch){
						CldNvStatistics.POISearch(mCldDetailBaseData.uid, 14);
					}
					break;
				case WIDGET_ID_BTN_TOMAP:
				case WIDGET_ID_BTN_MAP:
					// When poiType is -1 no mode change happens, but the statistic below is still
					// logged. A detail screen opened from the map returns to it; otherwise a new
					// map mode opens with the detail flags.
					if(poiType != -1){
						if(isFromMap){
							HFModesManager.returnMode();
						}else{
							Intent intent = new Intent();
							intent.setClass(getContext(), CldModeB4.class);
							intent.putExtra("searchType", 4);
							intent.putExtra("isDetail", true);
							HFModesManager.createMode(intent);
						}
					}
					if(CldNvStatistics.mbSearch){
						CldNvStatistics.POISearch(mCldDetailBaseData.uid, 12);
					}
					break;
				// 拨打电话
				case WIDGET_ID_BTN_CALL:
					if(mCldDetailBaseData.telNum != null && mCldDetailBaseData.telNum.size() > 0){
						// getPoiNumber picks the number to dial from the list; the null and empty
						// check above guards it.
						CldPhoneUtil.makePhoneCalls(getContext(), CldPoiSearchUtil.getPoiNumber(mCldDetailBaseData.telNum));
					}
					break;
				// 周边分类搜索
				case WIDGET_ID_BTN_CATOGORY:
					// The keyword is the pressed button's text, set in initNearCategory, and the
					// search starts at page 0.
					String searchkey = ((HFButtonWidget)v).getText().toString();
					searchNear(0 ,searchkey);
					if(CldNvStatistics.mbSearch){
						CldNvStatistics.POISearch(mCldDetailBaseData.uid, 15);
					}
					break;
				// 更多周边
				case WIDGET_ID_BTN_CATEGORY_MORE:
					// When poiType is -1, the nearby page is centered on the same coordinates but
					// labeled with the fixed "my location" text instead of the POI name.
					if(poiType == -1){
						CldPoiSearchUtil.jumpNear("我的位置", mCldDetailBaseData.x, mCldDetailBaseData.y);
					}else{
						CldPoiSearchUtil.jumpNear(getPoiName(), mCldDetailBaseData.x, mCldDetailBaseData.y);
					}
					if(CldNvStatistics.mbSearch){
						CldNvStatistics.POISearch(mCldDetailBaseData.uid, 15);
					}
					break;
				// 收藏
				case WIDGET_ID_BTN_COLLECTION:
				case WIDGET_ID_BTN_COLLECTION2:
					HPRoutePlanAPI.HPRPPosition pos = getPosition();
					// The event is counted only while the button still shows the uncollected
					// caption, so an unfavoriting click is not logged as a collect.
					if (CldNvStatistics.mbSearch && "收藏".equals(btnCollection.getText())) {
						CldNvStatistics.onEvent("eSearchPOI_Event", "eSearchPOI_CollectionValue");
						CldNvStatistics.POISearch(mCldDetailBaseData.uid, 17);
					}
					String longname = pos.uiName;
					// A stored favorite's display name takes priority over the position's name as
					// the long name.
					if (favoriteInfo != null) {
						longname = favoriteInfo.displayName;
					}
					CldFavoritesUtil.changeFavoritePoint(pos.getPoint(), longname,
							pos.uiName, pos.uiName, new CldFavoritesUtil.IPoiFavoriteListener() {

								// The two drawables are built once per click and shared by the
								// callbacks below: the first for the collected state, the second
								// for the uncollected one.
								HFDynamicDrawable favorite = new HFDynamicDrawable(
										imgCollection, 43070, false, null);
								HFDynamicDrawable no_favorite = new HFDynamicDrawable(
										imgCollection, 43060, false, null);

								@Override
								public void OnFavoriteSucess() {
									imgCollection.resetStateListDrawable(
											favorite, favorite, favorite,
											favorite);
									((Button) btnCollection.getObject())
											.setTextColor(getContext()
													.getResources()
													.getColor(
															R.color.waiting_status_text_color));
									btnCollection.setText("已收藏", false);
								}

								@Override
								public void OnFavoriteRename(String newDispName) {
									imgCollection.resetStateListDrawable(
											favorite, favorite, favorite,
											favorite);
									((Button) btnCollection.getObject())
											.setTextColor(getContext()
													.getResources()
													.getColor(
															R.color.waiting_status_text_color));
									btnCollection.setText("已收藏", false);
									if (favoriteInfo != null) {
										favoriteInfo.displayName = newDispName;
									}
									// A rename also updates curpoiname and refreshes the list, so
									// the name row is rebound with the new display name.
									curpoiname = newDispName;
									if (mDeatailLstCircum != null) {
										mDeatailLstCircum.notifyDataChanged();
									}
								}

								@Override
								public void OnFavoriteFail() {
									// A failed favorite action and a cancelled favorite both put
									// the icon, text colour and caption back to the uncollected
									// state.
									imgCollection.resetStateListDrawable(
											no_favorite, no_favorite,
											no_favorite, no_favorite);
									((Button) btnCollection.getObject())
											.setTextColor(getContext()
													.getResources().getColor(
															R.color.black));
									btnCollection.setText("收藏", false);
								}

								@Override
								public void OnCancelFavoriteSucesss() {
									imgCollection.resetStateListDrawable(
											no_favorite, no_favorite,
											no_favorite, no_favorite);
									((Button) btnCollection.getObject())
											.setTextColor(getContext()
													.getResources().getColor(
															R.color.black));
									btnCollection.setText("收藏", false);
								}

								@Override
								public void OnCancel() {
								}
							});
					break;
				// 分享
				case WIDGET_ID_BTN_SHARE:
				case WIDGET_ID_BTN_SHARE2:
					CldSearchSpec.CldPoiInfo shareInfo = new CldSearchSpec.CldPoiInfo();
					shareInfo.name = getPoiName();
					shareInfo.address = getAdress();
					shareInfo.typeCode = mCldDetailBaseData.typeCode;
					// The x value goes into longitude and y into latitude, the same pairing that
					// searchNear uses.
					shareInfo.location.longitude=mCldDetailBaseData.x;
					shareInfo.location.latitude=mCldDetailBaseData.y;
					CldShareUtil.createPoiShare(shareInfo);
					if(CldNvStatistics.mbSearch){
						CldNvStatistics.onEvent("eSearchPOI_Event", "eSearchPOI_ShareValue");
						CldNvStatistics.POISearch(mCldDetailBaseData.uid, 16);
					}
					//设置KU分享来源
					CldStatisticUtils.setKUShareSource(2);
					break;
				case WIDGET_ID_BTN_NEW:
					// A poiType of -1 opens the my-location feedback form; any other POI opens the
					// add-new form with the "P5" tag.
					if (poiType == -1) {
						CldFeedbackUtils.createFeedback_MyLoc(getPoiInfo());
					} else {
						CldFeedbackUtils.createFeedback_AddNew(getPoiInfo(),
								"P5");
					}
					break;
				case WIDGET_ID_BTN_ERROR:
					CldFeedbackUtils.createFeedback_POIDetails(getPoiInfo());
					if(CldNvStatistics.mbSearch){
						CldNvStatistics.POISearch(mCldDetailBaseData.uid, 18);
					}
					break;
				case WIDGET_ID_BTN_CLAIM:
					CldUiClaimUtil.onClaimBtnClick(getPoiInfo(),
							true, getModeName().replace(".lay", ""));
					break;
				case WIDGET_ID_IMG_FROSTING:
					cancelShowImage();
					break;
				default:
					break;
				}
			}
		}
		
		/**
		 * The progress dialog is shown first, then the keyword is saved, then the request is sent
		 * around this POI's coordinates with default sort and a radius of -1. No result handling
		 * happens in this method.
		 */
		private void searchNear(final int pageNum, final String keyword) {
			showProgress(getResources().getString(R.string.loading));
			seatchKey = keyword;
			CldPoiNearSearchOption option = new CldPoiNearSearchOption();
			option.location.longitude = getLongitude();
			option.location.latitude = getLatitude();
			option.sortType = ProtCommon.SortType.SORT_BY_DEFAULT;
			option.radius = -1;
			option.pageNum = pageNum;
			option.pageCapacity = CldPoiSearchUtil.getPagecapacity();
			option.keyword = keyword;
			CldPoiNearSearch.getInstance().searchNearby(option);
		}
		/**
		 * Holds the keyword of the latest nearby search started from a category button.
		 */
		private String seatchKey = "";
		private void showProgress(String string) {
			
			// The cancel callback is empty, so dismissing the dialog sets off no action in this
			// class.
			CldProgress.showProgress(string, new CldProgress.CldProgressListener() {
				
				@Override
				public void onCancel() {
				}
			});
		}


}
