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
import callback.AttendCallback;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.item.ItemAid;
import com.zallalio.servicejdc.app.info.item.ItemTraceNoteAtt;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.AttachmentFileStore;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import java.util.Date;
import java.util.List;

/**
 * Activity showing a schedule's detail. It also hosts the attachment image viewer, the aid list
 * adapter and the "more" menu entries as inner types, all sharing the activity's fields.
 */
public class schedule_detail extends AppBaseActivity implements AttendCallback {

    private AlertDialogHelper alertDialogHelper;
    private AppMain appMain;
    private Dialog dialog;
    private AttachmentFileStore imageFileUtility;
    private List<ItemAid> lstAid;
    private Context mContext;
    private String gsImageFilePath = "";

    /**
     * Click handler for an attachment thumbnail. It opens a full-screen viewer that can step
     * through lstAttInfo. The clicked view must carry its list index as the default tag and a
     * numeric load id under R.id.tag_img_load_id.
     */
    public class ImageViewListener implements android.view.View.OnClickListener {

        private Context contextMAM;
        private List<ItemTraceNoteAtt> lstAttInfo;
        private ProgressBar pbImage;
        private WebView wvImage;
        private TextView tvOriginal;
        private ItemTraceNoteAtt itemTraceNoteAtt;
        private boolean isImageFromServer = false;

        @Override
        public void onClick(View v) {
            // Rapid repeat taps are dropped so that only one viewer dialog opens per burst of
            // clicks.
            if (!isClickOverCheckTime(new Date().getTime())) {
                return;
            }
            // The viewer draws images through a WebView, so it stops here with an error dialog
            // when no WebView core is available.
            if (!isExistWebViewCore()) {
                alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), getResources().getString(R.string.dlg_msgWebview_Core_not_exist), false, AlertDialogHelper.MessageType.alert);
                return;
            }

            // Reset on every open. It becomes true only when the shown attachment has to be
            // fetched.
            isImageFromServer = false;
            // The tag must parse as an int. A non-numeric tag throws NumberFormatException before
            // any dialog is built.
            final int position = Integer.valueOf(v.getTag().toString());

            LayoutInflater li = (LayoutInflater) contextMAM.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = li.inflate(R.layout.schedule_note_imageview, (ViewGroup) findViewById(R.id.schedule_note_imageview_llImageViewAll));
            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            itemTraceNoteAtt = lstAttInfo.get(position);

            ImageButton ibExit = (ImageButton) view.findViewById(R.id.schedule_note_imageview_ibExit);
            ibExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            wvImage = (WebView) view.findViewById(R.id.schedule_note_imageview_wvImage);
            // The cache is cleared and disabled so that an image file rewritten under the same
            // path is not shown from a stale copy.
            wvImage.clearCache(true);

