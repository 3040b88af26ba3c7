/*
 * The app's Application class (named in the manifest): sets up what no screen does itself, once,
 * before any activity runs: the Remember store, Parse (its server from Constants, so the
 * "lorvania.server" setting moves it to the stand-in) and Dexter's permission helper.
 */
package com.lorvania.android;

import android.app.Application;

import com.karumi.dexter.Dexter;
import com.lorvania.android.common.Constants;
import com.lorvania.android.common.Remember;
import com.parse.Parse;

public class LorvaniaApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Remember.init(this);
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(Constants.PARSE_APP_ID)
                .clientKey(Constants.PARSE_CLIENT_KEY)
                .server(Constants.getParseServerUrl())
                .build());
        Dexter.initialize(this);
    }
}
