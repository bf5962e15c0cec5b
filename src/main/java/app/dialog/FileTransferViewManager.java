/*
 * Builds row views for attachment files and keeps them addressable by file id while uploads run.
 * createFileView makes plain rows and records them in fileViews; createUploadView makes upload
 * rows, stores their widgets as view tags and registers them in uploadViews, where updateProgress,
 * onUploadError, onUploadFinish, updateRemark and removeUploadView look them up by id. Neither
 * builder returns its view; each passes it to the listener, so setListener must come first for the
 * caller to receive rows. showRemarkDialog opens a modal editor whose buttons report back through
 * Handler messages carrying currentFileId.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item_schedule.TraceImageHelper;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.util.HashMap;
import java.util.List;

/**
 * Each instance keeps its own view maps, open dialog and edited id, so rows built by one manager
 * are unknown to another.
 */
@SuppressLint("InflateParams")
public class FileTransferViewManager {
    public static final String TAG = "FileTransferViewManager";
    private Context context;
    private AppMain appMain = null;
    private Dialog dialog;

    /**
     * Raw map from file id to upload row; entries are added by createUploadView, moved to a new
     * key by onUploadFinish and dropped by removeUploadView, and lookups need a cast to View.
     */
    private HashMap uploadViews = new HashMap<String, View>();
    /**
     * Map from file id to plain file row; building a second row with the same id replaces the
     * earlier entry.
     */
    private HashMap fileViews = new HashMap<String, View>();

    /**
     * Id shown in the remark dialog; its buttons read it when clicked, and onUploadFinish renames
     * it so a dialog opened before an upload finished reports the new id.
     */
    private String currentFileId = "";
    /**
     * May be null; every call site checks it, so events go nowhere until setListener is called.
     */
    private FileTransferListener listener;
    /**
     * Read only when createFileView builds a row, so changing it does not restyle rows already
     * built.
     */
    private boolean showThumbnails = false;

    public FileTransferViewManager(Context context) {
        this.context = context;
        appMain = (AppMain) context.getApplicationContext();
    }

