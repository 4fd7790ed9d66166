/*
 * A title bar view that inflates its own layout and routes taps on its back, speech, close, text
 * and search controls. For back, close, speech and text taps it first offers the event to an
 * optional TitleViewHoverListener. Only when no listener is set, or the listener returns false,
 * does it run its default mode navigation through HFModesManager. setShowDefault switches between
 * two title layouts, and showTitle switches between a plain label and the search field. Both rely
 * on the child views found in init, which each constructor runs.
 */
package com.belbetra.cm.ui.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.navi.util.CldAUtil;
import com.belbetra.cm.ui.search.mode.CldModeS1;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.more.CldMoreUtil;
import com.belbetra.cm.util.speach.CldSpeachUtils;

public class TitleHoverView extends RelativeLayout implements View.OnClickListener {

    private CustomEditText   et_searchkey;
    private CustomTextView txtTitle;
    private RelativeLayout   rl_back;
    private RelativeLayout   rl_speech;
    private RelativeLayout   rl_close;
    private ViewGroup        layoutSearchTitle;
    private ViewGroup        layoutTtitle;
    private boolean          showDefault = false;
    private ImageView        mImgSpeak;
    private CustomTextView   mTvSearch;
    private Context          context;

    /**
     * Optional; while it is null, every tap routed through back, close, speech or clickText falls
     * through to the default navigation.
     */
    private TitleViewHoverListener listener;

    public TitleHoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public TitleHoverView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public RelativeLayout getRl_close() {
        return rl_close;
    }

    /**
     * Each method returns true to consume the tap and skip the default handling; clickText
     * receives the current text of the search field.
     */
    public interface TitleViewHoverListener {

        boolean back();

        boolean close();

        boolean speech();

        boolean clickText(String sText);
    }

    public void setListener(TitleViewHoverListener listener) {
        this.listener = listener;
    }

    public void setShowDefault(boolean showDefault) {
        this.showDefault = showDefault;
        // The two layouts are always given opposite visibility, so exactly one of them shows.
        layoutTtitle.setVisibility(showDefault ? View.VISIBLE : View.GONE);
        layoutSearchTitle.setVisibility(showDefault ? View.GONE : View.VISIBLE);
    }

    private void init() {
        // Inflating attaches the layout to this view, so the findViewById lookups below search it
        // and must come after this call.
        View.inflate(context, R.layout.search_title_hover_view, this);
        et_searchkey = (CustomEditText) findViewById(R.id.et_title_hover_searchkey);
        txtTitle = (CustomTextView) findViewById(R.id.txt_title);
        rl_back = (RelativeLayout) findViewById(R.id.rl_title_hover_back);
        rl_speech = (RelativeLayout) findViewById(R.id.rl_title_hover_speech);
        rl_close = (RelativeLayout) findViewById(R.id.rl_title_hover_close);
        layoutSearchTitle = (ViewGroup) findViewById(R.id.layout_search_title);
        layoutTtitle = (ViewGroup) findViewById(R.id.layout_title);
        mImgSpeak = (ImageView) findViewById(R.id.img_speak);
        mTvSearch = (CustomTextView) findViewById(R.id.tv_searchword);

        // The field takes no focus, so tapping it delivers a click handled in onClick rather than
        // starting text entry.
        et_searchkey.setFocusable(false);
        et_searchkey.setFocusableInTouchMode(false);
        
        rl_back.setOnClickListener(this);
        rl_speech.setOnClickListener(this);
        rl_close.setOnClickListener(this);
        et_searchkey.setOnClickListener(this);
        txtTitle.setOnClickListener(this);
        mTvSearch.setOnClickListener(this);
        mImgSpeak.setOnClickListener(this);
    }

    public CustomEditText getEtSearchkey() {
        return et_searchkey;
    }

    @Override
    public void onClick(View v) {
        // The search field and the title label share the clickText path, while img_speak and
        // tv_searchword act directly without asking the listener.
        switch (v.getId()) {
            case R.id.rl_title_hover_back:
                back();
                break;
            case R.id.rl_title_hover_speech:
                speech();
                break;
            case R.id.rl_title_hover_close:
                close();
                break;
            case R.id.et_title_hover_searchkey:
            case R.id.txt_title:
                clickText();
                break;
            case R.id.img_speak:
                // Starts a voice search and records two statistics events for it.
                CldPoiSearchUtil.getVoiceSearchResult(getContext(), 0, 0, "A", 0, null);
                CldNvStatistics.onEvent("eVerticalFunction_Event", "eSpeech_Value"); 
                  CldNvStatistics.onEvent("eAllSpeech_Event", "eAllSpeech_AValue"); 
                break;
            case R.id.tv_searchword:
                CldAUtil.clickSearch();
                break;
            default:
                break;
        }
    }

    private void close() {
        boolean consume = false;
        if (listener != null) {
            consume = listener.close();
        }
        if (!consume) {
            // Default close hides the layer, clears the more-fragment flag and returns to mode
            // "A".
            CldModeUtils.hideALayer();
            CldMoreUtil.mIsShowMoreFragment = false;
            //会跳转到默认的a界面
            HFModesManager.returnToMode("A");
        }
    }

    private void clickText() {
        boolean consume = false;
        if (listener != null) {
            // The field's text is passed even while the plain title is showing, since setTitle
            // writes the same text into both views.
            consume = listener.clickText(et_searchkey.getText().toString());
        }
        if (!consume) {
            CldMoreUtil.mIsShowMoreFragment = false;
            // Order matters: return to mode "A" first, then create the S1 mode, then send message
            // 2267 with the text, so the message goes out after the new mode exists.
            HFModesManager.returnToMode("A");
            HFModesManager.createMode(CldModeS1.class);
            HFModesManager.sendMessage(null, 2267, et_searchkey.getText().toString() , null);
        }
    }

    private void speech() {
        boolean consume = false;
        if (listener != null) {
            consume = listener.speech();
        }
        if (!consume) {
            // The current mode name is captured before the speech mode opens. On success the code
            // returns to that mode, then opens the "S1_H" mode with isVoice set to true and the
            // recognised text.
            final String modeName = HFModesManager.getCurrentMode().getName();
            CldSpeachUtils.createSpeachMode(new CldSpeachUtils.SpeachListener() {

                @Override
                public void onSuccess(String sResult) {
                    HFModesManager.returnToMode(modeName);

                    Intent i = new Intent();
                    i.setClass(HFModesManager.getContext(), CldNaviCtx.getClass("S1_H"));
                    i.putExtra("isVoice", true);
                    i.putExtra("searchContent", sResult);
                    HFModesManager.createMode(i);
                }

                // Failure and cancel leave the current modes unchanged.
                @Override
                public void onFailed() {

                }

                @Override
                public void onCancel() {

                }
            });
        }

    }

    private void back() {
        boolean consume = false;
        if (listener != null) {
            consume = listener.back();
        }
        if (!consume) {
            HFModesManager.returnMode();
        }
        // Message 2269 is sent after every back tap, whether or not the listener consumed it.
        HFModesManager.sendMessage(null, 2269, null, null);
    }

    /**
     * The label and the search field get opposite visibility, so only one shows.
     */
    public void showTitle(boolean isShow) {
        txtTitle.setVisibility(isShow ? View.VISIBLE : View.GONE);
        et_searchkey.setVisibility(isShow ? View.GONE : View.VISIBLE);
    }
    
    public void setTitle(String title){
        txtTitle.setText(title);
        // Both views receive the same text, so the title stays correct whichever view showTitle
        // makes visible.
        et_searchkey.setText(title);
    }

}
