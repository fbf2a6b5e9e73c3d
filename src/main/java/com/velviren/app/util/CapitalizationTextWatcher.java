/*
 * Upper-cases the first letter of the last word whenever the text changes and writes the result
 * back, keeping the caret where the edit ended. onTextChanged records the caret position, and
 * afterTextChanged computes the new text. If that text differs, it attaches a one-shot watcher
 * that restores the caret after setText and then removes itself.
 */
package com.velviren.app.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Capitalizes the first letter of every word in an edit text
 */
public class CapitalizationTextWatcher implements TextWatcher {

    private final EditText editText;
    private int mStart = 0;

    public CapitalizationTextWatcher(EditText editText) {
        this.editText = editText;
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The caret goes after the inserted characters: typing one character at index 4 gives 5.
        mStart = start + count;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        String newValue = editable.toString();
        final String text;
        if (newValue.length() < 1) {
            text = newValue;
        } else if (newValue.length() > 1 && newValue.contains(" ")) {
            String oldPart = newValue.substring(0, newValue.lastIndexOf(" ") + 1);
            if (oldPart.length() == newValue.length()) {
                text = oldPart;
            } else {
                String newPart = newValue.substring(newValue.lastIndexOf(" ") + 1);
                String capitalizedPart = newPart.substring(0, 1).toUpperCase() + newPart.substring(1);
                text = oldPart + capitalizedPart;
            }
        } else {
            // With no space, or only one character, the first character is upper-cased, so "x"
            // becomes "X".
            text = newValue.substring(0, 1).toUpperCase() + newValue.substring(1);
        }
        //to make sure we don't cause an infinite loop
        if (!text.equals(editText.getText().toString())) {
            final int caret = mStart;
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    editText.setSelection(caret);
                    // The helper removes itself after one run, so later edits don't move the caret
                    // back to this saved position.
                    editText.removeTextChangedListener(this);
                }
            });
            // setText runs this watcher again, but the text then already matches, so the recursion
            // stops after one pass.
            editText.setText(text);
        }
    }
}
