/*
 * Feeds a picture grid. addAll replaces the items, and getView builds or reuses a square cell
 * holding a thumbnail with a check mark over it. Each item's selected flag lives in its MediaInfo
 * rather than in the cell, so it survives cell recycling. changeSelection and getView both drive
 * the check mark from that flag. clearCache empties the loader's disk and memory caches when the
 * loader is still usable.
 */
package com.zallalio.servicejdc.app.widget.pick;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.scopestore.data.MediaInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Grid of gallery thumbnails for PickGalleryActivity. In multiple pick each cell shows a check
 * mark that changeSelection toggles; getSelected returns the checked items in grid order.
 * Thumbnails are loaded by the given ImageLoader from the item's content uri, or from its file
 * path when it has no uri.
 */
public class GalleryAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Refilled in place by addAll; getCount, getItem, getView and getSelected all read this one
     * list.
     */
    private ArrayList<MediaInfo> data = new ArrayList<MediaInfo>();
    private ImageLoader imageLoader;
    private boolean isActionMultiplePick;
    /**
     * Width and height of each cell in pixels, computed once in the constructor.
     */
    private int cellSize;

    /**
     * Example: a 1080-pixel wide screen gives 360-pixel cells; integer division drops any
     * remainder, so 1081 pixels also gives 360.
     */
    public GalleryAdapter(Context context, ImageLoader imageLoader) {
        this.mContext = context;
        this.imageLoader = imageLoader;
        // Cells are square, a third of the screen width.
        this.cellSize = context.getResources().getDisplayMetrics().widthPixels / 3;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public MediaInfo getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an item's id changes when addAll refills the list.
        return position;
    }

    public void setMultiplePick(boolean isMultiplePick) {
        // getView reads this for each cell it binds, so a change shows only on cells drawn
        // afterwards.
        this.isActionMultiplePick = isMultiplePick;
    }

    public ArrayList<MediaInfo> getSelected() {
        // Builds a new list on each call, so the caller can keep or change it without touching the
        // adapter's items.
        ArrayList<MediaInfo> dataT = new ArrayList<MediaInfo>();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).isSelected()) {
                dataT.add(data.get(i));
            }
        }
        return dataT;
    }

    /**
     * Adds the items of the list; only MediaInfo entries are taken.
     */
    public void addAll(ArrayList files) {
        // Existing items are cleared first, so this replaces rather than appends. A null list
        // throws inside the try, so the adapter is left empty.
        try {
            this.data.clear();
            for (Object o : files) {
                if (o instanceof MediaInfo) {
                    this.data.add((MediaInfo) o);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void changeSelection(View v, int position) {
        // The flag is flipped on the item itself, so it stays when the cell is recycled. The
        // position must be in range, or get throws.
        MediaInfo item = data.get(position);
        item.setSelected(!item.isSelected());
        // v should be a cell that getView returned, since it carries the holder tag; for a view
        // with no tag only the item is flipped.
        ViewHolder holder = (ViewHolder) v.getTag();
        if (holder != null) {
            holder.imgQueueMultiSelected.setSelected(item.isSelected());
            holder.imgQueueMultiSelected.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A recycled cell already keeps its two image views in its tag, so only a new cell builds
        // them.
        if (convertView == null) {
            FrameLayout frame = new FrameLayout(mContext);
            frame.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));

            holder = new ViewHolder();
            holder.imgQueue = new ImageView(mContext);
            holder.imgQueue.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.imgQueue.setBackgroundColor(Color.LTGRAY);
            frame.addView(holder.imgQueue, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            holder.imgQueueMultiSelected = new ImageView(mContext);
            holder.imgQueueMultiSelected.setImageResource(R.drawable.icon_checked);
            // The check mark sits in the top end corner and is added last, so it draws over the
            // thumbnail.
            FrameLayout.LayoutParams checkParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.END);
            frame.addView(holder.imgQueueMultiSelected, checkParams);

            convertView = frame;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.imgQueue.setTag(position);

        MediaInfo item = data.get(position);
        // A content uri is preferred; without one, the file path becomes a file uri.
        String imageUri = (item.getUriString() != null) ? item.getUriString() : "file://" + item.getPath();
        try {
            // Without an initialised loader no thumbnail is requested, and the view keeps whatever
            // it showed before.
            if (imageLoader != null && imageLoader.isInited()) {
                imageLoader.displayImage(imageUri, holder.imgQueue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Visibility is set on every bind, because a recycled cell may still show another item's
        // check mark.
        if (isActionMultiplePick) {
            holder.imgQueueMultiSelected.setSelected(item.isSelected());
            holder.imgQueueMultiSelected.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);
        } else {
            holder.imgQueueMultiSelected.setVisibility(View.GONE);
        }
        return convertView;
    }

    public void clearCache() {
        // The screen may have destroyed the loader already, and a destroyed loader has no caches.
        if (imageLoader != null && imageLoader.isInited()) {
            imageLoader.clearDiskCache();
            imageLoader.clearMemoryCache();
        }
    }

    /**
     * Stored as each cell's tag, so a recycled cell skips building its views again.
     */
    private static class ViewHolder {
        ImageView imgQueue;
        ImageView imgQueueMultiSelected;
    }
}
