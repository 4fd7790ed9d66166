/*
 * Handles taps in a list of configured functions by parsing each item's id string into a number
 * and routing to a screen, a login step, a web page or a third-party warning dialog. The
 * constructor stores the list, context, entry type and handler, and all three methods read them.
 * Ids 7, 8, 13, 14, 19 and 21 first show a confirmation dialog, and its confirm callback then does
 * the real work for the same list position. Ids with no case of their own open the item's wapUrl
 * in the in-app browser. The entry type decides whether a trailing "see more" cell exists and
 * which return screen name ("M" or "M11") is passed on.
 */
package com.belbetra.cm.ui.more.mode;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.misc.wifisync.CldWifiSync;
import com.belbetra.cm.ui.bluetooth.mode.CldModeC6;
import com.belbetra.cm.ui.edog.util.CldEDogUtil;
import com.belbetra.cm.ui.favorites.mode.CldModeM4;
import com.belbetra.cm.ui.favorites.mode.CldModeM46;
import com.belbetra.cm.ui.mapmgr.util.CldMapmgrUtil;
import com.belbetra.cm.ui.navi.util.CldRedApi;
import com.belbetra.cm.ui.sharemap.mode.CldModeK1;
import com.belbetra.cm.ui.sharemap.util.CldShareMapUtil;
import com.belbetra.cm.ui.sub.CldModeT5;
import com.belbetra.cm.ui.sub.util.CldDiagramCityApi;
import com.belbetra.cm.ui.sub.util.CldTmcSubUtil;
import com.belbetra.cm.ui.travel.util.CldUiTravel;
import com.belbetra.cm.ui.upgrade.mode.CldModeI3;
import com.belbetra.cm.ui.upgrade.mode.CldModeI5;
import com.belbetra.cm.ui.upgrade.mode.CldModeI8;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.more.CldMoreServiceMgr;
import com.belbetra.cm.util.more.CldMoreUtil;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.hy.ui.accredit.mode.CldAccreditQueryCarUtil;
import com.belbetra.hy.ui.truck.mode.CldModeY1_M;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.favorites.FavoriteManager;
import com.belbetra.mapmgr.CnvMapMgr;
import com.belbetra.ols.env.config.parse.ProtGetConfig;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.pub.CldKCommonAPI;
import com.belbetra.ols.module.sharemap.CldKShareMapAPI;
import com.belbetra.ols.module.sharemap.bean.CldSMapDistrictInfo;
import com.belbetra.ols.tools.model.CldErrCode;
import com.belbetra.setting.CldSetting;
import com.belbetra.utils.CldNumber;

import hmi.packages.HPRoutePlanAPI;

import java.util.List;

/**
 * 常用功能和更多 条目点击事件
 */
public class CommonFunItemListener implements AdapterView.OnItemClickListener {
	/** 常用功能列表 */
	List<ProtGetConfig.ProtConfigItem.ProtItem.CldFunctionsItem> mList;
	/**
	 * Used to build intents and to show toasts; only the query-car branch in the dialog checks it
	 * for null.
	 */
	Context context;
	/**
	 * Value 1 turns on the extra cell at position mList.size() and selects "M" as the return
	 * screen name; any other value selects "M11".
	 */
	int enterType;
	Handler handler;

	// 上下文、数据源、进入类型（1：通过查看更多进入）、消息处理
	public CommonFunItemListener(Context context, List<ProtGetConfig.ProtConfigItem.ProtItem.CldFunctionsItem> mList, int enterType, Handler handler) {
		this.mList = mList;
		this.context = context;
		this.enterType = enterType;
		this.handler = handler;
	}

