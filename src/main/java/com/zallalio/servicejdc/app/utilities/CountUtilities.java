/*
 * Keeps the values of a dynamic form's items in maps keyed by item id, and recomputes derived
 * items whenever one input changes. Derived items are postfix arithmetic, time and day
 * differences, column totals, date offsets and check-field answers. A filling constructor writes
 * one mapFormula entry per derived item, keyed by the item id plus a suffix flag that picks the
 * run method that evaluates it, and seeds mapDate, mapTime, mapNumber, mapAttrs and mapCFValue.
 * Each run method stores the changed value first, then scans mapFormula for entries with its flag
 * that reference the item, evaluates them and returns a Bundle mapping each recomputed item id to
 * its result text. Except for check-field answers and the day counts of runDateTimeObjectCount,
 * results are also written back into mapNumber or mapDate, so later calls see them. The instance
 * converts to and from JSON with Gson, and clean() empties and drops the value maps.
 */
package com.zallalio.servicejdc.app.utilities;

import android.os.Bundle;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.item.ItemDynamicGroup;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItemAttrs;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems;
import com.zallalio.servicejdc.app.info.item.ItemDynamicSections;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTable;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableCol;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableRow;
import com.zallalio.servicejdc.app.info.item.ItemJobFormValue;
import com.zallalio.servicejdc.app.info.item_form.ItemCheckCondition;
import com.zallalio.servicejdc.app.info.item_form.ItemCheckConds;
import com.zallalio.servicejdc.app.info.item_form.ItemCond;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.DynamicDataObject.DynamicObjectAttr;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Implements Serializable, so every non-static, non-transient field, including the three
 * SimpleDateFormat instances, takes part in Java serialization.
 */
public class CountUtilities implements Serializable {
	private static String TAG = "CountUtilities";
	/**
	 * Only getIsChange and setIsChange touch this flag; no calculation here reads or writes it.
	 */
	public  boolean isChange;
	/**
	 * Formula text per derived item, keyed by item id plus one of the FLG_ suffixes below; the
	 * suffix decides which run method evaluates the entry, and removeStringEndFLG recovers the
	 * item id from the key.
	 */
	public  Map<String, String> mapFormula;
	/**
	 * Dates of date items and date-formula results, parsed with the yyyy-MM-dd pattern; a null
	 * value marks an item that exists but has no usable date.
	 */
	public  Map<String, Date> mapDate;
	/**
	 * Full Date values: a time item is parsed as today's date plus its HH:mm text, while location
	 * and date-time items keep their own yyyy-MM-dd HH:mm:ss timestamp.
	 */
	public  Map<String, Date> mapTime;
	/**
	 * Numeric text per item, used as operands of postfix formulas and as the counts of date
	 * formulas; computed results are written back here, and null stands for no value.
	 */
	public  Map<String, String> mapNumber;
	/**
	 * Attribute lists per item id, the source of num_round, round_type, func_type, is_punch,
	 * cross_day and the date-formula unit; countNumber and the time, date and date-formula runners
	 * skip a derived item that has no entry here.
	 */
	public  Map<String, List<ItemDynamicItemAttrs>> mapAttrs;
	/**
	 * Unit attribute per date-formula item, filled only by the definition-list constructor; the
	 * calculations read the unit from mapAttrs instead, so this map is reached only through its
	 * accessors.
	 */
	public  Map<String, String> mapDateFormulaUnit;
	//檢核欄位
	public  List<String> lstDynamicItemUseByCF = new ArrayList<String>();//所有檢核欄位用到的動態物件項目
	/**
	 * Maps each check-field id to the ids its conditions and else value reference, each with that
	 * id's item type; the definition-list constructor fills it, and runCheckFiledVerify uses the
	 * key sets to decide which check fields a change affects. A referenced id that is not a
	 * defined item keeps a null type.
	 */
	public  Map<String , Map<String , ItemDynamicItems.ItemType>> mapCheckFieldUseDynamicItem = new HashMap<String , Map<String , ItemDynamicItems.ItemType>>();//檢核欄位條件所用到的項目
	/**
	 * Latest text of each item for check-field evaluation; empty input is stored as "", while ids
	 * that are only referenced by conditions are seeded with null, and convFieldToVale passes that
	 * null on.
	 */
	public  Map<String, String> mapCFValue;//每個欄位最新的值

	/**
	 * Key suffixes for mapFormula: _f postfix arithmetic (countNumber), _t time difference
	 * (runTimeObjectCount, runDateTimeObjectCount), _d day difference (runDateObjectCount,
	 * runDateTimeObjectCount), _s column total (countTotal), _cf check condition
	 * (runCheckFiledVerify), _df date offset (runDateFormulaObjectCount).
	 */
	public final static String FLG_formula_postFix = "_f";
	public final static String FLG_time = "_t";
	public final static String FLG_date = "_d";
	public final static String FLG_field_id = "_s";
	public final static String FLG_checkfield = "_cf";
	public final static String FLG_dateFormula = "_df";
	/**
	 * Prefix marking a literal in conditions and date formulas: the text after it is used as is
	 * instead of being looked up as an item id, and the definition-list constructor never records
	 * such operands as dependencies.
	 */
	public final static String USER_DEF_TAG = "def:";//使用者定義字串

	/**
	 * Parsing patterns: date only, today's date plus HH:mm for time items, and a full timestamp
	 * with seconds for location and date-time items; all use the default locale and time zone.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private SimpleDateFormat formattersec = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Creates empty maps only; nothing is computed until mapFormula and mapAttrs are filled, for
	 * example through the setters or by Gson.
	 */
	public CountUtilities() {
		mapFormula = new HashMap<String, String>();
		mapDate = new HashMap<String, Date>();
		mapTime = new HashMap<String, Date>();
		mapNumber = new HashMap<String, String>();
		mapDateFormulaUnit  = new HashMap<String, String>();
		mapCFValue = new HashMap<String, String>();
	}

	/**
	 * Rebuilds state from stored form values. Each value goes into mapCFValue and, by item type,
	 * into mapDate, mapTime or mapNumber, while derived items take their formula text from the
	 * given attribute map, which is kept by reference as mapAttrs. This constructor leaves
	 * mapCheckFieldUseDynamicItem empty, so later a check field is triggered only by a change to
	 * its own id, and its comparisons run as text.
	 */
	public CountUtilities(List<ItemJobFormValue> lstJobFormValue , Map<String, List<ItemDynamicItemAttrs>> mapAttrs) {
		mapFormula = new HashMap<String, String>();
		mapDate = new HashMap<String, Date>();
		mapTime = new HashMap<String, Date>();
		mapNumber = new HashMap<String, String>();
		mapDateFormulaUnit  = new HashMap<String, String>();
		mapCFValue = new HashMap<String, String>();
		
		this.mapAttrs = mapAttrs;
		
		List<ItemDynamicItemAttrs> lstAttrs = null;
		// Taken once, so every time item in this pass is anchored to the same calendar day.
		Date dNow = new Date();
		for (ItemJobFormValue itemJobFormValue : lstJobFormValue) {

			// Null when the item has no attributes; the derived-item cases below then add nothing.
			lstAttrs = mapAttrs.get(itemJobFormValue.getItem_id());
			
			// An empty value is still stored as "", so check conditions find the key.
			if(AppUtility.isEmptyString(itemJobFormValue.getItem_value())){
				mapCFValue.put(itemJobFormValue.getItem_id(), "");
			}else{
				mapCFValue.put(itemJobFormValue.getItem_id(), itemJobFormValue.getItem_value());
			}

			switch (itemJobFormValue.getItem_type()) {
			case date:
				// A value that fails to parse leaves the item with no mapDate entry at all,
				// whereas an empty value is stored as null.
				try {
					if (itemJobFormValue.getItem_value() != null
							&& !"".equals(itemJobFormValue.getItem_value())) {
						mapDate.put(itemJobFormValue.getItem_id(),
								sdf.parse(itemJobFormValue.getItem_value()));
					} else {
						mapDate.put(itemJobFormValue.getItem_id(), null);
					}
				} catch (ParseException e) {
					//格式錯誤則略過此項目
				}

				break;
			case time:
				try {
					if (itemJobFormValue.getItem_value() != null
							&& !"".equals(itemJobFormValue.getItem_value())) {
						// The form stores only the time of day, so it is prefixed with today's
						// date and parsed as yyyy-MM-dd HH:mm; input 08:30 becomes today at 08:30.
						String sTime = this.sdf.format(dNow) + " " + itemJobFormValue.getItem_value();
						mapTime.put(itemJobFormValue.getItem_id(),
								formatter.parse(sTime));
					} else {
						mapTime.put(itemJobFormValue.getItem_id(), null);
					}
				} catch (ParseException e) {
					//格式錯誤則略過此項目
				}
				break;
			case Locate:
				try {
					// Both maps get a null entry first, so a location without a usable timestamp
					// still exists as a key.
					mapDate.put(itemJobFormValue.getItem_id(), null);
					mapTime.put(itemJobFormValue.getItem_id(), null);
					// The value is pipe-separated and needs at least four fields; the fourth is a
					// yyyy-MM-dd HH:mm:ss timestamp, stored as a full time and as a date, because
					// DateFormat.parse(String) stops after the yyyy-MM-dd pattern and ignores the
					// rest.
					if (itemJobFormValue.getItem_value() != null
							&& !"".equals(itemJobFormValue.getItem_value())
							&& itemJobFormValue.getItem_value().split("\\|").length > 3) {
						String sTime = itemJobFormValue.getItem_value().split("\\|")[3];
						if (!sTime.equalsIgnoreCase("")) {
							mapDate.put(itemJobFormValue.getItem_id(), sdf.parse(sTime));
							mapTime.put(itemJobFormValue.getItem_id(), formattersec.parse(sTime));
						}
					}
				} catch (ParseException e) {
					//格式錯誤則略過此項目
				}
				break;
			case Number:
				// Numbers are kept as text; null marks an empty value, which countNumber later
				// substitutes as 0.
				if (itemJobFormValue.getItem_value() != null
						&& !"".equals(itemJobFormValue.getItem_value())) {
					mapNumber.put(itemJobFormValue.getItem_id(),
							itemJobFormValue.getItem_value());
				} else {
					mapNumber.put(itemJobFormValue.getItem_id(), null);
				}
				break;
			case CountFormula:
				// Only the first formula_postFix attribute is used, and the item's result slot in
				// mapNumber starts as null.
				if(lstAttrs != null){
					for (ItemDynamicItemAttrs itemDynamicItemAttrs : lstAttrs) {
						if(DynamicObjectAttr.formula_postFix.getCode().equals(itemDynamicItemAttrs.getAttr_id())){
							mapFormula.put(itemJobFormValue.getItem_id()+FLG_formula_postFix, itemDynamicItemAttrs.getAttr_value());
							
							mapNumber.put(itemJobFormValue.getItem_id(),null);
							break;
						}
					}
				}
				
				break;
			case CountTime:
				if(lstAttrs != null){
					// Builds the interval template from the two attribute codes, then replaces
					// each code with the value of the attribute carrying that id; values T1 and T2
					// for begin and end give "T1 - T2", the shape countMin splits on "-".
					String sType=DynamicObjectAttr.time_beg.getCode()+" - "+DynamicObjectAttr.time_end.getCode();
					for (ItemDynamicItemAttrs itemDynamicItemAttrs : lstAttrs) {
						sType=sType.replace(itemDynamicItemAttrs.getAttr_id(),itemDynamicItemAttrs.getAttr_value());
					}
					
					mapFormula.put(itemJobFormValue.getItem_id()+FLG_time, sType);
					mapNumber.put(itemJobFormValue.getItem_id(),null);
				}
				
				break;
			case CountDate:
				if(lstAttrs != null){
					// Same template scheme for a day difference between two date items, later read
					// by countDay.
					String sType=DynamicObjectAttr.date_beg.getCode()+" - "+DynamicObjectAttr.date_end.getCode();

					for (ItemDynamicItemAttrs itemDynamicItemAttrs : lstAttrs) {
						sType=sType.replace(itemDynamicItemAttrs.getAttr_id(),itemDynamicItemAttrs.getAttr_value());
					}
					
					mapFormula.put(itemJobFormValue.getItem_id()+FLG_date, sType);
					mapNumber.put(itemJobFormValue.getItem_id(),null);
				}
				
				break;
			case CountSection:
				if(lstAttrs != null){
					for (ItemDynamicItemAttrs itemDynamicItemAttrs : lstAttrs) {
						// field_id names the table column whose cells countTotal sums for this
						// item.
						if("field_id".equals(itemDynamicItemAttrs.getAttr_id())){
							mapFormula.put(itemJobFormValue.getItem_id()+FLG_field_id, itemDynamicItemAttrs.getAttr_value());
							mapNumber.put(itemJobFormValue.getItem_id(),null);
							break;
						}
					}
				}
				
				break;
			case DateFormula:
				if(lstAttrs != null){
					// Three-part "date operator number" template separated by single spaces, which
					// countDateFormula splits on; the result slot is in mapDate because the answer
					// is a date.
					String sType=DynamicObjectAttr.date_formula_date.getCode()
							+" "
							+DynamicObjectAttr.date_formula_operator.getCode()
							+" "
							+DynamicObjectAttr.date_formula_number.getCode();

					for (ItemDynamicItemAttrs itemDynamicItemAttrs : lstAttrs) {
						sType=sType.replace(itemDynamicItemAttrs.getAttr_id(),itemDynamicItemAttrs.getAttr_value());
					}
					
					mapFormula.put(itemJobFormValue.getItem_id()+FLG_dateFormula, sType);
					mapDate.put(itemJobFormValue.getItem_id(),null);
				}
				break;
			case CheckField:
				if(lstAttrs != null){
					for (ItemDynamicItemAttrs itemDynamicItemAttrs : lstAttrs) {
						// The raw condition text is stored unparsed; chkCheckFiled parses it again
						// on every evaluation.
						if(DynamicObjectAttr.check_condition.getCode().equals(itemDynamicItemAttrs.getAttr_id())){
							mapFormula.put(itemJobFormValue.getItem_id()+FLG_checkfield, itemDynamicItemAttrs.getAttr_value());
							break;
						}
					}
				}
				
				break;
			}
			
		}
	}

