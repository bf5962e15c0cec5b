/*
 * Lists files attached to a record, showing name, size and description per row and, when thumb
 * mode is on and the name looks like an image, a small preview taken from a local cache. The
 * adapter keeps the caller's list as data without copying it, so rows follow changes made to that
 * list once the view is notified, while data_all holds a snapshot taken at construction. getView
 * looks up each missing preview path, stores it on the item when found, and hands thumbnail taps
 * to the hosting schedule_detail_attach_file_list screen.
 */
package com.zallalio.servicejdc.app.schedule;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item_schedule.TraceImageHelper;
import com.zallalio.servicejdc.app.network.McpUtility;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class schedule_detail_attach_file_list_list_Adapter extends BaseAdapter {
    public static final String TAG = schedule_detail_attach_file_list_list_Adapter.class.getSimpleName();
    private Context context;
    /**
     * Replaced by the caller's own list in the constructor; the adapter reads that same list.
     */
    private List<ItemAppFile> data = new ArrayList<ItemAppFile>();
    private List<ItemAppFile> data_all = new ArrayList<ItemAppFile>();
    private int[] aryBackgroundImg = new int[]{R.color.White, R.color.White};
    /**
     * When false, every file gets the generic file icon, image or not.
     */
    private boolean enableThumbMode = false;
    private final ImageFileUtility imageFileUtility;

    public schedule_detail_attach_file_list_list_Adapter(Context context, List<ItemAppFile> data, ImageFileUtility imageFileUtility, boolean enableThumbMode) {
        this.context = context;
        // No copy is made here: getCount and getItem read the caller's list directly, and their
        // lock is taken on that list.
        this.data = data;
        this.data_all.clear();
        this.data_all.addAll(data);
        this.imageFileUtility = imageFileUtility;
        this.enableThumbMode = enableThumbMode;
    }

    @Override
    public int getCount() {
        synchronized (data) {
            return data.size();
        }
    }

    @Override
    public Object getItem(int position) {
        synchronized (data) {
            return data.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {

        if (null == v) {
            LayoutInflater li = LayoutInflater.from(context);
            v = li.inflate(R.layout.fragment_file_transmission, parent, false);
        }

        ImageView ivThumb = (ImageView) v.findViewById(R.id.fragment_file_transmission_ivThumb);
        FrameLayout flParentView = v.findViewById(R.id.fragment_file_transmission_flParentView);
        TextView tvFileName = (TextView) v.findViewById(R.id.fragment_file_transmission_tvFileName);
        TextView tvFileSize = (TextView) v.findViewById(R.id.fragment_file_transmission_tvFileSize);
        TextView tvFileMemo = (TextView) v.findViewById(R.id.fragment_file_transmission_tvFileMemo);
        TextView tvTransReTry = (TextView) v.findViewById(R.id.fragment_file_transmission_tvTransReTry);
        ImageView ivFileIcon = (ImageView) v.findViewById(R.id.fragment_file_transmission_ivFileIcon);
        ImageView ivEdit = (ImageView) v.findViewById(R.id.fragment_file_transmission_ivEdit);
        LinearLayout llEdit = (LinearLayout) v.findViewById(R.id.fragment_file_transmission_llEdit);
        FrameLayout flProgressBar = (FrameLayout) v.findViewById(R.id.fragment_file_transmission_flProgressBar);
        ProgressBar pbTransStatus = (ProgressBar) v.findViewById(R.id.fragment_file_transmission_pbTransStatus);
        TextView tvFinish = (TextView) v.findViewById(R.id.fragment_file_transmission_tvFinish);

        // The background is cleared and the edit, progress and finish views are hidden on every
        // call, because a recycled row may still show them from an earlier item; nothing below
        // turns them back on.
        flParentView.setBackground(null);

        llEdit.setVisibility(View.GONE);
        flProgressBar.setVisibility(View.GONE);
        ivEdit.setVisibility(View.GONE);
        tvFinish.setVisibility(View.GONE);

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "position1=" + position);

        final ItemAppFile item = (ItemAppFile) getItem(position);

        if (Objects.nonNull(item)) {
            // 判斷是否為圖片
            if (enableThumbMode && TraceImageHelper.isImage(item.getFile_name())) {
                // 圖片
                ivThumb.setVisibility(View.VISIBLE);
                ivFileIcon.setVisibility(View.GONE);
                String fileCachePath = item.getFile_cache_path();
                // With no cached path, a preview named after the file id is looked for in the
                // small-photo folder, e.g. id "123" gives "<small photo path>/123"; when found,
                // the path is saved on the item so later calls skip this lookup.
                if (AppUtility.isEmptyString(fileCachePath)) {
                    String file_id = item.getFile_id();
                    String tmpPath = imageFileUtility.getSmallPhotoPath() + "/" + file_id;
                    if (ImageFileUtility.fileExists(tmpPath)) {
                        // 本地端已有預覽圖
                        fileCachePath = tmpPath;
                        item.setFile_cache_path(tmpPath);
                    }
                }

                if (!AppUtility.isEmptyString(fileCachePath)) {
                    // 本地端已有預覽圖
                    String fileName = new File(fileCachePath).getName();
                    Drawable drawable = imageFileUtility.getSmallDrawable(fileName);
                    if (drawable != null) {
                        ivThumb.setImageDrawable(drawable);
                    } else {
                        ivThumb.setImageResource(R.drawable.loadfail);
                    }
                } else {
                    // 本地端無預覽圖
                    if (!McpUtility.chk3G_WifiIsConnect(context)) {
                        // 無網路 -> 置換成載入失敗圖片
                        ivThumb.setImageResource(R.drawable.loadfail);
                    } else {
                        // 有網路 -> 預設使用 loadingimg
                        ivThumb.setImageResource(R.drawable.loadingimg);
                    }
                }
                // Taps are forwarded only when the context is the attach-file list screen; under
                // any other context the thumbnail does nothing.
                ivThumb.setOnClickListener(OnClick -> {
                    if (item != null && context instanceof schedule_detail_attach_file_list) {
                        ((schedule_detail_attach_file_list) context).onImageThumbClick(item);
                    }
                });
            } else {
                // 非圖片
                ivThumb.setVisibility(View.GONE);
                // Non-image files, and all files when thumb mode is off, show the file icon in
                // place of the thumbnail.
                ivFileIcon.setVisibility(View.VISIBLE);
            }
            tvFileName.setText(item.getFile_name());
            tvFileSize.setText(item.getFile_size());
            tvFileMemo.setText(item.getAtt_desc());
            // The item is kept under the tag_item key, which leaves the view's plain tag free.
            v.setTag(R.id.tag_item, item);

        }
        return v;
    }
}
