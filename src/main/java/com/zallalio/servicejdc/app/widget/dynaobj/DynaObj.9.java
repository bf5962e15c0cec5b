package com.zallalio.servicejdc.app.widget.dynaobj;
import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.imageview.ShapeableImageView;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.item.ItemAppDynamicNumAttrs;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems;
import com.zallalio.servicejdc.app.info.item.ItemMap;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCusthistAddress;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCusthistContact;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCusthistEAccount;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCusthistPhone;
import com.zallalio.servicejdc.app.info.item_custhist.ItemExtDatum;
import com.zallalio.servicejdc.app.info.item_dynaobj.ItemDynaObjItem;
import com.zallalio.servicejdc.app.info.item_dynaobj.ItemDynaObjValue;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DynaObj {
    public static final String TAG;
    List items;
    private HashMap itemIndexMap;
    HashMap numAttrsMap;
    private emDynaType dynaType;
    Context context;

    public View bindItemView(View convertView, int iShowValueIdxion, ItemDynaObjValue aItemDynaObjValue, boolean isClickInput) {


        // Binds one value row into a reusable list view: picks the item definition by item id,
        // resets the recycled widgets, then sets up the widgets for that item's type. Returns the
        // view it filled, never null.
        ItemDynaObjItem mItemDynaObjItem = null;
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getEditText");
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getEditText.iShowValueIdx=" + iShowValueIdxion);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getEditText.convertView is null=" + (convertView == null));
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getEditText.aItemDynaObjValue is null=" + (aItemDynaObjValue == null));
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getEditText.isClickInput=" + isClickInput);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getEditText.nowDynaType=" + dynaType.name());
        View mainRoot = null;
        HashMap<String, String> mItemAttributeMap = null;
        int tmpItemIndex = -1;

        // Reuses the given view when the list passes one; otherwise inflates a new row with no
        // parent, leaving layout params to the list.
        if (convertView == null) {
            mainRoot = LayoutInflater.from(context).inflate(R.layout.fragment_dynaobj_item_input, null);
        } else {
            mainRoot = convertView;
        }

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getEditText.convertView is null_2=" + (mainRoot == null));
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getEditText.aItemDynaObjValue is null=" + (aItemDynaObjValue == null));
        if (aItemDynaObjValue != null) {
            boolean tmpItemIdIsContained = itemIndexMap != null;
            tmpItemIdIsContained &= itemIndexMap.containsKey(aItemDynaObjValue.getItem_id());
            if (tmpItemIdIsContained) {
                tmpItemIndex = (int) itemIndexMap.get(aItemDynaObjValue.getItem_id());
                mItemDynaObjItem = (ItemDynaObjItem) items.get(tmpItemIndex);
                mItemAttributeMap = mItemDynaObjItem.getItem_attrsMap();
            }
        }

        // An unknown item id, a null value or a missing index map all end here; the row stays in
        // the layout as INVISIBLE rather than GONE, so it still takes up its space in the list.
        if (mItemDynaObjItem == null) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getEditText.mItemDynaObjItem is null=" + (mItemDynaObjItem == null));
            mainRoot.setVisibility(View.INVISIBLE);
            return mainRoot;
        } else {
            mainRoot.setVisibility(View.VISIBLE);
        }
        ImageView tmpIvShowMust = mainRoot.findViewById(R.id.fragment_dynaobj_item_input_ivMust);
        // 8 and 0 are the Android values of View.GONE and View.VISIBLE; the must-fill marker shows
        // only when is_require is "Y" in any case.
        int dyna_ivShowDataNoMust = 8;
        if (isEqualIgnoreCase(mItemDynaObjItem.getIs_require(), "Y")) {
            dyna_ivShowDataNoMust = 0;
        }
        tmpIvShowMust.setVisibility(dyna_ivShowDataNoMust);

        LinearLayout llTitle = mainRoot.findViewById(R.id.fragment_dynaobj_item_input_llTitle);
        TextView tvShowTitle = mainRoot.findViewById(R.id.fragment_dynaobj_item_input_tvTitle);
        if (isBlank(mItemDynaObjItem.getItem_name()))
            tvShowTitle.setText("");
        else
            tvShowTitle.setText(mItemDynaObjItem.getItem_name());

        // Starts hidden on every bind so a recycled row never keeps a scan icon from an earlier
        // item; it is shown again only when allow_barcode is exactly "Y" ignoring case.
        int dyna_ivShowQrcode = 8;
        ImageView tmpIvShowQrcode = mainRoot.findViewById(R.id.fragment_dynaobj_item_input_ivQrcode);
        tmpIvShowQrcode.setVisibility(dyna_ivShowQrcode);
        if (mItemAttributeMap != null) {
            if (mItemAttributeMap.containsKey(DynamicDataObject.DynamicObjectAttr.allow_barcode.getCode())) {
                if (isEqualIgnoreCase(mItemAttributeMap.get(DynamicDataObject.DynamicObjectAttr.allow_barcode.getCode()), "Y")) {
                    tmpIvShowQrcode.setVisibility(View.VISIBLE);
                }
            }
        }


        ImageView addNewItem = mainRoot.findViewById(R.id.fragment_dynaobj_item_input_ivAdd);
        LinearLayout llData = mainRoot.findViewById(R.id.fragment_dynaobj_item_input_llData);
        EditText cusCountryCode = mainRoot.findViewById(R.id.fragment_dynaobj_item_input_etCountry);
        CheckBox cbPublicData = mainRoot.findViewById(R.id.fragment_dynaobj_item_input_cbData);
        FrameLayout flLatLng = mainRoot.findViewById(R.id.fragment_dynaobj_item_input_flLatLng);
        ImageView ivShowMap = mainRoot.findViewById(R.id.fragment_dynaobj_item_input_ivMap);
        TextView tvShowLatLng = mainRoot.findViewById(R.id.fragment_dynaobj_item_input_tvLatLng);
        ImageView ivLatLngClear = mainRoot.findViewById(R.id.fragment_dynaobj_item_input_ivLatLngClear);

        LinearLayout llAddrHint = mainRoot.findViewById(R.id.fragment_dynaobj_item_input_llAddrHint);
        TextView tvAddrHint = mainRoot.findViewById(R.id.fragment_dynaobj_item_input_tvAddrHint);
        LinearLayout llRadioHint = mainRoot.findViewById(R.id.fragment_dynaobj_item_input_llRadioHint);
        TextView tvRadioHint = mainRoot.findViewById(R.id.fragment_dynaobj_item_input_tvRadioHint);
        FrameLayout flShowArea = mainRoot.findViewById(R.id.fragment_dynaobj_item_input_flShowText);
        LinearLayout ivShowTextData = mainRoot.findViewById(R.id.fragment_dynaobj_item_input_llShowData);
        ImageView ivDelData = mainRoot.findViewById(R.id.fragment_dynaobj_item_input_ivDelData);
        ShapeableImageView ivShowError = mainRoot.findViewById(R.id.fragment_dynaobj_item_input_sivErr);

        FrameLayout flImageMain = mainRoot.findViewById(R.id.fragment_dynaobj_item_input_flImageMain);
        LinearLayout llImgRoot = mainRoot.findViewById(R.id.fragment_dynaobj_item_input_llImageMain);
        ImageView ivShowImage = mainRoot.findViewById(R.id.fragment_dynaobj_item_input_ivImageMain);
        ImageView ivDelImage = mainRoot.findViewById(R.id.fragment_dynaobj_item_input_ivImageDel);

        FrameLayout flFileMain = mainRoot.findViewById(R.id.fragment_dynaobj_item_input_flFileMain);

        // Input type and the default length filter are reset here for the same recycling reason,
        // since the Number branch changes both and a reused view would otherwise keep them.
        EditText edtShowText = mainRoot.findViewById(R.id.fragment_dynaobj_item_input_etData);
        edtShowText.setInputType(InputType.TYPE_CLASS_TEXT);

        int max_len = context.getResources().getInteger(R.integer.dyna_edt_MaxLen);
        edtShowText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max_len)});

        // Resets every optional part of the row before the type-specific branches, because
        // convertView may be a recycled row that still shows another item's widgets; each branch
        // below switches back on only what it needs.
        llTitle.setVisibility(View.VISIBLE);
        cbPublicData.setVisibility(View.GONE);
        addNewItem.setVisibility(View.GONE);
        ivShowMap.setVisibility(View.GONE);
        llData.setVisibility(View.VISIBLE);
        cusCountryCode.setVisibility(View.GONE);
        flShowArea.setVisibility(View.GONE);
        flLatLng.setVisibility(View.GONE);
        tvShowLatLng.setVisibility(View.GONE);
        ivLatLngClear.setVisibility(View.GONE);
        tvShowTitle.setMinLines(1);
        tvShowTitle.setBackground(null);
        llAddrHint.setVisibility(View.GONE);
        llRadioHint.setVisibility(View.GONE);

        flImageMain.setVisibility(View.GONE);
        flFileMain.setVisibility(View.GONE);

        // Special fields are drawn by item type with their own widgets; llData is hidden first and
        // only the phone and address cases turn it back on.
        if (isSpecialField(mItemDynaObjItem.getItem_id())) {
            llData.setVisibility(View.GONE);
            DynaObjUtility.emDynaObj_SPFieldID tmpSpItemID;
            tmpSpItemID = DynaObjUtility.emDynaObj_SPFieldID.getSPFieldID(mItemDynaObjItem.getItem_id());

            switch (mItemDynaObjItem.getItem_type()) {
                case RadioBox: //boolean
                    cbPublicData.setVisibility(View.VISIBLE);
                    setCheckBoxEvent(cbPublicData, iShowValueIdxion);
                    // Only a stored "Y" ticks the box; any other value, including empty, leaves
                    // the box as it came, which on a recycled view may still be ticked.
                    if (isEqualIgnoreCase(aItemDynaObjValue.getItem_value(), "Y"))
                        cbPublicData.setChecked(true);
                    if (isEqualIgnoreCase(mItemDynaObjItem.getItem_id(), DynaObjUtility.emDynaObj_SPFieldID.ispublic.getCode())) {
                        String sRemark = "";
                        // Branches on the declaration position of emDynaType, so reordering or
                        // inserting constants in that enum silently changes which hint is shown;
                        // any position without a case leaves sRemark empty and the hint row
                        // hidden.
                        switch (dynaType.ordinal()) {
                            case 4:
                                sRemark = context.getString(R.string.cust_msg_address_ispublic_hint);
                                break;
                            case 5:
                                sRemark = context.getString(R.string.cust_msg_phone_ispublic_hint);
                                break;
                            case 6:
                                sRemark = context.getString(R.string.cust_msg_account_ispublic_hint);
                                break;
                        }

                        if (isBlank(sRemark)) {
                            llRadioHint.setVisibility(View.GONE);
                        } else {
                            tvRadioHint.setText(sRemark);
                            llRadioHint.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case asd_field_mobile_phone:
                    llData.setVisibility(View.VISIBLE);
                    cusCountryCode.setVisibility(View.VISIBLE);
                    // sPhones[0] is used as the fallback country code and sPhones[1] as the
                    // number, so splitPhoneNumber is expected to return at least two entries.
                    String sPhones[] = splitPhoneNumber(aItemDynaObjValue.getItem_value());
                    setCountryDataEvent(cusCountryCode, iShowValueIdxion);
                    // A country code chosen in the app takes precedence over the one split out of
                    // the stored value.
                    if (isBlank(aItemDynaObjValue.getApp_phone_contry()))
                        cusCountryCode.setText(sPhones[0]);
                    else
                        cusCountryCode.setText(aItemDynaObjValue.getApp_phone_contry());

                    EditText edtShowPhone = mainRoot.findViewById(R.id.fragment_dynaobj_item_input_etData);
                    TextView tvShowPhone = mainRoot.findViewById(R.id.fragment_dynaobj_item_input_tvDataShow);
                    // Tagging the field with the display TextView marks it for formatted display;
                    // the tag is only set here, never cleared, so a recycled view may keep an
                    // earlier tag.
                    if (mItemAttributeMap != null)
                        if (mItemAttributeMap.containsKey(DynamicDataObject.DynamicObjectAttr.thousands_seperator.getCode()))
                            edtShowPhone.setTag(R.id.tag_item_formatText, tvShowPhone);

                    tvShowPhone.setVisibility(View.GONE);
                    edtShowPhone.setVisibility(View.VISIBLE);
                    setEditTextEvent(edtShowPhone, tmpItemIndex, iShowValueIdxion, isClickInput);
                    edtShowPhone.setSingleLine(true);
                    edtShowPhone.setMinLines(1);
                    edtShowPhone.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    edtShowPhone.setGravity(Gravity.CENTER_VERTICAL);
                    if (isClickInput) {
                        edtShowPhone.setFocusable(false);
                        edtShowPhone.setFocusableInTouchMode(false);
                        edtShowPhone.setLongClickable(false);
                    } else {
                        edtShowPhone.setFocusable(true);
                        edtShowPhone.setFocusableInTouchMode(true);
                        edtShowPhone.setLongClickable(true);
                    }
                    // Read-only handling runs after the focus flags so it can override them for
                    // items that must not be edited.
                    applyReadonlyState(edtShowPhone, mItemDynaObjItem, isClickInput);
                    edtShowPhone.setText(sPhones[1]);
                    max_len = context.getResources().getInteger(R.integer.dyna_edt_MaxLen);
                    // A max_length attribute replaces the resource default only when it parses to
                    // a positive number; zero, negative or unparsable text keeps the default.
                    if (mItemAttributeMap != null)
                        if (mItemAttributeMap.containsKey(DynamicDataObject.DynamicObjectAttr.max_length.getCode())) {
                            int tmpIMax = AppUtility.convStrToInt(mItemAttributeMap.get(DynamicDataObject.DynamicObjectAttr.max_length.getCode()));
                            if (tmpIMax > 0)
                                max_len = tmpIMax;
                        }
                    edtShowPhone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max_len)});
                    break;
                case asd_field_addr:
                    llData.setVisibility(View.VISIBLE);
                    ivShowMap.setVisibility(View.VISIBLE);
                    setItemClickListener(ivShowMap, tmpItemIndex);
                    String sRemark = "";
                    // Same ordinal dependency as the ispublic hint: only positions 1 and 4 get the
                    // road hint, every other type leaves it hidden.
                    switch (dynaType.ordinal()) {
                        case 1:
                        case 4:
                            sRemark = context.getString(R.string.cust_msg_address_road_hint);
                            break;
                    }
                    if (isBlank(sRemark)) {
                        llAddrHint.setVisibility(View.GONE);
                    } else {
                        tvAddrHint.setText(sRemark);
                        llAddrHint.setVisibility(View.VISIBLE);
                    }

                    TextView tmpShowText = mainRoot.findViewById(R.id.fragment_dynaobj_item_input_tvDataShow);
                    // Unlike the phone case this clears the tag when there is no
                    // thousands_seperator attribute, so a recycled row does not keep formatting
                    // from another item.
                    if (mItemAttributeMap != null
                            && mItemAttributeMap.containsKey(DynamicDataObject.DynamicObjectAttr.thousands_seperator.getCode()))
                        edtShowText.setTag(R.id.tag_item_formatText, tmpShowText);
                    else
                        edtShowText.setTag(R.id.tag_item_formatText, null);
                    tmpShowText.setVisibility(View.GONE);

                    edtShowText.setVisibility(View.VISIBLE);
                    setEditTextEvent(edtShowText, tmpItemIndex, iShowValueIdxion, isClickInput);
                    edtShowText.setSingleLine(true);
                    edtShowText.setMinLines(1);
                    edtShowText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    edtShowText.setGravity(Gravity.CENTER_VERTICAL);
                    if (isClickInput) {
                        edtShowText.setFocusable(false);
                        edtShowText.setFocusableInTouchMode(false);
                        edtShowText.setLongClickable(false);
                    } else {
                        edtShowText.setFocusable(true);
                        edtShowText.setFocusableInTouchMode(true);
                        edtShowText.setLongClickable(true);
                    }

                    // Overrides the single-line setting made a few lines above so long road
                    // addresses can wrap, while IME and focus settings stay in place.
                    edtShowText.setSingleLine(false);
                    applyReadonlyState(edtShowText, mItemDynaObjItem, isClickInput);
                    edtShowText.setText(aItemDynaObjValue.getApp_show_value());
                    max_len = context.getResources().getInteger(R.integer.dyna_edt_MaxLen);
                    if (mItemAttributeMap != null)
                        if (mItemAttributeMap.containsKey(DynamicDataObject.DynamicObjectAttr.max_length.getCode())) {
                            int tmpIMax = AppUtility.convStrToInt(mItemAttributeMap.get(DynamicDataObject.DynamicObjectAttr.max_length.getCode()));
                            if (tmpIMax > 0)
                                max_len = tmpIMax;
                        }
                    edtShowText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max_len)});
                    flLatLng.setVisibility(View.VISIBLE);
                    tvShowLatLng.setVisibility(View.VISIBLE);
                    // Coordinates come from buildItemMap, not from this value; with no map or a
                    // blank latitude or longitude the text is cleared and the clear icon hidden.
                    ItemMap tmpItemMap = buildItemMap();
                    if (tmpItemMap == null) {
                        tvShowLatLng.setText("");
                        ivLatLngClear.setVisibility(View.GONE);
                    } else {
                        if (isBlank(tmpItemMap.getLat()) || isBlank(tmpItemMap.getLng())) {
                            tvShowLatLng.setText("");
                            tvShowLatLng.setHint(R.string.cust_field_latlng_hint);
                            ivLatLngClear.setVisibility(View.GONE);
                        } else {
                            // Both coordinates are printed with six decimals in Locale.ENGLISH so
                            // the decimal mark is always a dot, e.g. 25.0339639 prints as
                            // 25.033964. The text must parse as a double or this throws.
                            tvShowLatLng.setText("(" + String.format(Locale.ENGLISH, "%.6f", Double.parseDouble(tmpItemMap.getLat())) + AppConfig.strDOT + String.format(Locale.ENGLISH, "%.6f", Double.parseDouble(tmpItemMap.getLng())) + ")");
                            tvShowLatLng.setHint("");
                            // The clear icon is shown only while it is enabled, so a disabled
                            // (read-only) row never offers clearing the position.
                            if (ivLatLngClear.isEnabled())
                                ivLatLngClear.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case asd_field_m:
                    // A row_sn of 0 means the list holds no entry yet, so only the add button is
                    // shown; any other value renders the stored entry as summary lines.
                    if (aItemDynaObjValue.getRow_sn() == 0) { //no data
                        addNewItem.setVisibility(View.VISIBLE);
                        llData.setVisibility(View.GONE);
                        setImageEvent(addNewItem, tmpItemIndex);
                    } else {
                        llTitle.setVisibility(View.GONE);
                        llData.setVisibility(View.GONE);
                        flShowArea.setVisibility(View.VISIBLE);
                        setLayoutClickListener(ivShowTextData, iShowValueIdxion);
                        setButtonEvent(ivDelData, iShowValueIdxion);

                        String sValue = aItemDynaObjValue.getItem_value();
                        ItemCusthistContact tmpItemContact;
                        ItemCusthistAddress tmpAddress;
                        ItemCusthistPhone tmpItemPhone;
                        ItemCusthistEAccount tmpItemEAccount;
                        String str;
                        // The hollow circle marks a non-public entry and the filled circle a
                        // public one, for ispublic equal to "Y" ignoring case.
                        String strPublic = "○";
                        switch (tmpSpItemID) {
                            case tel:
                                tmpItemPhone = ItemCusthistPhone.convStringToItem(sValue);
                                if (isEqualIgnoreCase(tmpItemPhone.getIspublic(), "Y"))
                                    strPublic = "●";
                                str = strPublic + " (" + getTypeLabel(tmpItemPhone.getType()) + ") " + tmpItemPhone.getPhone_number();
                                // Each case clears the summary container first because the same
                                // container is reused across binds and addShowLine only appends.
                                ivShowTextData.removeAllViews();
                                addShowLine(ivShowTextData, -1, "", str);
                                break;
                            case address_road:
                                tmpAddress = ItemCusthistAddress.convStringToItem(sValue);
                                if (isEqualIgnoreCase(tmpAddress.getIspublic(), "Y"))
                                    strPublic = "●";
                                str = strPublic + " (" + getTypeLabel(tmpAddress.getType()) + ") " + tmpAddress.getAddress_road() + " (" + tmpAddress.getAddress_lat() + "," + tmpAddress.getAddress_lng() + ")";
                                ivShowTextData.removeAllViews();
                                addShowLine(ivShowTextData, -1, "", str);
                                break;
                            case account:
                                tmpItemEAccount = ItemCusthistEAccount.convStringToItem(sValue);
                                if (isEqualIgnoreCase(tmpItemEAccount.getIspublic(), "Y"))
                                    strPublic = "●";
                                str = strPublic + " (" + getTypeLabel(tmpItemEAccount.getType()) + ") " + tmpItemEAccount.getE_account_id();
                                ivShowTextData.removeAllViews();
                                addShowLine(ivShowTextData, -1, "", str);
                                break;
                            case contact_data:
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getEditText.contact_data.sValue=" + sValue);
                                // The error badge follows the value's flag on each bind; contacts
                                // also hide the delete button, so a contact can only be opened,
                                // not removed, from here.
                                if (aItemDynaObjValue.getIs_app_show_err_icon()) {
                                    ivShowError.setVisibility(View.VISIBLE);
                                } else {
                                    ivShowError.setVisibility(View.GONE);
                                }
                                ivDelData.setVisibility(View.GONE);
                                tmpItemContact = ItemCusthistContact.convStringToItem(sValue);
                                ivShowTextData.removeAllViews();
                                addShowLine(ivShowTextData, -1, "", tmpItemContact.getName());
                                if (tmpItemContact.getPhones() != null) {
                                    if (tmpItemContact.getPhones().size() > 0) {
                                        for (ItemCusthistPhone tmpTel : tmpItemContact.getPhones()) {
                                            str = "○";
                                            if (isEqualIgnoreCase(tmpTel.getIspublic(), "Y")) {
                                                str = "●";
                                            }
                                            addShowLine(ivShowTextData, -1, "", str + " (" + getTypeLabel(tmpTel.getType()) + ") " + tmpTel.getPhone_number());
                                        }
                                    }
                                }
                                if (tmpItemContact.getE_accounts() != null) {
                                    if (tmpItemContact.getE_accounts().size() > 0) {
                                        for (ItemCusthistEAccount tmpTel : tmpItemContact.getE_accounts()) {
                                            str = "○";
                                            if (isEqualIgnoreCase(tmpTel.getIspublic(), "Y")) {
                                                str = "●";
                                            }
                                            addShowLine(ivShowTextData, -1, "", str + " (" + getTypeLabel(tmpTel.getType()) + ") " + tmpTel.getE_account_id());
                                        }
                                    }
                                }
                                // Extra lines are added for defined fields flagged is_list "Y";
                                // name, phone and account are skipped because they were already
                                // listed above.
                                if (getDefineMap().values().size() > 0) {
                                    Map<String, ItemExtDatum> tmpMapDynaData;
                                    tmpMapDynaData = ItemCusthistContact.convItemToMap(tmpItemContact);

                                    for (ItemDynaObjItem item : (Collection<ItemDynaObjItem>) getDefineMap().values()) {

                                        if ("Y".equalsIgnoreCase(item.getIs_list())) {
                                            if (isEqualIgnoreCase(item.getItem_id(), DynaObjUtility.emContactDynaField.mobile_phone.getField_code())) {
                                                addShowLine(ivShowTextData, -1, "", item.getItem_name() + "：" + tmpItemContact.getMobile_phone());
                                            } else if (isEqualIgnoreCase(item.getItem_id(), DynaObjUtility.emContactDynaField.enabled.getField_code())) {
                                                addShowLine(ivShowTextData, -1, "", item.getItem_name() + "：" + tmpItemContact.getEnabled());
                                            } else if (item.getItem_id().equalsIgnoreCase(DynaObjUtility.emContactDynaField.name.getField_code())) {
                                                // already listed above
                                            } else if (item.getItem_id().equalsIgnoreCase(DynaObjUtility.emContactDynaField.phone.getField_code())) {
                                                // already listed above
                                            } else if (item.getItem_id().equalsIgnoreCase(DynaObjUtility.emContactDynaField.accountid.getField_code())) {
                                                // already listed above
                                            } else {
                                                // Fields absent from the contact's own data fall
                                                // back to the definition's default item_value.
                                                ItemExtDatum tmpDynaItem = tmpMapDynaData.get(item.getItem_id());
                                                if (tmpDynaItem == null)
                                                    addShowLine(ivShowTextData, -1, "", item.getItem_name() + "：" + item.getItem_value());
                                                else {
                                                    String sShowValue = tmpDynaItem.getItemValue();
                                                    // Image fields show the "<IMG>" marker instead of
                                                    // their stored content when it is not blank; a blank
                                                    // image value is shown as it is.
                                                    if (tmpDynaItem.getItemDynaObjItem().getItem_type() == ItemDynamicItems.ItemType.ImageItem) {
                                                        if (!isBlank(tmpDynaItem.getItemValue()))
                                                            sShowValue = "<IMG>";
                                                    }
                                                    addShowLine(ivShowTextData, -1, "", tmpDynaItem.getItemName() + "：" + sShowValue);
                                                }
                                            }
                                        }
                                    }
                                }
                                break;
                        }

                    }
                    break;
            }
        }
        else {
            TextView tmpShowText = mainRoot.findViewById(R.id.fragment_dynaobj_item_input_tvDataShow);
            if (mItemAttributeMap != null)
                if (mItemAttributeMap.containsKey(DynamicDataObject.DynamicObjectAttr.thousands_seperator.getCode()))
                    edtShowText.setTag(R.id.tag_item_formatText, tmpShowText);
            tmpShowText.setVisibility(View.GONE);
            edtShowText.setVisibility(View.VISIBLE);


            // Events are attached before the per-type settings so that the type switch below can
            // still adjust line and gravity settings on top of the shared defaults.
            setEditTextEvent(edtShowText, tmpItemIndex, iShowValueIdxion, isClickInput);

            edtShowText.setSingleLine(true);
            edtShowText.setMinLines(1);
            edtShowText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            edtShowText.setGravity(Gravity.CENTER_VERTICAL);
            if (isClickInput) {
                edtShowText.setFocusable(false);
                edtShowText.setFocusableInTouchMode(false);
                edtShowText.setLongClickable(false);
            } else {
                edtShowText.setFocusable(true);
                edtShowText.setFocusableInTouchMode(true);
                edtShowText.setLongClickable(true);
            }
            switch (mItemDynaObjItem.getItem_type()) {
                case ImageItem:
                    flImageMain.setVisibility(View.VISIBLE);
                    llData.setVisibility(View.GONE);
                    // Image and file items hide the text area and hand drawing to their own
                    // binders, using the definition index and the value index separately.
                    bindImageItem(tmpItemIndex, iShowValueIdxion, mainRoot);
                    break;
                case Locate:
                    edtShowText.setSingleLine(false);
                    break;
                case FileItem:
                    flFileMain.setVisibility(View.VISIBLE);
                    llData.setVisibility(View.GONE);
                    bindFileItem(tmpItemIndex, iShowValueIdxion, mainRoot);
                    break;
                // Display-only text lives in the title: links are made clickable and the
                // disabled-field background marks it as not editable.
                case TextShow:
                    llData.setVisibility(View.GONE);
                    tvShowTitle.setAutoLinkMask(Linkify.ALL);
                    tvShowTitle.setMovementMethod(LinkMovementMethod.getInstance());
                    tvShowTitle.setMinLines(2);
                    tvShowTitle.setBackground(context.getDrawable(R.drawable.edittext_login_side_disable));
                    break;
                case MutliText:
                    edtShowText.setMinLines(3);
                    edtShowText.setSingleLine(false);
                    edtShowText.setGravity(Gravity.TOP | Gravity.CENTER_VERTICAL);
                    break;
                case Number:
                    edtShowText.setSingleLine(true);
                    // The Number type widens the input type to allow decimals and signs; length
                    // limits come from the filter chosen further down.
                    edtShowText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_TEXT);
                    edtShowText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    break;
                case CheckBox:
                    edtShowText.setSingleLine(false);
                    break;
            }
            // Applied after the type switch so read-only rules win over any focus or input
            // settings made by a type.
            applyReadonlyState(edtShowText, mItemDynaObjItem, isClickInput);
            edtShowText.setText(aItemDynaObjValue.getApp_show_value());
            ItemAppDynamicNumAttrs mItemAppDynamicNumAttrs = null;
            // Number attributes are looked up by item id; numAttrsMap must be non-null here.
            if (numAttrsMap.containsKey(mItemDynaObjItem.getItem_id()))
                mItemAppDynamicNumAttrs = (ItemAppDynamicNumAttrs) numAttrsMap.get(mItemDynaObjItem.getItem_id());

            // Number items with attributes get only the NumberAttrFilter, which replaces the
            // length filter, so max_length does not apply to them.
            if (mItemDynaObjItem.getItem_type() == ItemDynamicItems.ItemType.Number && mItemAppDynamicNumAttrs != null) {
                edtShowText.setFilters(new InputFilter[]{new NumberAttrFilter(mItemAppDynamicNumAttrs)});
            } else {
                max_len = context.getResources().getInteger(R.integer.dyna_edt_MaxLen);
                if (mItemAttributeMap != null)
                    if (mItemAttributeMap.containsKey(DynamicDataObject.DynamicObjectAttr.max_length.getCode())) {
                        int tmpIMax = AppUtility.convStrToInt(mItemAttributeMap.get(DynamicDataObject.DynamicObjectAttr.max_length.getCode()));
                        if (tmpIMax > 0)
                            max_len = tmpIMax;
                    }
                edtShowText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max_len)});
            }
            // Called with false for every non-special row after the filters are set.
            focusNumberField(edtShowText, false);
        }
        return mainRoot;
    }

}
