/*
 * Shows saved favorite addresses in one of two expandable lists and lets the user tick entries for
 * deletion, delete the ticked ones, clear them all, or open a follow-up mode for one entry. onInit
 * reads the address data and the grouping flag from the intent, wires the three buttons and both
 * lists, and displayCategory fills the list that matches isGroup while hiding the other. Ticks
 * live in selectList as (group key, child position) pairs; the adapters read it to draw check
 * boxes, and the delete button label shows its size. Confirmation dialogs call back into
 * onDialogItemClick, which runs the deletion, the clearing or the navigation; afterwards an
 * address book search of zero leads on to CM_Mode_M16.
 */
package com.belbetra.navicm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFCheckBoxWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.navi.api.favorites.CldAddrFavorites;
import com.belbetra.cm.navi.ui.utils.CldSynchUtil;
import com.belbetra.cm.online.api.CldFavorites;
import com.belbetra.log.CldLog;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.entity.AddressDataBeans;
import com.belbetra.navicm.entity.GroupIndexData;
import com.belbetra.navicm.entity.HPAddressBookItemBean;
import com.belbetra.navicm.util.CldCustomDialogUtil;

import hmi.packages.HPAddressBookAPI;
import hmi.packages.HPSysEnv;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收藏地址
 */

public class CM_Mode_M14 extends BaseHFModeFragment implements HMIModeUtils.OnAlertSelectId {
    private HPSysEnv sysEnv = null;
    /**
     * Address book handle from the system environment; searched after deletions and clearing, and
     * saved in onClose.
     */
    private HPAddressBookAPI addressBookApi = null;
    private HFExpandableListWidget mGroupLstCircum = null;
    private HFExpandableListWidget mNonGroupLstCircum = null;
    /**
     * Set to true by onReEnter and set back to false by the delete, clear, row tap and row button
     * handlers.
     */
    private boolean isReturn = false;
    /**
     * Chooses the grouped list (true) or the flat list (false); read from the intent, and in
     * onReEnter only ever switched from false to true.
     */
    private boolean isGroup = false;
    /**
     * Group key (a value taken from groupList, not a list position) of the entry whose row button
     * was last pressed; used directly as the key into addressMap in onDialogItemClick, then reset
     * to -1.
     */
    private int dDroupIndex = 0;
    /**
     * Position of that entry inside its group's address list, paired with dDroupIndex.
     */
    private int dChildIndex = 0;
    /**
     * Group keys in display order; each key indexes addressMap. The flat list only ever uses the
     * first key.
     */
    private List<Integer> groupList = null;
    private Map<Integer, GroupIndexData> addressMap = null;
    private AddressDataBeans addressDate = new AddressDataBeans();
    private HMIMenusAdapter nonGroupAdapter;
    private HMIMenusGroupAdapter groupAdapter;
    private static final int WIDGET_ID_COMPLETE = 1;//完成
    private static final int WIDGET_ID_BTN_DELETE = 2;//删除
    private static final int WIDGET_ID_BTN_EMPTY = 3;//清空
    /**
     * Entries ticked for deletion, each holding a group key and a child position; selectedItem
     * toggles entries, so a pair never appears twice.
     */
    private List<CldAddrFavorites.AddressToDelete> selectList = new ArrayList<CldAddrFavorites.AddressToDelete>();

    @Override
    protected String getModeName() {
        // Layout loaded for this mode; every widget name looked up below must exist in it.
        return "M14.lay";
    }

    @Override
    protected boolean onInit() {
        sysEnv = NaviAppCtx.getHPSysEnv();
        addressBookApi = sysEnv.getAddrBookAPI();
        Intent intent = getIntent();
        // The intent must carry an AddressDataBeans under "addressData"; the two following lines
        // dereference it without a null check.
        addressDate = (AddressDataBeans) intent.getSerializableExtra("addressData");
        addressMap = addressDate.getAddressMap();
        groupList = addressDate.getGroupList();
        // A missing extra means the flat list.
        isGroup = intent.getBooleanExtra("isGroup", false);
        // Runs last because displayCategory, reached through initControls, reads groupList,
        // addressMap and isGroup set above.
        initControls();
        return true;
    }

