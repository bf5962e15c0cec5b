package com.zallalio.servicejdc.app.widget.dynaobj;
import static com.zallalio.servicejdc.app.config.AppConfig.strDOT;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.InfoGetPersonalCustDetail2;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItemOptions;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems.ItemType;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCusthistAddress;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCusthistContact;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCusthistCustDept;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCusthistCustSales;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCusthistCustType;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCusthistEAccount;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCusthistPhone;
import com.zallalio.servicejdc.app.info.item_custhist.ItemExtDatum;
import com.zallalio.servicejdc.app.info.item_custhist.ItemExtDatumSend;
import com.zallalio.servicejdc.app.info.item_dynaobj.ItemDynaObjItem;
import com.zallalio.servicejdc.app.info.item_dynaobj.ItemDynaObjValue;
import com.zallalio.servicejdc.app.info.item_dynaobj.ItemSelectItem;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.dynaobj.DynaObjUtility.emCompanyDynaField;
import com.zallalio.servicejdc.app.widget.dynaobj.DynaObjUtility.emContactDynaField;
import com.zallalio.servicejdc.app.widget.dynaobj.DynaObjUtility.emOptionId;
import com.zallalio.servicejdc.app.widget.dynaobj.DynaObjUtility.emPersonalDynaField;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the list of dynamic form items and their values from server data, and reports progress
 * and changes through DynaObjListener. items and itemIndexMap are kept in step: each item id maps
 * to that item's position in items.
 */
public class DynaObj {
	public static final String TAG;

	/**
	 * Callbacks from DynaObj to the screen that shows the form. Indexes refer to positions in
	 * items.
	 */
	public interface DynaObjListener {
		public void onInitStart();
		public void onInitEnd();
		public void onRefresh();

		public void showLoading(AppBaseActivity.LoadingMessage msg, boolean format_html, DialogInterface.OnCancelListener l);

		public void onItemBound(int index, ItemDynaObjItem item);

		public void onItemRemoved(int index);
		public void onItemRemoved2(int index);

		public void onTextChanged2(int index, String text);
		public void onFlagChanged(int index, boolean flag);
		public void onCheckChanged(int index, boolean flag);
		public void onImageLoaded(int index, ImageView image);

		public void onAddItem(int index);
		public void onDataChanged();

		public void onValueUpdated(ItemDynaObjValue itemValue);

		public void onImageValueLoaded(ItemDynaObjValue itemValue);


		public void onFieldFocused(int index);
		public void onItemSelected(int index);

		public void setLocateOnClick(EditText view);

		public void focusItem(int index);
		public void hideItem(int index);

		public void setRadioDataNotFind(String text);

		public void setViewText(View view, String text);
	}

	List items;
	private List values;
	private HashMap itemIndexMap;
	private emDynaType dynaType;

	DynaObjListener listener;

