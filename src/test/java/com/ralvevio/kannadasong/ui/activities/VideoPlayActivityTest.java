/*
 * Checks the player screen against the local backend, reading which video was loaded from log
 * lines tagged YouTubePlayer. It covers playing the chosen video, recording the play, suggestions
 * from the same category, and autoplay after an end or an error. It also covers layout on
 * rotation, favourites, and refusing to play without a key.
 */
package com.ralvevio.kannadasong.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralvevio.kannadasong.R;
import com.ralvevio.kannadasong.utils.Const;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class VideoPlayActivityTest extends AppTest {

    private static final Intent FOLK_SONG_1 = new Intent()
            .putExtra("videoid", "folk01").putExtra("title", "Folk song 1").putExtra("categoryid", "3");

    /** The video the player was last asked to play. */
    private static String playing() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("YouTubePlayer");
        // Takes the newest log line and strips the "loadVideo " prefix, so "loadVideo folk02"
        // gives "folk02"; null when nothing was loaded.
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg.substring("loadVideo ".length());
    }

    @Test
    public void playsTheVideoSuggestsOthersAndAutoplaysTheNext() throws Exception {
        // Set before the screen starts; without a key it refuses to play, as the last test shows.
        Const.YoutubeApiKey = "test-key";
        ActivityController<VideoPlayActivity> controller = Robolectric.buildActivity(VideoPlayActivity.class, FOLK_SONG_1).setup();
        VideoPlayActivity play = controller.get();
        assertEquals("folk01", playing());
        assertEquals("Folk song 1", play.tvTitle.getText().toString());
        // The play is recorded with user id 0, since AppTest reset userId and no registration ran,
        // together with the app's package name.
        waitFor(() -> api.stored.contains("play 0 folk01 com.ralvevio.kannadasong")
                && play.adapter.getItemCount() == 3 && item(play.findViewById(R.id.recyclerView), 1) != null);
        // Tapping the second suggestion plays it at once and updates the title.
        item(play.findViewById(R.id.recyclerView), 1).findViewById(R.id.cardView).performClick();
        assertEquals("folk02", playing());
        assertEquals("Folk song 2", play.tvTitle.getText().toString());

        // Autoplay is on at first, so when folk02 ends, folk01 is loaded.
        play.mPlayerStateChangeListener.onVideoEnded();
        assertEquals("folk01", playing());
        // Turning autoplay off swaps the icon, and the player stays on folk01 when the video ends.
        play.ivAutoPlay.performClick();
        assertEquals(R.drawable.auto_play_off, icon(play.ivAutoPlay));
        play.mPlayerStateChangeListener.onVideoEnded();
        assertEquals("folk01", playing());
        play.ivAutoPlay.performClick();
        // With autoplay back on, a player error also moves on, here to folk02.
        play.mPlayerStateChangeListener.onError(null);
        assertEquals("folk02", playing());

        // In landscape the title is hidden and the player frame fills the screen's height;
        // portrait restores both.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertEquals(View.GONE, play.tvTitle.getVisibility());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, play.frameLayout.getLayoutParams().height);
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        assertEquals(View.VISIBLE, play.tvTitle.getVisibility());
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, play.frameLayout.getLayoutParams().height);
    }

    @Test
    public void theHeartsOnThePlayScreenToggleFavourites() throws Exception {
        Const.YoutubeApiKey = "test-key";
        VideoPlayActivity play = start(VideoPlayActivity.class, FOLK_SONG_1);
        ImageView ivFavIcon = play.findViewById(R.id.ivFavIcon);
        ivFavIcon.performClick();
        // The top heart fills at once, before the backend has answered.
        assertEquals(R.drawable.ic_favorite_black_24dp, icon(ivFavIcon));
        waitFor(() -> api.stored.contains("favourite 0 folk01 1") && item(play.findViewById(R.id.recyclerView), 2) != null);

        View suggestion = item(play.findViewById(R.id.recyclerView), 2);
        // A suggestion's heart sends its own video id, folk03, under user id 0.
        suggestion.findViewById(R.id.ivFav).performClick();
        waitFor(() -> api.stored.contains("favourite 0 folk03 1")
                && icon(item(play.findViewById(R.id.recyclerView), 2).findViewById(R.id.ivFav)) == R.drawable.ic_favorite_black_24dp);
    }

    @Test
    public void withoutAKeyItSaysSoAndPlaysNothing() {
        // AppTest cleared the key, so the screen shows the key error and never loads a video.
        start(VideoPlayActivity.class, FOLK_SONG_1);
        assertEquals(context.getString(R.string.youtube_api_get_issue), ShadowToast.getTextOfLatestToast());
        assertEquals(null, playing());
    }
}
