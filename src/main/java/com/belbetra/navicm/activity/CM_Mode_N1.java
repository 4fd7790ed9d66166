/*
 * Shows a nearby-search category list for a point passed in through the intent extras, and opens
 * the matching search or booking mode when a row is tapped. onInit reads the point, its name and
 * the view mode from the intent, then initControls binds the widgets and asks the POI search API
 * how many level-0 type codes there are, which sets the number of rows. When the map cursor mode
 * is 0, the place name is fetched asynchronously and handed back through handler, which stores it
 * in oldName for later intents. A shared mode counter is raised in initControls and lowered in
 * onClose. onReEnter marks the screen as returned-to, so onClose can leave the whole mode stack
 * instead.
 */
package com.belbetra.navicm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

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
import com.belbetra.navicm.entity.InitializationBeansKey;
import com.belbetra.navicm.entity.ViewLoad;
import com.belbetra.ols.api.CldKConfigAPI;

import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPSysEnv;

import java.util.HashMap;

public class CM_Mode_N1 extends BaseHFModeFragment {
    /**
     * Widget ids passed to initControl. Only the back button id is handled in
     * HMIOnCtrlClickListener; the two labels are registered without a listener.
     */
    private static final int WIDGET_ID_BTN_BACK	  		= 1;
    private static final int WIDGET_ID_LBL_SEARCH      =  2;
    private static final int WIDGET_ID_LBL_INFOR	  		= 3;

    private HPSysEnv sysEnv = null;

    /**
     * Static, so every instance shares it. Within this class it is only ever set to true, which
     * lets exitMode be called at most once.
     */
    public static boolean isClose = false;
    private HFExpandableListWidget mLstCircum = null;
    private HMIModeUtils.HMIGlobalVars hmiGvp = null;
    private HFLabelWidget lblSearchResult;
    /**
     * Number of level-0 type codes. The list shows these rows between the three fixed rows and the
     * final row, so this value drives getGroupCount and the row index checks in getGroupData.
     */
    private int TypeCodeNum = 0;
    HPPOISearchAPI pPOISearchApi = null;
    private HPMapView mMapView = null;
    private String keyContent = "";// poi查找关键字
    private boolean isReturn = false; // 判断前一个界面是否为其他搜索界面

    /**
     * Search centre and its name. They are filled from the intent extras and then by the async
     * name lookup, and both are copied into every intent this screen starts.
     */
    private HPDefine.HPWPoint oldPoint = null;
    private String oldName = "";
    private String lastAction = "";
    /**
     * Read and written by the hotel row for its "new" marker flags.
     */
    private InitializationBeansKey initializationBeansKey = null;
    /**
     * View mode from the intent, or -1 when the extra is absent; it is passed to nearSearchTItle
     * to build the title.
     */
    private int currentViewMode = -1;

    @Override
    protected String getModeName() {
        return "N1.lay";
    }

    @Override
    protected boolean onInit() {
        initializationBeansKey = HMIModeUtils.initializationBeansKey;

        sysEnv = NaviAppCtx.getHPSysEnv();
        hmiGvp = (HMIModeUtils.HMIGlobalVars) sysEnv.getHmiGvp();
        pPOISearchApi = sysEnv.getPOISearchAPI();
        mMapView = sysEnv.getMapView();
        oldPoint = new HPDefine.HPWPoint();

        Intent intent = getIntent();
        if (null != intent) {
            lastAction = intent.getStringExtra("lastAction");
            oldName = intent.getStringExtra("poiName");
            // Missing coordinates default to 0. Missing strings come back as null, which the empty
            // check below also covers.
            oldPoint.setX(intent.getLongExtra("pointX", 0));
            oldPoint.setY(intent.getLongExtra("pointY", 0));
            currentViewMode = intent.getIntExtra("currentViewMode", -1);
        }

        // TextUtils.isEmpty treats null and empty alike, so a missing poiName extra also gets its
        // name from NaviAppUtil.getPoiName.
        if (TextUtils.isEmpty(oldName)) {
            oldName = NaviAppUtil.getPoiName(oldName);
        }
        initControls();

        return true;
    }

