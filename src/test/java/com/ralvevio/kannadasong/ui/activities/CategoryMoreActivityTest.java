/*
 * Checks the category's full-list screen end to end against the local backend. It covers paging
 * ten at a time, dropping videos reported to the backend as gone from YouTube, favourites,
 * retrying a failed page, hiding the loader on failure, and the rating dialog on back. Each test
 * either opens the screen as a user would, through openCategory, or starts it directly with catid
 * and name extras. Checks on the backend read api.stored, the lines the local server recorded.
 */
package com.ralvevio.kannadasong.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvevio.kannadasong.R;
import com.ralvevio.kannadasong.utils.Const;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Launcher;

public class CategoryMoreActivityTest extends AppTest {

    @Test
    public void moreListsTheCategoryTenAtATimeAndATapPlays() throws Exception {
        CategoryMoreActivity more = openCategory();
        assertEquals("Devotional", more.getSupportActionBar().getTitle());
        // The action bar shows the category name as title and an up arrow.
        assertTrue((more.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // the first page, less the video gone from YouTube
        waitFor(() -> more.adapter.getItemCount() == 9 && api.stored.contains("removed devotional03"));

        // Scrolling far past the end brings the last item within the listener's threshold of two,
        // which asks for page two.
        more.recyclerView.scrollBy(0, 10000);
        more.recyclerView.scrollBy(0, -1); // while the next page is asked for: not asked again
        waitFor(() -> more.adapter.getItemCount() > 9);
        // Idles for a second with a condition that never holds, so any duplicate page request has
        // time to land; the returned result is ignored.
        Launcher.idleUntil(() -> false, 1000);
        // The count rose by exactly one, so the scroll back did not load the same page again.
        assertEquals(10, more.adapter.getItemCount());
        more.recyclerView.scrollToPosition(9);
        waitFor(() -> item(more.recyclerView, 9) != null);
        assertEquals("Devotional song 12", text(item(more.recyclerView, 9), R.id.tvTitle));

        // A thumbnail tap starts the player with the video's id and its favourite flag, 0 for a
        // video not yet liked.
        item(more.recyclerView, 9).findViewById(R.id.ivThumbnail).performClick();
        Intent intent = shadowOf(more).getNextStartedActivity();
        assertEquals("devotional12", intent.getStringExtra("videoid"));
        assertEquals(0, intent.getIntExtra("isFav", -1));

        // Up finishes the screen straight away, unlike back, which in the rating tests below opens
        // a dialog first.
        shadowOf(more).clickMenuItem(android.R.id.home);
        assertTrue(more.isFinishing());
    }

    @Test
    public void theHeartTogglesTheFavouriteAndTheNextListShowsIt() throws Exception {
        CategoryMoreActivity more = openCategory();
        // Tapping the first video's heart sends a favourite line with user id 1, as registered by
        // openMain, and the icon turns filled.
        item(more.recyclerView, 0).findViewById(R.id.ivFav).performClick();
        waitFor(() -> api.stored.contains("favourite 1 devotional01 1")
                && icon(item(more.recyclerView, 0).findViewById(R.id.ivFav)) == R.drawable.ic_favorite_black_24dp);

        // A second screen for the same category, built from the same intent, loads afresh from the
        // backend, so its filled heart shows the favourite was stored and not only drawn.
        CategoryMoreActivity next = start(CategoryMoreActivity.class, more.getIntent());
        waitFor(() -> item(next.recyclerView, 1) != null);
        assertEquals(R.drawable.ic_favorite_black_24dp, icon(item(next.recyclerView, 0).findViewById(R.id.ivFav)));
        assertEquals(R.drawable.ic_favorite_border_black_24dp, icon(item(next.recyclerView, 1).findViewById(R.id.ivFav)));
    }

    @Test
    @Config(qualifiers = "w480dp") // the home row lays out three videos
    public void aVideoGoneFromYouTubeIsReportedDroppedAndLeftOutOfLaterLists() throws Exception {
        CategoryMoreActivity more = openCategory();
        waitFor(() -> api.stored.contains("removed devotional03") && more.adapter.getItemCount() == 9);
        // With devotional03 dropped, position 2 holds song 4.
        assertEquals("Devotional song 4", text(item(more.recyclerView, 2), R.id.tvTitle));

        MainActivity main = openMain();
        View row = item(main.recyclerView, 0);
        // The home row, loaded after the report, also leaves the removed video out.
        assertEquals("Devotional song 4", text(item(row.findViewById(R.id.recyclerView), 2), R.id.tvTitle));
    }

    @Test
    @Config(qualifiers = "w480dp") // the home row lays out three videos
    public void twoThumbnailsFailingTogetherAreBothDroppedInEachList() throws Exception {
        // Film Songs' second and third videos are gone from YouTube; a fresh backend lists them for each screen
        MainActivity main = openMain();
        RecyclerView row = item(main.recyclerView, 1).findViewById(R.id.recyclerView);
        // Film Songs' row keeps only two videos, song 1 and song 4, so both failures were dropped
        // and neither removal undid the other.
        waitFor(() -> api.stored.contains("removed film03") && row.getAdapter().getItemCount() == 2);
        assertEquals("Film song 4", text(item(row, 1), R.id.tvTitle));

        // Restarting between screens keeps one screen's reports from serving the next;
        // startBackend also resets userId and the key.
        stopBackend();
        startBackend();
        CategoryMoreActivity more = start(CategoryMoreActivity.class, new Intent().putExtra("catid", "2").putExtra("name", "Film Songs"));
        waitFor(() -> api.stored.contains("removed film03") && more.adapter.getItemCount() == 2);

        stopBackend();
        startBackend();
        // The player's suggestions for category 2 must drop the same two videos.
        VideoPlayActivity play = start(VideoPlayActivity.class, new Intent().putExtra("videoid", "film01").putExtra("categoryid", "2"));
        waitFor(() -> api.stored.contains("removed film03") && play.adapter.getItemCount() == 2);
    }

    @Test
    public void aFailedNextPageIsAskedForAgainOnTheNextScroll() throws Exception {
        CategoryMoreActivity more = openCategory();
        waitFor(() -> more.adapter.getItemCount() == 9);
        // With the server down, the request for the next page fails.
        stopBackend();
        more.recyclerView.scrollBy(0, 10000);
        Launcher.idleUntil(() -> false, 1000);

        startBackend();
        // A small scroll once the server is back asks for the page again and the list grows, so a
        // failure does not leave paging stuck.
        more.recyclerView.scrollBy(0, -1);
        waitFor(() -> more.adapter.getItemCount() > 9);
    }

    @Test
    public void aFailedPageHidesTheLoader() throws Exception {
        // Stopped before the screen starts, so the first page already fails; the loading indicator
        // must still end up hidden and the list empty.
        api.stop();
        CategoryMoreActivity more = start(CategoryMoreActivity.class, new Intent().putExtra("catid", "1").putExtra("name", "Devotional"));
        waitFor(() -> more.avLoadingIndicatorView.getVisibility() == View.GONE);
        assertEquals(0, more.adapter.getItemCount());
    }

    @Test
    public void aLowRatingAsksForStarsAndFeedbackAndSendsItUnderTheUsersId() throws Exception {
        CategoryMoreActivity more = openCategory();
        // Back shows the rating dialog instead of closing the screen.
        more.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RatingBar ratingBar = dialog.findViewById(R.id.ratingBar);
        EditText etFeedback = dialog.findViewById(R.id.etFeedback);
        View tvSubmit = dialog.findViewById(R.id.tvSubmit);

        // Submitting with no stars, and then with a low rating but no feedback, each only shows a
        // toast.
        tvSubmit.performClick();
        assertEquals("Please select Stars", ShadowToast.getTextOfLatestToast());
        ratingBar.setRating(2);
        // A rating of 2 reveals the feedback box.
        assertEquals(View.VISIBLE, etFeedback.getVisibility());
        tvSubmit.performClick();
        assertEquals("Please enter feedback", ShadowToast.getTextOfLatestToast());
        etFeedback.setText("More old songs");
        tvSubmit.performClick();

        // The feedback goes out with user id 1, the rating flag is saved as 1, and a dialog with
        // an OK button follows.
        waitFor(() -> api.stored.contains("feedback 1 More old songs"));
        assertEquals(1, Const.getRatingGiven(context));
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tvOK).isShown());
        // Once a rating is saved, back closes the screen without asking again.
        more.onBackPressed();
        assertTrue(more.isFinishing());
    }

    @Test
    public void aHighRatingOpensTheStorePage() {
        // Started directly, without waiting for the list to load.
        CategoryMoreActivity more = start(CategoryMoreActivity.class, new Intent().putExtra("catid", "3").putExtra("name", "Folk"));
        more.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(5);
        dialog.findViewById(R.id.tvSubmit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvRateNow).performClick();

        assertEquals("market://details?id=com.ralvevio.kannadasong", shadowOf(more).getNextStartedActivity().getDataString());
        assertEquals(1, Const.getRatingGiven(context));
    }
}
