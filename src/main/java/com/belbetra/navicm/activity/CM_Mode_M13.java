/*
 * Shows the saved favorite addresses in either a grouped or a flat expandable list and turns a
 * tapped entry into a map view, a picked route point or a route calculation. Setup reads the
 * shared system environment, wires the buttons and the four list widgets, and requests the address
 * data. The lists are drawn only when message 10039 arrives with a fresh AddressDataBeans; the
 * adapters then read the groupList and addressMap fields on every call. The static entry action id
 * is checked throughout; when it equals 46 the underscored widget set is used, navigation buttons
 * are hidden and a tap writes the address into the shared route position and returns. Otherwise a
 * tap opens the map mode, and a navigation button plans a route from the map centre to the
 * address.
 */
package com.belbetra.navicm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.navi.api.favorites.CldAddrFavorites;
import com.belbetra.cm.navi.ui.utils.CldRouteUtil;
import com.belbetra.cm.navi.ui.utils.CldSynchUtil;
import com.belbetra.cm.online.api.CldFavorites;
import com.belbetra.navicm.appframe.HMIMapSurround;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.HMIRouteUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.entity.AddressDataBeans;
import com.belbetra.navicm.entity.GroupIndexData;
import com.belbetra.navicm.entity.HPAddressBookItemBean;
import com.belbetra.navicm.entity.InitializationBeansKey;
import com.belbetra.navicm.util.CldCustomDialogUtil;

import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPSysEnv;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.List;
import java.util.Map;

/**
 * Mode fragment for the favorites list; it also receives the route-condition dialog's choice
 * through OnAlertSelectId.
 */
public class CM_Mode_M13 extends BaseHFModeFragment implements HMIModeUtils.OnAlertSelectId {
    /**
     * 返回
     */
    private final static int WIDGET_ID_BTN_BACK                = 1;
    /**
     * 编辑
     */
    private final static int WIDGET_ID_BTN_EDITOR              = 2;
    /**
     * 同步
     */
    private final static int WIDGET_ID_BTN_SYNCHRONIZATION     = 3;

    /**
     * Shared system environment, read once in onInit and used again to reach the route planner
     * when the back key cancels a calculation.
     */
    private HPSysEnv sysEnv = null;
    /**
     * Global HMI variables shared with other modes; this class writes the picked route position
     * and the map position fields into it.
     */
    private HMIModeUtils.HMIGlobalVars hmiGvp = null;

    private HPRoutePlanAPI rpApi;

    private HPMapView mapView;

    /**
     * The four lists form two pairs: the unsuffixed pair is shown when the entry action id is not
     * 46, the underscored pair when it is 46, and the other pair stays hidden.
     */
    private HFExpandableListWidget mGroupLstCircum = null;
    private HFExpandableListWidget mNonGroupLstCircum = null;
    private HFExpandableListWidget mGroupLstCircum_ = null;
    private HFExpandableListWidget mNonGroupLstCircum_ = null;

    // 同步控件
    private HFImageWidget imgCloud;
    /**
     * The sync image and label are handed to CldSynchUtil at setup, on re-entry and after a
     * successful sync.
     */
    private HFLabelWidget lblcloudd = null;
    /**
     * True when favorites are stored by group; chooses the grouped adapter or the flat one in
     * displayCategory and is passed on to the editor mode.
     */
    private boolean isGroup = false;
    boolean isGroupFlag = true;
    private HMIMenusGroupAdapter groupAdapter;
    private HMIMenusAdapter nonGroupAdapter;
    /**
     * Ordered group keys: row position i of the grouped list maps to the key groupList.get(i),
     * which is then looked up in addressMap.
     */
    private List<Integer> groupList = null;// 分组key集合
    /**
     * Group key to group data; the flat list reads only the entry under key -2.
     */
    private Map<Integer, GroupIndexData> addressMap = null;// 收藏夹单组实体
    /**
     * Starts as an empty bean set, so the lists show nothing until message 10039 replaces it
     * together with groupList and addressMap.
     */
    private AddressDataBeans addressDate = new AddressDataBeans();// 所有分组数据
    private InitializationBeansKey initializationBeansKey = null;

    @Override
    protected String getModeName() {
        return "M13.lay";
    }

    /**
     * Controls are set up only after the environment, route planner, map view and empty data
     * collections are in place, because the listeners and adapters wired in initControls read
     * these fields.
     */
    @Override
    protected boolean onInit() {
        sysEnv = NaviAppCtx.getHPSysEnv();
        hmiGvp = (HMIModeUtils.HMIGlobalVars) sysEnv.getHmiGvp();
        rpApi = sysEnv.getRoutePlanAPI();
        // 取得底图控件
        mapView = sysEnv.getMapView();

        // These references point into the initial empty addressDate; later they are swapped for
        // the lists of the bean set carried by message 10039.
        groupList = addressDate.getGroupList();
        addressMap = addressDate.getAddressMap();
        initializationBeansKey = HMIModeUtils.initializationBeansKey;
        initControls();
        return true;
    }

