package com.zallalio.servicejdc.app.widget.dynaobj;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItemOptions;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCusthistAddress;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCusthistContact;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCusthistCustDept;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCusthistCustSales;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCusthistCustType;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCusthistEAccount;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCusthistPhone;
import com.zallalio.servicejdc.app.info.item_custhist.ItemExtDatum;
import com.zallalio.servicejdc.app.info.item_dynaobj.ItemDynaObjItem;
import com.zallalio.servicejdc.app.info.item_dynaobj.ItemDynaObjValue;
import com.zallalio.servicejdc.app.info.item_dynaobj.ItemSelectItem;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.DialogFactory;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class DynaObj
{

    public static final String TAG;
    List items;
    private List values;
    private HashMap itemIndexMap;
    private emDynaType dynaType;
    HashMap files;
    private final int defaultIndex;
    private final String dataKey;
    private Map attrsMap;
    Context context;
    Toast toast;
    DynaObjListener listener;
    private long lastClickTime;

    private void addItemValues(ItemDynaObjItem objItem) {
        if (objItem.getItem_type() == ItemDynamicItems.ItemType.asd_field_m) {
            DynaObjUtility.emDynaObj_SPFieldID item_id = DynaObjUtility.emDynaObj_SPFieldID.getSPFieldID(objItem.getItem_id());
            ItemDynaObjValue spItemValue = new ItemDynaObjValue();
            spItemValue.setItem_id(objItem.getItem_id());
            spItemValue.setItem_field_id(objItem.getItem_field_id());
            spItemValue.setItem_type(objItem.getItem_type());

            spItemValue.setItem_value(objItem.getItem_value());
            // Row 0 holds the whole raw string; the split rows added below are numbered from 1, so
            // row_sn 0 always means the combined value and findValue(id, 0) finds it.
            spItemValue.setRow_sn(0);
            // 提供app直接顯示使用
            spItemValue.setApp_show_value(objItem.getItem_value());
            // app_source_idx records this value's position in values before it is appended, so it
            // always equals its own index in the list; every branch below keeps that by reading
            // values.size() just before add.
            spItemValue.setApp_source_idx(values.size());
            values.add(spItemValue);
            // Only tel, address_road and account are split into rows; any other special field id
            // keeps just the row-0 value added above.
            switch (item_id)
            {
                case tel:
                    List<ItemCusthistPhone> lstPhone = ItemCusthistPhone.convStringToList(objItem.getItem_value());
                    for (int i = 0; i < lstPhone.size(); i++)
                    {
                        ItemDynaObjValue mItemDynaObjValue = new ItemDynaObjValue();
                        mItemDynaObjValue.setItem_id(objItem.getItem_id());
                        mItemDynaObjValue.setItem_field_id(objItem.getItem_field_id());
                        mItemDynaObjValue.setItem_type(objItem.getItem_type());
                        // Each parsed entry becomes its own row. For example a value holding three
                        // phones yields rows 0 (raw), 1, 2 and 3 for the same item_id.
                        mItemDynaObjValue.setRow_sn(1 + i);
                        mItemDynaObjValue.setItem_value(ItemCusthistPhone.convItemToString(lstPhone.get(i)));
                        // 提供app直接顯示使用
                        mItemDynaObjValue.setApp_show_value(mItemDynaObjValue.getItem_value());
                        mItemDynaObjValue.setApp_source_idx(values.size());
                        values.add(mItemDynaObjValue);
                    }

                    break;
                case address_road:
                    List<ItemCusthistAddress> lstAddress = ItemCusthistAddress.convStringToList(objItem.getItem_value());
                    for (int i = 0; i < lstAddress.size(); i++)
                    {
                        ItemDynaObjValue mItemDynaObjValue = new ItemDynaObjValue();
                        mItemDynaObjValue.setItem_id(objItem.getItem_id());
                        mItemDynaObjValue.setItem_field_id(objItem.getItem_field_id());
                        mItemDynaObjValue.setItem_type(objItem.getItem_type());
                        mItemDynaObjValue.setRow_sn(1 + i);
                        mItemDynaObjValue.setItem_value(ItemCusthistAddress.convItemToString(lstAddress.get(i)));
                        // 提供app直接顯示使用
                        mItemDynaObjValue.setApp_show_value(mItemDynaObjValue.getItem_value());
                        mItemDynaObjValue.setApp_source_idx(values.size());
                        values.add(mItemDynaObjValue);
                    }

                    break;
                case account:
                    List<ItemCusthistEAccount> lstEAccount = ItemCusthistEAccount.convStringToList(objItem.getItem_value());
                    for (int i = 0; i < lstEAccount.size(); i++)
                    {
                        ItemDynaObjValue mItemDynaObjValue = new ItemDynaObjValue();
                        mItemDynaObjValue.setItem_id(objItem.getItem_id());
                        mItemDynaObjValue.setItem_field_id(objItem.getItem_field_id());
                        mItemDynaObjValue.setItem_type(objItem.getItem_type());
                        mItemDynaObjValue.setRow_sn(1 + i);
                        mItemDynaObjValue.setItem_value(ItemCusthistEAccount.convItemToString(lstEAccount.get(i)));
                        // 提供app直接顯示使用
                        mItemDynaObjValue.setApp_show_value(mItemDynaObjValue.getItem_value());
                        mItemDynaObjValue.setApp_source_idx(values.size());
                        values.add(mItemDynaObjValue);
                    }
            }
        }
        else if (objItem.getItem_type() == ItemDynamicItems.ItemType.asd_field_mobile_phone)
        {
            ItemDynaObjValue mItemDynaObjValue = new ItemDynaObjValue();
            mItemDynaObjValue.setItem_id(objItem.getItem_id());
            mItemDynaObjValue.setItem_field_id(objItem.getItem_field_id());
            mItemDynaObjValue.setItem_type(objItem.getItem_type());
            mItemDynaObjValue.setRow_sn(0);
            // datas[0] is taken as the country code and datas[1] as the number shown; item_value
            // keeps the unsplit original so saving writes back what was loaded.
            String[] datas = splitPhoneNumber(objItem.getItem_value());
            mItemDynaObjValue.setItem_value(objItem.getItem_value());
            mItemDynaObjValue.setApp_show_value(datas[1]);
            mItemDynaObjValue.setApp_phone_contry(datas[0]);
            mItemDynaObjValue.setApp_source_idx(values.size());
            values.add(mItemDynaObjValue);
        }
        else if (objItem.getItem_type() == ItemDynamicItems.ItemType.CheckBox || objItem.getItem_type() == ItemDynamicItems.ItemType.RadioBox)
        {
            ItemDynaObjValue mItemDynaObjValue = new ItemDynaObjValue();
            mItemDynaObjValue.setItem_id(objItem.getItem_id());
            mItemDynaObjValue.setItem_field_id(objItem.getItem_field_id());
            mItemDynaObjValue.setItem_type(objItem.getItem_type());
            mItemDynaObjValue.setRow_sn(0);
            // These three ids store structured lists rather than plain ids, so the key and the
            // display text are both pulled from the parsed objects instead of from the option
            // lists.
            if (isEqualIgnoreCase(objItem.getItem_id(), "cust_type"))
            {
                String item_value = "";
                String text_value = "";
                // A blank value leaves both item_value and the shown text empty rather than
                // passing the raw blank through.
                if (isBlank(objItem.getItem_value()))
                {
                }
                else
                {
                    switch (objItem.getItem_type())
                    {
                        case CheckBox:
                            List<ItemCusthistCustType> cust_type_list = ItemCusthistCustType.convStringToList(objItem.getItem_value());
                            for (ItemCusthistCustType item : cust_type_list)
                            {
                                // Joins with AppConfig.strDOT and adds no separator before the
                                // first element; for type ids A and B this gives "A" + strDOT +
                                // "B", and the names are joined the same way so both strings stay
                                // index-aligned.
                                item_value += (isBlank(item_value)) ? "" : AppConfig.strDOT;
                                item_value += item.getType_id();

                                text_value += (isBlank(text_value)) ? "" : AppConfig.strDOT;
                                text_value += item.getType_name();
                            }
                            break;
                        case RadioBox:
                            // A radio box holds a single entry; if parsing gives null, both
                            // strings stay empty.
                            ItemCusthistCustType item = ItemCusthistCustType.convStringToItem(objItem.getItem_value());
                            if (item != null)
                            {
                                item_value = item.getType_id();
                                text_value = item.getType_name();
                            }
                            break;
                        default:
                            break;
                    }
                }
                mItemDynaObjValue.setItem_value(item_value);
                // 提供app直接顯示使用
                mItemDynaObjValue.setApp_show_value(text_value);
            }
            else if (isEqualIgnoreCase(objItem.getItem_id(), "cust_sales"))
            {
                String item_value = "";
                String text_value = "";
                if (isBlank(objItem.getItem_value()))
                {
                }
                else
                {
                    switch (objItem.getItem_type())
                    {
                        case CheckBox:
                            List<ItemCusthistCustSales> data_list = ItemCusthistCustSales.convStringToList(objItem.getItem_value());
                            for (ItemCusthistCustSales item : data_list)
                            {
                                item_value += (isBlank(item_value)) ? "" : AppConfig.strDOT;
                                item_value += item.getCust_sales_sn();

                                text_value += (isBlank(text_value)) ? "" : AppConfig.strDOT;
                                text_value += item.getCust_sales_name();
                            }
                            break;
                        case RadioBox:
                            ItemCusthistCustSales item = ItemCusthistCustSales.convStringToItem(objItem.getItem_value());
                            if (item != null)
                            {
                                item_value = item.getCust_sales_sn();
                                text_value = item.getCust_sales_name();
                            }
                            break;
                        default:
                            break;
                    }
                }
                mItemDynaObjValue.setItem_value(item_value);
                // 提供app直接顯示使用
                mItemDynaObjValue.setApp_show_value(text_value);
            }
            else if (isEqualIgnoreCase(objItem.getItem_id(), "dept_id"))
            {
                String item_value = "";
                String text_value = "";
                if (isBlank(objItem.getItem_value()))
                {
                }
                else
                {
                    switch (objItem.getItem_type())
                    {
                        case CheckBox:
                            List<ItemCusthistCustDept> lstDept = ItemCusthistCustDept.convStringToList(objItem.getItem_value());
                            for (ItemCusthistCustDept item : lstDept)
                            {
                                item_value += (isBlank(item_value)) ? "" : AppConfig.strDOT;
                                item_value += item.getDept_sn();

                                text_value += (isBlank(text_value)) ? "" : AppConfig.strDOT;
                                text_value += item.getDept_name();
                            }
                            break;
                        case RadioBox:
                            ItemCusthistCustDept item = ItemCusthistCustDept.convStringToItem(objItem.getItem_value());
                            if (item != null)
                            {
                                item_value = item.getDept_sn();
                                text_value = item.getDept_name();
                            }
                            break;
                        default:
                            break;
                    }
                }
                mItemDynaObjValue.setItem_value(item_value);
                // 提供app直接顯示使用
                mItemDynaObjValue.setApp_show_value(text_value);
            }
            else
            {
                // For ordinary check and radio items the stored key is kept unchanged; only the
                // display text is translated.
                String item_value = objItem.getItem_value();
                String text_value = "";

                if (isBlank(objItem.getItem_value()))
                {
                }
                else
                {
                    switch (objItem.getItem_type())
                    {
                        case CheckBox:
                            // The -1 limit keeps trailing empty parts, so the part count always
                            // matches the separators in the stored value.
                            String[] _tmp = objItem.getItem_value().split(AppConfig.strDOT, -1);
                            if (objItem.getSelect2_list() != null)
                            {
                                for (int i = 0; i < _tmp.length; i++)
                                {
                                    String tmp_item = _tmp[i];
                                    // 用selectList帶出text
                                    for (ItemSelectItem mItemSelectItem : objItem.getSelect2_list())
                                    {
                                        if (isEqualIgnoreCase(mItemSelectItem.getId(), tmp_item))
                                        {
                                            tmp_item = mItemSelectItem.getText();
                                            break;
                                        }
                                    }
                                    text_value += (isBlank(text_value)) ? "" : AppConfig.strDOT;
                                    // An id with no match in select2_list, or a match whose text
                                    // is blank, is shown as the id itself, so the shown list keeps
                                    // one entry per stored key.
                                    text_value += (isBlank(tmp_item)) ? _tmp[i] : tmp_item;
                                }
                            }
                            else
                            {
                                // 直接顯示原始值
                                text_value = objItem.getItem_value();
                            }
                            break;
                        case RadioBox:
                            // 從option取text
                            text_value = objItem.getItem_value();
                            if (objItem.getOption_list() != null)
                            {
                                for (ItemDynamicItemOptions mItemDynamicItemOptions : objItem.getOption_list())
                                {
                                    // The first option whose value matches ignoring case wins;
                                    // with no match the raw value is shown.
                                    if (isEqualIgnoreCase(mItemDynamicItemOptions.getValue(), text_value))
                                    {
                                        text_value = mItemDynamicItemOptions.getText();
                                        break;
                                    }
                                }
                            }
                            break;
                        default:
                            text_value = objItem.getItem_value();
                    }
                }
                mItemDynaObjValue.setItem_value(item_value);
                // 提供app直接顯示使用
                mItemDynaObjValue.setApp_show_value(text_value);
            }

            mItemDynaObjValue.setApp_source_idx(values.size());
            values.add(mItemDynaObjValue);
        }
        else
        {
            ItemDynaObjValue mItemDynaObjValue = new ItemDynaObjValue();
            mItemDynaObjValue.setItem_id(objItem.getItem_id());
            mItemDynaObjValue.setItem_field_id(objItem.getItem_field_id());
            mItemDynaObjValue.setItem_type(objItem.getItem_type());
            mItemDynaObjValue.setRow_sn(0);
            mItemDynaObjValue.setItem_value(objItem.getItem_value());
            // 提供app直接顯示使用
            mItemDynaObjValue.setApp_show_value(objItem.getItem_value());
            mItemDynaObjValue.setApp_source_idx(values.size());
            values.add(mItemDynaObjValue);
            // Image and file values are announced to the listener only after they are in values,
            // so a listener looking them up finds them.
            if (objItem.getItem_type() == ItemDynamicItems.ItemType.ImageItem)
            {
                listener.onImageValueLoaded(mItemDynaObjValue);
            }
            else if (objItem.getItem_type() == ItemDynamicItems.ItemType.FileItem)
            {
                listener.onValueUpdated(mItemDynaObjValue);
            }
        }
    }

    final boolean isBlank(String value)
    {
        return AppUtility.isEmptyString(value);
    }

    private boolean isItemHidden(final ItemDynaObjItem mItemDynaObjItem)
    {
        // An is_hidden entry in the item's attribute map overrides is_hide completely: when that
        // key is present, is_hide is not consulted even if the map says anything other than "Y".
        if (mItemDynaObjItem.getItem_attrsMap() != null
                && mItemDynaObjItem.getItem_attrsMap().containsKey(DynamicDataObject.DynamicObjectAttr.is_hidden.getCode()))
        {
            if (isEqualIgnoreCase(mItemDynaObjItem.getItem_attrsMap().get(DynamicDataObject.DynamicObjectAttr.is_hidden.getCode()), "Y"))
            {
                return true;
            }
            else
            {
                return false;
            }
        }

        if (isEqualIgnoreCase(mItemDynaObjItem.getIs_hide(), "Y"))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    private void resetState() {
        // Lists are cleared in place when they exist so anything holding a reference to them sees
        // the reset; dynaType goes back to none.
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }

        if (itemIndexMap == null) {
            itemIndexMap = new HashMap<>();
        } else {
            itemIndexMap.clear();
        }

        if (values == null) {
            values = new ArrayList<>();
        } else {
            values.clear();
        }
        dynaType = emDynaType.none;
    }

    private boolean isSpecialField(final String key)
    {
        for (DynaObjUtility.emDynaObj_SPFieldID v : DynaObjUtility.emDynaObj_SPFieldID.values())
        {
            if (isEqualIgnoreCase(key, v.getCode()))
            {
                switch (v)
                {
                    case tel:
                        if (dynaType == emDynaType.cust_company)
                        {
                            return false;
                        }
                    // The tel case has no break, so it falls through to default: tel counts as a
                    // special field for every type except cust_company, and every other listed
                    // code always counts as one.
                    default:
                        return true;
                }
            }
        }
        return false;
    }

    final boolean isEqualIgnoreCase(String text1, String text2)
    {
        return AppUtility.isStringEqualsIgnoreCase(text1, text2);
    }

    final void showListDialog(View v, final ItemDynaObjItem item)
    {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "procCheckBoxClick");
        // 開啟一個對話盒
        if (v instanceof EditText)
        {

            final EditText editText = (EditText) v;
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "procCheckBoxClick.mItemDynaObjItem.getItem_id=" + item.getItem_id());
            ItemDynaObjValue mItemDynaObjValue = findValue(item.getItem_id(), 0);
            List<ItemListData> selectList = null;
            // Rebuilds the current selection from the row-0 value so the dialog opens with it
            // preselected; this depends on the key and shown strings being joined in the same
            // order with strDOT.
            if (mItemDynaObjValue != null && !isBlank(mItemDynaObjValue.getItem_value()))
            {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "procCheckBoxClick.mItemDynaObjValue.getItem_value=" + mItemDynaObjValue.getItem_value());
                String[] key_list = mItemDynaObjValue.getItem_value().split(AppConfig.strDOT, -1);
                String[] show_list = mItemDynaObjValue.getApp_show_value().split(AppConfig.strDOT, -1);
                selectList = new ArrayList<>();
                // When the key and shown counts differ the pairing cannot be trusted, so an empty
                // selection is passed instead of a partial one.
                if (key_list.length == show_list.length)
                {
                    for (int i = 0; i < key_list.length; i++)
                    {
                        ItemListData mItemListData = new ItemListData();
                        mItemListData.setKey(key_list[i]);
                        mItemListData.setShowData(key_list[i]);
                        mItemListData.setSubject(show_list[i]);
                        selectList.add(mItemListData);
                    }
                }
            }

            HashMap<String, Object> retMap = buildSelectListData(item, selectList, "t", null, true);

            // The data key "t" and a null QR argument ask for the normal list; an empty result
            // shows a not-found message, naming the argument field when one is returned.
            final List<ItemListData> objectList = (List<ItemListData>) retMap.get(DynamicDataObject.emBuildListReturn.DATA_OBJECT_LIST_ITEM.getCode());
            final String message;
            String mArgStr = (String) retMap.get(DynamicDataObject.emBuildListReturn.DATA_ARG_FIELD_NAME.getCode());
            if (objectList != null)
            {
                if (objectList.size() > 0)
                {
                    ((Activity) context).runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {

                            new DialogFactory().buildListDialog(context, item.getItem_name(), objectList,
                                    editText, true, false, 3,
                                    false, 5000, null
                            ).show();
                        }
                    });
                }
                else
                {
                    if (isBlank(mArgStr))
                    {
                        message = context.getResources().getString(R.string.report_msg_list_extend_data_not_found);
                    }
                    else
                    {
                        message = context.getResources().getString(R.string.report_msg_list_extend_data_not_found_with_field, mArgStr);
                    }

                    ((Activity) context).runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            toast = DynaObjUtility.showToast(context, toast, message);
                        }
                    });

                }
            }
        }
    }

    private void showMobileCountryList(View v)
    {
        if (v instanceof EditText)
        {
            final EditText editText = (EditText) v;
            List<ItemListData> cityList = new ArrayList<>();

            // Every entry of DynaObjUtility.phoneCodes is used as key, subject and display text
            // alike, so the chosen text is the code itself.
            for (String tmp : DynaObjUtility.phoneCodes)
            {
                ItemListData mItemListData = new ItemListData();
                mItemListData.setKey(tmp);
                mItemListData.setSubject(tmp);
                mItemListData.setShowData(tmp);
                cityList.add(mItemListData);
            }
            ((Activity) context).runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {

                    new DialogFactory().buildListDialog(context, context.getString(R.string.cust_field_mobile_country), cityList,
                            editText, true, true, 3,
                            false, 5000, null).show();
                }
            });
        }
    }

    final void onEditTextChanged(View v, final ItemDynaObjItem item)
    {
        if (v instanceof EditText)
        {
            final EditText editText = (EditText) v;

            // select datalist
            String tag_opt_levelStr = (String) editText.getTag(R.id.tag_opt_level);
            // A missing or non-numeric tag_opt_level counts as level 0.
            int opt_level = 0;
            try
            {
                if (tag_opt_levelStr != null)
                {
                    opt_level = Integer.valueOf(tag_opt_levelStr);
                }
            }
            catch (Exception ignored)
            {
            }

            // Only levels 0 and 1 rebuild the list; deeper levels are skipped so switching between
            // levels does not trigger a reload.
            if (opt_level <= 1)
            {
                //需要进行资料变化,調整層數少於過濾掉切換行為
                String qrCodeData = (String) editText.getTag(R.id.tag_qrcode_data);
                boolean isQrCode = false;
                // A QR code value is read once and the tag cleared at once, so a later text change
                // is not taken as another scan.
                if (qrCodeData != null)
                {
                    isQrCode = true;
                }
                editText.setTag(R.id.tag_qrcode_data, null);
                String dataKey = (String) editText.getTag(R.id.tag_dynamic_opt_return);
                if (dataKey == null)
                {
                    // Without a tag_dynamic_opt_return key the default "t" is used, the same key
                    // showListDialog uses.
                    dataKey = "t";
                }
                HashMap<String, Object> retMap = buildSelectListData(item, null, dataKey, qrCodeData, true);

                final List<ItemListData> objectList = (List<ItemListData>) retMap.get(DynamicDataObject.emBuildListReturn.DATA_OBJECT_LIST_ITEM.getCode());
                final ItemListData mItemListDataQRCode = (ItemListData) retMap.get(DynamicDataObject.emBuildListReturn.DATA_OBJECT_QRCODE.getCode());
                final String message;
                String mArgStr = (String) retMap.get(DynamicDataObject.emBuildListReturn.DATA_ARG_FIELD_NAME.getCode());

                if (objectList != null)
                {
                    if (objectList.size() > 0)
                    {
                        // A scan that matches selects its single entry directly, without opening
                        // the dialog.
                        if (isQrCode)
                        {
                            if (mItemListDataQRCode != null)
                            {
                                List<ItemListData> singleDatas = new ArrayList<>();
                                singleDatas.add(mItemListDataQRCode);
                                //超過KB大小時
                                if (DialogFactory.isDataLengthOutLimit(singleDatas, null, 5000, ""))
                                {
                                    ((Activity) context).runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            editText.setTag(R.id.tag_Signle, null);
                                            toast = DynaObjUtility.showToast(context, toast, context.getResources().getString(R.string.form_err_msg_mutliselect_datalength_outlimit, String.valueOf(5000))
                                            );
                                        }
                                    });
                                }
                                else
                                {
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "editText.change.mItemListDataQRCode.getShowData()");

                                    ((Activity) context).runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            editText.setTag(R.id.tag_Signle, mItemListDataQRCode);
                                            editText.setText(mItemListDataQRCode.getShowData());
                                        }
                                    });
                                }
                            }
                            else
                            {
                                // A scan with no matching entry is handed to the listener with the
                                // scanned text.
                                this.listener.setRadioDataNotFind(qrCodeData);
                            }
                        }
                        else
                        {
                            ((Activity) context).runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {

                                    new DialogFactory().buildListDialog(context, item.getItem_name(), objectList,
                                            editText, true, true, 3,
                                            false, 5000, null).show();
                                }
                            });
                        }
                    }
                    else
                    {
                        if (isBlank(mArgStr))
                        {
                            message = context.getResources().getString(R.string.report_msg_list_extend_data_not_found);
                        }
                        else
                        {
                            // Each comma in the field names starts a new line so a long list stays
                            // readable in the toast.
                            mArgStr = mArgStr.replace(",", ",\n");
                            message = context.getResources().getString(R.string.report_msg_list_extend_data_not_found_with_field, mArgStr);
                        }
                        ((Activity) context).runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                toast = DynaObjUtility.showToast(context, toast, message);
                            }
                        });
                    }
                }
            }
        }
    }

    private enum emDynaType {
        cust_personal, cust_company, contact_list, contact, address, phone, e_account, none
    }

    private static String repeatString(final String str, final int repeat)
    {
        // A null input gives null, a repeat of zero or less gives "", and an empty string or a
        // single repeat returns the input itself; otherwise str is appended repeat times, so "ab"
        // with 3 gives "ababab".
        if (str == null)
        {
            return null;
        }
        if (repeat <= 0)
        {
            return "";
        }
        final int inputLength = str.length();
        if (repeat == 1 || inputLength == 0)
        {
            return str;
        }

        final StringBuilder buf = new StringBuilder();
        for (int i = 0; i < repeat; i++)
        {
            buf.append(str);
        }
        return buf.toString();
    }

    private JSONArray splitToJsonArray(String text, String regular)
    {
        JSONArray jsonArray = new JSONArray();
        // A blank text gives an empty array rather than one holding a single empty string;
        // otherwise the -1 limit keeps empty parts, so "a,,b" split on "," gives three elements.
        if (!isBlank(text))
        {
            String[] temp = text.split(regular, -1);
            for (String tmp : temp)
            {
                jsonArray.put(tmp);
            }
        }
        return jsonArray;
    }

    private String getTypeLabel(String src)
    {
        DynaObjUtility.emTypeValue item = DynaObjUtility.emTypeValue.getEmTypeValue(src);

        // Known type values are shown by their string resource; anything else is shown as the raw
        // source text.
        return item != null ? context.getString(item.getCode_id()) : src;
    }

    private Map bindExtDataItems(List junk_lstContacts, List lstItems)
    {
        // 若外部進來的資料不為null，表示item有資料，若item沒資料而客戶有擴展欄位資料，是不存在的
        if (lstItems != null && lstItems.size() > 0)
        {
            // 以item_id做索引KEY
            for (ItemDynaObjItem mItemDynaObjItem : (List<ItemDynaObjItem>) lstItems)
            {
                // Items are indexed by item_id; a repeated id keeps the last definition in the
                // list.
                attrsMap.put(mItemDynaObjItem.getItem_id(), mItemDynaObjItem);
            }
            if (junk_lstContacts != null && junk_lstContacts.size() > 0)
            {
                for (ItemCusthistContact junk_mItemCusthistContact : (List<ItemCusthistContact>) junk_lstContacts)
                {
                    if (junk_mItemCusthistContact.getLstExtData() != null && junk_mItemCusthistContact.getLstExtData().size() > 0)
                    {
                        for (ItemExtDatum mItemExtDatum : junk_mItemCusthistContact.getLstExtData())
                        {
                            String itemId = mItemExtDatum.getItemId();

                            final ItemDynaObjItem oItemDynaObjItem = (ItemDynaObjItem) attrsMap.get(itemId);
                            // An extension datum whose itemId has no definition is left untouched;
                            // matched ones get the item name, the list flag (only "Y", ignoring
                            // case, gives true) and the item definition.
                            if (attrsMap.containsKey(itemId) && oItemDynaObjItem != null)
                            {
                                mItemExtDatum.setItemName(oItemDynaObjItem.getItem_name());
                                mItemExtDatum.setIsList("Y".equalsIgnoreCase(oItemDynaObjItem.getIs_list()));
                                mItemExtDatum.setItemDynaObjItem(oItemDynaObjItem);
                            }
                        }
                    }
                }
            }

        }


        // The same attrsMap instance is returned and keeps entries from earlier calls, since it is
        // not cleared here.
        return attrsMap;
    }


}
