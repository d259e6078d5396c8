/*
 * Reuses MoreAppsAdapter's binding, tap reporting and item count, and changes only the layout each
 * row inflates; that layout must still hold the txt_name and img_logo ids that Holder looks up.
 */
package com.peldalio.pixelapps.forpowerrangers.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.peldalio.pixelapps.forpowerrangers.Idea.AppInfo;
import com.peldalio.pixelapps.forpowerrangers.R;
import com.peldalio.pixelapps.forpowerrangers.shared.MoreAppsAdapter;

import java.util.List;

/**
 * The home screen's strip of more apps: the exit screen's adapter with the strip's item layout.
 */
public class IdeaListAdapter extends MoreAppsAdapter {

    /**
     * Adds nothing, so an implementation can be passed to the inherited setOnItemClickListener.
     */
    public interface OnIdeaClickListener extends MoreAppsAdapter.OnItemClickListener {
    }

    public IdeaListAdapter(Context context, List<AppInfo> apps) {
        super(context, apps);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_idea_app, parent, false));
    }
}
