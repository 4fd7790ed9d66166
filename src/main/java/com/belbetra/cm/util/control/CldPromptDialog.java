/*
 * Builds and shows a modal prompt. The static createPromptDialog overloads all funnel into show,
 * each with its own mix of title, content, bold flag, button labels, listeners, check box and
 * countdown. show resolves an Activity and, on its UI thread, dismisses the tracked dialog, fills
 * a new instance's fields and stores it in the static mDialog; onCreate then turns those fields
 * into views. The sure button, cancel button, back key and countdown end all go through close,
 * which stops the countdown, dismisses, and clears mDialog while it still points to this dialog,
 * before the listener is told.
 */
package com.belbetra.cm.util.control;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModesManager;

/**
 * Prompt dialog with an optional title, a message and up to two buttons (the dialog form of
 * CldPromptActivity). Only one is shown at a time; a new one replaces the old.
 */
public class CldPromptDialog extends Dialog implements View.OnClickListener {

    /**
     * Both callbacks run after the dialog is already dismissed; onCancel also covers the back key
     * and an expired countdown.
     */
    public interface PromptDialogListener {
        public void onSure();

        public void onCancel();
    }

    /** Told of every touch on the dialog. */
    public interface IPromptDialogTouchListener {
        public void onTouch(MotionEvent event);
    }

    /**
     * Set in show's UI-thread runnable and cleared by canclePromptDialog or by close on the same
     * dialog.
     */
    private static CldPromptDialog mDialog;
    /**
     * Static, so the check-box state outlives the dialog for hasCheck. It is reset to false when a
     * new dialog is shown and copied from the box on each button click, but not on the back key or
     * countdown.
     */
    private static boolean mIsChecked = false;

    private CharSequence mTitle;
    private CharSequence mContent;
    private boolean mContentBold;
    private String mSureName;
    private String mCancelName;
    private boolean mShowCheck;
    private PromptDialogListener mListener;
    private IPromptDialogTouchListener mTouchListener;
    private CheckBox mCheckBox;
    private Button mCancelBtn;
    /**
     * Seconds left on the cancel button; 0 or less means no countdown.
     */
    private int mCountDown;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Private, so instances come only from show.
     */
    private CldPromptDialog(Context context) {
        super(context, R.style.dialog);
    }

    public static void createPromptDialog(Context context, CharSequence title, CharSequence content,
            String sureBtnName, String cancelBtnName, PromptDialogListener listener) {
        show(context, title, content, false, sureBtnName, cancelBtnName, listener, null, false, 0);
    }

    /** Resource ids; -1 leaves a part out. */
    public static void createPromptDialog(Context context, int title, int content, int sureBtnName,
            int cancelBtnName, PromptDialogListener listener) {
        createPromptDialog(context, title, content, sureBtnName, cancelBtnName, listener, null);
    }

    public static void createPromptDialog(Context context, int title, int content, int sureBtnName,
            int cancelBtnName, PromptDialogListener listener, IPromptDialogTouchListener touchListener) {
        show(context, getString(context, title), getString(context, content), false, getString(context, sureBtnName),
                getString(context, cancelBtnName), listener, touchListener, false, 0);
    }

    public static void createPromptDialog(Context context, CharSequence title, CharSequence content,
            boolean contentBold, String sureBtnName, String cancelBtnName, PromptDialogListener listener) {
        show(context, title, content, contentBold, sureBtnName, cancelBtnName, listener, null, false, 0);
    }

    public static void createPromptDialog(Context context, CharSequence title, CharSequence content,
            String sureBtnName, String cancelBtnName, boolean contentBold, PromptDialogListener listener) {
        show(context, title, content, contentBold, sureBtnName, cancelBtnName, listener, null, false, 0);
    }

    public static void createPromptDialog(Context context, boolean contentBold, CharSequence title,
            CharSequence content, String sureBtnName, String cancelBtnName, PromptDialogListener listener) {
        show(context, title, content, contentBold, sureBtnName, cancelBtnName, listener, null, false, 0);
    }

