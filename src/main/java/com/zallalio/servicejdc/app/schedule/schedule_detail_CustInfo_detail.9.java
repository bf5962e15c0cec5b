package com.zallalio.servicejdc.app.schedule;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.equipment.equipment_data_detail;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.info.item.ItemLoadImage;
import com.zallalio.servicejdc.app.info.item.ItemLoadImage.emLoadingStatus;
import com.zallalio.servicejdc.app.info.item.ItemTraceNoteAtt;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppApiUtility.AppAsyncTaskCode;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.AttachmentFileStore;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility.TraceType;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class schedule_detail_CustInfo_detail extends AppBaseActivity {
	public static final String TAG;
	private ImageView ivGetAllImage;
	private AppMain appMain;
	private ItemJobsInfo itemJobsInfo;
	private TextView tvGetAllImage;
	private AttachmentFileStore imageFileUtility;
	private List<ItemLoadImage> lstItemLoadImage = new ArrayList<ItemLoadImage>();

	private Handler mainHandler;
	private ExecutorService service;
	private int iLoadImageCount = 0;
	private boolean isLoadImage = false;

	private String gsImageFilePath = "";

	private int iErrCount = 0;

	private AppAsyncTask.GetImageTask getImageTask;
	
	/**
	 * Starts or stops the spinner and switches the label text to match. Stopping also clears
	 * isLoadImage; starting does not set it.
	 */
	public void rotateView(boolean rotateB) {
		int inRotate = 2000;
		if (rotateB) {
			Animation animation = new RotateAnimation(360.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

			animation.setDuration(inRotate);

			animation.setRepeatCount(RotateAnimation.INFINITE);

			ivGetAllImage.setAnimation(animation);

			String ssMsg = this.getResources().getString(R.string.src_uti_msgImageLoadWaiting);
			tvGetAllImage.setText(ssMsg);
			animation.startNow();
			ivGetAllImage.setVisibility(View.VISIBLE);
		} else {
			ivGetAllImage.setVisibility(View.GONE);
			String ssMsg = this.getResources().getString(R.string.schedule_Detail_get_all_image);
			tvGetAllImage.setText(ssMsg);
			ivGetAllImage.clearAnimation();
			isLoadImage = false;
		}
	}

	/**
	 * Starts a thumbnail download for every item in lstItemLoadImage that is not finished or
	 * already loading, and shows the spinner until the count of running downloads falls back to
	 * zero.
	 */
	public void runGetImageProcess() {
		final String FUNCNA = ".runGetImageProcess";
		// The error count is reset for each run. The check against 10 below only counts failures
		// from this run.
		iErrCount = 0;
        TraceUtility.traceData(TraceUtility.TraceType.info, TAG + FUNCNA, "start");
		rotateView(true);
		for (int dd = 0; dd < lstItemLoadImage.size(); dd++) {
			if (lstItemLoadImage.get(dd).getLoadingStatus() == emLoadingStatus.isLoadfinish) {
				continue;
			} else {
				if (lstItemLoadImage.get(dd).getLoadingStatus() == emLoadingStatus.isLoading) {
					continue;
				} else {
					// The status is set to isLoading before submitting, so a second call while
					// this one runs skips the item instead of downloading it twice. Items already
					// at isLoadfinish are skipped, and items at isLoadFail are tried again.
					lstItemLoadImage.get(dd).setLoadingStatus(emLoadingStatus.isLoading);
					iLoadImageCount++;
					final int intFinal = dd;
					// Each pending item is handed to the executor on its own, so several downloads
					// can run at once; every change to a view or to the item's status is posted
					// back through mainHandler because only the UI thread may touch views.
					service.submit(new Runnable() {
						// This counter belongs to one task only; it decides whether this item
						// shows the failure image, while iErrCount counts failed items across the
						// whole run.
						int iErrCountS = 0;
						public void run() {
							TraceUtility.traceData(TraceType.info, TAG + "當前線程：", "" + Thread.currentThread().getName());
							mainHandler.post(new Runnable() {
								public void run() {
									Drawable d = getResources().getDrawable(R.drawable.loadingimg);
									lstItemLoadImage.get(intFinal).getView().setImageDrawable(d);
								}
							});

							Map<String, Object> mapRtnMsg = null;
							try {
								final ItemTraceNoteAtt mItemTraceNoteAtt = (ItemTraceNoteAtt) lstItemLoadImage.get(intFinal).getItemAtt();
								final String strFileName = mItemTraceNoteAtt.getFile_id();
								final String strUrlImage = mItemTraceNoteAtt.getAtt_thumbnail();

								final String strFilePathName = imageFileUtility.getSmallPhotoPath() + "/" + strFileName;
                                TraceUtility.traceData(TraceType.info, TAG + ".getImage", "url=" + strUrlImage);

								mapRtnMsg = AppUtility.dataprocess.p2(
                                        strUrlImage, null, appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true),
                                        AppApiUtility.AppAsyncTaskCode.tc_GetImage, null, strFilePathName);

								// An empty ERRMSG means the download worked. Any other value, or
								// an exception from the call or the cast, is handled as a failure
								// for this item.
								if (mapRtnMsg.get("ERRMSG").equals("")) {
									Object objTemp = mapRtnMsg.get("IMAGE");
									Drawable createdFromStream = (Drawable) objTemp;
                                    TraceUtility.traceData(TraceType.verbose, TAG, "runGetImageProcess.strFileName=" + strFileName);
									mainHandler.post(new Runnable() {
										public void run() {
											mItemTraceNoteAtt.setApp_is_download_tb("Y");
											mItemTraceNoteAtt.setAtt_path(strFileName);
											// The thumbnail is read again from the store under
											// strFileName rather than taken from the returned
											// IMAGE drawable, so the view shows the file that was
											// saved at strFilePathName.
											lstItemLoadImage.get(intFinal).getView().setImageDrawable(imageFileUtility.getSmallDrawable(strFileName));
											lstItemLoadImage.get(intFinal).setLoadingStatus(emLoadingStatus.isLoadfinish);
											TextView tvOriginal = (TextView) lstItemLoadImage.get(intFinal).getView().getTag(R.id.tag_image_view_original);
											if (tvOriginal != null) {
												if (imageFileUtility.isOriginalBigPhoto(strFileName)) {
													tvOriginal.setVisibility(View.VISIBLE);
												} else {
													tvOriginal.setVisibility(View.GONE);
												}
											}
										}
									});
								} else {
									iErrCountS++;
                                    TraceUtility.traceData(TraceType.info, TAG + FUNCNA + "：", "未知錯誤!");
								}
							} catch (Exception e) {
								iErrCountS++;
                                // When the map came back before the exception, its ERRMSG is
                                // logged, because it says more than the exception text.
                                TraceUtility.traceData(TraceType.info, TAG + FUNCNA + "：",
                                        mapRtnMsg != null ? String.valueOf(mapRtnMsg.get("ERRMSG")) : e.toString());
							}
							if (iErrCountS > 0) {
								iErrCount++;
								mainHandler.post(new Runnable() {
									public void run() {
										Drawable d = getResources().getDrawable(R.drawable.loadfail);
										lstItemLoadImage.get(intFinal).getView().setImageDrawable(d);
										lstItemLoadImage.get(intFinal).setLoadingStatus(emLoadingStatus.isLoadFail);
									}
								});
							}
							if (iErrCount > 10) {
								mainHandler.post(new Runnable() {
									public void run() {
									}
								});
							}
							// iLoadImageCount is shared by the worker threads and changed here
							// without synchronization. When it reaches zero the spinner is stopped
							// and isLoadImage is cleared on the UI thread.
							iLoadImageCount--;
							if (iLoadImageCount == 0) {
								mainHandler.post(new Runnable() {
									public void run() {
										rotateView(false);
									}
								});
							}
						}
					});
				}
			}
		}
		// This runs when every item was already finished or loading, so nothing was submitted.
		// Without it the spinner started above would keep turning.
		if (iLoadImageCount == 0) {
			rotateView(false);
		}
	}
    /**
     * Click listener for an attachment image. Its handler_img gets the progress and result
     * messages from appAsyncTask_img, which is built in the constructor with that handler.
     */
    public class ImageViewListener implements OnClickListener {
        private ItemTraceNoteAtt itemTraceNoteAtt;
        private ProgressBar pbImage;
        private TextView tvOriginal;
        private WebView wvImage;
        private boolean isImageFromServer = false;
        private Handler handler_img = new Handler() {
            public void handleMessage(Message msg) {
                Bundle bData = msg.getData();
                // This local hides the field of the same name, so the result stored below never
                // reaches the field.
                boolean isImageFromServer;
                switch (msg.what) {
                    // The result of a large-image download. AsyncData holds the item's index in
                    // lstItemLoadImage as a string, which is passed on to
                    // setItemLoadImageListStatus.
                    case 10080://非同步訊息傳遞方式
                        isImageFromServer = bData.getBoolean("AsyncStatus");
                        String strIndex = bData.getString("AsyncData");
                        boolean isNoNetWork = bData.getBoolean("AsyncNoNetwork");
                        String strMsg = bData.getString("AsyncErrMsg");
                        TraceUtility.traceData(TraceType.verbose, TAG, "strMsg=" + strMsg);
                        TraceUtility.traceData(TraceType.verbose, TAG, "isNoNetWork=" + isNoNetWork);
                        TraceUtility.traceData(TraceType.verbose, TAG, "strIndex=" + strIndex);
                        TraceUtility.traceData(TraceType.verbose, TAG, "blnLStatus=" + isImageFromServer);

                        if (isImageFromServer) {
                            itemTraceNoteAtt.setApp_is_download("Y");
                            setItemLoadImageListStatus(strIndex, emLoadingStatus.isLoadfinish);
                            gsImageFilePath = imageFileUtility.getBigPhotoPath() + "/" + itemTraceNoteAtt.getAtt_path();
                            // The page is built from gsImageFilePath and loaded with a base URL,
                            // and "about:blank" is used as the history URL.
                            wvImage.loadDataWithBaseURL("http://noneed.url", AppUtility.getHtml(gsImageFilePath), "text/html", "UTF-8", "about:blank");
                            if (tvOriginal != null) {
                                if (imageFileUtility.isOriginalBigPhoto(itemTraceNoteAtt.getAtt_path())) {
                                    tvOriginal.setVisibility(View.VISIBLE);
                                } else {
                                    tvOriginal.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            TraceUtility.traceData(TraceType.verbose, TAG, "strMsg=" + strMsg);
                            // When the download fails with no message, a default text is used, so
                            // the block below always shows a toast and marks the item as
                            // isLoadFail.
                            if (strMsg.equalsIgnoreCase("")) {
                                strMsg = getResources().getString(R.string.err_GetImage_default);
                            }
                        }
                        // This block also runs after a success if AsyncErrMsg is not empty. In
                        // that case the item is marked isLoadFail after it was marked
                        // isLoadfinish.
                        if (!strMsg.equalsIgnoreCase("")) {
                            showToast(strMsg, Gravity.BOTTOM);
                            setItemLoadImageListStatus(strIndex, emLoadingStatus.isLoadFail);
                        }
                        break;

                    // A progress start message: the bar is shown and set to the starting rate. The
                    // task code is worked out but only logged.
                    case 10101://非同步訊息傳遞方式
                        AppApiUtility.AppAsyncTaskCode mAppAsyncTaskCodeS = AppApiUtility.AppAsyncTaskCode.tc_None;
                        String sMessageS = "";
                        if (bData.containsKey("AsyncTask")) {
                            sMessageS = bData.getString("AsyncTask");
                            mAppAsyncTaskCodeS = AppAsyncTaskCode.getAppAsyncTaskCode(sMessageS);
                        }

                        int intRateS = 0;
                        if (bData.containsKey("AsyncDialogRate")) {
                            intRateS = bData.getInt("AsyncDialogRate");
                        }

                        if (mAppAsyncTaskCodeS == null) {
                            mAppAsyncTaskCodeS = AppApiUtility.AppAsyncTaskCode.tc_None;
                        }

                        TraceUtility.traceData(TraceType.verbose, TAG, "MSG_SET_DIALOG_S_BACK.mAppAsyncTaskCode=" + sMessageS);
                        if (pbImage != null) {
                            pbImage.setVisibility(View.VISIBLE);
                            pbImage.setProgress(intRateS);
                        }

                        break;
                    case 10103://非同步訊息傳遞方式
                        int intRateC = 0;
                        if (bData.containsKey("AsyncDialogRate")) {
                            intRateC = bData.getInt("AsyncDialogRate");
                        }

                        TraceUtility.traceData(TraceType.verbose, TAG, "MSG_SET_DIALOG_C_BACK.intRate=" + intRateC);
                        if (pbImage != null) {
                            pbImage.setProgress(intRateC);
                        }
                        break;
                    // A progress end message: the bar is filled to 100 and then hidden. intRate is
                    // never read from the bundle, so it always logs 0.
                    case 10102://非同步訊息傳遞方式
                        AppApiUtility.AppAsyncTaskCode mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                        int intRate = 0;
                        if (bData.containsKey("AsyncTask")) {
                            mAppAsyncTaskCode = AppAsyncTaskCode.getAppAsyncTaskCode(bData.getString("AsyncTask"));
                        }
                        if (mAppAsyncTaskCode == null) {
                            mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                        }

                        TraceUtility.traceData(TraceType.verbose, TAG, "MSG_SET_DIALOG_E_BACK.mAppAsyncTaskCode=");
                        TraceUtility.traceData(TraceType.verbose, TAG, "MSG_SET_DIALOG_E_BACK.intRate=" + intRate);
                        if (pbImage != null) {
                            pbImage.setProgress(100);
                            pbImage.setVisibility(View.GONE);
                        }
                        break;
                }
            }
        };
        private Context contextMAM;
        private List<ItemTraceNoteAtt> lstAttInfo;
        private AppAsyncTask appAsyncTask_img;

        public ImageViewListener(Context contextMAM, List<ItemTraceNoteAtt> lstAttInfo) {
            this.contextMAM = contextMAM;
            this.lstAttInfo = lstAttInfo;
            appAsyncTask_img = new AppAsyncTask(contextMAM, handler_img);
        }

        /**
         * The task is created and run on the UI thread through runOnUiThread, so this can be
         * called from any thread. nowJobAssignStatus records that an image fetch is running.
         */
        private void getImage(final String strUrlImage, final String strFilePathName, final String strIndex) {
            runOnUiThread(new Runnable() {
                public void run() {
                    nowJobAssignStatus = NowJobAssignStatus.getImage;
                    getImageTask = appAsyncTask_img.createGetImageTask(AppAsyncTask.emProcessDialogType.rate);
                    getImageTask.execute(new String[]{strUrlImage, strFilePathName, strIndex});
                }
            });
        }

        /**
         * strIndex must be a decimal index inside lstItemLoadImage; otherwise Integer.valueOf or
         * get throws. Items whose thumbnail is already marked "Y" are left unchanged.
         */
        private void setItemLoadImageListStatus(String strIndex, emLoadingStatus status) {
            if (lstItemLoadImage != null) {
                int intIndex = Integer.valueOf(strIndex);
                ItemTraceNoteAtt itemAtt = (ItemTraceNoteAtt) lstItemLoadImage.get(intIndex).getItemAtt();
                if (!itemAtt.getApp_is_download_tb().equalsIgnoreCase("Y")) {
                    if (status == emLoadingStatus.isLoadfinish) {
                        String file_id = itemAtt.getFile_id();
                        // build the thumbnail from the downloaded original
                        imageFileUtility.createSmallPhoto(file_id);
                        itemAtt.setApp_is_download_tb("Y");
                        itemAtt.setAtt_path(file_id);
                        lstItemLoadImage.get(intIndex).getView().setImageDrawable(imageFileUtility.getSmallDrawable(file_id));
                        lstItemLoadImage.get(intIndex).setLoadingStatus(emLoadingStatus.isLoadfinish);
                    }
                    // This also runs after the isLoadfinish branch. For a success it writes the
                    // same status again; for any other status it is the only update.
                    lstItemLoadImage.get(intIndex).setLoadingStatus(status);
                }
            }
        }

        @Override
        public void onClick(View view) {
        }
    }

    public enum NowJobAssignStatus {
        getJobDetail, getImage, getFormDataByReplyID, none
    }

    private NowJobAssignStatus nowJobAssignStatus = NowJobAssignStatus.none;

    public enum JobMoreList {
        StockQuery("StockQuery", 0, R.drawable.app10, R.string.stock_query);
        private String code;
        private int index;
        private int intImageID;
        private int intStringID;

        JobMoreList(String code, int index, int intImageID, int intStringID) {
            this.code = code;
            this.index = index;
            this.intImageID = intImageID;
            this.intStringID = intStringID;
        }

        public String getCode() {
            return this.code;
        }

        public int getImageID() {
            return this.intImageID;
        }

        public int getIndex() {
            return this.index;
        }

        public int getStringID() {
            return this.intStringID;
        }

        /**
         * The setters change fields of an enum constant, which is shared across the whole process,
         * so a change is seen by every user of StockQuery.
         */
        public void setCode(String code) {
            this.code = code;
        }

        public void setImageID(int intImageID) {
            this.intImageID = intImageID;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public void setStringID(int intStringID) {
            this.intStringID = intStringID;
        }

        /**
         * A linear search over values(); it returns null when no constant has this index.
         */
        public static String getCode(int index) {
            for (JobMoreList pt : JobMoreList.values()) {
                if (pt.getIndex() == index) {
                    return pt.getCode();
                }
            }
            return null;
        }

        /**
         * The code is matched case-insensitively. It returns null when nothing matches, so callers
         * must check for null.
         */
        public static JobMoreList getJobMoreList(String code) {
            for (JobMoreList pt : JobMoreList.values()) {
                if (pt.getCode().equalsIgnoreCase(code)) {
                    return pt;
                }
            }
            return null;
        }

    }

    /**
     * Opens the equipment detail screen for this customer's equipment. The request code 8503 is
     * what onActivityResult has to match. itemJobsInfo must be set before this call, or
     * getContract_code throws.
     */
    private void launchEquipDetailInfoDetail(String ObjectCode, String CustomerCode, String TriggerNowActionStatus) {
        TraceUtility.traceData(TraceType.verbose, TAG, "showEquipmentInfo");
        Intent myIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_EQU_CODE", ObjectCode);
        bundle.putString("BUNDLE_CUST_ID", CustomerCode);
        bundle.putBoolean("BUNDLE_IsOfflineEquInfo", false);
        bundle.putBoolean("BUNDLE_IS_EQU_QUERY", true);
        bundle.putBoolean("BUNDLE_IS_CUST_QUERY", true);
        bundle.putString("BUNDLE_TRIGGER_NOW_ACTION_STATUS", TriggerNowActionStatus);
        bundle.putString("BUNDLE_CONTRACT_CODE", this.itemJobsInfo.getContract_code());
        bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
        myIntent.putExtras(bundle);

        myIntent.setClass(schedule_detail_CustInfo_detail.this, equipment_data_detail.class);

        startActivityForResult(myIntent, 8503);
    }
}
