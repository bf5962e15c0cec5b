package com.zallalio.servicejdc.app.schedule;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.item.ItemMap;
import com.zallalio.servicejdc.app.info.item.ItemTraceNote;
import com.zallalio.servicejdc.app.info.item.ItemTraceNoteAtt;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import java.util.Date;
import java.util.List;

public class schedule_note extends AppBaseActivity {
	private String TAG = schedule_note.class.getSimpleName();
	private Context mContext;						//this Activity
	private TextView tvOriginal;					//原始圖之字樣
	private EditText edtRemark;						//檔案註記

	private AlertDialogHelper alertDialogHelper;	//提示訊息用
	private ItemTraceNote itemTraceNote;			//工作單內容 物件
	private ItemTraceNoteAtt itemTraceNoteAtt;		//工作單附加檔案 1筆
	private List<ItemTraceNoteAtt> lstAttInfo;		//工作單附加檔案 多筆
	private ItemMap itemMap = null;
	private Dialog dialog;
	private String sDTGetPoint;
	private String sTempTime;
	private String strJobSn;

	private boolean isOriginal_g = false;//顯示大圖檔是否為原始圖
	private int iGetPhotoItemRequestCode;	//照相請求代碼(判斷呼叫哪個程式)
	private String gsImageFilePath="";  //顯示大圖之檔案路徑
	private ImageFileUtility imageFileUtility;//圖片工具

	private String sGetPhotoItemPath = null; 	//取得一個檔案路徑
	private String[] sGetPhotoItemPathArray = null;//選取圖庫會有數張圖片
	private int intCount = 0;//照相或圖庫選取多照時，記錄圖片是第幾張

	/**
	 * 類別描述：目前的傳送動作狀態
	 */
	public enum NowActionStatus {
		sendImage,sendFile,sendNote,none
	}

	/**
	 * <p>拍照、附檔選單內容<br>
	 * a_camera(開啟照相機)、a_camera_o(原始照相)、a_photo(選取圖片)、a_photo_o(原始選取)、
	 * a_file(上傳附檔)、a_video(上傳影片)。</p>
	 */
	public enum emFileActionList {
		a_camera("a_camera",R.string.schedule_note_photo_action_camera,0),//開啟拍照
		a_camera_o("a_camera_o",R.string.schedule_note_photo_action_camera_original,1),//原始照相
		a_photo("a_photo",R.string.schedule_note_photo_action_photo,2),//選取圖片
		a_photo_o("a_photo_o",R.string.schedule_note_photo_action_photo_original,3),//原始選取
		a_file("a_file",R.string.schedule_note_photo_action_attachfile,4),//開啟檔案總管
		a_video("a_video",R.string.video_upload,5);//上傳影片

		private String skey;
		private int iString;
		private int index;
		emFileActionList(String skey,int iString,int iIndex){
			this.skey = skey;
			this.iString = iString;
			this.index = iIndex;
		}
		public String getKey() {
			return skey;
		}
		public void setKey(String skey) {
			this.skey = skey;
		}
		public int getString() {
			return iString;
		}
		public void setString(int iString) {
			this.iString = iString;
		}
		public int getIndex(){ return index;}
		public void setIndex(int index){this.index = index;}

		/**
		 * Returns the key of the first constant whose index matches, or null when no constant has
		 * that index.
		 */
		public static String getKey(int iIndex) {
			for (emFileActionList sm : values()) {
				if (sm.getIndex() == iIndex) {
					return sm.getKey();
				}
			}
			return null;
		}

