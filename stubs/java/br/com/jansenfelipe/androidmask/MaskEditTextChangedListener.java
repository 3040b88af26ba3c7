/*
 * Stands in for br.com.jansenfelipe.androidmask.MaskEditTextChangedListener from androidmask,
 * which no Maven registry serves. A small replacement written for this project: the
 * (mask, EditText) constructor and the TextWatcher behaviour.
 */
package br.com.jansenfelipe.androidmask;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Rewrites the text of the EditText so the digits typed fill the '#' slots of the mask, with the
 * mask's other characters put in between; digits beyond the last slot are dropped.
 */
public class MaskEditTextChangedListener implements TextWatcher {

    private final String mask;
    private final EditText editText;
    private boolean updating;

    public MaskEditTextChangedListener(String mask, EditText editText) {
        this.mask = mask;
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
        if (updating) {
            return;
        }
        String digits = s.toString().replaceAll("[^0-9]", "");
        StringBuilder formatted = new StringBuilder();
        int next = 0;
        for (int i = 0; i < mask.length() && next < digits.length(); i++) {
            char m = mask.charAt(i);
            if (m == '#') {
                formatted.append(digits.charAt(next++));
            } else {
                formatted.append(m);
            }
        }
        String result = formatted.toString();
        if (!result.equals(s.toString())) {
            updating = true;
            editText.setText(result);
            editText.setSelection(editText.getText().length());
            updating = false;
        }
    }
}
