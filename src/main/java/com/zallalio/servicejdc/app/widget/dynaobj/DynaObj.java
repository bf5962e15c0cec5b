package com.zallalio.servicejdc.app.widget.dynaobj;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItemOptions;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item_dynaobj.ItemDynaObjItem;
import com.zallalio.servicejdc.app.info.item_dynaobj.ItemDynaObjValue;
import com.zallalio.servicejdc.app.info.item_dynaobj.ItemSelectItem;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncCall;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.AppUtilityEnum.RP_Attr_option_type;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.OfflineDBObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynaObj {

    public interface DynaObjListener {
        void onItemClick(int position);

        void onItemChanged(int position, ItemDynaObjItem item);

        void onDataChanged();

        void onItemEnableChanged(int position, boolean enable);

        void onRefreshRequested();

        void onInputFinished();

        void onItemLongClick(int position);

        void onItemVisibleChanged(int position, boolean visible);

        void onItemTextChanged(int position, String text);

        void onLayoutChanged();

        void onImageClick(int position, ImageView imageView);

        void onPickDate(int position);

        void onPickTime(int position);

        void onPickFile(int position);

        void showLoading(AppBaseActivity.LoadingMessage message, boolean cancelable, DialogInterface.OnCancelListener cancelListener);

        void onValueSaved(ItemDynaObjValue value);

        void onScanRequested(int position);

        void onItemRemoved(int position);

        void onValueCleared(ItemDynaObjValue value);

        void setLocateOnClick(EditText editText);

        void setRadioDataNotFind(String message);

        void showTooltip(View view, String text);
    }

    public static final String TAG = "DynaObj";
    Context context;
    private AppMain appMain;
    List items;
    private List values;

    private HashMap itemIndexMap;

    private final int defaultIndex = 0;
    private final String dataKey = "<IMG>";

    Toast toast = null;
    private HashMap optionCache = new HashMap();
    private List cachedList = null;
    HashMap fileLoaders = new HashMap();

    HashMap images = new HashMap();
    HashMap numAttrsMap = new HashMap();
    HashMap fieldItemsMap = new HashMap();
    private Map attrsMap = new LinkedHashMap();

    Thread loadThread;

    boolean changed = false;

    boolean creatingView = true;
    private boolean modified = false;

    private enum emDynaType {
        cust_personal, cust_company, contact_list, contact, address, phone, e_account, none,
    }

    private emDynaType dynaType = emDynaType.none;

    private String inputFail = "";
    private boolean changed2 = false;
    private EditText failedEditText = null;
    private int failedShowIdx = -1;
    private View currentView = null;
    private View previousView = null;

    HashMap files = new HashMap();
    DynaObjListener listener;
    private long lastClickTime = 0;

    /**
     * Resets the two watermark parameters to empty each time an instance is made, so values from
     * an earlier form are not carried over.
     */
    public DynaObj(Context context, DynaObjListener listener) {
        this.context = context;
        AppUtility.setShowLanguage(context);

        appMain = (AppMain) context.getApplicationContext();
        appMain.setParam(AppUtility.ParamKey.for_save_watermark_cust_name_savep, "", true, true);
        appMain.setParam(AppUtility.ParamKey.for_save_watermark_job_pi_info, "", true, true);

        this.listener = listener;
        asyncCall = new AppAsyncCall(context, null);
    }

    /**
     * Builds the option list for one dynamic item and returns a map keyed by emBuildListReturn
     * codes: the list item list, the matched item (QRCODE key) and the field name, which is filled
     * only for linkage items. A null objDataItem gives an empty map with none of these keys.
     */
    private HashMap buildSelectListData(ItemDynaObjItem objDataItem, List objSelectedData, String objXMLSelectData, String DataShowType, boolean bItemNameIsShow) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "buildSelectListData");
        HashMap map = new HashMap();

        List res = null;
        ItemListData valItem = null;
        String err_msg = "";

        if (objDataItem == null) return map;
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "buildSelectListData.mItemDynaObjItem=" + objDataItem.getItem_id());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "buildSelectListData.mItemDynaObjItem=" + objDataItem.getItem_name());

        String sItemName = "";
        // 2. 判斷是否為1.關聯性元件
        if (isEqualIgnoreCase(objDataItem.getOption_type(), RP_Attr_option_type.linkage.getCode())) {

            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "buildSelectListData.關聯式元件");

            Map attrsMap = objDataItem.getItem_attrsMap();
            if (attrsMap != null) {
                // 資料來源
                String src_table = (String) attrsMap.get(DynamicDataObject.DynamicObjectAttr.src_table.getCode());

                // 顯示哪一個Coloum
                String src_show_col = (String) attrsMap.get(DynamicDataObject.DynamicObjectAttr.src_show_col.getCode());

                String src_cond_cols = (String) attrsMap.get(DynamicDataObject.DynamicObjectAttr.src_cond_cols.getCode());
                String form_cond_items = (String) attrsMap.get(DynamicDataObject.DynamicObjectAttr.form_cond_items.getCode());
                String cond_operator = (String) attrsMap.get(DynamicDataObject.DynamicObjectAttr.cond_operator.getCode());
                String cond_use_section_items=(String)attrsMap.get(DynamicDataObject.DynamicObjectAttr.cond_use_section_items.getCode());
                String form_cond_items_def = (String) attrsMap.get(DynamicDataObject.DynamicObjectAttr.form_cond_items_def.getCode());
                String src_cond_cols_type = (String) attrsMap.get(DynamicDataObject.DynamicObjectAttr.src_cond_cols_type.getCode());


                //取得元件名稱
                sItemName = buildItemNames(form_cond_items);

                String[] form_cond_item_value = null;
                // Condition values are built only when source condition columns are configured;
                // otherwise null is passed and the query has no filter values.
                if (isBlank(src_cond_cols) == false) {
                    form_cond_item_value = buildSelectValues(form_cond_items, 0, form_cond_items_def);
                }

                JSONArray tempData = null;

                // 3.1 取得項目中是否有元件紀錄
                try {
                    tempData = OfflineDBObject.queryTableData(context, src_table, src_show_col, src_cond_cols, form_cond_item_value, cond_operator);

                    res = new ArrayList();
                    if (tempData != null) {
                        // Key, subject and display text all come from the same src_show_col
                        // column, so for linkage items the stored key is exactly the text that is
                        // shown.
                        for (int j = 0; j < tempData.length(); j++) {
                            ItemListData listItem = new ItemListData();
                            JSONObject object = tempData.getJSONObject(j);
                            listItem.setKey(object.getString(src_show_col));
                            listItem.setSubject(object.getString(src_show_col));
                            listItem.setShowData(object.getString(src_show_col));
                            listItem.setIsSelect(false);
                            if (objSelectedData != null) {
                                for (int k = 0; k < objSelectedData.size(); k++) {
                                    // Selected entries are matched by key ignoring case, and the
                                    // first match marks the row.
                                    if (isEqualIgnoreCase(((ItemListData) objSelectedData.get(k)).getKey(), listItem.getKey())) {
                                        listItem.setIsSelect(true);
                                        break;
                                    }
                                }
                            }
                            res.add(listItem);
                            // Building stops at the first row whose key matches objXMLSelectData,
                            // so rows after the matched one are never added to the result list.
                            if (objXMLSelectData != null && isEqualIgnoreCase(objXMLSelectData, listItem.getKey())) {
                                valItem = listItem;
                                break;
                            }
                        }
                    }
                } catch (JSONException e) {
                    err_msg = e.getMessage();
                } catch (IOException e) {
                    err_msg = e.getMessage();
                } catch (Exception e) {
                    err_msg = e.getMessage();
                } finally {
                    // Any caught exception leaves err_msg non-blank, and then the linkage list
                    // result is dropped (null) only when a listener is set; with no listener the
                    // partial list built before the failure is still returned.
                    if (isBlank(err_msg) == false) {
                        if (listener != null)
                            res = null;
                    }
                }
            }

        } else {

            // 3.2 若非1.關聯性元件
            // 3.2.1 判斷 特殊元件/一般元件
            DynaObjUtility.emOptionId objOption = DynaObjUtility.emOptionId.getOptionID(objDataItem.getOption_id());

            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mItemDynaObjItem.getOption_id=" + objOption.getOption_id());
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "objOption.Option_id=" + objDataItem.getOption_id());

            if (objOption == DynaObjUtility.emOptionId.nonedef) {
                // 一般元件

                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "一般元件");

                // 1.包入資料
                res = new ArrayList();
                // 2.資料處理
                if (objDataItem.getItem_type() == ItemDynamicItems.ItemType.CheckBox) {
                    for (int k = 0; k < objDataItem.getSelect2_list().size(); k++) {
                        ItemListData listItem = new ItemListData();
                        listItem.setKey(((ItemSelectItem) objDataItem.getSelect2_list().get(k)).getId());

                        String sSubject = "";
                        // 是否顯示ID
                        if (bItemNameIsShow) {
                            sSubject = ((ItemSelectItem) objDataItem.getSelect2_list().get(k)).getText();
                        } else {
                            // When the text equals the id (ignoring case) the id is shown once;
                            // otherwise it is shown as "id:text", e.g. id "A1" with text "Red"
                            // gives "A1:Red".
                            if (((ItemSelectItem) objDataItem.getSelect2_list().get(k)).getText().equalsIgnoreCase(((ItemSelectItem) objDataItem.getSelect2_list().get(k)).getId())) {
                                sSubject = ((ItemSelectItem) objDataItem.getSelect2_list().get(k)).getId();
                            } else {
                                sSubject = ((ItemSelectItem) objDataItem.getSelect2_list().get(k)).getId() + ":" + ((ItemSelectItem) objDataItem.getSelect2_list().get(k)).getText();
                            }
                        }

                        String sShowData = "";
                        // DataShowType "t" (any case) shows the text; any other value shows the
                        // id. A null DataShowType throws here.
                        if (DataShowType.equalsIgnoreCase("t")) {
                            sShowData = ((ItemSelectItem) objDataItem.getSelect2_list().get(k)).getText();
                        } else {
                            sShowData = ((ItemSelectItem) objDataItem.getSelect2_list().get(k)).getId();
                        }

                        listItem.setSubject(sSubject);
                        listItem.setShowData(sShowData);
                        listItem.setIsSelect(false);
                        if (objSelectedData != null) {
                            for (int j = 0; j < objSelectedData.size(); j++) {
                                // Here getKey() is called without a null check, unlike the linkage
                                // branch, which uses isEqualIgnoreCase.
                                if (((ItemListData) objSelectedData.get(j)).getKey().equalsIgnoreCase(listItem.getKey())) {
                                    listItem.setIsSelect(true);
                                    break;
                                }
                            }
                        }
                        res.add(listItem);
                        // As in the linkage branch, a match on objXMLSelectData ends the loop
                        // early, so options after the matched one are left out of the returned
                        // list.
                        if (objXMLSelectData != null && objXMLSelectData.equalsIgnoreCase(listItem.getKey())) {
                            valItem = listItem;
                            break;
                        }
                    }
                } else {
                    // A non-CheckBox item with no option list returns an empty list, a null
                    // selected item and a blank field name, before any option is read.
                    if (objDataItem.getOption_list() == null) {
                        map.put(DynamicDataObject.emBuildListReturn.DATA_OBJECT_LIST_ITEM.getCode(), res);
                        map.put(DynamicDataObject.emBuildListReturn.DATA_OBJECT_QRCODE.getCode(), valItem);
                        map.put(DynamicDataObject.emBuildListReturn.DATA_ARG_FIELD_NAME.getCode(), sItemName);
                        return map;
                    }
                    for (int k = 0; k < objDataItem.getOption_list().size(); k++) {

                        ItemListData listItem = new ItemListData();

                        listItem.setKey(((ItemDynamicItemOptions) objDataItem.getOption_list().get(k)).getValue());

                        String sSubject = "";
                        // 是否顯示ID
                        if (bItemNameIsShow) {
                            sSubject = ((ItemDynamicItemOptions) objDataItem.getOption_list().get(k)).getText();
                        } else {
                            if (((ItemDynamicItemOptions) objDataItem.getOption_list().get(k)).getText().equalsIgnoreCase(((ItemDynamicItemOptions) objDataItem.getOption_list().get(k)).getValue())) {
                                sSubject = ((ItemDynamicItemOptions) objDataItem.getOption_list().get(k)).getValue();
                            } else {
                                sSubject = ((ItemDynamicItemOptions) objDataItem.getOption_list().get(k)).getValue() + ":" + ((ItemDynamicItemOptions) objDataItem.getOption_list().get(k)).getText();
                            }
                        }

                        String sShowData = "";
                        if (DataShowType.equalsIgnoreCase("t")) {
                            sShowData = ((ItemDynamicItemOptions) objDataItem.getOption_list().get(k)).getText();
                        } else {
                            sShowData = ((ItemDynamicItemOptions) objDataItem.getOption_list().get(k)).getValue();
                        }

                        listItem.setSubject(sSubject);
                        listItem.setShowData(sShowData);
                        listItem.setIsSelect(false);

                        res.add(listItem);
                        // A match on objXMLSelectData ends the loop here as well, so later options
                        // are not added; unlike the CheckBox branch, no option is marked selected
                        // from objSelectedData.
                        if (objXMLSelectData != null && objXMLSelectData.equalsIgnoreCase(listItem.getKey())) {
                            valItem = listItem;
                            break;
                        }
                    }
                }
            } else {
                // 特殊元件

                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "特殊元件");
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "特殊元件.objOption=" + objOption.getOption_id());

                boolean isSuccess;
                String sOption_id = objDataItem.getOption_id();

                if (isEqualIgnoreCase(objOption.getUse_api(), "get_ItemList")) {
                    isSuccess = false;
                } else if (isEqualIgnoreCase(objOption.getUse_api(), "get_ItemData")) {
                    isSuccess = loadItems(AppApiUtility.AppAsyncTaskCode.tc_GetItemData, sOption_id);
                } else if (isEqualIgnoreCase(objOption.getUse_api(), "get_UserList")) {
                    isSuccess = loadItems(AppApiUtility.AppAsyncTaskCode.tc_GetUserListTask, sOption_id);
                } else {
                    isSuccess = false;
                }

                // When the loader fails, or the API name is not recognised, the caller gets a null
                // list rather than an empty one, so callers must handle null.
                if (isSuccess == false) {
                    res = null;
                    valItem = null;

                    map.put(DynamicDataObject.emBuildListReturn.DATA_OBJECT_LIST_ITEM.getCode(), res);
                    map.put(DynamicDataObject.emBuildListReturn.DATA_OBJECT_QRCODE.getCode(), valItem);
                    map.put(DynamicDataObject.emBuildListReturn.DATA_ARG_FIELD_NAME.getCode(), sItemName);
                    return map;
                }

                // The special-item list is read from fileLoaders by option id, which loadItems is
                // expected to have filled; if nothing is stored, null is returned as the list.
                List cachedList2 = (List) fileLoaders.get(objDataItem.getOption_id());

                if (objDataItem.getItem_type() == ItemDynamicItems.ItemType.CheckBox) {
                    if (objSelectedData != null && cachedList2 != null) {
                        for (int j = 0; j < cachedList2.size(); j++) {
                            for (int k = 0; k < objSelectedData.size(); k++) {
                                if (isEqualIgnoreCase(((ItemListData) objSelectedData.get(k)).getKey(), ((ItemListData) cachedList2.get(j)).getKey())) {
                                    ((ItemListData) cachedList2.get(j)).setIsSelect(true);
                                    break;
                                }
                            }
                            if (objXMLSelectData != null && objXMLSelectData.equalsIgnoreCase(((ItemListData) cachedList2.get(j)).getKey())) {
                                valItem = (ItemListData) cachedList2.get(j);
                                // Hitting the objXMLSelectData key stops the outer loop, so cached
                                // rows after it are not checked against objSelectedData, although
                                // the whole cached list is still returned.
                                break;
                            }
                        }
                        res = cachedList2;
                    } else {
                        res = cachedList2;
                    }
                } else {
                    // The selected item is looked up only when objSelectedData is non-null; with
                    // null selections valItem stays null even when objXMLSelectData matches a row.
                    if (objSelectedData != null && cachedList2 != null) {
                        for (int k = 0; k < cachedList2.size(); k++) {
                            if (objXMLSelectData != null && objXMLSelectData.equalsIgnoreCase(((ItemListData) cachedList2.get(k)).getKey())) {
                                valItem = (ItemListData) cachedList2.get(k);
                                break;
                            }
                        }
                        res = cachedList2;
                    } else {
                        res = cachedList2;
                    }
                }
            }
        }
        map.put(DynamicDataObject.emBuildListReturn.DATA_OBJECT_LIST_ITEM.getCode(), res);
        map.put(DynamicDataObject.emBuildListReturn.DATA_OBJECT_QRCODE.getCode(), valItem);
        map.put(DynamicDataObject.emBuildListReturn.DATA_ARG_FIELD_NAME.getCode(), sItemName);

        return map;
    }

    private AppAsyncCall asyncCall;

    /**
     * Clears the value of every item that depends on sItem_id in fieldItemsMap, then clears their
     * dependents in turn, depth first.
     */
    private void callReSetFormula(String sItem_id, int loop) {
        TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "callReSetFormula.sItem_id=" + sItem_id);
        TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "callReSetFormula.loop=" + loop);
        // 防止公式互相參照造成無限遞迴
        if (loop > 50) {
            toast = DynaObjUtility.showToast(context, toast, context.getString(R.string.err_loop_msg));
            return;
        }
        TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "callReSetFormula.mapItemForFormula1");
        if (fieldItemsMap != null && fieldItemsMap.containsKey(sItem_id)) {
            TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "callReSetFormula.mapItemForFormula=" + fieldItemsMap.toString());
            HashMap map = (HashMap) fieldItemsMap.get(sItem_id);
            if (map != null && map.size() > 0) {
                for (String sKey : (Set<String>) map.keySet()) {
                    // findValue is expected to return a value for every dependent key; a null
                    // result would throw when it is cleared.
                    ItemDynaObjValue value = findValue(sKey, 0);
                    value.setItem_value("");
                    value.setApp_show_value("");
                    callReSetFormula(sKey, loop + 1);
                }
            }
        }
    }
}
