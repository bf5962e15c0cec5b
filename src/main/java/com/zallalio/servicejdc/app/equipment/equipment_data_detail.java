/*
 * Shows one piece of service equipment in a WebView, with the page chosen by nowActionStatus:
 * equipment info, current jobs, equipment contracts or a single contract. onCreate reads any saved
 * state and the intent extras, initData picks the tab, and loadWebContent signs the request
 * parameters and posts them to the server; when offline it instead fills a bundled HTML template
 * from the local database. Links the page emits are routed back into the app to open a job detail
 * screen, a punch image viewer or an attachment. Attachments are downloaded, opened with another
 * app or saved through AppAsyncTask tasks whose results come back on Handlers. A collapsible query
 * panel edits qryItem, the date and status filters sent with the jobs page, and an expired token
 * found while loading triggers a re-login that reloads the page once it succeeds.
 */
package com.zallalio.servicejdc.app.equipment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoDateTime;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item.ItemEquField;
import com.zallalio.servicejdc.app.info.item.ItemEquInfos;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemQryJobsListByCust;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.network.McpUtility;
import com.zallalio.servicejdc.app.schedule.schedule_manage_detail;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.LanguageUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DateTimeDialogHelper;
import com.zallalio.servicejdc.app.widget.DialogFactory;
import com.zallalio.servicejdc.app.widget.RefreshableWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.dialog.ParamSigner;

public class equipment_data_detail extends AppBaseActivity
{
	/**
	 * Launching intent, read by initItem and handed back unchanged as the result data in goBack.
	 */
	private Intent activityItent_ = null;

	/**
	 * Log tag for TraceUtility, also used as the key of the cache cleared in
	 * clearSystemReleaseCache and as part of sDialogTag.
	 */
	private String		alogTag		= equipment_data_detail.class.getSimpleName();

	private AppMain					appMain;
	private Context					context;
	private AlertDialogHelper		alertHelper;
	/**
	 * Progress dialog shared by the attachment download (task dialog in asyncHandler) and the file
	 * save (rate dialog keyed by sDialogTag in fileSaveHandler).
	 */
	private AppBaseActivity.ProgressDialogHelper	mRateDialog;

	private RelativeLayout	relRoot			= null;
	private Button			btnDetail		= null;
	private ImageView		ivDetail		= null;
	private TextView		tvDetail		= null;
	private Button			btnEqujob		= null;
	private ImageView		ivEqujob		= null;
	private TextView		tvEqujob		= null;
	private Button			btnContract		= null;
	private ImageView		ivContract		= null;
	private TextView		tvContract		= null;
	/**
	 * Pull-to-refresh wrapper; webView is the WebView taken from it in setView, and its refresh
	 * listener reloads the current page.
	 */
	private RefreshableWebView refreshWebView =  null;
	private WebView webView = null;
	private ProgressBar webProgress = null;
	
	private LinearLayout	llActionQuery	= null;
	private LinearLayout	llActionParam	= null;
	private ImageView		ivClose			= null;
	private EditText		edtDateStart	= null;
	private EditText		edtDateEnd		= null;
	private EditText		edtQueryStatus	= null;
	private Button			btnQuery		= null;

	/**
	 * The single list or date dialog allowed at a time; each show method returns early while it is
	 * still showing, and the handlers dismiss and clear it.
	 */
	private Dialog currentDialog;

	/**
	 * True when launched with BUNDLE_IsOfflineEquInfo; the equipment info page then comes from a
	 * local template, and load errors while there is no network are not reported.
	 */
	private boolean isOffline = false;
	private String strEquCode = "";
	private String strCustCode = "";
	/**
	 * Set when onCreate restores a saved state; while true, initItem keeps the restored
	 * nowActionStatus instead of choosing the starting tab. clearSystemReleaseCache resets it.
	 */
	boolean			isSysDestroy	= false;
	/**
	 * URL of the main page being loaded. The WebView callbacks compare request URLs against it to
	 * tell the main page from sub-resources, and it is cleared when there is no network so the
	 * blank page never matches.
	 */
	private String sURL = "";
	/**
	 * One ItemListData per job status, built once in initItem and reused by every status dialog.
	 */
	private List jobStatusList = new ArrayList();

	// 資料查詢
	private ItemQryJobsListByCust qryItem;
	// 是否按下清除圖示
	private boolean isClearStatus = false;
	/**
	 * URL-encoded, signed POST body built by loadWebContent.
	 */
	String sParams = "";

	/**
	 * Selects which page loadWebContent requests; saved with the instance state and restored by
	 * getCacheData.
	 */
	private NowActionStatus nowActionStatus = NowActionStatus.none;

	/**
	 * Highest progress shown so far for the main page; onProgressChanged only moves the bar
	 * forward, and onPageStarted resets it to 10.
	 */
	private int iWebProgress = 5;
	private boolean isFromEqu_QUERY = false;
	private boolean isFromCust_QUERY = false;
	private boolean isFromP_FlowTask = false;
	//是否以機器為主要功能秀出
	private boolean	isEquShowFirst			= true;
	private String strContractCode = "";
	/**
	 * From BUNDLE_IS_EQUIPMENT; when true, openJobDetail tells the job screen it was opened for
	 * equipment.
	 */
	private boolean	isEquipment				= false;

