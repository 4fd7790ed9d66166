/*
 * Shows a text-entry dialog that checks the typed text and reports it through EditDialogListener.
 * The check comes from an external ICldCheckVaild or, when none is given, from a built-in check
 * chosen by DialogType. Each constructor calls show() itself, so onCreate builds the layout and
 * wires the buttons while the object is still being constructed, and the static factories just
 * drop the instance. Pressing confirm runs onClick, which either shows a warning and keeps the
 * dialog open or ends in dealOnSure, which calls onSure and dismisses. A TextWatcher keeps the
 * buttons in step with the text, enforces maxLen and, when enabled, strips emoji.
 */
package com.belbetra.cm.util.control;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.favorites.CldFavoritesUtil;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.cm.util.setting.CldComAddressUtil;
import com.belbetra.mapapi.favorites.FavoriteManager;

public class CldEditDialog extends AlertDialog implements View.OnClickListener {

    private TextView tv_title;
    private TextView warning_content, rename_textview;

    private EditText edt_input;

    private Button btn_cancel;

    private Button btn_sure;

    private ImageView imgv_delete_input;

    /**
     * Title text; in onCreate it also selects the rename variant of a CommonAddress dialog when it
     * equals one fixed string.
     */
    private String titile;// 标题

    private String sureBtnName;//确定按钮文本

    private String cancelBtnName;// 取消按钮文本

    private EditDialogListener listener;// 回调接口

    /**
     * Starting text; onClick compares the submitted text with it to choose between the
     * changed-text and unchanged-text validation paths.
     */
    private String mString;

    private String hinString;

    /**
     * Only values above zero are enforced, so the default -1 (or 0) means no length limit.
     */
    private int maxLen = -1;
    /**
     * When set, it replaces the DialogType-based check for both changed and unchanged text.
     */
    private ICldCheckVaild mICldCheckVaild = null;

    private InputMethodManager imm;
    /**
     * Set when a BACK press reaches onKeyDown, so that onKeyUp closes the dialog only for a press
     * that began in this dialog.
     */
    private boolean hasOnKeyDown;
    /**
     * Offset where the latest edit started. Emoji rejection removes the inserted text from this offset.
     */
    private int beforeLength = 0;

    private DialogType mDialogType = DialogType.Normal;
    /**
     * Only the constructor with the isLimitEmoji argument sets this, so every other path leaves
     * emoji filtering off.
     */
    private boolean mIsLimitEmoji;

    /**
     * Picks the built-in check used when no ICldCheckVaild is given; Normal accepts changed text
     * without any check.
     */
    public enum DialogType {
        Normal, Favorite, CommonAddress, Group,
    }

    /********
     * 创建对话框
     * @param context 上下文
     * @param mICldCheckVaild 外部有效校验，如果为空则应用默认
     * @param type 业务类型
     * @param title 对话框标题
     *********/
    public CldEditDialog(Context context, ICldCheckVaild mICldCheckVaild, DialogType type, String title,
            String sureName, String cancelName, String string, String hinString,
            int max, EditDialogListener listener) {
        super(context);
        this.mDialogType = type;
        this.mICldCheckVaild = mICldCheckVaild;
        this.titile = title;
        this.sureBtnName = sureName;
        this.cancelBtnName = cancelName;
        this.listener = listener;
        this.mString = string;
        this.hinString = hinString;
        this.maxLen = max;
        // show() triggers onCreate, which reads the fields, so every assignment must come before
        // this call.
        show();
    }

    public CldEditDialog(Context context, ICldCheckVaild mICldCheckVaild, DialogType type,
            String title, String sureName, String cancelName, String string, String hinString,
            int max, EditDialogListener listener, boolean isLimitEmoji) {
        super(context);
        this.mDialogType = type;
        this.mICldCheckVaild = mICldCheckVaild;
        this.titile = title;
        this.sureBtnName = sureName;
        this.cancelBtnName = cancelName;
        this.listener = listener;
        this.mString = string;
        this.hinString = hinString;
        this.maxLen = max;
        this.mIsLimitEmoji = isLimitEmoji;
        // As in the other constructor, the emoji flag and all other fields must be assigned before
        // show() runs onCreate.
        show();
    }


