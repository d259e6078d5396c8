/*
 * Binds each AppInfo to a Holder that caches its name text and logo image, loads the logo address
 * with Glide, and reports taps by adapter position to one optional listener. A subclass can change
 * the inflated layout by overriding onCreateViewHolder, as long as the new layout keeps the same
 * view ids.
 */
package com.peldalio.pixelapps.forpowerrangers.shared;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.peldalio.pixelapps.forpowerrangers.Idea.AppInfo;
import com.peldalio.pixelapps.forpowerrangers.R;

import java.util.List;

/**
 * The exit screen's grid of more apps: each item shows an app's name and logo and reports a tap
 * with its position; the caller opens the store page.
 */
public class MoreAppsAdapter extends RecyclerView.Adapter<MoreAppsAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    private final Context context;
    private final List<AppInfo> apps;
    /**
     * Null until set; a tap then does nothing.
     */
    private OnItemClickListener listener;

    public MoreAppsAdapter(Context context, List<AppInfo> apps) {
        this.context = context;
        this.apps = apps;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_more_app, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        AppInfo app = apps.get(position);
        holder.name.setText(app.getName());
        // Glide loads asynchronously, and loading into the same ImageView replaces any earlier
        // request for that view, so a recycled row does not end up with the previous app's logo.
        Glide.with(context).load(app.getLogo()).into(holder.logo);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at tap time, so it matches the current list after
                    // inserts or removals; while a layout is pending it can be
                    // RecyclerView.NO_POSITION.
                    listener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    /**
     * Static so subclasses such as the home strip's adapter can create it. Each inflation looks up
     * its two views once; the casts require those ids to be a TextView and an ImageView.
     */
    public static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final ImageView logo;

        public Holder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.txt_name);
            logo = (ImageView) view.findViewById(R.id.img_logo);
        }
    }
}
