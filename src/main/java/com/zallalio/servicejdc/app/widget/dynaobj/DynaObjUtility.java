/*
 * Static lookup tables and helpers for dynamic-object form fields. Three enums describe company,
 * personal and contact fields: label resource, input type, "Y"/"N" required and hidden flags,
 * maximum length as text, and two codes per field. Other enums turn string codes into constants:
 * special field IDs with defaults, option IDs with the API to call, system default value codes and
 * type labels. Each lookup matches case-insensitively and falls back to nonedef; emTypeValue
 * returns null instead. A synchronized click throttle keeps the last accepted time as shared
 * static state. Factories build blank attachment records, and the toast helpers replace any
 * earlier toast.
 */
package com.zallalio.servicejdc.app.widget.dynaobj;

import android.content.Context;
import android.widget.Toast;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemLoadImage;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.util.Date;

/**
 * Declared abstract with only static members and nested enums, so it is reached through the class
 * name and cannot be instantiated directly.
 */
public abstract class DynaObjUtility {
    private static final String logTag = DynaObjUtility.class.getSimpleName();

    /*
        "個人客戶",  "公司客戶" 資料的動態物件欄位
    */
    public enum emCompanyDynaField {
        /**
         * Arguments in order: field code, label string resource, item type, required flag, hidden
         * flag, max length as text (empty where none is set), then the in code and the out code.
         */
        cust_code("cust_code",R.string.cust_personal_field_cust_code
                , ItemDynamicItems.ItemType.SingleText
                , "Y"
                , "Y"
                , ""
                ,"cust_code","cust_code"),
        name("name",R.string.cust_company_field_name
                , ItemDynamicItems.ItemType.SingleText
                , "Y"
                , "N"
                , "100"
                ,"name","name"),
        id("id",R.string.cust_company_field_cust_id
                , ItemDynamicItems.ItemType.SingleText
                , "N"
                , "N"
                , "50"
                ,"cust_id","cust_id"),
        /**
         * The in code "cust_types" and the out code "cust_type" differ here, so mapping code must
         * pick the right one.
         */
        cust_type("cust_type",R.string.cust_personal_field_cust_type
                , ItemDynamicItems.ItemType.CheckBox
                , "N"
                , "N"
                , ""
                ,"cust_types","cust_type"),
        /**
         * The field code differs from both the in and out codes, which are "comp_group_sn".
         */
        cust_group_id("cust_group_id",R.string.cust_company_field_comp_group
                , ItemDynamicItems.ItemType.RadioBox
                , "N"
                , "N"
                , ""
                ,"comp_group_sn","comp_group_sn"),
        cust_sales("cust_sales",R.string.cust_personal_field_cust_sales
                , ItemDynamicItems.ItemType.CheckBox
                , "N"
                , "N"
                , ""
                ,"cust_sales","cust_sales"),
        dept_id("dept_id",R.string.cust_personal_field_cust_dept
                , ItemDynamicItems.ItemType.CheckBox
                , "N"
                , "N"
                , ""
                ,"cust_dept","cust_departments"),
        /**
         * The codes differ here: "cust_dept" in, "cust_departments" out.
         */
        isenable("isenable",R.string.cust_personal_field_enabled
                , ItemDynamicItems.ItemType.RadioBox
                , "Y"
                , "N"
                , ""
                ,"enabled","enabled"),
        taxid("taxid",R.string.cust_company_field_taxid
                , ItemDynamicItems.ItemType.SingleText
                , "N"
                , "N"
                , ""
                ,"taxid","taxid"),
        tel("tel",R.string.cust_company_field_tel
                , ItemDynamicItems.ItemType.SingleText
                , "N"
                , "N"
                , "30"
                ,"tel","tel"),
        fax("fax",R.string.cust_company_field_fax
                , ItemDynamicItems.ItemType.SingleText
                , "N"
                , "N"
                , "30"
                ,"fax","fax"),
        address_road("address_road",R.string.cust_company_field_address_road
                , ItemDynamicItems.ItemType.asd_field_addr
                , "N"
                , "N"
                , ""
                ,"address_road","address_road"),
        /**
         * Latitude and longitude are hidden ("Y") and not required, so they are carried with the
         * record without being asked for.
         */
        location_lat("location_lat",R.string.cust_field_address_lat
                , ItemDynamicItems.ItemType.SingleText
                , "N"
                , "Y"
                , ""
                ,"address_lat","address_lat"),
        location_lng("location_lng",R.string.cust_field_address_lng
                , ItemDynamicItems.ItemType.SingleText
                , "N"
                , "Y"
                , ""
                ,"address_lng","address_lng"),
        bill_address_is_company("bill_address_is_company",R.string.cust_company_field_bill_address_is_company
                , ItemDynamicItems.ItemType.RadioBox
                , "N"
                , "N"
                , ""
                ,"bill_address_is_company", "bill_address_is_company"),
        bill_address_road("bill_address_road",R.string.cust_company_field_bill_address_road
                , ItemDynamicItems.ItemType.SingleText
                , "N"
                , "N"
                , ""
                ,"bill_address_road", "bill_address_road"),
        /**
         * Shares its label resource with cust_group_id but is hidden, so only one group row
         * carries that label when hidden rows are left out.
         */
        comp_group_name("comp_group_name",R.string.cust_company_field_comp_group
                , ItemDynamicItems.ItemType.RadioBox
                , "N"
                , "Y"
                , ""
                ,"comp_group_name","comp_group_name"),
        memo("memo",R.string.cust_personal_field_memo
                , ItemDynamicItems.ItemType.MutliText
                , "N"
                , "N"
                , "1000"
                ,"memo","memo");
        /**
         * Every field is final and set once by the constructor, so each constant's metadata is
         * fixed for the life of the process.
         */
        private final String field_code;
        private final int field_name_id;
        private final ItemDynamicItems.ItemType field_item_type;
        /**
         * The required and hidden flags are "Y"/"N" strings, not booleans, so callers compare
         * text.
         */
        private final String is_require;
        private final String is_hide;
        /**
         * Kept as text: "100" and "1000" must be parsed by callers, and an empty value gives no
         * number.
         */
        private final String max_length;
        private final String app_fixed_in_code;
        private final String app_fixed_out_code;