    /**
     * 파일 뷰를 생성한다
     *
     * @param item
     */
    public void createFileView(final ItemAppFile item) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, new String[]{"createFileListView"});

        // Inflated with no parent and not attached; the caller attaches the row when it receives
        // it through onCreateFileViewFinish.
        View flragment_view = LayoutInflater.from(context).inflate(R.layout.fragment_file_transmission, null, false);

        TextView tvFileName = flragment_view.findViewById(R.id.fragment_file_transmission_tvFileName);
        TextView tvFileSize = flragment_view.findViewById(R.id.fragment_file_transmission_tvFileSize);
        TextView tvAttDesc = flragment_view.findViewById(R.id.fragment_file_transmission_tvFileMemo);
        TextView tvMessage = flragment_view.findViewById(R.id.fragment_file_transmission_tvTransReTry);
        ImageView ivFileIcon = flragment_view.findViewById(R.id.fragment_file_transmission_ivFileIcon);

        ImageView ivImageThumb = flragment_view.findViewById(R.id.fragment_file_transmission_ivThumb);

        ImageView ivEdit = flragment_view.findViewById(R.id.fragment_file_transmission_ivEdit);
        LinearLayout llFileEdit = flragment_view.findViewById(R.id.fragment_file_transmission_llEdit);

        FrameLayout flFileProgressBar = flragment_view.findViewById(R.id.fragment_file_transmission_flProgressBar);

        ProgressBar pbFileProgress = flragment_view.findViewById(R.id.fragment_file_transmission_pbTransStatus);
        TextView tvFileStatus = flragment_view.findViewById(R.id.fragment_file_transmission_tvFinish);

        tvFileName.setText(item.getFile_name());
        tvFileSize.setText(item.getFile_size());
        tvAttDesc.setText(item.getAtt_desc());

        // Existing files have no editing, progress or finish state, so those parts are hidden
        // here, unlike in createUploadView.
        llFileEdit.setVisibility(View.GONE);
        flFileProgressBar.setVisibility(View.GONE);
        ivEdit.setVisibility(View.GONE);
        tvFileStatus.setVisibility(View.GONE);

        // Lets whoever receives the row recover its ItemAppFile from the view.
        flragment_view.setTag(R.id.tag_item, item);

        //썸네일 사용 시 이미지 파일은 썸네일로 표시
        if (showThumbnails && TraceImageHelper.isImage(item.getFile_name())) {
            // The thumbnail has its own click handler, so a tap on it reports onImageThumbClick
            // while a tap elsewhere on the row reports onFileClick.
            ivImageThumb.setVisibility(View.VISIBLE);
            ivFileIcon.setVisibility(View.GONE);
            ivImageThumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onImageThumbClick(item);
                    }
                }
            });
            flragment_view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onFileClick(item.getFile_id());
                    }
                }
            });

        } else {
            ivImageThumb.setVisibility(View.GONE);
            ivFileIcon.setVisibility(View.VISIBLE);

            flragment_view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, new String[]{"v.id=" + v.getId()});
                    if (listener != null) {
                        listener.onFileClick(item.getFile_id());
                    }
                }
            });
        }

        fileViews.put(item.getFile_id(), flragment_view);


        // The row is not returned, so this callback is how the caller receives it; with no
        // listener set the row exists only in fileViews.
        if (listener != null) {
            listener.onCreateFileViewFinish(flragment_view);
        }
    }

    /**
     * 업로드 되는 파일뷰를 생성한다.
     *
     * @param item
     */
    @SuppressLint({"InflateParams", "ResourceAsColor"})
    public void createUploadView(final ItemAppFile item) {

        // Same layout as createFileView, but the edit icon, progress frame and status are left in
        // their layout state instead of being hidden.
        View flragment_view = LayoutInflater.from(context).inflate(R.layout.fragment_file_transmission, null, false);

        ImageView ivImageThumb = (ImageView) flragment_view.findViewById(R.id.fragment_file_transmission_ivThumb);

        TextView tvFileName = (TextView) flragment_view.findViewById(R.id.fragment_file_transmission_tvFileName);
        TextView tvFileSize = (TextView) flragment_view.findViewById(R.id.fragment_file_transmission_tvFileSize);
        TextView tvAttDesc = (TextView) flragment_view.findViewById(R.id.fragment_file_transmission_tvFileMemo);
        TextView tvMessage = (TextView) flragment_view.findViewById(R.id.fragment_file_transmission_tvTransReTry);
        ImageView ivFileIcon = (ImageView) flragment_view.findViewById(R.id.fragment_file_transmission_ivFileIcon);

        ImageView ivEdit = (ImageView) flragment_view.findViewById(R.id.fragment_file_transmission_ivEdit);


        FrameLayout flFileProgressBar = (FrameLayout) flragment_view.findViewById(R.id.fragment_file_transmission_flProgressBar);
        ProgressBar pbFileProgress = (ProgressBar) flragment_view.findViewById(R.id.fragment_file_transmission_pbTransStatus);
        TextView tvFileStatus = (TextView) flragment_view.findViewById(R.id.fragment_file_transmission_tvFinish);


        tvFileName.setText(item.getFile_name());
        tvFileSize.setText(item.getFile_size());
        tvAttDesc.setText(item.getAtt_desc());
        // Every upload row starts empty; the status switch below may move it to 100.
        pbFileProgress.setProgress(0);

        tvMessage.setText(R.string.schedule_jobadd_attached_msg_send_wait);

        // These tags keep direct references to the row's widgets so updateProgress, onUploadError,
        // updateRemark and onUploadFinish can reach them through the uploadViews entry alone.
        flragment_view.setTag(R.id.tag_item, item);
        flragment_view.setTag(R.id.tag_file_progressbar, pbFileProgress);
        flragment_view.setTag(R.id.tag_file_flprogressbar, flFileProgressBar);
        flragment_view.setTag(R.id.tag_file_memo, tvAttDesc);

        flragment_view.setTag(R.id.tag_file_message, tvMessage);

        flragment_view.setTag(R.id.tag_file_status, tvFileStatus);

        flragment_view.setTag(R.id.tag_file_edit, ivEdit);
        // The edit icon carries the file id too; onUploadFinish rewrites this tag when the id
        // changes.
        ivEdit.setTag(R.id.tag_itemkey, item.getFile_id());
        ivEdit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, new String[]{"v.id=" + v.getId()});
                if (listener != null) {
                    // The id is read from the captured item at click time, so a later setFile_id
                    // on that same object changes what is reported.
                    listener.onFileDataEditClick(v, item.getFile_id());
                }
            }
        });
        flFileProgressBar.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, new String[]{"v.id=" + v.getId()});
                if (listener != null) {
                    listener.onProgressBarClick(item.getFile_id());
                }
            }
        });
        // Must be registered before the status switch: updateProgress and onUploadError find the
        // row only through uploadViews and do nothing otherwise.
        uploadViews.put(item.getFile_id(), flragment_view);


        // Restores the row from the item's stored upload code; a null code throws
        // NullPointerException and an unknown code leaves the row without any progress update.
        if (item.getApp_is_upload().equalsIgnoreCase(ItemAppFile.emUploadStatus.wait.getCode())) {
            updateProgress(item.getFile_id(), 0, false);
        } else if (item.getApp_is_upload().equalsIgnoreCase(ItemAppFile.emUploadStatus.upload.getCode())) {
            // An item still marked as uploading is put back to waiting and shown at 0, so its
            // transfer is treated as not started.
            item.setApp_is_upload(ItemAppFile.emUploadStatus.wait.getCode());
            updateProgress(item.getFile_id(), 0, false);
        } else if (item.getApp_is_upload().equalsIgnoreCase(ItemAppFile.emUploadStatus.finish.getCode())) {
            // A finished item shows 100 and, because bFinish is true, fires onProgressBarFinish.
            updateProgress(item.getFile_id(), 100, true);
        } else if (item.getApp_is_upload().equalsIgnoreCase(ItemAppFile.emUploadStatus.error.getCode())) {
            // Error rows are reported with an empty message.
            onUploadError(item.getFile_id(), "");
        }

        // Finish or error callbacks from the switch above reach the listener before this one,
        // while the caller has not yet attached the row.
        if (listener != null) {
            listener.onCreateUploadViewFinish(flragment_view);
        }
    }

    /**
     * 업로딩 중인 Id의 뷰
     *
     * @param fileId
     * @return
     */
    public View getUploadView(String fileId) {
        // Returns null when no upload row is registered under this exact, case-sensitive id.
        View view = null;

        if (uploadViews != null && uploadViews.size() > 0) {
            view = (View) uploadViews.get(fileId);
        }
        return view;
    }

    /**
     * Synchronized on the manager; hides the soft keyboard only when the input method is active
     * and a view is given to supply the window token.
     */
    protected synchronized void hideKeyboard(Context context, View viewWindow) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (viewWindow != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(viewWindow.getWindowToken(), 0);
        }
    }

    /**
     * 업로딩 완료 후 뷰삭제
     *
     * @param llLayout
     * @param file_id
     */
    public void removeUploadView(LinearLayout llLayout, String file_id) {

        // Unknown ids are ignored; a known row is detached from llLayout and forgotten, so later
        // progress calls for that id do nothing.
        if (uploadViews.containsKey(file_id)) {
            llLayout.removeView((View) uploadViews.get(file_id));
            uploadViews.remove(file_id);
        }
    }

    public void setShowThumbnails(boolean bUse) {
        this.showThumbnails = bUse;
    }

    /**
     * 업로딩 에러 설정
     *
     * @param file_id
     * @param message
     */
    public void onUploadError(String file_id, String message) {
        // Errors for ids without an upload row are dropped; for a registered row only the listener
        // is informed, with the message passed through unchanged.
        View view = (View) uploadViews.get(file_id);
        if (view != null) {
            TextView tvMessage = (TextView) view.getTag(R.id.tag_file_message);
            TextView tvFileMemo = (TextView) view.getTag(R.id.tag_file_memo);
            TextView tvFileStatus = (TextView) view.getTag(R.id.tag_file_status);

            FrameLayout flprogressbar = (FrameLayout) view.getTag(R.id.tag_file_flprogressbar);
            ProgressBar pbFileProgress = (ProgressBar) view.getTag(R.id.tag_file_progressbar);

            if (listener != null) {
                listener.onProgressBarError(file_id, message);
            }
        }

    }

    /**
     * 업로딩 진행 상태 표시
     *
     * @param file_id
     * @param total
     * @param bFinish
     */
    public void updateProgress(String file_id, int total, boolean bFinish) {
        // Unknown ids are ignored. Example: updateProgress(id, 0, false) shows the progress frame,
        // sets the bar to 0, hides the status text and restores the waiting message;
        // updateProgress(id, 100, true) sets 100 and calls onProgressBarFinish(id, 100).
        View view = (View) uploadViews.get(file_id);
        if (view != null) {
            TextView tvMessage = (TextView) view.getTag(R.id.tag_file_message);
            TextView tvFileMemo = (TextView) view.getTag(R.id.tag_file_memo);
            TextView tvFileStatus = (TextView) view.getTag(R.id.tag_file_status);

            FrameLayout flprogressbar = (FrameLayout) view.getTag(R.id.tag_file_flprogressbar);
            ProgressBar pbFileProgress = (ProgressBar) view.getTag(R.id.tag_file_progressbar);

            if (flprogressbar != null && flprogressbar.getVisibility() != View.VISIBLE) {
                flprogressbar.setVisibility(View.VISIBLE);
            }

            if (pbFileProgress != null) {
                pbFileProgress.setProgress(total);
            }

            // Only 0 resets the status and message; values from 1 to 100 change the bar alone.
            if (total == 0) {
                if (tvFileStatus != null) {
                    tvFileStatus.setVisibility(View.INVISIBLE);
                }
                if (tvMessage != null) {
                    tvMessage.setText(R.string.schedule_jobadd_attached_msg_send_wait);
                }
            }

            // Finish is signalled by bFinish, not by total reaching 100, and the listener receives
            // total as passed.
            if (bFinish && listener != null) {

                listener.onProgressBarFinish(file_id, total);
            }
        }
    }

    /**
     * 업로딩 완료시 업로딩 상태 변경
     *
     * @param oldFileId
     * @param newFileId
     * @param listItem
     */
    public void onUploadFinish(String oldFileId, String newFileId, List listItem) {

        // Scans for the first item whose id matches oldFileId ignoring case; elements must be
        // ItemAppFile or the cast throws ClassCastException.
        for (Object item : listItem) {
            ItemAppFile userItem = (ItemAppFile) item;

            if (!userItem.getFile_id().equalsIgnoreCase(oldFileId)) continue;
            // The matched item is marked finished and takes the new id even when both ids are
            // equal.
            userItem.setApp_is_upload(ItemAppFile.emUploadStatus.finish.getCode());
            userItem.setFile_id(newFileId);
            // Re-keying is needed only when the id actually changed; the row, its item tag and the
            // edit icon's id tag all move to newFileId.
            if (!oldFileId.equalsIgnoreCase(newFileId)) {
                //현재 업로딩 목록에 해당 파일이 있다면
                if (uploadViews.containsKey(oldFileId)) {

                    View view = (View) uploadViews.get(oldFileId);
                    view.setTag(R.id.tag_item, userItem);
                    ImageView ivEdit = (ImageView) view.getTag(R.id.tag_file_edit);
                    if (ivEdit != null) {
                        ivEdit.setTag(R.id.tag_itemkey, newFileId);
                    }
                    uploadViews.remove(oldFileId);
                    uploadViews.put(newFileId, view);
                }

                // Keeps an open remark dialog pointing at the renamed file.
                if (oldFileId.equalsIgnoreCase(currentFileId)) {
                    currentFileId = newFileId;
                }

            }
            // Stops at the first match, so duplicate ids later in the list keep their old state.
            break;
        }

        // Runs even when no item matched. Example: renaming tmp-1 to 77 first moves the row to key
        // 77, so this call finds it, shows 100 and calls onProgressBarFinish(77, 100); if nothing
        // matched and the ids differ, the row stays under tmp-1 and this call does nothing.
        updateProgress(newFileId, 100, true);

    }

    /**
     * Click handlers read the field when clicked, so a new listener also serves rows built
     * earlier, but onCreate...Finish callbacks reach only listeners set before the row is built.
     */
    public void setListener(FileTransferListener listener) {
        this.listener = listener;

    }

    /**
     * Every callback is made synchronously from the manager's methods or from view click handlers,
     * so it runs on the caller's thread, which for clicks is the UI thread.
     */
    public static interface FileTransferListener {
        /**
         * 파일뷰 생성 종료
         *
         * @param fileView
         */
        void onCreateFileViewFinish(View fileView);

        /**
         * 업로드 파일뷰 생성 종료
         *
         * @param uploadView
         */
        void onCreateUploadViewFinish(View uploadView);

        /**
         * 파일 선택
         *
         * @param file_id
         */
        void onFileClick(String file_id);

        /**
         * 파일 설명 변경/입력
         *
         * @param view
         * @param file_id
         */
        void onFileDataEditClick(View view, String file_id);

        /**
         * 프로그래스 바 해제
         *
         * @param file_id
         * @param total
         */
        void onProgressBarFinish(String file_id, int total);

        /**
         * 프로그래스 바 클릭
         *
         * @param file_id
         */
        void onProgressBarClick(String file_id);

        /**
         * 프로그래스 바 업로딩 에러
         *
         * @param file_id
         * @param error
         */
        void onProgressBarError(String file_id, String error);

        /**
         * 이미지 썸네일 선택
         *
         * @param item
         */
        void onImageThumbClick(ItemAppFile item);

    }

    /**
     * 파일 설명 작성
     *
     * @param handler
     * @param itemFile
     */
    public void showRemarkDialog(final Handler handler, ItemAppFile itemFile) {

        currentFileId = itemFile.getFile_id();
        dialog = new Dialog(context, R.style.mydialog);
        // The throwaway FrameLayout parent lets the layout's root params resolve without attaching
        // the view.
        View mview = LayoutInflater.from(context).inflate(R.layout.fragment_dialog_file_remark, new FrameLayout(context), false);
        final TextView tvTitle = (TextView) mview.findViewById(R.id.fragment_dialog_file_remark_tvTitle);

        ImageButton ibExit = (ImageButton) mview.findViewById(R.id.fragment_dialog_file_remark_ibExit);
        LinearLayout llFinishLayout = (LinearLayout) mview.findViewById(R.id.fragment_dialog_file_remark_llFinish);
        final EditText edtRemark = (EditText) mview.findViewById(R.id.fragment_dialog_file_remark_edtContent);
        Button btnFinish = (Button) mview.findViewById(R.id.fragment_dialog_file_remark_btnFinish);
        Button btnRemarkClear = (Button) mview.findViewById(R.id.fragment_dialog_file_remark_btnCancel);
        Button btnDeleteFile = (Button) mview.findViewById(R.id.fragment_dialog_file_remark_btnDelete);
        final TextView tvRemarkWord = (TextView) mview.findViewById(R.id.fragment_dialog_file_remark_tvContentCount);
        TextView tvFileName = (TextView) mview.findViewById(R.id.fragment_dialog_file_remark_tvFileName);

        // The exit icon and the cancel button both send what 2004 with no data, so the handler
        // cannot tell them apart.
        ibExit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hideKeyboard(context, v);
                Message message = new Message();
                message.what = 2004;
                handler.sendMessage(message);

                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });

        btnRemarkClear.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hideKeyboard(context, v);
                Message message = new Message();
                message.what = 2004;
                handler.sendMessage(message);

                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });

        // Delete sends what 2007 with the current file id under BUNDLE_FILE_ID; no row is removed
        // here.
        btnDeleteFile.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hideKeyboard(context, v);

                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("BUNDLE_FILE_ID", currentFileId);

                message.setData(bundle);

                message.what = 2007;
                handler.sendMessage(message);

                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });

        btnFinish.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hideKeyboard(context, v);
                String content = edtRemark.getText().toString();


                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("BUNDLE_FILE_ID", currentFileId);
                bundle.putString("BUNDLE_FILE_CONTENT", content);

                message.setData(bundle);

                // Confirm sends what 2006 with BUNDLE_FILE_ID and the unmodified text under
                // BUNDLE_FILE_CONTENT.
                message.what = 2006;
                handler.sendMessage(message);

                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });

        edtRemark.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Shows the current length over the integer resource limit; for example 12 typed
                // characters against a limit of 200 read 12/200.
                tvRemarkWord.setText(s.length() + "/" + context.getResources().getInteger(R.integer.fragment_dialog_file_remark_edtRemark_MaxLen));
            }

            @Override
            public void beforeTextChanged(CharSequence s,
                                          int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });


        // The zero counter must be set before the setText below, because that setText fires
        // afterTextChanged and so an existing description at once shows its real length.
        tvRemarkWord.setText("0/" + context.getResources().getInteger(R.integer.fragment_dialog_file_remark_edtRemark_MaxLen));
        tvFileName.setText(itemFile.getFile_name());
        edtRemark.setText(itemFile.getAtt_desc());

        dialog.setContentView(mview);
        // Neither back nor an outside touch closes the dialog, so it ends only through the four
        // buttons, each of which sends a message to the handler.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 파일 설명 변경하기
     *
     * @param item
     */
    public void updateRemark(ItemAppFile item) {
        // Only upload rows are updated; rows from createFileView are not in uploadViews. Entries
        // there come only from createUploadView, so the memo tag is set.
        View view = (View) uploadViews.get(item.getFile_id());
        if (view != null) {
            TextView tvFileMemo = (TextView) view.getTag(R.id.tag_file_memo);
            tvFileMemo.setText(item.getAtt_desc());
        }
    }
}
