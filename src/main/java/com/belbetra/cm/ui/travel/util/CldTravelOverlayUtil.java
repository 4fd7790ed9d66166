/*
 * Draws a joined team's members and destination as map markers, and tracks which member marker is
 * selected. A member list passes through addKTeamMemberOverlay, which drops entries without a
 * position and the local user. It then compares the sorted kuid values with those stored on the
 * markers already in the TRAVEL_GROUP hot-spot group, and either rebuilds the group or updates the
 * existing markers in place. Each member marker carries a Bundle holding the member object, which
 * later lookups, focus changes and click handling read back. Selection (onClickKuid), the
 * destination marker and the click list are static fields shared by every caller, with no locking.
 */
package com.belbetra.cm.ui.travel.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFDynamicDrawable;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.view.CustomTextView;
import com.belbetra.cm.util.CldDataFromat;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.more.CldBitmapUtil;
import com.belbetra.log.CldLog;
import com.belbetra.net.CldHttpClient;
import com.belbetra.net.CldResponse;
import com.belbetra.net.volley.VolleyError;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.overlay.Overlay;
import com.belbetra.nv.map.overlay.impl.CldCustomMarkManager;
import com.belbetra.nv.map.overlay.impl.CldHotSpotManager;
import com.belbetra.nv.map.overlay.impl.MapMarker;
import com.belbetra.nv.map.overlay.impl.MarkImageDesc;
import com.belbetra.nv.map.overlay.listener.IOverlayOnClickListener;
import com.belbetra.nv.math.CldMathApi;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.team.CldKTeamAPI;
import com.belbetra.ols.module.team.bean.CldKJoinTeam;
import com.belbetra.ols.module.team.bean.CldKTeamInfo;
import com.belbetra.ols.module.team.bean.CldKTeamMember;

import hmi.packages.HPDefine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Every member is static, so all callers share one set of marker state.
 */
public class CldTravelOverlayUtil {
    /**
     * Key of the hot-spot group holding the member markers; every create, replace, remove, lookup
     * and visibility call on member markers uses it.
     */
    private static final String TRAVEL_GROUP = "travel_group";
    /**
     * Bundle key for the boolean flag that isClickTeamMember uses to tell member markers apart
     * from other clicked overlays.
     */
    private static final String MEMBER_KEY = "member_key";
    /**
     * Bundle key for the parcelled member object. Focus, update, change-check and lookup code
     * reads it back and casts it with no null check, so every marker in TRAVEL_GROUP needs it set.
     */
    public static final String MEMBER_OBJ = "member_obj";
    /**
     * Never reassigned in this class; each successful click lookup clears it and refills it with
     * the matched member overlays.
     */
    private static List<Overlay> clickMembers = new ArrayList<Overlay>(); // 点击返回发送消息用
    /** 出行目的地红点overlay */
    private static Overlay destOverlay;
    /** 出行目的地红点是否获得焦点 */
    private static boolean isDesFocus;
    /** 记录用户选中的成员id */
    public static long onClickKuid;

    /**
     * Returns the shared list itself, so the caller sees its contents change whenever a later
     * click lookup clears and refills it.
     */
    public static List<Overlay> getClickOverlays() {
        return clickMembers;
    }