        emCompanyDynaField(String field_code
                ,int field_name_id
                , ItemDynamicItems.ItemType field_item_type
                ,String is_require
                ,String is_hide
                ,String max_length
                ,String app_fixed_in_code,String app_fixed_out_code ){
            this.field_code = field_code;
            this.field_name_id = field_name_id;
            this.field_item_type = field_item_type;
            this.is_require= is_require;
            this.is_hide= is_hide;
            this.max_length = max_length;
            this.app_fixed_in_code = app_fixed_in_code;
            this.app_fixed_out_code= app_fixed_out_code;
        }

        public String getField_code() {
            return field_code;
        }

        public int getField_name_id() {
            return field_name_id;
        }

        public ItemDynamicItems.ItemType getField_item_type() {
            return field_item_type;
        }

        public String getIs_require() {
            return is_require;
        }

        public String getIs_hide() {
            return is_hide;
        }

        public String getMax_length() {
            return max_length;
        }

        public String getApp_fixed_in_code() { return app_fixed_in_code; }

        public String getApp_fixed_out_code() {
            return app_fixed_out_code;
        }
    }

    /**
     * Same argument layout as emCompanyDynaField. Here id is required, and tel, address_road and
     * account use asd_field_m with the plural codes "phones", "addresses" and "e_accounts".
     */
    public enum emPersonalDynaField {
        cust_code("cust_code",R.string.cust_personal_field_cust_code
                , ItemDynamicItems.ItemType.SingleText
                , "Y"
                , "Y"
                , ""
                ,"cust_code","cust_code"),
        name("name",R.string.cust_personal_field_name
                , ItemDynamicItems.ItemType.SingleText
                , "Y"
                , "N"
                , "100"
                ,"name","name"),
        id("id",R.string.cust_personal_field_cust_id
                , ItemDynamicItems.ItemType.SingleText
                , "Y"
                , "N"
                , "50"
                ,"cust_id","cust_id"),
        /**
         * Out code "cust_type_id" differs from the in code "cust_type", and from the company
         * enum's codes.
         */
        cust_type("cust_type",R.string.cust_personal_field_cust_type
                , ItemDynamicItems.ItemType.CheckBox
                , "N"
                , "N"
                , ""
                ,"cust_type","cust_type_id"),
        cust_sales("cust_sales",R.string.cust_personal_field_cust_sales
                , ItemDynamicItems.ItemType.CheckBox
                , "N"
                , "N"
                , ""
                ,"cust_sales","cust_sales"),
        dept_id("dept_id",R.string.cust_personal_field_cust_dept
                , ItemDynamicItems.ItemType.CheckBox
                , "N"
                , "N"
                , ""
                ,"cust_dept","cust_departments"),
        mobile_phone("mobile_phone",R.string.cust_personal_field_mobile_phone
                , ItemDynamicItems.ItemType.asd_field_mobile_phone
                , "N"
                , "N"
                , "100"
                ,"mobile_phone", "mobile_phone"),
        isenable("isenable",R.string.cust_personal_field_enabled
                , ItemDynamicItems.ItemType.RadioBox
                , "Y"
                , "N"
                , ""
                ,"enabled","enabled"),
        /**
         * The field code "tel" maps to the codes "phones", so the field code and the in/out codes
         * cannot be used interchangeably.
         */
        tel("tel",R.string.cust_personal_field_phones
                , ItemDynamicItems.ItemType.asd_field_m
                , "Y"
                , "N"
                , ""
                ,"phones","phones"),
        address_road("address_road",R.string.cust_personal_field_addresses
                , ItemDynamicItems.ItemType.asd_field_m
                , "N"
                , "N"
                , ""
                ,"addresses","addresses"),
        account("account",R.string.cust_personal_field_e_accounts
                , ItemDynamicItems.ItemType.asd_field_m
                , "N"
                , "N"
                , ""
                ,"e_accounts","e_accounts"),
        memo("memo",R.string.cust_personal_field_memo
                , ItemDynamicItems.ItemType.MutliText
                , "N"
                , "N"
                , "1000"
                ,"memo","memo");
        private final String field_code;
        private final int field_name_id;
        private final ItemDynamicItems.ItemType field_item_type;
        private final String is_require;
        private final String is_hide;
        private final String max_length;
        private final String app_fixed_in_code;
        private final String app_fixed_out_code;

