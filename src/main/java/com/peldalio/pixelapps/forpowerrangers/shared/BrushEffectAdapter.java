/*
 * Binds each thumbnail uri in the list to an item view that is itself an ImageView, loads it
 * through the caller's ImageLoader, and forwards taps to one optional listener. The list is stored
 * as passed, not copied, so later changes to it show only after the caller notifies the adapter.
 */
package com.peldalio.pixelapps.forpowerrangers.shared;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.peldalio.pixelapps.forpowerrangers.R;

import java.util.List;

/**
 * The magic brush strip: shows each brush thumbnail (a UIL uri such as "assets://brushthumb/b1.png")
 * through the given loader and reports the tapped brush's index.
 */
public class BrushEffectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface BrushSelectListener {
        void onBrushSelected(View v, int position);
    }

    private final Context context;
    private final List<String> thumbPaths;
    private final ImageLoader imageLoader;
    /**
     * Null until set; until then taps do nothing.
     */
    private BrushSelectListener listener;

    public BrushEffectAdapter(Context context, List<String> thumbPaths, ImageLoader imageLoader) {
        this.context = context;
        this.thumbPaths = thumbPaths;
        this.imageLoader = imageLoader;
    }

    public void setBrushSelectListener(BrushSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The item_brush root must be an ImageView because onBindViewHolder casts itemView to one;
        // the anonymous subclass is needed because ViewHolder is abstract.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_brush, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        imageLoader.displayImage(thumbPaths.get(position), (ImageView) holder.itemView);
        // A fresh listener is attached on every bind. It reads the holder's position at tap time
        // instead of capturing the bound position, so a recycled or shifted row reports where it
        // is now; while a layout is pending this can be RecyclerView.NO_POSITION (-1).
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBrushSelected(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return thumbPaths.size();
    }
}
