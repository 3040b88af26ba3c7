/*
 * Sends each server request of the app through one shared object. getInstance returns it, and init
 * must run before any request method, because init sets the context and the four Retrofit services
 * those methods call. Each request method passes its arguments on, adds fixed values, and enqueues
 * the call, so Retrofit hands the reply to the given callback later. Some methods read a stored
 * token while others take one as a parameter. getParseConfig is the one blocking call: it uses the
 * shared OkHttp client directly and returns text or null.
 */
package com.lorvania.android.network;

import android.content.Context;
import android.provider.Settings;

import com.lorvania.android.common.Constants;
import com.lorvania.android.common.Remember;
import com.lorvania.android.common.Util;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import retrofit2.Callback;
import retrofit2.Retrofit;

/**
 * The one way to the servers: a singleton holding the Retrofit services, with one method per
 * request the screens make. Each method adds what the screen does not give (page size, api key,
 * language, device fields, the Authorization header from Remember) and enqueues the call with the
 * screen's callback. init builds the services from the base URLs of Constants, read anew on every
 * init. Every reply is the raw body; the screens parse it.
 */
public class NetworkOperator {

    /**
     * Page size of every paged list whose screen gives none.
     */
    private static final int LIMIT = 20;

    /**
     * Created on the first getInstance call and shared by every caller after that.
     */
    private static NetworkOperator instance;

    /**
     * The four Retrofit instances and getParseConfig all use this one client, so they share its
     * connection pool and dispatcher.
     */
    private final OkHttpClient client = new OkHttpClient();

    /**
     * Set by init to the application context, so the singleton does not keep an activity alive;
     * deviceId and login read it.
     */
    private Context context;
    /**
     * Each of the four services stays null until init runs, so calling a request method before
     * init throws a NullPointerException.
     */
    private LorvaniaApiService apiService;
    private MinigameService minigameService;
    private LegacyLoginService legacyLoginService;
    private LorvaniaSupportService supportService;

    /**
     * Only creates the object and does not call init, so callers must still call init before any
     * request.
     */
    public static NetworkOperator getInstance() {
        if (instance == null) {
            instance = new NetworkOperator();
        }
        return instance;
    }

    /**
     * Builds all four services again on every call, so a later init picks up base URLs that
     * Constants now returns differently. It returns this so a caller can chain
     * getInstance().init(context).
     */
    public NetworkOperator init(Context context) {
        this.context = context.getApplicationContext();
        apiService = retrofit(Constants.getApiUrl()).create(LorvaniaApiService.class);
        minigameService = retrofit(Constants.getMinigameUrl()).create(MinigameService.class);
        legacyLoginService = retrofit(Constants.getLoginUrl()).create(LegacyLoginService.class);
        supportService = retrofit(Constants.getSupportUrl()).create(LorvaniaSupportService.class);
        return this;
    }

    /**
     * No converter factory is added, so the services can only declare Retrofit's built-in body
     * types, such as ResponseBody. Retrofit rejects a baseUrl that does not end in "/".
     */
    private Retrofit retrofit(String baseUrl) {
        return new Retrofit.Builder().baseUrl(baseUrl).client(client).build();
    }

    /**
     * Reads the stored "accessToken", or an empty string when none is stored, and passes it as the
     * first argument of the apiService calls that use the logged-in user.
     */
    private String authorization() {
        return Remember.get("accessToken", "");
    }

    /**
     * Reads ANDROID_ID through the context that init stores, so it depends on init having run.
     */
    private String deviceId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    // Account

    public void register(String username, String email, String password, CancelableCallback<ResponseBody> callback) {
        // The service takes the password before the email, which is the reverse of this method's
        // parameter order.
        legacyLoginService.register(Constants.API_KEY, Constants.LANG, username, password, email,
                deviceId(), "Android", Constants.OS_VERSION).enqueue(callback);
    }

