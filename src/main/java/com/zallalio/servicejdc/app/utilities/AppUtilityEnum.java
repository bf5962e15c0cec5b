/*
 * Pairs each form-screen choice with the code or string resource it is stored or shown as. Callers
 * compare against the getCode and getType values, not the constant names. The watermark reason
 * only becomes text once a Context is given.
 */
package com.zallalio.servicejdc.app.utilities;

import android.content.Context;

import com.zallalio.servicejdc.app.R;

/**
 * Enums shared by the form screens: the attachment source of a file field, the text stamped on a
 * photo watermark when no location could be taken, and the option type of a dynamic item.
 */
public class AppUtilityEnum {

    /**
     * Where a file field takes its attachment from. The type is the field's file_src attribute,
     * which is "1" when the attribute is missing, so file is the default.
     */
    public enum FileActionType {
        file("file", "1"),      //檔案
        video("video", "2"),    //影片
        both("both", "3");      //檔案及影片

        /**
         * code and type are two spellings of the same choice, a word and a number; for example,
         * video has code "video" and type "2".
         */
        private final String code;
        private final String type;

        FileActionType(String code, String type) {
            this.code = code;
            this.type = type;
        }

        public String getCode() {
            return code;
        }

        public String getType() {
            return type;
        }
    }

    /**
     * Why a watermark photo has no location. The replace text is written on the photo where the
     * address would be.
     */
    public enum WaterMarkLocationErr {
        NoPermission(R.string.watermark_permission_deny_msg),
        GPSDisabled(R.string.watermark_gps_disabled),
        LocationUserCancel(R.string.watermark_location_user_cancel),
        LocationReturnFail(R.string.err_GetLocation_default);

        /**
         * This holds a string resource id, not text; it is resolved only in getLocationReplaceStr.
         */
        private final int iLocationReplaceRes;

        WaterMarkLocationErr(int iLocationReplaceRes) {
            this.iLocationReplaceRes = iLocationReplaceRes;
        }

        /**
         * The resource is looked up on every call, so the text follows the given Context's current
         * resources and language.
         */
        public String getLocationReplaceStr(Context context) {
            return context.getResources().getString(iLocationReplaceRes);
        }
    }

    /**
     * Option type of a dynamic item: options kept by the system, typed by the user, or linked to
     * another item.
     */
    public enum RP_Attr_option_type {
        system("system"),
        self("self"),
        linkage("linkage");

        /**
         * The code is the same lower-case word as the constant's name.
         */
        private final String code;

        RP_Attr_option_type(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }
}
