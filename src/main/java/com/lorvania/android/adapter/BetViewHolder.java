/*
 * Shows one bettable item in a list row and places a bet on it. bindTo fits the number field with
 * an input mask chosen by the bet type, sets the name and wires the place button. A click rejects
 * comma-separated entries that repeat a number; bet then checks the amount and the numbers, asks
 * for confirmation and sends the request through the NetworkOperator instance. On success the new
 * balance is stored under "gxu", an "UpdateGxu" event is posted and both fields are cleared, and
 * each reply ends in a toast.
 */
package com.lorvania.android.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import br.com.jansenfelipe.androidmask.MaskEditTextChangedListener;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralvidex.easyrecycleradapters.adapter.EasyViewHolder;
import com.lorvania.android.R;
import com.lorvania.android.common.Remember;
import com.lorvania.android.model.BetItem;
import com.lorvania.android.network.CancelableCallback;
import com.lorvania.android.network.NetworkOperator;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class BetViewHolder extends EasyViewHolder<BetItem> {

    @Bind(R.id.tvBetName)
    TextView tvBetName;
    @Bind(R.id.editBetNumber)
    EditText editBetNumber;
    @Bind(R.id.editBetValue)
    EditText editBetValue;
    @Bind(R.id.btnPlace)
    Button btnPlace;

    /**
     * Result of the most recent duplicate check, kept in a field between clicks; each check
     * starts from true.
     */
    private boolean isValid = false;
    /**
     * Obtained from NetworkOperator.getInstance() in the constructor and used for every bet this
     * holder sends.
     */
    private NetworkOperator networkOperator;
    private Context context;
    /**
     * One dialog per holder, shown while a bet request runs and dismissed in both callback
     * methods.
     */
    private ProgressDialog progressDialog;
    /**
     * Mask watcher currently attached to editBetNumber, kept so the next bind can detach it before
     * adding a new one.
     */
    private MaskEditTextChangedListener mask;

    public BetViewHolder(Context context, ViewGroup parent, Picasso picasso) {
        super(context, parent, R.layout.bet_item);
        ButterKnife.bind(this, itemView);
        networkOperator = NetworkOperator.getInstance().init(context);
        this.context = context;
        this.progressDialog = new ProgressDialog(context, R.style.ProgressDialogTheme);
    }

    /**
     * Delegates to the three-argument constructor with the Picasso instance for this context; that
     * constructor does not store it.
     */
    public BetViewHolder(Context context, ViewGroup parent) {
        this(context, parent, Picasso.with(context));
        this.context = context;
        this.progressDialog = new ProgressDialog(context, R.style.ProgressDialogTheme);
    }

    @Override
    public void bindTo(final BetItem betItem) {

        if (mask != null) {
            editBetNumber.removeTextChangedListener(mask);
        }
        // Mask by bet type: types 1 and 2 take one two-digit number, type 3 takes two, type 4
        // takes three and any other type four, separated by ", ", giving entries such as "12, 34".
        if (betItem.getBetType() == 1 || betItem.getBetType() == 2) {
            mask = new MaskEditTextChangedListener("##", editBetNumber);
        } else if (betItem.getBetType() == 3) {
            mask = new MaskEditTextChangedListener("##, ##", editBetNumber);
        } else if (betItem.getBetType() == 4) {
            mask = new MaskEditTextChangedListener("##, ##, ##", editBetNumber);
        } else {
            mask = new MaskEditTextChangedListener("##, ##, ##, ##", editBetNumber);
        }
        // The previous bind's watcher was removed above, so a recycled holder keeps one.
        editBetNumber.addTextChangedListener(mask);

        tvBetName.setText(betItem.getName());

        btnPlace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The text as masked, e.g. "12, 34, 12" for three numbers.
                String betNumbers = editBetNumber.getText().toString();

                // Only a comma-separated entry is checked for repeats; a single number goes
                // straight to bet.
                if (betNumbers.contains(",")) {

                    // Pattern.quote makes the comma a literal separator; "12, 34, 12" splits into
                    // "12", " 34" and " 12", which trim() turns into comparable values.
                    String[] numbers = betNumbers.split(Pattern.quote(","));
                    isValid = true;
                    // Every pair with i != j is compared; a match breaks the inner loop and the
                    // check below stops the outer one, so isValid ends false as soon as any two
                    // numbers are equal. With "12, 34, 12", i = 0 meets j = 2 and the scan ends
                    // there.
                    for (int i = 0; i < numbers.length; i++) {
                        for (int j = numbers.length - 1; j >= 0; j--) {
                            if (i != j) {
                                if (numbers[i].trim().equals(numbers[j].trim())) {
                                    isValid = false;
                                    break;
                                } else {
                                    isValid = true;
                                }
                            }
                        }
                        if (!isValid) {
                            break;
                        }
                    }

                    // A repeated number shows a toast and sends nothing.
                    if (!isValid) {
                        Toast.makeText(v.getContext(), R.string.same_number, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    bet(betItem, betNumbers);

                } else {
                    bet(betItem, betNumbers);
                }

            }
        });

    }

    /**
     * Checks the amount first, then that numbers were entered, and only then asks for
     * confirmation; the request itself is sent from the dialog's OK button.
     */
    private void bet(final BetItem betItem, final String betNumbers) {
        // An amount that is not a whole number within int range counts as invalid, like an empty
        // one.
        int betValue;
        try {
            betValue = Integer.valueOf(editBetValue.getText().toString());
        } catch (NumberFormatException e) {
            betValue = 0;
        }
        // Empty, zero, negative and unparsable amounts all land here; "abc", for example, becomes
        // 0 through the catch above.
        if (TextUtils.isEmpty(editBetValue.getText().toString()) || betValue <= 0) {
            Toast.makeText(context, R.string.invalid_bet_gxu, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(editBetNumber.getText().toString())) {
            Toast.makeText(context, R.string.invalid_bet_number, Toast.LENGTH_SHORT).show();
        } else {
            new MaterialDialog.Builder(context)
                    .content(R.string.confirm_bet)
                    .positiveText(R.string.ok)
                    .negativeText(R.string.cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Logs a select-content analytics event tagged "Betting-Play" before
                            // sending the request.
                            Bundle bundle = new Bundle();
                            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Betting-Play");
                            FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                            progressDialog.show();
                            // The amount is parsed again from the field's text as it is when OK is
                            // pressed, and all whitespace is removed from the numbers, so "12, 34"
                            // is sent as "12,34"; the token is read from Remember under
                            // "accessToken".
                            networkOperator.placeBet(Remember.get("accessToken", ""), betItem.getId(), Integer.valueOf(editBetValue.getText().toString()), betNumbers.replaceAll("\\s+", ""), new CancelableCallback<ResponseBody>() {
                                @Override
                                public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                                    progressDialog.dismiss();
                                    // The body is read as a JSON object carrying error_code and
                                    // message; a missing body, or a read or parse failure, gives
                                    // the generic error toast.
                                    if (response != null && response.body() != null) {
                                        try {
                                            String result = response.body().string();
                                            JSONObject jsonObject = new JSONObject(result);
                                            int code = jsonObject.getInt("error_code");
                                            // error_code 0 means the bet was placed: new_gxu
                                            // replaces the stored balance, subscribers to the
                                            // "UpdateGxu" tag are notified, and the fields are
                                            // cleared for the next bet.
                                            if (code == 0) {
                                                int gxuRemain = jsonObject.getInt("new_gxu");
                                                Remember.put("gxu", gxuRemain);
                                                EventBus.getDefault().post("", "UpdateGxu");
                                                editBetNumber.setText("");
                                                editBetValue.setText("");
                                            }
                                            // The server's message is shown whether or not the bet
                                            // succeeded.
                                            Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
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
                                    // The progress dialog is dismissed here as in onSuccess, so a
                                    // failed request does not leave it on screen.
                                    progressDialog.dismiss();
                                    Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }).show();
        }
    }
}
