package com.zallalio.servicejdc.app.report;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.item.ItemDynamicObject;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemLoadImage;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class report_JDCAttendance extends AppBaseActivity implements com.zallalio.servicejdc.app.report.ActivityResultListener {

    public static final String TAG;

    public static DynamicDataObject.DynamicDataListener dynamicDataObjectListener;

    private DynamicDataObject dynamicDataObject=null;
    private List<ItemDynamicObject> lstObject = new ArrayList<ItemDynamicObject>();
    private List<ItemLoadImage> lstItemLoadImage = new ArrayList<ItemLoadImage>();

    private Button btnPreview = null;
    private Button btnSend = null;
    private Button btnNext = null;
    private Button btnPrev = null;
    private TextView tvDot = null;

    private String strFormID;

    private String[] mTextDot = null;
    private int intCurrentPage = -1;
    private ImageFileUtility imageFileUtility = null;
    private HashMap<String, Integer> mapCalcObject = new HashMap<String, Integer>();

    private String sItemLVFieldID_User = "user_id";
    private String sItemLVFieldID_S = "st_dttm";
    private String sItemLVFieldID_E = "ed_dttm";
    private String sItemLVFieldID_Hours = "leave_hours";

    private String sItemOTFieldID_User = "user_id";
    private String sItemOTFieldID_Date = "ot_date";
    private String sItemOTFieldID_S = "st_time";
    private String sItemOTFieldID_E = "ed_time";
    private String sItemOTFieldID_Hours = "ot_hours";
    private String sItemOTFieldID_Type = "ot_type";


    // Records the list position of each field that takes part in the leave / overtime calculation.
    private void setCalcObject() {

        if (lstObject != null) {

            // Form IDs are compared without regard to case; any other form leaves mapCalcObject
            // empty.
            if (strFormID.equalsIgnoreCase("JDCAttendanceLV")) {

                for (int i = 0; i < lstObject.size(); i++) {

                    ItemDynamicObject item = lstObject.get(i);

                    if (sItemLVFieldID_S.equalsIgnoreCase(item.getObject_field_id()) ||
                            sItemLVFieldID_E.equalsIgnoreCase(item.getObject_field_id()) ||
                            sItemLVFieldID_Hours.equalsIgnoreCase(item.getObject_field_id()) ||
                            sItemLVFieldID_User.equalsIgnoreCase(item.getObject_field_id())) {

                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                                "item.getObject_field_id() = " + item.getObject_field_id());
                        // If a field ID appears more than once, the map keeps the position of the
                        // last occurrence. Keys keep the case used in the form, so lookups must
                        // use the same case.
                        mapCalcObject.put(item.getObject_field_id(), i);
                    }
                }
            } else if (strFormID.equalsIgnoreCase("JDCAttendanceOT")) {

                for (int i = 0; i < lstObject.size(); i++) {

                    ItemDynamicObject item = lstObject.get(i);

                    if (sItemOTFieldID_S.equalsIgnoreCase(item.getObject_field_id()) ||
                            sItemOTFieldID_E.equalsIgnoreCase(item.getObject_field_id()) ||
                            sItemOTFieldID_Hours.equalsIgnoreCase(item.getObject_field_id()) ||
                            sItemOTFieldID_Date.equalsIgnoreCase(item.getObject_field_id()) ||
                            sItemOTFieldID_User.equalsIgnoreCase(item.getObject_field_id()) ||
                            sItemOTFieldID_Type.equalsIgnoreCase(item.getObject_field_id())) {

                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                                "item.getObject_field_id() = " + item.getObject_field_id());
                        mapCalcObject.put(item.getObject_field_id(), i);
                    }
                }
            }
        }
    }

    private void setItemLoadImageListStatus(String objectID, ItemLoadImage.emLoadingStatus status) {

        if (lstItemLoadImage != null) {

            // The object ID is the item's position in lstItemLoadImage, so it must parse as an
            // integer within the list's range.
            int intPos = Integer.valueOf(objectID);
            ItemFormAttach item = (ItemFormAttach) lstItemLoadImage.get(intPos).getItemAtt();

            // Items whose thumbnail is already marked downloaded are left alone, so a repeated
            // status report cannot redo the copy or change their status.
            if (!item.getApp_is_download_tb().equalsIgnoreCase("Y")) {

                if (status == ItemLoadImage.emLoadingStatus.isLoadfinish) {

                    String strID = item.getFile_id();
                    // The small copy must exist before getSmallDrawable reads it below, and before
                    // the item is marked downloaded.
                    imageFileUtility.copyBigPhotoToSmall(strID);
                    item.setApp_is_download_tb("Y");
                    item.setApp_is_download("Y");
                    item.setAtt_path(strID);
                    lstItemLoadImage.get(intPos).getView().setImageDrawable(imageFileUtility.getSmallDrawable(strID));
                    lstItemLoadImage.get(intPos).setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadfinish);

                    boolean blnIsBigPhoto = false;
                    // Att_path has just been set to the file ID, so this checks the file that was
                    // loaded.
                    blnIsBigPhoto = imageFileUtility.isOriginalBigPhoto(item.getAtt_path());

                    // The "original" label is stored as a view tag; views without that tag are
                    // skipped.
                    TextView tvOriginal = (TextView)lstItemLoadImage.get(intPos).getView().getTag(R.id.tag_image_view_original);
                    if (tvOriginal != null){
                        if (blnIsBigPhoto) {
                            tvOriginal.setVisibility(View.VISIBLE);
                        }else{
                            tvOriginal.setVisibility(View.GONE);
                        }
                    }
                }

                // This runs for every status, so a finished load is recorded twice, and any other
                // status replaces the previous one.
                lstItemLoadImage.get(intPos).setLoadingStatus(status);
            }
        }
    }

    private void setListener() {

        btnPrev.setOnClickListener(objectClickListener);
        btnNext.setOnClickListener(objectClickListener);
        btnPreview.setOnClickListener(objectClickListener);
        btnSend.setOnClickListener(objectClickListener);
        // The listener is static, so it is shared by every instance of this activity.
        dynamicDataObject.setTableImageListener(dynamicDataObjectListener);
    }

    private void setPageDot(int intPage) {

        // Negative pages are ignored, and intCurrentPage keeps its previous value.
        if (intPage >= 0) {

            String strDot = creatDotString(intPage);
            tvDot.setText(strDot);

            // The first page is checked before the last. With a single page, Prev is hidden and
            // Next keeps whatever visibility it already had.
            if (intPage == 0) {

                btnPrev.setVisibility(View.INVISIBLE);

                if (mTextDot.length > 1) {

                    btnNext.setVisibility(View.VISIBLE);
                }
            } else if (intPage == mTextDot.length - 1) {

                // This is always true here, because a single page is handled by the first-page
                // branch.
                if (mTextDot.length > 1) {

                    btnPrev.setVisibility(View.VISIBLE);
                }

                btnNext.setVisibility(View.INVISIBLE);
            } else {

                btnPrev.setVisibility(View.VISIBLE);
                btnNext.setVisibility(View.VISIBLE);
            }

            // The page is recorded only after the buttons are updated. For example, with three
            // dots, page 1 shows both buttons and page 2 hides Next.
            intCurrentPage = intPage;
        }
    }

}
