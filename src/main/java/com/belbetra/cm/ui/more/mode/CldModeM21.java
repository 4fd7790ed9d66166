/*
 * Shows the user's frequently used places as an expandable list and lets the user add, re-pick,
 * rename, delete, sync and make shortcuts for them. updateData reads up to maxCount entries from
 * OffenUsedManager, inserts shortcut rows after the first two entries when they have names, and
 * loads the mixed list into HMISetAdapter. Row clicks, edit buttons and handled messages open the
 * place picker, and OnPoiSelectedListner then either adds a new entry or modifies
 * cur_out_pOffenUsed, depending on the shared isadd flag. The sync listener is registered in
 * onInit, cleared in onDestroy, and reloads the list when a sync finishes.
 */
package com.belbetra.cm.ui.more.mode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.favorites.mode.CldModeF71;
import com.belbetra.cm.ui.kfriends.CldKfriendsReportApi;
import com.belbetra.cm.ui.search.mode.CldModeP1;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.ui.search.util.CldSelectPoiUtil;
import com.belbetra.cm.ui.search.util.PoiSelectedBean;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.control.CldEditDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.favorites.CldFavoritesUtil;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.favorites.FavoritePoiInfo;
import com.belbetra.mapapi.favorites.OffenUsedManager;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.mapapi.search.poi.CldPositonInfos;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.favorites.CldFavorites;
import com.belbetra.nv.favorites.CldFavoritesSync;
import com.belbetra.nv.favorites.CldOffenUsedSync;
import com.belbetra.nv.favorites.OnSyncListener;
import com.belbetra.nv.favorites.SyncError;

import hmi.packages.HPDefine;

import java.util.ArrayList;
import java.util.List;

public class CldModeM21 extends BaseHFModeFragment {
    
    /**
     * Backs the list widget; its rows mix FavoritePoiInfo entries and String shortcut rows, so
     * each reader checks the element type before casting.
     */
    private HMISetAdapter   hmisetAdapter;
    
    private HFButtonWidget  btnRight;
    
    private final int       WIDGET_ID_BTN_BACK  = 1;
    
    private final int       WIDGET_ID_BTN_RIGHT = 2;
    
    private final int       WIDGET_ID_BTN_SYNCH = 3;
    
    /**
     * Given to every row's edit button in getGroupData, so the single click listener can tell edit
     * taps from the header buttons.
     */
    private final int       WIDGET_ID_BTN_EDIT  = 4;

    /**
     * Index of the row being worked on: the list size when adding, the row position when editing,
     * and reset to -1 by every updateList call.
     */
    private int             operateType         = -1;

    /**
     * Written by the position callback in getDistrictName and returned from it, so it keeps the
     * last district name that was found.
     */
    private String          address             = "";

    private int             offenUsedCount      = 0;

    /**
     * Created in initControls and reused by every row's edit button, so initControls must run
     * before any row is drawn.
     */
    HMIOnCtrlClickListener  mListener           = null;
    private HFExpandableListWidget mListSetUp;
    
    /**
     * Caps both the number of entries fetched and the count at which the add button is hidden.
     */
    private int maxCount = 5;
    /**
     * Chooses what a picked place or an edited name does: true adds a new entry, false modifies
     * cur_out_pOffenUsed.
     */
    private boolean isadd = false;
    @Override
    protected boolean onInit() {
        // Registered before the first load so that a finished sync can refresh this screen;
        // onDestroy removes it again.
        CldOffenUsedSync.getInstance().setOnSyncListener(mOnSyncListener);
        initControls();
        // Must follow initControls, because updateData uses btnRight and mListSetUp, which
        // initControls sets.
        updateData();
         setOnMessageListener(new HMIOnMessageListener());
        return super.onInit();
    }

