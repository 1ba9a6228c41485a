/*
 * Shows a list of videos as rows with a title and a thumbnail, loading each thumbnail with Picasso
 * from a URL built around the video's code. A thumbnail that fails to load marks that video as
 * deleted: the adapter reports its code to a remote endpoint on a background thread and drops the
 * row from its own list. Tapping a thumbnail opens VideoPlayActivity with the video's code, name
 * and category id. The list passed in is the one that gets mutated, so the caller shares it with
 * the adapter.
 */
package com.ralvevio.kannadasong.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.ralvevio.kannadasong.R;
import com.ralvevio.kannadasong.api.ApiConnection;
import com.ralvevio.kannadasong.api.OnApiResponseListener;
import com.ralvevio.kannadasong.models.Video;
import com.ralvevio.kannadasong.ui.activities.VideoPlayActivity;

import java.util.ArrayList;

import org.json.JSONObject;

public class CategoryVideoAdapter extends RecyclerView.Adapter<CategoryVideoAdapter.SingleItemRowHolder> {

    private ArrayList<Video> itemModels;
    private Context mContext;

    /**
     * Package-private, so only code in this package creates it; the context supplies string
     * resources and starts the player activity.
     */
    CategoryVideoAdapter(ArrayList<Video> itemModels, Context context) {
        this.itemModels = itemModels;
        this.mContext = context;

    }

    @Override
    public CategoryVideoAdapter.SingleItemRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_video, parent, false);
        return new SingleItemRowHolder(view);
    }

    @Override
    public void onBindViewHolder(final SingleItemRowHolder holder, int position) {

        final Video itemModel = itemModels.get(position);
        holder.tvTitle.setText(itemModel.getName());
        // The URL is the thumbnail_url string, then the video code, then the thumnail_url_ending
        // string; a code with no thumbnail at that address leads to the error path below.
        String url = mContext.getString(R.string.thumbnail_url) + itemModel.getyCode()
                + mContext.getString(R.string.thumnail_url_ending);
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

                        // Re-read the holder's current position rather than the bound one: earlier
                        // removals may have shifted rows, and the holder may be detached
                        // (NO_POSITION) or point past the end of a shrunk list. With five rows, a
                        // failure on row 2 removes it, the size becomes 4 and rows 3 and 4 move up
                        // to 2 and 3.
                        int position = holder.getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION && itemModels.size() > position) {
                            // make those videos as deleted video.
                            saveDeletedVideo(itemModels.get(position).getyCode());
                            itemModels.remove(position);
                            CategoryVideoAdapter.this.notifyItemRemoved(position);
                        }
                    }
                });

        // The listener captures the item bound at this moment, and each rebind replaces it with
        // one for the new item.
        holder.ivThumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, VideoPlayActivity.class);
                intent.putExtra("videoid", itemModel.getyCode());
                intent.putExtra("title", itemModel.getName());
                intent.putExtra("categoryid", itemModel.getCategoryId());
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {

        // A null list counts as empty rather than failing.
        return (null != itemModels ? itemModels.size() : 0);

    }

    public class SingleItemRowHolder extends RecyclerView.ViewHolder {

        protected TextView tvTitle;
        public ImageView ivThumbnail;


        SingleItemRowHolder(View view) {
            super(view);


            this.tvTitle = view.findViewById(R.id.tvTitle);
            this.ivThumbnail = view.findViewById(R.id.ivThumbnail);

        }

    }

    /**
     * Sends a request carrying the code on AsyncTask's shared executor; the listener ignores both
     * outcomes and any thrown exception is only printed, so the row removal never waits on or
     * depends on this call.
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
