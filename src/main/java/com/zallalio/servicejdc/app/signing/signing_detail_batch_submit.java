/*
 * Runs the screen where a user enters one comment and sends a batch of signing items in a single
 * request. On start it reads the item list and delegate user serial from the app cache into a
 * ParamBatchSubmitDoc, or restores that parameter after the system recreated the screen. The
 * comment box can be filled from saved favourite phrases or from the AID list screen. Pressing
 * finish checks the comment and runs an async task, whose result comes back to asyncHandler. A
 * status of -2 triggers a re-login, after which jobStatus decides whether the submit is sent
 * again.
 */
package com.zallalio.servicejdc.app.signing;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoBatchSubmitDoc;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.item.ItemAid;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.info.item.ItemBatchSubmitData;
import com.zallalio.servicejdc.app.info.param.ParamBatchSubmitDoc;
import com.zallalio.servicejdc.app.network.AppApiUtility.AppAsyncTaskCode;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.schedule.schedule_note_aidlist;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 簽核明細(批次送出)
 */
public class signing_detail_batch_submit extends AppBaseActivity {

	/** Log 標籤 */
	public static final String TAG = signing_detail_batch_submit.class.getSimpleName();

	/**
	 * Kept so the same intent goes back as result data in goBack.
	 */
	private Intent callerIntent;
	private Bundle intentExtras;

	private AppMain appMain;
	private ProgressDialogHelper uiHelper;
	private AlertDialogHelper dialogHelper;
	private AppAsyncTask asyncTask;
	private AppAsyncTask.ProcFlowFormDataTask submitTask;

	private LinearLayout nodeLayout, nodeAssignLayout, favoriteLayout, favoriteContainer, additionalSignLayout;
	private EditText reasonEdit;
	private TextView reasonCountText, favoriteEmptyText;
	private Button finishButton, cancelButton;

	private HorizontalScrollView favoriteScrollView;
	private ImageView aidImageView, favoriteImageView;

	private boolean isSysDestroy = false;
	/**
	 * Items to send, parsed in initItem from the cache entry BUNDLE_P_DATA_ID and copied into a
	 * new submitParam by initData.
	 */
	private List<ItemBatchSubmitData> dataItems;
	/**
	 * Stays empty when the cache holds no BUNDLE_P_DELEGATE_FOR_USER_SN entry.
	 */
	private String delegateUserSn = "";

	// Aid
	private List<ItemAid> aidFavorites = null;

	// Submit Param
	private ParamBatchSubmitDoc submitParam = null;


	/**
	 * asyncHandler switches on ordinal(), so submit_forms must stay at 0 and none at 1; reordering
	 * or inserting constants changes which branch runs after a re-login.
	 */
	public enum NowApiJobStatus {
		/** 提交資料 */
		submit_forms,
		/** 無 */
		none,
	}

	// Jobs
	private boolean skipNextClick = false;
	/** 目前執行的API工作 */
	private NowApiJobStatus jobStatus = NowApiJobStatus.none;

