/*
 * Shows a dialog-style activity with an optional title, optional content and up to two buttons,
 * set up from intent extras that create() fills in. The listener given to create() goes into a
 * static field because it is not put in the intent. Each instance copies it on creation, and
 * onDestroy clears the static field only if no later create() has replaced it. The sure button,
 * the cancel button, the back key and the broadcast sent by cancel() all report through the static
 * listener. Button clicks and the broadcast then finish the activity. The receiver for that
 * broadcast is registered in onCreate and unregistered in onDestroy.
 */
package com.belbetra.cm.ui.bluetooth.mode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cld.navi.mainframe.R;

import com.belbetra.cm.ui.base.BaseHFModeActivity;
import com.belbetra.log.CldLog;

/**
 * 提示框，可带标题(可以不显示标题)
 * 
 */
public class CldPromptActivity extends BaseHFModeActivity implements View.OnClickListener {
    private static final String TAG = CldPromptActivity.class.getSimpleName();
    private TextView titleTV;
    private LinearLayout contentTV;
    private Button cancelBtn;
    private Button sureBtn;
    private View dividerView;
    private CharSequence title;
    private CharSequence content;
    private String cancelBtnName;
    private String sureBtnName;
    private static final String KEY_TITLE = "title";
    private static final String KEY_CONTENT = "content";
    private static final String KEY_CANCEL_NAME = "cancelBtnName";
    private static final String KEY_SURE_NAME = "sureBtnName";
    private static final String KEY_CONTENT_BOLD = "contentBold";
    private boolean contentBold;// 内容加粗

    /**
     * cancel() broadcasts this action, and mReceiver matches on it.
     */
    private static final String ACTION_CANCEL_PROMPT = "CldPromptActivity.cancle";

    /**
     * Only one listener is held at a time. Each create() replaces it and onDestroy() clears it
     * only while it is still the one this prompt was created with.
     */
    private static PromptActivityListener listener;

    private PromptActivityListener ownListener;