    private boolean initControls() {
        HMIOnCtrlClickListener listener = new HMIOnCtrlClickListener();
        // The ids registered here must match the cases in HMIOnCtrlClickListener's switch.
        HMIModeUtils.initControl(WIDGET_ID_COMPLETE, this, "btncomplete", listener, true,
                true);
        HMIModeUtils.initControl(WIDGET_ID_BTN_DELETE, this, "btnDelete", listener, true,
                true);
        HMIModeUtils.initControl(WIDGET_ID_BTN_EMPTY, this, "btnEmpty", listener, true,
                true);
        //无层级收藏列表
        mNonGroupLstCircum = (HFExpandableListWidget) HMIModeUtils.findWidgetByName(this,
                "lstNone_Collection_Site");
        // Rows of the flat list are widget groups with no children, so ticks arrive through group
        // clicks.
        mNonGroupLstCircum.setOnGroupClickListener(new HMIListGroupClickListener());
        //有层级收藏列表
        mGroupLstCircum = (HFExpandableListWidget) HMIModeUtils.findWidgetByName(this,
                "lstCollection_Site");
        // Ticks in the grouped list arrive through child clicks; HMIMenusGroupAdapter makes the
        // group headers non-clickable.
        mGroupLstCircum.setOnChildClickListener(new OnListChildClickGroupInterface());
        HFButtonWidget deleteBtn = (HFButtonWidget) HMIModeUtils.findWidgetById(this,
                WIDGET_ID_BTN_DELETE);
        // Nothing is ticked at start: the label shows a zero count and the button stays disabled
        // until selectedItem adds an entry.
        if (deleteBtn != null) {
            deleteBtn.setText("删除(0)");
            deleteBtn.setEnabled(false);
        }
        displayCategory();
        // Message 10039 replaces the data and calls displayCategory, so the listener is attached
        // only after both lists are set up.
        setOnMessageListener(new HMIOnMessageListener());

        return true;
    }

    //选中子项
    private void selectedItem(int group, int child) {

        CldAddrFavorites.AddressToDelete mAddressToDelete = new CldAddrFavorites.AddressToDelete();
        mAddressToDelete.setGroup(group);
        mAddressToDelete.setChild(child);
        //判断是否已经在队列里：存在则从队列里移除，不存在则添加
        int position = -1;
        for (int i = 0; i < selectList.size(); i++) {
            CldAddrFavorites.AddressToDelete mAddressToDelete_ = selectList.get(i);
            if (mAddressToDelete_.getGroup() == mAddressToDelete.getGroup() && mAddressToDelete_.getChild() == mAddressToDelete.getChild()) {
                position = i;
                break;
            }
        }

        if (position >= 0) {
            selectList.remove(position);
        } else {
            selectList.add(mAddressToDelete);
        }
        HFButtonWidget deleteBtn = (HFButtonWidget) HMIModeUtils.findWidgetById(this,
                WIDGET_ID_BTN_DELETE);
        if (deleteBtn != null) {
            CldLog.p("点击 selectList.size()=" + selectList.size());
            // Label and enabled state always follow the list size, so the button can only be
            // pressed while at least one entry is ticked.
            deleteBtn.setText("删除(" + selectList.size() + ")");
            deleteBtn.setEnabled(selectList.size() > 0);
        }

    }

    //判断子项是否选中
    private boolean isSelected(int group, int child) {
        // Linear scan over selectList; both adapters call this once per drawn row to set the check
        // box.
        boolean isExsit = false;
        for (int i = 0; i < selectList.size(); i++) {
            CldAddrFavorites.AddressToDelete mAddressToDelete = selectList.get(i);
            if (mAddressToDelete.getGroup() == group && mAddressToDelete.getChild() == child) {
                isExsit = true;
                break;
            }
        }
        return isExsit;

    }

