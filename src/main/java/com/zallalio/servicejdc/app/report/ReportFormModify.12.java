package com.zallalio.servicejdc.app.report;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import com.zallalio.servicejdc.app.report.AttachmentListener;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.item.ItemAppCacheData;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.info.item.ItemDynamicObject;
import com.zallalio.servicejdc.app.info.item.ItemDynamicSections;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTable;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableRow;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.DialogFactory;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import com.zallalio.servicejdc.app.report.ActivityResultListener;

public class ReportFormModify extends AppBaseActivity implements
		ActivityResultListener, AttachmentListener {

	public static final String TAG;

	private AppMain appMain;
	private Context mContext;

	private DynamicDataObject dynamicDataObject;
	
	private HashMap<String, ItemDynamicTable> mapTableValue = new HashMap<String, ItemDynamicTable>();
	private HashMap<String, Integer> mapObjectIdx = new HashMap<String, Integer>();
	private List<ItemDynamicObject> lstObject = new ArrayList<ItemDynamicObject>();

	private Map<String, List<ItemFormAttach>> mapTableAttach = new HashMap<String, List<ItemFormAttach>>();
	private HashMap<String, ItemFormAttach> mapFormAttachAdd = new HashMap<String, ItemFormAttach>();
	private HashMap<String, ItemAppFile> mapItemAppFileAdd = new HashMap<String, ItemAppFile>();


	private Map<String, List<ItemAppFile>> mapTableItemAppFile = new HashMap<String, List<ItemAppFile>>();

	private TextView tvNew;
	
	private Button btnPrev;
	private Button btnNext;
	private Button btnPreview;
	private Button btnSend;

	private Dialog alertdig;

	private boolean isDataUpdate = false;

	/**
	 * Identifies which operation owns the local loading indicator, so open and close calls pair
	 * up.
	 */
	public enum emProcLoading{
		setUpBatchTable,
		showEidtBatchView
	}

	/**
	 * Restores a batch table saved under the batch page's cache key. The loading indicator opened
	 * here is closed on the UI thread by whichever branch runs.
	 */
	private void setUpBatchTable(final boolean isBatchRecovery) {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setUpBatchTable Start");
		showLocalLoading(emProcLoading.setUpBatchTable);
		new Thread(){
			@Override
			public void run() {
				ItemDynamicTableRow finalMItemDynamicTableRow_b = null;
				ItemDynamicSections finalMItemDynamicSections_b = null;
				HashMap<String, ItemDynamicTable> MapTableValue_b = new HashMap<>();
				List<ItemAppFile> lstItemAppFile = null;
				Map<String, List<ItemFormAttach>> mapTableAttach = new HashMap<>();
				Map<String, List<ItemAppFile>> mapTableItemAppFile = new HashMap<String, List<ItemAppFile>>();
				List<ItemAppTransation> lstTrans = appMain.getCacheData(report_dynamicpage_batch.class.getSimpleName(), ItemAppCacheData.TypeForCDData.batch, 0);
				// Items are applied in cache order; for the replacing kinds (row, section, table
				// data, attach maps, file list) the last matching item wins.
				for(ItemAppTransation item : lstTrans){
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "item.getTid() = " + item.getTid());
					if(item.getTid().equalsIgnoreCase("BUNDLE_DYNAMIC_TABLE_ROW_VALUE")){
						finalMItemDynamicTableRow_b = ItemDynamicTableRow.convStringToItem(item.getTdata());
					} else if(item.getTid().equalsIgnoreCase("BUNDLE_DYNAMIC_SECTION")){
						finalMItemDynamicSections_b = ItemDynamicSections.convStringToItem(item.getTdata());
					} else if(item.getTid().equalsIgnoreCase("BUNDLE_F_TableImageData")){
						mapTableAttach = ItemFormAttach.convStringToMapList(item.getTdata());
					} else if(item.getTid().equalsIgnoreCase("BUNDLE_F_ItemAppFile")){
						lstItemAppFile = ItemAppFile.convStringToList(item.getTdata());
					} else if(item.getTid().equalsIgnoreCase("BUNDLE_F_TableItemAppFile")){
						mapTableItemAppFile = ItemAppFile.convStringToMapList(item.getTdata());
					} else if(item.getTid().equals("BUNDLE_F_DATA_ADD")){
						MapTableValue_b = ItemDynamicTable.convStringToMap(item.getTdata());
					} else if(item.getTid().equals("BUNDLE_F_IMG_ADD")){
						HashMap<String, ItemFormAttach> mapImgAdd = ItemFormAttach.convStringToMap(item.getTdata());
						// Image additions are merged, not replaced: a key already present keeps
						// its existing attachment, so for duplicate keys the first value wins,
						// whether it came from an earlier cache item or from an earlier batch.
						if(mapFormAttachAdd == null){
							mapFormAttachAdd = mapImgAdd;
						} else {
							if(mapImgAdd != null){
								Iterator<?> iter = mapImgAdd.entrySet().iterator();
								while (iter.hasNext()) {
									Map.Entry<String, ItemFormAttach> entry = (Map.Entry<String, ItemFormAttach>) iter.next();
									String key = (String) entry.getKey();
									if(!mapFormAttachAdd.containsKey(key)){
										mapFormAttachAdd.put(key, mapImgAdd.get(key));
									}
								}
							}
						}
					} else if(item.getTid().equals("BUNDLE_F_FILE_ADD")){
						HashMap<String, ItemAppFile> mapFileAdd = ItemAppFile.convStringToMap(item.getTdata());
						// Same first-wins merge as the image map; a null field is only replaced,
						// never merged into.
						if(mapItemAppFileAdd == null){
							mapItemAppFileAdd = mapFileAdd;
						} else {
							if(mapFileAdd != null){
								Iterator<?> iter = mapFileAdd.entrySet().iterator();
								while (iter.hasNext()) {
									Map.Entry<String, ItemAppFile> entry = (Map.Entry<String, ItemAppFile>) iter.next();
									String key = (String) entry.getKey();
									if(!mapItemAppFileAdd.containsKey(key)){
										mapItemAppFileAdd.put(key, mapFileAdd.get(key));
									}
								}
							}
						}
					}

				}
				// Throws NullPointerException if no cached item carried BUNDLE_DYNAMIC_SECTION,
				// since the section serial is read unconditionally; every later lookup is keyed by
				// this serial.
				final String finalStrTableSN_b = finalMItemDynamicSections_b.getSection_sn();
				// Recovery reopens the batch editor with the cached row and maps; otherwise the
				// cached table is merged into the form directly and marked as updated.
				if(isBatchRecovery){
					final HashMap<String, ItemDynamicTable> finalMapTableValue_b = MapTableValue_b;
					final ItemDynamicTableRow finalMItemDynamicTableRow_b1 = finalMItemDynamicTableRow_b;
					final Map<String, List<ItemFormAttach>> finalMapTableAttach_b = mapTableAttach;
					final Map<String, List<ItemAppFile>> finalMapTableItemAppFile_b = mapTableItemAppFile;
					((Activity) mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The section is looked up again from the current form rather than
							// using the cached copy, so the editor works on the live section
							// object.
							ItemDynamicSections itemDynamicSections = dynamicDataObject.getTableSection(finalStrTableSN_b);
							dynamicDataObject.reCheckTableData(itemDynamicSections, finalMapTableValue_b.get(finalStrTableSN_b));
							showEidtBatchView(true, finalMItemDynamicTableRow_b1, itemDynamicSections, false, false, false, "0", finalMapTableValue_b, finalMapTableAttach_b, finalMapTableItemAppFile_b);
							// The loading indicator is closed only after the editor is shown; an
							// exception earlier on the worker thread leaves it open.
							closeLocalLoading(emProcLoading.setUpBatchTable);
						}
					});
				} else {
					List<ItemAppFile> lstTableAttach = null;
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mapTableAttach.size()=" + mapTableAttach.size());
					// Without a cached file list, the table's file map entry is left exactly as
					// decoded from the cache.
					if(lstItemAppFile != null){
						if(mapTableItemAppFile.containsKey(finalStrTableSN_b)){
							lstTableAttach = mapTableItemAppFile.get(finalStrTableSN_b);
						} else {
							lstTableAttach = new ArrayList<ItemAppFile>();
						}

						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "lstItemAppFile.size=" + lstItemAppFile.size());
						for(ItemAppFile obj : lstItemAppFile){
							boolean isExit = false;
							// Deduplicates by file id, ignoring case: a cached file whose id
							// matches one already in the table list is not added again. For
							// example, an existing list [A, b] plus cached [B, C] gives [A, b, C].
							for(int i = 0; i < lstTableAttach.size(); i++){
								if(lstTableAttach.get(i).getFile_id().equalsIgnoreCase(obj.getFile_id())){
									isExit = true;
									break;
								}
							}
							TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isExit=" + isExit);
							if(!isExit){
								lstTableAttach.add(obj);
							}
							if(lstTableAttach.contains(obj)){
								TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "lstTableAttach.contains(obj)=" + lstTableAttach.contains(obj));
							}
						}
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ADD_lstTableAttach.size()=" + lstTableAttach.size());
						mapTableItemAppFile.put(finalStrTableSN_b, lstTableAttach);
					}

					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mapTableItemAppFile.size()=" + mapTableItemAppFile.size());

					// Only the entries for this one section are copied into the activity's maps;
					// the rest of the cached maps are discarded. A missing key stores null for
					// that section.
					mapTableValue.put(finalStrTableSN_b, MapTableValue_b.get(finalStrTableSN_b));
					ReportFormModify.this.mapTableAttach.put(finalStrTableSN_b, mapTableAttach.get(finalStrTableSN_b));
					ReportFormModify.this.mapTableItemAppFile.put(finalStrTableSN_b, mapTableItemAppFile.get(finalStrTableSN_b));

					final ItemDynamicSections finalMItemDynamicSections_b1 = finalMItemDynamicSections_b;
					final HashMap<String, ItemDynamicTable> finalMapTableValue_b1 = MapTableValue_b;

					((Activity) mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dynamicDataObject.updateTable(finalMItemDynamicSections_b1, finalMapTableValue_b1);
							// Set before the totals are recomputed, so the form counts as changed
							// even if the count update fails.
							isDataUpdate = true;
							dynamicDataObject.setCountTotal(finalStrTableSN_b, finalMapTableValue_b1, mapObjectIdx, lstObject, null);
							closeLocalLoading(emProcLoading.setUpBatchTable);
						}
					});
				}
			}
		}.start();
	}

	private void setView() {
		btnPrev = (Button) findViewById(R.id.report_dynamicpage_btnPrev);
		btnNext = (Button) findViewById(R.id.report_dynamicpage_btnNext);
		btnPreview = (Button) findViewById(R.id.report_dynamicpage_btnPreview);
		btnSend = (Button) findViewById(R.id.report_dynamicpage_btnSend);

		tvLeft.setText(R.string.btnCancel);
		ivHeadLeft.setVisibility(View.INVISIBLE);
		tvLeft.setVisibility(View.VISIBLE);

		tvRight.setText(R.string.report_form_cache);
		ivHeadRight.setVisibility(View.INVISIBLE);
		tvRight.setVisibility(View.VISIBLE);

		tvNew = (TextView) findViewById(R.id.report_dynamicpage_tvNew);
	}

	private void showAttachAction(Context context, ItemAppFile obj){
		String subject = getResources().getString(R.string.schedule_jobadd_attached);
		// The option list is built as a JSON-like string; a file id containing a quote would break
		// parsing, since it is inserted unescaped.
		String strListData = "[{'key':'0','subject':'"+getResources().getString(R.string.msg_AttachFileAction_Open)+"','showData':'"+obj.getFile_id()+"'},"
				+ "{'key':'1','subject':'"+getResources().getString(R.string.msg_AttachFileAction_Save)+"','showData':'"+obj.getFile_id()+"'}"
				+ "]";

		List<ItemListData> lstListData = ItemListData.convStringToList(strListData);

		// Only one action dialog at a time: a tap while one is still showing is ignored rather
		// than stacking a second dialog.
		if(alertdig != null) {
			if(alertdig.isShowing()) {
				return;
			}
		}

		alertdig = new DialogFactory().createListDialogGravity(context, subject, lstListData,
				handler_AttachFile, false, true, Gravity.CENTER);
		alertdig.show();
	}

}
