/*
 * Builds five static int tables, one per enum type, each mapping the ordinal of every listed
 * constant to a fixed case number starting at 1, so a switch elsewhere can index a table with
 * value.ordinal() and branch on the number it reads. All tables are filled once, in the static
 * initializer, when the class is first initialized; after that nothing here writes to them. Each
 * array is sized to its enum's values().length, so every ordinal is a valid index, and a constant
 * that is not listed keeps the default 0, which matches no numbered case. Each assignment sits in
 * its own try block, so a constant that is absent from the enum at run time leaves its slot at 0
 * instead of failing class initialization.
 */
package com.zallalio.servicejdc.app.utilities;

import com.zallalio.servicejdc.app.info.item.ItemAppWaterMarkData;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.widget.OfflineDBObject;

// Ordinal-to-case lookup tables used by the enum switches in AppUtility.
abstract class WaterMarkTypeSwitchMap {
    /**
     * Table for OfflineDBObject.emAddField_ExtendID. Unlike the other four tables, it is allocated
     * in its declaration. That initializer runs before the static block below, so the array
     * already exists when the block starts writing into it. Nine constants are mapped, to case
     * numbers 1 through 9.
     */
    static final int[] $SwitchMap$com$mds$servicejdc$app$widget$OfflineDBObject$emAddField_ExtendID = new int[OfflineDBObject.emAddField_ExtendID.values().length];
    /**
     * Table for ItemPermission.PermissionKey. It is declared without a value and allocated in the
     * static block; because it is final, the language requires it to be assigned exactly once
     * there before initialization completes. It maps 78 constants to cases 1 through 78.
     */
    static final int[] $SwitchMap$com$mds$servicejdc$app$info$item$ItemPermission$PermissionKey;
    /**
     * Table for LanguageUtility.emLanguageSetting, an enum in this same package, which is why no
     * import is needed for it. It maps six constants to cases 1 through 6.
     */
    static final int[] $SwitchMap$com$mds$servicejdc$app$utilities$LanguageUtility$emLanguageSetting;
    /**
     * Table for ItemAppWaterMarkData.WaterMarkType, mapping twelve constants to cases 1 through
     * 12.
     */
    static final int[] $SwitchMap$com$mds$servicejdc$app$info$item$ItemAppWaterMarkData$WaterMarkType;
    /**
     * Table for ItemJobsInfo.JobStatusCode. Only F and C get case numbers, 1 and 2, so any other
     * constant that enum may hold reads 0 from this table.
     */
    static final int[] $SwitchMap$com$mds$servicejdc$app$info$item$ItemJobsInfo$JobStatusCode;

