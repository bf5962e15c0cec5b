package com.zallalio.servicejdc.app.report;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.InfoItemAppWaterMarkData;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemDynamicSections;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTable;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableRow;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemPlace;
import com.zallalio.servicejdc.app.network.McpUtility;
import com.zallalio.servicejdc.app.utilities.AppUtilityEnum;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.MDSLocationService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.zallalio.servicejdc.app.report.ActivityResultListener;

public class report_JDCAttendance extends AppBaseActivity implements ActivityResultListener {

    public static final String TAG;

    private Bundle bundle;
    private ArrayList<View> mPageViews;
    private Context mContext;
    private Intent intent;
    private DynamicDataObject dynamicDataObject;
    private MDSLocationService mdsLocationService;
    private ItemPlace myItemPlace;
    private InfoItemAppWaterMarkData infoItemAppWaterMarkData;
    //給DynamicPage 的動態Table 明細附件 MAP
    private Map<String, List<ItemFormAttach>> mapTableAttach = new HashMap<>();
    private Map<String, List<ItemAppFile>> mapTableItemAppFile = new HashMap<>();

    private boolean isDataUpdate = false;
    //是否從相機來的
    private boolean isFromCamera = true;
    //裝置沒有位置許可
    private boolean noLocationPermisson = false;
    //裝置是否有取得GPS 資訊
    private boolean isHasLocation = false;
    /**
     * 判斷Google / Baidu Map
     * */
    private MDSLocationService.GPSInfoType GPSInfoTypeTypeGoogle = MDSLocationService.GPSInfoType.Coordinate;
    private boolean isBaiduMap = false;
    /**
     * Starts out the same type as the Google one; only the isBaiduMap flag decides which of the
     * two is logged.
     */
    private MDSLocationService.GPSInfoType GPSInfoTypeTypeBD = GPSInfoTypeTypeGoogle;

    /**
     * 取出的路徑給Camera使用
     */
    private String sGetPhotoItemPath = null;

    public enum emProcLoading {
        setUpBatchTable,
        showEidtBatchView
    }

