/*
 * Fetches Google user info for an OAuth access token sent as a query parameter.
 */
package com.lorvania.android.network;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface GoogleAuthService {

    @GET("oauth2/v1/userinfo")
    Call<ResponseBody> auth(@Query("access_token") String accessToken);
}
