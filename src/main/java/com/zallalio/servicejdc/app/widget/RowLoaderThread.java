/*
 * Feeds table rows to the UI thread one at a time, so a large table is built without blocking it,
 * then tells the builder that loading of the section has finished.
 */
package com.zallalio.servicejdc.app.widget;

import android.app.Activity;
import android.content.Context;
import android.widget.TableLayout;

import com.zallalio.servicejdc.app.info.item.ItemDynamicSections;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTable;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

class RowLoaderThread extends Thread{
final DynamicFormBuilder builder;
final Context context;
final ItemDynamicSections sections;
final ItemDynamicTable table;
final TableLayout tableLayout;
final TableLayout.LayoutParams params;
final String flag;
final int maxWidth;

RowLoaderThread(DynamicFormBuilder builder, ItemDynamicTable table, Context context,
		 TableLayout.LayoutParams params, String flag, ItemDynamicSections sections, int maxWidth, TableLayout tableLayout) {
	super();
	this.builder = builder;
	this.maxWidth = maxWidth;
	this.context = context;
	this.sections = sections;
	this.table = table;
	this.params = params;
	this.flag = flag;
	this.tableLayout = tableLayout;
}

@Override
public void run() {
	for (int r = 0; r < table.getTb_row().size(); r++) {
		// Pauses another 100 ms before rows 0, 50, 100 and so on, on top of the 100 ms after every
		// row; 120 rows take about 12.3 s.
		if (r % 50 == 0) { try { Thread.sleep(100); } catch (InterruptedException e) { TraceUtility.traceStackTrace(e); } }
		((Activity) context).runOnUiThread(new RowRunnable(this,r));
		try { Thread.sleep(100); } catch (InterruptedException e) { TraceUtility.traceStackTrace(e); }
	}
	// Runs on this worker thread right after the last row is posted.
	builder.closeLocalLoading( sections.getSection_sn());
}}
