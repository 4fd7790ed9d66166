/*
 * Screen for renaming a group. It loads the current name from the "alias" extra of the launching
 * intent into an edit field and checks typed text through a text watcher. On save it hands the new
 * name back as the "alias" extra of an OK result and returns to the previous mode. The save and
 * return buttons share one click listener that tells them apart by the widget ids set in
 * initControls, so onInit must run before any click arrives.
 */
package com.belbetra.navicm.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.util.InputMethodHelper;
import com.belbetra.navicm.util.MyTextWatcher;

/**
 * 修改组合的名称
 * 
 */
public class CM_Mode_M26 extends BaseHFModeFragment {

    private static final int WIDGET_ID_BTN_M26_RETURN = 1;
    private static final int WIDGET_ID_BTN_M26_SAVE   = 2;

    private EditText         editTextRename;

    private HMIOnCtrlClickListener listener;

    @Override
    protected String getModeName() {
        return "M26.lay";
    }

    @Override
    protected boolean onInit() {
        initControls();
        return true;
    }

    private void initControls() {
        listener = new HMIOnCtrlClickListener();

        HMIModeUtils.initControl(WIDGET_ID_BTN_M26_RETURN, this, "btnReturn", listener, true, true);
        HMIModeUtils.initControl(WIDGET_ID_BTN_M26_SAVE, this, "btnOn", listener, true, true);

        HFEditWidget edittextWidget = (HFEditWidget) HMIModeUtils.findWidgetByName(this,
                "edtGrouping_Rename");
        editTextRename = (EditText) edittextWidget.getObject();
        edittextWidget.setCursorResource(R.drawable.input_cursor);

        String alias = this.getIntent().getStringExtra("alias");
        // A missing extra yields an empty field rather than null text.
        editTextRename.setText(alias != null ? alias : "");
        // The watcher gets the delete button, a 15-character limit with its message, and
        // MyOnTextChangeListener, whose isInputValid decides which characters are accepted.
        editTextRename.addTextChangedListener(new MyTextWatcher(getContext(), editTextRename,
                HMIModeUtils.findWidgetByName(this, "btnDelete").getObject(), 15, "化名在1~15个字符内",
                new MyOnTextChangeListener()));
    }

    @Override
    public void onPause() {
        // Hides the soft keyboard before the base class handles the pause.
        InputMethodHelper.hideSoftInput(getActivity());
        super.onPause();
    }

    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget sender) {
            switch (sender.getId()) {
            case WIDGET_ID_BTN_M26_RETURN:
                HFModesManager.returnMode();
                break;
            case WIDGET_ID_BTN_M26_SAVE:
                String text = editTextRename.getText().toString();
                // Save checks run in order. An empty name, or an all-digit name such as "123", is
                // rejected with a toast and the screen stays open. A name such as "a123" passes
                // and is returned in the result.
                if (text.length() == 0) {
                    Toast.makeText(getContext(), "请输入化名", Toast.LENGTH_SHORT).show();
                } else if (text.matches("^\\d+$")) {
                    Toast.makeText(getContext(), "不能全部是数字", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("alias", text);
                    setResult(Activity.RESULT_OK, intent);
                    HFModesManager.returnMode();
                }
                break;
            }
        }
    }

    class MyOnTextChangeListener implements MyTextWatcher.OnTextChangeListener {
        @Override
        public void onTextChange(EditText editText) {
        }

        @Override
        public boolean isInputValid(EditText editText, String text) {
            // Accepts one or more ASCII letters, digits or characters from 一 to 龥 (the common CJK
            // ideograph block). For example "abc!" fails on the '!' and shows the
            // illegal-character toast.
            boolean isValid = text.matches("^[a-zA-Z\\d一-龥]+$");
            if (!isValid) {
                Toast.makeText(getContext(), "输入字符非法", Toast.LENGTH_SHORT).show();
            }
            return isValid;
        }
    }
}
