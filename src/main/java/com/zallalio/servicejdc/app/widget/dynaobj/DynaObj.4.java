package com.zallalio.servicejdc.app.widget.dynaobj;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems;
import com.zallalio.servicejdc.app.info.item.ItemGsonDefineVal;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemLoadImage;
import com.zallalio.servicejdc.app.info.item_dynaobj.ItemDynaObjItem;
import com.zallalio.servicejdc.app.info.item_dynaobj.ItemDynaObjValue;
import com.zallalio.servicejdc.app.info.item_dynaobj.ItemSelectItem;
import com.zallalio.servicejdc.app.utilities.AppUtilityEnum$RP_Attr_option_type;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.InputUtility;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.OfflineDBObject;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynaObj{
    public static final String TAG;
    List items;
    private Map attrsMap;
    private List values;
    HashMap images;
    HashMap files;
    HashMap fileLoaders;

    private final int defaultIndex;
    private int failedShowIdx;
    private long lastClickTime;
    private String inputFail;
    private AppMain appMain;
    Context context;
    DynaObjListener listener;

    /**
     * Builds one unselected list row per ItemSelectItem, in input order, keyed by the item id.
     */
    private List buildListItems(List listItem, boolean enableShowText, boolean isNoSetDelimitText) {
        List results = new ArrayList<>();
        for (int index = 0; index < listItem.size(); index++) {
            ItemListData listData = new ItemListData();
            listData.setKey(((ItemSelectItem) listItem.get(index)).getId());
            // With the delimiter, the subject is "id:text", e.g. id "A1" and text "Red" give
            // "A1:Red". If text equals id ignoring case, only the id is used, so "a1"/"A1" gives
            // "A1".
            String subject = isNoSetDelimitText ? ((ItemSelectItem) listItem.get(index)).getText() :
                    (((ItemSelectItem) listItem.get(index)).getText().equalsIgnoreCase(((ItemSelectItem) listItem.get(index)).getId()) ?
                            ((ItemSelectItem) listItem.get(index)).getId() :
                            ((ItemSelectItem) listItem.get(index)).getId() +
                                    ":" +
                                    ((ItemSelectItem) listItem.get(index)).getText());
            listData.setSubject(subject);
            // The shown data is the text or the id alone, never the combined subject.
            if (enableShowText) {
                listData.setShowData(((ItemSelectItem) listItem.get(index)).getText());
            } else {
                listData.setShowData(((ItemSelectItem) listItem.get(index)).getId());
            }
            listData.setIsSelect(false);
            results.add(listData);
        }
        return results;
    }

    /**
     * A readonly attribute of "Y" is checked before is_modifiable "N". Both disable the field,
     * drop the right-side drawable and mark the readonly tag. Id fields get the customer-id hint
     * except when editable with isDynaObj set.
     */
    private void applyReadonlyState(final EditText inputText, final ItemDynaObjItem item, boolean isDynaObj) {
        Map<String, String> objItemAttrsMap = item.getItem_attrsMap();
        if ((objItemAttrsMap != null) &&
                (objItemAttrsMap.containsKey(DynamicDataObject.DynamicObjectAttr.is_readonly.getCode())) &&
                (isEqualIgnoreCase(objItemAttrsMap.get(DynamicDataObject.DynamicObjectAttr.is_readonly.getCode()), "Y"))) {
            // getCompoundDrawables is ordered left, top, right, bottom; only index 2 is cleared,
            // and the other three are passed back unchanged.
            inputText.setCompoundDrawables(inputText.getCompoundDrawables()[0],
                    inputText.getCompoundDrawables()[1], null,
                    inputText.getCompoundDrawables()[3]);
            inputText.setEnabled(false);
            // Other handlers read this tag, so every branch sets it explicitly; a reused view must
            // not keep a stale value.
            inputText.setTag(R.id.tag_item_isReadonly, true);
            if (isEqualIgnoreCase(item.getItem_id(), DynaObjUtility.emPersonalDynaField.id.getField_code()) ||
                    isEqualIgnoreCase(item.getItem_id(), DynaObjUtility.emCompanyDynaField.id.getField_code())) {
                inputText.setHint(R.string.cust_personal_field_cust_id_hint);
            } else {
                inputText.setHint(R.string.dynamicpage_field_readonly);
            }
        } else if (isEqualIgnoreCase(item.getIs_modifiable(), "N")) {
            inputText.setCompoundDrawables(inputText.getCompoundDrawables()[0],
                    inputText.getCompoundDrawables()[1], null,
                    inputText.getCompoundDrawables()[3]);
            inputText.setEnabled(false);
            inputText.setTag(R.id.tag_item_isReadonly, true);
            if (isEqualIgnoreCase(item.getItem_id(), DynaObjUtility.emPersonalDynaField.id.getField_code()) ||
                    isEqualIgnoreCase(item.getItem_id(), DynaObjUtility.emCompanyDynaField.id.getField_code())) {
                inputText.setHint(R.string.cust_personal_field_cust_id_hint);
            } else {
                inputText.setHint(R.string.dynamicpage_field_readonly);
            }
        } else {
            // Re-enables and clears the tag, so a view bound earlier as readonly becomes editable
            // again.
            inputText.setEnabled(true);
            inputText.setTag(R.id.tag_item_isReadonly, false);
            if (isEqualIgnoreCase(item.getIs_require(), "Y")) {
                if (isDynaObj) {
                    inputText.setHint(R.string.dynamicpage_field_msut_keyin);
                } else {
                    if (isEqualIgnoreCase(item.getItem_id(), DynaObjUtility.emPersonalDynaField.id.getField_code()) ||
                            isEqualIgnoreCase(item.getItem_id(), DynaObjUtility.emCompanyDynaField.id.getField_code())) {
                        inputText.setHint(R.string.cust_personal_field_cust_id_hint);
                    } else {
                        inputText.setHint(R.string.dynamicpage_field_msut_keyin);
                    }
                }
            } else {
                if (isDynaObj) {
                    inputText.setHint(R.string.dynamicpage_field_keyin);
                } else {
                    if (isEqualIgnoreCase(item.getItem_id(), DynaObjUtility.emPersonalDynaField.id.getField_code()) ||
                            isEqualIgnoreCase(item.getItem_id(), DynaObjUtility.emCompanyDynaField.id.getField_code())) {
                        inputText.setHint(R.string.cust_personal_field_cust_id_hint);
                    } else {
                        inputText.setHint(R.string.dynamicpage_field_keyin);
                    }
                }
            }
        }
    }

    /**
     * Index tags are stored as strings; the click handlers parse the show index back with
     * Integer.valueOf.
     */
    private void bindFileItem(final int iDynaObjItemPos, final int iShowValueIdx, View valuesView) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setFileDataEvent.iDynaObjItemPos=" + iDynaObjItemPos);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setFileDataEvent.iShowValueIdx=" + iShowValueIdx);
        FrameLayout flFileMain = (FrameLayout) valuesView.findViewById(R.id.fragment_dynaobj_item_input_flFileMain);
        LinearLayout llFileMain = (LinearLayout) valuesView.findViewById(R.id.fragment_dynaobj_item_input_llFileMain);
        TextView tvFileName = (TextView) valuesView.findViewById(R.id.fragment_dynaobj_item_input_tvFileName);
        TextView tvFileSize = (TextView) valuesView.findViewById(R.id.fragment_dynaobj_item_input_tvFileSize);
        ImageView ivFileDelete = (ImageView) valuesView.findViewById(R.id.fragment_dynaobj_item_input_ivFileDelete);
        TextView tvFileTextHint = (TextView) valuesView.findViewById(R.id.fragment_dynaobj_item_input_tvFileTextHint);
        flFileMain.setTag(R.id.tag_obj_idx, String.valueOf(iDynaObjItemPos));
        flFileMain.setTag(R.id.tag_value_show_idx, String.valueOf(iShowValueIdx));
        llFileMain.setTag(R.id.tag_obj_idx, String.valueOf(iDynaObjItemPos));
        llFileMain.setTag(R.id.tag_value_show_idx, String.valueOf(iShowValueIdx));
        ivFileDelete.setTag(R.id.tag_obj_idx, String.valueOf(iDynaObjItemPos));
        ivFileDelete.setTag(R.id.tag_value_show_idx, String.valueOf(iShowValueIdx));
        // Resets to the empty "no file" state first, so a reused view shows the hint unless a
        // value is found below.
        llFileMain.setVisibility(View.VISIBLE);
        tvFileName.setVisibility(View.INVISIBLE);
        tvFileSize.setVisibility(View.INVISIBLE);
        ivFileDelete.setVisibility(View.GONE);
        tvFileTextHint.setVisibility(View.VISIBLE);
        ItemDynaObjValue itemValue = getShownValue(iShowValueIdx);
        if ((itemValue != null) && (!isBlank(itemValue.getItem_value()))) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setFileDataEvent.itemValue.getItem_value()=" + itemValue.getItem_value());
            // A non-null split is read at indices 1 (name) and 2 (size), so it must have at least
            // three parts.
            String[] fileInfoList = splitValue(itemValue.getItem_value());
            if (fileInfoList != null) {
                tvFileName.setText(fileInfoList[1]);
                tvFileSize.setText(fileInfoList[2]);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setFileDataEvent.tvFileName()=" + fileInfoList[1]);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setFileDataEvent.tvFileSize()=" + fileInfoList[2]);
                tvFileName.setVisibility(View.VISIBLE);
                tvFileSize.setVisibility(View.VISIBLE);
                ivFileDelete.setVisibility(View.VISIBLE);
                tvFileTextHint.setVisibility(View.INVISIBLE);
            }
        }
        llFileMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setFileDataEvent.llFileMain OnClickListener");
                // Clicks are ignored inside the shared interval from isIntervalElapsed, while an
                // input failure is pending, or without a listener.
                if (DynaObjUtility.isIntervalElapsed(new Date().getTime()) &&
                        (!checkInputFail(v)) &&
                        (listener != null)) {
                    String sShowValueIdx = (String) v.getTag(R.id.tag_value_show_idx);
                    if (sShowValueIdx != null) {
                        listener.hideItem(Integer.valueOf(sShowValueIdx));
                    }
                }
            }
        });
        ivFileDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TraceUtility.TraceType llType = TraceUtility.TraceType.verbose;
                String llTag=TAG;
                TraceUtility.traceData(llType, llTag, "setFileDataEvent.ivFileDelete OnClickListener");
                TraceUtility.traceData(llType, llTag, "setFileDataEvent.ivFileDelete OnClickListener");
                if (DynaObjUtility.isIntervalElapsed(new Date().getTime())) {
                    TraceUtility.traceData(llType, llTag, "setFileDataEvent.ivFileDelete OnClickListener.isClickOverCheckTime");
                    if (!checkInputFail(v)) {
                        TraceUtility.traceData(llType, llTag, "setFileDataEvent.ivFileDelete OnClickListener.chkInputFailFlag");
                        if (listener != null) {
                            TraceUtility.traceData(llType, llTag, "setFileDataEvent.ivFileDelete OnClickListener.dynaObjListener != null");
                            String sShowValueIdx = (String) v.getTag(R.id.tag_value_show_idx);
                            TraceUtility.traceData(llType, llTag, "setFileDataEvent.ivFileDelete OnClickListener.dynaObjListener.sShowValueIdx=" + sShowValueIdx);
                            if (sShowValueIdx != null) {
                                listener.onAddItem(Integer.valueOf(sShowValueIdx));
                            }
                        }
                    }
                }
            }

        });

    }

    private void bindImageItem(int iDynaObjItemPos, final int iShowValueIdx, View valuesView) {
        FrameLayout flImageMain = (FrameLayout) valuesView.findViewById(R.id.fragment_dynaobj_item_input_flImageMain);
        LinearLayout llImageMain = (LinearLayout) valuesView.findViewById(R.id.fragment_dynaobj_item_input_llImageMain);
        ImageView ivImage = (ImageView) valuesView.findViewById(R.id.fragment_dynaobj_item_input_ivImageMain);
        ImageView ivImageDel = (ImageView) valuesView.findViewById(R.id.fragment_dynaobj_item_input_ivImageDel);
        TextView tvImageText = (TextView) valuesView.findViewById(R.id.fragment_dynaobj_item_input_tvImageText);
        TextView tvImageOriginal = (TextView) valuesView.findViewById(R.id.fragment_dynaobj_item_input_tvImageOriginal);
        llImageMain.setTag(R.id.tag_obj_idx, String.valueOf(iDynaObjItemPos));
        llImageMain.setTag(R.id.tag_value_show_idx, String.valueOf(iShowValueIdx));
        flImageMain.setTag(R.id.tag_obj_idx, String.valueOf(iDynaObjItemPos));
        flImageMain.setTag(R.id.tag_value_show_idx, String.valueOf(iShowValueIdx));
        ivImageDel.setTag(R.id.tag_obj_idx, String.valueOf(iDynaObjItemPos));
        ivImageDel.setTag(R.id.tag_value_show_idx, String.valueOf(iShowValueIdx));
        ivImage.setTag(R.id.tag_obj_idx, String.valueOf(iDynaObjItemPos));
        ivImage.setTag(R.id.tag_value_show_idx, String.valueOf(iShowValueIdx));
        // The original-text view travels with the image view in a tag, so whoever receives ivImage
        // can reach it.
        ivImage.setTag(R.id.tag_image_view_original, tvImageOriginal);
        ivImage.setVisibility(View.VISIBLE);
        tvImageText.setVisibility(View.GONE);
        tvImageOriginal.setVisibility(View.GONE);
        ivImageDel.setVisibility(View.GONE);
        ItemDynaObjValue itemValue = getShownValue(iShowValueIdx);
        if ((itemValue != null) && (!isBlank(itemValue.getItem_value()))) {
            ivImageDel.setVisibility(View.VISIBLE);
            if ((images != null) &&
                    (images.containsKey(itemValue.getItem_value()))) {
                // Shows a loading placeholder and hands the view to the pending loader for this
                // value, which replaces it later.
                ivImage.setImageResource(R.drawable.loadingimg);
                ((ItemLoadImage) images.get(itemValue.getItem_value())).setView(ivImage);
            }
            // listener is not null-checked here, so it must be set before binding an image that
            // has a value.
            listener.onImageLoaded(iShowValueIdx, ivImage);
        } else {
            ivImage.setVisibility(View.GONE);
            tvImageText.setVisibility(View.VISIBLE);
        }
        llImageMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DynaObjUtility.isIntervalElapsed(new Date().getTime())) {
                    if ((!checkInputFail(v)) &&
                            (listener != null)) {
                        listener.onFlagChanged(iShowValueIdx, false);
                    }
                }
            }

        });
        // A press held longer than one second is reported as a long press
        llImageMain.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                // ACTION_DOWN records the press start; any later action (move or up) more than
                // 1000 ms after it reports a long press.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    lastClickTime = System.currentTimeMillis();
                } else {
                    long clickDuration =
                            System.currentTimeMillis() - lastClickTime;
                    if (clickDuration > 1 * 1000) {
                        if (!checkInputFail(v)) {
                            if (listener != null) {
                                listener.onFlagChanged(iShowValueIdx, true);
                            }
                        } else
                            return true;
                        // Returning true consumes the event, so a long press does not also fire
                        // the click listener.
                        return true;
                    }
                }
                // Short presses return false, letting the normal click handling run.
                return false;
            }
        });
        ivImageDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DynaObjUtility.isIntervalElapsed(new Date().getTime())) {
                    if ((!checkInputFail(v)) &&
                            (listener != null)) {
                        listener.onFieldFocused(iShowValueIdx);
                    }
                }
            }

        });
    }

    private void setItemClickListener(ImageView imageView, int index) {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DynaObjUtility.isIntervalElapsed(new Date().getTime()))
                    if (listener != null) {
                        // index is captured when the listener is set; if items are reordered
                        // afterwards it refers to the old position.
                        ItemDynaObjItem objItem = (ItemDynaObjItem) items.get(index);
                        boolean isRemoved = false;
                        if (objItem.getItem_attrsMap() != null) {
                            Map<String, String> objItemAttrsMap = objItem.getItem_attrsMap();
                            if ((objItemAttrsMap.containsKey(DynamicDataObject.DynamicObjectAttr.is_readonly.getCode())) &&
                                    (isEqualIgnoreCase(objItem.getItem_attrsMap().get(DynamicDataObject.DynamicObjectAttr.is_readonly.getCode()), "Y"))) {
                                // The flag passed to the listener is true only when the readonly
                                // attribute is exactly "Y", ignoring case.
                                isRemoved = true;
                            }
                        }
                        listener.onCheckChanged(index, isRemoved);
                    }
            }
        });
    }

    private void focusNumberField(EditText inputText, boolean isCallListener) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setNumberFieldFocus");
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setNumberFieldFocus.isCallListener=" + isCallListener);
        if (inputText != null) {
            int iIDX = getIntTag(inputText, R.id.tag_value_show_idx);
            int iNumberFailPostion = failedShowIdx;
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setNumberFieldFocus.iNumberFailPostion=" + iNumberFailPostion);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setNumberFieldFocus.iIDX=" + iIDX);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setNumberFieldFocus.sInputFail=" + inputFail);
            // Only the field whose show index equals the failed index takes focus, with the cursor
            // at the end of its text. Other fields forward the failed index and message instead.
            if ((iNumberFailPostion == iIDX)) {
                inputText.setSelection(inputText.getText().length());
                inputText.requestFocus();
            } else if (isCallListener) {
                // listener is not null-checked here, so callers passing true need a listener set.
                listener.onTextChanged2(iNumberFailPostion, inputFail);
            }
        }
    }

    /**
     * The companion TextView comes from a tag. Without it nothing happens; with it, it shows the
     * thousands-formatted copy of a number input.
     */
    private void formatThousandsSeparator(EditText inputText, boolean isReset) {
        TextView tvNumber = (TextView) inputText.getTag(R.id.tag_item_formatText);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setThousands_seperator.textview_number is null：" + (tvNumber == null));
        if (tvNumber != null) {
            if (isNumberInput(inputText, false)) {
                String formattedText = InputUtility.formatThousands(inputText.getText().toString());
                tvNumber.setText(formattedText);
                if (isBlank(formattedText)) {
                    tvNumber.setVisibility(View.GONE);
                } else if (!inputText.isFocused()) {
                    tvNumber.setVisibility(View.VISIBLE);
                }
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setThousands_seperator.textview_number：" + formattedText);
            } else {
                tvNumber.setText("");
                tvNumber.setVisibility(View.GONE);
            }
            // Reset hides the copy even when it has text; the text is kept for later display.
            if (isReset) {
                tvNumber.setVisibility(View.GONE);
            }
        }
    }

    private void setLayoutClickListener(LinearLayout linearLayout, int index) {
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DynaObjUtility.isIntervalElapsed(new Date().getTime())) {
                    if (listener != null) {
                        listener.onItemRemoved(index);
                    }
                }
            }

        });
    }

    /**
     * An id of -1 means no image. When the image id is -1 and both strings are blank, no line is
     * added at all.
     */
    private void addShowLine(LinearLayout llConfirmMain, int iResouceID, String sShowTitle, String sShowData) {
        if ((llConfirmMain != null) &&
                ((iResouceID != -1) || (!isBlank(sShowTitle)) || (!isBlank(sShowData)))) {
            LayoutInflater inf = LayoutInflater.from(context);
            // Inflated without a parent and then appended, so each call adds one more line at the
            // end.
            View llConfirmViewItem = inf.inflate(R.layout.fragment_dynaobj_item_input_showline, null);
            llConfirmMain.addView(llConfirmViewItem);
            ImageView ivShowImage = (ImageView) llConfirmViewItem.findViewById(
                    R.id.fragment_dynaobj_item_input_showline_ivShowImage);
            TextView tvShowTitle = (TextView) llConfirmViewItem.findViewById(
                    R.id.fragment_dynaobj_item_input_showline_tvShowDataTitle);
            TextView tvShowData = (TextView) llConfirmViewItem.findViewById(
                    R.id.fragment_dynaobj_item_input_showline_tvShowData);
            if (iResouceID == -1) {
                ivShowImage.setVisibility(View.GONE);
            } else {
                ivShowImage.setImageResource(iResouceID);
                ivShowImage.setVisibility(View.VISIBLE);
            }
            if (isBlank(sShowTitle)) {
                tvShowTitle.setVisibility(View.GONE);
            } else {
                tvShowTitle.setText(sShowTitle);
                tvShowTitle.setVisibility(View.VISIBLE);
            }
            if (isBlank(sShowData)) {
                tvShowData.setVisibility(View.GONE);
            } else {
                tvShowData.setText(sShowData);
                tvShowData.setVisibility(View.VISIBLE);
            }
        }
    }

    // Returns {country code, local number}
    private String[] splitPhoneNumber(String sPhone) {
        // Both elements are always non-null. The first keeps this default unless a code from
        // phoneCodes matches, and the second stays empty for blank input.
        String[] data = new String[]{"+886", ""};

        if (isBlank(sPhone)) {
            return data;
        }
        // A number without a leading plus is returned whole as the local part, under the default
        // first element.
        if (!sPhone.startsWith("+")) {
            data[1] = sPhone;
            return data;
        }

        // The first matching entry in phoneCodes order wins, so a code listed before a longer code
        // with the same prefix takes precedence.
        for (String phoneCode : DynaObjUtility.phoneCodes) {
            if (sPhone.startsWith(phoneCode)) {
                data[0] = phoneCode;
                // replace removes every occurrence of the code text in the string, not only the
                // leading one.
                String number = sPhone.replace(phoneCode, "");
                // One dash between code and number is dropped: "<code>-123" gives "123", and
                // "<code>-" alone gives an empty local part.
                if (number.startsWith("-")) {
                    if (number.length() > 1) {
                        data[1] = number.substring(1);
                        return data;
                    } else {
                        data[1] = "";
                        return data;
                    }
                } else {
                    data[1] = number;
                    return data;
                }
            }
        }
        return data;
    }

    private Map getDefineMap() {
        return attrsMap;
    }

    /**
     * Joins item names with AppConfig.strDOT in the given order. An unknown id or a blank name
     * falls back to the id itself; an unsplittable list gives "".
     */
    private String buildItemNames(String sItemIdList) {
        String[] aItemIdList = OfflineDBObject.splitByDot(sItemIdList);
        if (aItemIdList != null) {
            String result = "";
            String sSplit = "";
            for (String sItemId : aItemIdList) {
                ItemDynaObjItem objItem = getItem(sItemId);
                String sItemName = objItem != null ? objItem.getItem_name() : "";
                if (isBlank(sItemName)) {
                    sItemName = sItemId;
                }
                result += sSplit + sItemName;
                sSplit = AppConfig.strDOT;
            }
            return result;
        }
        return "";
    }

    /**
     * Returns one value per dot-separated argument, in the same order, or null when the argument
     * string cannot be split.
     */
    private String[] buildSelectValues(String sSelectionArgs, int iShowValueIdx, String sForm_cond_items_def) {
        String[] aSelectionArgs = OfflineDBObject.splitByDot(sSelectionArgs);
        if (aSelectionArgs != null) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "buildSelectListData.sSelectionArgs=" + sSelectionArgs);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "buildSelectListData.def:sForm_cond_items_def=" + sForm_cond_items_def);
            Map<String, ItemGsonDefineVal> mapDef = isBlank(sForm_cond_items_def) ?
                    new HashMap<String, ItemGsonDefineVal>() :
                    ItemGsonDefineVal.convStringToMap(sForm_cond_items_def);
            String[] result = new String[aSelectionArgs.length];

            for (int i = 0; i < aSelectionArgs.length; i++) {
                String sSelectionArg = aSelectionArgs[i];

                // A "def:" argument is looked up by the rest of its text in the defaults map. A
                // missing key or an empty map yields "".
                if (sSelectionArg.startsWith("def:")) {
                    String sItemValue = "";
                    if (mapDef.size() > 0) {
                        String def_key = sSelectionArg.replaceFirst("def:", "");
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "buildSelectListData.def:key=" + def_key);
                        if (mapDef.containsKey(def_key)) {
                            sItemValue = mapDef.get(def_key).getDefValue();
                        }
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "buildSelectListData.def:sItemValue=" + sItemValue);
                    }
                    result[i] = sItemValue;
                } else {
                    ItemDynaObjValue objValue = findValue(sSelectionArg, iShowValueIdx);
                    // For system radio or check boxes the displayed value is used, otherwise the
                    // stored value. getItem must find the id whenever findValue does.
                    String sItemValue =
                            (objValue != null)

                                    ? ((getItem(sSelectionArg).getItem_type() == ItemDynamicItems.ItemType.RadioBox ||
                                    getItem(sSelectionArg).getItem_type() == ItemDynamicItems.ItemType.CheckBox
                            )
                                    &&
                                    (isEqualIgnoreCase(getItem(sSelectionArg).getIs_system(), "Y") ||
                                            isEqualIgnoreCase(getItem(sSelectionArg).getOption_type(), AppUtilityEnum$RP_Attr_option_type.system.getCode())) ?
                                    objValue.getApp_show_value() :
                                    objValue.getItem_value())
                                    : "";

                    // Blank values become "", so every slot of the result is non-null on this
                    // path.
                    result[i] = isBlank(sItemValue) ?
                            "" : sItemValue;

                }
            }
            return result;
        }
        return null;
    }

}