    /** The cancel button counts down countDown seconds and then cancels by itself. */
    public static void createPromptDialog(Context context, CharSequence title, CharSequence content,
            String sureBtnName, String cancelBtnName, int countDown, PromptDialogListener listener) {
        show(context, title, content, false, sureBtnName, cancelBtnName, listener, null, false, countDown);
    }

    public static void createPromptDialog(Context context, CharSequence title, CharSequence content,
            String sureBtnName, String cancelBtnName, PromptDialogListener listener,
            IPromptDialogTouchListener touchListener) {
        show(context, title, content, false, sureBtnName, cancelBtnName, listener, touchListener, false, 0);
    }

    /** With showCheck a check box is shown; hasCheck tells its state. */
    public static void createPromptDialog(Context context, CharSequence title, CharSequence content,
            String sureBtnName, String cancelBtnName, PromptDialogListener listener, boolean showCheck) {
        show(context, title, content, false, sureBtnName, cancelBtnName, listener, null, showCheck, 0);
    }

    public static void createPromptDialog(Context context, CharSequence title, CharSequence content,
            String sureBtnName, String cancelBtnName, PromptDialogListener listener, boolean showCheck,
            boolean contentBold) {
        show(context, title, content, contentBold, sureBtnName, cancelBtnName, listener, null, showCheck, 0);
    }

    /**
     * Ids of 0 or below give null, which onCreate treats as an absent part; a cancel id of -1, for
     * example, hides the cancel button and the divider.
     */
    private static String getString(Context context, int resId) {
        return resId > 0 ? context.getString(resId) : null;
    }

