package com.ralvidex.easyrecycleradapters.adapter.debouncedlisteners;

import android.view.View;

/**
 * Receives an item click that got through the debounce interval.
 */
public interface DebouncedListener {
    boolean onDebouncedClick(View v, int position);
}
