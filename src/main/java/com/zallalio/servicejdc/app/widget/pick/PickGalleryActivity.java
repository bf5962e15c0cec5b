/*
 * Shows the photos returned by MediaUtilsDependence.getGalleryPhotos in a grid and returns the
 * user's choice to the calling activity. onCreate reads the intent action, binds views and
 * listeners, then initData sets up the shared image loader and builds the adapter in single- or
 * multiple-pick mode according to the action. It then starts a worker thread that fills the
 * adapter in the background and posts back to the main-thread handler to refresh the grid, the
 * photo count and the empty-state image. Results go back as an "all_path" string array (multiple
 * pick) or a "single_path" string (single pick), holding URI strings on Android 10+ and file paths
 * below that. The fast-scroll setting is persisted as an app parameter and toggled from an options
 * dialog.
 */
package com.zallalio.servicejdc.app.widget.pick;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallalio.servicejdc.app.scopestore.data.MediaInfo;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.scopestore.impl.MediaUtilsDependence;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.DialogFactory;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.FIFOLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 挑選相片選擇器
 */
public class PickGalleryActivity extends AppBaseActivity {
    public static final String TAG = PickGalleryActivity.class.getSimpleName();

    TextView titleText;
    TextView photoCountText;
    ImageView returnButton;
    ImageView setButton;
    GridView gridGallery;
    GalleryAdapter adapter;

    ImageView noMediaImage; // 沒有相片提示圖

    LinearLayout buttonLayout; // 包住OK鍵的容器 (GONE: 單選)
    LinearLayout bottomContainer; // 選圖控制區域(單選 or 多選)
    Button okButton;  // 多選OK按鈕

    /**
     * Intent action that selects the pick mode in initData; a null action ends the activity before
     * any view setup.
     */
    String action;

    private ImageLoader imageLoader;
    /**
     * Started by its constructor inside initData and torn down in onDestroy.
     */
    private WorkerThread workerThread;
    /**
     * Created during onCreate on the main thread, so runnables the worker thread posts to it run
     * on the UI thread.
     */
    Handler handler;

    /**
     * Kept so the options button does not open a second dialog while one is showing, and so
     * messageHandler can dismiss it.
     */
    private Dialog dialog;
    private AppMain appMain;

    /**
     * 初始化物件資料
     */
    private void initItem() {
        Intent i = getIntent();
        action = i.getAction();

        // finish() does not stop the rest of onCreate, which is why onCreate checks action again
        // before setting up views.
        if (action == null) {
            finish();
        }
    }

    /**
     * 初始化實體元件
     */
    private void setView() {
        //Title
        titleText = (TextView) findViewById(R.id.pick_gallery_tvTitleText);

        returnButton = (ImageView) findViewById(R.id.pick_gallery_ivReturn);
        setButton = (ImageView) findViewById(R.id.pick_gallery_ivSet);

        gridGallery = (GridView) findViewById(R.id.pick_gallery_gridGallery);
        buttonLayout = (LinearLayout) findViewById(R.id.pick_gallery_llButton);
        bottomContainer = (LinearLayout) findViewById(R.id.pick_gallery_llBottomContainer);
        okButton = (Button) findViewById(R.id.pick_gallery_btnOk);   // 多選OK按鈕
        noMediaImage = (ImageView) findViewById(R.id.pick_gallery_imgNoMedia); // 沒有相片提示圖
        photoCountText = (TextView) findViewById(R.id.pick_gallery_tvPhotoCount);

    }

    private void setListener() {
        returnButton.setOnClickListener(new BackClickListener());
        setButton.setOnClickListener(new ShowOptionsClickListener());

        okButton.setOnClickListener(okClickListener);
    }

    /**
     *  初始化相關資料
     */
    private void initData() {
        //Title
        BaseBundle extras = getIntent().getExtras();
        if (extras != null) {
            // When extras exist but carry no ChooserTitle, the title becomes empty; the default
            // title is used only when the intent has no extras at all.
            titleText.setText((extras.getString("ChooserTitle") == null ? "" : extras.getString("ChooserTitle")));
        }else{
            titleText.setText(getResources().getString(R.string.pick_Title));
        }

        initImageLoader();

        handler = new Handler();

        // 相片列表快速捲軸
        gridGallery.setFastScrollEnabled(isFastScrollEnabled());

        adapter = new GalleryAdapter(getApplicationContext(), imageLoader);

        // An action matching neither string leaves the grid without an item click listener, so
        // tapping a photo does nothing.
        if (action.equalsIgnoreCase("com.zallalio.servicejdc.app.widget.pick.ACTION_MULTIPLE_PICK")) {
            bottomContainer.setVisibility(View.VISIBLE);
            gridGallery.setOnItemClickListener(multipleItemClickListener);
            adapter.setMultiplePick(true);

        } else if (action.equalsIgnoreCase("com.zallalio.servicejdc.app.widget.pick.ACTION_PICK")) {
            bottomContainer.setVisibility(View.VISIBLE);
            gridGallery.setOnItemClickListener(singleItemClickListener);
            adapter.setMultiplePick(false);
            // 多選OK按鈕僅多選時顯示
            buttonLayout.setVisibility(View.GONE);
        }

        gridGallery.setAdapter(adapter);

        // Must come after the adapter is created, because the thread starts immediately and its
        // run() adds items to the adapter.
        workerThread = new WorkerThread(handler);
    }