        emPersonalDynaField(String field_code
                ,int field_name_id
                , ItemDynamicItems.ItemType field_item_type
                ,String is_require
                ,String is_hide
                ,String max_length
                ,String app_fixed_in_code,String app_fixed_out_code ){
            this.field_code = field_code;
            this.field_name_id = field_name_id;
            this.field_item_type = field_item_type;
            this.is_require= is_require;
            this.is_hide= is_hide;
            this.max_length = max_length;
            this.app_fixed_in_code = app_fixed_in_code;
            this.app_fixed_out_code= app_fixed_out_code;
        }

        public String getField_code() {
            return field_code;
        }

        public int getField_name_id() {
            return field_name_id;
        }

        public ItemDynamicItems.ItemType getField_item_type() {
            return field_item_type;
        }

        public String getIs_require() {
            return is_require;
        }

        public String getIs_hide() {
            return is_hide;
        }

        public String getMax_length() {
            return max_length;
        }

        public String getApp_fixed_in_code() { return app_fixed_in_code; }

        public String getApp_fixed_out_code() {
            return app_fixed_out_code;
        }
    }
/* 聯絡人 */
public enum emContactDynaField {
    /**
     * Same argument layout as the customer enums. The constant names and field codes here, such as
     * "enabled" and "phone", differ from the customer ones ("isenable", "tel"), while the phone
     * and account rows reuse the same in and out codes.
     */
    contact_code("contact_code",R.string.cust_personal_field_cust_code
            , ItemDynamicItems.ItemType.SingleText
            , "Y"
            , "Y"
            , ""
            ,"contact_code","contact_code"),
    name("name",R.string.cust_personal_field_name
            , ItemDynamicItems.ItemType.SingleText
            , "Y"
            , "N"
            , "100"
            ,"name","name"),
    mobile_phone("mobile_phone",R.string.cust_personal_field_mobile_phone
            , ItemDynamicItems.ItemType.asd_field_mobile_phone
            , "N"
            , "N"
            , "100"
            ,"mobile_phone", "mobile_phone"),
    enabled("enabled",R.string.cust_personal_field_enabled
            , ItemDynamicItems.ItemType.RadioBox
            , "Y"
            , "N"
            , ""
            ,"enabled","enabled"),
    phone("phone",R.string.cust_personal_field_phones
            , ItemDynamicItems.ItemType.asd_field_m
            , "Y"
            , "N"
            , ""
            ,"phones","phones"),
    accountid("accountid",R.string.cust_personal_field_e_accounts
            , ItemDynamicItems.ItemType.asd_field_m
            , "N"
            , "N"
            , ""
            ,"e_accounts","e_accounts");

