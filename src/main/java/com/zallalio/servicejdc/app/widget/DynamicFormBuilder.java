/*
 * Turns a dynamic form definition into Android views. buildGroupView inflates a container and
 * sends each section, by its type, to a list, table, crosstab or relevance builder. Single items
 * go through buildItemView. It fills each view from the row_sn 0 entries of defaultValues and
 * records an ItemDynamicObject for it in the caller's object list, indexed by item id in the
 * caller's map. Table sections turn entries with higher row numbers into ItemDynamicTable rows
 * cached in tableMap. A RowLoaderThread then fills the grid behind a shared progress dialog, which
 * closes once no table is left loading or when closed with a null key. Image, file and signature
 * content and clicks go to the listener, so setCallback should run before building.
 */
package com.zallalio.servicejdc.app.widget;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.info.item.ItemDynamicGroup;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItemAttrs;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems;
import com.zallalio.servicejdc.app.info.item.ItemDynamicObject;
import com.zallalio.servicejdc.app.info.item.ItemDynamicSections;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTable;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableCol;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableRow;
import com.zallalio.servicejdc.app.info.item.ItemJobFormDefaultValue;
import com.zallalio.servicejdc.app.info.item.ItemMap;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.InputUtility;
import com.zallalio.servicejdc.app.utilities.TableRowValidator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class DynamicFormBuilder {
    public static final String TAG = "DynamicFormBuilder";
    /**
     * Single progress dialog shared by every loading table. The first showLoadingDialog call
     * creates it, and later calls reuse and re-show it. closeLocalLoading sets it back to null, so
     * the next load creates a fresh one.
     */
    private ProgressDialog loadingDialog;
    /**
     * Receives image, file, fixed-image and signature work, click events and the table-finished
     * callback. Most callers check it for null before use, but closeLocalLoading calls it
     * directly. It must therefore be set through setCallback before any table section with rows is
     * built.
     */
    DynamicDataObject.DynamicDataListener listener;
    /**
     * Used for inflation, resources and dialogs. dpToPx and getScreenWidthPart cast it to
     * Activity, so any other kind of context fails with a ClassCastException as soon as a size is
     * computed.
     */
    private Context context = null;
    /**
     * Prefilled values, replaced by the list given to the constructor. Entries with row_sn 0 feed
     * single items and crosstab cells, and entries with a positive row_sn become numbered table
     * rows. Lookups compare item ids ignoring case.
     */
    private List defaultValues = new ArrayList();
    /**
     * Table data keyed by section sn. It is the same map object passed to the constructor, so
     * tables built here are visible to its owner. A section already present is rendered from the
     * map instead of being rebuilt from defaultValues.
     */
    private HashMap tableMap = new HashMap();
    final int rowLimit = 20;
    /**
     * Section keys whose rows are still being loaded, held without duplicates. The progress dialog
     * stays open while this list is non-empty and a non-null key is being closed.
     */
    private List loadingTables = new ArrayList();
    private final int minColumnWidth = 50;
    private final int maxColumnWidth = 100;
    /**
     * Load state kept only for callers through getInitLoadState and setInitLoadState; none of the
     * building methods in this class read or change it.
     */
    private DynamicDataObject.emInitLoadData initLoadState = DynamicDataObject.emInitLoadData.initfinish;
    /**
     * Ids of items whose can_copy attribute is Y, gathered from table column items and from
     * applyItemAttrs. collectCopyableItem keeps it free of duplicates and recreates it if it has
     * been set to null.
     */
    private List copyableItemIds = new ArrayList();

    /**
     * Keeps the given list and map by reference rather than as copies, so later changes by either
     * side are shared. Both must be non-null, because the builders iterate and query them without
     * checks.
     */
    public DynamicFormBuilder(Context context, List list, HashMap map) {
        this.context = context;
        this.defaultValues = list;
        this.tableMap = map;
    }

    /**
     * Draws a grid for a crosstab section. CrosstabsHorizontal items become the columns and
     * CrosstabsVertical items become the rows, both in section order; other item types are
     * ignored. Each cell shows an empty circle, or a filled one when a row_sn 0 default for that
     * row's item holds the column title as its value. For example, with rows Q1 and Q2, columns
     * Yes and No and a default of item Q1 with value yes, only the Q1/Yes cell is filled, because
     * the title match ignores case.
     */
    private void buildCrosstabsSection(Context context, LinearLayout llContent, ItemDynamicSections aItem, boolean lastOne, HashMap mapObjectIndex, List lstObject) {
        boolean isRequired = false;
        TableLayout.LayoutParams outerParams = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        LinearLayout res = new LinearLayout(context);
        llContent.addView(res);
        res.setLayoutParams(outerParams);
        res.setPadding(10, 10, 10, 10);
        res.setOrientation(LinearLayout.VERTICAL);
        res.setBackgroundResource(R.color.White);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent so that it can be added to res by hand; buildTableSection uses
        // the same table layout.
        View view = inflater.inflate(R.layout.report_dynamicpage_table, (ViewGroup) null, false);
        res.addView(view);
        final TextView tvTableTitle = (TextView) view.findViewById(R.id.report_dynamicpage_table_tvTitle);
        final ImageView ivAdd = (ImageView) view.findViewById(R.id.report_dynamicpage_table_ivAdd);
        // INVISIBLE rather than GONE keeps the add icon's space in the title bar while offering no
        // way to add rows to a crosstab.
        ivAdd.setVisibility(View.INVISIBLE);
        tvTableTitle.setTextSize(16.0f);
        tvTableTitle.setText(aItem.getSection_title());
        TableLayout tlTable = (TableLayout) view.findViewById(R.id.report_dynamicpage_table_tlTable);
        // Clears any rows left in the inflated table before the header row is built.
        tlTable.removeAllViewsInLayout();
        // The grey table background shows through the 1-pixel table padding and the 1-pixel row
        // margins, so it draws the borders between cells.
        tlTable.setBackgroundResource(R.color.CB0B0B0);
        TableLayout.LayoutParams params = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        tlTable.setPadding(1, 1, 1, 1);
        tlTable.setLayoutParams(params);
        TableLayout.LayoutParams rowParams = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        rowParams.setMargins(1, 1, 1, 1);
        List<ItemDynamicItems> crosstabsVertical = new ArrayList<>();
        List<ItemDynamicItems> crosstabsHorizontal = new ArrayList<>();
        // Only vertical items can set isRequired, since only rows carry the required marker. Its
        // value decides below whether unrequired rows keep an invisible marker or none at all.
        for (ItemDynamicItems item : aItem.getItems()) {
            switch (item.getItem_type()) {
                case CrosstabsHorizontal:
                    crosstabsHorizontal.add(item);
                    break;
                case CrosstabsVertical:
                    crosstabsVertical.add(item);
                    if ("Y".equalsIgnoreCase(item.getItem_required())) {
                        isRequired = true;
                    }
                    break;
                default:
                    break;
            }
        }
        // Row-title width in pixels is the screen width minus 50dp, times 0.7. On a 1080-pixel
        // screen at density 3 this is (1080 - 150) * 0.7 = 651.
        int iTableTitleWidth = getScreenWidthPart(0.7f, 50);
        // Fixed column width of 115dp, which is 345 pixels at density 3; both header cells and
        // data cells use it as their maximum width.
        int iTableCellWidth = dpToPx(115);
        TableRow tableRow = new TableRow(context);
        tlTable.addView(tableRow);
        tableRow.setBackgroundResource(R.color.CE8EDEF);
        tableRow.setLayoutParams(rowParams);
        tableRow.setDividerDrawable(context.getResources().getDrawable(R.drawable.divider_row));
        tableRow.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        // Empty corner cell above the row titles, so that each column title sits over its own data
        // column.
        TextView tvHeader = createTextView(context, "", false, false, -1, -1.0f, R.color.Black, 20, false);
        tableRow.addView(tvHeader);
        tvHeader.setMaxWidth(iTableTitleWidth);
        int iCol = 0;
        while (iCol < crosstabsHorizontal.size()) {
            TextView tvHeader2 = createTextView(context, crosstabsHorizontal.get(iCol).getItem_title(), false, false, -1, -1.0f, R.color.Black, 20, false);
            tableRow.addView(tvHeader2);
            tvHeader2.setMaxWidth(iTableCellWidth);
            iCol++;
        }
        for (int iRow = 0; iRow < crosstabsVertical.size(); iRow++) {
            TableRow tableRow2 = new TableRow(context);
            tlTable.addView(tableRow2);
            tableRow2.setBackgroundResource(R.color.CE8EDEF);
            tableRow2.setLayoutParams(rowParams);
            tableRow2.setGravity(Gravity.CENTER_VERTICAL);
            tableRow2.setDividerDrawable(context.getResources().getDrawable(R.drawable.divider_row));
            tableRow2.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            HashMap mapItem_attrs = crosstabsVertical.get(iRow).getItem_attrsMap();
            boolean isHide = false;
            // A row counts as hidden when its is_hidden attribute is Y, ignoring case. The value
            // is cast to String, so the attribute map must hold strings for that key.
            if (mapItem_attrs != null && mapItem_attrs.containsKey(DynamicDataObject.DynamicObjectAttr.is_hidden.getCode())) {
                DynamicDataObject.DynamicObjectAttr dynamicObjectAttr = DynamicDataObject.DynamicObjectAttr.is_hidden;
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mapItem_attrs.is_hidden=" + ((String) mapItem_attrs.get(dynamicObjectAttr.getCode())));
                isHide = ((String) mapItem_attrs.get(dynamicObjectAttr.getCode())).equalsIgnoreCase("Y");
            }
            LinearLayout llTitle = new LinearLayout(context);
            llTitle.setOrientation(LinearLayout.HORIZONTAL);
            llTitle.setGravity(Gravity.CENTER_VERTICAL);
            LinearLayout.LayoutParams pa = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            pa.setMargins(2, 2, 2, 2);
            ImageView ivRequire = new ImageView(context);
            ivRequire.setLayoutParams(pa);
            ivRequire.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            ivRequire.setImageResource(R.drawable.must);
            llTitle.addView(ivRequire);
            TextView tvTitle = createTextView(context, crosstabsVertical.get(iRow).getItem_title(), false, false, -1, -1.0f, R.color.Black, 20, false);
            llTitle.addView(tvTitle);
            // When any row is
            // required, the marker is kept invisible on rows that are not required so all titles
            // stay aligned. If no row is required, the space is dropped.
            if ("Y".equalsIgnoreCase(crosstabsVertical.get(iRow).getItem_required())) {
                ivRequire.setVisibility(View.VISIBLE);
            } else if (isRequired) {
                ivRequire.setVisibility(View.INVISIBLE);
            } else {
                ivRequire.setVisibility(View.GONE);
            }
            tableRow2.addView(llTitle);
            llTitle.setLayoutParams(new TableRow.LayoutParams(iTableTitleWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            applyItemAttrs(tvTitle, crosstabsVertical.get(iRow), DynamicDataObject.ViewType.editview);
            int j = 0;
            while (j < crosstabsHorizontal.size()) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isColHidden=" + isHide);
                // Data cell with white background, text size 20 and no padding. Hidden rows also
                // get the password transformation, and their text is blanked further down.
                TextView tvCol = createTextView(context, "○", true, false, R.color.White, 20.0f, R.color.Black, 0, isHide);
                tvCol.setMaxWidth(iTableCellWidth);
                tvCol.setGravity(Gravity.CENTER);
                // Searches all defaults for one with row_sn 0, this row's item id and a value
                // equal to the column title. The first match fills the cell and stops the search.
                Iterator it = this.defaultValues.iterator();
                while (it.hasNext()) {
                    ItemJobFormDefaultValue value = (ItemJobFormDefaultValue) it.next();
                    if (value.getRow_sn() == 0 && value.getItem_id().equalsIgnoreCase(crosstabsVertical.get(iRow).getItem_id()) && crosstabsHorizontal.get(j).getItem_title().equalsIgnoreCase(value.getItem_value())) {
                        tvCol.setText("●");
                        break;
                    }
                }
                // Hidden rows show nothing even where a default matched. The cell itself is still
                // added, so the columns stay aligned.
                if (isHide) {
                    tvCol.setText("");
                }
                tableRow2.addView(tvCol);
                j++;
            }
        }
    }

    /**
     * Builds the view for one non-table item: a title bar with required marker and title, then a
     * value view chosen by item type. Section items return null, which callers skip. Value-bearing
     * types are registered in listObject through hashMapObjectIndex. An existing object keeps its
     * place; a new one gets sn size + 1 and index size before it is appended. With three objects
     * already listed, a new item gets sn 4 at index 3. blnLastItem only decides whether a
     * separator line follows image, fixed-image and file items.
     */
    private View buildItemView(Context context, ItemDynamicItems aItemDynamicItems, boolean blnLastItem, HashMap hashMapObjectIndex, List listObject) {
        if (aItemDynamicItems.getItem_type() == ItemDynamicItems.ItemType.Section) {
            return null;
        }
        LinearLayout layout = new LinearLayout(context);
        layout.setPadding(5, 5, 5, 5);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundResource(R.color.White);
        LinearLayout llTitle = new LinearLayout(context);
        LinearLayout.LayoutParams llTitleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        llTitle.setGravity(Gravity.CENTER_VERTICAL);
        llTitle.setOrientation(LinearLayout.HORIZONTAL);
        llTitle.setLayoutParams(llTitleParams);
        llTitle.setBackgroundResource(R.color.CDADADA);
        layout.addView(llTitle);
        LinearLayout.LayoutParams pa = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pa.setMargins(2, 2, 2, 2);
        ImageView ivRequire = new ImageView(context);
        ivRequire.setLayoutParams(pa);
        ivRequire.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        ivRequire.setImageResource(R.drawable.must);
        llTitle.addView(ivRequire);
        // item_required is compared without a null check, so every item needs a value. INVISIBLE
        // keeps the marker's width so that titles of optional and required items line up.
        if (aItemDynamicItems.getItem_required().equalsIgnoreCase("Y")) {
            ivRequire.setVisibility(View.VISIBLE);
        } else {
            ivRequire.setVisibility(View.INVISIBLE);
        }
        // Title text with 5-pixel padding and default size and colour. TextShow items use only
        // this title; other types add a value view below it.
        TextView tvTitle = createTextView(context, aItemDynamicItems.getItem_title(), false, false, -1, -1.0f, -1, 5, false);
        TraceUtility.TraceType traceType = TraceUtility.TraceType.error;
        TraceUtility.traceData(traceType, TAG, "tvTitle=" + tvTitle.getText().toString());
        switch (aItemDynamicItems.getItem_type()) {
            // Date item. The raw stored value goes into tag_dynamic_return_value. The text shows
            // it passed through DateTimeDialogHelper.formatDateWithWeek when the view carries a
            // tag_dynamic_date_format tag; without that tag the raw value is shown as it is.
            case date: {
                String value = "";
                boolean isHide = false;
                llTitle.addView(tvTitle);
                TextView tvValue = createItemTextView(context, aItemDynamicItems);
                layout.addView(tvValue);
                applyItemAttrs(tvValue, aItemDynamicItems, DynamicDataObject.ViewType.editview);
                if (tvValue.getTag(R.id.tag_item_isReadonly) != null) {
                    ((Boolean) tvValue.getTag(R.id.tag_item_isReadonly)).booleanValue();
                }
                if (tvValue.getTag(R.id.tag_item_isHidden) != null) {
                    ((Boolean) tvValue.getTag(R.id.tag_item_isHidden)).booleanValue();
                }
                // This loop has no break, so when several row_sn 0 entries share the item id, the
                // last one sets both the tag and the text.
                Iterator it = this.defaultValues.iterator();
                while (it.hasNext()) {
                    ItemJobFormDefaultValue defVal = (ItemJobFormDefaultValue) it.next();
                    if (defVal.getRow_sn() == 0 && defVal.getItem_id().equalsIgnoreCase(aItemDynamicItems.getItem_id())) {
                        String strDateFormat = (String) tvValue.getTag(R.id.tag_dynamic_date_format);
                        value = defVal.getItem_value();
                        tvValue.setTag(R.id.tag_dynamic_return_value, value);
                        if (strDateFormat != null) {
                            value = DateTimeDialogHelper.formatDateWithWeek(value, AppUtility.DateFormatType.getDateFormatType(strDateFormat));
                        }
                        tvValue.setText(value);
                        if (defVal.getIs_readonly().equalsIgnoreCase("Y")) {
                            isHide = true;
                        }
                    }
                }
                ItemDynamicObject aObject;
                // An object already registered for this item id takes priority: its object_defval
                // replaces the default value in both the tag and the text.
                if (hashMapObjectIndex.containsKey(aItemDynamicItems.getItem_id())) {
                    TraceUtility.traceData(TraceUtility.TraceType.error, TAG, "mapObjectIndex.get(aItemDynamicItems.getItem_id())=" + hashMapObjectIndex.get(aItemDynamicItems.getItem_id()));
                    aObject = (ItemDynamicObject) listObject.get(((Integer) hashMapObjectIndex.get(aItemDynamicItems.getItem_id())).intValue());
                    String strDateFormat = (String) tvValue.getTag(R.id.tag_dynamic_date_format);
                    value = aObject.getObject_defval();
                    tvValue.setTag(R.id.tag_dynamic_return_value, value);
                    tvValue.setText(strDateFormat != null ? DateTimeDialogHelper.formatDateWithWeek(value, AppUtility.DateFormatType.getDateFormatType(strDateFormat)) : value);
                    if (aObject.getObject_lock().equalsIgnoreCase("Y")) {
                        isHide = true;
                    }
                } else {
                    // New object: sn is one-based and the stored index is zero-based, so both come
                    // from the list size read before the add. Lock and hidden start as N.
                    aObject = new ItemDynamicObject();
                    aObject.setObject_sn(String.valueOf(listObject.size() + 1));
                    aObject.setObject_lock("N");
                    hashMapObjectIndex.put(aItemDynamicItems.getItem_id(), Integer.valueOf(listObject.size()));
                    aObject.setObject_hidden("N");
                    listObject.add(aObject);
                }
                // These fields are set on both new and existing objects, so a rebuilt form points
                // the object at the newly created view.
                aObject.setObject_id(aItemDynamicItems.getItem_id());
                aObject.setObject_field_id(aItemDynamicItems.getItem_field_id());
                aObject.setObject_name(aItemDynamicItems.getItem_title());
                aObject.setObjectType(aItemDynamicItems.getItem_type());
                aObject.setObject(tvValue);
                break;
            }
            case Section:
                tvTitle.setTextColor(context.getResources().getColor(R.color.C00689F));
                llTitle.setBackgroundResource(R.color.White);
                break;
            // TextShow has no value view and registers no object. The title itself gets
            // Linkify.ALL and a link movement method, so links in it can be tapped.
            case TextShow:
                tvTitle.setTextColor(context.getResources().getColor(R.color.C00689F));
                tvTitle.setAutoLinkMask(Linkify.ALL);
                tvTitle.setMovementMethod(LinkMovementMethod.getInstance());
                llTitle.addView(tvTitle);
                llTitle.setBackgroundResource(R.color.White);
                break;
            // applyItemAttrs runs before the tags are read, so an is_hidden attribute has already
            // marked the ImageView by the time isHidden is taken from its tag. isReadonly starts
            // true, and the view was created with its readonly flag set to true.
            case ImageItem: {
                llTitle.addView(tvTitle);
                View viewImage = createImageItemView(aItemDynamicItems, true);
                layout.addView(viewImage);
                applyItemAttrs(viewImage, aItemDynamicItems, DynamicDataObject.ViewType.imageview);
                final ImageView iv = (ImageView) viewImage.getTag(R.id.tag_image_view_main);
                boolean isReadonly = true;
                boolean isHidden = false;
                if (iv != null) {
                    if (iv.getTag(R.id.tag_item_isReadonly) != null) {
                        isReadonly = ((Boolean) iv.getTag(R.id.tag_item_isReadonly)).booleanValue();
                    }
                    if (iv.getTag(R.id.tag_item_isHidden) != null) {
                        isHidden = ((Boolean) iv.getTag(R.id.tag_item_isHidden)).booleanValue();
                    }
                }
                Iterator it = this.defaultValues.iterator();
                while (it.hasNext()) {
                    ItemJobFormDefaultValue defVal = (ItemJobFormDefaultValue) it.next();
                    if (defVal.getRow_sn() == 0 && defVal.getItem_id().equalsIgnoreCase(aItemDynamicItems.getItem_id())) {
                        String value = defVal.getItem_value();
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strFileId=" + value);
                        // A non-empty value is passed to the listener to show the image, after the
                        // entry's item source has been stored on the ImageView. With no listener
                        // set, nothing is shown.
                        if (value != null && !value.equalsIgnoreCase("") && this.listener != null) {
                            iv.setTag(R.id.tag_item_source, defVal.getItem_source());
                            this.listener.showImageItem(viewImage, value);
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showList.[Image].item.getItem_source() = " + defVal.getItem_source());
                        }
                        if (defVal.getIs_readonly().equalsIgnoreCase("Y")) {
                            isReadonly = true;
                        }
                    }
                }
                // Readonly or hidden images lose the delete icon and are marked readonly. Hidden
                // ones are also disabled and removed from layout, while the hint text explains
                // why. Visible readonly ones hide the hint.
                if (isHidden || isReadonly) {
                    iv.setTag(R.id.tag_item_isReadonly, true);
                    ImageView ivDel = (ImageView) iv.getTag(R.id.tag_image_view_delicon);
                    TextView hits_txt = (TextView) iv.getTag(R.id.tag_image_view_text);
                    if (ivDel != null) {
                        ivDel.setVisibility(View.GONE);
                    }
                    if (isHidden) {
                        iv.setEnabled(false);
                        iv.setVisibility(View.GONE);
                        if (hits_txt != null) {
                            hits_txt.setText(R.string.dynamicpage_image_hint_hidden);
                        }
                    } else if (hits_txt != null) {
                        hits_txt.setVisibility(View.GONE);
                    }
                }
                // Looks up or creates the object as in the date case, but a new image object gets
                // no lock or hidden value here. The object holds the wrapper view, not the
                // ImageView.
                ItemDynamicObject aObject = hashMapObjectIndex.containsKey(aItemDynamicItems.getItem_id()) ? (ItemDynamicObject) listObject.get(((Integer) hashMapObjectIndex.get(aItemDynamicItems.getItem_id())).intValue()) : null;
                if (aObject == null) {
                    aObject = new ItemDynamicObject();
                    aObject.setObject_sn(String.valueOf(listObject.size() + 1));
                    hashMapObjectIndex.put(aItemDynamicItems.getItem_id(), Integer.valueOf(listObject.size()));
                    listObject.add(aObject);
                }
                aObject.setObject_id(aItemDynamicItems.getItem_id());
                aObject.setObject_field_id(aItemDynamicItems.getItem_field_id());
                aObject.setObject_name(aItemDynamicItems.getItem_title());
                aObject.setObjectType(aItemDynamicItems.getItem_type());
                aObject.setObject_required(aItemDynamicItems.getItem_required());
                aObject.setObject(viewImage);
                // A separator line follows the item unless it is the last one in its group or
                // section.
                if (!blnLastItem) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, 10, 0, 0);
                    ImageView ivLine = new ImageView(context);
                    ivLine.setLayoutParams(params);
                    ivLine.setScaleType(ImageView.ScaleType.FIT_XY);
                    ivLine.setImageResource(R.drawable.line02);
                    layout.addView(ivLine);
                }
                break;
            }
            // The image and its caption start GONE in createFixedImageView and only become visible
            // through the img_desc and img_file_id attributes applied just below. No object is
            // registered, so fixed images are not part of listObject.
            case FixedImage: {
                llTitle.addView(tvTitle);
                View viewFixedImage = createFixedImageView(aItemDynamicItems);
                layout.addView(viewFixedImage);
                applyItemAttrs(viewFixedImage, aItemDynamicItems, DynamicDataObject.ViewType.fixedimage);
                final ImageView imageView = (ImageView) viewFixedImage.findViewById(R.id.fragment_dynamic_fixed_image_ivImage);
                final LinearLayout llImage = (LinearLayout) viewFixedImage.findViewById(R.id.fragment_dynamic_fixed_image_llImage);
                boolean isHidden = false;
                if (viewFixedImage.getTag(R.id.tag_item_isHidden) != null) {
                    isHidden = ((Boolean) viewFixedImage.getTag(R.id.tag_item_isHidden)).booleanValue();
                }
                // Fixed images are marked readonly in every case.
                viewFixedImage.setTag(R.id.tag_item_isReadonly, true);
                if (isHidden) {
                    // Hidden fixed images append the hidden hint to the title and collapse both
                    // the caption and the image.
                    LinearLayout llText = (LinearLayout) viewFixedImage.findViewById(R.id.fragment_dynamic_fixed_image_llText);
                    if (isHidden) {
                        tvTitle.setText(tvTitle.getText().toString() + "  [" + context.getResources().getString(R.string.dynamicpage_image_hint_hidden) + "]");
                        llText.setVisibility(View.GONE);
                        llImage.setVisibility(View.GONE);
                    }
                }
                // The listener is asked to load the image only when img_file_id made the container
                // visible and is_hidden did not collapse it again.
                if (llImage.getVisibility() == View.VISIBLE && this.listener != null) {
                    this.listener.showFixedImage(imageView);
                }
                if (!blnLastItem) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, 10, 0, 0);
                    ImageView ivLine = new ImageView(context);
                    ivLine.setLayoutParams(params);
                    ivLine.setScaleType(ImageView.ScaleType.FIT_XY);
                    ivLine.setImageResource(R.drawable.line02);
                    layout.addView(ivLine);
                }
                break;
            }
            // Signature item. Each matching default holds a JSON array whose entries are encoded
            // strokes. These are decoded into one point list and drawn into a bitmap, and the raw
            // string is kept on the ImageView under tag_sinature_data. A value that does not parse
            // as JSON leaves the image empty.
            case Signature: {
                llTitle.addView(tvTitle);
                boolean isHidden = false;
                boolean isReadonly = true;
                final View viewSignature = createSignatureView(aItemDynamicItems, true);
                layout.addView(viewSignature);
                applyItemAttrs(viewSignature, aItemDynamicItems, DynamicDataObject.ViewType.signature);
                final ImageView iv = (ImageView) viewSignature.getTag(R.id.tag_image_view_main);
                if (iv != null) {
                    if (iv.getTag(R.id.tag_item_isReadonly) != null) {
                        isReadonly = ((Boolean) iv.getTag(R.id.tag_item_isReadonly)).booleanValue();
                    }
                    if (iv.getTag(R.id.tag_item_isHidden) != null) {
                        isHidden = ((Boolean) iv.getTag(R.id.tag_item_isHidden)).booleanValue();
                    }
                }
                Iterator it = this.defaultValues.iterator();
                while (it.hasNext()) {
                    ItemJobFormDefaultValue defVal = (ItemJobFormDefaultValue) it.next();
                    if (defVal.getRow_sn() == 0 && defVal.getItem_id().equalsIgnoreCase(aItemDynamicItems.getItem_id())) {
                        String strSignature = defVal.getItem_value();
                        TraceUtility.traceData(TraceUtility.TraceType.error, TAG, "strSignature=" + strSignature);
                        if (strSignature != null && !strSignature.equalsIgnoreCase("")) {
                            try {
                                JSONArray jSonItemValue = new JSONArray(strSignature);
                                List<Point> pts = new ArrayList<>();
                                List<Point> pl = new ArrayList<>();
                                // For two strokes p and q the list becomes (-1,0), p1, p2, ...,
                                // (-1,0), q1, q2, .... Calling addAll at pts.size() simply
                                // appends.
                                int i = 0;
                                // strokes are joined into one point list, each preceded by a (-1, 0) marker
                                while (i < jSonItemValue.length()) {
                                    pl = AppUtility.DecodePoints(jSonItemValue.getString(i));
                                    pts.add(new Point(-1, 0));
                                    pts.addAll(pts.size(), pl);
                                    i++;
                                }
                                iv.setImageBitmap(createSignatureBitmap(pts));
                                iv.setTag(R.id.tag_sinature_data, strSignature);
                            } catch (JSONException e) {
                            }
                        }
                        if (defVal.getIs_readonly().equalsIgnoreCase("Y")) {
                            isReadonly = true;
                        }
                    }
                }
                ItemDynamicObject aObject = hashMapObjectIndex.containsKey(aItemDynamicItems.getItem_id()) ? (ItemDynamicObject) listObject.get(((Integer) hashMapObjectIndex.get(aItemDynamicItems.getItem_id())).intValue()) : null;
                if (aObject == null) {
                    aObject = new ItemDynamicObject();
                    aObject.setObject_sn(String.valueOf(listObject.size() + 1));
                    hashMapObjectIndex.put(aItemDynamicItems.getItem_id(), Integer.valueOf(listObject.size()));
                    listObject.add(aObject);
                }
                // Hidden signatures keep their space but show the hidden hint instead of the
                // image, while readonly ones hide the hint. The layout listener from
                // createSignatureView applies the same rules again on every layout pass.
                if (iv != null) {
                    if (isHidden || isReadonly) {
                        iv.setTag(R.id.tag_item_isReadonly, Boolean.valueOf(isReadonly));
                        TextView hits_txt = (TextView) iv.getTag(R.id.tag_image_view_text);
                        if (isHidden) {
                            iv.setVisibility(View.INVISIBLE);
                            if (hits_txt != null) {
                                hits_txt.setVisibility(View.VISIBLE);
                                hits_txt.setText(R.string.dynamicpage_image_hint_hidden);
                            }
                        } else if (hits_txt != null) {
                            hits_txt.setVisibility(View.GONE);
                        }
                    }
                }
                aObject.setObject_id(aItemDynamicItems.getItem_id());
                aObject.setObject_field_id(aItemDynamicItems.getItem_field_id());
                aObject.setObject_name(aItemDynamicItems.getItem_title());
                aObject.setObjectType(aItemDynamicItems.getItem_type());
                // Unlike image and file items, the object holds the ImageView itself rather than
                // its wrapper.
                aObject.setObject(iv);
                break;
            }
            // A stored value is split on pipes into title, latitude, longitude and optional time
            // and source; with fewer than three parts nothing is shown. For A|1.5|2.5 the map gets
            // title and subtitle A, lat 1.5 and lng 2.5, and the text shows the whole raw string.
            // String.split drops trailing empty parts, so A|1|2|| still counts as three.
            case Locate: {
                llTitle.addView(tvTitle);
                TextView tvValue = createItemTextView(context, aItemDynamicItems);
                applyItemAttrs(tvValue, aItemDynamicItems, DynamicDataObject.ViewType.editview);
                layout.addView(tvValue);
                Iterator it = this.defaultValues.iterator();
                while (it.hasNext()) {
                    ItemJobFormDefaultValue defVal = (ItemJobFormDefaultValue) it.next();
                    if (defVal.getRow_sn() == 0 && defVal.getItem_id().equalsIgnoreCase(aItemDynamicItems.getItem_id())) {
                        TraceUtility.traceData(TraceUtility.TraceType.error, TAG, "item.getItem_value()=" + defVal.getItem_value());
                        String value = defVal.getItem_value();
                        if (value != null && !value.equalsIgnoreCase("")) {
                            ItemMap map = new ItemMap();
                            String[] data = value.split("\\|");
                            if (data.length > 2) {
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
                                tvValue.setText(value);
                                tvValue.setTag(R.id.tag_Locate, map);
                            }
                        }
                    }
                }
                ItemDynamicObject aObject;
                // An existing object overwrites the text with its object_defval but leaves the
                // ItemMap tag from the default value in place.
                if (hashMapObjectIndex.containsKey(aItemDynamicItems.getItem_id())) {
                    TraceUtility.traceData(TraceUtility.TraceType.error, TAG, "mapObjectIndex.get(aItemDynamicItems.getItem_id())=" + hashMapObjectIndex.get(aItemDynamicItems.getItem_id()));
                    aObject = (ItemDynamicObject) listObject.get(((Integer) hashMapObjectIndex.get(aItemDynamicItems.getItem_id())).intValue());
                    tvValue.setText(aObject.getObject_defval());
                } else {
                    aObject = new ItemDynamicObject();
                    aObject.setObject_sn(String.valueOf(listObject.size() + 1));
                    aObject.setObject_lock("N");
                    hashMapObjectIndex.put(aItemDynamicItems.getItem_id(), Integer.valueOf(listObject.size()));
                    aObject.setObject_hidden("N");
                    listObject.add(aObject);
                }
                aObject.setObject_id(aItemDynamicItems.getItem_id());
                aObject.setObject_field_id(aItemDynamicItems.getItem_field_id());
                aObject.setObject_name(aItemDynamicItems.getItem_title());
                aObject.setObjectType(aItemDynamicItems.getItem_type());
                aObject.setObject(tvValue);
                break;
            }
            // File item. Child views are reached through tags that createFileItemView stored on
            // the file box, so the layout is not searched again. isReadonly falls back to true
            // when the tag is missing.
            case FileItem: {
                llTitle.addView(tvTitle);
                final View viewFile = createFileItemView(aItemDynamicItems, true);
                layout.addView(viewFile);
                applyItemAttrs(viewFile, aItemDynamicItems, DynamicDataObject.ViewType.fileitem);
                LinearLayout llFile = (LinearLayout) viewFile.getTag(R.id.tag_file_view_main_obj);
                TextView hits_txt = null;
                ImageView ivDel = null;
                if (llFile != null) {
                    hits_txt = (TextView) llFile.getTag(R.id.tag_file_view_hint_obj);
                    ivDel = (ImageView) llFile.getTag(R.id.tag_file_view_delicon_obj);
                    TextView tvFileName = (TextView) llFile.getTag(R.id.tag_file_view_filename_obj);
                    TextView fileSize = (TextView) llFile.getTag(R.id.tag_file_view_filesize_obj);
                }
                boolean isHidden = false;
                if (viewFile.getTag(R.id.tag_item_isHidden) != null) {
                    isHidden = ((Boolean) viewFile.getTag(R.id.tag_item_isHidden)).booleanValue();
                }
                boolean isReadonly = viewFile.getTag(R.id.tag_item_isReadonly) != null ? ((Boolean) viewFile.getTag(R.id.tag_item_isReadonly)).booleanValue() : true;
                Iterator it = this.defaultValues.iterator();
                while (it.hasNext()) {
                    ItemJobFormDefaultValue defVal = (ItemJobFormDefaultValue) it.next();
                    if (defVal.getRow_sn() == 0 && defVal.getItem_id().equalsIgnoreCase(aItemDynamicItems.getItem_id())) {
                        String value = defVal.getItem_value();
                        if (defVal.getIs_readonly().equalsIgnoreCase("Y")) {
                            if (llFile != null) {
                                viewFile.setTag(R.id.tag_item_isReadonly, true);
                            }
                            isReadonly = true;
                        }
                        // A non-empty value is handed to the listener, which fills the file view.
                        // A readonly entry also marks the view readonly.
                        if (value != null && !value.equalsIgnoreCase("") && this.listener != null) {
                            this.listener.setFileItemObject(viewFile, value);
                        }
                    }
                }
                // Readonly or hidden files lose the delete icon. Hidden ones are also disabled,
                // get the hidden hint appended to the title and hide the file box while keeping
                // its space.
                if (isHidden || isReadonly) {
                    viewFile.setTag(R.id.tag_item_isReadonly, true);
                    if (ivDel != null) {
                        ivDel.setVisibility(View.GONE);
                    }
                    if (isHidden) {
                        viewFile.setEnabled(false);
                        tvTitle.setText(tvTitle.getText().toString() + "  [" + context.getResources().getString(R.string.dynamicpage_image_hint_hidden) + "]");
                        if (llFile != null) {
                            llFile.setVisibility(View.INVISIBLE);
                        }
                        if (hits_txt != null) {
                            hits_txt.setText(R.string.dynamicpage_image_hint_hidden);
                        }
                    } else if (hits_txt != null) {
                        hits_txt.setVisibility(View.GONE);
                    }
                }
                // Same lookup-or-create as the image case. The object holds the whole file view
                // and the item's required flag.
                ItemDynamicObject aObject = hashMapObjectIndex.containsKey(aItemDynamicItems.getItem_id()) ? (ItemDynamicObject) listObject.get(((Integer) hashMapObjectIndex.get(aItemDynamicItems.getItem_id())).intValue()) : null;
                if (aObject == null) {
                    aObject = new ItemDynamicObject();
                    aObject.setObject_sn(String.valueOf(listObject.size() + 1));
                    hashMapObjectIndex.put(aItemDynamicItems.getItem_id(), Integer.valueOf(listObject.size()));
                    listObject.add(aObject);
                }
                aObject.setObject_id(aItemDynamicItems.getItem_id());
                aObject.setObject_field_id(aItemDynamicItems.getItem_field_id());
                aObject.setObject_name(aItemDynamicItems.getItem_title());
                aObject.setObjectType(aItemDynamicItems.getItem_type());
                aObject.setObject_required(aItemDynamicItems.getItem_required());
                aObject.setObject(viewFile);
                if (!blnLastItem) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, 10, 0, 0);
                    ImageView ivLine = new ImageView(context);
                    ivLine.setLayoutParams(params);
                    ivLine.setScaleType(ImageView.ScaleType.FIT_XY);
                    ivLine.setImageResource(R.drawable.line02);
                    layout.addView(ivLine);
                }
                break;
            }
            // All other types take their text from the last matching row_sn 0 default. An existing
            // object's object_defval replaces it if one is registered, and the result is finally
            // passed through formatItemValue.
            default: {
                boolean isHide = false;
                llTitle.addView(tvTitle);
                TextView tvValue = createItemTextView(context, aItemDynamicItems);
                applyItemAttrs(tvValue, aItemDynamicItems, DynamicDataObject.ViewType.editview);
                layout.addView(tvValue);
                TraceUtility.traceData(traceType, TAG, "lstDefaultValue.size()=" + this.defaultValues.size());
                Iterator it = this.defaultValues.iterator();
                while (it.hasNext()) {
                    ItemJobFormDefaultValue defVal = (ItemJobFormDefaultValue) it.next();
                    if (defVal.getRow_sn() == 0 && defVal.getItem_id().equalsIgnoreCase(aItemDynamicItems.getItem_id())) {
                        tvValue.setText(defVal.getItem_value());
                        if (defVal.getIs_readonly().equalsIgnoreCase("Y")) {
                            isHide = true;
                        }
                    }
                }
                ItemDynamicObject aObject;
                if (hashMapObjectIndex.containsKey(aItemDynamicItems.getItem_id())) {
                    TraceUtility.traceData(TraceUtility.TraceType.error, TAG, "mapObjectIndex.get(aItemDynamicItems.getItem_id())=" + hashMapObjectIndex.get(aItemDynamicItems.getItem_id()));
                    aObject = (ItemDynamicObject) listObject.get(((Integer) hashMapObjectIndex.get(aItemDynamicItems.getItem_id())).intValue());
                    tvValue.setText(aObject.getObject_defval());
                    if (aObject.getObject_lock().equalsIgnoreCase("Y")) {
                        isHide = true;
                    }
                } else {
                    aObject = new ItemDynamicObject();
                    aObject.setObject_sn(String.valueOf(listObject.size() + 1));
                    aObject.setObject_lock("N");
                    hashMapObjectIndex.put(aItemDynamicItems.getItem_id(), Integer.valueOf(listObject.size()));
                    aObject.setObject_hidden("N");
                    listObject.add(aObject);
                }
                // Formatting runs after both sources, so a value from a registered object gets the
                // same formatItemValue treatment as a default value.
                String tvValueText = tvValue.getText().toString();
                tvValue.setText(formatItemValue(tvValueText, aItemDynamicItems.getItem_type(), aItemDynamicItems.getItem_attrsMap()));
                aObject.setObject_id(aItemDynamicItems.getItem_id());
                aObject.setObject_field_id(aItemDynamicItems.getItem_field_id());
                aObject.setObject_name(aItemDynamicItems.getItem_title());
                aObject.setObjectType(aItemDynamicItems.getItem_type());
                aObject.setObject(tvValue);
                break;
            }
        }
        return layout;
    }

    /**
     * Shows the loading dialog for a table without a row count, so the message carries no progress
     * suffix.
     */
    private void showLocalLoading(String sTableKey) {
        showLoadingDialog(sTableKey, 0, 0);
    }

    /**
     * Registers the table key once and shows or updates the shared dialog. A progress suffix is
     * added only when totalRows is positive: key S1 with 5 of 20 rows gives the wait text followed
     * by (S1,5/20). The first call creates an indeterminate dialog that cannot be cancelled. Later
     * calls update the message and show the dialog again.
     */
    private void showLoadingDialog(String sTableKey, int totalRows, int processedRows) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showLocalLoading=" + sTableKey);
        if (!this.loadingTables.contains(sTableKey)) {
            this.loadingTables.add(sTableKey);
        }
        String message = this.context.getResources().getString(R.string.src_uti_msgLoadWaiting);
        if (totalRows > 0) {
            message = message + "(" + sTableKey + "," + processedRows + "/" + totalRows + ")";
        }
        try {
            ProgressDialog progressDialog = this.loadingDialog;
            if (progressDialog == null) {
                this.loadingDialog = ProgressDialog.show(this.context, "", message, true, false, null);
                this.loadingDialog.setCanceledOnTouchOutside(false);
            } else {
                progressDialog.setMessage(message);
                this.loadingDialog.show();
                this.loadingDialog.setCanceledOnTouchOutside(false);
            }
        } catch (NullPointerException e) {
            // If showing the dialog throws a NullPointerException, closeLocalLoading(null)
            // dismisses any existing dialog and notifies the listener with a null key, whatever
            // other tables are still loading.
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showLoading.NullPointerException=" + e.getMessage());
            closeLocalLoading(null);
        }
    }

    /**
     * Builds a table section: a header row with an optional serial cell and one titled cell per
     * item. When the section has stored rows, it starts a RowLoaderThread to add them. If tableMap
     * has no entry for the section sn, the rows are first built from defaultValues, one per row
     * number from 1 up to the highest row_sn found for the section's items. A section with no
     * stored rows shows only its header.
     */
    private void buildTableSection(Context context, LinearLayout llContent, ItemDynamicSections aItem, boolean lastOne) {
        LinearLayout res = new LinearLayout(context);
        res.setPadding(10, 10, 10, 10);
        res.setOrientation(LinearLayout.VERTICAL);
        res.setBackgroundResource(R.color.White);
        llContent.addView(res);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.report_dynamicpage_table, (ViewGroup) null, false);
        TextView tvTableTitle = (TextView) view.findViewById(R.id.report_dynamicpage_table_tvTitle);
        ImageView ivAdd = (ImageView) view.findViewById(R.id.report_dynamicpage_table_ivAdd);
        LinearLayout llTable = (LinearLayout) view.findViewById(R.id.report_dynamicpage_table_llTable);
        ivAdd.setVisibility(View.GONE);
        // TableLayout params with weight 1 and match-parent width; the inflated view sits inside
        // the plain res container.
        view.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        view.setPadding(2, 2, 2, 2);
        res.addView(view);
        tvTableTitle.setTextSize(16.0f);
        // The title text comes from TableRowValidator, which receives the whole section.
        tvTableTitle.setText(TableRowValidator.getSectionTitleWithHint(context, aItem));
        HorizontalScrollView hsvTable = (HorizontalScrollView) view.findViewById(R.id.report_dynamicpage_table_hsvTable);
        LinearLayout llTableData = (LinearLayout) view.findViewById(R.id.report_dynamicpage_table_llTableData);
        TableLayout tlTable = (TableLayout) view.findViewById(R.id.report_dynamicpage_table_tlTable);
        tlTable.removeAllViews();
        tlTable.setBackgroundResource(R.color.CB0B0B0);
        TableLayout.LayoutParams params = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        tlTable.setPadding(1, 1, 1, 1);
        tlTable.setLayoutParams(params);
        TableLayout.LayoutParams rowParams = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        TableRow tableRow = new TableRow(context);
        tableRow.setBackgroundResource(R.color.CE8EDEF);
        rowParams.setMargins(1, 1, 1, 1);
        tableRow.setLayoutParams(rowParams);
        tableRow.setDividerDrawable(context.getResources().getDrawable(R.drawable.divider_row));
        tableRow.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        String showRowNo = "Y";
        // show_serial defaults to Y. The empty serial header cell is added unless
        // AppUtility.isStringEqualsIgnoreCase matches the attribute value against N.
        if (aItem.getSection_attrsMap() != null && aItem.getSection_attrsMap().containsKey(DynamicDataObject.DynamicObjectAttr.show_serial.getCode())) {
            DynamicDataObject.DynamicObjectAttr dynamicObjectAttr = DynamicDataObject.DynamicObjectAttr.show_serial;
            showRowNo = aItem.getSection_attrsMap().get(dynamicObjectAttr.getCode());
        }
        if (!AppUtility.isStringEqualsIgnoreCase("N", showRowNo)) {
            addTextCell(tableRow, "");
        }
        // Same width formula as crosstab row titles, (screen width - 50dp) * 0.7. It caps each
        // header title and is passed on to the row loader.
        int iTableCellWidth = getScreenWidthPart(0.7f, 50);
        int iMaxRow = 0;
        for (int i = 0; i < aItem.getItems().size(); i++) {
            // Columns with can_copy set to Y are recorded in copyableItemIds while the header is
            // built.
            collectCopyableItem(aItem.getItems().get(i));
            LinearLayout llCell = new LinearLayout(context);
            tableRow.addView(llCell);
            TableRow.LayoutParams weightParam = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
            llCell.setPadding(2, 2, 2, 2);
            llCell.setGravity(Gravity.CENTER_VERTICAL);
            llCell.setOrientation(LinearLayout.HORIZONTAL);
            llCell.setLayoutParams(weightParam);
            LinearLayout.LayoutParams pa = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            pa.setMargins(2, 2, 2, 2);
            ImageView ivRequire = new ImageView(context);
            llCell.addView(ivRequire);
            ivRequire.setLayoutParams(pa);
            ivRequire.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            ivRequire.setImageResource(R.drawable.must);
            if (aItem.getItems().get(i).getItem_required().equalsIgnoreCase("Y")) {
                ivRequire.setVisibility(View.VISIBLE);
                iTableCellWidth -= ivRequire.getWidth();
            } else {
                ivRequire.setVisibility(View.GONE);
            }
            TextView tvTitle = createTextView(context, aItem.getItems().get(i).getItem_title(), false, false, -1, -1.0f, R.color.Black, 20, false);
            llCell.addView(tvTitle);
            tvTitle.setMaxWidth(iTableCellWidth);
            Iterator it = this.defaultValues.iterator();
            while (it.hasNext()) {
                ItemJobFormDefaultValue defVal = (ItemJobFormDefaultValue) it.next();
                // Finds the highest row_sn among defaults for this section's items. With entries
                // at rows 1 and 3, iMaxRow is 3 and rows 1 to 3 are built, with row 2 left empty.
                if (defVal.getItem_id().equalsIgnoreCase(aItem.getItems().get(i).getItem_id()) && defVal.getRow_sn() > iMaxRow) {
                    iMaxRow = defVal.getRow_sn();
                }
            }
        }
        tlTable.addView(tableRow);
        // Rows are built only when the map has no entry yet. A table already in the map, whether
        // from the constructor or an earlier build, keeps its rows.
        if (!this.tableMap.containsKey(aItem.getSection_sn()) && iMaxRow > 0) {
            List<ItemDynamicTableRow> lstRow = new ArrayList<>();
            int iRow = 0;
            boolean blnLock = false;
            boolean blnForceLock = true;
            while (iRow < iMaxRow) {
                ItemDynamicTableRow row = new ItemDynamicTableRow();
                // iRow is incremented before use, so row ids start at 1 and match the row_sn of
                // the defaults.
                iRow++;
                row.setRow_id(String.valueOf(iRow));
                List<ItemDynamicTableCol> lstCol = new ArrayList<>();
                // the lock flags are those of the whole row
                blnLock = false;
                blnForceLock = true;
                for (int j = 0; j < aItem.getItems().size(); j++) {
                    ItemDynamicItems aItemDynamicItems = aItem.getItems().get(j);
                    ItemDynamicTableCol aCol = new ItemDynamicTableCol();
                    aCol.setCol_id(aItemDynamicItems.getItem_id());
                    // Empty values and an N lock are the cell defaults when no entry exists for
                    // this column and row.
                    aCol.setCol_value("");
                    aCol.setCol_itemsource("");
                    aCol.setCol_showvalue("");
                    aCol.setCol_type(aItemDynamicItems.getItem_type());
                    aCol.setCol_isLock("N");
                    Iterator it = this.defaultValues.iterator();
                    while (it.hasNext()) {
                        ItemJobFormDefaultValue defVal = (ItemJobFormDefaultValue) it.next();
                        // Only the first entry with this column's item id and this row number is
                        // used, since the break stops the search. Single items differ: there the
                        // last entry wins.
                        if (!defVal.getItem_id().equalsIgnoreCase(aItemDynamicItems.getItem_id()) || defVal.getRow_sn() != iRow) {
                            continue;
                        }
                        aCol.setCol_value(defVal.getItem_value());
                        aCol.setCol_itemsource(defVal.getItem_source());
                        aCol.setCol_showvalue(formatColumnValue(defVal, aItemDynamicItems.getItem_attrsMap()));
                        aCol.setCol_isLock(defVal.getIs_readonly());
                        // Any readonly cell locks the row. A non-readonly cell with a negative
                        // default_row clears the force lock, while empty cells change neither
                        // flag. For a row with one readonly cell and one cell with default_row -1,
                        // row_lock is Y and row_ForceLock is N.
                        if (defVal.getIs_readonly().equalsIgnoreCase("Y")) {
                            blnLock = true;
                        } else if (defVal.getDefault_row() < 0) {
                            blnForceLock = false;
                        }
                        break;
                    }
                    // The column's hidden flag is the item's is_hidden attribute value as stored,
                    // or N when the attribute is missing.
                    HashMap mapItem_attrs = aItemDynamicItems.getItem_attrsMap();
                    if (mapItem_attrs != null && mapItem_attrs.containsKey(DynamicDataObject.DynamicObjectAttr.is_hidden.getCode())) {
                        DynamicDataObject.DynamicObjectAttr dynamicObjectAttr = DynamicDataObject.DynamicObjectAttr.is_hidden;
                        aCol.setCol_isHidden((String) mapItem_attrs.get(dynamicObjectAttr.getCode()));
                    } else {
                        aCol.setCol_isHidden("N");
                    }
                    HashMap mapItem_attrs2 = aItemDynamicItems.getItem_attrsMap();
                    if (mapItem_attrs2 == null || !mapItem_attrs2.containsKey(DynamicDataObject.DynamicObjectAttr.is_hidden.getCode())) {
                        aCol.setCol_isHidden("N");
                    } else {
                        DynamicDataObject.DynamicObjectAttr dynamicObjectAttr = DynamicDataObject.DynamicObjectAttr.is_hidden;
                        aCol.setCol_isHidden((String) mapItem_attrs2.get(dynamicObjectAttr.getCode()));
                    }
                    lstCol.add(aCol);
                }
                row.setRow_col(lstCol);
                row.setRow_lock(blnLock ? "Y" : "N");
                row.setRow_ForceLock(blnForceLock ? "Y" : "N");
                lstRow.add(row);
            }
            ItemDynamicTable aItemDynamicTable = new ItemDynamicTable();
            aItemDynamicTable.setTb_id(aItem.getSection_sn());
            aItemDynamicTable.setTb_row(lstRow);
            // Stores the new table, so the next build of the same section reuses it.
            this.tableMap.put(aItem.getSection_sn(), aItemDynamicTable);
        }
        // The key is registered and the dialog shown before the thread starts. Closing this key
        // later therefore keeps the dialog open while other tables are still loading.
        if (this.tableMap.containsKey(aItem.getSection_sn())) {
            ItemDynamicTable aTableData = (ItemDynamicTable) this.tableMap.get(aItem.getSection_sn());
            if (aTableData != null && aTableData.getTb_row().size() > 0) {
                showLocalLoading(aItem.getSection_sn());
                // fills the table with the stored rows
                new RowLoaderThread(this, aTableData, context, rowParams, showRowNo, aItem, iTableCellWidth, tlTable).start();
            }
        }
    }

    /**
     * Adds a plain black text cell with 5dp padding that fills the row height. The cell is added
     * to the group before its layout params are set.
     */
    final void addTextCell(ViewGroup vg, String text) {
        TableRow.LayoutParams params = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        TextView tv = new TextView(this.context);
        vg.addView(tv);
        tv.setPadding(dpToPx(5), dpToPx(5), dpToPx(5), dpToPx(5));
        tv.setTextColor(Color.BLACK);
        tv.setText(text);
        tv.setLayoutParams(params);
        tv.setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * Removes the table key. Once no table is left loading, it dismisses and drops the dialog and
     * tells the listener which table finished. With tables A and B loading, closing A returns
     * early; closing B dismisses the dialog and reports B. A null key skips the early return and
     * closes the dialog regardless.
     */
    final void closeLocalLoading(String sTableKey) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "closeLocalLoading=" + sTableKey);
        if (this.loadingTables.contains(sTableKey)) {
            this.loadingTables.remove(sTableKey);
        }
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "closeLocalLoading.lstTableLoading.size()=" + this.loadingTables.size());
        if (sTableKey != null && this.loadingTables.size() > 0) {
            return;
        }
        Dialog dialog = this.loadingDialog;
        if (dialog != null && dialog.isShowing()) {
            this.loadingDialog.dismiss();
        }
        this.loadingDialog = null;
        this.listener.onTableLoadDataFinish(sTableKey);
    }

    /**
     * Renders the points into a bitmap through an off-screen SignatureView sized 720 by 1280,
     * independent of the device screen. loadPoints receives height before width.
     */
    private Bitmap createSignatureBitmap(List pts) {
        int width = 720;
        int height = 1280;
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "width = " + width);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "height = " + height);
        SignatureView userSignatureView = new SignatureView(this.context);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        userSignatureView.setLayoutParams(lp);
        userSignatureView.loadPoints(pts, height, width);
        return userSignatureView.getSignatureBitmap();
    }

    /**
     * Returns an empty string for a null entry. Otherwise it formats the entry's value using the
     * entry's own item type and the column item's attributes.
     */
    private String formatColumnValue(ItemJobFormDefaultValue defVal, HashMap attrs) {
        if (defVal == null) {
            return "";
        }
        return formatItemValue(defVal.getItem_value(), defVal.getItem_type(), attrs);
    }

    /**
     * Converts dp to pixels using the display density and truncates toward zero: 115dp at density
     * 2.75 gives 316.25, returned as 316.
     */
    private int dpToPx(int dp) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) this.context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float density = displayMetrics.density;
        return (int) (dp * density);
    }

    /**
     * Returns (screen width in pixels - iLess dp in pixels) * fRate, truncated. On a 720-pixel
     * screen at density 2, (0.7, 50) gives (720 - 100) * 0.7 = 434.
     */
    private int getScreenWidthPart(float fRate, int iLess) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) this.context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getWidthbyScreen.widthPixels = " + width);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getWidthbyScreen.width-iLess = " + (width - dpToPx(iLess)));
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getWidthbyScreen.(width-iLess)*fRate = " + (width - dpToPx(iLess)) * fRate);
        return (int) ((width - dpToPx(iLess)) * fRate);
    }

    /**
     * True for null or empty. An ignore-case comparison with an empty string only matches the
     * empty string.
     */
    private boolean isEmptyString(String strTemp) {
        return strTemp == null || strTemp.equalsIgnoreCase("");
    }

    /**
     * Adds the item's id to copyableItemIds when its can_copy attribute is Y, skipping ids that
     * are already present.
     */
    private void collectCopyableItem(ItemDynamicItems item) {
        HashMap attrs = item.getItem_attrsMap();
        if (attrs != null && attrs.containsKey(DynamicDataObject.DynamicObjectAttr.can_copy.getCode()) && AppUtility.isStringEqualsIgnoreCase((String) attrs.get(DynamicDataObject.DynamicObjectAttr.can_copy.getCode()), "Y")) {
            if (this.copyableItemIds == null) {
                this.copyableItemIds = new ArrayList();
            }
            if (!this.copyableItemIds.contains(item.getItem_id())) {
                this.copyableItemIds.add(item.getItem_id());
            }
        }
    }

    /**
     * Adds a padded white container to llContent and fills it with one view per item from
     * buildItemView, skipping nulls. The title bar is built but set GONE, so the section title is
     * not shown. Only the final item receives the last flag, and only when lastOne is true.
     */
    public View buildRelevanceObjectSection(Context context, LinearLayout llContent, ItemDynamicSections aItem, boolean lastOne, HashMap mapObjectIndex, List lstObject) {
        LinearLayout res = new LinearLayout(context);
        llContent.addView(res);
        res.setPadding(10, 10, 10, 10);
        res.setOrientation(LinearLayout.VERTICAL);
        res.setBackgroundResource(R.color.White);
        LinearLayout llTitle = new LinearLayout(context);
        LinearLayout.LayoutParams llTitleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        llTitle.setPadding(2, 2, 35, 2);
        llTitle.setGravity(Gravity.CENTER_VERTICAL);
        llTitle.setOrientation(LinearLayout.HORIZONTAL);
        llTitle.setLayoutParams(llTitleParams);
        res.addView(llTitle);
        LinearLayout.LayoutParams pa = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pa.setMargins(2, 2, 2, 2);
        ImageView ivRequire = new ImageView(context);
        ivRequire.setLayoutParams(pa);
        ivRequire.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        ivRequire.setImageResource(R.drawable.must);
        llTitle.addView(ivRequire);
        ivRequire.setVisibility(View.INVISIBLE);
        TextView tvTitle = createTextView(context, aItem.getSection_title(), false, false, -1, -1.0f, -1, 0, false);
        llTitle.addView(tvTitle);
        llTitle.setVisibility(View.GONE);
        List<ItemDynamicItems> lstItem = aItem.getItems();
        for (int i = 0; i < lstItem.size(); i++) {
            View viewItem = buildItemView(context, lstItem.get(i), i == lstItem.size() - 1 && lastOne, mapObjectIndex, lstObject);
            if (viewItem != null) {
                res.addView(viewItem);
            }
        }
        return res;
    }

    /**
     * Builds the same hidden title bar as buildRelevanceObjectSection, then hands the section to
     * buildTableSection. That nests the whole table inside this container rather than directly in
     * llContent.
     */
    public View buildRelevanceTableSection(Context context, LinearLayout llContent, ItemDynamicSections aItem, boolean lastOne) {
        LinearLayout res = new LinearLayout(context);
        llContent.addView(res);
        res.setPadding(10, 10, 10, 10);
        res.setOrientation(LinearLayout.VERTICAL);
        res.setBackgroundResource(R.color.White);
        LinearLayout llTitle = new LinearLayout(context);
        LinearLayout.LayoutParams llTitleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        llTitle.setPadding(2, 2, 35, 2);
        llTitle.setGravity(Gravity.CENTER_VERTICAL);
        llTitle.setOrientation(LinearLayout.HORIZONTAL);
        llTitle.setLayoutParams(llTitleParams);
        res.addView(llTitle);
        LinearLayout.LayoutParams pa = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pa.setMargins(2, 2, 2, 2);
        ImageView ivRequire = new ImageView(context);
        ivRequire.setLayoutParams(pa);
        ivRequire.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        ivRequire.setImageResource(R.drawable.must);
        llTitle.addView(ivRequire);
        ivRequire.setVisibility(View.INVISIBLE);
        TextView tvTitle = createTextView(context, aItem.getSection_title(), false, false, -1, -1.0f, -1, 0, false);
        llTitle.addView(tvTitle);
        llTitle.setVisibility(View.GONE);
        HashMap attrs = aItem.getSection_attrsMap();
        boolean isReadOnly = attrs != null && AppUtility.isStringEqualsIgnoreCase((String) attrs.get(DynamicDataObject.DynamicObjectAttr.is_readonly.getCode()), "Y");
        buildTableSection(context, res, aItem, lastOne);
        return res;
    }

    /**
     * Returns null for a null or empty value, otherwise a three-slot array. a|b|c|d gives [a, b,
     * c], a|b gives [a, b, ''] and abc gives [abc, '', '']. Slots without a part stay empty, and
     * String.split drops trailing empty parts, so a|| gives [a, '', ''].
     */
    public String[] splitPipeValues(String item_value) {
        String[] data = {"", "", ""};
        if (isEmptyString(item_value)) {
            return null;
        }
        if (item_value.contains("|")) {
            String[] strArr = item_value.split("\\|");
            int i = 0;
            while (i < strArr.length && i < 3) {
                data[i] = strArr[i];
                i++;
            }
        } else {
            data[0] = item_value;
        }
        return data;
    }

    /**
     * Returns display text for a value by item type ordinal. For ordinal 8, a value of exactly
     * four pipes (five empty fields) becomes empty. For ordinals 6, 16 and 17, the value goes
     * through InputUtility.formatThousands when thousands_seperator is Y. Every other case returns
     * the value unchanged.
     */
    public String formatItemValue(String item_value, ItemDynamicItems.ItemType type, HashMap mapItem_attrs) {
        // item types are matched by their ordinal
        int iType = type.ordinal();
        switch (iType) {
            case 8:
                if (item_value != null && !item_value.equalsIgnoreCase("") && item_value.equalsIgnoreCase("||||")) {
                    return "";
                }
                break;
            default:
                // The inner switch only sees ordinals other than 8, so 6, 16 and 17 share the
                // thousands rule.
                switch (iType) {
                    case 6:
                    case 16:
                    case 17:
                        if (mapItem_attrs != null && mapItem_attrs.containsKey(DynamicDataObject.DynamicObjectAttr.thousands_seperator.getCode()) && AppUtility.isStringEqualsIgnoreCase((String) mapItem_attrs.get(DynamicDataObject.DynamicObjectAttr.thousands_seperator.getCode()), "Y")) {
                            return InputUtility.formatThousands(item_value);
                        }
                        return item_value;
                    default:
                        return item_value;
                }
        }
        return item_value;
    }

    /**
     * Inflates the file layout. The file box starts INVISIBLE with the hint shown until the
     * listener fills it. Its delete icon, name, size and hint views are stored as tags on it, so
     * buildItemView and applyItemAttrs can reach them. A click passes the whole item view to the
     * listener.
     */
    public View createFileItemView(final ItemDynamicItems aItemDynamicItems, boolean blnReadonly) {
        TableRow.LayoutParams rowParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        rowParams.setMargins(35, 2, 35, 2);
        LayoutInflater inflater = LayoutInflater.from(this.context);
        final View itemView = inflater.inflate(R.layout.fragment_dynamic_file_item, (ViewGroup) null, false);
        itemView.setLayoutParams(rowParams);
        TextView tvText = (TextView) itemView.findViewById(R.id.fragment_dynamic_file_item_tvTextHint);
        LinearLayout llMain = (LinearLayout) itemView.findViewById(R.id.fragment_dynamic_file_item_llMain);
        ImageView ivDel = (ImageView) itemView.findViewById(R.id.fragment_dynamic_file_item_ivDelete);
        TextView tvFileName = (TextView) itemView.findViewById(R.id.fragment_dynamic_file_item_tvFileName);
        TextView fileSize = (TextView) itemView.findViewById(R.id.fragment_dynamic_file_item_tvFileSize);
        llMain.setTag(R.id.tag_itemkey, aItemDynamicItems.getItem_id());
        llMain.setTag(R.id.tag_file_view_delicon_obj, ivDel);
        llMain.setTag(R.id.tag_file_view_filename_obj, tvFileName);
        llMain.setTag(R.id.tag_file_view_filesize_obj, fileSize);
        llMain.setTag(R.id.tag_file_view_hint_obj, tvText);
        llMain.setVisibility(View.INVISIBLE);
        tvText.setVisibility(View.VISIBLE);
        itemView.setTag(R.id.tag_itemkey, aItemDynamicItems.getItem_id());
        itemView.setTag(R.id.tag_item_isReadonly, Boolean.valueOf(blnReadonly));
        itemView.setTag(R.id.tag_file_view_main_obj, llMain);
        itemView.setEnabled(true);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DynamicFormBuilder.this.listener != null) {
                    DynamicFormBuilder.this.listener.setFileItemOnClick(itemView);
                }
            }
        });
        return itemView;
    }

    /**
     * Inflates the fixed-image layout with the caption and image both GONE and an empty caption.
     * applyItemAttrs shows them when img_desc or img_file_id has a value. A click on the image
     * goes to the listener.
     */
    public View createFixedImageView(final ItemDynamicItems aItemDynamicItems) {
        TableRow.LayoutParams rowParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        rowParams.setMargins(35, 2, 35, 2);
        LayoutInflater inflater = LayoutInflater.from(this.context);
        View res = inflater.inflate(R.layout.fragment_dynamic_fixed_image, (ViewGroup) null, false);
        res.setLayoutParams(rowParams);
        TextView tvText = (TextView) res.findViewById(R.id.fragment_dynamic_fixed_image_tvText);
        LinearLayout llText = (LinearLayout) res.findViewById(R.id.fragment_dynamic_fixed_image_llText);
        ImageView iv = (ImageView) res.findViewById(R.id.fragment_dynamic_fixed_image_ivImage);
        LinearLayout llImage = (LinearLayout) res.findViewById(R.id.fragment_dynamic_fixed_image_llImage);
        llText.setVisibility(View.GONE);
        llImage.setVisibility(View.GONE);
        tvText.setText("");
        // Bounds are not adjusted. FIT_CENTER scales the picture to fit inside the view while
        // keeping its proportions.
        iv.setAdjustViewBounds(false);
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DynamicFormBuilder.this.listener != null) {
                    DynamicFormBuilder.this.listener.setFixedImageOnClick(v);
                }
            }
        });
        return res;
    }

    /**
     * Inflates an image slot 150dp tall with 35-pixel side margins. The ImageView carries the item
     * id, delete icon, hint, readonly flag and original-text view as tags. The wrapper carries the
     * ImageView, which is how buildItemView and applyItemAttrs find it. The delete icon and hint
     * start GONE.
     */
    public View createImageItemView(final ItemDynamicItems aItemDynamicItems, boolean blnReadonly) {
        TableRow.LayoutParams rowParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(150), 1.0f);
        rowParams.setMargins(35, 2, 35, 2);
        LayoutInflater inflater = LayoutInflater.from(this.context);
        View res = inflater.inflate(R.layout.fragment_dynamic_image_item, (ViewGroup) null, false);
        res.setLayoutParams(rowParams);
        ImageView ivDel = (ImageView) res.findViewById(R.id.fragment_dynamic_image_item_ivDelete);
        ImageView iv = (ImageView) res.findViewById(R.id.fragment_dynamic_image_item_ivImage);
        TextView tvText = (TextView) res.findViewById(R.id.fragment_dynamic_image_item_tvText);
        LinearLayout llMain = (LinearLayout) res.findViewById(R.id.fragment_dynamic_image_item_llMain);
        TextView tvOriginal = (TextView) res.findViewById(R.id.fragment_dynamic_image_item_tvOriginal);
        iv.setTag(R.id.tag_itemkey, aItemDynamicItems.getItem_id());
        iv.setTag(R.id.tag_image_view_delicon, ivDel);
        iv.setTag(R.id.tag_image_view_text, tvText);
        iv.setTag(R.id.tag_item_isReadonly, Boolean.valueOf(blnReadonly));
        iv.setTag(R.id.tag_image_view_original, tvOriginal);
        iv.setAdjustViewBounds(false);
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        res.setTag(R.id.tag_image_view_main, iv);
        ivDel.setVisibility(View.GONE);
        tvText.setVisibility(View.GONE);
        // Clicks anywhere on the slot go to the listener with the item and false as the third
        // argument.
        res.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DynamicFormBuilder.this.listener != null) {
                    DynamicFormBuilder.this.listener.setImageItemOnClick(v, aItemDynamicItems, false);
                }
            }
        });
        return res;
    }

    /**
     * Returns initfinish until setInitLoadState changes it.
     */
    public DynamicDataObject.emInitLoadData getInitLoadState() {
        return this.initLoadState;
    }

    /**
     * Reuses the image item layout as a 100dp signature slot with its own hint text and no delete
     * icon or click handler. The layout listener re-applies visibility from the current tags on
     * every layout pass. Flags set later by applyItemAttrs or buildItemView therefore take effect
     * at the next layout.
     */
    public View createSignatureView(final ItemDynamicItems aItemDynamicItems, boolean blnReadonly) {
        TableRow.LayoutParams rowParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(100), 1.0f);
        rowParams.setMargins(35, 2, 35, 2);
        LayoutInflater inflater = LayoutInflater.from(this.context);
        View res = inflater.inflate(R.layout.fragment_dynamic_image_item, (ViewGroup) null, false);
        res.setLayoutParams(rowParams);
        ImageView ivDel = (ImageView) res.findViewById(R.id.fragment_dynamic_image_item_ivDelete);
        final ImageView iv = (ImageView) res.findViewById(R.id.fragment_dynamic_image_item_ivImage);
        final TextView tvText = (TextView) res.findViewById(R.id.fragment_dynamic_image_item_tvText);
        LinearLayout llMain = (LinearLayout) res.findViewById(R.id.fragment_dynamic_image_item_llMain);
        ivDel.setVisibility(View.GONE);
        tvText.setText(R.string.dynamicpage_signature_hint);
        iv.setAdjustViewBounds(false);
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iv.setTag(R.id.tag_itemkey, aItemDynamicItems.getItem_id());
        iv.setTag(R.id.tag_image_view_text, tvText);
        iv.setTag(R.id.tag_item_isReadonly, Boolean.valueOf(blnReadonly));
        res.setTag(R.id.tag_image_view_main, iv);
        iv.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // When hidden, the image is invisible and disabled and the hint shows. When
                // readonly, the image shows, the hint is hidden and the image is disabled if
                // nothing is drawn. When editable, the image shows once a drawable exists;
                // otherwise the hint shows in its place.
                boolean _isHidden = false;
                // The readonly flag counts as false when the tag is missing, unlike the true
                // fallback used for file items.
                boolean _isReadonly = v.getTag(R.id.tag_item_isReadonly) != null && ((Boolean) v.getTag(R.id.tag_item_isReadonly)).booleanValue();
                if (v.getTag(R.id.tag_item_isHidden) != null) {
                    _isHidden = ((Boolean) v.getTag(R.id.tag_item_isHidden)).booleanValue();
                }
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onLayoutChange.isHidden=" + _isHidden);
                if (_isHidden) {
                    v.setVisibility(View.INVISIBLE);
                    tvText.setVisibility(View.VISIBLE);
                    v.setEnabled(false);
                } else if (_isReadonly) {
                    v.setVisibility(View.VISIBLE);
                    tvText.setVisibility(View.GONE);
                    if (((ImageView) v).getDrawable() == null) {
                        v.setEnabled(false);
                    }
                } else if (((ImageView) v).getDrawable() != null) {
                    v.setVisibility(View.VISIBLE);
                    tvText.setVisibility(View.GONE);
                } else {
                    v.setVisibility(View.INVISIBLE);
                    tvText.setVisibility(View.VISIBLE);
                }
            }
        });
        return res;
    }

    /**
     * Table-cell version of createFileItemView, keyed by the column id, with 5dp padding instead
     * of side margins. The hint, size and delete icon are hidden. A positive iMaxWidth caps the
     * file-name width; zero or less leaves it uncapped.
     */
    public View createTableFileView(ItemDynamicTableCol aCol, boolean blnReadonly, int iMaxWidth) {
        int iPad = dpToPx(5);
        TableRow.LayoutParams rowParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        LayoutInflater inflater = LayoutInflater.from(this.context);
        final View itemView = inflater.inflate(R.layout.fragment_dynamic_file_item, (ViewGroup) null, false);
        itemView.setLayoutParams(rowParams);
        itemView.setPadding(iPad, iPad, iPad, iPad);
        TextView tvText = (TextView) itemView.findViewById(R.id.fragment_dynamic_file_item_tvTextHint);
        LinearLayout llMain = (LinearLayout) itemView.findViewById(R.id.fragment_dynamic_file_item_llMain);
        ImageView ivDel = (ImageView) itemView.findViewById(R.id.fragment_dynamic_file_item_ivDelete);
        TextView tvFileName = (TextView) itemView.findViewById(R.id.fragment_dynamic_file_item_tvFileName);
        TextView fileSize = (TextView) itemView.findViewById(R.id.fragment_dynamic_file_item_tvFileSize);
        llMain.setTag(R.id.tag_itemkey, aCol.getCol_id());
        llMain.setTag(R.id.tag_file_view_delicon_obj, ivDel);
        llMain.setTag(R.id.tag_file_view_filename_obj, tvFileName);
        llMain.setTag(R.id.tag_file_view_filesize_obj, fileSize);
        llMain.setTag(R.id.tag_file_view_hint_obj, tvText);
        llMain.setVisibility(View.INVISIBLE);
        tvText.setVisibility(View.VISIBLE);
        itemView.setTag(R.id.tag_itemkey, aCol.getCol_id());
        itemView.setTag(R.id.tag_item_isReadonly, Boolean.valueOf(blnReadonly));
        itemView.setTag(R.id.tag_file_view_main_obj, llMain);
        itemView.setEnabled(true);
        // This GONE overrides the VISIBLE set a few lines above, so the hint stays hidden in table
        // cells.
        tvText.setVisibility(View.GONE);
        fileSize.setVisibility(View.GONE);
        ivDel.setVisibility(View.GONE);
        if (iMaxWidth > 0) {
            tvFileName.setMaxWidth(iMaxWidth);
        }
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DynamicFormBuilder.this.listener != null) {
                    DynamicFormBuilder.this.listener.setFileItemOnClick(itemView);
                }
            }
        });
        return itemView;
    }

    /**
     * Table-cell image shown as a 50dp square thumbnail keyed by the column id. Its layout
     * listener follows the signature rules without a hint view, and a readonly image with no
     * drawable becomes invisible and disabled.
     */
    public View createTableImageView(ItemDynamicTableCol aCol, final boolean blnReadonly) {
        int iPad = dpToPx(5);
        TableRow.LayoutParams rowParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        LayoutInflater inflater = LayoutInflater.from(this.context);
        View res = inflater.inflate(R.layout.fragment_dynamic_table_image_item, (ViewGroup) null, false);
        res.setLayoutParams(rowParams);
        res.setPadding(iPad, iPad, iPad, iPad);
        FrameLayout.LayoutParams imageViewParams = new FrameLayout.LayoutParams(dpToPx(50), dpToPx(50));
        final ImageView iv = (ImageView) res.findViewById(R.id.fragment_dynamic_table_image_item_ivImage);
        iv.setLayoutParams(imageViewParams);
        iv.setAdjustViewBounds(true);
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iv.setVisibility(View.VISIBLE);
        iv.setTag(R.id.tag_itemkey, aCol.getCol_id());
        iv.setTag(R.id.tag_item_isReadonly, Boolean.valueOf(blnReadonly));
        res.setTag(R.id.tag_image_view_main, iv);
        iv.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                boolean _isReadonly = false;
                if (v.getTag(R.id.tag_item_isReadonly) != null) {
                    _isReadonly = ((Boolean) v.getTag(R.id.tag_item_isReadonly)).booleanValue();
                }
                boolean _isHidden = false;
                if (v.getTag(R.id.tag_item_isHidden) != null) {
                    _isHidden = ((Boolean) v.getTag(R.id.tag_item_isHidden)).booleanValue();
                }
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onLayoutChange.isHidden=" + _isHidden);
                if (_isHidden) {
                    v.setVisibility(View.INVISIBLE);
                    v.setEnabled(false);
                } else if (_isReadonly) {
                    v.setVisibility(View.VISIBLE);
                    if (((ImageView) v).getDrawable() == null) {
                        v.setVisibility(View.INVISIBLE);
                        v.setEnabled(false);
                    }
                } else if (((ImageView) v).getDrawable() != null) {
                    v.setVisibility(View.VISIBLE);
                } else {
                    v.setVisibility(View.INVISIBLE);
                }
            }
        });
        // blnReadonly is captured when the view is built, so later changes to the readonly tag do
        // not enable or block clicks.
        res.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!blnReadonly && DynamicFormBuilder.this.listener != null) {
                    DynamicFormBuilder.this.listener.setTableImageOnClick(v);
                }
            }
        });
        return res;
    }

    /**
     * Creates a TextView with TableRow params. blnWarpContent gives wrap-content in both
     * directions. Otherwise the width matches the parent, with match-parent height when
     * enableMuliline is true and wrap-content height when it is false. A value of -1 leaves the
     * background unset and selects black text, and -1.0f selects size 16.
     */
    public TextView createTextView(Context context, String strvalue, boolean enableMuliline, boolean blnWarpContent, int iResBackgroundColor, float fontsize, int iResColor, int iPadding, boolean blnIsPasswordFormat) {
        TextView tv = new TextView(context);
        TableRow.LayoutParams params = null;
        if (blnWarpContent) {
            params = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        } else if (enableMuliline) {
            params = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
        } else {
            params = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        }
        tv.setPadding(iPadding, iPadding, iPadding, iPadding);
        if (iResBackgroundColor != -1) {
            tv.setBackgroundResource(iResBackgroundColor);
        }
        if (fontsize != -1.0f) {
            tv.setTextSize(fontsize);
        } else {
            tv.setTextSize(16.0f);
        }
        if (iResColor != -1) {
            tv.setTextColor(context.getResources().getColor(iResColor));
        } else {
            tv.setTextColor(context.getResources().getColor(R.color.Black));
        }
        tv.setLayoutParams(params);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setText(strvalue);
        // enableMuliline is passed straight to setSingleLine, so true gives a single-line view and
        // false a multi-line one.
        tv.setSingleLine(enableMuliline);
        if (blnIsPasswordFormat) {
            tv.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        return tv;
    }

    /**
     * Value view for single items: not focusable, grey text on white, 35-pixel side margins and
     * the item id as its untagged tag. It starts multi-line, and some types adjust it below.
     */
    public TextView createItemTextView(Context context, ItemDynamicItems aItemDynamicItems) {
        TextView tvValue = new TextView(context);
        TableRow.LayoutParams params = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        params.setMargins(35, 2, 35, 2);
        tvValue.setFocusable(false);
        tvValue.setFocusableInTouchMode(false);
        tvValue.setTag(aItemDynamicItems.getItem_id());
        tvValue.setTextSize(16.0f);
        tvValue.setLayoutParams(params);
        tvValue.setTextColor(context.getResources().getColor(R.color.C676767));
        tvValue.setSingleLine(false);
        tvValue.setBackgroundResource(R.color.White);
        // item types are matched by their ordinal
        int iType = aItemDynamicItems.getItem_type().ordinal();
        // Ordinals 8, 5 and 6 stay multi-line. Ordinal 2 gets tappable links and stays multi-line.
        // Ordinal 3 gets tappable links and keeps the earlier multi-line setting. Any other
        // ordinal keeps the defaults.
        switch (iType) {
            case 8:
                tvValue.setSingleLine(false);
                break;
            default:
                switch (iType) {
                    case 5:
                        tvValue.setSingleLine(false);
                        break;
                    case 2:
                        // The mask turns on all four auto-link kinds in Linkify: web,
                        // email, phone and map. LinkMovementMethod is needed so that the links can
                        // be tapped.
                        tvValue.setAutoLinkMask(Linkify.ALL);
                        tvValue.setMovementMethod(LinkMovementMethod.getInstance());
                        tvValue.setSingleLine(false);
                        break;
                    case 3:
                        tvValue.setAutoLinkMask(Linkify.ALL);
                        tvValue.setMovementMethod(LinkMovementMethod.getInstance());
                        break;
                    case 6:
                        tvValue.setSingleLine(false);
                        break;
                    default:
                        break;
                }
                break;
        }
        return tvValue;
    }

    /**
     * True while any table key is registered as loading.
     */
    public boolean hasLoadingTables() {
        return this.loadingTables.size() > 0;
    }

    public void setCallback(DynamicDataObject.DynamicDataListener listener) {
        this.listener = listener;
    }

    /**
     * Inflates the group layout into llContent, clears its data area and builds each section by
     * type. List sections add item views straight into the data area, while table, crosstab and
     * relevance sections add their own containers. Unknown types are skipped. Of the section
     * builders, only crosstab and relevance-object sections receive mapObjectIndex and lstObject.
     */
    public void buildGroupView(ItemDynamicGroup aItemDynamicGroup, LinearLayout llContent, HashMap mapObjectIndex, List lstObject) {
        LayoutInflater inflater = LayoutInflater.from(this.context);
        View res = inflater.inflate(R.layout.report_dynamicpage_data, (ViewGroup) null, false);
        llContent.addView(res);
        LinearLayout llData = (LinearLayout) res.findViewById(R.id.report_dynamicpage_data_llData);
        llData.setBackgroundResource(R.color.White);
        llData.removeAllViews();
        for (int i = 0; i < aItemDynamicGroup.getSections().size(); i++) {
            ItemDynamicSections.SectionType sectionType = aItemDynamicGroup.getSections().get(i).getSection_type();
            List<ItemDynamicItems> lstItem = aItemDynamicGroup.getSections().get(i).getItems();
            boolean blnIsTheLastItem = true;
            switch (sectionType) {
                case list:
                    for (int j = 0; j < lstItem.size(); j++) {
                        ItemDynamicItems aItemDynamicItems = lstItem.get(j);
                        // An item is last only when it ends the last section. With three sections
                        // and a list of four items in the third, only the fourth item gets the
                        // flag. Separators therefore still follow the final items of earlier list
                        // sections.
                        boolean blnLastItem = j == lstItem.size() - 1 && i == aItemDynamicGroup.getSections().size() - 1;
                        View viewItem = buildItemView(this.context, aItemDynamicItems, blnLastItem, mapObjectIndex, lstObject);
                        if (viewItem != null) {
                            llData.addView(viewItem);
                        }
                    }
                    break;
                case table:
                    // blnIsTheLastItem starts true for each section and is cleared for any section
                    // before the last.
                    if (i != aItemDynamicGroup.getSections().size() - 1) {
                        blnIsTheLastItem = false;
                    }
                    buildTableSection(this.context, llData, aItemDynamicGroup.getSections().get(i), blnIsTheLastItem);
                    break;
                case Crosstabs:
                    buildCrosstabsSection(this.context, llData, aItemDynamicGroup.getSections().get(i), i == aItemDynamicGroup.getSections().size() - 1, mapObjectIndex, lstObject);
                    break;
                case RelevanceObject:
                    buildRelevanceObjectSection(this.context, llData, aItemDynamicGroup.getSections().get(i), i == aItemDynamicGroup.getSections().size() - 1, mapObjectIndex, lstObject);
                    break;
                case RelevanceTable:
                    if (i != aItemDynamicGroup.getSections().size() - 1) {
                        blnIsTheLastItem = false;
                    }
                    buildRelevanceTableSection(this.context, llData, aItemDynamicGroup.getSections().get(i), blnIsTheLastItem);
                    break;
                default:
                    break;
            }
        }
    }

    public void setInitLoadState(DynamicDataObject.emInitLoadData InitLoadState) {
        this.initLoadState = InitLoadState;
    }

    /**
     * Applies an item's attributes to a built view in list order. is_hidden with Y masks or hides
     * the view according to aViewType and disables it. img_desc and img_file_id fill and reveal a
     * fixed-image layout, and can_copy records the item. Returns at once when the item has no
     * attributes.
     */
    public void applyItemAttrs(View v, ItemDynamicItems aItem, DynamicDataObject.ViewType aViewType) {
        List<ItemDynamicItemAttrs> lstAttrs = aItem.getItem_attrs();
        if (lstAttrs == null || lstAttrs.size() < 1) {
            return;
        }
        HashMap mapAttrs = new HashMap();
        for (ItemDynamicItemAttrs aItemDynamicItemAttrs : lstAttrs) {
            mapAttrs.put(aItemDynamicItemAttrs.getAttr_id(), aItemDynamicItemAttrs);
        }
        for (int i = 0; i < lstAttrs.size(); i++) {
            // The attribute id is mapped with getDynamicObjectAttr, and its code is traced before
            // the switch, so the mapping must give a non-null value for every id.
            DynamicDataObject.DynamicObjectAttr dynamicObjectAttr = DynamicDataObject.DynamicObjectAttr.getDynamicObjectAttr(lstAttrs.get(i).getAttr_id());
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "dynamicObjectAttr.getCode=" + dynamicObjectAttr.getCode());
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "dynamicObjectAttr.getAttr_value=" + lstAttrs.get(i).getAttr_value());
            switch (dynamicObjectAttr) {
                case is_hidden:
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "is_hidden = " + lstAttrs.get(i).getAttr_value());
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "aViewType = " + aViewType.name());
                    if (lstAttrs.get(i).getAttr_value().equalsIgnoreCase("Y")) {
                        switch (aViewType) {
                            // Text items keep their text but show it masked with the password
                            // transformation.
                            case editview: {
                                v.setTag(R.id.tag_item_isHidden, true);
                                TextView tvText = (TextView) v;
                                tvText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                                break;
                            }
                            case signature: {
                                // For signature and image views, v is the wrapper, so the
                                // ImageView comes from tag_image_view_main. v must therefore have
                                // been built by createSignatureView or createImageItemView.
                                ImageView iv = (ImageView) v.getTag(R.id.tag_image_view_main);
                                iv.setTag(R.id.tag_item_isHidden, true);
                                TextView hits_txt = (TextView) iv.getTag(R.id.tag_image_view_text);
                                iv.setVisibility(View.INVISIBLE);
                                if (hits_txt != null) {
                                    hits_txt.setVisibility(View.VISIBLE);
                                    hits_txt.setText(R.string.dynamicpage_image_hint_hidden);
                                }
                                break;
                            }
                            case imageview: {
                                ImageView iv = (ImageView) v.getTag(R.id.tag_image_view_main);
                                iv.setTag(R.id.tag_item_isHidden, true);
                                ImageView ivDel = (ImageView) iv.getTag(R.id.tag_image_view_delicon);
                                TextView hits_txt = (TextView) iv.getTag(R.id.tag_image_view_text);
                                iv.setVisibility(View.INVISIBLE);
                                if (ivDel != null) {
                                    ivDel.setVisibility(View.GONE);
                                }
                                if (hits_txt != null) {
                                    hits_txt.setText(R.string.dynamicpage_image_hint_hidden);
                                    hits_txt.setVisibility(View.VISIBLE);
                                }
                                break;
                            }
                            case textview: {
                                v.setTag(R.id.tag_item_isHidden, true);
                                TextView tv = (TextView) v;
                                // Removes only the right compound drawable, keeping left, top and
                                // bottom, and masks the text.
                                tv.setCompoundDrawables(tv.getCompoundDrawables()[0], tv.getCompoundDrawables()[1], null, tv.getCompoundDrawables()[3]);
                                tv.setTransformationMethod(PasswordTransformationMethod.getInstance());
                                break;
                            }
                            case fileitem: {
                                // File views are hidden through their file box. If the box tag is
                                // missing, nothing is marked and the view is only disabled below.
                                LinearLayout llImage = (LinearLayout) v.getTag(R.id.tag_file_view_main_obj);
                                if (llImage != null) {
                                    ImageView ivDel = (ImageView) llImage.getTag(R.id.tag_file_view_delicon_obj);
                                    TextView hits_txt = (TextView) llImage.getTag(R.id.tag_file_view_hint_obj);
                                    llImage.setTag(R.id.tag_item_isHidden, true);
                                    llImage.setVisibility(View.INVISIBLE);
                                    if (ivDel != null) {
                                        ivDel.setVisibility(View.GONE);
                                    }
                                    if (hits_txt != null) {
                                        hits_txt.setVisibility(View.GONE);
                                        hits_txt.setText(R.string.dynamicpage_image_hint_hidden);
                                    }
                                    v.setTag(R.id.tag_item_isHidden, true);
                                }
                                break;
                            }
                            default:
                                v.setTag(R.id.tag_item_isHidden, true);
                                break;
                        }
                        // Every hidden view is disabled, including wrappers whose inner views were
                        // hidden.
                        v.setEnabled(false);
                    }
                    break;
                case img_desc: {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "tag_fixed_key = " + aItem.getItem_id());
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "tag_fixed_type = " + lstAttrs.get(i).getAttr_value());
                    // The views are found by id, so only fixed-image layouts are affected; other
                    // views lack these children and are left alone. A non-empty description is
                    // shown, while an empty or null one hides the caption.
                    TextView tvText = (TextView) v.findViewById(R.id.fragment_dynamic_fixed_image_tvText);
                    LinearLayout llText = (LinearLayout) v.findViewById(R.id.fragment_dynamic_fixed_image_llText);
                    if (tvText != null && llText != null) {
                        if (lstAttrs.get(i).getAttr_value() != null && !lstAttrs.get(i).getAttr_value().equalsIgnoreCase("")) {
                            tvText.setText(lstAttrs.get(i).getAttr_value());
                            llText.setVisibility(View.VISIBLE);
                        } else {
                            llText.setVisibility(View.GONE);
                        }
                    }
                    break;
                }
                case img_file_id: {
                    ImageView iv = (ImageView) v.findViewById(R.id.fragment_dynamic_fixed_image_ivImage);
                    LinearLayout llImage = (LinearLayout) v.findViewById(R.id.fragment_dynamic_fixed_image_llImage);
                    if (iv != null && llImage != null) {
                        if (lstAttrs.get(i).getAttr_value() != null && !lstAttrs.get(i).getAttr_value().equalsIgnoreCase("")) {
                            // The file id is stored on the ImageView and its container made
                            // visible. buildItemView asks the listener to load the image only
                            // while the container is visible.
                            iv.setTag(R.id.tag_fixed_img_file_id, lstAttrs.get(i).getAttr_value());
                            llImage.setVisibility(View.VISIBLE);
                        } else {
                            llImage.setVisibility(View.GONE);
                        }
                    }
                    break;
                }
                case can_copy:
                    // collectCopyableItem checks the attribute map again, so the value must also
                    // be Y there for the id to be recorded.
                    collectCopyableItem(aItem);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Gives the same result as hasLoadingTables.
     */
    public boolean isLoadingTables() {
        return hasLoadingTables();
    }
}