	/**
	 * Loads items for a personal customer. Each server item is cloned, adjusted per field code,
	 * indexed and appended. buf, when non-null, supplies the values to use instead of the ones
	 * derived from the items. A null detail or an empty item list produces no items, but the
	 * listener still gets onInitStart and onInitEnd.
	 */
	public void initByPersonalDetail(InfoGetPersonalCustDetail2 infoGetCustDetail, boolean is_edit, List buf) {
		if (listener != null) {
			listener.onInitStart();
		}
		// State is reset before filling, so a repeated init does not append to earlier items or
		// indexes.
		resetState();

		dynaType = emDynaType.cust_personal;

		if ( infoGetCustDetail != null && infoGetCustDetail.getItem_info() != null && infoGetCustDetail.getItem_info().size() > 0) {
			for ( ItemDynaObjItem itemDynaObjItem : infoGetCustDetail.getItem_info() ) {

				// Every adjustment below is applied to the object returned by clone, not to the
				// item in the detail.
				ItemDynaObjItem itemDynaObjItemClone = ItemDynaObjItem.clone(itemDynaObjItem);

				applyItemAttrs(itemDynaObjItemClone, is_edit);

				// Customer type values are turned from raw ids into serialized id and name
				// entries. Radio boxes use option_list, and check boxes use select2_list.
				if (isEqualIgnoreCase(itemDynaObjItemClone.getItem_id(), emPersonalDynaField.cust_type.getField_code())) {
					if (!isBlank(itemDynaObjItemClone.getItem_value())) {

						String valueItem = itemDynaObjItemClone.getItem_value();

						switch (itemDynaObjItemClone.getItem_type()) {
							case RadioBox:
								// Only the first option whose value matches, ignoring case,
								// replaces the raw value with its serialized id and name. If no
								// option matches, the raw value is kept.
								if ( itemDynaObjItemClone.getOption_list() != null ) {
									for ( ItemDynamicItemOptions option : itemDynaObjItemClone.getOption_list() ) {
										if (isEqualIgnoreCase(option.getValue(), valueItem)) {
											ItemCusthistCustType custType = new ItemCusthistCustType();
											custType.setType_id(option.getValue());
											custType.setType_name(option.getText());
											valueItem = ItemCusthistCustType.convItemToString(custType);
											break;
										}
									}
								}
								break;
							case CheckBox:
								// Wrapping both the stored value and each id in strDOT makes
								// contains() match whole ids only. With D as the delimiter, the
								// value "1D12" becomes "D1D12D". Id "1" matches through "D1D",
								// while id "2" does not, because "D2D" is absent.
								String tmp = strDOT + itemDynaObjItemClone.getItem_value() + strDOT;
								List<ItemCusthistCustType> custTypeList = new ArrayList<>();
								if ( itemDynaObjItemClone.getSelect2_list() != null ) {
									for (ItemSelectItem itemSelectItem : itemDynaObjItemClone.getSelect2_list() ) {
										if (tmp.contains(strDOT + itemSelectItem.getId() + strDOT)) {
											ItemCusthistCustType custType = new ItemCusthistCustType();
											custType.setType_id(itemSelectItem.getId());
											custType.setType_name(itemSelectItem.getText());
											custTypeList.add(custType);
										}
									}
								}
								// If no id matched, the raw stored value is kept unchanged instead
								// of being replaced with an empty list.
								if (custTypeList.size() > 0) {
									valueItem = ItemCusthistCustType.convListToString(custTypeList);
								}
								break;
						}
						itemDynaObjItemClone.setItem_value(valueItem);
					}
				} else if (isEqualIgnoreCase(itemDynaObjItemClone.getItem_id(), emPersonalDynaField.dept_id.getField_code())) {
					// Re-setting the id to the canonical code normalizes its case, because the
					// match above ignores case. Later lookups in itemIndexMap use the exact
					// string.
					itemDynaObjItemClone.setItem_id(emPersonalDynaField.dept_id.getField_code());
					itemDynaObjItemClone.setItem_type(emPersonalDynaField.dept_id.getField_item_type());

					if ( !isBlank(itemDynaObjItemClone.getItem_value()) ) {

						String valueItem = itemDynaObjItemClone.getItem_value();

						switch (itemDynaObjItemClone.getItem_type()) {
							case RadioBox:
								if ( itemDynaObjItemClone.getOption_list() != null ) {
									for ( ItemDynamicItemOptions option : itemDynaObjItemClone.getOption_list() ) {
										if (isEqualIgnoreCase(option.getValue(), valueItem)) {
											ItemCusthistCustDept custDept = new ItemCusthistCustDept();
											custDept.setDept_sn(option.getValue());
											custDept.setDept_name(option.getText());
											valueItem = ItemCusthistCustDept.convItemToString(custDept);
											break;
										}
									}
								}
								break;
							case CheckBox:
								String tmp = strDOT + itemDynaObjItemClone.getItem_value() + strDOT;
								List<ItemCusthistCustDept> custDepts = new ArrayList<>();
								if ( itemDynaObjItemClone.getSelect2_list() != null ) {
									for (ItemSelectItem itemSelectItem : itemDynaObjItemClone.getSelect2_list()) {
										if (tmp.contains(strDOT + itemSelectItem.getId() + strDOT)) {
											ItemCusthistCustDept custDept = new ItemCusthistCustDept();
											custDept.setDept_sn(itemSelectItem.getId());
											custDept.setDept_name(itemSelectItem.getText());
											custDepts.add(custDept);
										}
									}
								}
								if (custDepts.size() > 0) {
									valueItem = ItemCusthistCustDept.convListToString(custDepts);
								}
								break;
						}
						itemDynaObjItemClone.setItem_value(valueItem);
					}
				} else if (isEqualIgnoreCase(itemDynaObjItemClone.getItem_id(), emPersonalDynaField.cust_sales.getField_code())) {
					// Sales items always use the userlist4 option source, whatever option id the
					// server sent.
					itemDynaObjItemClone.setOption_id(emOptionId.userlist4.getOption_id());

					if ( !isBlank(itemDynaObjItemClone.getItem_value()) ) {

						String valueItem = itemDynaObjItemClone.getItem_value();

						switch (itemDynaObjItemClone.getItem_type()) {
							case RadioBox:
								if ( itemDynaObjItemClone.getOption_list() != null ) {
									for ( ItemDynamicItemOptions option : itemDynaObjItemClone.getOption_list() ) {
										if (isEqualIgnoreCase(option.getValue(), valueItem)) {
											ItemCusthistCustSales custSales = new ItemCusthistCustSales();
											custSales.setCust_sales_sn(option.getValue());
											custSales.setCust_sales_name(option.getText());
											valueItem = ItemCusthistCustSales.convItemToString(custSales);
											break;
										}
									}
								}
								break;
							case CheckBox:
								String tmp = strDOT + itemDynaObjItemClone.getItem_value() + strDOT;
								List<ItemCusthistCustSales> custSalesList = new ArrayList<>();
								if ( itemDynaObjItemClone.getSelect2_list() != null ) {
									for (ItemSelectItem itemSelectItem : itemDynaObjItemClone.getSelect2_list()) {
										if (tmp.contains(strDOT + itemSelectItem.getId() + strDOT)) {
											ItemCusthistCustSales custSales = new ItemCusthistCustSales();
											custSales.setCust_sales_sn(itemSelectItem.getId());
											custSales.setCust_sales_name(itemSelectItem.getText());
											custSalesList.add(custSales);
										}
									}
								}
								if (custSalesList.size() > 0) {
									valueItem = ItemCusthistCustSales.convListToString(custSalesList);
								}
								break;
						}
						itemDynaObjItemClone.setItem_value(valueItem);
					}
				} else if (isEqualIgnoreCase(itemDynaObjItemClone.getItem_id(), emPersonalDynaField.tel.getField_code())) {
					itemDynaObjItemClone.setItem_id(emPersonalDynaField.tel.getField_code());
					itemDynaObjItemClone.setItem_type(emPersonalDynaField.tel.getField_item_type());

					// The tel value always comes from the detail's phone list and replaces
					// whatever value the item carried.
					itemDynaObjItemClone.setItem_value(ItemCusthistPhone.convListToString(infoGetCustDetail.getPhones()));
				} else if (isEqualIgnoreCase(itemDynaObjItemClone.getItem_id(), emPersonalDynaField.address_road.getField_code())) {
					itemDynaObjItemClone.setItem_id(emPersonalDynaField.address_road.getField_code());
					itemDynaObjItemClone.setItem_type(emPersonalDynaField.address_road.getField_item_type());

					// Like tel, the address value is taken from the detail's address list and
					// replaces the item's own value.
					itemDynaObjItemClone.setItem_value(ItemCusthistAddress.convListToString(infoGetCustDetail.getAddresses()));
				} else if (isEqualIgnoreCase(itemDynaObjItemClone.getItem_id(), emPersonalDynaField.account.getField_code())) {
					itemDynaObjItemClone.setItem_id(emPersonalDynaField.account.getField_code());
					itemDynaObjItemClone.setItem_type(emPersonalDynaField.account.getField_item_type());

					// The account value is taken from the detail's e-account list and replaces the
					// item's own value.
					itemDynaObjItemClone.setItem_value(ItemCusthistEAccount.convListToString(infoGetCustDetail.getE_accounts()));
				} else if (isEqualIgnoreCase(itemDynaObjItemClone.getItem_id(), emPersonalDynaField.mobile_phone.getField_code())) {
					itemDynaObjItemClone.setItem_id(emPersonalDynaField.mobile_phone.getField_code());
					itemDynaObjItemClone.setItem_type(emPersonalDynaField.mobile_phone.getField_item_type());
				} else if (isEqualIgnoreCase(itemDynaObjItemClone.getItem_id(), emCompanyDynaField.isenable.getField_code())) {
					// The enabled field takes its item type from the company field definition,
					// even in the personal form.
					itemDynaObjItemClone.setItem_type(emCompanyDynaField.isenable.getField_item_type());

					//編輯時，除 N 以外的值一律設為 Y
					if (is_edit && !isEqualIgnoreCase(itemDynaObjItemClone.getItem_value(), "N") ) {
						itemDynaObjItemClone.setItem_value("Y");
					}
				}

				// Edit mode makes every item modifiable. This runs after the field-specific
				// handling, so no branch can override it.
				if (is_edit) {
					itemDynaObjItemClone.setIs_modifiable("Y");
				}

				// The index is recorded before the add, so it equals the new item's position in
				// items. If an id appears twice, the later item's position replaces the earlier
				// one in the map.
				itemIndexMap.put(itemDynaObjItemClone.getItem_id(), items.size());
				items.add(itemDynaObjItemClone);

				// With no buffer, values are derived from the item itself. With a buffer, the
				// values list is rebuilt from buf on every item, keeping only entries whose ids
				// are already in itemIndexMap. After the last item, it therefore holds the
				// buffered values for every loaded id.
				if (buf == null) {
					addItemValues(itemDynaObjItemClone);
				} else {
					values.clear();
					for ( ItemDynaObjValue itemDynaObjValue : (List<ItemDynaObjValue>)buf ) {
						if (itemIndexMap.containsKey(itemDynaObjValue.getItem_id())) {
							values.add(itemDynaObjValue);

							if (itemDynaObjValue.getItem_type() == ItemType.ImageItem) {
								// Image values are reported to the listener as they are taken from
								// the buffer, so it can load their images.
								listener.onImageValueLoaded(itemDynaObjValue);
							}
						}
					}
				}
			}
		}

		if (listener != null) {
			listener.onInitEnd();
		}
	}

