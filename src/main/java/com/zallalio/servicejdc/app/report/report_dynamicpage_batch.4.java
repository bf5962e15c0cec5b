package com.zallalio.servicejdc.app.report;

import android.content.Context;
import android.os.Bundle;
import com.google.gson.reflect.TypeToken;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.InfoItemAppWaterMarkData;
import com.zallalio.servicejdc.app.info.item.ItemAppCacheData;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppFormKey;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.info.item.ItemDynamicSections;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTable;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableRow;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemJobForm;
import com.zallalio.servicejdc.app.info.item.ItemShowData;
import com.zallalio.servicejdc.app.info.item_schedule.ItemJobPiLoc;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.AppUtilityEnum;
import com.zallalio.servicejdc.app.utilities.GsonHelper;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An activity for editing one row of a dynamic batch table. Its state is rebuilt from the launch
 * cache, the saved bundle and a crash cache, in that order.
 */
public class report_dynamicpage_batch extends AppBaseActivity implements formlistener.OnFormEventListener
        , datalistener.OnDataObjectListener
{


    //main entity.
   public static final String TAG = report_dynamicpage_batch.class.getSimpleName();
   private String strAction = "";
   private int iRowindex = -1;
   private String strForm_sn = "";
   private String strForm_id = "";
   private String strReply_user_id = "";
   private boolean isFlow = false;
   private String strIMG_ACTION = "";
   private String strIMG_FORDER = "";
   private String strJobSN = "";
   private String strCustCode = "";
   private String strContractCode = "";

   private AppMain appMain;
   private Context mContext;
   private String strTable_SN = "";
   private boolean isDataUpdate = false;
    //Data
    private ItemFormData mItemFormData;
   private ItemJobForm mItemJobForm;
   private String sFormData;
   private DynamicDataObject dynamicDataObject;
   private ItemAppFormKey mItemAppFormKey;
   private ItemJobPiLoc mItemJobPiLoc;
    private HashMap<String,Integer> mapRowIdx;
    //Table
   private ItemDynamicSections mItemDynamicSections;
   private ItemDynamicTableRow mItemDynamicTableRow;
   private Map<String, List<ItemFormAttach>> mapTableAttach;
   private Map<String, List<ItemAppFile>> mapTableItemAppFile;
   private List<ItemDynamicTableRow> mLstItemDynamicTableRow;

   private boolean isBatchRestore = false;
   private List<ItemFormAttach> lstFormAttach;
   private HashMap<String, ItemFormAttach> mapFormAttachAdd;
   private List<ItemAppFile> lstItemAppFile;
   private HashMap<String, ItemAppFile> mapItemAppFileAdd;
    private HashMap<String, ItemDynamicTable> mapTable;
    //Search
   private boolean isSearch = false;
   private String edtsCol;
   private String edtsValue;
   private String sAllCol;
    //Moving/Saving the front tracking/next investigation
   private int iSerial;
   private int position = 0;
   private int intCurrentPage;
   private String sSerial;
   ///////////////////////////////////////////////////
   private boolean isSysRecovery = false;
   private int intSysRecoveryPage = -1;
   private ArrayList<String> lstSysRecoveryItemKey;
   private boolean isHiddenDel = false;

   private boolean isOriginal_g = false;

   private ArrayList<String> lstDelFile;
   private ArrayList<String> lstNewFile;
   private ItemFormAttach gItemFormAttach;
   private ArrayList<String> lstDelAppFile;
   private ArrayList<String> lstNewAppFile;
   private ItemAppFile gItemAppFile;
   /**
    * get actual image from Camera
    */
   private int iGetPhotoItemRequestCode = 0;
   private String sGetPhotoItemPath;
   private String[] sGetPhotoItemPathArray;
   private AppUtilityEnum.FileActionType fileActionType;
   private boolean isGetInfoByEXIF = false;
   private boolean isFromCamera = false;

    private InfoItemAppWaterMarkData infoItemAppWaterMarkData;


    /**
     * Restores the batch-editing state saved for this activity under the batch cache type. Each
     * key overwrites the matching field, and keys that are absent leave the field as it was.
     */
    private void getActivityCrashCache() {

        // The cache is keyed by the simple class name, which is the same string as TAG.
        List<ItemAppTransation> lstItemAppTransation = appMain.getCacheData(report_dynamicpage_batch.class.getSimpleName(), ItemAppCacheData.TypeForCDData.batch, 0);

        for (ItemAppTransation item : lstItemAppTransation) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "item.getTid() = " + item.getTid());

            if (item.getTid().equalsIgnoreCase("BUNDLE_DYNAMIC_TABLE_ROW_VALUE")) {
                mItemDynamicTableRow = ItemDynamicTableRow.convStringToItem(item.getTdata());
            } else if (item.getTid().equalsIgnoreCase("BUNDLE_DYNAMIC_SECTION")) {
                mItemDynamicSections = ItemDynamicSections.convStringToItem(item.getTdata());
            } else if (item.getTid().equalsIgnoreCase("BUNDLE_lstDelAppFile")) {
                lstDelAppFile = (ArrayList<String>) GsonHelper.fromJson(item.getTdata(), new TypeToken<ArrayList<String>>() {
                }.getType());
            } else if (item.getTid().equalsIgnoreCase("BUNDLE_lstNewAppFile")) {
                lstNewAppFile = (ArrayList<String>) GsonHelper.fromJson(item.getTdata(), new TypeToken<ArrayList<String>>() {
                }.getType());
            } else if (item.getTid().equalsIgnoreCase("BUNDLE_F_IMG_ADD")) {
                mapFormAttachAdd = ItemFormAttach.convStringToMap(item.getTdata());
            } else if (item.getTid().equalsIgnoreCase("BUNDLE_F_FILE_ADD")) {
                mapItemAppFileAdd = ItemAppFile.convStringToMap(item.getTdata());
            } else if (item.getTid().equalsIgnoreCase("BUNDLE_DYNAMIC_ROW_DATA")) {
                mLstItemDynamicTableRow = ItemDynamicTableRow.convStringToList(item.getTdata());
            } else if (item.getTid().equalsIgnoreCase("BUNDLE_CURRENT_POSITION")) {
                // Integer.parseInt throws NumberFormatException if the stored text is not a plain
                // integer. The same applies to BUNDLE_CURRENT_PAGE and BUNDLE_ROW_INDEX.
                position = Integer.parseInt(item.getTdata());
            } else if (item.getTid().equalsIgnoreCase("BUNDLE_CURRENT_PAGE")) {
                intCurrentPage = Integer.parseInt(item.getTdata());
            } else if (item.getTid().equalsIgnoreCase("BUNDLE_SEARCH_STR_COLUME")) {
                edtsCol = item.getTdata();
            } else if (item.getTid().equalsIgnoreCase("BUNDLE_SEARCH_STR_VALUE")) {
                edtsValue = item.getTdata();
            } else if (item.getTid().equalsIgnoreCase("BUNDLE_SEARCH_STR_ALL_COLUME")) {
                sAllCol = item.getTdata();
            } else if (item.getTid().equalsIgnoreCase("BUNDLE_F_TableImageData")) {//multi image
                mapTableAttach = ItemFormAttach.convStringToMapList(item.getTdata());
            } else if (item.getTid().equalsIgnoreCase("BUNDLE_F_ItemAppFile")) {
                lstItemAppFile = ItemAppFile.convStringToList(item.getTdata());
            } else if (item.getTid().equalsIgnoreCase("BUNDLE_F_TableItemAppFile")) {
                mapTableItemAppFile = ItemAppFile.convStringToMapList(item.getTdata());
            } else if (item.getTid().equals("BUNDLE_F_DATA_ADD")) {
                mapTable = ItemDynamicTable.convStringToMap(item.getTdata());
            } else if (item.getTid().equals("BUNDLE_IS_SEARCH")) {
                isSearch = Boolean.parseBoolean(item.getTdata());
            } else if (item.getTid().equalsIgnoreCase("BUNDLE_PI_LOC")) {
                mItemJobPiLoc = ItemJobPiLoc.convStringToItem(item.getTdata(), "", "");
            }
        }

        //resotre
        strTable_SN = mItemDynamicSections.getSection_sn();

    }

    /**
     * Loads the launch arguments stored in the app cache for this activity. It then builds the
     * form data and the DynamicDataObject, and replays a pending batch crash cache if one is
     * flagged.
     */
    private void getBundleDataByDb() {
        List<ItemAppTransation> lstItemAppTransition = appMain.getCacheDataByType(report_dynamicpage_batch.class.getSimpleName(), false, 0);
        if (lstItemAppTransition != null && lstItemAppTransition.size() > 0) {
            // These fields are reset before the loop, so any key missing from the cache leaves its
            // default instead of a value from an earlier load. The reset happens only when the
            // cache list is non-empty.
            strForm_sn = "";
            strForm_id = "";
            strReply_user_id = "";
            strIMG_ACTION = "";
            strIMG_FORDER = "";
            strJobSN = "";
            strCustCode = "";
            isHiddenDel = false;

            HashMap<String,ItemShowData> extendMap = null;
            isFlow = false;

            for (ItemAppTransation item : lstItemAppTransition) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "item.getTid() = " + item.getTid());
                if (item.getTid().equalsIgnoreCase("BUNDLE_HAS_BATCH_CRASH_CACHE")) {
                    isBatchRestore = Boolean.parseBoolean(item.getTdata());
                } else if (item.getTid().equalsIgnoreCase("BUNDLE_FORM_SN")) {
                    strForm_sn = item.getTdata();
                } else  if (item.getTid().equalsIgnoreCase("BUNDLE_FORM_ID")) {
                    strForm_id = item.getTdata();
                }else  if (item.getTid().equalsIgnoreCase("BUNDLE_REPLY_USER_ID")) {
                    strReply_user_id = item.getTdata();
                }else  if (item.getTid().equalsIgnoreCase("BUNDLE_IMG_ACTION")) {
                    strIMG_ACTION = item.getTdata();
                }else  if (item.getTid().equalsIgnoreCase("BUNDLE_IMG_FORDER")) {
                    strIMG_FORDER = item.getTdata();
                }else  if (item.getTid().equalsIgnoreCase("BUNDLE_JOBSN")) {
                    strJobSN = item.getTdata();
                }else if (item.getTid().equalsIgnoreCase("BUNDLE_CustCode")) {
                    strCustCode = item.getTdata();
                }else if (item.getTid().equalsIgnoreCase("BUNDLE_ContractCode")) {
                    strContractCode = item.getTdata();
                } else if (item.getTid().equalsIgnoreCase("BUNDLE_F_SHOW_SERIAL")) {
                    sSerial = item.getTdata();
                    // BUNDLE_F_SHOW_SERIAL is 1-based and is stored 0-based. For example, "3"
                    // gives iSerial 2, and position and intCurrentPage are both set to 2. This is
                    // skipped during system recovery, so the page restored from the saved state is
                    // not overwritten. A value of "-1", an empty value or a non-numeric value
                    // leaves position and page unchanged.
                    if (!isSysRecovery && AppUtility.isNumeric(sSerial) && !isEmptyString(sSerial) && !isStringEqualsIgnoreCase(sSerial, "-1")) {
                        iSerial = Integer.parseInt(sSerial)-1;
                        position = iSerial;
                        intCurrentPage = iSerial;
                    }

                } else if (item.getTid().equals("BUNDLE_EXTEND_ARGS_VALUE")) {
                    extendMap = ItemShowData.convStringToMap(item.getTdata());
                } else if (item.getTid().equalsIgnoreCase("BUNDLE_DYNAMIC_HIDDEN_DEL")) {
                    isHiddenDel = Boolean.parseBoolean(item.getTdata());
                } else if (item.getTid().equalsIgnoreCase("BUNDLE_ROW_INDEX")) {
                    iRowindex = Integer.parseInt(item.getTdata());
                } else if (item.getTid().equalsIgnoreCase("BUNDLE_ACTION")) {
                    strAction = item.getTdata();
                } else if (item.getTid().equalsIgnoreCase("BUNDLE_ISFLOW")) {
                    isFlow = Boolean.parseBoolean(item.getTdata());
                }

                // When the activity is being rebuilt after a system destroy, the row, section,
                // attachment and form data are not taken from the launch cache. getCacheData
                // restores them from the level cache and the crash cache instead.
                if (!isSysRecovery){
                    if (item.getTid().equalsIgnoreCase("BUNDLE_DYNAMIC_TABLE_ROW_VALUE")) {
                        mItemDynamicTableRow = ItemDynamicTableRow.convStringToItem(item.getTdata());
                    } else if (item.getTid().equalsIgnoreCase("BUNDLE_F_DATA_ADD")) {
                        mapTable = ItemDynamicTable.convStringToMap(item.getTdata());
                    } else if (item.getTid().equalsIgnoreCase("BUNDLE_DYNAMIC_SECTION")) {
                        // strTable_SN is set here, and the table image and table file branches
                        // below look up their lists by it. So BUNDLE_DYNAMIC_SECTION must come
                        // before those keys in the cache list, or the lookup uses the previous or
                        // empty section number.
                        mItemDynamicSections = ItemDynamicSections.convStringToItem(item.getTdata());
                        if (mItemDynamicSections!=null)
                            strTable_SN = mItemDynamicSections.getSection_sn();
                    } else if (item.getTid().equalsIgnoreCase("BUNDLE_F_TableImageData")) {//multi image
                        mapTableAttach = ItemFormAttach.convStringToMapList(item.getTdata());
                        try {
                            //multi image
                            lstFormAttach = (List<ItemFormAttach>) AppUtility.deepCopy(mapTableAttach.get(strTable_SN));

                        } catch (IOException e) {
                            TraceUtility.traceStackTrace(e);
                        } catch (ClassNotFoundException e) {
                            TraceUtility.traceStackTrace(e);
                        }
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "()Origin: " + ItemFormAttach.convMapListToString(mapTableAttach));
                    } else if (item.getTid().equalsIgnoreCase("BUNDLE_F_IMG_ADD")) {
                        mapFormAttachAdd = ItemFormAttach.convStringToMap(item.getTdata());
                    } else if (item.getTid().equalsIgnoreCase("BUNDLE_F_TableItemAppFile")) {
                        mapTableItemAppFile = ItemAppFile.convStringToMapList(item.getTdata());
                        // If the map holds no entry for strTable_SN, lstItemAppFile becomes null.
                        lstItemAppFile = mapTableItemAppFile.get(strTable_SN);
                    } else if (item.getTid().equalsIgnoreCase("BUNDLE_F_FILE_ADD")) {
                        mapItemAppFileAdd = ItemAppFile.convStringToMap(item.getTdata());
                    } else if (item.getTid().equalsIgnoreCase("BUNDLE_ITEM_FORM_DATA")) {
                        mItemAppFormKey = ItemAppFormKey.convStringToItem(item.getTdata());
                    } else if (item.getTid().equalsIgnoreCase("BUNDLE_PI_LOC")) {
                        mItemJobPiLoc = ItemJobPiLoc.convStringToItem(item.getTdata(), "", "");
                    } else if (item.getTid().equalsIgnoreCase("BUNDLE_F_FormData")) {
                        sFormData = item.getTdata();
                    }
                }
            }

            // An empty job number means the form data is read as an ItemJobForm. Otherwise it is
            // read as an ItemFormData. Only one of the two fields is filled.
            if (isEmptyString(strJobSN)) {
                mItemJobForm = ItemJobForm.convStringToItem(sFormData);
            } else {
                mItemFormData = ItemFormData.convStringToItem(sFormData);
            }

            //set show report leval content
            dynamicDataObject = new DynamicDataObject(mContext, strJobSN, strCustCode,strContractCode);
            // extendMap stays null when BUNDLE_EXTEND_ARGS_VALUE is absent, and null is passed on
            // as it is.
            dynamicDataObject.setShowDataMap(extendMap);

            // The batch table is recovered first and the batch cache is cleared afterwards, so a
            // crash snapshot is replayed only once.
            if (isBatchRestore) {
                recoveryBatchTable();
                clearBatchTableCache();
            }
        }
    }

    /**
     * Get cache data.
     */
    private void getCacheData(Bundle bundle) {

        if(bundle.containsKey("BUNDLE_IsSysDestroy")) {
            isSysRecovery = bundle.getBoolean("BUNDLE_IsSysDestroy");
        }

        if(bundle.containsKey("BUNDLE_IS_DATAUPDATE")) {
            isDataUpdate = bundle.getBoolean("BUNDLE_IS_DATAUPDATE");
        }

        if(bundle.containsKey("BUNDLE_IS_Original_g")) {
            isOriginal_g = bundle.getBoolean("BUNDLE_IS_Original_g");
        }

        if (bundle.containsKey("BUNDLE_IMG_REQUEST_CODE")) {
            iGetPhotoItemRequestCode = bundle.getInt("BUNDLE_IMG_REQUEST_CODE");
        }


        // 代替大圖路徑
        if (bundle.containsKey("BUNDLE_IMG_PATH")) {
            sGetPhotoItemPath = bundle.getString("BUNDLE_IMG_PATH");
        }

        // 代替大圖路徑
        if (bundle.containsKey("BUNDLE_IMG_PATH_ARRAY")) {
            sGetPhotoItemPathArray = bundle.getStringArray("BUNDLE_IMG_PATH_ARRAY");
        }

        if (bundle.containsKey("BUNDLE_S_IS_GET_INFO_BY_EXIF")) {
            isGetInfoByEXIF = bundle.getBoolean("BUNDLE_S_IS_GET_INFO_BY_EXIF");
        }

        if (bundle.containsKey("BUNDLE_S_IS_FROM_CAMERA")) {
            isFromCamera = bundle.getBoolean("BUNDLE_S_IS_FROM_CAMERA");
        }


        if(bundle.containsKey("BUNDLE_S_FILE_ACTION_TYPE")) {
            // Enum.valueOf throws IllegalArgumentException if the stored name matches no
            // FileActionType constant.
            fileActionType = AppUtilityEnum.FileActionType.valueOf(bundle.getString("BUNDLE_S_FILE_ACTION_TYPE"));
        }

        // 拍攝大圖 系統中斷某序號
        if (bundle.containsKey("BUNDLE_ITEM_KEY")) {
            lstSysRecoveryItemKey = bundle.getStringArrayList("BUNDLE_ITEM_KEY");

        }

        //  拍攝大圖 系統中斷某頁面
        if (bundle.containsKey("BUNDLE_CURRENT_PAGE")) {
            // This is kept apart from intCurrentPage. The crash cache may still set intCurrentPage
            // later.
            intSysRecoveryPage = bundle.getInt("BUNDLE_CURRENT_PAGE");
        }

        if (bundle.containsKey("BUNDLE_DEL_FILE")) {
            lstDelFile = bundle.getStringArrayList("BUNDLE_DEL_FILE");

        }

        if (bundle.containsKey("BUNDLE_NEW_FILE")) {
            lstNewFile = bundle.getStringArrayList("BUNDLE_NEW_FILE");

        }

        if (bundle.containsKey("BUNDLE_FormAttach")) {
            gItemFormAttach = ItemFormAttach.convStringToItem(bundle.getString("BUNDLE_FormAttach"));
        }

        if (bundle.containsKey("BUNDLE_gItemAppFile")) {
            gItemAppFile = ItemAppFile.convStringToItem(bundle.getString("BUNDLE_gItemAppFile"));
        }

        if (bundle.containsKey("BUNDLE_WATERMARK_INFO")) {
            infoItemAppWaterMarkData = InfoItemAppWaterMarkData.convStringToItem(bundle.getString("BUNDLE_WATERMARK_INFO"));
        }

        if (bundle.containsKey("BUNDLE_SERIAL_MAP")) {
            mapRowIdx = (HashMap<String, Integer>) bundle.getSerializable("BUNDLE_SERIAL_MAP");
        }
        // This reads the level-specific cache for this activity (TAG, true, iActivityLevel). The
        // launch data read in getBundleDataByDb is the non-level cache (false, 0).
        List<ItemAppTransation> lstItemAppTransition = appMain.getCacheDataByType(TAG, true, iActivityLevel);

        if (lstItemAppTransition != null) {
            for (ItemAppTransation item : lstItemAppTransition) {
                if (item.getTid().equalsIgnoreCase("BUNDLE_DYNAMIC_TABLE_ROW_VALUE")) {
                    mItemDynamicTableRow = ItemDynamicTableRow.convStringToItem(item.getTdata());
                } else if (item.getTid().equalsIgnoreCase("BUNDLE_DYNAMIC_SECTION")) {
                    mItemDynamicSections = ItemDynamicSections.convStringToItem(item.getTdata());
                    if (mItemDynamicSections!=null) {
                        strTable_SN = mItemDynamicSections.getSection_sn();
                    }
                } else if( item.getTid().equalsIgnoreCase("BUNDLE_F_FormImageData")){//multi image
                    lstFormAttach = ItemFormAttach.convStringToList(item.getTdata());
                }else if( item.getTid().equalsIgnoreCase("BUNDLE_F_IMG_ADD")){//multi image
                    mapFormAttachAdd = ItemFormAttach.convStringToMap(item.getTdata());
                }else if( item.getTid().equalsIgnoreCase("BUNDLE_F_ItemAppFile")){//multi image
                    lstItemAppFile = ItemAppFile.convStringToList(item.getTdata());
                }else if( item.getTid().equalsIgnoreCase("BUNDLE_F_FILE_ADD")){//multi image
                    mapItemAppFileAdd = ItemAppFile.convStringToMap(item.getTdata());
                }else if (item.getTid().equalsIgnoreCase("BUNDLE_PI_LOC")) {
                    mItemJobPiLoc = ItemJobPiLoc.convStringToItem(item.getTdata(), "", "");
                }
            }
        }

        // This runs last, so every key found in the batch crash cache overrides the value already
        // read from the bundle and the transaction cache above.
        getActivityCrashCache();

    }

    /**
     * Get now item dynamic data
     *
     * @return the current row data
     */

   private ItemDynamicTableRow getCurrentRowData() {
       return mItemDynamicTableRow;
   }

    /**
     * Get file type.
     * @param fileName
     * @return type
     */
    private AppUtility.emFileType getFileType(String fileName) {
        // FT_application is returned for empty names and names without a usable extension.
        AppUtility.emFileType iType = AppUtility.emFileType.FT_application;
        if (!isEmptyString(fileName)) {
            String filename = fileName;

            // The extension is taken only when the dot is past index 0. A name like ".cfg" or one
            // with no dot keeps the default type.
            int i = filename.lastIndexOf(".");
            if (i > 0) {
                // The extension keeps its dot and is lowercased before lookup. For example,
                // "Photo.JPG" is looked up as ".jpg".
                String extension = filename.substring(i);
                iType = AppUtility.emFileType.getFileTypeByCode(extension.toLowerCase());
            }
        }
        return iType;
    }
}
