/*
 * Stands in for com.example.KMNumbers, a number-formatting helper no Maven registry serves. A
 * small replacement written for this project: formatNumbers(long).
 */
package com.example;

import java.util.Locale;

/**
 * Short forms for counts: 999 stays 999, 1200 becomes 1.2K, 3400000 becomes 3.4M, 5000000000
 * becomes 5B.
 * Negative numbers are returned as they are.
 */
public class KMNumbers {

    private static final long[] LIMITS = {1000000000L, 1000000L, 1000L};
    private static final String[] SUFFIXES = {"B", "M", "K"};

    public static String formatNumbers(long number) {
        for (int i = 0; i < LIMITS.length; i++) {
            if (number >= LIMITS[i]) {
                long tenths = number / (LIMITS[i] / 10);
                if (tenths % 10 == 0) {
                    return (tenths / 10) + SUFFIXES[i];
                }
                return String.format(Locale.US, "%d.%d%s", tenths / 10, tenths % 10, SUFFIXES[i]);
            }
        }
        return String.valueOf(number);
    }
}