    private final String field_code;
    private final int field_name_id;
    private final ItemDynamicItems.ItemType field_item_type;
    private final String is_require;
    private final String is_hide;
    private final String max_length;
    private final String app_fixed_in_code;
    private final String app_fixed_out_code;

    emContactDynaField(String field_code
            ,int field_name_id
            , ItemDynamicItems.ItemType field_item_type
            ,String is_require
            ,String is_hide
            ,String max_length
            ,String app_fixed_in_code,String app_fixed_out_code ){
        this.field_code = field_code;
        this.field_name_id = field_name_id;
        this.field_item_type = field_item_type;
        this.is_require= is_require;
        this.is_hide= is_hide;
        this.max_length = max_length;
        this.app_fixed_in_code = app_fixed_in_code;
        this.app_fixed_out_code= app_fixed_out_code;
    }

    public String getField_code() {
        return field_code;
    }

    public int getField_name_id() {
        return field_name_id;
    }

    public ItemDynamicItems.ItemType getField_item_type() {
        return field_item_type;
    }

    public String getIs_require() {
        return is_require;
    }

    public String getIs_hide() {
        return is_hide;
    }

    public String getMax_length() {
        return max_length;
    }

    public String getApp_fixed_in_code() { return app_fixed_in_code; }

    public String getApp_fixed_out_code() {
        return app_fixed_out_code;
    }
}

    /**
     * Dialing prefixes with a leading plus, in listed order rather than sorted. No entry is a
     * prefix of another, so a number can match at most one entry by its start.
     */
    public static final String[] phoneCodes =
            {"+886","+86","+853","+852","+84","+82","+81"
                ,"+673","+66","+65","+63"
                    ,"+62","+60","+91","+39"
                    ,"+49","+90","+44","+1","+34","+359"
                    ,"+31","+7","+54","+92","+61","+52"
                ,"+41","+972","+51","+64","+971","+420","+351","+966"};
    // SP 動態物件的特殊欄位及預設值
    public enum emDynaObj_SPFieldID {
        /**
         * Each constant takes a code, a display label and a default value. isenable and ispublic
         * default to "Y", bill_address_is_company to "N", and the rest to empty.
         */
        tel("tel", "電話","")
        ,address_road("address_road", "地址","")
        ,account("account", "通訊帳號","")
        ,contact_data("contact_data", "聯絡人","")
        ,isenable("isenable", "啟用","Y")
        ,ispublic("ispublic", "公開","Y")
        ,bill_address_is_company("bill_address_is_company", "同公司地址(Y/N)","N")
        ,mobile_phone("mobile_phone", "行動電話","")
        ,nonedef("999", "未定義","");

        private String code;
        private String name;
        private String default_value;
        private emDynaObj_SPFieldID(String code, String name, String default_value){
            this.code = code;
            this.name = name;
            this.default_value = default_value;
        }

        public String getCode() {
            return code;
        }

        public String getDefault_value() {
            return default_value;
        }

        /**
         * Scans the constants comparing codes case-insensitively, so "TEL" returns tel. Null or
         * unknown input returns nonedef, and so does "999", nonedef's own code.
         */
        public static emDynaObj_SPFieldID getSPFieldID(String option_id) {
            for (emDynaObj_SPFieldID s : values()) {
                if (s.getCode().equalsIgnoreCase(option_id)) return s;
            }
            return emDynaObj_SPFieldID.nonedef;
        }

    }
    /*
    本 app可能同一筆欄位需要有不同名稱處理，先設定好
     */
    public enum emOptionId {
        /**
         * Each constant takes an option id, a label and the name of the API to use:
         * "get_ItemData", "get_ItemList" or "get_UserList". nonedef has an empty API name.
         */
        CustContactTitle("CustContactTitle","稱謂","get_ItemData"),
        PhoneType("PhoneType","電話類型","get_ItemData"),
        eAccountType("eAccountType","通訊帳號類型","get_ItemData"),
        AddressType("AddressType","地址類型","get_ItemData"),
        AddressCity("AddressCity","地址城市","get_ItemData"),
        AddressArea("AddressArea","地址地區","get_ItemData"),
        AddressAreaCode("AddressAreaCode","地址區碼","get_ItemData"),
        customer("customer","所有客戶資料","get_ItemList"),
        custGroup("custGroup","公司群組","get_ItemList"),
        user("user","員工","get_ItemList"),
        custPersonal("custPersonal","個人客戶","get_ItemList"),
        custCompany("custCompany","公司客戶","get_ItemList"),
        jobTags("jobTags","任務分類","get_ItemList"),
        jobProcessStatus("jobProcessStatus","任務處理狀態","get_ItemList"),
        project("project","專案","get_ItemList"),
        dept("dept","部門","get_ItemList"),
        userGroup("userGroup","人員群組","get_ItemList"),
        custType("custType","客戶類型","get_ItemList"),
        userlist4("userlist4","人員清單類型4","get_UserList"),

