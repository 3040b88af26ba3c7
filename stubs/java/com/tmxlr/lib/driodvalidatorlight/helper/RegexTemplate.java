/*
 * Stands in for com.tmxlr.lib.driodvalidatorlight.helper.RegexTemplate from driodvalidatorlight,
 * which no Maven registry serves. A small replacement written for this project: the two patterns
 * the app uses.
 */
package com.tmxlr.lib.driodvalidatorlight.helper;

/**
 * Regular expressions for Form.check; each must match the whole text.
 */
public class RegexTemplate {

    /** Some character other than white space. */
    public static final String NOT_EMPTY_PATTERN = "(?s).*\\S.*";

    /** local-part@domain.tld */
    public static final String EMAIL_PATTERN = "[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}";
}