	/**
	 * Receives every async result on the main thread, dispatched on msg.what: 10002 carries the
	 * re-login answer, 10101 and 10102 open and close the task progress, and 11014 carries the
	 * batch submit answer.
	 */
	private Handler asyncHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String strAsyncTask = "";
			switch (msg.what) {
			case 10002:
			{
				// Only the re-login result's status and error message are read from here on; the
				// no-network flag is fetched but not used.
				boolean blnAsyncStatus = bundle.getBoolean("AsyncStatus");
				boolean blnAsyncNoNetwork = bundle.getBoolean("AsyncNoNetwork");
				boolean blnIsOtherLogin = false;
				String strMsg = bundle.getString("AsyncErrMsg");
				String strResultData = bundle.getString("AsyncData");

				setIsRunReLogin(false);

				if (blnAsyncStatus) {
					InfoLoginApp infoLogin = InfoLoginApp.convStringToItem(strResultData);
					if (infoLogin != null) {
						// Status "0" stores the new login; any other status turns into an error
						// message, with the default login error used when the server sends an
						// empty one.
						if (infoLogin.getStatus().equalsIgnoreCase("0")) {// Status=0
							setLogin_SuccParam(infoLogin);
							setIsLoginSucc(true);
						} else {
							if (infoLogin.getStatus().equalsIgnoreCase("-2")) {// Status=-2
								blnIsOtherLogin = true;
							}
							strMsg = isEmptyString(infoLogin.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : infoLogin.getMsg();
						}
					} else {
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + strMsg);
						if (strMsg.equalsIgnoreCase("")) {
							strMsg = getResources().getString(R.string.err_LOGIN_default);
						}
					}
				}

				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "blnIsOtherLogin=" + blnIsOtherLogin);

				// Any non-empty message sends the user to the login screen. Otherwise the call
				// that was waiting on the re-login is repeated.
				if (!isEmptyString(strMsg)) {
					// 重新登入失敗，轉至登入畫面
					startLogin(signing_detail_batch_submit.this, strMsg, blnIsOtherLogin, strResultData);
				} else {
					switch (jobStatus.ordinal()) {
						case 0:// submit_forms
							// action is false because the loading view from the first attempt is
							// still open; the -2 branch of 11014 returns without closing it.
							submitBatchDoc(submitParam, false);
							break;
						case 1:// none
						default:
							closeLoading();
							break;
					}
				}
				break;
			}
			case 10101:
				strAsyncTask = "";
				AppAsyncTaskCode appAsyncTaskCode = null;

				// An unknown or missing task name falls back to tc_None, so showProgress always
				// gets a code.
				if (bundle.containsKey("AsyncTask")) {
					strAsyncTask = bundle.getString("AsyncTask");
					appAsyncTaskCode = AppAsyncTaskCode.getAppAsyncTaskCode(strAsyncTask);
				}

				if (appAsyncTaskCode == null) {
					appAsyncTaskCode = AppAsyncTaskCode.tc_None;
				}
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_S_BACK.mAppAsyncTaskCode=" + strAsyncTask);

				if (uiHelper != null) {
					String showMsg = getResources().getString(R.string.src_uti_msgLoadWaiting);
					// Shows the waiting text with the task code so the matching 10102 message can
					// close this same progress.
					uiHelper.showProgress("", appAsyncTaskCode, showMsg, 0);
				}

				break;
			case 10102:
				strAsyncTask = "";
				appAsyncTaskCode = null;

				if (bundle.containsKey("AsyncTask")) {
					appAsyncTaskCode = AppAsyncTaskCode.getAppAsyncTaskCode(bundle.getString("AsyncTask"));
				}

				if (appAsyncTaskCode == null) {
					appAsyncTaskCode = AppAsyncTaskCode.tc_None;
				}
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_E_BACK.mAppAsyncTaskCode=" + strAsyncTask);

				if (uiHelper != null) {
					// Closes the progress opened for the same task code in 10101.
					uiHelper.closeProgress(appAsyncTaskCode);
				}

