package com.zallalio.servicejdc.app.report;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import androidx.core.content.FileProvider;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.info.item.ItemDynamicSections;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableRow;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemJobForm;
import com.zallalio.servicejdc.app.info.item.ItemJobFormDefaultValue;
import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.info.item_schedule.ItemJobPiLoc;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.CountUtilities;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.pick.PickMediaPickerCore;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class report_dynamicpage_table_dialog extends AppBaseActivity implements DynamicDataCallbacks.ActivityResultListener, AttachmentCallbacks.AttachmentListener
{
	public static final String TAG;

	private Context mContext;

	private AppMain appMain;

	// 對外呼叫時的資料
	private Bundle bundle;

	private Intent intent;

	private boolean isDataUpdate;

	public static DynamicDataObject.DynamicDataListener dynamicDataObjectListener;

	private DynamicDataObject.DynamicDataListener mDynamicDataObjectListener;

	private DynamicDataObject dynamicDataObject;

	private ItemDynamicSections mItemDynamicSections;

	private ItemDynamicTableRow mItemDynamicTableRow;

	private boolean isHiddenDel;

    private boolean isNew;

    private String strForm_sn;

    private String strForm_id;

    private String strReply_user_id;

    private String strIMG_ACTION;

    private String strIMG_FORDER;

    private String strJobSN;

    private String strCustCode;

    private String strContractCode;

	private List<ItemJobFormDefaultValue> lstDefaultValue;

	private ItemJobPiLoc mItemJobPiLoc;

	private ItemFormData mItemFormData;

	private ItemJobForm mItemJobForm;

	private int iRowindex;

	private String strTable_SN;

    private String strAction;

    private boolean isFlow;

    private List<ItemFormAttach> lstFormAttach;

	private String sFormData;

    private HashMap<String, ItemFormAttach> mapFormAttachAdd;

	private List<ItemAppFile> lstItemAppFile;

    private HashMap<String, ItemAppFile> mapItemAppFileAdd;

	private boolean isSaveInstance;

	private ImageFileUtility imageFileUtility;

	boolean isCanAttachFile;

	//系統回復判斷旗標
	private boolean isSysRecovery;

	private Thread thead_GetPhotoItem;
	private int iGetPhotoItemRequestCode;
	private String sGetPhotoItemPath;
	private String[] sGetPhotoItemPathArray;
	private String sSerial;

	private String strImageErrMsg;

	/**
	 * Reads the launch data: cached transactions first, then Bundle extras. A missing string extra
	 * becomes "", so later isEmptyString checks treat absent and blank alike.
	 */
	private void initItem()
	{
		if (bundle != null)
		{
			String sItemJobPiLoc = "";
			// Cached entries are matched by Tid, ignoring case. An unknown Tid is skipped. If a
			// Tid appears more than once, the last one wins.
			List<ItemAppTransation> lstTransation = (List<ItemAppTransation>) appMain.getCacheDataByType(TAG, false, iActivityLevel);
			for (ItemAppTransation mItem : lstTransation)
			{
				if (mItem.getTid().equalsIgnoreCase("BUNDLE_DYNAMIC_TABLE_ROW_VALUE"))
				{
					// During system recovery the row, section and attachment lists are not re-read
					// from the cache, so whatever values those fields already hold are kept.
					if (!isSysRecovery)
					{
						mItemDynamicTableRow = ItemDynamicTableRow.convStringToItem(mItem.getTdata());
					}
				} else if (mItem.getTid().equalsIgnoreCase("BUNDLE_DYNAMIC_SECTION"))
				{
					if (!isSysRecovery)
					{
						mItemDynamicSections = ItemDynamicSections.convStringToItem(mItem.getTdata());
						if (mItemDynamicSections != null)
						{
							// The table serial number comes only from the section. It stays unset
							// when the section is absent or fails to convert.
							strTable_SN = mItemDynamicSections.getSection_sn();
						}
					}
				} else if (mItem.getTid().equalsIgnoreCase("BUNDLE_F_FormImageData"))
				{
                    if(!isSysRecovery)
                    {
                        lstFormAttach = ItemFormAttach.convStringToList(mItem.getTdata());
                    }
                } else if (!isSysRecovery && (mItem.getTid().equalsIgnoreCase("BUNDLE_F_ItemAppFile")))
				{
					if (!isSysRecovery)
					{
						lstItemAppFile = ItemAppFile.convStringToList(mItem.getTdata());
					}
				} else if (mItem.getTid().equalsIgnoreCase("BUNDLE_PI_LOC"))
                {//人員位置
                    // Position and form data are read even in recovery, because they are rebuilt
                    // every time below.
                    sItemJobPiLoc = mItem.getTdata();
                }else if (mItem.getTid().equalsIgnoreCase("BUNDLE_F_FormData"))
				{
					sFormData = mItem.getTdata();
				}
			}

			if (bundle.containsKey("BUNDLE_FORM_SN"))
			{
				strForm_sn = bundle.getString("BUNDLE_FORM_SN");
			} else
			{
				strForm_sn = "";
			}

			if (bundle.containsKey("BUNDLE_FORM_ID"))
			{
				strForm_id = bundle.getString("BUNDLE_FORM_ID");
			} else
			{
				strForm_id = "";
			}

            if (bundle.containsKey("BUNDLE_REPLY_USER_ID"))
            {
                strReply_user_id = bundle.getString("BUNDLE_REPLY_USER_ID");
            } else
            {
                strReply_user_id = "";
            }

			if (bundle.containsKey("BUNDLE_IMG_ACTION"))
			{
				strIMG_ACTION = bundle.getString("BUNDLE_IMG_ACTION");
			} else
			{
				strIMG_ACTION = "";
			}

			if (bundle.containsKey("BUNDLE_IMG_FORDER"))
			{
				strIMG_FORDER = bundle.getString("BUNDLE_IMG_FORDER");
			} else
			{
				strIMG_FORDER = "";
			}

			if (bundle.containsKey("BUNDLE_JOBSN"))
			{
				strJobSN = bundle.getString("BUNDLE_JOBSN");
			} else
			{
				strJobSN = "";
			}

            // The same form-data string is parsed differently by job serial number. With no job it
            // becomes an ItemJobForm, otherwise an ItemFormData. Only one of the two fields is
            // set.
            if (isEmptyString(strJobSN))
            {//表單
				mItemJobForm = ItemJobForm.convStringToItem(sFormData);
            }else
			{//工單
				mItemFormData = ItemFormData.convStringToItem(sFormData);
            }

			if (bundle.containsKey("BUNDLE_CustCode"))
			{
				strCustCode = bundle.getString("BUNDLE_CustCode");
			} else
			{
				strCustCode = "";
			}

			if (bundle.containsKey("BUNDLE_ContractCode"))
			{
				strContractCode = bundle.getString("BUNDLE_ContractCode");
			} else
			{
				strContractCode = "";
			}

			// sSerial has no "" default, so it keeps its previous value when the extra is missing.
			if (bundle.containsKey("BUNDLE_F_SHOW_SERIAL"))
			{
				sSerial = bundle.getString("BUNDLE_F_SHOW_SERIAL");
			}

			//人員位置
            if (isEmptyString(sItemJobPiLoc))
            {
                mItemJobPiLoc = null;
            } else
            {
                mItemJobPiLoc = ItemJobPiLoc.convStringToItem(sItemJobPiLoc, strJobSN, "");
            }

			// The data object is built only after job, customer and contract codes are known,
			// because the constructor takes them.
			dynamicDataObject = new DynamicDataObject(this, strJobSN, strCustCode, strContractCode);
            dynamicDataObject.setReadOnly2(isUserPermissionEnable(ItemPermission.PermissionKey.cust_auth_all));
			dynamicDataObject.setCurrentSection(strForm_id);
			dynamicDataObject.setJobPiLoc(mItemJobPiLoc);
			dynamicDataObject.countUtilities = (CountUtilities) bundle.getSerializable("BUNDLE_COUNTUTILITIES");
			dynamicDataObject.setOfflineDB(AppUtility.offlineDBObject);//離線資料庫資訊
			dynamicDataObject.setShowDataMap((HashMap) bundle.getSerializable("BUNDLE_EXTEND_ARGS_VALUE"));

			//隱藏刪除鈕
            if (bundle.containsKey("BUNDLE_DYNAMIC_HIDDEN_DEL"))
            {
                isHiddenDel = bundle.getBoolean("BUNDLE_DYNAMIC_HIDDEN_DEL");
            } else
            {
                isHiddenDel = false;
            }

			// 對話窗返回參數
			if (bundle.containsKey("BUNDLE_ROW_INDEX"))
			{
				iRowindex = bundle.getInt("BUNDLE_ROW_INDEX");
			}

			if (bundle.containsKey("BUNDLE_ACTION"))
			{
				strAction = bundle.getString("BUNDLE_ACTION");
                // isNew is only ever switched on here. An action other than ADD leaves any earlier
                // value unchanged.
                if (strAction.equalsIgnoreCase("ADD"))
                {
                    isNew = true;
                }
			}

            //預設值
            if (bundle.containsKey("BUNDLE_DYNAMIC_DEFAULT_VALUE"))
            {
                lstDefaultValue = ItemJobFormDefaultValue.convStringToList(bundle.getString("BUNDLE_DYNAMIC_DEFAULT_VALUE"));
            }
            // Called even when no default-value extra exists, so setItems may receive null or a
            // list left over from before.
            dynamicDataObject.setItems(lstDefaultValue);

			if (bundle.containsKey("BUNDLE_ISFLOW"))
			{
				isFlow = bundle.getBoolean("BUNDLE_ISFLOW");
			} else
			{
				isFlow = false;
			}

			// Pending add-maps are taken from the Bundle only on a fresh start. Recovery keeps the
			// current maps.
			if (!isSysRecovery)
            {
                if (bundle.containsKey("BUNDLE_F_IMG_ADD"))
                {
                    mapFormAttachAdd = ItemFormAttach.convStringToMap(bundle.getString("BUNDLE_F_IMG_ADD"));
                }
                if (bundle.containsKey("BUNDLE_F_FILE_ADD"))
                {
                    mapItemAppFileAdd = ItemAppFile.convStringToMap(bundle.getString("BUNDLE_F_FILE_ADD"));
                }
            }
		}

		// The static listener is overwritten on every init, so it always points at this instance's
		// listener.
		dynamicDataObjectListener = mDynamicDataObjectListener; // 儲存對話窗物件監聽
		isCanAttachFile = getCanAttachFileFlag();
		// Built after the Bundle is read so it gets the image action and folder. With no Bundle
		// both are null.
		imageFileUtility = new ImageFileUtility(this, strIMG_ACTION, strIMG_FORDER);
	}

	private void launchGallery()
	{
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, ".launchGallery.Start");

		try
		{
			// Single-pick mode with a limit of 1 item. A missing picker app is reported by toast
			// instead of crashing.
			final PickMediaPickerCore picker = new PickMediaPickerCore(new MediaPickCallbacks.MediaPickListener(this), PickMediaPickerCore.PickMode.SINGLE, 1);
			picker.launchPicker();
		} catch (ActivityNotFoundException e)
		{
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, ".launchGallery.ActivityNotFoundException=" + e.toString());
			showToast(mContext.getResources().getString(R.string.schedule_note_photo_err_select_fail), Gravity.BOTTOM);
		}
	}

	/**
	 * Returns "" on success, otherwise a message for the user. No exception leaves this method.
	 */
	private String openAttachFile(final Context mContext, final ItemAppFile mItemAppFile, String strMimeType)
    {
        String strOpenFileError = "";
        try
        {
            String strFilePath = ImageFileUtility.getFilePathInCache(mContext, mItemAppFile.getFile_id(), mItemAppFile.getFile_name());
            // The lower-cased path is used only to guess the MIME type when none is passed in.
            String strFileFullPathLower = strFilePath.toLowerCase();

            Intent files = new Intent(Intent.ACTION_VIEW);
            File file = new File(strFilePath);
            if (file.exists())
            {
                Uri mFileUri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                {//android 7以上
                    files.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    mFileUri = FileProvider.getUriForFile(this, "com.zallalio.servicejdc.app.fileprovider", file);
                } else
                {
                    mFileUri = Uri.fromFile(file);
                }
                files.setDataAndType(mFileUri, isEmptyString(strMimeType) ? getFileType(strFileFullPathLower).getType() : strMimeType);
                startActivity(files);
            } else
            {
                strOpenFileError = mContext.getString(R.string.err_msg_FileAttachNotExist);
            }
        } catch (ActivityNotFoundException e)
        {
            strOpenFileError = mContext.getString(R.string.err_msg_FileAttachNoApp);
        } catch (Exception e)
        {
            strOpenFileError = mContext.getString(R.string.err_msg_FileAttachOpen) + "\n" + e.getMessage();
        }
        return strOpenFileError;
    }

	/**
	 * Image import runs on a worker thread, and loading, toasts and dialogs are posted to the UI
	 * thread. Results are shared through fields, so strImageErrMsg is read only after the worker
	 * has set it.
	 */
	private void putPhotoItem(final int requestCode, final String path, final String[] pathArray)
	{
		thead_GetPhotoItem = new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				iGetPhotoItemRequestCode = requestCode;
				runOnUiThread(new Runnable()
				{

					@Override
					public void run()
					{
						showLoading(report_dynamicpage_table_dialog.this, LoadingMessage.msgLoadWaiting, false, null);
					}
				});

				strImageErrMsg = "";
				if (imageFileUtility == null)
				{
					// Request code 3023 takes the camera path. Every other code is treated as a
					// gallery result.
					if (requestCode == 3023)
					{
						strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
					} else
					{
						strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_select_fail);
					}
				} else
				{
					try
					{

						if (requestCode == 3023)
						{// 拍照
							if (path != null)
							{
								strImageErrMsg = addImage(path);
							} else
							{// 拍照返回資料錯誤
								strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
							}
						} else
						{// 相簿
							if (path != null)
							{// 單一
								strImageErrMsg = addImage(path);

							} else if (pathArray != null)
							{// 多個相片
								// With several photos, each is still added after a failure, but
								// only the last non-empty error is shown.
								for (String s : pathArray)
								{
									String strErrMsg = addImage(s);
									if (!strErrMsg.equalsIgnoreCase(""))
									{
										strImageErrMsg = strErrMsg;
									}
								}
							} else
							{// 有錯誤
								strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_select_fail);
							}
						}
					} catch (OutOfMemoryError e)
					{
						strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_OutOfMemory);
					} catch (Exception e)
					{
						if (requestCode == 3023)
						{// 拍照
							strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
						} else
						{
							strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_select_fail);
						}
					}
				}
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						closeLoading();

						// After any import, including a failed one, the user is warned to re-sign
						// if a signature exists, and the data is marked as changed.
						if (dynamicDataObject.hasSignatureData() == true)
						{
							showToast(getResources().getString(R.string.dynamicpage_msg_reSign), Gravity.BOTTOM);
						}
						dynamicDataObject.setImagesShown(true);
						isDataUpdate = true;

						if (strImageErrMsg.equalsIgnoreCase(""))
						{
						} else
						{
							showOther(getResources().getString(R.string.schedule_note_attnew), strImageErrMsg);
						}
					}
				});

				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "putPhotoItem.isSaveInstance=" + isSaveInstance);
				// Pending request data is cleared only when no instance state is being saved.
				// Otherwise it stays in the fields.
				if (!isSaveInstance)
				{
					iGetPhotoItemRequestCode = 0;
					sGetPhotoItemPath = null;
					sGetPhotoItemPathArray = null;
				}
			}
		});
		thead_GetPhotoItem.start();
	}
}
