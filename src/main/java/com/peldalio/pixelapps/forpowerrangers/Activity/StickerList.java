/*
 * Every sticker file and every category title goes into one flat list, items, which is filled
 * completely before the adapter is attached. The grid's span lookup and the adapter both read that
 * same list and tell titles from stickers with an instanceof String test. A title is drawn as a
 * full-width TextView and a sticker as an ImageView in one cell. The three instanceof checks have
 * to stay in agreement.
 */
package com.peldalio.pixelapps.forpowerrangers.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.StaticUitls.ShareUtils;
import com.peldalio.pixelapps.forpowerrangers.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Lists sticker folders under ShareUtils.storageDir, each as a category title over a grid of its
 * stickers. The folders come as "c1" to "c20" ("NO/NO/NO" = unused), or, with sticker_type "kid",
 * are the folders under "sticker/kids/". A tap opens StikerEdit with the file's path and closes the list.
 */
public class StickerList extends AppCompatActivity {

    /**
     * The column count also sets a title's span, so each title fills a whole row.
     */
    private static final int COLUMNS = 3;
    /** Category titles (String) and sticker files (File), in display order. */
    private final List<Object> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_list);
        List<File> folders = new ArrayList<>();
        // Calling equals on the literal handles a missing extra. Any other value, or none at all,
        // uses the c1 to c20 extras.
        if ("kid".equals(getIntent().getStringExtra("sticker_type"))) {
            File[] kids = new File(ShareUtils.storageDir + "sticker/kids/").listFiles();
            if (kids != null) {
                folders.addAll(Arrays.asList(kids));
                // File ordering compares path names, so the categories appear sorted by folder
                // path.
                Collections.sort(folders);
            }
        } else {
            for (int i = 1; i <= 20; i++) {
                String folder = getIntent().getStringExtra("c" + i);
                // A missing extra comes back as null and is skipped like the unused marker, so
                // gaps in the numbering are fine.
                if (folder != null && !folder.equals("NO/NO/NO")) {
                    folders.add(new File(ShareUtils.storageDir + folder));
                }
            }
        }
        for (File folder : folders) {
            // Only regular files are listed, so subfolders never become stickers.
            File[] files = folder.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    return file.isFile();
                }
            });
            // listFiles returns null for a missing or unreadable folder. Folders that are null or
            // empty add neither a title nor stickers.
            if (files != null && files.length > 0) {
                Arrays.sort(files);
                // For example, the folder "Red_Ranger" gets the title "Red Ranger".
                items.add(folder.getName().replace('_', ' '));
                items.addAll(Arrays.asList(files));
            }
        }
        RecyclerView list = (RecyclerView) findViewById(R.id.recyclerViewSticker);
        GridLayoutManager layoutManager = new GridLayoutManager(this, COLUMNS);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With 3 columns, a folder of 4 stickers takes a title row, then a row of 3, then
                // a row with 1 sticker and 2 empty cells. The next title starts a new row.
                return items.get(position) instanceof String ? COLUMNS : 1;
            }
        });
        list.setLayoutManager(layoutManager);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public int getItemViewType(int position) {
                // Type 0 is a title and type 1 is a sticker, matching the cast chosen in
                // onBindViewHolder.
                return items.get(position) instanceof String ? 0 : 1;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // onBindViewHolder casts the item_sticker root to ImageView, so that layout's root
                // has to be an ImageView.
                View view = viewType == 0 ? new TextView(StickerList.this)
                        : getLayoutInflater().inflate(R.layout.item_sticker, parent, false);
                // ViewHolder is abstract, so an empty anonymous subclass is needed.
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                Object item = items.get(position);
                if (item instanceof String) {
                    ((TextView) holder.itemView).setText((String) item);
                } else {
                    final File file = (File) item;
                    Glide.with(StickerList.this).load(file).into((ImageView) holder.itemView);
                    // The listener is set again on every bind, so a recycled view opens the file
                    // now shown at its position.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(StickerList.this, StikerEdit.class)
                                    .putExtra("sticker_path", file.getAbsolutePath()));
                            // The list is closed, so going back from the editor skips it.
                            finish();
                        }
                    });
                }
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        });
    }
}