	private String					attach_strFileName	= "";
	private String					attach_strAction	= "";
	private ItemAppFile				attach_itemAppFile	= null;
	private List					attach_mediaTypes	= new ArrayList();
	/**
	 * Tag under which the file save progress dialog is shown, updated and closed in
	 * fileSaveHandler.
	 */
	private final String			sDialogTag			= "File_Save_to_SDCard" + alogTag;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.equipment_data_detail);

		context = this;
		appMain = (AppMain) getApplicationContext();

		alertHelper = new AlertDialogHelper(this);

		//主要功能：設定進度Rate
		mRateDialog = new AppBaseActivity.ProgressDialogHelper(this);

		//非同步工作物件
		asyncTask = new AppAsyncTask(this, asyncHandler);

		// btnClick also receives the head bar ids include_head_bar_rlLeft and
		// include_head_bar_rlRight, going back or opening the query panel.
		this.initHeadBar(btnClick, R.string.dlg_EmptyTitle, true, false);
		
		activityItent_ = getIntent();

		// Saved state is read before initItem so that initItem can tell a restore from a fresh
		// start and keep the restored tab and query.
		if (savedInstanceState != null)
		{
			//相關資料準備
			getCacheData(savedInstanceState);
		}

		// Webview有無檢查
		if (!isExistWebViewCore())
		{
			alertHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle)
										, getResources().getString(R.string.dlg_msgWebview_Core_not_exist), true, AlertDialogHelper.MessageType.alert);
			// Without a WebView nothing below is set up; webView stays null, which onDestroy
			// checks before cleaning up, while asyncTask already exists for its release.
			return;
		}

		// 初始化項目
		this.initItem();

		// 設定View
		this.setView();

		// 設定事件
		this.setListener();

		// 初始化資料
		this.initData();
	}

	/**
	 * Both storage cases collect the denied WRITE_EXTERNAL_STORAGE permissions, joined with
	 * AppConfig.strDOT, and set neverAsk when the system would no longer show a rationale for any
	 * requested permission. An empty result means the request was cancelled and counts as a denial
	 * with neverAsk set. With nothing denied the pending save runs; otherwise a permission dialog
	 * is shown.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// 權限許可回傳
		switch (requestCode)
		{
			case AppConfig.ID_SET_SAVE_FILE:

				// 取消無權限
				String notAllowPermissionStr = "";
				boolean neverAsk = false;
				// If request is cancelled, the result arrays are empty.
				if (permissions != null && grantResults != null)
				{
					for (int i = 0; i < permissions.length; i++)
					{
						String per = permissions[i];
						int grant = grantResults[i];
						// Only the storage permission counts as a denial; other permissions in the
						// result affect neverAsk alone.
						if (per.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
						{
							if (grant != PackageManager.PERMISSION_GRANTED)
							{
								notAllowPermissionStr += notAllowPermissionStr.equalsIgnoreCase("") ? "" : AppConfig.strDOT;
								notAllowPermissionStr += permissions[i];
							}
						}
						
						// shouldShowRequestPermissionRationale returns false after a denial with
						// do not ask again, and that state is passed on as neverAsk.
						if (ActivityCompat.shouldShowRequestPermissionRationale(this, per) == false)
						{
							neverAsk = true;
						}
					}
				}

				// 當拒絕權限時
				if (permissions != null && permissions.length == 0)
				{
					// A cancelled request leaves the arrays empty, so the loop found nothing; a
					// denial is forced so the save does not run.
					notAllowPermissionStr = Manifest.permission.WRITE_EXTERNAL_STORAGE;
					neverAsk = true;
				}

				if (notAllowPermissionStr.equalsIgnoreCase(""))
				{
					// Granted: save the attachment picked earlier, kept in attach_itemAppFile, to
					// the download folder.
					String strErrMsg = callSaveFileToSDCardDownload(attach_itemAppFile);
					if (!isEmptyString(strErrMsg))
					{
						alertHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle)
													, strErrMsg, false, AlertDialogHelper.MessageType.alert);
					}
				}
				else
				{
					String sMgs = getResources().getString(R.string.permission_msg_action_SavePhoto);
					alertHelper.showPermissionDialog(sMgs, notAllowPermissionStr, false, neverAsk);
				}
				break;
			// Same checks as ID_SET_SAVE_FILE, but a grant saves the currently viewed punch image at
			// sImagePath.
			case AppConfig.ID_SET_SAVE_PHOTO:
				// 取消無權限
				 notAllowPermissionStr = "";
			     neverAsk = false;
				// If request is cancelled, the result arrays are empty.
				if (permissions != null && grantResults != null)
				{
					for (int i = 0; i < permissions.length; i++)
					{
						String per = permissions[i];
						int grant = grantResults[i];
						if (per.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
						{
							if (grant != PackageManager.PERMISSION_GRANTED)
							{
								notAllowPermissionStr += notAllowPermissionStr.equalsIgnoreCase("") ? "" : AppConfig.strDOT;
								notAllowPermissionStr += permissions[i];
							}
						}
						
						if (ActivityCompat.shouldShowRequestPermissionRationale(this, per) == false)
						{
							neverAsk = true;
						}
					}
				}

				// 當拒絕權限時
				if (permissions != null && permissions.length == 0)
				{
					notAllowPermissionStr = Manifest.permission.WRITE_EXTERNAL_STORAGE;
					neverAsk = true;
				}

				if (notAllowPermissionStr.equalsIgnoreCase(""))
				{
					// sImagePath is the image currently shown in the viewer dialog, set once it is
					// in the cache.
					saveImageToSDCard(context, sImagePath);
				}
				else
				{
					String sMgs = getResources().getString(R.string.permission_msg_action_SavePhoto);
					alertHelper.showPermissionDialog(sMgs, notAllowPermissionStr, false, neverAsk);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}
	
	/**
	 * Opens the job detail screen for the job named in the page's action parameters. params[2] is
	 * a JSON string; job_sn is required and assigned_user_sn optional, and a parse error leaves
	 * both empty so the missing-job toast appears instead. The query source flags and level index
	 * go along so the detail screen knows where it was opened from.
	 */
	private void openJobDetail(String[] params)
	{
		//p2:ParamString
		String sParam = params[2];
		String sJobSN = "";
		String strAssignUserSN = "";
		try
		{
			JSONObject obj = new JSONObject(sParam);
			//json轉換取出值
			sJobSN = obj.has("job_sn") && !obj.isNull("job_sn") ? obj.getString("job_sn") : "";
			if (obj.has("assigned_user_sn") && !obj.isNull("assigned_user_sn"))
			{
				strAssignUserSN = obj.getString("assigned_user_sn");
			}
		}
		catch (JSONException e)
		{
		}
		
		if (isEmptyString(sJobSN))
		{
			showToast(getResources().getString(R.string.http_2));
		}
		else
		{
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// 資料存放
			bundle.putString("BUNDLE_JOBSN", sJobSN);
			bundle.putString("BUNDLE_ASSIGNED_USER_SN", strAssignUserSN);
			bundle.putBoolean("BUNDLE_IS_EQU_QUERY", isFromEqu_QUERY);
			bundle.putBoolean("BUNDLE_IS_CUST_QUERY", isFromCust_QUERY);
			bundle.putBoolean("BUNDLE_P_IS_FROM_FLOW", isFromP_FlowTask);
			if (isEquipment)
			{
				bundle.putString("BUNDLE_FUN_SET", schedule_manage_detail.emFunSet.Equipment.getCode());
			}
			
			bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
			intent.putExtras(bundle);
			intent.setClass(this, schedule_manage_detail.class);
			// The result comes back through onActivityResult, which redraws the
			// screen unless the detail screen returns one of the ignored codes.
			startActivityForResult(intent, AppConfig.ID_SCHEDULE_MANAGE_DETAIL);
		}
	}

	/**
	 * Builds the signed POST body for the page selected by nowActionStatus and loads it,
	 * installing fresh Chrome and page clients on each call. Everything runs on the UI thread,
	 * where WebView must be used. Every page gets token, culture and equ_code; the jobs page adds
	 * the three filters from qryItem and the contract page adds contract_code. For none, sURL
	 * keeps its previous value.
	 */
	private void loadWebContent()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				{
					// The bar stays hidden until onPageStarted sees the main URL.
					webProgress.setVisibility(View.GONE);

					List<Pair> params = new ArrayList<Pair>();
					
					// Reset so a failed signature leaves an empty body rather than the previous
					// page's parameters.
					sParams = "";
					
					try
					{
						params.add(new Pair("token", appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true)));
						params.add(new Pair("culture", LanguageUtility.getApiLanguageParam(AppUtility.lang_setting)));
						params.add(new Pair("equ_code", strEquCode));

						switch (nowActionStatus)
						{
							case EquipmentInfo:
								// 服務機台-機台資料
								sURL = AppConfig.getURL( getResources().getString(R.string.appkey), AppUtility.getServerHost(equipment_data_detail.this));
								sURL += "/APPAPI/Equipment/EquipmentInfo.aspx";
								break;
							case EquipmentNowJob:
								params.add(new Pair("qry_dttm_start", qryItem.getQry_dttm_start()));
								params.add(new Pair("qry_dttm_end", qryItem.getQry_dttm_end()));
								params.add(new Pair("qry_job_status", qryItem.getQry_job_status()));
								sURL = AppConfig.getURL( getResources().getString(R.string.appkey), AppUtility.getServerHost(equipment_data_detail.this));
								sURL += "/APPAPI/Equipment/EquipmentGetJob.aspx";
								break;
							case EquipmentContract:
								// 服務機台-設備合約
								sURL = AppConfig.getURL( getResources().getString(R.string.appkey), AppUtility.getServerHost(equipment_data_detail.this));
								sURL += "/APPAPI/Equipment/EquipmentGetContract.aspx";
								break;
							case Contract:
								// 合約條款.服務項目
								params.add(new Pair("contract_code", strContractCode));
								sURL = AppConfig.getURL( getResources().getString(R.string.appkey), AppUtility.getServerHost(equipment_data_detail.this));
								sURL += "/APPAPI/Contract/get_ContractInfo.aspx";
								break;
							default:
								break;
						}
						
						// The signature covers the parameters gathered so far and sig is appended
						// only afterwards, so sig itself is not signed; any parameter added after
						// this line would not be covered.
						ParamSigner signer = new ParamSigner();
						signer.setParams(params);
						params.add(new Pair("sig", ParamSigner.sign(signer, AppConfig.getSignatureKey( getResources().getString(R.string.appkey)))));
						
						// sParams is the encoded form of all pairs, posted as the request body
						// below.
						sParams = getUrlParamString(params);
					}
					catch (NoSuchAlgorithmException e)
					{
						// After a signing failure the page is still requested, with an empty body.
						showErrorToast(getResources().getString(R.string.webview_error_msg, String.valueOf(e.getMessage())));
					}

					WebSettings setting = webView.getSettings();

					// 缩放操作
					setting.setSupportZoom(false);

					setting.setBuiltInZoomControls(false); // 設置內置的缩放控制

					setting.setJavaScriptEnabled(true); // 是否支持 JavaScript
					
					setting.setDefaultTextEncodingName("utf-8"); // 设置文本编码
					setting.setUseWideViewPort(true); // 启用ウェブサイトにviewport（HTMLタグ<meta>）に応じたレイアウト
					setting.setCacheMode(WebSettings.LOAD_NO_CACHE); // 设置缓存模式
					setting.setLoadWithOverviewMode(true); // 自适应屏幕大小
					// The token is also sent as the user agent string, so every request the
					// WebView makes carries it.
					setting.setUserAgentString("token=" + appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true));

					// No-cache mode plus clearing the cache makes every load fetch current data
					// from the server.
					webView.clearCache(true); // 清除快取資料
					webView.requestFocus(); // 获取焦点

					webView.setWebChromeClient(new WebChromeClient()
					{
						@Override
						public void onProgressChanged(WebView view, int newProgress)
						{
							// Progress of sub-resources or other URLs is ignored so only the main
							// page drives the bar; reaching 100 closes the loading screen and bar
							// for any URL.
							if (newProgress < 100)
							{
								if (AppUtility.isStringEqualsIgnoreCase(sURL, view.getUrl()))
								{
									if (!isShowLoading())
									{
										showLoading(context, AppBaseActivity.LoadingMessage.msgLoadWaiting, false, null);
									}

									// Keeps the bar moving forward only: after 10, then 35, then a
									// late 20, the bar stays at 35.
									if (iWebProgress < newProgress)
									{
										iWebProgress = newProgress;
										webProgress.setProgress(newProgress);
									}
								}
							}
							else
							{
								setWebViewCloseLoading(webProgress, true);
							}
						}
					});

					webView.setWebViewClient(new WebViewClient()
					{
						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url)
						{
							TraceUtility.traceData(TraceUtility.TraceType.verbose, alogTag, "shouldOverrideUrlLoading");

							TraceUtility.traceData(TraceUtility.TraceType.verbose, alogTag, "shouldOverrideUrlLoading.url=" + url);
							
							// 來自本系統主動回傳
							if (isServicejdcAction(url))
							{
								// 轉換成同APP的動作, null時則是無轉換代表非同APP的動作
								String[] strResultAction = converServicejdcAction(url, AppUtility.HtmlApiAction.QueryJobDetail);
								// App actions embedded in the page are tried in a fixed order: job
								// detail, punch image, then file. The first converter that returns
								// non-null handles the link and the WebView load is cancelled.
								if (strResultAction != null)
								{
									// APP請求打開訂單明細
									openJobDetail(strResultAction);
									return true;
								}
								
								// 轉換成同APP的動作, null時則是無轉換代表非同APP的動作
								strResultAction = converServicejdcAction(url, AppUtility.HtmlApiAction.LoadImage);
								if (strResultAction != null)
								{
									// 載入打卡圖片
									loadPunchImage(strResultAction);
									return true;
								}
								
								// 轉換成同APP的動作, null時則是無轉換代表非同APP的動作
								strResultAction = converServicejdcAction(url, AppUtility.HtmlApiAction.LoadFile);
								if (strResultAction != null)
								{
									// 開啟檔案
									openFile(strResultAction);
									return true;
								}
								
								// An app action that matches none of the three is still consumed,
								// so the WebView never tries to load it as a page.
								showToast(context.getResources().getString(R.string.err_msg_param_error));
								return true;
							}
							
							// 其他主機的連結交由外部程式開啟
							Uri uriLink = Uri.parse(url);
							// Links whose host is not the app server go to an external app; if no
							// app can take them the link is dropped but still consumed. Links
							// without a host, or on the server, load inside the WebView.
							if (uriLink.getHost() != null && !isServerHost(uriLink.getHost()))
							{
								try
								{
									startActivity(new Intent(Intent.ACTION_VIEW, uriLink));
								}
								catch (ActivityNotFoundException e)
								{
								}
								return true;
							}

							return false;
						}

						@Override
						public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
						{
							TraceUtility.traceData(TraceUtility.TraceType.verbose, alogTag, "shouldOverrideUrlLoading2");
							// The base implementation forwards to the string overload above, so
							// both entry points end in the same routing.
							return super.shouldOverrideUrlLoading(view, request);
						}

						@Override
						public void onFormResubmission(WebView view, Message dontResend, Message resend)
						{
							TraceUtility.traceData(TraceUtility.TraceType.verbose, alogTag, "onFormResubmission");
							// Pages are loaded with postUrl, so reloading them needs the POST data
							// again; resending it without asking keeps such a reload from failing.
							resend.sendToTarget();
						}

						@Override
						public void onPageFinished(WebView view, String url)
						{
							TraceUtility.traceData(TraceUtility.TraceType.verbose, alogTag, "onPageFinished");
							// Loading is closed for every finished page; the token check below may
							// show it again while a re-login runs.
							super.onPageFinished(view, url);

							// 網頁加載完成要關閉畫面
							setWebViewCloseLoading(webProgress, true);

							// 判斷是否token過期需要重登入
							chkTokenTimeOut(view, -999, true);

							TraceUtility.traceData(TraceUtility.TraceType.verbose, alogTag, "view.getTitle=" + view.getTitle());
							TraceUtility.traceData(TraceUtility.TraceType.verbose, alogTag, "view.getUrl=" + view.getUrl());
							TraceUtility.traceData(TraceUtility.TraceType.verbose, alogTag, "view.getOriginalUrl=" + view.getOriginalUrl());
							TraceUtility.traceData(TraceUtility.TraceType.verbose, alogTag, "view.getTitle=" + view.getOriginalUrl());
						}

						@Override
						public void onPageStarted(WebView view, String url, Bitmap favicon)
						{
							TraceUtility.traceData(TraceUtility.TraceType.verbose, alogTag, "url1=" + url);
							TraceUtility.traceData(TraceUtility.TraceType.verbose, alogTag, "sURL1=" + sURL);

							// Only the main page resets the bar to 10 and shows the loading
							// screen; frames and other URLs do not.
							if (AppUtility.isStringEqualsIgnoreCase(sURL, url))
							{
								iWebProgress = 10;
								webProgress.setProgress(iWebProgress);
								webProgress.setVisibility(View.VISIBLE);

								// 顯示Loadding畫面
								showLoading(equipment_data_detail.this, AppBaseActivity.LoadingMessage.msgLoadWaiting, false, null);
							}

							super.onPageStarted(view, url, favicon);
						}

						@Override
						public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
						{
							TraceUtility.traceData(TraceUtility.TraceType.verbose, alogTag, "onReceivedError-API01");

							// This callback, the newer overload and the HTTP error callback follow
							// the same steps: close loading, stay silent when offline without a
							// network, let an expired token start a re-login, and otherwise blank
							// the view only when the main page failed and toast the code and
							// description.
							setWebViewCloseLoading(webProgress, true);
							// 當為離線模式 且無網路連線回傳
							if (isOffline && !McpUtility.chk3G_WifiIsConnect(equipment_data_detail.this))
							{
								return;
							}
							
							boolean blnMain = failingUrl.equalsIgnoreCase(sURL);
							if (description == null)
							{
								description = "";
							}
							// Example: code 404 with an empty description gives 404 alone; a
							// non-empty description follows after AppConfig.strDOT.
							String strErrMsg = String.valueOf(errorCode) + (description.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + description;
							// When the token expired, chkTokenTimeOut has already started a
							// re-login, so no error is shown.
							if (!chkTokenTimeOut(view, errorCode, true))
							{
								if (blnMain)
								{
									view.loadUrl("about:blank"); // 避免出現預設的錯誤頁面
								}
								// 顯示訊息
								showToast(getResources().getString(R.string.webview_error_msg, strErrMsg));
							}
						}

						@Override
						public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
						{
							TraceUtility.traceData(TraceUtility.TraceType.verbose, alogTag, "onReceivedError-API23");
							setWebViewCloseLoading(webProgress, true);
							
							// 當為離線模式 且無網路連線回傳
							if (isOffline && !McpUtility.chk3G_WifiIsConnect(equipment_data_detail.this))
							{
								return;
							}
							
							boolean blnMain = request.getUrl().toString().equalsIgnoreCase(sURL);
							// Same format as the older overload, with a null description treated
							// as empty.
							String strErrMsg = String.valueOf(error.getErrorCode()) + (error.getDescription() == null ? "" : (error.getDescription().toString().equalsIgnoreCase("") ? "" : AppConfig.strDOT)) + (error.getDescription() == null ? "" : error.getDescription().toString());
							if (!chkTokenTimeOut(view, error.getErrorCode(), true))
							{
								if (blnMain)
								{
									view.loadUrl("about:blank"); // 避免出現預設的錯誤頁面
								}

								// 顯示訊息
								showToast(getResources().getString(R.string.webview_error_msg, strErrMsg));
							}
						}

						@Override
						public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse)
						{
							TraceUtility.traceData(TraceUtility.TraceType.verbose, alogTag, "onReceivedHttpError");
							super.onReceivedHttpError(view, request, errorResponse);

							setWebViewCloseLoading(webProgress, true);
							// 當為離線模式 且無網路連線回傳
							if (isOffline && !McpUtility.chk3G_WifiIsConnect(equipment_data_detail.this))
							{
								return;
							}
							
							boolean blnMain = request.getUrl().toString().equalsIgnoreCase(sURL);
							// Status code plus reason phrase, e.g. 500 with no phrase gives 500
							// alone.
							String strErrMsg = String.valueOf(errorResponse.getStatusCode()) + (errorResponse.getReasonPhrase() == null ? "" : (errorResponse.getReasonPhrase().equalsIgnoreCase("") ? "" : AppConfig.strDOT)) + (errorResponse.getReasonPhrase() == null ? "" : errorResponse.getReasonPhrase());

							if (!chkTokenTimeOut(view, errorResponse.getStatusCode(), true))
							{
								if (blnMain)
								{
									view.loadUrl("about:blank"); // 避免出現預設的錯誤頁面
								}
								// 顯示訊息
								showToast(getResources().getString(R.string.webview_error_msg, strErrMsg));
							}
						}

						@Override
						public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
						{
							TraceUtility.traceData(TraceUtility.TraceType.verbose, alogTag, "onReceivedSslError");
							setWebViewCloseLoading(webProgress, true);
							error.getCertificate();

							showToast(getResources().getString(R.string.version_ssl_fail));
							// The load is always cancelled on a certificate error, so the page is
							// not shown.
							handler.cancel();
						}
					});

					// Offline, only the equipment info tab renders locally, from the bundled
					// template filled with the local database record; any other tab goes through
					// the network branch and shows the no-network toast when there is none.
					if (isOffline
					 && nowActionStatus == NowActionStatus.EquipmentInfo)
					{
						showLoading(context, AppBaseActivity.LoadingMessage.msgLoadWaiting, false, null);
						String strHtml = readAssetText("html/EquipmentInfoOffline.htm");
						ItemEquInfos itemInfo = AppUtility.baseDBHelper.getEquInfos(strEquCode);
						// The field list is serialized and escaped so it can sit inside a
						// double-quoted string: newlines removed, backslashes doubled before
						// quotes are escaped, so a\b becomes a\\b and a"b becomes a\"b; escaping
						// quotes first would double the backslash just added. A missing record
						// gives an empty string.
						String sDataJSON = itemInfo == null ? "" : ItemEquField.convListToString(itemInfo.getEqu_data()).replace("\n", "").replace("\\", "\\\\").replace("\"", "\\\"");
						TraceUtility.traceData(TraceUtility.TraceType.verbose, alogTag, "sDataJSON2=" + sDataJSON);

						// The language tag prefers the API parameter and falls back to the locale,
						// with hyphens turned into underscores either way, e.g. zh-TW becomes
						// zh_TW.
						strHtml = strHtml.replace("<JSONTAG>", sDataJSON).replace("<LANGTAG>", "".equals(AppUtility.lang_setting.getApiParam()) ? AppUtility.lang_setting.getLocale().toString().replace("-", "_") : AppUtility.lang_setting.getApiParam().replace("-", "_"));

						TraceUtility.traceData(TraceUtility.TraceType.verbose, alogTag, "strHtml=" + strHtml);
						String sBaseUrl = AppConfig.getURL( getResources().getString(R.string.appkey), AppUtility.getServerHost(context));
						// The server address serves as the base URL so relative references in the
						// template resolve against the server.
						webView.loadDataWithBaseURL(sBaseUrl, strHtml, "text/html", "utf-8", "about:blank");
					}
					else
					{
						if (McpUtility.chk3G_WifiIsConnect(equipment_data_detail.this))
						{
							// 顯示Loadding畫面
							showLoading(equipment_data_detail.this, AppBaseActivity.LoadingMessage.msgLoadWaiting, false, null);
							webView.postUrl(sURL, sParams.getBytes());
						}
						else
						{
							// Cleared so no later callback mistakes the blank page for the main
							// page.
							sURL = "";
							// 避免出現預設的錯誤頁面
							webView.loadUrl("about:blank");
							// 顯示訊息
							showErrorToast(getResources().getString(R.string.http_netNotConnect));
						}
					}
				}
			}
		});
	}

	private void showErrorToast(String sMsg)
	{
		showToast(sMsg, Gravity.CENTER); // 顯示訊息
	}

	/**
	 * Returns the asset's text, or an empty string when it cannot be opened; the offline template
	 * then has no tags to fill and an empty page is loaded.
	 */
	private String readAssetText(String strAssetPath)
	{
		AssetManager am = context.getAssets();

		try
		{
			InputStream is = am.open(strAssetPath);
			return readStreamText(is);
		}
		catch (IOException e)
		{
		}
		
		return "";
	}

	/**
	 * Reads the whole stream before decoding, so a multi-byte UTF-8 character split across two
	 * 4096-byte reads still decodes correctly. read returns -1 at the end of the stream, which
	 * ends the loop.
	 */
	private String readStreamText(InputStream is)
			throws IOException
	{
		final int BUF_SIZE = 4096;
		String charset = "UTF-8";

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buf = new byte[BUF_SIZE];
		while (true)
		{
			int ret = is.read(buf);
			if (ret <= 0)
			{
				break;
			}
			
			baos.write(buf, 0 /* offset */, ret /* length */);
		}
		
		return new String(baos.toByteArray(), charset);
	}
	
	// 開啟打卡圖片
	private void loadPunchImage(String[] params)
	{
		// 初始化圖片
		if (imageCache == null)
		{
			// The cache helper is created on first use and kept for later images.
			imageCache = new ImageFileUtility(context, AppConfig.ImgActionType.img_Cache.name(), "");
		}
		// params[2] is the image file name and becomes part of the cache path, so anything that is
		// not a single plain name is ignored.
		if (params == null || params.length <= 2 || !isPlainFileName(params[2]))
		{
			return;
		}

		//檔名
		sImageName = params[2];
		// Each image gets its own task, whose progress and result go to imageHandler.
		asyncImage = new AppAsyncTask(context, imageHandler);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View imageView = inflater.inflate(R.layout.schedule_note_imageview, (ViewGroup) findViewById(R.id.schedule_note_imageview_llImageViewAll));
		imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		// WebView 载入图片
		imageWebView = (WebView) imageView.findViewById(R.id.schedule_note_imageview_wvImage);
		imageWebView.clearCache(true); // 清除快取資料
		imageWebView.getSettings().setSupportZoom(true);
		imageWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		imageWebView.getSettings().setBuiltInZoomControls(true);// 显示放大按钮
		imageWebView.getSettings().setAllowFileAccess(true); // 允许webview对文件的操作

		imageWebView.getSettings().setLoadWithOverviewMode(true);
		imageWebView.getSettings().setUseWideViewPort(true);

		imageWebView.getSettings().setUserAgentString("token=" + appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true));

		imageProgress = (ProgressBar) imageView.findViewById(R.id.schedule_note_imageview_pbImage);
		imageProgress.setVisibility(View.GONE);

		//  原圖提示
		ivImageOriginal = (TextView)imageView.findViewById(R.id.schedule_note_imageview_tvOriginal);
		
		// A cached image is shown at once; otherwise the viewer opens blank and imageHandler loads
		// the file after getImage has downloaded it to the cache path.
		if (ImageFileUtility.isFileExist(context, AppConfig.ImgActionType.img_Cache.name(), sImageName))
		{
			sImagePath = ImageFileUtility.getFilePath(context, AppConfig.ImgActionType.img_Cache.name(), sImageName);
			imageWebView.loadDataWithBaseURL("http://noneed.url", AppUtility.getHtml(sImagePath), "text/html", "UTF-8", "about:blank");

			if (ivImageOriginal != null)
			{
				if (imageCache.isOriginalImage(sImagePath))
				{
					// 顯示原圖提示
					ivImageOriginal.setVisibility(View.VISIBLE);
				}
				else
				{
					// 關閉原圖提示
					ivImageOriginal.setVisibility(View.GONE);
				}
			}
		}
		else
		{
			// Stays empty until the download finishes, so the download button passes an empty path
			// until then.
			sImagePath = "";
			imageWebView.loadUrl("about:blank");

			// 圖片路徑
			String sCachePath = ImageFileUtility.getFilePath(context, AppConfig.ImgActionType.img_Cache.name(), sImageName);
			
			// 隱藏原圖提示
			if (ivImageOriginal != null)
			{
				ivImageOriginal.setVisibility(View.GONE);
			}
			
			// 取得圖片
			String sAPIURL = AppUtility.dataprocess.getFileUrl(sImageName);
			
			getImage(sAPIURL, sCachePath);
		}

		// 關閉按鈕點選事件
		ImageButton ibExit = (ImageButton) imageView.findViewById(R.id.schedule_note_imageview_ibExit);
		ibExit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The dialog cannot be cancelled by back or outside taps, so this button is the
				// way to close it.
				imageDialog.dismiss();
			}
		});

		ImageButton ibDownLoad = (ImageButton) imageView.findViewById(R.id.schedule_note_imageview_ibDownLoad);
		ibDownLoad.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				saveImageToSDCard(context, sImagePath);
			}
		});

		// Paging, delete, hide and remark controls are hidden; only close and download remain
		// active for a punch image.
		ImageView ivMode1 = (ImageView) imageView.findViewById(R.id.schedule_note_imageview_ivPre);
		ivMode1.setVisibility(View.GONE);
		ImageView ivMode2 = (ImageView) imageView.findViewById(R.id.schedule_note_imageview_ivNext);
		ivMode2.setVisibility(View.GONE);
		
		// 資料刪除
		ImageView ivDel = (ImageView) imageView.findViewById(R.id.schedule_note_imageview_ivDelete);
		ivDel.setVisibility(View.GONE);
		
		// 隱藏備註
		ImageView ivHide = (ImageView) imageView.findViewById(R.id.schedule_note_imageview_ivHide);
		ivHide.setVisibility(View.GONE);
		
		// 清除備註區域
		LinearLayout llNote1 = (LinearLayout) imageView.findViewById(R.id.schedule_note_imageview_llRemark);
		llNote1.setVisibility(View.GONE);
		
		AlertDialog.Builder imageDialogBuilder = new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault);
		imageDialog = imageDialogBuilder.create();

		// The window attributes are copied from the created dialog, applied again after show, and
		// passed on with the content view.
		WindowManager.LayoutParams p = new WindowManager.LayoutParams();
		getWindowManager().getDefaultDisplay();
		p.copyFrom(imageDialog.getWindow().getAttributes());

		// 不可用 Back 鍵關閉 Dialog
		imageDialog.setCancelable(false);
		// 不可用觸碰 Dialog 之外的範圍關閉 Dialog
		imageDialog.setCanceledOnTouchOutside(false);
		imageDialog.show();
		imageDialog.getWindow().setAttributes(p);

		// 自訂Dialog
		((AppBaseActivity) context).addDialogContentViewWithInsets(imageDialog, imageView, p);
	}

	/**
	 * Reads the launch extras into fields, builds the job status list with its default filter,
	 * creates qryItem when nothing was restored, and picks the starting tab unless a restored one
	 * exists.
	 */
	private void initItem()
	{
		if (activityItent_ != null)
		{
			// 企業編號
			if (activityItent_.hasExtra("BUNDLE_CUST_ID"))
			{
				TraceUtility.traceData(TraceUtility.TraceType.verbose, alogTag, "BUNDLE_CUST_ID");
				strCustCode = activityItent_.getStringExtra("BUNDLE_CUST_ID");
				// getStringExtra can return null when the extra holds a null value; an empty
				// string keeps later comparisons and request parameters from failing.
				if (strCustCode == null)
				{
					strCustCode = "";
				}
			}

			// 設備編號
			if (activityItent_.hasExtra("BUNDLE_EQU_CODE"))
			{
				TraceUtility.traceData(TraceUtility.TraceType.verbose, alogTag, "BUNDLE_EQU_CODE");
				strEquCode = activityItent_.getStringExtra("BUNDLE_EQU_CODE");
				if (strEquCode == null)
				{
					strEquCode = "";
				}
			}

			// 離線時
			if (activityItent_.hasExtra("BUNDLE_IsOfflineEquInfo"))
			{
				TraceUtility.traceData(TraceUtility.TraceType.verbose, alogTag, "BUNDLE_IsOfflineEquInfo");
				isOffline = activityItent_.getBooleanExtra("BUNDLE_IsOfflineEquInfo", false);
			}

			//是否從設備列表進入
			if (activityItent_.hasExtra("BUNDLE_IS_EQUIPMENT"))
			{
				isEquipment = activityItent_.getBooleanExtra("BUNDLE_IS_EQUIPMENT", false);
			}
			
			// 來源件為設備查詢
			isFromEqu_QUERY = true;
			// 需要返回上層
			if (activityItent_.hasExtra("BUNDLE_IS_CUST_QUERY"))
			{
				// isFromEqu_QUERY was just set to true for every launch with an intent; both query
				// flags are forwarded to the job detail screen.
				TraceUtility.traceData(TraceUtility.TraceType.verbose, alogTag, "BUNDLE_IS_CUST_QUERY");
				isFromCust_QUERY = activityItent_.getBooleanExtra("BUNDLE_IS_CUST_QUERY", false);
			}
			
			// 是否由流程主動觸發
			if (activityItent_.hasExtra("BUNDLE_P_IS_FROM_FLOW"))
			{
				TraceUtility.traceData(TraceUtility.TraceType.verbose, alogTag, "BUNDLE_P_IS_FROM_FLOW");
				isFromP_FlowTask = activityItent_.getBooleanExtra("BUNDLE_P_IS_FROM_FLOW", false);
			}

			//由外部觸發的動作
			if (activityItent_.hasExtra("BUNDLE_TRIGGER_NOW_ACTION_STATUS"))
			{
				TraceUtility.traceData(TraceUtility.TraceType.verbose, alogTag, "BUNDLE_TRIGGER_NOW_ACTION_STATUS");
				// Only the Contract value changes anything here: it makes the screen start on the
				// contract page instead of equipment info. valueOf throws for a name that is not a
				// NowActionStatus constant.
				String triggerActionStatus = activityItent_.getStringExtra("BUNDLE_TRIGGER_NOW_ACTION_STATUS");
				if (!isEmptyString(triggerActionStatus))
				{
					//合約條款.服務項目
					if (NowActionStatus.valueOf(triggerActionStatus) == NowActionStatus.Contract)
					{
						//設定為不優先顯示機台
						isEquShowFirst = false;
					}
				}
			}

			// 觸發合約
			if (activityItent_.hasExtra("BUNDLE_CONTRACT_CODE"))
			{
				TraceUtility.traceData(TraceUtility.TraceType.verbose, alogTag, "BUNDLE_CONTRACT_CODE");
				strContractCode = activityItent_.getStringExtra("BUNDLE_CONTRACT_CODE");
			}
		}

		//工作狀態
		String sStatus = "";
		String sSubjects= "";
		
		//設定
		AppUtility.JobStatusType[] jobTYpes = AppUtility.JobStatusType.values();
		
		// One entry per JobStatusType, keyed by its sCode; StatusU, StatusA and StatusP form the
		// default filter, their keys and subjects each joined with AppConfig.strDOT in enum order.
		for(AppUtility.JobStatusType item : jobTYpes)
		{
			//建立物件
			ItemListData allItem = new ItemListData();
			allItem.setKey(String.valueOf(item.sCode));
			allItem.setSubject(getResources().getString(item.iStringId));
			allItem.setIsSelect(false);
			
			jobStatusList.add(allItem);

			// 預設查詢狀態
			if ((item == AppUtility.JobStatusType.StatusU)
			   || (item == AppUtility.JobStatusType.StatusA)
			   || (item == AppUtility.JobStatusType.StatusP)
			)
			{
				sStatus += (isEmptyString(sStatus) ? "" : AppConfig.strDOT) + allItem.getKey();
				sSubjects += (isEmptyString(sSubjects) ? "" : AppConfig.strDOT) + allItem.getSubject();
			}
		}

		// A qryItem restored by getCacheData keeps the user's last filters.
		if (qryItem == null)
		{
			// 查詢資料儲存
			qryItem = new ItemQryJobsListByCust();
			qryItem.setQry_cust_code(strCustCode);
			qryItem.setQry_job_status(sStatus);
			qryItem.setApp_job_status(sSubjects);
		}
		
		// isSysDestroy is true only after a restore, so a restored nowActionStatus survives this.
		if (!isSysDestroy)
		{
			// 顯示機台資訊
			if (isEquShowFirst)
			{
				nowActionStatus = NowActionStatus.EquipmentInfo;
			}
			else
			{
				nowActionStatus = NowActionStatus.Contract;
			}
		}
		
		TraceUtility.traceData(TraceUtility.TraceType.verbose, alogTag, "isCustQuery=" + isFromCust_QUERY);
		TraceUtility.traceData(TraceUtility.TraceType.verbose, alogTag, "isEquQuery=" + isFromEqu_QUERY);
	}

	/**
	 * Restores the values onSaveInstanceState wrote; onCreate calls it before initItem, which
	 * checks them.
	 */
	private void getCacheData(Bundle savedInstanceState)
	{
		TraceUtility.traceData(TraceUtility.TraceType.verbose, alogTag, "getCacheData");

		//是否恢復系統執行砍掉
		if (savedInstanceState.containsKey("BUNDLE_IsSysDestroy"))
		{
			isSysDestroy = savedInstanceState.getBoolean("BUNDLE_IsSysDestroy");
			TraceUtility.traceData(TraceUtility.TraceType.verbose, alogTag, "BUNDLE_IsSysDestroy" + " = " + isSysDestroy);
		}
		
		if (savedInstanceState.containsKey("BUNDLE_NowActionStatus"))
		{
			nowActionStatus = (NowActionStatus) savedInstanceState.getSerializable("BUNDLE_NowActionStatus");
		}
		
		if (savedInstanceState.containsKey("BUNDLE_ItemQryJobsListByCust"))
		{
			qryItem = (ItemQryJobsListByCust) savedInstanceState.getSerializable("BUNDLE_ItemQryJobsListByCust");
		}
	}

	@Override
	public void onPause()
	{
		TraceUtility.traceData(TraceUtility.TraceType.verbose, alogTag + ".onPause", "onPause");

		super.onPause();
	}

	@Override
	public void onResume()
	{
		TraceUtility.traceData(TraceUtility.TraceType.verbose, alogTag + ".onResume", "onResume");

		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		TraceUtility.traceData(TraceUtility.TraceType.verbose, alogTag + ".onSaveInstanceState", "onSaveInstanceState");
		
		super.onSaveInstanceState(savedInstanceState);
		// Always true here, so any later onCreate given this bundle is treated as a restore.
		savedInstanceState.putBoolean("BUNDLE_IsSysDestroy", true);
		savedInstanceState.putSerializable("BUNDLE_NowActionStatus", nowActionStatus);
		savedInstanceState.putSerializable("BUNDLE_ItemQryJobsListByCust", qryItem);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// The WebView is detached from its parent before being stopped and destroyed, so the view
		// tree no longer holds it.
		if (webView != null)
		{
			if (webView.getParent() != null)
			{
				ViewGroup parent = (ViewGroup) webView.getParent();
				parent.removeView(webView);
			}
			
			webView.stopLoading();
			webView.removeAllViews();
			webView.destroy();
		}
		
		// 任務終止
		asyncTask.setRelease();
	}

	/**
	 * Returns RESULT_CANCELED with the launch intent as data and closes the screen.
	 */
	public void goBack()
	{
		setResult(RESULT_CANCELED, activityItent_);
		finish();
	}

	/**
	 * Handles every click on the screen. The three tab buttons act as a group: the chosen one is
	 * disabled and the other two enabled, nowActionStatus is set and the page reloaded. The filter
	 * icon is visible only on the jobs tab, the only page sent the query filters. isClearStatus is
	 * reset after every click.
	 */
	private View.OnClickListener btnClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// 設定要傳出Bundle
			Intent intent = new Intent();
			Bundle bundle = new Bundle();

			switch (v.getId())
			{
				case R.id.include_head_bar_rlLeft:
					goBack();
					break;
				case R.id.include_head_bar_rlRight:
					// 隱藏鍵盤
					hideSoftInputWindow();

					// 開合機制
					toggle(true);
					break;
				case R.id.include_equipment_bar_btnDetail:
					rlRight.setVisibility(View.INVISIBLE);
					// 機台資料
					nowActionStatus = NowActionStatus.EquipmentInfo;
					// 離線時無法重新整理
					if (isOffline)
					{
						// Offline info comes from the local template, so pull-to-refresh is
						// switched off; only the other two tabs switch it back on.
						refreshWebView.setEnabled(false);
					}
					btnDetail.setEnabled(false);
					ivDetail.setEnabled(false);
					tvDetail.setEnabled(false);
					
					btnEqujob.setEnabled(true);
					ivEqujob.setEnabled(true);
					tvEqujob.setEnabled(true);
					
					btnContract.setEnabled(true);
					ivContract.setEnabled(true);
					tvContract.setEnabled(true);
					
					loadWebContent();
					break;
				case R.id.include_equipment_bar_btnContract:
					rlRight.setVisibility(View.INVISIBLE);
					// 合約
					nowActionStatus = NowActionStatus.EquipmentContract;
					// 可用重新整理按鈕
					refreshWebView.setEnabled(true);

					btnDetail.setEnabled(true);
					ivDetail.setEnabled(true);
					tvDetail.setEnabled(true);
					
					btnEqujob.setEnabled(true);
					ivEqujob.setEnabled(true);
					tvEqujob.setEnabled(true);
					
					btnContract.setEnabled(false);
					ivContract.setEnabled(false);
					tvContract.setEnabled(false);
					
					loadWebContent();
					break;
				case R.id.include_equipment_bar_btnEqujob:
					rlRight.setVisibility(View.VISIBLE);
					// 當前工作
					nowActionStatus = NowActionStatus.EquipmentNowJob;
					// 可用重新整理按鈕
					refreshWebView.setEnabled(true);

					btnDetail.setEnabled(true);
					ivDetail.setEnabled(true);
					tvDetail.setEnabled(true);
					
					btnEqujob.setEnabled(false);
					ivEqujob.setEnabled(false);
					tvEqujob.setEnabled(false);
					
					btnContract.setEnabled(true);
					ivContract.setEnabled(true);
					tvContract.setEnabled(true);
					
					loadWebContent();
					break;
				case R.id.equipment_data_detail_ivClose:
					toggle(false);
					break;
				case R.id.equipment_data_detail_edtDateStart:
				case R.id.equipment_data_detail_edtDateEnd:
					// A tap on the clear icon sets isClearStatus in the touch listener before this
					// click arrives, so that tap only clears the text and opens no picker.
					if (!isClearStatus)
					{
						showDatePickerDialog(v);
					}
					break;
				case R.id.equipment_data_detail_edtQuery_status:
					if (!isClearStatus)
					{
						showJobStatusDialog(v);
					}
					break;
				case R.id.equipment_data_detail_btnQuery:
					// 查詢條件
					String sDateStart = edtDateStart.getText().toString();
					String sDateEnd = edtDateEnd.getText().toString();
					String sStatusKey = (String) edtQueryStatus.getTag(R.id.tag_Multi);
					String sStatusText = edtQueryStatus.getText().toString();
					String strMsg = "";

					// Dates are compared only when both are filled; either may be left empty.
					if (!sDateStart.equalsIgnoreCase("") && !sDateEnd.equalsIgnoreCase(""))
					{
						// compareDate gives a positive value when the start date is after the end
						// date; that case is rejected with a toast and qryItem is left unchanged.
						int iCompar = DateTimeUtility.compareDate(sDateStart, sDateEnd);
						TraceUtility.traceData(TraceUtility.TraceType.verbose, alogTag, "iCompar=" + iCompar);
						// 開始日期大於結束日期
						if (iCompar > 0)
						{
							strMsg = getResources().getString(R.string.schedule_Detail_cust_Query_date_error);
						}
					}

					if (strMsg.equalsIgnoreCase(""))
					{
						// Filters reach qryItem only after validation; loadWebContent sends them
						// and toggle copies them back into the fields each time the panel opens.
						qryItem.setQry_dttm_start(sDateStart);
						qryItem.setQry_dttm_end(sDateEnd);
						qryItem.setQry_job_status(sStatusKey);
						qryItem.setApp_job_status(sStatusText);
						loadWebContent();
						toggleClose();
					}
					else
					{
						showToast(strMsg, Gravity.BOTTOM, true);
					}
					break;
			}

			// Reset after each click so only the click that follows a clear-icon touch is skipped.
			isClearStatus = false;
		}
	};

	private void setView()
	{
		// 內文
		tvHeadTitle = (TextView) findViewById(R.id.include_head_bar_tvHeadTitle);
		// 設備資訊
		tvHeadTitle.setText(getResources().getString(R.string.equipment_detail_title));

		// The head bar's right icon becomes the filter icon that opens the query panel.
		ivHeadRight.setImageResource(R.drawable.filter_noback);

		refreshWebView = (RefreshableWebView) findViewById(R.id.equipment_data_detail_webview);
		webProgress = (ProgressBar) findViewById(R.id.equipment_data_detail_pbWebviewProgress);
		
		// WebView 載入網頁
		webView = refreshWebView.getWebView();

		// 功能選單背景
		relRoot = (RelativeLayout) findViewById(R.id.include_equipment_bar_rlRoot);

		// 機台資料
		btnDetail = (Button) findViewById(R.id.include_equipment_bar_btnDetail);
		ivDetail = (ImageView) findViewById(R.id.include_equipment_bar_ivDetail);
		tvDetail = (TextView) findViewById(R.id.include_equipment_bar_tvDetail);

		// 當前工作
		btnEqujob = (Button) findViewById(R.id.include_equipment_bar_btnEqujob);
		ivEqujob = (ImageView) findViewById(R.id.include_equipment_bar_ivEqujob);
		tvEqujob = (TextView) findViewById(R.id.include_equipment_bar_tvEqujob);

		// 合約條款
		btnContract = (Button) findViewById(R.id.include_equipment_bar_btnContract);
		ivContract = (ImageView) findViewById(R.id.include_equipment_bar_ivContract);
		tvContract = (TextView) findViewById(R.id.include_equipment_bar_tvContract);

		// 查詢參數總區域
		llActionQuery = (LinearLayout) findViewById(R.id.equipment_data_detail_llActionQuery);
		
		// 查詢項目區域
		llActionParam = (LinearLayout) findViewById(R.id.equipment_data_detail_llActionQueryParam);

		// 關閉
		ivClose = (ImageView) findViewById(R.id.equipment_data_detail_ivClose);
		// 開始日期
		edtDateStart = (EditText) findViewById(R.id.equipment_data_detail_edtDateStart);
		// 結束日期
		edtDateEnd = (EditText) findViewById(R.id.equipment_data_detail_edtDateEnd);
		// 訂單狀態
		edtQueryStatus = (EditText) findViewById(R.id.equipment_data_detail_edtQuery_status);
		// 送出按鈕
		btnQuery = (Button) findViewById(R.id.equipment_data_detail_btnQuery);

		// 設定清除按鈕
		setClearButton(edtDateStart, null);
		setClearButton(edtDateEnd, null);
		setClearButton(edtQueryStatus, null);
	}

	/**
	 * Adds a clear icon to the right of a field: the text watcher shows it while the field has
	 * text, and the touch listener clears the text when the icon is tapped.
	 */
	private void setClearButton(final EditText edt, TextView tv)
	{
		edt.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{

				EditText et = (EditText) v;

				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					// Index 2 of getCompoundDrawables is the right drawable; without it there is
					// nothing to tap.
					if (et.getCompoundDrawables()[2] != null)
					{
						// The icon sits inside the right padding, so a touch between the width
						// minus the total right padding and the width hits it; e.g. width 300 and
						// padding 48 take touches from 252 to 300.
						if (event.getX() > et.getWidth() - et.getTotalPaddingRight() && event.getX() < et.getWidth())
						{
							isClearStatus = true;
							et.setText("");

							// Clearing the text also clears the keys kept in edtQueryStatus's
							// tag_Multi, so a query does not send statuses that no longer show.
							if (v.getTag(R.id.tag_Multi) != null)
							{
								edtQueryStatus.setTag(R.id.tag_Multi, "");
							}
						}
					}
				}

				// Returning false lets normal touch and click handling go on, which is why
				// btnClick checks isClearStatus.
				return false;
			}
		});

		edt.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void afterTextChanged(Editable arg0)
			{
				// Disabled fields never get the icon.
				if (edt.isEnabled())
				{
					Drawable icon = edt.getCompoundDrawables()[2];
					if (icon == null)
					{
						// Loaded again whenever the field has no right drawable, which is the case
						// after its text was emptied.
						icon = getResources().getDrawable(R.drawable.bi5_blue);
					}
					// setCompoundDrawables uses the drawable's own bounds, so they must be set for
					// the icon to be drawn.
					icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
					Drawable right = arg0.length() > 0 ? icon : null;

					edt.setCompoundDrawables(edt.getCompoundDrawables()[0], edt.getCompoundDrawables()[1], right, edt.getCompoundDrawables()[3]);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

		});
	}

	private void setListener()
	{
		btnDetail.setOnClickListener(btnClick);
		btnEqujob.setOnClickListener(btnClick);
		btnContract.setOnClickListener(btnClick);
		ivClose.setOnClickListener(btnClick);
		edtDateStart.setOnClickListener(btnClick);
		edtDateEnd.setOnClickListener(btnClick);
		edtQueryStatus.setOnClickListener(btnClick);
		btnQuery.setOnClickListener(btnClick);
		refreshWebView.setOnRefreshListener(new RefreshableWebView.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// The pull indicator is dismissed at once; the page's own loading screen covers
				// the reload.
				refreshWebView.onRefreshComplete();
				loadWebContent();
			}
		});
	}

	/**
	 * Collapses the query panel, applies the tab in nowActionStatus by clicking its button so
	 * button states and URL match, and loads the page. The Contract page has no tab, so the tab
	 * bar is hidden and the title changed instead. onActivityResult calls this again to redraw
	 * after the job screen returns.
	 */
	private void initData()
	{
		// 預設收合
		toggle(false);

		switch (nowActionStatus)
		{
			case EquipmentContract:
				btnContract.performClick();
				break;
			case EquipmentNowJob:
				btnEqujob.performClick();
				break;
			case Contract:
				tvHeadTitle.setText(getResources().getString(R.string.contract_info));
				relRoot.setVisibility(View.GONE);
				break;
			case EquipmentInfo:
			default:
				btnDetail.performClick();
				break;
		}
		
		loadWebContent();
		
		//清除系統工作
		clearSystemReleaseCache();
	}

	/**
	 * isSysDestroy is reset so a restore is honoured only once.
	 */
	private void clearSystemReleaseCache()
	{
		isSysDestroy = false;
		appMain.removeCacheDataByType(alogTag, true, iActivityLevel);
	}
	
	/**
	 * Marks each status whose key appears in the field's stored key string as selected and shows a
	 * multi-select list; jobStatusHandler writes the choice back.
	 */
	public void showJobStatusDialog(View view)
	{
		if (currentDialog != null && currentDialog.isShowing())
		{
			return;
		}

		String sStatus = (String)view.getTag(R.id.tag_Multi);
		if (sStatus == null)
		{
			sStatus = "";
		}
		for (int i = 0; i < jobStatusList.size(); i++)
		{
			if (sStatus.contains(((ItemListData)jobStatusList.get(i)).getKey()))
			{
				((ItemListData)jobStatusList.get(i)).setIsSelect(true);
			}
			else
			{
				((ItemListData)jobStatusList.get(i)).setIsSelect(false);
			}
		}
		
		String title = getResources().getString(R.string.schedule_Detail_cust_Query_status_title);
		
		DialogFactory dialogFactory = new DialogFactory();
		
		currentDialog = dialogFactory.createListDialogGravity(this, title, jobStatusList, jobStatusHandler, false, false, Gravity.LEFT);
		currentDialog.show();
	}
	
	/**
	 * Opens a date picker preset to the field's current text; the view id travels with the dialog
	 * so dateHandler knows which field to fill. Any exception from building the dialog is shown as
	 * a toast with the parsed date.
	 */
	public void showDatePickerDialog(View view)
	{
		DateTimeDialogHelper.DTDShowType showType = DateTimeDialogHelper.DTDShowType.eDate;

		InfoDateTime infoDate = new InfoDateTime();
		// 取得已填入日期
		String sNowDateTime = ((EditText) view).getText().toString();
		infoDate = InfoDateTime.getInfoDateTime(sNowDateTime);

		if (currentDialog != null && currentDialog.isShowing())
		{
			return;
		}

		String strMsg = "";
		try
		{
			currentDialog = new DateTimeDialogHelper().createDialog(this, infoDate, showType, dateHandler, view.getId());
			currentDialog.show();
			return;
		} catch (IllegalArgumentException e)
		{
			strMsg = "IllegalArgumentException：" + e.getMessage() + " / " + infoDate.toString();
			if (strMsg.equalsIgnoreCase(""))
			{
				return;
			}
		}
		catch (Exception e)
		{
			strMsg = "Exception：" + e.getMessage() + " / " + infoDate.toString();
			if (strMsg.equalsIgnoreCase(""))
			{
				return;
			}
		}

		showToast(strMsg, Gravity.BOTTOM);
	}

	// 日期選擇回傳
	private Handler	dateHandler		= new Handler()
	{

		// The confirm case reads the field id from BUNDLE_OBJECT and the chosen date text from
		// data; both cases dismiss and clear currentDialog so the next picker can open.
		@Override
		public void handleMessage(Message msg)
		{

			// 判斷是否為按下確定按鈕時，回傳時間之Case
			int EVENT = 0;
			String EVENT_NAME = "";
			hideSoftInputWindow();

			Bundle bundle = msg.getData();

			switch (msg.what)
			{
				case 3001:
					EVENT = bundle.getInt("BUNDLE_OBJECT");
					EVENT_NAME = bundle.getString("data");

					switch (EVENT)
					{
						case R.id.equipment_data_detail_edtDateStart:
							edtDateStart.setText(EVENT_NAME);
							break;
						case R.id.equipment_data_detail_edtDateEnd:
							edtDateEnd.setText(EVENT_NAME);
							break;
					}

					// 關閉詢問視窗
					if (currentDialog != null)
					{
						currentDialog.dismiss();
						currentDialog = null;
					}
					break;
				case 3002:
					// 取消時
					if (currentDialog != null)
					{
						currentDialog.dismiss();
						currentDialog = null;
					}
					break;
			}
		}
	};

	// 工作狀態選擇回傳
	private Handler	jobStatusHandler		= new Handler()
	{
		// The confirm case turns the returned list back into items and stores the selected keys in
		// tag_Multi and their names as the text, each joined with AppConfig.strDOT; a list that
		// cannot be parsed clears both.
		@Override
		public void handleMessage(Message msg)
		{

			hideSoftInputWindow();

			Bundle bundle = msg.getData();

			List<ItemListData> resultValues;

			switch (msg.what)
			{
				case 2002:
					String sValue = bundle.getString("data");
					resultValues = ItemListData.convStringToList(sValue);

					sValue = "";
					String sId = "";
					
					// 參數初始
					if (resultValues != null)
					{
						for (int i = 0; i < resultValues.size(); i++)
						{
							// 是否被選定
							if (resultValues.get(i).getIsSelect())
							{
								sId += (sId.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + resultValues.get(i).getKey();
								sValue += (sValue.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + resultValues.get(i).getSubject();
							}
						}
						
						edtQueryStatus.setTag(R.id.tag_Multi, sId);
						edtQueryStatus.setText(sValue);
					}
					else
					{
						edtQueryStatus.setTag(R.id.tag_Multi, "");
						edtQueryStatus.setText("");
					}

					// 關閉詢問視窗
					if (currentDialog != null)
					{
						currentDialog.dismiss();
						currentDialog = null;
					}

					break;
				case 2004:
					// 關閉詢問視窗
					if (currentDialog != null)
					{
						currentDialog.dismiss();
						currentDialog = null;
					}
					break;
			}
		}
	};
	
	/**
	 * Slides the query panel open from above or closed upwards. Opening disables the WebView so it
	 * takes no input under the panel and refills the fields from qryItem, dropping edits that were
	 * never submitted. Closing finishes in toggleAnimListener, which hides the panel through
	 * toggleClose.
	 */
	public void toggle(boolean blnOpen)
	{
		TraceUtility.traceData(TraceUtility.TraceType.verbose, alogTag, "toggle.blnOpen=" + blnOpen);
		TraceUtility.traceData(TraceUtility.TraceType.verbose, alogTag, "toggle.isOpen=" + isToggleOpen);
		
		isToggleOpen = blnOpen;
		
		if (blnOpen)
		{
			if (webView != null)
			{
				webView.clearFocus();
				webView.setActivated(false);
				webView.setEnabled(false);
			}
		}
		
		Animation animation;
		if (blnOpen)
		{
			// Starts one panel height above its place, e.g. a 240 px panel moves from -240 to 0
			// over 400 ms; closing takes 200 ms.
			animation = new TranslateAnimation(0, 0, -llActionParam.getHeight(), 0);
			animation.setDuration(400);
		}
		else
		{
			animation = new TranslateAnimation(0, 0, 0, -llActionParam.getHeight());
			animation.setDuration(200);
		}
		
		animation.setAnimationListener(toggleAnimListener);
		animation.setInterpolator(new AccelerateInterpolator(1.0f));

		llActionParam.startAnimation(animation);

		if (isToggleOpen)
		{
			edtDateStart.setText(qryItem.getQry_dttm_start());
			edtDateEnd.setText(qryItem.getQry_dttm_end());
			edtQueryStatus.setText(qryItem.getApp_job_status());
			edtQueryStatus.setTag(R.id.tag_Multi, qryItem.getQry_job_status());

			llActionQuery.setVisibility(View.VISIBLE);
			llActionParam.setVisibility(View.VISIBLE);
		}

		TraceUtility.traceData(TraceUtility.TraceType.verbose, alogTag, "toggle.end");
	}

	/**
	 * Hides the whole query area at once and gives focus back to the WebView; also called right
	 * after a query is submitted, without waiting for an animation.
	 */
	public void toggleClose()
	{
		TraceUtility.traceData(TraceUtility.TraceType.verbose, alogTag, "toggleClose");
		isToggleOpen = false;
		llActionParam.clearAnimation();
		llActionQuery.setVisibility(View.GONE);
		
		if (webView != null)
		{
			webView.requestFocus();
			webView.setEnabled(true);
		}
	}

	// 開合列表
	boolean	isToggleOpen	= false;

	/**
	 * Whether to close is read from isToggleOpen when the animation ends, not from the direction
	 * it was started with.
	 */
	Animation.AnimationListener toggleAnimListener = new Animation.AnimationListener()
	{
		@Override
		public void onAnimationEnd(Animation animation)
		{
			TraceUtility.traceData(TraceUtility.TraceType.verbose, alogTag, "onAnimationEnd");
			if (!isToggleOpen)
			{
				toggleClose();
			}
			else
			{
				llActionParam.clearAnimation();
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation)
		{
		}

		@Override
		public void onAnimationStart(Animation animation)
		{
			TraceUtility.traceData(TraceUtility.TraceType.verbose, alogTag, "onAnimationStart");
		}

	};

	/**
	 * Viewer state for the punch image dialog, filled by loadPunchImage and updated by
	 * imageHandler when a download ends.
	 */
	private String sImagePath = "";
	private String sImageName = "";
	private Dialog imageDialog;
	private WebView imageWebView;
	private ProgressBar imageProgress;
	//  原圖提示
	private TextView ivImageOriginal;
	private ImageFileUtility imageCache;
	private AppAsyncTask asyncImage;
	
	/**
	 * Receives the image download's messages: the result case loads the cached file into the
	 * viewer, or shows the task's error or a default one; the other cases show, advance and hide
	 * the small progress bar.
	 */
	private Handler imageHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			int intRate = 0;
			String mAppAsyncTaskCode = "";
			Bundle bundle = msg.getData();
			AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = null;
			
			switch (msg.what)
			{
				case 10080:
				{
					boolean isAsyncStatus = bundle.getBoolean("AsyncStatus");
					String sData = bundle.getString("AsyncData");
					boolean isAsyncNoNetwork = bundle.getBoolean("AsyncNoNetwork");
					String sErrMsg = bundle.getString("AsyncErrMsg");
					
					if (isAsyncStatus)
					{
						// The path is rebuilt from sImageName, the same cache path getImage was
						// given.
						sImagePath = ImageFileUtility.getFilePath(context, AppConfig.ImgActionType.img_Cache.name(), sImageName);
						
						imageWebView.loadDataWithBaseURL("http://noneed.url", AppUtility.getHtml(sImagePath), "text/html", "UTF-8",
								"about:blank");
						
						//  原圖提示
						if (ivImageOriginal != null)
						{
							if (imageCache.isOriginalImage(sImagePath))
							{
								// 顯示原圖提示
								ivImageOriginal.setVisibility(View.VISIBLE);
							}
							else
							{
								// 關閉原圖提示
								ivImageOriginal.setVisibility(View.GONE);
							}
						}
					}
					else
					{
						TraceUtility.traceData(TraceUtility.TraceType.verbose, alogTag, "strMsg=" + sErrMsg);
						
						if (sErrMsg.equalsIgnoreCase("") )
						{
							sErrMsg = getResources().getString(R.string.err_GetImage_default);
						}
					}
					
					if (!sErrMsg.equalsIgnoreCase(""))
					{
						showToast(sErrMsg, Gravity.BOTTOM);
					}
					break;
				}
				case 10101:
				{
					if (bundle.containsKey("AsyncTask"))
					{
						mAppAsyncTaskCode = bundle.getString("AsyncTask");
						appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(mAppAsyncTaskCode);
					}
					
					int asyncDialogRate = 0;
					if (bundle.containsKey("AsyncDialogRate"))
					{
						asyncDialogRate = bundle.getInt("AsyncDialogRate");
					}
					
					if (appAsyncTaskCode == null)
					{
						appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
					}
					
					TraceUtility.traceData(TraceUtility.TraceType.verbose, alogTag, "MSG_SET_DIALOG_S_BACK.mAppAsyncTaskCode=" + mAppAsyncTaskCode);
					
					if (imageProgress != null)
					{
						imageProgress.setVisibility(View.VISIBLE);
						imageProgress.setProgress(asyncDialogRate);
					}
					break;
				}
				case 10103:
					if (bundle.containsKey("AsyncDialogRate"))
					{
						intRate = bundle.getInt("AsyncDialogRate");
					}
					
					TraceUtility.traceData(TraceUtility.TraceType.verbose, alogTag, "MSG_SET_DIALOG_C_BACK.intRate=" + intRate);
					
					if (imageProgress != null)
					{
						imageProgress.setProgress(intRate);
					}
					break;
				case 10102:
					if (bundle.containsKey("AsyncTask"))
					{
						appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(bundle.getString("AsyncTask"));
					}
					
					if (appAsyncTaskCode == null)
					{
						appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
					}
					
					TraceUtility.traceData(TraceUtility.TraceType.verbose, alogTag, "MSG_SET_DIALOG_E_BACK.mAppAsyncTaskCode=" + mAppAsyncTaskCode);
					TraceUtility.traceData(TraceUtility.TraceType.verbose, alogTag, "MSG_SET_DIALOG_E_BACK.intRate=" + intRate);
					
					if (imageProgress != null)
					{
						imageProgress.setProgress(100);
						imageProgress.setVisibility(View.GONE);
					}
					break;
			}
		}
	};

	private AppAsyncTask.GetImageTask imageTask = null;
	/**
	 * Creates and runs the task on the UI thread; its arguments are the source URL, the cache file
	 * path and an empty third value.
	 */
	private void getImage(String sImageURL , String sImagePath)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// 網路取得圖片
				imageTask = asyncImage.createGetImageTask(AppAsyncTask.emProcessDialogType.rate);

				imageTask.execute(new String[] { sImageURL, sImagePath, "" });
			}
		});
	}

	private AppAsyncTask.GetAttachFileTask attach_asyncTask	= null;
	
	/**
	 * Offers open or save for a file already in the cache. The two choices are list entries with
	 * keys 0 and 1, both carrying the file id as showData, and attachHandler acts on the key.
	 */
	private void showAttachAction(Context context, ItemAppFile attachFile)
	{
		attach_strAction = "";

		String sTitle = getResources().getString(R.string.schedule_jobadd_attached);
		String sFormat = "[{'key':'0','subject':'%s','showData':'%s'},{'key':'1','subject':'%s','showData':'%s'}]";
		sFormat = String.format(	sFormat, getResources().getString(R.string.msg_AttachFileAction_Open), attachFile.getFile_id(), getResources().getString(R.string.msg_AttachFileAction_Save), attachFile.getFile_id());
		List<ItemListData> actionList = ItemListData.convStringToList(sFormat);

		// The list is built before this guard, so a request while another dialog is showing is
		// simply dropped.
		if (currentDialog != null && currentDialog.isShowing())
		{
			return;
		}

		currentDialog = new DialogFactory().createListDialogGravity(context, sTitle, actionList, attachHandler, false, true, Gravity.CENTER);
		currentDialog.show();
	}
	
	// 檔案類型選擇
	private void showMediaTypeSelect(Context context, final ItemAppFile attachFile)
	{
		// 建立Dialog
		if (attach_mediaTypes == null || attach_mediaTypes.size() == 0)
		{
			// The list is built on first use and kept, so later files reuse it unchanged.
			for (AppUtility.emMediaType item : AppUtility.emMediaType.values())
			{
				ItemListData newItem = new ItemListData();
				newItem.setKey(item.getCode());
				newItem.setSubject(getResources().getString(item.getTypeName()));
				newItem.setShowData(attachFile.getFile_id());
				attach_mediaTypes.add(newItem);
			}
		}
		
		Activity act = (Activity) context;
		// Shown through runOnUiThread because this is reached from openFileThread, a background
		// thread.
		act.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				String sTitle = "";
				if (currentDialog != null && currentDialog.isShowing())
				{
					return;
				}

				currentDialog = new DialogFactory().createListDialogGravity(context, sTitle, attach_mediaTypes, mediaTypeHandler, false, true, Gravity.CENTER);
				currentDialog.show();
			}
		});
	}
	
	/**
	 * Redraws with initData when the job screen returns a result other than the ignored ones:
	 * RESULT_CANCELED, 2, 999 and 995. Result 996 with BUNDLE_IS_USER_CHANGE set is passed further
	 * up through the base class goBack with the same code instead.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode != RESULT_CANCELED && resultCode != 2 && resultCode != 999 && resultCode != 995)
		{
			if (resultCode == 996)	//子activity異動後重新呼叫
			{
				boolean isUserChange = false;
				if (data != null)
				{
					if (data.hasExtra("BUNDLE_IS_USER_CHANGE"))
					{
						isUserChange = data.getBooleanExtra("BUNDLE_IS_USER_CHANGE", false);
					}
				}
				
				if (isUserChange)
				{
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putBoolean("BUNDLE_IS_USER_CHANGE", isUserChange);
					intent.putExtras(bundle);
					goBack(context, intent, sNowNodeCode, 996);
				}
				else
				{
					// 重畫
					initData();
				}
			}
			else
			{
				// 重畫
				initData();
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Returns whether isTokenTimeOut judged the response an expired token. If so it shows loading
	 * and starts reLoginBack, whose result reaches asyncHandler, which reloads the page on
	 * success; the error callbacks use the return value to skip their own message.
	 */
	private boolean chkTokenTimeOut(WebView view, int intErrorCode, boolean isWebViewLogin)
	{
		boolean isTimeOut = isTokenTimeOut(view, intErrorCode, isWebViewLogin);
		if (isTimeOut)
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					showLoading(context, AppBaseActivity.LoadingMessage.msgLoadWaiting, false, null);
				}
			});
			// 重新登入
			reLoginBack(context, asyncHandler);
		}
		return isTimeOut;
	}

	/**
	 * Downloads an attachment into the cache path built from file id and file name, the same path
	 * openFile checks, so a later open finds it. The result reaches asyncHandler, which then
	 * offers open or save.
	 */
	private void callDownloadAttach(ItemAppFile attach)
	{
		TraceUtility.traceData(TraceUtility.TraceType.verbose, alogTag, "callDownloadAttach");

		// 欄位整理，URL在AppUtility作
		String sAttFileID = attach.getFile_id();
		String sAttUrl = attach.getAtt_url();
		// 建立相對路徑來儲存
		String sCacheLocalFile = ImageFileUtility.getFilePath(context, attach.getFile_id(), attach.getFile_name());

		String[] aryParams = new String[] { sAttUrl, sAttFileID, sCacheLocalFile };

		// 記錄檔案名稱
		attach_strFileName = attach.getFile_name();

		attach_asyncTask = asyncTask.createGetAttachFileTask(AppAsyncTask.emProcessDialogType.rate);
		attach_asyncTask.execute(aryParams);
	}
	
	// 下載附件執行緒
	private AppAsyncTask asyncTask = null;
	
	/**
	 * Results from asyncTask: the re-login result, the attachment download result, and the start
	 * and end of the task progress dialog.
	 */
	public Handler asyncHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			String mAppAsyncTaskCode = "";
			Bundle bundle = msg.getData();
			AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = null;
			
			switch (msg.what)
			{
				case 10002:
				{
					// 重新登入結果
					boolean isAsyncStatus = bundle.getBoolean("AsyncStatus");
					boolean isAsyncNoNetwork = bundle.getBoolean("AsyncNoNetwork");
					String sErrMsg = bundle.getString("AsyncErrMsg");
					String sData = bundle.getString("AsyncData");
					
					if (isAsyncStatus)
					{
						boolean blnIsOtherLogin = false;
						InfoLoginApp itemLoginInfo = InfoLoginApp.convStringToItem(sData);
						if (itemLoginInfo != null)
						{
							// Status 0 is success and stores the login; any other status carries a
							// server message, and -2 also marks a login from another device.
							if (!itemLoginInfo.getStatus().equalsIgnoreCase("0"))
							{
								// 是否為其他裝置登入
								blnIsOtherLogin = itemLoginInfo.getStatus().equalsIgnoreCase("-2");
								sErrMsg = itemLoginInfo.getMsg();
							}
							else
							{
								setLogin_SuccParam(itemLoginInfo);
								//可附加檔案
								setCanAttachFileFlag(itemLoginInfo.getCan_attach_file());
								setIsLoginSucc(true);
							}
						}
						else
						{
							TraceUtility.traceData(TraceUtility.TraceType.verbose, alogTag, "strMsg=" + sErrMsg);
							
							if (sErrMsg.equalsIgnoreCase("") )
							{
								sErrMsg = getResources().getString(R.string.err_LOGIN_default);
							}
						}

						TraceUtility.traceData(TraceUtility.TraceType.verbose, alogTag, "blnIsOtherLogin=" + blnIsOtherLogin);
						
						// Any message, from the server or the default, is handed to startLogin;
						// with none, the re-login flag is cleared and the page loaded again with
						// the new token.
						if (!isEmptyString(sErrMsg))
						{
							startLogin(context, sErrMsg, blnIsOtherLogin, sData);
						}
						else
						{
							setIsRunReLogin(false);
							loadWebContent();
						}
					}
					else
					{
						// A failed request leaves the user on this screen with the message; the
						// page is not reloaded.
						setIsRunReLogin(false);
						setWebViewCloseLoading(webProgress, true);
						if (isEmptyString(sErrMsg))
						{
							sErrMsg = getResources().getString(R.string.err_LOGIN_default);
						}
						showErrorToast(sErrMsg);
					}
					break;
				}
				case 14502:
				{
					// 下載附件結果
					boolean isAsyncStatus = bundle.getBoolean("AsyncStatus");
					boolean isAsyncNoNetwork = bundle.getBoolean("AsyncNoNetwork");
					String sErrMsg = bundle.getString("AsyncErrMsg");
					String sFileID = bundle.getString("AsyncFileID");
					
					// An empty message from a failed download is replaced by the default for
					// tc_GetAttachFile, so a failure never reaches the success branch.
					if (!isAsyncStatus)
					{
						TraceUtility.traceData(TraceUtility.TraceType.verbose, alogTag, "ErrMsg=" + sErrMsg);
						
						if (sErrMsg.equalsIgnoreCase("") )
						{
							sErrMsg = getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile.getErrMsg());
						}
					}
					
					// Success opens the open-or-save choice for the file kept in
					// attach_itemAppFile.
					if (!sErrMsg.equalsIgnoreCase(""))
					{
						String sMgs = sErrMsg;
						alertHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), sMgs, false, AlertDialogHelper.MessageType.alert);
					}
					else
					{
						//開啟檔案
						showAttachAction(context, attach_itemAppFile);
					}
					break;
				}
				case 10101:
					if (bundle.containsKey("AsyncTask"))
					{
						mAppAsyncTaskCode = bundle.getString("AsyncTask");
						appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(mAppAsyncTaskCode);
					}
					
					if (appAsyncTaskCode == null)
					{
						appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
					}
					
					TraceUtility.traceData(TraceUtility.TraceType.verbose, alogTag, "MSG_SET_DIALOG_S_BACK.mAppAsyncTaskCode=" + mAppAsyncTaskCode);

					//顯示進度
					if (mRateDialog != null)
					{
						mRateDialog.showTaskDialog("", appAsyncTaskCode, getResources().getString(R.string.src_uti_msgLoadWaiting), 0);
					}
					break;
				case 10102:
					if (bundle.containsKey("AsyncTask"))
					{
						appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(bundle.getString("AsyncTask"));
					}
					
					if (appAsyncTaskCode == null)
					{
						appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
					}
					
					TraceUtility.traceData(TraceUtility.TraceType.verbose, alogTag, "MSG_SET_DIALOG_E_BACK.mAppAsyncTaskCode=" + mAppAsyncTaskCode);
					
					//關閉進度
					if (mRateDialog != null)
					{
						mRateDialog.closeTaskDialog(appAsyncTaskCode);
					}
					break;
			}
		}
	};
	
	// 儲存檔案進度
	private Handler fileSaveHandler = new Handler()
	{
		// Progress messages from saveFileToSDCardDownload: show the rate dialog once, update it
		// while it exists, and close it at the end, with a toast when the last message carries an
		// error.
		@Override
		public void handleMessage(Message msg)
		{
			hideSoftInputWindow();
			Bundle bundle = msg.getData();
			int intRate = 0;
			String sErrMsg = "";
			
			switch (msg.what)
			{
				case 70101:
					if (bundle.containsKey("BUNDLE_File_Dialog_Rate"))
					{
						intRate = bundle.getInt("BUNDLE_File_Dialog_Rate");
					}
					
					// Guarded so repeated start messages do not stack dialogs.
					if (mRateDialog != null && !mRateDialog.isShowing())
					{
						mRateDialog.showRateDialog("", sDialogTag, getResources().getString(R.string.src_uti_msgXSLLoadWaiting), 0, intRate);
					}
					break;
				case 70102:
					if (bundle.containsKey("BUNDLE_File_Dialog_Rate"))
					{
						bundle.getInt("BUNDLE_File_Dialog_Rate");
					}

					if (mRateDialog != null)
					{
						mRateDialog.closeDialog(sDialogTag);
					}
					break;
				case 70103:
					// 設定進度
					if (bundle.containsKey("BUNDLE_File_Dialog_Rate"))
					{
						intRate = bundle.getInt("BUNDLE_File_Dialog_Rate");
					}

					TraceUtility.traceData(TraceUtility.TraceType.verbose, alogTag, "MSG_SET_DIALOG_C_BACK.intRate=" + intRate);

					if (mRateDialog != null && mRateDialog.hasDialog())
					{
						mRateDialog.setRate(sDialogTag, intRate);
					}
					break;
				case 70104:
					// 設定進度
					if (bundle.containsKey("BUNDLE_File_Dialog_Rate"))
					{
						intRate = bundle.getInt("BUNDLE_File_Dialog_Rate");
					}
					
					if (bundle.containsKey("BUNDLE_File_Error_Msg"))
					{
						sErrMsg = bundle.getString("BUNDLE_File_Error_Msg");
					}
					
					TraceUtility.traceData(TraceUtility.TraceType.verbose, alogTag, "MSG_SET_DIALOG_C_BACK.intRate=" + intRate);
					TraceUtility.traceData(TraceUtility.TraceType.verbose, alogTag, "MSG_SET_DIALOG_C_BACK.sErrMsg=" + sErrMsg);
					
					if (mRateDialog != null)
					{
						// 關閉視窗前提要先有加入
						mRateDialog.closeDialog(sDialogTag);
					}
					
					if (!isEmptyString(sErrMsg))
					{
						showToast(sErrMsg);
					}
					break;
			}
		}
	};
	
	// 附件動作選擇
	private Handler attachHandler = new Handler()
	{
		// Handles the open-or-save choice. The chosen action runs on openFileThread, and
		// stopThread ends any earlier one first.
		@Override
		public void handleMessage(Message msg)
		{
			// 隱藏鍵盤
			hideSoftInputWindow();

			// 資料回傳
			final Bundle bundle = msg.getData();

			switch (msg.what)
			{
				case 2001:
					// 關閉詢問視窗
					if (currentDialog != null)
					{
						currentDialog.dismiss();
					}

					stopThread(openFileThread);
					
					openFileThread = new Thread()
					{
						@Override
						public void run()
						{
							String strErrMsg = "";
							String sValue = bundle.getString("data");
							ItemListData result = ItemListData.convStringToItem(sValue);
							
							sValue = result.getShowData();
							
							// Key 0 opens; files whose extension maps to FT_application, including
							// names without an extension, first ask which media type to open them
							// as. Key 1 saves to the download folder.
							if (result.getKey().equalsIgnoreCase("0"))
							{
								//開啟
								if (attach_itemAppFile != null)
								{
									//由檔案類型開啟傳回錯誤訊息
									AppUtility.emFileType emFileType = getFileType(attach_itemAppFile.getFile_name().toLowerCase());
									if (emFileType == AppUtility.emFileType.FT_application)
									{
										showMediaTypeSelect(context, attach_itemAppFile);
									}
									else
									{
										strErrMsg = openAttachFile(context, attach_itemAppFile, emFileType.getType());
									}
								}
							}
							else if (result.getKey().equalsIgnoreCase("1"))
							{
								//儲存
								strErrMsg = callSaveFileToSDCardDownload(attach_itemAppFile);
							}
							
							if (!isEmptyString(strErrMsg))
							{
								alertHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle)
															, strErrMsg, false, AlertDialogHelper.MessageType.alert);
							}
						}
					};
					
					openFileThread.start();
					break;
				case 2004:
					// 關閉詢問視窗
					if (currentDialog != null)
					{
						currentDialog.dismiss();
					}
					
					break;
			}
		}
	};
	
	// 附件開啟方式
	private Handler mediaTypeHandler = new Handler()
	{
		// Opens the attachment with the MIME type of the chosen media type instead of one derived
		// from the extension.
		@Override
		public void handleMessage(Message msg)
		{
			// 隱藏鍵盤
			hideSoftInputWindow();
			
			// 資料回傳
			Bundle bundle = msg.getData();
			
			switch (msg.what)
			{
				case 2001:
					// 關閉詢問視窗
					if (currentDialog != null)
					{
						currentDialog.dismiss();
					}
					
					String sValue = bundle.getString("data");
					ItemListData result = ItemListData.convStringToItem(sValue);
					
					sValue = result.getShowData();
					
					AppUtility.emMediaType mediaType = AppUtility.emMediaType.getMediaTypeByCode(result.getKey());
					String sErrMsg = openAttachFile(context, attach_itemAppFile, mediaType.getTypeCode());
					if (!isEmptyString(sErrMsg))
					{
						alertHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), sErrMsg, false, AlertDialogHelper.MessageType.alert);
					}
					break;
				case 2004:
					// 關閉詢問視窗
					if (currentDialog != null)
					{
						currentDialog.dismiss();
					}
					break;
			}
		}
	};
	
	private Thread openFileThread = null;
	
	/**
	 * Handles a file link from the page: params[2] is JSON with file_id and file_name, both of
	 * which must be plain names because they become parts of the cache path. A cached file opens
	 * the open-or-save choice; otherwise the file is downloaded when it has a URL, and a missing
	 * URL gives a toast.
	 */
	private void openFile(String[] params)
	{
		String strTitleStrId = getResources().getString(R.string.atd_punch_action);

		String sParam = params[2];
		String sResult = null;
		String attUrl = null;
		// Cleared first so a bad link never leaves the previous file as the one acted on.
		attach_itemAppFile = null;
		if (!isEmptyString(sParam))
		{
			String fileId = null;
			try
			{
				JSONObject obj = new JSONObject(sParam);
				// getString throws when a key is missing; the catch leaves the names null, so the
				// checks below fail.
				fileId = obj.getString("file_id");
				sResult = obj.getString("file_name");
			}
			catch (JSONException e)
			{
				TraceUtility.traceStackTrace(e);
			}

			if ((!isEmptyString(fileId)) && (!isEmptyString(sResult))
			 && isPlainFileName(fileId) && isPlainFileName(sResult))
			{
				attach_itemAppFile = new ItemAppFile();
				attach_itemAppFile.setFile_id(fileId);
				attach_itemAppFile.setFile_name(sResult);
				
				attUrl = AppUtility.dataprocess.getFileUrl(fileId);
				
				attach_itemAppFile.setAtt_url(attUrl);

				String errMsg = "";
				
				// 檔案是否存在
				if (ImageFileUtility.isFileExist(context, fileId, sResult))
				{
					// 開啟檔案
					showAttachAction(context, attach_itemAppFile);
				}
				else
				{
					// 檢查檔案是否存在於伺服器
					if (isEmptyString(attach_itemAppFile.getAtt_url()))
					{
						errMsg = getResources().getString(R.string.err_msg_FileAttachNotExist);
					}
					else
					{
						// 下載檔案
						callDownloadAttach(attach_itemAppFile);
					}
				}
				
				if (!isEmptyString(errMsg))
				{
					showToast(errMsg);
				}
			}
		}
	}

	// 單一層名稱，不含目錄分隔或上層目錄
	private boolean isPlainFileName(String sName)
	{
		// report.pdf passes; a/report.pdf, ..\x, .. and an empty name fail, so the name stays
		// inside its cache folder.
		return !isEmptyString(sName)
			&& !".".equals(sName)
			&& !"..".equals(sName)
			&& sName.indexOf('/') < 0
			&& sName.indexOf('\\') < 0
			&& sName.indexOf('\0') < 0;
	}

	/**
	 * Starts a viewer app for the cached file and returns an empty string, or returns the message
	 * to show: file missing, no app for the type, or any other failure with its message.
	 */
	private String openAttachFile(Context context, ItemAppFile currentEntity, String type)
	{
		String ret = "";
		try
		{
			String sPath = ImageFileUtility.getFilePath(context, currentEntity.getFile_id(), currentEntity.getFile_name());
			String sPathLower = sPath.toLowerCase();

			// Android 查看各种格式的文件
			Intent intent = new Intent(Intent.ACTION_VIEW);

			File file = new File(sPath);
			if (file.exists())
			{
				Uri uri = null;

				// For apps targeting Android 7 or later a file URI passed to another app throws
				// FileUriExposedException, so a FileProvider content URI with a read grant is used
				// instead.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
				{
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					uri = FileProvider.getUriForFile(this.context, "com.zallalio.servicejdc.app.fileprovider", file);
				}
				else
				{
					uri = Uri.fromFile(file);
				}

				// With no type given, the MIME type comes from the file extension.
				if (isEmptyString(type))
				{
					type = getFileType(sPathLower).getType();
				}

				intent.setDataAndType(uri, type);

				startActivity(intent);
			}
			else
			{
				ret = context.getString(R.string.err_msg_FileAttachNotExist); // 查無相關檔案
			}
		}
		catch (ActivityNotFoundException e)
		{
			ret = context.getString(R.string.err_msg_FileAttachNoApp); // 查無相關APP
		}
		catch (Exception e)
		{
			ret = context.getString(R.string.err_msg_FileAttachOpen) + "\n" + e.getMessage();
		}
		return ret;
	}
	
	// 儲存檔案至SD卡
	private String callSaveFileToSDCardDownload(ItemAppFile item)
	{
		// Status -1 returns the message for the caller to show; status 0 shows the success message
		// here and returns empty; a null result or any other status also returns empty.
		String strErrMsg = "";
		String sSourceFilePath = ImageFileUtility.getFilePath(context, item.getFile_id(), item.getFile_name());
		ItemAppStatus resultItem = saveFileToSDCardDownload(context, sSourceFilePath, item.getFile_name(), fileSaveHandler);
		if (resultItem != null)
		{
			if (resultItem.getStatus().equalsIgnoreCase("-1"))
			{
				strErrMsg = resultItem.getMsg();
			}
			else if (resultItem.getStatus().equalsIgnoreCase("0"))
			{
				String sErrMsg = resultItem.getMsg();
				String sMgs = getResources().getString(R.string.msg_AttachFileAction_Save);
				alertHelper.showMessageDialog(sMgs, sErrMsg, false, AlertDialogHelper.MessageType.info);
			}
		}
		
		return strErrMsg;
	}
	
	/**
	 * Maps the extension, dot included and lowercased, through getFileTypeByCode, e.g. Report.PDF
	 * gives .pdf. A name with no dot, or only a leading one such as .profile, stays
	 * FT_application.
	 */
	private AppUtility.emFileType getFileType(String sFileName)
	{
		AppUtility.emFileType ret = AppUtility.emFileType.FT_application;

		if (!isEmptyString(sFileName))
		{
			int index = sFileName.lastIndexOf(".");
			if (index > 0)
			{
				String sType = sFileName.substring(index);
				ret = AppUtility.emFileType.getFileTypeByCode(sType.toLowerCase());
			}
		}
		
		return ret;
	}

	/**
	 * Stored in the saved state as a Serializable, which enum constants support.
	 */
	public enum NowActionStatus
	{
		none,
		EquipmentInfo,
		EquipmentNowJob,
		EquipmentContract,
		Contract
	}
	
}