    //清空收藏地址
    private void clearAddress() {
        //删除所有
        CldAddrFavorites.cleanAddressPoi(true);
        //清除选中的列表
        selectList.clear();

        // Storage and the selection were emptied above; these lines empty the local data, while
        // the adapters hold separate copies made in displayCategory and are emptied below.
        addressMap.clear();
        groupList.clear();
        HFButtonWidget deleteBtn = (HFButtonWidget) HMIModeUtils.findWidgetById(this,
                WIDGET_ID_BTN_DELETE);
        if (deleteBtn != null) {
            deleteBtn.setText("删除(" + selectList.size() + ")");
            deleteBtn.setEnabled(selectList.size() > 0);
        }
        //清除数据
        if (null != mGroupLstCircum && mGroupLstCircum.getVisible()) {
            // Only the list that is currently visible is emptied and redrawn.
            if (null != groupAdapter) {
                groupAdapter.getList().clear();
                groupAdapter.getGroupMap().clear();
            }
            mGroupLstCircum.notifyDataChanged();
        }
        if (null != mNonGroupLstCircum && mNonGroupLstCircum.getVisible()) {
            if (null != nonGroupAdapter) {
                nonGroupAdapter.getList().clear();
                nonGroupAdapter.getGroupMap().clear();
            }
            mNonGroupLstCircum.notifyDataChanged();
        }

        //地址簿为空时跳转界面
        int addressItemNum = addressBookApi.search(-1, "", 0, null);
        // A search result of zero opens CM_Mode_M16 and tells it the request came from M14.
        if (addressItemNum == 0) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), CM_Mode_M16.class);
            intent.putExtra("fromMode", "M14");
            HFModesManager.createMode(intent, 0);
        }
    }


    /**
     * Completion returns to the previous mode; delete and clear only open confirmation dialogs of
     * type 20 and 21, whose answers arrive in onDialogItemClick.
     */
    class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget sender) {
            switch (sender.getId()) {
                case WIDGET_ID_COMPLETE://完成按钮
                    HFModesManager.returnMode();
                    break;
                case WIDGET_ID_BTN_DELETE://删除按钮
                    if (isReturn) {
                        isReturn = false;
                    }
                    // Nothing is deleted here; deleteAddressSelected runs only when
                    // onDialogItemClick receives button 0 for type 20.
                    CldCustomDialogUtil.showDialog(getActivity(),
                            20, CM_Mode_M14.this);
                    break;
                case WIDGET_ID_BTN_EMPTY://清空按钮
                    if (isReturn) {
                        isReturn = false;
                    }
                    CldCustomDialogUtil.showDialog(getActivity(),
                            21, CM_Mode_M14.this);
                    break;
            }

        }

    }

    /**
     * 无层级的收藏列表项的监听
     */

    protected class HMIListGroupClickListener implements
            HFExpandableListWidget.HFOnListGroupClickInterface {

        /**
         * Each flat row is a widget group, so groupPosition is the entry's position inside the
         * first group's address list; the stored pair is (groupList.get(0), groupPosition), the
         * same pair HMIMenusAdapter checks when drawing.
         */
        @Override
        public void OnClick(HFBaseWidget parent, HFLayerWidget sender, int groupPosition) {
            if (isReturn) {
                isReturn = false;
            }
            selectedItem(groupList.get(0), groupPosition);
        }
    }

    /**
     * groupPosition is converted to its group key through groupList so the stored pair matches
     * HMIMenusGroupAdapter's isSelected lookup; the list is then redrawn so the check box changes.
     */
    public class OnListChildClickGroupInterface implements
            HFExpandableListWidget.HFOnListChildClickInterface {

        @Override
        public void OnClick(HFBaseWidget parent, HFLayerWidget sender, int groupPosition, int childPosition) {
            if (isReturn) {
                isReturn = false;
            }
            int groupIndex = groupPosition;
            int childIndex = childPosition;
            selectedItem(groupList.get(groupIndex), childIndex);
            mGroupLstCircum.notifyDataChanged();

        }
    }

    /**
     * Message 10006 returns to the previous mode; message 10039 carries a new AddressDataBeans in
     * msg.obj that replaces the current data and redraws the list.
     */
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

        @Override
        public void OnHandleMessage(Context context, Message msg) {
            switch (msg.what) {
                case 10006:
                    HFModesManager.returnMode();
                    break;
                case 10039:
                    //收到地址数据后刷新界面
                    groupList.clear();
                    // Clearing the old collections before swapping in the new ones leaves the
                    // adapters untouched, since they hold copies made by displayCategory.
                    addressMap.clear();
                    // msg.obj must be an AddressDataBeans, otherwise the cast throws.
                    addressDate = (AddressDataBeans) msg.obj;
                    addressMap = addressDate.getAddressMap();
                    groupList = addressDate.getGroupList();
                    displayCategory();
                    break;
                default:
                    break;
            }
        }

    }

    //显示地址列表
    private void displayCategory() {
        // Both adapters are emptied first so the list that ends up hidden also drops stale rows
        // when isGroup changed between calls.
        if (mGroupLstCircum != null && mNonGroupLstCircum != null) {
            if (groupAdapter != null) {
                groupAdapter.getList().clear();
                groupAdapter.getGroupMap().clear();
                mGroupLstCircum.notifyDataChanged();
            }
            if (nonGroupAdapter != null) {
                nonGroupAdapter.getList().clear();
                nonGroupAdapter.getGroupMap().clear();
                mNonGroupLstCircum.notifyDataChanged();
            }
        }
        // The adapters get copies because they clear their own list and map in place (here and in
        // clearAddress); sharing the fields would wipe groupList and addressMap as well.
        List<Integer> groupList_ = new ArrayList<Integer>();
        groupList_.addAll(groupList);
        Map<Integer, GroupIndexData> addressMap_ = new HashMap<Integer, GroupIndexData>();
        addressMap_.putAll(addressMap);
        // Nothing is filled or shown unless both list widgets were found.
        if (isGroup) {
            if (mGroupLstCircum != null && mNonGroupLstCircum != null) {
                // The first call creates and attaches the adapter; later calls refill it in place
                // and ask the widget to redraw.
                if (groupAdapter == null) {
                    groupAdapter = new HMIMenusGroupAdapter();
                    groupAdapter.getList().addAll(groupList_);
                    groupAdapter.setGroupMap(addressMap_);
                    mGroupLstCircum.setAdapter(groupAdapter);
                } else {
                    groupAdapter.getList().clear();
                    groupAdapter.getList().addAll(groupList_);
                    groupAdapter.getGroupMap().clear();
                    groupAdapter.setGroupMap(addressMap_);
                    mGroupLstCircum.notifyDataChanged();
                }
                // Builds the positions of all groups, for example {0, 1, 2} for three groups, and
                // passes them to setMaskCollapseGroups.
                int size = groupList.size();
                int[] mask = new int[size];
                for (int i = 0; i < mask.length; i++) {
                    mask[i] = i;
                }
                mGroupLstCircum.setMaskCollapseGroups(mask);
                mGroupLstCircum.expandGroup(-1);
                mGroupLstCircum.expandGroup(-1);
                mGroupLstCircum.setVisible(true);
                mNonGroupLstCircum.setVisible(false);
            }
        } else {
            if (mGroupLstCircum != null && mNonGroupLstCircum != null) {
                if (nonGroupAdapter == null) {
                    nonGroupAdapter = new HMIMenusAdapter();
                    nonGroupAdapter.getList().addAll(groupList_);
                    nonGroupAdapter.setGroupMap(addressMap_);
                    mNonGroupLstCircum.setAdapter(nonGroupAdapter);
                } else {
                    nonGroupAdapter.getList().clear();
                    nonGroupAdapter.getList().addAll(groupList_);
                    nonGroupAdapter.getGroupMap().clear();
                    nonGroupAdapter.setGroupMap(addressMap_);
                    mNonGroupLstCircum.notifyDataChanged();
                }
                mNonGroupLstCircum.expandGroup(-1);
                mNonGroupLstCircum.expandGroup(-1);
                mNonGroupLstCircum.setVisible(true);
                mGroupLstCircum.setVisible(false);
            }

        }
    }


    @Override
    protected boolean onReEnter() {
        // Coming back to this mode drops every tick and resets the delete button to its zero
        // state.
        isReturn = true;
        selectList.clear();
        boolean groupedAddress = CldAddrFavorites.isGroupedAddress();
        // isGroup can only change from false to true here, so a mode started grouped stays
        // grouped.
        if (!isGroup) {
            isGroup = groupedAddress;
        }
        HFButtonWidget deleteBtn = (HFButtonWidget) HMIModeUtils.findWidgetById(this,
                WIDGET_ID_BTN_DELETE);
        if (deleteBtn != null) {
            deleteBtn.setText("删除(0)");
            deleteBtn.setEnabled(false);
        }
        // Requests the address data for the chosen layout; this method does not redraw the lists
        // itself.
        CldAddrFavorites.getAddressDatas(isGroup);
        return super.onReEnter();
    }

    @Override
    protected boolean onClose() {
        // Saves the address book whenever the mode closes.
        addressBookApi.save();
        return super.onClose();
    }

    //删除地址后刷新数据
    private void deleteAddressSelected() {
        // Removes the ticked entries from storage, then deleteAddressList updates groupList and
        // addressMap from the same selectList, so both calls must see it unchanged;
        // displayCategory then redraws from the updated data.
        CldAddrFavorites.deleteAddressSelected(isGroup, selectList);
        // 刷新收藏列表数据
        CldAddrFavorites.deleteAddressList(groupList, addressMap, selectList);

        displayCategory();
        // The label shows whatever selectList holds after the two calls above.
        HFButtonWidget deleteBtn = (HFButtonWidget) HMIModeUtils.findWidgetById(this,
                WIDGET_ID_BTN_DELETE);
        if (deleteBtn != null) {
            deleteBtn.setText("删除(" + selectList.size() + ")");
            deleteBtn.setEnabled(selectList.size() > 0);
        }

        // 地址簿为空时跳转界面
        int addressItemNum = addressBookApi.search(-1, "", 0, null);
        // Same emptiness check as in clearAddress, leading on to CM_Mode_M16.
        if (addressItemNum == 0) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), CM_Mode_M16.class);
            intent.putExtra("fromMode", "M14");
            HFModesManager.createMode(intent, 0);
        }
    }

    /**
     * Type 21 with button 0 clears everything, type 20 with button 0 deletes the ticked entries,
     * and type 3 opens CM_Mode_M11 (button 0) or CM_Mode_M15 (button 1) for the entry saved in
     * dDroupIndex and dChildIndex.
     */
    @Override
    public void onDialogItemClick(int dialogType, int whichButton) {
        if (dialogType == 21) {
            if (whichButton == 0) {
                clearAddress();

            }
        } else if (dialogType == 20) {
            if (whichButton == 0) {
                deleteAddressSelected();
            }
        } else if (dialogType == 3) {
            Intent intent = new Intent();
            switch (whichButton) {
                case 0:
                    intent.setClass(getActivity(), CM_Mode_M11.class);
                    // dDroupIndex is a group key, so it indexes addressMap directly; the receiving
                    // mode gets the whole group plus the child position.
                    GroupIndexData groupIndexData = addressMap.get(dDroupIndex);
                    intent.putExtra("groupIndexData", groupIndexData);
                    intent.putExtra("childIndex", dChildIndex);
                    HFModesManager.createMode(intent, 0);
                    break;
                case 1:
                    intent.setClass(getActivity(), CM_Mode_M15.class);
                    GroupIndexData groupIndexData_ = addressMap.get(dDroupIndex);
                    intent.putExtra("groupIndexData", groupIndexData_);
                    intent.putExtra("childIndex", dChildIndex);
                    intent.putExtra("fromMode", "M14");
                    HFModesManager.createMode(intent, 0);
                    break;

            }
            // Reset after any type 3 answer, including buttons other than 0 and 1; the next row
            // button press sets them again before the dialog opens.
            dDroupIndex = -1;
            dChildIndex = -1;
        }
    }

    //无层级的收藏列表适配器
    class HMIMenusAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
        /**
         * The flat adapter only reads the first key; that group's address list supplies every row.
         */
        private List<Integer> list = new ArrayList<Integer>();
        private Map<Integer, GroupIndexData> groupMap = new HashMap<Integer, GroupIndexData>();

        public List<Integer> getList() {
            return list;
        }

        public void setList(List<Integer> list) {
            this.list = list;
        }

        public Map<Integer, GroupIndexData> getGroupMap() {
            return groupMap;
        }

        public void setGroupMap(Map<Integer, GroupIndexData> groupMap) {
            this.groupMap = groupMap;
        }

        /**
         * Each address of the first group becomes one widget group. An empty key list, a missing
         * key, a null entry or a null address list all give 0; for example a first key mapping to
         * four addresses gives four rows.
         */
        @Override
        public int getGroupCount() {
            int momoRecordNumber = 0;
            if (list.size() != 0 && groupMap != null && groupMap.containsKey(list.get(0))
                    && groupMap.get(list.get(0)) != null && groupMap.get(list.get(0)).getAddressList() != null) {
                momoRecordNumber = groupMap.get(list.get(0)).getAddressList().size();
            }

            return momoRecordNumber;
        }

        @Override
        public View getGroupData(int groupIndex, View listItem) {
            HFLayerWidget layer = (HFLayerWidget) listItem;
            HFLabelWidget lblCollection_Site_to = (HFLabelWidget) HMIModeUtils.findWidgetByName(
                    layer, "lblCollection_Sit_Ta_1");
            HFButtonWidget btnCollection_Site_t = (HFButtonWidget) HMIModeUtils.findWidgetByName(
                    layer, "btnCollection_Sit_T_1");
            HFCheckBoxWidget cbComeOnone = (HFCheckBoxWidget) HMIModeUtils.findWidgetByName(
                    layer, "cbNew_1");

            // No null checks here: getGroupCount returns 0 in the missing cases, so rows are drawn
            // only when the first group's address list exists.
            HPAddressBookItemBean addressbookItem = groupMap.get(list.get(0)).getAddressList().get(groupIndex);
            String groupname_ = addressbookItem.getAddressName();

            if (groupname_ != null && groupname_.length() > 0 && lblCollection_Site_to != null) {
                lblCollection_Site_to.setText(groupname_);

            }
            if (cbComeOnone != null) {
                // Checks (first group key, row position), the same pair HMIListGroupClickListener
                // toggles.
                if (isSelected(list.get(0), groupIndex)) {
                    cbComeOnone.setChecked(true);
                } else {
                    cbComeOnone.setChecked(false);
                }
            }
            // Captured for the row button listener, which stores them for the type 3 dialog
            // answered in onDialogItemClick.
            final int currentPosition = groupIndex;
            final int defaultGroup = list.get(0);
            if (btnCollection_Site_t != null) {
                btnCollection_Site_t.setOnClickListener(new HFBaseWidget.HFOnWidgetClickInterface() {
                    @Override
                    public void onClick(HFBaseWidget widget) {
                        if (isReturn) {
                            isReturn = false;
                        }
                        dDroupIndex = defaultGroup;
                        dChildIndex = currentPosition;
                        CldCustomDialogUtil.showDialog(getContext(),
                                3, CM_Mode_M14.this);
                    }
                });

            }

            return listItem;

        }

        /**
         * Flat rows never have children.
         */
        @Override
        public int getChildCount(int groupIndex) {
            return 0;
        }

        @Override
        public View getChildData(int groupIndex, int childIndex, View listItem) {

            return null;
        }

    }

    //有层级的收藏列表
    private class HMIMenusGroupAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
        private List<Integer> list = new ArrayList<Integer>();
        private Map<Integer, GroupIndexData> groupMap = new HashMap<Integer, GroupIndexData>();

        public List<Integer> getList() {
            return list;
        }

        /**
         * @return the groupMap
         */
        public Map<Integer, GroupIndexData> getGroupMap() {
            return groupMap;
        }


        /**
         * @param groupMap the groupMap to set
         */
        public void setGroupMap(Map<Integer, GroupIndexData> groupMap) {
            this.groupMap = groupMap;

        }

        @Override
        public int getGroupCount() {
            // One widget group per group key; a null list gives none.
            return list == null ? 0 : list.size();
        }

        @Override
        public View getGroupData(int groupIndex, View listItem) {
            HFLabelWidget lblCollection_Sit_O = (HFLabelWidget) HMIModeUtils.findWidgetByName(
                    (HFLayerWidget) listItem, "lblCollection_Sit_O");

            if (lblCollection_Sit_O != null) {
                // The key must be in groupMap, since the value returned is dereferenced without a
                // check.
                GroupIndexData groupIndexData = groupMap.get(list.get(groupIndex));
                String groupname_ = groupIndexData.getGroupName();

                if (groupname_ != null && groupname_.length() > 0) {

                    lblCollection_Sit_O.setText(groupname_);
                }
            }

            // Headers ignore taps; ticking happens on child rows only.
            listItem.setClickable(false);
            return listItem;

        }

        @Override
        public int getChildCount(int groupIndex) {
            // Children are the addresses stored under the group's key; a key missing from the map
            // gives 0 children.
            return groupMap != null && groupMap.containsKey(list.get(groupIndex)) ? groupMap.get(list.get(groupIndex))
                    .getAddressList().size() : 0;
        }

        @Override
        public View getChildData(final int groupIndex, final int childIndex, View listItem) {
            HFLayerWidget layer = (HFLayerWidget) listItem;
            HFLabelWidget lblCollection_Site_to = (HFLabelWidget) HMIModeUtils.findWidgetByName(
                    layer, "lblCollection_Sit_Ta");
            HFButtonWidget btnCollection_Site_t = (HFButtonWidget) HMIModeUtils.findWidgetByName(
                    layer, "btnCollection_Sit_T");
            HFCheckBoxWidget cbComeOnone = (HFCheckBoxWidget) HMIModeUtils.findWidgetByName(
                    layer, "cbNew");
            HFImageWidget imgBeer_Skittles = (HFImageWidget) HMIModeUtils.findWidgetByName(layer,
                    "imgBeer_Skittles");
            HFImageWidget imgBeer_Skittlesline = (HFImageWidget) HMIModeUtils.findWidgetByName(
                    layer, "imgBeer_Skittlesline");
            // The group key, not the position, is captured so dDroupIndex can be used as an
            // addressMap key.
            final int groupItem = list.get(groupIndex);
            HPAddressBookItemBean addressbookItem = groupMap.get(list.get(groupIndex)).getAddressList().get(childIndex);
            String groupname_ = addressbookItem.getAddressName();

            if (groupname_ != null && groupname_.length() > 0 && lblCollection_Site_to != null) {
                lblCollection_Site_to.setText(groupname_);
            }
            final int childcount = groupMap.get(list.get(groupIndex)).getAddressList().size();
            // The last child of every group except the last shows imgBeer_Skittlesline and hides
            // imgBeer_Skittles; all other children, including the final child of the last group,
            // show the reverse. Example with three groups of two: group 0 child 1 shows the line,
            // group 2 child 1 does not.
            if (childIndex == childcount - 1) {
                // 判断是否是最后一组
                if (groupIndex != list.size() - 1) {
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
            // The row button stores this entry's key and position, then opens dialog type 3.
            final int currentPosition = childIndex;
            if (btnCollection_Site_t != null) {
                btnCollection_Site_t.setOnClickListener(new HFBaseWidget.HFOnWidgetClickInterface() {
                    @Override
                    public void onClick(HFBaseWidget widget) {
                        if (isReturn) {
                            isReturn = false;
                        }
                        dDroupIndex = groupItem;
                        dChildIndex = currentPosition;
                        CldCustomDialogUtil.showDialog(getContext(),
                                3, CM_Mode_M14.this);
                    }
                });


            }

            if (cbComeOnone != null) {
                // Looks up (group key, child position), matching the pair
                // OnListChildClickGroupInterface toggles.
                if (isSelected(list.get(groupIndex), childIndex)) {
                    cbComeOnone.setChecked(true);
                } else {
                    cbComeOnone.setChecked(false);
                }
            }
            return listItem;

        }
    }

    @Override
    public void onDestroy() {
        // Starts an automatic address favorites sync before the base class tears the mode down.
        CldSynchUtil.getInstance().autoSync(CldFavorites.SynchType.SYNCH_ADDRESS);
        super.onDestroy();
    }
}
