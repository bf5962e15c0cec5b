package com.zallalio.servicejdc.app.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.item_atd.shiftshe.InfoCancelReleaseZallaVo;
import com.zallalio.servicejdc.app.info.item_atd.shiftshe.InfoGenScheduleData;
import com.zallalio.servicejdc.app.info.item_atd.shiftshe.InfoReleaseZallaVo;
import com.zallalio.servicejdc.app.info.item_atd.shiftshe.InfoReqGenScheduleData;
import com.zallalio.servicejdc.app.utilities.AppUtility;

import java.util.ArrayList;
import java.util.List;
import app.dialog.ParamSigner;

/**
 * Holds the context and handler that every nested task uses. Both must be set before any task is
 * executed, because every task reads them and posts its results through this handler.
 */
public class AppAsyncTask
{
	private Context context;
	private Handler handler;
	
	/**
	 * Picks how a task shows progress. With self, the task shows and closes its own
	 * ProgressDialog. With global or rate, it sends progress messages to the handler instead. With
	 * none, no progress is shown.
	 */
	public enum emProcessDialogType
	{
		none,
		self,
		global,
		rate
	}
	
	//課表更新明細_規則檢查(for 固定、學期課表權限)
	public class ChkZallaVoDetailByRuleTask extends AsyncTask<String, Void, Boolean>
	{
		private boolean success;
    	private  ProgressDialog dialog = null;
    	private emProcessDialogType isShowDialog = emProcessDialogType.none;
    	private boolean isNoNetWork = false;
    	private String sMessage = "";
    	private String resultString = null;
    	private String sDialog_Type = "";
    	private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_ChkZallaVoDetailByRule;
    	
    	protected ChkZallaVoDetailByRuleTask(emProcessDialogType _isShowDialog)
		{
    		this.isShowDialog = _isShowDialog;
    		// Kept as the enum name so the handler can tell global from rate in the progress
    		// messages.
    		sDialog_Type = _isShowDialog.name();
		}
    	
        @Override
        protected void onPreExecute()
        {
        	super.onPreExecute();
        	success = false;
        	sMessage = "";
        	
        	// The start message reports rate 5, and the two later messages report 100. This lets a
        	// rate-style indicator show that the task has begun.
        	switch (isShowDialog)
        	{
				case global:
				case rate:
					Message msg = new Message();
					Bundle data = new Bundle();
					
					data.putBoolean("AsyncNoNetwork", isNoNetWork);
					data.putString("AsyncTask", appAsyncTaskCode.getCode());
					data.putString("AsyncDialogType", sDialog_Type);
					data.putInt("AsyncDialogRate", 5);	
			    	
			    	msg.setData(data);
			    	msg.what = 10101;
					handler.sendMessage(msg);		    	
				break;
				case self:
					// When a dialog is shown, it is closed in onPostExecute. If that step is
					// removed, the dialog stays open.
					dialog = showLoading(context, appAsyncTaskCode.getLoadMsg(), dialog, isCancelled());
				break;
				case none:
				break;			
			}
        }

		@Override
		protected Boolean doInBackground(String... params)
		{
			// Callers must pass at least one argument. This read happens outside the try block, so
			// an empty call fails instead of setting an error message.
			String atdSchDetailStr = params[0];
			
			// With no connection, no request is made. The task returns false with the no-network
			// text, and AsyncNoNetwork is set to true.
			if (McpUtility.chk3G_WifiIsConnect(context))
	    	{
				try
				{
					List<Pair<String, String>> vars = new ArrayList<Pair<String, String>>();
		    		vars.add(new Pair<String, String>("token", getUserToken()));
		    		vars.add(new Pair<String, String>("data", atdSchDetailStr));
		    		
		    		// The signer receives the parameters before "sig" is appended. This means the
		    		// signature covers only token and data. Adding "sig" before addParams would
		    		// change what is signed.
		    		ParamSigner signer = new ParamSigner();
		    		signer.addParams(vars);
		    		vars.add(new Pair<String, String>("sig", ParamSigner.sign(signer, AppConfig.getSignatureKey(context.getString(R.string.appkey)))));
		    		
		    		resultString = AppUtility.dataprocess.chkZallaVoDetailByRule(vars, appAsyncTaskCode, handler, "atd_sch_common", false);
						
					// Reached only if the call returns without throwing. Any exception leaves
					// success false, replaces the message with the task's error text, and leaves
					// resultString null.
					success = true;
				}
				catch (Exception ex)
				{
					sMessage = context.getString(appAsyncTaskCode.getErrMsg());
				}				
	    	}
			else
			{
				sMessage = context.getString(R.string.http_netNotConnect);
				isNoNetWork = true;
			}
			
			// This is sent from the background thread for every display type, including self and
			// none. The handler then processes it on its own thread.
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("AsyncTask", appAsyncTaskCode.getCode());
			data.putString("AsyncDialogType", sDialog_Type);
			data.putInt("AsyncDialogRate", 100);				
	    	
			msg.setData(data);
			msg.what = 10103;
			handler.sendMessage(msg);

	    	return success;
		}

