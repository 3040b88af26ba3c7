/*
 * Lists the Retrofit calls for the main content API: games, news, events, gift codes, videos,
 * search, the signed-in user's profile, inbox and played games, and phone and email verification.
 * Listing calls page with an int limit and a cursor string. User-specific calls take the whole
 * Authorization header value as a string, so the caller supplies any scheme prefix itself.
 */
package com.lorvania.android.network;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Retrofit endpoints of the main Lorvania API; every call returns the raw body, so callers parse
 * JSON themselves.
 */
public interface LorvaniaApiService {
    /**
     * Exchanges an Appota token for a Lorvania session; form-encoded, so the token goes in the
     * request body.
     */
    @FormUrlEncoded
    @POST("api/login/appota_access_token")
    Call<ResponseBody> loginLorvania(@Field("appota_token") String appotaToken);

    /**
     * The argument is sent verbatim as the Authorization header; the same path answers a POST in
     * updateProfile.
     */
    @GET("api/users/profile")
    Call<ResponseBody> getUserProfile(@Header("Authorization") String authorization);

    @GET("api/get/mini-games?client_type=android")
    Call<ResponseBody> getMiniGames();

    @GET("api/get/banner?client_type=android")
    Call<ResponseBody> getBanners(@Query("page") String page);

    /**
     * A null cursor is left out of the query by Retrofit.
     */
    @GET("api/games/events?client_type=android")
    Call<ResponseBody> getEvents(@Query("limit") int limit, @Query("cursor") String cursor);

    @GET("api/games/events/{eventId}?client_type=android")
    Call<ResponseBody> getEventDetails(@Path("eventId") String eventId);

    @GET("api/news?client_type=android")
    Call<ResponseBody> getNews(@Query("limit") int limit, @Query("cursor") String cursor);

    @GET("api/news/{newsId}?client_type=android")
    Call<ResponseBody> getNewsDetails(@Path("newsId") String newsId);

    @GET("api/games?client_type=android")
    Call<ResponseBody> listGame(@Query("limit") int limit, @Query("cursor") String cursor);

    @GET("api/search")
    Call<ResponseBody> search(@Query("keyword") String keyword);

    @GET("api/games/{gameId}?client_type=android")
    Call<ResponseBody> getGameDetails(@Path("gameId") String gameId);

    @GET("api/search/games")
    Call<ResponseBody> searchGame(@Query("keyword") String keyword, @Query("limit") int limit, @Query("cursor") String cursor);

    /**
     * Overloaded with the two-String getGiftCode below, which hits a different path; the argument
     * types decide which one runs.
     */
    @GET("api/giftcode?client_type=android")
    Call<ResponseBody> getGiftCode(@Query("limit") int limit, @Query("cursor") String cursor);

    @FormUrlEncoded
    @POST("api/verify/send")
    Call<ResponseBody> verifySMS(@Header("Authorization") String authorization, @Field("phone") String phone);

    @FormUrlEncoded
    @POST("api/verify/check")
    Call<ResponseBody> checkVerificationCode(@Header("Authorization") String authorization, @Field("phone") String phone, @Field("code") String code);

    @FormUrlEncoded
    @POST("api/verify/email")
    Call<ResponseBody> verifyEmail(@Header("Authorization") String authorization, @Field("email") String email);

    /**
     * Receiving a code authenticates through an access_token query parameter, not the
     * Authorization header used by the profile and inbox calls.
     */
    @GET("api/giftcode/receive/{giftcode_id}?client_type=android")
    Call<ResponseBody> getGiftCode(@Path("giftcode_id") String giftcodeId, @Query("access_token") String accessToken);

    /**
     * Same path as the int-limit getGiftCode, narrowed by gameId; getGameNews below does the same
     * for news.
     */
    @GET("api/giftcode?client_type=android")
    Call<ResponseBody> getGameGiftCode(@Query("gameId") String gameId, @Query("limit") int limit, @Query("cursor") String cursor);

    @GET("api/news?client_type=android")
    Call<ResponseBody> getGameNews(@Query("gameId") String gameId, @Query("limit") int limit, @Query("cursor") String cursor);

    @GET("api/search/suggest?client_type=android")
    Call<ResponseBody> getSearchSuggestion(@Query("keyword") String keyword, @Query("limit") int limit);

    /**
     * Arguments run cursor, type, limit, unlike the limit-first listing calls; swapping cursor and
     * type still compiles because both are Strings.
     */
    @GET("api/videos")
    Call<ResponseBody> getVideos(@Query("cursor") String cursor, @Query("type") String type, @Query("limit") int limit);

    @GET("api/videos/{video_id}")
    Call<ResponseBody> getVideoDetails(@Path("video_id") String video_id);

    @GET("api/users/inbox?client_type=android")
    Call<ResponseBody> getInboxMessages(@Header("Authorization") String authorization, @Query("filter") String filter, @Query("store") String store, @Query("limit") int limit, @Query("cursor") String cursor);

    /**
     * Shares the inbox path with getInboxMessages but POSTs message_id in a form body.
     */
    @FormUrlEncoded
    @POST("api/users/inbox?client_type=android")
    Call<ResponseBody> readMessage(@Header("Authorization") String authorization, @Field("message_id") String message_id);

    @FormUrlEncoded
    @POST("api/users/profile")
    Call<ResponseBody> updateProfile(@Header("Authorization") String authorization, @Field("fullname") String fullname, @Field("phone") String phone, @Field("birthday") String birthday, @Field("address") String address);

    @GET("api/users/played_games")
    Call<ResponseBody> getPlayingGames(@Header("Authorization") String authorization, @Query("cursor") String cursor, @Query("limit") int limit);

    /**
     * games is a single form field, so the caller must encode the whole list into one string
     * first.
     */
    @FormUrlEncoded
    @POST("api/users/played_games")
    Call<ResponseBody> setPlayingGames(@Header("Authorization") String authorization, @Field("games") String games);

    @GET("api/users?client_type=android")
    Call<ResponseBody> getTopRich(@Query("limit") int limit, @Query("cursor") String cursor);
}