    /**
     * Username and password login, for the login screen.
     */
    public void login(String username, String password, CancelableCallback<ResponseBody> callback) {
        // Sends the same fixed fields as register, plus the app version that Util reads through
        // the stored context.
        legacyLoginService.login(Constants.API_KEY, Constants.LANG, username, password,
                deviceId(), "Android", Constants.OS_VERSION, Util.getAppVersion(context)).enqueue(callback);
    }

    /**
     * Uses the token the caller passes in, not one from Remember.
     */
    public void loginLorvania(String appotaToken, CancelableCallback<ResponseBody> callback) {
        apiService.loginLorvania(appotaToken).enqueue(callback);
    }

    /**
     * Takes the token as a parameter rather than calling authorization().
     */
    public void getUserProfile(String accessToken, CancelableCallback<ResponseBody> callback) {
        apiService.getUserProfile(accessToken).enqueue(callback);
    }

    public void updateProfile(String fullname, String phone, String birthday, String address, CancelableCallback<ResponseBody> callback) {
        // Uses the stored access token, so the user must be logged in.
        apiService.updateProfile(authorization(), fullname, phone, birthday, address).enqueue(callback);
    }

    /**
     * Takes the token from the caller, like getUserProfile.
     */
    public void verifyEmail(String accessToken, String email, CancelableCallback<ResponseBody> callback) {
        apiService.verifyEmail(accessToken, email).enqueue(callback);
    }

    // Inbox

    public void getInboxMessages(String cursor, CancelableCallback<ResponseBody> callback) {
        // The two nulls leave the service's filter arguments unset, so every message is listed,
        // LIMIT per page, starting from cursor.
        apiService.getInboxMessages(authorization(), null, null, LIMIT, cursor).enqueue(callback);
    }

    public void readMessage(String messageId, CancelableCallback<ResponseBody> callback) {
        apiService.readMessage(authorization(), messageId).enqueue(callback);
    }

    /**
     * The inbox filtered to unread messages; the caller reads data.total_unread.
     */
    public void getUnreadInbox(CancelableCallback<ResponseBody> callback) {
        // Same service call as getInboxMessages, with the "unread" filter and an empty cursor.
        apiService.getInboxMessages(authorization(), "unread", null, LIMIT, "").enqueue(callback);
    }

    // Search

    public void getSearchSuggestion(String keyword, CancelableCallback<ResponseBody> callback) {
        // LIMIT is passed as the maximum number of suggestions.
        apiService.getSearchSuggestion(keyword, LIMIT).enqueue(callback);
    }

    public void search(String keyword, CancelableCallback<ResponseBody> callback) {
        // No page size or cursor, so the whole result comes back in one reply.
        apiService.search(keyword).enqueue(callback);
    }

    public void searchGame(String keyword, String cursor, CancelableCallback<ResponseBody> callback) {
        apiService.searchGame(keyword, LIMIT, cursor).enqueue(callback);
    }

    // Games, news, events

    public void getGames(String cursor, CancelableCallback<ResponseBody> callback) {
        // Paged by cursor, with LIMIT games per request.
        apiService.listGame(LIMIT, cursor).enqueue(callback);
    }

    /**
     * One game by id, for the game details screen.
     */
    public void getGameDetails(String gameId, CancelableCallback<ResponseBody> callback) {
        apiService.getGameDetails(gameId).enqueue(callback);
    }

    public void getBanners(String page, CancelableCallback<ResponseBody> callback) {
        apiService.getBanners(page).enqueue(callback);
    }

    public void getNews(String cursor, CancelableCallback<ResponseBody> callback) {
        apiService.getNews(LIMIT, cursor).enqueue(callback);
    }

    public void getNewsDetails(String newsId, CancelableCallback<ResponseBody> callback) {
        apiService.getNewsDetails(newsId).enqueue(callback);
    }

    public void getGameNews(String gameId, String cursor, CancelableCallback<ResponseBody> callback) {
        apiService.getGameNews(gameId, LIMIT, cursor).enqueue(callback);
    }

    public void getEvents(String cursor, CancelableCallback<ResponseBody> callback) {
        apiService.getEvents(LIMIT, cursor).enqueue(callback);
    }