		/**
		 * The display-closing message (10102) is sent before the result message. Both go to the
		 * same handler, so the handler sees them in that order.
		 */
		@Override
		protected void onPostExecute(Boolean success)
		{
			switch (isShowDialog)
        	{
				case global:
				case rate:
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putBoolean("AsyncNoNetwork", isNoNetWork);
					data.putString("AsyncTask", appAsyncTaskCode.getCode());
					data.putString("AsyncDialogType", sDialog_Type);
					data.putInt("AsyncDialogRate", 100);	
			    	
			    	msg.setData(data);
			    	msg.what = 10102;
					handler.sendMessage(msg);
				break;
				case self:
					closeLoading(dialog);
				break;
				case none:
				break;			
			}
			
			// This result message carries no task code, so the handler can tell which task it came
			// from only by msg.what. Each task class must keep a distinct value.
			Message msg = new Message();
			Bundle data = new Bundle();
			
			data.putBoolean("AsyncStatus", success);
			data.putBoolean("AsyncNoNetwork", isNoNetWork);
			// Null when the request failed or there was no network, so readers of AsyncData must
			// handle null.
			data.putString("AsyncData", resultString);
			data.putString("AsyncErrMsg", sMessage);
			
			msg.setData(data);
			msg.what = 16700;
			handler.sendMessage(msg);	
		}		
	} //public class ChkZallaVoDetailByRuleTask extends AsyncTask<String, Void, Boolean>

	//課表更新明細(for 固定、學期課表共用)
	public class UpdZallaVoDetailTask extends AsyncTask<String, Void, Boolean>
	{
		private boolean success;
    	private  ProgressDialog dialog = null;
    	private emProcessDialogType isShowDialog = emProcessDialogType.none;
    	private boolean isNoNetWork = false;
    	private String sMessage = "";
    	private String resultString = null;
    	private String sDialog_Type = "";
    	private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_UpdZallaVoDetail;
    	
    	protected UpdZallaVoDetailTask(emProcessDialogType _isShowDialog)
		{
    		this.isShowDialog = _isShowDialog;
    		sDialog_Type = _isShowDialog.name();
		}
    	
        @Override
        protected void onPreExecute()
        {
        	super.onPreExecute();
        	success = false;
        	sMessage = "";
        	
        	switch (isShowDialog)
        	{
				case global:
				case rate:
					Message msg = new Message();
					Bundle data = new Bundle();
					
					data.putBoolean("AsyncNoNetwork", isNoNetWork);
					data.putString("AsyncTask", appAsyncTaskCode.getCode());
					data.putString("AsyncDialogType", sDialog_Type);
					data.putInt("AsyncDialogRate", 5);	
			    	
			    	msg.setData(data);
			    	msg.what = 10101;
					handler.sendMessage(msg);		    	
				break;
				case self:
					dialog = showLoading(context, appAsyncTaskCode.getLoadMsg(), dialog, isCancelled());
				break;
				case none:
				break;			
			}
        }

		@Override
		protected Boolean doInBackground(String... params)
		{
			String atdSchDetailStr = params[0];
			
			if (McpUtility.chk3G_WifiIsConnect(context))
	    	{
				try
				{
					List<Pair<String, String>> vars = new ArrayList<Pair<String, String>>();
		    		vars.add(new Pair<String, String>("token", getUserToken()));
		    		vars.add(new Pair<String, String>("data", atdSchDetailStr));
		    		
		    		ParamSigner signer = new ParamSigner();
		    		signer.addParams(vars);
		    		// The signature covers token and data only, because "sig" is added after the
		    		// signer has taken its copy of the list.
		    		vars.add(new Pair<String, String>("sig", ParamSigner.sign(signer, AppConfig.getSignatureKey(context.getString(R.string.appkey)))));
		    		
		    		resultString = AppUtility.dataprocess.updZallaVoDetail(vars);
						
					// Set only when the update call returns normally. On any exception, AsyncData
					// stays null and AsyncErrMsg holds the task's error text.
					success = true;
				}
				catch (Exception ex)
				{
					sMessage = context.getString(appAsyncTaskCode.getErrMsg());
				}				
	    	}
			else
			{
				sMessage = context.getString(R.string.http_netNotConnect);
				isNoNetWork = true;
			}
			
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("AsyncTask", appAsyncTaskCode.getCode());
			data.putString("AsyncDialogType", sDialog_Type);
			data.putInt("AsyncDialogRate", 100);				
	    	
			msg.setData(data);
			msg.what = 10103;
			handler.sendMessage(msg);

	    	return success;
		}

