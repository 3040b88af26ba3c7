package com.ralvidex.easyrecycleradapters.adapter.debouncedlisteners;

import android.view.View;

import com.ralvidex.easyrecycleradapters.adapter.EasyViewHolder;

/**
 * Default item click implementation with debounce interval
 */

public abstract class DebouncedOnClickListener implements
    EasyViewHolder.OnItemClickListener, DebouncedListener {

  private final DebouncedClickHandler debouncedClickHandler = new DebouncedClickHandler(this);

  protected DebouncedOnClickListener() {
    // empty constructor for sub classes
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onItemClick(final int position, final View view) {
    debouncedClickHandler.invokeDebouncedClick(position, view);
  }
}
