/*
 * Row holder for an attachment list that shows the attachment's bitmap in an image view; views are
 * bound once in the constructor and bindTo only swaps the image.
 */
package com.lorvania.android.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ralvidex.easyrecycleradapters.adapter.EasyViewHolder;
import com.lorvania.android.R;
import com.lorvania.android.model.Attachment;
import com.squareup.picasso.Picasso;

public class AttachmentViewHolder extends EasyViewHolder<Attachment> {
    @Bind(R.id.image)
    ImageView imageView;
    @Bind(R.id.btnDelete)
    ImageView btnDelete;

    private Context context;

    public AttachmentViewHolder(Context context, ViewGroup parent) {
        this(context, parent, Picasso.with(context));
        this.context = context;
    }

    public AttachmentViewHolder(Context context, ViewGroup parent, Picasso picasso) {
        // super inflates the row layout first, so ButterKnife can find image and btnDelete in
        // itemView.
        super(context, parent, R.layout.attachment_item);
        ButterKnife.bind(this, itemView);
        this.context = context;
    }

    @Override
    public void bindTo(Attachment attachment) {
        // Shows the bitmap held by the attachment directly; no image loading runs here.
        imageView.setImageBitmap(attachment.getBitmap());
    }
}