    /**
     * 设置控件消息响应
     * */
    private boolean initControls() {
        // 消息处理
        HMIOnCtrlClickListener listener = new HMIOnCtrlClickListener();

        HMIModeUtils.initControl(WIDGET_ID_BTN_BACK, this, "btnReturn", listener, true, true);
        HMIModeUtils.initControl(WIDGET_ID_LBL_SEARCH, this, "lblCircumSearch", null, true, true);
        HMIModeUtils.initControl(WIDGET_ID_LBL_INFOR, this, "lblSearchResult", null, true, true);
        lblSearchResult = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblSearchResult");
        mLstCircum = (HFExpandableListWidget) HMIModeUtils.findWidgetByName(this, "lstCircum");
        if (null != mLstCircum) {
            mLstCircum.setAdapter(new HMIMenusAdapter());
        }

        HPPOISearchAPI pPOISearchApi = sysEnv.getPOISearchAPI();
        setOnMessageListener(new HMIOnMessageListener());
        // Asks for level 0 with an empty key. The returned count feeds getGroupCount and the
        // position checks in getGroupData.
        TypeCodeNum = pPOISearchApi.searchTypeCodeByLevel(0, "", 0);

        // Raises the shared mode counter. onClose lowers it again with setModeNum(false, 1) unless
        // it leaves the whole stack.
        HMIModeUtils.setModeNum(true, 1);
        isReturn = false;
        HMIModeUtils.nearSearchTItle(currentViewMode, sysEnv, lblSearchResult);
        // 光标模式为0时，获取地点名称
        if (mMapView.getCursorMode() == 0) {
            getPoiName();
        }
        return true;
    }

    /**
     * 消息再次触发，显示的再次更新
     * */
    @Override
    protected boolean onReEnter() {
        // Tells onClose that the user came back to this screen from a later mode.
        isReturn = true;
        mLstCircum.notifyDataChanged();
        return super.onReEnter();
    }


    /**
     * 界面关闭的实现。
     */
    @Override
    protected boolean onClose() {
        // Count is read with -1. When the screen was returned to and the count is 3 or more, the
        // whole mode stack is left through exitMode and true is returned, without lowering the
        // counter or calling super.onClose.
        int countTotal = HMIModeUtils.getModeNum(-1);
        if (isReturn) {
            if (countTotal >= 3) {
                if (!isClose) {
                    isClose = true;
                    HFModesManager.exitMode();
                }
                return true;
            }
        } else if (lastAction != null && lastAction.length() > 0) {
            lastAction.equals("searchAction");
        }
        HMIModeUtils.setModeNum(false, 1);
        return super.onClose();
    }

