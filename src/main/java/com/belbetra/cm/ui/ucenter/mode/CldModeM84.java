/*
 * Shows the detail screen for one message. onInit reads the message and a refresh flag from the
 * launching intent, binds the layer, title label and return button, and then fills them in. The
 * title is held to one line ending in an ellipsis. The body and send time go into an inflated view
 * that replaces whatever the "layDetail" layer held. The return button and a released back key
 * leave the same way: with the flag set they open CldModeM8 through createMode, otherwise they
 * call returnMode.
 */
package com.belbetra.cm.ui.ucenter.mode;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.ols.module.mimessage.bean.CldKMessageEnity;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 消息详情
 * 
 */
public class CldModeM84 extends BaseHFModeFragment{
    /**
     * Message being shown. It stays null only when there is no intent at all, because a missing
     * "msg" extra is replaced by an empty entity; initData returns early on null.
     */
    private CldKMessageEnity curMsg;
    
    private final int LBL_ID_TITLE = 1;
    private final int BTN_ID_RETURN = 2;
    
    private final int LAY_ID_MYNEWS = 3;

    /**
     * Read from the "isNeedFreshM8" extra and false by default. When true, leaving creates
     * CldModeM8 anew instead of going back to the previous mode.
     */
    private boolean isNeedFreshM8 = false;
    
    @Override
    protected boolean onInit() {
        Intent intent = getIntent();
        if(intent != null){
            curMsg = (CldKMessageEnity) intent.getParcelableExtra("msg");
            isNeedFreshM8 = intent.getBooleanExtra("isNeedFreshM8", false);
            if(curMsg == null){
                curMsg = new CldKMessageEnity();
            }
        }
        // Layers and controls must be bound before initData, which looks up the title label by
        // LBL_ID_TITLE.
        initLayers();
        initControls();
        initData();
        return super.onInit();
    }
    
    @Override
    protected String getModeName() {
        return "M84.lay";
    }

    @Override
    protected boolean initLayers() {
        bindLayer(LAY_ID_MYNEWS, "layMyNews", false);
        return true;
    }

    @Override
    protected boolean initControls() {
        bindControl(LBL_ID_TITLE, "lblTitle",null,true,true);
        bindControl(BTN_ID_RETURN, "btnLeft");
        ((HFButtonWidget) findWidgetById(BTN_ID_RETURN)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isNeedFreshM8){
                    HFModesManager.createMode(CldModeM8.class);
                }else{
                    HFModesManager.returnMode();
                }
            }
        });
        return true;
    }
    
    private void initData() {
        if(curMsg == null){
            return;
        }
        getLabel(LBL_ID_TITLE).setText(curMsg.getTitle());
        ((TextView) getLabel(LBL_ID_TITLE).getObject()).setLines(1);
        ((TextView) getLabel(LBL_ID_TITLE).getObject()).setEllipsize(TextUtils.TruncateAt.END);
        
        String content = curMsg.getDescription();
        // Multiplied by 1000 because Date takes milliseconds; a stored 1,700,000,000 becomes
        // 1,700,000,000,000 ms. The L suffix keeps the product in long arithmetic.
        long msgtime = curMsg.getDownloadtime() * 1000L;// 消息中心显示的是下发消息的时间
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(msgtime));
        
        // A null or empty description is shown as an empty body rather than the text "null".
        String contentText = TextUtils.isEmpty(content)?"":content;
        
        ViewGroup messageView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.m84_message_detail, null);
        final HFLayerWidget myNewsLayout = findLayerByName("layDetail");
        // The layer is cleared before the view is added, so filling the screen again replaces the
        // detail view instead of stacking a second copy.
        myNewsLayout.removeAllViews();
        myNewsLayout.addView(messageView);

        final TextView txttitle = (TextView) messageView.findViewById(R.id.txt_content);
        txttitle.setText(contentText);
        final TextView txttime = (TextView) messageView.findViewById(R.id.txt_time);
        txttime.setText(time);
        CldModeUtils.formatViewSize(messageView);
    }
    
    /**
     * Event type 1 with the back key code and subtype 2 is the back key release. Returning true consumes
     * it.
     */
    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument wEvent) {
        // 返回键抬起
        if(wEvent.eventType == HPWidgetEventType.eWidgetEventType_Key
                && wEvent.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK
                && wEvent.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up){
            // Same branch as the return button's click handler, so both exits honour the refresh
            // flag; change them together.
            if(isNeedFreshM8){
                HFModesManager.createMode(CldModeM8.class);
            }else{
                HFModesManager.returnMode();
            }
            return true;
        }
        return super.onMessageProc(wEvent);
    }
}
