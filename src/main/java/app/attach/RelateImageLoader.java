package app.attach;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.common.DownFileTrigerType;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableCol;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableRow;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemLoadImage;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.report.ReportFormModify;
import com.zallalio.servicejdc.app.report.report_dynamicpage;
import com.zallalio.servicejdc.app.schedule.schedule_dynamicpage_flow;
import com.zallalio.servicejdc.app.schedule.schedule_note_dynamicpage;
import com.zallalio.servicejdc.app.signing.signing_detail;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.FileUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Fields are read and written from pool threads, plain background threads and the main looper;
 * only fallbackRunning and the per-round counter are atomic, so the ordering of posts to the main
 * handler is what keeps most state changes in sequence.
 */
public class RelateImageLoader {

    /**
     * Used both as the trace tag and as the screen name that isRelateActivity compares with
     * relateActivityNames, so it decides whether the retry hint and button are wired at all.
     */
    private final String logTag;
    /**
     * Supplies the activity, main handler, task queue, table map, attachment list, error counters
     * and the image-show flag that every method here reads or changes.
     */
    private ImageHostDelegate host;
    /**
     * Token of the current loading round. It is replaced in the constructor, in resetThreadPool
     * when the pool still has running threads, and in runImageProcess when empty; tasks and
     * callbacks that captured a different value discard their results.
     */
    public String activeRunnerId;
    /**
     * True while a preload fallback for a big or small image is running; showBigImageDialog does
     * not show its dialog while it is set, and the exit button, the fallback callbacks,
     * safeCallbackAfterLoad and setImageShowing clear it.
     */
    private final AtomicBoolean fallbackRunning = new AtomicBoolean(false);
    /**
     * Rebuilt by each runImageProcess call; countImageOnce runs it at most once per task per
     * round, so it acts as the per-image completion hook.
     */
    public Runnable onAllImagesDone;
    /**
     * Recreated for every round, so the count in the trace restarts from 1 each time
     * runImageProcess gets past its skip check.
     */
    private AtomicInteger processedCount;
    /**
     * Size of the queue snapshot taken by runImageProcess; only shown in the progress trace next
     * to processedCount.
     */
    private int totalCount;
    /**
     * Runner ids that have already had their one forced round; after that, runImageProcess runs
     * again with the same id only when hasPendingImages reports work.
     */
    private Set completedRunnerIds = new HashSet();
    /**
     * The constructor casts the passed executor, so callers must hand in a ThreadPoolExecutor
     * instance; resetThreadPool replaces a shut-down pool with a fixed pool of three threads.
     */
    private ThreadPoolExecutor loadExecutor;
    /**
     * May be null; when present it builds attachments in prepareRelateImageAttach and has its
     * reload flags cleared when a round drains.
     */
    private DynamicDataObject dynamicData;
    /**
     * Simple class names of the screens that host the relate-image retry hint; isRelateActivity
     * matches logTag against these without regard to case.
     */
    private static final String[] relateActivityNames = {
            report_dynamicpage.class.getSimpleName(),
            ReportFormModify.class.getSimpleName(),
            schedule_note_dynamicpage.class.getSimpleName(),
            schedule_dynamicpage_flow.class.getSimpleName(),
            signing_detail.class.getSimpleName()
    };

    /**
     * The constructor already touches the activity's views through bindRetryButton, so the host's
     * activity context must be an Activity whose layout is set before this loader is created.
     */
    public RelateImageLoader(String logTag, ImageHostDelegate host, ExecutorService loadExecutor, DynamicDataObject aDynamicData)
    {
        this.logTag = logTag;
        this.host = host;
        // Throws ClassCastException here if the executor is not a ThreadPoolExecutor, since
        // getActiveCount and the shutdown checks need that type.
        this.loadExecutor = (ThreadPoolExecutor)loadExecutor;
        this.dynamicData = aDynamicData;
        // A fresh id is not yet in completedRunnerIds, so the first runImageProcess call always
        // does a full round.
        activeRunnerId = UUID.randomUUID().toString();
        // Inflates the hint stub and wires the retry button only for the screens listed in
        // relateActivityNames.
        bindRetryButton();
    }

    /**
     * Called from a pool thread in runImageProcess, so the drawable is set through the main
     * handler; a task whose view is gone is left alone.
     */
    private void setLoadingPlaceholder(ItemLoadImage task) {
        host.getMainHandler().post(() -> {
            Drawable loadingImage = ContextCompat.getDrawable(host.getActivityContext(), R.drawable.loadingimg);
            if (task.getView() != null) {
                task.getView().setImageDrawable(loadingImage);
            }
        });
    }