    /**
     * Plain dialog with no external check and no length limit (-1).
     */
    public static void createEditDialog(Context context, String title, String sure, String cancel,
            String edtCnt, String tipCnt, EditDialogListener listener) {
        new CldEditDialog(context, null, DialogType.Normal, title, sure, cancel,
                edtCnt, tipCnt, -1, listener);
    }

    public static void createEditDialog(Context context, String title, String sure, String cancel,
            String edtCnt, String tipCnt, int max, EditDialogListener listener) {
        new CldEditDialog(context, null, DialogType.Normal, title, sure, cancel,
                edtCnt, tipCnt, max, listener);
    }

    public static void createEditDialog(Context context, DialogType type, String title,
            String sure, String cancel, String edtCnt, String tipCnt, int max,
            EditDialogListener listener) {
        new CldEditDialog(context, null, type, title, sure, cancel,
                edtCnt, tipCnt, max, listener);
    }

    public static void createEditDialog(Context context, ICldCheckVaild mICldCheckVaild,
            String title, String sure, String cancel, String edtCnt, String tipCnt, int max,
            EditDialogListener listener) {
        new CldEditDialog(context, mICldCheckVaild, DialogType.Normal, title, sure, cancel,
                edtCnt, tipCnt, max, listener);
    }

    public static void createEditDialog(Context context, ICldCheckVaild mICldCheckVaild,
            String title, String sure, String cancel, String edtCnt, String tipCnt, int max,
            EditDialogListener listener, boolean isLimitEmoji) {
        new CldEditDialog(context, mICldCheckVaild, DialogType.Normal, title, sure, cancel,
                edtCnt, tipCnt, max, listener, isLimitEmoji);
    }

    /**
     * Resolves the title and button string resource ids; these overloads set no hint.
     */
    public static void createEditDialog(Context context, int title, int sure, int cancel,
            String edtCnt, EditDialogListener listener) {
        new CldEditDialog(context, null, DialogType.Normal, context.getResources().getString(title),
                context.getResources().getString(sure),
                context.getResources().getString(cancel), edtCnt, null, -1, listener);
    }

    public static void createEditDialog(Context context, int title, int sure, int cancel,
            String edtCnt, int max, EditDialogListener listener) {
        new CldEditDialog(context, null, DialogType.Normal, context.getResources().getString(title),
                context.getResources().getString(sure),
                context.getResources().getString(cancel), edtCnt, null,
                max, listener);
    }

    /**
     * 对话框接口
     */
    public interface EditDialogListener {

        /**
         * action is 0 for ordinary confirmations; for a Group dialog it is 2 when the group limit
         * is reached, or otherwise the value returned by createGroup.
         */
        public void onSure(String edtText, int action);

        public void onCancel();
    }

    /**
     * 有外部接入时外部有效校验，默认根据类型内部校验(当mICldCheckVaild == null)
     *
     */
    public interface ICldCheckVaild {
        /**
         * Asked first, and true accepts the text. Otherwise getInValidContent is asked: an empty
         * message still accepts the text, and a non-empty one is shown as a toast when isToast
         * returns true, or else inline under the input.
         */
        public boolean isValid(String text);

        public String getInValidContent(String text);

        public boolean isToast();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setCanceledOnTouchOutside(false);
        // Clearing these window flags lets the EditText take focus and bring up the soft keyboard;
        // the soft input mode then asks for it to be visible.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        setContentView(R.layout.layout_edit_dialog);

        tv_title = (TextView) findViewById(R.id.title);
        warning_content = (TextView) findViewById(R.id.warning_content);

        edt_input = (EditText) findViewById(R.id.edt_input);
        edt_input.setSingleLine(false);
        
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_sure = (Button) findViewById(R.id.btn_sure);
        
        imgv_delete_input = (ImageView) findViewById(R.id.btn_delete_input);

        imm = (InputMethodManager) edt_input.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        // For a CommonAddress dialog with that fixed title, the rename notice is shown and the
        // keyboard starts hidden, overriding the mode set above, and the IME action becomes Done.
        if (mDialogType == DialogType.CommonAddress && "该名称已存在".equals(titile)) {
            rename_textview = (TextView) findViewById(R.id.rename_textview);
            rename_textview.setVisibility(View.VISIBLE);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            edt_input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }
        