    /**
     * Wires the back, sync and editor buttons to one shared click listener keyed by widget id,
     * connects the flat lists to row clicks and the grouped lists to child clicks, and shows one
     * list pair depending on the entry action id. Returns true in every case.
     */
    private boolean initControls() {

        HMIOnCtrlClickListener listener = new HMIOnCtrlClickListener();
        HMIModeUtils.initControl(WIDGET_ID_BTN_BACK, this, "btnReturn", listener, true, true);
        HMIModeUtils.initControl(WIDGET_ID_BTN_SYNCHRONIZATION, this, "btnBottom_t", listener, true, true);

        mNonGroupLstCircum = (HFExpandableListWidget) HMIModeUtils.findWidgetByName(this, "lstNone_Collection_Site");
        mNonGroupLstCircum.setOnGroupClickListener(new HMIListGroupClickListener());

        mGroupLstCircum = (HFExpandableListWidget) HMIModeUtils.findWidgetByName(this, "lstCollection_Site");
        mGroupLstCircum.setOnChildClickListener(new OnListChildClickGroupInterface());

        mNonGroupLstCircum_ = (HFExpandableListWidget) HMIModeUtils.findWidgetByName(this, "lstNone_Collection_Site1");
        mNonGroupLstCircum_.setOnGroupClickListener(new HMIListGroupClickListener());

        mGroupLstCircum_ = (HFExpandableListWidget) HMIModeUtils.findWidgetByName(this, "lstCollection_Site1");
        mGroupLstCircum_.setOnChildClickListener(new OnListChildClickGroupInterface());
        imgCloud = (HFImageWidget) HMIModeUtils.findWidgetByName(this, "imgBottom");

        HFLayerWidget layBottom = findLayerByName("layBottom");

        lblcloudd = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblBottom_");
        // Entry action id 46: the editor button is set up with both flags false and the bottom
        // sync layer is hidden, so only the underscored lists remain visible. In any other case
        // the editor and bottom layer are shown with the unsuffixed lists.
        if (HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE == 46) {
            HMIModeUtils.initControl(WIDGET_ID_BTN_EDITOR, this, "btnEditor", listener, false, false);

            layBottom.setVisible(false);

            mNonGroupLstCircum.setVisible(false);
            mNonGroupLstCircum_.setVisible(true);

            mGroupLstCircum.setVisible(false);
            mGroupLstCircum_.setVisible(true);
        } else {
            HMIModeUtils.initControl(WIDGET_ID_BTN_EDITOR, this, "btnEditor", listener, true, true);
            layBottom.setVisible(true);
            mNonGroupLstCircum.setVisible(true);
            mNonGroupLstCircum_.setVisible(false);

            mGroupLstCircum.setVisible(true);
            mGroupLstCircum_.setVisible(false);
        }

        // The sync widgets must exist before the sync helper gets them, so these calls follow the
        // widget lookups above.
        CldSynchUtil.getInstance().setSynchTvw(lblcloudd);
        CldSynchUtil.getInstance().setSynchImg(imgCloud);

        // The message listener is registered before the data request below, so the reply that
        // fills the lists can be handled.
        setOnMessageListener(new HMIOnMessageListener());

        // The grouping mode is read first so the request asks for data in the layout the lists
        // will show.
        isGroup = CldAddrFavorites.isGroupedAddress();
        CldAddrFavorites.getAddressDatas(isGroup);

        return true;
    }

    /**
     * 以收藏地址为终点、地图中心为起点设置算路
     *
     * @param groupIndex
     * @param childIndex
     */

    private void displayRoutePlan(int groupIndex, int childIndex) {
        // The POI name stays empty when the favorite has no name, so the destination is then set
        // with an empty label.
        String district_name = "";

        // For the flat list the group key is -2 and childIndex is the row position; for the
        // grouped list it is the real group key from groupList.
        GroupIndexData groupIndexData = addressMap.get(groupIndex);
        HPAddressBookItemBean addressbookItem = groupIndexData.getAddressList().get(childIndex);

        if (addressbookItem == null) {
            return;
        }
        if (addressbookItem.getAddressName() != null && addressbookItem.getAddressName().length() > 0) {
            district_name = NaviAppUtil.getPoiName(addressbookItem.getAddressName());
        }

        // A destination is set only when at least one coordinate is positive; a favorite at (0, 0)
        // leaves the planner unchanged. The start needs both map-centre coordinates positive, so a
        // centre of (0, 5) sets the destination but no start.
        if (addressbookItem.getAddressPointX() > 0 || addressbookItem.getAddressPointY() > 0) {
            HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
            wPoint.setX(addressbookItem.getAddressPointX());
            wPoint.setY(addressbookItem.getAddressPointY());
            rpApi.setDestination(wPoint, district_name);
            // 我的位置
            HPDefine.HPWPoint startwPoint = new HPDefine.HPWPoint();
            // The start point is the current map centre, labelled with the "my location" string
            // resource, not a GPS fix.
            mapView.getCenter(0, startwPoint);
            if ((startwPoint.getX() > 0 && startwPoint.getY() > 0)) {
                rpApi.setStarted(startwPoint, NaviAppUtil.getString(R.string.mode_m1_label_lbl_mylocation));
            }
        }

    }

