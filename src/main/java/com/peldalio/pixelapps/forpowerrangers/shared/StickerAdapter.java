package com.peldalio.pixelapps.forpowerrangers.shared;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.peldalio.pixelapps.forpowerrangers.R;
import com.peldalio.pixelapps.forpowerrangers.model.FlagChoice;

import java.util.List;

/**
 * The emoji picker grid: each choice's value is an asset path such as "emoji1/a.png", shown as a
 * thumbnail; a tap is reported with its position.
 */
public class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    private final Context context;
    private final List<FlagChoice> stickers;
    private ItemClickListener listener;

    public StickerAdapter(Context context, List<FlagChoice> stickers) {
        this.context = context;
        this.stickers = stickers;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The item_sticker root must be an ImageView, because the bind casts itemView to one
        // directly.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_sticker, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        Glide.with(context).load("file:///android_asset/" + stickers.get(position).value).into((ImageView) holder.itemView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The holder's current position is passed, not the bound one, so rows moved
                    // since binding still report correctly.
                    listener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }
}