        if (!TextUtils.isEmpty(titile)) {
            tv_title.setText(titile);
        }
        if (!TextUtils.isEmpty(sureBtnName)) {
            btn_sure.setText(sureBtnName);
        }
        if (!TextUtils.isEmpty(cancelBtnName)) {
            btn_cancel.setText(cancelBtnName);
        }

        // Initial text is placed with the caret at its end. With no initial text, confirm starts
        // disabled here because the watcher is not attached yet.
        if (!TextUtils.isEmpty(mString)) {
            edt_input.setText(mString);
            edt_input.setSelection(mString.length());
            imgv_delete_input.setVisibility(View.VISIBLE);
            btn_sure.setEnabled(true);
        } else {
            btn_sure.setEnabled(false);
        }
        if (!TextUtils.isEmpty(hinString)) {
            edt_input.setHint(hinString);
        }

        btn_cancel.setOnClickListener(this);
        btn_sure.setOnClickListener(this);
        imgv_delete_input.setOnClickListener(this);

        // Attached last so that the initial setText above does not pass through the watcher:
        // starting text is neither trimmed to maxLen nor checked for emoji.
        edt_input.addTextChangedListener(input_edt_Switcher);
    }

    @Override
    public void onClick(View v) {
        // Cancel hides the keyboard, notifies the listener and closes the dialog.
        if (v.getId() == R.id.btn_cancel) {
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(edt_input.getApplicationWindowToken(), 0);
            }
            if (listener != null) {
                listener.onCancel();
            }
            dismiss();
        } else if (v.getId() == R.id.btn_sure) {

            String edtString = edt_input.getText().toString();
            String result = "";
            // Stays 0 unless the Group branch below changes it.
            int action = 0;
            // Changed text: an external check wins if present, Normal accepts without checking,
            // and the other types fall through to their own checks below.
            if (!edtString.equals(mString)) {

                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(edt_input.getApplicationWindowToken(), 0);
                }

                if (mICldCheckVaild != null) {

                    if (mICldCheckVaild.isValid(edtString)) {
                        dealOnSure(edtString, action);
                        return;
                    }

                    // isValid returned false, but an empty message still counts as acceptance; a
                    // non-empty one leaves the dialog open.
                    String content = mICldCheckVaild.getInValidContent(edtString);
                    if (TextUtils.isEmpty(content)) {
                        dealOnSure(edtString, action);
                        return;
                    } else {
                        if (mICldCheckVaild.isToast()) {
                            Toast.makeText(getContext(), content, Toast.LENGTH_LONG).show();
                            return;
                        } else {
                            warning_content.setVisibility(View.VISIBLE);
                            warning_content.setText(content);
                            return;
                        }
                    }
                } else if (mDialogType == DialogType.Normal) {
                    dealOnSure(edtString, action);
                    return;
                }

                // The Favorite and CommonAddress checks return a message, and the empty string
                // means the name is accepted.
                if (mDialogType == DialogType.Favorite) {
                    result = CldFavoritesUtil.isAdressValid(edtString);
                } else if (mDialogType == DialogType.CommonAddress) {
                    result = CldComAddressUtil.isAdressValid(edtString);
                } else if (mDialogType == DialogType.Group) {
                    int count = FavoriteManager.getInstance().getGroupCount();
                    // At 20 or more groups nothing is created. result stays empty and action 2 is
                    // sent, so the listener learns from the action code that the limit was
                    // reached.
                    if (count >= 20) {
                        result = "";
                        action = 2;
                    } else {
                        // 新建分组的返回值作为action回传，-1表示重名
                        action = FavoriteManager.getInstance().createGroup(edtString);
                        // Any other return value leaves result empty and is passed on as the
                        // action.
                        if (action == -1) {
                            result = "分组名称重复";
                        }
                    }
                }

                // Any result other than the empty string is shown inline and the dialog stays
                // open; for example, a repeated group name shows the duplicate message.
                if (!"".equals(result)) {
                    warning_content.setVisibility(View.VISIBLE);
                    warning_content.setText(result);
                } else {
                    dealOnSure(edtString, action);
                }

            } else {

                // Unchanged text: the CommonAddress check runs for every type but only blocks a
                // CommonAddress dialog. Favorite and Group dialogs without an external check
                // accept unchanged text directly, so no group is created and action stays 0.
                result = CldComAddressUtil.isAdressValid(edtString);

                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(edt_input.getApplicationWindowToken(), 0);
                }

