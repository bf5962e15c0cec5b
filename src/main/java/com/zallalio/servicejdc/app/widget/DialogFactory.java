/*
 * Builds modal dialogs from the one fragment_dialog_list layout: list pickers with search, two-key
 * sorting and single or multi selection, plus free-text entry. Each builder hides the layout
 * sections it does not use. Results leave in one of two ways. Most builders post a Message to the
 * caller's Handler (2001 single pick, 2002 multi-select finish, 2003 text finish, 2004 cancel or
 * exit, 2005 resend), with any payload string under "data". createSelectDialogFull instead writes
 * the choice straight into a target EditText and then calls a ListDialogCallback. Every list
 * builder refills the shared items field and replaces the shared adapter field, so listeners of an
 * earlier dialog read whatever adapter was built last.
 */
package com.zallalio.servicejdc.app.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import android.widget.Toast;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemListDataSubject;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;

public class DialogFactory {
    private static final String LOG_TAG = "DialogFactory";

    /**
     * In this class the callback is invoked only by createSelectDialogFull, and each method
     * receives the EditText that holds the result. onSingleSelect runs after a tapped item has
     * been written there. onMultiSelectDone runs after Finish has written the joined selection.
     * onOptionSelfInput runs after the self-input button has already dismissed the dialog.
     */
    public interface ListDialogCallback {
        void onSingleSelect(EditText targetText);
        void onMultiSelectDone(EditText targetText);
        void onOptionSelfInput(EditText targetText);
    }

    /**
     * Adapter of the list dialog built most recently; each list builder replaces it, and the
     * click, search and sort listeners read this field at the moment they fire instead of keeping
     * their own reference.
     */
    private ListDialogAdapter adapter;
    /**
     * Working copy of the caller's list: each list builder clears it and copies the caller's
     * entries in, and the adapter then uses this same list object as its displayed list, so the
     * caller's list keeps its membership while the ItemListData objects and their selection flags
     * are shared.
     */
    private List items = new ArrayList();
    /**
     * Last toast shown by showToast, kept so the next message, an accepted choice or a dialog
     * close can cancel it instead of letting messages queue up.
     */
    private Toast toast = null;

    public DialogFactory() { }

