/*
 * Turns a dynamic form definition and its stored values into list-ready entries, renders them
 * inside list rows as plain text lines and table previews, and opens a full table dialog when
 * asked. buildFormInfos flattens groups and sections into ItemFormDataListInfos with a running
 * order number. renderItems and renderFromString then lay those entries out; each table gets a
 * dashed divider, a title, a FormTableView preview and a row-count line. When a preview holds
 * fewer rows than its declared total and the request carries a reply or doc id, a tap starts a
 * fetch: FetchTask runs fetchDetail on the shared pool, and ResultPoster returns to the main
 * thread to show the dialog, an error or a relogin. FormRequest's two flags keep the load and the
 * relogin callback from starting twice until reset clears them.
 */
package com.zallalio.servicejdc.app.utilities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoGetFormTableDetail;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemDynamicGroup;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItemAttrs;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems;
import com.zallalio.servicejdc.app.info.item.ItemDynamicSections;
import com.zallalio.servicejdc.app.info.item.ItemFormDataListInfos;
import com.zallalio.servicejdc.app.info.item.ItemJobFormValue;
import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.network.McpUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;

import app.dialog.ParamSigner;

/**
 * Has no instance state; all work goes through static members, with mainHandler for main-thread
 * delivery and the pool below for network calls.
 */
public abstract class FormListHelper {
    // ===== Constants & Fields =====
    static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A cached pool creates threads on demand and reuses idle ones, so loads for different
     * requests can run side by side; per-request overlap is prevented by FormRequest, not by the
     * pool.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    // ===== Loading State =====

    public static class FormRequest {
        /**
         * Sent with every fetch, but hasRequestParams ignores it, so a form id alone never enables
         * a server load.
         */
        private String formId;
        private String replyId;
        private String docId;

        // guards against starting the detail load twice
        private boolean dispatched = false;
        // guards against starting the relogin callback twice
        private boolean callbackHandled = false;

        public FormRequest(String formId, String replyId, String docId) {
            this.formId = formId;
            this.replyId = replyId;
            this.docId = docId;
        }

        public String getFormId() { return formId; }
        public String getReplyId() { return replyId; }
        public String getDocId() { return docId; }

        /**
         * Test-and-set under the object's lock: the first caller gets true, and later callers get
         * false until reset. A tap on the detail row and a tap on its button therefore start one
         * fetch between them.
         */
        public synchronized boolean tryStartLoad() {
            if (dispatched) return false;
            dispatched = true;
            return true;
        }

        /**
         * Same test-and-set for the relogin path. handleRelogin gives up when this returns false,
         * so one request registers at most one relogin handler until reset.
         */
        public synchronized boolean tryStartCallback() {
            if (callbackHandled) return false;
            callbackHandled = true;
            return true;
        }

        /**
         * Called when a load ends with no relogin pending (no ids, no network, result delivered,
         * relogin failed), so the same table can be opened or fetched again.
         */
        public synchronized void reset() {
            dispatched = false;
            callbackHandled = false;
        }
    }

    // ===== Fetch Result =====

    static class FetchResult {
        /**
         * Holds one outcome: detail infos on success, a message on error, or needsLogin when the
         * server answers with status "-2". It is built only through the three factories below.
         */
        final ItemFormDataListInfos infos;
        final String message;
        final boolean needsLogin;

        private FetchResult(ItemFormDataListInfos infos, String message, boolean needsLogin) {
            this.infos = infos;
            this.message = message;
            this.needsLogin = needsLogin;
        }

        /**
         * Success carries an empty message, and loginRequired keeps infos null, so ResultPoster
         * checks needsLogin first and then infos != null.
         */
        private static FetchResult error(String message) { return new FetchResult(null, message, false); }
        private static FetchResult success(ItemFormDataListInfos infos) { return new FetchResult(infos, "", false); }
        private static FetchResult loginRequired(String message) { return new FetchResult(null, message, true); }
    }

    // ===== Public API =====

    public static int getTableLimit(Context context) {
        // Reads the per-user row limit for table previews. An empty value falls back to 5, and so
        // does a converted value of 0 or less: "0" or "-3" give 5, while "8" gives 8. The
        // converter is also given 5 as its default.
        String limit = AppUtility.getUserPermissionValue(context, ItemPermission.PermissionKey.form_show_in_list_table_limit);
        if (AppUtility.isEmptyString(limit)) return 5;

        int value = AppUtility.convStringToInteger(limit, 5);
        return value > 0 ? value : 5;
    }

    static void dismissDialog(Dialog dialog) {
        // Accepts null and skips a dialog that is no longer showing. A late result may arrive
        // after the progress dialog is already gone.
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }

