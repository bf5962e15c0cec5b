package com.zallalio.servicejdc.app.schedule;

import android.content.Context;
import android.view.View;
import androidx.viewpager.widget.ViewPager;
import app.attach.AttachImageHost;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.common.DownFileTrigerType;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemJobForm;
import com.zallalio.servicejdc.app.utilities.FormConditionChecker;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import app.dialog.LocationCallback2;

/**
 * 表單編輯
 */
public class schedule_note_dynamicpage extends AppBaseActivity implements
		LocationCallback2, AttachImageHost {

	public static final String TAG;
	private Context mContext;
	private AlertDialogHelper alertDialogHelper;
	private DynamicDataObject dynamicDataObject;
	private ViewPager mViewPager;

	private ItemDynamicForm mItemDynamicForm = null;//儲存Table表單
	private ItemJobForm itemJobForm;
	private List<ItemFormAttach> lstFormAttach = new ArrayList<ItemFormAttach>(); //儲存Attach表單
	private Map<String, List<ItemFormAttach>> mapTableAttach = new HashMap<>(); //儲存Attach表單
	private List<ItemAppFile> lstItemAppFile = new ArrayList<ItemAppFile>();
	private Map<String, List<ItemAppFile>> mapTableItemAppFile = new HashMap<>();
	private ItemAppStatus mNumberFieldError;

	private boolean isDataUpdate = false;

	private DownFileTrigerType downFileTrigerType = DownFileTrigerType.ByButton;
	private View.OnClickListener objectClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "objectClickListener");
			// Clicks that come too soon after the last accepted one are ignored, which stops
			// double taps from running an action twice.
			if (!isClickOverCheckTime(new Date().getTime())) {
				return;
			}

			// First pass is a gate: the back button always goes through, any other view is dropped
			// if an input still holds a pending error, the button cannot take focus, or formulas
			// are still computing.
			switch (v.getId()) {
				case R.id.include_head_bar_rlLeft:
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "include_head_bar_rlLeft");
					break;
				default:
					// A true result means a field still has bad input, so the click ends here with
					// nothing changed.
					boolean isInputFail = dynamicDataObject.resetPendingFocus(v);
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isInputFail=" + isInputFail);
					if (isInputFail) {
						return;
					}
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "dynamicDataObject.chkCheckExtendFinish(v)=" + dynamicDataObject.claimButtonFocus(v));
					if (!dynamicDataObject.claimButtonFocus(v)) {
						return;
					}
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onClick.dynamicDataObject.isRunObjectCount()=" + dynamicDataObject.isLoading());
					//Formula完成前不讓按下確認
					if (dynamicDataObject.isLoading()) {
						showToast(getResources().getString(R.string.dynamicpage_msg_formula_calculating));
						return;
					}
					break;
			}

			// 收鍵盤
			hideSoftInputWindow(mContext, v);

			// Stays false unless the check result below is an accepted status; only then does the
			// button's main action run.
			boolean boCheckData = false;
			switch (v.getId()) {
				case R.id.include_head_bar_rlLeft:
					// Leaving an edited form asks for confirmation first; an unedited form is
					// cancelled at once.
					if (isDataUpdate){
						showEixtConfirmMessage();
					} else {
						cancelForm();
					}
					break;

				// Prev and Next only step the pager by one page; with no pager set up, both
				// buttons do nothing.
				case R.id.schedule_note_dynamicpage_btnPrev:
					if (mViewPager == null) break;
					mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1, true);
					break;

				case R.id.schedule_note_dynamicpage_btnNext:
					if (mViewPager == null) break;
					mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
					break;

				case R.id.schedule_note_dynamicpage_btnGetServerFormData:
					// Marks the download as started from the button, not from any other trigger.
					downFileTrigerType = DownFileTrigerType.ByButton;
					// Change tracking is turned off while checkFormData runs and turned back on
					// right after, so the check itself does not mark the form as edited.
					dynamicDataObject.setChangeCheck(false);
					AppBaseActivity.emChkDynamicReportStatus emChkDynamicReportStatus = checkFormData(false, false, false );
					switch (emChkDynamicReportStatus){
						case emTrue:
						case emFalse:
							boCheckData = true;
							break;
					}
					dynamicDataObject.setChangeCheck(true);
					if (boCheckData){
						showGetServerDataConfirmMessage();
					} else {
						if (itemJobForm != null){
							// When the check fails on a job whose finish flag is "E", the user is
							// told the primary data is missing.
							if ("E".equalsIgnoreCase(itemJobForm.getIsFinish())){
								showLostPrimaryData();
							}
						}
					}
					break;

				case R.id.schedule_note_dynamicpage_ivDelForm:
					dynamicDataObject.setChangeCheck(false);
					emChkDynamicReportStatus = checkFormData(false, false, false );
					switch (emChkDynamicReportStatus){
						case emTrue:
						case emFalse:
							boCheckData = true;
							break;
					}
					dynamicDataObject.setChangeCheck(true);
					if (boCheckData){
						alertDialogHelper.setDialogListener(new AlertDialogHelper.DialogCallback(){
							@Override
							public void DialogClose(boolean isCancel) { }

							@Override
							public void DialogConfrom() {
								delSingleWriteForm(itemJobForm);
							}
						});

						// If the form name is missing or empty, an empty name is put into the
						// refill message.
						String message = "";
						if (mItemDynamicForm != null && !isEmptyString(mItemDynamicForm.getForm_name())) {
							message = mContext.getString(R.string.schedule_note_dynamicpage_msg_refill, mItemDynamicForm.getForm_name());
						} else {
							message = mContext.getString(R.string.schedule_note_dynamicpage_msg_refill, "");
						}

						alertDialogHelper.showConfirmDialog(
								mContext.getString(R.string.dlg_DelTitle),
								message,
								false,
								AlertDialogHelper.MessageType.alert,
								"確定",
								"取消"
						);
					}
					break;

				case R.id.schedule_note_dynamicpage_btnPreview:
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "btnPreview");
					dynamicDataObject.setChangeCheck(false);
					//檢查formData
					emChkDynamicReportStatus = checkFormData(false, false, false );
					switch (emChkDynamicReportStatus){
						case emTrue:
						case emFalse:
						// Preview also accepts emNumberFail, so a form with a bad number field can
						// still be previewed, though saving it is refused.
						case emNumberFail:
						{
							//檢查
							boCheckData = true;
							break;
						}
					}
					dynamicDataObject.setChangeCheck(true);
					if (boCheckData) {
						//Form Attach轉換資料
						lstFormAttach = joinFormAttach(lstFormAttach, mapTableAttach);
						lstItemAppFile = joinFormAppFile(lstItemAppFile, mapTableItemAppFile);
						showPreViewDialog();
					} else {
						if (itemJobForm != null){
							if ("E".equalsIgnoreCase(itemJobForm.getIsFinish())){
								showLostPrimaryData();
							}
						}
					}
					break;

				case R.id.schedule_note_dynamicpage_btnImmediateSend:
					handleImmediateSendClick();
					break;

				case R.id.include_head_bar_rlRight:
					dynamicDataObject.setChangeCheck(false);
					// Only the save path passes true as the third argument to checkFormData.
					emChkDynamicReportStatus = checkFormData(false, false, true);
					switch (emChkDynamicReportStatus){
						case emTrue:
						case emFalse:
							boCheckData = true;
							break;
					}
					dynamicDataObject.setChangeCheck(true);
					if (boCheckData){
						// Uses itemJobForm without a null check, unlike the other branches; it
						// must be set whenever the check passes.
						String msg = FormConditionChecker.getCheckMessage(mItemDynamicForm, itemJobForm.getApp_value(), getResources().getString(R.string.form_send_check_default_msg) );
						//先檢查 CheckFormRule
						if (!isEmptyString(msg)){
							showSaveCheckConfirmDialog(msg);
						} else {
							saveAssignFormAndFinish(false);
						}
					} else {
						if (itemJobForm != null){
							if ("E".equalsIgnoreCase(itemJobForm.getIsFinish())){
								showLostPrimaryData();
								// Returns before the number-field error, so only one message is
								// shown.
								return;
							}
						}
						if (mNumberFieldError != null){
							String strMsg = mNumberFieldError.getErrtrace();
							alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle),
									strMsg, false, AlertDialogHelper.MessageType.alert);
						}
					}
					break;
			}
		}
	};
}
