package com.zallalio.servicejdc.app.schedule;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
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
import com.zallalio.servicejdc.app.report.report_dynamicpage_batch;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.DialogFactory;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import app.attach.AttachImageHost;
import app.dialog.LocationCallback2;

public class schedule_dynamicpage_flow extends AppBaseActivity implements LocationCallback2,AttachImageHost {
	public static final String TAG = schedule_dynamicpage_flow.class.getSimpleName();

	private AppMain appMain;
	private ImageView ivDelForm;
	private Button btnPrev;
	private Button btnNext;
	private Button btnPreview;
	private Button btnSend;
	private TextView tvNew;
	private Context mContext;
	private Dialog alertdig;

	private HashMap<String, ItemDynamicTable> mapTableValue = new HashMap<String, ItemDynamicTable>();
	private HashMap<String, Integer> mapObjectIdx = new HashMap<String, Integer>();
	private List<ItemDynamicObject> lstObject = new ArrayList<ItemDynamicObject>();
	private DynamicDataObject dynamicDataObject;
	private Map<String, List<ItemFormAttach>> mapTableAttach = new HashMap<String, List<ItemFormAttach>>();
	private Map<String, List<ItemAppFile>> mapTableItemAppFile = new HashMap<String, List<ItemAppFile>>();
	private boolean isDataUpdate = false;
	



	
	
	//載入本地資料讀取旗標
	public enum emProcLoading{
		setUpBatchTable,
		showEidtBatchView
	}