    /**
     * Multiplies by the display density and truncates; for example 5 dp at density 1.5 gives 7 px.
     * The context must be an Activity because the metrics are read through its window manager.
     */
    private int dpToPx(Context context, int dp) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return (int) ((dp * displayMetrics.density));
    }

    /**
     * Inverse of dpToPx: divides by density and truncates, so 32 px at density 2.0 gives 16.
     * getView uses it to turn a dimension resource, which getDimensionPixelSize returns in pixels,
     * back into a number for TextView.setTextSize; it also needs an Activity context.
     */
    private int pxToDp(Context context, float px) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return (int) (px / displayMetrics.density);
    }

    /**
     * Joins the show-data of each item, then the self-input text if it is non-empty, and reports
     * whether the result is longer than lengthLimit characters. A limit of zero or less disables
     * the check and returns false. Example with separator ",": items "AB" and "CDE" plus self
     * input "X" give "AB,CDE,X", 8 characters, so a limit of 7 returns true and a limit of 8
     * returns false. Every element must be an ItemListData.
     */
    public static boolean isTextTooLong(List slectData, String separator, int lengthLimit, String strOptionSelfInput) {   //檢查字串是否過長,超過:true
        String strDOT = AppConfig.strDOT;
        String sData = "";
        boolean isTextTooLong = false;
        boolean isShowDebugLog = true;

        if (lengthLimit > 0) {
            // A null separator falls back to AppConfig.strDOT; the Finish handler of
            // createSelectDialogFull uses the same fallback when it builds the stored text.
            if (Objects.isNull(separator)) {
                separator = strDOT;
            }

            // The separator goes only before the second and later parts, so a single item yields
            // its own text with no leading separator.
            for (int i = 0; i < slectData.size(); i ++) {
                sData += (AppUtility.isEmptyString(sData) ? "" : separator) + ((ItemListData) slectData.get(i)).getShowData();
            }

            // Self-input text counts toward the limit even when no item is selected, in which case
            // it stands alone without a separator.
            if (!AppUtility.isEmptyString(strOptionSelfInput)) {
                sData += (AppUtility.isEmptyString(sData) ? "" : separator) + strOptionSelfInput;
            }

            // The joined text is logged at verbose level only when it is too long.
            if (sData.length() > lengthLimit) {
                if (isShowDebugLog) TraceUtility.traceData(TraceUtility.TraceType.verbose, LOG_TAG, "sData=" + sData);
                isTextTooLong = true;
            }
        }

        return isTextTooLong;
    }

    /**
     * Hides the soft keyboard through the window token of the given view; a null view does
     * nothing, and the call is skipped while the input method manager reports no active input.
     */
    synchronized protected void hideKeyboard(Context context, View view) {
        InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null) {
            if (mgr.isActive()) {
                mgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Shows a toast from any thread by posting to the Activity's UI thread, so the context must be
     * an Activity. Cancelling the previous toast first keeps only the newest message on screen;
     * durationLong picks LENGTH_LONG over LENGTH_SHORT.
     */
    public void showToast(Context context, String message, boolean durationLong) {   //toast訊息
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                int duration = durationLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
                cancelToast();
                toast = Toast.makeText(context, message, duration);
                toast.show();
            }
        });
    }

    /**
     * The select dialog calls this on every accepted choice and on close, so a length error toast
     * does not outlive the choice or the dialog.
     */
    public void cancelToast() {   //取消toast訊息
        if (toast != null) {
            toast.cancel();
        }
    }

    /**
     * Builds a free-text dialog. With a handler, Finish posts 2003 with the text under "data", and
     * Cancel or the X post 2004; in both cases the handler must dismiss the dialog. With a null
     * handler, Finish copies the text into targetText and dismisses, and Cancel or X just dismiss.
     * An intMaxLength of -1 means no caller limit and falls back to a 5000-character cap, and
     * blnOnelineEdit switches to a padded single-line field.
     */
    public Dialog createTextInputDialog(Context context, EditText targetText, String title,
                                        String sText, String sHint, int intMaxLength, boolean blnOnelineEdit, Handler handler) {
        final Dialog dialog = new Dialog(context, R.style.mydialog);

        // Inflating against a throwaway FrameLayout with attachToRoot false lets the root's layout
        // params be resolved without attaching the view anywhere before setContentView.
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_dialog_list,
                new FrameLayout(context), false);
        TextView defDialogTitle = view.findViewById(R.id.fragment_dialog_list_tv_title);
        LinearLayout defDialogList = view.findViewById(R.id.fragment_dialog_list_ll_list);
        LinearLayout defDialogText = view.findViewById(R.id.fragment_dialog_list_ll_text);
        EditText defDialogEdittext = view.findViewById(R.id.fragment_dialog_list_edt_text);
        ImageButton defDialogExit = view.findViewById(R.id.fragment_dialog_list_ib_exit);
        LinearLayout defListBottom = view.findViewById(R.id.fragment_dialog_list_ll_listbottom);
        LinearLayout defDialogFinish = view.findViewById(R.id.fragment_dialog_list_ll_finish);
        Button defDialogBtnFinish = view.findViewById(R.id.fragment_dialog_list_btn_finish);
        Button defDialogBtnCancel = view.findViewById(R.id.fragment_dialog_list_btn_cancel);

        //Init
        defDialogFinish.setVisibility(View.VISIBLE);
        // The shared layout holds every section; this dialog keeps the text editor and the
        // Finish/Cancel row and hides the list and the top X row.
        defDialogText.setVisibility(View.VISIBLE);
        defDialogList.setVisibility(View.GONE);
        defListBottom.setVisibility(View.GONE);

        // Single-line mode gives a white background around the field, 5 dp padding on every side
        // converted with dpToPx, the bordered field drawable, and no line breaks.
        if (blnOnelineEdit) {
            defDialogText.setBackgroundColor(context.getColor(R.color.White));
            defDialogText.setPadding(dpToPx(context, 5), dpToPx(context, 5), dpToPx(context, 5), dpToPx(context, 5));
            defDialogEdittext.setBackground(context.getResources().getDrawable(R.drawable.edittext_login_side));
            defDialogEdittext.setSingleLine(true);
        }

        // Setting filters replaces any declared in the layout; for example intMaxLength 20 stops
        // input at 20 characters, while -1 gives the 5000-character cap.
        if (intMaxLength != -1) {
            defDialogEdittext.setFilters(new InputFilter[] {new InputFilter.LengthFilter(intMaxLength)});
        } else {
            defDialogEdittext.setFilters(new InputFilter[] {new InputFilter.LengthFilter(5000)});
        }

        defDialogTitle.setText(title);
        defDialogEdittext.setText(sText);
        defDialogEdittext.setHint(sHint);

        // Exit and Cancel behave alike: hide the keyboard, then either notify the handler with
        // 2004 or close the dialog directly.
        defDialogExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(context, v);

                if (handler != null) {
                    Message msg = new Message();
                    msg.what = 2004;   //取消
                    handler.sendMessage(msg);
                } else {
                    dialog.dismiss();
                }
            }
        });

        defDialogBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(context, v);

                if (handler != null) {
                    Message msg = new Message();
                    msg.what =  2004;   //取消
                    handler.sendMessage(msg);
                } else {
                    dialog.dismiss();
                }
            }
        });

        defDialogBtnFinish.setOnClickListener(new View.OnClickListener() {   //完成
            @Override
            public void onClick(View v) {
                hideKeyboard(context, v);

                // The text is read at click time and sent as a Bundle string, and the dialog stays
                // open until the handler closes it.
                if (handler != null) {
                    Message msg = new Message();
                    Bundle b = new Bundle();
                    b.putString("data", defDialogEdittext.getText().toString());
                    msg.setData(b);
                    msg.what =  2003;   //完成
                    handler.sendMessage(msg);
                } else {
                    // Without a handler the result goes straight into targetText, so targetText
                    // must be non-null in that case.
                    targetText.setText(defDialogEdittext.getText().toString());
                    dialog.dismiss();
                }
            }
        });

        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        return dialog;
    }

    /**
     * Builds a list picker whose adapter also draws a form-status badge on every row. The row icon
     * shows item images in single-select mode and check marks in multi-select mode. A
     * single-select tap posts 2001 with the item as a string. In multi-select mode taps toggle
     * checks, and Finish posts 2002 with the checked items. Cancel and X post 2004. Every result
     * goes through handler, so it must be non-null, and nothing here dismisses the dialog.
     */
    public Dialog createSearchableListDialog(final Context context, String title, List items,
                                             final Handler handler, boolean blnShowSearch, boolean blnSingleSelect, int alignment, boolean ellipsize, String[] orderByName) {
        final Dialog dialog = new Dialog(context, R.style.mydialog);

        View view = LayoutInflater.from(context).inflate(R.layout.fragment_dialog_list,
                new FrameLayout(context), false);
        LinearLayout defDialogMain = view.findViewById(R.id.fragment_dialog_list_ll_Main);
        TextView defDialogTitle = view.findViewById(R.id.fragment_dialog_list_tv_title);
        LinearLayout defDialogText = view.findViewById(R.id.fragment_dialog_list_ll_text);
        RelativeLayout defDialogSearch = view.findViewById(R.id.fragment_dialog_list_rl_search);
        EditText defDialogSearchText = view.findViewById(R.id.fragment_dialog_list_edt_search);
        LinearLayout defDialogOrderBy = view.findViewById(R.id.fragment_dialog_list_ll_orderby);
        Button defDialogOrderBy1 = view.findViewById(R.id.fragment_dialog_list_btn_OrderBy1);
        Button defDialogOrderBy2 = view.findViewById(R.id.fragment_dialog_list_btn_OrderBy2);
        ImageButton defDialogExit = view.findViewById(R.id.fragment_dialog_list_ib_exit);
        LinearLayout defListBottom = view.findViewById(R.id.fragment_dialog_list_ll_listbottom);
        LinearLayout defDialogFinish = view.findViewById(R.id.fragment_dialog_list_ll_finish);
        Button defDialogBtnFinish = view.findViewById(R.id.fragment_dialog_list_btn_finish);
        Button defDialogBtnCancel = view.findViewById(R.id.fragment_dialog_list_btn_cancel);
        ListView defDialogListData = view.findViewById(R.id.fragment_dialog_list_lv_data);

        //Init
        defDialogText.setVisibility(View.GONE);

        defDialogTitle.setText(title);

        // Clearing and refilling the shared list lets filtering empty and refill the displayed
        // list without touching the caller's collection.
        this.items.clear();
        this.items.addAll(items);
        // Arguments: showIcon follows blnSingleSelect, multiSubject is off, ellipsize is the
        // caller's, and showFormStatus is on.
        adapter = new ListDialogAdapter(context, this.items, alignment, blnSingleSelect, false, ellipsize, true);
        defDialogListData.setAdapter(adapter);   //show data

        if (blnShowSearch) {   //顯示搜尋區塊
            defDialogSearch.setVisibility(View.VISIBLE);
        } else {   //不顯示搜尋區塊
            defDialogSearch.setVisibility(View.GONE);
        }

        // A single-select tap completes the choice, so that mode needs no Finish row and the top X
        // row is its way out.
        if (blnSingleSelect) {     //單選
            defDialogFinish.setVisibility(View.GONE);   //不顯示左右按鈕(對照)
            defListBottom.setVisibility(View.VISIBLE);   //顯示上方'X'按鈕
        } else {   //多選
            defDialogFinish.setVisibility(View.VISIBLE);   //顯示左右按鈕(對照)
            defListBottom.setVisibility(View.GONE);   //不顯示上方'X'按鈕
        }

        // With two or more labels, both sort buttons show, the first is disabled to mark it
        // active, and the list is sorted by order 0. With a null array, the list is still sorted
        // by order 0 when the first item has a non-empty first order key. With fewer than two
        // labels, the list keeps its given order. For example, labels {"A","B"} show "A" greyed
        // out and rows sorted by orderbykey1, then orderbykey2.
        defDialogOrderBy.setVisibility(View.GONE);
        if (orderByName != null) {
            if (orderByName.length > 1) {
                defDialogOrderBy.setVisibility(View.VISIBLE);
                defDialogOrderBy1.setText(orderByName[0]);
                defDialogOrderBy2.setText(orderByName[1]);
                defDialogOrderBy1.setEnabled(false);
                defDialogOrderBy2.setEnabled(true);
                adapter.setSortOrder(0);
            }
        } else {
            // The size check keeps an empty list from reading a first item that does not exist.
            if (this.items.size() > 0) {
                if (!((ItemListData) this.items.get(0)).getOrderbykey1().equalsIgnoreCase("")) {
                    adapter.setSortOrder(0);
                }
            }
        }

        // The disabled button marks the active sort; each click disables the pressed button,
        // enables the other, and re-sorts both the full and the displayed list.
        defDialogOrderBy1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defDialogOrderBy1.setEnabled(false);
                defDialogOrderBy2.setEnabled(true);
                adapter.setSortOrder(0);
            }
        });

        defDialogOrderBy2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defDialogOrderBy1.setEnabled(true);
                defDialogOrderBy2.setEnabled(false);
                adapter.setSortOrder(1);
            }
        });

        // position indexes the displayed list, which may be filtered and sorted, so the item is
        // fetched through the adapter rather than from the caller's list.
        defDialogListData.setOnItemClickListener(new AdapterView.OnItemClickListener() {   //選擇單筆
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hideKeyboard(context, view);

                if (blnSingleSelect) {   //單選
                    ItemListData itemData = (ItemListData)adapter.getItem(position);
                    Message msg = new Message();
                    Bundle b = new Bundle();
                    b.putString("data", ItemListData.convItemToString(itemData));
                    msg.setData(b);
                    msg.what =  2001;
                    handler.sendMessage(msg);
                } else {   //多選
                    // Toggling only flips the flag and redraws; nothing is sent until Finish.
                    adapter.toggleItemSelect(position);
                }
            }
        });

        defDialogExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(context, v);

                Message msg = new Message();
                msg.what =  2004;
                handler.sendMessage(msg);
            }
        });

        defDialogBtnCancel.setOnClickListener(new View.OnClickListener() {   //取消
            @Override
            public void onClick(View v) {
                hideKeyboard(context, v);

                Message msg = new Message();
                msg.what =  2004;
                handler.sendMessage(msg);
            }
        });

        defDialogBtnFinish.setOnClickListener(new View.OnClickListener() {   //完成(多選)
            @Override
            public void onClick(View v) {
                hideKeyboard(context, v);

                // The selection is read from the displayed list; it still sees every checked item
                // because filterItems keeps selected items in that list during a search.
                List selectData = adapter.getSelectedItems();
                Message msg = new Message();
                Bundle b = new Bundle();
                b.putString("data", ItemListData.convListToString(selectData));
                msg.setData(b);
                msg.what =  2002;
                handler.sendMessage(msg);
            }
        });

        // Each edit swaps the right-hand drawable of the search field, using the search drawable
        // when empty and the other one once text is typed, then re-filters the adapter with the
        // whole current text.
        defDialogSearchText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            public void afterTextChanged(Editable s)   //此行取得使用者輸入字串
            {
                // Only an enabled field gets its drawable swapped; the filtering below runs either
                // way.
                if (defDialogSearchText.isEnabled()) {
                    Drawable search;

                    if (s.length() > 0) {
                        search = context.getResources().getDrawable(R.drawable.bi5_blue);
                    } else {
                        search = context.getResources().getDrawable(R.drawable.search);
                    }

                    // setCompoundDrawables draws a drawable only inside bounds already set on it,
                    // so its intrinsic size is applied first; the left, top and bottom drawables
                    // are passed back unchanged.
                    search.setBounds(0, 0, search.getIntrinsicWidth(), search.getIntrinsicHeight());

                    defDialogSearchText.setCompoundDrawables(defDialogSearchText.getCompoundDrawables()[0],
                            defDialogSearchText.getCompoundDrawables()[1], search,
                            defDialogSearchText.getCompoundDrawables()[3]);
                }

                // Clearing the field re-runs this with an empty string, which restores the full
                // list.
                String text = defDialogSearchText.getText().toString();
                adapter.filterItems(text);
            }
        });

        defDialogSearchText.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the finger-up event is checked, so a tap that lifts inside the right-hand
                // drawable clears the field.
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    EditText txtSearch = ((EditText) v);
                    // Without a right-hand drawable there is no clear area, so the touch is passed
                    // on untouched.
                    if (txtSearch.getCompoundDrawables()[2] == null) {
                        return false;
                    }
                    // The right padding band holds the right-hand drawable; with a width of 400
                    // and total right padding of 48, an x of 360 clears the text and 340 does not.
                    if (event.getX() > txtSearch.getWidth() - txtSearch.getTotalPaddingRight() && event.getX() < txtSearch.getWidth()) {
                        txtSearch.setText("");
                    }
                }
                // Returning false lets the EditText still handle the touch itself, so focus and
                // cursor placement keep working.
                return false;
            }
        });

        // Hides the keyboard once the search field loses focus, for example when a list row takes
        // it.
        defDialogSearchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(context, v);
                }
            }
        });

        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        return dialog;
    }

    /**
     * Forwards with Gravity.START alignment, ellipsize off and multiSubject off, then on to
     * createListDialogFull with no sort labels.
     */
    public Dialog createListDialogAligned(Context context, String title, List items,
                                          Handler handler, boolean blnShowSearch, boolean blnSingleSelect) {
        return createListDialogOption(context, title, items, handler, blnShowSearch, blnSingleSelect, Gravity.START, false, false);
    }

    /**
     * Same route as createListDialogAligned, but the caller picks the text alignment.
     */
    public Dialog createListDialogGravity(Context context, String title, List items,
                                          Handler handler, boolean blnShowSearch, boolean blnSingleSelect, int alignment) {
        return createListDialogOption(context, title, items, handler, blnShowSearch, blnSingleSelect, alignment, false, false);
    }

    /**
     * Forwards to createListDialogFull with no sort labels and single-subject rows.
     */
    public Dialog createListDialogSelectable(Context context, String title, List items,
                                             Handler handler, boolean blnShowSearch, boolean blnSingleSelect, int alignment, boolean ellipsize) {
        return createListDialogFull(context, title, items, handler, blnShowSearch, blnSingleSelect, alignment, ellipsize, null, false);
    }

    /**
     * Forwards to createListDialogFull with no sort labels; multiSubject picks the multi-line row
     * drawing.
     */
    public Dialog createListDialogOption(Context context, String title, List items,
                                         Handler handler, boolean blnShowSearch, boolean blnSingleSelect, int alignment, boolean ellipsize, boolean multiSubject) {
        return createListDialogFull(context, title, items, handler, blnShowSearch, blnSingleSelect, alignment, ellipsize, null, multiSubject);
    }

    /**
     * Uses the same flow and message codes as createSearchableListDialog, but rows have no
     * form-status badge and the self-input row stays hidden. With multiSubject set, each row is
     * drawn from the item's subject list with per-line styling. Otherwise a row shows one subject
     * line, and ellipsize decides whether that line may wrap. handler must be non-null because
     * every tap and button posts to it.
     */
    public Dialog createListDialogFull(final Context context, String title, List items,
                                       final Handler handler, boolean blnShowSearch, boolean blnSingleSelect,
                                       int alignment, boolean ellipsize, String[] orderByName, boolean multiSubject) {
        final Dialog dialog = new Dialog(context, R.style.mydialog);

        View view = LayoutInflater.from(context).inflate(R.layout.fragment_dialog_list,
                new FrameLayout(context), false);
        TextView defDialogTitle = view.findViewById(R.id.fragment_dialog_list_tv_title);
        LinearLayout defDialogText = view.findViewById(R.id.fragment_dialog_list_ll_text);
        RelativeLayout defDialogSearch = view.findViewById(R.id.fragment_dialog_list_rl_search);
        EditText defDialogSearchText = view.findViewById(R.id.fragment_dialog_list_edt_search);
        LinearLayout defDialogOrderBy = view.findViewById(R.id.fragment_dialog_list_ll_orderby);
        Button defDialogOrderBy1 = view.findViewById(R.id.fragment_dialog_list_btn_OrderBy1);
        Button defDialogOrderBy2 = view.findViewById(R.id.fragment_dialog_list_btn_OrderBy2);
        ImageButton defDialogExit = view.findViewById(R.id.fragment_dialog_list_ib_exit);
        LinearLayout defListBottom = view.findViewById(R.id.fragment_dialog_list_ll_listbottom);
        LinearLayout defDialogFinish = view.findViewById(R.id.fragment_dialog_list_ll_finish);
        Button defDialogBtnFinish = view.findViewById(R.id.fragment_dialog_list_btn_finish);
        Button defDialogBtnCancel = view.findViewById(R.id.fragment_dialog_list_btn_cancel);
        ListView defDialogListData = view.findViewById(R.id.fragment_dialog_list_lv_data);
        LinearLayout defOptionSelfInput = view.findViewById(R.id.fragment_dialog_list_ll_OptionSelfInput);   //自行輸入controls

        //Init
        defOptionSelfInput.setVisibility(View.GONE);
        // Only the list part of the shared layout is used here, so the free-text section is
        // hidden.
        defDialogText.setVisibility(View.GONE);

        defDialogTitle.setText(title);

        this.items.clear();
        this.items.addAll(items);
        // The five-argument constructor sets useSubjectList and its own ellipsize value, so in
        // that branch the ellipsize argument does not reach the adapter.
        if (multiSubject) {
            adapter = new ListDialogAdapter(context, this.items, alignment, blnSingleSelect, true);
        } else {
            // Six-argument constructor: one subject line per row, no status badge, and showIcon
            // tied to blnSingleSelect.
            adapter = new ListDialogAdapter(context, this.items, alignment, blnSingleSelect, false, ellipsize);
        }
        defDialogListData.setAdapter(adapter);   //show data

        if (blnShowSearch) {   //顯示搜尋區塊
            defDialogSearch.setVisibility(View.VISIBLE);
        } else {   //不顯示搜尋區塊
            defDialogSearch.setVisibility(View.GONE);
        }

        if (blnSingleSelect) {     //單選
            defDialogFinish.setVisibility(View.GONE);   //不顯示左右按鈕(對照)
            defListBottom.setVisibility(View.VISIBLE);   //顯示上方'X'按鈕
        } else {   //多選
            defDialogFinish.setVisibility(View.VISIBLE);   //顯示左右按鈕(對照)
            defListBottom.setVisibility(View.GONE);   //不顯示上方'X'按鈕
        }

        // Same sort setup as createSearchableListDialog: two or more labels show the buttons and
        // sort by order 0, and a null array sorts only when the first item has a first order key.
        defDialogOrderBy.setVisibility(View.GONE);
        if (orderByName != null) {
            if (orderByName.length > 1) {
                defDialogOrderBy.setVisibility(View.VISIBLE);
                defDialogOrderBy1.setText(orderByName[0]);
                defDialogOrderBy2.setText(orderByName[1]);
                defDialogOrderBy1.setEnabled(false);
                defDialogOrderBy2.setEnabled(true);
                adapter.setSortOrder(0);
            }
        } else {
            if (this.items.size() > 0) {
                if (!((ItemListData) this.items.get(0)).getOrderbykey1().equalsIgnoreCase("")) {
                    adapter.setSortOrder(0);
                }
            }
        }

        defDialogOrderBy1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defDialogOrderBy1.setEnabled(false);
                defDialogOrderBy2.setEnabled(true);
                adapter.setSortOrder(0);
            }
        });

        defDialogOrderBy2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defDialogOrderBy1.setEnabled(true);
                defDialogOrderBy2.setEnabled(false);
                adapter.setSortOrder(1);
            }
        });

        // Single-select posts the tapped item at once as 2001; multi-select only flips its check
        // mark.
        defDialogListData.setOnItemClickListener(new AdapterView.OnItemClickListener() {   //選擇單筆
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hideKeyboard(context, view);

                if (blnSingleSelect) {   //單選
                    ItemListData itemData = (ItemListData)adapter.getItem(position);
                    Message msg = new Message();
                    Bundle b = new Bundle();
                    b.putString("data", ItemListData.convItemToString(itemData));
                    msg.setData(b);
                    msg.what =  2001;
                    handler.sendMessage(msg);
                } else {   //多選
                    adapter.toggleItemSelect(position);
                }
            }
        });

        defDialogExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(context, v);

                Message msg = new Message();
                msg.what =  2004;
                handler.sendMessage(msg);
            }
        });

        defDialogBtnCancel.setOnClickListener(new View.OnClickListener() {   //取消
            @Override
            public void onClick(View v) {
                hideKeyboard(context, v);

                Message msg = new Message();
                msg.what =  2004;
                handler.sendMessage(msg);
            }
        });

        // Finish shows only in multi-select mode and posts 2002 with the checked items converted
        // to one string.
        defDialogBtnFinish.setOnClickListener(new View.OnClickListener() {   //完成(多選)
            @Override
            public void onClick(View v) {
                hideKeyboard(context, v);

                List selectData = adapter.getSelectedItems();
                Message msg = new Message();
                Bundle b = new Bundle();
                b.putString("data", ItemListData.convListToString(selectData));
                msg.setData(b);
                msg.what =  2002;
                handler.sendMessage(msg);
            }
        });

        // Same search handling: swap the right-hand drawable by emptiness and filter on every
        // change.
        defDialogSearchText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            public void afterTextChanged(Editable s)   //此行取得使用者輸入字串
            {
                if (defDialogSearchText.isEnabled()) {
                    Drawable search;

                    if (s.length() > 0) {
                        search = context.getResources().getDrawable(R.drawable.bi5_blue);
                    } else {
                        search = context.getResources().getDrawable(R.drawable.search);   //search:放大鏡
                    }

                    search.setBounds(0, 0, search.getIntrinsicWidth(), search.getIntrinsicHeight());

                    defDialogSearchText.setCompoundDrawables(defDialogSearchText.getCompoundDrawables()[0],
                            defDialogSearchText.getCompoundDrawables()[1], search,
                            defDialogSearchText.getCompoundDrawables()[3]);
                }

                String text = defDialogSearchText.getText().toString();
                adapter.filterItems(text);
            }
        });

        // A finger-up inside the right-hand drawable area clears the search, which restores the
        // full list through the watcher.
        defDialogSearchText.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    EditText txtSearch = ((EditText) v);
                    if (txtSearch.getCompoundDrawables()[2] == null) {
                        return false;
                    }
                    if (event.getX() > txtSearch.getWidth() - txtSearch.getTotalPaddingRight() && event.getX() < txtSearch.getWidth()) {
                        txtSearch.setText("");
                    }
                }
                return false;
            }
        });

        defDialogSearchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(context, v);
                }
            }
        });

        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        return dialog;
    }

    /**
     * Forwards with a length limit of -1 (no check), a null separator so the default is used, no
     * self-input option and no callback.
     */
    public Dialog createSelectDialog(Context context, String title, List items, EditText targetText,
                                     boolean blnShowSearch, boolean blnSingleSelect, int alignment, boolean ellipsize) {
        return createSelectDialogFull(context, title, items, targetText, blnShowSearch, blnSingleSelect, alignment, ellipsize, -1, null, "", false, null);
    }

    /**
     * Like createSelectDialog, but a pick whose joined text would exceed
     * multiselectdatalengthlimit characters is refused; separator joins the parts and null means
     * the default.
     */
    public Dialog createSelectDialogWithLimit(Context context, String title, List items, EditText targetText,
                                              boolean blnShowSearch, boolean blnSingleSelect, int alignment, boolean ellipsize, int multiselectdatalengthlimit, String separator) {
        return createSelectDialogFull(context, title, items, targetText, blnShowSearch, blnSingleSelect, alignment, ellipsize, multiselectdatalengthlimit, separator, "", false, null);
    }

    /**
     * Selection dialog that needs no Handler. An accepted pick is written into targetText and the
     * optional callback is told; a single pick stores the item under tag_Signle, while Finish
     * stores the joined text and the list under tag_Multi. The dialog then dismisses itself. A
     * pick that would make the joined text, counting strOptionSelfInput, longer than
     * multiselectdatalengthlimit is refused with a toast, and the dialog stays open.
     * optionselfinput shows a button that closes the dialog and hands targetText to
     * callBack.onOptionSelfInput.
     */
    public Dialog createSelectDialogFull(final Context context, String title, List items, final EditText targetText,   //選擇
                                         boolean blnShowSearch, boolean blnSingleSelect,
                                         int alignment, boolean ellipsize,
                                         int multiselectdatalengthlimit, String separator, String strOptionSelfInput, boolean optionselfinput, ListDialogCallback callBack) {
        final Dialog dialog = new Dialog(context, R.style.mydialog);

        View view = LayoutInflater.from(context).inflate(R.layout.fragment_dialog_list,
                new FrameLayout(context), false);
        TextView defDialogTitle = view.findViewById(R.id.fragment_dialog_list_tv_title);
        LinearLayout defDialogText = view.findViewById(R.id.fragment_dialog_list_ll_text);
        RelativeLayout defDialogSearch = view.findViewById(R.id.fragment_dialog_list_rl_search);
        EditText defDialogSearchText = view.findViewById(R.id.fragment_dialog_list_edt_search);
        ImageButton defDialogExit = view.findViewById(R.id.fragment_dialog_list_ib_exit);
        LinearLayout defListBottom = view.findViewById(R.id.fragment_dialog_list_ll_listbottom);
        LinearLayout defDialogFinish = view.findViewById(R.id.fragment_dialog_list_ll_finish);
        Button defDialogBtnFinish = view.findViewById(R.id.fragment_dialog_list_btn_finish);
        Button defDialogBtnCancel = view.findViewById(R.id.fragment_dialog_list_btn_cancel);
        ListView defDialogListData = view.findViewById(R.id.fragment_dialog_list_lv_data);
        LinearLayout defOptionSelfInput = view.findViewById(R.id.fragment_dialog_list_ll_OptionSelfInput);   //自行輸入controls
        Button defBtnOptionSelfInput = view.findViewById(R.id.fragment_dialog_list_btn_OptionSelfInput);   //自行輸入button

        //Init
        defDialogText.setVisibility(View.GONE);

        defDialogTitle.setText(title);

        this.items.clear();
        this.items.addAll(items);
        // Six-argument constructor: single-subject rows, no status badge, and showIcon tied to
        // blnSingleSelect.
        adapter = new ListDialogAdapter(context, this.items, alignment, blnSingleSelect, false, ellipsize);
        defDialogListData.setAdapter(adapter);   //show data

        if (blnShowSearch) {   //顯示搜尋區塊
            defDialogSearch.setVisibility(View.VISIBLE);
        } else {   //不顯示搜尋區塊
            defDialogSearch.setVisibility(View.GONE);
        }

        if (blnSingleSelect) {     //單選
            defDialogFinish.setVisibility(View.GONE);   //不顯示左右按鈕(對照)
            defListBottom.setVisibility(View.VISIBLE);   //顯示上方'X'按鈕
        } else {   //多選
            defDialogFinish.setVisibility(View.VISIBLE);   //顯示左右按鈕(對照)
            defListBottom.setVisibility(View.GONE);   //不顯示上方'X'按鈕
        }

        // The self-input row takes the place of the top X row. With this option a single-select
        // dialog is left by tapping an item or the self-input button. A multi-select dialog is
        // left through Finish, Cancel or self-input.
        if (optionselfinput) {      //可輸入選項
            defOptionSelfInput.setVisibility(View.VISIBLE);

            defListBottom.setVisibility(View.GONE);   //不顯示上方'X'按鈕
        }

        // Each branch builds a candidate selection, checks its joined length, and commits only
        // when it fits.
        defDialogListData.setOnItemClickListener(new AdapterView.OnItemClickListener() {   //選擇單筆
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ItemListData itemData;
                boolean checkLength = false;

                hideKeyboard(context, view);

                List tempList = new ArrayList();
                if (adapter != null) {
                    // Single-select checks just the tapped item plus any self-input text; for
                    // example, with a limit of 5, an item "ABCDEF" shows the error toast and
                    // leaves targetText unchanged.
                    if (blnSingleSelect) {   //單選
                        itemData = (ItemListData)adapter.getItem(position);
                        if (itemData != null) {
                            tempList.add(itemData);
                            checkLength = isTextTooLong(tempList, separator, multiselectdatalengthlimit, strOptionSelfInput);   //檢查字串是否過長,超過:true
                            if (checkLength) {   //長度超過
                                showToast(context, context.getResources().getString(R.string.form_err_msg_mutliselect_datalength_outlimit,
                                        String.valueOf(multiselectdatalengthlimit)), true);   //'多選資料長度不得大於'
                            } else {
                                cancelToast();

                                // The tag is set before the text, so a text watcher on targetText
                                // already sees the new item when the text changes.
                                targetText.setTag(R.id.tag_Signle, itemData);
                                targetText.setText(itemData.getShowData());

                                if (callBack != null) {
                                    callBack.onSingleSelect(targetText);
                                }

                                dialog.dismiss();
                            }
                        }

                    } else {   //多選
                        itemData = (ItemListData)adapter.getItem(position);
                        if (itemData != null) {
                            // Only a tap that would add an item is length-checked. Unchecking can
                            // only shorten the text, so checkLength stays false and the toggle
                            // goes ahead. Example with separator "," and limit 6, with "AB"
                            // already checked: tapping "CDE" gives "AB,CDE" (6) and is accepted,
                            // while tapping "CDEF" gives 7 and is refused.
                            if (!itemData.getIsSelect()) {   //由選擇反應至資料
                                // The candidate list is the current selection followed by the
                                // tapped item.
                                tempList = adapter.getSelectedItems();
                                tempList.add(itemData);

                                checkLength = isTextTooLong(tempList, separator, multiselectdatalengthlimit, strOptionSelfInput);   //檢查字串是否過長,超過:true
                            }
                        }

                        if (checkLength) {   //長度超過
                            showToast(context, context.getResources().getString(R.string.form_err_msg_mutliselect_datalength_outlimit,
                                    String.valueOf(multiselectdatalengthlimit)), true);   //'多選資料長度不得大於'
                        } else {
                            cancelToast();
                            // The toggle still honours isMust, so a locked item stays selected
                            // when tapped.
                            adapter.toggleItemSelect(position);
                        }
                    }
                }
            }
        });

        // X and Cancel both discard: no text or tag is written, any error toast is cancelled, and
        // the dialog closes.
        defDialogExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(context, v);

                cancelToast();
                dialog.dismiss();
            }
        });

        defDialogBtnCancel.setOnClickListener(new View.OnClickListener() {   //取消
            @Override
            public void onClick(View v) {
                hideKeyboard(context, v);

                Message msg = new Message();
                msg.what =  2004;

                cancelToast();
                dialog.dismiss();
            }
        });

        // Joins the show-data of the checked items with the separator, stores the list under
        // tag_Multi before setting the text, then calls the callback and closes; with nothing
        // checked, targetText is set to an empty string.
        defDialogBtnFinish.setOnClickListener(new View.OnClickListener() {   //完成(多選)
            @Override
            public void onClick(View v) {
                String sSeparator = separator;
                hideKeyboard(context, v);
                cancelToast();

                List selectData = adapter.getSelectedItems();
                String sData = "";
                String strDOT = AppConfig.strDOT;

                // The same null fallback as isTextTooLong, so the stored text uses the separator
                // that was measured.
                if (Objects.isNull(sSeparator)) {
                    sSeparator = strDOT;
                }

                // As in isTextTooLong, the separator is added only before the second and later
                // parts.
                for (int i = 0; i < selectData.size(); i ++) {
                    sData += (sData.equalsIgnoreCase("") ? "" : sSeparator) + ((ItemListData)selectData.get(i)).getShowData();
                }

                targetText.setTag(R.id.tag_Multi, selectData);
                targetText.setText(sData);

                if (callBack != null) {
                    callBack.onMultiSelectDone(targetText);
                }

                dialog.dismiss();
            }
        });

        //自行輸入Option
        defBtnOptionSelfInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a callback the button does nothing; with one, the dialog closes first
                // and the callback then gets targetText.
                hideKeyboard(context, v);

                if (callBack != null) {
                    dialog.dismiss();
                    callBack.onOptionSelfInput(targetText);
                }
            }
        });

        // Search edits swap the field's right-hand drawable and filter the list on every change.
        defDialogSearchText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            public void afterTextChanged(Editable s) {   //此行取得使用者輸入字串
                if (defDialogSearchText.isEnabled()) {
                    Drawable search;

                    if (s.length() > 0) {
                        search = context.getResources().getDrawable(R.drawable.bi5_blue);
                    } else {
                        search = context.getResources().getDrawable(R.drawable.search);
                    }

                    search.setBounds(0, 0, search.getIntrinsicWidth(), search.getIntrinsicHeight());

                    defDialogSearchText.setCompoundDrawables(defDialogSearchText.getCompoundDrawables()[0],
                            defDialogSearchText.getCompoundDrawables()[1], search,
                            defDialogSearchText.getCompoundDrawables()[3]);
                }

                String text = defDialogSearchText.getText().toString();
                adapter.filterItems(text);
            }
        });

        // A finger-up inside the right-hand drawable area clears the search and so restores the
        // full list.
        defDialogSearchText.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    EditText txtSearch = ((EditText) v);
                    if (txtSearch.getCompoundDrawables()[2] == null) {
                        return false;
                    }

                    if (event.getX() > txtSearch.getWidth() - txtSearch.getTotalPaddingRight() && event.getX() < txtSearch.getWidth()) {
                        txtSearch.setText("");
                    }
                }
                return false;
            }
        });

        defDialogSearchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(context, v);
                }
            }
        });

        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        return dialog;
    }

    /**
     * Single-tap list without search or resend button, forwarded through
     * createSimpleListDialogOptions.
     */
    public Dialog createSimpleListDialog(Context context, String title, List items,
                                         Handler handler, int alignment) {
        return createSimpleListDialogOptions(context, title, items, handler, false, alignment, false);
    }

    /**
     * Single-tap list where the caller chooses whether the search row shows; no resend button.
     */
    public Dialog createSimpleListDialogChecked(Context context, String title, List items,
                                                Handler handler, boolean blnShowSearch, int alignment) {
        return createSimpleListDialogOptions(context, title, items, handler, blnShowSearch, alignment, false);
    }

    /**
     * Forwards to createSimpleListDialogFull with no sort labels.
     */
    public Dialog createSimpleListDialogOptions(Context context, String title, List items,
                                                Handler handler, boolean blnShowSearch, int alignment,
                                                boolean blnShowReSend) {
        return createSimpleListDialogFull(context, title, items, handler, blnShowSearch, alignment, blnShowReSend, null);
    }

    /**
     * Single-tap list for picking one item. Every row tap posts 2001 with the item string, X and
     * Cancel post 2004, and the optional resend button posts 2005; nothing here dismisses the
     * dialog, so handler must be non-null. Rows are drawn from each item's JSON subject array, one
     * line per element. Each row shows the item's own image, or hides the icon when the item has
     * none.
     */
    public Dialog createSimpleListDialogFull(final Context context, String title, List items,
                                             final Handler handler, boolean blnShowSearch, int alignment,
                                             boolean blnShowReSend, String[] orderByName) {
        final Dialog dialog = new Dialog(context, R.style.mydialog);

        View view = LayoutInflater.from(context).inflate(R.layout.fragment_dialog_list,
                new FrameLayout(context), false);
        TextView defDialogTitle = view.findViewById(R.id.fragment_dialog_list_tv_title);
        LinearLayout defDialogText = view.findViewById(R.id.fragment_dialog_list_ll_text);
        RelativeLayout defDialogSearch = view.findViewById(R.id.fragment_dialog_list_rl_search);
        LinearLayout defDialogOrderBy = view.findViewById(R.id.fragment_dialog_list_ll_orderby);
        Button defDialogOrderBy1 = view.findViewById(R.id.fragment_dialog_list_btn_OrderBy1);
        Button defDialogOrderBy2 = view.findViewById(R.id.fragment_dialog_list_btn_OrderBy2);
        Button defDialogResend = view.findViewById(R.id.fragment_dialog_list_btn_ReSend);
        EditText defDialogSearchText = view.findViewById(R.id.fragment_dialog_list_edt_search);
        ImageButton defDialogFinish = view.findViewById(R.id.fragment_dialog_list_ib_finish);
        ImageButton defDialogExit = view.findViewById(R.id.fragment_dialog_list_ib_exit);
        LinearLayout defListBottom = view.findViewById(R.id.fragment_dialog_list_ll_listbottom);
        LinearLayout defDialogFinishLLayout = view.findViewById(R.id.fragment_dialog_list_ll_finish);
        Button defDialogBtnFinish = view.findViewById(R.id.fragment_dialog_list_btn_finish);
        Button defDialogBtnCancel = view.findViewById(R.id.fragment_dialog_list_btn_cancel);
        ListView defDialogListData = view.findViewById(R.id.fragment_dialog_list_lv_data);

        //Init
        defDialogText.setVisibility(View.GONE);
        // The Finish/Cancel row is hidden and the top row shown, because a tap already completes
        // the choice.
        defDialogFinishLLayout.setVisibility(View.GONE);
        defListBottom.setVisibility(View.VISIBLE);   //顯示上方'X'按鈕

        if (blnShowSearch) {   //顯示搜尋區塊
            defDialogSearch.setVisibility(View.VISIBLE);
        } else {   //不顯示搜尋區塊
            defDialogSearch.setVisibility(View.GONE);
        }

        // Resend takes the place of the top finish image button; without the flag both keep their
        // layout visibility.
        if (blnShowReSend) {   //顯示'重送'
            defDialogFinish.setVisibility(View.GONE);   //不顯示完成按鈕(上方'X'按鈕)
            defDialogResend.setVisibility(View.VISIBLE);   //顯示'重送'按鈕
        }

        defDialogTitle.setText(title);

        this.items.clear();
        this.items.addAll(items);
        // Arguments: showIcon on, multiSubject on with useSubjectList off under this constructor
        // (so the JSON subject path is used), and ellipsize off.
        adapter = new ListDialogAdapter(context, this.items, alignment, true, true, false);
        defDialogListData.setAdapter(adapter);   //show data

        defDialogOrderBy.setVisibility(View.GONE);
        if (orderByName != null) {
            if (orderByName.length > 1) {
                defDialogOrderBy.setVisibility(View.VISIBLE);
                defDialogOrderBy1.setText(orderByName[0]);
                defDialogOrderBy2.setText(orderByName[1]);
                defDialogOrderBy1.setEnabled(false);
                defDialogOrderBy2.setEnabled(true);
                adapter.setSortOrder(0);
            }
        } else {
            // With no labels, the list is still sorted by order 0 when the first item has a
            // non-empty first order key; the size check keeps an empty list from reading a missing
            // first item.
            if (this.items.size() > 0 && !((ItemListData) this.items.get(0)).getOrderbykey1().equalsIgnoreCase("")) {
                adapter.setSortOrder(0);
            }
        }

        defDialogOrderBy1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defDialogOrderBy1.setEnabled(false);
                defDialogOrderBy2.setEnabled(true);
                adapter.setSortOrder(0);
            }
        });

        defDialogOrderBy2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defDialogOrderBy1.setEnabled(true);
                defDialogOrderBy2.setEnabled(false);
                adapter.setSortOrder(1);
            }
        });

        // There is no multi-select here: any tap sends the item read from the displayed list by
        // position.
        defDialogListData.setOnItemClickListener(new AdapterView.OnItemClickListener() {   //選擇單筆
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hideKeyboard(context, view);

                ItemListData itemData = (ItemListData)adapter.getItem(position);
                Message msg = new Message();
                Bundle b = new Bundle();
                b.putString("data", ItemListData.convItemToString(itemData));
                msg.setData(b);
                msg.what =  2001;
                handler.sendMessage(msg);
            }
        });

        // 2005 carries no Bundle; only the message code tells the handler that resend was pressed.
        defDialogResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(context, v);

                Message msg = new Message();
                msg.what =  2005;
                handler.sendMessage(msg);
            }
        });

        // X and Cancel both post 2004 and leave closing to the handler.
        defDialogExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(context, v);

                Message msg = new Message();
                msg.what =  2004;
                handler.sendMessage(msg);
            }
        });

        defDialogBtnCancel.setOnClickListener(new View.OnClickListener() {   //取消
            @Override
            public void onClick(View v) {
                hideKeyboard(context, v);

                Message msg = new Message();
                msg.what =  2004;
                handler.sendMessage(msg);
            }
        });

        // Same search handling as the other list dialogs: drawable swap by emptiness, then
        // filtering.
        defDialogSearchText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            public void afterTextChanged(Editable s)   //此行取得使用者輸入字串
            {
                if (defDialogSearchText.isEnabled()) {
                    Drawable search;

                    if (s.length() > 0) {
                        search = context.getResources().getDrawable(R.drawable.bi5_blue);
                    } else {
                        search = context.getResources().getDrawable(R.drawable.search);
                    }

                    search.setBounds(0, 0, search.getIntrinsicWidth(), search.getIntrinsicHeight());

                    defDialogSearchText.setCompoundDrawables(defDialogSearchText.getCompoundDrawables()[0],
                            defDialogSearchText.getCompoundDrawables()[1], search,
                            defDialogSearchText.getCompoundDrawables()[3]);
                }

                String text = defDialogSearchText.getText().toString();
                adapter.filterItems(text);
            }
        });

        // A finger-up inside the right-hand drawable area clears the search text.
        defDialogSearchText.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    EditText txtSearch = ((EditText) v);
                    if (txtSearch.getCompoundDrawables()[2] == null) {
                        return false;
                    }
                    if (event.getX() > txtSearch.getWidth() - txtSearch.getTotalPaddingRight() && event.getX() < txtSearch.getWidth()) {
                        txtSearch.setText("");
                    }
                }
                return false;
            }
        });

        defDialogSearchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(context, v);
                }
            }
        });

        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        return dialog;
    }

    /**
     * Like createSimpleListDialogFull, but the search row is always hidden and no sort is applied.
     * Rows come from each item's subject list with per-line colour, bold and size. Taps post 2001,
     * X and Cancel post 2004, and resend posts 2005.
     */
    public Dialog createPlainListDialog(Context context, String title, List items,
                                        final Handler handler, int alignment) {
        final Dialog dialog = new Dialog(context, R.style.mydialog);

        View view = LayoutInflater.from(context).inflate(R.layout.fragment_dialog_list,
                new FrameLayout(context), false);
        TextView defDialogTitle = view.findViewById(R.id.fragment_dialog_list_tv_title);
        LinearLayout defDialogText = view.findViewById(R.id.fragment_dialog_list_ll_text);
        RelativeLayout defDialogSearch = view.findViewById(R.id.fragment_dialog_list_rl_search);
        LinearLayout defDialogOrderBy = view.findViewById(R.id.fragment_dialog_list_ll_orderby);
        Button defDialogOrderBy1 = view.findViewById(R.id.fragment_dialog_list_btn_OrderBy1);
        Button defDialogOrderBy2 = view.findViewById(R.id.fragment_dialog_list_btn_OrderBy2);
        Button defDialogResend = view.findViewById(R.id.fragment_dialog_list_btn_ReSend);
        EditText defDialogSearchText = view.findViewById(R.id.fragment_dialog_list_edt_search);
        ImageButton defDialogFinish = view.findViewById(R.id.fragment_dialog_list_ib_finish);
        ImageButton defDialogExit = view.findViewById(R.id.fragment_dialog_list_ib_exit);
        LinearLayout defListBottom = view.findViewById(R.id.fragment_dialog_list_ll_listbottom);
        LinearLayout defDialogFinishLLayout = view.findViewById(R.id.fragment_dialog_list_ll_finish);
        Button defDialogBtnFinish = view.findViewById(R.id.fragment_dialog_list_btn_finish);
        Button defDialogBtnCancel = view.findViewById(R.id.fragment_dialog_list_btn_cancel);
        ListView defDialogListData = view.findViewById(R.id.fragment_dialog_list_lv_data);

        //Init
        defDialogText.setVisibility(View.GONE);
        defDialogFinishLLayout.setVisibility(View.GONE);
        defListBottom.setVisibility(View.VISIBLE);   //顯示上方'X'按鈕

        // With the search row hidden, the search listeners wired below can be reached only if
        // something makes the row visible again.
        defDialogSearch.setVisibility(View.GONE);   //隱藏搜尋區塊

        defDialogTitle.setText(title);

        this.items.clear();
        this.items.addAll(items);
        // Five-argument constructor: showIcon on and multiSubject on, which also sets
        // useSubjectList, so rows use each item's subject list.
        adapter = new ListDialogAdapter(context, this.items, alignment, true, true);
        defDialogListData.setAdapter(adapter);   //show data

        // The sort row stays hidden and no initial sort runs, so rows keep the caller's order.
        defDialogOrderBy.setVisibility(View.GONE);

        // The sort buttons are wired like in the other dialogs but sit in the hidden sort row.
        defDialogOrderBy1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defDialogOrderBy1.setEnabled(false);
                defDialogOrderBy2.setEnabled(true);
                adapter.setSortOrder(0);
            }
        });

        defDialogOrderBy2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defDialogOrderBy1.setEnabled(true);
                defDialogOrderBy2.setEnabled(false);
                adapter.setSortOrder(1);
            }
        });

        // Any tap posts the tapped item as 2001, read from the displayed list by position.
        defDialogListData.setOnItemClickListener(new AdapterView.OnItemClickListener() {   //選擇單筆
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hideKeyboard(context, view);

                ItemListData itemData = (ItemListData)adapter.getItem(position);
                Message msg = new Message();
                Bundle b = new Bundle();
                b.putString("data", ItemListData.convItemToString(itemData));
                msg.setData(b);
                msg.what =  2001;
                handler.sendMessage(msg);
            }
        });

        // 2005 is sent without data.
        defDialogResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(context, v);

                Message msg = new Message();
                msg.what =  2005;
                handler.sendMessage(msg);
            }
        });

        defDialogExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(context, v);

                Message msg = new Message();
                msg.what =  2004;
                handler.sendMessage(msg);
            }
        });

        defDialogBtnCancel.setOnClickListener(new View.OnClickListener() {   //取消
            @Override
            public void onClick(View v) {
                hideKeyboard(context, v);

                Message msg = new Message();
                msg.what =  2004;
                handler.sendMessage(msg);
            }
        });

        defDialogSearchText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            public void afterTextChanged(Editable s)   //此行取得使用者輸入字串
            {
                if (defDialogSearchText.isEnabled()) {
                    Drawable search;

                    if (s.length() > 0) {
                        search = context.getResources().getDrawable(R.drawable.bi5_blue);
                    } else {
                        search = context.getResources().getDrawable(R.drawable.search);
                    }

                    search.setBounds(0, 0, search.getIntrinsicWidth(), search.getIntrinsicHeight());

                    defDialogSearchText.setCompoundDrawables(defDialogSearchText.getCompoundDrawables()[0],
                            defDialogSearchText.getCompoundDrawables()[1], search,
                            defDialogSearchText.getCompoundDrawables()[3]);
                }

                String text = defDialogSearchText.getText().toString();
                adapter.filterItems(text);
            }
        });

        defDialogSearchText.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    EditText txtSearch = ((EditText) v);
                    if (txtSearch.getCompoundDrawables()[2] == null) {
                        return false;
                    }
                    if (event.getX() > txtSearch.getWidth() - txtSearch.getTotalPaddingRight() && event.getX() < txtSearch.getWidth()) {
                        txtSearch.setText("");
                    }
                }
                return false;
            }
        });

        defDialogSearchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(context, v);
                }
            }
        });

        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        return dialog;
    }

    /**
     * Forwards with an empty hint.
     */
    public Dialog createTextDialog(Context context, String title, String text, Handler handler) {
        return createTextDialogFull(context, title, text, "", handler);
    }

    /**
     * Shows an editable text box with Finish and Cancel and no length filter. With a handler,
     * Cancel or X post 2004; without one, they dismiss the dialog. Finish only posts 2003 with the
     * text under "data", so closing after Finish is up to the handler.
     */
    public Dialog createTextDialogFull(Context context, String title, String text,
                                       String hint, Handler handler) {
        final Dialog dialog = new Dialog(context, R.style.mydialog);

        View view = LayoutInflater.from(context).inflate(R.layout.fragment_dialog_list,
                new FrameLayout(context), false);
        TextView defDialogTitle = view.findViewById(R.id.fragment_dialog_list_tv_title);
        LinearLayout defDialogList = view.findViewById(R.id.fragment_dialog_list_ll_list);
        LinearLayout defDialogText = view.findViewById(R.id.fragment_dialog_list_ll_text);
        EditText defDialogEdittext = view.findViewById(R.id.fragment_dialog_list_edt_text);
        ImageButton defDialogExit = view.findViewById(R.id.fragment_dialog_list_ib_exit);
        LinearLayout defListBottom = view.findViewById(R.id.fragment_dialog_list_ll_listbottom);
        LinearLayout defDialogFinish = view.findViewById(R.id.fragment_dialog_list_ll_finish);
        Button defDialogBtnFinish = view.findViewById(R.id.fragment_dialog_list_btn_finish);
        Button defDialogBtnCancel = view.findViewById(R.id.fragment_dialog_list_btn_cancel);

        // Same section choice as createTextInputDialog: the text editor and Finish/Cancel row are
        // shown, and the list and top row are hidden.
        defDialogFinish.setVisibility(View.VISIBLE);
        defDialogText.setVisibility(View.VISIBLE);
        defDialogList.setVisibility(View.GONE);
        defListBottom.setVisibility(View.GONE);

        defDialogTitle.setText(title);
        defDialogEdittext.setText(text);
        defDialogEdittext.setHint(hint);

        defDialogExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(context, v);

                if (handler != null) {
                    Message msg = new Message();
                    msg.what =  2004;
                    handler.sendMessage(msg);
                } else {
                    dialog.dismiss();
                }
            }
        });

        defDialogBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(context, v);

                if (handler != null) {
                    Message msg = new Message();
                    msg.what =  2004;
                    handler.sendMessage(msg);
                } else {
                    dialog.dismiss();
                }
            }
        });

        defDialogBtnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(context, v);

                if (handler != null) {
                    Message msg = new Message();
                    Bundle b = new Bundle();
                    b.putString("data", defDialogEdittext.getText().toString());
                    msg.setData(b);
                    msg.what =  2003;
                    handler.sendMessage(msg);
                }
            }
        });

        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        return dialog;
    }

    /**
     * Backs every list dialog. originalItems is a copy of the list taken at construction and is
     * only ever reordered, never filtered. items is the displayed list, shared with the factory's
     * items field, which filterItems empties and refills. Sorting applies to both lists, so the
     * order survives filtering. Selection state lives on the ItemListData objects, so toggling a
     * row also changes the caller's objects.
     */
    public class ListDialogAdapter extends BaseAdapter {
        /**
         * Also passed to pxToDp for multi-subject rows, so it must be an Activity when those rows
         * are drawn.
         */
        private Context context;
        private List items;
        /**
         * Full list kept apart from the displayed one; setSortOrder reorders it, and filterItems
         * reads from it.
         */
        private List originalItems;
        private int alignment;
        private boolean showIcon;
        private boolean multiSubject;
        private boolean ellipsize;
        private boolean showFormStatus;
        private boolean useSubjectList;
        /**
         * Row background colours: entries 0 and 1 alternate by row position, and entry 2 marks
         * selected rows; all three are the same colour resource, so selected and unselected rows
         * share one background.
         */
        int[] itemColors = {R.color.White, R.color.White, R.color.White};

        /**
         * Form-status badges stay off; with multiSubject set, rows come from the item's JSON
         * subject array, because useSubjectList stays false here.
         */
        public ListDialogAdapter(Context context, List items, int alignment, boolean showIcon,
                                 boolean multiSubject, boolean ellipsize) {
            this.context = context;
            this.items = items;
            this.originalItems = new ArrayList();
            this.originalItems.addAll(this.items);
            this.alignment = alignment;
            this.showIcon = showIcon;
            this.multiSubject = multiSubject;
            this.ellipsize = ellipsize;
            this.showFormStatus = false;
            this.useSubjectList = false;
        }

        /**
         * Same as the six-argument form plus showFormStatus, which adds a finished or pending
         * badge to every row.
         */
        public ListDialogAdapter(Context context, List items, int alignment, boolean showIcon,
                                 boolean multiSubject, boolean ellipsize, boolean showFormStatus) {
            this.context = context;
            this.items = items;
            this.originalItems = new ArrayList();
            this.originalItems.addAll(this.items);
            this.alignment = alignment;
            this.showIcon = showIcon;
            this.multiSubject = multiSubject;
            this.ellipsize = ellipsize;
            this.showFormStatus = showFormStatus;
            this.useSubjectList = false;
        }

        /**
         * useSubjectList follows multiSubject, so with it set, rows come from each item's subject
         * list with per-line styling; ellipsize is set on but is read only for single-subject
         * rows.
         */
        public ListDialogAdapter(Context context, List items, int alignment, boolean showIcon,
                                 boolean multiSubject) {
            this.context = context;
            this.items = items;
            this.originalItems = new ArrayList();
            this.originalItems.addAll(this.items);
            this.alignment = alignment;
            this.showIcon = showIcon;
            this.multiSubject = multiSubject;
            this.ellipsize = true;
            this.showFormStatus = false;
            this.useSubjectList = multiSubject;
        }

        /**
         * Sorts the list in place with Collections.sort and returns the same list. Order 0
         * compares orderbykey1, then orderbykey2 on a tie; any other order compares orderbykey2
         * first, then orderbykey1. String.compareTo makes the comparison case-sensitive and by
         * character code. Example: (key1 "B", key2 "1") and (key1 "A", key2 "2") put A first under
         * order 0 and B first under order 1.
         */
        private List sortByOrderKey(List itemList, final int ascendingOrder) {
            Collections.sort(itemList, new Comparator() {
                private int compareItems(ItemListData d1, ItemListData d2) {
                    String key11, key12, key21, key22;

                    if (ascendingOrder == 0) {
                        key11 = d1.getOrderbykey1();
                        key12 = d1.getOrderbykey2();
                        key21 = d2.getOrderbykey1();
                        key22 = d2.getOrderbykey2();
                    } else {
                        // For a non-zero order the key roles are swapped, so the code below always
                        // compares key11/key21 first and key12/key22 second.
                        key12 = d1.getOrderbykey1();
                        key11 = d1.getOrderbykey2();
                        key22 = d2.getOrderbykey1();
                        key21 = d2.getOrderbykey2();
                    }

                    // If either primary key is null, or the primaries match and a secondary is
                    // null, the pair counts as equal; Collections.sort is stable, so such items
                    // keep their earlier relative order.
                    if (key11 != null && key21 != null) {
                        if (!key11.equals(key21)) {
                            return key11.compareTo(key21);
                        } else {
                            if (key12 != null && key22 != null) {
                                if (!key12.equals(key22)) {
                                    return key12.compareTo(key22);
                                }
                            }
                        }
                    }
                    return 0;
                }

                @Override
                public int compare(Object obj1, Object obj2) {
                    return compareItems((ItemListData)obj1, (ItemListData)obj2);
                }
            });

            return itemList;
        }

        /**
         * Rebuilds the displayed list from originalItems and redraws. Empty text restores
         * everything. Otherwise the text is lowercased and split on single spaces, and an item
         * stays when its lowercased subject contains every non-empty token. Example: "ab cd" keeps
         * "Abc-CD" and drops "Abc-XY".
         */
        public void filterItems(String text) {
            // The list is emptied and refilled in originalItems order, so the current sort order
            // carries over to the filtered result.
            items.clear();
            if (text.length() == 0) {
                items.addAll(originalItems);
            } else {
                boolean blnIsEmptyString;
                String searchKeys[] = text.toLowerCase().split(" ");

                for (Object item : originalItems) {   //for each item
                    ItemListData listData = (ItemListData)item;
                    boolean allValid = false;
                    for (int i = 0; i < searchKeys.length; i++) {   //for each searchKey
                        // Empty tokens come from repeated spaces; "ab  cd" splits into "ab", "",
                        // "cd", and the empty middle token is skipped without changing the result.
                        blnIsEmptyString = searchKeys[i].equalsIgnoreCase("");
                        if (!blnIsEmptyString) {   //add space keep searching(next key)
                            // Only the first token can set allValid; each later token must also
                            // match, or the item is rejected at once through the break.
                            if (i == 0) {
                                if (listData.getSubject().toLowerCase().contains(searchKeys[i])) {
                                    allValid = true;
                                    continue;
                                }
                            }

                            if (allValid) {   //keep search key eachother
                                if (listData.getSubject().toLowerCase().contains(searchKeys[i])) {
                                    continue;
                                } else {
                                    allValid = false;
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                    }

                    // selected items always stay in the list
                    if (allValid || listData.getIsSelect()) {
                        // Items are added in originalItems order.
                        items.add(listData);
                    }
                }
            }
            // The redraw runs on both paths, so an empty search also refreshes the list.
            notifyDataSetChanged();
        }

        /**
         * Passes the displayed list, not originalItems, to ItemListData.getSelectItem; because
         * filterItems keeps every selected item, no selection is hidden by an active search.
         */
        public List getSelectedItems() {
            return ItemListData.getSelectItem(items);
        }

        /**
         * A negative order skips sorting but still redraws. Both lists are sorted so that clearing
         * the search later keeps the chosen order.
         */
        public void setSortOrder(int order) {
            if (order >= 0) {
                originalItems = sortByOrderKey(originalItems, order);
                items = sortByOrderKey(items, order);
            }
            notifyDataSetChanged();
        }

        /**
         * index is a position in the displayed list. Items marked isMust are forced selected and
         * cannot be unchecked, while other items flip.
         */
        public void toggleItemSelect(int index) {
            if (((ItemListData)items.get(index)).getIsMust()) {
                ((ItemListData) items.get(index)).setIsSelect(true);
            } else {
                ((ItemListData) items.get(index)).setIsSelect(!((ItemListData) items.get(index)).getIsSelect());
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            synchronized (items) {
                return items.size();
            }
        }

        @Override
        public Object getItem(int position) {
            synchronized (items) {
                return items.get(position);
            }
        }

        /**
         * The position doubles as the id, so ids change whenever filtering or sorting moves a row.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Fills one row: subject text on one line or several, the check or lock icon, the
         * background colour, an optional item image, and optional status and signing badges. Rows
         * are recycled through convertView, so each part that can differ between items is reset or
         * rewritten here.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.list_dialog_item, parent, false);
            }

            RelativeLayout itemMain = view.findViewById(R.id.list_dialog_item_rl_item);
            ImageView imgIcon = view.findViewById(R.id.list_dialog_item_iv_itemItem);
            LinearLayout llContainer = view.findViewById(R.id.list_dialog_item_ll_itemItem);
            TextView txtSubject = view.findViewById(R.id.list_dialog_item_tv_itemItem);
            FrameLayout frameFormStatus = view.findViewById(R.id.list_dialog_item_flFormStatus);
            TextView txtFormStatus = view.findViewById(R.id.list_dialog_item_tvFormStatus);
            TextView txtSigning = view.findViewById(R.id.list_dialog_item_tvSigning2);
            // One params object shared by every line view added to this row: full width, with the
            // height fitted to the text.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            ItemListData item = (ItemListData) getItem(position);

            // A null item leaves the recycled view as it was.
            if (Objects.nonNull(item)) {
                if (multiSubject) {
                    int txtColor;
                    String subItems[] = null;

                    // A text colour of -1 or below means none was set, so black is used.
                    if (item.getTextColor() > -1) {
                        txtColor = item.getTextColor();
                    } else {
                        txtColor = R.color.Black;
                    }

                    // A recycled row still holds the previous item's lines, so the container is
                    // emptied before new lines are added.
                    llContainer.removeAllViews();   //組成

                    if (useSubjectList) {
                        // A colour or size chosen for one line carries over to the following lines
                        // that set none. For example, with colours (red, unset, unset) all three
                        // lines show red. Sizes behave the same way, starting from size_16.
                        int iFontSize = R.dimen.size_16;
                        List<ItemListDataSubject> itemListDataSubjectList = item.getSubjectList();
                        if (itemListDataSubjectList != null) {
                            for (int i = 0; i < itemListDataSubjectList.size(); i++) {
                                TextView tvSubject = new TextView(context);
                                tvSubject.setText(itemListDataSubjectList.get(i).getSubject());

                                if (itemListDataSubjectList.get(i).getTextColor() > -1) {
                                    txtColor = itemListDataSubjectList.get(i).getTextColor();
                                }
                                tvSubject.setTextColor(context.getResources().getColor(txtColor));

                                if (itemListDataSubjectList.get(i).getIsBold()) {
                                    tvSubject.setTypeface(Typeface.DEFAULT_BOLD);
                                }

                                tvSubject.setGravity(alignment | Gravity.CENTER_VERTICAL);
                                tvSubject.setLayoutParams(layoutParams);

                                if (itemListDataSubjectList.get(i).getTextSize() > -1) {
                                    iFontSize = itemListDataSubjectList.get(i).getTextSize();
                                }

                                // getDimensionPixelSize returns pixels, and pxToDp turns that back
                                // into a plain number for setTextSize.
                                tvSubject.setTextSize(pxToDp(context, context.getResources().getDimensionPixelSize(iFontSize)));

                                int sidePadding = context.getResources().getDimensionPixelSize(R.dimen.padding_menulist_text);
                                tvSubject.setPadding(sidePadding, 0, sidePadding, 0);
                                tvSubject.setEllipsize(TextUtils.TruncateAt.END);
                                llContainer.addView(tvSubject);
                            }
                        }
                    } else {
                        // Each array element must be a String. A JSONException or
                        // ClassCastException stops the copy, leaving the remaining entries null so
                        // they show as empty lines. A null array gives no lines at all.
                        try {
                            JSONArray jsonArray = item.getJSONSubject();
                            if (jsonArray != null) {
                                subItems = new String[jsonArray.length()];
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    subItems[i] = (String) jsonArray.get(i);
                                }
                            }
                        } catch (JSONException | ClassCastException ex) { }

                        // Every JSON line uses the item-level colour, bold flag and the size_16
                        // dimension.
                        if (subItems != null) {
                            for (int i = 0; i < subItems.length; i++) {
                                TextView tvSubject = new TextView(context);
                                tvSubject.setText(subItems[i]);
                                tvSubject.setTextColor(context.getResources().getColor(txtColor));

                                if (item.getIsBold()) {
                                    tvSubject.setTypeface(Typeface.DEFAULT_BOLD);
                                }
                                tvSubject.setGravity(alignment | Gravity.CENTER_VERTICAL);
                                tvSubject.setLayoutParams(layoutParams);
                                tvSubject.setTextSize(pxToDp(context, context.getResources().getDimensionPixelSize(R.dimen.size_16)));

                                int sidePadding = context.getResources().getDimensionPixelSize(R.dimen.padding_menulist_text);
                                tvSubject.setPadding(sidePadding, 0, sidePadding, 0);
                                tvSubject.setEllipsize(TextUtils.TruncateAt.END);

                                llContainer.addView(tvSubject);
                            }
                        }
                    }
                } else {
                    // The flag lifts the line limit and turns truncation off, so a long subject
                    // wraps in full; with the flag off, the layout's own line settings apply.
                    if (ellipsize) {
                        txtSubject.setMaxLines(Integer.MAX_VALUE);
                        txtSubject.setEllipsize(null);
                    }
                    txtSubject.setText(item.getSubject());
                    txtSubject.setGravity(alignment | Gravity.CENTER_VERTICAL);
                }

                // Mandatory items are marked selected here as well as in toggleItemSelect, so they
                // count as selected as soon as they are drawn, and they get the lock icon.
                if (item.getIsMust()) {
                    item.setIsSelect(true);
                    imgIcon.setImageResource(R.drawable.icon_checked_lock);
                } else {
                    imgIcon.setImageResource(item.getIsSelect() ? R.drawable.icon_checked : R.drawable.icon_uncheck);
                }

                // Selected rows use entry 2; other rows alternate between entries 0 and 1 by even
                // and odd position.
                itemMain.setBackgroundColor(context.getResources().getColor(item.getIsSelect() ? itemColors[2] : itemColors[position % 2]));

                // With showIcon set, the item's own image replaces the check icon, and an image id
                // of -1 hides the icon; without showIcon, the check or lock icon stays visible.
                if (showIcon) {
                    if (item.getImageID() == -1) {
                        imgIcon.setVisibility(View.GONE);
                    } else {
                        imgIcon.setImageResource(item.getImageID());
                        imgIcon.setVisibility(View.VISIBLE);
                    }
                } else {
                    imgIcon.setVisibility(View.VISIBLE);
                }

                //Init
                frameFormStatus.setVisibility(View.GONE);
                // The badges start hidden because a recycled row may still show the previous
                // item's badges.
                txtFormStatus.setVisibility(View.GONE);
                txtSigning.setVisibility(View.GONE);

                // Only form status "F", in any case, gets the finished label and style; every
                // other value, including an empty one, gets the pending label.
                if (showFormStatus) {
                    if (item.getForm_status().equalsIgnoreCase("F")) {
                        //"已完成";
                        txtFormStatus.setText(R.string.report_status_finish);
                        txtFormStatus.setTextColor(context.getResources().getColor(R.color.C9ABC32));
                        txtFormStatus.setBackground(context.getResources().getDrawable(R.drawable.item_radius_form_finish));
                    } else {
                        //"待處理";
                        txtFormStatus.setText(R.string.report_status_process);
                        txtFormStatus.setTextColor(context.getResources().getColor(R.color.CF79263));
                        txtFormStatus.setBackground(context.getResources().getDrawable(R.drawable.item_radius_form_process));
                    }

                    frameFormStatus.setVisibility(View.VISIBLE);
                    txtFormStatus.setVisibility(View.VISIBLE);
                }

                // The signing label can appear without the status badge, even when showFormStatus
                // is off; it shares the badge frame.
                if (item.getIsFlowFormIcon()) {
                    frameFormStatus.setVisibility(View.VISIBLE);
                    txtSigning.setVisibility(View.VISIBLE);
                }
            }

            return view;
        }
    }

    /**
     * Overload that builds a single-tap list through createSimpleListDialogChecked.
     */
    public Dialog createListDialog(Context context, String title, List items, Handler handler, boolean blnShowSearch, int alignment) {
        return createSimpleListDialogChecked(context, title, items, handler, blnShowSearch, alignment);
    }

    /**
     * Overload for single- or multi-select lists through createListDialogGravity.
     */
    public Dialog createListDialog(Context context, String title, List items, Handler handler, boolean blnShowSearch, boolean blnSingleSelect, int alignment) {
        return createListDialogGravity(context, title, items, handler, blnShowSearch, blnSingleSelect, alignment);
    }

    /**
     * Overload for a single-tap list without search, through createSimpleListDialog.
     */
    public Dialog createListDialog(Context context, String title, List items, Handler handler, int alignment) {
        return createSimpleListDialog(context, title, items, handler, alignment);
    }

    /**
     * Takes the same route as the seven-argument createListDialog.
     */
    public Dialog createListSelectDialog(Context context, String title, List items, Handler handler, boolean blnShowSearch, boolean blnSingleSelect, int alignment) {
        return createListDialogGravity(context, title, items, handler, blnShowSearch, blnSingleSelect, alignment);
    }

    /**
     * Takes the same route as createListSelectDialog; blnSingleSelect still decides whether one
     * item or many are picked.
     */
    public Dialog createMultiSelectDialog(Context context, String title, List items, Handler handler, boolean blnShowSearch, boolean blnSingleSelect, int alignment) {
        return createListDialogGravity(context, title, items, handler, blnShowSearch, blnSingleSelect, alignment);
    }
}
