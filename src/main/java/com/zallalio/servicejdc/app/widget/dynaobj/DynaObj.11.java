package com.zallalio.servicejdc.app.widget.dynaobj;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoGetCompanyCustDetail2;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItemOptions;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCusthistCustDept;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCusthistCustSales;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCusthistCustType;
import com.zallalio.servicejdc.app.info.item_dynaobj.ItemDynaObjItem;
import com.zallalio.servicejdc.app.info.item_dynaobj.ItemDynaObjValue;
import com.zallalio.servicejdc.app.info.item_dynaobj.ItemSelectItem;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds a dynamic form as a list of item definitions, their values, and an item_id-to-position
 * index, and reports build and edit events through DynaObjListener.
 */
public class DynaObj {

    public static final String TAG;

    /**
     * Callbacks from form building and editing. Every method is required, so implementers must
     * supply all of them.
     */
    public interface DynaObjListener {
        void onInitStart();

        void onInitEnd();

        void onRefresh();

        void onItemBound(int position, ItemDynaObjItem displayItem);

        void onCheckChanged(int position, boolean isChecked);

        void onTextChanged2(int position, String text);

        void onItemRemoved(int position);

        void onItemRemoved2(int nItemRemovedIndex);

        void onAddItem(int id);

        void focusItem(int id);

        void hideItem(int id);

        void onImageValueLoaded(ItemDynaObjValue item);

        void onFieldFocused(int position);

        void onFlagChanged(int position, boolean isChecked);

        void onImageLoaded(int position, ImageView imageView);

        void onItemSelected(int position);

        void onValueUpdated(ItemDynaObjValue item);

        void setViewText(View v, String strText);

        void setRadioDataNotFind(String field_id);

        void setLocateOnClick(EditText view);

        void showLoading(AppBaseActivity.LoadingMessage loadingMsg, boolean bIsCancelable, DialogInterface.OnCancelListener listener);

        void onDataChanged();
    }

