/*
 * Shows one of two tabs: a traffic diagram picture for one city (type 1) or a list of subscribed
 * areas, each with its own picture (type 2). onInit prepares state and then calls getData. On the
 * diagram tab, getData fetches the supported city list and then getCityPic fetches the picture. On
 * the subscription tab, getData reads the list from the presenter, and the list adapter's
 * initListLayer fetches each row's picture lazily and redraws the list when it arrives. mCurType,
 * the load-state integers and the two "need refresh" flags are shared by all these paths. The
 * flags hold back a reload for the hidden tab until changeTab shows it.
 */
package com.belbetra.cm.ui.sub;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.misc.wifisync.CldPndAppUpgradeUtil;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.kfriends.CldKfriendsReportApi;
import com.belbetra.cm.ui.share.mode.CldModeF20;
import com.belbetra.cm.ui.sub.presenter.CldT5Presenter;
import com.belbetra.cm.ui.sub.presenter.CldT5View;
import com.belbetra.cm.ui.sub.util.CldDiagramCityApi;
import com.belbetra.cm.ui.sub.util.CldMulClickTip;
import com.belbetra.cm.ui.sub.util.CldRtiApi;
import com.belbetra.cm.ui.sub.util.CldSubItemBean;
import com.belbetra.cm.ui.sub.util.CldTmcSubUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldZoomImageView;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.nv.sub.CldBlockSubApi;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.module.rti.CldKRtiAPI;
import com.belbetra.ols.module.rti.bean.CldSpicAreaBean;
import com.belbetra.ols.module.rti.bean.CldSpicAreaPicBean;
import com.belbetra.ols.module.rti.bean.CldSpicDistBean;
import com.belbetra.ols.tools.model.CldErrCode;
import com.belbetra.setting.CldSetting;

import java.util.List;

/**
 * 订阅界面
 */
public class CldModeT5 extends BaseHFModeFragment implements CldT5View {
    /**
     * Widget ids are tied to layout names by bindControl or bindLayer and are matched again in
     * HMIOnCtrlClickListener.onClick.
     */
    private final int WIDGET_ID_BTN_BACK = 1;
    /** 右上角更多订阅 */
    private final int WIDGET_ID_BTN_MORE = 2;
    
    /** 动态图 */
    private final int WIDGET_ID_LAY_DIAGRAM_STATE = 3;
    /** 订阅list 布局id */
    private final int WIDGET_ID_LAY_TMC_SUB = 4;
    /** 订阅无数据布局 */
    private final int WIDGET_ID_LAY_TMC_SUB_NODATA = 5;
    /** 动态图 no tmc */
    private final int WIDGET_ID_LAY_TMC_GRAM = 6;
    /** 添加订阅 */
    private final int WIDGET_ID_BTN_ADD_SUB = 7;
    /**
     * Second add button; the click handler treats it the same as WIDGET_ID_BTN_ADD_SUB.
     */
    private final int WIDGET_ID_BTN_ADD_SUB2 = 8;
    /** 切换 */
    private final int WIDGET_ID_BTN_SWITCH_DIAGRAM = 9;
    /**
     * Subscription tab button; refreshTitle keeps its selected state opposite to the diagram tab
     * button.
     */
    private final int WIDGET_ID_BTN_SWITCH_SUB = 10;
    /**
     * City picker button; refreshTitle shows it only on the diagram tab and shortens long names.
     */
    private final int WIDGET_ID_BTN_BTN_CITY = 11;
    /** 刷新 */
    private final int WIDGET_ID_BTN_BTN_REFRESH = 12;
    /**
     * Label that updateViewAndData fills with the time of the last successful diagram download.
     */
    private final int WIDGET_ID_BTN_LBL_REFRESH = 13;
    /** 背景图 */
    private final int WIDGET_ID_IMG_LOAD_BG = 14;

    /**
     * Layer that showTmcImage fills with a freshly created zoomable image view.
     */
    private final int WIDGET_ID_LAYER_PIC_BLANK = 15;
    /**
     * Not bound by bindControl; initListLayer gives this id to each row's delete button and stores
     * the row position plus one in its tag.
     */
    private final int WIDGET_ID_BTN_DELETE = 16;
    /**
     * Share button, made visible only while a loaded diagram picture is on screen.
     */
    private final int WIDGET_ID_BTN_SHARE = 17;

    
    
    // listener
    private HMIOnCtrlClickListener listener = new HMIOnCtrlClickListener();
    
    // 展现类别   图 1， 订阅 2
    private int mCurType = 1;
    /**
     * Starts at 0; changeCityId changes it only when given a different id, and it also looks up
     * mCityName then.
     */
    private int mCityId = 0;
    /**
     * An empty name makes refreshTitle show its default city text.
     */
    private String mCityName = "";
    //订阅列表
    private ReserveListAdapter mListAdapter;
    /**
     * Set instead of reloading when the subscriptions change while the diagram tab is showing;
     * changeTab reads it when the subscription tab is opened.
     */
    private boolean isSubNeedRefresh = false; //在切换到图，然后返回订阅页面，订阅列表需要刷新
    /**
     * Set instead of reloading when a new city is picked while the subscription tab is showing;
     * changeTab reads it when the diagram tab is opened.
     */
    private boolean isTmcNeedRefresh = false; 
    