    /**
     * Called when an item of the dialog opened by a navigation button is chosen; the start and
     * destination were set by displayRoutePlan before the dialog opened.
     */
    @Override
    public void onDialogItemClick(int dialogType, int whichButton) {
        // Only button indexes below 4 start a calculation; any other index closes without
        // planning.
        if (whichButton < 4) {
            HPRoutePlanAPI.HPRPPosition started = new HPRoutePlanAPI.HPRPPosition();
            rpApi.getStarted(started);
            HPRoutePlanAPI.HPRPPosition destination = new HPRoutePlanAPI.HPRPPosition();
            rpApi.getDestination(destination);
            // The chosen button index is turned into a route condition, and the route is then
            // calculated with no via point.
            int condition = HMIMapSurround.getClickRoutePlanContion(whichButton);
            CldRouteUtil.calcRoute(this, started, null, destination, condition, 3);
        }
    }

    /**
     * Used when the entry action id is 46: the tapped favorite's point and name go into the shared
     * route position, and the mode then returns to the one that opened it.
     */
    private void returnRoutePlay(int addressGroupIndex, int childIndex) {
        GroupIndexData groupIndexData = addressMap.get(addressGroupIndex);
        HPAddressBookItemBean out_pAddressBook = groupIndexData.getAddressList().get(childIndex);
        // The shared position is created lazily, so the first pick also works when no earlier mode
        // has set one.
        if (hmiGvp.currentRPPosition == null) {
            hmiGvp.currentRPPosition = new HPRoutePlanAPI.HPRPPosition();
        }
        HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
        wPoint.setX(out_pAddressBook.getAddressPointX());
        wPoint.setY(out_pAddressBook.getAddressPointY());
        hmiGvp.currentRPPosition.setPoint(wPoint);
        hmiGvp.currentRPPosition.setName(out_pAddressBook.getAddressName());

        // Both fields are written before returning, so the previous mode can read them when it
        // regains focus.
        HFModesManager.returnMode();
    }

    /**
     * 定位到地图
     *
     * @param addressGroupIndex
     * @param childIndex
     */
    private void locationMap(int addressGroupIndex, int childIndex) {
        // The whole group is sent to the map mode, not just the tapped item, and the tapped index
        // travels separately in hmiGvp.position.
        GroupIndexData groupIndexData = addressMap.get(addressGroupIndex);

        Intent intent = new Intent();
        // The child index is stored with an offset of 2000, so row 3 is stored as 2003, and the
        // shared current position is reset to (0, 0).
        hmiGvp.position = childIndex + 2000;
        hmiGvp.currentPosition.setX(0);
        hmiGvp.currentPosition.setY(0);

        // The group data travels as an Intent extra, so GroupIndexData must be Serializable or
        // Parcelable.
        intent.putExtra("addressDate", groupIndexData);
        intent.setClass(getActivity(), CldModeB2.class);
        HFModesManager.createMode(intent);
    }

