package com.ralvidex.easyrecycleradapters.adapter.debouncedlisteners;

import android.view.View;

import com.ralvidex.easyrecycleradapters.adapter.EasyViewHolder;

/**
 * Default item long click implementation with debounce interval
 */

public abstract class DebouncedOnLongClickListener implements DebouncedListener,
    EasyViewHolder.OnItemLongClickListener {

  private final DebouncedClickHandler debouncedClickHandler = new DebouncedClickHandler(this);

  protected DebouncedOnLongClickListener() {
    // empty constructor for sub classes
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean onLongItemClicked(final int position, final View view) {
    return debouncedClickHandler.invokeDebouncedClick(position, view);
  }
}
