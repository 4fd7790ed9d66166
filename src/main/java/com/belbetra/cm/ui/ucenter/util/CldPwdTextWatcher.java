/*
 * Text watcher that strips every character other than ASCII letters and digits from a field as the
 * user types, rewriting the field and moving the cursor to the end.
 */
package com.belbetra.cm.ui.ucenter.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.regex.Pattern;

/**
 * Keeps only letters and digits in a password field.
 */
public class CldPwdTextWatcher implements TextWatcher {

    private static final Pattern NOT_ALLOWED = Pattern.compile("[^a-zA-Z0-9]");
    private final EditText mEditText;

    public CldPwdTextWatcher(EditText editText) {
        mEditText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String text = s.toString();
        String clean = NOT_ALLOWED.matcher(text).replaceAll("");
        // setText runs this watcher again, but the second time the text is already clean, so
        // nothing is set and no loop forms. For example, "ab#1" becomes "ab1" with the cursor at
        // 3.
        if (!text.equals(clean)) {
            mEditText.setText(clean);
            mEditText.setSelection(clean.length());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
