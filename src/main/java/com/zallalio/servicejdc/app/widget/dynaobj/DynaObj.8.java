package com.zallalio.servicejdc.app.widget.dynaobj;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.item.ItemAppDynamicNumAttrs;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItemAttrs;
import com.zallalio.servicejdc.app.info.item.ItemLoadImage;
import com.zallalio.servicejdc.app.info.item.ItemMap;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCusthistAddress;
import com.zallalio.servicejdc.app.info.item_dynaobj.ItemDynaObjItem;
import com.zallalio.servicejdc.app.info.item_dynaobj.ItemDynaObjValue;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.OfflineDBObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class DynaObj {
	public static final String TAG;

	public interface DynaObjListener {
		public void onRefresh();

		public void onDataChanged();

		public void onInitStart();

		public void onInitEnd();

		public void onAddItem(int i);

		public void onImageValueLoaded(ItemDynaObjValue iDynaObjValue);

		public void onImageLoaded(int i, ImageView iv);

		public void focusItem(int i);

		public void onFieldFocused(int i);

		public void onItemRemoved(int i);

		public void onItemRemoved2(int i);

		public void onItemSelected(int i);

		public void onItemUpdated(int i);

		public void onFlagChanged(int i, boolean b);

		public void onCheckChanged(int i, boolean b);

		public void onTextChanged2(int i, String string);

		public void setViewText(View v, String text);

		public void onValueUpdated(ItemDynaObjValue f);

		abstract public void showLoading(AppBaseActivity.LoadingMessage msg, boolean cancelable,
				DialogInterface.OnCancelListener onCancelListener);

		public void onItemBound(int iIdx, ItemDynaObjItem oItem);

		abstract public void setRadioDataNotFind(String sView);

		abstract public void setLocateOnClick(EditText vv);
	}

	// ----
	private boolean modified;
	Context context;
	List items;// classdef
	private List values;// dataobj
	private HashMap itemIndexMap;
	HashMap numAttrsMap;
	DynaObjListener listener;
	HashMap fieldItemsMap;
	HashMap files;
	HashMap images;
	private List cachedList;

	/**
	 * Item ids match ignoring case and the row number must match exactly; the first match wins,
	 * and a blank id or no values gives null.
	 */
	public ItemDynaObjValue findValue(String sItemId, int iRowSn) {
		try {
			if (isBlank(sItemId) || values == null)
				return null;
			for (int i = 0; i < values.size(); i++) {
				if (isEqualIgnoreCase(((ItemDynaObjValue) values.get(i)).getItem_id(), sItemId)
						&& ((ItemDynaObjValue) values.get(i)).getRow_sn() == iRowSn) {
					return (ItemDynaObjValue) values.get(i);
				}
			}
		} catch (Exception ee) {
			TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "err=" + ee.getMessage());
		}
		return null;
	}

	public List buildShownValues(boolean shown) {
		// With shown false, or no values, the previous cachedList is returned unchanged, which may
		// be null.
		if (shown && values != null) {
			cachedList = new ArrayList();
			for (int i = 0; i < values.size(); i++) {
				ItemDynaObjValue dynaObjDataValue = (ItemDynaObjValue) values.get(i);
				// Each value records its position in values before hidden ones are skipped, so a
				// shown index maps back to the full list; e.g. values [a, hidden b, c] gives shown
				// [a, c] with c keeping source index 2.
				dynaObjDataValue.setApp_source_idx(i);
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
						"getDynaObjValueShow.item.getItem_id()=" + dynaObjDataValue.getItem_id());
				// 根據屬性回傳 隱藏
				int iIdx = (int) itemIndexMap.get(dynaObjDataValue.getItem_id());
				ItemDynaObjItem mDynaObjItem = (ItemDynaObjItem) items.get(iIdx);
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
						"getDynaObjValueShow.mItemDynaObjItem.id=" + mDynaObjItem.getItem_id());
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
						"getDynaObjValueShow.mItemDynaObjItem.name=" + mDynaObjItem.getItem_name());
				// When an item has an attribute map holding is_hidden, that attribute alone
				// decides visibility and is_hide is not consulted; is_hide is used only when the
				// map lacks the key.
				if (mDynaObjItem.getItem_attrsMap() != null && mDynaObjItem.getItem_attrsMap()
						.containsKey(DynamicDataObject.DynamicObjectAttr.is_hidden.getCode())) {
					if (isEqualIgnoreCase(
							(String) mDynaObjItem.getItem_attrsMap()
									.get(DynamicDataObject.DynamicObjectAttr.is_hidden.getCode()),
							"Y")) {
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
								"getDynaObjValueShow.Item_attr.is_hidden");
						continue;
					}
				} else {
					if (isEqualIgnoreCase(mDynaObjItem.getIs_hide(), "Y")) {
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getDynaObjValueShow.is_hidden");
						continue;
					}
				}
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
						"getDynaObjValueShow.lstValue_show.add");
				cachedList.add(dynaObjDataValue);
			}
		}
		// The returned list is the cache itself, not a copy.
		return cachedList;
	}

	public ItemDynaObjValue getShownValue(int i) {
		try {
			// An index past the end throws inside the try and is logged, so out-of-range input
			// returns null, as does a negative one.
			if (i >= 0 && cachedList != null)
				return (ItemDynaObjValue) cachedList.get(i);
		} catch (Exception ee) {
			TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "err=" + ee.getMessage());
		}
		return null;
	}

	/**
	 * Reads an item's attributes once: default_value is applied only when asked, number attributes
	 * are gathered into one object, and field_id and form_cond_items register this item as
	 * dependent on other fields.
	 */
	public void applyItemAttrs(ItemDynaObjItem item, boolean isWithDefaultValue) {
		// 設定值屬性
		ItemAppDynamicNumAttrs mNumAttrs = null;
		List items = item.getItem_attrs();
		if (items == null || items.size() < 1)
			return;
		for (int i = 0; i < items.size(); i++) {
			switch (DynamicDataObject.DynamicObjectAttr
					.getDynamicObjectAttr(((ItemDynamicItemAttrs) items.get(i)).getAttr_id())) {
			case default_value:
				if (isWithDefaultValue) {
					item.setItem_value(
							getAttrValue(((ItemDynamicItemAttrs) items.get(i)).getAttr_value(), null));
				}
				break;
			case num_round:
				if (mNumAttrs == null)
					mNumAttrs = new ItemAppDynamicNumAttrs();
				mNumAttrs.setNum_round(((ItemDynamicItemAttrs) items.get(i)).getAttr_value());
				break;
			case num_min:
				if (mNumAttrs == null)
					mNumAttrs = new ItemAppDynamicNumAttrs();
				mNumAttrs.setNum_min(((ItemDynamicItemAttrs) items.get(i)).getAttr_value());
				break;
			case num_max:
				if (mNumAttrs == null)
					mNumAttrs = new ItemAppDynamicNumAttrs();
				mNumAttrs.setNum_max(((ItemDynamicItemAttrs) items.get(i)).getAttr_value());
				break;
			case field_id:
				// Without a fieldItemsMap, dependency registration is skipped entirely.
				if (fieldItemsMap == null)
					break;
				if (isBlank(((ItemDynamicItemAttrs) items.get(i)).getAttr_value()))
					break;
				// fieldItemsMap maps a field key to a map of dependent item ids, each stored as
				// both key and value, so registering the same item twice leaves a single entry.
				if (fieldItemsMap.containsKey(((ItemDynamicItemAttrs) items.get(i)).getAttr_value())) {
					((HashMap) fieldItemsMap.get(((ItemDynamicItemAttrs) items.get(i)).getAttr_value()))
							.put(item.getItem_id(), item.getItem_id());
				} else {
					HashMap tt = new HashMap();
					tt.put(item.getItem_id(), item.getItem_id());
					fieldItemsMap.put(((ItemDynamicItemAttrs) items.get(i)).getAttr_value(), tt);
				}
				break;
			case form_cond_items:
				if (fieldItemsMap == null)
					break;
				if (isBlank(((ItemDynamicItemAttrs) items.get(i)).getAttr_value()))
					break;
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
						"form_cond_items.value=" + ((ItemDynamicItemAttrs) items.get(i)).getAttr_value());
				for (String sItem : OfflineDBObject.splitByDot(((ItemDynamicItemAttrs) items.get(i)).getAttr_value())) {
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "form_cond_items.sItem=" + sItem);
					// Entries starting with "def:" are not field references and are not
					// registered.
					if (!isBlank(sItem) && (!sItem.startsWith("def:"))) {
						if (fieldItemsMap.containsKey(sItem)) {
							((HashMap) fieldItemsMap.get(sItem)).put(item.getItem_id(), item.getItem_id());
						} else {
							HashMap tt = new HashMap();
							tt.put(item.getItem_id(), item.getItem_id());
							fieldItemsMap.put(sItem, tt);
						}
					}
				}
				break;
			default:
				break;
			}
		}
		if (mNumAttrs != null) {
			numAttrsMap.put(item.getItem_id(), mNumAttrs);
		}
	}

	public HashMap getFileMap() {
		return files;
	}

	public ItemAppFile getFile(String sFieldId) {
		if (files != null && files.containsKey(sFieldId)) {
			return (ItemAppFile) files.get(sFieldId);
		}
		return null;
	}

	public HashMap getImageMap() {
		return images;
	}

	public ItemLoadImage getImage(String sFieldId) {
		if (images != null && images.containsKey(sFieldId)) {
			return (ItemLoadImage) images.get(sFieldId);
		}
		return null;
	}

	// Splits a "|"-separated value; fewer than 3 parts gives null
	public String[] splitValue(String sValue) {
		String[] items = null;
		if (isBlank(sValue))
			return null;
		items = sValue.split("\\|", -1);
		if (items != null) {
			// Up to two parts, as in "a|b", gives null; the -1 limit keeps trailing empty parts,
			// so "a|b|" yields three parts.
			if (items.length < 3)
				return null;
		}
		return items;
	}

	// nvl
	public String getJsonString(JSONObject joXX, String sField) {
		try {
			// A missing key or a JSON null gives an empty string rather than null.
			if (joXX.has(sField) && !joXX.isNull(sField)) {
				return joXX.getString(sField);
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		return "";
	}

	/**
	 * Keeps the bill address road in step with the company address road while
	 * bill_address_is_company is "Y", and locks or unlocks editing of the bill road to match that
	 * flag.
	 */
	public void syncAddressFields(ItemDynaObjValue mShowValue) {
		if ((mShowValue.getItem_type() == DynaObjUtility.emCompanyDynaField.address_road.getField_item_type()
				&& isEqualIgnoreCase(mShowValue.getItem_id(),
						DynaObjUtility.emCompanyDynaField.address_road.getField_code()))
				|| isEqualIgnoreCase(mShowValue.getItem_id(),
						DynaObjUtility.emCompanyDynaField.bill_address_is_company.getField_code())) {
			ItemDynaObjValue iDynaObjDataValueBillAddressIsCompany = null;
			ItemDynaObjValue iDynaObjDataValueBillAddressRoad = null;
			// When the changed value is the address road itself it is used directly, so the scan
			// only needs to find the other two.
			ItemDynaObjValue iDynaObjDataValueAddressRoad = isEqualIgnoreCase(mShowValue.getItem_id(),
					DynaObjUtility.emCompanyDynaField.address_road.getField_code()) ? mShowValue : null;
			for (ItemDynaObjValue mDynaObjValue : (List<ItemDynaObjValue>) this.values) {
				// Stops scanning once all three values are found.
				if (iDynaObjDataValueBillAddressIsCompany != null && iDynaObjDataValueBillAddressRoad != null
						&& iDynaObjDataValueAddressRoad != null)
					break;
				if (iDynaObjDataValueBillAddressIsCompany == null && isEqualIgnoreCase(mDynaObjValue.getItem_id(),
						DynaObjUtility.emCompanyDynaField.bill_address_is_company.getField_code())) {
					iDynaObjDataValueBillAddressIsCompany = mDynaObjValue;
					continue;
				}
				if (iDynaObjDataValueBillAddressRoad == null && isEqualIgnoreCase(mDynaObjValue.getItem_id(),
						DynaObjUtility.emCompanyDynaField.bill_address_road.getField_code())) {
					iDynaObjDataValueBillAddressRoad = mDynaObjValue;
					continue;
				}
				if (iDynaObjDataValueAddressRoad == null && isEqualIgnoreCase(mDynaObjValue.getItem_id(),
						DynaObjUtility.emCompanyDynaField.address_road.getField_code())) {
					iDynaObjDataValueAddressRoad = mDynaObjValue;
					continue;
				}
			}
			if (iDynaObjDataValueBillAddressIsCompany != null && iDynaObjDataValueBillAddressRoad != null
					&& isEqualIgnoreCase(iDynaObjDataValueBillAddressIsCompany.getItem_value(), "Y")) {
				// The address road value is dereferenced without a null check, so this branch
				// needs an address road value present in values.
				iDynaObjDataValueBillAddressRoad.setItem_value(iDynaObjDataValueAddressRoad.getItem_value());
				iDynaObjDataValueBillAddressRoad
						.setApp_show_value(iDynaObjDataValueAddressRoad.getApp_show_value());
				resetFormula(iDynaObjDataValueBillAddressIsCompany.getItem_id(), 0);
			}
		}
		// Runs for any change to the flag, including "N", so the bill road becomes editable again
		// when copying stops.
		if (isEqualIgnoreCase(mShowValue.getItem_id(),
				DynaObjUtility.emCompanyDynaField.bill_address_is_company.getField_code())) {
			ItemDynaObjItem mDynaObjItem = getItem(
					DynaObjUtility.emCompanyDynaField.bill_address_road.getField_code());
			if (mDynaObjItem != null) {
				if (isEqualIgnoreCase(mShowValue.getItem_value(), "Y")) {
					mDynaObjItem.setIs_modifiable("N");
					// is_readonly is overwritten only when the item already has it, so no new
					// attribute is added.
					if (mDynaObjItem.getItem_attrs() != null && mDynaObjItem.getItem_attrsMap()
							.containsKey(DynamicDataObject.DynamicObjectAttr.is_readonly.getCode())) {
						mDynaObjItem.getItem_attrsMap()
								.put(DynamicDataObject.DynamicObjectAttr.is_readonly.getCode(), "Y");
					}
				} else {
					mDynaObjItem.setIs_modifiable("Y");
					if (mDynaObjItem.getItem_attrs() != null && mDynaObjItem.getItem_attrsMap()
							.containsKey(DynamicDataObject.DynamicObjectAttr.is_readonly.getCode())) {
						mDynaObjItem.getItem_attrsMap()
								.put(DynamicDataObject.DynamicObjectAttr.is_readonly.getCode(), "N");
					}
				}
			}
		}
	}

	// 地图位置
	public void applyMapLocation(ItemMap map) {
		// 設定地址變數欄位
		if (values != null) {
			// A null map, or a blank title or coordinate, clears the matching fields instead of
			// leaving old values.
			for (ItemDynaObjValue mDynaObjValue : (List<ItemDynaObjValue>) values) {
				if (isEqualIgnoreCase(mDynaObjValue.getItem_id(),
						ItemCusthistAddress.JsonKey.address_road.getField_code())) {
					if (map == null || isBlank(map.getTitle())) {
						mDynaObjValue.setItem_value("");
						mDynaObjValue.setApp_show_value("");
					} else {
						mDynaObjValue.setItem_value(map.getTitle());
						mDynaObjValue.setApp_show_value(map.getTitle());
					}
					resetFormula(mDynaObjValue.getItem_id(), 0);
					// Syncing after setting the road copies the new road into the bill address
					// when that flag is "Y".
					syncAddressFields(mDynaObjValue);
				} else if (isEqualIgnoreCase(mDynaObjValue.getItem_id(),
						ItemCusthistAddress.JsonKey.address_lat.getField_code())
						|| isEqualIgnoreCase(mDynaObjValue.getItem_id(),
								DynaObjUtility.emCompanyDynaField.location_lat.getField_code())) {
					// Latitude and longitude are both cleared if either one is blank, so a half
					// pair is never kept.
					if (map == null || isBlank(map.getLat()) || isBlank(map.getLng())) {
						mDynaObjValue.setItem_value("");
						mDynaObjValue.setApp_show_value("");
					} else {
						mDynaObjValue.setItem_value(map.getLat());
						mDynaObjValue.setApp_show_value(map.getLat());
					}
					resetFormula(mDynaObjValue.getItem_id(), 0);
				} else if (isEqualIgnoreCase(mDynaObjValue.getItem_id(),
						ItemCusthistAddress.JsonKey.address_lng.getField_code())
						|| isEqualIgnoreCase(mDynaObjValue.getItem_id(),
								DynaObjUtility.emCompanyDynaField.location_lng.getField_code())) {
					if (map == null || isBlank(map.getLat()) || isBlank(map.getLng())) {
						mDynaObjValue.setItem_value("");
						mDynaObjValue.setApp_show_value("");
					} else {
						mDynaObjValue.setItem_value(map.getLng());
						mDynaObjValue.setApp_show_value(map.getLng());
					}
					resetFormula(mDynaObjValue.getItem_id(), 0);
				}
			}
		}
		// Listeners are told once after the whole pass, even when values is null and nothing
		// changed.
		if (listener != null) {
			listener.onDataChanged();
		}
	}

	// 更新 showValue
	public String updateShownValue(int i, String sValue, String sShowValue) {
		// Returns an error text on failure and an empty string on success.
		if (i < 0)
			return context.getString(R.string.err_msg_param_error);
		try {
			TraceUtility.traceData(TraceUtility.TraceType.debug, TAG,
					"updDynaObjValue.lstValue_show!=null\uff1a" + (cachedList != null));
			if (cachedList == null) {
				// A first update with no cached list builds it here, so index i counts only shown
				// (non-hidden) values, matching what getShownValue returns.
				buildShownValues(true);
			}
			if (cachedList != null) {
				ItemDynaObjValue mShowValue = (ItemDynaObjValue) cachedList.get(i);
				TraceUtility.traceData(TraceUtility.TraceType.debug, TAG,
						"updDynaObjValue.mShowValue.getItem_id()=" + mShowValue.getItem_id());
				TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "updDynaObjValue.mShowValue.sValue=" + sValue);
				TraceUtility.traceData(TraceUtility.TraceType.debug, TAG,
						"updDynaObjValue.mShowValue.sShowValue=" + sShowValue);
				// 設定值
				((ItemDynaObjValue) this.values.get(mShowValue.getApp_source_idx())).setItem_value(sValue);
				((ItemDynaObjValue) this.values.get(mShowValue.getApp_source_idx())).setApp_show_value(sShowValue);

				resetFormula(mShowValue.getItem_id(), 0);
				syncAddressFields(mShowValue);

				modified = true;
			}
		} catch (Exception ee) {
			TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "updDynaObjValue.err=" + ee.getMessage());
			// Any failure, including an out-of-range index, is reported as a generic error message
			// and modified stays unchanged.
			return context.getString(R.string.http_unknow);
		}
		return "";
	}

}
