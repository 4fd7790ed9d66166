/*
 * Drives the screen for creating, joining or managing a car team, built as a flat expandable list
 * whose rows are picked by index. onInit reads the entry type from the intent, seeds
 * CldG4Presenter, builds the list and registers a local broadcast receiver. The presenter holds
 * the editable team and member data, and calls back through the CldG4InterView methods at the
 * bottom. Those callbacks refresh the list through message 2054 rather than redrawing directly.
 * getListSize, getItemType and refreshListData must agree on the row layout, which depends on the
 * joined team's type, the entry type and whether the user created the team.
 */
package com.belbetra.cm.ui.travel.mode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.travel.presenter.CldG4InterView;
import com.belbetra.cm.ui.travel.presenter.CldG4Presenter;
import com.belbetra.cm.ui.travel.util.CldModeG5Util;
import com.belbetra.cm.ui.travel.util.CldTravelOverlayUtil;
import com.belbetra.cm.ui.travel.util.CldTravelUtil;
import com.belbetra.cm.ui.travel.util.CldUiTravel;
import com.belbetra.cm.ui.ucenter.mode.CldModeG10;
import com.belbetra.cm.util.CldDataFromat;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.more.CldBitmapUtil;
import com.belbetra.cm.util.more.CldMoreUtil;
import com.belbetra.cm.util.share.CldShareUtil;
import com.belbetra.cm.util.team.CldTeamMessageManager;
import com.belbetra.cm.util.team.CldTeamUtil;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.net.CldHttpClient;
import com.belbetra.net.CldResponse;
import com.belbetra.net.volley.VolleyError;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.team.CldBllKTeam;
import com.belbetra.ols.module.team.CldKTeamAPI;
import com.belbetra.ols.module.team.bean.CldKTeamMember;
import com.belbetra.ols.module.team.bean.CldKTeamMemberUserInfo;
import com.belbetra.utils.CldNumber;

import java.util.List;

/**
 * Mode fragment that acts as the view side of CldG4Presenter. Every data change goes through the
 * presenter's public fields, and list redraws are funnelled through the message listener.
 */
public class CldModeG4 extends BaseHFModeFragment implements CldG4InterView {

    /**
     * Widget ids used by HMIOnCtrlClickListener to route clicks. Ids 4 to 7 are not bound in
     * initControls; they are assigned to buttons inside list rows each time getGroupData or
     * setMemberInfo binds a row.
     */
    private final int          WIDGET_ID_BTN_BACK      = 1;
    private final int          WIDGET_ID_BTN_CONFIRM   = 2;  // 创建/加入 车队
    private final int          WIDGET_ID_BTN_COMPLETE  = 3;  // 完成
    private final int          WIDGET_ID_BTN_CITY      = 4;  // 修改车辆省份 
    private final int          WIDGET_ID_IMG_RUBBISH   = 5;  //  删除车队成员
    private final int          WIDGET_ID_BTN_NUM       = 6;  // 修改车牌号码
    private final int          WIDGET_ID_BTN_SOL       = 7;  // 解散退出

    /**
     * One listener instance is shared by the title buttons and by every button created inside list
     * rows, so its switch must cover all ids set with setId.
     */
    private HMIOnCtrlClickListener mClickListener      = new HMIOnCtrlClickListener(); 

    /**
     * Stays -1 when the intent has no extras, and becomes 0 when extras exist without a "type"
     * key. Any value other than 0 or 1 is treated as team management by refreshDatas, getItemType
     * and getListSize.
     */
    private int                       mEnterType  = -1;  // 0 创建  1 加入
    private CldG4Presenter            mCldG4Presenter;

    /**
     * Set by systemReceiver when another screen reports that a team was created or joined. It is
     * checked in onReEnter to close this mode.
     */
    private boolean                   isFinish    = false;
    /**
     * Remembers whether a destination existed before the latest update, so updateTeamSuccess can
     * choose between the "set" and "modified" toasts for a destination change.
     */
    private boolean                   isHasDes    = false;
    
    /**
     * Limits the "ask offline teammates to return" request to one send per onInit. Later taps on
     * that row only show an "already sent" toast.
     */
    private boolean hasSendReturn = false;
    /**
     * Type of the currently joined team, or -1 when there is none. The value 4 switches the whole
     * list to a separate layout that has a notice row and no dissolve row.
     */
    private int teamType = -1;

 // 控件
    private HFLayerWidget layPrompt;
    private HFLabelWidget lblPrompt;
    private HFLayerWidget layList;
    
    private HFExpandableListWidget mListWidget;
    
    @Override
    protected boolean onInit() {
        // The presenter must exist and hold its data before the list is built, because the row
        // counts and bindings below read its fields.
        mCldG4Presenter = new CldG4Presenter(this);
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            mEnterType = bundle.getInt("type", 0);
        }
        mCldG4Presenter.initDatas(mEnterType, bundle);
        // teamType is read before initLayers and refreshDatas, since getListSize and the row
        // mapping depend on it.
        if (CldKTeamAPI.getInstance().getMyJoinedTeam() != null) {
            teamType = CldKTeamAPI.getInstance().getMyJoinedTeam().teamtype;
        }
        
        // The order matters here. initLayers creates mListWidget, and refreshDatas then calls
        // refreshListData, which dereferences that widget.
        initLayers();
        initControls();
        refreshDatas();
        initFilter();
        
