/*
 * Displays a help, privacy-policy or service-agreement page in an in-app WebView. initItem reads
 * the page type from the intent extra BUNDLE_HELP_TYPE, defaulting to none. initData builds the
 * URL from AppConfig.getURL plus a language path, loads it with token and culture headers when a
 * network is connected, and drives the progress bar from the WebView callbacks. If
 * isExistWebViewCore fails, onCreate switches to a fallback layout, sets the title and shows an
 * error dialog, then returns before setView, so wvHelpData and pbProgress stay null on that path.
 */
package com.zallalio.servicejdc.app.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.network.McpUtility;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.LanguageUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;

import java.util.HashMap;
import java.util.Map;

public class setting_help extends AppBaseActivity {

	//region LOCAL PROPERTY
	//region 單一物件
	private static final String TAG = setting_help.class.getSimpleName();
	//endregion

	//region 靜態參數設定
	public static final String BUNDLE_HELP_TYPE = "BUNDLE_HELP_TYPE";//使用說明顯示頁面型態
	//endregion

	//region 物件類
	private AppMain appMain;
	private Intent intent;
	private Bundle bundle;
	//endregion

	//region 自訂物件類
	private AlertDialogHelper alertDialogHelper;
	//endregion

	//region 參數設定
	private AppUtility.emHelpType nowHelpType;
	/**
	 * Highest progress shown during the current load. onPageStarted resets it to 10, and
	 * onProgressChanged only raises it, so the bar never moves backward. Example: after reset to
	 * 10, a report of 8 is ignored, 35 is shown, and a later 30 is ignored.
	 */
	private int intRate=5;
	//endregion

	//region View物件設定
	private ProgressBar pbProgress;
	private WebView wvHelpData;
	//endregion

