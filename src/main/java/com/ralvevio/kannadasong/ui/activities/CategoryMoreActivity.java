/*
 * Shows the videos of one category in a vertical list and fetches them page by page from the API
 * as the user scrolls. onCreate reads the category from the launching Intent, wires an
 * endless-scroll listener and starts the first fetch. getVideos works on a background task,
 * appends each page to the list the adapter shares, and advances offset. Pressing back when no
 * rating is stored opens a rating dialog instead of leaving. Ratings below 4 need written
 * feedback, which saveFeedback sends; higher ratings lead to a store prompt. Choices are kept in
 * SharedPreferences under "OPEN_APP" and "NEVER".
 */
package com.ralvevio.kannadasong.ui.activities;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.ybq.android.spinkit.style.Wave;
import com.ralvevio.kannadasong.R;
import com.ralvevio.kannadasong.adapters.VideoAdapter;
import com.ralvevio.kannadasong.api.ApiConfig;
import com.ralvevio.kannadasong.api.ApiConnection;
import com.ralvevio.kannadasong.api.OnApiResponseListener;
import com.ralvevio.kannadasong.models.Video;
import com.ralvevio.kannadasong.utils.Const;
import com.ralvevio.kannadasong.utils.EndLessScrollListener;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryMoreActivity extends AppCompatActivity {

    /**
     * Hidden after a page that has a "data" array is parsed, after a JSON error, or after a failed
     * request.
     */
    ProgressBar avLoadingIndicatorView;
    RecyclerView recyclerView;

    String categoryName;
    String categoryId;
    VideoAdapter adapter;
    /**
     * Backing list shared with the adapter; getVideos only appends to it, so pages pile up in
     * request order.
     */
    private List<Video> videoArrayList;
    /**
     * Set when a fetch starts and cleared by either callback; onLoadMore checks it so scrolling
     * starts no second page while one is pending.
     */
    private boolean requestInProgress = false;
    /**
     * Grows by limit after each parsed page, so requests go out with offset 0, 10, 20 and so on.
     */
    private int offset = 0;
    private int limit = 10;

    Dialog dialog;
    Dialog dialogMessage;

    SharedPreferences sharedPrefs;
    int App_Open = 0;

    public static int userId;
    /**
     * Makes only the first back press in this activity open the rating dialog; the next one
     * leaves.
     */
    private boolean shownRatingDialog = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_more);

        // The Wave drawable replaces the default spinner, and bringToFront keeps the loader drawn
        // above the list.
        avLoadingIndicatorView = findViewById(R.id.loader);
        Wave wave = new Wave();
        avLoadingIndicatorView.setIndeterminateDrawable(wave);
        avLoadingIndicatorView.bringToFront();

        //Get Data From Intent
        categoryId = getIntent().getStringExtra("catid");
        // Both values go straight into the URL and the title; if the catid extra is missing, the
        // URL carries the text "null".
        categoryName = getIntent().getStringExtra("name");

        // requireNonNull throws here if the theme provides no action bar.
        Objects.requireNonNull(getSupportActionBar()).setTitle(categoryName);

        videoArrayList = new ArrayList<>();

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        adapter = new VideoAdapter(this, videoArrayList);
        // The wrapper turns off predictive item animations for this list.
        LinearLayoutManager layoutManager = new LinearLayoutManagerWrapper(getApplicationContext(), LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);
        EndLessScrollListener endLessScrollListener = new EndLessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Fetches only when the list already has items and no request is pending, so
                // scrolling never repeats the first request.
                if (videoArrayList.size() > 0 && !requestInProgress) {
                    if (Const.isNetworkAvailable(CategoryMoreActivity.this))
                        getVideos(limit, offset);
                }
            }
        };
        recyclerView.addOnScrollListener(endLessScrollListener);

        // If the device is offline at start, nothing loads, and because onLoadMore needs a
        // non-empty list, scrolling will not load anything either.
        if (Const.isNetworkAvailable(this)) {
            getVideos(limit, offset);
        } else {
            Toast.makeText(this, this.getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Both the prefs and the reused dialog must exist before ratingPopUp runs on a back press.
        sharedPrefs = this.getSharedPreferences(Const.SHAREDPREFERENCE, Context.MODE_PRIVATE);
        dialog = new Dialog(this);

    }

    /**
     * Requests one page with the given limit and offset, parses every element of "data" into a
     * Video, adds it to videoArrayList, and then rebinds the adapter and advances offset.
     */
    void getVideos(final int mLimit, final int mOffset) {
        // Set before the background work starts, so scroll events during the request are ignored.
        requestInProgress = true;

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                String url;
                try {

                    // With limit 10 and offset 20 this ends
                    // "&catid=<id>&userid=<uid>&limit=10&offset=20"; the category id is not
                    // encoded.
                    url = ApiConfig.GET_VIDEOS_OF_CATEGORY + categoryId + "&userid=" + MainActivity.userId + "&limit=" + mLimit + "&offset=" + mOffset;

                    Log.e("Url", url);

                    new ApiConnection().connect(new OnApiResponseListener() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            requestInProgress = false;
                            try {
                                Log.e("RESPONSE", "" + jsonObject.toString());
                                // A reply without "data" adds nothing, leaves offset unchanged and
                                // leaves the loader visible.
                                if (jsonObject.has("data")) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject object = jsonArray.getJSONObject(i);
                                        // A missing or mistyped key throws and ends the loop;
                                        // videos already added stay in the list, but offset does
                                        // not advance.
                                        Video video = new Video(object.getString("video_id"), object.getString("name"), object.getString("ycode"), object.getInt("isfav"), object.getString("categoryid"), object.getInt("isbookmark"));
                                        videoArrayList.add(video);
                                    }
                                    // The adapter is set again after every page instead of being
                                    // told which items were inserted.
                                    recyclerView.setAdapter(adapter);
                                    // Grows by the limit field, not by mLimit or the number of
                                    // items received; here both limits are 10.
                                    offset = offset + limit;
                                    avLoadingIndicatorView.setVisibility(View.GONE);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                avLoadingIndicatorView.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onFailed(String message) {
                            // Clearing the flag lets a later scroll retry the same offset.
                            requestInProgress = false;
                            avLoadingIndicatorView.setVisibility(View.GONE);
                        }

                    }, null, url);

                } catch (Exception e) {
                    // If the URL or the connection throws here, the failure is only logged and
                    // requestInProgress stays true.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Every menu item, the Up arrow included, calls the base onBackPressed directly, so this path
     * skips the rating check.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // A stored value of 0 means no rating has been recorded yet; the submit, "already did" and
        // "rate now" actions each store 1.
        if (!shownRatingDialog && Const.getRatingGiven(getApplicationContext()) == 0) {
            shownRatingDialog = true;
            ratingPopUp();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Sets up the reused dialog with the rating layout. The feedback box starts hidden and appears
     * only for 1 to 3 stars.
     */
    private void ratingPopUp() {
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(R.layout.dialog_rating);
        dialog.setCancelable(true);

        final TextView tvLater = dialog.findViewById(R.id.tvLater);
        TextView tvSubmit = dialog.findViewById(R.id.tvSubmit);
        final RatingBar ratingBar = dialog.findViewById(R.id.ratingBar);
        final EditText etFeedback = dialog.findViewById(R.id.etFeedback);
        etFeedback.setVisibility(View.GONE);
        // Starting at zero stars forces the user to pick a value before submitting.
        ratingBar.setRating(Float.parseFloat("0"));

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

                // Only whole-star values match a branch; any value between them leaves the
                // feedback box as it was.
                if (rating == 1) {
                    etFeedback.setVisibility(View.VISIBLE);
                } else if (rating == 2) {
                    etFeedback.setVisibility(View.VISIBLE);
                } else if (rating == 3) {
                    etFeedback.setVisibility(View.VISIBLE);
                } else if (rating == 4) {
                    etFeedback.setVisibility(View.GONE);
                } else if (rating == 5) {
                    etFeedback.setVisibility(View.GONE);
                }
            }
        });

        // "Later" closes the dialog and resets OPEN_APP to 0, which nothing in this class reads.
        tvLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putInt("OPEN_APP", 0);
                editor.apply();
            }
        });

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Zero shows a toast. A value above 0 and below 4 needs feedback, so 3.5 falls
                // here. Since the last branch follows "< 4", it effectively means 4 or more.
                float rating = ratingBar.getRating();
                if (rating == Float.parseFloat("0")) {
                    Toast.makeText(getApplicationContext(), "Please select Stars", Toast.LENGTH_LONG).show();
                } else if (rating > Float.parseFloat("0") && rating < Float.parseFloat("4")) {
                    if (TextUtils.isEmpty(etFeedback.getText().toString())) {
                        Toast.makeText(getApplicationContext(), "Please enter feedback", Toast.LENGTH_LONG).show();
                    } else {
                        // The feedback is sent in the background, and the rating is marked as
                        // given at once, without waiting for the server.
                        saveFeedback(etFeedback.getText().toString());

                        Const.saveRatingGivenStatus(getApplicationContext(), 1);
                        dialog.cancel();
                        SharedPreferences.Editor editor = sharedPrefs.edit();
                        editor.putInt("OPEN_APP", 0);
                        editor.apply();
                        // This local dialog shadows the dialogMessage field and is used only for
                        // the thank-you message.
                        final Dialog dialogMessage = new Dialog(CategoryMoreActivity.this);
                        dialogMessage.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialogMessage.setCancelable(true);
                        dialogMessage.setContentView(R.layout.dialog_rating_message);
                        TextView tvOK = dialogMessage.findViewById(R.id.tvOK);
                        tvOK.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialogMessage.cancel();
                            }
                        });
                        dialogMessage.show();
                        // The width is set after show() so the window fills the screen width.
                        Window window = dialogMessage.getWindow();
                        if (window != null) {
                            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            dialogMessage.getWindow().setGravity(Gravity.CENTER);
                        }
                    }
                } else if (rating > Float.parseFloat("3")) {
                    dialog.cancel();
                    showPopUp();
                }
            }
        });

        // When NEVER is set, the dialog never shows, yet that back press has already been used up
        // because shownRatingDialog is true.
        if (!sharedPrefs.getBoolean("NEVER", false)) {
            dialog.show();
            Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.getWindow().setGravity(Gravity.CENTER);
            }
        } else {
            dialog.cancel();
        }
    }

    /**
     * Builds the store prompt in the dialogMessage field again on each call, so it replaces any
     * earlier instance.
     */
    private void showPopUp() {
        dialogMessage = new Dialog(this);
        dialogMessage.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogMessage.setCancelable(true);
        dialogMessage.setContentView(R.layout.dialog_rating_playstore);
        TextView tvAlreadyDid = dialogMessage.findViewById(R.id.tvAlreadyDid);
        TextView tvLater = dialogMessage.findViewById(R.id.tvLater);
        TextView tvRateNow = dialogMessage.findViewById(R.id.tvRateNow);

        tvRateNow.setTextColor(getResources().getColor(R.color.colorRateNowText));
        tvLater.setTextColor(getResources().getColor(R.color.colorRateDialogText));
        tvAlreadyDid.setTextColor(getResources().getColor(R.color.colorRateDialogText));

        // Marks the rating as given and sets NEVER to true, which stops both ratingPopUp and
        // showPopUp from showing again.
        tvAlreadyDid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Const.saveRatingGivenStatus(getApplicationContext(), 1);
                dialogMessage.cancel();
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putBoolean("NEVER", true);
                editor.apply();
            }
        });

        //user may cancel the rating.
        tvLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogMessage.cancel();
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putInt("OPEN_APP", 0);
                editor.apply();
            }
        });

        // Marks the rating as given, opens the store app through the market scheme, and falls back
        // to the store web page if no app handles that Intent.
        tvRateNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Const.saveRatingGivenStatus(getApplicationContext(), 1);
                dialogMessage.cancel();
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putBoolean("NEVER", false);
                editor.apply();
                String pkg = getApplicationContext().getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
                } catch (ActivityNotFoundException exception) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
                }
            }
        });

        // NEVER is checked again here, so a stored true cancels the prompt instead of showing it.
        if (!sharedPrefs.getBoolean("NEVER", false)) {
            dialogMessage.show();
            dialogMessage.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialogMessage.getWindow().setGravity(Gravity.CENTER);
        } else {
            dialogMessage.cancel();
        }
    }

    /**
     * Sends the feedback without waiting for it to finish and ignores success. The text is
     * URL-encoded as UTF-8, so "too slow" is sent as "too+slow".
     */
    private void saveFeedback(final String feedback) {

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                String url;
                try {
                    url = ApiConfig.SAVE_FEEDBACK + MainActivity.userId + "&feedback=" + URLEncoder.encode(feedback, "UTF-8");

                    Log.e("Url", url);

                    new ApiConnection().connect(new OnApiResponseListener() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {

                        }

                        @Override
                        public void onFailed(String message) {
                            Toast.makeText(CategoryMoreActivity.this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                            Log.d("TAGG", "onFailed: CategoryMoreActivity" + message);
                        }

                    }, null, url);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A LinearLayoutManager that differs from the base class only in refusing predictive item
     * animations.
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

        /**
         * Returning false makes RecyclerView skip predictive item animations when items change.
         */
        @Override
        public boolean supportsPredictiveItemAnimations() {
            return false;
        }
    }
}