				break;
			case 11014:
			{
				AppAsyncTaskCode appAsyncTaskCodeSign = AppAsyncTaskCode.tc_BatchSubmitDoc;
				String batchId = "";
				boolean blnAsyncStatus = bundle.getBoolean("AsyncStatus");
				boolean blnAsyncNoNetwork = bundle.getBoolean("AsyncNoNetwork");
				String strErrMsg = bundle.getString("AsyncErrMsg");
				String strResultData = bundle.getString("AsyncData");

				// Cleared before parsing; only the -2 branch sets it back, and that branch returns
				// early.
				jobStatus = NowApiJobStatus.none;

				if (blnAsyncStatus) {
					InfoBatchSubmitDoc item = InfoBatchSubmitDoc.convStringToItem(strResultData);
					if (item != null) {
						if (item.getStatus().equalsIgnoreCase("0")) {// 0
							// batchId stays empty when the data map lacks the batch_id key; the
							// success toast then shows an empty id.
							if (item.getData() != null && item.getData().containsKey(InfoBatchSubmitDoc.emBatchSubmitDocAttr.batch_id.getParam())) {
								batchId = item.getData().get(InfoBatchSubmitDoc.emBatchSubmitDocAttr.batch_id.getParam());
							}
						} else {
							if (item.getStatus().equalsIgnoreCase("-2")) {// -2
								// Remembered so that, once the 10002 re-login answer arrives
								// without an error, the same submitParam is sent again.
								jobStatus = NowApiJobStatus.submit_forms;

								reLoginBack(signing_detail_batch_submit.this, asyncHandler);
								return;
							}

							// An empty server message is replaced by the error text of
							// tc_BatchSubmitDoc, so an error dialog never opens blank.
							strErrMsg = item.getMsg();
							if (strErrMsg.equalsIgnoreCase("")) {
								strErrMsg = getResources().getString(appAsyncTaskCodeSign.getErrMsg());
							}
						}
					} else {
						strErrMsg = getResources().getString(appAsyncTaskCodeSign.getErrMsg());
					}
				} else {
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ErrMsg=" + strErrMsg);
					if (strErrMsg.equalsIgnoreCase("")) {
						strErrMsg = getResources().getString(appAsyncTaskCodeSign.getErrMsg());
					}
				}

				if (jobStatus == NowApiJobStatus.none) {
					closeLoading();

					// A non-empty message means failure and keeps the screen open so the user can
					// retry. An empty one means success: a toast with the batch id, then the
					// screen closes with the work result.
					if (!strErrMsg.equalsIgnoreCase("")) {// 有錯誤訊息時
						dialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strErrMsg, false, AlertDialogHelper.MessageType.alert);
					} else {
						String successMsg = getResources().getString(R.string.sign_list_msg_send_batch_data_success
								, getResources().getString(R.string.sign_batch_Title), batchId);
						showToast(successMsg, Gravity.BOTTOM);

						submitParam = null;
						goBack(true);
					}
				}
				break;
			}
			}
		}
	};

	/**
	 * Shared by the head bar, the finish and cancel buttons and both AID icons. Clicks are dropped
	 * when isClickOverCheckTime returns false for this view and time, or when skipNextClick was
	 * set by the clear icon.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!isClickOverCheckTime(new Date().getTime(), v.getId())) {
				return;
			}

			if (!skipNextClick) {
				switch (v.getId()) {
                    case R.id.include_head_bar_rlLeft: {
                        goBack(false);
                        break;
                    }
                    case R.id.signing_detail_submit_ivFavorite:
                    case R.id.signing_detail_submit_ivAid: {
                        showAid();
                        break;
                    }
                    case R.id.signing_detail_submit_btnFinish: {
                        String errorMsg = "";
                        // The editor text is copied into submitParam before checking, so the value
                        // sent is exactly what is on screen.
                        submitParam.setComment(reasonEdit.getText().toString());
                        if (submitParam.getComment().equalsIgnoreCase("")) {
                            errorMsg += getResources().getString(R.string.sign_detail_submit_msg_reason_empty);
                        }

                        if (errorMsg.equalsIgnoreCase("")) {
                            // true opens the loading view; the re-login path calls this with
                            // false.
                            submitBatchDoc(submitParam, true);
                        } else {
                            showToast(errorMsg, Gravity.CENTER);
                        }
                        break;
                    }
                    case R.id.signing_detail_submit_btnCancel: {
                        goBack(false);
                        break;
                    }
                    default:
                        break;
				}
			}
			
			// Reset after every click, so one clear-icon tap suppresses at most one following
			// click.
			skipNextClick = false;
		}
	};

	/**
	 * Posts to the UI thread because it is called both from click handling and from asyncHandler.
	 * jobStatus is set before the task starts so a -2 answer can be tied back to this submit. The
	 * dialog type none leaves progress display to showLoading.
	 */
	private void submitBatchDoc(final ParamBatchSubmitDoc param, final boolean action) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (action) {
					showLoading(signing_detail_batch_submit.this, LoadingMessage.msgProcessWaiting, false, null);
				}
				jobStatus = NowApiJobStatus.submit_forms;
				submitTask = asyncTask.createProcFlowFormDataTask(AppAsyncTask.emProcessDialogType.none, AppAsyncTaskCode.tc_BatchSubmitDoc);
				// The parameter is serialized to a string, and that string is the only argument
				// the task receives.
				String strSend_data = ParamBatchSubmitDoc.convItemToString(param);
				submitTask.execute(strSend_data);
			}
		});
	}

	/**
	 * 清除系統回收時所設置的暫存
	 */
	private void clearSystemReleaseCache() {
		// Cleared so a later initData call, for example from result code 996, builds a fresh
		// submitParam instead of keeping the restored one.
		this.isSysDestroy = false;

		// Drops the entries written by saveCacheWhenSystemRelease once they have been applied, so
		// they are not restored again later.
		appMain.removeCacheDataByType(TAG, true, iActivityLevel);
	}

	/**
	 * AID別我的最愛按鈕
	 */
	private View createAidFavoriteButton(final ItemAid aidItem) {
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = (inflater.inflate(R.layout.fragment_aid_favorite_button, null, false));
		final Button btnMain = (Button) view.findViewById(R.id.fragment_aid_favorite_button_btnMain);
		btnMain.setText(aidItem.getAidDesc());
		// The description is kept as a tag so the shared click handler reads it from the view
		// instead of capturing aidItem.
		btnMain.setTag(R.id.tag_aid_item, aidItem.getAidDesc());

		btnMain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "v.id=" + v.getId());

				String sContentText = (String) v.getTag(R.id.tag_aid_item);
				if (sContentText != null) {
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sContentText=" + sContentText);
					// Inserted at the cursor in the reason box, the same way a value returned from
					// the AID list screen is inserted.
					setContentText(sContentText);
				}
			}
		});

		return view;
	}

	/**
	 * 取得儲存暫存
	 * 
	 * @param savedInstanceState
	 */
	private void getCacheData(Bundle savedInstanceState) {
		TraceUtility.TraceType ttType = TraceUtility.TraceType.verbose;
		// The flag is true only when onSaveInstanceState ran before this recreation; it tells
		// initData to keep the restored parameter.
		if (savedInstanceState.containsKey("BUNDLE_IsSysDestroy")) {
			this.isSysDestroy = savedInstanceState.getBoolean("BUNDLE_IsSysDestroy");
			TraceUtility.traceData(ttType, TAG, "BUNDLE_IsSysDestroy = " + this.isSysDestroy);
		}

		List<ItemAppTransation> itemParamList = appMain.getCacheDataByType(TAG, true, iActivityLevel);
		for (ItemAppTransation item : itemParamList) {
			String content = item.getTdata();
			// Only the entry written by saveCacheWhenSystemRelease is read; other cache entries
			// under this tag are ignored.
			if (item.getTid().equalsIgnoreCase("ParamBatchSubmitDoc")) {
				this.submitParam = ParamBatchSubmitDoc.convStringToItem(content);
			}
		}

	}

	/**
	 * 初始資料
	 */
	private void initData() {
		// Resets the counter and the box first; the later setText fires the text watcher, which
		// sets the counter to the real length.
		reasonCountText.setText("0/" + (getResources().getInteger(R.integer.signing_detail_submit_edtReason_MaxLen)));
		this.reasonEdit.setText("");

		// After a system recreation submitParam already came from getCacheData, and the comment
		// the user had typed is kept. Otherwise a new parameter is built from the cached items,
		// the delegate serial and the default agree text.
		if (!this.isSysDestroy) {
			this.submitParam = new ParamBatchSubmitDoc();
			this.submitParam.setData(this.dataItems);
			this.submitParam.setDelegate_for_user_sn(this.delegateUserSn);
			this.submitParam.setComment(getResources().getString(R.string.sign_detail_submit_default_agree));
		}

		setAidFavoriteData();
		this.favoriteContainer.setVisibility(View.VISIBLE);
		this.aidImageView.setVisibility(View.VISIBLE);
		this.reasonEdit.setEnabled(true);
		this.reasonEdit.setText(this.submitParam.getComment());

		// Must run after the restored comment is applied, because it clears isSysDestroy and the
		// saved cache.
		clearSystemReleaseCache();
	}

	/**
	 * 初始傳入資料
	 */
	private void initItem() {
		// Must run before initData, which copies dataItems and delegateUserSn into a new
		// submitParam.
		List<ItemAppTransation> itemParamList = appMain.getCacheDataByType(TAG, false, iActivityLevel);

		// 解析資料
		for (ItemAppTransation item : itemParamList) {
			if (item.getTid().equalsIgnoreCase("BUNDLE_P_DATA_ID")) {
				this.dataItems = ItemBatchSubmitData.convStringToList(item.getTdata());
			} else if (item.getTid().equalsIgnoreCase("BUNDLE_P_DELEGATE_FOR_USER_SN")) {
				this.delegateUserSn = item.getTdata();
			}
		}
	}

	/**
	 * 當作業系統回收時，暫存資料
	 * 
	 */
	private void saveCacheWhenSystemRelease() {
		TraceUtility.TraceType ttType = TraceUtility.TraceType.verbose;
		TraceUtility.traceData(ttType, TAG, "saveCacheWhenSystemRelease");
		String sID;
		String sValue;
		List<ItemAppTransation> al = new ArrayList<>();

		// param is the same object as submitParam, so the field itself gets the current editor
		// text, not a copy.
		ParamBatchSubmitDoc param = this.submitParam;
		param.setComment(this.reasonEdit.getText().toString());
		sID = "ParamBatchSubmitDoc";
		sValue = ParamBatchSubmitDoc.convItemToString(param);
		al.add(appMain.createTransaction(sID, sValue));

		String sTag = TAG;
		appMain.saveCacheDataByType(sTag, al, true, iActivityLevel);
	}

	/**
	 * 設定AID我的最愛資料
	 */
	private void setAidFavoriteData() {
		this.aidFavorites = AppUtility.baseDBHelper.getAidFavoriteList(ItemAid.eAidType.sign_submit);

		// Cleared first, so calling this again after the AID screen changes the favourites does
		// not add duplicate buttons.
		this.favoriteLayout.removeAllViews();
		// A null or empty list hides the scroll row and shows the empty-list text instead.
		if (this.aidFavorites != null && this.aidFavorites.size() > 0) {
			this.favoriteScrollView.setVisibility(View.VISIBLE);
			this.favoriteEmptyText.setVisibility(View.GONE);

			for (int i = 0; i < this.aidFavorites.size(); i++) {
				View btnFavorite = createAidFavoriteButton(this.aidFavorites.get(i));
				this.favoriteLayout.addView(btnFavorite);
			}
		} else {
			this.favoriteScrollView.setVisibility(View.GONE);
			this.favoriteEmptyText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 此功能會加入按下清除鍵功能
	 * 
	 * @param editText
	 * @param textViewCount
	 */
	private void setClearButton(final EditText editText, final TextView textViewCount) {
		editText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				EditText editText = (EditText) v;
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Index 2 of getCompoundDrawables is the right-hand drawable, the clear icon.
					Drawable drawable = editText.getCompoundDrawables()[2];
					if (drawable != null) {
						// 點擊位置落在右側清除圖示上
						if (event.getX() > (editText.getWidth() - editText.getTotalPaddingRight()) && event.getX() < (editText.getWidth())) {
							// Set so the click that Android may fire for this same touch is
							// swallowed by clickListener.
							skipNextClick = true;
							editText.setText("");
							switch (v.getId()) {
								default:
									break;
							}
						}
					}
				}
				// Returning false lets the EditText still handle the touch normally, such as
				// moving the cursor.
				return false;
			}
		});
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (editText.isEnabled()) {
					Drawable drawable = editText.getCompoundDrawables()[2];
					if (drawable == null) {
						// Once the icon has been removed for empty text, the slot returns null, so
						// the drawable is loaded again from resources before it can be shown.
						drawable = getResources().getDrawable(R.drawable.bi5_blue);
					}

					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
					// The icon shows only while there is text, so an empty box has nothing to
					// clear.
					Drawable drawableRight = s.length() <= 0 ? null : drawable;
					editText.setCompoundDrawables(editText.getCompoundDrawables()[0], editText.getCompoundDrawables()[1]
							, drawableRight, editText.getCompoundDrawables()[3]);
				}

				if (editText.getId() == R.id.signing_detail_submit_edtReason) {
					if (textViewCount != null) {
						// Shows the current length against the maximum from resources, for example
						// "12/" followed by that maximum.
						textViewCount.setText(s.length() + "/" + (getResources().getInteger(R.integer.signing_detail_submit_edtReason_MaxLen)));
					}
				}
			}
		});
	}

	/**
	 * 設定指定文字
	 * 
	 */
	private void setContentText(String sValue) {
		int tempPosition = reasonEdit.getSelectionStart();
		Editable obj = reasonEdit.getEditableText();
		// The cursor must lie strictly inside the text for an insert. With "abc" and the cursor at
		// 1, "X" gives "aXbc". A cursor at the end or a negative position appends, so "abc"
		// becomes "abcX".
		if (tempPosition >= 0 && tempPosition < obj.length()) {
			obj.insert(tempPosition, sValue);
		} else {
			obj.append(sValue);
		}
	}

	/**
	 * 設置所有按鈕監聽器等功能
	 */
	private void setListener() {
		this.finishButton.setOnClickListener(this.clickListener);
		this.cancelButton.setOnClickListener(this.clickListener);
		this.aidImageView.setOnClickListener(this.clickListener);
		this.favoriteImageView.setOnClickListener(this.clickListener);
	}

	/**
	 * 設置畫面物件
	 */
	private void setView() {
		this.nodeLayout = (LinearLayout) findViewById(R.id.signing_detail_submit_llNode);
		this.nodeAssignLayout = (LinearLayout) findViewById(R.id.signing_detail_submit_llNodeAssign);
		this.reasonEdit = (EditText) findViewById(R.id.signing_detail_submit_edtReason);
		this.finishButton = (Button) findViewById(R.id.signing_detail_submit_btnFinish);
		this.cancelButton = (Button) findViewById(R.id.signing_detail_submit_btnCancel);
		this.reasonCountText = (TextView) findViewById(R.id.signing_detail_submit_tvReasonCount);
		this.aidImageView = (ImageView) findViewById(R.id.signing_detail_submit_ivAid);
		this.favoriteContainer = (LinearLayout) findViewById(R.id.signing_detail_submit_llFavoriteContext);
		this.favoriteScrollView = (HorizontalScrollView) findViewById(R.id.signing_detail_submit_hsvFavorite);
		this.favoriteLayout = (LinearLayout) findViewById(R.id.signing_detail_submit_llFavorite);
		this.favoriteImageView = (ImageView) findViewById(R.id.signing_detail_submit_ivFavorite);
		this.favoriteEmptyText = (TextView) findViewById(R.id.signing_detail_submit_tvFavoriteIsEmpty);

		// 加簽功能
		this.additionalSignLayout = (LinearLayout) findViewById(R.id.signing_detail_submit_llAdditional_sign);
		// The additional-sign section is always hidden on this screen, as is the node section
		// below.
		this.additionalSignLayout.setVisibility(View.GONE);

		// 會加入按下清除鍵功能
		setClearButton(this.reasonEdit, this.reasonCountText);
		this.reasonCountText.setText("0/" + (getResources().getInteger(R.integer.signing_detail_submit_edtReason_MaxLen)));

		// 強迫隱藏
		this.nodeLayout.setVisibility(View.GONE);
	}

	/**
	 * 顯示AID內容
	 */
	private void showAid() {
		Intent aidIntent = new Intent();
		Bundle aidBundle = new Bundle();
		// The AID list screen is opened for the sign_submit type, the same type setAidFavoriteData
		// loads favourites for.
		aidBundle.putString("aid_type", ItemAid.eAidType.sign_submit.name());
		aidIntent.putExtras(aidBundle);
		aidIntent.setClass(this, schedule_note_aidlist.class);
		startActivityForResult(aidIntent, AppConfig.ID_SCHEDULE_NOTE_AID);
	}

	/**
	 * 返回前頁
	 */
	public void goBack(boolean isWork) {
		hideSoftInputWindow();
		if(isWork) {
			// isWork is true only after a successful submit, so the caller can tell that work was
			// done from a plain back.
			setResult(AppConfig.ACT_SING_BATCH_SUBMIT, this.callerIntent);
		} else {
			setResult(AppConfig.ACT_GOBACK, this.callerIntent);
		}
		this.finish();
	}

	@Override
	protected boolean handleBackPressed() {
		goBack(false);
		// Returns true once goBack has already set the result and finished.
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		TraceUtility.TraceType ttType = TraceUtility.TraceType.verbose;
		TraceUtility.traceData(ttType, TAG + ".onActivityResult.requestCode", String.valueOf(requestCode));
		TraceUtility.traceData(ttType, TAG + ".onActivityResult.resultCode", String.valueOf(resultCode));

		// The switch is on resultCode, not requestCode, so the branches depend only on the code
		// the returning screen sets.
		switch (resultCode) {
		case 103: {// schedule_note_aidlist 回傳選取的AID
			// The chosen AID text is inserted at the cursor, and the favourites are reloaded only
			// when the AID screen reports that they changed.
			if (data.hasExtra("aid_value")) {
				setContentText(data.getStringExtra("aid_value"));
			}
			// 檢查是否有更動AID我的最愛
			if (data.hasExtra("aid_favorite_change") && data.getBooleanExtra("aid_favorite_change", false)) {
				setAidFavoriteData();
			}
			break;

		}
		case 109: {
			// 檢查是否有更動AID我的最愛
			if (data.hasExtra("aid_favorite_change") && data.getBooleanExtra("aid_favorite_change", false)) {
				setAidFavoriteData();
			}
			break;
		}
		case 996: {
			// initData runs again here. Because clearSystemReleaseCache cleared isSysDestroy, this
			// rebuilds submitParam from dataItems and resets the comment to the default text.
			this.setTimerJob(false);
			initData();
			break; }
		default:
			break;

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** when Activity be started, call this method */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signing_detail_submit);

		TraceUtility.TraceType ttType = TraceUtility.TraceType.verbose;
		TraceUtility.traceData(ttType, TAG, "onCreate");

		initHeadBar(this.clickListener, R.string.sign_detail_submit_batch_title, false, false);

		this.appMain = (AppMain) getApplicationContext();
		this.asyncTask = new AppAsyncTask(this, asyncHandler);
		this.dialogHelper = new AlertDialogHelper(this);
		this.uiHelper = new ProgressDialogHelper(this);

		this.callerIntent = this.getIntent();
		this.intentExtras = this.getIntent().getExtras();

		// 取得儲存儲存狀態暫存
		if (savedInstanceState != null) {
			getCacheData(savedInstanceState);
		}

		// 初始元件資料
		initItem();

		// 設置UI
		setView();

		// 綁訂監聽器等元件設置
		setListener();

		// 初始資料
		initData();
	}

	/** when Activity stop before call this method */
	@Override
	public void onDestroy() {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onDestroy", "onDestroy");
		// The async task helper is released before the activity is torn down.
		this.asyncTask.setRelease();

		super.onDestroy();
	}

	/** when Activity pause before call this method */
	@Override
	public void onPause() {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onPause", "onPause");
		super.onPause();
	}

	/** when Activity resume before call this method */
	@Override
	public void onResume() {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onResume", "onResume");
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onSaveInstanceState", "onSaveInstanceState");
		// Writes the current parameter and comment to the app cache first, then marks the bundle
		// so the next onCreate restores from that cache.
		saveCacheWhenSystemRelease();
		outState.putBoolean("BUNDLE_IsSysDestroy", true);
		super.onSaveInstanceState(outState);
	}
}