	/**
	 * Rebuilds one batch table from the cached batch transactions on a worker thread, then hands
	 * UI work back through runOnUiThread. isBatchRecovery true reopens the batch editor with the
	 * cached values; false merges the batch into this form's own maps.
	 */
	private void setUpBatchTable(final boolean isBatchRecovery){
		showLocalLoading(emProcLoading.setUpBatchTable);
		new Thread(){
			public void run() {
				HashMap<String, ItemDynamicTable> mapTableValue_b = new HashMap<String, ItemDynamicTable>();
				Map<String, List<ItemFormAttach>> mapTableAttach_b = new HashMap<String, List<ItemFormAttach>>();
				Map<String, List<ItemAppFile>> mapTableItemAppFile_b = new HashMap<String, List<ItemAppFile>>();
				ItemDynamicSections mItemDynamicSections_b = null;
				List<ItemAppFile> lstItemAppFile = null;
				ItemDynamicTableRow mItemDynamicTableRow_b = null;

				// Reads the rows cached by report_dynamicpage_batch under its class name; each
				// row's Tid says which bundle its Tdata holds. If a Tid repeats, the last row
				// wins.
				List<ItemAppTransation> lst = (List<ItemAppTransation>) appMain.getCacheData(report_dynamicpage_batch.class.getSimpleName(),
						ItemAppCacheData.TypeForCDData.batch, 0);

				for(ItemAppTransation item : lst ){
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "item.getTid() = " + item.getTid());
					if(item.getTid().equalsIgnoreCase("BUNDLE_DYNAMIC_TABLE_ROW_VALUE")) {
						mItemDynamicTableRow_b = ItemDynamicTableRow.convStringToItem(item.getTdata());
					}else if(item.getTid().equalsIgnoreCase("BUNDLE_DYNAMIC_SECTION")) {
						mItemDynamicSections_b = ItemDynamicSections.convStringToItem(item.getTdata());
					} else if(item.getTid().equalsIgnoreCase("BUNDLE_F_TableImageData")) {
						mapTableAttach_b = ItemFormAttach.convStringToMapList(item.getTdata());
					} else if(item.getTid().equalsIgnoreCase("BUNDLE_F_ItemAppFile")){
						lstItemAppFile = ItemAppFile.convStringToList(item.getTdata());
					}else if(item.getTid().equalsIgnoreCase("BUNDLE_F_TableItemAppFile")){
						mapTableItemAppFile_b = ItemAppFile.convStringToMapList(item.getTdata());
					}else if(item.getTid().equals("BUNDLE_F_DATA_ADD")) {
						mapTableValue_b = ItemDynamicTable.convStringToMap(item.getTdata());
					}
				}

				// Throws if no BUNDLE_DYNAMIC_SECTION row was cached; every later step is keyed by
				// this section serial number.
				final String finalStrTableSN_b = mItemDynamicSections_b.getSection_sn();
				// Final copies so the anonymous Runnables below can capture them.
				final HashMap<String, ItemDynamicTable> finalMapTableValue_b = mapTableValue_b;
				final ItemDynamicTableRow finalMItemDynamicTableRow_b = mItemDynamicTableRow_b;

				if(isBatchRecovery){	//回復賦值
					final Map<String, List<ItemFormAttach>> finalMapTableAttach_b = mapTableAttach_b;
					final Map<String, List<ItemAppFile>> finalMapTableItemAppFile_b = mapTableItemAppFile_b;

					((Activity) mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ItemDynamicSections mItemDynamicSections_bb = dynamicDataObject.getTableSection(finalStrTableSN_b);
							// Fills tableRows missing from the section's original range using the
							// cached values for this section.
							dynamicDataObject.reCheckTableData(mItemDynamicSections_bb, finalMapTableValue_b.get(finalStrTableSN_b));//原範圍裡的tableRow有缺的補進去

							showEidtBatchView(true, finalMItemDynamicTableRow_b, mItemDynamicSections_bb, false,false,false,"0",
									finalMapTableValue_b, finalMapTableAttach_b, finalMapTableItemAppFile_b);
							closeLocalLoading(emProcLoading.setUpBatchTable);
						}
					});
				}else{	//新增賦值   此流程為batch輸入
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mapTableAttach.size()="+mapTableAttach_b.size());


					//將讀入的檔案併入此表已有的檔案清單
					if(lstItemAppFile!=null) {
						List<ItemAppFile> lstTableAttach;
						if(mapTableItemAppFile_b.containsKey(finalStrTableSN_b)) {
							lstTableAttach = mapTableItemAppFile_b.get(finalStrTableSN_b);
						}else{
							lstTableAttach = new ArrayList<ItemAppFile>();
						}
						TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"lstItemAppFile.size="+lstItemAppFile.size());

						//檔案放進queue
						for (ItemAppFile obj : lstItemAppFile) {
							//是否已經有此物件
							boolean isExit = false;
							// Linear scan per file, so the merge costs existing-count times
							// loaded-count comparisons.
							for(int ix = 0; ix < lstTableAttach.size(); ix++ ) {
								if(lstTableAttach.get(ix).getFile_id().equalsIgnoreCase(obj.getFile_id())) {
									isExit = true;
									break;
								}
							}
							TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"isExit="+isExit);
							if (!isExit) {
								lstTableAttach.add(obj);
							}
							if ((lstTableAttach.contains(obj))) {
								TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "lstTableAttach.contains(obj)=" + lstTableAttach.contains(obj));
							}
						}
						TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"ADD_lstTableAttach.size()="+lstTableAttach.size());
						// Stores the merged list back so the copy into mapTableItemAppFile below
						// picks it up, including a newly created list.
						mapTableItemAppFile_b.put(finalStrTableSN_b, lstTableAttach);
					}

					TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"mapTableItemAppFile.size()="+mapTableItemAppFile_b.size());

					// These writes to the activity's maps happen on the worker thread, before the
					// UI Runnable runs. A section missing from a cached map stores null under its
					// key.
					mapTableValue.put(finalStrTableSN_b,  mapTableValue_b.get(finalStrTableSN_b));
					mapTableAttach.put(finalStrTableSN_b, mapTableAttach_b.get(finalStrTableSN_b));
					mapTableItemAppFile.put(finalStrTableSN_b, mapTableItemAppFile_b.get(finalStrTableSN_b));

					final ItemDynamicSections finalMItemDynamicSections_b = mItemDynamicSections_b;
					((Activity)mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Table update, total recount and cache clearing run on the UI thread
							// in this order. The cache is cleared only after the totals are
							// computed from the loaded values.
							dynamicDataObject.updateTable(finalMItemDynamicSections_b,finalMapTableValue_b);
							// Marks the form as changed.
							isDataUpdate = true;
							dynamicDataObject.setCountTotal(finalStrTableSN_b, finalMapTableValue_b, mapObjectIdx, lstObject, null);
							clearBatchTableCache();
							closeLocalLoading(emProcLoading.setUpBatchTable);
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Binds the form buttons and the header. The left text becomes Cancel and the right text
	 * becomes the cache action, replacing the header icons.
	 */
	private void setView() {
		btnPrev = (Button) findViewById(R.id.report_dynamicpage_btnPrev); //btnPrev
		btnNext = (Button) findViewById(R.id.report_dynamicpage_btnNext); //btnNext
		btnPreview = (Button) findViewById(R.id.report_dynamicpage_btnPreview);
		btnSend = (Button) findViewById(R.id.report_dynamicpage_btnSend);
		ivDelForm = (ImageView) findViewById(R.id.report_dynamicpage_ivDelForm);
		ivDelForm.setVisibility(View.VISIBLE);

		tvLeft.setText(R.string.btnCancel);
		ivHeadLeft.setVisibility(View.INVISIBLE);
		tvLeft.setVisibility(View.VISIBLE);
		tvRight.setText(R.string.report_form_cache);
		ivHeadRight.setVisibility(View.INVISIBLE);
		tvRight.setVisibility(View.VISIBLE);

		tvNew = (TextView) findViewById(R.id.report_dynamicpage_tvNew);

	}

	//附件點擊後出來的選項：打開附件、附件另存
	private void showAttachAction(final Context c, final ItemAppFile file){
		String title = getResources().getString(R.string.schedule_jobadd_attached);
		// The list is built as JSON-like text with single quotes and parsed by ItemListData. A
		// file_id or resource string containing a quote would break the text.
		String msgTmp = "[{'key':'"+ "0" +"',"+
				"'subject':'"+ getResources().getString(R.string.msg_AttachFileAction_Open) +"',"+
				"'showData':'"+ file.getFile_id() +"'},"+
				"{'key':'"+ "1" +"'," +
				"'subject':'"+ getResources().getString(R.string.msg_AttachFileAction_Save) +"'," +
				"'showData':'"+ file.getFile_id() +"'}]";
		List<ItemListData> list = ItemListData.convStringToList(msgTmp);

		// Does nothing while a dialog is already showing, so repeated taps open only one dialog.
		if(alertdig != null && alertdig.isShowing()){
			return;
		}else{
			alertdig = new DialogFactory().createListDialogGravity(
					c,
					title,
					list,
					handler_AttachFile, false, true, Gravity.CENTER);
			alertdig.show();
		}
	}



}