		@Override
		protected void onPostExecute(Boolean success)
		{
			switch (isShowDialog)
        	{
				case global:
				case rate:
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putBoolean("AsyncNoNetwork", isNoNetWork);
					data.putString("AsyncTask", appAsyncTaskCode.getCode());
					data.putString("AsyncDialogType", sDialog_Type);
					data.putInt("AsyncDialogRate", 100);	
			    	
			    	msg.setData(data);
			    	msg.what = 10102;
					handler.sendMessage(msg);
				break;
				case self:
					closeLoading(dialog);
				break;
				case none:
				break;			
			}
			
			Message msg = new Message();
			Bundle data = new Bundle();
			
			data.putBoolean("AsyncStatus", success);
			data.putBoolean("AsyncNoNetwork", isNoNetWork);
			data.putString("AsyncData", resultString);
			data.putString("AsyncErrMsg", sMessage);
			
			msg.setData(data);
			msg.what = 16600;
			handler.sendMessage(msg);	
		}		
	} //public class UpdZallaVoDetailTask extends AsyncTask<String, Void, Boolean>
	
	//班表批次產生(排程設定)
	public class GenScheduleDataTask extends AsyncTask<String, Void, Boolean>
	{
		private boolean success;
    	private  ProgressDialog dialog = null;
    	private emProcessDialogType isShowDialog = emProcessDialogType.none;
    	private boolean isNoNetWork = false;
    	private String sMessage = "";
    	private InfoGenScheduleData responseObj = null;	
    	private String sDialog_Type = "";
    	private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_GenScheduleData;
    	
    	protected GenScheduleDataTask(emProcessDialogType _isShowDialog)
		{
    		this.isShowDialog = _isShowDialog;
    		sDialog_Type = _isShowDialog.name();
		}
    	
        @Override
        protected void onPreExecute()
        {
        	super.onPreExecute();
        	success = false;
        	sMessage = "";
        	
        	switch (isShowDialog)
        	{
				case global:
				case rate:
					Message msg = new Message();
					Bundle data = new Bundle();
					
					data.putBoolean("AsyncNoNetwork", isNoNetWork);
					data.putString("AsyncTask", appAsyncTaskCode.getCode());
					data.putString("AsyncDialogType", sDialog_Type);
					data.putInt("AsyncDialogRate", 5);	
			    	
			    	msg.setData(data);
			    	msg.what = 10101;
					handler.sendMessage(msg);		    	
				break;
				case self:
					dialog = showLoading(context, appAsyncTaskCode.getLoadMsg(), dialog, isCancelled());
				break;
				case none:
				break;			
			}
        }

		@Override
		protected Boolean doInBackground(String... params)
		{
			String reqData = params[0];
			
			if (McpUtility.chk3G_WifiIsConnect(context))
	    	{
				try
				{
					// Parsing is inside the try block, so a malformed request string ends up as
					// the task's error message rather than a crash.
					InfoReqGenScheduleData reqObj = InfoReqGenScheduleData.convStringToItem(reqData);
					
					List<Pair<String, String>> vars = new ArrayList<Pair<String, String>>();
		    		vars.add(new Pair<String, String>("token", getUserToken()));
		    		vars.add(new Pair<String, String>("group_sn", reqObj.getGroupSn()));
		    		vars.add(new Pair<String, String>("schedule_date_st", reqObj.getScheduleDateSt()));
		    		vars.add(new Pair<String, String>("schedule_date_end", reqObj.getScheduleDateEnd()));
		    		
		    		// scheduled_info is sent, and so signed, only when it is not empty. An empty
		    		// or missing value leaves the parameter out entirely.
		    		if (!AppUtility.isEmptyString(reqObj.getScheduledInfo())) {
		    			vars.add(new Pair<String, String>("scheduled_info", reqObj.getScheduledInfo()));    			
		    		}
		    		
		    		ParamSigner signer = new ParamSigner();
		    		signer.addParams(vars);
		    		vars.add(new Pair<String, String>("sig", ParamSigner.sign(signer, AppConfig.getSignatureKey(context.getString(R.string.appkey)))));
		    		
		    		responseObj = AppUtility.dataprocess.genScheduleData(vars);
						
					success = true;
				}
				catch (Exception ex)
				{
					sMessage = context.getString(appAsyncTaskCode.getErrMsg());
				}				
	    	}
			else
			{
				sMessage = context.getString(R.string.http_netNotConnect);
				isNoNetWork = true;
			}
			
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("AsyncTask", appAsyncTaskCode.getCode());
			data.putString("AsyncDialogType", sDialog_Type);
			data.putInt("AsyncDialogRate", 100);				
	    	
			msg.setData(data);
			msg.what = 10103;
			handler.sendMessage(msg);

	    	return success;
		}

