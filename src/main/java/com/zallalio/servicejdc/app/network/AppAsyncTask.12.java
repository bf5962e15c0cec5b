package com.zallalio.servicejdc.app.network;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoAddDoc;
import com.zallalio.servicejdc.app.info.InfoAddSign;
import com.zallalio.servicejdc.app.info.InfoBatchSubmitDoc;
import com.zallalio.servicejdc.app.info.InfoCancelDoc;
import com.zallalio.servicejdc.app.info.InfoCcDoc;
import com.zallalio.servicejdc.app.info.InfoCheckReplyCodes;
import com.zallalio.servicejdc.app.info.InfoDeleteDoc;
import com.zallalio.servicejdc.app.info.InfoGetBPMUserList;
import com.zallalio.servicejdc.app.info.InfoGetCcListForReply;
import com.zallalio.servicejdc.app.info.InfoGetDelegaterList;
import com.zallalio.servicejdc.app.info.InfoGetDocDetail;
import com.zallalio.servicejdc.app.info.InfoGetDocList;
import com.zallalio.servicejdc.app.info.InfoGetFlowForm;
import com.zallalio.servicejdc.app.info.InfoRejectDoc;
import com.zallalio.servicejdc.app.info.InfoReplyCC;
import com.zallalio.servicejdc.app.info.InfoReplySign;
import com.zallalio.servicejdc.app.info.InfoRevokeDoc;
import com.zallalio.servicejdc.app.info.InfoSetDelegate;
import com.zallalio.servicejdc.app.info.InfoSubmitDoc;
import com.zallalio.servicejdc.app.info.InfoWithdrawDoc;
import com.zallalio.servicejdc.app.info.bpmtwo.InfoAddDelegateSet;
import com.zallalio.servicejdc.app.info.bpmtwo.InfoAllowReturnSignature;
import com.zallalio.servicejdc.app.info.bpmtwo.InfoBatchReplyAddSignCC;
import com.zallalio.servicejdc.app.info.bpmtwo.InfoDelDelegateSet;
import com.zallalio.servicejdc.app.info.bpmtwo.InfoGetDelegateSetList;
import com.zallalio.servicejdc.app.info.bpmtwo.InfoGetFlowFormList;
import com.zallalio.servicejdc.app.info.bpmtwo.InfoGetInfoForAddDelegate;
import com.zallalio.servicejdc.app.info.item.ItemAssign_data;
import com.zallalio.servicejdc.app.info.item.ItemBatchSubmitData;
import com.zallalio.servicejdc.app.info.item.ItemJobFormValue;
import com.zallalio.servicejdc.app.info.param.ParamAddDoc;
import com.zallalio.servicejdc.app.info.param.ParamAddSign;
import com.zallalio.servicejdc.app.info.param.ParamBatchReplyAddSignCC;
import com.zallalio.servicejdc.app.info.param.ParamBatchSubmitDoc;
import com.zallalio.servicejdc.app.info.param.ParamCancelDoc;
import com.zallalio.servicejdc.app.info.param.ParamCcDoc;
import com.zallalio.servicejdc.app.info.param.ParamGetBPMUserList;
import com.zallalio.servicejdc.app.info.param.ParamGetCcListForReply;
import com.zallalio.servicejdc.app.info.param.ParamGetDocDetail;
import com.zallalio.servicejdc.app.info.param.ParamGetDocList;
import com.zallalio.servicejdc.app.info.param.ParamGetFlowForm;
import com.zallalio.servicejdc.app.info.param.ParamRejectDoc;
import com.zallalio.servicejdc.app.info.param.ParamReplyCC;
import com.zallalio.servicejdc.app.info.param.ParamReplySign;
import com.zallalio.servicejdc.app.info.param.ParamRevokeDoc;
import com.zallalio.servicejdc.app.info.param.ParamSubmitDoc;
import com.zallalio.servicejdc.app.info.param.ParamWithdrawDoc;
import com.zallalio.servicejdc.app.info.param.bpmtwo.ParamAddDelegateSet;
import com.zallalio.servicejdc.app.info.param.bpmtwo.ParamAllowReturnSignature;
import com.zallalio.servicejdc.app.info.param.bpmtwo.ParamGetDelegateSetList;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import app.dialog.ParamSigner;
import java.util.ArrayList;
import java.util.List;

public class AppAsyncTask
{
	public static final String TAG =AppAsyncTask.class.getSimpleName();


	private Context context;
	private Handler handler;


/*================================================================================
 * ProcFlowFormDataTask
================================================================================*/
	public class ProcFlowFormDataTask extends AsyncTask<String, Void, Boolean>
	{
		/**
		 * This is a field rather than a local because the offline branch also fills it, and it
		 * outlives doInBackground.
		 */
		private ParamAddDoc mParamAddDoc;

	//屬性
		private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode;
		/**
		 * These fields hold the outcome of one run. success is only set true after a server call
		 * returns and its result converts, so every early break leaves it false.
		 */
		private String sMessage;
		private boolean success, isNoNetWork;
		private String sReturnData, sDialog_Type;