	/**
	 * Loads items for one contact, using dynaObjItemList as the field layout and contact as the
	 * value source. Nothing is loaded if either of them is null, but the listener still gets
	 * onInitStart and onInitEnd.
	 */
	public void initByContact(List dynaObjItemList, ItemCusthistContact contact, boolean is_edit, List buf) {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "initDynaObjByDynamicCustContact");
		if (listener != null) {
			listener.onInitStart();
		}
		resetState();

		dynaType = emDynaType.contact;

		if ( contact != null && dynaObjItemList != null ) {
			// Extension data is indexed by item id. If ids repeat, the last entry wins.
			Map<String, ItemExtDatum> itemExtDatumMap = new HashMap<>();
			if (contact.getLstExtData() != null) {
				for (ItemExtDatum itemExtDatum : contact.getLstExtData()) {
					itemExtDatumMap.put(itemExtDatum.getItemId(), itemExtDatum);
				}
			}

			for ( ItemDynaObjItem itemDynaObjItem : (List<ItemDynaObjItem>) dynaObjItemList ) {

				ItemDynaObjItem itemDynaObjItemClone = ItemDynaObjItem.clone(itemDynaObjItem);

				applyItemAttrs(itemDynaObjItemClone, is_edit);

				// The customer type, department and sales handling matches initByPersonalDetail.
				// The values are converted from the item's own value, not from the contact.
				if (isEqualIgnoreCase(itemDynaObjItemClone.getItem_id(), emPersonalDynaField.cust_type.getField_code())) {
					if (!isBlank(itemDynaObjItemClone.getItem_value())) {

						String valueItem = itemDynaObjItemClone.getItem_value();

						switch (itemDynaObjItemClone.getItem_type()) {
							case RadioBox:
								if (itemDynaObjItemClone.getOption_list() != null) {
									for (ItemDynamicItemOptions option : itemDynaObjItemClone.getOption_list()) {
										if (isEqualIgnoreCase(option.getValue(), valueItem)) {
											ItemCusthistCustType custType = new ItemCusthistCustType();
											custType.setType_id(option.getValue());
											custType.setType_name(option.getText());
											valueItem = ItemCusthistCustType.convItemToString(custType);
											break;
										}
									}
								}
								break;
							case CheckBox:
								String tmp = strDOT + itemDynaObjItemClone.getItem_value() + strDOT;
								List<ItemCusthistCustType> custTypeList = new ArrayList<>();
								if (itemDynaObjItemClone.getSelect2_list() != null) {
									for (ItemSelectItem itemSelectItem : itemDynaObjItemClone.getSelect2_list()) {
										if (tmp.contains(strDOT + itemSelectItem.getId() + strDOT)) {
											ItemCusthistCustType custType = new ItemCusthistCustType();
											custType.setType_id(itemSelectItem.getId());
											custType.setType_name(itemSelectItem.getText());
											custTypeList.add(custType);
										}
									}
								}
								if (custTypeList.size() > 0) {
									valueItem = ItemCusthistCustType.convListToString(custTypeList);
								}
								break;
						}
						itemDynaObjItemClone.setItem_value(valueItem);
					}
				} else if (isEqualIgnoreCase(itemDynaObjItemClone.getItem_id(), emPersonalDynaField.dept_id.getField_code())) {
					itemDynaObjItemClone.setItem_id(emPersonalDynaField.dept_id.getField_code());
					itemDynaObjItemClone.setItem_type(emPersonalDynaField.dept_id.getField_item_type());

					if (!isBlank(itemDynaObjItemClone.getItem_value())) {

						String valueItem = itemDynaObjItemClone.getItem_value();

						switch (itemDynaObjItemClone.getItem_type()) {
							case RadioBox:
								if (itemDynaObjItemClone.getOption_list() != null) {
									for (ItemDynamicItemOptions option : itemDynaObjItemClone.getOption_list()) {
										if (isEqualIgnoreCase(option.getValue(), valueItem)) {
											ItemCusthistCustDept custDept = new ItemCusthistCustDept();
											custDept.setDept_sn(option.getValue());
											custDept.setDept_name(option.getText());
											valueItem = ItemCusthistCustDept.convItemToString(custDept);
											break;
										}
									}
								}
								break;
							case CheckBox:
								String tmp = strDOT + itemDynaObjItemClone.getItem_value() + strDOT;
								List<ItemCusthistCustDept> custDepts = new ArrayList<>();
								if (itemDynaObjItemClone.getSelect2_list() != null) {
									for (ItemSelectItem itemSelectItem : itemDynaObjItemClone.getSelect2_list()) {
										if (tmp.contains(strDOT + itemSelectItem.getId() + strDOT)) {
											ItemCusthistCustDept custDept = new ItemCusthistCustDept();
											custDept.setDept_sn(itemSelectItem.getId());
											custDept.setDept_name(itemSelectItem.getText());
											custDepts.add(custDept);
										}
									}
								}
								if (custDepts.size() > 0) {
									valueItem = ItemCusthistCustDept.convListToString(custDepts);
								}
								break;
						}
						itemDynaObjItemClone.setItem_value(valueItem);
					}
				} else if (isEqualIgnoreCase(itemDynaObjItemClone.getItem_id(), emPersonalDynaField.cust_sales.getField_code())) {
					itemDynaObjItemClone.setOption_id(emOptionId.userlist4.getOption_id());

					if (!isBlank(itemDynaObjItemClone.getItem_value())) {

						String valueItem = itemDynaObjItemClone.getItem_value();

						switch (itemDynaObjItemClone.getItem_type()) {
							case RadioBox:
								if (itemDynaObjItemClone.getOption_list() != null) {
									for (ItemDynamicItemOptions option : itemDynaObjItemClone.getOption_list()) {
										if (isEqualIgnoreCase(option.getValue(), valueItem)) {
											ItemCusthistCustSales custSales = new ItemCusthistCustSales();
											custSales.setCust_sales_sn(option.getValue());
											custSales.setCust_sales_name(option.getText());
											valueItem = ItemCusthistCustSales.convItemToString(custSales);
											break;
										}
									}
								}
								break;
							case CheckBox:
								String tmp = strDOT + itemDynaObjItemClone.getItem_value() + strDOT;
								List<ItemCusthistCustSales> custSalesList = new ArrayList<>();
								if (itemDynaObjItemClone.getSelect2_list() != null) {
									for (ItemSelectItem itemSelectItem : itemDynaObjItemClone.getSelect2_list()) {
										if (tmp.contains(strDOT + itemSelectItem.getId() + strDOT)) {
											ItemCusthistCustSales custSales = new ItemCusthistCustSales();
											custSales.setCust_sales_sn(itemSelectItem.getId());
											custSales.setCust_sales_name(itemSelectItem.getText());
											custSalesList.add(custSales);
										}
									}
								}
								if (custSalesList.size() > 0) {
									valueItem = ItemCusthistCustSales.convListToString(custSalesList);
								}
								break;
						}
						itemDynaObjItemClone.setItem_value(valueItem);
					}
				} else if (isEqualIgnoreCase(itemDynaObjItemClone.getItem_id(), emContactDynaField.enabled.getField_code())) {
					// The contact's enabled field is stored under the personal isenable code and
					// type. Code that looks up contact items uses the personal field codes.
					itemDynaObjItemClone.setItem_id(emPersonalDynaField.isenable.getField_code());
					itemDynaObjItemClone.setItem_type(emPersonalDynaField.isenable.getField_item_type());

					// "".equalsIgnoreCase(null) is false, so a null enabled value from the contact
					// passes this check and is stored. Only an empty string leaves the item's own
					// value in place.
					if (!"".equalsIgnoreCase(contact.getEnabled())) {
						itemDynaObjItemClone.setItem_value(contact.getEnabled());
					}
					if (is_edit && !isEqualIgnoreCase(itemDynaObjItemClone.getItem_value(), "N")) {
						itemDynaObjItemClone.setItem_value("Y");
					}
				} else if (isEqualIgnoreCase(itemDynaObjItemClone.getItem_id(), emContactDynaField.mobile_phone.getField_code())) {
					// The contact's mobile phone is stored under the personal mobile_phone code. A
					// non-empty contact value replaces the item's value.
					itemDynaObjItemClone.setItem_id(emPersonalDynaField.mobile_phone.getField_code());
					itemDynaObjItemClone.setItem_type(emPersonalDynaField.mobile_phone.getField_item_type());

					if (!"".equalsIgnoreCase(contact.getMobile_phone())) {
						itemDynaObjItemClone.setItem_value(contact.getMobile_phone());
					}
				}
				else if (isEqualIgnoreCase(itemDynaObjItemClone.getItem_id(), emContactDynaField.phone.getField_code())) {
					// The contact phone field is stored under the personal tel code. The item
					// keeps its own value when the contact has no phone list.
					itemDynaObjItemClone.setItem_id(emPersonalDynaField.tel.getField_code());
					itemDynaObjItemClone.setItem_type(emPersonalDynaField.tel.getField_item_type());

					if (contact.getPhones() != null) {
						itemDynaObjItemClone.setItem_value(ItemCusthistPhone.convListToString(contact.getPhones()));
					}
				} else if (isEqualIgnoreCase(itemDynaObjItemClone.getItem_id(), emContactDynaField.accountid.getField_code())) {
					// The contact account field is stored under the personal account code. The
					// item keeps its own value when the contact has no e-account list.
					itemDynaObjItemClone.setItem_id(emPersonalDynaField.account.getField_code());
					itemDynaObjItemClone.setItem_type(emPersonalDynaField.account.getField_item_type());

					if (contact.getE_accounts() != null) {
						itemDynaObjItemClone.setItem_value(ItemCusthistEAccount.convListToString(contact.getE_accounts()));
					}
				} else if (itemExtDatumMap.containsKey(itemDynaObjItemClone.getItem_id())) {
					ItemExtDatum itemExtDatum = itemExtDatumMap.get(itemDynaObjItemClone.getItem_id());

					itemDynaObjItemClone.setItem_type(itemDynaObjItemClone.getItem_type());

					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "itemExtDatum = " + ItemExtDatum.convItemToString(itemExtDatum));
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "itemExtDatum(Send) = " + ItemExtDatumSend.convItemToStringSend(itemExtDatum));
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mItemDynaObjItem = " + ItemDynaObjItem.convItemToString(itemDynaObjItemClone));

					// A null map entry leaves the item's own value in place.
					if (itemExtDatum != null) {
						itemDynaObjItemClone.setItem_value(itemExtDatum.getItemValue());
					}
				} else if (isEqualIgnoreCase(itemDynaObjItemClone.getItem_id(), emContactDynaField.contact_code.getField_code())) {
					itemDynaObjItemClone.setItem_id(emContactDynaField.contact_code.getField_code());
					itemDynaObjItemClone.setItem_type(emContactDynaField.contact_code.getField_item_type());

					// An empty contact code leaves the item's own value in place. A null one is
					// stored.
					if (!"".equalsIgnoreCase(contact.getContact_code())) {
						itemDynaObjItemClone.setItem_value(contact.getContact_code());
					}
				} else if (isEqualIgnoreCase(itemDynaObjItemClone.getItem_id(), emContactDynaField.name.getField_code())) {
					itemDynaObjItemClone.setItem_id(emContactDynaField.name.getField_code());
					itemDynaObjItemClone.setItem_type(emContactDynaField.name.getField_item_type());

					// An empty name leaves the item's own value in place. A null one is stored.
					if (!"".equalsIgnoreCase(contact.getName())) {
						itemDynaObjItemClone.setItem_value(contact.getName());
					}
				}

				if (is_edit) {
					itemDynaObjItemClone.setIs_modifiable("Y");
				}

				itemIndexMap.put(itemDynaObjItemClone.getItem_id(), items.size());
				items.add(itemDynaObjItemClone);

				if (buf == null) {
					addItemValues(itemDynaObjItemClone);
				} else {
					values.clear();
					for (ItemDynaObjValue itemDynaObjValue : (List<ItemDynaObjValue>)buf) {
						if (itemIndexMap.containsKey(itemDynaObjValue.getItem_id())) {
							values.add(itemDynaObjValue);

							if (itemDynaObjValue.getItem_type() == ItemType.ImageItem) {
								listener.onImageValueLoaded(itemDynaObjValue);
							}
						}
					}
				}
			}
		}

		if (listener != null) {
			listener.onInitEnd();
		}
	}

	/**
	 * Kind of data the object was last initialized from. It is set by each init method after the
	 * reset.
	 */
	private enum emDynaType {
		cust_personal,
		cust_company,
		contact_list,
		contact,
		address,
		phone,
		e_account,
		none
	}

}
