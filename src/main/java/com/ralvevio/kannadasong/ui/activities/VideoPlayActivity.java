/*
 * Plays one YouTube video chosen through intent extras, lists suggested videos under it, and sends
 * view and favourite events to a remote API. onCreate reads the extras, starts player
 * initialization, fetches suggestions on a background runnable, and wires the autoplay and
 * favourite toggles. Once initialization succeeds, the player loads VideoId and two listeners
 * drive the loader and autoplay. The suggestion list videoArrayList is shared by the adapter, item
 * taps and the autoplay code, which steps through it with the CurrentVideo index.
 * onConfigurationChanged makes the player fill the screen in landscape and wrap its content in
 * portrait.
 */
package com.ralvevio.kannadasong.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.ybq.android.spinkit.style.Wave;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayer.PlaybackEventListener;
import com.google.android.youtube.player.YouTubePlayer.PlayerStateChangeListener;
import com.google.android.youtube.player.YouTubePlayer.Provider;
import com.google.android.youtube.player.YouTubePlayerView;
import com.ralvevio.kannadasong.R;
import com.ralvevio.kannadasong.adapters.VideoPlayAdapter;
import com.ralvevio.kannadasong.api.ApiConnection;
import com.ralvevio.kannadasong.api.OnApiResponseListener;
import com.ralvevio.kannadasong.models.Video;
import com.ralvevio.kannadasong.utils.Const;
import com.ralvevio.kannadasong.utils.OnItemClickListenerVideo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity itself is the OnInitializedListener handed to initialize, so both initial setup and
 * recovery retries report back to onInitializationSuccess or onInitializationFailure.
 */