    /**
     * @定位群组成员覆盖物
     */
    public static void addKTeamMemberOverlay(List<CldKTeamMember> lstMembers) {
        // A null list leaves whatever markers are already drawn untouched.
        if (lstMembers == null)
            return;
        // delInvalidPosMember removes entries in place, so it works on a copy and the caller's
        // list keeps its entries.
        List<CldKTeamMember> lstMember = new ArrayList<CldKTeamMember>();
        lstMember.addAll(lstMembers);
        lstMembers = delInvalidPosMember(lstMember);

        CldLog.i("TJ", "----lstMembers.size---" + lstMembers.size());
        // A missing group is treated as empty, so any non-empty filtered list counts as changed
        // and a new group is built.
        List<Overlay> oldMembers = CldHotSpotManager.getInstatnce().getHotSpot(TRAVEL_GROUP);
        if (oldMembers == null) {
            oldMembers = new ArrayList<Overlay>();
        }
        // Example: new kuids {7,3} against marker kuids {3,7} sort to equal arrays, so the
        // existing markers are updated in place; {3,7,9} against {3,7} differ, so the whole group
        // is rebuilt.
        boolean changed = isTeamMembersChanged(lstMembers, oldMembers);
        if (changed) {
            List<Overlay> mOverlays = new ArrayList<Overlay>();// 存储所有群成员标记点覆盖物
            boolean isHaveOther = false;
            for (CldKTeamMember member : lstMembers) {
                if (member == null || member.pos == null || member.duid == CldKAccountAPI.getInstance().getDuid()) {
                    continue;
                }
                // Set once at least one marker is built; if it stays false, the group is removed
                // after the replace below.
                isHaveOther = true;
                // 成员标记点
                MapMarker markMember = new MapMarker();
                markMember.setAlignType(512);
                HPDefine.HPWPoint ppt = new HPDefine.HPWPoint();
                ppt.x = member.pos.x;
                ppt.y = member.pos.y;
                markMember.setPosition(ppt);
                MarkImageDesc markDesc = new MarkImageDesc();
                // The view starts with a placeholder icon; imgPhoto and layoutView are passed on
                // so the fetched photo can be drawn into this same view later.
                View layoutView = inflateMemberPhoto(member);
                ImageView imgPhoto = (ImageView) layoutView.findViewById(R.id.img_icon);
                markDesc.setImageData(layoutView);
                markMember.setImageDesc(markDesc);
                // The flag marks this overlay as a member for click handling, and the member
                // object lets later code map the marker back to its kuid and data.
                Bundle extroBundle = new Bundle();
                extroBundle.putBoolean(MEMBER_KEY, true);
                extroBundle.putParcelable(MEMBER_OBJ, member);
                markMember.setBundle(extroBundle);

                // onClickKuid is 0 when nothing is selected. If this member is the selected one,
                // the map is recentred on its new position on every rebuild.
                if (member.kuid == onClickKuid) {
                    setMapPosition(HFModesManager.getCurrentMode(), ppt);
                }
                // The marker goes into the list with its placeholder image; dlMemberPhoto swaps in
                // the photo later on this same marker object.
                mOverlays.add(markMember); // 先加入无网路头像
                dlMemberPhoto(member, markMember, imgPhoto, layoutView);
            }
            // The first build creates the group and later builds replace it, so the key always
            // maps to the markers from the latest rebuild.
            if (!CldHotSpotManager.getInstatnce().isContainsHotspots(TRAVEL_GROUP)) {
                CldHotSpotManager.getInstatnce().addHotSpotGroup(TRAVEL_GROUP, 11, mOverlays);
            } else {
                CldHotSpotManager.getInstatnce().replaceHotSpotGroup(TRAVEL_GROUP, mOverlays);
            }
            // When no other member has a usable position, the group is removed rather than left
            // registered with an empty list.
            if (!isHaveOther) {
                clearTeamMembers();
            }
        } else {
            // With the same member set, the marker objects are kept, so a focused marker keeps its
            // style; only positions, names and photos are refreshed.
            updateTeamOverlays(lstMembers, oldMembers);
        }
        // Runs on both paths, so the hot-spot layer refreshes after a rebuild and after an
        // in-place update.
        CldHotSpotManager.getInstatnce().refresh();
    }

