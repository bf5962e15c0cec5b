package com.zallalio.servicejdc.app.widget.dynaobj;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItemAttrs;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemLoadImage;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCustDynaItem;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCusthistAddress;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCusthistContact;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCusthistEAccount;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCusthistPhone;
import com.zallalio.servicejdc.app.info.item_custhist.ItemPersonalCustData;
import com.zallalio.servicejdc.app.info.item_dynaobj.ItemDynaObjItem;
import com.zallalio.servicejdc.app.info.item_dynaobj.ItemDynaObjValue;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.AppUtilityEnum;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the field definitions and the entered values of one dynamic form, and turns the values
 * back into JSON for saving. Each init method replaces the current definitions and values and sets
 * which fixed record type the form is editing.
 */
public class DynaObj {
    public static final String TAG;
    /**
     * Callbacks from the form model to the screen that shows it. Positions passed here are indexes
     * into the shown value list.
     */
    public interface DynaObjListener {
        void onInitStart();
        void onValueUpdated(ItemDynaObjValue item);
        void onImageLoaded(int position, ImageView view);
        void onImageValueLoaded(ItemDynaObjValue item);
        void onDataChanged();
        void onItemBound(int position, ItemDynaObjItem item);
        void hideItem(int position);
        void focusItem(int position);
        void onFieldFocused(int position);
        void onRefresh();
        void onItemRemoved(int position);
        void onAddItem(int position);
        void onCheckChanged(int position, boolean checked);
        void onItemSelected(int position);
        void onInputFail(int position, String message);
        void onFileAdded(int position);
        void onFlagChanged(int position, boolean checked);
        void onInitEnd();
        void showLoading(AppBaseActivity.LoadingMessage message, boolean indeterminate,
                         DialogInterface.OnCancelListener listener);
        void setViewText(View target, String value);
        void setLocateOnClick(EditText editText);
        void setRadioDataNotFind(String itemId);
    }
    
    /**
     * Which fixed record layout the form was last built from. The init methods set it after
     * resetState().
     */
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
    
    List items;
    private HashMap itemIndexMap;

    private List values;

    HashMap files; // k:fileID, v:ItemAppFile
    HashMap images; // k:fileID, v:ItemLoadImage
    
    DynaObjListener listener;
    Context context;
    Toast toast;
    
    private emDynaType dynaType;
    private boolean modified;
    private String inputFail;
    private int failedShowIdx;
    private EditText failedEditText;
    private boolean alwaysNotifyFail;
    
