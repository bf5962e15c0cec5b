/*
 * Turns fixed customer records or server item definitions into a form model, binds each visible
 * value to a recycled row view, and writes edits back so they can be serialized for saving. An
 * init method fills items, itemIndexMap and values. buildShownValues then drops hidden items into
 * cachedList and stamps each value's app_source_idx. Every position passed to row views and
 * listener callbacks is a cachedList index. Edits from text watchers, checkboxes and dialogs reach
 * values through updateShownValue, updateItemValue, updateListValue or setPhoneValue, and
 * resetFormula blanks the dependent fields recorded in fieldItemsMap. The to…Json and build…Json
 * methods read values to produce the save payloads.
 */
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
import android.app.Activity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCusthistAddress;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCusthistContact;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCusthistCustDept;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCusthistCustSales;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCusthistCustType;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCusthistEAccount;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCusthistPhone;
import com.zallalio.servicejdc.app.info.item_custhist.ItemExtDatum;
import com.zallalio.servicejdc.app.widget.DialogFactory;
import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import com.zallalio.servicejdc.app.info.InfoGetItemData;
import com.zallalio.servicejdc.app.info.InfoGetItemList;
import com.zallalio.servicejdc.app.info.param.ParamGetItemList;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.Iterator;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import com.zallalio.servicejdc.app.info.item.ItemGsonDefineVal;
import com.zallalio.servicejdc.app.info.item.ItemLoadImage;
import com.zallalio.servicejdc.app.utilities.AppUtilityEnum.RP_Attr_option_type;
import com.zallalio.servicejdc.app.utilities.InputUtility;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItemAttrs;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCusthistCompanyCustData;
import com.zallalio.servicejdc.app.info.item_custhist.ItemPersonalCustData;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCustDynaItem;
import com.zallalio.servicejdc.app.utilities.AppUtilityEnum;
import com.zallalio.servicejdc.app.info.item.ItemMap;
import com.zallalio.servicejdc.app.info.item_custhist.ItemUpdCompanyCustCompData;
import com.zallalio.servicejdc.app.info.item_custhist.ItemUpdPersonalCustDetail;
import com.zallalio.servicejdc.app.info.item.ItemAppDynamicNumAttrs;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import com.google.android.material.imageview.ShapeableImageView;
import java.util.Collection;
import java.util.Locale;
import com.zallalio.servicejdc.app.info.item.ItemUserInfo;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.info.InfoGetCompanyCustDetail2;
import static com.zallalio.servicejdc.app.config.AppConfig.strDOT;
import com.zallalio.servicejdc.app.info.InfoGetPersonalCustDetail2;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems.ItemType;
import com.zallalio.servicejdc.app.info.item_custhist.ItemExtDatumSend;
import com.zallalio.servicejdc.app.widget.dynaobj.DynaObjUtility.emCompanyDynaField;
import com.zallalio.servicejdc.app.widget.dynaobj.DynaObjUtility.emContactDynaField;
import com.zallalio.servicejdc.app.widget.dynaobj.DynaObjUtility.emOptionId;
import com.zallalio.servicejdc.app.widget.dynaobj.DynaObjUtility.emPersonalDynaField;
import android.text.Spanned;
import android.text.TextUtils;
import java.util.regex.Pattern;

/**
 * Holds the field definitions and the entered values of one dynamic form, and turns the values
 * back into JSON for saving. Each init method replaces the current definitions and values and sets
 * which fixed record type the form is editing.
 *
 * Holds a dynamic form as a list of item definitions, their values, and an item_id-to-position
 * index, and reports build and edit events through DynaObjListener.
 *
 * Builds the list of dynamic form items and their values from server data, and reports progress
 * and changes through DynaObjListener. items and itemIndexMap are kept in step: each item id maps
 * to that item's position in items.
 */
public class DynaObj {

    // Callbacks from the dynamic object to the view that shows it
    /**
     * Callbacks from the dynamic object to its host view. Row arguments are item indexes.
     *
     * Callbacks from the form model to the screen that shows it. Positions passed here are indexes
     * into the shown value list.
     *
     * Callbacks from form building and editing. Every method is required, so implementers must
     * supply all of them.
     *
     * Callbacks from DynaObj to the screen that shows the form. Indexes refer to positions in
     * items.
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
        default void onItemBound(int row, ItemDynaObjItem mItem) {}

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
        default void onRefresh() {}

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
        /**
         * This method and the default methods after it have empty bodies, so an implementer
         * overrides only the ones it needs. None of the methods declared in this class calls them
         * directly.
         */
        default void onItemClick(int position) {}

        default void onItemChanged(int position, ItemDynaObjItem item) {}

        default void onItemEnableChanged(int position, boolean enable) {}

        default void onRefreshRequested() {}

        default void onInputFinished() {}

        default void onItemLongClick(int position) {}

        default void onItemVisibleChanged(int position, boolean visible) {}

        default void onItemTextChanged(int position, String text) {}

        default void onLayoutChanged() {}

        default void onImageClick(int position, ImageView imageView) {}

        default void onPickDate(int position) {}

        default void onPickTime(int position) {}

        default void onPickFile(int position) {}

        default void onValueSaved(ItemDynaObjValue value) {}

        default void onScanRequested(int position) {}

        default void onValueCleared(ItemDynaObjValue value) {}

        default void showTooltip(View view, String text) {}
        /**
         * Called from checkInputFail with the cachedList index of the field holding an
         * out-of-range number and the message NumberAttrFilter built. It fires when another view
         * is touched while that error is still pending.
         */
        void onInputFail(int position, String message);
        /**
         * Called by addFileItem with the index it received, both when a value row was updated and
         * when the file was only registered in files. In the second case the index may be negative
         * or point to no row.
         */
        void onFileAdded(int position);

		public default void onItemUpdated(int i) {}

        default void onItemDeleted(int rowIndex) {}
            /**
         * The loading message shown through showLoading can be closed.
         */
        void hideLoading();

        /**
         * An option item whose choices come from a server list (users or items) was tapped; the
         * screen shows that list.
         */
        void onOptionListClick(int row, ItemDynaObjItem item);

