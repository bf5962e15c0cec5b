package com.zallalio.servicejdc.app.custhist;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import androidx.core.content.FileProvider;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoDeleteCompanyCustContactData;
import com.zallalio.servicejdc.app.info.InfoGetCompanyCustContactData;
import com.zallalio.servicejdc.app.info.InfoGetCompanyCustDetail;
import com.zallalio.servicejdc.app.info.InfoGetCompanyCustDetail2;
import com.zallalio.servicejdc.app.info.InfoGetPersonalCustDetail;
import com.zallalio.servicejdc.app.info.InfoGetPersonalCustDetail2;
import com.zallalio.servicejdc.app.info.InfoUpdCompanyCustCompData;
import com.zallalio.servicejdc.app.info.InfoUpdCompanyCustDetail2;
import com.zallalio.servicejdc.app.info.InfoUpdPersonalCustDetail;
import com.zallalio.servicejdc.app.info.InfoUpdPersonalCustDetail2;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item.ItemAssignList;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCusthistCompanyCustData;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCusthistContact;
import com.zallalio.servicejdc.app.info.item_custhist.ItemPersonalCustData;
import com.zallalio.servicejdc.app.info.item_dynaobj.ItemDynaObjValue;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncCall;
import com.zallalio.servicejdc.app.schedule.schedule_jobadd_assign_user;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.dynaobj.DynaObj;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public class custhist_cust_proc extends AppBaseActivity implements FileViewContainer.LocationCallback2 {
    private static final String logTag;

    private enum NowActionStatus {
        getPersonalCustDetail,              // 取得客戶明細資料
        updPersonalCustDetail,              // 更新客戶明細欄位資料
        getPersonalCustDetail2,             // 取得客戶新增/修改明細資料
        updPersonalCustDetail2,             // 更新客戶新增/修改明細欄位資料
        getCompanyCustDetail,               // 取得法人客戶公司資料
        updCompanyCustCompData,             // 更新法人客戶公司資料欄位
        getCompanyCustDetail2,              // 取得法人客戶公司新增/修改明細資料
        updCompanyCustDetail2,              // 更新法人客戶公司新增/修改明細欄位資料
        getCompanyCustContactData,          // 取得法人客戶聯絡人列表
        updCompanyCustContactData,          // 更新法人客戶聯絡人
        deleteCompanyCustContactData,       // 刪除法人客戶聯絡人
        getUser,                            // 登入逾時取得重登
        get_Location,                       // 取得定位
        send_image,                         // 傳送圖
        send_file,                          // 傳送檔
        none                                // 無
    }

    protected enum emEditType {
        personal_add,           // 個人新增模式
        personal_add_custom,    // 無資料的個人新增模式
        personal_edit,          // 個人修改模式
        personal_edit_custom,   // 無資料的個人修改模式
        company_add,            // 法人新增模式(公司)
        company_add_custom,     // 無資料的法人新增模式(聯絡人)
        company_edit,           // 法人修改模式(公司)
        company_edit_custom,    // 無資料的法人修改模式(聯絡人)
        none;                   // 未定義
    }                               // 編輯類別(可擇一)

    // 客戶選單項
    private enum emCustPage {
        company,    //基本資料
        contact,    //聯絡人資料
        none;
    }

    private AppMain appMain;

    private Context context;

    private DynaObj dynaObj;

    private List assignUsers;                        // 選取用戶集合
    private List assignItems;                        // 選取用戶選單集合
    private AppAsyncCall asyncCall;                  // Async類別
    private ItemPersonalCustData personalCustData;  //客戶明細資料
    private InfoGetPersonalCustDetail2 personalCustDetail;   // 客戶修改明細資料
    private ItemCusthistCompanyCustData companyCustData;  //法人客戶公司資料
    private InfoGetCompanyCustDetail2 companyCustDetail; // 法人客戶修改明細資料
    private List contactList;                              // 法人客戶聯絡人List資訊
    private Dialog loadingDialog;                    // loading圖示
    private List companyContactList;                 // 法人客戶聯絡人選單下拉項集合

    private HashMap pageValues = new HashMap();     // 頁面資料集合

    private boolean dirty = false;                  // 有無更新資料

    private String custCode = "";
    private int selectedIndex = -1;
    private boolean isSetDefault = false;           // 是否執行預設事件

    private List assignGroups = new ArrayList<>();
    private List projectItems = new ArrayList<>();
    private List dynaList = new ArrayList();
    private boolean isCompanyAddCustom = false;

    private CountDownLatch loadLatch;
    private boolean isCancelled = false;
    private AtomicBoolean completionFired = new AtomicBoolean(false);

    private NowActionStatus nowAction = NowActionStatus.none;

    private custhist_cust_proc.emEditType editType = emEditType.none;

    private String cachedValue = "";

    private void launchAssignPicker(int index) {
        // The single-choice test reads the item at selectedIndex, but the prior selection is read
        // from index. Callers must set selectedIndex before calling.
        ItemDynaObjValue itemDynaObjValue = dynaObj.getShownValue(selectedIndex);
        boolean isSingle = false;

        if (itemDynaObjValue != null && itemDynaObjValue.getItem_type() == ItemDynamicItems.ItemType.RadioBox)  // 單選
            isSingle = true;

        loadUserListItems();

        // Codes are wrapped in strDOT on both sides so that matching is exact. For example, with
        // the stored value "A1" wrapped in strDOT, code "A" does not match because its delimiter
        // falls right after "A", not after "1".
        String strChkList = "";
        // In single-choice mode strChkList stays empty, so every item starts unselected.
        if (!isSingle) {
            itemDynaObjValue = dynaObj.getShownValue(index);
            if (itemDynaObjValue != null && isEmptyString(itemDynaObjValue.getItem_value()) == false)
                strChkList = AppConfig.strDOT + itemDynaObjValue.getItem_value() + AppConfig.strDOT;
        }

        // assignItems is dereferenced here before the null check below, so loadUserListItems must
        // leave it non-null.
        for (int i = 0; i < assignItems.size(); i++) {
            String strCode = AppConfig.strDOT + ((ItemListData) assignItems.get(i)).getKey() + AppConfig.strDOT;
            ((ItemListData) assignItems.get(i)).setIsSelect(strChkList.contains(strCode));
        }

        if (assignItems == null || assignItems.size() == 0) {
            showToast(getResources().getString(R.string.schedule_Detail_msg_query_nodata), Gravity.CENTER, true);
            // Resetting selectedIndex to -1 marks that no picker result is expected.
            selectedIndex = -1;
        } else {
            List temp_assignUsers = convertToAssignList(assignUsers);
            String strTitle = getResources().getString(R.string.attend_schedule_query_hr);
            String actName = schedule_jobadd_assign_user.TAG;
            // The old cache for the next activity level is cleared before the new lists are
            // stored, so stale selections never reach the picker.
            appMain.removeCacheDataByType(actName, false, iActivityLevelNext);

            Intent it = new Intent();
            List items = new ArrayList();
            items.add(appMain.createTransaction("BUNDLE_ItemAssignList", ItemAssignList.convListToString(temp_assignUsers)));
            items.add(appMain.createTransaction("BUNDLE_ItemListData_Assign", ItemListData.convListToString(assignItems)));
            items.add(appMain.createTransaction("BUNDLE_ItemListData_GROUP", ItemListData.convListToString(assignGroups)));
            items.add(appMain.createTransaction("BUNDLE_ItemListData_PROJECT", ItemListData.convListToString(projectItems)));
            appMain.setCacheDataByTypeWithAlarm(actName, items, false, iActivityLevelNext);

            Bundle data = new Bundle();
            data.putString("BUNDLE_ActivityTitle", strTitle);
            data.putBoolean("BUNDLE_IsSingle", isSingle);
            data.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);

            it.putExtras(data);
            it.setClass(context, schedule_jobadd_assign_user.class);
            // 加入callback會回傳的Activity
            getResultLauncher.launch(it);
        }
    }

    // 開啟檔案顯示於webview畫面
    private String openAttachFile(Context context, ItemAppFile add, String strType) {

        String strMsg = "";
        try {
            String strFile = ImageFileUtility.getFilePathInCache(context, add.getFile_id(), add.getFile_name());

            String strTmp = strFile.toLowerCase();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            File file = new File(strFile);
            // 文件不存在
            if (!file.exists())
                return context.getString(R.string.err_msg_FileAttachNotExist);

            Uri uri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // 文件經由fileProvider開啟
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(this, "com.zallalio.servicejdc.app.fileprovider", file);
            } else
                uri = Uri.fromFile(file);

            // If no type is given, the MIME type is inferred from the lower-cased file path.
            if (isEmptyString(strType))
                strType = getFileType(strTmp).getType();
            intent.setDataAndType(uri, strType);
            startActivity(intent);
        } catch (ActivityNotFoundException anf) {
            //找不到程式
            strMsg = context.getString(R.string.err_msg_FileAttachNoApp);
        } catch (Exception ex) {
            strMsg = context.getString(R.string.err_msg_FileAttachOpen) + "\n" + ex.getMessage();
        }
        return strMsg;
    }

    private void procApiReturn(AppApiUtility.AppAsyncTaskCode key, ItemAppStatus rt) {
        // nowAction is reset before dispatch so that only the "-2" branch can leave a step
        // pending.
        nowAction = NowActionStatus.none;

        // A null rt skips all UI handling and leaves the loading dialog open, but the latch below
        // is still counted down.
        if (rt != null) {
            if (isStringEqualsIgnoreCase(rt.getStatus(), "0")) {

                // 拉到 UI thread 執行
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Once the screen is cancelled, success results are not applied to the
                        // view, but closeLoading still runs so the loading dialog never stays
                        // open.
                        if (!isCancelled) {
                            switch (key) {
                                case tc_Get_PersonalCustDetail:
                                    dynaObj.setPersonalCustData(personalCustData, null);
                                    break;
                                case tc_GetPersonalCustDetail2:
                                    if (editType == emEditType.personal_add_custom)
                                        dynaObj.setPersonalCustDetail2(personalCustDetail, true, null);
                                    else
                                        dynaObj.setPersonalCustDetail2(personalCustDetail, false, null);
                                    break;
                                case tc_UpdPersonalCustDetail:
                                    showToast(rt.getMsg());
                                    dirty = true;
                                    goBack();
                                    break;
                                case tc_GetCompanyCustDetail:
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "procApiReturn.tc_GetCompanyCustDetail.setTab");
                                    setTab(emCustPage.company);
                                    break;
                                case tc_GetCompanyCustDetail2:
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "procApiReturn.tc_GetCompanyCustDetail2.setTab");
                                    // isSetDefault asks the company tab to run its default event,
                                    // and this happens only in the add-contact custom mode.
                                    if (editType == emEditType.company_add_custom)
                                        isSetDefault = true;
                                    setTab(emCustPage.company);
                                    break;
                                case tc_UpdCompanyCustCompData:
                                    showToast(rt.getMsg());
                                    dirty = true;
                                    goBack();
                                    break;
                                case tc_UpdCompanyCustDetail2:
                                    showToast(rt.getMsg());
                                    dirty = true;
                                    goBack();
                                    // 接續處理聯絡人資料
                                case tc_GetCompanyCustContactData:
                                    // In company_add_custom mode an empty contact dropdown means
                                    // it cannot proceed. The contact list is requested again and
                                    // an error dialog is shown with the second argument true.
                                    if (editType == emEditType.company_add_custom &&
                                            (companyContactList == null || companyContactList.size() == 0)) {
                                        callServerAPI(AppApiUtility.AppAsyncTaskCode.tc_GetCompanyCustContactData, true);
                                        showErrorDialog(getString(key.getErrMsg()), true);
                                    } else if (isCompanyAddCustom == false) {
                                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "QQQQ procApiReturn.tc_GetCompanyCustContactData.setTab");
                                        setTab(emCustPage.contact);
                                    } else
                                        isCompanyAddCustom = false;
                                    break;
                                case tc_DeleteCompanyCustContactData:
                                    showToast(rt.getMsg());
                                    dirty = true;
                                    callServerAPI(AppApiUtility.AppAsyncTaskCode.tc_GetCompanyCustContactData, true);
                                    break;
                                case tc_UpdPersonalCustDetail2:
                                    showToast(rt.getMsg());
                                    dirty = true;
                                    goBack();
                                    break;
                            }
                        }
                        closeLoading();
                    }
                });
            } else if (isStringEqualsIgnoreCase(rt.getStatus(), "-2")) {

                switch (key) {
                    case tc_Get_PersonalCustDetail:
                        nowAction = NowActionStatus.getPersonalCustDetail;
                        break;
                    case tc_UpdPersonalCustDetail:
                        nowAction = NowActionStatus.updPersonalCustDetail;
                        break;
                    case tc_GetPersonalCustDetail2:
                        nowAction = NowActionStatus.getPersonalCustDetail2;
                        break;
                    case tc_GetCompanyCustDetail:
                        nowAction = NowActionStatus.getCompanyCustDetail;
                        break;
                    case tc_GetCompanyCustDetail2:
                        nowAction = NowActionStatus.getCompanyCustDetail2;
                        break;
                    case tc_UpdCompanyCustCompData:
                        nowAction = NowActionStatus.updCompanyCustCompData;
                        break;
                    case tc_UpdCompanyCustDetail2:
                        nowAction = NowActionStatus.updCompanyCustDetail2;
                        break;
                    case tc_GetCompanyCustContactData:
                        nowAction = NowActionStatus.getCompanyCustContactData;
                        break;
                    case tc_DeleteCompanyCustContactData:
                        nowAction = NowActionStatus.deleteCompanyCustContactData;
                        break;
                    case tc_UpdPersonalCustDetail2:
                        nowAction = NowActionStatus.updPersonalCustDetail2;
                        break;
                    case tc_GetUserListTask:
                        nowAction = custhist_cust_proc.NowActionStatus.getUser;
                        break;
                }
                reLoginBack(context, asyncResultHandler);
            } else {
                // 拉到 UI thread 執行
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String msg = rt.getMsg();
                        if (isEmptyString(msg))
                            msg = "";
                        switch (key) {
                            case tc_GetCompanyCustContactData:
                                showErrorDialog(msg, editType == emEditType.company_add_custom ? true : false);
                                break;
                            case tc_UpdCompanyCustDetail2:
                                // Code 901 marks every submitted contact with the error icon.
                                // contactList is indexed in step with the stored contact values,
                                // so both lists must have the same length and order, otherwise the
                                // get(idx) call here fails.
                                if (isStringEqualsIgnoreCase(rt.getCode(), "901")) {
                                    // Clearing companyContactList before the refetch makes the
                                    // dropdown reload from the server instead of reusing the old
                                    // items.
                                    companyContactList = null;
                                    callServerAPI(AppApiUtility.AppAsyncTaskCode.tc_GetCompanyCustContactData, true);

                                    List contactValues = ItemDynaObjValue.convStringToList((String) pageValues.get(emCustPage.contact.ordinal()));
                                    for (int idx = 0; idx < contactValues.size(); idx++) {
                                        ItemDynaObjValue item = (ItemDynaObjValue) contactValues.get(idx);
                                        item.setIs_app_show_err_icon(true);
                                        ((ItemCusthistContact) contactList.get(idx)).set901Error(item.getIs_app_show_err_icon() ? "Y" : "N");
                                    }
                                    
                                    // The flagged values are written back under the contact page
                                    // key, so the error icons persist when the contact page is
                                    // shown again.
                                    pageValues.put(emCustPage.contact.ordinal(), ItemDynaObjValue.convListToString(contactValues));
                                }
                                showErrorDialog(msg, false);
                                break;
                            default:
                                showErrorDialog(msg, false);
                                break;
                        }
                        closeLoading();
                    }
                });
            }
        }
        // Every return path counts the latch down, including success, re-login and error, and a
        // null rt as well. Any code added above must not return early, or a waiter on loadLatch
        // never wakes.
        if (loadLatch != null)
            loadLatch.countDown();

        // When isCancelled is true, the API completion hook runs only after the latch reaches
        // zero. compareAndSet ensures it fires once even if two responses finish together. This
        // line reads loadLatch without a null check, so a cancelled run must always have set
        // loadLatch first.
        if (isCancelled && loadLatch.getCount() == 0 && completionFired.compareAndSet(false, true)) {
            onBothApisCompleted();
        }
    }

    /**
     * Runs one request for key and copies its status, message and code into a new ItemAppStatus.
     * Results are stored in fields only on status "0". A key with no case returns an empty status
     * object.
     */
    private ItemAppStatus runApiCallOnline(
            AppApiUtility.AppAsyncTaskCode key, boolean asNewTask) {
        // "0" is the fallback customer code. Most cases send it when custCode is empty, for
        // example on a new customer.
        String code = "0";

        ItemAppStatus rt = new ItemAppStatus();
         switch (key) {
            case tc_Get_PersonalCustDetail:
                InfoGetPersonalCustDetail infoGetPersonalCustDetail = asyncCall.runGet_PersonalCustDetail(
                        key, custCode, asNewTask);
                rt.setStatus(infoGetPersonalCustDetail.getStatus());
                rt.setMsg(infoGetPersonalCustDetail.getMsg());
                rt.setCode(infoGetPersonalCustDetail.getCode());

                if (isStringEqualsIgnoreCase(infoGetPersonalCustDetail.getStatus(), "0"))
                    personalCustData = infoGetPersonalCustDetail.getData();
                break;
            case tc_UpdPersonalCustDetail:
                code = dynaObj.getUpdPersonalCustData();
                InfoUpdPersonalCustDetail infoUpdPersonalCustDetail = asyncCall.runUpd_PersonalCustDetail(
                        key, code, asNewTask);
                rt.setStatus(infoUpdPersonalCustDetail.getStatus());
                rt.setMsg(infoUpdPersonalCustDetail.getMsg());
                rt.setCode(infoUpdPersonalCustDetail.getCode());

                if (isStringEqualsIgnoreCase(infoUpdPersonalCustDetail.getStatus(), "0")) {
                    // 資料已重新更新
                }
                break;
            case tc_GetPersonalCustDetail2:
                code = "0";
                if (isEmptyString(custCode) == false)
                    code = custCode;
                InfoGetPersonalCustDetail2 infoGetPersonalCustDetail2 = asyncCall.runGetPersonalCustDetail2(
                        key, code, asNewTask);
                rt.setStatus(infoGetPersonalCustDetail2.getStatus());
                rt.setMsg(infoGetPersonalCustDetail2.getMsg());
                rt.setCode(infoGetPersonalCustDetail2.getCode());

                if (isStringEqualsIgnoreCase(infoGetPersonalCustDetail2.getStatus(), "0"))
                    personalCustDetail = infoGetPersonalCustDetail2;
                break;
            case tc_UpdPersonalCustDetail2:
                code = "0";
                if (isEmptyString(custCode) == false)
                    code = custCode;
                InfoUpdPersonalCustDetail2 infoUpdPersonalCustDetail2 = asyncCall.runUpdPersonalCustDetail2(
                        key, code, dynaObj.getUpdPersonalCustDetail2Data(), asNewTask);
                rt.setStatus(infoUpdPersonalCustDetail2.getStatus());
                rt.setMsg(infoUpdPersonalCustDetail2.getMsg());
                rt.setCode(infoUpdPersonalCustDetail2.getCode());
                break;
            case tc_GetCompanyCustDetail:
                code = "0";
                if (isEmptyString(custCode) == false)
                    code = custCode;
                InfoGetCompanyCustDetail infoGetCompanyCustDetail = asyncCall.runGetCompanyCustDetail(
                        key, code, asNewTask);
                rt.setStatus(infoGetCompanyCustDetail.getStatus());
                rt.setMsg(infoGetCompanyCustDetail.getMsg());
                rt.setCode(infoGetCompanyCustDetail.getCode());

                if (isStringEqualsIgnoreCase(infoGetCompanyCustDetail.getStatus(), "0"))
                    companyCustData = infoGetCompanyCustDetail.getData();
                break;
            case tc_UpdCompanyCustCompData:
                List companyCompData = null;
                // Only company_add sends the contact page values together with the company data.
                // Other modes pass null.
                if (editType.ordinal() == emEditType.company_add.ordinal())
                    companyCompData = ItemDynaObjValue.convStringToList((String) pageValues.get(emCustPage.contact.ordinal()));
                code = dynaObj.getUpdCompanyCustCompData(companyCompData);

                InfoUpdCompanyCustCompData infoUpdCompanyCustCompData = asyncCall.runUpdCompanyCustCompData(
                        key, code, asNewTask);
                rt.setStatus(infoUpdCompanyCustCompData.getStatus());
                rt.setMsg(infoUpdCompanyCustCompData.getMsg());
                rt.setCode(infoUpdCompanyCustCompData.getCode());

                if (isStringEqualsIgnoreCase(infoUpdCompanyCustCompData.getStatus(), "0")) {
                    // 更新成功
                }
                break;
            case tc_GetCompanyCustDetail2:

                code = "0";
                if (isEmptyString(custCode) == false)
                    code = custCode;
                InfoGetCompanyCustDetail2 infoGetCompanyCustDetail2 = asyncCall.runGetCompanyCustDetail2(
                        key, code, asNewTask);
                rt.setStatus(infoGetCompanyCustDetail2.getStatus());
                rt.setMsg(infoGetCompanyCustDetail2.getMsg());
                rt.setCode(infoGetCompanyCustDetail2.getCode());

                if (isStringEqualsIgnoreCase(infoGetCompanyCustDetail2.getStatus(), "0"))
                    companyCustDetail = infoGetCompanyCustDetail2;
                break;
            case tc_UpdCompanyCustDetail2:

                code = "0";
                if (isEmptyString(custCode) == false)
                    code = custCode;
                String strInfo = dynaObj.getUpdCompanyCustData();
                String contactData = "";
                // Add-contact mode sends the contact page values. Edit-contact mode sends an empty
                // JSON array "[]". All other modes send an empty string.
                if (editType.ordinal() == emEditType.company_add_custom.ordinal()) {           // 新增聯絡人時帶入聯絡人資料
                    List itemDynaObjValues = ItemDynaObjValue.convStringToList((String) pageValues.get(emCustPage.contact.ordinal()));
                    contactData = dynaObj.getUpdContactData(itemDynaObjValues);
                } else if (editType.ordinal() == emEditType.company_edit_custom.ordinal()) {  // 修改聯絡人時聯絡人資料為空陣列
                    contactData = "[]";
                }

                InfoUpdCompanyCustDetail2 infoUpdCompanyCustDetail2 = asyncCall.runUpdCompanyCustDetail2(
                        key, code, strInfo, contactData, asNewTask);
                rt.setStatus(infoUpdCompanyCustDetail2.getStatus());
                rt.setMsg(infoUpdCompanyCustDetail2.getMsg());
                rt.setCode(infoUpdCompanyCustDetail2.getCode());
                break;

            case tc_GetCompanyCustContactData:

                code = "0";
                if (isEmptyString(custCode) == false)
                    code = custCode;
                InfoGetCompanyCustContactData infoGetCompanyCustContactData = asyncCall.runGetCompanyCustContactData(
                        key, code, asNewTask);
                rt.setStatus(infoGetCompanyCustContactData.getStatus());
                rt.setMsg(infoGetCompanyCustContactData.getMsg());
                rt.setCode(infoGetCompanyCustContactData.getCode());

                if (isStringEqualsIgnoreCase(infoGetCompanyCustContactData.getStatus(), "0")) { //成功資訊
                    // In company_add_custom mode the existing contactList is kept, and only the
                    // dropdown items are replaced.
                    if (editType != emEditType.company_add_custom) {
                        if (editType == emEditType.company_add ||
                                editType == emEditType.company_edit_custom ||
                                editType == emEditType.company_edit) {
                            contactList = infoGetCompanyCustContactData.getData();
                        } else {
                            contactList = infoGetCompanyCustContactData.getData();
                        }
                    }
                    companyContactList = infoGetCompanyCustContactData.getItem_info();
                } else {                                                                    //失敗資訊
                    contactList = null;
                    companyContactList = null;
                }
                break;
            case tc_DeleteCompanyCustContactData:

                code = "0";
                if (isEmptyString(custCode) == false)
                    code = custCode;

                // If no shown value exists at selectedIndex, or it cannot be parsed, the delete is
                // sent with an empty contact code.
                String contactCode = "";
                ItemDynaObjValue itemValue = dynaObj.getShownValue(selectedIndex);
                if (itemValue != null) {
                    ItemCusthistContact contact = ItemCusthistContact.convStringToItem(itemValue.getItem_value());
                    if (contact != null)
                        contactCode = contact.getContact_code();
                }

                InfoDeleteCompanyCustContactData infoDeleteCompanyCustContactData = asyncCall.runDeleteCompanyCustContactData(
                        key, code, contactCode, asNewTask);
                rt.setStatus(infoDeleteCompanyCustContactData.getStatus());
                rt.setMsg(infoDeleteCompanyCustContactData.getMsg());
                rt.setCode(infoDeleteCompanyCustContactData.getCode());

                break;
        }

        return rt;
    }

    /**
     * Cancelling the loading dialog by tapping outside it or pressing Back also stops any pending
     * location lookup.
     */
    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            // 使用者點 loading 外的區域或按 Back 鍵
            cancleGetLocation();
        }
    };
}