    /**
     * 创建提示框.按返回键时会调用onCancel()
     * 
     * @param mContext
     *            上下文
     * @param title
     *            标题，为空时不显示
     * @param content
     *            内容，为空时不显示
     * @param contentBold
     *            内容是否加粗
     * @param sureBtnName
     *            button非空字符串显示，若为空，Button被隐藏
     * @param cancelBtnName
     *            button非空字符串显示，若为空，Button被隐藏
     * @param listener
     *            按钮事件监听
     */
    public static void create(Context mContext, CharSequence title, CharSequence content,
            boolean contentBold, String sureBtnName, String cancelBtnName,
            PromptActivityListener listener) {
        Intent intent = new Intent(mContext, CldPromptActivity.class);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_CONTENT, content);
        intent.putExtra(KEY_SURE_NAME, sureBtnName);
        intent.putExtra(KEY_CANCEL_NAME, cancelBtnName);
        intent.putExtra(KEY_CONTENT_BOLD, contentBold);
        // FLAG_ACTIVITY_NEW_TASK lets create() start the activity from a context that is not an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Set before startActivity so that onCreate can copy it into ownListener. A second
        // create() replaces the listener of any prompt still showing.
        CldPromptActivity.listener = listener;
        mContext.startActivity(intent);
    }

    /**
     * 取消提示
     * 
     * @param context
     *            上下文
     */
    public static void cancel(Context context) {
        Intent intent = new Intent(ACTION_CANCEL_PROMPT);
        context.sendBroadcast(intent);
        CldLog.i(TAG, "cancel Prompt");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_prompt_dialog);
        Intent intent = getIntent();
        title = intent.getCharSequenceExtra(KEY_TITLE);
        // Extras are read back as CharSequence, so styled text keeps its type here.
        content = intent.getCharSequenceExtra(KEY_CONTENT);
        sureBtnName = intent.getStringExtra(KEY_SURE_NAME);
        cancelBtnName = intent.getStringExtra(KEY_CANCEL_NAME);
        contentBold = intent.getBooleanExtra(KEY_CONTENT_BOLD, false);
        // Records which listener this instance started with, so onDestroy can tell whether a later
        // create() has replaced it.
        ownListener = listener;
        titleTV = (TextView) findViewById(R.id.title);
        contentTV = (LinearLayout) findViewById(R.id.content);
        cancelBtn = (Button) findViewById(R.id.btn_cancel);
        sureBtn = (Button) findViewById(R.id.btn_sure);
        dividerView = findViewById(R.id.btn_divider);
        if (!TextUtils.isEmpty(title)) {
            titleTV.setText(title);
        } else {
            titleTV.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(content)) {
            if (content instanceof String) {
                // Plain String content is split on newlines. A single line gets one centred view;
                // "A\nB" gives two left-aligned views. Styled, non-String content is never split.
                String[] lines = ((String) content).split("\n");
                if (lines.length == 1) {
                    contentTV.addView(getTextView(content, Gravity.CENTER));
                } else {
                    for (String content : lines) {
                        contentTV.addView(getTextView(content, Gravity.LEFT));
                    }
                }
            } else {
                contentTV.addView(getTextView(content, Gravity.CENTER));
            }
        } else {
            contentTV.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(sureBtnName)) {
            sureBtn.setText(sureBtnName);
        } else {
            sureBtn.setVisibility(View.GONE);
            // The divider separates the two buttons, so it is hidden whenever either one is
            // missing.
            if (dividerView != null)
                dividerView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(cancelBtnName)) {
            cancelBtn.setText(cancelBtnName);
            if (TextUtils.isEmpty(sureBtnName)) {
                // A lone cancel button gets the single-bottom-button background; the lone sure
                // button gets the same background below.
                cancelBtn.setBackgroundResource(R.drawable.selector_btn_submit_bottom_two);
            }
        } else {
            cancelBtn.setVisibility(View.GONE);
            if (dividerView != null)
                dividerView.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(sureBtnName)) {
                sureBtn.setBackgroundResource(R.drawable.selector_btn_submit_bottom_two);
            }
        }
        cancelBtn.setOnClickListener(this);
        sureBtn.setOnClickListener(this);
        IntentFilter filter = new IntentFilter(ACTION_CANCEL_PROMPT);
        registerReceiver(mReceiver, filter);
    }

    private TextView getTextView(CharSequence text, int gravity) {
        TextView textView = new TextView(getContext());
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        if (contentBold)
            textView.getPaint().setFakeBoldText(true);
        textView.setText(text);
        textView.setGravity(gravity);
        // The orientation is read when each view is built. Portrait uses dark grey 15sp text; any
        // other orientation uses white 18sp text.
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏
            textView.setTextColor(Color.parseColor("#434343"));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        } else {
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        }
        return textView;
    }

    @Override
    protected String getModeName() {
        return CldPromptActivity.class.getSimpleName();
    }

    @Override
    public void onClick(View v) {
        // Calls the static listener, not ownListener, so if a later create() replaced it, the
        // newer listener receives the callback. Every click ends with finish().
        if (v.getId() == R.id.btn_cancel) {
            if (listener != null) {
                listener.onCancel();
            }
        } else if (v.getId() == R.id.btn_sure) {
            if (listener != null) {
                listener.onSure();
            }
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 点击返回键时通知取消
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Reports onCancel for back and then lets the default handling run, which for back
            // finishes the activity.
            if (null != listener) {
                listener.onCancel();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        CldLog.i(TAG, "onDestroy");
        // The check keeps an older prompt that is being destroyed from wiping out the listener set
        // by a newer create().
        if (listener == ownListener)
            listener = null;
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_CANCEL_PROMPT.equals(intent.getAction())) {
                // Notifies onCancel before finishing, the same as a cancel-button click.
                if (listener != null)
                    listener.onCancel();
                finish();
            }
        }
    };

    /**
     * onCancel comes from the cancel button, the back key or cancel(); onSure comes only from the
     * sure button.
     */
    public interface PromptActivityListener {

        public void onCancel();

        public void onSure();
    }

}
