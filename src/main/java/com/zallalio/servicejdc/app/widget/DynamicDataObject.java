/*
 * Holds the whole state of one dynamic form between its screen and the views built for it. That
 * state is the default-value list and table map (shared with the DynamicFormBuilder made in the
 * constructor), the object list and index map that building fills, and the counters and flags of
 * work in progress. A screen first sets context such as the offline database and listener, passes
 * the values with setItems and builds views section by section. It then calls doShowCalculate or
 * warnIfChanged so every formula runs once and the form counts as loaded. From then on the text
 * watchers and focus listeners of each field drive runTextChanged and runFocusChanged, which write
 * results back and refresh extended-database items. Table edits go through the add, update and
 * remove methods, which rebuild the row views and hand the map to the listener.
 */
package com.zallalio.servicejdc.app.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.info.InfoDateTime;
import com.zallalio.servicejdc.app.info.common.IAttachFormInfo;
import com.zallalio.servicejdc.app.info.item.ItemAppAssociatedObject;
import com.zallalio.servicejdc.app.info.item.ItemAppDynamicNumAttrs;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItemAttrs;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItemOptions;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems;
import com.zallalio.servicejdc.app.info.item.ItemDynamicObject;
import com.zallalio.servicejdc.app.info.item.ItemDynamicSections;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTable;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableCol;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableRow;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemJobFormDefaultValue;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemMap;
import com.zallalio.servicejdc.app.info.item.ItemShowData;
import com.zallalio.servicejdc.app.info.item_app.ItemAppOfflineDBQueryParam;
import com.zallalio.servicejdc.app.info.item_schedule.ItemJobPiLoc;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.AppUtilityEnum;
import com.zallalio.servicejdc.app.utilities.CountUtilities;
import com.zallalio.servicejdc.app.utilities.InputUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The editable dynamic form of a report, job or signing screen.
 * <P>
 * The screen hands over the form's default values (setItems), then asks for one view per
 * section or item (createSectionViewSimple for tables, createSectionView for relevance objects,
 * createReadOnlySectionView for read-only tables, buildCrosstabView for crosstabs and
 * createItemView for list items). Building a view registers the item in the screen's object list
 * and index map: each ItemDynamicObject holds the item id, name, type, required flag and the view
 * that carries the value, which the screen reads when it checks and saves the form:
 * <ul>
 * <li>text, number, date, time, option and computed items: an EditText (a date keeps its stored
 * value in tag_dynamic_return_value, an option its picks in tag_Signle / tag_Multi, a location its
 * ItemMap in tag_Locate, a number its ItemAppDynamicNumAttrs in tag_num_attr);</li>
 * <li>image and signature items: a container whose tag_image_view_main is the ImageView;</li>
 * <li>file items: a container whose tag_file_view_filedata is the ItemAppFile.</li>
 * </ul>
 * Table values live in a map keyed by the table's section serial number; it is handed to the
 * screen through DataObjectListener.setMapTableOnChange whenever it changes.
 * <P>
 * Formulas are computed by the CountUtilities in countUtilities (or counter): every change of a
 * number, date or time field recomputes the fields whose formula uses it. Items with a source
 * table (src_table) are filled from the extended offline database whenever one of their condition
 * items (form_cond_items) changes; while such a lookup or a formula runs, isLoading is true and a
 * button pressed meanwhile is kept (claimButtonFocus) so the screen can replay its click when
 * onExendDBTextChangeFinish arrives.
 */
public class DynamicDataObject {
    public static final String logTag = "DynamicDataObject";

    /**
     * Minimum time between two accepted clicks on a form field, in milliseconds.
     */
    private static final long CLICK_INTERVAL = 800;

    /**
     * Handler message sent by the date/time dialog when a value was picked.
     */
    private static final int MSG_DATETIME_PICKED = 3001;
    /**
     * Handled like MSG_DATETIME_PICKED except that no value is written; either message dismisses
     * the open dialog.
     */
    private static final int MSG_DATETIME_CANCEL = 3002;

    /**
     * Used for resources, new views and dialogs. getUserValue casts its application context to
     * AppMain, and claimButtonFocus reads the focused view only when it is an Activity.
     */
    public Context context;
    /**
     * Every use checks it for null, so a form without a listener still builds and computes. Text
     * and focus changes then go straight to runTextChanged and runFocusChanged.
     */
    public DataObjectListener listener;
    /**
     * The formula calculator of the form. Screens set one of the two fields; getCounter reads
     * whichever is set.
     */
    public CountUtilities countUtilities;
    public CountUtilities counter;
    /**
     * True while ReloadThread refreshes the extended-database items.
     */
    public boolean changed = false;
    /**
     * Set by the screen when it is left, so background work stops posting to it.
     */
    public boolean cancelled = false;
    /**
     * Any of cancelled, isCancelled and isDestroyed stops the loader thread of loadTableRows
     * before its next row.
     */
    public boolean isCancelled = false;
    public boolean isDestroyed = false;
    /**
     * Whether the fields accept edits (clearing a field among them).
     */
    public boolean isEnabled = true;
    /**
     * Set when the user cleared a field through its clear icon.
     */
    public boolean isChanged = false;
    /**
     * Passed along to calcHours and to the extended-database lookups as the "changed" flag.
     */
    public boolean dataChanged2 = false;
    /**
     * The validation error of the field in currentView2; empty when every field is valid.
     */
    public String errorMessage = "";
    /**
     * Set by runFocusChanged when a number fails validation, and cleared once that field's value
     * is valid again. While errorMessage is set, resetPendingFocus sends clicks on other views
     * back to this one.
     */
    public View currentView2 = null;
    /**
     * The extended-database items whose database file was missing in the last lookup.
     */
    public ArrayList<ItemAppAssociatedObject> associatedObjectList = new ArrayList<ItemAppAssociatedObject>();

    /**
     * Never null, because the constructor turns null into "". getAttrValue returns it for a JobID
     * default value.
     */
    private String jobSn = "";
    /**
     * Returned for a CustID default value, used as the fallback of getRelationCustCode, and sent
     * with every extended-database query as escCustCode.
     */
    private String custCode = "";
    /**
     * Returned for a ContractId default value and sent with every extended-database query as
     * escContractCode.
     */
    private String contractCode = "";
    private String formId = "";
    /**
     * Sent with each extended-database query as haveCust_auth_all. setReadOnly2 and setCustAuthAll
     * both write it.
     */
    private boolean custAuthAll = false;
    /**
     * While null, queryExtendDB throws and isDBAvailable is false, so every lookup counts its
     * database file as missing.
     */
    private OfflineDBObject offlineDB = null;
    private ItemJobPiLoc jobPiLoc = null;
    /**
     * May stay null; getItemValue and collectSectionData check for that before reading it.
     */
    private HashMap<String, ItemShowData> showDataMap = null;

    /**
     * This same list object is handed to DynamicFormBuilder in the constructor, so it is only
     * cleared and refilled, never replaced. Entries are told apart by row_sn: 0 for items outside
     * tables, 1 and up for table rows.
     */
    private List<ItemJobFormDefaultValue> defaultValues = new ArrayList<ItemJobFormDefaultValue>();
    /**
     * One entry per registered item. setObjects may replace it with the screen's own list, and
     * clear2 swaps in a new list rather than emptying one the screen owns.
     */
    private List<ItemDynamicObject> objects = new ArrayList<ItemDynamicObject>();
    /**
     * Maps an item id to its position in objects. registerObject keeps the two in step by storing
     * the old size as the index just before it appends.
     */
    private HashMap<String, Integer> objectIndex = new HashMap<String, Integer>();

    /**
     * Table section serial number to its rows. The field is final and shared with
     * DynamicFormBuilder, so it is changed in place; the listener receives this same map through
     * notifyTableChange.
     */
    private final HashMap<String, ItemDynamicTable> mapTableValue = new HashMap<String, ItemDynamicTable>();
    /**
     * The TableLayout that shows each table, so refreshTableRows can rebuild its rows by serial
     * number.
     */
    private final HashMap<String, TableLayout> mapTableObject = new HashMap<String, TableLayout>();
    /**
     * Column item id to the serial number of the table it belongs to. It is handed to countTotal
     * with each table and to the listener with the table maps.
     */
    private final HashMap<String, String> mapColObjTableSn = new HashMap<String, String>();
    /**
     * A LinkedHashMap, so iterating it follows the order in which sections were registered.
     */
    private final HashMap<String, ItemDynamicSections> mapSections = new LinkedHashMap<String, ItemDynamicSections>();
    /**
     * Every item met while building views, by id. Formatting attributes, validation titles, option
     * definitions and item types are read from it, and clearUnusedDefaults treats ids missing from
     * it as removed items.
     */
    private final HashMap<String, ItemDynamicItems> mapItems = new HashMap<String, ItemDynamicItems>();
    /**
     * Only items with at least one of num_round, num_min or num_max get an entry, because
     * buildNumAttrs returns null otherwise.
     */
    private final HashMap<String, ItemAppDynamicNumAttrs> numAttrs = new HashMap<String, ItemAppDynamicNumAttrs>();
    /**
     * Read by each row's click listener at click time to decide whether setTableEdit opens the row
     * as editable.
     */
    private final HashMap<String, Boolean> tableReadOnly = new HashMap<String, Boolean>();
    private final HashMap<String, Boolean> tableFlow = new HashMap<String, Boolean>();
    /**
     * Items with a src_table attribute, at most one per item id, because registerExtendItem
     * replaces an earlier entry.
     */
    private final List<ItemAppAssociatedObject> extendObjects = new ArrayList<ItemAppAssociatedObject>();
    /**
     * Every access is wrapped in a synchronized block on the list itself, from the building code
     * as well as from the task the loader posts when it ends.
     */
    private final List<String> loadingTables = new ArrayList<String>();

    /**
     * Starts at initfinish, so a screen that never sets a load state gets its changes reported
     * from the start.
     */
    private emInitLoadData initLoadState = emInitLoadData.initfinish;
    /**
     * doShowCalculate turns this off while it runs, so formula results written by the first
     * calculation are not reported as user changes.
     */
    private boolean notifyEnabled = true;
    private boolean busy = false;
    private boolean newMode = false;
    /**
     * Starts true. isFieldClickAllowed then lets clicks through only once loaded is true or
     * setLocked(false) has been called.
     */
    private boolean locked = true;
    private boolean loaded = false;
    private boolean checkSign = true;
    private boolean checkMessageEnabled = true;
    private boolean needRelayout = false;
    /**
     * When false, initialValue ignores the values kept in existing objects and reads the stored
     * values again.
     */
    private boolean useCache = true;
    /**
     * One-shot flag: set by setTextValue and cleared by the first isResultHandled call that reads
     * it.
     */
    private boolean resultHandled = false;
    /**
     * A counter, not a flag, because runs nest. A formula result set by applyBundle fires the
     * target's text watcher and may start another run, and isLoading stays true until the
     * outermost run ends.
     */
    private int runningCount = 0;
    /**
     * Lets exactly one claimButtonFocus call pass at once, without moving focus or checking
     * isLoading.
     */
    private boolean skipNextClaim = false;

    private View pendingView = null;
    /**
     * Time in milliseconds of the last click that passed the interval check; 0 lets the next click
     * through.
     */
    private long lastClickTime = 0;

    /**
     * Bound to the main looper, so the rows that the loader thread of loadTableRows builds are
     * added on the UI thread.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private DynamicFormBuilder viewBuilder;
    /**
     * The date/time or option dialog opened last. The date/time handler dismisses it and sets this
     * back to null.
     */
    private Dialog currentDialog = null;

    /**
     * Without customer or contract codes, CustID and ContractId default values resolve to "".
     */
    public DynamicDataObject(Context context, String jobSn) {
        this(context, jobSn, "", "");
    }

    /**
     * Null arguments become "", so default values, queries and getRelationCustCode never meet null
     * codes.
     */
    public DynamicDataObject(Context context, String jobSn, String custCode, String contractCode) {
        this.context = context;
        this.jobSn = (jobSn == null) ? "" : jobSn;
        this.custCode = (custCode == null) ? "" : custCode;
        this.contractCode = (contractCode == null) ? "" : contractCode;
        // The builder receives the live defaultValues list and mapTableValue map. Both are only
        // ever changed in place afterwards, so the builder always sees the current values and
        // tables.
        this.viewBuilder = new DynamicFormBuilder(context, defaultValues, mapTableValue);
    }

    // ===================================================================================
    // Types
    // ===================================================================================

    /**
     * Where the first load of the form stands: initLoad while the views are built, waitTable
     * while table rows are still being added, initfinish once everything is shown.
     */
    public enum emInitLoadData {
        initLoad,
        waitTable,
        initfinish
    }

    /**
     * The kind of view an item attribute is applied to.
     */
    public enum ViewType {
        editview,
        textview,
        signature,
        imageview,
        fixedimage,
        fileitem
    }

    /**
     * Keys of the map a list dialog builder returns.
     */
    public enum emBuildListReturn {
        DATA_OBJECT_LIST_ITEM("data_object_list_item"),
        DATA_ARG_FIELD_NAME("data_arg_field_name"),
        DATA_OBJECT_QRCODE("data_object_qrcode");

        private final String code;