        /**
         * These codes include square brackets, so "[UserName]" finds UserName, while "UserName"
         * without brackets finds nothing and returns nonedef.
         */
        SysGroupName("[SysGroupName]","部門(同dept)","get_ItemList"),
        ProjGroupName("[ProjGroupName]","專案(同project)","get_ItemList"),
        UserName("[UserName]","員工(同user)","get_ItemList"),
        CustTypeName("[CustTypeName]","客戶類型(同custType)","get_ItemList"),
        PersonalCustName("[PersonalCustName]","個人客戶(同custPersonal)","get_ItemList"),
        CompanyCustName("[CompanyCustName]","公司客戶(同custCompany)","get_ItemList"),
        CustGroupName("[CustGroupName]","公司群組(同custGroup)","get_ItemList"),
        JobTagName("[JobTagName]","任務分類(同jobTags)","get_ItemList"),

        /**
         * These two exist only in bracketed form, with no plain-code twin.
         */
        LeaveType("[LeaveType]","假別", "get_ItemList"),
        SkillName("[SkillName]","員工技能","get_ItemList"),

        nonedef("nonedef","未定義","");


        private String option_id;
        private String name;
        private String use_api;
        private emOptionId(String option_id, String name, String use_api){
            this.option_id = option_id;
            this.name = name;
            this.use_api = use_api;
        }

        public String getOption_id() {
            return option_id;
        }

        public String getUse_api() {
            return use_api;
        }

        /**
         * Case-insensitive scan, so "CUSTTYPE" returns custType. Null or unmatched input returns
         * nonedef, whose use_api is empty.
         */
        public static emOptionId getOptionID(String option_id) {
            for (emOptionId s : values()) {
                if (s.getOption_id().equalsIgnoreCase(option_id)) return s;
            }
            return emOptionId.nonedef;
        }
    }
    /**
     * 系統預設值代碼
     *
     */
    public enum SystemCustDefaultValue {
        /**
         * Each constant takes a bracketed code, a label, an index (0, 1, or 99 for nonedef) and an
         * exten_tiem_id that starts empty.
         */
        User("[User]","員工",0, ""),
        UserDept("[UserDept]","員工部門",1, ""),
        nonedef("nonedef","沒定義",99, "");

        private String code;
        private String name;
        private int index;
        private String exten_tiem_id;

        private SystemCustDefaultValue(String code, String name, int index,String exten_tiem_id){
            this.code = code;
            this.name = name;
            this.index = index;
            this.exten_tiem_id = exten_tiem_id;
        }
        public String getCode() {
            return code;
        }
        public String getName() {
            return name;
        }
        public int getIndex() {
            return index;
        }
        public String getExten_tiem_id() {
            return exten_tiem_id;
        }
        /**
         * These setters change the shared enum constant for the whole process, and a changed code
         * changes what lookups match: after User.setCode("x"), getIndexbyCode("[User]") returns
         * 99.
         */
        public void setCode(String code) {
            this.code = code;
        }
        public void setExten_tiem_id(String exten_tiem_id) {
            this.exten_tiem_id = exten_tiem_id;
        }
        public void setIndex(int index) {
            this.index = index;
        }
        public void setName(String name) {
            this.name = name;
        }
        /**
         * Returns the matching constant's index, so "[userdept]" gives 1. Null or unknown codes
         * give nonedef's index, 99 unless it has been changed by setIndex.
         */
        public static int getIndexbyCode(String code) {
            for (SystemCustDefaultValue s : values()) {
                if (s.getCode().equalsIgnoreCase(code)) return s.index;
            }
            return SystemCustDefaultValue.nonedef.index;
        }
        /**
         * Same scan as getIndexbyCode, but returns the label. Unknown codes return nonedef's name.
         */
        public static String getNamebyCode(String code) {
            for (SystemCustDefaultValue s : values()) {
                if (s.getCode().equalsIgnoreCase(code)) return s.name;
            }
            return SystemCustDefaultValue.nonedef.name;
        }
        /**
         * Returns the constant itself, so callers can read or set its fields. Unknown or null
         * input returns nonedef.
         */
        public static SystemCustDefaultValue getSystemCustDefaultValue(String code) {
            for (SystemCustDefaultValue s : values()) {
                if (s.getCode().equalsIgnoreCase(code)) return s;
            }
            return SystemCustDefaultValue.nonedef;
        }

    }