    static {
        // Case numbers follow the position of each entry in this list, not the ordinal: customer
        // gets 1 whatever its ordinal is. For example, if customer were declared fifth in its enum
        // (ordinal 4), this entry writes table[4] = 1, and a lookup of table[customer.ordinal()]
        // returns 1. Reordering the enum's constants changes which slot is written, but not the
        // case number a constant resolves to.
        try {
            $SwitchMap$com$mds$servicejdc$app$widget$OfflineDBObject$emAddField_ExtendID[OfflineDBObject.emAddField_ExtendID.customer.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        // NoSuchFieldError is thrown when the enum class loaded at run time no longer declares the
        // referenced constant. Catching it per entry means one missing constant loses only its own
        // slot, and the remaining entries, such as sys_company_cust here, are still filled.
        try {
            $SwitchMap$com$mds$servicejdc$app$widget$OfflineDBObject$emAddField_ExtendID[OfflineDBObject.emAddField_ExtendID.sys_company_cust.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$widget$OfflineDBObject$emAddField_ExtendID[OfflineDBObject.emAddField_ExtendID.equ_master.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$widget$OfflineDBObject$emAddField_ExtendID[OfflineDBObject.emAddField_ExtendID.cust_contact.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$widget$OfflineDBObject$emAddField_ExtendID[OfflineDBObject.emAddField_ExtendID.sys_cust_contact.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$widget$OfflineDBObject$emAddField_ExtendID[OfflineDBObject.emAddField_ExtendID.sys_personal_cust.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$widget$OfflineDBObject$emAddField_ExtendID[OfflineDBObject.emAddField_ExtendID.sys_security_user.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$widget$OfflineDBObject$emAddField_ExtendID[OfflineDBObject.emAddField_ExtendID.contract_master.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            // contract_detail gets 9, the highest number in this table. Because the array length
            // comes from values().length, there is room for every constant of the enum, including
            // any that are not listed here; those read 0.
            $SwitchMap$com$mds$servicejdc$app$widget$OfflineDBObject$emAddField_ExtendID[OfflineDBObject.emAddField_ExtendID.contract_detail.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        // This table is allocated here, not at its declaration, so this line must come before the
        // first write into it. Moved after any of the try blocks below, that write would hit a
        // null array and throw NullPointerException, which the NoSuchFieldError catches do not
        // handle.
        $SwitchMap$com$mds$servicejdc$app$info$item$ItemPermission$PermissionKey = new int[ItemPermission.PermissionKey.values().length];
        try {
            // Same pattern as the table above: entries are numbered upward from 1 in listing order
            // and run to 78 here. A constant that is referenced here but missing from
            // PermissionKey at run time leaves only its own slot at 0.
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemPermission$PermissionKey[ItemPermission.PermissionKey.job_qry_others.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemPermission$PermissionKey[ItemPermission.PermissionKey.job_report_allow_from_album.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemPermission$PermissionKey[ItemPermission.PermissionKey.bpm_active.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemPermission$PermissionKey[ItemPermission.PermissionKey.can_qry_others_attend_schedule.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemPermission$PermissionKey[ItemPermission.PermissionKey.can_qry_others_attend_work.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemPermission$PermissionKey[ItemPermission.PermissionKey.attendance_active.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemPermission$PermissionKey[ItemPermission.PermissionKey.external_dataquery.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemPermission$PermissionKey[ItemPermission.PermissionKey.attendance_allow_from_album.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemPermission$PermissionKey[ItemPermission.PermissionKey.is_manager.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemPermission$PermissionKey[ItemPermission.PermissionKey.job_report_allow_upload_files.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemPermission$PermissionKey[ItemPermission.PermissionKey.job_report_proc_status_requied.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemPermission$PermissionKey[ItemPermission.PermissionKey.attendance_chk_timezone.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemPermission$PermissionKey[ItemPermission.PermissionKey.cust_auth_all.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemPermission$PermissionKey[ItemPermission.PermissionKey.job_PiAllowStatusReport.ordinal()] = 14;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemPermission$PermissionKey[ItemPermission.PermissionKey.equ_active.ordinal()] = 15;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemPermission$PermissionKey[ItemPermission.PermissionKey.export_db.ordinal()] = 16;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemPermission$PermissionKey[ItemPermission.PermissionKey.job_report_chk_punch_time.ordinal()] = 17;
        } catch (NoSuchFieldError e) {}
        try {
            // upw_expiry_days and the other keys are treated alike here: this table records only
            // which case each key maps to, not what the key means or any value attached to it.
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemPermission$PermissionKey[ItemPermission.PermissionKey.upw_expiry_days.ordinal()] = 18;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemPermission$PermissionKey[ItemPermission.PermissionKey.attendance_loc_fail_cannot_checkin.ordinal()] = 19;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemPermission$PermissionKey[ItemPermission.PermissionKey.attendance_loc_fail_cannot_checkout.ordinal()] = 20;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemPermission$PermissionKey[ItemPermission.PermissionKey.attendance_hidden_checkout.ordinal()] = 21;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemPermission$PermissionKey[ItemPermission.PermissionKey.attendance_desc_required_when_abnormal.ordinal()] = 22;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemPermission$PermissionKey[ItemPermission.PermissionKey.atd_schedule_can_qry_others.ordinal()] = 23;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemPermission$PermissionKey[ItemPermission.PermissionKey.atd_work_can_qry_others.ordinal()] = 24;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemPermission$PermissionKey[ItemPermission.PermissionKey.atd_ot_can_qry_others.ordinal()] = 25;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemPermission$PermissionKey[ItemPermission.PermissionKey.atd_lv_can_qry_others.ordinal()] = 26;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemPermission$PermissionKey[ItemPermission.PermissionKey.atd_enable_smart_scheduling.ordinal()] = 27;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemPermission$PermissionKey[ItemPermission.PermissionKey.job_report_proc_need_photo.ordinal()] = 28;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemPermission$PermissionKey[ItemPermission.PermissionKey.job_report_close_need_photo.ordinal()] = 29;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemPermission$PermissionKey[ItemPermission.PermissionKey.job_user_transfer.ordinal()] = 30;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemPermission$PermissionKey[ItemPermission.PermissionKey.job_modify_dttm.ordinal()] = 31;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemPermission$PermissionKey[ItemPermission.PermissionKey.job_modify_content.ordinal()] = 32;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemPermission$PermissionKey[ItemPermission.PermissionKey.job_modify_tag.ordinal()] = 33;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemPermission$PermissionKey[ItemPermission.PermissionKey.job_user_add.ordinal()] = 34;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemPermission$PermissionKey[ItemPermission.PermissionKey.job_user_del.ordinal()] = 35;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemPermission$PermissionKey[ItemPermission.PermissionKey.job_cancel.ordinal()] = 36;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemPermission$PermissionKey[ItemPermission.PermissionKey.job_back.ordinal()] = 37;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemPermission$PermissionKey[ItemPermission.PermissionKey.job_copy.ordinal()] = 38;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemPermission$PermissionKey[ItemPermission.PermissionKey.job_renew.ordinal()] = 39;
        } catch (NoSuchFieldError e) {}
        try {
            // Every number in this table is distinct, so no two keys resolve to the same case;
            // giving two constants one number would send both to a single branch of any switch
            // that reads this table.
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemPermission$PermissionKey[ItemPermission.PermissionKey.job_modify_proc_status.ordinal()] = 40;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemPermission$PermissionKey[ItemPermission.PermissionKey.equ_job_add_self.ordinal()] = 41;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemPermission$PermissionKey[ItemPermission.PermissionKey.job_punch_check_distance.ordinal()] = 42;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemPermission$PermissionKey[ItemPermission.PermissionKey.job_report_chk_punch.ordinal()] = 43;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemPermission$PermissionKey[ItemPermission.PermissionKey.job_report_allow_upload_video.ordinal()] = 44;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemPermission$PermissionKey[ItemPermission.PermissionKey.job_report_chk_content.ordinal()] = 45;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemPermission$PermissionKey[ItemPermission.PermissionKey.job_add.ordinal()] = 46;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemPermission$PermissionKey[ItemPermission.PermissionKey.job_ask.ordinal()] = 47;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemPermission$PermissionKey[ItemPermission.PermissionKey.job_show_priority.ordinal()] = 48;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemPermission$PermissionKey[ItemPermission.PermissionKey.atd_assign_loc_check_first.ordinal()] = 49;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemPermission$PermissionKey[ItemPermission.PermissionKey.atd_emulator_check.ordinal()] = 50;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemPermission$PermissionKey[ItemPermission.PermissionKey.job_list_group_show_undone.ordinal()] = 51;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemPermission$PermissionKey[ItemPermission.PermissionKey.job_add_loc_disable.ordinal()] = 52;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemPermission$PermissionKey[ItemPermission.PermissionKey.job_add_loc_need.ordinal()] = 53;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemPermission$PermissionKey[ItemPermission.PermissionKey.job_add_loc_gps_disable.ordinal()] = 54;
        } catch (NoSuchFieldError e) {}
        try {
            // Related keys such as job_add_loc_gps_disable and job_add_loc_gps_need still get
            // separate numbers, 54 and 55, so a switch can tell them apart even though their names
            // overlap.
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemPermission$PermissionKey[ItemPermission.PermissionKey.job_add_loc_gps_need.ordinal()] = 55;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemPermission$PermissionKey[ItemPermission.PermissionKey.set_show_stop_bg_upload.ordinal()] = 56;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemPermission$PermissionKey[ItemPermission.PermissionKey.job_add_patrol_inspection.ordinal()] = 57;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemPermission$PermissionKey[ItemPermission.PermissionKey.set_mock_location_check.ordinal()] = 58;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemPermission$PermissionKey[ItemPermission.PermissionKey.job_report_customize01.ordinal()] = 59;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemPermission$PermissionKey[ItemPermission.PermissionKey.cust_can_modify.ordinal()] = 60;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemPermission$PermissionKey[ItemPermission.PermissionKey.job_add_auto_provide_contract_list.ordinal()] = 61;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemPermission$PermissionKey[ItemPermission.PermissionKey.form_allow_pdf_preview.ordinal()] = 62;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemPermission$PermissionKey[ItemPermission.PermissionKey.job_modify_location.ordinal()] = 63;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemPermission$PermissionKey[ItemPermission.PermissionKey.job_allowJobMsg_byStaff.ordinal()] = 64;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemPermission$PermissionKey[ItemPermission.PermissionKey.form_chk_punch_time.ordinal()] = 65;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemPermission$PermissionKey[ItemPermission.PermissionKey.atd_punch_need_gps.ordinal()] = 66;
        } catch (NoSuchFieldError e) {}
        try {
            // The numbers here are only case labels for lookup. A higher number, such as 67 for
            // atd_punch_need_precise_gps, carries no priority or ordering meaning beyond its place
            // in this list.
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemPermission$PermissionKey[ItemPermission.PermissionKey.atd_punch_need_precise_gps.ordinal()] = 67;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemPermission$PermissionKey[ItemPermission.PermissionKey.job_add_from_qrcode.ordinal()] = 68;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemPermission$PermissionKey[ItemPermission.PermissionKey.customized_rule.ordinal()] = 69;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemPermission$PermissionKey[ItemPermission.PermissionKey.form_add_from_qrcode.ordinal()] = 70;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemPermission$PermissionKey[ItemPermission.PermissionKey.job_add_hotkey_default_show.ordinal()] = 71;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemPermission$PermissionKey[ItemPermission.PermissionKey.job_show_cust_mobilephone.ordinal()] = 72;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemPermission$PermissionKey[ItemPermission.PermissionKey.job_tracenote_image_batch_download.ordinal()] = 73;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemPermission$PermissionKey[ItemPermission.PermissionKey.job_tracenote_image_batch_download_limit.ordinal()] = 74;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemPermission$PermissionKey[ItemPermission.PermissionKey.job_flowform_enable_offline_fill.ordinal()] = 75;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemPermission$PermissionKey[ItemPermission.PermissionKey.job_report_photo_no_compress.ordinal()] = 76;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemPermission$PermissionKey[ItemPermission.PermissionKey.photo_compress_type.ordinal()] = 77;
        } catch (NoSuchFieldError e) {}
        try {
            // form_show_in_list_table_limit ends the PermissionKey table at 78. Any key added to
            // the enum but not listed here reads 0, which no numbered case matches.
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemPermission$PermissionKey[ItemPermission.PermissionKey.form_show_in_list_table_limit.ordinal()] = 78;
        } catch (NoSuchFieldError e) {}
        // Allocated only after the PermissionKey table is complete, and like it, this allocation
        // must precede the writes into it. Calling values() to size the array also causes
        // LanguageUtility.emLanguageSetting to be initialized at this point if it was not
        // initialized already.
        $SwitchMap$com$mds$servicejdc$app$utilities$LanguageUtility$emLanguageSetting = new int[LanguageUtility.emLanguageSetting.values().length];
        try {
            // lang_system is case 1, ahead of lang_zh, lang_cn, lang_en, lang_th and lang_vi.
            // These numbers come from this listing, so they say nothing about the order in which
            // the enum itself declares its constants.
            $SwitchMap$com$mds$servicejdc$app$utilities$LanguageUtility$emLanguageSetting[LanguageUtility.emLanguageSetting.lang_system.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$utilities$LanguageUtility$emLanguageSetting[LanguageUtility.emLanguageSetting.lang_zh.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$utilities$LanguageUtility$emLanguageSetting[LanguageUtility.emLanguageSetting.lang_cn.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$utilities$LanguageUtility$emLanguageSetting[LanguageUtility.emLanguageSetting.lang_en.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$utilities$LanguageUtility$emLanguageSetting[LanguageUtility.emLanguageSetting.lang_th.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            // lang_vi takes 6, the last language case. A language constant the enum may hold
            // beyond these six keeps 0 and reaches no numbered case.
            $SwitchMap$com$mds$servicejdc$app$utilities$LanguageUtility$emLanguageSetting[LanguageUtility.emLanguageSetting.lang_vi.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        // The WaterMarkType table is allocated and filled the same way: one slot per enum
        // constant, each slot 0 until an entry below writes it.
        $SwitchMap$com$mds$servicejdc$app$info$item$ItemAppWaterMarkData$WaterMarkType = new int[ItemAppWaterMarkData.WaterMarkType.values().length];
        try {
            // datetime through JobPiLocName take cases 1 to 8, and leftTop through rightBottom
            // take 9 to 12. All twelve sit in one table, so a single switch over WaterMarkType
            // that reads it can tell every one of them apart.
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemAppWaterMarkData$WaterMarkType[ItemAppWaterMarkData.WaterMarkType.datetime.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemAppWaterMarkData$WaterMarkType[ItemAppWaterMarkData.WaterMarkType.location.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemAppWaterMarkData$WaterMarkType[ItemAppWaterMarkData.WaterMarkType.user.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemAppWaterMarkData$WaterMarkType[ItemAppWaterMarkData.WaterMarkType.CustName.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemAppWaterMarkData$WaterMarkType[ItemAppWaterMarkData.WaterMarkType.PhotoSrc.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemAppWaterMarkData$WaterMarkType[ItemAppWaterMarkData.WaterMarkType.JobPiRouteName.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemAppWaterMarkData$WaterMarkType[ItemAppWaterMarkData.WaterMarkType.JobPiLocId.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemAppWaterMarkData$WaterMarkType[ItemAppWaterMarkData.WaterMarkType.JobPiLocName.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            // leftTop starts a second run of names, but its numbering continues from 8 rather than
            // restarting at 1. A restart would reuse datetime's case and send both constants to
            // the same branch.
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemAppWaterMarkData$WaterMarkType[ItemAppWaterMarkData.WaterMarkType.leftTop.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemAppWaterMarkData$WaterMarkType[ItemAppWaterMarkData.WaterMarkType.leftBottom.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemAppWaterMarkData$WaterMarkType[ItemAppWaterMarkData.WaterMarkType.rightTop.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemAppWaterMarkData$WaterMarkType[ItemAppWaterMarkData.WaterMarkType.rightBottom.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        // Last table. When its two entries are written, the static initializer ends, class
        // initialization completes, and the language guarantees that code using the class
        // afterwards sees all five tables as filled here.
        $SwitchMap$com$mds$servicejdc$app$info$item$ItemJobsInfo$JobStatusCode = new int[ItemJobsInfo.JobStatusCode.values().length];
        try {
            // F is case 1. Because this table has only two entries, a lookup through it reaches a
            // numbered case for just F and C.
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemJobsInfo$JobStatusCode[ItemJobsInfo.JobStatusCode.F.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            // C's write sits in its own try block, so C still gets case 2 even if F is missing
            // from the enum at run time, and F keeps case 1 if C is missing.
            $SwitchMap$com$mds$servicejdc$app$info$item$ItemJobsInfo$JobStatusCode[ItemJobsInfo.JobStatusCode.C.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
    }
}