	/**
	 * Builds state from the form definition: walks every group, section and item, turns each
	 * item's attributes into mapFormula entries, seeds result slots and collects the items each
	 * check field depends on. mapFormula is a TreeMap here, so the run methods visit formulas in
	 * key order.
	 */
	public CountUtilities(List<ItemDynamicGroup> lstDynamicGroup) {
		mapFormula = new TreeMap<String, String>();
		mapDate = new HashMap<String, Date>();
		mapTime = new HashMap<String, Date>();
		mapNumber = new HashMap<String, String>();
		mapAttrs = new HashMap<String, List<ItemDynamicItemAttrs>>();
		mapDateFormulaUnit  = new HashMap<String, String>();
		mapCFValue = new HashMap<String, String>();
		
		// Item type of every defined item, used after the walk to type the ids that check fields
		// reference.
		Map<String , ItemDynamicItems.ItemType> mapCFItemID_ItemType = new HashMap<String , ItemDynamicItems.ItemType>();//CF欄位所使用到的項目代碼,原始類型(從動態物件取)
		
		for(int i = 0; i<lstDynamicGroup.size();i++){
			List<ItemDynamicSections> lstSections = lstDynamicGroup.get(i).getSections();
			for(ItemDynamicSections itemDynamicSections : lstSections){
				List<ItemDynamicItems> lstItems = itemDynamicSections.getItems();
				for(ItemDynamicItems itemDynamicItems : lstItems){
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG , "CountUtilities.itemDynamicItems.getItem_id="+itemDynamicItems.getItem_id());
					mapCFItemID_ItemType.put(itemDynamicItems.getItem_id(), itemDynamicItems.getItem_type());
					
					// Set when the item carries a formula attribute; such items then get a null
					// slot in mapNumber and their attribute list in mapAttrs.
					boolean bChkAttr = false;//是否具有子屬性
					String sType = "";
					
					for (ItemDynamicItemAttrs itemDynamicItemAttrs : itemDynamicItems.getItem_attrs()) {
						DynamicDataObject.DynamicObjectAttr dynamicObjectAttr = DynamicDataObject.DynamicObjectAttr.getDynamicObjectAttr(itemDynamicItemAttrs.getAttr_id());
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG , "CF_CountUtilities.itemDynamicItems.dynamicObjectAttr="+dynamicObjectAttr.getCode());
						
						switch (dynamicObjectAttr) {
							case field_id://區段加總欄位
								mapFormula.put(itemDynamicItems.getItem_id()+FLG_field_id, itemDynamicItemAttrs.getAttr_value());
								bChkAttr = true;
								break;
					    	case formula_postFix://運算式
					    		mapFormula.put(itemDynamicItems.getItem_id()+FLG_formula_postFix, itemDynamicItemAttrs.getAttr_value());
					    		bChkAttr = true;
					    		break;
							case time_beg://運算式(開始時間)
								// Begin and end attributes may arrive in either order, so each
								// merges into the half the other already wrote. End E first gives
								// " - E", and begin B then sees the leading " - " and yields "B -
								// E". Begin first gives "B - ", and end then fills in after the
								// trailing " - ".
								if(getMapFormula().get(itemDynamicItems.getItem_id()+FLG_time)!=null){
									String sFormulaOld =getMapFormula().get(itemDynamicItems.getItem_id()+FLG_time);
									if(sFormulaOld==null || sFormulaOld.equalsIgnoreCase("")){
										sType = itemDynamicItemAttrs.getAttr_value() + " - ";
									}else{
										if(sFormulaOld.contains(" - ")){//已有運算字語,並且沒有第一筆與第二筆值要修改
											if(sFormulaOld.startsWith(" - ")){//有第二筆值,單獨新增第一筆值
												sType = itemDynamicItemAttrs.getAttr_value()+sFormulaOld;
											}else if(sFormulaOld.endsWith(" - ")){//有第一筆值,單獨抽換第一筆值
												sType = itemDynamicItemAttrs.getAttr_value()+" - ";
											}else{//都有值,單獨抽換第一筆值
												// Both halves are present, so only the first is
												// replaced and the end item is kept.
												String sFormula []  = sFormulaOld.split(" - ");
												sFormula[0] = itemDynamicItemAttrs.getAttr_value();
												sType = sFormula[0]+" - "+sFormula[1];
											}
										}else{//沒運算字語但字串有值
											sType = itemDynamicItemAttrs.getAttr_value()+" - "+sFormulaOld;
										}
										
									}
									
								}else{//沒有值就新增第一筆
									sType = itemDynamicItemAttrs.getAttr_value()+" - ";
								}
								
								mapFormula.put(itemDynamicItems.getItem_id()+FLG_time, sType);
					    		bChkAttr = true;
					    		break;
					    		
							case time_end://運算式(結束時間)
								// Mirror of time_beg for the second half; an existing formula with
								// no " - " is taken as the begin item.
								if(getMapFormula().get(itemDynamicItems.getItem_id()+FLG_time)!=null){
									String sFormulaOld =getMapFormula().get(itemDynamicItems.getItem_id()+FLG_time);
									if(sFormulaOld==null || sFormulaOld.equalsIgnoreCase("")){
										sType = " - " + itemDynamicItemAttrs.getAttr_value();
									}else{
										if(sFormulaOld.contains(" - ")){//已有運算字語,並且沒有第一筆與第二筆值要修改
											if(sFormulaOld.startsWith(" - ")){//有第二筆值
												sType = " - " + itemDynamicItemAttrs.getAttr_value();
											}else if(sFormulaOld.endsWith(" - ")){//有第一筆值
												sType = sFormulaOld+itemDynamicItemAttrs.getAttr_value();
											}else{//都有值,單獨抽換第二筆值
												String sFormula [] = sFormulaOld.split(" - ");
												sFormula[1] = itemDynamicItemAttrs.getAttr_value();
												sType = sFormula[0]+" - "+sFormula[1];
											}
										}else{//沒運算字語但字串有值
											sType = sFormulaOld+" - "+itemDynamicItemAttrs.getAttr_value();
										}
										
									}
									
								}else{//沒有值就新增第二筆
									sType = " - " + itemDynamicItemAttrs.getAttr_value();
								}
								
								mapFormula.put(itemDynamicItems.getItem_id()+FLG_time, sType);
					    		bChkAttr = true;
					    		break;
							case date_beg://運算式(開始日期)
								// Same merge as time_beg, writing the _d formula used for day
								// differences.
								if(getMapFormula().get(itemDynamicItems.getItem_id()+FLG_date)!=null){
									String sFormulaOld =getMapFormula().get(itemDynamicItems.getItem_id()+FLG_date);
									if(sFormulaOld==null || sFormulaOld.equalsIgnoreCase("")){
										sType = itemDynamicItemAttrs.getAttr_value() + " - ";
									}else{
										if(sFormulaOld.contains(" - ")){//已有運算字語,並且沒有第一筆與第二筆值要修改
											if(sFormulaOld.startsWith(" - ")){//有第二筆值,單獨新增第一筆值
												sType = itemDynamicItemAttrs.getAttr_value()+sFormulaOld;
											}else if(sFormulaOld.endsWith(" - ")){//有第一筆值,單獨抽換第一筆值
												sType = itemDynamicItemAttrs.getAttr_value()+" - ";
											}else{//都有值,單獨抽換第一筆值
												String sFormula [] = sFormulaOld.split(" - ");
												sFormula[0] = itemDynamicItemAttrs.getAttr_value();
												sType = sFormula[0]+" - "+sFormula[1];
											}
										}else{//沒運算字語但字串有值
											sType = itemDynamicItemAttrs.getAttr_value()+" - "+sFormulaOld;
										}
										
									}
									
								}else{//沒有值就新增第一筆
									sType = itemDynamicItemAttrs.getAttr_value()+" - ";
								}
								
								mapFormula.put(itemDynamicItems.getItem_id()+FLG_date, sType);
					    		bChkAttr = true;
					    		break;
							case date_end://運算式(結束日期)
								// Same merge as time_end, on the _d formula.
								if(getMapFormula().get(itemDynamicItems.getItem_id()+FLG_date)!=null){
									String sFormulaOld =getMapFormula().get(itemDynamicItems.getItem_id()+FLG_date);
									if(sFormulaOld==null || sFormulaOld.equalsIgnoreCase("")){
										sType = " - " + itemDynamicItemAttrs.getAttr_value();
									}else{
										if(sFormulaOld.contains(" - ")){//已有運算字語,並且沒有第一筆與第二筆值要修改
											if(sFormulaOld.startsWith(" - ")){//有第二筆值
												sType = " - "+itemDynamicItemAttrs.getAttr_value();
											}else if(sFormulaOld.endsWith(" - ")){//有第一筆值
												sType = sFormulaOld+itemDynamicItemAttrs.getAttr_value();
											}else{//兩者皆有,抽換第二筆值
												String sFormula [] = sFormulaOld.split(" - ");
												sFormula[1] = itemDynamicItemAttrs.getAttr_value();
												sType = sFormula[0]+" - "+sFormula[1];
											}
										}else{//沒運算字語但字串有值
											sType = sFormulaOld+" - "+itemDynamicItemAttrs.getAttr_value();
										}
										
									}
									
								}else{//沒有值就新增第二筆
									sType = " - " + itemDynamicItemAttrs.getAttr_value();
								}
								
								mapFormula.put(itemDynamicItems.getItem_id()+FLG_date, sType);
					    		bChkAttr = true;
					    		break;

							case date_formula_date:
							case date_formula_operator:
							case date_formula_number:
								
								// Each of the three date-formula attributes replaces only its own
								// code in the template, created when the first one is seen; once
								// all three have arrived, the text reads like "D1 + N1".
								if(getMapFormula().get(itemDynamicItems.getItem_id()+FLG_dateFormula)!=null){
									sType =getMapFormula().get(itemDynamicItems.getItem_id()+FLG_dateFormula);
								}
								
								if(AppUtility.isEmptyString(sType)){
									sType=DynamicObjectAttr.date_formula_date.getCode()
											+" "
											+DynamicObjectAttr.date_formula_operator.getCode()
											+" "
											+DynamicObjectAttr.date_formula_number.getCode();
								}
								
								sType = sType.replace(dynamicObjectAttr.getCode() , itemDynamicItemAttrs.getAttr_value());
								mapFormula.put(itemDynamicItems.getItem_id()+FLG_dateFormula, sType);
								// The answer is a date, so its result slot lives in mapDate rather
								// than mapNumber.
								mapDate.put(itemDynamicItems.getItem_id(),null);
								mapAttrs.put(itemDynamicItems.getItem_id(), itemDynamicItems.getItem_attrs());
					    		break;
							case date_formula_unit:
								mapDateFormulaUnit.put(itemDynamicItems.getItem_id(), itemDynamicItemAttrs.getAttr_value());//日期公式單位
								break;
							case check_condition://檢核欄位條件
								TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG , "CF_CountUtilities.itemDynamicItems.check_condition="+itemDynamicItemAttrs.getAttr_value());
								// If ItemCheckCondition.convStringToItem returns null, no
								// dependencies are recorded, but the formula entry below is still
								// stored.
								ItemCheckCondition itemCheckCondition = ItemCheckCondition.convStringToItem(itemDynamicItemAttrs.getAttr_value());
								
								if(itemCheckCondition!=null){
									//檢核欄位
									Map<String , ItemDynamicItems.ItemType> mapCFData  = new HashMap<String , ItemDynamicItems.ItemType>();
									if(mapCheckFieldUseDynamicItem!=null && !mapCheckFieldUseDynamicItem.containsKey(itemDynamicItems.getItem_id())){
										mapCFData = mapCheckFieldUseDynamicItem.get(itemDynamicItems.getItem_id());
									}
									
									if(mapCFData==null){
										mapCFData = new HashMap<String , ItemDynamicItems.ItemType>();
									}
									
									
									// Every non-empty condition id and value, and the else value,
									// that is not a def: literal becomes a dependency whose type
									// is filled in after the walk; lstDynamicItemUseByCF gets each
									// id once.
									if(itemCheckCondition.getCheck_conds()!=null){
										for(ItemCheckConds itemCheckConds : itemCheckCondition.getCheck_conds()){
											if(itemCheckConds.getCond()!=null){
												for(ItemCond itemCond : itemCheckConds.getCond()){
													
													if( !AppUtility.isEmptyString(itemCond.getId()) && !itemCond.getId().startsWith(USER_DEF_TAG) ){//使用者定義字串不解析成ItemType
														if(!mapCFData.containsKey(itemCond.getId())){
															mapCFData.put(itemCond.getId(), null);
														}
														
														if(!lstDynamicItemUseByCF.contains(itemCond.getId())){
															lstDynamicItemUseByCF.add(itemCond.getId());
														}
													}
													
													if( !AppUtility.isEmptyString(itemCond.getValue()) && !itemCond.getValue().startsWith(USER_DEF_TAG) ){//使用者定義字串不解析成ItemType
														if(!mapCFData.containsKey(itemCond.getValue())){
															mapCFData.put(itemCond.getValue(), null);
														}
														
														if(!lstDynamicItemUseByCF.contains(itemCond.getValue())){
															lstDynamicItemUseByCF.add(itemCond.getValue());
														}
													}
												}
											}
										}
									}
									
									if(!AppUtility.isEmptyString(itemCheckCondition.getCheck_else()) && !itemCheckCondition.getCheck_else().startsWith(USER_DEF_TAG) ){//使用者定義字串不解析成ItemType
										
										if(!mapCFData.containsKey(itemCheckCondition.getCheck_else())){
											mapCFData.put(itemCheckCondition.getCheck_else(), null);
										}
										
										if(!lstDynamicItemUseByCF.contains(itemCheckCondition.getCheck_else())){
											lstDynamicItemUseByCF.add(itemCheckCondition.getCheck_else());
										}
									}
									
									// Stored per check-field id; a later check_condition attribute
									// on the same item replaces this map.
									mapCheckFieldUseDynamicItem.put(itemDynamicItems.getItem_id(), mapCFData);
								}
								
								mapFormula.put(itemDynamicItems.getItem_id()+FLG_checkfield, itemDynamicItemAttrs.getAttr_value());
								mapAttrs.put(itemDynamicItems.getItem_id(), itemDynamicItems.getItem_attrs());
								
			                    break;
						}
					}
					
					
					if(bChkAttr){
						mapNumber.put(itemDynamicItems.getItem_id(),null);
						mapAttrs.put(itemDynamicItems.getItem_id(), itemDynamicItems.getItem_attrs());
					}
				}
			}
		}
		
		
		//檢查 lstDynamicItemUseByCF 使用到的項目對應類別
		if(mapCheckFieldUseDynamicItem!=null && mapCheckFieldUseDynamicItem.size() > 0){
			// Second pass, run once every item type is known. Each referenced id gets its type,
			// and an id naming no item keeps null. Each referenced id also gets a mapCFValue key,
			// holding null until a value is entered.
			Map<String , ItemDynamicItems.ItemType> mapCFData = null;
			
			for(String sCheckConds_key : mapCheckFieldUseDynamicItem.keySet()){
				
				mapCFData = mapCheckFieldUseDynamicItem.get(sCheckConds_key);
				
				for(String sCFData_key : mapCFData.keySet()){
					if(mapCFItemID_ItemType.containsKey(sCFData_key)){
						mapCFData.put(sCFData_key, mapCFItemID_ItemType.get(sCFData_key));
					}
					
					if(!mapCFValue.containsKey(sCFData_key)){
						mapCFValue.put(sCFData_key, null);
					}
				}
				
			}
		}
		
		mapFormula.keySet().iterator();
	}
	
	

	/**
	 * Stores one numeric input and re-evaluates each _f formula that uses it as an operand or
	 * belongs to that same item; each result is rounded, written back to mapNumber and returned in
	 * the Bundle under the formula item id. Only formulas that name sItem_id are revisited; one
	 * that depends on it only through another formula's result is not recomputed in this call.
	 */
	public Bundle countNumber(String sItem_id,String sItem_value) {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG , "countNumber.sItem_id="+sItem_id);
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG , "countNumber.sItem_id.value="+sItem_value);
		Bundle bundle = new Bundle();
		
		if(sItem_value!=null&&!"".equals(sItem_value)){
			mapNumber.put(sItem_id,sItem_value);
		}else{
			mapNumber.put(sItem_id,null);
		}

		//欄位資料
		for (Map.Entry<String, String> entry : mapFormula.entrySet()) {
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG , "公式觸發項目 = " + entry.getKey() + " → 公式內容 = " + entry.getValue());
			// Matches the item as a whole comma-delimited token, or as the formula's own key, so a
			// change to the derived item itself also triggers it.
			if(entry.getKey().endsWith(FLG_formula_postFix)&&(hasFormulaContainItemID(entry.getValue(), sItem_id) || hasFormulaKeyContainItemID(entry.getKey(), FLG_formula_postFix, sItem_id))){//與kay有關系
				// Commas at both ends let every operand, including the first and last, be matched
				// as ",id,".
				String sFormula=","+entry.getValue()+",";
				for (Map.Entry<String, String> entry2 : mapNumber.entrySet()) {
					// Each known number is substituted. Null or empty counts as 0, and text that
					// isNumericAndPoint rejects becomes "null", whose letters make isFormula
					// reject the expression, giving an empty result.
					String sValue=entry2.getValue();
					
					if(!AppUtility.isEmptyString(sValue)){
						if(!AppUtility.isNumericAndPoint(sValue)){
							sValue="null";
						}
					}
					else{
						sValue="0";
					}
					
					// String.replace misses the second of two adjacent uses because they share a
					// comma: with A=3, ",A,A,+," becomes ",3,A,+," after one pass, so the loop
					// repeats until none is left.
					while(sFormula.contains(","+entry2.getKey()+",")){
						sFormula = sFormula.replace(","+entry2.getKey()+",", ","+sValue+",");
					}

				}
				
				
				
				sFormula=sFormula.substring(1, sFormula.length()-1);//消除頭尾逗號
				String sFormula_id = removeStringEndFLG(entry.getKey(),FLG_formula_postFix);//抽換掉尾端
				
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG , "countNumber.str="+sFormula);
                // Any letter, | or @ left after substitution means an operand was unknown or not
                // numeric; the result is then "" in both mapNumber and the Bundle.
                if(isFormula(sFormula)){
                	List<ItemDynamicItemAttrs> lstDynamicItemAttrs = mapAttrs.get(sFormula_id);
                	// Without attributes there is no rounding setup, and the formula is skipped
                	// with no Bundle entry.
                	if(lstDynamicItemAttrs==null){
    					continue;
    				}
                	
                	
                	//取得需捨位狀態
    				String sNum_round_type = "";
    				int num_round = 0;

    				for(ItemDynamicItemAttrs itemDynamicItemAttrs : lstDynamicItemAttrs){
    					if("num_round".equals(itemDynamicItemAttrs.getAttr_id())){
    						// num_round is the number of decimals, 0 when absent or unparsable;
    						// round_type selects the rounding mode in formatNumber.
    						num_round = convStringToInteger(itemDynamicItemAttrs.getAttr_value());
    					}else if("round_type".equals(itemDynamicItemAttrs.getAttr_id())){
    						sNum_round_type = itemDynamicItemAttrs.getAttr_value();
    					}
    				}
    				
                	try{
                		String sNumber = "";
                		// formatNumber evaluates the postfix text; a malformed expression or a
                		// division by zero throws, and the catch below turns that into an empty
                		// result.
                		sNumber = formatNumber(sFormula,num_round,sNum_round_type,"");
                		mapNumber.put(sFormula_id, sNumber);
                		bundle.putString(sFormula_id, sNumber);
                	}catch(Exception e){
                        mapNumber.put(sFormula_id,"");
    					bundle.putString(sFormula_id,"");
                	}
                }
                else{
                	mapNumber.put(sFormula_id,"");
					bundle.putString(sFormula_id,"");
                }


			
			}
		}

		
		return bundle;
	}
	
	/**
	 * Recomputes column totals (_s entries) for one table; hashMap maps a column id to the id of
	 * the table that holds it, so an entry is summed only when its column belongs to the given
	 * table. Matching cells are added across all rows, with empty or non-numeric cells adding 0,
	 * and the rounded total goes to mapNumber and the Bundle under the total's item id.
	 */
	public Bundle countTotal(ItemDynamicTable itemDynamicTable,HashMap<String, String> hashMap) {
		Bundle bundle = new Bundle();
		String sNumber="";
		for (Map.Entry<String, String> entry : mapFormula.entrySet()) {
			if(entry.getKey().endsWith(FLG_field_id)){
				String sTb_id = hashMap.get(entry.getValue());
				
				if(!(sTb_id==null)&&sTb_id.equalsIgnoreCase(itemDynamicTable.getTb_id())){//與kay有關系
					String sFormula_id = removeStringEndFLG(entry.getKey(),FLG_field_id);//抽換掉尾端
					
					if(itemDynamicTable.getTb_row()!=null && itemDynamicTable.getTb_row().size()>0){
						//取得需捨位狀態
						List<ItemDynamicItemAttrs>  lstDynamicItemAttrs = mapAttrs.get(sFormula_id);
							
						String sNum_round_type = "";
						int num_round = 0;
						
						for(ItemDynamicItemAttrs itemDynamicItemAttrs : lstDynamicItemAttrs){
							if("num_round".equals(itemDynamicItemAttrs.getAttr_id())){
								num_round = convStringToInteger(itemDynamicItemAttrs.getAttr_value());
							}else if("round_type".equals(itemDynamicItemAttrs.getAttr_id())){
								sNum_round_type = itemDynamicItemAttrs.getAttr_value();
							}
						}
						
						List<ItemDynamicTableRow> lstRows  = itemDynamicTable.getTb_row();
						double iTotal = 0;
						for(ItemDynamicTableRow itemDynamicTableRow : lstRows){
							List<ItemDynamicTableCol> lstCols = itemDynamicTableRow.getRow_col();
							
							for(ItemDynamicTableCol itemDynamicTableCol : lstCols){
								// Only Number and the computed numeric column types are summed;
								// other types are ignored even when their id matches.
								switch (itemDynamicTableCol.getCol_type()) {
									case Number:
									case CountFormula:
									case CountTime:
									case CountDate:
										if(entry.getValue().equals(itemDynamicTableCol.getCol_id())){
											if(AppUtility.isEmptyString(itemDynamicTableCol.getCol_value()) || !AppUtility.isNumericAndPoint(itemDynamicTableCol.getCol_value()) ){
												iTotal += 0;
											}else{
												iTotal += Double.parseDouble(itemDynamicTableCol.getCol_value());
											}
										}
										
										break;
								}
								
							}
						}
						// The double sum is rounded by formatNumber; cells 1.25 and 2.5 with
						// num_round 1 and round_type 3 total 3.75, which becomes 3.7.
						sNumber = formatNumber(String.valueOf(iTotal), num_round, sNum_round_type, "");
					}
						
					if(!AppUtility.isEmptyString(sFormula_id)){
						
						mapNumber.put(sFormula_id,sNumber);
						bundle.putString(sFormula_id,sNumber);
					}
				}
			}
			
		}
		
		return bundle;
	}
	
	/**
	 * Stores a time-of-day input (HH:mm, anchored to today's date) and recomputes each _t formula
	 * whose begin or end is that item, writing each result to mapNumber and the Bundle. If the
	 * text does not parse, the previous mapTime entry stays.
	 */
	public Bundle runTimeObjectCount(String sItem_id,String sItemVal){
		Bundle bundle = new Bundle();

		try {
			if (sItemVal != null
					&& !"".equals(sItemVal)) {
				Date date = new Date();
				String sTime = this.sdf.format(date) + " " + sItemVal;
				mapTime.put(sItem_id,
						formatter.parse(sTime));
			} else {
				mapTime.put(sItem_id, null);
			}
		} catch (ParseException e) {
		}
		
		for (Map.Entry<String, String> entry : mapFormula.entrySet()) {
			if(entry.getKey().endsWith(FLG_time)&&hasFormulaContainItemID(entry.getValue(), sItem_id)){//與kay有關系
				
				String sFormula_id = removeStringEndFLG(entry.getKey(),FLG_time);//抽換掉尾端
				List<ItemDynamicItemAttrs> lstDynamicItemAttrs = mapAttrs.get(sFormula_id);
				
				if(lstDynamicItemAttrs==null){
					continue;
				}
				
				
				
				//計算項目參數
				String sFunc_type = "0";//計算類型(func_type) - 1:時/2:半小時換算時數/3:分鐘/4:秒
				boolean bIs_punch = false;//是否依打卡紀錄(is_punch)
				boolean bcross_day = false;//跨日運算(cross_day)
				int num_round = 0;//小數位(num_round)
				String sNum_round_type = "3";//捨位規則(round_type) - 1:四捨五入/2:無條件進位/3:無條件捨去
				
				//輪詢設定檔,並依 "Key" 設定不同值
				for(ItemDynamicItemAttrs itemDynamicItemAttrs : lstDynamicItemAttrs){
					if("func_type".equals(itemDynamicItemAttrs.getAttr_id())){
						sFunc_type = itemDynamicItemAttrs.getAttr_value();
					}else if("is_punch".equals(itemDynamicItemAttrs.getAttr_id())){
						 bIs_punch = ("Y".equals(itemDynamicItemAttrs.getAttr_value())) ? true : false;
					}else if("cross_day".equals(itemDynamicItemAttrs.getAttr_id())){
						bcross_day = ("Y".equals(itemDynamicItemAttrs.getAttr_value())) ? true : false;
					}else if("num_round".equals(itemDynamicItemAttrs.getAttr_id())){
						num_round = convStringToInteger(itemDynamicItemAttrs.getAttr_value());
					}else if("round_type".equals(itemDynamicItemAttrs.getAttr_id())){
						sNum_round_type = itemDynamicItemAttrs.getAttr_value();
					}
				}
				
				// An unknown round_type falls back to 3 (truncation); a missing func_type stays 0,
				// which matches no case in countMin and gives an empty result.
				sNum_round_type = (!sNum_round_type.equalsIgnoreCase("1") && !sNum_round_type.equalsIgnoreCase("2") && !sNum_round_type.equalsIgnoreCase("3")) ? "3" : sNum_round_type;
				
				String sAnswer = countMin(entry.getValue() ,mapTime, sFunc_type , bcross_day , num_round , sNum_round_type , bIs_punch);
				
				mapNumber.put(sFormula_id,sAnswer);
				bundle.putString(sFormula_id, sAnswer);
			}
		}
		
		return bundle;
	}
	
	/**
	 * Takes a full yyyy-MM-dd HH:mm:ss input, stores it as a timestamp and as its date part, and
	 * then recomputes the _d and _t formulas that use the item, but only those whose is_punch
	 * attribute is Y. Day counts go only into the Bundle, while time differences are also written
	 * to mapNumber.
	 */
	public Bundle runDateTimeObjectCount(String sItem_id,String sItemVal) {
		
		Bundle bundle = new Bundle();

		try {
			if (sItemVal != null
					&& !"".equals(sItemVal)) {
				mapTime.put(sItem_id,
						formattersec.parse(sItemVal));
				// DateFormat.parse(String) reads only the leading yyyy-MM-dd and ignores the time
				// that follows.
				mapDate.put(sItem_id, 
						sdf.parse(sItemVal));
			} else {
				mapTime.put(sItem_id, null);
				mapDate.put(sItem_id, null);
			}
		} catch (ParseException e) {
		}
		
		String sFunc_type = "0";//計算類型(func_type)
		boolean bIs_punch = false;//是否依打卡紀錄(is_punch)
		boolean bcross_day = false;//跨日運算(cross_day)
		
		for (Map.Entry<String, String> entry : mapFormula.entrySet()) {
			
			if(entry.getKey().endsWith(FLG_date)&&hasFormulaContainItemID(entry.getValue(), sItem_id)){
				
				String sFormula_id = removeStringEndFLG(entry.getKey(),FLG_date);//抽換掉尾端
				List<ItemDynamicItemAttrs>  lstDynamicItemAttrs = mapAttrs.get(sFormula_id);
				
				if(lstDynamicItemAttrs==null){
					continue;
				}
				
				for(ItemDynamicItemAttrs itemDynamicItemAttrs : lstDynamicItemAttrs){
					if("func_type".equals(itemDynamicItemAttrs.getAttr_id())){
						sFunc_type = itemDynamicItemAttrs.getAttr_value();
					}else if("is_punch".equals(itemDynamicItemAttrs.getAttr_id())){
						bIs_punch = ("Y".equals(itemDynamicItemAttrs.getAttr_value())) ? true : false;
					}
				}
				
				// Day differences are computed from this input only for punch-based items.
				if(!bIs_punch){
					continue;
				}
				
				String sAnswer = countDay(entry.getValue() , mapDate , sFunc_type);
				
				bundle.putString(sFormula_id, sAnswer);
				continue;
			}
			
			if(entry.getKey().endsWith(FLG_time)&&hasFormulaContainItemID(entry.getValue(), sItem_id)){
				
				String sFormula_id = removeStringEndFLG(entry.getKey(),FLG_time);//抽換掉尾端
				List<ItemDynamicItemAttrs>  lstDynamicItemAttrs = mapAttrs.get(sFormula_id);
				
				if(lstDynamicItemAttrs==null){
					continue;
				}
				
				String sNum_round_type = "3";//捨位規則(round_type) - 1:四捨五入/2:無條件進位/3:無條件捨去
				int num_round = 0;//小數位(num_round)
				
				for(ItemDynamicItemAttrs itemDynamicItemAttrs : lstDynamicItemAttrs){
					if("func_type".equals(itemDynamicItemAttrs.getAttr_id())){
						sFunc_type = itemDynamicItemAttrs.getAttr_value();
					}else if("is_punch".equals(itemDynamicItemAttrs.getAttr_id())){
						bIs_punch = ("Y".equals(itemDynamicItemAttrs.getAttr_value())) ? true : false;
					}else if("cross_day".equals(itemDynamicItemAttrs.getAttr_id())){
						bcross_day = ("Y".equals(itemDynamicItemAttrs.getAttr_value())) ? true : false;
					}else if("num_round".equals(itemDynamicItemAttrs.getAttr_id())){
						num_round = convStringToInteger(itemDynamicItemAttrs.getAttr_value());
					}else if("round_type".equals(itemDynamicItemAttrs.getAttr_id())){
						sNum_round_type = itemDynamicItemAttrs.getAttr_value();
					}
				}
				
				// Only punch-based time items are recomputed here from the full timestamps; other
				// _t formulas are left unchanged by this call.
				if(bIs_punch){
					sNum_round_type = (!sNum_round_type.equalsIgnoreCase("1") && !sNum_round_type.equalsIgnoreCase("2") && !sNum_round_type.equalsIgnoreCase("3")) ? "3" : sNum_round_type;
					
					String sAnswer = countMin(entry.getValue() ,mapTime, sFunc_type , bcross_day , num_round , sNum_round_type , bIs_punch);
					
					mapNumber.put(sFormula_id,sAnswer);
					bundle.putString(sFormula_id, sAnswer);
				}
			}
			
		}
		
		return bundle;
	
	}
	
	/**
	 * Stores a yyyy-MM-dd input and recomputes each _d formula whose begin or end is that item,
	 * using countDay with the formula's func_type; results go to mapNumber and the Bundle. On a
	 * parse failure the old mapDate value stays.
	 */
	public Bundle runDateObjectCount(String sItem_id,String sItemVal) {
		Bundle bundle = new Bundle();

		try {
			if (sItemVal != null
					&& !"".equals(sItemVal)) {
				mapDate.put(sItem_id,
						this.sdf.parse(sItemVal));
			} else {
				mapDate.put(sItem_id, null);
			}
		} catch (ParseException e) {
		}
		
		//取得計算類型
		String sFunc_type = "0";//1:直接相減/2:加一位數
		for (Map.Entry<String, String> entry : mapFormula.entrySet()) {
			if(entry.getKey().endsWith(FLG_date)&&hasFormulaContainItemID(entry.getValue(), sItem_id)){//與kay有關系
				String sFormula_id = removeStringEndFLG(entry.getKey(),FLG_date);//抽換掉尾端
				List<ItemDynamicItemAttrs> lstDynamicItemAttrs  = mapAttrs.get(sFormula_id);
				if(lstDynamicItemAttrs==null){
					continue;
				}
				for(ItemDynamicItemAttrs itemDynamicItemAttrs : lstDynamicItemAttrs){
					if("func_type".equals(itemDynamicItemAttrs.getAttr_id())){
						sFunc_type = itemDynamicItemAttrs.getAttr_value();
					}
				}
				
				
				String sAnswer = countDay(entry.getValue() , mapDate , sFunc_type);
				
				mapNumber.put(sFormula_id, sAnswer);
				bundle.putString(sFormula_id, sAnswer);			
			}
		}
		
		return bundle;
	}
	
	/**
	 * 執行檢核欄位判斷
	 * @param sItem_id	檢核欄位項目代碼
	 * @param value	項目內容
	 * @return	回傳檢核結果
	 */
	public Bundle runCheckFiledVerify(String sItem_id,String value){
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG , "CF_runCheckFiledVerify.sItem_id="+sItem_id);
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG , "CF_runCheckFiledVerify.value="+value);
		Bundle bundle = new Bundle();

		// Empty input is stored as "" rather than removed, so conditions see empty text, not a
		// missing item.
		if(!AppUtility.isEmptyString(value)){
			mapCFValue.put(sItem_id,value);
		}else{
			mapCFValue.put(sItem_id,"");
		}
		
		for(Map.Entry<String, String> entry : mapFormula.entrySet()){
			if(entry.getKey().endsWith(FLG_checkfield)){//與kay有關系
				
				
				String sKey_id = removeStringEndFLG(entry.getKey(),FLG_checkfield);
				Map<String , ItemDynamicItems.ItemType> mapCFData = null;
				
				if(mapCheckFieldUseDynamicItem!=null && mapCheckFieldUseDynamicItem.containsKey(sKey_id)){
					mapCFData = mapCheckFieldUseDynamicItem.get(sKey_id);
				}
				
				if(AppUtility.isStringEqualsIgnoreCase(sKey_id, sItem_id) || (mapCFData!=null && mapCFData.containsKey(sItem_id))){//如果Key與sItem一致或是Key內有包含此欄位才啟動計算
					
					// The answer is computed from the current mapCFValue and goes into the Bundle
					// only; the check field's own entry in mapCFValue is not updated here.
					String sAnswer = chkCheckFiled(sKey_id , entry.getValue());
					bundle.putString(sKey_id, sAnswer);
				}
			}
		}
		return bundle;
	}
	
	/**
	 * Stores one input of a date formula, either its number operand or a date, then recomputes
	 * each _df formula that uses it or belongs to it; any other item type returns an empty Bundle
	 * at once. Each answer is written to mapDate and returned as text from
	 * DateTimeUtility.convDateToString, or stored as null and returned as "" when it cannot be
	 * computed.
	 */
	public Bundle runDateFormulaObjectCount(ItemDynamicItems.ItemType emItemType,String sItem_id,String sItemVal) {
		Bundle bundle = new Bundle();
		
		switch (emItemType) {
			case Number:
					if (!AppUtility.isEmptyString(sItemVal)) {
						mapNumber.put(sItem_id,sItemVal);
					} else {
						mapNumber.put(sItem_id, null);
					}
				
				break;
			case date:
			case DateFormula:
				
					try {
						if(!AppUtility.isEmptyString(sItemVal)){
							mapDate.put(sItem_id,this.sdf.parse(sItemVal));
						}else{
							mapDate.put(sItem_id, null);
						}
					} catch (ParseException e) {
						// A parse failure clears the date to null here, instead of keeping the old
						// value.
						mapDate.put(sItem_id, null);
					}
					
				break;
			default:
				return bundle;
		}
		
		for (Map.Entry<String, String> entry : mapFormula.entrySet()) {
			if(entry.getKey().endsWith(FLG_dateFormula)&&(hasFormulaContainItemID(entry.getValue(), sItem_id) || hasFormulaKeyContainItemID(entry.getKey() , FLG_dateFormula , sItem_id))){//與kay有關系
				String sFormula_id = removeStringEndFLG(entry.getKey(),FLG_dateFormula);
				List<ItemDynamicItemAttrs>  lstDynamicItemAttrs = mapAttrs.get(sFormula_id);
				
				if(lstDynamicItemAttrs==null){
					continue;
				}

				String sFormulaUnit = "";
				for(ItemDynamicItemAttrs itemDynamicItemAttrs : lstDynamicItemAttrs){
					if(DynamicDataObject.DynamicObjectAttr.date_formula_unit.getCode().equals(itemDynamicItemAttrs.getAttr_id())){
						sFormulaUnit = itemDynamicItemAttrs.getAttr_value();
					}
				}
				
				// Only these five units are handled; any other unit, or none, clears the result.
				if(    (AppUtility.isStringEqualsIgnoreCase(sFormulaUnit, "day")) 
					|| (AppUtility.isStringEqualsIgnoreCase(sFormulaUnit, "month")) 
					|| (AppUtility.isStringEqualsIgnoreCase(sFormulaUnit, "month2")) 
					|| (AppUtility.isStringEqualsIgnoreCase(sFormulaUnit, "year")) 
					|| (AppUtility.isStringEqualsIgnoreCase(sFormulaUnit, "year2")) 
				){
					
					Date dAns = countDateFormula(entry.getValue() , mapDate , mapNumber , sFormulaUnit);
					if(dAns!=null){
						String strAns = DateTimeUtility.convDateToString(dAns);
						
						mapDate.put(sFormula_id,dAns);
						
						bundle.putString(sFormula_id, strAns);
					}else{
						mapDate.put(sFormula_id,null);
						
						bundle.putString(sFormula_id, "");
					}
				}else{
					mapDate.put(sFormula_id,null);
					
					bundle.putString(sFormula_id, "");
				}
			}
		}
		
		return bundle;
	}
	
	/**
	 * Stores one item's value in mapCFValue and in the map for its type without evaluating any
	 * formula; a value that fails to parse is stored as null rather than left unchanged.
	 */
	public void putMapData(ItemDynamicItems itemDynamicItems,String val){
		if(AppUtility.isEmptyString(val)){
			mapCFValue.put(itemDynamicItems.getItem_id(), "");
		}else{
			mapCFValue.put(itemDynamicItems.getItem_id(), val);
		}
		
		switch (itemDynamicItems.getItem_type()) {
		case date:
		case DateFormula:
			try {
				if(AppUtility.isEmptyString(val)){
					mapDate.put(itemDynamicItems.getItem_id(),null);
				}else{
					mapDate.put(itemDynamicItems.getItem_id(),this.sdf.parse(val));
				}
			} catch (ParseException e) {
				mapDate.put(itemDynamicItems.getItem_id(),null);
			}
			break;
		case Locate:
			try {
				mapDate.put(itemDynamicItems.getItem_id(), null);
				mapTime.put(itemDynamicItems.getItem_id(), null);

				// Same pipe-separated layout as in the stored-values constructor: the fourth field
				// holds the timestamp.
				if (!AppUtility.isEmptyString(val)
						&& val.split("\\|").length > 3) {
					String sTime = val.split("\\|")[3];
					if(!AppUtility.isEmptyString(sTime)){
						mapDate.put(itemDynamicItems.getItem_id(), sdf.parse(sTime));
						mapTime.put(itemDynamicItems.getItem_id(), formattersec.parse(sTime));
					}
					
				} 
			} catch (ParseException e) {
				mapDate.put(itemDynamicItems.getItem_id(),null);
				mapTime.put(itemDynamicItems.getItem_id(), null);
			}
			break;
		case time:
			try {
				if (!AppUtility.isEmptyString(val)) {
					Date date = new Date();
					String sTime = this.sdf.format(date) + " " + val;
					mapTime.put(itemDynamicItems.getItem_id(),
							formatter.parse(sTime));
				} else {
					mapTime.put(itemDynamicItems.getItem_id(), null);
				}
			} catch (ParseException e) {
				mapTime.put(itemDynamicItems.getItem_id(),null);
			}
			break;
		// Computed item types are stored as numbers too, so their values can feed other formulas.
		case Number:
		case CountFormula:
		case CountTime:
		case CountDate:
		case CountSection:
			if(AppUtility.isEmptyString(val)){
				mapNumber.put(itemDynamicItems.getItem_id(),null);
			}else{
				mapNumber.put(itemDynamicItems.getItem_id(),val);
			}
			break;
		}
		
	}
	
	/**
	 * Tests for the item id as a whole token. Formulas containing a space (interval and
	 * date-formula text) are delimited by spaces, postfix text by commas. For formula "A10,B,+"
	 * and item "A1" the plain contains test passes, but ",A1," is not in ",A10,B,+,", so the
	 * result is false.
	 */
	public boolean hasFormulaContainItemID(String sFormula,String sItem_id){
		if(!AppUtility.isEmptyString(sFormula)
				&& !AppUtility.isEmptyString(sItem_id)
				&& sFormula.contains(sItem_id)){
			String sTmp = "";
			String sKey = "";
			
			if(sFormula.contains(" ")){
				sTmp = " "+sFormula+" ";
				sKey = " "+sItem_id+" ";
			}else{
				sTmp = ","+sFormula+",";
				sKey = ","+sItem_id+",";
			}
			
			return (sTmp.contains(sKey));
		}
		
		return false;
		
	}
	
	/**
	 * 判斷 sFormula_id 其中一部去除掉 Flg 標記後是否相同
	 * @param sFormula_id	公式物件關聯id
	 * @param Flg			去除標記
	 * @param sItem_id		被依賴項目id
	 * @return
	 */
	public boolean hasFormulaKeyContainItemID(String sFormula_id,String Flg ,String sItem_id){
		// Catches a change to the derived item itself: key X_f with item X gives X once the flag
		// is removed. replace removes every occurrence of the flag, not only the suffix.
		if(!AppUtility.isEmptyString(sFormula_id)
				&& !AppUtility.isEmptyString(sItem_id)
				&& sFormula_id.contains(sItem_id)){
					
			String s = sFormula_id.replace(Flg, "");
			
			return (AppUtility.isStringEqualsIgnoreCase(s, sItem_id));
		}
		
		return false;
		
	}
	
	/**
	 * 回傳類型轉換
	 * @param cls
	 * @return
	 */
	public static String convItemToString(CountUtilities cls){
		// Gson skips static fields such as TAG and the FLG_ constants; the instance fields, maps
		// included, are written.
		Gson gson = new Gson();
		return gson.toJson(cls);
	}
	
	public static CountUtilities convStringToItem(String sJson){
		// Gson builds the instance through the public no-argument constructor, so any field that
		// SimpleDateFormatExclusion skips keeps the value that constructor and the field
		// initializers give it.
		Gson gson = new GsonBuilder()
        .addDeserializationExclusionStrategy(new SimpleDateFormatExclusion())       
        .create();
		return gson.fromJson(sJson, new TypeToken<CountUtilities>(){}.getType());
	}
	
	/**
	 * Evaluates sNumber with eval, where a plain number is a single token that parses as itself,
	 * and rounds to iPos_num decimals. sStatus 1 is half-up, 2 rounds away from zero, 3 toward
	 * zero, and anything else is half-up. For 2.345 with 2 decimals, types 1, 2 and 3 give 2.35,
	 * 2.35 and 2.34. Trailing zeros are dropped in plain notation, so 1200 with 0 decimals stays
	 * 1200, not 1.2E+3. Empty input becomes sReturnDefault.
	 */
	private static String formatNumber(String sNumber,int iPos_num,String sStatus,String sReturnDefault){
		RoundingMode roundingMode = RoundingMode.HALF_UP;
		
		if(sNumber == null || sNumber.equalsIgnoreCase("")){
			sNumber = sReturnDefault;
		}
		
		if(sNumber != null && !sNumber.equalsIgnoreCase("")){
			double dAnswer = eval(sNumber);
			
			sNumber = String.valueOf(dAnswer);
			
			if (sNumber != null) {
				BigDecimal bigDecilmal = new BigDecimal(sNumber).stripTrailingZeros();
				
				switch (sStatus) {
				case "1":
					roundingMode = RoundingMode.HALF_UP;
					break;
				case "2":
					roundingMode = RoundingMode.UP;
					break;
				case "3":
					roundingMode = RoundingMode.DOWN;
					break;

				default:
					break;
				}
				
				sNumber = bigDecilmal.setScale(iPos_num, roundingMode).stripTrailingZeros().toPlainString();
				
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG , "formatNumber.sNumber1="+sNumber);
			}
		}
		
		return sNumber;
	}
    
    /**
     * Applies one operator with x as the earlier operand, so 8,2,- gives 6 and 8,2,/ gives 4;
     * division by zero and an unknown operator throw ArithmeticException.
     */
    private static double cal(char operate, double x, double y){
		double result = 0;
		switch(operate){
			case '+':
				result = x + y;
				break;
			case '-':
				result = x - y;
				break;
			case '*':
				result = x*y;
				break;
			case '/':
				if(y == 0){
					throw new ArithmeticException(operate + " not defined");
				}else{
					result = x / y;
				}
				break;
			default:
				throw new ArithmeticException(operate + " not defined");
		}
		return result;
	}
	
    /**
     * Evaluates comma-separated postfix (reverse Polish) text with a stack: numbers are pushed,
     * each operator pops two values and pushes the result, and the last value is returned. For
     * "3,4,+,2,*" the stack goes 3; 3,4; 7; 7,2; 14. Too few operands throw
     * NoSuchElementException, and a non-numeric token throws NumberFormatException.
     */
    public static double eval(String expression) {
		String[] tokens = expression.split(",");// 分字串
		LinkedList<Double> stack = new LinkedList<Double>();//LinkedList當堆疊使用
		
		
		for(String s : tokens){
			if ("+-*/".indexOf(s) != -1){
				double a = stack.removeLast();
				double b = stack.removeLast();
				stack.add(cal(s.toCharArray()[0], b, a));  //將運算結果放回到stack裡
				// s.toCharArray()[0]：將字串轉為字元陣列再取其中第0個字元，本例為取得[+-*/]
			}else{ 
				stack.add(Double.parseDouble(String.valueOf(s)));
			}
		}
		return stack.getLast();// 將結果回傳		
	}
    
    /**
     * Empty or unparsable text counts as 0, which for num_round means rounding to whole numbers.
     */
    private int convStringToInteger(String sInteger){
    	
    	if(AppUtility.isEmptyString(sInteger)){
    		return 0;
    	}
    	
        try{
        		return Integer.parseInt(sInteger);     			
		}catch(NumberFormatException e){
			return 0;
		}
    }
    
    /**
     * Resolves an operand or answer. A def: literal loses its tag, with every occurrence removed,
     * so "def:OK" gives "OK". A known item id gives its latest mapCFValue entry, which may be
     * null, and an unknown id gives sReturnDefaultValue. Empty input gives "".
     */
    private String convFieldToVale(String sItemKey,String sReturnDefaultValue){
    	TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG , "CF_convFieldToVale_sItemKey="+sItemKey);
    	

		if(!AppUtility.isEmptyString(sItemKey)){
			if(sItemKey.startsWith(USER_DEF_TAG)){
				return sItemKey.replace(USER_DEF_TAG, "");
			}else{
				if(mapCFValue.containsKey(sItemKey)){
					String val = mapCFValue.get(sItemKey);
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG , "CF_convFieldToVale_sItemKey_mapCFValue="+val);
					return val;
				}else{
					return sReturnDefaultValue;
				}
			}
		}
    	
    	return "";
    }
    
    /**
     * 計算檢核欄位條件
     * @param sItemKey - 欄位項目代碼
     * @param sCheck_condition - 判斷式內容
     * @return - 回傳判斷結果(若為true,則回傳result否則回傳else)
     */
    private String chkCheckFiled(String sItemKey,String sCheck_condition){
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG , "CF_chkCheckFiled.sFormulaItem_id="+sItemKey);
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG , "CF_chkCheckFiled.sCheck_condition="+sCheck_condition);
    	
		String sAnswer = "";
		
		ItemCheckCondition itemCheckCondition = ItemCheckCondition.convStringToItem(sCheck_condition);
		
		if(itemCheckCondition!=null){
			List<ItemCheckConds> lstCheck_conds = itemCheckCondition.getCheck_conds();
			
			sAnswer = itemCheckCondition.getCheck_else();//first setting return value is else column
			
			// Condition groups are tried in list order, and the first whose conditions all hold
			// supplies the answer. The chosen text is then resolved, so a result may name another
			// item, whose current value is returned.
			for(ItemCheckConds cc : lstCheck_conds){
				if(isCondSuccess(sItemKey,cc.getCond())){
					sAnswer = cc.getResult();
					break;
				}
			}
		}
		
		return convFieldToVale(sAnswer, "");
    }
    
    /**
	 * 計算日期差異(相差日數),算法:結束日期 - 起始日期
	 * 
	 * @param sDateInterval
	 *            - 起始日期~結束日期。
	 * @param mapDate
	 *            - 日期資料表。
	 * @param sFunctiontype
	 *            - 1:直接相減/2:加一位數
	 * @return：結束日期 - 起始日期(請求天數)
	 */
	private static String countDay(String sDateInterval, Map<String, Date> mapDate , String sFunctiontype) {
		// 拿起始日期~結束日期
		String sDate_One = sDateInterval.split("-")[0].replace(" ", "");
		String sDate_Two = sDateInterval.split("-")[1].replace(" ", "");
		String sAns = "";
		long iAns = 0;

		// Both ids must map to a date, otherwise the result is "", as it also is for a func_type
		// other than 1 or 2.
		if (!mapDate.containsKey(sDate_One) || !mapDate.containsKey(sDate_Two)
				|| mapDate.get(sDate_One) == null
				|| mapDate.get(sDate_Two) == null) {
			return sAns;
		}

		// 相差的毫秒數
		long iDiff = mapDate.get(sDate_Two).getTime() - mapDate.get(sDate_One).getTime();

		// 日數
		iAns = iDiff / (1000 * 60 * 60 * 24);

		// The millisecond difference is cut to whole days toward zero; for dates three days apart,
		// type 1 gives 3, and type 2 counts both ends, giving 4.
		switch (sFunctiontype) {
		case "1":// 以時間相減
			sAns = String.valueOf(iAns);
			break;

		case "2":// 加一位數
			iAns = iAns + 1;
			sAns = String.valueOf(iAns);
			break;

		}

		return sAns;
	}
	
    
    /**
     * Types whose values check conditions compare as numbers: Number and the four computed count
     * types.
     */
    private boolean chkItmeID_ItemType_isNumber(ItemDynamicItems.ItemType itemType){
    	switch (itemType) {
			case Number:{//填寫欄位時比對型別
				return true;
			}
			case CountFormula:{
				return true;
			}
			case CountTime:{
				return true;
			}
			case CountDate:{
				return true;
			}
			case CountSection:{
				return true;
			}
    	}
    	return false;
    }
    
    /**
     * 判斷迴圈【所有條件式】解析結果
     * @param sItemKey - 欄位項目代碼
     * @param itemCond - 判斷式條件List
     * @return - 回傳判斷結果
     */
	private boolean isCondSuccess(String sItemKey, List<ItemCond> itemCond){//判斷迴圈【所有條件式】解析結果
		
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG , "CF_isCondSuccess");
		
		//return value
		boolean isSuccess = false;
		//針對sItemKey所取得所有欄位
		Map<String , ItemDynamicItems.ItemType> mapCheckFieldData = mapCheckFieldUseDynamicItem.get(sItemKey);

    	// Every condition must hold: the loop stops at the first failure, and a null or empty list
    	// also gives false.
    	if(itemCond!=null && itemCond.size()>0){
    		
			for(ItemCond cond : itemCond){
				// The left operand's type picks numeric or text comparison; an id missing from the
				// dependency map is treated as single-line text.
				ItemDynamicItems.ItemType itemType1 = (mapCheckFieldData != null && mapCheckFieldData.containsKey(cond.getId())) ? mapCheckFieldData.get(cond.getId()) : ItemDynamicItems.ItemType.SingleText;//若mapCheckFieldData找不到就指定為單行文字

				// get col1 value
				String sValue1 = convFieldToVale(cond.getId(), null);
				// get operator
				emJudgmentOperator myoperator = emJudgmentOperator.getJudgmentOperatorByOperatorString(cond.getOperator());
				// get col2 value
				String sValue2 = convFieldToVale(cond.getValue(), null);


				// A referenced item with no entry in mapCFValue resolves to null, which fails the
				// condition outright, except for is_null and not_null, where it counts as empty.
				boolean isLeftOnly = myoperator == emJudgmentOperator.is_null || myoperator == emJudgmentOperator.not_null;
				if ((isLeftOnly || (sValue1 != null && sValue2 != null)) && myoperator != emJudgmentOperator.none) {

					//導入運算邏輯
					switch (myoperator) {
						case is_null:
							isSuccess = AppUtility.isEmptyString(sValue1);
							break;

						case not_null:
							isSuccess = !AppUtility.isEmptyString(sValue1);
							break;

						case equal:
						case not_equal:
						case greater_than_or_equal:
						case greater_than: 
						case less_than_or_equal: 
						case less_than:
							
							// For numeric types both sides must be non-empty and numeric or the
							// condition fails; they are compared as floats, so 10 >= 9 holds,
							// whereas the text comparison below would put "10" before "9".
							boolean isNumber = chkItmeID_ItemType_isNumber(itemType1);
							
							if(isNumber){//若型別是數字
								
								if(AppUtility.isEmptyString(sValue1) || AppUtility.isEmptyString(sValue2) || !AppUtility.isNumericAndPoint(sValue1) || !AppUtility.isNumericAndPoint(sValue2)){
									isSuccess = false;
									break;
								}
								
								try{
									float myval1 = Float.valueOf(sValue1);
									float myval2 = Float.valueOf(sValue2);
									if ((myoperator == emJudgmentOperator.equal && myval1 == myval2)
											|| (myoperator == emJudgmentOperator.not_equal && myval1 != myval2)
											|| (myoperator == emJudgmentOperator.greater_than && myval1 > myval2)
											|| (myoperator == emJudgmentOperator.greater_than_or_equal && myval1 >= myval2) 
											|| (myoperator == emJudgmentOperator.less_than && myval1 < myval2)
											|| (myoperator == emJudgmentOperator.less_than_or_equal && myval1 <= myval2)) {
										isSuccess = true;
									}else{
										isSuccess = false;
										break;
									}
								}catch (NumberFormatException e){
									isSuccess = false;
									break;
								}

								
							}else{
								
								if(AppUtility.isEmptyString(sValue1)){
									sValue1 = "";
								}
								
								if(AppUtility.isEmptyString(sValue2)){
									sValue2 = "";
								}
								
								// Case-sensitive lexicographic order from String.compareTo, with
								// empty values taken as "".
								int compareTo = sValue1.compareTo(sValue2);
								
								if ((myoperator == emJudgmentOperator.equal && compareTo == 0 )
										|| (myoperator == emJudgmentOperator.not_equal && compareTo != 0 )
										|| (myoperator == emJudgmentOperator.greater_than && compareTo > 0 )
										|| (myoperator == emJudgmentOperator.greater_than_or_equal && compareTo >= 0 ) 
										|| (myoperator == emJudgmentOperator.less_than && compareTo < 0 )
										|| (myoperator == emJudgmentOperator.less_than_or_equal && compareTo <= 0 )
								) {
									isSuccess = true;
								}else{
									isSuccess = false;
									break;
								}
							}
							
							break;

						// like holds when the left text contains the right text; if either side is
						// empty, it fails.
						case like:
							if(AppUtility.isEmptyString(sValue1)){
								sValue1 = "";
							}
							
							if(AppUtility.isEmptyString(sValue2)){
								sValue2 = "";
							}
							
							if(AppUtility.isEmptyString(sValue1) || AppUtility.isEmptyString(sValue2)){
								isSuccess = false;
								break;
							}
							
							isSuccess = sValue1.contains(sValue2);
							break;
							
						case in:
							
							if(AppUtility.isEmptyString(sValue1)){
								sValue1 = "";
							}
							
							if(AppUtility.isEmptyString(sValue2)){
								sValue2 = "";
							}
							
							// Both sides are wrapped in AppConfig.strDOT, so the left value must
							// appear in the right value with that string, or an end of the text,
							// on both sides of it.
							String mySourceDot = AppConfig.strDOT+sValue1+AppConfig.strDOT;
							String myInTargetDot = AppConfig.strDOT+sValue2+AppConfig.strDOT;
							
							isSuccess = myInTargetDot.contains(mySourceDot);
							
							break;
					}
				} else {
					isSuccess = false;
				}

				if (!isSuccess) {
					break;
				}
			}
    	}
		
		return isSuccess;
	}
	
	/**
	 * True when the text holds no ASCII letter, | or @, that is, when every operand was replaced
	 * by a number; "3,null,+" is rejected.
	 */
	public static boolean isFormula(String str){
		boolean isFormula = false;
		if(!str.matches(".*[A-Za-z|\\@].*"))
			isFormula = true;
		else
			return isFormula;
		return isFormula;
	}

	/**
	 * Evaluates "dateId operator numberId" text: the date comes from mapDate, the count from
	 * mapNumber or a def: literal, and "-" subtracts while any other operator adds. A missing date
	 * or count, an unsupported unit or a failure inside the calculation gives null.
	 */
	private static Date countDateFormula(String sFormula,Map<String, Date> mapDate,Map<String, String> mapNumber , String sFormulaUnit){
		Date dAnswer = null;
	
		String sFormulaStr_array [] = sFormula.split(" ", -1);//-1為加強分割,若分割後,陣列沒取到值仍不消除空值
				
		if(sFormulaStr_array.length>=3){
			if(mapDate.containsKey(sFormulaStr_array[0])&&mapDate.get(sFormulaStr_array[0])!=null&&(mapNumber.containsKey(sFormulaStr_array[2])&&mapNumber.get(sFormulaStr_array[2])!=null || sFormulaStr_array[2].startsWith(USER_DEF_TAG))){
				Date dTarget = mapDate.get(sFormulaStr_array[0]); 
				String sOperator = sFormulaStr_array[1];
				String sNumber = "0";
				
				if(!AppUtility.isEmptyString(sFormulaStr_array[2]) && sFormulaStr_array[2].startsWith(USER_DEF_TAG)){//使用者定義
					sNumber = sFormulaStr_array[2].replace(USER_DEF_TAG, "");
				}else{
					sNumber = mapNumber.get(sFormulaStr_array[2]);
				}

				try{
					if(AppUtility.isNumericAndPoint(sNumber)){
						String strDate = DateTimeUtility.convDateToString(dTarget);
						// A decimal count such as 1.5 makes Integer.valueOf throw, and the empty
						// catch below turns that into a null result.
						int iCount = Integer.valueOf(sNumber);
						if("-".equalsIgnoreCase(sOperator)){
							iCount = -iCount;
						}
						
						Date myDate = null;
						
						// month2 and year2 shift the plain result by one day toward the start date
						// when it lands on the same day of month (for subtraction, also on an
						// earlier one): from day 15, +1 month2 ends on day 14 and -1 month2 on day
						// 16.
						switch (sFormulaUnit) {
							case "day":{
								myDate = DateTimeUtility.addDays(strDate, iCount);
								break;
							}
							case "month2":{
								Date date = DateTimeUtility.addMonths(strDate, iCount);
								if(date!=null && dTarget!=null){
									Calendar c1 = DateTimeUtility.convDateToCalendar(dTarget);
									Calendar c2 = DateTimeUtility.convDateToCalendar(date);
									
									if(AppUtility.isStringEqualsIgnoreCase(sOperator, "-")){//-
										if(c2.get(Calendar.DATE) <= c1.get(Calendar.DATE)){//日小於等於原日期
											myDate = DateTimeUtility.calendarAdd(c2, 1, "D");												
										}else{//正常
											myDate = date;
										}
									}else{//+
										if(c2.get(Calendar.DATE) == c1.get(Calendar.DATE)){//日等於原日期
											myDate = DateTimeUtility.calendarAdd(c2, -1, "D");												
										}else{//正常
											myDate = date;
										}
									}
								}else{
									myDate = date;
								}
								
								break;
							}
							case "month":{
								myDate = DateTimeUtility.addMonths(strDate, iCount);
								break;
							}
							
							case "year2":{
								Date date = DateTimeUtility.addYears(strDate, iCount);
								if(date!=null && dTarget!=null){
									Calendar c1 = DateTimeUtility.convDateToCalendar(dTarget);
									Calendar c2 = DateTimeUtility.convDateToCalendar(date);
									
									if(AppUtility.isStringEqualsIgnoreCase(sOperator, "-")){//-
										if(c2.get(Calendar.DATE) <= c1.get(Calendar.DATE)){//日小於等於原日期
											myDate = DateTimeUtility.calendarAdd(c2, 1, "D");												
										}else{//正常
											myDate = date;
										}
									}else{//+
										if(c2.get(Calendar.DATE) == c1.get(Calendar.DATE)){//日等於原日期
											myDate = DateTimeUtility.calendarAdd(c2, -1, "D");												
										}else{//正常
											myDate = date;
										}
									}
								}else{
									myDate = date;
								}
								
								break;
							}
							
							// year is the last case, so no break is needed.
							case "year":{
								myDate = DateTimeUtility.addYears(strDate, iCount);
							}
							
							
						}
						
						return myDate;
					}
				}catch(Exception e){
				}
				
			}
		}
		
		return dAnswer;
	}
	
	
	/**
	 * Computes the span between the begin and end times of an "A - B" interval from mapTime and
	 * converts it by func_type: 1 gives hours, 2 half-hour steps expressed in hours, 3 minutes, 4
	 * seconds, and anything else "". A missing or null time gives "". Punch-based items use the
	 * stored timestamps as they are. Other items first pass each time through
	 * DateTimeUtility.mergeDateAndTime with the current date.
	 */
	private static String countMin(String sDateInterval,Map<String,Date> mapTime,String sFunctiontype,boolean bcross_day,int num_round,String sroundType,boolean bIs_punch){
		
		String sStartTime = sDateInterval.split("-")[0];
		String sEndTime = sDateInterval.split("-")[1];
		String sAnswer = "";
		
		sStartTime = sStartTime.replace(" ", "");
        sEndTime = sEndTime.replace(" ", "");
        
        if(!mapTime.containsKey(sStartTime) || !mapTime.containsKey(sEndTime) || mapTime.get(sStartTime)==null || mapTime.get(sEndTime)==null){
        	return sAnswer;
        }

		Date myDate = new Date();
		Date d1 = null;
		Date d2 = null;
		
		if(bIs_punch){//依打卡紀錄
			d1 = mapTime.get(sStartTime);
			d2 = mapTime.get(sEndTime);
			
		}else{//依設定時間
			
			try {
				
				d1 = DateTimeUtility.mergeDateAndTime(myDate, mapTime.get(sStartTime));
				d2 = DateTimeUtility.mergeDateAndTime(myDate, mapTime.get(sEndTime));
				
			}catch (Exception e){
				e.printStackTrace();
			}
			
			
		}
		
		if(d1==null || d2==null){
			return sAnswer;
		}
        
		Calendar c1 = Calendar.getInstance(Locale.ENGLISH);
		c1.setTime(d1);

		Calendar c2 = Calendar.getInstance(Locale.ENGLISH);
		c2.setTime(d2);

		long l1 = c1.getTimeInMillis();
		long l2 = c2.getTimeInMillis();
		
		// 相差的毫秒數
		long iDiff = l2 - l1;

		// For set times, an end before the begin is taken as crossing midnight only when cross_day
		// is Y: 22:00 to 06:00 is -16 hours plus 24, giving 8; without cross_day the negative span
		// is kept.
		if(!bIs_punch && (c1.getTimeInMillis() > c2.getTimeInMillis())){//非依打卡紀錄則判斷是否為跨日
			
			if(bcross_day){//跨一日24小時時間加上
				iDiff = iDiff + (24 * 60 * 60 * 1000);//所有時間+(1日*時*分*秒)
			}
			
		}
		
		float iSecond = iDiff / 1000.0F; // 秒
		float iMinute = iSecond / 60.0F; // 分鐘
		float iHour = iMinute / 60.0F; // 小時
		
		switch (sFunctiontype) {
			case "1"://小時
				sAnswer = formatNumber(String.valueOf(iHour) , num_round , sroundType ,"0");
				break;
			case "2"://先算出半鐘點數後換成時數
				// Type 2 counts half hours under the round type, then converts them to hours with
				// one decimal: 95 minutes are 3.17 half hours, truncated to 3 under type 3 or
				// raised to 4 under type 2, giving 1.5 or 2 hours.
				sAnswer = formatNumber(String.valueOf(Float.valueOf(formatNumber(String.valueOf(iMinute / 30.0F), 0, sroundType, "0")) * 30.0F / 60.0F) , 1 , sroundType ,"0");
				break;
			case "3"://分鐘
				sAnswer = formatNumber(String.valueOf(iMinute) , num_round , sroundType ,"0");
				break;
			case "4"://秒
				sAnswer = formatNumber(String.valueOf(iSecond) , num_round , sroundType ,"0");
				break;
		}
		
        return sAnswer;
	}

	/*****************************************************************************
	功能說明: 清除變數
	 *****************************************************************************/
	public void clean(){
		
		// Clears and nulls each value map, so any later run or put call on this instance would
		// dereference null; lstDynamicItemUseByCF and mapCheckFieldUseDynamicItem are not touched.
		if(mapDate!=null){
			mapDate.clear();
			mapDate = null;
		}
		if(mapTime!=null){
			mapTime.clear();
			mapTime = null;
		}
		if(mapNumber!=null){
			mapNumber.clear();
			mapNumber = null;
		}
		if(mapFormula!=null){
			mapFormula.clear();
			mapFormula = null;
		}
		if(mapAttrs!=null){
			mapAttrs.clear();
			mapAttrs = null;
		}
		if(mapDateFormulaUnit!=null){
			mapDateFormulaUnit.clear();
			mapDateFormulaUnit = null;
		}

		if(mapCFValue!=null){
			mapCFValue.clear();
			mapCFValue = null;
		}
		
	}

	public Map<String, String> getDateFormulaUnit() {
		return mapDateFormulaUnit;
	}

	public void setDateFormulaUnit(Map<String, String> mapDateFormulaUnit) {
		this.mapDateFormulaUnit = mapDateFormulaUnit;
	}

	public boolean getIsChange() {
		return isChange;
	}

	public void setIsChange(boolean isChange) {
		this.isChange = isChange;
	}

	public Map<String, List<ItemDynamicItemAttrs>> getMapAttrs() {
		return mapAttrs;
	}

	public void setMapAttrs(Map<String, List<ItemDynamicItemAttrs>> mapAttrs) {
		this.mapAttrs = mapAttrs;
	}

	public Map<String, Date> getMapDate() {
		return mapDate;
	}

	public void setMapDate(Map<String, Date> mapDate) {
		this.mapDate = mapDate;
	}

	/**
	 * Returns the live map, not a copy; the definition-list constructor reads it while merging
	 * interval halves.
	 */
	public Map<String, String> getMapFormula() {
		return mapFormula;
	}

	public void setMapFormula(Map<String, String> mapFormula) {
		this.mapFormula = mapFormula;
	}

	public Map<String, String> getMapNumber() {
		return mapNumber;
	}

	public void setMapNumber(Map<String, String> mapNumber) {
		this.mapNumber = mapNumber;
	}

	public Map<String, Date> getMapTime() {
		return mapTime;
	}

	public void setMapTime(Map<String, Date> mapTime) {
		this.mapTime = mapTime;
	}

	/**
	 * 判斷動態物件中是否有需要計算的項目
	 * @param lstDynamicGroup
	 * @return
	 */
	public static boolean checkIsCount(List<ItemDynamicGroup> lstDynamicGroup){
		boolean isCount = false;
		for(int i = 0; i<lstDynamicGroup.size();i++){
			for(ItemDynamicSections itemDynamicSections : lstDynamicGroup.get(i).getSections()){
				for(ItemDynamicItems itemDynamicItems : itemDynamicSections.getItems()){
					// Once a computed type is found, each remaining inner loop stops at its first
					// item, while the outer loops still run to the end.
					if(isCount){
						break;
					}
					// Any item of a computed or check-field type makes the result true; plain
					// input types are ignored.
					switch (itemDynamicItems.getItem_type()) {
						case CountFormula:
						case CountTime:
						case CountDate:
						case DateFormula:
						case CountSection:
						case CheckField:
							isCount = true;
							break;
					}
				}
			}
		}
		return isCount;
	}

	/**
	 * 移除字串,其公式對應去除_f後,有可能會與本身id一致,因此一律移除公式字尾 _f
	 * @param sOirg
	 * @param sToRemove
	 */
	private String removeStringEndFLG(final String sOirg, final String sToRemove){
		if(AppUtility.isEmptyString(sOirg)){
			return "";
		}
		
		if(AppUtility.isEmptyString(sToRemove)){
			return sOirg;
		}
		
		// Only a trailing flag is cut: "price_f" gives "price", and "a_fx_f" gives "a_fx".
		if(sOirg.endsWith(sToRemove)){
			int i = sOirg.lastIndexOf(sToRemove);
			return sOirg.substring(0, i);
	    }
	    return sOirg;
	}

	/**
	 * Condition operators keyed by their text in the condition data; none stands for unknown text
	 * and makes a condition fail.
	 */
	public enum emJudgmentOperator {
		is_null("isnull"), not_null("notnull"), not_equal("<>"), equal("=="), greater_than_or_equal(">="), greater_than(">"), less_than_or_equal("<="), less_than("<"), like("like"), in("in"), none("none");

		private String sOperator;
		emJudgmentOperator(String operator) {
			this.sOperator = operator;
		}
		
		public String getOperator() {
			return sOperator;
		}
		
		/**
		 * 依判斷式字串回傳emJudgmentOperator實體
		 * @param operator
		 * @return
		 */
		public static emJudgmentOperator getJudgmentOperatorByOperatorString(String operator) {
			// Matching ignores case, so LIKE and like give the same operator.
			for (emJudgmentOperator judgmentoperator : emJudgmentOperator.values()) {
				if(judgmentoperator.getOperator().equalsIgnoreCase(operator)){
					return judgmentoperator;
				}
			}
			return none;
		}
		
	}

}