    public enum emTypeValue {
        /**
         * The code is the displayed label text, and code_id is the matching string resource.
         */
        main("主要", R.string.cust_type_main),
        home("住家", R.string.cust_type_home),
        compay("公司", R.string.cust_type_company),
        other("其他", R.string.cust_type_other);
        private String code;
        private int code_id;
        private emTypeValue(String code, int code_id){
            this.code = code;
            this.code_id = code_id;
        }
        public String getCode() {
            return code;
        }

        public int getCode_id() {
            return code_id;
        }

        /**
         * Unlike the other lookups here, this returns null for an unknown or null code, so callers
         * must check before calling getCode_id.
         */
        public static emTypeValue getEmTypeValue(String code) {
            for (emTypeValue s : values()) {
                if (s.getCode().equalsIgnoreCase(code)) return s;
            }
            return null;
        }
    }

    /**
     * Shared by all callers in the process. Starting at 0, any first call whose now exceeds 300
     * passes.
     */
    private static long lastCallTime = 0 ;
    private static long minIntervalMillis = 300 ; // 兩次動作最短毫秒


    /**
     * 用間隔時間 來限縮 使用者 點選 onclick 的動作
     */
    public static synchronized boolean isIntervalElapsed(long now) {
        // The absolute difference means a now earlier than lastCallTime, as when the clock goes
        // back, is measured as distance too. Example: last 1000, now 1250 gives 250, which is not
        // above 300, so false and lastCallTime stays 1000; now 1301 gives 301, so true and
        // lastCallTime becomes 1301.
        long timePassed = Math.abs(now - lastCallTime);
        // Strictly greater, so a gap of exactly 300 ms is rejected. Rejected calls leave
        // lastCallTime alone, so rapid taps still pass once the gap from the last accepted one
        // exceeds the limit.
        if(timePassed > minIntervalMillis) {
            lastCallTime = now;
            return true;
        } else {
            return false;
        }
    }