    //Presenter
    private CldT5Presenter mT5Presenter;
    /**
     * Last successfully loaded diagram; while null, updateViewAndData shows the loading or failure
     * layer whatever the load state is, and the share action reads its bytes.
     */
    private CldSpicAreaPicBean mAreaBean = null; //动态图添加的缓存bean
    /**
     * Milliseconds of the last successful diagram download; it stays -1 until the first success.
     */
    private long mAearTime = -1; //下载动态图时间
    
    /**
     * 1 means not requested yet, 2 a request is running, 3 a picture response arrived (success or
     * not), 4 failed before the picture request (no network or city list error).
     */
    private int mDiagramLoadType = 1; //图加载状态
    /**
     * 1 until the list is first read in getData, 3 afterwards; changeTab rereads the list only
     * while it is 1 or a refresh is pending.
     */
    private int mSubLoadType = 1; //订阅加载状态
    
    /**
     * Order matters: initBeforeData creates the presenter and the spinner animation, the layers
     * and controls must be bound before getData can call updateViewAndData, and getData runs last.
     */
    @Override
    protected boolean onInit() {
        initBeforeData();
        initLayers();
        initControls();
        refreshTitle();
        // First load: isFlash false shows the in-page loading layer rather than a progress dialog,
        // and isFailRefreshView true lets a failure replace the view.
        getData(false, true);
        return super.onInit();
    }