    public void initPersonalItems(ItemPersonalCustData current, List shownValues) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "initDynaObjByFixedPersonal");
        if (listener != null) {
            listener.onInitStart();
        }
        resetState();
        dynaType = emDynaType.cust_personal;
        
        JSONObject jsonObject = ItemPersonalCustData.convItemToJSONObject(current, true);
        if (jsonObject != null) {
            ItemDynaObjItem item;
            for (ItemPersonalCustData.JsonKey jsonKey : ItemPersonalCustData.JsonKey.values()) {
                item = new ItemDynaObjItem();
                item.setItem_id(jsonKey.getField_code());
                item.setItem_type(jsonKey.getField_item_type());
                // Some enum keys use a code that differs from the field code the form expects.
                // These branches map such keys to their form field code and type. Everything after
                // this point, including itemIndexMap and the option switch below, uses the mapped
                // id.
                if (isEqualIgnoreCase(item.getItem_id(), DynaObjUtility.emPersonalDynaField.id.getApp_fixed_in_code())) {
                    item.setItem_id(DynaObjUtility.emPersonalDynaField.id.getField_code());
                    item.setItem_type(DynaObjUtility.emPersonalDynaField.id.getField_item_type());
                }
                else if (isEqualIgnoreCase(item.getItem_id(), DynaObjUtility.emPersonalDynaField.dept_id.getApp_fixed_in_code())) {
                    item.setItem_id(DynaObjUtility.emPersonalDynaField.dept_id.getField_code());
                    item.setItem_type(DynaObjUtility.emPersonalDynaField.dept_id.getField_item_type());
                }
                else if (isEqualIgnoreCase(item.getItem_id(), DynaObjUtility.emPersonalDynaField.isenable.getApp_fixed_in_code())) {
                    item.setItem_id(DynaObjUtility.emPersonalDynaField.isenable.getField_code());
                    item.setItem_type(DynaObjUtility.emPersonalDynaField.isenable.getField_item_type());
                }
                else if (isEqualIgnoreCase(item.getItem_id(), DynaObjUtility.emPersonalDynaField.tel.getApp_fixed_in_code())) {
                    item.setItem_id(DynaObjUtility.emPersonalDynaField.tel.getField_code());
                    item.setItem_type(DynaObjUtility.emPersonalDynaField.tel.getField_item_type());
                }
                else if (isEqualIgnoreCase(item.getItem_id(), DynaObjUtility.emPersonalDynaField.account.getApp_fixed_in_code())) {
                    item.setItem_id(DynaObjUtility.emPersonalDynaField.account.getField_code());
                    item.setItem_type(DynaObjUtility.emPersonalDynaField.account.getField_item_type());
                }
                else if (isEqualIgnoreCase(item.getItem_id(), DynaObjUtility.emPersonalDynaField.address_road.getApp_fixed_in_code())) {
                    item.setItem_id(DynaObjUtility.emPersonalDynaField.address_road.getField_code());
                    item.setItem_type(DynaObjUtility.emPersonalDynaField.address_road.getField_item_type());
                }
                item.setItem_field_id(item.getItem_id());
                item.setItem_name(context.getString(jsonKey.getField_name_id()));
                
                item.setItem_value(getJsonString(jsonObject, jsonKey.getField_code()));
                item.setIs_unique("N");
                // The id field is required only when the customer already has an id. With a blank
                // cust_id, for a record not saved yet, an empty id must not block saving.
                if (isEqualIgnoreCase(item.getItem_id(), DynaObjUtility.emPersonalDynaField.id.getField_code()) &&
                        isBlank(current.getCust_id())) {
                    item.setIs_require("N");
                } else {
                    item.setIs_require(jsonKey.getIs_require());
                }
                item.setIs_hide(jsonKey.getIs_hide());
                item.setIs_modifiable("Y");
                item.setIs_list("N");
                item.setIs_filterable("N");
                item.setIs_system("Y");
                item.setItem_loc("");
                if (jsonKey.getField_item_type() == ItemDynamicItems.ItemType.RadioBox
                        || jsonKey.getField_item_type() == ItemDynamicItems.ItemType.CheckBox) {
                    item.setOption_type(AppUtilityEnum.RP_Attr_option_type.system.getCode());
                    // The switch works on the mapped item id. Radio or check items not listed here
                    // get an empty option id and so have no option source.
                    switch (item.getItem_id()) {
                        default:
                            item.setOption_id("");
                            break;
                        case "dept_id":
                            item.setOption_id(DynaObjUtility.emOptionId.SysGroupName.getOption_id());
                            break;
                        case "cust_type":
                            item.setOption_id(DynaObjUtility.emOptionId.CustTypeName.getOption_id());
                            break;
                        case "cust_sales":
                            item.setOption_id(DynaObjUtility.emOptionId.userlist4.getOption_id());
                            break;
                        case "title":
                            item.setOption_id(DynaObjUtility.emOptionId.CustContactTitle.getOption_id());
                            break;
                    }
                } else {
                    item.setOption_type("");
                    item.setOption_id("");
                }
                // The sequence number is the enum ordinal. Field order follows the declaration
                // order of JsonKey, so reordering the enum reorders the form.
                item.setItem_sn(jsonKey.ordinal());
                
                List<ItemDynamicItemAttrs> attrs = new ArrayList<>();
                ItemDynamicItemAttrs attr = new ItemDynamicItemAttrs();
                attr.setAttr_id(DynamicDataObject.DynamicObjectAttr.max_length.getCode());
                String s = jsonKey.getMax_length();
                // A blank max length falls back to the app-wide default from resources. Every item
                // therefore always has exactly one max_length attribute.
                if (isBlank(s)) {
                    s = String.valueOf(context.getResources().getInteger(R.integer.dyna_edt_MaxLen));
                }
                attr.setAttr_value(s);
                attrs.add(attr);
                item.setItem_attrs(attrs);
                item.setOption_list(null);
                item.setSelect2_list(null);
                item.setApp_sub_items_list(null);
        
                // The index is taken before add(), so it equals the item's position in items.
                itemIndexMap.put(item.getItem_id(), items.size());
                items.add(item);
    
                // With no shown values, one value is built from each item. Otherwise the value
                // list is replaced by the given shown values. Only values whose item id is already
                // registered in itemIndexMap are kept, and image values are reported to the
                // listener.
                if (shownValues == null) {
                    addItemValues(item);
                } else {
                    values.clear();
                    for (Object val : shownValues) {
                        ItemDynaObjValue value = (ItemDynaObjValue) val;
                        if (itemIndexMap.containsKey(value.getItem_id())) {
                            values.add(value);
                            if (value.getItem_type() == ItemDynamicItems.ItemType.ImageItem) {
                                listener.onImageValueLoaded(value);
                            }
                        }
                    }
    
                }
            }
        }

        if (listener != null) {
            listener.onInitEnd();
        }
    }
    
    /**
     * Stores a picked file and, when iIDX points at a shown value, writes it into that value as
     * "fileId|name|size". For example, id F1, name a.jpg and size 2048 give "F1|a.jpg|2048". A
     * negative index or a missing value still keeps the file and notifies the listener. If the
     * value update fails, the file is not stored.
     */
    public void addFileItem(int iIDX, ItemAppFile file) {
        boolean isNoItem = true;
        if (file != null) {
            if (iIDX >= 0) {
                ItemDynaObjValue itemValue = getShownValue(iIDX);
                if (itemValue != null) {
                    isNoItem = false;
                    String sFileValue = file.getFile_id()
                            + "|" + file.getFile_name()
                            + "|" + file.getFile_size();
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addFileItem.sFileValue=" + sFileValue);
                    boolean isOK = updateItemValue(itemValue.getItem_id(), sFileValue,
                            sFileValue, itemValue.getRow_sn());

                    // The file is kept only after its value was accepted, so files and values stay
                    // in step for indexed items.
                    if (isOK) {
                        if (files == null) {
                            files = new HashMap();
                        }
                        files.put(file.getFile_id(), file);
                        if (listener != null) {
                            listener.onFileAdded(iIDX);
                        }
                    }
                }
            }
            if (isNoItem) {
                if (files == null) {
                    files = new HashMap();
                }
                files.put(file.getFile_id(), file);
                if (listener != null) {
                    listener.onFileAdded(iIDX);
                }
            }
        }
    }

    public void initPhoneItems(ItemCusthistPhone current, List shownValues) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "initDynaObjByFixedPhone");
        if (listener != null) {
            listener.onInitStart();
        }
        resetState();
        dynaType = emDynaType.phone;
    
        // Phone form: one item and one value per ItemCusthistPhone key, all in row 0.
        JSONObject jsonObject = ItemCusthistPhone.convItemToJSONObject(current);
        if (jsonObject != null) {
            ItemDynaObjItem item;
            ItemDynaObjValue itemValue;
            for (ItemCusthistPhone.JsonKey jsonKey : ItemCusthistPhone.JsonKey.values()) {
                item = new ItemDynaObjItem();
                item.setItem_id(jsonKey.getField_code());
                item.setItem_field_id(jsonKey.getField_code());
                item.setItem_type(jsonKey.getField_name_type());
                item.setItem_name(context.getString(jsonKey.getField_name_id()));
        
                item.setItem_value(getJsonString(jsonObject, jsonKey.getField_code()));
                item.setIs_unique("N");
                item.setIs_require(jsonKey.getIs_require());
                item.setIs_hide(jsonKey.getIs_hide());
                item.setIs_modifiable("Y");
                item.setIs_list("N");
                item.setIs_filterable("N");
                item.setIs_system("Y");
                item.setItem_loc("");
                if (jsonKey.getField_name_type() == ItemDynamicItems.ItemType.RadioBox
                        || jsonKey.getField_name_type() == ItemDynamicItems.ItemType.CheckBox) {

                    // Only the phone type field takes its options from the system phone type list.
                    // Other radio or check fields use their own options.
                    if (isEqualIgnoreCase(jsonKey.getField_code(), ItemCusthistPhone.JsonKey.type.getField_code())) {
                        item.setOption_type(AppUtilityEnum.RP_Attr_option_type.system.getCode());
                        item.setOption_id(DynaObjUtility.emOptionId.PhoneType.getOption_id());
                    } else {
                        item.setOption_type(AppUtilityEnum.RP_Attr_option_type.self.getCode());
                        item.setOption_id("");
                    }
                } else {
                    item.setOption_type("");
                    item.setOption_id("");
                }
                item.setItem_sn(jsonKey.ordinal());
        
                List<ItemDynamicItemAttrs> attrs = new ArrayList<>();
                ItemDynamicItemAttrs attr = new ItemDynamicItemAttrs();
                attr.setAttr_id(DynamicDataObject.DynamicObjectAttr.max_length.getCode());
                String s = jsonKey.getMax_length();
                if (isBlank(s)) {
                    s = String.valueOf(context.getResources().getInteger(R.integer.dyna_edt_MaxLen));
                }
                attr.setAttr_value(s);
                attrs.add(attr);
                item.setItem_attrs(attrs);
                item.setOption_list(null);
                item.setSelect2_list(null);
                item.setApp_sub_items_list(null);
        
                itemIndexMap.put(item.getItem_id(), items.size());
                items.add(item);
    
                itemValue = new ItemDynaObjValue();
                itemValue.setItem_id(item.getItem_id());
                itemValue.setItem_field_id(item.getItem_field_id());
                itemValue.setItem_type(item.getItem_type());
                itemValue.setItem_value(item.getItem_value());
                // The type field shows a readable label, while item_value keeps the raw code that
                // is saved.
                if (isEqualIgnoreCase(jsonKey.getField_code(), ItemCusthistPhone.JsonKey.type.getField_code())) {
                    itemValue.setApp_show_value(getTypeLabel(item.getItem_value()));
                } else {
                    itemValue.setApp_show_value(item.getItem_value());
                }
                itemValue.setRow_sn(0);
                values.add(itemValue);
            }

            // Shown values, when given, replace the values built above. Values whose item id is
            // not a phone field are dropped.
            if (shownValues != null) {
                values.clear();
                for (Object val : shownValues) {
                    ItemDynaObjValue value = (ItemDynaObjValue) val;
                    if (itemIndexMap.containsKey(value.getItem_id())) {
                        values.add(value);
                        if (value.getItem_type() == ItemDynamicItems.ItemType.ImageItem) {
                            listener.onImageValueLoaded(value);
                        }
                    }
                }
            }
        }

        if (listener != null) {
            listener.onInitEnd();
        }
    }
    
    /**
     * Only attachments of type ItemFormAttach are kept, keyed by their file id. hasImage() looks
     * them up by that key.
     */
    public void addImageAttach(ItemLoadImage itemLoadImage) {
        if (itemLoadImage != null && itemLoadImage.getItemAtt() != null
                && itemLoadImage.getItemAtt() instanceof ItemFormAttach) {
            if (images == null) {
                images = new HashMap();
            }
            images.put(((ItemFormAttach) itemLoadImage.getItemAtt()).getFile_id(), itemLoadImage);
        }
    }
    
    public void replaceFiles(HashMap parentFiles) {
        files.clear();
        files.putAll(parentFiles);
    }
    
    public void resetMap(HashMap map) {
        map.clear();
        map.putAll(map);
    }
    
    /**
     * Reports a pending input error. With no view passed, the last failed EditText is used. The
     * view's show index tag defaults to -1 when it is missing or not a number. The toast and
     * callback fire only for a real failed index (above 0), and only when focus is on a different
     * field or alwaysNotifyFail is set. The return value is true whenever a message is pending,
     * even if nothing was shown.
     */
    public boolean checkInputFail(View view) {
        if (!isBlank(inputFail)) {
            view = (view == null) ? failedEditText : view;
            
            if (view != null) {
                
                int iIDX = AppUtility.convStringToInteger((String) view.getTag(R.id.tag_value_show_idx), -1);

                TraceUtility.TraceType type = TraceUtility.TraceType.verbose;
                String tag = TAG;
                TraceUtility.traceData(type, tag, "chkInputFailFlag.iNumberFailPostion=" + failedShowIdx);
                TraceUtility.traceData(type, tag, "chkInputFailFlag.iIDX=" + iIDX);
                if (failedShowIdx > 0
                        && (iIDX != failedShowIdx || alwaysNotifyFail)) {
                    toast = DynaObjUtility.showToast(context, toast, inputFail);
                    listener.onInputFail(failedShowIdx, inputFail);
                }
            }
        }
        return !isBlank(inputFail);
    }
    
    /**
     * -1 marks "no failed field"; checkInputFail only acts on indexes above 0.
     */
    protected void resetInputFail() {
        inputFail = "";
        failedEditText = null;
        failedShowIdx = -1;
    }
    
    /**
     * A blank field returns isRequired unchanged. Any other text must parse with
     * Double.parseDouble, which also accepts forms such as "1e3", "NaN" or surrounding spaces.
     */
    public boolean isNumberInput(EditText editText, boolean isRequired) {
        boolean isNumber = false;
        String sValue = editText.getText().toString();
        
        if (isBlank(sValue)) {
            if (isRequired) {
                isNumber = true;
            }
        } else {
            try {
                Double.parseDouble(sValue);
                isNumber = true;
            } catch (NumberFormatException e) {
            }
        }
        return isNumber;
    }
    
    public boolean hasFile(String key) {
        return files != null && files.containsKey(key);
    }
    
    public boolean hasImage(String key) {
        return images != null && images.containsKey(key);
    }
    
    /**
     * Returns the required, visible items that have no value. The list is empty when all are
     * filled, and null when the form has no items at all.
     */
    public List getUnfilledRequired() {
        List<ItemDynaObjValue> filteredValues = buildShownValues(true);
        if (items != null && items.size() > 0) {
            List<ItemDynaObjItem> reqItems = new ArrayList<>();
            for (Object val : items) {
                ItemDynaObjItem it = (ItemDynaObjItem) val;
                if (isEqualIgnoreCase(it.getIs_require(), "Y")
                        && !isItemHidden(it)) {
                    // multi-row items count as filled once any row exists;
                    // other items are decided by their first matching value
                    boolean isFilled = false;
                    for (ItemDynaObjValue valueItem : filteredValues) {
                        if (isEqualIgnoreCase(it.getItem_id(), valueItem.getItem_id())) {
                            if (it.getItem_type() == ItemDynamicItems.ItemType.asd_field_m) {
                                if (valueItem.getRow_sn() > 0) {
                                    isFilled = true;
                                    break;
                                }
                            } else {
                                isFilled = !isBlank(valueItem.getItem_value());
                                break;
                            }
                        }
                    }
                    if (!isFilled) {
                        reqItems.add(it);
                    }
                }
            }
            return reqItems;
        } else {
            return null;
        }
    }
    
    public boolean isModified() {
        return modified;
    }
    
    /**
     * Builds the saved JSON array from the values. Display-only types (TextShow, FixedImage,
     * Section) are skipped. For a file value only the id part is kept: "F1|a.jpg|2048" becomes
     * "F1", and an unsplittable value becomes "".
     */
    public String toItemsJsonString() {
        JSONArray jsonArray = new JSONArray();
        for (Object val : values) {
            ItemDynaObjValue value = (ItemDynaObjValue) val;
            if (value.getItem_type() != ItemDynamicItems.ItemType.TextShow
                    && value.getItem_type() != ItemDynamicItems.ItemType.FixedImage
                    && value.getItem_type() != ItemDynamicItems.ItemType.Section) {
                ItemCustDynaItem custItem = new ItemCustDynaItem();
                custItem.setItem_id(value.getItem_id());
                String datValue;
                switch (value.getItem_type()) {
                    default:
                        datValue = value.getItem_value();
                        break;
                        
                    case FileItem:
                        String[] values = splitValue(value.getItem_value());
                        if (values == null) {
                            datValue = "";
                        } else {
                            datValue = values[0];
                        }
                        break;
                }
                custItem.setItem_value(datValue);
                
                JSONObject custItemJSONObj = ItemCustDynaItem.convItemToJSONObject(custItem, false);
                jsonArray.put(custItemJSONObj);
            }
        }
        return jsonArray.toString();
    }
    
    /**
     * A null or empty list gives "[]". Values that do not parse as a contact are dropped instead
     * of failing the whole list.
     */
    public String contactsToString(List values) {
        String jsonString;
        if (values == null || values.size() <= 0) {
            jsonString = "[]";
        } else {
            List<ItemCusthistContact> contacts = new ArrayList<>();
            ItemCusthistContact contact;
            for (Object val : values) {
                ItemDynaObjValue value = (ItemDynaObjValue) val;
                contact = ItemCusthistContact.convStringToItem(value.getItem_value());
                if (contact != null) {
                    contacts.add(contact);
                }
            }
            jsonString = ItemCusthistContact.convListToString(contacts, true, true);
        }
        
        return jsonString;
    }
    
    /**
     * Personal record JSON. Phone, address and account values are multi-row and are not written
     * one by one. Their rows with row_sn above 0 are collected into three lists, and each list is
     * appended once at the end as a single item whose value is an array. Row 0 of these fields
     * never reaches the output.
     */
    public String buildPersonalJsonString() {
        JSONArray jsonArray = new JSONArray();
        List<ItemCusthistPhone> phones = null;
        List<ItemCusthistAddress> addresses = null;
        List<ItemCusthistEAccount> accounts = null;
        for (Object val : values) {
            ItemDynaObjValue value = (ItemDynaObjValue) val;
            if (value.getItem_type() != ItemDynamicItems.ItemType.TextShow
                    && value.getItem_type() != ItemDynamicItems.ItemType.FixedImage
                    && value.getItem_type() != ItemDynamicItems.ItemType.Section) {
                ItemCustDynaItem custItem = new ItemCustDynaItem();
                
                boolean isOK = true;
                if (isEqualIgnoreCase(value.getItem_id(), DynaObjUtility.emPersonalDynaField.tel.getField_code())) {
                    isOK = false;
                    if (value.getRow_sn() > 0) {
                        ItemCusthistPhone phone = ItemCusthistPhone.convStringToItem(value.getItem_value());
                        if (phones == null) {
                            phones = new ArrayList<>();
                        }
                        // A row that does not parse is skipped, but the list still exists, so an
                        // entry for the field is written.
                        if (phone != null) {
                            phones.add(phone);
                        }
                    }
                } else if (isEqualIgnoreCase(value.getItem_id(), DynaObjUtility.emPersonalDynaField.address_road.getField_code())) {
                    isOK = false;
                    if (value.getRow_sn() > 0) {
                        ItemCusthistAddress address = ItemCusthistAddress.convStringToItem(value.getItem_value());
                        if (addresses == null) {
                            addresses = new ArrayList<>();
                        }
                        if (address != null) {
                            addresses.add(address);
                        }
                    }
                } else if (isEqualIgnoreCase(value.getItem_id(), DynaObjUtility.emPersonalDynaField.account.getField_code())) {
                    isOK = false;
                    if (value.getRow_sn() > 0) {
                        ItemCusthistEAccount account = ItemCusthistEAccount.convStringToItem(value.getItem_value());
                        if (accounts == null) {
                            accounts = new ArrayList<>();
                        }
                        if (account != null) {
                            accounts.add(account);
                        }
                    }
                } else {
                    custItem.setItem_id(value.getItem_id());
                }
                if (isOK) {
                    String datValue;
                    switch (value.getItem_type()) {
                        default:
                            datValue = value.getItem_value();
                            break;
                        
                        case FileItem:
                            String[] values = splitValue(value.getItem_value());
                            if (values == null) {
                                datValue = "";
                            } else {
                                datValue = values[0];
                            }
                            break;
                    }
                    custItem.setItem_value(datValue);
                    
                    JSONObject custItemJSONObj = ItemCustDynaItem.convItemToJSONObject(custItem, false);
                    jsonArray.put(custItemJSONObj);
                }
            }
        }
        // The three multi-row entries are always appended, in the order phone, address, account,
        // even when no rows were collected.
        try {
            JSONObject phoneJSONObj = new JSONObject();
            phoneJSONObj.put(ItemCustDynaItem.JsonKey.item_id.name(),
                    DynaObjUtility.emPersonalDynaField.tel.getField_code());
            phoneJSONObj.put(ItemCustDynaItem.JsonKey.item_value.name(),
                    ItemCusthistPhone.convListToJSONArray(phones));
            jsonArray.put(phoneJSONObj);
    
            JSONObject addressJSONObj = new JSONObject();
            addressJSONObj.put(ItemCustDynaItem.JsonKey.item_id.name(),
                    DynaObjUtility.emPersonalDynaField.address_road.getField_code());
            addressJSONObj.put(ItemCustDynaItem.JsonKey.item_value.name(),
                    ItemCusthistAddress.convListToJSONArray(addresses));
            jsonArray.put(addressJSONObj);

            JSONObject accountJSONObj = new JSONObject();
            accountJSONObj.put(ItemCustDynaItem.JsonKey.item_id.name(),
                    DynaObjUtility.emPersonalDynaField.account.getField_code());
            accountJSONObj.put(ItemCustDynaItem.JsonKey.item_value.name(),
                    ItemCusthistEAccount.convListToJSONArray(accounts));
            jsonArray.put(accountJSONObj);
        } catch (JSONException ex) {
            throw new RuntimeException(ex);
        }
        
        return jsonArray.toString();
    }
    
}