            wvImage.getSettings().setSupportZoom(true);
            wvImage.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            wvImage.getSettings().setBuiltInZoomControls(true);
            wvImage.getSettings().setAllowFileAccess(true);
            wvImage.getSettings().setLoadWithOverviewMode(true);
            wvImage.getSettings().setUseWideViewPort(true);
            // The login token travels in the user agent string, so the image requests carry it
            // without extra headers.
            wvImage.getSettings().setUserAgentString("token=" + appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true));

            // The WebView holds the viewer's state. The default tag is the current list index and
            // tag_img_load_id is the load id. The prev and next handlers read both back and shift
            // them together.
            wvImage.setTag(v.getTag().toString());
            wvImage.setTag(R.id.tag_img_load_id, v.getTag(R.id.tag_img_load_id).toString());

            pbImage = (ProgressBar) view.findViewById(R.id.schedule_note_imageview_pbImage);
            pbImage.setVisibility(View.GONE);

            tvOriginal = (TextView) view.findViewById(R.id.schedule_note_imageview_tvOriginal);
            // Taken from the tag rather than from position, so that it matches what the arrows
            // read later.
            int currentPosition = Integer.valueOf(wvImage.getTag().toString());

            // Only "Y" (in any case) counts as already downloaded. Anything else goes to the fetch
            // branch, and a null value throws.
            if (itemTraceNoteAtt.getApp_is_download().equalsIgnoreCase("Y")) {
                gsImageFilePath = imageFileUtility.getBigPhotoPath() + "/" + itemTraceNoteAtt.getAtt_path();
                // The local file is wrapped in HTML and loaded under an http base URL.
                // "about:blank" is the history entry.
                wvImage.loadDataWithBaseURL("http://noneed.url", AppUtility.getHtml(gsImageFilePath), "text/html", "UTF-8", "about:blank");

                if (tvOriginal != null) {
                    if (imageFileUtility.isOriginalBigPhoto(itemTraceNoteAtt.getAtt_path())) {
                        tvOriginal.setVisibility(View.VISIBLE);
                    } else {
                        tvOriginal.setVisibility(View.GONE);
                    }
                }
            } else {
                // The path is cleared so that the download button cannot save the previously shown
                // image while this one is still being fetched.
                gsImageFilePath = "";
                wvImage.loadUrl("about:blank");
                // A fetched file is stored under its file id. A downloaded one is looked up by
                // att_path.
                String filePathName = imageFileUtility.getBigPhotoPath() + "/" + itemTraceNoteAtt.getFile_id();
                if (tvOriginal != null) {
                    tvOriginal.setVisibility(View.GONE);
                }
                // The load id goes with the request. Because prev and next move it by one in step
                // with the index, each request is tied to one viewer position.
                getImage(itemTraceNoteAtt.getAtt_url(), filePathName, wvImage.getTag(R.id.tag_img_load_id).toString());
                isImageFromServer = true;
            }

            final EditText edtRemark = (EditText) view.findViewById(R.id.schedule_note_imageview_edtRemark);
            edtRemark.setText(itemTraceNoteAtt.getAtt_desc());
            // The remark is shown read-only in this viewer.
            edtRemark.setEnabled(false);

            ImageButton ibDownLoad = (ImageButton) view.findViewById(R.id.schedule_note_imageview_ibDownLoad);
            ibDownLoad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isClickOverCheckTime(new Date().getTime())) {
                        return;
                    }
                    // This saves whatever gsImageFilePath holds at tap time. That is an empty
                    // string while a fetched image has not yet been given a path.
                    saveImageToSDCard(schedule_detail.this, gsImageFilePath);
                }
            });

            final ImageView ivPre = (ImageView) view.findViewById(R.id.schedule_note_imageview_ivPre);
            final ImageView ivNext = (ImageView) view.findViewById(R.id.schedule_note_imageview_ivNext);
            // The arrows are hidden at the ends of the list. For example, with 3 attachments and
            // index 2, next is hidden. With a single attachment, both arrows are hidden.
            if (currentPosition <= 0) {
                ivPre.setVisibility(View.INVISIBLE);
            }
            if (currentPosition >= (lstAttInfo.size() - 1)) {
                ivNext.setVisibility(View.INVISIBLE);
            }
            ivPre.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stepping back always leaves a later item, so next is shown again.
                    ivNext.setVisibility(View.VISIBLE);
                    // The current remark text is written back into the item before switching, so
                    // it is kept when the user returns.
                    itemTraceNoteAtt.setAtt_desc(edtRemark.getText().toString());
                    int index = Integer.valueOf(wvImage.getTag().toString());
                    int id = Integer.valueOf(wvImage.getTag(R.id.tag_img_load_id).toString());
                    // At index 0 the click does nothing. The arrow hides itself once the new index
                    // reaches 0.
                    if (index > 0) {
                        index = index - 1;
                        id = id - 1;
                        if (index <= 0) {
                            view.setVisibility(View.GONE);
                        }
                        itemTraceNoteAtt = lstAttInfo.get(index);
                        // An Integer is stored here while the initial tag is a String. Both are
                        // read through toString(), so either form works.
                        wvImage.setTag(index);
                        wvImage.setTag(R.id.tag_img_load_id, String.valueOf(id));
                        if (itemTraceNoteAtt.getApp_is_download().equalsIgnoreCase("Y")) {
                            gsImageFilePath = imageFileUtility.getBigPhotoPath() + "/" + itemTraceNoteAtt.getAtt_path();
                            wvImage.loadDataWithBaseURL("http://noneed.url", AppUtility.getHtml(gsImageFilePath), "text/html", "UTF-8", "about:blank");
                            if (tvOriginal != null) {
                                if (imageFileUtility.isOriginalBigPhoto(itemTraceNoteAtt.getAtt_path())) {
                                    tvOriginal.setVisibility(View.VISIBLE);
                                } else {
                                    tvOriginal.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            gsImageFilePath = "";
                            wvImage.loadUrl("about:blank");
                            String filePathName = imageFileUtility.getBigPhotoPath() + "/" + itemTraceNoteAtt.getFile_id();
                            if (tvOriginal != null) {
                                tvOriginal.setVisibility(View.GONE);
                            }
                            getImage(itemTraceNoteAtt.getAtt_url(), filePathName, wvImage.getTag(R.id.tag_img_load_id).toString());
                            isImageFromServer = true;
                        }
                        edtRemark.setText(itemTraceNoteAtt.getAtt_desc());
                    }
                }
            });

            ivNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Mirror of the previous-arrow handler. Stepping forward always leaves an
                    // earlier item, so previous is shown again.
                    ivPre.setVisibility(View.VISIBLE);
                    itemTraceNoteAtt.setAtt_desc(edtRemark.getText().toString());
                    int index = Integer.valueOf(wvImage.getTag().toString());
                    int id = Integer.valueOf(wvImage.getTag(R.id.tag_img_load_id).toString());

                    // At the last index the click does nothing. The arrow hides itself once the
                    // new index reaches the last position.
                    if (index < (lstAttInfo.size() - 1)) {
                        index = index + 1;
                        id = id + 1;
                        if (index >= (lstAttInfo.size() - 1)) {
                            view.setVisibility(View.GONE);
                        }
                        itemTraceNoteAtt = lstAttInfo.get(index);
                        wvImage.setTag(index);
                        wvImage.setTag(R.id.tag_img_load_id, String.valueOf(id));

                        if (itemTraceNoteAtt.getApp_is_download().equalsIgnoreCase("Y")) {
                            gsImageFilePath = imageFileUtility.getBigPhotoPath() + "/" + itemTraceNoteAtt.getAtt_path();
                            wvImage.loadDataWithBaseURL("http://noneed.url", AppUtility.getHtml(gsImageFilePath), "text/html", "UTF-8", "about:blank");
                            if (tvOriginal != null) {
                                if (imageFileUtility.isOriginalBigPhoto(itemTraceNoteAtt.getAtt_path())) {
                                    tvOriginal.setVisibility(View.VISIBLE);
                                } else {
                                    tvOriginal.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            gsImageFilePath = "";
                            wvImage.loadUrl("about:blank");
                            String filePathName = imageFileUtility.getBigPhotoPath() + "/" + itemTraceNoteAtt.getFile_id();
                            if (tvOriginal != null) {
                                tvOriginal.setVisibility(View.GONE);
                            }
                            getImage(itemTraceNoteAtt.getAtt_url(), filePathName, wvImage.getTag(R.id.tag_img_load_id).toString());
                            isImageFromServer = true;
                        }

                        edtRemark.setText(itemTraceNoteAtt.getAtt_desc());
                    }
                }
            });



            ImageView ivDelete = (ImageView) view.findViewById(R.id.schedule_note_imageview_ivDelete);
            // Deleting is not offered from this viewer.
            ivDelete.setVisibility(View.INVISIBLE);

            // This uses a device-default full-screen theme. The dialog is kept in a field so that
            // the exit button can dismiss it.
            dialog = new AlertDialog.Builder(contextMAM, android.R.style.Theme_DeviceDefault).create();
            WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
            getWindowManager().getDefaultDisplay();
            // The window attributes are copied before show() and applied after it, because the
            // window's layout parameters are only honoured once the dialog is showing.
            wmlp.copyFrom(dialog.getWindow().getAttributes());

            // The viewer closes only through the exit button, not through back or an outside
            // touch.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            dialog.getWindow().setAttributes(wmlp);

            ((AppBaseActivity) mContext).addDialogContentViewWithInsets(dialog, view, wmlp);
        }

        final schedule_detail getOuterActivity() {
            return schedule_detail.this;
        }
    }


    /**
     * Adapter over lstAid, which must be non-null when getCount runs. Rows are display-only:
     * getItem returns null and every id is 0.
     */
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater lifInflater;
        private int prePosition = -1;

        public MyAdapter(Context context) {
            lifInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return lstAid.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Standard view recycling. A new row is inflated only when no recycled view is given,
            // and its child views are cached in a ViewHolder set as the row's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = lifInflater.inflate(R.layout.schedule_note_aidlist_item, null);
                holder.llMessage = (LinearLayout) convertView.findViewById(R.id.schedule_note_aidlist_item_llMessage);
                holder.llListItem = (LinearLayout) convertView.findViewById(R.id.schedule_note_aidlist_item_llListItem);
                holder.tvAidData = (TextView) convertView.findViewById(R.id.schedule_note_aidlist_item_tvAidData);
                holder.ivSelect = (ImageView) convertView.findViewById(R.id.schedule_note_aidlist_item_ivSelect);
                holder.ivDelete = (ImageView) convertView.findViewById(R.id.schedule_note_aidlist_item_ivDelete);
                holder.llFavorite = (LinearLayout) convertView.findViewById(R.id.schedule_note_aidlist_item_llFavorite);
                holder.ivFavorite = (ImageView) convertView.findViewById(R.id.schedule_note_aidlist_item_ivFavorite);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The layout params are reset on every bind, so a recycled row never keeps its earlier
            // sizing.
            holder.llMessage.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            holder.tvAidData.setText(lstAid.get(position).getAidDesc().toString());
            // The aid id is kept as a String tag on the text view, so the row's aid can be found
            // from the view.
            holder.tvAidData.setTag(String.valueOf(lstAid.get(position).getAidID()));
            // Selection, delete and favorite controls are reset and hidden on every bind, so a
            // recycled row never shows another row's state.
            holder.ivSelect.setSelected(false);
            holder.ivSelect.setVisibility(View.GONE);
            holder.ivDelete.setVisibility(View.GONE);
            holder.ivFavorite.setVisibility(View.GONE);
            return convertView;
        }
    }

    /**
     * Entries of the job "more" menu, each with a code, an index, an icon and a label resource.
     * "none" has label 0, meaning no string resource.
     */
    public enum JobMoreList {
        none("none", 0, R.drawable.app7, 0),
        JobAssignChange("JobAssignChange", 1, R.drawable.app15, R.string.upd_assign_person),
        JobCancel("JobCancel", 2, R.drawable.app14, R.string.schedule_Detail_cancel_job_title),
        JobChangeInfo("JobChangeInfo", 3, R.drawable.change_task_content, R.string.change_job_info),
        SendBackJob("SendBackJob", 4, R.drawable.job_reject, R.string.schedule_detail_send_back_job),
        UpdateJobProcStatus("UpdateJobProcStatus", 5, R.drawable.change_task_content, R.string.schedule_detail_update_job_process_status),
        JobRenew("JobRenew", 6, R.drawable.app5, R.string.schedule_detail_job_renew),
        CopyTask("CopyTask", 7, R.drawable.app5, R.string.copy_task),
        AllowJobMsg("AllowJobMsg", 8, R.drawable.app10, R.string.schedule_note_type_JobMsg),
        StockQuery("StockQuery", 9, R.drawable.app10, R.string.stock_query),
        JobHelp("JobHelp", 10, R.drawable.app18, R.string.setting_help);

        private String code;
        private int index;
        private int intImageID;
        private int intStringID;

        JobMoreList(String code, int index, int intImageID, int intStringID) {
            this.code = code;
            this.index = index;
            this.intImageID = intImageID;
            this.intStringID = intStringID;
        }

        /**
         * Linear scan by index. Returns null when no entry has that index.
         */
        public static String getCode(int index) {
            String code = null;
            for (JobMoreList item : JobMoreList.values()) {
                if (item.getIndex() == index) {
                    code = item.code;
                    break;
                }
            }
            return code;
        }

        /**
         * Case-insensitive match on the code. An unknown or null code returns null, so callers
         * must check the result.
         */
        public static JobMoreList getJobMoreList(String code) {
            for (JobMoreList item : JobMoreList.values()) {
                if (item.getCode().equalsIgnoreCase(code)) {
                    return item;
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

        /**
         * These setters change the shared enum constant itself. A change is seen everywhere the
         * entry is used for the rest of the process, and the lookups above search by the new
         * values.
         */
        public void setCode(String code) {
            this.code = code;
        }

        public void setImageID(int intImageID) {
            this.intImageID = intImageID;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public void setStringID(int intStringID) {
            this.intStringID = intStringID;
        }

        public String getCode() {
            return code;
        }
    }

    /**
     * Caches the child views of one aid list row so that getView can skip findViewById on recycled
     * rows.
     */
    public final class ViewHolder {
        public LinearLayout llMessage;
        public LinearLayout llListItem;
        public TextView tvAidData;
        public ImageView ivSelect;
        public ImageView ivDelete;
        public LinearLayout llFavorite;
        public ImageView ivFavorite;
    }
}