    /**
     * Prepares the subscription store (init then sync), the city, the restored tab, the presenter
     * and the shared spinner animation.
     */
    private void initBeforeData() {
        //init
        CldMulClickTip.getInstance().unInit();
        CldBlockSubApi.getInstance().init();
        CldBlockSubApi.getInstance().autoSync();
        // Because mCityId starts at 0, a requested id of 0 leaves mCityName empty.
        changeCityId(CldDiagramCityApi.getInstance().getRequestCityId());
        
        // The tab is restored from the value changeTab saves, defaulting to the diagram tab; for
        // the statistics event, any value other than 1 counts as the subscription tab.
        mCurType = CldSetting.getInt(LastEnterType, 1);
        if (mCurType == 1) {
            CldNvStatistics.onEvent("eSee_TMC", "eTraffic_See_TMC");//路况
        } else {
            CldNvStatistics.onEvent("eSee_TMC", "eTraffic_SUB");//订阅
        }
        mT5Presenter = new CldT5Presenter(getContext(), this);
        // One endless linear rotation around the view centre, 0 to 359 degrees every 1.2 s. It
        // serves both the diagram loading spinner and every row spinner in the list.
        gpsLocAni = new RotateAnimation(0f, 359f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        gpsLocAni.setDuration(1200L);
        gpsLocAni.setRepeatCount(Animation.INFINITE);
        gpsLocAni.setRepeatMode(Animation.RESTART);
        gpsLocAni.setFillAfter(true);
        gpsLocAni.setInterpolator(new LinearInterpolator());
        
        CldKfriendsReportApi.getInstance().reportTask(1007);
    }

    /**
     * All bound controls share one click listener, and messages go to HMIOnMessageListener.
     */
    @Override
    protected boolean initControls() {
        setListener(listener);
        setOnMessageListener(new HMIOnMessageListener());
        // 左上返回
        bindControl(WIDGET_ID_BTN_BACK, "btnLeft");
        // 右上更多订阅
        bindControl(WIDGET_ID_BTN_MORE, "btnMore");
        // 添加订阅
        bindControl(WIDGET_ID_BTN_ADD_SUB, "btnAdd");
        // 添加订阅
        bindControl(WIDGET_ID_BTN_ADD_SUB2, "btnAdd1");
        // 图状态切换
        bindControl(WIDGET_ID_BTN_SWITCH_DIAGRAM, "btnDiagram");
        // 订阅状态切换
        bindControl(WIDGET_ID_BTN_SWITCH_SUB, "btnSubscription");
        // 城市列表
        bindControl(WIDGET_ID_BTN_BTN_CITY, "btnCity");
        // 刷新
        bindControl(WIDGET_ID_BTN_BTN_REFRESH, "btnRefresh");
        // Bound so that updateViewAndData can reach the refresh time label by its id.
        bindControl(WIDGET_ID_BTN_LBL_REFRESH, "lblRefresh");
        //图片刷新
        bindControl(WIDGET_ID_IMG_LOAD_BG, "imgLoadbg");
        //分享
        bindControl(WIDGET_ID_BTN_SHARE, "btnShare");
        return true;
    }

    /**
     * All layers start hidden; updateViewAndData later decides which ones appear.
     */
    @Override
    protected boolean initLayers() {
        //控制显示状态图内容
        bindLayer(WIDGET_ID_LAY_TMC_SUB, "layList", false);
        bindLayer(WIDGET_ID_LAY_TMC_GRAM, "layPicture", false);
        bindLayer(WIDGET_ID_LAY_TMC_SUB_NODATA, "layPicture1", false);
        bindLayer(WIDGET_ID_LAY_DIAGRAM_STATE, "layLoad", false);
        bindLayer(WIDGET_ID_LAYER_PIC_BLANK, "layPictureBlank", false);
        
        // The list keeps its adapter here, and updateViewAndData installs a new one whenever it
        // shows a non-empty list.
        mListWidget = (HFExpandableListWidget)CldModeUtils.findWidgetByName(this, "lstPicture");
        if (mListWidget != null) {
            mListAdapter = new ReserveListAdapter();
            mListWidget.setAdapter(mListAdapter);
            //点击事件
            mListWidget.setOnGroupClickListener(new HFExpandableListWidget.HFOnListGroupClickInterface() {
                @Override
                public void OnClick(HFBaseWidget widget, HFLayerWidget item, int value) {
                    // Ignores clicks past the end of the list, for example on a row whose item was
                    // just deleted.
                    if (mListSub.size() <= value) {
                        return;
                    }
                    CldSubItemBean bean = mListSub.get(value);
                    // A loaded row (3) opens its detail through the presenter. A failed row (4) is
                    // retried only when online, by marking it in clickRetryIndex and redrawing.
                    if (bean.loadType == 3) {
                        mT5Presenter.jumpToT7(bean);
                    } else if (bean.loadType == 4) {
                        if (!CldPhoneNet.isNetConnected()) {
                            ToastDialog.showToast(getContext(), getContext().getResources().getString(R.string.common_network_abnormal));
                            return;
                        }
                        // Example: row 2 failed and is tapped, so clickRetryIndex becomes 2. In
                        // the redraw, initListLayer(2) skips the failed branch because the index
                        // matches, reaches the final else, resets the index to -1 and requests the
                        // picture again.
                        clickRetryIndex = value;
                        mListWidget.notifyDataChanged();
                    }
                }
            });
            // 设置顶部
            ((ListView)mListWidget.getObject()).setPadding(0, CldModeUtils.getScaleY(16), 0, CldModeUtils.getScaleY(16));
            ((ListView)mListWidget.getObject()).setClipToPadding(false);
            CldLog.i("clp", "test");
        }
        return false;
    }

    /**
     * On return from another mode, the subscription rows are redrawn, and then check applies any
     * city or subscription change made there.
     */
    @Override
    protected boolean onReEnter() {
        if (mListWidget != null && mCurType == 2) {
            mListWidget.notifyDataChanged();
        }
        check();
        return super.onReEnter();
    }
    
    /**
     * Reads two static signals on CldTmcSubUtil: a city picked elsewhere and a change to the
     * subscriptions. Each is cleared once used so it applies only once. A change for the visible
     * tab reloads at once; a change for the hidden tab only sets a flag.
     */
    private void check() {
        CldSpicDistBean bean = CldTmcSubUtil.mSelectCityToRefresh;
        if (bean != null) {//在城市选择界面设置的城市标志，选定城市
            changeCityId(bean.distId);
            CldTmcSubUtil.mSelectCityToRefresh = null;
            if (mCurType == 2) {//如果当前是订阅页面
                isTmcNeedRefresh = true;
            } else {
                // A city change on the diagram tab reloads with a progress dialog; on failure the
                // old picture stays in view.
                getData(true, false);
            }
        }
        /*订阅有变化，订阅列表需要刷新*/
        if (CldTmcSubUtil.isSubChange) {
            CldTmcSubUtil.isSubChange = false;
            if (mCurType == 1) {//路况图页面
                isSubNeedRefresh = true;
            } else {
                // On the subscription tab this rereads the list from the presenter.
                getData(true, false);
            }
        }
        // Runs every time, because changeCityId may have changed the name the title shows.
        refreshTitle();
    }
    
    /**
     * Ignores the same id, so the name lookup runs only when the city really changes.
     */
    private void changeCityId(int newId) {
        if (newId == mCityId) {
            return;
        }
        mCityId = newId;
        mCityName = CldModeUtils.getCityNameById(newId); //城市名是为了更新title
    }

    /**
     * isFlash chooses a modal progress dialog over the in-page loading layer. isFailRefreshView
     * chooses whether a failure redraws the page, so a manual refresh can keep the old picture.
     * The diagram path runs two requests in turn: the city list, then the picture.
     */
    private void getData(final boolean isFlash, final boolean isFailRefreshView) {
        if (mCurType == 1) {
            //获取城市图
            if (!CldPhoneNet.isNetConnected()) {
                ToastDialog.showToast(getContext(), getContext().getResources().getString(R.string.common_network_abnormal));
                // With no network, no request is made and the state goes straight to failed.
                mDiagramLoadType = 4;
                if (isFailRefreshView) { 
                    updateViewAndData();
                }
                return;
            }
            mDiagramLoadType = 2;
            // If a progress dialog is already showing, or isFlash is false, the loading layer
            // replaces the page instead.
            if (isFlash && !CldProgress.isShowProgress()) {
                CldProgress.showProgress(CldNaviUtil.getString(R.string.common_loading), new CldProgress.CldProgressListener() {
                    @Override
                    public void onCancel() {
                    }
                });
            } else {
                updateViewAndData();
            }
            
            // If the current city is not in the supported list, getRequstCityInfo picks a
            // replacement before the title is refreshed.
            CldRtiApi.getInstance().getSupCityList(new CldKRtiAPI.ICldGetSpicDistListListener() {
                @Override
                public void onGetDistList(CldErrCode code, List<CldSpicDistBean> list) {
                    if (code.errCode == 0) {
                        boolean isContaintCity = CldDiagramCityApi.getInstance().isContaintCity(list, mCityId);
                        if (!isContaintCity) { //不包含当前城市id
                            int cityId = CldDiagramCityApi.getInstance().getRequstCityInfo(list);
                            changeCityId(cityId);
                        }
                        refreshTitle();
                        // The picture is requested only after the city list succeeds, so mCityId
                        // is known to be supported.
                        getCityPic(isFailRefreshView);
                        CldPndAppUpgradeUtil.trace("login.log", "getSupCityList");
                    } else {
                        // The progress dialog is closed here because getCityPic, which would close
                        // it, is never reached on this path.
                        mDiagramLoadType = 4;
                        if (isFailRefreshView) {
                            updateViewAndData();// 暂时加载失败
                        }
                        CldProgress.cancelProgress();
                        CldTmcSubUtil.dealErrorMsg(code);
                        CldPndAppUpgradeUtil.trace("login.log", "getSupCityList");
                    }
                }
            });
            
        } else {
            //获取订阅
            mSubLoadType = 3;
            CldLog.i("elog", "getSubList");
            
            // The list is read at once and replaces mListSub; row pictures come later from
            // initListLayer. When offline, only a toast is shown, and initListLayer then marks the
            // rows as failed.
            mListSub = mT5Presenter.getSubList();
            
            if (!CldPhoneNet.isNetConnected()) {
                ToastDialog.showToast(getContext(), getResources().getString(R.string.common_network_abnormal));
            }
            updateViewAndData();
        }
    }

    /**
     * Any response closes the progress dialog and sets the state to 3. On success it stores the
     * picture and time, redraws, and shows a success toast only for refreshes (isFailRefreshView
     * false). On error a redraw happens only if isFailRefreshView is true, and a previously loaded
     * picture then stays visible.
     */
    private void getCityPic(final boolean isFailRefreshView) {
        CldRtiApi.getInstance().getCitySpic(mCityId, new CldKRtiAPI.ICldGetSpicAreaImgListener() {
            @Override
            public void onGetSpicAreaImg(CldErrCode code, CldSpicAreaPicBean bean) {
                CldProgress.cancelProgress();
                mDiagramLoadType = 3;
                if (code.errCode == 0) {
                    mAreaBean = bean;
                    mAearTime = System.currentTimeMillis();
                    updateViewAndData();
                    if (!isFailRefreshView) {//刷新
                        ToastDialog.showToast("刷新成功");
                    }
                    //添加访问数据
                    CldDiagramCityApi.getInstance().addToCityHistory(mCityId);
                } else {
                    if (isFailRefreshView) {//刷新失败
                        updateViewAndData();
                    }
                    CldTmcSubUtil.dealErrorMsg(code.errCode);
                    CldPndAppUpgradeUtil.trace("login.log", "getCityPic");
                }
            }
        });
    }

    
    // 刷新title
    private void refreshTitle() {
        // Names longer than three characters show their first two plus "...": "乌鲁木齐市" (5) becomes
        // "乌鲁...", while "北京市" (3) shows in full.
        HFButtonWidget btnCity = getButton(WIDGET_ID_BTN_BTN_CITY);
        if (!TextUtils.isEmpty(mCityName)) {
            // 如果文字超过三个字，多余字用省略号代替，限制宽度
            btnCity.setText(mCityName.length() > 3 ? mCityName.substring(0, 2) + "..."
                    : mCityName);
        } else {
            btnCity.setText("北京市");
        }
        HFButtonWidget btnDiagram = getButton(WIDGET_ID_BTN_SWITCH_DIAGRAM);// 路况按钮
        HFButtonWidget btnSub = getButton(WIDGET_ID_BTN_SWITCH_SUB);// 订阅
        
        
        // Marks the active tab button; the city button is hidden on the subscription tab because
        // the list is not tied to one city.
        if (mCurType == 1) {
            btnDiagram.setSelected(true);
            btnSub.setSelected(false);
            btnCity.setVisible(true);
        } else {
            btnDiagram.setSelected(false);
            btnSub.setSelected(true);
            btnCity.setVisible(false);
        }
    }
    
    /**
     * Chooses which layers are visible from mCurType, the load state and the data. It is called
     * after every state change on both tabs.
     */
    private void updateViewAndData() {
        HFLayerWidget layList = getLayer(WIDGET_ID_LAY_TMC_SUB);
        HFLayerWidget layNoData = getLayer(WIDGET_ID_LAY_TMC_SUB_NODATA);
        HFLayerWidget layLoad = getLayer(WIDGET_ID_LAY_DIAGRAM_STATE);
        HFLayerWidget layPic = getLayer(WIDGET_ID_LAY_TMC_GRAM);
        HFLayerWidget layBlank = getLayer(WIDGET_ID_LAYER_PIC_BLANK);
        HFButtonWidget btnShare = getButton(WIDGET_ID_BTN_SHARE);
        if (mCurType == 1) {
            layList.setVisible(false);
            layNoData.setVisible(false);
            //动图
            HFLabelWidget lblLoad = getLabel("lblLoad");
            HFLabelWidget lblBeing = getLabel("lblBeing");
            HFImageWidget imgBeing = getImage("imgBeing");
            
            // The picture shows only when the state is 3 or 4 and a picture was loaded. For
            // example, a failed refresh after an earlier success still shows the earlier picture.
            if (mDiagramLoadType == 1 || mDiagramLoadType == 2 || mAreaBean == null) {
                layLoad.setVisible(true);
                layPic.setVisible(false);
                layBlank.setVisible(false);
                btnShare.setVisible(false);
                
                if (mDiagramLoadType == 1 || mDiagramLoadType == 2) {//加载中
                    lblLoad.setVisible(false);
                    lblBeing.setVisible(true);
                    imgBeing.setVisible(true);
                    ((ImageView)imgBeing.getObject()).startAnimation(gpsLocAni);
                    lblBeing.setText("加载中，请稍候...");
                } else {
                    lblLoad.setVisible(true);
                    lblBeing.setVisible(false);
                    imgBeing.setVisible(false);
                    lblLoad.setText("加载失败，点击重试");
                    ((ImageView)imgBeing.getObject()).clearAnimation();
                }
            } else {
                ((ImageView)imgBeing.getObject()).clearAnimation();
                // The shown time is mAearTime, the last successful download, not the time of the
                // latest attempt.
                HFLabelWidget label = getLabel(WIDGET_ID_BTN_LBL_REFRESH);
                layLoad.setVisible(false);
                layPic.setVisible(true);
                btnShare.setVisible(true);
                // 设置时间为刷新
                showTmcImage();//显示真正的结果
                label.setText("刷新于:"+CldTmcSubUtil.formatSubTime(mAearTime));
            }
        } else {
            layBlank.setVisible(false);
            layLoad.setVisible(false);
            layPic.setVisible(false);
            btnShare.setVisible(false);
            
            // A non-empty list gets a new adapter so the widget rebuilds every row; an empty list
            // shows the no-data layer with its own add button.
            if (getSubListSize() > 0) {
                layList.setVisible(true);
                layNoData.setVisible(false);
                mListAdapter = new ReserveListAdapter();
                mListWidget.setAdapter(mListAdapter);
                mListWidget.notifyDataChanged();
            } else {
                layList.setVisible(false);
                layNoData.setVisible(true);
            }
        }
    }

    //显示图
    private void showTmcImage() {
        // Rebuilds the image view on each call and removes old children first, so the layer holds
        // one picture. The caller must ensure mAreaBean is not null.
        HFLayerWidget layout = getLayer(WIDGET_ID_LAYER_PIC_BLANK);
        layout.setBackgroundColor(Color.rgb(24, 30, 44));
        if (layout.getChildCount() > 0) {
            layout.removeAllViews();
        }
        layout.setVisible(true);
        CldZoomImageView imageView = new CldZoomImageView(getContext());
        
        ViewGroup.LayoutParams myParam = layout.getLayoutParams();
        ViewGroup.LayoutParams finalParam;
        // When the layer has no layout params, the image fills its parent; otherwise the layer's
        // width and height are copied.
        if (myParam == null) {
            finalParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT); 
        } else {
            finalParam = new ViewGroup.LayoutParams(myParam.width, myParam.height);
        }
        imageView.setLayoutParams(finalParam);
        
        // MATRIX makes the view draw through its image matrix rather than a fixed fit.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setImageBitmap(CldTmcSubUtil.getPicFromBytes(mAreaBean.pic, null));
        layout.addView(imageView);
    }
    
