/*
 * Declares the form-encoded Retrofit calls for password, Facebook and Google sign-in and for
 * account registration against the game/ endpoints. Each call puts api_key and lang in the URL
 * query and everything else in the POST body. Each returns the raw response for the caller to
 * parse.
 */
package com.lorvania.android.network;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface LegacyLoginService {
    @FormUrlEncoded
    @POST("game/login")
    Call<ResponseBody> login(@Query("api_key") String apiKey,
                             @Query("lang") String lang,
                             @Field("username") String username,
                             @Field("password") String password,
                             @Field("device_id") String deviceID,
                             @Field("device_os") String deviceOS,
                             @Field("device_os_version") String deviceOSVersion,
                             @Field("client_version") String clientVersion
    );

    /**
     * Same body as login except that username and password are replaced by a single Facebook
     * access token.
     */
    @FormUrlEncoded
    @POST("game/login_facebook")
    Call<ResponseBody> loginFacebook(@Query("api_key") String apiKey,
                             @Query("lang") String lang,
                             @Field("facebook_access_token") String facebookToken,
                             @Field("device_id") String deviceID,
                             @Field("device_os") String deviceOS,
                             @Field("device_os_version") String deviceOSVersion,
                             @Field("client_version") String clientVersion
    );

    /**
     * Mirrors loginFacebook field for field, with the token sent under google_access_token.
     */
    @FormUrlEncoded
    @POST("game/login_google")
    Call<ResponseBody> loginGoogle(@Query("api_key") String apiKey,
                                     @Query("lang") String lang,
                                     @Field("google_access_token") String googleToken,
                                     @Field("device_id") String deviceID,
                                     @Field("device_os") String deviceOS,
                                     @Field("device_os_version") String deviceOSVersion,
                                     @Field("client_version") String clientVersion
    );

    /**
     * Unlike the three login calls, register sends an email field and no client_version.
     */
    @FormUrlEncoded
    @POST("game/register")
    Call<ResponseBody> register(@Query("api_key") String apiKey,
                             @Query("lang") String lang,
                             @Field("username") String username,
                             @Field("password") String password,
                             @Field("email") String email,
                             @Field("device_id") String deviceID,
                             @Field("device_os") String deviceOS,
                             @Field("device_os_version") String deviceOSVersion
    );


}
