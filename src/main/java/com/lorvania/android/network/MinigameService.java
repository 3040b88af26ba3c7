/*
 * Declares the Retrofit calls for mini-games, betting and the item shop, plus game server lookup
 * and character updates. The endpoints differ in which token they take and the key that carries
 * it: appota_access_token, game_access_token, lorvania_access_token or plain access_token, sent in
 * the query for GETs and in the form body for POSTs. The paged calls here take an int page and
 * limit instead of a cursor.
 */
package com.lorvania.android.network;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface MinigameService {

    @GET("api/servers")
    Call<ResponseBody> getServers(@Query("appota_access_token") String appotaAccessToken, @Query("game_id") String gameId);

    /**
     * Takes a game_access_token rather than the appota_access_token that getServers uses.
     */
    @FormUrlEncoded
    @POST("api/character/update")
    Call<ResponseBody> updateCharacterInfoForMiniGame(@Field("game_access_token") String gameToken,
                                      @Field("character_name") String characterName,
                                      @Field("server_name") String serverName,
                                      @Field("user_reward_id") String userRewardId);

    @GET("api/minigame/list_reward")
    Call<ResponseBody> getListReward(@Query("game_access_token") String gameToken);

    @FormUrlEncoded
    @POST("api/minigame/get_reward")
    Call<ResponseBody> getReward(@Field("game_access_token") String gameToken,
                                 @Field("server_name") String serverName,
                                 @Field("character_name") String gameCharacterName);

    /**
     * Takes the token under the generic access_token key, unlike the game_access_token calls
     * above.
     */
    @FormUrlEncoded
    @POST("api/minigame/login")
    Call<ResponseBody> loginMiniGame(@Field("game_id") String gameId,
                                     @Field("minigame_id") String minigameId,
                                     @Field("access_token") String accessToken);

    /**
     * Parameters run limit then page, while getBetHistory takes page then limit; both are ints, so
     * swapped arguments still compile.
     */
    @GET("api/minigame/get_history")
    Call<ResponseBody> getMiniGameHistory(
            @Query("appota_access_token") String accessToken,
            @Query("minigame_id") String minigameId,
            @Query("limit") int limit,
            @Query("page") int page
    );

    /**
     * Betting endpoints name their token lorvania_access_token.
     */
    @GET("api/betting/get_config")
    Call<ResponseBody> getBetConfig(@Query("lorvania_access_token") String accessToken);

    @GET("api/betting/get_history")
    Call<ResponseBody> getBetHistory(@Query("lorvania_access_token") String accessToken,
                                      @Query("config_id") String configId,
                                      @Query("page") int page,
                                      @Query("limit") int limit);

    /**
     * gxu_amount is an int and bet_value a String, both sent in the form body along with the
     * config id.
     */
    @FormUrlEncoded
    @POST("api/betting/place_bet")
    Call<ResponseBody> placeBet(@Field("lorvania_access_token") String accessToken,
                                @Field("config_id") String configId,
                                @Field("gxu_amount") int gxu_amount,
                                @Field("bet_value") String bet_value);

    @GET("api/shopping/list_games")
    Call<ResponseBody> getListGame(@Query("appota_access_token") String accessToken);

    @GET("api/shopping/list_item_types?client_type=android")
    Call<ResponseBody> getShopItemTypes();

    /**
     * getShopItems and getShopItemsByGame hit the same path; the second only adds game_id, and a
     * null type_id is dropped from the query.
     */
    @GET("api/shopping/list_items?client_type=android")
    Call<ResponseBody> getShopItems(@Query("limit") int limit, @Query("page") int page, @Query("type_id") String type_id );

    @GET("api/shopping/list_items?client_type=android")
    Call<ResponseBody> getShopItemsByGame(@Query("limit") int limit, @Query("page") int page, @Query("type_id") String type_id, @Query("game_id") String game_id);

    /**
     * The purchase authenticates with a plain access_token field and sends the server and
     * character names alongside the item id.
     */
    @FormUrlEncoded
    @POST("api/shopping/buy_item")
    Call<ResponseBody> buyItem(@Field("item_id") String item_id,
                               @Field("access_token") String access_token,
                               @Field("server_name") String server_name,
                               @Field("character_name") String character_name);

    @GET("api/shopping/get_history")
    Call<ResponseBody> getShopHistory(@Query("appota_access_token") String accessToken, @Query("limit") int limit, @Query("page") int page);

    @GET("api/games/list")
    Call<ResponseBody> getSupportedGames(@Query("minigame_id") String minigameId, @Query("appota_access_token") String appotaAccessToken);

    @GET("api/minigames/list")
    Call<ResponseBody> getMinigames();
}
