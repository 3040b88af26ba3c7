/*
 * Connects ProfileActivity's @Bind fields to views. For each id, bind looks the view up in the
 * source, casts it to the field's type and assigns it; unbind sets the same six fields back to
 * null. It is reached through ButterKnife.bind(this) in ProfileActivity.onCreate, so the layout
 * must already be set. Each lookup carries a description naming the field, used to report an id
 * that cannot be found.
 */
package com.lorvania.android;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

public class ProfileActivity$$ViewBinder<T extends ProfileActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
        view = finder.findRequiredView(source, R.id.ivAvatar, "field 'ivAvatar'");
        target.ivAvatar = finder.castView(view, R.id.ivAvatar, "field 'ivAvatar'");
        view = finder.findRequiredView(source, R.id.tvUsername, "field 'tvUsername'");
        target.tvUsername = finder.castView(view, R.id.tvUsername, "field 'tvUsername'");
        view = finder.findRequiredView(source, R.id.tvGxu, "field 'tvGxu'");
        target.tvGxu = finder.castView(view, R.id.tvGxu, "field 'tvGxu'");
        // The viewPager field is bound to the id pager, not to an id with the field's name.
        view = finder.findRequiredView(source, R.id.pager, "field 'viewPager'");
        target.viewPager = finder.castView(view, R.id.pager, "field 'viewPager'");
        view = finder.findRequiredView(source, R.id.tabs, "field 'tabLayout'");
        target.tabLayout = finder.castView(view, R.id.tabs, "field 'tabLayout'");
    }

    @Override
    public void unbind(T target) {
        // Clears every reference assigned in bind, so the activity no longer holds its views after
        // unbinding.
        target.toolbar = null;
        target.ivAvatar = null;
        target.tvUsername = null;
        target.tvGxu = null;
        target.viewPager = null;
        target.tabLayout = null;
    }
}
