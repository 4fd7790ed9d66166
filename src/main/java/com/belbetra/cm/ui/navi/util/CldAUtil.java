/*
 * Static helpers for a map home screen. They plan a route to a chosen place, show and hide a top
 * tip bar with fade animations, fill the two halves of a place card, toggle a favourite for the
 * current location, react to taps and closes on guide tips, and decide whether map data may be
 * updated automatically. Most methods come in pairs, one for the HF widget toolkit and one for
 * plain Android views, and both versions take the same steps. Guide-tip handlers read the current
 * message id from CldGuideMessageManager for the given mode name and mark it finished once
 * handled. The update check reads task lists on a background thread, sizes them with
 * checkUpdateList, getOldNeedSize and getNeedSize, then starts downloads on the main thread; one
 * pending mode message can be parked in static fields by saveSendMessage and sent later by
 * checkSendMessage.
 */
package com.belbetra.cm.ui.navi.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.misc.statistics.CldStatisticUtils;
import com.belbetra.cm.ui.mapmgr.mode.CldDownLoadUtil;
import com.belbetra.cm.ui.mapmgr.util.CldMapDownLoadService;
import com.belbetra.cm.ui.mapmgr.util.CldMapmgrUtil;
import com.belbetra.cm.ui.popularize.util.CldActivityApi;
import com.belbetra.cm.ui.popularize.util.CldPopularizeTipsUtil;
import com.belbetra.cm.ui.popularize.util.CldPopularizeUtil;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.search.util.CldPoiDetail;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.ui.view.CustomTextView;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.favorites.CldFavoritesUtil;
import com.belbetra.cm.util.guide.BubbleTipsUtils;
import com.belbetra.cm.util.guide.CldGuideMessageManager;
import com.belbetra.cm.util.guide.GuideSharePreUtils;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldRouteCacheUtil;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.device.CldPhoneStorage;
import com.belbetra.file.CldFile;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.mapmgr.CnvMapDLTaskInfo;
import com.belbetra.mapmgr.CnvMapInfo;
import com.belbetra.mapmgr.CnvMapListInfo;
import com.belbetra.mapmgr.CnvMapMgr;
import com.belbetra.mapmgr.JIntObject;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.mapmgr.CldMapMgrUtil;
import com.belbetra.nv.route.CldBusLine;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.module.logo.CldBllKLogo;
import com.belbetra.ols.module.logo.CldKLogoAPI;
import com.belbetra.ols.module.search.parse.ProtSpec;
import com.belbetra.setting.CldSetting;
import com.belbetra.utils.CldNumber;

import hmi.packages.HPDefine;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPRoutePlanAPI;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Every member is static, so the pending message held in the fields below is shared by all
 * callers.
 */
public class CldAUtil {
    /**
     * A msgId of 0 means no message is pending; the other three fields matter only while msgId is
     * non-zero.
     */
    public static int msgId = 0;
    public static Object in_Handle = null, params1 = null, params2 = null;
    
    /**
     * Keeps exactly one deferred message: a second call before checkSendMessage replaces the first
     * rather than queueing it, and storing msgId 0 is the same as storing nothing.
     */
    public static void saveSendMessage(Object in_Handle, int msgId, Object params1, Object params2) {
        CldAUtil.msgId =  msgId;
        CldAUtil.in_Handle = in_Handle;
        CldAUtil.params1 = params1;
        CldAUtil.params2 = params2;
    }

    /**
     * Sends the parked message, if any, then resets all four fields so the same message is never
     * sent twice; with nothing stored it does nothing.
     */
    public static void checkSendMessage() {
        if (msgId != 0) {
            HFModesManager.sendMessage(in_Handle, msgId, params1, params2);
            msgId = 0;
            in_Handle = null;
            params1 = null;
            params2 = null;
        }
    }

    /**
     * 终点规划
     * 
     * @param action
     *            0:不触发计算,1:触发主页算路,2:直接算路
     */
    public static void poiRoutePlan(CldSearchSpec.CldPoiInfo info, int action) {
        // Nothing is planned, flagged or counted when there is no place or location cannot be
        // used.
        if (info == null || !CldLocationUtil.checkCanUseLoc()) {
            return;
        }
        HPRoutePlanAPI.HPRPPosition hpPos = new HPRoutePlanAPI.HPRPPosition();
        HPDefine.HPWPoint hpPoint = new HPDefine.HPWPoint();
        LatLng pt = CldModeUtils.getNaviLocation(info);
        // The long casts drop any fractional part of the navigation coordinates before they reach
        // the route planner.
        hpPoint.x = (long) pt.longitude;
        hpPoint.y = (long) pt.latitude;
        hpPos.setPoint(hpPoint);

        // 若无地址名，直接显示位置
        if (!CldRouteUtil.isEmpty(info.address)) {
            String detailName = info.address;
            // An address of the form 在X附近 loses only its first character and the rest becomes the
            // label; any other non-empty address is replaced by the place name.
            if (detailName.startsWith("在") && detailName.endsWith("附近")) {
                detailName = detailName.substring(1, detailName.length());
            } else {
                detailName = info.name;
            }
            hpPos.uiName = detailName;
        } else {
            hpPos.uiName = CldNaviUtil.getString(R.string.mode_m1_label_lbl_onmap);
        }
        // 记录终点是否为停车场
        if (CldDriveRouteUtil.IsDesPoiPark(info.typeCode)) {
            CldRouteCacheUtil.setmIsDesPark(true);
        } else {
            CldRouteCacheUtil.setmIsDesPark(false);
        }
        
        // Action 0 matches neither branch: the position is prepared and statistics are recorded,
        // but no route is calculated and no page is opened.
        if (action == 2) {
            CldDriveRouteUtil.calRoute(hpPos);
        } else if (action == 1){
            CldUiRouteUtil.jumpHomePageToPlan(hpPos);
        }
        // These statistics are recorded for every action value that gets past the guard, including
        // 0.
        CldNvStatistics.onEvent("eGoHere_Event", "eGoHere_MapValue");
        CldNvStatistics.mRoute.EndPOIType = info.typeCode;
        CldNvStatistics.mRoute.EndSelType = CldNvStatistics.POISELTYPE_SEARCH;
    }
    
