/*
 * Holds one inventory row that Gson reads from JSON. Each field is bound to a snake_case key by
 * @SerializedName, and the getters and setters only read and write those fields. Every value,
 * including the quantities and the timestamp, is kept as a String, so callers must parse numbers
 * themselves. A key missing from the input leaves its field null.
 */
package com.zallalio.servicejdc.app.info.item;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Declares no serialVersionUID, so Java serialization derives one from the class shape and any
 * field change alters it.
 */
public class ItemGetInventory implements Serializable {

    @SerializedName("cust_name")
    @Expose
    private String custName;
    @SerializedName("cust_id")
    @Expose
    private String custId;
    @SerializedName("trade_name")
    @Expose
    private String tradeName;
    @SerializedName("pre_qty")
    @Expose
    private String preQty;
    @SerializedName("purchase_qty")
    @Expose
    private String purchaseQty;
    @SerializedName("return_qty")
    @Expose
    private String returnQty;
    @SerializedName("data_dttm")
    @Expose
    private String dataDttm;
    @SerializedName("store_id")
    @Expose
    private String storeId;
    @SerializedName("sales_qty")
    @Expose
    private String salesQty;
    @SerializedName("stock_qty")
    @Expose
    private String stockQty;
    @SerializedName("item_name")
    @Expose
    private String itemName;
    @SerializedName("gtin")
    @Expose
    private String gtin;

    public String getCustId() {
        return custId;
    }

    public String getCustName() {
        return custName;
    }

    public String getDataDttm() {
        return dataDttm;
    }

    public String getGtin() {
        return gtin;
    }

    public String getItemName() {
        return itemName;
    }

    public String getPreQty() {
        return preQty;
    }

    public String getPurchaseQty() {
        return purchaseQty;
    }

    public String getReturnQty() {
        return returnQty;
    }

    public String getSalesQty() {
        return salesQty;
    }

    public String getStockQty() {
        return stockQty;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getTradeName() {
        return tradeName;
    }

    public void setCustId(String value) {
        this.custId = value;
    }

    public void setCustName(String value) {
        this.custName = value;
    }

    public void setDataDttm(String value) {
        this.dataDttm = value;
    }

    public void setGtin(String value) {
        this.gtin = value;
    }

    public void setItemName(String value) {
        this.itemName = value;
    }

    public void setPreQty(String value) {
        this.preQty = value;
    }

    public void setPurchaseQty(String value) {
        this.purchaseQty = value;
    }

    public void setReturnQty(String value) {
        this.returnQty = value;
    }

    public void setSalesQty(String value) {
        this.salesQty = value;
    }

    public void setStockQty(String value) {
        this.stockQty = value;
    }

    public void setStoreId(String value) {
        this.storeId = value;
    }

    public void setTradeName(String value) {
        this.tradeName = value;
    }
}
