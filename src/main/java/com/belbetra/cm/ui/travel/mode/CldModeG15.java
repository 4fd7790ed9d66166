/*
 * Shows a popup for one kind of team message and lets the user page through every pending message
 * of that kind. The kind comes from the "msg" intent extra: 1 for trip shares, 2 for
 * return-to-team, 3 for share-map, and anything else for team invites. onInit loads the matching
 * list from CldTeamMessageManager, binds the layout widgets, and then picks a single-message or
 * multi-message layout. The fields lstTeamInviteMsg, pos, isMultipleMsg and msgType are shared by
 * the render methods and the click listener, and every redraw reads the message at pos. The view
 * button marks the current message read and opens a mode chosen by msgType, while close and back
 * return to the previous mode.
 */
package com.belbetra.cm.ui.travel.mode;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFBaseWidget.HFOnWidgetClickInterface;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFImageListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.sharemap.mode.CldModeK2;
import com.belbetra.cm.ui.sharemap.util.CldShareMapUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.callnavi.CldCallNaviUtil;
import com.belbetra.cm.util.share.CldShareContentMgr;
import com.belbetra.cm.util.team.CldTeamMessageManager;
import com.belbetra.cm.util.team.CldTeamMessageManager.CldTeamMsgSubEnity;
import com.belbetra.cm.util.team.CldTeamMessageUtil;
import com.belbetra.cm.util.team.CldTeamMessageUtil.CldTeamComd;
import com.belbetra.ols.module.message.CldKMessageAPI;
import com.belbetra.ols.module.message.CldKMessageAPI.ICldKMStatusListener;
import com.belbetra.ols.module.message.bean.CldKMessage;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 车队/行程消息提示页
 */

public class CldModeG15 extends BaseHFModeFragment {
    /**
     * Numeric ids that bindControl ties to layout widget names; the click listener switches on
     * these same values, so each must stay distinct.
     */
    private final int                                          WIDGET_ID_BTN_BACK   = 0x01;
    private final int                                          WIDGET_ID_IMG_ASHES  = 0x02;//灰底
    private final int                                          WIDGET_ID_BTN_SHARE   = 0x03;//查看
    private final int                                          WIDGET_ID_BTN_CANCEL  = 0x04;//关闭
    private final int                                          WIDGET_ID_IMG_PROMPT  = 0x05;//信息底
    private final int                                          WIDGET_ID_LBL_PROMPT  = 0x06;//内容
    private final int                                          WIDGET_ID_BTN_PRE     = 0x07;//上一页按钮
    private final int                                          WIDGET_ID_IMG_PRE     = 0x08;//上一页图标
    private final int                                          WIDGET_ID_BTN_NEXT    = 0x09;//下一页按钮
    private final int                                          WIDGET_ID_IMG_NEXT    = 0x0A;//下一页图标
    /**
     * Arrow widgets fetched by id after binding, shown or hidden by setInitState and setPushButton
     * as pos moves.
     */
    private HFButtonWidget                                     btnPre;
    private HFButtonWidget                                     btnNext;
    private HFImageListWidget                                  imgPre;
    private HFImageListWidget                                  imgNext;
    private HMIOnCtrlClickListener mClickListener       = new HMIOnCtrlClickListener();
    /**
     * lblShare, lblPrompt and imgPrompt belong to the single-message layout, while lblTitle,
     * lblNum, lblPrompt1 and imgPrompt1 belong to the multi-message layout; only one set is
     * visible at a time.
     */
    private HFLabelWidget                                      lblShare;
    private HFLabelWidget                                      lblTitle;
    private HFLabelWidget                                      lblNum;
    private HFLabelWidget                                      lblPrompt;
    private HFLabelWidget                                      lblPrompt1;
    private HFImageWidget                                      imgPrompt;
    private HFImageWidget                                      imgPrompt1;
    private HFLayerWidget                                      layPopUp;
    /**
     * Set when this page sees the back key go down, so a back key-up only returns when its
     * key-down was also delivered here.
     */
    private boolean                                            isClickBackDown;

    /**
     * Filled once by initDatas from the manager list matching msgType; may be null or empty, which
     * the render methods guard against.
     */
    private List<CldTeamMsgSubEnity>                           lstTeamInviteMsg    = null;    // 当前入口的消息列表
    /**
     * Zero-based index of the message on screen; the previous and next handlers keep it between 0
     * and size-1.
     */
    private int                                                pos                 = 0;
    /**
     * True only when the list holds more than one message; selects which label set and arrows are
     * used.
     */
    private boolean                                            isMultipleMsg       = false;
    /**
     * Read from the "msg" extra; a missing extra leaves -1, which falls into the team-invite
     * branch everywhere.
     */
    private int msgType = -1; // 入口消息

