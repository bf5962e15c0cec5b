package com.zallalio.servicejdc.app.schedule;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.item.ItemAid;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.info.item.ItemTraceNote;
import com.zallalio.servicejdc.app.info.item.ItemTraceNoteAtt;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.widget.DialogFactory;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class schedule_note extends AppBaseActivity{
    private String TAG = schedule_note.class.getSimpleName();

    private AppMain appMain;

    private EditText edtContent, edtProcStatus;

    private Context mContext;
    private ItemTraceNote itemTraceNote;
    private List<ItemTraceNoteAtt> lstAttInfo;
    private LinearLayout llAttList;
    private ImageView ivImageView01;

    private String strJobSn, strReply_Type;

    //Utility
    private ImageFileUtility imageFileUtility;

    /**Dialogs*/
    private Dialog alertdig;

    private int intImageHeightPixel = 0;

    boolean isAutoLocation = true;
    private boolean isOriginal_g = false;//原圖
    private boolean isPhotoNoCompress = false;//不壓縮照片

    boolean isSysRecovery = false;

    /**拾取檔案*/
    private int iGetPhotoItemRequestCode;
    private String sDTGetPoint, sTempTime;

    private String sGetPhotoItemPath = null;
    private String[] sGetPhotoItemPathArray = null;
    private int intCount = 0;

    boolean isProcStatusRequied = false;

    private boolean isPiReportBack = false, isPiStatusReport = false;

    private ItemTraceNote.NoteType nowNoteType = ItemTraceNote.NoteType.JobReport;

    private boolean isFromManager = false;//是否從主管發送

    private void addShowAttList(final ItemTraceNoteAtt attinfo, final int intAllAttCount) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String TAG_M = "addShowAttList";
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, TAG_M);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "intAllAttCount = " + intAllAttCount);

                // Attachments are laid out three per row; intAllAttCount is the 1-based count
                // including this attachment, so its slot is (intAllAttCount - 1) % 3. Example: the
                // 4th attachment gives 3 % 3 == 0 and starts a new row, the 5th fills slot 1 of
                // that row.
                ViewGroup.MarginLayoutParams layoutParamsRow = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParamsRow.setMargins(getLength(2), getLength(1), getLength(2), getLength(1));

                // Height comes from intImageHeightPixel, which is read from ivImageView01 in
                // initData_JobMsg; if this runs before that, the cells get height 0.
                ViewGroup.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, intImageHeightPixel, 1);
                layoutParams.setMargins(getLength(1), getLength(1), getLength(1), getLength(1));

                // 每列三張，新的一列時建立列並補上隱藏的空位
                if ((intAllAttCount - 1) % 3 == 0) {
                    LinearLayout llRow = new LinearLayout(mContext);
                    llRow.setGravity(Gravity.CENTER);
                    llRow.setLayoutParams(layoutParamsRow);
                    llRow.setPadding(getLength(2), getLength(0), getLength(2), getLength(0));
                    llAttList.addView(llRow);
                    View convertView = LayoutInflater.from(mContext).inflate(R.layout.schedule_note_img_item, null,false);
                    convertView.setLayoutParams(layoutParams);
                    llRow.addView(convertView);
                    ImageView imgAtt = (ImageView) convertView.findViewById(R.id.schedule_note_img_item_imgQueue);
                    TextView tvOriginal = (TextView) convertView.findViewById(R.id.schedule_note_img_item_tvOriginal);
                    imgAtt.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    // An empty path shows the loading image and leaves the original-photo marker
                    // at its inflated visibility.
                    if ((attinfo.getAtt_path()).equalsIgnoreCase(""))
                        imgAtt.setImageDrawable(mContext.getResources().getDrawable(R.drawable.loadingimg));
                    else{
                        imgAtt.setImageDrawable(imageFileUtility.getSmallDrawable(attinfo.getAtt_path()));
                        if (imageFileUtility.isOriginalBigPhoto(attinfo.getAtt_path())){
                            tvOriginal.setVisibility(View.VISIBLE);
                        }else{
                            tvOriginal.setVisibility(View.GONE);
                        }

                    }

                    // The tag is the 0-based index into the attachment list and is what the click
                    // listener reads.
                    imgAtt.setTag(intAllAttCount - 1);
                    imgAtt.setOnClickListener(new ImageViewListener());
                    ImageView imgMessage = (ImageView) convertView.findViewById(R.id.schedule_note_img_item_imgMessage);
                    if (!attinfo.getAtt_desc().equalsIgnoreCase("")) {
                        imgMessage.setVisibility(View.VISIBLE);
                    } else {
                        imgMessage.setVisibility(View.INVISIBLE);
                    }

                    // Placeholders run from intAllAttCount % 3 up to 2, i.e. the two cells after
                    // the first one. Example: count 1 gives i = 1 and 2; count 4 gives i = 1 and 2
                    // again. They are tagged -1 so a click on them can be told apart from a real
                    // attachment index.
                    for (int i = intAllAttCount % 3; i < 3; i++) {
                        View view = LayoutInflater.from(mContext).inflate(R.layout.schedule_note_img_item, null, false);
                        view.setLayoutParams(layoutParams);
                        ImageView imgAttEmpty = (ImageView) view.findViewById(R.id.schedule_note_img_item_imgQueue);
                        llRow.addView(view);
                        imgAttEmpty.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        view.setVisibility(View.INVISIBLE);
                        imgAttEmpty.setOnClickListener(new ImageViewListener());
                        imgAttEmpty.setTag(-1);
                    }
                } else {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "llAttList.getChildCount() = " + llAttList.getChildCount());
                    // This branch assumes the last child of llAttList is the row built for the
                    // current group of three, holding a hidden placeholder at this slot; adding
                    // rows or other views to llAttList out of this order would make getChildAt
                    // return the wrong view or a non-LinearLayout.
                    LinearLayout llRow = (LinearLayout) llAttList.getChildAt(llAttList.getChildCount() - 1);
                    // Only the image tag is updated here, no click listener is set; the
                    // placeholder already received its ImageViewListener when the row was created.
                    View convertView = llRow.getChildAt((intAllAttCount - 1) % 3);
                    convertView.setVisibility(View.VISIBLE);
                    ImageView imgAtt = convertView.findViewById(R.id.schedule_note_img_item_imgQueue);
                    ImageView imgMessage = convertView.findViewById(R.id.schedule_note_img_item_imgMessage);
                    imgAtt.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    TextView tvOriginal = (TextView) convertView.findViewById(R.id.schedule_note_img_item_tvOriginal);
                    if ((attinfo.getAtt_path()).equalsIgnoreCase(""))
                        imgAtt.setImageDrawable(mContext.getResources().getDrawable(R.drawable.loadingimg));
                    else{
                        imgAtt.setImageDrawable(imageFileUtility.getSmallDrawable(attinfo.getAtt_path()));
                        if (imageFileUtility.isOriginalBigPhoto(attinfo.getAtt_path())){
                            tvOriginal.setVisibility(View.VISIBLE);
                        }else{
                            tvOriginal.setVisibility(View.GONE);
                        }
                    }

                    imgAtt.setTag(intAllAttCount - 1);

                    if (!attinfo.getAtt_desc().equalsIgnoreCase("")) {
                        imgMessage.setVisibility(View.VISIBLE);
                    } else {
                        imgMessage.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    /**
     * JobMsg notes only need content; every other note type goes through the full
     * permission-driven checks.
     */
    private boolean checkData(boolean isShowMsg){

        switch (nowNoteType) {
            case JobMsg:
                return checkData_JobMsg(isShowMsg);
            default:
                return checkData_default(isShowMsg);
        }
    }

    private boolean checkData_default(boolean isShowMsg){
        String sValue = "";
        String sMsg = "";

        // The punch and content permissions hold "Y" for a hard requirement that blocks sending
        // with a toast, or "W" for a soft requirement that only produces a warning dialog.
        sValue = getUserPermissionValue(ItemPermission.PermissionKey.job_report_chk_punch);
        sMsg = "";

        String sContentValue = getUserPermissionValue(ItemPermission.PermissionKey.job_report_chk_content);

        if(isProcStatusRequied && isEmptyString(edtProcStatus.getText().toString().trim()))
        {
            sMsg = getResources().getString(R.string.schedule_note_msg_field_nodata,getResources().getString(R.string.schedule_note_proccess_title));
        }

        if(sValue.equalsIgnoreCase("Y") && !isLocationSetting()){

            if(!isEmptyString(sMsg)){
                sMsg += "\n";
            }
            sMsg += getResources().getString(R.string.schedule_note_msg_latlng_nodata_force);
        }
        // isPiStatusReport makes content mandatory regardless of the content permission value.
        if ((sContentValue.equalsIgnoreCase("Y") || isPiStatusReport) && isEmptyString(edtContent.getText().toString().trim())) {

            if(!isEmptyString(sMsg)){
                sMsg += "\n";
            }

            sMsg += getResources().getString(R.string.schedule_note_msg_content_nodata);
        }

        //判斷是否需要照片
        if (!checkIsApprovePhoto()) {
            if(!isEmptyString(sMsg)){
                sMsg += "\n";
            }
            sMsg +=getResources().getString(R.string.photo_is_required);
        }

        // Hard failures return here before any "W" check runs, so a warning is shown only once
        // every required field is filled in. Multiple hard failures are joined with new lines.
        if(!isEmptyString(sMsg)){
            if(isShowMsg){
                showToast(sMsg, Gravity.CENTER, true);
            }
            return false;
        }

        // Soft warnings are joined with ", " and wrapped in a single alert string, e.g. punch and
        // content missing give "<punch>, <content>" inside schedule_note_Must_msg_with_alert.
        if (sValue.equalsIgnoreCase("W") && !isLocationSetting()) {
            if (this.isPiReportBack)
                sMsg = getResources().getString(R.string.schedule_note_piloc_title);
            else
                sMsg = getResources().getString(R.string.schedule_note_punch_title);
        }

        // When isPiStatusReport is set, empty content is already a hard failure above, so it is
        // excluded here to avoid reporting it twice.
        if(!this.isPiStatusReport && sContentValue.equalsIgnoreCase("W") && isEmptyString(edtContent.getText().toString().trim())){
            if(!isEmptyString(sMsg)){
                sMsg += ", ";
            }
            sMsg += getResources().getString(R.string.schedule_note_content_title);
        }

        if(!isEmptyString(sMsg)){
            sMsg = getResources().getString(R.string.schedule_note_Must_msg_with_alert, sMsg);

            if(isShowMsg){
                showSendWarnMessage(sMsg);
            }

            return false;
        }

        return true;
    }

    private boolean checkData_JobMsg(boolean isShowMsg)
    {
        String sMsg = "";

        if (isEmptyString(edtContent.getText().toString().trim())) {
            if(!isEmptyString(sMsg)){
                sMsg += "\n";
            }

            sMsg += getResources().getString(R.string.schedule_manage_msg_send_jobmsg_empty);
        }

        if(!isEmptyString(sMsg)){

            if(isShowMsg){
                showToast(sMsg, Gravity.CENTER, true);
            }

            return false;
        }

        return true;
    }

    /**
     * Reply type "F" is checked against the closing-photo permission, any other type against the
     * in-progress one. When the applicable one is on, a null or empty attachment list fails;
     * otherwise this always returns true.
     */
    private boolean checkIsApprovePhoto() {
        boolean photoIsApprove = true;
        boolean isPhotoNeedShot = false;
        boolean isPhotoNeedShotProc = false;
        // strReply_Type must be set before this is called, or equalsIgnoreCase throws.
        if (strReply_Type.equalsIgnoreCase("F"))
            isPhotoNeedShot = isUserPermissionEnable(ItemPermission.PermissionKey.job_report_close_need_photo);
        else
            isPhotoNeedShotProc = isUserPermissionEnable(ItemPermission.PermissionKey.job_report_proc_need_photo);

        if (isPhotoNeedShot || isPhotoNeedShotProc) {
            if (this.lstAttInfo == null) {
                photoIsApprove = false;
            } else {
                if (this.lstAttInfo.size() == 0) {
                    photoIsApprove = false;
                }
            }
        }

        return photoIsApprove;
    }

    /**
     * Clears the recovery flag and drops this activity's cached state at its level, so a later
     * restore does not reload stale data.
     */
    private void clearSystemReleaseCache() {
        this.isSysRecovery = false;
        appMain.removeCacheDataByType(TAG, true, iActivityLevel);
    }

    /**
     * 可選取區塊
     */
    private View createAidFavoriteButton(ItemAid itemAid){
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_aid_favorite_button, null,false);

        Button btnMain = (Button)convertView.findViewById(R.id.fragment_aid_favorite_button_btnMain);
        btnMain.setText(itemAid.getAidDesc());
        // The description is kept in the tag so the click handler inserts the button's text
        // without holding a reference to itemAid.
        btnMain.setTag(R.id.tag_aid_item, itemAid.getAidDesc());
        // 設置監聽器
        btnMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "v.id=" + v.getId());
                String sContentText = (String) v.getTag(R.id.tag_aid_item);

                if(sContentText!=null){
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sContentText=" + sContentText);
                    setContentText(sContentText);
                }
            }
        });

        return convertView;
    }

    private void doPickPhotoAction() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".doPickPhotoAction", "Start");
        String title = "";
        boolean isPhotoAlbum = isUserPermissionEnable(ItemPermission.PermissionKey.job_report_allow_from_album);
        // A manager sending a JobMsg always gets the album option, whatever the album permission
        // says.
        if(nowNoteType== ItemTraceNote.NoteType.JobMsg && isFromManager){
            isPhotoAlbum = true;
        }
        boolean isUpLoadFiles = isUserPermissionEnable(ItemPermission.PermissionKey.job_report_allow_upload_files);
        boolean isJobReportAllowUploadVideo = isUserPermissionEnable(ItemPermission.PermissionKey.job_report_allow_upload_video);
        List<ItemListData> lstData = new ArrayList<>();
        title = tvHeadTitle.getText().toString();
        // With album access, camera and album are always offered; file and video each depend on
        // their own permission. The order follows emFileActionList.values().
        if(isPhotoAlbum){
            for(emFileActionList val : emFileActionList.values()){
                if (
                        val == emFileActionList.a_camera ||
                        val == emFileActionList.a_photo ||
                        (val== emFileActionList.a_file && isUpLoadFiles)
                        || val == emFileActionList.a_video && isJobReportAllowUploadVideo
                ){
                    ItemListData itemListData = new ItemListData();
                    itemListData.setKey(val.getKey());
                    itemListData.setSubject(getResources().getString(val.getString()));
                    itemListData.setShowData(getResources().getString(val.getString()));

                    lstData.add(itemListData);
                }

            }
        }else{
                // Without album access the album entry is left out; camera is always offered.
                for(emFileActionList val : emFileActionList.values()){
                    if (
                            val == emFileActionList.a_camera ||
                            (val== emFileActionList.a_file && isUpLoadFiles) ||
                            ( val == emFileActionList.a_video && isJobReportAllowUploadVideo)
                    ){
                        ItemListData itemListData = new ItemListData();
                        itemListData.setKey(val.getKey());
                        itemListData.setSubject(getResources().getString(val.getString()));
                        itemListData.setShowData(getResources().getString(val.getString()));

                        lstData.add(itemListData);
                    }
                }
        }

        // If a picker dialog is already showing, nothing happens, so repeated taps cannot stack
        // dialogs; the list built above is discarded.
        if(alertdig!=null){
            if(alertdig.isShowing()){
                return;
            }
        }

        DialogFactory dialogFactory = new DialogFactory();
        alertdig = dialogFactory.createListDialogGravity(mContext, title, lstData, handler_Dialog, false, true, Gravity.CENTER);
        alertdig.show();
    }

    /**
     * 需要原圖功能圖片
     */
    private void doPickPhotoAction_Original() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".doPickPhotoAction_Original", "Start");
        String title = "";
        boolean accessPermission = isUserPermissionEnable(ItemPermission.PermissionKey.job_report_allow_from_album);
        boolean isUpLoadFiles = isUserPermissionEnable(ItemPermission.PermissionKey.job_report_allow_upload_files);
        boolean isJobReportAllowUploadVideo = isUserPermissionEnable(ItemPermission.PermissionKey.job_report_allow_upload_video);
        List<ItemListData> lstData = new ArrayList<>();
        title = getResources().getString(R.string.image_new_Title);
        // With album access, every action is offered except those whose permission is off; when
        // isPhotoNoCompress is set, the plain camera and album entries are dropped so only the
        // uncompressed paths remain.
        if(accessPermission){
            boolean noShowCameraUpload = false;
            if(isPhotoNoCompress){
                noShowCameraUpload = true;
            }

            for(emFileActionList val : emFileActionList.values()){
                //不壓縮照片時，取消一般拍照與相簿功能
                if (
                    (val != emFileActionList.a_file || isUpLoadFiles) &&
                            (val != emFileActionList.a_video || isJobReportAllowUploadVideo) &&
                            (val != emFileActionList.a_camera || !noShowCameraUpload) &&
                            (val != emFileActionList.a_photo || !noShowCameraUpload)
                ){
                    ItemListData itemListData = new ItemListData();
                    itemListData.setKey(val.getKey());
                    itemListData.setSubject(getResources().getString(val.getString()));
                    itemListData.setShowData(getResources().getString(val.getString()));

                    lstData.add(itemListData);

                }

            }
        }else{
            // Without album access, the original-photo camera is always offered, and the plain
            // camera only when compression is allowed.
            for(emFileActionList val : emFileActionList.values()){
                if (
                        (val == emFileActionList.a_camera && !isPhotoNoCompress) ||
                                (val == emFileActionList.a_camera_o) ||
                                (val== emFileActionList.a_file && isUpLoadFiles) ||
                                ( val == emFileActionList.a_video && isJobReportAllowUploadVideo)
                ){
                    ItemListData itemListData = new ItemListData();
                    itemListData.setKey(val.getKey());
                    itemListData.setSubject(getResources().getString(val.getString()));
                    itemListData.setShowData(getResources().getString(val.getString()));

                    lstData.add(itemListData);
                }
            }
        }

        if(alertdig!=null){
            if(alertdig.isShowing()){
                return;
            }
        }

        DialogFactory dialogFactory = new DialogFactory();
        alertdig = dialogFactory.createListDialogGravity(mContext, title, lstData, handler_Dialog, false, true, Gravity.CENTER);
        alertdig.show();
    }

    /**
     * Each field is restored only when its key is present, so values missing from the bundle keep
     * their current defaults.
     */
    private void getCacheData(Bundle bundle) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getCacheData");
        if (bundle.containsKey("BUNDLE_IsSysDestroy")) {
            this.isSysRecovery = bundle.getBoolean("BUNDLE_IsSysDestroy");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "BUNDLE_IsSysDestroy = " + this.isSysRecovery);
        }
        if (bundle.containsKey("BUNDLE_IS_Original_g")) {
            this.isOriginal_g = bundle.getBoolean("BUNDLE_IS_Original_g");
        }
        if (bundle.containsKey("BUNDLE_IMG_REQUEST_CODE")) {
            this.iGetPhotoItemRequestCode = bundle.getInt("BUNDLE_IMG_REQUEST_CODE");
        }
        if (bundle.containsKey("BUNDLE_IMG_PATH")) {
            this.sGetPhotoItemPath = bundle.getString("BUNDLE_IMG_PATH");
        }
        if (bundle.containsKey("BUNDLE_IMG_PATH_ARRAY")) {
            this.sGetPhotoItemPathArray = bundle.getStringArray("BUNDLE_IMG_PATH_ARRAY");
        }
        if (bundle.containsKey("BUNDLE_IntCountAtt")) {
            this.intCount = bundle.getInt("BUNDLE_IntCountAtt");
        }
        if (bundle.containsKey("BUNDLE_DT_GPS_TIME")) {
            this.sDTGetPoint = bundle.getString("BUNDLE_DT_GPS_TIME");
        }
        if (bundle.containsKey("BUNDLE_TEMP_TIME")) {
            this.sTempTime = bundle.getString("BUNDLE_TEMP_TIME");
        }
        if (bundle.containsKey("BUNDLE_ATTACHMENT_LIST")) {
            String sAttList = bundle.getString("BUNDLE_ATTACHMENT_LIST");
            // The attachment list comes back as a serialized string and is rebuilt here; strJobSn
            // is read after it, so it is restored before the main note is decoded below.
            this.lstAttInfo = ItemTraceNoteAtt.convStringToList(sAttList, "");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " getCacheData()", "lstAttInfo(str): " + sAttList);
        }
        if (bundle.containsKey("BUNDLE_JOBSN")) {
            this.strJobSn = bundle.getString("BUNDLE_JOBSN");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " getCacheData()", "strJobSn: " + this.strJobSn);
        }
        // The note itself is restored from the appMain cache rather than the bundle, keyed by this
        // activity's TAG and level; the entry with tid "BUNDLE_MAIN_DATA" holds it.
        for (ItemAppTransation item : (List<ItemAppTransation>) appMain.getCacheDataByType(TAG, true, iActivityLevel)) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "item.getTid() = " + item.getTid());
            if (item.getTid().equalsIgnoreCase("BUNDLE_MAIN_DATA")) {
                this.itemTraceNote = ItemTraceNote.convStringToItem(item.getTdata(), this.strJobSn);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "itemTraceNote is null= " + (this.itemTraceNote == null));
            }
        }
    }

    /**
     * Converts dp to pixels using display density; the result is truncated. Example: 2 dp at
     * density 2.75 gives 5 px.
     */
    private int getLength(int dp) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return (int) (dp * metrics.density);
    }

    private String getPhotoFileName() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG+".getPhotoFileName", "Start");
        // Seconds precision, so two photos taken within the same second get the same file name,
        // e.g. "2024-01-05_09-30-15.jpg" shape.
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        return dateFormat.format(date) + ".jpg";
    }

    /**
     * clearSystemReleaseCache runs after the type-specific setup, which relies on itemTraceNote
     * possibly restored from that cache.
     */
    private void initData(){
        switch (nowNoteType){
            case JobMsg:
                initData_JobMsg();
                break;
            default:
                initData_default();
                break;
        }

        clearSystemReleaseCache();
    }

    private void initData_JobMsg(){
        // Job messages never pick up a location automatically.
        isAutoLocation = false;
        // A new note is created only when none was restored, so a recovered draft keeps its trace
        // serial number and content.
        if (this.itemTraceNote==null){
            this.itemTraceNote = new ItemTraceNote();
            String sTrace = UUID.randomUUID().toString();
            itemTraceNote.setTrace_sn(sTrace);
            itemTraceNote.setJob_sn(this.strJobSn);
            itemTraceNote.setCreate_user(appMain.systemSettings.getUserAccount());
            itemTraceNote.setNote_type_desc(getResources().getString(R.string.schedule_note_type_JobMsg));
            itemTraceNote.setNote_type_code(ItemTraceNote.NoteType.JobMsg.name());
            itemTraceNote.setPunch_location("");
            itemTraceNote.setPunch_lat("");
            itemTraceNote.setPunch_lng("");
            itemTraceNote.setJob_modify("");
            itemTraceNote.setApp_is_send("N");
            itemTraceNote.setJob_proc_status_sn("");
            itemTraceNote.setJob_proc_status_desc("");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "itemTraceNote.getTrace_sn()=" + itemTraceNote.getTrace_sn());
        }

        // Job status is reset on every init, including for a restored note.
        this.itemTraceNote.setJob_status("");
        this.itemTraceNote.setJob_status_code("");
        tvHeadTitle.setText(getResources().getString(R.string.schedule_manage_Detail_send_jobmsg_title));
        edtContent.setText(itemTraceNote.getNote_content());

        // Image cells take their height from the layout's sample image view; this must run before
        // showAttList builds the rows.
        intImageHeightPixel = ivImageView01.getLayoutParams().height;

        //顯示圖片清單
        showAttList();

        showAttachList();
    }
}
