/*
 * Holds one attendance location as Gson maps it from JSON: serial number, name, address, latitude
 * and longitude, radius, location type, an NFC tag UID, a Wi-Fi MAC address and modify and create
 * timestamps. Every field except the serial number and radius is a String. The accessors only read
 * and write fields without parsing or validation, so converting coordinates, timestamps or
 * identifiers is up to callers.
 */
package com.zallalio.servicejdc.app.info.item_atd.itemfour;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ItemAtdParaListLocation  implements Serializable {

    @SerializedName("loc_sn")
    @Expose
    private Integer locSn;

    @SerializedName("loc_name")
    @Expose
    private String locName;


    @SerializedName("loc_address")
    @Expose
    private String locAddress;

    /**
     * Latitude and longitude arrive as strings; turning them into numbers, for example with
     * Double.parseDouble, is the caller's job and throws on empty or malformed text.
     */
    @SerializedName("loc_lat")
    @Expose
    private String locLat;

    @SerializedName("loc_lng")
    @Expose
    private String locLng;

    /**
     * Boxed Integer, so a missing loc_radius leaves null, and a caller that unboxes it to int gets
     * a NullPointerException.
     */
    @SerializedName("loc_radius")
    @Expose
    private Integer locRadius;

    @SerializedName("loc_type")
    @Expose
    private String locType;

    @SerializedName("nfc_tag_uid")
    @Expose
    private String nfcTagUid;

    @SerializedName("wifi_mac_addr")
    @Expose
    private String wifiMacAddr;

    /**
     * Both timestamps stay in whatever text form the JSON carries; nothing here parses or compares
     * them.
     */
    @SerializedName("modify_dttm")
    @Expose
    private String modifyDttm;

    @SerializedName("create_dttm")
    @Expose
    private String createDttm;

    public String getCreateDttm() {
        return createDttm;
    }

    public String getLocAddress() {
        return locAddress;
    }

    public String getLocLat() {
        return locLat;
    }

    public String getLocLng() {
        return locLng;
    }

    public String getLocName() {
        return locName;
    }

    public Integer getLocRadius() {
        return locRadius;
    }

    public Integer getLocSn() {
        return locSn;
    }

    public String getLocType() {
        return locType;
    }

    public String getModifyDttm() {
        return modifyDttm;
    }

    public String getNfcTagUid() {
        return nfcTagUid;
    }

    public String getWifiMacAddr() {
        return wifiMacAddr;
    }

    public void setCreateDttm(String createDttm) {
        this.createDttm = createDttm;
    }

    public void setLocAddress(String locAddress) {
        this.locAddress = locAddress;
    }

    public void setLocLat(String locLat) {
        this.locLat = locLat;
    }

    public void setLocLng(String locLng) {
        this.locLng = locLng;
    }

    public void setLocName(String locName) {
        this.locName = locName;
    }

    public void setLocRadius(Integer locRadius) {
        this.locRadius = locRadius;
    }

    public void setLocSn(Integer locSn) {
        this.locSn = locSn;
    }

    public void setLocType(String locType) {
        this.locType = locType;
    }

    public void setModifyDttm(String modifyDttm) {
        this.modifyDttm = modifyDttm;
    }

    public void setNfcTagUid(String nfcTagUid) {
        this.nfcTagUid = nfcTagUid;
    }

    public void setWifiMacAddr(String wifiMacAddr) {
        this.wifiMacAddr = wifiMacAddr;
    }
}
