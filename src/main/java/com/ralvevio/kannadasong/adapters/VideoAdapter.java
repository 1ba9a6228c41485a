/*
 * Lists videos as rows with a title, thumbnail and favourite icon, the icon drawn filled when the
 * item's isFav is nonzero and outlined when it is 0. Thumbnails load with Picasso from a URL built
 * around each video's code, and a failed load reports the code as deleted and removes the row.
 * Tapping the heart flips isFav on the list item, sends the change with MainActivity.userId to a
 * remote endpoint and rebinds the row so the icon follows. Tapping the thumbnail opens
 * VideoPlayActivity with the video's code, name, category id and favourite flag. Network calls run
 * on AsyncTask's shared executor and their results do not feed back into the list.
 */
package com.ralvevio.kannadasong.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.ralvevio.kannadasong.R;
import com.ralvevio.kannadasong.api.ApiConnection;
import com.ralvevio.kannadasong.api.OnApiResponseListener;
import com.ralvevio.kannadasong.models.Video;
import com.ralvevio.kannadasong.ui.activities.MainActivity;
import com.ralvevio.kannadasong.ui.activities.VideoPlayActivity;

import java.util.List;

import org.json.JSONObject;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.ViewHolder> {

    private List<Video> videoList;
    private Context context;
    /**
     * Scratch reference to the item most recently bound or clicked; every bind and click
     * overwrites it, so the click handlers read the item from the list again instead of relying on
     * it.
     */
    private Video video;

    public VideoAdapter(Context context, List<Video> videoList) {
        this.context = context;
        this.videoList = videoList;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_video, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        video = videoList.get(position);
        holder.tvTitle.setText(video.getName());
        // Any nonzero isFav counts as favourite here, matching the toggle, which treats every
        // value other than 0 as set.
        if (video.getIsFav() == 0) {
            holder.ivFav.setImageResource(R.drawable.ic_favorite_border_black_24dp);
        } else {
            holder.ivFav.setImageResource(R.drawable.ic_favorite_black_24dp);
        }
        String url = context.getString(R.string.thumbnail_url) + video.getyCode()
                + context.getString(R.string.thumnail_url_ending);
        Picasso
                .get()
                .load(url)
                .placeholder(R.drawable.thumbnail_background)
                .error(R.drawable.thumbnail_background)
                .into(holder.ivThumbnail, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(Exception e) {

                        // Same guarded removal as elsewhere: the current adapter position is used
                        // because earlier removals shift rows, and NO_POSITION or an index past
                        // the shrunk list skips the removal.
                        int position = holder.getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION && videoList.size() > position) {
                            // make those videos as deleted video.
                            saveDeletedVideo(videoList.get(position).getyCode());
                            videoList.remove(position);
                            VideoAdapter.this.notifyItemRemoved(position);
                        }
                    }
                });
    }

    @Override
    public int getItemCount() {
        // Unlike the category adapter there is no null check, so the list passed to the
        // constructor must be non-null.
        return videoList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvTitle;
        private ImageView ivThumbnail;
        private ImageView ivFav;

        ViewHolder(View v) {
            super(v);
            tvTitle = v.findViewById(R.id.tvTitle);
            ivThumbnail = v.findViewById(R.id.ivThumbnail);
            ivFav = v.findViewById(R.id.ivFav);
            // Listeners are attached once per holder and look up the item by getAdapterPosition at
            // click time, so a recycled holder acts on whatever item it shows now.
            ivFav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // toggle the favourite state
                    video = videoList.get(getAdapterPosition());
                    // Example: isFav 0 becomes 1; 1, or any other value, becomes 0.
                    if (video.getIsFav() == 0) {
                        video.setIsFav(1);
                    } else {
                        video.setIsFav(0);
                    }

                    // The local flag changes before the request is sent, so the icon updates at
                    // once; a failed request shows a toast but leaves the flag as toggled.
                    setFavourite(video.getyCode());
                    // Rebinding runs onBindViewHolder, which picks the icon from the new flag.
                    VideoAdapter.this.notifyItemChanged(getAdapterPosition());
                }
            });
            ivThumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    video = videoList.get(getAdapterPosition());
                    Intent intent = new Intent(context, VideoPlayActivity.class);
                    intent.putExtra("videoid", video.getyCode());
                    intent.putExtra("title", video.getName());
                    intent.putExtra("categoryid", video.getCategoryId());
                    // isFav travels with the other extras so the player starts with the same
                    // favourite state the row showed.
                    intent.putExtra("isFav", video.getIsFav());
                    Log.d("TAGG", "onClick: isFav at Adapter: " + video.getIsFav());
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * Builds the request from the video code and the value of the static MainActivity.userId when
     * the task runs; only failure is reported to the user.
     */
    private void setFavourite(String ycode) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {

                    String DEFAULT_REQUEST_URL = "http://api.example/videoapi_2020/set_favourite_video.php?db=ohm_kannada_songs"
                            + "&ycode=" + ycode
                            + "&userid=" + MainActivity.userId;

                    ApiConnection apiConnection = new ApiConnection();
                    apiConnection.connect(new OnApiResponseListener() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {

                        }

                        @Override
                        public void onFailed(String error) {
                            Toast.makeText(context, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                        }
                    }, null, DEFAULT_REQUEST_URL);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Works like the category adapter's version: the request goes out, both outcomes are ignored
     * and exceptions are printed.
     */
    private void saveDeletedVideo(String ytcode) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {

                    String DEFAULT_REQUEST_URL = "http://api.example/videoapi_2020/save_deleted_video.php?db=ohm_kannada_songs"
                            + "&ytcode=" + ytcode;

                    ApiConnection apiConnection = new ApiConnection();
                    apiConnection.connect(new OnApiResponseListener() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {

                        }

                        @Override
                        public void onFailed(String error) {

                        }
                    }, null, DEFAULT_REQUEST_URL);


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

}
