package com.zallalio.servicejdc.app.report;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.EditText;
import androidx.core.content.FileProvider;
import com.zallalio.servicejdc.app.report.AttachmentListener;
import com.zallalio.servicejdc.app.report.ActivityResultListener;
import com.google.gson.reflect.TypeToken;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.item.ItemAppCacheData;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppFormKey;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.info.item.ItemDynamicSections;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTable;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableCol;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableRow;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.info.item_schedule.ItemJobPiLoc;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.AttachmentFileStore;
import com.zallalio.servicejdc.app.utilities.CountUtilities;
import com.zallalio.servicejdc.app.utilities.GsonHelper;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.pick.PickMediaPickerCore;
import picker.MediaPickListener;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class report_dynamicpage_batch extends AppBaseActivity implements ActivityResultListener, AttachmentListener
{
    private Intent intent;
    private Bundle bundle;
    private int iGetPhotoItemRequestCode;
    private String strIMG_ACTION;
	private String strIMG_FORDER;
    private boolean isSearch;
    private boolean isSysRecovery;
    private boolean isSaveInstance;
    private boolean isDataUpdate;
    boolean isCanAttachFile;
    private String sGetPhotoItemPath;
    private String[] sGetPhotoItemPathArray;
    private Map<String, List<ItemFormAttach>> mapTableAttach;
    private List<ItemAppFile> lstItemAppFile;
    private Map<String, List<ItemAppFile>> mapTableItemAppFile;
    private ArrayList<String> lstDelAppFile;
    private ArrayList<String> lstNewAppFile;
    private HashMap<String, ItemFormAttach> mapFormAttachAdd;
    private HashMap<String, ItemAppFile> mapItemAppFileAdd;
    private ItemJobPiLoc mItemJobPiLoc;
	private ItemDynamicSections mItemDynamicSections;
	private DynamicDataObject dynamicDataObject;
	private HashMap<String, ItemDynamicTable> mapTable;
	public static final String TAG;
    private List<ItemDynamicTableRow> mLstItemDynamicTableRow;
    private ItemDynamicTableRow mItemDynamicTableRow;
	private String strTable_SN;
	private String strForm_sn;
	private String strJobSN;

	private String strForm_id;
    private AttachmentFileStore imageFileUtility;
    private AppAsyncTask appAsyncTask;
    private AppMain appMain;
    private Context mContext;
    private String strImageErrMsg; //儲存相片時的錯誤訊息
    private String sAllCol;
    public static DynamicDataObject.DynamicDataListener dynamicDataObjectListener;
    private Thread thead_GetPhotoItem;
	private DynamicDataObject.DynamicDataListener mDynamicDataObjectListener;
	private AppAsyncTask.GetImageTask getImageTask;
    private EditText edtFilter_colume;
	private EditText edtFilter_search;
    private int iSerial;
    private int position;
    private int intCurrentPage;

    private String edtsCol;
	private String edtsValue;

    private HashMap<String, Integer> mapRowIdx;

    private void getImage( String strUrlImage, String strFilePathName, String strIndex )
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                getImageTask = appAsyncTask.createGetImageTask( AppAsyncTask.emProcessDialogType.rate );
                getImageTask.execute( strUrlImage, strFilePathName, strIndex );
            }
        });
    }

    private void getFilter( final String sColume, final String sInput )
    {
        showLoading(mContext, LoadingMessage.msgProcessWaiting, false, null);

        // The worker thread only posts back to the UI thread, so all filtering actually runs on
        // the UI thread while the loading dialog is shown.
        new Thread()
        {
            public void run()
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        String sFilterCol = sColume;

                        if ( isEmptyString(sFilterCol))
                        {
                            showToast( getString( R.string.colume_condition_hint ));
                            closeLoading();
                            return;
                        }
                        if ( isEmptyString(sInput) )
                        {
                            //若為空字串，模擬點重新整理。
                            showAllData();
                            closeLoading();
                            return;
                        }

                        {
                            List<ItemDynamicTableRow> mReturnList = new ArrayList<>();
                            Map<String, ItemDynamicTableRow> mMap = new LinkedHashMap<>();
                            // Row indexes are rebuilt from scratch for every search, so a stale
                            // entry from a previous filter can never point at a row the current
                            // result no longer holds.
                            mapRowIdx.clear();
                            initPageParam();

                            // When the "all" entry is chosen, the comma-separated column list kept
                            // in sAllCol is used in its place. Example: "Name, Code" becomes the
                            // set {"name", "code"} after lower-casing and splitting on commas with
                            // surrounding spaces.
                            if ( sFilterCol.equals(getString(R.string.message_center_all)))
                            {   //當使用者選擇[全部]時，直接依據原下拉選單的項目來查詢。
                                sFilterCol = sAllCol;
                            }
                            String []aryFilterCol = sFilterCol.toLowerCase().trim().split("\\s*,\\s*");
                            HashMap<String, Object> hmColName = new HashMap<>();
                            // Only the keys of this map are used, as a case-insensitive set of
                            // allowed column names. The stored index is never read.
                            for ( int i = 0; i < aryFilterCol.length; i++ )
                            {
                                hmColName.put( aryFilterCol[i], i);
                            }

                            // Splitting on single spaces yields empty tokens for repeated spaces,
                            // and those are skipped below. Example: "ab  cd" gives ["ab", "",
                            // "cd"], and only "ab" and "cd" must match.
                            String []keywords = sInput.toLowerCase().split(" ");
                            // This works on a deep copy of the table rows, so filtering never
                            // changes the cached table in mapTable.
                            List<ItemDynamicTableRow> sourceData = getOriginRowData();
                            for ( int row_idx = 0; row_idx < sourceData.size(); row_idx++ )
                            {
                                ItemDynamicTableRow rowItem = sourceData.get(row_idx);
                                boolean bFind = true;
                                // Every non-empty keyword must appear in at least one of the
                                // chosen columns for the row to match. If all keywords are empty,
                                // bFind stays true and every row passes.
                                for ( int iFilter = 0; iFilter < keywords.length; iFilter++ )
                                {   //使用 AND 的邏輯來查詢資料   => 找尋是否含有指定的查詢字串
                                    if ( !isEmptyString(keywords[iFilter]))
                                    {
                                        bFind = false;
                                        List<ItemDynamicTableCol> lstCol = rowItem.getRow_col();
                                        for ( int j = 0; j < lstCol.size(); j++ )
                                        {
                                            ItemDynamicTableCol itemCol = lstCol.get(j);
                                            // Column names are compared in lower case, so a column
                                            // name that is null would throw here. Values are also
                                            // lowered, so matching ignores case on both sides.
                                            if ( hmColName.containsKey(itemCol.getCol_name().toLowerCase()))
                                            {
                                                if ( itemCol.getCol_value().toLowerCase().contains( keywords[iFilter] ))
                                                {
                                                    bFind = true;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    if ( !bFind )
                                    {
                                        break;
                                    }
                                }
                                // A later row with the same row id replaces the earlier one in the
                                // result, but it keeps the first insertion position in the
                                // LinkedHashMap. mapRowIdx then points at the later row's position
                                // in the source list.
                                if ( bFind )
                                {   //Map 以key鍵來區隔，確認是否有重覆的datarow，如果有，則不重覆執行
                                    mMap.put( rowItem.getRow_id(), rowItem );
                                    mapRowIdx.put( rowItem.getRow_id(), row_idx);
                                }
                            }
                            mReturnList = new ArrayList<ItemDynamicTableRow>(mMap.values());

                            // The displayed list is cleared and refilled in place instead of
                            // replaced, so any holder of the same list reference sees the filtered
                            // rows.
                            mLstItemDynamicTableRow.clear();
                            mLstItemDynamicTableRow.addAll( mReturnList );

                            isSearch = true;
                            {
                                // Paging is reset again right before drawing, so the result always
                                // starts on the first page.
                                initPageParam();
                                showData( null );
                            }
                        }
                        closeLoading();
                    }
                });
            }
        }.start();
    }

    private String getPhotoFileName()
    {
        Date date = new Date( System.currentTimeMillis() );
        SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd_HH-mm-ss" );
        return dateFormat.format( date ) + ".jpg";
    }

    /***
     * 功能說明：取得目前表格原始資料列的複本
     */
    private List<ItemDynamicTableRow> getOriginRowData()
    {
        // A deep clone is taken before reading the rows, so callers may change the returned rows
        // without touching the stored table. If the section is missing, an empty list is returned.
        ItemDynamicTable table = (ItemDynamicTable) AppUtility.deepClone( mapTable.get( strTable_SN ) );
        if ( table != null && table.getTb_row() != null )
        {
            return new ArrayList<>( table.getTb_row() );
        }
        return new ArrayList<>();
    }

    private int getTabRowSum()
    {
        List<ItemDynamicTableRow> mLstItemDynamicTableRow = this.mLstItemDynamicTableRow;
        if ( mLstItemDynamicTableRow != null )
        {
            return mLstItemDynamicTableRow.size();
        }
        return 0;
    }

    private void initPageParam()
    {
        intCurrentPage = 0;
        position = 0;
        // -1 means no row serial is selected. Page and position restart at 0.
        iSerial = -1;
    }

    /**
     * Returns an empty string on success, or a message when the file is missing, no app can open
     * it, or any other failure happens.
     */
    private String openAttachFile( Context context, ItemAppFile item, String strAttachMineType )
    {   //若無安裝可開啟的程式，會有異常訊息。
        String strErrMsg = "";
        try
        {
            String strFileName = "";
            strFileName = item.getFile_name();

            // The file is looked up only in the cache path built from its id and name. If it is
            // not there, an error text is returned and nothing is opened.
            String strStorePathFile = AttachmentFileStore.getFilePathInCache( context, item.getFile_id(), strFileName );
            File file = new File( strStorePathFile );
            strFileName = strStorePathFile.toLowerCase();

            Intent intent = new Intent( Intent.ACTION_VIEW );
            if ( file.exists() )
            {
                Uri uri;
                if ( Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N )
                {
                    intent.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION );
                    uri = FileProvider.getUriForFile( report_dynamicpage_batch.this, "com.zallalio.servicejdc.app.fileprovider", file );
                }
                else
                {
                    uri = Uri.fromFile( file );
                }
                // If no MIME type is given, it is guessed from the lower-cased cache path, so the
                // file extension decides it.
                intent.setDataAndType( uri, ( isEmptyString( strAttachMineType)?  getFileType(strFileName).getType(): strAttachMineType ));
                startActivity( intent );
            }
            else
            {
                strErrMsg = context.getString(R.string.err_msg_FileAttachNotExist);
            }
        }
        catch ( ActivityNotFoundException anfe )
        {
            strErrMsg = context.getString(R.string.err_msg_FileAttachNoApp);
        }
        catch( Exception ex )
        {
            strErrMsg = context.getString(R.string.err_msg_FileAttachOpen) + "\n" + ex.getMessage();
        }
        return strErrMsg;
    }

    /***
     * 功能說明：呼叫裝置的相簿
     */
    private void launchGallery()
    {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, ".launchGallery.Start");
        try
        {
            new PickMediaPickerCore(
                    new MediaPickListener( this )
                    , PickMediaPickerCore.PickMode.SINGLE
                    , 1 )
                    .launchPicker();
        }
        catch (ActivityNotFoundException e)
        {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                    ".launchGallery.ActivityNotFoundException=" + e.toString());
            showToast(mContext.getResources().getString(R.string.schedule_note_photo_err_select_fail), Gravity.BOTTOM);
        }
    }

    private void putPhotoItem( final int requestCode, String path, String[] pathArray)
    {
        thead_GetPhotoItem = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // The request code and paths stay in fields until the work finishes, so that after
                // the system restores the activity, initData can run this again.
                iGetPhotoItemRequestCode = requestCode;
                runOnUiThread( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        showLoading( report_dynamicpage_batch.this, LoadingMessage.msgLoadWaiting, false, null );
                    }
                } );
                strImageErrMsg = "";
                if ( imageFileUtility == null )
                {
                    // Request code 3023 is the camera path. Every other code is treated as a
                    // gallery pick for choosing error messages.
                    if (requestCode == 3023)
                    {
                        strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                    }
                    else
                    {
                        strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_select_fail);
                    }
                }
                else
                {
                    try
                    {
                        if ( requestCode == 3023 )
                        {   //透過相機照相
                            if (path != null) {
                                strImageErrMsg = addImage(path);
                            }
                            else
                            {
                                strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                            }
                        }
                        else
                        {   //從圖片資料夾選取照片
                            if (path != null)
                            {
                                strImageErrMsg = addImage(path);
                            }
                            else if ( pathArray != null )
                            {
                                // All picked files are still tried when one of them fails. Only
                                // the last failure message is kept for display.
                                for ( String strFileName: pathArray )
                                {
                                    String strErrMsg = addImage( strFileName );
                                    if ( !isEmptyString( strErrMsg ) )
                                    {   //儲存故障有發生，記錄底下
                                        strImageErrMsg = strErrMsg;
                                    }
                                }
                            }
                            else
                            {
                                strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_select_fail);
                            }
                        }
                    }
                    catch( java.lang.OutOfMemoryError ex )
                    {
                        strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_OutOfMemory);
                    }
                    catch ( Exception e )
                    {
                        if ( requestCode == 3023 )
                        {
                            strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                        }
                        else
                        {
                            strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_select_fail);
                        }
                    }
                }
                runOnUiThread( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        closeLoading();
                        // Adding an image after a signature shows a reminder to sign again,
                        // because the signed content has changed.
                        if ( dynamicDataObject.hasSignatureData() )
                        {
                            showToast( getResources().getString( R.string.dynamicpage_msg_reSign ), Gravity.BOTTOM );
                        }
                        dynamicDataObject.setImagesShown( true );
                        isDataUpdate = true;

                        if ( !isEmptyString( strImageErrMsg ) )
                        {
                            showOther(getResources().getString( R.string.schedule_note_attnew ), strImageErrMsg );
                        }
                    }
                } );
                TraceUtility.traceData( TraceUtility.TraceType.verbose, TAG, "putPhotoItem.isSaveInstance=" + isSaveInstance );
                // The pending request is cleared only when no saved instance exists. If state was
                // saved, it is kept so recovery can resume it. This runs on the worker thread and
                // may finish before the UI-thread block above.
                if ( !isSaveInstance )
                {   //若未發生系統回收，需將值重置。
                    iGetPhotoItemRequestCode = 0;
                    sGetPhotoItemPath = null;
                    sGetPhotoItemPathArray = null;
                }
            }
        } );
        thead_GetPhotoItem.start();
    }

    private void initData()
    {
        if ( isSysRecovery )
        {
            // A pending photo result is only replayed when the camera had been launched and a path
            // or path array survived the restore.
            if ( alreadyLaunchCamera && ( sGetPhotoItemPath != null || sGetPhotoItemPathArray != null ))
            {
                putPhotoItem( iGetPhotoItemRequestCode,sGetPhotoItemPath, sGetPhotoItemPathArray);
            }

            edtFilter_colume.setText( edtsCol );
            edtFilter_search.setText( edtsValue );
            showData( null );
        }
        else
        {
            // A null row list means no restored page, so the full table is loaded. Otherwise the
            // existing rows are redrawn as they are.
            if ( mLstItemDynamicTableRow == null )
            {
                showAllData();
            }
            else
            {
                showData( null);
            }
        }
        // Cached recovery data is cleared after it has been applied, so it is not applied a second
        // time on a later start.
        clearSystemReleaseCache();
    }

    private void recoveryBatchTable()
    {
        // Restores state saved under this class name in the batch cache. Entries are matched by
        // tid, and unknown tids are ignored.
        List<ItemAppTransation> lstData = (List<ItemAppTransation>) appMain.getCacheData( report_dynamicpage_batch.class.getSimpleName(), ItemAppCacheData.TypeForCDData.batch, 0);
        for ( ItemAppTransation item: lstData )
        {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "item.getTid() = " + item.getTid() );
            if ( item.getTid().equalsIgnoreCase("BUNDLE_DYNAMIC_TABLE_ROW_VALUE") )
            {
                item.getTdata();
            }
            else if ( item.getTid().equalsIgnoreCase("BUNDLE_DYNAMIC_SECTION") )
            {
                mItemDynamicSections = ItemDynamicSections.convStringToItem( item.getTdata() );
            }
            else if ( item.getTid().equalsIgnoreCase("BUNDLE_lstDelAppFile") )
            {
                final Type typeArrayString = new TypeToken<ArrayList<String>>(){}.getType();
                lstDelAppFile = GsonHelper.fromJson2( item.getTdata(), typeArrayString );
            }
            else if ( item.getTid().equalsIgnoreCase("BUNDLE_lstNewAppFile") )
            {
                final Type typeArrayString = new TypeToken<ArrayList<String>>(){}.getType();
                lstNewAppFile = GsonHelper.fromJson2( item.getTdata(), typeArrayString );
            }
            else if ( item.getTid().equalsIgnoreCase("BUNDLE_F_IMG_ADD") )
            {
                mapFormAttachAdd = ItemFormAttach.convStringToMap( item.getTdata() );
            }
            else if ( item.getTid().equalsIgnoreCase("BUNDLE_F_FILE_ADD") )
            {
                mapItemAppFileAdd = ItemAppFile.convStringToMap( item.getTdata() );
            }
            else if ( item.getTid().equalsIgnoreCase("BUNDLE_DYNAMIC_ROW_DATA") )
            {
                mLstItemDynamicTableRow = ItemDynamicTableRow.convStringToList( item.getTdata() );
            }
            else if ( item.getTid().equalsIgnoreCase("BUNDLE_CURRENT_POSITION") )
            {
                // parseInt throws on a missing or non-numeric value, which stops the whole
                // recovery.
                position = Integer.parseInt( item.getTdata() );
            }
            else if ( item.getTid().equalsIgnoreCase("BUNDLE_CURRENT_PAGE") )
            {
                intCurrentPage = Integer.parseInt( item.getTdata() );
            }
            else if ( item.getTid().equalsIgnoreCase("BUNDLE_SEARCH_STR_COLUME") )
            {
                edtsCol = item.getTdata();
            }
            else if ( item.getTid().equalsIgnoreCase("BUNDLE_SEARCH_STR_VALUE") )
            {
                edtsValue = item.getTdata();
            }
            else if ( item.getTid().equalsIgnoreCase("BUNDLE_SEARCH_STR_ALL_COLUME") )
            {
                sAllCol = item.getTdata();
            }
            else if ( item.getTid().equalsIgnoreCase("BUNDLE_F_TableImageData") )
            {
                mapTableAttach = ItemFormAttach.convStringToMapList(item.getTdata());
            }
            else if ( item.getTid().equalsIgnoreCase("BUNDLE_F_ItemAppFile") )
            {
                lstItemAppFile = ItemAppFile.convStringToList(item.getTdata());
            }
            else if ( item.getTid().equalsIgnoreCase("BUNDLE_F_TableItemAppFile") )
            {
                mapTableItemAppFile = ItemAppFile.convStringToMapList(item.getTdata());
            }
            else if ( item.getTid().equals("BUNDLE_F_DATA_ADD") )
            {
                mapTable = ItemDynamicTable.convStringToMap( item.getTdata() );
            }
            else if ( item.getTid().equals("BUNDLE_IS_SEARCH") )
            {
                isSearch =  Boolean.parseBoolean( item.getTdata() );
            }
            else if ( item.getTid().equalsIgnoreCase("BUNDLE_PI_LOC") )
            {
                mItemJobPiLoc = ItemJobPiLoc.convStringToItem(item.getTdata(), "", "");
            }
        }
        // The restored row list is dropped here, even if it was read above, so initData always
        // takes the full-load path unless rows are set again later.
        mLstItemDynamicTableRow = null;
        mItemDynamicTableRow = null;
        // This requires the section entry to have been restored. Without it, this line throws a
        // NullPointerException.
        strTable_SN = mItemDynamicSections.getSection_sn();
    }

    private ItemAppFormKey getItemAppFormKey()
    {
        ItemAppFormKey mItemAppFormKey = new ItemAppFormKey();
        mItemAppFormKey.setForm_id(strForm_id);
        mItemAppFormKey.setForm_sn(strForm_sn);
        mItemAppFormKey.setReply_user_id( appMain.systemSettings.getUserId() );
        mItemAppFormKey.setJob_sn( strJobSN);
        return mItemAppFormKey;
    }

    private void initItem()
    {
        getBundleDataByDb();
        {
            // Section settings are applied only when bundle data was loaded and the data object
            // exists. Otherwise they are skipped quietly.
            if ( bundle != null  && dynamicDataObject != null )
            {
                dynamicDataObject.setReadOnly2( isUserPermissionEnable(ItemPermission.PermissionKey.cust_auth_all ) );
                dynamicDataObject.setCurrentSection( strForm_id );
                dynamicDataObject.setJobPiLoc( mItemJobPiLoc );
                // The counter utilities come from the bundle as a serialized object, so the object
                // here is a copy of the original.
                dynamicDataObject.countUtilities = (CountUtilities) bundle.getSerializable("BUNDLE_COUNTUTILITIES");
				dynamicDataObject.setOfflineDB( AppUtility.offlineDBObject );
            }
        }

        /** 存DynamicDataObject 的回傳 Listener */
        dynamicDataObjectListener = mDynamicDataObjectListener;

        isCanAttachFile = getCanAttachFileFlag();

        // The file store is created last. Until then, putPhotoItem reports every photo as failed.
        imageFileUtility = new AttachmentFileStore( this, strIMG_ACTION, strIMG_FORDER);
    }
}
