/*
 * Declares two form-encoded ticket-creation calls that post to the same create.php endpoint with
 * identical fields, the second adding an attachments field.
 */
package com.lorvania.android.network;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface LorvaniaSupportService {
    /**
     * topicId and timestamp are sent as their decimal text in the form body; nothing here converts
     * date, so its unit is whatever the caller passes.
     */
    @FormUrlEncoded
    @POST("api_open/tickets/create.php")
    Call<ResponseBody> createTicket(@Field("access_token") String accessToken,
                         @Field("subject") String subject,
                         @Field("message") String message,
                         @Field("topic_id") int topicId,
                         @Field("game_id") String gameId,
                         @Field("character_name") String characterName,
                         @Field("server_name") String serverName,
                         @Field("date") long timestamp
    );

    /**
     * All attachments travel in one string field, so the caller serialises them before the call.
     */
    @FormUrlEncoded
    @POST("api_open/tickets/create.php")
    Call<ResponseBody> createTicketWithAttachments(@Field("access_token") String accessToken,
                         @Field("subject") String subject,
                         @Field("message") String message,
                         @Field("topic_id") int topicId,
                         @Field("game_id") String gameId,
                         @Field("character_name") String characterName,
                         @Field("server_name") String serverName,
                         @Field("date") long timestamp,
                         @Field("attachments") String attachments
    );
}
