package com.zallalio.servicejdc.app.report;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.google.zxing.integration.android.IntentIntegrator;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.InfoItemAppWaterMarkData;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems;
import com.zallalio.servicejdc.app.info.item.ItemDynamicObject;
import com.zallalio.servicejdc.app.info.item.ItemDynamicSections;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableCol;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableRow;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemMap;
import com.zallalio.servicejdc.app.info.item.ItemPlace;
import com.zallalio.servicejdc.app.info.item.ItemSqlite_ver;
import com.zallalio.servicejdc.app.network.McpUtility;
import com.zallalio.servicejdc.app.qrcode_scan;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.AppUtilityEnum;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.MDSLocationService;
import com.zallalio.servicejdc.app.report.AttachmentListener;
import com.zallalio.servicejdc.app.report.ActivityResultListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class report_dynamicpage_batch extends AppBaseActivity implements ActivityResultListener,
		AttachmentListener {
	public static final String TAG = report_dynamicpage_batch.class.getSimpleName();

	private List<ItemDynamicObject> lstObject;
	//-- 接收模板數據 --//
	private ItemDynamicSections mItemDynamicSections;

	private List<ItemDynamicTableRow> mLstItemDynamicTableRow;
	private DynamicDataObject dynamicDataObject;

	private MDSLocationService mdsLocationService;//-- 定位服務類 --//

	//-- 是否使用百度地址--//
	private boolean isBaiduMap;
	//-- 使用百度地址--//
	private MDSLocationService.GPSInfoType GPSInfoTypeTypeBD;
	//-- 使用g地址--//
	private MDSLocationService.GPSInfoType GPSInfoTypeTypeGoogle;
	//-- 定位資訊 --//
	private ItemPlace myItemPlace;
	private boolean noLocationPermisson;
	private boolean isHasLocation;

	private Context mContext;

	private boolean isFromCamera;

	private InfoItemAppWaterMarkData infoItemAppWaterMarkData;

	private String sGetPhotoItemPath;

	//-- 暫存回傳附件 --//
	private List<ItemFormAttach> lstFormAttach;
	//-- 暫存回傳檔案 --//
	private List<ItemAppFile> lstItemAppFile;

	private ItemDynamicTableRow mItemDynamicTableRow;
	private int iRowindex;

	/**
	 * Show extended sqlite error.
	 *
	 * @param strMsg the str msg
	 */
	public void showExtendErrorFromDownLoad(String strMsg)
	{
		String strErrMsg = mContext.getResources().getString(R.string.report_msg_extend_sqlite_retry);

		// The detail text is appended in parentheses on its own line only when present.
		if (!isEmptyString(strMsg)) {
			strErrMsg += "\n(" + strMsg + ")";
		}

		showExtendError(null,true,false,strErrMsg);
	}

	public void showExtendErrorFromUpdateDB(List<ItemSqlite_ver> lstSqlite_ver, boolean isUpdateFormUseDB) {
		String strErrMsg = mContext.getResources().getString(R.string.report_msg_extend_sqlite_retry);

		showExtendError(lstSqlite_ver,false,isUpdateFormUseDB,strErrMsg);
	}
	/**
	 * Shows a message dialog with the given title.
	 *
	 * @param strMsg the str msg
	 */
	@Override
	public void showOther(final String file_id, String strMsg) {
		new AlertDialog.Builder(this).setTitle(file_id).setMessage(strMsg)
				.setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show().setCanceledOnTouchOutside(false);
	}

	@Override
	protected void showQRcodeScan() {
		try {
			// 	檢查QRCode Scan權限
			List<String> permissionList = new ArrayList<String>();
			// Only a missing camera permission is requested; the scan starts on a later call once
			// it is granted.
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
					!= PackageManager.PERMISSION_GRANTED) {
				permissionList.add(Manifest.permission.CAMERA);
			}

			if (!permissionList.isEmpty()) {
				ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]),
						7003);
			} else {
				IntentIntegrator intentIntegrator = new IntentIntegrator(this);
				intentIntegrator.setOrientationLocked(false);
				intentIntegrator.setCaptureActivity(qrcode_scan.class);

				// The scan result comes back under request code 170, separate from the permission
				// request code 7003.
				intentIntegrator.setRequestCode(170);
				intentIntegrator.initiateScan();
			}
		} catch (ActivityNotFoundException e) {
			showToast(getResources().getString(R.string.permission_msg_err_noCameraPermission_toScan),
					Gravity.BOTTOM);
		}
	}

	/**
	 * Bundle location launch camera.
	 *
	 * @param strWaterMarkAddress the str water mark address
	 */
	private void bundleLocationLaunchCamera(String strWaterMarkAddress) {

		// Without location permission the watermark gets the no-permission text, updates stop and
		// the flag is cleared, so the next call takes a different branch.
		if (noLocationPermisson) {
			AppUtilityEnum.WaterMarkLocationErr locationTyem = AppUtilityEnum.WaterMarkLocationErr
					.valueOf(AppUtilityEnum.WaterMarkLocationErr.NoPermission.name());

			//-- if location no permission --//
			strWaterMarkAddress = locationTyem.getLocationReplaceStr(mContext);
			if (infoItemAppWaterMarkData != null && infoItemAppWaterMarkData.data != null
					&& infoItemAppWaterMarkData.data.size() != 0) {
				for (int i = 0; i < infoItemAppWaterMarkData.data.size(); i++) {
					if (infoItemAppWaterMarkData.data.get(i).getContent().equals("[location]")) {
						infoItemAppWaterMarkData.data.get(i).setContent(strWaterMarkAddress);
					}
				}
			}

			noLocationPermisson = false;
			mdsLocationService.stopLocationUpdates();
			if (isFromCamera) {
				launchCamera(sGetPhotoItemPath, isHasLocation);
			}
			else {
				launchGallery();
			}
		}
		else if (strWaterMarkAddress.equalsIgnoreCase("")) {
			ItemPlace location = new ItemPlace();
			if (mdsLocationService != null) {
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG+" Test", "myItemPlace=(1)");
				// The place is read from myItemPlace only when the service exists; otherwise an
				// empty ItemPlace is used, whose latitude leads to the failure text.
				location = myItemPlace;
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG+" Test", "myItemPlace=(1)"+myItemPlace.getAddress());
			}

			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG+" Test", "Latitude(緯度)="+location.getLat());
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG+" Test", "longitude(經度)="+location.getLng());
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG+" Test", "Address="+location.getAddress());
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG+" Test", "isEmptyString(location.getAddress())="+isEmptyString(location.getAddress()));

			// An empty latitude means the fix failed, so the failure text becomes the watermark
			// and the method recurses into the final branch.
			if(location.getLat().equalsIgnoreCase("")){

				AppUtilityEnum.WaterMarkLocationErr locationTyem = AppUtilityEnum.WaterMarkLocationErr
						.valueOf(AppUtilityEnum.WaterMarkLocationErr.LocationReturnFail.name());

				strWaterMarkAddress = locationTyem.getLocationReplaceStr(mContext);
				bundleLocationLaunchCamera(strWaterMarkAddress);
			}else {
				if(isBaiduMap){
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG+" Test", "GPSInfoTypeType="+GPSInfoTypeTypeBD);
				}else {
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG+" Test", "GPSInfoTypeType="+GPSInfoTypeTypeGoogle);
				}

				if (location.getAddress() == null || isEmptyString(location.getAddress())) {
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG+" Test", "(1)location.getAddress" + location.getAddress());
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG+" Test", "Get new address!!!");
					ItemPlace finalLocation = location;
					doGetAddress(finalLocation);
				}
				else {
					// An address is fetched again only while online; offline the watermark falls
					// back to "lat,lng".
					if (McpUtility.chk3G_WifiIsConnect(mContext)) {
						ItemPlace finalLocation = location;
						doGetAddress(finalLocation);
					}
					else {
						strWaterMarkAddress = location.getLat() + "," + location.getLng();
						bundleLocationLaunchCamera(strWaterMarkAddress);
					}
				}
			}

		}
		else {
			// Every watermark entry holding the "[location]" placeholder is replaced with the
			// resolved text before the camera or gallery opens.
			if (infoItemAppWaterMarkData != null && infoItemAppWaterMarkData.data != null
					&& infoItemAppWaterMarkData.data.size() != 0) {
				for (int i = 0; i < infoItemAppWaterMarkData.data.size(); i++) {
					if (infoItemAppWaterMarkData.data.get(i).getContent().equals("[location]")) {
						infoItemAppWaterMarkData.data.get(i).setContent(strWaterMarkAddress);
					}
				}
			}
			if (isFromCamera) {
				launchCamera(sGetPhotoItemPath, isHasLocation);
			}
			else {
				launchGallery();
			}

		}
	}

	// Collects the field values into the current table row; unless isBatchSingleRow,
	// required and all-empty fields are checked first.
	private boolean checkFormData(boolean isBatchSingleRow, boolean isQrCodeWorkItem) {
		// With no row list there is nothing to collect into, so the form counts as valid.
		if (mLstItemDynamicTableRow == null) {
			return true;
		}

		boolean isCheckRequiedOK = true;
		boolean isFieldAllEmpty = true;
		List<ItemDynamicTableCol> lstCol = new ArrayList<ItemDynamicTableCol>();

		for (int i = 0; i < lstObject.size(); i++) {
			String strCheckValue = "";
			String strCheckItemvalue = "";
			String strName = "";
			boolean isCheckIORequiedOKtmp = true;

			ItemDynamicObject mDynamicObject = lstObject.get(i);
			ItemDynamicTableCol mItemDynamicTableCol = new ItemDynamicTableCol();

			// object types are matched by their ordinal
			switch (mDynamicObject.getObjectType().ordinal()) {
			case 18:
				View fileView = (View) mDynamicObject.getObject();
				if (fileView != null) {
					ItemAppFile mItemAppFile = (ItemAppFile) fileView.getTag(R.id.tag_file_view_filedata);
					if (mItemAppFile != null) {
						strCheckValue = dynamicDataObject.getFileValue(mItemAppFile);

						boolean isFileExist = false;
						// Files are de-duplicated by file id, ignoring case, so collecting the
						// same row twice does not add the file again.
						for (ItemAppFile itemAppFile : lstItemAppFile) {
							if (isStringEqualsIgnoreCase(itemAppFile.getFile_id(), mItemAppFile.getFile_id())) {
								isFileExist = true;
								break;
							}
						}
						if (!isFileExist) {
							lstItemAppFile.add(mItemAppFile);
						}
					}
				}

				break;
			case 4:
			case 5:

			{
				strName = "";

				EditText lastelement = null;
				EditText tmpelement = null;
				List<Long> listtmpelement = null;
				lastelement = (EditText) mDynamicObject.getObject();
				strCheckValue = lastelement.getText().toString();
				tmpelement = (EditText) lastelement.getTag(R.id.tag_field_next);

				// Walks the chain of linked EditTexts through tag_field_next; each one holding
				// level data adds ">" plus its text, e.g. "A" then "B" gives "A>B".
				while (tmpelement != null) {
					listtmpelement = (List<Long>) tmpelement.getTag(R.id.tag_field_lvdata);
					if (listtmpelement != null && listtmpelement.size() > 0) {

						// An empty linked sub-field stops the walk, so the value keeps only the
						// levels before it and the field is marked incomplete.
						if (isEmptyTrimString(tmpelement.getText()
								.toString())) {
							strCheckItemvalue = "";
							isCheckIORequiedOKtmp = false;
							break;
						}
						else {
							strCheckValue += ">"
									+ tmpelement.getText().toString();
						}

					}
					lastelement = tmpelement;
					tmpelement = (EditText) lastelement
							.getTag(R.id.tag_field_next);
				}

			}
			break;

			default:
				EditText etPlainTextData = (EditText) mDynamicObject
						.getObject();
				strCheckValue = etPlainTextData.getText().toString();
				break;
			case 6:
				EditText etNumber = (EditText) mDynamicObject
						.getObject();
				// A value that cannot be converted keeps the raw text; if the failure happens on
				// the first call, strName stays as typed.
				try {
					strName = etNumber.getText().toString();
					strName = AppUtility.convertNumberToString(strName);
					etNumber.setText(strName);
				} catch (NumberFormatException e) {
				}

				strCheckValue = strName;
				break;

			case 8:

				EditText etLocation = (EditText) mDynamicObject.getObject();
				strName = etLocation.getText().toString();
				strCheckValue = strName;

				// When a map tag is present, its return string replaces the visible text as the
				// stored value.
				ItemMap iMap = (ItemMap) etLocation.getTag(R.id.tag_Locate);
				if (iMap != null) {
					String str = iMap.getReturnString();
					strCheckValue = str;
				}
				break;

			case 7:
				break;

			case 11:
				ImageView imagePhoto = (ImageView) ((View) mDynamicObject.getObject()).getTag(R.id.tag_image_view_main);

				if (imagePhoto != null) {
					ItemFormAttach mItemFormAttach_m = (ItemFormAttach) imagePhoto.getTag(R.id.tag_image_data);
					if (mItemFormAttach_m != null) {
						strCheckValue = mItemFormAttach_m.getFile_id();
						strCheckItemvalue = mItemFormAttach_m.getItem_source();

						// Attachments are added only once; the column's item source is set here
						// only on first add and is then overwritten below by strCheckItemvalue.
						if (!lstFormAttach.contains(mItemFormAttach_m)) {
							mItemDynamicTableCol.setCol_itemsource(mItemFormAttach_m.getItem_source());
							lstFormAttach.add(mItemFormAttach_m);
						}
					}
				}

				break;

			}

			// A null value is stored as an empty string, so later blank checks and formatting
			// never see null.
			if (strCheckValue == null) {
				strCheckValue = "";
			}

			HashMap<String, String> mapAttrs = null;
			//-- get sections attrs --//
			for (int j = 0; j < mItemDynamicSections.getItems().size(); j++) {
				ItemDynamicItems mDynamicItems = (ItemDynamicItems) mItemDynamicSections.getItems().get(j);
				if (isStringEqualsIgnoreCase(mDynamicItems.getItem_id(), mDynamicObject.getObject_id())) {
					// The first section item whose id matches the object id, ignoring case,
					// supplies the attributes; with no match mapAttrs stays null and formatValue
					// gets null.
					mapAttrs = mDynamicItems.getItem_attrsMap();
					break;
				}
			}

			String strvalue = dynamicDataObject.formatValue(strCheckValue, mDynamicObject.getObjectType(), mapAttrs);

			mItemDynamicTableCol.setCol_id(mDynamicObject.getObject_id());
			mItemDynamicTableCol.setCol_isHidden(mDynamicObject.getObject_hidden());
			mItemDynamicTableCol.setCol_isRequired(mDynamicObject.getObject_required());
			mItemDynamicTableCol.setCol_name(mDynamicObject.getObject_name());
			mItemDynamicTableCol.setCol_value(strCheckValue);
			mItemDynamicTableCol.setCol_showvalue(strvalue);
			mItemDynamicTableCol.setCol_itemsource(strCheckItemvalue);
			mItemDynamicTableCol.setCol_type(mDynamicObject.getObjectType());
			mItemDynamicTableCol.setCol_isLock(mDynamicObject.getObject_lock());

			lstCol.add(mItemDynamicTableCol);

			if (!isEmptyTrimString(strCheckValue)) {
				isFieldAllEmpty = false;
			}

			// A field fails when it is required ("Y") and blank, or when it has a value but a
			// linked sub-field in its chain was left empty.
			if ((isStringEqualsIgnoreCase(mDynamicObject.getObject_required(), "Y") && isEmptyTrimString(strCheckValue))
					|| (!isEmptyTrimString(strCheckValue) && !isCheckIORequiedOKtmp)) {
				isCheckRequiedOK = false;
			}
		}

		// A batch single-row save skips the required and all-empty checks and always stores the
		// collected columns.
		if (isBatchSingleRow) {
			if (mItemDynamicTableRow == null) {
				mItemDynamicTableRow = new ItemDynamicTableRow();
				mItemDynamicTableRow.setRow_id(String.valueOf(iRowindex));
				mItemDynamicTableRow.setRow_lock("N");
			}
			mItemDynamicTableRow.setRow_col(lstCol);
			return true;
		}

		if (!isCheckRequiedOK) {
			showToast(mContext.getResources().getString(R.string.dynamicpage_msg_msutField_isEmpty),
					Gravity.CENTER);
			return false;
		}

		if (isFieldAllEmpty) {
			showToast(mContext.getResources().getString(R.string.dynamicpage_msg_allField_isEmpty),
					Gravity.CENTER);
			return false;
		}

		// The row is created once with the current row index and unlocked; later calls only
		// replace its columns.
		if (mItemDynamicTableRow == null) {
			mItemDynamicTableRow = new ItemDynamicTableRow();
			mItemDynamicTableRow.setRow_id(String.valueOf(iRowindex));
			mItemDynamicTableRow.setRow_lock("N");
		}
		mItemDynamicTableRow.setRow_col(lstCol);

		return true;
	}

}
