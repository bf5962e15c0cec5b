package com.zallalio.servicejdc.app.schedule;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import app.attach.AttachImageHost;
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
import app.dialog.LocationCallback2;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class schedule_note_dynamicpage extends AppBaseActivity
		implements LocationCallback2,
		AttachImageHost {
	public static final String TAG;

	private Context mContext;
	private Button btnPrev, btnNext, btnPreview, btnImmediateSend, btnGetServerFormData;
	private ImageView ivDelForm;

	private Dialog alertdig;
	private AppMain appMain;

	private DynamicDataObject dynamicDataObject;

	private HashMap<String, ItemDynamicTable> mapTableValue = new HashMap<String, ItemDynamicTable>();
	private HashMap<String, Integer> mapObjectIdx = new HashMap<String, Integer>();
	private List<ItemDynamicObject> lstObject = new ArrayList<ItemDynamicObject>();

	private Map<String, List<ItemFormAttach>> mapTableAttach = new HashMap<String, List<ItemFormAttach>>();
	private Map<String, List<ItemAppFile>> mapTableItemAppFile = new HashMap<String, List<ItemAppFile>>();

	private boolean isDataUpdate = false;

	private String strReplyID = "";

	private boolean isImmediateSend = false;

	public enum emProcLoading {
		setUpBatchTable, showEidtBatchView,
	}

	/**
	 * Loads the cached batch table on a worker thread, then returns to the UI thread to update
	 * views; the loading indicator is closed only on the UI thread.
	 */
	private void setUpBatchTable(final boolean isBatchRecovery) {
		showLocalLoading(emProcLoading.setUpBatchTable);
		new Thread() {
			@Override
			public void run() {
				HashMap<String, ItemDynamicTable> mapTableValue_b = new HashMap<String, ItemDynamicTable>();
				ItemDynamicSections mItemDynamicSections = null;
				ItemDynamicTableRow mItemDynamicTableRow = null;
				Map<String, List<ItemFormAttach>> mapTableAttach_b = new HashMap<String, List<ItemFormAttach>>();
				List<ItemAppFile> lstItemAppFile = null;
				Map<String, List<ItemAppFile>> mapTableItemAppFile_b = new HashMap<String, List<ItemAppFile>>();

				List<ItemAppTransation> lstAppTransation = appMain.getCacheData(
						report_dynamicpage_batch.class.getSimpleName(),
						ItemAppCacheData.TypeForCDData.batch, 0);

				for (ItemAppTransation item : lstAppTransation) {
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "item.getTid() = " +
							item.getTid());

					// Each cached entry is routed by its tid; a later entry with the same tid
					// replaces the earlier one, and unknown tids are ignored.
					if (item.getTid().equalsIgnoreCase("BUNDLE_DYNAMIC_TABLE_ROW_VALUE")) {
						mItemDynamicTableRow = ItemDynamicTableRow.convStringToItem(item.getTdata());
						continue;
					}

					if (item.getTid().equalsIgnoreCase("BUNDLE_DYNAMIC_SECTION")) {
						mItemDynamicSections = ItemDynamicSections.convStringToItem(item.getTdata());
						continue;
					}

					if (item.getTid().equalsIgnoreCase("BUNDLE_F_TableImageData")) {
						mapTableAttach_b = ItemFormAttach.convStringToMapList(item.getTdata());
						continue;
					}

					if (item.getTid().equalsIgnoreCase("BUNDLE_F_ItemAppFile")) {
						lstItemAppFile = ItemAppFile.convStringToList(item.getTdata());
						continue;
					}

					if (item.getTid().equalsIgnoreCase("BUNDLE_F_TableItemAppFile")) {
						mapTableItemAppFile_b = ItemAppFile.convStringToMapList(item.getTdata());
						continue;
					}

					// Unlike the other tids, this match is case-sensitive, so a tid differing only
					// in case leaves the table values empty.
					if (item.getTid().equals("BUNDLE_F_DATA_ADD")) {
						mapTableValue_b = ItemDynamicTable.convStringToMap(item.getTdata());

						continue;
					}
				}

				// Throws if no BUNDLE_DYNAMIC_SECTION entry was cached, because
				// mItemDynamicSections stays null.
				final String finalStrTableSN_b = mItemDynamicSections.getSection_sn();

				// Recovery reopens the batch editor with the cached rows; otherwise the cached
				// table is merged into this page and the batch cache is cleared.
				if (isBatchRecovery) {
					///load batch data
					final HashMap<String, ItemDynamicTable> finalMapTableValue_b = mapTableValue_b;
					final ItemDynamicTableRow finalMItemDynamicTableRow_b = mItemDynamicTableRow;

					final Map<String, List<ItemFormAttach>> finalMapTableAttach_b = mapTableAttach_b;
					final Map<String, List<ItemAppFile>> finalMapTableItemAppFile_b = mapTableItemAppFile_b;
					Activity activity = (Activity) mContext;
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ItemDynamicSections mItemDynamicSections = dynamicDataObject.getTableSection(finalStrTableSN_b);

							dynamicDataObject.reCheckTableData(mItemDynamicSections, finalMapTableValue_b.get(finalStrTableSN_b));

							showEidtBatchView(true, finalMItemDynamicTableRow_b, mItemDynamicSections, false, false, false,
									"0", finalMapTableValue_b, finalMapTableAttach_b, finalMapTableItemAppFile_b);

							closeLocalLoading(emProcLoading.setUpBatchTable);
						}
					});
				} else {
					///checking batch attachment
					int indexFindAttach = 0;
					List<ItemAppFile> lstTableAttach = null;

					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mapTableAttach_b.size()=" +
							mapTableAttach_b.size());
					// When no flat attachment list was cached, the per-table attachment map is
					// used as loaded.
					if (lstItemAppFile != null) {
						if (mapTableItemAppFile_b.containsKey(finalStrTableSN_b)) {
							lstTableAttach = mapTableItemAppFile_b.get(finalStrTableSN_b);
						} else {
							lstTableAttach = new ArrayList<ItemAppFile>();
						}

						//checking in existed attach
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "lstItemAppFile.size=" +
								lstItemAppFile.size());
						// Merges the flat attachment list into the table's list by file id,
						// ignoring case. For example, ids A and B in the table plus a, C in the
						// flat list give A, B, C.
						for (ItemAppFile obj : lstItemAppFile) {
							boolean isExit = false;
							for (indexFindAttach = 0; indexFindAttach < lstTableAttach.size(); indexFindAttach++) {
								ItemAppFile itemTemp = lstTableAttach.get(indexFindAttach);
								if (itemTemp.getFile_id().equalsIgnoreCase(obj.getFile_id())) {
									isExit = true;
									break;
								}
							}

							TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isExit=" +
									isExit);
							if (!isExit) {
								lstTableAttach.add(obj);
							}

							// Always true after the add above; it only writes a trace entry.
							if (lstTableAttach.contains(obj)) {
								TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "lstTableAttach.contains(obj)=" +
										lstTableAttach.contains(obj));
							}
						}

						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ADD_lstTableAttach.size()=" +
								lstTableAttach.size());

						mapTableItemAppFile_b.put(finalStrTableSN_b, lstTableAttach);
					}

					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mapTableItemAppFile.size()=" +
							mapTableItemAppFile_b.size());
					// Only the current section's entries are copied into the page maps, so other
					// sections in the cache are left out; a missing key stores null.
					mapTableValue.put(finalStrTableSN_b, mapTableValue_b.get(finalStrTableSN_b));
					mapTableAttach.put(finalStrTableSN_b, mapTableAttach_b.get(finalStrTableSN_b));
					mapTableItemAppFile.put(finalStrTableSN_b, mapTableItemAppFile_b.get(finalStrTableSN_b));

					final ItemDynamicSections finalMItemDynamicSections_b = mItemDynamicSections;
					final HashMap<String, ItemDynamicTable> finalMapTableValue_b = mapTableValue_b;

					Activity activity = (Activity) mContext;
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dynamicDataObject.updateTable(finalMItemDynamicSections_b, finalMapTableValue_b);
							// Marks the page as changed once the cached table has been applied.
							isDataUpdate = true;

							dynamicDataObject.setCountTotal(finalStrTableSN_b, finalMapTableValue_b, mapObjectIdx, lstObject, null);
							// The cache is cleared only after the table and totals are updated, so
							// a failure before this point leaves the batch data available.
							clearBatchTableCache();

							closeLocalLoading(emProcLoading.setUpBatchTable);
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Binds the page buttons and sets the header to text buttons for Cancel and Save in place of
	 * icons.
	 */
	private void setView() {
		btnPrev = (Button) findViewById(R.id.schedule_note_dynamicpage_btnPrev);
		btnNext = (Button) findViewById(R.id.schedule_note_dynamicpage_btnNext);
		btnPreview = (Button) findViewById(R.id.schedule_note_dynamicpage_btnPreview);
		btnImmediateSend = (Button) findViewById(R.id.schedule_note_dynamicpage_btnImmediateSend);
		btnGetServerFormData = (Button) findViewById(R.id.schedule_note_dynamicpage_btnGetServerFormData);
		ivDelForm = (ImageView) findViewById(R.id.schedule_note_dynamicpage_ivDelForm);
		tvLeft.setText(R.string.btnCancel);
		ivHeadLeft.setVisibility(View.INVISIBLE);
		tvLeft.setVisibility(View.VISIBLE);

		tvRight.setText(R.string.btnSave);
		ivHeadRight.setVisibility(View.INVISIBLE);
		tvRight.setVisibility(View.VISIBLE);

		// The immediate-send button is shown only when isImmediateSend is set, so that flag must
		// be assigned before setView runs.
		btnImmediateSend.setVisibility(isImmediateSend ? View.VISIBLE : View.GONE);

		// Fetching server form data needs a reply id, so the button is hidden while strReplyID is
		// empty.
		if (isEmptyString(strReplyID)) {
			btnGetServerFormData.setVisibility(View.GONE);
		} else {
			btnGetServerFormData.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows an Open/Save choice for one attachment, and both items carry its file id as showData.
	 */
	private void showAttachAction(Context context, ItemAppFile obj) {
		String strTitle = getResources().getString(R.string.schedule_jobadd_attached);
		// The list is built as quoted text, so a file id or label containing a single quote would
		// break the parse.
		List<ItemListData> lst = ItemListData.convStringToList("[" +
				"{'key':'0','subject':'" + getResources().getString(R.string.msg_AttachFileAction_Open) + "','showData':'" + obj.getFile_id() + "'}," +
				"{'key':'1','subject':'" + getResources().getString(R.string.msg_AttachFileAction_Save) + "','showData':'" + obj.getFile_id() + "'}" +
				"]");
		// Returns early while a dialog is already showing, so repeated taps never stack dialogs.
		if (alertdig != null && alertdig.isShowing()) return;

		alertdig = new DialogFactory().createListDialogGravity(context, strTitle, lst, handler_AttachFile,
				false, true, Gravity.CENTER);
		alertdig.show();
	}
}