    /**
     * One event by id, for the event details screen.
     */
    public void getEventDetails(String eventId, CancelableCallback<ResponseBody> callback) {
        apiService.getEventDetails(eventId).enqueue(callback);
    }

    // Gift codes

    public void getGiftCode(String cursor, CancelableCallback<ResponseBody> callback) {
        // This overload takes one id and lists gift codes page by page. The three-argument
        // overload below claims a single code.
        apiService.getGiftCode(LIMIT, cursor).enqueue(callback);
    }

    /**
     * Claims the gift code for the user.
     */
    public void getGiftCode(String giftcodeId, String accessToken, CancelableCallback<ResponseBody> callback) {
        apiService.getGiftCode(giftcodeId, accessToken).enqueue(callback);
    }

    /**
     * Accepts any Retrofit Callback, not only a CancelableCallback.
     */
    public void getGameGiftCode(String gameId, String cursor, Callback<ResponseBody> callback) {
        apiService.getGameGiftCode(gameId, LIMIT, cursor).enqueue(callback);
    }

    // Videos

    public void getVideos(String cursor, String type, CancelableCallback<ResponseBody> callback) {
        // This service call takes the page size last, after cursor and type.
        apiService.getVideos(cursor, type, LIMIT).enqueue(callback);
    }

    public void getVideoDetails(String videoId, CancelableCallback<ResponseBody> callback) {
        apiService.getVideoDetails(videoId).enqueue(callback);
    }

    // Playing games, top rich

    public void getPlayingGames(String accessToken, String cursor, CancelableCallback<ResponseBody> callback) {
        // Cursor comes before the page size in this call.
        apiService.getPlayingGames(accessToken, cursor, LIMIT).enqueue(callback);
    }

    public void setPlayingGames(String accessToken, String games, CancelableCallback<ResponseBody> callback) {
        apiService.setPlayingGames(accessToken, games).enqueue(callback);
    }

    /**
     * The only paged list here where the caller chooses the page size instead of LIMIT.
     */
    public void getTopRich(int limit, String cursor, CancelableCallback<ResponseBody> callback) {
        apiService.getTopRich(limit, cursor).enqueue(callback);
    }

    // Mini-games

    public void getMinigames(CancelableCallback<ResponseBody> callback) {
        minigameService.getMinigames().enqueue(callback);
    }

    public void getSupportedGames(String miniGameId, String appotaToken, CancelableCallback<ResponseBody> callback) {
        minigameService.getSupportedGames(miniGameId, appotaToken).enqueue(callback);
    }

    public void loginMiniGame(String gameId, String miniGameId, String appotaToken, CancelableCallback<ResponseBody> callback) {
        minigameService.loginMiniGame(gameId, miniGameId, appotaToken).enqueue(callback);
    }

    public void getListRewards(String gameToken, CancelableCallback<ResponseBody> callback) {
        minigameService.getListReward(gameToken).enqueue(callback);
    }

    public void getReward(String gameToken, String serverName, String charName, CancelableCallback<ResponseBody> callback) {
        minigameService.getReward(gameToken, serverName, charName).enqueue(callback);
    }

    public void updateCharacterInfoForMiniGame(String gameToken, String charName, String serverName, String userRewardId, CancelableCallback<ResponseBody> callback) {
        minigameService.updateCharacterInfoForMiniGame(gameToken, charName, serverName, userRewardId).enqueue(callback);
    }

    public void getServers(String appotaToken, String gameId, CancelableCallback<ResponseBody> callback) {
        minigameService.getServers(appotaToken, gameId).enqueue(callback);
    }

    public void getMiniGameHistory(String appotaToken, String miniGameId, int page, CancelableCallback<ResponseBody> callback) {
        // Paged by page number, not cursor, with LIMIT passed before the page.
        minigameService.getMiniGameHistory(appotaToken, miniGameId, LIMIT, page).enqueue(callback);
    }

    // Betting

    public void getBetConfig(String accessToken, CancelableCallback<ResponseBody> callback) {
        minigameService.getBetConfig(accessToken).enqueue(callback);
    }