    /**
     * Each call starts a request through CldHttpClient.getImage for the member's photoUrl. On a
     * non-null bitmap, the reply crops it to a circle, draws it into the icon of the given view,
     * and reassigns that view to the marker. A null bitmap or an error leaves the placeholder in
     * place. The callback keeps the marker and view it was given, so a late reply updates those
     * objects whatever the group holds by then.
     */
    private static void dlMemberPhoto(final CldKTeamMember member, final MapMarker marker, final ImageView imgPhoto,
            final View view) {

        if (member == null || marker == null || imgPhoto == null || view == null) {
            return;
        }
        // Members without user info or a photo URL keep the placeholder icon drawn by
        // inflateMemberPhoto.
        if (member.userInfo == null || TextUtils.isEmpty(member.userInfo.photoUrl)) {
            CldLog.i("TJ", "member.nikcname" + member.nickName + "url is null");
            return;
        }
        // A kuid of -1, the same value for which inflateMemberPhoto shows the default name, also
        // skips the request.
        if (member.kuid == -1 || member == null || member.userInfo == null
                || TextUtils.isEmpty(member.userInfo.photoUrl)) {
            return;
        }
        // 将默认图片替换为下载
        CldHttpClient.getImage(member.userInfo.photoUrl, new CldResponse.ICldResponse<Bitmap>() {

            @Override
            public void onResponse(Bitmap bitmap) {
                if (bitmap != null) {
                    CldLog.i("TJ", "member.nikcname" + member.nickName + "getphoto");
                    Bitmap bm = CldBitmapUtil.getCircleBitmap(bitmap);
                    imgPhoto.setImageBitmap(bm);
                    // The changed view is wrapped in a new MarkImageDesc and assigned to the
                    // marker, the same pattern the focus methods use after restyling a view.
                    MarkImageDesc markDesc = new MarkImageDesc();
                    markDesc.setImageData(view);
                    marker.setImageDesc(markDesc);
                    CldHotSpotManager.getInstatnce().refresh();
                    HFModesManager.sendMessage(null, 2002, null, null);// 刷新地图
                }
            }

            @Override
            public void onGetReqKey(String reqKey) {
            }

            // Failures are dropped silently, so the placeholder icon stays.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

    }

    /**
     * Builds a member's marker view from layout_group and styles it by selection. Selected: 96x118
     * background and an 80x80 icon at top margin 8. Unselected: 86x86 background and a 56x56 icon
     * at top margin 7, all passed through getScaleX. setTeamOverlayFocus and clearTeamOverlayFocus
     * restyle existing views in place with these same sizes, so any size change here must be made
     * there too.
     */
    private static View inflateMemberPhoto(CldKTeamMember member) {
        if (member == null) {
            return null;
        }
        View layoutView = LayoutInflater.from(HFModesManager.getContext()).inflate(R.layout.layout_group, null);

        View name_bg = layoutView.findViewById(R.id.name_bg);
        CustomTextView txt_name = (CustomTextView) layoutView.findViewById(R.id.txt_name);
        ImageView img_bg = (ImageView) layoutView.findViewById(R.id.img_bg);
        ImageView img_icon = (ImageView) layoutView.findViewById(R.id.img_icon);
        // Members with kuid -1 get the fixed default name instead of their nickName.
        String nickName = "匿名";
        if (member.kuid != -1) {
            nickName = member.nickName;
        }
        // Names longer than four characters are cut to four plus "...": "Alexander" becomes
        // "Alex...", "Bob" stays, and null or empty passes through unchanged.
        nickName = TextUtils.isEmpty(nickName) ? nickName : (nickName.length() > 4 ? nickName.substring(0, 4).concat(
                "...") : nickName);
        txt_name.setText(nickName);
        if (onClickKuid == member.kuid) {
            // 选中状态
            name_bg.setBackgroundResource(R.drawable.travel_member_name_focus_bg);
            txt_name.setTextColor(Color.parseColor("#ffffff"));
            txt_name.setTextSize(20);
            HFDynamicDrawable dyMemberBg = new HFDynamicDrawable(null, 53010, false, null);
            img_bg.setImageBitmap(CldBitmapUtil.drawableToBitmap(CldModeUtils.getScaleX(96),
                    CldModeUtils.getScaleX(118), dyMemberBg));
            // The ImageView size is set to match the bitmap just rendered; the cast relies on the
            // views in layout_group having a RelativeLayout parent.
            RelativeLayout.LayoutParams layout_bg = (RelativeLayout.LayoutParams) img_bg.getLayoutParams();
            layout_bg.width = CldModeUtils.getScaleX(96);
            layout_bg.height = CldModeUtils.getScaleX(118);
            img_bg.setLayoutParams(layout_bg);

            HFDynamicDrawable dyMemberIcon = new HFDynamicDrawable(null, 52700, false, null);
            img_icon.setImageBitmap(CldBitmapUtil.drawableToBitmap(CldModeUtils.getScaleX(80),
                    CldModeUtils.getScaleX(80), dyMemberIcon));
            RelativeLayout.LayoutParams layout_icon = (RelativeLayout.LayoutParams) img_icon.getLayoutParams();
            layout_icon.topMargin = CldModeUtils.getScaleX(8);
            layout_icon.width = CldModeUtils.getScaleX(80);
            layout_icon.height = CldModeUtils.getScaleX(80);
            img_icon.setLayoutParams(layout_icon);
        } else {
            // 未选中状态
            name_bg.setBackgroundResource(R.drawable.travel_member_name_bg);
            txt_name.setTextColor(Color.parseColor("#434343"));
            txt_name.setTextSize(16);
            HFDynamicDrawable dyMemberBg = new HFDynamicDrawable(null, 53000, false, null);
            img_bg.setImageBitmap(CldBitmapUtil.drawableToBitmap(CldModeUtils.getScaleX(86),
                    CldModeUtils.getScaleX(86), dyMemberBg));
            RelativeLayout.LayoutParams layout_bg = (RelativeLayout.LayoutParams) img_bg.getLayoutParams();
            layout_bg.width = CldModeUtils.getScaleX(86);
            layout_bg.height = CldModeUtils.getScaleX(86);
            img_bg.setLayoutParams(layout_bg);

            HFDynamicDrawable dyMemberIcon = new HFDynamicDrawable(null, 52700, false, null);
            img_icon.setImageBitmap(CldBitmapUtil.drawableToBitmap(CldModeUtils.getScaleX(56),
                    CldModeUtils.getScaleX(56), dyMemberIcon));
            RelativeLayout.LayoutParams layout_icon = (RelativeLayout.LayoutParams) img_icon.getLayoutParams();
            layout_icon.topMargin = CldModeUtils.getScaleX(7);
            layout_icon.width = CldModeUtils.getScaleX(56);
            layout_icon.height = CldModeUtils.getScaleX(56);
            img_icon.setLayoutParams(layout_icon);

        }

        return layoutView;
    }

    /**
     * @改变地图缩放级别，切换目的地红点样式
     */
    public static void changeTeamZoom(boolean isfocus) {
        // Redraws only when the flag flips, so repeated calls with the same value do nothing. The
        // flag is stored even if no team is joined, so the next drawTeamDest uses the new style.
        if (isfocus == isDesFocus) {
            return;
        }
        isDesFocus = isfocus;
        drawTeamDest(CldKTeamAPI.getInstance().getMyJoinedTeam());
    }

    /**
     * @绘制目的地
     * @param team
     */
    public static void drawTeamDest(final CldKJoinTeam team) {
        if (team == null) {
            return;
        }
        // The previous marker is removed first, so at most one destination marker is held in
        // destOverlay.
        if (destOverlay != null) {
            clearTeamDest();
        }
        HPDefine.HPWPoint ppt = new HPDefine.HPWPoint();
        ppt.x = team.destx;
        ppt.y = team.desty;
        MapMarker markDest = new MapMarker();
        markDest.setPosition(ppt);
        MarkImageDesc markDesc = new MarkImageDesc();
        HFDynamicDrawable dyDes = new HFDynamicDrawable(null, 52530, false, null);
        // The focused style is rendered larger, 137x86 against 100x60 before scaling.
        if (isDesFocus) {
            dyDes = new HFDynamicDrawable(null, 52531, false, null);
            markDesc.setImageData(CldBitmapUtil.drawableToBitmap(CldModeUtils.getScaleX(137),
                    CldModeUtils.getScaleX(86), dyDes));
        } else {
            dyDes = new HFDynamicDrawable(null, 52530, false, null);
            markDesc.setImageData(CldBitmapUtil.drawableToBitmap(CldModeUtils.getScaleX(100),
                    CldModeUtils.getScaleX(60), dyDes));
        }
        markDest.setImageDesc(markDesc);
        markDest.setzIndex(11);
        markDest.setAlignType(512);
        // Clicking the destination only posts message 2319 to the mode manager; the team and
        // overlay are not used.
        markDest.setOnClickListener(new IOverlayOnClickListener() {

            // 点击目的地标记点，发送消息
            @Override
            public boolean onClick(Overlay overlay, int index) {
                HFModesManager.sendMessage(null, 2319, null, null);
                return true;
            }
        });
        CldCustomMarkManager.getInstatnce().addOverlay(markDest);
        // Kept so that clearTeamDest, setTeamOverlayVisible and isTravelDestDrawed can reach the
        // marker later.
        destOverlay = markDest;
        CldCustomMarkManager.getInstatnce().refresh();
        HFModesManager.sendMessage(null, 2002, null, null);
    }

    /**
     * Does nothing when no destination is drawn, and does not refresh the map layer itself.
     */
    public static void clearTeamDest() {
        if (destOverlay != null) {
            CldCustomMarkManager.getInstatnce().remove(destOverlay);
            destOverlay = null;
        }
    }

    /**
     * @绘制成员
     * @param teamMember
     */
    public static void drawTeamMembers(List<CldKTeamMember> teamMember) {
        // A null or empty list removes the group and refreshes at once. A non-empty list goes
        // through addKTeamMemberOverlay, which can still end with the group removed if no other
        // member has a position.
        if (teamMember == null || teamMember.size() == 0) {
            CldHotSpotManager.getInstatnce().removeHotSpotGroup(TRAVEL_GROUP);
            CldHotSpotManager.getInstatnce().refresh();
        } else {
            addKTeamMemberOverlay(teamMember);
            HFModesManager.sendMessage(null, 2002, null, null);
        }
    }

    /**
     * @清除成员
     */
    public static void clearTeamMembers() {
        // Unlike the empty branch of drawTeamMembers, no refresh follows the removal.
        CldHotSpotManager.getInstatnce().removeHotSpotGroup(TRAVEL_GROUP);
    }

    /**
     * @群成员切换成非选中样式
     */
    public static void clearTeamOverlayFocus() {
        // Iterates over a copy of the group list. onClickKuid is 0 when nothing is selected, and
        // only the first marker matching it is restyled before the loop stops.
        if (CldHotSpotManager.getInstatnce().getHotSpot(TRAVEL_GROUP) == null)
            return;
        List<Overlay> oldMembers = new ArrayList<Overlay>();
        oldMembers.addAll(CldHotSpotManager.getInstatnce().getHotSpot(TRAVEL_GROUP));
        if (oldMembers.size() == 0) {
            return;
        }
        for (Overlay overlay : oldMembers) {
            CldKTeamMember member = (CldKTeamMember) overlay.getBundle().getParcelable(MEMBER_OBJ);
            if (onClickKuid != 0 && member.kuid == onClickKuid) {
                // The selection is cleared before restyling, so a later setTeamOverlayFocus on
                // this member is not treated as already selected.
                onClickKuid = 0;

                MapMarker markMember = (MapMarker) overlay;
                View layoutView = markMember.getLayout();

                View name_bg = layoutView.findViewById(R.id.name_bg);
                CustomTextView txt_name = (CustomTextView) layoutView.findViewById(R.id.txt_name);
                ImageView img_bg = (ImageView) layoutView.findViewById(R.id.img_bg);
                ImageView img_icon = (ImageView) layoutView.findViewById(R.id.img_icon);

                // 未选中状态
                name_bg.setBackgroundResource(R.drawable.travel_member_name_bg);
                txt_name.setTextColor(Color.parseColor("#434343"));
                txt_name.setTextSize(16);
                HFDynamicDrawable dyMemberBg = new HFDynamicDrawable(null, 53000, false, null);
                img_bg.setImageBitmap(CldBitmapUtil.drawableToBitmap(CldModeUtils.getScaleX(86),
                        CldModeUtils.getScaleX(86), dyMemberBg));
                RelativeLayout.LayoutParams layout_bg = (RelativeLayout.LayoutParams) img_bg.getLayoutParams();
                layout_bg.width = CldModeUtils.getScaleX(86);
                layout_bg.height = CldModeUtils.getScaleX(86);
                img_bg.setLayoutParams(layout_bg);

                // The icon bitmap is not replaced here, so a photo that has already loaded stays;
                // only its size and margin return to the unselected values.
                RelativeLayout.LayoutParams layout_icon = (RelativeLayout.LayoutParams) img_icon.getLayoutParams();
                layout_icon.topMargin = CldModeUtils.getScaleX(7);
                layout_icon.width = CldModeUtils.getScaleX(56);
                layout_icon.height = CldModeUtils.getScaleX(56);
                img_icon.setLayoutParams(layout_icon);

                MarkImageDesc markDesc = new MarkImageDesc();
                markDesc.setImageData(layoutView);
                markMember.setImageDesc(markDesc);
                CldHotSpotManager.getInstatnce().refresh();
                HFModesManager.sendMessage(null, 2002, null, null);// 刷新地图
                break;
            }
        }
    }

    /**
     * @群成员切换成选中样式并移动地图
     * @param overlay
     */
    public static void setTeamOverlayFocus(Overlay overlay) {
        if (overlay == null) {
            return;
        }
        CldKTeamMember member = (CldKTeamMember) overlay.getBundle().getParcelable(MEMBER_OBJ);
        // Selecting the member that is already selected does nothing, not even a map move.
        if (onClickKuid == member.kuid) {
            return;
        }
        // Must run before onClickKuid is reassigned, because clearTeamOverlayFocus finds the
        // previously selected marker through the old value.
        clearTeamOverlayFocus();
        onClickKuid = member.kuid;
        MapMarker markMember = (MapMarker) overlay;
        View layoutView = markMember.getLayout();
        View name_bg = layoutView.findViewById(R.id.name_bg);
        CustomTextView txt_name = (CustomTextView) layoutView.findViewById(R.id.txt_name);
        ImageView img_bg = (ImageView) layoutView.findViewById(R.id.img_bg);
        ImageView img_icon = (ImageView) layoutView.findViewById(R.id.img_icon);
        // 选中状态
        name_bg.setBackgroundResource(R.drawable.travel_member_name_focus_bg);
        txt_name.setTextColor(Color.parseColor("#ffffff"));
        txt_name.setTextSize(20);
        HFDynamicDrawable dyMemberBg = new HFDynamicDrawable(null, 53010, false, null);
        img_bg.setImageBitmap(CldBitmapUtil.drawableToBitmap(CldModeUtils.getScaleX(96), CldModeUtils.getScaleX(118),
                dyMemberBg));
        RelativeLayout.LayoutParams layout_bg = (RelativeLayout.LayoutParams) img_bg.getLayoutParams();
        layout_bg.width = CldModeUtils.getScaleX(96);
        layout_bg.height = CldModeUtils.getScaleX(118);
        img_bg.setLayoutParams(layout_bg);

        // As in clearTeamOverlayFocus, only the icon's size changes and its current bitmap is
        // kept.
        RelativeLayout.LayoutParams layout_icon = (RelativeLayout.LayoutParams) img_icon.getLayoutParams();
        layout_icon.topMargin = CldModeUtils.getScaleX(8);
        layout_icon.width = CldModeUtils.getScaleX(80);
        layout_icon.height = CldModeUtils.getScaleX(80);
        img_icon.setLayoutParams(layout_icon);
        MarkImageDesc markDesc = new MarkImageDesc();
        markDesc.setImageData(layoutView);
        markMember.setImageDesc(markDesc);
        CldHotSpotManager.getInstatnce().refresh();

        // Recentres the map on the newly selected marker's stored position.
        setMapPosition(HFModesManager.getCurrentMode(), markMember.getPosition());
        HFModesManager.sendMessage(null, 2002, null, null);// 刷新地图

    }

    /**
     * @群成员未变化时更新位置、昵称和头像
     * 
     * @param lstMembers
     * @param oldMembers
     */
    public static void updateTeamOverlays(List<CldKTeamMember> lstMembers, List<Overlay> oldMembers) {
        if (lstMembers == null || oldMembers == null) {
            return;
        }
        for (Overlay overlay : oldMembers) {
            // overlay转换后存储的kuid是按传入排列的，新lstMembers有所变化，kuid顺序很可能变化。
            CldKTeamMember mem = (CldKTeamMember) overlay.getBundle().getParcelable(MEMBER_OBJ);
            // searchTeamMember returns null for a negative kuid, so markers for kuid -1 members
            // keep their old position, name and photo.
            CldKTeamMember member = searchTeamMember(mem.kuid, lstMembers);
            if (member == null || member.pos == null) {
                continue;
            }
            HPDefine.HPWPoint newpos = new HPDefine.HPWPoint();
            newpos.x = member.pos.x;
            newpos.y = member.pos.y;
            overlay.setPosition(newpos);

            MapMarker markMember = (MapMarker) overlay;
            View layoutView = markMember.getLayout();
            CustomTextView txt_name = (CustomTextView) layoutView.findViewById(R.id.txt_name);
            // Same default-name and four-character rule as inflateMemberPhoto; keep the two in
            // step.
            String nickName = "匿名";
            if (member.kuid != -1) {
                nickName = member.nickName;
            }
            nickName = TextUtils.isEmpty(nickName) ? nickName : (nickName.length() > 4 ? nickName.substring(0, 4)
                    .concat("...") : nickName);
            txt_name.setText(nickName);

            ImageView img_photo = (ImageView) layoutView.findViewById(R.id.img_icon);
            // The photo is requested again on every in-place update, not only when the marker is
            // first built.
            dlMemberPhoto(member, markMember, img_photo, layoutView);
            // Stores the latest member so that getTeamMembers and later lookups read current data;
            // the kuid is unchanged, so the change check still matches this marker.
            overlay.getBundle().putParcelable(MEMBER_OBJ, member);
        }
    }

    /**
     * 
     * @过滤掉pos为null的成员
     * 
     * @param teamMember
     * @return
     */
    private static List<CldKTeamMember> delInvalidPosMember(List<CldKTeamMember> teamMember) {
        if (teamMember == null) {
            return null;
        }
        // Elements must be non-null; the same list object is returned after filtering. The user's
        // own entry goes too, as it gets no marker, so the change check compares like with like.
        for (Iterator it = teamMember.iterator(); it.hasNext();) {
            CldKTeamMember temp = (CldKTeamMember) it.next();
            if (temp.pos == null || temp.duid == CldKAccountAPI.getInstance().getDuid()) {
                it.remove();
            }
        }
        return teamMember;
    }

    /**
     * @判断地图上群成员是否变化
     * 
     * @param lstMembers
     * @param oldMembers
     * @return
     */
    private static boolean isTeamMembersChanged(List<CldKTeamMember> lstMembers, List<Overlay> oldMembers) {
        // A null on either side counts as changed and forces a rebuild.
        if (lstMembers == null || oldMembers == null) {
            return true;
        }
        boolean changed = true;
        // Sorting removes order effects, but duplicates still count: new {5,5} against old {5}
        // differ in length and report a change.
        long[] members1 = new long[lstMembers.size()];
        long[] members2 = new long[oldMembers.size()];
        for (int i = 0; i < members1.length; i++) {
            members1[i] = lstMembers.get(i).kuid;
        }
        for (int i = 0; i < members2.length; i++) {
            members2[i] = ((CldKTeamMember) oldMembers.get(i).getBundle().getParcelable(MEMBER_OBJ)).kuid;
        }
        Arrays.sort(members1);
        Arrays.sort(members2);
        if (Arrays.equals(members1, members2)) {
            changed = false;
        }
        return changed;
    }

    /**
     * @是否点击的是群成员
     */
    public static boolean isClickTeamMember(List<Overlay> lstClickOverlay) {
        if (lstClickOverlay == null) {
            return false;
        }
        List<Overlay> lstMember = new ArrayList<Overlay>();
        for (Overlay overlay : lstClickOverlay) {
            Bundle extroBundle = overlay.getBundle();
            // Overlays without a Bundle cannot be member markers and are skipped.
            if (extroBundle == null) {
                continue;
            }
            if (extroBundle.getBoolean(MEMBER_KEY, false)) {
                lstMember.add(overlay);
            }
        }
        // clickMembers is replaced only when at least one member marker was hit; otherwise it
        // keeps its earlier contents.
        if (lstMember != null && lstMember.size() > 0) {
            clearClickMembers();
            addToClickMembers(lstMember);
            return true;
        }
        return false;
    }

    /**
     * @得到点击的群成员
     */
    public static List<Overlay> getClickMemberOverlay(long memberKuid) {
        // Returns the shared clickMembers list, not a copy. It returns null when the group is
        // missing or no marker has this kuid, and in that case clickMembers is left unchanged.
        List<Overlay> oldMembers = CldHotSpotManager.getInstatnce().getHotSpot(TRAVEL_GROUP);
        if (oldMembers == null)
            return null;
        List<Overlay> oldMembers_temp = new ArrayList<Overlay>();
        oldMembers_temp.addAll(oldMembers);

        List<Overlay> lstMember = new ArrayList<Overlay>();

        for (Overlay overlay : oldMembers_temp) {
            CldKTeamMember member = (CldKTeamMember) overlay.getBundle().getParcelable(MEMBER_OBJ);
            if (member.kuid == memberKuid) {
                lstMember.add(overlay);
            }
        }

        if (lstMember != null && lstMember.size() > 0) {
            clearClickMembers();
            addToClickMembers(lstMember);
            return clickMembers;
        }
        return null;
    }

    /**
     * @设置地图位置
     * @param map
     * @param newCentr
     */
    public static void setMapPosition(HFModeWidget map, final HPDefine.HPWPoint newCentr) {
        // Sets cursor mode 1 before moving, then moves smoothly from the current map center to
        // newCentr; the move-end callback does nothing.
        CldMapApi.setMapCursorMode(1);

        CldModeUtils.smoothMoveMap(map, CldMapApi.getBMapCenter(), newCentr, true,
                new CldModeUtils.ISmoothMoveMapListener() {

                    @Override
                    public void onMoveEnd(HPDefine.HPWPoint targetPos) {

                    }

                });
    }

    private static void addToClickMembers(List<Overlay> lstMember) {
        if (clickMembers != null) {
            clickMembers.addAll(lstMember);
        }
    }

    private static void clearClickMembers() {
        if (clickMembers != null) {
            clickMembers.clear();
        }
    }

    public static void sendMembersClickMsg() {
        // Clicks are sent only in portrait; in landscape the message is skipped and only a debug
        // log is written.
        if (!CldModeUtils.isPortraitScreen()) {
            CldLog.d("kclan", "horiztal not click kclan");
            return;
        }
        HFModeWidget currentMode = HFModesManager.getCurrentMode();
        // The payload is the shared list itself, so its receiver sees later clears and refills
        // made by click lookups.
        if (clickMembers.size() > 0 && currentMode != null) {
            HFModesManager.getCurrentMode().sendMessage(2318, clickMembers);
        }
    }

    public static boolean isTravelMembersDrawed() {
        // True only when the group exists and holds at least one marker.
        List<Overlay> oldMembers = CldHotSpotManager.getInstatnce().getHotSpot(TRAVEL_GROUP);
        if (oldMembers == null || oldMembers.size() == 0) {
            return false;
        }
        return true;
    }

    public static boolean isTravelDestDrawed() {
        if (destOverlay == null) {
            return false;
        }
        return true;
    }

    /**
     * @计算出行目的地距离
     * @param team
     * @param member
     * @return
     */
    public static String calTeamDestDistance(CldKJoinTeam team, CldKTeamMember member) {
        // Returns an empty string when either argument is null; member.pos must be non-null. The
        // text is the formatted world line length between the member and the team destination.
        if (team == null || member == null) {
            return "";
        }

        HPDefine.HPWPoint mPoint = new HPDefine.HPWPoint();
        mPoint.x = member.pos.x;
        mPoint.y = member.pos.y;
        // 目的地坐标点
        HPDefine.HPWPoint desPoint = new HPDefine.HPWPoint();
        desPoint.x = team.destx;
        desPoint.y = team.desty;
        // 距离
        return CldDataFromat.formateDis(CldMathApi.calWorldLineLen(mPoint, desPoint));
    }

    /**
     * Toggles the member group and, if one is drawn, the destination marker together; no refresh
     * is issued here.
     */
    public static void setTeamOverlayVisible(boolean isVisible) {
        if (isVisible) {// 显示
            CldHotSpotManager.getInstatnce().setHotSpotGroupVisibleByKey(TRAVEL_GROUP, true);
            if (destOverlay != null) {
                destOverlay.setVisible(true);
            }
        } else {// 隐藏
            CldHotSpotManager.getInstatnce().setHotSpotGroupVisibleByKey(TRAVEL_GROUP, false);
            if (destOverlay != null) {
                destOverlay.setVisible(false);
            }
        }
    }

    public static boolean isJoinKTeam() {
        CldKTeamInfo team = CldKTeamAPI.getInstance().getMyJoinedTeam();
        if (team == null)
            return false;
        // A non-null team counts as joined only when its tid is non-zero.
        if (team.tid != 0) {
            return true;
        }
        return false;
    }

    public static boolean isTravelRoute() {
        CldKJoinTeam joinTeam = CldKTeamAPI.getInstance().getMyJoinedTeam();
        if (joinTeam == null) {
            return false;
        }
        HPDefine.HPWPoint routePoint = CldRoute.getDestination().getPoint();
        // Requires exact coordinate equality, so a route destination that differs by a single unit
        // is not treated as the team destination.
        if (routePoint != null && joinTeam.destx == routePoint.x && joinTeam.desty == routePoint.y) {
            return true;
        }
        return false;
    }

    public static boolean isTravelDes(HPDefine.HPWPoint dstPoit) {
        if (dstPoit == null) {
            return false;
        }
        CldKJoinTeam joinTeam = CldKTeamAPI.getInstance().getMyJoinedTeam();
        if (joinTeam == null) {
            return false;
        }
        // Same exact-equality rule as isTravelRoute, applied to the given point.
        if (joinTeam.destx == dstPoit.x && joinTeam.desty == dstPoit.y) {
            return true;
        }
        return false;
    }

    /**
     * kclan覆盖物检查更新
     */
    public static void updateTravelOverlayVisible(HFModeWidget modeWidget) {
        if (modeWidget == null) {
            return;
        }
        // Visibility changes only while a team is joined; otherwise the current visibility is left
        // as it is.
        if (!CldModeUtils.isTravelMode(modeWidget)) {
            // 非车队行程模式时隐藏
            if (isJoinKTeam()) {
                setTeamOverlayVisible(false);
            }
        } else {
            // 车队行程模式时显示
            if (isJoinKTeam()) {
                setTeamOverlayVisible(true);
            }
        }
    }

    public static boolean isTravelHomeMode() {
        // True only when the current mode's name is exactly "G5".
        if (HFModesManager.getCurrentMode().getName().equals("G5")) {
            return true;
        }
        return false;
    }

    /** 根据id 查找群成员, null不存在 */
    public static CldKTeamMember searchTeamMember(long kuid, List<CldKTeamMember> lstMembers) {
        // A negative kuid returns null at once, so -1 never matches; with duplicate kuids the
        // first in list order wins.
        if (lstMembers == null || kuid < 0) {
            return null;
        }
        Iterator<CldKTeamMember> it = lstMembers.iterator();
        while (it.hasNext()) {
            CldKTeamMember member = it.next();
            if (member.kuid == kuid) {
                return member;
            }
        }
        return null;
    }

    /**
     * @获取群成员
     * @return
     */
    public static List<CldKTeamMember> getTeamMembers() {
        // Rebuilds the member list from the marker Bundles in marker order; it returns null when
        // the group is missing and reflects the data stored by the last update.
        List<Overlay> oldMembers = CldHotSpotManager.getInstatnce().getHotSpot(TRAVEL_GROUP);
        if (oldMembers == null)
            return null;
        List<Overlay> oldMembers_temp = new ArrayList<Overlay>();
        oldMembers_temp.addAll(oldMembers);

        List<CldKTeamMember> lstMember = new ArrayList<CldKTeamMember>();

        for (Overlay overlay : oldMembers_temp) {
            CldKTeamMember member = (CldKTeamMember) overlay.getBundle().getParcelable(MEMBER_OBJ);
            lstMember.add(member);
        }
        return lstMember;

    }
}
