package com.zallalio.servicejdc.app.schedule;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemLoadImage;
import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.info.item.ItemTraceNote;
import com.zallalio.servicejdc.app.info.item.ItemTraceNoteAtt;
import com.zallalio.servicejdc.app.info.item_schedule.TraceImageHelper;
import com.zallalio.servicejdc.app.info.item_schedule.TraceImageWrapper;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.schedule.traceimg.handler.DialogBigImageController;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import app.dialog.FileTransferViewManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class schedule_detail_CustInfo_detail extends AppBaseActivity{

	public static final String TAG;
	

	
	private Context													mContext;
	private AppMain 												appMain;
	private AppAsyncTask											appAsyncTask;
	private AlertDialogHelper 										alertDialogHelper;
	private AppAsyncTask.GetJobDetailTask							getJobDetailTask;
	
	private ImageView												ivJobId;					// 工單號碼
	private ImageView												ivEquInfo;					// 機台訊息
	private ImageView												ivLocation;					// 路線資訊
	private ImageView												ivContractInfo;				// 合約資料
	private Button 													btnFormQuery;				// 【歷程查询】功能的對話框
	private Button													btnGetAllImage;

	private Button													btnBatchDownloadImage;										//批次下載按鈕
	private ImageView												ivPiRoute;										        //路線資料

	private ImageFileUtility									imageFileUtility;
	
	private FileTransferViewManager 								mFileViewObject;
	private LinearLayout											llFileAttachSingle;
	private LinearLayout											llFileAttachMulti;
	private List<ItemLoadImage> 									lstItemLoadImage = new ArrayList<ItemLoadImage>();
	
	private NowJobAssignStatus nowJobAssignStatus = NowJobAssignStatus.none;
	private HashMap<String, View> mapNoteAttach = new HashMap<String, View>();

	// ====== 區分查工單狀況 =====
	public static enum NowJobAssignStatus {
		getJobDetail, getImage, getFormDataByReplyID, none
	}
	private void resetJobsInfo(final String sJob_sn) {
		runOnUiThread(new Runnable() {
			public void run() {
				//設為進行工單網路作業中
					nowJobAssignStatus = NowJobAssignStatus.getJobDetail;

					// A new task object is made on every call, so each reload gets its own task to
					// execute; nowJobAssignStatus is set first so later steps know a job-detail
					// request is running.
					getJobDetailTask = appAsyncTask.createGetJobDetailTask(AppAsyncTask.emProcessDialogType.self);
					getJobDetailTask.execute(sJob_sn);

	
				}
		});
	}

	private List<ItemListData> lstDataListItem_More = new ArrayList<ItemListData>();
	
	/**function → setFunList
	 * 設定更多按鈕的功能列表
	 */
	private void setFunList() {	//會設定更多按鈕顯示跟否，因為有關於User權限，做動態設定

			//更多按鈕裡面的功能列表清空與重新設定
			lstDataListItem_More.clear();
			boolean canUseStockQuery = false;
			// Each JobMoreList value is checked on its own; only StockQuery can be added, so when
			// the permission is missing the list stays empty after the clear above.
			JobMoreList[] ary = JobMoreList.values();
			//從ENUM將選單選項填入UI選項
			if(	isUserPermissionEnable(ItemPermission.PermissionKey.customized_rule)
			   &&(getUserPermissionValue(ItemPermission.PermissionKey.customized_rule).contains("custom_vedan"))){
				//有客戶自訂規則，即有庫存查詢功能
				canUseStockQuery = true;
			}
			for (JobMoreList basicMenu : ary) {
				switch (basicMenu) {
                case StockQuery: 
                	if (canUseStockQuery){
						ItemListData newItemData = new ItemListData();
						JSONArray jsonAry = new JSONArray();
						newItemData.setKey(String.valueOf(basicMenu.getIndex()));

						jsonAry.put(getResources().getString(basicMenu.getStringID()));
						newItemData.setSubject(jsonAry);

						newItemData.setIsSelect(false);
						newItemData.setImageID(basicMenu.getImageID());
						lstDataListItem_More.add(newItemData);
					}
					break;
                default:
					break;
				}
				
			}
			// The more button on the right is shown only when the stock query entry was added,
			// which keeps the button and the list in step.
			if(canUseStockQuery){
				rlRight.setVisibility(View.VISIBLE);
			}else{
				rlRight.setVisibility(View.INVISIBLE);
			}

	}
	
	/**function → setListener
	 * 設定監聽
	 */
	private void setListener() {
		//各按鈕的點擊監聽
        ivEquInfo.setOnClickListener(objectClickListener);	//機台資訊
        ivLocation.setOnClickListener(objectClickListener);	//路線資訊
        ivContractInfo.setOnClickListener(objectClickListener);	//合約資訊
        ivJobId.setOnClickListener(objectClickListener);	//工單號碼
        btnFormQuery.setOnClickListener(objectClickListener); // 【歷程查询】功能對話框按鈕監聽
		btnGetAllImage.setOnClickListener(objectClickListener);
		btnBatchDownloadImage.setOnClickListener(objectClickListener);							//批次下載按鈕的監聽

		llFileAttachMulti.setOnClickListener(objectClickListener);
		ivPiRoute.setOnClickListener(objectClickListener);								//路線資料按鈕監聽


		// Each attachment view reports its creation back here so it can be placed in the report or
		// trace-note container and, for images, queued for loading.
		mFileViewObject.setListener(new FileTransferViewManager.FileTransferListener() {	//動態加入附檔與圖片
					@Override
					public void onFileClick(String file_id) {
						String sErrmsg = "";
						//取得本機附檔的ItemAppFile
						ItemAppFile itemAppFile = getItemAppFile(file_id);
						if (itemAppFile != null) {
							//attach_file_id是uuid，與itemAppFile.getFile_id()比對
							if ((itemAppFile.getFile_id()).equalsIgnoreCase(file_id)) {
								//檢查快取資料夾若有此檔名,則代表附檔已抓取,不用再抓
								if (ImageFileUtility.checkFileInCache(schedule_detail_CustInfo_detail.this, file_id, itemAppFile.getFile_name())) {
									//顯示工單附檔的處理動作(開啟或刪除)
									showAttachAction(schedule_detail_CustInfo_detail.this, itemAppFile);

								} else if (isEmptyString(itemAppFile.getAtt_url())) {//伺服器沒檔案(att_url == null) <= 手機上有此檔案
									//將供應端手機上的選取檔案存入本機快取
									//檔案已在本機上,要存入本機快取目錄
									if (!isEmptyString(itemAppFile.getFile_cache_path())
											&& ImageFileUtility.fileExists(itemAppFile.getFile_cache_path())) {
										// The action dialog opens only after the copy into the
										// cache succeeds; a failed copy shows the processing error
										// instead.
										boolean success = callCopyAttachToCache(schedule_detail_CustInfo_detail.this, itemAppFile, itemAppFile.getFile_cache_path());
										if (success) {//檔案存入快取<﹦﹦﹦成功﹦﹦﹦>
											//顯示工單附檔的處理動作(開啟或刪除)
											showAttachAction(schedule_detail_CustInfo_detail.this, itemAppFile);
										} else {//檔案存入快取<﹦﹦﹦失敗﹦﹦>
											sErrmsg = getResources().getString(R.string.err_msg_FileAttachProcessError);
										}
									} else if (!isEmptyString(itemAppFile.getFile_source_path())
											&& ImageFileUtility.fileExists(itemAppFile.getFile_source_path())) {

										boolean success = callCopyAttachToCache(schedule_detail_CustInfo_detail.this, itemAppFile, itemAppFile.getFile_source_path());
										if (success) {
											//顯示工單附檔的處理動作(開啟或刪除)
											showAttachAction(schedule_detail_CustInfo_detail.this, itemAppFile);
										} else {
											sErrmsg = getResources().getString(R.string.err_msg_FileAttachProcessError);
										}
									} else {
										sErrmsg = getResources().getString(R.string.err_msg_FileAttachNotExist);
									}
								} else {//附檔在伺服器上,要從伺服器下載
									callDownloadAttach(itemAppFile);
								}

							}
						} else {//attach_file_id非本機附檔可能遭刪除
							sErrmsg = getResources().getString(R.string.err_msg_FileAttachNotExist);
						}//END if (itemAppFile != null)
						// Every branch that fails leaves its message in sErrmsg, and one toast is
						// shown at the end.
						if (!isEmptyString(sErrmsg)) {
							showToast(sErrmsg);
						}

					}//END public void onFileClick(String file_id)

					@Override
					public void onFileDataEditClick(View v, String file_id) {

					}

					@Override
					public void onProgressBarError(String file_id, String attach_path) {

					}

					@Override
					public void onProgressBarFinish(String file_id, int state){

					}

					@Override
					public void onProgressBarClick(String file_id){

					}

					@Override
					public void onCreateFileViewFinish(View v) {
							TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onCreateFileViewFinish");
							ItemAppFile itemAppFile = (ItemAppFile) v.getTag(R.id.tag_item); //取出存放的回單附檔物件

							// An empty trace serial number marks an attachment of the job report
							// itself; any other value must already be a key in mapNoteAttach, or
							// lay below is null and addView throws.
							if (itemAppFile.getFile_trace_sn().equalsIgnoreCase("")) {		//一般工單回報附檔
								//本機附檔檢視物件加入llFileAttachSingle
								llFileAttachSingle.addView(v);							//回單附檔
							} else {
								//mapNoteAttach.get(itemAppFile.getFile_trace_sn()): 取出工單回單
								LinearLayout lay = (LinearLayout) mapNoteAttach.get(
										itemAppFile.getFile_trace_sn());
								lay.addView(v);
							}
							
							//若此附檔是圖片，則需追加並纂寫相關圖片讀取與下載的事件
							ImageView iv = (ImageView) v.findViewById(R.id.fragment_file_transmission_ivThumb);
							if(iv!=null && iv.getVisibility() == View.VISIBLE){
								itemAppFile = (ItemAppFile)v.getTag(R.id.tag_item);					
								
								//將ItemAppFile轉成ItemTraceNoteAtt，並新增到畫面上
								ItemTraceNoteAtt att = new ItemTraceNoteAtt();
								att.setFile_id(itemAppFile.getFile_id());
								att.setAtt_thumbnail(itemAppFile.getAtt_url());
								att.setAtt_desc(itemAppFile.getAtt_desc());
								att.setApp_is_download_tb("N");
								att.setAtt_path("");
								Drawable drImg = null;
								//將圖片檔名以UUID的形式作為檔案id
								String imgName = itemAppFile.getFile_id();
								//檢查檔案是否存在
								boolean isImgExist = ImageFileUtility.fileExists(
										 imageFileUtility.getSmallPhotoPath()+"/"+imgName);
								ItemLoadImage itemLoad = new ItemLoadImage();
								itemLoad.setFunctionType(ItemLoadImage.emFunctionType.isTraceNoteAtt);
								itemLoad.setItemAtt(att);
								itemLoad.setView(iv);
								
								try{
									// A thumbnail counts as already downloaded when a file named
									// after the file id exists in the small-photo folder; only
									// then are the path and the "Y" flag set.
									if(isImgExist){//若存在本機,則直接載入圖片
										att.setAtt_path(imgName);
										att.setApp_is_download_tb("Y");
										drImg = imageFileUtility.getSmallDrawable(imgName);
										itemLoad.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadfinish);
									}else{//若本機無圖片,則需從伺服器下載
										//設定圖像置換
										drImg = mContext.getResources().getDrawable(R.drawable.loadingimg);	
										//設定為已加入下載列表
										itemLoad.setLoadingStatus(ItemLoadImage.emLoadingStatus.none);
										
									}
								}catch(OutOfMemoryError oome){
									drImg = mContext.getResources().getDrawable(R.drawable.loadfail);
									itemLoad.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadFail);
								}
								
								iv.setImageDrawable(drImg);
								// The tag is this image's index in lstItemLoadImage, taken before
								// the add below; with three items already queued the tag is "3"
								// and the new item lands at index 3.
								iv.setTag(R.id.tag_img_load_id, String.valueOf(lstItemLoadImage.size()));
								iv.setTag(R.id.tag_image_view_original, null);
								
								//追加至需載入圖片的清單
								lstItemLoadImage.add(itemLoad);
								
								//執行圖片載入程序
								runGetImageProcess();
							}							
						
					}

					@Override
					public void onCreateUploadViewFinish(View v) {

					}
					@Override
					public void onImageThumbClick(ItemAppFile itemAppFile) {
						try {
							LinearLayout ll = null;

							// A null or blank trace serial number opens the viewer over the report
							// attachments; otherwise the images come from that trace note's
							// container.
							if (itemAppFile.getFile_trace_sn() == null || itemAppFile.getFile_trace_sn().trim().length() == 0) {
								ll = llFileAttachSingle;
							} else {
								ll = (LinearLayout) mapNoteAttach.get(itemAppFile.getFile_trace_sn());
							}

							if (ll != null) {
								List<TraceImageWrapper> viewImageList = new ArrayList<TraceImageWrapper>();
								int startImageID = 0;
								View v = null;
								ImageView iv = null;
								ItemAppFile childFile = null;

								for (int i = 0; i < ll.getChildCount(); i++) {
									v = ll.getChildAt(i);
									childFile = (ItemAppFile) v.getTag(R.id.tag_item);
									iv = (ImageView) v.findViewById(R.id.fragment_file_transmission_ivThumb);
									// Only rows that carry an ItemAppFile tag and show a thumbnail
									// go into the viewer, so non-image attachments are skipped and
									// do not shift startImageID.
									if (childFile != null && iv != null && iv.getVisibility() == View.VISIBLE) {
										// startImageID is the position of the clicked file among
										// the visible thumbnails of the same container; with two
										// image rows before it, the viewer opens at 2.
										if (viewImageList.isEmpty() && itemAppFile.getFile_id().equals(childFile.getFile_id())){
											startImageID = 0;
										} else if (itemAppFile.getFile_id().equals(childFile.getFile_id())){
											startImageID = viewImageList.size();
										}

										viewImageList.add(TraceImageHelper.buildWrapperForViewer(
												childFile, ItemTraceNote.NoteType.JobReport, imageFileUtility));
									}
								}

								// The viewer opens only when at least one image was collected;
								// otherwise the click does nothing.
								if (!viewImageList.isEmpty()) {
									Handler handler = new Handler();
									DialogBigImageController dialogBigImage = new DialogBigImageController(
											mContext, 
											viewImageList, 
											startImageID,
                                            imageFileUtility,
											appMain,
                                            handler, 
                                            alertDialogHelper,
                                            0);
									dialogBigImage.showDialog();

								}
							}
						} catch (Exception e) {
							// Any failure while building the viewer list is logged and dropped, so
							// a bad row never ends the activity.
							TraceUtility.traceData(TraceUtility.TraceType.error, TAG, "[R-5136] onImageThumbClick error: " + e.getMessage());
						}
					}
		});


	}
	
}
