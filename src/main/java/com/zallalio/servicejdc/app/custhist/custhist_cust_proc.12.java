package com.zallalio.servicejdc.app.custhist;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.InfoItemAppWaterMarkData;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemMap;
import com.zallalio.servicejdc.app.info.item_custhist.ItemChatgpt;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCusthistAddress;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCusthistContact;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCusthistEAccount;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCusthistPhone;
import com.zallalio.servicejdc.app.info.item_dynaobj.ItemDynaObjValue;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.utilities.CompressionUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.dynaobj.DynaObj;
import com.zallalio.servicejdc.app.widget.dynaobj.DynaObjAdapter;
import com.zallalio.servicejdc.app.widget.dynaobj.DynaObjUtility;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity that adds or edits a customer, either a personal customer or a company with its
 * contacts. Results from sub-pages (location picking, list selection, contact editing and card
 * import) come back through setResultData.
 */
public class custhist_cust_proc extends AppBaseActivity implements FileViewContainer.LocationCallback2 {

    private static final String logTag = custhist_cust_proc.class.getSimpleName();
    private enum emCustPage {
        company,        //客戶公司
        contact,        //客戶聯絡人
        none
    }
    protected enum emEditType {
        personal_add,
        personal_add_custom,
        personal_edit,
        personal_edit_custom,
        company_add,
        company_add_custom,
        company_edit,
        company_edit_custom,
        none
    }


