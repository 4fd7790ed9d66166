/*
 * Shows one or more history-position items taken from CldCloudDestination, one entry at a time,
 * with controls to page through them, start guidance to the current entry or dismiss the screen.
 * onInit runs initParam (loads, reorders and null-guards the list), then initControls (binds
 * buttons, labels and the message listener), then initDatas (renders the entry at pos and plays a
 * voice prompt). The shared index pos picks the entry, and setPushContent redraws it after each
 * page change. The message listener fills in the address looked up for the current entry and
 * reacts to route-planning progress. onClose resets the sync flag and handles waiting team
 * messages.
 */
package com.belbetra.cm.ui.share.mode;

import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.util.CldActivitySwiUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.callnavi.CldCallNaviUtil;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.share.CldShareUtil;
import com.belbetra.cm.util.team.CldTeamMessageManager;
import com.belbetra.cm.util.team.CldTeamUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.favorites.CldCloudDestination;
import com.belbetra.nv.util.CldNaviUtil;

import hmi.packages.HPHistoryPositionAPI;

import java.util.ArrayList;

public class CldModeF12 extends BaseHFModeFragment {

    private String TAG = "CldModeF12";
    private HFLabelWidget     lblDestination;
    private boolean           isVertival         = false;
    /**
     * Index of the entry being shown; the next and previous buttons keep it between 0 and
     * list.size() - 1.
     */
    private int pos = 0;
    private ArrayList<HPHistoryPositionAPI.HPHistoryPositionItem> list = null;
    private HFLabelWidget lblName;
    private HFLabelWidget lblAddress;
    private HFLabelWidget lblName1;
    private HFLabelWidget lblAddress1;
    private HFLabelWidget lblKyards;
    private HFLabelWidget lblKyards1;
    private HFImageWidget imgDestination;
    private HFLabelWidget lblNum;
    /**
     * Becomes true once the list has more than one entry and is never reset. It switches between
     * the single-entry labels (the ones ending in 1, plus the image) and the paged labels with the
     * counter.
     */
    private boolean mIsManyShow = false;
    /**
     * These ids are passed to bindControl and matched in onClick and getButton.
     */
    private final int WIDGET_ID_BTN_START = 1;
    private final int WIDGET_ID_BTN_SAVE = 2;
    private final int WIDGET_ID_BTN_NEXT = 3;
    private final int WIDGET_ID_BTN_PRE = 4;
    private boolean isChangeOrientation = false;

    /**
     * The order matters: initDatas reads both the list filled by initParam and the widgets bound
     * by initControls.
     */
    @Override
    protected boolean onInit() {
        initParam();
        initControls();
        initDatas();
        return super.onInit();
    }

    /**
     * Passed to the start-of-calculation toast on message 2021, so cancelling that progress also
     * cancels route planning.
     */
    public CldProgress.CldProgressListener mProgressListener = new CldProgress.CldProgressListener() {

        @Override
        public void onCancel() {

            CldDriveRouteUtil.cancleRoutePlan();
        }
    };

    /**
     * Locks orientation changes and clears the promise flag before reading the list. The null
     * check leaves an empty list, so later size() calls need no null test.
     */
    public void initParam() {
        CldModeUtils.enableChangeOration(this, false);
        CldCloudDestination.getInstance().setPromise(false);
        isVertival = CldModeUtils.isPortraitScreen();
        list = (ArrayList<HPHistoryPositionAPI.HPHistoryPositionItem>) CldCloudDestination.getInstance().getSatisPromtyList();
        list = CldCallNaviUtil.reSortCallNaviMsg(list);
        if(list == null){
            list = new ArrayList<HPHistoryPositionAPI.HPHistoryPositionItem>();
        }
    }

