package com.zallalio.servicejdc.app.custhist;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.InfoGetCompanyCustDetail2;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemLoadImage;
import com.zallalio.servicejdc.app.info.item.ItemPlace;
import com.zallalio.servicejdc.app.info.item_dynaobj.ItemDynaObjValue;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.McpUtility;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.AppUtilityEnum;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.widget.MDSLocationService;
import com.zallalio.servicejdc.app.widget.dynaobj.DynaObj;
import com.zallalio.servicejdc.app.widget.dynaobj.DynaObjAdapter;
import com.zallalio.servicejdc.swipemenulistview.SwipeMenuListView;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * <P>
 * 顯示個人、客戶明細頁面。
 *
 */
public class custhist_cust_proc extends AppBaseActivity implements
        FileViewContainer.DialogCallback {
    private static final String logTag = custhist_cust_proc.class.getSimpleName();

    private ExecutorService executor;
    private Handler handler;

    private SwipeMenuListView listView;
    private Context context;

    private List itemList = new ArrayList<>();

    private AppMain appMain;
    private MDSLocationService locationService;

    // 共用 DynaObj 物件
    private DynaObj dynaObj;
    private DynaObjAdapter adapter;

    private InfoGetCompanyCustDetail2 companyCustDetail;

    private int savedResultCode;
    private boolean autoRotate = true;

    private String cameraFilePath = null;

    private ImageFileUtility fileHelper;
    private boolean applyWaterMark = false;
    private boolean isReadOnly = false;
    private ItemPlace currentPlace;
    private boolean needLocation = false;
    private MDSLocationService.GPSInfoType defaultGpsType = MDSLocationService.GPSInfoType.Coordinate;
    private boolean isSubmitting = false;
    private MDSLocationService.GPSInfoType gpsInfoType=defaultGpsType;


    /**
     * The edit mode of the page: personal or company, add or edit, each with a _custom form, plus
     * none.
     */
    protected enum emEditType {
        personal_add, personal_add_custom, personal_edit, personal_edit_custom, company_add, company_add_custom, company_edit, company_edit_custom, none
    }

    // 客戶畫面頁面index
    private enum emCustPage {
        company, contact, none
    }
    private List<ItemLoadImage> dynaList = new ArrayList<>();

    private com.zallalio.servicejdc.app.info.InfoItemAppWaterMarkData waterMarkData;

    private Thread apiThread;
    private emCustPage currentPage = emCustPage.none;

    private String cachedValue = "";

    /**
     * Names the network or device step currently in progress.
     */
    private enum NowActionStatus {
        getPersonalCustDetail,
        updPersonalCustDetail,
        getPersonalCustDetail2,
        updPersonalCustDetail2,
        getCompanyCustDetail,
        updCompanyCustCompData,
        getCompanyCustDetail2,
        updCompanyCustDetail2,
        getCompanyCustContactData,
        updCompanyCustContactData,
        deleteCompanyCustContactData,
        getUser,
        get_Location,
        send_image,
        send_file,
        none
    }

    private int failCount = 0;

    private boolean isImageLoading = false;

    public void runGetImageProcess() {
        TraceUtility.traceData(TraceUtility.TraceType.info, logTag, "runGetImageProcess");

        // Returns at once when a load is already flagged as running.
        if (getIsLoadImage()) {
            TraceUtility.traceData(TraceUtility.TraceType.info, logTag, "runGetImageProcess.isLoadImage");
            return;
        }

        failCount = 0;

        TraceUtility.traceData(TraceUtility.TraceType.info, logTag + ".runGetImageProcess", "start");
        TraceUtility.traceData(TraceUtility.TraceType.info, logTag + ".runGetImageProcess", "lstItemLoadImage.size() = " + dynaList.size());

        for (int i = 0; i < dynaList.size(); i++) {
            // Entries already loaded or still loading are skipped, so calling this again only
            // starts downloads for new or failed entries.
            if (dynaList.get(i).getLoadingStatus() == ItemLoadImage.emLoadingStatus.isLoadfinish) {
                continue;
            }

            if(dynaList.get(i).getLoadingStatus()==ItemLoadImage.emLoadingStatus.isLoading){
                continue;
            }

            dynaList.get(i).setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoading);

            final int index = i;

            // Each attachment gets its own task on the executor; index is captured so the task and
            // its UI callbacks always refer to the same entry, even if other entries finish first.
            executor.submit(new Runnable() {
                int errorCount = 0;

                @Override
                public void run() {
                    TraceUtility.traceData(TraceUtility.TraceType.info, logTag + "當前線程：", "" + Thread.currentThread().getName());

                    // Views may only be changed on the UI thread, so the loading placeholder is
                    // posted through the handler.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (dynaList.get(index).getView() != null) {
                                Drawable dr_back = context.getResources().getDrawable(R.drawable.loadingimg);
                                dynaList.get(index).getView().setImageDrawable(dr_back);
                            }
                        }
                    });

                    // 取得圖檔
                    final ItemFormAttach attachment = (ItemFormAttach) dynaList.get(index).getItemAtt();

                    final String strUrl = attachment.getAtt_url();
                    final String file_id = attachment.getFile_id();

                    // The full image is saved under the big-photo folder with file_id as its file
                    // name; the small copy is derived from it by file_id.
                    String strFilePath = fileHelper.getBigPhotoPath() + "/" + file_id;

                    TraceUtility.traceData(TraceUtility.TraceType.info, logTag + ".getImage", "url=" + strUrl);

                    try {
                        Map<String, Object> returnMap =
                                AppUtility.dataprocess.process(strUrl, null, appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true), AppApiUtility.AppAsyncTaskCode.tc_GetImage, null, strFilePath);

                        String strErrMsg = (String) returnMap.get("ERRMSG");

                        // An empty ERRMSG is the only success signal; any other text counts as one
                        // error for this task.
                        if (strErrMsg.equals("")) {

                            Drawable getResizedBitmap = (Drawable) returnMap.get("IMAGE");

                            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "runGetImageProcess.strFileName=" + file_id);

                            // set data into view
                            fileHelper.copyBigPhotoToSmall(file_id);

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Marking the attachment as downloaded and storing its local
                                    // path happens on the UI thread, together with the view
                                    // update, so readers on that thread see both changes at the
                                    // same time.
                                    attachment.setApp_is_download_tb("Y");
                                    attachment.setApp_is_download("Y");
                                    attachment.setAtt_path(file_id);

                                    ImageView aImageView = dynaList.get(index).getView();

                                    if (aImageView != null) {
                                        // A list row's ImageView can be reused for another value
                                        // while the download runs, so the tag holding the shown
                                        // index is read again on the UI thread; -1 means no index
                                        // was stored.
                                        final int nowShownIndex = AppUtility.convStringToInteger((String) aImageView.getTag(R.id.tag_value_show_idx), -1);

                                        if (nowShownIndex >= 0) {
                                            final ItemDynaObjValue mValue = dynaObj.getShownValue(nowShownIndex);
                                            if (mValue != null) {
                                                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "runGetImageProcess.strFile_id=" + file_id);
                                                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "runGetImageProcess.mValue=" + mValue.getItem_value());

                                                // The image is only placed if the value now shown in
                                                // this view still has the downloaded file_id
                                                // (case-insensitive); otherwise the picture would
                                                // land on the wrong row.
                                                if (isStringEqualsIgnoreCase(mValue.getItem_value(), file_id) == true) {
                                                    aImageView.setImageDrawable(fileHelper.getSmallDrawable(file_id));
                                                    // 大圖
                                                    boolean fileExists = fileHelper.isOriginalBigPhoto(file_id);
                                                    TextView showOriginalImage = (TextView) aImageView.getTag(R.id.tag_image_view_original);
                                                    if (showOriginalImage != null) {
                                                        if (fileExists) {
                                                            showOriginalImage.setVisibility(View.VISIBLE);
                                                        } else {
                                                            showOriginalImage.setVisibility(View.GONE);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    dynaList.get(index).setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadfinish);
                                }
                            });

                        } else {
                            errorCount++;
                        }

                    } catch (Exception ex) {
                        errorCount++;
                        TraceUtility.traceData(TraceUtility.TraceType.info, logTag + ".runGetImageProcess：", "未知錯誤!");
                    }

                    if (errorCount > 0) {
                        // failCount is shared by every task of this run and is reset to 0 only
                        // when a new run starts.
                        failCount++;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ImageView aImageView = dynaList.get(index).getView();

                                if (aImageView != null) {
                                    // The same reuse check as for success: the fail image is only
                                    // shown if the view still displays this file_id.
                                    final int nowShownIndex = AppUtility.convStringToInteger((String) aImageView.getTag(R.id.tag_value_show_idx), -1);

                                    if (nowShownIndex >= 0) {
                                        final ItemDynaObjValue mValue = dynaObj.getShownValue(nowShownIndex);
                                        if (mValue != null) {
                                            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "runGetImageProcess.strFile_id=" + file_id);
                                            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "runGetImageProcess.mValue=" + mValue.getItem_value());

                                            if (isStringEqualsIgnoreCase(mValue.getItem_value(), file_id) == true) {
                                                aImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.loadfail));
                                            }
                                        }
                                    }
                                }

                                // Status is set to isLoadFail, not isLoadfinish, so a later
                                // runGetImageProcess call submits this entry again; only
                                // isLoadfinish and isLoading are skipped.
                                dynaList.get(index).setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadFail);
                            }
                        });
                    }

                    if (failCount > 10) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                            }
                        });
                    }
                }
            });
        }

        isImageLoading = false;

    }
    //資料顯示
    /**
     * 顯示資料在 View 上。
     *
     */
    public void showData() {

        // The adapter and swipe menu belong to the list view, so they are built on the UI thread
        // even when showData is called from a worker.
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // 共用的dynaObjAdapter
                adapter = new DynaObjAdapter(context, dynaObj);
                // The menu creator is cleared first so that only the contact page has swipe
                // actions; other pages would otherwise keep the contact page's menu.
                listView.setMenuCreator(null);

                if (currentPage == emCustPage.contact) {
                    initSwipeMenu();
                }

                listView.setAdapter(adapter);
            }
        });
    }

    /**
     * Fills in the "[location]" watermark text, then opens the camera (autoRotate) or the gallery.
     * An empty locationStr means no text yet: the current place is examined and the method either
     * calls itself with a replacement text or fetches an address first.
     */
    private void bundleLocationLaunchCamera(String locationStr) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag+" Test", "locationStr:" + locationStr);
        // In read-only mode no location is looked up: "[location]" is replaced with the
        // no-permission text, the flag is cleared so the next call takes the normal path, and
        // location updates are stopped before launching.
        if(isReadOnly) {
            String LocationReplaceString = AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.NoPermission.name()).getLocationReplaceStr(context);

            if (waterMarkData != null) {
                if (waterMarkData.data != null && waterMarkData.data.size() != 0) {
                    for (int i = 0; i < waterMarkData.data.size(); i++) {
                        if (waterMarkData.data.get(i).getContent().equals("[location]")) {
                            waterMarkData.data.get(i).setContent(LocationReplaceString);
                        }
                    }
                }
            }

            isReadOnly=false;

            locationService.stop();
            if (autoRotate) {
                launchCamera(cameraFilePath, needLocation);
            } else {
                launchGallery();
			}

            return;
		}
        if (locationStr.equalsIgnoreCase("")) {
            ItemPlace myItemPlace=new ItemPlace();
            if (locationService!=null){
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag+" Test", "myItemPlace=(1)");
                myItemPlace=currentPlace;
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag+" Test", "myItemPlace=(1)"+currentPlace.getAddress());
			}
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag+" Test", "Latitude(緯度)=" + myItemPlace.getLat());

            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag+" Test", "longitude(經度)=" + myItemPlace.getLng());

            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag+" Test", "Address=" + myItemPlace.getAddress());

            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag+" Test", "isEmptyString(location.getAddress())=" + isEmptyString(myItemPlace.getAddress()));

            // An empty latitude means no fix was obtained; the method calls itself with the
            // location-failure text, which is non-empty and therefore goes straight to the
            // watermark branch.
            if (myItemPlace.getLat().equalsIgnoreCase("")) {//1. LocationReturnFail
                String LocationReplaceString = AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.LocationReturnFail.name()).getLocationReplaceStr(context);
                bundleLocationLaunchCamera(LocationReplaceString);
                return;
            }

            if (isSubmitting) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag+" Test", "GPSInfoTypeType=" + gpsInfoType);
            } else {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag+" Test", "GPSInfoTypeType=" + defaultGpsType);
            }

            // With coordinates but no address, the address is looked up and this call ends;
            // launching is left to the address lookup.
            if (myItemPlace.getAddress() == null || isEmptyString(myItemPlace.getAddress())) {//2. AddressNull & AddressEmpty
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag+" Test", "(1)location.getAddress" + myItemPlace.getAddress());
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag+" Test", "Get new address!!!");

                doGetAddress(myItemPlace);

                return;
            }
            // With a network connection the address is looked up again; without one the watermark
            // falls back to "lat,lng", e.g. "25.03,121.56".
            if (McpUtility.chk3G_WifiIsConnect(context)) {    //3.Normal

                doGetAddress(myItemPlace);

            } else {
                bundleLocationLaunchCamera(myItemPlace.getLat() + "," + myItemPlace.getLng());
                return;
            }

        } else {
            //加入水印
            if (waterMarkData != null && waterMarkData.data != null && waterMarkData.data.size() != 0) {
                for (int i = 0; i < waterMarkData.data.size(); i++) {
                    if (waterMarkData.data.get(i).getContent().equals("[location]")) {
                        waterMarkData.data.get(i).setContent(locationStr);
                    }
                }
            }

            if (autoRotate) {
                launchCamera(cameraFilePath, needLocation);
            } else {
                launchGallery();
            }
        }
    }

}
