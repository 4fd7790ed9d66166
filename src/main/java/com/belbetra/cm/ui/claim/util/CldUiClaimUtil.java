/*
 * Runs the claim screens: the user's "marked new address" and "merchant claim" lists, plus the POI
 * detail actions. The two list entry points check login first, then fetch the first page. On
 * success they store it in the static mClaimDatas cache and open the list mode, which can read it
 * through getInitClaimDatas. getClaimInfoDatas is the one fetch path; the TYPE_CLAIM value picks
 * which feedback request it makes. The remaining static helpers act on a single CldPoiInfo: route
 * planning, sharing, favorites, nearby search, calling, and result navigation. Screens are opened
 * through HFModesManager with extras that the target modes read.
 */
package com.belbetra.cm.ui.claim.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Button;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFDynamicDrawable;
import cnv.hf.widgets.HFImageListWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.misc.statistics.CldStatisticUtils;
import com.belbetra.cm.ui.claim.mode.CldModeS_51;
import com.belbetra.cm.ui.feedback.mode.CldModeE17;
import com.belbetra.cm.ui.feedback.util.CldAuditCacheUtil;
import com.belbetra.cm.ui.feedback.util.CldAuditUtil;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.search.mode.CldModeB1;
import com.belbetra.cm.ui.search.mode.CldModeP1;
import com.belbetra.cm.ui.search.util.CldPoiNearSearch;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.util.api.CldPhoneUtil;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.favorites.CldFavoritesUtil;
import com.belbetra.cm.util.more.CldMoreUtil;
import com.belbetra.cm.util.search.CldHotelDetailUtil;
import com.belbetra.cm.util.share.CldShareUtil;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.device.CldPhoneManager;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.app.api.CldOnPoiDetailSearchResultListener;
import com.belbetra.mapapi.search.app.api.CldPoiDetailOption;
import com.belbetra.mapapi.search.app.api.CldPoiNearSearchOption;
import com.belbetra.mapapi.search.app.model.CldPoiDetailResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.mapapi.search.poi.CldPoiSearch;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.bd.CldSapKBDevelopParm;
import com.belbetra.ols.module.feedback.CldKFeedBackAPI;
import com.belbetra.ols.module.feedback.bean.CldMarkClaimBean;
import com.belbetra.ols.module.search.parse.ProtCommon;
import com.belbetra.ols.module.search.parse.ProtSearch;
import com.belbetra.ols.tools.model.CldErrCode;
import com.belbetra.olsbase.CldOlsInterfaceManager;

import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;

import java.util.ArrayList;
import java.util.List;

public class CldUiClaimUtil {
	
	/** 分页数量*/
	public static final int PAGE_SIZE = 10;
	
	/**
	 * The values are 1 and 2, but getClaimInfoDatas passes pullType through unchanged. The
	 * first-page request sends 0 here.
	 */
	public static class PULL_TYPE{
		/** 下拉刷新*/
		public static final int PULL_DOWN = 1;
		/** 上拉加载*/
		public static final int PULL_UP = 2;
	}
	/** 列表类型	*/
	public static class TYPE_CLAIM{
		/** 标记新地址*/
		public static final int NEW_MARKER = 1;
		/** 认领商户*/
		public static final int MERCHANT_CLAIM = 2;
	}
	
	/** 请求默认第一页的claim数据  */
	private static List<CldMarkClaimBean> mClaimDatas = new ArrayList<CldMarkClaimBean>();
	
	/** 获取第一页初始化的claim数据 */
	public static List<CldMarkClaimBean> getInitClaimDatas() {
		// This returns the live static list, not a copy. After freeCacheClaimDatas it returns null
		// until requestClaimInitDatas succeeds again.
		return mClaimDatas;
	}

	/** 清除缓存claim数据 */
	public static void freeCacheClaimDatas() {
		// The list is set to null, not emptied. requestClaimInitDatas checks for this and makes a
		// new list before caching again.
		mClaimDatas = null;
	}

	///////////////////////////////  标记地址与认领商户列表 /////////////////
	