public class VideoPlayActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {
    //region Init
    private YouTubePlayerView youTubeView;
    /**
     * Request code for the recovery error dialog; onActivityResult matches it to retry
     * initialization.
     */
    private static final int RECOVERY_REQUEST = 11;
    /**
     * VideoId starts as the extra and is replaced when a suggestion is tapped, and setFavourite
     * sends whichever value it holds. CategoryId is only used for the suggestion query.
     */
    String VideoId, Title, CategoryId;
    TextView tvTitle;
    private ImageView ivFavIcon;
    /**
     * 1 means favourite and 0 means not. It is flipped locally before the server call, so the icon
     * shows the new state even if the request fails.
     */
    private int isFav;
    ImageView ivAutoPlay;
    /**
     * Suggestions in server order; filled by getSuggestedVideos and read by the adapter and both
     * autoplay callbacks.
     */
    private List<Video> videoArrayList;
    private ProgressBar progressBar;
    VideoPlayAdapter adapter;
    /**
     * Null until onInitializationSuccess; a suggestion tap before then throws inside the try and
     * is only printed.
     */
    private YouTubePlayer mPlayer;
    FrameLayout frameLayout;
    LinearLayout linearLayout;
    /**
     * Index of the next suggestion autoplay will load. It rises after each autoplay load and is
     * never reset in this class, so autoplay stops once it reaches the list size.
     */
    int CurrentVideo = 0;
    private boolean isLoadingBg = false;
    ProgressBar avLoadingIndicatorView;
    int AutoPlay = 1;//0=off and 1=on
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);

        // Without extras, VideoId, Title and CategoryId stay null and isFav stays 0.
        if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            VideoId = bundle.getString("videoid");
            Title = bundle.getString("title");
            CategoryId = bundle.getString("categoryid");
            isFav = bundle.getInt("isFav");
        }

        avLoadingIndicatorView = findViewById(R.id.loader);
        // The Wave drawable animates the indeterminate loader, which stays in front until the
        // player is ready or playing.
        Wave wave = new Wave();
        avLoadingIndicatorView.setIndeterminateDrawable(wave);
        avLoadingIndicatorView.setVisibility(View.VISIBLE);
        avLoadingIndicatorView.bringToFront();

        youTubeView = findViewById(R.id.youtube_view);
        // Initialization is asynchronous and its result arrives through the listener methods. With
        // an empty key only a toast is shown, the player never initializes and the loader stays
        // visible.
        if (!TextUtils.isEmpty(Const.YoutubeApiKey))
            youTubeView.initialize(Const.YoutubeApiKey, VideoPlayActivity.this);
        else
            Toast.makeText(VideoPlayActivity.this, getString(R.string.youtube_api_get_issue), Toast.LENGTH_SHORT).show();

        videoArrayList = new ArrayList<>();
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        progressBar = findViewById(R.id.progress_bar);

        // The request runs off the main thread; its results are appended to videoArrayList and
        // announced through adapter.notifyDataSetChanged.
        getSuggestedVideos();

        ivAutoPlay = findViewById(R.id.ivAutoPlay);
        ivAutoPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is read only when a video ends or errors, so toggling never interrupts
                // the current video.
                if (AutoPlay == 1) {
                    AutoPlay = 0;
                    ivAutoPlay.setImageResource(R.drawable.auto_play_off);
                } else {
                    AutoPlay = 1;
                    ivAutoPlay.setImageResource(R.drawable.auto_play_on);
                }
            }
        });
        frameLayout = findViewById(R.id.framelayout);
        linearLayout = findViewById(R.id.linearLayout);

        tvTitle = findViewById(R.id.tvTitle);
        // Selecting the title lets it scroll when the layout gives it marquee ellipsizing.
        tvTitle.setSelected(true);

        frameLayout.setVisibility(View.VISIBLE);

        ivFavIcon = findViewById(R.id.ivFavIcon);
        tvTitle.setText(Title);

        // Only the filled icon is set here; any other value keeps the layout's default icon.
        if (isFav == 1) {
            ivFavIcon.setImageResource(R.drawable.ic_favorite_black_24dp);
        }

        ivFavIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("TAGG", "onClick: Fav icon clicked: " + isFav);
                // The request sent afterwards carries only the video code and user id, not the new
                // on or off state.
                if (isFav == 0) {
                    isFav = 1;
                    ivFavIcon.setImageResource(R.drawable.ic_favorite_black_24dp);
                } else {
                    isFav = 0;
                    ivFavIcon.setImageResource(R.drawable.ic_favorite_border_black_24dp);
                }
                setFavourite(VideoId);
            }
        });

        adapter = new VideoPlayAdapter(this, videoArrayList, new OnItemClickListenerVideo() {
            @Override
            public void onItemClick(Video video) {
                // A tap replaces VideoId, so later favourite clicks refer to the tapped video.
                // CurrentVideo is left alone, so autoplay keeps its own position in the list.
                VideoId = video.getyCode();
                try {
                    mPlayer.loadVideo(VideoId);
                    mPlayer.play();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                tvTitle.setText(video.getName());
            }
        });

        // The wrapper turns off predictive item animations; see the class below.
        LinearLayoutManagerWrapper linearLayoutManager = new LinearLayoutManagerWrapper(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        // Reports only the video the activity opened with; taps and autoplay loads do not call
        // this.
        saveUserVideo(VideoId);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Other orientation values leave the layout unchanged. The title is hidden in landscape so
        // the player can take the full height.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            tvTitle.setVisibility(View.GONE);
            frameLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            youTubeView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

            tvTitle.setVisibility(View.VISIBLE);
            frameLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            youTubeView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored) {
        // Kept for item taps, autoplay loads and release in onDestroy.
        mPlayer = player;

        youTubeView.setVisibility(View.VISIBLE);
        avLoadingIndicatorView.setVisibility(View.INVISIBLE);

        // When wasRestored is true the player has restored its own state, so loading again would
        // restart the video; only a fresh initialization sets the style and loads VideoId.
        if (!wasRestored) {
            player.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
            try {
                player.loadVideo(VideoId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Listeners are attached in both cases, so restored players still drive the loader and
        // autoplay.
        player.setPlayerStateChangeListener(mPlayerStateChangeListener);
        player.setPlaybackEventListener(mPlaybackEventListener);
    }

    @Override
    public void onInitializationFailure(Provider provider, YouTubeInitializationResult result) {
        Toast.makeText(VideoPlayActivity.this, "Error.. please try again after sometime", Toast.LENGTH_LONG).show();
        // A recoverable error opens a dialog whose result returns to onActivityResult under
        // RECOVERY_REQUEST.
        if (result.isUserRecoverableError()) {
            result.getErrorDialog(this, RECOVERY_REQUEST).show();
        } else {
            Toast.makeText(VideoPlayActivity.this, result.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The loader is shown on each buffering event and hidden again only when onPlaying fires.
     */
    PlaybackEventListener mPlaybackEventListener = new PlaybackEventListener() {
        @Override
        public void onPlaying() {
            avLoadingIndicatorView.setVisibility(View.INVISIBLE);
            youTubeView.setVisibility(View.VISIBLE);
            frameLayout.setVisibility(View.VISIBLE);
            youTubeView.bringToFront();
        }

        @Override
        public void onPaused() {

        }

        @Override
        public void onStopped() {

        }

        @Override
        public void onBuffering(boolean b) {
            avLoadingIndicatorView.setVisibility(View.VISIBLE);
            avLoadingIndicatorView.bringToFront();

        }

        @Override
        public void onSeekTo(int i) {

        }
    };

    PlayerStateChangeListener mPlayerStateChangeListener = new PlayerStateChangeListener() {
        @Override
        public void onLoading() {

        }

        @Override
        public void onLoaded(String s) {

        }

        @Override
        public void onAdStarted() {

        }

        @Override
        public void onVideoStarted() {
            if (isLoadingBg) {
                isLoadingBg = false;
            }
        }

        @Override
        public void onError(YouTubePlayer.ErrorReason errorReason) {
            // Unlike onVideoEnded, this path needs more than one suggestion. For example, with 3
            // suggestions and CurrentVideo at 0, successive errors load items 0, 1 and 2, and then
            // nothing more once the index reaches 3.
            if ((AutoPlay == 1) && videoArrayList != null && videoArrayList.size() > 1) {
                if (videoArrayList.size() > CurrentVideo) {
                    Video video = videoArrayList.get(CurrentVideo);
                    try {
                        mPlayer.loadVideo(video.getyCode());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    CurrentVideo++;
                }
            }
        }

        @Override
        public void onVideoEnded() {
            // For example, with 2 suggestions, the first ended video loads item 0 and the next
            // loads item 1; CurrentVideo is then 2, which fails the size check.
            if ((AutoPlay == 1) && videoArrayList.size() > CurrentVideo) {
                Video video = videoArrayList.get(CurrentVideo);
                try {
                    mPlayer.loadVideo(video.getyCode());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                CurrentVideo++;
            }
        }//End Video Ended
    };//End Player State Change Listener

    /**
     * Returns the same view that was initialized in onCreate, so the retry reuses it.
     */
    protected YouTubePlayer.Provider getYouTubePlayerProvider() {
        return youTubeView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code for this request triggers a retry, including a cancelled dialog.
        if (requestCode == RECOVERY_REQUEST) {
            // Retry initialization if user performed a recovery action
            getYouTubePlayerProvider().initialize(Const.YoutubeApiKey, this);
        }
    }

    void getSuggestedVideos() {
        // Clearing first keeps a repeated fetch from appending duplicates.
        videoArrayList.clear();
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Each value passes through encodeParam; a null CategoryId is sent as the text
                    // "null".
                    String url = "http://videos.example/videoapi_2020/get_suggested.php?db=ohm_kannada_songs"
                            + "&userid=" + encodeParam(MainActivity.userId) + "&categoryid=" + encodeParam(CategoryId);

                    new ApiConnection().connect(new OnApiResponseListener() {
                        @Override
                        public void onSuccess(JSONObject result) {
                            try {
                                // A response without "data" leaves the list empty and the progress
                                // bar visible. A malformed item throws out of the loop, which
                                // keeps the items added before it but skips hiding the bar and
                                // notifying the adapter.
                                if (result.has("data")) {
                                    JSONArray jsonArray = result.getJSONArray("data");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        Video video = new Video(jsonObject.getString("video_id"), jsonObject.getString("name"), jsonObject.getString("ycode"),
                                                jsonObject.getInt("isfav"), jsonObject.getString("categoryid"), jsonObject.getInt("isbookmark"));
                                        videoArrayList.add(video);
                                    }
                                    progressBar.setVisibility(View.GONE);
                                    adapter.notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailed(String response) {
                            Toast.makeText(VideoPlayActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                            Log.d("TAGG", "onFailed: VideoPlayActivity" + response);
                        }
                    }, null, url);
                } catch (Exception e) {
                    // Failures from building the URL or starting the connection are only printed.
                    e.printStackTrace();
                }
            }

        });
    }


    /**
     * Both callbacks are empty, so the outcome of this request never reaches the UI.
     */
    private void saveUserVideo(final String videoId) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = "http://videos.example/videoapi_2020/save_user_video.php?db=ohm_kannada_songs"
                            + "&userid=" + encodeParam(MainActivity.userId) + "&ytcode=" + encodeParam(videoId)+"&package="+encodeParam(getPackageName());

                    new ApiConnection().connect(new OnApiResponseListener() {
                        @Override
                        public void onSuccess(JSONObject result) {

                        }

                        @Override
                        public void onFailed(String response) {

                        }
                    }, null, url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * String.valueOf turns null into "null". UTF-8 is always supported on Java, so the checked
     * exception is only rethrown as unchecked. Example: "a b&c" becomes "a+b%26c".
     */
    private static String encodeParam(Object value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void onDestroy() {
        // Release only if initialization succeeded; mPlayer is null otherwise.
        if (mPlayer != null) {
            mPlayer.release();
        }
        super.onDestroy();
    }

    /**
     * All constructors pass straight through; the one override is the only change from
     * LinearLayoutManager.
     */
    public static class LinearLayoutManagerWrapper extends LinearLayoutManager {
        public LinearLayoutManagerWrapper(Context context) {
            super(context);
        }

        public LinearLayoutManagerWrapper(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        public LinearLayoutManagerWrapper(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        @Override
        public boolean supportsPredictiveItemAnimations() {
            // Returning false makes RecyclerView skip the predictive pre-layout pass when items
            // change.
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the activity directly instead of using the default back handling.
        finish();
    }

    /**
     * Sends the given code with the user id; the local isFav flag has already been flipped by the
     * caller.
     */
    private void setFavourite(final String ycode) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = "http://videos.example/videoapi_2020/set_favourite_video.php?db=ohm_kannada_songs"
                            + "&ycode=" + encodeParam(ycode) + "&userid=" + encodeParam(MainActivity.userId);

                    new ApiConnection().connect(new OnApiResponseListener() {
                        @Override
                        public void onSuccess(JSONObject result) {

                        }

                        @Override
                        public void onFailed(String response) {
                            // The toast uses the application context rather than the activity.
                            Toast.makeText(VideoPlayActivity.this.getApplicationContext(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                            Log.d("TAGG", "onFailed: VideoPlayActivity" + response);
                        }
                    }, null, url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }


}//End Activity