    @Override
    protected boolean initControls() {
        // The listener is created inline and kept in mListener so that the back, add and sync
        // buttons and the row edit buttons all share one instance.
        bindControl(WIDGET_ID_BTN_BACK, "btnLeft", 
                mListener = new HMIOnCtrlClickListener());
        bindControl(WIDGET_ID_BTN_RIGHT, "btnRight", mListener);
        bindControl(WIDGET_ID_BTN_SYNCH, "butSynchronous", mListener);
        btnRight = this.getButton("btnRight");
        sysEnv = CldNvBaseEnv.getHpSysEnv();
        hmisetAdapter = new HMISetAdapter();
        // The lookup may return null; every method that touches the list returns early in that
        // case.
        mListSetUp = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListSetUp");
        if (mListSetUp != null) {
            mListSetUp.setAdapter(hmisetAdapter);
            mListSetUp.setOnGroupClickListener(new HMIPlaceListGroupClickListener());
        }
        return true;
    }
    
    
    /**
     * Builds the row list, shows or hides the add button, and pushes the rows to the adapter.
     * Example, not truck mode, with a named home, a named company and one more place X: value
     * becomes [home, S, company, X], then [home, S, company, S, X], where S is the shortcut row.
     * If home has no name, only one S is added, at index 2: [home, company, S, X].
     */
    private void updateData() {
        List<Object> value = new ArrayList<Object>();
        List<FavoritePoiInfo> lstFavorite = OffenUsedManager.getInstance().getAllOffenUsedInfos(maxCount);
        if (lstFavorite != null) {
            for (FavoritePoiInfo offenUsediterable : lstFavorite) {
                value.add(offenUsediterable);
            }
            // Index 0 and index 1 are treated as the home and company slots, so both must exist
            // before shortcut rows are inserted.
            if (lstFavorite.size() >= 2) {
                FavoritePoiInfo favoriteHome = lstFavorite.get(0);
                FavoritePoiInfo favoriteCompany = lstFavorite.get(1);
                // Counts the shortcut row inserted after home, which shifts company one place to
                // the right before its own shortcut is inserted.
                int addAdress = 0;
                if (!TextUtils.isEmpty(favoriteHome.displayName)) {
                    if (!CldModeUtils.isTruckCarMode()) {
                        value.add(1, "添加到桌面图标");
                        addAdress += 1;
                    } else {
                        value.remove(favoriteHome);
                    }
                }
                if (!TextUtils.isEmpty(favoriteCompany.displayName)) {
                    if (!CldModeUtils.isTruckCarMode()) {
                        value.add(2 + addAdress, "添加到桌面图标");
                    } else {
                        value.remove(favoriteCompany);
                    }
                }
            }
        }
        refreshHistoryList(value);

        // Taken from the manager's count rather than from value, because value also holds shortcut
        // rows and has truck-mode removals.
        offenUsedCount = getOfftenUsedRealCount();
        if (offenUsedCount >= maxCount) {
            btnRight.setVisible(false);
        } else {
            btnRight.setVisible(true);
        }
        updateList(value);
    }
    
    /**
     * Replaces the adapter's contents in place, or builds and attaches a new adapter if none
     * exists, then redraws the list.
     */
    private void updateList(List<Object> value){
        if (mListSetUp == null) {
            return;
        }
        if (hmisetAdapter != null) {
            hmisetAdapter.getList().clear();
            hmisetAdapter.getList().addAll(value);
        } else {
            hmisetAdapter = new HMISetAdapter();
            hmisetAdapter.getList().addAll(value);
            mListSetUp.setAdapter(hmisetAdapter);
        }
        mListSetUp.notifyDataChanged();
        mListSetUp.expandGroup(-1);
        // Every refresh clears the pending row index, so any code that needs operateType must set
        // it again after a reload.
        operateType = -1;
    }
    
    /**
     * Opens CldModeF10 with the place's name, the district found by getDistrictName and its
     * coordinates truncated to int. addType is "0" for the first entry and "1" for others, as
     * passed in by the group click handler.
     */
    private void makeShortCut(FavoritePoiInfo info, String addType){
        Intent intent = new Intent();
        intent.putExtra("addType", addType);
        Bundle bundle = new Bundle();
        bundle.putString("poiName", info.displayName);
        bundle.putString("address", getDistrictName(info));
        if(info.location!=null){
            bundle.putInt("poiX", (int)info.location.longitude);
            bundle.putInt("poiY", (int)info.location.latitude);
        }
        intent.putExtra("PoiInfo", bundle);
        HFModesManager.addMode(intent, CldModeF10.class);
    }
    