		/**
		 * This runs on the AsyncTask worker thread. It builds a signed pair list for the selected
		 * task code, calls the matching dataprocess method, and serialises the reply into
		 * sReturnData. It then always posts message 10103 to the handler, whether the run
		 * succeeded, failed or found no network.
		 */
		@Override
		protected Boolean doInBackground(String... params){
			//取得參數資料
			String strJsonString = "";
			// With no parameters at all, strJsonString stays "", and each case's converter
			// receives an empty string.
			if(params != null){
				strJsonString = params[0];
			}

			// The network check comes first, so offline runs never build or sign a request.
			if (McpUtility.chk3G_WifiIsConnect(context))	//檢查可上網路
			{
				try
				{
					// Each case follows the same pattern. It parses its parameter object, fails
					// with the code's own error message if the result is null, builds the pairs,
					// signs them, then calls the server. A break on the error path leaves success
					// false and sReturnData unset for this run.
					switch (this.appAsyncTaskCode)
					{

						case tc_GetFlowForm:
						{
							ParamGetFlowForm mParamGetFlowForm = ParamGetFlowForm.convStringToItem(strJsonString);
							if (mParamGetFlowForm == null)
							{
								// The message comes from the task code's own string resource, so
								// each operation reports its own parse failure text.
								sMessage = context.getResources().getString(appAsyncTaskCode.getErrMsg());
								break;
							}

							List<Pair> nameValuePairs = new ArrayList<Pair>();
							nameValuePairs.add(new Pair<String, String>("token", getUserToken()));
							nameValuePairs.add(new Pair<String, String>("form_id", mParamGetFlowForm.getForm_id()));
							nameValuePairs.add(new Pair<String, String>("modify_dttm", mParamGetFlowForm.getModify_dttm()));

							ParamSigner signer = new ParamSigner();
							signer.addParams(nameValuePairs);
							// The signature covers only the pairs added so far, so "sig" must be
							// appended after signing and never before. Any new request field has
							// to be added above signer.addParams, or it goes to the server
							// unsigned. The same order holds in every case below.
							String sSig = ParamSigner.sign(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)));
							nameValuePairs.add(new Pair<String, String>("sig", sSig));

							InfoGetFlowForm datas = AppUtility.dataprocess.flowForm(nameValuePairs);
							sReturnData = InfoGetFlowForm.convItemToString(datas);
							success = true;
							break;
						}
					
						case tc_AddDoc:
						{
							mParamAddDoc=ParamAddDoc.convStringToItem(strJsonString);
							if (mParamAddDoc == null)
							{
								sMessage = context.getResources().getString(appAsyncTaskCode.getErrMsg());
								break;
							}

							List<Pair> nameValuePairs = new ArrayList<Pair>();
							nameValuePairs.add(new Pair<String, String>("token", getUserToken()));
				
							nameValuePairs.add(new Pair<String, String>("form_id", mParamAddDoc.getForm_id()));
							// Numeric fields are turned into strings with String.valueOf so that
							// the signer and the request see the same text.
							nameValuePairs.add(new Pair<String, String>("bpm_flow_id",String.valueOf(mParamAddDoc.getBpm_flow_id())));
							nameValuePairs.add(new Pair<String, String>("reply_code", mParamAddDoc.getReply_code()));
							nameValuePairs.add(new Pair<String, String>("job_sn",mParamAddDoc.getJob_sn()));
							// List fields are flattened to a single string before signing. The
							// signature is therefore over the serialised form, not the list
							// objects.
							nameValuePairs.add(new Pair<String, String>("data", ItemJobFormValue.convListToString(mParamAddDoc.getData())));
							nameValuePairs.add(new Pair<String, String>("calc_info",mParamAddDoc.getCalc_info()));
							nameValuePairs.add(new Pair<String, String>("assign_data",ItemAssign_data.convListToString(mParamAddDoc.getAssign_data())));
							nameValuePairs.add(new Pair<String, String>("is_specified",mParamAddDoc.getIs_specified()));
							nameValuePairs.add(new Pair<String, String>("relation_custcode",mParamAddDoc.getRelation_custcode()));
							
							ParamSigner signer = new ParamSigner();
							signer.addParams(nameValuePairs);
							String sSig = ParamSigner.sign(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)));
							nameValuePairs.add(new Pair<String, String>("sig", sSig));

							InfoAddDoc datas = AppUtility.dataprocess.addDoc(nameValuePairs);
							sReturnData = InfoAddDoc.convItemToString(datas);
							success = true;
							break;
						}
						
						case tc_GetDocList:
						{
							ParamGetDocList mParamGetDocList = ParamGetDocList.convStringToItem(strJsonString);
							if (mParamGetDocList==null)
							{
								sMessage = context.getResources().getString(appAsyncTaskCode.getErrMsg());
								break;
							}
						
							List<Pair> nameValuePairs = new ArrayList<Pair>();
							nameValuePairs.add(new Pair<String, String>("token", getUserToken()));
							nameValuePairs.add(new Pair<String, String>("doc_type", mParamGetDocList.getDoc_type()));
							nameValuePairs.add(new Pair<String, String>("s_date", mParamGetDocList.getS_date()));
							nameValuePairs.add(new Pair<String, String>("e_date", mParamGetDocList.getE_date()));
							nameValuePairs.add(new Pair<String, String>("doc_creator", mParamGetDocList.getDoc_creator()));
							nameValuePairs.add(new Pair<String, String>("data_scope", mParamGetDocList.getData_scope()));

							ParamSigner signer = new ParamSigner();
							signer.addParams(nameValuePairs);
							String sSig=ParamSigner.sign(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)));
							nameValuePairs.add(new Pair<String, String>("sig", sSig));