    /**
     * 显示提示框
     */
    public static void showTopTips(String text, final HFLayerWidget layer,
            HFLabelWidget labTips) {
        // The text is set before the fade starts, and the layer is switched visible only when the
        // fade-in ends.
        labTips.setText(text);
        Animation animIn = AnimationUtils.loadAnimation(
                HFModesManager.getContext(), android.R.anim.fade_in);
        animIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                layer.setVisible(true);
            }
        });
        layer.startAnimation(animIn);
    }
    
    /**
     * Unlike the widget version, the view is made visible at once and again when the animation
     * starts and ends, so it shows during the whole fade rather than only after it.
     */
    public static void showTopTips(String text, final View layer,
            TextView labTips) {
        labTips.setText(text);
        layer.setVisibility(View.VISIBLE);
        Animation animIn = AnimationUtils.loadAnimation(
                HFModesManager.getContext(), android.R.anim.fade_in);
        animIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                layer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                layer.setVisibility(View.VISIBLE);
            }
        });
        layer.startAnimation(animIn);
        // postInvalidate queues a redraw through the view's message loop and may be called from
        // any thread.
        layer.postInvalidate();
    }

    /**
     * 隐藏提示框
     * 
     * @param bAnim
     *            是否需要动画
     */
    public static void hideTopTips(boolean bAnim, final HFLayerWidget layer) {
        // Without animation the layer is hidden at once and no listener is attached.
        if (!bAnim) {
            layer.setVisible(false);
            return;
        }
        Animation animOut = AnimationUtils.loadAnimation(
                HFModesManager.getContext(), android.R.anim.fade_out);
        animOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding waits for the fade-out to end, so the layer stays visible while it fades.
                layer.setVisible(false);
            }
        });
        layer.startAnimation(animOut);
    }
    
    /**
     * Same steps as the widget version, but GONE is used so the hidden view also gives up its
     * layout space.
     */
    public static void hideTopTips(boolean bAnim, final View layer) {
        if (!bAnim) {
            layer.setVisibility(View.GONE);
            return;
        }
        Animation animOut = AnimationUtils.loadAnimation(
                HFModesManager.getContext(), android.R.anim.fade_out);
        animOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                layer.setVisibility(View.GONE);
            }
        });
        layer.startAnimation(animOut);
    }
    
    /**
     * Fits the map to the bounding box of the points, or only centres it on pCenter when the list
     * is null or empty. Example: points (10,20) and (30,5) give minX 10, maxX 30, minY 5 and maxY
     * 20.
     */
    public static void zoomToFitSize(List<HPDefine.HPWPoint> pPoints, HPDefine.HPWPoint pCenter, int iLevel) {
        if (pPoints != null && pPoints.size() > 0) {
            HPDefine.HPWPoint firstPoint = pPoints.get(0);
            long minX = firstPoint.x;
            long maxX = firstPoint.x;
            long minY = firstPoint.y;
            long maxY = firstPoint.y;
            // The loop starts at index 1 because the first point already seeded all four bounds.
            for (int i = 1; i < pPoints.size(); i++) {
                HPDefine.HPWPoint curPoint = pPoints.get(i);
                if (curPoint.x < minX)
                    minX = curPoint.x;
                if (curPoint.x > maxX)
                    maxX = curPoint.x;
                if (curPoint.y < minY)
                    minY = curPoint.y;
                if (curPoint.y > maxY)
                    maxY = curPoint.y;
            }
            // Level 1 zooms with the arguments false, 8 and 12 and then recentres on pCenter; any
            // other level passes true and 8 and does not recentre.
            if (iLevel == 1) {
                CldMapApi.zoomProperScal(minX, maxX, minY, maxY, HFModesManager.getScreenWidth(), HFModesManager.getScreenHeight(),
                        false, 8, 12);
                CldMapApi.setBMapCenter(pCenter);
            } else {
                CldMapApi.zoomProperScal(minX, maxX, minY, maxY, HFModesManager.getScreenWidth(), HFModesManager.getScreenHeight(),
                        true, 8);
            }
        } else {
            CldMapApi.setMapCenter(pCenter);
        }

    }
    
    /**
     * Returns the district's LevelFlag from the POI search engine. It returns -1 when the lookup
     * fails, and 2 for the six listed ids whatever the lookup gave.
     */
    public static int getAcodeIdLevel(int acodeId){
        int level = 0;
        HPPOISearchAPI searchAPI = CldNvBaseEnv.getHpSysEnv().getPOISearchAPI();
        HPPOISearchAPI.HPPSDistrictInfo districtInfo = new HPPOISearchAPI.HPPSDistrictInfo();
        
        // A return of 0 from getDistrictInfo is treated as success; any other value logs the id as
        // unknown.
        if (searchAPI.getDistrictInfo(acodeId, districtInfo, null) == 0) {
            level = districtInfo.LevelFlag;
        } else {
            CldLog.e("A", acodeId + "is unkonw cityid!");
            level = -1;
        }
        // This override runs last, so for these ids it replaces both a looked-up level and the -1
        // failure value.
        if (acodeId == 10000 || acodeId == 20000 || acodeId == 30000
                || acodeId == 40000 || acodeId == 853000 || acodeId == 852000) {
            level = 2;
        }
        return level;
    }
    
    /**
     * Builds a square icon from a bitmap in two passes. The first scales by the ratio of the
     * bitmap's pixel size to the drawable's intrinsic size. The second resizes to a square of 28
     * dp times the mode manager's minimum scale; for example, a minimum scale of 1.0 on a screen
     * with density 2.0 gives 56 by 56 pixels.
     */
    public static  BitmapDrawable zoomDrawable(Bitmap bitmap)
    {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        BitmapDrawable BMP = new BitmapDrawable(bitmap);
        int dw = BMP.getIntrinsicWidth();
        int dh = BMP.getIntrinsicHeight();
        Matrix matrix = new Matrix();
        float sca = (float)width/(float)dw;
        float scb = (float)height/(float)dh;
        matrix.postScale(sca, scb);   
        // createBitmap with a matrix returns a new bitmap whose size is the full width and height
        // transformed by the matrix.
        Bitmap dstbmp = Bitmap.createBitmap(bitmap,0,0,width,height,matrix,true);
        
        int weigth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,28 * HFModesManager.getMinScale(), HFModesManager.getContext()
                .getResources().getDisplayMetrics());
        // Width and height are both set to weigth, so the icon is always square whatever the
        // source aspect ratio.
        Bitmap tempBitmap = Bitmap.createScaledBitmap(dstbmp, weigth, weigth, true);
        return new BitmapDrawable(tempBitmap);
    }

	/**
	 * Does nothing when no activity is filtered for the more-page entry or when the bubble is
	 * already on screen.
	 */
	public static void checkAndShowBubble(final Activity activity,
			PopupWindow mNewFunctionBubble) {
		if (CldActivityApi.getInstance().hasFilterActivity(
				CldKLogoAPI.CldActivityPage.MAIN_TO_MORE)
				&& (mNewFunctionBubble == null || !mNewFunctionBubble
						.isShowing())) {
			List<CldBllKLogo.CldWebActivity> webActiveList= CldActivityApi.getInstance().getFilterActivity(CldKLogoAPI.CldActivityPage.MAIN_TO_MORE);
			// Only the first filtered activity supplies the icon URL; this relies on the list
			// being non-empty, which hasFilterActivity has just reported.
			String url = CldActivityApi.getInstance().getIconByPage(webActiveList.get(0), CldKLogoAPI.CldActivityPage.MAIN_TO_MORE);

			CldPopularizeTipsUtil.loadImage(
					url,
					activity,
					new CldPopularizeTipsUtil.ImageLoadListener() {

						@Override
						public void onLoadDrawable(Bitmap bitmap) {
							// A failed load gives a null bitmap and is ignored; otherwise the
							// scaled icon is sent as message 2264 with a null target after a
							// one-second delay.
							if (bitmap != null) {
								HFModesManager.sendMessageDelayed(null, 2264,
										zoomDrawable(bitmap),null, 1000L);
							}
						}
					});
		}
	}
	/**
	 * Opens search mode S1 with the current map centre as the search position.
	 */
	public static void clickSearch() {
		HFModeWidget cm = null;
		// Returns before reading the current mode when there is no context yet.
		if (HFModesManager.getContext() == null)
		    return;
		cm = HFModesManager.getCurrentMode();
		Intent intent = new Intent(cm.getContext(), CldNaviCtx.getClass("S1"));
		// The centre point goes into int extras, so its long coordinates are narrowed.
		HPDefine.HPWPoint pt = CldModeUtils.getCenter(2);
		intent.putExtra("searchType", 0);
		intent.putExtra("poiX", (int)pt.x);
		intent.putExtra("poiY", (int)pt.y);
		HFModesManager.createMode(intent, 0, "S1");
		// Three separate statistics events are logged for the same tap.
		CldNvStatistics.onEvent("eVertical_Event", "eA1Search_Value");
		CldNvStatistics.onEvent("eVerticalSearch_RouteNaviEvent", "eVerticalSearch_SearchValue");
		CldNvStatistics.onEvent("eSearch_Enter_Event", "eSearchEnter_HomePage");
	}

    /**
     * 点击去这里
     */
    public static void clickNavi() {
        // Project type 1 clears cached route, bus line and route data, then picks the planning
        // mode from the lalcaltype setting, which defaults to 0. Values 0 and 2 open R1, 1 opens
        // R2, and any other value opens nothing.
        if (CldNvBaseEnv.getProjectType() == 1) {
            CldRouteCacheUtil.clearData();
            CldBusLine.getInstance().clearRoute();
            CldRoute.clearRoute();
            int calType = CldSetting.getInt("lalcaltype",0);
            if(calType == 0){
                HFModesManager.createMode(CldNaviCtx.getClass("R1"));
            }else if(calType == 1){
                HFModesManager.createMode(CldNaviCtx.getClass("R2"));
            }else if(calType == 2){
                HFModesManager.createMode(CldNaviCtx.getClass("R1"));
            }
        } else {
            // Other project types clear the cache and the stored call, then always open R1.
            CldRouteCacheUtil.clearData();
            CldNaviCtx.setmStdCall(null);
            HFModesManager.createMode(CldNaviCtx.getClass("R1"));
        }
        // These events are logged whichever branch ran, even when no mode was opened.
        CldNvStatistics.onEvent("eVertical_Event", "eA1Go_Value");
        CldNvStatistics.onEvent("eGoRoute_Event", "eGoRoute_GoValue");
    }
    
    /**
     * Toggles the current location as a favourite through CldFavoritesUtil and refreshes the
     * shared favourite view from every callback except OnCancel.
     */
    public static void clickLocCol(final CldSearchSpec.CldPoiInfo mMyLocPoi,HFButtonWidget btnLocCol) {

        // 点击“收藏”按钮，关闭报点功能
        CldStatisticUtils.setShouldRecordMyLoc(false);

        // Recording was switched off before this check, so it stays off even when the place is
        // null and the method returns.
        if (mMyLocPoi != null) {
            // The collection statistic is logged only when the button text equals the label 收藏.
            if ("收藏".equals(btnLocCol.getText())) {
                CldNvStatistics.onEvent("eA1Loaction_Event", "eA1Loaction_CollectionValue");
            }
        } else {
            return;
        }
        final String poiName = mMyLocPoi.name;
        int x = mMyLocPoi.getX();
        int y = mMyLocPoi.getY();
        HPRoutePlanAPI.HPRPPosition pos = new HPRoutePlanAPI.HPRPPosition();
        pos.uiName = poiName;
        HPDefine.HPWPoint pt = new HPDefine.HPWPoint();
        pt.x = x;
        pt.y = y;
        pos.setPoint(pt);
        // 处理收藏和取消收藏操作
        CldFavoritesUtil.changeFavoritePoint(pt, poiName, mMyLocPoi.name,
                mMyLocPoi.address,
                new CldFavoritesUtil.IPoiFavoriteListener() {
                    @Override
                    public void OnFavoriteSucess() {
                        CldFavoritesUtil.refreshFavoritePointView(poiName,
                                mMyLocPoi.name,
                                mMyLocPoi.getX(), mMyLocPoi.getY());
                    }

                    @Override
                    public void OnFavoriteRename(String favoriteName) {
                        CldFavoritesUtil.refreshFavoritePointView(
                                favoriteName, mMyLocPoi.name,
                                mMyLocPoi.getX(), mMyLocPoi.getY());
                    }

                    @Override
                    public void OnFavoriteFail() {
                        CldFavoritesUtil.refreshFavoritePointView(poiName,
                                mMyLocPoi.name,
                                mMyLocPoi.getX(), mMyLocPoi.getY());
                    }

                    @Override
                    public void OnCancelFavoriteSucesss() {
                        CldFavoritesUtil.refreshFavoritePointView(poiName,
                                mMyLocPoi.name,
                                mMyLocPoi.getX(), mMyLocPoi.getY());
                    }

                    @Override
                    public void OnCancel() {

                    }
                });
    }
    
    /**
     * Layout variant: on add success and on cancel success it sets the label text, colour and icon
     * of the given layout directly instead of calling the shared refresh helper.
     */
    public static void clickLocCol(final CldSearchSpec.CldPoiInfo mMyLocPoi,LinearLayout layout) {

        // 点击“收藏”按钮，关闭报点功能
        CldStatisticUtils.setShouldRecordMyLoc(false);
        // Both child views are looked up before the null check and captured by the callbacks, so
        // the layout must contain tv_collection and img_collction.
        final TextView tv_collection = (TextView)layout.findViewById(R.id.tv_collection);
        final ImageView img_collction = (ImageView)layout.findViewById(R.id.img_collction);
        if (mMyLocPoi != null) {
            if ("收藏".equals(tv_collection.getText())) {
                CldNvStatistics.onEvent("eA1Loaction_Event", "eA1Loaction_CollectionValue");
            }
        } else {
            return;
        }
        final String poiName = mMyLocPoi.name;
        int x = mMyLocPoi.getX();
        int y = mMyLocPoi.getY();
        HPRoutePlanAPI.HPRPPosition pos = new HPRoutePlanAPI.HPRPPosition();
        pos.uiName = poiName;
        HPDefine.HPWPoint pt = new HPDefine.HPWPoint();
        pt.x = x;
        pt.y = y;
        pos.setPoint(pt);
        // 处理收藏和取消收藏操作
        CldFavoritesUtil.changeFavoritePoint(pt, poiName, mMyLocPoi.name,
                mMyLocPoi.address,
                new CldFavoritesUtil.IPoiFavoriteListener() {
                    @Override
                    public void OnFavoriteSucess() {
                        // After adding, the label reads 已收藏 in orange with the filled icon; after
                        // removal, OnCancelFavoriteSucesss restores 收藏 in dark grey with the plain
                        // icon.
                        tv_collection.setText("已收藏");
                        tv_collection.setTextColor(Color.parseColor("#FF9100"));
                        img_collction.setBackgroundResource(R.drawable.homecollectionde_icon);
                    }

                    @Override
                    public void OnFavoriteRename(String favoriteName) {
                        // Rename and failure still go through the shared refresh helper rather
                        // than updating this layout.
                        CldFavoritesUtil.refreshFavoritePointView(
                                favoriteName, mMyLocPoi.name,
                                mMyLocPoi.getX(), mMyLocPoi.getY());
                    }

                    @Override
                    public void OnFavoriteFail() {
                        CldFavoritesUtil.refreshFavoritePointView(poiName,
                                mMyLocPoi.name,
                                mMyLocPoi.getX(), mMyLocPoi.getY());
                    }

                    @Override
                    public void OnCancelFavoriteSucesss() {
                    	tv_collection.setText("收藏");
                        tv_collection.setTextColor(Color.parseColor("#212121"));
                        img_collction.setBackgroundResource(R.drawable.homecollection_icon);
                    }

                    @Override
                    public void OnCancel() {

                    }
                });
    }
    
    /**
     * Fills the left item view with the name and icons and the right item view with details for
     * one place, then puts each view into its emptied container; it returns true on every path.
     */
    public static boolean addPoiLayer(int pointType,CldSearchSpec.CldPoiInfo mSelPoi,
    		HFLayerWidget left_layout,HFLayerWidget right_layout,View itemViewl,View itemViewr){

		CustomTextView tvName = (CustomTextView) itemViewl.findViewById(R.id.poi_name);
		LinearLayout lLayout = (LinearLayout) itemViewl
				.findViewById(R.id.list_item_icon_lay);
		CustomTextView tvDetail = (CustomTextView) itemViewr.findViewById(
				R.id.poi_adress_detail);

		CustomTextView tvGroupShopAddressDetail = (CustomTextView) itemViewr
				.findViewById(R.id.poi_grogshop_adress_detail);
		LinearLayout wayLayout = (LinearLayout) itemViewr
				.findViewById(R.id.poi_layout_charge);
		// The charge row is hidden at the start of each call and is shown again only for a
		// charging place with tag or idle data.
		wayLayout.setVisibility(View.GONE);

		// Both containers are emptied here so that the item views, added back at the end, are
		// their only children.
		if (left_layout.getChildCount() > 0) {
			left_layout.removeAllViews();
		}
		if (right_layout.getChildCount() > 0) {
			right_layout.removeAllViews();
		}

		// Point type 4, or a missing place, gets only a name, falling back to 地图上的点, and every
		// detail row is hidden; the icon and width steps further down are skipped.
		if (pointType == 4 || mSelPoi == null) {
			if (mSelPoi != null && !CldRouteUtil.isEmpty(mSelPoi.name)) {
				tvName.setText(mSelPoi.name);
			} else {
				tvName.setText("地图上的点");
			}
			tvDetail.setText("");
			itemViewr.findViewById(R.id.poi_adress_detail).setVisibility(View.GONE);
			itemViewr.findViewById(R.id.poi_layout_detail).setVisibility(View.GONE);
			itemViewr.findViewById(R.id.poi_park_num).setVisibility(View.GONE);
		} else {
			ProtSpec.DeepInfo deepinfo = mSelPoi.deepInfo;
			
            // dis is the distance text for the place; later branches show it as the detail line or
            // as the distance label.
            String dis = CldModeUtils.drawingIsCarLogo(mSelPoi.getX(), mSelPoi.getY(), false);
            boolean showBook = false;
            boolean hasGroupBy = false;
			// Type 2 places that are not paid show the rich detail row: category, price and rating
			// stars, with booking and group-buy icons decided at the end of this branch.
			if (CldPoiSearchUtil.getPoiType(mSelPoi.typeCode) == 2
					&& !mSelPoi.isPayPoi) {
			    float rating = deepinfo.rating;
				// 隐藏普通导航信息
				itemViewr.findViewById(R.id.poi_adress_detail).setVisibility(
						View.GONE);
				itemViewr.findViewById(R.id.poi_park_num).setVisibility(
						View.GONE);
				// 显示详情
				itemViewr.findViewById(R.id.poi_layout_detail).setVisibility(
						View.VISIBLE);
				LinearLayout assessLiner = (LinearLayout) itemViewr
						.findViewById(R.id.assess_liner);
				CustomTextView poi_type = (CustomTextView) itemViewr
						.findViewById(R.id.poi_type);
				CustomTextView tv_price = (CustomTextView) itemViewr
						.findViewById(R.id.poi_price);

				CustomTextView tv_Dis = (CustomTextView) itemViewr
						.findViewById(R.id.tv_mDistance);
				// Newlines are stripped and a trailing space is added; the same string is measured
				// when the name width is capped at the end.
				tvName.setText(mSelPoi.name.replace("\n", "") + " ");
				if (!TextUtils.isEmpty(dis)) {
					tv_Dis.setText(dis);
				}

				if (!TextUtils.isEmpty(mSelPoi.typeName)) {
				    String delStr = HFModesManager.getContext().getResources().getString(R.string.navi_setpoint_else);
                    String infoStr = HFModesManager.getContext().getResources().getString(R.string.navi_setpoint_leve);
					// When the type name contains infoStr but not delStr, its first three
					// characters become the category; otherwise the group-shop address line shows
					// the formatted address instead.
					if (!mSelPoi.typeName.contains(delStr)
							&& mSelPoi.typeName.contains(infoStr)) {
						poi_type.setText(mSelPoi.typeName.substring(0, 3));
					} else {
					    tvGroupShopAddressDetail.setVisibility(View.VISIBLE);
	                    poi_type.setVisibility(View.GONE);
						tvGroupShopAddressDetail
								.setText(CldModeUtils.formatDisAndAdress(
										"", mSelPoi.address));
						poi_type.setText("");
					}
					// This runs after either branch, so the category view is made visible whenever
					// typeName is non-empty.
					poi_type.setVisibility(View.VISIBLE);
				} else {
					poi_type.setVisibility(View.GONE);
				}

				if (!TextUtils.isEmpty(deepinfo.price)) {
				    tv_price.setVisibility(View.VISIBLE);
					tv_price.setText(CldModeUtils.formateName(
							HFModesManager.getContext(),deepinfo.price));
				} else {
				    tv_price.setVisibility(View.GONE);
				}

				// 评分大于0时显示5颗星级
				if (rating > 0) {
				    // A positive rating hides the group-shop address line, and the star row is
				    // rebuilt from scratch on each call.
				    tvGroupShopAddressDetail.setVisibility(View.GONE);
					assessLiner.removeAllViews();
					// Five stars are built: the first four get a right margin of 6 scaled units
					// and the last one 20.
					for (int i = 0; i < 5; i++) {
						ImageView view = new ImageView(HFModesManager.getContext());
						assessLiner.addView(view);
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view
								.getLayoutParams();
						if (i < 4) {
							params.rightMargin = CldModeUtils.getScaleX(6);
						} else {
							params.rightMargin = CldModeUtils.getScaleX(20);
						}
						params.width = CldModeUtils.getScaleX(24);
						params.height = CldModeUtils.getScaleY(24);
						params.gravity = Gravity.TOP;
						view.setLayoutParams(params);
						// Star i gets drawable 45070 when the rating lies strictly between i and
						// i+1, 45060 when the rating reaches i+1, and 45050 otherwise. Example:
						// rating 3.5 gives 45060 for stars 0 to 2, 45070 for star 3 and 45050 for
						// star 4; a whole rating such as 3.0 produces no 45070 star.
						if (i < rating && rating < i + 1) {
							HFModesManager.setDrawable(view, 45070);
						} else if (rating >= i + 1) {
							HFModesManager.setDrawable(view, 45060);
						} else {
							HFModesManager.setDrawable(view, 45050);
						}
					}
				}
				// The booking icon is requested only for hotels whose deep info enables the
				// booking button.
				showBook = (CldPoiSearchUtil.isHotel(mSelPoi.typeCode) && deepinfo.book_button);
				hasGroupBy = deepinfo.has_group_buy;
			}else {
				// For other places, a park place with a non-empty park number uses the park layout
				// below; everything else goes through the charge check.
				if (!CldPoiSearchUtil.isParkPoi(mSelPoi)
						|| TextUtils.isEmpty(CldPoiSearchUtil
								.getParkNum(mSelPoi, false))) {
					if (CldPoiSearchUtil.isChargePoi(mSelPoi)) {
						if (mSelPoi != null) {
							// Charging places with a tag or idle counts get the fast and slow
							// charger row; without either they fall back to the plain distance and
							// address line.
							if (!TextUtils.isEmpty(mSelPoi.deepInfo.tag)
									|| !TextUtils
											.isEmpty(mSelPoi.deepInfo.cdz_idle)) {
								itemViewr.findViewById(R.id.poi_adress_detail)
										.setVisibility(View.VISIBLE);
								itemViewr.findViewById(R.id.poi_layout_detail)
										.setVisibility(View.GONE);
								tvDetail.setText(dis);
								tvName.setText(mSelPoi.name.replace("\n", "")
										+ " ");
								wayLayout.setVisibility(View.VISIBLE);
								wayLayout.removeAllViews();
								CustomTextView tv_Fastwayf = new CustomTextView(
										HFModesManager.getContext());
								CustomTextView tv_Slowway = new CustomTextView(
										HFModesManager.getContext());
								// cdz_idle is read as 快充a/b个,慢充c/d个; a value without a comma
								// leaves both sides as 未知, and a part without its label leaves
								// that side as 未知.
								String cdz_idle = mSelPoi.deepInfo.cdz_idle;
								String tag = mSelPoi.deepInfo.tag;
								String Fast = "未知";// "16/16个";
								String Slow = "未知";// "4/4个";
								CldLog.i("CldAUtil","充电滑块--cdz_idle--"+ cdz_idle);
								if(!TextUtils.isEmpty(cdz_idle)){
									if(cdz_idle.contains(",")){
										String[] cdz_idles = cdz_idle.split(",");
										if (cdz_idles[0] != null
												&& cdz_idles[0].contains("快充")) {
											// Example: 快充3/10个 is stripped to 3/10 and split into
											// 3 and 10. The ratio 0.3 colours the 3 with the
											// waiting colour and the rest, /10个, grey; a ratio of
											// 0.4 or more colours it green and one below 0.2 red.
											Fast = cdz_idles[0].replace("快充","").replace("个", "");
											String[] fasts = Fast.split("/");
											if(fasts.length == 2){
												float fastIdle = CldNumber.parseFloat(fasts[0]);
												float fastCount = CldNumber.parseFloat(fasts[1]);
												// A total of 0 skips the ratio, which would divide
												// by zero, and the count is shown as 0个.
												if(fastCount == 0){
													Fast = "0个";
												}else{
													SpannableStringBuilder builder = new SpannableStringBuilder(fasts[0]+"/"+fasts[1]+"个");
													// The coloured span covers as many characters as the
													// idle count has after truncation to an int, for
													// example 3 characters for 120.
													int fastidlecount = (""+(int)fastIdle).length();
													double temp = fastIdle/fastCount;
													if (temp>= 0.4) {
														builder.setSpan(
																new ForegroundColorSpan(
																		0xff00ff00), 0,
																		fastidlecount,
																Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
													} else if (temp>= 0.2) {
														builder.setSpan(
																new ForegroundColorSpan(
																		HFModesManager
																		.getContext()
																				.getResources()
																				.getColor(
																						R.color.waiting_status_text_color)),
																0,fastidlecount,
																Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
													} else{
														builder.setSpan(
																new ForegroundColorSpan(
																		0xffff0000),
																		0,fastidlecount,
																Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
													} 
													builder.setSpan(
															new ForegroundColorSpan(HFModesManager
																	.getContext().getResources()
																			.getColor(R.color.six_757575)),
															fastidlecount,
																	builder.length(),
															Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
													tv_Fastwayf.setText(builder);
													// Clearing Fast stops the plain-text step further
													// down from replacing the coloured text; if the
													// split does not give two parts, Fast keeps the
													// stripped text and is shown plainly.
													Fast = "";
												}
											}
										}
										 // The slow side reads the second part and applies the
										 // same parsing and colour rules as the fast side.
										 if (cdz_idles[1] != null&& cdz_idles[1].contains("慢充")) { 
										        Slow = cdz_idles[1].replace("慢充", "").replace("个", ""); 
										        String[] els = Slow.split("/");
										        if(els.length == 2){
										        	float slowIdle = CldNumber.parseFloat(els[0]);
												float slowCount = CldNumber.parseFloat(els[1]);
												if(slowCount == 0){
													Slow = "0个";
												}else{
													SpannableStringBuilder builder = new SpannableStringBuilder(els[0]+"/"+els[1]+"个");
													int slowcount = (""+(int)slowIdle).length();
													double temp = slowIdle/slowCount;
													if (temp>= 0.4) {
														builder.setSpan(
																new ForegroundColorSpan(
																		0xff00ff00), 0,
																		slowcount,
																Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
													} else if (temp>= 0.2) {
														builder.setSpan(
																new ForegroundColorSpan(HFModesManager
																				.getContext()
																				.getResources()
																				.getColor(R.color.waiting_status_text_color)),
																0,
																slowcount,
																Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
													} else {
														builder.setSpan(
																new ForegroundColorSpan(
																		0xffff0000),
																		0,
																		slowcount,
																Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
													} 
													builder.setSpan(
															new ForegroundColorSpan(HFModesManager
																	.getContext().getResources()
																			.getColor(R.color.six_757575)),
															slowcount,
																	builder.length(),
															Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
													tv_Slowway.setText(builder);
													Slow = "";
												}
										        }
										    }else {  
										        Slow = "未知";
										    } 
									}else{
										Fast = "未知";
										Slow = "未知";
									}
								}else{
									// Without idle counts the tag is used: 快充 and 慢充 are stripped
									// from the two comma-separated parts and the rest is shown as
									// plain text.
									if(tag.contains(",")){
										String[] tags = tag.split(",");
										if (tags[0] != null
												&& tags[0].contains("快充")) {
											Fast = tags[0].replace("快充",
													"");
										}else{
											Fast = "未知";
										}
										if (tags[1] != null
												&& tags[1].contains("慢充")) {
											Slow = tags[1].replace("慢充", "");
										}else{
											Slow = "未知";
										}
									}else{
										Fast = "未知";
										Slow = "未知";
									}
								}

								// The row is built in order: fast icon, fast count, slow icon,
								// slow count. addView gives each child default LinearLayout
								// parameters, which are then read back and adjusted.
								ImageView imageFastWay = new ImageView(
										HFModesManager.getContext());
								wayLayout.addView(imageFastWay);
								LinearLayout.LayoutParams paramt = (LinearLayout.LayoutParams) imageFastWay
										.getLayoutParams();
								paramt.leftMargin = CldModeUtils.getScaleX(32);
								paramt.rightMargin = CldModeUtils.getScaleX(6);
								paramt.width = CldModeUtils.getScaleX(48);
								paramt.height = CldModeUtils.getScaleY(48);
								paramt.gravity = Gravity.CENTER;
								imageFastWay.setLayoutParams(paramt);
								HFModesManager.setDrawable(imageFastWay,45960);

								// An empty Fast means the coloured text is already set; otherwise
								// the plain text gets 个 appended unless it already contains it, so
								// 未知 becomes 未知个.
								if (!TextUtils.isEmpty(Fast)) {
									tv_Fastwayf
											.setTextColor(HFModesManager.getContext().getResources()
													.getColor(R.color.six_757575));
									if (!Fast.contains("个")) {
										tv_Fastwayf.setText(Fast + "个");
									} else {
										tv_Fastwayf.setText(Fast);
									}

								}
								wayLayout.addView(tv_Fastwayf);
								LinearLayout.LayoutParams paramtf = (LinearLayout.LayoutParams) tv_Fastwayf
										.getLayoutParams();
								paramtf.rightMargin = CldModeUtils
										.getScaleX(30);
								paramtf.gravity = Gravity.CENTER;
								tv_Fastwayf.setLayoutParams(paramtf);
								tv_Fastwayf.setTextSize(24);

								ImageView imageSlowWay = new ImageView(
										HFModesManager.getContext());
								wayLayout.addView(imageSlowWay);
								LinearLayout.LayoutParams paramts = (LinearLayout.LayoutParams) imageSlowWay
										.getLayoutParams();
								paramts.rightMargin = CldModeUtils
										.getScaleX(6);
								paramts.width = CldModeUtils.getScaleX(48);
								paramts.height = CldModeUtils.getScaleY(48);
								paramts.gravity = Gravity.CENTER;
								imageSlowWay.setLayoutParams(paramts);
								HFModesManager.setDrawable(imageSlowWay,45970);

								// The slow count follows the same rule as the fast count.
								if (!TextUtils.isEmpty(Slow)) {
									tv_Slowway
											.setTextColor(HFModesManager.getContext().getResources()
													.getColor(R.color.six_757575));
									if (!Slow.contains("个")) {
										tv_Slowway.setText(Slow + "个");
									} else {
										tv_Slowway.setText(Slow);
									}

								}

								wayLayout.addView(tv_Slowway);
								LinearLayout.LayoutParams paramtts = (LinearLayout.LayoutParams) tv_Slowway
										.getLayoutParams();
								paramtts.rightMargin = CldModeUtils
										.getScaleX(30);
								paramtts.gravity = Gravity.CENTER;
								tv_Slowway.setLayoutParams(paramtts);
								tv_Slowway.setTextSize(24);
							} else {
								// A charging place without tag or idle data shows the same
								// distance and address line as an ordinary place.
								itemViewr.findViewById(
										R.id.poi_adress_detail).setVisibility(
										View.VISIBLE);
								itemViewr.findViewById(R.id.poi_layout_detail)
										.setVisibility(View.GONE);
								tvDetail.setText(CldModeUtils
										.formatDisAndAdress(dis,
												mSelPoi.address));
								tvName.setText(mSelPoi.name.replace("\n", "")
										+ " ");
							}
						}
					} else {
						itemViewr.findViewById(R.id.poi_adress_detail)
								.setVisibility(View.VISIBLE);
						itemViewr.findViewById(R.id.poi_layout_detail)
								.setVisibility(View.GONE);
						tvDetail.setText(CldModeUtils.formatDisAndAdress(dis,
								mSelPoi.address));
						tvName.setText(mSelPoi.name.replace("\n", "") + " ");
					}
				} else {
				    // Park layout: the park number row is shown, and the detail line gets a wider
				    // right margin to leave room for it.
				    itemViewr.findViewById(R.id.poi_adress_detail)
                            .setVisibility(View.VISIBLE);
					itemViewr.findViewById(R.id.poi_park_num).setVisibility(
							View.VISIBLE);
					itemViewr.findViewById(R.id.poi_layout_detail)
							.setVisibility(View.GONE);
					LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) tvDetail
							.getLayoutParams();
					param.rightMargin = CldModeUtils.getScaleX(40);
					tvDetail.setLayoutParams(param);
					String parkNum = CldPoiSearchUtil.getParkNum(mSelPoi,
							true);
					// park_left_num is appended to an empty string to turn it into text; count
					// stays empty when deep info is missing.
					String count = "";
					if (mSelPoi != null && mSelPoi.deepInfo != null) {
						count += mSelPoi.deepInfo.park_left_num;
					}
					// 空位数
					CustomTextView tv_parkNum = (CustomTextView) itemViewr
							.findViewById(R.id.poi_park_num);
					CldPoiSearchUtil.showFormatTextView(tv_parkNum,
							count, parkNum,
							CldPoiSearchUtil.getParkColor(mSelPoi), false);
					tvDetail.setText(dis);
					tvName.setText(mSelPoi.name.replace("\n", "") + " ");
				}
			}

			// Every path except type 4 ends here: the icon strip is rebuilt and the name width is
			// capped to the space left beside the icons.
			String sourceLogo = (mSelPoi != null && mSelPoi.deepInfo != null) ? mSelPoi.deepInfo.source_logo
					: "";
			View imageView = CldPoiDetail.getItemIconView(
					HFModesManager.getContext(), showBook, hasGroupBy,
					sourceLogo, deepinfo.has_billbear);
			lLayout.removeAllViews();
			lLayout.addView(imageView);
			// The icon is measured directly because its width is needed before the next layout
			// pass.
			CldModeUtils.measureView(imageView);
			int iconWidth = imageView.getMeasuredWidth();

			// Example: a left layout measured at 600 with a 100-wide icon and a scaled margin of
			// 48 leaves 452, so a name measuring 500 is set to 452 and one measuring 300 keeps
			// 300.
			int useWidth = left_layout.getMeasuredWidth() - iconWidth
					- CldModeUtils.getScaleX(48);
			LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) tvName
					.getLayoutParams();
			int nameWidth = CldModeUtils.getStringWidth(
					HFModesManager.getContext(), mSelPoi.name.replace("\n", "")+ " ",
					CldModeUtils.getScaleX(30), 0);
			if (useWidth < nameWidth) {
				param.width = useWidth;
			} else {
				param.width = nameWidth;
			}
			tvName.setLayoutParams(param);
		}
        // The item views are added only after all changes, so both containers receive fully
        // prepared content.
        left_layout.addView(itemViewl);
        right_layout.addView(itemViewr);
		return true;
	}

	/**
	 * 点击tip
	 */
	public static void clickTopTips(Activity activity,
			PopupWindow mNewFunctionBubble,
			HFLayerWidget left_top_tips, String modeName) {
		// Handles a tap on the tip for whichever guide message is current; ids other than 2166 and
		// 2263 are ignored.
		int msgId = CldGuideMessageManager.getInstance(modeName)
				.getCurrentMSGId();
		switch (msgId) {
		// 2166 hides the tip at once, opens map download, and marks the message finished.
		case 2166:
			hideTopTips(false, left_top_tips);
			CldLog.d("Guide", "enter D1");
			CldMapmgrUtil.enterDownMap(1, "A");
			CldGuideMessageManager.getInstance(modeName).finishedMsg(
					msgId);
			break;
		case 2263:
			// 2263 acts only when a main-page activity exists and enterActivity accepts the first
			// one; if entry fails, the tip and the message stay as they are.
			if (CldActivityApi.getInstance()
					.hasFilterActivity(
							CldKLogoAPI.CldActivityPage.MAINPAGE)) {
				List<CldBllKLogo.CldWebActivity> webActiveMainpage = CldActivityApi
						.getInstance()
						.getFilterActivity(
								CldKLogoAPI.CldActivityPage.MAINPAGE);
				if (CldPopularizeUtil.enterActivity(
						webActiveMainpage.get(0), 7)) {
					CldActivityApi.getInstance()
							.setShowWebFirst(
									CldKLogoAPI.CldActivityPage.MAINPAGE);
					CldGuideMessageManager.getInstance(modeName)
							.finishedMsg(msgId);
					hideTopTips(true, left_top_tips);
					BubbleTipsUtils.dismiss(mNewFunctionBubble);
				}
			}
			break;
		}
	}
	
	/**
	 * 点击tip
	 */
	public static void clickTopTips(Activity activity,
			PopupWindow mNewFunctionBubble,
			View mTopTips, String modeName) {
		// Same steps as the widget version, applied to a plain view.
		int msgId = CldGuideMessageManager.getInstance(modeName)
				.getCurrentMSGId();
		switch (msgId) {
		case 2166:
			hideTopTips(false, mTopTips);
			CldLog.d("Guide", "enter D1");
			CldMapmgrUtil.enterDownMap(1, "A");
			CldGuideMessageManager.getInstance(modeName).finishedMsg(
					msgId);
			break;
		case 2263:
			if (CldActivityApi.getInstance()
					.hasFilterActivity(
							CldKLogoAPI.CldActivityPage.MAINPAGE)) {
				List<CldBllKLogo.CldWebActivity> webActiveMainpage = CldActivityApi
						.getInstance()
						.getFilterActivity(
								CldKLogoAPI.CldActivityPage.MAINPAGE);
				if (CldPopularizeUtil.enterActivity(
						webActiveMainpage.get(0), 7)) {
					CldActivityApi.getInstance()
							.setShowWebFirst(
									CldKLogoAPI.CldActivityPage.MAINPAGE);
					CldGuideMessageManager.getInstance(modeName)
							.finishedMsg(msgId);
					hideTopTips(true, mTopTips);
					BubbleTipsUtils.dismiss(mNewFunctionBubble);
				}
			}
			break;
		}
	}

    /**
     * 关闭提示
     */
    public static void closeTips(HFLayerWidget left_top_tips, String modeName) {
        // The tip starts fading out before the message id is read, so every id, including unknown
        // ones, hides it.
        hideTopTips(true, left_top_tips);
        int msgId = CldGuideMessageManager.getInstance(modeName)
                .getCurrentMSGId();
        switch (msgId) {
            case 2164:
                CldGuideMessageManager.getInstance(modeName).finishedMsg(
                        2164);
                break;
            case 2166:
                // 2166 is finished first, then the district of the current location, at level 2,
                // is saved through setAvoidCityidStatus when one is found.
                CldGuideMessageManager.getInstance(modeName).finishedMsg(
                        2166);
                // Index 0 of the district lookup is cast to Integer, and a null there skips the
                // save.
                Integer curPos = (Integer) CldSearchUtils.getSingleDistrict(
                        CldLocator.getLocationDistrictID(), 2)[0];
                if (curPos != null) {
                    GuideSharePreUtils.setAvoidCityidStatus(curPos);
                }
                break;
            case 2263:
                // 2263 hides the tip again without animation, so it disappears at once instead of
                // after the fade.
                hideTopTips(false, left_top_tips);
                CldActivityApi.getInstance().setShowWebFirst(
                        CldKLogoAPI.CldActivityPage.MAINPAGE);
                CldGuideMessageManager.getInstance(modeName).finishedMsg(
                        2263);
                break;
            default:
                break;
        }
    }
    /**
     * 关闭提示
     */
    public static void closeTips(View mTopTips, String modeName) {
        // Plain-view version with the same steps as the widget version.
        hideTopTips(true, mTopTips);
        int msgId = CldGuideMessageManager.getInstance(modeName)
                .getCurrentMSGId();
        switch (msgId) {
            case 2164:
                CldGuideMessageManager.getInstance(modeName).finishedMsg(
                        2164);
                break;
            case 2166:
                CldGuideMessageManager.getInstance(modeName).finishedMsg(
                        2166);
                Integer curPos = (Integer) CldSearchUtils.getSingleDistrict(
                        CldLocator.getLocationDistrictID(), 2)[0];
                if (curPos != null) {
                    GuideSharePreUtils.setAvoidCityidStatus(curPos);
                }
                break;
            case 2263:
                hideTopTips(false, mTopTips);
                CldActivityApi.getInstance().setShowWebFirst(
                        CldKLogoAPI.CldActivityPage.MAINPAGE);
                CldGuideMessageManager.getInstance(modeName).finishedMsg(
                        2263);
                break;
            default:
                break;
        }
    }
    
    /**
     * @return -1:可用空间为0, -2:没有需要下载的数据, -3:空间不足, 0:可以更新
     */
    public static int checkUpdateList(Object[] updateList) {
        // Old update tasks are gathered from slots 1, 2, 3, 5 and 6 and new provinces from slot 7
        // of the array from getDLTaskList; other slots are not read, and the array must have at
        // least eight entries.
        List<CnvMapDLTaskInfo> oldNeedUpdateList = new ArrayList<CnvMapDLTaskInfo>();
        List<CnvMapListInfo.CnvProvince> newProvince = new ArrayList<CnvMapListInfo.CnvProvince>();
        if (updateList[1] != null) {
            oldNeedUpdateList.addAll((List<CnvMapDLTaskInfo>) updateList[1]);
        }
        if (updateList[2] != null) {
            oldNeedUpdateList.addAll((List<CnvMapDLTaskInfo>) updateList[2]);
        }
        if (updateList[3] != null) {
            oldNeedUpdateList.addAll((List<CnvMapDLTaskInfo>) updateList[3]);
        }
        if (updateList[5] != null) {
            oldNeedUpdateList.addAll((List<CnvMapDLTaskInfo>) updateList[5]);
        }
        if (updateList[6] != null) {
            oldNeedUpdateList.addAll((List<CnvMapDLTaskInfo>) updateList[6]);
        }

        if (updateList[7] != null) {
            newProvince.addAll((List<CnvMapListInfo.CnvProvince>) updateList[7]);
        }
        
        // Sizes are summed first, so an empty update returns -2 before the disk is touched.
        long needSize = getOldNeedSize(oldNeedUpdateList) + getNeedSize(newProvince);
        if(needSize <= 0){
            return -2;
        }
        String path = CldNvBaseEnv.getAppDownloadFilePath();
        long bSize = 0;
        try {
            // The download folder is created when missing so its free space can be read; any
            // exception leaves bSize at 0, which gives -1.
            if (!CldFile.isExist(path)) {
                new File(path).mkdir();
            }
            bSize = CldPhoneStorage.getInstance().getFreeSize(
                    path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bSize == 0) {
            return -1;
        } else if (needSize + 200*1024*1024 > bSize) {
            return -3;
        }
        return 0;
    }

    /**
     * Sums NPakSize of every city whose Status is 2, 4, 128 or 256; null provinces and provinces
     * without cities are skipped, and an empty list gives 0.
     */
    private static long getNeedSize(List<CnvMapListInfo.CnvProvince> provinces){
        if(provinces == null || provinces.size() == 0){
            return 0;
        }
        long needSize = 0;
        for (CnvMapListInfo.CnvProvince province : provinces) {
            if(province == null || province.city == null || province.city.length <= 0){
                continue;
            }
            for (CnvMapInfo cnvMapInfo : province.city) {
                switch (cnvMapInfo.Status)
                {
                case 2:
                case 4:
                case 128:
                case 256:
                    needSize += cnvMapInfo.NPakSize;
                    break;
                }
            }
        }
        return needSize;
    }
    
    public static long getOldNeedSize(List<CnvMapDLTaskInfo> list){
        if(list == null || list.size() == 0){
            return 0;
        }
        long needSize = 0;
        // A single task is sized from two getChildSetByStatus queries, one for its district with 1
        // and one for -1 with 6. Each query adds its update and patch counts, and the total is
        // multiplied by 1024. Example: 2+1 and 1+1 give 5, so 5120.
        if(list.size() == 1){
            JIntObject Count = new JIntObject(0);
            JIntObject CountLocUpdate = new JIntObject(0);
            JIntObject CountLocPatch = new JIntObject(0);
            CnvMapMgr.getInstance().getChildSetByStatus(list.get(0).DistNo, 1,
                    Count,
                    CountLocUpdate,
                    CountLocPatch);
            int localNumber = (int)(CountLocUpdate.getInt() + CountLocPatch.getInt());
            CnvMapMgr.getInstance().getChildSetByStatus("-1", 6,
                    Count,
                    CountLocUpdate,
                    CountLocPatch);
            int patchNumber = (int)(CountLocUpdate.getInt() + CountLocPatch.getInt());
            needSize = (localNumber + patchNumber)*1024;
        }else{
            for (CnvMapDLTaskInfo info : list) {
                CnvMapInfo mapInfo = CldMapmgrUtil.getMapInfo(info.DistNo);
                // With several tasks each district's DistSize is added unless its map info has
                // DistNo 0; a task with DistNo -1 instead replaces the total so far with that
                // map's DistSize times 1024.
                if(TextUtils.isEmpty(info.DistNo) || !info.DistNo.equals("-1")){
                    if (!mapInfo.DistNo.equals("0")) {
                        needSize += mapInfo.DistSize;
                    }
                }else{
                    needSize = mapInfo.DistSize*1024L;
                }
            }
        }
        return needSize;
    }
    /**
     * 自动开启更新检测
     */
    public static void checkIsUpdate(final Context mAtivity,
                                     final CldMapDownLoadService downLoadService) {
        // Both arguments are checked before the task starts and again when it finishes; each
        // failure writes a line to cldcheck.txt.
        if (mAtivity == null) {
            CldModeUtils.logToFile(
                    "startAutoDownLoad" + " getActivity() == null",
                    "cldcheck.txt");
            return;
        }

        if (downLoadService == null) {
            CldModeUtils.logToFile(
                    "startAutoDownLoad" + " getActivity() == null",
                    "cldcheck.txt");
            return;
        }

        AsyncTask<Void, Boolean, Object[]> ayncTask = new AsyncTask<Void, Boolean, Object[]>() {
            @Override
            protected Object[] doInBackground(Void... arg0) {
                // The task list is read on a pool thread; onPostExecute then runs on the main
                // thread with the result.
                return CldMapDownLoadService.getDLTaskList();
            }

            @Override
            protected void onPostExecute(Object[] result) {
                super.onPostExecute(result);
                if (mAtivity == null || downLoadService == null) {
                    CldModeUtils.logToFile(
                            "startAutoDownLoad" + " getActivity() == null",
                            "cldcheck.txt");
                    return;
                } else if (!CldDownLoadUtil.getAutoDl()) {
                    CldModeUtils.logToFile(
                            "startAutoDownLoad" + " startAllMapDLTask",
                            "cldcheck.txt");
                    downLoadService.startAllMapDLTask(true);
                    return;
                }

                int type = CldAUtil.checkUpdateList(result);
                CldModeUtils.logToFile("updateList type=" + type,
                        "cldcheck.txt");

                // Results -1 and -2 end silently. Compatibility is checked before space, so
                // incompatible data shows its toast even when space is also short, and only a
                // compatible 0 starts the update.
                if (type == -1 || type == -2) {
                    // do nothing
                } else if (!CldMapMgrUtil.isDataComptible()) {
                    ToastDialog.showToast(
                            "新数据和旧数据不兼容，需要清除所有旧数据，无法自动更新地图");
                } else if (type == -3) {
                    ToastDialog.showToast(
                            "磁盘空间不足，请清除部分照片或视频，无法自动更新地图");
                } else {
                    CldModeUtils.logToFile(
                            "startAutoDownLoad" + " updateAllMapTask",
                            "cldcheck.txt");
                    downLoadService.updateAllMapTask(true);
                }
            }
        };
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of waiting in
        // the default serial queue.
        ayncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }
    
    public static void resetHalfJVBound( HFBaseWidget widget,  HFBaseWidget layer,
    		HFBaseWidget btn){
		// Only portrait screens are adjusted; in landscape all bounds are left unchanged.
		if (!CldModeUtils.isPortraitScreen()) {
			return;
		}

		// 竖屏时高度限制为宽度的3/4
		if (widget != null) {
			HFWidgetBound bound = widget.getBound();
			if (bound != null) {
				// Example: a widget 800 wide and 700 high gives needH 600 and is shrunk to 600
				// high; a layer 100 high, with the widget's top at 50, moves to top 550 so its
				// bottom meets the widget's new bottom edge.
				int boundH = bound.getHeight();
				double needH = bound.getWidth() * 0.75;
				if (boundH > needH) {
					if (layer != null) {
						HFWidgetBound layerBound = layer.getBound();
						if (layerBound != null) {
							layerBound.setTop((int) (bound.getTop() + needH - layerBound.getHeight()));
							layer.setBound(layerBound);
						}
						// The button is realigned the same way, but only when a layer was also
						// given.
						if (btn != null) {
							HFWidgetBound btnBound = btn.getBound();
							if (btnBound != null) {
								btnBound.setTop((int) (bound.getTop() + needH - btnBound.getHeight()));
								btn.setBound(btnBound);
							}
						}
					}

					// The widget's height is changed last, after the layer and button positions
					// were worked out from its top.
					bound.setHeight((int) needH);
					widget.setBound(bound);
				}
			}
		}
    }
}