                if (mDialogType == DialogType.CommonAddress && !TextUtils.isEmpty(result)) {
                    warning_content.setVisibility(View.VISIBLE);
                    warning_content.setText(result);
                } else {

                    if (mICldCheckVaild != null) {

                        if (mICldCheckVaild.isValid(edtString)) {
                            dealOnSure(edtString, action);
                            return;
                        }

                        String content = mICldCheckVaild.getInValidContent(edtString);
                        if (TextUtils.isEmpty(content)) {
                            dealOnSure(edtString, action);
                            return;
                        } else {
                            if (mICldCheckVaild.isToast()) {
                                Toast.makeText(getContext(), content, Toast.LENGTH_LONG).show();
                                return;
                            } else {
                                warning_content.setVisibility(View.VISIBLE);
                                warning_content.setText(content);
                                return;
                            }
                        }
                    }
                    // Reached only when there is no external check; confirms with action 0.
                    dealOnSure(edtString, action);
                }
            }
        } else if (v.getId() == R.id.btn_delete_input) {
            // Clearing fires the watcher, which disables confirm and hides this icon.
            edt_input.setText("");
        }
    }

    /**
     * Every accepted confirmation ends here: the listener runs first, then the dialog is
     * dismissed.
     */
    private void dealOnSure(String string, int action) {
        if (listener != null) {
            listener.onSure(string, action);
        }
        dismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // BACK down is consumed and only remembered; the dialog closes on key up.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            hasOnKeyDown = true;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // A BACK key up without a matching key down recorded here is passed to super instead of
        // cancelling.
        if (keyCode == KeyEvent.KEYCODE_BACK && hasOnKeyDown) {
            hasOnKeyDown = false;
            if (listener != null) {
                listener.onCancel();
            }
            dismiss();
            return true;
        } else {
            hasOnKeyDown = false;
            return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * For each edit the three callbacks run in order: the first records where and how much is
     * inserted, the second updates the buttons and hides any warning, and the third enforces the
     * length and emoji rules.
     */
    TextWatcher input_edt_Switcher = new TextWatcher() {
        private int textLength;
        private int insertLength;
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            beforeLength = start;
            // Number of characters the edit inserts; the emoji step removes this many characters
            // starting at beforeLength.
            insertLength = after;
        }
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() > 0) {
                btn_sure.setEnabled(true);
                btn_sure.setTextColor(getContext().getResources().getColorStateList(R.color.dialog_btn_text_selector));
                imgv_delete_input.setVisibility(View.VISIBLE);
            }else{
                btn_sure.setEnabled(false);
                imgv_delete_input.setVisibility(View.INVISIBLE);
            }

            // Any edit clears a warning left by a failed confirmation.
            if(warning_content.getVisibility() == View.VISIBLE){
                warning_content.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            textLength = edt_input.getEditableText().length();
            // Example: maxLen is 10 and a paste makes 12 characters, so the first 10 are kept, the
            // caret moves to the end and a toast is shown. The setText re-enters this watcher, but
            // the new length equals maxLen, so it does not trim again.
            if ((maxLen > 0) && (textLength > maxLen)) {
                ToastDialog.showToast(getContext(), "已达最大字数");
                edt_input.setText(edt_input.getEditableText().subSequence(0, maxLen));
                edt_input.setSelection(edt_input.getText().length());
            }
            // Example: in "abcdef" with the cursor after "abc", inserting an emoji gives start 3,
            // so the text becomes "abcdef" again. Only the inserted characters are dropped.
            if (mIsLimitEmoji && CldFeedbackUtils
                    .hasEmojiCharacter(edt_input.getText().toString())) {
                Editable cur = edt_input.getEditableText();
                // Both ends are clamped to the current length because the trim above may have
                // shortened the text after the offsets were recorded; for example, beforeLength 12
                // on a 10-character text gives startPos 10, and nothing is cut.
                int startPos = Math.min(beforeLength, cur.length());
                int endPos = Math.min(startPos + insertLength, cur.length());
                edt_input.setText(TextUtils.concat(cur.subSequence(0, startPos),
                        cur.subSequence(endPos, cur.length())));
                edt_input.setSelection(Math.min(startPos, edt_input.getText().length()));
                ToastDialog.showToast("请输入有效字符");
            }
        }
    };
}