	//region 系統函式
	//onCreate，程式起始點
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appMain = (AppMain)getApplicationContext();
		// Created before the WebView check because both the fallback path and initData show
		// dialogs through it.
		alertDialogHelper=new AlertDialogHelper(this);
		intent=getIntent();
		bundle=getIntent().getExtras();
		//檢查WebViewCore是否存在
		if(!isExistWebViewCore()){
			setContentView(R.layout.fragment_no_webview_main);
			initHeadBar(objectClickListener, R.string.setting_help_Title, false, false);
			// Must run before the switch below, which reads nowHelpType; initItem leaves it
			// non-null.
			initItem();
			switch(nowHelpType){
				case CopyRightPrivacy:
					tvHeadTitle.setText(R.string.setting_CopyRight_Privacy);
					break;
				case CopyRightService:
					tvHeadTitle.setText(R.string.setting_CopyRight_Service);
					break;
				default:
					tvHeadTitle.setText(R.string.setting_help_Title);
					break;
			}
			alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),getResources().getString(R.string.dlg_msgWebview_Core_not_exist),true, AlertDialogHelper.MessageType.alert);
			// Skips setView, setListener and initData, which need the WebView layout.
			return;
		}
        setContentView(R.layout.setting_help);
		initHeadBar(this.objectClickListener, R.string.setting_help_Title, true, false);
        initItem();
        setView();
        setListener();
        initData();
    }

    @Override
    public void onDestroy(){
    	TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onDestroy", "onDestroy");
    	cancelToast();
    	super.onDestroy();
    }

    @Override
	public void onPause(){
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onPause", "onPause");
		super.onPause();
	}

	@Override
	public void onResume(){
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onResume", "onResume");
		super.onResume();
	}
	//endregion

	//region 自訂函式

	//region LOCAL METHOD
	//點擊事件處理
	private View.OnClickListener objectClickListener=new View.OnClickListener(){
		@Override
		public void onClick(View view){
			switch(view.getId()){
				case R.id.include_head_bar_rlLeft://返回上一页
					goBack();
					break;
			}
		};
	};
	//endregion

	//region LOG INFO
	/*
	 * 取得使用說明
	 * */
	private void initData(){
		// The bar starts hidden and is shown by onPageStarted.
		pbProgress.setVisibility(View.GONE);

		String sURL="";
		String sParmas = getHtmlByLanguage(nowHelpType);
		// Privacy and service pages pick the base by publishing host, 1 for QQ and 0 otherwise.
		// Every other type uses AppUtility.getServerHost and appends "#" plus the type name.
		// Example: type none with English gives base + "/Doc/lang/en/APPHelper.html#none".
		switch(nowHelpType){
			case CopyRightPrivacy:
				if(AppConfig.APP_PublishingHost== AppConfig.PublishingHost.QQ)
					sURL=AppConfig.getURL(getResources().getString(R.string.appkey), 1)+sParmas;
				else
					sURL=AppConfig.getURL(getResources().getString(R.string.appkey), 0)+sParmas;
				tvHeadTitle.setText(R.string.setting_CopyRight_Privacy);
				break;
			case CopyRightService:
				if(AppConfig.APP_PublishingHost == AppConfig.PublishingHost.QQ)
					sURL=AppConfig.getURL(getResources().getString(R.string.appkey), 1)+sParmas;
				else
					sURL=AppConfig.getURL(getResources().getString(R.string.appkey), 0)+sParmas;
				tvHeadTitle.setText(R.string.setting_CopyRight_Service);
				break;
			default:
				sURL=AppConfig.getURL(getResources().getString(R.string.appkey), AppUtility.getServerHost(this))+sParmas + "#" + nowHelpType.name();
				tvHeadTitle.setText(R.string.setting_help_Title);
				break;
		}
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sURL=" + sURL);

		//region WEB
		//表单初始設定参数
		WebSettings settings = wvHelpData.getSettings();
		settings.setSupportZoom(true);
		// 设置内置的缩放控件,若为false,则该WebView不可缩放
		settings.setBuiltInZoomControls(true);
		// 设置这个webView可以使用js
		settings.setJavaScriptEnabled(true);
		Map<String, String> headerData = new HashMap();
		// These headers are passed with this loadUrl call only.
		headerData.put("token", appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true));
		headerData.put("culture", AppUtility.lang_setting.getLocale().toString());
		wvHelpData.getSettings().setUseWideViewPort(true); //（推荐）设置此属性，可任意比例缩放
		// LOAD_NO_CACHE makes the page load from the network rather than from the WebView cache.
		wvHelpData.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		wvHelpData.getSettings().setLoadWithOverviewMode(true);//设置webview保持原大小
		wvHelpData.requestFocus();
		// When offline, only the dialog is shown and nothing is loaded, but the clients below are
		// still attached.
		if(McpUtility.chk3G_WifiIsConnect(this)) {
			wvHelpData.loadUrl(sURL, headerData);
		}else{
			alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),getResources().getString(R.string.http_netNotConnect),true, AlertDialogHelper.MessageType.alert);
		}

		wvHelpData.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Values below 100 only update the bar when they exceed intRate; 100 hides it.
				if (newProgress < 100) {
					if (intRate < newProgress) {
						intRate = newProgress;
						pbProgress.setProgress(newProgress);
					}
				} else {
					pbProgress.setVisibility(View.GONE);
				}
			}
		});
		//Handle errors and loading UI.
		wvHelpData.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageStarted (WebView view, String url, Bitmap favicon){
				// Each new page restarts the bar at 10, which also resets the monotonic floor for
				// onProgressChanged.
				intRate=10;
				pbProgress.setProgress(intRate);
				pbProgress.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished (WebView view, String url){
				pbProgress.setVisibility(View.GONE);
				super.onPageFinished(view,url);
			}

			@Override
			public void onReceivedError (WebView view, int errorCode, String description, String failingUrl){
				pbProgress.setVisibility(View.GONE);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The default WebViewClient returns false, so followed links open inside this
				// WebView rather than an external browser.
				return super.shouldOverrideUrlLoading(view, url);
			}
		});


		//endregion
	}

	private void initItem(){
		// bundle is null when the activity is started without extras; getemHelpType may yield
		// null, which the next check maps to none.
		if(bundle!=null&&bundle.containsKey(BUNDLE_HELP_TYPE))
			nowHelpType= AppUtility.emHelpType.getemHelpType(bundle.getString(BUNDLE_HELP_TYPE));

		if(nowHelpType==null)
			nowHelpType= AppUtility.emHelpType.none;
	}

	/*
	 * 監聽註冊
	 * */
	private void setListener(){
	}

	private void setView(){
		wvHelpData=(WebView)findViewById(R.id.setting_help_wvHelpData);
		pbProgress=(ProgressBar)findViewById(R.id.setting_help_pbProgress);
	}
	//endregion

	//region LOCAL METHOD
	public String getHtmlByLanguage(AppUtility.emHelpType item){
		//取得系統語系
		String strLanguage=LanguageUtility.getLanguageApiParam(AppUtility.lang_setting);
		//版權隱私權 與服務條款
		if (strLanguage.equalsIgnoreCase(LanguageUtility.emLanguageSetting.lang_en.getApiParam()) ||
				strLanguage.equalsIgnoreCase(LanguageUtility.emLanguageSetting.lang_th.getApiParam()) ||
				strLanguage.equalsIgnoreCase(LanguageUtility.emLanguageSetting.lang_vi.getApiParam())) {
			switch (item) {
				case CopyRightPrivacy:
					return "/Doc/lang/en/PrivacyPolicy.html";
				case CopyRightService:
					return "/Doc/lang/en/ServiceAgreement.html";
				default:
					return "/Doc/lang/en/APPHelper.html";
			}
		} else if (strLanguage.equalsIgnoreCase(LanguageUtility.emLanguageSetting.lang_cn.getApiParam())) {
			switch (item) {
				case CopyRightPrivacy:
					return "/Doc/lang/zh-CN/PrivacyPolicy.html";
				case CopyRightService:
					return "/Doc/lang/zh-CN/ServiceAgreement.html";
				default:
					return "/Doc/lang/zh-CN/APPHelper.html";
			}
		} else {
			switch (item) {
				case CopyRightPrivacy:
					return "/Doc/lang/zh-TW/PrivacyPolicy.html";
				case CopyRightService:
					return "/Doc/lang/zh-TW/ServiceAgreement.html";
				default:
					return "/Doc/lang/zh-TW/APPHelper.html";
			}
		}
	}

	@Override
	protected boolean handleBackPressed() {
		goBack();
		return true;
	}

	/**
	 * Used by both the head bar's left button and handleBackPressed; hides the keyboard before
	 * finishing.
	 */
	public void goBack(){
		hideSoftInputWindow();
		finish();
	}
	//endregion

	//region ACTIVITY DATA
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.requestCode", String.valueOf(requestCode));
    	TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.resultCode", String.valueOf(resultCode));
        super.onActivityResult(requestCode, resultCode, data);
	}
	//endregion

	//endregion
}
