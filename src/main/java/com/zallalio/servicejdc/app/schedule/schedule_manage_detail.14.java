package com.zallalio.servicejdc.app.schedule;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.item.ItemAid;
import com.zallalio.servicejdc.app.info.item.ItemTraceNoteAtt;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import java.util.Date;
import java.util.List;

public class schedule_manage_detail extends AppBaseActivity
{
    public static final String TAG;

    private Context mContext;  //Context
    private AppMain appMain;    //程式定義變數

    //main func
    private AlertDialogHelper alertDialogHelper;

    //image
    private String gsImageFilePath = "";
    private ImageFileUtility imageFileUtility;

    private List<ItemAid> lstAid;

    /** More Job **/
    public enum JobMoreList {
        /**
         * none uses 0 as its string id, which means it has no label resource.
         */
        none("none",0,R.drawable.app7,0),
        JobAssignChange("JobAssignChange",1,R.drawable.app15, R.string.upd_assign_person),
        JobCancel("JobCancel",2,R.drawable.app14, R.string.schedule_Detail_cancel_job_title),
        JobChangeInfo("JobChangeInfo",3,R.drawable.change_task_content, R.string.change_job_info),
        SendBackJob("SendBackJob",4,R.drawable.job_reject, R.string.schedule_detail_send_back_job),
        UpdateJobProcStatus("UpdateJobProcStatus",5,R.drawable.change_task_content, R.string.schedule_detail_update_job_process_status),
        JobAssignAddSelf("JobAssignAddSelf",6,R.drawable.app15, R.string.schedule_Detail_add_assigned_self_title),
        JobRenew("JobRenew",7,R.drawable.app5, R.string.schedule_detail_job_renew),
        CopyTask("CopyTask",8,R.drawable.app5, R.string.copy_task),
        StockQuery("StockQuery",9,R.drawable.app10, R.string.stock_query)
        ;

        private String code;
        private int index;
        private int intImageID;
        private int intStringID;

        private JobMoreList(String s, int index,int image ,int strid) {
            this.code = s;
            this.index = index;
            this.intImageID = image;
            this.intStringID = strid;
        }
        /**
         * Returns the code of the first entry whose index matches, or null when no entry has that
         * index.
         */
        public static String getCode(int index) {
            for (JobMoreList jobStatus : JobMoreList.values()) {
                if (jobStatus.getIndex()==index) {
                    return jobStatus.code;
                }
            }
            return null;
        }

        /**
         * The match ignores case and returns null when nothing matches. A null strCode returns
         * null because equalsIgnoreCase(null) is false.
         */
        public static  JobMoreList getJobMoreList(String strCode) {
            for (JobMoreList jobStatus : JobMoreList.values()) {
                if (jobStatus.getCode().equalsIgnoreCase(strCode)) {
                    return jobStatus;
                }
            }
            return null;
        }
        public int getImageID() {
            return intImageID;
        }
        public int getIndex() {
            return index;
        }
        public int getStringID() {
            return intStringID;
        }
        public String getCode() {
            return code;
        }
        /**
         * These setters change a shared enum constant, so the change is seen everywhere that
         * constant is used.
         */
        public void setCode(String code) {
            this.code = code;
        }
        public void setImageID(int image_id) {
            this.intImageID = image_id;
        }
        public void setIndex(int index) {
            this.index = index;
        }
        public void setStringID(int string_id) {
            this.intStringID = string_id;
        }
    }

    private Dialog dialog;

    /**
     * Opens a full-screen image dialog for the attachment whose list index is stored in the
     * clicked view's tag. Prev and Next then step through lstAttInfo inside the same dialog.
     */
    public class ImageViewListener implements View.OnClickListener{
        private List<ItemTraceNoteAtt> lstAttInfo;
        private ItemTraceNoteAtt itemTraceNoteAtt;
        private WebView wvImage;
        private Context contextMAM;
        private ProgressBar pbImage;
        private TextView tvOriginal;
        private boolean isImageFromServer = false;

        @Override
        public void onClick(View v) {
            // Repeated taps are dropped by the click time check. The same guard is on the download
            // button and the arrow buttons so that quick taps do not open or step twice.
            if(!isClickOverCheckTime(new Date().getTime())){
                return;}

            /*********** 檢查webview.Core.apk是否存在 ***************/
            if(!isExistWebViewCore()){
                alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                        getResources().getString(R.string.dlg_msgWebview_Core_not_exist),
                        false, AlertDialogHelper.MessageType.alert);
                return;
            }

            LayoutInflater layoutinflater = (LayoutInflater)contextMAM.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View ImageViewDialog = layoutinflater.inflate(R.layout.schedule_note_imageview,(ViewGroup)findViewById(R.id.schedule_note_imageview_llImageViewAll));
            ImageViewDialog.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