	/**
	 * 访问第三方服务页面时，弹框提示
	 *
	 * @param type     功能编号
	 * @param id       功能id
	 * @param dataPosition 功能列表中的顺序位置
	 */
	private void showPromtDialog(final int type, final String id, final int dataPosition) {
		// The dialog has an empty title and a no-op onCancel, so backing out does nothing. The
		// type passed in is the id parsed in onItemClick, and mList is read again only when the
		// user confirms, not when the dialog opens.
		CldPromptDialog.createPromptDialog(context, "", "您访问的页面将跳转到第三方服务，可能有安全风险，确定要继续吗？", "继续访问", "返回上一步",
				new CldPromptDialog.PromptDialogListener() {
					@Override
					public void onSure() {
						switch (type) {
						case 7:
							String wapUrl = mList.get(dataPosition).wapUrl;
							if (!TextUtils.isEmpty(wapUrl)) {
								// A wapUrl that contains "http" or "www" is opened as it is; any
								// other non-empty value is treated as a toolbox path and resolved
								// through getToolBoxURL first.
								if (wapUrl.contains("http") || wapUrl.contains("www")) {
									CldModeUtils.enterCldModeWebBrowse(HFModesManager.getCurrentContext(), mList.get(dataPosition).wapUrl, mList.get(dataPosition).name);
								} else {
									CldModeUtils.enterCldModeWebBrowse(HFModesManager.getCurrentContext(), CldKCommonAPI.getInstance().getToolBoxURL(mList.get(dataPosition).wapUrl), mList.get(dataPosition).name);
								}
							}
							break;
						case 8:
							gotoThirdWebRequest(dataPosition);
							break;
						case 13:
							CldMoreUtil.clickIRun();
							break;
						case 14:// 滴滴打车
							// The red guide flag is set only when the network is up, but the page
							// is opened either way.
							if (CldPhoneNet.isNetConnected()) {
								CldMoreUtil.setFunctionRedGuide(true, id);
							}
							HPRoutePlanAPI.HPRPPosition carPosition = CldModeUtils.getCarPosition();
							// The car position's coordinates are cast to int, which drops any
							// fractional part, before the URL is built.
							String url = CldKCommonAPI.getInstance().getDidiToolBoxURL((int) carPosition.getPoint().x, (int) carPosition.getPoint().y, "");
							CldModeUtils.enterCldModeWebBrowse(HFModesManager.getCurrentContext(), url, mList.get(dataPosition).name);
							break;
						case 19:
							CldMoreServiceMgr.clickCZB();
							break;
						case 21:// 查车
							// The null check guards only the query-car call; the statistics event
							// is recorded even when context is null.
							if (context != null) {
								CldAccreditQueryCarUtil.accreditQueryCar(context);
							}
							CldNvStatistics.onEvent("eMore_ToolBox", "eToolBox_Checkcar");
							break;
						default:
							break;
						}
					}

					@Override
					public void onCancel() {
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CldLog.i("更多", "--onItemClick");
		// This check must run before mList.get(position), because the extra cell sits one index
		// past the last data item. For example, with 5 items, position 5 is that cell and opens
		// M11.
		if (position == mList.size() && enterType == 1) {
			HFModesManager.createMode(CldModeM11.class);
			// 跳转到【查看更多】的打点
			CldNvStatistics.onEvent("eMy_Info", "eFunction_SeeAll");
			return;
		}
		Intent intent;
		String moreID = mList.get(position).id;
		// The switch uses the id carried by the item, not its position, so reordering the list
		// does not change what a tap does.
		int index = CldNumber.parseInt(moreID);
		// The statistics event is sent for every data item, using the raw id string, before any
		// branch runs.
		CldNvStatistics.onEventFunctions(mList.get(position).id);
		switch (index) {
			// An item with id -1000 opens the same screen and records the same event as the
			// trailing cell.
			case -1000://末位按钮 - 常用功能更多入口
				HFModesManager.createMode(CldModeM11.class);
				CldNvStatistics.onEvent("eMy_Info", "eFunction_SeeAll");
				break;
			case 2:// 地图下载
				//更改更新提示的地图mapversion值
				String mapListVer = CnvMapMgr.getInstance().getMapListVer();
				if (!TextUtils.isEmpty(mapListVer)) {
					// The version string itself is the setting key. It is skipped when empty, so
					// no setting is written under an empty key.
					CldSetting.put(mapListVer, true);
				}

				if (enterType == 1) {
					CldMapmgrUtil.enterDownMap(2, "M");
				} else {
					CldMapmgrUtil.enterDownMap(2, "M11");
				}
				break;
			case 3:// 我的地址
				// If at least one favourite exists, M4 opens through createMode(intent). If none
				// exists, M46 opens with isAdress set, through createMode(intent, 0).
				if (FavoriteManager.getInstance().getAllFavPoisCount() > 0) {
					intent = new Intent();
					intent.setClass(context, CldModeM4.class);
					String returnModeName = "M";
					if (enterType != 1) {
						returnModeName = "M11";
					}
					intent.putExtra("return_mode_name", returnModeName);
					HFModesManager.createMode(intent);
				} else {
					intent = new Intent();
					intent.putExtra("isAdress", true);
					intent.setClass(context, CldModeM46.class);
					String returnModeName = "M";
					if (enterType != 1) {
						returnModeName = "M11";
					}
					intent.putExtra("return_mode_name", returnModeName);
					HFModesManager.createMode(intent, 0);
				}
				break;
			case 17:
				HFModesManager.createMode(CldModeC5.class);
				break;
			case 9:// 电子狗
				CldEDogUtil.enterToEDog(2);
				break;
			case 11:
				// Without a network this shows a toast and returns at once, so T5 is never opened
				// offline.
				if (!CldPhoneNet.isNetConnected()) {
					ToastDialog.showToast(context, context.getResources().getString(R.string.common_network_abnormal));
					return;
				}
				HFModesManager.createMode(CldModeT5.class);
				break;
			case 18:// 共享地图
				if (CldPhoneNet.isNetConnected()) {
					boolean isEqual = false;
					// Cached path: the loop looks for the district that matches
					// getRequestCityId(0) and copies its id and name into the shared
					// mShareMapCity. An empty region_name falls back to a name lookup by id.
					if (CldShareMapUtil.mCityList != null && CldShareMapUtil.mCityList.size() > 0) {
						for (int i = 0; i < CldShareMapUtil.mCityList.size(); i++) {
							if (CldShareMapUtil.mCityList.get(i).district == CldDiagramCityApi.getInstance().getRequestCityId(0)) {
								CldShareMapUtil.mShareMapCity.district = CldShareMapUtil.mCityList.get(i).district;
								String cityName = CldShareMapUtil.mCityList.get(i).region_name;
								if (TextUtils.isEmpty(CldShareMapUtil.mCityList.get(i).region_name)) {
									cityName = CldModeUtils.getCityNameById(CldShareMapUtil.mCityList.get(i).district);
								}
								CldShareMapUtil.mShareMapCity.region_name = cityName;
								isEqual = true;
								break;
							}
						}
						if (!isEqual) {
							// When no cached district matches, district 0 with the nationwide
							// label is used, so K1 always gets a city.
							CldShareMapUtil.mShareMapCity.district = 0;
							CldShareMapUtil.mShareMapCity.region_name = "全国";
						}
						HFModesManager.createMode(CldModeK1.class);
					} else {
						// Fetch path: the progress indicator stays up until the asynchronous
						// callback runs, and K1 opens only from inside that callback.
						CldProgress.showProgress();
						CldKShareMapAPI.getInstance().getDistricts(new CldKShareMapAPI.ICldSMapGetDistrictsListener() {
							@Override
							public void onGetDistricts(CldErrCode errInfo, List<CldSMapDistrictInfo> cityList) {
								CldProgress.cancelProgress();
								if (cityList == null) {
									CldShareMapUtil.trace("地图城市列表为空");
								}
								// A screen opens only when errCode is 0 and the list is non-null;
								// otherwise the error is traced and passed to dealErrorMsg.
								if (errInfo.errCode == 0 && cityList != null) {
									boolean isEqual = false;
									// Unlike the cached path, this loop has no break. The list is
									// cached into mCityList inside the loop, so an empty result
									// leaves the cache as it was, and the next tap fetches again.
									for (int i = 0; i < cityList.size(); i++) {
										if (cityList.get(i).district == CldDiagramCityApi.getInstance().getRequestCityId(0)) {
											CldShareMapUtil.mShareMapCity.district = cityList.get(i).district;
											String cityName = cityList.get(i).region_name;
											if (TextUtils.isEmpty(cityList.get(i).region_name)) {
												cityName = CldModeUtils.getCityNameById(cityList.get(i).district);
											}
											CldShareMapUtil.mShareMapCity.region_name = cityName;
											isEqual = true;
										}
										CldShareMapUtil.mCityList = cityList;
									}
									if (!isEqual) {
										CldShareMapUtil.mShareMapCity.district = 0;
										CldShareMapUtil.mShareMapCity.region_name = "全国";
									}
									HFModesManager.createMode(CldModeK1.class);
								} else {
									CldShareMapUtil.trace("地图城市列表错误码：" + errInfo.errCode + "," + errInfo.errMsg);
									CldTmcSubUtil.dealErrorMsg(errInfo);
								}
							}
						});
					}

				} else {
					ToastDialog.showToast(R.string.common_network_abnormal);
				}

				break;
			case 6:// 数据同步
				boolean conStatus = CldWifiSync.getContentStatus();
				boolean isSupPart = CldWifiSync.getIsSupPart();
				boolean isNeedRed = CldWifiSync.getIsNeedMask();
				// setShowCar(true) runs before the branch, whichever sync screen opens.
				CldRedApi.getInstance().setShowCar(true);
				// When connected, or when the mask is needed, I8 opens if partial support is
				// reported and I3 opens otherwise. In all other cases I5 opens with from=2.
				if (conStatus || isNeedRed) {
					if (isSupPart) {
						intent = new Intent(context, CldModeI8.class);
						HFModesManager.createMode(intent);
					} else {
						intent = new Intent(context, CldModeI3.class);
						HFModesManager.createMode(intent);
					}
				} else {
					intent = new Intent(context, CldModeI5.class);
					intent.putExtra("from", 2);
					HFModesManager.createMode(intent);
				}
				break;
			case 12:
				CldSetting.put("initViewPage", true);
				HFModesManager.createMode(CldModeC6.class);
				break;
			case 1:// 一键通话
				// Both login callbacks return from the login screen first. The call action runs
				// only when the login result is 0.
				if (!CldKAccountAPI.getInstance().isLogined()) {
					CldKAccountUtil.getInstance().turnLoginMode(new CldKAccountUtil.ICldLoginModeListener() {
						@Override
						public void onReturnResult() {
							HFModesManager.returnMode();
						}

						@Override
						public void onLoginResult(int result) {
							HFModesManager.returnMode();
							if (result == 0) {
								CldMoreUtil.clickAkeyCall();
							}
						}
					});
				} else {
					CldMoreUtil.clickAkeyCall();
				}
				break;
			case 5:// 旅游
				if (enterType == 1) {
					// The shared flag is set only for entry type 1, before the travel button
					// action reads the state.
					CldMoreUtil.mIsEnterG1FromM = true;
				}
				CldUiTravel.getInstance().clickTravelBtn();
				break;
			// Each id that goes to a third party passes the parsed id, the raw id and the list
			// position to the dialog.
			case 13:
				showPromtDialog(index, moreID, position);
				break;
			case 14:// 滴滴打车
				showPromtDialog(index, moreID, position);
				break;
			case 7:
				showPromtDialog(index, moreID, position);
				break;
			case 8:
				showPromtDialog(index, moreID, position);
				break;
			case 19:
				showPromtDialog(index, moreID, position);
				break;
			case 20:// 带参数进Y1车辆设置
				intent = new Intent(context, CldModeY1_M.class);
				intent.putExtra("KEY_Y1_TRUCKPARAM_HASSET", true);
				HFModesManager.createMode(intent);
				CldNvStatistics.onEvent("eMore_ToolBox", "eToolBox_Carparam");
				break;
			case 21: // 查车
				showPromtDialog(index, moreID, position);
				break;
			// Id 22 has its own empty case, so it does nothing and never reaches the wapUrl
			// fallback below.
			case 22:
				break;
			default://跳转到相应地址
				// An item with an empty wapUrl returns without doing anything; otherwise the same
				// http/www rule as the dialog's case 7 applies.
				String wapUrl = mList.get(position).wapUrl;
				if (TextUtils.isEmpty(wapUrl)) {
					return;
				}
				if (wapUrl.contains("http") || wapUrl.contains("www")) {
					CldModeUtils.enterCldModeWebBrowse(HFModesManager.getCurrentContext(), mList.get(position).wapUrl, mList.get(position).name);
				} else {
					CldModeUtils.enterCldModeWebBrowse(HFModesManager.getCurrentContext(), CldKCommonAPI.getInstance().getToolBoxURL(mList.get(position).wapUrl), mList.get(position).name);
				}
				break;
		}
	}

	/**
	 * 跳转到相应地址
	 *
	 * @param dataPosition 功能列表中的顺序位置
	 */
	void gotoThirdWebRequest(int dataPosition) {
		// Called from the dialog's confirm callback for id 8. It uses the same empty check and
		// http/www rule as the default branch, with the position that was saved when the dialog
		// opened.
		String wapUrl = mList.get(dataPosition).wapUrl;
		if (TextUtils.isEmpty(wapUrl)) {
			return;
		}
		if (wapUrl.contains("http") || wapUrl.contains("www")) {
			CldModeUtils.enterCldModeWebBrowse(HFModesManager.getCurrentContext(),mList.get(dataPosition).wapUrl, mList.get(dataPosition).name);
		} else {
			CldModeUtils.enterCldModeWebBrowse(HFModesManager.getCurrentContext(), CldKCommonAPI.getInstance().getToolBoxURL(mList.get(dataPosition).wapUrl), mList.get(dataPosition).name);
		}
	}
}
