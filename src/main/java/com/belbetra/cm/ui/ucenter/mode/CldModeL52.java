/*
 * Drives a screen where the user types a new password twice and submits it. initControls binds
 * layout widgets to local ids, masks both fields, and adds watchers that strip every character
 * other than ASCII letters and digits and enable the confirm button only while both fields hold
 * text. A confirm click passes both strings to CldUcenterUiUtils.checkSetPwd, whose callback shows
 * a progress indicator and calls revisePwdByFastPwd. HMIOnMessageListener then cancels the
 * progress and shows a toast for the result it receives. The return button and the back key both
 * leave for mode L1_h in truck mode or L1 otherwise.
 */
package com.belbetra.cm.ui.ucenter.mode;

import android.content.Context;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.ucenter.util.CldPwdTextWatcher;
import com.belbetra.cm.ui.ucenter.util.CldUcenterUiUtils;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.ols.module.account.CldKAccountAPI;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.regex.Pattern;

/**
 * 设置新密码界面
 * 
 */
public class CldModeL52 extends BaseHFModeFragment {
    /**
     * Widget ids given to bindControl and matched in HMIOnCtrlClickListener.onClick, so each must
     * be distinct within this screen.
     */
    private final int        LBL_ID_TITLE          = 1;
    private final int        BTN_ID_RETURN         = 2;
    private final int        EDIT_ID_NEW           = 3;
    private final int        EDIT_ID_NEW_CONFIRM   = 4;
    private final int        BTN_ID_CONFIRM        = 5;
    /** 密码可见切换按钮 **/
    private final int        BTN_ID_VISIBLE        = 6;
    /** 密码是否以明文显示 **/
    private boolean          isPwdInVisible        = false;

    /** 编辑框 **/
    private HFEditWidget     edtWidgetNew;
    /**
     * EditText views behind the two edit widgets, set in initControls and read by both text
     * watchers.
     */
    private EditText         eTextNew;
    private HFEditWidget     edtWidgetNewConfirm;
    private EditText         eTextNewConfirm;

    /**
     * Drawable ids handed to setStateDrawable for the visibility button: VIS_RE_ID while
     * isPwdInVisible is true, INVIS_RE_ID otherwise.
     */
    private final int        VIS_RE_ID             = 44710;
    private final int        INVIS_RE_ID           = 44700;

    /**
     * Builds layers before controls, then returns whatever the base class's onInit returns.
     */
    @Override
    protected boolean onInit() {
        initLayers();
        initControls();
        return super.onInit();
    }

    @Override
    protected String getModeName() {
        return "L52.lay";
    }

    /**
     * Builds nothing here and always reports false.
     */
    @Override
    protected boolean initLayers() {
        return false;
    }

