/*
 * Checks the home screen's start: registering the device, fetching the YouTube key, listing the
 * categories, and starting the player from a thumbnail. It also covers two failures, no network
 * and an unreachable server. Each test runs against the local backend set up by AppTest.
 */
package com.ralvevio.kannadasong.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvevio.kannadasong.R;
import com.ralvevio.kannadasong.utils.Const;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {

    @Test
    public void startRegistersTheDeviceFetchesTheKeyAndListsTheCategories() throws Exception {
        // Fixes ANDROID_ID so the registration line the backend records can be matched exactly.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
        MainActivity main = openMain();

        // The backend answered with user id 1 and the key the test started it with.
        assertEquals(1, MainActivity.userId);
        assertEquals("test-key", Const.YoutubeApiKey);
        assertTrue(api.stored.contains("user 1 device device-7"));
        View row = item(main.recyclerView, 0);
        assertEquals("Devotional", text(row, R.id.tvCategoryName));
        assertEquals("Devotional song 1", text(item(row.findViewById(R.id.recyclerView), 0), R.id.tvTitle));
    }

    @Test
    public void tappingAThumbnailPlaysThatVideo() throws Exception {
        MainActivity main = openMain();
        // Row 1 is Film Songs; its first thumbnail starts VideoPlayActivity with the video's id,
        // title and category id.
        RecyclerView videos = item(main.recyclerView, 1).findViewById(R.id.recyclerView);
        item(videos, 0).findViewById(R.id.ivThumbnail).performClick();

        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("film01", intent.getStringExtra("videoid"));
        assertEquals("Film song 1", intent.getStringExtra("title"));
        assertEquals("2", intent.getStringExtra("categoryid"));
    }

    @Test
    public void withoutANetworkItSaysSoAndCallsNothing() {
        // A null active network makes Const.isNetworkAvailable false, so onCreate only shows a
        // toast.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        start(MainActivity.class, new Intent());

        assertEquals(context.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        // The backend recorded no line, so no request was sent.
        assertTrue(api.stored.isEmpty());
    }

    @Test
    public void aFailedCallSaysSomethingWentWrong() throws Exception {
        // With the server stopped, all three requests fail. Only the category request shows a
        // toast, and only after its background attempt, hence the wait.
        api.stop();
        start(MainActivity.class, new Intent());

        waitFor(() -> context.getString(R.string.something_went_wrong).equals(ShadowToast.getTextOfLatestToast()));
    }
}
