package com.zallalio.servicejdc.app.widget.dynaobj;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItemAttrs;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCusthistCompanyCustData;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCusthistContact;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCusthistEAccount;
import com.zallalio.servicejdc.app.info.item_custhist.ItemPersonalCustData;
import com.zallalio.servicejdc.app.info.item_dynaobj.ItemDynaObjItem;
import com.zallalio.servicejdc.app.info.item_dynaobj.ItemDynaObjValue;
import com.zallalio.servicejdc.app.utilities.AppUtilityEnum$RP_Attr_option_type;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.JSONObject;

public class DynaObj {
    public static final String TAG;
    Context context;
    DynaObjListener listener;
    private emDynaType dynaType;
    List items; // 動態物件「項目」列表
    private List values; // 動態物件「值」列表
    private HashMap itemIndexMap;

    /**
     * Builds the items for a company customer from its fixed JSON keys. Values come from the data
     * itself, or from values when that list is not null.
     */
    public void initDynaObjByFixedCompany(ItemCusthistCompanyCustData data, List values) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "initDynaObjByFixedCompany");

        if (listener != null) {
            listener.onInitStart();
        }
        resetState();

        dynaType = emDynaType.cust_company;

        // Returns null when conversion fails, and then no items or values are built, but start and
        // end callbacks still fire.
        JSONObject dataJson = ItemCusthistCompanyCustData.convItemToJSONObject(data, true); // 輔助用暫存, 將企業式客戶物件為 JSONObject
        if (dataJson != null) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "initDynaObjByFixedCompany.轉換物件結構");

            HashMap companyGroupHash = new HashMap();
            for (ItemCusthistCompanyCustData.JsonKey itemKey : ItemCusthistCompanyCustData.JsonKey.values()) {
                ItemDynaObjItem hisDynaItem;

                hisDynaItem = new ItemDynaObjItem();
                hisDynaItem.setItem_id(itemKey.getField_code());
                hisDynaItem.setItem_type(itemKey.getField_item_type());

                // Fixed keys whose in-app code differs from the dynamic field code are renamed to
                // the dynamic field's id and type. Later lookups, like the option switch and
                // itemIndexMap, use the renamed id.
                if (isEqualIgnoreCase(hisDynaItem.getItem_id(), DynaObjUtility.emCompanyDynaField.id.getApp_fixed_in_code())) {
                    hisDynaItem.setItem_id(DynaObjUtility.emCompanyDynaField.id.getField_code());
                    hisDynaItem.setItem_type(DynaObjUtility.emCompanyDynaField.id.getField_item_type());
                } else if (isEqualIgnoreCase(hisDynaItem.getItem_id(), DynaObjUtility.emCompanyDynaField.cust_type.getApp_fixed_in_code())) {
                    hisDynaItem.setItem_id(DynaObjUtility.emCompanyDynaField.cust_type.getField_code());
                    hisDynaItem.setItem_type(DynaObjUtility.emCompanyDynaField.cust_type.getField_item_type());
                } else if (isEqualIgnoreCase(hisDynaItem.getItem_id(), DynaObjUtility.emCompanyDynaField.cust_group_id.getApp_fixed_in_code())) {
                    hisDynaItem.setItem_id(DynaObjUtility.emCompanyDynaField.cust_group_id.getField_code());
                    hisDynaItem.setItem_type(DynaObjUtility.emCompanyDynaField.cust_group_id.getField_item_type());
                } else if (isEqualIgnoreCase(hisDynaItem.getItem_id(), DynaObjUtility.emCompanyDynaField.dept_id.getApp_fixed_in_code())) {
                    hisDynaItem.setItem_id(DynaObjUtility.emCompanyDynaField.dept_id.getField_code());
                    hisDynaItem.setItem_type(DynaObjUtility.emCompanyDynaField.dept_id.getField_item_type());
                } else if (isEqualIgnoreCase(hisDynaItem.getItem_id(), DynaObjUtility.emCompanyDynaField.isenable.getApp_fixed_in_code())) {
                    hisDynaItem.setItem_id(DynaObjUtility.emCompanyDynaField.isenable.getField_code());
                    hisDynaItem.setItem_type(DynaObjUtility.emCompanyDynaField.isenable.getField_item_type());
                } else if (isEqualIgnoreCase(hisDynaItem.getItem_id(), DynaObjUtility.emCompanyDynaField.tel.getApp_fixed_in_code())) {
                    hisDynaItem.setItem_id(DynaObjUtility.emCompanyDynaField.tel.getField_code());
                    hisDynaItem.setItem_type(DynaObjUtility.emCompanyDynaField.tel.getField_item_type());
                } else if (isEqualIgnoreCase(hisDynaItem.getItem_id(), DynaObjUtility.emCompanyDynaField.address_road.getApp_fixed_in_code())) {
                    hisDynaItem.setItem_id(DynaObjUtility.emCompanyDynaField.address_road.getField_code());
                    hisDynaItem.setItem_type(DynaObjUtility.emCompanyDynaField.address_road.getField_item_type());
                } else if (isEqualIgnoreCase(hisDynaItem.getItem_id(), DynaObjUtility.emCompanyDynaField.location_lat.getApp_fixed_in_code())) {
                    hisDynaItem.setItem_id(DynaObjUtility.emCompanyDynaField.location_lat.getField_code());
                    hisDynaItem.setItem_type(DynaObjUtility.emCompanyDynaField.location_lat.getField_item_type());
                } else if (isEqualIgnoreCase(hisDynaItem.getItem_id(), DynaObjUtility.emCompanyDynaField.location_lng.getApp_fixed_in_code())) {
                    hisDynaItem.setItem_id(DynaObjUtility.emCompanyDynaField.location_lng.getField_code());
                    hisDynaItem.setItem_type(DynaObjUtility.emCompanyDynaField.location_lng.getField_item_type());
                }

                hisDynaItem.setItem_field_id(hisDynaItem.getItem_id());
                hisDynaItem.setItem_name(context.getString(itemKey.getField_name_id()));
                hisDynaItem.setItem_value(getJsonString(dataJson, itemKey.getField_code()));
                hisDynaItem.setIs_unique("N");
                // This compares against the personal-customer cust_id key, not a company key. When
                // the data's cust_id is blank, the item is forced to not required; otherwise the
                // key's own setting applies.
                if (isEqualIgnoreCase(itemKey.getField_code(), ItemPersonalCustData.JsonKey.cust_id.getField_code()) && isBlank(data.getCust_id())) {
                    hisDynaItem.setIs_require("N");
                } else {
                    hisDynaItem.setIs_require(itemKey.getIs_require());
                }
                hisDynaItem.setIs_hide(itemKey.getIs_hide());
                hisDynaItem.setIs_modifiable("Y");
                hisDynaItem.setIs_list("N");
                hisDynaItem.setIs_filterable("N");
                hisDynaItem.setIs_system("Y");
                hisDynaItem.setItem_loc(""); // 不管位置欄位

                if (itemKey.getField_item_type() == ItemDynamicItems.ItemType.RadioBox || itemKey.getField_item_type() == ItemDynamicItems.ItemType.CheckBox) {
                    hisDynaItem.setOption_type(AppUtilityEnum$RP_Attr_option_type.system.getCode());
                    // 設定系統型態選項的清單 ID
                    switch (hisDynaItem.getItem_id()) {
                        case "cust_sales": // 負責業務
                            hisDynaItem.setOption_id(DynaObjUtility.emOptionId.userlist4.getOption_id());
                            break;
                        case "title": // 聯絡人職稱
                            hisDynaItem.setOption_id(DynaObjUtility.emOptionId.CustContactTitle.getOption_id());
                            break;
                        case "dept_id": // 歸屬部門
                            hisDynaItem.setOption_id(DynaObjUtility.emOptionId.SysGroupName.getOption_id());
                            break;
                        case "cust_type": // 客戶類型
                            hisDynaItem.setOption_id(DynaObjUtility.emOptionId.CustTypeName.getOption_id());
                            break;
                        case "cust_group_id": // 客戶群組
                            hisDynaItem.setOption_id(DynaObjUtility.emOptionId.CustGroupName.getOption_id());
                            break;
                        default:
                            hisDynaItem.setOption_id("");
                            break;
                    }
                } else {
                    hisDynaItem.setOption_type("");
                    hisDynaItem.setOption_id("");
                }

                // The enum ordinal gives the display order, so reordering JsonKey constants
                // reorders the fields.
                hisDynaItem.setItem_sn(itemKey.ordinal());

                // 所有屬性項目
                {
                    List<ItemDynamicItemAttrs> dynaAttrs = new ArrayList<ItemDynamicItemAttrs>();
                    {
                        ItemDynamicItemAttrs attrItem;

                        attrItem = new ItemDynamicItemAttrs();
                        attrItem.setAttr_id(DynamicDataObject.DynamicObjectAttr.max_length.getCode());
                        attrItem.setAttr_value(itemKey.getMax_length());
                        // A blank max length falls back to the app-wide default from resources.
                        if (isBlank(attrItem.getAttr_value())) {
                            attrItem.setAttr_value(String.valueOf(context.getResources().getInteger(R.integer.dyna_edt_MaxLen)));
                        }
                        dynaAttrs.add(attrItem);
                    }
                    hisDynaItem.setItem_attrs(dynaAttrs);
                }

                // 指定 - App固定產生的選項清單
                hisDynaItem.setOption_list(null);
                hisDynaItem.setSelect2_list(null);

                // 關聯式子項目
                hisDynaItem.setApp_sub_items_list(null);

                // Maps the item_id to the position the item is about to take in items. Record it
                // before the add so size() equals that position. Example: the first item maps to
                // 0.
                itemIndexMap.put(hisDynaItem.getItem_id(), items.size());
                items.add(hisDynaItem);

                // 代入企業式客戶固定欄位後, 若未指定要代入的動態物件值, 就以固定欄位值直接建立值物件
                if (values == null) {
                    addItemValues(hisDynaItem);
                }

                // 關鍵欄位, 紀錄索引
                if (isEqualIgnoreCase(hisDynaItem.getItem_id(), ItemCusthistCompanyCustData.JsonKey.comp_group_sn.getField_code())
                        ||
                        isEqualIgnoreCase(hisDynaItem.getItem_id(), ItemCusthistCompanyCustData.JsonKey.comp_group_name.getField_code())
                ) {
                    // Stores the index of the last entry in this.values, so it assumes the value
                    // for this item was appended just before. Example: if four values exist after
                    // addItemValues, index 3 is recorded.
                    companyGroupHash.put(hisDynaItem.getItem_id(), (this.values.size()-1));
                }
            }
            // When caller values are given, they replace everything and the fixed-field values are
            // not used.
            if (values != null) {
                this.values.clear();
                for (Object value : values) {
                    // Incoming values are kept only when their item_id matches an item built
                    // above. Values for unknown fields are dropped, and order follows the incoming
                    // list.
                    if (this.itemIndexMap.containsKey(((ItemDynaObjValue)value).getItem_id())) {
                        // 僅將 item 欄位裡頭有的 (itemIndexMap 基準), 才放到 DynaObj class 中
                        this.values.add(value);
                        if (((ItemDynaObjValue)value).getItem_type() == ItemDynamicItems.ItemType.ImageItem) {
                            // listener is called here without a null check, so it must be set
                            // whenever incoming values may contain an ImageItem.
                            listener.onImageValueLoaded(((ItemDynaObjValue)value));
                        }
                    }
                }
            } else {
                // Runs only when values were built from the fixed fields. The group serial value
                // shows the group name as its display text, while its item_value keeps the serial.
                if (companyGroupHash.containsKey(ItemCusthistCompanyCustData.JsonKey.comp_group_sn.getField_code())
                        && companyGroupHash.containsKey(ItemCusthistCompanyCustData.JsonKey.comp_group_name.getField_code())) {
                    ((ItemDynaObjValue)this.values.get((int)companyGroupHash.get(ItemCusthistCompanyCustData.JsonKey.comp_group_sn.getField_code())))
                            .setApp_show_value(((ItemDynaObjValue)this.values.get((int)companyGroupHash.get(ItemCusthistCompanyCustData.JsonKey.comp_group_name.getField_code()))).getItem_value());
                }
            }

            // The first bill_address_is_company value found triggers address syncing, and the loop
            // stops after one.
            if (this.values != null) {
                for (Object item : this.values) {
                    if (isEqualIgnoreCase(((ItemDynaObjValue)item).getItem_id(), DynaObjUtility.emCompanyDynaField.bill_address_is_company.getField_code())) {
                        syncAddressFields(((ItemDynaObjValue)item));
                        break;
                    }
                }
            }
        }

        if (listener != null) {
            listener.onInitEnd();
        }
    }

    /**
     * Builds a single contact_data item that holds the whole contact list. Each contact becomes
     * one value row unless values are supplied.
     */
    public void initDynaObjByFixedCompanyContact(List contactList, List values) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "initDynaObjByFixedCompanyContact");

        if (listener != null) {
            listener.onInitStart();
        }
        resetState();

        dynaType = emDynaType.contact_list;

        ItemDynaObjItem hisDynaItem;
        hisDynaItem = new ItemDynaObjItem();
        // Item id and field id are the same special code, so the values below match this one item.
        hisDynaItem.setItem_id(DynaObjUtility.emDynaObj_SPFieldID.contact_data.getCode());
        hisDynaItem.setItem_field_id(DynaObjUtility.emDynaObj_SPFieldID.contact_data.getCode());
        // asd_field_m is neither RadioBox nor CheckBox, so the option branch below always takes
        // the empty option path.
        hisDynaItem.setItem_type(ItemDynamicItems.ItemType.asd_field_m);
        hisDynaItem.setItem_name(context.getString(R.string.cust_switch_contact));
        hisDynaItem.setItem_value(ItemCusthistContact.convListToString(contactList));
        hisDynaItem.setIs_unique("N");
        hisDynaItem.setIs_require("N");
        hisDynaItem.setIs_hide("N");
        hisDynaItem.setIs_modifiable("Y");
        hisDynaItem.setIs_list("N");
        hisDynaItem.setIs_filterable("N");
        hisDynaItem.setIs_system("Y");
        hisDynaItem.setItem_loc(""); // 不管位置欄位
        if (hisDynaItem.getItem_type() == ItemDynamicItems.ItemType.RadioBox || hisDynaItem.getItem_type() == ItemDynamicItems.ItemType.CheckBox) {
            hisDynaItem.setOption_type(AppUtilityEnum$RP_Attr_option_type.system.getCode());
            // 設定系統型態選項的清單 ID
            switch (hisDynaItem.getItem_field_id()) {
                case "title": // 聯絡人職稱
                    hisDynaItem.setOption_id(DynaObjUtility.emOptionId.CustContactTitle.getOption_id());
                    break;
                default:
                    hisDynaItem.setOption_id("");
                    break;
            }
        } else {
            hisDynaItem.setOption_type("");
            hisDynaItem.setOption_id("");
        }
        // There is only one item, so its order is 0.
        hisDynaItem.setItem_sn(0);

        // 所有屬性項目
        {
            List<ItemDynamicItemAttrs> dynaAttrs = new ArrayList<ItemDynamicItemAttrs>();
            {
                ItemDynamicItemAttrs attrItem;

                attrItem = new ItemDynamicItemAttrs();
                attrItem.setAttr_id(DynamicDataObject.DynamicObjectAttr.max_length.getCode());
                // No fixed max length exists for the list item, so the default from resources is
                // always used.
                attrItem.setAttr_value("");
                if (isBlank(attrItem.getAttr_value())) {
                    attrItem.setAttr_value(String.valueOf(context.getResources().getInteger(R.integer.dyna_edt_MaxLen)));
                }
                dynaAttrs.add(attrItem);
            }
            hisDynaItem.setItem_attrs(dynaAttrs);
        }

        // 指定 - App固定產生的選項清單
        hisDynaItem.setOption_list(null);
        hisDynaItem.setSelect2_list(null);

        // 關聯式子項目
        hisDynaItem.setApp_sub_items_list(null);

        itemIndexMap.put(hisDynaItem.getItem_id(), items.size());
        items.add(hisDynaItem);

        // 代入聯絡人固定欄位後, 若未指定要代入的動態物件值, 就以固定欄位值直接建立值物件
        if (values == null && contactList != null) {
            ItemDynaObjValue hisDynaObjValue;
            for (int idx = 0; idx < contactList.size(); ++idx) {
                hisDynaObjValue = new ItemDynaObjValue();
                hisDynaObjValue.setItem_id(hisDynaItem.getItem_id());
                hisDynaObjValue.setItem_field_id(hisDynaItem.getItem_field_id());
                hisDynaObjValue.setItem_type(hisDynaItem.getItem_type());
                // Row numbers start at 1. Example: the third contact gets row_sn 3.
                hisDynaObjValue.setRow_sn((idx+1));

                hisDynaObjValue.setItem_value(ItemCusthistContact.convItemToString((ItemCusthistContact)contactList.get(idx)));
                hisDynaObjValue.setApp_show_value(hisDynaObjValue.getItem_value());

                // Records the value's own position in this.values before it is added. Example: the
                // first contact gets 0.
                hisDynaObjValue.setApp_source_idx(this.values.size());

                this.values.add(hisDynaObjValue);
            }
        }
        if (values != null) {
            this.values.clear();
            for (Object value : values) {
                if (this.itemIndexMap.containsKey(((ItemDynaObjValue)value).getItem_id())) {
                    // 僅將 item 欄位裡頭有的 (itemIndexMap 基準), 才放到 DynaObj class 中
                    this.values.add(value);
                    if (((ItemDynaObjValue)value).getItem_type() == ItemDynamicItems.ItemType.ImageItem) {
                        listener.onImageValueLoaded(((ItemDynaObjValue)value));
                    }
                }
            }
        }

        if (listener != null) {
            listener.onInitEnd();
        }
    }

    /**
     * Builds items for a single contact. Only JsonKey entries marked as system are used.
     */
    public void initDynaObjByFixedCustContact(ItemCusthistContact contactItem, List values) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "initDynaObjByFixedCustContact");

        if (listener != null) {
            listener.onInitStart();
        }
        resetState();

        dynaType = emDynaType.contact;

        JSONObject dataJson = ItemCusthistContact.convItemToJSONObject(contactItem); // 輔助用暫存, 將聯絡人式客戶物件為 JSONObject
        if (dataJson != null) {
            for (ItemCusthistContact.JsonKey itemKey : ItemCusthistContact.JsonKey.values()) {
                // Keys not marked as system produce no item and no value.
                if (!itemKey.getIsSystem()) {
                    continue;
                }

                ItemDynaObjItem hisDynaItem;

                hisDynaItem = new ItemDynaObjItem();
                hisDynaItem.setItem_id(itemKey.getField_code());
                hisDynaItem.setItem_type(itemKey.getField_name_type());

                // Only isenable, tel and account are renamed from their in-app codes. Other keys
                // keep their JSON field code as id.
                if (isEqualIgnoreCase(hisDynaItem.getItem_id(), DynaObjUtility.emPersonalDynaField.isenable.getApp_fixed_in_code())) {
                    hisDynaItem.setItem_id(DynaObjUtility.emPersonalDynaField.isenable.getField_code());
                    hisDynaItem.setItem_type(DynaObjUtility.emPersonalDynaField.isenable.getField_item_type());
                } else if (isEqualIgnoreCase(hisDynaItem.getItem_id(), DynaObjUtility.emPersonalDynaField.tel.getApp_fixed_in_code())) {
                    hisDynaItem.setItem_id(DynaObjUtility.emPersonalDynaField.tel.getField_code());
                    hisDynaItem.setItem_type(DynaObjUtility.emPersonalDynaField.tel.getField_item_type());
                } else if (isEqualIgnoreCase(hisDynaItem.getItem_id(), DynaObjUtility.emPersonalDynaField.account.getApp_fixed_in_code())) {
                    hisDynaItem.setItem_id(DynaObjUtility.emPersonalDynaField.account.getField_code());
                    hisDynaItem.setItem_type(DynaObjUtility.emPersonalDynaField.account.getField_item_type());
                }

                hisDynaItem.setItem_field_id(hisDynaItem.getItem_id());
                hisDynaItem.setItem_name(context.getString(itemKey.getField_name_id()));
                hisDynaItem.setItem_value(getJsonString(dataJson, itemKey.getField_code()));
                hisDynaItem.setIs_unique("N");
                hisDynaItem.setIs_require(itemKey.getIs_require());
                hisDynaItem.setIs_hide(itemKey.getIs_hide());
                hisDynaItem.setIs_modifiable("Y");
                hisDynaItem.setIs_list("N");
                hisDynaItem.setIs_filterable("N");
                hisDynaItem.setIs_system("Y");
                hisDynaItem.setItem_loc(""); // 不管位置欄位

                if (itemKey.getField_name_type() == ItemDynamicItems.ItemType.RadioBox || itemKey.getField_name_type() == ItemDynamicItems.ItemType.CheckBox) {
                    // Choice fields here use self-defined options, so no option list id is set.
                    hisDynaItem.setOption_type(AppUtilityEnum$RP_Attr_option_type.self.getCode());
                    hisDynaItem.setOption_id("");
                } else {
                    hisDynaItem.setOption_type("");
                    hisDynaItem.setOption_id("");
                }

                hisDynaItem.setItem_sn(itemKey.ordinal());

                // 所有屬性項目
                {
                    List<ItemDynamicItemAttrs> dynaAttrs = new ArrayList<ItemDynamicItemAttrs>();
                    {
                        ItemDynamicItemAttrs attrItem;

                        attrItem = new ItemDynamicItemAttrs();
                        attrItem.setAttr_id(DynamicDataObject.DynamicObjectAttr.max_length.getCode());
                        attrItem.setAttr_value(itemKey.getMax_length());
                        if (isBlank(attrItem.getAttr_value())) {
                            attrItem.setAttr_value(String.valueOf(context.getResources().getInteger(R.integer.dyna_edt_MaxLen)));
                        }
                        dynaAttrs.add(attrItem);
                    }
                    hisDynaItem.setItem_attrs(dynaAttrs);
                }

                // 指定 - App固定產生的選項清單
                hisDynaItem.setOption_list(null);
                hisDynaItem.setSelect2_list(null);

                // 關聯式子項目
                hisDynaItem.setApp_sub_items_list(null);

                itemIndexMap.put(hisDynaItem.getItem_id(), items.size());
                items.add(hisDynaItem);

                // 代入聯絡人固定欄位後, 若未指定要代入的動態物件值, 就以固定欄位值直接建立值物件
                if (values == null) {
                    addItemValues(hisDynaItem);
                } else {
                    // This clears and refills this.values on every pass of the item loop. The
                    // filter then sees only the items added so far, and only the last pass, with
                    // every item registered, decides the final list.
                    this.values.clear();
                    for (Object value : values) {
                        if (this.itemIndexMap.containsKey(((ItemDynaObjValue)value).getItem_id())) {
                            // 僅將 item 欄位裡頭有的 (itemIndexMap 基準), 才放到 DynaObj class 中
                            this.values.add(value);
                            if (((ItemDynaObjValue)value).getItem_type() == ItemDynamicItems.ItemType.ImageItem) {
                                listener.onImageValueLoaded(((ItemDynaObjValue)value));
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
     * 動態欄位 - 初始化電子帳戶 (社群/通訊軟體)
     *
     * @param eAccountItem 電子帳戶物件
     * @param values       原始動態屬性資料
     */
    public void initDynaObjByFixedEAccount(ItemCusthistEAccount eAccountItem, List values) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "initDynaObjByFixedEAccount");

        if (listener != null) {
            listener.onInitStart();
        }
        resetState();

        dynaType = emDynaType.e_account;

        JSONObject dataJson = ItemCusthistEAccount.convItemToJSONObject(eAccountItem); // 輔助用暫存, 將電子帳戶輔助型態客戶物件為 JSONObject
        if (dataJson != null) {
            for (ItemCusthistEAccount.JsonKey itemKey : ItemCusthistEAccount.JsonKey.values()) {

                ItemDynaObjItem hisDynaItem;

                hisDynaItem = new ItemDynaObjItem();
                hisDynaItem.setItem_id(itemKey.getField_code());
                hisDynaItem.setItem_field_id(itemKey.getField_code());
                hisDynaItem.setItem_type(itemKey.getField_name_type());

                hisDynaItem.setItem_name(context.getString(itemKey.getField_name_id()));
                hisDynaItem.setItem_value(getJsonString(dataJson, itemKey.getField_code()));
                hisDynaItem.setIs_unique("N");
                hisDynaItem.setIs_require(itemKey.getIs_require());
                hisDynaItem.setIs_hide(itemKey.getIs_hide());
                hisDynaItem.setIs_modifiable("Y");
                hisDynaItem.setIs_list("N");
                hisDynaItem.setIs_filterable("N");
                hisDynaItem.setIs_system("Y");
                hisDynaItem.setItem_loc(""); // 不管位置欄位

                if (itemKey.getField_name_type() == ItemDynamicItems.ItemType.RadioBox || itemKey.getField_name_type() == ItemDynamicItems.ItemType.CheckBox) {
                    // 設定 簡單式選項, 目前僅限於 - 通訊形式(type)
                    if (isEqualIgnoreCase(itemKey.getField_code(), ItemCusthistEAccount.JsonKey.type.getField_code())) {
                        hisDynaItem.setOption_type(AppUtilityEnum$RP_Attr_option_type.system.getCode());
                        hisDynaItem.setOption_id(DynaObjUtility.emOptionId.eAccountType.getOption_id());
                    } else {
                        hisDynaItem.setOption_type(AppUtilityEnum$RP_Attr_option_type.self.getCode());
                        hisDynaItem.setOption_id("");
                    }
                } else {
                    hisDynaItem.setOption_type("");
                    hisDynaItem.setOption_id("");
                }

                hisDynaItem.setItem_sn(itemKey.ordinal());

                // 所有屬性項目
                {
                    List<ItemDynamicItemAttrs> dynaAttrs = new ArrayList<ItemDynamicItemAttrs>();
                    {
                        ItemDynamicItemAttrs attrItem;

                        attrItem = new ItemDynamicItemAttrs();
                        attrItem.setAttr_id(DynamicDataObject.DynamicObjectAttr.max_length.getCode());
                        attrItem.setAttr_value(itemKey.getMax_length());
                        if (isBlank(attrItem.getAttr_value())) {
                            attrItem.setAttr_value(String.valueOf(context.getResources().getInteger(R.integer.dyna_edt_MaxLen)));
                        }
                        dynaAttrs.add(attrItem);
                    }
                    hisDynaItem.setItem_attrs(dynaAttrs);
                }

                // 指定 - App固定產生的選項清單
                hisDynaItem.setOption_list(null);
                hisDynaItem.setSelect2_list(null);

                // 關聯式子項目
                hisDynaItem.setApp_sub_items_list(null);

                itemIndexMap.put(hisDynaItem.getItem_id(), items.size());
                items.add(hisDynaItem);

                // 以固定欄位值直接建立值物件
                ItemDynaObjValue hisDynaValue;
                // A value is always built for every item here, whatever values holds. When values
                // is not null, the list is replaced below.
                hisDynaValue = new ItemDynaObjValue();
                hisDynaValue.setItem_id(hisDynaItem.getItem_id());
                hisDynaValue.setItem_field_id(hisDynaItem.getItem_field_id());
                hisDynaValue.setItem_type(hisDynaItem.getItem_type());
                hisDynaValue.setItem_value(hisDynaItem.getItem_value());
                if (isEqualIgnoreCase(itemKey.getField_code(), ItemCusthistEAccount.JsonKey.type.getField_code())) {
                    // type shows a readable label while item_value keeps the raw code.
                    hisDynaValue.setApp_show_value(getTypeLabel(hisDynaItem.getItem_value()));
                } else {
                    hisDynaValue.setApp_show_value(hisDynaItem.getItem_value());
                }
                // An e-account has a single row, so row_sn is 0.
                hisDynaValue.setRow_sn(0);
                this.values.add(hisDynaValue);
            }

            if (values != null) {
                this.values.clear();
                for (Object value : values) {
                    if (this.itemIndexMap.containsKey(((ItemDynaObjValue)value).getItem_id())) {
                        // 僅將 item 欄位裡頭有的 (itemIndexMap 基準), 才放到 DynaObj class 中
                        this.values.add(value);
                        if (((ItemDynaObjValue)value).getItem_type() == ItemDynamicItems.ItemType.ImageItem) {
                            listener.onImageValueLoaded(((ItemDynaObjValue)value));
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
     * Callbacks from the dynamic object to its host view. Row arguments are item indexes.
     */
    public interface DynaObjListener {
        /**
         * 動態物件 - 初始化開始
         */
        void onInitStart();

        /**
         * 動態物件 - 初始化物件結束
         */
        void onInitEnd();

        /**
         * 動態物件 - 選擇
         *
         * @param row 選取項目索引位置
         */
        void onAddItem(int row);

        /**
         * 動態物件 - 內容值變更
         *
         * @param row    項目索引位置
         * @param s      目前控制項內容值 - 字串
         */
        void onTextChanged2(int row, String s);

        /**
         * 動態物件 - 勾選狀態異動
         *
         * @param row 項目索引位置
         * @param s   選取項目值
         */
        void onCheckChanged(int row, boolean s);

        /**
         * 動態物件 - 項目移除事件
         * @param row  項目索引位置
         */
        void onItemRemoved2(int row);

        /**
         * 動態物件 - 項目顯示事件 - Hide 型態
         * @param row  項目索引位置
         */
        void onItemRemoved(int row);

        /**
         * 動態物件 - 項目值資料繫結後事件
         * @param row  項目索引位置
         * @param mItem 目前項目
         */
        void onItemBound(int row, ItemDynaObjItem mItem);

        /**
         * 影像檢視控制項環境後事件
         *
         * @param row   項目索引位置
         * @param image 影像控制項
         */
        void onImageLoaded(int row, ImageView image);

        /**
         * 動態物件資料集 - 修改清單發生變更
         */
        void onDataChanged();

        /**
         * 動態項目 - 旗標已變更 (檢誤判斷使用)
         *
         * @param row 項目編號
         * @param evaluated 評估值
         */
        void onFlagChanged(int row, boolean evaluated);

        /**
         * 動態物件值重新計算事件
         */
        void onValueUpdated(ItemDynaObjValue mValue);

         /**
         * 內容值影像物件 - 繫結處理
         */
        void onImageValueLoaded(ItemDynaObjValue mValue);

        /**
         * 動態物件 - 項目顯示事件
         * @param row  項目索引位置
         */
        void hideItem(int row);

        /**
         * 下拉式選項 - 資料載入完成事件
         */
        void onRefresh();

        /**
         * 動態物件 - 項目選取異動事件 (移動)
         * @param row  項目索引位置
         */
        void onItemSelected(int row);

        /**
         * 繫結文字至控制項
         *
         * @param view  [控制項目]
         * @param value [異動文字]
         */
        void setViewText(View view, String value);

        /**
         * 繫結定位事件至控制項
         *
         * @param view [控制項目]
         */
        void setLocateOnClick(EditText view);

        /**
         * 選取項目有異動
         * @param idx 索引位置
         */
        void focusItem(int idx);

        /**
         * 項目欄位取得焦點事件
         * @param idx 索引位置
         */
        void onFieldFocused(int idx);

        void showLoading(AppBaseActivity.LoadingMessage message, boolean isMessageShowed, DialogInterface.OnCancelListener listener);

        /**
          * 無查詢到動態選項相關資料之回傳錯誤
          * @param rp_fieldid 向下相關欄位 rp_fieldid
          */
        void setRadioDataNotFind(String rp_fieldid);
    }

    /**
     * 動態物件資料型態
     */
    private enum emDynaType {
        cust_personal, // 自然人式客戶
        cust_company, // 企業式客戶
        contact_list, // 聯絡人式客戶 - 清單型態
        contact, // 聯絡人式客戶 - 細項型態
        address, // 聯絡人地址
        phone, // 聯絡人電話
        e_account, // 電子帳戶 (社群軟體帳戶)
        none;
    }
}
