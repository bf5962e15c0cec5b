/*
 * Builds modal Android dialogs: a selectable item list, a job list and a text box, each reporting
 * the user's action to a Handler as a Message rather than returning a value. The list dialogs copy
 * the caller's items into the factory's shared list, and the inner ListAdapter displays that list,
 * filters it by space-separated words typed in the search field, sorts it by one of two order keys
 * and toggles multi-selection. Taps send codes 2001, 2002, 2003, 2004 or 2005, and items are
 * turned into the "data" string by ItemListData. None of the dialogs can be closed by back or an
 * outside touch, and nothing here calls dismiss, so closing them is left to the code that receives
 * the messages. One factory holds a single item list and adapter, so each new dialog it builds
 * replaces what an earlier one from the same factory shows.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemListDataSubject;
import com.zallalio.servicejdc.app.schedule.schedule_manage_detail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;

public class ListDialogFactory {

    /**
     * Live list of the current list dialog's rows. It is handed to the adapter as its display
     * list, so the adapter's filter and sort change this same object, and every build call clears
     * and refills it.
     */
    private final List items = new ArrayList();
    /**
     * Adapter of the most recently built list dialog. Listeners created by earlier builds read
     * this field when they run, not the adapter that existed when they were created.
     */
    private ListDialogFactory.ListAdapter adapter;

    //將 px 值換算成 dp 值
    private int dpToPx(Context context, float px) {
        // Divides by density, so the result is in dp: 42 px at density 3.0 gives 14, and the int
        // cast truncates any fraction. The context must be an Activity, or the cast throws
        // ClassCastException.
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return (int) (px / metrics.density);
    }

    // list item dialog
    public Dialog createListDialog(Context context, String title, List displayItems, Handler handler, boolean isSearch, boolean Only1select, int wGravity){
        // Single-line rows with no order-by buttons: it passes bTwoLine false and, through the
        // next call, a null sOrderBy.
        return createListDialogWithFlag( context,  title,  displayItems,  handler,  isSearch, Only1select,  wGravity, false);
    }

    public Dialog createListDialogWithFlag(Context context, String title, List displayItems, Handler handler, boolean isSearch, boolean Only1select, int wGravity, boolean bTwoLine){
        // A null sOrderBy hides the order-by buttons. Rows are then still sorted by key 1 when the
        // first item has a non-empty first order key.
        return buildListDialog( context,  title,  displayItems,  handler,  isSearch, Only1select,  wGravity, bTwoLine, null);
    }

    /**
     * Only1select chooses the interaction: true sends one tapped item at once (2001), while false
     * makes taps toggle checkmarks and collects them on Finish (2002). bTwoLine lets long subjects
     * wrap instead of being cut off, and an sOrderBy of two or more labels shows two sort buttons
     * using its first two entries.
     */
    public Dialog buildListDialog(Context context, String title, List displayItems, Handler handler, boolean isSearch, boolean Only1select, int wGravity, boolean bTwoLine, String[] sOrderBy){
        final Dialog dialog = new Dialog(context,R.style.mydialog);
        View dialogView =  LayoutInflater.from(context).inflate(R.layout.new_fragment_dialog_list, new FrameLayout(context), false);
        final TextView tvTitle = dialogView.findViewById( R.id.new_fragment_dialog_list_tv_title );
        final LinearLayout llText =dialogView.findViewById(R.id.new_fragment_dialog_list_ll_text);

        final RelativeLayout rlSearch =dialogView.findViewById(R.id.new_fragment_dialog_list_rl_search);
        final EditText edtSearch =dialogView.findViewById(R.id.new_fragment_dialog_list_edt_search);
        final LinearLayout llOrderBy =dialogView.findViewById(R.id.new_fragment_dialog_list_ll_orderby);
        final Button btnOrderBy1 =dialogView.findViewById(R.id.new_fragment_dialog_list_btn_OrderBy1);
        final Button btnOrderBy2 =dialogView.findViewById(R.id.new_fragment_dialog_list_btn_OrderBy2);

        final ImageButton ibExit = dialogView.findViewById( R.id.new_fragment_dialog_list_ib_exit );
        final LinearLayout llListBottom = dialogView.findViewById( R.id.new_fragment_dialog_list_ll_listbottom );

        final LinearLayout llFinish = dialogView.findViewById( R.id.new_fragment_dialog_list_ll_finish );
        final Button btnFinish = dialogView.findViewById( R.id.new_fragment_dialog_list_btn_finish );
        final Button btnCancel = dialogView.findViewById( R.id.new_fragment_dialog_list_btn_cancel );

        final ListView lv = dialogView.findViewById( R.id.new_fragment_dialog_list_lv_data );


        // The text area is only used by the text dialog, which shares this layout.
        llText.setVisibility(View.GONE);

        tvTitle.setText(title);

        // Copies the caller's items, so later filtering and sorting do not change the caller's
        // list. The item objects are shared, so their selection flags do change.
        items.clear();
        items.addAll(displayItems);

        // Argument order is gravity, image mode, multi-line, word wrap. In single-select mode the
        // row icon shows each item's own image, or is hidden when that image id is -1. Otherwise
        // it shows the checked or unchecked mark.
        adapter = new ListDialogFactory.ListAdapter( context, items, wGravity, Only1select,false,bTwoLine );
        lv.setAdapter(adapter);

        if(isSearch) {
            rlSearch.setVisibility(View.VISIBLE);
        } else{
            rlSearch.setVisibility(View.GONE);
        }

        // Single-select needs no Finish/Cancel row because a tap already reports the choice.
        // Multi-select shows it so the user can confirm the checked set.
        if (Only1select) {
            llFinish.setVisibility(View.GONE);
            llListBottom.setVisibility(View.VISIBLE);
        } else {
            llFinish.setVisibility(View.VISIBLE);
            llListBottom.setVisibility(View.GONE);
        }

        //排序
        llOrderBy.setVisibility(View.GONE);
        // With two labels the first button starts disabled to mark key 1 as the active sort. An
        // array of length 0 or 1 shows no buttons and skips the initial sort.
        if(sOrderBy!=null){
            if(sOrderBy.length>1){
                llOrderBy.setVisibility(View.VISIBLE);
                btnOrderBy1.setText(sOrderBy[0]);
                btnOrderBy2.setText(sOrderBy[1]);

                btnOrderBy1.setEnabled(false);
                btnOrderBy2.setEnabled(true);
                adapter.sortByKey(0);
            }
        }
        else {
            // 進入切記要先做sort
            if (items.size() > 0) {
                // Only the first item is checked. If its first order key is empty the list keeps
                // the caller's order; otherwise every row is sorted by key 1 and then key 2.
                if (!((ItemListData) items.get(0)).getOrderbykey1().equalsIgnoreCase(""))
                    adapter.sortByKey(0);
            }
        }

        // The button of the active key is disabled, so it cannot be pressed again and the pair
        // always shows which order is in use.
        btnOrderBy1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnOrderBy1.setEnabled(false);
                btnOrderBy2.setEnabled(true);
                adapter.sortByKey(0);
            }
        });

        btnOrderBy2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnOrderBy1.setEnabled(true);
                btnOrderBy2.setEnabled(false);
                adapter.sortByKey(1);
            }
        });

        // The position is in the adapter's filtered and sorted list, so it is looked up through
        // the adapter and not in the caller's original list.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // 隱藏鍵盤
                hideKeyboard(context,view);

                // Only the message is sent; the dialog stays open until the handler closes it.
                if ( Only1select ) {
                    ItemListData item = (ItemListData) adapter.getItem(i);
                    Message milestone_msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("data", ItemListData.convItemToString(item));

                    milestone_msg.setData(bundle);
                    milestone_msg.what = 2001;
                    handler.sendMessage(milestone_msg);

                } else {
                    // In multi-select a tap only flips the checkmark, and nothing is reported
                    // until Finish is pressed.
                    adapter.toggleItem(i);
                }
            }
        });

        ibExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 隱藏鍵盤
                hideKeyboard(context,v);

                // The exit and cancel buttons tolerate a null handler. The row tap and Finish
                // paths call it without this check.
                if ( handler != null ) {
                    // send cancel message to handler
                    Message milestone_msg = new Message();
                    milestone_msg.what = 2004;

                    handler.sendMessage(milestone_msg);

                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 隱藏鍵盤
                hideKeyboard(context,v);

                if ( handler != null ) {
                    // send cancel message to handler
                    Message milestone_msg = new Message();
                    milestone_msg.what = 2004;

                    handler.sendMessage(milestone_msg);
                }
            }
        });


        btnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 隱藏鍵盤
                hideKeyboard(context,v);

                // Collects the checked items from the displayed list. Filtering always keeps
                // checked items, so a search term does not drop earlier selections.
                List items = adapter.getSelectedItems();

                Message milestone_msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString( "data", ItemListData.convListToString(items) );

                milestone_msg.setData(bundle);
                milestone_msg.what = 2002;
                // Sends 2002 even when nothing is checked. The "data" string then comes from an
                // empty list.
                handler.sendMessage( milestone_msg );
            }
        });

        final EditText edtSearchRef = edtSearch;
        edtSearchRef.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The right-hand icon follows the text: any input shows bi5_blue and empty input
                // shows the search icon. The touch listener below clears the field only when this
                // slot holds a drawable.
                if(edtSearchRef.isEnabled()){
                    Drawable drawable;
                    if(s.length()>0){
                        drawable = context.getResources().getDrawable(R.drawable.bi5_blue);
                    }
                    else{
                        drawable = context.getResources().getDrawable(R.drawable.search);
                    }
                    drawable.setBounds(0,0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
                    // Indices 0, 1 and 3 are the left, top and bottom drawables, which are passed
                    // back unchanged so only the right one (index 2) is replaced.
                    edtSearchRef.setCompoundDrawables(edtSearchRef.getCompoundDrawables()[0],edtSearchRef.getCompoundDrawables()[1], drawable,edtSearchRef.getCompoundDrawables()[3]);
                }
                String searchStr = edtSearchRef.getText().toString();
                // Runs on every edit, including the clear done by the touch listener, so an empty
                // field restores the full list in the current sort order.
                adapter.filter(searchStr);
            }
        });

        edtSearchRef.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                EditText et = (EditText)v;
                // The tap must end inside the right padding strip, where the compound drawable is
                // drawn. For a 600 px wide field with 80 px total right padding that means an x
                // between 520 and 600.
                if( event.getAction() ==MotionEvent.ACTION_UP
                        && (et.getCompoundDrawables())[2]!=null
                        && event.getX() > (et.getWidth() - et.getTotalPaddingRight())
                        && event.getX() < et.getWidth()){
                    et.setText("");
                }
                // Returning false lets the EditText still handle the touch, so focus and cursor
                // placement keep working.
                return false;
            }
        });

        edtSearchRef.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Losing focus, for example after a row tap, hides the keyboard that the search
                // field opened.
                if(hasFocus==false){
                    hideKeyboard(context,view);
                }
            }
        });

        dialog.setContentView(dialogView);
        // Back and outside touches cannot close the dialog, so every exit goes through a button
        // and its handler message.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        return dialog;
    }




    // 不含搜尋欄的清單
    public Dialog createSimpleListDialog(Context context, String title, List displayItems, Handler handler, int wGravity){
        // No search field and no resend button; rows are sent as soon as they are tapped.
        return createListDialogEx( context,  title,  displayItems,  handler,  false, wGravity, false);
    }

    // 可選擇是否顯示搜尋欄的清單
    public Dialog createSelectableListDialog(Context context, String title, List displayItems, Handler handler, boolean isSearch, int wGravity){
        // Same as the simple list, except that isSearch decides whether the search field is shown.
        return createListDialogEx( context,  title,  displayItems,  handler,  isSearch, wGravity, false);
    }

    public Dialog createListDialogEx(Context context, String title, List displayItems, Handler handler, boolean isSearch, int wGravity, boolean bTwoLine){
        // bTwoLine is passed on in the position of buildJobListDialog's bResend, so here it shows
        // the resend button and does not wrap text.
        return createListDialogWithSubjects( context,  title,  displayItems,  handler,  isSearch, wGravity, bTwoLine, null);
    }
    public Dialog createListDialogWithSubjects(Context context, String title, List displayItems, Handler handler, boolean isSearch, int wGravity, boolean bTwoLine, String[] sOrderBy){
        // Empty fun and jobNum keep the dialog out of job-schedule mode, so the null launcher is
        // never used from this path.
        return buildJobListDialog( context,  title,  displayItems,  handler,  isSearch, wGravity, bTwoLine, sOrderBy, "", "", null);
    }
    /**
     * Rows always render in multi-line mode from each item's JSON subject lines and always report
     * a tap at once with 2001. In job-schedule mode (fun "job_schedule" with a non-empty jobNum)
     * row taps are ignored, Cancel is hidden and the Finish button, relabelled, sends the first
     * displayed row instead. fun and jobNum must not be null because equals and isEmpty are called
     * on them.
     */
    public Dialog buildJobListDialog(Context context, String title, List displayItems, Handler handler, boolean isSearch, int wGravity, boolean bResend, String[] sOrderBy, String fun, String jobNum, ActivityResultLauncher launcherMobile){
        final Dialog dialog = new Dialog(context,R.style.mydialog);
        View dialogView =  LayoutInflater.from(context).inflate(R.layout.new_fragment_dialog_list, new FrameLayout(context), false);
        final TextView tvTitle = dialogView.findViewById( R.id.new_fragment_dialog_list_tv_title );
        final LinearLayout llText =dialogView.findViewById(R.id.new_fragment_dialog_list_ll_text);

        final RelativeLayout rlSearch =dialogView.findViewById(R.id.new_fragment_dialog_list_rl_search);
        final LinearLayout llOrderBy =dialogView.findViewById(R.id.new_fragment_dialog_list_ll_orderby);
        final Button btnOrderBy1 =dialogView.findViewById(R.id.new_fragment_dialog_list_btn_OrderBy1);
        final Button btnOrderBy2 =dialogView.findViewById(R.id.new_fragment_dialog_list_btn_OrderBy2);
        final Button btnResend = dialogView.findViewById( R.id.new_fragment_dialog_list_btn_ReSend);

        final EditText edtSearch = dialogView.findViewById( R.id.new_fragment_dialog_list_edt_search );
        final ImageButton ibFinish = dialogView.findViewById( R.id.new_fragment_dialog_list_ib_finish );
        final ImageButton ibExit = dialogView.findViewById( R.id.new_fragment_dialog_list_ib_exit );

        final LinearLayout llListBottom = dialogView.findViewById( R.id.new_fragment_dialog_list_ll_listbottom );

        final LinearLayout llFinish = dialogView.findViewById( R.id.new_fragment_dialog_list_ll_finish );
        final Button btnFinish = dialogView.findViewById( R.id.new_fragment_dialog_list_btn_finish );
        final Button btnCancel = dialogView.findViewById( R.id.new_fragment_dialog_list_btn_cancel );

        final RelativeLayout rlFinish = dialogView.findViewById( R.id.new_fragment_dialog_list_rl_finish );
        final RelativeLayout rlCancel = dialogView.findViewById( R.id.new_fragment_dialog_list_rl_cancel );

        final ListView lv = dialogView.findViewById( R.id.new_fragment_dialog_list_lv_data );

        // 工作排程且有工作單號
        if(fun.equals("job_schedule") && !jobNum.isEmpty()) {
            // Job-schedule mode keeps the Finish row visible but hides Cancel inside it.
            llText.setVisibility(View.GONE);

            llListBottom.setVisibility(View.VISIBLE);
            if (isSearch) {
                rlSearch.setVisibility(View.VISIBLE);
            } else {
                rlSearch.setVisibility(View.GONE);
            }

            // The resend button takes the place of the finish icon button, and it sends 2005 with
            // no data.
            if (bResend) {
                ibFinish.setVisibility(View.GONE);
                btnResend.setVisibility(View.VISIBLE);
            }

            // 隱藏取消，完成鈕改為更多詳情
            rlCancel.setVisibility(View.GONE);
            // The button keeps its Finish listener, which in this mode sends the first displayed
            // row with 2001.
            btnFinish.setText( context.getString(R.string.more_details)  );
        } else {
            // Outside job-schedule mode the Finish/Cancel row is hidden. Only row taps, the exit
            // button and resend can report anything.
            llText.setVisibility(View.GONE);
            llFinish.setVisibility(View.GONE);
            llListBottom.setVisibility(View.VISIBLE);
            if (isSearch) {
                rlSearch.setVisibility(View.VISIBLE);
            } else {
                rlSearch.setVisibility(View.GONE);
            }

            if (bResend) {
                ibFinish.setVisibility(View.GONE);
                btnResend.setVisibility(View.VISIBLE);
            }
        }


        tvTitle.setText(title);

        items.clear();
        items.addAll(displayItems);

        // Image mode, multi-line rows and no word wrap: each row lists its JSON subject lines, and
        // the icon shows the item's own image or is hidden when that id is -1.
        adapter = new ListDialogFactory.ListAdapter( context, items, wGravity, true,true,false );
        lv.setAdapter(adapter);

        //排序
        llOrderBy.setVisibility(View.GONE);
        if(sOrderBy!=null){
            if(sOrderBy.length>1){
                llOrderBy.setVisibility(View.VISIBLE);
                btnOrderBy1.setText(sOrderBy[0]);
                btnOrderBy2.setText(sOrderBy[1]);

                btnOrderBy1.setEnabled(false);
                btnOrderBy2.setEnabled(true);
                adapter.sortByKey(0);
            }
        }
        else {
            // 進入切記要先做sort
            if (items.size() > 0) {
                if (!((ItemListData) items.get(0)).getOrderbykey1().equalsIgnoreCase(""))
                    adapter.sortByKey(0);
            }
        }
        btnOrderBy1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnOrderBy1.setEnabled(false);
                btnOrderBy2.setEnabled(true);
                adapter.sortByKey(0);
            }
        });

        btnOrderBy2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnOrderBy1.setEnabled(true);
                btnOrderBy2.setEnabled(false);
                adapter.sortByKey(1);
            }
        });


        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // In job-schedule mode a row tap does nothing, not even hiding the keyboard; the
                // relabelled Finish button is the only way to send a row.
                if(fun.equals("job_schedule") && !jobNum.isEmpty()) return;

                // 隱藏鍵盤
                hideKeyboard(context,view);

                ItemListData item = (ItemListData) adapter.getItem(i);
                Message milestone_msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("data", ItemListData.convItemToString(item));

                milestone_msg.setData(bundle);
                milestone_msg.what = 2001;
                // Unlike buildListDialog, none of the handler calls in this method check for null,
                // so a non-null handler is required.
                handler.sendMessage(milestone_msg);

            }
        });
        btnResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 隱藏鍵盤
                hideKeyboard(context,v);

                Message milestone_msg = new Message();
                // Carries no bundle; the receiver has to know on its own which list the resend
                // applies to.
                milestone_msg.what = 2005;
                handler.sendMessage(milestone_msg);
            }
        });

        ibExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 隱藏鍵盤
                hideKeyboard(context,v);

                Message milestone_msg = new Message();
                milestone_msg.what = 2004;

                // Same 2004 code as the Cancel button, so the receiver cannot tell the two apart.
                handler.sendMessage(milestone_msg);
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 隱藏鍵盤
                hideKeyboard(context,v);

                Message milestone_msg = new Message();
                milestone_msg.what = 2004;

                handler.sendMessage(milestone_msg);
            }
        });

        btnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 工作排程時傳送第一筆
                if(fun.equals("job_schedule") && !jobNum.isEmpty() ) {

                    // 隱藏鍵盤
                    hideKeyboard(context,dialogView);

                    // Position 0 of the filtered and sorted list, so which row is sent depends on
                    // the current filter and sort order. With no displayed rows, nothing is
                    // sent.
                    if (adapter.getCount() == 0) return;
                    // Reads from the adapter, not from the shared field, so it sees the same
                    // filtered and sorted view the user sees.
                    ItemListData item = (ItemListData) adapter.getItem(0);
                    Message milestone_msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("data", ItemListData.convItemToString(item));

                    milestone_msg.setData(bundle);
                    milestone_msg.what = 2001;
                    handler.sendMessage(milestone_msg);
                }
            }
        });


        final EditText edtSearchRef = edtSearch;
        edtSearchRef.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(edtSearchRef.isEnabled()){
                    Drawable drawable;
                    if(s.length()>0){
                        drawable = context.getResources().getDrawable(R.drawable.bi5_blue);
                    }
                    else{
                        drawable = context.getResources().getDrawable(R.drawable.search);
                    }
                    drawable.setBounds(0,0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
                    edtSearchRef.setCompoundDrawables(edtSearchRef.getCompoundDrawables()[0],edtSearchRef.getCompoundDrawables()[1], drawable,edtSearchRef.getCompoundDrawables()[3]);
                }
                String searchStr = edtSearchRef.getText().toString();
                adapter.filter(searchStr);
            }
        });


        edtSearchRef.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                EditText et = (EditText)v;
                if( event.getAction() ==MotionEvent.ACTION_UP
                        && (et.getCompoundDrawables())[2]!=null
                    && event.getX() > (et.getWidth() - et.getTotalPaddingRight())
                    && event.getX() < et.getWidth()){
                    et.setText("");
                }
                return false;
            }
        });

        edtSearchRef.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus==false){
                    hideKeyboard(context,view);
                }
            }
        });


        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        if ( window != null) {
            // Widens the window to the full screen width. buildListDialog leaves the window at its
            // default size.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }



    public Dialog createTextDialog(Context context, String title, String text, String sHint, Handler handler, boolean bEdit){
        // Empty funString and jobNo mean the job-schedule branch is never taken here, so the null
        // launcher is never reached.
        return createTextDialogWithLauncher(context,title,text,sHint,handler,bEdit,"","",null);
    }

    public Dialog createTextDialogWithLauncher(Context context, String title, String text,String sHint, Handler handler, boolean bEdit,String funString, String jobNo, ActivityResultLauncher launcher){
        // -1 means no color override, so the text keeps the layout's color.
        return buildTextDialog(context,title,text,sHint,handler,bEdit,funString,jobNo,launcher,-1);
    }

    /**
     * Reuses the list layout and shows only its text area. The text can be read-only or editable,
     * and web URLs in it become tappable links. In job-schedule mode (funString "job_schedule"
     * with a non-empty jobNo) Finish opens the job detail screen through the launcher; otherwise
     * it sends the typed text with code 2003.
     */
    public Dialog buildTextDialog(Context context, String title, String text, String sHint, Handler handler, boolean bEdit, String funString, String jobNo, ActivityResultLauncher launcher, int iTextColor)
    {
        final Dialog dialog = new Dialog(context,R.style.mydialog);
        View dialogView =  LayoutInflater.from(context).inflate(R.layout.new_fragment_dialog_list, new FrameLayout(context), false);

        final TextView tvTitle = dialogView.findViewById( R.id.new_fragment_dialog_list_tv_title );
        final LinearLayout lllist = dialogView.findViewById(R.id.new_fragment_dialog_list_ll_list);
        final LinearLayout llText = dialogView.findViewById(R.id.new_fragment_dialog_list_ll_text);
        final EditText edtText = dialogView.findViewById(R.id.new_fragment_dialog_list_edt_text);
        final ImageButton ibExit = dialogView.findViewById( R.id.new_fragment_dialog_list_ib_exit );

        final LinearLayout llListBottom = dialogView.findViewById( R.id.new_fragment_dialog_list_ll_listbottom );
        final LinearLayout llFinish = dialogView.findViewById( R.id.new_fragment_dialog_list_ll_finish );
        final Button btnFinish = dialogView.findViewById( R.id.new_fragment_dialog_list_btn_finish );
        final Button btnCancel = dialogView.findViewById( R.id.new_fragment_dialog_list_btn_cancel );
        final RelativeLayout rlFinish = dialogView.findViewById( R.id.new_fragment_dialog_list_rl_finish );
        final RelativeLayout rlCancel = dialogView.findViewById( R.id.new_fragment_dialog_list_rl_cancel );

        // 工作排程且有工作單號
        if(funString.equals("job_schedule") && !jobNo.isEmpty()) {
            // Job-schedule mode hides Cancel and keeps Finish, relabelled, for opening the job
            // detail.
            rlCancel.setVisibility(View.GONE);

            llText.setVisibility(View.VISIBLE);
            lllist.setVisibility(View.GONE);
            llListBottom.setVisibility(View.GONE);
            btnFinish.setText( context.getString(R.string.more_details)  );
        } else {
            // Outside job-schedule mode the Finish/Cancel row is hidden, so the exit button is the
            // visible way out.
            llFinish.setVisibility(View.GONE);
            llText.setVisibility(View.VISIBLE);
            lllist.setVisibility(View.GONE);
            llListBottom.setVisibility(View.GONE);
        }

        // Set before the editability flags so that tapping an auto-linked URL still opens it when
        // the text is read-only.
        edtText.setMovementMethod(LinkMovementMethod.getInstance());
        // Read-only mode makes the field unfocusable and unclickable, so no keyboard appears and
        // the text cannot be selected or edited.
        if (!bEdit) {
            edtText.setClickable(false);
            edtText.setFocusable(false);
            edtText.setLongClickable(false);
            edtText.clearFocus();
        } else {
            edtText.requestFocus();
        }
        // iTextColor is a color resource id, resolved with Context.getColor, not a raw ARGB value.
        if(iTextColor!=-1){
            edtText.setTextColor(context.getColor(iTextColor));
        }

        tvTitle.setText(title);

        // Linkify the message
        edtText.setAutoLinkMask(Linkify.WEB_URLS);
        // The auto-link mask must be set before setText, because links are created when the text
        // is set; swapping these two lines would leave URLs as plain text.
        edtText.setText(text);
        edtText.setHint(sHint);

        ibExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 隱藏鍵盤
                hideKeyboard(context,v);

                // Both close paths accept a null handler. Finish outside job-schedule mode calls
                // it without this check.
                if ( handler != null ) {
                    // send cancel message to handler
                    Message milestone_msg = new Message();
                    milestone_msg.what = 2004;

                    handler.sendMessage(milestone_msg);
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 隱藏鍵盤
                hideKeyboard(context,v);

                if ( handler != null ) {
                    // send cancel message to handler
                    Message milestone_msg = new Message();
                    milestone_msg.what = 2004;

                    handler.sendMessage(milestone_msg);
                }
            }
        });

        btnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 工作排程時開啟詳細頁
                if(funString.equals("job_schedule")  && !jobNo.isEmpty()) {
                    // Passes the job number, a "Y" permission flag, the Manager function code and
                    // the next activity level to schedule_manage_detail. CLEAR_TOP reuses an
                    // existing instance further down the back stack if there is one.
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("BUNDLE_JOBSN",jobNo);
                    bundle.putString("BUNDLE_P_SV_CHK_PERMISSION", "Y" );
                    bundle.putString("BUNDLE_FUN_SET", schedule_manage_detail.emFunSet.Manager.getCode());
                    // The context must be an AppBaseActivity, or this cast throws
                    // ClassCastException.
                    bundle.putInt("BUNDLE_LEVEL_INDEX", ((AppBaseActivity) context).iActivityLevelNext);
                    intent.putExtras(bundle);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setClass(context, schedule_manage_detail.class);
                    // The launcher must be non-null in job-schedule mode. This branch neither
                    // hides the keyboard nor sends a handler message.
                    launcher.launch(intent);
                } else {

                    // 隱藏鍵盤
                    hideKeyboard(context,v);

                    Message milestone_msg = new Message();
                    Bundle bundle = new Bundle();
                    // Sends the field's current text, including any edits when bEdit is true, as
                    // "data" with code 2003.
                    bundle.putString("data", edtText.getText().toString());

                    milestone_msg.setData(bundle);
                    milestone_msg.what = 2003;
                    handler.sendMessage(milestone_msg);
                }
            }
        });

        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        if ( window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    /**
     * Synchronized on the factory, so concurrent calls from its listeners run one at a time. A
     * null view has no window token, so it is skipped.
     */
    protected synchronized void hideKeyboard(Context context, View v) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        if( v != null) {
            // Skips the hide call when no input method is active, since there is no keyboard to
            // hide then.
            if( imm.isActive() ) {
                imm.hideSoftInputFromWindow ( v.getWindowToken(), 0 );
            }
        }
    }



    /**
     * Inner class, so it can reach the factory's dpToPx. It renders ItemListData rows either as
     * one subject line or as a stack of subject lines, with a check, lock or item image on each
     * row.
     */
    public class ListAdapter extends BaseAdapter {

        /**
         * The list shown on screen. It is the same object as the factory's items field, and filter
         * clears and refills it in place.
         */
        private List displayItems;
        /**
         * Private copy holding every row. Filtering rebuilds the display list from it, and sorting
         * reorders it so later filter results keep the chosen order.
         */
        private List items;
        private Context context;
        /**
         * Horizontal Gravity flags for each row's text; CENTER_VERTICAL is always added to them.
         */
        private int gravity = 0;
        private boolean showImage = false;
        private boolean multiLineItem = false;
        private boolean useSubjectList = false;
        private boolean showFormStatus = false;
        private boolean wordWrapText = false; // do word break for long subject

        /**
         * Index 2 is the background of a selected row, and indices 0 and 1 alternate by row
         * parity. All three are the same resource, so every row gets the same background.
         */
        int[] colors = new int[] {R.color.White,R.color.White, R.color.White};

        /**
         * The display list is kept by reference while the full list is a new copy. Both hold the
         * same item objects, so a selection change on one is seen through the other.
         */
        public ListAdapter(Context context, List displayItems, int wGravity, boolean isImage, boolean bMultLine, boolean bWord) {
            this.context = context;
            this.displayItems = displayItems;
            this.items = new ArrayList();
            this.items.addAll(displayItems);
            this.gravity = wGravity;
            this.showImage = isImage;
            this.multiLineItem = bMultLine;
            this.wordWrapText = bWord;
            this.showFormStatus = false;
            this.useSubjectList = false;
        }

        /**
         * Empty text restores every row. Otherwise a row is kept when its subject, lowercased,
         * contains every non-empty space-separated word, or when the row is checked.
         */
        public void filter(String text) {
            displayItems.clear();

            if (text.length() == 0) {
                displayItems.addAll(items);
            } else {
                // Splits on single spaces, so "pump  room" gives an empty middle token, which the
                // loop skips.
                String[] searchRegExps = text.toLowerCase().split(" ");

                for (ItemListData item : (List<ItemListData>) items) {
                    boolean bIsAllInclude = false;
                    for(int i=0;i<searchRegExps.length;i++){
                        if(searchRegExps[i].equalsIgnoreCase(""))continue;

                        // A word only counts once the words before it have matched, and the first
                        // miss ends the scan. With text "Pump Room", "Main pump room 2" matches
                        // both words and is kept, while "Pump A" fails on "room".
                        if((i==0 && item.getSubject().toLowerCase().contains(searchRegExps[i])) || (bIsAllInclude && item.getSubject().toLowerCase().contains(searchRegExps[i]))){
                            bIsAllInclude = true;
                        }
                        else{
                            bIsAllInclude = false;
                            break;
                        }
                    }
                    // Checked rows stay visible under any search, so multi-select choices are not
                    // lost from view or from getSelectedItems.
                    if ((bIsAllInclude) || item.getIsSelect()) {
                        displayItems.add(item);
                    }

                }

            }
            notifyDataSetChanged();
        }

        public List getSelectedItems() {

            // Reads from the display list; because filtering always keeps checked rows, this still
            // returns every checked row.
            return ItemListData.getSelectItem( displayItems );
        }

        /**
         * Sorts both lists so that the visible order and any later filter result agree. A negative
         * index skips sorting but still refreshes the view.
         */
        public void sortByKey(int nIndex) {
            if( nIndex >= 0) {
                items = sortList(items, nIndex );
                displayItems = sortList(displayItems, nIndex);
            }
            notifyDataSetChanged();
        }

        /**
         * Sorts in place and returns the same list object, so the reassignments in sortByKey keep
         * the display list shared with the factory. Collections.sort is stable, so rows the
         * comparator treats as equal keep their relative order.
         */
        private List sortList(List sortList, int order ) {
            Collections.sort(sortList, new Comparator() {
                int compareByKeys(ItemListData item1, ItemListData item2 ) {
                    String key1_group1 = null;
                    String key1_group2 = null;
                    String key2_group1 = null;
                    String key2_group2 = null;

                    // Order 0 compares key 1 then key 2; any other value compares key 2 then key
                    // 1. With rows A(key1 "2", key2 "x"), B("1","y") and C("1","a"), order 0 gives
                    // C, B, A.
                    if ( order == 0) {
                        key1_group1 = item1.getOrderbykey1();
                        key1_group2 = item1.getOrderbykey2();
                        key2_group1 = item2.getOrderbykey1();
                        key2_group2 = item2.getOrderbykey2();
                    } else {
                        key1_group1 = item1.getOrderbykey2();
                        key1_group2 = item1.getOrderbykey1();
                        key2_group1 = item2.getOrderbykey2();
                        key2_group2 = item2.getOrderbykey1();
                    }

                    int nReturn = 0;
                    // Keys are compared as strings, so "10" sorts before "9". If either primary
                    // key is null the two rows count as equal.
                    if ( ( key1_group1 != null ) && ( key2_group1 != null ) ) {
                        nReturn = key1_group1.compareTo( key2_group1 );
                        if ( !key1_group1.equals(key2_group1)) {
                           return nReturn;
                        }

                        // the secondary key is only compared when the primary keys are set
                        if ( ( key1_group2 != null ) && ( key2_group2 != null ) ) {
                            nReturn = key1_group2.compareTo ( key2_group2 );
                            if ( !key1_group2.equals(key2_group2)) {
                               return nReturn;
                            }
                        }
                    }

                    // Equal or missing keys give 0, which leaves the stable sort's existing order
                    // in place.
                    return 0;
                }


                @Override
                public int compare(Object o1, Object o2) {
                    return compareByKeys((ItemListData) o1, (ItemListData) o2);
                }
            });
            return sortList;
        }

        /**
         * The position refers to the display list, matching what the user tapped. A row marked
         * must stays checked whatever the tap.
         */
        public void toggleItem(int position) {
            ItemListData item = (ItemListData) displayItems.get(position);
            if(item.getIsMust()){
                // 固定一定選的
                ((ItemListData) displayItems.get(position)).setIsSelect(true);
            }
            else{
                ((ItemListData) displayItems.get(position)).setIsSelect( !item.getIsSelect() );
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Locks on the display list object, which is shared with the factory's items field.
            synchronized (displayItems) {
                return displayItems.size();
            }
        }

        @Override
        public Object getItem(int i) {
            synchronized (displayItems) {
                return displayItems.get(i);
            }
        }

        @Override
        public long getItemId(int i) {
            // The id is the position in the current display list, so it changes when the list is
            // filtered or sorted.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View row = view;

            FrameLayout flFormStatus ;
            // Recycled rows keep their old content, so every field below that can differ between
            // rows is reset or overwritten. A null item skips all of that and returns the row
            // unchanged.
            if (row == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                row = inflater.inflate(R.layout.list_dialog_item, viewGroup, false);
            }

            RelativeLayout rlItem = row.findViewById(R.id.list_dialog_item_rl_item);
            ImageView ivItem = row.findViewById(R.id.list_dialog_item_iv_itemItem);
            LinearLayout llItem = row.findViewById(R.id.list_dialog_item_ll_itemItem);
            TextView tvItem = row.findViewById(R.id.list_dialog_item_tv_itemItem);

            flFormStatus = row.findViewById(R.id.list_dialog_item_flFormStatus);
            TextView tvFormStatus = row.findViewById(R.id.list_dialog_item_tvFormStatus);
            TextView tvSigning = row.findViewById(R.id.list_dialog_item_tvSigning2);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            ItemListData item = (ItemListData) getItem(i);
            if(Objects.nonNull(item) == true) {
                // Multi-line mode clears the row's container first, since a recycled row would
                // otherwise keep the previous item's lines.
                if ( multiLineItem ) {
                    int iColor = R.color.Black;
                    // A value above -1 is taken as a color resource id and replaces the default
                    // black.
                    if(item.getTextColor()>-1){
                        iColor = item.getTextColor();
                    }

                    // 先清空
                    llItem.removeAllViews();

                    // 每個子標題，一筆一文字
                    if(useSubjectList==true) {
                        List<ItemListDataSubject> subtjects = item.getSubjectList();
                        int iTextSize = R.dimen.size_14;
                        if (subtjects != null) {
                            for (int j = 0; j < subtjects.size(); j++) {
                                TextView tv = new TextView(context);
                                tv.setText( subtjects.get(j).getSubject() );
                                // The color and text-size overrides are not reset for each line,
                                // so an override on one subject line also applies to the lines
                                // after it unless they set their own.
                                if(subtjects.get(j).getTextColor()>-1){
                                    iColor = subtjects.get(j).getTextColor();
                                }
                                tv.setTextColor( context.getResources().getColor(iColor) );
                                if(subtjects.get(j).getIsBold()){
                                    tv.setTypeface(Typeface.DEFAULT_BOLD);
                                }
                                tv.setGravity( gravity | Gravity.CENTER_VERTICAL );
                                tv.setLayoutParams(lp);
                                if(subtjects.get(j).getTextSize()>-1){
                                    iTextSize = subtjects.get(j).getTextSize();
                                }

                                // setTextSize reads the number as sp, so the pixel size is turned
                                // back into dp first. size_14 at 14 dp and density 3.0 is 42 px,
                                // which gives 14.
                                tv.setTextSize(dpToPx(context, context.getResources().getDimensionPixelSize(iTextSize)));

                                int padding = context.getResources().getDimensionPixelSize(R.dimen.padding_report_text);
                                tv.setPadding(padding, 0, padding, 0);
                                tv.setEllipsize(TextUtils.TruncateAt.END);
                                llItem.addView(tv);
                            }
                        }
                    } else {
                        String[] strings = null;
                        try {
                            // Each array entry must be a String. A non-string entry throws
                            // ClassCastException, and that entry and the ones after it stay null
                            // and render as empty lines.
                            JSONArray jsonArray =  item.getJSONSubject();

                            if (jsonArray != null) {
                                strings =new String[jsonArray.length()];
                                for (int j = 0; j < jsonArray.length(); j++) {
                                    strings[j] = (String) jsonArray.get(j);
                                }
                            }

                        } catch (JSONException | ClassCastException e) {
                            // keep whatever subject lines were read
                        }

                        // No JSON subject means no lines, so the row shows only its icon.
                        if (strings != null) {
                            for (int j = 0; j < strings.length; j++) {
                                TextView tv = new TextView(context);
                                tv.setText(strings[j]);
                                tv.setTextColor( context.getResources().getColor(iColor) );
                                if(item.getIsBold()){
                                    tv.setTypeface(Typeface.DEFAULT_BOLD);
                                }
                                tv.setGravity( gravity | Gravity.CENTER_VERTICAL );
                                tv.setLayoutParams(lp);

                                tv.setTextSize(dpToPx(context, context.getResources().getDimensionPixelSize(R.dimen.size_14)));


                                int padding = context.getResources().getDimensionPixelSize(R.dimen.padding_report_text);
                                tv.setPadding(padding, 0, padding, 0);
                                tv.setEllipsize(TextUtils.TruncateAt.END);
                                llItem.addView(tv);
                            }

                        }
                    }
                } else {
                    // Word wrap removes the line limit and the ellipsis so long subjects are shown
                    // in full.
                    if(wordWrapText) {
                        tvItem.setMaxLines(java.lang.Integer.MAX_VALUE);
                        tvItem.setEllipsize(null);
                    }
                    tvItem.setText(item.getSubject());
                    tvItem.setGravity( gravity | Gravity.CENTER_VERTICAL );
                }
                // Drawing a must row also marks it selected, so it is reported by getSelectedItems
                // even if it was never tapped.
                if(item.getIsMust()){
                    item.setIsSelect(true);
                    ivItem.setImageResource(R.drawable.icon_checked_lock);
                }
                else{
                    ivItem.setImageResource(item.getIsSelect() ? R.drawable.icon_checked : R.drawable.icon_uncheck);
                }
                // The background is chosen by selection first and then by row parity, i % 2.
                rlItem.setBackgroundColor(context.getResources().getColor(item.getIsSelect() ? colors[2] : colors[i%2]));

                // Image mode replaces the check or lock icon set just above with the item's own
                // image, or hides the icon when the image id is -1.
                if(showImage ) {
                    if ( item.getImageID() == -1 ) {
                        ivItem.setVisibility(View.GONE);
                    } else {
                        ivItem.setImageResource( item.getImageID() );
                        ivItem.setVisibility(View.VISIBLE);
                    }
                }else{
                    ivItem.setVisibility(View.VISIBLE);
                }

                // Reset first because a recycled row may still show the previous item's status
                // labels.
                flFormStatus.setVisibility(View.GONE);
                tvFormStatus.setVisibility(View.GONE);
                tvSigning.setVisibility(View.GONE);

                if (showFormStatus) {
                    // Only "F", in any case, shows the finished style; any other status string
                    // shows the in-process style.
                    if(item.getForm_status().equalsIgnoreCase("F")) {
                        tvFormStatus.setText(R.string.report_status_finish);
                        tvFormStatus.setTextColor(context.getResources().getColor(R.color.C9ABC32));
                        tvFormStatus.setBackground(context.getResources().getDrawable(R.drawable.item_radius_form_finish));
                    } else {
                        tvFormStatus.setText(R.string.report_status_process);
                        tvFormStatus.setTextColor(context.getResources().getColor(R.color.CF79263));
                        tvFormStatus.setBackground(context.getResources().getDrawable(R.drawable.item_radius_form_process));
                    }
                    flFormStatus.setVisibility(View.VISIBLE);
                    tvFormStatus.setVisibility(View.VISIBLE);
                }
                // The signing label is independent of the status flag and can show alongside the
                // status label or on its own.
                if (item.getIsFlowFormIcon()) {
                    flFormStatus.setVisibility(View.VISIBLE);
                    tvSigning.setVisibility(View.VISIBLE);
                }
            }

            // The same row view is returned whether it was newly inflated or recycled, so the
            // ListView can reuse it.
            return row;
        }
    }
}