    /**
     * 消息处理函数.
     */
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context context, Message msg) {
            int msgID = msg.what;
        }
    };

    /**
     * 获取当前位置的名称
     */

    private void getPoiName() {
        // The point used is the one from the intent. The lookup result arrives at handler as
        // message 50008 on success or 50009 on failure.
        ViewLoad viewLoad = new ViewLoad(oldPoint, false, null, -1, -1);
        viewLoad.setHandler(handler);
        // 成功失败的请求放在handler处去请求
        viewLoad.setMsgWhatSucced(50008);
        viewLoad.setMsgWhatFail(50009);

        viewLoad.showAsyn();
    }

    /**
     * Handler for update ui
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Both outcomes store msg.obj, passed through NaviAppUtil.getPoiName, as oldName
            // before the switch, so later row taps send the looked-up name. The title is then
            // rebuilt either way.
            handler.removeMessages(1);
            System.out.println("N1N1N1获取成功成功--");
            String poiName = (String) msg.obj;
            poiName = NaviAppUtil.getPoiName(poiName);
            oldName = poiName;
            switch (msg.what) {
                case 50008:
                    HMIModeUtils.nearSearchTItle(currentViewMode, sysEnv, lblSearchResult);
                    break;
                case 50009:
                    HMIModeUtils.nearSearchTItle(currentViewMode, sysEnv, lblSearchResult);
                    break;
            }
        }
    };

    private class HMIMenusAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
        @Override
        public int getChildCount(int groupIndex) {
            return 0;
        }

        @Override
        public View getChildData(int groupIndex, int childIndex, View listItem) {
            return null;
        }

        @Override
        public int getGroupCount() {
            // Three fixed rows, then TypeCodeNum category rows, then one "more categories" row.
            // With TypeCodeNum 5 there are 9 rows: rows 0–2 are fixed, rows 3–7 show type items
            // 0–4, and row 8 is the more row.
            return  TypeCodeNum + 4;
        }

        @Override
        public View getGroupData(final int position, final View listItem) {
            // listItem is reused across rows, so every bind hides imgUpdate again and replaces the
            // click listener before the text and icon are set for this position.
            HFLayerWidget layer = (HFLayerWidget) listItem;
            final HFImageWidget imgUpdate = (HFImageWidget) HMIModeUtils.findWidgetByName(layer, "imgUpdate");
            final HFImageWidget imgPoiIcon = (HFImageWidget) HMIModeUtils.findWidgetByName(layer, "imgPoiIcon");
            HFLabelWidget lblPoiName = (HFLabelWidget) HMIModeUtils.findWidgetByName(layer, "lblPoiName");
            if (lblPoiName != null) {
                final HPPOISearchAPI.HPPSTypeInfo typeInfo = new HPPOISearchAPI.HPPSTypeInfo();
                imgUpdate.setVisible(false);
                if (position == 0) {
                    lblPoiName.setText("团购");
                    // Position 0 gives 47260 and position 1 gives 47270 as the drawable id.
                    int imgID = (position + 4726) * 10;
                    HMIModeUtils.setWidgetDrawable(imgPoiIcon, imgID);
                } else if (position == 1) {
                    lblPoiName.setText("优惠");
                    int imgID = (position + 4726) * 10;
                    HMIModeUtils.setWidgetDrawable(imgPoiIcon, imgID);
                } else if (position == 2) {
                    lblPoiName.setText("酒店预订");
                    int imgID = 47410;
                    HMIModeUtils.setWidgetDrawable(imgPoiIcon, imgID);
                    if (initializationBeansKey.isNotDisplayNearNewPic()) {
                        imgUpdate.setVisible(false);
                    }
                    // Binding the hotel row clears the display-new-point flag.
                    if (initializationBeansKey.isDisplayNearNewPoint()) {
                        initializationBeansKey.setDisplayNearNewPoint(false);
                    }
                } else if (position > 2) {
                    if (position == (TypeCodeNum + 3)) {
                        lblPoiName.setText("更多分类");
                        int imgID = 47400;
                        HMIModeUtils.setWidgetDrawable(imgPoiIcon, imgID);
                    } else {
                        // Row position maps to type item position - 3, so row 3 reads item 0. The
                        // click listener captures typeInfo, so it keeps the name read at this
                        // bind.
                        pPOISearchApi.getTypeInfoItem(1, 1, position - 3, typeInfo);
                        lblPoiName.setText(typeInfo.getName());
                        int imgID = 0;
                        if (imgPoiIcon != null) {
                            if (!TextUtils.isEmpty(typeInfo.getName())) {
                                if (typeInfo.getName().equals("酒店、宾馆")) {
                                    imgID = 47370;
                                } else {
                                    // Row 3 gives (3 + 4725) * 10 = 47280. A type named 酒店、宾馆 uses
                                    // 47370 instead, and an empty name leaves the id at 0.
                                    imgID = (position + 4726 - 1) * 10;
                                }
                            }
                            HMIModeUtils.setWidgetDrawable(imgPoiIcon, imgID);
                        }
                    }
                }
                // Each of the three fixed rows returns early when there is no network or its
                // server switch (15, 16 or 17) is 0, and that also skips the analytics event at
                // the end. Row 1 checks its switch before the network; rows 0 and 2 check the
                // network first.
                listItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (position == 0) {
                            keyContent = "团购";
                            if (HMIModeUtils.isPromptNoNet())
                                return;
                            if (CldKConfigAPI.getInstance().getSvrSwitch(15) == 0) {//后台服务开关
                                HMIModeUtils.promptComingSoon();//暂不支持
                                return;
                            }
                            initializationBeansKey.setNotDisplayNearNewPic(true);// 周边搜索不显示new图标了
                            imgUpdate.setVisible(false);

                            Intent intent = new Intent(getContext(), CM_Mode_N11.class);
                            intent.putExtra("pointX", oldPoint.getX());
                            intent.putExtra("pointY", oldPoint.getY());
                            intent.putExtra("oldname", oldName);
                            HFModesManager.createMode(intent);
                        } else if (position == 1) {
                            if (CldKConfigAPI.getInstance().getSvrSwitch(16) == 0) {//后台服务开关
                                HMIModeUtils.promptComingSoon();// 暂不支持
                                return;
                            }
                            keyContent = "优惠";
                            if (HMIModeUtils.isPromptNoNet())
                                return;
                            initializationBeansKey.setNotDisplayNearNewPic(true);// 周边搜索不显示new图标了
                            imgUpdate.setVisible(false);
                            Intent intent = new Intent(getContext(), CM_Mode_N12.class);
                            intent.putExtra("pointX", oldPoint.getX());
                            intent.putExtra("pointY", oldPoint.getY());
                            intent.putExtra("oldname", oldName);
                            HFModesManager.createMode(intent);
                        } else if (position == 2) {
                            if (HMIModeUtils.isPromptNoNet())
                                return;
                            if (CldKConfigAPI.getInstance().getSvrSwitch(17) == 0) {//后台服务开关
                                HMIModeUtils.promptComingSoon();//暂不支持
                                return;
                            }
                            keyContent = "酒店预订";
                            initializationBeansKey.setNotDisplayNearNewPic(true);// 周边搜索不显示new图标了
                            imgUpdate.setVisible(false);
                            Intent intent = new Intent(getContext(), CM_Mode_H1.class);
                            intent.putExtra("pointX", oldPoint.getX());
                            intent.putExtra("pointY", oldPoint.getY());
                            intent.putExtra("oldname", oldName);
                            HFModesManager.createMode(intent);
                        } else {
                            // Written to the shared global vars before the intent is built. For
                            // the more row it equals TypeCodeNum.
                            hmiGvp.position = position - 3;
                            Intent intent = null;
                            if ((TypeCodeNum + 3) == position) {
                                keyContent = "更多分类";
                                intent = new Intent(getActivity(), CM_Mode_N1_1.class);
                            } else {
                                keyContent = typeInfo.getName();
                                intent = new Intent(getActivity(), CM_Mode_N13.class);
                            }
                            intent.putExtra("categorySearch", keyContent);
                            intent.putExtra("poiContentSearch", oldName);
                            intent.putExtra("poiX", oldPoint.getX());
                            intent.putExtra("poiY", oldPoint.getY());
                            intent.putExtra("position", hmiGvp.position);
                            // The category search opens when the network is up or an offline map
                            // covers oldPoint. Otherwise only the no-network prompt runs, and the
                            // analytics event below is still sent.
                            boolean isNetCollect = HMIModeUtils.isNetworkConnected();
                            boolean isExistPoi = NaviAppCtx.isOfflineMapExist(oldPoint, null);
                            if (!isNetCollect && !isExistPoi) {
                                HMIModeUtils.isPromptNoNet();
                            } else
                                HFModesManager.createMode(intent);
                        }
                        // 统计部分支持
                        HashMap<String, String> evtParam = new HashMap<String, String>();
                        // keyContent holds the label of the tapped row and is logged as the
                        // category.
                        evtParam.put("CMSER_CICRE_TYPE", keyContent); // 分类
                        NaviAppUtil.onUmengEvent("CMSER_CICRE", evtParam);
                    }
                });

            }
            return listItem;
        }
    }

    class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget sender) {
            // Only the back button has this listener, and it returns to the previous mode.
            switch (sender.getId()) {
                case WIDGET_ID_BTN_BACK:
                    HFModesManager.returnMode();
                    break;
                default:
                    break;
            }
        }

    }

}