            //get current image info
            itemTraceNoteAtt = lstAttInfo.get(Integer.valueOf(v.getTag().toString()));
            //image
            wvImage = (WebView) ImageViewDialog.findViewById(R.id.schedule_note_imageview_wvImage);
            // The cache is cleared and caching is turned off, so each attachment is read fresh
            // rather than shown from an earlier load.
            wvImage.clearCache(true);
            wvImage.getSettings().setSupportZoom(true);
            wvImage.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            wvImage.getSettings().setBuiltInZoomControls (true);
            wvImage.getSettings().setAllowFileAccess(true);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "RWD--start");
            wvImage.getSettings().setLoadWithOverviewMode(true);
            wvImage.getSettings().setUseWideViewPort(true);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "RWD--end");
            // The login token is passed in the user-agent string, so requests made by the web view
            // carry it.
            wvImage.getSettings().setUserAgentString("token="+ appMain.getParam(AppUtility.ParamKey.setting_login_token_savep ,true));
            wvImage.setTag(String.valueOf(v.getTag().toString()));
            wvImage.setTag(R.id.tag_img_load_id, String.valueOf(v.getTag(R.id.tag_img_load_id).toString()));
            pbImage = (ProgressBar) ImageViewDialog.findViewById(R.id.schedule_note_imageview_pbImage);
            pbImage.setVisibility(View.GONE);
            tvOriginal = (TextView)ImageViewDialog.findViewById(R.id.schedule_note_imageview_tvOriginal);

            String strFilePathName="";
            // Two tags travel with the web view: the plain tag is the index into lstAttInfo, and
            // tag_img_load_id is a separate load counter handed to getImage. Prev and Next move
            // both by one, so they must be read and written together.
            final int intPost =Integer.valueOf(wvImage.getTag().toString());
            // An attachment marked "Y" is already on the device and is shown from the big-photo
            // folder as local HTML. Any other value clears gsImageFilePath and blanks the view
            // while getImage fetches the file into a path named by file_id.
            if(itemTraceNoteAtt.getApp_is_download().equalsIgnoreCase("Y")){
                gsImageFilePath = imageFileUtility.getBigPhotoPath()+"/"+itemTraceNoteAtt.getAtt_path();
                // The base URL is only a non-null origin for the HTML string. about:blank is the
                // history URL.
                wvImage.loadDataWithBaseURL("http://noneed.url", AppUtility.getHtml(gsImageFilePath), "text/html", "UTF-8", "about:blank");


                if (tvOriginal != null){
                    if (imageFileUtility.isOriginalBigPhoto(itemTraceNoteAtt.getAtt_path())){
                        tvOriginal.setVisibility(View.VISIBLE);
                    }else{
                        tvOriginal.setVisibility(View.GONE);
                    }
                }

            }else{
                gsImageFilePath = "";
                wvImage.loadUrl("about:blank");


                strFilePathName = imageFileUtility.getBigPhotoPath()+"/"+itemTraceNoteAtt.getFile_id();

                if (tvOriginal != null){
                    tvOriginal.setVisibility(View.GONE);
                }

                getImage(itemTraceNoteAtt.getAtt_url() ,strFilePathName,wvImage.getTag(R.id.tag_img_load_id).toString());
                isImageFromServer = true;

            }

            final EditText edtRemark = (EditText)ImageViewDialog.findViewById(R.id.schedule_note_imageview_edtRemark);
            edtRemark.setText(itemTraceNoteAtt.getAtt_desc());
            edtRemark.setEnabled(false);

            ((ImageButton)ImageViewDialog.findViewById(R.id.schedule_note_imageview_ibExit)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            ((ImageButton)ImageViewDialog.findViewById(R.id.schedule_note_imageview_ibDownLoad)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!isClickOverCheckTime(new Date().getTime())){
                        return;}

                    getOuterActivity().hideSoftInputWindow(contextMAM,v);
                    // Saving uses gsImageFilePath, which is empty while a server image is still
                    // pending. In that case the save receives "".
                    saveImageToSDCard(schedule_manage_detail.this,gsImageFilePath);

                }
            });
            final ImageView ivPre = (ImageView)ImageViewDialog.findViewById(R.id.schedule_note_imageview_ivPre);
            final ImageView ivNext = (ImageView)ImageViewDialog.findViewById(R.id.schedule_note_imageview_ivNext);

            // The arrows are shown or hidden from the clicked index. With a single attachment both
            // arrows are hidden, because index 0 is both the first and the last.
            if (intPost <=0){
                ivPre.setVisibility( View.INVISIBLE);
            }
            if (intPost>=(lstAttInfo.size() -1)){
                ivNext.setVisibility( View.INVISIBLE);
            }
            ivPre.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(!isClickOverCheckTime(new Date().getTime())){
                        return;}
                    ivNext.setVisibility(View.VISIBLE);
                    // The remark is copied back into the attachment that is still current before
                    // the index moves. In this dialog edtRemark is disabled, so the copy is the
                    // text that was loaded for that item.
                    itemTraceNoteAtt.setAtt_desc(edtRemark.getText().toString());
                    TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG+"wvImage.pre", wvImage.getTag().toString());
                    int i =Integer.valueOf(wvImage.getTag().toString());
                    int intLoadTag = Integer.valueOf(wvImage.getTag(R.id.tag_img_load_id).toString());
                    // Nothing moves when the index is already 0, so lstAttInfo.get never sees -1.
                    // On reaching 0 the Prev button hides itself. For example, going from index 1
                    // to index 0 hides Prev.
                    if (i>0){
                        i = i -1;
                        intLoadTag = intLoadTag -1;
                        if (i<=0){
                            v.setVisibility( View.GONE);
                        }
                        itemTraceNoteAtt = lstAttInfo.get(i);
                        wvImage.setTag(String.valueOf(i));
                        wvImage.setTag(R.id.tag_img_load_id, String.valueOf(intLoadTag));

                        String strFilePathName="";
                        if(itemTraceNoteAtt.getApp_is_download().equalsIgnoreCase("Y")){
                            TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG+".ImageViewListener.getBIGPHOTO_Path", imageFileUtility.getBigPhotoPath()+"/"+itemTraceNoteAtt.getAtt_path());
                            gsImageFilePath = imageFileUtility.getBigPhotoPath()+"/"+itemTraceNoteAtt.getAtt_path();
                            wvImage.loadDataWithBaseURL("http://noneed.url", AppUtility.getHtml(gsImageFilePath), "text/html", "UTF-8", "about:blank");
                            if (tvOriginal != null){
                                if (imageFileUtility.isOriginalBigPhoto(itemTraceNoteAtt.getAtt_path())){
                                    tvOriginal.setVisibility(View.VISIBLE);
                                }else{
                                    tvOriginal.setVisibility(View.GONE);
                                }
                            }
                        }else{
                            TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG+".ImageViewListener.getURL", itemTraceNoteAtt.getAtt_url());
                            gsImageFilePath = "";
                            wvImage.loadUrl("about:blank");

                            strFilePathName = imageFileUtility.getBigPhotoPath()+"/"+itemTraceNoteAtt.getFile_id();
                            if (tvOriginal != null){
                                tvOriginal.setVisibility(View.GONE);
                            }
                            getImage(itemTraceNoteAtt.getAtt_url() ,strFilePathName,wvImage.getTag(R.id.tag_img_load_id).toString());
                            isImageFromServer = true;
                        }
                        edtRemark.setText(itemTraceNoteAtt.getAtt_desc());
                    }

                }
            });

            ivNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(!isClickOverCheckTime(new Date().getTime())){
                        return;}
                    ivPre.setVisibility(View.VISIBLE);
                    itemTraceNoteAtt.setAtt_desc(edtRemark.getText().toString());
                    int i =Integer.valueOf(wvImage.getTag().toString());
                    int intLoadTag = Integer.valueOf(wvImage.getTag(R.id.tag_img_load_id).toString());
                    TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG+".ivNext.intPost", wvImage.getTag().toString());
                    // Nothing moves at the last index. With 3 attachments, Next from index 1 goes
                    // to 2, which equals size-1, so Next hides itself.
                    if (i<(lstAttInfo.size() -1)){
                        i = i+1;
                        intLoadTag= intLoadTag + 1;
                        if (i >=(lstAttInfo.size() -1) ){
                            v.setVisibility( View.GONE);
                        }
                        itemTraceNoteAtt = lstAttInfo.get(i);
                        // This stores an Integer, while every other write stores a String. Readers
                        // go through toString() before Integer.valueOf, so both forms parse to the
                        // same index.
                        wvImage.setTag(Integer.valueOf(i));
                        wvImage.setTag(R.id.tag_img_load_id,String.valueOf(intLoadTag));


                        String strFilePathName="";
                        if(itemTraceNoteAtt.getApp_is_download().equalsIgnoreCase("Y")){
                            TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG+".ImageViewListener.getBIGPHOTO_Path", imageFileUtility.getBigPhotoPath()+"/"+itemTraceNoteAtt.getAtt_path());
                            gsImageFilePath = imageFileUtility.getBigPhotoPath()+"/"+itemTraceNoteAtt.getAtt_path();
                            wvImage.loadDataWithBaseURL("http://noneed.url", AppUtility.getHtml( gsImageFilePath), "text/html", "UTF-8", "about:blank");
                            if (tvOriginal != null) {
                                if (imageFileUtility.isOriginalBigPhoto(itemTraceNoteAtt.getAtt_path())) {
                                    tvOriginal.setVisibility(View.VISIBLE);
                                } else {
                                    tvOriginal.setVisibility(View.GONE);
                                }
                            }
                        }else{
                            TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG+".ImageViewListener.getURL", itemTraceNoteAtt.getAtt_url());
                            gsImageFilePath = "";
                            wvImage.loadUrl("about:blank");

                            strFilePathName = imageFileUtility.getBigPhotoPath()+"/"+itemTraceNoteAtt.getFile_id();
                            if (tvOriginal != null) {
                                tvOriginal.setVisibility(View.GONE);
                            }

                            getImage(itemTraceNoteAtt.getAtt_url() ,strFilePathName,wvImage.getTag(R.id.tag_img_load_id).toString());
                            isImageFromServer = true;

                        }
                        edtRemark.setText(itemTraceNoteAtt.getAtt_desc());

                    }

                }
            });

            ImageView vivD = (ImageView)ImageViewDialog.findViewById(R.id.schedule_note_imageview_ivDelete);
            vivD.setVisibility(View.INVISIBLE);

            dialog = new AlertDialog.Builder(contextMAM, android.R.style.Theme_DeviceDefault).create();

            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            getWindowManager().getDefaultDisplay();
            // The window attributes are copied before show() and applied again after it. Both
            // steps use the same layoutParams that are passed with the content view.
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            // The dialog can be closed only through the exit button, not by Back or by touching
            // outside it.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            dialog.getWindow().setAttributes(layoutParams);
            ((AppBaseActivity)mContext).addDialogContentViewWithInsets(dialog,ImageViewDialog,layoutParams);

        }

        /**
         * Returns the enclosing activity so the nested click listeners can reach its methods.
         */
        final schedule_manage_detail getOuterActivity() {
            return schedule_manage_detail.this;
        }
    }

    //listview
    public final class ViewHolder{
        public LinearLayout llMessage;
        public LinearLayout llListItem;
        public TextView tvAidData;
        public ImageView ivSelect;
        public ImageView ivDelete;
        public LinearLayout llFavorite;
        public ImageView ivFavorite;
    }

    //listview adapter
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater lifInflater;
        private int prePosition = -1;

        public MyAdapter(Context context){
            this.lifInflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            // lstAid must be set before the adapter is attached, because the count is read
            // directly from it.
            return lstAid.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem always returns null and getItemId always returns 0. Callers should look rows
            // up in lstAid by position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            // Rows are recycled, and the holder is kept in the view tag. Every field that changes
            // is reset below, so a reused row does not keep the previous row's state.
            if(convertView==null) {

                holder = new ViewHolder();
                convertView = lifInflater.inflate(R.layout.schedule_note_aidlist_item, null);
                holder.llMessage = (LinearLayout)convertView.findViewById(R.id.schedule_note_aidlist_item_llMessage);
                holder.llListItem=(LinearLayout)convertView.findViewById(R.id.schedule_note_aidlist_item_llListItem);
                holder.tvAidData = (TextView)convertView.findViewById(R.id.schedule_note_aidlist_item_tvAidData);
                holder.ivSelect = (ImageView)convertView.findViewById(R.id.schedule_note_aidlist_item_ivSelect);
                holder.ivDelete = (ImageView)convertView.findViewById(R.id.schedule_note_aidlist_item_ivDelete);
                holder.llFavorite = (LinearLayout) convertView.findViewById(R.id.schedule_note_aidlist_item_llFavorite);
                holder.ivFavorite = (ImageView) convertView.findViewById(R.id.schedule_note_aidlist_item_ivFavorite);
                convertView.setTag(holder);
            } else {
                holder=(ViewHolder) convertView.getTag();
            }

            holder.llMessage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,1.0f));
            holder.tvAidData.setText(lstAid.get(position).getAidDesc().toString());
            // The aid id is stored in the text view's tag so a row can be tied back to its
            // ItemAid.
            holder.tvAidData.setTag(String.valueOf(lstAid.get(position).getAidID()));
            holder.ivSelect.setSelected(false);
            // The select, delete and favorite controls are always hidden in this list.
            holder.ivSelect.setVisibility(View.GONE);
            holder.ivDelete.setVisibility(View.GONE);
            holder.ivFavorite.setVisibility(View.GONE);


            return convertView;
        }
    }

    /**
     * Enum Write Form Type
     * */
    public enum WriteFormType {
        JobForm, NormalForm
    }
}
