/*
 * Holds the URLs of a backend HTTP API as static string constants. Each URL is the base path plus
 * a script name and a fixed db parameter, and most end with an open parameter, such as "&userid=",
 * whose value the caller appends, followed by any further "&name=value" pairs.
 */
package com.ralvevio.kannadasong.api;

public class ApiConfig {
    /**
     * Every constant below is built from this path when the class loads, so changing it moves
     * every endpoint at once.
     */
    private static final String BASE_URL = "http://videoapi.example/videoapi_2020/";
    private static final String DATABASE = "ohm_kannada_songs";

    public static final String GET_CATEGORY_VIDEOS = BASE_URL + "get_categories.php?db=" + DATABASE;

    /**
     * The caller appends the category id and then its own pairs; CategoryMoreActivity adds userid,
     * limit and offset after it.
     */
    public static final String GET_VIDEOS_OF_CATEGORY = BASE_URL + "get_video_of_category.php?db=" + DATABASE + "&catid=";

    public static final String GET_SEARCH_VIDEOS = BASE_URL + "get_search.php?db=" + DATABASE + "&userid=";

    public static final String SAVE_DELETED_VIDEO = BASE_URL + "save_deleted_video.php?db=" + DATABASE + "&ytcode=";

    public static final String GET_KEYS = BASE_URL + "get_keys.php?db=" + DATABASE;

    public static final String SAVE_USER = BASE_URL + "save_user.php?db=" + DATABASE + "&deviceid=";

    public static final String SAVE_USER_VIDEO = BASE_URL + "save_user_video.php?db=" + DATABASE + "&userid=";

    public static final String SET_BOOKMARK = BASE_URL + "set_bookmark_video.php?db=" + DATABASE + "&ycode=";

    public static final String SET_FAVOURITE = BASE_URL + "set_favourite_video.php?db=" + DATABASE + "&ycode=";

    public static final String GET_FAVOURITES_VIDEOS = BASE_URL + "get_favourites.php?db=" + DATABASE + "&userid=";

    public static final String GET_BOOKMARKS_VIDEOS = BASE_URL + "get_bookmarks.php?db=" + DATABASE + "&userid=";

    public static final String GET_RECENT_VIDEOS = BASE_URL + "get_recent.php?db=" + DATABASE + "&userid=";

    public static final String GET_SUGGESTED_VIDEOS = BASE_URL + "get_suggested.php?db=" + DATABASE + "&userid=";

    public static final String GET_POPULAR_VIDEOS = BASE_URL + "get_popular.php?db=" + DATABASE + "&userid=";

    public static final String GET_MOST_LIKED_VIDEOS = BASE_URL + "get_most_liked.php?db=" + DATABASE + "&userid=";

    /**
     * After the user id, the caller adds "&feedback=" with the text URL-encoded.
     */
    public static final String SAVE_FEEDBACK = BASE_URL + "save_feedback.php?db=" + DATABASE + "&userid=";

    public static final String GET_RECENTLY_PLAYED = BASE_URL + "get_recently_played.php?db=" + DATABASE + "&userid=";
}
