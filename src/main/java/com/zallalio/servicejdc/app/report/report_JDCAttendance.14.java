package com.zallalio.servicejdc.app.report;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.item.ItemAppCacheData.TypeForCDData;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.info.item.ItemDynamicObject;
import com.zallalio.servicejdc.app.info.item.ItemDynamicSections;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTable;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableRow;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility.TraceType;
import com.zallalio.servicejdc.app.widget.DialogFactory;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.zallalio.servicejdc.app.report.ActivityResultListener;

public class report_JDCAttendance extends AppBaseActivity implements ActivityResultListener{
	public static final String TAG;
	private Context mContext;
	private Button btnPrev,btnNext,btnPreview,btnSend;
	
	private TextView tvNew;
	private DynamicDataObject dynamicDataObject;
	
	private AppMain appMain;
	private List<ItemDynamicObject> lstObject = new ArrayList<ItemDynamicObject>();
	public enum emProcLoading
	{
	 setUpBatchTable,showEidtBatchView
	}
	
	private HashMap<String, ItemDynamicTable> mapTableValue = new HashMap<String, ItemDynamicTable>();
	private Map<String, List<ItemFormAttach>> mapTableAttach = new HashMap<String, List<ItemFormAttach>>();
	private Map<String, List<ItemAppFile>> mapTableItemAppFile = new HashMap<String, List<ItemAppFile>>();
	private Dialog alertdig;
	private HashMap<String, Integer> mapObjectIdx = new HashMap<String, Integer>();
	private boolean isDataUpdate=false;
	/**
	 * Rebuilds one batch table from the cache on a background thread, then applies the result on
	 * the UI thread. With isBatchRecovery the saved row is reopened for editing; otherwise the
	 * table's values, attachments and files are merged into the activity's maps and the batch
	 * cache is cleared.
	 */
	private void setUpBatchTable(final boolean isBatchRecovery) {
		TraceUtility.traceData(TraceType.verbose, TAG, "setUpBatchTable Start");
		showLocalLoading(emProcLoading.setUpBatchTable);
		// Cache reading and string conversion run off the UI thread; every view or
		// DynamicDataObject call is posted back through runOnUiThread.
		Thread tb = new Thread() {
			@Override
			public void run() {
				ItemDynamicSections mItemDynamicSectionTemp=null;
				ItemDynamicTableRow mItemDynamicTableRow = null;
				List<ItemAppFile> lstItemAppFile=null;
				// These locals shadow the activity's fields of the same names; the fields are only
				// written further down, one table at a time.
				Map<String, List<ItemFormAttach>> mapTableAttach=new HashMap<String, List<ItemFormAttach>>();
				Map<String, List<ItemAppFile>> mapTableItemAppFile=new HashMap<String, List<ItemAppFile>>();
				HashMap<String, ItemDynamicTable> mapTableValue = new HashMap<String, ItemDynamicTable>();
				// Each cached entry is keyed by its tid; a later entry with the same tid replaces
				// the earlier one, and unknown tids are ignored.
				List<ItemAppTransation> lstItem = appMain.getCacheData(report_dynamicpage_batch.class.getSimpleName(), TypeForCDData.batch, 0);
				for (ItemAppTransation item : lstItem) {
				TraceUtility.traceData(TraceType.verbose, TAG, "item.getTid() = " + item.getTid());
					
				if (item.getTid().equalsIgnoreCase("BUNDLE_DYNAMIC_TABLE_ROW_VALUE"))
						{
							   mItemDynamicTableRow = ItemDynamicTableRow.convStringToItem(item.getTdata());
						}else if (item.getTid().equalsIgnoreCase("BUNDLE_DYNAMIC_SECTION"))
							   mItemDynamicSectionTemp = ItemDynamicSections.convStringToItem(item.getTdata());
						else if (item.getTid().equalsIgnoreCase("BUNDLE_F_TableImageData")) {
							   mapTableAttach = ItemFormAttach.convStringToMapList(item.getTdata());
						}else if(item.getTid().equalsIgnoreCase("BUNDLE_F_ItemAppFile")){
							lstItemAppFile = ItemAppFile.convStringToList(item.getTdata());
						}else if(item.getTid().equalsIgnoreCase("BUNDLE_F_TableItemAppFile")){
							mapTableItemAppFile = ItemAppFile.convStringToMapList(item.getTdata());
						}
						else if (item.getTid().equals("BUNDLE_F_DATA_ADD")) {
							       mapTableValue = ItemDynamicTable.convStringToMap(item.getTdata());
						}
				}
					
				// The cached batch must hold a BUNDLE_DYNAMIC_SECTION entry; without one the
				// section is still null here and this line throws on the worker thread.
				final String finalStrTableSN = mItemDynamicSectionTemp.getSection_sn();
						
				// Recovery leaves the activity's maps unchanged and hands the whole cached maps to
				// the edit view.
				if (isBatchRecovery) {//不是新建的
					// Copies into final locals so the anonymous Runnable can capture them.
					final Map<String, List<ItemAppFile>> finalMapTableItemAppFile_b = mapTableItemAppFile;
					final Map<String, List<ItemFormAttach>> finalMapTableAttach_b = mapTableAttach;
					final HashMap<String, ItemDynamicTable> finalMapTableValue_b = mapTableValue;
					final ItemDynamicTableRow finalMItemDynamicTableRow_b = mItemDynamicTableRow;
					((Activity) mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ItemDynamicSections mItemDynamicSection = dynamicDataObject.getTableSection(finalStrTableSN);
							dynamicDataObject.reCheckTableData(mItemDynamicSection, finalMapTableValue_b.get(finalStrTableSN));
							showEidtBatchView(true, finalMItemDynamicTableRow_b, mItemDynamicSection, false, false, false, "0", finalMapTableValue_b,finalMapTableAttach_b,finalMapTableItemAppFile_b);		
							closeLocalLoading(emProcLoading.setUpBatchTable);
						}
					});
							   
				}else {
					TraceUtility.traceData(TraceType.verbose, TAG, "mapTableAttach.size()="+mapTableAttach.size());
					
					   // add the cached files that the table's file list does not hold yet
					   if(lstItemAppFile!=null){
						   List<ItemAppFile> lstTableAttach;
						   if(mapTableItemAppFile.containsKey(finalStrTableSN)){
							   lstTableAttach = mapTableItemAppFile.get(finalStrTableSN);
						   }else{
							   lstTableAttach = new ArrayList<ItemAppFile>();
						   }
						   TraceUtility.traceData(TraceType.verbose, TAG, "lstItemAppFile.size=" + lstItemAppFile.size());
						   for (ItemAppFile obj : lstItemAppFile) {
							   boolean isExit = false;
							   // Duplicates are found by file id, ignoring case, so a cached file
							   // already listed for this table is not added a second time.
							   for(int i = 0; i < lstTableAttach.size(); i++){
								   if(lstTableAttach.get(i).getFile_id().equalsIgnoreCase(obj.getFile_id())){
									   isExit = true;break;
								   }
							   }//for
							   TraceUtility.traceData(TraceType.verbose, TAG, "isExit="+isExit);
							   if (!isExit) {
								   lstTableAttach.add(obj);
							   }
							   if(lstTableAttach.contains(obj))
								   TraceUtility.traceData(TraceType.verbose, TAG, "lstTableAttach.contains(obj)="+lstTableAttach.contains(obj));
						   }//for
						   TraceUtility.traceData(TraceType.verbose, TAG, "ADD_lstTableAttach.size()="+lstTableAttach.size());
						   // Stores the merged list back, which also creates the table's entry
						   // when it had none.
						   mapTableItemAppFile.put(finalStrTableSN, lstTableAttach);
					   }
					   TraceUtility.traceData(TraceType.verbose, TAG, "mapTableItemAppFile.size()="+mapTableItemAppFile.size());
					// Only the entry for this table's section number is copied; if the cache lacks
					// that key, null is stored under it.
					report_JDCAttendance.this.mapTableValue.put(finalStrTableSN, mapTableValue.get(finalStrTableSN));
					report_JDCAttendance.this.mapTableAttach.put(finalStrTableSN, mapTableAttach.get(finalStrTableSN));
					report_JDCAttendance.this.mapTableItemAppFile.put(finalStrTableSN,mapTableItemAppFile.get(finalStrTableSN));
					final ItemDynamicSections finalMItemDynamicSections_b = mItemDynamicSectionTemp;
					final HashMap<String, ItemDynamicTable> finalMapTableValue = mapTableValue;
					((Activity) mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dynamicDataObject.updateTable(finalMItemDynamicSections_b, finalMapTableValue);
							// Set before the totals and cache clear so the page counts as changed
							// even if nothing else is edited.
							isDataUpdate = true;
							dynamicDataObject.setCountTotal(finalStrTableSN, finalMapTableValue, mapObjectIdx, lstObject, null);
							// The cache is cleared only after the table has been applied to the
							// view, so a failure earlier in this runnable leaves the batch data
							// recoverable.
							clearBatchTableCache();
							closeLocalLoading(emProcLoading.setUpBatchTable);
						}
					});
				}
			}
		};
		tb.start();
		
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

	


	/**
	 * Offers Open and Save for one attached file through a centred list dialog; keys 0 and 1 are
	 * what handler_AttachFile receives.
	 */
	private void showAttachAction(Context context,ItemAppFile itemFormAttach) {
		String title = getResources().getString(R.string.schedule_jobadd_attached);  
		// The list is built as a JSON string with single-quoted values, so a file id or label
		// containing a quote changes the parsed items.
		String strJson = "[{'key':'0','subject':'"+getResources().getString(R.string.msg_AttachFileAction_Open)+"','showData':'"+itemFormAttach.getFile_id()+"'},{'key':'1','subject':'"+getResources().getString(R.string.msg_AttachFileAction_Save)+"','showData':'"+itemFormAttach.getFile_id()+"'}]";
		List<ItemListData> lstItem = ItemListData.convStringToList(strJson);

		// Returns without opening a second dialog while one is still showing.
		if (alertdig != null && alertdig.isShowing())
			return;
		DialogFactory dialogFactory = new DialogFactory();
		alertdig = dialogFactory.createListDialogGravity(context, title, lstItem,
				handler_AttachFile, false, true, Gravity.CENTER);
		alertdig.show();

	}
	
}
