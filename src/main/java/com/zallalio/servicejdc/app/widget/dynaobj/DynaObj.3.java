package com.zallalio.servicejdc.app.widget.dynaobj;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoGetItemData;
import com.zallalio.servicejdc.app.info.InfoGetItemList;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItemOptions;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCusthistAddress;
import com.zallalio.servicejdc.app.info.item_dynaobj.ItemDynaObjItem;
import com.zallalio.servicejdc.app.info.item_dynaobj.ItemDynaObjValue;
import com.zallalio.servicejdc.app.info.param.ParamGetItemList;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncCall;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DynaObj {
    public static final String TAG = DynaObj.class.getSimpleName();

    private final int defaultIndex;

    DynaObjListener listener;
    Context context;
    List items;
    boolean changed;
    boolean creatingView;
    Toast toast;
    HashMap fileLoaders;

    private boolean changed2;
    private String inputFail;
    private EditText failedEditText;
    private int failedShowIdx;
    private View focusedView;
    private View pendingFocusView;
    private AppMain appMain;
    private Map attrsMap;
    private AppAsyncCall asyncCall;
    private List cachedList;

    /**
     * Fetches options for a picker and caches them in fileLoaders. Status "0" is success; "-2"
     * fails silently; any other status shows the server message in an error dialog on the UI
     * thread, since this runs off it. Returns true only on success.
     */
    private boolean loadItems(AppApiUtility.AppAsyncTaskCode code, String key) {
        List list = null;
        boolean b = false;
        switch (code) {
            case tc_GetItemData:
                final InfoGetItemData response = asyncCall.runGet_ItemData(code, key, true);
                if (isEqualIgnoreCase(response.getStatus(), "0")) {
                    list = convertOptions(response.getData(), true, true);
                    b = true;
                } else if (!isEqualIgnoreCase(response.getStatus(), "-2")) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new AlertDialogHelper(context).showMessageDialog(context.getResources().getString(R.string.dlg_ErrorTitle), response.getMsg(), false, AlertDialogHelper.MessageType.alert);
                        }
                    });
                }
                if (list != null) {
                    // Item data is cached under the request key, but item lists under the
                    // parameter type, so the two cases use different lookup keys.
                    fileLoaders.put(key, list);
                }
                break;
            case tc_GetItemList:
                ParamGetItemList param = ParamGetItemList.convStringToItem(key);
                final InfoGetItemList response2 = asyncCall.runGet_ItemList(code, param, true);
                if (isEqualIgnoreCase(response2.getStatus(), "0")) {
                    list = buildListItems(response2.getItems(), true, true);
                    b = true;
                } else if (!isEqualIgnoreCase(response2.getStatus(), "-2")) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new AlertDialogHelper(context).showMessageDialog(context.getResources().getString(R.string.dlg_ErrorTitle), response2.getMsg(), false, AlertDialogHelper.MessageType.alert);
                        }
                    });
                }
                if (list != null) {
                    fileLoaders.put(param.getType(), list);
                }
                break;
        }
        return b;
    }

    private void setImageEvent(ImageView imageView, final int i) {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemSelected(i);
                }
            }
        });
    }

    private void setCheckBoxEvent(CheckBox cbData, final int i) {
        cbData.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                TraceUtility.TraceType tt = TraceUtility.TraceType.verbose;
                String tag = TAG;
                TraceUtility.traceData(tt, tag, "cbData.isChecked=" + isChecked);
                TraceUtility.traceData(tt, tag, "cbData.isChangeCheck=" + creatingView);
                // The flag named creatingView gates every handler: while it is false, check
                // changes are ignored, so values set while building the view are not written back.
                if (!creatingView) {
                    return;
                } else {
                    // A check box stores "Y" or "N" as both key and shown text.
                    String sValue = (isChecked) ? "Y" : "N";
                    String sKey = sValue;
                    String fail = updateShownValue(i, sKey, sValue);
                    if (!isBlank(fail)) {
                        toast = DynaObjUtility.showToast(context, toast, fail);
                    }
                    if (listener != null) {
                        listener.onDataChanged();
                    }
                }
            }
        });
    }

    private void setCountryDataEvent(final EditText etData, final int i) {
        // The country field is a picker, not a text input: it cannot take focus or long presses,
        // and a tap opens the country list.
        etData.setTag(R.id.tag_value_show_idx, String.valueOf(i));
        etData.setFocusable(false);
        etData.setFocusableInTouchMode(false);
        etData.setLongClickable(false);

        etData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TraceUtility.TraceType tt = TraceUtility.TraceType.verbose;
                String tag = TAG;
                TraceUtility.traceData(tt, tag, "setCountryDataEvent.setOnClickListener.onClick");
                TraceUtility.traceData(tt, tag, "setCountryDataEvent.setOnClickListener.isClear=" + changed);
                TraceUtility.traceData(tt, tag, "ssetCountryDataEvent.etOnClickListener.isChangeCheck=" + creatingView);

                // Taps are ignored while the flag is false or when the previous tap was too
                // recent, which guards against double taps opening the list twice.
                if (creatingView && DynaObjUtility.isIntervalElapsed(new Date().getTime())) {
                    int iIdx = getIntTag(etData, R.id.tag_value_show_idx);
                    // A negative index means the show-index tag was missing or unreadable, so a
                    // parameter error is shown instead of the list.
                    if (iIdx >= 0) {
                        showMobileCountryList(view);
                    } else {
                        listener.setViewText(view, context.getString(R.string.err_msg_param_error));
                    }
                }
            }
        });

        etData.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                TraceUtility.TraceType tt = TraceUtility.TraceType.verbose;
                String tag = TAG;
                TraceUtility.traceData(tt, tag, "setCountryDataEvent.afterTextChanged");
                TraceUtility.traceData(tt, tag, "setCountryDataEvent.afterTextChanged.isChangeCheck=" + creatingView);
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                TraceUtility.TraceType tt = TraceUtility.TraceType.verbose;
                String tag = TAG;
                TraceUtility.traceData(tt, tag, "setCountryDataEvent.beforeTextChanged");
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                TraceUtility.TraceType tt = TraceUtility.TraceType.verbose;
                String tag = TAG;
                TraceUtility.traceData(tt, tag, "setCountryDataEvent.onTextChanged");
                TraceUtility.traceData(tt, tag, "setCountryDataEvent.onTextChanged.isChangeCheck =" + creatingView);

                int iIdx = getIntTag(etData, R.id.tag_value_show_idx);
                ItemDynaObjValue mItem_ShowValue = getShownValue(iIdx);
                TraceUtility.traceData(tt, tag, "setCountryDataEvent.onTextChanged.mItem_ShowValue.getItem_id()=" + mItem_ShowValue.getItem_id());
                TraceUtility.traceData(tt, tag, "setCountryDataEvent.onTextChanged.sShowValue =" + etData.getText().toString());
                if (!creatingView) {
                    return;
                } else {
                    String sData = etData.getText().toString();
                    String sCountry = mItem_ShowValue.getApp_show_value();

                    // Unlike the phone branch in setEditTextEvent, here the text is the country
                    // part and the stored shown value is passed as the number.
                    setPhoneValue(iIdx, sData, sCountry);
                }
            }
        });
    }

    private void setButtonEvent(ImageView imageView, final int iPosition) {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Debounced the same way as the country field, so rapid taps focus the item once.
                if (DynaObjUtility.isIntervalElapsed(new Date().getTime())) {
                    if (listener != null) {
                        listener.focusItem(iPosition);
                    }
                }
            }
        });
    }

    /**
     * Turns server options into list rows with the option value as the key. With defineText the
     * subject is the option text; otherwise it is "value:text", or just the value when text and
     * value match ignoring case, so "A"/"Apple" gives "A:Apple".
     */
    private List convertOptions(List items, boolean showText, boolean defineText) {
        List list = new ArrayList();
        for (int i = 0; i < items.size(); i++) {
            ItemListData data = new ItemListData();
            data.setKey(((ItemDynamicItemOptions) items.get(i)).getValue());
            String sText = defineText ? ((ItemDynamicItemOptions) items.get(i)).getText() : (((ItemDynamicItemOptions) items.get(i)).getText().equalsIgnoreCase(((ItemDynamicItemOptions) items.get(i)).getValue()) ? ((ItemDynamicItemOptions) items.get(i)).getValue() : ((ItemDynamicItemOptions) items.get(i)).getValue() + ":" + ((ItemDynamicItemOptions) items.get(i)).getText());
            data.setSubject(sText);

            // showText chooses whether the shown data is the option text or its raw value.
            if (showText) {
                data.setShowData(((ItemDynamicItemOptions) items.get(i)).getText());
            } else {
                data.setShowData(((ItemDynamicItemOptions) items.get(i)).getValue());
            }
            data.setIsSelect(false);
            list.add(data);
        }

        return list;
    }

    private void setEditTextEvent(final EditText etData, final int i, int iValue_show_idx, boolean isReturnText) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setEditTextEvent");
        etData.setTag(R.id.tag_obj_idx, String.valueOf(i));
        etData.setTag(R.id.tag_value_show_idx, String.valueOf(iValue_show_idx));
        ItemDynaObjItem objItem = (ItemDynaObjItem) items.get(i);
        if (objItem != null) {
            etData.setTag(R.id.tag_Field_type, objItem.getItem_type());
        }
        // From Android Q the cursor drawable has a public setter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            etData.setTextCursorDrawable(context.getDrawable(R.drawable.edittext_cursor));
        } else {
            // Older releases only allow the cursor drawable to be set through the private field
            try {
                Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
                field.setAccessible(true);
                field.set(etData, R.drawable.edittext_cursor);
            } catch (Exception e) {
            }
        }
        etData.setOnClickListener(new DynaObjClickListener(this, isReturnText, etData));

        etData.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                TraceUtility.TraceType tt = TraceUtility.TraceType.verbose;
                String tag = TAG;
                TraceUtility.traceData(tt, tag, "setOnTouchListener.onTouch");
                TraceUtility.traceData(tt, tag, "setOnTouchListener.onTouch.isChangeCheck=" + creatingView);
                if (!creatingView) {
                    return false;
                } else {
                    // Any pending input failure blocks the clear tap, except when the touched
                    // field is the one that already holds focus, so the user can still clear the
                    // field that failed.
                    boolean isFail = inputFail.equalsIgnoreCase("") ? false : true;
                    if (focusedView == view) {
                        isFail = false;
                    }

                    final EditText editText = (EditText) view;
                    TraceUtility.traceData(tt, tag, "onTouch.isFail=" + isFail);

                    // A tap on the right-hand drawable clears the field
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        // A clear tap counts only when the ACTION_UP x falls inside the right
                        // padding band, between width minus total right padding and the full
                        // width; for a 300 px field with 48 px right padding that is 252 < x <
                        // 300. Index 2 of getCompoundDrawables is the right-hand drawable.
                        if (editText.getCompoundDrawables()[2] != null) {
                            boolean isClear = motionEvent.getX() > (editText.getWidth() - editText.getTotalPaddingRight()) && motionEvent.getX() < editText.getWidth();
                            TraceUtility.traceData(tt, tag, "onTouch.touchable=" + isClear);
                            // Setting changed marks that the next text change came from a clear,
                            // which afterTextChanged reads before it returns early.
                            if (isClear && !isFail) {
                                changed = true;
                                ItemDynamicItems.ItemType itemType = (ItemDynamicItems.ItemType) editText.getTag(R.id.tag_Field_type);
                                // Multi-line fields ask for confirmation before clearing; the
                                // dialog cannot be dismissed by touching outside or pressing back,
                                // so only the two buttons close it.
                                if (itemType != null && itemType == ItemDynamicItems.ItemType.MutliText) {
                                    AlertDialog alertDialog = new AlertDialog.Builder(context).setTitle(R.string.dlg_ConfirmTitle).setMessage(R.string.msg_isClearData).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            TraceUtility.TraceType tt = TraceUtility.TraceType.verbose;
                                            String tag = TAG;
                                            TraceUtility.traceData(tt, tag, "setOnTouchListener.AlertDialog.editText.clear");
                                            // Every selection tag is dropped along with the text
                                            // so that onTextChanged finds no stale RadioBox or
                                            // CheckBox pick and leaves the stored value alone;
                                            // updateShownValue then writes the empty key and text
                                            // itself.
                                            editText.setText("");
                                            editText.setTag(R.id.tag_Multi, null);
                                            editText.setTag(R.id.tag_Signle, null);
                                            editText.setTag(R.id.tag_Locate, null);
                                            editText.setTag(R.id.tag_dynamic_return_value, null);
                                            int iShowIdx = getIntTag(editText, R.id.tag_value_show_idx);
                                            updateShownValue(iShowIdx, "", "");
                                        }
                                    }).setNeutralButton(R.string.btnCancel, null).show();
                                    alertDialog.setCanceledOnTouchOutside(false);
                                    alertDialog.setCancelable(false);
                                } else {
                                    TraceUtility.traceData(tt, tag, "setOnTouchListener.editText.clear");
                                    editText.setText("");
                                    editText.setTag(R.id.tag_Multi, null);
                                    editText.setTag(R.id.tag_Signle, null);
                                    editText.setTag(R.id.tag_Locate, null);
                                    editText.setTag(R.id.tag_dynamic_return_value, null);
                                    int iShowIdx = getIntTag(editText, R.id.tag_value_show_idx);
                                    updateShownValue(iShowIdx, "", "");
                                }
                            }
                        }
                    }
                    // Returning false lets the EditText handle the touch as usual, so the cursor
                    // and click listener still work after a clear.
                    return false;
                }
            }
        });

        etData.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                TraceUtility.TraceType tt = TraceUtility.TraceType.verbose;
                String tag = TAG;
                TraceUtility.traceData(tt, tag, "afterTextChanged");
                TraceUtility.traceData(tt, tag, "afterTextChanged.isChangeCheck=" + creatingView);
                if (etData.isEnabled()) {
                    // The right drawable doubles as the clear button: it is shown only while the
                    // field has text and only if the field is enabled. A drawable already in place
                    // is reused, otherwise the default one is loaded and sized to its intrinsic
                    // bounds, which setCompoundDrawables needs.
                    Drawable drawable = etData.getCompoundDrawables()[2];
                    if (drawable == null) {
                        drawable = context.getResources().getDrawable(R.drawable.bi5_blue);
                    }

                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    Drawable drawable2 = (s.length() > 0) ? drawable : null;
                    etData.setCompoundDrawables(etData.getCompoundDrawables()[0], etData.getCompoundDrawables()[1], drawable2, etData.getCompoundDrawables()[3]);
                }

                // A linked next field is emptied on every edit and stays disabled while this field
                // is empty, so a dependent value never outlives the value it depends on.
                EditText editText = (EditText) etData.getTag(R.id.tag_field_next);
                if (editText != null) {
                    if (etData.getText().toString().equalsIgnoreCase("")) {
                        editText.setEnabled(false);
                    } else {
                        editText.setEnabled(true);
                    }
                    TraceUtility.traceData(tt, tag, "addTextChangedListener.editText_next.editText.clear");
                    editText.setText("");
                }

                // Thousands separators are added back after each edit; on focus gain they are
                // removed so the raw number can be edited.
                formatThousandsSeparator(etData, false);
                if (!creatingView) {
                    TraceUtility.traceData(tt, tag, "addTextChangedListener.return");
                    return;
                } else {
                    if (listener != null) {
                        TraceUtility.traceData(tt, tag, "afterTextChanged");
                        TraceUtility.traceData(tt, tag, "isChangeCheck=" + creatingView);
                        TraceUtility.traceData(tt, tag, "isClear=" + changed);
                        TraceUtility.traceData(tt, tag, "edit.tag_itemkey=" + (String) etData.getTag(R.id.tag_itemkey));
                        TraceUtility.traceData(tt, tag, "edit.getText.toString=" + etData.getText().toString());
                        if (!changed) {
                            return;
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "beforeTextChanged");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                TraceUtility.TraceType tt = TraceUtility.TraceType.verbose;
                String tag = TAG;
                TraceUtility.traceData(tt, tag, "onTextChanged");
                TraceUtility.traceData(tt, tag, "onTextChanged.isChangeCheck =" + creatingView);

                int iIdx = getIntTag(etData, R.id.tag_value_show_idx);
                ItemDynaObjValue mItem_ShowValue = getShownValue(iIdx);
                TraceUtility.traceData(tt, tag, "onTextChanged.mItem_ShowValue.getItem_id()=" + mItem_ShowValue.getItem_id());
                TraceUtility.traceData(tt, tag, "onTextChanged.sShowValue =" + etData.getText().toString());

                if (!creatingView) {
                    return;
                } else {
                    try {
                        TraceUtility.traceData(tt, tag, "onTextChanged.mItem_ShowValue.getItem_id()=" + mItem_ShowValue.getItem_id());
                        TraceUtility.traceData(tt, tag, "onTextChanged.sShowValue =" + etData.getText().toString());
                        String sShowValue = "";
                        String sValue = "";
                        boolean isUpdate = true;
                        // RadioBox and CheckBox values come from the selection tags set by the
                        // picker, not from the typed text; if no tag is present the text change
                        // came from elsewhere and the stored value is left untouched. Each tag is
                        // cleared once read so it is applied only once.
                        switch (mItem_ShowValue.getItem_type()) {
                            case RadioBox:
                                ItemListData selected = (ItemListData) etData.getTag(R.id.tag_Signle);
                                if (selected != null) {
                                    sShowValue = selected.getSubject();
                                    sValue = selected.getKey();
                                    etData.setTag(R.id.tag_Signle, null);
                                } else {
                                    isUpdate = false;
                                }
                                break;
                            case CheckBox:
                                List list = (List) etData.getTag(R.id.tag_Multi);
                                if (list != null) {
                                    for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
                                        ItemListData mItem = (ItemListData) iterator.next();
                                        // Multiple picks are joined with AppConfig.strDOT, with no
                                        // separator before the first; picks A and B give subjects
                                        // "A" + strDOT + "B" and keys joined the same way.
                                        sShowValue = sShowValue + (isBlank(sShowValue) ? "" : AppConfig.strDOT) + mItem.getSubject();
                                        sValue = sValue + (isBlank(sValue) ? "" : AppConfig.strDOT) + mItem.getKey();
                                    }
                                    etData.setTag(R.id.tag_Multi, null);
                                } else {
                                    isUpdate = false;
                                }
                                break;
                            // Mobile phone fields are stored through setPhoneValue together with
                            // the country part, so the generic update is skipped.
                            case asd_field_mobile_phone:
                                sShowValue = etData.getText().toString();
                                String sCountry = mItem_ShowValue.getApp_phone_contry();

                                setPhoneValue(iIdx, sCountry, sShowValue);
                                isUpdate = false;
                                break;
                            default:
                                sShowValue = etData.getText().toString();
                                // An unchanged text causes no update, which keeps programmatic
                                // setText calls with the same value from marking data as changed.
                                if (isEqualIgnoreCase(mItem_ShowValue.getApp_show_value(), sShowValue)) {
                                    isUpdate = false;
                                    break;
                                }
                                sValue = sShowValue;
                        }
                        if (isUpdate) {
                            // Emptying the road field of an address clears the map location
                            // instead of storing an empty road value.
                            if (isEqualIgnoreCase(mItem_ShowValue.getItem_id(), ItemCusthistAddress.JsonKey.address_road.getField_code()) && isBlank(sValue)) {
                                applyMapLocation(null);
                            } else {
                                updateShownValue(iIdx, sValue, sShowValue);
                            }
                        }
                        TraceUtility.traceData(tt, tag, "isUpdate=" + isUpdate);
                        TraceUtility.traceData(tt, tag, "onTextChanged.iValue_show_idx=" + iIdx);
                        TraceUtility.traceData(tt, tag, "onTextChanged.sValue=" + sValue);
                        TraceUtility.traceData(tt, tag, "onTextChanged.sShowValue=" + sShowValue);
                    } catch (Exception ex) {
                        toast = DynaObjUtility.showToast(context, toast, context.getResources().getString(R.string.http_2));
                    }
                }
            }
        });

        etData.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                TraceUtility.TraceType tt = TraceUtility.TraceType.verbose;
                String tag = TAG;
                TraceUtility.traceData(tt, tag, "setOnFocusChangeListener.onFocusChange");
                TraceUtility.traceData(tt, tag, "setOnFocusChangeListener.onFocusChange.isChangeCheck=" + creatingView);
                TraceUtility.traceData(tt, tag, "v.getId()=" + v);
                TraceUtility.traceData(tt, tag, "hasFocus=" + hasFocus);
                TraceUtility.traceData(tt, tag, "isNumberFail=" + changed2);

                // The cursor is shown only while a focusable field has focus; fields made
                // unfocusable, such as the country picker, are skipped.
                if (v.isFocusable() || v.isFocusableInTouchMode()) {
                    try {
                        if (v.isFocusable() || v.isFocusableInTouchMode()) {
                            ((EditText) v).setCursorVisible(hasFocus);
                        }
                    } catch (Exception ex) {
                    }
                }

                if (hasFocus) {
                    formatThousandsSeparator(etData, true);
                    focusedView = v;
                    // When a field with an input failure lost focus earlier, changed2 is set; the
                    // next focus gain anywhere sends focus back to the failed field and remembers
                    // the field the user tried to reach in pendingFocusView.
                    if (changed2) {
                        TraceUtility.traceData(tt, tag, "etNumberFail.tag_value_show_idx=" + getIntTag((EditText) focusedView, R.id.tag_value_show_idx));
                        changed2 = false;
                        if (v.isFocusable() || v.isFocusableInTouchMode()) {
                            pendingFocusView = v;
                        }
                        focusNumberField(failedEditText, true);
                    }
                } else if (!hasFocus) {
                    // On focus loss with a pending failure, the failing field is recorded and a
                    // toast is shown, but only if no failed field is stored yet or this field has
                    // the same shown-value index, so another field cannot take over the failure.
                    if (!isBlank(inputFail)) {
                        if(failedEditText == null || getIntTag((EditText) v, R.id.tag_value_show_idx) == failedShowIdx) {
                            failedEditText = (EditText) v;
                            changed2 = true;
                            toast = DynaObjUtility.showToast(context, toast, inputFail);
                            pendingFocusView = null;
                        }
                    } else {
                        // Once this field loses focus without a failure, it is no longer treated
                        // as the failed field.
                        if (getIntTag((EditText) v, R.id.tag_value_show_idx) == failedShowIdx) {
                            failedEditText = null;
                            failedShowIdx = -1;
                        }
                    }

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sInputFail=" + inputFail);
                    // Separators are restored on focus loss only when the input is valid, leaving
                    // a failing value as typed.
                    if (listener != null && isBlank(inputFail)) {
                        formatThousandsSeparator(etData, false);
                    }
                }
            }
        });
    }

}
