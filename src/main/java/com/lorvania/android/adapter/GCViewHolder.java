/*
 * Shows one gift code in a list row and lets the user claim it. bindTo fills in the name, the
 * start date, the thumbnail and a red remaining count, and the button calls receiveGiftCode, which
 * requests the code from the server behind a progress dialog. A reply with error_code 0 and status
 * 0 or 1 opens a dialog showing the code, with a notice when status is 1. The dialog's copy button
 * leads to save, which copies the code and passes it to Util.writePlainText. When
 * Util.shouldAskForPermissions returns true, storage write permission is requested first.
 */
package com.lorvania.android.adapter;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.binaryfork.spanny.Spanny;
import com.ralvidex.easyrecycleradapters.adapter.EasyViewHolder;
import com.lorvania.android.R;
import com.lorvania.android.common.JsonUtil;
import com.lorvania.android.common.Remember;
import com.lorvania.android.common.Util;
import com.lorvania.android.model.GiftCode;
import com.lorvania.android.network.CancelableCallback;
import com.lorvania.android.network.NetworkOperator;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.joooonho.SelectableRoundedImageView;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class GCViewHolder extends EasyViewHolder<GiftCode> {

    @Bind(R.id.ivIcon)
    ImageView ivIcon;
    @Bind(R.id.tvName)
    TextView tvName;
    @Bind(R.id.tvRemain)
    TextView tvRemain;
    @Bind(R.id.tvDate)
    TextView tvDate;
    @Bind(R.id.btnReceive)
    Button btnReceive;
    /**
     * Shared by the row's icon and the claim dialog's thumbnail.
     */
    private final Picasso picasso;
    private Context context;
    /**
     * Created anew for each claim in receiveGiftCode and dismissed from that request's callbacks.
     */
    private ProgressDialog progressDialog;

    public GCViewHolder(Context context, ViewGroup parent) {
        this(context, parent, Picasso.with(context));
        this.context = context;
    }

    public GCViewHolder(Context context, ViewGroup parent, Picasso picasso) {
        super(context, parent, R.layout.giftcode_item);
        this.context = context;
        this.picasso = picasso;
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bindTo(final GiftCode giftCode) {
        tvName.setText(giftCode.getName());

        // The start date is split at spaces and only the first part is shown, so any time after a
        // space is dropped; a value with no space is shown whole.
        String[] date = giftCode.getStartDate().split(Pattern.quote(" "));
        tvDate.setText(date[0]);

        // A missing thumbnail shows the default banner in place of the previous row's image.
        if (giftCode.getThumb() != null && !TextUtils.isEmpty(giftCode.getThumb())) {
            picasso.load(giftCode.getThumb())
                    .placeholder(R.drawable.banner_default_small)
                    .error(R.drawable.banner_default_small)
                    .fit()
                    .into(ivIcon);
        } else {
            picasso.cancelRequest(ivIcon);
            ivIcon.setImageResource(R.drawable.banner_default_small);
        }

        // Builds the remain label followed by the count, with only the count and its leading space
        // coloured red.
        Spanny spanny = new Spanny(context.getString(R.string.remain))
                .append(" " + giftCode.getRemain(), new ForegroundColorSpan(Color.RED));
        tvRemain.setText(spanny);

        // A new listener on each bind, so a recycled row claims the gift code it currently shows.
        btnReceive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                receiveGiftCode(giftCode.getId());
            }
        });
    }

    /**
     * Logs a "GiftCode-Receive" analytics event, then asks the server for gift code gcId with the
     * access token stored under "accessToken".
     */
    private void receiveGiftCode(String gcId) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "GiftCode-Receive");
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        progressDialog = new ProgressDialog(context, R.style.ProgressDialogTheme);
        progressDialog.show();
        NetworkOperator.getInstance().init(context).getGiftCode(gcId, Remember.get("accessToken", ""), new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                progressDialog.dismiss();
                // error_code other than 0, or a status other than 0 or 1, shows the server's
                // message; status 0 shows the code as newly received, status 1 as already
                // received; a missing body or a read or JSON failure shows the generic error.
                if (response != null && response.body() != null) {
                    try {
                        String result = response.body().string();
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("error_code");
                        if (code == 0) {
                            // status is read from the nested data object; a missing data object or
                            // status key throws a JSONException, which is caught below.
                            int status = jsonObject.getJSONObject("data").getInt("status");
                            if (status == 0) {
                                GiftCode receivedGiftCode = JsonUtil.parseReceiveGiftCode(jsonObject);
                                showGiftCode(receivedGiftCode, false);
                            } else if (status == 1) {
                                GiftCode receivedGiftCode = JsonUtil.parseReceiveGiftCode(jsonObject);
                                showGiftCode(receivedGiftCode, true);
                            } else {
                                Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                progressDialog.dismiss();
                Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showGiftCode(final GiftCode giftCode, boolean alreadyReceived) {
        // Inflated without a parent and handed to the dialog below as its custom view, which the
        // true argument wraps in a scroll view.
        View content = LayoutInflater.from(context).inflate(R.layout.receive_gc_layout, null);
        SelectableRoundedImageView ivThumb = (SelectableRoundedImageView) content.findViewById(R.id.ivThumb);
        TextView tvGCName = (TextView) content.findViewById(R.id.tvName);
        TextView tvCode = (TextView) content.findViewById(R.id.tvCode);
        TextView tvMessage = (TextView) content.findViewById(R.id.tvMessage);
        ImageView img = (ImageView) content.findViewById(R.id.img);

        // Uses the large default banner, unlike the small one in the row.
        picasso.load(giftCode.getThumb())
                .placeholder(R.drawable.banner_default)
                .error(R.drawable.banner_default)
                .fit()
                .into(ivThumb);
        tvGCName.setText(giftCode.getName());
        tvCode.setText(giftCode.getCode());

        // When already received, the message is shown and the image hidden; otherwise only the
        // image is made visible, and tvMessage keeps the visibility the layout gives it.
        if (alreadyReceived) {
            tvMessage.setVisibility(View.VISIBLE);
            img.setVisibility(View.GONE);
        } else {
            img.setVisibility(View.VISIBLE);
        }

        new MaterialDialog.Builder(context)
                .customView(content, true)
                .positiveText(R.string.copy_code)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The copy is done only once storage write permission is granted. If
                        // permission is denied nothing happens and no feedback is given; when a
                        // rationale is due the request goes on to the system prompt.
                        if (Util.shouldAskForPermissions()) {
                            Dexter.checkPermission(new PermissionListener() {
                                @Override
                                public void onPermissionGranted(PermissionGrantedResponse response) {
                                    save(giftCode);
                                }

                                @Override
                                public void onPermissionDenied(PermissionDeniedResponse response) {

                                }

                                @Override
                                public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                                    token.continuePermissionRequest();
                                }
                            }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        } else {
                            save(giftCode);
                        }
                    }
                }).show();
    }

    /**
     * Copies the code with Util.copyText and hands the code and name to Util.writePlainText, then
     * confirms with a dialog whose OK button only dismisses it. It runs only after permission is
     * granted or when no request is needed.
     */
    private void save(GiftCode giftCode) {
        Util.copyText(context, giftCode.getCode());
        Util.writePlainText(giftCode.getCode(), giftCode.getName());
        new MaterialDialog.Builder(context)
                .content(R.string.gift_code_saved)
                .positiveText(R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                }).show();
    }

}
