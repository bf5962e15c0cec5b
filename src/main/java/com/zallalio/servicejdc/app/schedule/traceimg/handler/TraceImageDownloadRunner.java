/*
 * Downloads either thumbnails or full images for a list of trace image wrappers on a worker
 * thread, one at a time, and posts each item's outcome to a Handler. On that Handler's thread, the
 * posted work updates the wrapper's flags and states, bumps shared counters, and reports progress
 * to the callback. About 80 ms after the last counted item, it reports completion. A first pass
 * over the list sizes the total, and the second pass must post exactly that many steps, or
 * completion never fires. Stopping works through a volatile flag or thread interrupt, and safeStop
 * also drops the callback so that pending posts report nothing.
 */
package com.zallalio.servicejdc.app.schedule.traceimg.handler;

import android.content.Context;
import android.os.Handler;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.info.item_schedule.TraceImageWrapper;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;

import java.util.List;

public class TraceImageDownloadRunner implements Runnable {

    public static final String TAG = "TraceImageDownloadRunner";

    private final Context context;
    private final List<TraceImageWrapper> lstImage;
    private final boolean isThumbnail;
    /**
     * Not final, so safeStop can null it. Every posted lambda rereads it at execution time, which
     * means a stopped runner silences queued progress and finish posts.
     */
    private ImageDownloadCallback callback;
    private final Handler mainHandler;
    private final ImageFileUtility imageFileUtility;
    private final AppMain appMain;
    /**
     * Volatile so that a stop() from another thread is seen by the loop running in run().
     */
    private volatile boolean isStopped = false;
    private final RunnerType type;

    public TraceImageDownloadRunner(Context ctx, List<TraceImageWrapper> list, boolean isThumb, ImageDownloadCallback cb, Handler mh, ImageFileUtility iff, AppMain am, RunnerType type) {
        this.context = ctx;
        this.lstImage = list;
        this.isThumbnail = isThumb;
        this.callback = cb;
        this.mainHandler = mh;
        this.imageFileUtility = iff;
        this.appMain = am;
        this.type = type;
    }

    private void clearCallback() {
        this.callback = null;
    }

    /**
     * In thumbnail mode only the flag is trusted. In full mode both the flag and the file at
     * bigPhotoPath/fileID must hold. A flagged image whose file was deleted is therefore fetched
     * again.
     */
    private boolean isNeedDownload(TraceImageWrapper wrapper) {

        if (wrapper == null) return false;

        if (this.isThumbnail) {
            return !wrapper.isThumbDownloaded();
        } else {
            boolean flag = wrapper.isFullDownloaded();
            String fullImagePath = imageFileUtility.getBigPhotoPath() + "/" + wrapper.getFileID();
            boolean fileExists = ImageFileUtility.fileExists(fullImagePath);
            return !(flag && fileExists);
        }
    }

    /**
     * Returns null so callers can write `runner = safeStop(runner)` and drop their reference in
     * the same statement. The callback is cleared before the flag is set.
     */
    public static TraceImageDownloadRunner safeStop(TraceImageDownloadRunner runner) {
        if (runner != null) {
            runner.clearCallback();
            runner.stop();
        }
        return null;
    }

    private boolean shouldStop() {
        return isStopped || Thread.currentThread().isInterrupted();
    }

    public RunnerType getType() {
        return type;
    }