        // Announces locally that this screen was entered, with "G4" as the sender tag. This uses a
        // different action from the one systemReceiver listens for.
        Intent intent = new Intent();
        intent.setAction("cld.team.enter.jointeam");
        intent.putExtra("mContent", "G4");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        
        if (mEnterType == 1) {
            
        }
        // Resetting here allows one new return request each time the mode is initialised.
        hasSendReturn = false;
        return super.onInit();
    }
    
    /**
     * Registers for the team-created broadcast. The receiver is unregistered in onDestroy.
     */
    private void initFilter() {
        isFinish = false;
        IntentFilter systemfilter = new IntentFilter();
        systemfilter.addAction("cld.team.create.sucess");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(systemReceiver, systemfilter);
    }


    @Override
    protected boolean initControls() {
        // Only the three title-bar buttons are bound by name. Row buttons are wired later, while
        // rows are bound.
        setOnMessageListener(new HMIOnMessageListener());
        setListener(mClickListener);

        bindControl(WIDGET_ID_BTN_BACK, "btnLeft");
        bindControl(WIDGET_ID_BTN_CONFIRM, "btnConfirm");
        bindControl(WIDGET_ID_BTN_COMPLETE, "btncomplete");
        
        return true;
    }
    
    @Override
    protected boolean onReEnter() {
        // finish() is requested, but the rest of the method still runs.
        if (isFinish) {
            finish();
        }
        // The isSelectPhoto flag in the CldUiTravel singleton signals that a photo was chosen
        // while this mode was in the background. The new path is stored, the list is redrawn, and
        // the team info is pushed with update code 3.
        if (CldUiTravel.getInstance().isSelectPhoto) {
            mCldG4Presenter.mPhotoPath = mCldG4Presenter.getImgPath();
            updateListView();
            mCldG4Presenter.updateTeamInfo(3);
        }
        // The flag is cleared on every re-entry, so a single photo selection is submitted only
        // once.
        CldUiTravel.getInstance().isSelectPhoto = false;
        mListWidget.notifyDataChanged();
        return super.onReEnter();
    }
    
    /**
     * Sets the title and button visibility for the entry type, and fills the list mapping. In
     * management mode it also starts fetching which members are offline.
     */
    private void refreshDatas() {

        // Captured once at start-up, and later flipped to true only by updateTeamSuccess.
        isHasDes = mCldG4Presenter.checkDes();
        CldUiTravel.getInstance().isSelectPhoto = false;
        refreshListData();

        HFButtonWidget confirmBtn = getButton(WIDGET_ID_BTN_CONFIRM);
        HFLabelWidget lblTitle = getLabel("lblTitle");
        HFButtonWidget completeBtn = getButton(WIDGET_ID_BTN_COMPLETE);
        HFButtonWidget backBtn = getButton(WIDGET_ID_BTN_BACK);
        // The create and join screens show Back and Confirm, while the management screen shows
        // only Complete.
        if (mEnterType == 0) { // 创建车队
            
            lblTitle.setText("创建车队");
            confirmBtn.setVisible(true);
            backBtn.setVisible(true);
            completeBtn.setVisible(false);

        } else if (mEnterType == 1) { // 加入车队
            
            lblTitle.setText("加入车队");
            confirmBtn.setVisible(true);
            backBtn.setVisible(true);
            completeBtn.setVisible(false);

        } else { // 车队管理
            lblTitle.setText("车队管理");
            confirmBtn.setVisible(false);
            backBtn.setVisible(false);
            completeBtn.setVisible(true);
            // Only the management screen needs the offline list, because only its "ask teammates"
            // row reads mOfflineKuid.
            getOffMembers();
        }
    }
    
    /**
     * Binds list rows by logical type from getItemType rather than by position. Types 0, 3, 4, 5
     * and 13 have no binding and keep their layout defaults.
     */
    private HFExpandableListWidget.HFExpandableAdapterWidget mListAdapter =
            new HFExpandableListWidget.HFExpandableAdapterWidget() {

        @Override
        public View getGroupData(int groupPosition, View view) {
            HFLayerWidget layer = (HFLayerWidget) view;
            if (layer == null) {
                return view;
            }
            // getItemType is the source of truth here. The mapping array set in refreshListData
            // has to produce the same types so that each position gets the matching layer.
            int type = getItemType(groupPosition);
            switch (type) {
            case 1:
                setDesLayer(layer);
                break;
            case 2:
                // 车队名称
                HFLabelWidget lblTeamName1 =  (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblTeamName1");
                HFImageWidget imgAn2 = (HFImageWidget) CldModeUtils.findWidgetByName(layer, "imgAn2");
                if (null != lblTeamName1) {
                    lblTeamName1.setText(mCldG4Presenter.teamName);
                }
                if (null != imgAn2) {
                    // The edit arrow on the team-name row is hidden only on the join screen.
                    imgAn2.setVisible(canUpdateTeam());
                }
                break;
            case 6: // 队长头像
                HFImageWidget imgHeadPortrait = (HFImageWidget) CldModeUtils.findWidgetByName(layer, "imgHeadPortrait");
                // The leader row shows the presenter's photo path, which onReEnter updates after a
                // photo is picked.
                mCldG4Presenter.setUserImg(imgHeadPortrait, mCldG4Presenter.mPhotoPath);
                break;
            case 7: // 队长昵称
                HFLabelWidget lblAlias = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblAlias");
                lblAlias.setText("队内昵称");
                HFLabelWidget lblSet = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblSet");
                if (TextUtils.isEmpty(mCldG4Presenter.nickname)) {
                    lblSet.setText("未设置");
                } else {
                    lblSet.setText(mCldG4Presenter.nickname);
                }

                break;
            case 8: // 队长车牌
                HFButtonWidget btnCity = (HFButtonWidget) CldModeUtils.findWidgetByName(layer, "btnCity");
                HFButtonWidget btnNumber = (HFButtonWidget) CldModeUtils.findWidgetByName(layer, "btnNumber");
                HFLabelWidget lblOptional = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblOptional");
                
                btnCity.setText(mCldG4Presenter.carPro);
                btnCity.setId(WIDGET_ID_BTN_CITY);
                btnCity.setOnClickListener(mClickListener);
                
                // The plate is shown only when province plus number passes isCarnumberNO. For
                // example, an empty mCarNum shows the light-blue placeholder "please enter plate
                // number" instead of the darker plate colour.
                if (TextUtils.isEmpty(mCldG4Presenter.mCarNum)
                        || !CldModeUtils.isCarnumberNO(mCldG4Presenter.carPro + mCldG4Presenter.mCarNum)) {
                btnNumber.setText("请输入车牌号");
                ((Button) btnNumber.getObject()).setTextColor(Color.rgb(182, 202, 255));
                } else {
                    btnNumber.setText(mCldG4Presenter.mCarNum);
                    ((Button) btnNumber.getObject()).setTextColor(Color.rgb(80, 127, 255));

                }
                btnNumber.setId(WIDGET_ID_BTN_NUM);
                btnNumber.setOnClickListener(mClickListener);
                // The optional hint is always hidden on this row, even when no plate is set.
                lblOptional.setVisible(false);
                break;
            case 9: // 队长车型
                HFLabelWidget lblOptional2 = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblOptional2");
                HFLabelWidget lblOptional1 = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblOptional1");

                // With no car type, the row shows a "select" prompt.
                if (TextUtils.isEmpty(mCldG4Presenter.carType)) {
                    lblOptional2.setText("选择");
                } else {
                    lblOptional2.setText(mCldG4Presenter.carType);
                }

                lblOptional2.setVisible(true);
                lblOptional1.setVisible(false);
                break;
            case 10: // 车队成员 
                HFLabelWidget lblMember = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblMember");
                // The header counts every entry in mMemberList, including the user's own entry.
                lblMember.setText("车队成员(" + mCldG4Presenter.mMemberList.size() + "人)");
                break;
            case 11: // 成员
                setMemberInfo(layer, groupPosition);
                break;
            case 12: // 解散车队
                HFButtonWidget btnDissolution = (HFButtonWidget) CldModeUtils.findWidgetByName(layer, "btnDissolution");
                if (null != btnDissolution) {
                    btnDissolution.setId(WIDGET_ID_BTN_SOL);
                    btnDissolution.setOnClickListener(mClickListener);
                    // The same button reads "dissolve team" for the creator and "leave team" for
                    // others. Both labels lead to exitOrDissTeam.
                    if (mCldG4Presenter.isCreater) {
                        btnDissolution.setText("解散车队");
                    } else {
                        btnDissolution.setText("退出车队");
                    }
                }
                // This statistics event is sent whenever the row is bound, not when the button is
                // clicked.
                CldNvStatistics.onEvent("eTeam_Travel", "eTeam_Click_Dismiss_Team");
                break;
            case 14: // 车队通知
                HFLabelWidget lblTMCExplain = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblTMCExplain");
                // Row type 14 appears only in the teamType 4 layout, and shows the notice text
                // kept in CldModeG5Util.
                lblTMCExplain.setText(CldModeG5Util.getInstance().fellowNotice);
                break;
            default:
                break;
            }
            return view;
        }

        @Override
        public View getChildData(int groupPosition, int childPosition, View view) {
            return view;
        }

        // Zero children means no group ever expands, so the expandable list behaves as a flat list
        // of group rows.
        @Override
        public int getChildCount(int groupPosition) {
            return 0;
        }

        // The row count must match the length of the mapping array built in refreshListData.
        @Override
        public int getGroupCount() {
            return getListSize();
        }
    };

    @Override
    public void onResume() {
        // Only teams of type 4 show the auto-dissolve prompt and run the notice task. Other teams
        // always keep the prompt hidden.
        if (teamType == 4) {
            CldModeG5Util.getInstance().startFellowNoticeRunnable();
            // A count above -1 means a dissolve countdown is in progress. Showing the prompt
            // pushes the list down by the label height.
            if (CldModeG5Util.getInstance().count > -1) {
                layPrompt.setVisible(true);
                lblPrompt.setText("车队即将于" + CldModeG5Util.getInstance().count + "秒后自动解散");
                // Equal tops mean the list has not yet been shifted. This check keeps the shift
                // from being applied twice across repeated resumes or messages.
                if (layPrompt.getBound().getTop() == layList.getBound().getTop()) {
                    CldModeUtils.moveWidgetY(lblPrompt.getBound().getHeight(), true, false, layList,
                            mListWidget);
                }
            } else {
                layPrompt.setVisible(false);
                // A prompt top above the list top means the list was shifted earlier, so it is
                // moved back up by the same height when the prompt is hidden.
                if (layPrompt.getBound().getTop() < layList.getBound().getTop()) {
                    CldModeUtils.moveWidgetY(-lblPrompt.getBound().getHeight(), true, false, layList,
                            mListWidget);
                }
            }
            
            refreshListData();
        } else {
            layPrompt.setVisible(false);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (teamType == 4) {
            // Stops the shared notice timer and clears its reference in CldModeG5Util while the
            // screen is not visible. onResume starts the notice task again.
            if (CldModeG5Util.getInstance().getNoticeTimer() != null) {
                CldModeG5Util.getInstance().getNoticeTimer().cancel(false);
                CldModeG5Util.getInstance().setNoticeTimer(null);
            }
        }
        super.onPause();
    }

    /**
     * Asks the server for the joined team's member positions, and rebuilds mOfflineKuid from
     * members reported without a position.
     */
    private void getOffMembers() {
        CldKTeamAPI.getInstance().requestTeamMembersPos(CldKTeamAPI.getInstance().getMyJoinedTeam().tid, CldBllKTeam.ETeamMemberDetailLevel.DETAIL_REGULAR, new CldBllKTeam.ICldKTeamMembersListener() {

            @Override
            public void onGetTeamMembers(int error, List<CldKTeamMember> members) {
                // On error 0 with a list, the offline set is rebuilt from scratch. Any other error
                // code except 1032 leaves the previous set untouched.
                if (error == 0 && members != null) {
                    // 成员详情获取成功
                    mCldG4Presenter.mOfflineKuid.clear();
                    if (null != members && members.size() > 0) {
                        for (CldKTeamMember member : members) {
                            //找到所有不在线的车友
                            if (member.pos == null) {
                                // 自己不需要判断
                                if (member.kuid != CldKAccountAPI.getInstance().getKuid()) {
                                    mCldG4Presenter.mOfflineKuid.add((int) member.kuid);
                                }
                            }
                        }
                    } else {
                        mCldG4Presenter.mOfflineKuid.clear();
                    }
                } else if (error == 1032) {
                    // 多设备冲突
                    CldLog.d("ols", "多设备冲突");
                    // Error 1032 is handed to the team message manager instead of updating the
                    // offline set.
                    CldTeamMessageManager.getInstance().handleChangeTeamMsg();
                }

            }
        });

    }
    
    /**
     * Builds the position-to-type table that the list widget uses to choose row layers, then
     * redraws the list.
     */
    private void refreshListData() {

        final int mMemberSize = mCldG4Presenter.mMemberList.size();
        CldLog.i("clp", "G4 refreshListData mMemberSize="+mMemberSize);
        // The array length comes from getListSize. Every index written below has to fall inside it
        // for the current mode.
        int[] lstMapping = new int[getListSize()];
        // In the teamType 4 layout there are eight fixed rows, from the notice row to the member
        // header, followed by one type-11 row per member. For example, two members give ten rows
        // with types 13, 14, 5, 6, 7, 8, 9, 10, 11, 11.
        if (teamType == 4) {
            
            lstMapping[0] = 13;
            lstMapping[1] = 14;
            lstMapping[2] = 5;
            lstMapping[3] = 6;
            lstMapping[4] = 7;
            lstMapping[5] = 8;
            lstMapping[6] = 9;
            lstMapping[7] = 10;

            // With no members, the list holds only the eight fixed rows and this loop is skipped.
            if (getListSize() > 8) {
                for (int i = 8; i < lstMapping.length; i++) {
                    lstMapping[i] = 11;
                }
            }

        } else {
            // In other teams, rows 0 to 9 map to themselves. The create and join screens stop
            // here, because their getListSize is 10.
            lstMapping[0] = 0;
            lstMapping[1] = 1;
            lstMapping[2] = 2;
            lstMapping[3] = 3;
            lstMapping[4] = 4;
            lstMapping[5] = 5;
            lstMapping[6] = 6;
            lstMapping[7] = 7;
            lstMapping[8] = 8;
            lstMapping[9] = 9;
            // Only an entry type of exactly 2 fills the rows after index 9. A creator list with
            // three members has length 15: header at 10, members at 11 to 13, and dissolve at 14.
            if (mEnterType == 2) {
                if (mCldG4Presenter.isCreater) {
                    // 车队成员标题
                    lstMapping[10] = 10;
                    for (int i = 11; i < 11 + mMemberSize; i++) {
                        // 队友的数据
                        lstMapping[i] = 11;
                    }
                    // The dissolve row is the last index, 11 plus the member count, which matches
                    // getListSize minus one.
                    lstMapping[11 + mMemberSize] = 12; // 解散车队编辑
                } else {
                    // A non-creator gets 11 rows. The final row, index 10, is the leave button,
                    // and there are no member rows.
                    lstMapping[10] = 12; // 退出车队编辑
                }
            }
        }
        // The mapping is replaced as a whole and the list redrawn. The member count is read again
        // on every call, so this must run after mMemberList changes.
        mListWidget.setGroupIndexsMapping(lstMapping);
        mListWidget.notifyDataChanged();
    }

    @Override
    protected boolean initLayers() {
        layPrompt = getLayer("layPrompt");
        layList = getLayer("layList");
        lblPrompt = getLabel("lblPrompt");

        mListWidget = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListInformation");
        mListWidget.setAdapter(mListAdapter);
        mListWidget.setOnGroupClickListener(new OnListGroupClickInterface());

         ((ExpandableListView)
         mListWidget.getObject()).setPadding(0, 0, 0, CldModeUtils.getScaleY(30));
         ((ExpandableListView) mListWidget.getObject()).setClipToPadding(false);

        return true;
    }

    /**
     * Routes row taps by logical type from getItemType, so the same position can do different
     * things in different layouts.
     */
    class OnListGroupClickInterface implements HFExpandableListWidget.HFOnListGroupClickInterface {
        @Override
        public void OnClick(HFBaseWidget widget, HFLayerWidget item, int index) {
            switch (getItemType(index)) {
            case 2:  //修改车队名称
                // The name and destination edits are blocked only on the join screen.
                if (canUpdateTeam()) {  // 不是队员
                    mCldG4Presenter.editTeamName();
                }
                break;
            case 3: // 添加成员
                // Opens a new mode for adding members, using createMode here rather than addMode.
                HFModesManager.createMode(CldModeG20.class);
                break;
            case 4: //询问队友
                // Uses the offline set filled by getOffMembers. An empty set shows "no offline
                // teammates", and nothing is sent.
                if (mCldG4Presenter.mOfflineKuid.size() == 0) {
                    ToastDialog.showToast("没有离线队友");
                } else {
                    // The first tap sends the request and later taps only toast "already sent",
                    // until the next onInit resets the flag.
                    if (!hasSendReturn) {
                        mCldG4Presenter.callMembersReturn();
                        hasSendReturn = true;
                    } else {
                        ToastDialog.showToast("已发送");
                    }
                }
                break;
            case 1: // 修改目的地
                if (canUpdateTeam()) {  // 不是队员
                    mCldG4Presenter.editTeamDes();
                }
                break;
            case 6: // 修改头像
                // Opens the photo screen. The chosen photo is picked up in onReEnter through the
                // isSelectPhoto flag.
                HFModesManager.addMode(CldModeG7.class);
                break;
            case 7:  // 修改车队内的昵称
                mCldG4Presenter.editNickName();
                break;
            case 8: // 修改车牌
                mCldG4Presenter.editCarNum();
                break;
            case 9:  // 修改车型
                mCldG4Presenter.editCatType();
                break;
            // Tapping the row and tapping its dissolve or leave button both lead to
            // exitOrDissTeam.
            case 12:  // 解散
            {
                mCldG4Presenter.exitOrDissTeam();
            }
                break;
            default:
                break;
            }
        }
    }

    /**
     * Fills the destination row. It switches between a one-line name, a name with an address, and
     * an empty-state prompt that depends on whether the team can be edited.
     */
    private void setDesLayer(HFLayerWidget layer) {
        HFLabelWidget lblDestination1 = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblDestination1");
        HFImageWidget imgDestination = (HFImageWidget) CldModeUtils.findWidgetByName(layer, "imgDestination");
        HFLabelWidget lblName = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblName");
        HFLabelWidget lblArea = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblArea");
        HFImageWidget imgAn1 = (HFImageWidget) CldModeUtils.findWidgetByName(layer, "imgAn1");
        HFLabelWidget lblDestination = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblDestination");
        HFLabelWidget lblChange = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblChange");
        HFLabelWidget lblName1 = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblName1");
        // Asks the presenter again instead of using isHasDes, so the row reflects the current
        // destination fields.
        if (mCldG4Presenter.checkDes()) {
            CldLog.i("clp", "有目的地");
            // 有目的地
            lblDestination.setVisible(false);
            lblDestination1.setVisible(false);
            imgDestination.setVisible(true);
            // Without an address, only the single centred name label is shown. With an address,
            // the name and area labels replace it.
            if (TextUtils.isEmpty(mCldG4Presenter.destaddr)) {
                lblName1.setText(mCldG4Presenter.destname);
                lblName1.setVisible(true);
                lblName.setVisible(false);
                lblArea.setVisible(false);
            } else {
                lblName.setText(mCldG4Presenter.destname);
                lblArea.setText(mCldG4Presenter.destaddr);
                lblName1.setVisible(false);
                lblName.setVisible(true);
                lblArea.setVisible(true);
            }

            // The edit arrow and "change" label are offered only off the join screen.
            if (canUpdateTeam()) {
                imgAn1.setVisible(true);
                lblChange.setVisible(true);
            } else {
                imgAn1.setVisible(false);
                lblChange.setVisible(false);
            }
        } else {
            CldLog.i("clp", "没有目的地");
            // 无目的地
            lblName.setVisible(false);
            lblArea.setVisible(false);
            lblDestination.setVisible(true);
            lblDestination1.setVisible(true);
            lblChange.setVisible(false);
            imgDestination.setVisible(false);
            if (canUpdateTeam()) {
                imgAn1.setVisible(true);
                ((TextView) lblDestination.getObject()).setTextColor(Color.rgb(0x00, 0xbe, 0x3a));
                lblDestination.setText("请设置车队目的地");
            } else {
                imgAn1.setVisible(false);
                ((TextView) lblDestination.getObject()).setTextColor(Color.parseColor("#bdbdbd"));
                lblDestination.setText("暂未设置车队目的地");
            }
        }
    }
    
    /**
     * 队员信息
     * @param layer
     * @param position
     */
    @SuppressWarnings("deprecation")
    public void setMemberInfo(HFLayerWidget layer, final int position) {
        // Fills a member row. It picks one of three label layouts by how many facts are known: the
        // nickname always, plus car info and distance when present.
        CldLog.i("G4", "mCldG4Presenter.mMemberList--"+mCldG4Presenter.mMemberList.toString());
        CldKTeamMember member;
        // The list position is converted to a member index by removing the fixed rows above it.
        // Position 8 maps to member 0 in the teamType 4 layout, and position 11 maps to member 0
        // otherwise.
        if (teamType == 4) {
            member = mCldG4Presenter.mMemberList.get(position-8);
        } else {
            member = mCldG4Presenter.mMemberList.get(position - 11);
        }
        if (member != null) {
            final HFImageWidget imgPortraits = (HFImageWidget) CldModeUtils.findWidgetByName(layer, "imgPortraits");
            HFButtonWidget btnDelete = (HFButtonWidget) CldModeUtils.findWidgetByName(layer, "btnDelete");
            HFLabelWidget lblName2 = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblName2");
            HFLabelWidget lblNumber = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblNumber");
            HFLabelWidget lblName3 = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblName3");
            
            HFLabelWidget lblNickname = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblNickname");
            HFLabelWidget lblDistance = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblDistance");
            HFLabelWidget lblLicensePlate2 = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblLicensePlate2");
            // The delete button is given its id on each bind, so the shared click listener can
            // route it.
            btnDelete.setId(WIDGET_ID_IMG_RUBBISH);
            // The tag stores the list position plus one, not the member index. For example, row 11
            // passes 12 to deleteMember.
            btnDelete.setTag(position + 1);
            btnDelete.setOnClickListener(mClickListener);
            
            // A member of type 1 is the current user. That row never shows delete and uses the
            // locally edited photo path.
            if (member.type == 1) {
                // 自己，不能删除自己
                btnDelete.setVisible(false);
                mCldG4Presenter.setUserImg(imgPortraits, mCldG4Presenter.mPhotoPath);
            } else {
                
                // Delete is hidden and disabled for all members when the team type is 4.
                if (teamType == 4) {
                    btnDelete.setVisible(false);
                    btnDelete.setEnabled(false);
                }
                
                // The portrait is fetched asynchronously only when a photo URL exists. The
                // callback writes into the widget captured at bind time.
                if (member.kuid != -1 && member != null && member.userInfo != null && !TextUtils.isEmpty(member.userInfo.photoUrl))
                {
                    CldHttpClient.getImage(member.userInfo.photoUrl, new CldResponse.ICldResponse<Bitmap>() {
                        
                        @SuppressWarnings("deprecation")
                        @Override
                        public void onResponse(Bitmap response) {
                            ImageView imgView = (ImageView) imgPortraits.getObject();
                            // A null bitmap falls back to the presenter's default round image.
                            // Request errors are ignored and leave the current image in place.
                            if (null != response) {
                                imgView.setImageBitmap(CldBitmapUtil.getCircleBitmap(response));
                            } else {
                                imgView.setImageBitmap(mCldG4Presenter.getDefCircleBitmap());
                            }
                        }
                        
                        @Override
                        public void onGetReqKey(String strKey) {
                            
                        }
                        
                        @Override
                        public void onErrorResponse(VolleyError error) {
                           
                        }
                    });
                }
            }
            
            // iUserCnt counts lines to display. It starts at 1 for the nickname, gains 1 for car
            // info, and gains 1 for a positive distance to the team destination.
            int iUserCnt = 1;
            String strNickName = "";
            String strCarInfor = "";
            
            CldKTeamMemberUserInfo userInfo = member.userInfo;
            // For the current user, car info comes from the presenter's edited fields. It counts
            // when the plate is valid or a car type is set.
            if (member.type == 1) {
                strNickName = mCldG4Presenter.nickname;
                if (CldModeUtils.isCarnumberNO(mCldG4Presenter.carPro + mCldG4Presenter.mCarNum)
                        || !TextUtils.isEmpty(mCldG4Presenter.carType)) {
                    iUserCnt++;
                    strCarInfor = CldUiTravel.getInstance().formatVer(mCldG4Presenter.carPro + mCldG4Presenter.mCarNum)
                            + mCldG4Presenter.carType;
                }
            } else {
                strNickName = member.nickName;
                // For other members, car info counts when their custom plate or custom type is
                // non-empty.
                if (userInfo != null && (!TextUtils.isEmpty(userInfo.customVehicleNum) || !TextUtils.isEmpty(userInfo.customVehicleType))) {
                    iUserCnt++;
                    strCarInfor = CldUiTravel.getInstance().formatVer(userInfo.customVehicleNum) + userInfo.customVehicleType;
                }
            }
            // A distance of zero or below is treated as having no destination, and adds no line.
            int distance = CldModeG5Util.calTeamDestDistance(CldKTeamAPI.getInstance().getMyJoinedTeam(),
                    member);
            if (distance > 0) {
                iUserCnt++;
            }
            
            boolean hasdest = distance > 0;
           
            // With one line, only the single nickname label is visible.
            lblName3.setVisible(iUserCnt == 1);
            lblName3.setText(strNickName);

            // With two lines, the second label shows the distance when there is one, and car info
            // otherwise. For example, a plate with no destination shows the plate in lblNumber.
            boolean flg = (iUserCnt == 2);
            lblName2.setVisible(flg);
            lblNumber.setVisible(flg);
            lblName2.setText(strNickName);
            if (hasdest) {
                lblNumber.setText("距目的地: " + CldDataFromat.formateDis(distance));
            } else {
                lblNumber.setText(strCarInfor);
            }
           

            // With three lines, all three labels are used: nickname, distance and car info.
            flg = (iUserCnt == 3);
            lblNickname.setVisible(flg);
            lblDistance.setVisible(flg);
            lblLicensePlate2.setVisible(flg);
            lblNickname .setText(strNickName);
            lblDistance.setText("距目的地: " + CldDataFromat.formateDis(distance));
            lblLicensePlate2.setText(strCarInfor);
            // The portrait is greyed when the member has no position. getOffMembers uses the same
            // test to count a member as offline.
            CldUiTravel.getInstance().setImgGray((ImageView) imgPortraits.getObject(), member.pos == null);
            CldLog.i("clp", position+":isGray="+(member.pos == null));
        }
    }
    
    /**
     * Editing is disabled only on the join screen (type 1). Create, management and unset types all
     * allow it.
     */
    private boolean canUpdateTeam() {
        return mEnterType != 1;
    }
    
    /**
     * Converts a list position into a logical row type. This must agree with the mapping built in
     * refreshListData.
     */
    private int getItemType(int index) {
        // Positions 0 to 7 have fixed types, and any later position is a member row (11).
        if (teamType == 4) {
            switch (index) {
            case 0:
                return 13;
            case 1:
                return 14;
            case 2:
                return 5;
            case 3:
                return 6;
            case 4:
                return 7;
            case 5:
                return 8;
            case 6:
                return 9;
            case 7:
                return 10;
            default:
                return 11;
            }
        } else {
            // The create and join screens have 10 rows whose types equal their positions.
            if (mEnterType == 0 || mEnterType == 1) {
                return index;
            }
            // 成员
            if (mCldG4Presenter.isCreater) {
                if (index <= 10) {
                    return index;
                }
                if (index == getListSize() - 1) {
                    return 12;
                } else {
                    return 11;
                }
            }
            // A non-creator has 11 rows, so position 10 is the leave row. All earlier positions
            // keep their index.
            if (index == getListSize() - 1) {
                return 12;
            }
            return index;
        }
    }

    /**
     * Gives the row count for the current layout: members plus 8 for teamType 4, 10 for create or
     * join, members plus 12 for a creator, and 11 otherwise.
     */
    private int getListSize() {
        if (teamType == 4) {
            return mCldG4Presenter.mMemberList.size() + 8;
        } else {
            if (mEnterType == 0 || mEnterType == 1) {
                return 10;
            }
            if (mCldG4Presenter.isCreater) {
                return mCldG4Presenter.mMemberList.size() + 12;
            } else {
                return 11;
            }
        }
    }
    
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

        @Override
        public void OnHandleMessage(Context context, Message message) {
            switch (message.what) {
            // Message 2054 is what updateListView posts. Message 2050 triggers the same rebuild of
            // the row mapping.
            case 2050:
            case 2054:
                refreshListData();
                break;
            case 2049: // 车队通知
                {
                    if (layPrompt != null) {
                        layPrompt.setVisible(true);
                        String noticeContent = null;
                        // The message carries a Bundle with "id" and "content". A "::" in the
                        // content marks a countdown value after the separator.
                        Bundle data = (Bundle)message.obj;
                        int teamId = data.getInt("id");
                        String content = data.getString("content");
                        CldLog.i("G4", "MSG_ID_TEAM_FELLOW_MESSAGE--teamId--"+teamId+"--content--"+content);
                        // For example, content "x::30" sets the count to 30 and starts the
                        // countdown, with the text "team will dissolve automatically in 30
                        // seconds".
                        if (content.contains("::")) {
                            String[] temp = content.split("::");
                            noticeContent = content;
                            // If the content has "::" but no second part, the raw content is
                            // shown. If it has no "::" at all, noticeContent stays null.
                            if (temp.length > 1) {
                                CldModeG5Util.getInstance().count = CldNumber.parseInt(temp[1]);
                                noticeContent = "车队即将于" + CldModeG5Util.getInstance().count + "秒后自动解散";
                                CldModeG5Util.getInstance().countDownRunnable();
                            }
                        }
                        
                        // A null notice falls back to the generic "team will dissolve
                        // automatically" text.
                        lblPrompt.setText(noticeContent == null ? "车队即将自动解散" : noticeContent);
                        // The list is shifted down only if it is not shifted already, the same
                        // guard as in onResume.
                        if (layPrompt.getBound().getTop() == layList.getBound().getTop()) {
                            CldModeUtils.moveWidgetY(lblPrompt.getBound().getHeight(), true, false, layList,
                                    mListWidget);
                        }
                    }
                }
                break;
            case 2051: // 解散倒计时
                {
                    if (layPrompt != null) {
                        layPrompt.setVisible(true);
                        // Refreshes the prompt from the shared count. A count of -1 or below shows
                        // the generic text.
                        if (CldModeG5Util.getInstance().count > -1) {
                            lblPrompt.setText("车队即将于" + CldModeG5Util.getInstance().count + "秒后自动解散");
                        } else {
                            lblPrompt.setText("车队即将自动解散");
                        }
                    }
                }
                break;
            case 2055: // 车辆省份
                // A non-empty province that differs from the stored one updates the presenter,
                // redraws the list and pushes the change with update code 5. A repeat of the same
                // province sends nothing.
                if (message.obj instanceof String) {
                    String provinceName = (String) message.obj;
                    if (!TextUtils.isEmpty(provinceName)) {
                        if (!provinceName.equals(mCldG4Presenter.carPro)) {
                            mCldG4Presenter.carPro = provinceName;
                            updateListView();
                            mCldG4Presenter.updateTeamInfo(5);
                        }
                    }
                }
                break;
            default:
                break;
            }

        }

    }

    /**
     * Handles taps on the title-bar buttons and on buttons inside list rows, distinguished by the
     * ids set earlier.
     */
    private class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget hfwidget) {
            switch (hfwidget.getId()) {
            // Back and Complete both just return to the previous mode.
            case WIDGET_ID_BTN_BACK:
            case WIDGET_ID_BTN_COMPLETE:
                HFModesManager.returnMode();
                break;
            case WIDGET_ID_BTN_CONFIRM:
                // Any entry type other than 0 is sent to the join action here.
                if (mEnterType == 0) {
                    mCldG4Presenter.clickCreateTeam();
                } else {
                    mCldG4Presenter.clickJoinTeam();
                }
                break;

            // Opens the province picker and passes the current province in the "carPro" extra.
            case WIDGET_ID_BTN_CITY:
                Intent intent = new Intent();
                intent.putExtra("carPro", mCldG4Presenter.carPro);
                intent.setClass(HFModesManager.getContext(), CldModeG10.class);
                HFModesManager.addMode(intent, CldModeG10.class);
                break;
            case WIDGET_ID_BTN_NUM:
                mCldG4Presenter.editCarNum();
                break;
            // Only an Integer tag is forwarded, which is the value set in setMemberInfo: list
            // position plus one.
            case WIDGET_ID_IMG_RUBBISH:
                Object objDelete = hfwidget.getTag();
                if (objDelete instanceof Integer) {
                    Integer index = (Integer) objDelete;
                    mCldG4Presenter.deleteMember(index);
                }
                break;
            case WIDGET_ID_BTN_SOL:
                mCldG4Presenter.exitOrDissTeam();
                break;
            default:
                break;
            }
        }
    }
    
    /**
     * Posts message 2054 instead of redrawing directly, so all callbacks refresh through the
     * message handler.
     */
    @Override
    public void updateListView() {
        sendEmptyMessage(2054);
    }

    @Override
    public void onDestroy() {
        // Matches the registration in initFilter.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(systemReceiver);
        CldLog.i("clp", "G4 onDestroy");
        super.onDestroy();
    }
    
    /**
     * Marks this mode to close when a team was created or joined elsewhere. The sender tag is what
     * decides.
     */
    private BroadcastReceiver systemReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            CldLog.i("clp", "systemReceiver G4");
            final String action = intent.getAction();
            // A broadcast with the "G4" tag, sent by this mode's own success callbacks, does not
            // set isFinish. An empty tag, "G8" or "G5" does.
            if (action.equals("cld.team.create.sucess")) {
                String from = intent.getStringExtra("mContent");
                if (TextUtils.isEmpty(from)) {
                    isFinish = true;
                } else if (from.equals("G8") || from.equals("G5")) {
                    isFinish = true;
                }
            }
        }

    };

    
    
    /**
     * Receives update results from the presenter. It cancels any progress dialog, including the
     * one shown for "my location" in reSelectDes.
     */
    @Override
    public void updateTeamSuccess(int type) {
        CldProgress.cancelProgress();
        // For update type 1 the first success reads "set successfully", and later ones read
        // "modified successfully". Every other type shows "modified successfully".
        if (type == 1) {
            if (isHasDes) {
                ToastDialog.showToast("修改成功");
            } else {
                ToastDialog.showToast("设置成功");
                isHasDes = true;
            }
        } else if (type == 2) {
            ToastDialog.showToast("修改成功");
        } else {
            ToastDialog.showToast("修改成功");
        }
        updateListView();
    }
    
    /**
     * Shows "joined successfully", tells other screens that a team was joined, and moves to the G5
     * screen.
     */
    @Override
    public void joitTeamSuccess() {
        ToastDialog.showToast("加入成功");
        CldTeamUtil.onJoinTeam();
        // The broadcast carries the "G4" tag, so this mode's own receiver ignores it.
        Intent intent = new Intent();
        intent.setAction("cld.team.create.sucess");
        intent.putExtra("mContent", "G4");
        LocalBroadcastManager.getInstance(HFModesManager.getContext()).sendBroadcast(intent);
        CldUiTravel.getInstance().jumpToG5(true);
    }

    /**
     * After a team is created, it broadcasts the same action with the "G4" tag and then opens G8
     * with the new team's id, name and URL.
     */
    @Override
    public void createTeamSuccess(int tid, String name, String url) {
        CldTeamUtil.onJoinTeam();
        CldProgress.cancelProgress();
        Intent intent = new Intent();
        intent.setAction("cld.team.create.sucess");
        intent.putExtra("mContent", "G4");
        LocalBroadcastManager.getInstance(HFModesManager.getContext()).sendBroadcast(intent);
        CldUiTravel.getInstance().jumpToG8(tid, name, url);
    }

    @Override
    public void deleteMemberSuccess() {
        ToastDialog.showToast("移出成功");
        updateListView();
    }

    /**
     * After leaving or dissolving, shared share codes and team map overlays are cleared before
     * returning to mode "A".
     */
    @Override
    public void exitOrDissTeamSuccess(boolean isDiss) {
        if (isDiss) {
            ToastDialog.showToast("当前车队已解散");
        } else {
            ToastDialog.showToast("退出成功");
        }
        // Both share codes are reset so that no code from the old team is reused.
        CldTravelUtil.scode = null;
        CldShareUtil.scode = null;
        // 清覆盖物
        CldTravelOverlayUtil.clearTeamDest();
        CldTravelOverlayUtil.clearTeamMembers();
        CldMoreUtil.mIsShowMoreFragment = false;
       
        HFModesManager.returnToMode("A");
    }

    @Override
    public void showProgress(String msg) {
    }

    /**
     * Handles a destination picked on the map. It returns to this mode first, then ignores an
     * empty name or a negative coordinate.
     */
    @Override
    public void reSelectDes(float x, float y, String addr, String name) {
        HFModesManager.returnToMode("G4");
        
        if (!TextUtils.isEmpty(name) && !(x < 0) && !(y < 0)) {
            CldLog.i("clp", "选点 destx ="+x+";desty="+y+";destaddr="+addr+";destname="+name);
            // The label "my location" has no real place name, so the presenter resolves one. The
            // result comes back through getPoiDetail while the progress dialog is shown.
            if (name.equals("我的位置")) {
                CldProgress.showProgress("正在加载...");
                //我的位置
                mCldG4Presenter.getNameAndAdress(x, y);
            } else {
                CldLog.i("clp", "选点 原始: destx"+mCldG4Presenter.destx+";desty"+mCldG4Presenter.desty);
                // The fields are always overwritten, but the update request is sent only when the
                // coordinates changed.
                boolean isDif = mCldG4Presenter.destx == x && mCldG4Presenter.desty == y ? false : true;
                mCldG4Presenter.destx = x;
                mCldG4Presenter.desty = y;
                mCldG4Presenter.destaddr = addr;
                mCldG4Presenter.destname = name;
                if (isDif) {
                    mCldG4Presenter.updateTeamInfo(1);
                }
                updateListView();
            }
        }
    }

    /**
     * Receives the reverse-geocoded place for "my location" and stores it like a normal pick.
     */
    @Override
    public void getPoiDetail(CldSearchSpec.CldPoiInfo poiInfo) {
        if (null == poiInfo) {
            return;
        }
        CldLog.i("clp", "逆地理编码 destx ="+poiInfo.getX()+";desty="+poiInfo.getY()+";destaddr="+poiInfo.address+";destname="+poiInfo.name);
        // When the coordinates are unchanged, no update is sent, so the progress dialog is
        // cancelled here. Otherwise updateTeamSuccess cancels it.
        boolean isDif = mCldG4Presenter.destx == poiInfo.getX() && mCldG4Presenter.desty == poiInfo.getY() ? false : true;
        mCldG4Presenter.destx = poiInfo.getX();
        mCldG4Presenter.desty = poiInfo.getY();
        mCldG4Presenter.destaddr = poiInfo.address;
        mCldG4Presenter.destname = poiInfo.name;
        if (isDif) {
            mCldG4Presenter.updateTeamInfo(1);
        } else {
            CldProgress.cancelProgress();
        }
        updateListView();
    }

    /**
     * Returns the mode's layout name.
     */
    @Override
    protected String getModeName() {
        return "G4.lay";
    }
    
    
}