    private void updateEmptyView() {
        // A null adapter, as after onDestroy, is treated the same as an empty one.
        if (adapter == null || adapter.isEmpty()) {
            noMediaImage.setVisibility(View.VISIBLE);
        } else
            noMediaImage.setVisibility(View.GONE);
    }

    private void initImageLoader() {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loadingimg)
                .showImageForEmptyUri(R.drawable.loadfail)
                .showImageOnFail(R.drawable.loadfail)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // Cached thumbnails are limited to 240x400 pixels; the memory cache holds 20 × 1024 × 1024
        // = 20,971,520 bytes, and the disk cache holds up to 100 MB or 1000 files, evicted
        // first-in first-out.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .memoryCacheExtraOptions(240, 400)
                .diskCacheExtraOptions(240, 400, null)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new FIFOLimitedMemoryCache(20 * 1024 * 1024))
                .memoryCacheSize(20 * 1024 * 1024)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(100 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .diskCacheFileCount(1000)
                .defaultDisplayImageOptions(defaultOptions)
                .build();
        imageLoader = ImageLoader.getInstance();
        // ImageLoader is a process-wide singleton; onDestroy destroys it, so each new instance of
        // this activity configures it again here.
        imageLoader.init(config);
    }

    // 多選
    View.OnClickListener okClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ArrayList<MediaInfo> mediaInfoList = adapter.getSelected();

            Intent intent;
            // Both branches build the same "all_path" extra and differ only in using URI strings
            // on Android 10+ versus file paths below. An empty selection still returns RESULT_OK
            // with a zero-length array.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                int nSize = mediaInfoList.size();
                String[] pathlist = new String[nSize];
                for (int i = 0; i < nSize; i++) {
                    pathlist[i] = mediaInfoList.get(i).getUriString();
                }

                intent = new Intent().putExtra("all_path", pathlist);
            } else {
                int nSize = mediaInfoList.size();
                String[] pathlist = new String[nSize];
                for (int i = 0; i < nSize; i++) {
                    pathlist[i] = mediaInfoList.get(i).getPath();
                }

                intent = new Intent().putExtra("all_path", pathlist);
            }

            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    };

    // 多選
    AdapterView.OnItemClickListener multipleItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Toggles the tapped cell's selected state inside the adapter; nothing is returned
            // until the OK button is pressed.
            adapter.changeSelection(view, position);
        }
    };

    // 單選
    AdapterView.OnItemClickListener singleItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            /* 直接回應被點選圖片的路徑通知*/
            MediaInfo mediaInfo = adapter.getItem(position);
            Intent intent = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                intent = new Intent();
                android.os.Bundle b = new android.os.Bundle();
                // On Android 10+ the caller receives the content URI string, because direct file
                // paths may not be readable there.
                intent = new Intent().putExtra("single_path", mediaInfo.getUriString().toString());
                intent.putExtras(b);

            } else {
                intent = new Intent().putExtra("single_path", mediaInfo.getPath());
            }

            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    };

    public class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }

    public class ShowOptionsClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String moduleName = getResources().getString(R.string.pick_Title);

            boolean isFastScrollEnabled = isFastScrollEnabled();
            // Builds a one-item list with key "0" whose text and check icon show the current
            // fast-scroll state; messageHandler matches that key to toggle the setting.
            List<ItemListData> subList = ItemListData.convStringToList("[{'key':'0','subject':'" +
                    getResources().getString(R.string.pickgallery_fastscroll_status, getResources().getString(isFastScrollEnabled ? R.string.pickgallery_fastscroll_status_enable : R.string.pickgallery_fastscroll_status_disable)) + "','is_select':false,'imageID':" +
                    (isFastScrollEnabled ? R.drawable.icon_checked : R.drawable.icon_uncheck) + "}]");

            // Returns early while a dialog is already showing, so repeated taps do not stack
            // dialogs.
            if (dialog != null && dialog.isShowing())
                return;
            else
                dialog = new DialogFactory().createListDialogGravity(PickGalleryActivity.this, moduleName, subList, messageHandler, false, true, 3);
            dialog.show();
        }
    }

    @SuppressLint({"StaticFieldLeak", "HandlerLeak"})
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message statusMsg) {
            android.os.Bundle data = statusMsg.getData();

            switch (statusMsg.what) {
                case 2001: // 清單對話框選取
                    if (dialog != null)
                        dialog.dismiss();

                    // Only the item with key "0" flips fast scrolling; the new value is applied to
                    // the grid and saved by setFastScrollEnabled.
                    if (ItemListData.convStringToItem(data.getString("data")).getKey().equalsIgnoreCase("0")) {
                        boolean isFastScrollEnabled = isFastScrollEnabled();
                        setFastScrollEnabled(!isFastScrollEnabled);
                    }
                    break;

                case 2004: // 清單對話框取消
                    if (dialog != null)
                        dialog.dismiss();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be called before setContentView, or the framework rejects the window feature
        // request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pick_gallery);
        // Must be set before initData, which reads the saved fast-scroll flag through appMain.
        appMain = ((AppMain) getApplicationContext());

        initItem();
        // initItem may already have called finish(); returning here skips setup that would
        // dereference the null action.
        if (action == null)
            return;
        setView();
        setListener();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Stops pending loads before destroying the singleton so no task keeps using its caches.
        if (imageLoader != null) {
            imageLoader.stop();
            imageLoader.destroy();
            imageLoader = null;
        }

        if (adapter != null) {
            adapter.clearCache();
            adapter = null;
        }

        // release() quits the thread's looper so run() returns from Looper.loop(); interrupt()
        // then wakes it if it is blocked.
        if (workerThread != null) {
            workerThread.release();
            workerThread.interrupt();
            workerThread = null;
        }

        super.onDestroy();
    }

    private class WorkerThread extends Thread {
        private Handler resultHandler;
        private Looper looper;

        public WorkerThread(Handler h) {
            // Runs on the calling (main) thread, so the loading indicator is shown before the
            // background load begins.
            showLoading(PickGalleryActivity.this, LoadingMessage.msgImageLoadWaiting, false, null);
            resultHandler = h;
            this.start();
        }

        public void release() {
            if (looper != null) {
                looper.quit();
                looper = null;
            }

            // Also closes the loading indicator in case the activity is destroyed before the load
            // finishes.
            closeLoading();
        }

        @Override
        public void run() {
            // Gives the thread its own looper; Looper.loop() at the end keeps it alive until
            // release() quits that looper.
            Looper.prepare();
            looper = Looper.myLooper();

            try {
                MediaUtilsDependence mediaUtilsDependence = new MediaUtilsDependence(PickGalleryActivity.this);
                // The list is filled off the main thread; the grid is told about the change only
                // in the runnable posted below.
                adapter.addAll(mediaUtilsDependence.getGalleryPhotos());
            } catch (OutOfMemoryError e) {
                // Load errors only produce a message; execution continues to the post below, so
                // the loading indicator is still closed.
                showToast(getResources().getString(R.string.schedule_note_photo_err_OutOfMemory));
            } catch (Exception e) {
                showToast(getResources().getString(R.string.pw_getrules_fail));
                TraceUtility.traceData(TraceUtility.TraceType.verbose, "WorkerThread", "WorkerThread.run.Exception=" + e.getMessage());
            }

            resultHandler.post(new Runnable() {
                @Override
                public void run() {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, "WorkerThread", "WorkerThread.run()");

                    // The adapter can be null here if onDestroy ran before this runnable reached
                    // the main thread.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                        photoCountText.setText(String.valueOf(adapter.getCount()));
                    } else {
                        photoCountText.setText("");
                    }

                    updateEmptyView();

                    closeLoading();
                }
            });

            // Blocks until release() quits the looper from onDestroy.
            Looper.loop();
        }
    }


    // 相片列表快速捲軸
    public boolean isFastScrollEnabled() {
        // Defaults to enabled: any stored value other than "N", compared without case, turns fast
        // scrolling on.
        boolean mFastScrollEnabled = false;
        String sFlag = appMain.getParam(AppUtility.ParamKey.flag_gallery_fastscroll_enabled_save, false);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getFastScrollEnabledFlag.sFlag=" + sFlag);
        if (!sFlag.equalsIgnoreCase("N")) {
            mFastScrollEnabled = true;
        }
        return mFastScrollEnabled;
    }

    public void setFastScrollEnabled(boolean isEnable) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setFastScrollEnabledFlag.isEnable=" + isEnable);
        // Applies the change to the grid immediately and saves it as "Y" or "N" for the next
        // launch.
        gridGallery.setFastScrollEnabled(isEnable);

        if (isEnable)
            appMain.setParam(AppUtility.ParamKey.flag_gallery_fastscroll_enabled_save, "Y", true, false);
        else
            appMain.setParam(AppUtility.ParamKey.flag_gallery_fastscroll_enabled_save, "N", true, false);

    }

}
