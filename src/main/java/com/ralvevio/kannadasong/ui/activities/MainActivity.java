/*
 * Home screen: after a network check it sends three background GETs, registering the device,
 * fetching the YouTube key and listing the categories with their videos, and fills the
 * CategoryAdapter from the last. Every request goes through call, which runs ApiConnection on
 * AsyncTask's default serial executor, so the requests run one at a time in call order and each
 * answer reaches its listener on the main thread. The answers are written to static fields, userId
 * here and Const.YoutubeApiKey, which outlive this activity.
 */
package com.ralvevio.kannadasong.ui.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvevio.kannadasong.R;
import com.ralvevio.kannadasong.adapters.CategoryAdapter;
import com.ralvevio.kannadasong.api.ApiConfig;
import com.ralvevio.kannadasong.api.ApiConnection;
import com.ralvevio.kannadasong.api.OnApiResponseListener;
import com.ralvevio.kannadasong.models.Category;
import com.ralvevio.kannadasong.models.Video;
import com.ralvevio.kannadasong.utils.Const;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * Id the backend assigned to this device, shared by the whole process; it stays 0 until
     * saveUser's answer arrives.
     */
    public static int userId;

    RecyclerView recyclerView;
    CategoryAdapter adapter;
    private List<Category> categoryList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Created before the adapter and afterwards only appended to; the adapter holds this same
        // list, so it sees every category added later.
        categoryList = new ArrayList<>();
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CategoryAdapter(this, categoryList);
        recyclerView.setAdapter(adapter);

        // Offline, no request is sent and only a toast is shown; nothing in this activity tries
        // again when the network returns.
        if (Const.isNetworkAvailable(this)) {
            saveUser();
            getKeys();
            getCategories();
        } else {
            Toast.makeText(this, this.getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    private void saveUser() {
        // ANDROID_ID can be null, and valueOf then sends the text "null"; the one-argument
        // URLEncoder.encode escapes the value with the platform's default charset before it is
        // appended to the URL.
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        call(ApiConfig.SAVE_USER + URLEncoder.encode(String.valueOf(deviceId)), new OnApiResponseListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // optInt falls back to the current value when "userid" is missing or not numeric,
                // so a malformed answer leaves userId unchanged.
                userId = jsonObject.optInt("userid", userId);
            }

            @Override
            public void onFailed(String message) {
                Log.d("TAGG", "onFailed: MainActivity" + message);
            }
        });
    }

    private void getKeys() {
        call(ApiConfig.GET_KEYS, new OnApiResponseListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // A missing "youtubekey" gives optString's default rather than null.
                Const.YoutubeApiKey = jsonObject.optString("youtubekey");
            }

            @Override
            public void onFailed(String message) {
                Log.d("TAGG", "onFailed: MainActivity" + message);
            }
        });
    }

    private void getCategories() {
        call(ApiConfig.GET_CATEGORY_VIDEOS, new OnApiResponseListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    // Expects "data" to be an array of categories with categoryid, name and
                    // videos, each video with video_id, name, ycode, isfav, categoryid and
                    // isbookmark. A missing or mistyped field throws and ends both loops: the
                    // categories parsed before it stay in the list, but the adapter is not
                    // notified.
                    JSONArray categories = jsonObject.getJSONArray("data");
                    for (int i = 0; i < categories.length(); i++) {
                        JSONObject category = categories.getJSONObject(i);
                        JSONArray videos = category.getJSONArray("videos");
                        ArrayList<Video> videoList = new ArrayList<>();
                        for (int j = 0; j < videos.length(); j++) {
                            JSONObject object = videos.getJSONObject(j);
                            videoList.add(new Video(object.getString("video_id"), object.getString("name"), object.getString("ycode"), object.getInt("isfav"), object.getString("categoryid"), object.getInt("isbookmark")));
                        }
                        categoryList.add(new Category(category.getString("categoryid"), category.getString("name"), videoList));
                    }
                    // One notification after all categories are added; this listener runs on the
                    // main thread because ApiConnection posts there.
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String message) {
                // Of the three requests, only a failed category request shows a toast; the other
                // two only log.
                Toast.makeText(MainActivity.this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                Log.d("TAGG", "onFailed: MainActivity" + message);
            }
        });
    }

    /**
     * AsyncTask.execute queues the work on the shared serial executor. Each ApiConnection.connect
     * posts its answer before the next queued request starts, so answers also arrive in call
     * order.
     */
    private void call(final String url, final OnApiResponseListener listener) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                Log.e("Url", url);
                new ApiConnection().connect(listener, null, url);
            }
        });
    }
}