    @Override
    protected boolean onInit() {
        // Data must load before refreshDatas, and the controls must be bound before it, because
        // setInitState writes to the bound widgets.
        initDatas();
        initControls();
        initLayers();
        refreshDatas();
        return super.onInit();
    }

    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument msg) {
        // The key-down is consumed and only recorded; the page is left on key-up.
        if (msg.eventType == HPWidgetEventType.eWidgetEventType_Key && msg.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Down
                && msg.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
            isClickBackDown = true;
            return true;
        }
        if (msg.eventType == HPWidgetEventType.eWidgetEventType_Key && msg.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up
                && msg.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
            // Returns to the previous mode only if the matching key-down was seen, then clears the
            // flag for the next press.
            if (isClickBackDown) {
                HFModesManager.returnMode();
            }
            isClickBackDown = false;
            return true;
        }
        return false;
    }
    
    @Override
    protected boolean onClose() {
        // Runs CldCallNaviUtil.checkoutCallNaviMsg before the base close logic each time the page
        // closes.
        CldCallNaviUtil.checkoutCallNaviMsg();
        return super.onClose();
    }
    
    @Override
    protected boolean initControls() {
        setOnMessageListener(new HMIOnMessageListener());
        setListener(mClickListener);
        // The second argument is the widget name in the G15.lay layout; the first is the id the
        // click switch matches. The back-button id is never bound here.
        bindControl(WIDGET_ID_IMG_ASHES, "imgAshes");
        bindControl(WIDGET_ID_BTN_SHARE, "btnShare");
        bindControl(WIDGET_ID_BTN_CANCEL, "btnCancel");
        bindControl(WIDGET_ID_IMG_PROMPT, "imgPrompt");
        bindControl(WIDGET_ID_LBL_PROMPT, "lblPrompt");
        bindControl(WIDGET_ID_BTN_PRE, "btnOn");
        bindControl(WIDGET_ID_IMG_PRE, "imgOn");
        bindControl(WIDGET_ID_BTN_NEXT, "btnNext");
        bindControl(WIDGET_ID_IMG_NEXT, "imgNext");
        btnPre = getButton(WIDGET_ID_BTN_PRE);
        btnNext = getButton(WIDGET_ID_BTN_NEXT);
        imgPre = getImageList(WIDGET_ID_IMG_PRE);
        imgNext = getImageList(WIDGET_ID_IMG_NEXT);
        // Labels and images that are not clickable are looked up by layout name instead of by
        // bound id.
        lblShare = getLabel("lblShare");
        lblTitle = getLabel("lblTitle");
        lblNum = getLabel("lblNum");
        lblPrompt = getLabel("lblPrompt");
        lblPrompt1 = getLabel("lblPrompt1");
        // The label's underlying TextView is capped at six lines with a trailing ellipsis, so long
        // message text cannot outgrow the popup in either layout.
        TextView txt = (TextView)(lblPrompt.getObject());
        TextView txt1 = (TextView)(lblPrompt1.getObject());
        //设置行数,和省略号
        txt.setMaxLines(6);
        txt.setEllipsize(TextUtils.TruncateAt.END);
        txt1.setMaxLines(6);
        txt1.setEllipsize(TextUtils.TruncateAt.END);
        imgPrompt = getImage("imgPrompt");
        imgPrompt1 = getImage("imgPrompt1");
        return true;
    }

    private void initDatas() {
        // Entry 1 loads trip shares, 2 loads return-to-team messages, 3 loads share-map messages,
        // and any other value, including the -1 default, loads team invites.
        msgType = getIntent().getIntExtra("msg", -1);
        switch (msgType) {
        case 1:// 入口1：K友分享行程
            lstTeamInviteMsg = CldTeamMessageManager.getInstance().getTripShareMsg(); // K友分享行程
            break;
        case 2:// 入口2：K友归队
            lstTeamInviteMsg = CldTeamMessageManager.getInstance().getReturnTeamMsg(); // K友归队
            break;
        case 3:
            lstTeamInviteMsg = CldTeamMessageManager.getInstance().getShareMapMsg(); // 共享地图消息
            break;
        default:
            lstTeamInviteMsg = CldTeamMessageManager.getInstance().getInviteJoinMsg(); // 车队邀请加入
            break;
        }
    }

    private void refreshDatas() {
        // A null list, an empty list or a single message all give the single-message layout; two
        // or more give the paged layout with a "pos/size" counter.
        if (lstTeamInviteMsg != null && lstTeamInviteMsg.size() > 1) {
            isMultipleMsg = true;
        } else {
            isMultipleMsg = false;
        }
        
        setInitState();
    }

    @Override
    protected String getModeName() {
        return "G15.lay";
    }

    @Override
    protected boolean initLayers() {
        // The empty click listener consumes taps on the popup area, so they do not fall through to
        // the dimmed background.
        layPopUp = getLayer("layPopUp");
        // 拦截弹窗区域的点击
        layPopUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return true;
    }
    
    private void jumpToG11() {
        // Acts only when pos points at a real message, so an empty or null list makes the view
        // button do nothing.
        if (lstTeamInviteMsg != null && pos < lstTeamInviteMsg.size()) {
            // 已读状态
            CldTeamMsgSubEnity subEnity = lstTeamInviteMsg.get(pos);
            // The stored JSON is converted back to a message and its status is updated; the
            // callback ignores the result, so navigation proceeds whether or not the update
            // succeeds.
            CldKMessage msg = CldKMessageAPI.getInstance().convertSysMsg(subEnity.strJson);
            List<CldKMessage> list = new ArrayList<CldKMessage>();
            list.add(msg);
            CldKMessageAPI.getInstance().updateMsgStatus(list, new ICldKMStatusListener() {
                public void onUpdateResult(int resultCode, List<CldKMessage> messages) {
                }
            });
            CldTeamComd cld = (CldTeamComd) subEnity.data;
            Intent intent = new Intent(HFModesManager.getContext(), CldNaviCtx.getClass("G11"));
            intent.putExtra("id", cld.teamId); // 车队ID
            intent.putExtra("name", cld.teamName); // 车队名称
            // Return-to-team messages pass msg=2 and take the destination via getMsgAddr; every
            // other kind passes msg=0 and uses getCldKTeamAddr. Both read the body via
            // getMsgContent.
            if(msgType == 2){
                intent.putExtra("msg", 2);
                intent.putExtra("dest", CldShareContentMgr.getMsgAddr(cld.content)); // 目的地
                intent.putExtra("content", CldShareContentMgr.getMsgContent(cld.content)); // 内容
            }else{
                intent.putExtra("msg", 0);
                intent.putExtra("dest", CldShareContentMgr.getCldKTeamAddr(cld.content)); // 目的地
                intent.putExtra("content", CldShareContentMgr.getMsgContent(cld.content)); // 内容
            }
            HFModesManager.createMode(intent);
        }
    }

    /***
     * 设置内容
     */
    private void setPushContent(int type) {
        // Renders the message at pos into whichever label set is active; it does nothing if the
        // list is null or pos is past its end.
        if (lstTeamInviteMsg != null && lstTeamInviteMsg.size() > pos) {
            CldTeamComd cld = (CldTeamMessageUtil.CldTeamComd) lstTeamInviteMsg.get(pos).data;
            String content = "";
            StringBuilder title = new StringBuilder();
            switch (type) {
            case 1:
                if(!TextUtils.isEmpty(cld.content)){
                    // The trip-share content is a "::"-separated record whose seventh field is
                    // used as the sharer's name. For example, a record with only five fields gives
                    // cover.length 5, so name is "" and createUser is used instead.
                    String []  cover = cld.content.split("::");
                    String name = cover.length > 6 ? cover[6] : ""; 
                    if (!TextUtils.isEmpty(name)) {
                        title.append(name +"向您共享了TA的本次行程");
                        content = name + "向您共享了TA的本次行程,点击可以查看详情";
                    }else{
                        title.append(cld.createUser+ "向您共享了TA的本次行程");
                        content = cld.createUser + "向您共享了TA的本次行程,点击可以查看详情";
                    }
                }else{
                    // With no content, the text comes from the team_invite_609 resource filled
                    // with the team name and team id.
                    String teamId = String.valueOf(cld.teamId);
                    content = getString(R.string.team_invite_609, cld.teamName, teamId);
                }
                break;
            case 2:
                // 收到来自K友xxx的归队消息
                title.append("收到来自K友").append(cld.createUser).append("的归队消息");
                // Content is only tested for emptiness here; the shown text is always built from
                // createUser.
                if(!TextUtils.isEmpty(cld.content)){
                    content = cld.createUser + "在车队向您发起归队邀请,一起快乐出行吧!";
                }else{
                    String teamId = String.valueOf(cld.teamId);
                    content = getString(R.string.team_invite_609, cld.teamName, teamId);
                }
                break;
            case 3:
                // 收到来自K友xxx的共享地图消息
                title.append("收到来自K友").append(cld.createUser).append("的共享地图消息");
                // 后台返回的content数据
                content = cld.content;
                break;
            default:
                // 收到来自K友xxx的车队邀请
                String[] parts = null;
                if (!TextUtils.isEmpty(cld.content)) {
                    // The text before the fixed invitation phrase is taken as the inviter. Content
                    // such as "Tom" followed by the phrase gives "Tom"; content without the phrase
                    // yields the whole string as parts[0].
                    parts = cld.content.split("邀请你加入凯立德车队");
                }
                String inviter;
                if (parts != null) {
                    inviter = parts[0];
                } else {
                    inviter = "";
                }
                title.append("收到来自K友");
                // An empty inviter, for example when the content starts with the phrase, falls
                // back to createUser in the title.
                if (!TextUtils.isEmpty(inviter)) {
                    title.append(inviter);
                } else {
                    title.append(cld.createUser);
                }
                title.append("的车队邀请");
                if (!TextUtils.isEmpty(cld.content)) {
                    content = cld.content;
                } else {
                    String teamId = String.valueOf(cld.teamId);
                    content = getString(R.string.team_invite_609, cld.teamName, teamId);
                }
                // 没有目的地时去掉目的地一行
                if (TextUtils.isEmpty(CldShareContentMgr.getCldKTeamAddr(content))) {
                    content = content.replace("\n目的地:", "");
                }
                break;
            }
            // The counter is one-based: pos 0 of a three-message list shows "1/3". It is only
            // visible in the multi-message layout.
            lblNum.setText((pos + 1) + "/" + lstTeamInviteMsg.size());
            // Writes to the same label set that setInitState made visible, so the two methods must
            // agree on isMultipleMsg.
            if (isMultipleMsg) {
                lblPrompt1.setText(content);
                lblTitle.setText(title.toString());
            } else {
                lblPrompt.setText(content);
                lblShare.setText(title.toString());
            }
        }
    }
    
    /***
     * 设置前后按钮
     */
    private void setPushButton() {
        // A single message hides both arrows. Otherwise the first page hides only "previous", the
        // last page hides only "next", and pages in between show both. For example, size 3 with
        // pos 1 shows both arrows.
        if (lstTeamInviteMsg != null && lstTeamInviteMsg.size() > pos) {
            if (lstTeamInviteMsg.size() == 1) {
                btnNext.setVisible(false);
                imgNext.setVisible(false);
                btnPre.setVisible(false);
                imgPre.setVisible(false);
            } else {
                if (pos == 0) { // 当前位置为第一页时
                    btnPre.setVisible(false);
                    imgPre.setVisible(false);
                    btnNext.setVisible(true);
                    imgNext.setVisible(true);
                } else if (pos == lstTeamInviteMsg.size() - 1) { // 当前位置为最后一页时
                    btnNext.setVisible(false);
                    imgNext.setVisible(false);
                    btnPre.setVisible(true);
                    imgPre.setVisible(true);
                } else { // 当前位置为区间时
                    btnNext.setVisible(true);
                    imgNext.setVisible(true);
                    btnPre.setVisible(true);
                    imgPre.setVisible(true);
                }
            }
        }
    }
    
    /**
     * Runs once from refreshDatas after isMultipleMsg is set. It switches the label sets, renders
     * pos 0, and shows both arrows for a multi-message list; setPushButton then hides "previous"
     * because pos starts at 0.
     */
    private void setInitState(){
        // 不同状态活动
        if (isMultipleMsg) {
            lblShare.setVisible(false);
            lblTitle.setVisible(true);
            lblNum.setVisible(true);
        } else {
            lblShare.setVisible(true);
            lblTitle.setVisible(false);
            lblNum.setVisible(false);
        }
        if (isMultipleMsg) {
            lblPrompt.setVisible(false);
            imgPrompt.setVisible(false);
            lblPrompt1.setVisible(true);
            imgPrompt1.setVisible(true);
        } else {
            lblPrompt.setVisible(true);
            imgPrompt.setVisible(true);
            lblPrompt1.setVisible(false);
            imgPrompt1.setVisible(false);
        }
        setPushContent(msgType);
        if (isMultipleMsg) {
            btnPre.setVisible(true);
            imgPre.setVisible(true);
            btnNext.setVisible(true);
            imgNext.setVisible(true);
        } else {
            // For an empty list setPushButton changes nothing, so these hidden arrows are the
            // final state.
            btnPre.setVisible(false);
            imgPre.setVisible(false);
            btnNext.setVisible(false);
            imgNext.setVisible(false);
        }
        setPushButton();
    }

    private class HMIOnCtrlClickListener implements HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget widget) {
            // Back and close both return to the previous mode; view, previous and next act on the
            // message at pos.
            switch (widget.getId()) {
            case WIDGET_ID_BTN_BACK:
                HFModesManager.returnMode();
                break;
            case WIDGET_ID_BTN_CANCEL:// 关闭
                HFModesManager.returnMode();
                break;
            case WIDGET_ID_BTN_SHARE:// 查看
                // View dispatches on the entry type: trip shares open CldModeG19, share-map
                // messages open CldModeK2, and all other kinds go through jumpToG11.
                switch (msgType) {
                case 1:// 入口1：K友分享行程
                    if (lstTeamInviteMsg != null && pos < lstTeamInviteMsg.size()) {
                        CldTeamMsgSubEnity subEnity = lstTeamInviteMsg.get(pos);
                        CldKMessage msg = CldKMessageAPI.getInstance().convertSysMsg(subEnity.strJson);
                        List<CldKMessage> list = new ArrayList<CldKMessage>();
                        list.add(msg);
                        // As in jumpToG11, the read-status update result is ignored before
                        // navigating.
                        CldKMessageAPI.getInstance().updateMsgStatus(list, new ICldKMStatusListener() {
                            public void onUpdateResult(int resultCode, List<CldKMessage> messages) {
                            }
                        });
                        CldTeamComd cld = (CldTeamComd) subEnity.data;
                        // G19 receives the team id as "tid", the sender's kuid and the raw content
                        // record that setPushContent parsed for the name.
                        Intent intent = new Intent(HFModesManager.getContext(),CldModeG19.class);
                        intent.putExtra("tid", cld.teamId); // 车队ID
                        intent.putExtra("kuid", cld.kuid);
                        intent.putExtra("content", cld.content);
                        HFModesManager.createMode(intent);
                        // Records a statistics event each time a shared trip is opened from this
                        // page.
                        CldNvStatistics.onEvent("eTeam_Travel", "eTeam_Share_H5_In_App");
                    }
                    break;
                case 3:
                    if (lstTeamInviteMsg != null && pos < lstTeamInviteMsg.size()) {
                        CldTeamMsgSubEnity subEnity = lstTeamInviteMsg.get(pos);
                        CldKMessage msg = CldKMessageAPI.getInstance().convertSysMsg(subEnity.strJson);
                        List<CldKMessage> list = new ArrayList<CldKMessage>();
                        list.add(msg);
                        CldKMessageAPI.getInstance().updateMsgStatus(list, new ICldKMStatusListener() {
                            public void onUpdateResult(int resultCode, List<CldKMessage> messages) {
                            }
                        });
                        CldTeamComd cld = (CldTeamComd) subEnity.data;
                        Intent intent = new Intent();
                        // For share-map messages the teamId field carries the map id, and the flag
                        // marks the map as not created by the current user.
                        intent.putExtra("mapid", cld.teamId);// mapid
                        intent.putExtra(CldShareMapUtil.MY_CREATE_MAP, false);
                        intent.setClass(getContext(), CldModeK2.class);
                        HFModesManager.createMode(intent);
                    }
                    break;

                default:
                    jumpToG11();
                    break;
                }
                break;
            case WIDGET_ID_BTN_PRE: // 上一页
                // At the first message a toast is shown and pos stays 0; otherwise pos moves back
                // and both the content and the arrows are redrawn.
                if (pos == 0) {
                    CldModeUtils.showToast("已是第一条了");
                } else {
                    pos--;
                    setPushContent(msgType);
                    setPushButton();
                }

                break;
            case WIDGET_ID_BTN_NEXT:// 下一页
                // At the last index a toast is shown; otherwise pos advances. For example, with
                // three messages pos 1 becomes 2, the counter reads "3/3" and the "next" arrow
                // hides.
                if (pos == lstTeamInviteMsg.size() - 1) {
                    CldModeUtils.showToast("已是最后一条了");
                } else {
                    pos++;
                    setPushContent(msgType);
                    setPushButton();
                }
                break;
            }
        }
    }

    /**
     * Registered in initControls; its switch has only a default branch, so every message delivered
     * to it is ignored.
     */
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context context, Message msg) {
            switch (msg.what) {
            default:
                break;
            }
        }

    }
}
