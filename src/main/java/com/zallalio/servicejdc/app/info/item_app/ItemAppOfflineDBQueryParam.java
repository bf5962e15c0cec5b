/*
 * Carries the settings of one offline database query as a serializable bean with a plain getter
 * and setter per field. The fields are a table name, a column string, a selection with its
 * argument array, an operator, a condition column type, three boolean switches and two more code
 * strings. Nothing here checks or combines the values; the strings and the array start null and
 * the booleans start false until they are set.
 */
package com.zallalio.servicejdc.app.info.item_app;

import java.io.Serializable;

//離線資料查詢參數項目物件
public class ItemAppOfflineDBQueryParam implements Serializable {

    private static final String TAG = "ItemAppOfflineDBQueryParam";
    private static final long serialVersionUID = 1L;

    private String table;
    private String sColumns;
    private String sSelection;
    /**
     * The setter keeps the caller's array itself and the getter hands out that same array, so
     * changes to its elements by either side show through.
     */
    private String[] selectionArgsArr;
    private String sOperator;
    private String sSrc_cond_cols_type;
    private boolean haveCust_auth_all;
    private boolean isSelect;
    private boolean isUseEqu;
    private String sEscContractCode;
    private String sEscCustCode;

    public String getColumns() {
        return sColumns;
    }

    public String getEscContractCode() {
        return sEscContractCode;
    }

    public String getEscCustCode() {
        return sEscCustCode;
    }

    public boolean getHaveCust_auth_all() {
        return haveCust_auth_all;
    }

    public boolean getIsSelect() {
        return isSelect;
    }

    public boolean getIsUseEqu() {
        return isUseEqu;
    }

    public String getOperator() {
        return sOperator;
    }

    public String getSelection() {
        return sSelection;
    }

    public String[] getSelectionArgsArr() {
        return selectionArgsArr;
    }

    public String getSrc_cond_cols_type() {
        return sSrc_cond_cols_type;
    }

    public String getTable() {
        return table;
    }

    public void setColumns(String sColumns) {
        this.sColumns = sColumns;
    }

    public void setEscContractCode(String sEscContractCode) {
        this.sEscContractCode = sEscContractCode;
    }

    public void setEscCustCode(String sEscCustCode) {
        this.sEscCustCode = sEscCustCode;
    }

    public void setHaveCust_auth_all(boolean haveCust_auth_all) {
        this.haveCust_auth_all = haveCust_auth_all;
    }

    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public void setIsUseEqu(boolean isUseEqu) {
        this.isUseEqu = isUseEqu;
    }

    public void setOperator(String sOperator) {
        this.sOperator = sOperator;
    }

    public void setSelection(String sSelection) {
        this.sSelection = sSelection;
    }

    public void setSelectionArgsArr(String[] selectionArgsArr) {
        this.selectionArgsArr = selectionArgsArr;
    }

    public void setSrc_cond_cols_type(String sSrc_cond_cols_type) {
        this.sSrc_cond_cols_type = sSrc_cond_cols_type;
    }

    public void setTable(String table) {
        this.table = table;
    }

    /**
     * The constant names match the field names but not their order: sEscCustCode comes before
     * isSelect here, so ordinal() does not follow the order in which the fields are declared.
     */
    public enum JsonKey {
        table,
        sColumns,
        sSelection,
        selectionArgsArr,
        sOperator,
        sSrc_cond_cols_type,
        haveCust_auth_all,
        sEscCustCode,
        isSelect,
        sEscContractCode,
        isUseEqu
    }

}