    /**
     * 刷新收藏夹列表
     */
    private void displayCategory() {
        // Nothing is drawn unless all four list widgets were found, because the code below
        // switches visibility between the pairs.
        if (isGroup) {
            if (mGroupLstCircum == null || mNonGroupLstCircum == null || mGroupLstCircum_ == null || mNonGroupLstCircum_ == null) {
                return;
            }
            // The first refresh attaches a new adapter to the list of the active pair. Later
            // refreshes detach, notify and reattach the same adapter; it reads groupList and
            // addressMap on every call, so the list reflects the data just swapped in.
            if (groupAdapter == null) {
                groupAdapter = new HMIMenusGroupAdapter();
                if (HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE == 46) {

                    mGroupLstCircum_.setAdapter(groupAdapter);
                } else {

                    mGroupLstCircum.setAdapter(groupAdapter);
                }
            } else {
                if (HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE == 46) {
                    mGroupLstCircum_.setAdapter(null);
                    mGroupLstCircum_.notifyDataChanged();
                    mGroupLstCircum_.setAdapter(groupAdapter);
                } else {

                    mGroupLstCircum.setAdapter(null);
                    mGroupLstCircum.notifyDataChanged();
                    mGroupLstCircum.setAdapter(groupAdapter);
                }
            }
            // The mask holds every group index; with three groups it is {0, 1, 2}, and an empty
            // groupList gives an empty mask.
            int[] mask = new int[groupList.size()];

            for (int i = 0; i < mask.length; i++) {
                mask[i] = i;
            }
            // Only the grouped list of the active pair is made visible, and the flat list of the
            // same pair is hidden.
            if (HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE == 46) {
                mGroupLstCircum_.setVisible(true);
                mGroupLstCircum_.setMaskCollapseGroups(mask);
                mGroupLstCircum_.expandGroup(-1);
                mGroupLstCircum_.expandGroup(-1);

                mNonGroupLstCircum_.setVisible(false);
            } else {
                mGroupLstCircum.setVisible(true);
                mGroupLstCircum.setMaskCollapseGroups(mask);
                mGroupLstCircum.expandGroup(-1);
                mGroupLstCircum.expandGroup(-1);
                mNonGroupLstCircum.setVisible(false);
            }
        } else {
            if (mGroupLstCircum == null || mNonGroupLstCircum == null || mGroupLstCircum_ == null || mNonGroupLstCircum_ == null) {
                return;
            }
            // The flat adapter is created and attached only once; later refreshes only notify the
            // list, so the attached adapter rereads the entry under key -2.
            if (nonGroupAdapter == null) {
                nonGroupAdapter = new HMIMenusAdapter();

                // In the flat list every address is a group row with no children, so the mask
                // holds only index 0.
                int[] mask = new int[] { 0 };
                if (HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE == 46) {
                    mNonGroupLstCircum_.setAdapter(nonGroupAdapter);
                    mNonGroupLstCircum_.setMaskCollapseGroups(mask);
                    mNonGroupLstCircum_.expandGroup(-1);
                    mNonGroupLstCircum_.expandGroup(-1);
                } else {
                    mNonGroupLstCircum.setAdapter(nonGroupAdapter);
                    mNonGroupLstCircum.setMaskCollapseGroups(mask);
                    mNonGroupLstCircum.expandGroup(-1);
                    mNonGroupLstCircum.expandGroup(-1);
                }
            } else {
                if (HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE == 46) {
                    mNonGroupLstCircum_.notifyDataChanged();
                    mNonGroupLstCircum_.expandGroup(-1);
                    mNonGroupLstCircum_.expandGroup(-1);
                } else {
                    mNonGroupLstCircum.notifyDataChanged();
                    mNonGroupLstCircum.expandGroup(-1);
                    mNonGroupLstCircum.expandGroup(-1);
                }
            }

            // After refreshing, the flat list of the active pair is shown and the grouped list of
            // that pair is hidden.
            if (HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE == 46) {
                mNonGroupLstCircum_.setVisible(true);
                mGroupLstCircum_.setVisible(false);
            } else {
                mNonGroupLstCircum.setVisible(true);
                mGroupLstCircum.setVisible(false);
            }

        }

    }

    /**
     * Returning to this mode requests the favorites again, because another mode such as the editor
     * may have changed them.
     */
    @Override
    protected boolean onReEnter() {
        updateDateList();
        return super.onReEnter();
    }

    /**
     * Rereads the grouping mode and requests the data again; the lists redraw only when the reply
     * arrives as message 10039. The sync widgets are also handed to the helper again.
     */
    public void updateDateList() {
        isGroup = CldAddrFavorites.isGroupedAddress();
        // 更新列表数据
        CldAddrFavorites.getAddressDatas(isGroup);
        CldSynchUtil.getInstance().setSynchTvw(lblcloudd);
        CldSynchUtil.getInstance().setSynchImg(imgCloud);
    }

    /**
     * 关闭时若进度框在显示则关闭进度框
     */
    @Override
    protected boolean onClose() {
        // A progress box left open by a route calculation would otherwise stay visible after this
        // mode closes.
        if (HFModesManager.isShowingProgress()) {
            HFModesManager.closeProgress();
        }
        return super.onClose();
    }

