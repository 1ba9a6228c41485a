/*
 * Process-wide helpers: a connectivity check, the YouTube key that MainActivity fills from the
 * backend, and a rating flag persisted in the app's private SharedPreferences file. The rating
 * getter and setter depend on sharing the same file name and key, so changing either constant
 * hides values saved earlier.
 */
package com.ralvevio.kannadasong.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Const {

    public static final String SHAREDPREFERENCE = "KannadaSongPreferences";
    private static final String RATING_GIVEN = "RATING_GIVEN";

    /**
     * Written on the main thread when the key request answers; until then it holds its initial
     * value.
     */
    public static String YoutubeApiKey = "";

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // False both with no active network and with one that is not yet connected.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static int getRatingGiven(Context context) {
        // Gives 0 when no status was ever saved.
        return context.getSharedPreferences(SHAREDPREFERENCE, Context.MODE_PRIVATE).getInt(RATING_GIVEN, 0);
    }

    public static void saveRatingGivenStatus(Context context, int status) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following getRatingGiven already sees the new status.
        context.getSharedPreferences(SHAREDPREFERENCE, Context.MODE_PRIVATE).edit().putInt(RATING_GIVEN, status).apply();
    }
}