    /**
     * Resolves the attachment for a table cell whose image comes from an item_source, queues a
     * load task for it, shows a cached thumbnail at once when one exists and otherwise starts the
     * source fallback. The boolean picks the cache database over the base database; showTableImage
     * passes downloadConfig.enabled for it.
     */
    private void showTableImageItemSource(View aView, String aTableSN, String aFileID, String aItemSourceUUID, boolean isThumbnail) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "showTableImageItem_ItemSource → aFileID = " + aFileID + ", itemSourceUUID = " + aItemSourceUUID);

        // The cell view carries its ImageView and status widgets as tags; without the view or the
        // tagged ImageView there is nothing to fill.
        if (aView == null) return;
        ItemFormAttach itemFormAttach;
        ItemLoadImage task = new ItemLoadImage();
        ImageView imageView = (ImageView) aView.getTag(R.id.tag_image_view_main);
        if (imageView == null) return;

        // The table map is checked first so an attachment already resolved for this table row is
        // reused rather than looked up again.
        itemFormAttach = findMappedAttach(aTableSN, aFileID);

        // Only when the table map has no entry does this hit a database, and which one follows the
        // flag: the cache table for true, the form attachment table for false.
        if (itemFormAttach == null) {
            if (isThumbnail) {
                itemFormAttach = AppUtility.cacheDBHelper.queryCachedAttach(aFileID);
            } else {
                itemFormAttach = AppUtility.baseDBHelper.queryFormAttach(aFileID);
            }
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "從 DB 補圖 → " + (itemFormAttach != null ? "成功" : "失敗"));
        }

        // A missing record and a record already marked uploaded are both replaced by a fresh
        // attachment built from the file id, with server URLs and a small-photo cache path derived
        // from that id.
        if (itemFormAttach == null || AppUtility.isStringEqualsIgnoreCase(itemFormAttach.getApp_is_upload(), "Y")) {
            itemFormAttach = new ItemFormAttach();
            itemFormAttach.setFile_id(aFileID);
            itemFormAttach.setItem_value(aFileID);
            itemFormAttach.setItem_source(aItemSourceUUID);
            itemFormAttach.setForm_sn(host.getAttachFormInfo().getForm_sn());
            itemFormAttach.setForm_id(host.getAttachFormInfo().getForm_id());
            itemFormAttach.setReply_user_id(host.getAttachFormInfo().getReply_user_id());
            itemFormAttach.setAtt_desc("");
            itemFormAttach.setApp_is_download("N");
            itemFormAttach.setApp_is_download_tb("N");
            itemFormAttach.setApp_is_upload("Y");
            itemFormAttach.setApp_sourcepath("");
            itemFormAttach.setAtt_url(AppUtility.dataprocess.getImageUrl(aFileID));
            itemFormAttach.setAtt_thumbnail(AppUtility.dataprocess.getThumbnailUrl(aFileID));

            // ✅ 補：根據 item_value（原始）構建快取檔路徑
            String tempPath = FileUtility.getSmallPhotoCachePath(host.getActivityContext(), aFileID);
            // att_path becomes the small-cache path built from aFileID; item_value is aFileID too,
            // so the quick-preview check below can match the id inside this path.
            itemFormAttach.setAtt_path(tempPath);
            TraceUtility.traceData(TraceUtility.TraceType.info, logTag, "預設快取路徑 = " + tempPath);
        }

        TraceUtility.traceData(TraceUtility.TraceType.info, logTag, "showTableImageItem_ItemSource.att_path=" + itemFormAttach.getAtt_path());
        TraceUtility.traceData(TraceUtility.TraceType.info, logTag, "showTableImageItem_ItemSource.item_value=" + itemFormAttach.getItem_value());
        TraceUtility.traceData(TraceUtility.TraceType.info, logTag, "showTableImageItem_ItemSource.item_source=" + itemFormAttach.getItem_source());

        // 沒有 file_id：直接以一般方式顯示
        if (aFileID == null || aFileID.equalsIgnoreCase("")) {
            // With no file id there is no task to queue: the tag and drawable are filled from
            // att_path directly, or everything is cleared when the host has no ImageFileUtility.
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "showTableImageItem.itemFormAttach2 is null=false");
            // getSmallDrawable reads att_path; for an attachment built above from an empty id this
            // is a cache path built from that empty id.
            if (host.getImageFileUtility() != null) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "Set itemFormAttach=" + itemFormAttach.getAtt_path());
                TraceUtility.traceData(TraceUtility.TraceType.info, logTag, "showTableImageItem_Standard.att_path=" + itemFormAttach.getAtt_path());
                TraceUtility.traceData(TraceUtility.TraceType.info, logTag, "showTableImageItem_Standard.item_value=" + itemFormAttach.getItem_value());
                TraceUtility.traceData(TraceUtility.TraceType.info, logTag, "showTableImageItem_Standard.item_source=" + itemFormAttach.getItem_source());
                imageView.setTag(R.id.tag_image_data, itemFormAttach.buildClone());
                imageView.setImageDrawable(host.getImageFileUtility().getSmallDrawable(itemFormAttach.getAtt_path()));
                return;
            }
            // Clears all three data tags so later isRelateImage and showBigImageDialog calls see
            // this cell as empty.
            imageView.setTag(R.id.tag_image_data, null);
            imageView.setTag(R.id.tag_item_source, null);
            imageView.setTag(R.id.tag_item_value, null);
            imageView.setImageDrawable(null);
            return;
        }

        // 尚未在 queue 中則新增載圖任務
        if (findImageTask(itemFormAttach) == null) {
            // New tasks start at status none so the next runImageProcess round picks them up; an
            // existing task for the same item_value or file id is reused instead.
            ItemLoadImage loadTask = new ItemLoadImage();
            loadTask.setFunctionType(ItemLoadImage.emFunctionType.isTableImage);
            loadTask.setItemAtt(itemFormAttach);
            loadTask.setView(imageView);
            loadTask.setLoadingStatus(ItemLoadImage.emLoadingStatus.none);
            loadTask.setTable_sn(aTableSN);
            // Appended to the host's live queue, which runImageProcess, clearQueuedImage and
            // clearTableImageQueue all read.
            host.getLstItemLoadImage().add(loadTask);
            TraceUtility.traceData(TraceUtility.TraceType.info, logTag, "showTableImageItem_ItemSource.新增任務至 queue → file_id = " + itemFormAttach.getFile_id());
        } else {
            TraceUtility.traceData(TraceUtility.TraceType.debug, logTag, "showTableImageItem_ItemSource.任務已存在 queue → file_id = " + itemFormAttach.getFile_id());
        }

        // ✅ 秒顯圖片（若已有快取）
        Drawable quickPreview = null;
        // A preview is shown only when att_path contains item_value: item_value abc with att_path
        // ending in /abc passes, while a path named after the item_source uuid does not.
        String attPath = itemFormAttach.getAtt_path();
        String fileIdentifier = itemFormAttach.getItem_value();
        if (!AppUtility.isEmptyString(fileIdentifier) && !AppUtility.isEmptyString(attPath) && attPath.contains(fileIdentifier)) {
            quickPreview = host.getImageFileUtility().getSmallDrawable(attPath);
        }

        // Either a cached drawable is shown right away or the loading image is set and the
        // fallback started; both branches then fall through to markImageQueued and the table map
        // update.
        if (quickPreview != null) {
            Drawable finalPreview = quickPreview;
            // Posted to the view so the drawable is applied on its UI thread after any pending
            // layout.
            imageView.post(() -> {
                imageView.setImageDrawable(finalPreview);
                imageView.invalidate();
                imageView.requestLayout();
                TraceUtility.traceData(TraceUtility.TraceType.info, logTag, "直接顯示快取圖 → " + fileIdentifier);
            });
        } else {
            // ❌ 無縮圖 → 顯示 loading 圖
            imageView.setTag(R.id.tag_img_load_id, String.valueOf(host.getLstItemLoadImage().size()));
            // The loading drawable is set directly here, so markImageQueued's later null check
            // finds a drawable and does not set it again.
            imageView.setImageDrawable(host.getActivityContext().getResources().getDrawable(R.drawable.loadingimg));
            TraceUtility.traceData(TraceUtility.TraceType.warn, logTag, "無快取圖，啟動 fallback 流程 → " + fileIdentifier);

            // Captured in an effectively final copy because the lambdas below need it.
            ItemFormAttach finalItemFormAttach = itemFormAttach;
            // Thumbnail mode with a null runner id, so loadImageFromItemSource2 captures the
            // current activeRunnerId; onReady reads att_path again because copyItemSourceImage has
            // rewritten it to item_value by the time the callback runs.
            loadImageFromItemSource2(
                    finalItemFormAttach,
                    true,
                    null,
                    () -> { // onReady：成功後再顯示
                        // Runs after the copy or download; a null drawable means the file is still
                        // missing, which is only traced.
                        Drawable drawable = host.getImageFileUtility().getSmallDrawable(finalItemFormAttach.getAtt_path());
                        if (drawable != null && imageView != null) {
                            imageView.post(() -> {
                                imageView.setImageDrawable(drawable);
                                imageView.invalidate();
                                imageView.requestLayout();
                                TraceUtility.traceData(TraceUtility.TraceType.info, logTag, "fallback 後成功顯示圖 → " + finalItemFormAttach.getItem_value());
                            });
                        } else {
                            TraceUtility.traceData(TraceUtility.TraceType.warn, logTag, "fallback 後仍找不到圖 → " + finalItemFormAttach.getItem_value());
                        }
                    },
                    () -> {
                        TraceUtility.traceData(TraceUtility.TraceType.warn, logTag, "showTableImageItem_ItemSource.圖片載入失敗，不觸發 showImageView()");
                        // Keeps a later showBigImageDialog from treating this cell's failed load
                        // as an image still on screen.
                        host.setImageShow(false);
                    }
            );

        }
        // Stores the attachment object itself (not a clone) in tag_image_data and overwrites
        // tag_img_load_id with the queue size again.
        markImageQueued(imageView, aTableSN, aFileID, itemFormAttach);

        // Keeps the table map in step with what the cell shows: an entry with the same file id is
        // replaced, otherwise the attachment is appended, and the list is put back because it may
        // have been created here.
        if (!AppUtility.isEmptyString(aTableSN) && host.getMapTableAttach() != null) {
            List<ItemFormAttach> aryFormAttach = host.getMapTableAttach().get(aTableSN);
            // A table with no list yet gets a new one, which the put below stores under aTableSN.
            if (aryFormAttach == null) aryFormAttach = new ArrayList<>();

            boolean isExists = false;
            // File ids are compared with equals here, case-sensitive, unlike the case-insensitive
            // match in showTableImageItemStandard.
            for (int i = 0; i < aryFormAttach.size(); i++) {
                if (aFileID.equals(aryFormAttach.get(i).getFile_id())) {
                    aryFormAttach.set(i, itemFormAttach);
                    isExists = true;
                    break;
                }
            }
            if (!isExists) {
                aryFormAttach.add(itemFormAttach);
            }

            // Re-checked because getMapTableAttach is called again; the put is needed only for a
            // list created above.
            if (host.getMapTableAttach() != null) {
                host.getMapTableAttach().put(aTableSN, aryFormAttach);
            }

            TraceUtility.traceData(TraceUtility.TraceType.info, logTag,
                    "mapTableAttach 寫入完成 → table_sn = " + aTableSN + ", file_id = " + aFileID);
        }

        // 狀態圖示處理
        ImageView ivDelicon = (ImageView) imageView.getTag(R.id.tag_image_view_delicon);
        TextView tvIvPic = (TextView) imageView.getTag(R.id.tag_image_view_text);

        // Hidden cells keep the text placeholder visible and are disabled; read-only cells hide
        // both the delete icon and the text yet stay enabled.
        if (imageView.getTag(R.id.tag_item_isHidden) instanceof Boolean && (Boolean) imageView.getTag(R.id.tag_item_isHidden)) {
            if (ivDelicon != null) ivDelicon.setVisibility(View.GONE);
            if (tvIvPic != null) tvIvPic.setVisibility(View.VISIBLE);
            aView.setEnabled(false);
        } else if (imageView.getTag(R.id.tag_item_isReadonly) instanceof Boolean && (Boolean) imageView.getTag(R.id.tag_item_isReadonly)) {
            // A read-only cell loses its delete icon and placeholder text whatever the load
            // outcome is.
            if (ivDelicon != null) ivDelicon.setVisibility(View.GONE);
            if (tvIvPic != null) tvIvPic.setVisibility(View.GONE);
            // The view stays enabled for read-only cells, unlike hidden ones.
            aView.setEnabled(true);
        }

        // Each cell starts a round; when an earlier round's workers are still running,
        // resetThreadPool in runImageProcess interrupts them and issues a new runner id.
        startImageProcess();
    }

    /**
     * Shows a table cell whose image is a plain file, synchronously and without queuing a task.
     * The attachment is looked up in the table map, then the view's tag, then the host attachment
     * list, then a database chosen by downloadConfig.enabled, then the attachMap or itemMap of
     * downloadConfig.
     */
    private void showTableImageItemStandard(View aView, String aTableSN, String aFileID, DownloadConfig downloadConfig) {

        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "showTableImageItem_Standard.aFileID=" + aFileID);

        // ✅ 1. 抓取 imageView 本體
        ImageView imageView = (ImageView) aView.getTag(R.id.tag_image_view_main);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "showTableImageItem.imageView is null=" + (imageView == null));
        // Nothing is done when the cell has no tagged ImageView.
        if (imageView != null) {

            ItemFormAttach aItemFormAttach;
            // An empty or null file id skips every lookup and clears the cell below.
            if (aFileID != null && !aFileID.equalsIgnoreCase("")) {
                // ✅ 2. 根據 table_sn 建立 / 取得附件清單
                List<ItemFormAttach> aryFormAttach;
                // A table with no map entry starts from an empty list, so a found attachment is
                // appended and stored under aTableSN.
                if (host.getMapTableAttach() != null && host.getMapTableAttach().containsKey(aTableSN)) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "mapTableAttach.containsKey(aTableSN)=" + aTableSN);
                    aryFormAttach = host.getMapTableAttach().get(aTableSN);
                } else {
                    aryFormAttach = new ArrayList<>();
                }

                // ✅ 3. 查詢是否已在附件清單中存在這個 file_id 的 itemAttach
                aItemFormAttach = null;
                // Stays -1 unless the attachment came from the table list; any other source is
                // appended rather than replacing an entry.
                int nfound = -1;
                for (int i = 0; i < aryFormAttach.size(); i++) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "itemAttach.getFile_id()=" + aryFormAttach.get(i).getFile_id());
                    // Case-insensitive match on file id; the first match wins.
                    if (aryFormAttach.get(i).getFile_id().equalsIgnoreCase(aFileID)) {
                        aItemFormAttach = aryFormAttach.get(i);
                        nfound = i;
                        break;
                    }
                }
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "showTableImageItem.itemFormAttach is null=" + (aItemFormAttach == null));
                // Lookup order after the table list: view tag, host attachment list, database,
                // then the fallback maps; each step runs only when the earlier ones found nothing.
                if (aItemFormAttach == null) {
                    // A tag left from an earlier bind is reused as is and also appended to the
                    // table list below.
                    aItemFormAttach = (ItemFormAttach) imageView.getTag(R.id.tag_image_data);
                    if (aItemFormAttach == null) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "get itemFormAttach from DB");
                        // The attachment list match is case-insensitive on file id and takes the
                        // first hit.
                        if (host.getAttachList() != null && !host.getAttachList().isEmpty()) {
                            for (ItemFormAttach item : host.getAttachList()) {
                                if (item.getFile_id().equalsIgnoreCase(aFileID)) {
                                    aItemFormAttach = item;
                                    break;
                                }
                            }
                        }

                        // The database and map fallbacks need a config; with a null downloadConfig
                        // the lookup stops after the attachment list.
                        if (aItemFormAttach == null && downloadConfig != null) {
                            // enabled selects the cache database, otherwise the form attachment
                            // database is queried.
                            if (downloadConfig.enabled) {
                                aItemFormAttach = AppUtility.cacheDBHelper.queryCachedAttach(aFileID);
                            } else {
                                aItemFormAttach = AppUtility.baseDBHelper.queryFormAttach(aFileID);
                            }

                            // ✅ fallback：從指定 attachMap 或 itemMap 中補資料
                            if (aItemFormAttach == null) {
                                // ByButton triggers read attachMap, every other trigger type reads
                                // itemMap; a null map or a missing key leaves the attachment null.
                                Map<String, ItemFormAttach> sourceMap = (downloadConfig.triggerType == DownFileTrigerType.ByButton) ? downloadConfig.attachMap : downloadConfig.itemMap;
                                if (sourceMap != null && sourceMap.containsKey(aFileID)) {
                                    aItemFormAttach = sourceMap.get(aFileID);
                                    TraceUtility.traceData(TraceUtility.TraceType.info, logTag, " 從 fallback map 補上表格圖片");
                                }
                            }
                        }
                    }
                }

                // Only a found attachment changes the table list, so an unresolved id leaves the
                // map as it was.
                if (aItemFormAttach != null) {
                    // nfound -1 means the attachment came from outside the table list.
                    if (nfound == -1) {
                        aryFormAttach.add(aItemFormAttach);
                    } else {
                        aryFormAttach.set(nfound, aItemFormAttach);
                    }

                    // Written back so a newly created list becomes visible to findMappedAttach and
                    // clearTableImageQueue.
                    if (host.getMapTableAttach() != null) {
                        host.getMapTableAttach().put(aTableSN, aryFormAttach);
                    }
                }
            } else {
                aItemFormAttach = null;
            }
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "showTableImageItem.itemFormAttach2 is null=" + (aItemFormAttach == null));
            // The image is drawn from att_path straight away; nothing is queued, so a missing file
            // just yields whatever getSmallDrawable returns for it.
            if (aItemFormAttach != null && host.getImageFileUtility() != null) {// 設置圖片圖檔
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "Set itemFormAttach=" + aItemFormAttach.getAtt_path());
                TraceUtility.traceData(TraceUtility.TraceType.info, logTag, "showTableImageItem_Standard.att_path=" + aItemFormAttach.getAtt_path());
                TraceUtility.traceData(TraceUtility.TraceType.info, logTag, "showTableImageItem_Standard.item_value=" + aItemFormAttach.getItem_value());
                TraceUtility.traceData(TraceUtility.TraceType.info, logTag, "showTableImageItem_Standard.item_source=" + aItemFormAttach.getItem_source());
                // The tag gets buildClone's result rather than the list entry that the table map
                // holds.
                ItemFormAttach cloneA = aItemFormAttach.buildClone();
                imageView.setTag(R.id.tag_image_data, cloneA);
                imageView.setImageDrawable(host.getImageFileUtility().getSmallDrawable(aItemFormAttach.getAtt_path()));
            } else {
                // No attachment: all data tags and the drawable are cleared so later taps see an
                // empty cell.
                imageView.setTag(R.id.tag_image_data, null);
                imageView.setTag(R.id.tag_item_source, null);
                imageView.setTag(R.id.tag_item_value, null);
                // 清空圖片
                imageView.setImageDrawable(null);
            }

            // 處理唯讀狀態
            if (imageView.getTag(R.id.tag_item_isReadonly) != null && (Boolean) imageView.getTag(R.id.tag_item_isReadonly)) {
                // In read-only mode the cell is enabled only when an attachment was found.
                if (aItemFormAttach != null) {
                    aView.setEnabled(true);
                } else {
                    aView.setEnabled(false);
                }
            }
        }
    }

    /**
     * Runs the round's onAllImagesDone for a task once, and only while the task still belongs to
     * the active round. The explicit runner id wins; an empty one falls back to the id stored on
     * the task.
     */
    private void countImageOnce(ItemLoadImage task, String currentRunnerID) {
        // Callers pass the id they captured when the work started, which may differ from
        // task.getRunnerID if a later round restamped the task.
        String checkRunnerID = AppUtility.isEmptyString(currentRunnerID) ? task.getRunnerID() : currentRunnerID;

        // A round that resetThreadPool or runImageProcess has replaced is ignored, so its late
        // callbacks do not move the new round's counter.
        if (TextUtils.equals(checkRunnerID, activeRunnerId)) {
            // markCountedIfNot is true only the first time per task; runImageProcess clears the
            // flag through resetCountedFlag before each submit, so one success and one failure
            // callback for the same task count once.
            if (task.markCountedIfNot()) {
                if (onAllImagesDone != null) {
                    onAllImagesDone.run();
                }
            } else {
                ItemFormAttach itemFormAttach = (ItemFormAttach)task.getItemAtt();
                TraceUtility.traceData(TraceUtility.TraceType.warn, logTag, "重複計數已被擋下，UUID = " + itemFormAttach.getItem_value());
            }
        } else {
            TraceUtility.traceData(TraceUtility.TraceType.warn, logTag, "runnerID 不一致 → 跳過處理, task.runnerID = " + task.getRunnerID() + ", active = " + activeRunnerId + ", currentRunnerID = " + currentRunnerID);
        }
    }

    /**
     * Shows the tag_image_view_original label of the view when the image utility reports filePath
     * as an isOriginalBigPhoto file, and hides it otherwise.
     */
    private void refreshOriginalTag(ImageView imageView, String filePath) {
        boolean isOriginal = host.getImageFileUtility().isOriginalBigPhoto(filePath);
        TextView tvOriginal = (TextView) imageView.getTag(R.id.tag_image_view_original);
        if (tvOriginal != null) {
            tvOriginal.setVisibility(isOriginal ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Records the queue position, the attachment and its item_source on the ImageView, and falls
     * back to the loading drawable when the view still shows nothing.
     */
    private void markImageQueued(ImageView imageView, String tableSN, String fileId, ItemFormAttach itemFormAttach) {
        if (imageView != null && itemFormAttach != null) {
            String itemSource = itemFormAttach.getItem_source();

            // 附件顯示
            imageView.setTag(R.id.tag_img_load_id, String.valueOf(host.getLstItemLoadImage().size()));
            // The attachment object itself is stored, so later changes to its fields by the
            // loaders are visible through this tag.
            imageView.setTag(R.id.tag_image_data, itemFormAttach);
            imageView.setTag(R.id.tag_item_source, itemSource);

            // Posted to the view, so it runs after any drawable posted earlier by
            // showTableImageItemSource and sets the loading image only if none arrived.
            imageView.post(() -> {
                if (imageView.getDrawable() == null) {
                    imageView.setImageDrawable(host.getActivityContext().getResources().getDrawable(R.drawable.loadingimg));
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "尚無快取圖，顯示預設 loading 圖");
                }
            });

            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "已加入圖片項目：" + fileId + " → tableSN=" + tableSN + ", source=" + itemSource);
        }
    }

    /**
     * Marks the task of a server download as failed unless its thumbnail flag is Y. downloadImage
     * sets that flag on success before returning, so this path is taken for downloads that did not
     * reach that step.
     */
    private void markLoadFailed(ItemFormAttach itemFormAttach) {
        // A null flag is treated like N.
        if (itemFormAttach.getApp_is_download_tb() == null || !"Y".equalsIgnoreCase(itemFormAttach.getApp_is_download_tb())) {
            host.increaseImageErrorCount();
            // The task is looked up by item_value for relate images or by file id otherwise, so
            // the attachment must still be in the queue.
            ItemLoadImage task = findImageTask(itemFormAttach);
            task.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadFail);
            host.getMainHandler().post(() -> {
                Drawable loadFailImage = ContextCompat.getDrawable(host.getActivityContext(), R.drawable.loadfail);
                task.getView().setImageDrawable(loadFailImage);
            });
        }

        // Compares the host's running error count against its configured maximum.
        if (host.getImageErrorCount() > host.getImageErrorCountMax()) {
            host.getMainHandler().post(() -> {
            });
        }
    }

    /**
     * Aborts the running round if any pool thread is busy, then makes sure a live pool exists.
     * With three tasks loading under id A, the id becomes B, the pool is shut down, the loading
     * and failed tasks go back to none and every task is stamped B, so the next round resubmits
     * them.
     */
    private void resetThreadPool() {
        TraceUtility.traceData(TraceUtility.TraceType.warn, logTag, "clearAndInitThreadPool");
        // 1. 中斷所有正在執行的任務
        if (loadExecutor != null && loadExecutor.getActiveCount() > 0) {
            // A new id makes every worker and callback of the old round drop its result.
            activeRunnerId = UUID.randomUUID().toString();
            // shutdownNow interrupts running workers and discards tasks still waiting in the pool
            // queue.
            loadExecutor.shutdownNow(); // 中斷目前所有執行中的 runnable

            // Every task is restamped, including finished ones, so their countImageOnce calls
            // match the new round.
            for (ItemLoadImage task : host.getLstItemLoadImage()) {
                if (task.getLoadingStatus() == ItemLoadImage.emLoadingStatus.isLoadFail || task.getLoadingStatus() == ItemLoadImage.emLoadingStatus.isLoading) {
                    task.setLoadingStatus(ItemLoadImage.emLoadingStatus.none); // 狀態歸零
                    TraceUtility.traceData(TraceUtility.TraceType.warn, logTag, "clearAndInitThreadPool.task.setLoadingStatus.none");
                }
                // Tasks at none or finished keep their status; only the id changes.
                task.setRunnerID(activeRunnerId);
            }
            TraceUtility.traceData(TraceUtility.TraceType.warn, logTag, "已中斷圖片載圖 Thread 任務");
        }

        // 2. 重建 ThreadPool
        if (loadExecutor == null || loadExecutor.isShutdown()) {
            // Reached on the first call after a shutdown; the pool is also reused when no thread
            // was active and it was never shut down.
            loadExecutor = (ThreadPoolExecutor)Executors.newFixedThreadPool(3);
            TraceUtility.traceData(TraceUtility.TraceType.warn, logTag, "已重建圖片載圖 thread pool");
        }
    }

    /**
     * 清除 queue 中所有 item_value 相符且 table_sn 相符的圖片項目
     */
    private void clearQueuedImage(String tableSN, String itemValue) {
        // Removes every queued task whose attachment item_value and table_sn both match. Both
        // arguments must be non-null because equals is called on them, and the host's list must
        // support iterator removal.
        Iterator<ItemLoadImage> iterator = host.getLstItemLoadImage().iterator();

        while (iterator.hasNext()) {
            ItemLoadImage task = iterator.next();
            ItemFormAttach attach = (ItemFormAttach) task.getItemAtt();

            // Tasks without an attachment are kept; table_sn is compared exactly.
            if (attach != null &&
                    itemValue.equals(attach.getItem_value()) &&
                    tableSN.equals(task.getTable_sn())) {
                TraceUtility.traceData(TraceUtility.TraceType.info, logTag, "清除 queue 圖片 → tableSN=" + tableSN + ", item_value=" + itemValue);
                // The view's tags are cleared so the cell no longer points at the removed task's
                // attachment.
                task.getView().setTag(R.id.tag_image_data, null);
                task.getView().setTag(R.id.tag_item_source, null);
                task.getView().setTag(R.id.tag_item_value, null);
                // Several tasks with the same item_value and table can be removed in one call,
                // since the loop does not stop at the first match.
                iterator.remove();
            }
        }

        // ✅ 清除後更新 retry 提示
        refreshRetryHintView();

    }

    /**
     * Puts the small image of a relate attachment on its task's view, counts the task for the
     * round and marks it finished. With no queued task the completion callback still runs at once,
     * so the caller's chain goes on.
     */
    private void showThumbnail(ItemFormAttach itemFormAttach, Runnable onCopyDone) {
        ItemLoadImage task = findImageTask(itemFormAttach);
        // Captured now, so a round change between this call and the post below stops
        // countImageOnce from counting this task.
        String runnerId = activeRunnerId.toString();

        // Without a task there is no view to update.
        if (task == null) {
            if (onCopyDone != null) {
                onCopyDone.run();
            }
            TraceUtility.traceData(TraceUtility.TraceType.warn, logTag, "displayThumbnailAndSetStatus is return");
            TraceUtility.traceData(TraceUtility.TraceType.warn, logTag, "displayThumbnailAndSetStatus.mItemFormAttach.getItem_value = " + itemFormAttach.getItem_value());
            return;
        }

        ImageView messageImageView = task.getView();
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "呼叫 postDelayed 前檢查：" + "isAttachedToWindow = " + messageImageView.isAttachedToWindow() + ", isShown = " + messageImageView.isShown() + ", getHandler = " + messageImageView.getHandler());

        TraceUtility.traceData(TraceUtility.TraceType.warn, logTag, "displayThumbnailAndSetStatus.mImageView = " + messageImageView.hashCode());

        // Posted to the view because copyItemSourceImage and its callers may run this from other
        // threads.
        messageImageView.post(() -> {
            Drawable smallDrawable = host.getImageFileUtility().getSmallDrawable(itemFormAttach.getAtt_path());
            messageImageView.setImageDrawable(smallDrawable);

            // Counts the task for the round captured above before its flags and status are
            // updated.
            countImageOnce(task, runnerId);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "fallback.delay 小圖顯示成功");

            // 原圖標籤處理
            boolean isOriginal = host.getImageFileUtility().isOriginalBigPhoto(itemFormAttach.getItem_value());
            TextView tvOriginal = (TextView) messageImageView.getTag(R.id.tag_image_view_original);
            if (tvOriginal != null) {
                tvOriginal.setVisibility(isOriginal ? View.VISIBLE : View.GONE);
            }

            // 狀態更新
            itemFormAttach.setApp_is_download("Y");
            // Both flags are set to Y, which stops later prepare and trigger checks from treating
            // this image as missing.
            itemFormAttach.setApp_is_download_tb("Y");
            // The status is set before onCopyDone runs, so the callback sees a finished task.
            task.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadfinish);

            if (onCopyDone != null) {
                onCopyDone.run();
            }
        });
    }

    /**
     * Runs on a pool thread for attachments without an item_source: downloads att_url into the
     * big-photo folder under the file id, copies it to the small folder and posts the thumbnail.
     * Failures are counted and shown with the fail drawable; all result handling is skipped when
     * the round changed meanwhile.
     */
    private void downloadImage(ItemLoadImage task, String runnerId) {
        int nErrCount = 0;
        TraceUtility.traceData(TraceUtility.TraceType.warn, logTag, "downloadImageFromUrl currentRunnerID_1:" + runnerId );
        TraceUtility.traceData(TraceUtility.TraceType.warn, logTag, "downloadImageFromUrl activeRunnerID_1:" + activeRunnerId);
        try {

            ItemFormAttach itemFormAttach = (ItemFormAttach) task.getItemAtt();
            ImageView messageImageView = task.getView();
            ImageFileUtility imageFileUtilityTarget;
            // Form-fixed image tasks keep their files in the host's separate form-fix storage; all
            // other types use the default ImageFileUtility.
            if (task.getFunctionType() == ItemLoadImage.emFunctionType.isFormFixedImage) {
                imageFileUtilityTarget = host.getImageFileUtilityFormFix();
            } else {
                imageFileUtilityTarget = host.getImageFileUtility();
            }
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "task.getFunctionType = " + task.getFunctionType().name());
            String urlImage = itemFormAttach.getAtt_url();
            String strFileName = itemFormAttach.getFile_id();
            // The file id is the file name on disk, so att_path is later set to it rather than to
            // a full path.
            String savePath = imageFileUtilityTarget.getBigPhotoPath() + "/" + strFileName;
            // getImage blocks on this thread and reports through its result map; an empty ERRMSG
            // means success.
            Map mapResult = AppUtility.dataprocess.getImage(urlImage, null,
                    host.getAppMain().getParamValue(AppUtility.ParamKey.setting_login_token_savep, true),
                    AppApiUtility.AppAsyncTaskCode.tc_GetImage,
                    null,
                    savePath); // 大圖

            TraceUtility.traceData(TraceUtility.TraceType.warn, logTag, "downloadImageFromUrl currentRunnerID_2:" + runnerId);
            TraceUtility.traceData(TraceUtility.TraceType.warn, logTag, "downloadImageFromUrl activeRunnerID_2:" + activeRunnerId);
            // Checked after the blocking download: if resetThreadPool or runImageProcess replaced
            // the id meanwhile, neither success nor failure is applied and the restamped task is
            // left for the new round.
            if (AppUtility.isStringEqualsIgnoreCase(runnerId, activeRunnerId)) {

                // A missing ERRMSG key also counts as an error here, since the empty string does
                // not equal null.
                if (!"".equals(mapResult.get("ERRMSG"))) {
                    nErrCount++;
                    TraceUtility.traceData(TraceUtility.TraceType.warn, logTag, "downloadImageFromUrl exception: ERRMSG : " + mapResult.get("ERRMSG"));
                } else {
                    // Big-to-small copy runs on the worker thread before the UI post, so the small
                    // file exists when getSmallDrawable runs.
                    imageFileUtilityTarget.copyBigPhotoToSmall(strFileName);
                    itemFormAttach.setApp_is_download_tb("Y");
                    itemFormAttach.setApp_is_download("Y");
                    // att_path now holds the bare file name that getSmallDrawable and
                    // isOriginalBigPhoto expect.
                    itemFormAttach.setAtt_path(strFileName);

                    // View changes and the round count happen on the main looper, after the flags
                    // above are already set.
                    host.getMainHandler().post(() -> {
                        messageImageView.setImageDrawable(imageFileUtilityTarget.getSmallDrawable(strFileName));
                        refreshOriginalTag(messageImageView, strFileName);
                        task.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadfinish);
                        countImageOnce(task, runnerId);
                    });
                }
            }
        } catch (Exception ex) {
            nErrCount++;
            TraceUtility.traceData(TraceUtility.TraceType.warn, logTag, "downloadImageFromUrl exception: " +ex.getMessage());
        }

        TraceUtility.traceData(TraceUtility.TraceType.warn, logTag, "downloadImageFromUrl currentRunnerID_3:" + runnerId);
        TraceUtility.traceData(TraceUtility.TraceType.warn, logTag, "downloadImageFromUrl activeRunnerID_3:" + activeRunnerId);
        // Failure handling is also tied to the round that started the download.
        if (AppUtility.isStringEqualsIgnoreCase(runnerId, activeRunnerId)) {
            // Both an error message and an exception land here, for example a thrown parse error
            // gives nErrCount 1.
            if (nErrCount > 0) {
                TraceUtility.traceData(TraceUtility.TraceType.warn, logTag, "downloadImageFromUrl task.getRunnerID():" +task.getRunnerID());
                host.increaseImageErrorCount();
                task.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadFail);

                // The fail drawable and the round count are applied on the main looper; the status
                // is set on this thread first.
                host.getMainHandler().post(() -> {
                    Drawable loadFailImage = ContextCompat.getDrawable(host.getActivityContext(), R.drawable.loadfail);
                    task.getView().setImageDrawable(loadFailImage);
                    TraceUtility.traceData(TraceUtility.TraceType.warn, logTag, "downloadImageFromUrl exception: task.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadFail);");
                    countImageOnce(task, runnerId);
                });
            }

            // Checked only for the active round.
            if (host.getImageErrorCount() > host.getImageErrorCountMax()) {
                host.getMainHandler().post(() -> {
                });
            }
        }
    }

    /**
     * Returns the table map entry for aTableSN whose file id equals aFileID exactly, or null when
     * the table or the id is absent.
     */
    private ItemFormAttach findMappedAttach(String aTableSN, String aFileID) {
        if (host.getMapTableAttach() != null && host.getMapTableAttach().containsKey(aTableSN)) {
            List<ItemFormAttach> attaches = host.getMapTableAttach().get(aTableSN);
            for (ItemFormAttach attach : attaches) {
                // aFileID must be non-null whenever the table has a list, since equals is called
                // on it.
                if (aFileID.equals(attach.getFile_id())) {
                    return attach;
                }
            }
        }
        return null;
    }

    /**
     * Chooses where a relate image comes from. With an item_source whose cache file exists it goes
     * straight to copyItemSourceImage; with an item_source but no cache it downloads the source
     * into the cache first and then copies; with no item_source it falls back to
     * loadImageFromServer2.
     */
    private void loadImageFromItemSource2(ItemFormAttach itemFormAttach, boolean isThumbnail, String runnerId, Runnable onReady, Runnable onErrorClose) {
        TraceUtility.traceData(TraceUtility.TraceType.info, logTag, "決定圖片載入來源, item_source = " + itemFormAttach.getItem_source());
        // An empty runner id means the caller is not a pool worker, so the current round is used
        // for the failure count.
        String currentRunnerId = AppUtility.isEmptyString(runnerId) ? activeRunnerId.toString() : runnerId;
        // item_source marks a relate image; attachments without it are plain server images.
        if (!AppUtility.isEmptyString(itemFormAttach.getItem_source())) {
            // The cache file is looked up by item_source in the thumbnail or big folder chosen by
            // isThumbnail.
            if (FileUtility.isItemSourceCacheExists(host.getAppContext(), itemFormAttach.getItem_source(), isThumbnail)) {
                TraceUtility.traceData(TraceUtility.TraceType.info, logTag, "第一次 fallback 中：尚未產生正式 UUID，預備建立快取圖");
                copyItemSourceImage(itemFormAttach, isThumbnail, onReady, onErrorClose);
                return;
            }
            TraceUtility.traceData(TraceUtility.TraceType.info, logTag, "已建立 cache，進入還原流程（file_id 還原為 item_value）");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "item_source 快取圖不存在 → 改為下載後快取");

            // 以 item_source 建立暫用附件進行下載
            ItemFormAttach tempAttach = new ItemFormAttach();
            // A missing item_value falls back to the file id so the temporary attachment still
            // names its target.
            if (AppUtility.isEmptyString(itemFormAttach.getItem_value())) {
                tempAttach.setItem_value(itemFormAttach.getFile_id());
            } else {
                tempAttach.setItem_value(itemFormAttach.getItem_value());
            }
            tempAttach.setFile_id(itemFormAttach.getFile_id());
            tempAttach.setForm_sn(itemFormAttach.getForm_sn());
            tempAttach.setForm_id(itemFormAttach.getForm_id());
            tempAttach.setReply_user_id(itemFormAttach.getReply_user_id());
            // Left empty so downloadItemSourceImage fills it with item_source.
            tempAttach.setAtt_path("");
            tempAttach.setApp_is_upload("Y");
            tempAttach.setItem_source(itemFormAttach.getItem_source());
            // URLs come from item_source, not from the file id, because the file to fetch is the
            // source image.
            tempAttach.setAtt_url(AppUtility.dataprocess.getImageUrl(itemFormAttach.getItem_source()));
            tempAttach.setAtt_thumbnail(AppUtility.dataprocess.getThumbnailUrl(itemFormAttach.getItem_source()));

            // The callbacks run on the UI thread; success copies the fetched cache file to the
            // item_value name, failure resets the flags.
            downloadItemSourceImage(tempAttach, isThumbnail, () -> {
                TraceUtility.traceData(TraceUtility.TraceType.info, logTag, "loadImageFromItemSource_DownloadImage.callback");
                itemFormAttach.setApp_is_download("Y");
                itemFormAttach.setApp_is_download_tb("Y");
                TraceUtility.traceData(TraceUtility.TraceType.info, logTag, "tempAttach 載圖完成，改以主圖 UUID 顯示：item_value = " + itemFormAttach.getItem_value());
                // Looked up through the original attachment, by item_value for relate images.
                ItemLoadImage task = findImageTask(itemFormAttach);
                // The copy and its callbacks run only when the task is still queued; a task
                // removed meanwhile ends here without onReady or onErrorClose.
                if (task != null) {
                    task.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadfinish);
                    copyItemSourceImage(itemFormAttach, isThumbnail, onReady, onErrorClose);
                }
            }, () -> {
                // Failure turns both flags to N so the next prepare or trigger call treats the
                // image as not ready.
                itemFormAttach.setApp_is_download("N");
                itemFormAttach.setApp_is_download_tb("N");
                // Big-image loads end through safeCallbackAfterLoad, which also closes the loading
                // dialog.
                if (!isThumbnail) {
                    TraceUtility.traceData(TraceUtility.TraceType.warn, logTag, "[大圖] 圖片載入失敗，不再 retry");
                    safeCallbackAfterLoad("圖片下載失敗 fallback", onErrorClose);
                    return;
                }
                TraceUtility.traceData(TraceUtility.TraceType.warn, logTag, "[縮圖] 圖片載入失敗，不再 retry");
                // Thumbnail failure marks the task failed so refreshRetryHintView counts it and
                // retryFailedImages resets it.
                ItemLoadImage task = findImageTask(itemFormAttach);
                if (task != null) {
                    ImageView messageImageView = task.getView();
                    task.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadFail);
                    // Posted to the view; the round count uses the id captured on entry.
                    messageImageView.post(() -> {
                        Drawable loadFailImage = ContextCompat.getDrawable(host.getActivityContext(), R.drawable.loadfail);
                        messageImageView.setImageDrawable(loadFailImage);
                        countImageOnce(task, currentRunnerId);
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "fallback.delay 小圖顯示失敗");
                    });
                }
            });
            return;
        }
        // Plain server image: fetched by att_url on its own thread.
        loadImageFromServer2(itemFormAttach);
    }

    /**
     * Inflates the hint stub once and binds its retry button; screens outside relateActivityNames
     * get neither.
     */
    private void bindRetryButton() {
        // The stub and button ids exist only in those screens' layouts.
        if (isRelateActivity()) {
            ViewStub stub = (ViewStub) ((Activity) host.getActivityContext()).findViewById(R.id.stub_relate_image_hint);
            // After inflate a ViewStub is removed from its parent, so a null parent means it was
            // already inflated and nothing is bound again.
            if (stub != null && stub.getParent() != null) {
                stub.inflate();
                Button btnRetry = (Button) ((Activity) host.getActivityContext()).findViewById(R.id.include_head_bar_btnRelateImageRetry);
                if (btnRetry == null) {
                    TraceUtility.traceData(TraceUtility.TraceType.warn, logTag, "找不到 retry 按鈕，跳過設定 click listener");
                    return;
                }
                // A tap resets failed tasks and starts a new round.
                btnRetry.setOnClickListener(v -> retryFailedImages());
            }
        }
    }

    /**
     * Tells runImageProcess which tasks to skip. Running tasks count as done so they are not
     * submitted twice; none, isLoadFail and isLoadtbfinish are submitted again.
     */
    private boolean isLoadDone(ItemLoadImage task) {
        ItemLoadImage.emLoadingStatus status = task.getLoadingStatus();
        // isLoadtbfinish is not in this test.
        return status == ItemLoadImage.emLoadingStatus.isLoadfinish || status == ItemLoadImage.emLoadingStatus.isLoading;
    }

    /**
     * True when logTag matches one of relateActivityNames, ignoring case.
     */
    private boolean isRelateActivity() {
        for (String name : relateActivityNames) {
            if (logTag.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies a relate image from its item_source cache to the item_value name and updates the view
     * or runs the big-image callback. All work runs on the main handler; the attachment's file_id
     * and att_path are rewritten to item_value first, so any later lookup by file id uses that
     * name.
     */
    private void copyItemSourceImage(ItemFormAttach itemFormAttach, boolean isThumbnail, Runnable onCopyDone, Runnable onErrorClose) {
        TraceUtility.traceData(TraceUtility.TraceType.info, logTag, "進入 loadImageFromItemSource()");
        TraceUtility.traceData(TraceUtility.TraceType.warn, logTag, "圖片載入前 check：file_id = " + itemFormAttach.getFile_id() + ", item_value = " + itemFormAttach.getItem_value() + ", item_source = " + itemFormAttach.getItem_source());
        String debugIsThumbnail = isThumbnail ? "【小圖模式】" : "【大圖模式】";
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "loadImageFromItemSource.isThumbnail = " + isThumbnail + " " + debugIsThumbnail);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "mItemFormAttach = " + ItemFormAttach.convItemToString(itemFormAttach));

        // 抓 active runnerID
        String currentRunnerId = activeRunnerId.toString();

        // Without a main handler the copy is skipped and onCopyDone runs at once, on the calling
        // thread.
        if (host.getMainHandler() == null) {
            TraceUtility.traceData(TraceUtility.TraceType.error, logTag, "mainHandler is null，無法 post");
            if (onCopyDone != null) {
                onCopyDone.run();
            }
            return;
        }

        // The whole copy runs on the main looper, so file access here happens on that thread.
        host.getMainHandler().post(() -> {
            TraceUtility.traceData(TraceUtility.TraceType.info, logTag, "post() 即將執行：thread = " + Thread.currentThread().getName());

            // Kept before the rewrite below, as the target name of the copy.
            String originalValue = itemFormAttach.getItem_value(); // 原本應該顯示的圖片代號

            // 同步 file_id / att_path 為 item_value
            itemFormAttach.setFile_id(originalValue);
            // Both fields now point at the item_value file: with item_value V and item_source S,
            // the copy below writes S's cached image as V.
            itemFormAttach.setAtt_path(originalValue);
            itemFormAttach.setApp_is_download("Y");
            itemFormAttach.setApp_is_download_tb("Y");

            // ✅ 檢查原始圖（item_value）是否存在於正式圖資料夾
            if (FileUtility.checkFormalImageExists(host.getImageFileUtility(), itemFormAttach.getItem_value(), isThumbnail)) {
                // When the final file already exists the copy is skipped and the callbacks run as
                // if it succeeded.
                TraceUtility.traceData(TraceUtility.TraceType.info, logTag, "正式圖已存在，略過複製 → " + itemFormAttach.getItem_value());

                // Thumbnails finish through showThumbnail; big images through
                // safeCallbackAfterLoad, which runs onCopyDone only while the host still reports
                // an image as shown.
                if (isThumbnail) {
                    showThumbnail(itemFormAttach, () -> {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "loadImageFromItemSource.ImageCopy.skipCopy → 小圖完成");
                        if (onCopyDone != null) {
                            onCopyDone.run();
                        }
                    });
                } else {
                    // A canceled loading dialog has cleared the show flag, so onCopyDone is not
                    // run in that case.
                    safeCallbackAfterLoad("ImageCopy.skipCopy → 圖檔已存在，補觸發 onReady", onCopyDone);
                }
                return;
            }

            // 如果快取不存在，嘗試複製進快取
            if (FileUtility.isItemSourceCacheExists(host.getAppContext(), itemFormAttach.getItem_source(), isThumbnail)) {
                // The source cache is fetched only when missing; a failing getItemSourceCacheFile
                // is logged and the copy is still attempted.
                TraceUtility.traceData(TraceUtility.TraceType.info, logTag, "快取圖已存在，略過複製 → item_source = " + itemFormAttach.getItem_source());
            } else {
                try {
                    // Creates the item_source cache file for this attachment; its return value is
                    // not used.
                    FileUtility.getItemSourceCacheFile(host.getAppContext(), itemFormAttach);
                } catch (IOException e) {
                    // An IOException is logged, and the copy below then reports whether a source
                    // file is there.
                    e.printStackTrace();
                    TraceUtility.traceData(TraceUtility.TraceType.error, logTag, "快取來源圖失敗：" + e.getMessage());
                }
            }

            // 查詢 UUID
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag,
                    "UUID 還原結果：file_id = " + itemFormAttach.getFile_id() + ", item_source = " + itemFormAttach.getItem_source() + ", item_value = " + itemFormAttach.getItem_value() + ", att_path = " + itemFormAttach.getAtt_path());
            // Read back after the rewrite, only for the trace lines.
            String itemSourceUUID = itemFormAttach.getItem_source();
            String itemValue = itemFormAttach.getItem_value();
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "UUID 對照 → item_value = " + itemValue + ", item_source = " + itemSourceUUID);

            // fallback 歧義偵測
            if (originalValue != null && originalValue.equals(itemFormAttach.getItem_source())) {
                // item_value equal to item_source means the copy below would use one name as both
                // source and target.
                TraceUtility.traceData(TraceUtility.TraceType.warn, logTag, "file_id 被蓋為 item_source！疑似 fallback 記錄未清除");
            }

            // Re-checked just before copying so the trace shows whether the source exists at that
            // point.
            if (FileUtility.isItemSourceCacheExists(host.getAppContext(), itemFormAttach.getItem_source(), isThumbnail)) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "圖檔複製前 → 來源圖已存在 → UUID = " + itemFormAttach.getItem_source());
            } else {
                TraceUtility.traceData(TraceUtility.TraceType.warn, logTag, "圖檔複製前 → 來源圖不存在 → UUID = " + itemFormAttach.getItem_source());
            }

            // 👉 執行圖片複製
            boolean isCopyPhotoToDirOK = FileUtility.copyPhotoToDir(host.getAppContext(), host.getImageFileUtility(), itemFormAttach.getItem_source(), originalValue, isThumbnail);

            // copyPhotoToDir reports success as a boolean; failure resets the flags below.
            if (isCopyPhotoToDirOK) {

                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "圖檔複製成功：" + originalValue);

                // Thumbnail success goes through showThumbnail, which sets isLoadfinish; the
                // callback then sets isLoadtbfinish, so that is the final status.
                if (isThumbnail) {
                    // ✅ 小圖完成才補顯示
                    showThumbnail(itemFormAttach, () -> {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "loadImageFromItemSource.ImageCopy.skipCopy → 小圖完成");
                        // The task is looked up again because the queue may have changed before
                        // the post ran.
                        ItemLoadImage task = findImageTask(itemFormAttach);
                        if (task != null) {
                            // onCopyDone runs only when the task is still queued.
                            task.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadtbfinish);
                            if (onCopyDone != null) {
                                onCopyDone.run();
                            }
                        }

                    });

                } else {
                    // ✅ 大圖完成才跳出 dialog
                    safeCallbackAfterLoad("複製成功，觸發 onReady 顯示大圖", onCopyDone);
                }

            } else {
                // Copy failure: both flags go back to N so the next prepare or trigger treats the
                // image as missing.
                TraceUtility.traceData(TraceUtility.TraceType.error, logTag, "圖檔複製失敗，UUID = " + itemFormAttach.getItem_source());

                // The thumbnail flag is reset before the main flag.
                itemFormAttach.setApp_is_download_tb("N");
                itemFormAttach.setApp_is_download("N");

                // Thumbnails show the fail drawable and count toward the round; big images only
                // close the loading dialog.
                if (isThumbnail) {
                    // ✅ 小圖：要顯示錯誤圖示
                    ItemLoadImage task = findImageTask(itemFormAttach);
                    // A task removed from the queue gets no fail drawable and no onErrorClose
                    // call.
                    if (task != null) {
                        ImageView messageImageView = task.getView();
                        // The failed status is what refreshRetryHintView counts and
                        // retryFailedImages resets.
                        task.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadFail);
                        messageImageView.post(() -> {
                            Drawable loadFailImage = ContextCompat.getDrawable(host.getActivityContext(), R.drawable.loadfail);
                            messageImageView.setImageDrawable(loadFailImage);
                            countImageOnce(task, currentRunnerId);
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "fallback.delay 小圖顯示失敗");
                            if (onErrorClose != null) {
                                onErrorClose.run();
                            }
                        });
                    }
                } else {
                    // ✅ 大圖：不觸發 dialog，只關閉 loading
                    safeCallbackAfterLoad("複製失敗，已關閉 loading，未執行 onReady", onErrorClose);

                    // ✅ 這邊 **不能呼叫 onReady.run()**
                    TraceUtility.traceData(TraceUtility.TraceType.warn, logTag, "複製失敗，略過 safeCallback，避免死迴圈");

                    // ✅ 只關 loading，不執行 dialog 顯示
                    try {
                        ((AppBaseActivity) host.getActivityContext()).closeLoading();
                    } catch (Exception e) {
                        // closeLoading failures are only traced so the callback chain is not
                        // broken.
                        TraceUtility.traceData(TraceUtility.TraceType.warn, logTag, "closeLoading 失敗：" + e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * 根據 itemFormAttach.getItem_source() 從來源下載圖片，
     * 依 isThumbnail 存至小圖或大圖快取路徑，
     * 下載成功後執行 onCopyDone，失敗則執行 onErrorClose。
     *
     * @param itemFormAttach 要下載的 ItemFormAttach，需已填入 item_source
     * @param isThumbnail     是否為小圖
     * @param onCopyDone      成功後於 UI thread 執行
     * @param onErrorClose    失敗後於 UI thread 執行
     */
    private void downloadItemSourceImage(ItemFormAttach itemFormAttach, boolean isThumbnail, Runnable onCopyDone, Runnable onErrorClose) {
        // 使用新開執行緒確保背景執行
        new Thread(() -> {
            // Runs on a new plain thread, not the pool, so resetThreadPool's shutdownNow does not
            // interrupt it and getActiveCount does not include it.
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "loadImageFromItemSource_DownloadImage");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "開始下載 item_source 圖片 → UUID: " + itemFormAttach.getItem_source());
            String debugIsThumbnail = isThumbnail ? "【小圖模式】" : "【大圖模式】";
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "loadImageFromItemSource_DownloadImage.isThumbnail = " + isThumbnail + " " + debugIsThumbnail);
            // Atomic holders are used because the lambda cannot assign captured locals.
            AtomicInteger errorCount = new AtomicInteger(0);
            AtomicReference<Map> mapResultRef = new AtomicReference<>();

            try {

                // Fills att_path and att_url from item_source when empty; loadImageFromItemSource2
                // passes an empty att_path on purpose.
                if (AppUtility.isEmptyString(itemFormAttach.getAtt_path())) {
                    itemFormAttach.setAtt_path(itemFormAttach.getItem_source());
                }
                // Only fills an empty URL; a URL already set by the caller is kept.
                if (AppUtility.isEmptyString(itemFormAttach.getAtt_url())) {
                    itemFormAttach.setAtt_url(AppUtility.dataprocess.getImageUrl(itemFormAttach.getItem_source()));
                }

                // The URL follows isThumbnail: thumbnail endpoint for small images, full image
                // endpoint otherwise.
                String urlImageFormFix = isThumbnail
                        ? AppUtility.dataprocess.getThumbnailUrl(itemFormAttach.getItem_source())
                        : AppUtility.dataprocess.getImageUrl(itemFormAttach.getItem_source());

                // 根據是否小圖，取得要儲存的快取圖片路徑
                String aimageFilePath = isThumbnail
                        ? FileUtility.getSmallPhotoCachePath(host.getAppContext(), itemFormAttach.getItem_source())
                        : FileUtility.getBigPhotoCachePath(host.getAppContext(), itemFormAttach.getItem_source());

                // 確保快取資料夾存在
                File destFile = new File(aimageFilePath);
                // The cache folder is created on demand; a failed mkdirs is only traced.
                File dir = destFile.getParentFile();
                // Creating the folder first lets getImage write the file under a new cache path.
                if (!dir.exists()) {
                    boolean created = dir.mkdirs();
                    TraceUtility.traceData(TraceUtility.TraceType.info, logTag, "建立快取資料夾：" + dir.getAbsolutePath() + "，建立結果 = " + created);
                }

                // 取得 token
                String cToken = host.getAppMain().getParamValue(AppUtility.ParamKey.setting_login_token_savep, true);

                // 執行下載
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "圖片下載 URL = " + urlImageFormFix);
                // Blocking call; the file lands at aimageFilePath when the server returns an
                // image.
                Map mapResult = AppUtility.dataprocess.getImage(
                        urlImageFormFix,
                        null,
                        cToken,
                        AppApiUtility.AppAsyncTaskCode.tc_GetImage,
                        null,
                        aimageFilePath
                );
                mapResultRef.set(mapResult);

                // A missing ERRMSG becomes an empty string and counts as success below.
                String errMsg = mapResult.get("ERRMSG") != null ? mapResult.get("ERRMSG").toString() : "";
                TraceUtility.traceData(TraceUtility.TraceType.info, logTag, "mapResult = ERRMSG=[" + errMsg + "], RESCODE=[" + (mapResult.get("RESCODE") != null ? mapResult.get("RESCODE").toString() : "null") + "], IMAGE=[" + (mapResult.get("IMAGE") != null ? mapResult.get("IMAGE").toString() : "null") + "]");

                // 檢查快取圖是否已存在
                if (FileUtility.isItemSourceCacheExists(host.getAppContext(), itemFormAttach.getItem_source(), isThumbnail)) {
                    // A cache file on disk counts as success before ERRMSG is read: with ERRMSG
                    // timeout and a file left from an earlier fetch, onCopyDone still runs.
                    TraceUtility.traceData(TraceUtility.TraceType.info, logTag, "快取圖已存在，略過下載：" + itemFormAttach.getItem_source());
                    // Flags are set on this thread before the UI callback is queued.
                    itemFormAttach.setApp_is_download("Y");
                    itemFormAttach.setApp_is_download_tb("Y");
                    if (onCopyDone != null) {
                        ((Activity) host.getActivityContext()).runOnUiThread(onCopyDone);
                    }
                    // Returns early so the error block at the end is not reached.
                    return;
                }

                // 檢查是否有錯誤訊息
                if (errMsg.equals("")) {
                    // ERRMSG empty but no cache file also ends here as success, so the copy that
                    // follows can still fail.
                    TraceUtility.traceData(TraceUtility.TraceType.info, logTag, "getImage() 成功下載 item_source 圖片：" + aimageFilePath);
                    // 下載成功
                    itemFormAttach.setApp_is_download("Y");
                    itemFormAttach.setApp_is_download_tb("Y");

                    // 回 UI thread 執行 onCopyDone
                    if (onCopyDone != null) {
                        ((Activity)host.getActivityContext()).runOnUiThread(onCopyDone);
                    }
                } else {
                    // Counted so the shared error block below runs onErrorClose.
                    errorCount.incrementAndGet();
                    TraceUtility.traceData(TraceUtility.TraceType.error, logTag, "getImage() 回傳錯誤 → mapResult = " + mapResult);
                }
            } catch (Exception ex) {
                // Any exception, including one thrown by getImage, ends as a failure.
                errorCount.incrementAndGet();
                TraceUtility.traceData(TraceUtility.TraceType.error, logTag, "getImage() 發生例外：" + ex.getMessage());
            }

            // onErrorClose runs on the UI thread at most once per call, because the early success
            // return skips this block.
            if (errorCount.get() > 0) {
                TraceUtility.traceData(TraceUtility.TraceType.error, logTag, "loadImageFromItemSource_DownloadImage() 載圖失敗 → source = " + itemFormAttach.getItem_source());
                // 回 UI thread 執行 onErrorClose
                if (onErrorClose != null) {
                    ((Activity)host.getActivityContext()).runOnUiThread(onErrorClose);
                }
            }
        }).start(); // 啟動執行緒
    }

    /**
     * Downloads a plain attachment by att_url on a new thread, copies it big to small, then posts
     * the thumbnail and marks the task finished. It expects a queued task for the attachment and a
     * non-null att_path, both read before or inside the thread.
     */
    private void loadImageFromServer2(ItemFormAttach itemFormAttach) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "loadImageFromServer");
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "loadImageFromServer.mItemFormAttach =" + ItemFormAttach.convItemToString(itemFormAttach));
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "loadImageFromServer item_source = " + itemFormAttach.getItem_source() + ", att_path = " + itemFormAttach.getAtt_path());
        // matches throws on a null att_path.
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "loadImageFromServer檢查 att_path 是否為 UUID 格式：" + itemFormAttach.getAtt_path().matches("[0-9a-fA-F\\-]{36}"));
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "loadImageFromServer getSmallPhoto 檔名：" + itemFormAttach.getFile_id());
        // Looked up on the caller's thread; the background code uses this task throughout.
        final ItemLoadImage task = findImageTask(itemFormAttach);
        // Captured before the thread starts, so a round change during the download stops
        // countImageOnce from counting it.
        String currentRunnerId = activeRunnerId.toString();
        // A plain thread rather than the pool, so shutdownNow does not stop it.
        new Thread(() -> {
            int nErrCount = 0;

            try {
                // Saved under the big-photo folder by file id, the name later set into att_path.
                String urlImage = itemFormAttach.getAtt_url();
                String strFileName = itemFormAttach.getFile_id();
                String savePath = host.getImageFileUtility().getBigPhotoPath() + "/" + strFileName;
                TraceUtility.traceData(TraceUtility.TraceType.info, logTag + ".getImage", "url=" + urlImage);
                // A null ERRMSG in the result throws below and is handled as a failure by the
                // catch.
                Map mapResult = AppUtility.dataprocess.getImage(urlImage, null,
                        host.getAppMain().getParamValue(AppUtility.ParamKey.setting_login_token_savep, true),
                        AppApiUtility.AppAsyncTaskCode.tc_GetImage,
                        null, savePath);
                // Success only for an empty ERRMSG.
                if (mapResult.get("ERRMSG").equals("")) {
                    Drawable image = (Drawable) mapResult.get("IMAGE");
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "runGetImageProcess.strFileName=" + strFileName);
                    // The small copy is made on this thread before the UI post reads it.
                    host.getImageFileUtility().copyBigPhotoToSmall(strFileName);

                    // Flags, att_path, drawable, label, status and round count all change on the
                    // main looper in one post.
                    host.getMainHandler().post(() -> {
                        itemFormAttach.setApp_is_download_tb("Y");
                        itemFormAttach.setApp_is_download("Y");
                        // att_path becomes the bare file name, which getSmallDrawable and
                        // isOriginalBigPhoto resolve against their folders.
                        itemFormAttach.setAtt_path(strFileName);
                        ImageView messageImageView = task.getView();
                        messageImageView.setImageDrawable(host.getImageFileUtility().getSmallDrawable(strFileName));
                        // 設定原圖標籤是否顯示
                        boolean isOriginal = host.getImageFileUtility().isOriginalBigPhoto(strFileName);
                        TextView tvOriginal = (TextView) messageImageView.getTag(R.id.tag_image_view_original);
                        if (tvOriginal != null) {
                            tvOriginal.setVisibility(isOriginal ? View.VISIBLE : View.GONE);
                        }

                        // Set before countImageOnce so the round's hook sees a finished task.
                        task.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadfinish);
                        countImageOnce(task, currentRunnerId);
                    });
                } else {
                    // Failure: the host's error count rises and the task is marked failed from
                    // this thread.
                    nErrCount++;
                    host.increaseImageErrorCount();
                    // The failed status lets retryFailedImages and refreshRetryHintView find the
                    // task.
                    task.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadFail);
                    host.getMainHandler().post(() -> {
                        Drawable loadFailImage = ContextCompat.getDrawable(host.getActivityContext(), R.drawable.loadfail);
                        task.getView().setImageDrawable(loadFailImage);
                    });
                }
            } catch (Exception ex2) {
                // Exceptions follow the same failure path as an ERRMSG result.
                nErrCount++;
                host.increaseImageErrorCount();
                task.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadFail);
                host.getMainHandler().post(() -> {
                    Drawable loadFailImage = ContextCompat.getDrawable(host.getActivityContext(), R.drawable.loadfail);
                    task.getView().setImageDrawable(loadFailImage);
                });
                TraceUtility.traceData(TraceUtility.TraceType.info, logTag + ".runGetImageProcess：", "未知錯誤!");
            }
            // Only a trace; the failure was already applied above.
            if (nErrCount > 0) {
                TraceUtility.traceData(TraceUtility.TraceType.error, logTag, "loadImageFromServer() 載圖失敗，item_source = " + ((ItemFormAttach) task.getItemAtt()).getItem_source());
            }
        }).start(); // 啟動執行緒
    }

    /**
     * Set before submit, so a second runImageProcess before the worker starts skips this task
     * through isLoadDone.
     */
    private void markLoading(ItemLoadImage task) {
        // ✅ 標記為載圖中
        task.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoading);
    }

    /**
     * Bound to the retry button. Run from the click on the UI thread, runOnUiThread executes at
     * once, so this refresh counts the failures still present; the round's onAllImagesDone
     * refreshes the hint again later.
     */
    private void retryFailedImages() {
        // Refreshes before the statuses are reset below.
        refreshRetryHintView();

        // Iterates the host's live queue, not a snapshot.
        List<ItemLoadImage> queue = host.getLstItemLoadImage();
        for (ItemLoadImage task : queue) {
            // Only failed tasks are reset to none; finished and loading ones keep their status.
            if (task.getLoadingStatus() == ItemLoadImage.emLoadingStatus.isLoadFail) {
                task.setLoadingStatus(ItemLoadImage.emLoadingStatus.none);
            }
        }

        // ✅ Retry 就是開始處理
        startImageProcess();
    }

    /**
     * Starts one source fallback for the first attachment that has an item_source whose final
     * image is missing, and reports whether it did. For big images it also shows a cancelable
     * loading dialog. Only one image per call is handled, because the loop breaks after the first
     * start.
     */
    private boolean preloadImages(List<ItemFormAttach> lstAttach, boolean isThumbnail, Runnable onReady, Runnable onErrorClose) {
        TraceUtility.traceData(TraceUtility.TraceType.warn, logTag, "preloadImageCacheAndRun, isThumbnail = " + isThumbnail);

        // Returned as false when nothing was started, which tells callers to clear fallbackRunning
        // themselves.
        boolean isLoadByFallback = false;

        // Null or empty input starts nothing.
        if (lstAttach == null || lstAttach.isEmpty()) return isLoadByFallback;
        TraceUtility.traceData(TraceUtility.TraceType.warn, logTag, "preloadImageCacheAndRun, lstAttach.size = " + lstAttach.size());

        // Entries with an empty item_source, or whose final image named by that item_source
        // exists, are skipped.
        for (int index = 0; index < lstAttach.size(); index++) {
            ItemFormAttach item = lstAttach.get(index);
            String uuid = item.getItem_source();

            // Only relate images have a source to fall back to.
            if (AppUtility.isEmptyString(uuid)) continue;

            // isThumbnail picks the small or big folder for this existence check.
            if (FileUtility.checkFormalImageExists(host.getImageFileUtility(), uuid, isThumbnail)) {
                TraceUtility.traceData(TraceUtility.TraceType.info, logTag, "略過 preload，最終圖已存在 → UUID = " + uuid);
                continue;
            }

            TraceUtility.traceData(TraceUtility.TraceType.info, logTag, "啟動 preloadImageCacheAndRun → item_source = " + uuid);

            // Big images get a loading dialog on the UI thread; thumbnails load silently.
            if (!isThumbnail) {
                ((Activity) host.getActivityContext()).runOnUiThread(()-> {// 顯示 Dialog
                    // Sets fallbackRunning and the host's show flag together, so the dialog is
                    // held back until safeCallbackAfterLoad clears both.
                    setImageShowing(true);
                    host.setImageShow(true);
                    ((AppBaseActivity) host.getActivityContext()).showLoading(host.getActivityContext(), AppBaseActivity.LoadingMessage.msgLoadWaiting, true,
                            dialog -> {
                                // 使用者主動取消時清除 UI，但不觸發任何 callback
                                setImageShowing(false);
                                // On cancel both flags drop, so a later safeCallbackAfterLoad sees
                                // the show flag false and skips onReady.
                                host.setImageShow(false);
                                ((AppBaseActivity) host.getActivityContext()).closeLoading();
                                ((AppBaseActivity) host.getActivityContext()).showToast(((AppBaseActivity) host.getActivityContext()).getString(R.string.msg_image_load_canceled));
                            });
                    ((AppBaseActivity) host.getActivityContext()).changeLoadingMsg(
                            AppBaseActivity.LoadingMessage.msgImageLoading,
                            "\n" + ((AppBaseActivity) host.getActivityContext()).getString(R.string.attend_msg_Locating_Waiting_Cancel)
                    );
                });
            }

            // A null runner id makes the load use the current activeRunnerId.
            loadImageFromItemSource2(item, isThumbnail, null, onReady, onErrorClose);
            // Set after the load is started, which may already have queued UI work.
            isLoadByFallback = true;
            // With two qualifying items A and B, only A is loaded in this call.
            break; // ✅ 只處理第一張符合條件的圖片
        }
        if (!isLoadByFallback) {
            TraceUtility.traceData(TraceUtility.TraceType.warn, logTag, "無符合 preload 條件的圖片，可能已全部複製完成或無 item_source 圖");
        }
        // True means callbacks will follow; false means none will.
        return isLoadByFallback;
    }

    /**
     * Finishes a big-image load on the UI thread: if the host still reports an image as shown, it
     * closes the loading dialog, clears fallbackRunning and the show flag, and runs the callback.
     * A load canceled from the loading dialog has already cleared the flag, so its callback is
     * dropped.
     */
    private void safeCallbackAfterLoad(String callerInfo, Runnable onReady) {
        // Always hops to the UI thread through runOnUiThread, which runs at once when already on
        // it.
        TraceUtility.traceData(TraceUtility.TraceType.info, logTag, "safeCallbackAfterImageLoad");
        ((Activity) host.getActivityContext()).runOnUiThread(() -> {
            // 已經是 false，不能再補了
            if (!host.isImageShow()) {
                // Neither loading nor callback handling happens in this case.
                TraceUtility.traceData(TraceUtility.TraceType.warn, logTag, "已非顯示中，略過 onReady");
                return;
            }

            // 強制關閉 loading
            try {
                ((AppBaseActivity) host.getActivityContext()).closeLoading();
            } catch (Exception e) {
                TraceUtility.traceData(TraceUtility.TraceType.warn, logTag, "closeLoading 失敗：" + e.getMessage());
            }

            TraceUtility.traceData(TraceUtility.TraceType.info, logTag, "執行 safeCallbackAfterImageLoad." + callerInfo);
            // Cleared before onReady because showBigImageDialog, which the trigger callback calls,
            // shows nothing while fallbackRunning is true.
            setImageShowing(false);
            host.setImageShow(false);

            // A null callback still closes the loading dialog and resets both flags.
            if (onReady != null) {
                onReady.run();
            }
        });
    }

    /**
     * Opens the big image of an attachment in a full-screen WebView dialog. The file comes from
     * the big-photo folder of the default or form-fix utility when its downloaded flag is Y; a
     * form-fixed image that is not downloaded is fetched through host.getImageRunner; otherwise
     * the page is left blank. The host's show flag is set on entry and cleared on every early
     * exit.
     */
    private void showBigImageDialog(AppBaseActivity aBaseActivity, ItemFormAttach itemFormAttach, View aImageView, boolean isFormFixImage ) {
        TraceUtility.traceData(TraceUtility.TraceType.debug, logTag, "showBigImageDialog---");
        // A show flag left at true with no dialog on screen is cleared before being set again.
        if (host.isImageShow() && (host.getDialog() == null || !host.getDialog().isShowing())) {
            TraceUtility.traceData(TraceUtility.TraceType.warn, logTag, "修復殘留狀態：imageShow=true 但 dialog 沒顯示 → 強制重設");
            host.setImageShow(false); // 修復殘留狀態
        }
        // Set before the checks so concurrent callers see an image as shown.
        host.setImageShow(true);

        if (!aBaseActivity.isExistWebViewCore()){
            // 檢查WebView核心是否存在
            host.getAlertDialogHelper().showMessageDialog(
                    aBaseActivity.getResources().getString(R.string.dlg_ErrorTitle),
                    aBaseActivity.getResources().getString(R.string.dlg_msgWebview_Core_not_exist),
                    false,
                    AlertDialogHelper.MessageType.alert);
            // No WebView core: an error dialog is shown and the flag reset.
            host.setImageShow(false);
            return;
        }

        // A null attachment ends here after the flag reset.
        if (itemFormAttach == null) {
            host.setImageShow(false);
            return;
        }

        // ✅ 1. 加入圖片後顯示在 Dialog 中
        View dialogView = ((LayoutInflater) host.getAppContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.schedule_note_imageview, (ViewGroup) aBaseActivity.findViewById(R.id.schedule_note_imageview_llImageViewAll));
        dialogView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The WebView is kept on the host so the image runner and later calls can reach it.
        host.setWebViewImage((WebView) dialogView.findViewById(R.id.schedule_note_imageview_wvImage));
        host.getWebViewImage().clearCache(true);
        host.getWebViewImage().getSettings().setSupportZoom(true);
        host.getWebViewImage().getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        host.getWebViewImage().getSettings().setJavaScriptEnabled(true);
        host.getWebViewImage().getSettings().setUseWideViewPort(true);
        host.getWebViewImage().getSettings().setBuiltInZoomControls(true);
        host.getWebViewImage().getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        host.getWebViewImage().getSettings().setLoadWithOverviewMode(true);
        // File access is enabled because the page loads a local big-photo file.
        host.getWebViewImage().getSettings().setAllowFileAccess(true);

        // ✅ 將 tag_img_load_id 傳遞給 WebView
        Object imageLoadIdTag = aImageView.getTag(R.id.tag_img_load_id);
        // The queue position travels to the WebView so getImageRunner receives it below.
        host.getWebViewImage().setTag(R.id.tag_img_load_id, imageLoadIdTag);

        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "loadDataWithBaseURL 路徑 = " + host.getGsImageFilePath());
        File imageFile = new File(host.getGsImageFilePath());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "圖片檔案是否存在 = " + imageFile.exists());

        // ✅ 依 tag_fixed_img_file_id 決定使用哪個 ImageFileUtility
        String tagFixedFileId = (String) aImageView.getTag(R.id.tag_fixed_img_file_id);
        // Views tagged with tag_fixed_img_file_id prefer the form-fix storage, others the default;
        // each falls back to the other when null.
        ImageFileUtility imageUtility;

        if (!AppUtility.isEmptyString(tagFixedFileId)) {
            imageUtility = host.getImageFileUtilityFormFix();
            if (imageUtility == null) {
                imageUtility = host.getImageFileUtility(); // fallback
            }
        } else {
            imageUtility = host.getImageFileUtility();
            if (imageUtility == null) {
                imageUtility = host.getImageFileUtilityFormFix(); // fallback
            }
        }

        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "使用的儲存器 = " + (AppUtility.isEmptyString(tagFixedFileId) ? "imageFileUtility (預設)" : "imageFileUtility_formfix (固定圖)"));

        // Downloaded images are read from bigPhotoPath plus att_path, the name the loaders stored.
        if ("Y".equalsIgnoreCase(itemFormAttach.getApp_is_download())) {
            // This path is what loadDataWithBaseURL and the download button use below.
            host.setGsImageFilePath(imageUtility.getBigPhotoPath() + "/" + itemFormAttach.getAtt_path());
        } else {
            // Only form-fixed images are fetched here; other undownloaded images get a blank page.
            if (isFormFixImage) {
                // The attachment is kept on the host, where getImageRunner's completion can reach
                // it.
                host.setGItemFormAttach(itemFormAttach);
                host.setGsImageFilePath(""); // 強制重設
                host.getWebViewImage().loadUrl("about:blank");
                // Saved under the file id, like downloadImage does.
                String savePath = imageUtility.getBigPhotoPath() + "/" + itemFormAttach.getFile_id();
                host.getImageRunner(itemFormAttach.getAtt_url(), savePath,
                        host.getWebViewImage().getTag(R.id.tag_img_load_id).toString());
            } else {
                // Clears any path left from an earlier image so the blank page is shown.
                host.setGsImageFilePath("");
                host.getWebViewImage().loadUrl("about:blank");
            }
        }

        // The remark and the previous and next buttons are hidden; this dialog shows a single
        // image.
        LinearLayout llRemark = (LinearLayout) dialogView.findViewById(R.id.schedule_note_imageview_llRemark);
        llRemark.setVisibility(View.GONE);
        RelativeLayout rlPre = (RelativeLayout) dialogView.findViewById(R.id.schedule_note_imageview_rlPre);//向前看圖片鍵
        rlPre.setVisibility(View.GONE);
        RelativeLayout rlNext = (RelativeLayout) dialogView.findViewById(R.id.schedule_note_imageview_rlNext);//向後看圖片鍵
        rlNext.setVisibility(View.GONE);
        // The original-image label is decided by att_path in the chosen storage.
        host.setTvOriginalG((TextView) dialogView.findViewById(R.id.schedule_note_imageview_tvOriginal));
        if (host.getTvOriginalG() != null) {
            boolean isOriginal = imageUtility.isOriginalBigPhoto(itemFormAttach.getAtt_path());
            host.getTvOriginalG().setVisibility(isOriginal ? View.VISIBLE : View.GONE);
        }
        // Exit clears the show flag and fallbackRunning and dismisses the reused dialog.
        ImageButton ivExit = (ImageButton) dialogView.findViewById(R.id.schedule_note_imageview_ibExit);//退出鍵
        ivExit.setOnClickListener(v -> {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "ibExit.onClick");
            host.hideSoftInputWindowRunner(aBaseActivity, v);
            host.setImageShow(false);
            // Cleared here so the next showBigImageDialog call is allowed to show the dialog.
            fallbackRunning.set(false);
            host.getDialog().dismiss();
        });

        ImageButton ivDownload = (ImageButton) dialogView.findViewById(R.id.schedule_note_imageview_ibDownLoad);//下載圖片鍵
        if (ivDownload == null) {
            TraceUtility.traceData(TraceUtility.TraceType.error, logTag, "無法找到 ibDownLoad，請檢查 layout ID");
        } else {
            // The path is read on click, so it reflects any change the image runner made to
            // gsImageFilePath after the dialog opened.
            ivDownload.setOnClickListener(v -> {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "ibDownLoad.onClick");
                host.hideSoftInputWindowRunner(aBaseActivity, v);
                String path = host.getGsImageFilePath();
                aBaseActivity.saveImageToSDCard(host.getAppContext(), path);
            });
        }

        // ✅ 建 Dialog
        if (host.getDialog() == null) {
            // Created once and reused; later calls only swap its content.
            host.setDialog(new AlertDialog.Builder(aBaseActivity, android.R.style.Theme_DeviceDefault).create());
            WindowManager.LayoutParams WMLP = new WindowManager.LayoutParams();
            WMLP.copyFrom(host.getDialog().getWindow().getAttributes());
            // Not cancelable by back or outside taps; only the exit button closes it.
            host.getDialog().setCancelable(false);
            host.getDialog().setCanceledOnTouchOutside(false);
        }

        // Skipped while a fallback runs or the dialog is already up; in the latter case the new
        // content view is not attached.
        if (!fallbackRunning.get() && !host.getDialog().isShowing()) {
            try {
                // Shown before the content is added, so the window attributes exist for
                // addDialogContentViewWithInsets.
                host.getDialog().show();
                WindowManager.LayoutParams WMLP = host.getDialog().getWindow().getAttributes();
                host.getDialog().getWindow().setAttributes(WMLP);
                aBaseActivity.addDialogContentViewWithInsets(host.getDialog(), dialogView, WMLP);
                // The HTML is built from gsImageFilePath at this moment; an empty path gives a
                // page built from an empty path.
                host.getWebViewImage().loadDataWithBaseURL("http://noneed.url", AppUtility.getHtml(host.getGsImageFilePath()), "text/html", "UTF-8", "about:blank");
            } catch (Exception e) {
                TraceUtility.traceData(TraceUtility.TraceType.warn, logTag, "dialog.show 發生例外：" + e.getMessage());
                // A failing show leaves the show flag false so later calls are not blocked.
                host.setImageShow(false);
            }
        }
    }

    private void showImageItemSource(ImageView aImageView, View aView, String aFileID, DownloadConfig downloadConfig) {
        // Resolves the relate attachment and queues its fallback; the returned attachment is not
        // used and onReady only traces.
        prepareAttachWithFallback(
                aImageView,
                aFileID,
                aView,
                downloadConfig,
                () -> {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "showImageItem_ItemSource.prepareAttachWithFallback callback");
                }
        );
    }

    /**
     * Shows a non-relate form or attachment image from files already on disk and registers a load
     * task for attachments not yet downloaded, without starting a round. Lookup order: host
     * attachment list, view tag, database, then the config's maps.
     */
    private void showImageStandard(ImageView aImageView, View aView, String aFileID, DownloadConfig downloadConfig) {
        // A null ImageView does nothing.
        if (aImageView != null) {
            // 初始化主要欄位
            ImageView aIvDelicon = (ImageView) aImageView.getTag(R.id.tag_image_view_delicon);
            TextView aTvIvPic = (TextView) aImageView.getTag(R.id.tag_image_view_text);
            TextView aTvOriginal = (TextView) aImageView.getTag(R.id.tag_image_view_original); // 原圖標籤

            // ✅ Step 1: 優先從主附件清單找
            ItemFormAttach itemFormAttach = null;
            // Case-insensitive match on file id; the first hit wins.
            if (!AppUtility.isEmptyString(aFileID) && host.getAttachList() != null) {
                for (ItemFormAttach item : host.getAttachList()) {
                    if (aFileID.equalsIgnoreCase(item.getFile_id())) {
                        itemFormAttach = item;
                        break;
                    }
                }
            }

            // ✅ Step 2: 再從 imageView tag 找
            if (itemFormAttach == null) {
                // A tag from an earlier bind is reused as is.
                itemFormAttach = (ItemFormAttach) aImageView.getTag(R.id.tag_image_data);
                if (itemFormAttach == null) {
                    // ✅ Step 3: fallback 查資料庫
                    itemFormAttach = (downloadConfig != null && downloadConfig.enabled) ? AppUtility.cacheDBHelper.queryCachedAttach(aFileID) : AppUtility.baseDBHelper.queryFormAttach(aFileID);
                }
            }

            // ✅ Step 4: fallback 從指定 attachMap 或 itemMap 中補
            if (itemFormAttach == null && downloadConfig != null) {
                // ByButton uses attachMap, every other trigger uses itemMap; a null config skips
                // this step.
                Map<String, ItemFormAttach> sourceMap = (downloadConfig.triggerType == DownFileTrigerType.ByButton) ? downloadConfig.attachMap : downloadConfig.itemMap;
                if (sourceMap != null && sourceMap.containsKey(aFileID)) {
                    itemFormAttach = sourceMap.get(aFileID);
                }
            }

            // Nothing is drawn without an attachment or an ImageFileUtility; the else branch
            // resets the cell.
            if (itemFormAttach != null && host.getImageFileUtility() != null) {
                // Downloaded attachments need no task; all others get one created or updated.
                if (!"Y".equalsIgnoreCase(itemFormAttach.getApp_is_download())) {
                    // An existing task for this attachment is reused and rebound to this view.
                    ItemLoadImage task = findImageTask(itemFormAttach);
                    boolean isNew = false;
                    if (task == null) {
                        task = new ItemLoadImage();
                        isNew = true;
                    }

                    task.setFunctionType(ItemLoadImage.emFunctionType.isFormAttach);
                    task.setItemAtt(itemFormAttach);
                    task.setView(aImageView);

                    try {
                        // An attachment with no path and no thumbnail flag waits at none for the
                        // next round; any other is marked finished after its small drawable is
                        // read.
                        if (AppUtility.isEmptyString(itemFormAttach.getAtt_path()) && !"Y".equalsIgnoreCase(itemFormAttach.getApp_is_download_tb())) {
                            Drawable loadingImage = ContextCompat.getDrawable(host.getActivityContext(), R.drawable.loadingimg);
                            // none makes runImageProcess submit it and isImageLoading report true.
                            task.setLoadingStatus(ItemLoadImage.emLoadingStatus.none);
                        } else {
                            Drawable dawable = host.getImageFileUtility().getSmallDrawable(itemFormAttach.getAtt_path());
                            // Marked finished only after getSmallDrawable returned, so an
                            // OutOfMemoryError there leads to the fail status instead.
                            task.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadfinish);
                        }
                    } catch (OutOfMemoryError e) {
                        // OutOfMemoryError is caught so one oversized image marks its task failed
                        // instead of crashing.
                        Drawable loadFailImage = ContextCompat.getDrawable(host.getActivityContext(), R.drawable.loadfail);
                        task.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadFail);
                    }

                    // Only new tasks are appended; the load id is the queue size after the add, so
                    // the first task gets 1.
                    if (isNew) {
                        host.getLstItemLoadImage().add(task);
                        // Counts from 1 here, while prepareRelateImageAttach records the size
                        // before its add.
                        aImageView.setTag(R.id.tag_img_load_id, String.valueOf(host.getLstItemLoadImage().size()));
                        TraceUtility.traceData(TraceUtility.TraceType.info, logTag, "showImageItem_Standard.加入新載圖任務 → file_id = " + itemFormAttach.getFile_id());
                    } else {
                        TraceUtility.traceData(TraceUtility.TraceType.debug, logTag, "showImageItem_Standard.任務已存在 queue，略過加入 → file_id = " + itemFormAttach.getFile_id());
                    }
                }
                // The tag gets buildClone's result, set whether or not a task was made.
                aImageView.setTag(R.id.tag_image_data, itemFormAttach.buildClone());

                // ✅ Step 5: 嘗試顯示縮圖
                boolean bSetImg = false;
                // The thumbnail is drawn only when the big file exists under bigPhotoPath plus
                // att_path.
                if (!AppUtility.isEmptyString(itemFormAttach.getAtt_path()) && ImageFileUtility.fileExists(host.getImageFileUtility().getBigPhotoPath() + "/" + itemFormAttach.getAtt_path())) {
                    aImageView.setImageDrawable(host.getImageFileUtility().getSmallDrawable(itemFormAttach.getAtt_path()));
                    bSetImg = true;
                }

                if (bSetImg) {
                    // With an image on screen the delete icon shows and the placeholder text
                    // hides.
                    if (aIvDelicon != null) aIvDelicon.setVisibility(View.VISIBLE);
                    if (aTvIvPic != null) aTvIvPic.setVisibility(View.GONE);
                } else {
                    // Missing file: the loading drawable stays until a round brings the file.
                    Drawable loadingImage = ContextCompat.getDrawable(host.getActivityContext(), R.drawable.loadingimg);
                    aImageView.setImageDrawable(loadingImage);
                    if (aTvOriginal != null) {
                        aTvOriginal.setVisibility(View.GONE); // ✅ 沒圖時清掉原圖標籤
                    }
                }

                // ✅ 統一判定原圖標籤（無論有無正常圖片）
                boolean isOriginal = host.getImageFileUtility().isOriginalBigPhoto(itemFormAttach.getAtt_path());
                // This decision runs last and can show the label again after it was hidden above.
                if (aTvOriginal != null) {
                    aTvOriginal.setVisibility(isOriginal ? View.VISIBLE : View.GONE);
                }

            } else {
                // Step 6: 沒有圖片，整組重設
                aImageView.setTag(R.id.tag_image_data, null);
                // With no attachment every data tag is cleared, the icon hidden and the
                // placeholder text shown.
                aImageView.setTag(R.id.tag_item_source, null);
                aImageView.setTag(R.id.tag_item_value, null);
                aImageView.setImageDrawable(null);
                if (aIvDelicon != null) aIvDelicon.setVisibility(View.GONE);
                if (aTvIvPic != null) aTvIvPic.setVisibility(View.VISIBLE);
                if (aTvOriginal != null) aTvOriginal.setVisibility(View.GONE);
            }

            // ✅ Step 7: 處理唯讀
            if (aImageView.getTag(R.id.tag_item_isReadonly) != null && (Boolean) aImageView.getTag(R.id.tag_item_isReadonly)) {
                // Read-only cells hide both icon and text and are enabled only when an attachment
                // was found.
                if (aIvDelicon != null) aIvDelicon.setVisibility(View.GONE);
                if (aTvIvPic != null) aTvIvPic.setVisibility(View.GONE);
                // itemFormAttach is null here exactly when no attachment was resolved, which
                // disables the cell.
                aView.setEnabled(itemFormAttach != null);
            }
        }
    }

    /*
     * 將主表單、附檔、表格的圖片顯示伺服器圖檔
     */
    public void showTableImage(View aView, String aTableSN, String aFileID, DownloadConfig downloadConfig) {
        // Routes a table cell to the relate or the plain display path by its item_source. A
        // missing tag is restored from the table map first, so rebinding a recycled row does not
        // lose its source.
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "showTableImageItem.aFileID=" + aFileID);

        // The cell view must carry its ImageView under tag_image_view_main; a missing one throws
        // on the next line.
        ImageView imageView = (ImageView) aView.getTag(R.id.tag_image_view_main);
        // ✅ 嘗試從 tag 取得 item_source
        String itemSource = (String) imageView.getTag(R.id.tag_item_source);
        // An empty string is normalized to null before the restore check.
        if (!AppUtility.isEmptyString(itemSource)) {
            TraceUtility.traceData(TraceUtility.TraceType.debug, logTag, "showTableImageItem.傳入 View 的 tag_item_source = " + itemSource);
        } else {
            TraceUtility.traceData(TraceUtility.TraceType.debug, logTag, "showTableImageItem.傳入 View 的 tag_item_source = isEmptyString");
            itemSource = null;
        }

        // ✅ tag 遺失時，從 mapTableAttach 補救恢復資料
        if (AppUtility.isEmptyString(itemSource)) {
            TraceUtility.traceData(TraceUtility.TraceType.warn, logTag, "imageView tag 遺失，準備從 mapTableAttach 補回 → fileID = " + aFileID);
            // Restore is by case-insensitive file id; aFileID must be non-null when the table has
            // a list.
            if (host.getMapTableAttach() != null && host.getMapTableAttach().containsKey(aTableSN)) {
                List<ItemFormAttach> aryFormAttach = host.getMapTableAttach().get(aTableSN);
                for (ItemFormAttach att : aryFormAttach) {
                    // Null entries in the table list are skipped.
                    if (att != null && aFileID.equalsIgnoreCase(att.getFile_id())) {
                        imageView.setTag(R.id.tag_item_value, att.getItem_value());
                        imageView.setTag(R.id.tag_item_source, att.getItem_source());
                        imageView.setTag(R.id.tag_image_data, att.buildClone());
                        TraceUtility.traceData(TraceUtility.TraceType.info, logTag, "showTableImageItem → 已補回 tag：item_value = " + att.getItem_value() + ", item_source = " + att.getItem_source());
                        TraceUtility.traceData(TraceUtility.TraceType.info, logTag, "showTableImageItem → 已補上 tag_image_data，file_id = " + att.getFile_id());
                        itemSource = att.getItem_source();
                        break;
                    }
                }
            } else {
                TraceUtility.traceData(TraceUtility.TraceType.warn, logTag, "無對應 mapTableAttach，無法補回 tag");
            }
        }

        // ✅ 若為關聯圖片，走來源圖流程
        if (!AppUtility.isEmptyString(itemSource)) {
            TraceUtility.traceData(TraceUtility.TraceType.info, logTag, "showTableImageItem.判斷為關聯圖片，切換至 showTableImageItem_ItemSource()");
            // The relate path reads downloadConfig.enabled, so a null config throws here.
            showTableImageItemSource(aView, aTableSN, aFileID, itemSource, downloadConfig.enabled);
        } else {
            TraceUtility.traceData(TraceUtility.TraceType.info, logTag, "showTableImageItem.使用本地圖片顯示邏輯 showTableImageItem_Standard()");
            // The plain path accepts a null config and then skips its database and map fallbacks.
            showTableImageItemStandard(aView, aTableSN, aFileID, downloadConfig);//本地圖片
        }
    }

    public void showTableImageDefault(View aView, String aTableSN, String aFileID, boolean enabled) {
        // Both maps and the trigger type are null, so the map fallbacks find nothing.
        DownloadConfig defaultConfig = new DownloadConfig(enabled, null, null, null);
        showTableImage(aView, aTableSN, aFileID, defaultConfig);
    }

    /**
     * 將主表單、附檔、表格的圖片顯示伺服器圖檔
     */
    public void showImage(ImageView aImageView, View aView, String aFileID, DownloadConfig downloadConfig) {
        // Copies item_value, item_source and a clone from the host list before routing, so
        // isRelateImage sees the source even on a fresh view. aFileID must be non-null when the
        // list is present.
        if (host.getAttachList() != null) {
            for (ItemFormAttach item : host.getAttachList()) {
                if (item != null && aFileID.equalsIgnoreCase(item.getFile_id())) {
                    aImageView.setTag(R.id.tag_item_value, item.getItem_value());
                    aImageView.setTag(R.id.tag_item_source, item.getItem_source());
                    aImageView.setTag(R.id.tag_image_data, item.buildClone());
                    TraceUtility.traceData(TraceUtility.TraceType.info, logTag, "triggerShowImageItem → 已補上 imageView tag：item_value = " + item.getItem_value() + ", item_source = " + item.getItem_source());
                    break;
                }
            }
        }
        // Relate images go through prepareAttachWithFallback; others are drawn from local files.
        if (isRelateImage(aImageView)) {
            showImageItemSource(aImageView, aView, aFileID, downloadConfig); // 只有需要關聯圖片的才呼叫
        } else {
            showImageStandard(aImageView, aView, aFileID, downloadConfig);
        }
    }

    /**
     * 其他呼叫點使用預設 config（不需要 map，直接宣告一個預設用的）
     */
    public void showImageDefault(ImageView aImageView, View aView, String aFileID, boolean enabled) {
        // Both maps and the trigger type are null here.
        DownloadConfig defaultConfig = new DownloadConfig(enabled, null, null, null);
        showImage(aImageView, aView, aFileID, defaultConfig);
    }

    /**
     * Opens the big image behind a tapped view, preloading it first when needed. Synchronized on
     * this loader, so two taps do not run this decision at once; the preload callbacks themselves
     * run later on the UI thread.
     */
    public synchronized void triggerShowImage(View aImageView, boolean isFormFixImage) {
        // A null view is traced and ignored.
        if (aImageView == null) {
            TraceUtility.traceData(TraceUtility.TraceType.warn, logTag, "triggerShowImageViewRunner: aImageView is null，取消顯示圖片");
            return;
        }
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "進入 triggerShowImageViewRunner(對應原本showImageView()), isImageShow = " + host.isImageShow());
        AppBaseActivity aBaseActivity = (AppBaseActivity)host.getActivityContext();
        // The tag set by the show methods is the only source; without it nothing opens.
        ItemFormAttach itemFormAttach = (ItemFormAttach) aImageView.getTag(R.id.tag_image_data);
        if (itemFormAttach == null) {// 沒有圖片資訊，不顯示
            TraceUtility.traceData(TraceUtility.TraceType.error, logTag, "triggerShowImageViewRunner.無法顯示圖片，aImageView.tag_image_data = null");
            return;
        }

        // isBigReady tests the big file under att_path in the default storage.
        boolean isBigReady = FileUtility.checkFormalImageExists(host.getImageFileUtility(), itemFormAttach.getAtt_path(), false);//大圖是否存在 → imageFileUtility
        boolean isMarkedDownloaded = "Y".equalsIgnoreCase(itemFormAttach.getApp_is_download());
        boolean isItemSourceEmpty = AppUtility.isEmptyString(itemFormAttach.getItem_source());

        // Opens directly when the big file exists and is marked downloaded, or when there is no
        // item_source to fall back to; an attachment without a source opens even if its file is
        // missing.
        if ((isBigReady && isMarkedDownloaded) || isItemSourceEmpty) {//大圖存在直接開啟
            // A relate image opened directly is pointed at its item_value file, the name the copy
            // gave it.
            if (!AppUtility.isEmptyString(itemFormAttach.getItem_source())) {
                TraceUtility.traceData(TraceUtility.TraceType.warn, logTag, "triggerShowImageViewRunner. is exist itemsource open  big photo");
                String UUIDFile = itemFormAttach.getItem_value();
                // With item_value V, file_id and att_path both become V and both flags Y.
                itemFormAttach.setFile_id(UUIDFile);
                itemFormAttach.setAtt_path(UUIDFile);
                itemFormAttach.setApp_is_download("Y");
                itemFormAttach.setApp_is_download_tb("Y");

            } else {
                TraceUtility.traceData(TraceUtility.TraceType.warn, logTag, "triggerShowImageViewRunner. open local big photo");
            }
            // Plain images and ready relate images open here.
            showBigImageDialog(aBaseActivity, itemFormAttach, aImageView, isFormFixImage);
        } else {
            // ✅ 啟動 fallback（item_value 的大圖未就緒）
            TraceUtility.traceData(TraceUtility.TraceType.warn, logTag, "啟動 fallback：主圖未就緒，但來源快取存在");
            // Set before the preload so showBigImageDialog holds back until safeCallbackAfterLoad
            // clears it.
            fallbackRunning.set(true);
            // Big-image mode; onReady reaches showBigImageDialog only through
            // safeCallbackAfterLoad, which has already cleared fallbackRunning.
            boolean isLoadByFallback = preloadSingleImage(itemFormAttach, false,
                    () -> {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "callback 回來再次執行 showImageView()");
                        // Cleared so showBigImageDialog's stale-state check does not trip on the
                        // flag the preload set.
                        host.setImageShow(false);
                        showBigImageDialog(aBaseActivity, itemFormAttach, aImageView, isFormFixImage);
                    },
                    () -> {
                        TraceUtility.traceData(TraceUtility.TraceType.warn, logTag, "圖片載入失敗，不觸發 showImageView()");
                        // Failure only clears the show flag; the loading dialog is closed by the
                        // copy code.
                        host.setImageShow(false);
                    }
            );

            // When preloadImages found nothing to load, for example because the final image named
            // by item_source exists, no callback will clear the flag and no dialog opens in this
            // call.
            if (!isLoadByFallback) {
                fallbackRunning.set(false);
            }
        }
    }

    /**
     * Opens the image of the item large (as triggerShowImage).
     */
    public void showFullImage(ImageView aImageView, boolean isFormFixImage) {
        // Passes the flag through unchanged.
        triggerShowImage(aImageView, isFormFixImage);
    }

    /**
     * Shows or loads the image item of the file id (as showImageDefault).
     */
    public void displayImage(ImageView aImageView, View aView, String aFileID, boolean enabled) {
        // Uses a config with null maps.
        showImageDefault(aImageView, aView, aFileID, enabled);
    }

    /**
     * True while the image of the view still waits in the queue or is being loaded, so a tap
     * does not open it yet.
     */
    public boolean isImageLoading(ImageView aImageView) {
        // A view without tag_image_data has no task and reports false.
        if (aImageView == null) return false;
        ItemFormAttach itemFormAttach = (ItemFormAttach) aImageView.getTag(R.id.tag_image_data);
        ItemLoadImage task = findImageTask(itemFormAttach);
        if (task == null) return false;
        ItemLoadImage.emLoadingStatus status = task.getLoadingStatus();
        // none counts as loading because new tasks start there; failed and finished ones report
        // false.
        boolean isLoading = status == ItemLoadImage.emLoadingStatus.none || status == ItemLoadImage.emLoadingStatus.isLoading;
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "isImageLoading.status = " + status);
        return isLoading;
    }

    /**
     * Updates the failed-image hint in the header bar on the UI thread, and only on the screens
     * listed in relateActivityNames.
     */
    public void refreshRetryHintView() {
        // Other screens have no hint views.
        if (!isRelateActivity()) return;

        ((Activity) host.getActivityContext()).runOnUiThread(() -> {
            // Views come from the stub inflated by bindRetryButton; either missing skips the
            // update.
            LinearLayout tips = (LinearLayout) ((Activity) host.getActivityContext()).findViewById(R.id.include_head_bar_llRelateImageFailHint);
            TextView tvRelateImageFailCount = (TextView) ((Activity) host.getActivityContext()).findViewById(R.id.include_head_bar_tvRelateImageFailHint);
            if (tips == null || tvRelateImageFailCount == null) {
                TraceUtility.traceData(TraceUtility.TraceType.warn, logTag, "找不到錯圖提示區塊，跳過");
                return;
            }

            // Counts tasks in isLoadFail; this count drives the hint.
            int retryCount = 0;
            List<ItemLoadImage> queue = host.getLstItemLoadImage();
            if (queue != null) {
                for (ItemLoadImage task : queue) {
                    if (task.getLoadingStatus() == ItemLoadImage.emLoadingStatus.isLoadFail) {
                        retryCount++;
                    }
                }
            }
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "Retry 後錯圖數量 = " + retryCount);

            // ✅ 統計 queue 中各狀態數量
            int countNone = 0, countLoading = 0, countFail = 0, countFinish = 0, countTbFinish = 0;
            // Per-status counts only feed the trace.
            if (host.getLstItemLoadImage() != null) {
                for (ItemLoadImage task : host.getLstItemLoadImage()) {
                    ItemLoadImage.emLoadingStatus status = task.getLoadingStatus();
                    if (status == ItemLoadImage.emLoadingStatus.none) {
                        countNone++;
                    } else if (status == ItemLoadImage.emLoadingStatus.isLoading) {
                        countLoading++;
                    } else if (status == ItemLoadImage.emLoadingStatus.isLoadFail) {
                        countFail++;
                    } else if (status == ItemLoadImage.emLoadingStatus.isLoadfinish) {
                        countFinish++;
                    } else if (status == ItemLoadImage.emLoadingStatus.isLoadtbfinish) {
                        countTbFinish++; // 小圖已載入
                    }
                }
            }
            TraceUtility.traceData(
                    TraceUtility.TraceType.verbose,
                    logTag,
                    "Queue 圖片狀態統計(共 " + host.getLstItemLoadImage().size() + " 個)：" +
                            "none=" + countNone +
                            ", loading=" + countLoading +
                            ", fail=" + countFail +
                            ", finish=" + countFinish +
                            ", tbFinish=" + countTbFinish
            );

            // With 2 failed tasks the hint shows and its text carries 2; with 0 it is hidden.
            if (retryCount > 0) {
                tips.setVisibility(View.VISIBLE);
                // The count is formatted into msg_relate_image_fail_count.
                tvRelateImageFailCount.setText(host.getActivityContext().getString(R.string.msg_relate_image_fail_count, retryCount));
            } else {
                tips.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Drops the queued image tasks of a removed table row; a null row or column list does nothing.
     */
    public void clearRowImages(String tableSN,ItemDynamicTableRow item) {
        // 將 item_value 找出
        if (item == null || item.getRow_col() == null) {
            return;
        }
        // Only image columns are matched; their column value is used as the item_value key.
        for (ItemDynamicTableCol itemCol : item.getRow_col()) {
            if (itemCol.getCol_type() == ItemDynamicItems.ItemType.ImageItem) {
                // Empty values are skipped, since clearQueuedImage compares with equals on them.
                String itemValue = itemCol.getCol_value();
                if (!AppUtility.isEmptyString(itemValue)) {
                    clearQueuedImage(tableSN, itemValue);
                }
            }
        }
    }

    public void clearAttachImage(String tableSN,ItemFormAttach item) {
        // item must be non-null; its item_value is the key.
        clearQueuedImage(tableSN, item.getItem_value());
    }

    /**
     * Removes every task of a table from the queue, drops matching entries from the table map and
     * the host attachment list, refreshes the hint and flags the host data as changed.
     */
    public void clearTableImageQueue(String tableSN) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "clearTableImageQueueByTableSN → tableSN = " + tableSN);

        // The live queue is only scanned here; removal happens in one removeAll after the loop.
        List<ItemLoadImage> queue = host.getLstItemLoadImage();
        List<ItemLoadImage> itemsToRemove = new ArrayList<>();

        // Collected first because removing while iterating a for-each would throw.
        for (ItemLoadImage task : queue) {
            ItemFormAttach attach = (ItemFormAttach) task.getItemAtt();
            // tableSN must be non-null; tasks without an attachment stay.
            if (attach != null && tableSN.equals(task.getTable_sn())) {
                itemsToRemove.add(task);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "清除 queue 圖片 → tableSN = " + tableSN + ", fileId = " + attach.getFile_id());
            }
        }
        // Removes by equality on the task objects themselves.
        host.getLstItemLoadImage().removeAll(itemsToRemove);

        // The key set is built from the removed tasks: item_value, or the file id when item_value
        // is empty.
        if (host.getMapTableAttach() != null && host.getMapTableAttach().containsKey(tableSN)) {
            List<ItemFormAttach> attachList = host.getMapTableAttach().get(tableSN);
            // With a task whose item_value is empty and file id F1, key F1 removes map entries
            // whose file id or item_value is F1.
            Set<String> refKeys = new HashSet<>();
            for (ItemLoadImage task : itemsToRemove) {
                ItemFormAttach attach = (ItemFormAttach) task.getItemAtt();
                if (attach != null) {
                    if (AppUtility.isEmptyString(attach.getItem_value())) {
                        refKeys.add(attach.getFile_id());
                    } else {
                        refKeys.add(attach.getItem_value());
                    }
                }
            }
            Iterator<ItemFormAttach> iterator = attachList.iterator();
            while (iterator.hasNext()) {
                ItemFormAttach attach = iterator.next();
                // Either field may match a key, so an entry is removed whether it is known by file
                // id or item_value.
                if (refKeys.contains(attach.getItem_value()) || refKeys.contains(attach.getFile_id())) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "清除 mapTableAttach 附件 → fileId = " + attach.getFile_id());
                    iterator.remove();
                }
            }
        } else {
            TraceUtility.traceData(TraceUtility.TraceType.debug, logTag, "無對應 tableSn 的 mapTableAttach 項目");
        }

        // ✅ 同步清除 attachList（主附件資料列表）
        List<ItemFormAttach> attachList2 = host.getAttachList();
        // The same key rule is applied to the host attachment list.
        if (attachList2 != null && !attachList2.isEmpty()) {
            Set<String> refKeys = new HashSet<>();
            for (ItemLoadImage task : itemsToRemove) {
                ItemFormAttach attach2 = (ItemFormAttach) task.getItemAtt();
                if (attach2 != null) {
                    if (AppUtility.isEmptyString(attach2.getItem_value())) {
                        refKeys.add(attach2.getFile_id());
                    } else {
                        refKeys.add(attach2.getItem_value());
                    }
                }
            }
            // Only entries matching a removed task go; other attachments stay.
            Iterator<ItemFormAttach> iterator = attachList2.iterator();
            while (iterator.hasNext()) {
                ItemFormAttach attach2 = iterator.next();
                if (refKeys.contains(attach2.getItem_value()) || refKeys.contains(attach2.getFile_id())) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "清除 attachList 附件 → fileId = " + attach2.getFile_id());
                    iterator.remove();
                }
            }
        }

        // The removed tasks may have been failures, so the hint count is refreshed.
        refreshRetryHintView(); // 更新錯誤圖提示
        TraceUtility.traceData(TraceUtility.TraceType.info, logTag, "圖片清除流程完成 → tableSn = " + tableSN);

        // Marks the form as changed so the host knows data was edited.
        host.setDataUpdate(true);
    }

    /**
     * The rows of the table changed: its queued images and attachments are dropped so the table
     * loads them again (as clearTableImageQueue).
     */
    public void reloadTableImage(String tableSN) {
        // Same work as onMapTableImageChange.
        clearTableImageQueue(tableSN);
    }

    /**
     * Same effect as reloadTableImage.
     */
    public void onMapTableImageChange(String tableSN) {
        clearTableImageQueue(tableSN);
    }

    /**
     * Finds the queued task for an attachment. Relate images are matched by item_value first; the
     * file id is the fallback for them and the only key for plain images. The first match in queue
     * order wins.
     */
    public ItemLoadImage findImageTask(ItemFormAttach itemFormAttach) {
        ItemLoadImage result = null;

        // A null attachment has no task.
        if (itemFormAttach == null) return null;

        // A relate image is matched by item_value first because copyItemSourceImage rewrites its
        // file id to item_value.
        if (!AppUtility.isEmptyString(itemFormAttach.getItem_source())) {
            // 關聯圖：以 item_value 找對應任務
            result = findImageTaskByItemValue(itemFormAttach.getItem_value());
            if (result == null) {
                TraceUtility.traceData(TraceUtility.TraceType.warn, logTag, "找不到關聯圖的載圖任務 → item_value = " + itemFormAttach.getItem_value());
            }
        }

        // 一般圖：以 file_id 找對應任務
        if (result == null) {
            // Also reached for relate images whose item_value found nothing.
            result = findImageTaskByFileId(itemFormAttach.getFile_id());
            if (result == null) {
                TraceUtility.traceData(TraceUtility.TraceType.warn, logTag, "找不到一般圖的載圖任務 → file_id = " + itemFormAttach.getFile_id());
            }
        }

        return result;
    }

    /**
     * Linear scan for the first task whose attachment file id equals fileId exactly; empty input
     * gives null.
     */
    public ItemLoadImage findImageTaskByFileId(String fileId) {
        if (AppUtility.isEmptyString(fileId)) return null;

        // Tasks holding something other than an ItemFormAttach are skipped.
        for (ItemLoadImage task : host.getLstItemLoadImage()) {
            Object att = task.getItemAtt();
            if (att instanceof ItemFormAttach) {
                ItemFormAttach itemAtt = (ItemFormAttach) att;
                if (fileId.equals(itemAtt.getFile_id())) {
                    return task;
                }
            }
        }
        return null;
    }

    /**
     * Same scan as findImageTaskByFileId but on item_value, exact match.
     */
    public ItemLoadImage findImageTaskByItemValue(String itemValue) {
        if (AppUtility.isEmptyString(itemValue)) return null;

        for (ItemLoadImage task : host.getLstItemLoadImage()) {
            Object att = task.getItemAtt();
            if (att instanceof ItemFormAttach) {
                ItemFormAttach attach = (ItemFormAttach) att;
                if (itemValue.equals(attach.getItem_value())) {
                    return task;
                }
            }
        }
        return null;
    }

    /**
     * Forces a relate image to go through the preload path on tap, returning true when it did.
     * Clearing the download flags makes triggerShowImage's downloaded test fail, so it preloads
     * instead of opening the stale file.
     */
    public boolean forceItemSourceFallback(ImageView aImageView) {
        if (aImageView == null) {
            TraceUtility.traceData(TraceUtility.TraceType.warn, logTag, "setTableImageOnClick → imageView 為 null，略過");
            return false;
        }

        // Only relate images are forced; plain images return false.
        ItemFormAttach itemFormAttach = (ItemFormAttach) aImageView.getTag(R.id.tag_image_data);
        if (itemFormAttach != null && !AppUtility.isEmptyString(itemFormAttach.getItem_source())) {
            // The flags are cleared on the tag object itself.
            itemFormAttach.setApp_is_download("N");
            itemFormAttach.setApp_is_download_tb("N");

            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "⚙️ 表格圖片為 item_source，強制 fallback");

            // true is returned only when the trigger was actually called.
            if (host != null) {
                triggerShowImage(aImageView, false);
                return true;
            }
        }
        return false;
    }

    /**
     * A view is relate when its tag attachment has an item_source or its tag_item_source string is
     * non-empty.
     */
    public boolean isRelateImage(ImageView aImageView) {
        ItemFormAttach tagImgAtt = (ItemFormAttach) aImageView.getTag(R.id.tag_image_data);

        boolean isRelateImage = false;

        // The attachment tag is checked first.
        if (tagImgAtt != null && !AppUtility.isEmptyString(tagImgAtt.getItem_source())) {
            isRelateImage = true;//關聯圖片
        }

        // The string tag covers views whose attachment tag has not been set yet.
        if (!isRelateImage) {
            String itemSource = (String) aImageView.getTag(R.id.tag_item_source);
            isRelateImage = !AppUtility.isEmptyString(itemSource);
        }

        if (!isRelateImage) {
            TraceUtility.traceData(TraceUtility.TraceType.warn, logTag, "isRelateImage.非關聯圖片，略過 runner 流程");
            return false;
        }
        return true;
    }

    /** Empties the image item of the view (as onImageItemClear). */
    public void clearImage(ImageView aImageView) {
        // Same work as onImageItemClear.
        onImageItemClear(aImageView);
    }

    /**
     * Empties an image cell: resets the status widgets and, when the view holds an attachment,
     * schedules its file for deletion and removes it from the queue, the attachment list and every
     * table list.
     */
    public void onImageItemClear(ImageView aImageView) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onImageItemClear-start");

        ImageView aIvDelicon = (ImageView) aImageView.getTag(R.id.tag_image_view_delicon);
        TextView aTvIvPic = (TextView) aImageView.getTag(R.id.tag_image_view_text);
        TextView aTvOriginal = (TextView) aImageView.getTag(R.id.tag_image_view_original);

        // Widget resets happen even when the view has no attachment.
        if (aIvDelicon != null) {
            aIvDelicon.setVisibility(View.GONE);
        }
        if (aTvIvPic != null) {
            aTvIvPic.setVisibility(View.VISIBLE);
        }
        if (aTvOriginal != null) {
            aTvOriginal.setVisibility(View.GONE);
        }

        // Everything below needs the tag attachment; without it only the widgets and host flags
        // change.
        ItemFormAttach itemFormAttach = (ItemFormAttach) aImageView.getTag(R.id.tag_image_data);
        if (itemFormAttach != null) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onImageItemClear.lstDelFile+=" + itemFormAttach.getAtt_path());

            // att_path is added to the host's delete list; its file is not touched here.
            if (host.getLstDelFile() != null) {
                host.getLstDelFile().add(itemFormAttach.getAtt_path());
            }

            // ✅ 清除 queue 中對應的圖片任務
            Iterator<ItemLoadImage> queueIterator = host.getLstItemLoadImage().iterator();
            // Only the first task with the same exact file id is removed.
            while (queueIterator.hasNext()) {
                ItemLoadImage task = queueIterator.next();
                ItemFormAttach taskAttach = (ItemFormAttach) task.getItemAtt();
                // File ids are compared exactly here but without regard to case in the lists
                // below.
                if (itemFormAttach.getFile_id().equals(taskAttach.getFile_id())) {
                    queueIterator.remove(); // ✅ 從 queue 中移除
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag,
                            "onImageItemClear. [非表格] 清除 queue 圖片 →  fileId = " + itemFormAttach.getFile_id());
                    // Duplicate tasks for the same file id stay queued.
                    break;
                }
            }

            // ✅ 從 attachList 清除以保持一致性
            Iterator<ItemFormAttach> attachIterator = host.getAttachList().iterator();
            // Matches file id ignoring case, or the same non-empty att_path; the first match is
            // removed.
            while (attachIterator.hasNext()) {
                ItemFormAttach attachItem = attachIterator.next();
                // The host attachment list must be non-null here.
                if (attachItem.getFile_id().equalsIgnoreCase(itemFormAttach.getFile_id()) || (!TextUtils.isEmpty(itemFormAttach.getAtt_path()) && itemFormAttach.getAtt_path().equals(attachItem.getAtt_path()))) {
                    attachIterator.remove();
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "同步移除 attachList 中項目 → file_id = " + attachItem.getFile_id());
                    break;
                }
            }

            // ✅ 從 mapTableAttach 對應表清除
            if (host.getMapTableAttach() != null) {
                // Each table list loses at most its first entry with this file id.
                for (Map.Entry<String, List<ItemFormAttach>> entry : host.getMapTableAttach().entrySet()) {
                    List<ItemFormAttach> list = entry.getValue();
                    Iterator<ItemFormAttach> iterator = list.iterator();
                    while (iterator.hasNext()) {
                        ItemFormAttach tempAttach = iterator.next();
                        if (tempAttach.getFile_id().equalsIgnoreCase(itemFormAttach.getFile_id())) {
                            iterator.remove();
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onImageItemClear → 清除 mapTableAttach 中附件：file_id = " + tempAttach.getFile_id());
                            // Stops at the first match in this table only; other tables are still
                            // scanned.
                            break;
                        }
                    }
                }
            }

            // Cleared on the tag object, which may also be the one the table map or queue held.
            itemFormAttach.setItem_source(null);
            itemFormAttach.setItem_value(null);

            // The drawable and tags are cleared after the lists, so lookups above still saw them.
            aImageView.setImageDrawable(null);
            aImageView.setTag(R.id.tag_item_source, null);
            aImageView.setTag(R.id.tag_item_value, null);
            aImageView.setTag(R.id.tag_image_data, null);
            TraceUtility.traceData(TraceUtility.TraceType.info, logTag, "清除圖片 tag：item_source=null, item_value=null");
        }

        // These run with or without an attachment.
        host.setDataUpdate(true);
        host.setSelectedImage(null);
        refreshRetryHintView();
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onImageItemClear-end");
    }

    /**
     * Wraps one attachment for preloadImages; returns whether a load was started.
     */
    public boolean preloadSingleImage(ItemFormAttach itemFormAttach, boolean isThumbnail, Runnable onReady, Runnable onFailed ) {
        // The singleton list is immutable, which preloadImages only reads.
        return preloadImages(Collections.singletonList(itemFormAttach), isThumbnail, onReady, onFailed);
    }

    /**
     * Resolves a relate attachment for a view and starts a thumbnail fallback for it.
     * prepareRelateImageAttach sets the download flag to N and fills item_source on every
     * attachment it returns, so the fallback branch is entered on each call with a non-null
     * result. Returns the attachment, or null when none could be resolved.
     */
    public ItemFormAttach prepareAttachWithFallback(ImageView aImageView, String aFileID, View aView, DownloadConfig downloadConfig, Runnable onReady) {
        TraceUtility.traceData(TraceUtility.TraceType.warn, logTag, "prepareAttachWithFallback.imageView = " + aImageView.hashCode());
        // Also queues the task and starts a round.
        ItemFormAttach attach = prepareRelateImageAttach(aImageView, aFileID, aView, downloadConfig);
        if (attach == null) return null;

        // Checks the small file under att_path in the default storage.
        boolean isThumbnailExist = FileUtility.checkFormalImageExists(host.getImageFileUtility(), attach.getAtt_path(), true); // 小圖
        boolean isThumbnailDownloadFlagY = "Y".equalsIgnoreCase(attach.getApp_is_download());

        // With the flag N from the prepare step, this test reduces to a non-empty item_source.
        if ((!isThumbnailExist || !isThumbnailDownloadFlagY) && !AppUtility.isEmptyString(attach.getItem_source())) {
            TraceUtility.traceData(TraceUtility.TraceType.warn, logTag, "啟動 fallback：縮圖未就緒，準備下載");
            // Thumbnail loads never open the dialog, so the show flag is cleared first.
            host.setImageShow(false);

            // Held until a callback clears it or the preload starts nothing.
            fallbackRunning.set(true);

            // Thumbnail mode: copy or download, then the small image lands through showThumbnail.
            boolean isLoadByFallback = preloadSingleImage(attach, true,
                    () -> {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "fallback 成功，回來顯示");
                        // Success marks the attachment downloaded and releases the flag before
                        // onReady runs.
                        attach.setApp_is_download("Y");
                        fallbackRunning.set(false);
                        // onReady must be non-null; showImageItemSource passes a trace-only one.
                        onReady.run();
                    },
                    () -> {
                        TraceUtility.traceData(TraceUtility.TraceType.warn, logTag, "fallback 失敗，標記圖片無法顯示");
                        // Failure leaves the attachment not downloaded and releases both flags.
                        attach.setApp_is_download("N");
                        host.setImageShow(false);
                        fallbackRunning.set(false);
                    });
            // If the final image named by item_source already exists, preloadImages starts nothing
            // and the flag is released here.
            if (!isLoadByFallback) {
                fallbackRunning.set(false);
            }
        }
        // Returned even when the fallback started, before its callbacks have run.
        return attach;
    }

    /**
     * Resolves the attachment of a relate image view, normalizes its fields, queues a task for it
     * and starts a round. Returns null and clears the cell when the file id or the view's
     * tag_item_source is empty.
     */
    public ItemFormAttach prepareRelateImageAttach(ImageView aImageView, String aFileId, View aView, DownloadConfig downloadConfig) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "prepareRelateImageAttach");
        // item_source is read from the cell's main ImageView first and from aImageView only when
        // that is empty.
        ImageView ivMain = (ImageView) aView.getTag(R.id.tag_image_view_main);
        String itemSource = (String) ivMain.getTag(R.id.tag_item_source);
        // 防呆：若 fileId 或 item_source 為空，清空 ImageView 並停止後續流程
        if (aImageView != null && (AppUtility.isEmptyString(aFileId) || AppUtility.isEmptyString((String) aImageView.getTag(R.id.tag_item_source)))) {
            // The guard reads aImageView's own tag_item_source, so a view without it is cleared
            // even when the main view has a source.
            aImageView.setTag(R.id.tag_image_data, null);
            aImageView.setTag(R.id.tag_item_source, null);
            aImageView.setTag(R.id.tag_item_value, null);
            aImageView.setImageDrawable(null);

            // 重設其他顯示狀態（例如清空小圖、角標）
            ImageView aIvDelicon = (ImageView) aImageView.getTag(R.id.tag_image_view_delicon);
            TextView aTvIvPic = (TextView) aImageView.getTag(R.id.tag_image_view_text);
            TextView aTvOriginal = (TextView) aImageView.getTag(R.id.tag_image_view_original);

            if (aIvDelicon != null) {
                aIvDelicon.setVisibility(View.GONE);
            }
            if (aTvIvPic != null) {
                aTvIvPic.setVisibility(View.VISIBLE);
            }
            if (aTvOriginal != null) {
                aTvOriginal.setVisibility(View.GONE);
            }

            // 唯讀時禁用按鈕
            if (aImageView.getTag(R.id.tag_item_isReadonly) != null && (Boolean) aImageView.getTag(R.id.tag_item_isReadonly)) {
                // Read-only cells also lose the placeholder text and are disabled.
                if (aTvIvPic != null) {
                    aTvIvPic.setVisibility(View.GONE);
                }
                if (aIvDelicon != null) {
                    aIvDelicon.setVisibility(View.GONE);
                }
                // Disabled so a tap on an empty read-only cell does nothing.
                aView.setEnabled(false);
            }
            TraceUtility.traceData(TraceUtility.TraceType.warn, logTag, "preloadImageAndRun.圖片資訊缺失 → 清空 imageView 顯示 (fileId=" + aFileId + ")");
            // No task is queued and no round starts.
            return null; // 防止繼續流程
        }

        // Falls back to the source string on aImageView.
        if (AppUtility.isEmptyString(itemSource)) {
            itemSource = (String) aImageView.getTag(R.id.tag_item_source);
        }
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "prepareRelateImageAttach.imageView is null = " + (aImageView == null));
        // Without a source there is nothing to fall back to.
        if (AppUtility.isEmptyString(itemSource)) {
            return null;
        }

        ItemFormAttach itemFormAttach = null;
        List<ItemFormAttach> lstAttach = host.getAttachList();

        // Matched by item_source, not file id, ignoring case; the first hit wins.
        if (lstAttach != null) {
            for (ItemFormAttach item : lstAttach) {
                if (item.getItem_source() != null && itemSource.equalsIgnoreCase(item.getItem_source())) {
                    itemFormAttach = item;
                    break;
                }
            }
        }

        // dynamicData builds one from the file id and the host form info when both exist.
        if (itemFormAttach == null) {
            // Skipped when either the host form info or dynamicData is null.
            itemFormAttach = host.getAttachFormInfo() != null && dynamicData != null ? dynamicData.createAttachForm(aFileId, host.getAttachFormInfo()) : null;
        }

        // Then the view's tag, then a database chosen by downloadConfig.enabled.
        if (itemFormAttach == null) {
            itemFormAttach = (ItemFormAttach) aImageView.getTag(R.id.tag_image_data);
            if (itemFormAttach == null) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "get itemFormAttach from DB");
                // A null config reads the form attachment database.
                itemFormAttach = (downloadConfig != null && downloadConfig.enabled) ? AppUtility.cacheDBHelper.queryCachedAttach(aFileId) : AppUtility.baseDBHelper.queryFormAttach(aFileId);
            }
        }

        // No source produced an attachment; the view is left as it is.
        if (itemFormAttach == null) {
            TraceUtility.traceData(TraceUtility.TraceType.warn, logTag, "無法建立 itemFormAttach，來源資料為 null，略過此圖");
            return null;// 無法建立 itemFormAttach，直接中止載圖流程
        }

        // 確保 item_value 正確對應正式圖檔名稱
        if (AppUtility.isEmptyString(itemFormAttach.getAtt_path()) && !AppUtility.isEmptyString(itemFormAttach.getItem_source())) {
            // An empty att_path becomes the small cache path of the source.
            itemFormAttach.setAtt_path(FileUtility.getSmallPhotoCachePath(host.getAppContext(), itemFormAttach.getItem_source()));
        }
        // item_value is pinned to file_id unless file_id equals the source: with file_id F and
        // source S, item_value becomes F.
        if (!itemFormAttach.getFile_id().equals(itemSource)) {
            // This is the name copyItemSourceImage later copies the source file to.
            itemFormAttach.setItem_value(itemFormAttach.getFile_id());
        }

        // Both flags go to N, so the caller's fallback test treats the image as not ready.
        itemFormAttach.setApp_is_download_tb("N");
        itemFormAttach.setApp_is_download("N");

        // A found attachment without a source gets the view's source.
        if (AppUtility.isEmptyString(itemFormAttach.getItem_source()) && !AppUtility.isEmptyString(itemSource)) {
            itemFormAttach.setItem_source(itemSource);
        }

        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "prepareRelateImageAttach.再次切換關聯圖狀態");
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "prepareRelateImageAttach.file_id: " + itemFormAttach.getFile_id());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "prepareRelateImageAttach.item_source: " + itemFormAttach.getItem_source());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "prepareRelateImageAttach.att_path: " + itemFormAttach.getAtt_path());

        // Task lookup uses item_value first, which was just normalized.
        ItemLoadImage task = findImageTask(itemFormAttach);
        if (task == null) {
            task = new ItemLoadImage();
            task.setFunctionType(ItemLoadImage.emFunctionType.isFormImage);
            task.setItemAtt(itemFormAttach);
            task.setView(aImageView);
            task.setLoadingStatus(ItemLoadImage.emLoadingStatus.none);
            // The load id is the queue size before the add, so the first task gets 0.
            aImageView.setTag(R.id.tag_img_load_id, String.valueOf(host.getLstItemLoadImage().size()));
            host.getLstItemLoadImage().add(task);
            TraceUtility.traceData(TraceUtility.TraceType.warn, logTag, "prepareRelateImageAttach.加入 queue → file_id = " + itemFormAttach.getFile_id());
        } else {
            // A reused task is bound to the current view so results land on the cell now on
            // screen.
            task.setView(aImageView); // ✅ 更新 ImageView
            TraceUtility.traceData(TraceUtility.TraceType.debug, logTag, "prepareRelateImageAttach.任務已存在 queue → file_id = " + itemFormAttach.getFile_id());
        }

        // The tag gets buildClone's result, not the attachment the task holds.
        aImageView.setTag(R.id.tag_image_data, itemFormAttach.buildClone());

        TraceUtility.traceData(TraceUtility.TraceType.warn, logTag, "prepareRelateImageAttach. 加入 queue，list size = " + host.getLstItemLoadImage().size());

        // Looks for the attachment in the queue by reference, or by equal item_value and
        // item_source.
        boolean isRegistered = false;
        for (int i = 0; i < host.getLstItemLoadImage().size(); i++) {
            ItemFormAttach taskAtt_queue = (ItemFormAttach) host.getLstItemLoadImage().get(i).getItemAtt();
            // Reference match first; the value match covers a task created for another attachment
            // object of the same image.
            if (taskAtt_queue == itemFormAttach) {
                isRegistered = true;
                TraceUtility.traceData(TraceUtility.TraceType.warn, logTag, "已加入 queue（by reference）→ index = " + i);
                break;
            } else if (taskAtt_queue != null && itemFormAttach.getItem_value().equals(taskAtt_queue.getItem_value()) && itemFormAttach.getItem_source().equals(taskAtt_queue.getItem_source())) {
                isRegistered = true;
                TraceUtility.traceData(TraceUtility.TraceType.warn, logTag, "已加入 queue（by value match）→ index = " + i);
                break;
            }
        }

        // A missing task is only traced.
        if (!isRegistered) {
            TraceUtility.traceData(TraceUtility.TraceType.error, logTag, "沒有找到該圖的載入任務！UUID = " + itemFormAttach.getItem_value());
        }
        // Starts a round right away, which restarts it if the pool is busy.
        startImageProcess();
        return itemFormAttach;
    }

    /**
     * Same as calling runImageProcess.
     */
    public void startImageProcess() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "runGetImageProcessByRunner");
        runImageProcess();
    }

    /**
     * Starts a loading round over a snapshot of the queue: aborts a busy pool, decides whether to
     * run, then submits each task not yet done or in progress. A runner id's first call always
     * runs; later calls with the same id run only when hasPendingImages reports work.
     */
    public void runImageProcess() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "runGetImageProcess_pure");

        // Covers an id cleared from outside.
        if (AppUtility.isEmptyString(activeRunnerId)) {
            activeRunnerId = UUID.randomUUID().toString();
        }

        // Aborts a busy pool, which also gives the round a new id.
        resetThreadPool(); // ✅ 清除上一輪的舊執行緒（如果存在）

        // 第一次執行強制 run
        if (!completedRunnerIds.contains(activeRunnerId)) {
            // Adding the id marks this round's forced run as used.
            completedRunnerIds.add(activeRunnerId);
            TraceUtility.traceData(TraceUtility.TraceType.info, logTag, "runGetImageProcess_pure.runnerID 首次執行 → 強制執行一次流程");
        } else if (!hasPendingImages()) {
            // hasPendingImages also redraws ready thumbnails, so a skipped round still refreshes
            // the views.
            TraceUtility.traceData(TraceUtility.TraceType.info, logTag, "runGetImageProcess_pure.runnerID 已執行過 + 快取齊全 → 跳過流程");
            return;
        }
        // A copy, so tasks added while this loop runs wait for the next round.
        List<ItemLoadImage> queue = new ArrayList<>(host.getLstItemLoadImage());// 取出目前的 image queue（快照）
        // Reset per round; counts calls to onAllImagesDone.
        processedCount = new AtomicInteger(0);
        totalCount = queue.size();

        // Each counted task bumps the counter; when no pool thread is active the reload flags are
        // cleared and the hint refreshed a second later.
        onAllImagesDone = () -> {
            // Counts calls from countImageOnce, which guards against double counts per task.
            int count = processedCount.incrementAndGet();
            TraceUtility.traceData(TraceUtility.TraceType.info, logTag, "已處理圖片數量 = " + count + " / " + totalCount);
            // getActiveCount is approximate, and loads running on plain threads are not part of
            // it.
            if (loadExecutor.getActiveCount() == 0) {
                if (dynamicData != null) {
                    dynamicData.clearReloadFlag();
                    dynamicData.clearReloadFlag2();
                }
                // Delayed one second so posted UI updates for the last images settle before the
                // hint is counted.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    TraceUtility.traceData(TraceUtility.TraceType.info, logTag, "所有圖片完成 → 執行 Retry 統計");
                    refreshRetryHintView();
                }, 1000);
            }
        };

        TraceUtility.traceData(TraceUtility.TraceType.warn, logTag, "runGetImageProcess_pure.處理 queue，list size = " + queue.size());

        // Tasks at none, failed or isLoadtbfinish are submitted; finished and loading ones are
        // skipped.
        for (ItemLoadImage task : queue) {

            // Skipped tasks keep their old runner id and counted flag.
            if (isLoadDone(task)) continue;
            // Stamped now so the worker can tell whether its round is still active.
            task.setRunnerID(activeRunnerId);
            // Re-arms countImageOnce for this round.
            task.resetCountedFlag();
            // Marked before submit so an overlapping call skips it.
            markLoading(task);// 僅標記為載圖中

            // Runs on one of the pool's threads.
            loadExecutor.submit(() -> {
                // The task's id at run time, which resetThreadPool may have restamped since
                // submit.
                String runnerId = task.getRunnerID().toString(); // 抓自己這輪的 runnerID
                TraceUtility.traceData(TraceUtility.TraceType.warn, logTag, "[Thread] 載圖開始 current=" + runnerId + ", active=" + activeRunnerId + ", task=" + task.getRunnerID());
                // A task from a replaced round quits and schedules a hint refresh instead.
                if (!TextUtils.equals(runnerId, activeRunnerId)) {
                    TraceUtility.traceData(TraceUtility.TraceType.warn, logTag, "[Thread] 被取消：runnerID 不一致 → current=" + runnerId + ", active=" + activeRunnerId);
                    // Delayed so the new round's status changes show in the count.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> refreshRetryHintView(), 1200);
                    return;
                }

                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "圖片下載 Thread 啟動 → UUID = " + ((ItemFormAttach) task.getItemAtt()).getItem_value());
                // Shows the loading drawable before any work.
                setLoadingPlaceholder(task);
                ItemFormAttach itemFormAttach = (ItemFormAttach) task.getItemAtt();
                // Relate images hand off to the main handler or a new thread, so this worker
                // returns quickly.
                if (!AppUtility.isEmptyString(itemFormAttach.getItem_source())) {
                    // 傳入本輪 runnerID
                    loadImageFromItemSource2(itemFormAttach, true, runnerId, null, null);

                } else {// 本地圖片 → 使用 getImage() 取得伺服器圖檔
                    // Plain images download on this pool thread.
                    downloadImage(task, runnerId);
                    // markLoadFailed checks the thumbnail flag, which downloadImage sets to Y only
                    // on success.
                    if (AppUtility.isStringEqualsIgnoreCase(runnerId, activeRunnerId)) {
                        markLoadFailed(itemFormAttach);
                    }
                }
                TraceUtility.traceData(TraceUtility.TraceType.warn, logTag, "[Thread] 載圖結束 current=" + runnerId + ", active=" + activeRunnerId + ", task=" + task.getRunnerID());
            });
        }
    }

    public void setImageShowing(boolean setImageShowing){
        // Sets fallbackRunning, the flag that keeps showBigImageDialog from showing.
        fallbackRunning.set(setImageShowing);
    }

    /*
     * 檢查 queue 中是否仍有需處理的圖片，並補上已存在的縮圖
     * → 真正載圖流程由 runImageProcess() 處理
     */
    public boolean hasPendingImages() {
        // Returns false when the host has no form info or queue. Otherwise it stops at the first
        // task without an attachment or without its small image and returns true; tasks before
        // that point get their ready thumbnail posted and are marked finished.
        if (host.getAttachFormInfo() != null && host.getLstItemLoadImage() != null) {
            // Scans a copy so posted changes cannot disturb the loop.
            List<ItemLoadImage> queue = new ArrayList<>(host.getLstItemLoadImage());

            for (ItemLoadImage task : queue) {
                ItemFormAttach itemFormAttach = (ItemFormAttach) task.getItemAtt();
                // A task without an attachment counts as pending.
                if (itemFormAttach == null) return true;
                String path = itemFormAttach.getAtt_path();

                // The file name is att_path, else file id, else item_value.
                if (AppUtility.isEmptyString(path)) {
                    path = itemFormAttach.getFile_id();
                }
                // With att_path and file id both empty, item_value names the file.
                if (AppUtility.isEmptyString(path)) {
                    path = itemFormAttach.getItem_value();
                }
                ImageFileUtility finalImageFileUtility;
                // The task's view must be non-null; its fixed-file tag picks the form-fix storage.
                if (!AppUtility.isEmptyString((String) task.getView().getTag(R.id.tag_fixed_img_file_id))) {
                    finalImageFileUtility = host.getImageFileUtilityFormFix();
                } else {
                    finalImageFileUtility = host.getImageFileUtility();
                }
                // ⛳ 若尚無主圖，直接觸發圖片處理（回傳 true）
                if (!FileUtility.checkFormalImageExists(finalImageFileUtility, path, true)) {
                    // Returns at the first missing image, so later tasks are neither checked nor
                    // redrawn.
                    return true;
                }

                // 補上圖片
                if (task.getLoadingStatus() != ItemLoadImage.emLoadingStatus.isLoadfinish || task.getLoadingStatus() != ItemLoadImage.emLoadingStatus.isLoadtbfinish) {
                    // Copied into a final local for the posted lambda.
                    String finalPath = path;
                    // Drawable, label and status change on the main looper.
                    host.getMainHandler().post(() -> {
                        task.getView().setImageDrawable(finalImageFileUtility.getSmallDrawable(finalPath));
                        refreshOriginalTag(task.getView(), finalPath);
                        task.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadfinish);
                    });
                }
            }
        }
        // Every task had its small image, so runImageProcess skips the round.
        return false; // ✅ 所有圖片都 OK
    }
}
