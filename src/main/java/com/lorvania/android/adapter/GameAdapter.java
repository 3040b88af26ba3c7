/*
 * Shows a list of Game items as recycled list rows. Each inflated row keeps a ViewHolder in its
 * tag. getView fills in the name, the description and a rounded icon loaded with Picasso. It also
 * gives the install button a handler that opens the install URL, falls back to the landing page,
 * and shows a short unavailable toast when neither URL is set. The constructor's context is kept
 * for inflating rows, loading images and starting the view intents.
 */
package com.lorvania.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lorvania.android.R;
import com.lorvania.android.common.RoundedCornerTransformation;
import com.lorvania.android.common.Util;
import com.lorvania.android.model.Game;
import com.squareup.picasso.Picasso;

import java.util.List;

public class GameAdapter extends ArrayAdapter<Game> {

    /**
     * Kept apart from the superclass's copy and used for inflation, Picasso and startActivity
     * inside the click handlers.
     */
    private Context context;

    public GameAdapter(Context context, int resource, List<Game> objects) {
        super(context, resource, objects);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no recycled row, so a new one is inflated and its
        // holder is stored in the tag. Otherwise the tag set here earlier gives the holder back,
        // so every recycled row must have been built by this method.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.game_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // final so the click listener below captures this position's game. The listener is
        // replaced on every call, so a recycled button never acts on a previous row's game.
        final Game game = getItem(position);

        holder.tvGameName.setText(game.getName());
        holder.tvDesc.setText(game.getDesc());
        // Empty or null icon URLs show the default icon in place of the one a recycled row showed.
        if (game.getIconUrl() != null && !TextUtils.isEmpty(game.getIconUrl())) {
            // The two dp values 8 and 4 are converted to pixels before they go to
            // RoundedCornerTransformation. Picasso's into() replaces any earlier request for the
            // same ImageView.
            Picasso.with(context).load(game.getIconUrl())
                    .transform(new RoundedCornerTransformation(Util.convertDPToPixels(context, 8), Util.convertDPToPixels(context, 4)))
                    .into(holder.ivGameIcon);
        } else {
            // Cancelling first stops a pending load from this view's previous row from landing
            // after the default icon is set.
            Picasso.with(context).cancelRequest(holder.ivGameIcon);
            holder.ivGameIcon.setImageResource(R.drawable.icon_default);
        }
        holder.btnInstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The install URL takes priority over the landing page. Each URL is checked for
                // both null and empty, so an empty string falls through to the next choice.
                if (game.getInstallUrl() != null && !TextUtils.isEmpty((game.getInstallUrl()))) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(game.getInstallUrl()));
                    context.startActivity(intent);
                } else {
                    String gameUrl = game.getLandingPage();
                    if (gameUrl != null && !TextUtils.isEmpty(gameUrl)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(gameUrl));
                        context.startActivity(intent);
                    } else {
                        // Reached only when neither the install URL nor the landing page is
                        // usable.
                        Toast.makeText(context, R.string.game_unavailable, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * Caches one row's views so getView does no lookups on recycled rows. The fields are
     * package-visible so the binder class can assign them.
     */
    class ViewHolder {
        @Bind(R.id.ivGameIcon)
        ImageView ivGameIcon;
        @Bind(R.id.tvGameName)
        TextView tvGameName;
        @Bind(R.id.tvDesc)
        TextView tvDesc;
        @Bind(R.id.btnInstall)
        Button btnInstall;

        public ViewHolder(View view){
            ButterKnife.bind(this, view);
        }
    }
}
