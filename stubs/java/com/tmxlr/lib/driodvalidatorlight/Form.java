/*
 * Stands in for com.tmxlr.lib.driodvalidatorlight.Form from driodvalidatorlight, which no Maven
 * registry serves. A small replacement written for this project: check(field, regex, message)
 * and validate().
 */
package com.tmxlr.lib.driodvalidatorlight;

import android.content.Context;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Holds regex rules for EditTexts. validate() checks them in the order they were added, shows the
 * message of a field's first failing rule as that field's error, and returns whether all passed.
 */
public class Form {

    private final List<EditText> fields = new ArrayList<>();
    private final List<String> patterns = new ArrayList<>();
    private final List<String> messages = new ArrayList<>();

    public Form(Context context) {
    }

    public void check(EditText field, String regex, String message) {
        fields.add(field);
        patterns.add(regex);
        messages.add(message);
    }

    public boolean validate() {
        List<EditText> failed = new ArrayList<>();
        for (int i = 0; i < fields.size(); i++) {
            EditText field = fields.get(i);
            if (failed.contains(field)) {
                continue;
            }
            String text = field.getText().toString();
            if (Pattern.compile(patterns.get(i)).matcher(text).matches()) {
                field.setError(null);
            } else {
                field.setError(messages.get(i));
                failed.add(field);
            }
        }
        return failed.isEmpty();
    }
}
