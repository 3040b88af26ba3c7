/*
 * Base of the app's activities: keeps the activity itself as mContext and the Firebase Analytics
 * instance in mFirebaseAnalytics, both set in onCreate before any subclass code runs after super.
 */
package com.lorvania.android;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

public class BaseActivity extends AppCompatActivity {
    protected Context mContext;
    protected FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }
}
