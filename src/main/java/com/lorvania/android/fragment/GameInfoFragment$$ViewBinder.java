/*
 * Connects a GameInfoFragment to the description view and its two buttons, and unbind sets those
 * fields back to null. The fan page button is found by the id btnFanpage, whose spelling differs
 * from the field btnFanPage.
 */
package com.lorvania.android.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorvania.android.R;

public class GameInfoFragment$$ViewBinder<T extends com.lorvania.android.fragment.GameInfoFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tvDesc, "field 'tvDesc'");
    target.tvDesc = finder.castView(view, R.id.tvDesc, "field 'tvDesc'");
    view = finder.findRequiredView(source, R.id.btnFanpage, "field 'btnFanPage'");
    target.btnFanPage = finder.castView(view, R.id.btnFanpage, "field 'btnFanPage'");
    view = finder.findRequiredView(source, R.id.btnForum, "field 'btnForum'");
    target.btnForum = finder.castView(view, R.id.btnForum, "field 'btnForum'");
  }

  @Override
  public void unbind(T target) {
    target.tvDesc = null;
    target.btnFanPage = null;
    target.btnForum = null;
  }
}
