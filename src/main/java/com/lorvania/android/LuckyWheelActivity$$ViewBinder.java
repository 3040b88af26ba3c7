/*
 * Connects the wheel screen's layout to the fields of LuckyWheelActivity and later clears them.
 * bind looks up each view by its resource id in the given source and casts it to the type of the
 * matching field. unbind sets the same fields back to null. The activity calls
 * ButterKnife.bind(this) in onCreate, after setContentView, so the ids exist when bind runs.
 */
package com.lorvania.android;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorvania.android.widget.LuckyWheelView;
import com.lorvania.android.widget.RatioImageView;

public class LuckyWheelActivity$$ViewBinder<T extends LuckyWheelActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each of the 13 fields is filled in two steps: findRequiredView locates the view, and castView
   * converts it to the field's type. The quoted field name is only used to label the error when a
   * view is missing or has the wrong type. This makes every bound field non-null once bind
   * returns. A layout change that drops or renames one of these ids fails here, at bind time, and
   * not later at first use.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.spnGame, "field 'spinner'");
    target.spinner = finder.castView(view, R.id.spnGame, "field 'spinner'");
    view = finder.findRequiredView(source, R.id.wheel, "field 'wheel'");
    target.wheel = finder.castView(view, R.id.wheel, "field 'wheel'");
    view = finder.findRequiredView(source, R.id.tvGxu, "field 'tvGxu'");
    target.tvGxu = finder.castView(view, R.id.tvGxu, "field 'tvGxu'");
    view = finder.findRequiredView(source, R.id.tvPricePerSpin, "field 'tvPricePerSpin'");
    target.tvPricePerSpin = finder.castView(view, R.id.tvPricePerSpin, "field 'tvPricePerSpin'");
    view = finder.findRequiredView(source, R.id.btnStartSpin, "field 'btnStartSpin'");
    target.btnStartSpin = finder.castView(view, R.id.btnStartSpin, "field 'btnStartSpin'");
    view = finder.findRequiredView(source, R.id.btnChange, "field 'btnChange'");
    target.btnChange = finder.castView(view, R.id.btnChange, "field 'btnChange'");
    view = finder.findRequiredView(source, R.id.tvServerName, "field 'tvServerName'");
    target.tvServerName = finder.castView(view, R.id.tvServerName, "field 'tvServerName'");
    view = finder.findRequiredView(source, R.id.tvCharName, "field 'tvCharName'");
    target.tvCharName = finder.castView(view, R.id.tvCharName, "field 'tvCharName'");
    view = finder.findRequiredView(source, R.id.layout_char_info, "field 'charInfoLayout'");
    target.charInfoLayout = finder.castView(view, R.id.layout_char_info, "field 'charInfoLayout'");
    view = finder.findRequiredView(source, R.id.vqmmDummy, "field 'vqmmDummy'");
    target.vqmmDummy = finder.castView(view, R.id.vqmmDummy, "field 'vqmmDummy'");
    view = finder.findRequiredView(source, R.id.luckyWheelMain, "field 'luckyWheelMain'");
    target.luckyWheelMain = finder.castView(view, R.id.luckyWheelMain, "field 'luckyWheelMain'");
    view = finder.findRequiredView(source, R.id.btnAddGxu, "field 'btnAddGxu'");
    target.btnAddGxu = finder.castView(view, R.id.btnAddGxu, "field 'btnAddGxu'");
  }

  /**
   * Nulls exactly the fields that bind assigned, so the activity does not keep view references
   * after it is unbound.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.spinner = null;
    target.wheel = null;
    target.tvGxu = null;
    target.tvPricePerSpin = null;
    target.btnStartSpin = null;
    target.btnChange = null;
    target.tvServerName = null;
    target.tvCharName = null;
    target.charInfoLayout = null;
    target.vqmmDummy = null;
    target.luckyWheelMain = null;
    target.btnAddGxu = null;
  }
}
