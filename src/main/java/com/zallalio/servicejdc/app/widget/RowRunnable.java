/*
 * Builds one table row from row r of thread.table and appends it to thread.tableLayout, reading
 * everything else it needs (context, layout params, flag, builder, sections, maxWidth) from the
 * RowLoaderThread it was given. run first adds an optional numbering cell and then one cell per
 * column, choosing by column type between an image cell, a file cell and a plain text view. Image
 * and file cells are tagged with their column id and then handed to builder.listener, when it is
 * set, with thread.sections.getSection_sn() and the column value.
 */
package com.zallalio.servicejdc.app.widget;

import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableRow;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

/**
 * Builds and adds one TableRow on the UI thread, because views may only be changed there.
 */
class RowRunnable implements Runnable {
	/**
	 * Source of every input to run; nothing is copied from it at construction, so run sees its
	 * fields as they are when the UI thread executes this runnable.
	 */
	final RowLoaderThread thread;
	/**
	 * Index into thread.table.getTb_row(); it must be in range when run executes, or get throws,
	 * and it is also shown as r + 1 in the numbering cell.
	 */
	final int r;
RowRunnable(RowLoaderThread thread, int r) {
	super();
	this.thread = thread;
	this.r = r;
}
public void run() {
	ItemDynamicTableRow mItemDynamicTableRow;
	TableRow tr;
	mItemDynamicTableRow = thread.table.getTb_row().get(r);
	// A new TableRow is built on each run; SHOW_DIVIDER_MIDDLE draws the divider only between
	// cells, not before the first or after the last.
	tr = new TableRow(thread.context);
	tr.setBackgroundResource(R.color.White);
	tr.setLayoutParams(thread.params);
	tr.setDividerDrawable(thread.context.getResources().getDrawable(R.drawable.divider_row));
	tr.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

	// Unless flag is "N", a leading cell shows the 1-based row number, so row index 0 displays
	// "1".
	if (!AppUtility.isStringEqualsIgnoreCase("N", thread.flag)) {
		LinearLayout l = new LinearLayout(thread.context);
		tr.addView(l);
		thread.builder.addTextCell(l, String.valueOf(r + 1));
	}

	// Cells are added in column-list order, one per column; an empty column list yields a row
	// holding only the numbering cell, or nothing if flag is "N".
	for (int intC = 0; intC < mItemDynamicTableRow.getRow_col().size(); intC++) {
		String col_showvalue = mItemDynamicTableRow.getRow_col().get(intC).getCol_showvalue();
		// A column counts as hidden only when its flag is "Y", compared without case.
		boolean col_isHidden = mItemDynamicTableRow.getRow_col().get(intC).getCol_isHidden().equalsIgnoreCase("Y");

		TraceUtility.traceData(TraceUtility.TraceType.verbose,DynamicFormBuilder.TAG,
                "mItemDynamicTableRow.getRow_col().get(intC).getCol_type()= "
                        + mItemDynamicTableRow.getRow_col().get(intC).getCol_type().getName());
		if (mItemDynamicTableRow.getRow_col().get(intC).getCol_type() == ItemDynamicItems.ItemType.ImageItem) {
			// The returned container carries the inner ImageView under tag_image_view_main, which
			// the lines below depend on; the column id tag lets the cell be matched to its column
			// later.
			View lvItemLayout = thread.builder.createTableImageView(mItemDynamicTableRow.getRow_col().get(intC), col_isHidden);
			lvItemLayout.setTag(R.id.tag_itemkey, mItemDynamicTableRow.getRow_col().get(intC).getCol_id());
            // The image view is read from a tag set by createTableImageView; it carries source and
            // value so later handlers can identify the image.
            ImageView ivFrom = (ImageView) lvItemLayout.getTag(R.id.tag_image_view_main);
            String source = mItemDynamicTableRow.getRow_col().get(intC).getCol_itemsource();
            ivFrom.setTag(R.id.tag_item_source,source );
            TraceUtility.traceData(TraceUtility.TraceType.info,DynamicFormBuilder.TAG, "showTable.表格圖片欄位 tag 設定完成 → item_source = " + source);

            String value = mItemDynamicTableRow.getRow_col().get(intC).getCol_value();
            ivFrom.setTag(R.id.tag_item_value, value);
            TraceUtility.traceData(TraceUtility.TraceType.info, DynamicFormBuilder.TAG, "showTable.表格圖片欄位 tag 設定完成 → item_value = " + value);

            tr.addView(lvItemLayout);
			// Listener calls happen after the view is placed in the row, so the listener receives
			// a view already attached to its parent.
			if(thread.builder.listener != null)  thread.builder.listener.showTableImageItem(lvItemLayout, thread.sections.getSection_sn(), mItemDynamicTableRow.getRow_col().get(intC).getCol_value(), false);
		}
		else if (mItemDynamicTableRow.getRow_col().get(intC).getCol_type() == ItemDynamicItems.ItemType.FileItem) {
			// File cells follow the image path (id tag, add to row, listener call with false), but
			// they also receive maxWidth so their size is bounded like text cells.
			View lvFileLayout = thread.builder.createTableFileView(mItemDynamicTableRow.getRow_col().get(intC), col_isHidden,thread.maxWidth);
			lvFileLayout.setTag(R.id.tag_itemkey, mItemDynamicTableRow.getRow_col().get(intC).getCol_id());
			tr.addView(lvFileLayout);
			if(thread.builder.listener != null)  thread.builder.listener.showTableFileItem(lvFileLayout, thread.sections.getSection_sn(), mItemDynamicTableRow.getRow_col().get(intC).getCol_value(), false);
		}
		else {
			// Every other type, including ones not tested below, becomes a text view showing
			// col_showvalue, while image and file listeners receive col_value instead.
			TextView tv = thread.builder.createTextView(thread.context, col_showvalue, false, false, -1, (float)-1.0, R.color.C676767, 20,col_isHidden);
            tv.setTag(R.id.tag_itemkey, mItemDynamicTableRow.getRow_col().get(intC).getCol_id());
            tr.addView(tv);
			// Width is capped so one long text cannot widen the table past maxWidth.
			tv.setMaxWidth(thread.maxWidth);

			// Only single- and multi-line text columns make links, addresses and numbers
			// clickable.
			if(mItemDynamicTableRow.getRow_col().get(intC).getCol_type() == ItemDynamicItems.ItemType.SingleText
               || mItemDynamicTableRow.getRow_col().get(intC).getCol_type() == ItemDynamicItems.ItemType.MutliText ) {
				tv.setAutoLinkMask(Linkify.ALL);
				tv.setMovementMethod(LinkMovementMethod.getInstance());
			}
		}
	}

	// The row joins the table only after every cell has been added.
	thread.tableLayout.addView(tr);
}}