    /**
     * 將動態物件欄位 型構空的(未填) 轉回 ItemAppFile
     * @param refilrec 0:file_id ,1:file_name ,2:file_size
     * @return null or ItemAppFile
     */
    public static ItemAppFile createEmptyFile(String[] refilrec,boolean isWebFilePath){
        /*
            (0:file_id ,1:file_name ,2:file_size) fid|f1.jpg| f_size
        */
        if (refilrec!= null && refilrec.length>2) {
            // Needs at least three elements (id, name, size); extra elements are ignored. A null
            // or shorter array skips building and returns null.
            ItemAppFile aryNode0FileData = new ItemAppFile();
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "createEmptyFile.mItemAppFileh Add");
            aryNode0FileData.setFile_id(refilrec[0]); // 檔案id
            aryNode0FileData.setFile_name(refilrec[1]);   // 原始檔名
            aryNode0FileData.setFile_size(refilrec[2]); // 檔案庫容量
            // Starts blank and is replaced just below when isWebFilePath is set, so the local
            // branch keeps an empty URL.
            aryNode0FileData.setAtt_url("");   // 放檔案庫路進
            aryNode0FileData.setAtt_desc("");
            aryNode0FileData.setFile_job_sn("");
            aryNode0FileData.setFile_trace_sn("");
            aryNode0FileData.setFile_cache_path("");
            aryNode0FileData.setFile_form_sn("");
            aryNode0FileData.setFile_form_id("");
            // A web file gets its URL from dataprocess.getFileUrl on the id and is marked finish,
            // since it already sits in the store. Otherwise it is marked wait, to be uploaded.
            if (isWebFilePath){
                aryNode0FileData.setAtt_url(AppUtility.dataprocess.getFileUrl(refilrec[0]));
                aryNode0FileData.setApp_is_upload(ItemAppFile.emUploadStatus.finish.getCode());
            } else {
                aryNode0FileData.setApp_is_upload(ItemAppFile.emUploadStatus.wait.getCode());
            }
            aryNode0FileData.setApp_orderby(0); // 排序
            // The file time is the moment this record is built, not a time taken from the input
            // array.
            aryNode0FileData.setFile_time(DateTimeUtility.formatDateTime(new Date()));  // 檔案時間
            return aryNode0FileData;
        } else {
            return null;
        }
    }

    /**
     * 將動態物件欄位 型構空的(未填) 轉回 ItemLoadImage(ItemFormAttach)
     * @param refilName fid
     * @return ItemLoadImage(ItemFormAttach)
     */
    public static ItemLoadImage createEmptyLoadItem(String refilName, boolean isWebFilePath){
        /*
            ItemFormAttach ----> ItemLoadImage(ItemFormAttach)        圖片   fid
        */
        ItemFormAttach aryNode0FileData = new ItemFormAttach();
        // refilName is not checked here, so a new ItemLoadImage is built for any input, including
        // null. The attachment is filled first and wrapped at the end.
        ItemLoadImage mItemLoadImage = new ItemLoadImage();
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "createEmptyLoadItem.mItemFormAttach Add");
        aryNode0FileData.setFile_id(refilName);
        aryNode0FileData.setForm_sn("");
        aryNode0FileData.setForm_id("");
        aryNode0FileData.setReply_user_id("");
        aryNode0FileData.setAtt_path("");   // 上傳原始檔
        if (isWebFilePath){
            // Both the full URL and the thumbnail URL are derived from the same file id through
            // dataprocess.
            aryNode0FileData.setAtt_url(AppUtility.dataprocess.getFileUrl(refilName));   // 放檔案庫路進
            aryNode0FileData.setAtt_thumbnail(AppUtility.dataprocess.getThumbnailUrl(refilName));
        } else {
            aryNode0FileData.setAtt_url("");   // 放檔案庫路進
            aryNode0FileData.setAtt_thumbnail("");
        }
        aryNode0FileData.setAtt_desc("");
        // The three flags come from the same switch. A web file gives "N" for thumbnail
        // downloaded, "N" for original downloaded and "Y" for uploaded; a local file gives "Y",
        // "Y" and "N".
        aryNode0FileData.setApp_is_download_tb(isWebFilePath ?"N":"Y"); // 縮圖是否有下載
        aryNode0FileData.setApp_is_download(isWebFilePath ?"N":"Y"); // 原始檔是否有下載
        aryNode0FileData.setApp_is_upload(isWebFilePath ?"Y":"N"); // 是否已上傳
        aryNode0FileData.setApp_imagesize(0f); // 原始圖容量
        aryNode0FileData.setApp_sourcepath(""); // 來源路徑


        mItemLoadImage.setFunctionType(ItemLoadImage.emFunctionType.isDynaAttach);
        // A web image starts with status none, still to be fetched. A local one is marked
        // isLoadfinish, since there is nothing to download.
        if (isWebFilePath){
            mItemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.none);
        } else {
            mItemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadfinish);
        }
        mItemLoadImage.setItemAtt(aryNode0FileData);
        return mItemLoadImage;
    }

    /**
     * A null toast is skipped, so callers can pass the result of a previous showToast before any
     * toast has been shown.
     */
    public static void cancelToast(Toast toast) {
        if (toast != null) {
            toast.cancel();
        }
    }

    /**
     * Cancels the given toast first, so a new message replaces the old one. The parameter is
     * reassigned only locally, so callers must keep the returned toast and pass it back on the
     * next call.
     */
    public static Toast showToast(Context cxt, Toast toast, String info) {
        cancelToast(toast);
        toast = Toast.makeText(cxt, info, Toast.LENGTH_SHORT);
        toast.show();
        return toast;
    }

}
