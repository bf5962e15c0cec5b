package com.zallalio.servicejdc.app.widget.dynaobj;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemLoadImage;
import com.zallalio.servicejdc.app.info.item.ItemMap;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCusthistAddress;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCusthistContact;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCusthistEAccount;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCusthistPhone;
import com.zallalio.servicejdc.app.info.item_custhist.ItemExtDatum;
import com.zallalio.servicejdc.app.info.item_custhist.ItemUpdCompanyCustCompData;
import com.zallalio.servicejdc.app.info.item_custhist.ItemUpdPersonalCustDetail;
import com.zallalio.servicejdc.app.info.item_dynaobj.ItemDynaObjItem;
import com.zallalio.servicejdc.app.info.item_dynaobj.ItemDynaObjValue;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DynaObj {
	public static final String TAG;
	List items;
	private List values;
	Context context;
	DynaObjListener listener;
	private List cachedList;
	private boolean modified;
	private HashMap itemIndexMap;
	boolean creatingView;
	HashMap files;
	HashMap images;
	
	public interface DynaObjListener {
		void showLoading(AppBaseActivity.LoadingMessage message, boolean canCancel, DialogInterface.OnCancelListener cancelListener);
		void setViewText(View parent, String string);
		void setRadioDataNotFind(String displayText);
		void hideItem(int position);
		void focusItem(int position);
		void onItemSelected(int position);
		void onImageValueLoaded(ItemDynaObjValue value);
		void onItemRemoved(int position);
		void onItemRemoved2(int position);
		
		void onRefresh();
		
		void onValueUpdated(ItemDynaObjValue value);
		void setLocateOnClick(EditText locateLayout);
		
		void onCheckChanged(int position, boolean isChecked);
		void onFlagChanged(int position, boolean value);
		
		void onFieldFocused(int position);
		
		void onItemBound(int position, ItemDynaObjItem item);
		
		void onDataChanged();
		
		void onAddItem(int position);
		void onImageLoaded(int position, ImageView imageView);
		
		void onTextChanged2(int position, String changedText);
		
		void onInitStart();
		void onInitEnd();
		
	}
	/**
	 * Reads a String tag from the view; a missing or non-numeric tag gives -1.
	 */
	public int getIntTag(EditText editText, int nIndex) {
		if (editText != null) {
			String strValue = (String) editText.getTag(nIndex);
			
			int nResult = AppUtility.convStringToInteger(strValue, -1);
			return nResult;
		}
		
		return -1;
	}
	/**
	 * Builds the company update JSON from the current values. A blank customer code becomes "0".
	 * Multi-select fields are split on AppConfig.strDOT into JSON arrays.
	 */
	public String buildCompanyJson(List custList) {
		ItemUpdCompanyCustCompData data = new ItemUpdCompanyCustCompData();
		for (Iterator iterator = values.iterator(); iterator.hasNext();) {
			ItemDynaObjValue itemDynaObjValue = (ItemDynaObjValue) iterator.next();
			if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), DynaObjUtility.emCompanyDynaField.cust_code.getField_code())) {
				if (isBlank(itemDynaObjValue.getItem_value())) {
					data.setCust_code("0");
				} else
					data.setCust_code(itemDynaObjValue.getItem_value());
			}
			else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), DynaObjUtility.emCompanyDynaField.name.getField_code())) {
				data.setName(itemDynaObjValue.getItem_value());
			}
			else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), DynaObjUtility.emCompanyDynaField.id.getField_code())) {
				data.setCust_id(itemDynaObjValue.getItem_value());
			}
			else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), DynaObjUtility.emCompanyDynaField.cust_type.getField_code())) {
				data.setCust_type_id(this.splitToJsonArray(itemDynaObjValue.getItem_value(), AppConfig.strDOT));
			}
			else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), DynaObjUtility.emCompanyDynaField.cust_group_id.getField_code())) {
				data.setComp_group_sn(itemDynaObjValue.getItem_value());
			}
			else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), DynaObjUtility.emCompanyDynaField.cust_sales.getField_code())) {
				data.setCust_sales(splitToJsonArray(itemDynaObjValue.getItem_value(), AppConfig.strDOT));
			}
			else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), DynaObjUtility.emCompanyDynaField.isenable.getField_code())) {
				data.setEnabled(itemDynaObjValue.getItem_value());
			}
			else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), DynaObjUtility.emCompanyDynaField.taxid.getField_code())) {
				data.setTaxid(itemDynaObjValue.getItem_value());
			}
			else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), DynaObjUtility.emCompanyDynaField.tel.getField_code())) {
				data.setTel(itemDynaObjValue.getItem_value());
			}
			else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), DynaObjUtility.emCompanyDynaField.fax.getField_code())) {
				data.setFax(itemDynaObjValue.getItem_value());
			}
			else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), DynaObjUtility.emCompanyDynaField.address_road.getField_code())) {
				data.setAddress_road(itemDynaObjValue.getItem_value());
			}
			else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), DynaObjUtility.emCompanyDynaField.bill_address_is_company.getField_code())) {
				data.setBill_address_is_company(itemDynaObjValue.getItem_value());
			}
			else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), DynaObjUtility.emCompanyDynaField.bill_address_road.getField_code())) {
				data.setBill_address_road(itemDynaObjValue.getItem_value());
			}
			else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), DynaObjUtility.emCompanyDynaField.memo.getField_code())) {
				data.setMemo(itemDynaObjValue.getItem_value());
			}
			else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), DynaObjUtility.emCompanyDynaField.location_lat.getField_code())) {
				data.setAddress_lat(itemDynaObjValue.getItem_value());
			}
			else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), DynaObjUtility.emCompanyDynaField.location_lng.getField_code())) {
				data.setAddress_lng(itemDynaObjValue.getItem_value());
			}
			else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), DynaObjUtility.emCompanyDynaField.dept_id.getField_code())) {
				data.setCust_departments(this.splitToJsonArray(itemDynaObjValue.getItem_value(), AppConfig.strDOT));
			}
			
		}
		// Contacts are attached only for a code of "0", which the blank-code branch above produces
		// for a new company; only rows with row_sn above 0 are parsed, and rows that fail to parse
		// are skipped.
		if (custList != null) {
			//保存聯繫人
			if (isEqualIgnoreCase(data.getCust_code(), "0")) {
				List<ItemCusthistContact> contacts = new ArrayList<ItemCusthistContact>();
				for (Iterator iterator = custList.iterator(); iterator.hasNext();) {
					ItemDynaObjValue itemDynaObjValue = (ItemDynaObjValue) iterator.next();
					if (itemDynaObjValue.getRow_sn() > 0) {
						//處理聯繫人
						ItemCusthistContact contact = ItemCusthistContact.convStringToItem(itemDynaObjValue.getItem_value());
						if (contact != null)
							contacts.add(contact);
					}
				}
				data.setContacts(contacts);
			}
		}
		return ItemUpdCompanyCustCompData.convItemToStringForSend(data);
	}
	/**
	 * Builds the personal customer JSON. Phones, addresses and accounts are repeatable rows; only
	 * rows with row_sn above 0 are kept, and rows that fail to parse are dropped.
	 */
	public String buildPersonalJson() {
		ItemUpdPersonalCustDetail detail = new ItemUpdPersonalCustDetail();
		List<ItemCusthistPhone> phones = new ArrayList<ItemCusthistPhone>();
		List<ItemCusthistAddress> addresses = new ArrayList<ItemCusthistAddress>();
		List<ItemCusthistEAccount> e_accounts = new ArrayList<ItemCusthistEAccount>();
		for (Iterator iterator = values.iterator(); iterator.hasNext();) {
			ItemDynaObjValue itemDynaObjValue = (ItemDynaObjValue) iterator.next();
			if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), DynaObjUtility.emPersonalDynaField.cust_code.getField_code())) {
				if (isBlank(itemDynaObjValue.getItem_value())) {
					detail.setCust_code("0");
				} else
					detail.setCust_code(itemDynaObjValue.getItem_value());
			}
			else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), DynaObjUtility.emPersonalDynaField.name.getField_code())) {
				detail.setName(itemDynaObjValue.getItem_value());
			}
			else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), DynaObjUtility.emPersonalDynaField.id.getField_code())) {
				detail.setCust_id(itemDynaObjValue.getItem_value());
			}
			else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), DynaObjUtility.emPersonalDynaField.cust_type.getField_code())) {
				detail.setCust_type_id(splitToJsonArray(itemDynaObjValue.getItem_value(), AppConfig.strDOT));
			}
			else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), DynaObjUtility.emPersonalDynaField.cust_sales.getField_code())) {
				detail.setCust_sales(splitToJsonArray(itemDynaObjValue.getItem_value(), AppConfig.strDOT));
			}
			else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), DynaObjUtility.emPersonalDynaField.dept_id.getField_code())) {
				detail.setCust_departments(splitToJsonArray(itemDynaObjValue.getItem_value(), AppConfig.strDOT));
			}
			else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), DynaObjUtility.emPersonalDynaField.isenable.getField_code())) {
				detail.setEnabled(itemDynaObjValue.getItem_value());
			}
			else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), DynaObjUtility.emPersonalDynaField.mobile_phone.getField_code())) {
				detail.setMobile_phone(itemDynaObjValue.getItem_value());
			}
			else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), DynaObjUtility.emPersonalDynaField.tel.getField_code())) {
				if (itemDynaObjValue.getRow_sn() > 0) {
					//處理電話
					ItemCusthistPhone phone = ItemCusthistPhone.convStringToItem(itemDynaObjValue.getItem_value());
					if (phone != null)
						phones.add(phone);
				}
			}
			else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), DynaObjUtility.emPersonalDynaField.address_road.getField_code())) {
				if (itemDynaObjValue.getRow_sn() > 0) {
					//處理地址
					ItemCusthistAddress address = ItemCusthistAddress.convStringToItem(itemDynaObjValue.getItem_value());
					if (address != null)
						addresses.add(address);
				}
			}
			else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), DynaObjUtility.emPersonalDynaField.account.getField_code())) {
				if (itemDynaObjValue.getRow_sn() > 0) {
					//處理帳號
					ItemCusthistEAccount e_account = ItemCusthistEAccount.convStringToItem(itemDynaObjValue.getItem_value());
					if (e_account != null)
						e_accounts.add(e_account);
				}
			}
			else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), DynaObjUtility.emPersonalDynaField.memo.getField_code())) {
				detail.setMemo(itemDynaObjValue.getItem_value());
			}
			// These lists are the same objects each pass, so setting them inside the loop leaves
			// the same result as setting them once; an empty value list leaves them unset.
			detail.setPhones(phones);
			detail.setAddresses(addresses);
			detail.setE_accounts(e_accounts);
		}
		return ItemUpdPersonalCustDetail.convItemToString(detail);
	}
	/**
	 * The editable flag is kept in the modified field.
	 */
	public void setEditable(boolean editable) {
		modified = editable;
	}

	/**
	 * Builds the row view for one value. The boolean passed to bindItemView is true for the
	 * picker, file, text-display and image types and false for the rest. creatingView is false
	 * while binding and true after, so callbacks fired during binding can tell they came from
	 * setup. Any exception yields a null view.
	 */
	public View createView(View view, int position, ItemDynaObjValue valueList) {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "createView");
		View rootView = null;
		creatingView = false;
		try {
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "createView.proc");
			switch (valueList.getItem_type()) {
			case CheckBox:
			case RadioBox:
			case date:
			case time:
			case DateTime:
			case Locate:
				rootView = bindItemView(view, position, valueList, true);
				break;
			case FileItem:
				rootView = bindItemView(view, position, valueList, true);
				break;
			case TextShow:
				rootView = bindItemView(view, position, valueList, true);
				break;
			case ImageItem:
			case FixedImage:
				rootView = bindItemView(view, position, valueList, true);
				break;
			default:
				rootView = bindItemView(view, position, valueList, false);
				break;
			}
		} catch (Exception e) {
			TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "createView.Exception=" + e.getMessage());
			rootView = null;
		}
		creatingView = true;
		
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "createView.rootView is null = " + (rootView == null));
		return rootView;
	}
	/**
	 * Swaps a file id after it changes: the first file value equal to fileValue gets newValue, and
	 * the cached file is moved from the old key to the new key. Only the first match is changed.
	 */
	public void updateFileItemId(String oldFileId, String fileValue, String newFileId, String newValue) {
		if (this.values != null) {
			for (Iterator iterator = this.values.iterator(); iterator
					.hasNext();) {
				ItemDynaObjValue itemDynaObjValue = (ItemDynaObjValue) iterator
						.next();
				if (itemDynaObjValue.getItem_type() == ItemDynamicItems.ItemType.FileItem) {
					if (isEqualIgnoreCase(itemDynaObjValue.getItem_value(), fileValue)) {
						itemDynaObjValue.setItem_value(newValue);
						ItemAppFile itemFile = (ItemAppFile) files.get(oldFileId);
						if (itemFile != null) {
							itemFile.setFile_id(newFileId);
							files.remove(oldFileId);
							files.put(newFileId, itemFile);
						}
						break;
					}
				}
			}
		}
	}
	/**
	 * Removes the value shown at a list position. The position indexes cachedList, while the
	 * removal uses the value's app_source_idx, an index into values, so the two lists can differ
	 * in order and length. Returns an empty string on success and a localized message otherwise;
	 * with no cached list nothing is removed and success is reported.
	 */
	public String removeValueAt(int position) {
		if (position < 0)
			return context.getString(R.string.err_msg_param_error);
		try {
			if (cachedList != null) {
				ItemDynaObjValue value = (ItemDynaObjValue) cachedList.get(position);
				// remove is called with an int, so it removes by index, not by object.
				values.remove(value.getApp_source_idx());
				resetFormula(value.getItem_id(), 0);
			}
		} catch (Exception e) {
			TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "err=" + e.getMessage());
			return context.getString(R.string.http_unknow);
		}
		return "";
	}
	/**
	 * Clears a file value by writing empty strings to its row, then drops the file entry keyed by
	 * the first part of the old value and tells the listener the row was removed. Nothing happens
	 * when the value is missing, has no parts, or the write fails.
	 */
	public void deleteFileItem(int position) {
		ItemDynaObjValue dynaObjValue = getShownValue(position);
		if (dynaObjValue != null) {
			String[] fileValue = splitValue(dynaObjValue.getItem_value());
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "delFileItem.sFileValue=" + dynaObjValue.getItem_value());
			if (fileValue != null) {
				boolean isSuccsee = updateItemValue(dynaObjValue.getItem_id(), "", "", dynaObjValue.getRow_sn());
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "delFileItem.isSuccsee=" + isSuccsee);
				if (isSuccsee) {
					if (files != null && files.containsKey(fileValue[0])) {
						files.remove(fileValue[0]);
					}
					if (listener != null)
						listener.onItemRemoved2(position);
				}
			}
		}
	}
	/**
	 * Same swap for images: the first image value equal to oldFileId gets newFileId, and the
	 * cached image entry and its attachment take the new id under the new key.
	 */
	public void updateImageItemId(String oldFileId, String newFileId) {
		if (this.values != null) {
			for (Iterator iterator = this.values.iterator(); iterator.hasNext();) {
				ItemDynaObjValue itemDynaObjValue = (ItemDynaObjValue) iterator
						.next();
				if (itemDynaObjValue.getItem_type() == ItemDynamicItems.ItemType.ImageItem) {
					if (isEqualIgnoreCase(itemDynaObjValue.getItem_value(), oldFileId)) {
						itemDynaObjValue.setItem_value(newFileId);
						ItemLoadImage itemLoadImage = (ItemLoadImage) images.get(oldFileId);
						if (itemLoadImage != null) {
							ItemFormAttach itemFormattach = (ItemFormAttach) itemLoadImage.getItemAtt();
							itemFormattach.setFile_id(newFileId);
							itemLoadImage.setItemAtt(itemFormattach);
							images.remove(oldFileId);
							images.put(newFileId, itemLoadImage);
						}
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Fills the given phone, address, account or contact object from the current values and
	 * returns its string form; any other type gives an empty string.
	 */
	public String objectToString(Object data) {
		return objectToStringWithFlags(data, false, false);
	}
	public String objectToStringWithFlags(Object data, boolean alwaysHaveTel, boolean alwaysHaveAddress) {
		if (data instanceof ItemCusthistPhone) {
			ItemCusthistPhone phone = (ItemCusthistPhone) data;
			for (Iterator iterator = values.iterator(); iterator.hasNext();) {
				ItemDynaObjValue itemDynaObjValue = (ItemDynaObjValue) iterator.next();
				if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), ItemCusthistPhone.JsonKey.type.getField_code())) {
					phone.setType(itemDynaObjValue.getItem_value());
				}
				else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), ItemCusthistPhone.JsonKey.ispublic.getField_code())) {
					phone.setIspublic(itemDynaObjValue.getItem_value());
				}
				else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), ItemCusthistPhone.JsonKey.phone_number.getField_code())) {
					phone.setPhone_number(itemDynaObjValue.getItem_value());
				}
			}
			return ItemCusthistPhone.convItemToString(phone);
		} else if (data instanceof ItemCusthistAddress) {
			ItemCusthistAddress address = (ItemCusthistAddress) data;
			for (Iterator iterator = values.iterator(); iterator.hasNext();) {
				ItemDynaObjValue itemDynaObjValue = (ItemDynaObjValue) iterator.next();
				if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), ItemCusthistAddress.JsonKey.type.getField_code())) {
					address.setType(itemDynaObjValue.getItem_value());
				}
				else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), ItemCusthistAddress.JsonKey.ispublic.getField_code())) {
					address.setIspublic(itemDynaObjValue.getItem_value());
				}
				else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), ItemCusthistAddress.JsonKey.address_city.getField_code())) {
					address.setAddress_city(itemDynaObjValue.getItem_value());
				}
				else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), ItemCusthistAddress.JsonKey.address_area.getField_code())) {
					address.setAddress_area(itemDynaObjValue.getItem_value());
				}
				else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), ItemCusthistAddress.JsonKey.address_road.getField_code())) {
					address.setAddress_road(itemDynaObjValue.getItem_value());
				}
				else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), ItemCusthistAddress.JsonKey.address_lat.getField_code())) {
					address.setAddress_lat(itemDynaObjValue.getItem_value());
				}
				else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), ItemCusthistAddress.JsonKey.address_lng.getField_code())) {
					address.setAddress_lng(itemDynaObjValue.getItem_value());
				}
			}
			return ItemCusthistAddress.convItemToString(address);
		} else if (data instanceof ItemCusthistEAccount) {
			ItemCusthistEAccount e_account = (ItemCusthistEAccount) data;
			for (Iterator iterator = values.iterator(); iterator.hasNext();) {
				ItemDynaObjValue itemDynaObjValue = (ItemDynaObjValue) iterator.next();
				if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), ItemCusthistEAccount.JsonKey.type.getField_code())) {
					e_account.setType(itemDynaObjValue.getItem_value());
				}
				else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), ItemCusthistEAccount.JsonKey.ispublic.getField_code())) {
					e_account.setIspublic(itemDynaObjValue.getItem_value());
				}
				else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), ItemCusthistEAccount.JsonKey.e_account_id.getField_code())) {
					e_account.setE_account_id(itemDynaObjValue.getItem_value());
				}
			}
			return ItemCusthistEAccount.convItemToString(e_account);
		} else
		if (data instanceof ItemCusthistContact) {
			// For a contact, any value whose id is not a built-in field is collected as extended
			// data, described by its matching item where one exists.
			Map itemMap = this.bindExtDataItems(null, this.items);
			ItemCusthistContact contact = (ItemCusthistContact) data;
			List<ItemCusthistPhone> phones = new ArrayList<ItemCusthistPhone>();
			List<ItemCusthistEAccount> e_accounts = new ArrayList<ItemCusthistEAccount>();
			List<ItemExtDatum> lstExtendValue = new ArrayList<ItemExtDatum>();
			for (Iterator iterator = values.iterator(); iterator.hasNext();) {
				ItemDynaObjValue itemDynaObjValue = (ItemDynaObjValue) iterator.next();
				if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), ItemCusthistContact.JsonKey.contact_code.getField_code())) {
					contact.setContact_code(itemDynaObjValue.getItem_value());
				} else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), ItemCusthistContact.JsonKey.name.getField_code())) {
					contact.setName(itemDynaObjValue.getItem_value());
				} else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), DynaObjUtility.emPersonalDynaField.isenable.getField_code())) {
					contact.setEnabled(itemDynaObjValue.getItem_value());
				} else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), ItemCusthistContact.JsonKey.mobile_phone.getField_code())) {
					contact.setMobile_phone(itemDynaObjValue.getItem_value());
				} else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), DynaObjUtility.emPersonalDynaField.tel.getField_code())) {
					// 處理電話
					ItemCusthistPhone phone = ItemCusthistPhone.convStringToItem(itemDynaObjValue.getItem_value());
					if (phone != null)
						phones.add(phone);
				}
				else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), DynaObjUtility.emPersonalDynaField.account.getField_code())) {
						//處理Email
						ItemCusthistEAccount e_account = ItemCusthistEAccount.convStringToItem(itemDynaObjValue.getItem_value());
						if (e_account != null)
							e_accounts.add(e_account);
				}
				else {
					//Extend item
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "[Extend item] resetItemValue.item_id = " + itemDynaObjValue.getItem_id());
					ItemExtDatum extendValue = new ItemExtDatum();
					extendValue.setItemId(itemDynaObjValue.getItem_id());
					extendValue.setItemValue(itemDynaObjValue.getItem_value());
					if (itemMap.containsKey(itemDynaObjValue.getItem_id())) {
						ItemDynaObjItem item = (ItemDynaObjItem) itemMap.get(itemDynaObjValue.getItem_id());
						if (item != null) {
							extendValue.setIsList("Y".equalsIgnoreCase(item.getIs_list()));
							extendValue.setItemName(item.getItem_name());
							extendValue.setItemDynaObjItem(item);
						}
					}
					lstExtendValue.add(extendValue);
				}
			}
			// Empty phone and account lists are sent as null, not as empty lists.
			if (phones.size() > 0) {
				contact.setPhones(phones);
			} else {
				contact.setPhones(null);
			}
			if (e_accounts.size() > 0) {
				contact.setE_accounts(e_accounts);
			} else {
				contact.setE_accounts(null);
			}
			contact.setLstExtData(lstExtendValue);
			return ItemCusthistContact.convItemToString(contact, alwaysHaveTel, alwaysHaveAddress);
		} else {
			return "";
		}
	}
	/**
	 * Builds a map point from the address or company location fields; returns null when there are
	 * no values. If both key sets are present, the later value in the list wins.
	 */
	public ItemMap buildItemMap() {
		if (this.values != null) {
			ItemMap item = new ItemMap();
			for (Iterator iterator = values.iterator(); iterator.hasNext();) {
				ItemDynaObjValue itemDynaObjValue = (ItemDynaObjValue) iterator.next();
				if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), ItemCusthistAddress.JsonKey.address_road.getField_code()))
					item.setTitle(itemDynaObjValue.getItem_value());
				else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), ItemCusthistAddress.JsonKey.address_lat.getField_code())
						|| isEqualIgnoreCase(itemDynaObjValue.getItem_id(), DynaObjUtility.emCompanyDynaField.location_lat.getField_code())) {
					item.setLat(itemDynaObjValue.getItem_value());
				} else if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), ItemCusthistAddress.JsonKey.address_lng.getField_code())
						|| isEqualIgnoreCase(itemDynaObjValue.getItem_id(), DynaObjUtility.emCompanyDynaField.location_lng.getField_code())) {
					item.setLng(itemDynaObjValue.getItem_value());
				}
			}
			return item;
		} else
			return null;
	}
	public void removeImageItem(String imgId) {
		if (images != null && images.containsKey(imgId)) {
			// Only files tied to a shown value drive the view; this drops the cached preview for
			// one image id, and an id not in the map is ignored.
			images.remove(imgId);
		}
	}
	
	/**
	 * Writes a value for the item keyed by itemPKey. A negative rowSn appends a new row right
	 * after the last existing row of that item, numbered one past it; a non-negative rowSn
	 * overwrites the row whose row_sn matches. Returns false only when the key is not a known
	 * item; with a null value list nothing is written but true is still returned.
	 */
	public boolean updateItemValue(String itemPKey, String value, String appValue, int rowSn) {
		if (this.values != null) {
			ItemDynaObjItem ituDynaObjItem = getItem(itemPKey);
			if (ituDynaObjItem != null) {
				ItemDynaObjValue item = new ItemDynaObjValue();
				item.setItem_id(itemPKey);
				item.setItem_field_id(itemPKey);
				item.setItem_value(value);
				item.setApp_show_value(appValue);
				// With no values yet the new value becomes the first row, numbered 1, regardless
				// of rowSn.
				if (values.size() <= 0) {
					item.setItem_type(ituDynaObjItem.getItem_type());
					item.setRow_sn(1);
					values.add(item);
				} else {
					ItemDynaObjValue nextItem;
					for (int index = 0; index < values.size(); index++) {
						ItemDynaObjValue itemDynaObjValue = (ItemDynaObjValue) values.get(index);
						// The look-ahead lets an append skip past every row of the same item so
						// the new row lands after the last one, keeping rows of one item
						// contiguous and ordered by row_sn.
						if (index < (values.size() - 1)) {
							nextItem = (ItemDynaObjValue) values.get(index + 1);
						} else
							nextItem = null;
						if (isEqualIgnoreCase(itemDynaObjValue.getItem_id(), itemPKey)) {
							//在itemDynaObjValue下面新增一個
							if (rowSn < 0) {
								//若沒有下一個，則新增一個
								if (nextItem == null || !isEqualIgnoreCase(nextItem.getItem_id(), itemDynaObjValue.getItem_id())) {
									item.setItem_type(itemDynaObjValue.getItem_type());
									item.setRow_sn(itemDynaObjValue.getRow_sn() + 1);
									values.add(index + 1, item);
									break;
								}
							} else {
								// No row matching rowSn means nothing is updated, yet formulas are
								// still recomputed and true is returned.
								if (itemDynaObjValue.getRow_sn() == rowSn) {
									itemDynaObjValue.setItem_value(value);
									itemDynaObjValue.setApp_show_value(appValue);
									break;
								}
							}
						}
					}
				}
				// Formulas depending on this item are recomputed after every write, including the
				// append path.
				resetFormula(itemPKey, 0);
			} else {
				return false;
			}
		}
		return true;
	}
	public List getItems() {
		return items;
	}
	/**
	 * Resolves an item through itemIndexMap, which holds positions into items; the map and the
	 * list must be kept in step or a stale index reaches the wrong item or goes out of range.
	 */
	public ItemDynaObjItem getItem(String item_field_id) {
		if (itemIndexMap.containsKey(item_field_id)) {
			return (ItemDynaObjItem) items.get((Integer) itemIndexMap.get(item_field_id));
		} else
			return null;
	}
	public List getValues() {
		return values;
	}
}