		@Override
		protected void onPostExecute(Boolean success)
		{
			switch (isShowDialog)
        	{
				case global:
				case rate:
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putBoolean("AsyncNoNetwork", isNoNetWork);
					data.putString("AsyncTask", appAsyncTaskCode.getCode());
					data.putString("AsyncDialogType", sDialog_Type);
					data.putInt("AsyncDialogRate", 100);	
			    	
			    	msg.setData(data);
			    	msg.what = 10102;
					handler.sendMessage(msg);
				break;
				case self:
					closeLoading(dialog);
				break;
				case none:
				break;			
			}
			
			Message msg = new Message();
			Bundle data = new Bundle();
			
			data.putBoolean("AsyncStatus", success);
			data.putBoolean("AsyncNoNetwork", isNoNetWork);
			// Put as Serializable, so InfoGenScheduleData must stay Serializable for the handler
			// to read it back. It is null on failure.
			data.putSerializable("AsyncData", responseObj);    			
			data.putString("AsyncErrMsg", sMessage);
			
			msg.setData(data);
			msg.what = 16850;
			handler.sendMessage(msg);    			    	
		}		
	} //public class GenScheduleDataTask extends AsyncTask<String, Void, Boolean>	

	//釋出班表
	public class ReleaseZallaVoTask extends AsyncTask<String, Void, Boolean>
	{
		private boolean success;
    	private  ProgressDialog dialog = null;
    	private boolean isNoNetWork = false;
    	private String  sMessage = "";
    	private emProcessDialogType isShowDialog = emProcessDialogType.none;
    	private String  sDialog_Type = "";
    	private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_ReleaseZallaVo;
    	
    	//資料內容
    	private InfoReleaseZallaVo responseObj;
    	
    	protected ReleaseZallaVoTask(emProcessDialogType _isShowDialog)
		{
    		// sDialog_Type is not filled in here. Nothing in this class sends it, because no
    		// progress messages are posted.
    		this.isShowDialog = _isShowDialog;
		}
    	
        @Override
        protected void onPreExecute()
        {
        	super.onPreExecute();
        	success = false;
        	sMessage = "";
        	
        	switch (isShowDialog)
        	{
				case global:
				case rate:
				break;
				case self:
					dialog = showLoading(context, appAsyncTaskCode.getLoadMsg(), dialog, isCancelled());
				break;
				case none:
				break;			
			}
        }

		@Override
		protected Boolean doInBackground(String... params)
		{
			// Callers must pass at least one argument. The serial number is sent unchanged as the
			// "schedule_sn" parameter.
			String schedule_sn = params[0];
			
			if (McpUtility.chk3G_WifiIsConnect(context))
	    	{
				try
				{
					List<Pair<String, String>> vars = new ArrayList<Pair<String, String>>();
		    		vars.add(new Pair<String, String>("token", getUserToken()));
		    		vars.add(new Pair<String, String>("schedule_sn", schedule_sn));
		    		
		    		ParamSigner signer = new ParamSigner();
		    		signer.addParams(vars);
		    		// Signed over token and schedule_sn only, because "sig" is appended after
		    		// addParams.
		    		vars.add(new Pair<String, String>("sig", ParamSigner.sign(signer, AppConfig.getSignatureKey(context.getString(R.string.appkey)))));
		    		
		    		responseObj = AppUtility.dataprocess.releaseZallaVo(vars);
						
					success = true;
				}
				catch (Exception ex)
				{
					sMessage = context.getString(appAsyncTaskCode.getErrMsg());
				}				
	    	}
			else
			{
				sMessage = context.getString(R.string.http_netNotConnect);
				isNoNetWork = true;
			}
			
	    	// No 10103 message is sent here, so a global or rate indicator gets no completion
	    	// update from this task.
	    	return success;
		}

