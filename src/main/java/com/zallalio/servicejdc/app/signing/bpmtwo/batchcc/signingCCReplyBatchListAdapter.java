/*
 * Backs a list of reply rows, each with a selection checkbox, an agree/disagree radio group, a
 * comment field with a character counter, and a strip of favorite-phrase buttons loaded from the
 * local database. Callers supply the items through the constructor or setItems, and getView binds
 * each row from its item's reply value. The row listeners write user edits back into the same
 * items and often trigger notifyDataSetChanged, so getView runs again. focusIndex, lastCursorIndex
 * and isLayoutNow are shared by getView, the text listeners and updateComment, so a rebind can
 * restore which comment had focus and where its cursor was. Callers read the result with
 * getSelectedReplyValues or getSelectedCount and learn of taps through ReplyListener.
 */
package com.zallalio.servicejdc.app.signing.bpmtwo.batchcc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.info.item.ItemAid;
import com.zallalio.servicejdc.app.info.item.ItemCc_list_for_reply_sign;
import com.zallalio.servicejdc.app.info.item.ItemCc_list_for_reply_value;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A single instance owns the row list and the cursor state, and every inflated row view installs
 * listeners that point back to it.
 */
public class signingCCReplyBatchListAdapter extends BaseAdapter {

    public static final String TAG = signingCCReplyBatchListAdapter.class.getSimpleName();
    private Context context;
    private LayoutInflater inflater;
    private ReplyListener listener;
    /**
     * Raw list whose elements are cast to ItemCc_list_for_reply_sign everywhere they are read.
     * getCount and getItem also use it as their lock.
     */
    private List items;
    /**
     * JSON array text of favorite phrases, or an empty string when the database has none.
     * loadFavoriteOptions rebuilds it and bindFavorites parses it again on every row bind.
     */
    private String sFavoriteOption;
    /**
     * Row position whose comment field last received a touch or an inserted phrase; -1 means no
     * row. getView compares it to the position it is binding to decide whether to request focus.
     */
    private int focusIndex = -1;
    /**
     * Cursor offset to restore in the focused row's comment after a rebind; -1 means leave the
     * selection alone.
     */
    private int lastCursorIndex = -1;
    /**
     * Set true for the length of a getView call. This stops onTextChanged from treating the
     * setText calls made while binding as typing that would move lastCursorIndex.
     */
    private boolean isLayoutNow = false;

    /**
     * The parameter is reassigned to the result of AppUtility.deepClone. this.items is still null
     * at this point, so a new ArrayList is created and filled from that result. Every element must
     * have a non-null reply value, because loadFavoriteOptions then calls getReply_value on each
     * one without a check.
     */
    public signingCCReplyBatchListAdapter(Context context, List items, ReplyListener listener) {
        this.context = context;
        items = (List) AppUtility.deepClone(items);
        if (this.items == null)
            this.items = new ArrayList<>();
        else
            this.items.clear();
        if (items != null)
            this.items.addAll(items);
        // Used by getView to inflate row layouts. The favorite buttons use LayoutInflater.from
        // instead.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
        // Runs after the list is filled so that every item receives the current favorite string.
        loadFavoriteOptions();
    }