	/**
	 * 跳转我的标记新地址页面
	 * 
	 * @param returnMode
	 */
	public static void jumpToNewMarkerMgr(final String returnMode) {
		// A user who is not logged in is sent to the login mode first. Both callbacks pop that
		// mode with returnMode, and only errorcode 0 goes on to load the list. A cancelled or
		// failed login just returns to the previous screen.
		if (!CldKAccountAPI.getInstance().isLogined()) {
			CldKAccountUtil.getInstance().turnLoginMode(new CldKAccountUtil.ICldLoginModeListener() {
				
				@Override
				public void onReturnResult() {
					HFModesManager.returnMode();
				}
				
				@Override
				public void onLoginResult(int errorcode) {
					HFModesManager.returnMode();
					if(errorcode==0) {
						requestClaimInitDatas(TYPE_CLAIM.NEW_MARKER, PAGE_SIZE, returnMode); 
					}
				}
			});
		} else { 
			requestClaimInitDatas(TYPE_CLAIM.NEW_MARKER, PAGE_SIZE, returnMode); //已经登录的情况
		}
	}
	
	/**
	 * 跳转到我申请认证列表	
	 * @param returnMode
	 */
	public static void jumpToMerchantClaimMgr(final String returnMode) {
		// Same login gate as jumpToNewMarkerMgr; the only difference is that it loads the
		// MERCHANT_CLAIM list.
		if (!CldKAccountAPI.getInstance().isLogined()) {
			CldKAccountUtil.getInstance().turnLoginMode(new CldKAccountUtil.ICldLoginModeListener() {
				
				@Override
				public void onReturnResult() {
					HFModesManager.returnMode();
				}
				
				@Override
				public void onLoginResult(int errorcode) {
					HFModesManager.returnMode();
					if(errorcode==0) {
						requestClaimInitDatas(TYPE_CLAIM.MERCHANT_CLAIM, PAGE_SIZE, returnMode); 
					}
				}
			});
		} else { 
			requestClaimInitDatas(TYPE_CLAIM.MERCHANT_CLAIM, PAGE_SIZE, returnMode); //已经登录的情况
		}
	}
	