        emBuildListReturn(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    /**
     * Form-level attributes.
     */
    public enum FormAttrs {
        app_editable,
        can_copy,
        export_pattern,
        formsave_check_condition,
        pdf_pattern;

        public String getCode() {
            return name();
        }
    }

    /**
     * Item and section attributes; the code is the attribute id the server sends.
     */
    public enum DynamicObjectAttr {
        is_hidden,
        is_readonly,
        default_value,
        max_length,
        num_round,
        num_min,
        num_max,
        thousands_seperator,
        date_format,
        allow_barcode,
        can_copy,
        show_serial,
        show_in_list,
        photo_src,
        file_src,
        watermark,
        watermark_camera,
        watermark_album,
        watermark_size,
        watermark_color,
        img_desc,
        img_file_id,
        field_id,
        formula_postFix,
        round_type,
        func_type,
        cross_day,
        is_punch,
        time_beg,
        time_end,
        date_beg,
        date_end,
        date_formula_date,
        date_formula_operator,
        date_formula_number,
        date_formula_unit,
        check_condition,
        table_min_rows,
        table_valid_msg,
        src_table,
        src_show_col,
        src_cond_cols,
        src_cond_cols_type,
        form_cond_items,
        form_cond_items_def,
        cond_operator,
        cond_use_section_items;

        /**
         * The code is the constant name exactly, case included. getAttr looks maps up by this
         * code, so attribute maps must use these spellings; only getDynamicObjectAttr compares
         * without case.
         */
        public String getCode() {
            return name();
        }

        /**
         * The attribute with that id, compared without case; null for an unknown id.
         */
        public static DynamicObjectAttr getDynamicObjectAttr(String sAttrId) {
            if (sAttrId == null) {
                return null;
            }
            // Linear scan over all constants; the first case-insensitive match wins.
            for (DynamicObjectAttr attr : values()) {
                if (attr.getCode().equalsIgnoreCase(sAttrId)) {
                    return attr;
                }
            }
            return null;
        }
    }

    /**
     * The values a default-value attribute can name: data of the signed-in user, of the
     * customer, of the job, of the contract, or the current time. Any other value is a literal
     * (none).
     */
    public enum AttrValueType {
        UserID, UserName, UserDeptID, UserDeptName, UserRankName, UserTel, UserMobile, UserEmail,
        UserLine, UserAddress, UserMemo,
        CustID, CustName, CustTypeIDs, CustTypeNames, CustGroupID, CustGroupName, CustTaxID,
        CustContact, CustMemo, CustSalesName, CustTel, CustFax, CustEmail, CustAddress,
        CustBillAddress, CustPhones,
        JobID, JobCreateDTTM, JobCreator, JobCreateDATE, JobCreateTIME, JobStartDTTM, JobStartDATE,
        JobStartTIME, JobEndDTTM, JobEndDATE, JobEndTIME, JobDeadline, JobLocation, JobContent,
        JobTags, JobEquID, JobEquName, JobAssignTo,
        ContractId, RMStartDate, RMEndDate, RMPeriod,
        Now, Date, Time,
        none;

        /**
         * The value type with that name, compared without case and ignoring surrounding braces
         * or an @ mark ("{Now}", "@Now" and "now" all give Now); none for anything else.
         */
        public static AttrValueType getAttrValueType(String sAttrId) {
            if (sAttrId == null) {
                return none;
            }
            String s = sAttrId.trim();
            // The @ is removed before the braces are checked, so "@{Now}" becomes "{Now}" and then
            // "Now". A lone "{Now" keeps its brace and gives none.
            if (s.startsWith("@")) {
                s = s.substring(1);
            }
            if (s.startsWith("{") && s.endsWith("}") && s.length() > 1) {
                s = s.substring(1, s.length() - 1);
            }
            for (AttrValueType type : values()) {
                if (type != none && type.name().equalsIgnoreCase(s)) {
                    return type;
                }
            }
            return none;
        }
    }

    /**
     * One field of the form as a screen remembers it between pages.
     */
    public static class FieldItem implements java.io.Serializable {
        private static final long serialVersionUID = 1L;
    }

    /**
     * What the form asks of its screen: opening pickers and editors for its fields, loading
     * images and files, and reporting changes, table updates and extended-database lookups.
     */
    public interface DataObjectListener {
        /**
         * Called by runTextChanged after a user change of a date, time or DateTime field, with
         * dataChanged2 as isCalc.
         */
        void calcHours(View view, boolean isCalc);

        /**
         * Called when the delete icon of an editable image item is tapped; the form then reports
         * the change itself.
         */
        void onImageItemClear(ImageView view);

        /**
         * Called on the UI thread once the last row of a table has been added, or once loading
         * stopped early. The empty default lets screens ignore it.
         */
        default void onTableLoadDataFinish(String aTableSN) {
        }

        /**
         * Only ever called with true: from notifyDataChange while isNotifying allows it, and from
         * doShowCalculate for a new form.
         */
        void onDataChage(boolean isChanged);

        /**
         * Receives the live maps, not copies. It is called after each table build and change and
         * by clear2.
         */
        void setMapTableOnChange(HashMap<String, ItemDynamicTable> aMapTableValue, HashMap<String, TableLayout> aMapTableObject, HashMap<String, String> aMapColObjTableSn);

        void setTableImageOnClick(View view);

        /**
         * The form itself always passes aAlbum as false, from the click on an editable image item.
         */
        void setImageItemOnClick(View view, ItemDynamicItems imageItems, boolean aAlbum);

        void setFileItemOnClick(View view);

        /**
         * Called while a file item is built with a stored value, so the screen can load the file
         * that value names.
         */
        void setFileItemObject(View view, String aFileID);

        void setFileItemDetete(View view);

        /**
         * Called for taps on the container or the image of a signature that is neither read-only
         * nor hidden.
         */
        void setSignatureOnClick(View view, ItemDynamicItems signatureItems);

        void setFixedImageOnClick(View view);

        void setRadioDataNotFind(String aValue);

        /**
         * Called for a fixed image whose img_file_id is set, after that id was put in the image's
         * tag_fixed_img_file_id.
         */
        void showFixedImage(ImageView imageView);

        /**
         * aIndex is the row's position among the data rows (0-based, header excluded), the add
         * button's view id for a new row, or R.id.tag_title_edit_icon for editing all rows.
         * aTableRow is null except for an existing row.
         */
        void setTableEdit(ItemDynamicTableRow aRow, ItemDynamicSections aDynamicSections, TableLayout aTableLayout, TableRow aTableRow, HashMap<String, ItemDynamicTable> aMapTableValue, boolean isEdit, String aTableSN, int aIndex);

        /**
         * Called with isLocalSearch false for each image cell that has a value and is not hidden.
         */
        void showTableImageItem(View view, String aTableSN, String aFileID, boolean isLocalSearch);

        void showImageItem(View view, String aFileID);

        /**
         * Called for a click on an editable Locate field that passed the click check.
         */
        void setLocateOnClick(EditText aObject);

        /**
         * Called for a tap on the barcode icon of a text field whose allow_barcode is "Y", once
         * the click check passes.
         */
        void setQRCodeScanOnClick(EditText aObject);

        void setMapTableImageChange(String aTableSN);

        /**
         * onExendDBTextChangeStart and onExendDBTextChangeFinish bracket every run of
         * runExtendDBDataChange that has at least one item.
         */
        void onExendDBTextChangeStart();

        /**
         * isSuccess is false when some database file was missing or some query failed.
         */
        void onExendDBTextChangeFinish(boolean isSuccess);

        /**
         * aMoreInfo is the retry message, and the list is associatedObjectList itself, not a copy.
         */
        void onExendDBFileNotFound(String aMoreInfo, ArrayList<ItemAppAssociatedObject> arrayList);

        /**
         * Receives the message of the last failed query of a run, or of a failed lookup for a
         * linkage option list.
         */
        void setQueryExendDBFail(String aResult);

        /**
         * When a listener is set, every field's text watcher calls this instead of runTextChanged,
         * with isCall as isNotifying() stood at that moment, so the screen decides what to run.
         */
        void runForumla_afterTextChanged(View view, Editable edit, boolean isCall);

        /**
         * When a listener is set, every field's focus listener calls this instead of
         * runFocusChanged.
         */
        void runForumla_onFocusChange(View view, boolean hasFocus);

        /**
         * Called with isLocalSearch false for each file cell that has a value and is not hidden.
         */
        void showTableFileItem(View view, String aTableSN, String aFileID, boolean isLocalSearch);
    }

    /**
     * The three sub-interfaces add nothing to DataObjectListener; any of them can serve as the
     * form's listener.
     */
    public interface DynamicDataListener extends DataObjectListener {
    }

    public interface OnDynamicDataListener extends DynamicDataListener {
    }

    public interface DynamicDataObjectListener extends DynamicDataListener {
    }

    // ===================================================================================
    // Settings
    // ===================================================================================

    /**
     * Whether the user may see the data of every customer; passed on to the extended-database
     * queries.
     */
    public void setReadOnly2(boolean isCustAuthAll) {
        this.custAuthAll = isCustAuthAll;
    }

    public void setCustAuthAll(boolean isCustAuthAll) {
        this.custAuthAll = isCustAuthAll;
    }

    /**
     * The id of the form being filled in.
     */
    public void setCurrentSection(String sFormId) {
        this.formId = (sFormId == null) ? "" : sFormId;
    }

    public void setFormID(String sFormId) {
        setCurrentSection(sFormId);
    }

    public void setOfflineDB(OfflineDBObject offlineDBObject) {
        this.offlineDB = offlineDBObject;
    }

    public void setOfflineDBObject(OfflineDBObject offlineDBObject) {
        setOfflineDB(offlineDBObject);
    }

    public void setTableImageListener(DataObjectListener aListener) {
        this.listener = aListener;
    }

    public void setJobPiLoc(ItemJobPiLoc aJobPiLoc) {
        this.jobPiLoc = aJobPiLoc;
    }

    /**
     * The values of the parent form, keyed by item id, for a table row edited on its own page;
     * the extended-database conditions of the row read them when the row has no such item.
     */
    public void setShowDataMap(HashMap<String, ItemShowData> aShowDataMap) {
        this.showDataMap = aShowDataMap;
    }

    public void setUseCache(boolean isUseCache) {
        this.useCache = isUseCache;
    }

    /**
     * True while the views of a new form are built: default values of the items are applied.
     */
    public void setNewMode(boolean isNew) {
        this.newMode = isNew;
    }

    /**
     * Whether a signature counts as a required value when the form is checked.
     */
    public void setCheckSign(boolean isCheckSign) {
        this.checkSign = isCheckSign;
    }

    /**
     * Whether field validation shows its messages to the user.
     */
    public void setCheckMessageEnabled(boolean isEnabled) {
        this.checkMessageEnabled = isEnabled;
    }

    public void setShowCheckMessage(boolean isShow) {
        setCheckMessageEnabled(isShow);
    }

    public void setNeedRelayout(boolean isNeed) {
        this.needRelayout = isNeed;
    }

    public boolean isNeedRelayout() {
        return needRelayout;
    }

    /**
     * The form stays locked until its first load has finished.
     */
    public void setLocked(boolean isLocked) {
        this.locked = isLocked;
    }

    /**
     * Whether the first load (values, formulas and tables) has finished.
     */
    public boolean isLoaded() {
        return loaded;
    }

    /**
     * True while the screen builds the views; changes made meanwhile are not reported.
     */
    public void setBusy(boolean isBusy) {
        this.busy = isBusy;
    }

    /**
     * Whether changes of the fields are reported to the listener (onDataChage) and recorded.
     */
    public void setChangeCheck(boolean isCheck) {
        this.notifyEnabled = isCheck;
    }

    public void setNotifyEnabled(boolean isEnabled) {
        setChangeCheck(isEnabled);
    }

    public void setInitLoadData(emInitLoadData state) {
        this.initLoadState = state;
        // The builder keeps its own copy of the state, so it is told as well.
        this.viewBuilder.setInitLoadState(state);
        // Starting a load clears loaded and locks the form until initfinish marks it loaded again.
        // waitTable changes neither flag, and initfinish does not unlock the form.
        if (state == emInitLoadData.initLoad) {
            this.loaded = false;
            this.locked = true;
        } else if (state == emInitLoadData.initfinish) {
            this.loaded = true;
        }
    }

    public void setInitLoadState(emInitLoadData state) {
        setInitLoadData(state);
    }

    public void setInitLoadStatus(emInitLoadData state) {
        setInitLoadData(state);
    }

    public emInitLoadData getInitLoadState() {
        return initLoadState;
    }

    /**
     * Records that the form was changed by something outside its fields, such as an attachment.
     */
    public void setDataChanged(boolean isChanged) {
        this.dataChanged2 = isChanged;
    }

    public void setModified(boolean isModified) {
        setDataChanged(isModified);
    }

    /**
     * The screens call these as they show a form's images or open an image page, and the image
     * loader as it has loaded them all; nothing is kept, as nothing reads it back.
     */
    public void setImagesShown(boolean isShown) {
    }

    public void requestImageReload(String sReason) {
    }

    public void clearReloadFlag() {
    }

    public void clearReloadFlag2() {
    }

    /**
     * Whether an activity result was already applied by the form itself (a value set through one
     * of its pickers), so the screen does not apply it a second time.
     */
    public boolean isResultHandled() {
        boolean handled = resultHandled;
        resultHandled = false;
        return handled;
    }

    /**
     * True while a formula or an extended-database lookup is running.
     */
    public boolean isLoading() {
        // changed is true while ReloadThread refreshes items, so a button pressed then is held as
        // well.
        return runningCount > 0 || changed;
    }

    public boolean isRunObjectCount() {
        return isLoading();
    }

    /**
     * True while rows of a table are still being added to its view.
     */
    public boolean isTableLoading() {
        // Synchronized because the loader thread's end task removes entries while callers may be
        // asking.
        synchronized (loadingTables) {
            return loadingTables.size() > 0;
        }
    }

    private void startRunning() {
        runningCount++;
    }

    private void stopRunning() {
        // Keeps the count from going below zero, for example when clear2 reset it to 0 while a run
        // was still going.
        if (runningCount > 0) {
            runningCount--;
        }
    }

    /**
     * The formula calculator, whichever of the two fields the screen set.
     */
    private CountUtilities getCounter() {
        // countUtilities wins when both fields are set.
        return (countUtilities != null) ? countUtilities : counter;
    }

    /**
     * Clears the formula calculator when the form is left or reloaded.
     */
    public void releaseCounter() {
        CountUtilities cu = getCounter();
        if (cu != null) {
            // The calculator is cleaned before both fields are dropped, so neither can hand it out
            // again.
            cu.clean();
        }
        countUtilities = null;
        counter = null;
    }

    /**
     * Forgets everything built from the last load: tables, objects, attributes and lookups, so
     * the next load starts clean.
     */
    public void clear2() {
        mapTableValue.clear();
        mapTableObject.clear();
        mapColObjTableSn.clear();
        mapSections.clear();
        mapItems.clear();
        numAttrs.clear();
        tableReadOnly.clear();
        tableFlow.clear();
        extendObjects.clear();
        associatedObjectList.clear();
        synchronized (loadingTables) {
            loadingTables.clear();
        }
        // New instances instead of clear(), so lists the screen passed in through setObjects and
        // setExtras keep their contents.
        objects = new ArrayList<ItemDynamicObject>();
        objectIndex = new HashMap<String, Integer>();
        errorMessage = "";
        currentView2 = null;
        pendingView = null;
        // Reset even if work is still running; stopRunning will not take it below zero afterwards.
        runningCount = 0;
        dataChanged2 = false;
        loaded = false;
        // The listener receives the maps now empty, so it can drop the tables it showed.
        notifyTableChange();
    }

    // ===================================================================================
    // Values
    // ===================================================================================

    /**
     * The stored values of the form: one entry per item (row 0) and per table cell (row 1 and up).
     * The list is kept, not copied.
     */
    public void setItems(List<ItemJobFormDefaultValue> lstDefaultValue) {
        // The entries are copied into the existing list rather than the caller's list being kept,
        // because DynamicFormBuilder holds this list. Later changes to the caller's list are
        // therefore not seen here.
        defaultValues.clear();
        if (lstDefaultValue != null) {
            defaultValues.addAll(lstDefaultValue);
        }
    }

    public void setObjects(List<ItemDynamicObject> lstObject) {
        // Kept by reference: registerObject appends to it while views are built, so the screen
        // sees the new objects in its own list.
        this.objects = (lstObject == null) ? new ArrayList<ItemDynamicObject>() : lstObject;
    }

    public void setDynamicObjects(List<ItemDynamicObject> lstObject) {
        setObjects(lstObject);
    }

    /**
     * The index map of the objects: item id to position in the object list.
     */
    public void setExtras(HashMap<String, Integer> mapObjectIdx) {
        // Kept by reference, like the object list, so indexes that registerObject adds show up in
        // the screen's map.
        this.objectIndex = (mapObjectIdx == null) ? new HashMap<String, Integer>() : mapObjectIdx;
    }

    /**
     * The number limits of the number items and columns, keyed by item id.
     */
    public HashMap<String, ItemAppDynamicNumAttrs> getNumAttrs() {
        return numAttrs;
    }

    /**
     * Drops stored values of items this form does not have (sections removed since the values
     * were saved). With null, the values given to setItems are cleaned.
     */
    public void clearUnusedDefaults(List<ItemJobFormDefaultValue> lstDefaultValue) {
        List<ItemJobFormDefaultValue> target = (lstDefaultValue == null) ? defaultValues : lstDefaultValue;
        // Until views have been built, every value would look unknown, so nothing is removed.
        if (target == null || mapItems.isEmpty()) {
            return;
        }
        Iterator<ItemJobFormDefaultValue> it = target.iterator();
        while (it.hasNext()) {
            ItemJobFormDefaultValue value = it.next();
            // Entries that are null or have no item id are dropped as well.
            if (value == null || value.getItem_id() == null || !mapItems.containsKey(value.getItem_id())) {
                it.remove();
            }
        }
        // When another list was cleaned, the same rule is applied to the form's own list, so both
        // agree.
        if (target != defaultValues) {
            Iterator<ItemJobFormDefaultValue> own = defaultValues.iterator();
            while (own.hasNext()) {
                ItemJobFormDefaultValue value = own.next();
                if (value == null || value.getItem_id() == null || !mapItems.containsKey(value.getItem_id())) {
                    own.remove();
                }
            }
        }
    }

    /**
     * The extended-database items of the form whose conditions already have values, so their
     * values can be looked up for a new form.
     */
    public List<ItemAppAssociatedObject> getPendingRows() {
        List<ItemAppAssociatedObject> result = new ArrayList<ItemAppAssociatedObject>();
        for (ItemAppAssociatedObject obj : extendObjects) {
            String[] condItems = OfflineDBObject.splitByDot(obj.getObject_form_cond_items());
            // Items without condition items are skipped. One condition with a non-empty value is
            // enough; for example, condition items A and B with only B filled still qualify.
            if (condItems == null || condItems.length == 0) {
                continue;
            }
            boolean hasValue = false;
            for (String condItem : condItems) {
                if (!AppUtility.isEmptyString(getItemValue(condItem.trim()))) {
                    hasValue = true;
                    break;
                }
            }
            if (hasValue) {
                result.add(obj);
            }
        }
        return result;
    }

    /**
     * Fills the given extended-database items of a new form from the offline database. Missing
     * database files are reported through onExendDBFileNotFound.
     */
    public void initUserDefinedDb(List<ItemJobFormDefaultValue> lstDefaultValue, List<ItemAppAssociatedObject> lstEffectObj) {
        // Values the caller holds that this form lacks, as List.contains judges them, are
        // appended, so condition lookups can read them.
        if (lstDefaultValue != null && lstDefaultValue != defaultValues) {
            for (ItemJobFormDefaultValue value : lstDefaultValue) {
                if (value != null && !defaultValues.contains(value)) {
                    defaultValues.add(value);
                }
            }
        }
        if (lstEffectObj == null || lstEffectObj.isEmpty()) {
            return;
        }
        // The lookups run on the thread started by callExtendDBTextChangeRetry, with a copy of
        // this list.
        callExtendDBTextChangeRetry(lstEffectObj);
    }

    /**
     * Runs every formula once on the loaded values and marks the form loaded. A new form counts as
     * changed; an existing one keeps its loaded values as the unchanged state.
     */
    public void warnIfChanged(List<ItemDynamicObject> lstObject, HashMap<String, Integer> mapObjectIdx, boolean isNew) {
        // isNew goes through as isNotify: a new form is reported as changed once the formulas have
        // run.
        doShowCalculate(lstObject, mapObjectIdx, isNew);
    }

    public void doShowCalculate(List<ItemDynamicObject> lstObject, HashMap<String, Integer> mapObjectIdx, boolean isNotify) {
        if (lstObject != null) {
            setObjects(lstObject);
        }
        if (mapObjectIdx != null) {
            setExtras(mapObjectIdx);
        }
        // Notification is switched off while the first results are written, then restored to what
        // the screen had set.
        boolean oldNotify = notifyEnabled;
        notifyEnabled = false;
        setCountOnClick(objects, objectIndex);
        // Loops over a snapshot of the keys, so the loop does not depend on the map staying
        // unchanged while results are written.
        for (String tableSN : new ArrayList<String>(mapTableValue.keySet())) {
            setCountTotal(tableSN, mapTableValue, objectIndex, objects, null);
        }
        notifyEnabled = oldNotify;
        // Set even when no calculator is set, which is what lets field clicks through on a form
        // that is still locked.
        loaded = true;
        if (isNotify) {
            // A new form counts as changed from the start, even while its first load is running.
            dataChanged2 = true;
            if (listener != null) {
                listener.onDataChage(true);
            }
        }
    }

    /**
     * Recomputes every formula from the values now in the fields, before the form is checked.
     */
    public void setCountOnClick(List<ItemDynamicObject> lstObject, HashMap<String, Integer> mapObjectIdx) {
        CountUtilities cu = getCounter();
        if (cu == null || lstObject == null || mapObjectIdx == null) {
            return;
        }
        // Loops over a snapshot, so changes to the list while results are written into fields
        // cannot disturb the loop.
        for (ItemDynamicObject object : new ArrayList<ItemDynamicObject>(lstObject)) {
            // Only objects backed by an EditText and with a known type take part; image, signature
            // and file items are skipped.
            if (object == null || !(object.getObject() instanceof EditText) || object.getObjectType() == null) {
                continue;
            }
            EditText et = (EditText) object.getObject();
            // A date feeds its stored value, not the text shown in the field.
            String value = getEditValue(et);
            applyBundle(runFormula(cu, object.getObjectType(), object.getObject_id(), value), lstObject, mapObjectIdx);
        }
    }

    /**
     * Keeps the value now in each field as the object's value, so views built again (after the
     * screen was recreated) show it.
     */
    public void storeItemValues(List<ItemDynamicObject> lstObject) {
        if (lstObject == null) {
            return;
        }
        for (ItemDynamicObject object : lstObject) {
            if (object == null) {
                continue;
            }
            String value = getObjectValue(object);
            // A null value leaves the kept value as it was; an empty field stores "" and so
            // replaces it.
            if (value != null) {
                object.setObject_defval(value);
            }
        }
    }

    /**
     * The current values of the form's items, keyed by item id with the item title, for the
     * conditions of a table row edited on its own page.
     */
    public HashMap<String, ItemShowData> collectSectionData(ItemDynamicSections section) {
        HashMap<String, ItemShowData> map = new HashMap<String, ItemShowData>();
        // Parent form values go in first, so values of this form's own items replace them under
        // the same id.
        if (showDataMap != null) {
            map.putAll(showDataMap);
        }
        for (ItemDynamicObject object : objects) {
            if (object == null || object.getObject_id() == null) {
                continue;
            }
            ItemShowData data = new ItemShowData();
            data.setTitle(object.getObject_name());
            String value = getObjectValue(object);
            data.setData(value == null ? "" : value);
            map.put(object.getObject_id(), data);
        }
        return map;
    }

    public HashMap<String, ItemShowData> getExtendArgsValue(ItemDynamicSections section) {
        return collectSectionData(section);
    }

    /**
     * The value of an item: from its field when it has one, else from the parent form values,
     * else from the stored values.
     */
    private String getItemValue(String sItemId) {
        if (sItemId == null) {
            return "";
        }
        Integer idx = objectIndex.get(sItemId);
        // A stale index, out of the list's range, falls through to the parent values and stored
        // values instead of throwing.
        if (idx != null && idx >= 0 && idx < objects.size()) {
            String value = getObjectValue(objects.get(idx));
            return value == null ? "" : value;
        }
        if (showDataMap != null && showDataMap.containsKey(sItemId) && showDataMap.get(sItemId) != null) {
            String value = showDataMap.get(sItemId).getData();
            return value == null ? "" : value;
        }
        for (ItemJobFormDefaultValue value : defaultValues) {
            // Only row 0 entries count, so a table cell is never returned here.
            if (value != null && value.getRow_sn() == 0 && sItemId.equalsIgnoreCase(value.getItem_id())) {
                return value.getItem_value() == null ? "" : value.getItem_value();
            }
        }
        return "";
    }

    /**
     * The value an object's view holds, as the form stores it.
     */
    private String getObjectValue(ItemDynamicObject object) {
        Object view = object.getObject();
        if (view instanceof EditText) {
            EditText et = (EditText) view;
            // A location field yields its ItemMap's return string rather than the title shown in
            // the field.
            if (et.getTag(R.id.tag_Locate) instanceof ItemMap) {
                return ((ItemMap) et.getTag(R.id.tag_Locate)).getReturnString();
            }
            return getEditValue(et);
        }
        if (view instanceof View) {
            View v = (View) view;
            // File data is checked before image data, and on an image the signature data before
            // the attachment, so each container type yields its own value.
            Object fileData = v.getTag(R.id.tag_file_view_filedata);
            if (fileData instanceof ItemAppFile) {
                return describeFile((ItemAppFile) fileData);
            }
            Object main = v.getTag(R.id.tag_image_view_main);
            if (main instanceof ImageView) {
                ImageView iv = (ImageView) main;
                if (iv.getTag(R.id.tag_sinature_data) instanceof String) {
                    return (String) iv.getTag(R.id.tag_sinature_data);
                }
                if (iv.getTag(R.id.tag_image_data) instanceof ItemFormAttach) {
                    return ((ItemFormAttach) iv.getTag(R.id.tag_image_data)).getFile_id();
                }
            }
            // Also covers an object whose view is the signature ImageView itself rather than its
            // container.
            if (v instanceof ImageView && v.getTag(R.id.tag_sinature_data) instanceof String) {
                return (String) v.getTag(R.id.tag_sinature_data);
            }
        }
        // When the view holds nothing recognised, such as a signature not yet drawn, the value
        // kept in the object is returned, which may be null.
        return object.getObject_defval();
    }

    /**
     * The stored value of a text field: the return value of a date field, else its text.
     */
    private String getEditValue(EditText et) {
        // A date field is recognised by its format tag, which setFieldValue sets for every date
        // item. Its text is the formatted date, so the stored value comes from
        // tag_dynamic_return_value, or "" when that is missing.
        if (et.getTag(R.id.tag_dynamic_date_format) != null) {
            Object ret = et.getTag(R.id.tag_dynamic_return_value);
            return (ret instanceof String) ? (String) ret : "";
        }
        return et.getText().toString();
    }

    // ===================================================================================
    // Change reporting
    // ===================================================================================

    private boolean isNotifying() {
        // All three must hold, so setChangeCheck(false), setBusy(true) or the initLoad state each
        // silences reporting on its own.
        return notifyEnabled && !busy && initLoadState != emInitLoadData.initLoad;
    }

    private void notifyDataChange() {
        if (!isNotifying()) {
            return;
        }
        // Once true, dataChanged2 stays true; only clear2 and setDataChanged reset it.
        dataChanged2 = true;
        if (listener != null) {
            listener.onDataChage(true);
        }
    }

    private void notifyTableChange() {
        if (listener != null) {
            listener.setMapTableOnChange(mapTableValue, mapTableObject, mapColObjTableSn);
        }
    }

    // ===================================================================================
    // Signatures
    // ===================================================================================

    /**
     * Whether some signature of the form already holds a signature, so a change asks for signing
     * again. Always false while signature checking is turned off.
     */
    public boolean hasSignatureData() {
        if (!checkSign) {
            return false;
        }
        for (ItemDynamicObject object : objects) {
            // Only signature objects are looked at, and any one with a non-empty value is enough.
            if (object == null || object.getObjectType() != ItemDynamicItems.ItemType.Signature) {
                continue;
            }
            String value = getObjectValue(object);
            if (!AppUtility.isEmptyString(value)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasSignature() {
        return hasSignatureData();
    }

    public boolean hasSigned() {
        return hasSignatureData();
    }

    public boolean hasSignedData() {
        return hasSignatureData();
    }

    public boolean isSigned() {
        return hasSignatureData();
    }

    /**
     * Draws a signature from its points, a (-1, 0) point before each stroke.
     */
    public Bitmap createSignatureBitmap(List<Point> pts) {
        SignatureView signatureView = new SignatureView(context);
        signatureView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The pad is 1280 x 720 (16:9), the size the signature page records at.
        signatureView.loadPoints(pts, 720, 1280);
        return signatureView.getSignatureBitmap();
    }

    // ===================================================================================
    // Formulas
    // ===================================================================================

    /**
     * Recomputes the formulas that use the field in view after its text changed to sValue, and
     * writes their results into their fields. isTrigger is true for a change made by the user,
     * which is then reported as a change of the form.
     */
    public void runTextChanged(List<ItemDynamicObject> lstObject, HashMap<String, Integer> mapObjectIdx, View view, String sValue, boolean isTrigger) {
        if (view == null) {
            return;
        }
        if (lstObject != null) {
            setObjects(lstObject);
        }
        if (mapObjectIdx != null) {
            setExtras(mapObjectIdx);
        }
        String sItemId = getViewItemId(view);
        ItemDynamicItems.ItemType type = getViewItemType(view);
        // For an EditText, sValue is ignored and the stored value is read, so a date feeds its raw
        // value to the formulas.
        String value = (view instanceof EditText) ? getEditValue((EditText) view) : sValue;
        CountUtilities cu = getCounter();
        if (cu != null && sItemId != null && type != null) {
            // The finally keeps the count right when a formula throws. While the count is above
            // zero, claimButtonFocus holds a clicked button.
            startRunning();
            try {
                applyBundle(runFormula(cu, type, sItemId, value), objects, objectIndex);
            } catch (Exception e) {
                TraceUtility.traceStackTrace(e);
            } finally {
                stopRunning();
            }
        }
        // Typing can only clear the error of the field that failed; new errors are raised only
        // when the focus leaves. The name is empty because only the status is read here.
        if (view == currentView2 && type == ItemDynamicItems.ItemType.Number) {
            ItemAppStatus status = validateNumber("", value, numAttrs.get(sItemId), 0);
            if (AppUtility.isStringEqualsIgnoreCase(status.getStatus(), "0")) {
                errorMessage = "";
                currentView2 = null;
            }
        }
        if (isTrigger) {
            if (listener != null && (type == ItemDynamicItems.ItemType.date || type == ItemDynamicItems.ItemType.time
                    || type == ItemDynamicItems.ItemType.DateTime)) {
                // calcHours receives dataChanged2 as it stood before notifyDataChange below
                // reports this change.
                listener.calcHours(view, dataChanged2);
            }
            notifyDataChange();
        }
    }

    public void runFormulaAfterTextChanged(List<ItemDynamicObject> lstObject, HashMap<String, Integer> mapObjectIdx, View view, String sValue, boolean isTrigger) {
        runTextChanged(lstObject, mapObjectIdx, view, sValue, isTrigger);
    }

    /**
     * When a field loses the focus: a number is checked against its limits and shown formatted,
     * and items looked up from the extended database by this field are refreshed.
     */
    public void runFocusChanged(List<ItemDynamicObject> lstObject, HashMap<String, Integer> mapObjectIdx, View view, boolean hasFocus) {
        // Only focus loss matters; gaining focus does nothing.
        if (view == null || hasFocus) {
            return;
        }
        if (lstObject != null) {
            setObjects(lstObject);
        }
        if (mapObjectIdx != null) {
            setExtras(mapObjectIdx);
        }
        String sItemId = getViewItemId(view);
        ItemDynamicItems.ItemType type = getViewItemType(view);
        if (type == ItemDynamicItems.ItemType.Number && view instanceof EditText) {
            EditText et = (EditText) view;
            // Thousands separators are removed before the check, so "1,234.5" is checked as
            // 1234.5.
            String value = et.getText().toString().replace(",", "");
            ItemDynamicItems item = (sItemId == null) ? null : mapItems.get(sItemId);
            ItemAppStatus status = validateNumber(item == null ? "" : item.getItem_title(), value, numAttrs.get(sItemId), 0);
            if (AppUtility.isStringEqualsIgnoreCase(status.getStatus(), "-1")) {
                errorMessage = status.getMsg();
                currentView2 = view;
                if (checkMessageEnabled) {
                    new DialogFactory().showToast(context, status.getMsg(), false);
                }
            } else if (view == currentView2) {
                errorMessage = "";
                currentView2 = null;
            }
        }
        // The lookup runs even when the number was just found invalid.
        if (view instanceof EditText && isExtendCondition(sItemId)) {
            callExtendDBTextChange((EditText) view, dataChanged2, false);
        }
    }

    public void runFormulaOnFocusChange(List<ItemDynamicObject> lstObject, HashMap<String, Integer> mapObjectIdx, View view, boolean hasFocus) {
        runFocusChanged(lstObject, mapObjectIdx, view, hasFocus);
    }

    /**
     * Sums the number columns of a table into the total items that use them and writes the
     * totals into their fields.
     */
    public void setCountTotal(String tableSN, HashMap<String, ItemDynamicTable> aMapTableValue, HashMap<String, Integer> mapObjectIdx, List<ItemDynamicObject> lstObject, Object aExtra) {
        CountUtilities cu = getCounter();
        if (cu == null || tableSN == null) {
            return;
        }
        HashMap<String, ItemDynamicTable> tables = (aMapTableValue == null) ? mapTableValue : aMapTableValue;
        ItemDynamicTable table = tables.get(tableSN);
        if (table == null) {
            table = new ItemDynamicTable();
            table.setTb_id(tableSN);
            table.setTb_row(new ArrayList<ItemDynamicTableRow>());
        }
        if (table.getTb_row() == null) {
            table.setTb_row(new ArrayList<ItemDynamicTableRow>());
        }
        try {
            Bundle bundle = cu.countTotal(table, mapColObjTableSn);
            applyBundle(bundle, lstObject == null ? objects : lstObject, mapObjectIdx == null ? objectIndex : mapObjectIdx);
        } catch (Exception e) {
            TraceUtility.traceStackTrace(e);
        }
    }

    /**
     * Gathers in one Bundle, keyed by target item id, the results of every formula this item
     * feeds. Number and computed types run number formulas and date formulas of type Number; date
     * and DateFormula run date and date-formula counts; time and DateTime run their own counts;
     * every type runs the field checks. A later putAll replaces earlier values under the same key,
     * so a target computed twice keeps the last result.
     */
    private Bundle runFormula(CountUtilities cu, ItemDynamicItems.ItemType type, String sItemId, String sValue) {
        Bundle result = new Bundle();
        switch (type) {
            case Number:
            case CountFormula:
            case CountSection:
            case CountTime:
            case CountDate:
                result.putAll(cu.countNumber(sItemId, sValue));
                result.putAll(cu.runDateFormulaObjectCount(ItemDynamicItems.ItemType.Number, sItemId, sValue));
                break;
            case date:
                result.putAll(cu.runDateObjectCount(sItemId, sValue));
                result.putAll(cu.runDateFormulaObjectCount(type, sItemId, sValue));
                break;
            case DateFormula:
                result.putAll(cu.runDateObjectCount(sItemId, sValue));
                result.putAll(cu.runDateFormulaObjectCount(type, sItemId, sValue));
                break;
            case time:
                result.putAll(cu.runTimeObjectCount(sItemId, sValue));
                break;
            case DateTime:
                result.putAll(cu.runDateTimeObjectCount(sItemId, sValue));
                break;
            default:
                break;
        }
        result.putAll(cu.runCheckFiledVerify(sItemId, sValue));
        // A formula never feeds itself.
        result.remove(sItemId);
        return result;
    }

    /**
     * Writes each computed value into the field of the item it is keyed by; setting the text
     * runs the field's own formulas in turn.
     */
    private void applyBundle(Bundle bundle, List<ItemDynamicObject> lstObject, HashMap<String, Integer> mapObjectIdx) {
        if (bundle == null || lstObject == null || mapObjectIdx == null) {
            return;
        }
        for (String key : bundle.keySet()) {
            Integer idx = mapObjectIdx.get(key);
            // Results for items not registered as objects, or at a stale index, are skipped.
            if (idx == null || idx < 0 || idx >= lstObject.size()) {
                continue;
            }
            ItemDynamicObject object = lstObject.get(idx);
            // Only fields backed by an EditText can show a result; image, signature and file items
            // are skipped.
            if (object == null || !(object.getObject() instanceof EditText)) {
                continue;
            }
            Object raw = bundle.get(key);
            // A null result clears the field. Any other value is written as String.valueOf gives
            // it, so a Double 3.0 becomes "3.0".
            String value = (raw == null) ? "" : String.valueOf(raw);
            EditText et = (EditText) object.getObject();
            ItemDynamicItems item = mapItems.get(key);
            String show = formatValue(value, object.getObjectType(), item == null ? null : item.getItem_attrsMap());
            // Setting the text only when it differs avoids firing the target's text watcher, and
            // with it its formulas and a change report, for a value that is already shown.
            if (!show.equals(et.getText().toString())) {
                et.setText(show);
            }
        }
    }

    /**
     * Checks a number against its limits: a number at all, at most num_round decimals (none when
     * num_round is 0), and within num_min and num_max. Status "0" when valid or empty, "-1" with
     * the message otherwise (msg, and errtrace, where the screens read it). A row above 0 is named
     * in the message (table cells).
     */
    public ItemAppStatus validateNumber(String sName, String sValue, ItemAppDynamicNumAttrs numAttr, int iRow) {
        ItemAppStatus status = new ItemAppStatus();
        status.setStatus("0");
        status.setMsg("");
        // An empty value is valid, since required items are checked elsewhere.
        if (AppUtility.isEmptyString(sValue)) {
            return status;
        }
        String value = sValue.replace(",", "").trim();
        // Example: row 3 and name "Qty" give the prefix "(3) Qty: "; row 0 gives just "Qty: ".
        String prefix = ((iRow > 0) ? "(" + iRow + ") " : "") + ((sName == null) ? "" : sName) + ": ";
        if (!AppUtility.isNumericAndPoint(value)) {
            status.setStatus("-1");
            status.setMsg(prefix + context.getResources().getString(R.string.dynamicpage_msg_num_format_error));
            status.setErrtrace(status.getMsg());
            return status;
        }
        // Without limits, any text that passed the numeric check is valid.
        if (numAttr == null) {
            return status;
        }
        double number;
        try {
            number = Double.parseDouble(value);
        } catch (NumberFormatException e) {
            status.setStatus("-1");
            status.setMsg(prefix + context.getResources().getString(R.string.dynamicpage_msg_num_format_error));
            status.setErrtrace(status.getMsg());
            return status;
        }
        if (!AppUtility.isEmptyString(numAttr.getNum_round())) {
            int round = ItemAppDynamicNumAttrs.convStringToInt(numAttr.getNum_round());
            // Decimals are counted from the text after the first point. With num_round "2",
            // "12.345" has 3 decimals and fails; with num_round "0", "3.5" fails as not an
            // integer, and a negative num_round counts the same as 0.
            int point = value.indexOf('.');
            int decimals = (point < 0) ? 0 : value.length() - point - 1;
            if (round <= 0 && decimals > 0) {
                status.setStatus("-1");
                status.setMsg(prefix + context.getResources().getString(R.string.dynamicpage_msg_num_integer));
                status.setErrtrace(status.getMsg());
                return status;
            }
            if (round > 0 && decimals > round) {
                status.setStatus("-1");
                status.setMsg(prefix + context.getResources().getString(R.string.dynamicpage_msg_num_point_MaxLen, String.valueOf(round)));
                status.setErrtrace(status.getMsg());
                return status;
            }
        }
        // A limit that is empty or not numeric is ignored.
        boolean hasMin = !AppUtility.isEmptyString(numAttr.getNum_min()) && AppUtility.isNumericAndPoint(numAttr.getNum_min());
        boolean hasMax = !AppUtility.isEmptyString(numAttr.getNum_max()) && AppUtility.isNumericAndPoint(numAttr.getNum_max());
        if ((hasMin && number < ItemAppDynamicNumAttrs.convStringToDouble(numAttr.getNum_min()))
                || (hasMax && number > ItemAppDynamicNumAttrs.convStringToDouble(numAttr.getNum_max()))) {
            status.setStatus("-1");
            // The message receives the maximum first and the minimum second, with "" for a limit
            // that is not set.
            status.setMsg(prefix + context.getResources().getString(R.string.dynamicpage_msg_num_MaxNum_MinNum,
                    hasMax ? numAttr.getNum_max() : "", hasMin ? numAttr.getNum_min() : ""));
            status.setErrtrace(status.getMsg());
        }
        return status;
    }

    /**
     * The value as shown: numbers and computed numbers with thousands separators when the item
     * has thousands_seperator "Y"; a location holding only separators as empty.
     */
    public String formatValue(String sValue, ItemDynamicItems.ItemType type, HashMap<String, String> mapAttrs) {
        if (sValue == null) {
            return "";
        }
        if (type == null) {
            return sValue;
        }
        switch (type) {
            case Locate:
                // Four separators are what a location with all five parts empty (title, lat, lng,
                // time, source) looks like, so that value shows as empty.
                if (sValue.equalsIgnoreCase("||||")) {
                    return "";
                }
                return sValue;
            case Number:
            case CountSection:
            case CountFormula:
                if (mapAttrs != null && AppUtility.isStringEqualsIgnoreCase(mapAttrs.get(DynamicObjectAttr.thousands_seperator.getCode()), "Y")) {
                    return InputUtility.formatThousands(sValue);
                }
                return sValue;
            default:
                return sValue;
        }
    }

    public String formatShowValue(String sValue, ItemDynamicItems.ItemType type, HashMap<String, String> mapAttrs) {
        return formatValue(sValue, type, mapAttrs);
    }

    // ===================================================================================
    // File values
    // ===================================================================================

    /**
     * The stored value of a file: id, name and size joined by "|".
     */
    public String describeFile(ItemAppFile appFile) {
        return ItemAppFile.getFormAppFileReturnValue(appFile);
    }

    public String getFileValue(ItemAppFile appFile) {
        return describeFile(appFile);
    }

    /**
     * Splits a "|"-joined value into id, name and size, always three entries ("" for missing
     * ones); null for an empty value.
     */
    public String[] splitValue(String sValue) {
        return viewBuilder.splitPipeValues(sValue);
    }

    public String[] splitFileItemValue(String sValue) {
        return splitValue(sValue);
    }

    public String[] parseFileValue(String sValue) {
        return splitValue(sValue);
    }

    /**
     * Whether the first "|"-separated part of the value is the file id.
     */
    public boolean isFirstValueEqual(String sValue, String sFileId) {
        String[] parts = splitValue(sValue);
        // An empty value or a null id never matches. Otherwise the first part is compared with the
        // id, ignoring case.
        return parts != null && sFileId != null && parts[0].equalsIgnoreCase(sFileId);
    }

    public boolean isSameFileId(String sValue, String sFileId) {
        return isFirstValueEqual(sValue, sFileId);
    }

    /**
     * Puts the file into the file item view: its name and size are shown and it becomes the
     * view's file (tag_file_view_filedata). A file that replaces another puts the old file's id
     * on the delete list.
     */
    public void bindFileView(View view, ItemAppFile appFile, ArrayList<String> lstNewFile) {
        if (view == null || appFile == null) {
            return;
        }
        // The old file is read before it is replaced, so it can be handled below.
        Object old = view.getTag(R.id.tag_file_view_filedata);
        view.setTag(R.id.tag_file_view_filedata, appFile);
        // Each new id is added to lstNewFile only once.
        if (lstNewFile != null && appFile.getFile_id() != null && !lstNewFile.contains(appFile.getFile_id())) {
            lstNewFile.add(appFile.getFile_id());
        }
        // A replaced file's id is taken off lstNewFile; binding the same id again keeps it there.
        if (old instanceof ItemAppFile && lstNewFile != null && ((ItemAppFile) old).getFile_id() != null
                && !((ItemAppFile) old).getFile_id().equals(appFile.getFile_id())) {
            lstNewFile.remove(((ItemAppFile) old).getFile_id());
        }
        showFileInView(view, appFile);
        // Reported only while isNotifying allows it.
        notifyDataChange();
    }

    public void addAppFile(View view, ItemAppFile appFile, ArrayList<String> lstNewFile) {
        bindFileView(view, appFile, lstNewFile);
    }

    public void addFileView(View view, ItemAppFile appFile, ArrayList<String> lstNewFile) {
        bindFileView(view, appFile, lstNewFile);
    }

    public void addAttachFile(View view, ItemAppFile appFile, ArrayList lstNewFile) {
        bindFileView(view, appFile, (ArrayList<String>) lstNewFile);
    }

    /**
     * Empties the file item view and puts the id of the file it held on the delete list.
     */
    public void clearFileView(View view, ArrayList<String> lstDelFile) {
        if (view == null) {
            return;
        }
        Object old = view.getTag(R.id.tag_file_view_filedata);
        // The id goes on the delete list only once.
        if (old instanceof ItemAppFile && lstDelFile != null && ((ItemAppFile) old).getFile_id() != null
                && !lstDelFile.contains(((ItemAppFile) old).getFile_id())) {
            lstDelFile.add(((ItemAppFile) old).getFile_id());
        }
        view.setTag(R.id.tag_file_view_filedata, null);
        showFileInView(view, null);
        notifyDataChange();
    }

    public void deleteFileItem(View view, ArrayList<String> lstDelFile) {
        clearFileView(view, lstDelFile);
    }

    private void showFileInView(View view, ItemAppFile appFile) {
        // The file view's tags lead to its main box, and the main box's tags lead to the name,
        // size, hint and delete views; any of these may be missing.
        Object mainObj = view.getTag(R.id.tag_file_view_main_obj);
        if (!(mainObj instanceof View)) {
            return;
        }
        View main = (View) mainObj;
        TextView tvName = (TextView) main.getTag(R.id.tag_file_view_filename_obj);
        TextView tvSize = (TextView) main.getTag(R.id.tag_file_view_filesize_obj);
        TextView tvHint = (TextView) main.getTag(R.id.tag_file_view_hint_obj);
        ImageView ivDel = (ImageView) main.getTag(R.id.tag_file_view_delicon_obj);
        // The delete icon and the hint follow the read-only flag that createFileItem set on the
        // view.
        boolean readOnly = Boolean.TRUE.equals(view.getTag(R.id.tag_item_isReadonly));
        if (appFile == null) {
            // INVISIBLE, not GONE, so the empty box keeps its place in the layout.
            main.setVisibility(View.INVISIBLE);
            if (tvName != null) tvName.setText("");
            if (tvSize != null) tvSize.setText("");
            if (tvHint != null) tvHint.setVisibility(readOnly ? View.GONE : View.VISIBLE);
            if (ivDel != null) ivDel.setVisibility(View.GONE);
        } else {
            main.setVisibility(View.VISIBLE);
            if (tvName != null) tvName.setText(appFile.getFile_name());
            if (tvSize != null) tvSize.setText(appFile.getFile_size());
            if (tvHint != null) tvHint.setVisibility(View.GONE);
            if (ivDel != null) ivDel.setVisibility(readOnly ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * A new attachment record of the form for a file id.
     */
    public ItemFormAttach createAttachForm(String sFileId, IAttachFormInfo info) {
        if (sFileId == null || info == null) {
            return null;
        }
        ItemFormAttach attach = new ItemFormAttach();
        attach.setFile_id(sFileId);
        attach.setForm_id(info.getForm_id());
        attach.setForm_sn(info.getForm_sn());
        attach.setReply_user_id(info.getReply_user_id());
        // A new record starts with an empty path and every download and upload flag set to "N".
        attach.setAtt_path("");
        attach.setApp_is_download("N");
        attach.setApp_is_download_tb("N");
        attach.setApp_is_upload("N");
        return attach;
    }

    // ===================================================================================
    // Clicks while work is pending
    // ===================================================================================

    /**
     * A click that only brings back a field with an invalid value: the field gets the focus
     * again, its message is shown, and true tells the screen to drop the click.
     */
    public boolean resetPendingFocus(View view) {
        // A click on the invalid field itself passes, so the user can correct it.
        if (currentView2 != null && !AppUtility.isEmptyString(errorMessage) && currentView2 != view) {
            currentView2.requestFocus();
            if (checkMessageEnabled) {
                new DialogFactory().showToast(context, errorMessage, false);
            }
            return true;
        }
        return false;
    }

    public boolean handleLinkedClick(View view) {
        return resetPendingFocus(view);
    }

    /**
     * Moves the focus to the clicked button, which ends editing of the focused field and may
     * start its lookups. While such work runs the button is kept and false is returned; the
     * screen replays the click when the work has finished.
     */
    public boolean claimButtonFocus(View view) {
        if (skipNextClaim) {
            // The skip is used up by this one call.
            skipNextClaim = false;
            return true;
        }
        if (view != null) {
            View focused = (context instanceof Activity) ? ((Activity) context).getCurrentFocus() : null;
            if (focused != null && focused != view && focused instanceof EditText) {
                // The button must be focusable in touch mode to take the focus. Taking it makes
                // the field lose its focus, so the field's focus-loss work starts before isLoading
                // is checked below.
                view.setFocusableInTouchMode(true);
                view.requestFocus();
                focused.clearFocus();
            }
        }
        if (isLoading()) {
            // Only the latest held button is kept; an earlier one is replaced.
            pendingView = view;
            return false;
        }
        return true;
    }

    public boolean isClickAllowed(View view) {
        return claimButtonFocus(view);
    }

    /**
     * The button clicked while a lookup was running.
     */
    public View getView() {
        return pendingView;
    }

    public View getFocusButton() {
        return pendingView;
    }

    public View getExtendDBTriggerView() {
        return pendingView;
    }

    public void clearPendingView() {
        pendingView = null;
    }

    public void clearFocusButton() {
        clearPendingView();
    }

    public void finishExtendDBTextChange() {
        clearPendingView();
    }

    /**
     * Lets the next claimButtonFocus pass at once, for the replayed click.
     */
    public void resetExtendDBTrigger() {
        skipNextClaim = true;
    }

    public void endExtendTextChange() {
        resetExtendDBTrigger();
    }

    /**
     * Lets the next click on a field through at once.
     */
    public void resetClickTime() {
        lastClickTime = 0;
        // The next claimButtonFocus passes at once as well.
        skipNextClaim = true;
    }

    private boolean isFieldClickAllowed() {
        long now = System.currentTimeMillis();
        // Example: clicks at 10000 ms and 10500 ms; the second comes after 500 ms, below 800, and
        // is refused. lastClickTime stays at 10000, so a click at 10900 passes.
        if (now - lastClickTime < CLICK_INTERVAL) {
            return false;
        }
        // The time is recorded once the interval has passed, even if the form then refuses the
        // click.
        lastClickTime = now;
        // Reads as isEnabled && (!locked || loaded): a disabled form refuses every click, and an
        // enabled one accepts them once it is unlocked or loaded.
        return isEnabled && !locked || isEnabled && loaded;
    }

    // ===================================================================================
    // Item views
    // ===================================================================================

    private int dpToPx(int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel; for example, 50 dp at density
        // 2.75 gives 137.5 + 0.5, which truncates to 138.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private String getViewItemId(View view) {
        Object key = view.getTag(R.id.tag_itemkey);
        if (key instanceof String) {
            return (String) key;
        }
        // Falls back to the plain tag, which createFieldEditText and buildCrosstabView also set to
        // the item id.
        Object tag = view.getTag();
        return (tag instanceof String) ? (String) tag : null;
    }

    private ItemDynamicItems.ItemType getViewItemType(View view) {
        // The type tag wins; without it the type comes from the item registered under the view's
        // id, or null when there is none.
        Object type = view.getTag(R.id.tag_Field_type);
        if (type instanceof ItemDynamicItems.ItemType) {
            return (ItemDynamicItems.ItemType) type;
        }
        String id = getViewItemId(view);
        ItemDynamicItems item = (id == null) ? null : mapItems.get(id);
        return (item == null) ? null : item.getItem_type();
    }

    /**
     * Looks the attribute up by its exact code, case included; an item without an attribute map
     * gives null.
     */
    private static String getAttr(ItemDynamicItems item, DynamicObjectAttr attr) {
        HashMap<String, String> map = item.getItem_attrsMap();
        if (map == null) {
            return null;
        }
        return map.get(attr.getCode());
    }

    private static boolean isAttrYes(ItemDynamicItems item, DynamicObjectAttr attr) {
        // Only "Y", in either case, counts as yes; null, "N" and anything else count as no.
        return AppUtility.isStringEqualsIgnoreCase(getAttr(item, attr), "Y");
    }

    /**
     * The stored value of an item in a row (0 for the items outside tables), or null.
     */
    private ItemJobFormDefaultValue findDefault(String sItemId, int iRow) {
        // Linear scan; the first entry with that row and an id equal to sItemId, ignoring case,
        // wins.
        for (ItemJobFormDefaultValue value : defaultValues) {
            if (value != null && value.getRow_sn() == iRow && value.getItem_id() != null && value.getItem_id().equalsIgnoreCase(sItemId)) {
                return value;
            }
        }
        return null;
    }

    /**
     * The value a default_value attribute names: the current date or time, the job, customer or
     * contract of the form, data of the signed-in user, or the attribute text itself.
     */
    private String getAttrValue(String sAttrValue) {
        if (sAttrValue == null) {
            return "";
        }
        // The clock is read once, so Now, Date and Time come from the same moment.
        java.util.Date now = new java.util.Date();
        switch (AttrValueType.getAttrValueType(sAttrValue)) {
            case Now:
                // A fixed English locale keeps the digits ASCII whatever the device language is.
                return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.ENGLISH).format(now);
            case Date:
                return new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.ENGLISH).format(now);
            case Time:
                return new java.text.SimpleDateFormat("HH:mm", java.util.Locale.ENGLISH).format(now);
            case JobID:
                return jobSn;
            case CustID:
                return custCode;
            case ContractId:
                return contractCode;
            case UserID:
            case UserName:
            case UserDeptID:
            case UserDeptName:
            case UserRankName:
            case UserTel:
            case UserMobile:
            case UserEmail:
            case UserLine:
            case UserAddress:
            case UserMemo:
                return getUserValue(AttrValueType.getAttrValueType(sAttrValue));
            // A value that names no type is a literal and is returned as written.
            case none:
                return sAttrValue;
            // The other customer and job types (CustName, JobCreateDTTM and the like) and the RM
            // contract values resolve to "".
            default:
                return "";
        }
    }

    private String getUserValue(AttrValueType type) {
        // The cast to AppMain throws if the application is of another class.
        com.zallalio.servicejdc.app.AppMain appMain = (com.zallalio.servicejdc.app.AppMain) context.getApplicationContext();
        com.zallalio.servicejdc.app.info.item.ItemUserInfo userInfo = com.zallalio.servicejdc.app.info.item.ItemUserInfo.convStringToItem(
                appMain.getParam(AppUtility.ParamKey.setting_login_user_info_savep, true));
        // Without saved login information, every user value is "", UserID included, even though
        // UserID itself comes from the session.
        if (userInfo == null) {
            return "";
        }
        String value;
        switch (type) {
            case UserID:
                value = appMain.userSession.getUserId();
                break;
            case UserName:
                value = userInfo.getName();
                break;
            case UserDeptID:
                value = userInfo.getDept_id();
                break;
            case UserDeptName:
                value = userInfo.getDept_name();
                break;
            case UserRankName:
                value = userInfo.getRankName();
                break;
            case UserTel:
                value = userInfo.getTel();
                break;
            case UserMobile:
                value = userInfo.getMobile();
                break;
            case UserEmail:
                value = userInfo.getEmail();
                break;
            case UserLine:
                value = userInfo.getLine_account();
                break;
            case UserAddress:
                value = userInfo.getAddress();
                break;
            case UserMemo:
                value = userInfo.getMemo();
                break;
            default:
                value = "";
                break;
        }
        return value == null ? "" : value;
    }

    /**
     * Registers the item among the screen's objects (reusing its object when the item was built
     * before) with the view that carries its value.
     */
    private ItemDynamicObject registerObject(ItemDynamicItems item, Object view, HashMap<String, Integer> mapObjectIdx, List<ItemDynamicObject> lstObject) {
        ItemDynamicObject object = null;
        if (mapObjectIdx.containsKey(item.getItem_id())) {
            int idx = mapObjectIdx.get(item.getItem_id());
            if (idx >= 0 && idx < lstObject.size()) {
                object = lstObject.get(idx);
            }
        }
        if (object == null) {
            object = new ItemDynamicObject();
            // object_sn counts from 1 while the index map counts from 0: the first object gets sn
            // "1" and index 0.
            object.setObject_sn(String.valueOf(lstObject.size() + 1));
            object.setObject_lock("N");
            object.setObject_hidden("N");
            mapObjectIdx.put(item.getItem_id(), lstObject.size());
            lstObject.add(object);
        }
        // A reused object has these fields overwritten, and the new view replaces the old one as
        // its value carrier.
        object.setObject_id(item.getItem_id());
        object.setObject_field_id(item.getItem_field_id());
        object.setObject_name(item.getItem_title());
        object.setObjectType(item.getItem_type());
        object.setObject_required(item.getItem_required());
        object.setObject(view);
        return object;
    }

    /**
     * The value of an item when its view is built: the value kept in its object (a view built
     * again), else its stored value, else for a new form its default_value attribute.
     */
    private String initialValue(ItemDynamicItems item, HashMap<String, Integer> mapObjectIdx, List<ItemDynamicObject> lstObject) {
        // Kept values win, so views built again after the screen was recreated show what the user
        // had entered.
        if (useCache && mapObjectIdx.containsKey(item.getItem_id())) {
            int idx = mapObjectIdx.get(item.getItem_id());
            if (idx >= 0 && idx < lstObject.size() && lstObject.get(idx).getObject_defval() != null) {
                return lstObject.get(idx).getObject_defval();
            }
        }
        ItemJobFormDefaultValue value = findDefault(item.getItem_id(), 0);
        if (value != null) {
            return value.getItem_value() == null ? "" : value.getItem_value();
        }
        String attrDefault = getAttr(item, DynamicObjectAttr.default_value);
        // Default attributes apply only to a new form or during the first load; an existing form
        // without a stored value starts empty.
        if ((newMode || initLoadState == emInitLoadData.initLoad) && attrDefault != null) {
            return getAttrValue(attrDefault);
        }
        return "";
    }

    /**
     * An item starts read-only when its is_readonly attribute is "Y", its stored row 0 value is
     * marked read-only, or its existing object is locked; any one of these is enough.
     */
    private boolean isInitialReadOnly(ItemDynamicItems item, HashMap<String, Integer> mapObjectIdx, List<ItemDynamicObject> lstObject) {
        if (isAttrYes(item, DynamicObjectAttr.is_readonly)) {
            return true;
        }
        ItemJobFormDefaultValue value = findDefault(item.getItem_id(), 0);
        if (value != null && AppUtility.isStringEqualsIgnoreCase(value.getIs_readonly(), "Y")) {
            return true;
        }
        if (mapObjectIdx.containsKey(item.getItem_id())) {
            int idx = mapObjectIdx.get(item.getItem_id());
            if (idx >= 0 && idx < lstObject.size() && AppUtility.isStringEqualsIgnoreCase(lstObject.get(idx).getObject_lock(), "Y")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the view of one item: its title with the required mark and below it the field, with a
     * separator line unless it is the last item. Section titles and plain texts give a title only,
     * and are not registered as objects.
     */
    public View createItemView(ItemDynamicItems item, boolean isLast, HashMap<String, Integer> mapObjectIdx, List<ItemDynamicObject> lstObject, boolean isReadOnly, boolean isFlow) {
        if (mapObjectIdx == null) {
            mapObjectIdx = objectIndex;
        }
        if (lstObject == null) {
            lstObject = objects;
        }
        // Registered before anything else, so formatting, validation and option lookups can find
        // the item by id.
        mapItems.put(item.getItem_id(), item);
        // Does nothing for an item without src_table.
        registerExtendItem(item, null, ItemAppAssociatedObject.RP_APP_AssociatedFieldType.item);

        LinearLayout layout = new LinearLayout(context);
        layout.setPadding(5, 5, 5, 5);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundResource(R.color.White);

        LinearLayout llTitle = new LinearLayout(context);
        llTitle.setGravity(Gravity.CENTER_VERTICAL);
        llTitle.setOrientation(LinearLayout.HORIZONTAL);
        llTitle.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        llTitle.setBackgroundResource(R.color.CDADADA);
        layout.addView(llTitle);

        LinearLayout.LayoutParams pa = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pa.setMargins(2, 2, 2, 2);
        ImageView ivRequire = new ImageView(context);
        ivRequire.setLayoutParams(pa);
        ivRequire.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        ivRequire.setImageResource(R.drawable.must);
        // INVISIBLE, not GONE, so the titles of required and optional items line up.
        ivRequire.setVisibility(AppUtility.isStringEqualsIgnoreCase(item.getItem_required(), "Y") ? View.VISIBLE : View.INVISIBLE);
        llTitle.addView(ivRequire);

        TextView tvTitle = viewBuilder.createTextView(context, item.getItem_title(), false, false, -1, -1.0f, -1, 5, false);
        llTitle.addView(tvTitle);

        // An item without a type is built as nonedef, which ends up in the default branch as a
        // plain field.
        ItemDynamicItems.ItemType type = item.getItem_type() == null ? ItemDynamicItems.ItemType.nonedef : item.getItem_type();
        boolean readOnly = isReadOnly || isInitialReadOnly(item, mapObjectIdx, lstObject);
        boolean hidden = isAttrYes(item, DynamicObjectAttr.is_hidden);
        String value = initialValue(item, mapObjectIdx, lstObject);

        switch (type) {
            // Section titles and plain texts return here: no field, no separator line, and no
            // object registered.
            case Section:
                tvTitle.setTextColor(context.getResources().getColor(R.color.C00689F));
                llTitle.setBackgroundResource(R.color.White);
                ivRequire.setVisibility(View.GONE);
                return layout;
            case TextShow:
                tvTitle.setTextColor(context.getResources().getColor(R.color.C00689F));
                // 15 combines all four Linkify flags (web, email, phone and map), so every kind of
                // link in the text becomes tappable.
                tvTitle.setAutoLinkMask(15);
                tvTitle.setMovementMethod(LinkMovementMethod.getInstance());
                llTitle.setBackgroundResource(R.color.White);
                ivRequire.setVisibility(View.GONE);
                return layout;
            // A fixed image holds no value, so no object is registered for it.
            case FixedImage: {
                View fixed = createFixedImageItem(item);
                layout.addView(fixed);
                break;
            }
            case ImageItem: {
                View image = createImageItem(item, value, readOnly, hidden);
                layout.addView(image);
                registerObject(item, image, mapObjectIdx, lstObject);
                break;
            }
            case Signature: {
                View signature = createSignatureItem(item, value, readOnly, hidden);
                layout.addView(signature);
                registerObject(item, signature, mapObjectIdx, lstObject);
                break;
            }
            case FileItem: {
                View file = createFileItem(item, value, readOnly, hidden);
                if (hidden) {
                    // A hidden file item says so in its title.
                    tvTitle.setText(tvTitle.getText().toString() + "  [" + context.getResources().getString(R.string.dynamicpage_image_hint_hidden) + "]");
                }
                layout.addView(file);
                registerObject(item, file, mapObjectIdx, lstObject);
                break;
            }
            default: {
                EditText et = createFieldEditText(item, value, readOnly, hidden);
                layout.addView(et);
                ItemDynamicObject object = registerObject(item, et, mapObjectIdx, lstObject);
                // Only text-like objects record their lock and hidden flags here. Image, signature
                // and file objects keep what registerObject or an earlier build gave them.
                object.setObject_lock(readOnly ? "Y" : "N");
                object.setObject_hidden(hidden ? "Y" : "N");
                break;
            }
        }

        // The separator goes under every item except the last of its section.
        if (!isLast) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 10, 0, 0);
            ImageView line = new ImageView(context);
            line.setLayoutParams(params);
            line.setScaleType(ImageView.ScaleType.FIT_XY);
            line.setImageResource(R.drawable.line02);
            layout.addView(line);
        }
        return layout;
    }

    /**
     * The field of a text-like item. Text and number items are typed in; dates and times open a
     * date/time dialog, options a selection list, a location the screen's location picker; the
     * computed items only show their result.
     */
    private EditText createFieldEditText(final ItemDynamicItems item, String value, boolean readOnly, boolean hidden) {
        final EditText et = new EditText(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(35, 2, 35, 2);
        et.setLayoutParams(params);
        et.setTextSize(16.0f);
        et.setTextColor(context.getResources().getColor(R.color.C676767));
        et.setBackgroundResource(R.color.White);
        // The plain tag is also set to the item id, so getViewItemId still works for code that
        // reads only the plain tag.
        et.setTag(item.getItem_id());
        et.setTag(R.id.tag_itemkey, item.getItem_id());
        // The screens that work out hours from dates (leave, overtime) find their fields by it.
        et.setTag(R.id.tag_itemfieldkey, item.getItem_field_id());
        et.setTag(R.id.tag_Field_type, item.getItem_type());
        // Kept as Boolean tags, so other code can read the field's state from the view alone.
        et.setTag(R.id.tag_item_isReadonly, readOnly);
        et.setTag(R.id.tag_item_isHidden, hidden);

        ItemDynamicItems.ItemType type = item.getItem_type() == null ? ItemDynamicItems.ItemType.nonedef : item.getItem_type();
        // typed marks items entered from the keyboard. Every other type is made unfocusable below,
        // so a tap reaches its click handler instead of opening the keyboard.
        boolean typed = false;
        switch (type) {
            case SingleText:
            case asd_field_s:
            case asd_field_addr:
            case asd_field_extend:
                typed = true;
                et.setSingleLine(true);
                break;
            case MutliText:
            case asd_field_m:
                typed = true;
                et.setSingleLine(false);
                et.setMinLines(2);
                break;
            case Number:
                typed = true;
                et.setSingleLine(true);
                et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                // The tag is set even when attrs is null; validateNumber then checks only that the
                // text is a number.
                ItemAppDynamicNumAttrs attrs = buildNumAttrs(item);
                if (attrs != null) {
                    numAttrs.put(item.getItem_id(), attrs);
                }
                et.setTag(R.id.tag_num_attr, attrs);
                break;
            case asd_field_mobile_phone:
                typed = true;
                et.setSingleLine(true);
                et.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
            default:
                // Dates, options, locations and computed items land here, shown on more than one
                // line when needed.
                et.setSingleLine(false);
                break;
        }
        String maxLength = getAttr(item, DynamicObjectAttr.max_length);
        // max_length applies only to typed fields, and only when it is numeric and above zero;
        // "20", for example, limits the input to 20 characters.
        if (typed && maxLength != null && AppUtility.isNumeric(maxLength)) {
            int len = Integer.parseInt(maxLength);
            if (len > 0) {
                et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(len)});
            }
        }

        // The value is set before the change listeners are attached below, so filling the field
        // neither runs formulas nor reports a change.
        setFieldValue(et, item, value);

        if (!typed || readOnly || hidden) {
            et.setFocusable(false);
            et.setFocusableInTouchMode(false);
            et.setCursorVisible(false);
            et.setKeyListener(null);
        }
        // A hidden item keeps its place in the layout, but its text is masked like a password and
        // the field is disabled.
        if (hidden) {
            et.setTransformationMethod(android.text.method.PasswordTransformationMethod.getInstance());
            et.setEnabled(false);
        }

        // Read-only and hidden fields get no click handler and no clear icon.
        if (!readOnly && !hidden) {
            switch (type) {
                case date:
                    bindDateTimeClick(et, DateTimeDialogHelper.DTDShowType.eDate);
                    setClearIcon(et);
                    break;
                case time:
                    bindDateTimeClick(et, DateTimeDialogHelper.DTDShowType.eTime);
                    setClearIcon(et);
                    break;
                case DateTime:
                    bindDateTimeClick(et, DateTimeDialogHelper.DTDShowType.eDateTime);
                    setClearIcon(et);
                    break;
                case RadioBox:
                case CheckBox:
                    bindOptionClick(et, item);
                    setClearIcon(et);
                    break;
                case Locate:
                    et.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isFieldClickAllowed() && listener != null) {
                                listener.setLocateOnClick(et);
                            }
                        }
                    });
                    setClearIcon(et);
                    break;
                case SingleText:
                case MutliText:
                    if (isAttrYes(item, DynamicObjectAttr.allow_barcode)) {
                        setBarcodeIcon(et);
                    }
                    break;
                default:
                    break;
            }
        }

        // Every later change of the text, whether typed, picked or computed, goes through
        // onFieldChanged.
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                onFieldChanged(et, s);
            }
        });
        et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // With a listener, the screen receives the focus change and decides whether to
                // pass it on.
                if (listener != null) {
                    listener.runForumla_onFocusChange(v, hasFocus);
                } else {
                    runFocusChanged(objects, objectIndex, v, hasFocus);
                }
            }
        });
        return et;
    }

    /**
     * A field's text changed: its formulas run (through the screen when it listens), and a field
     * that is not typed in refreshes its extended-database items at once.
     */
    private void onFieldChanged(EditText et, Editable s) {
        // isTrigger is read before anything runs, so changes during initLoad, while busy or with
        // setChangeCheck(false) are neither reported nor looked up.
        boolean isTrigger = isNotifying();
        if (listener != null) {
            listener.runForumla_afterTextChanged(et, s, isTrigger);
        } else {
            runTextChanged(objects, objectIndex, et, s.toString(), isTrigger);
        }
        // A field that cannot take the focus never loses it, so runFocusChanged would never start
        // its lookups. Dates, options and locations therefore look up here as soon as their text
        // changes.
        if (!et.isFocusable() && isTrigger && isExtendCondition(getViewItemId(et))) {
            callExtendDBTextChange(et, dataChanged2, false);
        }
    }

    /**
     * Shows a stored value in a field: a date in its display format with the value kept in
     * tag_dynamic_return_value, a location from "title|lat|lng[|time[|source]]", a number with
     * its separators.
     */
    private void setFieldValue(EditText et, ItemDynamicItems item, String value) {
        if (value == null) {
            value = "";
        }
        ItemDynamicItems.ItemType type = item.getItem_type() == null ? ItemDynamicItems.ItemType.nonedef : item.getItem_type();
        switch (type) {
            case date: {
                String format = getAttr(item, DynamicObjectAttr.date_format);
                // The format tag is set for every date item, with the name of DateFormatType.none
                // when the item has no date_format; getEditValue recognises date fields by it.
                et.setTag(R.id.tag_dynamic_date_format, format == null ? AppUtility.DateFormatType.none.name() : format);
                et.setTag(R.id.tag_dynamic_return_value, value);
                et.setText(DateTimeDialogHelper.formatDateWithWeek(value, AppUtility.DateFormatType.getDateFormatType(format)));
                break;
            }
            case Locate: {
                // split takes a regular expression, hence the escaped pipe. "Office|25.03|121.56"
                // gives three parts: title, latitude and longitude.
                String[] data = value.split("\\|");
                // Fewer than three parts is not a location: the tag is cleared and the text shown
                // as it is. "||||" splits into no parts at all and is then shown empty by
                // formatValue.
                if (data.length > 2) {
                    ItemMap map = new ItemMap();
                    map.setTitle(data[0]);
                    map.setLat(data[1]);
                    map.setLng(data[2]);
                    if (data.length > 3) {
                        map.setTime(data[3]);
                    }
                    if (data.length > 4) {
                        map.setTSource(data[4]);
                    }
                    map.setSubtitle(data[0]);
                    et.setTag(R.id.tag_Locate, map);
                    et.setText(data[0]);
                } else {
                    et.setTag(R.id.tag_Locate, null);
                    et.setText(formatValue(value, type, item.getItem_attrsMap()));
                }
                break;
            }
            default:
                et.setText(formatValue(value, type, item.getItem_attrsMap()));
                break;
        }
    }

    /**
     * Null when none of num_round, num_min and num_max is set, so that validateNumber then checks
     * only that the text is a number.
     */
    private ItemAppDynamicNumAttrs buildNumAttrs(ItemDynamicItems item) {
        String round = getAttr(item, DynamicObjectAttr.num_round);
        String min = getAttr(item, DynamicObjectAttr.num_min);
        String max = getAttr(item, DynamicObjectAttr.num_max);
        if (round == null && min == null && max == null) {
            return null;
        }
        ItemAppDynamicNumAttrs attrs = new ItemAppDynamicNumAttrs();
        attrs.setNum_round(round);
        attrs.setNum_min(min);
        attrs.setNum_max(max);
        return attrs;
    }

    private void setClearIcon(EditText et) {
        // The delete icon goes in the right-hand compound drawable; ClearFieldTouchListener
        // receives this form and the field.
        et.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.deltlepig, 0);
        et.setOnTouchListener(new ClearFieldTouchListener(this, et));
    }

    private void setBarcodeIcon(final EditText et) {
        et.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.pi_type_qrcode, 0);
        et.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, android.view.MotionEvent event) {
                // Only a touch released over the right-hand drawable counts: x beyond the width
                // minus the total right padding, which includes the icon. Such touches are
                // consumed even when the click check fails; others fall through to normal editing.
                if (event.getAction() == android.view.MotionEvent.ACTION_UP && et.getCompoundDrawables()[2] != null
                        && event.getX() > et.getWidth() - et.getTotalPaddingRight()) {
                    if (isFieldClickAllowed() && listener != null) {
                        listener.setQRCodeScanOnClick(et);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    private void bindDateTimeClick(final EditText et, final DateTimeDialogHelper.DTDShowType showType) {
        et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFieldClickAllowed()) {
                    return;
                }
                showDateTimeDialog(et, showType);
            }
        });
    }

    private void showDateTimeDialog(final EditText et, final DateTimeDialogHelper.DTDShowType showType) {
        // The dialog opens at the field's raw value: for a date field the stored value, not the
        // shown text.
        String current = getEditValue(et);
        // The handler runs on the main looper, so the field is written on the UI thread.
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_DATETIME_PICKED) {
                    Object data = msg.getData().getSerializable("data");
                    // The picked data may be any Serializable; its string form is what gets
                    // stored.
                    String value = (data == null) ? "" : String.valueOf(data);
                    // Date fields keep the picked value in their return-value tag and show it
                    // formatted. Time and DateTime fields show the value itself.
                    if (et.getTag(R.id.tag_dynamic_date_format) != null) {
                        et.setTag(R.id.tag_dynamic_return_value, value);
                        et.setText(DateTimeDialogHelper.formatDateWithWeek(value,
                                AppUtility.DateFormatType.getDateFormatType((String) et.getTag(R.id.tag_dynamic_date_format))));
                    } else {
                        et.setText(value);
                    }
                }
                // Both a pick and a cancel close the dialog and clear currentDialog.
                if ((msg.what == MSG_DATETIME_PICKED || msg.what == MSG_DATETIME_CANCEL) && currentDialog != null) {
                    currentDialog.dismiss();
                    currentDialog = null;
                }
            }
        };
        currentDialog = new DateTimeDialogHelper().createDialog(context, InfoDateTime.getInfoDateTime(current), showType, handler, 0);
        currentDialog.show();
    }

    private void bindOptionClick(final EditText et, final ItemDynamicItems item) {
        et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFieldClickAllowed()) {
                    return;
                }
                showOptionDialog(et, item);
            }
        });
    }

    /**
     * The choices of an option item: its own options, or for a linkage item the rows of its
     * source table that match its conditions. The current picks are marked.
     */
    private List<ItemListData> buildOptionList(EditText et, ItemDynamicItems item) {
        List<ItemListData> list = new ArrayList<ItemListData>();
        List<String> selected = new ArrayList<String>();
        String current = et.getText().toString();
        if (!AppUtility.isEmptyString(current)) {
            // Only CheckBox values hold several picks, joined by AppConfig.strDOT; any other text
            // is one pick.
            String sep = (item.getItem_type() == ItemDynamicItems.ItemType.CheckBox) ? com.zallalio.servicejdc.app.config.AppConfig.strDOT : null;
            if (sep == null) {
                selected.add(current);
            } else {
                // Pattern.quote makes split treat the separator literally, and limit -1 keeps
                // empty pieces, so each pick, even an empty one, becomes its own entry.
                for (String s : current.split(java.util.regex.Pattern.quote(sep), -1)) {
                    selected.add(s.trim());
                }
            }
        }
        // A linkage item lists the shown column of each matching source row, as both key and text.
        if (AppUtility.isStringEqualsIgnoreCase(item.getAttr_option_type(), AppUtilityEnum.RP_Attr_option_type.linkage.getCode())) {
            ItemAppAssociatedObject obj = buildAssociatedObject(item, null, ItemAppAssociatedObject.RP_APP_AssociatedFieldType.item);
            try {
                JSONArray rows = queryExtendDB(obj, false);
                if (rows != null) {
                    for (int i = 0; i < rows.length(); i++) {
                        JSONObject row = rows.getJSONObject(i);
                        String text = row.optString(obj.getObject_src_show_col(), "");
                        list.add(newListItem(text, text, selected.contains(text)));
                    }
                }
            } catch (Exception e) {
                TraceUtility.traceStackTrace(e);
                // A failed lookup leaves the list empty and passes the error message to the
                // screen.
                if (listener != null) {
                    listener.setQueryExendDBFail(e.getMessage());
                }
            }
        } else if (item.getItem_options() != null) {
            for (ItemDynamicItemOptions option : item.getItem_options()) {
                String text = option.getText() == null ? "" : option.getText();
                // Without an option value, the text serves as the key.
                String key = option.getValue() == null ? text : option.getValue();
                // Picks are matched by option text, not by key.
                list.add(newListItem(key, text, selected.contains(text)));
            }
        }
        return list;
    }

    private static ItemListData newListItem(String key, String text, boolean isSelect) {
        ItemListData data = new ItemListData();
        data.setKey(key);
        data.setSubject(text);
        data.setShowData(text);
        data.setIsSelect(isSelect);
        return data;
    }

    private void showOptionDialog(EditText et, ItemDynamicItems item) {
        List<ItemListData> list = buildOptionList(et, item);
        // Every type except CheckBox is a single choice.
        boolean single = item.getItem_type() != ItemDynamicItems.ItemType.CheckBox;
        // Passes true in the fifth argument when there are more than ten choices.
        currentDialog = new DialogFactory().createSelectDialog(context, item.getItem_title(), list, et, list.size() > 10, single, Gravity.START, false);
        currentDialog.show();
    }

    private View createFixedImageItem(ItemDynamicItems item) {
        View view = viewBuilder.createFixedImageView(item);
        TextView tvText = (TextView) view.findViewById(R.id.fragment_dynamic_fixed_image_tvText);
        LinearLayout llText = (LinearLayout) view.findViewById(R.id.fragment_dynamic_fixed_image_llText);
        final ImageView iv = (ImageView) view.findViewById(R.id.fragment_dynamic_fixed_image_ivImage);
        LinearLayout llImage = (LinearLayout) view.findViewById(R.id.fragment_dynamic_fixed_image_llImage);
        String desc = getAttr(item, DynamicObjectAttr.img_desc);
        if (!AppUtility.isEmptyString(desc)) {
            tvText.setText(desc);
            llText.setVisibility(View.VISIBLE);
        }
        String fileId = getAttr(item, DynamicObjectAttr.img_file_id);
        if (!AppUtility.isEmptyString(fileId)) {
            // The file id is put in the image's tag before showFixedImage, which reads the image
            // to load.
            iv.setTag(R.id.tag_fixed_img_file_id, fileId);
            llImage.setVisibility(View.VISIBLE);
            if (listener != null) {
                listener.showFixedImage(iv);
            }
        }
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.setFixedImageOnClick(v);
                }
            }
        });
        return view;
    }

    private View createImageItem(final ItemDynamicItems item, String value, boolean readOnly, boolean hidden) {
        final View view = viewBuilder.createImageItemView(item, readOnly);
        // The builder's view carries its image in its tags, and the image carries its delete icon
        // and text in its own tags.
        final ImageView iv = (ImageView) view.getTag(R.id.tag_image_view_main);
        ImageView ivDel = (ImageView) iv.getTag(R.id.tag_image_view_delicon);
        TextView tvText = (TextView) iv.getTag(R.id.tag_image_view_text);
        // A hidden image counts as read-only, which also blocks the click and delete handlers
        // below.
        iv.setTag(R.id.tag_item_isReadonly, readOnly || hidden);
        if (hidden) {
            iv.setTag(R.id.tag_item_isHidden, true);
            iv.setVisibility(View.INVISIBLE);
            iv.setEnabled(false);
            if (tvText != null) {
                tvText.setText(R.string.dynamicpage_image_hint_hidden);
                tvText.setVisibility(View.VISIBLE);
            }
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The read-only tag is read at click time, so a later change of it takes effect.
                if (!Boolean.TRUE.equals(iv.getTag(R.id.tag_item_isReadonly)) && isFieldClickAllowed() && listener != null) {
                    listener.setImageItemOnClick(view, item, false);
                }
            }
        });
        if (ivDel != null) {
            ivDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!Boolean.TRUE.equals(iv.getTag(R.id.tag_item_isReadonly)) && listener != null) {
                        listener.onImageItemClear(iv);
                        // Reported here because the screen's clear handler does not report it.
                        notifyDataChange();
                    }
                }
            });
        }
        // The stored source goes on the image before the screen loads the image named by the
        // value.
        if (!AppUtility.isEmptyString(value)) {
            ItemJobFormDefaultValue def = findDefault(item.getItem_id(), 0);
            if (def != null) {
                iv.setTag(R.id.tag_item_source, def.getItem_source());
            }
            if (listener != null) {
                listener.showImageItem(view, value);
            }
        }
        return view;
    }

    private View createSignatureItem(final ItemDynamicItems item, String value, boolean readOnly, boolean hidden) {
        final View view = viewBuilder.createSignatureView(item, readOnly);
        final ImageView iv = (ImageView) view.getTag(R.id.tag_image_view_main);
        if (hidden) {
            iv.setTag(R.id.tag_item_isHidden, true);
        }
        if (!AppUtility.isEmptyString(value)) {
            try {
                // The value is a JSON array of encoded strokes. Each stroke gets a (-1, 0) break
                // point in front, as createSignatureBitmap expects, and is decoded by
                // AppUtility.DecodePoints.
                JSONArray strokes = new JSONArray(value);
                List<Point> points = new ArrayList<Point>();
                for (int i = 0; i < strokes.length(); i++) {
                    points.add(new Point(-1, 0));
                    points.addAll(AppUtility.DecodePoints(strokes.getString(i)));
                }
                iv.setImageBitmap(createSignatureBitmap(points));
                // The raw JSON is kept as the signature's value, so getObjectValue returns it
                // unchanged.
                iv.setTag(R.id.tag_sinature_data, value);
            } catch (Exception e) {
                TraceUtility.traceStackTrace(e);
            }
        }
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Boolean.TRUE.equals(iv.getTag(R.id.tag_item_isReadonly)) && !Boolean.TRUE.equals(iv.getTag(R.id.tag_item_isHidden))
                        && isFieldClickAllowed() && listener != null) {
                    listener.setSignatureOnClick(view, item);
                }
            }
        };
        view.setOnClickListener(click);
        // Both the container and the image take the same handler, so a tap anywhere on the item
        // opens the pad.
        iv.setOnClickListener(click);
        return view;
    }

    private View createFileItem(final ItemDynamicItems item, String value, boolean readOnly, boolean hidden) {
        final View view = viewBuilder.createFileItemView(item, readOnly);
        LinearLayout llMain = (LinearLayout) view.getTag(R.id.tag_file_view_main_obj);
        ImageView ivDel = (llMain == null) ? null : (ImageView) llMain.getTag(R.id.tag_file_view_delicon_obj);
        TextView tvHint = (llMain == null) ? null : (TextView) llMain.getTag(R.id.tag_file_view_hint_obj);
        // A hidden file item counts as read-only as well, which keeps its delete icon from
        // working.
        view.setTag(R.id.tag_item_isReadonly, readOnly || hidden);
        if (hidden) {
            view.setTag(R.id.tag_item_isHidden, true);
            view.setEnabled(false);
            if (llMain != null) {
                llMain.setVisibility(View.INVISIBLE);
            }
            if (tvHint != null) {
                tvHint.setText(R.string.dynamicpage_image_hint_hidden);
            }
        } else if (readOnly && tvHint != null) {
            tvHint.setVisibility(View.GONE);
        }
        if (ivDel != null) {
            // The delete icon starts hidden; showFileInView shows it once a file is bound to an
            // editable item.
            ivDel.setVisibility(View.GONE);
            ivDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!Boolean.TRUE.equals(view.getTag(R.id.tag_item_isReadonly)) && listener != null) {
                        listener.setFileItemDetete(view);
                    }
                }
            });
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFieldClickAllowed() && listener != null) {
                    listener.setFileItemOnClick(view);
                }
            }
        });
        // A stored value makes the screen load that file and bind it to the view.
        if (!AppUtility.isEmptyString(value) && listener != null) {
            listener.setFileItemObject(view, value);
        }
        return view;
    }

    /**
     * Gives a field made by the screen the click handling of its item (date/time dialog or option
     * list), found through its tags.
     */
    public void bindEditText(EditText et) {
        if (et == null) {
            return;
        }
        String sItemId = getViewItemId(et);
        // Option items need their definition from mapItems; without it, no option click is bound.
        ItemDynamicItems item = (sItemId == null) ? null : mapItems.get(sItemId);
        ItemDynamicItems.ItemType type = getViewItemType(et);
        if (type == null) {
            return;
        }
        switch (type) {
            case date:
                bindDateTimeClick(et, DateTimeDialogHelper.DTDShowType.eDate);
                break;
            case time:
                bindDateTimeClick(et, DateTimeDialogHelper.DTDShowType.eTime);
                break;
            case DateTime:
                bindDateTimeClick(et, DateTimeDialogHelper.DTDShowType.eDateTime);
                break;
            case RadioBox:
            case CheckBox:
                if (item != null) {
                    bindOptionClick(et, item);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Puts a scanned code into a text field.
     */
    public void fillEditTextFromBarCode(EditText et, String sCode) {
        setTextValue(et, sCode);
    }

    public void setTextValue(EditText et, String sValue) {
        if (et == null) {
            return;
        }
        // Setting the text fires the field's watcher, so formulas run and the change is reported.
        et.setText(sValue == null ? "" : sValue);
        // Tells the screen, through isResultHandled, not to apply the same activity result a
        // second time.
        resultHandled = true;
        // Lookups start here at once, since a value filled in from outside may never pass through
        // a loss of focus.
        if (isExtendCondition(getViewItemId(et))) {
            callExtendDBTextChange(et, dataChanged2, false);
        }
    }

    // ===================================================================================
    // Sections
    // ===================================================================================

    /**
     * A relevance-object section: its title and the views of its items, whose values come from the
     * extended database by the section's conditions.
     */
    public View createSectionView(ItemDynamicSections section, boolean isLast, HashMap<String, Integer> mapObjectIdx, List<ItemDynamicObject> lstObject, boolean isReadOnly, boolean isFlow) {
        // Registered by serial number, so the section can later be found with getTableSection.
        mapSections.put(section.getSection_sn(), section);
        LinearLayout res = new LinearLayout(context);
        res.setPadding(10, 10, 10, 10);
        res.setOrientation(LinearLayout.VERTICAL);
        res.setBackgroundResource(R.color.White);
        if (!AppUtility.isEmptyString(section.getSection_title())) {
            TextView tvTitle = viewBuilder.createTextView(context, section.getSection_title(), false, false, -1, -1.0f, R.color.C00689F, 5, false);
            res.addView(tvTitle);
        }
        List<ItemDynamicItems> items = section.getItems();
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                // Only the last item of the last section goes without a separator line.
                View itemView = createItemView(items.get(i), isLast && i == items.size() - 1, mapObjectIdx, lstObject, isReadOnly, isFlow);
                if (itemView != null) {
                    res.addView(itemView);
                }
            }
        }
        // Runs after the items were built, so the entries createItemView registered with type item
        // are replaced by section_block entries that carry the section's serial number.
        addAssociatedObjects(section, ItemAppAssociatedObject.RP_APP_AssociatedFieldType.section_block);
        return res;
    }

    public View createRelevanceObjectView(ItemDynamicSections section, boolean isLast, HashMap<String, Integer> mapObjectIdx, List<ItemDynamicObject> lstObject, boolean isReadOnly, boolean isFlow) {
        return createSectionView(section, isLast, mapObjectIdx, lstObject, isReadOnly, isFlow);
    }

    /**
     * A table section: title, add button and one row per stored row; tapping a row or the add
     * button asks the screen to edit it (setTableEdit), tapping the title to edit all rows.
     */
    public View createSectionViewSimple(ItemDynamicSections section, boolean isLast, boolean isReadOnly, boolean isFlow, boolean isRecover) {
        return buildTableSection(section, isLast, isReadOnly, isFlow, isRecover);
    }

    public View createTableView(ItemDynamicSections section, boolean isLast, boolean isReadOnly, boolean isFlow, boolean isRecover) {
        return createSectionViewSimple(section, isLast, isReadOnly, isFlow, isRecover);
    }

    /**
     * A read-only table section (relevance table): rows can be opened but not changed, and there
     * is no add button.
     */
    public View createReadOnlySectionView(ItemDynamicSections section, boolean isLast, boolean isReadOnly, boolean isFlow, boolean isRecover) {
        return buildTableSection(section, isLast, true, isFlow, isRecover);
    }

    public View createRelevanceTableView(ItemDynamicSections section, boolean isLast, boolean isReadOnly, boolean isFlow, boolean isRecover) {
        return createReadOnlySectionView(section, isLast, isReadOnly, isFlow, isRecover);
    }

    private View buildTableSection(final ItemDynamicSections section, boolean isLast, final boolean isReadOnly, boolean isFlow, boolean isRecover) {
        final String tableSN = section.getSection_sn();
        mapSections.put(tableSN, section);
        // A table is read-only when the caller says so or when its own is_readonly attribute is
        // "Y".
        boolean readOnly = isReadOnly || AppUtility.isStringEqualsIgnoreCase(
                section.getSection_attrsMap() == null ? null : section.getSection_attrsMap().get(DynamicObjectAttr.is_readonly.getCode()), "Y");
        tableReadOnly.put(tableSN, readOnly);
        tableFlow.put(tableSN, isFlow);
        if (section.getItems() != null) {
            for (ItemDynamicItems item : section.getItems()) {
                // Columns are registered in mapItems and mapColObjTableSn but not as objects;
                // their values live only in the table map.
                mapItems.put(item.getItem_id(), item);
                mapColObjTableSn.put(item.getItem_id(), tableSN);
                if (item.getItem_type() == ItemDynamicItems.ItemType.Number) {
                    ItemAppDynamicNumAttrs attrs = buildNumAttrs(item);
                    if (attrs != null) {
                        numAttrs.put(item.getItem_id(), attrs);
                    }
                }
                registerExtendItem(item, tableSN, ItemAppAssociatedObject.RP_APP_AssociatedFieldType.table_item);
            }
        }

        LinearLayout res = new LinearLayout(context);
        res.setPadding(10, 10, 10, 10);
        res.setOrientation(LinearLayout.VERTICAL);
        res.setBackgroundResource(R.color.White);
        View view = LayoutInflater.from(context).inflate(R.layout.report_dynamicpage_table, null, false);
        res.addView(view);
        TextView tvTitle = (TextView) view.findViewById(R.id.report_dynamicpage_table_tvTitle);
        ImageView ivAdd = (ImageView) view.findViewById(R.id.report_dynamicpage_table_ivAdd);
        final TableLayout tlTable = (TableLayout) view.findViewById(R.id.report_dynamicpage_table_tlTable);
        tvTitle.setTextSize(16.0f);
        tvTitle.setText(com.zallalio.servicejdc.app.utilities.TableRowValidator.getSectionTitleWithHint(context, section));
        // Emptied first, because the header is added below at position 0 and the row views are
        // placed after it.
        tlTable.removeAllViews();
        tlTable.setBackgroundResource(R.color.CB0B0B0);
        tlTable.setPadding(1, 1, 1, 1);
        mapTableObject.put(tableSN, tlTable);

        // Rebuilt from the stored values when the table has no entry, or when its entry is null
        // and this is no recovery. On a recovery with a null entry, the table stays null and shows
        // no rows.
        if (!mapTableValue.containsKey(tableSN) || !isRecover && mapTableValue.get(tableSN) == null) {
            mapTableValue.put(tableSN, buildTableFromDefaults(section));
        }
        // Aligns the cells of every row with the section's items before any row view is built.
        reCheckTableData(section, mapTableValue.get(tableSN));

        ivAdd.setVisibility(readOnly ? View.GONE : View.VISIBLE);
        ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFieldClickAllowed() || listener == null) {
                    return;
                }
                // A new row goes to the screen editable, with no TableRow and the add button's
                // view id as its index.
                listener.setTableEdit(createEmptyRow(section), section, tlTable, null, mapTableValue, true, tableSN, v.getId());
            }
        });
        final boolean titleEditable = !readOnly;
        tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFieldClickAllowed() || listener == null) {
                    return;
                }
                // The title opens all rows at once and passes R.id.tag_title_edit_icon in place of
                // a row index.
                listener.setTableEdit(null, section, tlTable, null, mapTableValue, titleEditable, tableSN, R.id.tag_title_edit_icon);
            }
        });

        // The header is child 0, which is why row views are looked up with an offset of 1.
        tlTable.addView(buildHeaderRow(section));
        loadTableRows(section, tlTable);
        // The listener receives the maps with this table in them at once, before its rows have
        // finished loading.
        notifyTableChange();
        return res;
    }

    private boolean isShowSerial(ItemDynamicSections section) {
        HashMap<String, String> attrs = section.getSection_attrsMap();
        // The serial column is shown unless show_serial is "N"; a section without attributes shows
        // it.
        return attrs == null || !AppUtility.isStringEqualsIgnoreCase(attrs.get(DynamicObjectAttr.show_serial.getCode()), "N");
    }

    private int getCellMaxWidth() {
        // Example: a 1080-pixel-wide screen at density 3 loses 150 pixels for 50 dp, leaving 930,
        // of which 70% is 651 pixels.
        int width = context.getResources().getDisplayMetrics().widthPixels - dpToPx(50);
        return (int) (width * 0.7f);
    }

    private TableRow buildHeaderRow(ItemDynamicSections section) {
        TableRow header = new TableRow(context);
        header.setBackgroundResource(R.color.CE8EDEF);
        TableLayout.LayoutParams rowParams = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        rowParams.setMargins(1, 1, 1, 1);
        header.setLayoutParams(rowParams);
        header.setDividerDrawable(context.getResources().getDrawable(R.drawable.divider_row));
        header.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        if (isShowSerial(section)) {
            // A blank header cell sits above the serial numbers.
            viewBuilder.addTextCell(header, "");
        }
        int maxWidth = getCellMaxWidth();
        if (section.getItems() != null) {
            for (ItemDynamicItems item : section.getItems()) {
                LinearLayout cell = new LinearLayout(context);
                cell.setPadding(2, 2, 2, 2);
                cell.setGravity(Gravity.CENTER_VERTICAL);
                cell.setOrientation(LinearLayout.HORIZONTAL);
                ImageView ivRequire = new ImageView(context);
                ivRequire.setImageResource(R.drawable.must);
                // GONE here, unlike in item titles, so optional columns take no extra width.
                ivRequire.setVisibility(AppUtility.isStringEqualsIgnoreCase(item.getItem_required(), "Y") ? View.VISIBLE : View.GONE);
                cell.addView(ivRequire);
                TextView tv = viewBuilder.createTextView(context, item.getItem_title(), false, false, -1, -1.0f, R.color.Black, 20, false);
                tv.setMaxWidth(maxWidth);
                cell.addView(tv);
                header.addView(cell);
            }
        }
        return header;
    }

    /**
     * The rows of a table as its stored values give them: row numbers 1 to the highest row_sn of
     * its items, each cell from the value of its item in that row.
     */
    private ItemDynamicTable buildTableFromDefaults(ItemDynamicSections section) {
        ItemDynamicTable table = new ItemDynamicTable();
        table.setTb_id(section.getSection_sn());
        List<ItemDynamicTableRow> rows = new ArrayList<ItemDynamicTableRow>();
        // The highest row number across the section's items sets the row count. With values in
        // rows 1 and 3, three rows are made and row 2 gets empty cells.
        int maxRow = 0;
        if (section.getItems() != null) {
            for (ItemDynamicItems item : section.getItems()) {
                for (ItemJobFormDefaultValue value : defaultValues) {
                    if (value != null && value.getItem_id() != null && value.getItem_id().equalsIgnoreCase(item.getItem_id()) && value.getRow_sn() > maxRow) {
                        maxRow = value.getRow_sn();
                    }
                }
            }
            for (int r = 1; r <= maxRow; r++) {
                ItemDynamicTableRow row = new ItemDynamicTableRow();
                row.setRow_id(String.valueOf(r));
                List<ItemDynamicTableCol> cols = new ArrayList<ItemDynamicTableCol>();
                // A row is locked when any of its stored values is read-only. forceLock stays "Y"
                // unless some cell has a stored value that is not read-only and a default_row
                // below 0, so a row without stored values keeps "Y".
                boolean lock = false;
                boolean forceLock = true;
                for (ItemDynamicItems item : section.getItems()) {
                    ItemDynamicTableCol col = createEmptyCol(item);
                    ItemJobFormDefaultValue value = findDefault(item.getItem_id(), r);
                    if (value != null) {
                        col.setCol_value(value.getItem_value() == null ? "" : value.getItem_value());
                        col.setCol_itemsource(value.getItem_source());
                        // The shown value is derived here, so separators and the empty location
                        // apply from the start.
                        col.setCol_showvalue(formatValue(col.getCol_value(), item.getItem_type(), item.getItem_attrsMap()));
                        col.setCol_isLock(value.getIs_readonly());
                        if (AppUtility.isStringEqualsIgnoreCase(value.getIs_readonly(), "Y")) {
                            lock = true;
                        } else if (value.getDefault_row() < 0) {
                            forceLock = false;
                        }
                    }
                    cols.add(col);
                }
                row.setRow_col(cols);
                row.setRow_lock(lock ? "Y" : "N");
                row.setRow_ForceLock(forceLock ? "Y" : "N");
                rows.add(row);
            }
        }
        table.setTb_row(rows);
        return table;
    }

    private ItemDynamicTableCol createEmptyCol(ItemDynamicItems item) {
        ItemDynamicTableCol col = new ItemDynamicTableCol();
        col.setCol_id(item.getItem_id());
        col.setCol_name(item.getItem_title());
        col.setCol_type(item.getItem_type());
        col.setCol_value("");
        col.setCol_showvalue("");
        col.setCol_itemsource("");
        col.setCol_isLock("N");
        col.setCol_isRequired(item.getItem_required());
        // The hidden flag is copied from the item, so row views can mask the cell without looking
        // up the item.
        col.setCol_isHidden(isAttrYes(item, DynamicObjectAttr.is_hidden) ? "Y" : "N");
        return col;
    }

    private ItemDynamicTableRow createEmptyRow(ItemDynamicSections section) {
        ItemDynamicTableRow row = new ItemDynamicTableRow();
        ItemDynamicTable table = mapTableValue.get(section.getSection_sn());
        // The new row's id is one past the current count: a table with 4 rows gives "5".
        int count = (table == null || table.getTb_row() == null) ? 0 : table.getTb_row().size();
        row.setRow_id(String.valueOf(count + 1));
        List<ItemDynamicTableCol> cols = new ArrayList<ItemDynamicTableCol>();
        if (section.getItems() != null) {
            for (ItemDynamicItems item : section.getItems()) {
                ItemDynamicTableCol col = createEmptyCol(item);
                // Default attributes apply to every new row, whatever newMode says.
                String def = getAttr(item, DynamicObjectAttr.default_value);
                if (def != null) {
                    col.setCol_value(getAttrValue(def));
                    col.setCol_showvalue(formatValue(col.getCol_value(), item.getItem_type(), item.getItem_attrsMap()));
                }
                cols.add(col);
            }
        }
        row.setRow_col(cols);
        row.setRow_lock("N");
        row.setRow_ForceLock("N");
        return row;
    }

    /**
     * Adds the rows of a table to its view off the UI thread, one row at a time, so a long table
     * does not block the screen; onTableLoadDataFinish follows the last row.
     */
    private void loadTableRows(final ItemDynamicSections section, final TableLayout tlTable) {
        final String tableSN = section.getSection_sn();
        final ItemDynamicTable table = mapTableValue.get(tableSN);
        // Tables without rows are not marked as loading, so isTableLoading stays false and
        // onTableLoadDataFinish is not called for them.
        if (table == null || table.getTb_row() == null || table.getTb_row().isEmpty()) {
            return;
        }
        synchronized (loadingTables) {
            loadingTables.add(tableSN);
        }
        // A snapshot, so rows added or removed later do not shift the loop.
        final List<ItemDynamicTableRow> rows = new ArrayList<ItemDynamicTableRow>(table.getTb_row());
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int r = 0; r < rows.size(); r++) {
                    // Stops between rows once the screen is left.
                    if (cancelled || isCancelled || isDestroyed) {
                        break;
                    }
                    final int index = r;
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A row is added only when the table holds the header and exactly
                            // index rows, so tasks left over from a rebuild by refreshTableRows
                            // cannot add rows twice or out of order. Index 0, for example, needs a
                            // child count of 1.
                            if (tlTable.getChildCount() == index + 1) {
                                tlTable.addView(buildRowView(section, tlTable, rows.get(index), index));
                            }
                        }
                    });
                    // After every 20th row (r = 19, 39, and so on) the thread pauses 20 ms,
                    // leaving the UI thread time between batches.
                    if (r % 20 == 19) {
                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            // An interrupt stops the loading the same way a cancel does.
                            break;
                        }
                    }
                }
                // Posted after the loop, even after a break, so the table is always taken off the
                // loading list and the listener hears the end.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (loadingTables) {
                            loadingTables.remove(tableSN);
                        }
                        if (listener != null) {
                            listener.onTableLoadDataFinish(tableSN);
                        }
                    }
                });
            }
        }).start();
    }

    private TableRow buildRowView(final ItemDynamicSections section, final TableLayout tlTable, final ItemDynamicTableRow row, final int index) {
        final String tableSN = section.getSection_sn();
        final TableRow tr = new TableRow(context);
        TableLayout.LayoutParams rowParams = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        rowParams.setMargins(1, 1, 1, 1);
        tr.setLayoutParams(rowParams);
        tr.setBackgroundResource(R.color.White);
        tr.setDividerDrawable(context.getResources().getDrawable(R.drawable.divider_row));
        tr.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        if (isShowSerial(section)) {
            // Row numbers shown start at 1.
            viewBuilder.addTextCell(tr, String.valueOf(index + 1));
        }
        int maxWidth = getCellMaxWidth();
        if (row.getRow_col() != null) {
            for (ItemDynamicTableCol col : row.getRow_col()) {
                boolean hidden = AppUtility.isStringEqualsIgnoreCase(col.getCol_isHidden(), "Y");
                if (col.getCol_type() == ItemDynamicItems.ItemType.ImageItem) {
                    View cell = viewBuilder.createTableImageView(col, true);
                    cell.setTag(R.id.tag_itemkey, col.getCol_id());
                    ImageView iv = (ImageView) cell.getTag(R.id.tag_image_view_main);
                    // The image keeps its source and value in tags for the screen's image loader.
                    iv.setTag(R.id.tag_item_source, col.getCol_itemsource());
                    iv.setTag(R.id.tag_item_value, col.getCol_value());
                    if (hidden) {
                        iv.setTag(R.id.tag_item_isHidden, true);
                    }
                    tr.addView(cell);
                    if (listener != null && !hidden && !AppUtility.isEmptyString(col.getCol_value())) {
                        listener.showTableImageItem(cell, tableSN, col.getCol_value(), false);
                    }
                } else if (col.getCol_type() == ItemDynamicItems.ItemType.FileItem) {
                    View cell = viewBuilder.createTableFileView(col, true, maxWidth);
                    cell.setTag(R.id.tag_itemkey, col.getCol_id());
                    // The file cell does not take clicks, so a tap on it opens the whole row.
                    cell.setClickable(false);
                    tr.addView(cell);
                    if (listener != null && !hidden && !AppUtility.isEmptyString(col.getCol_value())) {
                        listener.showTableFileItem(cell, tableSN, col.getCol_value(), false);
                    }
                } else {
                    // The shown value is preferred, with the raw value as the fallback when it is
                    // empty.
                    String show = AppUtility.isEmptyString(col.getCol_showvalue()) ? col.getCol_value() : col.getCol_showvalue();
                    ItemDynamicItems item = mapItems.get(col.getCol_id());
                    // Formatted again, so separators follow the item's current attributes.
                    show = formatValue(show, col.getCol_type(), item == null ? null : item.getItem_attrsMap());
                    TextView tv = viewBuilder.createTextView(context, show, false, false, -1, -1.0f, R.color.C676767, 20, hidden);
                    tv.setTag(R.id.tag_itemkey, col.getCol_id());
                    tv.setMaxWidth(maxWidth);
                    tr.addView(tv);
                }
            }
        }
        tr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFieldClickAllowed() || listener == null) {
                    return;
                }
                // Read when clicked, so the table's current read-only state applies.
                boolean readOnly = Boolean.TRUE.equals(tableReadOnly.get(tableSN));
                boolean editable = !readOnly && !AppUtility.isStringEqualsIgnoreCase(row.getRow_lock(), "Y");
                // Minus 1 for the header at child 0.
                int rowIndex = tlTable.indexOfChild(tr) - 1;
                listener.setTableEdit(row, section, tlTable, tr, mapTableValue, editable, tableSN, rowIndex);
            }
        });
        return tr;
    }

    /**
     * Rebuilds the row views of a table from its rows.
     */
    private void refreshTableRows(String tableSN) {
        TableLayout tlTable = mapTableObject.get(tableSN);
        ItemDynamicSections section = mapSections.get(tableSN);
        ItemDynamicTable table = mapTableValue.get(tableSN);
        // Without a table value, the old rows are still removed and none are added.
        if (tlTable == null || section == null) {
            return;
        }
        if (tlTable.getChildCount() > 1) {
            // Everything after the header is dropped and built again.
            tlTable.removeViews(1, tlTable.getChildCount() - 1);
        }
        if (table != null && table.getTb_row() != null) {
            for (int i = 0; i < table.getTb_row().size(); i++) {
                // Row ids are renumbered from 1, so removals leave no gaps.
                table.getTb_row().get(i).setRow_id(String.valueOf(i + 1));
                tlTable.addView(buildRowView(section, tlTable, table.getTb_row().get(i), i));
            }
        }
    }

    public void addTableRow(String tableSN, ItemDynamicSections section, ItemDynamicTableRow row, boolean isFlow) {
        if (tableSN == null || row == null) {
            return;
        }
        if (section != null) {
            mapSections.put(tableSN, section);
        }
        ItemDynamicTable table = mapTableValue.get(tableSN);
        if (table == null) {
            table = new ItemDynamicTable();
            table.setTb_id(tableSN);
            table.setTb_row(new ArrayList<ItemDynamicTableRow>());
            mapTableValue.put(tableSN, table);
        }
        if (table.getTb_row() == null) {
            table.setTb_row(new ArrayList<ItemDynamicTableRow>());
        }
        // New rows always go at the end.
        table.getTb_row().add(row);
        tableFlow.put(tableSN, isFlow);
        refreshTableRows(tableSN);
        notifyTableChange();
        notifyDataChange();
    }

    public void removeTableRow(String tableSN, int iRowIndex) {
        ItemDynamicTable table = mapTableValue.get(tableSN);
        // An index out of range is ignored.
        if (table == null || table.getTb_row() == null || iRowIndex < 0 || iRowIndex >= table.getTb_row().size()) {
            return;
        }
        table.getTb_row().remove(iRowIndex);
        refreshTableRows(tableSN);
        notifyTableChange();
        notifyDataChange();
    }

    public void updateTableRow(String tableSN, int iRowIndex, ItemDynamicTableRow row) {
        ItemDynamicTable table = mapTableValue.get(tableSN);
        // A null row or an index out of range is ignored.
        if (table == null || table.getTb_row() == null || row == null || iRowIndex < 0 || iRowIndex >= table.getTb_row().size()) {
            return;
        }
        table.getTb_row().set(iRowIndex, row);
        refreshTableRows(tableSN);
        notifyTableChange();
        notifyDataChange();
    }

    /**
     * Takes the rows of the section's table from the map (after all rows were edited at once) and
     * shows them.
     */
    public void updateTable(ItemDynamicSections section, HashMap<String, ItemDynamicTable> aMapTableValue) {
        if (section == null) {
            return;
        }
        String tableSN = section.getSection_sn();
        mapSections.put(tableSN, section);
        // When the form's own map is passed in, the rows are already in place and nothing is
        // copied.
        if (aMapTableValue != null && aMapTableValue != mapTableValue) {
            // A table missing from the given map stores null here, so the table then shows no
            // rows.
            mapTableValue.put(tableSN, aMapTableValue.get(tableSN));
        }
        reCheckTableData(section, mapTableValue.get(tableSN));
        refreshTableRows(tableSN);
        notifyTableChange();
        notifyDataChange();
    }

    /**
     * Brings the rows of a table in line with its section: one cell per item in item order (a
     * missing cell is added empty, cells of removed items are dropped), with the item's type and
     * hidden flag, and rows numbered from 1.
     */
    public void reCheckTableData(ItemDynamicSections section, ItemDynamicTable table) {
        if (section == null || table == null || section.getItems() == null) {
            return;
        }
        if (table.getTb_row() == null) {
            table.setTb_row(new ArrayList<ItemDynamicTableRow>());
        }
        if (table.getTb_id() == null) {
            table.setTb_id(section.getSection_sn());
        }
        // Example: section items A, B and C with a row holding cells C, A and X give A, an empty B
        // and C in that order, and X is dropped.
        for (int r = 0; r < table.getTb_row().size(); r++) {
            ItemDynamicTableRow row = table.getTb_row().get(r);
            row.setRow_id(String.valueOf(r + 1));
            List<ItemDynamicTableCol> oldCols = (row.getRow_col() == null) ? new ArrayList<ItemDynamicTableCol>() : row.getRow_col();
            List<ItemDynamicTableCol> cols = new ArrayList<ItemDynamicTableCol>();
            for (ItemDynamicItems item : section.getItems()) {
                ItemDynamicTableCol found = null;
                for (ItemDynamicTableCol col : oldCols) {
                    if (col != null && col.getCol_id() != null && col.getCol_id().equalsIgnoreCase(item.getItem_id())) {
                        found = col;
                        break;
                    }
                }
                if (found == null) {
                    found = createEmptyCol(item);
                } else {
                    // The type always comes from the item, but an existing hidden flag is kept and
                    // only a missing one is taken from the item.
                    found.setCol_type(item.getItem_type());
                    if (found.getCol_isHidden() == null) {
                        found.setCol_isHidden(isAttrYes(item, DynamicObjectAttr.is_hidden) ? "Y" : "N");
                    }
                    if (found.getCol_value() == null) {
                        found.setCol_value("");
                    }
                }
                cols.add(found);
            }
            row.setRow_col(cols);
            // Missing lock flags default to "N".
            if (row.getRow_lock() == null) {
                row.setRow_lock("N");
            }
            if (row.getRow_ForceLock() == null) {
                row.setRow_ForceLock("N");
            }
        }
    }

    public ItemDynamicSections getTableSection(String tableSN) {
        return mapSections.get(tableSN);
    }

    public ItemDynamicSections getSectionBySn(String sectionSN) {
        return getTableSection(sectionSN);
    }

    public void setSectionTable(ItemDynamicSections section, ItemDynamicTable table) {
        if (section == null) {
            return;
        }
        mapSections.put(section.getSection_sn(), section);
        // Without a table, only the section is registered; no rows are shown.
        if (table != null) {
            mapTableValue.put(section.getSection_sn(), table);
            reCheckTableData(section, table);
            refreshTableRows(section.getSection_sn());
            notifyTableChange();
        }
    }

    // ===================================================================================
    // Crosstabs
    // ===================================================================================

    /**
     * A crosstab: its horizontal items are the columns and its vertical items the rows, and each
     * row picks one column. The pick of a row is the value of its vertical item (the column's
     * title), kept in a hidden field registered for the item.
     */
    public View buildCrosstabView(ItemDynamicSections section, boolean isLast, HashMap<String, Integer> mapObjectIdx, List<ItemDynamicObject> lstObject, boolean isReadOnly, boolean isFlow) {
        if (mapObjectIdx == null) {
            mapObjectIdx = objectIndex;
        }
        if (lstObject == null) {
            lstObject = objects;
        }
        mapSections.put(section.getSection_sn(), section);
        LinearLayout res = new LinearLayout(context);
        res.setPadding(10, 10, 10, 10);
        res.setOrientation(LinearLayout.VERTICAL);
        res.setBackgroundResource(R.color.White);
        View view = LayoutInflater.from(context).inflate(R.layout.report_dynamicpage_table, null, false);
        res.addView(view);
        TextView tvTitle = (TextView) view.findViewById(R.id.report_dynamicpage_table_tvTitle);
        ImageView ivAdd = (ImageView) view.findViewById(R.id.report_dynamicpage_table_ivAdd);
        // INVISIBLE keeps the add button's place, so the title lines up with the table sections.
        ivAdd.setVisibility(View.INVISIBLE);
        tvTitle.setTextSize(16.0f);
        tvTitle.setText(section.getSection_title());
        TableLayout tlTable = (TableLayout) view.findViewById(R.id.report_dynamicpage_table_tlTable);
        tlTable.removeAllViews();
        tlTable.setBackgroundResource(R.color.CB0B0B0);
        tlTable.setPadding(1, 1, 1, 1);

        final List<ItemDynamicItems> columns = new ArrayList<ItemDynamicItems>();
        List<ItemDynamicItems> rows = new ArrayList<ItemDynamicItems>();
        if (section.getItems() != null) {
            for (ItemDynamicItems item : section.getItems()) {
                mapItems.put(item.getItem_id(), item);
                // Items of other types in a crosstab section are registered but get neither a row
                // nor a column.
                if (item.getItem_type() == ItemDynamicItems.ItemType.CrosstabsHorizontal) {
                    columns.add(item);
                } else if (item.getItem_type() == ItemDynamicItems.ItemType.CrosstabsVertical) {
                    rows.add(item);
                }
            }
        }
        int titleWidth = getCellMaxWidth();
        // Each column is at most 115 dp wide, while the row titles may take 70% of the usable
        // width.
        int cellWidth = dpToPx(115);
        TableLayout.LayoutParams rowParams = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        rowParams.setMargins(1, 1, 1, 1);

        TableRow header = new TableRow(context);
        header.setBackgroundResource(R.color.CE8EDEF);
        header.setLayoutParams(rowParams);
        TextView corner = viewBuilder.createTextView(context, "", false, false, -1, -1.0f, R.color.Black, 20, false);
        corner.setMaxWidth(titleWidth);
        header.addView(corner);
        for (ItemDynamicItems column : columns) {
            TextView tv = viewBuilder.createTextView(context, column.getItem_title(), false, false, -1, -1.0f, R.color.Black, 20, false);
            tv.setMaxWidth(cellWidth);
            header.addView(tv);
        }
        tlTable.addView(header);

        for (final ItemDynamicItems rowItem : rows) {
            TableRow tr = new TableRow(context);
            tr.setBackgroundResource(R.color.CE8EDEF);
            tr.setLayoutParams(rowParams);
            tr.setGravity(Gravity.CENTER_VERTICAL);
            LinearLayout llTitle = new LinearLayout(context);
            llTitle.setOrientation(LinearLayout.HORIZONTAL);
            llTitle.setGravity(Gravity.CENTER_VERTICAL);
            ImageView ivRequire = new ImageView(context);
            ivRequire.setImageResource(R.drawable.must);
            ivRequire.setVisibility(AppUtility.isStringEqualsIgnoreCase(rowItem.getItem_required(), "Y") ? View.VISIBLE : View.INVISIBLE);
            llTitle.addView(ivRequire);
            llTitle.addView(viewBuilder.createTextView(context, rowItem.getItem_title(), false, false, -1, -1.0f, R.color.Black, 20, false));
            tr.addView(llTitle);
            // The title's fixed width is set after the view was added to the row.
            llTitle.setLayoutParams(new TableRow.LayoutParams(titleWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

            final boolean hidden = isAttrYes(rowItem, DynamicObjectAttr.is_hidden);
            final boolean readOnly = isReadOnly || isInitialReadOnly(rowItem, mapObjectIdx, lstObject);
            // A GONE, unfocusable field holds the row's value. It has no text watcher, so picks
            // run no formulas.
            final EditText holder = new EditText(context);
            holder.setVisibility(View.GONE);
            holder.setFocusable(false);
            holder.setTag(rowItem.getItem_id());
            holder.setTag(R.id.tag_itemkey, rowItem.getItem_id());
            holder.setTag(R.id.tag_Field_type, rowItem.getItem_type());
            // Same order as other items: the kept value, then the stored value, then the default
            // attribute of a new form.
            holder.setText(initialValue(rowItem, mapObjectIdx, lstObject));
            ItemDynamicObject object = registerObject(rowItem, holder, mapObjectIdx, lstObject);
            object.setObject_lock(readOnly ? "Y" : "N");
            object.setObject_hidden(hidden ? "Y" : "N");

            final List<TextView> cells = new ArrayList<TextView>();
            for (final ItemDynamicItems column : columns) {
                final TextView cell = viewBuilder.createTextView(context, "○", true, false, R.color.White, 20.0f, R.color.Black, 0, hidden);
                cell.setMaxWidth(cellWidth);
                cell.setGravity(Gravity.CENTER);
                cells.add(cell);
                tr.addView(cell);
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (readOnly || hidden || !isFieldClickAllowed()) {
                            return;
                        }
                        String title = column.getItem_title() == null ? "" : column.getItem_title();
                        // The pick toggles: tapping the column already picked empties the row, and
                        // tapping another column replaces the pick with that column's title.
                        holder.setText(title.equalsIgnoreCase(holder.getText().toString()) ? "" : title);
                        markCrosstabRow(holder, columns, cells, hidden);
                        notifyDataChange();
                    }
                });
            }
            // The holder goes last, so the cells stay at the column positions after the title.
            tr.addView(holder);
            // Marks the current pick once the row is built.
            markCrosstabRow(holder, columns, cells, hidden);
            tlTable.addView(tr);
        }
        return res;
    }

    private static void markCrosstabRow(EditText holder, List<ItemDynamicItems> columns, List<TextView> cells, boolean hidden) {
        String value = holder.getText().toString();
        // Both sizes bound the loop, in case the lists differ.
        for (int i = 0; i < columns.size() && i < cells.size(); i++) {
            String title = columns.get(i).getItem_title();
            if (hidden) {
                cells.get(i).setText("");
            } else {
                // The pick is compared without case; a hidden row shows no marks at all.
                cells.get(i).setText(title != null && title.equalsIgnoreCase(value) ? "●" : "○");
            }
        }
    }

    public View createCrosstabsView(ItemDynamicSections section, boolean isLast, HashMap<String, Integer> mapObjectIdx, List<ItemDynamicObject> lstObject, boolean isReadOnly, boolean isFlow) {
        return buildCrosstabView(section, isLast, mapObjectIdx, lstObject, isReadOnly, isFlow);
    }

    /**
     * The relation customer code of the form: the value of the item whose field id is
     * relation_custcode, else the customer code given at construction; null when neither exists
     * (the caller then keeps its own).
     */
    public String getRelationCustCode(boolean isUseDefault) {
        for (ItemDynamicObject object : objects) {
            // The first relation_custcode item with a non-empty value wins.
            if (object != null && AppUtility.isStringEqualsIgnoreCase(object.getObject_field_id(), "relation_custcode")) {
                String value = getObjectValue(object);
                if (!AppUtility.isEmptyString(value)) {
                    return value;
                }
            }
        }
        if (!AppUtility.isEmptyString(custCode)) {
            return custCode;
        }
        // With isUseDefault, "" is returned instead of null.
        return isUseDefault ? "" : null;
    }

    public String getRelationCustcode() {
        return getRelationCustCode(false);
    }

    public String getTableText() {
        return getRelationCustCode(false);
    }

    // ===================================================================================
    // Extended database
    // ===================================================================================

    /**
     * Registers the items of the section that take their value from the extended database.
     */
    public void addAssociatedObjects(ItemDynamicSections section, ItemAppAssociatedObject.RP_APP_AssociatedFieldType type) {
        if (section == null || section.getItems() == null) {
            return;
        }
        for (ItemDynamicItems item : section.getItems()) {
            mapItems.put(item.getItem_id(), item);
            // The section's serial number goes with each entry, replacing any earlier entry for
            // the same item.
            registerExtendItem(item, section.getSection_sn(), type);
        }
    }

    private void registerExtendItem(ItemDynamicItems item, String sectionSn, ItemAppAssociatedObject.RP_APP_AssociatedFieldType type) {
        // Only items with a src_table take their value from the extended database.
        if (AppUtility.isEmptyString(getAttr(item, DynamicObjectAttr.src_table))) {
            return;
        }
        ItemAppAssociatedObject obj = buildAssociatedObject(item, sectionSn, type);
        for (int i = 0; i < extendObjects.size(); i++) {
            // Ids are compared without case; an existing entry is replaced in place, so rebuilding
            // views never duplicates items.
            if (AppUtility.isStringEqualsIgnoreCase(extendObjects.get(i).getObject_id(), item.getItem_id())) {
                extendObjects.set(i, obj);
                return;
            }
        }
        extendObjects.add(obj);
    }

    private ItemAppAssociatedObject buildAssociatedObject(ItemDynamicItems item, String sectionSn, ItemAppAssociatedObject.RP_APP_AssociatedFieldType type) {
        ItemAppAssociatedObject obj = new ItemAppAssociatedObject();
        obj.setObject_id(item.getItem_id());
        obj.setObject_section_sn(sectionSn == null ? "" : sectionSn);
        obj.setObject_type(type.getCode());
        // Missing attributes become "", so the query side never meets null.
        obj.setObject_src_table(nvl(getAttr(item, DynamicObjectAttr.src_table)));
        obj.setObject_src_show_col(nvl(getAttr(item, DynamicObjectAttr.src_show_col)));
        obj.setObject_src_cond_cols(nvl(getAttr(item, DynamicObjectAttr.src_cond_cols)));
        obj.setObject_form_cond_items(nvl(getAttr(item, DynamicObjectAttr.form_cond_items)));
        obj.setObject_cond_operator(nvl(getAttr(item, DynamicObjectAttr.cond_operator)));
        obj.setObject_cond_use_section_items(nvl(getAttr(item, DynamicObjectAttr.cond_use_section_items)));
        obj.setObject_form_cond_items_def(nvl(getAttr(item, DynamicObjectAttr.form_cond_items_def)));
        obj.setObject_src_cond_cols_type(nvl(getAttr(item, DynamicObjectAttr.src_cond_cols_type)));
        return obj;
    }

    private static String nvl(String s) {
        return s == null ? "" : s;
    }

    /**
     * Whether some extended-database item has this item among its conditions.
     */
    private boolean isExtendCondition(String sItemId) {
        if (sItemId == null) {
            return false;
        }
        for (ItemAppAssociatedObject obj : extendObjects) {
            // Condition ids are trimmed and compared without case.
            String[] condItems = OfflineDBObject.splitByDot(obj.getObject_form_cond_items());
            if (condItems == null) {
                continue;
            }
            for (String condItem : condItems) {
                if (sItemId.equalsIgnoreCase(condItem.trim())) {
                    return true;
                }
            }
        }
        return false;
    }

    private List<ItemAppAssociatedObject> getDependentItems(String sItemId) {
        List<ItemAppAssociatedObject> result = new ArrayList<ItemAppAssociatedObject>();
        if (sItemId == null) {
            return result;
        }
        for (ItemAppAssociatedObject obj : extendObjects) {
            String[] condItems = OfflineDBObject.splitByDot(obj.getObject_form_cond_items());
            if (condItems == null) {
                continue;
            }
            for (String condItem : condItems) {
                if (sItemId.equalsIgnoreCase(condItem.trim())) {
                    result.add(obj);
                    // Each item is added once, even when it names the trigger among several
                    // conditions.
                    break;
                }
            }
        }
        return result;
    }

    /**
     * The condition values of an item: the value of each condition item, or its default from
     * form_cond_items_def when empty.
     */
    private String[] buildConditionValues(ItemAppAssociatedObject obj) {
        String[] condItems = OfflineDBObject.splitByDot(obj.getObject_form_cond_items());
        if (condItems == null || condItems.length == 0) {
            return null;
        }
        // The i-th default belongs to the i-th condition item. A default goes through
        // getAttrValue, so a value type gives its value and plain text is used as written; without
        // a default the value stays "".
        String[] defs = OfflineDBObject.splitByDot(obj.getObject_form_cond_items_def());
        String[] values = new String[condItems.length];
        for (int i = 0; i < condItems.length; i++) {
            String value = getItemValue(condItems[i].trim());
            if (AppUtility.isEmptyString(value) && defs != null && i < defs.length) {
                value = getAttrValue(defs[i]);
            }
            values[i] = (value == null) ? "" : value;
        }
        return values;
    }

    private JSONArray queryExtendDB(ItemAppAssociatedObject obj, boolean isSelect) throws Exception {
        if (offlineDB == null) {
            // Without an offline database, the query fails with the retry message, which callers
            // pass to setQueryExendDBFail.
            throw new java.io.IOException(context.getResources().getString(R.string.report_msg_extend_sqlite_retry));
        }
        ItemAppOfflineDBQueryParam param = new ItemAppOfflineDBQueryParam();
        param.setTable(obj.getObject_src_table());
        param.setColumns(obj.getObject_src_show_col());
        // Condition columns, values and operator are set only when the item has condition columns;
        // otherwise the query has no selection.
        if (!AppUtility.isEmptyString(obj.getObject_src_cond_cols())) {
            param.setSelection(obj.getObject_src_cond_cols());
            param.setSelectionArgsArr(buildConditionValues(obj));
            param.setOperator(obj.getObject_cond_operator());
        }
        param.setSrc_cond_cols_type(obj.getObject_src_cond_cols_type());
        param.setHaveCust_auth_all(custAuthAll);
        param.setIsSelect(isSelect);
        param.setEscCustCode(custCode);
        param.setEscContractCode(contractCode);
        return offlineDB.queryOfflineDB(param);
    }

    private boolean isDBAvailable(ItemAppAssociatedObject obj) {
        return offlineDB != null && offlineDB.isDBFileExists(obj.getObject_src_table());
    }

    /**
     * Puts the looked-up value into the item's field: the first row's shown column, or empty when
     * nothing matched. A linkage option keeps its pick while the pick is still among the rows.
     */
    private void applyExtendResult(ItemAppAssociatedObject obj, JSONArray rows) throws Exception {
        // Only items registered as objects with an EditText can receive a looked-up value.
        Integer idx = objectIndex.get(obj.getObject_id());
        if (idx == null || idx < 0 || idx >= objects.size()) {
            return;
        }
        Object view = objects.get(idx).getObject();
        if (!(view instanceof EditText)) {
            return;
        }
        EditText et = (EditText) view;
        String showCol = obj.getObject_src_show_col();
        ItemDynamicItems item = mapItems.get(obj.getObject_id());
        boolean isLinkage = item != null && AppUtility.isStringEqualsIgnoreCase(item.getAttr_option_type(), AppUtilityEnum.RP_Attr_option_type.linkage.getCode());
        String value = "";
        // Example for a linkage option: rows A and B with "B" picked keep "B"; with "C" picked the
        // field is emptied, unless there is a single row A, which is then picked.
        if (rows != null && rows.length() > 0) {
            if (isLinkage) {
                String current = et.getText().toString();
                for (int i = 0; i < rows.length(); i++) {
                    if (rows.getJSONObject(i).optString(showCol, "").equalsIgnoreCase(current)) {
                        value = current;
                        break;
                    }
                }
                if (AppUtility.isEmptyString(value) && rows.length() == 1) {
                    value = rows.getJSONObject(0).optString(showCol, "");
                }
            } else {
                value = rows.getJSONObject(0).optString(showCol, "");
            }
        }
        // Setting the text only on change avoids re-running the field's formulas and lookups for
        // the same value.
        if (!value.equals(et.getText().toString())) {
            et.setText(value);
        }
    }

    /**
     * Looks up the given items (or, with none given, the items that depend on sTriggerId) in the
     * extended database and fills their fields. Items whose database file is missing go into
     * associatedObjectList and make the result false. The listener hears the start and the end.
     */
    public boolean runExtendDBDataChange(String sTriggerId, boolean isChanged, int iRowIndex, View vTrigger, List items) {
        List<ItemAppAssociatedObject> targets = new ArrayList<ItemAppAssociatedObject>();
        // Given items are filtered to ItemAppAssociatedObject entries; without any, the items that
        // depend on sTriggerId are used.
        if (items != null) {
            for (Object o : items) {
                if (o instanceof ItemAppAssociatedObject) {
                    targets.add((ItemAppAssociatedObject) o);
                }
            }
        } else {
            targets.addAll(getDependentItems(sTriggerId));
        }
        // With nothing to look up, the result is true and the listener hears nothing.
        if (targets.isEmpty()) {
            return true;
        }
        if (listener != null) {
            listener.onExendDBTextChangeStart();
        }
        startRunning();
        boolean allFound = true;
        String failMsg = null;
        try {
            for (ItemAppAssociatedObject obj : targets) {
                // A missing database file puts the item on associatedObjectList once, by id, and
                // the other items are still looked up.
                if (!isDBAvailable(obj)) {
                    boolean listed = false;
                    for (ItemAppAssociatedObject missing : associatedObjectList) {
                        if (AppUtility.isStringEqualsIgnoreCase(missing.getObject_id(), obj.getObject_id())) {
                            listed = true;
                            break;
                        }
                    }
                    if (!listed) {
                        associatedObjectList.add(obj);
                    }
                    allFound = false;
                    continue;
                }
                try {
                    applyExtendResult(obj, queryExtendDB(obj, false));
                } catch (Exception e) {
                    TraceUtility.traceStackTrace(e);
                    failMsg = e.getMessage();
                }
            }
        } finally {
            // The finally keeps runningCount right even when something outside the inner try
            // throws.
            stopRunning();
        }
        if (failMsg != null && listener != null) {
            listener.setQueryExendDBFail(failMsg);
        }
        // Reported only while isNotifying allows it.
        if (isChanged) {
            notifyDataChange();
        }
        if (listener != null) {
            listener.onExendDBTextChangeFinish(allFound && failMsg == null);
        }
        // Only missing files make the result false; a failed query still returns true.
        return allFound;
    }

    /**
     * Refreshes the extended-database items that depend on the field, after its value changed or
     * was cleared.
     */
    public void callExtendDBTextChange(EditText trigger, boolean isChanged, boolean isRetry) {
        if (trigger == null) {
            return;
        }
        String sItemId = getViewItemId(trigger);
        List<ItemAppAssociatedObject> targets = getDependentItems(sItemId);
        if (targets.isEmpty()) {
            return;
        }
        if (!isRetry) {
            // A new lookup starts a fresh list of missing items; a retry keeps adding to the old
            // one.
            associatedObjectList.clear();
        }
        // Row index 0 is passed in all cases.
        if (!runExtendDBDataChange(sItemId, isChanged, 0, trigger, targets) && listener != null) {
            listener.onExendDBFileNotFound(context.getResources().getString(R.string.report_msg_extend_sqlite_retry), associatedObjectList);
        }
    }

    /**
     * Looks the given items up again, after their database files were downloaded.
     */
    public void callExtendDBTextChangeRetry(List<ItemAppAssociatedObject> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        // A copy goes to the thread, so the caller's later changes to its list do not reach it.
        new ReloadThread(this, new ArrayList<ItemAppAssociatedObject>(items)).start();
    }

    public void retryExtendDBItems(List<ItemAppAssociatedObject> items) {
        callExtendDBTextChangeRetry(items);
    }

    public void reloadNotFoundItems(List<ItemAppAssociatedObject> items) {
        callExtendDBTextChangeRetry(items);
    }

    public void showItemNotFound(List<ItemAppAssociatedObject> items) {
        callExtendDBTextChangeRetry(items);
    }

    public void loadItems(List items) {
        // Only ItemAppAssociatedObject entries are kept; null gives an empty list, which starts
        // nothing.
        List<ItemAppAssociatedObject> list = new ArrayList<ItemAppAssociatedObject>();
        if (items != null) {
            for (Object o : items) {
                if (o instanceof ItemAppAssociatedObject) {
                    list.add((ItemAppAssociatedObject) o);
                }
            }
        }
        callExtendDBTextChangeRetry(list);
    }
}
