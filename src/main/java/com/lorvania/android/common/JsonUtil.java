/*
 * Converts server JSON responses into the app's model objects, with one static method per response
 * shape. Most methods read an array, usually under "data", and build one model per element, while
 * a few read a single object and fill one model. Every method catches JSONException, prints the
 * stack trace and returns what it built so far. A missing required key or a wrong type therefore
 * gives a partly filled object, or a list cut short at the failing element, rather than an
 * exception. No state is shared between calls, and the methods may be called in any order.
 */
package com.lorvania.android.common;

import com.lorvania.android.model.Banner;
import com.lorvania.android.model.BetItem;
import com.lorvania.android.model.Event;
import com.lorvania.android.model.Game;
import com.lorvania.android.model.GameCharacter;
import com.lorvania.android.model.GameServer;
import com.lorvania.android.model.GiftCode;
import com.lorvania.android.model.Inbox;
import com.lorvania.android.model.MiniGame;
import com.lorvania.android.model.News;
import com.lorvania.android.model.RewardItem;
import com.lorvania.android.model.SearchResult;
import com.lorvania.android.model.ShopItem;
import com.lorvania.android.model.ShopItemType;
import com.lorvania.android.model.User;
import com.lorvania.android.model.Video;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method here is stateless and static. Required fields use getString, getInt, getLong or
 * getBoolean, which throw when the key is absent; optional fields use optString or a has() check
 * first.
 */
public class JsonUtil {

