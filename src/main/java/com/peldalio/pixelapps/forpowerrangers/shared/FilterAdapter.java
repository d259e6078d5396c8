/*
 * Shows each LabeledToggle as a drawable looked up by its label, with a mark whose visibility
 * follows its enabled flag. A tap passes the position to the listener and then rebinds every row,
 * so whichever flags the listener changed show up in all marks at once, including the one being
 * cleared.
 */
package com.peldalio.pixelapps.forpowerrangers.shared;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.peldalio.pixelapps.forpowerrangers.R;
import com.peldalio.pixelapps.forpowerrangers.model.LabeledToggle;

import java.util.List;

/**
 * The effects strip: each filter shows the drawable named by its label and a mark when it is the
 * enabled one. A tap is reported to the listener, which moves the enabled flag, and the marks are
 * then redrawn.
 */
public class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface FilterSelectListener {
        void onFilterSelected(View v, int position);
    }

    private final Context context;
    private final List<LabeledToggle> filters;
    private FilterSelectListener listener;

    public FilterAdapter(Context context, List<LabeledToggle> filters) {
        this.context = context;
        this.filters = filters;
    }

    public void setFilterSelectListener(FilterSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_filter, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The label must match a drawable resource name in this package, for example a label "f1"
        // finds R.drawable.f1; getIdentifier resolves the name on every bind.
        LabeledToggle filter = filters.get(position);
        ((ImageView) holder.itemView.findViewById(R.id.img_filter)).setImageResource(
                context.getResources().getIdentifier(filter.label, "drawable", context.getPackageName()));
        // INVISIBLE rather than GONE keeps the mark's space, so rows keep their size as the
        // selection moves.
        holder.itemView.findViewById(R.id.filter_mark).setVisibility(filter.enabled ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFilterSelected(v, holder.getAdapterPosition());
                }
                // Runs after the listener returns, and also when no listener is set, so the old
                // mark and the new mark are both redrawn.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }
}