    @Override
    protected boolean initControls() {
        // One click listener instance serves every bound control and dispatches on the widget id.
        setOnMessageListener(new HMIOnMessageListener());
        HMIOnCtrlClickListener onCtrlClickListener = new HMIOnCtrlClickListener();
        bindControl(LBL_ID_TITLE, "lblTitle", onCtrlClickListener);
        // Clears the background drawable first, then lets CldModeUtils.setCornerListItem style the
        // same ImageView.
        getImage("imgBGSetNew").setImageDrawable(null);
        CldModeUtils.setCornerListItem(0, (ImageView) (getImage("imgBGSetNew").getObject()), false);
        HFLabelWidget widget = (HFLabelWidget) findWidgetById(LBL_ID_TITLE);
        if (widget != null) {
            widget.setText("设置密码");
        }
        bindControl(BTN_ID_RETURN, "btnLeft", onCtrlClickListener);
        bindControl(EDIT_ID_NEW, "edtNew", onCtrlClickListener);
        edtWidgetNew = (HFEditWidget) findWidgetById(EDIT_ID_NEW);
        if (edtWidgetNew != null) {
            eTextNew = (EditText) edtWidgetNew.getObject();
            // Both fields start masked; later only this first field is switched by the visibility
            // button.
            eTextNew.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        bindControl(EDIT_ID_NEW_CONFIRM, "edtConfirm", onCtrlClickListener);
        edtWidgetNewConfirm = (HFEditWidget) findWidgetById(EDIT_ID_NEW_CONFIRM);
        if (edtWidgetNewConfirm != null) {
            CldUcenterUiUtils.setEditWightClear(getContext(), EDIT_ID_NEW_CONFIRM);
            eTextNewConfirm = (EditText) edtWidgetNewConfirm.getObject();
            eTextNewConfirm.setTransformationMethod(PasswordTransformationMethod.getInstance());
            eTextNewConfirm.addTextChangedListener(new CldPwdTextWatcher(eTextNewConfirm));
        }
        bindControl(BTN_ID_CONFIRM, "btnConfirm", onCtrlClickListener, true, false);
        // Watchers are added only when both EditTexts exist, because each watcher reads both
        // fields to decide the confirm button's state.
        if (eTextNew != null && eTextNewConfirm != null) {
            // At most 14 characters fit; the length filter applies before the watcher sees the
            // text.
            eTextNew.setFilters(new InputFilter[] { new InputFilter.LengthFilter(14) });
            eTextNew.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String editable = eTextNew.getText().toString();
                    // Removes every character outside A–Z, a–z and 0–9; for example, typing '#'
                    // after 'ab1' gives 'ab1#', which becomes 'ab1'.
                    String str = Pattern.compile("[^a-zA-Z0-9]").matcher(editable).replaceAll("")
                            .trim();
                    // setText re-enters this watcher, but the second pass finds nothing to strip,
                    // so the rewrite happens once; the cursor then goes to the end, position 3 in
                    // the example.
                    if (!editable.equals(str)) {
                        eTextNew.setText(str);
                        eTextNew.setSelection(str.length());
                    }
                    // The confirm button is enabled only while both fields are non-empty; 'abc'
                    // here with an empty confirm field leaves it disabled.
                    if (TextUtils.isEmpty(eTextNew.getText().toString())
                            || TextUtils.isEmpty(eTextNewConfirm.getText().toString())) {
                        getButton(BTN_ID_CONFIRM).setEnabled(false);
                    } else {
                        getButton(BTN_ID_CONFIRM).setEnabled(true);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            eTextNewConfirm.setFilters(new InputFilter[] { new InputFilter.LengthFilter(14) });
            eTextNewConfirm.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Same filtering and button rule as the first field, so whichever field
                    // changes last sets the button state.
                    String editable = eTextNewConfirm.getText().toString();
                    String str = Pattern.compile("[^a-zA-Z0-9]").matcher(editable).replaceAll("")
                            .trim();
                    if (!editable.equals(str)) {
                        eTextNewConfirm.setText(str);
                        eTextNewConfirm.setSelection(str.length());
                    }
                    if (TextUtils.isEmpty(eTextNew.getText().toString())
                            || TextUtils.isEmpty(eTextNewConfirm.getText().toString())) {
                        getButton(BTN_ID_CONFIRM).setEnabled(false);
                    } else {
                        getButton(BTN_ID_CONFIRM).setEnabled(true);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
        bindControl(BTN_ID_VISIBLE, "btnInvisible", onCtrlClickListener);
        return false;
    }

    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument eventArgument) {
        // key event (type 1), back key, key down (subtype 2)
        if (eventArgument.eventType == HPWidgetEventType.eWidgetEventType_Key
                && eventArgument.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK
                && eventArgument.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
            // Consumes the back key-up and goes to L1_h in truck mode or L1 otherwise, the same
            // targets as the return button.
            if (CldModeUtils.isTruckCarMode()) {
                HFModesManager.returnToMode("L1_h");
            } else {
                HFModesManager.returnToMode("L1");
            }
            return true;
        }
        return super.onMessageProc(eventArgument);
    }

    /**
     * Dispatches on the id given to bindControl; the title label and the edit fields fall to
     * default and do nothing.
     */
    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget widget) {
            switch (widget.getId()) {
                case BTN_ID_RETURN:
                    // Hides the soft keyboard, when it is showing, before switching modes.
                    if (CldInputMethodHelper.isSoftInputShow(getActivity())) {
                        CldInputMethodHelper.hideSoftInput(getActivity());
                    }
                    if (CldModeUtils.isTruckCarMode()) {
                        HFModesManager.returnToMode("L1_h");
                    } else {
                        HFModesManager.returnToMode("L1");
                    }
                    break;
                case BTN_ID_VISIBLE:
                    // Flips the flag, then swaps the button drawable and the first field's
                    // transformation: HideReturnsTransformationMethod shows the text and
                    // PasswordTransformationMethod masks it. The confirm field stays masked either
                    // way.
                    isPwdInVisible = !isPwdInVisible;
                    // Looked up again instead of using the cached field; if the widget is missing,
                    // the flag still flips but nothing else changes.
                    edtWidgetNew = (HFEditWidget) findWidgetById(EDIT_ID_NEW);
                    if (null != edtWidgetNew) {
                        eTextNew = (EditText) edtWidgetNew.getObject();
                        if (isPwdInVisible) {
                            findWidgetById(BTN_ID_VISIBLE).setStateDrawable(2, VIS_RE_ID, 2,
                                    VIS_RE_ID, 2, VIS_RE_ID, 2, VIS_RE_ID);
                            eTextNew.setTransformationMethod(HideReturnsTransformationMethod
                                    .getInstance());
                        } else {
                            findWidgetById(BTN_ID_VISIBLE).setStateDrawable(2, INVIS_RE_ID, 2,
                                    INVIS_RE_ID, 2, INVIS_RE_ID, 2, INVIS_RE_ID);
                            eTextNew.setTransformationMethod(PasswordTransformationMethod
                                    .getInstance());
                        }
                        // After a redraw is requested, the cursor is moved to the end of the text.
                        eTextNew.postInvalidate();
                        Editable etextable = eTextNew.getText();
                        if (etextable instanceof Spannable) {
                            Selection.setSelection((Spannable) etextable, etextable.length());
                        }
                    }
                    break;
                case BTN_ID_CONFIRM:
                    edtWidgetNew = (HFEditWidget) findWidgetById(EDIT_ID_NEW);
                    // A missing widget yields an empty string, which is passed to checkSetPwd like
                    // any other input.
                    String newPwd = (null != edtWidgetNew) ? edtWidgetNew.getText().toString() : "";
                    edtWidgetNewConfirm = (HFEditWidget) findWidgetById(EDIT_ID_NEW_CONFIRM);
                    String confirm = (null != edtWidgetNewConfirm) ? edtWidgetNewConfirm.getText()
                            .toString() : "";
                    CldUcenterUiUtils.checkSetPwd(getContext(), newPwd, confirm,
                            new CldUcenterUiUtils.ICldAfterCheckCallBack() {

                                @Override
                                public void onCallBack(String oldPwd, String newPwd) {
                                    CldProgress.showProgress();
                                    CldKAccountAPI.getInstance().revisePwdByFastPwd(newPwd);
                                }
                            });
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Maps each result message posted to this mode to at most one toast.
     */
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context context, Message msg) {
            // Every message first dismisses a showing progress indicator, including message types
            // this screen otherwise ignores.
            if (CldProgress.isShowProgress()) {
                CldProgress.cancelProgress();
            }
            switch (msg.what) {
                // new password set successfully
                case 2145:
                    Toast.makeText(getContext(), R.string.kaccount_set_pwd_success,
                            Toast.LENGTH_SHORT).show();
                    // On success, returns to the previous mode through returnMode, unlike the
                    // return button, which targets L1 or L1_h.
                    HFModesManager.returnMode();
                    break;
                // error with code in msg.obj
                case 2146:
                    // A null msg.obj shows nothing; otherwise the object is unboxed as an int, so
                    // it must hold an Integer.
                    if (null != msg.obj) {
                        int errorCode = (int) msg.obj;
                        switch (errorCode) {
                            // All of these codes show the common network-abnormal message.
                            case 10001:
                            case 10002:
                            case 10003:
                            case 10004:
                            case 10005:
                            case 10100:
                                Toast.makeText(getContext(), R.string.common_network_abnormal,
                                        Toast.LENGTH_SHORT).show();
                                return;
                            // 907, 908 and 909 each get their own verification-code message; any
                            // other code gets the generic set-password-failed message.
                            case 907:
                                Toast.makeText(getContext(), R.string.kaccount_vericode_has_invalid,
                                        Toast.LENGTH_SHORT).show();
                                return;
                            case 908:
                                Toast.makeText(getContext(), R.string.kaccount_vericode_err,
                                        Toast.LENGTH_SHORT).show();
                                return;
                            case 909:
                                Toast.makeText(getContext(), R.string.kaccount_vericode_has_used,
                                        Toast.LENGTH_SHORT).show();
                                return;
                            default:
                                Toast.makeText(getContext(), R.string.kaccount_set_pwd_failed,
                                        Toast.LENGTH_SHORT).show();
                                return;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
