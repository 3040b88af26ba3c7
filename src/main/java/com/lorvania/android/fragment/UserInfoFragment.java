/*
 * Shows a user's profile in editable fields and sends edits to the server. newInstance stores the
 * User in the arguments, initVariables reads it back and builds a Custom Tabs intent, and
 * onCreateView inflates the layout, binds the views, fills them from the User and wires two
 * buttons. The update button checks that the full name is not empty, then posts name, phone,
 * birthday and address through NetworkOperator and shows the JSON reply in a Snackbar. The date
 * button opens a calendar picker whose choice comes back through onDateSet and is written into the
 * birthday field.
 */
package com.lorvania.android.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.customtabs.CustomTabsIntent;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.codetroopers.betterpickers.calendardatepicker.MonthAdapter;
import com.lorvania.android.R;
import com.lorvania.android.model.User;
import com.lorvania.android.network.CancelableCallback;
import com.lorvania.android.network.NetworkOperator;

import java.io.IOException;
import java.util.Calendar;

import me.zhanghai.android.customtabshelper.CustomTabsHelperFragment;

import okhttp3.ResponseBody;

import org.chromium.customtabsclient.CustomTabsActivityHelper;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class UserInfoFragment extends BaseFragment implements
        CalendarDatePickerDialogFragment.OnDateSetListener {

    /**
     * Tag given to the update callback and passed to CancelableCallback.cancel in onDetach, so
     * both refer to the same group of calls.
     */
    private static final Object TAG = UserInfoFragment.class.getSimpleName();

    @Bind(R.id.tilFullname)
    TextInputLayout tilFullname;

    @Bind(R.id.editFullname)
    EditText editFullname;

    @Bind(R.id.editEmail)
    EditText editEmail;

    @Bind(R.id.editPhone)
    EditText editPhone;

    @Bind(R.id.editBirthday)
    EditText editBirthday;

    @Bind(R.id.editAddress)
    EditText editAddress;

    @Bind(R.id.btnUpdate)
    Button btnUpdate;

    @Bind(R.id.btnDatePicker)
    Button btnDatePicker;

    private User user;
    private CustomTabsHelperFragment mCustomTabsHelperFragment;
    private CustomTabsIntent customTabsIntent;

    /**
     * Stores the user under the "user" key, the key initVariables reads back.
     */
    public static UserInfoFragment newInstance(User user) {
        UserInfoFragment fragment = new UserInfoFragment();
        Bundle data = new Bundle();
        data.putParcelable("user", user);
        fragment.setArguments(data);
        return fragment;
    }

    public UserInfoFragment() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void initVariables() {
        // onCreateView dereferences user, so this must have run before the view is built; a
        // fragment made without newInstance has no arguments, and getArguments() then returns
        // null.
        user = getArguments().getParcelable("user");

        mCustomTabsHelperFragment = CustomTabsHelperFragment.attachTo(this);
        customTabsIntent = new CustomTabsIntent.Builder()
                .enableUrlBarHiding()
                .setToolbarColor(getResources().getColor(R.color.colorPrimary))
                .setShowTitle(true)
                .build();
    }

    @Override
    public void loadData() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.fragment_user_info, container, false);
        // Must come before any field access below, because the view fields stay null until bound.
        ButterKnife.bind(this, mParent);

        editFullname.setText(user.getDisplayName());
        editEmail.setText(user.getEmail());
        editPhone.setText(user.getPhone());
        editBirthday.setText(user.getBirthday());
        editAddress.setText(user.getAddress());

        // Full name and address are always made editable, but phone only when it starts empty, so
        // an existing phone number stays as the layout set it; email and birthday are not touched
        // here.
        editFullname.setEnabled(true);
        if(TextUtils.isEmpty(editPhone.getText().toString())) {
            editPhone.setEnabled(true);
        }
        editAddress.setEnabled(true);

        btnUpdate.setVisibility(View.VISIBLE);
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty name only sets the layout's error and sends nothing; email is never
                // sent, even if it was edited.
                if(TextUtils.isEmpty(editFullname.getText().toString())) {
                    tilFullname.setError(getString(R.string.fullname_empty));
                } else {
                    NetworkOperator.getInstance().init(mContext)
                            .updateProfile(
                                    editFullname.getText().toString(),
                                    editPhone.getText().toString(),
                                    editBirthday.getText().toString(),
                                    editAddress.getText().toString(),
                                    new CancelableCallback<ResponseBody>(TAG) {

                                        @Override
                                        public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                                            // A missing response or body gets the generic error
                                            // text instead of a parsed message.
                                            if (response == null || response.body() == null) {
                                                Snackbar.make(btnUpdate, R.string.error, Snackbar.LENGTH_SHORT).show();
                                                return;
                                            }
                                            try {
                                                // The body is read into a string once and parsed as
                                                // JSON; a missing error_code or message throws
                                                // JSONException, which the catch below turns into
                                                // the generic error.
                                                String result = response.body().string();
                                                JSONObject jsonObject = new JSONObject(result);
                                                int code = jsonObject.getInt("error_code");
                                                // Only error_code 0 disables the button, blocking a
                                                // second submit; the server's message is shown
                                                // whatever the code.
                                                if (code == 0) {
                                                    btnUpdate.setEnabled(false);
                                                }
                                                Snackbar.make(btnUpdate, jsonObject.getString("message"), Snackbar.LENGTH_SHORT).show();
                                            } catch (IOException | JSONException e) {
                                                e.printStackTrace();
                                                Snackbar.make(btnUpdate, R.string.error, Snackbar.LENGTH_SHORT).show();
                                            }
                                        }

                                        @Override
                                        public void onFailure(Throwable error) {
                                            Snackbar.make(btnUpdate, R.string.error, Snackbar.LENGTH_SHORT).show();
                                        }
                                    });
                }
            }
        });

        btnDatePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dates are measured from today: with current year Y the picker allows Y-80 to
                // Y-10 on today's month and day and opens on Y-27.
                Calendar calendar = Calendar.getInstance();
                MonthAdapter.CalendarDay minDate = new MonthAdapter.CalendarDay(calendar.get(Calendar.YEAR) - 80,
                        calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                MonthAdapter.CalendarDay maxDate = new MonthAdapter.CalendarDay(calendar.get(Calendar.YEAR) - 10,
                        calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

                CalendarDatePickerDialogFragment cdp = new CalendarDatePickerDialogFragment()
                        .setOnDateSetListener(UserInfoFragment.this)
                        .setFirstDayOfWeek(Calendar.MONDAY)
                        .setPreselectedDate(calendar.get(Calendar.YEAR) - 27, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
                        .setDateRange(minDate, maxDate)
                        .setThemeLight();
                cdp.show(getFragmentManager(), "DATE_PICKER");
            }
        });

        return mParent;
    }

    @Override
    public void onDetach() {
        // Cancels calls under TAG, the tag the update callback was created with, before the
        // fragment detaches.
        CancelableCallback.cancel(TAG);
        super.onDetach();
    }

    @Override
    public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
        String date;
        // The picker's month is taken as zero-based, so one is added before formatting.
        monthOfYear = monthOfYear + 1;
        String month;
        // Month and day are zero-padded to two digits: monthOfYear 2 and dayOfMonth 5 become "03"
        // and "05", giving the year followed by "/03/05".
        if(monthOfYear < 10) {
            month = "0" + monthOfYear;
        } else {
            month = monthOfYear + "";
        }
        String day;
        if(dayOfMonth < 10) {
            day = "0" + dayOfMonth;
        } else {
            day = dayOfMonth + "";
        }
        date = year + "/" + month + "/" + day;
        editBirthday.setText(date);
    }

    /**
     * Fallback for a URI that Custom Tabs cannot open: tries any activity that handles ACTION_VIEW
     * for it, and shows a toast if none exists.
     */
    private final CustomTabsActivityHelper.CustomTabsFallback mCustomTabsFallback = new CustomTabsActivityHelper.CustomTabsFallback() {
        @Override
        public void openUri(Activity activity, Uri uri) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(activity, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            }
        }
    };
}