    public void getBetHistory(String accessToken, String configId, int page, CancelableCallback<ResponseBody> callback) {
        // Here the page comes before LIMIT, the reverse of getMiniGameHistory.
        minigameService.getBetHistory(accessToken, configId, page, LIMIT).enqueue(callback);
    }

    public void placeBet(String accessToken, String configId, int gxuAmount, String betValue, CancelableCallback<ResponseBody> callback) {
        // gxuAmount is passed through as given; this method does no range check.
        minigameService.placeBet(accessToken, configId, gxuAmount, betValue).enqueue(callback);
    }

    // Shop

    public void getListGameForShop(String appotaToken, CancelableCallback<ResponseBody> callback) {
        minigameService.getListGame(appotaToken).enqueue(callback);
    }

    /**
     * The item types, one shop tab each.
     */
    public void getShopItemTypes(CancelableCallback<ResponseBody> callback) {
        minigameService.getShopItemTypes().enqueue(callback);
    }

    public void getShopItems(int page, String typeId, CancelableCallback<ResponseBody> callback) {
        // The service takes LIMIT, page, then the type id.
        minigameService.getShopItems(LIMIT, page, typeId).enqueue(callback);
    }

    public void getShopItemsByGame(String gameId, int page, String typeId, CancelableCallback<ResponseBody> callback) {
        // Same order as getShopItems, with the game id last.
        minigameService.getShopItemsByGame(LIMIT, page, typeId, gameId).enqueue(callback);
    }

    public void buyItem(String itemId, String appotaToken, String serverName, String charName, CancelableCallback<ResponseBody> callback) {
        minigameService.buyItem(itemId, appotaToken, serverName, charName).enqueue(callback);
    }

    public void getShopHistory(String appotaToken, int page, CancelableCallback<ResponseBody> callback) {
        minigameService.getShopHistory(appotaToken, LIMIT, page).enqueue(callback);
    }

    // Support

    /**
     * A support ticket sent with the user's Appota token.
     */
    public void createTicket(String subject, String message, int topicId, String gameId, String characterName,
                             String serverName, long timestamp, CancelableCallback<ResponseBody> callback) {
        // Uses the stored "appotaToken", not the "accessToken" that authorization() reads, and an
        // empty string when none is stored.
        supportService.createTicket(Remember.get("appotaToken", ""), subject, message, topicId, gameId,
                characterName, serverName, timestamp).enqueue(callback);
    }

    /**
     * As createTicket, with the pictures already encoded into one string.
     */
    public void createTicketWithAttachments(String subject, String message, int topicId, String gameId,
                                            String characterName, String serverName, long timestamp,
                                            String attachments, CancelableCallback<ResponseBody> callback) {
        // Same stored token and argument order as createTicket, with the attachment string last.
        supportService.createTicketWithAttachments(Remember.get("appotaToken", ""), subject, message, topicId,
                gameId, characterName, serverName, timestamp, attachments).enqueue(callback);
    }

    // Parse

    /**
     * Blocking GET of the Parse config (REST "config" on Parse's server URL). The body as text,
     * or null when the request fails.
     */
    public String getParseConfig() {
        // "config" is appended straight to the server URL, so getParseServerUrl must end in "/"
        // for the path to come out as .../config.
        Request request = new Request.Builder()
                .url(Constants.getParseServerUrl() + "config")
                .header("X-Parse-Application-Id", Constants.PARSE_APP_ID)
                .header("X-Parse-Client-Key", Constants.PARSE_CLIENT_KEY)
                .build();
        // execute() blocks the calling thread, so this must not run on the main thread, where
        // Android throws NetworkOnMainThreadException.
        try {
            okhttp3.Response response = client.newCall(request).execute();
            if (!response.isSuccessful()) {
                // Closing the failed response releases its connection, since its body is never
                // read.
                response.close();
                return null;
            }
            // string() reads the whole body and closes it. An IOException thrown while reading is
            // caught below.
            return response.body().string();
        } catch (IOException e) {
            // A network or read failure gives null, just as a non-2xx status does, so callers must
            // check for null.
            return null;
        }
    }
}
