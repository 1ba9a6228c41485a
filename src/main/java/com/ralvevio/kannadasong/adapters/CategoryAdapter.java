/*
 * Feeds the home screen's vertical list with one row per Category: the category's name, a
 * horizontal list of its videos and a "more" link. Each bind gives the row's inner list a new
 * CategoryVideoAdapter for that category's videos. Each bind also points the link at
 * CategoryMoreActivity with the category's id and name as "catid" and "name" extras. The adapter
 * keeps the very list it was given, not a copy, so the caller appends to that list and then
 * notifies the adapter.
 */
package com.ralvevio.kannadasong.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvevio.kannadasong.R;
import com.ralvevio.kannadasong.models.Category;
import com.ralvevio.kannadasong.ui.activities.CategoryMoreActivity;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {

    private List<Category> categoryList;
    /**
     * Used to build each row's video adapter and layout manager and to start the activity from the
     * "more" link.
     */
    private Context context;

    public CategoryAdapter(Context context, List<Category> categoryList) {
        this.context = context;
        this.categoryList = categoryList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_category, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The listener set below captures this category. Each bind replaces the listener, so a
        // recycled row's link opens the category now bound to it.
        final Category category = categoryList.get(position);
        holder.tvCategoryName.setText(category.getName());
        // A new inner adapter on every bind means a row scrolled back into view rebuilds its video
        // list from the category's videos.
        holder.recyclerView.setAdapter(new CategoryVideoAdapter(category.getVideos(), context));
        holder.tvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CategoryMoreActivity.class);
                intent.putExtra("catid", category.getId());
                intent.putExtra("name", category.getName());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return categoryList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvCategoryName;
        TextView tvMore;
        RecyclerView recyclerView;

        ViewHolder(View v) {
            super(v);
            tvCategoryName = v.findViewById(R.id.tvCategoryName);
            tvMore = v.findViewById(R.id.tvMore);
            recyclerView = v.findViewById(R.id.recyclerView);
            // Set once when the holder is created, not on bind; binds only swap the adapter, so
            // every row keeps scrolling sideways.
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        }
    }
}