	/**
	 * 请求初始化申请认证列表	
	 * @param claimType
	 * @param pageSize
	 * @param returnMode
	 */
	private static void requestClaimInitDatas(final int claimType, final int pageSize, final String returnMode) {
		// The progress dialog is shown, pullType 0 is sent, and pageSize goes in the item
		// argument, so the first screen asks for PAGE_SIZE (10) entries.
		getClaimInfoDatas(true, claimType, 0, pageSize, new ICldClaimInfosListener() {
			
			@Override
			public void onGetClaimDatas(final CldErrCode errcode, List<CldMarkClaimBean> claimList, int total) {
				// On errCode 0 the cache is refilled before the list mode opens, so that mode can
				// read page one at once. A null claimList leaves the cache empty but still opens
				// the mode.
				if (errcode.errCode == 0) {
					if (null == mClaimDatas) {
						mClaimDatas = new ArrayList<CldMarkClaimBean>();
					} else {
						mClaimDatas.clear();
					}
					if (null != claimList) {
						mClaimDatas.addAll(claimList);// 缓存第一页数据
					}
					// The extras tell the list mode which list it shows ("from"), the server total
					// for paging ("count"), and where to return ("mode_return").
					Intent intent = new Intent(HFModesManager.getContext(), CldModeS_51.class);
					intent.putExtra("from", claimType);
					intent.putExtra("count", total);
					intent.putExtra("mode_return", returnMode);
					HFModesManager.createMode(intent);
				} else {
					// The error handling is posted to the UI thread because this callback may
					// arrive on another thread. The cast expects the mode context to be a
					// FragmentActivity.
					FragmentActivity act = (FragmentActivity) HFModesManager.getContext();
					act.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							CldAuditUtil.dealErrorMessage(HFModesManager.getContext(), errcode);
						}
					});
				}
			}
		});
	}
	
	/**
	 * 标记新地址  处理认领点击	
	 * @param object	标记新地址--CldPoiInfo	认领商户--CldNearBean	
	 * @param isPoi 
	 * @param mReturnMode
	 */
	public static void onClaimBtnClick(final Object object, final boolean isPoi, final String mReturnMode) {
		if (!CldKAccountAPI.getInstance().isLogined()) {
			CldKAccountUtil.getInstance().turnLoginMode(new CldKAccountUtil.ICldLoginModeListener() {
				
				@Override
				public void onLoginResult(int errorcode) {
					HFModesManager.returnMode();
					if(errorcode==0) {
						dealClaimClick(object, isPoi, mReturnMode);
					}
				}
				
				@Override
				public void onReturnResult() {
					HFModesManager.returnMode();
				}
			});
		} else {
			dealClaimClick(object, isPoi, mReturnMode); 
		}
	}
	
	/**
	 * 处理认领点击	
	 * @param object
	 * @param mReturnMode
	 */
	private static void dealClaimClick(Object object, boolean isPoi, String mReturnMode) {
		// A null object does nothing.
		if (object == null) {
			return;
		}
		CldSearchSpec.CldPoiInfo poiInfo = null;
		// A CldPoiInfo is used as it is. A CldNearBean is copied field by field into a new
		// CldPoiInfo, with getY as latitude and getX as longitude.
		if (object instanceof CldSearchSpec.CldPoiInfo) {
			poiInfo = (CldSearchSpec.CldPoiInfo)object;
		} else if (object instanceof CldSapKBDevelopParm.CldNearBean) {
			poiInfo = new CldSearchSpec.CldPoiInfo(); 
			CldSapKBDevelopParm.CldNearBean near = (CldSapKBDevelopParm.CldNearBean)object;
			poiInfo.address = near.getAddr();
			poiInfo.name = near.getName();
			poiInfo.location.latitude = near.getY();
			poiInfo.location.longitude = near.getX();
			poiInfo.uid = near.getId();
		}
		
		// The audit screen receives plain fields (uid, name, address, x, y), not the object, so
		// both input kinds end up in the same form.
		CldAuditUtil.jumpToAudit(HFModesManager.getContext(), isPoi, poiInfo.uid, poiInfo.name, poiInfo.address, poiInfo.getX(), poiInfo.getY(), mReturnMode);
	}

	/**
	 * 请求列表数据	
	 * @param showProgress
	 * @param type
	 * @param pullType			
	 * @param item
	 * @param mListener 
	 */
	public static void getClaimInfoDatas(boolean showProgress, final int type, int pullType, int item,
			final ICldClaimInfosListener mListener) {
		// Without a listener no request is sent and no progress dialog is shown.
		if (null == mListener) {
			return;
		}
		// The progress listener's cancel stops the request that belongs to this list type, using
		// the constant given to the interface manager. Any other type cancels nothing.
		if (showProgress) {
			CldProgress.showProgress(new CldProgress.CldProgressListener() {

				@Override
				public void onCancel() {
					if(type==TYPE_CLAIM.NEW_MARKER) {
						CldOlsInterfaceManager.getInstance().cancel(40006);
					}else if(type==TYPE_CLAIM.MERCHANT_CLAIM) {
						CldOlsInterfaceManager.getInstance().cancel(40007);
					}
				}
			});
		}
		// Only the two TYPE_CLAIM values send a request. For other values the listener is never
		// called.
		if(type==TYPE_CLAIM.NEW_MARKER) {
			CldKFeedBackAPI.getInstance().requestPoiMarkList(pullType, item, new CldKFeedBackAPI.ICldGetLstOfMarkClaimListener() {
				
				@Override
				public void onGetResult(CldErrCode errcode, List<CldMarkClaimBean> list, int total) {
					// The progress is dismissed before the listener runs, both on success and on
					// error, because both come through this one callback.
					CldProgress.cancelProgress();
					mListener.onGetClaimDatas(errcode, list, total);
				}
			});
		} else if(type==TYPE_CLAIM.MERCHANT_CLAIM){
			CldKFeedBackAPI.getInstance().requestMerchantClaimList(pullType, item, new CldKFeedBackAPI.ICldGetLstOfMarkClaimListener() {
				
				@Override
				public void onGetResult(CldErrCode errcode, List<CldMarkClaimBean> list, int total) {
					CldProgress.cancelProgress();
					mListener.onGetClaimDatas(errcode, list, total);
				}
			}); 
		}
	}
	
	/**
	 * 请求声明列表监听器	
	 */
	public interface ICldClaimInfosListener {
		/**
		 * 返回反馈列表信息数据	
		 * @param errcode
		 * @param claimList
		 * @param total
		 */
		public void onGetClaimDatas(CldErrCode errcode, List<CldMarkClaimBean> claimList, int total);
	}
	
	/**
	 * 跳转申请认领结果页面	
	 * @param mReturnMode
	 * @param mTypeClain
	 * @param typeSuccess
	 */
	public static void jumpToClaimSuccess(String mReturnMode, int mTypeClain, int typeSuccess) {
		
		/***准备刷新前列表****/
		CldAuditCacheUtil.mIsOrderChanged = true;
		
		// The cache flag is set before the result mode opens, so audit lists that check it know to
		// reload. The extra keys here are upper case, unlike the lower-case keys used for the list
		// mode.
		Intent   intent = new Intent(HFModesManager.getContext(), CldModeE17.class);
		intent.putExtra("MODE_RETURN", mReturnMode);
		intent.putExtra("TYPE_CLAIM", mTypeClain);
		intent.putExtra("TYPE_SUCCESS", typeSuccess);
		HFModesManager.createMode(intent);
	}
	
	///////////////////////////////  End 标记地址与认领商户列表 /////////////////
	
	///////////////////////////////  标记地址与认领商户 poi详情  /////////////////
	
	/**
	 * 请求poi详情	
	 * @param poiid
	 * @param mListener 
	 */
	public static void requestPoiDetailInfo(String poiid, final ICldGetClaimPoiDetailListener mListener) {
		// An empty id or a null listener returns without sending a request.
		if(TextUtils.isEmpty(poiid) || mListener == null) {
			return;
		}
		CldPoiDetailOption detailOption = new CldPoiDetailOption();
		detailOption.poiId = poiid;
		detailOption.searchFrom = ProtSearch.SearchFrom.FROM_MAP;
		CldPoiSearch poiSearch = CldPoiSearch.newInstance();
		// The callback dismisses the global progress even though this method never shows it.
		// Callers that show progress first rely on it closing here.
		poiSearch.setOnPoiDetailSearchListner(new CldOnPoiDetailSearchResultListener() {
			
			@Override
			public void onGetPoiDetailResult(int option, CldPoiDetailResult result) {
				CldProgress.cancelProgress();
				mListener.onGetPoiDetail(option, result);
			}
		});
		poiSearch.searchPOIDetail(detailOption);
	}
	
	/**
	 * 获取poi详情监听
	 */
	public interface ICldGetClaimPoiDetailListener {
		/**
		 * 返回poi详情结果数据	
		 * @param option
		 * @param result
		 */
		public void onGetPoiDetail(int option, CldPoiDetailResult result);
	}
	
	/**
	 * 搜索导航	
	 * @param poiInfo 
	 */
	public static void calRouteToClaimPoi(CldSearchSpec.CldPoiInfo poiInfo) {
		// A null POI does nothing.
		if(poiInfo == null) {
			return;
		}
		String name = poiInfo.name;
		int x = poiInfo.getX();
		int y = poiInfo.getY();
		// The POI's name and integer x/y become the route destination handed to the planning
		// screen.
		HPRoutePlanAPI.HPRPPosition rpposit = new HPRoutePlanAPI.HPRPPosition();
		rpposit.uiName = name;
		HPDefine.HPWPoint pt = new HPDefine.HPWPoint();
		pt.x = x; 
		pt.y = y; 
		rpposit.setPoint(pt);
		CldUiRouteUtil.jumpHomePageToPlan(rpposit);
		// The statistics are recorded after the jump, and mark this destination as chosen from
		// search.
		CldNvStatistics.mRoute.EndPOIType = 0;
		CldNvStatistics.mRoute.EndSelType = CldNvStatistics.POISELTYPE_SEARCH;
	}
	
	/**
	 * 分享 
	 * @param poiInfo
	 */
	public static void sharePoiDetail(CldSearchSpec.CldPoiInfo poiInfo) {
		if(poiInfo == null) {
			return;
		}
		
		// The share source is set before the share is created so that the share is counted under
		// this value.
		CldStatisticUtils.setKUShareSource(4);
		CldSearchSpec.CldPoiInfo info = new CldSearchSpec.CldPoiInfo();
		String name = poiInfo.name;
		String address = poiInfo.address;
		int x = poiInfo.getX();
		int y = poiInfo.getY();
		info.name = name;
		info.location = new LatLng(y, x);
		// Only name, address and x/y are passed to the share; the local info object is not.
		CldShareUtil.createPoiShare(name, address, x, y);
	}

	/**
	 * 收藏	
	 * @param poiInfo
	 */
	public static void collectPoiDetail(CldSearchSpec.CldPoiInfo poiInfo, final HFImageListWidget imgCollection,
			final HFButtonWidget btnCollection) {
		if(poiInfo == null) {
			return;
		}
		String name = poiInfo.name;
		int x = poiInfo.getX();
		int y = poiInfo.getY();
		HPRoutePlanAPI.HPRPPosition rpposit = new HPRoutePlanAPI.HPRPPosition();
		rpposit.uiName = name;
		HPDefine.HPWPoint pt = new HPDefine.HPWPoint();
		pt.x = x;
		pt.y = y;
		rpposit.setPoint(pt);
		
		// Two drawables are prepared up front so the async callbacks can switch the icon between
		// saved and not-saved without building new ones.
		final HFDynamicDrawable favorite = new HFDynamicDrawable(imgCollection, 43070, false, null);
		final HFDynamicDrawable no_favorite = new HFDynamicDrawable(imgCollection, 43060, false, null);
		
		/** 搜索-收藏 */
		if (CldNvStatistics.mbSearch && "收藏".equals(btnCollection.getText())) {
			// The event is logged only when the search-statistics flag is on and the button still
			// reads "收藏", meaning this click adds a favorite rather than removing it.
			CldNvStatistics.onEvent("eSearchPOI_Event", "eSearchPOI_CollectionValue");
			CldNvStatistics.POISearch(poiInfo.uid, 17);
		}
		
		// changeFavoritePoint decides whether to add or remove. The callbacks below only mirror
		// the outcome in the icon, text colour and label.
		CldFavoritesUtil.changeFavoritePoint(pt, name, poiInfo.name, poiInfo.address, new CldFavoritesUtil.IPoiFavoriteListener() {

			@Override
			public void OnFavoriteSucess() {
				// After a successful save, the icon, colour and label all show the saved state.
				imgCollection.resetStateListDrawable(favorite, favorite, favorite, favorite);
				((Button) btnCollection.getObject()).setTextColor(
						HFModesManager.getContext().getResources().getColor(R.color.waiting_status_text_color));
				btnCollection.setText("已收藏");
			}

			@Override
			public void OnFavoriteFail() {
				// A failed save puts the button back to the not-saved look.
				imgCollection.resetStateListDrawable(no_favorite, no_favorite, no_favorite, no_favorite);
				((Button) btnCollection.getObject())
						.setTextColor(HFModesManager.getContext().getResources().getColor(R.color.black));
				btnCollection.setText("收藏");
			}

			@Override
			public void OnFavoriteRename(String newName) {
				imgCollection.resetStateListDrawable(favorite, favorite, favorite, favorite);
				((Button) btnCollection.getObject()).setTextColor(
						HFModesManager.getContext().getResources().getColor(R.color.waiting_status_text_color));
				btnCollection.setText("已收藏");
			}

			// The user cancelled, so the button keeps its current state.
			@Override
			public void OnCancel() {
			}

			@Override
			public void OnCancelFavoriteSucesss() {
				imgCollection.resetStateListDrawable(no_favorite, no_favorite, no_favorite, no_favorite);
				((Button) btnCollection.getObject())
						.setTextColor(HFModesManager.getContext().getResources().getColor(R.color.black));
				btnCollection.setText("收藏");
			}
		});
	}

	/**
	 * 跳转搜索结果页面	
	 * @param context
	 * @param keyWord
	 * @param details 
	 */
	public static void jumpToSearchResult(final Context context, String keyWord, final List<CldSearchSpec.CldPoiInfo> details) {
		// The keyword is added to search history before the checks, so it is recorded even when
		// nothing is opened.
		CldPoiSearchUtil.addSearchHistory(keyWord, null, "0", null, null, false);
		if(context == null|| details == null || details.isEmpty()) {
			return;
		}
		// The context must be an Activity for runOnUiThread. Any other context type fails at this
		// cast.
		Activity act = (Activity) context;
		act.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Intent intent = new Intent();
				intent.putExtra("searchType", 1);
				// One result opens the detail mode with that POI passed as a Parcelable. Two or
				// more open the result list. The empty case already returned above.
				if(details.size() == 1) {
					intent.setClass(context, CldModeP1.class);
					intent.putExtra("poiInfo", (Parcelable) details.get(0));
				} else if(details.size() > 1) {
					intent.setClass(context, CldModeB1.class);
				}
				
				// Both outcomes go through createMode with the same "B1" tag.
				HFModesManager.createMode(intent, 0, "B1");
			}
		});
	}
	
	/**
	 * 周边搜索	
	 * @param poiInfo 
	 */
	public static void jumpToPoiMore(CldSearchSpec.CldPoiInfo poiInfo) {
		if(poiInfo == null) {
			return;
		}
		// Only name and x/y are handed to the nearby-search screen.
		CldPoiSearchUtil.jumpNear(poiInfo.name, poiInfo.getX(), poiInfo.getY());
	}
	
	/**
	 * 调用标记地址周边查询	
	 * @param poiInfo
	 * @param keywords
	 * @param pageNo
	 */
	public static void searchPoiNear(CldSearchSpec.CldPoiInfo poiInfo, String keywords, int pageNo) {
		if(poiInfo == null) {
			return;
		}
		// The progress dialog is opened here but not closed; this method sets no result callback.
		CldProgress.showProgress("正在搜索");
		CldPoiNearSearchOption nearSearchOption = new CldPoiNearSearchOption();
			
		nearSearchOption.location.longitude = poiInfo.getX();
		nearSearchOption.location.latitude = poiInfo.getY();
		nearSearchOption.sortType = ProtCommon.SortType.SORT_BY_DEFAULT;
		nearSearchOption.radius = -1;
		nearSearchOption.pageNum = pageNo;
		nearSearchOption.pageCapacity = CldPoiSearchUtil.getPagecapacity();
		nearSearchOption.keyword = keywords;
		// Results go through the shared CldPoiNearSearch singleton, in pages sized like the other
		// POI searches.
		CldPoiNearSearch.getInstance().searchNearby(nearSearchOption);
	}

	/** 打开网页链接	*/
	public static void jumpToWebPage(Context context, String url) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// The page opens only if some activity can handle the VIEW intent. Otherwise nothing
		// happens and no message is shown.
		if (intent.resolveActivity(context.getPackageManager()) != null) {
			context.startActivity(intent);
		}
	}
	
	/**
	 * 拨打电话	
	 * @param mPhone
	 */
	public static void takeCallPhone(String mPhone) {
		// An empty number is replaced with the "暂无号码" text, so the else branch shows it as a toast
		// instead of dialling.
		if (TextUtils.isEmpty(mPhone)) {
			mPhone = "暂无号码";
		}
		if (!TextUtils.isEmpty(mPhone)&&!mPhone.equals("暂无号码")) {
			if (CldPhoneManager.isSimReady()) {
				CldPhoneUtil.makePhoneCalls(HFModesManager.getContext(), mPhone);
			}else{
				CldPhoneUtil.makePhoneCalls(HFModesManager.getContext(), mPhone);
			}
			
		} else {
			// The toast shows the placeholder text itself.
			CldHotelDetailUtil.showToast(mPhone);
		}
	}

	///////////////////////////////  商户认领 登陆账号提出提醒  /////////////////
	
	/** 显示 提示被剔除的重新登陆	*/
	public static void showBeReplacedPrompt() {
		// "重新登录" opens the login mode, and "返回主页" leaves the claim flow.
		CldPromptDialog.createPromptDialog(HFModesManager.getContext(), "您的账号已在其他设备登录", "",
				"重新登录", "返回主页", new CldPromptDialog.PromptDialogListener() {

					@Override
					public void onSure() {
						// Whatever the login result, the login mode is popped. Nothing is reloaded
						// here.
						CldKAccountUtil.getInstance().turnLoginMode(new CldKAccountUtil.ICldLoginModeListener() {
							
							@Override
							public void onReturnResult() {
								HFModesManager.returnMode();
							}
							
							@Override
							public void onLoginResult(int errorcode) {
								HFModesManager.returnMode();
							}
						});
					}

					@Override
					public void onCancel() {
						// The flag is cleared before jumping to mode "A", so the more-page
						// fragment is not reopened there.
						CldMoreUtil.mIsShowMoreFragment = false;
						HFModesManager.returnToMode("A");
					}
				});
	}

}