    /**
     * Opens CldModeP1 with the entry's location, name and address wrapped in a CldPoiInfo, using
     * searchType 3, PoiType 4 and the collection flag.
     */
    private void locationToMap(FavoritePoiInfo info){
        Intent intent = new Intent();
        intent.putExtra("searchType", 3);
        intent.setClass(getContext(), CldModeP1.class);
        CldSearchSpec.CldPoiInfo mPoiInfo = new CldSearchSpec.CldPoiInfo();
        mPoiInfo.location = info.location;
        mPoiInfo.name = info.displayName;
        mPoiInfo.address = info.address;
        intent.putExtra("poiInfo", mPoiInfo);
        intent.putExtra("PoiType", 4);
        intent.putExtra("isFromCollection", true);
        HFModesManager.createMode(intent);
    }

    /**
     * Maps every group to the value 2. A null or empty list leaves the previous mapping as it was.
     */
    private void refreshHistoryList(List<Object> arrayList) {
        if (mListSetUp == null) {
            return;
        }
        
        if (arrayList != null  && arrayList.size()>0) {
            int[] data = new int[arrayList.size()];
            for (int i = 0; i < data.length; i++) {
                data[i] = 2;
            }
            mListSetUp.setGroupIndexsMapping(data);
            mListSetUp.notifyDataChanged();
        }
    }
    
    /**
     * Starts a position lookup for the entry's coordinates and returns the current value of
     * address. The callback overwrites address only on success with a usable district name, so
     * otherwise the earlier value is returned.
     */
    public String getDistrictName(FavoritePoiInfo poiInfo) {
        HPDefine.HPWPoint mapPoint = new HPDefine.HPWPoint();
        if (poiInfo != null && poiInfo.location != null) {
           
            // Coordinates are truncated to long. A null poiInfo or location leaves the point at
            // its default values.
            mapPoint.x = (long) poiInfo.location.longitude;
            mapPoint.y = (long) poiInfo.location.latitude;
        }
        CldPoiSearchUtil.getPoiInforByPoint(CldPositonInfos.PositionType.POSITION_ALL, mapPoint,
                getContext(), false, new CldPositonInfos.PositionListener() {
                    @Override
                    public void onPositionCallBack(
                            final CldPositonInfos.PositionInfor positionInfor, boolean isSuccess) {
                        if (isSuccess && positionInfor != null) {
                            // The literal compared here is never stored as the district name.
                            if (!TextUtils.isEmpty(positionInfor.districtName)
                                    && !"地图上的点".equals(positionInfor.districtName)) {
                                
                                address = positionInfor.districtName;
                            }
                        }
                    }
                }, true, false);
        return address;
    }