    private void showEidtBatchView(boolean isBatchRecovery,
                                   ItemDynamicTableRow aItemDynamicTableRow,
                                   ItemDynamicSections aItemDynamicSections,
                                   boolean isHiddenDel,
                                   boolean isFlow,
                                   boolean isAddNew,
                                   String sSerial,
                                   HashMap<String, ItemDynamicTable> aMapTable,
                                   Map<String, List<ItemFormAttach>> mapTableAttach,
                                   Map<String, List<ItemAppFile>> mapTableItemAppFile) {
        // Set before the work starts, so the screen counts as changed even while the batch data is
        // still being loaded.
        this.isDataUpdate = true;

        showLocalLoading(emProcLoading.showEidtBatchView);
        // bundleDataByDb runs off the UI thread; the intent is only built and started after it
        // returns, so report_dynamicpage_batch always sees the countUtilities it filled in.
        new Thread() {
            @Override
            public void run() {
                bundleDataByDb(isBatchRecovery,
                        aItemDynamicTableRow,
                        aItemDynamicSections,
                        isHiddenDel,
                        isFlow,
                        isAddNew,
                        sSerial,
                        aMapTable,
                        mapTableAttach,
                        mapTableItemAppFile);

                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("BUNDLE_COUNTUTILITIES", dynamicDataObject.countUtilities);
                        intent.putExtras(bundle);
                        intent.setClass(mContext, report_dynamicpage_batch.class);
                        // Request code 1200 is how the result from the batch page is told apart
                        // when it comes back to this activity.
                        startActivityForResult(intent, 1200);

                        // The loading shown for showEidtBatchView is closed only on this path; if
                        // bundleDataByDb throws, the thread dies before reaching here.
                        closeLocalLoading(emProcLoading.showEidtBatchView);
                    }
                });
            }
        }.start();
    }

    public enum ApiJobStatus {
        get_forms,
        send_forms,
        calcLeaveHours,
        calcOTHours,
        checkReplyCodes,
        syncDB,
        syncDBPermission,
        none,
    }

    public enum EmployeeDataTask {
        getEmployeeOtDetailsByYM,
        getEmployeeLeaveDetailsByYear,
        none
    }


    /**
     * 將Location 資料回傳 launchCamera
     */
    private void bundleLocationLaunchCamera(String locationStr) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "locationStr:" + locationStr);

        String strError;

        if (noLocationPermisson) {
            // With no location permission the placeholder gets the NoPermission text and no lookup
            // is tried.
            strError = AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.NoPermission.name()).getLocationReplaceStr(mContext);

            if (infoItemAppWaterMarkData != null) {
                if (infoItemAppWaterMarkData.data != null && infoItemAppWaterMarkData.data.size() != 0) {
                    for (int i = 0; i < infoItemAppWaterMarkData.data.size(); i++) {
                        // Only entries whose content is exactly "[location]" are replaced; after
                        // the first call they hold real text, so a second call finds nothing to
                        // replace.
                        if (infoItemAppWaterMarkData.data.get(i).getContent().equals("[location]")) {
                            infoItemAppWaterMarkData.data.get(i).setContent(strError);
                        }
                    }
                }
            }


            // Cleared here so the next call goes through the normal lookup path instead of
            // repeating the permission error.
            noLocationPermisson = false;
            mdsLocationService.stopLocation();

            if (isFromCamera) {
                //從相機來
                launchCamera(sGetPhotoItemPath, isHasLocation);
            } else {
                //從相簿來
                launchGallery();
            }

        } else {

            // An empty string is the signal to build the text from myItemPlace; any other value is
            // used as the final watermark text.
            if (locationStr.equalsIgnoreCase("")) {
                ItemPlace location = new ItemPlace();

                if (mdsLocationService != null) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "myItemPlace=(1)");
                    // location is replaced by myItemPlace only when mdsLocationService exists; the
                    // log line below reads myItemPlace.getAddress() with no null check, so
                    // myItemPlace must be set by then.
                    location = myItemPlace;
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "myItemPlace=(1)" + myItemPlace.getAddress());
                }

                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "Latitude(緯度)=" + location.getLat());
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "longitude(經度)=" + location.getLng());
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "Address=" + location.getAddress());
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "isEmptyString(location.getAddress())=" + isEmptyString(location.getAddress()));

                // An empty latitude means the lookup failed; recursing with the LocationReturnFail
                // text ends in the non-empty branch, so this never loops.
                if (location.getLat().equalsIgnoreCase("")) {
                    //定位回傳失敗
                    strError = AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.LocationReturnFail.name()).getLocationReplaceStr(mContext);

                    bundleLocationLaunchCamera(strError);
                    return;
                }

                if (isBaiduMap) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "GPSInfoTypeType=" + GPSInfoTypeTypeBD);
                } else {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "GPSInfoTypeType=" + GPSInfoTypeTypeGoogle);
                }

                // With an address already known, a connected device still asks doGetAddress;
                // offline it falls back to plain coordinates, e.g. "25.03,121.56".
                if (location.getAddress() != null && !isEmptyString(location.getAddress())) {
                    if (McpUtility.chk3G_WifiIsConnect(mContext)) {
                        doGetAddress(location);
                    } else {
                        bundleLocationLaunchCamera(location.getLat() + "," + location.getLng());
                    }
                } else {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "(1)location.getAddress" + location.getAddress());
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "Get new address!!!");

                    //抓位置解析來的地址
                    doGetAddress(location);
                }
            } else {

                if (infoItemAppWaterMarkData != null) {
                    if (infoItemAppWaterMarkData.data != null && infoItemAppWaterMarkData.data.size() != 0) {
                        for (int i = 0; i < infoItemAppWaterMarkData.data.size(); i++) {
                            // getContent() must not be null on any entry, or equals fails here.
                            if (infoItemAppWaterMarkData.data.get(i).getContent().equals("[location]")) {
                                infoItemAppWaterMarkData.data.get(i).setContent(locationStr);
                            }
                        }
                    }
                }

                if (isFromCamera) {
                    //從相機來
                    launchCamera(sGetPhotoItemPath, isHasLocation);
                } else {
                    //從相簿來
                    launchGallery();
                }
            }

        }

    }

    /**
     * Pages come from mPageViews; the view itself is the page key, so isViewFromObject compares by
     * identity. No state is saved, so pages are rebuilt from mPageViews after a restore.
     */
    class MyPagerAdapter extends PagerAdapter {
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mPageViews.get(position));
        }

        @Override
        public void finishUpdate(View container) {

        }

        @Override
        public int getCount() {
            return mPageViews.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // The default keeps every page in place, so changing mPageViews needs
            // notifyDataSetChanged and may not rebuild pages already shown.
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mPageViews.get(position));
            return mPageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {

        }
    }
}
