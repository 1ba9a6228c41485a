// Stand-in for the YouTube Android Player API: the view that layouts inflate and that hands out a player.
// It plays nothing: the player logs (tag YouTubePlayer) which video it was asked to play and reports
// loading, loaded, started and playing to its listeners on the main thread, as the real one would.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        listener.onInitializationSuccess(this, new Player(), false);
    }

    private static class Player implements YouTubePlayer {
        private final Handler mainThread = new Handler(Looper.getMainLooper());
        private PlayerStateChangeListener stateListener;
        private PlaybackEventListener playbackListener;

        @Override
        public void setPlayerStyle(PlayerStyle style) {
        }

        @Override
        public void loadVideo(final String videoId) {
            Log.i("YouTubePlayer", "loadVideo " + videoId);
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    if (stateListener != null) {
                        stateListener.onLoading();
                        stateListener.onLoaded(videoId);
                        stateListener.onVideoStarted();
                    }
                    play();
                }
            });
        }

        @Override
        public void play() {
            if (playbackListener != null) {
                playbackListener.onPlaying();
            }
        }

        @Override
        public void release() {
            mainThread.removeCallbacksAndMessages(null);
            stateListener = null;
            playbackListener = null;
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            stateListener = listener;
        }

        @Override
        public void setPlaybackEventListener(PlaybackEventListener listener) {
            playbackListener = listener;
        }
    }
}