		/**
		 * 依傳入之key值取得相對應之值眙<br/>
		 * @param sFileActionKey 列舉之key
		 * @return 回傳符合之列舉之值眙,沒有就傳回null;
		 */
		public static emFileActionList getFileActionList(String sFileActionKey){
			// The comparison ignores case. A null key throws an exception rather than returning
			// null.
			for (emFileActionList sm : values()) {
				if(sm.getKey().equalsIgnoreCase(sFileActionKey)){
					return sm;
				}
			}
			return null;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onSaveInstanceState", "onSaveInstanceState");
		// Nothing is saved when no work order is loaded. On restore, a missing BUNDLE_IsSysDestroy
		// then marks a normal start.
		if (itemTraceNote != null){
			//=============暫存系統回收時重要資訊 start ===============
			saveCacheWhenSystemRelease();

			//=============暫存系統回收時重要資訊 end ===============

			outState.putBoolean("BUNDLE_IsSysDestroy", true);
			outState.putBoolean("BUNDLE_IS_Original_g", isOriginal_g);
			outState.putInt("BUNDLE_IMG_REQUEST_CODE", iGetPhotoItemRequestCode);
			// Null fields are left out of the bundle, so the restore side must treat a missing key
			// as null.
			if (sGetPhotoItemPath!=null) {
				outState.putString("BUNDLE_IMG_PATH",sGetPhotoItemPath);
			}
			if (sGetPhotoItemPathArray!=null) {
				outState.putStringArray("BUNDLE_IMG_PATH_ARRAY",sGetPhotoItemPathArray);
			}
			outState.putInt("BUNDLE_IntCountAtt",intCount);
			if (sDTGetPoint!=null) {
				outState.putString("BUNDLE_DT_GPS_TIME",sDTGetPoint);
			}
			if (sTempTime!=null) {
				outState.putString("BUNDLE_TEMP_TIME",sTempTime);
			}
			if (strJobSn!=null) {
				outState.putString("BUNDLE_JOBSN",strJobSn);
			}
			if(lstAttInfo != null){
				// The attachment list goes into the bundle as one serialized string instead of as
				// separate entries.
				String sXml= ItemTraceNoteAtt.convListToString(lstAttInfo);//將附加檔案清單轉為字串
				outState.putString("BUNDLE_ATTACHMENT_LIST", sXml);  //多筆附加檔案內容直接存
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " onSaveInstanceState()", "lstAttInfo(str): " + sXml);
			}
		}
		super.onSaveInstanceState(outState);
	}