	/**
	 * Reads a single game object passed in directly, not a wrapper. It fills fewer fields than
	 * parseGameResult: no short description and no small cover. If, say, "numPlayers" is missing,
	 * id, name, icon and genres are already set and every later field keeps the Game default.
	 */
	public static Game parseGameDetails(JSONObject gameObj) {
		Game game = new Game();
		try {
			game.setId(gameObj.getString("id"));
			game.setName(gameObj.getString("name"));
			game.setIconUrl(gameObj.getString("icon"));
			
			// Genres are copied into a plain String array the same size as the JSON array, so an
			// empty "genres" gives a zero-length array, not null. A missing "genres" key throws
			// and stops the parse here.
			JSONArray genresArr = gameObj.getJSONArray("genres");
			String genres[] = new String[genresArr.length()];
			for (int j = 0; j < genresArr.length(); j++) {
				genres[j] = genresArr.getString(j);
			}
			game.setGenres(genres);
			
			game.setTotalPlayers(gameObj.getInt("numPlayers"));
			game.setTotalComments(gameObj.getInt("numComments"));
			game.setDesc(gameObj.getString("desc"));
			game.setPackageName(gameObj.getString("packageName"));
			game.setCoverLg(gameObj.getString("coverlg"));
			// The install URL is nested: "installUrl" must be an object holding a "gp" string, or
			// parsing stops at this line.
			game.setInstallUrl(gameObj.getJSONObject("installUrl").getString("gp"));
			game.setLandingPage(gameObj.getString("landing"));
			// Only the fanpage and forum use optString, so a missing key yields an empty string
			// instead of aborting. Every field before these two is required.
			game.setFanpage(gameObj.optString("fanpage"));
			game.setForum(gameObj.optString("forum"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return game;
	}

	/**
	 * Flattens three optional sections of "data" into one list, in a fixed order: all games, then
	 * all news, then all events. For example, 2 games and 1 news item give a list of 3 with the
	 * games at indexes 0 and 1. One try block wraps all three loops, so a bad game entry also
	 * drops every news and event result.
	 */
	public static List<SearchResult> parseSearchResult(JSONObject jsonObject) {
		List<SearchResult> results = new ArrayList<SearchResult>();
		try {
			JSONObject object = jsonObject.getJSONObject("data");

			// The has() check lets a response leave out a section entirely without error. If
			// "data" itself is missing, the method throws before this line and returns an empty
			// list.
			if (object.has("games")) {
				JSONArray games = object.getJSONArray("games");
				int length = games.length();
				for (int i = 0; i < length; i++) {
					JSONObject resultObj = games.getJSONObject(i);
					SearchResult result = new SearchResult();
					result.setId(resultObj.getString("id"));
					result.setTitle(resultObj.getString("title"));
					result.setDesc(resultObj.getString("description"));
					result.setType(resultObj.getString("type"));
					
					// The branch looks at each item's own "type" field, not at the section it came
					// from. An item whose type is exactly "games" takes its thumbnail from "icon"
					// and gets no landing URL. Any other type needs both "thumb" and "landing".
					if (!resultObj.getString("type").equals("games"))
					{
						result.setThumb(resultObj.getString("thumb"));
						result.setLandingUrl(resultObj.getString("landing"));
					}
					else
					{
						result.setThumb(resultObj.getString("icon"));
					}
					
					results.add(result);
				}
			}
			
			if (object.has("news")) {
				JSONArray news = object.getJSONArray("news");
				int length = news.length();
				for (int i = 0; i < length; i++) {
					JSONObject resultObj = news.getJSONObject(i);
					SearchResult result = new SearchResult();
					result.setId(resultObj.getString("id"));
					result.setTitle(resultObj.getString("title"));
					result.setDesc(resultObj.getString("description"));
					result.setType(resultObj.getString("type"));
					
					// Same type rule as the games loop: a news entry whose type is "games" would
					// be read with "icon" and no landing URL.
					if (!resultObj.getString("type").equals("games"))
					{
						result.setThumb(resultObj.getString("thumb"));
						result.setLandingUrl(resultObj.getString("landing"));
					}
					else
					{
						result.setThumb(resultObj.getString("icon"));
					}
					
					results.add(result);
				}
			}
			
			if (object.has("events")) {
				JSONArray events = object.getJSONArray("events");
				int length = events.length();
				for (int i = 0; i < length; i++) {
					JSONObject resultObj = events.getJSONObject(i);
					SearchResult result = new SearchResult();
					result.setId(resultObj.getString("id"));
					result.setTitle(resultObj.getString("title"));
					result.setDesc(resultObj.getString("description"));
					result.setType(resultObj.getString("type"));
					
					// Same rule again for event entries. A missing "thumb" or "landing" here ends
					// the whole search parse, keeping only the results already added.
					if (!resultObj.getString("type").equals("games"))
					{
						result.setThumb(resultObj.getString("thumb"));
						result.setLandingUrl(resultObj.getString("landing"));
					}
					else
					{
						result.setThumb(resultObj.getString("icon"));
					}
					
					results.add(result);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return results;
	}

	/**
	 * Reads the list under "data" with the full field set, including short description and both
	 * covers. If element 3 of 5 fails, the returned list holds elements 0 to 2 only.
	 */
	public static List<Game> parseGameResult(JSONObject jsonObject) {
		List<Game> games = new ArrayList<Game>();
		try {
			JSONArray gamesArr = jsonObject.getJSONArray("data");
			int length = gamesArr.length();
			for (int i = 0; i < length; i++) {
				JSONObject gameObj = gamesArr.getJSONObject(i);
				Game game = new Game();
				game.setId(gameObj.getString("id"));
				game.setName(gameObj.getString("name"));
				game.setIconUrl(gameObj.getString("icon"));
				JSONArray genresArr = gameObj.getJSONArray("genres");
				String genres[] = new String[genresArr.length()];
				for (int j = 0; j < genresArr.length(); j++) {
					genres[j] = genresArr.getString(j);
				}
				game.setGenres(genres);
				game.setPackageName(gameObj.getString("packageName"));
				game.setTotalPlayers(gameObj.getInt("numPlayers"));
				game.setTotalComments(gameObj.getInt("numComments"));
				game.setDesc(gameObj.getString("desc"));
				game.setShortDesc(gameObj.getString("short_desc"));
				game.setCoverSm(gameObj.getString("coversm"));
				game.setCoverLg(gameObj.getString("coverlg"));
				game.setInstallUrl(gameObj.getJSONObject("installUrl").getString("gp"));
				game.setLandingPage(gameObj.getString("landing"));
				game.setFanpage(gameObj.optString("fanpage"));
				game.setForum(gameObj.optString("forum"));
				
				games.add(game);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return games;
	}

	/**
	 * Field-for-field the same mapping as parseGameResult. The only difference is that the array
	 * is read from the "games" key instead of "data".
	 */
	public static List<Game> parseGames(JSONObject jsonObject) {
		List<Game> games = new ArrayList<Game>();
		try {
			JSONArray gamesArr = jsonObject.getJSONArray("games");
			int length = gamesArr.length();
			for (int i = 0; i < length; i++) {
				JSONObject gameObj = gamesArr.getJSONObject(i);
				Game game = new Game();
				game.setId(gameObj.getString("id"));
				game.setName(gameObj.getString("name"));
				game.setIconUrl(gameObj.getString("icon"));
				JSONArray genresArr = gameObj.getJSONArray("genres");
				String genres[] = new String[genresArr.length()];
				for (int j = 0; j < genresArr.length(); j++) {
					genres[j] = genresArr.getString(j);
				}
				game.setGenres(genres);
				game.setPackageName(gameObj.getString("packageName"));
				game.setTotalPlayers(gameObj.getInt("numPlayers"));
				game.setTotalComments(gameObj.getInt("numComments"));
				game.setDesc(gameObj.getString("desc"));
				game.setShortDesc(gameObj.getString("short_desc"));
				game.setCoverSm(gameObj.getString("coversm"));
				game.setCoverLg(gameObj.getString("coverlg"));
				game.setInstallUrl(gameObj.getJSONObject("installUrl").getString("gp"));
				game.setLandingPage(gameObj.getString("landing"));
				game.setFanpage(gameObj.optString("fanpage"));
				game.setForum(gameObj.optString("forum"));
				
				games.add(game);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return games;
	}

	/**
	 * Each banner's "photo" object must supply the url, w and h values. Content id is chosen from
	 * the banner "type" below, and no branch throws for an unknown type.
	 */
	public static List<Banner> parseBanners(JSONObject jsonObject) {
		List<Banner> banners = new ArrayList<Banner>();
		try {
			JSONArray array = jsonObject.getJSONArray("banners");
			int length = array.length();
			for (int i = 0; i < length; i++) {
				JSONObject bannerObj = array.getJSONObject(i);
				Banner banner = new Banner();
				banner.setTarget(bannerObj.getString("target"));
				banner.setTargetType(bannerObj.getString("type"));
				banner.setImageUrl(bannerObj.getJSONObject("photo").getString("url"));
				banner.setWidth(bannerObj.getJSONObject("photo").getInt("w"));
				banner.setHeight(bannerObj.getJSONObject("photo").getInt("h"));
				// Only exact, case-sensitive type strings match. A type such as "link" fills the
				// target and photo but leaves the content id unset, and the banner is still added.
				if(banner.getTargetType().equals("app")) {
					banner.setContentId(bannerObj.getString("gameId"));
				}
				if(banner.getTargetType().equals("news")) {
					banner.setContentId(bannerObj.getString("newsId"));
				}
				if(banner.getTargetType().equals("event")) {
					banner.setContentId(bannerObj.getString("eventId"));
				}
				// Unlike the other types, "install" tolerates a missing "gameInstallUrl" because
				// of the has() guard; the content id then stays unset. When it is present, its
				// "gp" string becomes the content id rather than an id.
				if(banner.getTargetType().equals("install") && bannerObj.has("gameInstallUrl")) {
					banner.setContentId(bannerObj.getJSONObject("gameInstallUrl").getString("gp"));
				}
				banners.add(banner);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return banners;
	}

	/**
	 * All ten news fields are required. The JSON key "landing" maps to the url and "news_type"
	 * maps to the type. The timestamp is read with getLong, so large epoch values fit.
	 */
	public static List<News> parseNews(JSONObject jsonObject) {
		List<News> newsList = new ArrayList<News>();
		try {
			JSONArray newsArr = jsonObject.getJSONArray("data");
			int length = newsArr.length();
			for (int i = 0; i < length; i++) {
				JSONObject newsObj = newsArr.getJSONObject(i);
				News news = new News();
				news.setId(newsObj.getString("id"));
				news.setGameName(newsObj.getString("gameName"));
				news.setGameIcon(newsObj.getString("gameIcon"));
				news.setDesc(newsObj.getString("description"));
				news.setGameId(newsObj.getString("gameId"));
				news.setThumb(newsObj.getString("thumb"));
				news.setTimestamp(newsObj.getLong("timestamp"));
				news.setTitle(newsObj.getString("title"));
				news.setType(newsObj.getString("news_type"));
				news.setUrl(newsObj.getString("landing"));
				newsList.add(news);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newsList;
	}
	
	/**
	 * Reads fifteen required event fields, including a boolean "joined" and an int "totalJoined".
	 * The "from" and "to" values are kept as raw strings with no date parsing. Any missing field
	 * ends the list at that element.
	 */
	public static List<Event> parseEvents(JSONObject jsonObject) {
		List<Event> eventList = new ArrayList<Event>();
		try {
			JSONArray eventArr = jsonObject.getJSONArray("data");
			int length = eventArr.length();
			for (int i = 0; i < length; i++) {
				JSONObject eventObj = eventArr.getJSONObject(i);
				Event event = new Event();
				event.setId(eventObj.getString("id"));
				event.setGameName(eventObj.getString("gameName"));
				event.setGameIcon(eventObj.getString("gameIcon"));
				event.setDesc(eventObj.getString("description"));
				event.setGameId(eventObj.getString("gameId"));
				event.setThumb(eventObj.getString("thumb"));
				event.setTimestamp(eventObj.getLong("timestamp"));
				event.setTitle(eventObj.getString("title"));
				event.setType(eventObj.getString("event_type"));
				event.setLandingUrl(eventObj.getString("landing_url"));
				event.setName(eventObj.getString("name"));
				event.setStartTime(eventObj.getString("from"));
				event.setEndTime(eventObj.getString("to"));
				event.setJoined(eventObj.getBoolean("joined"));
				event.setTotalJoined(eventObj.getInt("totalJoined"));
				eventList.add(event);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return eventList;
	}
	
	/**
	 * Gift-code JSON keys differ from the setter names: "num" becomes the total, "giftcode_name"
	 * the name and "giftcode_type" the type. Start and end dates stay as raw strings.
	 */
	public static List<GiftCode> parseGiftCode(JSONObject jsonObject) {
		List<GiftCode> giftCodeList = new ArrayList<GiftCode>();
		try {
			JSONArray gcArr = jsonObject.getJSONArray("data");
			int length = gcArr.length();
			for (int i = 0; i < length; i++) {
				JSONObject gcObj = gcArr.getJSONObject(i);
				GiftCode giftCode = new GiftCode();
				giftCode.setId(gcObj.getString("id"));
				giftCode.setGameName(gcObj.getString("gameName"));
				giftCode.setThumb(gcObj.getString("thumb"));
				giftCode.setShortDesc(gcObj.getString("short_description"));
				giftCode.setGameId(gcObj.getString("gameId"));
				giftCode.setName(gcObj.getString("giftcode_name"));
				giftCode.setTitle(gcObj.getString("title"));
				giftCode.setType(gcObj.getString("giftcode_type"));
				giftCode.setLandingUrl(gcObj.getString("landing_url"));
				giftCode.setStartDate(gcObj.getString("start_date"));
				giftCode.setEndDate(gcObj.getString("end_date"));
				giftCode.setTotal(gcObj.getInt("num"));
				giftCode.setRemain(gcObj.getInt("remain"));
				giftCodeList.add(giftCode);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return giftCodeList;
	}

	/**
	 * Parses the reply to claiming a code: only thumb, name and the code value under "data" are
	 * set. On failure the returned GiftCode is never null but may lack the code.
	 */
	public static GiftCode parseReceiveGiftCode(JSONObject jsonObject) {
		GiftCode giftCode = new GiftCode();
		try {
			JSONObject data = jsonObject.getJSONObject("data");
			giftCode.setThumb(data.getString("thumb"));
			giftCode.setName(data.getString("giftcode_name"));
			giftCode.setCode(data.getString("giftcode_value"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return giftCode;
	}

	/**
	 * The offset is the rank before the first user in this page. It is incremented before each
	 * use, so ranks start at offset plus one. For example, offset 20 with three users gives
	 * positions 21, 22 and 23. Because the int is passed by value, the caller's variable is
	 * unchanged.
	 */
	public static List<User> parseTopRich(JSONObject jsonObject, int offset) {
		List<User> userList = new ArrayList<User>();
		try {
			JSONArray userArr = jsonObject.getJSONArray("data");
			int length = userArr.length();
			for (int i = 0; i < length; i++) {
				offset++;
				JSONObject userObj = userArr.getJSONObject(i);
				User user = new User();
				user.setUserId(userObj.getString("user_id"));
				user.setUserName(userObj.getString("username"));
				user.setDisplayName(userObj.getString("name"));
				user.setAvatar(userObj.getString("avatar"));
				user.setEmail(userObj.getString("email"));
				user.setPhone(userObj.getString("phone"));
				user.setBirthday(userObj.getString("birthday"));
				user.setAddress(userObj.getString("address"));
				user.setStatus(userObj.getString("status"));
				user.setGxu(userObj.getInt("gxu"));
				user.setTimestamp(userObj.getLong("timestamp"));
				user.setPosition(offset);
				userList.add(user);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return userList;
	}
	
	/**
	 * Messages sit one level deeper, under data.messages. If "data" is not an object or "messages"
	 * is not an array, the result is empty. Time is kept as a string.
	 */
	public static List<Inbox> parseInbox(JSONObject jsonObject) {
		List<Inbox> inboxList = new ArrayList<Inbox>();
		try {
			JSONArray inboxArr = jsonObject.getJSONObject("data").getJSONArray("messages");
			int length = inboxArr.length();
			for (int i = 0; i < length; i++) {
				JSONObject inboxObj = inboxArr.getJSONObject(i);
				Inbox inbox = new Inbox();
				inbox.setContent(inboxObj.getString("content"));
				inbox.setId(inboxObj.getString("message_id"));
				inbox.setLink(inboxObj.getString("link"));
				inbox.setLinkTitle(inboxObj.getString("link_title"));
				inbox.setStatus(inboxObj.getString("status"));
				inbox.setTime(inboxObj.getString("time"));
				inboxList.add(inbox);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return inboxList;
	}

	/**
	 * Fills one User from "data" with the same fields as the top-rich entries plus an activation
	 * flag. That flag is read as an int from "is_active", not a boolean. No rank position is set
	 * here.
	 */
	public static User parseUserInfo(JSONObject jsonObject) {
		User user = new User();
		try {
			JSONObject userObj = jsonObject.getJSONObject("data");
			user.setUserId(userObj.getString("user_id"));
			user.setUserName(userObj.getString("username"));
			user.setDisplayName(userObj.getString("name"));
			user.setAvatar(userObj.getString("avatar"));
			user.setEmail(userObj.getString("email"));
			user.setPhone(userObj.getString("phone"));
			user.setBirthday(userObj.getString("birthday"));
			user.setAddress(userObj.getString("address"));
			user.setStatus(userObj.getString("status"));
			user.setGxu(userObj.getInt("gxu"));
			user.setTimestamp(userObj.getLong("timestamp"));
			user.setIsActivated(userObj.getInt("is_active"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return user;
	}

	/**
	 * Each shop category needs id, name and description. An empty "data" array yields an empty
	 * list.
	 */
	public static List<ShopItemType> parseShopItemTypes(JSONObject jsonObject) {
		List<ShopItemType> shopItemTypes = new ArrayList<ShopItemType>();
		try {
			JSONArray data = jsonObject.getJSONArray("data");
			int length = data.length();
			for (int i = 0; i < length; i++) {
				JSONObject object = data.getJSONObject(i);
				ShopItemType shopItemType = new ShopItemType();
				shopItemType.setId(object.getString("id"));
				shopItemType.setName(object.getString("name"));
				shopItemType.setDesc(object.getString("description"));
				shopItemTypes.add(shopItemType);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return shopItemTypes;
	}

	/**
	 * Price and quantity are read as ints with getInt, so those JSON values must be numbers or
	 * numeric strings.
	 */
	public static List<ShopItem> parseShopItems(JSONObject jsonObject) {
		List<ShopItem> items = new ArrayList<ShopItem>();
		try {
			JSONArray data = jsonObject.getJSONArray("data");
			int length = data.length();
			for (int i = 0; i < length; i++) {
				JSONObject object = data.getJSONObject(i);
				ShopItem item = new ShopItem();
				item.setId(object.getString("id"));
				item.setName(object.getString("name"));
				item.setDesc(object.getString("description"));
				item.setImage(object.getString("image"));
				item.setPrice(object.getInt("price"));
				item.setQuantity(object.getInt("quantity"));
				items.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return items;
	}
	
	/**
	 * The id comes from "minigame_id", not "id".
	 */
	public static List<MiniGame> parseMiniGames(JSONObject jsonObject) {
		List<MiniGame> miniGames = new ArrayList<MiniGame>();
		try {
			JSONArray data = jsonObject.getJSONArray("data");
			int length = data.length();
			for (int i = 0; i < length; i++) {
				JSONObject object = data.getJSONObject(i);
				MiniGame miniGame = new MiniGame();
				miniGame.setId(object.getString("minigame_id"));
				miniGame.setName(object.getString("name"));
				miniGame.setImage(object.getString("image"));
				miniGame.setPrice(object.getInt("price"));
				miniGames.add(miniGame);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return miniGames;
	}

	/**
	 * Reads the id from "game_id", unlike the other game parsers which use "id". Only name, icon
	 * and the last-used character and server are filled.
	 */
	public static List<Game> parseSupportedGames(JSONObject jsonObject) {
		List<Game> games = new ArrayList<Game>();
		try {
			JSONArray gamesArr = jsonObject.getJSONArray("data");
			int length = gamesArr.length();
			for (int i = 0; i < length; i++) {
				JSONObject gameObj = gamesArr.getJSONObject(i);
				Game game = new Game();
				game.setId(gameObj.getString("game_id"));
				game.setName(gameObj.getString("name"));
				game.setIconUrl(gameObj.getString("icon"));
				
				// "last_used" must exist and be an object. An empty object means nothing was used
				// yet, and both values are set to empty strings so they are never null. A
				// non-empty object must then hold both names.
				JSONObject lastUsedObj = gameObj.getJSONObject("last_used");
				if(lastUsedObj.length() > 0) {
					game.setLastUsedChar(lastUsedObj.getString("character_name"));
					game.setLastUsedServer(lastUsedObj.getString("server_name"));
				} else {
					game.setLastUsedChar("");
					game.setLastUsedServer("");
				}
				games.add(game);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return games;
	}

	/**
	 * The JSON "probability" is stored as the success rate and must be an int; a decimal value
	 * would be truncated by getInt. The value stays a string.
	 */
	public static List<RewardItem> parseRewardItems(JSONObject jsonObject) {
		List<RewardItem> rewardItems = new ArrayList<RewardItem>();
		try {
			JSONArray arr = jsonObject.getJSONArray("data");
			int length = arr.length();
			for (int i = 0; i < length; i++) {
				JSONObject obj = arr.getJSONObject(i);
				RewardItem rewardItem = new RewardItem();
				rewardItem.setId(obj.getString("id"));
				rewardItem.setName(obj.getString("name"));
				rewardItem.setImage(obj.getString("image"));
				rewardItem.setValue(obj.getString("value"));
				rewardItem.setSuccessRate(obj.getInt("probability"));
				rewardItem.setType(obj.getString("type"));
				rewardItems.add(rewardItem);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rewardItems;
	}

	/**
	 * Parses a single won reward from "data". Its keys differ from the list form: "reward_id" and
	 * "reward_type", plus "user_reward_id" stored through setRewardCharId.
	 */
	public static RewardItem parseReward(JSONObject jsonObject) {
		RewardItem rewardItem = new RewardItem();
		try {
			JSONObject data = jsonObject.getJSONObject("data");
			rewardItem.setId(data.getString("reward_id"));
			rewardItem.setName(data.getString("name"));
			rewardItem.setImage(data.getString("image"));
			rewardItem.setValue(data.getString("value"));
			rewardItem.setType(data.getString("reward_type"));
			rewardItem.setRewardCharId(data.getString("user_reward_id"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rewardItem;
	}

	/**
	 * View count is read as an int. The game name from "gameName" is stored as the video's
	 * description.
	 */
	public static List<Video> parseVideos(JSONObject jsonObject) {
		List<Video> videos = new ArrayList<Video>();
		try {
			JSONArray arr = jsonObject.getJSONArray("data");
			int length = arr.length();
			for (int i = 0; i < length; i++) {
				JSONObject obj = arr.getJSONObject(i);
				Video video = new Video();
				video.setId(obj.getString("id"));
				video.setGameIcon(obj.getString("gameIcon"));
				video.setTitle(obj.getString("title"));
				video.setType(obj.getString("type"));
				video.setImage(obj.getString("image"));
				video.setUrl(obj.getString("url"));
				video.setView(obj.getInt("view"));
				video.setDesc(obj.getString("gameName"));
				videos.add(video);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return videos;
	}

	/**
	 * Builds a two-level structure: each server carries its own list of characters. A character
	 * missing "character_id" or "character_name" throws out of both loops, so that server and all
	 * later servers are dropped.
	 */
	public static List<GameServer> parseGameServers(JSONObject jsonObject) {
		List<GameServer> gameServers = new ArrayList<GameServer>();
		try {
			JSONArray arr = jsonObject.getJSONArray("data");
			int length = arr.length();
			for (int i = 0; i < length; i++) {
				JSONObject obj = arr.getJSONObject(i);
				GameServer gameServer = new GameServer();
				gameServer.setId(obj.getString("server_id"));
				gameServer.setName(obj.getString("server_name"));
				
				JSONArray charArr = obj.getJSONArray("characters");
				// A fresh list per server keeps characters from leaking between servers. An empty
				// "characters" array gives an empty list, not null.
				List<GameCharacter> characters = new ArrayList<GameCharacter>();
				for (int j = 0; j < charArr.length(); j++) {
					GameCharacter character = new GameCharacter();
					JSONObject charObj = charArr.getJSONObject(j);
					character.setId(charObj.getString("character_id"));
					character.setName(charObj.getString("character_name"));
					characters.add(character);
				}
				gameServer.setCharacters(characters);
				gameServers.add(gameServer);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return gameServers;
	}

	public static List<RewardItem> parseRewardHistory(JSONObject jsonObject) {
		List<RewardItem> rewardItems = new ArrayList<RewardItem>();
		try {
			JSONArray arr = jsonObject.getJSONArray("data");
			int length = arr.length();
			for (int i = 0; i < length; i++) {
				JSONObject obj = arr.getJSONObject(i);
				RewardItem rewardItem = new RewardItem();
				// History rows come in two shapes, so id, type and value are guarded with has()
				// while name, image, character, server, game and status stay required.
				rewardItem.setName(obj.getString("name"));
				if(obj.has("reward_id"))
					rewardItem.setId(obj.getString("reward_id"));
				// Because this check runs after the "reward_id" one, "item_id" wins when a row has
				// both.
				if(obj.has("item_id"))
					rewardItem.setId(obj.getString("item_id"));
				if(obj.has("type"))
					rewardItem.setType(obj.getString("type"));
				// Likewise "item_type" overrides "type" when both are present. If neither is
				// present, the type stays at its RewardItem default.
				if(obj.has("item_type"))
					rewardItem.setType(obj.getString("item_type"));
				if(obj.has("value"))
					rewardItem.setValue(obj.getString("value"));
				rewardItem.setImage(obj.getString("image"));
				rewardItem.setCharName(obj.getString("character_name"));
				rewardItem.setServerName(obj.getString("server_name"));
				rewardItem.setGameName(obj.getString("game"));
				rewardItem.setStatus(obj.getString("status"));
				rewardItems.add(rewardItem);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rewardItems;
	}

	/**
	 * Takes the array itself rather than a wrapper object. It reads only identity, text, the large
	 * cover, landing and install fields, with no genres, counts or small cover.
	 */
	public static List<Game> parsePlayingGames(JSONArray jsonArray) {
		List<Game> games = new ArrayList<Game>();
		try {
			int length = jsonArray.length();
			for (int i = 0; i < length; i++) {
				JSONObject gameObj = jsonArray.getJSONObject(i);
				Game game = new Game();
				game.setId(gameObj.getString("id"));
				game.setName(gameObj.getString("name"));
				game.setIconUrl(gameObj.getString("icon"));
				game.setPackageName(gameObj.getString("packageName"));
				game.setDesc(gameObj.getString("desc"));
				game.setShortDesc(gameObj.getString("short_desc"));
				game.setCoverLg(gameObj.getString("coverlg"));
				game.setLandingPage(gameObj.getString("landing"));
				game.setInstallUrl(gameObj.getJSONObject("installUrl").getString("gp"));
				games.add(game);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return games;
	}

	/**
	 * The bet type is an int code taken as-is from "bet_type".
	 */
	public static List<BetItem> parseBetItem(JSONObject jsonObject) {
		List<BetItem> betItems = new ArrayList<BetItem>();
		try {
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			int length = jsonArray.length();
			for (int i = 0; i < length; i++) {
				JSONObject betObj = jsonArray.getJSONObject(i);
				BetItem betItem = new BetItem();
				betItem.setId(betObj.getString("id"));
				betItem.setName(betObj.getString("name"));
				betItem.setBetType(betObj.getInt("bet_type"));
				betItems.add(betItem);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return betItems;
	}

	/**
	 * "number" is kept as a single string, and the point amounts and status are ints. A row
	 * missing any of these ends the list at that row.
	 */
	public static List<BetItem> parseBetHistory(JSONObject jsonObject) {
		List<BetItem> betItems = new ArrayList<BetItem>();
		try {
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			int length = jsonArray.length();
			for (int i = 0; i < length; i++) {
				JSONObject betObj = jsonArray.getJSONObject(i);
				BetItem betItem = new BetItem();
				betItem.setId(betObj.getString("id"));
				betItem.setNumbers(betObj.getString("number"));
				betItem.setBetValue(betObj.getInt("bet_point"));
				betItem.setWinValue(betObj.getInt("win_point"));
				betItem.setStatus(betObj.getInt("status"));
				betItem.setTimestamp(betObj.getLong("timestamp"));
				betItems.add(betItem);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return betItems;
	}
}
