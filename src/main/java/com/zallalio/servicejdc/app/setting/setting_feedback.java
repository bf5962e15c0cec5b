/*
 * Shows three expandable sections (Q&A, feedback and delete user) in a scroll view and opens the
 * matching web page in an external browser when a section's detail button is pressed.
 * nowActionItem records the one section this code treats as open: a header tap hides that
 * section's panel, then either clears the state or opens the tapped panel. The URL is an AppConfig
 * server base chosen by publishing host, plus a path chosen by getHtmlByLanguage. Across system
 * recreation, onSaveInstanceState stores a flag and the item name, getCacheData reads them back
 * early in onCreate, and showData replays a header click once the listeners are registered.
 */
package com.zallalio.servicejdc.app.setting;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.LanguageUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

public class setting_feedback extends AppBaseActivity {

	//region LOCAL PROPERTY
	//region 單一物件
	private static final String TAG = setting_feedback.class.getSimpleName();
	//endregion

	//region 靜態參數設定
	private String BUNDLE_NowListItem="BUNDLE_NowListItem";

	/**
	 * Constant names are written to the saved state with name() and read back with valueOf, so
	 * renaming a constant makes a restore from an older saved state throw
	 * IllegalArgumentException; item_none means no section is tracked as open.
	 */
	private enum emListIitem{
		item_none,
		item_qa,
		item_feedback,
		item_deluser
	}
	//endregion

	//region 物件類
	private AppMain appMain;
	private Intent intent;
	private Bundle bundle;
	//endregion

	//region 參數設定
	private emListIitem nowActionItem=emListIitem.item_none;
	/**
	 * True only between getCacheData reading the saved flag and initData clearing it, so showData
	 * replays the click only on the first initialisation after recreation.
	 */
	private boolean isSysRecovery=false;//isSysRecovery是否是系統回復，而非一般進入
	//endregion

	//region View物件設定
	private ScrollView svMain;
	private LinearLayout llQA,llFeedback,llDelUser;
	private LinearLayout llQADetail,llFeedbackDetail,llDelUserDetail;
	private Button btnQADetail,btnFeedbackDetail,btnDelUserDetail;
	//endregion

