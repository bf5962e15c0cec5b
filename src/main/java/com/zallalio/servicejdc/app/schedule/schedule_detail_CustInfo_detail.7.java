package com.zallalio.servicejdc.app.schedule;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemJobForm;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemTraceNote;
import com.zallalio.servicejdc.app.info.item.ItemTraceNoteAtt;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.widget.DialogFactory;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class schedule_detail_CustInfo_detail extends AppBaseActivity {
    private TextView tvCust;
    private ImageView ivCustPhone;
    private ImageView ivCustInfo;
    private RelativeLayout rlEquipment;
    private TextView tvEqu;
    private ImageView ivEquInfo;
    private RelativeLayout rlContractId;
    private TextView tvContractId;
    private ImageView ivContractInfo;
    private TextView tvJobId;
    private ImageView ivPriority;
    private ImageView ivJobId;
    private TextView tvJobStatus;
    private TextView tvProcStatus;
    private TextView tvLocation;
    private ImageView ivLocation;
    private TextView tvContent;
    private RelativeLayout rlJobCategory;
    private TextView tvJobCategory;
    private TextView tvAssigned_user;
    private RelativeLayout rlDttmStart;
    private TextView tvDttmStart;
    private RelativeLayout rlDttmEnd;
    private TextView tvDttmEnd;
    private RelativeLayout rlDeadline;
    private TextView tvDeadline;
    private RelativeLayout rlJobDttmActual;
    private TextView tvJobDttmActual;
    private RelativeLayout rlAssignForm;
    private ImageView ivAssignForm;
    private TextView tvAssignForm;
    private RelativeLayout rlOptionalForm;
    private RelativeLayout rlFlowForm;
    private TextView tvFlowForm;
    private ImageView ivFlowForm;
    private RelativeLayout rlPublinkForm;
    private TextView tvPublinkForm;
    private ImageView ivPublinkForm;
    private RelativeLayout rlFileAttach;
    private TextView tvFileAttach;

    private ImageView ivSchedule;
    private ImageView ivSchedule_dl;
    private LinearLayout llTaskAction;
    private RelativeLayout rlTaskReport;
    private RelativeLayout rlTaskFinish;
    private LinearLayout llTaskNote;
    private Dialog alertdig;
    private LinearLayout llFileAttachSingle;
    private LinearLayout llFileAttachMulti;
    private RelativeLayout rlFormQuery;
    private Button btnFormQuery;
    private RelativeLayout rlMessage;
    private Button btnBatchDownloadImage;
    private ImageView ivGetAllImage;
    private FrameLayout flGet_all_image;
    private Button btnGetAllImage;
    private TextView tvGetAllImage;
    private RelativeLayout rlPiRoute;
    private TextView tvPiRoute;
    private ImageView ivPiRoute;
    private AppMain appMain;
    /**
     * This list is filled lazily by showMediaTypeSelect and never cleared here.
     */
    private List<ItemListData> lstDataListItem_MediaType = new ArrayList<>();
    private boolean isPermissionBpm = false;
    private boolean isEquQuery = false; // 設備查詢權限
    private boolean isCustQuery = false;// 客戶查詢權限
    /**
     * This holds the attachment id picked in the dialog. It is reset to "" each time the action
     * dialog is requested.
     */
    private String gsAttachFileID = "";
    private void setView() {
        tvCust = (TextView) findViewById(R.id.schedule_detail_tvCust);
        ivCustPhone = (ImageView) findViewById(R.id.schedule_detail_ivCustPhone);
        ivCustInfo = (ImageView) findViewById(R.id.schedule_detail_ivCustInfo);
        ivPriority = (ImageView) findViewById(R.id.schedule_detail_ivPriority);
        rlEquipment = (RelativeLayout) findViewById(R.id.schedule_detail_rlEquipment);
        tvEqu = (TextView) findViewById(R.id.schedule_detail_tvEqu);
        ivEquInfo = (ImageView) findViewById(R.id.schedule_detail_ivEquInfo);
        rlContractId = (RelativeLayout) findViewById(R.id.schedule_detail_rlContractId);
        tvContractId = (TextView) findViewById(R.id.schedule_detail_tvContractId);
        ivContractInfo = (ImageView) findViewById(R.id.schedule_detail_ivContractInfo);
        tvJobId = (TextView) findViewById(R.id.schedule_detail_tvJobId);
        ivJobId = (ImageView) findViewById(R.id.schedule_detail_ivJobId);
        tvJobStatus = (TextView) findViewById(R.id.schedule_detail_tvJobStatus);
        tvProcStatus = (TextView) findViewById(R.id.schedule_detail_tvProcStatus);
        tvLocation = (TextView) findViewById(R.id.schedule_detail_tvLocation);
        ivLocation = (ImageView) findViewById(R.id.schedule_detail_ivLocation);
        tvContent = (TextView) findViewById(R.id.schedule_detail_tvContent);
        rlJobCategory = (RelativeLayout) findViewById(R.id.schedule_detail_rlJobCategory);
        tvJobCategory = (TextView) findViewById(R.id.schedule_detail_tvJobCategory);
        tvAssigned_user = (TextView) findViewById(R.id.schedule_detail_tvAssigned_user);
        rlDttmStart = (RelativeLayout) findViewById(R.id.schedule_detail_rlDttmStart);
        tvDttmStart = (TextView) findViewById(R.id.schedule_detail_tvDttmStart);
        ivSchedule = (ImageView) findViewById(R.id.schedule_detail_ivSchedule);
        rlDttmEnd = (RelativeLayout) findViewById(R.id.schedule_detail_rlDttmEnd);
        tvDttmEnd = (TextView) findViewById(R.id.schedule_Detail_tvDttmEnd);
        rlDeadline = (RelativeLayout) findViewById(R.id.schedule_detail_rlDeadline);
        tvDeadline = (TextView) findViewById(R.id.schedule_detail_tvDeadline);
        ivSchedule_dl = (ImageView) findViewById(R.id.schedule_detail_ivSchedule_dl);
        rlJobDttmActual = (RelativeLayout) findViewById(R.id.schedule_detail_rlJobDttmActual);
        tvJobDttmActual = (TextView) findViewById(R.id.schedule_detail_tvJobDttmActual);

        rlAssignForm = (RelativeLayout) findViewById(R.id.schedule_detail_rlAssignForm);
        ivAssignForm = (ImageView) findViewById(R.id.schedule_detail_ivAssignForm);
        tvAssignForm = (TextView) findViewById(R.id.schedule_detail_tvAssignForm);
        rlOptionalForm = (RelativeLayout) findViewById(R.id.schedule_detail_rlOptionalForm);
        rlFlowForm = (RelativeLayout) findViewById(R.id.schedule_detail_rlFlowForm);
        tvFlowForm = (TextView) findViewById(R.id.schedule_detail_tvFlowForm);
        ivFlowForm = (ImageView) findViewById(R.id.schedule_detail_ivFlowForm);
        // This check runs before the runOnUiThread block, which hides rlFlowForm anyway. Because
        // of that, the flow form stays hidden whatever isPermissionBpm holds.
        if(!isPermissionBpm) {
            rlFlowForm.setVisibility(View.GONE);
        }

        rlPublinkForm = (RelativeLayout) findViewById(R.id.schedule_detail_rlPublinkForm);
        tvPublinkForm = (TextView) findViewById(R.id.schedule_detail_tvPublinkForm);
        ivPublinkForm = (ImageView) findViewById(R.id.schedule_detail_ivPublinkForm);

        rlFileAttach = (RelativeLayout) findViewById(R.id.schedule_detail_rlFileAttach);
        llFileAttachSingle = (LinearLayout) findViewById(R.id.schedule_detail_llFileAttachSingle);
        llFileAttachMulti = (LinearLayout) findViewById(R.id.schedule_detail_llFileAttachMulti);
        tvFileAttach = (TextView) findViewById(R.id.schedule_detail_tvFileAttach);

        llTaskNote = (LinearLayout) findViewById(R.id.schedule_detail_llTaskNote);
        llTaskAction = (LinearLayout) findViewById(R.id.schedule_detail_llTaskAction);
        rlTaskReport = (RelativeLayout) findViewById(R.id.schedule_detail_rlTaskReport);
        rlTaskFinish = (RelativeLayout) findViewById(R.id.schedule_detail_rlTaskFinish);
        rlFormQuery = (RelativeLayout) findViewById(R.id.schedule_detail_rlFormQuery);
        btnFormQuery = (Button) findViewById(R.id.schedule_detail_btnFormQuery);
        rlMessage = (RelativeLayout) findViewById(R.id.schedule_detail_rlFormQuery);
        btnBatchDownloadImage = (Button) findViewById(R.id.schedule_detail_btn_batch_download_image);
        flGet_all_image = (FrameLayout) findViewById(R.id.schedule_detail_flGet_all_image);
        btnGetAllImage = (Button) findViewById(R.id.schedule_detail_btnGetAllImage);
        ivGetAllImage = (ImageView) findViewById(R.id.schedule_detail_ivGetAllImage);
        tvGetAllImage = (TextView) findViewById(R.id.schedule_detail_tvGetAllImage);
        rlPiRoute = (RelativeLayout) findViewById(R.id.schedule_detail_rlPiRoute);
        tvPiRoute = (TextView) findViewById(R.id.schedule_detail_tvPiRoute);
        ivPiRoute = (ImageView) findViewById(R.id.schedule_detail_ivPiRoute);

        // The initial visibility is applied in a single UI-thread pass after all views are bound.
        // Every view used inside the block must be found above, or it throws a
        // NullPointerException.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                rlEquipment.setVisibility(View.GONE);
                rlJobCategory.setVisibility(View.GONE);
                rlDttmStart.setVisibility(View.GONE);
                rlDttmEnd.setVisibility(View.GONE);
                rlDeadline.setVisibility(View.GONE);
                rlJobDttmActual.setVisibility(View.GONE);
                rlAssignForm.setVisibility(View.GONE);
                ivAssignForm.setVisibility(View.GONE);
                rlOptionalForm.setVisibility(View.GONE);
                rlFlowForm.setVisibility(View.GONE);
                rlMessage.setVisibility(View.GONE);
                // The task action bar stays visible, but both of its report and finish entries
                // start hidden, so only the remaining children show.
                llTaskAction.setVisibility(View.VISIBLE);
                rlTaskFinish.setVisibility(View.GONE);
                rlTaskReport.setVisibility(View.GONE);

                rlFormQuery.setVisibility(View.VISIBLE);
                flGet_all_image.setVisibility(View.GONE);
                ivGetAllImage.setVisibility(View.GONE);
                ivCustPhone.setVisibility(View.GONE);
                // The info icon is hidden when the query flag is true and shown when it is false.
                // The equipment icon below follows the same rule.
                if (isCustQuery) {
                    ivCustInfo.setVisibility(View.GONE);
                } else {
                    ivCustInfo.setVisibility(View.VISIBLE);
                }
                if (isEquQuery) {
                    ivEquInfo.setVisibility(View.GONE);
                } else {
                    ivEquInfo.setVisibility(View.VISIBLE);
                }
                ivJobId.setVisibility(View.GONE);
                ivLocation.setVisibility(View.GONE);
                ivSchedule.setVisibility(View.GONE);
                ivSchedule_dl.setVisibility(View.GONE);
                llFileAttachMulti.setVisibility(View.GONE);
                rlFileAttach.setVisibility(View.GONE);
                rlPiRoute.setVisibility(View.GONE);
                rlPublinkForm.setVisibility(View.GONE);
                ivPublinkForm.setVisibility(View.GONE);
            }
        });
    }

    // 在LinearLayout中顯示檔名，當按下時，顯示多媒體與資料類型判斷畫面
    private void showAttList(Context context, LinearLayout ll, final List<ItemTraceNoteAtt> attList) {
        // The old views are removed first, so calling this again refreshes the list instead of
        // appending to it. An empty or null list leaves the layout empty.
        ll.removeAllViews();
        if (attList == null || attList.size() == 0) {
            return;
        }

        // A single listener is shared by all rows. It holds the whole list, and each row passes
        // its index so the listener can find the right attachment.
        final ImageViewListener imgViewLis = new ImageViewListener(context, attList);
        for (int index = 0; index < attList.size(); index++) {
            addShowAttList(context, imgViewLis, ll, attList.get(index), index);
        }
    }

    // 選按檔案時的動作：開啟、儲存
    private void showAttachAction(Context context, ItemAppFile itemAppFile) {
        // The selected id is cleared before any dialog is opened, so the value left from an
        // earlier selection is dropped even when the early return below skips opening a new
        // dialog.
        gsAttachFileID = "";
        final String sTittle = getResources().getString(R.string.schedule_jobadd_attached);
        // The action list is built as a JSON-like string, so the localized captions and the file
        // id are pasted in between single quotes; a quote inside either value would break the
        // parsing. Key 0 means open and key 1 means save, and handler_AttachFile tells them apart
        // by these keys.
        List<ItemListData> slstDataListItem_Action =  ItemListData.convStringToList( "[" +
                "{'key':'0','subject':'" + getResources().getString(R.string.msg_AttachFileAction_Open) + "','showData':'" + itemAppFile.getFile_id() + "'}," +
                "{'key':'1','subject':'" + getResources().getString(R.string.msg_AttachFileAction_Save) + "','showData':'" + itemAppFile.getFile_id() + "'}" +
                "]");

        // Only one list dialog is shown at a time; if one is already open, this request is
        // silently dropped instead of stacking a second dialog.
        if (alertdig != null && alertdig.isShowing()) {
            return;
        }

        alertdig = new DialogFactory().createListDialogGravity(context, sTittle, slstDataListItem_Action, handler_AttachFile, false, true, Gravity.CENTER); // 置中
        alertdig.show();
    }

    // 在UI Thread中顯示資料類型選擇的對話盒
    private void showMediaTypeSelect(final Context aContext, ItemAppFile itemAppFile) {
        // 建立資料類型選項
        if (lstDataListItem_MediaType == null || lstDataListItem_MediaType.size() == 0) {
            // The media type options are built only once, on the first call, and then reused.
            // Every option therefore keeps the file id of the first file, and later files do not
            // update showData.
            for (AppUtility.emMediaType type : AppUtility.emMediaType.values()) {
                ItemListData itemLd = new ItemListData();
                itemLd.setKey(type.getCode());
                itemLd.setSubject(getResources().getString(type.getTypeName()));
                itemLd.setShowData(itemAppFile.getFile_id());
                lstDataListItem_MediaType.add(itemLd);
            }
        }

        ((Activity) aContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The visibility check runs on the UI thread, right before the dialog is created,
                // so it sees the dialog state the other dialog methods left behind.
                if (alertdig != null && alertdig.isShowing()) {
                    return;
                }

                alertdig = new DialogFactory().createListDialogGravity(aContext, "", lstDataListItem_MediaType,
                        handler_MediaType, false, true, Gravity.CENTER);
                alertdig.show();
            }
        });
    }

    private void showPreView(ItemDynamicForm itemDynamicForm, ItemJobForm itemJobForm, String strReply_ID) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        // The cache slot for the next activity level is cleared before the new data is stored, so
        // the preview page never reads values left from an earlier launch.
        appMain.removeCacheDataByType(schedule_note_dynamicpage_preview.TAG, false, iActivityLevelNext);

        List lstICD = new ArrayList<>();
        lstICD.add(appMain.createTransaction("BUNDLE_FORM", ItemDynamicForm.convItemToString(itemDynamicForm)));
        lstICD.add(appMain.createTransaction("BUNDLE_JobForm", ItemJobForm.convItemToString(itemJobForm)));
        // This flag is always "Y" on this path, which tells the preview the form data came from
        // the server.
        lstICD.add(appMain.createTransaction("BUNDLE_IsGetFromServer", "Y"));
        lstICD.add(appMain.createTransaction("BUNDLE_Reply_ID", strReply_ID));
        appMain.putCacheDataList(schedule_note_dynamicpage_preview.TAG, lstICD, false, iActivityLevelNext);

        // The preview uses only this level index to find its cached data. It must match the
        // iActivityLevelNext used by the remove and put calls above.
        bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
        intent.putExtras(bundle);
        intent.setClass(this, schedule_note_dynamicpage_preview.class);
        // Launched through mGetResult, so the result comes back to its registered callback instead
        // of onActivityResult.
        mGetResult.launch(intent);
    }

    private void showMessage(String Tittle, String msg, final boolean isFinish) {
        new AlertDialog.Builder(this)                           // 顯示訊息
                .setTitle(Tittle)
                .setMessage(msg)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setNeutralButton(R.string.btnSure,  new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The activity goes back only when isFinish is true; otherwise the
                                // dialog just closes. The dialog cannot be cancelled, so OK is the
                                // only way out.
                                if (isFinish) {
                                    goBack();
                                }
                            }
                        }
                ).setCancelable(false).show().setCanceledOnTouchOutside(false);
    }

    // 依照建立時間排列TraceNote
    private List<ItemTraceNote> sortTraceNote(List<ItemTraceNote> lst) {
        // Sorts in place and returns the same list, so the caller's list is reordered too. Order
        // is newest first: s2.compareTo(s1) reverses the natural order, so "2023-05-02" comes
        // before "2023-05-01" as long as both strings share one fixed-width format.
        Collections.sort(lst, new Comparator<ItemTraceNote>() {
            @Override
            public int compare(ItemTraceNote o1, ItemTraceNote o2) {
                String s1 = o1.getCreate_dttm();
                String s2 = o2.getCreate_dttm();
                // A note with a null create time compares equal to every other note, so it keeps
                // no defined position; Collections.sort is stable, but mixed nulls can still leave
                // the ordering inconsistent.
                if (s1 != null && s2 != null) {
                    if (!s2.equals(s1)) {
                        return s2.compareTo(s1);
                    }
                }
                return 0;
            }
        });
        return lst;
    }

}
