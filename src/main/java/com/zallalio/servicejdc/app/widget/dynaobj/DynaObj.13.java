package com.zallalio.servicejdc.app.widget.dynaobj;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.item.ItemAppDynamicNumAttrs;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItemAttrs;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCusthistAddress;
import com.zallalio.servicejdc.app.info.item_dynaobj.ItemDynaObjItem;
import com.zallalio.servicejdc.app.info.item_dynaobj.ItemDynaObjValue;
import com.zallalio.servicejdc.app.network.AppAsyncCall;
import com.zallalio.servicejdc.app.utilities.AppUtilityEnum;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;
import org.json.JSONObject;

public class DynaObj {

    //常數-----------
    public static final String TAG;
    private final String dataKey;
    private final int defaultIndex;


    public void initByFixedAddress(ItemCusthistAddress itemObj, List aHead) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "initDynaObjByFixedAddress");
        if (listener != null) listener.onInitStart();

        this.resetState();
        dynaType = emDynaType.address;
        JSONObject jsonData = ItemCusthistAddress.convItemToJSONObject(itemObj);
        if (jsonData != null) {
            ItemDynaObjItem dynaItem;
            ItemDynaObjValue value;
            Context context = this.context;

            // Builds one system item per fixed address key, in enum order. Each item's item_sn is
            // its ordinal and its position in items is recorded in itemIndexMap.
            for (ItemCusthistAddress.JsonKey key : ItemCusthistAddress.JsonKey.values()) {     // 固定欄位
                dynaItem = new ItemDynaObjItem();
                dynaItem.setItem_id(key.getField_code());
                dynaItem.setItem_field_id(key.getField_code());
                dynaItem.setItem_type(key.getField_name_type());
                dynaItem.setItem_name(context.getString(key.getField_name_id()));
                dynaItem.setItem_value(getJsonString(jsonData, key.getField_code()));
                dynaItem.setIs_unique("N");
                dynaItem.setIs_require(key.getIs_require());
                dynaItem.setIs_hide(key.getIs_hide());
                dynaItem.setIs_modifiable("Y");
                dynaItem.setIs_list("N");
                dynaItem.setIs_filterable("N");
                dynaItem.setIs_system("Y");
                dynaItem.setItem_loc("");
                // Only the address type field draws its options from the system AddressType list.
                // Other radio and check fields use self-defined options, and non-choice fields get
                // no option type.
                if (key.getField_name_type() == ItemDynamicItems.ItemType.RadioBox
                        || key.getField_name_type() == ItemDynamicItems.ItemType.CheckBox) {
                    if (isEqualIgnoreCase(key.getField_code(), ItemCusthistAddress.JsonKey.type.getField_code())) {
                        dynaItem.setOption_type(AppUtilityEnum.RP_Attr_option_type.system.getCode());
                        dynaItem.setOption_id(DynaObjUtility.emOptionId.AddressType.getOption_id());
                    } else {
                        dynaItem.setOption_type(AppUtilityEnum.RP_Attr_option_type.self.getCode());
                        dynaItem.setOption_id("");
                    }
                } else {
                    dynaItem.setOption_type("");
                    dynaItem.setOption_id("");
                }
                dynaItem.setItem_sn(key.ordinal());

                List<ItemDynamicItemAttrs> itemAttrsList = new ArrayList<>();
                ItemDynamicItemAttrs attrs = new ItemDynamicItemAttrs();
                attrs.setAttr_id(DynamicDataObject.DynamicObjectAttr.max_length.getCode());
                String maxLen = key.getMax_length();
                // A key with no max length of its own falls back to the shared dyna_edt_MaxLen
                // resource value.
                if (isBlank(maxLen)) {
                    maxLen = String.valueOf(context.getResources().getInteger(R.integer.dyna_edt_MaxLen));
                }
                attrs.setAttr_value(maxLen);
                itemAttrsList.add(attrs);
                dynaItem.setItem_attrs(itemAttrsList);
                dynaItem.setOption_list(null);//這裡內容未補充
                dynaItem.setSelect2_list(null);//這裡內容未補充
                dynaItem.setApp_sub_items_list(null);//這裡內容未補充

                // The index is recorded before the add, so it equals the item's position in items.
                this.itemIndexMap.put(dynaItem.getItem_id(), this.items.size());
                this.items.add(dynaItem);

                value = new ItemDynaObjValue();
                value.setItem_id(dynaItem.getItem_id());
                value.setItem_field_id(dynaItem.getItem_field_id());
                value.setItem_type(dynaItem.getItem_type());
                value.setItem_value(dynaItem.getItem_value());
                // The address type shows a label instead of its raw stored code. All other fields
                // show their value as it is.
                if (isEqualIgnoreCase(key.getField_code(), ItemCusthistAddress.JsonKey.type.getField_code())) {
                    value.setApp_show_value(getTypeLabel(dynaItem.getItem_value()));
                } else {
                    value.setApp_show_value(dynaItem.getItem_value());
                }
                value.setRow_sn(0);
                this.values.add(value);
            }

            // 資料內容
            if ((aHead != null)) {
                // When aHead is given, it replaces the values built from itemObj. Entries whose
                // item_id is not a known fixed field are dropped.
                this.values.clear();
                for (ItemDynaObjValue value1 : (List<ItemDynaObjValue>) aHead) {
                    if (this.itemIndexMap.containsKey(value1.getItem_id())) {
                        this.values.add(value1);
                        // The listener is called here without a null check, unlike the init start
                        // and end callbacks.
                        if (value1.getItem_type() == ItemDynamicItems.ItemType.ImageItem) listener.onImageValueLoaded(value1);
                    }
                }
            }
        }

        if (listener != null) listener.onInitEnd();

    }

    private enum emDynaType {
        cust_personal,
        cust_company,
        contact_list,
        contact,
        address,
        phone,
        e_account,
        none
    }

    public enum ViewType {
        editview,
        imageview,
        signature,
        fixedimage,
        fileitem,
        textview
    }

    //數值輸入過濾器：檢查格式、正負數、整數與小數位數及上下限
    public class NumberAttrFilter implements InputFilter {
        /**
         * The default bounds allow 10 integer digits and 5 decimal places, with either sign.
         */
        private String maxValue = "9999999999.99999";  //預設最大值
        private String minValue = "-9999999999.99999";  //預設最小值
        private boolean allowNegative = true;
        private int decimalDigits = 0;   //預設無小數位數
        private int integerDigits = 10;   //限制整數字數
        /**
         * Accepts partial input while typing: an optional minus sign, then "0", a leading point,
         * or digits with an optional point, each followed by more digits. An empty string also
         * matches.
         */
        Pattern pattern= Pattern.compile("\\-?((0)|((\\.)|([0-9]\\d*\\.?))\\d*)?");

        public NumberAttrFilter(ItemAppDynamicNumAttrs attrs) {
            allowNegative = true;
            decimalDigits = 0;   //預設無小數位數
            if (attrs != null) {
                decimalDigits = ItemAppDynamicNumAttrs.convStringToInt(attrs.getNum_round());
                if (decimalDigits > 0) {
                    // Keeps the first 11 characters of the default maximum ("9999999999.") and
                    // appends one 9 per decimal place, so 2 decimals gives "9999999999.99".
                    maxValue = "9999999999.99999".substring(0, 11) + repeatString("9", decimalDigits);
                    // The minimum keeps 12 characters because of the leading minus sign, so 2
                    // decimals gives "-9999999999.99".
                    minValue = "-9999999999.99999".substring(0, 12) + repeatString("9", decimalDigits);
                } else {
                    maxValue = "9999999999";
                    minValue = "-9999999999";
                }

                if (!attrs.getNum_min().equalsIgnoreCase("")) {
                    // A bound that parses to zero is stored as the literal "0", so forms such as
                    // "0.00" or "-0" compare and display the same way.
                    if (ItemAppDynamicNumAttrs.convStringToDouble(attrs.getNum_min()) == 0)
                        minValue = "0";
                    else
                        minValue = attrs.getNum_min();
                }
                if (!attrs.getNum_max().equalsIgnoreCase("")) {
                    if (ItemAppDynamicNumAttrs.convStringToDouble(attrs.getNum_max()) == 0)
                        maxValue = "0";
                    else
                        maxValue = attrs.getNum_max();
                }

                //區分正數與負數範圍
                if (ItemAppDynamicNumAttrs.convStringToDouble(maxValue) >= 0 &&
                        ItemAppDynamicNumAttrs.convStringToDouble(minValue) >= 0) {
                    allowNegative = false;
                }

                // The integer digit limit comes from the maximum's length before any decimal
                // point, with the sign removed. A maximum of "500.5" allows 3 integer digits. A
                // minimum with more digits does not raise the limit.
                if (!maxValue.equalsIgnoreCase("")) {
                    String maxDigits = maxValue.replace("-", "");
                    int index = maxDigits.indexOf(".");
                    String maxIntCheck = maxDigits;
                    if (index > 0) {
                        maxIntCheck = maxDigits.substring(0, index);
                    }
                    integerDigits = maxIntCheck.length();
                }
            } else {
                attrs = new ItemAppDynamicNumAttrs();
            }
            // The resolved precision and bounds are written back into the attrs object, so callers
            // sharing that object see the effective limits. When attrs was null, the defaults go
            // into a fresh object that nothing else holds.
            attrs.setNum_round(String.valueOf(decimalDigits));
            attrs.setNum_max(maxValue);
            attrs.setNum_min(minValue);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String sourceText = source.toString().trim();
            String destText = dest.toString();
            // Builds the text the field would hold if this edit were accepted, so every check sees
            // the whole result and not just the typed fragment.
            String inputText = destText.substring(0, dstart) + sourceText + destText.substring(dend);
            if (TextUtils.isEmpty(inputText)) {
                resetInputFail();
                // Returning an empty string lets a deletion clear the field instead of having a
                // value filled back in.
                return "";//這樣刪除後才不會被補值
            }

            //格式不符
            if (!pattern.matcher(inputText).matches()) {
                toast = DynaObjUtility.showToast(context, toast, context.getResources().getString(R.string.dynamicpage_msg_num_format_error));
                // Returning the replaced span of dest rejects the edit and leaves the field
                // unchanged.
                return dest.subSequence(dstart, dend);
            }

            //正負數範圍不符合條件
            if (inputText.contains("-")) {
                if (allowNegative==false) {
                    toast = DynaObjUtility.showToast(context, toast,
                            String.format(context.getResources().getString(R.string.dynamicpage_msg_num_MaxNum_MinNum), minValue, maxValue));
                    return dest.subSequence(dstart, dend);
                }

                //為負號時
                if (inputText.equalsIgnoreCase("-")) {
                    return source;
                }
            }

            CharSequence result;
            //不可允許小數
            if (inputText.contains(".")) {
                if (decimalDigits == 0) {
                    toast = DynaObjUtility.showToast(context, toast, context.getResources().getString(R.string.dynamicpage_msg_num_integer));
                    return dest.subSequence(dstart, dend);
                }
                int indexDigit = inputText.indexOf(".");

                //整數字抓不到條件(含負號要扣掉)
                int intDigit = indexDigit;
                if (inputText.contains("-")) {
                    intDigit = intDigit - 1;
                }
                int decDigit = inputText.length() - (indexDigit + 1);

                boolean checkIntDigit = intDigit > integerDigits;
                if (checkIntDigit) {
                    toast = DynaObjUtility.showToast(context, toast, String.format(context.getResources().getString(R.string.dynamicpage_msg_num_integer_MaxLen), String.valueOf(integerDigits)));
                    return dest.subSequence(dstart, dend);
                } else {
                    boolean checkDecDigit = decDigit > decimalDigits;
                    if (checkDecDigit) {
                        toast = DynaObjUtility.showToast(context, toast, String.format(context.getResources().getString(R.string.dynamicpage_msg_num_point_MaxLen), String.valueOf(decimalDigits)));
                        // Extra decimals are rounded only when a multi-character source is pasted
                        // into an empty field. Typing into existing text is rejected instead, so
                        // the cursor position is never disturbed.
                        if (sourceText.length() <= 1 || !isBlank(destText)) {
                            return dest.subSequence(dstart, dend);
                        }
                        //對顯示值進行格式化
                        inputText = String.format(Locale.ENGLISH, "%." + decimalDigits + "f", Double.parseDouble(inputText));
                        result = inputText;
                    } else {
                        result = source;
                    }
                }

                // Trailing and leading points are padded only for the range check below. "5."
                // becomes "5.0" and ".5" becomes "0.5" so they parse cleanly, and the returned
                // text is unchanged.
                if (inputText.endsWith(".")) {
                    inputText += "0";
                }
                if (inputText.startsWith(".")) {
                    inputText = "0" + inputText;
                } else if (inputText.startsWith("-0.")) {
                    // This replace never changes anything here, since the text already starts with
                    // "-0.". Negative input starting with "-." is passed to the range check as it
                    // is.
                    inputText = inputText.replace("-.", "-0.");
                }
            } else {
                if (inputText.replace("-", "").length() > integerDigits) {
                    toast = DynaObjUtility.showToast(context, toast, String.format(context.getResources().getString(R.string.dynamicpage_msg_num_integer_MaxLen), String.valueOf(integerDigits)));
                    return dest.subSequence(dstart, dend);
                }
                result = source;
            }

            double input = Double.parseDouble(inputText);
            // An out-of-range value is still accepted into the field, because partial input such
            // as "1" on the way to "15" must not be blocked. The message is kept in inputFail and
            // the index of the first failing view is recorded for later reporting.
            if (input > Double.parseDouble(maxValue) || input < Double.parseDouble(minValue)) {
                inputFail = String.format(context.getResources().getString(R.string.dynamicpage_msg_num_MaxNum_MinNum), minValue, maxValue);
                // failedShowIdx is set only while it is negative, so the first out-of-range field
                // stays the one reported until resetInputFail runs.
                if ((focusedView != null) && (focusedView instanceof EditText) && (failedShowIdx < 0)) {
                    failedShowIdx = getIntTag((EditText) focusedView, R.id.tag_value_show_idx);
                }
                return result;
            } else {
                resetInputFail();
                return result;
            }
        }
    }

    DynaObjListener listener;

    public interface DynaObjListener {
        void onFieldFocused(int idx);

        void onItemBound(int idx, ItemDynaObjItem item);

        void onRefresh();

        void onCheckChanged(int idx, boolean checked);

        void onInitStart();

        void onDataChanged();

        void onAddItem(int idx);

        void onFlagChanged(int idx, boolean flag);

        void onTextChanged2(int idx, String text);

        void onInitEnd();

        void onImageLoaded(int idx, ImageView v);

        void onItemRemoved(int idx);

        void onItemRemoved2(int idx);

        void onItemSelected(int idx);

        void showLoading(AppBaseActivity.LoadingMessage loadingMessage, boolean cancelable, DialogInterface.OnCancelListener cancelListener);

        void onValueUpdated(ItemDynaObjValue value);

        void focusItem(int idx);

        void hideItem(int idx);

        void onImageValueLoaded(ItemDynaObjValue value);

        void setLocateOnClick(EditText editText);

        void setRadioDataNotFind(String show);

        void setViewText(View view, String text);
    }

    private Map attrsMap;
    HashMap fieldItemsMap, numAttrsMap, fileLoaders, images, files;
    /**
     * Maps each item_id to its position in items.
     */
    private HashMap itemIndexMap;//用來標示此field_code是在item的第n個位置

    List items;
    private List values;

    Context context;
    Thread loadThread;
    Toast toast;
    private List cachedList;
    private HashMap optionCache;
    private String inputFail;
    private int failedShowIdx;
    private AppAsyncCall asyncCall;
    private View focusedView;
    private emDynaType dynaType;
    private AppMain appMain;
    boolean changed;

}
