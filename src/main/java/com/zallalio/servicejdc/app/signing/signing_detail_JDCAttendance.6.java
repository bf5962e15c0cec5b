package com.zallalio.servicejdc.app.signing;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.InfoGetDocDetail;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.info.item.ItemCc_list_for_reply;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemDynamicObject;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTable;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableCol;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableRow;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemJobFormValue;
import com.zallalio.servicejdc.app.info.item.ItemMap;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.report.report_JDCAttendance;
import com.zallalio.servicejdc.app.report.report_dynamicpage;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.utilities.TableRowValidator;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class signing_detail_JDCAttendance extends AppBaseActivity implements PhotoActionHost.PhotoSelectListener{
	public static final String logTag = signing_detail_JDCAttendance.class.getSimpleName();
	private Context context;

	private String formType = null;

	private String docType;
	private Button btnCancel;
	private Button btnAction;

	private InfoGetDocDetail docDetail = null;
	private ItemFormData formData = null; // 表单数据对象，包含提交所需的数据
	private AppMain appMain = null;
	
	private ImageFileUtility attachFileCache = null;
	private ItemDynamicForm dynamicForm = null;
	boolean isReady = true;
	private HashMap tableMap = new HashMap();

	private List objectList = new ArrayList();
	private List attachList = new ArrayList();
	private Map formAttachMap = new HashMap();
	private List dataList;
	List itemList;

	private boolean hideAllOnClear = false;
	private boolean buttonLocked = false;
    private int selectedPosition = -1;

	
	private AppAsyncTask asyncTask = null;
	private AppAsyncTask.ProcFlowFormDataTask flowFormTask = null;
	private AppAsyncTask.GetImageTask imageTask = null;

    private DynamicDataObject dynamicData;

    private String leaveHoursKey = "leave_hours";
    private String otHoursKey = "ot_hours";
    private String otTypeKey = "ot_type";

	public enum ApiJobStatus {
		get_doc_detail, send_forms, cancel_doc, delete_doc, calcLeaveHours, calcOTHours, syncDB, syncDBPermission, none
	};
	private ApiJobStatus apiJobStatus = ApiJobStatus.none;
	private String pendingData = "";

	/**
	 * Validates the on-screen form and, unless onlyCheckWithoutDataLine is set, writes the
	 * collected values into formData. A null formData gives emFail; otherwise the result is emTrue
	 * when every required value is present, else emFalse. Nothing stops early on an invalid field,
	 * so every value is always collected.
	 */
	private AppBaseActivity.emChkDynamicReportStatus checkFormData(boolean onlyCheckWithoutDataLine) {
		boolean isValidate = true;
		// docType is reset here and later holds the table validation message, so after this call
		// it never keeps an older document type value.
		docType = null;
		TraceUtility.TraceType verbose = TraceUtility.TraceType.verbose;
		TraceUtility.traceData(verbose, logTag, "checkFormData");

		if (formData == null) {
			TraceUtility.traceData(verbose, logTag, "checkFormData.itemJobForm=null");
			return AppBaseActivity.emChkDynamicReportStatus.emFail;
		}

        // attachList is rebuilt on each check from the image fields, so earlier runs can't leave
        // duplicate attachments behind.
        attachList.clear();

        List<ItemJobFormValue> app_value = new ArrayList<ItemJobFormValue>();
        String validationHint;

        for (Object o : objectList) {
            ItemDynamicObject item = (ItemDynamicObject) o;
            String strObjValue = "";

            TraceUtility.traceData(verbose, logTag, "item.getObject_id()="
                    + item.getObject_id());
            TraceUtility.traceData(verbose, logTag, "item.getObject_name()="
                    + item.getObject_name());
            TraceUtility.traceData(verbose, logTag, "item.getObject_required()="
                    + item.getObject_required());

            ItemJobFormValue itemFormValue = new ItemJobFormValue();

            // set id , type
            itemFormValue.setItem_id(item.getObject_id());
            itemFormValue.setItem_type(item.getObjectType());

            switch (item.getObjectType()) {
                case ET:
                    // for EditText
                    EditText etObject;
                    EditText editText = (EditText) item.getObject();
                    String date_format = (String) editText.getTag(R.id.tag_dynamic_date_format);
                    String iconText = editText.getText().toString();
                    String returnValue = (String) editText.getTag(R.id.tag_dynamic_return_value);

                    // one: 有設置日期格式 two:有return_value
                    if (date_format != null && returnValue != null) {
                        strObjValue = returnValue; // 程式自動設置value
                    } else if (date_format != null && returnValue == null) {
                        strObjValue = "";
                    } else {
                        strObjValue = iconText;
                    }
                    itemFormValue.setItem_value(strObjValue);
                    if (isStringEqualsIgnoreCase(item.getObject_required(), "Y") && isEmptyTrimString(strObjValue))
                        isValidate = false;

                    break;
                case MT:
                    // for EditText
                    etObject = (EditText) item.getObject();
                    String etString = "";
                    String etNumLength = "";
                    // The text is normalized by convertNumberToString and written back into the
                    // field. If that throws NumberFormatException, strObjValue keeps the raw text
                    // set just before.
                    try {
                        etString = etObject.getText().toString();
                        strObjValue = etString;
                        etNumLength = AppUtility.convertNumberToString(etString);
                        strObjValue = etNumLength;
                        etObject.setText(etNumLength);
                    } catch (NumberFormatException nfe) {
                    }
                    itemFormValue.setItem_value(strObjValue);
                    if (isStringEqualsIgnoreCase(item.getObject_required(), "Y") && isEmptyTrimString(strObjValue))
                        isValidate = false;
                    break;

                case ME:
                    // for EditText
                    etObject = (EditText) item.getObject();
                    strObjValue = etObject.getText().toString();
                    itemFormValue.setItem_value(strObjValue);
                    if (isStringEqualsIgnoreCase(item.getObject_required(), "Y") && isEmptyTrimString(strObjValue))
                        isValidate = false;
                    break;

                case CrosstabsVertical:
                    // for EditText
                    etObject = (EditText) item.getObject();
                    strObjValue = etObject.getText().toString();
                    itemFormValue.setItem_value(strObjValue);
                    if (isStringEqualsIgnoreCase(item.getObject_required(), "Y") && isEmptyTrimString(strObjValue))
                        isValidate = false;
                    TraceUtility.traceData(verbose, logTag,
                            "CrosstabsVertical.etCField=" + etObject.getText().toString());
                    break;

                case SIGNATURE:
                    // for sign
                    String signaturePath = "";
                    String signatureType = "";
                    View viewSign = (View) item.getObject();
                    ImageView ivSign = (ImageView) viewSign.getTag(R.id.tag_image_view_main);
                    if (ivSign != null) {
                        signaturePath = (String) ivSign.getTag(R.id.tag_sinature_data);
                        signatureType = (String) ivSign.getTag(R.id.tag_sinature_type);
                        strObjValue = "";
                    }
                    // A null signature path tag leaves strObjValue empty, and a missing type falls
                    // back to "2", which makes the signature required in both modes.
                    if (signaturePath != null)
                        strObjValue = signaturePath;

                    if (signatureType == null)
                        signatureType = "2";
                    itemFormValue.setItem_value(strObjValue);

                    // a type "1" signature is not required when only checking
                    if (onlyCheckWithoutDataLine) {
                        if (isStringEqualsIgnoreCase(item.getObject_required(), "Y")
                                && isEmptyTrimString(strObjValue)
                                && (!isStringEqualsIgnoreCase(signatureType, "1"))) {
                            isValidate = false;
                        }
                    } else {
                        if (isStringEqualsIgnoreCase(item.getObject_required(), "Y")
                                && isEmptyTrimString(strObjValue)) {
                            isValidate = false;
                        }
                    }
                    break;

                case LOCATE_INFO:
                    ItemMap itemMap = (ItemMap) ((EditText) item.getObject()).getTag(R.id.tag_Locate);
                    String locateValue = "";
                    // get textView value
                    if (itemMap != null) {
                        locateValue = itemMap.getReturnString();
                    }
                    if (isEmptyTrimString(locateValue) && isStringEqualsIgnoreCase(item.getObject_required(), "Y")) {
                        isValidate = false;
                    }
                    itemFormValue.setItem_value(locateValue);
                    break;

                case IMAGE:
                    String imgValue = "";
                    View iv_new = (View) item.getObject();
                    ImageView ivImage = (ImageView) iv_new.getTag(R.id.tag_image_view_main);
                    if (ivImage != null) {
                        TraceUtility.traceData(verbose, logTag, "ivImage.getId()=" + ivImage.getId());

                        ItemFormAttach itemFormAttach = (ItemFormAttach) ivImage.getTag(R.id.tag_image_data);
                        TraceUtility.traceData(verbose, logTag, "itemFormAttach is null="
                                + (itemFormAttach == null));
                        if (itemFormAttach != null) {
                            TraceUtility.traceData(verbose, logTag, "getFile_id="
                                    + itemFormAttach.getFile_id());

                            imgValue = itemFormAttach.getFile_id();
                            attachList.add(itemFormAttach);
                        }

                    }
                    // A null file id counts as empty, so a required image without an uploaded
                    // attachment fails validation.
                    if (imgValue == null)
                        imgValue = "";
                    strObjValue = imgValue;
                    itemFormValue.setItem_value(imgValue);
                    if (isStringEqualsIgnoreCase(item.getObject_required(), "Y") && isEmptyTrimString(imgValue))
                        isValidate = false;
                    break;

                default:
                    etObject = (EditText) item.getObject();
                    strObjValue = etObject.getText().toString();
                    itemFormValue.setItem_value(strObjValue);
                    if (isStringEqualsIgnoreCase(item.getObject_required(), "Y") && isEmptyTrimString(strObjValue)) {
                        isValidate = false;
                    }
                    break;
            }
            // 判斷 请假小时是否为空值
            if (item.getObject_field_id().equalsIgnoreCase(leaveHoursKey) || item.getObject_field_id().equalsIgnoreCase(otHoursKey)) {
                if (!isEmptyTrimString(strObjValue)) {
                    float hours = 0;
                    try {
                        hours = Float.valueOf(strObjValue);
                    } catch (Exception e2) {
                    }
                    if (hours <= 0.0)
                        isValidate = false;
                } else {
                    isValidate = false;
                }

            }
            app_value.add(itemFormValue);
        }

		// 獲取Table item
		Iterator iter = tableMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			ItemDynamicTable itemTable = (ItemDynamicTable) entry.getValue(); // table值
			List<ItemDynamicTableRow> tbRowList = itemTable.getTb_row();
			if (tbRowList != null) {
				for (int i = 0; i < tbRowList.size(); i++) {
					for (ItemDynamicTableCol tbCol : tbRowList.get(i)
							.getRow_col()) {
						// A null col_isRequired would throw here, so every column is expected to
						// carry "Y" or another non-null flag.
						if (tbCol.getCol_isRequired().equalsIgnoreCase(
								"Y")) {
							if (isEmptyTrimString(tbCol.getCol_value()))
								isValidate = false;
						}

						ItemJobFormValue itemFormValue = new ItemJobFormValue();
						itemFormValue.setItem_id(tbCol.getCol_id());
						itemFormValue.setItem_type(tbCol.getCol_type());
						itemFormValue.setItem_value(tbCol.getCol_value());
						itemFormValue.setRow_sn(i+1);
						app_value.add(itemFormValue);
					}
				}
			}
		}
		
		TraceUtility.traceData(verbose, logTag, "isOnlyCheckWithoutSign = " + onlyCheckWithoutDataLine);
		TraceUtility.traceData(verbose, logTag, "isFinish = " + isValidate);

        // Any non-empty message from the table row check fails the whole form, even when all
        // single fields are filled.
        validationHint = TableRowValidator.getTableValidationMessage(
                this.context,
                this.dynamicForm,
                this.tableMap
        );
        this.docType = validationHint;

        if (! AppUtility.isEmptyString(validationHint)) {
            isValidate = false;
        }

		// Check-only mode leaves formData untouched. Only a full check stores the values, the
		// reply time and the finish flag.
		if (onlyCheckWithoutDataLine) {
            return (isValidate)
                    ? emChkDynamicReportStatus.emTrue
                    : emChkDynamicReportStatus.emFalse;
		} else {
			// 設置必填值
			formData.setApp_value(app_value);
			updateRelationCustcode(formData);

			formData.setReply_dttm(DateTimeUtility.formatDateTime(new Date())); // 回覆日期
			if (isValidate) {
				// isFinish is "Y" only when all required values passed. An incomplete form is
				// still stored with "N" rather than rejected.
				formData.setIsFinish("Y"); //必填欄位已填完
				return AppBaseActivity.emChkDynamicReportStatus.emTrue;
			} else {
				formData.setIsFinish("N");
				return AppBaseActivity.emChkDynamicReportStatus.emFalse;
			}
		}
	}

	/**
	 * Decides whether any action is open to the user on this document. It needs docDetail to be
	 * loaded first, because a null docDetail would throw. Reject, cc and cc reply are hidden when
	 * hideAllOnClear is set, and everything except revive or revoke is blocked while buttonLocked
	 * is set.
	 */
	private boolean canPerformAction() {
		// 按鈕控制
		if (selectedPosition == signing_list.SignTab.IApproved.ordinal()) {
			if (docDetail.getIs_completed()
					&& (docDetail.getCan_revive() || docDetail.getCan_revoke())) {
				if (docDetail.getCan_revive())
					return true;

				if (docDetail.getCan_revoke())
					return true;
			}

		}

		if ((docDetail.getCan_cancel() || docDetail.getCan_reject()
                || docDetail.getCan_cc() ||docDetail.getCan_delete())
				&& (! buttonLocked)) {

			if (docDetail.getCan_cancel())// 立即取消(結案)
				return true;

			if (docDetail.getCan_reject() && (! hideAllOnClear))// 不同意(駁回)
				return true;

            if (docDetail.getCan_delete())// 逻辑删除
                return true;

			if (docDetail.getCan_cc() && (! hideAllOnClear))// 抄送
				return true;
		}
		
		if ((docDetail.getCan_reply_cc() || docDetail.getCan_read_reply_cc()) && (! hideAllOnClear) && (! buttonLocked)) {
			if (docDetail.getCan_reply_cc()) // 抄送意见回复
				return true;

            if (docDetail.getCan_read_reply_cc()) // 抄送意见回复(已閱)
                return true;
		}

		return false;
	}

    /**
     * Starts the delete request on the UI thread. apiJobStatus is set before execute so the result
     * handler can tell this was a delete.
     */
    private void deleteDocAsync(String docSn, boolean bShowLoading) {
        final String formSignSn = docSn;
        final boolean isShowLoading = bShowLoading;

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isShowLoading) {
                    // show loading
                    showLoading(signing_detail_JDCAttendance.this, LoadingMessage.msgProcessWaiting, false, null);
                }
                apiJobStatus = ApiJobStatus.delete_doc;
                flowFormTask = asyncTask.createProcFlowFormDataTask(
                        AppAsyncTask.emProcessDialogType.none,
                        AppApiUtility.AppAsyncTaskCode.tc_DeleteDoc
                );
                flowFormTask.execute(formSignSn);
            }
        });
    }

    /**
     * Loads docDetail from the cached transactions for this activity level. If no entry matches,
     * docDetail keeps its previous value. If several match, the last one wins.
     */
    private void getDocDetail() {
        InfoGetDocDetail item;
        TraceUtility.TraceType verbose = TraceUtility.TraceType.verbose;
        TraceUtility.traceData(verbose, logTag, "getDocDetail");

        List<ItemAppTransation> cacheDataList = (List<ItemAppTransation>) appMain.getCacheDataByType(logTag, false, iActivityLevel);
        for (ItemAppTransation part : cacheDataList) {
            if (part.getTid().equalsIgnoreCase("BUNDLE_F_infoGetDocDetail")) {
                item = InfoGetDocDetail.convStringToItem(part.getTdata());
                docDetail = item;
            }
        }

    }

	/**
	 * Opens a new form based on this one. It does nothing when dynamicData is null. With
	 * copyFormData, the current document's values are passed on to the new form through the cache
	 * at the next activity level.
	 */
	private void procFormCopy2(boolean copyFormData) {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "procFormCopy()");

		ItemDynamicForm itemDynamicForm;
		Intent intent = new Intent();
		Bundle bundleData = new Bundle();
		List<ItemJobFormValue> formValueList = new ArrayList<ItemJobFormValue>();

		if (dynamicData != null) {
            // attachList is merged with formAttachMap before the new form is opened.
            attachList = joinFormAttach(attachList, formAttachMap);

            List<ItemJobFormValue> listFormValue = (copyFormData)
                    ? docDetail.getForm_data()
                    : null;
            itemDynamicForm = AppUtility.baseDBHelper.getDynamicForm(formData.getForm_id(), false);

			bundleData.putBoolean("BUNDLE_IS_NEW", true);
			bundleData.putString("BUNDLE_FORM_TYPE", formType);
			bundleData.putString("BUNDLE_JOBSN", formData.getJob_sn());
			// The new form gets a fresh random serial so it never overwrites the source document.
			bundleData.putString("BUNDLE_FORMSN", UUID.randomUUID().toString()); // GUID
			bundleData.putString("BUNDLE_FORMID", itemDynamicForm.getForm_id());
			bundleData.putInt("BUNDLE_INT_FLOWID", itemDynamicForm.getBpm_flow_id());

			bundleData.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
			intent.putExtras(bundleData);
			
			List listTrans2 = new ArrayList();
			// Leave and overtime forms open report_JDCAttendance, and any other form id opens
			// report_dynamicpage. Each branch first clears the target's cache at the next level,
			// so stale copied data is not reused when "new" is chosen.
			if (formData.getForm_id().equalsIgnoreCase("JDCAttendanceLV")) {
                appMain.removeCacheDataByType(
                        report_JDCAttendance.TAG,
                        false,
                        iActivityLevelNext);


				if (copyFormData) {
					listTrans2.add(appMain.createTransaction("BUNDLE_CopyFormData",
							ItemJobFormValue.convListToString(listFormValue)));
					appMain.setCacheDataByType(
                            report_JDCAttendance.TAG,
							listTrans2,
							false,
							iActivityLevelNext);
				}

				intent.setClass(context, report_JDCAttendance.class);
			} else if (formData.getForm_id().equalsIgnoreCase("JDCAttendanceOT")) {
                appMain.removeCacheDataByType(
                        report_JDCAttendance.TAG,
                        false,
                        iActivityLevelNext);

				if (copyFormData) {
					listTrans2.add(appMain.createTransaction("BUNDLE_CopyFormData",
							ItemJobFormValue.convListToString(listFormValue)));
					appMain.setCacheDataByType(
                            report_JDCAttendance.TAG,
							listTrans2,
							false,
							iActivityLevelNext);
				}

				intent.setClass(context, report_JDCAttendance.class);
			} else {
                appMain.removeCacheDataByType(
                        report_dynamicpage.TAG,
                        false,
                        iActivityLevelNext);
					
				if (copyFormData) {
					listTrans2.add(appMain.createTransaction("BUNDLE_CopyFormData",ItemJobFormValue.convListToString(listFormValue)));
					appMain.setCacheDataByType(
                            report_dynamicpage.TAG,
							listTrans2,
							false,
							iActivityLevelNext);
				}

				intent.setClass(context, report_dynamicpage.class);
			}

			// 120 is the request code; the result for this form copy comes back under it.
			startActivityForResult(intent, 120);
		}
	}

	/**
	 * Clears the temporary attachment folder, returns result code 108 so the caller refreshes,
	 * releases the counter, and drops the cached form data before closing. dynamicData must not be
	 * null here.
	 */
	private void finishWithResult() {
        if (this.attachFileCache != null) {
            this.attachFileCache.clearFolder(this.attachFileCache.getAppDir());
        }
        //回傳refresh code
        setResult(108);
        if (dynamicData.countUtilities != null) {
            dynamicData.releaseCounter();
        }
        clearCacheFormData();
        finish();
    }

    private void openCcReply(ItemCc_list_for_reply item) {
        Intent intent = new Intent();
        Bundle bundleData = new Bundle();

        bundleData.putString("BUNDLE_P_CC_DATA", ItemCc_list_for_reply.convItemToString(item));
        bundleData.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
        intent.putExtras(bundleData);

        intent.setClass(this, signing_detail_cc_reply.class);
        // 314 is the request code for the cc reply screen's result.
        this.startActivityForResult(intent, 314);
    }

	/**
	 * Asks whether to create a blank new form (neutral button) or a copy of this one (positive
	 * button). The dialog can't be dismissed by tapping outside it.
	 */
	private void showAddSignDialog() { //AlertDialogBox
		TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "procFormCopy()");
		
		new AlertDialog.Builder(context)
		.setTitle(R.string.dlg_SignAdd)
		.setMessage(R.string.dlg_SignAdd_ConfirmMsg)
		.setNegativeButton(R.string.btn_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				})
		.setNeutralButton(R.string.schedule_jobadd_btn_AddNew,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						procFormCopy2(false);
					}
				})
		.setPositiveButton(R.string.btn_Copy,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						procFormCopy2(true);
					}
				}).setCancelable(false).show();
	}

	private void addHighPriorityDownloadDBFile(String fileName) {
		addHighPriorityDownload(fileName);
	}
}
