package com.zallalio.servicejdc.app.schedule;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.equipment.equipment_data_detail;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemLoadImage;
import com.zallalio.servicejdc.app.info.item.ItemMap;
import com.zallalio.servicejdc.app.info.item.ItemTraceNoteAtt;
import com.zallalio.servicejdc.app.info.item_schedule.ItemJobPiLoc;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.DialogFactory;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class schedule_detail_CustInfo_detail extends AppBaseActivity {
    public static final String TAG = "schedule_detail_CustInfo_detail";

    private List<ItemLoadImage> lstItemLoadImage = new ArrayList<ItemLoadImage>(); //儲存用來Load Image的List
    private Thread mThread_Action;
    private Bundle bundle;
    private Intent intent;

    private ImageFileUtility imageFileUtility;
    private Context mContext;
    private int intImageHeightPixel = 0;
    private boolean isLoadImage = false;
    private Dialog alertdig;
    private String strJOBSN = "";
    private ItemJobsInfo itemJobsInfo;
    private List<ItemListData> lstDataListItem_More = new ArrayList<ItemListData>();
    private ImageView ivEquInfo;

    private View.OnClickListener objectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            long lClickTime = new Date().getTime();
            // Taps arriving inside the check interval of the previous tap are ignored, which keeps
            // a double tap from launching the same screen or thread twice.
            if (isClickOverCheckTime(lClickTime)) {
                switch (v.getId()) {
                    case R.id.include_head_bar_rlRight:

                        if (lstDataListItem_More.size() > 0) {
                            // The more-menu dialog shares the alertdig field with the device
                            // chooser, so only one of them can be open at a time.
                            if (alertdig == null || !alertdig.isShowing()) {
                                String strTitle;
                                strTitle = getResources().getString(R.string.schedule_Detail_More_title);
                                alertdig = new DialogFactory().createSimpleListDialog(mContext, strTitle, lstDataListItem_More, handler_More, 3);
                                alertdig.show();
                            }
                        } else {
                            showToast(getResources().getString(R.string.report_msg_list_extend_data_not_found), Gravity.BOTTOM);
                        }
                        break;
                    case R.id.include_head_bar_rlLeft:
                        goBack();
                        break;
                    case R.id.schedule_detail_ivContractInfo:
                        // The loading overlay is shown on the UI thread before the worker starts
                        // and is closed from the worker through runOnUiThread once the launch call
                        // returns.
                        showLoading(mContext, LoadingMessage.msgProcessWaiting, false, null);
                        mThread_Action = new Thread() {
                            public void run() {
                                // The Contract action status makes the equipment detail screen
                                // open on its contract view rather than the default one.
                                String strActionStatus = equipment_data_detail.NowActionStatus.Contract.name();
                                launchEquipDetailInfoDetail(itemJobsInfo.getEqu_code(), itemJobsInfo.getCust_code(), strActionStatus);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        closeLoading();
                                    }
                                });
                            }
                        };
                        mThread_Action.start();
                        break;
                    case R.id.schedule_detail_ivEquInfo:

                        // Split with limit -1 keeps trailing empty fields, so "A,B," gives three
                        // parts; the three arrays are compared by length to pair code, id and name
                        // by index.
                        String[] arrEquCode = itemJobsInfo.getEqu_code().split(AppConfig.strDOT, -1);
                        String[] arrEquID = itemJobsInfo.getEqu_id().split(AppConfig.strDOT, -1);
                        String[] arrEquName = itemJobsInfo.getEqu_name().split(AppConfig.strDOT, -1);

                        // The three lists must have the same count; if they differ the equipment
                        // icon is hidden and a centered toast is shown instead of opening
                        // anything.
                        if ((arrEquCode.length == arrEquID.length) &&
                                (arrEquCode.length == arrEquName.length)) {
                            // With more than one device a chooser list is built; with exactly one
                            // the detail screen opens directly with the full equipment code.
                            if (arrEquCode.length > 1) {
                                String strJsonData = "[";
                                int i;
                                for (i = 0; i < arrEquCode.length; i++) {
                                    String strTmpName = getEquShowData(arrEquCode[i], arrEquID[i], arrEquName[i]);
                                    // Each entry is a single-quoted JSON-like object keyed by its
                                    // index, joined with AppConfig.strDOT; two devices give
                                    // "[{'key':'0',...},{'key':'1',...}]".
                                    strJsonData = strJsonData + (i > 0 ? AppConfig.strDOT : "") + "{'key':'" + i + "','subject':'" + strTmpName + "','is_select':false}";
                                }
                                strJsonData = strJsonData + "]";
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mapLocation.strJsonData = " + strJsonData);
                                // The key of the selected row is the index into arrEquCode,
                                // arrEquID and arrEquName.
                                List<ItemListData> _listParm1 = ItemListData.convStringToList(strJsonData);
                                String strTitle;
                                strTitle = getResources().getString(R.string.device_dialog_title);
                                // The dialog is only recreated when none is showing, so repeated
                                // taps do not stack list dialogs.
                                if (alertdig == null || !alertdig.isShowing()) {
                                    alertdig = new DialogFactory().createListDialogGravity(schedule_detail_CustInfo_detail.this, strTitle, _listParm1, handler_EquipInfo, true, true, 3);
                                    alertdig.show();
                                }
                            } else {
                                showLoading(schedule_detail_CustInfo_detail.this, LoadingMessage.msgProcessWaiting, false, null);
                                mThread_Action = new Thread() {
                                    public void run() {

                                        launchEquipDetailInfoDetail(itemJobsInfo.getEqu_code(), itemJobsInfo.getCust_code());
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                closeLoading();
                                            }
                                        });
                                    }
                                };
                                mThread_Action.start();
                            }

                        } else {
                            ivEquInfo.setVisibility(View.GONE);
                            showToast(getResources().getString(R.string.device_info_not_match), Gravity.CENTER, true);
                        }
                        break;
                    case R.id.schedule_detail_ivJobId:
                        showLoading(mContext, LoadingMessage.msgProcessWaiting, false, null);
                        mThread_Action = new Thread() {
                            public void run() {
                                // This reuses the activity's shared bundle and intent fields, so
                                // keys put by earlier taps, such as the attachment data, travel
                                // along with this request too.
                                schedule_detail_CustInfo_detail.this.bundle.putString("BUNDLE_JOB_SN",
                                        itemJobsInfo.getJob_sn());
                                schedule_detail_CustInfo_detail.this.bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
                                schedule_detail_CustInfo_detail.this.intent.putExtras(schedule_detail_CustInfo_detail.this.bundle);
                                schedule_detail_CustInfo_detail.this.intent.setClass(mContext, schedule_detail_JobRenewRelation.class);
                                // Request code 318 identifies the job-renew relation screen when
                                // its result comes back.
                                startActivityForResult(schedule_detail_CustInfo_detail.this.intent, 318);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        closeLoading();
                                    }
                                });
                            }
                        };
                        mThread_Action.start();

                        break;
                    case R.id.schedule_detail_btn_batch_download_image:
                        gotoBatchDownload(itemJobsInfo.getTrace_note(), strJOBSN, iActivityLevelNext);
                        break;
                    case R.id.schedule_detail_btnFormQuery:
                        Intent formIntent = new Intent();
                        Bundle formBundle = new Bundle();
                        formBundle.putString("BUNDLE_JOBSN", itemJobsInfo.getJob_sn());
                        formBundle.putInt("BUNDLE_PUBLINKFORM_COUNT", itemJobsInfo.getPublinkform_count());
                        formBundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
                        formIntent.putExtras(formBundle);
                        formIntent.setClass(schedule_detail_CustInfo_detail.this, schedule_detail_form_list.class);
                        // Request code 131 is also used by the attachment list below, so a
                        // returning result cannot tell the two screens apart by code alone.
                        startActivityForResult(formIntent, 131);
                        break;
                    case R.id.schedule_detail_ivLocation:
                        // The map only opens when both latitude and longitude are present;
                        // otherwise the tap does nothing.
                        if (!isEmptyString(itemJobsInfo.getJob_loc_lat()) && !isEmptyString(itemJobsInfo.getJob_loc_lng())) {
                            ItemMap map = new ItemMap();
                            map.setTitle(itemJobsInfo.getJob_location());
                            map.setSubtitle("");
                            map.setLat(itemJobsInfo.getJob_loc_lat());
                            map.setLng(itemJobsInfo.getJob_loc_lng());
                            try {
                                // Any failure while opening the map is swallowed, leaving the user
                                // on this screen.
                                showMap(map);
                            } catch (Exception e) {
                            }
                        }
                        break;
                    case R.id.schedule_detail_ivPiRoute:
                        List<ItemJobPiLoc> _listItem = margeItemJobPiLocWithSendData();

                        Intent pi_intent = new Intent();
                        Bundle pi_bundle = new Bundle();
                        pi_bundle.putString("BUNDLE_P_pi_route_name", itemJobsInfo.getJob_pi_info().getPi_route_name());
                        pi_bundle.putString("BUNDLE_P_pi_form_id", itemJobsInfo.getJob_pi_info().getPi_form_id());
                        pi_bundle.putString("BUNDLE_P_lstItemJobPiLoc", ItemJobPiLoc.convListToString(_listItem));
                        pi_bundle.putString("BUNDLE_P_job_sn", itemJobsInfo.getJob_sn());
                        pi_intent.putExtras(pi_bundle);
                        // CLEAR_TOP brings an existing route-status screen to the front instead of
                        // stacking a second copy.
                        pi_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        pi_intent.setClass(mContext, SchedulePiLocStatus.class);
                        mGetResult.launch(pi_intent);
                        break;
                    case R.id.schedule_detail_llFileAttachMulti:
                        bundle.putString("BUNDLE_ATTACH_FILE_DATA",
                                ItemAppFile.convListToString(itemJobsInfo.getJob_attach()));
                        bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
                        intent.putExtras(bundle);
                        intent.setClass(schedule_detail_CustInfo_detail.this,
                                schedule_detail_attach_file_list.class);
                        startActivityForResult(intent, 131);
                        break;
                    case R.id.schedule_detail_btnGetAllImage:
                        // isLoadImage blocks a second batch load while one is running; it is reset
                        // here only when every image is already loaded.
                        if (isLoadImage == true) {
                            String strMessage = getResources().getString(R.string.src_uti_msgImageLoadWaiting);
                            showToast(strMessage, Gravity.BOTTOM);
                        } else {
                            isLoadImage = true;
                            boolean isLoadFinish = true;
                            if (lstItemLoadImage != null) {
                                for (int i = 0; i < lstItemLoadImage.size(); i++) {
                                    ItemTraceNoteAtt itemNoteAtt = (ItemTraceNoteAtt) lstItemLoadImage.get(i).getItemAtt();

                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getApp_is_download = " + itemNoteAtt.getApp_is_download());
                                    // The first image not yet finished triggers runGetImageProcess
                                    // and the scan stops, so isLoadImage stays true until that
                                    // process ends.
                                    if (lstItemLoadImage.get(i).getLoadingStatus() != ItemLoadImage.emLoadingStatus.isLoadfinish) {
                                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getFile_id = " + itemNoteAtt.getFile_id());
                                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getAtt_url = " + itemNoteAtt.getAtt_url());
                                        isLoadFinish = false;
                                        runGetImageProcess();
                                        break;
                                    }
                                }
                            }
                            // Reached with isLoadFinish still true when the list is empty or every
                            // item is finished.
                            if (isLoadFinish == true) {
                                isLoadImage = false;
                                String strMessage = getResources().getString(R.string.schedule_Detail_msg_image_loadfinish);
                                showToast(strMessage, Gravity.BOTTOM);
                            }
                        }
                        break;
                }
            }
        }
    };

    /**
     * Starts a worker thread that clears every loading overlay on the UI thread and then launches
     * the equipment detail screen for the given codes.
     */
    private void LaunchEquipDetailInfoTask(final String strEquCode, final String strCustCode) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strEquCode: " + strEquCode);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strCustCode: " + strCustCode);
        showLoading(this, LoadingMessage.msgProcessWaiting, false, null);
        class getEquipDetailInfo implements Runnable {
            String strEquCode;
            String strCustCode;

            getEquipDetailInfo(String strEquCode, String strCustCode) {
                this.strEquCode = strEquCode;
                this.strCustCode = strCustCode;
            }

            @Override
            public void run() {
                // Loading is cleared before the launch call, so the overlay is gone while the
                // detail screen is still being prepared.
                runOnUiThread(new Runnable() {
                    public void run() {
                        clearAllLoading();
                    }
                });

                launchEquipDetailInfoDetail(strEquCode, strCustCode);

            }
        }

        new Thread(new getEquipDetailInfo(strEquCode, strCustCode)).start();
    }

    /**
     * Adds one attachment thumbnail inside a padded frame and registers it in lstItemLoadImage; i
     * is stored as the view's plain tag for the click listener.
     */
    private void addShowAttList(Context context, ImageViewListener ivListen, LinearLayout llForAddView, ItemTraceNoteAtt itemNoteAtt, int i) {
        LinearLayout.LayoutParams lpFrame = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpFrame.setMargins(getLength(2), //left
                getLength(1), //top
                getLength(2), //right
                getLength(1)  //bottom
        );

        // Every thumbnail gets the same height, intImageHeightPixel, while its width follows the
        // image.
        LinearLayout.LayoutParams lpImage = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, intImageHeightPixel);
        lpImage.setMargins(getLength(1), //left
                getLength(1), //top
                getLength(1), //right
                getLength(1)  //bottom
        );

        LinearLayout llFrame = new LinearLayout(context);
        llFrame.setGravity(Gravity.CENTER);
        llFrame.setLayoutParams(lpFrame);
        llFrame.setPadding(getLength(2), getLength(2), getLength(2), getLength(2));
        llForAddView.addView(llFrame);

        View v = LayoutInflater.from(schedule_detail_CustInfo_detail.this).inflate(
                R.layout.schedule_note_img_item, null, false);
        v.setLayoutParams(lpImage);
        llFrame.addView(v);

        ImageView imgQueue = (ImageView) v.findViewById(R.id.schedule_note_img_item_imgQueue);
        ImageView imgMessage = (ImageView) v.findViewById(R.id.schedule_note_img_item_imgMessage);
        TextView tvOriginal = (TextView) v.findViewById(R.id.schedule_note_img_item_tvOriginal);
        imgQueue.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imgQueue.setTag(R.id.tag_image_view_original, tvOriginal);

        Drawable drawable = null;
        ItemLoadImage itemLoadImage = new ItemLoadImage();
        itemLoadImage.setFunctionType(ItemLoadImage.emFunctionType.isTraceNoteAtt);
        itemLoadImage.setItemAtt(itemNoteAtt);
        itemLoadImage.setView(imgQueue);

        try {
            // An attachment with no local path that is not flagged Y for download shows a
            // tap-to-load placeholder with status none; otherwise the local file is decoded and
            // marked finished.
            if (itemNoteAtt.getAtt_path().equalsIgnoreCase("")
                    && (!itemNoteAtt.getApp_is_download_tb().equalsIgnoreCase("Y"))
            ) {
                drawable = getResources().getDrawable(R.drawable.loadclick);
                itemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.none);
            } else {
                drawable = imageFileUtility.getSmallDrawable(itemNoteAtt.getAtt_path());
                itemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadfinish);
            }
        } catch (OutOfMemoryError oom) {
            drawable = getResources().getDrawable(R.drawable.loadfail);
            itemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadFail);
        }
        // The load id is the list size before the add, so it equals this item's index in
        // lstItemLoadImage; the two lines must stay in this order.
        imgQueue.setTag(R.id.tag_img_load_id, String.valueOf(lstItemLoadImage.size()));
        lstItemLoadImage.add(itemLoadImage);
        imgQueue.setImageDrawable(drawable);

        imgQueue.setTag(i);
        imgQueue.setOnClickListener(ivListen);

        //檢查註解是否有資料
        if (!itemNoteAtt.getAtt_desc().equalsIgnoreCase("")) {
            imgMessage.setVisibility(View.VISIBLE);
        } else {
            imgMessage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Copies only when the source file exists; returns false both when it is missing and when the
     * copy fails.
     */
    private boolean callCopyAttachToCache(Context context, ItemAppFile itemAppFile, String strSourPath) {
        boolean isCopyFinish = false;
        if (ImageFileUtility.fileExists(strSourPath)) {
            isCopyFinish = imageFileUtility.copyFileToCache(context, itemAppFile.getFile_id(), itemAppFile.getFile_name(), strSourPath);
        }
        return isCopyFinish;
    }
    
}
