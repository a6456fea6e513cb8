/*
 * Watches an EditText and rewrites its content in upper case whenever an edit leaves a lower-case
 * letter behind, keeping the caret near where it was; only afterTextChanged does any work.
 */
package com.evmedex.tools;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 编号类输入框的文本监听：输入的字母自动改为大写。
 */
public class EditChangedListener implements TextWatcher {
    private final EditText editText;

    public EditChangedListener(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        String upper = text.toUpperCase();
        // The rewrite runs only when the case actually changes, and the watcher is detached around
        // setText because setText would otherwise call afterTextChanged on this same watcher
        // again.
        if (!upper.equals(text)) {
            int pos = editText.getSelectionEnd();
            editText.removeTextChangedListener(this);
            editText.setText(upper);
            // The old caret end is clamped into [0, upper.length()] because upper-casing can
            // change the length, e.g. "ß" becomes "SS".
            editText.setSelection(Math.min(Math.max(pos, 0), upper.length()));
            editText.addTextChangedListener(this);
        }
    }
}