    /**
     * Does nothing and returns false unless the context is an AppBaseActivity, this is the
     * request's first relogin attempt and the activity is alive. The callback flag is claimed
     * before the liveness check. A true return means the relogin flow owns the request, and the
     * caller must neither reset it nor show the error.
     */
    static boolean handleRelogin(Context context, ItemFormDataListInfos infos, FormRequest request) {
        if (!(context instanceof AppBaseActivity) || !request.tryStartCallback() || !isContextAlive(context)) return false;

        ((AppBaseActivity) context).reLoginBackWithCallback(context, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Only messages whose what equals 10002 are acted on; any other message returns
                // here.
                if (msg.what != 10002) return;

                BaseBundle bundle = msg.getData();
                // Retries only when the async call succeeded, the login reply parses with status
                // "0" and the activity is still alive. The load flag is still set from the first
                // attempt, so no other tap can start a parallel load while the retry runs.
                if (bundle != null && bundle.getBoolean("AsyncStatus")) {
                    InfoLoginApp loginInfo = InfoLoginApp.convStringToItem(bundle.getString("AsyncData"));
                    if (loginInfo != null && "0".equalsIgnoreCase(loginInfo.getStatus()) && isContextAlive(context)) {
                        startDetailLoad(context, infos, request);
                        return;
                    }
                }
                //  relogin failed or cancelled
                request.reset();
            }
        });
        return true;
    }

    static boolean isContextAlive(Context context) {
        // A context that is not an Activity counts as alive. An activity counts as alive only
        // while it is neither finishing nor destroyed; this is checked before showing dialogs from
        // results that arrive later.
        if (!(context instanceof Activity)) return true;
        Activity activity = (Activity) context;
        return !activity.isFinishing() && !activity.isDestroyed();
    }

    // ===== Rendering =====

    public static void setDividerStyle(Context context, View view, boolean isMainSplit) {
        // Main separators get 3dp height and a double-line drawable, others 1dp and a flat color.
        // The height is changed only when the view already has layout params, but the background
        // is always set.
        if (context == null || view == null) return;

        LayoutParams params = view.getLayoutParams();
        if (params != null) {
            params.height = dpToPx(context, isMainSplit ? 3 : 1);
            view.setLayoutParams(params);
        }
        view.setBackgroundResource(isMainSplit ? R.drawable.form_list_item_divider_double : R.color.CD6DCE0);
    }

    public static void setRowClickListener(View rowView) {
        if (rowView == null) return;

        // Forwards the row tap to the enclosing AdapterView's item click. Without this, a row that
        // has its own click listener would not trigger the list's item handling.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performParentItemClick(v);
            }
        });
    }

    public static void renderItems(Context context, LinearLayout llyContent, LinearLayout llyDetail, List<ItemFormDataListInfos> infos, FormRequest request) {
        // The permission-based limit decides how many data rows each table preview shows.
        int tableLimit = getTableLimit(context);
        renderItemsInto(context, llyContent, llyDetail, infos, tableLimit, request);
    }

    public static void renderFromString(Context context, LinearLayout llyContent, LinearLayout llyDetail, String jsonOrLabels) {
        // The input is either a serialized list of entries or a plain JSON array of label strings.
        // If it parses into any entries, they render with no FormRequest, so their tables cannot
        // fetch more rows. Otherwise the text is shown as labels and the separate detail layout is
        // cleared and hidden.
        List<ItemFormDataListInfos> infos = ItemFormDataListInfos.convStringToList(jsonOrLabels);
        if (infos.size() > 0) {
            int tableLimit = getTableLimit(context);
            renderItemsInto(context, llyContent, llyDetail, infos, tableLimit, null);
        } else {
            renderJsonLabels(context, llyContent, jsonOrLabels);
            // When both layouts are the same view, clearing here would erase the labels just
            // added.
            if (llyDetail != null && llyDetail != llyContent) {
                llyDetail.removeAllViews();
                llyDetail.setVisibility(View.GONE);
            }
        }
    }

    public static List<ItemFormDataListInfos> buildFormInfos(ItemDynamicForm form, List<ItemJobFormValue> formValues) {
        // Walks groups, then sections, in order and skips null groups, sections and item lists. A
        // table section yields one table entry; any other section yields one text entry per item
        // marked show_in_list. Example: two shown items, then a table section, then one more item
        // get order numbers 0, 1, 2 (table) and 3.
        List<ItemFormDataListInfos> infosList = new ArrayList<>();
        if (form == null || form.getGroups() == null) return infosList;

        int sortOrder = 0;
        for (int i = 0; i < form.getGroups().size(); i++) {
            ItemDynamicGroup group = form.getGroups().get(i);
            if (group == null || group.getSections() == null) continue;

            for (int j = 0; j < group.getSections().size(); j++) {
                ItemDynamicSections section = group.getSections().get(j);
                if (section == null || section.getItems() == null) continue;

                if (isTableSection(section)) {
                    ItemFormDataListInfos tableInfo = buildSectionTable(section, formValues, sortOrder);
                    if (tableInfo != null) infosList.add(tableInfo);
                    // Advanced even when buildSectionTable returns null, so a table with no shown
                    // columns still consumes an order number.
                    sortOrder++;
                } else {
                    sortOrder = appendSectionItems(infosList, section, formValues, sortOrder);
                }
            }
        }
        return infosList;
    }

    public static String buildFormInfosString(ItemDynamicForm form, List<ItemJobFormValue> formValues) {
        // Serializes the entries from buildFormInfos with ItemFormDataListInfos' list converter.
        return ItemFormDataListInfos.convListToString(buildFormInfos(form, formValues));
    }

    // ===== Network Fetch =====

    private static void startDetailLoad(Context context, ItemFormDataListInfos infos, FormRequest request) {
        // Runs on the main thread with the request's load flag already set. Without a reply or doc
        // id, it resets the flag and shows the rows already held instead of fetching.
        if (!hasRequestParams(request)) {
            request.reset();
            showDetailDialog(context, infos);
            return;
        }

        // Without a mobile or Wi-Fi connection, the flag is reset so a later tap can retry, and
        // only an error message is shown.
        if (!McpUtility.chk3G_WifiIsConnect(context)) {
            request.reset();
            new AlertDialogHelper(context).showMessageDialog(context.getString(R.string.dlg_ErrorTitle), context.getString(R.string.http_netNotConnect), false, AlertDialogHelper.MessageType.alert);
            return;
        }

        // The progress dialog stays up until ResultPoster dismisses it, and the load flag stays
        // set until ResultPoster or the relogin handler clears it.
        Dialog progressDialog = showLoadingDialog(context);
        executor.execute(new FetchTask(context, infos, request, progressDialog));
    }

    static FetchResult fetchDetail(Context context, ItemFormDataListInfos infos, FormRequest request) {
        // Runs on a pool thread. It builds the request parameters, signs them, calls the
        // table-detail endpoint and maps the reply to a FetchResult. Status "-2" asks for relogin.
        // Any status other than "0" is an error with the server's text. A null reply, an
        // unparsable body or any exception becomes an error result instead of being thrown.
        try {
            List<Pair<String, String>> params = new ArrayList<>();
            AppMain app = (AppMain) context.getApplicationContext();

            params.add(new Pair<>("token", app.getParam(AppUtility.ParamKey.setting_login_token_savep, true)));
            params.add(new Pair<>("form_id", request.getFormId()));
            params.add(new Pair<>("reply_id", request.getReplyId()));
            params.add(new Pair<>("doc_id", request.getDocId()));
            params.add(new Pair<>("section_id", infos.getSection_id()));
            // The table's item ids go as one JSON array string; ids a and b become ["a","b"].
            params.add(new Pair<>("item_id", new JSONArray(infos.getTable_item()).toString()));

            // The signature is computed over the parameters added so far. sig itself is appended
            // after sign returns, and any parameter added after this point is not covered.
            ParamSigner signer = new ParamSigner();
            signer.setParams(params);
            params.add(new Pair<>("sig", ParamSigner.sign(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));

            // Blocking network call; this is why fetchDetail runs only on the pool, never on the
            // main thread.
            InfoGetFormTableDetail dataTable = AppUtility.dataprocess.getFormTableDetail(params);

            if (dataTable == null) return FetchResult.error(context.getString(R.string.err_GetFormTableDetail_default));
            if ("-2".equalsIgnoreCase(dataTable.getStatus())) return FetchResult.loginRequired(errorMessage(context, dataTable));
            if (!"0".equalsIgnoreCase(dataTable.getStatus())) return FetchResult.error(errorMessage(context, dataTable));

            ItemFormDataListInfos detail = parseDetailResponse(infos, dataTable.getRawResponse());
            if (detail == null) return FetchResult.error(context.getString(R.string.err_GetFormTableDetail_default));

            return FetchResult.success(detail);
        } catch (Exception ex) {
            // An exception without a message falls back to the default error text.
            return FetchResult.error(AppUtility.isEmptyString(ex.getMessage()) ? context.getString(R.string.err_GetFormTableDetail_default) : ex.getMessage());
        }
    }

    private static ItemFormDataListInfos parseDetailResponse(ItemFormDataListInfos source, String rawResponse) throws org.json.JSONException {
        // A body whose status field is present, not null and not "0" yields null, which
        // fetchDetail reports as an error.
        org.json.JSONObject root = new org.json.JSONObject(rawResponse);
        if (root.has("status") && !root.isNull("status") && !root.optString("status", "-1").equalsIgnoreCase("0")) return null;

        ItemFormDataListInfos result = copyInfos(source);
        // The payload is the data field when present and not null; otherwise it is the whole root
        // object.
        Object data = root.has("data") && !root.isNull("data") ? root.get("data") : root;

        if (data instanceof org.json.JSONObject) {
            org.json.JSONObject jsonObj = (org.json.JSONObject) data;
            // A payload object with a tables key is parsed as a complete entry. If that entry has
            // no title, it takes the source's title so the dialog still has one.
            if (jsonObj.has(ItemFormDataListInfos.JsonKey.tables.name())) {
                ItemFormDataListInfos fullData = ItemFormDataListInfos.convStringToItem(jsonObj.toString());
                if (fullData != null) {
                    if (AppUtility.isEmptyString(fullData.getTitle())) fullData.setTitle(source.getTitle());
                    return fullData;
                }
            }
        } else if (data instanceof org.json.JSONArray) {
            // A payload array is read as table rows of row_sn plus value strings. These rows
            // replace the tables on a copy of the source, so the entry shown in the list keeps its
            // own fields.
            List<ItemFormDataListInfos.ItemTableRow> tables = new ArrayList<>();
            org.json.JSONArray rows = (org.json.JSONArray) data;
            for (int i = 0; i < rows.length(); i++) {
                org.json.JSONObject rowObj = rows.getJSONObject(i);
                ItemFormDataListInfos.ItemTableRow row = new ItemFormDataListInfos.ItemTableRow();
                // A row without row_sn gets 0, which filterTableRows treats as a header.
                row.setRow_sn(rowObj.optInt(ItemFormDataListInfos.JsonKey.row_sn.name(), 0));

                List<String> values = new ArrayList<>();
                org.json.JSONArray arr = rowObj.optJSONArray(ItemFormDataListInfos.JsonKey.value.name());
                if (arr != null) {
                    // Missing or null cells become "", so a cell never holds null.
                    for (int j = 0; j < arr.length(); j++) values.add(arr.optString(j, ""));
                }
                row.setValue(values);
                tables.add(row);
            }
            result.setTables(tables);
            // One row is subtracted as the header: 6 rows give "5", and an empty array gives "0"
            // instead of -1.
            result.setTable_rows(String.valueOf(Math.max(0, tables.size() - 1)));
        }
        // Any other payload shape, such as an object without tables, returns the unchanged copy of
        // the source.
        return result;
    }

    // ===== Dialog =====

    static void showDetailDialog(Context context, ItemFormDataListInfos infos) {
        // The first row_sn 0 row is the header, and every row with row_sn > 0 is data, with no row
        // limit. A table without a header opens no dialog at all.
        List<ItemFormDataListInfos.ItemTableRow> headers = filterTableRows(infos, true, Integer.MAX_VALUE);
        List<ItemFormDataListInfos.ItemTableRow> rows = filterTableRows(infos, false, Integer.MAX_VALUE);
        if (headers.size() <= 0) return;

        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_form_table_detail, null, false);
        TextView tvTitle = (TextView) dialogView.findViewById(R.id.dialog_form_table_detail_tvTitle);
        ImageButton btnClose = (ImageButton) dialogView.findViewById(R.id.dialog_form_table_detail_ibClose);
        FrameLayout flContent = (FrameLayout) dialogView.findViewById(R.id.dialog_form_table_detail_flContent);

        tvTitle.setText(infos.getTitle());

        FormTableView fullTable = createTableView(context, headers.get(0), rows, FormTableView.Mode.FULL, Integer.MAX_VALUE);
        // The table body may grow to 72% of the screen height; on a 2000px-high screen that is
        // 1440px.
        fullTable.setFullMaxHeightPx((int) (context.getResources().getDisplayMetrics().heightPixels * 0.72f));

        flContent.removeAllViews();
        flContent.addView(fullTable, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Touching outside the dialog or pressing the close button dismisses it; nothing else
        // holds a reference to it.
        final Dialog dialog = new Dialog(context, R.style.mydialog);
        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        // Sizing is applied after show(). On a 1080×2000px screen the window becomes 1058×1720px:
        // 98% of the width and 86% of the height, truncated.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            int dialogWidth = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.98f);
            int dialogHeight = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.86f);
            dialog.getWindow().setLayout(dialogWidth, dialogHeight);
        }
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private static Dialog showLoadingDialog(Context context) {
        // The dialog is indeterminate and cannot be cancelled by back or an outside touch, so it
        // stays until the fetch result is posted.
        Dialog dialog = ProgressDialog.show(context, "", context.getString(R.string.src_uti_msgLoadWaiting), true, false, null);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    // ===== Private Helpers =====

    private static List<ItemFormDataListInfos.ItemTableRow> filterTableRows(ItemFormDataListInfos infos, boolean header, int limit) {
        // In header mode, returns only the first non-null row with row_sn 0. Otherwise it collects
        // rows with row_sn > 0 in list order, up to limit. Rows with a negative row_sn are never
        // returned. Example: rows numbered 0, 1, 2, 3 with limit 2 give rows 1 and 2.
        List<ItemFormDataListInfos.ItemTableRow> result = new ArrayList<>();
        List<ItemFormDataListInfos.ItemTableRow> tables = infos.getTables();
        if (tables == null) return result;

        for (int i = 0; i < tables.size(); i++) {
            ItemFormDataListInfos.ItemTableRow row = tables.get(i);
            if (row == null) continue;

            if (header && row.getRow_sn() == 0) {
                result.add(row);
                return result;
            }
            if (!header && row.getRow_sn() > 0) {
                result.add(row);
                if (result.size() >= limit) return result;
            }
        }
        return result;
    }

    private static List<List<String>> extractRowValues(List<ItemFormDataListInfos.ItemTableRow> rows) {
        // One entry per row keeps indices aligned with the row list; a null row becomes an empty
        // list.
        List<List<String>> values = new ArrayList<>();
        if (rows == null) return values;
        for (int i = 0; i < rows.size(); i++) {
            ItemFormDataListInfos.ItemTableRow row = rows.get(i);
            values.add(row == null ? new ArrayList<String>() : row.getValue());
        }
        return values;
    }

    private static FormTableView createTableView(Context context, ItemFormDataListInfos.ItemTableRow headerRow, List<ItemFormDataListInfos.ItemTableRow> rows, FormTableView.Mode mode, int maxDataRows) {
        // A missing header row is passed to the view as null headers.
        FormTableView tableView = new FormTableView(context);
        tableView.setMode(mode);
        tableView.setTableLimit(maxDataRows);
        tableView.setStyle(FormTableView.Style.fromContext(context));
        tableView.setData(headerRow == null ? null : headerRow.getValue(), extractRowValues(rows));
        return tableView;
    }

    private static void renderJsonLabels(Context context, LinearLayout llyContent, String jsonOrLabels) {
        // Old children are removed first. Empty input hides the layout. Each array element becomes
        // one single-line cell.
        llyContent.removeAllViews();

        if (AppUtility.isEmptyString(jsonOrLabels)) {
            llyContent.setVisibility(View.GONE);
            return;
        }

        try {
            org.json.JSONArray arr = new org.json.JSONArray(jsonOrLabels);
            for (int i = 0; i < arr.length(); i++) {
                llyContent.addView(createTextCell(context, arr.optString(i, "")));
            }
            llyContent.setVisibility(llyContent.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        } catch (org.json.JSONException ignored) {
            llyContent.setVisibility(llyContent.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    private static void renderItemsInto(Context context, LinearLayout llyContent, LinearLayout llyDetail, List<ItemFormDataListInfos> infos, int maxTableRows, FormRequest request) {
        // A null detail layout means tables render into the content layout too. The != checks
        // below keep that shared layout from being cleared or hidden a second time.
        if (llyDetail == null) llyDetail = llyContent;

        llyContent.removeAllViews();
        if (llyDetail != llyContent) llyDetail.removeAllViews();

        if (infos == null || infos.size() <= 0) {
            llyContent.setVisibility(View.GONE);
            if (llyDetail != llyContent) llyDetail.setVisibility(View.GONE);
            return;
        }

        // Two passes, so all plain title：value lines come before any table regardless of their
        // order in the list.
        for (int i = 0; i < infos.size(); i++) {
            ItemFormDataListInfos item = infos.get(i);
            if (item != null && !item.isTableInfo()) {
                llyContent.addView(createTextCell(context, item.getTitle() + "：" + item.getVal()));
            }
        }

        for (int i = 0; i < infos.size(); i++) {
            ItemFormDataListInfos item = infos.get(i);
            if (item != null && item.isTableInfo()) {
                addTableSection(context, llyDetail, item, maxTableRows, request);
            }
        }

        // Each layout is shown only if something was added. A list holding only tables hides
        // llyContent when llyDetail is a separate layout.
        llyContent.setVisibility(llyContent.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        if (llyDetail != llyContent) llyDetail.setVisibility(llyDetail.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    private static void addTableSection(Context context, LinearLayout llyDetail, ItemFormDataListInfos infos, int tableLimit, FormRequest request) {
        // A limit of 0 or less shows no table at all. A table without a header row is skipped
        // without adding a divider or title.
        if (tableLimit <= 0) return;

        List<ItemFormDataListInfos.ItemTableRow> headers = filterTableRows(infos, true, tableLimit);
        List<ItemFormDataListInfos.ItemTableRow> rows = filterTableRows(infos, false, tableLimit);
        if (headers.size() <= 0) return;

        View divider = new DashedDividerView(context);
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(context, 1));
        dividerParams.setMargins(dpToPx(context, 5), dpToPx(context, 4), dpToPx(context, 5), dpToPx(context, 3));
        divider.setLayoutParams(dividerParams);
        llyDetail.addView(divider);

        llyDetail.addView(createTitleView(context, infos.getTitle()));

        FormTableView tableView = createTableView(context, headers.get(0), rows, FormTableView.Mode.PREVIEW, tableLimit);
        // A tap on the preview table counts as a tap on the list item, not as a request to open
        // the detail.
        tableView.setPreviewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performParentItemClick(v);
            }
        });

        llyDetail.addView(tableView);
        // The number of rows shown, not the limit, is passed on. With table_rows "12", limit 5 and
        // 12 rows held, 5 rows are shown, and the note and button compare 12 against 5.
        llyDetail.addView(createDetailRow(context, infos, rows.size(), request));
    }

    private static LinearLayout createDetailRow(Context context, ItemFormDataListInfos infos, int rowCount, FormRequest request) {
        // The row becomes clickable only when the detail button is added below. Otherwise the
        // count note is display-only.
        final LinearLayout detailRow = new LinearLayout(context);
        detailRow.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        detailRow.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        detailRow.setOrientation(LinearLayout.HORIZONTAL);
        detailRow.setPadding(0, dpToPx(context, 4), 0, dpToPx(context, 2));
        detailRow.setClickable(false);
        detailRow.setFocusable(false);

        TextView rowNote = createTextCell(context, tableCountText(context, infos, rowCount));
        rowNote.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        rowNote.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        rowNote.setClickable(false);
        rowNote.setFocusable(false);
        rowNote.setFocusableInTouchMode(false);
        detailRow.addView(rowNote, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        // Both the whole row and the button open the detail. They share one FormRequest, so only
        // the first tap starts a fetch.
        if (shouldShowDetailButton(infos, rowCount, request)) {
            detailRow.setClickable(true);
            detailRow.setContentDescription(context.getString(R.string.view_details));
            detailRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDetail(context, infos, request);
                }
            });

            // A 42dp square with 11dp padding on each side leaves 20dp for the icon, scaled to
            // fit.
            ImageButton detailButton = new ImageButton(context);
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(dpToPx(context, 42), dpToPx(context, 42));
            buttonParams.leftMargin = dpToPx(context, 2);
            detailButton.setLayoutParams(buttonParams);
            detailButton.setBackgroundResource(android.R.color.transparent);
            detailButton.setImageResource(R.drawable.atd_err_type_none);
            detailButton.setAdjustViewBounds(true);
            detailButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
            detailButton.setPadding(dpToPx(context, 11), dpToPx(context, 11), dpToPx(context, 11), dpToPx(context, 11));
            detailButton.setMinimumWidth(0);
            detailButton.setMinimumHeight(0);
            detailButton.setClickable(true);
            detailButton.setFocusable(true);
            detailButton.setFocusableInTouchMode(true);
            detailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDetail(context, infos, request);
                }
            });
            // Alpha, color filter, tints and the state animator are cleared so the icon shows with
            // its own colors and no press animation.
            detailButton.setAlpha(1f);
            detailButton.clearColorFilter();
            detailButton.setImageTintList(null);
            detailButton.setBackgroundTintList(null);
            detailButton.setStateListAnimator(null);
            detailButton.setContentDescription(context.getString(R.string.view_details));
            detailRow.addView(detailButton);
        }
        return detailRow;
    }

    private static void openDetail(Context context, ItemFormDataListInfos infos, FormRequest request) {
        // Fetches only when not all data rows are held locally and the request has a reply or doc
        // id. If a load is already running, tryStartLoad drops the tap. In every other case, the
        // dialog shows the rows already held.
        if (shouldRetryLoad(infos, request)) {
            if (request.tryStartLoad()) startDetailLoad(context, infos, request);
            return;
        }
        showDetailDialog(context, infos);
    }

    private static boolean hasMoreRows(ItemFormDataListInfos infos, int tableLimit) {
        // True when the declared total exceeds the given count; 12 against 5 gives true, and 4
        // against 4 gives false.
        return getTableRowCount(infos) > tableLimit;
    }

    private static boolean isAllRowsLoaded(ItemFormDataListInfos infos) {
        // Compares the data rows held with the declared total. Without a usable table_rows value,
        // the total is the held count itself, so this returns true.
        return filterTableRows(infos, false, Integer.MAX_VALUE).size() >= getTableRowCount(infos);
    }

    private static int getTableRowCount(ItemFormDataListInfos infos) {
        // Uses table_rows when it converts to a number of 0 or more; otherwise it counts the data
        // rows held.
        int value = AppUtility.convStringToInteger(infos.getTable_rows(), -1);
        return value >= 0 ? value : filterTableRows(infos, false, Integer.MAX_VALUE).size();
    }

    private static String tableCountText(Context context, ItemFormDataListInfos infos, int tableLimit) {
        // Total 12 against 5 shown gives the limited text filled with 12 and 5; total 4 against 4
        // gives the plain count text with 4.
        int count = getTableRowCount(infos);
        return hasMoreRows(infos, tableLimit)
                ? context.getString(R.string.form_list_table_count_limited, String.valueOf(count), String.valueOf(tableLimit))
                : context.getString(R.string.form_list_table_count, String.valueOf(count));
    }

    private static boolean shouldRetryLoad(ItemFormDataListInfos infos, FormRequest request) {
        // A partly loaded table with no reply or doc id falls through to the local dialog.
        return !isAllRowsLoaded(infos) && hasRequestParams(request);
    }

    private static boolean shouldShowDetailButton(ItemFormDataListInfos infos, int tableLimit, FormRequest request) {
        // The button appears only when rows are hidden and the full set can be shown, either from
        // rows already held or by fetching with the request's ids.
        return hasMoreRows(infos, tableLimit) && (isAllRowsLoaded(infos) || hasRequestParams(request));
    }

    private static boolean hasRequestParams(FormRequest request) {
        // A null request or a form id alone is not enough; a reply id or a doc id must be
        // non-empty.
        return request != null && (!AppUtility.isEmptyString(request.getReplyId()) || !AppUtility.isEmptyString(request.getDocId()));
    }

    private static ItemFormDataListInfos copyInfos(ItemFormDataListInfos source) {
        // Gives parseDetailResponse a separate entry to modify. Calling setTables on the copy
        // leaves the source entry's own field unchanged.
        ItemFormDataListInfos copy = new ItemFormDataListInfos();
        copy.setOrder_num(source.getOrder_num());
        copy.setTitle(source.getTitle());
        copy.setVal(source.getVal());
        copy.setSection_type(source.getSection_type());
        copy.setSection_id(source.getSection_id());
        copy.setTable_item(source.getTable_item());
        copy.setTable_rows(source.getTable_rows());
        copy.setTables(source.getTables());
        return copy;
    }

    private static boolean isShownInList(ItemDynamicItems item) {
        // An item is listed only if one of its attributes has the show_in_list code, compared
        // case-insensitively, with value "Y" or "y".
        if (item == null || item.getItem_attrs() == null) return false;
        for (int i = 0; i < item.getItem_attrs().size(); i++) {
            ItemDynamicItemAttrs attr = item.getItem_attrs().get(i);
            if (attr != null && DynamicDataObject.DynamicObjectAttr.show_in_list.getCode().equalsIgnoreCase(attr.getAttr_id()) && "Y".equalsIgnoreCase(attr.getAttr_value())) return true;
        }
        return false;
    }

    private static boolean isTableSection(ItemDynamicSections section) {
        // Plain tables and relevance tables both count as table sections; a null type counts as
        // neither.
        return section.getSection_type() != null && (section.getSection_type() == ItemDynamicSections.SectionType.table || section.getSection_type() == ItemDynamicSections.SectionType.RelevanceTable);
    }

    private static String errorMessage(Context context, InfoGetFormTableDetail dataTable) {
        // Logs all status details at verbose level. It then shows the first non-empty of msg, code
        // and errtrace, falling back to the default error text.
        TraceUtility.traceData(TraceUtility.TraceType.verbose, FormListHelper.class.getSimpleName(), "B25 table detail failed. status=" + dataTable.getStatus() + ", code=" + dataTable.getCode() + ", msg=" + dataTable.getMsg() + ", errtrace=" + dataTable.getErrtrace());
        if (!AppUtility.isEmptyString(dataTable.getMsg())) return dataTable.getMsg();
        if (!AppUtility.isEmptyString(dataTable.getCode())) return dataTable.getCode();
        if (!AppUtility.isEmptyString(dataTable.getErrtrace())) return dataTable.getErrtrace();
        return context.getString(R.string.err_GetFormTableDetail_default);
    }

    private static List<ItemDynamicItems> filterShownItems(ItemDynamicSections section) {
        // Keeps show_in_list items in section order; in buildSectionTable they become the table's
        // columns.
        List<ItemDynamicItems> shownItems = new ArrayList<>();
        if (section == null || section.getItems() == null) return shownItems;
        for (int i = 0; i < section.getItems().size(); i++) {
            ItemDynamicItems item = section.getItems().get(i);
            if (isShownInList(item)) shownItems.add(item);
        }
        return shownItems;
    }

    private static int appendSectionItems(List<ItemFormDataListInfos> infos, ItemDynamicSections section, List<ItemJobFormValue> formValues, int sortOrder) {
        // Each shown item becomes a text entry with section type "0" and the next order number.
        // The return value is the number after the last one used; starting at 3 with two shown
        // items gives 3 and 4, and returns 5.
        List<ItemDynamicItems> items = section.getItems();
        for (int k = 0; k < items.size(); k++) {
            ItemDynamicItems item = items.get(k);
            if (!isShownInList(item)) continue;

            ItemFormDataListInfos info = new ItemFormDataListInfos();
            info.setOrder_num(sortOrder);
            info.setTitle(item.getItem_title());
            // Takes the first value whose id matches case-insensitively, whatever its row_sn; with
            // no match it uses "".
            info.setVal(findItemValue(formValues, item.getItem_id()));
            info.setSection_type("0");
            infos.add(info);
            sortOrder++;
        }
        return sortOrder;
    }

    private static ItemFormDataListInfos buildSectionTable(ItemDynamicSections section, List<ItemJobFormValue> formValues, int sortOrder) {
        // Returns null when no item is shown, and the caller then drops the table. Otherwise the
        // header row (row_sn 0) holds the column titles. Each distinct positive row_sn found among
        // these columns' values becomes one data row, in ascending order.
        List<ItemDynamicItems> shownItems = filterShownItems(section);
        if (shownItems.size() <= 0) return null;

        ItemFormDataListInfos tableInfo = new ItemFormDataListInfos();
        tableInfo.setOrder_num(sortOrder);
        tableInfo.setTitle(section.getSection_title());
        tableInfo.setSection_type(section.getSection_type().getCode());
        tableInfo.setSection_id(section.getSection_id());

        List<String> itemIds = new ArrayList<>();
        ItemFormDataListInfos.ItemTableRow headerRow = new ItemFormDataListInfos.ItemTableRow();
        headerRow.setRow_sn(0);
        List<String> headers = new ArrayList<>();
        for (int t = 0; t < shownItems.size(); t++) {
            itemIds.add(shownItems.get(t).getItem_id());
            headers.add(shownItems.get(t).getItem_title());
        }
        headerRow.setValue(headers);

        List<ItemFormDataListInfos.ItemTableRow> tableRows = new ArrayList<>();
        tableRows.add(headerRow);

        List<Integer> rowSns = sortedRowSns(formValues, itemIds);
        for (int r = 0; r < rowSns.size(); r++) {
            int rowSn = rowSns.get(r);
            ItemFormDataListInfos.ItemTableRow row = new ItemFormDataListInfos.ItemTableRow();
            row.setRow_sn(rowSn);
            List<String> values = new ArrayList<>();
            for (int c = 0; c < itemIds.size(); c++) {
                // Missing cells become "", so every data row has one value per column.
                values.add(findRowItemValue(formValues, itemIds.get(c), rowSn));
            }
            row.setValue(values);
            tableRows.add(row);
        }

        tableInfo.setTable_item(itemIds);
        // The declared total equals the data rows built here, so a table built locally counts as
        // fully loaded and never triggers a fetch.
        tableInfo.setTable_rows(String.valueOf(rowSns.size()));
        tableInfo.setTables(tableRows);
        return tableInfo;
    }

    private static List<Integer> sortedRowSns(List<ItemJobFormValue> formValues, List<String> itemIds) {
        // Keeps each row number once. Values with row_sn 0 or below, or from other columns, are
        // ignored. Row numbers 3, 1, 3, 2 give [1, 2, 3].
        Set<Integer> rowSnSet = new LinkedHashSet<>();
        if (formValues == null) return new ArrayList<>(rowSnSet);
        for (int k = 0; k < formValues.size(); k++) {
            ItemJobFormValue value = formValues.get(k);
            if (value != null && value.getRow_sn() > 0 && itemIds.contains(value.getItem_id())) {
                rowSnSet.add(value.getRow_sn());
            }
        }

        List<Integer> rowSns = new ArrayList<>(rowSnSet);
        Collections.sort(rowSns, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return a.compareTo(b);
            }
        });
        return rowSns;
    }

    private static String findItemValue(List<ItemJobFormValue> formValues, String itemId) {
        // A null value list or no case-insensitive id match yields "".
        if (formValues == null) return "";
        for (int i = 0; i < formValues.size(); i++) {
            ItemJobFormValue value = formValues.get(i);
            if (value != null && itemId.equalsIgnoreCase(value.getItem_id())) return value.getItem_value();
        }
        return "";
    }

    private static String findRowItemValue(List<ItemJobFormValue> formValues, String itemId, int rowSn) {
        // Same lookup, narrowed to a single row number; the first match wins.
        if (formValues == null) return "";
        for (int i = 0; i < formValues.size(); i++) {
            ItemJobFormValue value = formValues.get(i);
            if (value != null && itemId.equalsIgnoreCase(value.getItem_id()) && value.getRow_sn() == rowSn) return value.getItem_value();
        }
        return "";
    }

    private static TextView createTitleView(Context context, String title) {
        // A title may wrap to two lines, unlike the single-line cells that end in an ellipsis.
        TextView titleView = createTextView(context, title, false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, dpToPx(context, 4));
        titleView.setLayoutParams(params);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        titleView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        return titleView;
    }

    private static TextView createTextCell(Context context, String text) {
        return createTextView(context, text, true);
    }

    private static TextView createTextView(Context context, String text, boolean singleLine) {
        // Shared styling for cells and titles: 14sp gray text with weight 1 and padding of 2px and
        // 1px, in raw pixels rather than dp.
        TextView tv = new TextView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1f);
        tv.setPadding(2, 1, 2, 1);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setTextColor(ContextCompat.getColor(context, R.color.C808080));
        tv.setLayoutParams(params);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setText(text);

        if (singleLine) {
            tv.setSingleLine(true);
            tv.setLines(1);
            tv.setEllipsize(TextUtils.TruncateAt.END);
        } else {
            tv.setSingleLine(false);
            tv.setMaxLines(2);
        }
        return tv;
    }

    private static void performParentItemClick(View view) {
        // Climbs the parent chain while tracking the ancestor's direct child. At the first
        // AdapterView it clicks the item holding the view, if the position is valid and an adapter
        // is set, and then stops. With no AdapterView above, the tap does nothing.
        ViewParent parent = view.getParent();
        View child = view;
        while (parent != null) {
            if (parent instanceof AdapterView) {
                AdapterView<?> adapterView = (AdapterView<?>) parent;
                int position = adapterView.getPositionForView(child);
                if (position != AdapterView.INVALID_POSITION && adapterView.getAdapter() != null) {
                    adapterView.performItemClick(child, position, adapterView.getAdapter().getItemId(position));
                }
                return;
            }
            if (parent instanceof View) child = (View) parent;
            parent = parent.getParent();
        }
    }

    private static int dpToPx(Context context, int dp) {
        // The result is truncated: 1dp at density 2.625 gives 2px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    private static class DashedDividerView extends View {
        /**
         * Draws a dashed stroke, 1dp thick, across the view's vertical center, with 4dp dashes and
         * 2dp gaps, in the same gray as the text cells.
         */
        private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        DashedDividerView(Context context) {
            super(context);
            float dash = dpToPx(context, 4);
            float gap = dpToPx(context, 2);
            linePaint.setColor(ContextCompat.getColor(context, R.color.C808080));
            linePaint.setStrokeWidth(dpToPx(context, 1));
            linePaint.setPathEffect(new DashPathEffect(new float[]{dash, gap}, 0));
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float y = getHeight() / 2f;
            canvas.drawLine(0, y, getWidth(), y, linePaint);
        }
    }
}