    @Override
    public void run() {
        if (shouldStop()) return;

        // First pass: count how many images actually need downloading
        int totalToDownload = 0;
        int totalFullImages = 0;
        for (TraceImageWrapper image : this.lstImage) {
            if (shouldStop()) break;
            // Reduces to skipping an image only when not in thumbnail mode, the type is FULL, and
            // the image is not selected. This must match the filter in the second loop.
            if (!this.isThumbnail && (this.isThumbnail || type == RunnerType.FULL && !image.getIsSeleted()))
                continue;
            if (this.isThumbnail) {
                if (isNeedDownload(image)) {
                    totalToDownload++;
                }
            } else {
                totalFullImages++;
                if (isNeedDownload(image)) {
                    totalToDownload++;
                }
            }
        }

        // In full mode each eligible image produces one progress step in the second loop, whether
        // or not it is fetched, because already-present images go through the else branch. The
        // total must therefore count all of them. For example, with 5 selected images of which 2
        // need fetching, the total is 5.
        if (!this.isThumbnail) totalToDownload = totalFullImages; // full image: always report all

        // Nothing to download — report done immediately
        if (totalToDownload == 0) {
            TraceImageDownloadRunner runner = this;
            // The callback is read inside the post, so a callback cleared by safeStop before this
            // runs gets nothing.
            mainHandler.post(() -> {
                ImageDownloadCallback cb = runner.callback;
                if (cb != null) {
                    if (runner.isThumbnail) {
                        cb.onNoImageToDownload();
                    } else {
                        cb.onDownloadFinish(0, 0, 0);
                    }
                }
            });
            return;
        }

        final int total = totalToDownload;
        // Single-element arrays let the posted lambdas mutate the counts. All increments happen
        // inside Handler posts, so they run serialized on the Handler's thread.
        final int[] downloadedCount = {0};
        final int[] failedCount = {0};
        final int[] fullSuccessCount = {0};

        // Breaking out early because of a stop means the downloaded count never reaches the total,
        // so no finish callback is posted.
        for (int i = 0; i < this.lstImage.size() && !shouldStop(); i++) {
            TraceImageWrapper traceImageWrapper = this.lstImage.get(i);
            // Equivalent to: thumbnail mode, or type other than FULL, or the image is selected.
            // This is the same filter as the first pass.
            if (this.isThumbnail || !this.isThumbnail && (type != RunnerType.FULL || traceImageWrapper.getIsSeleted())) {
                boolean is_need_download = this.isNeedDownload(traceImageWrapper);
                // Thumbnails not needing a download were not counted in the first pass, so they
                // must post no step here.
                if (this.isThumbnail && !is_need_download) continue;
                final boolean isDownloadSuccess;
                boolean isFullSaved = false;
                final String curItemFileName = traceImageWrapper.getDiskName();
                // Thumbnails already marked downloaded are skipped above, matching the first pass;
                // full images are fetched only when isNeedDownload says so.
                if (this.isThumbnail || is_need_download) {
                    if (!this.isThumbnail && type == RunnerType.FULL) {
                        // Set on the worker thread, before the blocking download starts.
                        traceImageWrapper.setFullDownloadState(TraceImageWrapper.DownloadState.Loading);
                    }

                    String targetPath = isThumbnail ? traceImageWrapper.getSmallFilePath(imageFileUtility)
                            : traceImageWrapper.getBigFilePath(imageFileUtility);
                    String attUrl = isThumbnail ? traceImageWrapper.getAttThumbUrl()
                            : traceImageWrapper.getAttUrl();

                    // With no URL there is nothing to fetch, and the item counts as successful
                    // only if the target file is already on disk.
                    if (AppUtility.isEmptyString(attUrl)) {
                        isDownloadSuccess = ImageFileUtility.fileExists(targetPath);
                    } else {
                        boolean pathExists = false;
                        try {
                            // Blocks this thread until the download ends. Success means the
                            // returned map's "ERRMSG" entry equals the empty string. A thrown
                            // exception leaves the result false.
                            pathExists = "".equals(AppUtility.dataprocess
                                    .downloadToFile(attUrl, null,
                                            appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true),
                                            AppApiUtility.AppAsyncTaskCode.tc_GetImage,
                                            null, targetPath)
                                    .get("ERRMSG"));
                        } catch (Exception e) {
                            TraceUtility.traceStackTrace(e);
                        }

                        isDownloadSuccess = pathExists;
                    }
                    final boolean ok = isDownloadSuccess;

                    final int idx = i;
                    final TraceImageDownloadRunner runner = this;
                    final int[] finalDownloadedCount = downloadedCount;
                    final int[] finalFailedCount = failedCount;
                    final int[] finalFullSuccessCount = fullSuccessCount;
                    mainHandler.post(() -> {
                        // The local name is recorded even on a failed download if a file from
                        // earlier is present at the target path.
                        if (!AppUtility.isEmptyString(curItemFileName)
                                && (ok || ImageFileUtility.fileExists(targetPath))) {
                            traceImageWrapper.setLocalPath(curItemFileName);
                        }

                        if (ok) {
                            if (runner.isThumbnail) {
                                traceImageWrapper.setThumbDownloaded(true);
                                traceImageWrapper.setThumbDownloadState(TraceImageWrapper.DownloadState.ThumbFinished);
                            } else {
                                if (runner.type == RunnerType.FULL) {
                                    traceImageWrapper.setFullDownloaded(true);
                                }

                                if (runner.type == RunnerType.FULL && traceImageWrapper.getItemAtt() != null) {
                                    traceImageWrapper.getItemAtt().setApp_is_download("Y");
                                    traceImageWrapper.getItemAtt().setAtt_path(curItemFileName);
                                }

                                // A selected FULL image also has to reach the gallery. A gallery
                                // save that fails, or a missing big file, turns a successful
                                // download into a counted failure, so the failed and full-success
                                // counts can both grow within one run.
                                if (runner.type == RunnerType.FULL && traceImageWrapper.getIsSeleted()) {
                                    String bigPath = traceImageWrapper.getBigFilePath(runner.imageFileUtility);
                                    if (ImageFileUtility.fileExists(bigPath)) {
                                        if (ImageFileUtility.saveImageToGallery(runner.context, bigPath)) {
                                            finalFullSuccessCount[0]++;
                                            traceImageWrapper.setFullDownloadState(TraceImageWrapper.DownloadState.FullFinished);
                                            traceImageWrapper.setIsSeleted(false);
                                            traceImageWrapper.setHideCheckbox(true);
                                        } else {
                                            traceImageWrapper.setFullDownloadState(TraceImageWrapper.DownloadState.Failed);
                                            finalFailedCount[0]++;
                                        }
                                    } else {
                                        traceImageWrapper.setFullDownloadState(TraceImageWrapper.DownloadState.Failed);
                                        finalFailedCount[0]++;
                                    }
                                }

                                // Builds the thumbnail from the full image by copying, when the
                                // big file exists and the small one does not. This saves a
                                // separate thumbnail download.
                                if (!traceImageWrapper.isThumbDownloaded()) {
                                    String bigPath = traceImageWrapper.getBigFilePath(runner.imageFileUtility);
                                    String smallPath = traceImageWrapper.getSmallFilePath(runner.imageFileUtility);
                                    if (ImageFileUtility.fileExists(bigPath) && !ImageFileUtility.fileExists(smallPath)) {
                                        if (runner.imageFileUtility.copyBigPhotoToSmall(curItemFileName)) {
                                            traceImageWrapper.setThumbDownloaded(true);
                                            traceImageWrapper.setThumbDownloadState(TraceImageWrapper.DownloadState.ThumbFinished);
                                            if (traceImageWrapper.getItemAtt() != null)
                                                traceImageWrapper.getItemAtt().setApp_is_download_tb("Y");
                                        }
                                    }
                                }
                            }
                        } else {
                            if (runner.isThumbnail) {
                                traceImageWrapper.setThumbDownloadState(TraceImageWrapper.DownloadState.Failed);
                            } else {
                                traceImageWrapper.setFullDownloadState(TraceImageWrapper.DownloadState.Failed);
                            }
                            finalFailedCount[0]++;
                        }

                        // Progress reporting
                        finalDownloadedCount[0]++;
                        ImageDownloadCallback cb = runner.callback;
                        if (cb != null) {
                            // Integer percentage, truncated. For example, 3 of 7 gives 300 / 7 =
                            // 42.
                            int progress = total > 0 ? (finalDownloadedCount[0] * 100 / total) : 100;
                            cb.onProgressUpdate(progress, finalDownloadedCount[0], total, idx);

                            // The finish call is only scheduled if a callback exists at this
                            // moment. The counts are captured now, and the callback is looked up
                            // again when the delayed post runs.
                            if (finalDownloadedCount[0] == total) {
                                final int fFiles = total;
                                final int fFailed = finalFailedCount[0];
                                final int fFullSuccess = finalFullSuccessCount[0];
                                runner.mainHandler.postDelayed(() -> {
                                    ImageDownloadCallback finishCb = runner.callback;
                                    if (finishCb != null) {
                                        finishCb.onDownloadFinish(fFiles, fFailed, fFullSuccess);
                                    }
                                }, 80);
                            }
                        }
                    });
                } else {
                    // Full image already on disk: only save it to the gallery when needed
                    if (!AppUtility.isEmptyString(curItemFileName)) {
                        traceImageWrapper.setLocalPath(curItemFileName);
                    }
                    // For types other than FULL nothing is saved, and the step below counts as
                    // progress without touching the failure or success counts.
                    if (type == RunnerType.FULL) {
                        String bigPath = traceImageWrapper.getBigFilePath(imageFileUtility);
                        if (ImageFileUtility.fileExists(bigPath)) {
                            isFullSaved = ImageFileUtility.saveImageToGallery(context, bigPath);
                        }
                    }
                    final boolean saved = isFullSaved;

                    final int idx = i;
                    final TraceImageDownloadRunner runner = this;
                    mainHandler.post(() -> {
                        if (runner.type == RunnerType.FULL) {
                            if (saved) {
                                // These are the same arrays the download branch updates, so both
                                // branches feed one set of totals.
                                fullSuccessCount[0]++;
                                traceImageWrapper.setFullDownloadState(TraceImageWrapper.DownloadState.FullFinished);
                                traceImageWrapper.setIsSeleted(false);
                                traceImageWrapper.setHideCheckbox(true);
                            } else {
                                traceImageWrapper.setFullDownloadState(TraceImageWrapper.DownloadState.Failed);
                                failedCount[0]++;
                            }
                        }

                        // Progress reporting
                        downloadedCount[0]++;
                        ImageDownloadCallback cb = runner.callback;
                        if (cb != null) {
                            int progress = total > 0 ? (downloadedCount[0] * 100 / total) : 100;
                            cb.onProgressUpdate(progress, downloadedCount[0], total, idx);

                            if (downloadedCount[0] == total) {
                                final int fFiles = total;
                                final int fFailed = failedCount[0];
                                final int fFullSuccess = fullSuccessCount[0];
                                runner.mainHandler.postDelayed(() -> {
                                    ImageDownloadCallback finishCb = runner.callback;
                                    if (finishCb != null) {
                                        finishCb.onDownloadFinish(fFiles, fFailed, fFullSuccess);
                                    }
                                }, 80);
                            }
                        }
                    });
                }
            }
        }
    }

    public void stop() {
        isStopped = true;
    }

    /**
     * Only FULL turns on the selection filter, the Loading state, the full-downloaded flag,
     * attachment updates and gallery saving. The other values skip those steps.
     */
    public enum RunnerType {
        THUMB, FULL, BIG
    }
}