        /**
         * A message about the view the user tapped.
         */
        void showMessage(View view, String message);
    }


    //常數-----------
    public static final String TAG = "DynaObj";
    /**
     * Must be an Activity, because dialogs and toasts are posted with ((Activity)
     * context).runOnUiThread and that cast throws for any other kind of context. It is also the
     * source of every string, drawable and integer resource used here.
     */
    Context context;
    /**
     * Application object, taken from the context in the constructor. getAttrValue reads saved
     * login and user settings from it, and the constructor resets two watermark parameters on it.
     */
    private AppMain appMain;
    // 動態物件「項目」列表
    // classdef
    List items;
    // 動態物件「值」列表
    // dataobj
    private List values;

    //用來標示此field_code是在item的第n個位置
    private HashMap itemIndexMap;

    private final int defaultIndex = 0;
    private final String dataKey = "<IMG>";

    /**
     * Last toast returned by DynaObjUtility.showToast. It is handed back on every later call, so
     * every message in this class goes through this one reference.
     */
    Toast toast = null;
    private HashMap optionCache = new HashMap();
    /**
     * Visible subset of values, rebuilt by buildShownValues. Row views, listener callbacks,
     * updateShownValue and updateListValue all use positions in this list, and each entry's
     * app_source_idx points back into values. It stays null until buildShownValues first runs with
     * shown set to true.
     */
    private List cachedList = null;
    /**
     * Option lists loaded by loadItems, stored as ItemListData lists. Item-data lists are keyed by
     * option id and item lists by the request type. buildSelectListData reads a list from here
     * after a successful load. A new load replaces the entry, and entries are never removed.
     */
    HashMap fileLoaders = new HashMap();

    // k:fileID, v:ItemLoadImage
    HashMap images = new HashMap();
    /**
     * Numeric limits per item id, collected by applyItemAttrs from the num_round, num_min and
     * num_max attributes. bindItemView installs a NumberAttrFilter for Number items found here, in
     * place of the plain length filter.
     */
    HashMap numAttrsMap = new HashMap();
    /**
     * Dependency index read by resetFormula. The key is a source item id; the value is a HashMap
     * whose keys are the ids of the items that depend on it, taken from field_id or
     * form_cond_items attributes. Example: an item B whose form_cond_items names A gives {A: {B:
     * B}}, so a change to A blanks B. resetState does not clear this map.
     */
    HashMap fieldItemsMap = new HashMap();
    /**
     * Item definitions by item id, filled by bindExtDataItems and read through getDefineMap when a
     * contact row lists its extra fields. resetState does not clear it, so definitions from
     * earlier calls stay until an entry with the same id overwrites them. Insertion order sets the
     * order of the listed extra fields.
     */
    private Map attrsMap = new LinkedHashMap();

    Thread loadThread;

    /**
     * Set to true when the clear icon of a text field is tapped. afterTextChanged only reads it.
     */
    boolean changed = false;

    /**
     * False only while createView binds a row. The checkbox, text, touch and country handlers
     * return early while it is false, so setText and setChecked calls made during binding are not
     * stored as user edits.
     */
    boolean creatingView = true;
    // ----
    private boolean modified = false;

    /**
     * 動態物件資料型態
     *
     * Which fixed record layout the form was last built from. The init methods set it after
     * resetState().
     *
     * Kind of form currently built. The company init sets cust_company.
     *
     * Kind of data the object was last initialized from. It is set by each init method after the
     * reset.
     */
    private enum emDynaType {
        /**
         * bindItemView switches on ordinals, so the order of these constants matters: cust_company
         * is 1, address 4, phone 5 and e_account 6. Inserting or reordering a constant changes
         * which hint text each form shows.
         */
        cust_personal, cust_company, contact_list, contact, address, phone, e_account, none,
    }

    /**
     * Holds none after resetState until an init method sets its own kind. isSpecialField and the
     * hint choices in bindItemView read it.
     */
    private emDynaType dynaType = emDynaType.none;

    /**
     * Message for a number outside its allowed range. NumberAttrFilter.filter sets it and
     * resetInputFail clears it. While it is non-empty, clear icons, file taps and image taps on
     * other fields are blocked until the number is corrected.
     */
    private String inputFail = "";
    /**
     * Set when a field loses focus while inputFail is pending. The next focus gain consumes it and
     * sends focus back through focusNumberField.
     */
    private boolean changed2 = false;
    /**
     * EditText that lost focus holding an out-of-range number. checkInputFail falls back to it
     * when it is called with a null view.
     */
    private EditText failedEditText = null;
    /**
     * cachedList index of the field whose number is out of range, or -1 when there is none.
     * NumberAttrFilter records it from focusedView only while it is still negative, so the first
     * failing field keeps it until resetInputFail runs.
     */
    private int failedShowIdx = -1;
    private View currentView = null;
    private View previousView = null;

    // k:fileID, v:ItemAppFile
    HashMap files = new HashMap();
    /**
     * Host callbacks passed to the constructor. The init methods and every row handler report
     * through it.
     */
    DynaObjListener listener;
    /**
     * Time of the last ACTION_DOWN on an image row, compared on later touch events to tell a long
     * press from a tap.
     */
    private long lastClickTime = 0;

    /**
     * Sets the display language for the context, clears two watermark parameters in the
     * application object, and creates the AppAsyncCall that loadItems uses for requests.
     */
    public DynaObj(Context context, DynaObjListener listener) {
        this.context = context;
        AppUtility.setShowLanguage(context);

        appMain = (AppMain) context.getApplicationContext();
        // Both watermark parameters are reset to empty each time a DynaObj is created, before any
        // form is built.
        appMain.setParam(AppUtility.ParamKey.for_save_watermark_cust_name_savep, "", true, true);
        appMain.setParam(AppUtility.ParamKey.for_save_watermark_job_pi_info, "", true, true);

        this.listener = listener;
        // Created without the second constructor argument. loadItems uses this instance to run
        // item-data and item-list calls, which return their response directly to the caller.
        asyncCall = new AppAsyncCall(context, null);
    }

    /**
     * Builds the choice list for an option item and returns a map under three emBuildListReturn
     * codes: the list, which is null on failure; the entry whose key equals objXMLSelectData, used
     * for scanned codes; and the names of the condition fields for the not-found message. Linkage
     * items read rows from the offline database, and other items use their own option lists or a
     * list loaded through loadItems. Entries whose key appears in objSelectedData are marked as
     * selected.
     */
    private HashMap buildSelectListData(ItemDynaObjItem objDataItem, List objSelectedData, String objXMLSelectData, String DataShowType, boolean bItemNameIsShow) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "buildSelectListData");
        HashMap map = new HashMap();

        List res = null;
        ItemListData valItem = null;
        String err_msg = "";

        // A null item returns an empty map, so callers read null for all three keys and show
        // nothing.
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
                // Without condition columns the query receives null arguments. Otherwise
                // buildSelectValues resolves each form_cond_items entry, in order, to a current
                // value or a def: default.
                if (isBlank(src_cond_cols) == false) {
                    form_cond_item_value = buildSelectValues(form_cond_items, 0, form_cond_items_def);
                }

                JSONArray tempData = null;

                // 3.1 取得項目中是否有元件紀錄
                try {
                    // Each returned row supplies its src_show_col column as the key, the subject
                    // and the shown text alike.
                    tempData = OfflineDBObject.queryTableData(context, src_table, src_show_col, src_cond_cols, form_cond_item_value, cond_operator);

                    res = new ArrayList();
                    if (tempData != null) {
                        for (int j = 0; j < tempData.length(); j++) {
                            ItemListData listItem = new ItemListData();
                            JSONObject object = tempData.getJSONObject(j);
                            listItem.setKey(object.getString(src_show_col));
                            listItem.setSubject(object.getString(src_show_col));
                            listItem.setShowData(object.getString(src_show_col));
                            listItem.setIsSelect(false);
                            if (objSelectedData != null) {
                                for (int k = 0; k < objSelectedData.size(); k++) {
                                    if (isEqualIgnoreCase(((ItemListData) objSelectedData.get(k)).getKey(), listItem.getKey())) {
                                        listItem.setIsSelect(true);
                                        break;
                                    }
                                }
                            }
                            res.add(listItem);
                            // The loop stops at the first row whose key matches objXMLSelectData.
                            // That row is therefore the last entry of res, and later rows are not
                            // added.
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
                    // Any exception leaves err_msg set. When a listener is present the list then
                    // becomes null, which callers treat as no list at all rather than an empty
                    // one, so neither a dialog nor a toast appears.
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

            // nonedef means the item carries its own choices. Any other option id names a list
            // that has to be loaded.
            if (objOption == DynaObjUtility.emOptionId.nonedef) {
                // 一般元件

                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "一般元件");

                // 1.包入資料
                res = new ArrayList();
                // 2.資料處理
                if (objDataItem.getItem_type() == ItemDynamicItems.ItemType.CheckBox) {
                    // CheckBox items take their choices from select2_list (id and text); other
                    // item types use option_list (value and text).
                    for (int k = 0; k < objDataItem.getSelect2_list().size(); k++) {
                        ItemListData listItem = new ItemListData();
                        listItem.setKey(objDataItem.getSelect2_list().get(k).getId());

                        // With bItemNameIsShow the subject is the text alone. Otherwise it is
                        // id:text, or only the id when text and id match ignoring case. Example:
                        // id A1 with text Red gives the subject A1:Red.
                        String sSubject = "";
                        // 是否顯示ID
                        if (bItemNameIsShow) {
                            sSubject = objDataItem.getSelect2_list().get(k).getText();
                        } else {
                            if (objDataItem.getSelect2_list().get(k).getText().equalsIgnoreCase(objDataItem.getSelect2_list().get(k).getId())) {
                                sSubject = objDataItem.getSelect2_list().get(k).getId();
                            } else {
                                sSubject = objDataItem.getSelect2_list().get(k).getId() + ":" + objDataItem.getSelect2_list().get(k).getText();
                            }
                        }

                        String sShowData = "";
                        // DataShowType t puts the text into the field; any other value puts the
                        // id.
                        if (DataShowType.equalsIgnoreCase("t")) {
                            sShowData = objDataItem.getSelect2_list().get(k).getText();
                        } else {
                            sShowData = objDataItem.getSelect2_list().get(k).getId();
                        }

                        listItem.setSubject(sSubject);
                        listItem.setShowData(sShowData);
                        listItem.setIsSelect(false);
                        if (objSelectedData != null) {
                            for (int j = 0; j < objSelectedData.size(); j++) {
                                if (((ItemListData) objSelectedData.get(j)).getKey().equalsIgnoreCase(listItem.getKey())) {
                                    listItem.setIsSelect(true);
                                    break;
                                }
                            }
                        }
                        res.add(listItem);
                        if (objXMLSelectData != null && objXMLSelectData.equalsIgnoreCase(listItem.getKey())) {
                            valItem = listItem;
                            break;
                        }
                    }
                } else {
                    // Without an option list the map is returned holding the empty list created
                    // above, so callers report that no data was found.
                    if (objDataItem.getOption_list() == null) {
                        map.put(DynamicDataObject.emBuildListReturn.DATA_OBJECT_LIST_ITEM.getCode(), res);
                        map.put(DynamicDataObject.emBuildListReturn.DATA_OBJECT_QRCODE.getCode(), valItem);
                        map.put(DynamicDataObject.emBuildListReturn.DATA_ARG_FIELD_NAME.getCode(), sItemName);
                        return map;
                    }
                    // Entries built from option_list are never marked from objSelectedData; only
                    // the objXMLSelectData match is looked up.
                    for (int k = 0; k < objDataItem.getOption_list().size(); k++) {

                        ItemListData listItem = new ItemListData();

                        listItem.setKey(objDataItem.getOption_list().get(k).getValue());

                        String sSubject = "";
                        // 是否顯示ID
                        if (bItemNameIsShow) {
                            sSubject = objDataItem.getOption_list().get(k).getText();
                        } else {
                            if (objDataItem.getOption_list().get(k).getText().equalsIgnoreCase(objDataItem.getOption_list().get(k).getValue())) {
                                sSubject = objDataItem.getOption_list().get(k).getValue();
                            } else {
                                sSubject = objDataItem.getOption_list().get(k).getValue() + ":" + objDataItem.getOption_list().get(k).getText();
                            }
                        }

                        String sShowData = "";
                        if (DataShowType.equalsIgnoreCase("t")) {
                            sShowData = objDataItem.getOption_list().get(k).getText();
                        } else {
                            sShowData = objDataItem.getOption_list().get(k).getValue();
                        }

                        listItem.setSubject(sSubject);
                        listItem.setShowData(sShowData);
                        listItem.setIsSelect(false);

                        res.add(listItem);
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

                // get_ItemList and unrecognised API names give false without making any request;
                // the other names go through loadItems.
                if (isEqualIgnoreCase(objOption.getUse_api(), "get_ItemList")) {
                    isSuccess = false;
                } else if (isEqualIgnoreCase(objOption.getUse_api(), "get_ItemData")) {
                    isSuccess = loadItems(AppApiUtility.AppAsyncTaskCode.tc_GetItemData, sOption_id);
                } else if (isEqualIgnoreCase(objOption.getUse_api(), "get_UserList")) {
                    isSuccess = loadItems(AppApiUtility.AppAsyncTaskCode.tc_GetUserListTask, sOption_id);
                } else {
                    isSuccess = false;
                }

                // A failed load returns a null list and a null match, so callers show neither a
                // dialog nor a not-found message.
                if (isSuccess == false) {
                    res = null;
                    valItem = null;

                    map.put(DynamicDataObject.emBuildListReturn.DATA_OBJECT_LIST_ITEM.getCode(), res);
                    map.put(DynamicDataObject.emBuildListReturn.DATA_OBJECT_QRCODE.getCode(), valItem);
                    map.put(DynamicDataObject.emBuildListReturn.DATA_ARG_FIELD_NAME.getCode(), sItemName);
                    return map;
                }

                // loadItems stores item-data lists under the key it was given, which is the option
                // id here, so the cached list is found under that id.
                List cachedList2 = (List) fileLoaders.get(objDataItem.getOption_id());

                // Selection flags are set on the cached ItemListData objects themselves and are
                // never reset, so they carry over to later calls that use the same cached list.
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
                                break;
                            }
                        }
                        res = cachedList2;
                    } else {
                        res = cachedList2;
                    }
                } else {
                    // For non-checkbox items only the objXMLSelectData match is looked up, and
                    // only when objSelectedData is non-null. res is the cached list in both
                    // branches.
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
     * EditText that last gained focus. The touch handler lets its clear icon work even while an
     * input error is pending, and NumberAttrFilter reads its index when a value goes out of range.
     */
    private View focusedView;
    private View pendingFocusView;
    /**
     * When true, checkInputFail reports the pending error even for taps on the failing field
     * itself.
     */
    private boolean alwaysNotifyFail;

    /**
     * Blanks the row 0 value and show value of every item that depends on sItem_id in
     * fieldItemsMap, then repeats the walk for each of their dependents. Example: with {A:{B}} and
     * {B:{C}}, a change to A clears B and then C. loop counts the depth; once it exceeds 50 a
     * toast is shown and the walk stops, which ends cycles such as A depending on B while B
     * depends on A.
     */
    private void resetFormula(String sItem_id, int loop) {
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
                    // Only the row_sn 0 value of each dependent is cleared; other rows of a
                    // multi-row item keep their contents.
                    ItemDynaObjValue value = findValue(sKey, 0);
                    value.setItem_value("");
                    value.setApp_show_value("");
                    resetFormula(sKey, loop + 1);
                }
            }
        }
    }

    /**
     * Creates the value entries for one item definition and appends them to values, each with
     * app_source_idx set to its position at that moment. Multi-row fields get a header row 0 plus
     * one row per stored entry. Mobile phone values are split into country code and number. Option
     * fields get a show value resolved to option names. Everything else copies item_value.
     */
    private void addItemValues(ItemDynaObjItem objItem) {
        // asd_field_m items start with a row 0 entry holding the whole serialized list, followed
        // by rows 1..n parsed from it. Example: a tel value holding two phones yields rows 0, 1
        // and 2, and rows 1 and 2 each hold one serialized phone.
        if (objItem.getItem_type() == ItemDynamicItems.ItemType.asd_field_m) {
            DynaObjUtility.emDynaObj_SPFieldID item_id = DynaObjUtility.emDynaObj_SPFieldID.getSPFieldID(objItem.getItem_id());
            ItemDynaObjValue spItemValue = new ItemDynaObjValue();
            spItemValue.setItem_id(objItem.getItem_id());
            spItemValue.setItem_field_id(objItem.getItem_field_id());
            spItemValue.setItem_type(objItem.getItem_type());

            spItemValue.setItem_value(objItem.getItem_value());
            spItemValue.setRow_sn(0);
            // 提供app直接顯示使用
            spItemValue.setApp_show_value(objItem.getItem_value());
            spItemValue.setApp_source_idx(values.size());
            values.add(spItemValue);
            // The special field id selects the parser. Ids other than tel, address_road and
            // account get only the row 0 entry.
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
            // item_value keeps the full stored string, while the parsed country code goes to
            // app_phone_contry and the local number to the show value. Example: +81-312, when +81
            // is the first matching code in phoneCodes, gives country +81 and show value 312.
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
            // cust_type, cust_sales and dept_id values arrive as serialized ItemCusthist objects,
            // because the dynamic init methods convert server codes into that form. Here they are
            // split back into codes for item_value and names for the show value, joined with
            // strDOT for CheckBox items.
            if (isEqualIgnoreCase(objItem.getItem_id(), "cust_type"))
            {
                String item_value = "";
                String text_value = "";
                // A blank stored value leaves both item_value and the show value empty.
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
                                item_value += (isBlank(item_value)) ? "" : AppConfig.strDOT;
                                item_value += item.getType_id();

                                text_value += (isBlank(text_value)) ? "" : AppConfig.strDOT;
                                text_value += item.getType_name();
                            }
                            break;
                        case RadioBox:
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
                // Other option fields keep item_value as stored and look up each code's text.
                // Codes without a match are shown as the code itself. Example: codes A and B where
                // only A maps to Apple give the show value Apple, strDOT, B.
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
                            // A RadioBox code is replaced by its option text only when option_list
                            // has a matching value; otherwise the code itself is shown.
                            if (objItem.getOption_list() != null)
                            {
                                for (ItemDynamicItemOptions mItemDynamicItemOptions : objItem.getOption_list())
                                {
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

            // The position is taken before adding, so app_source_idx equals the index of this
            // entry in values.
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
            // Image values are reported through onImageValueLoaded and file values through
            // onValueUpdated right after they are added.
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

    /**
     * An is_hidden attribute, when present, decides on its own, and the item is hidden only for Y.
     * Items without that attribute fall back to is_hide. Example: is_hidden N together with
     * is_hide Y is shown. buildShownValues applies the same rule.
     */
    private boolean isItemHidden(final ItemDynaObjItem mItemDynaObjItem)
    {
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

    /**
     * Empties items, itemIndexMap and values in place, creating them on first use, and sets
     * dynaType to none. The same list objects are kept, so lists returned earlier by getItems or
     * getValues show the cleared contents. cachedList, fieldItemsMap, numAttrsMap, attrsMap, files
     * and images are left as they are.
     */
    private void resetState() {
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

    /**
     * True when key is one of the emDynaObj_SPFieldID codes; such items are drawn by the special
     * branch of bindItemView. tel is the exception on company forms: its case returns false for
     * cust_company, and for other form kinds it falls through to default and returns true.
     */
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

    /**
     * Opens the selection dialog for an option field shown in an EditText. The current selection
     * is rebuilt from item_value and app_show_value split on strDOT. An empty choice list shows a
     * toast naming the condition fields; a null list shows nothing.
     */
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
            if (mItemDynaObjValue != null && !isBlank(mItemDynaObjValue.getItem_value()))
            {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "procCheckBoxClick.mItemDynaObjValue.getItem_value=" + mItemDynaObjValue.getItem_value());
                String[] key_list = mItemDynaObjValue.getItem_value().split(AppConfig.strDOT, -1);
                String[] show_list = mItemDynaObjValue.getApp_show_value().split(AppConfig.strDOT, -1);
                selectList = new ArrayList<>();
                // The preselection is built only when both strings split into the same number of
                // parts. A count mismatch, for example from a show value that itself contains
                // strDOT, leaves it empty.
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

            final List<ItemListData> objectList = (List<ItemListData>) retMap.get(DynamicDataObject.emBuildListReturn.DATA_OBJECT_LIST_ITEM.getCode());
            final String message;
            String mArgStr = (String) retMap.get(DynamicDataObject.emBuildListReturn.DATA_ARG_FIELD_NAME.getCode());
            if (objectList != null)
            {
                // The dialog is posted to the UI thread, so it works whichever thread built the
                // list.
                if (objectList.size() > 0)
                {
                    ((Activity) context).runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {

                            new DialogFactory().createSelectDialogWithLimit(context, item.getItem_name(), objectList,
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

    /**
     * Offers every entry of DynaObjUtility.phoneCodes as key, subject and shown text in a
     * selection dialog bound to the country EditText.
     */
    private void showMobileCountryList(View v)
    {
        if (v instanceof EditText)
        {
            final EditText editText = (EditText) v;
            List<ItemListData> cityList = new ArrayList<>();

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

                    new DialogFactory().createSelectDialogWithLimit(context, context.getString(R.string.cust_field_mobile_country), cityList,
                            editText, true, true, 3,
                            false, 5000, null).show();
                }
            });
        }
    }

    /**
     * Handles a tap or a scan on a single-choice field. It builds the choice list and then either
     * applies a scanned code directly or opens the selection dialog.
     */
    final void onEditTextChanged(View v, final ItemDynaObjItem item)
    {
        if (v instanceof EditText)
        {
            final EditText editText = (EditText) v;

            // select datalist
            String tag_opt_levelStr = (String) editText.getTag(R.id.tag_opt_level);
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

            // Fields whose tag_opt_level is above 1 are skipped. A missing or non-numeric tag
            // counts as 0, so those fields proceed.
            if (opt_level <= 1)
            {
                //需要进行资料变化,調整層數少於過濾掉切換行為
                String qrCodeData = (String) editText.getTag(R.id.tag_qrcode_data);
                boolean isQrCode = false;
                // tag_qrcode_data holds a scanned value. It is cleared before use, so each scan is
                // applied once and a later tap opens the dialog instead.
                if (qrCodeData != null)
                {
                    isQrCode = true;
                }
                editText.setTag(R.id.tag_qrcode_data, null);
                // tag_dynamic_opt_return chooses what the field shows, t for the text and anything
                // else for the id; it defaults to t.
                String dataKey = (String) editText.getTag(R.id.tag_dynamic_opt_return);
                if (dataKey == null)
                {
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
                        // A scan with a matching entry sets tag_Signle and the field text on the
                        // UI thread. The RadioBox branch of onTextChanged in setEditTextEvent then
                        // reads tag_Signle and stores its key and subject. A scan without a match
                        // goes to setRadioDataNotFind with the scanned value.
                        if (isQrCode)
                        {
                            if (mItemListDataQRCode != null)
                            {
                                // The single match is checked against the same 5000 limit that is
                                // printed in the too-long message. When it exceeds the limit,
                                // tag_Signle is cleared and the text is left unchanged.
                                List<ItemListData> singleDatas = new ArrayList<>();
                                singleDatas.add(mItemListDataQRCode);
                                //超過KB大小時
                                if (DialogFactory.isTextTooLong(singleDatas, null, 5000, ""))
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

                                    new DialogFactory().createSelectDialogWithLimit(context, item.getItem_name(), objectList,
                                            editText, true, true, 3,
                                            false, 5000, null).show();
                                }
                            });
                        }
                    }
                    else
                    {
                        // Blank field names give the generic not-found message; otherwise the
                        // names are inserted into the message.
                        if (isBlank(mArgStr))
                        {
                            message = context.getResources().getString(R.string.report_msg_list_extend_data_not_found);
                        }
                        else
                        {
                            // Each comma in the name list is followed by a line break in the
                            // message.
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

    /**
     * Returns str repeated repeat times. null stays null, and repeat of 0 or less gives an empty
     * string. Example: ("9", 3) gives 999. NumberAttrFilter uses it to build the decimal part of
     * its default limits.
     */
    private static String repeatString(final String str, final int repeat)
    {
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

    /**
     * Splits text on the regular expression with limit -1, so empty trailing parts are kept, and
     * returns the parts as a JSONArray. Example: splitting 1,2, on a comma gives ["1","2",""].
     * Blank text gives an empty array.
     */
    private JSONArray splitToJsonArray(String text, String regular)
    {
        JSONArray jsonArray = new JSONArray();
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

    /**
     * Maps a stored type code to its localized label through emTypeValue. Unknown codes are
     * returned unchanged, so the show value falls back to the raw code.
     */
    private String getTypeLabel(String src)
    {
        DynaObjUtility.emTypeValue item = DynaObjUtility.emTypeValue.getEmTypeValue(src);

        return item != null ? context.getString(item.getCode_id()) : src;
    }

    /**
     * Indexes the item definitions by id into attrsMap and fills in name, list flag and definition
     * on every extra-data entry of the given contacts whose id is known. When lstItems is null or
     * empty nothing changes. The returned map is the shared field itself, not a copy.
     */
    private Map bindExtDataItems(List junk_lstContacts, List lstItems)
    {
        // 若外部進來的資料不為null，表示item有資料，若item沒資料而客戶有擴展欄位資料，是不存在的
        if (lstItems != null && lstItems.size() > 0)
        {
            // 以item_id做索引KEY
            for (ItemDynaObjItem mItemDynaObjItem : (List<ItemDynaObjItem>) lstItems)
            {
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
                            // Extra-data entries whose id has no definition keep their own name
                            // and flags.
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


        return attrsMap;
    }

    /**
     * Requests an option list, converts it to ItemListData entries and caches it in fileLoaders.
     * It returns true only for status 0. Only the item-data and item-list codes are handled; any
     * other code returns false without a request.
     */
    private boolean loadItems(AppApiUtility.AppAsyncTaskCode code, String key) {
        List list = null;
        boolean b = false;
        switch (code) {
            case tc_GetItemData:
                final InfoGetItemData response = asyncCall.runGet_ItemData(code, key, true);
                // Status 0 is success. Any other status except -2 shows the server message in an
                // error dialog on the UI thread, while -2 returns false without a dialog.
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
                // A failed call leaves any earlier cached list for the key in fileLoaders.
                if (list != null) {
                    fileLoaders.put(key, list);
                }
                break;
            case tc_GetItemList:
                // For item lists the key is a serialized ParamGetItemList, and the result is
                // cached under that parameter's type rather than under the key.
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

    /**
     * Wires the add button of a multi-row header. i is an item index in items, not a cachedList
     * index, and is passed on to onItemSelected.
     */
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

    /**
     * Stores Y or N as both value and show value of cachedList entry i, then reports
     * onDataChanged. A failure message from updateShownValue is shown as a toast.
     */
    private void setCheckBoxEvent(CheckBox cbData, final int i) {
        cbData.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                TraceUtility.TraceType tt = TraceUtility.TraceType.verbose;
                String tag = TAG;
                TraceUtility.traceData(tt, tag, "cbData.isChecked=" + isChecked);
                TraceUtility.traceData(tt, tag, "cbData.isChangeCheck=" + creatingView);
                // Changes made while createView binds the row, such as restoring the saved check
                // state, are ignored here.
                if (!creatingView) {
                    return;
                } else {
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

    /**
     * Makes the country-code field tap-only and opens the phone-code list when it is tapped. Its
     * tag holds the cachedList index. Each text change, including a code chosen from the list, is
     * passed to setPhoneValue together with the field's text and the stored show value.
     */
    private void setCountryDataEvent(final EditText etData, final int i) {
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

                // A missing or non-numeric index tag reads as -1, and the field then receives a
                // parameter-error text instead of opening the list.
                if (creatingView && DynaObjUtility.isIntervalElapsed(new Date().getTime())) {
                    int iIdx = getIntTag(etData, R.id.tag_value_show_idx);
                    if (iIdx >= 0) {
                        showMobileCountryList(view);
                    } else {
                        listener.setViewText(view, context.getString(R.string.err_msg_param_error));
                    }
                }
            }
        });

        // Only the text change is acted on; the before and after callbacks only trace.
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

                    setPhoneValue(iIdx, sData, sCountry);
                }
            }
        });
    }

    /**
     * Delete button of a multi-row summary. It reports focusItem with the cachedList index after
     * DynaObjUtility.isIntervalElapsed accepts the current time.
     */
    private void setButtonEvent(ImageView imageView, final int iPosition) {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DynaObjUtility.isIntervalElapsed(new Date().getTime())) {
                    if (listener != null) {
                        listener.focusItem(iPosition);
                    }
                }
            }
        });
    }

    /**
     * Converts option entries into ItemListData. With defineText the subject is the text alone;
     * otherwise it is value:text, or only the value when the two match ignoring case. Example:
     * value 7 and text Mobile give 7:Mobile. showText chooses whether the field shows the text or
     * the value.
     */
    private List convertOptions(List items, boolean showText, boolean defineText) {
        List list = new ArrayList();
        for (int i = 0; i < items.size(); i++) {
            ItemListData data = new ItemListData();
            data.setKey(((ItemDynamicItemOptions) items.get(i)).getValue());
            String sText = defineText ? ((ItemDynamicItemOptions) items.get(i)).getText() : (((ItemDynamicItemOptions) items.get(i)).getText().equalsIgnoreCase(((ItemDynamicItemOptions) items.get(i)).getValue()) ? ((ItemDynamicItemOptions) items.get(i)).getValue() : ((ItemDynamicItemOptions) items.get(i)).getValue() + ":" + ((ItemDynamicItemOptions) items.get(i)).getText());
            data.setSubject(sText);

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

    /**
     * Installs the click, touch, text and focus handlers of an input row. i is the item index in
     * items and iValue_show_idx the cachedList index; both are stored as string tags. The handlers
     * read the show index back from the view, so a recycled view follows whichever row bound it
     * last. isReturnText is handed on to DynaObjClickListener.
     */
    private void setEditTextEvent(final EditText etData, final int i, int iValue_show_idx, boolean isReturnText) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setEditTextEvent");
        etData.setTag(R.id.tag_obj_idx, String.valueOf(i));
        etData.setTag(R.id.tag_value_show_idx, String.valueOf(iValue_show_idx));
        ItemDynaObjItem objItem = (ItemDynaObjItem) items.get(i);
        if (objItem != null) {
            etData.setTag(R.id.tag_Field_type, objItem.getItem_type());
        }
        // From API 29 the cursor drawable can be set directly.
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
        // Taps are handled by DynaObjClickListener, which receives this DynaObj and the field.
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
                    // A pending number error blocks the clear icon on every field except the one
                    // that currently has focus.
                    boolean isFail = inputFail.equalsIgnoreCase("") ? false : true;
                    if (focusedView == view) {
                        isFail = false;
                    }

                    final EditText editText = (EditText) view;
                    TraceUtility.traceData(tt, tag, "onTouch.isFail=" + isFail);

                    // A tap on the right-hand drawable clears the field
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        if (editText.getCompoundDrawables()[2] != null) {
                            // A touch counts as a clear when its x lies inside the right padding
                            // area, which holds the compound drawable. Example: a width of 400
                            // with a total right padding of 60 accepts x values above 340 and
                            // below 400.
                            boolean isClear = motionEvent.getX() > (editText.getWidth() - editText.getTotalPaddingRight()) && motionEvent.getX() < editText.getWidth();
                            TraceUtility.traceData(tt, tag, "onTouch.touchable=" + isClear);
                            if (isClear && !isFail) {
                                changed = true;
                                ItemDynamicItems.ItemType itemType = (ItemDynamicItems.ItemType) editText.getTag(R.id.tag_Field_type);
                                // Multi-line text asks for confirmation first, in a dialog that
                                // cannot be dismissed by touching outside it; other field types
                                // are cleared at once.
                                if (itemType != null && itemType == ItemDynamicItems.ItemType.MutliText) {
                                    AlertDialog alertDialog = new AlertDialog.Builder(context).setTitle(R.string.dlg_ConfirmTitle).setMessage(R.string.msg_isClearData).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            TraceUtility.TraceType tt = TraceUtility.TraceType.verbose;
                                            String tag = TAG;
                                            TraceUtility.traceData(tt, tag, "setOnTouchListener.AlertDialog.editText.clear");
                                            // Clearing also drops the selection, locate and return
                                            // tags, so a later text change cannot reapply an old
                                            // selection. Empty value and show value are written
                                            // through updateShownValue.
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
                    // Returns false so normal touch handling, including the click listener, still
                    // runs.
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
                // On an enabled field the right drawable appears only while the field has text,
                // and it serves as the clear icon. When the field has none yet, bi5_blue is used.
                // Disabled fields keep whatever drawables they already have.
                if (etData.isEnabled()) {
                    Drawable drawable = etData.getCompoundDrawables()[2];
                    if (drawable == null) {
                        drawable = context.getResources().getDrawable(R.drawable.bi5_blue);
                    }

                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    Drawable drawable2 = (s.length() > 0) ? drawable : null;
                    etData.setCompoundDrawables(etData.getCompoundDrawables()[0], etData.getCompoundDrawables()[1], drawable2, etData.getCompoundDrawables()[3]);
                }

                // tag_field_next links a dependent field. It is cleared on every change and
                // enabled only while this field has text.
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

                // Refreshes only the formatted number caption; the value itself is stored in
                // onTextChanged.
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
                        // How the new text becomes a value depends on the value's type. Selections
                        // come from tags set by the dialogs, mobile numbers go through
                        // setPhoneValue, and plain text is stored as both value and show value.
                        switch (mItem_ShowValue.getItem_type()) {
                            case RadioBox:
                                // tag_Signle is consumed here, so a RadioBox text change without a
                                // fresh selection is not stored.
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
                                // Selected entries are joined with strDOT, keys into the value and
                                // subjects into the show value. Example: keys A and B with
                                // subjects Apple and Banana give A, strDOT, B and Apple, strDOT,
                                // Banana. tag_Multi is cleared afterwards.
                                List list = (List) etData.getTag(R.id.tag_Multi);
                                if (list != null) {
                                    for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
                                        ItemListData mItem = (ItemListData) iterator.next();
                                        sShowValue = sShowValue + (isBlank(sShowValue) ? "" : AppConfig.strDOT) + mItem.getSubject();
                                        sValue = sValue + (isBlank(sValue) ? "" : AppConfig.strDOT) + mItem.getKey();
                                    }
                                    etData.setTag(R.id.tag_Multi, null);
                                } else {
                                    isUpdate = false;
                                }
                                break;
                            // isUpdate is set to false because setPhoneValue has already written
                            // both the shown entry and the source entry.
                            case asd_field_mobile_phone:
                                sShowValue = etData.getText().toString();
                                String sCountry = mItem_ShowValue.getApp_phone_contry();

                                setPhoneValue(iIdx, sCountry, sShowValue);
                                isUpdate = false;
                                break;
                            default:
                                sShowValue = etData.getText().toString();
                                // Text equal to the stored show value, ignoring case, is not
                                // written again, so a change in letter case alone is not stored.
                                if (isEqualIgnoreCase(mItem_ShowValue.getApp_show_value(), sShowValue)) {
                                    isUpdate = false;
                                    break;
                                }
                                sValue = sShowValue;
                        }
                        if (isUpdate) {
                            // Emptying the address field clears the address and both coordinates
                            // through applyMapLocation instead of a plain update.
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

                // The cursor is shown only while a focusable field has focus.
                if (v.isFocusable() || v.isFocusableInTouchMode()) {
                    try {
                        if (v.isFocusable() || v.isFocusableInTouchMode()) {
                            ((EditText) v).setCursorVisible(hasFocus);
                        }
                    } catch (Exception ex) {
                    }
                }

                // On focus gain the formatted caption is hidden, so the raw number is edited. If a
                // field was left holding an out-of-range number, focusNumberField sends focus back
                // to it or tells the listener.
                if (hasFocus) {
                    formatThousandsSeparator(etData, true);
                    focusedView = v;
                    if (changed2) {
                        TraceUtility.traceData(tt, tag, "etNumberFail.tag_value_show_idx=" + getIntTag((EditText) focusedView, R.id.tag_value_show_idx));
                        changed2 = false;
                        if (v.isFocusable() || v.isFocusableInTouchMode()) {
                            pendingFocusView = v;
                        }
                        focusNumberField(failedEditText, true);
                    }
                } else if (!hasFocus) {
                    // On focus loss with inputFail set, the failing field, or any field when none
                    // is recorded yet, is remembered and the message is shown. Leaving the
                    // recorded failing field after the error has cleared forgets it.
                    if (!isBlank(inputFail)) {
                        if(failedEditText == null || getIntTag((EditText) v, R.id.tag_value_show_idx) == failedShowIdx) {
                            failedEditText = (EditText) v;
                            changed2 = true;
                            toast = DynaObjUtility.showToast(context, toast, inputFail);
                            pendingFocusView = null;
                        }
                    } else {
                        if (getIntTag((EditText) v, R.id.tag_value_show_idx) == failedShowIdx) {
                            failedEditText = null;
                            failedShowIdx = -1;
                        }
                    }

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sInputFail=" + inputFail);
                    // The formatted caption returns only when no error is pending.
                    if (listener != null && isBlank(inputFail)) {
                        formatThousandsSeparator(etData, false);
                    }
                }
            }
        });
    }

    /**
     * Converts ItemSelectItem entries into ItemListData. With isNoSetDelimitText the subject is
     * the text; otherwise it is id:text, or only the id when they match ignoring case.
     * enableShowText chooses whether the field shows the text or the id.
     */
    private List buildListItems(List listItem, boolean enableShowText, boolean isNoSetDelimitText) {
        List results = new ArrayList<>();
        for (int index = 0; index < listItem.size(); index++) {
            ItemListData listData = new ItemListData();
            listData.setKey(((ItemSelectItem) listItem.get(index)).getId());
            String subject = isNoSetDelimitText ? ((ItemSelectItem) listItem.get(index)).getText() :
                    (((ItemSelectItem) listItem.get(index)).getText().equalsIgnoreCase(((ItemSelectItem) listItem.get(index)).getId()) ?
                            ((ItemSelectItem) listItem.get(index)).getId() :
                            ((ItemSelectItem) listItem.get(index)).getId() +
                                    ":" +
                                    ((ItemSelectItem) listItem.get(index)).getText());
            listData.setSubject(subject);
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
     * Enables or disables an input and sets its hint. An is_readonly attribute of Y, or
     * is_modifiable N, disables the field and removes its clear icon. Enabled fields get a
     * required or optional hint. Callers pass their isClickInput flag as isDynaObj. Personal and
     * company id fields use the customer-id hint wherever a generic hint would otherwise apply.
     */
    private void applyReadonlyState(final EditText inputText, final ItemDynaObjItem item, boolean isDynaObj) {
        Map<String, String> objItemAttrsMap = item.getItem_attrsMap();
        if ((objItemAttrsMap != null) &&
                (objItemAttrsMap.containsKey(DynamicDataObject.DynamicObjectAttr.is_readonly.getCode())) &&
                (isEqualIgnoreCase(objItemAttrsMap.get(DynamicDataObject.DynamicObjectAttr.is_readonly.getCode()), "Y"))) {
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
        } else if (isEqualIgnoreCase(item.getIs_modifiable(), "N")) {
            // is_modifiable N locks the field the same way as the is_readonly attribute.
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
            // Editable fields get tag_item_isReadonly false, so the flag always matches the
            // current binding of a recycled view.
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
     * Binds a file row. All three views carry both indexes as tags, and the name, size and delete
     * icon appear only when the value holds a file. A tap on the row reports hideItem and a tap on
     * delete reports onAddItem, both with the cachedList index and both only when no number error
     * is pending.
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
        llFileMain.setVisibility(View.VISIBLE);
        tvFileName.setVisibility(View.INVISIBLE);
        tvFileSize.setVisibility(View.INVISIBLE);
        ivFileDelete.setVisibility(View.GONE);
        tvFileTextHint.setVisibility(View.VISIBLE);
        ItemDynaObjValue itemValue = getShownValue(iShowValueIdx);
        // A value with fewer than three |-separated parts counts as no file, so only the hint
        // shows. Example: f1|report.pdf|2048 shows report.pdf and 2048.
        if ((itemValue != null) && (!isBlank(itemValue.getItem_value()))) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setFileDataEvent.itemValue.getItem_value()=" + itemValue.getItem_value());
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
                // Taps are ignored while any number error is pending, and checkInputFail then
                // shows the message.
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

    /**
     * Binds an image row. A value shows the image and a delete icon; no value shows the hint text.
     * A tap reports onFlagChanged with false, a long press reports it with true, and delete
     * reports onFieldFocused, each with the cachedList index.
     */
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
        ivImage.setTag(R.id.tag_image_view_original, tvImageOriginal);
        ivImage.setVisibility(View.VISIBLE);
        tvImageText.setVisibility(View.GONE);
        tvImageOriginal.setVisibility(View.GONE);
        ivImageDel.setVisibility(View.GONE);
        ItemDynaObjValue itemValue = getShownValue(iShowValueIdx);
        if ((itemValue != null) && (!isBlank(itemValue.getItem_value()))) {
            ivImageDel.setVisibility(View.VISIBLE);
            // When a loader is registered for this file id, a placeholder is shown and the view is
            // handed to that loader. The host is told through onImageLoaded in either case.
            if ((images != null) &&
                    (images.containsKey(itemValue.getItem_value()))) {
                ivImage.setImageResource(R.drawable.loadingimg);
                ((ItemLoadImage) images.get(itemValue.getItem_value())).setView(ivImage);
            }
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
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    lastClickTime = System.currentTimeMillis();
                } else {
                    long clickDuration =
                            System.currentTimeMillis() - lastClickTime;
                    // Example: down at 0 ms and another touch event at 1200 ms give 1200, which
                    // exceeds 1000, so the long-press path runs and true is returned. That
                    // consumes the event and keeps the click listener from firing.
                    if (clickDuration > 1 * 1000) {
                        if (!checkInputFail(v)) {
                            if (listener != null) {
                                listener.onFlagChanged(iShowValueIdx, true);
                            }
                        } else
                            return true;
                        return true;
                    }
                }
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

    /**
     * Map icon of an address row. It reports onCheckChanged with the item index and whether that
     * item has an is_readonly attribute of Y.
     */
    private void setItemClickListener(ImageView imageView, int index) {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DynaObjUtility.isIntervalElapsed(new Date().getTime()))
                    if (listener != null) {
                        ItemDynaObjItem objItem = (ItemDynaObjItem) items.get(index);
                        boolean isRemoved = false;
                        if (objItem.getItem_attrsMap() != null) {
                            Map<String, String> objItemAttrsMap = objItem.getItem_attrsMap();
                            if ((objItemAttrsMap.containsKey(DynamicDataObject.DynamicObjectAttr.is_readonly.getCode())) &&
                                    (isEqualIgnoreCase(objItem.getItem_attrsMap().get(DynamicDataObject.DynamicObjectAttr.is_readonly.getCode()), "Y"))) {
                                isRemoved = true;
                            }
                        }
                        listener.onCheckChanged(index, isRemoved);
                    }
            }
        });
    }

    /**
     * Puts the caret at the end of inputText and requests focus when it is the field recorded as
     * failing. Otherwise, when isCallListener is true, it asks the listener through onTextChanged2
     * to handle the failing index. bindItemView calls it with false, so a recycled row that shows
     * the failing field regains focus after rebinding.
     */
    private void focusNumberField(EditText inputText, boolean isCallListener) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setNumberFieldFocus");
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setNumberFieldFocus.isCallListener=" + isCallListener);
        if (inputText != null) {
            int iIDX = getIntTag(inputText, R.id.tag_value_show_idx);
            int iNumberFailPostion = failedShowIdx;
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setNumberFieldFocus.iNumberFailPostion=" + iNumberFailPostion);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setNumberFieldFocus.iIDX=" + iIDX);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setNumberFieldFocus.sInputFail=" + inputFail);
            if ((iNumberFailPostion == iIDX)) {
                inputText.setSelection(inputText.getText().length());
                inputText.requestFocus();
            } else if (isCallListener) {
                listener.onTextChanged2(iNumberFailPostion, inputFail);
            }
        }
    }

    /**
     * Affects only fields that were given a tag_item_formatText caption, which bindItemView does
     * for items with a thousands_seperator attribute. Numeric text is formatted by
     * InputUtility.formatThousands into the caption, which shows only while the field is not
     * focused; non-numeric text empties and hides it.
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
            // isReset hides the caption whatever the text, which is used when the field gains
            // focus.
            if (isReset) {
                tvNumber.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Tap on a multi-row summary. It reports onItemRemoved with the cachedList index.
     */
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
     * Adds one summary line to llConfirmMain when at least one of icon, title or data is given. -1
     * means no icon, and a blank title or data hides that text view.
     */
    private void addShowLine(LinearLayout llConfirmMain, int iResouceID, String sShowTitle, String sShowData) {
        if ((llConfirmMain != null) &&
                ((iResouceID != -1) || (!isBlank(sShowTitle)) || (!isBlank(sShowData)))) {
            LayoutInflater inf = LayoutInflater.from(context);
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
        // Starts from the fixed default code and an empty number. A value without a leading +
        // keeps the default code and becomes the number as is. Example: 12345 gives the default
        // code and 12345.
        String[] data = new String[]{"+886", ""};

        if (isBlank(sPhone)) {
            return data;
        }
        if (!sPhone.startsWith("+")) {
            data[1] = sPhone;
            return data;
        }

        // The first entry of phoneCodes that prefixes the value wins, and one dash after it is
        // dropped. Example: +81-312 gives +81 and 312, and +81- gives +81 and an empty number.
        for (String phoneCode : DynaObjUtility.phoneCodes) {
            if (sPhone.startsWith(phoneCode)) {
                data[0] = phoneCode;
                String number = sPhone.replace(phoneCode, "");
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
        // A + value that matches no code keeps the default code and an empty number.
        return data;
    }

    private Map getDefineMap() {
        return attrsMap;
    }

    /**
     * Resolves each strDOT-separated id to its item name, falling back to the id when the item is
     * unknown or unnamed, and joins the results with strDOT. A null split result gives an empty
     * string.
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
     * Returns one query argument per strDOT-separated entry of sSelectionArgs, in the same order,
     * or null when there is nothing to split. iShowValueIdx is used as the row_sn when looking up
     * current values.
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

                // def: entries take the defValue stored under the rest of the name in the
                // form_cond_items_def map, or empty when it is missing. Example: def:region with
                // {region: north} gives north.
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
                    // Other entries use the current value of that item. System RadioBox and
                    // CheckBox items contribute their show value, and other items their
                    // item_value. A missing value gives an empty string.
                    ItemDynaObjValue objValue = findValue(sSelectionArg, iShowValueIdx);
                    String sItemValue =
                            (objValue != null)

                                    ? ((getItem(sSelectionArg).getItem_type() == ItemDynamicItems.ItemType.RadioBox ||
                                    getItem(sSelectionArg).getItem_type() == ItemDynamicItems.ItemType.CheckBox
                            )
                                    &&
                                    (isEqualIgnoreCase(getItem(sSelectionArg).getIs_system(), "Y") ||
                                            isEqualIgnoreCase(getItem(sSelectionArg).getOption_type(), AppUtilityEnum.RP_Attr_option_type.system.getCode())) ?
                                    objValue.getApp_show_value() :
                                    objValue.getItem_value())
                                    : "";

                    result[i] = isBlank(sItemValue) ?
                            "" : sItemValue;

                }
            }
            return result;
        }
        return null;
    }

    /**
     * Builds a company form from fixed fields, one item per ItemCusthistCompanyCustData.JsonKey,
     * with ids remapped where emCompanyDynaField gives a different app code. When values is null
     * the value entries come from the record through addItemValues; otherwise the given values are
     * kept wherever their id belongs to this form. The method ends by applying the billing-address
     * flag.
     */
    public void initDynaObjByFixedCompany(ItemCusthistCompanyCustData data, List values) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "initDynaObjByFixedCompany");

        if (listener != null) {
            listener.onInitStart();
        }
        resetState();

        dynaType = emDynaType.cust_company;

        JSONObject dataJson = ItemCusthistCompanyCustData.convItemToJSONObject(data, true); // 輔助用暫存, 將企業式客戶物件為 JSONObject
        if (dataJson != null) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "initDynaObjByFixedCompany.轉換物件結構");

            HashMap companyGroupHash = new HashMap();
            for (ItemCusthistCompanyCustData.JsonKey itemKey : ItemCusthistCompanyCustData.JsonKey.values()) {
                ItemDynaObjItem hisDynaItem;

                hisDynaItem = new ItemDynaObjItem();
                hisDynaItem.setItem_id(itemKey.getField_code());
                hisDynaItem.setItem_type(itemKey.getField_item_type());

                // Keys whose code matches an app_fixed_in_code are renamed to the dynamic field
                // code and type, so the rest of the class treats fixed and dynamic company forms
                // alike.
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

                // item_field_id always equals the possibly renamed item_id.
                hisDynaItem.setItem_field_id(hisDynaItem.getItem_id());
                hisDynaItem.setItem_name(context.getString(itemKey.getField_name_id()));
                hisDynaItem.setItem_value(getJsonString(dataJson, itemKey.getField_code()));
                hisDynaItem.setIs_unique("N");
                // cust_id is not required while the record has no customer id.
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

                // Fixed RadioBox and CheckBox fields are system options.
                if (itemKey.getField_item_type() == ItemDynamicItems.ItemType.RadioBox || itemKey.getField_item_type() == ItemDynamicItems.ItemType.CheckBox) {
                    hisDynaItem.setOption_type(AppUtilityEnum.RP_Attr_option_type.system.getCode());
                    // 設定系統型態選項的清單 ID
                    switch (hisDynaItem.getItem_id()) {
                        // The item id decides which server list supplies the choices; other ids
                        // get no list.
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

                // The JsonKey ordinal becomes the item sequence number.
                hisDynaItem.setItem_sn(itemKey.ordinal());

                // 所有屬性項目
                {
                    // The only attribute is max_length, taken from the key or from the default
                    // integer resource when the key has none.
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

                // The index is recorded before the item is added, so it equals the item's position
                // in items.
                itemIndexMap.put(hisDynaItem.getItem_id(), items.size());
                items.add(hisDynaItem);

                // 代入企業式客戶固定欄位後, 若未指定要代入的動態物件值, 就以固定欄位值直接建立值物件
                if (values == null) {
                    // Here values is the parameter, not the field: value entries are built from
                    // the record only when the caller passes none.
                    addItemValues(hisDynaItem);
                }

                // 關鍵欄位, 紀錄索引
                if (isEqualIgnoreCase(itemKey.getField_code(), ItemCusthistCompanyCustData.JsonKey.comp_group_sn.getField_code())
                        ||
                        isEqualIgnoreCase(hisDynaItem.getItem_id(), ItemCusthistCompanyCustData.JsonKey.comp_group_name.getField_code())
                ) {
                    // Records the index of the value just added for each group field. It is used
                    // below to copy the group name into the group code's show value.
                    companyGroupHash.put(itemKey.getField_code(), (this.values.size()-1));
                }
            }
            // Given values replace the built ones, and entries whose id is not an item of this
            // form are dropped.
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
            } else {
                // When values were built from the record, the comp_group_sn value shows the name
                // held by comp_group_name.
                if (companyGroupHash.containsKey(ItemCusthistCompanyCustData.JsonKey.comp_group_sn.getField_code())
                        && companyGroupHash.containsKey(ItemCusthistCompanyCustData.JsonKey.comp_group_name.getField_code())) {
                    ((ItemDynaObjValue)this.values.get((int)companyGroupHash.get(ItemCusthistCompanyCustData.JsonKey.comp_group_sn.getField_code())))
                            .setApp_show_value(((ItemDynaObjValue)this.values.get((int)companyGroupHash.get(ItemCusthistCompanyCustData.JsonKey.comp_group_name.getField_code()))).getItem_value());
                }
            }

            // Applies the billing-address-same-as-company rule to the loaded values, which may
            // make bill_address_road read-only.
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
     * Builds a contact-list form: a single asd_field_m item holding the serialized contact list.
     * When no values are given, one value is built per contact with row_sn 1..n. No row 0 entry is
     * created here, unlike in addItemValues.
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
        hisDynaItem.setItem_id(DynaObjUtility.emDynaObj_SPFieldID.contact_data.getCode());
        hisDynaItem.setItem_field_id(DynaObjUtility.emDynaObj_SPFieldID.contact_data.getCode());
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
        // The item type is always asd_field_m here, so this branch always ends with an empty
        // option type and option id.
        if (hisDynaItem.getItem_type() == ItemDynamicItems.ItemType.RadioBox || hisDynaItem.getItem_type() == ItemDynamicItems.ItemType.CheckBox) {
            hisDynaItem.setOption_type(AppUtilityEnum.RP_Attr_option_type.system.getCode());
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
        // The form has a single item, so its sequence number is 0.
        hisDynaItem.setItem_sn(0);

        // 所有屬性項目
        {
            List<ItemDynamicItemAttrs> dynaAttrs = new ArrayList<ItemDynamicItemAttrs>();
            {
                ItemDynamicItemAttrs attrItem;

                attrItem = new ItemDynamicItemAttrs();
                attrItem.setAttr_id(DynamicDataObject.DynamicObjectAttr.max_length.getCode());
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
            // Each contact is serialized into its own value, with app_source_idx set to its
            // position in values.
            ItemDynaObjValue hisDynaObjValue;
            for (int idx = 0; idx < contactList.size(); ++idx) {
                hisDynaObjValue = new ItemDynaObjValue();
                hisDynaObjValue.setItem_id(hisDynaItem.getItem_id());
                hisDynaObjValue.setItem_field_id(hisDynaItem.getItem_field_id());
                hisDynaObjValue.setItem_type(hisDynaItem.getItem_type());
                hisDynaObjValue.setRow_sn((idx+1));

                hisDynaObjValue.setItem_value(ItemCusthistContact.convItemToString((ItemCusthistContact)contactList.get(idx)));
                hisDynaObjValue.setApp_show_value(hisDynaObjValue.getItem_value());

                hisDynaObjValue.setApp_source_idx(this.values.size());

                this.values.add(hisDynaObjValue);
            }
        }
        // Given values replace the built ones, keeping only those with the contact-list item id.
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
     * Builds a single-contact form from the JsonKey entries marked as system. isenable, tel and
     * account are remapped to personal field ids, so they render as special fields.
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
                // Non-system keys are left out of the form.
                if (!itemKey.getIsSystem()) {
                    continue;
                }

                ItemDynaObjItem hisDynaItem;

                hisDynaItem = new ItemDynaObjItem();
                hisDynaItem.setItem_id(itemKey.getField_code());
                hisDynaItem.setItem_type(itemKey.getField_name_type());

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
                    // Option keys here use self option lists with no list id.
                    hisDynaItem.setOption_type(AppUtilityEnum.RP_Attr_option_type.self.getCode());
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
                    // With given values the list is cleared and refilled once per key. The pass
                    // after the last key, when itemIndexMap is complete, decides the final list,
                    // and image values are reported to the listener on every pass.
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

        // The kind is set after resetState, because resetState sets it back to none.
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
                        // Only the type field uses a server list; other option fields are self
                        // options.
                        hisDynaItem.setOption_type(AppUtilityEnum.RP_Attr_option_type.system.getCode());
                        hisDynaItem.setOption_id(DynaObjUtility.emOptionId.eAccountType.getOption_id());
                    } else {
                        hisDynaItem.setOption_type(AppUtilityEnum.RP_Attr_option_type.self.getCode());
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
                // Every key gets a value built directly from the record, with row_sn 0.
                hisDynaValue = new ItemDynaObjValue();
                hisDynaValue.setItem_id(hisDynaItem.getItem_id());
                hisDynaValue.setItem_field_id(hisDynaItem.getItem_field_id());
                hisDynaValue.setItem_type(hisDynaItem.getItem_type());
                hisDynaValue.setItem_value(hisDynaItem.getItem_value());
                // The type value shows its localized label and other fields show the raw value.
                // app_source_idx is not set here; buildShownValues stamps it later.
                if (isEqualIgnoreCase(itemKey.getField_code(), ItemCusthistEAccount.JsonKey.type.getField_code())) {
                    hisDynaValue.setApp_show_value(getTypeLabel(hisDynaItem.getItem_value()));
                } else {
                    hisDynaValue.setApp_show_value(hisDynaItem.getItem_value());
                }
                hisDynaValue.setRow_sn(0);
                this.values.add(hisDynaValue);
            }

            // Given values replace the built ones, keeping only ids that belong to this form.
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
     * Builds a personal-customer form from the ItemPersonalCustData.JsonKey entries, renaming the
     * id, dept_id, isenable, tel, account and address_road keys to their dynamic field codes and
     * types. When shownValues is null, the value entries come from the record through
     * addItemValues; otherwise the given values are filtered against this form's item ids.
     */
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
                // Renaming lets the tel, account and address_road keys become multi-row special
                // fields handled by addItemValues and bindItemView.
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
                // The customer-id field is not required while the record has no customer id.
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
                // System option fields get a server list chosen by item id; ids not listed get
                // none.
                if (jsonKey.getField_item_type() == ItemDynamicItems.ItemType.RadioBox
                        || jsonKey.getField_item_type() == ItemDynamicItems.ItemType.CheckBox) {
                    item.setOption_type(AppUtilityEnum.RP_Attr_option_type.system.getCode());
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
        
                // The index is recorded before the item is added, so it equals the item's position
                // in items.
                itemIndexMap.put(item.getItem_id(), items.size());
                items.add(item);
    
                if (shownValues == null) {
                    addItemValues(item);
                } else {
                    // The clear and refill runs once per key; the pass after the last key, when
                    // itemIndexMap is complete, decides the final list, and image values are
                    // reported on every pass.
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
     * Attaches an uploaded file to the value at cachedList index iIDX and registers it in files
     * under its id. onFileAdded is called after a successful update, and also when there is no row
     * to update.
     */
    public void addFileItem(int iIDX, ItemAppFile file) {
        boolean isNoItem = true;
        if (file != null) {
            if (iIDX >= 0) {
                ItemDynaObjValue itemValue = getShownValue(iIDX);
                if (itemValue != null) {
                    isNoItem = false;
                    // The stored value is id|name|size, the format that splitValue and
                    // bindFileItem read back. Example: id f1, name a.pdf and size 2048 give
                    // f1|a.pdf|2048.
                    String sFileValue = file.getFile_id()
                            + "|" + file.getFile_name()
                            + "|" + file.getFile_size();
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addFileItem.sFileValue=" + sFileValue);
                    // The row with the same row_sn is written, so only that row of the item
                    // changes.
                    boolean isOK = updateItemValue(itemValue.getItem_id(), sFileValue,
                            sFileValue, itemValue.getRow_sn());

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
            // Without a matching row the file is still registered and the listener is notified
            // with the given index.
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

    /**
     * Builds a phone form from ItemCusthistPhone.JsonKey. Every key gets an item and a row 0 value
     * straight from the record; the type field uses the PhoneType server list and shows its
     * localized label. Given shownValues replace these values, filtered to this form's ids.
     */
    public void initPhoneItems(ItemCusthistPhone current, List shownValues) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "initDynaObjByFixedPhone");
        if (listener != null) {
            listener.onInitStart();
        }
        resetState();
        dynaType = emDynaType.phone;
    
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
    
                // Values are built directly here rather than through addItemValues, so no
                // app_source_idx is set until buildShownValues runs.
                itemValue = new ItemDynaObjValue();
                itemValue.setItem_id(item.getItem_id());
                itemValue.setItem_field_id(item.getItem_field_id());
                itemValue.setItem_type(item.getItem_type());
                itemValue.setItem_value(item.getItem_value());
                if (isEqualIgnoreCase(jsonKey.getField_code(), ItemCusthistPhone.JsonKey.type.getField_code())) {
                    itemValue.setApp_show_value(getTypeLabel(item.getItem_value()));
                } else {
                    itemValue.setApp_show_value(item.getItem_value());
                }
                itemValue.setRow_sn(0);
                values.add(itemValue);
            }

            // Given values replace the built ones once, after all items exist.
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
     * Registers an image loader under the file id of its attachment. Loaders without an
     * ItemFormAttach are ignored.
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

    /**
     * Replaces the contents of files with the parent's entries; the map object itself is kept.
     */
    public void replaceFiles(HashMap parentFiles) {
        files.clear();
        files.putAll(parentFiles);
    }

    public void resetMap(HashMap map) {
        map.clear();
        map.putAll(map);
    }

    /**
     * Returns whether a number error is pending. When one is pending and view, or failedEditText
     * if view is null, belongs to a different row than the failing one, the message is shown and
     * the listener is told through onInputFail; alwaysNotifyFail extends this to the failing row
     * itself. The notice is given only when failedShowIdx is above zero.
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
     * Clears the pending number error and forgets the failing field and its index.
     */
    protected void resetInputFail() {
        inputFail = "";
        failedEditText = null;
        failedShowIdx = -1;
    }

    /**
     * True when the text parses as a double; blank text counts only when isRequired is true.
     * Example: 12.5 and -3 pass, 1,000 fails, and 1e3 passes because Double.parseDouble accepts
     * exponents.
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
     * Returns the required, non-hidden items that have no value, or null when the form has no
     * items. For multi-row items any row above 0 counts as filled; for other items the first value
     * with the same id decides.
     */
    public List getUnfilledRequired() {
        // Rebuilds cachedList as a side effect, so hidden values are excluded and every
        // app_source_idx is refreshed.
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
     * Serializes every value except display-only types (TextShow, FixedImage, Section) as an item
     * id and value pair in a JSON array string.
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
                        // File values send only their id part, and a value with fewer than three
                        // parts sends an empty string. Example: f1|a.pdf|2048 sends f1.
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
     * Serializes the contact strings held in values into one list string; null or empty input
     * gives []. Values that do not parse as a contact are skipped.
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
     * Serializes a personal form. tel, address_road and account values are gathered into three
     * lists that are appended after all other values, each as a single item. Display-only types
     * are skipped and file values send only their id.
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
                // tel, address_road and account are not sent row by row: rows above 0 are parsed
                // and collected, and row 0, which holds the whole list, is skipped.
                if (isEqualIgnoreCase(value.getItem_id(), DynaObjUtility.emPersonalDynaField.tel.getField_code())) {
                    isOK = false;
                    if (value.getRow_sn() > 0) {
                        ItemCusthistPhone phone = ItemCusthistPhone.convStringToItem(value.getItem_value());
                        if (phones == null) {
                            phones = new ArrayList<>();
                        }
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
        // The three collected lists are appended whether or not anything was collected.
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
            // A JSONException from put is rethrown unchecked.
            throw new RuntimeException(ex);
        }
        
        return jsonArray.toString();
    }

	/**
	 * Reads a string tag as an int. A null view, a missing tag or non-numeric text gives -1, which
	 * the handlers treat as no position.
	 */
	public int getIntTag(EditText editText, int nIndex) {
		if (editText != null) {
			String strValue = (String) editText.getTag(nIndex);
			
			return AppUtility.convStringToInteger(strValue, -1);
		}
		
		return -1;
	}

	/**
	 * Copies each known company field from values into an ItemUpdCompanyCustCompData and
	 * serializes it for sending. Multi-choice fields are split on strDOT into JSON arrays, and a
	 * blank cust_code is sent as 0.
	 */
	public String buildCompanyJson(List custList) {
		ItemUpdCompanyCustCompData data = new ItemUpdCompanyCustCompData();
		for (Iterator iterator = values.iterator(); iterator.hasNext();) {
			ItemDynaObjValue itemDynaObjValue = (ItemDynaObjValue) iterator.next();
			if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), DynaObjUtility.emCompanyDynaField.cust_code.getField_code())) {
				if (isBlank(itemDynaObjValue.getItem_value())) {
					data.setCust_code("0");
				} else
					data.setCust_code(itemDynaObjValue.getItem_value());
			}
			else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), DynaObjUtility.emCompanyDynaField.name.getField_code())) {
				data.setName(itemDynaObjValue.getItem_value());
			}
			else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), DynaObjUtility.emCompanyDynaField.id.getField_code())) {
				data.setCust_id(itemDynaObjValue.getItem_value());
			}
			else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), DynaObjUtility.emCompanyDynaField.cust_type.getField_code())) {
				// cust_type, cust_sales and dept_id hold strDOT-joined codes here (see
				// addItemValues), which become JSON arrays.
				data.setCust_type_id(this.splitToJsonArray(itemDynaObjValue.getItem_value(), AppConfig.strDOT));
			}
			else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), DynaObjUtility.emCompanyDynaField.cust_group_id.getField_code())) {
				data.setComp_group_sn(itemDynaObjValue.getItem_value());
			}
			else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), DynaObjUtility.emCompanyDynaField.cust_sales.getField_code())) {
				data.setCust_sales(splitToJsonArray(itemDynaObjValue.getItem_value(), AppConfig.strDOT));
			}
			else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), DynaObjUtility.emCompanyDynaField.isenable.getField_code())) {
				data.setEnabled(itemDynaObjValue.getItem_value());
			}
			else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), DynaObjUtility.emCompanyDynaField.taxid.getField_code())) {
				data.setTaxid(itemDynaObjValue.getItem_value());
			}
			else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), DynaObjUtility.emCompanyDynaField.tel.getField_code())) {
				data.setTel(itemDynaObjValue.getItem_value());
			}
			else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), DynaObjUtility.emCompanyDynaField.fax.getField_code())) {
				data.setFax(itemDynaObjValue.getItem_value());
			}
			else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), DynaObjUtility.emCompanyDynaField.address_road.getField_code())) {
				data.setAddress_road(itemDynaObjValue.getItem_value());
			}
			else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), DynaObjUtility.emCompanyDynaField.bill_address_is_company.getField_code())) {
				data.setBill_address_is_company(itemDynaObjValue.getItem_value());
			}
			else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), DynaObjUtility.emCompanyDynaField.bill_address_road.getField_code())) {
				data.setBill_address_road(itemDynaObjValue.getItem_value());
			}
			else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), DynaObjUtility.emCompanyDynaField.memo.getField_code())) {
				data.setMemo(itemDynaObjValue.getItem_value());
			}
			else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), DynaObjUtility.emCompanyDynaField.location_lat.getField_code())) {
				data.setAddress_lat(itemDynaObjValue.getItem_value());
			}
			else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), DynaObjUtility.emCompanyDynaField.location_lng.getField_code())) {
				data.setAddress_lng(itemDynaObjValue.getItem_value());
			}
			else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), DynaObjUtility.emCompanyDynaField.dept_id.getField_code())) {
				data.setCust_departments(this.splitToJsonArray(itemDynaObjValue.getItem_value(), AppConfig.strDOT));
			}
			
		}
		if (custList != null) {
			//保存聯繫人
			if (isEqualIgnoreCase(data.getCust_code(), "0")) {
				// Contacts are attached only when cust_code is 0, which includes a blank code.
				// Rows with row_sn 0 and rows that do not parse are skipped.
				List<ItemCusthistContact> contacts = new ArrayList<ItemCusthistContact>();
				for (Iterator iterator = custList.iterator(); iterator.hasNext();) {
					ItemDynaObjValue itemDynaObjValue = (ItemDynaObjValue) iterator.next();
					if (itemDynaObjValue.getRow_sn() > 0) {
						//處理聯繫人
						ItemCusthistContact contact = ItemCusthistContact.convStringToItem(itemDynaObjValue.getItem_value());
						if (contact != null)
							contacts.add(contact);
					}
				}
				data.setContacts(contacts);
			}
		}
		return ItemUpdCompanyCustCompData.convItemToStringForSend(data);
	}

	/**
	 * Copies each known personal field from values into an ItemUpdPersonalCustDetail and
	 * serializes it. Phone, address and account rows above 0 are collected into lists, and a blank
	 * cust_code becomes 0.
	 */
	public String buildPersonalJson() {
		ItemUpdPersonalCustDetail detail = new ItemUpdPersonalCustDetail();
		List<ItemCusthistPhone> phones = new ArrayList<ItemCusthistPhone>();
		List<ItemCusthistAddress> addresses = new ArrayList<ItemCusthistAddress>();
		List<ItemCusthistEAccount> e_accounts = new ArrayList<ItemCusthistEAccount>();
		for (Iterator iterator = values.iterator(); iterator.hasNext();) {
			ItemDynaObjValue itemDynaObjValue = (ItemDynaObjValue) iterator.next();
			if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), DynaObjUtility.emPersonalDynaField.cust_code.getField_code())) {
				if (isBlank(itemDynaObjValue.getItem_value())) {
					detail.setCust_code("0");
				} else
					detail.setCust_code(itemDynaObjValue.getItem_value());
			}
			else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), DynaObjUtility.emPersonalDynaField.name.getField_code())) {
				detail.setName(itemDynaObjValue.getItem_value());
			}
			else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), DynaObjUtility.emPersonalDynaField.id.getField_code())) {
				detail.setCust_id(itemDynaObjValue.getItem_value());
			}
			else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), DynaObjUtility.emPersonalDynaField.cust_type.getField_code())) {
				detail.setCust_type_id(splitToJsonArray(itemDynaObjValue.getItem_value(), AppConfig.strDOT));
			}
			else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), DynaObjUtility.emPersonalDynaField.cust_sales.getField_code())) {
				detail.setCust_sales(splitToJsonArray(itemDynaObjValue.getItem_value(), AppConfig.strDOT));
			}
			else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), DynaObjUtility.emPersonalDynaField.dept_id.getField_code())) {
				detail.setCust_departments(splitToJsonArray(itemDynaObjValue.getItem_value(), AppConfig.strDOT));
			}
			else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), DynaObjUtility.emPersonalDynaField.isenable.getField_code())) {
				detail.setEnabled(itemDynaObjValue.getItem_value());
			}
			else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), DynaObjUtility.emPersonalDynaField.mobile_phone.getField_code())) {
				detail.setMobile_phone(itemDynaObjValue.getItem_value());
			}
			else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), DynaObjUtility.emPersonalDynaField.tel.getField_code())) {
				if (itemDynaObjValue.getRow_sn() > 0) {
					//處理電話
					ItemCusthistPhone phone = ItemCusthistPhone.convStringToItem(itemDynaObjValue.getItem_value());
					if (phone != null)
						phones.add(phone);
				}
			}
			else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), DynaObjUtility.emPersonalDynaField.address_road.getField_code())) {
				if (itemDynaObjValue.getRow_sn() > 0) {
					//處理地址
					ItemCusthistAddress address = ItemCusthistAddress.convStringToItem(itemDynaObjValue.getItem_value());
					if (address != null)
						addresses.add(address);
				}
			}
			else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), DynaObjUtility.emPersonalDynaField.account.getField_code())) {
				if (itemDynaObjValue.getRow_sn() > 0) {
					//處理帳號
					ItemCusthistEAccount e_account = ItemCusthistEAccount.convStringToItem(itemDynaObjValue.getItem_value());
					if (e_account != null)
						e_accounts.add(e_account);
				}
			}
			else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), DynaObjUtility.emPersonalDynaField.memo.getField_code())) {
				detail.setMemo(itemDynaObjValue.getItem_value());
			}
			detail.setPhones(phones);
			detail.setAddresses(addresses);
			detail.setE_accounts(e_accounts);
		}
		return ItemUpdPersonalCustDetail.convItemToString(detail);
	}

	/**
	 * Sets the modified flag directly; isModified returns it.
	 */
	public void setEditable(boolean editable) {
		modified = editable;
	}

	/**
	 * Binds the row for one shown value. creatingView is false during binding, so the handlers
	 * ignore the text and check changes made while filling the row. Picker-style types are bound
	 * with isClickInput true, which makes their text field tap-only; other types can be typed
	 * into. Any exception returns null instead of a view.
	 */
	public View createView(View view, int position, ItemDynaObjValue valueList) {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "createView");
		View rootView = null;
		creatingView = false;
		try {
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "createView.proc");
			switch (valueList.getItem_type()) {
			case CheckBox:
			case RadioBox:
			case date:
			case time:
			case DateTime:
			case Locate:
				rootView = bindItemView(view, position, valueList, true);
				break;
			case FileItem:
				rootView = bindItemView(view, position, valueList, true);
				break;
			case TextShow:
				rootView = bindItemView(view, position, valueList, true);
				break;
			case ImageItem:
			case FixedImage:
				rootView = bindItemView(view, position, valueList, true);
				break;
			default:
				rootView = bindItemView(view, position, valueList, false);
				break;
			}
		} catch (Exception e) {
			TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "createView.Exception=" + e.getMessage());
			rootView = null;
		}
		// Restored after binding, even when binding failed, so user edits are handled again.
		creatingView = true;
		
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "createView.rootView is null = " + (rootView == null));
		return rootView;
	}

	/**
	 * Finds the first FileItem value equal to fileValue, stores newValue in it, and moves the
	 * files entry from oldFileId to newFileId with the file's id updated. Only that first match is
	 * changed.
	 */
	public void updateFileItemId(String oldFileId, String fileValue, String newFileId, String newValue) {
		if (this.values != null) {
			for (Iterator iterator = this.values.iterator(); iterator
					.hasNext();) {
				ItemDynaObjValue itemDynaObjValue = (ItemDynaObjValue) iterator
						.next();
				if (itemDynaObjValue.getItem_type() == ItemDynamicItems.ItemType.FileItem) {
					if (isEqualIgnoreCase(itemDynaObjValue.getItem_value(), fileValue)) {
						itemDynaObjValue.setItem_value(newValue);
						ItemAppFile itemFile = (ItemAppFile) files.get(oldFileId);
						if (itemFile != null) {
							itemFile.setFile_id(newFileId);
							files.remove(oldFileId);
							files.put(newFileId, itemFile);
						}
						break;
					}
				}
			}
		}
	}

	/**
	 * Removes the value behind cachedList entry position from values and blanks the dependents of
	 * its item. Afterwards the app_source_idx of later cachedList entries points one past their
	 * value, so buildShownValues has to run before the next positional update. Returns empty on
	 * success or a message on error.
	 */
	public String removeValueAt(int position) {
		if (position < 0)
			return context.getString(R.string.err_msg_param_error);
		try {
			// Without cachedList nothing is removed and empty is returned.
			if (cachedList != null) {
				ItemDynaObjValue value = (ItemDynaObjValue) cachedList.get(position);
				values.remove(value.getApp_source_idx());
				resetFormula(value.getItem_id(), 0);
			}
		} catch (Exception e) {
			TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "err=" + e.getMessage());
			return context.getString(R.string.http_unknow);
		}
		return "";
	}

	/**
	 * Clears the file value at cachedList index position through updateItemValue, removes the file
	 * from files and reports onItemRemoved2. A value that does not split into three parts is left
	 * alone.
	 */
	public void deleteFileItem(int position) {
		ItemDynaObjValue dynaObjValue = getShownValue(position);
		if (dynaObjValue != null) {
			String[] fileValue = splitValue(dynaObjValue.getItem_value());
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "delFileItem.sFileValue=" + dynaObjValue.getItem_value());
			if (fileValue != null) {
				boolean isSuccsee = updateItemValue(dynaObjValue.getItem_id(), "", "", dynaObjValue.getRow_sn());
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "delFileItem.isSuccsee=" + isSuccsee);
				if (isSuccsee) {
					if (files != null && files.containsKey(fileValue[0])) {
						files.remove(fileValue[0]);
					}
					if (listener != null)
						listener.onItemRemoved2(position);
				}
			}
		}
	}

	/**
	 * Finds the first ImageItem value equal to oldFileId, stores newFileId in it, and moves the
	 * image loader to the new key with its attachment's file id updated.
	 */
	public void updateImageItemId(String oldFileId, String newFileId) {
		if (this.values != null) {
			for (Iterator iterator = this.values.iterator(); iterator.hasNext();) {
				ItemDynaObjValue itemDynaObjValue = (ItemDynaObjValue) iterator
						.next();
				if (itemDynaObjValue.getItem_type() == ItemDynamicItems.ItemType.ImageItem) {
					if (isEqualIgnoreCase(itemDynaObjValue.getItem_value(), oldFileId)) {
						itemDynaObjValue.setItem_value(newFileId);
						ItemLoadImage itemLoadImage = (ItemLoadImage) images.get(oldFileId);
						if (itemLoadImage != null) {
							ItemFormAttach itemFormattach = (ItemFormAttach) itemLoadImage.getItemAtt();
							itemFormattach.setFile_id(newFileId);
							itemLoadImage.setItemAtt(itemFormattach);
							images.remove(oldFileId);
							images.put(newFileId, itemLoadImage);
						}
						break;
					}
				}
			}
		}
	}

	/**
	 * Same as objectToStringWithFlags with both flags false.
	 */
	public String objectToString(Object data) {
		return objectToStringWithFlags(data, false, false);
	}

	/**
	 * Fills the given phone, address, e-account or contact object from the current values by field
	 * code and returns its serialized string. Fields not present in values keep what the object
	 * already held. Any other type gives an empty string. The two flags are passed through to the
	 * contact serializer only.
	 */
	public String objectToStringWithFlags(Object data, boolean alwaysHaveTel, boolean alwaysHaveAddress) {
		if (data instanceof ItemCusthistPhone) {
			ItemCusthistPhone phone = (ItemCusthistPhone) data;
			for (Iterator iterator = values.iterator(); iterator.hasNext();) {
				ItemDynaObjValue itemDynaObjValue = (ItemDynaObjValue) iterator.next();
				if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), ItemCusthistPhone.JsonKey.type.getField_code())) {
					phone.setType(itemDynaObjValue.getItem_value());
				}
				else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), ItemCusthistPhone.JsonKey.ispublic.getField_code())) {
					phone.setIspublic(itemDynaObjValue.getItem_value());
				}
				else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), ItemCusthistPhone.JsonKey.phone_number.getField_code())) {
					phone.setPhone_number(itemDynaObjValue.getItem_value());
				}
			}
			return ItemCusthistPhone.convItemToString(phone);
		} else if (data instanceof ItemCusthistAddress) {
			ItemCusthistAddress address = (ItemCusthistAddress) data;
			for (Iterator iterator = values.iterator(); iterator.hasNext();) {
				ItemDynaObjValue itemDynaObjValue = (ItemDynaObjValue) iterator.next();
				if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), ItemCusthistAddress.JsonKey.type.getField_code())) {
					address.setType(itemDynaObjValue.getItem_value());
				}
				else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), ItemCusthistAddress.JsonKey.ispublic.getField_code())) {
					address.setIspublic(itemDynaObjValue.getItem_value());
				}
				else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), ItemCusthistAddress.JsonKey.address_city.getField_code())) {
					address.setAddress_city(itemDynaObjValue.getItem_value());
				}
				else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), ItemCusthistAddress.JsonKey.address_area.getField_code())) {
					address.setAddress_area(itemDynaObjValue.getItem_value());
				}
				else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), ItemCusthistAddress.JsonKey.address_road.getField_code())) {
					address.setAddress_road(itemDynaObjValue.getItem_value());
				}
				else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), ItemCusthistAddress.JsonKey.address_lat.getField_code())) {
					address.setAddress_lat(itemDynaObjValue.getItem_value());
				}
				else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), ItemCusthistAddress.JsonKey.address_lng.getField_code())) {
					address.setAddress_lng(itemDynaObjValue.getItem_value());
				}
			}
			return ItemCusthistAddress.convItemToString(address);
		} else if (data instanceof ItemCusthistEAccount) {
			ItemCusthistEAccount e_account = (ItemCusthistEAccount) data;
			for (Iterator iterator = values.iterator(); iterator.hasNext();) {
				ItemDynaObjValue itemDynaObjValue = (ItemDynaObjValue) iterator.next();
				if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), ItemCusthistEAccount.JsonKey.type.getField_code())) {
					e_account.setType(itemDynaObjValue.getItem_value());
				}
				else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), ItemCusthistEAccount.JsonKey.ispublic.getField_code())) {
					e_account.setIspublic(itemDynaObjValue.getItem_value());
				}
				else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), ItemCusthistEAccount.JsonKey.e_account_id.getField_code())) {
					e_account.setE_account_id(itemDynaObjValue.getItem_value());
				}
			}
			return ItemCusthistEAccount.convItemToString(e_account);
		} else
		if (data instanceof ItemCusthistContact) {
			// Item definitions are indexed through bindExtDataItems, so extra values carry their
			// names and list flags.
			Map itemMap = this.bindExtDataItems(null, this.items);
			ItemCusthistContact contact = (ItemCusthistContact) data;
			List<ItemCusthistPhone> phones = new ArrayList<ItemCusthistPhone>();
			List<ItemCusthistEAccount> e_accounts = new ArrayList<ItemCusthistEAccount>();
			List<ItemExtDatum> lstExtendValue = new ArrayList<ItemExtDatum>();
			for (Iterator iterator = values.iterator(); iterator.hasNext();) {
				ItemDynaObjValue itemDynaObjValue = (ItemDynaObjValue) iterator.next();
				if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), ItemCusthistContact.JsonKey.contact_code.getField_code())) {
					contact.setContact_code(itemDynaObjValue.getItem_value());
				} else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), ItemCusthistContact.JsonKey.name.getField_code())) {
					contact.setName(itemDynaObjValue.getItem_value());
				} else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), DynaObjUtility.emPersonalDynaField.isenable.getField_code())) {
					contact.setEnabled(itemDynaObjValue.getItem_value());
				} else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), ItemCusthistContact.JsonKey.mobile_phone.getField_code())) {
					contact.setMobile_phone(itemDynaObjValue.getItem_value());
				} else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), DynaObjUtility.emPersonalDynaField.tel.getField_code())) {
					// 處理電話
					ItemCusthistPhone phone = ItemCusthistPhone.convStringToItem(itemDynaObjValue.getItem_value());
					if (phone != null)
						phones.add(phone);
				}
				else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), DynaObjUtility.emPersonalDynaField.account.getField_code())) {
						//處理Email
						ItemCusthistEAccount e_account = ItemCusthistEAccount.convStringToItem(itemDynaObjValue.getItem_value());
						if (e_account != null)
							e_accounts.add(e_account);
				}
				else {
					//Extend item
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "[Extend item] resetItemValue.item_id = " + itemDynaObjValue.getItem_id());
					// Every value not matched above is sent as extended data, including values of
					// other built-in ids.
					ItemExtDatum extendValue = new ItemExtDatum();
					extendValue.setItemId(itemDynaObjValue.getItem_id());
					extendValue.setItemValue(itemDynaObjValue.getItem_value());
					if (itemMap.containsKey(itemDynaObjValue.getItem_id())) {
						ItemDynaObjItem item = (ItemDynaObjItem) itemMap.get(itemDynaObjValue.getItem_id());
						if (item != null) {
							extendValue.setIsList("Y".equalsIgnoreCase(item.getIs_list()));
							extendValue.setItemName(item.getItem_name());
							extendValue.setItemDynaObjItem(item);
						}
					}
					lstExtendValue.add(extendValue);
				}
			}
			// Empty phone or account lists are stored as null rather than as empty lists.
			if (phones.size() > 0) {
				contact.setPhones(phones);
			} else {
				contact.setPhones(null);
			}
			if (e_accounts.size() > 0) {
				contact.setE_accounts(e_accounts);
			} else {
				contact.setE_accounts(null);
			}
			contact.setLstExtData(lstExtendValue);
			return ItemCusthistContact.convItemToString(contact, alwaysHaveTel, alwaysHaveAddress);
		} else {
			return "";
		}
	}

	/**
	 * Collects the address title and coordinates from values into an ItemMap, accepting either the
	 * address ids or the company location ids for latitude and longitude. Returns null only when
	 * values is null.
	 */
	public ItemMap buildItemMap() {
		if (this.values != null) {
			ItemMap item = new ItemMap();
			for (Iterator iterator = values.iterator(); iterator.hasNext();) {
				ItemDynaObjValue itemDynaObjValue = (ItemDynaObjValue) iterator.next();
				if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), ItemCusthistAddress.JsonKey.address_road.getField_code()))
					item.setTitle(itemDynaObjValue.getItem_value());
				else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), ItemCusthistAddress.JsonKey.address_lat.getField_code())
						|| isEqualIgnoreCase(itemDynaObjValue.getItem_id(), DynaObjUtility.emCompanyDynaField.location_lat.getField_code())) {
					item.setLat(itemDynaObjValue.getItem_value());
				} else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), ItemCusthistAddress.JsonKey.address_lng.getField_code())
						|| isEqualIgnoreCase(itemDynaObjValue.getItem_id(), DynaObjUtility.emCompanyDynaField.location_lng.getField_code())) {
					item.setLng(itemDynaObjValue.getItem_value());
				}
			}
			return item;
		} else
			return null;
	}

	public void removeImageItem(String imgId) {
		if (images != null && images.containsKey(imgId)) {
			images.remove(imgId);
		}
	}

	/**
	 * Writes a value for item itemPKey. A negative rowSn appends a new row after the item's last
	 * consecutive row, with row_sn one higher. Any other rowSn updates the row with that row_sn,
	 * and if none matches nothing changes. Example: tel rows 0, 1 and 2 with rowSn -1 insert row 3
	 * right after row 2. Returns false only for an unknown item.
	 */
	public boolean updateItemValue(String itemPKey, String value, String appValue, int rowSn) {
		if (this.values != null) {
			ItemDynaObjItem ituDynaObjItem = getItem(itemPKey);
			if (ituDynaObjItem != null) {
				ItemDynaObjValue item = new ItemDynaObjValue();
				item.setItem_id(itemPKey);
				item.setItem_field_id(itemPKey);
				item.setItem_value(value);
				item.setApp_show_value(appValue);
				// An empty values list gets the new entry as row 1.
				if (values.size() <= 0) {
					item.setItem_type(ituDynaObjItem.getItem_type());
					item.setRow_sn(1);
					values.add(item);
				} else {
					ItemDynaObjValue nextItem;
					for (int index = 0; index < values.size(); index++) {
						ItemDynaObjValue itemDynaObjValue = (ItemDynaObjValue) values.get(index);
						// nextItem tells whether this is the last consecutive row of the item,
						// where a new row has to go.
						if (index < (values.size() - 1)) {
							nextItem = (ItemDynaObjValue) values.get(index + 1);
						} else
							nextItem = null;
						if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), itemPKey)) {
							//在itemDynaObjValue下面新增一個
							if (rowSn < 0) {
								//若沒有下一個，則新增一個
								if (nextItem == null || !isEqualIgnoreCase(nextItem.getItem_id(), itemDynaObjValue.getItem_id())) {
									item.setItem_type(itemDynaObjValue.getItem_type());
									item.setRow_sn(itemDynaObjValue.getRow_sn() + 1);
									values.add(index + 1, item);
									break;
								}
							} else {
								if (itemDynaObjValue.getRow_sn() == rowSn) {
									itemDynaObjValue.setItem_value(value);
									itemDynaObjValue.setApp_show_value(appValue);
									break;
								}
							}
						}
					}
				}
				// Dependents are blanked after every write, including when no row matched.
				resetFormula(itemPKey, 0);
			} else {
				return false;
			}
		}
		// Also true when values is null and nothing was written.
		return true;
	}

	public List getItems() {
		return items;
	}

	/**
	 * Unknown ids return null. buildSelectValues calls its result without a null check, so its
	 * condition ids must be items of the form.
	 */
	public ItemDynaObjItem getItem(String item_field_id) {
		if (itemIndexMap.containsKey(item_field_id)) {
			return (ItemDynaObjItem) items.get((Integer) itemIndexMap.get(item_field_id));
		} else
			return null;
	}

	public List getValues() {
		return values;
	}

	/**
	 * Linear search for the value with this item id and row_sn. A blank id or null values gives
	 * null.
	 */
	public ItemDynaObjValue findValue(String sItemId, int iRowSn) {
		try {
			if (isBlank(sItemId) || values == null)
				return null;
			for (int i = 0; i < values.size(); i++) {
				if (isEqualIgnoreCase(((ItemDynaObjValue) values.get(i)).getItem_id(), sItemId)
						&& ((ItemDynaObjValue) values.get(i)).getRow_sn() == iRowSn) {
					return (ItemDynaObjValue) values.get(i);
				}
			}
		} catch (Exception ee) {
			TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "err=" + ee.getMessage());
		}
		return null;
	}

	/**
	 * With shown true, rebuilds cachedList from values, stamping every value's app_source_idx with
	 * its position and skipping values of hidden items by the same rule as isItemHidden. With
	 * shown false, or when values is null, it returns the previous cachedList, which may be null.
	 */
	public List buildShownValues(boolean shown) {
		if (shown && values != null) {
			cachedList = new ArrayList();
			for (int i = 0; i < values.size(); i++) {
				ItemDynaObjValue dynaObjDataValue = (ItemDynaObjValue) values.get(i);
				dynaObjDataValue.setApp_source_idx(i);
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
						"getDynaObjValueShow.item.getItem_id()=" + dynaObjDataValue.getItem_id());
				// 根據屬性回傳 隱藏
				int iIdx = (int) itemIndexMap.get(dynaObjDataValue.getItem_id());
				// Every value's item_id must be in itemIndexMap; the init methods drop values that
				// are not.
				ItemDynaObjItem mDynaObjItem = (ItemDynaObjItem) items.get(iIdx);
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
						"getDynaObjValueShow.mItemDynaObjItem.id=" + mDynaObjItem.getItem_id());
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
						"getDynaObjValueShow.mItemDynaObjItem.name=" + mDynaObjItem.getItem_name());
				if (mDynaObjItem.getItem_attrsMap() != null && mDynaObjItem.getItem_attrsMap()
						.containsKey(DynamicDataObject.DynamicObjectAttr.is_hidden.getCode())) {
					if (isEqualIgnoreCase(
							mDynaObjItem.getItem_attrsMap()
									.get(DynamicDataObject.DynamicObjectAttr.is_hidden.getCode()),
							"Y")) {
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
								"getDynaObjValueShow.Item_attr.is_hidden");
						continue;
					}
				} else {
					if (isEqualIgnoreCase(mDynaObjItem.getIs_hide(), "Y")) {
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getDynaObjValueShow.is_hidden");
						continue;
					}
				}
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
						"getDynaObjValueShow.lstValue_show.add");
				cachedList.add(dynaObjDataValue);
			}
		}
		// The entries are the same objects as in values, so editing a cachedList entry edits the
		// value too.
		return cachedList;
	}

	/**
	 * Returns cachedList entry i, or null for a negative index, a missing list or an index past
	 * the end.
	 */
	public ItemDynaObjValue getShownValue(int i) {
		try {
			if (i >= 0 && cachedList != null)
				return (ItemDynaObjValue) cachedList.get(i);
		} catch (Exception ee) {
			TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "err=" + ee.getMessage());
		}
		return null;
	}

	/**
	 * Reads an item's attributes. A default_value attribute sets the item value through
	 * getAttrValue, but only when isWithDefaultValue is true. The numeric limits go to
	 * numAttrsMap, and field_id and form_cond_items register this item in fieldItemsMap as a
	 * dependent of the fields they name.
	 */
	public void applyItemAttrs(ItemDynaObjItem item, boolean isWithDefaultValue) {
		// 設定值屬性
		ItemAppDynamicNumAttrs mNumAttrs = null;
		List items = item.getItem_attrs();
		if (items == null || items.size() < 1)
			return;
		for (int i = 0; i < items.size(); i++) {
			switch (DynamicDataObject.DynamicObjectAttr
					.getDynamicObjectAttr(((ItemDynamicItemAttrs) items.get(i)).getAttr_id())) {
			case default_value:
				if (isWithDefaultValue) {
					item.setItem_value(
							getAttrValue(((ItemDynamicItemAttrs) items.get(i)).getAttr_value(), null));
				}
				break;
			case num_round:
				if (mNumAttrs == null)
					mNumAttrs = new ItemAppDynamicNumAttrs();
				mNumAttrs.setNum_round(((ItemDynamicItemAttrs) items.get(i)).getAttr_value());
				break;
			case num_min:
				if (mNumAttrs == null)
					mNumAttrs = new ItemAppDynamicNumAttrs();
				mNumAttrs.setNum_min(((ItemDynamicItemAttrs) items.get(i)).getAttr_value());
				break;
			case num_max:
				if (mNumAttrs == null)
					mNumAttrs = new ItemAppDynamicNumAttrs();
				mNumAttrs.setNum_max(((ItemDynamicItemAttrs) items.get(i)).getAttr_value());
				break;
			// field_id registers this item as depending on the named field.
			case field_id:
				if (fieldItemsMap == null)
					break;
				if (isBlank(((ItemDynamicItemAttrs) items.get(i)).getAttr_value()))
					break;
				if (fieldItemsMap.containsKey(((ItemDynamicItemAttrs) items.get(i)).getAttr_value())) {
					((HashMap) fieldItemsMap.get(((ItemDynamicItemAttrs) items.get(i)).getAttr_value()))
							.put(item.getItem_id(), item.getItem_id());
				} else {
					HashMap tt = new HashMap();
					tt.put(item.getItem_id(), item.getItem_id());
					fieldItemsMap.put(((ItemDynamicItemAttrs) items.get(i)).getAttr_value(), tt);
				}
				break;
			// form_cond_items registers this item under every condition field except def:
			// defaults, so changing any of them blanks this item through resetFormula.
			case form_cond_items:
				if (fieldItemsMap == null)
					break;
				if (isBlank(((ItemDynamicItemAttrs) items.get(i)).getAttr_value()))
					break;
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
						"form_cond_items.value=" + ((ItemDynamicItemAttrs) items.get(i)).getAttr_value());
				for (String sItem : OfflineDBObject.splitByDot(((ItemDynamicItemAttrs) items.get(i)).getAttr_value())) {
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "form_cond_items.sItem=" + sItem);
					if (!isBlank(sItem) && (!sItem.startsWith("def:"))) {
						if (fieldItemsMap.containsKey(sItem)) {
							((HashMap) fieldItemsMap.get(sItem)).put(item.getItem_id(), item.getItem_id());
						} else {
							HashMap tt = new HashMap();
							tt.put(item.getItem_id(), item.getItem_id());
							fieldItemsMap.put(sItem, tt);
						}
					}
				}
				break;
			default:
				break;
			}
		}
		// Only items with at least one numeric attribute get an entry.
		if (mNumAttrs != null) {
			numAttrsMap.put(item.getItem_id(), mNumAttrs);
		}
	}

	public HashMap getFileMap() {
		return files;
	}

	public ItemAppFile getFile(String sFieldId) {
		if (files != null && files.containsKey(sFieldId)) {
			return (ItemAppFile) files.get(sFieldId);
		}
		return null;
	}

	public HashMap getImageMap() {
		return images;
	}

	public ItemLoadImage getImage(String sFieldId) {
		if (images != null && images.containsKey(sFieldId)) {
			return (ItemLoadImage) images.get(sFieldId);
		}
		return null;
	}

	// Splits a "|"-separated value; fewer than 3 parts gives null
	public String[] splitValue(String sValue) {
		String[] items = null;
		if (isBlank(sValue))
			return null;
		// Example: f1|a.pdf|2048 gives three parts, and a|b gives null. Parts beyond the third are
		// kept.
		items = sValue.split("\\|", -1);
		if (items != null) {
			if (items.length < 3)
				return null;
		}
		return items;
	}

	// nvl
	public String getJsonString(JSONObject joXX, String sField) {
		// Missing keys and JSON null both give an empty string.
		try {
			if (joXX.has(sField) && !joXX.isNull(sField)) {
				return joXX.getString(sField);
			}
		} catch (JSONException e) {
			// A JSONException from getString is rethrown unchecked.
			throw new RuntimeException(e);
		}
		return "";
	}

	/**
	 * Keeps the billing address in step with the company address. It runs when the company address
	 * or the same-address flag changes: with the flag at Y, the billing address copies the company
	 * address's value and show value. A change to the flag also sets whether the billing address
	 * can be edited.
	 */
	public void syncAddressFields(ItemDynaObjValue mShowValue) {
		if ((mShowValue.getItem_type() == DynaObjUtility.emCompanyDynaField.address_road.getField_item_type()
				&& isEqualIgnoreCase(mShowValue.getItem_id(),
						DynaObjUtility.emCompanyDynaField.address_road.getField_code()))
				|| isEqualIgnoreCase(mShowValue.getItem_id(),
						DynaObjUtility.emCompanyDynaField.bill_address_is_company.getField_code())) {
			ItemDynaObjValue iDynaObjDataValueBillAddressIsCompany = null;
			ItemDynaObjValue iDynaObjDataValueBillAddressRoad = null;
			ItemDynaObjValue iDynaObjDataValueAddressRoad = isEqualIgnoreCase(mShowValue.getItem_id(),
					DynaObjUtility.emCompanyDynaField.address_road.getField_code()) ? mShowValue : null;
			// The loop stops once all three values are found, taking the first entry of each id.
			for (ItemDynaObjValue mDynaObjValue : (List<ItemDynaObjValue>) this.values) {
				if (iDynaObjDataValueBillAddressIsCompany != null && iDynaObjDataValueBillAddressRoad != null
						&& iDynaObjDataValueAddressRoad != null)
					break;
				if (iDynaObjDataValueBillAddressIsCompany == null && isEqualIgnoreCase(mDynaObjValue.getItem_id(),
						DynaObjUtility.emCompanyDynaField.bill_address_is_company.getField_code())) {
					iDynaObjDataValueBillAddressIsCompany = mDynaObjValue;
					continue;
				}
				if (iDynaObjDataValueBillAddressRoad == null && isEqualIgnoreCase(mDynaObjValue.getItem_id(),
						DynaObjUtility.emCompanyDynaField.bill_address_road.getField_code())) {
					iDynaObjDataValueBillAddressRoad = mDynaObjValue;
					continue;
				}
				if (iDynaObjDataValueAddressRoad == null && isEqualIgnoreCase(mDynaObjValue.getItem_id(),
						DynaObjUtility.emCompanyDynaField.address_road.getField_code())) {
					iDynaObjDataValueAddressRoad = mDynaObjValue;
					continue;
				}
			}
			// With the flag at Y the billing address copies the company address, and the
			// dependents of the flag are cleared.
			if (iDynaObjDataValueBillAddressIsCompany != null && iDynaObjDataValueBillAddressRoad != null
					&& isEqualIgnoreCase(iDynaObjDataValueBillAddressIsCompany.getItem_value(), "Y")) {
				iDynaObjDataValueBillAddressRoad.setItem_value(iDynaObjDataValueAddressRoad.getItem_value());
				iDynaObjDataValueBillAddressRoad
						.setApp_show_value(iDynaObjDataValueAddressRoad.getApp_show_value());
				resetFormula(iDynaObjDataValueBillAddressIsCompany.getItem_id(), 0);
			}
		}
		// The flag also toggles whether bill_address_road can be edited. The is_readonly attribute
		// is updated only when the item already has one.
		if (isEqualIgnoreCase(mShowValue.getItem_id(),
				DynaObjUtility.emCompanyDynaField.bill_address_is_company.getField_code())) {
			ItemDynaObjItem mDynaObjItem = getItem(
					DynaObjUtility.emCompanyDynaField.bill_address_road.getField_code());
			if (mDynaObjItem != null) {
				if (isEqualIgnoreCase(mShowValue.getItem_value(), "Y")) {
					mDynaObjItem.setIs_modifiable("N");
					if (mDynaObjItem.getItem_attrs() != null && mDynaObjItem.getItem_attrsMap()
							.containsKey(DynamicDataObject.DynamicObjectAttr.is_readonly.getCode())) {
						mDynaObjItem.getItem_attrsMap()
								.put(DynamicDataObject.DynamicObjectAttr.is_readonly.getCode(), "Y");
					}
				} else {
					mDynaObjItem.setIs_modifiable("Y");
					if (mDynaObjItem.getItem_attrs() != null && mDynaObjItem.getItem_attrsMap()
							.containsKey(DynamicDataObject.DynamicObjectAttr.is_readonly.getCode())) {
						mDynaObjItem.getItem_attrsMap()
								.put(DynamicDataObject.DynamicObjectAttr.is_readonly.getCode(), "N");
					}
				}
			}
		}
	}

	// 地图位置
	public void applyMapLocation(ItemMap map) {
		// 設定地址變數欄位
		if (values != null) {
			// A null map clears the address and the coordinates. Latitude and longitude are
			// written only when both are present; otherwise both are emptied. Each change blanks
			// its dependents, and an address change also updates the billing address.
			for (ItemDynaObjValue mDynaObjValue : (List<ItemDynaObjValue>) values) {
				if (isEqualIgnoreCase(mDynaObjValue.getItem_id(),
						ItemCusthistAddress.JsonKey.address_road.getField_code())) {
					if (map == null || isBlank(map.getTitle())) {
						mDynaObjValue.setItem_value("");
						mDynaObjValue.setApp_show_value("");
					} else {
						mDynaObjValue.setItem_value(map.getTitle());
						mDynaObjValue.setApp_show_value(map.getTitle());
					}
					resetFormula(mDynaObjValue.getItem_id(), 0);
					syncAddressFields(mDynaObjValue);
				} else if (isEqualIgnoreCase(mDynaObjValue.getItem_id(),
						ItemCusthistAddress.JsonKey.address_lat.getField_code())
						|| isEqualIgnoreCase(mDynaObjValue.getItem_id(),
								DynaObjUtility.emCompanyDynaField.location_lat.getField_code())) {
					if (map == null || isBlank(map.getLat()) || isBlank(map.getLng())) {
						mDynaObjValue.setItem_value("");
						mDynaObjValue.setApp_show_value("");
					} else {
						mDynaObjValue.setItem_value(map.getLat());
						mDynaObjValue.setApp_show_value(map.getLat());
					}
					resetFormula(mDynaObjValue.getItem_id(), 0);
				} else if (isEqualIgnoreCase(mDynaObjValue.getItem_id(),
						ItemCusthistAddress.JsonKey.address_lng.getField_code())
						|| isEqualIgnoreCase(mDynaObjValue.getItem_id(),
								DynaObjUtility.emCompanyDynaField.location_lng.getField_code())) {
					if (map == null || isBlank(map.getLat()) || isBlank(map.getLng())) {
						mDynaObjValue.setItem_value("");
						mDynaObjValue.setApp_show_value("");
					} else {
						mDynaObjValue.setItem_value(map.getLng());
						mDynaObjValue.setApp_show_value(map.getLng());
					}
					resetFormula(mDynaObjValue.getItem_id(), 0);
				}
			}
		}
		// The listener hears onDataChanged even when values is null.
		if (listener != null) {
			listener.onDataChanged();
		}
	}

	// 更新 showValue
	public String updateShownValue(int i, String sValue, String sShowValue) {
		// i is a cachedList index. The change is written to values at the entry's app_source_idx,
		// the dependents are blanked, the billing-address rule is applied and modified is set.
		// Returns empty on success, a parameter error for a negative i, or a generic message when
		// anything throws, such as for an index past the end of the list.
		if (i < 0)
			return context.getString(R.string.err_msg_param_error);
		try {
			TraceUtility.traceData(TraceUtility.TraceType.debug, TAG,
					"updDynaObjValue.lstValue_show!=null\uff1a" + (cachedList != null));
			// cachedList is built on first use.
			if (cachedList == null) {
				buildShownValues(true);
			}
			if (cachedList != null) {
				ItemDynaObjValue mShowValue = (ItemDynaObjValue) cachedList.get(i);
				TraceUtility.traceData(TraceUtility.TraceType.debug, TAG,
						"updDynaObjValue.mShowValue.getItem_id()=" + mShowValue.getItem_id());
				TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "updDynaObjValue.mShowValue.sValue=" + sValue);
				TraceUtility.traceData(TraceUtility.TraceType.debug, TAG,
						"updDynaObjValue.mShowValue.sShowValue=" + sShowValue);
				// 設定值
				((ItemDynaObjValue) this.values.get(mShowValue.getApp_source_idx())).setItem_value(sValue);
				((ItemDynaObjValue) this.values.get(mShowValue.getApp_source_idx())).setApp_show_value(sShowValue);

				resetFormula(mShowValue.getItem_id(), 0);
				syncAddressFields(mShowValue);

				modified = true;
			}
		} catch (Exception ee) {
			TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "updDynaObjValue.err=" + ee.getMessage());
			return context.getString(R.string.http_unknow);
		}
		return "";
	}

    /**
     * Fills one row view for the value at cachedList index iShowValueIdxion, reusing convertView
     * when given. Every sub-view is first reset to its default state, because a reused view may
     * have shown another kind of value. Special fields (see isSpecialField) get a checkbox, phone,
     * address or multi-row layout; everything else uses the text field with image, file,
     * text-only, multi-line and number variants. isClickInput makes the text field tap-only
     * instead of typable.
     */
    public View bindItemView(View convertView, int iShowValueIdxion, ItemDynaObjValue aItemDynaObjValue, boolean isClickInput) {


        ItemDynaObjItem mItemDynaObjItem = null;
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getEditText");
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getEditText.iShowValueIdx=" + iShowValueIdxion);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getEditText.convertView is null=" + (convertView == null));
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getEditText.aItemDynaObjValue is null=" + (aItemDynaObjValue == null));
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getEditText.isClickInput=" + isClickInput);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getEditText.nowDynaType=" + dynaType.name());
        View mainRoot = null;
        HashMap<String, String> mItemAttributeMap = null;
        int tmpItemIndex = -1;

        if (convertView == null) {
            mainRoot = LayoutInflater.from(context).inflate(R.layout.fragment_dynaobj_item_input, null);
        } else {
            mainRoot = convertView;
        }

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getEditText.convertView is null_2=" + (mainRoot == null));
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getEditText.aItemDynaObjValue is null=" + (aItemDynaObjValue == null));
        // The definition is found through itemIndexMap. A value whose item is unknown gets its row
        // made invisible, so it keeps its space but shows nothing.
        if (aItemDynaObjValue != null) {
            boolean tmpItemIdIsContained = itemIndexMap != null;
            tmpItemIdIsContained &= itemIndexMap.containsKey(aItemDynaObjValue.getItem_id());
            if (tmpItemIdIsContained) {
                tmpItemIndex = (int) itemIndexMap.get(aItemDynaObjValue.getItem_id());
                mItemDynaObjItem = (ItemDynaObjItem) items.get(tmpItemIndex);
                mItemAttributeMap = mItemDynaObjItem.getItem_attrsMap();
            }
        }

        if (mItemDynaObjItem == null) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getEditText.mItemDynaObjItem is null=" + (mItemDynaObjItem == null));
            mainRoot.setVisibility(View.INVISIBLE);
            return mainRoot;
        } else {
            mainRoot.setVisibility(View.VISIBLE);
        }
        ImageView tmpIvShowMust = mainRoot.findViewById(R.id.fragment_dynaobj_item_input_ivMust);
        // 8 and 0 are the values of View.GONE and View.VISIBLE, so the required mark shows only
        // for required items.
        int dyna_ivShowDataNoMust = 8;
        if (isEqualIgnoreCase(mItemDynaObjItem.getIs_require(), "Y")) {
            dyna_ivShowDataNoMust = 0;
        }
        tmpIvShowMust.setVisibility(dyna_ivShowDataNoMust);

        LinearLayout llTitle = mainRoot.findViewById(R.id.fragment_dynaobj_item_input_llTitle);
        TextView tvShowTitle = mainRoot.findViewById(R.id.fragment_dynaobj_item_input_tvTitle);
        if (isBlank(mItemDynaObjItem.getItem_name()))
            tvShowTitle.setText("");
        else
            tvShowTitle.setText(mItemDynaObjItem.getItem_name());

        // The scan icon shows only when the allow_barcode attribute is Y.
        int dyna_ivShowQrcode = 8;
        ImageView tmpIvShowQrcode = mainRoot.findViewById(R.id.fragment_dynaobj_item_input_ivQrcode);
        tmpIvShowQrcode.setVisibility(dyna_ivShowQrcode);
        if (mItemAttributeMap != null) {
            if (mItemAttributeMap.containsKey(DynamicDataObject.DynamicObjectAttr.allow_barcode.getCode())) {
                if (isEqualIgnoreCase(mItemAttributeMap.get(DynamicDataObject.DynamicObjectAttr.allow_barcode.getCode()), "Y")) {
                    tmpIvShowQrcode.setVisibility(View.VISIBLE);
                }
            }
        }


        ImageView addNewItem = mainRoot.findViewById(R.id.fragment_dynaobj_item_input_ivAdd);
        LinearLayout llData = mainRoot.findViewById(R.id.fragment_dynaobj_item_input_llData);
        EditText cusCountryCode = mainRoot.findViewById(R.id.fragment_dynaobj_item_input_etCountry);
        CheckBox cbPublicData = mainRoot.findViewById(R.id.fragment_dynaobj_item_input_cbData);
        FrameLayout flLatLng = mainRoot.findViewById(R.id.fragment_dynaobj_item_input_flLatLng);
        ImageView ivShowMap = mainRoot.findViewById(R.id.fragment_dynaobj_item_input_ivMap);
        TextView tvShowLatLng = mainRoot.findViewById(R.id.fragment_dynaobj_item_input_tvLatLng);
        ImageView ivLatLngClear = mainRoot.findViewById(R.id.fragment_dynaobj_item_input_ivLatLngClear);

        LinearLayout llAddrHint = mainRoot.findViewById(R.id.fragment_dynaobj_item_input_llAddrHint);
        TextView tvAddrHint = mainRoot.findViewById(R.id.fragment_dynaobj_item_input_tvAddrHint);
        LinearLayout llRadioHint = mainRoot.findViewById(R.id.fragment_dynaobj_item_input_llRadioHint);
        TextView tvRadioHint = mainRoot.findViewById(R.id.fragment_dynaobj_item_input_tvRadioHint);
        FrameLayout flShowArea = mainRoot.findViewById(R.id.fragment_dynaobj_item_input_flShowText);
        LinearLayout ivShowTextData = mainRoot.findViewById(R.id.fragment_dynaobj_item_input_llShowData);
        ImageView ivDelData = mainRoot.findViewById(R.id.fragment_dynaobj_item_input_ivDelData);
        ShapeableImageView ivShowError = mainRoot.findViewById(R.id.fragment_dynaobj_item_input_sivErr);

        FrameLayout flImageMain = mainRoot.findViewById(R.id.fragment_dynaobj_item_input_flImageMain);
        LinearLayout llImgRoot = mainRoot.findViewById(R.id.fragment_dynaobj_item_input_llImageMain);
        ImageView ivShowImage = mainRoot.findViewById(R.id.fragment_dynaobj_item_input_ivImageMain);
        ImageView ivDelImage = mainRoot.findViewById(R.id.fragment_dynaobj_item_input_ivImageDel);

        FrameLayout flFileMain = mainRoot.findViewById(R.id.fragment_dynaobj_item_input_flFileMain);

        // Input type and length filter are reset for every binding, because a reused view may
        // carry the number type or another field's limit.
        EditText edtShowText = mainRoot.findViewById(R.id.fragment_dynaobj_item_input_etData);
        edtShowText.setInputType(InputType.TYPE_CLASS_TEXT);

        int max_len = context.getResources().getInteger(R.integer.dyna_edt_MaxLen);
        edtShowText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max_len)});

        // Every optional area starts hidden and is switched on by the branch that needs it.
        llTitle.setVisibility(View.VISIBLE);
        cbPublicData.setVisibility(View.GONE);
        addNewItem.setVisibility(View.GONE);
        ivShowMap.setVisibility(View.GONE);
        llData.setVisibility(View.VISIBLE);
        cusCountryCode.setVisibility(View.GONE);
        flShowArea.setVisibility(View.GONE);
        flLatLng.setVisibility(View.GONE);
        tvShowLatLng.setVisibility(View.GONE);
        ivLatLngClear.setVisibility(View.GONE);
        tvShowTitle.setMinLines(1);
        tvShowTitle.setBackground(null);
        llAddrHint.setVisibility(View.GONE);
        llRadioHint.setVisibility(View.GONE);

        flImageMain.setVisibility(View.GONE);
        flFileMain.setVisibility(View.GONE);

        // Special fields hide the general data area and draw their own controls.
        if (isSpecialField(mItemDynaObjItem.getItem_id())) {
            llData.setVisibility(View.GONE);
            DynaObjUtility.emDynaObj_SPFieldID tmpSpItemID;
            tmpSpItemID = DynaObjUtility.emDynaObj_SPFieldID.getSPFieldID(mItemDynaObjItem.getItem_id());

            switch (mItemDynaObjItem.getItem_type()) {
                // A RadioBox special field is a Y/N checkbox; it is checked only when the value is
                // Y.
                case RadioBox: //boolean
                    cbPublicData.setVisibility(View.VISIBLE);
                    setCheckBoxEvent(cbPublicData, iShowValueIdxion);
                    if (isEqualIgnoreCase(aItemDynaObjValue.getItem_value(), "Y"))
                        cbPublicData.setChecked(true);
                    if (isEqualIgnoreCase(mItemDynaObjItem.getItem_id(), DynaObjUtility.emDynaObj_SPFieldID.ispublic.getCode())) {
                        String sRemark = "";
                        // The ordinal picks the hint: 4 is address, 5 phone and 6 e-account. Other
                        // form kinds get no hint.
                        switch (dynaType.ordinal()) {
                            case 4:
                                sRemark = context.getString(R.string.cust_msg_address_ispublic_hint);
                                break;
                            case 5:
                                sRemark = context.getString(R.string.cust_msg_phone_ispublic_hint);
                                break;
                            case 6:
                                sRemark = context.getString(R.string.cust_msg_account_ispublic_hint);
                                break;
                        }

                        if (isBlank(sRemark)) {
                            llRadioHint.setVisibility(View.GONE);
                        } else {
                            tvRadioHint.setText(sRemark);
                            llRadioHint.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                // Mobile phone rows show a tap-only country-code field next to the number field.
                // The code comes from app_phone_contry, or from parsing the stored value when that
                // is blank.
                case asd_field_mobile_phone:
                    llData.setVisibility(View.VISIBLE);
                    cusCountryCode.setVisibility(View.VISIBLE);
                    String sPhones[] = splitPhoneNumber(aItemDynaObjValue.getItem_value());
                    setCountryDataEvent(cusCountryCode, iShowValueIdxion);
                    if (isBlank(aItemDynaObjValue.getApp_phone_contry()))
                        cusCountryCode.setText(sPhones[0]);
                    else
                        cusCountryCode.setText(aItemDynaObjValue.getApp_phone_contry());

                    EditText edtShowPhone = mainRoot.findViewById(R.id.fragment_dynaobj_item_input_etData);
                    TextView tvShowPhone = mainRoot.findViewById(R.id.fragment_dynaobj_item_input_tvDataShow);
                    // A thousands_seperator attribute links the caption view so
                    // formatThousandsSeparator can fill it.
                    if (mItemAttributeMap != null)
                        if (mItemAttributeMap.containsKey(DynamicDataObject.DynamicObjectAttr.thousands_seperator.getCode()))
                            edtShowPhone.setTag(R.id.tag_item_formatText, tvShowPhone);

                    tvShowPhone.setVisibility(View.GONE);
                    edtShowPhone.setVisibility(View.VISIBLE);
                    setEditTextEvent(edtShowPhone, tmpItemIndex, iShowValueIdxion, isClickInput);
                    edtShowPhone.setSingleLine(true);
                    edtShowPhone.setMinLines(1);
                    edtShowPhone.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    edtShowPhone.setGravity(Gravity.CENTER_VERTICAL);
                    if (isClickInput) {
                        edtShowPhone.setFocusable(false);
                        edtShowPhone.setFocusableInTouchMode(false);
                        edtShowPhone.setLongClickable(false);
                    } else {
                        edtShowPhone.setFocusable(true);
                        edtShowPhone.setFocusableInTouchMode(true);
                        edtShowPhone.setLongClickable(true);
                    }
                    applyReadonlyState(edtShowPhone, mItemDynaObjItem, isClickInput);
                    edtShowPhone.setText(sPhones[1]);
                    // A positive max_length attribute replaces the default length limit; zero or a
                    // non-number keeps the default.
                    max_len = context.getResources().getInteger(R.integer.dyna_edt_MaxLen);
                    if (mItemAttributeMap != null)
                        if (mItemAttributeMap.containsKey(DynamicDataObject.DynamicObjectAttr.max_length.getCode())) {
                            int tmpIMax = AppUtility.convStrToInt(mItemAttributeMap.get(DynamicDataObject.DynamicObjectAttr.max_length.getCode()));
                            if (tmpIMax > 0)
                                max_len = tmpIMax;
                        }
                    edtShowPhone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max_len)});
                    break;
                // Address rows add the map icon, which reports the item index, and an address hint
                // on company (ordinal 1) and address (ordinal 4) forms.
                case asd_field_addr:
                    llData.setVisibility(View.VISIBLE);
                    ivShowMap.setVisibility(View.VISIBLE);
                    setItemClickListener(ivShowMap, tmpItemIndex);
                    String sRemark = "";
                    switch (dynaType.ordinal()) {
                        case 1:
                        case 4:
                            sRemark = context.getString(R.string.cust_msg_address_road_hint);
                            break;
                    }
                    if (isBlank(sRemark)) {
                        llAddrHint.setVisibility(View.GONE);
                    } else {
                        tvAddrHint.setText(sRemark);
                        llAddrHint.setVisibility(View.VISIBLE);
                    }

                    TextView tmpShowText = mainRoot.findViewById(R.id.fragment_dynaobj_item_input_tvDataShow);
                    if (mItemAttributeMap != null
                            && mItemAttributeMap.containsKey(DynamicDataObject.DynamicObjectAttr.thousands_seperator.getCode()))
                        edtShowText.setTag(R.id.tag_item_formatText, tmpShowText);
                    else
                        edtShowText.setTag(R.id.tag_item_formatText, null);
                    tmpShowText.setVisibility(View.GONE);

                    edtShowText.setVisibility(View.VISIBLE);
                    setEditTextEvent(edtShowText, tmpItemIndex, iShowValueIdxion, isClickInput);
                    edtShowText.setSingleLine(true);
                    edtShowText.setMinLines(1);
                    edtShowText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    edtShowText.setGravity(Gravity.CENTER_VERTICAL);
                    if (isClickInput) {
                        edtShowText.setFocusable(false);
                        edtShowText.setFocusableInTouchMode(false);
                        edtShowText.setLongClickable(false);
                    } else {
                        edtShowText.setFocusable(true);
                        edtShowText.setFocusableInTouchMode(true);
                        edtShowText.setLongClickable(true);
                    }

                    // Set after the single-line setup above so a long address wraps onto several
                    // lines.
                    edtShowText.setSingleLine(false);
                    applyReadonlyState(edtShowText, mItemDynaObjItem, isClickInput);
                    edtShowText.setText(aItemDynaObjValue.getApp_show_value());
                    max_len = context.getResources().getInteger(R.integer.dyna_edt_MaxLen);
                    if (mItemAttributeMap != null)
                        if (mItemAttributeMap.containsKey(DynamicDataObject.DynamicObjectAttr.max_length.getCode())) {
                            int tmpIMax = AppUtility.convStrToInt(mItemAttributeMap.get(DynamicDataObject.DynamicObjectAttr.max_length.getCode()));
                            if (tmpIMax > 0)
                                max_len = tmpIMax;
                        }
                    edtShowText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max_len)});
                    // The coordinates are shown under the address, read from values through
                    // buildItemMap.
                    flLatLng.setVisibility(View.VISIBLE);
                    tvShowLatLng.setVisibility(View.VISIBLE);
                    ItemMap tmpItemMap = buildItemMap();
                    if (tmpItemMap == null) {
                        tvShowLatLng.setText("");
                        ivLatLngClear.setVisibility(View.GONE);
                    } else {
                        if (isBlank(tmpItemMap.getLat()) || isBlank(tmpItemMap.getLng())) {
                            tvShowLatLng.setText("");
                            tvShowLatLng.setHint(R.string.cust_field_latlng_hint);
                            ivLatLngClear.setVisibility(View.GONE);
                        } else {
                            // Both coordinates are printed with six decimals in the English
                            // locale. Example: 12.5 and -3.25 show as (12.500000, strDOT,
                            // -3.250000).
                            tvShowLatLng.setText("(" + String.format(Locale.ENGLISH, "%.6f", Double.parseDouble(tmpItemMap.getLat())) + AppConfig.strDOT + String.format(Locale.ENGLISH, "%.6f", Double.parseDouble(tmpItemMap.getLng())) + ")");
                            tvShowLatLng.setHint("");
                            // The clear icon for coordinates appears only when it is enabled.
                            if (ivLatLngClear.isEnabled())
                                ivLatLngClear.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                // Multi-row fields: row 0 is the header with the add button, and rows above 0 show
                // a summary with tap and delete handlers.
                case asd_field_m:
                    if (aItemDynaObjValue.getRow_sn() == 0) { //no data
                        addNewItem.setVisibility(View.VISIBLE);
                        llData.setVisibility(View.GONE);
                        setImageEvent(addNewItem, tmpItemIndex);
                    } else {
                        llTitle.setVisibility(View.GONE);
                        llData.setVisibility(View.GONE);
                        flShowArea.setVisibility(View.VISIBLE);
                        setLayoutClickListener(ivShowTextData, iShowValueIdxion);
                        setButtonEvent(ivDelData, iShowValueIdxion);

                        String sValue = aItemDynaObjValue.getItem_value();
                        ItemCusthistContact tmpItemContact;
                        ItemCusthistAddress tmpAddress;
                        ItemCusthistPhone tmpItemPhone;
                        ItemCusthistEAccount tmpItemEAccount;
                        String str;
                        // ● marks a public entry and ○ a private one.
                        String strPublic = "○";
                        switch (tmpSpItemID) {
                            case tel:
                                tmpItemPhone = ItemCusthistPhone.convStringToItem(sValue);
                                if (isEqualIgnoreCase(tmpItemPhone.getIspublic(), "Y"))
                                    strPublic = "●";
                                str = strPublic + " (" + getTypeLabel(tmpItemPhone.getType()) + ") " + tmpItemPhone.getPhone_number();
                                ivShowTextData.removeAllViews();
                                addShowLine(ivShowTextData, -1, "", str);
                                break;
                            case address_road:
                                tmpAddress = ItemCusthistAddress.convStringToItem(sValue);
                                if (isEqualIgnoreCase(tmpAddress.getIspublic(), "Y"))
                                    strPublic = "●";
                                str = strPublic + " (" + getTypeLabel(tmpAddress.getType()) + ") " + tmpAddress.getAddress_road() + " (" + tmpAddress.getAddress_lat() + "," + tmpAddress.getAddress_lng() + ")";
                                ivShowTextData.removeAllViews();
                                addShowLine(ivShowTextData, -1, "", str);
                                break;
                            case account:
                                tmpItemEAccount = ItemCusthistEAccount.convStringToItem(sValue);
                                if (isEqualIgnoreCase(tmpItemEAccount.getIspublic(), "Y"))
                                    strPublic = "●";
                                str = strPublic + " (" + getTypeLabel(tmpItemEAccount.getType()) + ") " + tmpItemEAccount.getE_account_id();
                                ivShowTextData.removeAllViews();
                                addShowLine(ivShowTextData, -1, "", str);
                                break;
                            // A contact row shows an error icon when flagged and has no delete
                            // button. It lists the name, then the phones and accounts, then every
                            // definition marked for listing in attrsMap.
                            case contact_data:
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getEditText.contact_data.sValue=" + sValue);
                                if (aItemDynaObjValue.getIs_app_show_err_icon()) {
                                    ivShowError.setVisibility(View.VISIBLE);
                                } else {
                                    ivShowError.setVisibility(View.GONE);
                                }
                                ivDelData.setVisibility(View.GONE);
                                tmpItemContact = ItemCusthistContact.convStringToItem(sValue);
                                ivShowTextData.removeAllViews();
                                addShowLine(ivShowTextData, -1, "", tmpItemContact.getName());
                                if (tmpItemContact.getPhones() != null) {
                                    if (tmpItemContact.getPhones().size() > 0) {
                                        for (ItemCusthistPhone tmpTel : tmpItemContact.getPhones()) {
                                            str = "○";
                                            if (isEqualIgnoreCase(tmpTel.getIspublic(), "Y")) {
                                                str = "●";
                                            }
                                            addShowLine(ivShowTextData, -1, "", str + " (" + getTypeLabel(tmpTel.getType()) + ") " + tmpTel.getPhone_number());
                                        }
                                    }
                                }
                                if (tmpItemContact.getE_accounts() != null) {
                                    if (tmpItemContact.getE_accounts().size() > 0) {
                                        for (ItemCusthistEAccount tmpTel : tmpItemContact.getE_accounts()) {
                                            str = "○";
                                            if (isEqualIgnoreCase(tmpTel.getIspublic(), "Y")) {
                                                str = "●";
                                            }
                                            addShowLine(ivShowTextData, -1, "", str + " (" + getTypeLabel(tmpTel.getType()) + ") " + tmpTel.getE_account_id());
                                        }
                                    }
                                }
                                // Extra fields are taken from attrsMap, which only
                                // bindExtDataItems fills, so they are listed only after a
                                // contact-list init has supplied definitions.
                                if (getDefineMap().values().size() > 0) {
                                    Map<String, ItemExtDatum> tmpMapDynaData;
                                    tmpMapDynaData = ItemCusthistContact.convItemToMap(tmpItemContact);

                                    for (ItemDynaObjItem item : (Collection<ItemDynaObjItem>) getDefineMap().values()) {

                                        // Name, phone and account ids are skipped because they are
                                        // already printed above. Mobile and enabled come from the
                                        // contact; other ids come from its extra data, or from the
                                        // definition's own value when the contact has none.
                                        if ("Y".equalsIgnoreCase(item.getIs_list())) {
                                            if (isEqualIgnoreCase(item.getItem_id(), DynaObjUtility.emContactDynaField.mobile_phone.getField_code())) {
                                                addShowLine(ivShowTextData, -1, "", item.getItem_name() + "：" + tmpItemContact.getMobile_phone());
                                            } else if (isEqualIgnoreCase(item.getItem_id(), DynaObjUtility.emContactDynaField.enabled.getField_code())) {
                                                addShowLine(ivShowTextData, -1, "", item.getItem_name() + "：" + tmpItemContact.getEnabled());
                                            } else if (item.getItem_id().equalsIgnoreCase(DynaObjUtility.emContactDynaField.name.getField_code())) {
                                                // already listed above
                                            } else if (item.getItem_id().equalsIgnoreCase(DynaObjUtility.emContactDynaField.phone.getField_code())) {
                                                // already listed above
                                            } else if (item.getItem_id().equalsIgnoreCase(DynaObjUtility.emContactDynaField.accountid.getField_code())) {
                                                // already listed above
                                            } else {
                                                ItemExtDatum tmpDynaItem = tmpMapDynaData.get(item.getItem_id());
                                                if (tmpDynaItem == null)
                                                    addShowLine(ivShowTextData, -1, "", item.getItem_name() + "：" + item.getItem_value());
                                                else {
                                                    String sShowValue = tmpDynaItem.getItemValue();
                                                    // Image values are shown as the text <IMG> rather
                                                    // than as their file id.
                                                    if (tmpDynaItem.getItemDynaObjItem().getItem_type() == ItemDynamicItems.ItemType.ImageItem) {
                                                        if (!isBlank(tmpDynaItem.getItemValue()))
                                                            sShowValue = "<IMG>";
                                                    }
                                                    addShowLine(ivShowTextData, -1, "", tmpDynaItem.getItemName() + "：" + sShowValue);
                                                }
                                            }
                                        }
                                    }
                                }
                                break;
                        }

                    }
                    break;
            }
        }
        else {
            // Ordinary fields share the text field; the type switch below adjusts it.
            TextView tmpShowText = mainRoot.findViewById(R.id.fragment_dynaobj_item_input_tvDataShow);
            if (mItemAttributeMap != null)
                if (mItemAttributeMap.containsKey(DynamicDataObject.DynamicObjectAttr.thousands_seperator.getCode()))
                    edtShowText.setTag(R.id.tag_item_formatText, tmpShowText);
            tmpShowText.setVisibility(View.GONE);
            edtShowText.setVisibility(View.VISIBLE);


            setEditTextEvent(edtShowText, tmpItemIndex, iShowValueIdxion, isClickInput);

            edtShowText.setSingleLine(true);
            edtShowText.setMinLines(1);
            edtShowText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            edtShowText.setGravity(Gravity.CENTER_VERTICAL);
            if (isClickInput) {
                edtShowText.setFocusable(false);
                edtShowText.setFocusableInTouchMode(false);
                edtShowText.setLongClickable(false);
            } else {
                edtShowText.setFocusable(true);
                edtShowText.setFocusableInTouchMode(true);
                edtShowText.setLongClickable(true);
            }
            // Image and file types hide the text area and bind their own views; TextShow shows
            // only the title as a linkified text block.
            switch (mItemDynaObjItem.getItem_type()) {
                case ImageItem:
                    flImageMain.setVisibility(View.VISIBLE);
                    llData.setVisibility(View.GONE);
                    bindImageItem(tmpItemIndex, iShowValueIdxion, mainRoot);
                    break;
                case Locate:
                    edtShowText.setSingleLine(false);
                    break;
                case FileItem:
                    flFileMain.setVisibility(View.VISIBLE);
                    llData.setVisibility(View.GONE);
                    bindFileItem(tmpItemIndex, iShowValueIdxion, mainRoot);
                    break;
                case TextShow:
                    llData.setVisibility(View.GONE);
                    tvShowTitle.setAutoLinkMask(Linkify.ALL);
                    tvShowTitle.setMovementMethod(LinkMovementMethod.getInstance());
                    tvShowTitle.setMinLines(2);
                    tvShowTitle.setBackground(context.getDrawable(R.drawable.edittext_login_side_disable));
                    break;
                case MutliText:
                    edtShowText.setMinLines(3);
                    edtShowText.setSingleLine(false);
                    edtShowText.setGravity(Gravity.TOP | Gravity.CENTER_VERTICAL);
                    break;
                case Number:
                    edtShowText.setSingleLine(true);
                    // Number fields accept signed decimals from the keyboard; NumberAttrFilter
                    // enforces the actual limits.
                    edtShowText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_TEXT);
                    edtShowText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    break;
                case CheckBox:
                    edtShowText.setSingleLine(false);
                    break;
            }
            // Read-only state is applied before the text is set, so the hint matches the field's
            // state.
            applyReadonlyState(edtShowText, mItemDynaObjItem, isClickInput);
            edtShowText.setText(aItemDynaObjValue.getApp_show_value());
            ItemAppDynamicNumAttrs mItemAppDynamicNumAttrs = null;
            if (numAttrsMap.containsKey(mItemDynaObjItem.getItem_id()))
                mItemAppDynamicNumAttrs = (ItemAppDynamicNumAttrs) numAttrsMap.get(mItemDynaObjItem.getItem_id());

            // Number items with numeric attributes get NumberAttrFilter instead of the length
            // filter; all others get the default or max_length limit.
            if (mItemDynaObjItem.getItem_type() == ItemDynamicItems.ItemType.Number && mItemAppDynamicNumAttrs != null) {
                edtShowText.setFilters(new InputFilter[]{new NumberAttrFilter(mItemAppDynamicNumAttrs)});
            } else {
                max_len = context.getResources().getInteger(R.integer.dyna_edt_MaxLen);
                if (mItemAttributeMap != null)
                    if (mItemAttributeMap.containsKey(DynamicDataObject.DynamicObjectAttr.max_length.getCode())) {
                        int tmpIMax = AppUtility.convStrToInt(mItemAttributeMap.get(DynamicDataObject.DynamicObjectAttr.max_length.getCode()));
                        if (tmpIMax > 0)
                            max_len = tmpIMax;
                    }
                edtShowText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max_len)});
            }
            // A reused row that now shows the failing number field takes focus back; other rows
            // are left alone.
            focusNumberField(edtShowText, false);
        }
        return mainRoot;
    }

    /**
     * Stores a list selection in the value at cachedList index rowIndex: keys joined with strDOT
     * as the value, and show data joined the same way as the show value. A null list stores empty
     * strings. Without cachedList nothing changes and empty is returned.
     */
    public String updateListValue(int rowIndex, List selList) {
                if(rowIndex < 0) {
                    return context.getString(R.string.err_msg_param_error);
                }
                String strValue = "";
                String strShowValue = "";
                if(selList != null) {
                    for (Object item : selList) {
                        ItemListData listItem = (ItemListData) item;
                        strValue += (isBlank(strValue) ? "" : AppConfig.strDOT) + listItem.getKey();
                        strShowValue += (isBlank(strShowValue) ? "" : AppConfig.strDOT) + listItem.getShowData();
                    }
                }
                try {
                    if(cachedList != null) {
                        ItemDynaObjValue targetObjValue = (ItemDynaObjValue) cachedList.get(rowIndex);
                        ((ItemDynaObjValue) values.get(targetObjValue.getApp_source_idx())).setItem_value(strValue);
                        ((ItemDynaObjValue) values.get(targetObjValue.getApp_source_idx())).setApp_show_value(strShowValue);
                        resetFormula(targetObjValue.getItem_id(), 0);
                        modified = true;
                        return "";
                    }
                }catch(Exception e)
                {
                    TraceUtility.traceData(TraceUtility.TraceType.debug,TAG,"err=" + e.getMessage());
                    return context.getString(R.string.http_unknow);
                }
                return "";
            }

    /**
     * Resolves a default-value expression. User fields come from the saved login info, falling
     * back to the saved name and department parameters when those are empty. Now, Date and Time
     * format cDatetime, or the current time when it is null. Customer and job placeholders give an
     * empty string, and any text not matched by a case is returned unchanged as a literal default.
     */
    public String getAttrValue(String sAttrID, Date cDatetime) {
        Date date;
        if(cDatetime == null)
        {
            date = new Date();
        }
        else
        {
            date = cDatetime;
        }

        // The user info is parsed from the saved setting on every call.
        ItemUserInfo userInfo = ItemUserInfo.convStringToItem(appMain.getParam(AppUtility.ParamKey.setting_login_user_info_savep, true));
        DynamicDataObject.AttrValueType type = DynamicDataObject.AttrValueType.getAttrValueType(sAttrID);
        switch(type) {
            case UserID:
                return appMain.userSession.getUserId();
            case UserName:
                String strUsername = "";
                if(userInfo != null)
                {
                    strUsername = userInfo.getName();
                }

                if(strUsername.equalsIgnoreCase(""))
                {
                    strUsername = appMain.getParam(AppUtility.ParamKey.setting_login_username_savep, true);
                }

                return strUsername;
            case UserDeptID:
                String strUserDeptID = "";
                if(userInfo != null)
                {
                    strUserDeptID = userInfo.getDept_id();
                }

                if(strUserDeptID.equalsIgnoreCase(""))
                {
                    strUserDeptID = appMain.getParam(AppUtility.ParamKey.setting_login_user_deptid_savep, true);
                }

                return strUserDeptID;
            case UserDeptName:
                String strUserDeptName = "";
                if(userInfo != null)
                {
                    strUserDeptName = userInfo.getDept_name();
                }

                if(strUserDeptName.equalsIgnoreCase(""))
                {
                    strUserDeptName = appMain.getParam(AppUtility.ParamKey.setting_login_user_deptname_savep, true);
                }

                return strUserDeptName;
            case UserRankName:
                String strUserRankName = "";
                if(userInfo != null)
                {
                    strUserRankName = userInfo.getRankName();
                }

                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "UserRankName.strData = " + strUserRankName);
                return strUserRankName;
            // When userInfo is null, UserTel through UserMemo fall through the following cases
            // down to the break, so the result is an empty string.
            case UserTel:
                if(userInfo != null)
                {
                    return userInfo.getTel();
                }
            case UserMobile:
                if(userInfo != null)
                {
                    return userInfo.getMobile();
                }
            case UserEmail:
                if(userInfo != null)
                {
                    return userInfo.getEmail();
                }
            case UserLine:
                if(userInfo != null)
                {
                    return userInfo.getLine_account();
                }
            case UserAddress:
                if(userInfo != null)
                {
                    return userInfo.getAddress();
                }
            case UserMemo:
                if(userInfo != null)
                {
                    return userInfo.getMemo();
                }
            case CustID:
            case CustName:
            case CustTypeIDs: //multi
            case CustTypeNames:
            case CustGroupID:
            case CustGroupName:
            case CustTaxID:
            case CustContact:
            case CustMemo:
            case CustSalesName:
            case CustTel:
            case CustFax:
            case CustEmail:
            case CustAddress:
            case CustBillAddress:
            case CustPhones:

            case JobID:
            case JobCreateDTTM:
            case JobCreator:
            case JobCreateDATE:
            case JobCreateTIME:
            case JobStartDTTM:
            case JobStartDATE:
            case JobStartTIME:
            case JobEndDTTM:
            case JobEndDATE:
            case JobEndTIME:
            case JobDeadline:
            case JobLocation:
            case JobContent:
            case JobTags:
            case JobEquID:
            case JobEquName:
            case JobAssignTo:
            case ContractId:
            case RMStartDate:
            case RMEndDate:
            case RMPeriod:
                break;
            case Now:
                return DateTimeUtility.formatDateTime(date);
            case Date:
                return DateTimeUtility.formatDate(date);
            case Time:
                return DateTimeUtility.formatTime(date);
            // A plain default such as abc is returned as written.
            default:
                return sAttrID;
        }
        return "";
    }

    /**
     * Writes countryCode-phoneNum as the value and phoneNum as the show value into the cachedList
     * entry and into the values entry with the same item id and row_sn. Example: +81 and 312 store
     * +81-312 with show value 312, and a blank number stores empty strings. modified is set
     * whenever values exists, even if no entry was found.
     */
    public void setPhoneValue(int rowIndex, String countryCode, String phoneNum) {

        if(values != null) {
            ItemDynaObjValue targetShowValue = getShownValue(rowIndex);
            ItemDynaObjValue targetSrcValue = null;

            if(targetShowValue != null) {
                targetSrcValue = findValue(targetShowValue.getItem_id(), targetShowValue.getRow_sn());
            }

            if(targetShowValue != null && targetSrcValue != null) {

                targetShowValue.setApp_phone_contry(countryCode);
                targetSrcValue.setApp_phone_contry(countryCode);

                String strValue = "";
                if (isBlank(phoneNum)) {
                    targetShowValue.setApp_show_value("");
                    targetShowValue.setItem_value("");
                    targetSrcValue.setApp_show_value("");
                    targetSrcValue.setItem_value("");
                } else {
                    strValue = countryCode + "-" + phoneNum;
                }

                targetShowValue.setApp_show_value(phoneNum);
                targetShowValue.setItem_value(strValue);
                targetSrcValue.setApp_show_value(phoneNum);
                targetSrcValue.setItem_value(strValue);
            }
            modified = true;
        }
    }

    /**
     * Builds a contact-list form like initDynaObjByFixedCompanyContact, but first indexes the
     * given definitions through bindExtDataItems, so rows can list extra fields, and flags each
     * contact's row with an error icon when get901Error returns Y.
     */
    public void initContactList(List selList, List extDataItems, List valueItems) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "initDynaObjByDynaCompanyContact");

        // Runs before resetState; attrsMap is not cleared by it, so the definitions survive the
        // reset.
        bindExtDataItems(selList, extDataItems);

        if(listener != null) {
            listener.onInitStart();
        }

        resetState();

        dynaType = emDynaType.contact_list;

        ItemDynaObjItem itemItem = new ItemDynaObjItem();

        DynaObjUtility.emDynaObj_SPFieldID fieldID = DynaObjUtility.emDynaObj_SPFieldID.contact_data;
         itemItem.setItem_id(fieldID.getCode());
         itemItem.setItem_field_id(fieldID.getCode());
         itemItem.setItem_type(ItemDynamicItems.ItemType.asd_field_m);
         itemItem.setItem_name(context.getString(R.string.cust_switch_contact));
         itemItem.setItem_value(ItemCusthistContact.convListToString(selList));
         itemItem.setIs_unique("N");
         itemItem.setIs_require("N");
         itemItem.setIs_hide("N");
         itemItem.setIs_modifiable("Y");
         itemItem.setIs_filterable("N");
         itemItem.setIs_system("Y");

         itemItem.setItem_loc("");

        if(itemItem.getItem_type() == ItemDynamicItems.ItemType.RadioBox ||
                itemItem.getItem_type() == ItemDynamicItems.ItemType.CheckBox) {
            itemItem.setOption_type(AppUtilityEnum.RP_Attr_option_type.system.getCode());

            switch(itemItem.getItem_field_id()) {
                case "title":
                    itemItem.setOption_id(DynaObjUtility.emOptionId.CustContactTitle.getOption_id());
                    break;
                default:
                    itemItem.setOption_id("");
            }
        }
        else {
            itemItem.setOption_type("");
            itemItem.setOption_id("");
        }

        itemItem.setItem_sn(0);

        List<ItemDynamicItemAttrs> attrList = new ArrayList<>();
        ItemDynamicItemAttrs attrItem = new ItemDynamicItemAttrs();
        attrItem.setAttr_id(DynamicDataObject.DynamicObjectAttr.max_length.getCode());
        String strMaxLen = "";
        // strMaxLen is always empty here, so the default integer resource is used.
        attrItem.setAttr_value(isBlank(strMaxLen)?String.valueOf(context.getResources().getInteger(R.integer.dyna_edt_MaxLen)):strMaxLen);
        attrList.add(attrItem);
        itemItem.setItem_attrs(attrList);

        itemItem.setOption_list(null);
        itemItem.setSelect2_list(null);
        itemItem.setApp_sub_items_list(null);

        itemIndexMap.put(itemItem.getItem_id(), items.size());

        items.add(itemItem);

        if(valueItems == null && selList != null) {
            for(int i = 0; i < selList.size(); i++) {
                ItemDynaObjValue valueItem = new ItemDynaObjValue();

                valueItem.setItem_id(itemItem.getItem_id());
                valueItem.setItem_field_id(itemItem.getItem_field_id());
                valueItem.setItem_type(itemItem.getItem_type());
                valueItem.setRow_sn(i + 1);
                valueItem.setItem_value(ItemCusthistContact.convItemToString((ItemCusthistContact)selList.get(i)));
                valueItem.setApp_show_value(valueItem.getItem_value());
                valueItem.setApp_source_idx(values.size());
                // The error-icon flag is read in bindItemView to show the icon on the contact row.
                valueItem.setIs_app_show_err_icon("Y".equalsIgnoreCase(((ItemCusthistContact)selList.get(i)).get901Error()));
                values.add(valueItem);
            }
        }

        // Given values replace the built ones, keeping only ids that belong to this form.
        if(valueItems != null) {
            values.clear();

            for(Object value : valueItems) {
                ItemDynaObjValue valueItem = (ItemDynaObjValue)value;

                if(itemIndexMap.containsKey(valueItem.getItem_id())) {

                    values.add(valueItem);

                    if(valueItem.getItem_type() == ItemDynamicItems.ItemType.ImageItem) {
                        listener.onImageValueLoaded(valueItem);
                    }
                }
            }
        }

        if(listener != null) {
            listener.onInitEnd();
        }
    }

    /**
     * Builds a company form from server item definitions. Each item is cloned, its attributes
     * applied, and the option fields converted into the serialized forms addItemValues expects.
     * Hidden items are added for the group name and, when an address is present, for latitude and
     * longitude. Values come from the items when lstValue is null; otherwise lstValue is filtered
     * to this form's ids.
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
        if (gCustDetail2 != null && gCustDetail2.getItem_info() != null && gCustDetail2.getItem_info().size() > 0) {
            boolean bHaveLocation = false;
            for (ItemDynaObjItem item : gCustDetail2.getItem_info()) {
                // Items are cloned, so changes here do not touch the server response.
                ItemDynaObjItem item_new = ItemDynaObjItem.clone(item);
                // Default values from attributes are applied only for a new record.
                applyItemAttrs(item_new, isNew);
                if (isEqualIgnoreCase(item_new.getItem_id(), DynaObjUtility.emCompanyDynaField.cust_type.getField_code())) {
                    //將 option_value 轉換爲 value
                    if (!isBlank(item_new.getItem_value())) {
                        String strValue = item_new.getItem_value();
                        switch (item_new.getItem_type()) {
                            case CheckBox:
                                //多選
                                String strCustType = AppConfig.strDOT + item_new.getItem_value() + AppConfig.strDOT;
                                // The value is wrapped in strDOT on both sides, so codes match
                                // whole tokens. Example, writing strDOT as D: 1D12 becomes D1D12D,
                                // which contains D12D but not D2D, so option 2 is not picked up.
                                // Matches become a serialized cust-type list; with no match the
                                // raw value stays.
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
                                if (lstCustType != null && lstCustType.size() > 0) {
                                    strValue = ItemCusthistCustType.convListToString(lstCustType);
                                }
                                break;
                            // A RadioBox code becomes a single serialized cust-type entry; an
                            // unmatched code stays raw.
                            case RadioBox:
                                if (item_new.getOption_list() != null) {
                                    for (ItemDynamicItemOptions i : item_new.getOption_list()) {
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
                    // A hidden comp_group_name item is added just before the group item itself,
                    // holding the group's names resolved from the options.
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
                                    // CheckBox groups resolve each strDOT code to its text,
                                    // keeping the code when it has no text. Without select2_list
                                    // the raw value is used.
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
                    // When no name resolved, the raw group value is used as the name.
                    item_group_name.setItem_value(isBlank(sGroupName) ? item_new.getItem_value() : sGroupName);
                    item_group_name.setIs_unique("N");
                    item_group_name.setIs_require("N");
                    item_group_name.setIs_hide("Y");
                    item_group_name.setIs_modifiable("Y");
                    item_group_name.setIs_list("N");
                    item_group_name.setIs_filterable("N");
                    item_group_name.setIs_system("Y");
                    item_group_name.setItem_loc("");
                    itemIndexMap.put(item_group_name.getItem_id(), items.size());
                    items.add(item_group_name);
                    // Its value entry is built at once, even when lstValue is given, in which case
                    // the filtering below replaces it.
                    addItemValues(item_group_name);
                } else if (isEqualIgnoreCase(item_new.getItem_id(), DynaObjUtility.emCompanyDynaField.cust_sales.getField_code())) {//自訂欄位[客戶業務員]
                    //將 option_value 轉換爲 value
                    item_new.setOption_id(DynaObjUtility.emOptionId.userlist4.getOption_id());
                    // cust_sales always uses the userlist4 server list, and its codes are
                    // converted like cust_type.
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
                    // dept_id codes are converted to serialized department entries in the same
                    // way.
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
                    // An address item marks that the hidden coordinate items are needed.
                    bHaveLocation = true;
                } else if (isEqualIgnoreCase(item_new.getItem_id(), DynaObjUtility.emCompanyDynaField.isenable.getField_code())) {//自訂欄位：啟用狀態
                    item_new.setItem_type(DynaObjUtility.emCompanyDynaField.isenable.getField_item_type());
                    // On a new record every enabled value except N becomes Y.
                    if (isNew && !isEqualIgnoreCase(item_new.getItem_value(), "N")) {
                        item_new.setItem_value("Y");
                    }
                }
                // New records make every item editable.
                if (isNew)
                    item_new.setIs_modifiable("Y");
                itemIndexMap.put(item_new.getItem_id(), items.size());
                items.add(item_new);
                // Built from each item only when no values were given.
                if (lstValue == null)
                    addItemValues(item_new);
            }
            //位置
            if (bHaveLocation) {
                //建「緯度」
                ItemDynaObjItem item_location_lat = new ItemDynaObjItem();
                // The hidden latitude and longitude items take their values from the response, so
                // buildItemMap and applyMapLocation can find them.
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
                item_location_lng.setItem_value(gCustDetail2.getLocation_lng());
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
            // Given values replace the built ones, keeping only ids that belong to this form.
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
                // Applies the billing-address rule to the first flag value found.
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

	/**
	 * Builds a personal form from server definitions. Option codes are converted like in the
	 * company init; tel, address_road and account take their multi-row values from the response
	 * lists; mobile phone is retyped. When editing, enabled defaults to Y and every item is
	 * editable. Values come from the items, or from buf filtered to this form's ids.
	 */
	public void initByPersonalDetail(InfoGetPersonalCustDetail2 infoGetCustDetail, boolean is_edit, List buf) {
		if (listener != null) {
			listener.onInitStart();
		}
		resetState();

		dynaType = emDynaType.cust_personal;

		if ( infoGetCustDetail != null && infoGetCustDetail.getItem_info() != null && infoGetCustDetail.getItem_info().size() > 0) {
			for ( ItemDynaObjItem itemDynaObjItem : infoGetCustDetail.getItem_info() ) {

				ItemDynaObjItem itemDynaObjItemClone = ItemDynaObjItem.clone(itemDynaObjItem);

				// Default values from attributes are applied only when is_edit is true.
				applyItemAttrs(itemDynaObjItemClone, is_edit);

				if (isEqualIgnoreCase(itemDynaObjItemClone.getItem_id(), emPersonalDynaField.cust_type.getField_code())) {
					if (!isBlank(itemDynaObjItemClone.getItem_value())) {

						String valueItem = itemDynaObjItemClone.getItem_value();

						switch (itemDynaObjItemClone.getItem_type()) {
							case RadioBox:
								if ( itemDynaObjItemClone.getOption_list() != null ) {
									for ( ItemDynamicItemOptions option : itemDynaObjItemClone.getOption_list() ) {
										if (isEqualIgnoreCase(option.getValue(), valueItem)) {
											ItemCusthistCustType custType = new ItemCusthistCustType();
											custType.setType_id(option.getValue());
											custType.setType_name(option.getText());
											valueItem = ItemCusthistCustType.convItemToString(custType);
											break;
										}
									}
								}
								break;
							case CheckBox:
								// strDOT on both sides makes codes match whole tokens, as in the
								// company init.
								String tmp = strDOT + itemDynaObjItemClone.getItem_value() + strDOT;
								List<ItemCusthistCustType> custTypeList = new ArrayList<>();
								if ( itemDynaObjItemClone.getSelect2_list() != null ) {
									for (ItemSelectItem itemSelectItem : itemDynaObjItemClone.getSelect2_list() ) {
										if (tmp.contains(strDOT + itemSelectItem.getId() + strDOT)) {
											ItemCusthistCustType custType = new ItemCusthistCustType();
											custType.setType_id(itemSelectItem.getId());
											custType.setType_name(itemSelectItem.getText());
											custTypeList.add(custType);
										}
									}
								}
								if (custTypeList.size() > 0) {
									valueItem = ItemCusthistCustType.convListToString(custTypeList);
								}
								break;
						}
						itemDynaObjItemClone.setItem_value(valueItem);
					}
				} else if (isEqualIgnoreCase(itemDynaObjItemClone.getItem_id(), emPersonalDynaField.dept_id.getField_code())) {
					// dept_id keeps its id but takes the fixed item type.
					itemDynaObjItemClone.setItem_id(emPersonalDynaField.dept_id.getField_code());
					itemDynaObjItemClone.setItem_type(emPersonalDynaField.dept_id.getField_item_type());

					if ( !isBlank(itemDynaObjItemClone.getItem_value()) ) {

						String valueItem = itemDynaObjItemClone.getItem_value();

						switch (itemDynaObjItemClone.getItem_type()) {
							case RadioBox:
								if ( itemDynaObjItemClone.getOption_list() != null ) {
									for ( ItemDynamicItemOptions option : itemDynaObjItemClone.getOption_list() ) {
										if (isEqualIgnoreCase(option.getValue(), valueItem)) {
											ItemCusthistCustDept custDept = new ItemCusthistCustDept();
											custDept.setDept_sn(option.getValue());
											custDept.setDept_name(option.getText());
											valueItem = ItemCusthistCustDept.convItemToString(custDept);
											break;
										}
									}
								}
								break;
							case CheckBox:
								String tmp = strDOT + itemDynaObjItemClone.getItem_value() + strDOT;
								List<ItemCusthistCustDept> custDepts = new ArrayList<>();
								if ( itemDynaObjItemClone.getSelect2_list() != null ) {
									for (ItemSelectItem itemSelectItem : itemDynaObjItemClone.getSelect2_list()) {
										if (tmp.contains(strDOT + itemSelectItem.getId() + strDOT)) {
											ItemCusthistCustDept custDept = new ItemCusthistCustDept();
											custDept.setDept_sn(itemSelectItem.getId());
											custDept.setDept_name(itemSelectItem.getText());
											custDepts.add(custDept);
										}
									}
								}
								if (custDepts.size() > 0) {
									valueItem = ItemCusthistCustDept.convListToString(custDepts);
								}
								break;
						}
						itemDynaObjItemClone.setItem_value(valueItem);
					}
				} else if (isEqualIgnoreCase(itemDynaObjItemClone.getItem_id(), emPersonalDynaField.cust_sales.getField_code())) {
					itemDynaObjItemClone.setOption_id(emOptionId.userlist4.getOption_id());

					if ( !isBlank(itemDynaObjItemClone.getItem_value()) ) {

						String valueItem = itemDynaObjItemClone.getItem_value();

						switch (itemDynaObjItemClone.getItem_type()) {
							case RadioBox:
								if ( itemDynaObjItemClone.getOption_list() != null ) {
									for ( ItemDynamicItemOptions option : itemDynaObjItemClone.getOption_list() ) {
										if (isEqualIgnoreCase(option.getValue(), valueItem)) {
											ItemCusthistCustSales custSales = new ItemCusthistCustSales();
											custSales.setCust_sales_sn(option.getValue());
											custSales.setCust_sales_name(option.getText());
											valueItem = ItemCusthistCustSales.convItemToString(custSales);
											break;
										}
									}
								}
								break;
							case CheckBox:
								String tmp = strDOT + itemDynaObjItemClone.getItem_value() + strDOT;
								List<ItemCusthistCustSales> custSalesList = new ArrayList<>();
								if ( itemDynaObjItemClone.getSelect2_list() != null ) {
									for (ItemSelectItem itemSelectItem : itemDynaObjItemClone.getSelect2_list()) {
										if (tmp.contains(strDOT + itemSelectItem.getId() + strDOT)) {
											ItemCusthistCustSales custSales = new ItemCusthistCustSales();
											custSales.setCust_sales_sn(itemSelectItem.getId());
											custSales.setCust_sales_name(itemSelectItem.getText());
											custSalesList.add(custSales);
										}
									}
								}
								if (custSalesList.size() > 0) {
									valueItem = ItemCusthistCustSales.convListToString(custSalesList);
								}
								break;
						}
						itemDynaObjItemClone.setItem_value(valueItem);
					}
				} else if (isEqualIgnoreCase(itemDynaObjItemClone.getItem_id(), emPersonalDynaField.tel.getField_code())) {
					itemDynaObjItemClone.setItem_id(emPersonalDynaField.tel.getField_code());
					itemDynaObjItemClone.setItem_type(emPersonalDynaField.tel.getField_item_type());

					// The multi-row value is the serialized phone list from the response, parsed
					// into rows by addItemValues.
					itemDynaObjItemClone.setItem_value(ItemCusthistPhone.convListToString(infoGetCustDetail.getPhones()));
				} else if (isEqualIgnoreCase(itemDynaObjItemClone.getItem_id(), emPersonalDynaField.address_road.getField_code())) {
					itemDynaObjItemClone.setItem_id(emPersonalDynaField.address_road.getField_code());
					itemDynaObjItemClone.setItem_type(emPersonalDynaField.address_road.getField_item_type());

					itemDynaObjItemClone.setItem_value(ItemCusthistAddress.convListToString(infoGetCustDetail.getAddresses()));
				} else if (isEqualIgnoreCase(itemDynaObjItemClone.getItem_id(), emPersonalDynaField.account.getField_code())) {
					itemDynaObjItemClone.setItem_id(emPersonalDynaField.account.getField_code());
					itemDynaObjItemClone.setItem_type(emPersonalDynaField.account.getField_item_type());

					itemDynaObjItemClone.setItem_value(ItemCusthistEAccount.convListToString(infoGetCustDetail.getE_accounts()));
				} else if (isEqualIgnoreCase(itemDynaObjItemClone.getItem_id(), emPersonalDynaField.mobile_phone.getField_code())) {
					itemDynaObjItemClone.setItem_id(emPersonalDynaField.mobile_phone.getField_code());
					itemDynaObjItemClone.setItem_type(emPersonalDynaField.mobile_phone.getField_item_type());
				} else if (isEqualIgnoreCase(itemDynaObjItemClone.getItem_id(), emCompanyDynaField.isenable.getField_code())) {
					// The enabled field takes the company enabled field's type.
					itemDynaObjItemClone.setItem_type(emCompanyDynaField.isenable.getField_item_type());

					//編輯時，除 N 以外的值一律設為 Y
					if (is_edit && !isEqualIgnoreCase(itemDynaObjItemClone.getItem_value(), "N") ) {
						itemDynaObjItemClone.setItem_value("Y");
					}
				}

				if (is_edit) {
					itemDynaObjItemClone.setIs_modifiable("Y");
				}

				itemIndexMap.put(itemDynaObjItemClone.getItem_id(), items.size());
				items.add(itemDynaObjItemClone);

				if (buf == null) {
					addItemValues(itemDynaObjItemClone);
				} else {
					// The clear and refill runs once per item; the pass after the last item
					// decides the final list, and image values are reported on every pass.
					values.clear();
					for ( ItemDynaObjValue itemDynaObjValue : (List<ItemDynaObjValue>)buf ) {
						if (itemIndexMap.containsKey(itemDynaObjValue.getItem_id())) {
							values.add(itemDynaObjValue);

							if (itemDynaObjValue.getItem_type() == ItemType.ImageItem) {
								listener.onImageValueLoaded(itemDynaObjValue);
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
	 * Builds a single-contact form from the given definitions. Contact-specific ids (enabled,
	 * mobile_phone, phone, accountid) are renamed to personal field ids and filled from the
	 * contact. Other known ids take their value from the contact's extra data, and option codes
	 * are converted like in the company init.
	 */
	public void initByContact(List dynaObjItemList, ItemCusthistContact contact, boolean is_edit, List buf) {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "initDynaObjByDynamicCustContact");
		if (listener != null) {
			listener.onInitStart();
		}
		resetState();

		dynaType = emDynaType.contact;

		if ( contact != null && dynaObjItemList != null ) {
			// Extra data is indexed by item id so each definition can find its value.
			Map<String, ItemExtDatum> itemExtDatumMap = new HashMap<>();
			if (contact.getLstExtData() != null) {
				for (ItemExtDatum itemExtDatum : contact.getLstExtData()) {
					itemExtDatumMap.put(itemExtDatum.getItemId(), itemExtDatum);
				}
			}

			for ( ItemDynaObjItem itemDynaObjItem : (List<ItemDynaObjItem>) dynaObjItemList ) {

				ItemDynaObjItem itemDynaObjItemClone = ItemDynaObjItem.clone(itemDynaObjItem);

				applyItemAttrs(itemDynaObjItemClone, is_edit);

				if (isEqualIgnoreCase(itemDynaObjItemClone.getItem_id(), emPersonalDynaField.cust_type.getField_code())) {
					if (!isBlank(itemDynaObjItemClone.getItem_value())) {

						String valueItem = itemDynaObjItemClone.getItem_value();

						switch (itemDynaObjItemClone.getItem_type()) {
							case RadioBox:
								if (itemDynaObjItemClone.getOption_list() != null) {
									for (ItemDynamicItemOptions option : itemDynaObjItemClone.getOption_list()) {
										if (isEqualIgnoreCase(option.getValue(), valueItem)) {
											ItemCusthistCustType custType = new ItemCusthistCustType();
											custType.setType_id(option.getValue());
											custType.setType_name(option.getText());
											valueItem = ItemCusthistCustType.convItemToString(custType);
											break;
										}
									}
								}
								break;
							case CheckBox:
								String tmp = strDOT + itemDynaObjItemClone.getItem_value() + strDOT;
								List<ItemCusthistCustType> custTypeList = new ArrayList<>();
								if (itemDynaObjItemClone.getSelect2_list() != null) {
									for (ItemSelectItem itemSelectItem : itemDynaObjItemClone.getSelect2_list()) {
										if (tmp.contains(strDOT + itemSelectItem.getId() + strDOT)) {
											ItemCusthistCustType custType = new ItemCusthistCustType();
											custType.setType_id(itemSelectItem.getId());
											custType.setType_name(itemSelectItem.getText());
											custTypeList.add(custType);
										}
									}
								}
								if (custTypeList.size() > 0) {
									valueItem = ItemCusthistCustType.convListToString(custTypeList);
								}
								break;
						}
						itemDynaObjItemClone.setItem_value(valueItem);
					}
				} else if (isEqualIgnoreCase(itemDynaObjItemClone.getItem_id(), emPersonalDynaField.dept_id.getField_code())) {
					itemDynaObjItemClone.setItem_id(emPersonalDynaField.dept_id.getField_code());
					itemDynaObjItemClone.setItem_type(emPersonalDynaField.dept_id.getField_item_type());

					if (!isBlank(itemDynaObjItemClone.getItem_value())) {

						String valueItem = itemDynaObjItemClone.getItem_value();

						switch (itemDynaObjItemClone.getItem_type()) {
							case RadioBox:
								if (itemDynaObjItemClone.getOption_list() != null) {
									for (ItemDynamicItemOptions option : itemDynaObjItemClone.getOption_list()) {
										if (isEqualIgnoreCase(option.getValue(), valueItem)) {
											ItemCusthistCustDept custDept = new ItemCusthistCustDept();
											custDept.setDept_sn(option.getValue());
											custDept.setDept_name(option.getText());
											valueItem = ItemCusthistCustDept.convItemToString(custDept);
											break;
										}
									}
								}
								break;
							case CheckBox:
								String tmp = strDOT + itemDynaObjItemClone.getItem_value() + strDOT;
								List<ItemCusthistCustDept> custDepts = new ArrayList<>();
								if (itemDynaObjItemClone.getSelect2_list() != null) {
									for (ItemSelectItem itemSelectItem : itemDynaObjItemClone.getSelect2_list()) {
										if (tmp.contains(strDOT + itemSelectItem.getId() + strDOT)) {
											ItemCusthistCustDept custDept = new ItemCusthistCustDept();
											custDept.setDept_sn(itemSelectItem.getId());
											custDept.setDept_name(itemSelectItem.getText());
											custDepts.add(custDept);
										}
									}
								}
								if (custDepts.size() > 0) {
									valueItem = ItemCusthistCustDept.convListToString(custDepts);
								}
								break;
						}
						itemDynaObjItemClone.setItem_value(valueItem);
					}
				} else if (isEqualIgnoreCase(itemDynaObjItemClone.getItem_id(), emPersonalDynaField.cust_sales.getField_code())) {
					itemDynaObjItemClone.setOption_id(emOptionId.userlist4.getOption_id());

					if (!isBlank(itemDynaObjItemClone.getItem_value())) {

						String valueItem = itemDynaObjItemClone.getItem_value();

						switch (itemDynaObjItemClone.getItem_type()) {
							case RadioBox:
								if (itemDynaObjItemClone.getOption_list() != null) {
									for (ItemDynamicItemOptions option : itemDynaObjItemClone.getOption_list()) {
										if (isEqualIgnoreCase(option.getValue(), valueItem)) {
											ItemCusthistCustSales custSales = new ItemCusthistCustSales();
											custSales.setCust_sales_sn(option.getValue());
											custSales.setCust_sales_name(option.getText());
											valueItem = ItemCusthistCustSales.convItemToString(custSales);
											break;
										}
									}
								}
								break;
							case CheckBox:
								String tmp = strDOT + itemDynaObjItemClone.getItem_value() + strDOT;
								List<ItemCusthistCustSales> custSalesList = new ArrayList<>();
								if (itemDynaObjItemClone.getSelect2_list() != null) {
									for (ItemSelectItem itemSelectItem : itemDynaObjItemClone.getSelect2_list()) {
										if (tmp.contains(strDOT + itemSelectItem.getId() + strDOT)) {
											ItemCusthistCustSales custSales = new ItemCusthistCustSales();
											custSales.setCust_sales_sn(itemSelectItem.getId());
											custSales.setCust_sales_name(itemSelectItem.getText());
											custSalesList.add(custSales);
										}
									}
								}
								if (custSalesList.size() > 0) {
									valueItem = ItemCusthistCustSales.convListToString(custSalesList);
								}
								break;
						}
						itemDynaObjItemClone.setItem_value(valueItem);
					}
				} else if (isEqualIgnoreCase(itemDynaObjItemClone.getItem_id(), emContactDynaField.enabled.getField_code())) {
					// The contact's enabled field becomes the personal isenable field, filled from
					// the contact when it is not empty.
					itemDynaObjItemClone.setItem_id(emPersonalDynaField.isenable.getField_code());
					itemDynaObjItemClone.setItem_type(emPersonalDynaField.isenable.getField_item_type());

					if (!"".equalsIgnoreCase(contact.getEnabled())) {
						itemDynaObjItemClone.setItem_value(contact.getEnabled());
					}
					// When editing, any enabled value except N becomes Y.
					if (is_edit && !isEqualIgnoreCase(itemDynaObjItemClone.getItem_value(), "N")) {
						itemDynaObjItemClone.setItem_value("Y");
					}
				} else if (isEqualIgnoreCase(itemDynaObjItemClone.getItem_id(), emContactDynaField.mobile_phone.getField_code())) {
					itemDynaObjItemClone.setItem_id(emPersonalDynaField.mobile_phone.getField_code());
					itemDynaObjItemClone.setItem_type(emPersonalDynaField.mobile_phone.getField_item_type());

					if (!"".equalsIgnoreCase(contact.getMobile_phone())) {
						itemDynaObjItemClone.setItem_value(contact.getMobile_phone());
					}
				}
				else if (isEqualIgnoreCase(itemDynaObjItemClone.getItem_id(), emContactDynaField.phone.getField_code())) {
					// phone becomes the multi-row tel field holding the contact's serialized
					// phones.
					itemDynaObjItemClone.setItem_id(emPersonalDynaField.tel.getField_code());
					itemDynaObjItemClone.setItem_type(emPersonalDynaField.tel.getField_item_type());

					if (contact.getPhones() != null) {
						itemDynaObjItemClone.setItem_value(ItemCusthistPhone.convListToString(contact.getPhones()));
					}
				} else if (isEqualIgnoreCase(itemDynaObjItemClone.getItem_id(), emContactDynaField.accountid.getField_code())) {
					// accountid becomes the multi-row account field holding the contact's
					// serialized accounts.
					itemDynaObjItemClone.setItem_id(emPersonalDynaField.account.getField_code());
					itemDynaObjItemClone.setItem_type(emPersonalDynaField.account.getField_item_type());

					if (contact.getE_accounts() != null) {
						itemDynaObjItemClone.setItem_value(ItemCusthistEAccount.convListToString(contact.getE_accounts()));
					}
				} else if (itemExtDatumMap.containsKey(itemDynaObjItemClone.getItem_id())) {
					// Definitions with extra data keep their own type and take the stored extra
					// value.
					ItemExtDatum itemExtDatum = itemExtDatumMap.get(itemDynaObjItemClone.getItem_id());

					itemDynaObjItemClone.setItem_type(itemDynaObjItemClone.getItem_type());

					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "itemExtDatum = " + ItemExtDatum.convItemToString(itemExtDatum));
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "itemExtDatum(Send) = " + ItemExtDatumSend.convItemToStringSend(itemExtDatum));
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mItemDynaObjItem = " + ItemDynaObjItem.convItemToString(itemDynaObjItemClone));

					if (itemExtDatum != null) {
						itemDynaObjItemClone.setItem_value(itemExtDatum.getItemValue());
					}
				} else if (isEqualIgnoreCase(itemDynaObjItemClone.getItem_id(), emContactDynaField.contact_code.getField_code())) {
					// contact_code and name keep their ids, take the fixed types, and are filled
					// from the contact when it is not empty.
					itemDynaObjItemClone.setItem_id(emContactDynaField.contact_code.getField_code());
					itemDynaObjItemClone.setItem_type(emContactDynaField.contact_code.getField_item_type());

					if (!"".equalsIgnoreCase(contact.getContact_code())) {
						itemDynaObjItemClone.setItem_value(contact.getContact_code());
					}
				} else if (isEqualIgnoreCase(itemDynaObjItemClone.getItem_id(), emContactDynaField.name.getField_code())) {
					itemDynaObjItemClone.setItem_id(emContactDynaField.name.getField_code());
					itemDynaObjItemClone.setItem_type(emContactDynaField.name.getField_item_type());

					if (!"".equalsIgnoreCase(contact.getName())) {
						itemDynaObjItemClone.setItem_value(contact.getName());
					}
				}

				if (is_edit) {
					itemDynaObjItemClone.setIs_modifiable("Y");
				}

				itemIndexMap.put(itemDynaObjItemClone.getItem_id(), items.size());
				items.add(itemDynaObjItemClone);

				// Built from each item only when buf is null; otherwise buf is cleared and
				// refilled on every pass, and the last pass decides the final list.
				if (buf == null) {
					addItemValues(itemDynaObjItemClone);
				} else {
					values.clear();
					for (ItemDynaObjValue itemDynaObjValue : (List<ItemDynaObjValue>)buf) {
						if (itemIndexMap.containsKey(itemDynaObjValue.getItem_id())) {
							values.add(itemDynaObjValue);

							if (itemDynaObjValue.getItem_type() == ItemType.ImageItem) {
								listener.onImageValueLoaded(itemDynaObjValue);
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
     * Builds an address form from ItemCusthistAddress.JsonKey. Every key gets an item and a row 0
     * value straight from the record; the type field uses the AddressType server list and shows
     * its localized label. Given aHead values replace these values, filtered to this form's ids.
     */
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
                if (key.getField_name_type() == ItemDynamicItems.ItemType.RadioBox
                        || key.getField_name_type() == ItemDynamicItems.ItemType.CheckBox) {
                    // Only the type field uses a server list; other option fields are self
                    // options.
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
                if (isBlank(maxLen)) {
                    maxLen = String.valueOf(context.getResources().getInteger(R.integer.dyna_edt_MaxLen));
                }
                attrs.setAttr_value(maxLen);
                itemAttrsList.add(attrs);
                dynaItem.setItem_attrs(itemAttrsList);
                dynaItem.setOption_list(null);//這裡內容未補充
                dynaItem.setSelect2_list(null);//這裡內容未補充
                dynaItem.setApp_sub_items_list(null);//這裡內容未補充

                this.itemIndexMap.put(dynaItem.getItem_id(), this.items.size());
                this.items.add(dynaItem);

                value = new ItemDynaObjValue();
                value.setItem_id(dynaItem.getItem_id());
                value.setItem_field_id(dynaItem.getItem_field_id());
                value.setItem_type(dynaItem.getItem_type());
                value.setItem_value(dynaItem.getItem_value());
                // The type value shows its localized label and other fields show the raw value.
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
                // Given values replace the built ones once, after all items exist.
                this.values.clear();
                for (ItemDynaObjValue value1 : (List<ItemDynaObjValue>) aHead) {
                    if (this.itemIndexMap.containsKey(value1.getItem_id())) {
                        this.values.add(value1);
                        if (value1.getItem_type() == ItemDynamicItems.ItemType.ImageItem) listener.onImageValueLoaded(value1);
                    }
                }
            }
        }

        if (listener != null) listener.onInitEnd();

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
         * Default limits, used as they are only when the filter is built without attributes.
         */
        private String maxValue = "9999999999.99999";  //預設最大值
        private String minValue = "-9999999999.99999";  //預設最小值
        /**
         * False when both limits are zero or above, which makes a typed minus sign rejected.
         */
        private boolean allowNegative = true;
        /**
         * Number of decimals allowed; 0 rejects any decimal point.
         */
        private int decimalDigits = 0;   //預設無小數位數
        /**
         * Maximum count of integer digits, derived from the integer part of the maximum.
         */
        private int integerDigits = 10;   //限制整數字數
        /**
         * Accepts an optional leading minus followed by digits with at most one decimal point, or
         * a lone point. Example: 12.5, -0.3 and . match; 1.2.3 and 1a do not.
         */
        Pattern pattern= Pattern.compile("\\-?((0)|((\\.)|([0-9]\\d*\\.?))\\d*)?");

        /**
         * Derives the limits from the attributes. Example: num_round 2, num_min 0 and num_max 500
         * give maximum 500, minimum 0, two decimals, three integer digits and no negatives. The
         * resolved limits are written back into the attrs object.
         */
        public NumberAttrFilter(ItemAppDynamicNumAttrs attrs) {
            allowNegative = true;
            decimalDigits = 0;   //預設無小數位數
            if (attrs != null) {
                // num_round sets the decimal count used by the default limits and by filter.
                decimalDigits = ItemAppDynamicNumAttrs.convStringToInt(attrs.getNum_round());
                if (decimalDigits > 0) {
                    // The first 11 characters are ten nines and the point, to which decimalDigits
                    // nines are appended. Example: 2 decimals give 9999999999.99 and
                    // -9999999999.99.
                    maxValue = "9999999999.99999".substring(0, 11) + repeatString("9", decimalDigits);
                    minValue = "-9999999999.99999".substring(0, 12) + repeatString("9", decimalDigits);
                } else {
                    maxValue = "9999999999";
                    minValue = "-9999999999";
                }

                // A given minimum or maximum replaces the default, and any limit that parses to
                // zero, such as 0.00, is stored as 0.
                if (!attrs.getNum_min().equalsIgnoreCase("")) {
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
                    // Both limits at zero or above means negative input is rejected outright.
                    allowNegative = false;
                }

                // The integer part of the maximum, without its sign, gives the digit limit.
                // Example: 500.5 gives 3.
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
                // Without attributes the defaults stay, with no decimals allowed.
                attrs = new ItemAppDynamicNumAttrs();
            }
            attrs.setNum_round(String.valueOf(decimalDigits));
            attrs.setNum_max(maxValue);
            attrs.setNum_min(minValue);
        }

        /**
         * Checks the text as it would read after the edit. Returning the replaced part of dest
         * keeps the old text, so the edit is rejected; returning source accepts it as typed. A
         * value in format but outside the limits is accepted and recorded in inputFail.
         */
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // The source is trimmed, so spaces are never inserted.
            String sourceText = source.toString().trim();
            String destText = dest.toString();
            // Example: dest 12 with the caret at the end and source 5 gives 125.
            String inputText = destText.substring(0, dstart) + sourceText + destText.substring(dend);
            // An empty result, such as after deleting everything, clears any pending error.
            if (TextUtils.isEmpty(inputText)) {
                resetInputFail();
                return "";//這樣刪除後才不會被補值
            }

            //格式不符
            if (!pattern.matcher(inputText).matches()) {
                // Text that does not match the pattern is rejected with a format message.
                toast = DynaObjUtility.showToast(context, toast, context.getResources().getString(R.string.dynamicpage_msg_num_format_error));
                return dest.subSequence(dstart, dend);
            }

            //正負數範圍不符合條件
            if (inputText.contains("-")) {
                // A minus sign is rejected when negatives are not allowed, with a message stating
                // the limits.
                if (allowNegative==false) {
                    toast = DynaObjUtility.showToast(context, toast,
                            String.format(context.getResources().getString(R.string.dynamicpage_msg_num_MaxNum_MinNum), minValue, maxValue));
                    return dest.subSequence(dstart, dend);
                }

                //為負號時
                if (inputText.equalsIgnoreCase("-")) {
                    // A lone minus sign is accepted so the user can go on typing the number.
                    return source;
                }
            }

            CharSequence result;
            //不可允許小數
            if (inputText.contains(".")) {
                // A decimal point is rejected when no decimals are allowed.
                if (decimalDigits == 0) {
                    toast = DynaObjUtility.showToast(context, toast, context.getResources().getString(R.string.dynamicpage_msg_num_integer));
                    return dest.subSequence(dstart, dend);
                }
                // Example: -123.45 has its point at index 4, so it has 3 integer digits after the
                // sign is removed and 2 decimals.
                int indexDigit = inputText.indexOf(".");

                //整數字抓不到條件(含負號要扣掉)
                int intDigit = indexDigit;
                // The minus sign is not counted as an integer digit.
                if (inputText.contains("-")) {
                    intDigit = intDigit - 1;
                }
                // Digits after the point are the decimals.
                int decDigit = inputText.length() - (indexDigit + 1);

                // Too many integer digits are rejected with the digit limit in the message.
                boolean checkIntDigit = intDigit > integerDigits;
                if (checkIntDigit) {
                    toast = DynaObjUtility.showToast(context, toast, String.format(context.getResources().getString(R.string.dynamicpage_msg_num_integer_MaxLen), String.valueOf(integerDigits)));
                    return dest.subSequence(dstart, dend);
                } else {
                    boolean checkDecDigit = decDigit > decimalDigits;
                    if (checkDecDigit) {
                        toast = DynaObjUtility.showToast(context, toast, String.format(context.getResources().getString(R.string.dynamicpage_msg_num_point_MaxLen), String.valueOf(decimalDigits)));
                        // With too many decimals, a single typed character or any edit into a
                        // non-empty field is rejected. Only a longer paste into an empty field is
                        // rounded to decimalDigits, for example 3.14159 with two decimals becomes
                        // 3.14.
                        if (sourceText.length() <= 1 || !isBlank(destText)) {
                            return dest.subSequence(dstart, dend);
                        }
                        //對顯示值進行格式化
                        inputText = String.format(Locale.ENGLISH, "%." + decimalDigits + "f", Double.parseDouble(inputText));
                        // The rounded text replaces the pasted text.
                        result = inputText;
                    } else {
                        result = source;
                    }
                }

                // The parsed copy is completed so Double.parseDouble accepts partial input: 12.
                // becomes 12.0 and .5 becomes 0.5. The field text itself is not changed.
                if (inputText.endsWith(".")) {
                    inputText += "0";
                }
                if (inputText.startsWith(".")) {
                    inputText = "0" + inputText;
                } else if (inputText.startsWith("-0.")) {
                    inputText = inputText.replace("-.", "-0.");
                }
            } else {
                // Without a point only the integer digit count is checked, minus signs not
                // counted.
                if (inputText.replace("-", "").length() > integerDigits) {
                    toast = DynaObjUtility.showToast(context, toast, String.format(context.getResources().getString(R.string.dynamicpage_msg_num_integer_MaxLen), String.valueOf(integerDigits)));
                    return dest.subSequence(dstart, dend);
                }
                result = source;
            }

            // inputText is always a number here, because the format checks above have passed.
            double input = Double.parseDouble(inputText);
            // Example: limits 0 to 500 and the input 600 keep 600 in the field and set the range
            // message as the pending error.
            if (input > Double.parseDouble(maxValue) || input < Double.parseDouble(minValue)) {
                inputFail = String.format(context.getResources().getString(R.string.dynamicpage_msg_num_MaxNum_MinNum), minValue, maxValue);
                // The failing row is taken from the focused field only if no failing row is
                // recorded yet.
                if ((focusedView != null) && (focusedView instanceof EditText) && (failedShowIdx < 0)) {
                    failedShowIdx = getIntTag((EditText) focusedView, R.id.tag_value_show_idx);
                }
                return result;
            } else {
                // A value back in range clears the pending error and the recorded failing field.
                resetInputFail();
                return result;
            }
        }
    }
}
