/*
 * Shows the members of the current travel team as a list of up to five visible rows, filled from
 * one of two sources picked by the "from" intent extra. With value 1 the rows come from the team
 * member list held by CldModeG5Util; with value 2 they come from map overlays that each carry a
 * CldKTeamMember in their bundle under "member_obj". onInit loads the data, binds the widgets,
 * then refreshDatas sizes and shifts the list area and sets the buttons for the active source. The
 * adapter fills each row through the shared label fields. Tapping a row with a known position
 * leaves this mode and sends a delayed message carrying that member's overlay.
 */
package com.belbetra.cm.ui.travel.mode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.travel.util.CldModeG3Util;
import com.belbetra.cm.ui.travel.util.CldModeG5Util;
import com.belbetra.cm.ui.travel.util.CldTravelOverlayUtil;
import com.belbetra.cm.ui.travel.util.CldUiTravel;
import com.belbetra.cm.util.CldDataFromat;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.more.CldBitmapUtil;
import com.belbetra.net.CldHttpClient;
import com.belbetra.net.CldResponse;
import com.belbetra.net.volley.VolleyError;
import com.belbetra.nv.map.overlay.Overlay;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.team.bean.CldKJoinTeam;
import com.belbetra.ols.module.team.bean.CldKTeamMember;
import com.belbetra.ols.module.team.bean.CldKTeamMemberPos;

import java.util.List;

 /**
 * 队员详情模式
 * 
 */
public class CldModeG6 extends BaseHFModeFragment {

    /**
     * Widget ids given to bindControl in initControls and matched against item.getId() in the
     * click listener.
     */
    private final int WIDGET＿ID_BTN_CLOSE        = 1;
    private final int WIDGET_ID_LBL_TEAMMATES     = 2;
    private final int WIDGET_ID_BTN_INVITATE      = 3;
    private final int WIDGET_ID_IMG_INVITATE      = 4;
    private final int WIDGET_ID_IMG_ASHES         = 5;

    /**
     * Row source used only when from is 1; mOverlays below is used only when from is 2.
     */
    private List<CldKTeamMember> mLstMembers = null;
    private List<Overlay> mOverlays = null;
    private HFExpandableListWidget mLstMemberWidget;
    private CldKJoinTeam          teamInfo = null;
    /**
     * Account id of the signed-in user, read in initDatas and compared with each member's kuid to
     * find that user in the lists.
     */
    private long myKuid = 0;
    /**
     * Row labels shared by every row; getGroupData points them at the widgets of the row being
     * filled just before autoSetItemText writes to them.
     */
    private HFLabelWidget lblNickname;
    private HFLabelWidget lblDistance;
    private HFLabelWidget lblLicensePlate;
    private HFLabelWidget lblNickname1;
    private HFLabelWidget lblDistance1;
    private HFLabelWidget lblNickname2;
    private HFLabelWidget lblTeammates;
    /**
     * Source selector read from the intent: 1 for team members, 2 for map overlays; any other
     * value leaves the list empty because getListSize returns 0.
     */
    private int from = 0;

    @Override
    protected boolean onInit() {
        // Order matters: initDatas sets from and the lists, and initControls binds
        // mLstMemberWidget, both before refreshDatas reads them.
        initDatas();
        initLayers();
        initControls();
        refreshDatas();
        return super.onInit();
    }

    @Override
    protected String getModeName() {
        return "G6.lay";
    }

    @Override
    protected boolean initLayers() {
        return false;
    }

    @Override
    protected boolean initControls() {
        setListener(new HMIOnCtrlClickListener());
        setOnMessageListener(new HMIOnMessageListener());

        bindControl(WIDGET＿ID_BTN_CLOSE, "btnClose");
        bindControl(WIDGET_ID_BTN_INVITATE, "btnInvitation");
        bindControl(WIDGET_ID_IMG_ASHES, "imgAshes");
        bindControl(WIDGET_ID_IMG_INVITATE, "imgInvitation");
        bindControl(WIDGET_ID_LBL_TEAMMATES, "lblTeammates");

        lblTeammates = getLabel("lblTeammates");
        // The list widget is looked up by its layout name; the adapter reads the current lists on
        // every refresh.
        mLstMemberWidget = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "lstPersonal");
        mLstMemberWidget.setAdapter(new HMITeamMemberAdapter());
        mLstMemberWidget.setOnGroupClickListener(new HMIOnGroupClickListener());

