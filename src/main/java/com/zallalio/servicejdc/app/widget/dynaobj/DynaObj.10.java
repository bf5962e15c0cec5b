package com.zallalio.servicejdc.app.widget.dynaobj;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItemAttrs;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemUserInfo;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCusthistContact;
import com.zallalio.servicejdc.app.info.item_dynaobj.ItemDynaObjItem;
import com.zallalio.servicejdc.app.info.item_dynaobj.ItemDynaObjValue;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.AppUtilityEnum;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class DynaObj {

    // Callbacks from the dynamic object to the view that shows it
    public interface DynaObjListener {
        void hideItem(int rowIndex);

        void onItemBound(int rowIndex, ItemDynaObjItem item);

        void onDataChanged();

        void onCheckChanged(int rowIndex, boolean isChecked);

        void onInitStart();

        void onRefresh();

        void focusItem(int rowIndex);

        void onFlagChanged(int rowIndex, boolean b);

        void onItemTextChanged(int rowIndex, String itemId);

        void onInitEnd();

        void onImageLoaded(int appSourceIdx, ImageView image_view);

        void onAddItem(int rowIndex);

        void onItemRemoved(int rowIndex);

        void onItemSelected(int rowIndex);

        void showLoading(AppBaseActivity.LoadingMessage loadingMsg, boolean cancelable, DialogInterface.OnCancelListener onCancelListener);

        void onValueUpdated(ItemDynaObjValue valueItem);

        void onFieldFocused(int rowIndex);

        void onItemDeleted(int rowIndex);

        void onImageValueLoaded(ItemDynaObjValue valueItem);

        void setLocateOnClick(EditText edtView);

        void setRadioDataNotFind(String attr_code);

        void setViewText(View view, String strData);
    }

    private enum emDynaType {cust_personal, cust_company, contact_list, contact, address, phone, e_account, none}

    public static final String TAG;

    List items;
    private HashMap itemIndexMap;
    private List values;
    private List cachedList;
    private boolean modified;
    private emDynaType dynaType;
    Context context;
    private AppMain appMain;
    DynaObjListener listener;

    /**
     * Writes a multi-select result into the row at rowIndex. Returns an empty string on success, a
     * parameter error text for a negative index, or a generic error text if any lookup or cast
     * fails.
     */
    public String updateListValue(int rowIndex, List selList) {
                if(rowIndex < 0) {
                    return context.getString(R.string.err_msg_param_error);
                }
                String strValue = "";
                String strShowValue = "";
                if(selList != null) {
                    for (Object item : selList) {
                        ItemListData listItem = (ItemListData) item;
                        // Keys and shown texts are joined with AppConfig.strDOT in list order,
                        // e.g. keys A and B give "A" + strDOT + "B"; an empty or null list stores
                        // empty strings.
                        strValue += (isBlank(strValue) ? "" : AppConfig.strDOT) + listItem.getKey();
                        strShowValue += (isBlank(strShowValue) ? "" : AppConfig.strDOT) + listItem.getShowData();
                    }
                }
                try {
                    // With no cachedList nothing is written and modified stays unchanged, yet the
                    // caller still gets the empty success string.
                    if(cachedList != null) {
                        // The row index is looked up in cachedList, the shown rows, but the write
                        // goes to the values entry named by its app_source_idx, so the stored
                        // value is what actually changes.
                        ItemDynaObjValue targetObjValue = (ItemDynaObjValue) cachedList.get(rowIndex);
                        ((ItemDynaObjValue) values.get(targetObjValue.getApp_source_idx())).setItem_value(strValue);
                        ((ItemDynaObjValue) values.get(targetObjValue.getApp_source_idx())).setApp_show_value(strShowValue);
                        // Recalculates formulas that depend on this item now that its value has
                        // changed.
                        resetFormula(targetObjValue.getItem_id(), 0);
                        modified = true;
                        return "";
                    }
                }catch(Exception e)
                {
                    TraceUtility.traceData(TraceUtility.TraceType.debug,TAG,"err=" + e.getMessage());
                    return context.getString(R.string.http_unknow);
                }
                return "";
            }

    /**
     * Resolves an attribute code to its value: user fields from the saved login info or session,
     * date and time from cDatetime or the current time when that is null. Customer, job and
     * contract codes give an empty string, and an unknown code is returned unchanged.
     */
    public String getAttrValue(String sAttrID, Date cDatetime) {
        Date date;
        if(cDatetime == null)
        {
            date = new Date();
        }
        else
        {
            date = cDatetime;
        }

        ItemUserInfo userInfo = ItemUserInfo.convStringToItem(appMain.getParam(AppUtility.ParamKey.setting_login_user_info_savep, true));
        DynamicDataObject.AttrValueType type = DynamicDataObject.AttrValueType.getAttrValueType(sAttrID);
        switch(type) {
            case UserID:
                String sUserID = appMain.userSession.getUserId();
                return sUserID;
            case UserName:
                String strUsername = "";
                if(userInfo != null)
                {
                    strUsername = userInfo.getName();
                }

                // A blank name from the saved user info falls back to the separately saved login
                // username; the department id and name below do the same.
                if(strUsername.equalsIgnoreCase(""))
                {
                    strUsername = appMain.getParam(AppUtility.ParamKey.setting_login_username_savep, true);
                }

                return strUsername;
            case UserDeptID:
                String strUserDeptID = "";
                if(userInfo != null)
                {
                    strUserDeptID = userInfo.getDept_id();
                }

                if(strUserDeptID.equalsIgnoreCase(""))
                {
                    strUserDeptID = appMain.getParam(AppUtility.ParamKey.setting_login_user_deptid_savep, true);
                }

                return strUserDeptID;
            case UserDeptName:
                String strUserDeptName = "";
                if(userInfo != null)
                {
                    strUserDeptName = userInfo.getDept_name();
                }

                if(strUserDeptName.equalsIgnoreCase(""))
                {
                    strUserDeptName = appMain.getParam(AppUtility.ParamKey.setting_login_user_deptname_savep, true);
                }

                return strUserDeptName;
            case UserRankName:
                String strUserRankName = "";
                if(userInfo != null)
                {
                    strUserRankName = userInfo.getRankName();
                }

                // Rank name has no fallback and may come back empty.
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "UserRankName.strData = " + strUserRankName);
                return strUserRankName;
            case UserTel:
                if(userInfo != null)
                {
                    return userInfo.getTel();
                }
            // With userInfo present each of these user cases returns that field; with no userInfo,
            // control continues into the following case labels instead of returning here.
            case UserMobile:
                if(userInfo != null)
                {
                    return userInfo.getMobile();
                }
            case UserEmail:
                if(userInfo != null)
                {
                    return userInfo.getEmail();
                }
            case UserLine:
                if(userInfo != null)
                {
                    return userInfo.getLine_account();
                }
            case UserAddress:
                if(userInfo != null)
                {
                    return userInfo.getAddress();
                }
            case UserMemo:
                if(userInfo != null)
                {
                    return userInfo.getMemo();
                }
            case CustID:
            case CustName:
            case CustTypeIDs: //multi
            case CustTypeNames:
            case CustGroupID:
            case CustGroupName:
            case CustTaxID:
            case CustContact:
            case CustMemo:
            case CustSalesName:
            case CustTel:
            case CustFax:
            case CustEmail:
            case CustAddress:
            case CustBillAddress:
            case CustPhones:

            case JobID:
            case JobCreateDTTM:
            case JobCreator:
            case JobCreateDATE:
            case JobCreateTIME:
            case JobStartDTTM:
            case JobStartDATE:
            case JobStartTIME:
            case JobEndDTTM:
            case JobEndDATE:
            case JobEndTIME:
            case JobDeadline:
            case JobLocation:
            case JobContent:
            case JobTags:
            case JobEquID:
            case JobEquName:
            case JobAssignTo:
            case ContractId:
            case RMStartDate:
            case RMEndDate:
            case RMPeriod:
                break;
            case Now:
                return DateTimeUtility.formatDateTime(date);
            case Date:
                return DateTimeUtility.formatDate(date);
            case Time:
                return DateTimeUtility.formatTime(date);
            default:
                return sAttrID;
        }
        return "";
    }
    public void setPhoneValue(int rowIndex, String countryCode, String phoneNum) {

        if(values != null) {
            // The shown copy and the source copy of the same value are kept in step; the source
            // copy is found by item id and row number rather than by position.
            ItemDynaObjValue targetShowValue = getShownValue(rowIndex);
            ItemDynaObjValue targetSrcValue = null;

            if(targetShowValue != null) {
                targetSrcValue = findValue(targetShowValue.getItem_id(), targetShowValue.getRow_sn());
            }

            if(targetShowValue != null && targetSrcValue != null) {

                targetShowValue.setApp_phone_contry(countryCode);
                targetSrcValue.setApp_phone_contry(countryCode);

                String strValue = "";
                if (isBlank(phoneNum)) {
                    targetShowValue.setApp_show_value("");
                    targetShowValue.setItem_value("");
                    targetSrcValue.setApp_show_value("");
                    targetSrcValue.setItem_value("");
                } else {
                    // A non-blank number is stored as country code, dash, number, e.g. "886" and
                    // "912345678" give "886-912345678", while the shown value keeps only the
                    // number.
                    strValue = countryCode + "-" + phoneNum;
                }

                targetShowValue.setApp_show_value(phoneNum);
                targetShowValue.setItem_value(strValue);
                targetSrcValue.setApp_show_value(phoneNum);
                targetSrcValue.setItem_value(strValue);
            }
            // Set whenever values exists, even if no matching row was found.
            modified = true;
        }
    }

    /**
     * Rebuilds the object as a contact list with a single system field. Rows come from valueItems
     * when given, otherwise one row per entry of selList.
     */
    public void initContactList(List selList, List extDataItems, List valueItems) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "initDynaObjByDynaCompanyContact");

        // Extra data is bound before onInitStart and resetState, so it is in place before the
        // rebuild begins.
        bindExtDataItems(selList, extDataItems);

        if(listener != null) {
            listener.onInitStart();
        }

        // Clears the previous items, index map and values so this contact list starts from
        // nothing.
        resetState();

        dynaType = emDynaType.contact_list;

        ItemDynaObjItem itemItem = new ItemDynaObjItem();

        DynaObjUtility.emDynaObj_SPFieldID fieldID = DynaObjUtility.emDynaObj_SPFieldID.contact_data;
         itemItem.setItem_id(fieldID.getCode());
         itemItem.setItem_field_id(fieldID.getCode());
         itemItem.setItem_type(ItemDynamicItems.ItemType.asd_field_m);
         itemItem.setItem_name(context.getString(R.string.cust_switch_contact));
         itemItem.setItem_value(ItemCusthistContact.convListToString(selList));
         itemItem.setIs_unique("N");
         itemItem.setIs_require("N");
         itemItem.setIs_hide("N");
         itemItem.setIs_modifiable("Y");
         itemItem.setIs_filterable("N");
         itemItem.setIs_system("Y");

         itemItem.setItem_loc("");

        // The field type set just above is asd_field_m, so only the else branch runs here; the
        // option branch applies solely to radio and check box fields.
        if(itemItem.getItem_type() == ItemDynamicItems.ItemType.RadioBox ||
                itemItem.getItem_type() == ItemDynamicItems.ItemType.CheckBox) {
            itemItem.setOption_type(AppUtilityEnum.RP_Attr_option_type.system.getCode());

            switch(itemItem.getItem_field_id()) {
                case "title":
                    itemItem.setOption_id(DynaObjUtility.emOptionId.CustContactTitle.getOption_id());
                    break;
                default:
                    itemItem.setOption_id("");
            }
        }
        else {
            itemItem.setOption_type("");
            itemItem.setOption_id("");
        }

        itemItem.setItem_sn(0);

        List<ItemDynamicItemAttrs> attrList = new ArrayList<>();
        ItemDynamicItemAttrs attrItem = new ItemDynamicItemAttrs();
        attrItem.setAttr_id(DynamicDataObject.DynamicObjectAttr.max_length.getCode());
        String strMaxLen = "";
        // strMaxLen is always empty here, so the maximum length always comes from the
        // dyna_edt_MaxLen resource.
        attrItem.setAttr_value(isBlank(strMaxLen)?String.valueOf(context.getResources().getInteger(R.integer.dyna_edt_MaxLen)):strMaxLen);
        attrList.add(attrItem);
        itemItem.setItem_attrs(attrList);

        itemItem.setOption_list(null);
        itemItem.setSelect2_list(null);
        itemItem.setApp_sub_items_list(null);

        // The index map records the position the item is about to take, so it must be written
        // before the add.
        itemIndexMap.put(itemItem.getItem_id(), items.size());

        items.add(itemItem);

        if(valueItems == null && selList != null) {
            for(int i = 0; i < selList.size(); i++) {
                ItemDynaObjValue valueItem = new ItemDynaObjValue();

                valueItem.setItem_id(itemItem.getItem_id());
                valueItem.setItem_field_id(itemItem.getItem_field_id());
                valueItem.setItem_type(itemItem.getItem_type());
                // Row numbers start at 1, and app_source_idx is the row's position in values,
                // which later lookups by index depend on.
                valueItem.setRow_sn(i + 1);
                valueItem.setItem_value(ItemCusthistContact.convItemToString((ItemCusthistContact)selList.get(i)));
                valueItem.setApp_show_value(valueItem.getItem_value());
                valueItem.setApp_source_idx(values.size());
                // Rows whose contact is flagged "Y" by get901Error show an error icon.
                valueItem.setIs_app_show_err_icon("Y".equalsIgnoreCase(((ItemCusthistContact)selList.get(i)).get901Error()));
                values.add(valueItem);
            }
        }

        // Given values replace any rows built above; values whose item id is not in the map are
        // dropped.
        if(valueItems != null) {
            values.clear();

            for(Object value : valueItems) {
                ItemDynaObjValue valueItem = (ItemDynaObjValue)value;

                if(itemIndexMap.containsKey(valueItem.getItem_id())) {

                    values.add(valueItem);

                    if(valueItem.getItem_type() == ItemDynamicItems.ItemType.ImageItem) {
                        // Image values are handed to the listener as they are kept; unlike the
                        // other calls, this one has no null check on the listener.
                        listener.onImageValueLoaded(valueItem);
                    }
                }
            }
        }

        if(listener != null) {
            listener.onInitEnd();
        }
    }
}