    /**
     * Kind of form currently built. The company init sets cust_company.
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

    Context context;
    List items;
    private List values;
    private HashMap itemIndexMap;
    private emDynaType dynaType;
    DynaObjListener listener;

    /**
     * Builds the company-customer form from the API detail. Each item is cloned and adjusted, then
     * indexed by item_id in itemIndexMap and appended to items. resetState() runs first, so
     * nothing from an earlier init survives. onInitStart and onInitEnd are always called as a pair
     * when a listener is set, even when the detail or its item list is null or empty.
     */
    public void initDynaObjByDynamicCompany2(InfoGetCompanyCustDetail2 gCustDetail2, List<ItemDynaObjValue> lstValue, boolean isNew) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "initDynaObjByDynamicCompany() --start");
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "initDynaObjByDynamicCompany.isNew = " + isNew);
        TraceUtility.traceJsonData(TraceUtility.TraceType.verbose, TAG, "[From API] initDynaObjByDynamicCompany.mInfoGetCompanyCustDetail2 = " + gCustDetail2);
        TraceUtility.traceJsonData(TraceUtility.TraceType.verbose, TAG, "initDynaObjByDynamicCompany.lstValue = " + values);
        TraceUtility.traceJsonData(TraceUtility.TraceType.verbose, TAG, "initDynaObjByDynamicCompany.lst_Default = " + lstValue);

        if (listener != null) {
            listener.onInitStart();
        }
        resetState();
        dynaType = emDynaType.cust_company;
        // With no detail or an empty item_info, the form stays empty after the reset, and the only
        // effect is the start/end callbacks.
        if (gCustDetail2 != null && gCustDetail2.getItem_info() != null && gCustDetail2.getItem_info().size() > 0) {
            boolean bHaveLocation = false;
            for (ItemDynaObjItem item : gCustDetail2.getItem_info()) {
                // Work on a clone so the adjustments below never touch the list held by
                // gCustDetail2.
                ItemDynaObjItem item_new = ItemDynaObjItem.clone(item);
                applyItemAttrs(item_new, isNew);
                if (isEqualIgnoreCase(item_new.getItem_id(), DynaObjUtility.emCompanyDynaField.cust_type.getField_code())) {
                    //將 option_value 轉換爲 value
                    if (!isBlank(item_new.getItem_value())) {
                        String strValue = item_new.getItem_value();
                        switch (item_new.getItem_type()) {
                            case CheckBox:
                                //多選
                                String strCustType = AppConfig.strDOT + item_new.getItem_value() + AppConfig.strDOT;
                                List<ItemCusthistCustType> lstCustType = new ArrayList<ItemCusthistCustType>();
                                if (item_new.getSelect2_list() != null) {
                                    for (ItemSelectItem i : item_new.getSelect2_list()) {
                                        if (strCustType.contains(AppConfig.strDOT + i.getId() + AppConfig.strDOT)) {
                                            ItemCusthistCustType itemCustType = new ItemCusthistCustType();
                                            itemCustType.setType_id(i.getId());
                                            itemCustType.setType_name(i.getText());
                                            lstCustType.add(itemCustType);
                                        }
                                    }
                                }
                                // If no select entry matches, strValue keeps the raw stored value
                                // rather than becoming empty.
                                if (lstCustType != null && lstCustType.size() > 0) {
                                    strValue = ItemCusthistCustType.convListToString(lstCustType);
                                }
                                break;
                            case RadioBox:
                                if (item_new.getOption_list() != null) {
                                    for (ItemDynamicItemOptions i : item_new.getOption_list()) {
                                        // The first option whose value matches wins, and the loop
                                        // stops there. If nothing matches, the raw value is kept.
                                        if (isEqualIgnoreCase(i.getValue(), strValue)) {
                                            ItemCusthistCustType itemCustType = new ItemCusthistCustType();
                                            itemCustType.setType_id(i.getValue());
                                            itemCustType.setType_name(i.getText());
                                            strValue = ItemCusthistCustType.convItemToString(itemCustType);
                                            break;
                                        }
                                    }
                                }
                                break;
                        }
                        item_new.setItem_value(strValue);
                    }
                } else if (isEqualIgnoreCase(item_new.getItem_id(), DynaObjUtility.emCompanyDynaField.cust_group_id.getField_code())) {
                    //將 option_value 轉換爲 value
                    ItemDynaObjItem item_group_name = new ItemDynaObjItem();
                    item_group_name.setItem_id(DynaObjUtility.emCompanyDynaField.comp_group_name.getField_code());
                    item_group_name.setItem_field_id(DynaObjUtility.emCompanyDynaField.comp_group_name.getField_code());
                    item_group_name.setItem_type(DynaObjUtility.emCompanyDynaField.comp_group_name.getField_item_type());
                    item_group_name.setItem_name(context.getString(DynaObjUtility.emCompanyDynaField.comp_group_name.getField_name_id()));
                    String sGroupName = "";
                    if (!isBlank(item_new.getItem_value())) {
                        String strValue = item_new.getItem_value();
                        switch (item_new.getItem_type()) {
                            case CheckBox:
                                //多選
                                if (!isBlank(item_new.getItem_value())) {
                                    // split() treats the separator as a regular expression. The -1
                                    // limit keeps trailing empty entries, so an ending separator
                                    // still yields one more (empty) element.
                                    String[] strValues = item_new.getItem_value().split(AppConfig.strDOT, -1);
                                    String strGroupName = "";
                                    if (item_new.getSelect2_list() != null) {
                                        for (String item_value : strValues) {
                                            String sName = "";
                                            for (ItemSelectItem i : item_new.getSelect2_list()) {
                                                if (isEqualIgnoreCase(i.getId(), item_value)) {
                                                    sName = i.getText();
                                                    break;
                                                }
                                            }
                                            // Each id is replaced by its select text when one is
                                            // found, otherwise the id itself is kept. Entries are
                                            // joined with the separator, with none before the
                                            // first. Ids "a","b" with only "a" named "Alpha" give
                                            // "Alpha", separator, "b".
                                            strGroupName += (isBlank(strGroupName) ? "" : AppConfig.strDOT) + (isBlank(sName) ? item_value : sName);
                                        }
                                    } else {
                                        strGroupName = item_new.getItem_value();
                                    }
                                    strValue = strGroupName;
                                }
                                break;
                            case RadioBox:
                                if (item_new.getOption_list() != null) {
                                    for (ItemDynamicItemOptions i : item_new.getOption_list()) {
                                        if (isEqualIgnoreCase(i.getValue(), strValue)) {
                                            strValue = i.getText();
                                            break;
                                        }
                                    }
                                }
                                break;
                        }
                        sGroupName = strValue;
                    }
                    // If name resolution produced nothing, the hidden name item falls back to the
                    // raw group value.
                    item_group_name.setItem_value(isBlank(sGroupName) ? item_new.getItem_value() : sGroupName);
                    item_group_name.setIs_unique("N");
                    item_group_name.setIs_require("N");
                    item_group_name.setIs_hide("Y");
                    item_group_name.setIs_modifiable("Y");
                    item_group_name.setIs_list("N");
                    item_group_name.setIs_filterable("N");
                    item_group_name.setIs_system("Y");
                    item_group_name.setItem_loc("");
                    // The hidden comp_group_name item is indexed and added before the
                    // cust_group_id item itself, so it sits just ahead of it in items. Its value
                    // entry is always added, even when lstValue is supplied.
                    itemIndexMap.put(item_group_name.getItem_id(), items.size());
                    items.add(item_group_name);
                    addItemValues(item_group_name);
                } else if (isEqualIgnoreCase(item_new.getItem_id(), DynaObjUtility.emCompanyDynaField.cust_sales.getField_code())) {//自訂欄位[客戶業務員]
                    //將 option_value 轉換爲 value
                    item_new.setOption_id(DynaObjUtility.emOptionId.userlist4.getOption_id());
                    if (!isBlank(item_new.getItem_value())) {
                        String strValue = item_new.getItem_value();
                        switch (item_new.getItem_type()) {
                            case CheckBox:
                                //多選
                                String strCustSales = AppConfig.strDOT + item_new.getItem_value() + AppConfig.strDOT;
                                List<ItemCusthistCustSales> lstCustSales = new ArrayList<ItemCusthistCustSales>();
                                if (item_new.getSelect2_list() != null) {
                                    for (ItemSelectItem i : item_new.getSelect2_list()) {
                                        if (strCustSales.contains(AppConfig.strDOT + i.getId() + AppConfig.strDOT)) {
                                            ItemCusthistCustSales itemCustSales = new ItemCusthistCustSales();
                                            itemCustSales.setCust_sales_sn(i.getId());
                                            itemCustSales.setCust_sales_name(i.getText());
                                            lstCustSales.add(itemCustSales);
                                        }
                                    }
                                }
                                // Unmatched ids leave the raw stored value in place.
                                if (lstCustSales != null && lstCustSales.size() > 0) {
                                    strValue = ItemCusthistCustSales.convListToString(lstCustSales);
                                }
                                break;
                            case RadioBox:
                                if (item_new.getOption_list() != null) {
                                    for (ItemDynamicItemOptions i : item_new.getOption_list()) {
                                        if (isEqualIgnoreCase(i.getValue(), strValue)) {
                                            ItemCusthistCustSales itemCustSales = new ItemCusthistCustSales();
                                            itemCustSales.setCust_sales_sn(i.getValue());
                                            itemCustSales.setCust_sales_name(i.getText());
                                            strValue = ItemCusthistCustSales.convItemToString(itemCustSales);
                                            break;
                                        }
                                    }
                                }
                                break;
                        }
                        item_new.setItem_value(strValue);
                    }
                } else if (isEqualIgnoreCase(item_new.getItem_id(), DynaObjUtility.emCompanyDynaField.dept_id.getField_code())) {//自訂欄位:部門別
                    if (!isBlank(item_new.getItem_value())) {
                        String strValue = item_new.getItem_value();
                        switch (item_new.getItem_type()) {
                            case CheckBox:
                                //多選
                                String strCustType = AppConfig.strDOT + item_new.getItem_value() + AppConfig.strDOT;
                                List<ItemCusthistCustDept> lstCustDept = new ArrayList<ItemCusthistCustDept>();
                                if (item_new.getSelect2_list() != null) {
                                    for (ItemSelectItem i : item_new.getSelect2_list()) {
                                        if (strCustType.contains(AppConfig.strDOT + i.getId() + AppConfig.strDOT)) {
                                            ItemCusthistCustDept itemCustDept = new ItemCusthistCustDept();
                                            itemCustDept.setDept_sn(i.getId());
                                            itemCustDept.setDept_name(i.getText());
                                            lstCustDept.add(itemCustDept);
                                        }
                                    }
                                }
                                if (lstCustDept != null && lstCustDept.size() > 0) {
                                    strValue = ItemCusthistCustDept.convListToString(lstCustDept);
                                }
                                break;
                            case RadioBox:
                                if (item_new.getOption_list() != null) {
                                    for (ItemDynamicItemOptions i : item_new.getOption_list()) {
                                        if (isEqualIgnoreCase(i.getValue(), strValue)) {
                                            ItemCusthistCustDept itemCustDept = new ItemCusthistCustDept();
                                            itemCustDept.setDept_sn(i.getValue());
                                            itemCustDept.setDept_name(i.getText());
                                            strValue = ItemCusthistCustDept.convItemToString(itemCustDept);
                                            break;
                                        }
                                    }
                                }
                                break;
                        }
                        item_new.setItem_value(strValue);
                    }
                } else if (isEqualIgnoreCase(item_new.getItem_id(), DynaObjUtility.emCompanyDynaField.address_road.getField_code())) {//自訂欄位：地址
                    item_new.setItem_id(DynaObjUtility.emCompanyDynaField.address_road.getField_code());
                    item_new.setItem_type(DynaObjUtility.emCompanyDynaField.address_road.getField_item_type());
                    // Remember that an address exists, so the hidden latitude/longitude items are
                    // appended after the loop.
                    bHaveLocation = true;
                } else if (isEqualIgnoreCase(item_new.getItem_id(), DynaObjUtility.emCompanyDynaField.isenable.getField_code())) {//自訂欄位：啟用狀態
                    item_new.setItem_type(DynaObjUtility.emCompanyDynaField.isenable.getField_item_type());
                    // A new record defaults to enabled: any value other than "N", including empty,
                    // becomes "Y".
                    if (isNew && !isEqualIgnoreCase(item_new.getItem_value(), "N")) {
                        item_new.setItem_value("Y");
                    }
                }
                // For a new record every item is editable, overriding whatever applyItemAttrs or
                // the API set.
                if (isNew)
                    item_new.setIs_modifiable("Y");
                // itemIndexMap maps item_id to its position in items. A repeated item_id
                // overwrites the earlier position, so lookups find the last one.
                itemIndexMap.put(item_new.getItem_id(), items.size());
                items.add(item_new);
                // When lstValue is supplied, values come from it below instead of from the items'
                // own values.
                if (lstValue == null)
                    addItemValues(item_new);
            }
            //位置
            if (bHaveLocation) {
                //建「緯度」
                ItemDynaObjItem item_location_lat = new ItemDynaObjItem();
                item_location_lat.setItem_id(DynaObjUtility.emCompanyDynaField.location_lat.getField_code());
                item_location_lat.setItem_field_id(DynaObjUtility.emCompanyDynaField.location_lat.getField_code());
                item_location_lat.setItem_type(DynaObjUtility.emCompanyDynaField.location_lat.getField_item_type());
                item_location_lat.setItem_name(context.getString(DynaObjUtility.emCompanyDynaField.location_lat.getField_name_id()));
                item_location_lat.setItem_value(gCustDetail2.getLocation_lat());
                item_location_lat.setIs_unique("N");
                item_location_lat.setIs_require("N");
                item_location_lat.setIs_hide("Y");
                item_location_lat.setIs_modifiable("Y");
                item_location_lat.setIs_list("N");
                item_location_lat.setIs_filterable("N");
                item_location_lat.setIs_system("Y");
                item_location_lat.setItem_loc("");
                itemIndexMap.put(item_location_lat.getItem_id(), items.size());
                items.add(item_location_lat);
                addItemValues(item_location_lat);
                //建「經度」
                ItemDynaObjItem item_location_lng = new ItemDynaObjItem();
                item_location_lng.setItem_id(DynaObjUtility.emCompanyDynaField.location_lng.getField_code());
                item_location_lng.setItem_field_id(DynaObjUtility.emCompanyDynaField.location_lng.getField_code());
                item_location_lng.setItem_type(DynaObjUtility.emCompanyDynaField.location_lng.getField_item_type());
                item_location_lng.setItem_name(context.getString(DynaObjUtility.emCompanyDynaField.location_lng.getField_name_id()));
                item_location_lng.setItem_value(gCustDetail2.getLocation_lat());
                item_location_lng.setIs_unique("N");
                item_location_lng.setIs_require("N");
                item_location_lng.setIs_hide("Y");
                item_location_lng.setIs_modifiable("Y");
                item_location_lng.setIs_list("N");
                item_location_lng.setIs_filterable("N");
                item_location_lng.setIs_system("Y");
                item_location_lng.setItem_loc("");
                itemIndexMap.put(item_location_lng.getItem_id(), items.size());
                items.add(item_location_lng);
                addItemValues(item_location_lng);
            }
            // Only supplied values whose item_id matches a built item are kept; others are
            // dropped. Image values are handed to the listener as they are accepted.
            if (lstValue != null) {
                values.clear();
                for (ItemDynaObjValue item : lstValue) {
                    if (itemIndexMap.containsKey(item.getItem_id())) {
                        values.add(item);
                        if (item.getItem_type() == ItemDynamicItems.ItemType.ImageItem) {
                            listener.onImageValueLoaded(item);
                        }
                    }
                }
            }
            //刷新：開票地址是否同公司地址
            if (values != null) {
                for (Object item : values) {
                    ItemDynaObjValue value = (ItemDynaObjValue) item;
                    if (isEqualIgnoreCase(value.getItem_id(), DynaObjUtility.emCompanyDynaField.bill_address_is_company.getField_code())) {
                        syncAddressFields(value);
                        break; // 找到就停止循環
                    }
                }
            }
        }
        if (listener != null) {
            listener.onInitEnd();
        }
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "initDynaObjByDynamicCompany() --end");
        TraceUtility.traceJsonData(TraceUtility.TraceType.verbose, TAG, "initDynaObjByDynamicCompany.lstValue = " + values);
        TraceUtility.traceJsonData(TraceUtility.TraceType.verbose, TAG, "initDynaObjByDynamicCompany.lst_Default = " + lstValue);
    }
}