        return true;
    }

    /**
     * The count comes from the list that matches the source, so a null list counts as 0 rows.
     */
    private int getListSize() {
        int listSize = 0;
        if (from == 1) {
            listSize = mLstMembers == null ? 0 : mLstMembers.size();
        }
        else if (from == 2) {
            listSize = mOverlays == null ? 0 : mOverlays.size();
        }
        return listSize;
    }

    private void initDatas() {
        teamInfo = CldModeG5Util.getInstance().getTeamInfo();
        // Without team info there is nothing to list, so the mode returns to the previous one and
        // no list is loaded.
        if (teamInfo == null) {
            HFModesManager.returnMode();
            return;
        }
        myKuid = CldKAccountAPI.getInstance().getKuid();
        // Missing extra defaults to 0, which selects neither source.
        from = getIntent().getIntExtra("from", 0);
        if (from == 1) {
            mLstMembers = CldModeG5Util.getInstance().getTeamMembers();
            // Removes the first entry for the signed-in user; breaking right after remove stops
            // the for-each before its iterator advances over the changed list.
            for (CldKTeamMember member : mLstMembers) {
                if (member.kuid == myKuid) {
                    mLstMembers.remove(member);
                    break;
                }
            }
            sortMyselfToFirst(1);
        }
        else if (from == 2) {
            // Overlays the user tapped on the map; each one's bundle holds the member shown in its
            // row.
            mOverlays = CldTravelOverlayUtil.getClickOverlays();
            sortMyselfToFirst(2);
        }
    }

    private void refreshDatas() {
        switchG6Mode(from);
        HFWidgetBound tmpBound = mLstMemberWidget.getBound();
        int listSize = getListSize();
        // At most five rows are shown; more rows scroll inside the list.
        listSize = listSize > 5 ? 5 : listSize;
        // Each row is 140 design units high after scaling. For example, with 3 rows, a scale of 1
        // and a list bound 700 high, the rows use 420, leaving innerY = 280.
        int visiableHeight = CldModeUtils.getScaleY(140) * listSize;
        int innerY = tmpBound.getHeight() - visiableHeight;
        // 内部调整Y
        if (innerY > 0) {
            CldModeUtils.moveWidgetY(innerY, true, false, getLabel("lblTeammates"));
            CldModeUtils.moveWidgetY(innerY, true, false, getImage("imgTeammates"), mLstMemberWidget);
            CldModeUtils.moveWidgetY(-innerY, false, true, getImage("imgTeammates"), mLstMemberWidget);
        }
        if (from == 2) {
            // 调整顶部的距离
            int bottomHeight = getButton(WIDGET_ID_BTN_INVITATE).getBound().getHeight();
            CldModeUtils.moveWidgetY(bottomHeight, true, false, getImage("imgTeammates"), mLstMemberWidget);
            CldModeUtils.moveWidgetY(-bottomHeight, false, true, getImage("imgTeammates"));
        }
        else if (from == 1) {
            if (mLstMembers != null && mLstMembers.size() != 0) {
                lblTeammates.setVisible(true);
            }
            else {
                lblTeammates.setVisible(false);
            }
            // Team type 4 hides and disables the invitation controls, shifts the title as well,
            // and leaves the mode with a toast when there are no other members.
            if (teamInfo.teamtype == 4) {
                // 调整顶部的距离
                int bottomHeight = getButton(WIDGET_ID_BTN_INVITATE).getBound().getHeight();
                CldModeUtils.moveWidgetY(bottomHeight, true, false, getImage("imgTeammates"),
                        getLabel("lblTeammates"), mLstMemberWidget);
                CldModeUtils.moveWidgetY(-bottomHeight, false, true, getImage("imgTeammates"));
                getButton("btnInvitation").setVisible(false);
                getButton("btnInvitation").setEnabled(false);
                getImage("imgInvitation").setVisible(false);
                getImage("imgInvitation").setEnabled(false);
                if (mLstMembers == null || mLstMembers.size() == 0) {
                    HFModesManager.returnMode();
                    ToastDialog.showToast("暂无同路队友");
                }
            }
        }

        // 设置标题 我的队友(2)
        HFLabelWidget pTitle = (HFLabelWidget) CldModeUtils.findWidgetByName(this, "lblTeammates");
        if (mLstMembers != null) {
            pTitle.setText("我的队友" + " ( " + mLstMembers.size() + " ) ");
        }

        // Makes the list rebuild its rows through HMITeamMemberAdapter using the counts and order
        // set above.
        mLstMemberWidget.notifyDataChanged();
        CldModeUtils.enableChangeOration(false);
    }

    /**
     * Chooses one of four label layouts from two facts. isDest is true when both team destination
     * coordinates are nonzero and the member has a position. isCar is true when the vehicle number
     * or vehicle type is non-empty.
     */
    private void autoSetItemText(CldKTeamMember member) {
        if (member == null || teamInfo == null) {
            return;
        }
        // A kuid of -1 shows the fixed anonymous name instead of the member's nickname.
        String nickName = "匿名";
        if (member.kuid != -1) {
            nickName = member.nickName;
        }

        CldKTeamMemberPos pos = member.pos;
        boolean isDest = false;
        // A member with no position gives isDest false even when the team has a destination, so no
        // distance is shown for that member.
        if ((teamInfo.destx != 0 && teamInfo.desty != 0) && pos != null) {
            isDest = true;
        }
        boolean isCar = false;
        if (member.userInfo != null
                && (!TextUtils.isEmpty(member.userInfo.customVehicleNum) || !TextUtils
                        .isEmpty(member.userInfo.customVehicleType))) {
            isCar = true;
        }
        // Full layout: nickname, distance to destination and vehicle text in the three main
        // labels. Vehicle text is the number followed by three spaces and then the type, or the
        // type alone when the number is empty.
        if (isDest && isCar) {
            // 要显示的
            lblNickname.setVisible(true);
            lblDistance.setVisible(true);
            lblLicensePlate.setVisible(true);
            lblNickname1.setVisible(false);
            lblDistance1.setVisible(false);
            lblNickname2.setVisible(false);

            lblNickname.setText(nickName);
            // Distance is computed by CldModeG5Util from the team destination and the member, then
            // formatted for display.
            int disTance = CldModeG5Util.calTeamDestDistance(teamInfo, member);
            lblDistance.setText("距目的地: " + CldDataFromat.formateDis(disTance));
            StringBuilder builder = new StringBuilder();
            if (!TextUtils.isEmpty(member.userInfo.customVehicleNum)) {
                builder.append(member.userInfo.customVehicleNum);
                builder.append("   ");
            }
            builder.append(member.userInfo.customVehicleType);
            lblLicensePlate.setText(builder.toString());
        }
        else if (!isDest && isCar) {
            // 要显示的
            lblNickname.setVisible(false);
            lblDistance.setVisible(false);
            lblLicensePlate.setVisible(false);
            lblNickname2.setVisible(true);
            lblDistance1.setVisible(true);
            lblNickname1.setVisible(false);

            // 设置数据
            lblNickname2.setText(nickName);
            // 设置车辆信息
            StringBuilder builder = new StringBuilder();
            if (!TextUtils.isEmpty(member.userInfo.customVehicleNum)) {
                builder.append(member.userInfo.customVehicleNum);
                builder.append("   ");
            }
            builder.append(member.userInfo.customVehicleType);
            lblDistance1.setText(builder.toString());
        }
        else if (isDest && !isCar) {
            // 要显示的
            lblNickname.setVisible(false);
            lblDistance.setVisible(false);
            lblLicensePlate.setVisible(false);
            lblNickname2.setVisible(true);
            lblDistance1.setVisible(true);
            lblNickname1.setVisible(false);

            lblNickname2.setText(nickName);
            int disTance = CldModeG5Util.calTeamDestDistance(teamInfo, member);
            lblDistance1.setText("距目的地: " + CldDataFromat.formateDis(disTance));
        }
        else if (!isDest && !isCar) {
            lblNickname.setVisible(false);
            lblDistance.setVisible(false);
            lblLicensePlate.setVisible(false);
            lblNickname2.setVisible(false);
            lblDistance1.setVisible(false);
            lblNickname1.setVisible(true);
            lblNickname1.setText(nickName);
        }
    }

    /**
     * 根据模式切换按钮文字及邀请等控件的显示
     * 
     * @param mode
     *            1：队伍成员队员模式；2：地图覆盖物成员模式
     */
    private void switchG6Mode(int mode) {
        // Controls are looked up by id. Mode 1 shows the invitation controls and the title with a
        // close text; mode 2 hides them and shows a cancel text; any other value changes nothing.
        HFButtonWidget btnInvitation = (HFButtonWidget) CldModeUtils.findWidgetById(this, WIDGET_ID_BTN_INVITATE);
        HFImageWidget imgInvigation = (HFImageWidget) CldModeUtils.findWidgetById(this, WIDGET_ID_IMG_INVITATE);
        HFLabelWidget lblTeammates = (HFLabelWidget) CldModeUtils.findWidgetById(this, WIDGET_ID_LBL_TEAMMATES);
        HFButtonWidget btnClose = (HFButtonWidget) CldModeUtils.findWidgetById(this, WIDGET＿ID_BTN_CLOSE);
        if (mode == 1) {
            btnClose.setText("关闭");
            btnInvitation.setVisible(true);
            imgInvigation.setVisible(true);
            lblTeammates.setVisible(true);
        }
        else if (mode == 2) {
            btnClose.setText("取消");
            btnInvitation.setVisible(false);
            imgInvigation.setVisible(false);
            lblTeammates.setVisible(false);
        }
    }

    /**
     * Moves the signed-in user's entry to index 0 so it appears as the first row. The branch is
     * chosen by the from field.
     */
    private void sortMyselfToFirst(int mode) {
        Object tmp = null;
        // 个人信息存储于Bundle的Parcelable中；如果为“自己”，则提取并置于List第一位
        if (from == 1) {
            if (mLstMembers != null) {
                CldKTeamMember item = null;
                for (int i = 0; i < mLstMembers.size(); i++) {
                    item = mLstMembers.get(i);
                    // Each matching entry is removed, and tmp keeps the last one removed so it can
                    // be reinserted at the front.
                    if (myKuid == item.kuid) {
                        tmp = mLstMembers.remove(i);
                    }
                }
                if (tmp != null) {
                    mLstMembers.add(0, (CldKTeamMember) tmp);
                }
            }
        }
        else if (from == 2) {
            if (mOverlays != null) {
                CldKTeamMember item = null;
                for (int i = 0; i < mOverlays.size(); i++) {
                    // In overlay mode the member is read from the overlay's bundle, and the whole
                    // overlay is moved.
                    item = mOverlays.get(i).getBundle().getParcelable("member_obj");
                    if (myKuid == item.kuid) {
                        tmp = mOverlays.remove(i);
                    }
                }
                if (tmp != null) {
                    mOverlays.add(0, (Overlay) tmp);
                }
            }
        }
    }

    @Override
    protected void resetLayout() {
        // After the base layout resets, refreshDatas runs again so the height-based shifts and
        // visibility are applied to the new layout.
        super.resetLayout();
        refreshDatas();
    }

    /**
     * 自定义Adapter
     */
    private class HMITeamMemberAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

        @Override
        public int getGroupCount() {
            return getListSize();
        }

        @Override
        public int getChildCount(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupData(int groupPosition, View convertView) {
            // The convertView is treated as the row layout; the helper rounds its corners for list
            // items.
            HFLayerWidget layout = (HFLayerWidget) convertView;
            // 布局中设置辅助色，如若更改，需要手动更改；处理圆角
            CldModeUtils.setCornerListItem(0, layout, true);
            final HFImageWidget imgPhoto = (HFImageWidget) CldModeUtils.findWidgetByName(layout, "imgHeadPortrait");
            // 设置用户昵称
            lblNickname = (HFLabelWidget) CldModeUtils.findWidgetByName(layout, "lblNickname");
            lblNickname1 = (HFLabelWidget) CldModeUtils.findWidgetByName(layout, "lblNickname1");
            lblNickname2 = (HFLabelWidget) CldModeUtils.findWidgetByName(layout, "lblNickname2");
            lblDistance = (HFLabelWidget) CldModeUtils.findWidgetByName(layout, "lblDistance");
            lblDistance1 = (HFLabelWidget) CldModeUtils.findWidgetByName(layout, "lblDistance1");
            lblLicensePlate = (HFLabelWidget) CldModeUtils.findWidgetByName(layout, "lblLicensePlate");
            // If the row lacks the photo or one of the main labels, it is returned unfilled.
            if (imgPhoto == null || lblNickname == null || lblDistance == null || lblLicensePlate == null) {
                return convertView;
            }
            CldKTeamMember member = null;
            if (from == 1) {
                member = mLstMembers.get(groupPosition);
            }
            else if (from == 2) {
                member = mOverlays.get(groupPosition).getBundle().getParcelable("member_obj");
            }

            // The photo is fetched asynchronously. On success it is cropped to a circle and set on
            // the row's image. Errors are ignored, so the layout image stays.
            if (member.kuid != -1) {
                if (member != null && member.userInfo != null && !TextUtils.isEmpty(member.userInfo.photoUrl)) {
                    CldHttpClient.getImage(member.userInfo.photoUrl, new CldResponse.ICldResponse<Bitmap>() {

                        @Override
                        public void onResponse(Bitmap response) {
                            if (response != null) {
                                Bitmap bam = CldBitmapUtil.getCircleBitmap(response);
                                imgPhoto.setImageDrawable(new BitmapDrawable(bam));
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }

                        @Override
                        public void onGetReqKey(String reqKey) {

                        }
                    });
                }
                if (member != null) {
                    // The photo is grayed when the member has no position.
                    CldUiTravel.getInstance().setImgGray((ImageView) imgPhoto.getObject(), member.pos == null ? true : false);
                }
            }
            // Writes into the labels that were just looked up in this row.
            autoSetItemText(member);
            return convertView;
        }

        @Override
        public View getChildData(int groupPosition, int childPosition, View convertView) {
            return null;
        }
    }

    /**
     * 列表项监听
     */
    private class HMIOnGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {

        @Override
        public void OnClick(HFBaseWidget item, HFLayerWidget innerWidget, int index) {
            CldKTeamMember member = null;
            if (from == 1) {
                if (mLstMembers != null) {
                    member = mLstMembers.get(index);
                }
            }
            else if (from == 2) {
                if (mOverlays != null) {
                    member = mOverlays.get(index).getBundle().getParcelable("member_obj");
                }
            }
            if (member != null && member.pos != null) {
                HFModesManager.returnMode();
                HFModesManager.sendMessageDelayed(null, 2318,
                        CldTravelOverlayUtil.getClickMemberOverlay(member.kuid), null, 500);
            }
            else {
                CldModeUtils.showToast("暂时无法获取" + member.nickName + "的位置");
            }
        }
    }

    /**
     * 事件监听
     */
    private class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

        @Override
        public void OnHandleMessage(Context context, Message msg) {
            switch (msg.what) {

            }
        }
    }

    /**
     * 控件监听
     */
    private class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget item) {
            int id = item.getId();
            switch (id) {
            case WIDGET＿ID_BTN_CLOSE:
            case WIDGET_ID_IMG_ASHES:
                HFModesManager.returnMode();
                break;
            case WIDGET_ID_BTN_INVITATE:
                if (teamInfo != null) {
                    CldModeG3Util.jumpToG3(teamInfo.tid, teamInfo.name, teamInfo.destname, false);
                }
                break;
            default:
                break;
            }
        }
    }
}
