/*
 * Shows a full-screen dialog that pages through a list of trace images one at a time, rendering
 * the current item's big image file in a WebView and letting the user tick it for selection. The
 * constructor first marks items whose big file is already on disk as downloaded. showDialog
 * inflates the layout, wires the buttons, and then calls updateImageView; page changes and
 * successful downloads also redraw through that method. When the big file is missing and a network
 * is connected, a BIG-type download runner is queued on a shared pool, and its callback redraws on
 * success. Selection changes are checked against an optional external count and a limit, then
 * reported to an external listener.
 */
package com.zallalio.servicejdc.app.schedule.traceimg.handler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.item.ItemTraceNoteAtt;
import com.zallalio.servicejdc.app.info.item_schedule.TraceImageWrapper;
import com.zallalio.servicejdc.app.network.McpUtility;
import com.zallalio.servicejdc.app.schedule.traceimg.TraceImageDownloadAdapter;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DialogBigImageController {
    public static final String TAG = "DialogBigImageController";

    /**
     * Static, so the pool is shared by every controller instance. Its size is the processor count
     * capped at 5: 8 cores give 5 threads, 2 cores give 2.
     */
    private static final ExecutorService imageDownloadExecutor =
            Executors.newFixedThreadPool(Math.min(Runtime.getRuntime().availableProcessors(), 5));
    private AlertDialogHelper alertDialogHelper;
    /**
     * Big-image path of the item on screen, which the save button later reuses.
     */
    private String gsImageFilePath = "";
    private int currentIndex = 0;
    /**
     * Zero or a negative value turns the cap off, because the limit check requires maxSelectLimit
     * > 0.
     */
    private int maxSelectLimit = 0;
    /**
     * True while bindSelectionUI sets the checkbox from code, so selectListener ignores those
     * changes.
     */
    private boolean isBinding = false;

    private TraceImageDownloadAdapter.OnSelectionChangedListener externalSelectionListener;

    private Handler handler;
    private Context context;
    private WebView wvImage;
    private ProgressBar pbImage;
    private TextView tvOriginal;
    private EditText edtRemark;
    private CheckBox cbImageSelect;

    private AlertDialog dialog;
    private Runnable onDialogDismiss;
    private final ImageFileUtility imageFileUtility;
    private final AppMain appMain;
    private TraceImageWrapper currentItem;

    private java.util.List<TraceImageWrapper> imageList;
    private SelectedCountProvider selectedCountProvider;
    /**
     * When a provider is set, the limit check uses its count instead of counting only imageList.
     */
    public interface SelectedCountProvider { int get(); }

    /**
     * Handles user toggles of the checkbox. It reverts ticks on items whose checkbox is hidden,
     * and rejects a tick once the global count reaches the limit. Otherwise it updates the current
     * item's selected flag and order value, then reports the new count.
     */
    private final CompoundButton.OnCheckedChangeListener selectListener = (buttonView, isChecked) -> {
        if (isBinding) return;

        if (currentItem != null && currentItem.isHideCheckbox()) {
            // Unchecking here re-enters this listener with isChecked false, which hits this same
            // early return.
            buttonView.setChecked(false);
            return;
        }

        if (isChecked) {
            int selected = getGlobalSelectedCount();
            // Example: with a limit of 3 and 3 already selected, a fourth tick is rejected.
            if (maxSelectLimit > 0 && selected >= maxSelectLimit) {
                // Unchecking re-enters this listener with isChecked false. That pass clears the
                // item's flag and notifies the listener before the toast and the limit callback
                // below run.
                buttonView.setChecked(false);
                String locMsg = context.getString(R.string.traceimage_select_limit_text, maxSelectLimit);
                ((AppBaseActivity) context).showToast(locMsg);
                if (externalSelectionListener != null)
                    externalSelectionListener.onSelectLimitReached(maxSelectLimit);
                
                return;
            }
            // Selecting sets the order to 1 and deselecting sets it to -1; no running sequence
            // number is computed here.
            currentItem.setIsSeleted(true);
            currentItem.setIOrderd(1);
        } else {
            currentItem.setIsSeleted(false);
            currentItem.setIOrderd(-1);
        }

        // The count reported here covers only imageList, even when a selectedCountProvider drives
        // the limit check.
        if (externalSelectionListener != null) {
            int count = 0;
            if (imageList != null) {
                for (TraceImageWrapper it : imageList) {
                    if (it.getIsSeleted()) count++;
                }
            }
            externalSelectionListener.onSelectionChanged(count);
            externalSelectionListener.onSelectionStatusChanged();
        }
    };

    /**
     * position is the starting index into imageList and is not range-checked here; a bad value
     * fails at the get in updateImageView.
     */
    public DialogBigImageController(Context context, java.util.List<TraceImageWrapper> imageList,
                                    int position, ImageFileUtility imageFileUtility,
                                    AppMain appMain, Handler handler,
                                    AlertDialogHelper alertDialogHelper, int maxSelectLimit) {
        this.context = context;
        this.imageList = imageList;
        this.currentIndex = position;
        this.imageFileUtility = imageFileUtility;
        this.appMain = appMain;
        this.handler = handler;
        this.alertDialogHelper = alertDialogHelper;
        this.maxSelectLimit = maxSelectLimit;
        // Syncs download flags with files already on disk before anything is shown.
        for (TraceImageWrapper traceImageWrapper : imageList) {
            ensureImageDownloadStatus(traceImageWrapper);
        }
    }

    /**
     * Only acts on items with an empty attachment path and no "Y" table flag (case-insensitive).
     * If bigPhotoPath/fileId exists, the file id becomes the path, the file is copied to the small
     * folder, and both download flags are set. Items already having a path or the flag are left as
     * they are.
     */
    public void ensureImageDownloadStatus(TraceImageWrapper item) {
        ItemTraceNoteAtt item_att = item.getItemAtt();
        if (AppUtility.isEmptyString(item_att.getAtt_path())
                && !"Y".equalsIgnoreCase(item_att.getApp_is_download_tb())) {

            String big_filepath = imageFileUtility.getBigPhotoPath() + "/" + item_att.getFile_id();

            if (ImageFileUtility.fileExists(big_filepath)) {
                item_att.setAtt_path(item_att.getFile_id());
                imageFileUtility.copyBigPhotoToSmall(item_att.getFile_id());
                item_att.setApp_is_download_tb("Y");
                item_att.setApp_is_download("Y");
            }
        }
    }


    /**
     * Detaches the listener and raises isBinding before setting the checked state. This keeps the
     * stored selection of the shown item from being rewritten or reported while it is displayed.
     */
    private void bindSelectionUI() {
        isBinding = true;
        cbImageSelect.setOnCheckedChangeListener(null);
        cbImageSelect.setVisibility(currentItem.isHideCheckbox() ? View.INVISIBLE : View.VISIBLE);
        cbImageSelect.setChecked(currentItem.getIsSeleted());
        cbImageSelect.jumpDrawablesToCurrentState(); // 避免多選框在復用時閃動
        cbImageSelect.setOnCheckedChangeListener(selectListener);
        isBinding = false;
    }

    private int getSelectedCount() {
        int count = 0;
        for (TraceImageWrapper it : imageList) {
            if (it.getIsSeleted()) count++;
        }
        return count;
    }

    private int getGlobalSelectedCount() {
        // Uses the external provider when set, otherwise counts selections in imageList.
        return (selectedCountProvider != null) ? selectedCountProvider.get() : getSelectedCount();
    }

    private void navigateImage(int newIndex) {
        // Out-of-range indices are ignored, so stepping past the first or last image does nothing.
        if (newIndex < 0 || newIndex >= imageList.size()) return;
        currentIndex = newIndex;
        updateImageView();
    }

    /**
     * Central refresh. It binds selection and remark, then either renders the local big file or
     * starts a download, and finally hides the arrows at the ends of the list.
     */
    private void updateImageView() {
        currentItem = imageList.get(currentIndex);
        final ItemTraceNoteAtt item_att = (currentItem != null) ? currentItem.getItemAtt() : null;

        bindSelectionUI();

        // Runs with the listener attached, but the state already matches, so setChecked fires no
        // callback.
        cbImageSelect.setChecked(currentItem.getIsSeleted());
        cbImageSelect.setVisibility(currentItem.isHideCheckbox() ? View.INVISIBLE : View.VISIBLE);

        // Posting defers the text change to the view's queue; a null description shows as an empty
        // field.
        edtRemark.post(() -> {
            String remark = "";
            if (item_att != null && item_att.getAtt_desc() != null) remark = item_att.getAtt_desc();
            edtRemark.setText(remark);
        });
        // The remark is read-only in this dialog.
        edtRemark.setEnabled(false);

        gsImageFilePath = currentItem.getBigFilePath(imageFileUtility);

        // An existing file is rendered through the HTML from AppUtility.getHtml. The original
        // label shows only when the attachment path is judged an original big photo.
        if (!AppUtility.isEmptyString(gsImageFilePath) && ImageFileUtility.fileExists(gsImageFilePath)) {
            wvImage.loadDataWithBaseURL("http://noneed.url",
                    AppUtility.getHtml(gsImageFilePath), "text/html", "UTF-8", "about:blank");
            String attPath = (item_att != null) ? item_att.getAtt_path() : null;
            tvOriginal.setVisibility(imageFileUtility.isOriginalBigPhoto(attPath) ? View.VISIBLE : View.GONE);
        } else {
            // With no network, the method returns early. It sets the arrows itself because the
            // shared arrow code at the end is skipped.
            if (!McpUtility.chk3G_WifiIsConnect(context)) {
                ((AppBaseActivity) context).closeLoading();
                wvImage.loadUrl("about:blank");
                tvOriginal.setVisibility(View.GONE);
                Toast.makeText(context, context.getString(R.string.http_netNotConnect), Toast.LENGTH_SHORT).show();
                ImageView ivPre = dialog.findViewById(R.id.schedule_note_imageview_ivPre);
                ImageView ivNext = dialog.findViewById(R.id.schedule_note_imageview_ivNext);
                if (ivPre != null) ivPre.setVisibility(currentIndex <= 0 ? View.INVISIBLE : View.VISIBLE);
                if (ivNext != null)
                    ivNext.setVisibility(currentIndex >= imageList.size() - 1 ? View.INVISIBLE : View.VISIBLE);
                return;
            }
            // Blanks the view while the download runs.
            wvImage.loadUrl("about:blank");
            tvOriginal.setVisibility(View.GONE);
            ((AppBaseActivity) context).showLoading(
                    context,
                    AppBaseActivity.LoadingMessage.msgImageLoadWaiting,
                    false,
                    null
            );

            // The runner gets a one-item list holding the current item. item_att is captured from
            // this call, but currentItem is read from the field whenever a callback runs.
            TraceImageDownloadRunner runner = new TraceImageDownloadRunner(
                    context,
                    java.util.Collections.singletonList(currentItem),
                    false,
                    new ImageDownloadCallback() {
                        @Override
                        public void onNoImageToDownload() {
                            TraceUtility.traceData(
                                    TraceUtility.TraceType.verbose,
                                    TAG,
                                    "No image to download for currentItem=" + currentItem.getFileID()
                            );
                            ((AppBaseActivity) context).closeLoading();
                            // Nothing was fetched, so the spinner is cleared and the page stays
                            // blank.
                            pbImage.setVisibility(View.GONE);
                        }

                        @Override
                        public void onProgressUpdate(int progress, int completed, int total, int failCount) {
                            // 當前圖片進度
                            TraceUtility.traceData(
                                    TraceUtility.TraceType.verbose,
                                    TAG,
                                    "Downloading single big image: " + completed + "/" + total + ", percent=" + progress
                            );

                            ((AppBaseActivity) context).changeLoadingMsg(
                                    AppBaseActivity.LoadingMessage.msgImageLoadWaiting,
                                    ""
                            );
                            pbImage.setVisibility(View.VISIBLE);
                            // progress is the percent reported by the runner.
                            pbImage.setProgress(progress);
                        }

                        @Override
                        public void onDownloadFinish(int total, int failCount, int success) {
                            TraceUtility.traceData(
                                    TraceUtility.TraceType.verbose,
                                    TAG,
                                    "Thumbnail download finished. total=" + total + ", fail=" + failCount + ", saved=" + success
                            );

                            ((AppBaseActivity) context).closeLoading();
                            pbImage.setVisibility(View.GONE);
                            // A failed download leaves the item unmarked and is not redrawn.
                            if (failCount > 0) return;
                            if (item_att != null) item_att.setApp_is_download("Y");

                            // 複製到 small／big 檔案
                            String fileName = (item_att != null && !AppUtility.isEmptyString(item_att.getFile_id()))
                                    ? item_att.getFile_id()
                                    : currentItem.getFileID();
                            // Fills the small-image folder from the fresh big file, as
                            // ensureImageDownloadStatus does.
                            imageFileUtility.copyBigPhotoToSmall(fileName);
                            if (item_att != null) {
                                item_att.setApp_is_download_tb("Y");
                                item_att.setAtt_path(fileName);
                            }
                            // Redraws so the newly saved file can be picked up by the local-file
                            // branch.
                            updateImageView();
                        }
                    },
                    handler,
                    imageFileUtility,
                    appMain,
                    TraceImageDownloadRunner.RunnerType.BIG
            );
            // The type name is passed as the Future's result value; the returned Future is not
            // kept.
            imageDownloadExecutor.submit(runner, runner.getType().name());
        }

        // Example: at index 0 the previous arrow is hidden; with a single image both arrows are
        // hidden.
        ImageView ivPre = dialog.findViewById(R.id.schedule_note_imageview_ivPre);
        ImageView ivNext = dialog.findViewById(R.id.schedule_note_imageview_ivNext);
        if (ivPre != null) ivPre.setVisibility(currentIndex <= 0 ? View.INVISIBLE : View.VISIBLE);
        if (ivNext != null)
            ivNext.setVisibility(currentIndex >= imageList.size() - 1 ? View.INVISIBLE : View.VISIBLE);
    }

    public TraceImageWrapper getCurrentItem() { return this.currentItem; }

    public ProgressBar getPbImage() { return this.pbImage; }

    public TextView getTvOriginal() { return this.tvOriginal; }

    public WebView getWvImage() { return this.wvImage; }

    public void setOnDialogDismiss(Runnable callback) { this.onDialogDismiss = callback; }

    public void setOnSelectionChangedListener(TraceImageDownloadAdapter.OnSelectionChangedListener l) {
        this.externalSelectionListener = l;
    }

    public void setSelectedCountProvider(SelectedCountProvider provider) {
        this.selectedCountProvider = provider;
    }


    public void showDialog() {
        // Nothing happens unless the context is an Activity and the click passes the time check,
        // which guards against repeated taps.
        if (!(context instanceof Activity) || !((AppBaseActivity) context).isClickOverCheckTime(new java.util.Date().getTime())) {
            return;
        }

        // Without a WebView core the image cannot render, so an error dialog is shown instead.
        if (!((AppBaseActivity) context).isExistWebViewCore()) {
            alertDialogHelper.showMessageDialog(
                    context.getString(R.string.dlg_ErrorTitle),
                    context.getString(R.string.dlg_msgWebview_Core_not_exist),
                    false,
                    AlertDialogHelper.MessageType.alert
            );
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent; it is attached later through addDialogContentViewWithInsets.
        View view = inflater.inflate(R.layout.schedule_note_imageview, null, false);
        final ImageView ivDelete = view.findViewById(R.id.schedule_note_imageview_ivDelete);
        // Deleting is not offered in this viewer.
        ivDelete.setVisibility(View.INVISIBLE);

        cbImageSelect = view.findViewById(R.id.schedule_note_imageview_cbImageSelect);
        wvImage = view.findViewById(R.id.schedule_note_imageview_wvImage);
        pbImage = view.findViewById(R.id.schedule_note_imageview_pbImage);
        tvOriginal = view.findViewById(R.id.schedule_note_imageview_tvOriginal);
        edtRemark = view.findViewById(R.id.schedule_note_imageview_edtRemark);

        wvImage.clearCache(true);
        wvImage.getSettings().setSupportZoom(true);
        wvImage.getSettings().setBuiltInZoomControls(true);
        // File access lets the WebView load the local big image files.
        wvImage.getSettings().setAllowFileAccess(true);
        wvImage.getSettings().setLoadWithOverviewMode(true);
        wvImage.getSettings().setUseWideViewPort(true);
        // The user agent carries the saved login token in the form token=value.
        wvImage.getSettings().setUserAgentString(
                "token=" + appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true)
        );

        ImageButton ibExit = view.findViewById(R.id.schedule_note_imageview_ibExit);
        // The dialog is not cancelable, so in this class this button is the only way to close it.
        // The dismiss callback runs after dismissal.
        ibExit.setOnClickListener(v -> {
            dialog.dismiss();
            if (onDialogDismiss != null) onDialogDismiss.run();
        });

        View ibDownLoad = view.findViewById(R.id.schedule_note_imageview_ibDownLoad);
        // Hidden but still wired: a click would save gsImageFilePath through the activity.
        ibDownLoad.setVisibility(View.INVISIBLE);
        ibDownLoad.setOnClickListener(v -> {
            if (!((AppBaseActivity) context).isClickOverCheckTime(new java.util.Date().getTime())) {
                return;
            }
            ((AppBaseActivity) context).hideSoftInputWindow(context, v);
            ((AppBaseActivity) context).saveImageToSDCard(context, gsImageFilePath);
        });

        ImageView ivPre = view.findViewById(R.id.schedule_note_imageview_ivPre);
        ImageView ivNext = view.findViewById(R.id.schedule_note_imageview_ivNext);
        ivPre.setOnClickListener(v -> navigateImage(currentIndex - 1));
        ivNext.setOnClickListener(v -> navigateImage(currentIndex + 1));

        // dialog must exist before updateImageView, which looks up the arrows through it.
        dialog = new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault).create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // The window attributes are read only after show, then widened to fill the screen.
        dialog.show();

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        if (window != null) {
            params.copyFrom(window.getAttributes());
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
        }

        ((AppBaseActivity) context).addDialogContentViewWithInsets(dialog, view, params);
        // First render; it must follow the view lookups above because updateImageView uses every
        // view field.
        updateImageView();
    }

    /**
     * Only true has an effect. It marks the current item downloaded and redraws, which relies on
     * showDialog having set currentItem.
     */
    public void updateCurrentItemStatus(boolean isDownloaded) {
        if (isDownloaded) {
            this.getCurrentItem().getItemAtt().setApp_is_download("Y");
            updateImageView();
        }
    }
}