    // 两个tab切换
    private void changeTab(int type) {
        if (mCurType == type) {
            return;
        }
        mCurType = type;
        refreshTitle();
        if (mCurType == 1) {
            CldNvStatistics.onEvent("eSee_TMC", "eTraffic_See_TMC");//路况
            CldSetting.put(LastEnterType, 1);
            if (mDiagramLoadType == 1 || isTmcNeedRefresh) {
                // A progress dialog appears only if the diagram was requested before (state not
                // 1), so the very first load shows the in-page spinner.
                getData(mDiagramLoadType != 1 ? true : false, true);//视图的切换也算刷新
            } else {
                updateViewAndData();
            }
        } else {
            CldNvStatistics.onEvent("eSee_TMC", "eTraffic_SUB");//订阅
            CldSetting.put(LastEnterType, 2);
            if (mSubLoadType == 1 || isSubNeedRefresh) {
                getData(false, false);//视图的切换也算刷新
            } else {
                updateViewAndData();
            }
        }
    }
    
    /**
     * Flat list: the group count is the subscription count and there are no children. getGroupData
     * hands each recycled row layer to initListLayer.
     */
    public class ReserveListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
        @Override
        public int getGroupCount() {
            return getSubListSize();
        }

        @Override
        public View getGroupData(int position, View item) {
            if (item != null) {
                initListLayer(position, (HFLayerWidget) item);
            }
            return null;
        }

