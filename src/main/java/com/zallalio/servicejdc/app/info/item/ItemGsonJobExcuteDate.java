/*
 * Holds a job's start and end dates and times, an all-day flag, a conflict-check flag, a deadline
 * and a schedule flag. Every field is a string that starts as null, including the flags, so
 * callers compare their text rather than read a boolean.
 */
package com.zallalio.servicejdc.app.info.item;

import com.google.gson.GsonBuilder;
import com.zallalio.servicejdc.app.utilities.StringAdapterFactory;

import java.io.Serializable;

public class ItemGsonJobExcuteDate implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final String TAG = "ItemGsonJobExcuteDate";

    //================================================
    //===   Format  ===
    //================================================
    public String
            job_date_start		= null, // 工作開始日期
            job_time_start		= null, // 工作開始時間
            job_date_end			= null, // 工作結束日期
            job_time_end			= null, // 工作結束時間
            is_all_day_job		= null, // 整天工作
            chk_conflict			= null, // 檢查衝堂
            job_deadline			= null, // 應完成時間
            has_schedule			= null; // 行事曆安排

    //================================================
    //===   GSON    ===
    //================================================
    public static String convItemToString(ItemGsonJobExcuteDate item){
        return
                new GsonBuilder()
                        .registerTypeAdapterFactory(new StringAdapterFactory())
                        .create()
                        .toJson(item);
    }

    /**
     * Each call builds a new Gson with StringAdapterFactory. Keys missing from the JSON leave
     * their fields null.
     */
    public static ItemGsonJobExcuteDate convStringToItem(String str){
        return
                new GsonBuilder()
                        .registerTypeAdapterFactory(new StringAdapterFactory())
                        .create()
                        .fromJson(str, ItemGsonJobExcuteDate.class);
    }
}