    /**
     * 返回键处理：显示进度框时取消算路，否则返回
     */
    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
        // Only the release of the back key is handled; every other event returns false and is left
        // to the caller.
        if (event.getEventType() == HPWidgetEventType.eWidgetEventType_Key) {
            HPWidgetEvent.HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getEventSubtype() == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
                // While a progress box is shown, back cancels an ongoing route calculation and
                // consumes the key; if no route is being planned, false is returned so the key is
                // not consumed here.
                if (HFModesManager.isShowingProgress()) {
                    if (HMIMapSurround.isPlaningRoute()) {
                        HPRoutePlanAPI pRpApi = sysEnv.getRoutePlanAPI();
                        pRpApi.cancelRouteCalc();
                        return true;
                    }
                    return false;
                }
                // With no progress box, back leaves the mode and the key is consumed.
                backMethord();
                return true;
            }
        }
        return false;
    }

    /**
     * When the entry action id is not 46, back goes to the mode named "M19" with argument 0; with
     * 46 it returns to the previous mode.
     */
    private void backMethord() {
        if (HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE != 46) {
            HFModesManager.returnToMode("M19", 0);
        } else {
            HFModesManager.returnMode();
        }
    }

    /*************************************************** Private class ***************************************************/

    protected class HMIListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {

        /**
         * Handles taps on flat-list rows, where groupPosition is the address index under key -2.
         * With action id 46 the address is returned as a route point; otherwise the map opens only
         * when the data is not grouped.
         */
        @Override
        public void OnClick(HFBaseWidget parent, HFLayerWidget sender, int groupPosition) {
            if (HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE == 46) {
                returnRoutePlay(-2, groupPosition);
            } else {
                if (!isGroup) {
                    locationMap(-2, groupPosition);
                }
            }
        }
    }

    /**
     * 非分组适配器
     */
    class HMIMenusAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
        /**
         * Each address under key -2 becomes its own group row, so five flat favorites give five
         * rows; a missing key, a null list or an empty list gives 0.
         */
        @Override
        public int getGroupCount() {
            return addressMap != null && addressMap.containsKey(-2)
                    && addressMap.get(-2).getAddressList() != null
                    && addressMap.get(-2).getAddressList().size() > 0 ? addressMap.get(
                    -2).getAddressList().size() : 0;

        }

        /**
         * Flat rows have no children.
         */
        @Override
        public int getChildCount(int groupIndex) {
            return 0;
        }

        /**
         * Fills a reused row layer. The row is filled only while the current mode is named "M13";
         * otherwise the layer is returned unchanged.
         */
        @Override
        public View getGroupData(int groupIndex, View listItem) {

            final HFLayerWidget layer = (HFLayerWidget) listItem;
            HFModeWidget mode = HFModesManager.getCurrentMode();
            if (mode != null && mode.getName()!=null && mode.getName().toString().equals("M13")) {
                HFLabelWidget lblCollection_Site_to;
                HFButtonWidget btnCollection_Site_t;
                HFImageWidget widget;
                HFImageWidget widget1;
                HFLabelWidget widget2;
                // With action id 46 the navigation label, line, image and button in the row are
                // hidden, so the row can only be tapped to pick the address. Otherwise the
                // unsuffixed widgets are looked up and left as they are.
                if (HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE == 46) {
                    lblCollection_Site_to = (HFLabelWidget) HMIModeUtils.findWidgetByName(layer, "lblCollection_Site_to_1");
                    btnCollection_Site_t = (HFButtonWidget) HMIModeUtils.findWidgetByName(layer, "btnbtnCollection_Site_t1");

                    HFImageWidget imgNavigation = (HFImageWidget) HMIModeUtils.findWidgetByName(layer,
                            "imgNavigation_1");
                    HFImageWidget imgline_ = (HFImageWidget) HMIModeUtils.findWidgetByName(layer, "imgline_1");
                    HFLabelWidget lblNavigation = (HFLabelWidget) HMIModeUtils.findWidgetByName(layer, "lblNavigation_1");
                    lblNavigation.setVisible(false);
                    imgline_.setVisible(false);
                    imgNavigation.setVisible(false);
                    btnCollection_Site_t.setVisible(false);
                } else {
                    lblCollection_Site_to = (HFLabelWidget) HMIModeUtils.findWidgetByName(layer, "lblCollection_Site_to_");
                    btnCollection_Site_t = (HFButtonWidget) HMIModeUtils.findWidgetByName(layer, "btnbtnCollection_Site_t");

                    widget = (HFImageWidget) HMIModeUtils.findWidgetByName(layer, "imgNavigation_");
                    widget1 = (HFImageWidget) HMIModeUtils.findWidgetByName(layer, "imgline_");
                    widget2 = (HFLabelWidget) HMIModeUtils.findWidgetByName(layer, "lblNavigation_");
                }

                // The row index is the position in the address list under key -2, the same index
                // the row-click listener passes on.
                GroupIndexData groupIndexData = addressMap.get(-2);

                HPAddressBookItemBean addressbookItem = groupIndexData.getAddressList().get(groupIndex);
                if (addressbookItem.getAddressName() != null && addressbookItem.getAddressName().length() > 0) {
                    if (lblCollection_Site_to != null) {

                        lblCollection_Site_to.setText(addressbookItem.getAddressName());

                    }
                }
                // The row index is copied into a final local because the anonymous listener below
                // captures it.
                final int currentPosition = groupIndex;
                if (HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE != 46 && btnCollection_Site_t != null) {
                    btnCollection_Site_t.setOnClickListener(new HFBaseWidget.HFOnWidgetClickInterface() {
                        @Override
                        public void onClick(HFBaseWidget arg0) {
                            // The flag from the shared initialization beans decides whether the
                            // user first picks a route condition in a dialog or the route is
                            // calculated at once with the current route ways.
                            boolean flag = initializationBeansKey.isCalculationPathValue();

                            // In both branches the start and destination are set first; the dialog
                            // path finishes later in onDialogItemClick.
                            if (!flag) {
                                displayRoutePlan(-2, currentPosition);
                                // 显示提示对话框
                                CldCustomDialogUtil.showDialog(getActivity(), 0, CM_Mode_M13.this);
                                return;
                            } else {
                                displayRoutePlan(-2, currentPosition);

                                HPRoutePlanAPI.HPRPPosition started = new HPRoutePlanAPI.HPRPPosition();
                                rpApi.getStarted(started);

                                HPRoutePlanAPI.HPRPPosition destination = new HPRoutePlanAPI.HPRPPosition();
                                rpApi.getDestination(destination);

                                int condition = HMIMapSurround.getCurrentSelectRouteWays();
                                CldRouteUtil.calcRoute(CM_Mode_M13.this, started, null, destination, condition, 3);
                            }

                        }
                    });

                }
            }

            return listItem;
        }

        @Override
        public View getChildData(int groupIndex, int childIndex, View listItem) {
            return null;
        }

    }

    /**
     * Adapter for grouped favorites: group rows come from groupList in order and the children of a
     * row are the addresses stored under that group's key.
     */
    private class HMIMenusGroupAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

        /**
         * groupList is read on every call, so after message 10039 replaces the field the count
         * follows the new list.
         */
        @Override
        public int getGroupCount() {
            return groupList.size();
        }

        /**
         * A group key missing from addressMap gives 0 children rather than a failed lookup.
         */
        @Override
        public int getChildCount(int groupIndex) {
            return addressMap.containsKey(groupList.get(groupIndex)) ? addressMap.get(groupList.get(groupIndex))
                    .getAddressList().size() : 0;

        }

        /**
         * Sets the group name label only while the current mode is named "M13"; a null, empty or
         * unknown group leaves the label as it was.
         */
        @Override
        public View getGroupData(int groupIndex, View listItem) {
            final HFLayerWidget layer = (HFLayerWidget) listItem;
            HFModeWidget mode = HFModesManager.getCurrentMode();
            // With action id 46 the label comes from the underscored widget set, otherwise from
            // the unsuffixed one.
            if (mode != null && mode.getName()!=null && mode.getName().toString().equals("M13")) {

                HFLabelWidget lblCollection_Sit_O;
                if (HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE == 46) {
                    lblCollection_Sit_O = (HFLabelWidget) HMIModeUtils.findWidgetByName(layer, "lblCollection_Sit_1");
                } else {

                    lblCollection_Sit_O = (HFLabelWidget) HMIModeUtils.findWidgetByName(layer, "lblCollection_Sit_O");
                }
                if (lblCollection_Sit_O != null) {
                    // The index must fall inside groupList and its key must be in addressMap
                    // before the name is read; for example index 2 with only two groups is
                    // skipped.
                    if (groupList != null && groupList.size() > 0 && groupList.size() - 1 >= groupIndex) {
                        if (addressMap.containsKey(groupList.get(groupIndex))) {
                            if (addressMap.containsKey(groupList.get(groupIndex))) {
                                GroupIndexData groupIndexData = addressMap.get(groupList.get(groupIndex));
                                if (groupIndexData != null && groupIndexData.getGroupName() != null
                                        && groupIndexData.getGroupName().length() > 0) {
                                    String groupname_ = groupIndexData.getGroupName();
                                    if (groupname_ != null && groupname_.length() > 0) {
                                        lblCollection_Sit_O.setText(groupname_);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return listItem;
        }

        /**
         * Fills a child row; indexes outside the current group list or address list leave the
         * reused layer unchanged.
         */
        @Override
        public View getChildData(int groupIndex, int childIndex, View listItem) {

            final HFLayerWidget layer = (HFLayerWidget) listItem;
            if (groupList != null && groupList.size() > 0 && groupList.size() - 1 >= groupIndex) {

                if (addressMap.containsKey(groupList.get(groupIndex))) {
                    if (addressMap.get(groupList.get(groupIndex)).getAddressList() != null
                            && addressMap.get(groupList.get(groupIndex)).getAddressList().size() > 0
                            && addressMap.get(groupList.get(groupIndex)).getAddressList().size() - 1 >= childIndex) {

                        HFModeWidget mode = HFModesManager.getCurrentMode();
                        // Unlike the group rows, child rows are also filled when there is no
                        // current mode or its name is empty.
                        if (mode == null || TextUtils.isEmpty(mode.getName()) || mode.getName().equals("M13")) {
                            HFLabelWidget lblCollection_Site_to;
                            HFButtonWidget btnCollection_Site_t;
                            HFImageWidget imgBeer_Skittles;
                            HFImageWidget imgBeer_Skittlesline;
                            if (HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE == 46) {
                                lblCollection_Site_to = (HFLabelWidget) HMIModeUtils.findWidgetByName(layer,
                                        "lblCollection_Site1");
                                HFLabelWidget widget = (HFLabelWidget) HMIModeUtils.findWidgetByName(layer,
                                        "lblNavigation1");
                                btnCollection_Site_t = (HFButtonWidget) HMIModeUtils.findWidgetByName(layer,
                                        "btnCollection_Site1");
                                HFImageWidget imgNavigation = (HFImageWidget) HMIModeUtils.findWidgetByName(layer,
                                        "imgNavigation1");
                                HFImageWidget imgline = (HFImageWidget) HMIModeUtils
                                        .findWidgetByName(layer, "imgline1");
                                imgBeer_Skittles = (HFImageWidget) HMIModeUtils.findWidgetByName(layer,
                                        "imgBeer_Skittles1");
                                imgBeer_Skittlesline = (HFImageWidget) HMIModeUtils.findWidgetByName(layer,
                                        "imgBeer_Skittlesline1");
                                imgNavigation.setVisible(false);
                                widget.setVisible(false);
                                imgline.setVisible(false);
                                btnCollection_Site_t.setVisible(false);

                            } else {

                                lblCollection_Site_to = (HFLabelWidget) HMIModeUtils.findWidgetByName(layer,
                                        "lblCollection_Site_to");
                                HFLabelWidget widget = (HFLabelWidget) HMIModeUtils.findWidgetByName(layer,
                                        "lblNavigation");
                                btnCollection_Site_t = (HFButtonWidget) HMIModeUtils.findWidgetByName(layer,
                                        "btnCollection_Site_t");
                                HFImageWidget widget1 = (HFImageWidget) HMIModeUtils.findWidgetByName(layer,
                                        "imgNavigation");
                                HFImageWidget widget2 = (HFImageWidget) HMIModeUtils.findWidgetByName(layer, "imgline");
                                imgBeer_Skittles = (HFImageWidget) HMIModeUtils.findWidgetByName(layer,
                                        "imgBeer_Skittles");
                                imgBeer_Skittlesline = (HFImageWidget) HMIModeUtils.findWidgetByName(layer,
                                        "imgBeer_Skittlesline");
                            }

                            // 当前分组中的子项
                            HPAddressBookItemBean addressbookItem = addressMap.get(groupList.get(groupIndex))
                                    .getAddressList().get(childIndex);
                            // The child count and the real group key are kept in final locals for
                            // the separator logic and for the click listener below.
                            final int childcount = addressMap.get(groupList.get(groupIndex)).getAddressList().size();

                            final int groupItem = groupList.get(groupIndex);
                            if (addressbookItem.getAddressName() != null && addressbookItem.getAddressName().length() > 0) {
                                if (lblCollection_Site_to != null) {

                                    lblCollection_Site_to.setText(addressbookItem.getAddressName());

                                }
                            }
                            // The last child of any group except the final one shows
                            // imgBeer_Skittlesline and hides imgBeer_Skittles; every other child,
                            // including the last child of the final group, does the opposite. With
                            // two groups of three children, child 2 of group 0 shows the line
                            // image and child 2 of group 1 shows imgBeer_Skittles.
                            if (childIndex == childcount - 1) {

                                if (groupIndex != groupList.size() - 1) {
                                    if (imgBeer_Skittles != null && imgBeer_Skittlesline != null) {
                                        imgBeer_Skittles.setVisible(false);

                                        imgBeer_Skittlesline.setVisible(true);
                                    }
                                } else {
                                    if (imgBeer_Skittles != null && imgBeer_Skittlesline != null) {
                                        imgBeer_Skittles.setVisible(true);

                                        imgBeer_Skittlesline.setVisible(false);
                                    }
                                }

                            } else {
                                if (imgBeer_Skittles != null && imgBeer_Skittlesline != null) {
                                    imgBeer_Skittles.setVisible(true);
                                    imgBeer_Skittlesline.setVisible(false);
                                }
                            }
                            // The child index is captured as final for the listener; the route
                            // uses the real group key, not the row position.
                            final int currentPosition = childIndex;
                            if (HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE != 46 && btnCollection_Site_t != null) {
                                btnCollection_Site_t.setOnClickListener(new HFBaseWidget.HFOnWidgetClickInterface() {
                                    @Override
                                    public void onClick(HFBaseWidget arg0) {

                                        // Same flow as for flat rows: set the start and
                                        // destination, then either open the condition dialog or
                                        // calculate at once with the current route ways.
                                        boolean flag = initializationBeansKey.isCalculationPathValue();

                                        if (!flag) {

                                            displayRoutePlan(groupItem, currentPosition);

                                            // 显示提示对话框
                                            CldCustomDialogUtil.showDialog(getActivity(), 0, CM_Mode_M13.this);
                                        } else {
                                            displayRoutePlan(groupItem, currentPosition);

                                            HPRoutePlanAPI.HPRPPosition started = new HPRoutePlanAPI.HPRPPosition();
                                            rpApi.getStarted(started);

                                            HPRoutePlanAPI.HPRPPosition destination = new HPRoutePlanAPI.HPRPPosition();
                                            rpApi.getDestination(destination);

                                            int condition = HMIMapSurround.getCurrentSelectRouteWays();
                                            CldRouteUtil.calcRoute(CM_Mode_M13.this, started, null, destination, condition,
                                                    3);
                                        }
                                    }
                                });

                            }
                        }
                    }
                }
            }
            return listItem;
        }
    }

    /**
     * One listener serves all three buttons, telling them apart by the widget ids given in
     * initControls.
     */
    class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget sender) {
            switch (sender.getId()) {
            case WIDGET_ID_BTN_BACK:
                backMethord();
                break;
            // The editor receives the grouping flag and the current bean set; changes made there
            // reach this list through the reload done in onReEnter.
            case WIDGET_ID_BTN_EDITOR:
                Intent intent = new Intent();
                intent.setClass(getActivity(), CM_Mode_M14.class);
                intent.putExtra("isGroup", isGroup);
                intent.putExtra("addressData", addressDate);
                HFModesManager.createMode(intent);
                break;
            // Starts a manual sync of addresses only; the results arrive later as messages 10054,
            // 10055 and 10056.
            case WIDGET_ID_BTN_SYNCHRONIZATION:
                // 收藏夹同步
                CldSynchUtil.getInstance().manualSync(CldFavorites.SynchType.SYNCH_ADDRESS);
                break;

            default:
                break;
            }
        }
    }

    /**
     * Handles messages sent to this mode for route, data and sync events.
     */
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context context, Message msg) {
            // Route messages close any progress box first, so the failure handler or the next mode
            // is not covered by it.
            switch (msg.what) {
            case 10017: // 算路失败
                if (HFModesManager.isShowingProgress()) {
                    HFModesManager.closeProgress();
                }
                // The failure code arrives as an Integer in msg.obj and is unboxed before it is
                // passed to the route failure handler.
                int result = (Integer) msg.obj;
                HMIRouteUtils.onRoutePlanFailed(CM_Mode_M13.this, result);
                break;
            // 切换到主界面
            case 10015:
                if (HFModesManager.isShowingProgress()) {
                    HFModesManager.closeProgress();
                }
                Intent it = new Intent();
                it.setClass(getActivity(), CldModeA3.class);
                HFModesManager.createMode(it);
                break;
            // Reply to the data request: msg.obj must be an AddressDataBeans. The old collections
            // are cleared, then the bean set, map and group list are replaced, and displayCategory
            // redraws from the new fields.
            case 10039:
                groupList.clear();
                addressMap.clear();
                addressDate = (AddressDataBeans) msg.obj;
                addressMap = addressDate.getAddressMap();
                groupList = addressDate.getGroupList();
                /* 更新列表 */
                displayCategory();
                break;
            // After a successful sync a short toast is shown and the favorites are requested
            // again, so the lists redraw when the next 10039 arrives.
            case 10054:
                Toast.makeText(HFModesManager.getCurrentContext(), "同步成功", Toast.LENGTH_SHORT).show();
                updateDateList();
                CldSynchUtil.getInstance().setSynchTvw(lblcloudd);
                CldSynchUtil.getInstance().setSynchImg(imgCloud);
                break;
            // 登录同步失败
            case 10055:
                Toast.makeText(HFModesManager.getCurrentContext(), HFModesManager.getCurrentContext().getString(R.string.synchFail),
                        Toast.LENGTH_SHORT).show();
                break;
            // 正在同步
            case 10056:
                Toast.makeText(HFModesManager.getCurrentContext(), HFModesManager.getCurrentContext().getString(R.string.synchLogining),
                        Toast.LENGTH_SHORT).show();

                break;
            // 登录成功后去同步地址簿
            case 10057:
                // Calls performClick on the Android Button behind the sync widget, the same
                // control registered with WIDGET_ID_BTN_SYNCHRONIZATION in initControls.
                Button button = (Button) HMIModeUtils.findWidgetById(CM_Mode_M13.this, WIDGET_ID_BTN_SYNCHRONIZATION).getObject();
                button.performClick();
                break;
            default:
                break;
            }

        }

    }


    /**
     * Handles child taps in the grouped lists; arg2 is the group row position and arg3 the child
     * position within it.
     */
    public class OnListChildClickGroupInterface implements HFExpandableListWidget.HFOnListChildClickInterface {

        
        @Override
        public void OnClick(HFBaseWidget arg0, HFLayerWidget arg1, int arg2, int arg3) {
            // The row position is turned into the real group key through groupList; with groupList
            // [5, 8], a tap on group 1, child 0 uses key 8, child 0.
            int groupIndex = arg2;
            int childIndex = arg3;
            int groupItem_ = groupList.get(groupIndex);
            if (HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE == 46) {

                returnRoutePlay(groupItem_, childIndex);

            } else {
                locationMap(groupItem_, childIndex);

            }
        }

    }

}