    @Override
    protected boolean initControls() {
        HMIOnCtrlClickListener handler = new HMIOnCtrlClickListener();
        bindControl(WIDGET_ID_BTN_START, "btnStart", handler);
        bindControl(WIDGET_ID_BTN_SAVE, "btnDeposit", handler);
        bindControl(WIDGET_ID_BTN_NEXT, "btnNext", handler);
        bindControl(WIDGET_ID_BTN_PRE, "btnOn", handler);

        lblDestination = this.getLabel("lblDestination");
        lblName = getLabel("lblName");
        lblAddress = getLabel("lblAddress");
        lblKyards = getLabel("lblKyards");
        lblNum = getLabel("lblNum");
        lblName1 = getLabel("lblName1");
        lblAddress1 = getLabel("lblAddress1");
        lblKyards1 = getLabel("lblKyards1");
        imgDestination = getImage("imgDestination");
        // 添加消息监听
        setOnMessageListener(new HMIOnMessageListener());

        return true;
    }

    private void initDatas() {
        setPushContent();
        playCloudVoice();
    }

    /**
     * Draws nothing when pos is out of range, which includes an empty list. A source type outside
     * 1 to 4 leaves the title label unchanged.
     */
    private void setPushContent() {
        if(list.size() > 0 && list.size() > pos){
            HPHistoryPositionAPI.HPHistoryPositionItem item = list.get(pos);
            String titleContent = getString(R.string.share_push_fromcloud);
            switch(item.eSourceType){
                case 1:
                    // 来系云平台
                    titleContent = getString(R.string.share_push_fromcloud);
                    lblDestination.setText(titleContent);
                    break;
                case 2:
                    titleContent = getString(R.string.share_push_fromcallnavi);
                    lblDestination.setText(titleContent);
                    break;
                case 3:
                    // 来系K码
                    String nickName = (item == null || item.wsSourceName == null) ? "" : item.wsSourceName;
                    // Index 6 is the length of the fixed prefix before the nickname, so the span
                    // colours exactly the nickname. For example, a nickname of length 2 gets the
                    // span [6, 8).
                    titleContent = "收到来自K友" + nickName + "的目的地";
                    SpannableStringBuilder style = new SpannableStringBuilder(titleContent);
                    int kCodeIndex = nickName.length();
                    if (kCodeIndex > 0) {
                        int color = Color.parseColor("#00c670");
                        style.setSpan(new ForegroundColorSpan(color), 6, kCodeIndex + 6,
                                SpannableStringBuilder.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    lblDestination.setText(style);
                    break;
                case 4:
                    titleContent = getString(R.string.share_push_fromcloud);
                    lblDestination.setText(titleContent);
                    break;
            }

            if(list != null && list.size() > 1){
                mIsManyShow = true;
            }
            imgDestination.setVisible(!mIsManyShow);
            String itemName = !TextUtils.isEmpty(item.uiName) ? item.uiName : CldNaviUtil.getString(R.string.search_no_result);
            lblName.setText(itemName);
            lblName1.setText(itemName);
            lblName.setVisible(mIsManyShow);
            lblName1.setVisible(!mIsManyShow);
            // Addresses stay hidden until message 2222 delivers the result of the lookup started
            // below.
            lblAddress.setVisible(false);
            lblAddress1.setVisible(false);
            String kcode = CldShareUtil.cld2Kcode(item.getPoint());
            String kKcode = CldShareUtil.getKCodeSubString(kcode);
            // If the K-code substring is empty, the K-code labels keep the text and visibility of
            // the previous entry.
            if(!TextUtils.isEmpty(kKcode)){
                lblKyards.setText("K码：" + kKcode);
                lblKyards1.setText("K码：" + kKcode);
                lblKyards.setVisible(mIsManyShow);
                lblKyards1.setVisible(!mIsManyShow);
            }
            int length = list != null ? list.size() : 0;
            // The counter is 1-based: pos 1 in a list of 3 shows "2/3".
            String widget = (pos + 1) + "/" + length;
            lblNum.setText(widget);
            CldCallNaviUtil.getCallNaviMsgAddress(getContext(), item);
            lblNum.setVisible(mIsManyShow);

            setPushButton(mIsManyShow);

        }
    }

    /**
     * Sets which paging buttons are enabled from pos. With 3 entries, pos 0 enables only next, pos
     * 2 enables only previous, and pos 1 enables both. A single entry disables both.
     */
    private void setPushButton(boolean b) {
        getButton(WIDGET_ID_BTN_PRE).setVisible(b);
        getButton(WIDGET_ID_BTN_NEXT).setVisible(b);
        if(pos == 0){
            if(list.size() == 1){
                getButton(WIDGET_ID_BTN_PRE).setEnabled(false);
                getButton(WIDGET_ID_BTN_NEXT).setEnabled(false);
            } else {
                getButton(WIDGET_ID_BTN_PRE).setEnabled(false);
                getButton(WIDGET_ID_BTN_NEXT).setEnabled(true);
            }
        } else if (pos == list.size() - 1) {
            if(list.size() == 1){
                getButton(WIDGET_ID_BTN_PRE).setEnabled(false);
                getButton(WIDGET_ID_BTN_NEXT).setEnabled(false);
            } else {
                getButton(WIDGET_ID_BTN_PRE).setEnabled(true);
                getButton(WIDGET_ID_BTN_NEXT).setEnabled(false);
            }
        } else {
            getButton(WIDGET_ID_BTN_PRE).setEnabled(true);
            getButton(WIDGET_ID_BTN_NEXT).setEnabled(true);
        }
    }


    /**
     * More than one entry plays the generic many-messages prompt, one entry plays that entry's
     * title and name, and an empty list plays nothing. Playback is also skipped while the map
     * activity is stopped.
     */
    private void playCloudVoice() {
        String voiceMsg = "";
        if (list.size() > 1) {
            voiceMsg = getString(R.string.share_push_manymsg);
        }else if(list.size() == 1) {
            voiceMsg = getItemVoice(list.get(0));
        }

        if(!TextUtils.isEmpty(voiceMsg) && !isChangeOrientation){
            if (!CldActivitySwiUtil.isMapActivityStoped()) {
                CldModeUtils.PlayVoice(new String[] {voiceMsg}, 1, -1);
            }
        }
    }

    /**
     * Builds the spoken text as the source title plus a comma, followed by the filtered name. An
     * unknown source type gives just the name, and an empty filtered name falls back to the
     * no-result string.
     */
    public String getItemVoice(HPHistoryPositionAPI.HPHistoryPositionItem item){
        String result = "";
        String title = "";
        switch(item.eSourceType){
            case 1:
                title = getString(R.string.share_push_fromcloud);
                title += ",";
                break;
            case 2:
                title = getString(R.string.share_push_fromcallnavi);
                title += ",";
                break;
            case 3:
                title = getString(R.string.share_push_fromk);
                title += ",";
                break;
            case 4:
                title = getString(R.string.share_push_fromcloud);
                title += ",";
                break;
            default:
                break;
        }
        String startName =  CldShareUtil.filtCloudVoiceString(item.uiName);
        startName = TextUtils.isEmpty(startName) ? CldNaviUtil.getString(R.string.search_no_result) : startName;
        result = title + startName;
        return result;
    }



    @Override
    protected boolean onReEnter() {
        CldLog.p(TAG + "onReEnter---");
        return super.onReEnter();
    }

    @Override
    public void onResume() {
        CldLog.p(TAG + "onResume---");
        super.onResume();
    }

    /**
     * Besides the reset and the close status, any team messages waiting while this screen was open
     * are handled here.
     */
    @Override
    protected boolean onClose() {
        CldLog.p(TAG + "onClose---");
        CldCloudDestination.getInstance().resetSynchFlag();
        CldCallNaviUtil.setPushCallNavi_CloseStatus();
        checkTravelMsg();
        return super.onClose();
    }



    @Override
    public void onStop() {
        CldLog.p(TAG + "---onStop");
        super.onStop();
    }
    @Override
    protected void changeOrientation(int orientation) {
        CldLog.p(TAG + "---changeOrientation");
        super.changeOrientation(orientation);
    }

    private void checkTravelMsg() {
        CldTeamUtil.handleOnWaitTeamInnerMsg();
        CldTeamMessageManager.getInstance().handleOnWaitTeamOutterMsg();
    }

    @Override
    protected String getModeName() {
        return "F12.lay";
    }

    @Override
    protected boolean initLayers() {
        return false;
    }
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

        @Override
        public void OnHandleMessage(Context con, Message msg) {
            switch (msg.what) {
                // The looked-up address is shown only if its K-code matches the current entry. A
                // result that arrives after the user paged to another entry therefore hides the
                // address instead of showing the wrong one.
                case 2222:
                    if(pos >= 0 && pos < list.size()){
                        HPHistoryPositionAPI.HPHistoryPositionItem item = list.get(pos);
                        String kcode = CldShareUtil.cld2Kcode(item.getPoint());
                        if (kcode.equals(CldCallNaviUtil.mAddressKCode) && !TextUtils.isEmpty(CldCallNaviUtil.mAddressName)) {
                            lblAddress.setText(CldCallNaviUtil.mAddressName);
                            lblAddress1.setText(CldCallNaviUtil.mAddressName);
                            lblAddress.setVisible(mIsManyShow);
                            lblAddress1.setVisible(!mIsManyShow);
                        } else {
                            lblAddress.setVisible(false);
                            lblAddress1.setVisible(false);
                        }
                    }
                    break;
                case 2021:
                    CldUiRouteUtil.showCalStartToast(mProgressListener);
                    break;
                // On this message the progress is closed and navigation mode 2 is entered.
                case 2022:
                    CldProgress.cancelProgress();
                    CldModeUtils.enterNaviGationMode(2);
                    break;
                case 2223:
                    lblAddress.setVisible(false);
                    lblAddress1.setVisible(false);
                    break;
                // On this message the progress is closed, the failure toast is shown and the
                // previous mode is restored.
                case 2023:
                    CldProgress.cancelProgress();
                    CldUiRouteUtil.showCalFailToast(getContext(), msg);
                    HFModesManager.returnMode();
                    break;
                default:
                    break;
            }
        }
    }

    class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget widget) {
            int widgetId = widget.getId();
            switch (widgetId) {
                // Records a statistic for the current entry and starts guidance to it. The screen
                // stays open, and the route-planning messages above handle what follows.
                case WIDGET_ID_BTN_START:
                    if(pos < list.size()){
                        HPHistoryPositionAPI.HPHistoryPositionItem item = list.get(pos);
                        CldCallNaviUtil.statistic(item.ulKey, item.eSourceType, true, true);
                        CldCallNaviUtil.startCallNaviGuide(item, 1, false);
                    }
                    break;
                // Dismisses the screen before recording the statistic; the item is read from the
                // list, which stays valid after returnMode.
                case WIDGET_ID_BTN_SAVE:
                    CldCloudDestination.getInstance().resetSynchFlag();
                    HFModesManager.returnMode();
                    if(list != null && pos < list.size()){
                        HPHistoryPositionAPI.HPHistoryPositionItem item = list.get(pos);
                        CldCallNaviUtil.statistic(item.ulKey, item.eSourceType, false, false);
                    }
                    break;
                // Going past either end shows a toast instead of moving pos, so pos never leaves
                // the list's bounds even if a disabled button were clicked.
                case WIDGET_ID_BTN_NEXT:
                    if(pos == list.size() - 1){
                        CldModeUtils.showToast(R.string.share_msg_islast);
                    } else {
                        pos ++;
                        setPushContent();
                    }
                    break;
                case WIDGET_ID_BTN_PRE:
                    if(pos == 0){
                        CldModeUtils.showToast(R.string.share_msg_isfirst);
                    } else {
                        pos --;
                        setPushContent();
                    }
                    break;

                default:
                    break;
            }

        }
    }
}