    /**
     * Builds one favorite button for a phrase. It is inflated with no parent and attach set to
     * false, and bindFavorites adds it to the strip. A tap inserts the phrase into the given row's
     * comment field at the cursor.
     */
    private View createFavoriteButton(final String sContent, final EditText edtComment) {
        View v = LayoutInflater.from(context).inflate(R.layout.fragment_aid_favorite_button, null, false);
        Button btnBtn = (Button) v.findViewById(R.id.fragment_aid_favorite_button_btnMain);
        btnBtn.setText(sContent);
        btnBtn.setTag(R.id.tag_aid_item, sContent);
        btnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "v.id=" + v.getId());
                // The phrase is read back from the button's tag; here it holds the same string as
                // sContent.
                String sContentText = (String) v.getTag(R.id.tag_aid_item);
                if (sContentText != null) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sContentText=" + sContentText);
                    // Editing the Editable directly fires the field's TextWatcher, which stores
                    // the new text in the row's item and updates the counter.
                    insertFavorite(sContentText, edtComment);
                }
            }
        });
        return v;
    }

    /**
     * Queries the aids of type sign_cc_reply and joins their descriptions into one JSON array
     * string. For example, two aids with the descriptions "OK" and "Noted" give ["OK","Noted"]. A
     * null or empty result gives an empty string, which bindFavorites shows as the empty
     * placeholder.
     */
    private void loadFavoriteOptions() {
        List<ItemAid> favorite_list = AppUtility.baseDBHelper.getAidList(ItemAid.eAidType.sign_cc_reply);

        if (favorite_list != null && favorite_list.size() > 0) {
            JSONArray jsonArray = new JSONArray();
            for (ItemAid local_favorite : favorite_list) {
                jsonArray.put(local_favorite.getAidDesc());
            }
            sFavoriteOption = jsonArray.toString();
        } else {
            sFavoriteOption = "";
        }
        // Copies the same favorite string into each item's reply value, so the string is carried
        // by the objects returned from getSelectedReplyValues.
        if (items != null) {
            for (Object object : items) {
                ItemCc_list_for_reply_sign item = (ItemCc_list_for_reply_sign) object;
                item.getReply_value().setFavorite_option(sFavoriteOption);
            }
        }
    }

    /**
     * Installs one touch listener and one TextWatcher on a row field. getView calls it only when
     * the row view is first inflated, because calling it on every bind would stack watchers on
     * recycled views. The listeners read the row position from the field's tag when they fire, not
     * when they are created.
     */
    private void setClearButton(final EditText editText, final TextView tvEdtWordCnt) {
        // The listener returns false, so the EditText still handles the touch itself and places
        // the cursor and shows the keyboard as usual.
        editText.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                EditText eText = (EditText) v;
                // index 2 is the right-hand compound drawable (the clear button)
                if ((eText.getCompoundDrawables()[2] != null)
                        && (event.getX() > eText.getWidth() - eText.getTotalPaddingRight())
                        && (event.getX() < eText.getWidth())) {
                    showClearDialog(eText);
                } else {
                    // getView turns focusability off while it binds. Turning it back on here lets
                    // a tap focus the field even if a bind left it off.
                    eText.setFocusable(true);
                    eText.setFocusableInTouchMode(true);
                    if (eText.getTag(R.id.tag_obj_idx) != null) {
                        final int iPosition = (Integer) v.getTag(R.id.tag_obj_idx);
                        if (iPosition >= 0 && iPosition <= items.size()) {
                            // Posting waits until the EditText has processed the same touch, so
                            // getSelectionStart returns the cursor position the tap just set.
                            eText.post(() -> {
                                focusIndex = iPosition;
                                lastCursorIndex = eText.getSelectionStart();

                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setClearButton.setOnTouchListener.position=" + iPosition);
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setClearButton.setOnTouchListener.isLayoutNow=" + isLayoutNow);

                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setClearButton.setOnTouchListener.set.iFocusIndex=" + focusIndex);
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setClearButton.setOnTouchListener.set.iLastCursorIndex=" + lastCursorIndex);
                            });
                        }
                    }
                }
            }
            return false;
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setClearButton.beforeTextChanged.start=" + start);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setClearButton.onTextChanged.start=" + start);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setClearButton.onTextChanged.before=" + before);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setClearButton.onTextChanged.count=" + count);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setClearButton.onTextChanged.iFocusIndex=" + focusIndex);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setClearButton.onTextChanged.isLayoutNow=" + isLayoutNow);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setClearButton.onTextChanged.iLastCursorIndex1=" + lastCursorIndex);

                // Only real typing in the focused row moves the saved cursor. For example, typing
                // one character at offset 4 gives start 4 and count 1, so lastCursorIndex becomes
                // 5. Text set during getView is skipped because isLayoutNow is true then.
                if (editText.getTag(R.id.tag_obj_idx) != null) {
                    final int iPosition = (Integer) editText.getTag(R.id.tag_obj_idx);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setClearButton.addTextChangedListener.edtComment.iPosition=" + iPosition);
                    if (!isLayoutNow) {
                        if (iPosition == focusIndex) {
                            lastCursorIndex = start + count;
                        }
                    }
                }
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setClearButton.onTextChanged.iLastCursorIndex2=" + lastCursorIndex);

            }

            @Override
            public void afterTextChanged(Editable s) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setClearButton.afterTextChanged");

                // Shows the right-hand clear icon only while the field has text. An existing icon
                // is reused; otherwise bi5_blue is loaded. The drawable needs explicit bounds
                // because setCompoundDrawables draws it with whatever bounds it already has.
                if (editText.isEnabled()) {
                    // Add clear button
                    Drawable x = editText.getCompoundDrawables()[2];
                    if (x == null) x = context.getResources().getDrawable(R.drawable.bi5_blue);
                    x.setBounds(0, 0, x.getIntrinsicWidth(), x.getIntrinsicHeight());
                    Drawable cell = (s.length() > 0) ? x : null;
                    editText.setCompoundDrawables(
                            editText.getCompoundDrawables()[0],
                            editText.getCompoundDrawables()[1],
                            cell,
                            editText.getCompoundDrawables()[3]);
                }
                // Only the comment field is tied to the item. Its text is written to the item's
                // comment at the tagged position. The setText calls in getView pass through here
                // too, so the bound text is written back into the same item.
                if (editText.getId() == R.id.signing_cc_reply_batch_list_item_edtComment) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setClearButton.addTextChangedListener.edtComment");

                    if (tvEdtWordCnt != null) {
                        if (editText.getTag(R.id.tag_obj_idx) != null) {
                            final int iPosition = (Integer) editText.getTag(R.id.tag_obj_idx);
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setClearButton.addTextChangedListener.edtComment.iPosition=" + iPosition);
                            if (iPosition >= 0 && iPosition < items.size()) {
                                ItemCc_list_for_reply_sign mItem = (ItemCc_list_for_reply_sign) items.get(iPosition);
                                mItem.getReply_value().setComment(s.toString());

                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setClearButton.addTextChangedListener.edtComment.item.getReply_value().getComment()=" + ((ItemCc_list_for_reply_sign) items.get(iPosition)).getReply_value().getComment());
                            }
                        }

                        // The counter shows the current length over the configured maximum. For
                        // example, 12 characters with a maximum of 200 show "12/200".
                        String sString = s.length() + "/" + context.getResources().getInteger(R.integer.signing_detail_cc_reply_edtReason_MaxLen);
                        tvEdtWordCnt.setText(sString);
                    }
                }
            }
        });
    }

    /**
     * Inserts at the cursor when the cursor lies inside the text; otherwise it appends. For
     * example, with "abc", cursor 1 and "X", the result is "aXbc". With cursor 3, which equals the
     * length, or with -1 when there is no selection, the phrase is appended to give "abcX".
     */
    private void insertFavorite(String sContentText, EditText editText) {
        int iCursor = editText.getSelectionStart();
        Editable edit = editText.getEditableText();
        if (iCursor >= 0 && iCursor < edit.length()) {
            edit.insert(iCursor, sContentText);
        } else {
            edit.append(sContentText);
        }
    }

    /**
     * Clears and rebuilds the phrase buttons on every bind, so a recycled row never keeps another
     * row's buttons. A parse failure is rethrown as an unchecked RuntimeException.
     */
    private void bindFavorites(LinearLayout llFavorite, HorizontalScrollView hsvFavorite, TextView tvFavoriteEmpty, EditText edtComment) {
        llFavorite.removeAllViews();
        JSONArray jsonFavoriteOption = null;
        try {
            if (!AppUtility.isEmptyString(sFavoriteOption))
                jsonFavoriteOption = new JSONArray(sFavoriteOption);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        // With no favorites, the scroll strip is hidden and the empty-text view is shown instead.
        // The method returns before any button is built.
        if (jsonFavoriteOption == null || jsonFavoriteOption.length() <= 0) {
            hsvFavorite.setVisibility(View.GONE);
            tvFavoriteEmpty.setVisibility(View.VISIBLE);
            return;
        } else {
            hsvFavorite.setVisibility(View.VISIBLE);
            tvFavoriteEmpty.setVisibility(View.GONE);
        }
        for (int idx = 0; idx < jsonFavoriteOption.length(); idx++) {
            try {
                llFavorite.addView(createFavoriteButton(jsonFavoriteOption.getString(idx), edtComment));
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public int getCount() {
        synchronized (items) {
            return items.size();
        }
    }

    /**
     * Returns null for an out-of-range position instead of throwing. getView and updateComment
     * both check for that null before using the item.
     */
    @Override
    public ItemCc_list_for_reply_sign getItem(int position) {
        synchronized (items) {
            if (position < 0 || position >= items.size())
                return null;
            else
                return (ItemCc_list_for_reply_sign) items.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are not stable when items are replaced.
        return position;
    }

    /**
     * Builds or reuses a row, refreshes the position tags, then copies the item's selection,
     * action, comment, type, sender data and favorites into the views. Listeners are attached only
     * on first inflation. Because their callbacks read positions from the tags, a recycled view
     * acts on whichever row it currently shows.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        boolean isFirstInitView = false;
        ViewHolder holder;
        isLayoutNow = true;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.signing_cc_reply_batch_list_item, parent, false);
            isFirstInitView = true;
            holder = new ViewHolder();
            holder.llListItem = (LinearLayout) convertView.findViewById(R.id.signing_cc_reply_batch_list_item_llListItem);
            holder.cbImageSelect = convertView.findViewById(R.id.signing_cc_reply_batch_list_item_cbImageSelect);
            holder.llTitle = convertView.findViewById(R.id.signing_cc_reply_batch_list_item_llTitle);
            holder.llNode = convertView.findViewById(R.id.signing_cc_reply_batch_list_item_llNode);
            holder.tvType = convertView.findViewById(R.id.signing_cc_reply_batch_list_item_tvType);
            holder.tvUserName = convertView.findViewById(R.id.signing_cc_reply_batch_list_item_tvUserName);
            holder.tvNodeName = convertView.findViewById(R.id.signing_cc_reply_batch_list_item_tvNodeName);


            holder.tvSenderComment = convertView.findViewById(R.id.signing_cc_reply_batch_list_item_tvSenderComment);
            holder.tvCCDttm = convertView.findViewById(R.id.signing_cc_reply_batch_list_item_tvCCDttm);

            holder.llComment = convertView.findViewById(R.id.signing_cc_reply_batch_list_item_llComment);
            holder.rgCommenRadio = convertView.findViewById(R.id.signing_cc_reply_batch_list_item_rgCommenRadio);
            holder.rbCommenYes = convertView.findViewById(R.id.signing_cc_reply_batch_list_item_rbCommenYes);
            holder.rbCommenNo = convertView.findViewById(R.id.signing_cc_reply_batch_list_item_rbCommenNo);
            holder.edtComment = convertView.findViewById(R.id.signing_cc_reply_batch_list_item_edtComment);
            holder.tvContentCount = convertView.findViewById(R.id.signing_cc_reply_batch_list_item_tvContentCount);
            holder.llFavoriteContainer = convertView.findViewById(R.id.signing_cc_reply_batch_list_item_llFavorite_container);
            holder.llFavorite = convertView.findViewById(R.id.signing_cc_reply_batch_list_item_llFavorite);
            holder.hsvFavorite = convertView.findViewById(R.id.signing_cc_reply_batch_list_item_hsvFavorite);
            holder.ivFavorite = convertView.findViewById(R.id.signing_cc_reply_batch_list_item_ivFavorite);
            holder.tvFavoriteIsEmpty = convertView.findViewById(R.id.signing_cc_reply_batch_list_item_tvFavoriteIsEmpty);

            // The holder is stored on the row view so that later binds of a recycled view can skip
            // findViewById.
            convertView.setTag(holder);
        } else {
            isFirstInitView = false;
            holder = (ViewHolder) convertView.getTag();
        }
        // The tags must be updated before any setChecked or setText below. Those calls can fire
        // the listeners attached during an earlier bind, and the listeners must see this row's
        // position.
        holder.ivFavorite.setTag(R.id.tag_obj_idx, position);
        holder.cbImageSelect.setTag(R.id.tag_obj_idx, position);
        holder.rgCommenRadio.setTag(R.id.tag_obj_idx, position);
        holder.rbCommenYes.setTag(R.id.tag_obj_idx, position);
        holder.rbCommenNo.setTag(R.id.tag_obj_idx, position);
        holder.llTitle.setTag(R.id.tag_obj_idx, position);
        holder.edtComment.setTag(R.id.tag_obj_idx, position);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getView.position1=" + position);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getView.isLayoutNow1=" + isLayoutNow);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getView.iFocusIndex1=" + focusIndex);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getView.iLastCursorIndex1=" + lastCursorIndex);
        // Focus is blocked while binding so that the setText and check-state changes below cannot
        // pull focus to this field. It is allowed again near the end of the bind.
        holder.edtComment.setFocusable(false);
        holder.edtComment.setFocusableInTouchMode(false);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getView.item_velue.position=" + position);
        ItemCc_list_for_reply_sign mItem = getItem(position);
        if (Objects.nonNull(mItem)) {
            ItemCc_list_for_reply_value item_velue = mItem.getReply_value();
            //鎖定checkbox顯示
            holder.cbImageSelect.setChecked(item_velue.getIs_select());
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getView.item_velue.position=" + position);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getView.item_velue.getIs_select()=" + item_velue.getIs_select());
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getView.item_velue.getAction()=" + item_velue.getAction());
            if (item_velue.getIs_select()) {
                holder.llComment.setVisibility(View.VISIBLE);
                //鎖定回應動作
                emReply_action mAction = emReply_action.getReply_action(item_velue.getAction());
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getView.item_velue.mAction=" + mAction.getCode());
                // Checking a radio button fires the group listener, which stores the same action
                // code back into this item.
                switch (mAction) {
                    case submit://回應 == 同意
                        holder.rbCommenYes.setChecked(true);
                        break;
                    case reject://回應 == 不同意
                        holder.rbCommenNo.setChecked(true);
                        break;
                    default://無
                        holder.rgCommenRadio.clearCheck();
                        break;
                }

                holder.rbCommenYes.setSelected(true);
                holder.edtComment.setText(item_velue.getComment());
            } else {
                // For an unselected row, the comment area is hidden and emptied. clearCheck
                // reports id -1, which the group listener ignores.
                holder.rgCommenRadio.clearCheck();
                holder.llComment.setVisibility(View.GONE);
                holder.edtComment.setText("");
            }
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getView.item_velue.getComment()=" + item_velue.getComment());
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getView.holder.edtComment.getText()=" + holder.edtComment.getText().toString());

            holder.tvUserName.setText(mItem.getFrom_user_name());
            // Type codes are matched ignoring case, and unknown codes map to none, which is
            // handled the same way as cc. Only forward shows the agree/disagree radio group;
            // inplace shows the node line without it.
            switch (emReply_type.getReply_type(mItem.getType())) {
                case forward ://加簽
                    holder.llNode.setVisibility(View.VISIBLE);
                    holder.rgCommenRadio.setVisibility(View.VISIBLE);
                    holder.tvNodeName.setText(mItem.getFrom_node_name());
                    holder.tvType.setText(R.string.sign_detail_btn_more_forward);
                    break;
                case inplace ://會辦
                    holder.llNode.setVisibility(View.VISIBLE);
                    holder.rgCommenRadio.setVisibility(View.GONE);
                    holder.tvNodeName.setText(mItem.getFrom_node_name());
                    holder.tvType.setText(R.string.sign_detail_btn_more_inplace);
                    break;
                case cc :
                default :
                    holder.llNode.setVisibility(View.GONE);
                    holder.rgCommenRadio.setVisibility(View.GONE);
                    holder.tvType.setText(R.string.cc);
                    break;
            }
            holder.tvCCDttm.setText(mItem.getCc_dttm());
            holder.tvSenderComment.setText(mItem.getSender_comment());

            // The buttons are bound to this row's comment field, so a tap inserts text into the
            // row being shown.
            bindFavorites(holder.llFavorite, holder.hsvFavorite, holder.tvFavoriteIsEmpty, holder.edtComment);

            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getView.isNew=" + isFirstInitView);

            // Runs only for freshly inflated views. A recycled view keeps its listeners and relies
            // on the refreshed tags.
            if (isFirstInitView) {
                setClearButton(holder.edtComment, holder.tvContentCount);
                // A tap on the title only flips the checkbox. The data change then happens in the
                // checkbox listener.
                holder.llTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "holder.llTitle.setOnClickListener");
                        if (v.getTag(R.id.tag_obj_idx) != null) {
                            int iPosition = (Integer) v.getTag(R.id.tag_obj_idx);
                            if (iPosition >= 0 && iPosition <= items.size()) {
                                boolean is_select = ((ItemCc_list_for_reply_sign) items.get(iPosition)).getReply_value().getIs_select();
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "holder.llTitle.setOnClickListener.getIs_select=" + is_select);
                                //交給det去改數值
                                holder.cbImageSelect.setChecked(!is_select);
                            }
                        }

                    }
                });
                //(第1顆checkbox)
                holder.cbImageSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isSelect) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "holder.cbImageSelect.setOnCheckedChangeListener");
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "holder.cbImageSelect.setOnCheckedChangeListener.isSelect=" + isSelect);
                        if (buttonView.getTag(R.id.tag_obj_idx) != null) {
                            int iPosition = (Integer) buttonView.getTag(R.id.tag_obj_idx);
                            if (iPosition >= 0 && iPosition <= items.size()) {
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "holder.cbImageSelect.setOnCheckedChangeListener.iPosition=" + iPosition);
                                ItemCc_list_for_reply_value mItem = ((ItemCc_list_for_reply_sign) items.get(iPosition)).getReply_value();
                                mItem.setIs_select(isSelect);
                                if (!isSelect) {
                                    //清空回應動作
                                    mItem.setComment("");
                                    mItem.setAction("");
                                }


                                listener.onSelectChanged(iPosition, isSelect);
                                notifyDataSetChanged();
                            }
                        }
                    }
                });

                //---回應動作---
                holder.rgCommenRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "holder.rgCommenRadio.setOnCheckedChangeListener");
                        if (checkedId != -1 && group.getTag(R.id.tag_obj_idx) != null) {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "holder.rgCommenRadio.group.getTag(R.id.tag_obj_idx)!=null");
                            int iPosition = (Integer) group.getTag(R.id.tag_obj_idx);
                            if (iPosition >= 0 && iPosition <= items.size()) {
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "holder.rgCommenRadio.onCheckedChanged.iPosition=" + iPosition);
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "holder.rgCommenRadio.onCheckedChanged.checkedId=" + checkedId);
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "holder.rgCommenRadio.onCheckedChanged.rbCommenYes=" + R.id.signing_cc_reply_batch_list_item_rbCommenYes);
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "holder.rgCommenRadio.onCheckedChanged.iPosition=" + R.id.signing_cc_reply_batch_list_item_rbCommenNo);
                                ItemCc_list_for_reply_value mItem = ((ItemCc_list_for_reply_sign) items.get(iPosition)).getReply_value();
                                if (checkedId == R.id.signing_cc_reply_batch_list_item_rbCommenYes) {
                                    //回應動作 --> 同意
                                    mItem.setAction(emReply_action.submit.getCode());
                                } else if (checkedId == R.id.signing_cc_reply_batch_list_item_rbCommenNo) {
                                    //回應動作 --> 不同意
                                    mItem.setAction(emReply_action.reject.getCode());
                                }
                            }
                        }
                    }
                });
                // Passes the row position and the comment field's current selection start, which
                // may be -1, to the listener. updateComment accepts the same pair of values.
                holder.ivFavorite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "holder.ivFavorite.setOnClickListener");
                        if (listener != null && v.getTag(R.id.tag_obj_idx) != null) {
                            int iPosition = (Integer) v.getTag(R.id.tag_obj_idx);
                            if (iPosition >= 0 && iPosition <= items.size()) {
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "holder.ivFavorite.setOnClickListener.position=" + iPosition);
                                int iCursor_index = holder.edtComment.getSelectionStart();
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "holder.ivFavorite.setOnClickListener.iCursor_index=" + iCursor_index);
                                listener.onFavoriteClick(iPosition, iCursor_index);
                            }
                        }
                    }
                });
            }
            // Focus is allowed again now that binding is finished, so a later tap can focus the
            // field.
            holder.edtComment.setFocusable(true);
            holder.edtComment.setFocusableInTouchMode(true);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getView.position2=" + position);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getView.iFocusIndex2=" + focusIndex);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getView.isLayoutNow2=" + isLayoutNow);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getView.iLastCursorIndex2=" + lastCursorIndex);
            // Focus is restored only for the tracked row and only while it is selected, because
            // otherwise the comment area is hidden. The cursor is moved only if it fits the text.
            // For example, with a length of 5 and lastCursorIndex 7, the selection is left
            // unchanged.
            if (focusIndex == position && item_velue.getIs_select()) {
                holder.edtComment.requestFocus();
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getView.holder.edtComment.getText().toString().length()=" + holder.edtComment.getText().toString().length());
                if (lastCursorIndex != -1 && holder.edtComment.getText().toString().length() >= lastCursorIndex) {
                    holder.edtComment.setSelection(lastCursorIndex);
                }
            }
        }
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getView.position3=" + position);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getView.iFocusIndex3=" + focusIndex);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getView.isLayoutNow3=" + isLayoutNow);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getView.iLastCursorIndex3=" + lastCursorIndex);

        // Cleared before returning so that typing after layout updates lastCursorIndex again.
        isLayoutNow = false;
        return convertView;
    }

    /**
     * Counts the items whose reply value is non-null and marked selected. An empty list gives 0.
     */
    public int getSelectedCount() {
        int iCount = 0;
        if (items != null) {
            for (Object obj : items) {
                ItemCc_list_for_reply_sign item = (ItemCc_list_for_reply_sign) obj;
                if (item.getReply_value() != null && item.getReply_value().getIs_select()) {
                    iCount += 1;
                }
            }
        }
        return iCount;
    }

    /**
     * Returns the adapter's own list rather than a new one, so changes made through it are shown
     * only after notifyDataSetChanged.
     */
    public List getItems() {
        return items;
    }

    /**
     * Collects the reply-value objects of the selected items, in list order. These are the same
     * objects the rows edit, not new ones.
     */
    public List getSelectedReplyValues() {
        List result = new ArrayList<>();
        if (items != null) {
            for (Object obj : items) {
                ItemCc_list_for_reply_sign item = (ItemCc_list_for_reply_sign) obj;
                if (item.getReply_value() != null && item.getReply_value().getIs_select()) {
                    result.add(item.getReply_value());
                }
            }
        }
        return result;
    }

    /**
     * Follows the same steps as the constructor, but the existing list is cleared and refilled
     * instead of created. It then reloads favorites into the new items and rebinds every visible
     * row.
     */
    public void setItems(List items) {
        items = (List) AppUtility.deepClone(items);
        if (this.items == null)
            this.items = new ArrayList();
        else
            this.items.clear();
        if (items != null)
            this.items.addAll(items);
        loadFavoriteOptions();
        notifyDataSetChanged();
    }

    /**
     * Asks for confirmation before clearing a comment. On the positive button, the item's comment
     * is cleared first and then the field. The field's setText("") also passes through the
     * TextWatcher, which hides the icon and resets the counter. Taps outside the dialog do not
     * close it, and Cancel does nothing.
     */
    protected void showClearDialog(final EditText editText) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.msg_isClearData)
                .setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The tag is unboxed without a check; getView sets it before the field can
                        // be touched.
                        int iPosition = (Integer) editText.getTag(R.id.tag_obj_idx);
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setClearButton.addTextChangedListener.edtComment.iPosition=" + iPosition);
                        if (iPosition >= 0 && iPosition < items.size()) {
                            ItemCc_list_for_reply_sign mItem = (ItemCc_list_for_reply_sign) items.get(iPosition);
                            mItem.getReply_value().setComment("");

                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setClearButton.addTextChangedListener.edtComment.item.getReply_value().getComment()=" + ((ItemCc_list_for_reply_sign) items.get(iPosition)).getReply_value().getComment());
                        }
                        editText.setText("");
                    }
                })
                .setNegativeButton(R.string.btnCancel, null)
                .show().setCanceledOnTouchOutside(false);
    }

    /**
     * Reloads the favorites from the database and rebinds every visible row, so the phrase strips
     * reflect any change.
     */
    public void refresh() {
        loadFavoriteOptions();
        notifyDataSetChanged();
    }

    /**
     * Inserts text into a row's stored comment at a cursor offset and then rebinds, so the field
     * shows it. For example, "hello" with cursor 2 and "XY" becomes "heXYllo", and the cursor is
     * saved as 4. A cursor of 5 or more appends to give "helloXY". A negative cursor makes
     * StringBuffer.insert throw.
     */
    public void updateComment(int iPosition, int iCursorIndex, String sInsertString) {
        TraceUtility.TraceType traceType = TraceUtility.TraceType.verbose;
        TraceUtility.traceData(traceType, TAG, "updateComment");
        TraceUtility.traceData(traceType, TAG, "updateComment.position=" + iPosition);
        TraceUtility.traceData(traceType, TAG, "updateComment.iCursorIndex=" + iCursorIndex);
        TraceUtility.traceData(traceType, TAG, "updateComment.sInsertString=" + sInsertString);
        ItemCc_list_for_reply_sign item = getItem(iPosition);
        if (item != null) {
            String sComment = item.getReply_value().getComment();
            StringBuffer _sComment = new StringBuffer();
            // An empty stored comment is replaced by the inserted text whatever the cursor. The
            // saved cursor is still the offset plus the length, so getView skips setSelection
            // whenever that value exceeds the new text length.
            if (AppUtility.isEmptyString(sComment)) {
                item.getReply_value().setComment(sInsertString);
            } else {
                //判斷插入座標
                if (sComment.length() <= iCursorIndex) {
                    item.getReply_value().setComment(_sComment.append(sComment).append(sInsertString).toString());
                } else {
                    item.getReply_value().setComment(_sComment.append(sComment).insert(iCursorIndex, sInsertString).toString());
                }
            }

            // Marks this row as the one to refocus on the next bind. The cursor moves only when
            // text was actually inserted.
            focusIndex = iPosition;
            if (!AppUtility.isEmptyString(sInsertString))
                lastCursorIndex = iCursorIndex + sInsertString.length();

            TraceUtility.traceData(traceType, TAG, "updateComment.set.isLayoutNow=" + isLayoutNow);
            TraceUtility.traceData(traceType, TAG, "updateComment.set.iFocusIndex=" + focusIndex);
            TraceUtility.traceData(traceType, TAG, "updateComment.set.iLastCursorIndex=" + lastCursorIndex);
        }
        // The favorites are reloaded before the rebind, so every item gets the favorite string
        // again.
        loadFavoriteOptions();
        notifyDataSetChanged();
    }

    /**
     * Caches a row's child views. It is stored as the row view's tag and read back when the view
     * is recycled.
     */
    public class ViewHolder {
        private CheckBox cbImageSelect;
        private LinearLayout llListItem, llFavorite, llFavoriteContainer, llNode, llTitle, llComment;

        private TextView tvType, tvUserName, tvNodeName, tvCCDttm, tvSenderComment, tvContentCount, tvFavoriteIsEmpty;
        private AppCompatRadioButton rbCommenYes, rbCommenNo;
        private EditText edtComment;
        private HorizontalScrollView hsvFavorite;
        private ImageView ivFavorite;
        private RadioGroup rgCommenRadio;
    }

    /**
     * Row type codes with their label resources. none is the fallback for unknown codes. The
     * setters change the shared constant itself, and getReply_type matches against the current
     * code.
     */
    public enum emReply_type {
        forward("forward", R.string.sign_detail_btn_more_forward),
        inplace("inplace", R.string.sign_detail_btn_more_inplace),
        cc("cc", R.string.sign_detail_btn_more_cc),
        none("none", R.string.report_Title_Empty);
        public String sCode;
        public int iNameResourceID;

        emReply_type(String sCode, int iNameResourceID) {
            this.sCode = sCode;
            this.iNameResourceID = iNameResourceID;
        }

        public String getCode() {
            return sCode;
        }

        public void setCode(String sCode) {
            this.sCode = sCode;
        }

        public int getNameResourceID() {
            return iNameResourceID;
        }

        public void setNameResourceID(int iNameResourceID) {
            this.iNameResourceID = iNameResourceID;
        }

        /**
         * Returns the first constant whose code equals the argument ignoring case, and none
         * otherwise. For example, "CC" gives cc and "other" gives none.
         */
        public static emReply_type getReply_type(String sCode) {
            emReply_type result = none;
            for (emReply_type object : emReply_type.values()) {
                if (AppUtility.isStringEqualsIgnoreCase(object.getCode(), sCode)) {
                    result = object;
                    break;
                }
            }
            return result;
        }
    }

    /**
     * Reply action codes stored in the reply value's action field. The empty string written when a
     * row is deselected matches neither submit nor reject, so getView reads it as none.
     */
    public enum emReply_action {
        submit("submit", R.string.sign_detail_submit_default_agree),
        reject("reject", R.string.sign_detail_submit_default_disagree),
        none("", R.string.report_Title_Empty);
        public String sCode;
        public int iNameResourceID;

        emReply_action(String sCode, int iNameResourceID) {
            this.sCode = sCode;
            this.iNameResourceID = iNameResourceID;
        }

        public String getCode() {
            return sCode;
        }

        public void setCode(String sCode) {
            this.sCode = sCode;
        }

        public int getNameResourceID() {
            return iNameResourceID;
        }

        public void setNameResourceID(int iNameResourceID) {
            this.iNameResourceID = iNameResourceID;
        }

        /**
         * Matches codes ignoring case and falls back to none, so "SUBMIT" gives submit and an
         * unknown code gives none.
         */
        public static emReply_action getReply_action(String sCode) {
            emReply_action result = none;
            for (emReply_action object : emReply_action.values()) {
                if (AppUtility.isStringEqualsIgnoreCase(object.getCode(), sCode)) {
                    result = object;
                    break;
                }
            }
            return result;
        }
    }

    /**
     * Callback interface the hosting screen provides to the adapter.
     */
    public interface ReplyListener {

        /**
         * Called after the item's selection flag, and on deselect its cleared comment and action,
         * are stored, and before the list rebinds.
         */
        void onSelectChanged(int position, boolean isSelect);

        /**
         * Receives the row position and the comment's selection start at the time of the tap; the
         * start may be -1.
         */
        void onFavoriteClick(int position, int iCursor);
    }
}