    private Context context;
    private AppMain appMain;
    private WebView webView;
    private Intent launchIntent;
    //page values keyed by emCustPage ordinal
    private HashMap pageValues = new HashMap<>();
    private boolean dirty = false;
    private String custType = "P";
    private int selectedIndex = -1;
    private DynaObjAdapter adapter;
    private List itemList = new ArrayList<>();
    private DynaObj dynaObj;
    private List contactList;
    private boolean autoRotate = true;
    private String cameraFilePath = null;
    private static String cachedSessionKey;
    private InfoItemAppWaterMarkData waterMarkData;
    private ItemMap mapItem;
    /**
     * Set once result 653 is handled, including when reached by falling through from 1550. It is
     * never cleared in this method.
     */
    private boolean isCompanyAddCustom = false;
    /**
     * 暫存新增聯絡人明細, key 為列序號
     */
    private Map contactDetailMap = new HashMap<>();
    private emCustPage currentPage = emCustPage.none;
    private emEditType editType = emEditType.none;
    DialogInterface.OnCancelListener locationCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface di) {
            custhist_cust_proc.this.cancleGetLocation();
        }
    };


    /**
     * Handles the data returned to this page.
     * @param requestCode
     * @param resultCode
     * @param intentData
     */
    private void setResultData(int requestCode, int resultCode, Intent intentData) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "setResultData");
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "setResultData.requestCode=" + requestCode);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "setResultData.resultCode=" + resultCode);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "setResultData.data is null=" + (intentData == null));
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "setResultData.sGetPhotoItemPath=" + cameraFilePath);
        //
        boolean isEmptyData = intentData == null && isEmptyString(cameraFilePath);
        // Nothing is done only when there is no intent and no camera path. A camera result can
        // come back with a null intent while cameraFilePath still holds the photo path, and it
        // must still be processed.
        if (isEmptyData) return;
        // run
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "setResultData2");
        // Result code 99999 is routed to a separate switch, so the same result code can mean
        // different things depending on which request produced it. Result 100 is handled the same
        // way in both branches.
        if (requestCode != 99999) {
            switch (resultCode) {
                // -1 matches Activity.RESULT_OK. Here only the photo request codes (3023, 3021)
                // and the file request code (7002) are acted on, and other request codes fall
                // through silently.
                case -1:
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "setResultData.requestCode=" + Integer.toString(requestCode));
                    if (requestCode == 3023 || requestCode == 3021) {
                        runGetPhotoItem(requestCode, intentData);
                    } else if (requestCode == 7002) {
                        runGetFileItem(intentData);
                    }
                    break;
                case 100:
                    // The location arrives as a serialized ItemMap string. mapItem is cleared
                    // afterwards whether or not a dynaObj was there to receive it.
                    if (intentData != null && intentData.hasExtra("BUNDLE_LOCATION")) {
                        ItemMap map = ItemMap.convStringToItem(intentData.getStringExtra("BUNDLE_LOCATION"));
                        if (dynaObj != null) {
                            boolean bEmpty = isEmptyString(map.getTitle());
                            // A location with an empty title is passed on as null, so dynaObj
                            // clears the location instead of storing an untitled point.
                            if (bEmpty) map = null;
                            dynaObj.applyMapLocation(map);
                        }
                        mapItem = null;
                    }
                    break;
                case 996: {
                    boolean isUserChange = false;
                    if (intentData != null && intentData.hasExtra("BUNDLE_IS_USER_CHANGE")) {
                        isUserChange = intentData.getBooleanExtra("BUNDLE_IS_USER_CHANGE", false);
                    }
                    // On a user change the result is forwarded back up with the same flag, so the
                    // caller also unwinds. Otherwise the page just reloads its data.
                    if (isUserChange) {
                        //使用者切換
                        Intent mIntent = new Intent();
                        Bundle mBundle = new Bundle();
                        mBundle.putBoolean("BUNDLE_IS_USER_CHANGE", isUserChange);
                        mIntent.putExtras(mBundle);
                        goBack(getNowContext(), mIntent, sNowNodeCode, 996);
                    } else {
                        initData();
                    }
                    break;
                }
            }
        } else {
            switch (resultCode) {
                case 100:
                    if (intentData != null && intentData.hasExtra("BUNDLE_LOCATION")) {
                        ItemMap map = ItemMap.convStringToItem(intentData.getStringExtra("BUNDLE_LOCATION"));
                        if (dynaObj != null) {
                            boolean bEmpty = isEmptyString(map.getTitle());
                            if (bEmpty) map = null;
                            dynaObj.applyMapLocation(map);
                        }
                        mapItem = null;
                    }
                    break;
                case 118: {
                    boolean isCompress = false;
                    if (intentData != null && intentData.hasExtra("BUNDLE_IS_COMPRESS")) {
                        isCompress = intentData.getBooleanExtra("BUNDLE_IS_COMPRESS", false);
                    }
                    if (intentData != null && intentData.hasExtra("BUNDLE_SELECT_RETURN")) {
                        String selectReturn = intentData.getStringExtra("BUNDLE_SELECT_RETURN");
                        // If decompression throws an IOException, the error is swallowed and the
                        // still-compressed string is parsed as it is.
                        if (isCompress) {
                            try {
                                selectReturn = CompressionUtility.decompress(selectReturn);
                            } catch (IOException e) {}
                        }
                        List<ItemListData> selectList = ItemListData.convStringToList(selectReturn);
                        // selectedIndex must still hold the row that opened the selector. It is
                        // reset to -1 right after use, so a second result without a new selection
                        // does not reach the same row.
                        dynaObj.setSelectListData(selectedIndex, selectList);
                        selectedIndex = -1;
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                }
                case 1100:
                    if (intentData != null) {
                        runGetFileItem(intentData);
                    }
                    break;
                case 651:
                    // The page is marked as changed before the company contact list is fetched
                    // again from the server.
                    dirty = true;
                    callServerAPI(AppApiUtility.AppAsyncTaskCode.tc_GetCompanyCustContactData, true);
                    break;
                case 650: {
                    String contactJson;
                    // In this branch intentData is dereferenced with no null check, so result 650
                    // is expected to always carry an intent.
                    if (intentData.hasExtra("BUNDLE_DATA")) {
                        contactJson = intentData.getStringExtra("BUNDLE_DATA");
                    } else {
                        contactJson = "";
                    }
                    int rowSnExtra;
                    if (intentData.hasExtra("BUNDLE_ROW_SN")) {
                        rowSnExtra = intentData.getIntExtra("BUNDLE_ROW_SN", -1);
                    } else {
                        rowSnExtra = -1;
                    }
                    // If contactJson is empty, convStringToItem is relied on to return null. The
                    // local contact list is then left untouched.
                    ItemCusthistContact contact = ItemCusthistContact.convStringToItem(contactJson);
                    if (contact != null) {
                        // Imported or edited contacts are marked with set901Error("N") before
                        // being stored.
                        contact.set901Error("N");
                        List currentList = contactList;
                        if (currentList != null && currentList.size() != 0) {
                            boolean found = false;
                            for (int i = 0; i < contactList.size(); i++) {
                                // Contacts are matched by name, ignoring case. The first match is
                                // replaced in place, and if nothing matches the contact is
                                // appended, so each name keeps one entry.
                                if (((ItemCusthistContact) contactList.get(i)).getName()
                                        .equalsIgnoreCase(contact.getName())) {
                                    contactList.set(i, contact);
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                contactList.add(contact);
                            }
                        } else {
                            (contactList = new ArrayList<>()).add(contact);
                        }
                    }
                    // On the company page the contact is written into the stored contact-page
                    // values instead of the visible dynaObj, because the contact page is not
                    // showing.
                    if (currentPage == emCustPage.company) {
                        if (contact == null) {
                            showToast(getString(com.zallalio.servicejdc.app.R.string.empty_contact));
                            break;
                        }
                        // Row numbering example: if the stored rows end with row_sn 4, a new
                        // contact gets row_sn 5. With no stored rows it keeps the default 1.
                        List<ItemDynaObjValue> values = ItemDynaObjValue.convStringToList((String) pageValues.get(emCustPage.contact.ordinal()));
                        int rowSn = 1;
                        // A BUNDLE_ROW_SN of -1, or a missing one, means a new row. Any other
                        // value overwrites that row. If no stored row has that row_sn, nothing is
                        // changed, yet rowSn still becomes rowSnExtra for the detail map below.
                        if (rowSnExtra != -1) {
                            for (ItemDynaObjValue value : values) {
                                if (value.getRow_sn() != rowSnExtra) {
                                    continue;
                                }
                                DynaObjUtility.emDynaObj_SPFieldID contact_data = DynaObjUtility.emDynaObj_SPFieldID.contact_data;
                                value.setItem_id(contact_data.getCode());
                                value.setItem_field_id(contact_data.getCode());
                                value.setItem_value(contactJson);
                                value.setApp_show_value(contactJson);
                                value.setItem_type(ItemDynamicItems.ItemType.asd_field_m);
                                value.setRow_sn(rowSnExtra);
                                value.setIs_app_show_err_icon(false);
                                rowSn = rowSnExtra;
                                break;
                            }
                        } else {
                            ItemDynaObjValue value = new ItemDynaObjValue();
                            DynaObjUtility.emDynaObj_SPFieldID contact_data = DynaObjUtility.emDynaObj_SPFieldID.contact_data;
                            value.setItem_id(contact_data.getCode());
                            value.setItem_field_id(contact_data.getCode());
                            value.setItem_value(contactJson);
                            value.setApp_show_value(contactJson);
                            value.setItem_type(ItemDynamicItems.ItemType.asd_field_m);
                            if (values.size() > 0) {
                                rowSn = 1 + values.get(values.size() - 1).getRow_sn();
                            }
                            value.setRow_sn(rowSn);
                            value.setIs_app_show_err_icon(false);
                            values.add(value);
                        }
                        // Every pending BUNDLE_ADD_CONTACT_DETAIL transaction from
                        // custhist_cust_special_proc is stored under the same row number. If there
                        // are several, the last one wins.
                        for (ItemAppTransation transation : (List<ItemAppTransation>) appMain.getTransationList(custhist_cust_special_proc.class
                                .getSimpleName(), false, 0)) {
                            if (transation.getTid().equalsIgnoreCase("BUNDLE_ADD_CONTACT_DETAIL")) {
                                String tdata = transation.getTdata();
                                contactDetailMap.put(rowSn, tdata);
                            }
                        }
                        // The modified list is serialized back, because the values read above were
                        // only a parsed copy of the stored string.
                        pageValues.put(emCustPage.contact.ordinal(), ItemDynaObjValue.convListToString(values));
                        break;
                    }
                    String itemId = intentData.hasExtra("BUNDLE_ITEM_ID") ? intentData.getStringExtra("BUNDLE_ITEM_ID") : "";
                    // setFieldValue returning false means the target field or row was not found.
                    // In that case only a parameter-error toast is shown.
                    if (dynaObj.setFieldValue(itemId, contactJson, contactJson, rowSnExtra)) {
                        for (ItemDynaObjValue value : (List<ItemDynaObjValue>) dynaObj.getValueList()) {
                            if (value.getRow_sn() == rowSnExtra) {
                                value.setIs_app_show_err_icon(false);
                                break;
                            }
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        for (ItemAppTransation transation : (List<ItemAppTransation>) appMain.getTransationList(custhist_cust_special_proc.class
                                .getSimpleName(), false, 0)) {
                            if (transation.getTid().equalsIgnoreCase("BUNDLE_ADD_CONTACT_DETAIL")) {
                                String tdata = transation.getTdata();
                                List fieldValues = dynaObj.getFieldValueList(false);
                                // The detail is keyed by the last field row's row_sn, or by 1 when
                                // dynaObj has no field values.
                                int lastRowSn = fieldValues.size() > 0
                                        ? ((ItemDynaObjValue) fieldValues.get(fieldValues.size() - 1)).getRow_sn() : 1;
                                contactDetailMap.put(lastRowSn, tdata);
                            }
                        }
                        break;
                    }
                    showToast(getResources().getString(com.zallalio.servicejdc.app.R.string.err_msg_param_error));
                    break;
                }
                case 1550: {
                    // 1550 first applies a selection exactly as 118 does, then deliberately
                    // continues into 653 below.
                    boolean isCompress = intentData != null && intentData.hasExtra("BUNDLE_IS_COMPRESS")
                            ? intentData.getBooleanExtra("BUNDLE_IS_COMPRESS", false) : false;
                    if (intentData != null && intentData.hasExtra("BUNDLE_SELECT_RETURN")) {
                        String selectReturn = intentData.getStringExtra("BUNDLE_SELECT_RETURN");
                        if (isCompress) {
                            try {
                                selectReturn = CompressionUtility.decompress(selectReturn);
                            } catch (IOException e) {}
                        }
                        List<ItemListData> selectList = ItemListData.convStringToList(selectReturn);
                        dynaObj.setSelectListData(selectedIndex, selectList);
                        selectedIndex = -1;
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                // fall through: the returned card data is imported as well
                case 653: {
                    // This flag is set even when intentData is null and nothing is imported.
                    isCompanyAddCustom = true;
                    if (intentData != null) {
                        List<ItemListData> dataList = new ArrayList<>();
                        ItemMap map;
                        // The map is optional. Without it, a personal address gets no coordinates,
                        // and company latitude and longitude are cleared to empty strings.
                        if (intentData.hasExtra("BUNDLE_MAP")) {
                            String mapJson = intentData.getStringExtra("BUNDLE_MAP");
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag,
                                    "sMap =" + mapJson);
                            map = ItemMap.convStringToItem(mapJson);
                        } else {
                            map = null;
                        }
                        if (intentData.hasExtra("BUNDLE_DATA")) {
                            dataList = ItemListData.convStringToList(intentData.getStringExtra("BUNDLE_DATA"));
                        }
                        // An empty or unparsable BUNDLE_DATA skips the whole import, including the
                        // success toast.
                        if (dataList != null && dataList.size() > 0) {
                            ItemCusthistContact contact = new ItemCusthistContact();
                            ItemCusthistPhone phone = new ItemCusthistPhone();
                            ItemCusthistAddress address = new ItemCusthistAddress();
                            ItemCusthistEAccount account = new ItemCusthistEAccount();
                            // Any custType other than "C", compared ignoring case, takes the
                            // personal path. The default "P" does as well.
                            if (!isStringEqualsIgnoreCase(custType, "C")) {
                                for (ItemListData data : dataList) {
                                    // Name and mobile phone go straight into row 0 of their
                                    // fields. Tel, address and e-mail are first collected into
                                    // objects, so they can be checked for duplicates before being
                                    // added as new rows.
                                    if (isStringEqualsIgnoreCase(data.getKey(), ItemChatgpt.JsonKey.name.name())) {
                                        dynaObj.setFieldValue(DynaObjUtility.emPersonalDynaField.name.getField_code(),
                                                data.getShowData(), data.getShowData(), 0);
                                        continue;
                                    }
                                    if (isStringEqualsIgnoreCase(data.getKey(), ItemChatgpt.JsonKey.mobile_phone.name())) {
                                        dynaObj.setFieldValue(DynaObjUtility.emPersonalDynaField.mobile_phone.getField_code(),
                                                data.getShowData(), data.getShowData(), 0);
                                        continue;
                                    }
                                    if (isStringEqualsIgnoreCase(data.getKey(), ItemChatgpt.JsonKey.tel.name())) {
                                        phone.setType(getResources()
                                                .getString(com.zallalio.servicejdc.app.R.string.cust_type_default_key));
                                        phone.setIspublic("Y");
                                        phone.setPhone_number(data.getShowData());
                                        continue;
                                    }
                                    if (isStringEqualsIgnoreCase(data.getKey(), ItemChatgpt.JsonKey.address_road.name())) {
                                        address.setType(getResources()
                                                .getString(com.zallalio.servicejdc.app.R.string.cust_type_default_key));
                                        address.setIspublic("Y");
                                        address.setAddress_road(data.getShowData());
                                        if (map != null) {
                                            address.setAddress_lat(map.getLat());
                                            address.setAddress_lng(map.getLng());
                                        }
                                        continue;
                                    }
                                    // If a key appears more than once, later entries overwrite the
                                    // earlier values in phone, address and account.
                                    String key = data.getKey();
                                    ItemChatgpt.JsonKey emailKey = ItemChatgpt.JsonKey.Email;
                                    if (isStringEqualsIgnoreCase(key, emailKey.name())) {
                                        account.setType(emailKey.name());
                                        account.setIspublic("Y");
                                        account.setE_account_id(data.getShowData());
                                    }
                                }
                                // skip phone, address and account that already exist
                                for (ItemDynaObjValue value : (List<ItemDynaObjValue>) dynaObj.getFieldValueList(false)) {
                                    // The scan stops early once all three candidates have been
                                    // dropped as duplicates.
                                    if (phone == null && address == null && account == null) {
                                        break;
                                    }
                                    // A candidate is dropped when an existing row of the same
                                    // field holds the same number, road or account id, ignoring
                                    // case.
                                    if (isStringEqualsIgnoreCase(value.getItem_id(),
                                            DynaObjUtility.emPersonalDynaField.tel.getField_code()) && phone != null) {
                                        ItemCusthistPhone oldPhone = ItemCusthistPhone.convStringToItem(value.getItem_value());
                                        if (oldPhone != null && isStringEqualsIgnoreCase(oldPhone.getPhone_number(),
                                                phone.getPhone_number())) {
                                            phone = null;
                                        }
                                        continue;
                                    }
                                    if (isStringEqualsIgnoreCase(value.getItem_id(),
                                            DynaObjUtility.emPersonalDynaField.address_road.getField_code())
                                            && address != null) {
                                        ItemCusthistAddress oldAddress = ItemCusthistAddress.convStringToItem(value.getItem_value());
                                        if (oldAddress != null && isStringEqualsIgnoreCase(oldAddress.getAddress_road(),
                                                address.getAddress_road())) {
                                            address = null;
                                        }
                                        continue;
                                    }
                                    if (isStringEqualsIgnoreCase(value.getItem_id(),
                                            DynaObjUtility.emPersonalDynaField.account.getField_code())
                                            && account != null) {
                                        ItemCusthistEAccount oldAccount = ItemCusthistEAccount.convStringToItem(value.getItem_value());
                                        if (oldAccount != null && isStringEqualsIgnoreCase(oldAccount.getE_account_id(),
                                                account.getE_account_id())) {
                                            account = null;
                                        }
                                    }
                                }
                                // Row -1 asks setFieldValue for a new row. A candidate with an
                                // empty value is never added, even if it was not a duplicate.
                                if (phone != null && !isEmptyString(phone.getPhone_number())) {
                                    String phoneJson = ItemCusthistPhone.convItemToString(phone);
                                    dynaObj.setFieldValue(DynaObjUtility.emPersonalDynaField.tel.getField_code(), phoneJson, phoneJson, -1);
                                }
                                if (address != null && !isEmptyString(address.getAddress_road())) {
                                    String addressJson = ItemCusthistAddress.convItemToString(address);
                                    dynaObj.setFieldValue(DynaObjUtility.emPersonalDynaField.address_road.getField_code(), addressJson, addressJson, -1);
                                }
                                if (account != null && !isEmptyString(account.getE_account_id())) {
                                    String accountJson = ItemCusthistEAccount.convItemToString(account);
                                    dynaObj.setFieldValue(DynaObjUtility.emPersonalDynaField.account.getField_code(), accountJson, accountJson, -1);
                                }
                            } else {
                                // contactData stays empty unless a contact is built. In that case
                                // setCustomContactData below receives an empty string and row -1.
                                String contactData = "";
                                List<ItemDynaObjValue> otherPageValues;
                                // Company fields that belong to the page not showing are edited in
                                // that page's stored values. Fields for the visible page go
                                // through dynaObj.
                                if (currentPage == emCustPage.contact) {
                                    otherPageValues = ItemDynaObjValue.convStringToList((String) pageValues.get(emCustPage.company.ordinal()));
                                } else {
                                    otherPageValues = ItemDynaObjValue.convStringToList((String) pageValues.get(emCustPage.contact.ordinal()));
                                }
                                for (ItemListData data : dataList) {
                                    if (isStringEqualsIgnoreCase(data.getKey(), ItemChatgpt.JsonKey.company_name.name())) {
                                        if (currentPage == emCustPage.contact) {
                                            if (otherPageValues != null) {
                                                for (ItemDynaObjValue value : otherPageValues) {
                                                    if (isStringEqualsIgnoreCase(value.getItem_id(),
                                                            DynaObjUtility.emCompanyDynaField.name.getField_code())) {
                                                        value.setItem_value(data.getShowData());
                                                        value.setApp_show_value(data.getShowData());
                                                        // Only the first stored row with the company name
                                                        // field id is updated.
                                                        break;
                                                    }
                                                }
                                            }
                                            continue;
                                        }
                                        dynaObj.setFieldValue(DynaObjUtility.emCompanyDynaField.name.getField_code(), data.getShowData(),
                                                data.getShowData(), 0);
                                        continue;
                                    }
                                    if (isStringEqualsIgnoreCase(data.getKey(), ItemChatgpt.JsonKey.name.name())) {
                                        contact.setName(data.getShowData());
                                        continue;
                                    }
                                    if (isStringEqualsIgnoreCase(data.getKey(), ItemChatgpt.JsonKey.mobile_phone.name())) {
                                        contact.setMobile_phone(data.getShowData());
                                        continue;
                                    }
                                    if (isStringEqualsIgnoreCase(data.getKey(), ItemChatgpt.JsonKey.tel.name())) {
                                        // The card's tel is written to the company tel field and
                                        // also kept as the contact's phone.
                                        if (currentPage == emCustPage.contact) {
                                            if (otherPageValues != null) {
                                                for (ItemDynaObjValue value : otherPageValues) {
                                                    if (isStringEqualsIgnoreCase(value.getItem_id(),
                                                            DynaObjUtility.emCompanyDynaField.tel.getField_code())) {
                                                        value.setItem_value(data.getShowData());
                                                        value.setApp_show_value(data.getShowData());
                                                        break;
                                                    }
                                                }
                                            }
                                        } else {
                                            dynaObj.setFieldValue(DynaObjUtility.emCompanyDynaField.tel.getField_code(),
                                                    data.getShowData(), data.getShowData(), 0);
                                        }
                                        phone.setType(getResources()
                                                .getString(com.zallalio.servicejdc.app.R.string.cust_type_default_key));
                                        phone.setIspublic("Y");
                                        phone.setPhone_number(data.getShowData());
                                        continue;
                                    }
                                    if (isStringEqualsIgnoreCase(data.getKey(), ItemChatgpt.JsonKey.fax.name())) {
                                        if (currentPage == emCustPage.contact) {
                                            if (otherPageValues != null) {
                                                for (ItemDynaObjValue value : otherPageValues) {
                                                    if (isStringEqualsIgnoreCase(value.getItem_id(),
                                                            DynaObjUtility.emCompanyDynaField.fax.getField_code())) {
                                                        value.setItem_value(data.getShowData());
                                                        value.setApp_show_value(data.getShowData());
                                                        break;
                                                    }
                                                }
                                            }
                                            continue;
                                        }
                                        dynaObj.setFieldValue(DynaObjUtility.emCompanyDynaField.fax.getField_code(), data.getShowData(),
                                                data.getShowData(), 0);
                                        continue;
                                    }
                                    if (isStringEqualsIgnoreCase(data.getKey(), ItemChatgpt.JsonKey.taxid.name())) {
                                        if (currentPage == emCustPage.contact) {
                                            if (otherPageValues != null) {
                                                for (ItemDynaObjValue value : otherPageValues) {
                                                    if (isStringEqualsIgnoreCase(value.getItem_id(),
                                                            DynaObjUtility.emCompanyDynaField.taxid.getField_code())) {
                                                        value.setItem_value(data.getShowData());
                                                        value.setApp_show_value(data.getShowData());
                                                        break;
                                                    }
                                                }
                                            }
                                            continue;
                                        }
                                        dynaObj.setFieldValue(DynaObjUtility.emCompanyDynaField.taxid.getField_code(),
                                                data.getShowData(), data.getShowData(), 0);
                                        continue;
                                    }
                                    if (isStringEqualsIgnoreCase(data.getKey(), ItemChatgpt.JsonKey.address_road.name())) {
                                        if (currentPage == emCustPage.contact) {
                                            if (otherPageValues != null) {
                                                for (ItemDynaObjValue value : otherPageValues) {
                                                    if (isStringEqualsIgnoreCase(value.getItem_id(),
                                                            DynaObjUtility.emCompanyDynaField.address_road.getField_code())) {
                                                        value.setItem_value(data.getShowData());
                                                        value.setApp_show_value(data.getShowData());
                                                        // Inside the stored-values loop, continue moves to
                                                        // the next stored value, so road, latitude and
                                                        // longitude rows can all be updated in a single
                                                        // pass.
                                                        continue;
                                                    }
                                                    if (isStringEqualsIgnoreCase(value.getItem_id(),
                                                            DynaObjUtility.emCompanyDynaField.location_lat.getField_code())) {
                                                        if (map != null) {
                                                            value.setItem_value(map.getLat());
                                                            value.setApp_show_value(map.getLat());
                                                            continue;
                                                        }
                                                        // Without a map, any stored coordinates are cleared
                                                        // so they cannot stay attached to the new road.
                                                        value.setItem_value("");
                                                        value.setApp_show_value("");
                                                        continue;
                                                    }
                                                    if (isStringEqualsIgnoreCase(value.getItem_id(),
                                                            DynaObjUtility.emCompanyDynaField.location_lng.getField_code())) {
                                                        if (map != null) {
                                                            value.setItem_value(map.getLng());
                                                            value.setApp_show_value(map.getLng());
                                                            continue;
                                                        }
                                                        value.setItem_value("");
                                                        value.setApp_show_value("");
                                                    }
                                                }
                                            }
                                            continue;
                                        }
                                        dynaObj.setFieldValue(DynaObjUtility.emCompanyDynaField.address_road.getField_code(),
                                                data.getShowData(), data.getShowData(), 0);
                                        if (map != null) {
                                            dynaObj.setFieldValue(DynaObjUtility.emCompanyDynaField.location_lat.getField_code(),
                                                    map.getLat(), map.getLat(), 0);
                                            dynaObj.setFieldValue(DynaObjUtility.emCompanyDynaField.location_lng.getField_code(),
                                                    map.getLng(), map.getLng(), 0);
                                            continue;
                                        }
                                        dynaObj.setFieldValue(DynaObjUtility.emCompanyDynaField.location_lat.getField_code(), "", "", 0);
                                        dynaObj.setFieldValue(DynaObjUtility.emCompanyDynaField.location_lng.getField_code(), "", "", 0);
                                        continue;
                                    }
                                    String key = data.getKey();
                                    ItemChatgpt.JsonKey emailKey = ItemChatgpt.JsonKey.Email;
                                    if (isStringEqualsIgnoreCase(key, emailKey.name())) {
                                        account.setType(emailKey.name());
                                        account.setIspublic("Y");
                                        account.setE_account_id(data.getShowData());
                                    }
                                }
                                int editRowSn = -1;
                                // A contact is only created or merged when both a name and a tel
                                // were imported. A mobile phone alone does not count.
                                if (!isEmptyString(contact.getName()) && !isEmptyString(phone.getPhone_number())) {
                                    if (currentPage == emCustPage.contact) {
                                        // merge into an existing contact with the same name
                                        for (ItemDynaObjValue value : (List<ItemDynaObjValue>) dynaObj.getFieldValueList(false)) {
                                            ItemCusthistContact oldContact = ItemCusthistContact.convStringToItem(value.getItem_value());
                                            if (!isStringEqualsIgnoreCase(oldContact.getName(), contact.getName())) {
                                                continue;
                                            }
                                            oldContact.setMobile_phone(contact.getMobile_phone());
                                            if (oldContact.getPhones() != null) {
                                                for (ItemCusthistPhone oldPhone : oldContact.getPhones()) {
                                                    if (isStringEqualsIgnoreCase(oldPhone.getPhone_number(),
                                                            phone.getPhone_number())) {
                                                        phone = null;
                                                        break;
                                                    }
                                                }
                                            }
                                            if (phone != null && !isEmptyString(phone.getPhone_number())) {
                                                List<ItemCusthistPhone> phones = oldContact.getPhones();
                                                if (phones == null) {
                                                    phones = new ArrayList<>();
                                                }
                                                phones.add(phone);
                                                oldContact.setPhones(phones);
                                            }
                                            if (oldContact.getE_accounts() != null) {
                                                for (ItemCusthistEAccount oldAccount : oldContact.getE_accounts()) {
                                                    if (isStringEqualsIgnoreCase(oldAccount.getE_account_id(),
                                                            account.getE_account_id())) {
                                                        account = null;
                                                        break;
                                                    }
                                                }
                                            }
                                            if (account != null && !isEmptyString(account.getE_account_id())) {
                                                List<ItemCusthistEAccount> e_accounts = oldContact.getE_accounts();
                                                if (e_accounts == null) {
                                                    e_accounts = new ArrayList<>();
                                                }
                                                e_accounts.add(account);
                                                oldContact.setE_accounts(e_accounts);
                                            }
                                            contactData = ItemCusthistContact.convItemToString(oldContact);
                                            // In company_add_custom mode the merged contact is not
                                            // written here. Only its row is remembered, and it is
                                            // handed to setCustomContactData.
                                            if (editType == emEditType.company_add_custom) {
                                                editRowSn = value.getRow_sn();
                                            } else {
                                                dynaObj.setFieldValue(DynaObjUtility.emDynaObj_SPFieldID.contact_data.getCode(), contactData, contactData,
                                                        value.getRow_sn());
                                            }
                                            // Setting contact to null marks that a merge happened,
                                            // so the new-contact branch below is skipped.
                                            contact = null;
                                            break;
                                        }
                                        if (contact != null) {
                                            if (phone != null && !isEmptyString(phone.getPhone_number())) {
                                                List<ItemCusthistPhone> phones = contact.getPhones();
                                                if (phones == null) {
                                                    phones = new ArrayList<>();
                                                }
                                                phones.add(phone);
                                                contact.setPhones(phones);
                                            }
                                            if (account != null && !isEmptyString(account.getE_account_id())) {
                                                List<ItemCusthistEAccount> e_accounts = contact.getE_accounts();
                                                if (e_accounts == null) {
                                                    e_accounts = new ArrayList<>();
                                                }
                                                e_accounts.add(account);
                                                contact.setE_accounts(e_accounts);
                                            }
                                            contactData = ItemCusthistContact.convItemToString(contact);
                                            // Row -1 appends a new contact row to the visible
                                            // page. In company_add_custom mode the row is left to
                                            // setCustomContactData instead.
                                            if (editType != emEditType.company_add_custom) {
                                                dynaObj.setFieldValue(DynaObjUtility.emDynaObj_SPFieldID.contact_data.getCode(), contactData, contactData,
                                                        -1);
                                            }
                                        }
                                    } else {
                                        // merge into an existing contact with the same name
                                        for (ItemDynaObjValue value : otherPageValues) {
                                            ItemCusthistContact oldContact = ItemCusthistContact.convStringToItem(value.getItem_value());
                                            if (!isStringEqualsIgnoreCase(oldContact.getName(), contact.getName())) {
                                                continue;
                                            }
                                            oldContact.setMobile_phone(contact.getMobile_phone());
                                            if (oldContact.getPhones() != null) {
                                                for (ItemCusthistPhone oldPhone : oldContact.getPhones()) {
                                                    if (isStringEqualsIgnoreCase(oldPhone.getPhone_number(),
                                                            phone.getPhone_number())) {
                                                        phone = null;
                                                        break;
                                                    }
                                                }
                                            }
                                            if (phone != null && !isEmptyString(phone.getPhone_number())) {
                                                List<ItemCusthistPhone> phones = oldContact.getPhones();
                                                if (phones == null) {
                                                    phones = new ArrayList<>();
                                                }
                                                phones.add(phone);
                                                oldContact.setPhones(phones);
                                            }
                                            if (oldContact.getE_accounts() != null) {
                                                for (ItemCusthistEAccount oldAccount : oldContact.getE_accounts()) {
                                                    if (isStringEqualsIgnoreCase(oldAccount.getE_account_id(),
                                                            account.getE_account_id())) {
                                                        account = null;
                                                        break;
                                                    }
                                                }
                                            }
                                            if (account != null && !isEmptyString(account.getE_account_id())) {
                                                List<ItemCusthistEAccount> e_accounts = oldContact.getE_accounts();
                                                if (e_accounts == null) {
                                                    e_accounts = new ArrayList<>();
                                                }
                                                e_accounts.add(account);
                                                oldContact.setE_accounts(e_accounts);
                                            }
                                            contactData = ItemCusthistContact.convItemToString(oldContact);
                                            if (editType == emEditType.company_add_custom) {
                                                editRowSn = value.getRow_sn();
                                            } else {
                                                // Only item_value is updated on a merged stored row.
                                                // app_show_value keeps its previous text.
                                                value.setItem_value(contactData);
                                            }
                                            contact = null;
                                            break;
                                        }
                                        if (contact != null) {
                                            if (phone != null && !isEmptyString(phone.getPhone_number())) {
                                                List<ItemCusthistPhone> phones = contact.getPhones();
                                                if (phones == null) {
                                                    phones = new ArrayList<>();
                                                }
                                                phones.add(phone);
                                                contact.setPhones(phones);
                                            }
                                            if (account != null && !isEmptyString(account.getE_account_id())) {
                                                List<ItemCusthistEAccount> e_accounts = contact.getE_accounts();
                                                if (e_accounts == null) {
                                                    e_accounts = new ArrayList<>();
                                                }
                                                e_accounts.add(account);
                                                contact.setE_accounts(e_accounts);
                                            }
                                            contactData = ItemCusthistContact.convItemToString(contact);
                                            ItemDynaObjValue value = new ItemDynaObjValue();
                                            DynaObjUtility.emDynaObj_SPFieldID contact_data = DynaObjUtility.emDynaObj_SPFieldID.contact_data;
                                            value.setItem_id(contact_data.getCode());
                                            value.setItem_field_id(contact_data.getCode());
                                            value.setItem_value(contactData);
                                            value.setApp_show_value(contactData);
                                            value.setItem_type(ItemDynamicItems.ItemType.asd_field_m);
                                            // The new row_sn is the row count plus one. For
                                            // example, three stored rows give row_sn 4, regardless
                                            // of the last row's actual row_sn.
                                            value.setRow_sn(otherPageValues.size() + 1);
                                            if (editType != emEditType.company_add_custom) {
                                                otherPageValues.add(value);
                                            }
                                        }
                                    }
                                }
                                // The parsed copy of the page not showing is written back to
                                // pageValues unless company_add_custom is active. In that mode the
                                // contact goes only through setCustomContactData.
                                if (currentPage == emCustPage.contact) {
                                    if (editType == emEditType.company_add_custom) {
                                        setCustomContactData(DynaObjUtility.emDynaObj_SPFieldID.contact_data.getCode(), contactData, editRowSn);
                                    } else {
                                        pageValues.put(emCustPage.company.ordinal(), ItemDynaObjValue.convListToString(otherPageValues));
                                    }
                                } else if (editType == emEditType.company_add_custom) {
                                    setCustomContactData(DynaObjUtility.emDynaObj_SPFieldID.contact_data.getCode(), contactData, editRowSn);
                                } else {
                                    pageValues.put(emCustPage.contact.ordinal(), ItemDynaObjValue.convListToString(otherPageValues));
                                }
                            }
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            // The success toast is shown whenever the card data was not empty,
                            // even if every field turned out to be a duplicate.
                            showToast(getResources().getString(com.zallalio.servicejdc.app.R.string.update_success));
                        }
                    }
                    break;
                }
            }
        }
        // launchIntent is cleared after every handled result, so a stale launch intent is not
        // reused.
        launchIntent = null;
    }
}