    /**
     * Handles three message codes, all acting on cur_out_pOffenUsed: 2282 picks a new location,
     * 2283 renames, and 2284 deletes after the user confirms.
     */
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context context, Message msg) {
            String content = "";
            switch (msg.what) {
                // Re-picks the location of a named entry, passing its name to the picker as the
                // preset text. isadd keeps the value the edit button set, so the picked place
                // modifies the entry.
                case 2282:
                    if(!TextUtils.isEmpty(cur_out_pOffenUsed.displayName)){
                        CldNvStatistics.onEvent("eOffenUsed_Event", "eOffenUsed_EditValue");
                        if (cur_out_pOffenUsed !=null && !TextUtils.isEmpty(cur_out_pOffenUsed.displayName)) {
                            content  =  cur_out_pOffenUsed.displayName;
                        }
                        CldSelectPoiUtil.getInstance().getAdressPoiSelected(getContext(), 4,
                                new OnPoiSelectedListner(), content);
                    }
                    break;
                case 2283:
                    // The rename dialog adds or modifies depending on isadd, which the edit button
                    // leaves false.
                    notifyaddress(cur_out_pOffenUsed, "常用地点重命名");
                    break;
                case 2284:
                    CldNvStatistics.onEvent("eOffenUsed_Event", "eOffenUsed_DeleteValue");
                    // The prompt text depends on the entry id: 0 uses the home text, 1 the company
                    // text, and 2 or more the generic text.
                    if (cur_out_pOffenUsed.id == 0L) {
                        content = getResources().getString(R.string.delete_homeadress);
                    } else if (cur_out_pOffenUsed.id == 1L) {
                        content = getResources().getString(R.string.delete_companyadress);
                    }else if (cur_out_pOffenUsed.id >= 2L) {
                        content =  getResources().getString(R.string.delete_adress);
                    }
                    CldPromptDialog.createPromptDialog(getContext(), null, content, 
                            getResources().getString(R.string.prompt_dialog_sure), 
                            getResources().getString(R.string.prompt_dialog_cancel), 
                            new CldPromptDialog.PromptDialogListener() {
                        
                        @Override
                        public void onSure() {
                            // Deletes only after the user confirms, then reloads so that the row
                            // disappears and the add button's visibility is checked again.
                            OffenUsedManager.getInstance().delete(cur_out_pOffenUsed);
                            updateData();
                        }
                        
                        @Override
                        public void onCancel() {}
                    });
                    break;
            }
        }
    }

    /**
     * Entry currently being acted on. It is set by row clicks and edit taps, and read by the
     * message handler, the selection listener and the report codes.
     */
    FavoritePoiInfo cur_out_pOffenUsed = null;

    /**
     * 点击监听
     */
    class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        
        @Override
        public void onClick(HFBaseWidget widget) {
            
            switch (widget.getId()) {
                case WIDGET_ID_BTN_BACK:
                    HFModesManager.returnMode();
                    break;
                case WIDGET_ID_BTN_RIGHT:
                    // Adding starts a fresh entry: isadd is true, the picker is opened with no
                    // preset text, and operateType points past the end of the list.
                    isadd = true;
                    if (hmisetAdapter != null) {
                        operateType = hmisetAdapter.getList().size();
                    }
                    CldSelectPoiUtil.getInstance().getAdressPoiSelected(getContext(), 4,
                            new OnPoiSelectedListner(),null);
                    CldNvStatistics.onEvent("eOffenUsed_Event", "eOffenUsed_SetValue");
                    break;
                case WIDGET_ID_BTN_SYNCH:
                    // The progress shown here is closed by mOnSyncListener. If the login result is
                    // 0, the app returns to this mode and starts a manual sync; the other callback
                    // leaves the mode.
                    showProgress("正在同步");
                    CldFavoritesUtil.sync(false, CldFavorites.SynchType.SYNCH_OFFTENUSED,
                            new CldKAccountUtil.ICldLoginModeListener() {
                        
                        @Override
                        public void onLoginResult(int result) {
                            CldLog.d("bug", "sync return 4");

                            if (result == 0) {
                                HFModesManager.returnToMode("M21");
                                CldOffenUsedSync.getInstance().manualSync();
                            }
                        }
                        
                        @Override
                        public void onReturnResult() {
                            HFModesManager.returnMode();
                        }
                    });
                    break;
                case WIDGET_ID_BTN_EDIT:
                    isadd = false;
                    // The tag is the group position set in getGroupData, so position indexes the
                    // adapter list directly.
                    int position = (Integer) widget.getTag();
                    Object innerObj = hmisetAdapter.getList().get(position);
                    if(innerObj instanceof FavoritePoiInfo){
                        cur_out_pOffenUsed = (FavoritePoiInfo) innerObj;
                        operateType = position;
                        // A named entry opens CldModeF71, which can lead to the message handler.
                        // An unnamed entry goes straight to the picker to be set up.
                        if(!TextUtils.isEmpty(cur_out_pOffenUsed.displayName)) {
                            HFModesManager.addMode(new Intent(), CldModeF71.class);
                        }else {
                            CldSelectPoiUtil.getInstance().getAdressPoiSelected(getContext(), 4,
                                    new OnPoiSelectedListner(),null);
                            CldNvStatistics.onEvent("eOffenUsed_Event", "eOffenUsed_SetValue");
                        }
                    }
                    break;
            }
        }
    }

    /**
     * A flat list built from expandable groups: each element is one group, and no group has
     * children.
     */
    public class HMISetAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
        private List<Object> list = new ArrayList<Object>();
        
        public HMISetAdapter() {
        }
        
        public List<Object> getList() {
            return list;
        }
        
        @Override
        public int getGroupCount() {
            return list.size();
        }
        
        @Override
        public int getChildCount(int groupPosition) {
            return 0;
        }
        
        @Override
        public View getGroupData(int groupPosition, View view) {
            HFLayerWidget itemlayer = (HFLayerWidget) view;
            HFImageWidget imgCompany = (HFImageWidget) itemlayer
                    .findWidgetByName("imgCompany");
            HFLabelWidget lblCompany = (HFLabelWidget) itemlayer
                    .findWidgetByName("lblCompany");
            HFImageWidget imgAdd = (HFImageWidget) itemlayer
                    .findWidgetByName("imgAdd1");
            HFLabelWidget lblAdd = (HFLabelWidget) itemlayer
                    .findWidgetByName("lblAdd1");
            HFImageListWidget imgEdit = (HFImageListWidget) itemlayer
                    .findWidgetByName("imgEdit1");
            HFImageWidget imgLocation = (HFImageWidget) itemlayer
                    .findWidgetByName("imgLocation1");
            HFLabelWidget lblAddress = (HFLabelWidget) itemlayer
                    .findWidgetByName("lblAddress1");
            HFLabelWidget lblClick = (HFLabelWidget) itemlayer
                    .findWidgetByName("lblClick1");
            HFImageWidget imgAn = (HFImageWidget) itemlayer
                    .findWidgetByName("imgAn1");
            HFButtonWidget btnEdit = (HFButtonWidget) itemlayer
                    .findWidgetByName("btnEdit1");
            HFLabelWidget lblName = (HFLabelWidget) itemlayer
                    .findWidgetByName("lblName1");
            // Tag, id and listener are set on every draw so that a tap reports this row's current
            // position.
            btnEdit.setTag(groupPosition);
            btnEdit.setId(WIDGET_ID_BTN_EDIT);
            btnEdit.setOnClickListener(mListener);
            // Everything is hidden first and then only the widgets for this row type are shown, so
            // a reused view keeps no visibility from a previous row.
            imgAdd.setVisible(false);
            lblAdd.setVisible(false);
            imgCompany.setVisible(false);
            lblCompany.setVisible(false);
            lblClick.setVisible(false);
            imgAn.setVisible(false);
            lblName.setVisible(false);
            imgLocation.setVisible(false);
            btnEdit.setVisible(false);
            imgEdit.setVisible(false);
            lblAddress.setVisible(false);
            FavoritePoiInfo poiInfo = null;
            if(list.get(groupPosition) instanceof FavoritePoiInfo){
                poiInfo = (FavoritePoiInfo) list.get(groupPosition);
                itemlayer.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_top));
            }else if(list.get(groupPosition) instanceof String){
                imgAdd.setVisible(true);
                lblAdd.setVisible(true);
                lblAdd.setText(((String)list.get(groupPosition)).toString());
                itemlayer.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottom_last));
                if(CldModeUtils.isTruckCarMode()){
                    CldFeedbackUtils.setListLayerUnVisible(itemlayer);
                }
                return view;
            }
            if(poiInfo != null){
                // An unnamed entry is an empty home or company slot. Position 0 gets the home
                // label and icon, and any other position gets the company label and icon.
                if (TextUtils.isEmpty(poiInfo.displayName)) {
                    imgCompany.setVisible(true);
                    lblCompany.setVisible(true);
                    lblClick.setVisible(true);
                    imgAn.setVisible(true);
                    if(groupPosition == 0){
                        lblCompany.setText("家");
                        CldModeUtils.setWidgetDrawable(imgCompany, 44160);
                        itemlayer.setBackgroundDrawable(getResources().getDrawable(R.drawable.all_circle_last));
                        if(CldModeUtils.isTruckCarMode()){
                            CldFeedbackUtils.setListLayerUnVisible(itemlayer);
                        }
                    }else{
                        lblCompany.setText("公司");
                        CldModeUtils.setWidgetDrawable(imgCompany, 44170);
                        itemlayer.setBackgroundDrawable(getResources().getDrawable(R.drawable.all_circle_last));
                        if(CldModeUtils.isTruckCarMode()){
                            CldFeedbackUtils.setListLayerUnVisible(itemlayer);
                        }
                    }
                } else {
                    // Chooses the label for a named entry. With [home, S, company, S, X], row 0 is
                    // home, row 2 is company and row 4 is plain. With [unnamed home, company, S,
                    // X], row 1 is company through the next branch.
                    if (groupPosition == 0 && !CldModeUtils.isTruckCarMode()) {
                        imgCompany.setVisible(true);
                        lblCompany.setVisible(true);
                        btnEdit.setVisible(true);
                        imgEdit.setVisible(true);
                        lblAddress.setVisible(true);
                        lblCompany.setText("家");
                        CldModeUtils.setWidgetDrawable(imgCompany, 44160);
                        if(CldModeUtils.isTruckCarMode()){
                            CldFeedbackUtils.setListLayerUnVisible(itemlayer);
                        }
                    } else if(TextUtils.isEmpty(((FavoritePoiInfo)list.get(0)).displayName)){
                        if(groupPosition == 1 && !CldModeUtils.isTruckCarMode()){
                            imgCompany.setVisible(true);
                            lblCompany.setVisible(true);
                            btnEdit.setVisible(true);
                            imgEdit.setVisible(true);
                            lblAddress.setVisible(true);
                            lblCompany.setText("公司");
                            CldModeUtils.setWidgetDrawable(imgCompany, 44170);
                            if(CldModeUtils.isTruckCarMode()){
                                CldFeedbackUtils.setListLayerUnVisible(itemlayer);
                            }
                        }else{
                            itemlayer.setBackgroundDrawable(getResources().getDrawable(R.drawable.all_circle));
                            lblName.setVisible(true);
                            imgLocation.setVisible(true);
                            btnEdit.setVisible(true);
                            imgEdit.setVisible(true);
                        }
                    }else if (groupPosition == 2 && !CldModeUtils.isTruckCarMode()) {
                        imgCompany.setVisible(true);
                        lblCompany.setVisible(true);
                        btnEdit.setVisible(true);
                        imgEdit.setVisible(true);
                        lblAddress.setVisible(true);
                        lblCompany.setText("公司");
                        CldModeUtils.setWidgetDrawable(imgCompany, 44170);
                        if(CldModeUtils.isTruckCarMode()){
                            CldFeedbackUtils.setListLayerUnVisible(itemlayer);
                        }
                    } else {
                        itemlayer.setBackgroundDrawable(getResources().getDrawable(R.drawable.all_circle));
                        lblName.setVisible(true);
                        imgLocation.setVisible(true);
                        btnEdit.setVisible(true);
                        imgEdit.setVisible(true);
                    }
                    // Both labels get the name; only the one made visible above shows it.
                    lblAddress.setText(poiInfo.displayName);
                    lblName.setText(poiInfo.displayName);
                }
            }
            return view;
        }
        
        @Override
        public View getChildData(int groupPosition, int childPosition,
                View view) {
            return null;
        }
    }
    /**
     * Row click: a named entry is shown on the map, an empty slot opens the picker, and a shortcut
     * row builds a desktop shortcut for the entry above it.
     */
    protected class HMIPlaceListGroupClickListener implements
    HFExpandableListWidget.HFOnListGroupClickInterface {
        
        @Override
        public void OnClick(HFBaseWidget widget, HFLayerWidget itemlayer,
                final int position) {
            if (hmisetAdapter == null) {
                return;
            }
            Object innerObj = hmisetAdapter.getList().get(position);
            if (innerObj instanceof FavoritePoiInfo) {
                cur_out_pOffenUsed = (FavoritePoiInfo) hmisetAdapter.getList().get(position);
                if (cur_out_pOffenUsed != null && !TextUtils.isEmpty(cur_out_pOffenUsed.displayName)) {
                    locationToMap(cur_out_pOffenUsed);
                }else{
                    isadd = false;
                    operateType = position;
                    // The picker type is 5 for the slot at position 0 and 6 for positions 1 or 2;
                    // other positions still log the event but open no picker.
                    if(position == 0){
                        CldSelectPoiUtil.getInstance().getAdressPoiSelected(getContext(), 5, 
                                new OnPoiSelectedListner(), null);
                    }else if(position == 1 || position == 2){
                        CldSelectPoiUtil.getInstance().getAdressPoiSelected(getContext(), 6, 
                                new OnPoiSelectedListner(), null);
                    }
                    CldNvStatistics.onEvent("eOffenUsed_Event", "eOffenUsed_SetValue");
                } 
            }else if(innerObj instanceof String) {
                // A shortcut at row 1 always follows entry 0 and gets addType "0". Otherwise the
                // entry just above is used with "1": for example, row 3 in [home, S, company, S,
                // X] takes company at index 2.
                if(position == 1){
                    isadd = true;
                    operateType = 0;
                    makeShortCut((FavoritePoiInfo) hmisetAdapter.getList().get(0), "0");
                } else {
                    isadd = true;
                    makeShortCut((FavoritePoiInfo) hmisetAdapter.getList().get(position-1), "1");
                }
            }
        }
    }
    /**
     * One instance is created for each picker request, so result starts at 0 for each pick and
     * holds the last add or modify return code.
     */
    class OnPoiSelectedListner implements CldPoiSearchUtil.PoiSelectedListner {
        int result = 0;
        
        @Override
        public void onPoiselected(PoiSelectedBean poiSelectedBean) {
            // Returns to this mode before handling the result. A null bean clears the global
            // selection listener and does nothing else.
            HFModesManager.returnToMode("M21");
            if(poiSelectedBean == null){
                CldPoiSearchUtil.setmPoiSelectedListner(null);
                return;
            }
            if (isadd) {
                // New entry path. isExist of 0 or more asks whether to overwrite, which deletes
                // and then re-adds; -2 opens the rename dialog; any other value adds directly.
                FavoritePoiInfo info = new FavoritePoiInfo();
                info.displayName = poiSelectedBean.getDisplayName();
                info.name = poiSelectedBean.getPoiName();
                info.location = new LatLng();
                // Longitude comes from getPoiX and latitude from getPoiY. The modify path gives
                // the LatLng constructor (y, x) for the same mapping.
                info.location.longitude = poiSelectedBean.getPoiX();
                info.location.latitude = poiSelectedBean.getPoiY();
                info.address = poiSelectedBean.getDistrictName();
                int isExitType = OffenUsedManager.getInstance().isExist(info);
                if (isExitType >= 0) {
                    CldPromptDialog.createPromptDialog(getContext(), getString(R.string.alreadly_address), getString(R.string.countie_tips), 
                            getString(R.string.countie), getString(R.string.cancel), new CldPromptDialog.PromptDialogListener() {
                        
                        @Override
                        public void onSure() {
                            CldPoiSearchUtil.setmPoiSelectedListner(null);
                            OffenUsedManager.getInstance().delete(info);
                            result = OffenUsedManager.getInstance().add(info);
                            updateData();
                        }
                        
                        @Override
                        public void onCancel() {
                        }
                    });
                }else if(-2 == isExitType){
                    notifyaddress(info,"该名称已存在");
                }else{
                    result = OffenUsedManager.getInstance().add(info);
                }
            }else{
                // Modify path. If no entry is current, a new FavoritePoiInfo is filled and
                // modified under its default id.
                if (cur_out_pOffenUsed == null) {
                    cur_out_pOffenUsed = new FavoritePoiInfo();
                }
                cur_out_pOffenUsed.displayName = poiSelectedBean.getDisplayName();
                cur_out_pOffenUsed.name = poiSelectedBean.getPoiName();
                cur_out_pOffenUsed.location = new LatLng(poiSelectedBean.getPoiY(),poiSelectedBean.getPoiX());
                cur_out_pOffenUsed.address = poiSelectedBean.getDistrictName();
                int isExitType = OffenUsedManager.getInstance().isExist(cur_out_pOffenUsed);
                if (isExitType >= 0) {
                    CldPromptDialog.createPromptDialog(getContext(), getString(R.string.alreadly_address), getString(R.string.countie_tips),
                            getString(R.string.countie), 
                            getString(R.string.cancel), new CldPromptDialog.PromptDialogListener() {
                        
                        @Override
                        public void onSure() {
                        	CldPoiSearchUtil.setmPoiSelectedListner(null);
                            OffenUsedManager.getInstance().delete(cur_out_pOffenUsed);
                            // The old record is deleted before modify is called with the same id,
                            // which is cast from long to int.
                            result = OffenUsedManager.getInstance().modify((int)cur_out_pOffenUsed.id, cur_out_pOffenUsed);
                            updateData();
                        }
                        
                        @Override
                        public void onCancel() {
                        }
                    });
                }else if(-2 == isExitType){
                    notifyaddress(cur_out_pOffenUsed,"重命名地点");
                }else{
                    result = OffenUsedManager.getInstance().modify((int)cur_out_pOffenUsed.id, cur_out_pOffenUsed);
                }
            }
            // Reloads right away. result only reflects what has been stored by the time this line
            // runs, so the toast and report follow only the paths that already saved.
            updateData();
            if (result == 1) {
                ToastDialog.showToast(getContext(), "设置成功!");
                if(cur_out_pOffenUsed != null){
                    // Report code 2008 is sent for id 0 and 2017 for id 1; other ids send nothing.
                    if(cur_out_pOffenUsed.id == 0){//家
                        CldKfriendsReportApi.getInstance().reportTask(2008);
                    }else if(cur_out_pOffenUsed.id == 1){//公司
                        CldKfriendsReportApi.getInstance().reportTask(2017);
                    }
                }
            }
            
        }
        
    }

    
    
    /**
     * Opens a name edit dialog preset with the entry's name and passes 14 to it. An unchanged name
     * does nothing; otherwise the name is stored by add or modify depending on isadd, and the list
     * is reloaded.
     */
    private void notifyaddress(FavoritePoiInfo pinfo,String title){
        CldEditDialog.createEditDialog(getContext(),CldEditDialog.DialogType.CommonAddress, title, getString(R.string.save), getString(R.string.cancel), pinfo.displayName, "请输入地点名", 14, new CldEditDialog.EditDialogListener() {
            
            @Override
            public void onSure(String str,int op) {
                if (pinfo.displayName.equals(str)) {
                    return;
                }
                pinfo.displayName = str;
                int result = isadd?OffenUsedManager.getInstance().add(pinfo):OffenUsedManager.getInstance().modify((int)pinfo.id, pinfo);
                // Only the dialog opened for a name clash while adding clears the global selection
                // listener after saving.
                if("该名称已存在".equals(title)){
                    CldPoiSearchUtil.setmPoiSelectedListner(null);
                }
                if (result == 1) {
                    ToastDialog.showToast(getContext(), "保存成功");
                }
                updateData();
            }
            
            @Override
            public void onCancel() {
            }
        });
    }
    /**
     * Removes this screen's sync listener first, so that the automatic sync started next cannot
     * reload a destroyed screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        CldOffenUsedSync.getInstance().setOnSyncListener(null);
        CldFavoritesSync.getInstance().autoSync(CldFavorites.SynchType.SYNCH_OFFTENUSED);
    }
    
    /**
     * Coming back redraws the current rows without reading the manager again.
     */
    @Override
    protected boolean onReEnter() {
        if (mListSetUp != null) {
            mListSetUp.notifyDataChanged();
            mListSetUp.expandGroup(-1);
        }
        return super.onReEnter();
    }
    
    @Override
    protected boolean onClose() {
        return super.onClose();
    }
    
    /**
     * Cancelling does nothing here; the progress is closed only when a sync finishes, in
     * mOnSyncListener.
     */
    private void showProgress(String content) {
        CldProgress.showProgress(content, new CldProgress.CldProgressListener() {
            @Override
            public void onCancel() {
                
            }
        });
    }
    
    /**
     * Runs when a sync ends, whatever the result: it closes the progress, shows the result through
     * syncPromty, and reloads the list.
     */
    OnSyncListener mOnSyncListener = new OnSyncListener() {
        @Override
        public void onSync(SyncError result) {
            CldProgress.cancelProgress();
            CldFavoritesUtil.syncPromty(result);
            updateData();
            
        }
    };
    
    @Override
    protected String getModeName() {
        return "M21.lay";
    }
    
    @Override
    protected boolean initLayers() {
        return false;
    }
    
    /**
     * Counts stored entries through the manager, independent of how many rows the list shows.
     */
    private int getOfftenUsedRealCount() {
        return OffenUsedManager.getInstance().getCount();
    }
    
}