							InfoGetDocList datas = AppUtility.dataprocess.docList(nameValuePairs);
							sReturnData = InfoGetDocList.convItemToString(datas);
							success = true;
							break;
						}
						
						case tc_GetDocDetail:
						{
							ParamGetDocDetail mParamGetDocDetail = ParamGetDocDetail.convStringToItem(strJsonString);
							if (mParamGetDocDetail==null)
							{
								sMessage = context.getResources().getString(appAsyncTaskCode.getErrMsg());
								break;
							}
					
							List<Pair> nameValuePairs = new ArrayList<Pair>();
							nameValuePairs.add(new Pair<String, String>("token", getUserToken()));
							nameValuePairs.add(new Pair<String, String>("id", mParamGetDocDetail.getId()));
							nameValuePairs.add(new Pair<String, String>("delegate_for_user_sn", mParamGetDocDetail.getDelegate_for_user_sn()));
							nameValuePairs.add(new Pair<String, String>("doc_type", mParamGetDocDetail.getDoc_type()));
						
							ParamSigner signer = new ParamSigner();
							signer.addParams(nameValuePairs);
							String sSig= ParamSigner.sign(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)));
							nameValuePairs.add(new Pair<String, String>("sig", sSig));

							InfoGetDocDetail datas=AppUtility.dataprocess.docDetail(nameValuePairs);
							sReturnData= InfoGetDocDetail.convItemToString(datas);
							success=true;
							break;
						}
						
						case tc_SubmitDoc:
						{
							ParamSubmitDoc mParamSubmitDoc = ParamSubmitDoc.convStringToItem(strJsonString);
							if (mParamSubmitDoc==null)
							{
								sMessage = context.getResources().getString(appAsyncTaskCode.getErrMsg());
								break;
							}
			
							List<Pair> nameValuePairs = new ArrayList<Pair>();
							nameValuePairs.add(new Pair<String, String>("token", getUserToken()));
							nameValuePairs.add(new Pair<String, String>("comment", mParamSubmitDoc.getComment()));
							nameValuePairs.add(new Pair<String, String>("id", mParamSubmitDoc.getId()));
							nameValuePairs.add(new Pair<String, String>("latest_version", String.valueOf(mParamSubmitDoc.getLatest_version())));
							nameValuePairs.add(new Pair<String, String>("form_data", ItemJobFormValue.convListToString(mParamSubmitDoc.getForm_data())));
							nameValuePairs.add(new Pair<String, String>("assign_data", ItemAssign_data.convListToString(mParamSubmitDoc.getAssign_data())));
							nameValuePairs.add(new Pair<String, String>("delegate_for_user_sn", mParamSubmitDoc.getDelegate_for_user_sn()));
							nameValuePairs.add(new Pair<String, String>("custom_chk1", mParamSubmitDoc.getCustom_chk1()));
							nameValuePairs.add(new Pair<String, String>("calc_info", mParamSubmitDoc.getCalc_info()));
							nameValuePairs.add(new Pair<String, String>("relation_custcode", mParamSubmitDoc.getRelation_custcode()));
						
							String sTaskSn = mParamSubmitDoc.getTask_sn();
							// A null or empty task_sn is sent as "", so the value the signer saw
							// and the value sent are the same string.
							nameValuePairs.add(new Pair<String, String>("task_sn",
									AppUtility.isEmptyString(sTaskSn) ? "" : sTaskSn));
						
							ParamSigner signer = new ParamSigner();
							signer.addParams(nameValuePairs);
							String sSig=ParamSigner.sign(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)));
							nameValuePairs.add(new Pair<String, String>("sig", sSig));

							InfoSubmitDoc datas=AppUtility.dataprocess.submitDoc(nameValuePairs);
							sReturnData= InfoSubmitDoc.convItemToString(datas);
							success=true;
							break;
						}
						
						case tc_RejectDoc:
						{
							ParamRejectDoc mParamRejectDoc = ParamRejectDoc.convStringToItem(strJsonString);
							if (mParamRejectDoc==null)
							{
								sMessage = context.getResources().getString(appAsyncTaskCode.getErrMsg());
								break;
							}

							List<Pair> nameValuePairs = new ArrayList<Pair>();
							nameValuePairs.add(new Pair<String, String>("token", getUserToken()));
							nameValuePairs.add(new Pair<String, String>("comment", mParamRejectDoc.getComment()));
							nameValuePairs.add(new Pair<String, String>("id", mParamRejectDoc.getId()));
							nameValuePairs.add(new Pair<String, String>("latest_version",String.valueOf(mParamRejectDoc.getLatest_version())));
							nameValuePairs.add(new Pair<String, String>("bpm_signature_id", String.valueOf(mParamRejectDoc.getBpm_signature_id())));
							nameValuePairs.add(new Pair<String, String>("delegate_for_user_sn", mParamRejectDoc.getDelegate_for_user_sn()));

							String sTaskSn = mParamRejectDoc.getTask_sn();
							nameValuePairs.add(new Pair<String, String>("task_sn",
									AppUtility.isEmptyString(sTaskSn) ? "" : sTaskSn));

							ParamSigner signer = new ParamSigner();
							signer.addParams(nameValuePairs);
							String sSig=ParamSigner.sign(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)));
							nameValuePairs.add(new Pair<String, String>("sig", sSig));

							InfoRejectDoc datas=AppUtility.dataprocess.rejectDoc(nameValuePairs);
							sReturnData= InfoRejectDoc.convItemToString(datas);
							success=true;
							break;
						}

						case tc_CancelDoc:
						{
							ParamCancelDoc mParamCancelDoc = ParamCancelDoc.convStringToItem(strJsonString);
				
							if (mParamCancelDoc==null){
								sMessage = context.getResources().getString(appAsyncTaskCode.getErrMsg());
								break;
							}

							List<Pair> nameValuePairs = new ArrayList<Pair>();
							nameValuePairs.add(new Pair<String, String>("token", getUserToken()));
							nameValuePairs.add(new Pair<String, String>("id",mParamCancelDoc.getId()));
							nameValuePairs.add(new Pair<String, String>("delegate_for_user_sn", mParamCancelDoc.getDelegate_for_user_sn()));
							nameValuePairs.add(new Pair<String, String>("latest_version", String.valueOf(mParamCancelDoc.getLatest_version())));

							ParamSigner signer = new ParamSigner();
							signer.addParams(nameValuePairs);
							String sSig=ParamSigner.sign(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)));
							nameValuePairs.add(new Pair<String, String>("sig", sSig));

							InfoCancelDoc datas=AppUtility.dataprocess.cancelDoc(nameValuePairs);
							sReturnData= InfoCancelDoc.convItemToString(datas);
							success=true;
							break;
						}
						
						case tc_CcDoc:
						{
							ParamCcDoc mParamCcDoc = ParamCcDoc.convStringToItem(strJsonString);
							if (mParamCcDoc==null)
							{
								sMessage = context.getResources().getString(appAsyncTaskCode.getErrMsg());
								break;
							}
															
							List<Pair> nameValuePairs = new ArrayList<Pair>();
							nameValuePairs.add(new Pair<String, String>("token", getUserToken()));
							nameValuePairs.add(new Pair<String, String>("id", mParamCcDoc.getId()));
							nameValuePairs.add(new Pair<String, String>("cc_to_user", mParamCcDoc.getCc_to_user()));
							nameValuePairs.add(new Pair<String, String>("cc_reply_required", mParamCcDoc.getCc_reply_required()));
							nameValuePairs.add(new Pair<String, String>("comment", mParamCcDoc.getComment()));

							ParamSigner signer = new ParamSigner();
							signer.addParams(nameValuePairs);
							String sSig=ParamSigner.sign(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)));
							nameValuePairs.add(new Pair<String, String>("sig", sSig));

							InfoCcDoc datas=AppUtility.dataprocess.ccDoc(nameValuePairs);
							sReturnData= InfoCcDoc.convItemToString(datas);
							success=true;
							break;
						}
						
						case tc_ReplyCC:
						{
							ParamReplyCC mParamReplyCC = ParamReplyCC.convStringToItem(strJsonString);
							if (mParamReplyCC==null)
							{
								sMessage = context.getResources().getString(appAsyncTaskCode.getErrMsg());
								break;
							}
							
							List<Pair> nameValuePairs = new ArrayList<Pair>();
							nameValuePairs.add(new Pair<String, String>("token", getUserToken()));
							nameValuePairs.add(new Pair<String, String>("id", mParamReplyCC.getId()));
							nameValuePairs.add(new Pair<String, String>("bpm_cc_id", String.valueOf(mParamReplyCC.getBpm_cc_id())));
							nameValuePairs.add(new Pair<String, String>("comment", mParamReplyCC.getComment()));

							ParamSigner signer = new ParamSigner();
							signer.addParams(nameValuePairs);
							String sSig=ParamSigner.sign(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)));
							nameValuePairs.add(new Pair<String, String>("sig", sSig));

							InfoReplyCC datas = AppUtility.dataprocess.replyCc(nameValuePairs);
							sReturnData= InfoReplyCC.convItemToString(datas);
							success=true;
							break;
						}
					
						case tc_GetBPMUserList:
						{
							// No null check follows. If parsing returns null, the first getter
							// throws, and the outer catch sets the generic system error message.
							ParamGetBPMUserList mParamGetBPMUserList = ParamGetBPMUserList.convStringToItem(strJsonString);
							
							List<Pair> nameValuePairs = new ArrayList<Pair>();
							nameValuePairs.add(new Pair<String, String>("token", getUserToken()));
							nameValuePairs.add(new Pair<String, String>("node_type", mParamGetBPMUserList.getNode_type()));
							nameValuePairs.add(new Pair<String, String>("target_id", mParamGetBPMUserList.getTarget_id()));
							nameValuePairs.add(new Pair<String, String>("bpm_flow_id", mParamGetBPMUserList.getBpm_flow_id()));
							nameValuePairs.add(new Pair<String, String>("delegate_for_user_sn", mParamGetBPMUserList.getDelegate_for_user_sn()));

							ParamSigner signer = new ParamSigner();
							signer.addParams(nameValuePairs);
							String sSig=ParamSigner.sign(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)));
							nameValuePairs.add(new Pair<String, String>("sig", sSig));

							InfoGetBPMUserList datas = AppUtility.dataprocess.bpmUserList(nameValuePairs);
							sReturnData= InfoGetBPMUserList.convItemToString(datas);
							success=true;
							break;
						}

						case tc_CheckReplyCodes:
						{
							// For this case the task argument is the replyCodes value itself, not
							// JSON to parse. Only null is rejected; an empty string is still sent.
							if (strJsonString==null)
							{
								sMessage = context.getResources().getString(appAsyncTaskCode.getErrMsg());
								break;
							}
							
							List<Pair> nameValuePairs = new ArrayList<Pair>();
							nameValuePairs.add(new Pair<String, String>("token", getUserToken()));
							nameValuePairs.add(new Pair<String, String>("replyCodes", strJsonString));

							ParamSigner signer = new ParamSigner();
							signer.addParams(nameValuePairs);
							String sSig=ParamSigner.sign(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)));
							nameValuePairs.add(new Pair<String, String>("sig", sSig));

							InfoCheckReplyCodes datas=AppUtility.dataprocess.checkReplyCodes(nameValuePairs);
							sReturnData= InfoCheckReplyCodes.convItemToString(datas);
							success=true;
							break;
						}
				
						case tc_SetDelegate:
						{
							// The raw argument is the delegate_user_sn value; only null is
							// rejected.
							if (strJsonString==null)
							{
								sMessage = context.getResources().getString(appAsyncTaskCode.getErrMsg());
								break;
							}

							List<Pair> nameValuePairs = new ArrayList<Pair>();
							nameValuePairs.add(new Pair<String, String>("token", getUserToken()));
							nameValuePairs.add(new Pair<String, String>("delegate_user_sn", strJsonString));

							ParamSigner signer = new ParamSigner();
							signer.addParams(nameValuePairs);
							String sSig=ParamSigner.sign(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)));
							nameValuePairs.add(new Pair<String, String>("sig", sSig));

							InfoSetDelegate datas=AppUtility.dataprocess.setDelegate(nameValuePairs);
							sReturnData= InfoSetDelegate.convItemToString(datas);
							success=true;
							break;
						}

						// This case needs no input, so the token alone is signed and sent.
						case tc_GetDelegaterList:
						{
							List<Pair> nameValuePairs = new ArrayList<Pair>();
							nameValuePairs.add(new Pair<String, String>("token", getUserToken()));

							ParamSigner signer = new ParamSigner();
							signer.addParams(nameValuePairs);
							String sSig=ParamSigner.sign(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)));
							nameValuePairs.add(new Pair<String, String>("sig", sSig));

							InfoGetDelegaterList datas=AppUtility.dataprocess.delegaterList(nameValuePairs);
							sReturnData= InfoGetDelegaterList.convItemToString(datas);
							success=true;
							break;
						}

						case tc_DeleteDoc:
						{
							// The raw argument is the document id; only null is rejected.
							if (strJsonString==null)
							{
								sMessage = context.getResources().getString(appAsyncTaskCode.getErrMsg());
								break;
							}

							List<Pair> nameValuePairs = new ArrayList<Pair>();
							nameValuePairs.add(new Pair<String, String>("token", getUserToken()));
							nameValuePairs.add(new Pair<String, String>("id", strJsonString));

							ParamSigner signer = new ParamSigner();
							signer.addParams(nameValuePairs);
							String sSig=ParamSigner.sign(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)));
							nameValuePairs.add(new Pair<String, String>("sig", sSig));

							InfoDeleteDoc datas=AppUtility.dataprocess.deleteDoc(nameValuePairs);
							sReturnData= InfoDeleteDoc.convItemToString(datas);
							success=true;
							break;
						}

						case tc_BatchSubmitDoc:
						{
							ParamBatchSubmitDoc mParamBatchSubmitDoc = ParamBatchSubmitDoc.convStringToItem(strJsonString);
							if (mParamBatchSubmitDoc==null)
							{
								sMessage = context.getResources().getString(appAsyncTaskCode.getErrMsg());
								break;
							}
				
							List<Pair> nameValuePairs = new ArrayList<Pair>();
							nameValuePairs.add(new Pair<String, String>("token", getUserToken()));
							nameValuePairs.add(new Pair<String, String>("comment", mParamBatchSubmitDoc.getComment()));
							nameValuePairs.add(new Pair<String, String>("delegate_for_user_sn", mParamBatchSubmitDoc.getDelegate_for_user_sn()));
							// The batch data is converted with convListToJSONArray, unlike the
							// convListToString used by the other list fields.
							nameValuePairs.add(new Pair<String, String>("data", ItemBatchSubmitData.convListToJSONArray(mParamBatchSubmitDoc.getData())));

							ParamSigner signer = new ParamSigner();
							signer.addParams(nameValuePairs);
							String sSig=ParamSigner.sign(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)));
							nameValuePairs.add(new Pair<String, String>("sig", sSig));

							InfoBatchSubmitDoc datas = AppUtility.dataprocess.batchSubmitDoc(nameValuePairs);
							sReturnData= InfoBatchSubmitDoc.convItemToString(datas);
							success=true;
							break;
						}

						case tc_RevokeDoc:
						{
							ParamRevokeDoc mParamRevokeDoc = ParamRevokeDoc.convStringToItem(strJsonString);
				
							if (mParamRevokeDoc==null)
							{
								sMessage = context.getResources().getString(appAsyncTaskCode.getErrMsg());
								break;
							}
															
							List<Pair> nameValuePairs = new ArrayList<Pair>();
							nameValuePairs.add(new Pair<String, String>("token", getUserToken()));
							nameValuePairs.add(new Pair<String, String>("comment", mParamRevokeDoc.getComment()));
							nameValuePairs.add(new Pair<String, String>("id", mParamRevokeDoc.getId()));
							nameValuePairs.add(new Pair<String, String>("latest_version",String.valueOf(mParamRevokeDoc.getLatest_version())));

							ParamSigner signer = new ParamSigner();
							signer.addParams(nameValuePairs);

							String sSig=ParamSigner.sign(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)));
							nameValuePairs.add(new Pair<String, String>("sig", sSig));

							InfoRevokeDoc datas = AppUtility.dataprocess.revokeDoc(nameValuePairs);
							sReturnData= InfoRevokeDoc.convItemToString(datas);
							success=true;
							break;
						}
						
						case tc_AddSignTask:
						{
							ParamAddSign mParamAddSign = ParamAddSign.convStringToItem(strJsonString);
							if (mParamAddSign==null)
							{
								sMessage = context.getResources().getString(appAsyncTaskCode.getErrMsg());
								break;
							}

							List<Pair> nameValuePairs = new ArrayList<Pair>();
							nameValuePairs.add(new Pair<String, String>("token", getUserToken()));
							nameValuePairs.add(new Pair<String, String>("id", mParamAddSign.getId()));
							nameValuePairs.add(new Pair<String, String>("comment", mParamAddSign.getComment()));
							nameValuePairs.add(new Pair<String, String>("type", mParamAddSign.getType()));
							nameValuePairs.add(new Pair<String, String>("form_data", ItemJobFormValue.convListToString(mParamAddSign.getForm_data())));
							nameValuePairs.add(new Pair<String, String>("latest_version",String.valueOf(mParamAddSign.getLatest_version())));
							nameValuePairs.add(new Pair<String, String>("delegate_for_user_sn", mParamAddSign.getDelegate_for_user_sn()));
							nameValuePairs.add(new Pair<String, String>("to_user", mParamAddSign.getTo_user()));
							nameValuePairs.add(new Pair<String, String>("node_id", mParamAddSign.getNode_id()));
							nameValuePairs.add(new Pair<String, String>("assign_data", ItemAssign_data.convListToString(mParamAddSign.getAssign_data())));
							nameValuePairs.add(new Pair<String, String>("custom_chk1", mParamAddSign.getCustom_chk1()));

							ParamSigner signer = new ParamSigner();
							signer.addParams(nameValuePairs);
							String sSig=ParamSigner.sign(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)));
							nameValuePairs.add(new Pair<String, String>("sig", sSig));

							InfoAddSign datas = AppUtility.dataprocess.addSign(nameValuePairs);
							sReturnData = InfoAddSign.convItemToString(datas);
							success=true;
							break;
						}
						
						case tc_ReplySignTask:
						{
							ParamReplySign mParamReplySign = ParamReplySign.convStringToItem(strJsonString);
							if (mParamReplySign==null)
							{
								sMessage = context.getResources().getString(appAsyncTaskCode.getErrMsg());
								break;
							}

							List<Pair> nameValuePairs = new ArrayList<Pair>();
							nameValuePairs.add(new Pair<String, String>("token", getUserToken()));
							nameValuePairs.add(new Pair<String, String>("id", mParamReplySign.getId()));
							nameValuePairs.add(new Pair<String, String>("cc_id", mParamReplySign.getCCId()));
							nameValuePairs.add(new Pair<String, String>("comment", mParamReplySign.getComment()));
							nameValuePairs.add(new Pair<String, String>("delegate_for_user_sn", mParamReplySign.getDelegate_for_user_sn()));

							ParamSigner signer = new ParamSigner();
							signer.addParams(nameValuePairs);
							String sSig=ParamSigner.sign(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)));
							nameValuePairs.add(new Pair<String, String>("sig", sSig));

							InfoReplySign datas = AppUtility.dataprocess.replySign(nameValuePairs);
							sReturnData = InfoReplySign.convItemToString(datas);
							success=true;
							break;
						}

						case tc_GetCcListForReplyTask:
						{
							ParamGetCcListForReply mParamGetCcListForReply = ParamGetCcListForReply.convStringToItem(strJsonString);
							if (mParamGetCcListForReply==null)
							{
								sMessage = context.getResources().getString(appAsyncTaskCode.getErrMsg());
								break;
							}
							
							List<Pair> nameValuePairs = new ArrayList<Pair>();
							nameValuePairs.add(new Pair<String, String>("token", getUserToken()));
							nameValuePairs.add(new Pair<String, String>("id", mParamGetCcListForReply.getId()));
							nameValuePairs.add(new Pair<String, String>("delegate_for_user_sn", mParamGetCcListForReply.getDelegate_for_user_sn()));

							ParamSigner signer = new ParamSigner();
							signer.addParams(nameValuePairs);
							String sSig=ParamSigner.sign(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)));
							nameValuePairs.add(new Pair<String, String>("sig", sSig));

							InfoGetCcListForReply datas = AppUtility.dataprocess.ccListForReply(nameValuePairs);
							sReturnData= InfoGetCcListForReply.convItemToString(datas);
							success=true;
							break;
						}

						case tc_WithdrawDoc:
							{
								ParamWithdrawDoc mParamWithdrawDoc = ParamWithdrawDoc.convStringToItem(strJsonString);

								if (mParamWithdrawDoc == null) {
									sMessage = context.getResources().getString(appAsyncTaskCode.getErrMsg());
									break;
								}
								List<Pair> nameValuePairs = new ArrayList<Pair>();

								nameValuePairs.add(new Pair<String, String>("token", getUserToken()));
								nameValuePairs.add(new Pair<String, String>("id", mParamWithdrawDoc.getId()));
								nameValuePairs.add(new Pair<String, String>("delegate_for_user_sn", mParamWithdrawDoc.getDelegate_for_user_sn()));
								nameValuePairs.add(new Pair<String, String>("latest_version", String.valueOf(mParamWithdrawDoc.getLatest_version())));
								nameValuePairs.add(new Pair<String, String>("comment", mParamWithdrawDoc.getComment()));
								nameValuePairs.add(new Pair<String, String>("bpm_signature_id", String.valueOf(mParamWithdrawDoc.getBpm_signature_id())));

								ParamSigner signer = new ParamSigner();
								signer.addParams(nameValuePairs);
								String sSig = ParamSigner.sign(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)));
								nameValuePairs.add(new Pair<String, String>("sig", sSig));

								// The seven flags line up by position with the seven pairs built
								// above, "sig" included: token, id, delegate_for_user_sn,
								// latest_version, comment, bpm_signature_id, sig. The false flag
								// sits at delegate_for_user_sn. Adding, removing or reordering a
								// pair means this array must change to match.
								sMessage = chkPrimaryKey(appAsyncTaskCode, nameValuePairs, new boolean[]{true,true,false,true,true,true,true});

								// A non-empty message from the check stops the request before the
								// network call, and success stays false.
								if (!AppUtility.isEmptyString(sMessage)) {
									sReturnData = "";
									success = false;
									break;
								}

								InfoWithdrawDoc datas = AppUtility.dataprocess.withdrawDoc(nameValuePairs);
								sReturnData = InfoWithdrawDoc.convItemToString(datas);
								success = true;
								break;
							}

						case tc_AllowReturnSignature:
						{
							// This case has its own catch. A failure here, including a null parse
							// result from the line below, ends with success false and empty return
							// data. sMessage is left as it was, and the outer catch is never
							// reached.
							try {
								ParamAllowReturnSignature mParamAllowReturnSignature = ParamAllowReturnSignature.convStringToItem(strJsonString);
							
								List<Pair> nameValuePairs = new ArrayList<Pair>();
	
								nameValuePairs.add(new Pair<String, String>("token", getUserToken()));
								nameValuePairs.add(new Pair<String, String>("id", mParamAllowReturnSignature.getId()));
								String sTaskSn = mParamAllowReturnSignature.getTask_sn();
								// task_sn and delegate_for_user_sn are both sent as "" when null
								// or empty, and they are included in the signature in that form.
								nameValuePairs.add(new Pair<String, String>("task_sn",
										AppUtility.isEmptyString(sTaskSn) ? "" : sTaskSn));
								String sDelegateForUserSn = mParamAllowReturnSignature.getDelegate_for_user_sn();
								nameValuePairs.add(new Pair<String, String>("delegate_for_user_sn",
										AppUtility.isEmptyString(sDelegateForUserSn) ? "" : sDelegateForUserSn));
	
								ParamSigner signer = new ParamSigner();
								signer.addParams(nameValuePairs);
								// Uses context.getString here rather than
								// context.getResources().getString. Both read the same appkey
								// resource.
								String sSig = ParamSigner.sign(signer, AppConfig.getSignatureKey(context.getString(R.string.appkey)));
								nameValuePairs.add(new Pair<String,String>("sig", sSig));
	
								InfoAllowReturnSignature datas = AppUtility.dataprocess.allowReturnSignature(nameValuePairs);
								sReturnData = InfoAllowReturnSignature.convItemToString(datas);
								success = true;
							} catch (Exception e) {
								success = false;
								sReturnData = "";
								break;
							}
							
							break;
						}
						case tc_BatchReplyAddSignCC:
						{
							// Trace output includes the raw JSON argument, so it records
							// everything the caller passed in.
							TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "tc_BatchReplyAddSignCC");
							TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "tc_BatchReplyAddSignCC.strJsonString="+strJsonString);
							ParamBatchReplyAddSignCC mParamBatchReplyAddSignCC = ParamBatchReplyAddSignCC.convStringToItem(strJsonString);
							if (mParamBatchReplyAddSignCC==null)
							{
								TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "tc_BatchReplyAddSignCC.mParamBatchReplyAddSignCC==null");
								sMessage = context.getResources().getString(appAsyncTaskCode.getErrMsg());
								break;
							}
							
							List<Pair> nameValuePairs = new ArrayList<Pair>();
							nameValuePairs.add(new Pair<String, String>("token", getUserToken()));
							nameValuePairs.add(new Pair<String, String>("id", mParamBatchReplyAddSignCC.getId()));
							nameValuePairs.add(new Pair<String, String>("user_sn", mParamBatchReplyAddSignCC.getUser_sn()));
							nameValuePairs.add(new Pair<String, String>("data", mParamBatchReplyAddSignCC.getData()));
							nameValuePairs.add(new Pair<String, String>("delegate_for_user_sn", mParamBatchReplyAddSignCC.getDelegate_for_user_sn()));
							nameValuePairs.add(new Pair<String, String>("doc_ver", mParamBatchReplyAddSignCC.getDoc_ver()));
							

							ParamSigner signer = new ParamSigner();
							signer.addParams(nameValuePairs);
							String sSig=ParamSigner.sign(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)));
							nameValuePairs.add(new Pair<String,String>("sig", sSig));

							// The seven flags line up by position with token, id, user_sn, data,
							// delegate_for_user_sn, doc_ver and sig. The false flag sits at
							// delegate_for_user_sn. Keep this array in step with the pair list.
							sMessage = chkPrimaryKey(appAsyncTaskCode, nameValuePairs, new boolean[]{true,true,true,true,false,true,true});
							
							// Any message from the check skips batchReplyAddSignCc entirely, and
							// an empty result is reported instead.
							if (!AppUtility.isEmptyString(sMessage))
							{
								sReturnData = "";
								success = false;
								break;
							}

							InfoBatchReplyAddSignCC datas = AppUtility.dataprocess.batchReplyAddSignCc(nameValuePairs);
							sReturnData = InfoBatchReplyAddSignCC.convItemToString(datas);
							success = true;
							break;
						}
						
						case tc_GetMyDelegateSetList:
						{
							List<Pair> nameValuePairs = new ArrayList<Pair>();
							nameValuePairs.add(new Pair<String, String>("token", getUserToken()));
							
							// No null check follows. A null parse result throws on the next line
							// and lands in the outer Exception catch with success still false.
							ParamGetDelegateSetList mParamGetDelegateSetList=ParamGetDelegateSetList.convStringToItem(strJsonString);
							nameValuePairs.add(new Pair<String, String>("user_sn",mParamGetDelegateSetList.getUser_sn()));
							nameValuePairs.add(new Pair<String, String>("start_date", mParamGetDelegateSetList.getStart_date()));
							nameValuePairs.add(new Pair<String, String>("end_date", mParamGetDelegateSetList.getEnd_date()));
							nameValuePairs.add(new Pair<String, String>("form_id", mParamGetDelegateSetList.getForm_id()));
							nameValuePairs.add(new Pair<String, String>("isEnable", mParamGetDelegateSetList.getIsEnable()));
							
							ParamSigner signer = new ParamSigner();
							signer.addParams(nameValuePairs);
							String sSig = ParamSigner.sign(signer,AppConfig.getSignatureKey(context.getString(R.string.appkey)));
							nameValuePairs.add(new Pair<String,String>("sig", sSig));
							InfoGetDelegateSetList datas=AppUtility.dataprocess.delegateSetList(nameValuePairs);								
							sReturnData= InfoGetDelegateSetList.convItemToString(datas);
							success=true;
							break;
						}
						
						case tc_GetInfoForAddDelegate:
						{
							List<Pair> nameValuePairs = new ArrayList<Pair>();
							nameValuePairs.add(new Pair<String, String>("token", getUserToken()));
							
							ParamSigner signer = new ParamSigner();
							signer.addParams(nameValuePairs);
							String sSig = ParamSigner.sign(signer,AppConfig.getSignatureKey(context.getString(R.string.appkey)));
							nameValuePairs.add(new Pair<String,String>("sig", sSig));
							InfoGetInfoForAddDelegate datas=AppUtility.dataprocess.infoForAddDelegate(nameValuePairs);								
							sReturnData= InfoGetInfoForAddDelegate.convItemToString(datas);
							success=true;
							break;
						}

						case tc_AddDelegateSet:
						{
							List<Pair> nameValuePairs = new ArrayList<Pair>();
							nameValuePairs.add(new Pair<String, String>("token", getUserToken()));
							
							// As in the case above, a null parse result throws here and is handled
							// by the outer catch.
							ParamAddDelegateSet mParamAddDelegateSet=ParamAddDelegateSet.convStringToItem(strJsonString);
							nameValuePairs.add(new Pair<String, String>("user_sn", mParamAddDelegateSet.getUser_sn()));
							nameValuePairs.add(new Pair<String, String>("start_date", mParamAddDelegateSet.getStart_date()));
							nameValuePairs.add(new Pair<String, String>("end_date", mParamAddDelegateSet.getEnd_date()));
							nameValuePairs.add(new Pair<String, String>("form_id", mParamAddDelegateSet.getForm_id()));
							nameValuePairs.add(new Pair<String, String>("is_all_form", mParamAddDelegateSet.getIs_all_form()));
							
							ParamSigner signer = new ParamSigner();
							signer.addParams(nameValuePairs);
							String sSig = ParamSigner.sign(signer,AppConfig.getSignatureKey(context.getString(R.string.appkey)));
							nameValuePairs.add(new Pair<String,String>("sig", sSig));
							
							InfoAddDelegateSet datas=AppUtility.dataprocess.addDelegateSet(nameValuePairs);								
							sReturnData= InfoAddDelegateSet.convItemToString(datas);
							success=true;
							break;
						}
						
						case tc_DelDelegateSet:
						{
							List<Pair> nameValuePairs = new ArrayList<Pair>();
							nameValuePairs.add(new Pair<String, String>("token", getUserToken()));
							
							// The raw task argument is sent as delegate_sn with no null check.
							// When no parameters are passed it is "", the default set at the top
							// of the method.
							nameValuePairs.add(new Pair<String, String>("delegate_sn", strJsonString));
							
							ParamSigner signer = new ParamSigner();
							signer.addParams(nameValuePairs);
							String sSig = ParamSigner.sign(signer,AppConfig.getSignatureKey(context.getString(R.string.appkey)));
							nameValuePairs.add(new Pair<String,String>("sig", sSig));
							
							InfoDelDelegateSet datas=AppUtility.dataprocess.delDelegateSet(nameValuePairs);								
							sReturnData= InfoDelDelegateSet.convItemToString(datas);
							success=true;
							break;
						}
						
						case tc_GetAllFlowFormList:
						{
							List<Pair> nameValuePairs = new ArrayList<Pair>();
							nameValuePairs.add(new Pair<String, String>("token", getUserToken()));														
							ParamSigner signer = new ParamSigner();
							signer.addParams(nameValuePairs);
							String sSig = ParamSigner.sign(signer,AppConfig.getSignatureKey(context.getString(R.string.appkey)));
							nameValuePairs.add(new Pair<String,String>("sig", sSig));
							
							InfoGetFlowFormList datas=AppUtility.dataprocess.allFlowFormList(nameValuePairs);								
							sReturnData= InfoGetFlowFormList.convItemToString(datas);
							success=true;
							break;
						}
						
					}
				}
				catch (OutOfMemoryError e)
				{
					// Out-of-memory is caught apart from other exceptions so that "(OOM)" can be
					// appended. Both messages are prefixed with the task code's error ID.
					sMessage = appAsyncTaskCode.getErrID() + context.getResources().getString(R.string.err_System_default) + "(OOM)";
				}
				catch (Exception e) 
				{
					// Any other exception from parsing, signing or the server call ends here, with
					// success still false.
					sMessage = appAsyncTaskCode.getErrID() + context.getResources().getString(R.string.err_System_default);
				}				
			}
			else	//無可上網路
			{
				switch (this.appAsyncTaskCode) {
				// When offline, the add-document parameters are still parsed into the field. That
				// way mParamAddDoc reflects this request even though nothing was sent.
				case tc_AddDoc:
					mParamAddDoc = ParamAddDoc.convStringToItem(strJsonString);
					break;
				default:
					break;
				}
				
				
				// Marks the run as a connectivity failure so that it is not treated as a request
				// error. success stays false.
				sMessage = context.getResources().getString(R.string.http_netNotConnect);
				this.isNoNetWork = true;
			}

			//產生處理結果
			Message msgSend = new Message();

			// The bundle carries only the task code, dialog type and a fixed rate of 100. sMessage
			// and sReturnData are not included, so the receiver has to read them from this task.
			Bundle bundle = new Bundle();
			bundle.putString("AsyncTask", this.appAsyncTaskCode.getCode());
			bundle.putString("AsyncDialogType", this.sDialog_Type);
			bundle.putInt("AsyncDialogRate", 100);


			msgSend.setData(bundle);
			// 10103 is the message code the handler receives for every outcome of this task.
			msgSend.what = 10103;
			// sendMessage hands the message to the handler's looper thread. This lets the UI side
			// react while this method is still running on the worker thread.
			handler.sendMessage(msgSend);

			return success;
		}
		
	
	}
	


}
