/*
 * Shows one Game as a selectable list row with cover, icon, name and checkbox. The row keeps the
 * Game's selected flag and the checkbox in step. The constructors inflate select_game_item and
 * keep Picasso and the Context, which is used for dp conversion. bindTo loads both images, sets
 * the name and checkbox, and then attaches listeners that write every change back into the bound
 * Game. The selection therefore lives in the Game objects, not in the recycled views.
 */
package com.lorvania.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ralvidex.easyrecycleradapters.adapter.EasyViewHolder;
import com.lorvania.android.R;
import com.lorvania.android.common.RoundedCornerTransformation;
import com.lorvania.android.common.Util;
import com.lorvania.android.model.Game;
import com.squareup.picasso.Picasso;

public class SelectGameViewHolder extends EasyViewHolder<Game> {
    @Bind(R.id.ivGameIcon)
    ImageView ivGameIcon;
    @Bind(R.id.ivGameCover)
    ImageView ivGameCover;
    @Bind(R.id.tvGameName)
    TextView tvGameName;
    @Bind(R.id.checkbox)
    CheckBox checkBox;

    private Picasso picasso;
    private Context context;

    public SelectGameViewHolder(Context context, ViewGroup parent) {
        this(context, parent, Picasso.with(context));
        this.context=context;
    }

    public SelectGameViewHolder(Context context, ViewGroup parent, Picasso picasso) {
        super(context, parent, R.layout.select_game_item);
        this.context=context;
        this.picasso = picasso;
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bindTo(final Game game) {

        // The cover is fitted to the view's size and passed through RoundedCornerTransformation
        // with 4 dp, in pixels, as its first argument and 0 as its second. banner_default shows
        // while loading and on failure.
        picasso.load(game.getCoverLg())
                .placeholder(R.drawable.banner_default)
                .error(R.drawable.banner_default)
                .transform(new RoundedCornerTransformation(Util.convertDPToPixels(context,4),0))
                .fit()
                .into(ivGameCover);
        picasso.load(game.getIconUrl())
                .placeholder(R.drawable.icon_default)
                .error(R.drawable.icon_default)
                .transform(new RoundedCornerTransformation(Util.convertDPToPixels(context,8),Util.convertDPToPixels(context,4)))
                .into(ivGameIcon);
        tvGameName.setText(game.getName());

        // The old listener is removed before setChecked. Otherwise restoring the state of a
        // recycled row would run the previous row's listener and write this value into a different
        // Game.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(game.isSelected());

        // After the state is restored, each checkbox change is copied into the Game this row is
        // now bound to.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                game.setSelected(isChecked);
            }
        });

        // Tapping anywhere on the row flips the checkbox. For example, if it is unchecked, the
        // Game is set to true, then setChecked(true) fires the listener, which sets true again.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                game.setSelected(!checkBox.isChecked());
                checkBox.setChecked(!checkBox.isChecked());
            }
        });
    }
}
