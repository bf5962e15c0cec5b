package com.zallalio.servicejdc.app.report;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import app.dialog.LocationCallback2;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.item.ItemAppAssociatedObject;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppFormTempData;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemDynamicGroup;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItemAttrs;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems;
import com.zallalio.servicejdc.app.info.item.ItemDynamicObject;
import com.zallalio.servicejdc.app.info.item.ItemDynamicSections;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTable;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableRow;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemJobFormDefaultValue;
import com.zallalio.servicejdc.app.info.item.ItemJobFormValue;
import com.zallalio.servicejdc.app.info.item.ItemSqlite_ver;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.AttachmentFileStore;
import com.zallalio.servicejdc.app.utilities.CountUtilities;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.OfflineDBObject;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class report_JDCAttendance extends AppBaseActivity implements LocationCallback2
{
	public final static String TAG = report_JDCAttendance.class.getSimpleName();

	public enum ApiJobStatus
	{
		get_forms, send_forms, 
		calcLeaveHours,		//請假小時數
		calcOTHours,		//加班小時數
		checkReplyCodes,	// 回復代號檢查
		syncDB, syncDBPermission, 
		
		none
	}

	//	頁面項目
	private ImageView mImageViewPhoto;
	private ImageView mImageViewSignature;
	private EditText mEditText;
	private View mFileView;
	
	//	表單內容資料關係
	private ItemDynamicForm mItemDynamicForm = null;

	//列表頁面
	private List<ItemDynamicGroup> litItemDynamicGroup = null;
	private int intFlowID;
	private ItemFormAttach gItemFormAttach = null;
	private HashMap<String, Integer> mapObjectIdx = new HashMap<String, Integer>();
	private List<ItemDynamicObject> lstObject = new ArrayList<ItemDynamicObject>();
	private List<ItemJobFormDefaultValue> lstDefaultValue = new ArrayList<ItemJobFormDefaultValue>();
	private List<ItemJobFormValue> lstPreValue = new ArrayList<ItemJobFormValue>();
	private ArrayList<String> lstNewAppFile = new ArrayList<String>();
	private ItemAppFile gItemAppFile = null;

	// flow id 是否已變更
	private boolean isFlowIDChange = false;

	//Layout object for pages
	private ViewPager mViewPager;
	private ArrayList<View> mPageViews;
	private RelativeLayout rlPage;
	private LinearLayout llDot;
	private TextView tvDot;
	private String[] mTextDot;
	private int intCurrentPage = -1;

	//Data objects for pages
	private DynamicDataObject dynamicDataObject;
	private AttachmentFileStore imageFileUtility;
	private ItemFormData itemFormData;
	private String strFormID;
	private String strJobSN;
	List<ItemAppAssociatedObject> lstErrorItemNotFound;

	//System recovery mode
	private boolean isSysRecovery = false;
	private int intSysRecoveryPage = -1;
	private ArrayList<String> lstSysRecoveryItemKey = new ArrayList<String>();

	boolean isOnlySyncDB = false;
	private boolean isCrashRecoverCheck = true;
	private boolean isNewFlag = false;
	private boolean isFormCopy;
	private List<ItemJobFormDefaultValue> lstCopyValue = new ArrayList<ItemJobFormDefaultValue>() ;

	//	解析表單回傳資料
	private void showData(String strApiJobName)
	{
		// A positive result means other API jobs are still pending, so the page is built only when
		// the last outstanding job calls in.
		if (removeListAction(strApiJobName)>0)
			return;

		//只下載DB內容
		if (isOnlySyncDB)
		{
			// A DB-only sync must not rebuild the pages, so the flag is reset and loading cleared
			// without touching the form.
			isOnlySyncDB = false;
			lstErrorItemNotFound.clear();
			clearAllLoading();
			return;
		}
		
		//有同步資料設定才需要執行更新權限
		boolean isNeedUpdate = AppUtility.baseDBHelper.hasFormDBSetting(strFormID, OfflineDBObject.syncTables);
		if (isNeedUpdate)
				setExtendDBPermissionByForm_id(strFormID);
		
		//是否需要檢查暫存資料
    	if (isCrashRecoverCheck)
    	{
			//依是否有JobSN檢查對應的暫存資料
			if (isEmptyString(strJobSN))
			{
				chkHaveCacheData(ItemAppFormTempData.emTempDataPosition.report);
			}else
			{
				chkHaveCacheData(ItemAppFormTempData.emTempDataPosition.report_job);
			}
    	}else
    	{
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showData.isNewFlag=" + isNewFlag);

			// -1 means no flow id was recorded; otherwise a mismatch with the form's flow id stops
			// an existing record from loading, while a new record simply adopts the new flow id.
			if (intFlowID!=-1)
			{
				if (mItemDynamicForm.getBpm_flow_id()!=intFlowID)
				{
					isFlowIDChange = true;
					if (isNewFlag==false)
					{
			    		showFlowIDChangeMessage();
						clearAllLoading();
						return;
					}else
					{
						intFlowID = mItemDynamicForm.getBpm_flow_id();
					}
				}
			}
			
			dynamicDataObject.setChangeCheck(false);
			dynamicDataObject.setInitLoadData(DynamicDataObject.emInitLoadData.initLoad);
	
			// A copied form without its own data starts from an empty form whose defaults are the
			// copied values.
			if (itemFormData == null && isFormCopy) {
				getCopyData();
				createEmptyForm();
				itemFormData.setDefault_value(lstCopyValue);
			}

			if (itemFormData != null)
			{
				lstDefaultValue.clear();
			
				List<ItemJobFormDefaultValue> default_value = itemFormData.getDefault_value();
				for (ItemJobFormDefaultValue mItemJobFormDefaultValue : default_value) 
				{
					lstDefaultValue.add(mItemJobFormDefaultValue);
				}
				
				lstPreValue.clear();
				List<ItemJobFormValue> app_value = itemFormData.getApp_value();
				if (app_value!=null)
				{
					// The timestamp pattern is fixed, so reply_dttm and the form's modify_dttm
					// must both use "yyyy-MM-dd HH:mm:ss"; a parse failure on either skips the
					// counter setup below and leaves the merge of user values unaffected.
					DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					try 
					{
						//表單最後編輯的時間比使用套件回覆時間還晚
						if (isEmptyString(itemFormData.getReply_dttm())==false)
						{
							Date pickDateStart = df.parse(itemFormData.getReply_dttm());
							Date pickDateEnd = df.parse(mItemDynamicForm.getModify_dttm());
							// A counter is rebuilt from the saved user values only when the form
							// definition was modified after the last reply, e.g. reply at 10:00
							// and modify at 11:00 triggers it, while equal times do not.
							if (pickDateEnd.after(pickDateStart) == true)
							{
								Map<String, List<ItemDynamicItemAttrs>> itemAttr = new HashMap<>();
								for (int i =0 ; i<litItemDynamicGroup.size()  ; i++) {
									ItemDynamicGroup ig = litItemDynamicGroup.get(i);
									for (int s = 0; s < ig.getSections().size(); s++) {
										ItemDynamicSections section = ig.getSections().get(s);
										List<ItemDynamicItems> list = section.getItems();
										for (ItemDynamicItems sections : list) {
												itemAttr.put(sections.getItem_id(),sections.getItem_attrs());
										}
									}
								}

								if (CountUtilities.checkIsCount(litItemDynamicGroup)) {
									dynamicDataObject.countUtilities = new CountUtilities(app_value,itemAttr);
								}
							}
						}
					} catch (ParseException e) 
					{

					}

					for (ItemJobFormValue item : app_value) 
					{
						lstPreValue.add(item);
						boolean isNewItem = true;
						for (ItemJobFormDefaultValue di : lstDefaultValue)
						{
							// Matching needs both a case-insensitive item id and the same row_sn,
							// so the same item on another dynamic row counts as a new entry rather
							// than an overwrite.
							if (item.getItem_id().equalsIgnoreCase(di.getItem_id())==true && item.getRow_sn()==di.getRow_sn())
							{
								//套用使用者資料
								di.setItem_value(item.getItem_value());
								di.setIsAppValue(true);
								isNewItem = false;
							}
						}

						//有可能是由動態列，有新增的資料
						if (isNewItem == true)
						{
							ItemJobFormDefaultValue newItem = new ItemJobFormDefaultValue();

							newItem.setItem_id(item.getItem_id());
							newItem.setItem_type(item.getItem_type());
							newItem.setItem_value(item.getItem_value());
							newItem.setRow_sn(item.getRow_sn());
							newItem.setIs_readonly("N");
							newItem.setIsAppValue(true);
							
							lstDefaultValue.add(newItem);
						}
					}
					
					if (app_value.size()>0) 
					{
						List<ItemJobFormDefaultValue> tmpList = new ArrayList<ItemJobFormDefaultValue>();
						for (ItemJobFormDefaultValue item : lstDefaultValue)
						{
							if (item.getIsAppValue())
							{
								tmpList.add(item);
							}
						}
						// Once any user value exists, defaults that were never overwritten by a
						// user value are dropped, so only items flagged as app values reach
						// dynamicDataObject; with an empty app_value all defaults stay.
						lstDefaultValue = tmpList;
						
					}
				}
				// The default list read from itemFormData is written back, so itemFormData keeps
				// the entries as they stood after merging user values.
				itemFormData.setDefault_value(default_value);

				if (dynamicDataObject.countUtilities!=null) dynamicDataObject.releaseCounter();
				
			}else
			{
				createEmptyForm();
			}

			dynamicDataObject.setItems(lstDefaultValue);
			
			tvHeadTitle.setText(mItemDynamicForm.getForm_name());
			
			//動態生成各Page的view 
			mPageViews = new ArrayList<View>();
			// This counter, built from the group definitions, replaces any counter built from
			// saved values above.
			if (CountUtilities.checkIsCount(litItemDynamicGroup)) {
				dynamicDataObject.countUtilities = new CountUtilities(litItemDynamicGroup);
			}

			for (int i=0; i < litItemDynamicGroup.size() ; i++)
			{
				mPageViews.add(setDynamicView(litItemDynamicGroup.get(i)));
			}
			dynamicDataObject.setObjects(lstObject);
			dynamicDataObject.setExtras(mapObjectIdx);

			// For a new record, unused defaults are cleared and pending rows are used to seed the
			// user-defined DB before the change warning is evaluated.
			if (isNewFlag) {
				dynamicDataObject.clearUnusedDefaults(itemFormData.getDefault_value());

				List<ItemAppAssociatedObject> lstEffectObj = dynamicDataObject.getPendingRows();

				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "lstEffectObj = " + ItemAppAssociatedObject.convListToString(lstEffectObj));
				dynamicDataObject.initUserDefinedDb(itemFormData.getDefault_value(), lstEffectObj);
			}
			dynamicDataObject.warnIfChanged(lstObject, mapObjectIdx, isNewFlag);

			rlPage = (RelativeLayout) findViewById(R.id.report_dynamicpage_rlPage);
			// The page-dot strip is shown only for more than one page; a saved positive page index
			// keeps its dot, otherwise the first page is marked.
			if (mPageViews.size() > 1) {
				llDot = (LinearLayout) findViewById(R.id.report_dynamicpage_llDot);
				tvDot = (TextView) findViewById(R.id.report_dynamicpage_tvDot);

				mTextDot = new String[mPageViews.size()];

				//如果有儲存狀態,則賦予intCurrentPage
				if (intCurrentPage > 0) {
					setPageDot(intCurrentPage);
				} else {
					setPageDot(0);
				}
			}else
			{
				rlPage.setVisibility(View.GONE);
			}

			mViewPager = (ViewPager) findViewById(R.id.report_dynamicpage_vpViewpager);
			mViewPager.setAdapter(new MyPagerAdapter());

			mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
			{
				@Override
				public void onPageSelected(int arg0)
				{

					// 用圓點表示當前在哪一個Page
					setPageDot(arg0);

				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2)
				{

				}

				@Override
				public void onPageScrollStateChanged(int arg0)
				{

				}

			});
			
			mViewPager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener(){

				@Override
				public void onViewAttachedToWindow(View vw) {
					// Unlocking and redrawing happen only after loading has finished, so an attach
					// during setup leaves the view locked.
					if (dynamicDataObject.isLoaded())
					{
						dynamicDataObject.setLocked(false);
						vw.setWillNotDraw(false);
						vw.requestLayout();
					}
				}

				@Override
				public void onViewDetachedFromWindow(View vw) {

					
				}
			});

			// In system recovery the pager returns to the saved page, and each saved key restores
			// only the first object with that id; the labelled break leaves the inner loop for
			// every object type.
			if (isSysRecovery)
			{
				if (intSysRecoveryPage>0)
					mViewPager.setCurrentItem(intSysRecoveryPage);
				
				for( String strKey: lstSysRecoveryItemKey)
				{
					// 每個 key 只還原第一個對應的物件
					OBJECTS:	for (ItemDynamicObject item : lstObject)
					{
						if (strKey.contentEquals(item.getObject_id()) )
						{
							switch (item.getObjectType())
							{
								case SingleText:
								case MutliText:
								case RadioBox:
								case Locate:
									mEditText = (EditText)item.getObject();
									break OBJECTS;
								case Signature:
									ImageView imgSignature = (ImageView)((View)item.getObject()).getTag(R.id.tag_image_view_main);
									if (imgSignature != null)
									{
										mImageViewSignature = imgSignature;
									}
									break OBJECTS;
								case ImageItem:
									mImageViewPhoto = (ImageView)((View)item.getObject()).getTag(R.id.tag_image_view_main);
									TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isSysRecovery.mImageViewPhoto Is Null="+ (mImageViewPhoto==null));
									if (mImageViewPhoto !=null)
									{
										if (gItemFormAttach!=null && imageFileUtility !=null)
										{
											mImageViewPhoto.setTag(R.id.tag_image_data, gItemFormAttach.buildClone());
											mImageViewPhoto.setImageDrawable(imageFileUtility.getSmallDrawable(gItemFormAttach.getAtt_path()));
											boolean isOriginImage = imageFileUtility.isOriginalBigPhoto(gItemFormAttach.getAtt_path());
											// The pending attachment is cleared after binding so a
											// later key cannot apply the same photo again.
											gItemFormAttach = null;
											
											ImageView imgDelete = (ImageView)mImageViewPhoto.getTag(R.id.tag_image_view_delicon);
											TextView tvAttName = (TextView)mImageViewPhoto.getTag(R.id.tag_image_view_text);
											TextView tvOriginName = (TextView)mImageViewPhoto.getTag(R.id.tag_image_view_original);
											imgDelete.setVisibility(View.VISIBLE);
											tvAttName.setVisibility(View.GONE);
											
											if (isOriginImage)
											{
												tvOriginName.setVisibility(View.VISIBLE);;
											}else
											{
												tvOriginName.setVisibility(View.GONE);;
											}
										}	
									}
									
									break OBJECTS;
								case FixedImage:
									mImageViewPhoto = (ImageView)((View)item.getObject()).getTag(R.id.tag_image_view_main);
									TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isSysRecovery.mImageViewPhoto Is Null="+ (mImageViewPhoto==null));
									if (mImageViewPhoto !=null)
									{
										if (gItemFormAttach!=null && imageFileUtility !=null)
										{
											mImageViewPhoto.setTag(R.id.tag_image_data, gItemFormAttach.buildClone());
											mImageViewPhoto.setImageDrawable(imageFileUtility.getSmallDrawable(gItemFormAttach.getAtt_path()));
										}
									}
									
									break OBJECTS;
								case FileItem:
									View view = (View)item.getObject();
									if (view != null)
									{
										mFileView = view;
									}

									if (mFileView !=null)
									{
										if (gItemAppFile!=null && imageFileUtility !=null)
										{
											TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isSysRecovery.gItemAppFile="+gItemAppFile.getFile_source_path());
											dynamicDataObject.bindFileView(mFileView, gItemAppFile, lstNewAppFile);
											// Clearing the held view after binding lets the next
											// file key bind only its own view.
											mFileView = null;
										}
									}
									
									break OBJECTS;
								default:
									break OBJECTS;
							}
						}
					}
					
				}
			}

			//執行重新計算公式物件
			setCalcObject();
			
			// Employee details are fetched only on a normal load, not when restoring after a
			// crash.
			if (!isSysRecovery)
		       getEmployeeDetails();
			
			procInitLoadFinish(false);
    	}
		
	}
	
    private void showDataBeforeCheckExtendDB(
			List<ItemSqlite_ver> lstSqlite_ver, boolean  isUpdateFormUseDB)
	{
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showDataBeforeCheckExtendDB.isUpdateFormUseDB="+isUpdateFormUseDB);
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showDataBeforeCheckExtendDB.strFormID="+strFormID);
		
		//將本次執行的任務放置至任務列表
		addListAction(ApiJobStatus.syncDB.name());
		//get_forms 已完成，移除該任務
    	removeListAction(ApiJobStatus.get_forms.name());
    	
		boolean isNeedShowData = false;
		if (isUpdateFormUseDB)
		{
			String tb_name = AppUtility.baseDBHelper.getFormUseDBNames(strFormID);
			boolean isSuccess = AppUtility.app_UpdateFormUseDBAndVersion(strFormID,tb_name,lstSqlite_ver);
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showDataBeforeCheckExtendDB.isSuccess="+isSuccess);
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showDataBeforeCheckExtendDB.lstSqlite_ver="+ItemSqlite_ver.convListToString(lstSqlite_ver));
			// On a failed form-DB update the error path takes over and no page is shown.
			if (isSuccess == false)
			{
				showExtendErrorFromUpdateDB(lstSqlite_ver, isUpdateFormUseDB);
				return;
			}else
			{
				// A successful update with no version list needs no further sync, so the form is
				// shown directly.
				if ((lstSqlite_ver == null)||(lstSqlite_ver.size()==0))
				{
					isNeedShowData = true;
				}
			}
		}
		
		if (isNeedShowData == false)
		{
			// When another sync is needed, showData is left to the sync callback; otherwise it
			// runs here under the syncDB job name.
			boolean isNeedUpdate = AppUtility.baseDBHelper.isNeedUpdateFormDB(strFormID, true);
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showDataBeforeCheckExtendDB.isNeedUpdate="+isNeedUpdate);
			if (isNeedUpdate)
			{
				callSyncDBData(strFormID);
			}else
			{
				isNeedShowData = true;
			}
		}
		
		if (isNeedShowData) showData(ApiJobStatus.syncDB.name());
	}
	
	private void showEidtBatchView(final boolean isAddRow, final ItemDynamicTableRow editRow,
								   final ItemDynamicSections section, final boolean isHaveImgUpload,
								   final boolean isHaveFileUpload, final boolean isNotHaveTextButton, final String strToolTip,
								   final HashMap<String, ItemDynamicTable> mapItemTable){
        showEidtBatchView(isAddRow,editRow,section,isHaveImgUpload,isHaveFileUpload,isNotHaveTextButton,strToolTip,mapItemTable,null,null);
	}
	
	
}