    private static void show(Context context, final CharSequence title, final CharSequence content,
            final boolean contentBold, final String sureBtnName, final String cancelBtnName,
            final PromptDialogListener listener, final IPromptDialogTouchListener touchListener,
            final boolean showCheck, final int countDown) {
        // A null context falls back on HFModesManager.getCurrentContext().
        if (context == null) {
            context = HFModesManager.getCurrentContext();
        }
        // A dialog needs a live Activity window, so a non-Activity or finishing context drops the
        // request silently and no listener is ever called.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        final Activity act = (Activity) context;
        // Dismissing, building and showing all run on the UI thread, so show may be called from
        // any thread; the parameters are final because the runnable captures them.
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The previous dialog is dismissed without calling its listener, so a replaced
                // prompt reports neither sure nor cancel.
                canclePromptDialog();
                CldPromptDialog dialog = new CldPromptDialog(act);
                dialog.mTitle = title;
                dialog.mContent = content;
                dialog.mContentBold = contentBold;
                dialog.mSureName = sureBtnName;
                dialog.mCancelName = cancelBtnName;
                dialog.mListener = listener;
                dialog.mTouchListener = touchListener;
                dialog.mShowCheck = showCheck;
                dialog.mCountDown = countDown;
                // Reset before showing, so hasCheck does not report the previous dialog's box.
                mIsChecked = false;
                mDialog = dialog;
                dialog.show();
            }
        });
    }

    /**
     * Dismisses without telling the listener or removing the countdown callback; that dialog's
     * pending tick finds it not showing and stops.
     */
    public static void canclePromptDialog() {
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
            mDialog = null;
        }
    }

    public static boolean isShow() {
        return mDialog != null && mDialog.isShowing();
    }

    /** State of the check box of the last dialog. */
    public static boolean hasCheck() {
        return mIsChecked;
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_prompt_dialog);
        // Touches outside the dialog do not cancel it.
        setCanceledOnTouchOutside(false);
        TextView titleTV = (TextView) findViewById(R.id.title);
        LinearLayout contentLay = (LinearLayout) findViewById(R.id.content);
        mCancelBtn = (Button) findViewById(R.id.btn_cancel);
        Button sureBtn = (Button) findViewById(R.id.btn_sure);
        View divider = findViewById(R.id.btn_divider);
        if (!TextUtils.isEmpty(mTitle)) {
            titleTV.setText(mTitle);
        } else {
            titleTV.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(mContent)) {
            // Only a plain String is split: each line becomes its own left-aligned TextView, so
            // "a\nb" gives two rows. A single line or a styled CharSequence such as a Spannable
            // stays one centred view, which keeps its spans.
            if (mContent instanceof String && ((String) mContent).contains("\n")) {
                for (String line : ((String) mContent).split("\n")) {
                    contentLay.addView(getTextView(line, Gravity.LEFT));
                }
            } else {
                contentLay.addView(getTextView(mContent, Gravity.CENTER));
            }
        }
        // The check box sits in the same content layout after the text, so it still shows when
        // there is no message.
        if (mShowCheck) {
            mCheckBox = new CheckBox(getContext());
            mCheckBox.setText("不再提示");
            contentLay.addView(mCheckBox);
        }
        // Hidden when there is neither a message nor a check box, so no empty gap is left.
        if (contentLay.getChildCount() == 0) {
            contentLay.setVisibility(View.GONE);
        }
        // An empty or null label hides that button and the divider between the two buttons; a
        // one-button prompt passes null for the other label.
        if (!TextUtils.isEmpty(mSureName)) {
            sureBtn.setText(mSureName);
        } else {
            sureBtn.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(mCancelName)) {
            mCancelBtn.setText(mCancelName);
        } else {
            mCancelBtn.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
        sureBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
        // The first tick comes after one second. Each tick rewrites only a digits-plus-s run in
        // the cancel label, so a label without one keeps its text while still counting down.
        if (mCountDown > 0) {
            mHandler.postDelayed(mCountDownTask, 1000);
        }
    }

    /** Counts the cancel button down, e.g. "忽略(10s)" to "忽略(9s)", and cancels at zero. */
    private final Runnable mCountDownTask = new Runnable() {
        @Override
        public void run() {
            // Stops quietly once the dialog is gone, for example after canclePromptDialog
            // dismissed it.
            if (!isShowing()) {
                return;
            }
            // With countDown 3, the ticks at 1 s and 2 s show 2s and 1s, and the third tick
            // reaches 0 and cancels, about three seconds after onCreate.
            mCountDown--;
            if (mCountDown <= 0) {
                onCancelClick();
                return;
            }
            if (mCancelName != null) {
                // mCancelName itself never changes, so the original label serves as the template
                // on every tick, and every digits-followed-by-s run in it is replaced.
                mCancelBtn.setText(mCancelName.replaceAll("\\d+s", mCountDown + "s"));
            }
            mHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Content rows share the bold flag; colour and size depend on orientation, giving dark grey 15
     * sp in portrait and white 18 sp otherwise.
     */
    private TextView getTextView(CharSequence text, int gravity) {
        TextView textView = new TextView(getContext());
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.getPaint().setFakeBoldText(mContentBold);
        textView.setText(text);
        textView.setGravity(gravity);
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            textView.setTextColor(Color.parseColor("#434343"));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        } else {
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        }
        return textView;
    }

    @Override
    public void onClick(View v) {
        // The box state is saved before close, so onSure or onCancel can already read it through
        // hasCheck.
        if (mCheckBox != null) {
            mIsChecked = mCheckBox.isChecked();
        }
        if (v.getId() == R.id.btn_sure) {
            // The dialog is dismissed and untracked before the listener runs, so isShow is already
            // false inside onSure.
            close();
            if (mListener != null) {
                mListener.onSure();
            }
        } else if (v.getId() == R.id.btn_cancel) {
            onCancelClick();
        }
    }

    /**
     * Shared by the cancel button, the back key and the last countdown tick.
     */
    private void onCancelClick() {
        close();
        if (mListener != null) {
            mListener.onCancel();
        }
    }

    private void close() {
        // Any pending countdown tick is removed before dismissing, so no step runs for a closed
        // dialog.
        mHandler.removeCallbacks(mCountDownTask);
        if (isShowing()) {
            dismiss();
        }
        // The static slot is cleared only while it still holds this dialog, so closing an older
        // instance never drops a newer tracked one.
        if (mDialog == this) {
            mDialog = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and counts as cancel, even when the cancel button is hidden.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onCancelClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The listener sees every event, button presses included, before normal dispatch, and its
        // handling cannot consume them.
        if (mTouchListener != null) {
            mTouchListener.onTouch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }
}
