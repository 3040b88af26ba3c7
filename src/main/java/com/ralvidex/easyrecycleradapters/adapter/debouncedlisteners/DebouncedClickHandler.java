package com.ralvidex.easyrecycleradapters.adapter.debouncedlisteners;

import android.os.SystemClock;
import android.view.View;

/**
 * Passes a click on to its listener only when the same view was not clicked within the last
 * MINIMUM_INTERVAL_MILLIS.
 */
class DebouncedClickHandler {

    static final long MINIMUM_INTERVAL_MILLIS = 300;

    private final DebouncedListener listener;
    private View lastView;
    private long lastClickMillis;

    DebouncedClickHandler(DebouncedListener listener) {
        this.listener = listener;
    }

    boolean invokeDebouncedClick(int position, View view) {
        long now = SystemClock.uptimeMillis();
        boolean tooSoon = view == lastView && now - lastClickMillis < MINIMUM_INTERVAL_MILLIS;
        lastView = view;
        lastClickMillis = now;
        if (tooSoon) {
            return false;
        }
        return listener.onDebouncedClick(view, position);
    }
}