		@Override
		protected void onPostExecute(Boolean success)
		{
			switch (isShowDialog)
        	{
				case global:
				case rate:
				break;
				case self:
					closeLoading(dialog);
				break;
				case none:
				break;			
			}
			
			Message msg = new Message();
			Bundle data = new Bundle();
			
			data.putBoolean("AsyncStatus", success);
			data.putBoolean("AsyncNoNetwork", isNoNetWork);
			// Null when the request failed or there was no network.
			data.putSerializable("AsyncData", responseObj);
			data.putString("AsyncErrMsg", sMessage);
			
			msg.setData(data);
			msg.what = 16800;
			handler.sendMessage(msg);	    	
		}		
	} //public class ReleaseZallaVoTask extends AsyncTask<String, Void, Boolean>
	
	//取消釋出班表(取回已釋出班表修改)
	public class CancelReleaseZallaVoTask extends AsyncTask<String, Void, Boolean>
	{
		private boolean success;
    	private  ProgressDialog dialog = null;
    	private boolean isNoNetWork = false;
    	private String  sMessage = "";
    	private emProcessDialogType isShowDialog = emProcessDialogType.none;
    	private String  sDialog_Type = "";
    	private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_CancelReleaseZallaVo;
    	
    	//資料內容
    	private InfoCancelReleaseZallaVo responseObj;
    	
    	protected CancelReleaseZallaVoTask(emProcessDialogType _isShowDialog)
		{
    		this.isShowDialog = _isShowDialog;
		}
    	
        @Override
        protected void onPreExecute()
        {
        	super.onPreExecute();
        	success = false;
        	sMessage = "";
        	
        	switch (isShowDialog)
        	{
				case global:
				case rate:
				break;
				case self:
					dialog = showLoading(context, appAsyncTaskCode.getLoadMsg(), dialog, isCancelled());
				break;
				case none:
				break;			
			}
        }

		@Override
		protected Boolean doInBackground(String... params)
		{
			String schedule_sn = params[0];
			
			if (McpUtility.chk3G_WifiIsConnect(context))
	    	{
				try
				{
					List<Pair<String, String>> vars = new ArrayList<Pair<String, String>>();
		    		vars.add(new Pair<String, String>("token", getUserToken()));
		    		vars.add(new Pair<String, String>("schedule_sn", schedule_sn));
		    		
		    		ParamSigner signer = new ParamSigner();
		    		signer.addParams(vars);
		    		// Signed over token and schedule_sn only. The order of the two adds must stay
		    		// the same as the signer's input.
		    		vars.add(new Pair<String, String>("sig", ParamSigner.sign(signer, AppConfig.getSignatureKey(context.getString(R.string.appkey)))));
		    		
		    		responseObj = AppUtility.dataprocess.cancelReleaseZallaVo(vars);				
						
					// Reached only if the cancel call returns without throwing. Otherwise
					// responseObj stays null and the error text is sent.
					success = true;
				}
				catch (Exception ex)
				{
					sMessage = context.getString(appAsyncTaskCode.getErrMsg());
				}				
	    	}
			else
			{
				sMessage = context.getString(R.string.http_netNotConnect);
				isNoNetWork = true;
			}
			
	    	return success;
		}

		@Override
		protected void onPostExecute(Boolean success)
		{
			switch (isShowDialog)
        	{
				case global:
				case rate:
				break;
				case self:
					closeLoading(dialog);
				break;
				case none:
				break;			
			}
			
			Message msg = new Message();
			Bundle data = new Bundle();
			
			data.putBoolean("AsyncStatus", success);
			data.putBoolean("AsyncNoNetwork", isNoNetWork);
			// InfoCancelReleaseZallaVo is put as Serializable, so it must stay Serializable.
			// It is null on failure.
			data.putSerializable("AsyncData", responseObj);
			data.putString("AsyncErrMsg", sMessage);
			
			msg.setData(data);
			msg.what = 16900;
			handler.sendMessage(msg);	    	
		}		
	} //public class CancelReleaseZallaVoTask extends AsyncTask<String, Void, Boolean>
	

}