	//region 系統函式
	//onCreate，程式起始點
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_feedback);
        appMain = (AppMain)getApplicationContext();
        intent=getIntent();
		bundle=getIntent().getExtras();
        initHeadBar(this.objectClickListener, R.string.setting_CopyRight_Feedback, true, false);
        // Non-null only when the activity is being recreated; the cached state must be read before
        // initData so showData can see it.
        if(savedInstanceState!=null){//saveInstanceState有參數
			getCacheData(savedInstanceState);
		}
        initItem();
        setView();
        setListener();
        // Must stay after setListener, because showData's callOnClick only reaches
        // objectClickListener once it has been registered.
        initData();
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onSaveInstanceState", "onSaveInstanceState");
		super.onSaveInstanceState(outState);
		// Always true, so the mere presence of this key in the restored bundle marks a system
		// recovery; the literal must match the one read in getCacheData.
		outState.putBoolean("BUNDLE_IsSysDestroy",true);
		outState.putString(BUNDLE_NowListItem, nowActionItem.name());
	}

    @Override
    public void onDestroy(){
    	TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onDestroy", "onDestroy");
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
				// Each header case runs closeDetail before reassigning nowActionItem, because
				// closeDetail hides the panel of the old value. Example: Q&A open, tap Feedback,
				// Q&A panel hidden, state item_feedback, feedback panel shown; tap Feedback again,
				// panel hidden, state item_none.
				case R.id.setting_feedback_llQA:
				{
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setting_feedback_llQA");
					closeDetail();
					if(nowActionItem== emListIitem.item_qa)
						nowActionItem=emListIitem.item_none;
					else{
						nowActionItem=emListIitem.item_qa;
						llQADetail.setVisibility(View.VISIBLE);
					}
					// Returns the scroll view to the top after the panels change height.
					svMain.scrollTo(0,0);
					break;
				}
				case R.id.setting_feedback_llFeedback:
				{
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setting_feedback_llFeedback");
					closeDetail();
					if(nowActionItem== emListIitem.item_feedback)
						nowActionItem=emListIitem.item_none;
					else{
						nowActionItem=emListIitem.item_feedback;
						llFeedbackDetail.setVisibility(View.VISIBLE);
					}
					svMain.scrollTo(0,0);
					break;

				}
				case R.id.setting_feedback_llDelUser:
				{
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setting_feedback_llDelUser");
					closeDetail();
					if(nowActionItem== emListIitem.item_deluser)
						nowActionItem=emListIitem.item_none;
					else{
						nowActionItem=emListIitem.item_deluser;
						llDelUserDetail.setVisibility(View.VISIBLE);
					}
					svMain.scrollTo(0,0);
					break;
				}
				// The detail buttons only launch the browser and leave the expansion state
				// unchanged.
				case R.id.setting_feedback_btnQADetail:
					goWebServer(emListIitem.item_qa);
					break;
				case R.id.setting_feedback_btnFeedbackDetail:
					goWebServer(emListIitem.item_feedback);
					break;
				case R.id.setting_feedback_btnDelUserDetail:
					goWebServer(emListIitem.item_deluser);
					break;
			}
		};
	};
	//endregion

	//region LOG INFO
	private void closeDetail(){
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "closeDetail.nowActionItem=" + nowActionItem.name());
		// item_none has no case, so nothing is hidden when no section is tracked.
		switch(nowActionItem){
			case item_qa:
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "closeDetail.item_qa");
				llQADetail.setVisibility(View.GONE);
				break;
			case item_feedback:
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "closeDetail.item_feedback");
				llFeedbackDetail.setVisibility(View.GONE);
				break;
			case item_deluser:
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "closeDetail.item_deluser");
				llDelUserDetail.setVisibility(View.GONE);
				break;
		}
	}

	/*
	* 儲存狀態回復資料
	* */
	private void getCacheData(Bundle savedInstanceState){
		if(savedInstanceState.containsKey("BUNDLE_IsSysDestroy"))
			isSysRecovery=savedInstanceState.getBoolean("BUNDLE_IsSysDestroy");

		if(savedInstanceState.containsKey(BUNDLE_NowListItem)){
			String strItem=savedInstanceState.getString(BUNDLE_NowListItem);
			// Only non-empty names reach valueOf; any name outside the enum would throw.
			if(!isEmptyString(strItem)){
				nowActionItem= emListIitem.valueOf(strItem);
			}
		}
	}

	/*
	* 以瀏覽器開啟對應網頁
	* */
	private void goWebServer(emListIitem item){
		// The QQ publishing host passes 1 to getWWWServer and the others pass 0; the path from
		// getHtmlByLanguage is appended to that base.
		String req = null;
		if(AppConfig.APP_PublishingHost== AppConfig.PublishingHost.QQ)
			req=AppConfig.getWWWServer(getResources().getString(R.string.appkey), 1)+getHtmlByLanguage(item);
		else
			req=AppConfig.getWWWServer(getResources().getString(R.string.appkey), 0)+getHtmlByLanguage(item);
		Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(req));
		// With FLAG_ACTIVITY_NO_HISTORY, the browser activity is not kept on the back stack once
		// the user leaves it.
		webIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		// startActivity throws ActivityNotFoundException when no installed app handles ACTION_VIEW
		// for the URI; a toast is shown instead of letting the exception escape.
		try{
			startActivity(webIntent);
		}catch(ActivityNotFoundException ex){//找不到瀏覽器
			showToast(getResources().getString(R.string.version_no_browser), Gravity.CENTER);
			TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "Web Browser is not installed.");
		}
	}

	private void initData(){
		showData();
		isSysRecovery=false;//關閉回復
	}

	private void initItem(){
	}

	/*
	* 監聽註冊
	* */
	private void setListener(){
		llQA.setOnClickListener(this.objectClickListener);
		llFeedback.setOnClickListener(this.objectClickListener);
		llDelUser.setOnClickListener(this.objectClickListener);
		btnQADetail.setOnClickListener(this.objectClickListener);
		btnFeedbackDetail.setOnClickListener(this.objectClickListener);
		btnDelUserDetail.setOnClickListener(this.objectClickListener);
	}

	private void setView(){
		svMain=(ScrollView)findViewById(R.id.setting_feedback_svMain);
		llQA=(LinearLayout)findViewById(R.id.setting_feedback_llQA);
		llFeedback=(LinearLayout)findViewById(R.id.setting_feedback_llFeedback);
		llDelUser=(LinearLayout)findViewById(R.id.setting_feedback_llDelUser);
		llQADetail=(LinearLayout)findViewById(R.id.setting_feedback_llQADetail);
		llFeedbackDetail=(LinearLayout)findViewById(R.id.setting_feedback_llFeedbackDetail);
		llDelUserDetail=(LinearLayout)findViewById(R.id.setting_feedback_llDelUserDetail);
		btnQADetail=(Button)findViewById(R.id.setting_feedback_btnQADetail);
		btnFeedbackDetail=(Button)findViewById(R.id.setting_feedback_btnFeedbackDetail);
		btnDelUserDetail=(Button)findViewById(R.id.setting_feedback_btnDelUserDetail);
	}
	//endregion

	//region INIT DATA
	private void showData(){
		// The replay goes through callOnClick, so it runs the same toggle logic as a real tap,
		// including closeDetail and the scroll reset.
		if(isSysRecovery){//假如是系统回復，则重做
			switch(nowActionItem){
				case item_qa:
					llQA.callOnClick();
					break;
				case item_feedback:
					llFeedback.callOnClick();
					break;
				case item_deluser:
					llDelUser.callOnClick();
					break;
			}
		}
	}
	//endregion

	//region LOCAL METHOD
	public String getHtmlByLanguage(emListIitem item){
		// With the QQ host the language is ignored. Otherwise en, th and vi share the English
		// paths, cn uses the cn paths, and every other language uses the root paths. Example:
		// non-QQ host, lang_th, item_deluser gives "/en/resources/contact-us.html"; item_none
		// always falls to the FAQ default.
		String strLanguage=LanguageUtility.getLanguageApiParam(AppUtility.lang_setting);
		if(AppConfig.APP_PublishingHost == AppConfig.PublishingHost.QQ){
			switch(item) {
				case item_qa:
					return "/help.html";
				case item_feedback:
				case item_deluser:
					return "/help/contactus.html";
				default:
					return "/help.html";
			}
		}else {
			// equalsIgnoreCase is called on strLanguage, so getLanguageApiParam must not return
			// null on this branch.
			if (strLanguage.equalsIgnoreCase(LanguageUtility.emLanguageSetting.lang_en.getApiParam()) ||
					strLanguage.equalsIgnoreCase(LanguageUtility.emLanguageSetting.lang_th.getApiParam()) ||
					strLanguage.equalsIgnoreCase(LanguageUtility.emLanguageSetting.lang_vi.getApiParam())) {
				switch (item) {
					case item_qa:
						return "/en/helps/faqs.html";
					case item_feedback:
					case item_deluser:
						return "/en/resources/contact-us.html";
					default:
						return "/en/helps/faqs.html";
				}
			} else if (strLanguage.equalsIgnoreCase(LanguageUtility.emLanguageSetting.lang_cn.getApiParam())) {
				switch (item) {
					case item_qa:
						return "/cn/helps/faqs.html";
					case item_feedback:
					case item_deluser:
						return "/cn/resources/contact-us.html";
					default:
						return "/cn/helps/faqs.html";
				}
			} else {
				switch (item) {
					case item_qa:
						return "/helps/faqs.html";
					case item_feedback:
					case item_deluser:
						return "/resources/contact-us.html";
					default:
						return "/helps/faqs.html";
				}
			}
		}
	}

	@Override
	protected boolean handleBackPressed() {
		goBack();
		return true;
	}

	/**
	 * Shared by the head bar's left button and the back-key handler, so both paths hide the
	 * keyboard before finishing.
	 */
	public void goBack(){
		hideSoftInputWindow();
		this.finish();
	}
	//endregion

	//region ACTIVITY DATA
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Only logs the request and result codes before delegating; this screen takes no action on
    	// results.
    	TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.requestCode", String.valueOf(requestCode));
    	TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.resultCode", String.valueOf(resultCode));
        super.onActivityResult(requestCode, resultCode, data);
	}
	//endregion

	//endregion
}