	public void showCheckinTimeInvalid(String strTitle,String strMSG){
		new AlertDialog.Builder(mContext)
				.setTitle(strTitle)
				.setMessage(strMSG)
				.setPositiveButton(R.string.btnSure, new android.content.DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Fills in the current time for the check-in before asking for the map
						// location again with the road-scope check.
						sTempTime = DateTimeUtility.formatDateTime(new Date());//自動補上時間

						getMapLocation(itemMap, MapType.SetRoadScope, false, strJobSn);
					}
	            }).show().setCanceledOnTouchOutside(false);
	}

	@Override
	public void showOther(String strTitle,String strMSG){
		new AlertDialog.Builder(mContext)
				.setTitle(strTitle)
				.setMessage(strMSG)
				.setPositiveButton(R.string.btnSure, new android.content.DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
	            }).show().setCanceledOnTouchOutside(false);
	}

	/**
	 * 類別描述：<br>
	 * 1.點工作單附加檔案(縮圖或附檔名)。<br>
	 * 2.在大圖顯示中刪除某一附加檔案。
	 */
	public class ImageViewListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			//判斷一次性之防呆時間尚未通過,則不執行點擊事件.
			if(!isClickOverCheckTime(new Date().getTime()))return;

			// Without a usable WebView the viewer cannot render anything, so the user gets an
			// error and nothing is opened.
			if (!isExistWebViewCore()) {//檢查資訊UI程式檔案是否存在
				alertDialogHelper.showMessageDialog(
						getResources().getString(R.string.dlg_ErrorTitle),
						getResources().getString(R.string.dlg_msgWebview_Core_not_exist), false, AlertDialogHelper.MessageType.alert);
				return;
			}

			//開啟顯示大圖檔
			final Context contextMAM = mContext;
			LayoutInflater inflater = (LayoutInflater) contextMAM.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View alertDialogView =  inflater.inflate(R.layout.schedule_note_imageview
					, (ViewGroup)findViewById(R.id.schedule_note_imageview_llImageViewAll));
			alertDialogView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

			// 取得附加檔案內容
			itemTraceNoteAtt = lstAttInfo.get(Integer.valueOf(v.getTag().toString()));

			final WebView wvImage = (WebView) alertDialogView.findViewById(R.id.schedule_note_imageview_wvImage);
			wvImage.clearCache(true);
			wvImage.getSettings().setSupportZoom(true);
			wvImage.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			wvImage.getSettings().setJavaScriptEnabled(true);
			wvImage.getSettings().setBuiltInZoomControls(true);//顯示放大縮小 controler
			wvImage.getSettings().setAllowFileAccess(true);//是否支援開啟 File URL
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "RWD--start");
			wvImage.getSettings().setLoadWithOverviewMode(true);//超過螢幕,縮放至最大(RWD)
			wvImage.getSettings().setUseWideViewPort(true);//同上段
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "RWD--end");

			gsImageFilePath = imageFileUtility.getBigPhotoPath() + "/" + itemTraceNoteAtt.getAtt_path();
			// The page is built as HTML that points at the local file. Together with allowing file
			// access above, this lets the WebView zoom local images.
			wvImage.loadDataWithBaseURL("http://noneed.url",AppUtility.getHtml(gsImageFilePath), "text/html", "UTF-8", "about:blank");
			wvImage.setTag(v.getTag().toString());//顯示大圖時儲存位置

			edtRemark =	(EditText) alertDialogView.findViewById(R.id.schedule_note_imageview_edtRemark);
			edtRemark.setText(itemTraceNoteAtt.getAtt_desc());//檔案註記

			boolean isOriginal = imageFileUtility.isOriginalBigPhoto(itemTraceNoteAtt.getAtt_path());
			tvOriginal = (TextView)alertDialogView.findViewById(R.id.schedule_note_imageview_tvOriginal);
			if(isOriginal){
				tvOriginal.setVisibility(View.VISIBLE);
			}else{
				tvOriginal.setVisibility(View.GONE);
			}

			ImageButton ibExit = (ImageButton) alertDialogView.findViewById(R.id.schedule_note_imageview_ibExit);
			ibExit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v1) {
					// 關閉軟鍵盤
					hideSoftInputWindow(contextMAM, v1);
					// Closing is the only path that writes the remark back without also moving to
					// another item. Dismissing the dialog any other way loses edits made to the
					// current item.
					itemTraceNoteAtt.setAtt_desc(edtRemark.getText().toString());
					showAttList();
					dialog.dismiss();
				}
			});
			//下載圖
			ImageButton ibImageDownLoad = (ImageButton) alertDialogView.findViewById(R.id.schedule_note_imageview_ibDownLoad);
			ibImageDownLoad.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v1) {
					// 關閉軟鍵盤
					hideSoftInputWindow(contextMAM, v1);
					saveImageToSDCard(mContext, gsImageFilePath);
				}
			});

			final ImageView ivPre = (ImageView) alertDialogView.findViewById(R.id.schedule_note_imageview_ivPre);
			final ImageView ivNext = (ImageView) alertDialogView.findViewById(R.id.schedule_note_imageview_ivNext);

			int intPos = Integer.valueOf(wvImage.getTag().toString());
			if(intPos <= 0)	ivPre.setVisibility(View.INVISIBLE);//如果沒有更前張圖則不顯示向前
			if(intPos >= lstAttInfo.size()-1)	ivNext.setVisibility(View.INVISIBLE);//如果沒有更下張圖則不顯示向後

			ivPre.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v1) {
					ivNext.setVisibility(View.VISIBLE);
					// 取得附加檔案內容
					itemTraceNoteAtt.setAtt_desc(edtRemark.getText().toString());

					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + "wvImage.pre", wvImage.getTag().toString());
					int intPos = Integer.valueOf(wvImage.getTag().toString());
					// Guards against going below index 0 in case the arrow is clicked while it
					// should already be hidden.
					if(intPos > 0 ) {
						intPos = intPos - 1;
						if(intPos <=0)	ivPre.setVisibility(View.GONE);//如果沒有更前張圖則不顯示向前

						itemTraceNoteAtt = lstAttInfo.get(intPos);
						TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG + ".ImageViewListener.getBIGPHOTO_PathName",imageFileUtility.getBigPhotoPath() + "/" + itemTraceNoteAtt.getAtt_path());

						gsImageFilePath = imageFileUtility.getBigPhotoPath() + "/" + itemTraceNoteAtt.getAtt_path();
						wvImage.loadDataWithBaseURL("http://noneed.url",AppUtility.getHtml(gsImageFilePath), "text/html", "UTF-8", "about:blank");
						// The tag becomes an Integer here, while the first open stores a String.
						// Every reader goes through toString() and Integer.valueOf, so both forms
						// parse the same way.
						wvImage.setTag(intPos);//顯示大圖時儲存位置

						edtRemark.setText(itemTraceNoteAtt.getAtt_desc());//檔案註記

						if(imageFileUtility.isOriginalBigPhoto(itemTraceNoteAtt.getAtt_path())){
							tvOriginal.setVisibility(View.VISIBLE);
						}else{
							tvOriginal.setVisibility(View.GONE);
						}
					}
				}
			});

			ivNext.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ivPre.setVisibility(View.VISIBLE);
					// 取得附加檔案內容
					itemTraceNoteAtt.setAtt_desc(edtRemark.getText().toString());

					int intPos = Integer.valueOf(wvImage.getTag().toString());
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".ivNext.intPost", wvImage.getTag().toString());
					// Guards against going past the last index in case the arrow is clicked while
					// it should already be hidden.
					if(intPos < lstAttInfo.size()-1) {
						intPos = intPos + 1;//附加檔案值位移

						if(intPos >=lstAttInfo.size()-1)	ivNext.setVisibility(View.GONE);//如果沒有更下張圖則不顯示下張鈕

						itemTraceNoteAtt = lstAttInfo.get(intPos);
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".ImageViewListener.getBIGPHOTO_PathName", imageFileUtility.getBigPhotoPath() + "/" + itemTraceNoteAtt.getAtt_path());

						gsImageFilePath = imageFileUtility.getBigPhotoPath() + "/" + itemTraceNoteAtt.getAtt_path();
						wvImage.loadDataWithBaseURL("http://noneed.url",AppUtility.getHtml(gsImageFilePath), "text/html", "UTF-8", "about:blank");
						wvImage.setTag(intPos);//顯示大圖時儲存位置

						edtRemark.setText(itemTraceNoteAtt.getAtt_desc());//檔案註記
						if(imageFileUtility.isOriginalBigPhoto(itemTraceNoteAtt.getAtt_path())){
							tvOriginal.setVisibility(View.VISIBLE);
						}else{
							tvOriginal.setVisibility(View.GONE);
						}
					}
				}
			});

			ImageView ivDelete = (ImageView) alertDialogView.findViewById(R.id.schedule_note_imageview_ivDelete);
			ivDelete.setVisibility(View.VISIBLE);
			ivDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String sMessage;
					int intPos = Integer.valueOf(wvImage.getTag().toString()); //取得附加檔案值
					//刪除本筆
					boolean blnSuccess = lstAttInfo.remove(lstAttInfo.get(intPos));

					if(blnSuccess){
						TraceUtility.traceData(
								TraceUtility.TraceType.verbose, TAG + ".ImageViewListener.remove.blnSuccess", String.valueOf(blnSuccess));

						if(lstAttInfo.size() == 0){
							sMessage = contextMAM.getResources().getString(R.string.schedule_note_imageview_msg_delimage_clear);
							lstAttInfo.clear();
							showAttList();//附加檔案表示讀取
							dialog.dismiss();
						}else{
							//--更新畫面--
							sMessage = contextMAM.getResources().getString(R.string.schedule_note_imageview_msg_delimage, String.valueOf(lstAttInfo.size()));

							//如果刪除到底就往上層靠
							if(intPos > lstAttInfo.size() - 1){
								intPos = intPos - 1;
							}

							// 取得附加檔案內容
							itemTraceNoteAtt = lstAttInfo.get(intPos);
							TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".ImageViewListener.getBIGPHOTO_PathName", imageFileUtility.getBigPhotoPath() + "/" + itemTraceNoteAtt.getAtt_path());

							gsImageFilePath = imageFileUtility.getBigPhotoPath() + "/" + itemTraceNoteAtt.getAtt_path();
							wvImage.loadDataWithBaseURL("http://noneed.url",AppUtility.getHtml(gsImageFilePath), "text/html", "UTF-8", "about:blank");

							wvImage.setTag(intPos);//顯示大圖時儲存位置
							edtRemark.setText(itemTraceNoteAtt.getAtt_desc());//檔案註記
							if(imageFileUtility.isOriginalBigPhoto(itemTraceNoteAtt.getAtt_path())){
								tvOriginal.setVisibility(View.VISIBLE);
							}else{
								tvOriginal.setVisibility(View.GONE);
							}

							// The delete path sets arrow visibility itself, because the checks at
							// dialog open only ran once. A middle position keeps whatever
							// visibility the arrows already had.
							if(lstAttInfo.size() == 1){
								ivPre.setVisibility(View.INVISIBLE);//只剩一張則不顯示前後鈕
								ivNext.setVisibility(View.INVISIBLE);
							}else{
								if(intPos == 0){
									ivPre.setVisibility(View.INVISIBLE);
									ivNext.setVisibility(View.VISIBLE);
								}else if(intPos == lstAttInfo.size()-1){
									ivPre.setVisibility(View.VISIBLE);
									ivNext.setVisibility(View.INVISIBLE);
								}
							}
						}
					}else{
						sMessage = contextMAM.getResources().getString(R.string.schedule_note_imageview_msg_delimage_fail);
					}

					showToast(sMessage, Gravity.BOTTOM);
				}
			});

			// The dialog is kept in a field so the exit and delete handlers can dismiss it.
			// Opening another viewer replaces that reference.
			dialog = new AlertDialog.Builder(contextMAM,android.R.style.Theme_DeviceDefault).create();//建立對話盒
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			getWindowManager().getDefaultDisplay();
			lp.copyFrom(dialog.getWindow().getAttributes());
			// The dialog cannot be cancelled by back or by an outside tap, so the exit button is
			// the intended way out and the remark gets saved.
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false); //非dialog 範圍內點擊無回應
			dialog.show();
			// Attributes are copied from the window before show() and applied again after it.
			// Applying them only before show() may be overridden once the window is created.
			dialog.getWindow().setAttributes(lp);

			((AppBaseActivity) mContext).addDialogContentViewWithInsets(
					dialog, alertDialogView, lp);
		}//end of onClick()

	}//end of class ImageViewListener()
}