        @Override
        public int getChildCount(int groupPosition) {
            return 0;
        }

        @Override
        public View getChildData(int groupPosition, int childPosition, View view) {
            return null;
        }
    }
    
    /**
     * Position of the failed row the user asked to retry, or -1; initListLayer uses it once and
     * resets it.
     */
    private int clickRetryIndex = -1;
    
    /**
     * Binds one row by its item's loadType: 5 expired, 2 loading, 4 failed, 3 loaded, and anything
     * else (a new item or a retried one) starts a request. It runs on every redraw, so the request
     * is made only from the final branch, which moves the item to 2 at once.
     */
    public void initListLayer(final int position, final HFLayerWidget item) {
        final CldSubItemBean mCldSubItemBean = mListSub.get(position);
        final HFImageWidget imgContent = (HFImageWidget)CldModeUtils.findWidgetByName(item, "imgContent");
        final HFImageWidget imgBg2 = (HFImageWidget)CldModeUtils.findWidgetByName(item, "imgBg2");
        
        final HFLabelWidget lblAddress = (HFLabelWidget)CldModeUtils.findWidgetByName(item, "lblAddress");
        final HFLabelWidget lblTime = (HFLabelWidget)CldModeUtils.findWidgetByName(item, "lblTime");
        final HFLabelWidget lblLose = (HFLabelWidget)CldModeUtils.findWidgetByName(item, "lblLose");
        final HFLabelWidget tvUnderstand = (HFLabelWidget)CldModeUtils.findWidgetByName(item, "lblUnderstand");
        final HFLabelWidget defeated = (HFLabelWidget)CldModeUtils.findWidgetByName(item, "lblDefeated");
        final HFButtonWidget imgDelete = (HFButtonWidget)CldModeUtils.findWidgetByName(item, "btnDelete");
        final HFImageWidget imgBeing = (HFImageWidget)CldModeUtils.findWidgetByName(item, "imgBeing1");
        final HFLabelWidget lblBeing = (HFLabelWidget)CldModeUtils.findWidgetByName(item, "lblBeing1");
        
        // Rows are reused for different items, so the id and position tag are set again on every
        // bind. Row 0 gets tag 1, which the click handler turns back into index 0.
        imgDelete.setOnClickListener(listener);
        imgDelete.setId(WIDGET_ID_BTN_DELETE);
        imgDelete.setTag(position+1);
        
        if (mCldSubItemBean != null) {
            CldLog.i("listview", "getGroupData index="+position + ";mCldSubItemBean loadtype ="+mCldSubItemBean.loadType);
            lblTime.setText("刷新于:"+CldTmcSubUtil.formatSubTime(mCldSubItemBean.updateTime));
            String title = CldTmcSubUtil.getCitySubName(mCldSubItemBean, true);
            lblAddress.setText(title);
            
            // An expired item shows the notice and the delete button, and no picture.
            if (mCldSubItemBean.loadType == 5) {
                // 已失效
                lblLose.setText("已失效");
                tvUnderstand.setText("给您带来的不便请您谅解");
                defeated.setVisible(false); //默认进来的中间提示
                lblLose.setVisible(true);
                tvUnderstand.setVisible(true);
                imgDelete.setVisible(true);
                imgContent.setVisible(false);
                lblTime.setVisible(false);
                imgBg2.setVisible(true); // 显示背景
                imgBeing.setVisible(false); 
                lblBeing.setVisible(false); 
                clearAnim(imgBeing);
            } else if (mCldSubItemBean.loadType == 2) {
                // 正在加载
                defeated.setVisible(false); //默认进来的中间提示
                lblLose.setVisible(false);
                tvUnderstand.setVisible(false);
                imgDelete.setVisible(false);
                imgContent.setVisible(false);
                lblTime.setVisible(false);
                imgBg2.setVisible(true); // 显示背景
                imgBeing.setVisible(true); 
                lblBeing.setVisible(true); 
                showAnim(imgBeing);
                lblBeing.setText("加载中，请稍候...");
                
            } else if (mCldSubItemBean.loadType == 4 && clickRetryIndex != position) {
                //加载失败不重试
                defeated.setText("加载失败，点击重试");
                defeated.setVisible(true); //默认进来的中间提示
                lblLose.setVisible(false);
                tvUnderstand.setVisible(false);
                imgDelete.setVisible(false);
                imgContent.setVisible(false);
                lblTime.setVisible(false);
                imgBg2.setVisible(true); // 显示背景
                imgBeing.setVisible(false); 
                lblBeing.setVisible(false); 
                clearAnim(imgBeing);
            } else if (mCldSubItemBean.loadType == 3) {
                // 加载完成
                defeated.setVisible(false); //默认进来的中间提示
                lblLose.setVisible(false);
                tvUnderstand.setVisible(false);
                imgDelete.setVisible(false);
                imgContent.setVisible(true);
                lblTime.setVisible(true);
                imgBg2.setVisible(false); // 隐藏背景
                imgBeing.setVisible(false); 
                lblBeing.setVisible(false); 
                clearAnim(imgBeing);
                // The bitmap was decoded in addDataToList and may be recycled in onClose.
                if (mCldSubItemBean.mBitMap != null) {
                    ((ImageView)imgContent.getObject()).setBackgroundColor(Color.rgb(24, 30, 44));
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ALPHA_8;
                    options.inPurgeable = true;
                    options.inInputShareable = true;
                    ((ImageView)imgContent.getObject()).setImageBitmap(mCldSubItemBean.mBitMap);
                }
            } else {
                //else: 初始化生成，显示为加载中
                if (clickRetryIndex == position) {
                    clickRetryIndex = -1;
                }
                
                // When offline, the row is marked failed without a request, so tapping it later
                // starts a retry.
                if (!CldPhoneNet.isNetConnected()) {
                    defeated.setText("加载失败，点击重试");
                    defeated.setVisible(true); //默认进来的中间提示
                    lblLose.setVisible(false);
                    tvUnderstand.setVisible(false);
                    imgDelete.setVisible(false);
                    imgContent.setVisible(false);
                    lblTime.setVisible(false);
                    imgBg2.setVisible(true); // 显示背景
                    imgBeing.setVisible(false); 
                    lblBeing.setVisible(false); 
                    clearAnim(imgBeing);
                    changeLoadType(position, 4);//加载失败
                } else {
                    defeated.setVisible(false); //默认进来的中间提示
                    lblLose.setVisible(false);
                    tvUnderstand.setVisible(false);
                    imgDelete.setVisible(false);
                    imgContent.setVisible(false);
                    lblTime.setVisible(false);
                    imgBg2.setVisible(true); // 显示背景
                    imgBeing.setVisible(true); 
                    lblBeing.setVisible(true); 
                    showAnim(imgBeing);
                    lblBeing.setText("加载中，请稍候...");
                    // Marked as loading before the request, so redraws that happen while it runs
                    // show the spinner and do not request again.
                    changeLoadType(position, 2);//加载中
                    // The callback writes the result onto the captured item. Success with no
                    // picture bytes gives 5, and success with bytes gives 3 plus a decoded bitmap.
                    // Error 25002 gives 5, any other error gives 4. The list is then redrawn.
                    CldRtiApi.getInstance().getSpicAreaImg(mCldSubItemBean.lID, mCldSubItemBean.lCityID, new CldKRtiAPI.ICldGetSpicAreaImgListener() {
                        @Override
                        public void onGetSpicAreaImg(CldErrCode code, CldSpicAreaPicBean picBean) {
                            if (code.errCode == 0) {
                                CldLog.i("listview", "getSpicAreaImg arg0="+position +";done");
                                if (picBean.pic == null) {
                                    mCldSubItemBean.loadType = 5;//数据有误
                                }else {
                                    mCldSubItemBean.loadType = 3;//成功 //修改原来底图状态
                                }
                                addDataToList(picBean);
                            } else {
                                if (code.errCode == 25002) {
                                    mCldSubItemBean.loadType = 5;//数据有误
                                    CldLog.i("listview", "getSpicAreaImg arg0="+position +";error");
                                } else {
                                    mCldSubItemBean.loadType = 4;//加载失败
                                    CldLog.i("listview", "getSpicAreaImg arg0="+position +";error");
                                }
                            }
                            mListWidget.notifyDataChanged();
                        }
                    });
                }
            }
        }
    }
    
    //显示动画
    private void showAnim(HFImageWidget img) {
        // Null-safe, because a row layout might lack the spinner image.
        if (img == null) {
            return;
        }
        ((ImageView)img.getObject()).startAnimation(gpsLocAni);
    }
    
    private void clearAnim(HFImageWidget img) {
        if (img == null) {
            return;
        }
        ((ImageView)img.getObject()).clearAnimation();
    }
    
    //回收内存
    @Override
    protected boolean onClose() {
        reCycleImage();
        CldTmcSubUtil.unInit();
        return super.onClose();
    }
    
    private void reCycleImage() {
        if (mListSub != null) {
            for (CldSubItemBean b : mListSub) {
                // Skips null items and bitmaps already recycled, since recycle is called only once
                // per bitmap.
                if (b != null && b.mBitMap != null && !b.mBitMap.isRecycled()) {
                    b.mBitMap.recycle();
                }
            }
        }
    }

    private void changeLoadType(int pos, int type) {
        // Out-of-range positions and null items are ignored, so a callback for a deleted row
        // changes nothing.
        if (mListSub.size() > pos) {
            CldSubItemBean bean = mListSub.get(pos);
            if (bean == null) {
                return;
            }
            bean.loadType = type;
        }
    }
    
    /**
     * Every item with the same area and city id gets the micro picture, a current timestamp and
     * its own decoded bitmap, so duplicates are all filled.
     */
    private void addDataToList(CldSpicAreaPicBean bean) {
        for (int i = 0; i < mListSub.size(); i++) {
            CldSubItemBean subBean = mListSub.get(i);
            if (bean.areaId == subBean.lID && bean.cityId == subBean.lCityID) {
                subBean.microPic = bean.microPic;
                subBean.updateTime = System.currentTimeMillis();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ALPHA_8;
                options.inPurgeable = true;
                options.inInputShareable = true;
                subBean.mBitMap = CldTmcSubUtil.getPicFromBytes(bean.pic, options);
            }
        }
        
    }
    
    /**
     * Returns 0 while the list has not been read yet (null).
     */
    private int getSubListSize() {
        if (mListSub != null && mListSub.size() != 0) {
            return mListSub.size();
        } else {
            return 0;
        }
    }
    
    /* 回调方法 */
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context context, Message msg) {
            // Message 2368 asks the presenter whether the subscriptions differ from mListSub. If
            // they do, the list reloads now on the subscription tab, or a refresh is held for
            // later on the diagram tab.
            int iparam1 = msg.what;
            switch (iparam1) {
                case 2368: {
                    if (mT5Presenter.checkDataChanged(mListSub)) {
                        if (mCurType == 1) {//路况图页面
                            isSubNeedRefresh = true;
                        } else {
                            getData(false, false);
                        }
                    }
                    break;
                }
                case 2369: {
                    // 回调执行Toast提示
                    Toast.makeText(getContext(), "你刷新过于频繁，很耗流量的哦~", Toast.LENGTH_LONG).show();
                    break;
                }
            }
        }
    }

    /**
     * Sends every bound control and each row's delete button to its action by widget id.
     */
    class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget widget) {
            int widgetId = widget.getId();
            switch (widgetId) {
            case WIDGET_ID_BTN_BACK:// 后退
                HFModesManager.returnMode();
                break;
            // The tag minus one is the row index; for example, tag 3 removes item 2, first from
            // the subscription store and then from the local list. Removing the last item switches
            // to the no-data layer; otherwise the rows are just redrawn.
            case WIDGET_ID_BTN_DELETE: //订阅删除
                Object tag = widget.getTag();
                if (tag instanceof Integer) {
                    Integer pos = (Integer) tag;
                    if (mListSub.size() > pos-1) {
                        CldSubItemBean bean = mListSub.get(pos-1);
                        CldBlockSubApi.getInstance().deleteItem(bean);
                        mListSub.remove(pos-1);
                        if (mListSub.size() == 0) {
                            updateViewAndData();
                        } else {
                            mListWidget.notifyDataChanged();
                        }
                    }
                }
                break;
            case WIDGET_ID_BTN_ADD_SUB:// 添加订阅
            case WIDGET_ID_BTN_ADD_SUB2:// 添加订阅
                // Both add buttons and the more button ask the presenter for blocks in the current
                // city; the answer arrives in getBlockList.
                mT5Presenter.getMoreBlock(mCityId);
                break;
            case WIDGET_ID_BTN_MORE://更多
                mT5Presenter.getMoreBlock(mCityId);
                break;
            case WIDGET_ID_BTN_BTN_CITY: //城市
                mT5Presenter.jumpToT8(mCityId, mCityName, 0);
                break;
            // A manual refresh uses a progress dialog and keeps the old picture on failure;
            // clickAdd counts the tap.
            case WIDGET_ID_BTN_BTN_REFRESH: //刷新
                getData(true, false);
                CldMulClickTip.getInstance().clickAdd();
                break;
            //订阅  图 切换
            case WIDGET_ID_BTN_SWITCH_DIAGRAM: //路况图 
                changeTab(1);
                break;
            case WIDGET_ID_BTN_SWITCH_SUB: //路况订阅
                changeTab(2);
                break;
           // Tapping the loading background retries without a dialog, and a failure is drawn
           // again.
           case WIDGET_ID_IMG_LOAD_BG: //刷新动图信息
               getData(false,true);
               break;
           case WIDGET_ID_BTN_SHARE:
                // The share title joins the city name with the download time, and the raw picture
                // bytes go to CldModeF20. The button is visible only while mAreaBean is loaded.
                String shareTitle = mCityName + "路况简图  " + CldTmcSubUtil.formatSubTime(mAearTime);
                Intent intent = new Intent(getActivity(), CldModeF20.class);
                Bundle bundle = new Bundle();
                bundle.putByteArray("shareBitMap", mAreaBean.pic);
                bundle.putString("title", shareTitle);
                intent.putExtras(bundle);
                HFModesManager.addMode(intent, CldModeF20.class);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Presenter callback with the blocks found for getMoreBlock; the list is passed on with the
     * current city and tab.
     */
    @Override
    public void getBlockList(List<CldSpicAreaBean> list) {
        mT5Presenter.jumpToT6(list, mCityId, mCityName, mCurType);
    }

    @Override
    protected String getModeName() {
        // Name of the layout file whose widgets bindControl and bindLayer look up.
        return "T5.lay";
    }

    /**
     * Null until getData first runs on the subscription tab; the adapter, initListLayer, delete
     * and the message handler all read it.
     */
    private List<CldSubItemBean> mListSub;
    HFExpandableListWidget mListWidget;
    private RotateAnimation gpsLocAni;
    /**
     * Settings key holding the last tab opened, 1 or 2.
     */
    private final String LastEnterType = "last_enter_type"; 
}
